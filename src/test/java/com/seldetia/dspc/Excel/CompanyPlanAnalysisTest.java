/*
 * Drives CompanyPlanAnalysis.CompanyPlanAnalysis(path, tx) with .xls files built on the fly, then
 * reads COMPANY_PLAN_INFO back through the connection of the same Transaction. sheet writes a
 * header row and the given data rows to a temp file, and sum totals BusinessSum for one OrgID.
 * Each test takes a fresh OrgID from System.nanoTime, so rows left by earlier runs cannot change
 * its totals. The connection is closed in finally whether or not the assertions pass.
 */
package com.seldetia.dspc.Excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;

/** The branch lending-plan Excel import: one row a branch, all or nothing per file. */
public class CompanyPlanAnalysisTest {

	/**
	 * Row 0 holds the three header cells, and argument i goes to row i+1, split on commas into one
	 * text cell per field. A null argument creates no row, which leaves a gap while later rows
	 * keep their index. String.split drops trailing empty strings, so "a,b," yields two cells and
	 * the sum cell is absent rather than empty.
	 */
	static String sheet(String... rows) throws Exception {
		File f = File.createTempFile("plan", ".xls");
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
			Sheet s = wb.createSheet();
			String[] head = {"month", "org", "sum"};
			for (int i = 0; i <= rows.length; i++) {
				if (i > 0 && rows[i - 1] == null) continue;
				Row r = s.createRow(i);
				String[] cells = i == 0 ? head : rows[i - 1].split(",");
				for (int j = 0; j < cells.length; j++) r.createCell(j).setCellValue(cells[j]);
			}
			wb.write(out);
		}
		return f.getPath();
	}

	/**
	 * SQL SUM over no matching rows gives NULL, which is returned as null. Otherwise
	 * stripTrailingZeros with toPlainString gives a stable text: 1500000 + 250.5 reads
	 * "1500250.5", and 1500000 alone reads "1500000", not "1.5E+6".
	 */
	static String sum(Transaction tx, String org) throws Exception {
		ResultSet rs = tx.conn.createStatement().executeQuery("select sum(BusinessSum) from COMPANY_PLAN_INFO where OrgID = '" + org + "'");
		rs.next();
		return rs.getBigDecimal(1) == null ? null : rs.getBigDecimal(1).stripTrailingZeros().toPlainString();
	}

	@Test
	public void planRowsAreImportedAndABadRowRollsBackTheFile() throws Exception {
		String org = "O" + System.nanoTime();
		Transaction tx = StringTools.getSqlca();
		try {
			new CompanyPlanAnalysis().CompanyPlanAnalysis(sheet("2026/12," + org + ",1500000", "2027/01," + org + ",250.5"), tx);
			assertEquals("1500250.5", sum(tx, org));
			try {
				// The second row of this file has no sum cell, so the import must throw. fail()
				// raises AssertionError, an Error, which the catch (Exception) below does not
				// swallow.
				new CompanyPlanAnalysis().CompanyPlanAnalysis(sheet("2027/02,X" + org + ",10", "2027/03,X" + org + ","), tx);
				fail();
			} catch (Exception e) {
				// Null means that not even the valid first row of the failed file was kept.
				assertEquals(null, sum(tx, "X" + org));
			}
		} finally {
			tx.conn.close();
		}
	}

	@Test
	public void rowsAfterBlankRowsAreImported() throws Exception {
		String org = "G" + System.nanoTime();
		Transaction tx = StringTools.getSqlca();
		try {
			// The two nulls leave rows 2 and 3 absent, so the reader must go on past empty rows to
			// reach row 4; 100 + 200 gives "300".
			new CompanyPlanAnalysis().CompanyPlanAnalysis(sheet("2026/12," + org + ",100", null, null, "2027/01," + org + ",200"), tx);
			assertEquals("300", sum(tx, org));
		} finally {
			tx.conn.close();
		}
	}
}
