package com.velvora.app.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.velvora.are.ARE;

/**
 * Packs files into zipFilePath/fileName.zip (zipFilePath may end in "/" or be empty). The source is
 * one file, one folder (its files, with their paths below it) or several paths joined by "@".
 * Returns false when no source exists or writing fails.
 */
public class FileToZip {

	public static boolean fileToZip(String sourceFilePath, String zipFilePath, String fileName) {
		return zip(sourceFilePath, zipFilePath, fileName, false);
	}

	/** As fileToZip, then deletes the source files once the zip is written. */
	public static boolean fileDeleteToZip(String sourceFilePath, String zipFilePath, String fileName) {
		return zip(sourceFilePath, zipFilePath, fileName, true);
	}

	private static boolean zip(String sourceFilePath, String zipFilePath, String fileName, boolean delete) {
		List<File> sources = new ArrayList<File>();
		for (String path : sourceFilePath.split("@")) {
			File file = new File(path.trim());
			if (!"".equals(path.trim()) && file.exists()) sources.add(file);
			else ARE.getLog().warn("file to zip not found: " + path);
		}
		if (sources.isEmpty()) return false;
		String folder = zipFilePath.isEmpty() || zipFilePath.endsWith("/") ? zipFilePath : zipFilePath + "/";
		File zipFile = new File(folder + fileName + ".zip");
		if (zipFile.getParentFile() != null) zipFile.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File source : sources) add(out, source, "");
		} catch (IOException e) {
			ARE.getLog().error("zip failed: " + zipFile, e);
			return false;
		}
		if (delete)
			for (File source : sources) deleteAll(source);
		return true;
	}

	private static void add(ZipOutputStream out, File file, String parent) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null)
				for (File f : files) add(out, f, parent + file.getName() + "/");
			return;
		}
		out.putNextEntry(new ZipEntry(parent + file.getName()));
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		}
		out.closeEntry();
	}

	private static void deleteAll(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files) deleteAll(f);
		file.delete();
	}
}
