/*
 * Holds one quasi-credit card account as a QuasiCreditCardInfo XML element. Scalar account facts
 * (status, limits, amounts, dates, repayment-status strings) are attributes, while five repeating
 * detail sections are lists of child elements. The lists have getters only: each getter creates an
 * empty ArrayList on first call and returns that same live list. Callers add entries through the
 * getter instead of replacing the list. No field is computed from another; values arrive from XML
 * or setters and leave unchanged.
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
 *
 * 准贷记卡信息
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "last5YearOdInfo",
        "specialTradeInfo",
        "orgStatementInfo",
        "dissentInfo",
        "selfStatementInfo"
})
@XmlRootElement(name = "QuasiCreditCardInfo")
public class QuasiCreditCardInfo {

    // The propOrder in @XmlType fixes the order of the five child-element lists when marshalling,
    // from Last5YearOdInfo first to SelfStatementInfo last. A new element field must also be added
    // to propOrder, or JAXB rejects the class when it builds its context. With no wrapper
    // annotation, each list entry is written as its own sibling element directly under
    // QuasiCreditCardInfo. An empty or null list writes nothing.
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

    @XmlAttribute(name = "OpenDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar openDate;

    // Like OpenDate, SettleDate, sBillDate and RecentPaymentDate, this is bound as an xsd:date
    // without a time of day.
    @XmlAttribute(name = "EndDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar endDate;

    // This is a boxed Double, so an absent CreditLimit attribute leaves it null rather than zero.
    @XmlAttribute(name = "CreditLimit")
    protected Double creditLimit;

    @XmlAttribute(name = "GuaranteeType")
    protected String guaranteeType;

    @XmlAttribute(name = "SettleDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar settleDate;

    // Unlike every other attribute here, this name starts with a lowercase s, and it must match
    // the XML exactly. Its accessor pair is getSBillDate and setSBillDate.
    @XmlAttribute(name = "sBillDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar sBillDate;

    @XmlAttribute(name = "ActualPaymentAmt")
    protected Double actualPaymentAmt;

    @XmlAttribute(name = "RecentPaymentDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar recentPaymentDate;

    @XmlAttribute(name = "OdOver180AMT")
    protected Double odOver180AMT;

    @XmlAttribute(name = "ShareAmount")
    protected Double shareAmount;

    @XmlAttribute(name = "UsedAmount")
    protected Double usedAmount;

    @XmlAttribute(name = "AvgUsedLimitM6")
    protected Double avgUsedLimitM6;

    @XmlAttribute(name = "MaxUsedLimit")
    protected Double maxUsedLimit;

    @XmlAttribute(name = "BeginMonth")
    protected String beginMonth;

    @XmlAttribute(name = "EndMonth")
    protected String endMonth;

    // PaymentStatusM24 and PaymentStatusM24Num are both plain Strings with no parsing here. Their
    // content is whatever text the source XML carries.
    @XmlAttribute(name = "PaymentStatusM24")
    protected String paymentStatusM24;

    @XmlAttribute(name = "PaymentStatusM24Num")
    protected String paymentStatusM24Num;

    // BigInteger holds a whole number of any size, and a missing Mob attribute leaves it null.
    @XmlAttribute(name = "Mob")
    protected BigInteger mob;

    // This rate is stored as given. Nothing here recomputes it from usedAmount or creditLimit, so
    // it need not agree with them.
    @XmlAttribute(name = "AccUsedLimitRate")
    protected Double accUsedLimitRate;


    // Because of the lazy creation, this getter never returns null, and repeated calls return the
    // same list object. There is no setter, so adding to the returned list is how a caller fills
    // it. Unmarshalling works on the field directly under field access.
    public List<Last5YearOdInfo> getLast5YearOdInfo() {
        if(last5YearOdInfo == null){
            last5YearOdInfo = new ArrayList<>();
        }
        return last5YearOdInfo;
    }


    // This uses the same lazy pattern: it returns a live, never-null list that callers modify in
    // place.
    public List<SpecialTradeInfo> getSpecialTradeInfo() {
        if(specialTradeInfo == null){
            specialTradeInfo = new ArrayList<>();
        }
        return specialTradeInfo;
    }


    // This uses the same lazy pattern: the first call stores a new empty list, and later calls
    // return that same list.
    public List<OrgStatementInfo> getOrgStatementInfo() {
        if(orgStatementInfo == null){
            orgStatementInfo = new ArrayList<>();
        }
        return orgStatementInfo;
    }

    // This uses the same lazy pattern: entries added to the returned list are marshalled as
    // DissentInfo child elements.
    public List<DissentInfo> getDissentInfo() {
        if(dissentInfo == null){
            dissentInfo = new ArrayList<>();
        }
        return dissentInfo;
    }


    // This uses the same lazy pattern. It is the last list in propOrder, so its elements are
    // written after all the other child lists.
    public List<SelfStatementInfo> getSelfStatementInfo() {
        if(selfStatementInfo == null){
            selfStatementInfo = new ArrayList<>();
        }
        return selfStatementInfo;
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getFinanceOrg() {
        return financeOrg;
    }

    public void setFinanceOrg(String financeOrg) {
        this.financeOrg = financeOrg;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String businessNumber) {
        this.businessNumber = businessNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public XMLGregorianCalendar getOpenDate() {
        return openDate;
    }

    public void setOpenDate(XMLGregorianCalendar openDate) {
        this.openDate = openDate;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar endDate) {
        this.endDate = endDate;
    }

    public Double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(Double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public String getGuaranteeType() {
        return guaranteeType;
    }

    public void setGuaranteeType(String guaranteeType) {
        this.guaranteeType = guaranteeType;
    }

    public XMLGregorianCalendar getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(XMLGregorianCalendar settleDate) {
        this.settleDate = settleDate;
    }

    public XMLGregorianCalendar getSBillDate() {
        return sBillDate;
    }

    public void setSBillDate(XMLGregorianCalendar sBillDate) {
        this.sBillDate = sBillDate;
    }

    public Double getActualPaymentAmt() {
        return actualPaymentAmt;
    }

    public void setActualPaymentAmt(Double actualPaymentAmt) {
        this.actualPaymentAmt = actualPaymentAmt;
    }

    public XMLGregorianCalendar getRecentPaymentDate() {
        return recentPaymentDate;
    }

    public void setRecentPaymentDate(XMLGregorianCalendar recentPaymentDate) {
        this.recentPaymentDate = recentPaymentDate;
    }

    public Double getOdOver180AMT() {
        return odOver180AMT;
    }

    public void setOdOver180AMT(Double odOver180AMT) {
        this.odOver180AMT = odOver180AMT;
    }

    public Double getShareAmount() {
        return shareAmount;
    }

    public void setShareAmount(Double shareAmount) {
        this.shareAmount = shareAmount;
    }

    public Double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(Double usedAmount) {
        this.usedAmount = usedAmount;
    }

    public Double getAvgUsedLimitM6() {
        return avgUsedLimitM6;
    }

    public void setAvgUsedLimitM6(Double avgUsedLimitM6) {
        this.avgUsedLimitM6 = avgUsedLimitM6;
    }

    public Double getMaxUsedLimit() {
        return maxUsedLimit;
    }

    public void setMaxUsedLimit(Double maxUsedLimit) {
        this.maxUsedLimit = maxUsedLimit;
    }

    public String getBeginMonth() {
        return beginMonth;
    }

    public void setBeginMonth(String beginMonth) {
        this.beginMonth = beginMonth;
    }

    public String getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(String endMonth) {
        this.endMonth = endMonth;
    }

    public String getPaymentStatusM24() {
        return paymentStatusM24;
    }

    public void setPaymentStatusM24(String paymentStatusM24) {
        this.paymentStatusM24 = paymentStatusM24;
    }

    public String getPaymentStatusM24Num() {
        return paymentStatusM24Num;
    }

    public void setPaymentStatusM24Num(String paymentStatusM24Num) {
        this.paymentStatusM24Num = paymentStatusM24Num;
    }

    public BigInteger getMob() {
        return mob;
    }

    public void setMob(BigInteger mob) {
        this.mob = mob;
    }

    public Double getAccUsedLimitRate() {
        return accUsedLimitRate;
    }

    public void setAccUsedLimitRate(Double accUsedLimitRate) {
        this.accUsedLimitRate = accUsedLimitRate;
    }
}
