package com.seldetia.api.dto;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * propOrder fixes the output order, so all DecisionFlowHistory elements are written before any
 * DerivedVariableHistory element. A new element field must be added to this list, or JAXB rejects
 * the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "decisionFlowHistory",
        "derivedVariableHistory"
})
@XmlRootElement(name = "ProcessingHistory")
public class ProcessingHistory {

    // Each list item becomes one repeated element, and an empty or null list writes no element.
    @XmlElement(name = "DecisionFlowHistory")
    protected List<DecisionFlowHistory> decisionFlowHistory;
    @XmlElement(name = "DerivedVariableHistory")
    protected List<DerivedVariableHistory> derivedVariableHistory;
    @XmlAttribute(name = "DecisionArea")
    protected String decisionArea;
    // Both timestamps are bound as xs:dateTime, so the time of day and any timezone are kept,
    // unlike the date-only fields elsewhere.
    @XmlAttribute(name = "StartTimestamp")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startTimestamp;
    @XmlAttribute(name = "StopTimestamp")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopTimestamp;
    // Stored as given, and nothing here derives it from the two timestamps or keeps them
    // consistent.
    @XmlAttribute(name = "ElapsedMillis")
    protected BigInteger elapsedMillis;

    /**
     * Gets the value of the decisionFlowHistory property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the decisionFlowHistory property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDecisionFlowHistory().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DecisionFlowHistory }
     */
    public List<DecisionFlowHistory> getDecisionFlowHistory() {
        // The list is created lazily so callers can add items without a null check. There is no
        // setter, so this live list is the only way to change the contents.
        if (decisionFlowHistory == null) {
            decisionFlowHistory = new ArrayList<DecisionFlowHistory>();
        }
        return this.decisionFlowHistory;
    }

    /**
     * Gets the value of the derivedVariableHistory property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the derivedVariableHistory property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDerivedVariableHistory().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DerivedVariableHistory }
     */
    public List<DerivedVariableHistory> getDerivedVariableHistory() {
        // The same lazy creation applies here. Calling the getter on an instance read without such
        // elements only creates an empty list, which still writes nothing.
        if (derivedVariableHistory == null) {
            derivedVariableHistory = new ArrayList<DerivedVariableHistory>();
        }
        return this.derivedVariableHistory;
    }

    /**
     * 获取decisionArea属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getDecisionArea() {
        return decisionArea;
    }

    /**
     * 设置decisionArea属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDecisionArea(String value) {
        this.decisionArea = value;
    }

    /**
     * 获取startTimestamp属性的值。
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * 设置startTimestamp属性的值。
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setStartTimestamp(XMLGregorianCalendar value) {
        this.startTimestamp = value;
    }

    /**
     * 获取stopTimestamp属性的值。
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getStopTimestamp() {
        return stopTimestamp;
    }

    /**
     * 设置stopTimestamp属性的值。
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setStopTimestamp(XMLGregorianCalendar value) {
        this.stopTimestamp = value;
    }

    /**
     * 获取elapsedMillis属性的值。
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * 设置elapsedMillis属性的值。
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setElapsedMillis(BigInteger value) {
        this.elapsedMillis = value;
    }

}
