/*
 * Field used in the SOAP message tree, written as a self-closing Field element with name and value
 * attributes.
 */
package com.velvora.proj.itaiping.webservice.message;

import com.velvora.message.AbstractField;
import com.velvora.message.FieldAttr;
import com.velvora.p2p.interfac.InterfaceHelper;

/**
 * 功能：名称：soap协议field
 */
public class SoapField extends AbstractField {

	public SoapField(){}

	public SoapField(FieldAttr fieldAttr, String name, Object value){
		super(fieldAttr, name, value);
	}

	public String toString() {
		// A non-null value is converted with String.valueOf and escaped before it goes into the
		// attribute.
		if(this.getValue()!=null){
			return new StringBuilder("<Field name=\"")
				.append(this.getName())
				.append("\" value=\"")
				.append(InterfaceHelper.escapeXMLEntities(String.valueOf(this.getValue())))
				.append("\"/>").toString();
		}
		// A null value is written as value="" rather than omitted, so the element keeps the same
		// shape either way.
		return new StringBuilder("<Field name=\"")
			.append(this.getName())
			.append("\" value=\"")
			.append("\"/>").toString();
	}

}
