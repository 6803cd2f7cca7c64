package com.seldetia.dspc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder (its files and sub-folders, paths relative to it) or a single file into the zip file named at
 * construction (SendWillEmailMerge zips a report folder this way).
 */
public class ZipCompressor {
	private final File zipFile;

	public ZipCompressor(String pathName) {
		zipFile = new File(pathName);
	}

	/** true when the zip file was written; false when the source is missing or writing fails. */
	public boolean compressExe(String srcPathName) {
		File src = new File(srcPathName);
		if (!src.exists()) return false;
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			if (src.isDirectory()) {
				File[] files = src.listFiles();
				if (files != null) for (File f : files) compress(f, out, "");
			} else {
				compress(src, out, "");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void compress(File file, ZipOutputStream out, String base) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(base + file.getName() + "/"));
			out.closeEntry();
			File[] files = file.listFiles();
			if (files != null) for (File f : files) compress(f, out, base + file.getName() + "/");
			return;
		}
		out.putNextEntry(new ZipEntry(base + file.getName()));
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		}
		out.closeEntry();
	}
}
