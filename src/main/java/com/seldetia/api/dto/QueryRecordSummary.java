/*
 * Holds query-count totals as attributes of one QueryRecordSummary XML element. Each count is a
 * BigInteger with a plain getter and setter, and there is no logic between the counts.
 */
package com.seldetia.api.dto;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 *
 * 查询记录汇总信息
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QueryRecordSummary")
public class QueryRecordSummary {

    /**
     * Each count is a BigInteger rather than an int, so any whole number in the XML fits. A
     * missing attribute gives null instead of 0, so callers that sum or compare the counts must
     * handle null.
     */
    @XmlAttribute(name = "LaqoM1Num")
    protected BigInteger laqoM1Num;

    /**
     * Attribute names are case-sensitive, as in CcaqoM1Num. An input attribute with different
     * casing is not bound, and the field stays null.
     */
    @XmlAttribute(name = "CcaqoM1Num")
    protected BigInteger ccaqoM1Num;

    @XmlAttribute(name = "LaqM1Num")
    protected BigInteger laqM1Num;

    @XmlAttribute(name = "CcaqM1Num")
    protected BigInteger ccaqM1Num;

    /**
     * The three Y2 counts use the same attribute mapping as the M1 counts above. None of them is
     * derived from another.
     */
    @XmlAttribute(name = "PlmqY2Num")
    protected BigInteger plmqY2Num;

    @XmlAttribute(name = "GqeqY2Num")
    protected BigInteger gqeqY2Num;

    @XmlAttribute(name = "MbeqY2Num")
    protected BigInteger mbeqY2Num;

    public BigInteger getLaqoM1Num() {
        return laqoM1Num;
    }

    public void setLaqoM1Num(BigInteger laqoM1Num) {
        this.laqoM1Num = laqoM1Num;
    }

    public BigInteger getCcaqoM1Num() {
        return ccaqoM1Num;
    }

    public void setCcaqoM1Num(BigInteger ccaqoM1Num) {
        this.ccaqoM1Num = ccaqoM1Num;
    }

    public BigInteger getLaqM1Num() {
        return laqM1Num;
    }

    public void setLaqM1Num(BigInteger laqM1Num) {
        this.laqM1Num = laqM1Num;
    }

    public BigInteger getCcaqM1Num() {
        return ccaqM1Num;
    }

    public void setCcaqM1Num(BigInteger ccaqM1Num) {
        this.ccaqM1Num = ccaqM1Num;
    }

    public BigInteger getPlmqY2Num() {
        return plmqY2Num;
    }

    public void setPlmqY2Num(BigInteger plmqY2Num) {
        this.plmqY2Num = plmqY2Num;
    }

    public BigInteger getGqeqY2Num() {
        return gqeqY2Num;
    }

    public void setGqeqY2Num(BigInteger gqeqY2Num) {
        this.gqeqY2Num = gqeqY2Num;
    }

    public BigInteger getMbeqY2Num() {
        return mbeqY2Num;
    }

    public void setMbeqY2Num(BigInteger mbeqY2Num) {
        this.mbeqY2Num = mbeqY2Num;
    }


}
