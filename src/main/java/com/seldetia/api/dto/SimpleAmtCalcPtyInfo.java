package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类.
 * <p>
 * <p>以下模式片段指定包含在此类中的预期内容.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Housevalue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Houseaddress" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="HousePropertyType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="HouseProperty" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SimpleAmtCalcPtyInfo")
public class SimpleAmtCalcPtyInfo {

    /**
     * Each instance is one entry in the SimpleAmtCalcInfo list and carries only attributes.
     * Housevalue is a string in the schema, so JAXB applies no numeric check. Parse it before
     * arithmetic and expect null when absent.
     */
    @XmlAttribute(name = "Housevalue")
    protected String housevalue;
    /**
     * Houseaddress is free text, passed through as received.
     */
    @XmlAttribute(name = "Houseaddress")
    protected String houseaddress;
    /**
     * HousePropertyType and HouseProperty are separate attributes with separate fields; a value
     * set on one is not copied to the other.
     */
    @XmlAttribute(name = "HousePropertyType")
    protected String housePropertyType;
    @XmlAttribute(name = "HouseProperty")
    protected String houseProperty;

    /**
     * Gets the value of the housevalue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHousevalue() {
        return housevalue;
    }

    /**
     * Sets the value of the housevalue property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHousevalue(String value) {
        this.housevalue = value;
    }

    /**
     * Gets the value of the houseaddress property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHouseaddress() {
        return houseaddress;
    }

    /**
     * Sets the value of the houseaddress property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHouseaddress(String value) {
        this.houseaddress = value;
    }

    /**
     * Gets the value of the housePropertyType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHousePropertyType() {
        return housePropertyType;
    }

    /**
     * Sets the value of the housePropertyType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHousePropertyType(String value) {
        this.housePropertyType = value;
    }

    /**
     * Gets the value of the houseProperty property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHouseProperty() {
        return houseProperty;
    }

    /**
     * Sets the value of the houseProperty property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHouseProperty(String value) {
        this.houseProperty = value;
    }

}
