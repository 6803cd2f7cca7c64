package com.velvora.app.datax.gci.deductacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class BatchInnerCheckTest {
	/** The check step, run from its task file, records an unbalanced ledger transaction of a live loan (not a balanced one) and mails the result. */
	@Test
	public void taskFileRecordsUnbalancedLedgerDetail() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from DEDUCT_CHECK_RESULT where InputDate = '2026/12/14'");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'IC-%'");
			st.executeUpdate("delete from LEDGER_DETAIL where PutOutNo like 'IC-%'");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus) values ('IC-1', '0'), ('IC-2', '0')");
			st.executeUpdate("insert into LEDGER_DETAIL (SerialNo, PutOutNo, BillNo, TransID, OccurDate, SubjectNo, CreditAmt, DebitAmt, HandStatus) values "
					+ "('IC-D1', 'IC-1', 'B1', 'T1', '2026/12/14', '130101', 0, 100, '1'), ('IC-D2', 'IC-1', 'B1', 'T1', '2026/12/14', '513201', 90, 0, '1'), "
					+ "('IC-D3', 'IC-2', 'B2', 'T2', '2026/12/14', '130101', 0, 50, '1'), ('IC-D4', 'IC-2', 'B2', 'T2', '2026/12/14', '513201', 50, 0, '1')");
		}
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/inner-check.xml").start());
			assertEquals(1, smtp.messages.size());
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select PutOutNo, BillNo, AccDate, BatchSrc, Status, CheckType, Reason from DEDUCT_CHECK_RESULT where InputDate = '2026/12/14' and BatchSrc = 'LEDGER_DETAIL'")) {
			rs.next();
			assertEquals("IC-1", rs.getString(1));
			assertEquals("B1", rs.getString(2));
			assertEquals("2026/12/14", rs.getString(3));
			assertEquals("0", rs.getString(5));
			assertEquals("INNER", rs.getString(6));
			assertTrue(rs.getString(7).contains("100.0") && rs.getString(7).contains("90.0"));
			assertEquals(false, rs.next());
		}
	}
}
