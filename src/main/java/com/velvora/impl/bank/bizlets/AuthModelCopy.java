/*
 * Copies an approval catalog and its models under a new AuthNo. The AUTH_CATALOG row for
 * AuthNoFrom is copied with a generated number, the name AuthNameTo, and the acting user's org, ID
 * and today's date. Each AUTH_MODEL row of the source is then copied with its own generated
 * SerialNo. Returns "1" even when the source number matches nothing, in which case nothing is
 * inserted.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 复制审批模型
 * 参数：1、AuthNoFrom	CATALOG.No
 * 	   2、AuthNameTo	New CATALOG.Name
 * 	   3、UserID		操作用户
 * return："1"
 * */
public class AuthModelCopy extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获得组件参数	：CATALOG编号、新名称、用户
		String sAuthNoFrom = (String)this.getAttribute("AuthNoFrom");
		String sAuthNameTo = (String)this.getAttribute("AuthNameTo");
		String sUserID = (String)this.getAttribute("UserID");
		
		//将空值转化为空字符串
		if(sAuthNoFrom == null) sAuthNoFrom = "";
		if(sAuthNameTo == null) sAuthNameTo = "";
		
		//转义单引号
		sAuthNoFrom = sAuthNoFrom.replace("'", "''");
		sAuthNameTo = sAuthNameTo.replace("'", "''");
		
		//定义变量：sSql:拼sql语句
		String sSql = "";
		String sAuthNoTo = DBKeyHelp.getSerialNo("AUTH_CATALOG", "AuthNo", Sqlca);

		// CurUser supplies the org and user IDs written into the input fields of every copied row,
		// and into the update fields of AUTH_MODEL copies.
		ASUser CurUser = ASUser.getUser(sUserID,Sqlca);
		sSql = " insert into AUTH_CATALOG (AUTHNO, AUTHNAME, ROLEID, STATUS, INPUTORGID, INPUTUSERID, INPUTDATE) "+
				" select '"+sAuthNoTo+"', '"+sAuthNameTo+"', ROLEID, STATUS, '"+CurUser.getOrgID()+"', '"+CurUser.getUserID()+"', '"+
				StringFunction.getToday()+"' "+
				" from AUTH_CATALOG where AuthNo = '"+sAuthNoFrom+"'";
		Sqlca.executeSQL(sSql);
		
		ASResultSet rs = null;
		sSql = " select SerialNo from AUTH_MODEL where AuthNo = '"+sAuthNoFrom+"'";
		rs = Sqlca.getASResultSet(sSql);
		// Each source model gets its own getSerialNo call. The copy keeps every business field and
		// REMARK but replaces AuthNo and stamps the input and update org, user and date.
		while(rs.next()){
			String sSerialNoFrom = rs.getString(1);
			String sSerialNoTo = DBKeyHelp.getSerialNo("AUTH_MODEL", "SerialNo", Sqlca);
			
			sSql = " insert into AUTH_MODEL (SERIALNO, AUTHNO, BeginTime, EndTime, "+
					" BUSINESSTYPE, L1SUMMIN, L1SUMMAX, L2SUMMIN, L2SUMMAX, L3SUMMIN, "+
					" L3SUMMAX, PRIVOUCH,L4SUMMIN, L4SUMMAX, APPROVELEVEL, APPROVELEVEL2,SCHEMENO, "+
					" AIMFLAG,LOWFLAG, INPUTORGID, INPUTUSERID, INPUTDATE, UPDATEORGID, "+
					" UPDATEUSERID, UPDATEDATE, REMARK) "+
					" (select '"+sSerialNoTo+"', '"+sAuthNoTo+"', BeginTime, EndTime, "+
					" BUSINESSTYPE, L1SUMMIN, L1SUMMAX, L2SUMMIN, L2SUMMAX, L3SUMMIN, "+
					" L3SUMMAX, PRIVOUCH,L4SUMMIN, L4SUMMAX, APPROVELEVEL, APPROVELEVEL2,SCHEMENO, "+
					" AIMFLAG,LOWFLAG, '"+CurUser.getOrgID()+"', '"+CurUser.getUserID()+"', '"+StringFunction.getToday()+"', '"+CurUser.getOrgID()+"', "+
					" '"+CurUser.getUserID()+"', '"+StringFunction.getToday()+"', REMARK "+
					" from AUTH_MODEL where SerialNo = '"+sSerialNoFrom+"') ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
		
		return "1";
	}

}
