/*
 * Maps an ApproveCodeHistory element made of four String attributes plus invesReasonCode. Because
 * invesReasonCode has no annotation, JAXB field access binds it as a child element named after the
 * field. These fields mirror the same-named ones in ApplicationHistory, but the two classes share
 * no code, so a change to one binding does not carry over to the other.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 说明：对应于XSD中的复杂节点
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ApproveCodeHistory")
public class ApproveCodeHistory {
   
    @XmlAttribute(name = "ApproveCode")
    protected String approveCode;
    @XmlAttribute(name = "FlowStep")
    protected String flowStep;
    @XmlAttribute(name = "CodeType")
    protected String codeType;
    @XmlAttribute(name = "Employeetype")
    protected String employeetype;
    /**
     * No propOrder is needed while this is the only element property. If a second element field is
     * added, JAXB does not guarantee their order unless a propOrder is declared.
     */
    protected String invesReasonCode;
    
    
    
    
    
    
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
	public void setInvesReasonCode(String invesReasonCode) {
		this.invesReasonCode = invesReasonCode;
	}
    
    
    
    
    
}
