/*
 * Runs the loan-balance fee step from its task file. It seeds a batch date, two loans and a term-2
 * schedule row for each, then reads back which loans took the schedule's fee.
 */
package com.velvora.app.datax.gci.deductacc;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class BatchUpdateBalanceTest {
	/** The balance step, run from its task file, copies the next instalment's fee into live loans and keeps it (the unit commits through the common unit end). */
	@Test
	public void taskFileCopiesNextInstalmentFee() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'UB-%'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo like 'UB-%'");
			// Both loans start at 5 and share the next pay date, and the matching schedule row
			// holds 8. UB-1 has status '0' and UB-2 status '2', so only the status tells them
			// apart.
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus, NextPayDate, PayAmount1) values ('UB-1', '0', '2027/01/04', 5), ('UB-2', '2', '2027/01/04', 5)");
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayAmount1) values ('UB-1', 2, '2027/01/04', 8), ('UB-2', 2, '2027/01/04', 8)");
		}
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/loan-balance-fee.xml").start());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select PutOutNo, PayAmount1 from LOAN_BALANCE where PutOutNo like 'UB-%' order by PutOutNo")) {
			// Ordered by PutOutNo, UB-1 must now hold 8 while UB-2 keeps 5.
			rs.next();
			assertEquals(8, rs.getDouble(2), 0.001);
			rs.next();
			assertEquals(5, rs.getDouble(2), 0.001);
		}
	}
}
