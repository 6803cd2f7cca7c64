/*
 * Plain holder for one qualification entry from a credit report: its name, grade, award, expiry
 * and revocation dates, the granting unit and area. Each value is kept as an unchecked String.
 */
package com.seldetia.dspc.word.parser.entity;

public class CompetenceRecordInfo {
	private String competencyname; // 资质名称
	private String grade; // 等级
	/**
	 * Dates stay as the text that was read. Nothing here checks their format or compares one date
	 * with another.
	 */
	private String awarddate; // 授予时间
	private String enddate; // 失效日期
	private String revokedat; // 吊销(撤销)日期
	private String organname; // 授予单位
	private String area; // 授予地区
	public String getCompetencyname() {
		return competencyname;
	}
	public void setCompetencyname(String competencyname) {
		this.competencyname = competencyname;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getAwarddate() {
		return awarddate;
	}
	public void setAwarddate(String awarddate) {
		this.awarddate = awarddate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getRevokedat() {
		return revokedat;
	}
	public void setRevokedat(String revokedat) {
		this.revokedat = revokedat;
	}
	public String getOrganname() {
		return organname;
	}
	public void setOrganname(String organname) {
		this.organname = organname;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
