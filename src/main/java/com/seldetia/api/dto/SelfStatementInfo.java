package com.seldetia.api.dto;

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
 *       &lt;attribute name="Content" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="AddDate" type="{http://www.w3.org/2001/XMLSchema}date" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SelfStatementInfo")
public class SelfStatementInfo {

	/**
	 * Null when the Content attribute is absent.
	 */
	@XmlAttribute(name = "Content")
	protected String content;
	/**
	 * Marked as xs:date, so JAXB writes only the date part. The calendar object is mutable, and
	 * the getter hands out this same instance, so changes made through it alter this object.
	 */
	@XmlAttribute(name = "AddDate")
    @XmlSchemaType(name = "date")
	protected XMLGregorianCalendar addDate;

	/**
	 * Gets the value of the content property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the value of the content property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setContent(String value) {
		this.content = value;
	}

	/**
	 * Gets the value of the addDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getAddDate() {
		return addDate;
	}

	/**
	 * Sets the value of the addDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setAddDate(XMLGregorianCalendar value) {
		this.addDate = value;
	}

}
