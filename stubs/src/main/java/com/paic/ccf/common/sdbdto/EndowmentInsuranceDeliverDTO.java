/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.EndowmentInsuranceDeliverDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class EndowmentInsuranceDeliverDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String area;
	private String getTime;
	private Double money;
	private String organname;
	private String pauseReason;
	private String recordId;
	private String retireType;
	private String retiredDate;
	private Integer seqNo;
	private String workDate;

	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public Double getMoney() { return money; }
	public void setMoney(Double money) { this.money = money; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getPauseReason() { return pauseReason; }
	public void setPauseReason(String pauseReason) { this.pauseReason = pauseReason; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRetireType() { return retireType; }
	public void setRetireType(String retireType) { this.retireType = retireType; }

	public String getRetiredDate() { return retiredDate; }
	public void setRetiredDate(String retiredDate) { this.retiredDate = retiredDate; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public String getWorkDate() { return workDate; }
	public void setWorkDate(String workDate) { this.workDate = workDate; }
}
