package com.seldetia.api.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the RulesetHistory root element. With field access JAXB reads and writes the fields
 * directly, so getters and setters play no part in binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ruleHistory"
})
@XmlRootElement(name = "RulesetHistory")
public class RulesetHistory {

    // Each RuleHistory child element becomes one entry, kept in document order.
    @XmlElement(name = "RuleHistory")
    protected List<RuleHistory> ruleHistory;
    // RulesetName and RulesetCode are attributes; either one is null when it is absent from the
    // XML.
    @XmlAttribute(name = "RulesetName")
    protected String rulesetName;
    @XmlAttribute(name = "RulesetCode")
    protected String rulesetCode;

    /**
     * Gets the value of the ruleHistory property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ruleHistory property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRuleHistory().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RuleHistory }
     */
    public List<RuleHistory> getRuleHistory() {
        // Created on first access, so callers never get null, even when the XML held no
        // RuleHistory elements.
        if (ruleHistory == null) {
            ruleHistory = new ArrayList<RuleHistory>();
        }
        return this.ruleHistory;
    }

    /**
     * Gets the value of the rulesetName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRulesetName() {
        return rulesetName;
    }

    /**
     * Sets the value of the rulesetName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRulesetName(String value) {
        this.rulesetName = value;
    }

    /**
     * Gets the value of the rulesetCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRulesetCode() {
        return rulesetCode;
    }

    /**
     * Sets the value of the rulesetCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRulesetCode(String value) {
        this.rulesetCode = value;
    }

}
