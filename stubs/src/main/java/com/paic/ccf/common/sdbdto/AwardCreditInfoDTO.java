/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.AwardCreditInfoDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class AwardCreditInfoDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String account;
	private Double creditLimitAmount;
	private String currency;
	private String financeOrg;
	private String guaranteeType;
	private String openDate;
	private String recordId;
	private String refid;

	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }

	public Double getCreditLimitAmount() { return creditLimitAmount; }
	public void setCreditLimitAmount(Double creditLimitAmount) { this.creditLimitAmount = creditLimitAmount; }

	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }

	public String getFinanceOrg() { return financeOrg; }
	public void setFinanceOrg(String financeOrg) { this.financeOrg = financeOrg; }

	public String getGuaranteeType() { return guaranteeType; }
	public void setGuaranteeType(String guaranteeType) { this.guaranteeType = guaranteeType; }

	public String getOpenDate() { return openDate; }
	public void setOpenDate(String openDate) { this.openDate = openDate; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }
}
