/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.ProfessionalDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class ProfessionalDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String duty;
	private String employer;
	private String employerAddress;
	private String getTime;
	private String industry;
	private String occupation;
	private String recordId;
	private Integer seqNo;
	private String startYear;
	private String title;

	public String getDuty() { return duty; }
	public void setDuty(String duty) { this.duty = duty; }

	public String getEmployer() { return employer; }
	public void setEmployer(String employer) { this.employer = employer; }

	public String getEmployerAddress() { return employerAddress; }
	public void setEmployerAddress(String employerAddress) { this.employerAddress = employerAddress; }

	public String getGetTime() { return getTime; }
	public void setGetTime(String getTime) { this.getTime = getTime; }

	public String getIndustry() { return industry; }
	public void setIndustry(String industry) { this.industry = industry; }

	public String getOccupation() { return occupation; }
	public void setOccupation(String occupation) { this.occupation = occupation; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public String getStartYear() { return startYear; }
	public void setStartYear(String startYear) { this.startYear = startYear; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
