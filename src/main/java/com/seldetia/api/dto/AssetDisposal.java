/*
 * Maps an AssetDisposal element made entirely of attributes, which JAXB binds through the fields.
 * The dates are held as XMLGregorianCalendar marked xs:date, so they are parsed on input and
 * written back in xs:date form, unlike the String dates in ApplicationHistory. The amounts are
 * boxed Double, so an absent attribute stays null.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 说明：对应于XSD中的复杂节点
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "AssetDisposal")
public class AssetDisposal {
   
    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "AssetMgrCompany")
    protected String assetMgrCompany;
    @XmlAttribute(name = "DebtReceiveDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar debtReceiveDate;
    @XmlAttribute(name = "DebtReceiveAmount")
    protected Double debtReceiveAmount;
    @XmlAttribute(name = "RecentPaymentDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar recentPaymentDate;
    /**
     * Balance is independent of debtReceiveAmount; nothing here derives one from the other or
     * checks one against the other.
     */
    @XmlAttribute(name = "Balance")
    protected Double balance;
    public String getSerialNumber() {
        return serialNumber;
    }
    /**
     * Every setter here accepts null, which removes that attribute from the marshalled output.
     */
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }
    public String getAssetMgrCompany() {
        return assetMgrCompany;
    }
    public void setAssetMgrCompany(String value) {
        this.assetMgrCompany = value;
    }
    /**
     * XMLGregorianCalendar is mutable and this getter returns the stored instance, so changing the
     * returned object changes this record.
     */
    public XMLGregorianCalendar getDebtReceiveDate() {
        return debtReceiveDate;
    }
    public void setDebtReceiveDate(XMLGregorianCalendar value) {
        this.debtReceiveDate = value;
    }
    public Double getDebtReceiveAmount() {
        return debtReceiveAmount;
    }
    public void setDebtReceiveAmount(Double value) {
        this.debtReceiveAmount = value;
    }
    public XMLGregorianCalendar getRecentPaymentDate() {
        return recentPaymentDate;
    }
    public void setRecentPaymentDate(XMLGregorianCalendar value) {
        this.recentPaymentDate = value;
    }
    public Double getBalance() {
        return balance;
    }
    public void setBalance(Double value) {
        this.balance = value;
    }
    
    
}
