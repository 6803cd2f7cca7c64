/*
 * Runs the nightly check and reconciliation jobs end to end against the Loan database. Each test
 * clears and seeds its own rows, starts the job from its task file or from the scheduler's batch
 * group, and then reads back the result tables. The two ledger tests both write to
 * DEDUCT_CHECK_RESULT for the same batch date. An SmtpSink on the configured mail port receives
 * the report mail while a job runs.
 */
package com.velvora.app.datax.gci.deductacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.app.datax.gci.BankCheckUnit;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class BatchInnerCheckTest {
	/** The check step, run from its task file, records an unbalanced ledger transaction of a live loan (not a balanced one) and mails the result. */
	@Test
	public void taskFileRecordsUnbalancedLedgerDetail() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Deleting every setup row before inserting one leaves a single row, so the batch date
			// the job sees is the one inserted next.
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from DEDUCT_CHECK_RESULT where InputDate = '2026/12/14'");
			// The 'IC-' prefix keeps the cleanup to this test's own loans, so a rerun starts from
			// the same state.
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'IC-%'");
			st.executeUpdate("delete from LEDGER_DETAIL where PutOutNo like 'IC-%'");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus) values ('IC-1', '0'), ('IC-2', '0')");
			// Transaction T1 of IC-1 debits 100 but credits only 90, so it is out of balance. T2
			// of IC-2 debits and credits 50 each and must not be recorded.
			st.executeUpdate("insert into LEDGER_DETAIL (SerialNo, PutOutNo, BillNo, TransID, OccurDate, SubjectNo, CreditAmt, DebitAmt, HandStatus) values "
					+ "('IC-D1', 'IC-1', 'B1', 'T1', '2026/12/14', '130101', 0, 100, '1'), ('IC-D2', 'IC-1', 'B1', 'T1', '2026/12/14', '513201', 90, 0, '1'), "
					+ "('IC-D3', 'IC-2', 'B2', 'T2', '2026/12/14', '130101', 0, 50, '1'), ('IC-D4', 'IC-2', 'B2', 'T2', '2026/12/14', '513201', 50, 0, '1')");
		}
		// The sink listens on the port the mail settings name, so the job's report mail arrives
		// here and can be counted.
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/inner-check.xml").start());
			assertEquals(1, smtp.messages.size());
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select PutOutNo, BillNo, AccDate, BatchSrc, Status, CheckType, Reason from DEDUCT_CHECK_RESULT where InputDate = '2026/12/14' and BatchSrc = 'LEDGER_DETAIL'")) {
			// Only IC-1's row is expected. The final next() returning false shows the balanced
			// IC-2 produced no row and nothing was written twice.
			rs.next();
			assertEquals("IC-1", rs.getString(1));
			assertEquals("B1", rs.getString(2));
			assertEquals("2026/12/14", rs.getString(3));
			assertEquals("0", rs.getString(5));
			assertEquals("INNER", rs.getString(6));
			// The reason must quote both sides as doubles, the 100.0 debit and the 90.0 credit.
			assertTrue(rs.getString(7).contains("100.0") && rs.getString(7).contains("90.0"));
			assertEquals(false, rs.next());
		}
	}

	/**
	 * The general-ledger check compares each subject's ledger with its opening balance plus the day's movement, a subject
	 * with only one of these (the full join) included: a balanced subject passes, the others are recorded.
	 */
	@Test
	public void ledgerIsComparedWithOpeningBalanceAndMovement() throws Exception {
		// The same statements run before seeding and again in the finally block. Check results are
		// matched through the subject names in their reason text, because no loan number
		// identifies them.
		String[] clear = { "delete from LEDGER_GENERAL where PutOutNo = 'IC3-L'", "delete from SUBJECT_BALANCE where SubjectNo like 'IC3%'",
				"delete from LEDGER_DETAIL where PutOutNo = 'IC3-L'", "delete from SUBJECT_INFO where SubjectNo like 'IC3%'",
				"delete from DEDUCT_CHECK_RESULT where Reason like '%IC3%'" };
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			for (String sql : clear)
				st.executeUpdate(sql);
			st.executeUpdate("insert into SUBJECT_INFO (SubjectNo, LoanWay) values ('IC3A', 'D'), ('IC3B', 'D'), ('IC3C', 'D')");
			// IC3A: opening 100 + movement 50 = ledger 150; IC3B: movement 70 only, ledger 80; IC3C: opening 40 only, ledger 45
			st.executeUpdate("insert into LEDGER_GENERAL (PutOutNo, SubjectNo, Currency, OrgID, BankCodeNo, AccountSet, DebitBalance, CreditBalance) values "
					+ "('IC3-L', 'IC3A', '01', 'O1', 'B1', 'IRR', 150, 0), ('IC3-L', 'IC3B', '01', 'O1', 'B1', 'IRR', 80, 0), ('IC3-L', 'IC3C', '01', 'O1', 'B1', 'IRR', 45, 0)");
			st.executeUpdate("insert into SUBJECT_BALANCE (InputDate, SubjectNo, Currency, OrgID, BankCodeNo, AccountSet, DebitBalance, CreditBalance) values "
					+ "('2026/12/13', 'IC3A', '01', 'O1', 'B1', 'IRR', 100, 0), ('2026/12/13', 'IC3C', '01', 'O1', 'B1', 'IRR', 40, 0)");
			st.executeUpdate("insert into LEDGER_DETAIL (SerialNo, PutOutNo, SubjectNo, Currency, OrgID, BankCodeNo, AccountSet, DebitAmt, CreditAmt, HandStatus) values "
					+ "('IC3-D1', 'IC3-L', 'IC3A', '01', 'O1', 'B1', 'IRR', 50, 0, '1'), ('IC3-D2', 'IC3-L', 'IC3B', '01', 'O1', 'B1', 'IRR', 70, 0, '1')");
		}
		// The finally block runs the cleanup even when an assertion fails.
		try {
			// Here the sink only takes the mail in; the message count is not asserted.
			try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
				assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/inner-check.xml").start());
			}
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
					ResultSet rs = st.executeQuery("select Reason from DEDUCT_CHECK_RESULT where InputDate = '2026/12/14' and Reason like '%IC3%' order by Reason")) {
				// Rows ordered by reason put IC3B before IC3C. Each reason quotes the computed sum
				// (70.0 and 40.0) next to the ledger value (80.0 and 45.0). The missing third row
				// shows that the balanced IC3A passed.
				assertTrue(rs.next());
				assertTrue(rs.getString(1), rs.getString(1).contains("IC3B") && rs.getString(1).contains("=70.0") && rs.getString(1).contains("=80.0"));
				assertTrue(rs.next());
				assertTrue(rs.getString(1), rs.getString(1).contains("IC3C") && rs.getString(1).contains("=40.0") && rs.getString(1).contains("=45.0"));
				assertEquals(false, rs.next());
			}
		} finally {
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				for (String sql : clear)
					st.executeUpdate(sql); // the rows would stand in the other check's way
			}
		}
	}

	/** The bank reconciliation (BankCheckUnit), run by the scheduler's batch group, takes the batch whose file is loaded
	 *  (flag 3), records each bank debit and credit with its subject's name, writes the result workbook and marks the
	 *  batch done (flag 4). */
	@Test
	public void schedulerReconcilesALoadedBankBatch() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Removing every batch of credit type '67' leaves BC-1 as the only batch of that type.
			st.executeUpdate("delete from BUSINESS_PL_BATCH where PLCreditType = '67'");
			st.executeUpdate("delete from BANK_RECORDS where BatchNo = 'BC-1'");
			st.executeUpdate("delete from BANKCHECK_RESULT where BatchNo = 'BC-1'");
			st.executeUpdate("delete from SUBJECT_INFO where SubjectNo = 'BC1001'");
			st.executeUpdate("insert into SUBJECT_INFO (SubjectNo, SubjectName) values ('BC1001', 'bank deposit')");
			st.executeUpdate("insert into BUSINESS_PL_BATCH (BatchNo, PLCreditType, Flag, Status, FileName) values ('BC-1', '67', '3', '0', 'bank.xls')");
			// BR-1 is a 100 debit and BR-2 a 50 credit on the same subject, so one result row is
			// expected for each direction.
			st.executeUpdate("insert into BANK_RECORDS (BatchNo, SerialNo, TransDate, SubjectNo, DebitAmt, CreditAmt, OppAcctName) values "
					+ "('BC-1', 'BR-1', '2026/12/14', 'BC1001', 100, 0, 'Zhou'), ('BC-1', 'BR-2', '2026/12/14', 'BC1001', 0, 50, 'Wu')");
		}
		// The task configuration is loaded before the 'BatchTask' group's programs are built. Of
		// those programs, only BankCheckUnit instances are run.
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("BatchTask"))
			if (program instanceof BankCheckUnit) program.run();

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Ordered by LoanWay, the credit row 'C' (50, carrying the subject's name from
			// SUBJECT_INFO) comes before the debit row 'D' (100).
			ResultSet rs = st.executeQuery("select LoanWay, BankAmt, OppName, SubjectName from BANKCHECK_RESULT where BatchNo = 'BC-1' order by LoanWay");
			rs.next();
			assertEquals("C", rs.getString(1));
			assertEquals(50, rs.getDouble(2), 0.001);
			assertEquals("Wu", rs.getString(3));
			assertEquals("bank deposit", rs.getString(4));
			rs.next();
			assertEquals("D", rs.getString(1));
			assertEquals(100, rs.getDouble(2), 0.001);
			assertEquals(false, rs.next());
			rs = st.executeQuery("select Flag from BUSINESS_PL_BATCH where BatchNo = 'BC-1'");
			rs.next();
			assertEquals("4", rs.getString(1));
		}
		// The zipped workbook sits in a fixed absolute directory, with the batch date as digits in
		// its name. Only its existence is checked.
		assertTrue(new File("/wls/filesave/document/ReportCreate/RiskDep/bank_\u5bf9\u8d26\u7ed3\u679c(20261214).xls.zip").exists());
	}
}
