/*
 * Turns a guaranty type and update rate into a threshold label for business schemes 010 and 020.
 * Type 100 returns an empty string first, and any other scheme returns "0.0".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @Description 更新规则参数
 * 
 */

public class UpdateRuleValue extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		
		String SchemeNo = (String) this.getAttribute("SchemeNo");
		String GuarantyType = (String) this.getAttribute("GuarantyType");
		double UpdateRate = DataConvert.toDouble((String)this.getAttribute("UpdateRate"));
		
		// This check runs before the null defaults, which is harmless because equals on the
		// literal handles a null type.
		if("100".equals(GuarantyType))
			return "";
		if(SchemeNo == null)
			SchemeNo = "";
		if(GuarantyType == null)
			GuarantyType = "";
			
		String STAndardPrice = "";
		
		//业务方案为010或020时，才根据押品类型确定比率区间
		if("010".equals(SchemeNo) || "020".equals(SchemeNo)){
			// The three type groups share no codes, so at most one block sets the label. A type in
			// none of them, such as 100 or 99, leaves it "". Example: scheme 010, type 20, rate 55
			// gives ">50"; a rate of exactly 70 for type 10 gives "<=70".
			if("10".equals(GuarantyType) || "30".equals(GuarantyType) || "40".equals(GuarantyType) || "80".equals(GuarantyType)){
				if(UpdateRate > 70.0)
					STAndardPrice = ">70";
				else
					STAndardPrice = "<=70";
			}if("20".equals(GuarantyType) || "90".equals(GuarantyType)){
				if(UpdateRate > 50.0)
					STAndardPrice = ">50";
				else
					STAndardPrice = "<=50";
			}if("50".equals(GuarantyType) || "60".equals(GuarantyType) || "70".equals(GuarantyType)){
				if(UpdateRate > 60.0)
					STAndardPrice = ">60";
				else
					STAndardPrice = "<=60";
			}
		}else{
			return "0.0";
		}
		return STAndardPrice;
	}

}
