/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.CurrAccountInfoDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class CurrAccountInfoDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double actualPaymentAmount;
	private Double balance;
	private String class5State;
	private String recentPayDate;
	private String recordId;
	private String refid;
	private Integer remainPaymentCyc;
	private Double scheduledPaymentAmount;
	private String scheduledPaymentDate;
	private String stateEndDate;
	private String stateEndMonth;

	public Double getActualPaymentAmount() { return actualPaymentAmount; }
	public void setActualPaymentAmount(Double actualPaymentAmount) { this.actualPaymentAmount = actualPaymentAmount; }

	public Double getBalance() { return balance; }
	public void setBalance(Double balance) { this.balance = balance; }

	public String getClass5State() { return class5State; }
	public void setClass5State(String class5State) { this.class5State = class5State; }

	public String getRecentPayDate() { return recentPayDate; }
	public void setRecentPayDate(String recentPayDate) { this.recentPayDate = recentPayDate; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }

	public Integer getRemainPaymentCyc() { return remainPaymentCyc; }
	public void setRemainPaymentCyc(Integer remainPaymentCyc) { this.remainPaymentCyc = remainPaymentCyc; }

	public Double getScheduledPaymentAmount() { return scheduledPaymentAmount; }
	public void setScheduledPaymentAmount(Double scheduledPaymentAmount) { this.scheduledPaymentAmount = scheduledPaymentAmount; }

	public String getScheduledPaymentDate() { return scheduledPaymentDate; }
	public void setScheduledPaymentDate(String scheduledPaymentDate) { this.scheduledPaymentDate = scheduledPaymentDate; }

	public String getStateEndDate() { return stateEndDate; }
	public void setStateEndDate(String stateEndDate) { this.stateEndDate = stateEndDate; }

	public String getStateEndMonth() { return stateEndMonth; }
	public void setStateEndMonth(String stateEndMonth) { this.stateEndMonth = stateEndMonth; }
}
