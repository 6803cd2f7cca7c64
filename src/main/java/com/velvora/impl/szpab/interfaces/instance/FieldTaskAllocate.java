/*
 * Reassigns a field survey job, using an application number and a user ID taken from a JSON
 * request. The user's roles decide the path. A user holding role DSPMR0280 gets the newest
 * phase-0010 flow task, and the survey record and flow object are set back to phase 0010 under
 * that user. Any other user has the workflow submitted to phase 0020, and the survey record is
 * marked as allotted. Both paths build the reply from the code and msg entries placed in the
 * transaction's constantsList. The two private helpers bind every parameter as a string on the
 * transaction's connection.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.lending.bizlets.DoSubmitAction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class FieldTaskAllocate implements IJSONExecuteUnit {
	/**
	 * Reads applyNo, surveyId and note with getString, so a missing key throws before any database
	 * work. The user named by surveyId must have a user_info row, or an exception leaves the
	 * method. Failures inside the non-DSPMR0280 branch are caught and answered with code 01
	 * instead.
	 */
	public JSONObject execute(JSONObject jsonObject,JSONTransaction jsonTransaction,Transaction sqlca) throws Exception {
		JSONObject respJSON = null;
		Map reqMap = new HashMap();
		String applyNo = DataConvert.toString(jsonObject.getString("applyNo"));
		String surveyId = DataConvert.toString(jsonObject.getString("surveyId"));
		ASUser asUser = new ASUser(surveyId, sqlca);
		String inputTime = SystemConfig.getBusinessDate(sqlca.conn) + " " + StringFunction.getNow();
		// CURBEGINDATE is the CURDEDUCTDATE value from PLOAN_SETUP, and it is later written into
		// FLOW_OBJECT.CURBEGINDATE.
		String CURBEGINDATE=sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		String businessDate = CURBEGINDATE + " " + StringFunction.getNow();
		String remark = DataConvert.toString(jsonObject.getString("note"));
		String sqlCheckName = "select UI.USERNAME  from user_info UI where UI.USERID = ?";
		String checkName =DataConvert.toString(queryString(sqlca, sqlCheckName, new String[]{surveyId}));
		if("".equals(checkName)){
			throw new Exception("无法找到新的调查经理/调查主管");
		}
		// listagg joins all of the user's role IDs into one comma-separated string, for example
		// R01,DSPMR0280.
		String sqlCheckRole="select listagg(roleid,',') within group(order by userid) from user_role where userid = ?";
		String checkRole =DataConvert.toString(queryString(sqlca, sqlCheckRole, new String[]{surveyId}));
		// contains matches the role code anywhere in the joined string, so this is a substring
		// test, not an exact role comparison.
		if(checkRole.contains("DSPMR0280")){
			String lastUserID="";
			String lastOrgID="";
			// Takes the user and org of the newest phase-0020 survey task, the one with the
			// highest serialno. If no such task exists, both values stay empty and FLOW_OBJECT's
			// last-user fields are written empty.
			PreparedStatement psCheck = sqlca.conn.prepareStatement(" select UserID,OrgID from FLOW_TASK where serialno = (select max(serialno) from flow_task where objectNo = ? and ObjectType = 'FieDsurveyType' and phaseno = '0020')");
			try {
				psCheck.setString(1, applyNo);
				ResultSet rsCheck = psCheck.executeQuery();
				if(rsCheck.next()){
					lastUserID=DataConvert.toString(rsCheck.getString("UserID"));
					lastOrgID=DataConvert.toString(rsCheck.getString("OrgID"));
				}
				rsCheck.close();
			} finally {
				psCheck.close();
			}
			
			
			// Clears the survey manager, sets the status back to '0' and moves the input org to
			// the new user's org.
			String sql1 = "update FieldSurvey_Info set surveymanager = '',SURVEYSTATUS = '0', inputorg=? where serialno = ?";
			executeUpdate(sqlca, sql1, new String[]{asUser.OrgID, applyNo});
			System.out.println("sql1:" + sql1);
			// Only the newest phase-0010 task is reassigned. Its action, opinion and timing fields
			// are cleared, the new user and org are written, and BegInTime is set to inputTime.
			String sql3 = "update flow_task set PhaseAction='',StandardTime1='',StandardTime2='',Costlob='',PhaseOpinion1='', orgid=?, " 
																		+ "userid=?,username=?" 
																		+ ", orgname= getorgname(?)"
																		+ ",BegInTime=?,EndTime=''" 
																		+ " where serialno = (select max(serialno) from flow_task where objectNo = ? and ObjectType = 'FieDsurveyType' and phaseno = '0010')";	
			System.out.println("更新现场调查分发sSql3:" + sql3);
			executeUpdate(sqlca, sql3, new String[]{asUser.OrgID, asUser.UserID, asUser.UserName, asUser.OrgID, inputTime, applyNo});
			//更新FLOW_OBJECT
			String updateFLOWObjectSql ="";
			// Moves the flow object back to phase 0010. The new user becomes the current handler,
			// and the phase-0020 task's user and org become the last handler.
			updateFLOWObjectSql ="update FLOW_OBJECT set PhaseType = '0100',PhaseNo = '0010',PHASENAME = '现场调查分发',CurBeginTime=?,CURBEGINDATE = ? ,CurUserID=?,CurUserName=?, CurOrgID=?,CurOrgName=getorgname(?) "
									+",LASTUSERID = ?,LASTUSERNAME=getusername(?),LASTORGID = ?,LASTORGNAME=getorgname(?) where APPLYTYPE= 'FieDsurveyApply' and OBJECTNO = ? ";		
			System.out.println("更新FLOW_OBJECT现场调查sql4:" + updateFLOWObjectSql);
			// The array order must match the eleven placeholders. The org and last-user IDs appear
			// twice because they also feed getorgname and getusername.
			executeUpdate(sqlca, updateFLOWObjectSql, new String[]{inputTime, CURBEGINDATE, asUser.UserID, asUser.UserName, asUser.OrgID, asUser.OrgID,
					lastUserID, lastUserID, lastOrgID, lastOrgID, applyNo});
			// This branch issues no commit or rollback of its own, and any failing update
			// propagates out of execute.
			jsonTransaction.constantsList.put("code", "00");
			jsonTransaction.constantsList.put("msg", "成功");
			respJSON = jsonTransaction.getResponseCompositeData(reqMap,sqlca.conn);
		}else{
				// An empty application number is rejected before the workflow is touched. The
				// exception is thrown outside the try, so it leaves execute uncaught.
				if ("".equals(applyNo)) {
					throw new Exception("调查报告编号不能为空");
				}
	            try {
	            	//启动下一阶段工作流
					DoSubmitAction doSubmitAction=new DoSubmitAction();
					doSubmitAction.setAttribute("ObjectType", "CBFieDsurveyFlow");
					doSubmitAction.setAttribute("SerialNo", applyNo);
					doSubmitAction.setAttribute("PhaseNo", "0020");  //下一阶段
					doSubmitAction.setAttribute("PhaseAction", surveyId.toUpperCase());
					doSubmitAction.setAttribute("UserID", surveyId.toUpperCase());
					// SerialNo is set a second time, here to the newest CBFieDsurveyFlow task
					// serial for this application. If no task matches, the query returns null.
					doSubmitAction.setAttribute("SerialNo", DataConvert.toString(queryString(sqlca, " select max(ft.serialno) from FLOW_TASK ft " +
								"where ft.objectno = ? and flowno = 'CBFieDsurveyFlow'", new String[]{applyNo})));//工作流流水号
					doSubmitAction.run(sqlca);		
					// Auto-commit is switched off only after the submit action has run. On any
					// exception the catch rolls back and answers code 01 with the exception
					// message.
					sqlca.conn.setAutoCommit(false);
	            	String sql2 = "";
					String sDate = StringFunction.getToday();
					String today = StringFunction.getNow();
					// described takes the request's note, allotsurveydate gets today's date, and
					// allotsurveypalce gets the current time.
					sql2 = "update FieldSurvey_Info set SurveyStatus = '1',described=?,"
							+ " allotsurveydate = ?, allotsurveypalce = ? where SerialNo = ?";
					executeUpdate(sqlca, sql2, new String[]{remark, sDate, today, applyNo});
					sqlca.conn.commit();
					jsonTransaction.constantsList.put("code", "00");
					jsonTransaction.constantsList.put("msg", "成功");
					respJSON = jsonTransaction.getResponseCompositeData(reqMap,sqlca.conn);
				} catch (Exception e) {
					sqlca.conn.rollback();
					e.printStackTrace();
					jsonTransaction.constantsList.put("code", "01");
					jsonTransaction.constantsList.put("msg", "失败" + e.getMessage() + "，请稍后尝试！");
					respJSON = jsonTransaction.getResponseCompositeData(reqMap,sqlca.conn);
				} 
		}
		
		return respJSON;
	}

	/**
	 * Binds params[i] to placeholder i+1 and returns column 1 of the first row, or null when there
	 * are no rows. Callers wrap the result in DataConvert.toString before comparing.
	 */
	private static String queryString(Transaction sqlca, String sql, String[] params) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Uses the same binding rule as queryString and returns the affected-row count, which the
	 * callers here ignore.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String[] params) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
