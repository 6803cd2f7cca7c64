/*
 * Builds a pool of named script objects describing one workflow task, starting from a task number.
 * The task row is read first, then its phase choice is overlaid from the opinion table. The task's
 * flow and phase numbers select the phase model, and its object number and type select the flow
 * object, so those lookups must come after the task read. A contract business object and the
 * applicant's individual record are then created and stored beside them, and every value placed in
 * a query passes through escapeSql first.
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
 * Bizlet whose inputs come in as named attributes (TaskNo, CurUserID, ApplicantID) and whose
 * result is the value pool returned by run.
 */
public class InitMemoryOfCBContractWF extends Bizlet
{

	/**
	 * Returns the pool under the keys Task, FlowModel, FlowObject, Contract and Customer; each
	 * result set's statement is closed before the next query reuses rs.
	 */
	public Object run(Transaction sqlca) throws Exception
	{
		// Collects every object built below; callers read them back by key.
		ASValuePool as = new ASValuePool();
		
		String sTaskNo = (String)this.getAttribute("TaskNo"); 
		String sCurUserID = (String)this.getAttribute("CurUserID"); 
		String sApplicantID = (String)this.getAttribute("ApplicantID"); 
		
		IBizObject curIBizObject=null;
		ASResultSet rs = null; 
		String sFlowNo = "", sPhaseNo = "";
		IBizObject Customer = null;
		// TaskNo is the only input that is required; CurUserID and ApplicantID may be null.
		if(sTaskNo==null) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
	 	
		String sObjectNo = null, sObjectType = null;
		ScriptObject Task = new ScriptObject(); 
		// If no task row matches, Task stays empty and sObjectNo, sObjectType, sFlowNo and
		// sPhaseNo keep their initial values, which then feed the later lookups.
		rs = sqlca.getASResultSet("select * from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ");
		if(rs.next())
		{
			Task.setAttribute("SERIALNO", rs.getString("SERIALNO"));
			// The assignments inside these calls capture the keys used by the FLOW_OBJECT and
			// FLOW_MODEL queries below.
			Task.setAttribute("OBJECTNO",sObjectNo= rs.getString("OBJECTNO"));
			Task.setAttribute("OBJECTTYPE",sObjectType= rs.getString("OBJECTTYPE"));
			Task.setAttribute("RELATIVESERIALNO", rs.getString("RELATIVESERIALNO"));
			Task.setAttribute("FLOWNO",sFlowNo= rs.getString("FLOWNO"));
			Task.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
			Task.setAttribute("PHASENO", sPhaseNo=rs.getString("PHASENO"));
			Task.setAttribute("PHASENAME", rs.getString("PHASENAME"));
			Task.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			Task.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
			Task.setAttribute("USERID", rs.getString("USERID"));
			Task.setAttribute("USERNAME", rs.getString("USERNAME"));
			Task.setAttribute("ORGID", rs.getString("ORGID"));
			Task.setAttribute("ORGNAME", rs.getString("ORGNAME"));
			Task.setAttribute("BEGINTIME", rs.getString("BEGINTIME"));
			Task.setAttribute("ENDTIME", rs.getString("ENDTIME"));
			Task.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
			Task.setAttribute("PHASEACTION", rs.getString("PHASEACTION"));
			Task.setAttribute("PHASEOPINION", rs.getString("PHASEOPINION"));
			Task.setAttribute("PHASEOPINION1", rs.getString("PHASEOPINION1"));
			Task.setAttribute("PHASEOPINION2", rs.getString("PHASEOPINION2"));
			Task.setAttribute("PHASEOPINION3", rs.getString("PHASEOPINION3"));
			Task.setAttribute("PHASEOPINION4", rs.getString("PHASEOPINION4"));
			Task.setAttribute("CheckListResult", rs.getString("CheckListResult"));
			Task.setAttribute("AutoDecision", rs.getString("AutoDecision"));
			Task.setAttribute("RiskScanResult", rs.getString("RiskScanResult"));
		}	
		rs.getStatement().close();	
		// Looked up with the same serial number as the task; when a row exists, its PHASECHOICE
		// replaces the one copied from FLOW_TASK.
		rs = sqlca.getASResultSet("select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ");
		if(rs.next()){
			Task.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
		}
		rs.getStatement().close();
		// Set after both reads, so the caller's user ID is stored even when no task row was found.
		Task.setAttribute("CURUSERID", sCurUserID);
		as.setAttribute("Task", Task);	
		
		ScriptObject FlowModel = new ScriptObject(); 
		// A missing model row is not an error; FlowModel is then stored with no attributes.
		rs = sqlca.getASResultSet("select * from FLOW_MODEL where FlowNo = '"+escapeSql(sFlowNo)+"' and PhaseNo='"+escapeSql(sPhaseNo)+"'");
		if(rs.next())
		{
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
		as.setAttribute("FlowModel", FlowModel);	

		ScriptObject FlowObject = new ScriptObject(); 
		// Unlike the model lookup, a missing flow object row aborts the run with an exception
		// naming the object number.
		rs = sqlca.getASResultSet("select * from FLOW_OBJECT where ObjectNo = '"+escapeSql(sObjectNo)+"' and ObjectType='"+escapeSql(sObjectType)+"'");
		if(rs.next())
		{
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
		}
		else throw new Exception("初始化脚本场景出错：没有找到流程对象["+sObjectNo+"]");
		rs.getStatement().close();	
		as.setAttribute("FlowObject", FlowObject);	

		// The flow object number doubles as the key of the CBContractApply business object.
		IBizObject Contract = BizObjectFactory.getInstance().createBizObject(sqlca, "CBContractApply", sObjectNo); 
		as.setAttribute("Contract", Contract);	
		
		//----------获得Customer
		String sCustomerID = "";
		// A non-empty ApplicantID takes precedence; otherwise the customer comes from the
		// contract's CUSTOMERID attribute.
		if(sApplicantID!=null&&!sApplicantID.equals(""))
			sCustomerID = sApplicantID;
		else{
			sCustomerID = (String)Contract.getAttribute("CUSTOMERID");
		}
		// Both null and the empty string fail here, so the Individual lookup always receives a
		// non-empty ID.
		if(sCustomerID==null||sCustomerID.equals("")) throw new Exception("没有在合同["+sObjectNo+"]的信息中找到客户ID!");
		// Created before the name query, so Customer is still stored even if CUSTOMER_INFO has no
		// row; FULLNAME and CERTID are then not overwritten.
		IBizObject ApplicantIndividual = BizObjectFactory.getInstance().createBizObject(sqlca, "Individual", sCustomerID); 
		rs = sqlca.getASResultSet("select CUSTOMERNAME, CERTID from CUSTOMER_INFO where CustomerID = '"+escapeSql(sCustomerID)+"'");
		if(rs.next())
		{
			int CurPos=0;
			int AbsPos1=0;
			int AbsPos2=0;
			// Full-width brackets are turned into square brackets first. Only the first ASCII "("
			// and the first ")" are then converted. Since CurPos is 0, the substring end is just
			// the bracket's index. Example: "Ab(c)" has "(" at 2, giving "Ab" + "[" + "c)" =
			// "Ab[c)". Then ")" is found at 4, giving "Ab[c" + "]" + "" = "Ab[c]".
			String sCustomerName = rs.getString(1).replaceAll("（", "[").replaceAll("）", "]");
			AbsPos1=sCustomerName.indexOf("(",CurPos);
			if(AbsPos1>=0) 
			{
				sCustomerName = sCustomerName.substring(CurPos,AbsPos1-CurPos)+"["+sCustomerName.substring(AbsPos1+1);
			}
			// Searched again from the start, because the "(" replacement above has already rebuilt
			// the string.
			AbsPos2=sCustomerName.indexOf(")",CurPos);
			if(AbsPos2>=0) 
			{
				sCustomerName = sCustomerName.substring(CurPos,AbsPos2-CurPos)+"]"+sCustomerName.substring(AbsPos2+1);
			}
			
			// The certificate ID gets the same bracket rewriting as the name, column 2 of the
			// two-column select.
			String sCertID = rs.getString(2).replaceAll("（", "[").replaceAll("）", "]");
			AbsPos1=sCertID.indexOf("(",CurPos);
			if(AbsPos1>=0) 
			{
				sCertID = sCertID.substring(CurPos,AbsPos1-CurPos)+"["+sCertID.substring(AbsPos1+1);
			}
			AbsPos2=sCertID.indexOf(")",CurPos);
			if(AbsPos2>=0) 
			{
				sCertID = sCertID.substring(CurPos,AbsPos2-CurPos)+"]"+sCertID.substring(AbsPos2+1);
			}
			
			// The rewritten values overwrite whatever the Individual object loaded for these
			// attributes.
			ApplicantIndividual.setAttribute("FULLNAME",sCustomerName);
			ApplicantIndividual.setAttribute("CERTID",sCertID);
		}
		rs.getStatement().close();	

		// Stored under Customer although it is built as an Individual business object.
		as.setAttribute("Customer", ApplicantIndividual);
		 
		return as;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal; null stays null
	private static String escapeSql(String value)
	{
		// String.replace swaps every occurrence, so "O'Neil" becomes "O''Neil".
		return value==null ? null : value.replace("'", "''");
	}
}
