/*
 * Holds a person's risk parameters. Payment and balance amounts, plus type and flag codes, are XML
 * attributes of a RiskParameter element. Three further String fields carry the flow step,
 * organisation code type and employment form. All members are plain fields with getters and
 * setters, and there are no calculations between them.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 *
 *  个人风险参数
 *
 */


@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "RiskParameter")
public class RiskParameter {

    /**
     * The amounts are boxed Doubles, so an absent attribute maps to null rather than zero. The
     * class never checks the amounts against each other.
     */
    @XmlAttribute(name = "MorLoanPMT")
    protected Double morLoanPMT;

    @XmlAttribute(name = "MorLoanType")
    protected String morLoanType;

    @XmlAttribute(name = "RiskFlag")
    protected String riskFlag;

    @XmlAttribute(name = "CarLoanPMT")
    protected Double carLoanPMT;

    @XmlAttribute(name = "FICreLoan")
    protected Double fiCreLoan;

    @XmlAttribute(name = "CreLoanPMT")
    protected Double creLoanPMT;

    @XmlAttribute(name = "CreLoanBalance")
    protected Double creLoanBalance;

    @XmlAttribute(name = "AdjustableBalance")
    protected Double adjustableBalance;

    protected String flowStep; //当前流程步骤

    protected String CodeType; //机构代码类型

    protected String Employeetype; //用工形式

    public Double getMorLoanPMT() {
        return morLoanPMT;
    }

    public void setMorLoanPMT(Double morLoanPMT) {
        this.morLoanPMT = morLoanPMT;
    }

    public String getMorLoanType() {
        return morLoanType;
    }

    public void setMorLoanType(String morLoanType) {
        this.morLoanType = morLoanType;
    }

    public String getRiskFlag() {
        return riskFlag;
    }

    public void setRiskFlag(String riskFlag) {
        this.riskFlag = riskFlag;
    }

    public Double getCarLoanPMT() {
        return carLoanPMT;
    }

    public void setCarLoanPMT(Double carLoanPMT) {
        this.carLoanPMT = carLoanPMT;
    }

    public Double getFiCreLoan() {
        return fiCreLoan;
    }

    public void setFiCreLoan(Double fiCreLoan) {
        this.fiCreLoan = fiCreLoan;
    }

    public Double getCreLoanPMT() {
        return creLoanPMT;
    }

    public void setCreLoanPMT(Double creLoanPMT) {
        this.creLoanPMT = creLoanPMT;
    }

    public Double getCreLoanBalance() {
        return creLoanBalance;
    }

    public void setCreLoanBalance(Double creLoanBalance) {
        this.creLoanBalance = creLoanBalance;
    }

    public Double getAdjustableBalance() {
        return adjustableBalance;
    }

    public void setAdjustableBalance(Double adjustableBalance) {
        this.adjustableBalance = adjustableBalance;
    }

    public String getFlowStep() {
        return flowStep;
    }

    public void setFlowStep(String flowStep) {
        this.flowStep = flowStep;
    }

    public String getCodeType() {
        return CodeType;
    }

    /**
     * The parameter name differs from the field CodeType only in case, so this plain assignment
     * targets the field without needing this.
     */
    public void setCodeType(String codeType) {
        CodeType = codeType;
    }

    public String getEmployeetype() {
        return Employeetype;
    }

    public void setEmployeetype(String employeetype) {
        Employeetype = employeetype;
    }
}
