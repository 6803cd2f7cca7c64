/*
 * Runs the hx-manage-fee.xml task against seeded loans, a local SFTP server and an SMTP sink. It
 * then checks the deduct records, the batch record, the status flag and the uploaded files. Each
 * of the two loans gets a paid term 1 and an unpaid term 2 due on the batch date, so only term 2
 * should be picked up. The expected file text is built while walking the deduct records, because
 * their SerialNo is only known after the run.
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

import org.apache.sshd.server.SshServer;
import org.junit.Test;

import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class HXManageFeeTest {
	/**
	 * hx-manage-fee.xml on two loans of the HX line: HXManageFeeSend records each unpaid management fee of the day and uploads
	 * the batch file and its .ok to the SFTP server the HX settings name (a term whose fee is paid is left out);
	 * FileHandleEndSendMail mails the end and HXOverBatch flags the target's status row.
	 */
	@Test
	public void taskFileSendsTheDaysManagementFeesBySftp() throws Exception {
		Path root = Paths.get("target/sftp-hx").toAbsolutePath();
		Files.createDirectories(root.resolve("hx/up"));
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from MANAGEFEE_DEDUCT_RECORD where PutOutNo like 'HXT-%'");
			st.executeUpdate("delete from MANAGEFEE_BATCH_RECORD where InputDate = '2026/12/14'");
			st.executeUpdate("delete from BATCHTASK_STATUS where TargetName = 'HXDeductData'");
			// DateFlag starts at 0, and the check at the end expects 1.
			st.executeUpdate("insert into BATCHTASK_STATUS (InputDate, TargetName, DateFlag) values ('2026/12/14', 'HXDeductData', '0')");
			// Tables whose names start with B key on SerialNo and the others on PutOutNo. The HXT-
			// prefix limits the deletes to this test's rows.
			for (String t : new String[] { "BUSINESS_PUTOUT", "LOAN_BALANCE", "LOANBACK_STATUS" })
				st.executeUpdate("delete from " + t + " where " + (t.startsWith("B") ? "SerialNo" : "PutOutNo") + " like 'HXT-%'");
			for (int i = 1; i <= 2; i++) {
				st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerName, DeductAccNo, PartnerName, LineID) values ('HXT-" + i
						+ "', 'HXC-" + i + "', 'name" + i + "', '62220" + i + "', 'HX', 'RL20141128000002')");
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus) values ('HXT-" + i + "', '0')");
				// the day's fee of term 2, not yet paid; term 1's fee paid
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayAmount1, ActualPayAmount1, PayOffFlag) values ('HXT-" + i
						+ "', 1, '2026/11/14', 30, 30, '0'), ('HXT-" + i + "', 2, '2026/12/14', " + 30 * i + ", 0, '0')");
			}
		}
		String home = System.getProperty("user.home");
		SshServer sshd = LoanAfterTaskUtilTest.sftpServer(root, 2222, "dspm", "SFTP_PASSWORD", "target/sftp-hx-home");
		// The sink listens on the configured mail port, and try-with-resources closes it even when
		// an assertion fails.
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/hx-manage-fee.xml").start());
			assertTrue(smtp.messages.stream().anyMatch(m -> m.contains("To: notify@company.example")));
		} finally {
			System.setProperty("user.home", home);
			sshd.stop();
		}
		// The batch file opens with its record count, 2.
		String file = "2\n";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select SerialNo, DeductNo, CustomerName, AgreementNo, BusinessSum, STerm, BatchFile, IsDowith from MANAGEFEE_DEDUCT_RECORD"
					+ " where PutOutNo like 'HXT-%' order by PutOutNo");
			for (int i = 1; i <= 2; i++) {
				assertTrue(rs.next());
				// Loan i's fee is 30 * i, so 30.0 and 60.0, both for term 2 and both in the same
				// batch file, with IsDowith still 0.
				assertEquals("62220" + i + " name" + i + " HXC-" + i + " " + 30.0 * i + " 2 DK_20261214_0000000001.txt 0",
						rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getDouble(5) + " " + rs.getInt(6) + " " + rs.getString(7) + " " + rs.getString(8));
				// Each file line starts with the record's serial and ends with the fee and term.
				// The second line, for example, carries 60.0 and 2.
				file += rs.getString(1) + "|62220" + i + "|name" + i + "|示例缴费单位|HX-FUNDS-ACC|HXC-" + i + "|DSJRDK|" + 30.0 * i + "|2\n";
			}
			assertEquals(false, rs.next());
			rs = st.executeQuery("select BatchFileName, BatchExcute, BatchNum from MANAGEFEE_BATCH_RECORD where InputDate = '2026/12/14'");
			assertTrue(rs.next());
			// One batch: its name, execute flag 0 and record count 2.
			assertEquals("DK_20261214_0000000001 0 2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			rs = st.executeQuery("select DateFlag from BATCHTASK_STATUS where TargetName = 'HXDeductData'");
			assertTrue(rs.next());
			assertEquals("1", rs.getString(1));
		}
		// The .txt content must match byte for byte, and a .ok file of the same base name must sit
		// beside it.
		assertEquals(file, new String(Files.readAllBytes(root.resolve("hx/up/DK_20261214_0000000001.txt")), StandardCharsets.UTF_8));
		assertTrue(Files.exists(root.resolve("hx/up/DK_20261214_0000000001.ok")));
	}
}
