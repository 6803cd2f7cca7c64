// Stand-in for the platform's com.velvora.ars.zip.ZipOutputStream (a zip writer taking an entry-name
// encoding): hands on to java.util.zip.ZipOutputStream.
package com.velvora.ars.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class ZipOutputStream extends OutputStream {
	private final OutputStream target;
	private java.util.zip.ZipOutputStream zip;

	public ZipOutputStream(OutputStream out) {
		this.target = out;
	}

	/** Sets the encoding of entry names; call before the first entry. */
	public void setEncoding(String encoding) {
		if (zip == null)
			zip = new java.util.zip.ZipOutputStream(target, Charset.forName(encoding));
	}

	private java.util.zip.ZipOutputStream zip() {
		if (zip == null)
			zip = new java.util.zip.ZipOutputStream(target);
		return zip;
	}

	public void putNextEntry(ZipEntry e) throws IOException {
		zip().putNextEntry(new java.util.zip.ZipEntry(e.getName()));
	}

	public void closeEntry() throws IOException {
		zip().closeEntry();
	}

	public void write(int b) throws IOException {
		zip().write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		zip().write(b, off, len);
	}

	public void close() throws IOException {
		zip().close();
	}
}
