/*
 * JAXB-bound root element MatchData with two child elements: ApplicantInfo and IndRelative. Each
 * maps to a field with a plain getter and setter and no other logic.
 */
package com.velvora.app.lending.bizlets;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MatchData")
public class MatchData {

	@XmlElement(name = "ApplicantInfo")
	protected ApplicantInfo applicantInfo;
	@XmlElement(name = "IndRelative")
	public IndRelative indRelative;;

	public ApplicantInfo getApplicantInfo() {
		return applicantInfo;
	}

	public void setApplicantInfo(ApplicantInfo applicantInfo) {
		this.applicantInfo = applicantInfo;
	}

	public IndRelative getIndRelative() {
		return indRelative;
	}

	public void setIndRelative(IndRelative indRelative) {
		this.indRelative = indRelative;
	}
}
