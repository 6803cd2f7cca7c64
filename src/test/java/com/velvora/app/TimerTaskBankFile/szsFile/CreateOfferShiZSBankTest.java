/*
 * Drives the bank-file timer jobs end to end against the "Loan" database. Each test seeds
 * PLOAN_SETUP with the deduct date 2026/12/14, the loan tables and one switched-on
 * TIMERTASKBANKFILE row whose ExcuteTime is yesterday. It then loads the task configuration, runs
 * every BankFileTimerTask from the "TimerTask" group, and checks the rows the job wrote and the
 * row's next ExcuteTime. The file tests also put the bank file into the HTTP file store started by
 * ZYBankFileTest.fileStore() through storeFile, register its id in BANK_FILE and capture the job's
 * mail with SmtpSink. The tests share tables, so each one clears its own prefixed keys before
 * seeding.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import com.velvora.app.datax.gci.ZYBankFileTest;
import com.velvora.app.TimerTask.DownDeductFile;
import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.app.TimerTaskBankFile.DownDeductXiAnFile;
import com.velvora.app.TimerTaskBankFile.DownXiAnLoanFile;
import com.velvora.app.TimerTaskBankFile.DownXiAnPayFile;
import com.velvora.app.TimerTaskLuJBankFile.DownDeductLujFile;
import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.app.TimerTask.BankFileTimerTask;
import com.velvora.are.ARE;

public class CreateOfferShiZSBankTest {
	/** The partner-bank offer file job, run by the scheduler's bank-file poller from its switched-on row, records each due
	 *  unpaid instalment of the row's line once and moves the row a day on. */
	@Test
	public void recordsDueInstalmentsOfTheLineOnce() throws Exception {
		// An ExcuteTime of yesterday at 00:00:01 makes the row due on the first poll; the expected
		// next times below are built the same way from this Calendar.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String due = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// The single PLOAN_SETUP row gives the deduct date the job works to, which the
			// Trans_Date assertion checks.
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			// Removes every row under the SZS- prefix in the four tables, so the single-row check
			// below sees only this run's output.
			for (String t : new String[] { "BUSINESS_PUTOUT where SerialNo", "LOAN_BALANCE where PutOutNo", "LOANBACK_STATUS where PutOutNo", "FILE_SZS_TRANS where Bill_No" })
				st.executeUpdate("delete from " + t + " like 'SZS-%'");
			st.executeUpdate("delete from IND_INFO where CustomerID = 'SZS-CU'");
			st.executeUpdate("insert into IND_INFO (CustomerID, CertID) values ('SZS-CU', '110101199001011234')");
			// Two loans of one customer: SZS-1 goes on line RL-SZS, the row's LineID, and SZS-2 on
			// RL-OTHER, which the job must leave out.
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, UplSerialNo, ApplySerialNo, AccountRepayBankID) values ('SZS-1', 'C1', 'A1', 'B1'), ('SZS-2', 'C2', 'A2', 'B1')");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LineID, CustomerID, CustomerName, DeductAccNo) values ('SZS-1', 'RL-SZS', 'SZS-CU', 'Qian', '6222'), ('SZS-2', 'RL-OTHER', 'SZS-CU', 'Qian', '6222')");
			// Term 1 of SZS-1 owes 100 - 40 = 60 overdue principal plus 10 interest, 70 in all,
			// due 2026/12/10, before the deduct date; term 2 is due 2027/01/10, after it; SZS-2's
			// term is on the other line, so only one row may come out.
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayAmount1, ActualPayAmount1) values "
					+ "('SZS-1', 1, '2026/12/10', '0', 100, 40, 10, 0, 0, 0, 0, 0), ('SZS-1', 2, '2027/01/10', '0', 100, 0, 10, 0, 0, 0, 0, 0), ('SZS-2', 1, '2026/12/10', '0', 100, 0, 10, 0, 0, 0, 0, 0)");
			// Switches off every other poller row, so only the row inserted below runs.
			st.executeUpdate("update TIMERTASKBANKFILE set Status = '0'");
			st.executeUpdate("delete from TIMERTASKBANKFILE where SerialNo = 'SZS-T'");
			// TaskMethod JAVA with Excute holding the job's class name, a daily interval of one,
			// LineID limiting the job to RL-SZS and Email as the mail recipient.
			st.executeUpdate("insert into TIMERTASKBANKFILE (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, LineID, Email, Status) values "
					+ "('SZS-T', 'offer', 'JAVA', 'D', '1', '" + CreateOfferShiZSBank.class.getName() + "', '" + due + "', 'RL-SZS', 'ops@localhost', '1')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		// Two passes: the first moves ExcuteTime from yesterday to today, which is still due, so
		// the second runs the job again; the single row asserted below shows that the second run
		// adds no duplicate.
		for (int run = 0; run < 2; run++)
			for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
				if (program instanceof BankFileTimerTask) program.run();
		// Yesterday plus two days is tomorrow, the next time after two daily runs.
		c.add(Calendar.DATE, 2);
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select Bill_No, Loan_Term, Need_Pay_Amount, PayOverdue_Corp, Trans_Date, Deduct_Status from FILE_SZS_TRANS where Bill_No like 'SZS-%'");
			rs.next();
			assertEquals("SZS-1", rs.getString(1));
			assertEquals(1, rs.getInt(2));
			// 70 = 60 unpaid overdue principal + 10 unpaid interest of term 1.
			assertEquals(70, rs.getDouble(3), 0.001);
			// Only the unpaid part of the principal, 100 - 40.
			assertEquals(60, rs.getDouble(4), 0.001);
			// The deduct date from PLOAN_SETUP, not the machine's date.
			assertEquals("2026/12/14", rs.getString(5));
			assertEquals("A", rs.getString(6));
			// No second row: term 2, loan SZS-2 and the second pass add nothing.
			assertEquals(false, rs.next());
			rs = st.executeQuery("select ExcuteTime from TIMERTASKBANKFILE where SerialNo = 'SZS-T'");
			rs.next();
			assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01", rs.getString(1));
		}
	}

	/** The bank-file poller runs a due SQL row and goes on to the due rows after it: each runs once and moves a day on. */
	@Test
	public void pollerRunsEveryDueRowAfterAnSqlRow() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String due = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			// Clears the records that the two SQL rows will insert, so the rows read below come
			// from this run alone.
			st.executeUpdate("delete from BATCH_ERROR_RECORD where ObjectNo like 'SZS-S%'");
			st.executeUpdate("update TIMERTASKBANKFILE set Status = '0'");
			st.executeUpdate("delete from TIMERTASKBANKFILE where SerialNo in ('SZS-S1', 'SZS-S2')");
			// With TaskMethod SQL, Excute holds the statement itself, here an insert whose doubled
			// quotes become single quotes inside the SQL literal; both rows are due yesterday.
			st.executeUpdate("insert into TIMERTASKBANKFILE (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, Status) values "
					+ "('SZS-S1', 'first', 'SQL', 'D', '1', 'insert into BATCH_ERROR_RECORD (ObjectNo) values (''SZS-S1'')', '" + due + "', '1'),"
					+ "('SZS-S2', 'second', 'SQL', 'D', '1', 'insert into BATCH_ERROR_RECORD (ObjectNo) values (''SZS-S2'')', '" + due + "', '1')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		// A single pass in which both rows must run, the second one after the first SQL row.
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof BankFileTimerTask) program.run();
		// One daily step from yesterday gives today.
		c.add(Calendar.DATE, 1);
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Ordering by ObjectNo makes S1 come before S2 whatever order the rows ran in.
			ResultSet rs = st.executeQuery("select ObjectNo from BATCH_ERROR_RECORD where ObjectNo like 'SZS-S%' order by ObjectNo");
			rs.next();
			assertEquals("SZS-S1", rs.getString(1));
			rs.next();
			assertEquals("SZS-S2", rs.getString(1));
			assertEquals(false, rs.next());
			// No ordering is needed here, since both rows must hold the same time.
			rs = st.executeQuery("select ExcuteTime from TIMERTASKBANKFILE where SerialNo in ('SZS-S1', 'SZS-S2')");
			for (int i = 0; i < 2; i++) {
				rs.next();
				assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01", rs.getString(1));
			}
		}
	}

	/** The collection split, run by the bank-file poller, records what a collection pays on the loan's own due terms and
	 *  only the part above them on its compensated (DC) terms: 50 against 120 due stays on the own term, 200 puts 80 on DC. */
	@Test
	public void splitsCollectionsOnDueTermsThenTheSurplusOnCompensatedTerms() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String due = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			// COLLECTION_SZS joins the prefix clean-up because this job reads its collections from
			// it.
			for (String t : new String[] { "BUSINESS_PUTOUT where SerialNo", "LOAN_BALANCE where PutOutNo", "LOANBACK_STATUS where PutOutNo", "FILE_SZS_TRANS where Bill_No", "COLLECTION_SZS where PutOutNo" })
				st.executeUpdate("delete from " + t + " like 'SZC-%'");
			st.executeUpdate("delete from IND_INFO where CustomerID = 'SZC-CU'");
			st.executeUpdate("insert into IND_INFO (CustomerID, CertID) values ('SZC-CU', '110101199001015678')");
			for (String loan : new String[] { "SZC-1", "SZC-2" }) {
				st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, UplSerialNo, ApplySerialNo, AccountRepayBankID) values ('" + loan + "', 'C', 'A', 'B1')");
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LineID, CustomerID, CustomerName, DeductAccNo) values ('" + loan + "', 'RL-SZC', 'SZC-CU', 'Sun', '6222')");
				// For each loan, term 1, its own term due 2026/12/10, owes 100 overdue principal +
				// 20 interest = 120; term 2 has DCStatus '1' and 300 of DCPayCorp unpaid, due
				// 2026/12/11, and takes any surplus.
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, AheadNum, PayDate, PayOffFlag, DCStatus, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayAmount1, ActualPayAmount1, DCPayCorp, DCActualCorp) values "
						+ "('" + loan + "', 1, 0, '2026/12/10', '0', null, 100, 0, 20, 0, 0, 0, 0, 0, 0, 0), ('" + loan + "', 2, 0, '2026/12/11', '0', '1', 0, 0, 0, 0, 0, 0, 0, 0, 300, 0)");
			}
			// Status '0' marks a collection not yet split: SZC-C1 pays 50 on SZC-1 and SZC-C2 pays
			// 200 on SZC-2.
			st.executeUpdate("insert into COLLECTION_SZS (SerialNo, PutOutNo, Amt, LineID, Status) values ('SZC-C1', 'SZC-1', 50, 'RL-SZC', '0'), ('SZC-C2', 'SZC-2', 200, 'RL-SZC', '0')");
			st.executeUpdate("update TIMERTASKBANKFILE set Status = '0'");
			st.executeUpdate("delete from TIMERTASKBANKFILE where SerialNo = 'SZC-T'");
			st.executeUpdate("insert into TIMERTASKBANKFILE (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, LineID, Email, Status) values "
					+ "('SZC-T', 'split', 'JAVA', 'D', '1', '" + SzsCollectinSplit.class.getName() + "', '" + due + "', 'RL-SZC', 'ops@localhost', '1')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof BankFileTimerTask) program.run();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Groups by bill and business type, so a split spread over several rows still sums to
			// one figure per type.
			ResultSet rs = st.executeQuery("select Bill_No, Business_Type, sum(Need_Pay_Amount) from FILE_SZS_TRANS where Bill_No like 'SZC-%' group by Bill_No, Business_Type order by Bill_No, Business_Type");
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rs.getString(1) + " " + rs.getString(2) + " " + rs.getDouble(3) + ";");
			// SZC-1 gets 50 < 120, all of it BankPay; SZC-2 gets 120 BankPay, which fills term 1,
			// then 200 - 120 = 80 DCPay on term 2, under its 300.
			assertEquals("SZC-1 BankPay 50.0;SZC-2 BankPay 120.0;SZC-2 DCPay 80.0;", rows.toString());
			// Both collections turn to Status '1' once split.
			rs = st.executeQuery("select count(*) from COLLECTION_SZS where PutOutNo like 'SZC-%' and Status = '1'");
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	/** The deduct return file jobs (Lujinsuo's, Xi'an's and Shizuishan's two), each run by the bank-file poller with the file
	 *  store on 8080 (DR_EnvironUrl, FileStoreURL), pass over a bill whose loan is unknown, mail it to the row's address,
	 *  book the next bill's fee and mark the file done. */
	@Test
	public void deductReturnFileSkipsAnUnknownBillAndBooksTheNext() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String due = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01";
		// Starts the HTTP file store the jobs download from; the finally below stops it even when
		// an assertion fails.
		Server jetty = ZYBankFileTest.fileStore();
		try {
			new File("target/bankfile").mkdirs();
			// Each of the four jobs gets the same scenario, seeded afresh on each pass.
			for (Class<?> job : new Class<?>[] { DownDeductLujFile.class, DownDeductXiAnFile.class, CounterManageSZSBank.class, CounterofferShiZSBank.class }) {
				// The BANK_FILE type for each job: DCBankPay for CounterManageSZSBank, SZSBankPay
				// for CounterofferShiZSBank and feededuct for the Lujinsuo and Xi'an deduct jobs.
				String type = job == CounterManageSZSBank.class ? "DCBankPay" : job == CounterofferShiZSBank.class ? "SZSBankPay" : "feededuct";
				// The success code in field 18 is "1" for CounterofferShiZSBank and "S" for the
				// others.
				String ok = job == CounterofferShiZSBank.class ? "1" : "S";
				// A header line and two pipe-separated bills: field 6 carries the loan number
				// (LJD-0 has no LOAN_BALANCE row, LJD-1 has one), and fields 15 and 23 carry the
				// amount 30.00.
				String file = "head\n" + "LJS-1|a|b|c|d|LJD-0|f|g|h|i|1.0|k|l|m|30.00|n|o|" + ok + "|ok|0|0|0|30.00|x|u\n" + "LJS-2|a|b|c|d|LJD-1|f|g|h|i|1.0|k|l|m|30.00|n|o|" + ok + "|ok|0|0|0|30.00|x|u\n";
				String id = storeFile(file);
				try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
					st.executeUpdate("delete from PLOAN_SETUP");
					st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
					for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "BACK_BILL" })
						st.executeUpdate("delete from " + t + " where PutOutNo like 'LJD-%'");
					// Only LJD-1 exists as a loan, with a balance of 500 and a term of 30 due on
					// the deduct date, matching the file's 30.00.
					st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, NormalBalance, LoanStatus, Currency, OrgID) values ('LJD-1', 500, '0', '01', 'LJORG')");
					st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayAmount1, PayOffFlag) values ('LJD-1', 1, '2026/12/14', 30, '0')");
					// Replaces any file of this type, so the job finds only this one, pending with
					// DealStatus '0'.
					st.executeUpdate("delete from BANK_FILE where FileType = '" + type + "'");
					st.executeUpdate("insert into BANK_FILE (FileID, FileType, DealStatus, InputDate, LineID) values ('" + id + "', '" + type + "', '0', '2026/12/14', 'RL-LJD')");
					// Clears send records under the task name 'deduct-return', which every pass
					// reuses for its row.
					st.executeUpdate("delete from SEND_STATUS where TaskName = 'deduct-return'");
					st.executeUpdate("update TIMERTASKBANKFILE set Status = '0'");
					st.executeUpdate("delete from TIMERTASKBANKFILE where SerialNo = 'LJD-T'");
					st.executeUpdate("insert into TIMERTASKBANKFILE (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, LineID, Email, Status) values "
							+ "('LJD-T', 'deduct-return', 'JAVA', 'D', '1', '" + job.getName() + "', '" + due + "', 'RL-LJD', 'ops@localhost', '1')");
				}
				List<String> mails;
				// Captures mail on the configured MAIL_SERVERPORT; the messages are taken inside
				// the block, before the sink closes.
				try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
					TaskFactory.initTask("sys-config/TaskConfig.xml");
					for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
						if (program instanceof BankFileTimerTask) program.run();
					mails = smtp.messages;
				}
				// Each assertion carries the job name, so a failure shows which of the four jobs
				// broke.
				assertEquals(job.getName(), 1, mails.size());
				// Parses the raw captured message; a null session is enough to read it.
				MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(mails.get(0).getBytes(StandardCharsets.UTF_8)));
				assertEquals(job.getName(), "ops@localhost", mail.getRecipients(Message.RecipientType.TO)[0].toString());
				// The first body part must name the unknown loan in 【】 brackets.
				assertTrue(job.getName(), String.valueOf(((MimeMultipart) mail.getContent()).getBodyPart(0).getContent()).contains("【LJD-0】"));
				try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
					ResultSet rs = st.executeQuery("select count(*), sum(ActualPayAmount1) from BACK_BILL where PutOutNo like 'LJD-%'");
					rs.next();
					// One BACK_BILL row of 30: LJD-1 is booked and LJD-0 is skipped.
					assertEquals(job.getName(), 1, rs.getInt(1));
					assertEquals(job.getName(), 30, rs.getDouble(2), 0.001);
					rs = st.executeQuery("select DealStatus from BANK_FILE where FileID = '" + id + "'");
					rs.next();
					// DealStatus '1': the file counts as processed despite the skipped bill.
					assertEquals(job.getName(), "1", rs.getString(1));
				}
			}
		} finally {
			jetty.stop();
		}
	}

	/** The Xi'an loan and repayment file jobs (DownXiAnLoanFile, DownXiAnPayFile), run by the bank-file poller, leave a
	 *  file whose line they cannot import (a term without its decimal part, a short line) pending, so the next run imports
	 *  the rest; they mail the warning. */
	@Test
	public void xiAnLoanAndPayFilesThatFailStayPending() throws Exception {
		// The loan file's term field "12" lacks its decimal part.
		xiAnFileThatFailsStaysPending(DownXiAnLoanFile.class, "loan", "head\nB1|a|b|c|d|XAL-1|u|12|a|Wu|c|0|d|m|500|400|p|q|r|0|0|0|0|f|p|o|0|t|s|r\n");
		// The repayment line stops after eight fields.
		xiAnFileThatFailsStaysPending(DownXiAnPayFile.class, "repay", "head\nB2|a|b|c|d|XAP-1|u|12\n");
	}

	/**
	 * Runs one job on one bad file, then checks that it sends exactly one mail and leaves the file
	 * pending.
	 */
	private static void xiAnFileThatFailsStaysPending(Class<?> job, String type, String file) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String due = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01";
		Server jetty = ZYBankFileTest.fileStore();
		try {
			new File("target/bankfile").mkdirs();
			String id = storeFile(file);
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				st.executeUpdate("delete from PLOAN_SETUP");
				st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
				// Clearing by LineID also removes the previous call's file, so each call's job
				// sees only its own.
				st.executeUpdate("delete from BANK_FILE where LineID = 'RL-XAL'");
				st.executeUpdate("insert into BANK_FILE (FileID, FileType, DealStatus, InputDate, LineID) values ('" + id + "', '" + type + "', '0', '2026/12/14', 'RL-XAL')");
				st.executeUpdate("update TIMERTASKBANKFILE set Status = '0'");
				st.executeUpdate("delete from TIMERTASKBANKFILE where SerialNo = 'XAL-T'");
				st.executeUpdate("insert into TIMERTASKBANKFILE (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, LineID, Email, Status) values "
						+ "('XAL-T', 'xian-loan', 'JAVA', 'D', '1', '" + job.getName() + "', '" + due + "', 'RL-XAL', 'ops@localhost', '1')");
			}
			try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
				TaskFactory.initTask("sys-config/TaskConfig.xml");
				for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
					if (program instanceof BankFileTimerTask) program.run();
				// One warning mail per job.
				assertEquals(1, smtp.messages.size());
			}
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
					ResultSet rs = st.executeQuery("select DealStatus from BANK_FILE where FileID = '" + id + "'")) {
				rs.next();
				// DealStatus stays '0', so a later run picks the file up again.
				assertEquals("0", rs.getString(1));
			}
		} finally {
			jetty.stop();
		}
	}

	/** The ZY deduct return file reader (DownDeductFile) stops at a line it cannot read instead of handing on the bills
	 *  before it, so the file is not marked done with the bills after that line unposted. */
	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void zyDeductReturnReaderStopsAtAShortLine() throws Exception {
		File file = new File("target/bankfile/zy-return-short.txt");
		file.getParentFile().mkdirs();
		// A header and one line of three fields, too few for the reader.
		Files.write(file.toPath(), "head\nZYR-1|a|b\n".getBytes(StandardCharsets.UTF_8));
		try (Connection conn = ARE.getDBConnection("Loan")) {
			// The empty list would receive parsed bills; the expected
			// ArrayIndexOutOfBoundsException must escape this call.
			new DownDeductFile().readTextFile(file.getPath(), conn, new ArrayList<Map<String, String>>());
		}
	}

	/** Stores the text in the file store on 8080 and answers its file id. */
	private static String storeFile(String file) throws Exception {
		String store = "http://localhost:8080/DSPM/filestore/api/";
		HttpClient http = HttpClient.newHttpClient();
		// newFile.do answers with a new file id as its whole body; storageTime=1d and
		// extensionName=txt are sent with the request.
		String id = http.send(HttpRequest.newBuilder(URI.create(store + "newFile.do?storageTime=1d&extensionName=txt")).build(), HttpResponse.BodyHandlers.ofString()).body();
		// saveFileData.do takes the id and the text, Base64-encoded from UTF-8, as form fields.
		http.send(HttpRequest.newBuilder(URI.create(store + "saveFileData.do")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("fileId=" + id + "&dataString=" + Base64.getEncoder().encodeToString(file.getBytes(StandardCharsets.UTF_8)))).build(),
				HttpResponse.BodyHandlers.ofString());
		// The id becomes BANK_FILE.FileID, through which the job fetches the file.
		return id;
	}
}
