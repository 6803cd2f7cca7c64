/*
 * Writes GBK HTML pages under target/crq and feeds them to ParseCreditReport.parseFile. It checks
 * the REPORTBASEINFO row stored for a well-formed page. It also checks the null returned for a
 * page without a report number and for an unknown report type.
 */
package com.velvora.app.crq.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.are.ARE;

/** Group 7 (credit reports): an HTML personal report is parsed and its base information stored; a page without a report number is refused. */
public class ParseCreditReportTest {
	/**
	 * Returns the first column of the first row, or null when the query finds nothing.
	 */
	static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static File page(String name, String html) throws Exception {
		File f = new File("target/crq/" + name);
		f.getParentFile().mkdirs();
		// Pages are stored as GBK bytes, after the parent directory has been created.
		Files.write(f.toPath(), html.getBytes("GBK"));
		return f;
	}

	@Test
	public void reportParsedAndStored() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// Removes a row left by an earlier run so the assertion sees this run's parse.
			st.executeUpdate("delete from REPORTBASEINFO where ReportNo = 'CRQ-T1'");
		}
		// The first table carries the report number and times, and the second has a label row
		// followed by a value row for name, certificate type, certificate number, operator and
		// reason.
		File f = page("icr.html", "<html><body>\n<TABLE><tr><td>报告编号：CRQ-T1</td><td>查询请求时间：2026.12.14 10:00:00</td>"
				+ "<td>报告时间：2026.12.14 10:00:05</td></tr></TABLE>\n<TABLE><tr><td>被查询者姓名</td><td>被查询者证件类型</td>"
				+ "<td>被查询者证件号码</td><td>查询操作员</td><td>查询原因</td></tr>\n<tr><td>张三</td><td>身份证</td><td>110101199001011234</td>"
				+ "<td>OP1</td><td>贷款审批</td></tr></TABLE>\n</body></html>");
		new ParseCreditReport().parseFile(f, "ICR");
		// The report type given to parseFile is stored as ReportType, next to the person's fields
		// and the query request time.
		assertEquals("ICR/张三/110101199001011234/贷款审批/2026.12.14 10:00:00",
				one("select ReportType||'/'||Name||'/'||CertNo||'/'||QueryReason||'/'||QueryTime from REPORTBASEINFO where ReportNo = 'CRQ-T1'"));
		assertNull(new ParseCreditReport().parseFile(page("none.html", "<html><TABLE><tr><td>x</td></tr></TABLE></html>"), "ICR"));
		// The same valid page given the type XCR also returns null.
		assertNull(new ParseCreditReport().parseFile(f, "XCR"));
	}
}
