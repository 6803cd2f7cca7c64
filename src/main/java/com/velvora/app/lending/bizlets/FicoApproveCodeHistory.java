/*
 * Plain holder for one approval record's result code, investigation reason code, flow step, code
 * type and approver type, all kept as strings.
 */
package com.velvora.app.lending.bizlets;

/**
 *
 * FICO 用户相关操作信息 "ApproveCode":"审批结果" "InvesReasonCode":"调查结果代码"
 * "FlowStep":"审批环节流程（扫描修图，调查，审贷，终审，)" "CodeType":"审批结果类型" "Employeetype":"审批人类型"
 *
 */
public class FicoApproveCodeHistory {

	/**
	 * Each accessor stores or returns the field unchanged, and unset fields read as null.
	 */
	private String ApproveCode;
	public String getApproveCode() {
		return ApproveCode;
	}

	public void setApproveCode(String approveCode) {
		ApproveCode = approveCode;
	}

	public String getInvesReasonCode() {
		return InvesReasonCode;
	}

	public void setInvesReasonCode(String invesReasonCode) {
		InvesReasonCode = invesReasonCode;
	}

	public String getFlowStep() {
		return FlowStep;
	}

	public void setFlowStep(String flowStep) {
		FlowStep = flowStep;
	}

	public String getCodeType() {
		return CodeType;
	}

	public void setCodeType(String codeType) {
		CodeType = codeType;
	}

	public String getEmployeetype() {
		return Employeetype;
	}

	public void setEmployeetype(String employeetype) {
		Employeetype = employeetype;
	}

	/**
	 * These fields are declared after their accessors, which Java allows; all four start as null.
	 */
	private String InvesReasonCode;
	private String FlowStep;
	private String CodeType;
	private String Employeetype;

}
