/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.ForceExecutionDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class ForceExecutionDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String alreadyEnforceObject;
	private Double alreadyEnforceObjectMoney;
	private String caseReason;
	private String caseState;
	private String closedDate;
	private String closedType;
	private String court;
	private String enforceObject;
	private Double enforceObjectMoney;
	private String recordId;
	private String registerDate;
	private Integer seqNo;

	public String getAlreadyEnforceObject() { return alreadyEnforceObject; }
	public void setAlreadyEnforceObject(String alreadyEnforceObject) { this.alreadyEnforceObject = alreadyEnforceObject; }

	public Double getAlreadyEnforceObjectMoney() { return alreadyEnforceObjectMoney; }
	public void setAlreadyEnforceObjectMoney(Double alreadyEnforceObjectMoney) { this.alreadyEnforceObjectMoney = alreadyEnforceObjectMoney; }

	public String getCaseReason() { return caseReason; }
	public void setCaseReason(String caseReason) { this.caseReason = caseReason; }

	public String getCaseState() { return caseState; }
	public void setCaseState(String caseState) { this.caseState = caseState; }

	public String getClosedDate() { return closedDate; }
	public void setClosedDate(String closedDate) { this.closedDate = closedDate; }

	public String getClosedType() { return closedType; }
	public void setClosedType(String closedType) { this.closedType = closedType; }

	public String getCourt() { return court; }
	public void setCourt(String court) { this.court = court; }

	public String getEnforceObject() { return enforceObject; }
	public void setEnforceObject(String enforceObject) { this.enforceObject = enforceObject; }

	public Double getEnforceObjectMoney() { return enforceObjectMoney; }
	public void setEnforceObjectMoney(Double enforceObjectMoney) { this.enforceObjectMoney = enforceObjectMoney; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRegisterDate() { return registerDate; }
	public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
