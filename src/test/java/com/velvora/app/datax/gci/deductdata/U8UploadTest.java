/*
 * Runs the voucher upload task against the voucher web service, started in-process once for the
 * class. Before each test the account sets, subject codes, organisation map, organisations and the
 * day's amounts are reseeded. After each test the service-side rows are removed. The class
 * teardown stops the server and writes back the configured address. Every seed and check goes
 * through the one shared connection, via sql and rows.
 */
package com.velvora.app.datax.gci.deductdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.cxf.transport.servlet.CXFServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.Target;
import com.velvora.task.Task;
import com.velvora.task.TaskBuilder;

/**
 * u8-upload.xml on two loans of two account sets, against the voucher service as the web app serves it
 * (WEB-INF/cxf-servlet.xml) on an own port, which the CODE_LIBRARY row U8WebServiceURL names.
 */
public class U8UploadTest {
	private static Server jetty;
	/** one connection for the test's own rows: each new one runs the schema script */
	private static Connection conn;

	@BeforeClass
	public static void serveTheVoucherService() throws Exception {
		int port;
		// Binding port 0 makes the system hand out a free port. Closing the probe socket at once
		// frees it for the server built next.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		jetty = new Server(port);
		ServletContextHandler web = new ServletContextHandler();
		web.setContextPath("/DSPM");
		ServletHolder cxf = new ServletHolder(new CXFServlet());
		cxf.setInitParameter("config-location", "file:src/main/webapp/WEB-INF/cxf-servlet.xml");
		web.addServlet(cxf, "/services/*");
		jetty.setHandler(web);
		jetty.start();
		conn = ARE.getDBConnection("Loan");
		// The task takes the service address from this code row, so it reaches the in-process
		// server.
		sql("update CODE_LIBRARY set ItemDescribe = ? where CodeNo = 'U8WebServiceURL'", "http://localhost:" + port + "/DSPM/services/U8Service?wsdl");
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		// Writes back the default local address, so later runs outside this class are not sent to
		// the stopped server.
		sql("update CODE_LIBRARY set ItemDescribe = 'http://localhost:8080/DSPM/services/U8Service?wsdl' where CodeNo = 'U8WebServiceURL'");
		conn.close();
	}

	@After
	public void clear() throws Exception {
		// The 'UFDATA_90' prefix covers both account-set databases, and 'U8T0' covers the test's
		// organisations.
		for (String t : new String[] { "U8SVC_ACCOUNT", "U8SVC_CODE", "U8SVC_ACCVOUCH" })
			sql("delete from " + t + " where U8DataBase like 'UFDATA_90%'");
		sql("delete from U8_ACCOUNTID_MAP");
		sql("delete from DEDUCT_CHECK_RESULT where CheckType = 'U8' and InputDate = '2026/12/14'");
		sql("delete from SUBJECT_OCCURAMT where OrgID like 'U8T0%'");
		sql("delete from ORG_INFO where OrgID like 'U8T0%'");
		sql("delete from SUBJECT_INFO where SubjectNo in ('13010101', '20110101')");
	}

