// Stand-in for the ESB SDK's com.dc.eai.data.CompositeData (bank service bus message, not publicly available):
// a struct of named nodes (Field, CompositeData, Array) kept in insertion order. Its wire form here is plain XML
// (toXml / fromXml), which the stand-in transports send to and read from an address on this machine.
package com.dc.eai.data;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompositeData extends AtomData {
	private static final long serialVersionUID = 1L;
	private final Map<String, AtomData> items = new LinkedHashMap<String, AtomData>();

	public int size() {
		return items.size();
	}

	/** Names of the nodes, in order. */
	public Iterator<String> iterator() {
		return items.keySet().iterator();
	}

	public void addField(String name, Field f) {
		items.put(name, f);
	}

	public void addStruct(String name, CompositeData cd) {
		items.put(name, cd);
	}

	public void addArray(String name, Array a) {
		items.put(name, a);
	}

	public AtomData getObject(String name) {
		return items.get(name);
	}

	public Field getField(String name) {
		AtomData d = items.get(name);
		return d instanceof Field ? (Field) d : null;
	}

	public CompositeData getStruct(String name) {
		AtomData d = items.get(name);
		return d instanceof CompositeData ? (CompositeData) d : null;
	}

	public Array getArray(String name) {
		AtomData d = items.get(name);
		return d instanceof Array ? (Array) d : null;
	}

	public AtomData removeObject(String name) {
		return items.remove(name);
	}

	public String toString() {
		return toXml();
	}

	/** The message as XML text. */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		toXml(null, sb);
		return sb.toString();
	}

	void toXml(String name, StringBuilder sb) {
		sb.append("<struct").append(name == null ? "" : " name=\"" + esc(name) + "\"").append(">");
		for (Map.Entry<String, AtomData> e : items.entrySet())
			e.getValue().toXml(e.getKey(), sb);
		sb.append("</struct>");
	}

	/** Reads a message written by toXml. */
	public static CompositeData fromXml(byte[] xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
				.getDocumentElement();
		return (CompositeData) read(root);
	}

	private static AtomData read(Element e) {
		String tag = e.getTagName();
		if ("field".equals(tag)) {
			Field f = new Field(new FieldAttr(FieldType.getEnum(e.getAttribute("type")), toInt(e.getAttribute("length")),
					toInt(e.getAttribute("scale"))));
			if (e.getFirstChild() != null)
				f.setValue(e.getTextContent());
			return f;
		}
		AtomData node = "array".equals(tag) ? new Array() : new CompositeData();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			AtomData child = read(c);
			if (node instanceof Array)
				((Array) node).add(child);
			else
				((CompositeData) node).items.put(c.getAttribute("name"), child);
		}
		return node;
	}

	private static int toInt(String s) {
		return s == null || s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
