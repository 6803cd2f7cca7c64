/* Stand-in for iText 5's com.itextpdf.text.Document (iText is AGPL and not used): keeps the page handed in by
 * XMLWorkerHelper and, on close(), has Flying Saucer on OpenPDF lay it out into the PdfWriter's stream. */
package com.itextpdf.text;

import com.itextpdf.text.pdf.PdfWriter;

import org.xhtmlrenderer.pdf.DefaultPDFCreationListener;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class Document {
	private PdfWriter writer;
	private org.w3c.dom.Document page;
	private boolean open;

	public void setWriter(PdfWriter writer) {
		this.writer = writer;
	}

	public void open() {
		open = true;
	}

	public void add(org.w3c.dom.Document page) {
		this.page = page;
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
		if (page != null) renderer.setDocument(page, null);
		else renderer.setDocumentFromString("<html><body></body></html>");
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
