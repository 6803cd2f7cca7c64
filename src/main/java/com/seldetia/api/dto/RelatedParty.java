/*
 * Carries four String attributes of a RelatedParty XML element that describe the applicant type
 * and borrowing relations. Values are stored as given, with no check on which codes are allowed.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 *
 *  关联信息
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "RelatedParty")
public class RelatedParty {

    /**
     * Each of the four values is a String rather than a boolean, so whatever code the XML uses is
     * kept exactly as written. A missing attribute stays null rather than false.
     */
    @XmlAttribute(name = "ApplicationType")
    protected String applicationType;           //申请者类型

    @XmlAttribute(name = "PbocFlag")
    protected String pbocFlag;              //是否为人行用户和个人借款

    /**
     * OwnerLoanHistoryFlag and ThirdPartyFlag are independent; nothing here stops both from being
     * set together.
     */
    @XmlAttribute(name = "OwnerLoanHistoryFlag")
    protected String ownerLoanHistoryFlag;          //本人借款历史

    @XmlAttribute(name = "ThirdPartyFlag")
    protected String thirdPartyFlag;            //第三方用借款

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }


    public String getPbocFlag() {
        return pbocFlag;
    }

    public void setPbocFlag(String pbocFlag) {
        this.pbocFlag = pbocFlag;
    }

    public String getOwnerLoanHistoryFlag() {
        return ownerLoanHistoryFlag;
    }

    public void setOwnerLoanHistoryFlag(String ownerLoanHistoryFlag) {
        this.ownerLoanHistoryFlag = ownerLoanHistoryFlag;
    }

    public String getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(String thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }
}
