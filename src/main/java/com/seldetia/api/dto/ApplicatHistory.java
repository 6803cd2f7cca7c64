/*
 * Maps one XML element of that name through JAXB with field access, and every value travels as an
 * attribute, with no child elements. Unmarshalling writes the fields directly without calling the
 * setters, so the accessors serve only Java callers. A field left null is omitted when the element
 * is marshalled, and an attribute missing from the input leaves its field null.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ApplicatHistory")
public class ApplicatHistory {

    @XmlAttribute(name = "LatelyApproveResult")
    protected String latelyApproveResult;
    /**
     * The getter returns the boxed Double, but the setter takes a primitive double. Code can read
     * null here but cannot store it back, and passing a null Double to the setter unboxes it and
     * throws NullPointerException.
     */
    @XmlAttribute(name = "LatelyScoreRefuseDays")
    protected Double latelyScoreRefuseDays;
    @XmlAttribute(name = "AppRefuseFlag")
    protected String appRefuseFlag;
    @XmlAttribute(name = "AppSuspectedFlag")
    protected String appSuspectedFlag;
    /**
     * The XML attribute names come from the annotations, so the capitalised field names here have
     * no effect on the document; Java code reaches them through getL45DJobInfo and the like.
     */
    @XmlAttribute(name = "L45DJobInfo")
    protected String L45DJobInfo;
    @XmlAttribute(name = "L60DJobInfo")
    protected String L60DJobInfo;
    @XmlAttribute(name = "L90DJobInfo")
    protected String L90DJobInfo;

    public String getLatelyApproveResult() {
        return latelyApproveResult;
    }

    public void setLatelyApproveResult(String latelyApproveResult) {
        this.latelyApproveResult = latelyApproveResult;
    }

    public Double getLatelyScoreRefuseDays() {
        return latelyScoreRefuseDays;
    }

    public void setLatelyScoreRefuseDays(double latelyScoreRefuseDays) {
        this.latelyScoreRefuseDays = latelyScoreRefuseDays;
    }

    public String getAppRefuseFlag() {
        return appRefuseFlag;
    }

    public void setAppRefuseFlag(String appRefuseFlag) {
        this.appRefuseFlag = appRefuseFlag;
    }

    public String getAppSuspectedFlag() {
        return appSuspectedFlag;
    }

    public void setAppSuspectedFlag(String appSuspectedFlag) {
        this.appSuspectedFlag = appSuspectedFlag;
    }


    public String getL45DJobInfo() {
        return L45DJobInfo;
    }

    public void setL45DJobInfo(String l45DJobInfo) {
        L45DJobInfo = l45DJobInfo;
    }

    public String getL60DJobInfo() {
        return L60DJobInfo;
    }

    public void setL60DJobInfo(String l60DJobInfo) {
        L60DJobInfo = l60DJobInfo;
    }

    public String getL90DJobInfo() {
        return L90DJobInfo;
    }

    public void setL90DJobInfo(String l90DJobInfo) {
        L90DJobInfo = l90DJobInfo;
    }
}
