/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.BankIlluminateDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class BankIlluminateDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String content;
	private String getTime;
	private String recordId;
	private String refid;
	private Integer seqNo;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
