/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.SumDetailByQueryReasonDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class SumDetailByQueryReasonDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String queryReason;
	private String recordId;
	private Integer seqNo;
	private Integer sum;
	private String sumDetailByQueryReasonCD;

	public String getQueryReason() { return queryReason; }
	public void setQueryReason(String queryReason) { this.queryReason = queryReason; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public Integer getSum() { return sum; }
	public void setSum(Integer sum) { this.sum = sum; }

	public String getSumDetailByQueryReasonCD() { return sumDetailByQueryReasonCD; }
	public void setSumDetailByQueryReasonCD(String sumDetailByQueryReasonCD) { this.sumDetailByQueryReasonCD = sumDetailByQueryReasonCD; }
}
