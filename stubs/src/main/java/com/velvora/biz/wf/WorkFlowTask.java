/*
 * Stand-in for the platform's workflow task (com.velvora.biz.wf.WorkFlowTask), a plain form of the flow engine: a
 * FLOW_TASK row. getActionList evaluates the phase's FLOW_MODEL.ActionScript with the task's interpreter (the actions,
 * comma-separated); commitAction evaluates the phase's FLOW_MODEL.PostScript (the next phase number), ends this task
 * with the action, opens the next phase's task (RelativeSerialNo = this task, UserID = the action's first word) and
 * moves FLOW_OBJECT to that phase.
 */
package com.velvora.biz.wf;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.SqlObject;
import com.velvora.script.AmarInterpreter;

/**
 * Loads one FLOW_TASK row into public fields and fails when the serial number is absent.
 * ActionScript and PostScript come from the FLOW_MODEL row of the task's flow and phase and run
 * through the given interpreter, and an empty script counts as none. commitAction stamps this
 * task's end and action, inserts the next phase's task with the action's first word as UserID, and
 * moves FLOW_OBJECT, all on the caller's transaction.
 */
public class WorkFlowTask {
	public String SerialNo = "";
	public String ObjectType = "";
	public String ObjectNo = "";
	public String FlowNo = "";
	public String PhaseNo = "";
	private final AmarInterpreter interpreter;

	public WorkFlowTask(Transaction Sqlca, AmarInterpreter interpreter, String serialNo) throws Exception {
		this.interpreter = interpreter;
		String[][] r = Sqlca.getStringMatrix(new SqlObject("select SerialNo,ObjectType,ObjectNo,FlowNo,PhaseNo from FLOW_TASK where SerialNo = :SerialNo")
				.setParameter("SerialNo", serialNo));
		if (r.length == 0) throw new Exception("flow task not found: " + serialNo);
		SerialNo = r[0][0];
		ObjectType = r[0][1];
		ObjectNo = r[0][2];
		FlowNo = r[0][3];
		PhaseNo = r[0][4];
	}

	private String script(Transaction Sqlca, String column) throws Exception {
		String s = Sqlca.getString(new SqlObject("select " + column + " from FLOW_MODEL where FlowNo = :FlowNo and PhaseNo = :PhaseNo")
				.setParameter("FlowNo", FlowNo).setParameter("PhaseNo", PhaseNo));
		return s == null || s.trim().length() == 0 ? null : interpreter.explain(Sqlca, s).toStringValue();
	}

	/** The actions of this phase, or null when it has none. */
	public String[] getActionList(Transaction Sqlca) throws Exception {
		String s = script(Sqlca, "ActionScript");
		return s == null || s.trim().length() == 0 ? null : s.split(",");
	}

	public WorkFlowPhase commitAction(Transaction Sqlca, String action) throws Exception {
		String next = script(Sqlca, "PostScript");
		if (next == null) throw new Exception("no PostScript for phase " + FlowNo + "/" + PhaseNo);
		next = next.trim();
		String[][] m = Sqlca.getStringMatrix(new SqlObject("select PhaseName,PhaseType from FLOW_MODEL where FlowNo = :FlowNo and PhaseNo = :PhaseNo")
				.setParameter("FlowNo", FlowNo).setParameter("PhaseNo", next));
		if (m.length == 0) throw new Exception("phase not found: " + FlowNo + "/" + next);
		String newSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		String now = StringFunction.getToday() + " " + StringFunction.getNow();
		Sqlca.executeSQL(new SqlObject("update FLOW_TASK set EndTime = :EndTime, PhaseAction = :PhaseAction where SerialNo = :SerialNo")
				.setParameter("EndTime", now).setParameter("PhaseAction", action).setParameter("SerialNo", SerialNo));
		String user = action == null ? "" : action.trim().split("\\s+")[0];
		Sqlca.executeSQL(new SqlObject("insert into FLOW_TASK (SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,PhaseNo,PhaseName,PhaseType,UserID,BeginTime)"
				+ " values (:SerialNo,:RelativeSerialNo,:ObjectType,:ObjectNo,:FlowNo,:PhaseNo,:PhaseName,:PhaseType,:UserID,:BeginTime)")
				.setParameter("SerialNo", newSerialNo).setParameter("RelativeSerialNo", SerialNo)
				.setParameter("ObjectType", ObjectType).setParameter("ObjectNo", ObjectNo).setParameter("FlowNo", FlowNo).setParameter("PhaseNo", next)
				.setParameter("PhaseName", m[0][0]).setParameter("PhaseType", m[0][1]).setParameter("UserID", user).setParameter("BeginTime", now));
		Sqlca.executeSQL(new SqlObject("update FLOW_OBJECT set PhaseNo = :PhaseNo, PhaseName = :PhaseName, PhaseType = :PhaseType where ObjectType = :ObjectType and ObjectNo = :ObjectNo")
				.setParameter("PhaseNo", next).setParameter("PhaseName", m[0][0]).setParameter("PhaseType", m[0][1])
				.setParameter("ObjectType", ObjectType).setParameter("ObjectNo", ObjectNo));
		return new WorkFlowPhase(FlowNo, next, m[0][0], m[0][1]);
	}
}
