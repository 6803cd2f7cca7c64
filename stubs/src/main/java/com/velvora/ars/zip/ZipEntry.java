// Stand-in for the platform's com.velvora.ars.zip.ZipEntry: a named zip entry (see ZipOutputStream).
package com.velvora.ars.zip;

public class ZipEntry {
	private final String name;

	public ZipEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
