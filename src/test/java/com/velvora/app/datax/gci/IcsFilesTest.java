/*
 * Tests the ics-files.xml and ics-answer.xml tasks against a local FTP server on port 2990, with
 * postings seeded for each batch date. ftpServer starts that server over a folder, and answer
 * builds the platform's reply file from fixed-width records. The first test sends three postings,
 * checks the request file, the check file and the serials stored in ICS_PAMS, then supplies an
 * answer and checks the loaded flags. The second test checks the account legs of a fund loan, and
 * the third checks a day with nothing to post. Each test resets PLOAN_SETUP and its own rows
 * first.
 */
package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class IcsFilesTest {
	/** The batch-file platform's file server on this machine, where the task files point (localhost:2990, user bfts), serving the folder root. */
	static FtpServer ftpServer(Path root) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(2990);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("bfts");
		user.setPassword("BFTS_PASSWORD");
		user.setHomeDirectory(root.toString());
		// WritePermission lets the tasks upload. Without it the user could only read.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		// Already running on return, so callers stop it in a finally block.
		server.start();
		return server;
	}

	/** The platform's answer: records of 1501 characters (serial, flag, amount in cents), cut into lines of 601, 1501 ... 900. */
	static String answer(String... records) {
		StringBuilder file = new StringBuilder();
		String[] r = new String[records.length];
		// Pads each record with trailing spaces to 1501 characters. A longer record is kept whole
		// here, and the slices below drop its tail past 1501.
		for (int i = 0; i < r.length; i++) r[i] = String.format("%-1501s", records[i]);
		// First line: the first 600 characters of record 0 and a space, 601 in all. Position 600
		// is written as a space, the same as the padding of short records.
		file.append(r[0], 0, 600).append(" \n");
		// Each middle line joins the last 900 characters of the previous record with the first 601
		// of the next, 1501 in all. For three records the line lengths are 601, 1501, 1501, 900.
		for (int i = 1; i < r.length; i++) file.append(r[i - 1], 601, 1501).append(r[i], 0, 601).append('\n');
		// The last record's 900-character tail closes the file. At least one record is needed, or
		// r[0] throws.
		return file.append(r[r.length - 1], 601, 1501).append('\n').toString();
	}

	/** ics-files.xml on three written-off loans: three postings, the request and check files sent to a fresh server (the day's
	 *  folder made); ics-answer.xml, a start of its own, is refused before the answer has arrived and then loads it: two
	 *  deducted, one refused. */
	@Test
	public void taskFileSendsPostingsAndAnswerStartLoadsAnswer() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/11/20', '0')");
			st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where FileType = '3'");
			// merge with key inserts or updates, so a rerun does not fail on the existing org.
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('ICSORG', 'ICS branch', 'M01')");
			st.executeUpdate("delete from ORG_ACCOUNT where OrgID = 'ICSORG'");
			// The final check expects ICS01 and ICS03, with LoanStatus 4, to land in A120, and
			// ICS02, with LoanStatus 5, to land in A130.
			st.executeUpdate("insert into ORG_ACCOUNT (OrgID, AccountNo, AccountType, Currency) values ('ICSORG', 'A11', '11', 'CNY'), ('ICSORG', 'A120', '120', 'CNY'), ('ICSORG', 'A130', '130', 'CNY')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'ICS0%'");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, OrgID, Currency, LoanStatus, BankFlag, BusinessType) values ('ICS01', 'ICSORG', 'CNY', '4', 'PAB', '1110010'), ('ICS02', 'ICSORG', 'CNY', '5', 'SDB', '1110010'), ('ICS03', 'ICSORG', 'CNY', '4', 'PAB', '1110010')");
			st.executeUpdate("delete from AS400_PAMS_BAK where InputDate = '2026/11/20'");
			// ActualAmount 120 + 80 + 50 = 250, which the check file shows as 25000 in cents.
			st.executeUpdate("insert into AS400_PAMS_BAK (PutOutNo, DeductAccNo, InputDate, ActualAmount) values ('ICS01', 'D1', '2026/11/20', 120), ('ICS02', 'D2', '2026/11/20', 80), ('ICS03', 'D3', '2026/11/20', 50)");
		}
		Path root = Paths.get("target/ftp-root").toAbsolutePath();
		Path day = root.resolve("SDB/20261120");
		// Reverse order visits files before their folders, so each folder is empty when it is
		// deleted and the run starts without a day folder.
		if (Files.exists(day)) try (Stream<Path> files = Files.walk(day)) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		Files.createDirectories(root);
		FtpServer ftp = ftpServer(root);
		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ics-files.xml").start());
			// Before the answer file exists, the answer start returns 2.
			assertEquals(2, TaskBuilder.buildTaskFromXML("etc/task/ics-answer.xml").start());
			String[] serial = new String[3];
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				ResultSet rs = st.executeQuery("select BusinessSerialNo, Flag from ICS_PAMS where InputDate = '2026/11/20' order by PutOutNo");
				for (int i = 0; i < 3; i++) {
					rs.next();
					assertEquals("0", rs.getString(2));
					// Keeps the serial from position 8 on. Each request line starts with an
					// eight-character prefix followed by this serial.
					serial[i] = rs.getString(1).substring(8);
				}
			}
			List<String> request = Files.readAllLines(day.resolve("REQ-PAMS.txt"));
			assertEquals(3, request.size());
			assertTrue(request.get(0).startsWith("94744426" + serial[0] + "|A11"));
			// Record count 3 and total 25000 cents.
			assertEquals("00000003|00000000000025000|", Files.readAllLines(day.resolve("REQ-PAMS.txt.chk")).get(0));
			// Each record is serial, flag, a 15-digit amount in cents (12000 and 8000 for 120 and
			// 80) and 30 characters of text. The third record is flagged F with 0.
			Files.write(day.resolve("RSP-PAMS.txt"), answer(String.format("%sN%015d%-30s", serial[0], 12000, "deducted"),
					String.format("%sN%015d%-30s", serial[1], 8000, "deducted"), String.format("%sF%015d%-30s", serial[2], 0, "no balance"))
					.getBytes(StandardCharsets.UTF_8));
			// With the answer on the server, the same start now returns 1.
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ics-answer.xml").start());
		} finally {
			ftp.stop();
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select p.PutOutNo, p.Account_In, p.Flag, p.ActualAmount from ICS_PAMS p where p.InputDate = '2026/11/20' order by p.PutOutNo");
			// ICS01 and ICS02, answered N, end with Flag 1 and their amounts. ICS03, answered F,
			// keeps Flag 0 and 0.0.
			String[][] expected = { { "ICS01", "A120", "1", "120.0" }, { "ICS02", "A130", "1", "80.0" }, { "ICS03", "A120", "0", "0.0" } };
			for (String[] row : expected) {
				rs.next();
				assertEquals(row[0] + row[1] + row[2] + row[3], rs.getString(1) + rs.getString(2) + rs.getString(3) + rs.getDouble(4));
			}
			// In ItemNo order, the first item is expected to have Attribute1 Y after the send, and
			// the second to be named after the check file.
			rs = st.executeQuery("select ItemNo, ItemName, Attribute1 from CODE_LIBRARY where CodeNo = 'SDBDateFile' order by ItemNo");
			rs.next();
			assertEquals("Y", rs.getString(3));
			rs.next();
			assertEquals("REQ-PAMS.txt.chk", rs.getString(2));
		}
	}

	/** ics-files.xml on a housing-fund loan (1200020) that repaid 100 interest, 5 fines and 300 overdue principal that day:
	 *  interest and fines go 11 -> 92 -> 96 (105 on each leg), the principal 91 -> 95 (300). */
	@Test
	public void fundLoanPostsItsInterestAndPrincipal() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/11/25', '0')");
			st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where FileType = '3'");
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('GJJORG', 'fund branch', 'M02'), ('200530003', 'fund centre', 'M03')");
			st.executeUpdate("delete from ORG_ACCOUNT where OrgID in ('GJJORG', '200530003')");
			st.executeUpdate("insert into ORG_ACCOUNT (OrgID, AccountNo, AccountType, Currency) values ('GJJORG', 'G11', '11', 'CNY'), ('GJJORG', 'G92', '92', 'CNY'), "
					+ "('GJJORG', 'G91', '91', 'CNY'), ('200530003', 'G95', '95', 'CNY'), ('200530003', 'G96', '96', 'CNY')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'GJJ01'");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, OrgID, Currency, BusinessType) values ('GJJ01', 'GJJORG', 'CNY', '1200020')");
			st.executeUpdate("delete from BACK_BILL where PutOutNo = 'GJJ01'");
			// BillType 22 with 300 overdue principal, 100 interest and 5 in ActualOutInteFine. 100
			// + 5 = 105 on each interest leg.
			st.executeUpdate("insert into BACK_BILL (PutOutNo, AccDate, BillType, ActualOverdueCorp, ActualInte, ActualInnerInte, ActualOutInte, ActualInnerInteFine, ActualOutInteFine, ActualInteFine) "
					+ "values ('GJJ01', '2026/11/25', '22', 300, 100, 0, 0, 0, 5, 0)");
			st.executeUpdate("delete from ICS_PAMS where PutOutNo = 'GJJ01'");
		}
		FtpServer ftp = ftpServer(Files.createDirectories(Paths.get("target/ftp-root").toAbsolutePath()));
		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ics-files.xml").start());
		} finally {
			ftp.stop();
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Sorted by Account_Out (G11, G91, G92), with exactly three rows.
			ResultSet rs = st.executeQuery("select Account_Out, Account_In, PayAmount from ICS_PAMS where PutOutNo = 'GJJ01' order by Account_Out");
			for (String row : new String[] { "G11 G92 105.0", "G91 G95 300.0", "G92 G96 105.0" }) {
				rs.next();
				assertEquals(row, rs.getString(1) + " " + rs.getString(2) + " " + rs.getDouble(3));
			}
			assertEquals(false, rs.next());
		}
	}

	/** A day without postings: ics-files.xml writes both files empty and sends nothing (no server up), Attribute1 N; the
	 *  answer start then reads nothing. */
	@Test
	public void emptyDaySendsNothing() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/11/23', '0')");
			st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where FileType = '3'");
			st.executeUpdate("delete from AS400_PAMS_BAK where InputDate = '2026/11/23'");
			st.executeUpdate("delete from BACK_BILL where AccDate = '2026/11/23'");
			// Attribute1 is forced to Y first, so the N read at the end shows that the empty run
			// reset it.
			st.executeUpdate("update CODE_LIBRARY set Attribute1 = 'Y' where CodeNo = 'SDBDateFile' and ItemNo = '10'");
		}
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ics-files.xml").start());
		// The check file under NASUrl exists but is empty, and no FTP server is started in this
		// test.
		assertEquals(0, Files.size(Paths.get(ARE.getProperty("NASUrl"), "SDB/20261123/REQ-PAMS.txt.chk")));
		// With no answer to read, the answer start still returns 1.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ics-answer.xml").start());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select Attribute1 from CODE_LIBRARY where CodeNo = 'SDBDateFile' and ItemNo = '10'");
			rs.next();
			assertEquals("N", rs.getString(1));
		}
	}
}
