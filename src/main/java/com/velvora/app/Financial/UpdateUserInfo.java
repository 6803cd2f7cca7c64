/*
 * Assigns a flow task to a user. It reads the user and serial number attributes, looks up that
 * user's name and organisation in user_info and the organisation's name in org_info, and writes
 * all four values onto the FLOW_TASK row with that serial number.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateUserInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String UserID = DataConvert.toString((String)this.getAttribute("sUserid"));
		String SerialNo = DataConvert.toString((String)this.getAttribute("sSerialNo"));
	
		if(UserID == null) UserID = "";
		if(SerialNo == null) SerialNo = "";
		UserID = UserID.replace("'", "''");
		SerialNo = SerialNo.replace("'", "''");
		
		ASResultSet rs = null;
		String sSql = "";
		String username = "";
		String orgname = "";
		String orgid = "";
		
		//获取用户名称及所属机构
		sSql = "select username,belongorg from user_info where userid = '"+ UserID +"'";
		
		rs = Sqlca.getASResultSet(sSql);
		// If no user matches, username and orgid stay empty, so the org_info lookup runs with an
		// empty organisation id.
		if(rs.next()){
			username = rs.getString("username");
			orgid = rs.getString("belongorg");
		}
		rs.getStatement().close();
		
		orgname = Sqlca.getString("select orgname from org_info where orgid = '"+ orgid +"'");
		
		sSql = " update FLOW_TASK set USERID = '"+ UserID +"'," + 
			   "USERNAME ='"+ username +"', orgid ='"+ orgid +"'," +
			   "ORGNAME ='"+ orgname +"' WHERE SERIALNO = '"+ SerialNo +"'";
		
		Sqlca.executeSQL(sSql);
		
		return "true";
	}

}
