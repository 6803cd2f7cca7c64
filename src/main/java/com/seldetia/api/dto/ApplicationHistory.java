/*
 * Binds one ApplicationHistory XML element to a Java object through JAXB field access. The
 * marshaller reads and writes every instance field directly, and the getters and setters only give
 * application code plain access to those same fields. Most fields are String attributes of the
 * element. The one unannotated field, invesReasonCode, becomes a child element, and it is the only
 * name in propOrder because it is the only element property. An absent attribute leaves its field
 * null after unmarshalling, and a null field is left out when marshalling.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 说明：对应于XSD中的复杂节点
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "invesReasonCode" })
@XmlRootElement(name = "ApplicationHistory")
public class ApplicationHistory {
	
	// The field is typed String but marked xs:date, so the attribute text is stored unparsed and
	// written back exactly as it arrived; no date check happens in this class.
	@XmlAttribute(name = "LaytelyArchiveDate")
	@XmlSchemaType(name = "date")
	protected String laytelyArchiveDate;
	// The six flag attributes below are plain Strings, so their values are not limited to any
	// fixed set, and a missing attribute leaves the field null.
	@XmlAttribute(name = "ComRefuseFlag")
	protected String comRefuseFlag;
	@XmlAttribute(name = "CusMgrRefuseFlag")
	protected String cusMgrRefuseFlag;
	@XmlAttribute(name = "ChannelRefuseFlag")
	protected String channelRefuseFlag;
	@XmlAttribute(name = "ComSuspectedFlag")
	protected String comSuspectedFlag;
	@XmlAttribute(name = "CusMgrSuspectedFlag")
	protected String cusMgrSuspectedFlag;
	@XmlAttribute(name = "ChannelSuspectedFlag")
	protected String channelSuspectedFlag;
	@XmlAttribute(name = "ApproveCode")
	protected String approveCode;
	@XmlAttribute(name = "FlowStep")
	protected String flowStep;
	@XmlAttribute(name = "CodeType")
	protected String codeType;
	// Attribute names are matched case-sensitively, so an incoming attribute spelled differently,
	// for example EmployeeType, would not bind to this field.
	@XmlAttribute(name = "Employeetype")
	protected String employeetype;
	// Field access binds this field even without an annotation, as a child element named
	// invesReasonCode after the field itself. Renaming the field changes the XML element name, and
	// the propOrder entry must be changed to match.
	protected String invesReasonCode;
	@XmlAttribute(name = "CautionInfo")
	protected String cautionInfo;
	// This date gets the same unparsed String treatment as laytelyArchiveDate.
	@XmlAttribute(name = "SpouseLaytelyArchiveDate")
	@XmlSchemaType(name = "date")
	protected String spouseLaytelyArchiveDate;

	// The accessors here and below only read or replace a field. JAXB does not go through them, so
	// logic added to a setter would not run during unmarshalling.
	public String getApproveCode() {
		return approveCode;
	}

	public void setApproveCode(String approveCode) {
		this.approveCode = approveCode;
	}

	public String getFlowStep() {
		return flowStep;
	}

	public void setFlowStep(String flowStep) {
		this.flowStep = flowStep;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getEmployeetype() {
		return employeetype;
	}

	public void setEmployeetype(String employeetype) {
		this.employeetype = employeetype;
	}

	public String getInvesReasonCode() {
		return invesReasonCode;
	}

	// Setting null makes the marshaller omit the invesReasonCode child element rather than write
	// an empty one.
	public void setInvesReasonCode(String invesReasonCode) {
		this.invesReasonCode = invesReasonCode;
	}

	public String getLaytelyArchiveDate() {
		return laytelyArchiveDate;
	}

	public void setLaytelyArchiveDate(String laytelyArchiveDate) {
		this.laytelyArchiveDate = laytelyArchiveDate;
	}

	public String getComRefuseFlag() {
		return comRefuseFlag;
	}

	public void setComRefuseFlag(String comRefuseFlag) {
		this.comRefuseFlag = comRefuseFlag;
	}

	public String getCusMgrRefuseFlag() {
		return cusMgrRefuseFlag;
	}

	public void setCusMgrRefuseFlag(String cusMgrRefuseFlag) {
		this.cusMgrRefuseFlag = cusMgrRefuseFlag;
	}

	public String getChannelRefuseFlag() {
		return channelRefuseFlag;
	}

	public void setChannelRefuseFlag(String channelRefuseFlag) {
		this.channelRefuseFlag = channelRefuseFlag;
	}

	public String getComSuspectedFlag() {
		return comSuspectedFlag;
	}

	public void setComSuspectedFlag(String comSuspectedFlag) {
		this.comSuspectedFlag = comSuspectedFlag;
	}

	public String getCusMgrSuspectedFlag() {
		return cusMgrSuspectedFlag;
	}

	public void setCusMgrSuspectedFlag(String cusMgrSuspectedFlag) {
		this.cusMgrSuspectedFlag = cusMgrSuspectedFlag;
	}

	public String getChannelSuspectedFlag() {
		return channelSuspectedFlag;
	}

	public void setChannelSuspectedFlag(String channelSuspectedFlag) {
		this.channelSuspectedFlag = channelSuspectedFlag;
	}

	public String getCautionInfo() {
		return cautionInfo;
	}

	public void setCautionInfo(String cautionInfo) {
		this.cautionInfo = cautionInfo;
	}

	public String getSpouseLaytelyArchiveDate() {
		return spouseLaytelyArchiveDate;
	}

	public void setSpouseLaytelyArchiveDate(String spouseLaytelyArchiveDate) {
		this.spouseLaytelyArchiveDate = spouseLaytelyArchiveDate;
	}

}
