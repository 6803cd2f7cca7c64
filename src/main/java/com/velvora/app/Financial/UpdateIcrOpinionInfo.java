/*
 * Stores the suggested exposure amount and rate on the Icr_OpinionInfo row keyed by ObjectNo,
 * ObjectType and SerialNo. The amount's decimal part is stripped before it is written as an
 * integer. Result is "1" when a row changed, "0" on any exception, and "" when nothing matched.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *更新ICR意见信息中的建议授信敞口额度及利率
 */

public class UpdateIcrOpinionInfo extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "";
		String sSql = "";
		try{
		//输入参数
		String sObjectNo = (String) getAttribute("ObjectNo"); //申请流水号
		String sObjectType = (String) getAttribute("ObjectType"); //申请对象对象表类型
		String sSerialNo = (String) getAttribute("SerialNo");
		String sDebtSum = (String) getAttribute("DebtSum");//建议授信敞口额度
		String sDebtRate = (String) getAttribute("DebtRate");//建议授信额度利率

		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sDebtSum == null) sDebtSum = "";
		if(sDebtRate == null) sDebtRate = "";
		System.out.println("=============sDebtSum=============="+sDebtSum);
		System.out.println("=============sDebtSum.length=============="+sDebtSum.length());
		//去掉额度的小数部分
		if(sDebtSum.lastIndexOf(".") < 0) sDebtSum = sDebtSum + ".";
		// A "." is appended first when absent, so the text before the last dot is always the
		// integer part. Long integer parts go to DataChange.toChange with the integer-part length:
		// "12345.67" is 8 chars minus ".67" (3), giving 5.
		if(sDebtSum.substring(0,sDebtSum.lastIndexOf(".")).length()>3){
			sDebtSum = DataChange.toChange(sDebtSum,sDebtSum.length()-sDebtSum.substring(sDebtSum.lastIndexOf(".")).length());
		}
		else{
			// Short amounts just drop the fraction: "500.5" becomes "500", and "500" (made "500.")
			// also becomes "500".
			sDebtSum = sDebtSum.substring(0, sDebtSum.lastIndexOf("."));
		}
		System.out.println("=============sDebtRate=============="+sDebtRate);
		System.out.println("=============sDebtSum=============="+sDebtSum);
		
		sSql = "update Icr_OpinionInfo set DebtSum="+DataConvert.toInt(sDebtSum)+",DebtRate="+DataConvert.toDouble(sDebtRate)+" where ObjectNo='"
		+sObjectNo.replace("'", "''")+"' and ObjectType='"+sObjectType.replace("'", "''")+"' and SerialNo='"+sSerialNo.replace("'", "''")+"'";

		int iCount = Sqlca.executeSQL(sSql);
		if(iCount>0)
			sReturn = "1";		
		}catch(Exception e){
			// Failures anywhere in the try, including the update, are reported as "0" rather than
			// thrown.
			sReturn = "0";
		}
		return sReturn;
	}
}
