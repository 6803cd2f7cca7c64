/*
 * Hands the calling user one AheadFlow task of type CBAheadApply at phase 0010. It first returns
 * any unfinished task already assigned to that user; otherwise it claims the first task still held
 * by the shared OPS pool. Both paths return SerialNo@ObjectNo@barCodeNo@ObjectType, with the bar
 * code read from LOAN_CHANGEAPPLY by object number, or an empty string when nothing is found.
 * Claiming updates FLOW_TASK and then FLOW_OBJECT in the same transaction, and the update
 * condition UserID = 'OPS' decides which caller gets a contested task.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchAheadTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sUserID = (String) this.getAttribute("UserID");
		String flag = "yes";
		if(sUserID == null) sUserID = "";
		
		ASUser CurUser = new ASUser(sUserID, Sqlca);
		
		/**获取信息维护待处理申请**/
		String sResult = setWaitApply(Sqlca, CurUser);
		
		// The pool is only consulted when the user has no pending task of their own.
		if(sResult==null || sResult.equals("")){
			sResult = setCreditApply(Sqlca, CurUser);
		}
	
		return sResult;
	}
	/**
	 * 获取待处理任务
	 * @param Sqlca
	 * @param CurUser
	 * @return String(SerialNo@ObjectNo@barCodeNo@ObjectType)
	 */
	private String setWaitApply(Transaction Sqlca,ASUser CurUser)throws Exception{
		
		ASResultSet rs = null;
		Object[] aExpendInfo = null;
		
		String sObjectNo = "";
		String sSerialNo = "";
		String sObjectType = "";
		//查找信息维护里是否有待处理的任务，有，返回先执行待处理，没有在进行下面的处理
		rs= Sqlca.getASResultSet(" select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft WHERE ft.FlowNo = 'AheadFlow' and ft.objecttype = 'CBAheadApply' and ft.USERID='"+sqlText(CurUser.UserID)+"' and phaseNo='0010' and FT.ENDTIME is null and (FT.untreadflag is null or FT.untreadflag = '1') order by objectno");
		// Only the first row by objectno is used, and tasks with an untreadflag other than null or
		// '1' are skipped.
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
		}
		// The statement is closed before the bar code query runs on the same transaction.
		rs.getStatement().close();
		if("".equals(sSerialNo))
			return "";
		String barCodeNo = Sqlca.getString(" select BAR_CODE_NO from LOAN_CHANGEAPPLY where ChangeSerialNo = '"+sObjectNo+"' ");
		return sSerialNo+"@"+sObjectNo+"@"+barCodeNo+"@"+sObjectType	;
	}
	/**
	 *  获取等待处理的任务
	 * @param Sqlca			数据库连接
	 * @param CurUser		用户
	 * @return 				SerialNo@ObjectNo@barCodeNo@ObjectType（没有可领取的任务时返回空串）
	 */
	private String setCreditApply(Transaction Sqlca,ASUser CurUser)throws Exception{
		
		ASResultSet rs = null;
		Object[] aExpendInfo = null;
		
		String sObjectNo = "";
		String sSerialNo = "";
		String sObjectType = "";
		
		rs= Sqlca.getASResultSet(" select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft WHERE ft.FlowNo = 'AheadFlow' and ft.objecttype = 'CBAheadApply' and ft.USERID='OPS' and phaseNo='0010'  and FT.ENDTIME is null order by objectno");
		if(rs.next()){
			sObjectNo = rs.getString("ObjectNo");
			sSerialNo = rs.getString("SerialNo");
			sObjectType = rs.getString("ObjectType");
		}
		rs.getStatement().close();
		if("".equals(sObjectNo))
			return "";
		//仅当任务仍属于OPS时才领取，更新失败说明任务已被他人领取，重新扫描
		int a = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+sqlText(CurUser.UserID)+"',UserName='" +
				sqlText(CurUser.UserName)+"',OrgID='"+sqlText(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') " +
						" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");
		// A count of zero means another session moved the task off OPS between the select and the
		// update. The method then recurses to take the next candidate and stops when a claim
		// succeeds or the select finds nothing.
		if(a==0){
			return setCreditApply(Sqlca, CurUser);
		}
		// This runs only after a successful claim and copies the new owner onto the flow object;
		// its row count is not checked.
		Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+sqlText(CurUser.UserID)+"',CurUserName='" +
			sqlText(CurUser.UserName)+"',CurOrgID='"+sqlText(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') " +
					"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sObjectType+"'");
		String barCodeNo=Sqlca.getString(" select BAR_CODE_NO from LOAN_CHANGEAPPLY where ChangeSerialNo = '"+sObjectNo+"' ");
		return sSerialNo+"@"+sObjectNo+"@"+barCodeNo+"@"+sObjectType;
	}

	/**
	 * Doubles single quotes for use inside a SQL literal; null stays null.
	 */
	private static String sqlText(String s){
		return s == null ? null : s.replace("'", "''");
	}
}
