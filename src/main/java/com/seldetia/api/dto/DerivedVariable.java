/*
 * Binds a DerivedVariable XML element whose only content is an optional EduExperience attribute,
 * read and written through the field; a null value leaves the attribute out of the XML.
 */
package com.seldetia.api.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "DerivedVariable")
public class DerivedVariable {

    @XmlAttribute(name = "EduExperience")
    protected String eduExperience;

    public String getEduExperience() {
        return eduExperience;
    }

    public void setEduExperience(String eduExperience) {
        this.eduExperience = eduExperience;
    }

}
