/*
 * Reassigns a field survey (applyNo) to a new survey manager (newSurveyId) and commits or rolls
 * back on the passed connection itself. If the new user's roles include DSPMR0280, the survey is
 * sent back to distribution: the manager is cleared, the newest phase-0020 flow task is deleted
 * and the newest phase-0010 task is reopened under the new user. FLOW_OBJECT is also moved back to
 * phase 0010, with the previous handler recorded as last user. Otherwise only the manager and the
 * newest phase-0020 task's user are replaced. An exception inside the try returns code 01 with its
 * message; success returns code 00.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * 调查任务分配接口
 */
public class FieldTaskAdjust implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject jsonReq,JSONTransaction trans,Transaction Sqlca) throws Exception{
		JSONObject resPon = null;
		ASResultSet rs = null;
		
		Map<String,String> resultMap = new HashMap<String,String>();
		
		// org.json getString throws when a key is absent, so a missing applyNo or newSurveyId
		// throws to the caller instead of producing a code 01 response.
		String applyNo = DataConvert.toString(jsonReq.getString("applyNo"));
		String newSurveyId = DataConvert.toString(jsonReq.getString("newSurveyId"));
		
		// The user object and both timestamps are built outside the try, so failures here also
		// propagate rather than being rolled back and reported.
		ASUser curUser = new ASUser(newSurveyId, Sqlca);
		
		// thisDate joins the business date and the current time. It is written as the begin time
		// of the reopened task and of FLOW_OBJECT.
		String thisDate = new StringBuilder().append(SystemConfig.getBusinessDate(Sqlca.conn))
				.append(" ").append(StringFunction.getNow()).toString();
		// CURDEDUCTDATE from PLOAN_SETUP becomes FLOW_OBJECT's CURBEGINDATE in the reset branch.
		String curDeductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
		
		String curDeductTime = curDeductDate + " " +StringFunction.getNow();
		//初始化新的调查经理姓名
		String newSurveyName = "";
		
		if ("".equals(applyNo)) {
			throw new Exception("调查报告编号不能为空");
		}
		
