/*
 * Runs scheduled report and reminder jobs against seeded Loan tables and checks either what they
 * mail or what they write back. Mail is captured by SmtpSink, opened on the configured
 * MAIL_SERVERPORT. Most tests first set every active TIMERTASKDRIVER row to inactive, then insert
 * one active row naming the job's class, so the TimerTask built from TaskConfig.xml runs only that
 * job. zippedReport runs the poller, expects exactly one mail and returns the first zip entry of
 * its second part. The first test instead calls TimeFactory.CreateOTC directly.
 */
package com.velvora.app.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class MonitorMailActionLBTest {
	/** The poller's run; the one mail's zipped report. */
	private static String zippedReport() throws Exception {
		// The sink opens before the poller runs and closes after it, so every mail sent during the
		// run is captured.
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			TaskFactory.initTask("sys-config/TaskConfig.xml");
			// Only TimerTask programs of the TimerTask group are run; other programs built from
			// the same configuration are skipped.
			for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
				if (program instanceof TimerTask) program.run();
			assertEquals(1, smtp.messages.size());
			// Parses the captured text as a MIME message without a mail session.
			MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(smtp.messages.get(0).getBytes("UTF-8")));
			// The report is the zip in body part 1, and only its first entry is read.
			java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(((MimeMultipart) mail.getContent()).getBodyPart(1).getInputStream());
			zip.getNextEntry();
			return new String(zip.readAllBytes(), "UTF-8");
		}
	}

	/** The monitoring mail job, run as the poller runs a JAVA row with CongigStatus 1, mails the pending fee deductions and moves its next run a day on. */
	@Test
	public void mailsPendingDeductionsAndReschedules() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from JJPOS_DEDUCT where PutOutNo like 'MMLB-%'");
			// MMLB-1 has ExecuteFlag 0, so it counts as pending. MMLB-2, with flag 1, must stay
			// out of the mail.
			st.executeUpdate("insert into JJPOS_DEDUCT (SerialNo, InputDate, PutOutNo, CustomerName, PartnerName, Amt, ExecuteFlag) values "
					+ "('MMLB-1', '2026/12/14', 'MMLB-P1', 'Wang', 'JJ', 1500, '0'), ('MMLB-2', '2026/12/14', 'MMLB-P2', 'Li', 'JJ', 20, '1')");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'MMLB-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, ExcuteTime, CongigStatus, Status) values "
					+ "('MMLB-T', 'JAVA', 'D', '1', '2026/12/14 08:00:00', '1', '1')");
		}
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			// Runs the job directly, as the poller would for this row: serial MMLB-T, interval
			// type D, interval 1, the row's run time and a recipient.
			TimeFactory.CreateOTC(MonitorMailActionLB.class.getName(), "MMLB-T", "D", "1", "2026/12/14 08:00:00", "ops@localhost", "");
			assertEquals(1, smtp.messages.size());
			MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(smtp.messages.get(0).getBytes("UTF-8")));
			String body = (String) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
			// The pending amount 1500 is expected in its 1500.0 form.
			assertTrue(body.contains("MMLB-P1") && body.contains("1500.0"));
			assertTrue(!body.contains("MMLB-P2"));
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select ExcuteTime from TIMERTASKDRIVER where SerialNo = 'MMLB-T'")) {
			rs.next();
			// Interval D with 1 moves ExcuteTime exactly one day on and keeps the clock time.
			assertEquals("2026/12/15 08:00:00", rs.getString(1));
		}
	}

	/** The scheduler's TimerTask runs the user-efficiency report (WorkReportTask): a registered user's approved applications
	 *  are counted and their approved amounts summed into the day's report row. */
	@Test
	public void workReportSumsApprovedAmounts() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// PLOAN_SETUP is emptied and given a single row, so the job reads a known current
			// date.
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			// Sets every active driver row to inactive, so the poller runs only the row inserted
			// next.
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'WR-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, CongigStatus, Status) values "
					+ "('WR-T', 'JAVA', 'D', '1', 'com.velvora.app.TimerTask.WorkReportTask', '2026/12/14 08:00:00', '0', '1')");
			st.executeUpdate("delete from USER_INFORMATION where ID = 'WR-U1'");
			st.executeUpdate("insert into USER_INFORMATION (ID, USERNAME, CHANNELCODE, CREATEDAT) values ('WR-U1', 'WR-USER', '0', '2026/11/01 10:00:00')");
			st.executeUpdate("delete from APPLY_LOAN_INFO where SerialNo like 'WR-A%'");
			// Two applications of WR-U1, approved for 9000 and 12000. The report should count 2
			// and sum 9000 + 12000 = 21000, including the one with a null PutOutAmount.
			st.executeUpdate("insert into APPLY_LOAN_INFO (SerialNo, CustomerID, UserID, UserName, LoanStatus, ApproveAmount, PutOutAmount, InputTime) values "
					+ "('WR-A1', 'WR-C1', 'WR-U1', 'WR-USER', '60', 9000, null, '2026/12/01 09:00:00'), ('WR-A2', 'WR-C2', 'WR-U1', 'WR-USER', '70', 12000, 12000, '2026/12/02 09:00:00')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof TimerTask) program.run();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select TolPass || '/' || cast(cast(TolPassMony as decimal(24,6)) as int) from USER_EFFICIENCY where UserID = 'WR-USER' and InputTime = '2026/12/13'")) {
			assertTrue(rs.next());
			assertEquals("2/21000", rs.getString(1));
		}
	}

	/** The scheduler's TimerTask runs the advance reminder (ManualAdvanceRemind): of two loans whose last term falls due in
	 *  three days on advancing partner lines, only the line whose fixed pay day differs from that day is mailed. */
	@Test
	public void remindsAdvanceLinesOffTheirFixedPayDay() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'MAR-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, CongigStatus, Status) values "
					+ "('MAR-T', 'JAVA', 'D', '1', 'com.velvora.app.datax.gci.ManualAdvanceRemind', '2026/12/14 08:00:00', '0', '1')");
			st.executeUpdate("delete from CL_INFO_P where LineID like 'MAR%'");
			// Both lines have Flag 1 and IsBehalf 1. MAR1's fixed pay day is 20, which differs
			// from the 17th when both last terms fall due; MAR2's is 17, which matches it.
			st.executeUpdate("insert into CL_INFO_P (LineID, PartnerName, Flag, IsBehalf, FixedPayDate) values ('MAR1', 'Partner One', '1', '1', '20'), ('MAR2', 'Partner Two', '1', '1', '17')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'MAR-%'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo like 'MAR-%'");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LineID, OrgID) values ('MAR-1', 'MAR1', '0100'), ('MAR-2', 'MAR2', '0100')");
			// MAR-1's term 11 is already paid off. Only the unpaid term 12 rows are due, three
			// days after the current date.
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag) values ('MAR-1', 11, '2026/11/17', '1'), ('MAR-1', 12, '2026/12/17', '0'), ('MAR-2', 12, '2026/12/17', '0')");
		}
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			TaskFactory.initTask("sys-config/TaskConfig.xml");
			for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
				if (program instanceof TimerTask) program.run();
			assertEquals(1, smtp.messages.size());
			MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(smtp.messages.get(0).getBytes("UTF-8")));
			assertEquals("2026年12月17日代垫提醒", mail.getSubject());
			// The body is taken from part 0 when the content is multipart, and is otherwise the
			// content itself.
			String body = String.valueOf(mail.getContent() instanceof MimeMultipart ? ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent() : mail.getContent());
			assertTrue(body.contains("17日有Partner One最后一期"));
			assertTrue(!body.contains("Partner Two"));
		}
	}

	/** The scheduler's TimerTask runs the old survey report (RiskReportMailOldAction): the field surveys of two loans'
	 *  applications, with their distance, conclusion and finish date, go out as a zipped text file. */
	@Test
	public void mailsZippedSurveyReport() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'RRO-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, CongigStatus, Status) values "
					+ "('RRO-T', 'JAVA', 'D', '1', 'com.seldetia.app.Report.RiskReportMailOldAction', '2026/12/14 08:00:00', '0', '1')");
			st.executeUpdate("delete from FIELDSURVEY_INFO where SerialNo like 'RRO-%'");
			// RRO-1's SpecialDescribed holds a newline, which the report is expected to drop
			// (shopseen) so each record stays on one line.
			st.executeUpdate("insert into FIELDSURVEY_INFO (SerialNo, RelativeSerialNo, CustomerName, CertID, BusinessSum, Distance, DirectorConcluded, SpecialDescribed, FinishSurveyDate) values "
					+ "('RRO-1', 'RRO-A1', 'Wang', '110101198001010021', 50000, '3.5km', 'pass', 'shop\nseen', '2026/12/10'), "
					+ "('RRO-2', 'RRO-A2', 'Li', '110101198001010022', 80000, '12km', 'refuse', 'closed', '2026/12/11')");
		}
		String report = zippedReport();
		// Fields are quoted and comma separated. Two empty fields sit between the application
		// serial and the customer name.
		assertTrue(report.contains("\"RRO-A1\",\"\",\"\",\"Wang\",\"110101198001010021\",\"50000"));
		assertTrue(report.contains("\"3.5km\",\"pass\",\"shopseen\",\"2026/12/10\""));
		assertTrue(report.contains("\"12km\",\"refuse\",\"closed\",\"2026/12/11\""));
	}

	/** The face-sign detail report names each task's sign center and signer (getCenterName, TASKWILL_INFO.SignUserID) in its zipped mail. */
	@Test
	public void mailsFaceSignDetailsWithCenterAndSigner() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'SLM-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, CongigStatus, Status) values "
					+ "('SLM-T', 'JAVA', 'D', '1', 'com.seldetia.app.Report.SaoLuMianQianDetailsMailAction', '2026/12/14 08:00:00', '0', '1')");
			st.executeUpdate("delete from SIGNCENTER_INFO where CenterID = 'SLM-C'");
			st.executeUpdate("insert into SIGNCENTER_INFO (CenterID, CenterName) values ('SLM-C', 'East Center')");
			st.executeUpdate("delete from USER_INFO where UserID = 'SLM-U'");
			st.executeUpdate("insert into USER_INFO (UserID, UserName) values ('SLM-U', 'Signer Zhao')");
			st.executeUpdate("delete from TASKWILL_INFO where SerialNo like 'SLM-%'");
			// Two tasks at centre SLM-C, signed by SLM-U, with ExecResult 2 and 0. Both must
			// appear, with the centre's name in place of its ID.
			st.executeUpdate("insert into TASKWILL_INFO (SerialNo, CertID, SignAddress, SignUserID, ExecResult) values "
					+ "('SLM-1', '110101198001010031', 'SLM-C', 'SLM-U', '2'), ('SLM-2', '110101198001010032', 'SLM-C', 'SLM-U', '0')");
		}
		String report = zippedReport();
		// Passes the report as the failure message, so a failed check prints it.
		assertTrue(report, report.contains("\"110101198001010031\",\"East Center\",\"\",\"\",\"Signer Zhao\""));
		assertTrue(report, report.contains("\"110101198001010032\",\"East Center\""));
	}

	/** The UnionPay batch deduct file (FiancleDeductReportMailAction, run by the poller on its own connection) caps every
	 *  row at 2,000,000 fen, so 70,000.00 due goes out as three full rows and 1,000,000; a row of the date that was
	 *  already executed is not sent again. */
	@Test
	public void mailsDeductFileInCappedRowsWithoutExecutedOnes() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'FDR-T'");
			// Unlike the other report tests, this row sets Email, SavePath and CongigStatus 1.
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, Email, CongigStatus, SavePath, Status) values "
					+ "('FDR-T', 'JAVA', 'D', '1', 'com.seldetia.app.Report.FiancleDeductReportMailAction', '2026/12/14 08:00:00', 'ops@localhost', '1', '/wls/filesave/document/ReportCreate/RiskDep/', '1')");
			// Each entry is a table plus its key column, completed with like 'FDR-%' so only this
			// test's rows are cleared.
			for (String t : new String[] { "BUSINESS_PUTOUT where SerialNo", "LOAN_BALANCE where PutOutNo", "LOANBACK_STATUS where PutOutNo", "TPOS_DEDUCT where PutOutNo" })
				st.executeUpdate("delete from " + t + " like 'FDR-%'");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, DeductAccNo, BankCode, IsThirdDeduct, AuthorizedDebitChannels) values ('FDR-1', 'FDR-CU', 'Zhou', '6222', '105', '0', 'YLWL')");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus) values ('FDR-1', '0')");
			// Only PayOverdueCorp is due, 70000 with nothing paid, so the term owes 70000 in
			// total.
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte, "
					+ "PayOutInteFine, ActualOutInteFine, PayInnerInteFine, ActualInnerInteFine, PayAmount1, ActualPayAmount1) values ('FDR-1', 1, '2026/12/14', '0', 70000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
			// An executed deduction (ExecuteFlag 1) for another put-out on the current date; it
			// must not appear as a row again.
			st.executeUpdate("insert into TPOS_DEDUCT (SerialNo, InputDate, CustomerName, PutOutNo, Amt, ExecuteFlag, Seq, Deduct_Type) values ('FDR-OLD', '2026/12/14', 'Wu', 'FDR-2', 500000, '1', '000001', 'Hand')");
		}
		StringBuilder amounts = new StringBuilder();
		// Keeps lines for either seeded customer and records fields 5 and 10 (zero-based): the
		// customer name and the amount in fen.
		for (String line : zippedReport().split("\r?\n"))
			if (line.contains(",Zhou,") || line.contains(",Wu,"))
				amounts.append(line.split(",")[5]).append(' ').append(line.split(",")[10]).append(';');
		// 7,000,000 fen less three capped rows of 2,000,000 leaves 1,000,000. No row is expected
		// for the executed deduction.
		assertEquals("Zhou 2000000;Zhou 2000000;Zhou 2000000;Zhou 1000000;", amounts.toString());
	}

	/** The KFT batch deduct file (FiancleKFTMailAction, TT0003) splits 70,000.00 due into rows of 50,000 and 20,000;
	 *  each row keeps its own part of the term's fee, fines, interest and principal, taken in that order. */
	@Test
	public void splitsKftDeductRowsWithTheirOwnParts() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			// Reuses the configured TT0003 row, switched on with the seeded run time and a
			// relative target/ SavePath; every other row is switched off.
			st.executeUpdate("update TIMERTASKDRIVER set Status = '1', ExcuteTime = '2026/12/14 08:00:00', SavePath = 'target/' where SerialNo = 'TT0003'");
			for (String t : new String[] { "BUSINESS_PUTOUT where SerialNo", "LOAN_BALANCE where PutOutNo", "LOANBACK_STATUS where PutOutNo", "KPOS_DEDUCT where PutOutNo" })
				st.executeUpdate("delete from " + t + " like 'FKM-%'");
			st.executeUpdate("delete from CL_INFO_P where LineID = 'FKM'");
			// The loan's line FKM has DeductMode 6.
			st.executeUpdate("insert into CL_INFO_P (LineID, DeductMode) values ('FKM', '6')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, DeductAccNo, AccountRepayBankID, IsThirdDeduct, AuthorizedDebitChannels) values ('FKM-1', 'FKM-CU', 'Sun', '6222', '105', '0', 'KFT')");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus, LineID) values ('FKM-1', '0', 'FKM')");
			// Due: principal 69000, interest 800, fines 100 and 50, fee 50, for 69000 + 800 + 100
			// + 50 + 50 = 70000.
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte, "
					+ "PayOutInteFine, ActualOutInteFine, PayInnerInteFine, ActualInnerInteFine, PayAmount1, ActualPayAmount1) values ('FKM-1', 1, '2026/12/14', '0', 69000, 0, 800, 0, 0, 0, 0, 0, 100, 0, 50, 0, 50, 0)");
		}
		// Runs only for its effects; the KPOS_DEDUCT rows written while building the file are
		// checked instead of the file.
		zippedReport();
		StringBuilder rows = new StringBuilder();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select Amt, Amount, OutFine, InteFine, Inte, Corp from KPOS_DEDUCT where PutOutNo = 'FKM-1' order by Seq")) {
			while (rs.next())
				for (int i = 1; i <= 6; i++)
					rows.append(Math.round(rs.getDouble(i))).append(i < 6 ? " " : ";");
		}
		// Row one: 50 fee + 100 + 50 fines + 800 interest + 49000 principal = 50000. The remaining
		// 20000 is all principal.
		assertEquals("50000 50 100 50 800 49000;20000 0 0 0 0 20000;", rows.toString());
	}
}
