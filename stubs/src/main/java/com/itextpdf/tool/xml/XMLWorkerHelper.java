/* Stand-in for iText 5's XML Worker (com.itextpdf.tool.xml.XMLWorkerHelper; iText is AGPL and not used): reads the
 * (X)HTML and hands it to the Document, which Flying Saucer on OpenPDF lays out when the document closes. */
package com.itextpdf.tool.xml;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.Reader;

public class XMLWorkerHelper {
	private static final XMLWorkerHelper INSTANCE = new XMLWorkerHelper();

	public static XMLWorkerHelper getInstance() {
		return INSTANCE;
	}

	public void parseXHtml(PdfWriter writer, Document doc, Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		for (int n; (n = in.read(buf)) > 0;)
			sb.append(buf, 0, n);
		doc.addXHtml(sb.toString());
	}
}
