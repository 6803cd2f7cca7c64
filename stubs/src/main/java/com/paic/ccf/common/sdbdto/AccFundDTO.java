/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.AccFundDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class AccFundDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String area;
	private String comPercent;
	private String firstMonth;
	private String getTime;
	private String organname;
	private String ownPercent;
	private Double pay;
	private String recordId;
	private String registerDate;
	private String state;
	private String toMonth;

	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }

	public String getComPercent() { return comPercent; }
	public void setComPercent(String comPercent) { this.comPercent = comPercent; }

	public String getFirstMonth() { return firstMonth; }
	public void setFirstMonth(String firstMonth) { this.firstMonth = firstMonth; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getOwnPercent() { return ownPercent; }
	public void setOwnPercent(String ownPercent) { this.ownPercent = ownPercent; }

	public Double getPay() { return pay; }
	public void setPay(Double pay) { this.pay = pay; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRegisterDate() { return registerDate; }
	public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }

	public String getState() { return state; }
	public void setState(String state) { this.state = state; }

	public String getToMonth() { return toMonth; }
	public void setToMonth(String toMonth) { this.toMonth = toMonth; }
}
