/*
 * Turns a scheme number, guaranty type and rate into a threshold label. Only schemes "010" and
 * "020" pick a cutoff of 70, 50 or 60 by guaranty type, giving ">cutoff" or "<=cutoff". Other
 * schemes give "0.0", and guaranty type "100" returns "" before any of this.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据方案编号、担保类型和比率计算规则值
 * 
 */
public class UpdateRuleValue extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sSchemeNo = (String)this.getAttribute("SchemeNo");
		String sGuarantyType = (String)this.getAttribute("GuarantyType");
		// The rate is parsed before the early return. Only a value strictly above the cutoff
		// yields ">": type "20" with rate 50 gives "<=50", and rate 50.01 gives ">50".
		double sUpdateRate = DataConvert.toDouble((String)this.getAttribute("UpdateRate"));
		if("100".equals(sGuarantyType)){
			return "";
		}
		if (sSchemeNo == null) sSchemeNo = "";
		if (sGuarantyType == null) sGuarantyType = "";
		
		String sRULEVALUE="";
		if("010".equals(sSchemeNo)||"020".equals(sSchemeNo))
		{	
			// The three type groups share no codes, so at most one branch assigns. A type in none
			// of them, such as "" from a missing attribute, returns "" for schemes 010 and 020.
			if("10".equals(sGuarantyType)||"30".equals(sGuarantyType)||"40".equals(sGuarantyType) ||"80".equals(sGuarantyType))
			{
				if(sUpdateRate > 70)
				{
					sRULEVALUE=">70";
				}
				else
				{
					sRULEVALUE="<=70";
				}
			}
			if("20".equals(sGuarantyType)||"90".equals(sGuarantyType))
			{
				if(sUpdateRate > 50)
				{
					sRULEVALUE=">50";
				}
				else
				{
					sRULEVALUE="<=50";
				}
			}
			if("50".equals(sGuarantyType)||"60".equals(sGuarantyType)||"70".equals(sGuarantyType))
			{
				if(sUpdateRate > 60)
				{
					sRULEVALUE=">60";
				}
				else
				{
					sRULEVALUE="<=60";
				}
			}
		}
		else
		{
			sRULEVALUE="0.0";
		}
		return sRULEVALUE;
	}

}
