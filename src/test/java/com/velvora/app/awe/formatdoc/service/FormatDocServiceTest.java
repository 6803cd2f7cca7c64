/*
 * Copies a catalog that has one section under DocID_copy, checks the copied name and section, then
 * shows that a second copy answers code 1.
 */
package com.velvora.app.awe.formatdoc.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Report templates: copyDocCatalog copies the catalog row and its section definitions under DocID_copy; a second copy is refused. */
public class FormatDocServiceTest {
	@Test
	public void copyDocCatalog() throws Exception {
		String d = id("D");
		exec("insert into FORMATDOC_CATALOG (DocID, DocName) values (?, 'doc')", d);
		exec("insert into FORMATDOC_DEF (DocID, DirID, DirName) values (?, '01', 'sec')", d);
		assertEquals("0", code(osf("awe.formatdoc.FormatDocService.copyDocCatalog", "{\"DocID\":\"" + d + "\"}")));
		// The copy's name gets the same _copy suffix as its DocID.
		assertEquals("doc_copy", value("select DocName from FORMATDOC_CATALOG where DocID=?", d + "_copy"));
		assertEquals("sec", value("select DirName from FORMATDOC_DEF where DocID=? and DirID='01'", d + "_copy"));
		// DocID_copy now exists, so a repeat copy is refused with code 1.
		assertEquals("1", code(osf("awe.formatdoc.FormatDocService.copyDocCatalog", "{\"DocID\":\"" + d + "\"}")));
	}
}
