/*
 * Counterpart that fills the second set of figures (Totalincome4 to 6 and AvgTotalincome1) in
 * Credit_MaterialInfo rows matching ObjectNo and ObjectType. Returns "true" if any row changed,
 * "false" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *更新对应的财务指标
 */

public class UpdateMaterialInfo1 extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		
		//输入参数
		double sTotalincome4 = DataConvert.toDouble((String)getAttribute("Totalincome4")); //主营业务收入
		double sTotalincome5 = DataConvert.toDouble((String)getAttribute("Totalincome5")); //主营业务收入
		double sTotalincome6 = DataConvert.toDouble((String)getAttribute("Totalincome6")); //毛利润
		double sAvgTotalincome1 = DataConvert.toDouble((String)getAttribute("AvgTotalincome1")); //平均主营业务收入
		String sObjectNo = (String) getAttribute("ObjectNo"); //申请流水号
		String sObjectType = (String) getAttribute("ObjectType"); //申请对象对象表类型
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		
		String sReturn = "false";
		// Doubles are concatenated with Java's default formatting, so large values such as 1.2E7
		// use exponent form; only the keys are quoted and escaped.
		String sSql = "update Credit_MaterialInfo set Totalincome4 = "+sTotalincome4+",Totalincome5"
		+" = "+sTotalincome5+","+"Totalincome6 = "+sTotalincome6+",AvgTotalincome1 = "+sAvgTotalincome1+" where ObjectNo ='"
		+sObjectNo.replace("'", "''")+"'"+" and ObjectType = '"+sObjectType.replace("'", "''")+"'";   
		// Every matching row is updated; a count of zero keeps "false".
		int sCount = Sqlca.executeSQL(sSql);
		if(sCount>0)
			sReturn = "true";
		
		return sReturn;
	}
}
