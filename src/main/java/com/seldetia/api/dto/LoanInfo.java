/*
 * Binds one LoanInfo XML element for JAXB. Its five repeating child elements are held as lists,
 * and every scalar value is carried as an attribute, with dates bound as xs:date values.
 * Unmarshalling fills the fields directly, so the getters and setters serve Java callers only. The
 * list getters create their list on first use so callers can append to it. The class does no
 * checks or calculations: every value, including the amounts and counts, arrives and leaves
 * exactly as the XML holds it.
 */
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
 * Field access makes JAXB bypass the accessors, so any logic added to a setter will not run when
 * XML is read. The propOrder names must match the element field names exactly, and they fix the
 * order the children are written in. Attribute fields are left out of propOrder because it does
 * not govern attribute order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "last5YearOdInfo",
    "specialTradeInfo",
    "orgStatementInfo",
    "dissentInfo",
    "selfStatementInfo"
})
@XmlRootElement(name = "LoanInfo")
public class LoanInfo {

    // Each list binds to child elements repeated directly under LoanInfo, with no wrapper element.
    // When the XML has none of them, the field stays null rather than holding an empty list.
    @XmlElement(name = "Last5YearOdInfo")
    protected List<Last5YearOdInfo> last5YearOdInfo;
    @XmlElement(name = "SpecialTradeInfo")
    protected List<SpecialTradeInfo> specialTradeInfo;
    @XmlElement(name = "OrgStatementInfo")
    protected List<OrgStatementInfo> orgStatementInfo;
    @XmlElement(name = "DissentInfo")
    protected List<DissentInfo> dissentInfo;
    @XmlElement(name = "SelfStatementInfo")
    protected List<SelfStatementInfo> selfStatementInfo;
    // String attributes are copied as text with no validation or trimming. An attribute missing
    // from the XML leaves its field null, and a null field is omitted when the object is written
    // back out.
    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "TipInfo")
    protected String tipInfo;
    @XmlAttribute(name = "AccountStatus")
    protected String accountStatus;
    @XmlAttribute(name = "FinanceOrg")
    protected String financeOrg;
    @XmlAttribute(name = "BusinessNumber")
    protected String businessNumber;
    @XmlAttribute(name = "LoanType")
    protected String loanType;
    @XmlAttribute(name = "Currency")
    protected String currency;
    // The date schema type makes JAXB read and write this value in xs:date form: year, month and
    // day with an optional zone, not a full timestamp. EndDate, SettleDate, BillDate and
    // RecentPaymentDate follow the same rule.
    @XmlAttribute(name = "OpenDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar openDate;
    @XmlAttribute(name = "EndDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar endDate;
    // Amounts use the Double wrapper rather than double, so an absent attribute stays null instead
    // of reading as 0.0. The same holds for Balance, the payment amounts and each overdue amount
    // below.
    @XmlAttribute(name = "CreditLimit")
    protected Double creditLimit;
    @XmlAttribute(name = "GuaranteeType")
    protected String guaranteeType;
    @XmlAttribute(name = "PaymentFrequency")
    protected String paymentFrequency;
    // Term counts use BigInteger, which JAXB maps to xs:integer, so any whole number fits with no
    // overflow. RemPaymentTerm, OverdueTerm and Mob follow the same rule.
    @XmlAttribute(name = "PaymentTerm")
    protected BigInteger paymentTerm;
    @XmlAttribute(name = "SettleDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar settleDate;
    @XmlAttribute(name = "FiveClass")
    protected String fiveClass;
    @XmlAttribute(name = "Balance")
    protected Double balance;
    @XmlAttribute(name = "RemPaymentTerm")
    protected BigInteger remPaymentTerm;
    @XmlAttribute(name = "ShouldPaymentAmt")
    protected Double shouldPaymentAmt;
    @XmlAttribute(name = "BillDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar billDate;
    @XmlAttribute(name = "ActualPaymentAmt")
    protected Double actualPaymentAmt;
    @XmlAttribute(name = "RecentPaymentDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar recentPaymentDate;
    @XmlAttribute(name = "OverdueTerm")
    protected BigInteger overdueTerm;
    @XmlAttribute(name = "OverdueAmt")
    protected Double overdueAmt;
    // These four attributes are stored side by side, and the class derives none of them from
    // OverdueAmt or from each other. Any relation between them rests with whoever fills the
    // object.
    @XmlAttribute(name = "Od31To60Amt")
    protected Double od31To60Amt;
    @XmlAttribute(name = "Od61To90Amt")
    protected Double od61To90Amt;
    @XmlAttribute(name = "Od91To180Amt")
    protected Double od91To180Amt;
    @XmlAttribute(name = "OdOver180AMT")
    protected Double odOver180AMT;
    // BeginMonth and EndMonth are plain strings, so their format is not parsed or checked here,
    // unlike the xs:date attributes above.
    @XmlAttribute(name = "BeginMonth")
    protected String beginMonth;
    @XmlAttribute(name = "EndMonth")
    protected String endMonth;
    // PaymentStatusM24 and PaymentStatusM24Num are independent strings; nothing here keeps one in
    // step with the other when either is set.
    @XmlAttribute(name = "PaymentStatusM24")
    protected String paymentStatusM24;
    @XmlAttribute(name = "PaymentStatusM24Num")
    protected String paymentStatusM24Num;
    @XmlAttribute(name = "Mob")
    protected BigInteger mob;

    // Never returns null. The first call on an object whose field is null stores and returns a new
    // empty list, and later calls return that same list, so changes to it such as add or clear
    // change what gets marshalled. An empty list writes no elements, so calling the getter alone
    // does not alter the XML output.
    public List<Last5YearOdInfo> getLast5YearOdInfo() {
        if (last5YearOdInfo == null) {
            last5YearOdInfo = new ArrayList<Last5YearOdInfo>();
        }
        return this.last5YearOdInfo;
    }

    // Same lazy pattern as getLast5YearOdInfo. There is no setter, so replacing the whole list
    // means clearing this one and adding to it.
    public List<SpecialTradeInfo> getSpecialTradeInfo() {
        if (specialTradeInfo == null) {
            specialTradeInfo = new ArrayList<SpecialTradeInfo>();
        }
        return this.specialTradeInfo;
    }

    // Holds OrgStatementInfo items, each written as an OrgStatementInfo child element carrying its
    // own Content and AddDate attributes.
    public List<OrgStatementInfo> getOrgStatementInfo() {
        if (orgStatementInfo == null) {
            orgStatementInfo = new ArrayList<OrgStatementInfo>();
        }
        return this.orgStatementInfo;
    }

    // Lazily created like the other list getters. Duplicates and null entries are kept as given,
    // since the list is a plain ArrayList.
    public List<DissentInfo> getDissentInfo() {
        if (dissentInfo == null) {
            dissentInfo = new ArrayList<DissentInfo>();
        }
        return this.dissentInfo;
    }

    // Last of the five lists and last in propOrder, so its elements are written after every other
    // child element.
    public List<SelfStatementInfo> getSelfStatementInfo() {
        if (selfStatementInfo == null) {
            selfStatementInfo = new ArrayList<SelfStatementInfo>();
        }
        return this.selfStatementInfo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    // Passing null removes the SerialNumber attribute from marshalled output; no other field
    // changes.
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String value) {
        this.tipInfo = value;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String value) {
        this.accountStatus = value;
    }

    public String getFinanceOrg() {
        return financeOrg;
    }

    public void setFinanceOrg(String value) {
        this.financeOrg = value;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String value) {
        this.businessNumber = value;
    }

    public String getLoanType() {
        return loanType;
    }

    public void setLoanType(String value) {
        this.loanType = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String value) {
        this.currency = value;
    }

    public XMLGregorianCalendar getOpenDate() {
        return openDate;
    }

    public void setOpenDate(XMLGregorianCalendar value) {
        this.openDate = value;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    public Double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(Double value) {
        this.creditLimit = value;
    }

    public String getGuaranteeType() {
        return guaranteeType;
    }

    public void setGuaranteeType(String value) {
        this.guaranteeType = value;
    }

    public String getPaymentFrequency() {
        return paymentFrequency;
    }

    public void setPaymentFrequency(String value) {
        this.paymentFrequency = value;
    }

    public BigInteger getPaymentTerm() {
        return paymentTerm;
    }

    public void setPaymentTerm(BigInteger value) {
        this.paymentTerm = value;
    }

    public XMLGregorianCalendar getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(XMLGregorianCalendar value) {
        this.settleDate = value;
    }

    public String getFiveClass() {
        return fiveClass;
    }

    public void setFiveClass(String value) {
        this.fiveClass = value;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double value) {
        this.balance = value;
    }

    public BigInteger getRemPaymentTerm() {
        return remPaymentTerm;
    }

    public void setRemPaymentTerm(BigInteger value) {
        this.remPaymentTerm = value;
    }

    public Double getShouldPaymentAmt() {
        return shouldPaymentAmt;
    }

    public void setShouldPaymentAmt(Double value) {
        this.shouldPaymentAmt = value;
    }

    public XMLGregorianCalendar getBillDate() {
        return billDate;
    }

    public void setBillDate(XMLGregorianCalendar value) {
        this.billDate = value;
    }

    public Double getActualPaymentAmt() {
        return actualPaymentAmt;
    }

    public void setActualPaymentAmt(Double value) {
        this.actualPaymentAmt = value;
    }

    public XMLGregorianCalendar getRecentPaymentDate() {
        return recentPaymentDate;
    }

    public void setRecentPaymentDate(XMLGregorianCalendar value) {
        this.recentPaymentDate = value;
    }

    public BigInteger getOverdueTerm() {
        return overdueTerm;
    }

    public void setOverdueTerm(BigInteger value) {
        this.overdueTerm = value;
    }

    public Double getOverdueAmt() {
        return overdueAmt;
    }

    public void setOverdueAmt(Double value) {
        this.overdueAmt = value;
    }

    public Double getOd31To60Amt() {
        return od31To60Amt;
    }

    public void setOd31To60Amt(Double value) {
        this.od31To60Amt = value;
    }

    public Double getOd61To90Amt() {
        return od61To90Amt;
    }

    public void setOd61To90Amt(Double value) {
        this.od61To90Amt = value;
    }

    public Double getOd91To180Amt() {
        return od91To180Amt;
    }

    public void setOd91To180Amt(Double value) {
        this.od91To180Amt = value;
    }

    public Double getOdOver180AMT() {
        return odOver180AMT;
    }

    public void setOdOver180AMT(Double value) {
        this.odOver180AMT = value;
    }

    public String getBeginMonth() {
        return beginMonth;
    }

    public void setBeginMonth(String value) {
        this.beginMonth = value;
    }

    public String getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(String value) {
        this.endMonth = value;
    }

    public String getPaymentStatusM24() {
        return paymentStatusM24;
    }

    public void setPaymentStatusM24(String value) {
        this.paymentStatusM24 = value;
    }

    public String getPaymentStatusM24Num() {
        return paymentStatusM24Num;
    }

    public void setPaymentStatusM24Num(String value) {
        this.paymentStatusM24Num = value;
    }

    public BigInteger getMob() {
        return mob;
    }

    public void setMob(BigInteger value) {
        this.mob = value;
    }

}
