/*
 * Gathers a person's profile from a Word credit report. Birthday, education, gender, phones,
 * marital flag, qualification and addresses are kept as Strings, alongside one ConnubialInfo, a
 * list of LivedInfo and a String-keyed map of WorkExperiences. Each accessor only stores or
 * returns the reference, with no copying or checks. The three nested members therefore start null,
 * and changes made through a returned list or map show in this Profile.
 */
package com.seldetia.dspc.word.parser.entity;

import java.util.List;
import java.util.Map;

/**
 * 信贷报告解析实体: Profile
 */
public class Profile {

	private String birthday;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	private String education;

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	private String gender;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	private String homeTel;

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	/**
	 * Despite the is prefix this is a String, and getIsMarried returns the text as set rather than
	 * true or false.
	 */
	private String isMarried;

	public String getIsMarried() {
		return isMarried;
	}

	public void setIsMarried(String isMarried) {
		this.isMarried = isMarried;
	}

	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private String officeTel;

	public String getOfficeTel() {
		return officeTel;
	}

	public void setOfficeTel(String officeTel) {
		this.officeTel = officeTel;
	}

	private String qualification;

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	private String registerAddr;

	public String getRegisterAddr() {
		return registerAddr;
	}

	public void setRegisterAddr(String registerAddr) {
		this.registerAddr = registerAddr;
	}

	private String postAddr;

	public String getPostAddr() {
		return postAddr;
	}

	public void setPostAddr(String postAddr) {
		this.postAddr = postAddr;
	}

	private ConnubialInfo connubialInfo;

	public ConnubialInfo getConnubialInfo() {
		return connubialInfo;
	}

	public void setConnubialInfo(ConnubialInfo connubialInfo) {
		this.connubialInfo = connubialInfo;
	}

	/**
	 * Unlike the records lists of the summary classes, this has no default, so getLivedInfos
	 * returns null until setLivedInfos is called.
	 */
	private List<LivedInfo> livedInfos;

	public List<LivedInfo> getLivedInfos() {
		return livedInfos;
	}

	public void setLivedInfos(List<LivedInfo> livedInfos) {
		this.livedInfos = livedInfos;
	}

	/**
	 * A second put with an existing key replaces that entry, so only one WorkExperiences is kept
	 * per key.
	 */
	private Map<String,WorkExperiences> experiences;

	public Map<String,WorkExperiences> getExperiences() {
		return experiences;
	}

	public void setExperiences(Map<String,WorkExperiences> experiences) {
		this.experiences = experiences;
	}
}
