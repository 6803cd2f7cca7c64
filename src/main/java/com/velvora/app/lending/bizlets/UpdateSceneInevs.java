/*
 * Resubmits an on-site survey for the application behind a flow task. It reads the flow task, its
 * BUSINESS_APPLY row and the customer's Ind_info row, then rewrites the FIELDSURVEY_INFO row and
 * regenerates the survey report. GetEnableSurvey then picks the route. An "S" result hands the
 * survey straight to a surveyor: it adds a finished distribution task for a supervisor, an open
 * survey task for the surveyor, and a status change, then commits and sends a message. Any other
 * result only opens a distribution task for a supervisor of the handling organisation. Both routes
 * mark the application as under survey, commit, and return "Success@" plus the survey serial.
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
 * 重新提交现场调查
 */
public class UpdateSceneInevs extends Bizlet{
	/**
	 * Takes SerialNo (the flow task), Type and ApproveRemark from the attributes. It throws when
	 * no active supervisor with role DSPMR0280 can be found.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		 //定义参数
		String sTaskSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//主键
		String sType = DataConvert.toString((String)this.getAttribute("Type"));//类型
		String sApproveRemark = DataConvert.toString((String)this.getAttribute("ApproveRemark"));//审批意见
		// An empty or null Type falls back to "Auto", which is written into FIELDSURVEY_INFO.Type.
		if(sType == null || "".equals(sType)) sType = "Auto";
		String sInputOrg ="";//经办机构
		String sCUserID ="";//当前用户
		String sCOrgID ="";//当前机构
		String sPhaseNo = "";//阶段编号
		
		String sSql2 = ""; //执行的SQL
		String sSurveyNo = ""; //现场调查编号
		
		// The task row supplies OBJECTNO (the application serial) and PHASENO, and the application
		// row supplies CUSTOMERID for the Ind_info lookup.
		ScriptObject flowTaskSo = InitMemoryUnit.creditASValuePool(Sqlca,(" select * from FLOW_TASK where serialno = '"+escapeQuotes(sTaskSerialNo)+"'"),true);
		ScriptObject businessApplySo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"
					+ DataConvert.toString((String) flowTaskSo.getAttribute("OBJECTNO")) + "'",true);
		// From here the statements share one transaction. Nothing below is committed until an
		// explicit commit in the "S" branch or at the end, so an exception leaves the earlier
		// updates uncommitted.
		Sqlca.conn.setAutoCommit(false);
		ScriptObject indInfoSo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from Ind_info where Customerid = '"
					+ DataConvert.toString((String) businessApplySo.getAttribute("CUSTOMERID")) + "'",true);
	
		
		sInputOrg = DataConvert.toString((String)businessApplySo.getAttribute( "OPERATEORGID"));//流程经办机构
		sPhaseNo = DataConvert.toString((String)flowTaskSo.getAttribute( "PHASENO"));//流程阶段编号
		String sModelNo ="";//模型编号
		String sModelPara ="";//模型金额
		String sMruturity = "";//授信金额
		String sAdjustPara ="";//调整分数
		// This serial is reserved before branching. In both branches it becomes the
		// distribution-phase (0010) FLOW_TASK row, and in the "S" branch the survey task points
		// back to it through RelativeSerialNo.
		String sUUID = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		
		// ApproveRemark carries the FIELDSURVEY_INFO serial number. It keys every update and
		// insert below and is the value returned.
		sSurveyNo = sApproveRemark;
		
		// The business date comes from PLOAN_SETUP, not the system clock. Joined with the current
		// time from StringFunction.getNow() it forms sInputDate.
		String sNowDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");//审核日期
		String sSignRemark = "";
		// The sign remark is the finish remark in aheadwill_info for this application. When that
		// is empty, the taskwill_info remark linked through relationapply is used instead.
		sSignRemark =  DataConvert.toString(Sqlca.getString("select ai.finishremark as signRemark from aheadwill_info ai where ai.serialno='"+DataConvert.toString((String)flowTaskSo.getAttribute( "OBJECTNO"))+"'"));
		if("".equals(sSignRemark)){
			sSignRemark =  DataConvert.toString(Sqlca.getString("select Remark from taskwill_info ti where ti.relationapply='"+DataConvert.toString((String)flowTaskSo.getAttribute( "OBJECTNO"))+"'"));
		}
		
		//更新现场调查信息主表
				String sInputDate = sNowDate+" "+StringFunction.getNow();//录入时间 
				// Refreshes the survey row from application and customer data and resets Flag and
				// SurveyStatus to '0'. SurveyPalce is filled with the current time. Only some
				// free-text values pass through escapeQuotes.
				sSql2 = "update FIELDSURVEY_INFO  set  SurveyDate='"+sNowDate+"',SurveyPalce='"+StringFunction.getNow()+"',RelativeSerialNo='"+DataConvert.toString((String)flowTaskSo.getAttribute( "OBJECTNO"))+"',"+ 
					"CertID='"+DataConvert.toString((String)indInfoSo.getAttribute( "CERTID"))+"',CustomerName='"+escapeQuotes(DataConvert.toString((String)businessApplySo.getAttribute( "CUSTOMERNAME")))+"',InputDate='"+sInputDate+"',Flag='0',Type='"+escapeQuotes(sType)+"',PhaseNo='"+sPhaseNo+"',"+ 
					"Sex='"+DataConvert.toString((String)indInfoSo.getAttribute( "SEX"))+"',Tel='"+DataConvert.toString((String)indInfoSo.getAttribute( "MOBILETELEPHONE"))+"',BusinessSum='"+DataConvert.toString((String)businessApplySo.getAttribute( "BUSINESSSUM"))+"',Purpose='"+DataConvert.toString((String)businessApplySo.getAttribute( "PURPOSE"))+"',"+ 
					"WorkAddBelongOrg='"+DataConvert.toString((String)businessApplySo.getAttribute( "WORKADDBELONGORG"))+"',"+ 
					"BusinessType='"+DataConvert.toString((String)businessApplySo.getAttribute( "BUSINESSTYPE"))+"',BusinessentityName='"+escapeQuotes(DataConvert.toString((String)indInfoSo.getAttribute( "WORKCORP")))+"',FactoryAdd='"+escapeQuotes(DataConvert.toString((String)indInfoSo.getAttribute( "WORKADD")))+"',OperateUserID='"+DataConvert.toString((String)businessApplySo.getAttribute( "OPERATEUSERID"))+"',SignDate='"+DataConvert.toString((String)businessApplySo.getAttribute( "SIGNDATE"))+"',"+
					"SurveyStatus='0',OperateOrgID='"+sInputOrg+"',EmployeeType='"+DataConvert.toString((String)indInfoSo.getAttribute( "EMPLOYEETYPE"))+"',WorkTell='"+DataConvert.toString((String)indInfoSo.getAttribute( "WORKTEL"))+"',inputorg='"+sInputOrg+"',SignRemark='"+escapeQuotes(sSignRemark)+"',PrimaryProduct='"+DataConvert.toString((String)businessApplySo.getAttribute( "PRIMARYPRODUCT"))+"'" +
					"  where  SerialNo='"+escapeQuotes(sSurveyNo)+"'";
				Sqlca.executeSQL(sSql2);
			//调用现场调查申请表信息自动生成单个确定客户现场调查信息
				CopyOfSurveyReport  copyOfSurveyReport = new CopyOfSurveyReport();
				// The report generator gets the survey and application serials and runs on the
				// same Sqlca, so its writes join this transaction.
				copyOfSurveyReport.setAttribute("SurSerialNo", sSurveyNo);
				copyOfSurveyReport.setAttribute("ApplySerialNo", DataConvert.toString((String)flowTaskSo.getAttribute( "OBJECTNO")));
				String  sResults= (String)copyOfSurveyReport.run(Sqlca);
				
			//客户是否可以现场调查	
				GetEnableSurvey Enablesurvery = new GetEnableSurvey();
				Enablesurvery.setAttribute("SerialNo", DataConvert.toString((String)flowTaskSo.getAttribute( "OBJECTNO")));
				// The result is read as "<flag>@<userId>".
				String sResult = (String)(Enablesurvery.run(Sqlca));
				
				
				// For example "S@U001" gives flag "S" and surveyor "U001". A result without "@"
				// makes the [1] index below throw.
				String sReturn = sResult.split("@")[0];//是否可分配至客户经理标识位
				String  sSurveyUserID = sResult.split("@")[1];//分配调查人ID
				System.out.println("---sResult-------"+sResult+"--sReturn--"+sReturn+"---sSurveyUserID--"+sSurveyUserID);
				if ("S".equals(sReturn)) {//可分配
					
					System.out.println("---sResult---11----"+sResult+"--sReturn--"+sReturn+"---sSurveyUserID--"+sSurveyUserID);
					//选取主管
					String sRoleID = "DSPMR0280";//角色编号
					// Finds an active user with the supervisor role, belonging to an org in the
					// belong set two org_belong levels above the surveyor's own org.
					String sMainID = DataConvert.toString(Sqlca.getString("select ui.userid from user_info ui,user_role ur where ui.userid = ur.userid and ur.roleid = '"+sRoleID+"' and ui.status = '1' and ui.belongorg in ( select belongorgid from org_belong where orgid = (select belongorgid from org_belong where orgid = ( select belongorg from user_info where userid = '"+sSurveyUserID+"')))"));
					// At this point FIELDSURVEY_INFO has already been updated but is not
					// committed.
					if("".equals(sMainID)) throw new Exception("未配置调查主管岗人员");
					ASUser MAinUser = new ASUser(sMainID,Sqlca);//现场调查人的主管岗人员信息
					ASUser SurveyUser = new ASUser(sSurveyUserID,Sqlca);//现场调查人
					//FLOW_OBJECT信息
					sSql2 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurBeginDate,CurUserID,CurUserName,CurOrgID,CurOrgName,LastPhaseNo,LastPhaseType,LastPhaseName,LastUserID,LastUserName,LastOrgID,LastOrgName,LastBeginTime,LastEndTime)  values " +
						"('FieDsurveyType','"+escapeQuotes(sSurveyNo)+"','0300','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0020','现场调查','"+SurveyUser.OrgID+"','','"+SurveyUser.UserID+"','"+SurveyUser.UserName+"','"+sNowDate+"',"+
						" '"+sInputDate+"','"+sNowDate+"','"+SurveyUser.UserID+"','"+SurveyUser.UserName+"','"+SurveyUser.OrgID+"',getorgname('"+SurveyUser.OrgID+"'),'0010','0100','现场调查分发','"+MAinUser.UserID+"','"+MAinUser.UserName+"','"+MAinUser.OrgID+"',getorgname('"+MAinUser.OrgID+"'),'"+sInputDate+"','"+sInputDate+"') ";
	
					Sqlca.executeSQL(sSql2);
					//FLOW_TASK信息
					String sTaskUUID = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);//现场调查任务流水号
					// The supervisor's distribution task (0010) is written with EndTime set,
					// marking it finished.
					sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime)  values ('"+sUUID+"',"+
					            	"'FieDsurveyType','"+escapeQuotes(sSurveyNo)+"','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查分发','"+MAinUser.OrgID+"','"+MAinUser.UserID+"','"+MAinUser.UserName+"',getorgname('"+MAinUser.OrgID+"'),'"+sInputDate+"','"+sInputDate+"' )";
					Sqlca.executeSQL(sSql2);
					// The surveyor's task (0020) has no EndTime, so it is the open one, linked to
					// the distribution task through RelativeSerialNo.
					sSql2 = " insert into FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+sTaskUUID+"','"+sUUID+"',"+
									"'FieDsurveyType','"+escapeQuotes(sSurveyNo)+"','0300','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0020','现场调查','"+SurveyUser.OrgID+"','"+SurveyUser.UserID+"','"+SurveyUser.UserName+"',getorgname('"+SurveyUser.OrgID+"'),'"+sInputDate+"' )";
					Sqlca.executeSQL(sSql2);
					
					//更新为现场调查状态已分发
					sSql2 = "update FIELDSURVEY_INFO set SURVEYSTATUS='1' where SerialNo='"+escapeQuotes(sSurveyNo)+"'";
					Sqlca.executeSQL(sSql2);
					// Commits the flow rows and the status before the message step, which runs on
					// the same Sqlca.
					Sqlca.conn.commit();
					
				//调用消息通知中心，发送短信
					SendFieldInvestigationMessage message = new  SendFieldInvestigationMessage();
					System.out.println("---是否已调用---");
					message.setAttribute("ObjectNo", sSurveyNo);
					// The message result is not inspected.
					String strResult = (String) message.run(Sqlca);
			}
			
			else{//不可以分发
				
				//选取主管
				String sRoleID = "DSPMR0280";//角色编号
				// Without direct assignment, the supervisor is any active role holder whose org is
				// among the belong orgs of the application's handling org.
				String sMainID = DataConvert.toString(Sqlca.getString("select ui.userid from user_info ui,user_role ur where ui.userid = ur.userid and ur.roleid = '"+sRoleID+"' and ui.status = '1' and ui.belongorg in ( select belongorgid from org_belong where orgid = '"+sInputOrg+"')"));
				
				if("".equals(sMainID)) throw new Exception("未配置调查主管岗人员");
				
				ASUser MainUser = new ASUser(sMainID,Sqlca);//现场调查人的主管岗人员信息
				//FLOW_OBJECT信息
				sSql2 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  values " +
					"('FieDsurveyType','"+escapeQuotes(sSurveyNo)+"','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查','"+MainUser.OrgID+"',getorgname('"+MainUser.OrgID+"'),'"+MainUser.UserID+"','"+MainUser.UserName+"','"+sNowDate+"',"+
					" '"+sInputDate+"','"+MainUser.UserID+"','"+MainUser.UserName+"','"+MainUser.OrgID+"','') ";

				Sqlca.executeSQL(sSql2);
				//FLOW_TASK信息
				sSql2 = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+sUUID+"',"+
									"'FieDsurveyType','"+escapeQuotes(sSurveyNo)+"','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查分发','"+MainUser.OrgID+"','"+MainUser.UserID+"','"+MainUser.UserName+"',getOrgName('"+MainUser.OrgID+"'),'"+sInputDate+"' )";

				// This distribution task has no EndTime, so it stays open for the supervisor.
				Sqlca.executeSQL(sSql2);
			}
			
			//更新为调查中状态
			Sqlca.executeSQL("update Business_Apply set  SurveyResult = '1' where serialno = '" + DataConvert.toString((String) flowTaskSo.getAttribute("OBJECTNO")) + "'");
		// On the "S" path this second commit covers only the SurveyResult update.
		Sqlca.conn.commit();
		return "Success@"+sSurveyNo;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal. A null input
	 * returns null.
	 */
	private static String escapeQuotes(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
