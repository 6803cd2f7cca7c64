/* Stand-in for iText 5's com.itextpdf.text.DocumentException (iText is AGPL and not used): the PDF could not be made. */
package com.itextpdf.text;

public class DocumentException extends Exception {
	private static final long serialVersionUID = 1L;

	public DocumentException(Exception e) {
		super(e);
	}
}
