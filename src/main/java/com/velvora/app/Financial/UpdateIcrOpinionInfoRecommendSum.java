/*
 * Stores the suggested credit amount and term on the Icr_OpinionInfo row keyed by ObjectNo,
 * ObjectType and SerialNo. The amount text is adjusted through DataChange.toChange when its
 * integer part is long. Returns "1" when a row changed, otherwise "". Exceptions propagate to the
 * caller.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *更新ICR意见信息中的建议授信额度及期限
 */

public class UpdateIcrOpinionInfoRecommendSum extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {

		//输入参数
		String sObjectNo = (String) getAttribute("ObjectNo"); //申请流水号
		String sObjectType = (String) getAttribute("ObjectType"); //申请对象对象表类型
		String sSerialNo = (String) getAttribute("SerialNo");
		String sCommandSum = (String) getAttribute("CommandSum");//建议授信额度
		String sCommandTerm = (String) getAttribute("CommandTerm");//建议授信期限

		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sCommandSum == null) sCommandSum = "";
		if(sCommandTerm == null) sCommandTerm = "";
		System.out.println("=============sCommandSum.length=============="+sCommandSum.length());
		// Appending ".0" ensures a dot exists: "1500" becomes "1500.0".
		if(sCommandSum.lastIndexOf(".")<0) sCommandSum = sCommandSum + ".0";
		if(sCommandSum.substring(0,sCommandSum.lastIndexOf(".")).length()>3){
			// The length passed is total length minus the fraction suffix minus 3: "1500.0" gives
			// 6 - 2 - 3 = 1, and "123456.78" gives 9 - 3 - 3 = 3. Short amounts keep their
			// fraction.
			sCommandSum = DataChange.toChange(sCommandSum,sCommandSum.length()-sCommandSum.substring(sCommandSum.lastIndexOf(".")).length()-3);
		}
		System.out.println("=============sCommandSum=============="+sCommandSum);
		String sReturn = "";
		String sSql = "";
		// Both CommandSum and CommandTerm are written as doubles, so a term such as "12" is stored
		// as 12.0.
		sSql = "update Icr_OpinionInfo set CommandSum="+DataConvert.toDouble(sCommandSum)+",CommandTerm="+DataConvert.toDouble(sCommandTerm)+" where ObjectNo='"
		+sObjectNo.replace("'","''")+"' and ObjectType='"+sObjectType.replace("'","''")+"' and SerialNo='"+sSerialNo.replace("'","''")+"'";

		int iCount = Sqlca.executeSQL(sSql);
		if(iCount>0)
			sReturn = "1";		

		return sReturn;
	}
}
