/*
 * Starts a field survey from an existing workflow task. It creates the survey record, runs
 * CopyOfSurveyReport and GetEnableSurvey, and then routes the survey workflow either to the
 * returned surveyor or to a survey supervisor. run first loads the FLOW_TASK row named by
 * SerialNo, the application that task points to, and the applicant's Ind_info row, and the later
 * writes draw their values from these three. Auto-commit is off for all writes: the assigned path
 * commits before SendFieldInvestigationMessage runs, and the final updates are committed at the
 * end. If no supervisor is found, the run ends with an exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

/**
 * @description 生成现场调查记录并加载调查工作流
 */
public class InsertSceneSurvey extends Bizlet {

	/**
	 * SerialNo names a FLOW_TASK row, not an application; that row's OBJECTNO is the application
	 * serial used by the lookups below. Type defaults to "Auto" and is only stored on the survey
	 * record.
	 */
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo")); // 输入要素：任务编号
		String sType = DataConvert.toString((String) this.getAttribute("Type")); // 现场调查类型
		String approveRemark = DataConvert.toString((String) this.getAttribute("ApproveRemark")); // 审批意见
		if(sType == null || "".equals(sType)) sType = "Auto";
		ScriptObject sValBus = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '" + escapeSql(sSerialNo) + "'", true);
		ScriptObject boValBus = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"
		        + escapeSql(DataConvert.toString((String) sValBus.getAttribute("OBJECTNO"))) + "'", true);
		// From here on, the inserts and updates stay in one transaction until one of the explicit
		// commit calls.
		Sqlca.conn.setAutoCommit(false);
		ScriptObject valpOL = InitMemoryUnit.creditASValuePool(Sqlca, "select * from Ind_info where Customerid = '"
		        + escapeSql(DataConvert.toString((String) boValBus.getAttribute("CUSTOMERID"))) + "'", true);
		
		String sOrgID = DataConvert.toString((String) boValBus.getAttribute("OPERATEORGID"));
		String sPhaseNo = DataConvert.toString((String) sValBus.getAttribute("PHASENO"));
        String sSerialNo1 = "";
        String sSerialNo2 = "";
        String sSerialNo3 = "";
        // sSerialNo2 keys the survey record and is the ObjectNo of every FLOW_OBJECT and FLOW_TASK
        // row written later; sSerialNo1 keys the distribution-phase task in either branch.
        sSerialNo1 = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
        sSerialNo2 = DBFunction.getSerialNo("FIELDSURVEY_INFO", "SerialNo", Sqlca);
        String sSURveryDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
        String sFinishRemark = ""; // 调查发起备注
        
        //从aheadwill_info提取发起原因
        sFinishRemark = Sqlca.getString("select ai.finishremark as signRemark from aheadwill_info ai where ai.serialno='"
        		+ escapeSql(DataConvert.toString((String) sValBus.getAttribute("OBJECTNO"))) + "'");
        //空值转为空串
        sFinishRemark = DataConvert.toString(sFinishRemark);
        if("".equals(sFinishRemark)){
        	//未取到时从taskwill_info提取发起原因
        	sFinishRemark = Sqlca.getString("select Remark from taskwill_info ti where ti.relationapply='"
        			+ escapeSql(DataConvert.toString((String) sValBus.getAttribute("OBJECTNO"))) + "'");
        	//空值转为空串
            sFinishRemark = DataConvert.toString(sFinishRemark);
        }
        
        // The business date joined with the time stamps the record and the begin times. The bare
        // business date fills SurveyDate and the InputDate and CurBeginDate columns.
        String SurvEryDateTime = sSURveryDate + " " + StringFunction.getNow();
        // The record starts with Flag '0' and SurveyStatus '0'. The operating organization fills
        // both OperateOrgID and inputorg, and SignRemark takes the reason found above.
        Sqlca.executeSQL("Insert Into FIELDSURVEY_INFO(WorkAddBelongOrg,SurveyDate,SurveyPalce,SerialNo,RelativeSerialNo,CertID,CustomerName,InputDate,Flag,Type,PhaseNo,Sex,Tel,BusinessSum,Purpose,BusinessType," +
        		   "BusinessentityName,FactoryAdd,OperateUserID,SignDate,SurveyStatus,OperateOrgID,EmployeeType,WorkTell,inputorg,SignRemark,PrimaryProduct"
                   + ")  Values('"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("WORKADDBELONGORG"))) + "','"
                   + sSURveryDate + "','" 
                   + StringFunction.getNow() + "','"
                   + sSerialNo2
                   + "','" + escapeSql(DataConvert.toString((String) sValBus.getAttribute("OBJECTNO"))) + "','"
                   + escapeSql(DataConvert.toString((String) valpOL.getAttribute("CERTID"))) + "','"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("CUSTOMERNAME"))) + "','"
                   + SurvEryDateTime + "','"
                   + "0" + "','"
                   + escapeSql(sType) + "','"
                   + escapeSql(sPhaseNo) + "','"
                   + escapeSql(DataConvert.toString((String) valpOL.getAttribute("SEX"))) + "','"
                   + escapeSql(DataConvert.toString((String) valpOL.getAttribute("MOBILETELEPHONE"))) + "','"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("BUSINESSSUM"))) + "','"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("PURPOSE"))) + "','"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("BUSINESSTYPE"))) + "','"
                   + escapeSql(DataConvert.toString((String) valpOL.getAttribute("WORKCORP"))) + "','"
                   + escapeSql(DataConvert.toString((String) valpOL.getAttribute("WORKADD"))) + "','"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("OPERATEUSERID"))) + "','"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("SIGNDATE"))) + "','"
                   + "0" + "','"
                   + escapeSql(sOrgID) + "','"
                   + escapeSql(DataConvert.toString((String) valpOL.getAttribute("EMPLOYEETYPE"))) + "','"
                   + escapeSql(DataConvert.toString((String) valpOL.getAttribute("WORKTEL"))) + "','"
                   + escapeSql(sOrgID) + "','"
                   + escapeSql(sFinishRemark) + "','"
                   + escapeSql(DataConvert.toString((String) boValBus.getAttribute("PRIMARYPRODUCT")))
                   +"')");
        // 生成调查报告数据
        CopyOfSurveyReport copyOfSurveyReport = new CopyOfSurveyReport();
        copyOfSurveyReport.setAttribute("SurSerialNo", sSerialNo2);
        copyOfSurveyReport.setAttribute("ApplySerialNo", DataConvert.toString((String) sValBus.getAttribute("OBJECTNO")));
        // CopyOfSurveyReport receives the same Sqlca, so it runs after the survey insert, inside
        // the still-uncommitted work.
        String sReturnUpdString = (String) copyOfSurveyReport.run(Sqlca);

        //获取调查分配结果，格式：标志@调查客户经理编号
        GetEnableSurvey getEnableSurvey=new GetEnableSurvey();
        getEnableSurvey.setAttribute("SerialNo", DataConvert.toString((String) sValBus.getAttribute("OBJECTNO")));
        // The result must contain an '@'. For "S@U001" the flag is "S" and the surveyor is "U001";
        // with no '@', index [1] throws ArrayIndexOutOfBoundsException.
        String sResult = (String) getEnableSurvey.run(Sqlca);
        String sReturn = sResult.split("@")[0]; //分配标志
        String sSurveyUserID = sResult.split("@")[1]; //分配调查客户经理
        System.out.println("---sResult-------"+sResult+"--sReturn--"+sReturn+"---sSurveyUserID--"+sSurveyUserID);
        // With flag "S", the workflow goes straight to survey phase 0020 under the returned
        // surveyor. Any other flag leaves it at distribution phase 0010 under a supervisor.
        if ("S".equals(sReturn)){
        	System.out.println("---sResult---11----"+sResult+"--sReturn--"+sReturn+"---sSurveyUserID--"+sSurveyUserID);
        	
        	//按调查客户经理所属机构查找调查主管
            ASUser suserUser = null;
            ASUser moduleUser = null;
            String sModuleUserID = "";
            // The supervisor is an active user holding role DSPMR0280 whose belongorg is among the
            // org_belong parents of the org_belong parent of the surveyor's own belongorg.
            sModuleUserID = DataConvert.toString(Sqlca.getString("select ui.userid from user_info ui,user_role ur where ui.userid = ur.userid and ur.roleid = 'DSPMR0280' and ui.status = '1' and ui.belongorg in(select belongorgid from org_belong where orgid = ( select belongorgid from org_belong where orgid = (select belongorg from user_info where userid = '"+escapeSql(sSurveyUserID)+"')))"));
            // An empty result aborts the run with an exception before any workflow row is written.
            if(!"".equals(sModuleUserID)){
            	moduleUser = new ASUser(sModuleUserID, Sqlca);
            }else{
            	throw new Exception("未配置调查主管岗人员");
            }
            suserUser = new ASUser(sSurveyUserID, Sqlca);
            // The flow object already sits at phase 0020 with the surveyor as current user. Its
            // Last* columns record distribution phase 0010 as handled by the supervisor, begun and
            // ended at the same moment.
            Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,"
                            + " OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurBeginDate,"
                            + " CurUserID,CurUserName,CurOrgID,CurOrgName,LastPhaseNo,LastPhaseType,LastPhaseName,"
                            + "LastUserID,LastUserName,LastOrgID,LastOrgName,LastBeginTime,LastEndTime) "
                            + " values ('"+"FieDsurveyType"+"','"+sSerialNo2+"','0300','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0020','现场调查',"
                            + "'"+suserUser.OrgID+"','','"+suserUser.UserID+"','"+suserUser.UserName+"','"+sSURveryDate+"',"
                            + " '"+SurvEryDateTime+"','"+sSURveryDate+"','"+suserUser.UserID+"','"+suserUser.UserName+"','"+suserUser.OrgID+"',getorgname('"+suserUser.OrgID+"'),"
                            + "'0010','0100','现场调查分发','" + moduleUser.UserID + "','" + moduleUser.UserName + "','" + moduleUser.OrgID + "',getorgname('" + moduleUser.OrgID + "'),"
                            + "'" + SurvEryDateTime + "','" + SurvEryDateTime + "') ");
                
            sSerialNo3 = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
            // The distribution task is written as already finished, with EndTime set, under the
            // supervisor. The survey task after it points back through RelativeSerialNo and stays
            // open for the surveyor.
            Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime) "
			                + " values ('"+sSerialNo1+"','FieDsurveyType','"+sSerialNo2+"','0100','FieDsurveyApply','CBFieDsurveyFlow'," +
			                		"'现场调查流程','0010','现场调查分发','" + moduleUser.OrgID + "','" + moduleUser.UserID + "','" + moduleUser.UserName + "'," +
			                				"getorgname('" + moduleUser.OrgID + "'),'" + SurvEryDateTime + "','" + SurvEryDateTime + "' ) ");
			Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "
			                + " values ('"+sSerialNo3+"','"+sSerialNo1+"','FieDsurveyType','"+sSerialNo2+"','0300','FieDsurveyApply','CBFieDsurveyFlow'," +
			                		"'现场调查流程','0020','现场调查','" + suserUser.OrgID + "','" + suserUser.UserID + "','" + suserUser.UserName + "'," +
			                				"getorgname('" + suserUser.OrgID + "'),'" + SurvEryDateTime + "' )");
			// SurveyStatus becomes '1' only on this path. The commit that follows persists the
			// survey and its workflow before SendFieldInvestigationMessage runs.
			Sqlca.executeSQL("update FIELDSURVEY_INFO set SURVEYSTATUS='1' where SerialNo='"+sSerialNo2+"'");
			Sqlca.conn.commit();

			SendFieldInvestigationMessage sendFieldInvestigationMessage = new SendFieldInvestigationMessage();
			System.out.println("---是否已调用---");
		    sendFieldInvestigationMessage.setAttribute("ObjectNo", sSerialNo2);
			String sMessageReturn = (String) sendFieldInvestigationMessage.run(Sqlca);
        }else{	
        	//按经办机构查找调查主管
	       ASUser moduleUser = null;
	       String sModuleUserID = "";
	       // Without an assignment, the supervisor is found from the application's operating
	       // organization instead, using the same role and status filter.
	       sModuleUserID = DataConvert.toString(Sqlca.getString("select ui.userid from user_info ui,user_role ur where ui.userid = ur.userid and ur.roleid = 'DSPMR0280' and ui.status = '1' and ui.belongorg in(select belongorgid from org_belong where orgid = '"+escapeSql(sOrgID)+"')"));
	       if(!"".equals(sModuleUserID)){
	         	moduleUser = new ASUser(sModuleUserID, Sqlca);
	       }else{
	           throw new Exception("未配置调查主管岗人员");
	       }
            
		   // Here the flow object stays at distribution phase 0010 with the supervisor as current
		   // user. No survey-phase task is created, so SurveyStatus keeps its initial '0'.
		   Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,"
		                + " OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,"
		                + " CurUserID,CurUserName,CurOrgID,CurOrgName) "
		                + " values ('"+"FieDsurveyType"+"','"+sSerialNo2+"','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查','"
						+ moduleUser.OrgID+"',getorgname('"+moduleUser.OrgID+"'),'"+moduleUser.UserID+"','"+moduleUser.UserName+"','"+sSURveryDate+"',"
		                + " '"+SurvEryDateTime+"','"+moduleUser.UserID+"','"+moduleUser.UserName+"','"+moduleUser.OrgID+"','') ");

		   Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "
		                + " values ('"+sSerialNo1+"','FieDsurveyType','"+sSerialNo2+"','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查分发','"
						 + moduleUser.OrgID + "','" + moduleUser.UserID + "','" + moduleUser.UserName + "',getOrgName('"+moduleUser.OrgID+"'),'"+SurvEryDateTime+"' )");
			SendFieldInvestigationMessage sendFieldInvestigationMessage = new SendFieldInvestigationMessage();
	
			System.out.println("---是否已调用---");
		    sendFieldInvestigationMessage.setAttribute("ObjectNo", sSerialNo2);
			// This branch has no commit of its own; its rows are committed together with the
			// updates below.
			String sMessageReturn = (String) sendFieldInvestigationMessage.run(Sqlca);
        }

        
        //更新Business_Apply表的调查结果项（SURVEYRESULT）置1（调查中）
        Sqlca.executeSQL("update Business_Apply set  SurveyResult = '1' where serialno = '"+escapeSql(DataConvert.toString((String) sValBus.getAttribute("OBJECTNO")))+"'");
        // The approval remark is written after routing, so it lands on the survey record in both
        // branches.
        Sqlca.executeSQL("update FIELDSURVEY_INFO set ApproveRemark='"+escapeSql(approveRemark)+"' where SerialNo='"+sSerialNo2+"'");
        // On both paths this commits the Business_Apply and survey updates. On the unassigned path
        // it also commits every insert made since auto-commit was switched off.
        Sqlca.conn.commit();
		return "Success";
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null stays null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
