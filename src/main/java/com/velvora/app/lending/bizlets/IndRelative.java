/*
 * JAXB binding for the contact element, mapping up to three mobile numbers to MobileTelephone1..3
 * by field access, with Lombok @Data accessors.
 */
package com.velvora.app.lending.bizlets;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/** MatchData 的联系人手机号(元素 IndRelative) */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class IndRelative {
	@XmlElement(name = "MobileTelephone1")
	private String mobileTelephone1;
	@XmlElement(name = "MobileTelephone2")
	private String mobileTelephone2;
	@XmlElement(name = "MobileTelephone3")
	private String mobileTelephone3;
}
