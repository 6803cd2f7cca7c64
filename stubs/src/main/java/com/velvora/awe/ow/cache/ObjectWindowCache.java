/*
 * Stand-in for the platform's display-template cache (com.velvora.awe.ow.cache.ObjectWindowCache): templates kept as
 * JSON files, <ARE property OWTemplatePath, default etc/ow>/<DONO>.json, read once and kept in memory.
 */
package com.velvora.awe.ow.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.velvora.are.ARE;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.dw.datamodel.CatalogModel;

public class ObjectWindowCache {
	private static final Map<String, CatalogModel> CACHE = new ConcurrentHashMap<String, CatalogModel>();

	/** The template's model; null when neither cached nor on file. */
	public static CatalogModel getCatalogModel(String doNo) throws Exception {
		CatalogModel m = CACHE.get(doNo);
		if (m != null) return m;
		File f = new File(ARE.getProperty("OWTemplatePath", "etc/ow"), doNo + ".json");
		if (!f.isFile()) return null;
		m = new CatalogModel(doNo, Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		CACHE.put(doNo, m);
		return m;
	}
}
