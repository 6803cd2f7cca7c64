/*
 * Drives the report task end to end against the ecr database: tests seed base and segment tables,
 * directly or through staging tables and their import tasks, run ecr_report or ecr_report_session,
 * then find the written files through ECR_SESSION and check their lines. The database and the ARE
 * properties are shared, so each test first moves other rows still on the sixteen-zero session to
 * session X, keeping the run to its own prefixed records. The multi-day test restores bizDate in
 * finally.
 */
package com.velvora.app.pbc.ecr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrReportTaskTest {
	/** The report sessions of a session table (ECR_SESSION, PIDR_SESSION). */
	public static List<String> sessions(Connection c, String table) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Reads every SESSIONID with no filter, so a list taken before a run lets sent pick out
		// the sessions that run created.
		ResultSet rs = c.createStatement().executeQuery("select SESSIONID from " + table);
		while (rs.next()) ids.add(rs.getString(1));
		return ids;
	}

	/** The lines holding mark (a test's record prefix) in the files of the sessions not in before, sorted. */
	public static List<String> sent(Connection c, String table, String mark, List<String> before) throws Exception {
		List<String> lines = new ArrayList<String>();
		// Opens each new session's file from FILEPATH and REPORTFILENAME and keeps only lines
		// containing mark, so records other tests put in the same files are ignored.
		ResultSet rs = c.createStatement().executeQuery("select SESSIONID, FILEPATH, REPORTFILENAME from " + table);
		while (rs.next())
			if (!before.contains(rs.getString(1)))
				for (String l : Files.readAllLines(new File(rs.getString(2), rs.getString(3)).toPath(), StandardCharsets.UTF_8))
					if (l.contains(mark)) lines.add(l);
		// Sorting makes the result independent of session order; for the TEW lines the EnAcctInf
		// document sorts before EnCreditInf, and that before EnMotgaInf.
		Collections.sort(lines);
		return lines;
	}

	/**
	 * Builds each task from etc/task/<name>.xml in the given order and fails with the task's name
	 * unless start returns 1.
	 */
	public static void run(String... tasks) throws Exception {
		for (String task : tasks)
			assertEquals(task, 1, TaskBuilder.buildTaskFromXML("etc/task/" + task + ".xml").start());
	}

	/**
	 * Two reporting days after a first report: on the first, records changed in one segment each go out once with their reported
	 * segment flagged again by the sync (agreement TEW21's limits after its base segment changed, collateral TEW41's basic
	 * information after a new co-debtor, account TEW71's repayment after a new liable party, agreement TEW23's limits after a new
	 * co-obligor); the unchanged TEW22 stays back. On
	 * the second nothing changed, and nothing goes out.
	 */
	@Test
	public void twoReportingDaysSendEachChangedRecordOnceWithItsSegments() throws Exception {
		ARE.init();
		// p is the sixteen-zero session id already quoted for pasting into SQL; bizDate is kept
		// for the finally block.
		String bizDate = ARE.getProperty("bizDate"), p = "'0000000000000000'";
		Connection c = ARE.getDBConnection("ecr");
		try {
			// Each row starts with the key column its tables share, followed by the stored tables
			// and then the staging tables of one record type.
			String[][] tables = { { "ContractCode", "ECR_CREDIT_BS", "ECR_CREDIT_LIM", "ECR_IMPORT_CREDIT_BS", "ECR_IMPORT_CREDIT_LIM" },
					{ "CcCode", "ECR_MOTGA_BS", "ECR_MOTGA_BSINF", "ECR_MOTGA_COMRECINF", "ECR_IMPORT_MOTGA_BS", "ECR_IMPORT_MOTGA_BSINF" },
					{ "AcctCode", "ECR_ACCT_BS", "ECR_ACCT_ACTLBLTY", "ECR_ACCT_RLTREPYMT", "ECR_IMPORT_ACCT_BS", "ECR_IMPORT_ACCT_ACTLBLTY" } };
			for (String[] t : tables)
				for (int i = 1; i < t.length; i++) {
					c.createStatement().executeUpdate("delete from " + t[i] + " where " + t[0] + " like 'TEW%'");
					// For stored tables only, other rows still pending move to session X, so the
					// report here writes just TEW records, and the table of the same name prefixed
					// H loses its TEW rows too.
					if (!t[i].contains("IMPORT")) {
						c.createStatement().executeUpdate("update " + t[i] + " set SessionID='X' where SessionID=" + p);
						c.createStatement().executeUpdate("delete from H" + t[i] + " where " + t[0] + " like 'TEW%'");
					}
				}
			// ECR_CREDIT_CERTREL is not in the tables array, so its TEW rows are cleared here
			// before the new co-obligor row is inserted on the second day.
			c.createStatement().executeUpdate("delete from ECR_CREDIT_CERTREL where ContractCode like 'TEW%'");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_CREDIT_BS values ('TEW21','2027/12/31','1'), ('TEW22','2027/12/31','1'), ('TEW23','2027/12/31','1')");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_CREDIT_LIM values ('TEW21','100','2027/12/31','1'), ('TEW22','200','2027/12/31','1'), ('TEW23','300','2027/12/31','1')");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_MOTGA_BS values ('TEW41','2027/12/31','1')");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_MOTGA_BSINF values ('TEW41','400','2027/12/31','1')");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_ACCT_BS values ('TEW71')");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_ACCT_ACTLBLTY (AcctCode,TotOverd) values ('TEW71',7)");
			// One reporting day: the three imports fill the stored tables from staging, then the
			// report writes whatever is pending.
			String[] day = { "ecr_import_credit", "ecr_import_motga", "ecr_import_acct_actlblty", "ecr_report" };
			run(day);
			// The transfer follows the report before the day changes, as it does again after the
			// second day.
			run("ecr_transfer");

			// On the second day TEW21 changes only in its staged base row, and TEW41, TEW71 and
			// TEW23 each gain a new A row on the pending session in a related table; TEW22 is left
			// as it was.
			ARE.setProperty("bizDate", "2026/12/15");
			c.createStatement().executeUpdate("update ECR_IMPORT_CREDIT_BS set ConExpDate='2028/06/30' where ContractCode='TEW21'");
			c.createStatement().executeUpdate("insert into ECR_MOTGA_COMRECINF (CcCode,RecordFlag,SessionID,EffStatus) values ('TEW41','A'," + p + ",'1')");
			c.createStatement().executeUpdate("insert into ECR_ACCT_RLTREPYMT (AcctCode,RecordFlag,SessionID,EffStatus) values ('TEW71','A'," + p + ",'1')");
			c.createStatement().executeUpdate("insert into ECR_CREDIT_CERTREL (ContractCode,RecordFlag,SessionID) values ('TEW23','A'," + p + ")");
			// Taken before the run, so sent reads only the files this day's report creates.
			List<String> before = sessions(c, "ECR_SESSION");
			run(day);
			// Four sorted lines are expected, one per changed record: TEW71 with date code 49 and
			// its repayment segment, TEW21 and TEW23 with 30 and their limits, TEW41 with 30 and
			// its basic segment. TEW21's limit still shows the old expiry date, because only its
			// base row changed; TEW22 is absent.
			assertEquals(String.join("\n", "<Document><EnAcctInf><BsSgmt><InfRecType>710</InfRecType><AcctCode>TEW71</AcctCode><RptDateCode>49</RptDateCode>"
					+ "</BsSgmt><ActLbltySgmt><TotOverd>7</TotOverd><OverdPrinc></OverdPrinc><OverdDy></OverdDy><LatRpyDate></LatRpyDate><LatRpyAmt>0</LatRpyAmt>"
					+ "<LatRpyPrinc>0</LatRpyPrinc><RpmtType>10</RpmtType><LatAgrrRpyDate></LatAgrrRpyDate><LatAgrrRpyAmt>0</LatAgrrRpyAmt></ActLbltySgmt></EnAcctInf></Document>",
					"<Document><EnCreditInf><BsSgmt><InfRecType>210</InfRecType><ContractCode>TEW21</ContractCode><RptDateCode>30</RptDateCode></BsSgmt>"
					+ "<LimSgmt><CreditLim>100</CreditLim><ConExpDate>2027/12/31</ConExpDate><ConStatus>1</ConStatus></LimSgmt></EnCreditInf></Document>",
					"<Document><EnCreditInf><BsSgmt><InfRecType>210</InfRecType><ContractCode>TEW23</ContractCode><RptDateCode>30</RptDateCode></BsSgmt>"
					+ "<LimSgmt><CreditLim>300</CreditLim><ConExpDate>2027/12/31</ConExpDate><ConStatus>1</ConStatus></LimSgmt></EnCreditInf></Document>",
					"<Document><EnMotgaInf><BsSgmt><InfRecType>410</InfRecType><CcCode>TEW41</CcCode><RptDateCode>30</RptDateCode></BsSgmt>"
					+ "<BsInfSgmt><CcAmt>400</CcAmt><CcExpDate>2027/12/31</CcExpDate><CcStatus>1</CcStatus></BsInfSgmt></EnMotgaInf></Document>"),
					String.join("\n", sent(c, "ECR_SESSION", "TEW", before)));
			run("ecr_transfer");

			// A third day with nothing changed in staging: a fresh snapshot and the same cycle
			// must yield no TEW line, so each change goes out once.
			ARE.setProperty("bizDate", "2026/12/16");
			before = sessions(c, "ECR_SESSION");
			run(day);
			// An empty list prints as "[]".
			assertEquals("[]", sent(c, "ECR_SESSION", "TEW", before).toString());
		} finally {
			ARE.setProperty("bizDate", bizDate);
			c.close();
		}
	}

	/** Pending enterprise records of code 110 go to one message file; their segments take the new session id. */
	@Test
	public void reportWritesPendingRecordsAndSession() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		// Other rows still on the pending session move to X, so the file holds only TRP1 and TRP2.
		c.createStatement().executeUpdate("update ECR_CUST_BS set SessionID='X' where SessionID='0000000000000000'");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID like 'TRP%'");
		c.createStatement().executeUpdate("delete from ECR_CUST_FCSINF where CustomerID like 'TRP%'");
		// merge with key upserts the 110 row naming record EnBasInf, so the run has its report
		// code whether or not the row already existed.
		c.createStatement().executeUpdate("merge into ECR_REPORT_CODE key (ReportCode) values ('110','EnBasInf','1')");
		// Both records are pending: TRP1 flagged A with date code 10, TRP2 flagged U with 20.
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,Name,IDType,IDNum,SessionID,RptDateCode,RecordFlag) values "
				+ "('TRP1','Alpha Ltd','10','91000000000000001X','0000000000000000','10','A'), ('TRP2','Beta Ltd','10','N2','0000000000000000','20','U')");
		// Only TRP1 gets a focus segment, which is why TRP2's line is later checked to carry no
		// FcsInfSgmt.
		c.createStatement().executeUpdate("insert into ECR_CUST_FCSINF (CustomerID,RegAdd,SessionID) values ('TRP1','1 Main St','0000000000000000')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_report.xml").start());

		// The session is found through the SessionID the report wrote onto TRP1, joined to its
		// ECR_REPORTLOGS row.
		ResultSet rs = c.createStatement().executeQuery("select s.SESSIONID, s.REPORTFILENAME, s.STATUS, l.REPORTTOTAL from ECR_SESSION s, ECR_REPORTLOGS l"
				+ " where l.SESSIONID=s.SESSIONID and s.SESSIONID=(select SessionID from ECR_CUST_BS where CustomerID='TRP1')");
		assertTrue(rs.next());
		String session = rs.getString(1);
		// Session ids are 16 digits: eight, then the report code 110, then five.
		assertTrue(session.matches("\\d{8}110\\d{5}"));
		// The file name comes from the session: for 1234567811000042, substring(0,11) is
		// 12345678110 and substring(13) is 042, giving B0000000000001123456781100042 followed by
		// 0.txt; the digits at positions 11 and 12 are dropped.
		assertEquals("B0000000000001" + session.substring(0, 11) + "0" + session.substring(13) + "0.txt", rs.getString(2));
		// STATUS must be 100 and REPORTTOTAL 2, one per written record.
		assertEquals(100, rs.getInt(3));
		assertEquals(2, rs.getInt(4));
		// Code 110 files land in the EnBasInf folder under the configured day's export directory.
		String text = new String(Files.readAllBytes(new File("target/ecr/export/20261214/EnBasInf", rs.getString(2)).toPath()), StandardCharsets.UTF_8);
		// Lines end in CR LF: the header first, then one document per record, TRP1 before TRP2.
		String[] lines = text.split("\r\n");
		// The header ends in 0000002, the same record count REPORTTOTAL holds.
		assertTrue(lines[0].matches("1\\.0B0000000000001\\d{14}110  0000002"));
		// TRP1's document has its base segment and then the focus segment with RegAdd; CustomerID
		// itself is not written.
		assertEquals("<Document><EnBasInf><BsSgmt><InfRecType>110</InfRecType><Name>Alpha Ltd</Name><IDType>10</IDType>"
				+ "<IDNum>91000000000000001X</IDNum><RptDateCode>10</RptDateCode></BsSgmt><FcsInfSgmt><RegAdd>1 Main St</RegAdd></FcsInfSgmt>"
				+ "</EnBasInf></Document>", lines[1]);
		assertTrue(lines[2].contains("<Name>Beta Ltd</Name>") && !lines[2].contains("FcsInfSgmt"));
		// The segment row took the new session as well, not only the base row.
		rs = c.createStatement().executeQuery("select SessionID from ECR_CUST_FCSINF where CustomerID='TRP1'");
		assertTrue(rs.next());
		assertEquals(session, rs.getString(1));
		// The newest run history row for task ecr_report and unit 110 must have status 1.
		rs = c.createStatement().executeQuery("select status from task_run_history where taskname='ecr_report' and unitname='110' order by serialno desc");
		assertTrue(rs.next());
		assertEquals("1", rs.getString(1));
		c.close();
	}

	/**
	 * Each other record type, imported through its task file (the statements other than 640 have no import: their rows stand in
	 * the statement tables), goes to its own file under its ReportType: two records each, base key and segment value as stored.
	 */
	@Test
	public void reportWritesEachRecordType() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		// The six-hundred codes have no base table or key in their rows, because their base is
		// ECR_FINANCE_REPORT_BS keyed by CustomerID, chosen below wherever fin is true.
		String[][] types = { // code, record, base table, key, segment, segment table, segment column
				{ "210", "EnCreditInf", "ECR_CREDIT_BS", "ContractCode", "LimSgmt", "ECR_CREDIT_LIM", "CreditLim" },
				{ "410", "EnMotgaInf", "ECR_MOTGA_BS", "CcCode", "BsInfSgmt", "ECR_MOTGA_BSINF", "CcAmt" },
				{ "510", "EnGuarInf", "ECR_GUAR_BS", "AcctCode", "BsInfSgmt", "ECR_GUAR_BSINF", "GuarAmt" },
				{ "710", "EnAcctInf", "ECR_ACCT_BS", "AcctCode", "ActLbltySgmt", "ECR_ACCT_ACTLBLTY", "TotOverd" },
				{ "610", "EnFinanceBs2002Inf", "", "", "BalanceSheetSgmt", "ECR_FINANCEBS_2002", "TotalAssets" },
				{ "620", "EnFinancePs2002Inf", "", "", "IncomeStatementSgmt", "ECR_FINANCEPS_2002", "TotalAssets" },
				{ "630", "EnFinanceCf2002Inf", "", "", "CashFlowsSgmt", "ECR_FINANCECF_2002", "TotalAssets" },
				{ "640", "EnFinanceBs2007Inf", "", "", "BalanceSheetSgmt", "ECR_FINANCEBS_2007", "TotalAssets" },
				{ "650", "EnFinancePs2007Inf", "", "", "IncomeStatementSgmt", "ECR_FINANCEPS_2007", "TotalAssets" },
				{ "660", "EnFinanceCf2007Inf", "", "", "CashFlowsSgmt", "ECR_FINANCECF_2007", "TotalAssets" },
				{ "670", "EnFinanceBsInInf", "", "", "BalanceSheetSgmt", "ECR_FINANCEBS_IN", "TotalAssets" },
				{ "680", "EnFinanceCfInInf", "", "", "CashFlowsSgmt", "ECR_FINANCECF_IN", "TotalAssets" } };
		String p = "'0000000000000000'";
		// For each type both the base and the segment table move other pending rows to X and lose
		// their TRT rows.
		for (String[] t : types) {
			boolean fin = t[0].startsWith("6");
			for (String tab : new String[] { fin ? "ECR_FINANCE_REPORT_BS" : t[2], t[5] }) {
				c.createStatement().executeUpdate("update " + tab + " set SessionID='X' where SessionID=" + p);
				c.createStatement().executeUpdate("delete from " + tab + " where " + (fin ? "CustomerID" : t[3]) + " like 'TRT%'");
			}
		}
		// Only the four non-finance types go through an import: for 510 and 710 nothing follows
		// the key, and 710's segment insert names its columns.
		String[][] imports = { // code, staging tables of base and segment, their values after the key, task file
				{ "210", "ECR_IMPORT_CREDIT_BS", ",'2027/12/31','1'", "ECR_IMPORT_CREDIT_LIM", ",'2027/12/31','1'", "ecr_import_credit" },
				{ "410", "ECR_IMPORT_MOTGA_BS", ",'2027/12/31','1'", "ECR_IMPORT_MOTGA_BSINF", ",'2027/12/31','1'", "ecr_import_motga" },
				{ "510", "ECR_IMPORT_GUAR_BS", "", "ECR_IMPORT_GUAR_BSINF", "", "ecr_import_guar" },
				{ "710", "ECR_IMPORT_ACCT_BS", "", "ECR_IMPORT_ACCT_ACTLBLTY (AcctCode,TotOverd)", "", "ecr_import_acct_actlblty" } };
		// Clears the TRT rows of every staging table, taking the key column from the table name.
		for (String tab : new String[] { "ECR_IMPORT_CREDIT_BS", "ECR_IMPORT_CREDIT_LIM", "ECR_IMPORT_MOTGA_BS", "ECR_IMPORT_MOTGA_BSINF", "ECR_IMPORT_GUAR_BS",
				"ECR_IMPORT_GUAR_BSINF", "ECR_IMPORT_ACCT_BS", "ECR_IMPORT_ACCT_ACTLBLTY", "ECR_IMPORT_FINANCE_REPORT_BS", "ECR_IMPORT_FINANCEBS_2007" })
			c.createStatement().executeUpdate("delete from " + tab + " where " + (tab.contains("CREDIT") ? "ContractCode" : tab.contains("MOTGA") ? "CcCode" : tab.contains("FINANCE") ? "CustomerID" : "AcctCode") + " like 'TRT%'");
		for (String[] im : imports)
			for (int i = 1; i <= 2; i++) {
				// Two records per type: for 210 and i=1 the key is TRT2101 and the segment value
				// 210.10, the strings the checks below look for.
				String k = "'TRT" + im[0] + i + "'", v = "'" + im[0] + "." + i + "0'";
				c.createStatement().executeUpdate("insert into " + im[1] + " values (" + k + im[2] + ")");
				c.createStatement().executeUpdate("insert into " + im[3] + " values (" + k + "," + v + im[4] + ")");
			}
		// Each finance type gets a report row whose last value is its code; 640's statement goes
		// through its staging table, the others go straight into their statement table already on
		// the pending session.
		for (String[] t : types) {
			if (!t[0].startsWith("6")) continue;
			for (int i = 1; i <= 2; i++) {
				String k = "'TRT" + t[0] + i + "'", v = "'" + t[0] + "." + i + "0'";
				c.createStatement().executeUpdate("insert into ECR_IMPORT_FINANCE_REPORT_BS values (" + k + ",'2025','10','1','" + t[0] + "')");
				c.createStatement().executeUpdate("insert into " + (t[0].equals("640") ? "ECR_IMPORT_FINANCEBS_2007 (CustomerID,SheetYear,SheetType,SheetTypeDivide,TotalAssets)"
						: t[5] + " (CustomerID,SheetYear,SheetType,SheetTypeDivide,TotalAssets,SessionID)") + " values (" + k + ",'2025','10','1'," + v + (t[0].equals("640") ? "" : "," + p) + ")");
			}
		}
		// All imports run before the report, so every type's rows are pending when it writes.
		for (String[] im : imports)
			assertEquals(im[5], 1, TaskBuilder.buildTaskFromXML("etc/task/" + im[5] + ".xml").start());
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_finance.xml").start());

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_report.xml").start());

		// Each type's file is found through the session of its first record, limited to sessions
		// whose MESSAGEFILECLASS is that code.
		for (String[] t : types) {
			boolean fin = t[0].startsWith("6");
			String key = fin ? "CustomerID" : t[3];
			ResultSet rs = c.createStatement().executeQuery("select s.REPORTFILENAME from ECR_SESSION s, " + (fin ? "ECR_FINANCE_REPORT_BS" : t[2])
					+ " b where b." + key + "='TRT" + t[0] + "1' and s.SESSIONID=b.SessionID and s.MESSAGEFILECLASS='" + t[0] + "'");
			assertTrue(t[0], rs.next());
			// The file sits in a folder named after the record type, under the configured day's
			// export directory.
			String text = new String(Files.readAllBytes(new File("target/ecr/export/20261214/" + t[1], rs.getString(1)).toPath()), StandardCharsets.UTF_8);
			// The whole file must be the header with count 0000002 and exactly two documents with
			// that type's keys, every line ended by CR LF.
			assertTrue(text, text.matches("1\\.0B0000000000001\\d{14}" + t[0] + "  0000002\r\n(<Document><" + t[1] + "><BsSgmt><InfRecType>" + t[0]
					+ "</InfRecType><" + key + ">TRT" + t[0] + "[12]</" + key + ">.*</" + t[1] + "></Document>\r\n){2}"));
			// Each key must be followed by SheetYear 2025 for finance types, RptDateCode 10 for
			// 210 and 410, and some RptDateCode for 510 and 710; the segment's first field holds
			// the stored value.
			for (int i = 1; i <= 2; i++)
				assertTrue(text, text.contains("<" + key + ">TRT" + t[0] + i + "</" + key + ">" + (fin ? "<SheetYear>2025</SheetYear>" : t[0].matches("[24]10") ? "<RptDateCode>10</RptDateCode>" : "<RptDateCode>")
						) && text.contains("<" + t[4] + "><" + t[6] + ">" + t[0] + "." + i + "0</" + t[6] + ">"));
		}
		c.close();
	}

	/** The session route (SessionUnit + DefaultReportSession) writes the pending records of its code into its targetDir. */
	@Test
	public void sessionRouteWritesPendingRecords() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		// Other pending customers move to X, so only TRS1 is written.
		c.createStatement().executeUpdate("update ECR_CUST_BS set SessionID='X' where SessionID='0000000000000000'");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID='TRS1'");
		// TRS1 is pending with no RecordFlag set.
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,Name,IDType,IDNum,SessionID,RptDateCode) values ('TRS1','Sigma','10','S1','0000000000000000','10')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_report_session.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select s.REPORTFILENAME, s.FILEPATH from ECR_SESSION s, ECR_CUST_BS b where b.CustomerID='TRS1' and s.SESSIONID=b.SessionID");
		assertTrue(rs.next());
		// FILEPATH must be the session route's targetDir rather than the dated export folder.
		assertEquals("target/ecr/export/session", rs.getString(2));
		String text = new String(Files.readAllBytes(new File(rs.getString(2), rs.getString(1)).toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("<Name>Sigma</Name><IDType>10</IDType><IDNum>S1</IDNum>"));
		c.close();
	}
}
