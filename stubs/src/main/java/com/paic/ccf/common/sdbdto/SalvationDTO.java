/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.SalvationDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class SalvationDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String area;
	private String getTime;
	private Double money;
	private String organname;
	private String passDate;
	private String personnelType;
	private String recordId;
	private String registerDate;
	private Integer seqNo;

	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public Double getMoney() { return money; }
	public void setMoney(Double money) { this.money = money; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getPassDate() { return passDate; }
	public void setPassDate(String passDate) { this.passDate = passDate; }

	public String getPersonnelType() { return personnelType; }
	public void setPersonnelType(String personnelType) { this.personnelType = personnelType; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRegisterDate() { return registerDate; }
	public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
