/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.RepayInfoDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class RepayInfoDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double actualPaymentAmount;
	private Double latest6MonthUsedAvgAmount;
	private String recentPayDate;
	private String recordId;
	private String refid;
	private Double scheduledPaymentAmount;
	private String scheduledPaymentDate;
	private Double shareCreditLimitAmount;
	private String stateEndDate;
	private String stateEndMonth;
	private Double usedCreditLimitAmount;
	private Double usedHighestAmount;

	public Double getActualPaymentAmount() { return actualPaymentAmount; }
	public void setActualPaymentAmount(Double actualPaymentAmount) { this.actualPaymentAmount = actualPaymentAmount; }

	public Double getLatest6MonthUsedAvgAmount() { return latest6MonthUsedAvgAmount; }
	public void setLatest6MonthUsedAvgAmount(Double latest6MonthUsedAvgAmount) { this.latest6MonthUsedAvgAmount = latest6MonthUsedAvgAmount; }

	public String getRecentPayDate() { return recentPayDate; }
	public void setRecentPayDate(String recentPayDate) { this.recentPayDate = recentPayDate; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }

	public Double getScheduledPaymentAmount() { return scheduledPaymentAmount; }
	public void setScheduledPaymentAmount(Double scheduledPaymentAmount) { this.scheduledPaymentAmount = scheduledPaymentAmount; }

	public String getScheduledPaymentDate() { return scheduledPaymentDate; }
	public void setScheduledPaymentDate(String scheduledPaymentDate) { this.scheduledPaymentDate = scheduledPaymentDate; }

	public Double getShareCreditLimitAmount() { return shareCreditLimitAmount; }
	public void setShareCreditLimitAmount(Double shareCreditLimitAmount) { this.shareCreditLimitAmount = shareCreditLimitAmount; }

	public String getStateEndDate() { return stateEndDate; }
	public void setStateEndDate(String stateEndDate) { this.stateEndDate = stateEndDate; }

	public String getStateEndMonth() { return stateEndMonth; }
	public void setStateEndMonth(String stateEndMonth) { this.stateEndMonth = stateEndMonth; }

	public Double getUsedCreditLimitAmount() { return usedCreditLimitAmount; }
	public void setUsedCreditLimitAmount(Double usedCreditLimitAmount) { this.usedCreditLimitAmount = usedCreditLimitAmount; }

	public Double getUsedHighestAmount() { return usedHighestAmount; }
	public void setUsedHighestAmount(Double usedHighestAmount) { this.usedHighestAmount = usedHighestAmount; }
}
