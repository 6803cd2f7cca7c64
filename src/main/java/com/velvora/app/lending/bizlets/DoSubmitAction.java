/*
 * Commits an action on a workflow task, then runs the next phase's decision and risk-scan rules
 * and records their results. It reuses an AmarInterpreter and WorkFlowTask passed in as
 * attributes, or builds them from FLOW_TASK and FLOW_CATALOG, and WorkFlowTask.commitAction yields
 * the next phase. From FLOW_MODEL it reads that phase's standard times and scripts. It then writes
 * the rule outcomes to FLOW_TASK and BUSINESS_APPLY and updates related tasks and check_data.
 * Every path returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.wf.WorkFlowPhase;
import com.velvora.biz.wf.WorkFlowTask;
import com.velvora.context.ASUser;
import com.velvora.script.AmarInterpreter;

public class DoSubmitAction extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID = (String)this.getAttribute("UserID");
		String sPhaseNo = (String)this.getAttribute("PhaseNo");
		if (sObjectType == null) sObjectType = "";
		if (sUserID == null) sUserID = "";
		if (sPhaseNo == null) sPhaseNo = "";
		
		// The ASUser instance is constructed but not kept.
		new ASUser(sUserID, Sqlca);
		String sReturnInfo = "";
		//任务流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
		//过程动作
		String sPhaseAction = (String)this.getAttribute("PhaseAction");
		if (sSerialNo == null) sSerialNo = "";
		if (sPhaseAction == null) sPhaseAction = "";
		// Quote-doubled copies are used inside SQL literals, while the raw serial number and user
		// id go to the interpreter parameters and to WorkFlowTask.
		String sSerialNoSql = sSerialNo.replace("'", "''");
		String sUserIDSql = sUserID.replace("'", "''");
		
		String sPhaseName = "";
		String sNextPhaseNo = "";
		String sNextApplyObjectNo = "";
		String sSubmitTime = "";
		String sCostlob = "";
		AmarInterpreter Interpreter = null;
		//任务提交时检查是否需要自动决策
		WorkFlowTask Task = null;
		WorkFlowPhase NextPhase = null;
		String sTaskNo = "";
		String sSql = "";
		String sAutoDecision = "";
		String sRiskScanResult = "";
		
		//通过Task,PhaseAction构建WorkFlow来运行决策流
		Interpreter = (AmarInterpreter)this.getAttribute("Interpreter");
		// Without a supplied interpreter, the flow's ScriptScenario is found through the task's
		// FlowNo, and memory is initialised with TaskNo and CurUserID.
		if(Interpreter==null)
		{
			Interpreter = new AmarInterpreter();
			sSql = " select FlowNo from FLOW_TASK where SerialNo = '"+sSerialNoSql+"' ";
		  	String sFlowNo = Sqlca.getString(sSql);
		  	sSql = " select ScriptScenario from FLOW_CATALOG where FlowNo = '"+sFlowNo+"' ";
		  	// sSql is reused to hold the scenario name that the query returns.
		  	sSql = Sqlca.getString(sSql);
		  	Interpreter.initMemory(Sqlca,sSql,"TaskNo="+sSerialNo+";CurUserID="+sUserID);
		}
		Task = (WorkFlowTask)this.getAttribute("CurWorkFlowTask");
		if(Task==null)
		{
			Task = new WorkFlowTask(Sqlca,Interpreter,sSerialNo);			
		}
		// The returned phase supplies the FlowNo and PhaseNo used for every FLOW_MODEL lookup
		// below, and the task supplies the application object number.
		NextPhase = Task.commitAction(Sqlca, sPhaseAction);
		sPhaseName = NextPhase.PhaseName;
		sNextPhaseNo = NextPhase.PhaseNo;
		sNextApplyObjectNo = Task.ObjectNo;
		sSubmitTime = StringFunction.getToday()+" "+StringFunction.getNow();						                    	
		sSubmitTime = StringFunction.getToday();
		String sStandardTime1="",sStandardTime2="";		
		//得到下一阶段的受理期限和承诺期限
		sSql = " select StandardTime1,StandardTime2,Costlob from FLOW_MODEL where FlowNo='"+NextPhase.FlowNo+"' and PhaseNo='"+NextPhase.PhaseNo+"'";		
		ASResultSet rs = Sqlca.getASResultSet(sSql);
	 	// Without a FLOW_MODEL row, the three values stay empty strings and are written as empty
	 	// strings further down.
	 	if(rs.next())
	 	{
	 		sStandardTime1 = rs.getString("StandardTime1");
			sStandardTime2 = rs.getString("StandardTime2");	
	 		sCostlob = rs.getString("Costlob");	
	 		if(sStandardTime1==null) sStandardTime1="";
			if(sStandardTime2==null) sStandardTime2="";	
			if(sCostlob==null) sCostlob="";		
	 	}
	 	rs.getStatement().close();
		String sPhaseInfo = "下一阶段:"+" "+sPhaseName;
		// sPhaseInfo always starts with fixed text, so this condition always holds and the block
		// always runs.
		if(sPhaseInfo!=null && sPhaseInfo.trim().length()>0)
		{	
			//根据DecisionScript，RistScanScript执行项目的自动决策和风险分析
			String sDecisionScript = "";
			String sRiskScanRule = "";
			String sSerialNo1 = sSerialNoSql;
			String sAutoResult = "";		
			sSql =  " select DecisionScript,RiskScanRule from FLOW_MODEL "+
					" where FlowNo = '"+NextPhase.FlowNo+"' and PhaseNo = '"+NextPhase.PhaseNo+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				sDecisionScript = rs.getString("DecisionScript");
				sRiskScanRule = rs.getString("RiskScanRule");
			}
			rs.getStatement().close();
			
			if (sDecisionScript != null && !sDecisionScript.equals("")) { // 执行决策脚本
				// The script name is wrapped in a rule-group call, and the whole result string is
				// stored in AutoDecision. Only when it contains OutCome= is that profile value
				// written to the application's APPROVELEVEL.
				sAutoResult = Interpreter.explain(Sqlca, "!规则组.执行("+sDecisionScript+")").toStringValue();
				sSql = "";
				sSql = "update FLOW_TASK set AutoDecision='"+sAutoResult+"' where SerialNo='"+sSerialNo1+"'";
				Sqlca.executeSQL(sSql);
				if (sAutoResult.indexOf("OutCome=")>=0){					
					sAutoDecision = StringFunction.getProfileString(sAutoResult,"OutCome");					
					StringFunction.getProfileString(sAutoResult,"LogType");
					StringFunction.getProfileString(sAutoResult,"LogID");			    		 		
		    		 		
					sSql = "";
					sSql = "update business_apply set APPROVELEVEL='"+sAutoDecision+"' where SerialNo='"+sNextApplyObjectNo+"'";
					Sqlca.executeSQL(sSql);	
				}
				else{
					sAutoDecision = sAutoResult;
				}
				Interpreter.commitBinding(Sqlca);
			}			
			if (sRiskScanRule != null && !sRiskScanRule.equals("")) { // 执行风险预警脚本
				sAutoResult = Interpreter.explain(Sqlca, "!规则组.执行("+sRiskScanRule+")").toStringValue();	
			sSql = "";
				sSql = "update FLOW_TASK set RiskScanResult='"+sAutoResult+"' where SerialNo='"+sSerialNo1+"'";
				Sqlca.executeSQL(sSql);
                
				if (sAutoResult.indexOf("OutCome=")>=0){					
					sRiskScanResult = StringFunction.getProfileString(sAutoResult,"OutCome");					
					StringFunction.getProfileString(sAutoResult,"LogType");
					StringFunction.getProfileString(sAutoResult,"LogID");
					
		    		// OutCome must contain a slash. For example, A/3 gives CreditScope A and
		    		// CreditLevel 3; without a slash, split yields one element and index 1 throws
		    		// ArrayIndexOutOfBoundsException.
		    		String sCreditScope = sRiskScanResult.split("/")[0];
		    		String sCreditLevel = sRiskScanResult.split("/")[1];
		    		
					sSql = "";
					// The CreditLevel is null condition keeps an existing credit level from being
					// overwritten.
					sSql = "update BUSINESS_APPLY set CreditLevel='"+sCreditLevel+"', CreditScope='"+sCreditScope+"' where SerialNo='"+sNextApplyObjectNo+"'  and CreditLevel is null ";
					Sqlca.executeSQL(sSql);
					
				}
				else{
					sRiskScanResult = sAutoResult;
				}
				Interpreter.commitBinding(Sqlca);
			}

			// The standard times and Costlob go to every task whose RelativeSerialNo equals this
			// task's serial number, not to this task itself.
			sSql = "update FLOW_TASK set StandardTime1 = '"+sStandardTime1+"',StandardTime2 = '"+sStandardTime2+"',"+
				   " Costlob='"+sCostlob+"' "+
				   "where RelativeSerialNo='"+sSerialNoSql+"'";
			Sqlca.executeSQL(sSql);	
			
			//记录提交人
			sSql = "update FLOW_TASK set PhaseOpinion1='"+sUserIDSql+"' where SerialNo='"+sSerialNoSql+"'";
			Sqlca.executeSQL(sSql);						
			//将后检任务标识为不可治愈任务（包含失效任务）
            if(sNextPhaseNo.equals("0020"))//违例处理阶段（不可医治）
            {           
            	// Only check_data rows of the object with recheckresult 0, wardtype 0 or null, and
            	// fromtype 0 or 1 are stamped with this user, the current time and this task.
            	sSql =  " update check_data set downuser= '"+sUserIDSql+"',downtime='"+StringFunction.getTodayNow()+"',taskno = '"+sSerialNoSql+"' "+
            			" where objectno ='"+sNextApplyObjectNo+"' and objecttype = '"+sObjectType.replace("'", "''")+"'  "+
            			" and recheckresult='0' and ( wardtype = '0' or wardtype is null) and fromtype in ('0','1')";
        		Sqlca.executeSQL(sSql);
        	}
			//标识流程第一个任务所有未操作流程
			sSql =  " update FLOW_TASK set PhaseOpinion4='N' where RelativeSerialNo=(select RelativeSerialNo from FLOW_TASK where SerialNo='"+sSerialNoSql+"')"+
					" and EndTime is null";
			Sqlca.executeSQL(sSql);
		}
		
		return sReturnInfo;
	}
}
