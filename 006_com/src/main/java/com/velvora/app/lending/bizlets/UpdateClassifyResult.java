/*
 * Copies the manual classification result held on an APPLY_INFO row into the classify_record row
 * that the application refers to. Attribute1, InputOrgID and InputUserID of the application in
 * ObjectNo become manualresult, classifyorgid and classifyuserid, and the record is stamped with
 * today's date. Returns "suc".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述: 更新五级分类表登记的人工分类结果
 */
public class UpdateClassifyResult extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// 来源对象编号
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		// 来源对象类型
		String sObjectType = (String) this.getAttribute("ObjectType");

		if (sObjectType == null)
			sObjectType = "";
		if (sObjectNo == null)
			sObjectNo = "";
		sObjectNo = sObjectNo.replace("'", "''");

		String sManualResult = "";
		String sInputUserID = "";
		String sInputOrgID = "";

		String sSql = "select Attribute1,InputUserID,InputOrgID from APPLY_INFO where SerialNo='" + sObjectNo + "'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// If no application row exists, the three values stay empty strings, and the update's
		// subquery also matches nothing.
		if (rs.next()) {
			sManualResult = rs.getString("Attribute1");
			sInputUserID = rs.getString("InputUserID");
			sInputOrgID = rs.getString("InputOrgID");
		}
		rs.getStatement().close();
		// The target record is located through APPLY_INFO.objectno, not by ObjectNo itself.
		sSql = " update classify_record set manualresult='" + sManualResult + "',classifyorgid='" + sInputOrgID
				+ "',classifyuserid='" + sInputUserID + "', " + " Updatedate='" + StringFunction.getToday()
				+ "'  where SerialNo=(select objectno from APPLY_INFO where SerialNo='" + sObjectNo + "')";
		Sqlca.executeSQL(sSql);
		return "suc";
	}
}
