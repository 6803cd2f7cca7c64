/*
 * Builds the in-memory scenario for one workflow task, named by the TaskNo attribute, and returns
 * an ASValuePool of ScriptObjects for the caller. run reads FLOW_TASK first because its OBJECTNO,
 * OBJECTTYPE, FLOWNO and PHASENO key every later lookup. FLOW_OPINION then adds the phase choice
 * to the task, FLOW_MODEL supplies the phase definition and FLOW_OBJECT supplies the object
 * record. The object type selects the SW or CB branch, which adds the related contract's serial
 * number, manager user and manager org, plus a business object stored under Lend. Every query goes
 * through query, which binds string parameters in order on the transaction's connection.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InitMemoryOfCBLendWF extends Bizlet {

	/**
	 * On success the pool holds Task, FlowModel, FlowObject, either SWContractApply or
	 * CBContractApply, and Lend. It throws when TaskNo is absent, when no FLOW_OBJECT row matches,
	 * or when no related contract is found.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool as = new ASValuePool();//返回给上层的参数；
		String sTaskNo = (String) this.getAttribute("TaskNo");
		String sCurUserId = (String) this.getAttribute("CurUserID");
		ScriptObject  ScriptObject = null;
		String sFlowNo =   "";//流程编号；
		String sPhaseNo =  "";//阶段；
		ResultSet rs =   null;
		String sObJectNo = null;
		String sObJectType = null;
		
		// TaskNo is the only required input; CurUserID may be null and is copied into Task as it
		// is.
		if(sTaskNo==null) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		
		// 流程任务表
		//初始化流程对象		
		ScriptObject = new ScriptObject();
		String  sSqlFT = "select * from FLOW_TASK where SerialNo = ? ";
		// If no FLOW_TASK row matches, Task stays without these attributes and the object number
		// and type stay null. Binding null makes the later FLOW_OBJECT comparison match nothing,
		// so the method ends with the exception at the bottom.
		rs = query(Sqlca, sSqlFT, sTaskNo);	
		// Only the first returned row is read.
		if (rs.next()) {
			ScriptObject.setAttribute("SERIALNO", rs.getString("SERIALNO"));
			sObJectNo = rs.getString("OBJECTNO");
			ScriptObject.setAttribute("OBJECTNO", sObJectNo);
			sObJectType = rs.getString("OBJECTTYPE");
			ScriptObject.setAttribute("OBJECTTYPE", sObJectType);
			ScriptObject.setAttribute("RELATIVESERIALNO", rs.getString("RELATIVESERIALNO"));
			sFlowNo = rs.getString("FLOWNO");
			ScriptObject.setAttribute("FLOWNO", sFlowNo);
			ScriptObject.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
			sPhaseNo = rs.getString("PHASENO");
			ScriptObject.setAttribute("PHASENO", sPhaseNo);
			ScriptObject.setAttribute("PHASENAME", rs.getString("PHASENAME"));
			ScriptObject.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			ScriptObject.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
			ScriptObject.setAttribute("USERID", rs.getString("USERID"));
			ScriptObject.setAttribute("USERNAME", rs.getString("USERNAME"));
			ScriptObject.setAttribute("ORGID", rs.getString("ORGID"));
			ScriptObject.setAttribute("ORGNAME", rs.getString("ORGNAME"));
			ScriptObject.setAttribute("BEGINTIME", rs.getString("BEGINTIME"));
			ScriptObject.setAttribute("ENDTIME", rs.getString("ENDTIME"));
			ScriptObject.setAttribute("PHASEACTION", rs.getString("PHASEACTION"));
			ScriptObject.setAttribute("PHASEOPINION", rs.getString("PHASEOPINION"));
			ScriptObject.setAttribute("PHASEOPINION1", rs.getString("PHASEOPINION1"));
			ScriptObject.setAttribute("PHASEOPINION2", rs.getString("PHASEOPINION2"));
			ScriptObject.setAttribute("PHASEOPINION3", rs.getString("PHASEOPINION3"));
			ScriptObject.setAttribute("PHASEOPINION4", rs.getString("PHASEOPINION4"));
			ScriptObject.setAttribute("CheckListResult", rs.getString("CheckListResult"));
			ScriptObject.setAttribute("AutoDecision", rs.getString("AutoDecision"));
			ScriptObject.setAttribute("RiskScanResult", rs.getString("RiskScanResult"));
		}
		//关闭资源
		rs.getStatement().close();	
		//查询流向选择
        String sSqlOp = "select * from FLOW_OPINION where SerialNo = ? ";	
        // FLOW_OPINION is keyed by the same task serial number; PHASECHOICE is added only when a
        // row exists.
        rs = query(Sqlca, sSqlOp, sTaskNo);	
        if (rs.next()) {
        	ScriptObject.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
        } 
        //关闭资源
        rs.getStatement().close();	
        ScriptObject.setAttribute("CURUSERID",sCurUserId); // 当前的用户编号
		as.setAttribute("Task", ScriptObject); // 把task返回给调用者

		//业务阶段模型表
		ScriptObject = new ScriptObject();
		String sSql = "select * from FLOW_MODEL where FlowNo = ? and PhaseNo=?";
		// The flow and phase numbers come from the task row. FlowModel is still stored when no
		// model row matches, just without attributes.
		rs = query(Sqlca, sSql, sFlowNo, sPhaseNo);	
		if (rs.next()) {
			ScriptObject.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			ScriptObject.setAttribute("PHASENAME", rs.getString("PHASENAME"));
		    ScriptObject.setAttribute("PHASEDESCRIBE", rs.getString("PHASEDESCRIBE"));
		    ScriptObject.setAttribute("PHASEATTRIBUTE", rs.getString("PHASEATTRIBUTE"));
		    ScriptObject.setAttribute("PRESCRIPT", rs.getString("PRESCRIPT"));
		    ScriptObject.setAttribute("INITSCRIPT", rs.getString("INITSCRIPT"));
		    ScriptObject.setAttribute("CHOICEDESCRIBE", rs.getString("CHOICEDESCRIBE"));
		    ScriptObject.setAttribute("CHOICESCRIPT", rs.getString("CHOICESCRIPT"));
		    ScriptObject.setAttribute("ACTIONDESCRIBE", rs.getString("ACTIONDESCRIBE"));
		    ScriptObject.setAttribute("ACTIONSCRIPT", rs.getString("ACTIONSCRIPT"));
		    ScriptObject.setAttribute("POSTSCRIPT", rs.getString("POSTSCRIPT"));
		    ScriptObject.setAttribute("ATTRIBUTE1", rs.getString("ATTRIBUTE1"));
		    ScriptObject.setAttribute("ATTRIBUTE2", rs.getString("ATTRIBUTE2"));
		    ScriptObject.setAttribute("ATTRIBUTE3", rs.getString("ATTRIBUTE3"));
		    ScriptObject.setAttribute("ATTRIBUTE4", rs.getString("ATTRIBUTE4"));
		    ScriptObject.setAttribute("ATTRIBUTE5", rs.getString("ATTRIBUTE5"));
		    ScriptObject.setAttribute("ATTRIBUTE6", rs.getString("ATTRIBUTE6"));
		    ScriptObject.setAttribute("ATTRIBUTE7", rs.getString("ATTRIBUTE7"));
		    ScriptObject.setAttribute("ATTRIBUTE8", rs.getString("ATTRIBUTE8"));
		    ScriptObject.setAttribute("ATTRIBUTE9", rs.getString("ATTRIBUTE9"));
		    ScriptObject.setAttribute("ATTRIBUTE10", rs.getString("ATTRIBUTE10"));
		    ScriptObject.setAttribute("AAENABLED", rs.getString("AAENABLED"));
		    ScriptObject.setAttribute("AAPOINTINITSCRIPT", rs.getString("AAPOINTINITSCRIPT"));
		    ScriptObject.setAttribute("AAPOINTCOMP", rs.getString("AAPOINTCOMP"));
		    ScriptObject.setAttribute("AAPOINTCOMPURL", rs.getString("AAPOINTCOMPURL"));
		    ScriptObject.setAttribute("STANDARDTIME1", rs.getString("STANDARDTIME1"));
		    ScriptObject.setAttribute("STANDARDTIME2", rs.getString("STANDARDTIME2"));
		    ScriptObject.setAttribute("COSTLOB", rs.getString("COSTLOB"));
		    ScriptObject.setAttribute("STRIPS", rs.getString("STRIPS"));
		    ScriptObject.setAttribute("CHECKLIST", rs.getString("CHECKLIST"));
		    ScriptObject.setAttribute("DECISIONSCRIPT", rs.getString("DECISIONSCRIPT")); 
		    ScriptObject.setAttribute("RISKSCANRULE", rs.getString("RISKSCANRULE"));
		    ScriptObject.setAttribute("INPUTUSER", rs.getString("INPUTUSER"));
		    ScriptObject.setAttribute("INPUTTIME", rs.getString("INPUTTIME"));
		    ScriptObject.setAttribute("UPDATEUSER", rs.getString("UPDATEUSER"));
		    ScriptObject.setAttribute("UPDATETIME", rs.getString("UPDATETIME"));
		    ScriptObject.setAttribute("BUTTONSET", rs.getString("BUTTONSET"));
		    ScriptObject.setAttribute("REASONCODE", rs.getString("REASONCODE"));
		    ScriptObject.setAttribute("OPINIONCODE", rs.getString("OPINIONCODE"));
		}
		//关闭资源
		rs.getStatement().close();	
		//把流程模型返回给调用者
		as.setAttribute("FlowModel", ScriptObject);
				
		//流程对象表
		ScriptObject = new ScriptObject();
		sSql = "select * from FLOW_OBJECT where ObjectNo = ? and ObjectType=?";
		// The object number and type from the task row select the FLOW_OBJECT record; this is the
		// only lookup whose absence ends run with the final exception.
		rs = query(Sqlca, sSql, sObJectNo, sObJectType);	
		if (rs.next()) {
			ScriptObject.setAttribute("OBJECTTYPE", rs.getString("OBJECTTYPE"));
			ScriptObject.setAttribute("OBJECTNO", rs.getString("OBJECTNO"));
		    ScriptObject.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
		    ScriptObject.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
		    ScriptObject.setAttribute("FLOWNO", rs.getString("FLOWNO"));
		    ScriptObject.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
		    ScriptObject.setAttribute("PHASENO", rs.getString("PHASENO"));
		    ScriptObject.setAttribute("PHASENAME", rs.getString("PHASENAME"));
		    ScriptObject.setAttribute("OBJDESCRIBE", rs.getString("OBJDESCRIBE"));
		    ScriptObject.setAttribute("OBJATTRIBUTE1", rs.getString("OBJATTRIBUTE1"));
		    ScriptObject.setAttribute("OBJATTRIBUTE2", rs.getString("OBJATTRIBUTE2"));
		    ScriptObject.setAttribute("OBJATTRIBUTE3", rs.getString("OBJATTRIBUTE3"));
		    ScriptObject.setAttribute("OBJATTRIBUTE4", rs.getString("OBJATTRIBUTE4"));
		    ScriptObject.setAttribute("OBJATTRIBUTE5", rs.getString("OBJATTRIBUTE5"));
		    ScriptObject.setAttribute("ORGID", rs.getString("ORGID"));
		    ScriptObject.setAttribute("ORGNAME", rs.getString("ORGNAME"));
		    ScriptObject.setAttribute("USERID", rs.getString("USERID"));
		    ScriptObject.setAttribute("USERNAME", rs.getString("USERNAME"));
		    ScriptObject.setAttribute("INPUTDATE", rs.getString("INPUTDATE"));
		    ScriptObject.setAttribute("ARCHIVETIME", rs.getString("ARCHIVETIME"));
			//关闭资源
			rs.getStatement().close();	
			//把流程对象返回给调用者
			as.setAttribute("FlowObject", ScriptObject);
			
			// Type SWLendApply takes the SW branch; every other type takes the CB branch. Both
			// branches follow GUARANTY_AUDIT by the object number to a GuarantyID, then
			// GUARANTY_RELATIVE to contract serials of the matching contract-apply type, then read
			// BUSINESS_CONTRACT.
			if (sObJectType.equals("SWLendApply")) {
				// 流程对象，担保明细与授信SW合同申请对象
				String sSql2 = "select * from BUSINESS_CONTRACT where SerialNo = (  select ObjectNo from GUARANTY_RELATIVE where ObjectType='SWContractApply' and GuarantyID = (  select GuarantyID from GUARANTY_AUDIT where SerialNo = ? ) )";
				// This query compares SerialNo with =, so the contract subquery must yield at most
				// one row. The CB query uses in instead and keeps only the first contract
				// returned.
				ResultSet g2 = query(Sqlca, sSql2, sObJectNo);
				ScriptObject ScriptObject2 = null;
				if (g2.next()) {
					ScriptObject2 = new ScriptObject();
					ScriptObject2.setAttribute("SerialNo", g2.getString("SerialNo"));
					ScriptObject2.setAttribute("ManageUserID", g2.getString("ManageUserID"));
					ScriptObject2.setAttribute("ManageOrgID", g2.getString("ManageOrgID"));

				} else {
					// A missing contract raises the same message text as a missing flow object.
					throw new Exception("初始化脚本场景出错：没有找到流程对象[" + sObJectNo + "]");
				}
				// 关闭资源
				g2.getStatement().close();
				// 把流程对象，担保明细与授信SW合同申请对象返回给调用者
				as.setAttribute("SWContractApply", ScriptObject2);
				
				// 把SW贷款申请对象返回给调用者
				as.setAttribute("Lend", BizObjectFactory.getInstance().createBizObject(Sqlca, "SWLendApply", sObJectNo));
			} else {
				// 流程对象，担保明细与授信CB合同申请对象
				String sSql2 = "select * from BUSINESS_CONTRACT where SerialNo in (  select ObjectNo from GUARANTY_RELATIVE where ObjectType='CBContractApply' and GuarantyID = (  select GuarantyID from GUARANTY_AUDIT where SerialNo = ? ) )";
				ResultSet g2 = query(Sqlca, sSql2, sObJectNo);
				ScriptObject ScriptObject2 = null;
				if (g2.next()) {
					ScriptObject2 = new ScriptObject();
					ScriptObject2.setAttribute("SerialNo", g2.getString("SerialNo"));
					ScriptObject2.setAttribute("ManageUserID", g2.getString("ManageUserID"));
					ScriptObject2.setAttribute("ManageOrgID", g2.getString("ManageOrgID"));

				} else {
					throw new Exception("初始化脚本场景出错：没有找到流程对象[" + sObJectNo + "]");
				}
				// 关闭资源
				g2.getStatement().close();
				// 把流程对象，担保明细与授信CB合同申请对象返回给调用者
				as.setAttribute("CBContractApply", ScriptObject2);
				
				// 把CB贷款申请对象返回给调用者
				as.setAttribute("Lend", BizObjectFactory.getInstance().createBizObject(Sqlca, "CBLendApply", sObJectNo));
			}
			
			// The only successful return is inside the FLOW_OBJECT branch.
			return as;
		}
		// Reached only when FLOW_OBJECT returns no row. If the task row was also missing,
		// sObJectNo is null and the message shows null inside the brackets.
		throw new Exception("初始化脚本场景出错：没有找到流程对象[" + sObJectNo + "]");
	}

	/**
	 * Prepares sSql on the transaction's connection and binds each entry of params as a string at
	 * its index plus one. For example, query(Sqlca, sql, "F1", "P2") binds F1 to the first ? and
	 * P2 to the second. The caller owns the returned ResultSet and closes it through
	 * rs.getStatement().close().
	 */
	private static ResultSet query(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps.executeQuery();
	}
}
