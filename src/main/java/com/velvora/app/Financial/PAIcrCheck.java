/*
 * Looks up the opinion row matching serial number, object number and object type and reports
 * whether its action is "0020"; missing attributes are searched as empty strings.
 */
package com.velvora.app.Financial;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Returns "1" when the opinion action is "0020", otherwise an empty string.
 */
public class PAIcrCheck extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		if (sSerialNo == null) sSerialNo = "";
		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		
		String sReturnValue="";
		String sSql = "";
		ResultSet rs = null;
		String sAction = "";
		
		sSql = "select action from icr_opinioninfo where SerialNo=? and ObjectNo=?"
	              + " and ObjectType=?";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sSerialNo);
		ps.setString(2, sObjectNo);
		ps.setString(3, sObjectType);
		rs = ps.executeQuery();
		// Keeps the action from the last matching row.
		while(rs.next()){
			sAction = DataConvert.toString(rs.getString("Action"));
		}
		// Closing the statement also closes the result set read above.
		rs.getStatement().close();
		
		// With no matching row the action stays empty, so the result is an empty string.
		if("0020".equals(sAction)){
			//Action为0020时返回1
			sReturnValue ="1";
		}
		return sReturnValue;
	}
	
}
