/*
 * Holds one product's risk score levels. JAXB binds them from the attributes of a
 * SimpleAmtCalcRskScore element through the fields, and the getters and setters only pass values
 * through.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SimpleAmtCalcRskScore")
public class SimpleAmtCalcRskScore {

    @XmlAttribute(name = "Productid")
    protected String productid;
    @XmlAttribute(name = "RiskScoreLevel")
    protected String riskScoreLevel;
    /**
     * Unlike the other attribute names, this one starts in lower case. Incoming XML must use
     * exactly this spelling or the field stays null.
     */
    @XmlAttribute(name = "newRiskLevel")
    protected String newRiskLevel;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getRiskScoreLevel() {
        return riskScoreLevel;
    }

    public void setRiskScoreLevel(String riskScoreLevel) {
        this.riskScoreLevel = riskScoreLevel;
    }

    public String getNewRiskLevel() {
        return newRiskLevel;
    }

    public void setNewRiskLevel(String newRiskLevel) {
        this.newRiskLevel = newRiskLevel;
    }
}
