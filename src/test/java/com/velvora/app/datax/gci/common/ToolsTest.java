/*
 * Pins the date helpers the import uses: turning slashed dates into plain ones and back by mode,
 * splitting a span into years, months and days, and padding serial numbers.
 */
package com.velvora.app.datax.gci.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest {
	@Test
	public void dateRulesUsedByTheImport() {
		assertEquals("2026/12/14", Tools.handleDate("20261214", "0"));
		assertEquals("20261214", Tools.handleDate("2026/12/14", "1"));
		assertArrayEquals(new int[] { 0, 10, 29 }, Tools.getDateCount("2026/01/15", "2026/12/14"));
		assertEquals("2026121400000012", Tools.CrtSerialNo("20261214", 8, "12"));
	}
}