		try {
			//新的调查经理获取
			String sql = "select UI.USERNAME  from user_info UI where UI.USERID = '"+StringEscapeUtils.escapeSql(newSurveyId)+"'";
			newSurveyName =  DataConvert.toString(Sqlca.getString(sql));
			// An unknown user id gives an empty name and ends in the catch with code 01.
			if ("".equals(newSurveyName)) {
				throw new Exception("无法找到新的调查经理");
			}
			
			String roles = "";
			String roelSql = "select listagg(roleid,',') within group(order by userid) from user_role where userid = '"+StringEscapeUtils.escapeSql(newSurveyId)+"'";
			roles = DataConvert.toString(Sqlca.getString(roelSql));
			// listagg joins all of the user's roles into one comma-separated string, which is then
			// searched for DSPMR0280.
			if(roles.contains("DSPMR0280")){
				//获取上一任调查经理。
				String userId ="";
				String orgId = "";
				// The previous handler is read from the newest phase-0020 task before that task is
				// deleted. If no such task exists, userId and orgId stay empty and are written
				// that way into FLOW_OBJECT.
				sql = " select UserID,OrgID from FLOW_TASK where serialno = " +
						"(select max(serialno) from flow_task where objectNo = '"+StringEscapeUtils.escapeSql(applyNo)+"' and ObjectType = 'FieDsurveyType' and phaseno = '0020')";
				rs = Sqlca.getASResultSet(sql);
				if(rs.next()){
					userId = DataConvert.toString(rs.getString("UserID"));
					orgId  = DataConvert.toString(rs.getString("OrgID"));
				}
				//特批人员角色，清空调查经理并重置调查状态。
				sql = "update FieldSurvey_Info set surveymanager = '',SURVEYSTATUS = '0' where serialno = '"+StringEscapeUtils.escapeSql(applyNo) +"'";
				Sqlca.executeSQL(sql);
				
				System.out.println("sql1:"+sql);
				
				//调度处理，先将最近一条0020的任务删除
				sql ="delete from flow_task where serialno = " +
						"(select max(serialno) from flow_task where objectNo = '"+StringEscapeUtils.escapeSql(applyNo)+"' and ObjectType = 'FieDsurveyType' and phaseno = '0020')";
				// The delete must follow the read above; otherwise the last user recorded in
				// FLOW_OBJECT would come from a different task.
				System.out.println("删除现场调查sql2:"+sql);
				Sqlca.executeSQL(sql);
				//将0010数据数据上的字段进行清空，等待现场调查分配节点,更新办理人在调查分配节点取值。
				sql = "update flow_task set PhaseAction='',StandardTime1='',StandardTime2='',Costlob='',PhaseOpinion1='', " +
						"orgid='"+StringEscapeUtils.escapeSql(curUser.OrgID)+"', userid='"+StringEscapeUtils.escapeSql(curUser.UserID)+"',username='"+StringEscapeUtils.escapeSql(curUser.UserName)+"', orgname= getorgname('"+StringEscapeUtils.escapeSql(curUser.OrgID)+"')," +
						"BegInTime='"+StringEscapeUtils.escapeSql(thisDate)+"',EndTime='' where serialno = " +
						"(select max(serialno) from flow_task where objectNo = '"+StringEscapeUtils.escapeSql(applyNo)+"' " +
						"and ObjectType = 'FieDsurveyType' and phaseno = '0010')";
				// The newest phase-0010 task is reopened: its action, opinion, time fields and
				// EndTime are blanked, and it is assigned to the new user with thisDate as its
				// begin time.
				System.out.println("更新现场调查分发sSql3:"+sql);
				Sqlca.executeSQL(sql);
				
				//更新流程对象的当前办理人，并记录上一任调查经理
				sql = "update FLOW_OBJECT set PhaseType = '0100',PhaseNo = '0010',PHASENAME = '现场调查分发',CurBeginTime='"+StringEscapeUtils.escapeSql(thisDate)+"',CURBEGINDATE = '"+StringEscapeUtils.escapeSql(curDeductDate)+"' ,CurUserID='"+StringEscapeUtils.escapeSql(curUser.UserID)+"',CurUserName='"+StringEscapeUtils.escapeSql(curUser.UserName)+"', CurOrgID='"+StringEscapeUtils.escapeSql(curUser.OrgID)+"',CurOrgName=getorgname('"+StringEscapeUtils.escapeSql(curUser.OrgID)+"') ,LASTUSERID = '"+StringEscapeUtils.escapeSql(userId)+"',LASTUSERNAME=getusername('"+StringEscapeUtils.escapeSql(userId)+"'),LASTORGID = '"+StringEscapeUtils.escapeSql(orgId)+"',LASTORGNAME=getorgname('"+StringEscapeUtils.escapeSql(orgId)+"') " +
							"where APPLYTYPE= 'FieDsurveyApply' and OBJECTNO = '"+StringEscapeUtils.escapeSql(applyNo)+"' ";
				System.out.println("更新FLOW_OBJECT现场调查sql4:"+sql);
				Sqlca.executeSQL(sql);
				
			}else{
				//非特批人员角色更新当前办理人。
				sql = "update FieldSurvey_Info set surveymanager = '"+StringEscapeUtils.escapeSql(newSurveyId)+"' where serialno = '"+StringEscapeUtils.escapeSql(applyNo)+"'";
				// Only the user fields of the newest phase-0020 task change; FLOW_OBJECT is left
				// untouched in this branch.
				String flo_sql = "update flow_task set userid='"+StringEscapeUtils.escapeSql(newSurveyId)+"',username='"+StringEscapeUtils.escapeSql(newSurveyName)+"' where serialno" +
						" = (select max(serialno) from flow_task where objectNo = '"+StringEscapeUtils.escapeSql(applyNo)+"' " +
								"and ObjectType = 'FieDsurveyType' and phaseno = '0020')";
				Sqlca.executeSQL(sql);
				Sqlca.executeSQL(flo_sql);
			}
			
			// One commit covers every statement of either branch, and the rollback in the catch
			// undoes all of them together.
			Sqlca.conn.commit();
			resultMap.put("code", "00");
			resultMap.put("msg", "成功");
			resPon = new JSONObject(resultMap);
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			resultMap.put("code", "01");
			resultMap.put("msg", "系统异常:"+e.getMessage()+"，请稍后尝试！");
			resPon = new JSONObject(resultMap);
		}
		
		return resPon;
	}
}
