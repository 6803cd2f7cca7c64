/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.EndowmentInsuranceDepositDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class EndowmentInsuranceDepositDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String area;
	private String getTime;
	private Double money;
	private Integer monthDuration;
	private String organname;
	private Double ownBasicMoney;
	private String pauseReason;
	private String recordId;
	private String registerDate;
	private String state;
	private String workDate;

	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public Double getMoney() { return money; }
	public void setMoney(Double money) { this.money = money; }

	public Integer getMonthDuration() { return monthDuration; }
	public void setMonthDuration(Integer monthDuration) { this.monthDuration = monthDuration; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public Double getOwnBasicMoney() { return ownBasicMoney; }
	public void setOwnBasicMoney(Double ownBasicMoney) { this.ownBasicMoney = ownBasicMoney; }

	public String getPauseReason() { return pauseReason; }
	public void setPauseReason(String pauseReason) { this.pauseReason = pauseReason; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRegisterDate() { return registerDate; }
	public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }

	public String getState() { return state; }
	public void setState(String state) { this.state = state; }

	public String getWorkDate() { return workDate; }
	public void setWorkDate(String workDate) { this.workDate = workDate; }
}
