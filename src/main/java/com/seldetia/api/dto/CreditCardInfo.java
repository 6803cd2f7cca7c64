/*
 * Maps a CreditCardInfo element that holds five repeated child-element lists plus a set of
 * attributes, all bound by JAXB through the fields. The child lists are written in the propOrder
 * sequence, from Last5YearOdInfo through SelfStatementInfo. During unmarshalling, JAXB fills these
 * lists directly into the fields. Application code reaches them only through getters that create
 * the list on first use, since there are no list setters. The attributes mix String codes, xs:date
 * calendars, Double amounts and one BigInteger.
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
 * 说明：对应于XSD中的复杂节点
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "last5YearOdInfo", "specialTradeInfo", "orgStatementInfo", "dissentInfo", "selfStatementInfo" })
@XmlRootElement(name = "CreditCardInfo")
public class CreditCardInfo {
   
    // Each list holds one entry per repeated child element, in document order. For example, input
    // with three Last5YearOdInfo elements gives a list of size 3. A null or empty list writes no
    // elements.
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
    // From here on every field is an attribute; a missing attribute leaves the field null, and a
    // null field is not written.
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
    @XmlAttribute(name = "Currency")
    protected String currency;
    // The calendar dates in this class are parsed as xs:date on input and printed in that form on
    // output.
    @XmlAttribute(name = "OpenDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar openDate;
    // creditLimit, usedAmount and shareAmount are stored as received. Nothing here checks, for
    // example, that usedAmount stays within creditLimit.
    @XmlAttribute(name = "CreditLimit")
    protected Double creditLimit;
    @XmlAttribute(name = "GuaranteeType")
    protected String guaranteeType;
    @XmlAttribute(name = "SettleDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar settleDate;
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
    @XmlAttribute(name = "ShareAmount")
    protected Double shareAmount;
    @XmlAttribute(name = "UsedAmount")
    protected Double usedAmount;
    // avgUsedLimitM6 and maxUsedLimit are supplied values; this class does not compute them from
    // any other field.
    @XmlAttribute(name = "AvgUsedLimitM6")
    protected Double avgUsedLimitM6;
    @XmlAttribute(name = "MaxUsedLimit")
    protected Double maxUsedLimit;
    // beginMonth and endMonth are free text, with no parsing or ordering check between them.
    @XmlAttribute(name = "BeginMonth")
    protected String beginMonth;
    @XmlAttribute(name = "EndMonth")
    protected String endMonth;
    // paymentStatusM24 and paymentStatusM24Num are separate Strings; neither is derived from or
    // checked against the other.
    @XmlAttribute(name = "PaymentStatusM24")
    protected String paymentStatusM24;
    @XmlAttribute(name = "PaymentStatusM24Num")
    protected String paymentStatusM24Num;
    // BigInteger maps to xs:integer, so any whole number fits without overflow. Non-integer text
    // cannot bind to this field.
    @XmlAttribute(name = "Mob")
    protected BigInteger mob;
    // accUsedLimitRate is taken as given, not computed here from usedAmount and creditLimit.
    @XmlAttribute(name = "AccUsedLimitRate")
    protected Double accUsedLimitRate;

    // On the first call this getter creates an empty list and stores it, so later calls return
    // that same live list. Callers add entries with getLast5YearOdInfo().add(x). It never returns
    // null, even after unmarshalling a document that has no such elements.
    public List<Last5YearOdInfo> getLast5YearOdInfo() {
        if (last5YearOdInfo == null) {
            last5YearOdInfo = new ArrayList<Last5YearOdInfo>();
        }
        return this.last5YearOdInfo;
    }

    // This uses the same create-on-first-use pattern. Replacing the contents means clearing and
    // refilling the returned list, since there is no setter.
    public List<SpecialTradeInfo> getSpecialTradeInfo() {
        if (specialTradeInfo == null) {
            specialTradeInfo = new ArrayList<SpecialTradeInfo>();
        }
        return this.specialTradeInfo;
    }

    // This uses the same create-on-first-use pattern; the stored list is shared with the caller.
    public List<OrgStatementInfo> getOrgStatementInfo() {
        if (orgStatementInfo == null) {
            orgStatementInfo = new ArrayList<OrgStatementInfo>();
        }
        return this.orgStatementInfo;
    }

    // This uses the same create-on-first-use pattern; an empty returned list means no DissentInfo
    // elements.
    public List<DissentInfo> getDissentInfo() {
        if (dissentInfo == null) {
            dissentInfo = new ArrayList<DissentInfo>();
        }
        return this.dissentInfo;
    }

    // This uses the same create-on-first-use pattern. SelfStatementInfo elements are marshalled
    // last, after the other four lists.
    public List<SelfStatementInfo> getSelfStatementInfo() {
        if (selfStatementInfo == null) {
            selfStatementInfo = new ArrayList<SelfStatementInfo>();
        }
        return this.selfStatementInfo;
    }

    // The scalar accessors from here on only read or replace a field. JAXB bypasses them, so
    // checks added here would not apply to unmarshalled data.
    public String getSerialNumber() {
        return serialNumber;
    }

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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String value) {
        this.currency = value;
    }

    // The getter returns the stored mutable calendar, so edits made through it change this record.
    public XMLGregorianCalendar getOpenDate() {
        return openDate;
    }

    public void setOpenDate(XMLGregorianCalendar value) {
        this.openDate = value;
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

    public XMLGregorianCalendar getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(XMLGregorianCalendar value) {
        this.settleDate = value;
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

    public Double getShareAmount() {
        return shareAmount;
    }

    public void setShareAmount(Double value) {
        this.shareAmount = value;
    }

    public Double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Double value) {
        this.usedAmount = value;
    }

    public Double getAvgUsedLimitM6() {
        return avgUsedLimitM6;
    }

    public void setAvgUsedLimitM6(Double value) {
        this.avgUsedLimitM6 = value;
    }

    public Double getMaxUsedLimit() {
        return maxUsedLimit;
    }

    public void setMaxUsedLimit(Double value) {
        this.maxUsedLimit = value;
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

    // Calling setMob(null) removes the Mob attribute from the marshalled output.
    public void setMob(BigInteger value) {
        this.mob = value;
    }

    public Double getAccUsedLimitRate() {
        return accUsedLimitRate;
    }

    // This setter accepts any Double, including values outside 0 to 1 and NaN, without any check.
    public void setAccUsedLimitRate(Double value) {
        this.accUsedLimitRate = value;
    }
}
