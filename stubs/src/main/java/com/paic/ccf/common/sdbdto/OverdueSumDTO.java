/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.OverdueSumDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class OverdueSumDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Integer count;
	private Double highestOverdueAmountPerMon;
	private Integer maxDuration;
	private Integer months;
	private String overdueCD;
	private String recordId;
	private Integer seqNo;

	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }

	public Double getHighestOverdueAmountPerMon() { return highestOverdueAmountPerMon; }
	public void setHighestOverdueAmountPerMon(Double highestOverdueAmountPerMon) { this.highestOverdueAmountPerMon = highestOverdueAmountPerMon; }

	public Integer getMaxDuration() { return maxDuration; }
	public void setMaxDuration(Integer maxDuration) { this.maxDuration = maxDuration; }

	public Integer getMonths() { return months; }
	public void setMonths(Integer months) { this.months = months; }

	public String getOverdueCD() { return overdueCD; }
	public void setOverdueCD(String overdueCD) { this.overdueCD = overdueCD; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
