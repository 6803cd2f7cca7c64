/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.CivilJudgementDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class CivilJudgementDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String caseReason;
	private String caseResult;
	private String caseValidatedate;
	private String closedType;
	private String court;
	private String recordId;
	private String registerDate;
	private Integer seqNo;
	private String suitObject;
	private Double suitObjectMoney;

	public String getCaseReason() { return caseReason; }
	public void setCaseReason(String caseReason) { this.caseReason = caseReason; }

	public String getCaseResult() { return caseResult; }
	public void setCaseResult(String caseResult) { this.caseResult = caseResult; }

	public String getCaseValidatedate() { return caseValidatedate; }
	public void setCaseValidatedate(String caseValidatedate) { this.caseValidatedate = caseValidatedate; }

	public String getClosedType() { return closedType; }
	public void setClosedType(String closedType) { this.closedType = closedType; }

	public String getCourt() { return court; }
	public void setCourt(String court) { this.court = court; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRegisterDate() { return registerDate; }
	public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public String getSuitObject() { return suitObject; }
	public void setSuitObject(String suitObject) { this.suitObject = suitObject; }

	public Double getSuitObjectMoney() { return suitObjectMoney; }
	public void setSuitObjectMoney(Double suitObjectMoney) { this.suitObjectMoney = suitObjectMoney; }
}
