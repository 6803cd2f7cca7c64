/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.IdentityDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class IdentityDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String birthday;
	private String eduDegree;
	private String eduLevel;
	private String gender;
	private String homeTelephoneNo;
	private String maritalState;
	private String mobile;
	private String officeTelephoneNo;
	private String postAddress;
	private String recordId;
	private String registeredAddress;

	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }

	public String getEduDegree() { return eduDegree; }
	public void setEduDegree(String eduDegree) { this.eduDegree = eduDegree; }

	public String getEduLevel() { return eduLevel; }
	public void setEduLevel(String eduLevel) { this.eduLevel = eduLevel; }

	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }

	public String getHomeTelephoneNo() { return homeTelephoneNo; }
	public void setHomeTelephoneNo(String homeTelephoneNo) { this.homeTelephoneNo = homeTelephoneNo; }

	public String getMaritalState() { return maritalState; }
	public void setMaritalState(String maritalState) { this.maritalState = maritalState; }

	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }

	public String getOfficeTelephoneNo() { return officeTelephoneNo; }
	public void setOfficeTelephoneNo(String officeTelephoneNo) { this.officeTelephoneNo = officeTelephoneNo; }

	public String getPostAddress() { return postAddress; }
	public void setPostAddress(String postAddress) { this.postAddress = postAddress; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRegisteredAddress() { return registeredAddress; }
	public void setRegisteredAddress(String registeredAddress) { this.registeredAddress = registeredAddress; }
}
