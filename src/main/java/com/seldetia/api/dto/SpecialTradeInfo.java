package com.seldetia.api.dto;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>anonymous complex type的 Java 类.
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="TradeType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="OccurDate" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="ChangeMonth" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="OccurAmount" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="DetailRecord" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SpecialTradeInfo")
public class SpecialTradeInfo {

    /**
     * TradeType is a plain string; nothing restricts its values.
     */
    @XmlAttribute(name = "TradeType")
    protected String tradeType;
    /**
     * Marked as xs:date, so JAXB writes only the date part. The calendar is mutable, and the
     * getter returns this same instance.
     */
    @XmlAttribute(name = "OccurDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar occurDate;
    /**
     * xs:integer has no upper bound, hence BigInteger. intValue silently drops high bits on large
     * values, while intValueExact throws instead.
     */
    @XmlAttribute(name = "ChangeMonth")
    protected BigInteger changeMonth;
    /**
     * Decimal in the schema and BigDecimal here, so amounts keep their digits; null when absent.
     */
    @XmlAttribute(name = "OccurAmount")
    protected BigDecimal occurAmount;
    /**
     * DetailRecord is free text, kept as received.
     */
    @XmlAttribute(name = "DetailRecord")
    protected String detailRecord;

    /**
     * Gets the value of the tradeType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTradeType() {
        return tradeType;
    }

    /**
     * Sets the value of the tradeType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTradeType(String value) {
        this.tradeType = value;
    }

    /**
     * Gets the value of the occurDate property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getOccurDate() {
        return occurDate;
    }

    /**
     * Sets the value of the occurDate property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     */
    public void setOccurDate(XMLGregorianCalendar value) {
        this.occurDate = value;
    }

    /**
     * Gets the value of the changeMonth property.
     *
     * @return possible object is
     * {@link BigInteger }
     */
    public BigInteger getChangeMonth() {
        // Null when ChangeMonth was absent from the XML.
        return changeMonth;
    }

    /**
     * Sets the value of the changeMonth property.
     *
     * @param value allowed object is
     *              {@link BigInteger }
     */
    public void setChangeMonth(BigInteger value) {
        this.changeMonth = value;
    }

    /**
     * Gets the value of the occurAmount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getOccurAmount() {
        return occurAmount;
    }

    /**
     * Sets the value of the occurAmount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setOccurAmount(BigDecimal value) {
        this.occurAmount = value;
    }

    /**
     * Gets the value of the detailRecord property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDetailRecord() {
        return detailRecord;
    }

    /**
     * Sets the value of the detailRecord property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDetailRecord(String value) {
        this.detailRecord = value;
    }

}
