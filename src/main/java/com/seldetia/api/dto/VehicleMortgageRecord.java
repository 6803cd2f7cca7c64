/*
 * Binds the VehicleMortgageRecord XML element for JAXB, carrying nine attributes about a vehicle
 * entry that are read and written straight through the fields. Every attribute except UpdateDates
 * stays an unparsed string. The getters and setters only pass values through, and a missing
 * attribute yields null.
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
 * Field access means JAXB ignores the accessors when mapping, and the empty type name makes the
 * schema type anonymous.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "VehicleMortgageRecord")
public class VehicleMortgageRecord {

    @XmlAttribute(name = "SerialNumber")
    protected String serialNumber;
    @XmlAttribute(name = "EngineCode")
    protected String engineCode;
    @XmlAttribute(name = "LicenseCode")
    protected String licenseCode;
    @XmlAttribute(name = "Brand")
    protected String brand;
    @XmlAttribute(name = "VehicleType")
    protected String vehicleType;
    @XmlAttribute(name = "UseNature")
    protected String useNature;
    @XmlAttribute(name = "VehicleStatus")
    protected String vehicleStatus;
    /**
     * A string flag with no conversion here; this class does not check which values it may take.
     */
    @XmlAttribute(name = "MortgageFlag")
    protected String mortgageFlag;
    /**
     * Typed as xs:date, so the calendar is written in date form; the field keeps the attribute's
     * name, UpdateDates.
     */
    @XmlAttribute(name = "UpdateDates")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar updateDates;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public void setEngineCode(String value) {
        this.engineCode = value;
    }

    public String getLicenseCode() {
        return licenseCode;
    }

    public void setLicenseCode(String value) {
        this.licenseCode = value;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String value) {
        this.brand = value;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String value) {
        this.vehicleType = value;
    }

    public String getUseNature() {
        return useNature;
    }

    public void setUseNature(String value) {
        this.useNature = value;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(String value) {
        this.vehicleStatus = value;
    }

    public String getMortgageFlag() {
        return mortgageFlag;
    }

    public void setMortgageFlag(String value) {
        this.mortgageFlag = value;
    }

    /**
     * Returns the stored calendar object itself, so a caller that modifies it also changes this
     * record's value.
     */
    public XMLGregorianCalendar getUpdateDates() {
        return updateDates;
    }

    public void setUpdateDates(XMLGregorianCalendar value) {
        this.updateDates = value;
    }
}
