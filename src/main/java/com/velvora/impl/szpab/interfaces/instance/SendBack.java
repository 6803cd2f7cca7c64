/*
 * Sends a field-survey task back from the survey phase 0020 of flow CBFieDsurveyFlow to an earlier
 * phase chosen by returnType. handel finds the open 0020 task for applyNo and rewrites the
 * FLOW_OBJECT row. It then inserts a replacement FLOW_TASK for the new holder and stamps an end
 * time on the old task, committing only after all three statements run. The private helpers
 * queryString and executeUpdate bind every parameter as a string and close their statements. The
 * reply is a JSONObject with code 00 on success, or 01 with a message.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

import org.json.JSONObject;

public class SendBack implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject jsondata,JSONTransaction jsonTransaction, Transaction Sqlca) throws Exception {
		return handel(jsondata,Sqlca);
	}
	public JSONObject handel(JSONObject jsondata,Transaction Sqlca) throws Exception{
		Iterator<String> iterator = jsondata.keys();
		String serialNo = "";
		String returnType = "";
		String sPhaseNo= "";
		String sSurveySerialNo= "";
		String sLastUserID= "";
		String sBeginTime= "";
		String sRelativeSerialNo = "";
		JSONObject result = new JSONObject();
		// Each pass reads the same fixed keys rather than the current key, so only the last pass
		// counts; if jsondata has no keys, serialNo stays empty and the request is rejected below.
		while(iterator.hasNext()){
		    String key = iterator.next();
		    Object value = jsondata.get(key);
		    if(value == null){
		    	continue;
		    }
		    DataConvert.toString(jsondata.getString("userId"));
		    serialNo = DataConvert.toString(jsondata.getString("applyNo"));
		    returnType = DataConvert.toString(jsondata.getString("returnType"));
		    DataConvert.toString(jsondata.getString("describe"));	
		}
		try{
			if("".equals(serialNo)){
				result.put("code", "01");
				result.put("msg", "调查编号为空!");
				return result;
			}
			
			String sRelativeSql = "select RelativeSerialNo from fieldsurvey_info fi where SerialNo=?";
			sRelativeSerialNo= DataConvert.toString(queryString(Sqlca, sRelativeSql, serialNo));			
			String sSql = "select PhaseNo,SerialNo,UserID,BeginTime from  Flow_Task where ObjectNo=? and Flowno='CBFieDsurveyFlow' and endtime  is null and  phaseno='0020' ";
			PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
			ps.setString(1, serialNo);
			ResultSet rs = ps.executeQuery();
			// If several open 0020 tasks match, the last row read wins; if none match, sLastUserID
			// stays empty and the request falls to the 流程阶段有误 branch.
			while(rs.next()){
				sPhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
				sSurveySerialNo = DataConvert.toString(rs.getString("SerialNo"));
				sLastUserID = DataConvert.toString(rs.getString("UserID"));
				sBeginTime = DataConvert.toString(rs.getString("BeginTime"));
			}
			if (rs != null)	rs.close();
			ps.close();
			System.out.println("---sPhaseNo=" + sPhaseNo + "---sSerialNo=" + sSurveySerialNo + "---sLastUserID=" + sLastUserID + "----sBeginTime" + sBeginTime);
			// The new task serial is fetched before the branch, whether or not a task is later
			// inserted.
			String sTaskSerialNo=DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);

			String sCurDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
			// Timestamps join the business date held in PLOAN_SETUP with the current time of day.
			String nowTime = sCurDate +" "+ StringFunction.getNow();
			ASUser asUserNew = null;
			ASUser asUserOld = null;
			// returnType 0 hands the survey back to whoever holds the distribution task (phase
			// 0010) of the same object.
			if("0".equals(returnType)&&!"".equals(sLastUserID)){
				String sManagerUserID = queryString(Sqlca, "select UserID from  Flow_Task where ObjectNo=? and Flowno='CBFieDsurveyFlow' and PhaseNo='0010'", serialNo);
				sManagerUserID = DataConvert.toString(sManagerUserID);
				asUserNew = new ASUser(sManagerUserID,Sqlca);
				asUserOld = new ASUser(sLastUserID,Sqlca);
				String flowObjSql="update FLOW_OBJECT set PhaseType='0100',PhaseNo='0010',PhaseName='现场调查分发',OrgID=?,UserID =?,UserName=?,InputDate=?,"+
						"CurBeginTime=?,"+
						" CurBeginDate =?,CurUserID=?,CurUserName=?,CurOrgID=?,"+
						"LastPhaseNo='0020',LastPhaseType='0300',LastPhaseName='现场调查',LastUserID=?,LastUserName=?,"+
						" LastOrgID=?,LastBeginTime =?,LastEndTime = ? where ObjectNo=? and FlowNo='CBFieDsurveyFlow'";
				// The fifteen arguments must follow the placeholder order: the new user fills the
				// current fields, the old user the Last fields, the old task's begin time becomes
				// LastBeginTime, and serialNo is the ObjectNo.
				executeUpdate(Sqlca, flowObjSql, asUserNew.OrgID, asUserNew.UserID, asUserNew.UserName, sCurDate, nowTime,
						sCurDate, asUserNew.UserID, asUserNew.UserName, asUserNew.OrgID,
						asUserOld.UserID, asUserOld.UserName, asUserOld.OrgID, sBeginTime, nowTime, serialNo);
				
				String sInsertTaskSql =" insert into FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName," +
						"OrgID,UserID,UserName,OrgName,BegInTime)  values (?,?,'FieDsurveyType',?,'0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程'," +
								"'0010','现场调查分发',?,?,?,getorgname(?),?)";
				// The new task's RelativeSerialNo points at the task being closed; OrgID is passed
				// twice because the second copy feeds getorgname for OrgName.
				executeUpdate(Sqlca, sInsertTaskSql, sTaskSerialNo, sSurveySerialNo, serialNo,
						asUserNew.OrgID, asUserNew.UserID, asUserNew.UserName, asUserNew.OrgID, nowTime);
				
				String sUpdateTaskSql="update FLOW_TASK set endtime=? where SerialNo=?";
				// Setting endtime keeps this task from matching the endtime-is-null lookup above
				// on a later call.
				executeUpdate(Sqlca, sUpdateTaskSql, nowTime, sSurveySerialNo);
				
			}else if("1".equals(returnType)&&!"".equals(sLastUserID)){

				// returnType 1 sends the survey to the customer manager of the related
				// business_apply, phase 0015, keyed by RelativeSerialNo and limited to WorkType 01
				// or 03. Example: an open 0020 task held by U1 and a manager UUID M1 put
				// FLOW_OBJECT at 0015 for M1, add an 0015 task for M1, end U1's task, commit and
				// return 00.
				String managerUserIDSql = " select  UUID  from sale_manager where   serialno=(Select OperateUserID  from business_apply where  serialno=?) and (WorkType='01'or WorkType='03' )";
				String sManagerUserID = DataConvert.toString(queryString(Sqlca, managerUserIDSql, sRelativeSerialNo));
				if(!"".equals(sManagerUserID)){
					asUserNew = new ASUser(sManagerUserID,Sqlca);
					asUserOld = new ASUser(sLastUserID,Sqlca);
					String flowObjSql="update FLOW_OBJECT set PhaseType='0300',PhaseNo='0015',PhaseName='现场调查分发',OrgID=?,UserID =?,UserName=?,InputDate=?,"+
							"CurBeginTime=?,"+
							" CurBeginDate =?,CurUserID=?,CurUserName=?,CurOrgID=?,"+
							"LastPhaseNo='0020',LastPhaseType='0300',LastPhaseName='现场调查',LastUserID=?,LastUserName=?,"+
							" LastOrgID=?,LastBeginTime =?,LastEndTime = ? where ObjectNo=? and FlowNo='CBFieDsurveyFlow'";
					executeUpdate(Sqlca, flowObjSql, asUserNew.OrgID, asUserNew.UserID, asUserNew.UserName, sCurDate, nowTime,
							sCurDate, asUserNew.UserID, asUserNew.UserName, asUserNew.OrgID,
							asUserOld.UserID, asUserOld.UserName, asUserOld.OrgID, sBeginTime, nowTime, serialNo);

					
					String sInsertTaskSql =" insert into FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName," +
							"OrgID,UserID,UserName,OrgName,BegInTime)  values (?,?,'FieDsurveyType',?," +
									"'0300','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0015','客户经理处理'," +
									"?,?,?,getorgname(?),?)";
					executeUpdate(Sqlca, sInsertTaskSql, sTaskSerialNo, sSurveySerialNo, serialNo,
							asUserNew.OrgID, asUserNew.UserID, asUserNew.UserName, asUserNew.OrgID, nowTime);
					String sUpdateTaskSql="update FLOW_TASK set endtime=? where SerialNo=?";
					executeUpdate(Sqlca, sUpdateTaskSql, nowTime, sSurveySerialNo);
				}else{
					result.put("code", "01");
					result.put("msg", "客户经理配置有误!");
					// Returning here skips the commit, so nothing is committed for this request.
					return result;
				}
			}else{
				result.put("code", "01");
				result.put("msg", "流程阶段有误!");
				return result;
			}
			Sqlca.conn.commit();
			result.put("code", "00");
			result.put("msg", "成功");
			return result;
		}catch(RuntimeException e){
			result.put("code", "01");
			result.put("msg", "系统出现异常,请联系管理人员!");
			e.printStackTrace();
		}	    		
		return result;
	}

	/**
	 * Binds params to placeholders 1..n in order and returns column 1 of the first row, or null
	 * when there are no rows.
	 */
	private String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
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
	 * The affected-row count is discarded, so an update matching no rows passes without notice.
	 */
	private void executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
