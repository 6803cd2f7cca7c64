/*
 * Finds the next open task in flow 'AheadFlow' at phase '0010' for one user and returns it as
 * "SerialNo@ObjectNo@BarCode@ObjectType", or "" when there is none. run first asks setWaitApply
 * for a task the user already holds. Only if that returns empty does setCreditApply claim one from
 * the tasks held by "OPS". Both helpers take the lowest ObjectNo and read the bar code from
 * LOAN_CHANGEAPPLY, where ChangeSerialNo matches that object number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchAheadTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sUserID = (String)getAttribute("UserID");
		String sReturnValue = "yes";
		// A missing UserID becomes "" before the user lookup.
		if(sUserID == null) sUserID = "";
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		sReturnValue = setWaitApply(Sqlca,User);
		// Tasks the user already holds take priority, so a user who has one in hand is never given
		// a second from the pool.
		if(sReturnValue == null || sReturnValue.equals("")){
			sReturnValue = setCreditApply(Sqlca,User);
		}
		return sReturnValue;
	}
	
	/**
	 * Returns the user's own unfinished task whose untread flag is null or '1', or "" when no row
	 * matches.
	 */
	private String setWaitApply(Transaction Sqlca, ASUser User) throws Exception{
		ASResultSet rs = null;
		String sObjectNo = "";
		String sSerialNo = "";
		String sObjectType = "";
		String sSql = " select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft "+
					  "WHERE ft.FlowNo = 'AheadFlow' and ft.objecttype = 'CBAheadApply' "+
					  "and ft.USERID='"+sqlText(User.getUserID())+"' and phaseNo='0010' and FT.ENDTIME is null "+
					  "and (FT.untreadflag is null or FT.untreadflag = '1') order by objectno";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first row is read, which is the lowest ObjectNo because of the ORDER BY.
		if(rs.next()){  
			sSerialNo = rs.getString("SerialNo"); 
			sObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
		}
		rs.getStatement().close();
		if("".equals(sSerialNo)){
			return "";
		}else{
			String sBar_Code_No = Sqlca.getString(" select BAR_CODE_NO from LOAN_CHANGEAPPLY where ChangeSerialNo = '"+sObjectNo+"' ");
			return sSerialNo+"@"+sObjectNo+"@"+sBar_Code_No+"@"+sObjectType;
		}
		
	}
	
	/**
	 * Claims the lowest-ObjectNo unfinished pool task by moving it from "OPS" to the user. It then
	 * returns the same four-part string as setWaitApply, or "" when the pool is empty.
	 */
	private String setCreditApply(Transaction Sqlca, ASUser User) throws Exception{
		ASResultSet rs = null;
		String sObjectNo = "";
		String sSerialNo = "";
		String sObjectType = "";
		String sSql = " select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft "+
					  "WHERE ft.FlowNo = 'AheadFlow' and ft.objecttype = 'CBAheadApply' "+
					  "and ft.USERID='OPS' and phaseNo='0010'  and FT.ENDTIME is null "+
					  "order by objectno";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){  
			sObjectNo = rs.getString("ObjectNo");
			sSerialNo = rs.getString("SerialNo");
			sObjectType = rs.getString("ObjectType");
		}
		rs.getStatement().close();
		// This branch tests ObjectNo for emptiness, while setWaitApply tests SerialNo.
		if("".equals(sObjectNo)){
			return "";
		}else{
			// Sets the start time to now and copies the user's ID, name and org, with the org name
			// computed in SQL by getOrgName. The UserID = 'OPS' condition lets only one caller
			// succeed for a given task; any other caller gets a count of 0.
			int i = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+sqlText(User.getUserID())+"',UserName='"+sqlText(User.getUserName())+"',OrgID='"+sqlText(User.getOrgID())+"',OrgName=getOrgName('"+sqlText(User.getOrgID())+"') "+
							         " where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");
			// Task was claimed by someone else in the meantime; try the next one
			if(i == 0) return setCreditApply(Sqlca,User);
			String sBar_Code_No = Sqlca.getString(" select BAR_CODE_NO from LOAN_CHANGEAPPLY where ChangeSerialNo = '"+sObjectNo+"' ");
			return sSerialNo+"@"+sObjectNo+"@"+sBar_Code_No+"@"+sObjectType;
		}
	}

	/**
	 * Doubles single quotes for use inside a SQL literal; null is returned unchanged.
	 */
	private static String sqlText(String s){
		return s == null ? null : s.replace("'", "''");
	}
}
