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
 *       &lt;attribute name="CharacteristicName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="CharacteristicValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="MappedFieldName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Characteristic" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BinLabel" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BaselineScore" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="PartialScore" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="MaxBinScore" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="UnexpectedValueFlag" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ScoredCharacteristic")
public class ScoredCharacteristic {

    /**
     * Every value of a ScoredCharacteristic element is an attribute; there are no child elements.
     * Any attribute left out of the XML leaves its field null.
     */
    @XmlAttribute(name = "CharacteristicName")
    protected String characteristicName;
    @XmlAttribute(name = "CharacteristicValue")
    protected String characteristicValue;
    @XmlAttribute(name = "MappedFieldName")
    protected String mappedFieldName;
    @XmlAttribute(name = "Characteristic")
    protected String characteristic;
    @XmlAttribute(name = "BinLabel")
    protected String binLabel;
    /**
     * BaselineScore, PartialScore and MaxBinScore are decimal in the schema but Double here, so
     * they hold binary approximations.
     */
    @XmlAttribute(name = "BaselineScore")
    protected Double baselineScore;
    @XmlAttribute(name = "PartialScore")
    protected Double partialScore;
    @XmlAttribute(name = "MaxBinScore")
    protected Double maxBinScore;
    /**
     * Held as text, not a boolean, because the schema types UnexpectedValueFlag as string.
     */
    @XmlAttribute(name = "UnexpectedValueFlag")
    protected String unexpectedValueFlag;

    /**
     * Gets the value of the characteristicName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCharacteristicName() {
        return characteristicName;
    }

    /**
     * Sets the value of the characteristicName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCharacteristicName(String value) {
        this.characteristicName = value;
    }

    /**
     * Gets the value of the characteristicValue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCharacteristicValue() {
        return characteristicValue;
    }

    /**
     * Sets the value of the characteristicValue property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCharacteristicValue(String value) {
        this.characteristicValue = value;
    }

    /**
     * Gets the value of the mappedFieldName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMappedFieldName() {
        return mappedFieldName;
    }

    /**
     * Sets the value of the mappedFieldName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMappedFieldName(String value) {
        this.mappedFieldName = value;
    }

    /**
     * Gets the value of the characteristic property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCharacteristic() {
        return characteristic;
    }

    /**
     * Sets the value of the characteristic property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCharacteristic(String value) {
        this.characteristic = value;
    }

    /**
     * Gets the value of the binLabel property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getBinLabel() {
        return binLabel;
    }

    /**
     * Sets the value of the binLabel property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBinLabel(String value) {
        this.binLabel = value;
    }

    /**
     * Gets the value of the baselineScore property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getBaselineScore() {
        // Null when the attribute is absent; unboxing to double would then throw
        // NullPointerException.
        return baselineScore;
    }

    /**
     * Sets the value of the baselineScore property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setBaselineScore(Double value) {
        this.baselineScore = value;
    }

    /**
     * Gets the value of the partialScore property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getPartialScore() {
        return partialScore;
    }

    /**
     * Sets the value of the partialScore property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setPartialScore(Double value) {
        this.partialScore = value;
    }

    /**
     * Gets the value of the maxBinScore property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getMaxBinScore() {
        return maxBinScore;
    }

    /**
     * Sets the value of the maxBinScore property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setMaxBinScore(Double value) {
        this.maxBinScore = value;
    }

    /**
     * Gets the value of the unexpectedValueFlag property.
     *
     * @return possible object is
     * {@link String }
     */
    public String isUnexpectedValueFlag() {
        // Returns the raw attribute text, so compare it as a string. JavaBeans introspection
        // treats an is-prefixed getter as a property only when it returns boolean, so bean-based
        // tools will not find unexpectedValueFlag through this method. Field access leaves JAXB
        // binding unaffected.
        return unexpectedValueFlag;
    }

    /**
     * Sets the value of the unexpectedValueFlag property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUnexpectedValueFlag(String value) {
        // Any string given here is marshalled as written; nothing limits it to true or false.
        this.unexpectedValueFlag = value;
    }

}
