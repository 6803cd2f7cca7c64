/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.StateDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class StateDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String endMonth;
	private String payState;
	private String recordId;
	private String refid;

	public String getEndMonth() { return endMonth; }
	public void setEndMonth(String endMonth) { this.endMonth = endMonth; }

	public String getPayState() { return payState; }
	public void setPayState(String payState) { this.payState = payState; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }
}
