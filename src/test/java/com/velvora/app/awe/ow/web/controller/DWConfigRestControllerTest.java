/*
 * Writes a template file under etc/ow, posts cache2DB for it, and checks the catalog and library
 * rows that result. It then posts an id that has no file and expects code 9999.
 */
package com.velvora.app.awe.ow.web.controller;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** UI template config: cache2DB writes a cached template (etc/ow/<DONO>.json) into the DATAOBJECT_* tables; an unknown one fails. */
public class DWConfigRestControllerTest {
	@Test
	public void cacheToDatabase() throws Exception {
		String d = id("DO");
		File f = new File("etc/ow/" + d + ".json");
		f.getParentFile().mkdirs();
		// The column indexes 010 and 020 make the ordered listagg below give "A,B".
		Files.write(f.toPath(), ("{\"DATAOBJECT_CATALOG\":{\"DoName\":\"list\",\"JboClass\":\"jbo.x.T\"},"
				+ "\"DATAOBJECT_LIBRARY\":[{\"ColIndex\":\"010\",\"ColName\":\"A\"},{\"ColIndex\":\"020\",\"ColName\":\"B\"}]}").getBytes());
		try {
			assertEquals("0", code(post("/DWConfig/ow/cache2DB.serv", "{\"body\":{\"DONO\":\"" + d + "\"}}")));
		} finally {
			// The file is removed in finally, so a failed call does not leave it for later runs.
			f.delete();
		}
		assertEquals("jbo.x.T", value("select JboClass from DATAOBJECT_CATALOG where DoNo=?", d));
		assertEquals("A,B", value("select listagg(ColName, ',') within group (order by ColIndex) from DATAOBJECT_LIBRARY where DoNo=?", d));
		assertEquals("9999", code(post("/DWConfig/ow/cache2DB.serv", "{\"body\":{\"DONO\":\"" + id("NONE") + "\"}}")));
	}
}
