/*
 * Looks up a measure value for a collateral check. It first turns the scheme number, the guaranty
 * type and the RuleValue text into an UpdateRate code. It then reads MeasureCheck rows for that
 * rate, management status, credit flag and scheme. It keeps the Measure of the last row whose
 * GuarantyType list holds the requested type, and returns "error" when none matches or any
 * exception is thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Title: SelectMeasureByDimen
 * Description： 抵押物度量表,根据参数判定度量值
 * 1.方案编号
 * 2.抵押物类型（抵押物类型）
 * 3.计算值（抵押物价值( 或担保金额) /当期风险敞口）
 * 4.经营状态
 * 5.授信客户
 */
public class SelectMeasureByDimen extends Bizlet {
	public Object run(Transaction Sqlca) {
		
		try {
			
			//从参数中获取数据
			String sGuarantyType = (String)this.getAttribute("GuarantyType");//抵押物类型
			String sRuleValue = (String)this.getAttribute("RuleValue");//计算值（抵押物价值( 或担保金额) /当期风险敞口）
			String sManageStatus = (String)this.getAttribute("ManageStatus");//经营状态
			String sCredit = (String)this.getAttribute("Credit");//授信客户
			String sSchemeNo = (String)this.getAttribute("SchemeNo");//方案编号
			
			String sMeasure = "";//度量值	
			String sUpdateRate = "";
			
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
			
			//正常抵押率 是指计算值
			if("010".equals(sSchemeNo) || "020".equals(sSchemeNo)){
				if("10".equals(sGuarantyType) || "30".equals(sGuarantyType) ||"40".equals(sGuarantyType) ||"80".equals(sGuarantyType)){
					if(">70".equals(sRuleValue)){
						sUpdateRate = "020";//降低不足70%抵押率
					}else	sUpdateRate="010";//维持不足70%抵押率
				}
				if("20".equals(sGuarantyType) || "90".equals(sGuarantyType)){
					if(">50".equals(sRuleValue)){
						sUpdateRate = "060";//降低不足50%抵押率
					}else	sUpdateRate="050";//维持不足50%抵押率
				}
				if("50".equals(sGuarantyType) || "60".equals(sGuarantyType) ||"70".equals(sGuarantyType)){
					if(">60".equals(sRuleValue)){
						sUpdateRate = "040";//降低不足60%抵押率
					}else	sUpdateRate="030";//维持不足60%抵押率
				}

			}
			
			String sSql = "select GuarantyType,Measure from MeasureCheck where UpdateRate = '"+sUpdateRate+"' and "+
							" ManageStatus = '"+sManageStatus.replace("'", "''")+"' and Credit = '"+sCredit.replace("'", "''")+"' and SchemeNo='"+sSchemeNo.replace("'", "''")+"'";
			rs = Sqlca.getResultSet(sSql);
			//获取度量值
			while(rs.next()) {
				
				// The type is wrapped in @ on both sides, so type 1 does not match a list holding
				// @10@, and a later matching row overwrites an earlier one.
				if(rs.getString("GuarantyType").indexOf("@"+sGuarantyType+"@")> -1){
					sMeasure = rs.getString("Measure");
				}
		    }
		    rs.close();
		    

		    if(sMeasure != null && sMeasure != ""){
		    	return sMeasure;
		    }
		    
		    else	return "error";
			
		} catch (Exception e) {
			// Any failure returns error, including a null GuarantyType column, which makes the
			// indexOf call above throw.
			return "error";
		}

	    
	}

}
