/*
 * Inserts one selector catalog row, deletes it through the OSF service entry, and expects code "0"
 * and nothing found by that name afterwards.
 */
package com.velvora.app.awe.select.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Selectors: delete removes the selector definition. */
public class SelectManageServiceTest {
	@Test
	public void deleteSelector() throws Exception {
		String s = id("S");
		exec("insert into SELECT_CATALOG (SelName, SelType) values (?, 'Grid')", s);
		assertEquals("0", code(osf("awe.select.SelectManageService.delete", "{\"SelName\":\"" + s + "\"}")));
		assertNull(value("select SelName from SELECT_CATALOG where SelName=?", s));
	}
}
