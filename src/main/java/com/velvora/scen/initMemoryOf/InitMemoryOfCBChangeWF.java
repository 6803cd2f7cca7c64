/*
 * Gathers everything a script needs about one approval task in a business-change workflow and
 * returns it as a value pool keyed Task, FlowModel, FlowObject, CBChange, BusinessContract and
 * Customer. The task row is read first because its flow and phase numbers drive the model lookup,
 * and its object number and type drive every later lookup. Each query splices its values in
 * through quote, which doubles single quotes. A missing flow object, change application, linked
 * contract or customer ID aborts with an exception. A missing task, opinion, model or
 * customer-info row only leaves that object empty or unchanged.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.biz.bizobj.IBizObject;
import com.velvora.script.ScriptObject;

/**
 * 初始化业务变更审批流程的脚本场景
 */
public class InitMemoryOfCBChangeWF extends Bizlet
{
	/**
	 * Reads TaskNo and CurUserID from the bizlet's attributes and queries seven tables in
	 * sequence. Later queries cannot be reordered before the task read, because they depend on the
	 * object and flow keys it captures.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool pool = new ASValuePool();

		//获取参数
		String TaskNo = (String)this.getAttribute("TaskNo");
		String CurUserID = (String)this.getAttribute("CurUserID");
		String ApplicantID = (String)this.getAttribute("ApplicantID");
		// One result-set variable is reused for every query, so each statement is closed before rs
		// is reassigned to the next query.
		ASResultSet rs = null;
        String ObjectNo     = null;     //对象号
        String ObjectType   = null;     //对象类型
        // FlowNo and PhaseNo start as empty strings, so the model query still runs, and finds
        // nothing, when no task row exists. ObjectNo and ObjectType stay null in that case.
        String FlowNo = "";
        String PhaseNo = "";
        ScriptObject Flow_Task = null;
        // Without a task number nothing can be looked up, so the method fails before touching the
        // database.
        if (TaskNo == null)
        {
        	throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
        	
        }else{
			Flow_Task = new ScriptObject();
            //把该流水号的所有信息放于对象中（flow_task）
			rs = Sqlca.getASResultSet(" select * from FLOW_TASK where SerialNo = '"+quote(TaskNo)+"' ");
			if (rs.next()) {
				Flow_Task.setAttribute("SERIALNO", rs.getString("SERIALNO"));
                // The chained assignments keep the object and flow keys in locals for the queries
                // that follow.
                Flow_Task.setAttribute("OBJECTNO", ObjectNo = rs.getString("OBJECTNO"));
                Flow_Task.setAttribute("OBJECTTYPE", ObjectType = rs.getString("OBJECTTYPE"));
                Flow_Task.setAttribute("RELATIVESERIALNO", rs.getString("RELATIVESERIALNO"));
                Flow_Task.setAttribute("FLOWNO", FlowNo = rs.getString("FLOWNO"));
                Flow_Task.setAttribute("FLOWNAME", rs.getString("FLOWNAME")); 
                Flow_Task.setAttribute("PHASENO", PhaseNo = rs.getString("PHASENO"));
                Flow_Task.setAttribute("PHASENAME", rs.getString("PHASENAME"));
                Flow_Task.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
                Flow_Task.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
                Flow_Task.setAttribute("USERID", rs.getString("USERID"));
                Flow_Task.setAttribute("USERNAME", rs.getString("USERNAME"));
                Flow_Task.setAttribute("ORGID", rs.getString("ORGID"));
                Flow_Task.setAttribute("ORGNAME", rs.getString("ORGNAME"));
                Flow_Task.setAttribute("BEGINTIME", rs.getString("BEGINTIME"));
                Flow_Task.setAttribute("ENDTIME", rs.getString("ENDTIME"));
                Flow_Task.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
                Flow_Task.setAttribute("PHASEACTION", rs.getString("PHASEACTION"));
                Flow_Task.setAttribute("PHASEOPINION", rs.getString("PHASEOPINION"));
                Flow_Task.setAttribute("PHASEOPINION1", rs.getString("PHASEOPINION1"));
                Flow_Task.setAttribute("PHASEOPINION2", rs.getString("PHASEOPINION2"));
                Flow_Task.setAttribute("PHASEOPINION3", rs.getString("PHASEOPINION3"));
                Flow_Task.setAttribute("PHASEOPINION4", rs.getString("PHASEOPINION4"));
                Flow_Task.setAttribute("CheckListResult", rs.getString("CheckListResult"));
                Flow_Task.setAttribute("AutoDecision", rs.getString("AutoDecision"));
                Flow_Task.setAttribute("RiskScanResult", rs.getString("RiskScanResult"));
			}
			// Closing here releases the statement before rs is pointed at the opinion query.
			rs.getStatement().close();
			//获取审批意见
			rs = Sqlca.getASResultSet(" select * from FLOW_OPINION where SerialNo = '"+quote(TaskNo)+"' ");
			if (rs.next()) {
				Flow_Task.setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
			}
			rs.getStatement().close();
			//把当前用户加入到--flow_task
			Flow_Task.setAttribute("CURUSERID", CurUserID);
			pool.setAttribute("Task", Flow_Task);//存入pool
		}
        
		ScriptObject FlowModel = new ScriptObject();
        // The phase model is matched on both flow number and phase number; no match leaves
        // FlowModel empty without an error.
        rs = Sqlca.getASResultSet(" select * from FLOW_MODEL where FlowNo = '"+quote(FlowNo)+"' and PhaseNo='"+quote(PhaseNo)+"'");
        if (rs.next()) {
            FlowModel.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
            FlowModel.setAttribute("PHASENAME", rs.getString("PHASENAME"));
            FlowModel.setAttribute("PHASEDESCRIBE", rs.getString("PHASEDESCRIBE"));
            FlowModel.setAttribute("PHASEATTRIBUTE", rs.getString("PHASEATTRIBUTE"));
            FlowModel.setAttribute("PRESCRIPT", rs.getString("PRESCRIPT"));
            FlowModel.setAttribute("INITSCRIPT", rs.getString("INITSCRIPT"));
            FlowModel.setAttribute("CHOICEDESCRIBE", rs.getString("CHOICEDESCRIBE"));
            FlowModel.setAttribute("CHOICESCRIPT", rs.getString("CHOICESCRIPT"));
            FlowModel.setAttribute("ACTIONDESCRIBE", rs.getString("ACTIONDESCRIBE"));
            FlowModel.setAttribute("ACTIONSCRIPT", rs.getString("ACTIONSCRIPT"));
            FlowModel.setAttribute("POSTSCRIPT", rs.getString("POSTSCRIPT"));
            FlowModel.setAttribute("ATTRIBUTE1", rs.getString("ATTRIBUTE1"));
            FlowModel.setAttribute("ATTRIBUTE2", rs.getString("ATTRIBUTE2"));
            FlowModel.setAttribute("ATTRIBUTE3", rs.getString("ATTRIBUTE3"));
            FlowModel.setAttribute("ATTRIBUTE4", rs.getString("ATTRIBUTE4"));
            FlowModel.setAttribute("ATTRIBUTE5", rs.getString("ATTRIBUTE5"));
            FlowModel.setAttribute("ATTRIBUTE6", rs.getString("ATTRIBUTE6"));
            FlowModel.setAttribute("ATTRIBUTE7", rs.getString("ATTRIBUTE7"));
            FlowModel.setAttribute("ATTRIBUTE8", rs.getString("ATTRIBUTE8"));
            FlowModel.setAttribute("ATTRIBUTE9", rs.getString("ATTRIBUTE9"));
            FlowModel.setAttribute("ATTRIBUTE10", rs.getString("ATTRIBUTE10"));
            FlowModel.setAttribute("AAENABLED", rs.getString("AAENABLED"));
            FlowModel.setAttribute("AAPOINTINITSCRIPT", rs.getString("AAPOINTINITSCRIPT"));
            FlowModel.setAttribute("AAPOINTCOMP", rs.getString("AAPOINTCOMP"));
            FlowModel.setAttribute("AAPOINTCOMPURL", rs.getString("AAPOINTCOMPURL"));
            FlowModel.setAttribute("STANDARDTIME1", rs.getString("STANDARDTIME1"));
            FlowModel.setAttribute("STANDARDTIME2", rs.getString("STANDARDTIME2"));
            FlowModel.setAttribute("COSTLOB", rs.getString("COSTLOB"));
            FlowModel.setAttribute("STRIPS", rs.getString("STRIPS"));
            FlowModel.setAttribute("CHECKLIST", rs.getString("CHECKLIST"));
            FlowModel.setAttribute("DECISIONSCRIPT", rs.getString("DECISIONSCRIPT"));
            FlowModel.setAttribute("RISKSCANRULE", rs.getString("RISKSCANRULE"));
            FlowModel.setAttribute("INPUTUSER", rs.getString("INPUTUSER"));
            FlowModel.setAttribute("INPUTTIME", rs.getString("INPUTTIME"));
            FlowModel.setAttribute("UPDATEUSER", rs.getString("UPDATEUSER"));
            FlowModel.setAttribute("UPDATETIME", rs.getString("UPDATETIME"));
            FlowModel.setAttribute("BUTTONSET", rs.getString("BUTTONSET"));
            FlowModel.setAttribute("REASONCODE", rs.getString("REASONCODE"));
            FlowModel.setAttribute("OPINIONCODE", rs.getString("OPINIONCODE"));
        }
       	rs.getStatement().close();
        pool.setAttribute("FlowModel", FlowModel);
        ScriptObject FlowObject = new ScriptObject();
        //获取业务流程基础信息表
        rs = Sqlca.getASResultSet(" select * from FLOW_OBJECT where ObjectNo = '"+quote(ObjectNo)+"' and ObjectType='"+quote(ObjectType)+"'");
        if (rs.next()) {
            FlowObject.setAttribute("OBJECTTYPE", rs.getString("OBJECTTYPE"));
            FlowObject.setAttribute("OBJECTNO", rs.getString("OBJECTNO"));
            FlowObject.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
            FlowObject.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
            FlowObject.setAttribute("FLOWNO", rs.getString("FLOWNO"));
            FlowObject.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
            FlowObject.setAttribute("PHASENO", rs.getString("PHASENO"));
            FlowObject.setAttribute("PHASENAME", rs.getString("PHASENAME"));
            FlowObject.setAttribute("OBJDESCRIBE", rs.getString("OBJDESCRIBE"));
            FlowObject.setAttribute("OBJATTRIBUTE1", rs.getString("OBJATTRIBUTE1"));
            FlowObject.setAttribute("OBJATTRIBUTE2", rs.getString("OBJATTRIBUTE2"));
            FlowObject.setAttribute("OBJATTRIBUTE3", rs.getString("OBJATTRIBUTE3"));
            FlowObject.setAttribute("OBJATTRIBUTE4", rs.getString("OBJATTRIBUTE4"));
            FlowObject.setAttribute("OBJATTRIBUTE5", rs.getString("OBJATTRIBUTE5"));
            FlowObject.setAttribute("ORGID", rs.getString("ORGID"));
            FlowObject.setAttribute("ORGNAME", rs.getString("ORGNAME"));
            FlowObject.setAttribute("USERID", rs.getString("USERID"));
            FlowObject.setAttribute("USERNAME", rs.getString("USERNAME"));
            FlowObject.setAttribute("INPUTDATE", rs.getString("INPUTDATE"));
            FlowObject.setAttribute("ARCHIVETIME", rs.getString("ARCHIVETIME"));
        }else{
            // Unlike the task and model lookups, a missing flow object is treated as fatal.
            throw new Exception("初始化脚本场景出错：没有找到流程对象[" + ObjectNo + "]");
        }
        rs.getStatement().close();
        pool.setAttribute("FlowObject", FlowObject);
        ScriptObject ContractChange = new ScriptObject();
        //此次业务变更申请项目基础表
        rs = Sqlca.getASResultSet(" select * from Loan_ChangeApply where ChangeSerialNo = '"+quote(ObjectNo)+"'");
        if (rs.next()) {
        		ContractChange.setAttribute("CHANGESERIALNO", rs.getString("CHANGESERIALNO"));
        		ContractChange.setAttribute("CUSTOMERID",rs.getString("CUSTOMERID"));
        		ContractChange.setAttribute("CUSTOMERNAME",rs.getString("CUSTOMERNAME"));
        		ContractChange.setAttribute("INPUTUSERID",rs.getString("INPUTUSERID"));
        		ContractChange.setAttribute("INPUTORGID",rs.getString("INPUTORGID"));
        		ContractChange.setAttribute("INPUTDATE",rs.getString("INPUTDATE"));
        }else{
            throw new Exception("初始化脚本场景出错：没有找到业务变更对象[" + ObjectNo + "]");
        }
        rs.getStatement().close();
        pool.setAttribute("CBChange", ContractChange);
        ScriptObject BusinessContract = new ScriptObject();
        //获取变更所关联合同的终审信息
        rs = Sqlca.getASResultSet(" select * from business_contract  bc"
        		+" where bc.serialno=(select lca.contractserialno from loan_changeapply lca where lca.changeserialno='"+quote(ObjectNo)+"') ");
        if(rs.next()){
            BusinessContract.setAttribute("FINALAPPROVEUSER",rs.getString("FINALAPPROVEUSER"));
            BusinessContract.setAttribute("FINALAPPROVEPHASENO",rs.getString("FINALAPPROVEPHASENO"));
        }else{
            // A change application with no matching contract row ends initialisation here.
            throw new Exception("初始化脚本场景出错：没有找到业务变更对象[" + ObjectNo + "]");
        }
        rs.getStatement().close();
        pool.setAttribute("BusinessContract", BusinessContract);
        IBizObject Customer = null;
        // The customer ID comes from the change application loaded above. Both null and the empty
        // string are rejected.
        String sCustomerID = (String)ContractChange.getAttribute("CUSTOMERID");
        if (sCustomerID == null || sCustomerID.equals("")){
            throw new Exception("没有在业务变更["+ObjectNo+"]的信息中找到客户ID!");
        }else{
            // The customer object is built by the factory under the "Individual" type. The name
            // and certificate fields set below are added to whatever the factory supplies.
            Customer = BizObjectFactory.getInstance().createBizObject(Sqlca,"Individual",sCustomerID); 
            // Columns are later read by position: 1 is CUSTOMERNAME and 2 is CERTID, so this
            // select order must be kept.
            String sSql = " select CUSTOMERNAME, CERTID from CUSTOMER_INFO where CustomerID = '"+quote(sCustomerID)+"'";
            rs = Sqlca.getASResultSet(sSql);
            if (rs.next()) {
            	//把全角括号和首个半角括号都转换为方括号
             	String sCUSTOMERNAME = "";
            	String sCERTID       = "";
            	int nIdx    = 0; //括号出现的位置
            	sCUSTOMERNAME = rs.getString(1);
            	// Every full-width bracket is replaced, but only the first half-width "(" and the
            	// first ")" are. For example, 张三（北京）(A) becomes 张三[北京](A), then 张三[北京][A), then
            	// 张三[北京][A]. By contrast, a(b)(c) ends as a[b](c).
            	sCUSTOMERNAME = sCUSTOMERNAME.replaceAll("（","[").replaceAll("）","]");
            	nIdx = sCUSTOMERNAME.indexOf("(");
            	if (nIdx >=0){
            		// The prefix up to the bracket is joined with "[" and the rest after it, so
            		// exactly one character is swapped.
            		sCUSTOMERNAME = sCUSTOMERNAME.substring(0,nIdx-0)+"["+sCUSTOMERNAME.substring(nIdx+1); 
            	}
            	nIdx = sCUSTOMERNAME.indexOf(")");
            	if (nIdx >=0){
            		sCUSTOMERNAME = sCUSTOMERNAME.substring(0,nIdx-0)+"]"+sCUSTOMERNAME.substring(nIdx+1); 
            	}
 
            	// The certificate ID goes through the same bracket conversion as the name.
            	sCERTID = rs.getString(2);
            	sCERTID = sCERTID.replaceAll("（","[").replaceAll("）","]");
         
            	nIdx = sCERTID.indexOf("(");
            	if (nIdx >=0){
            		sCERTID = sCERTID.substring(0,nIdx-0)+"["+sCERTID.substring(nIdx+1); 
            	}
            	nIdx = sCERTID.indexOf(")");
            	if (nIdx >=0){
            		sCERTID = sCERTID.substring(0,nIdx-0)+"]"+sCERTID.substring(nIdx+1); 
            	}
            	// These overrides are applied only when a CUSTOMER_INFO row exists. Otherwise the
            	// factory-built object is pooled as is.
            	Customer.setAttribute("FULLNAME",sCUSTOMERNAME);
            	Customer.setAttribute("CERTID",sCERTID);           	  
            }
            rs.getStatement().close();
            pool.setAttribute("Customer", Customer);
        }

		// Callers read the pooled objects by the six keys set above.
		return pool;
	}

	/**
	 * 将字符串中的单引号转义，用于SQL字符串常量
	 */
	private static String quote(String value) {
		// Doubles each single quote so the value stays inside its SQL string literal; for example,
		// O'Brien becomes O''Brien. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
