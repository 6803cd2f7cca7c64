package com.velvora.app.awe.report.web.controller;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Financial-statement models: genExplain writes each row's formula with model and item names. */
public class FinaReportRestControllerTest {
	@Test
	public void genExplain() throws Exception {
		String m = id("M"), i = id("I");
		exec("insert into REPORT_CATALOG (ModelNo, ModelName) values (?, 'Balance')", m);
		exec("insert into FINANCE_ITEM (ItemNo, ItemName) values (?, 'Cash')", i);
		exec("insert into REPORT_MODEL (ModelNo, RowNo, Col1Def) values (?, '1', ?)", m, "{#." + m + "." + i + ".1}+1");
		String answer = post("/FinaReport/FormulaExp/genExplain.serv", "{\"body\":{\"ModelNo\":\"" + m + "\"}}").toString();
		assertEquals(answer, "{#.Balance[" + m + "].Cash[" + i + "].1}+1", value("select FormulaExp1 from REPORT_MODEL where ModelNo=?", m));
	}
}
