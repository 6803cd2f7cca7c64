/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.ContractInfoDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class ContractInfoDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String account;
	private Double creditLimitAmount;
	private String currency;
	private String endDate;
	private String financeOrg;
	private String guaranteeType;
	private String openDate;
	private String paymentCyc;
	private String paymentRating;
	private String recordId;
	private String refid;
	private String type;

	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }

	public Double getCreditLimitAmount() { return creditLimitAmount; }
	public void setCreditLimitAmount(Double creditLimitAmount) { this.creditLimitAmount = creditLimitAmount; }

	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }

	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }

	public String getFinanceOrg() { return financeOrg; }
	public void setFinanceOrg(String financeOrg) { this.financeOrg = financeOrg; }

	public String getGuaranteeType() { return guaranteeType; }
	public void setGuaranteeType(String guaranteeType) { this.guaranteeType = guaranteeType; }

	public String getOpenDate() { return openDate; }
	public void setOpenDate(String openDate) { this.openDate = openDate; }

	public String getPaymentCyc() { return paymentCyc; }
	public void setPaymentCyc(String paymentCyc) { this.paymentCyc = paymentCyc; }

	public String getPaymentRating() { return paymentRating; }
	public void setPaymentRating(String paymentRating) { this.paymentRating = paymentRating; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
