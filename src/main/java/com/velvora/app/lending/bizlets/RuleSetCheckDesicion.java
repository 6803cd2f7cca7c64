/*
 * Sends one application to an external decision engine through CallDSDEUtils and writes the
 * engine's answer back into the lending tables inside a manual transaction. When the CallDSDEUtils
 * switch is on, the SerialNo, InvkeType and Node attributes form a JSON request. A synchronous
 * (SYN) success is routed by node to column write-backs, rejection workflow steps, rule-flag
 * resets and score-card mail. An asynchronous (MSG) success returns "P" at once. Failed calls are
 * recorded through CallDSDEUtils.updateCallDSDE. The private helpers bind string parameters and
 * close their statements.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;

public class RuleSetCheckDesicion extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		// This is the returned value: the engine's final result on the SYN success path, the
		// engine's RETMSG on a failed call, and "" otherwise, including when the switch is off.
		String finalResult="";
		DecisionResult finalDecisionResult = null;
		 JSONObject jo = null;
		
		// With the switch off, nothing is sent or written and the method returns "".
		if(CallDSDEUtils.ficoSwitch()){
		String serialNo=(String)this.getAttribute("SerialNo");
		String invkeType=(String)this.getAttribute("InvkeType");
		String node=(String)this.getAttribute("Node");
		
		// Missing attributes become "", so the JSON fields and the string comparisons below,
		// including those in the catch block, never see null.
		if(serialNo == null) serialNo = "";
		if(invkeType == null) invkeType = "";
		if(node == null) node = "";
		
		System.out.println("============申请编号========"+serialNo);
		System.out.println("=============类型==========="+invkeType);
		System.out.println("==============节点=========="+node);
 
 
        jo = new JSONObject();
     
        jo.put("APPLY_ID",serialNo);
        jo.put("INVOKE_TYPE",invkeType);
        jo.put("ENGINE_NODE",node);
        jo.put("SYSTEM_ID", "DSPM");
        
        //异步 增加异步回调程序
        if("MSG".equals(invkeType)){
        	// Only asynchronous MSG calls name a callback class for the engine to report back
        	// through.
        	jo.put("CALL_BACK_PROGRAM", "com.seldetia.service.RuleCallBackService");
        }
 
        // Kept so the catch block can put the connection back in its earlier commit mode after
        // rolling back.
        boolean prevAutoCommit = Sqlca.conn.getAutoCommit();
        java.sql.Savepoint sp = null;
        try {
        	  // The engine is called before the savepoint is set, so if doPost throws, sp stays
        	  // null and the catch block rolls nothing back.
        	  finalDecisionResult = CallDSDEUtils.doPost(jo);
        	   //1.判断通讯模块是否异常
   			String retCode = finalDecisionResult.getRETCODE();
   			
   			// From here the write-backs are held in one manual transaction, committed at the end
   			// of the result branches unless a branch returns first.
   			Sqlca.conn.setAutoCommit(false); // 设置成手动提交
   			sp = Sqlca.conn.setSavepoint();
       		
   			System.out.println("===========1、请求结果=========="+retCode);
   			// SUC000 with SYN is the only path that writes decision results. SUC000 with MSG goes
   			// to the next branch, and every other combination, such as SUC000 with an empty
   			// InvkeType, falls to the failure branch.
   			if("SUC000".equals(retCode) && "SYN".equals(invkeType)){
   				
   				//2.解析返回值
   				finalResult=finalDecisionResult.getDecisionResponse().getFinalResult();
   				System.out.println("===========2、决策结果=========="+finalResult);
   				System.out.println("called:3"+serialNo);
   				System.out.println("called:3"+serialNo+"|"+finalResult+"|"+invkeType+"|"+node);
				// Each node maps to its own aheadwill_info column; for example, node "006" with
				// result "P" sets receiveInput_006 to 'P'. Nodes 007 and 008 have no column in
				// this chain, and an empty result writes nothing here.
				if(!"".equals(finalResult) && "SYN".equals(invkeType) && "005".equals(node)) {//自动查询审查
   					//3.回写决策结果
   					executeUpdate(Sqlca, "update aheadwill_info set antiFraud_005=? where serialno=? ", finalResult, serialNo);
   				}else if(!"".equals(finalResult) && "SYN".equals(invkeType) && "006".equals(node)){//客户准入审查
   					executeUpdate(Sqlca, "update aheadwill_info set receiveInput_006=? where serialno=? ", finalResult, serialNo);
   				}else if(!"".equals(finalResult) && "SYN".equals(invkeType) && "009".equals(node)){//签证
					executeUpdate(Sqlca, "update aheadwill_info set visaInput_009=? where serialno=? ", finalResult, serialNo);
				}else if(!"".equals(finalResult) && "SYN".equals(invkeType) && "010".equals(node)){//授权提款审查
					executeUpdate(Sqlca, "update aheadwill_info set checkActivation_010=? where serialno=? ", finalResult, serialNo);
				}else if(!"".equals(finalResult) && "SYN".equals(invkeType) && "011".equals(node)){//调查评估
					//将征信采集状态修改为：规则已调用
					executeUpdate(Sqlca, "update ind_info  ii set ii.ruleflag = '1' where ii.certid = (select max(fi.certid) from fieldsurvey_info fi where relativeserialno=?) ", serialNo);
					
					//回写审批结果
					if("D".equals(finalResult)){
						// A D result at node 011 rejects the application: open tasks at phases
						// 0030, 0040 or 0050 of flow CB0050 are read, and tasks held by user OPS
						// are closed and replaced by a rejection task.
						String userID = "";
						String flowObjectNo = "";
						String FlowTaskSerialNo = "";
						//查询该笔业务的工作流
						PreparedStatement ps1=Sqlca.conn.prepareStatement("select FT.UserID,FT.ObjectNo,FT.SerialNo,FT.RelativeSerialNo from Flow_Task FT where FT.flowno='CB0050' and (FT.PhaseNo='0030' or FT.PhaseNo='0040' or FT.PhaseNo='0050') and FT.endtime is null and objectNo=? ");
						ps1.setString(1, serialNo);
						ResultSet rs1=ps1.executeQuery();
						// Business_Apply is marked D/R for each open task found, whether or not
						// the task's user is OPS; if no task is open, nothing is rejected.
						while(rs1.next()){
							//获取UserID
							userID = DataConvert.toString(rs1.getString("UserID"));
							//获取ObjectNo
							flowObjectNo = DataConvert.toString(rs1.getString("ObjectNo"));
							//获取工作流流水号
							FlowTaskSerialNo = DataConvert.toString(rs1.getString("SerialNo"));
							//修改业务阶段为审批否决
							if("OPS".equals(userID)){
								// A fresh serial is drawn for each task before it is closed, and
								// the inserted task links back to the closed one through
								// RELATIVESERIALNO.
								String newFlowTaskSerialNo = DBFunction.getSerialNo("flow_task","SerialNo",Sqlca);
								//1.闭塞当前工作流
								executeUpdate(Sqlca, " update flow_task set endtime = ? where  SerialNo = ? ", StringFunction.getToday()+" "+StringFunction.getNow(), FlowTaskSerialNo);
								//2.更新业务阶段
								executeUpdate(Sqlca, " update flow_object set phasetype = '1200',phaseno='2000',phasename='审批否决' where  ObjectNo = ? and  objectType = 'CBCreditApply'  ", flowObjectNo);
								//3.插入新工作流
								 executeUpdate(Sqlca, " insert into flow_task (SERIALNO, OBJECTNO, OBJECTTYPE, RELATIVESERIALNO, FLOWNO, FLOWNAME, PHASENO, PHASENAME, PHASETYPE, APPLYTYPE, USERID, USERNAME, ORGID, ORGNAME, BEGINTIME, ENDTIME, PHASECHOICE, PHASEACTION, PHASEOPINION, PHASEOPINION1, PHASEOPINION2, PHASEOPINION3, PHASEOPINION4, CHECKLISTRESULT, AUTODECISION, RISKSCANRESULT, STANDARDTIME1, STANDARDTIME2, COSTLOB, ACTUALBEGINTIME, UNTREADFLAG, PUTOUTTOTALTIME)  values (?, ?, 'CBCreditApply', ?, 'CB0050', '授信审批流程', '2000', '审批否决', '1200', 'DESApply', 'system', 'null', 'null', 'null', ?, '', '', '', '', '', '', '', '', '', '', '', '7200', '7200', '0', '', '', '')", newFlowTaskSerialNo, flowObjectNo, FlowTaskSerialNo, StringFunction.getToday()+" "+StringFunction.getNow());
							}
							//4.更新表BUSINESS_APPLY.FIELDRESUT
							executeUpdate(Sqlca, " update Business_Apply set Fieldresult = 'D',approveresult='R'  where  SerialNo = ? ", flowObjectNo);
						}
						rs1.close();
						ps1.close();
					}
					
				}else if(!"".equals(finalResult) && "SYN".equals(invkeType) && "012".equals(node)){//管理岗
					//查询掉查结果
					String fieldResult = DataConvert.toString(queryString(Sqlca, "select FieldResult from Business_Apply where SerialNo=?  ", serialNo));
					//回写审批结果
					if("D".equals(finalResult) || "D".equals(fieldResult)){
						// Rejection at node 012 triggers when either the engine says D or the
						// stored FieldResult is already D, so a D written at node 011 still
						// rejects here even if the engine now answers P.
						String flowObjectNo = "";
						String FlowTaskSerialNo = "";
						//查询该笔业务的工作流
						PreparedStatement ps1=Sqlca.conn.prepareStatement("select FT.ObjectNo,FT.SerialNo,FT.RelativeSerialNo from Flow_Task FT where FT.flowno='CB0050' and FT.PhaseNo='0030' and FT.endtime is null and objectNo=? ");
						ps1.setString(1, serialNo);
						ResultSet rs1=ps1.executeQuery();
						while(rs1.next()){
							//获取ObjectNo
							flowObjectNo = DataConvert.toString(rs1.getString("ObjectNo"));
							//获取工作流流水号
							FlowTaskSerialNo = DataConvert.toString(rs1.getString("SerialNo"));
							//修改业务阶段为审批否决
							String newFlowTaskSerialNo = DBFunction.getSerialNo("flow_task","SerialNo",Sqlca);
							//1.闭塞当前工作流
							executeUpdate(Sqlca, " update flow_task set endtime = ? where  SerialNo = ? ", StringFunction.getToday()+" "+StringFunction.getNow(), FlowTaskSerialNo);
							//2.更新业务阶段
							executeUpdate(Sqlca, " update flow_object set phasetype = '1200',phaseno='2000',phasename='审批否决' where  ObjectNo = ? and  objectType = 'CBCreditApply'  ", flowObjectNo);
							//3.插入新工作流
							 executeUpdate(Sqlca, " insert into flow_task (SERIALNO, OBJECTNO, OBJECTTYPE, RELATIVESERIALNO, FLOWNO, FLOWNAME, PHASENO, PHASENAME, PHASETYPE, APPLYTYPE, USERID, USERNAME, ORGID, ORGNAME, BEGINTIME, ENDTIME, PHASECHOICE, PHASEACTION, PHASEOPINION, PHASEOPINION1, PHASEOPINION2, PHASEOPINION3, PHASEOPINION4, CHECKLISTRESULT, AUTODECISION, RISKSCANRESULT, STANDARDTIME1, STANDARDTIME2, COSTLOB, ACTUALBEGINTIME, UNTREADFLAG, PUTOUTTOTALTIME)  values (?, ?, 'CBCreditApply', ?, 'CB0050', '授信审批流程', '2000', '审批否决', '1200', 'DESApply', 'system', 'null', 'null', 'null', ?, '', '', '', '', '', '', '', '', '', '', '', '7200', '7200', '0', '', '', '')", newFlowTaskSerialNo, flowObjectNo, FlowTaskSerialNo, StringFunction.getToday()+" "+StringFunction.getNow());
							 //4.更新表BUSINESS_APPLY.FIELDRESUT
							 executeUpdate(Sqlca, " update Business_Apply set Fieldresult = 'D',approveresult='R'  where  SerialNo = ? ", flowObjectNo);
															
						}
						rs1.close();
						ps1.close();
					}
					//回写是否首次评审
					executeUpdate(Sqlca, " update Business_Apply set FirstReviewFlag = ? where  SerialNo = ? ", String.valueOf(finalDecisionResult.getDecisionResponse().getFirstreviewflag()), serialNo);
				}else if(!"".equals(finalResult) && "SYN".equals(invkeType) && "013".equals(node)){//白名单生成
					System.out.println("called:3"+serialNo);
					executeUpdate(Sqlca, "update aheadwill_info set creditResult_013=? where serialno=? ", finalResult, serialNo);
				}else if(!"".equals(finalResult) && "SYN".equals(invkeType) && "014".equals(node)){//审批节点
					executeUpdate(Sqlca, "update aheadwill_info set approveResult_014=? where serialno=? ", finalResult, serialNo);
				}
				
				//更改规则集调用状态 规则调用完毕后更改规则调用标志为已调用
				if((!"".equals(finalResult) && "014".equals(node)) || ("013".equals(node))){
					// Marks the rule run as finished and resets RuleFlag to '0' on the related
					// tables keyed by this application. This includes ind_info rows reached
					// through the borrower's customerid and coowner rows reached through its house
					// records.
					executeUpdate(Sqlca, " update RuleDecision set RuleStatus='1' where serialno=? ", serialNo);
					executeUpdate(Sqlca, " update flow_opinion set RuleFlag='0' where objectno=? ", serialNo);
					executeUpdate(Sqlca, " update ind_info ii set ii.RuleFlag='0' where ii.customerid=(select ba.customerid from business_apply ba where ba.serialno=?) ", serialNo);
					executeUpdate(Sqlca, " update ind_relative set RuleFlag='0' where objectno=? ", serialNo);
					executeUpdate(Sqlca, " update business_apply set RuleFlag='0' where serialno=? ", serialNo);
					executeUpdate(Sqlca, " update policy_info set RuleFlag='0' where objectno=? ", serialNo);
					executeUpdate(Sqlca, " update product_income set RuleFlag='0' where objectno=? ", serialNo);
					executeUpdate(Sqlca, " update carloan_info set RuleFlag='0' where objectno=? ", serialNo);
					executeUpdate(Sqlca, " update house_property_info set RuleFlag='0' where objectno=? ", serialNo);
					executeUpdate(Sqlca, " update coowner_info ci set ci.ruleflag='0' where ci.objectno in (select hi.serialno from house_property_info hi where hi.objectno=?) ", serialNo);
					executeUpdate(Sqlca, " update Guarantor set RuleFlag='0' where objectno=? ", serialNo);
				}
				
				
			    //当节点005或006或007不准入的情况下，更新aheadwill_info的各项标志
				if("D".equals(finalResult) && "SYN".equals(invkeType) && ("005".equals(node) || "006".equals(node) || "007".equals(node))){
					// A D at node 005, 006 or 007 stamps the pre-application row with Flag 06 and
					// sets the other status flags to 02; nodes 008 to 010 below do the same with
					// Flag 14.
					executeUpdate(Sqlca, "update aheadwill_info set Flag='06',QueryFlag='02',SaleReachFlag='02',attribute0='02',Attribute1='02',chargelotflag='02' where serialno=? ", serialNo);
				}
				//当节点008或009或010不准入的情况下，更新aheadwill_info的各项标志
				if("D".equals(finalResult) && "SYN".equals(invkeType) && ("008".equals(node) || "009".equals(node) || "010".equals(node))){
					executeUpdate(Sqlca, "update aheadwill_info set Flag='14',QueryFlag='02',SaleReachFlag='02',attribute0='02',Attribute1='02',chargelotflag='02' where serialno=? ", serialNo);
				}
				
				/* 
				   涉及更新分数卡的节点：005、006、009、011、012、
				   
				   005申报（自动审查）
				   006申报（人工审查）
				   009签证发放		
				   011调查
				   012管理系
				*/
				if("D".equals(finalResult) && "SYN".equals(invkeType) && ("005".equals(node)|| "006".equals(node) || "009".equals(node) ||"011".equals(node) || "012".equals(node))) {
					// A D at node 005, 006, 009, 011 or 012 hands the application to
					// UpdateScoreCardConsole.sendMail on the same transaction.
					UpdateScoreCardConsole upc = new UpdateScoreCardConsole();
					upc.sendMail(serialNo,Sqlca);
				}
			
			}else if("SUC000".equals(retCode) && "MSG".equals(invkeType)){
					// For nodes 003, 007 and 008, an accepted asynchronous request returns "P" at
					// once and leaves the decision to the callback; other MSG nodes fall through
					// to the commit and return "".
					if("MSG".equals(invkeType) && "003".equals(node)){
						if(retCode==null||!retCode.startsWith("SUC")){
							CallDSDEUtils.updateCallDSDE(Sqlca,serialNo,finalDecisionResult.getENGINE_NODE(),finalDecisionResult.getRETCODE(),finalDecisionResult.getRETMSG(),finalDecisionResult.getCALL_BACK_PROGRAM());
							return "D";
						}else{
							return "P";
						}
					}else if("MSG".equals(invkeType) && "007".equals(node)){
						if(retCode==null||!retCode.startsWith("SUC")){
							CallDSDEUtils.updateCallDSDE(Sqlca,serialNo,finalDecisionResult.getENGINE_NODE(),finalDecisionResult.getRETCODE(),finalDecisionResult.getRETMSG(),finalDecisionResult.getCALL_BACK_PROGRAM());
							return "D";
						}else{
							return "P";
						}
					}else if("MSG".equals(invkeType) && "008".equals(node)){
						if(retCode==null||!retCode.startsWith("SUC")){
							CallDSDEUtils.updateCallDSDE(Sqlca,serialNo,finalDecisionResult.getENGINE_NODE(),finalDecisionResult.getRETCODE(),finalDecisionResult.getRETMSG(),finalDecisionResult.getCALL_BACK_PROGRAM());
							return "D";
						}else{
							return "P";
						}
					}
			}else{
				//判断是否异步调用失败需要重发
				if(("MSG".equals(invkeType))){
					//更新规则集调用记录DSDE CallDSDERecord
					CallDSDEUtils.updateCallDSDE(Sqlca,serialNo,finalDecisionResult.getENGINE_NODE(),finalDecisionResult.getRETCODE(),finalDecisionResult.getRETMSG(),finalDecisionResult.getCALL_BACK_PROGRAM());
				}
		       // Reached when the code is not SUC000 or InvkeType is neither SYN nor MSG. MSG
		       // calls record the failure for resending, and the engine's message becomes the
		       // returned result.
		       System.out.println("请求异常请检查！"+finalResult);
   				//返回异常信息
				finalResult = finalDecisionResult.getRETMSG();
			}
   		   
   		    Sqlca.conn.commit();
   		    
	 	} catch (Exception e) {
				
				// Discards this call's write-backs left open by the failure, not the caller's earlier
				// work, and restores the connection's mode.
				try {
					// sp is null when doPost failed, before any write or mode change, so there is
					// nothing to undo in that case.
					if(sp != null){
						Sqlca.conn.rollback(sp);
						Sqlca.conn.setAutoCommit(prevAutoCommit);
					}
				} catch (SQLException se) {
					se.printStackTrace();
				}
				
				// Only asynchronous calls at nodes 003, 007 and 008 are recorded. When doPost
				// itself failed, the node, a fixed failure message and the default callback class
				// are recorded instead.
				if(invkeType.equals("MSG") && (node.equals("003") || node.equals("007") || node.equals("008"))){//决策引擎
					//更新规则集调用记录DSDE CallDSDERecord
					if(finalDecisionResult!= null){
						CallDSDEUtils.updateCallDSDE(Sqlca,serialNo,finalDecisionResult.getDECISION_ID(),finalDecisionResult.getRETCODE(),finalDecisionResult.getRETMSG(),finalDecisionResult.getCALL_BACK_PROGRAM());
						
					}else{
						CallDSDEUtils.updateCallDSDE(Sqlca,serialNo,node,"","调用发生异常","com.seldetia.service.RuleCallBackService");
					}
						
				}
			// The exception is not rethrown, so the caller gets whatever finalResult held when the
			// failure happened.
			e.printStackTrace();
		} 
	 }
		
		return finalResult;
	}

	/**
	 * Binds every parameter as a string in order, returns the affected row count, and closes the
	 * statement even when the update throws.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			bind(ps, params);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row, or null when no row matches.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			bind(ps, params);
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
	 * JDBC indexes start at 1, so params[0] fills the first placeholder.
	 */
	private static void bind(PreparedStatement ps, String... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
	}

}
