/*
 * Moves a PACreditApply object straight to the rejection phase "3000" of its approval flow,
 * picking audit labels, acting user and follow-up steps from the ChangeType attribute. run first
 * reads the open Flow_Task row for the object and its current phase to get that task's serial,
 * flow number and flow name. Inside one try block it then closes that task, inserts an
 * already-finished task for phase 3000 linked to it, and moves Flow_Object to the same phase. By
 * type and phase it may also write a status and refuse reason to Business_Apply, queue an e-mail
 * through InsertEmailAction and run ClearWhiteInfo, all on the same transaction. Any failure
 * inside the try rolls back and returns the exception message.
 */
package com.velvora.app.Financial;

import com.velvora.app.lending.bizlets.InsertEmailAction;
import com.velvora.are.ARE;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 授信申请流程按阶段转换类型拒绝，以及数据处理
 */

public class PAFlowConvert extends Bizlet
{	
	/**
	 * Reads UserID, ObjectNo, PhaseNo and ChangeType from the bizlet attributes and returns a
	 * String. It returns "true" once a branch finishes its follow-up steps, the exception's
	 * localized message after a rollback, and "false" otherwise. An unknown or missing ChangeType
	 * matches no branch and writes nothing.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String sUserID = (String)this.getAttribute("UserID");//操作用户
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sPhaseNo = (String)this.getAttribute("PhaseNo");//阶段
		String sChangeType = (String)this.getAttribute("ChangeType");//阶段转换类型
		String sRelativeSerialNo = "";//阶段的过程标识
		String sObjectType = "PACreditApply";//对象类型
		String sFlowNo="";//流程编号
		String sFlowName="";//流程名称
		String sSql="";
		ASResultSet rs = null;//临时记录集
		
		//获取相关信息
		sSql="Select SerialNo,FlowNo,FlowName From Flow_Task "+
		   		  " Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
		   		  " And ObjectType = 'PACreditApply'"+
		   		  " And PhaseNo = '"+sqlText(sPhaseNo)+"'"+
		   		  " And EndTime Is Null";
		// This lookup runs outside the try, so a database error here goes to the caller with no
		// rollback and no message return. If no open task exists, serial, flow number and flow
		// name keep their empty defaults and are written as empty strings into the new task row.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sRelativeSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sFlowNo = DataConvert.toString(rs.getString("FlowNo"));
			sFlowName = DataConvert.toString(rs.getString("FlowName"));
		}		
		// Only the first matching open task is read, and the statement is closed before any update
		// runs.
		rs.getStatement().close();
		
		// Every branch sends the object to this same phase and phase type; only the action label
		// and the follow-up differ.
		String sNextPhaseNo = "3000";//审批否决
		String sNextPhaseName = "审批否决";//审批否决
		String sPhaseType = "3000";
		String sApplyType = "PACreditApply";
		
		//合法性校验
		if(sRelativeSerialNo == null) sRelativeSerialNo = "";
		// Null attributes become empty strings here, so later equals and endsWith calls cannot
		// throw. A null ChangeType therefore falls through every branch.
		if(sUserID == null) sUserID = "";
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sFlowNo == null) sFlowNo = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sNextPhaseNo == null) sNextPhaseNo = "";
		if(sChangeType == null) sChangeType = "";
		if(sFlowName == null) sFlowName = "";
		if(sNextPhaseName == null) sNextPhaseName = "";
		if(sPhaseType == null) sPhaseType = "";
		
		sSql = "";//清空sSql
		// Business_Apply stores this value with to_date and the mask 'yyyy/MM/dd hh24:mi:ss', so
		// its text has to follow that layout or the update fails and the whole change rolls back.
		String sToday = StringFunction.getTodayNow();//当前时间
		String sReturnValue = "false"; //返回值
		
		// Every write below shares Sqlca, including the calls into InsertEmailAction and
		// ClearWhiteInfo, so the single rollback in the catch covers all of them.
		try{//数据库操作违反数据库约束等，需要回滚事务
			
				//审批否决
				if(sChangeType.equals("2"))
				{
					// The key is taken before any write so that the inserted phase-3000 task row
					// has it ready.
					String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);  //生成序列号
					
					//关闭审批任务
					sSql =  " Update Flow_Task Set"+
							" UserID = '"+sqlText(sUserID)+"',"+
							" UserName = '"+sqlText(sUserID)+"',"+
							" EndTime = '"+sToday+"',"+
							" PhaseAction = '规则批量拒绝' "+
							" Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
							" And ObjectType = '"+sObjectType+"'"+
							" And PhaseNo = '"+sqlText(sPhaseNo)+"'"+
							" And EndTime Is Null";
					// Closes every still-open task for this object and phase, not just the row
					// read above. Once it runs, a repeat call finds no open task, and the lookup
					// at the top returns nothing.
					Sqlca.executeSQL(sSql);
				
					//更新审批阶段
					sSql =
						" Insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
						" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime,RelativeSerialNo,PhaseAction) "+
						" values ('"+sSerialNo+"','"+sObjectType+"','"+sqlText(sObjectNo)+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"','"+sqlText(sFlowName)+"', "+
						" '"+sNextPhaseNo+"','"+sNextPhaseName+"',Null,'system', "+
						" 'system',Null,'"+sToday+"','"+sToday+"','"+sRelativeSerialNo+"','规则批量拒绝')";
					// BeginTime and EndTime are both set to sToday, so the new rejection task is
					// created already finished. RelativeSerialNo points back to the task that was
					// just closed.
					Sqlca.executeSQL(sSql);
					
					//业务对象 更新审批阶段
					sSql =" Update Flow_Object Set PhaseType = '"+sPhaseType+"', "+
						  " PhaseNo = '"+sNextPhaseNo+"', "+
						  " PhaseName = '"+sNextPhaseName+"', "+//审批否决
						  " UpDateUser = '" +sqlText(sUserID)+"', "+
						  " UpDateTime = '" +sToday+"' "+
						  " Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
						  " And ObjectType = '" +sObjectType+ "'";
					// Flow_Object is matched only by object number and type, so the phase change
					// applies to that object's whole flow record.
					Sqlca.executeSQL(sSql);
					
					//授信申请在0040阶段时更新申请状态并发送邮件
					if(sObjectType.endsWith("CreditApply") && "0040".equals(sPhaseNo)){
						// Picks a failed rule (SystemResult '0') for this apply, ordered by
						// InputDate ascending. Its RuleID narrows the refuse-reason lookup below.
						sSql = "Select RuleID From Rule_Result Where SerialNo = '"+sqlText(sObjectNo)+"' And SystemResult = '0' Order By InputDate";
						String sRuleID = DataConvert.toString(Sqlca.getString(sSql));
						//查询拒绝原因
						sSql = "Select ItemNo From Code_Library Where CodeNo = 'RefuseReason' And Exists(Select 1 From Rule_Result Where SerialNo = '"+sqlText(sObjectNo)+"' And RuleID = '"+sqlText(sRuleID)+"' And"
								+" SystemResult = '0' And RefuseReason  = ItemNo)  Order By to_number(Attribute2) Desc";
						// Among the RefuseReason codes tied to failed results of that rule, the
						// one with the highest numeric Attribute2 sorts first. A non-numeric
						// Attribute2 makes to_number raise an error, which lands in the catch.
						String sApproveReason = DataConvert.toString(Sqlca.getString(sSql));
						sSql=  " Update Business_Apply Set Status = '250000',ApproveStatus = '3000',ApproveReason = '"+sqlText(sApproveReason)+"' "+
									",UpDated_By = '"+sqlText(sUserID)+"',UpDated_Date = to_date('"+sToday+"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+sqlText(sObjectNo)+"'";
						Sqlca.executeSQL(sSql);
						
						InsertEmailAction ie = new InsertEmailAction();
						ie.setAttribute("ObjectNo", sObjectNo);
						ie.setAttribute("SendReasonType", "0020");
						ie.setAttribute("UserID", "Rule");
						// The e-mail action runs with the fixed user "Rule" rather than the
						// caller's UserID.
						ie.run(Sqlca);
						// For type "2", "true" is set only when the phase is "0040". In any other
						// phase the task and flow rows are still changed, but the method returns
						// "false".
						sReturnValue = "true";
						
						// Runs after the e-mail and on the same transaction, so a failure here
						// also undoes the rejection writes above.
						ClearWhiteInfo cwi = new ClearWhiteInfo();
						cwi.setAttribute("BaSerialNO", sObjectNo);
						cwi.run(Sqlca);
					}
					
			    }
				else if ("3".equals(sChangeType)){
						// Type "3" writes to the same rows as type "5" with the same values. The
						// user's id and name come from ASUser instead of the raw attribute, and
						// this branch always updates Business_Apply whatever the phase.
						String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);  //生成序列号
						ASUser User = ASUser.getUser(sUserID, Sqlca);
						//关闭审批任务
						sSql =  " Update Flow_Task Set"+
								" EndTime = '"+sToday+"',"+
								" PhaseAction = '二次评分拒绝' "+
								" Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
								" And ObjectType = '"+sObjectType+"'"+
								" And PhaseNo = '"+sqlText(sPhaseNo)+"'"+
								" And EndTime Is Null";
						// Unlike types "2", "6" and "7", this close leaves the task's UserID and
						// UserName unchanged.
						Sqlca.executeSQL(sSql);
						//更新审批阶段
						sSql =
							" Insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
							" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime,RelativeSerialNo,PhaseAction) "+
							" values ('"+sSerialNo+"','"+sObjectType+"','"+sqlText(sObjectNo)+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"','"+sqlText(sFlowName)+"', "+
							" '"+sNextPhaseNo+"','"+sNextPhaseName+"',Null,'"+sqlText(User.getUserID())+"', "+
							" '" + sqlText(User.getUserName())+"',Null,'"+sToday+"','"+sToday+"','"+sRelativeSerialNo+"','二次评分拒绝')";
						Sqlca.executeSQL(sSql);
						//业务对象 更新审批阶段
						sSql =" Update Flow_Object Set PhaseType = '"+sPhaseType+"', "+
							  " PhaseNo = '"+sNextPhaseNo+"', "+
							  " PhaseName = '"+sNextPhaseName+"', "+//审批否决
							  " UpDateUser = '" +sqlText(User.getUserID())+"', "+
							  " UpDateTime = '" +sToday+"' "+
							  " Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
							  " And ObjectType = '" +sObjectType+ "'";
						Sqlca.executeSQL(sSql);
						
						String sApproveReason = "";
						//查询拒绝原因
						sSql = "Select ItemNo From Code_Library Where CodeNo = 'RefuseReason' And Exists(Select 1 From Rule_Result Where SerialNo = '"+sqlText(sObjectNo)+"' "
								+"And RuleID = '8' And SystemResult = '0' And RefuseReason  = ItemNo)  Order By to_number(Attribute2) Desc";
						// The reason lookup here is fixed to RuleID '8' instead of reading the
						// first failed rule.
						sApproveReason = DataConvert.toString(Sqlca.getString(sSql));
						sSql=  " Update Business_Apply Set Status = '240010',ApproveStatus = '3000',ApproveReason = '"+sqlText(sApproveReason)+"' "+
								",UpDated_By = '"+sqlText(User.getUserID())+"',UpDated_Date = to_date('"+sToday+"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+sqlText(sObjectNo)+"'";
						Sqlca.executeSQL(sSql);
						
						InsertEmailAction ie = new InsertEmailAction();
						ie.setAttribute("ObjectNo", sObjectNo);
						ie.setAttribute("SendReasonType", "0020");
						ie.setAttribute("UserID", "Rule");
						ie.run(Sqlca);
						
						ClearWhiteInfo cwi = new ClearWhiteInfo();
						cwi.setAttribute("BaSerialNO", sObjectNo);
						cwi.run(Sqlca);
						
						sReturnValue = "true";
					}
				else if ("4".equals(sChangeType))
				{
					String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);  //生成序列号
					// Type "4" follows type "3" step for step. It differs only in its action
					// label, RuleID '10' and the Business_Apply status it writes.
					ASUser User = ASUser.getUser(sUserID, Sqlca);
					//关闭审批任务
					sSql =  " Update Flow_Task Set"+
							" EndTime = '"+sToday+"',"+
							" PhaseAction = '一次评分拒绝' "+
							" Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
							" And ObjectType = '"+sObjectType+"'"+
							" And PhaseNo = '"+sqlText(sPhaseNo)+"'"+
							" And EndTime Is Null";
					Sqlca.executeSQL(sSql);
					//更新审批阶段
					sSql =
						" Insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
						" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime,RelativeSerialNo,PhaseAction) "+
						" values ('"+sSerialNo+"','"+sObjectType+"','"+sqlText(sObjectNo)+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"','"+sqlText(sFlowName)+"', "+
						" '"+sNextPhaseNo+"','"+sNextPhaseName+"',Null,'"+sqlText(User.getUserID())+"', "+
						" '" + sqlText(User.getUserName())+"',Null,'"+sToday+"','"+sToday+"','"+sRelativeSerialNo+"','一次评分拒绝')";
					Sqlca.executeSQL(sSql);
					//业务对象 更新审批阶段
					sSql =" Update Flow_Object Set PhaseType = '"+sPhaseType+"', "+
						  " PhaseNo = '"+sNextPhaseNo+"', "+
						  " PhaseName = '"+sNextPhaseName+"', "+//审批否决
						  " UpDateUser = '" +sqlText(User.getUserID())+"', "+
						  " UpDateTime = '" +sToday+"' "+
						  " Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
						  " And ObjectType = '" +sObjectType+ "'";
					Sqlca.executeSQL(sSql);
					
					String sApproveReason = "";
					//查询拒绝原因
					sSql = "Select ItemNo From Code_Library Where CodeNo = 'RefuseReason' And Exists(Select 1 From Rule_Result Where SerialNo = '"+sqlText(sObjectNo)+"' "
							+"And RuleID = '10' And SystemResult = '0' And RefuseReason  = ItemNo)  Order By to_number(Attribute2) Desc";
					// If no code matches, the reason written to Business_Apply is whatever
					// DataConvert.toString returns for an empty lookup.
					sApproveReason = DataConvert.toString(Sqlca.getString(sSql));
					sSql=  " Update Business_Apply Set Status = '240000',ApproveStatus = '3000',ApproveReason = '"+sqlText(sApproveReason)+"' "+
							",UpDated_By = '"+sqlText(User.getUserID())+"',UpDated_Date = to_date('"+sToday+"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+sqlText(sObjectNo)+"'";
					Sqlca.executeSQL(sSql);
					
					InsertEmailAction ie = new InsertEmailAction();
					ie.setAttribute("ObjectNo", sObjectNo);
					ie.setAttribute("SendReasonType", "0020");
					ie.setAttribute("UserID", "Rule");
					ie.run(Sqlca);
					
					ClearWhiteInfo cwi = new ClearWhiteInfo();
					cwi.setAttribute("BaSerialNO", sObjectNo);
					cwi.run(Sqlca);
					
					sReturnValue = "true";
				}
				
				else if ("5".equals(sChangeType))
				{	String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);  //生成序列号
				// Type "5" repeats type "3" exactly: the same label, rule '8' and status.
				ASUser User = ASUser.getUser(sUserID, Sqlca);
				//关闭审批任务
				sSql =  " Update Flow_Task Set"+
						" EndTime = '"+sToday+"',"+
						" PhaseAction = '二次评分拒绝' "+
						" Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
						" And ObjectType = '"+sObjectType+"'"+
						" And PhaseNo = '"+sqlText(sPhaseNo)+"'"+
						" And EndTime Is Null";
				Sqlca.executeSQL(sSql);
				//更新审批阶段
				sSql =
					" Insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
					" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime,RelativeSerialNo,PhaseAction) "+
					" values ('"+sSerialNo+"','"+sObjectType+"','"+sqlText(sObjectNo)+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"','"+sqlText(sFlowName)+"', "+
					" '"+sNextPhaseNo+"','"+sNextPhaseName+"',Null,'"+sqlText(User.getUserID())+"', "+
					" '" + sqlText(User.getUserName())+"',Null,'"+sToday+"','"+sToday+"','"+sRelativeSerialNo+"','二次评分拒绝')";
				Sqlca.executeSQL(sSql);
				//业务对象 更新审批阶段
				sSql =" Update Flow_Object Set PhaseType = '"+sPhaseType+"', "+
					  " PhaseNo = '"+sNextPhaseNo+"', "+
					  " PhaseName = '"+sNextPhaseName+"', "+//审批否决
					  " UpDateUser = '" +sqlText(User.getUserID())+"', "+
					  " UpDateTime = '" +sToday+"' "+
					  " Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
					  " And ObjectType = '" +sObjectType+ "'";
				Sqlca.executeSQL(sSql);
				
				String sApproveReason = "";
				//查询拒绝原因
				sSql = "Select ItemNo From Code_Library Where CodeNo = 'RefuseReason' And Exists(Select 1 From Rule_Result Where SerialNo = '"+sqlText(sObjectNo)+"' "
						+"And RuleID = '8' And SystemResult = '0' And RefuseReason  = ItemNo)  Order By to_number(Attribute2) Desc";
				sApproveReason = DataConvert.toString(Sqlca.getString(sSql));
				sSql=  " Update Business_Apply Set Status = '240010',ApproveStatus = '3000',ApproveReason = '"+sqlText(sApproveReason)+"' "+
						",UpDated_By = '"+sqlText(User.getUserID())+"',UpDated_Date = to_date('"+sToday+"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+sqlText(sObjectNo)+"'";
				Sqlca.executeSQL(sSql);
				
				InsertEmailAction ie = new InsertEmailAction();
				ie.setAttribute("ObjectNo", sObjectNo);
				ie.setAttribute("SendReasonType", "0020");
				ie.setAttribute("UserID", "Rule");
				ie.run(Sqlca);
				
				ClearWhiteInfo cwi = new ClearWhiteInfo();
				cwi.setAttribute("BaSerialNO", sObjectNo);
				cwi.run(Sqlca);
				
				sReturnValue = "true";
				}
				else if(sChangeType.equals("6"))
				{
					String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);  //生成序列号
					// Type "6" is type "2" with user id, name and org taken from ASUser. The org
					// also goes into the new task's OrgID column.
					ASUser User = ASUser.getUser(sUserID, Sqlca);
					
					//关闭审批任务
					sSql =  " Update Flow_Task Set"+
							" UserID = '"+sqlText(User.getUserID())+"',"+
							" UserName = '"+sqlText(User.getUserName())+"',"+
							" EndTime = '"+sToday+"',"+
							" PhaseAction = '规则批量拒绝' "+
							" Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
							" And ObjectType = '"+sObjectType+"'"+
							" And PhaseNo = '"+sqlText(sPhaseNo)+"'"+
							" And EndTime Is Null";
					Sqlca.executeSQL(sSql);
				
					//更新审批阶段
					sSql =
						" Insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
						" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime,RelativeSerialNo,PhaseAction) "+
						" values ('"+sSerialNo+"','"+sObjectType+"','"+sqlText(sObjectNo)+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"','"+sqlText(sFlowName)+"', "+
						" '"+sNextPhaseNo+"','"+sNextPhaseName+"','"+sqlText(User.getOrgID())+"','"+sqlText(User.getUserID())+"', "+
						" '" + sqlText(User.getUserName())+"',Null,'"+sToday+"','"+sToday+"','"+sRelativeSerialNo+"','规则批量拒绝')";
					Sqlca.executeSQL(sSql);
					
					//业务对象 更新审批阶段
					sSql =" Update Flow_Object Set PhaseType = '"+sPhaseType+"', "+
						  " PhaseNo = '"+sNextPhaseNo+"', "+
						  " PhaseName = '"+sNextPhaseName+"', "+//审批否决
						  " UpDateUser = '" +sqlText(User.getUserID())+"', "+
						  " UpDateTime = '" +sToday+"' "+
						  " Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
						  " And ObjectType = '" +sObjectType+ "'";
					Sqlca.executeSQL(sSql);
					
					//授信申请在0040阶段时更新申请状态并发送邮件
					if(sObjectType.endsWith("CreditApply") && "0040".equals(sPhaseNo)){
						sSql = "Select RuleID From Rule_Result Where SerialNo = '"+sqlText(sObjectNo)+"' And SystemResult = '0' Order By InputDate";
						String sRuleID = DataConvert.toString(Sqlca.getString(sSql));
						//查询拒绝原因
						sSql = "Select ItemNo From Code_Library Where CodeNo = 'RefuseReason' And Exists(Select 1 From Rule_Result Where SerialNo = '"+sqlText(sObjectNo)+"' And RuleID = '"+sqlText(sRuleID)+"' And"
								+" SystemResult = '0' And RefuseReason  = ItemNo)  Order By to_number(Attribute2) Desc";
						String sApproveReason = DataConvert.toString(Sqlca.getString(sSql));
						sSql=  " Update Business_Apply Set Status = '250000',ApproveStatus = '3000',ApproveReason = '"+sqlText(sApproveReason)+"' "+
									",UpDated_By = '"+sqlText(User.getUserID())+"',UpDated_Date = to_date('"+sToday+"','yyyy/MM/dd hh24:mi:ss') Where SerialNo = '"+sqlText(sObjectNo)+"'";
						Sqlca.executeSQL(sSql);
						
						InsertEmailAction ie = new InsertEmailAction();
						ie.setAttribute("ObjectNo", sObjectNo);
						ie.setAttribute("SendReasonType", "0020");
						ie.setAttribute("UserID", "Rule");
						ie.run(Sqlca);
						sReturnValue = "true";
						
						ClearWhiteInfo cwi = new ClearWhiteInfo();
						cwi.setAttribute("BaSerialNO", sObjectNo);
						cwi.run(Sqlca);
					}
					
			    }
				else if ("7".equals(sChangeType)){
					// Type "7" allows the literal user "system" without a user lookup. In that
					// case it writes UserName "system" and OrgID "0".
					String sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);  //生成序列号
					String sUserName = "system";
					String sOrgID = "0";
					if(!"system".equals(sUserID)){
						ASUser User = ASUser.getUser(sUserID, Sqlca);
						// sUserID is replaced with the stored id. The close, the insert, the
						// Flow_Object update and the e-mail below all use this value.
						sUserID = User.getUserID();
						sUserName = User.getUserName();
						sOrgID = User.getOrgID();
					}
					
					//关闭审批任务
					sSql =  " Update Flow_Task Set"+
							" UserID = '"+sqlText(sUserID)+"',"+
							" UserName = '"+sqlText(sUserName)+"',"+
							" EndTime = '"+sToday+"',"+
							" PhaseAction = '三方核查拒绝' "+
							" Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
							" And ObjectType = '"+sObjectType+"'"+
							" And PhaseNo = '"+sqlText(sPhaseNo)+"'"+
							" And EndTime Is Null";
					Sqlca.executeSQL(sSql);
					
					//更新审批阶段
					sSql =
						" Insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
						" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,EndTime,RelativeSerialNo,PhaseAction) "+
						" values ('"+sSerialNo+"','"+sObjectType+"','"+sqlText(sObjectNo)+"','"+sPhaseType+"','"+sApplyType+"','"+sFlowNo+"','"+sqlText(sFlowName)+"', "+
						" '"+sNextPhaseNo+"','"+sNextPhaseName+"','"+sqlText(sOrgID)+"','"+sqlText(sUserID)+"', "+
						" '" + sqlText(sUserName)+"',Null,'"+sToday+"','"+sToday+"','"+sRelativeSerialNo+"','三方核查拒绝')";
					Sqlca.executeSQL(sSql);
					
					//业务对象 更新审批阶段
					sSql =" Update Flow_Object Set PhaseType = '"+sPhaseType+"', "+
						  " PhaseNo = '"+sNextPhaseNo+"', "+
						  " PhaseName = '"+sNextPhaseName+"', "+//审批否决
						  " UpDateUser = '" +sqlText(sUserID)+"', "+
						  " UpDateTime = '" +sToday+"' "+
						  " Where ObjectNo = '"+sqlText(sObjectNo)+"'"+
						  " And ObjectType = '" +sObjectType+ "'";
					// No Business_Apply update happens in this branch, so the apply's status is
					// left as it was.
					Sqlca.executeSQL(sSql);
					
					//授信申请时发送邮件并清理白名单信息
					if(sObjectType.endsWith("CreditApply")){
						InsertEmailAction ie = new InsertEmailAction();
						ie.setAttribute("ObjectNo", sObjectNo);
						ie.setAttribute("SendReasonType", "0020");
						// Unlike the other branches, the e-mail is attributed to the acting user,
						// not to "Rule".
						ie.setAttribute("UserID", sUserID);
						ie.run(Sqlca);
						sReturnValue = "true";
						
						ClearWhiteInfo cwi = new ClearWhiteInfo();
						cwi.setAttribute("BaSerialNO", sObjectNo);
						cwi.run(Sqlca);
					}
			    }
			}
			catch (Exception e) 
			{
				// The rollback undoes every write made so far through Sqlca in this call,
				// including those made by the helper bizlets.
				Sqlca.rollback();//事务回滚
				// The caller gets the error text in place of "true" or "false". It has to tell
				// them apart by value.
				sReturnValue = e.getLocalizedMessage();
				ARE.getLog().info(e.getMessage());
			}
		
		return sReturnValue;
	}

	private static String sqlText(String sValue)
	{
		// Doubles each single quote, so "a'b" becomes "a''b" inside the quoted SQL literal. A null
		// input returns null, and string concatenation then writes it as the text null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