	/** Two loans in orgs of account sets U8E1 and U8E2 (finance account sets 901, 902), their day's amounts. */
	@Before
	public void rows() throws Exception {
		// clear() runs first, so rows left by an aborted run do not collide with the inserts.
		// U8_CLOSE_ACC and the upload details are cleared only here, so each test starts with
		// nothing recorded as sent.
		clear();
		sql("delete from U8_CLOSE_ACC");
		sql("delete from U8_UPLOAD_DETAIL where FileName like 'AutoUpload_OCC_U8E%'");
		sql("delete from PLOAN_SETUP");
		sql("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		sql("insert into SUBJECT_INFO (SubjectNo, SubjectName) values ('13010101', 'loans'), ('20110101', 'deposits')");
		for (int i = 1; i <= 2; i++) {
			// i = 1 and 2 give account sets 901 and 902 with databases UFDATA_901_2026 and
			// UFDATA_902_2026. U8_ACCOUNTID_MAP maps these to U8E1 and U8E2, which the
			// organisations carry as MainFrameExgId.
			String db = "UFDATA_90" + i + "_2026";
			sql("insert into U8SVC_ACCOUNT values (?, ?, ?)", "90" + i, "account set " + i, db);
			// Each database gets both subject codes for 2026. Deleting one of them is how the
			// refusal test makes the service reject a voucher.
			sql("insert into U8SVC_CODE values (?, 2026, '13010101', 'loans', '3', '1301', '资产', '借')", db);
			sql("insert into U8SVC_CODE values (?, 2026, '20110101', 'deposits', '3', '2011', '负债', '贷')", db);
			sql("insert into U8_ACCOUNTID_MAP values (?, ?, '1')", "90" + i, "U8E" + i);
			sql("insert into ORG_INFO (OrgID, OrgName, MainFrameExgId) values (?, ?, ?)", "U8T0" + i, "org " + i, "U8E" + i);
			// loan i paid out: debit loans, credit the customer's deposit
			occur("U8T0" + i, "13010101", i * 1000.5, 0);
			occur("U8T0" + i, "20110101", 0, i * 1000.5);
		}
	}

	/** Each account set's day becomes one voucher in the finance system and one finance file; its month amounts then match, no error. */
	@Test
	public void uploadsEachAccountSetsVoucherAndChecksItsAmounts() throws Exception {
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/u8-upload.xml").start());

		// Each set's two subjects land in that set's own database, with period 202612 and a file
		// name built from its mapped code and the date.
		assertEquals("[UFDATA_901_2026 202612 AutoUpload_OCC_U8E1_20261214.txt batch 13010101 1000.50 0.00,"
				+ " UFDATA_901_2026 202612 AutoUpload_OCC_U8E1_20261214.txt batch 20110101 0.00 1000.50,"
				+ " UFDATA_902_2026 202612 AutoUpload_OCC_U8E2_20261214.txt batch 13010101 2001.00 0.00,"
				+ " UFDATA_902_2026 202612 AutoUpload_OCC_U8E2_20261214.txt batch 20110101 0.00 2001.00]",
				rows("select U8DataBase, iYearMon, cFileName, cOperatorName, ccode, md, mc from U8SVC_ACCVOUCH"
						+ " where U8DataBase like 'UFDATA_90%' order by U8DataBase, ccode").toString());
		assertEquals("[AutoUpload_OCC_U8E1_20261214.txt 1, AutoUpload_OCC_U8E2_20261214.txt 1]",
				rows("select FileName, Status from U8_UPLOAD_DETAIL where FileName like 'AutoUpload_OCC_U8E%' order by FileName").toString());
		assertEquals("[]", rows("select Reason from DEDUCT_CHECK_RESULT where CheckType = 'U8' and InputDate = '2026/12/14'").toString());
		// The finance file name ends in _1 or _2 for the two sets. Each line holds, between pipes,
		// the year, period, date digits, subject, debit and credit.
		assertEquals(Arrays.asList("|2026|202612|20261214|13010101|1000.50|0.00|", "|2026|202612|20261214|20110101|0.00|1000.50|"), financeFile("U8E1_20261214_1"));
		assertEquals(Arrays.asList("|2026|202612|20261214|13010101|2001.00|0.00|", "|2026|202612|20261214|20110101|0.00|2001.00|"), financeFile("U8E2_20261214_2"));
	}

	private static List<String> financeFile(String name) throws Exception {
		// The files are decoded as GBK from a per-date directory under target/finance.
		return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/finance/20261214/Finance_OCC_" + name + ".txt"), java.nio.charset.Charset.forName("GBK"));
	}

	/** A rerun sends no voucher again (its finance file is written anew); an amount booked after the upload shows as a difference of the month. */
	@Test
	public void rerunKeepsSentVouchersAndTheCheckRecordsALateAmount() throws Exception {
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/u8-upload.xml").start());
		// A further 300 debit on 13010101 for U8T01 is booked after the first upload. Set 901's
		// day now totals 1300.50, against the 1000.50 already sent.
		occur("U8T01", "13010101", 300, 0);
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/u8-upload.xml").start());
			assertEquals(Arrays.asList("2026/12/14 信贷系统与U8财务系统科目余额对账不平"), subjects(smtp));
		}

		// Still 4 voucher rows: the rerun posted nothing new, while the finance file below is
		// rewritten with 1300.50.
		assertEquals("[4]", rows("select count(*) from U8SVC_ACCVOUCH where U8DataBase like 'UFDATA_90%'").toString());
		assertEquals(Arrays.asList("|2026|202612|20261214|13010101|1300.50|0.00|", "|2026|202612|20261214|20110101|0.00|1000.50|"), financeFile("U8E1_20261214_1"));
		// A single open row (Status '0') is expected. It names set 901 and subject 13010101, and
		// quotes 1300.50 against 1000.50.
		assertEquals("[发生额对账 账套901,科目13010101:信贷借方发生额=1300.50。U8财务科目借方发生额=1000.50]",
				rows("select ErrorLevel, Reason from DEDUCT_CHECK_RESULT where CheckType = 'U8' and InputDate = '2026/12/14' and Status = '0'").toString());
	}

