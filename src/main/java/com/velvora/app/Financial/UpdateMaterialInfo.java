/*
 * Writes two income figures, gross profit and average income into every Credit_MaterialInfo row
 * matching ObjectNo and ObjectType. Returns "true" if any row changed, "false" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *更新对应的财务指标
 */

public class UpdateMaterialInfo extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		
		//输入参数
		double sTotalincome = DataConvert.toDouble((String)getAttribute("Totalincome")); //主营业务收入
		double sTotalincome2 = DataConvert.toDouble((String)getAttribute("Totalincome2")); //主营业务收入
		double sTotalincome3 = DataConvert.toDouble((String)getAttribute("Totalincome3")); //毛利润
		double sAvgTotalincome = DataConvert.toDouble((String)getAttribute("AvgTotalincome")); //平均主营业务收入
		String sObjectNo = (String) getAttribute("ObjectNo"); //申请流水号
		String sObjectType = (String) getAttribute("ObjectType"); //申请对象对象表类型
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		
		String sReturn = "false";
		// The doubles are concatenated with Java's default formatting, so values of 10^7 or more
		// appear in exponent form such as 1.2E7. Only the two keys are quoted and escaped.
		String sSql = "update Credit_MaterialInfo set Totalincome = "+sTotalincome+",Totalincome2"
		+" = "+sTotalincome2+","+"Totalincome3 = "+sTotalincome3+",AvgTotalincome = "+sAvgTotalincome+" where ObjectNo ='"
		+sObjectNo.replace("'", "''")+"'"+" and ObjectType = '"+sObjectType.replace("'", "''")+"'";   
		// All rows with the pair are updated, so the count can exceed one; zero leaves the result
		// "false".
		int sCount = Sqlca.executeSQL(sSql);
		if(sCount>0)
			sReturn = "true";
		
		return sReturn;
	}
}
