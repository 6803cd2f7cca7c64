package com.seldetia.api.dto;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "investigateCode"
})
@XmlRootElement(name = "InvestigateInfo")
public class InvestigateInfo {
    @XmlElement(name = "InvestigateCode")
    protected List<InvestigateCode> investigateCode;
    // The conclusion and codes are kept as raw strings; no value set is enforced, and an absent
    // attribute gives null.
    @XmlAttribute(name = "Concluded")
    protected String concluded;
    // This has the same attribute name as in InvestigateCode, but the two are separate values;
    // nothing here copies one into the other.
    @XmlAttribute(name = "ReasonCode")
    protected String reasonCode;
    @XmlAttribute(name = "TelInvestCode")
    protected String telInvestCode;

    /**
     * 获取investigateCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link InvestigateCode }
     *     
     */
    public List<InvestigateCode> getInvestigateCode() {
        if (investigateCode == null) {
            investigateCode = new ArrayList<InvestigateCode>();
        }
        return this.investigateCode;
    }

    /**
     * 获取reasonCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReasonCode() {
        return reasonCode;
    }

    /**
     * 设置reasonCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReasonCode(String value) {
        this.reasonCode = value;
    }

    /**
     * 获取concluded属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConcluded() {
        return concluded;
    }

    /**
     * 设置concluded属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConcluded(String value) {
        this.concluded = value;
    }

    /**
     * 获取telInvestCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTelInvestCode() {
        return telInvestCode;
    }

    /**
     * 设置telInvestCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTelInvestCode(String value) {
        this.telInvestCode = value;
    }

}
