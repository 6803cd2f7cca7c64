/*
 * Copies the manually reviewed grade stored on an application back onto the classification record
 * that application points to. It reads Attribute1, input user and input org from APPLY_INFO by
 * serial number. It then updates the classify_record whose SerialNo equals that application's
 * ObjectNo, stamping today's date, and returns "suc" whether or not a row changed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @function 人工复核等级写回分类表
 */
public class UpdateClassifyResult extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectNo = (String) this.getAttribute("ObjectNo");//申请流水号
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		//转义单引号，防止SQL注入
		sObjectNo = sObjectNo.replace("'", "''");
		String sSql = "";
		String manClassify = "";//人工等级
		String inputUser = "";//操作人
		String inputOrg = "";//操作单位
		ASResultSet rs = Sqlca.getASResultSet("select Attribute1,InputUserID,InputOrgID from APPLY_INFO where SerialNo='"+sObjectNo+"'");
		// When no application row exists the three values stay empty, and the subquery below
		// yields no row, so no record matches.
		if(rs.next()){
			manClassify = rs.getString("Attribute1");
			inputUser = rs.getString("InputUserID");
			inputOrg = rs.getString("InputOrgID");
		}
		rs.getStatement().close();
		sSql = " update classify_record set manualresult='"+String.valueOf(manClassify).replace("'", "''")+"',classifyorgid='"+String.valueOf(inputOrg).replace("'", "''")+"',classifyuserid='"+String.valueOf(inputUser).replace("'", "''")+"', "
				+" classifydate='"+StringFunction.getToday()+"'  where SerialNo=(select objectno from APPLY_INFO where SerialNo='"+sObjectNo+"')";
		Sqlca.executeSQL(sSql);
		return "suc";
	}
}
