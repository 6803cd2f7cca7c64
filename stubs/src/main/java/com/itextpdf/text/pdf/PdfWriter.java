/* Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter (iText is AGPL and not used): binds a Document to the
 * stream the PDF goes to; the viewer preferences use iText's (and OpenPDF's) flag values. */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
	private final OutputStream os;
	private int viewerPreferences;
	private boolean closed;

	private PdfWriter(OutputStream os) {
		this.os = os;
	}

	public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
		PdfWriter w = new PdfWriter(os);
		document.setWriter(w);
		return w;
	}

	public void setViewerPreferences(int preferences) {
		viewerPreferences = preferences;
	}

	public int getViewerPreferences() {
		return viewerPreferences;
	}

	public OutputStream getOutputStream() {
		return os;
	}

	public void flush() {
		if (closed) return;
		try {
			os.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		if (closed) return;
		closed = true;
		try {
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