	/** A voucher the finance system refuses is recorded with its answer; the next run retries it in place of that record. */
	@Test
	public void refusedVoucherIsRecordedAndRetried() throws Exception {
		// Without the 20110101 code in set 902's database, the service refuses that voucher, while
		// set 901's goes through.
		sql("delete from U8SVC_CODE where U8DataBase = 'UFDATA_902_2026' and ccode = '20110101'");
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			// The month check is skipped, so the single mail comes from the refused upload.
			uploadOnly();
			assertEquals(Arrays.asList("2026/12/14 信贷系统上传OCC数据出错！"), subjects(smtp));
		}
		List<String> detail = rows("select FileName, Status, Reason from U8_UPLOAD_DETAIL where FileName like 'AutoUpload_OCC_U8E%' order by FileName");
		assertEquals("AutoUpload_OCC_U8E1_20261214.txt 1 null", detail.get(0));
		// The refused file keeps Status '0' and a Reason that starts with '{' and names the
		// missing subject.
		assertTrue(detail.get(1), detail.get(1).startsWith("AutoUpload_OCC_U8E2_20261214.txt 0 {") && detail.get(1).contains("20110101"));

		sql("insert into U8SVC_CODE values ('UFDATA_902_2026', 2026, '20110101', 'deposits', '3', '2011', '负债', '贷')");
		// With the code restored, the retry gives both files Status 1. A voucher count of 4 shows
		// set 901 was not sent again.
		uploadOnly();
		assertEquals("[AutoUpload_OCC_U8E1_20261214.txt 1, AutoUpload_OCC_U8E2_20261214.txt 1]",
				rows("select FileName, Status from U8_UPLOAD_DETAIL where FileName like 'AutoUpload_OCC_U8E%' order by FileName").toString());
		assertEquals("[4]", rows("select count(*) from U8SVC_ACCVOUCH where U8DataBase like 'UFDATA_90%'").toString());
	}

	private static List<String> subjects(SmtpSink smtp) throws Exception {
		List<String> subjects = new ArrayList<String>();
		for (String m : smtp.messages)
			subjects.add(new MimeMessage(null, new ByteArrayInputStream(m.getBytes("UTF-8"))).getSubject());
		return subjects;
	}

	private static void uploadOnly() throws Exception {
		Task task = TaskBuilder.buildTaskFromXML("etc/task/u8-upload.xml");
		// The task is built but not yet started, so every unit named U8CheckOccBalance can be
		// given skip=true. The start result is not checked.
		for (Target target : task.getTargets())
			for (ExecuteUnit unit : target.getUnits())
				if (unit.getName().equals("U8CheckOccBalance")) unit.setProperty("skip", "true");
		task.start();
	}

	private static void occur(String org, String subject, double debit, double credit) throws Exception {
		// Both dates are the batch date, with currency RMB and account set IRR. The organisation
		// decides which finance account set the row belongs to.
		sql("insert into SUBJECT_OCCURAMT (OccurDate, InputDate, OrgID, Currency, AccountSet, SubjectNo, DebitAmt, CreditAmt)"
				+ " values ('2026/12/14', '2026/12/14', ?, 'RMB', 'IRR', ?, ?, ?)", org, subject, debit, credit);
	}

	private static void sql(String sql, Object... args) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// Parameters bind by position from 1, and setObject takes strings, ints and doubles
			// alike.
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
	}

	/** Each row's values joined by blanks, decimals to two places. */
	private static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					Object v = rs.getObject(i);
					// BigDecimal values are set to scale 2 and printed plainly, so 1000.5 reads
					// 1000.50. A null prints as 'null', and other types print through toString.
					row.append(i > 1 ? " " : "").append(v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).setScale(2).toPlainString() : v);
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
