/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.ShareAndDebtSumDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class ShareAndDebtSumDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Integer accountCount;
	private Double balance;
	private Double creditLimit;
	private Integer financeCorpCount;
	private Integer financeOrgCount;
	private Double latest6MonthUsedAvgAmount;
	private Double maxCreditLimitPerOrg;
	private Double minCreditLimitPerOrg;
	private String recordId;
	private Integer seqNo;
	private String shareAndDebtCD;
	private Double usedCreditLimit;

	public Integer getAccountCount() { return accountCount; }
	public void setAccountCount(Integer accountCount) { this.accountCount = accountCount; }

	public Double getBalance() { return balance; }
	public void setBalance(Double balance) { this.balance = balance; }

	public Double getCreditLimit() { return creditLimit; }
	public void setCreditLimit(Double creditLimit) { this.creditLimit = creditLimit; }

	public Integer getFinanceCorpCount() { return financeCorpCount; }
	public void setFinanceCorpCount(Integer financeCorpCount) { this.financeCorpCount = financeCorpCount; }

	public Integer getFinanceOrgCount() { return financeOrgCount; }
	public void setFinanceOrgCount(Integer financeOrgCount) { this.financeOrgCount = financeOrgCount; }

	public Double getLatest6MonthUsedAvgAmount() { return latest6MonthUsedAvgAmount; }
	public void setLatest6MonthUsedAvgAmount(Double latest6MonthUsedAvgAmount) { this.latest6MonthUsedAvgAmount = latest6MonthUsedAvgAmount; }

	public Double getMaxCreditLimitPerOrg() { return maxCreditLimitPerOrg; }
	public void setMaxCreditLimitPerOrg(Double maxCreditLimitPerOrg) { this.maxCreditLimitPerOrg = maxCreditLimitPerOrg; }

	public Double getMinCreditLimitPerOrg() { return minCreditLimitPerOrg; }
	public void setMinCreditLimitPerOrg(Double minCreditLimitPerOrg) { this.minCreditLimitPerOrg = minCreditLimitPerOrg; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public String getShareAndDebtCD() { return shareAndDebtCD; }
	public void setShareAndDebtCD(String shareAndDebtCD) { this.shareAndDebtCD = shareAndDebtCD; }

	public Double getUsedCreditLimit() { return usedCreditLimit; }
	public void setUsedCreditLimit(Double usedCreditLimit) { this.usedCreditLimit = usedCreditLimit; }
}
