/*
 * Extracts each entry of a zip file under a target directory, creating folders as needed.
 * unZipFiles wraps the path, and unZipFiles1 does the work and returns the path of the last file
 * written.
 */
package com.seldetia.dspc.py;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @Info 解压工具: 把zip包解压到指定目录
 */
public class ZipUnit {

	/**
	 * 解压zip文件到目录
	 * @param zipPath zip文件路径
	 * @param descDir 解压目录
	 */
	public static void unZipFiles(String zipPath, String descDir) throws IOException {
		unZipFiles1(new File(zipPath), descDir);
	}

	/**
	 * 解压zip文件到目录
	 * @param zipFile zip文件
	 * @param descDir 解压目录
	 * @return 最后解压出的文件路径
	 */
	public static String unZipFiles1(File zipFile, String descDir) throws IOException {
		File dir = new File(descDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Stays empty when the zip holds only directory entries or none.
		String last = "";
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			String base = dir.getCanonicalPath();
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				String outPath = out.getCanonicalPath();
				// Each entry's canonical path must equal or sit inside the canonical target, so a
				// name like ../x stops extraction with an IOException.
				if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
					throw new IOException("压缩条目不在解压目录内: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					int n;
					while ((n = zin.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				}
				last = out.getPath();
			}
		}
		return last;
	}
}
