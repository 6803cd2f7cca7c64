/*
 * Looks up a risk measure text for a guaranty type, ratio rule, customer status, credit rating and
 * scheme. For schemes 010 and 020 it first maps the guaranty type and the ratio rule to an
 * UpdateRate code. It then reads matching MeasureCheck rows and keeps the one whose stored
 * guaranty type list contains the requested type. "error" is returned when nothing matches or any
 * exception occurs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据抵押物种类、比例、经营状况、资信状况和方案编号查询对应措施
 *
 */
public class SelectMeasureByDimen extends Bizlet{
	public Object run(Transaction Sqlca)
	{
try{
		
		String sGuarantyType = (String)this.getAttribute("GuarantyType"); //抵押物种类
		String sRuleValue = (String)this.getAttribute("RuleValue"); //比例规则值
		String sManageStatus = (String)this.getAttribute("ManageStatus"); //客户经营状况
		String sCredit = (String)this.getAttribute("Credit"); //客户资信状况
		String sSchemeNo = (String)this.getAttribute("SchemeNo"); //方案编号
		if(sGuarantyType == null) sGuarantyType = "";
		if(sManageStatus == null) sManageStatus = "";
		if(sCredit == null) sCredit = "";
		if(sSchemeNo == null) sSchemeNo = "";
		if(sRuleValue == null) sRuleValue = "";
		System.out.println("sSchemeNo=="+sSchemeNo);
		System.out.println("sRuleValue=="+sRuleValue);
		System.out.println("sGuarantyType=="+sGuarantyType);
		System.out.println("sCredit=="+sCredit);		

		ASResultSet rs = null;
		String sName = "";
		String sUpdateRate = "";

		String sMeasure="";
		// For other schemes UpdateRate stays empty and the query looks for rows stored with an
		// empty rate.
		if("010".equals(sSchemeNo)||"020".equals(sSchemeNo))
		{			
			if("10".equals(sGuarantyType)||"30".equals(sGuarantyType)||"40".equals(sGuarantyType)||"80".equals(sGuarantyType))
			{
				// The rule is compared as an exact string, so any value other than ">70",
				// including empty, selects 010.
				if(">70".equals(sRuleValue))
					sUpdateRate="020";
				else {
					sUpdateRate="010";
				}	
			}
			
			if("20".equals(sGuarantyType)||"90".equals(sGuarantyType))
			{
				if(">50".equals(sRuleValue))
					sUpdateRate = "060";
				else {
					sUpdateRate="050";
				}	
			}
			
			if("50".equals(sGuarantyType)||"60".equals(sGuarantyType)||"70".equals(sGuarantyType))
			{
				if(">60".equals(sRuleValue))
					sUpdateRate="040";
				else {
					sUpdateRate="030";
				}	
			}
		}
		
		rs = Sqlca.getResultSet("select GuarantyType,Measure from MeasureCheck where UpdateRate = '"+sUpdateRate+"' and "+
							" ManageStatus = '"+sManageStatus.replace("'", "''")+"' and "+
							" Credit = '"+sCredit.replace("'", "''")+"' and SchemeNo='"+sSchemeNo.replace("'", "''")+"'");			
		//GuarantyType 以 @类型@ 形式保存多个抵押物种类
		while (rs.next()) {
			sName = rs.getString("GuarantyType");
			// Matching includes the @ delimiters, so for a stored value of @10@30@ the type 30
			// matches but 3 does not. If several rows match, the last one read wins.
			if(sName.indexOf("@"+sGuarantyType+"@")>-1)
			{
				sMeasure = rs.getString("Measure");
			}
		}	
		rs.close();
			
		// A null or empty Measure column is treated the same as no match.
		if(sMeasure==null || "".equals(sMeasure))
		{
			sMeasure="error";
		}
		
		return sMeasure;
}
	catch (Exception e) {
		// Any failure, including a null GuarantyType column in a row, is reported as "error"
		// instead of being thrown.
		return "error";
	}
	}

}
