/* Stand-in for the BEIS SDK's message (com.bob.esb.beis.msg.BEISMessage): header values (area code, control bits,
 * original sender) and the data object, as UTF-8 XML bytes:
 * <BEIS AreaCode=".." CtrlBits=".." OrigSender=".."><Object name="type"><Field name="..">text</Field><Object ...>..</Object></Object></BEIS> */
package com.bob.esb.beis.msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.bob.esb.beis.sdo.BEISDataObject;

public class BEISMessage {
	private String areaCode = "";
	private String ctrlBits = "";
	private String origSender = "";
	private BEISDataObject dataObject;

	public BEISMessage(BEISDataObject dataObject) {
		this.dataObject = dataObject;
	}

	/** Reads a message from its bytes. */
	public BEISMessage(byte[] bytes) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
		areaCode = root.getAttribute("AreaCode");
		ctrlBits = root.getAttribute("CtrlBits");
		origSender = root.getAttribute("OrigSender");
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Object".equals(n.getNodeName())) dataObject = read((Element) n);
	}

	private static BEISDataObject read(Element e) {
		BEISDataObject o = new BEISDataObject(e.getAttribute("name"));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element c = (Element) n;
			if ("Object".equals(c.getNodeName())) o.getValues().put(c.getAttribute("name"), read(c));
			else o.set(c.getAttribute("name"), c.getTextContent());
		}
		return o;
	}

	private static void write(Document doc, Element parent, BEISDataObject o) {
		Element e = doc.createElement("Object");
		e.setAttribute("name", o.getType());
		for (Map.Entry<String, Object> v : o.getValues().entrySet()) {
			if (v.getValue() instanceof BEISDataObject) {
				write(doc, e, (BEISDataObject) v.getValue());
			} else {
				Element f = doc.createElement("Field");
				f.setAttribute("name", v.getKey());
				f.setTextContent(v.getValue() == null ? "" : v.getValue().toString());
				e.appendChild(f);
			}
		}
		parent.appendChild(e);
	}

	public byte[] getBytesMessage() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("BEIS");
		root.setAttribute("AreaCode", areaCode);
		root.setAttribute("CtrlBits", ctrlBits);
		root.setAttribute("OrigSender", origSender);
		doc.appendChild(root);
		if (dataObject != null) write(doc, root, dataObject);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	public BEISDataObject getBEISDataObject() {
		return dataObject;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setCtrlBits(String ctrlBits) {
		this.ctrlBits = ctrlBits;
	}

	public void setOrigSender(String origSender) {
		this.origSender = origSender;
	}

	public String toString() {
		return "AreaCode=" + areaCode + ",CtrlBits=" + ctrlBits + ",OrigSender=" + origSender + ",Data="
				+ (dataObject == null ? null : dataObject.getType());
	}
}
