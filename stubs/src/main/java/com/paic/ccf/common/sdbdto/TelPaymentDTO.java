/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.TelPaymentDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class TelPaymentDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Double arrearMoney;
	private String arrearMonths;
	private String getTime;
	private String organname;
	private String recordId;
	private String registerDate;
	private Integer seqNo;
	private String state;
	private String status24;
	private String type;

	public Double getArrearMoney() { return arrearMoney; }
	public void setArrearMoney(Double arrearMoney) { this.arrearMoney = arrearMoney; }

	public String getArrearMonths() { return arrearMonths; }
	public void setArrearMonths(String arrearMonths) { this.arrearMonths = arrearMonths; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRegisterDate() { return registerDate; }
	public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public String getState() { return state; }
	public void setState(String state) { this.state = state; }

	public String getStatus24() { return status24; }
	public void setStatus24(String status24) { this.status24 = status24; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
