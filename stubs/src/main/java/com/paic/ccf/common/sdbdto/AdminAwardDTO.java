/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.AdminAwardDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class AdminAwardDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String beginDate;
	private String content;
	private String endDate;
	private String organname;
	private String recordId;
	private Integer seqNo;

	public String getBeginDate() { return beginDate; }
	public void setBeginDate(String beginDate) { this.beginDate = beginDate; }

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
