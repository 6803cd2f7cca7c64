package com.velvora.impl.szpab.xmlInterface;

import com.velvora.impl.szpab.esb.Field;

import org.jdom.Element;

/**
 * One field of an XML interface message layout (xml_message.xml); same layout attributes as the
 * ESB message field.
 */
public class XmlField extends Field {

	public static XmlField buildField(Element el) throws Exception {
		XmlField f = new XmlField();
		f.read(el);
		return f;
	}
}
