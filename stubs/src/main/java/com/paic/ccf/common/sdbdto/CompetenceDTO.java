/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.CompetenceDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

public class CompetenceDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String area;
	private String awardDate;
	private String competencyName;
	private String endDate;
	private String grade;
	private String organname;
	private String recordId;
	private String revokeDate;
	private Integer seqNo;

	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }

	public String getAwardDate() { return awardDate; }
	public void setAwardDate(String awardDate) { this.awardDate = awardDate; }

	public String getCompetencyName() { return competencyName; }
	public void setCompetencyName(String competencyName) { this.competencyName = competencyName; }

	public String getEndDate() { return endDate; }
	public void setEndDate(String endDate) { this.endDate = endDate; }

	public String getGrade() { return grade; }
	public void setGrade(String grade) { this.grade = grade; }

	public String getOrganname() { return organname; }
	public void setOrganname(String organname) { this.organname = organname; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public String getRevokeDate() { return revokeDate; }
	public void setRevokeDate(String revokeDate) { this.revokeDate = revokeDate; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }
}
