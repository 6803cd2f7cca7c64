/* Stand-in for the platform's XML document (com.velvora.are.util.xml.Document): reads a file with the JDK's DOM parser. */
package com.velvora.are.util.xml;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

public class Document {
	private final Element root;

	public Document(File file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		root = new Element(f.newDocumentBuilder().parse(file).getDocumentElement());
	}

	public Element getRootElement() {
		return root;
	}
}
