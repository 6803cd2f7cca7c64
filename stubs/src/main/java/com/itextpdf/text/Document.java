/* Stand-in for iText 5's com.itextpdf.text.Document (iText is AGPL and not used): gathers the XHTML handed in by
 * XMLWorkerHelper and, on close(), has Flying Saucer on OpenPDF lay it out into the PdfWriter's stream. */
package com.itextpdf.text;

import com.itextpdf.text.pdf.PdfWriter;

import org.xhtmlrenderer.pdf.DefaultPDFCreationListener;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class Document {
	private PdfWriter writer;
	private final StringBuilder xhtml = new StringBuilder();
	private boolean open;

	public void setWriter(PdfWriter writer) {
		this.writer = writer;
	}

	public void open() {
		open = true;
	}

	public void addXHtml(String page) {
		xhtml.append(page);
	}

	/** Lays out what was added and writes the PDF; a document with nothing added gets one empty page. */
	public void close() {
		if (!open) return;
		open = false;
		if (writer == null) return;
		final int prefs = writer.getViewerPreferences();
		ITextRenderer renderer = new ITextRenderer();
		renderer.setListener(new DefaultPDFCreationListener() {
			@Override
			public void preOpen(ITextRenderer r) {
				if (prefs != 0) r.getWriter().setViewerPreferences(prefs);
			}
		});
		renderer.setDocumentFromString(xhtml.length() > 0 ? xhtml.toString() : "<html><body></body></html>");
		renderer.layout();
		try {
			renderer.createPDF(writer.getOutputStream());
		} catch (com.lowagie.text.DocumentException e) {
			throw new RuntimeException(e);
		} finally {
			writer.close();
		}
	}
}
