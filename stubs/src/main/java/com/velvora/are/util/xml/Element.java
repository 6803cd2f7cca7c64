/* Stand-in for the platform's XML element (com.velvora.are.util.xml.Element): a view over a DOM element. */
package com.velvora.are.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class Element {
	private final org.w3c.dom.Element node;

	Element(org.w3c.dom.Element node) {
		this.node = node;
	}

	/** The first child element of that name, or null. */
	public Element getChild(String name) {
		List<Element> l = getChildren(name);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The child elements of that name, in document order. */
	public List<Element> getChildren(String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				l.add(new Element((org.w3c.dom.Element) n));
		return l;
	}

	/** The attribute's value, or null when the attribute is absent. */
	public String getAttributeValue(String name) {
		return node.hasAttribute(name) ? node.getAttribute(name) : null;
	}
}
