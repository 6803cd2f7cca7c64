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
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}DecisionFlowStepHistory" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="FlowName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "decisionFlowStepHistory"
})
@XmlRootElement(name = "DecisionFlowHistory")
public class DecisionFlowHistory {

    // The list field is null until it is first read through the getter or filled by unmarshalling.
    // With field access, JAXB adds DecisionFlowStepHistory children straight into it in document
    // order.
    @XmlElement(name = "DecisionFlowStepHistory")
    protected List<DecisionFlowStepHistory> decisionFlowStepHistory;
    // FlowName is an attribute, not an element, so propOrder leaves it out.
    @XmlAttribute(name = "FlowName")
    protected String flowName;

    /**
     * Gets the value of the decisionFlowStepHistory property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the decisionFlowStepHistory property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDecisionFlowStepHistory().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DecisionFlowStepHistory }
     * 
     * 
     */
    public List<DecisionFlowStepHistory> getDecisionFlowStepHistory() {
        // Lazy creation means the getter never returns null. An input with no
        // DecisionFlowStepHistory children, allowed since minOccurs is 0, yields an empty list on
        // the first call.
        if (decisionFlowStepHistory == null) {
            decisionFlowStepHistory = new ArrayList<>();
        }
        return this.decisionFlowStepHistory;
    }

    /**
     * Gets the value of the flowName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFlowName() {
        return flowName;
    }

    /**
     * Sets the value of the flowName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFlowName(String value) {
        this.flowName = value;
    }

}
