/*
 * Binds a FraudConclusion element with one optional CautionInfo text attribute, accessed by JAXB
 * through the field; a null value leaves the attribute out.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "FraudConclusion")
public class FraudConclusion {

    @XmlAttribute(name = "CautionInfo")
    protected String cautionInfo;

    public String getCautionInfo() {
        return cautionInfo;
    }

    public void setCautionInfo(String value) {
        this.cautionInfo = value;
    }

}
