/*
 * Records a reviewer's pass or fail on a field survey that is waiting at review phase 0030, and
 * moves its workflow on. execute validates the request, finds the open 0030 task and writes a
 * FLOW_OPINION row. It then calls reverseFlow, which ends that task, inserts the next FLOW_TASK
 * and updates FLOW_OBJECT. A pass also runs CBBusinessManage script actions, and a fail returns
 * the survey to phase 0020. All writes share Sqlca's connection after autocommit is switched off.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.velvora.script.AmarInterpreter;

import java.sql.PreparedStatement;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * 复核结果报告
 * */
public class ReviewReport implements IJSONExecuteUnit {
	public JSONObject execute(JSONObject request, JSONTransaction esbTransaction,
			Transaction Sqlca) throws Exception {
		JSONObject responseDoc = request;
		String sUserID = DataConvert.toString(responseDoc.getString("userId"));
		String sBACHNO = DataConvert.toString(responseDoc.getString("applyNo"));
		String sCHCKRSLT = DataConvert.toString(responseDoc.getString("checkResult"));
		String sRSLTDESC = JSONVAL.getString("checkDescribe", responseDoc);
		if("".equals(sBACHNO)){
			throw new Exception("调查流水号不能为空");
		}else if("".equals(sCHCKRSLT)){
			throw new Exception("复核结果不能为空");
		}
		//01：调查失败00：调查成功
		String sPhaseChoice = "";
		// Only 00 and 01 are accepted: 00 becomes choice 010 and 01 becomes 020, and anything else
		// leaves the choice empty so it is rejected just below.
		if("00".equals(sCHCKRSLT)){
			sPhaseChoice = "010";
		}else if("01".equals(sCHCKRSLT)){
			sPhaseChoice = "020";
		}else{
			sPhaseChoice = "";
		}
		if("".equals(sPhaseChoice)){
			throw new Exception("复核结果码值不正确");
		}
        String FlowSerialNo = "";
        // Finds the still-open (EndTime null) phase-0030 task for this survey, requiring matching
        // FieldSurvey_Info and FLOW_OBJECT rows of type FieDsurveyType; an empty result means the
        // survey is not awaiting review.
        String sSql = "select FLOW_TASK.Serialno "+
        			   "  from FieldSurvey_Info, FLOW_TASK, FLOW_OBJECT"+
        			   " where FieldSurvey_Info.serialno = FLOW_TASK.objectno"+
        			   "   and FieldSurvey_Info.serialno = FLOW_OBJECT.objectno"+
        			   "   and FLOW_OBJECT.objecttype = 'FieDsurveyType'"+
        			   "   and FLOW_TASK.objecttype = 'FieDsurveyType'"+
        			   "   and FLOW_TASK.PhaseNo = '0030'"+
        			   "   and FLOW_TASK.EndTime is null"+
        			   "   and FLOW_TASK.Objectno = '"+StringEscapeUtils.escapeSql(sBACHNO)+"' ";
        
        FlowSerialNo = DataConvert.toString(Sqlca.getString(sSql)); 
		if("".equals(FlowSerialNo)){
			throw new Exception("该笔任务不处于待复核阶段");
		}
        
		// Turned off before the first write so the opinion insert, the task transfer and the
		// survey update below share one transaction; nothing in this class issues a commit.
		Sqlca.conn.setAutoCommit(false); //手动提交
		
		//更新流水表
		String opinionNo = DBFunction.getSerialNo("FLOW_OPINION","OPINIONNO","",Sqlca);
		String sql="";
		// InputOrg comes from a subquery on user_info for the same user id, and SerialNo ties the
		// opinion to the phase-0030 task found above.
		sql ="insert into FLOW_OPINION (InputUser, ObjectNo, PhaseOpinion1, UpdateUser, OpinionNo, PhaseNo, ObjectType, InputTime, SerialNo, InputOrg, UpdateTime, PhaseChoice)"+
				  " values(?,?,?,?,?,?,?,?,?,(select belongorg from user_info where userid=?),?,?)";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1,sUserID);
		ps.setString(2,sBACHNO);
		ps.setString(3,sRSLTDESC);
		ps.setString(4,sUserID);
		ps.setString(5,opinionNo);
		ps.setString(6,"0030");
		ps.setString(7,"FieDsurveyType");
		ps.setString(8,StringFunction.getToday()+" "+StringFunction.getNow());
		ps.setString(9,FlowSerialNo);
		ps.setString(10,sUserID);
		ps.setString(11,StringFunction.getToday());
		ps.setString(12,sPhaseChoice);
		ps.execute();
		ps.close();
		
		//审核通过
		if("010".equals(sPhaseChoice)){
			// Pass: the 0030 task is closed and a phase-1000 task of type 1100 is opened for the
			// fixed OPS user.
			this.reverseFlow(sBACHNO, FlowSerialNo, "1000", "1100", "审批通过", Sqlca);
			AmarInterpreter interpreter = new AmarInterpreter();
			// Three chained script calls with the survey number inlined; the mail action also gets
			// the object type and phase 1000.
			String expression = "!CBBusinessManage.UpdateFieldFlag("+sBACHNO+")+"+
							"!CBBusinessManage.UpdateSurveyResult("+sBACHNO+")+"+
							"!CBBusinessManage.SendMailAction("+"FieDsurveyType"+","+sBACHNO+","+1000+")";
			interpreter.explain(Sqlca, expression);
		}else{//复核未通过                                               
			// Fail: the survey goes back to phase 0020 with type 0300, assigned by reverseFlow to
			// the user of the latest finished 0020 task.
			this.reverseFlow(sBACHNO, FlowSerialNo, "0020", "0300", "现场调查", Sqlca);
		}
		
