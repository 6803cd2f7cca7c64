/*
 * Claims a guaranty-registration main task for a user and marks the related records. run returns
 * "Failure" once the FLOW_TASK main task has an ActualBeginTime. Otherwise, for phases 0090, 0195
 * and 0190 it writes the user, the org and the current time onto that task, and for phase 0090 it
 * also sets the application status. It then sets guaranty_info.registStatus according to Flag,
 * which must be non-null because equals is called on it, and returns "SUCCESS".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 增加押品登记流程任务
 */
public class GetGuarantyRegistTask extends Bizlet {
	/**
	 * @param sFTSerialNo 主任务流水号
	 * @param sSerialNo 押品ID
	 * @param sPhaseNo 流程编号
	 * @param sUserId 用户ID
	 * @param sFlag 操作类型0010：押品登记；0020：起诉
	 * @return SUCCESS：处理完成
	 * Failure：已有人为此业务的执行人
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//押品登记主任务流水号
		String sFTSerialNo = (String) this.getAttribute("SerialNo1");
		//押品登记子任务ID
		String sSerialNo = (String) this.getAttribute("SerialNo");
		//押品登记流程编号
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		//发起的用户编号
		String sUserId = (String) this.getAttribute("UserId");
		//操作类型
		String sFlag = (String) this.getAttribute("Flag");
		//创建用户对象
		ASUser User = ASUser.getUser(sUserId, Sqlca);
		
		//主任务是否已开始执行
		String sActualBeginTime = queryString(Sqlca, "select ActualBeginTime from FLOW_TASK where serialno=?", sFTSerialNo);
		// A missing task row and a NULL begin time both read as null and let the claim go ahead;
		// once a claim in phase 0090, 0195 or 0190 has stamped ActualBeginTime, later calls for
		// the same task return Failure.
		if(sActualBeginTime != null)
		{
			//生成失败，已存在
			return "Failure";
		}
		//更新主任务执行人为当前用户
		if ("0090".equals(sPhaseNo) || "0195".equals(sPhaseNo) || "0190".equals(sPhaseNo)) 
		{
			//处理抵押登记任务的情况，或者起诉任务更新任务执行人
            executeUpdate(Sqlca, " update FLOW_TASK set UserId=?," +
            		"UserName=?,OrgId=?," +
            		"OrgName=getOrgName(?),ActualBeginTime=?" +
            		" where serialno=?",
            		User.getUserID(), User.getUserName(), User.getOrgID(),
            		User.getOrgID(), StringFunction.getTodayNow(), sFTSerialNo);
        }
		// Phase 0090 gets both the task claim above and this status change.
		if("0090".equals(sPhaseNo)) 
		{
			//0090申请抵押登记状态更新为抵押登记中
            executeUpdate(Sqlca, " update BUSINESS_APPLY set status='4620' where SerialNO=?", sSerialNo);
        }
		//登记任务生成
		if(sFlag.equals("0010")) 
		{
			//改变生成押品登记子任务状态，0010是押品登记，0020是起诉
	        executeUpdate(Sqlca, "update guaranty_info set registStatus='10' where objectno=?", sSerialNo);
	    }
		else if(sFlag.equals("0020"))
		{
			//起诉任务更新
		    executeUpdate(Sqlca, "update guaranty_info set registStatus='20' where objectno=?", sSerialNo);
		}
		//返回生成结果
        return "SUCCESS";
	}

	/**
	 * Returns the first column of the first row, or null when nothing matches, and closes the
	 * statement in finally.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) pstmt.setString(i + 1, params[i]);
			ResultSet rs = pstmt.executeQuery();
			String sValue = rs.next() ? rs.getString(1) : null;
			rs.close();
			return sValue;
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Binds every parameter as a string and closes the statement even if the update throws.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) pstmt.setString(i + 1, params[i]);
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}
}
