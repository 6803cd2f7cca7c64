/*
 * Seeds report catalog, finance item and model rows, then drives genExplain and findByObjectNo.
 * genExplain's result is read from REPORT_MODEL; its answer serves only as the failure message.
 */
package com.velvora.app.awe.report.web.controller;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Financial-statement models: genExplain writes each row's formula with model and item names. */
public class FinaReportRestControllerTest {
	@Test
	public void genExplain() throws Exception {
		String m = id("M"), i = id("I");
		exec("insert into REPORT_CATALOG (ModelNo, ModelName) values (?, 'Balance')", m);
		exec("insert into FINANCE_ITEM (ItemNo, ItemName) values (?, 'Cash')", i);
		// Col1Def refers to the model and the item by number. The expected FormulaExp1 puts each
		// name first with its number in brackets, as in Balance[m].Cash[i].
		exec("insert into REPORT_MODEL (ModelNo, RowNo, Col1Def) values (?, '1', ?)", m, "{#." + m + "." + i + ".1}+1");
		String answer = post("/FinaReport/FormulaExp/genExplain.serv", "{\"body\":{\"ModelNo\":\"" + m + "\"}}").toString();
		assertEquals(answer, "{#.Balance[" + m + "].Cash[" + i + "].1}+1", value("select FormulaExp1 from REPORT_MODEL where ModelNo=?", m));
	}

	/** A formula naming an unknown item fails the call, and the row explained before it is not written either. */
	@Test
	public void failedGenExplainWritesNothing() throws Exception {
		String m = id("M"), i = id("I");
		exec("insert into REPORT_CATALOG (ModelNo, ModelName) values (?, 'Balance')", m);
		exec("insert into FINANCE_ITEM (ItemNo, ItemName) values (?, 'Cash')", i);
		// Row 1 is valid. Row 2 names item "NO" + i, which has no FINANCE_ITEM row, so the call
		// fails after row 1 could already have been explained.
		exec("insert into REPORT_MODEL (ModelNo, RowNo, Col1Def) values (?, '1', ?), (?, '2', ?)", m, "{#." + m + "." + i + ".1}", m, "{#." + m + ".NO" + i + ".1}");
		try {
			// Any exception is swallowed because only the table state is checked.
			post("/FinaReport/FormulaExp/genExplain.serv", "{\"body\":{\"ModelNo\":\"" + m + "\"}}");
		} catch (Exception expected) {
		}
		// A null here means row 1's explanation was not kept either, so the rows are written all
		// or none.
		assertNull(value("select FormulaExp1 from REPORT_MODEL where ModelNo=? and RowNo='1'", m));
	}

	/** The object's other periods whose model is shown as a sheet (REPORT_CATALOG.DisplayMethod 2), newest first. */
	@Test
	public void otherPeriodsOfTheObject() throws Exception {
		String o = id("O"), m = id("M"), m2 = id("N");
		// Only model m is displayed as a sheet, so no rows of m2 may appear.
		exec("insert into REPORT_CATALOG (ModelNo, DisplayMethod) values (?, '2'), (?, '1')", m, m2);
		// Records A, B and C use m and D uses m2. The request names C's period, so C is not one of
		// the "other" periods.
		exec("insert into REPORT_RECORD (ReportNo, ObjectNo, ReportDate, ModelNo) values (?, ?, '2026/06', ?), (?, ?, '2026/09', ?), (?, ?, '2026/12', ?), (?, ?, '2026/03', ?)",
				o + "A", o, m, o + "B", o, m, o + "C", o, m, o + "D", o, m2);
		String answer = post("/FinaReport/BalaceSheets/findByObjectNo.serv", "{\"body\":{\"ObjectNo\":\"" + o + "\",\"ReportDate\":\"2026/12\"}}").toString();
		// B's period is later than A's, so B must appear and come before A in newest-first order.
		assertTrue(answer, answer.indexOf(o + "B") > 0 && answer.indexOf(o + "B") < answer.indexOf(o + "A"));
		// C holds the requested period and D's model is not a sheet, so neither may appear.
		assertTrue(answer, !answer.contains(o + "C") && !answer.contains(o + "D"));
	}
}
