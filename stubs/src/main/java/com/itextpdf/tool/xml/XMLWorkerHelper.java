/* Stand-in for iText 5's XML Worker (com.itextpdf.tool.xml.XMLWorkerHelper; iText is AGPL and not used): reads the
 * HTML leniently (htmlparser), turns it into a well-formed DOM and hands it to the Document, which Flying Saucer on
 * OpenPDF lays out when the document closes. */
package com.itextpdf.tool.xml;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.Text;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.Translate;
import org.w3c.dom.Element;

public class XMLWorkerHelper {
	private static final XMLWorkerHelper INSTANCE = new XMLWorkerHelper();
	private static final String NAME = "[A-Za-z][A-Za-z0-9_:-]*";

	public static XMLWorkerHelper getInstance() {
		return INSTANCE;
	}

	public void parseXHtml(PdfWriter writer, Document doc, Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		for (int n; (n = in.read(buf)) > 0;)
			sb.append(buf, 0, n);
		try {
			org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element html = dom.createElement("html");
			dom.appendChild(html);
			Element body = dom.createElement("body");
			copy(Parser.createParser(sb.toString(), null).parse(null), html, body);
			if (body.hasChildNodes()) html.appendChild(body);
			doc.add(dom);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The head of the page, made first under html when the page has none yet. */
	private static Element head(org.w3c.dom.Document dom) {
		org.w3c.dom.Node first = dom.getDocumentElement().getFirstChild();
		if (first != null && first.getNodeName().equals("head")) return (Element) first;
		return (Element) dom.getDocumentElement().insertBefore(dom.createElement("head"), first);
	}

	/** Copies the parsed nodes under parent; html/head/body keep their places, styles go into head, other nodes outside them into body. */
	private static void copy(NodeList nodes, Element parent, Element body) {
		if (nodes == null) return;
		org.w3c.dom.Document dom = parent.getOwnerDocument();
		for (int i = 0; i < nodes.size(); i++) {
			Node n = nodes.elementAt(i);
			Element into = parent == dom.getDocumentElement() ? body : parent;
			if (n instanceof Text) {
				into.appendChild(dom.createTextNode(Translate.decode(n.getText())));
			} else if (n instanceof Tag && !((Tag) n).isEndTag()) {
				String name = ((Tag) n).getTagName().toLowerCase();
				if (name.equals("html")) {
					copy(n.getChildren(), parent, body);
					continue;
				}
				if (!name.matches(NAME)) continue;
				Element e = name.equals("head") ? head(dom) : dom.createElement(name);
				Vector<?> attrs = ((Tag) n).getAttributesEx();
				for (int a = 1; attrs != null && a < attrs.size(); a++) {
					Attribute at = (Attribute) attrs.get(a);
					if (at.isWhitespace() || at.getName() == null || !at.getName().matches(NAME)) continue;
					e.setAttribute(at.getName().toLowerCase(), at.isValued() ? Translate.decode(at.getValue()) : at.getName());
				}
				if (name.equals("body")) {
					copy(n.getChildren(), body, body);
					continue;
				} else if (name.equals("style")) head(dom).appendChild(e); // a browser reads a style wherever the page puts it
				else if (!name.equals("head")) into.appendChild(e);
				copy(n.getChildren(), e, body);
			}
		}
	}
}
