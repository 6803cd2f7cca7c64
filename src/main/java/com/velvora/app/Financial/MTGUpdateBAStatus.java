/*
 * Derives a business-application status from a workflow task's phase action and applies the side
 * effects that action needs. run reads the given task to get flow, phase and object, finds that
 * object's newest task, then branches on the action text. Approvals and signings may hand the
 * newest task to the active user of a related task. Approval copies the opinion's sum and term
 * into business_apply. Return actions give the newest task back to the handler of the target
 * phase. Statuses come from code_library through getStateFromMapping and are written by
 * UpdateBAstatus, so a later write in the same run overrides an earlier one; UpdateDL flags the
 * newest task where the flow stops.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据阶段动作更新业务的状态
 */
public class MTGUpdateBAStatus extends Bizlet {
	/**
	 * Always returns an empty string; its effects are only the SQL statements it runs on Sqlca.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sPhaseAction = (String)this.getAttribute("PhaseAction");

		// A missing action becomes empty, matches none of the branches below and leaves
		// sRelativeCode empty for the mapping lookup.
		if(sSerialNo == null) sSerialNo = "";
		if(sPhaseAction == null) sPhaseAction = "";
		
		String sReturnValue = "";
		ASResultSet rs = null;
		String sSql = "";
		String sMaxSerialNo = "";
		String sFlowNo = "";
		String sPhaseNo = "";
		String attribute = "";
		String sObjectNo = "";
		String sObjectType = "";
		String sRelativeCode = "";
		String sCardNo = "";
		String sBankNo = "";
		String sUserId = "";
		String sUserName = "";
		String sOrgId = "";
		String sOrgName = "";
		String sPhaseNo2 = "";
		String sPhaseName2 = "";
		String sPhaseNo3 = "";
		String sPhaseName3 = "";
		String sRelativeSerialNo = "";
		double sMyCommandSum = 0;
		int	   sMyCommandTerm = 0;
		// Timestamp written to ActualBeginTime whenever a task is reassigned below.
		String sData = StringFunction.getTodayNow();
		// The action text picks the relative code used as a mapping key: return actions give 1,
		// approvals 3, rejections 2 and escalation 0. No action appears in two lists, so at most
		// one code is set.
		if("审核退回".equals(sPhaseAction)||"退回征信".equals(sPhaseAction)||"质检退回".equals(sPhaseAction)||"客户信息不符".equals(sPhaseAction)){
			sRelativeCode = "1";//退回
		}
		if("审核通过".equals(sPhaseAction)||"审批通过".equals(sPhaseAction)||"完成签约".equals(sPhaseAction)||"同意".equals(sPhaseAction)||"提交下一阶段".equals(sPhaseAction)||"补充完成".equals(sPhaseAction)){
			sRelativeCode = "3";//同意
		}
		if("审核拒绝".equals(sPhaseAction)||"审批拒绝".equals(sPhaseAction)||"核实联系人未通过".equals(sPhaseAction)||"电话签约拒绝".equals(sPhaseAction)){
			sRelativeCode = "2";//拒绝
		}
		if("提交高级审批".equals(sPhaseAction)){
			sRelativeCode = "0";
		}
		// If no task has this serial number, flow, phase and object stay empty, and the later
		// queries match nothing.
		sSql = "select * from flow_task where serialno = '"+escapeSql(sSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sFlowNo = rs.getString("FlowNo");
			sPhaseNo = rs.getString("PhaseNo");
			sObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
		}
		rs.getStatement().close();//关闭流
		
		// The newest task for the same object and type, by highest serial number; reassignments
		// and the dealFlag update target this task rather than the one passed in.
		sMaxSerialNo = Sqlca.getString("select MAX(serialno) from flow_task where objectno = '"+escapeSql(sObjectNo)
				+ "'and objectType = '"+escapeSql(sObjectType)+"'");//最新任务流水号

		//审核通过时取relativeserialno 通过Flow_task的PhaseNo是否是005开头，来确定分配给人员
		if("审核通过".equals(sPhaseAction)){
			// relativeserialno points at an earlier task whose phase decides the reassignment; an
			// empty value finds no row, leaves sPhaseNo2 empty and skips reassignment.
			sSql = "select relativeserialno from flow_task where serialno = '"+escapeSql(sSerialNo)+"'";
			sRelativeSerialNo = Sqlca.getString(sSql);
			if(sRelativeSerialNo == null) sRelativeSerialNo = "";
			sSql = "select phaseno,phasename from flow_task where serialno = '"+escapeSql(sRelativeSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				sPhaseNo2 = DataConvert.toString(rs.getString("PhaseNo"));
				sPhaseName2 = DataConvert.toString(rs.getString("PhaseName"));
			}
			rs.getStatement().close();
			if(sPhaseNo2.startsWith("005")){//高级审批
				// The related task's user is kept only if user_info shows status 1; otherwise the
				// placeholder OPS means nothing is reassigned here.
				sSql = " select userid from flow_task ft" +
						" where serialno = '"+escapeSql(sRelativeSerialNo)+"'" +
						" and exists (select 1 from user_info ui where ui.userid = ft.userid and ui.status = '1')";
				sUserId = Sqlca.getString(sSql);
				if(sUserId == null) sUserId = "OPS";
				if(!sUserId.equals("OPS")){
					sSql=" select u.userid as userid,u.username  as username, u.belongorg as belongorg, o.orgname as orgname"
						 +" from user_info u, org_info o "
						 +" where u.userid = '"+escapeSql(sUserId)+"'"
						 +" and u.belongorg = o.orgid";
					rs = Sqlca.getASResultSet(sSql);		
					// With no org_info row joined on belongorg, name and org stay empty, but the
					// update below still runs.
					if(rs.next()){
						sUserId = DataConvert.toString(rs.getString("userid"));
						sUserName = DataConvert.toString(rs.getString("username"));
						sOrgId = DataConvert.toString(rs.getString("belongorg"));
						sOrgName = DataConvert.toString(rs.getString("orgname"));
				    }
					rs.getStatement().close();
					
					
					// Moves the newest task to the related task's phase and owner and stamps its
					// start time; flow_object is then set to the same phase so both tables agree.
					sSql = "update flow_task set userid = '"+escapeSql(sUserId)+"',PhaseNo = '"+escapeSql(sPhaseNo2)+"',PhaseName='"+escapeSql(sPhaseName2)+"',username = '"+escapeSql(sUserName)+"',orgid = '"+escapeSql(sOrgId)+"',orgname = '"+escapeSql(sOrgName)+"' ,ActualBeginTime = '"+escapeSql(sData)+"'"
						 +"where serialno = '"+escapeSql(sMaxSerialNo)+"'";
					Sqlca.executeSQL(sSql);
					
					// Matches on objectno alone, so every flow_object row with this number is
					// updated.
					sSql = "update flow_object set PhaseNo = '"+escapeSql(sPhaseNo2)+"',Phasename = '"+escapeSql(sPhaseName2)+"' where objectno = '"+escapeSql(sObjectNo)+"'";
					Sqlca.executeSQL(sSql);
				}
			}	
		}
		//审批通过时将审批金额，期限维护
		if("审批通过".equals(sPhaseAction)){
			// The opinion row shares the task's serial number; with no row, sum and term stay 0
			// and are still written to business_apply.
			sSql = "select MyCommandSum,MyCommandTerm from ICR_OPINIONINFO where serialno = '"+escapeSql(sSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				sMyCommandSum = DataConvert.toDouble(rs.getString("MyCommandSum"));
				sMyCommandTerm = DataConvert.toInt(rs.getString("MyCommandTerm"));
			}
			rs.getStatement().close();
			// The double is appended by Java string conversion, so a sum of 50000 is written as
			// 50000.0; the term is an int.
			Sqlca.executeSQL("update business_apply set APPROVESUM = "+sMyCommandSum+",APPROVETERM = "+sMyCommandTerm+" where serialno = '"+escapeSql(sObjectNo)+"'");
		}
		//完成签约时取relativeserialno 通过Flow_task的PhaseNo是否是0085，来确定分配给人员
		if("完成签约".equals(sPhaseAction)){
			sSql = "select relativeserialno from flow_task where serialno = '"+escapeSql(sSerialNo)+"'";
			sRelativeSerialNo = Sqlca.getString(sSql);
			sSql = "select phaseno,phasename from flow_task where serialno = '"+escapeSql(sRelativeSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				sPhaseNo3 = DataConvert.toString(rs.getString("phaseno"));
				sPhaseName3 = DataConvert.toString(rs.getString("phasename"));
			}
			rs.getStatement().close();
			// Same reassignment as for review approval, but only when the related task is exactly
			// in phase 0085.
			if(sPhaseNo3.equals("0085")){//电话核实
				sSql = " select userid from flow_task ft" +
						" where serialno = '"+escapeSql(sRelativeSerialNo)+"'" +
						" and exists (select 1 from user_info ui where ui.userid = ft.userid and ui.status = '1')";
				sUserId = Sqlca.getString(sSql);
				if(sUserId == null) sUserId = "OPS";
				//电话核实阶段认为分配给运营人员
				if(!sUserId.equals("OPS")){
					sSql=" select u.userid as userid,u.username  as username, u.belongorg as belongorg, o.orgname as orgname"
						+" from user_info u, org_info o "
						+" where u.userid = '"+escapeSql(sUserId)+"'"
						+" and u.belongorg = o.orgid";
					rs = Sqlca.getASResultSet(sSql);		
					if(rs.next()){
						sUserId = DataConvert.toString(rs.getString("userid"));
						sUserName = DataConvert.toString(rs.getString("username"));
						sOrgId = DataConvert.toString(rs.getString("belongorg"));
						sOrgName = DataConvert.toString(rs.getString("orgname"));
				    }
					rs.getStatement().close();
					
					
					sSql = "update flow_task set userid = '"+escapeSql(sUserId)+"',PhaseNo = '"+escapeSql(sPhaseNo3)+"',PhaseName='"+escapeSql(sPhaseName3)+"',username = '"+escapeSql(sUserName)+"',orgid = '"+escapeSql(sOrgId)+"',orgname = '"+escapeSql(sOrgName)+"' , ActualBeginTime = '"+escapeSql(sData)+"'"
						 +" where serialno = '"+escapeSql(sMaxSerialNo)+"'";
					Sqlca.executeSQL(sSql);
					
					sSql = "update flow_object set PhaseNo = '"+escapeSql(sPhaseNo3)+"',Phasename = '"+escapeSql(sPhaseName3)+"' where objectno = '"+escapeSql(sObjectNo)+"'";
					Sqlca.executeSQL(sSql);
				}
				
			}
				
		}
		//提交高级审批时 增加取证动作
		if("提交高级审批".equals(sPhaseAction)){
			//将动作权限改为取证权
			Sqlca.executeSQL("Update Icr_Opinioninfo Set Right = '0050' Where SerialNo ='"+escapeSql(sSerialNo)+"'");
		};
		// This first status write uses the mapping without an item attribute; branches below may
		// overwrite it with a narrower mapping.
		attribute = getStateFromMapping(Sqlca,sFlowNo,sPhaseNo,sRelativeCode);
		//将流程中状态对应的业务状态更新到申请表中
		UpdateBAstatus(Sqlca,attribute,sObjectNo);
		
		//非退回动作的处理
		if(!sPhaseAction.equals("审核退回")&&!sPhaseAction.equals("退回征信")&&!sPhaseAction.equals("质检退回")){
			/*审批通过或提交下一阶段时，进行卡实名制校验并更新业务状态*/
			if(((sFlowNo.equals("PA0020")||sFlowNo.equals("PA0030"))&& sPhaseNo.substring(0, 3).equals("005")&&sPhaseAction.equals("审批通过"))
				||(sFlowNo.equals("PA0010")&&sPhaseNo.equals("0070")&&sPhaseAction.equals("提交下一阶段")))
			{
			  //查询借据卡号和建行号
			  sSql = "select Loan_Card_No,Loan_Bank_No from BUSINESS_APPLY where SerialNo='"+escapeSql(sObjectNo)+"' ";
			  rs = Sqlca.getASResultSet(sSql);
			  if (rs.next()){
			      // Columns are read by position: 1 is the card number, 2 the bank number; a
			      // missing row sends both as empty to the check.
			      sCardNo = DataConvert.toString(rs.getString(1));
			      sBankNo = DataConvert.toString(rs.getString(2));
			  }
			  rs.getStatement().close();//关闭流
			  //卡实名制校验
			  CheckCard cn = new CheckCard();
			  cn.setAttribute("BelongID", sBankNo);
			  cn.setAttribute("CardNO",sCardNo);
			  // Only a result of N counts as a failure; null or any other value takes the pass
			  // branch.
			  sReturnValue = (String)cn.run(Sqlca);
			  if(sReturnValue == null) sReturnValue = "";
			  if("N".equals(sReturnValue)){
				  //卡实名制校验未通过,客户退回
				  attribute = getStateFromMapping(Sqlca,sFlowNo,sPhaseNo,sRelativeCode,"2");
				  Sqlca.executeSQL("update BUSINESS_APPLY set Loan_Card_Status='N',STATUS = '"+escapeSql(attribute)+"',UPDATED_DATE = sysdate where SerialNo='"+escapeSql(sObjectNo)+"'");
				  //流程终止
				  UpdateDL(Sqlca,sMaxSerialNo,sObjectNo,sObjectType);
			  }else{
				  //卡实名制校验通过
				  attribute = getStateFromMapping(Sqlca,sFlowNo,sPhaseNo,sRelativeCode,"3");	
				  UpdateBAstatus(Sqlca,attribute,sObjectNo);
			  }
			  
			}
			/*核实联系人未通过时，流程终止*/
			if(sFlowNo.equals("PA0010") && sPhaseAction.equals("核实联系人未通过")){
				UpdateDL(Sqlca,sMaxSerialNo,sObjectNo,sObjectType);
			}
			// At phase 0080 the status is looked up again with an item attribute: 2 after
			// completed signing, or after a mismatch or refusal, which also flags the newest task.
			// Other actions leave sTempAttribute empty, so the plain mapping is written again.
			if(sPhaseNo.equals("0080")){
				String sTempAttribute="";
				
				String sSALES_CHANNEL = "select SALES_CHANNEL from business_apply where SerialNo = '"+sObjectNo+"'";//销售渠道查询语句
				if(sSALES_CHANNEL==null||"".equals(sSALES_CHANNEL)) sSALES_CHANNEL="";
				if(sPhaseAction.equals("完成签约")){
					//将状态表中业务状态更新到申请表中
					attribute = getStateFromMapping(Sqlca,sFlowNo,sPhaseNo,sRelativeCode,"2");
					UpdateBAstatus(Sqlca,attribute,sObjectNo);
					sTempAttribute = "2";
				}
				//核实客户信息阶段（0080）中点击 客户信息不符或电话签约拒绝动作时，流程终止
				if("客户信息不符".equals(sPhaseAction)||"电话签约拒绝".equals(sPhaseAction)){
					sTempAttribute = "2";
					UpdateDL(Sqlca,sMaxSerialNo,sObjectNo,sObjectType);
				}
				else if("电话签约拒绝".equals(sPhaseAction)){
					sTempAttribute = "3";
				}
				attribute = getStateFromMapping(Sqlca,sFlowNo,sPhaseNo,sRelativeCode,sTempAttribute);
				UpdateBAstatus(Sqlca,attribute,sObjectNo);
			}
			/* 如果当前阶段为额度岗审查岗（0085阶段），且点击同意动作后更新授信状态为审查审批中（1000）*/
			if("0085".equals(sPhaseNo)&&"同意".equals(sPhaseAction)){
				// Records the user of the task passed in, not of the newest task, as the updater.
				String sUserID = DataConvert.toString(Sqlca.getString("Select UserID From Flow_Task Where SerialNo = '"+escapeSql(sSerialNo)+"'"));//任务用户编号
				Sqlca.executeSQL("Update Business_Apply Set ApproveStatus = '1000',Updated_By = '"+escapeSql(sUserID)+"',UPDATED_DATE = sysdate Where SerialNo = '"+escapeSql(sObjectNo)+"'");
			}
		}/*退回类动作：将任务重新分配给退回目标阶段的处理人*/
		else if(sPhaseAction.equals("审核退回") || sPhaseAction.equals("退回征信")|| sPhaseAction.equals("质检退回")){
			String sFlag="NO";
			String sTempPhase = "";
			// Return targets: 0040 goes back to 0010, a phase starting 005 goes to 0040 and also
			// triggers a status write, and 0085 goes to 0080; any other phase leaves the target
			// empty.
			if("0040".equals(sPhaseNo)) sTempPhase = "0010";
			if(sPhaseNo != null && sPhaseNo.startsWith("005")){
				sFlag = "YES";//005开头阶段退回到0040
				sTempPhase = "0040";
			}
			/*0085阶段退回到0080*/
			if("0085".equals(sPhaseNo)) sTempPhase = "0080";
			/*取退回目标阶段最近完成任务的有效处理人，没有则为OPS*/
			sSerialNo = Sqlca.getString("select MAX(SerialNO) FROM FLOW_TASK WHERE OBJECTNO = '"+escapeSql(sObjectNo)+"' " +
					"AND OBJECTtYPE = '"+escapeSql(sObjectType)+"' AND PHASENO = '"+sTempPhase+"' and endtime is not null");
			sSql = " select userid from flow_task ft" +
					" where serialno = '"+escapeSql(sSerialNo)+"'" +
					" and exists (select 1 from user_info ui where ui.userid = ft.userid and ui.status = '1')";
			sUserId = Sqlca.getString(sSql);
			if(sUserId == null) sUserId = "OPS";
			// For 005 returns the item attribute is 2 when falling back to OPS and 3 when an
			// active handler was found.
			if("YES".equals(sFlag)){
				String itemattribute = "";
				if(sUserId.equals("OPS")){
					itemattribute = "2";
				}else{
					itemattribute = "3";
				}
			//将退回的状态更新到申请表中
			attribute = getStateFromMapping(Sqlca,sFlowNo,sPhaseNo,sRelativeCode,itemattribute);
			UpdateBAstatus(Sqlca,attribute,sObjectNo);
			}
			
			// OPS changes only userid on the newest task; a real handler also copies name, org and
			// start time.
			if(sUserId.equals("OPS")){
				sSql = "update flow_task set userid = '"+escapeSql(sUserId)+"' "
				 +"where serialno = '"+escapeSql(sMaxSerialNo)+"'";
			}else{
				sSql=" select u.userid as userid,u.username  as username, u.belongorg as belongorg, o.orgname as orgname"
					 +" from user_info u, org_info o "
					 +" where u.userid = '"+escapeSql(sUserId)+"'"
					 +" and u.belongorg = o.orgid";
				
				rs = Sqlca.getASResultSet(sSql);		
				if(rs.next()){
					sUserId = DataConvert.toString(rs.getString("userid"));
					sUserName = DataConvert.toString(rs.getString("username"));
					sOrgId = DataConvert.toString(rs.getString("belongorg"));
					sOrgName = DataConvert.toString(rs.getString("orgname"));
			    }
				rs.getStatement().close();
				
				sSql = "update flow_task set userid = '"+escapeSql(sUserId)+"',username = '"+escapeSql(sUserName)+"',orgid = '"+escapeSql(sOrgId)+"',orgname = '"+escapeSql(sOrgName)+"', ActualBeginTime = '"+escapeSql(sData)+"'"
				 +" where serialno = '"+escapeSql(sMaxSerialNo)+"'";
			}
			// 更新 flowtask表	
			Sqlca.executeSQL(sSql);
		}
		return "";
	}

	/*流程终止，将处理标志更新到任务表中*/
	public String UpdateDL(Transaction Sqlca,String sMaxSerialNo,String sObjectNo,String sObjectType) throws Exception{
		// Sets dealFlag to 1 only on the newest task, and only if it still belongs to this object
		// and type.
		Sqlca.executeSQL("update flow_task set dealFlag='1' where objectno = '"+escapeSql(sObjectNo)+"' and ObjectType = '" +escapeSql(sObjectType)+"'  and SerialNo='"+escapeSql(sMaxSerialNo)+"'");
		return "";
	}
	/*将相应的status更新到如申请表中*/
	public String UpdateBAstatus(Transaction Sqlca,String attribute,String sObjectNo) throws Exception{
		// Writes the mapped status and refreshes UPDATED_DATE from the database's sysdate; an
		// empty attribute writes an empty status.
		Sqlca.executeSQL("update BUSINESS_APPLY set STATUS = '"+escapeSql(attribute)+"',UPDATED_DATE = sysdate where SerialNo='"+escapeSql(sObjectNo)+"'");
		return "";
	}
	/**
	 * Returns attribute1 of the StatusTalbeMapping row whose bankno list contains the flow and
	 * whose itemdescribe list contains the phase, both stored comma-wrapped; for example flow
	 * PA0010 matches a bankno of ',PA0010,PA0020,'.
	 */
	public String getStateFromMapping(Transaction Sqlca,String sFlowNo,String sPhaseNo,String sRelativeCode,String sItemAttribute) throws Exception{
		String sSql= "  select attribute1   from code_library "+
			  "  where codeno='StatusTalbeMapping' "+
			  "  and bankno like '%,"+escapeSql(sFlowNo)+",%' "+	
			  "  and itemdescribe  like '%,"+escapeSql(sPhaseNo)+",%' "+
			  "  and relativecode='"+escapeSql(sRelativeCode)+"'";
			if(!"".equals(sItemAttribute))
			{
				// Appended straight after relativecode's closing quote, which SQL accepts without
				// a space.
				sSql = sSql +"and itemattribute = '"+escapeSql(sItemAttribute)+"'";
			}
		return DataConvert.toString(Sqlca.getString(sSql));
	}
	/**
	 * Overload that leaves out the itemattribute filter.
	 */
	public String getStateFromMapping(Transaction Sqlca,String sFlowNo,String sPhaseNo,String sRelativeCode) throws Exception{
		return getStateFromMapping(Sqlca,sFlowNo,sPhaseNo,sRelativeCode,"");
	}
	/*转义SQL字符串常量中的单引号*/
	private static String escapeSql(String value) {
		// Doubles single quotes so a value stays inside its SQL literal, e.g. it's becomes it''s;
		// null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