		// For both outcomes, the survey's inputorg becomes the reviewing user's OrgID, loaded
		// through ASUser.
		ASUser user = new ASUser(sUserID, Sqlca);
		sql = " update FieldSurvey_Info set  inputorg='"+user.OrgID+"' where serialno = '"+StringEscapeUtils.escapeSql(sBACHNO)+"'";
		Sqlca.executeSQL(sql);

		//交易成功返回信息，根据业务需求进行填充
		esbTransaction.constantsList.put("code","00");
		esbTransaction.constantsList.put("msg","成功");
		return esbTransaction.getResponseCompositeData(null, Sqlca.conn);
	}
	

	/**
	 * 任务流转
	 * @param objectNo 申请流水号
	 * @param flowSerialNo 上个节点流水号
	 * @param phaseNo 流程节点号
	 * @param phaseType 审批结果码
	 * @param phaseTypeName 审批结果
	 * @param Sqlca 数据库操作桩
	 * @throws Exception
	 */
	private void reverseFlow(String objectNo, String flowSerialNo, String phaseNo, String phaseType, String phaseTypeName,
			Transaction Sqlca) throws Exception {
		// Works within the fixed CBFieDsurveyFlow flow in three steps: end task flowSerialNo,
		// insert a new task at phaseNo, then set FLOW_OBJECT to the same phase.
		String ObjectNo = objectNo;
		String FlowNo = "CBFieDsurveyFlow";
		String FlowName = "现场调查流程";
		String PhaseNo = phaseNo;
		String PhaseType = phaseType;
		String PhaseName = phaseTypeName;
		String userId = "";
		String username = "";
		String orgId = "";
		String orgname = "";
		
		// Phase 1000 goes to user OPS with org id and name 1; other phases look up an assignee.
		if("1000".equals(PhaseNo)){
			userId = "OPS";
			username = "OPS";
			orgId = "1";
			orgname = "1";
		}else{
			// 获取各节点的操作人和机构信息
			String sSql = "select nvl(ftt.UserID,'OPS'),ftt.username,getuserorgid(nvl(ftt.userid,'1')),getuserorgname(nvl(ftt.userid,'1')) " +
					"    from FLOW_TASK ftt, user_info ui " +
					"       where serialno in (select max(serialno) " +
					"                          from FLOW_TASK FT " +
					"                          where FT.ObjectType = 'FieDsurveyType' " +
					"                       and FT.ObjectNo = '"+objectNo+"' " +
					"                       and FT.FlowNo = 'CBFieDsurveyFlow' " +
					"                       and FT.PhaseNo = '0020' " +
					"                       and FT.Endtime is not null) " +
					"  AND ftt.userid = ui.userid " +
					"  and ui.status = '1' " ;
			// Takes the highest-serial finished phase-0020 task of this survey and keeps it only
			// if its user is in user_info with status 1; with no row, all four assignee fields
			// stay empty strings in the insert.
			ASResultSet rs = Sqlca.getASResultSet(sSql);
			if (rs.next()) {
				userId = DataConvert.toString(rs.getString(1));
                username=DataConvert.toString(rs.getString(2));
                orgId=DataConvert.toString(rs.getString(3));
                orgname=DataConvert.toString(rs.getString(4));
			}
			rs.close();			
		}
		
		String startDate = StringFunction.getToday();
		//生成流水
		String SerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo","",Sqlca);
		String sql = "";
		
		/*--------------------------------------------------更新旧任务--------------------------------------------------------------------------*/		
		sql = "update flow_task ft set ft.endtime='"+startDate+" "+StringFunction.getNow()+"' where ft.serialno='"+flowSerialNo+"' ";
		Sqlca.executeSQL(sql);
		
		/*--------------------------------------------------生成新任务--------------------------------------------------------------------------*/				
		String endTime = "";
        // Relativeserialno links the new task back to the one it replaces; both begin times are
        // now.
        sql=" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,ActualBeginTime,beginTime,Relativeserialno)  "+
        	" values ('"+SerialNo+"','FieDsurveyType','"+ObjectNo+"','"+PhaseType+"','FieDsurveyApply','"+FlowNo+"','"+FlowName+"','"+PhaseNo+"','"+PhaseName+"',"+
        	"'"+orgId+"','"+userId+"',"+" '"+username+"','"+orgname+"','"+startDate+" "+StringFunction.getNow()+"','"+startDate+" "+StringFunction.getNow()+"','"+flowSerialNo+"')";																																	
		Sqlca.executeSQL(sql);
		
		/*--------------------------------------------------更新flow_object-------------------------------------------------------------------*/
		sql = "update flow_object fo set fo.phaseno='"+PhaseNo+"',fo.phasetype='"+PhaseType+"',fo.phasename='"+PhaseName+"' where fo.objectno='"+ObjectNo+"' and fo.objecttype='FieDsurveyType'";
		Sqlca.executeSQL(sql);
				
	}
}
