/*
 * Builds a request string from nested maps and reads fields from a parsed response. An instance
 * serves one direction: the public constructor leaves response null, and valueOf leaves root and
 * nodes empty. Requests use putProperty then toXmlString1; responses use valueOf then getProperty.
 */
package com.velvora.app.client.uti;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 接口报文：请求为 声明 + &lt;根节点&gt;&lt;二级节点&gt;&lt;三级节点&gt;&lt;字段&gt;值&lt;/字段&gt;...，
 * 节点由 ClientUti 按服务配置(二级、三级标签、字段名)组好的嵌套 Map 给出；应答按节点名取其下各字段。
 */
public class XmlPacket {
	private String root;
	private String declaration;
	private Map nodes = new LinkedHashMap();
	private Document response;

	public XmlPacket(String root, String declaration) {
		this.root = root;
		this.declaration = declaration;
	}

	private XmlPacket(Document response) {
		this.response = response;
	}

	//报文节点：{二级节点 -> {三级节点 -> {字段 -> 值}}}
	public void putProperty(Map nodes) {
		// Top-level keys already present are replaced, not merged, so two calls with the same
		// second-level node keep only the later subtree.
		this.nodes.putAll(nodes);
	}

	public String toXmlString1() {
		StringBuffer sb = new StringBuffer(declaration == null ? "" : declaration);
		sb.append("<").append(root).append(">");
		append(sb, nodes);
		sb.append("</").append(root).append(">");
		return sb.toString();
	}

	/**
	 * Keys become tag names as written, while leaf values have &, < and > escaped and a null value
	 * gives an empty element, e.g. {A={B=x<y}} yields <A><B>x&lt;y</B></A>.
	 */
	private static void append(StringBuffer sb, Map m) {
		for (Iterator it = m.keySet().iterator(); it.hasNext();) {
			String key = String.valueOf(it.next());
			Object v = m.get(key);
			sb.append("<").append(key).append(">");
			if (v instanceof Map) append(sb, (Map) v);
			else if (v != null) sb.append(v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</").append(key).append(">");
		}
	}

	public static XmlPacket valueOf(String xml) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// Any DOCTYPE in the response makes build throw, so entity declarations are not processed.
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return new XmlPacket(builder.build(new StringReader(xml)));
	}

	//应答中第 xpos 个名为 name 的节点下的字段，无此节点时为 null
	public Map getProperty(String name, int xpos) {
		List found = new ArrayList();
		find(response.getRootElement(), name, found);
		// Matches are counted depth-first in document order from the root, so xpos 0 is the first;
		// a negative xpos throws.
		if (xpos >= found.size()) return null;
		Map fields = new LinkedHashMap();
		for (Iterator it = ((Element) found.get(xpos)).getChildren().iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			fields.put(e.getName(), e.getTextTrim());
		}
		return fields;
	}

	private static void find(Element e, String name, List found) {
		if (e.getName().equals(name)) found.add(e);
		for (Iterator it = e.getChildren().iterator(); it.hasNext();) find((Element) it.next(), name, found);
	}
}
