/*
 * Builds a scenario memory for one workflow task. It reads rows from FLOW_TASK, FLOW_OPINION,
 * FLOW_MODEL, FLOW_OBJECT and PAMS_ASSET_INFO into ScriptObjects and returns them in an
 * ASValuePool under the keys Task, FlowModel, FlowObject and Asset. The order of the queries
 * matters, because the task row supplies the flow number, phase number, object number and object
 * type that key every later lookup. Of the missing inputs, only a missing TaskNo attribute or a
 * missing FLOW_OBJECT row aborts with an exception; other missing rows leave their object empty or
 * at its defaults. An authorization flag is added to the flow object: GetFlowPoolPa computes it
 * for phase roles A02, A03 and A04, and it is otherwise fixed at "1".
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetFlowPoolPa;
import com.velvora.script.ScriptObject;

//装入不良资产的工作流场景
public class InitMemoryOfPDAManageWF extends Bizlet  {

	/**
	 * Reads TaskNo and CurUserID from the bizlet's attributes, which must be set before the call;
	 * TaskNo is required, while a null CurUserID is stored as CURUSERID and passed on as UserID
	 * unchanged.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		ASValuePool scenMemory = new ASValuePool();
		String sTaskNo = (String)this.getAttribute("TaskNo");
		String curUserID = (String)this.getAttribute("CurUserID");
		ASResultSet rs = null;
		ScriptObject Task = null;
		ScriptObject FlowModel = null;
		ScriptObject FlowObject = null;
		
		// Both stay "" if no task row matches, so the FLOW_MODEL query then looks for FlowNo = ''
		// and PhaseNo = ''.
		String sFlowNo = "";
		String sPhaseNo = "";
		String sSql = "";
		// Only null is rejected; an empty TaskNo goes on to the queries and simply matches no task
		// row.
		if(sTaskNo == null){
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		}
		// These stay null if no task row is found; quote then returns null, and string
		// concatenation puts the text null inside the quotes of the FLOW_OBJECT and
		// PAMS_ASSET_INFO queries.
		String sObjectNo = null;
		String sObjectType = null;
		//获取当前日期（结果未使用）
		Sqlca.getString("SELECT curdeductdate from ploan_setup");

		//任务对象
		Task = new ScriptObject();
		// The task number is escaped with quote before it is spliced into the SQL literal, as is
		// every other value put into a query here.
		sSql = "select * from FLOW_TASK where SerialNo = '" + quote(sTaskNo) + "' ";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching row is read; the object number, object type, flow number and
		// phase number are kept in locals because the later queries are keyed on them.
		if(rs.next()){
			Task.setAttribute("SERIALNO",rs.getString("SERIALNO"));
			sObjectNo = rs.getString("OBJECTNO");
			Task.setAttribute("OBJECTNO",sObjectNo);
			sObjectType = rs.getString("OBJECTTYPE");
			Task.setAttribute("OBJECTTYPE",sObjectType);
			Task.setAttribute("RELATIVESERIALNO",rs.getString("RELATIVESERIALNO"));
			sFlowNo = rs.getString("FLOWNO");
			Task.setAttribute("FLOWNO",sFlowNo);
			Task.setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
			sPhaseNo = rs.getString("PHASENO");
			Task.setAttribute("PHASENO",sPhaseNo);
			Task.setAttribute("PHASENAME",rs.getString("PHASENAME"));
			Task.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
			Task.setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
			Task.setAttribute("USERID",rs.getString("USERID"));
			Task.setAttribute("USERNAME",rs.getString("USERNAME"));
			Task.setAttribute("ORGID",rs.getString("ORGID"));
			Task.setAttribute("ORGNAME",rs.getString("ORGNAME"));
			Task.setAttribute("BEGINTIME",rs.getString("BEGINTIME"));
			Task.setAttribute("ENDTIME",rs.getString("ENDTIME"));
			Task.setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
			Task.setAttribute("PHASEACTION",rs.getString("PHASEACTION"));
			Task.setAttribute("PHASEOPINION",rs.getString("PHASEOPINION"));
			Task.setAttribute("PHASEOPINION1",rs.getString("PHASEOPINION1"));
			Task.setAttribute("PHASEOPINION2",rs.getString("PHASEOPINION2"));
			Task.setAttribute("PHASEOPINION3",rs.getString("PHASEOPINION3"));
			Task.setAttribute("PHASEOPINION4",rs.getString("PHASEOPINION4"));
			Task.setAttribute("CheckListResult",rs.getString("CheckListResult"));
			Task.setAttribute("AutoDecision",rs.getString("AutoDecision"));
			Task.setAttribute("RiskScanResult",rs.getString("RiskScanResult"));
			//默认值，如有流程意见则在下面覆盖
			Task.setAttribute("CONDITIONFLAG3","");
			Task.setAttribute("BusinessSum","0");
		}
		// Closes the statement behind this result set before rs is reassigned to the next query;
		// the same close follows each of the five queries.
		rs.getStatement().close();
		//如果任务对象里记录了流程变量，则用流程变量覆盖任务对象里的值
		sSql = "select * from FLOW_OPINION where SerialNo = '" + quote(sTaskNo) + "' ";
		rs = Sqlca.getASResultSet(sSql);
		// The opinion row is matched on the task's own serial number. When it exists, its
		// PHASECHOICE replaces the one from FLOW_TASK, and BUSINESSSUM is stored as read, so it
		// replaces the "0" default whatever the column holds. If only an opinion row exists, Task
		// gets just these three values plus CURUSERID.
		if(rs.next()){
			Task.setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
			Task.setAttribute("CONDITIONFLAG3",DataConvert.toString(rs.getString("CONDITIONFLAG3")));
			Task.setAttribute("BusinessSum",rs.getString("BUSINESSSUM"));
		}
		rs.getStatement().close();
		// Set after both queries so that neither one can overwrite the caller's user ID.
		Task.setAttribute("CURUSERID", curUserID);

		scenMemory.setAttribute("Task", Task);

		//流程模型对象
		FlowModel = new ScriptObject();
		// The model row is matched on both the flow number and the phase number; with no match
		// FlowModel stays empty, which later makes the role "" and the authorization flag "1".
		sSql = "select * from FLOW_MODEL where FlowNo = '" + quote(sFlowNo) + "' and PhaseNo='"+quote(sPhaseNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			FlowModel.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
			FlowModel.setAttribute("PHASENAME",rs.getString("PHASENAME"));
			FlowModel.setAttribute("PHASEDESCRIBE",rs.getString("PHASEDESCRIBE"));
			FlowModel.setAttribute("PHASEATTRIBUTE",rs.getString("PHASEATTRIBUTE"));
			FlowModel.setAttribute("PRESCRIPT",rs.getString("PRESCRIPT"));
			FlowModel.setAttribute("INITSCRIPT",rs.getString("INITSCRIPT"));
			FlowModel.setAttribute("CHOICEDESCRIBE",rs.getString("CHOICEDESCRIBE"));
			FlowModel.setAttribute("CHOICESCRIPT",rs.getString("CHOICESCRIPT"));
			FlowModel.setAttribute("ACTIONDESCRIBE",rs.getString("ACTIONDESCRIBE"));
			FlowModel.setAttribute("ACTIONSCRIPT",rs.getString("ACTIONSCRIPT"));
			FlowModel.setAttribute("POSTSCRIPT",rs.getString("POSTSCRIPT"));
			FlowModel.setAttribute("ATTRIBUTE1",rs.getString("ATTRIBUTE1"));
			FlowModel.setAttribute("ATTRIBUTE2",rs.getString("ATTRIBUTE2"));
			FlowModel.setAttribute("ATTRIBUTE3",rs.getString("ATTRIBUTE3"));
			FlowModel.setAttribute("ATTRIBUTE4",rs.getString("ATTRIBUTE4"));
			FlowModel.setAttribute("ATTRIBUTE5",rs.getString("ATTRIBUTE5"));
			FlowModel.setAttribute("ATTRIBUTE6",rs.getString("ATTRIBUTE6"));
			FlowModel.setAttribute("ATTRIBUTE7",rs.getString("ATTRIBUTE7"));
			FlowModel.setAttribute("ATTRIBUTE8",rs.getString("ATTRIBUTE8"));
			FlowModel.setAttribute("ATTRIBUTE9",rs.getString("ATTRIBUTE9"));
			FlowModel.setAttribute("ATTRIBUTE10",rs.getString("ATTRIBUTE10"));
			FlowModel.setAttribute("AAENABLED",rs.getString("AAENABLED"));
			FlowModel.setAttribute("AAPOINTINITSCRIPT",rs.getString("AAPOINTINITSCRIPT"));
			FlowModel.setAttribute("AAPOINTCOMP",rs.getString("AAPOINTCOMP"));
			FlowModel.setAttribute("AAPOINTCOMPURL",rs.getString("AAPOINTCOMPURL"));
			FlowModel.setAttribute("STANDARDTIME1",rs.getString("STANDARDTIME1"));
			FlowModel.setAttribute("STANDARDTIME2",rs.getString("STANDARDTIME2"));
			FlowModel.setAttribute("COSTLOB",rs.getString("COSTLOB"));
			FlowModel.setAttribute("STRIPS",rs.getString("STRIPS"));
			FlowModel.setAttribute("CHECKLIST",rs.getString("CHECKLIST"));
			FlowModel.setAttribute("DECISIONSCRIPT",rs.getString("DECISIONSCRIPT"));
			FlowModel.setAttribute("RISKSCANRULE",rs.getString("RISKSCANRULE"));
			FlowModel.setAttribute("INPUTUSER",rs.getString("INPUTUSER"));
			FlowModel.setAttribute("INPUTTIME",rs.getString("INPUTTIME"));
			FlowModel.setAttribute("UPDATEUSER",rs.getString("UPDATEUSER"));
			FlowModel.setAttribute("UPDATETIME",rs.getString("UPDATETIME"));
			FlowModel.setAttribute("BUTTONSET",rs.getString("BUTTONSET"));
			FlowModel.setAttribute("REASONCODE",rs.getString("REASONCODE"));		
			FlowModel.setAttribute("OPINIONCODE", rs.getString("OPINIONCODE"));
		}
		rs.getStatement().close();
		scenMemory.setAttribute("FlowModel", FlowModel);
		
		//流程对象
		FlowObject = new ScriptObject();
		sSql = "select * from FLOW_OBJECT where ObjectNo = '" + quote(sObjectNo) + "' and ObjectType='"+quote(sObjectType)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			FlowObject.setAttribute("OBJECTTYPE",rs.getString("OBJECTTYPE"));
			FlowObject.setAttribute("OBJECTNO",rs.getString("OBJECTNO"));
			FlowObject.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
			FlowObject.setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
			FlowObject.setAttribute("FLOWNO",rs.getString("FLOWNO"));
			FlowObject.setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
			FlowObject.setAttribute("PHASENO",rs.getString("PHASENO"));
			FlowObject.setAttribute("PHASENAME",rs.getString("PHASENAME"));
			FlowObject.setAttribute("OBJDESCRIBE",rs.getString("OBJDESCRIBE"));
			FlowObject.setAttribute("OBJATTRIBUTE1",rs.getString("OBJATTRIBUTE1"));
			FlowObject.setAttribute("OBJATTRIBUTE2",rs.getString("OBJATTRIBUTE2"));
			FlowObject.setAttribute("OBJATTRIBUTE3",rs.getString("OBJATTRIBUTE3"));
			FlowObject.setAttribute("OBJATTRIBUTE4",rs.getString("OBJATTRIBUTE4"));
			FlowObject.setAttribute("OBJATTRIBUTE5",rs.getString("OBJATTRIBUTE5"));
			FlowObject.setAttribute("ORGID",rs.getString("ORGID"));
			FlowObject.setAttribute("ORGNAME",rs.getString("ORGNAME"));
			FlowObject.setAttribute("USERID",rs.getString("USERID"));
			FlowObject.setAttribute("USERNAME",rs.getString("USERNAME"));
			FlowObject.setAttribute("INPUTDATE",rs.getString("INPUTDATE"));
			FlowObject.setAttribute("ARCHIVETIME",rs.getString("ARCHIVETIME"));
		}
		else {
			// The flow object is the one record whose absence stops initialization; the message
			// carries the object number, which reads null when no task row was found.
			throw new Exception("初始化脚本场景出错：没有找到流程对象["+sObjectNo+"]");
		}
		rs.getStatement().close();
		
		//取阶段角色，A02、A03、A04需要判断objectno是不是在他的待办内
		String sRole = (String)FlowModel.getAttribute("ATTRIBUTE9");
		// An absent ATTRIBUTE9 becomes "" so the equals checks below cannot throw; for example,
		// null or "B01" keeps the flag at "1", while "A03" triggers the pool check.
		if(sRole == null) sRole = "";
			
		String sAuthFlag = "1"; //默认都有权限起作用
		if(sRole.equals("A02") || sRole.equals("A03") || sRole.equals("A04")){
			
			// GetFlowPoolPa is given a fixed object type, CBCreditApply, together with the object
			// number, the role and the current user, and it runs on the same Sqlca transaction.
			Bizlet bzlet = new GetFlowPoolPa();
			
			//输入参数
			bzlet.setAttribute("ObjectType","CBCreditApply");
			bzlet.setAttribute("ObjectNo",sObjectNo);
			bzlet.setAttribute("Role",sRole);
			bzlet.setAttribute("UserID",curUserID);
			// The string form of the bizlet's run result replaces the default flag.
			sAuthFlag = bzlet.run(Sqlca).toString();
		}
		// The flag is stored on FlowObject before the object is placed in the pool, so the
		// FlowObject entry returned to the caller carries it.
		FlowObject.setAttribute("AUTHFLAG", sAuthFlag);
		
		// Writes the role, user, object number and flag, each between == markers, to standard
		// output on every call.
		System.out.println("=="+sRole+"=="+curUserID+"=="+sObjectNo+"=="+sAuthFlag+"==");
		
		scenMemory.setAttribute("FlowObject", FlowObject);

		//不良资产信息
		ScriptObject AssetInfo = new ScriptObject();
		// The asset row is matched on its SerialNo against the task's object number; unlike the
		// flow object, a missing asset row throws nothing and leaves Asset empty.
		sSql = "select * from PAMS_ASSET_INFO where SerialNo = '" + quote(sObjectNo) + "'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			AssetInfo.setAttribute("SERIALNO",rs.getString("SERIALNO"));
			AssetInfo.setAttribute("ASSETATTRIBUTE",rs.getString("ASSETATTRIBUTE"));
			AssetInfo.setAttribute("ASSETNAME",rs.getString("ASSETNAME"));
			AssetInfo.setAttribute("ASSETTYPE",rs.getString("ASSETTYPE"));
			AssetInfo.setAttribute("ASSETREGION",rs.getString("ASSETREGION"));
			AssetInfo.setAttribute("ASSETAMOUNT",rs.getString("ASSETAMOUNT"));
			AssetInfo.setAttribute("CURRENCY",rs.getString("CURRENCY"));
			AssetInfo.setAttribute("PAYDAY",rs.getString("PAYDAY"));
			AssetInfo.setAttribute("INACCONTDATE",rs.getString("INACCONTDATE"));
			AssetInfo.setAttribute("PAYTYPE",rs.getString("PAYTYPE"));
			AssetInfo.setAttribute("INTOCASHSUM",rs.getString("INTOCASHSUM"));
			AssetInfo.setAttribute("ASSETLOCATION",rs.getString("ASSETLOCATION"));
			AssetInfo.setAttribute("TRANSFERSTATUS",rs.getString("TRANSFERSTATUS"));
			AssetInfo.setAttribute("NOTTRANSFERSTATUS",rs.getString("NOTTRANSFERSTATUS"));
			AssetInfo.setAttribute("NOTTRANSFERREASONS",rs.getString("NOTTRANSFERREASONS"));		
			AssetInfo.setAttribute("ASSETKEEPER",rs.getString("ASSETKEEPER"));
			AssetInfo.setAttribute("OTHERPROPERTYORG",rs.getString("OTHERPROPERTYORG"));
			AssetInfo.setAttribute("PROPERTYNO",rs.getString("PROPERTYNO"));
			AssetInfo.setAttribute("PROPERTYORG",rs.getString("PROPERTYORG"));
			AssetInfo.setAttribute("LANDOWNERNO",rs.getString("LANDOWNERNO"));
			AssetInfo.setAttribute("SHELVESNO",rs.getString("SHELVESNO"));
			AssetInfo.setAttribute("GROUNDPURPOSE",rs.getString("GROUNDPURPOSE"));
			AssetInfo.setAttribute("GROUNDCHARACTER",rs.getString("GROUNDCHARACTER"));
			AssetInfo.setAttribute("CONSTRUCTINGORNOT",rs.getString("CONSTRUCTINGORNOT"));
			AssetInfo.setAttribute("SHUTDOWNORNOT",rs.getString("SHUTDOWNORNOT"));
			AssetInfo.setAttribute("SHUTDOWNDATE",rs.getString("SHUTDOWNDATE"));
			AssetInfo.setAttribute("HANDOVERDESC",rs.getString("HANDOVERDESC"));
			AssetInfo.setAttribute("ATTACHMENTORNOT",rs.getString("ATTACHMENTORNOT"));
			AssetInfo.setAttribute("ATTACHMENTNAME",rs.getString("ATTACHMENTNAME"));
			AssetInfo.setAttribute("ATTACHMENTAREA",rs.getString("ATTACHMENTAREA"));
			AssetInfo.setAttribute("ANNUALORNOT",rs.getString("ANNUALORNOT"));
			AssetInfo.setAttribute("NETVALUE",rs.getString("NETVALUE"));
			AssetInfo.setAttribute("PERSHAREVALUE",rs.getString("PERSHAREVALUE"));
			AssetInfo.setAttribute("ENDDATE",rs.getString("ENDDATE"));
			AssetInfo.setAttribute("MARKETORNOT",rs.getString("MARKETORNOT"));
			AssetInfo.setAttribute("REMARK",rs.getString("REMARK"));
			AssetInfo.setAttribute("APPLYUSERID",rs.getString("APPLYUSERID"));
			AssetInfo.setAttribute("INPUTDATE",rs.getString("INPUTDATE"));
			AssetInfo.setAttribute("UPDATEDATE",rs.getString("UPDATEDATE"));
			AssetInfo.setAttribute("ORGID",rs.getString("ORGID"));
			AssetInfo.setAttribute("BAR_CODE_NO",rs.getString("BAR_CODE_NO"));
		}
		rs.getStatement().close();
		scenMemory.setAttribute("Asset", AssetInfo);
		
		// The returned pool holds four entries: Task, FlowModel, FlowObject and Asset.
		return scenMemory;
	}

	//SQL字符串常量中的单引号转义
	private static String quote(String value) {
		// Doubles each single quote so the value stays inside one SQL string literal, so a'b
		// becomes a''b; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
