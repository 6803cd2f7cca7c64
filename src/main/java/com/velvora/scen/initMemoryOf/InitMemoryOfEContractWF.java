/*
 * Builds the in-memory scene for one contract approval task, keyed by the required TaskNo
 * attribute, as a value pool holding three script objects under the keys Task, FlowModel and
 * FlowObject. The FLOW_TASK row is read first because the other lookups are keyed by its FLOWNO,
 * PHASENO, OBJECTNO and OBJECTTYPE. The task object is then enriched with the PHASECHOICE recorded
 * in FLOW_OPINION, the caller's user ID and a needLawVerify flag from a script evaluation.
 * fillAttr turns each query's first row into a script object holding only the listed columns.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.ScriptObject;

/**
 * 初始化电子合同审批场景
 */
public class InitMemoryOfEContractWF extends Bizlet{

	/**
	 * Columns copied from the FLOW_TASK row into the Task object; fillAttr reads each name from
	 * the result set, so every entry must be a column the query returns.
	 */
	private static final String[] VAR_TASK =
	    {
	     "SERIALNO",
         "OBJECTNO",
         "OBJECTTYPE",
         "RELATIVESERIALNO",
         "FLOWNO",
         "FLOWNAME",
         "PHASENO",
         "PHASENAME",
         "PHASETYPE",
         "APPLYTYPE",
         "USERID",
         "USERNAME",
         "ORGID",
         "ORGNAME",
         "BEGINTIME",
         "ENDTIME",
         "PHASECHOICE",
         "PHASEACTION",
         "PHASEOPINION",
         "PHASEOPINION1",
         "PHASEOPINION2",
         "PHASEOPINION3",
         "PHASEOPINION4",
         "CheckListResult",
         "AutoDecision",
         "RiskScanResult"
	    };
	
	/**
	 * Columns of the FLOW_MODEL phase row exposed as FlowModel, including the script and attribute
	 * fields of the phase.
	 */
	private static final String[] VAR_MODEL =
	    {
		 "PHASETYPE",
         "PHASENAME",
         "PHASEDESCRIBE",
         "PHASEATTRIBUTE",
         "PRESCRIPT",
         "INITSCRIPT",
         "CHOICEDESCRIBE",
         "CHOICESCRIPT",
         "ACTIONDESCRIBE",
         "ACTIONSCRIPT",
         "POSTSCRIPT",
         "ATTRIBUTE1",
         "ATTRIBUTE2",
         "ATTRIBUTE3",
         "ATTRIBUTE4",
         "ATTRIBUTE5",
         "ATTRIBUTE6",
         "ATTRIBUTE7",
         "ATTRIBUTE8",
         "ATTRIBUTE9",
         "ATTRIBUTE10",
         "AAENABLED",
         "AAPOINTINITSCRIPT",
         "AAPOINTCOMP",
         "AAPOINTCOMPURL",
         "STANDARDTIME1",
         "STANDARDTIME2",
         "COSTLOB",
         "STRIPS",
         "CHECKLIST",
         "DECISIONSCRIPT",
         "RISKSCANRULE",
         "INPUTUSER",
         "INPUTTIME",
         "UPDATEUSER",
         "UPDATETIME",
         "BUTTONSET",
         "REASONCODE",
         "OPINIONCODE"
	    };
	
	/**
	 * Columns of the FLOW_OBJECT row exposed as FlowObject.
	 */
	private static final String[] VAR_OBJECT =
        {
		 "OBJECTTYPE",
         "OBJECTNO",
         "PHASETYPE",
         "APPLYTYPE",
         "FLOWNO",
         "FLOWNAME",
         "PHASENO",
         "PHASENAME",
         "OBJDESCRIBE",
         "OBJATTRIBUTE1",
         "OBJATTRIBUTE2",
         "OBJATTRIBUTE3",
         "OBJATTRIBUTE4",
         "OBJATTRIBUTE5",
         "ORGID",
         "ORGNAME",
         "USERID",
         "USERNAME",
         "INPUTDATE",
         "ARCHIVETIME"
        };

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool valuePool = new ASValuePool();

		String sTaskNo = (String)getAttribute("TaskNo");
		// CurUserID is not checked and is stored on the task as received, even when null.
		String sCurUserID = (String)getAttribute("CurUserID");									
		String objectNo = null;
		String sFlowNo = "";
		String sPhaseNo = "";
		String sObjectType = null;
		if(sTaskNo == null)
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		
		ScriptObject task = null;
		ScriptObject flowModel = null;
		ScriptObject flowObject = null;
		
		// escapeSql doubles single quotes, so a task number such as A'1 becomes the literal
		// 'A''1'.
		task = fillAttr(Sqlca,"select * from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ",VAR_TASK);
		objectNo = (String)task.getAttribute("OBJECTNO");
		sObjectType = (String)task.getAttribute("OBJECTTYPE");
		sFlowNo = (String)task.getAttribute("FLOWNO");
		sPhaseNo = (String)task.getAttribute("PHASENO");
		
		//拿到原来的审批结果
		ASResultSet rs = Sqlca.getASResultSet("select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ");
		// Only the first opinion row is used; with no row, PHASECHOICE keeps the value read from
		// FLOW_TASK.
		if(rs.next()){
			task.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
		}
		// The statement is closed before the next query runs on the same transaction.
		rs.getStatement().close();
		
		task.setAttribute("CURUSERID", sCurUserID);
		
		// The object number is spliced into the script call text, and the result is read as an
		// int: any value above zero sets needLawVerify to Y, while zero or a negative value sets
		// N.
		int r=(new AmarInterpreter()).explain(Sqlca, "!独立合同审批.是否需要法律审核("+objectNo+")").intValue();
		
		if(r>0)
			task.setAttribute("needLawVerify", "Y");
		else
			task.setAttribute("needLawVerify", "N");
		
		valuePool.setAttribute("Task", task);
		
		// The model row is matched on both flow and phase, so it describes the task's current
		// phase.
		flowModel = fillAttr(Sqlca,"select * from FLOW_MODEL where FlowNo = '"+escapeSql(sFlowNo)+"' and PhaseNo='"+escapeSql(sPhaseNo)+"'",VAR_MODEL);
		valuePool.setAttribute("FlowModel", flowModel);
		
		flowObject = fillAttr(Sqlca,"select * from FLOW_OBJECT where ObjectNo = '"+escapeSql(objectNo)+"' and ObjectType='"+escapeSql(sObjectType)+"'",VAR_OBJECT);
		valuePool.setAttribute("FlowObject", flowObject);
			
		return valuePool;
	}
	
	
	/**
	 * 将查询结果对象化
	 * 
	 * @param Sqlca
	 *            DB
	 * @param sql
	 *            String
	 * @param attrs
	 *            String[]
	 * @throws Exception
	 * @return ScriptObject
	 */
	private ScriptObject fillAttr(Transaction Sqlca,String sql, String[] attrs) throws Exception {
		// Only the first row is copied: for each name in attrs the column's string value is stored
		// under that name, and an empty result returns an object with no attributes set.
		ScriptObject obj = new ScriptObject();
		ASResultSet rs = Sqlca.getASResultSet(sql);
		if (rs.next())
			for (int i = 0; i < attrs.length; i++)
				obj.setAttribute(attrs[i], rs.getString(attrs[i]));
		rs.getStatement().close();
		return obj;
	}
	
	/**
	 * Null passes through as null, which string concatenation then renders as the text null inside
	 * the quoted literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
