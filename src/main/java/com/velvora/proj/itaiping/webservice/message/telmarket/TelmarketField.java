/*
 * Writes a response field as a self-closing Field element with name and value attributes. The
 * value attribute is left empty when the value is null; otherwise its String.valueOf form is
 * escaped with InterfaceHelper.
 */
package com.velvora.proj.itaiping.webservice.message.telmarket;

import com.velvora.message.AbstractField;
import com.velvora.p2p.interfac.InterfaceHelper;

/**
 * 功能：名称：处理返回信息中的field
 */
public class TelmarketField extends AbstractField {

	@Override
	public String toString() {
		if(this.getValue()!=null){
			return new StringBuilder("<Field name=\"")
				.append(this.getName())
				.append("\" value=\"")
				.append(InterfaceHelper.escapeXMLEntities(String.valueOf(this.getValue())))
				.append("\"/>").toString();
		}
		return new StringBuilder("<Field name=\"")
			.append(this.getName())
			.append("\" value=\"")
			.append("\"/>").toString();
	}
}
