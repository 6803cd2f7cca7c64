/*
 * Holds one employment entry from a Word credit report: order number, employer, address, industry,
 * job nature, level, start, title and update time. All nine are Strings with plain accessors, and
 * Profile stores these in a map under String keys.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: WorkExperiences
 */
public class WorkExperiences {

	/**
	 * Order number kept as text, so sorting by it compares characters: "10" comes before "2"
	 * unless the values are parsed first.
	 */
	private String sortNo;

	public String getSortNo() {
		return sortNo;
	}

	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}

	private String company;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private String industry;

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	private String jobNature;

	public String getJobNature() {
		return jobNature;
	}

	public void setJobNature(String jobNature) {
		this.jobNature = jobNature;
	}

	private String level;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * Start kept as text with no date parsing; nothing checks it against updateAt.
	 */
	private String startedAt;

	public String getStartedAt() {
		return startedAt;
	}

	public void setStartedAt(String startedAt) {
		this.startedAt = startedAt;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String updateAt;

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
