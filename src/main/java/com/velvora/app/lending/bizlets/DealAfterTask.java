/*
 * Moves a post-loan check through FLOW_TASK and FLOW_OBJECT, with Flag choosing the step. "init"
 * opens a registration flow for each Sw_Callinfo record under the main number, then moves the main
 * check from phase 0010 to 0020. "back" undoes init, but only while no distributed record has a
 * Result. Any other Flag is taken as the serial of one distributed record: its registration is
 * completed, and the main check is completed too once no registration is left outside phase 1000.
 * The returned message is empty when that last step leaves the main check open.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *贷后任务逻辑处理 
 *
 */

public class DealAfterTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// Missing inputs become empty strings after escaping, so every SQL text below has a value
		// to splice.
		String sSelectedFNos = escapeSqlText((String)this.getAttribute("ObjectNo"));
		if(sSelectedFNos==null) sSelectedFNos="";
		String sFlag = escapeSqlText((String)this.getAttribute("Flag"));
		if(sFlag==null) sFlag="";
		String sUserID = escapeSqlText((String)this.getAttribute("UserID"));
		if(sUserID==null) sUserID="";
		
		String sTaskSerialNo = "",sTaskSerialNo1 = "",sObjectNo = "";
		String a_serialNo = "",sPhaseNo = "",sPhaseType = "",sFlowNo ="",sApplyType ="",sNewSerialno ="";
		String sUserName = "",sOrgName = "",sOrgID = "";
		ASResultSet rsTemp = null;
		double dCount = 0;
		String sMsg = "";
		if("init".equals(sFlag)){//任务提交
			sTaskSerialNo = "";//贷后检查汇总主任务taskSerialNo
			sTaskSerialNo1 = "";//贷后任务分发任务taskSerialNo
			sObjectNo = "";//流水号申请号
			a_serialNo = "";
			
			// Each Sw_Callinfo row under the main number is one distributed task, and its
			// ExecuteUser and ExecuteOrg decide who owns the registration flow created for it.
			rsTemp = Sqlca.getASResultSet("select SerialNo,ExecuteOrg,ExecuteUser from Sw_Callinfo where MainSerialNo='"+sSelectedFNos+"'");
			while(rsTemp.next()){
				a_serialNo = DataConvert.toString(rsTemp.getString("SerialNo"));
				sOrgID = DataConvert.toString(rsTemp.getString("ExecuteOrg"));
				// The row's user is escaped because it is spliced back into SQL. This replaces the
				// caller's UserID, which the init branch does not read again.
				sUserID = escapeSqlText(DataConvert.toString(rsTemp.getString("ExecuteUser")));
				// With a user set, the org becomes that user's belongorg. Without one, the owner
				// is the literal OPS and the row's ExecuteOrg is kept.
				if(!"".equals(sUserID)){
					sUserName = DataConvert.toString(Sqlca.getString("select UserName from user_info where userid='"+sUserID+"'"));
					sOrgID = DataConvert.toString(Sqlca.getString("select belongorg from user_info where userid='"+sUserID+"'"));
					sOrgName = DataConvert.toString(Sqlca.getString("select OrgName from Org_Info where OrgID='"+sOrgID+"'"));
				}else{
					sUserID = "OPS";
					sUserName = "OPS";
					sOrgName = DataConvert.toString(Sqlca.getString("select OrgName from Org_Info where OrgID='"+sOrgID+"'"));
				}
				sPhaseType = "1010";
				sPhaseNo = "0010";
				sFlowNo = "SWDJFlow";
				sApplyType = "SWAfterDJ";
				// A fresh serial is drawn for each row, so each distributed record gets its own
				// registration task.
				sNewSerialno = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
						//为每个分发任务建立登记流程
						Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
							" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+sNewSerialno+"','"+sApplyType+"','"+a_serialNo+"','"+sPhaseType+"','"+sApplyType+"', "+
							" '"+sFlowNo+"',getFlowName('"+sFlowNo+"'),'"+sPhaseNo+"',getPhaseName('"+sFlowNo+"','"+sPhaseNo+"'),'"+sOrgID+"','"+sUserID+"', "+
							" '"+sUserName+"','"+sOrgName+"','"+StringFunction.getTodayNow()+"')"); 
						// The object's InputDate is the system business date, while the task and
						// CurBeginTime take the current clock time; flow and phase names come from
						// database functions inside the SQL.
						Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+ 
							" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values ('"+sApplyType+"','"+a_serialNo+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"', "+
							" getFlowName('"+sFlowNo+"'),'"+sPhaseNo+"',getPhaseName('"+sFlowNo+"','"+sPhaseNo+"'),'"+sOrgID+"','"+sOrgName+"','"+sUserID+"', "+
							" '"+sUserName+"','"+(SystemConfig.getBusinessDate(Sqlca.conn))+"', "+ 
							" '"+(StringFunction.getTodayNow())+"','"+sUserID+"','"+sUserName+"','"+sOrgID+"','"+sOrgName+"') ");
			}
			rsTemp.close();
			
			//获取贷后检查汇总主任务TaskSerialNo taskSerialNo1
			Sqlca.executeSQL("update FLOW_OBJECT set PhaseNo='0020',PhaseName='贷后检查任务登记',PhaseType='1020' where ObjectType='SWAfterCheckApply' and ObjectNo='"+sSelectedFNos+"' ");
			// The main check's 0010 task is closed with the database time, and its serial becomes
			// the RelativeSerialNo of the new 0020 task, which is recorded under fixed system user
			// and org values.
			sTaskSerialNo1 = DataConvert.toString(Sqlca.getString("select SerialNo from Flow_Task where ObjectType='SWAfterCheckApply' and ObjectNo='"+sSelectedFNos+"' and phaseNo='0010'"));
			Sqlca.executeSQL("update FLOW_TASK set EndTime=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),PhaseAction='贷后检查任务登记',PhaseOpinion1='贷后检查任务登记' where SerialNo='"+sTaskSerialNo1+"'");
			a_serialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into FLOW_TASK( SerialNo,ObjectType,ObjectNo,RelativeSerialNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,UserID,UserName,OrgID,OrgName,BeginTime) values ('"+a_serialNo+"','SWAfterCheckApply','"+sSelectedFNos+"','"+sTaskSerialNo1+"','SWAfterCheckFlow','贷后检查流程','0020','贷后检查任务登记', " +
					"'1020','SWAfterCheckApply','system','sysconfig配置员','1','示范机构',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') )");
			
			
			sMsg = "提交执行登记成功！";
		}else if("back".equals(sFlag)){//任务撤销
			// Undo is refused if even one distributed record has a Result. Example: with two
			// records, one of them with a result, the count is 1 and nothing is changed.
			double iCount = DataConvert.toInt(Sqlca.getString("select count(1) from Sw_Callinfo where MainSerialNo='"+sSelectedFNos+"' and Result is not null"));
			if(iCount>0){
				sMsg = "分发的任务存在执行人登记任务，不能发起撤销！";
			}else{
				// The registration tasks and objects of all distributed records are removed first.
				// Then the main 0020 task is deleted, the 0010 task is reopened by clearing its
				// end time and actions, and the main object goes back to phase 0010.
				Sqlca.executeSQL("delete from flow_task where objectType='SWAfterDJ' and objectno in(select SerialNo from Sw_Callinfo where MainSerialNo='"+sSelectedFNos+"')");
				Sqlca.executeSQL("delete from flow_object where objectType='SWAfterDJ' and objectno in(select SerialNo from Sw_Callinfo where MainSerialNo='"+sSelectedFNos+"')");
				sTaskSerialNo1 = DataConvert.toString(Sqlca.getString("select SerialNo from Flow_Task where ObjectType='SWAfterCheckApply' and ObjectNo='"+sSelectedFNos+"' and phaseNo='0020'"));
				Sqlca.executeSQL("delete from FLOW_TASK where SerialNo='"+sTaskSerialNo1+"'");
				sTaskSerialNo1 = DataConvert.toString(Sqlca.getString("select SerialNo from Flow_Task where ObjectType='SWAfterCheckApply' and ObjectNo='"+sSelectedFNos+"' and phaseNo='0010'"));
				Sqlca.executeSQL("update FLOW_TASK set EndTime='',PhaseAction='',PhaseOpinion1='' where SerialNo='"+sTaskSerialNo1+"'");
				Sqlca.executeSQL("update FLOW_OBJECT set PhaseNo='0010',PhaseName='贷后检查任务建立',PhaseType='1010' where ObjectType='SWAfterCheckApply' and ObjectNo='"+sSelectedFNos+"' ");
				sMsg = "撤销任务成功！";
			}
		}else{//流程提交执行登记
			
			// Here Flag holds the distributed record's serial and ObjectNo is still the main
			// number; the user, org and names come from the caller's UserID.
			sUserName = DataConvert.toString(Sqlca.getString("select UserName from user_info where userid='"+sUserID+"'"));
			sOrgID = DataConvert.toString(Sqlca.getString("select belongorg from user_info where userid='"+sUserID+"'"));
			sOrgName = DataConvert.toString(Sqlca.getString("select OrgName from Org_Info where OrgID='"+sOrgID+"'"));
			// This registration moves to phase 1000, its 0010 task is closed, and a new 1000 task
			// linked to that closed task is inserted.
			Sqlca.executeSQL("update FLOW_OBJECT set PhaseNo='1000',PhaseName='任务登记完成',PhaseType='1040' where ObjectType='SWAfterDJ' and ObjectNo='"+sFlag+"' ");
			sTaskSerialNo1 = DataConvert.toString(Sqlca.getString("select SerialNo from Flow_Task where ObjectType='SWAfterDJ' and ObjectNo='"+sFlag+"' and phaseNo='0010'"));
			Sqlca.executeSQL("update FLOW_TASK set EndTime=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),PhaseAction='任务登记完成',PhaseOpinion1='任务登记完成' where SerialNo='"+sTaskSerialNo1+"'");
			a_serialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into FLOW_TASK( SerialNo,ObjectType,ObjectNo,RelativeSerialNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,UserID,UserName,OrgID,OrgName,BeginTime) values ('"+a_serialNo+"','SWAfterDJ','"+sFlag+"','"+sTaskSerialNo1+"','SWDJFlow','贷后检查流程','1000','任务登记完成', " +
					"'1040','SWAfterDJ','"+sUserID+"','"+sUserName+"','"+sOrgID+"','"+sOrgName+"',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') )");
			
			//所有分发任务都已登记完成时，结束汇总主任务
			dCount = DataConvert.toInt(Sqlca.getString("select count(1) from flow_Object where ObjectType='SWAfterDJ' and  ObjectNo in(select SerialNo from Sw_Callinfo where MainSerialNo='"+sSelectedFNos +"') and phaseno<>'1000'"));
			// Registrations of this main number that are not yet at phase 1000 are counted, and
			// the one just moved no longer counts. Example: three records, two already done plus
			// this one, give 0, so the main check is completed; otherwise sMsg stays empty.
			if(dCount==0){
				Sqlca.executeSQL("update FLOW_OBJECT set PhaseNo='1000',PhaseName='贷后检查任务完成',PhaseType='1040' where ObjectType='SWAfterCheckApply' and ObjectNo='"+sSelectedFNos+"' ");
				// The main check's 0020 task is closed, and a 1000 completion task is inserted
				// under the caller's user and org.
				sTaskSerialNo1 = DataConvert.toString(Sqlca.getString("select SerialNo from Flow_Task where ObjectType='SWAfterCheckApply' and ObjectNo='"+sSelectedFNos+"' and phaseNo='0020'"));
				Sqlca.executeSQL("update FLOW_TASK set EndTime=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),PhaseAction='贷后检查任务完成',PhaseOpinion1='贷后检查任务完成' where SerialNo='"+sTaskSerialNo1+"'");
				a_serialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
				Sqlca.executeSQL("insert into FLOW_TASK( SerialNo,ObjectType,ObjectNo,RelativeSerialNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,UserID,UserName,OrgID,OrgName,BeginTime) values ('"+a_serialNo+"','SWAfterCheckApply','"+sSelectedFNos+"','"+sTaskSerialNo1+"','SWAfterCheckFlow','贷后检查流程','1000','贷后检查任务完成', " +
						"'1040','SWAfterCheckApply','"+sUserID+"','"+sUserName+"','"+sOrgID+"','"+sOrgName+"',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') )");
				sMsg = "提交执行登记成功！";
			}
		}
		
		return sMsg;
	}

	/**
	 * Single quotes are doubled for splicing into SQL literals; null is returned unchanged.
	 */
	private static String escapeSqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
