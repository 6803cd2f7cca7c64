/*
 * JAXB binding for the applicant element, with direct field access; each field maps to the
 * capitalised child element named in its XmlElement. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package com.velvora.app.lending.bizlets;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/** MatchData 的申请人信息(元素 ApplicantInfo) */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ApplicantInfo {
	/**
	 * Element names must match the incoming XML exactly, case included; an absent element leaves
	 * its field null.
	 */
	@XmlElement(name = "ApplicationNumber")
	private String applicationNumber;
	@XmlElement(name = "ApplicationTime")
	private String applicationTime;
	@XmlElement(name = "CertId")
	private String certId;
	@XmlElement(name = "Channel")
	private String channel;
	@XmlElement(name = "CompanyName")
	private String companyName;
	@XmlElement(name = "CorpArea")
	private String corpArea;
	@XmlElement(name = "CustomerType")
	private String customerType;
	@XmlElement(name = "Name")
	private String name;
	@XmlElement(name = "Telephone")
	private String telephone;
	@XmlElement(name = "WorkProvincesName")
	private String workProvincesName;
	@XmlElement(name = "WorkTel")
	private String workTel;
	@XmlElement(name = "Workplace")
	private String workplace;
}
