/*
 * Binds a DerivedVariableHistory element that has a FlowName attribute and any number of
 * PropertyHistory child elements, with no wrapping element around them.
 */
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
@XmlType(name = "", propOrder = { "propertyHistory" })
@XmlRootElement(name = "DerivedVariableHistory")
public class DerivedVariableHistory {

    @XmlElement(name = "PropertyHistory")
    protected List<PropertyHistory> propertyHistory;
    @XmlAttribute(name = "FlowName")
    protected String flowName;

    // Creates the list on the first call and returns the live instance. There is no setter, so
    // entries are added through this list. An empty list writes no PropertyHistory elements.
    public List<PropertyHistory> getPropertyHistory() {
        if (propertyHistory == null) {
            propertyHistory = new ArrayList<PropertyHistory>();
        }
        return this.propertyHistory;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String value) {
        this.flowName = value;
    }

}
