package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access: JAXB bypasses the accessors, so any logic added to a setter would not run when XML
 * is read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "OwnerLoanHistory")
public class OwnerLoanHistory {

    /**
     * Balance and amount fields use Double, so null means the attribute was absent, never zero.
     */
    @XmlAttribute(name = "OwnerLoanBalance")
    protected Double ownerLoanBalance;
    @XmlAttribute(name = "LatOwnerLoanAMT")
    protected Double latOwnerLoanAMT;
    @XmlAttribute(name = "LatOwnerLoanPMT")
    protected Double latOwnerLoanPMT;
    /**
     * A day count held as Double, so fractional values are accepted, and nothing checks that they
     * are whole.
     */
    @XmlAttribute(name = "OwnerLoanOdDays")
    protected Double ownerLoanOdDays;
    @XmlAttribute(name = "ManagedLoanBalance")
    protected Double managedLoanBalance;
    /**
     * These overdue indicators are kept as raw text. Nothing here parses them as numbers, so
     * consumers must handle empty or non-numeric strings.
     */
    @XmlAttribute(name = "OdDaysL24")
    protected String odDaysL24;
    @XmlAttribute(name = "OdDaysL12")
    protected String odDaysL12;
    @XmlAttribute(name = "OdDaysL6")
    protected String odDaysL6;
    @XmlAttribute(name = "OdM1L24")
    protected String odM1L24;
    @XmlAttribute(name = "OdM1L12")
    protected String odM1L12;
    @XmlAttribute(name = "OdM1L6")
    protected String odM1L6;
    /**
     * This is a single String attribute, and any list format inside it is left to the caller to
     * interpret.
     */
    @XmlAttribute(name = "RefusedList")
    protected String refusedList;
    @XmlAttribute(name = "UnsettledLoMOB")
    protected String unsettledLoMOB;
    /**
     * Like the other balances, this is null when absent and is not exact decimal arithmetic.
     */
    @XmlAttribute(name = "OwnerLoanBalanceCol")
    protected Double ownerLoanBalanceCol;

    /**
     * 获取ownerLoanBalance属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getOwnerLoanBalance() {
        // Unboxing a null result into a double throws NullPointerException.
        return ownerLoanBalance;
    }

    /**
     * 设置ownerLoanBalance属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setOwnerLoanBalance(Double value) {
        this.ownerLoanBalance = value;
    }

    /**
     * 获取latOwnerLoanAMT属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getLatOwnerLoanAMT() {
        return latOwnerLoanAMT;
    }

    /**
     * 设置latOwnerLoanAMT属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setLatOwnerLoanAMT(Double value) {
        this.latOwnerLoanAMT = value;
    }

    /**
     * 获取latOwnerLoanPMT属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getLatOwnerLoanPMT() {
        return latOwnerLoanPMT;
    }

    /**
     * 设置latOwnerLoanPMT属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setLatOwnerLoanPMT(Double value) {
        this.latOwnerLoanPMT = value;
    }

    /**
     * 获取ownerLoanOdDays属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getOwnerLoanOdDays() {
        return ownerLoanOdDays;
    }

    /**
     * 设置ownerLoanOdDays属性的值。
     *
     * @param value allowed object is
     *              {@code double }
     */
    public void setOwnerLoanOdDays(double value) {
        // The setter takes a primitive double and autoboxes it, so it can never store null. The
        // field is null only if the attribute was missing on input or was never set, and this
        // method cannot clear it back to null.
        this.ownerLoanOdDays = value;
    }

    /**
     * 获取managedLoanBalance属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getManagedLoanBalance() {
        return managedLoanBalance;
    }

    /**
     * 设置managedLoanBalance属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setManagedLoanBalance(Double value) {
        this.managedLoanBalance = value;
    }

    /**
     * 获取odDaysL24属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOdDaysL24() {
        return odDaysL24;
    }

    /**
     * 设置odDaysL24属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOdDaysL24(String value) {
        this.odDaysL24 = value;
    }

    /**
     * 获取odDaysL12属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOdDaysL12() {
        return odDaysL12;
    }

    /**
     * 设置odDaysL12属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOdDaysL12(String value) {
        this.odDaysL12 = value;
    }

    /**
     * 获取odDaysL6属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOdDaysL6() {
        return odDaysL6;
    }

    /**
     * 设置odDaysL6属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOdDaysL6(String value) {
        this.odDaysL6 = value;
    }

    /**
     * 获取odM1L24属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOdM1L24() {
        return odM1L24;
    }

    /**
     * 设置odM1L24属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOdM1L24(String value) {
        this.odM1L24 = value;
    }

    /**
     * 获取odM1L12属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOdM1L12() {
        return odM1L12;
    }

    /**
     * 设置odM1L12属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOdM1L12(String value) {
        this.odM1L12 = value;
    }

    /**
     * 获取odM1L6属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getOdM1L6() {
        return odM1L6;
    }

    /**
     * 设置odM1L6属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOdM1L6(String value) {
        this.odM1L6 = value;
    }

    /**
     * 获取refusedList属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getRefusedList() {
        return refusedList;
    }

    /**
     * 设置refusedList属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRefusedList(String value) {
        this.refusedList = value;
    }

    /**
     * 获取unsettledLoMOB属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getUnsettledLoMOB() {
        return unsettledLoMOB;
    }

    /**
     * 设置unsettledLoMOB属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUnsettledLoMOB(String value) {
        this.unsettledLoMOB = value;
    }

    /**
     * 获取ownerLoanBalanceCol属性的值。
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getOwnerLoanBalanceCol() {
        return ownerLoanBalanceCol;
    }

    /**
     * 设置ownerLoanBalanceCol属性的值。
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setOwnerLoanBalanceCol(Double value) {
        this.ownerLoanBalanceCol = value;
    }

}
