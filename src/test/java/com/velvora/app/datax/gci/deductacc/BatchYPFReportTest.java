/*
 * Runs the advanced-loan report task from its task file and checks the one report row it writes
 * for YPF-P. Setup seeds the putout, contract, apply and customer rows, so the report can reach
 * the certificate number. It also seeds a two-instalment schedule and the batch date that splits
 * the instalments into overdue and normal.
 */
package com.velvora.app.datax.gci.deductacc;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class BatchYPFReportTest {
	/** The report step, run from its task file, slices an advanced loan: overdue sums of instalments due by the batch date, the rest as normal balance. */
	@Test
	public void taskFileWritesAdvancedLoanSlice() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			for (String t : new String[] { "BUSINESS_PUTOUT where SerialNo", "BUSINESS_CONTRACT where SerialNo", "BUSINESS_APPLY where SerialNo",
					"IND_INFO where CustomerID", "LOAN_BALANCE where PutOutNo", "LOANBACK_STATUS where PutOutNo", "YPFDC_REPORT where PutOutNo" })
				st.executeUpdate("delete from " + t + " like 'YPF-%'");
			// YPF-P's contract leads to apply row YPF-A, whose customer's IND_INFO row holds the
			// CertID expected in the report.
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, OperateOrgID, ContractSerialNo, DcStatus, OldSerialNo) values ('YPF-P', '1001', 'YPF-C', '2', 'YPF-O')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, DcStatus, OldSerialNo, PutOutDate) values ('YPF-O', '1', 'YPF-O', '2026/01/10')");
			st.executeUpdate("insert into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo) values ('YPF-C', 'YPF-A')");
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo, CustomerID) values ('YPF-A', 'YPF-CU')");
			st.executeUpdate("insert into IND_INFO (CustomerID, CertID) values ('YPF-CU', '110101199001011234')");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, PayMoney, CustomerName, NormalBalance, PutOutDate) values ('YPF-P', 3000, 'Zhao', 0, '2026/01/10')");
			// Term 1 fell due before the batch date and is unpaid: 100 principal, 10 interest and
			// 2 fine. Term 2 falls due after the batch date, so its 200 principal counts as normal
			// balance.
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, "
					+ "PayOutInteFine, ActualOutInteFine, PayInnerInteFine, ActualInnerInteFine, PayAmount1, ActualPayAmount1) values "
					+ "('YPF-P', 1, '2026/12/04', '0', 100, 0, 10, 0, 0, 0, 2, 0, 0, 0, 5, 0), ('YPF-P', 2, '2027/01/04', '0', 200, 0, 20, 0, 0, 0, 0, 0, 0, 0, 5, 0)");
		}
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/report-ypfdc.xml").start());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select PayOverdueCorp, PayInte, PayOutInteFine, NormalBalance, Days, PayDate, DcDate, CertID from YPFDC_REPORT where PutOutNo = 'YPF-P'")) {
			rs.next();
			assertEquals(100, rs.getDouble(1), 0.001);
			assertEquals(10, rs.getDouble(2), 0.001);
			assertEquals(2, rs.getDouble(3), 0.001);
			// 200 is term 2's principal, even though the seeded NormalBalance is 0.
			assertEquals(200, rs.getDouble(4), 0.001);
			// Days runs from term 1's due date to the batch date, the 4th to the 14th, which is 10
			// days. PayDate is that earliest unpaid due date.
			assertEquals(10, rs.getInt(5));
			assertEquals("2026/12/04", rs.getString(6));
			assertEquals("2026/01/10", rs.getString(7));
			assertEquals("110101199001011234", rs.getString(8));
		}
	}
}
