/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.RecordDetailDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class RecordDetailDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String querier;
	private String queryDate;
	private String queryReason;
	private Integer seqNo;

	public String getQuerier() { return querier; }
	public void setQuerier(String querier) { this.querier = querier; }

	public String getQueryDate() { return queryDate; }
	public void setQueryDate(String queryDate) { this.queryDate = queryDate; }

	public String getQueryReason() { return queryReason; }
	public void setQueryReason(String queryReason) { this.queryReason = queryReason; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
