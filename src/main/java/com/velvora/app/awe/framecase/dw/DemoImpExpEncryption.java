package com.velvora.app.awe.framecase.dw;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.json.Json;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an export file: a zip with one entry per JBO class (the entry's name), holding the class's rows as a JSON
 * array of objects. For a class named in the page table ({first row, rows}) only that page is kept; getRowCount gives
 * the class's number of rows in the file.
 */
public class DemoImpExpEncryption {

	private final HashMap<String, Integer> rowCounts = new HashMap<String, Integer>();

	public HashMap<String, List<BizObject>> importData(InputStream in, HashMap<String, int[]> overTable) throws Exception {
		HashMap<String, List<BizObject>> tables = new HashMap<String, List<BizObject>>();
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = zip.read(b)) > 0;) buf.write(b, 0, n);
			String className = e.getName();
			Json rows = Json.parse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
			rowCounts.put(className, rows.size());
			int[] page = overTable.get(className);
			int first = page == null ? 0 : page[0];
			int last = page == null ? rows.size() : Math.min(rows.size(), page[0] + page[1]);
			List<BizObject> list = new ArrayList<BizObject>();
			for (int i = first; i < last; i++) list.add(new BizObject(className).setValue(rows.getJson(i)));
			tables.put(className, list);
		}
		return tables;
	}

	public int getRowCount(String className) {
		Integer n = rowCounts.get(className);
		return n == null ? 0 : n;
	}
}
