/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.AssurerRepayDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class AssurerRepayDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double balance;
	private String latestAssurerRepayDate;
	private String latestRepayDate;
	private Double money;
	private String organname;
	private String recordId;
	private Integer seqNo;

	public Double getBalance() { return balance; }
	public void setBalance(Double balance) { this.balance = balance; }

	public String getLatestAssurerRepayDate() { return latestAssurerRepayDate; }
	public void setLatestAssurerRepayDate(String latestAssurerRepayDate) { this.latestAssurerRepayDate = latestAssurerRepayDate; }

	public String getLatestRepayDate() { return latestRepayDate; }
	public void setLatestRepayDate(String latestRepayDate) { this.latestRepayDate = latestRepayDate; }

	public Double getMoney() { return money; }
	public void setMoney(Double money) { this.money = money; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
