/*
 * Renders a named value as an XML spparam element for an outgoing request. The value text is
 * escaped through InterfaceHelper.escapeXMLEntities.
 */
package com.velvora.proj.itaiping.webservice.client.telmarket.message;

import com.velvora.message.AbstractField;
import com.velvora.p2p.interfac.InterfaceHelper;

/**
 * 功能：名称：解析请求信息中的域
 */
public class TelmarketRequestField extends AbstractField {

	private final int timeOut = 10; //超时时间

	@Override
	public String toString() {
		// A null value gives a self-closing tag; a non-null empty value still takes the second
		// branch and yields an open and close pair.
		if(this.getValue()==null){ //域的值为空
			return new StringBuilder("<spparam name=\"")
			.append(this.getName())
			.append("\"/>").toString();
		}
		return new StringBuilder("<spparam name=\"")
			.append(this.getName())
			.append("\">")
			.append(InterfaceHelper.escapeXMLEntities(this.getStringValue()))
			.append("</spparam>").toString();
	}

}
