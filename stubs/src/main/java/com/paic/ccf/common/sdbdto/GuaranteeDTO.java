/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.GuaranteeDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class GuaranteeDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String beginDate;
	private String billingDate;
	private String class5State;
	private Double contractMoney;
	private String endDate;
	private Double guananteeMoney;
	private Double guaranteeBalance;
	private String organname;
	private String recordId;
	private Integer seqNo;

	public String getBeginDate() { return beginDate; }
	public void setBeginDate(String beginDate) { this.beginDate = beginDate; }

	public String getBillingDate() { return billingDate; }
	public void setBillingDate(String billingDate) { this.billingDate = billingDate; }

	public String getClass5State() { return class5State; }
	public void setClass5State(String class5State) { this.class5State = class5State; }

	public Double getContractMoney() { return contractMoney; }
	public void setContractMoney(Double contractMoney) { this.contractMoney = contractMoney; }

	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }

	public Double getGuananteeMoney() { return guananteeMoney; }
	public void setGuananteeMoney(Double guananteeMoney) { this.guananteeMoney = guananteeMoney; }

	public Double getGuaranteeBalance() { return guaranteeBalance; }
	public void setGuaranteeBalance(Double guaranteeBalance) { this.guaranteeBalance = guaranteeBalance; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
