/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.FellbackSumDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class FellbackSumDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double balance;
	private Integer count;
	private String fellbackCD;
	private String recordId;
	private Integer seqNo;

	public Double getBalance() { return balance; }
	public void setBalance(Double balance) { this.balance = balance; }

	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }

	public String getFellbackCD() { return fellbackCD; }
	public void setFellbackCD(String fellbackCD) { this.fellbackCD = fellbackCD; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
