/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.OverdueRecordDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class OverdueRecordDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double amount;
	private String beginMonth;
	private String endMonth;
	private Integer lastMonths;
	private String month;
	private String recordId;
	private String refid;
	private Integer seqNo;

	public Double getAmount() { return amount; }
	public void setAmount(Double amount) { this.amount = amount; }

	public String getBeginMonth() { return beginMonth; }
	public void setBeginMonth(String beginMonth) { this.beginMonth = beginMonth; }

	public String getEndMonth() { return endMonth; }
	public void setEndMonth(String endMonth) { this.endMonth = endMonth; }

	public Integer getLastMonths() { return lastMonths; }
	public void setLastMonths(Integer lastMonths) { this.lastMonths = lastMonths; }

	public String getMonth() { return month; }
	public void setMonth(String month) { this.month = month; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
