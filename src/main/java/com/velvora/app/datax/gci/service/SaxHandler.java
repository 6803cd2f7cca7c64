/*
 * Builds an XmlPacket from SAX events by nesting depth. Children of the root are sections, and
 * each of their child elements becomes one name-to-trimmed-text entry in that section's map. When
 * a section closes, its map is appended to the packet under the section's name. An INFO section
 * also sets the packet's FUNNAM, LGNNAM, RETCOD and ERRMSG.
 */
package com.velvora.app.datax.gci.service;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 报文解析：根节点下的每个节点为一个section(同名可多条)，其子节点的名称和文本存入该section的Map；
 * INFO节点中的FUNNAM、LGNNAM、RETCOD、ERRMSG同时存入报文对象。
 */
public class SaxHandler extends DefaultHandler {
	private final XmlPacket packet;
	private int depth = 0;
	private Map section;
	private StringBuffer text = new StringBuffer();

	public SaxHandler(XmlPacket packet) {
		this.packet = packet;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		if (depth == 2) {
			section = new HashMap();
		}
		// Text is cleared at every start and end tag, so a depth-3 value holds only its own text,
		// and elements nested at depth 4 or deeper add nothing to the map.
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		if (depth == 3 && section != null) {
			String value = text.toString().trim();
			section.put(qName, value);
		} else if (depth == 2) {
			packet.putProperty(qName, section);
			if ("INFO".equals(qName)) {
				if (section.containsKey("FUNNAM")) packet.FUNNAM = (String) section.get("FUNNAM");
				if (section.containsKey("LGNNAM")) packet.LGNNAM = (String) section.get("LGNNAM");
				if (section.containsKey("RETCOD")) packet.RETCOD = (String) section.get("RETCOD");
				if (section.containsKey("ERRMSG")) packet.ERRMSG = (String) section.get("ERRMSG");
			}
			section = null;
		}
		text.setLength(0);
		depth--;
	}
}
