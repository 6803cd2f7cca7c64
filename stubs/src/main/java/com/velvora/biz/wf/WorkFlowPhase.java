/* Stand-in for the platform's workflow phase (com.velvora.biz.wf.WorkFlowPhase): a phase of a flow model (FLOW_MODEL row). */
package com.velvora.biz.wf;

public class WorkFlowPhase {
	public String FlowNo = "";
	public String PhaseNo = "";
	public String PhaseName = "";
	public String PhaseType = "";

	public WorkFlowPhase(String flowNo, String phaseNo, String phaseName, String phaseType) {
		FlowNo = flowNo;
		PhaseNo = phaseNo;
		PhaseName = phaseName;
		PhaseType = phaseType;
	}
}
