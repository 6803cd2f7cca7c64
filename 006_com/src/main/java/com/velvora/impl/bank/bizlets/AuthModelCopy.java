/*
 * Copies an authorization catalog entry under a new number and name. The next AUTH_CATALOG number
 * is drawn and a copy of the source catalog row is inserted, stamped with the current user's org,
 * user ID and today's date. Every AUTH_MODEL row of the source is then re-inserted under the new
 * number with its own fresh serial, and "1" is returned.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 权限复制
 **/

public class AuthModelCopy extends Bizlet 
{

	public Object run(Transaction Sqlca) throws Exception
	{
		String sAuthNoFrom = (String)this.getAttribute("AuthNoFrom");//源复制ID
		String sAuthNameTo = (String)this.getAttribute("AuthNameTo");//新复制ID的名称
		String sUserID = (String)this.getAttribute("UserID");//当前用户ID
		if(sAuthNoFrom == null) sAuthNoFrom = "";
		if(sAuthNameTo == null) sAuthNameTo = "";
		// Single quotes are doubled because both values are spliced into SQL string literals
		// below.
		sAuthNoFrom = sAuthNoFrom.replace("'", "''");
		sAuthNameTo = sAuthNameTo.replace("'", "''");
		
		String sNo = "";
		ASResultSet rs = null;
		// The number is drawn once, before any insert, so the catalog row and every copied model
		// row share the same new AuthNo.
		sNo = DBFunction.getSerialNo("AUTH_CATALOG", "AuthNo", Sqlca);
		ASUser asUser = new ASUser(sUserID, Sqlca);
		
		//新复制权限类别
		String s1 = " insert into AUTH_CATALOG (AUTHNO, AUTHNAME, ROLEID, STATUS, " +
					"INPUTORGID, INPUTUSERID, INPUTDATE) " +
					"select '" + sNo + "', '" + sAuthNameTo + "', ROLEID, STATUS, " +
					"'" + asUser.OrgID + "', '" + asUser.UserID + "', '" + StringFunction.getToday() + "' " +
					" from AUTH_CATALOG where AuthNo = '" + sAuthNoFrom + "'";
		// If no catalog row has sAuthNoFrom, this insert-select adds nothing, yet any model rows
		// found below are still copied under the new number.
		Sqlca.executeSQL(s1);
		String sSerialNo = "";
		rs = null;
		String s0 = " select SerialNo from AUTH_MODEL where AuthNo = '" + sAuthNoFrom + "'";
		rs = Sqlca.getASResultSet(s0);
		while( rs.next())
		{
			sSerialNo = rs.getString(1);
			//新复制权限类别模型关系
			String sCopy = DBFunction.getSerialNo("AUTH_MODEL", "SerialNo", Sqlca);
			s1 = " insert into AUTH_MODEL (SERIALNO, AUTHNO, BeginTime, EndTime, " +
				 "BUSINESSTYPE, L1SUMMIN, L1SUMMAX, L2SUMMIN, L2SUMMAX, L3SUMMIN, L3SUMMAX, " +
				 "PRIVOUCH,L4SUMMIN, L4SUMMAX, APPROVELEVEL, APPROVELEVEL2,SCHEMENO,AIMFLAG,LOWFLAG, " +
				 "INPUTORGID, INPUTUSERID, INPUTDATE, UPDATEORGID, UPDATEUSERID, UPDATEDATE, REMARK) " +
				 "(select '" + sCopy + "', '" + sNo + "', BeginTime, EndTime, " +
				 "BUSINESSTYPE, L1SUMMIN, L1SUMMAX, L2SUMMIN, L2SUMMAX, L3SUMMIN, L3SUMMAX, " +
				 "PRIVOUCH,L4SUMMIN, L4SUMMAX, APPROVELEVEL, APPROVELEVEL2,SCHEMENO,AIMFLAG,LOWFLAG, " +
				 "'" + asUser.OrgID + "', '" + asUser.UserID + "', '" + StringFunction.getToday() + "', " +
				 "'" + asUser.OrgID + "', '" + asUser.UserID + "', '" + StringFunction.getToday() + "', " +
				 "REMARK " +
				 " from AUTH_MODEL where SerialNo = '" + sSerialNo + "') " ;
				Sqlca.executeSQL(s1);
		}
		// The cursor's statement is closed only after the loop, since the inserts run while it is
		// still being read.
		rs.getStatement().close();		
		return "1";
	}

}
