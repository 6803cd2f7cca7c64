/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.ResidenceDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class ResidenceDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String getTime;
	private String recordId;
	private String residenceType;
	private Integer seqNo;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getResidenceType() { return residenceType; }
	public void setResidenceType(String residenceType) { this.residenceType = residenceType; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
