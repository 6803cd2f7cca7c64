package com.seldetia.api.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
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
 *       &lt;sequence>
 *         &lt;element ref="{}ScoredCharacteristic" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="AssociationID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ScoreModelName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="ScoreModelID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="VersionID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="FinalScore" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="ScoreDateTime" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="RawScore" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="InitialScore" type="{http://www.w3.org/2001/XMLSchema}decimal" />
 *       &lt;attribute name="UnexpectedCount" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="CharacteristicCount" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "scoredCharacteristic"
})
@XmlRootElement(name = "ScoreModelReturnInfo")
public class ScoreModelReturnInfo {

    // Each ScoredCharacteristic child element becomes one entry, kept in document order. Field
    // access means JAXB fills this field directly, without the getter.
    @XmlElement(name = "ScoredCharacteristic")
    protected List<ScoredCharacteristic> scoredCharacteristic;
    // AssociationID, ScoreModelName, ScoreModelID and VersionID are plain string attributes; each
    // is null when absent.
    @XmlAttribute(name = "AssociationID")
    protected String associationID;
    @XmlAttribute(name = "ScoreModelName")
    protected String scoreModelName;
    @XmlAttribute(name = "ScoreModelID")
    protected String scoreModelID;
    @XmlAttribute(name = "VersionID")
    protected String versionID;
    // The schema type is decimal but the field is Double. Values are binary approximations, so a
    // value like 0.1 may not round-trip exactly. The field is null when the attribute is absent.
    @XmlAttribute(name = "FinalScore")
    protected Double finalScore;
    // Kept as the received text. JAXB does not parse it into a date, so callers must parse it
    // themselves.
    @XmlAttribute(name = "ScoreDateTime")
    @XmlSchemaType(name = "dateTime")
    protected String scoreDateTime;
    // RawScore and InitialScore use the same Double mapping as FinalScore and are null when
    // absent.
    @XmlAttribute(name = "RawScore")
    protected Double rawScore;
    @XmlAttribute(name = "InitialScore")
    protected Double initialScore;

    // The count attributes are stored as text. Parse them before any arithmetic, and expect null
    // when absent.
    @XmlAttribute(name = "UnexpectedCount")
    protected String unexpectedCount;
    @XmlAttribute(name = "CharacteristicCount")
    protected String characteristicCount;

    /**
     * Gets the value of the scoredCharacteristic property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getScoredCharacteristic().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ScoredCharacteristic }
     */
    public List<ScoredCharacteristic> getScoredCharacteristic() {
        // Created on first access, so callers never get null, even when the XML held no
        // ScoredCharacteristic elements.
        if (scoredCharacteristic == null) {
            scoredCharacteristic = new ArrayList<ScoredCharacteristic>();
        }
        return this.scoredCharacteristic;
    }

    /**
     * Gets the value of the associationID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAssociationID() {
        return associationID;
    }

    /**
     * Sets the value of the associationID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAssociationID(String value) {
        this.associationID = value;
    }

    /**
     * Gets the value of the scoreModelName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getScoreModelName() {
        return scoreModelName;
    }

    /**
     * Sets the value of the scoreModelName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setScoreModelName(String value) {
        this.scoreModelName = value;
    }

    /**
     * Gets the value of the scoreModelID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getScoreModelID() {
        return scoreModelID;
    }

    /**
     * Sets the value of the scoreModelID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setScoreModelID(String value) {
        this.scoreModelID = value;
    }

    /**
     * Gets the value of the versionID property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersionID() {
        return versionID;
    }

    /**
     * Sets the value of the versionID property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVersionID(String value) {
        this.versionID = value;
    }

    /**
     * Gets the value of the finalScore property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getFinalScore() {
        // Returns null when the attribute was absent; unboxing into a primitive double would then
        // throw NullPointerException.
        return finalScore;
    }

    /**
     * Sets the value of the finalScore property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setFinalScore(Double value) {
        this.finalScore = value;
    }

    /**
     * Gets the value of the scoreDateTime property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getScoreDateTime() {
        return scoreDateTime;
    }

    /**
     * Sets the value of the scoreDateTime property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setScoreDateTime(String value) {
        this.scoreDateTime = value;
    }

    /**
     * Gets the value of the rawScore property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getRawScore() {
        // Also null when absent; check before unboxing.
        return rawScore;
    }

    /**
     * Sets the value of the rawScore property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setRawScore(Double value) {
        this.rawScore = value;
    }

    /**
     * Gets the value of the initialScore property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getInitialScore() {
        return initialScore;
    }

    /**
     * Sets the value of the initialScore property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setInitialScore(Double value) {
        this.initialScore = value;
    }

    /**
     * Gets the value of the unexpectedCount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUnexpectedCount() {
        return unexpectedCount;
    }

    /**
     * Sets the value of the unexpectedCount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUnexpectedCount(String value) {
        this.unexpectedCount = value;
    }

    /**
     * Gets the value of the characteristicCount property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCharacteristicCount() {
        return characteristicCount;
    }

    /**
     * Sets the value of the characteristicCount property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCharacteristicCount(String value) {
        this.characteristicCount = value;
    }

    /**
     * Sets the value of the scoredCharacteristic property.
     *
     * @param scoredCharacteristic
     *     allowed object is
     *     {@link List }
     */
    public void setScoredCharacteristic(List<ScoredCharacteristic> scoredCharacteristic) {
        // Stores the given list itself, so later changes by the caller show up here. Passing null
        // makes the next getter call create a fresh empty list.
        this.scoredCharacteristic = scoredCharacteristic;
    }

}
