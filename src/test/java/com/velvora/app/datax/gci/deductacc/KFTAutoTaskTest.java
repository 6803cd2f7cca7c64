/*
 * Exercises KFTAutoTask.InsertDecData directly, not through a task file. It seeds a line
 * configuration, one overdue loan and that loan's two deduction attempts of the previous day. It
 * then calls the method for the next day on a Transaction over the test's connection and reads
 * back the amounts queued for that day.
 */
package com.velvora.app.datax.gci.deductacc;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;

public class KFTAutoTaskTest {
	/** A 70000 term was split into 50000 (deducted and posted) and 20000 (failed); the next day's queue takes the 20000 left. */
	@Test
	public void queuesWhatIsLeftOfAPartlyDeductedSplitTerm() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			for (String t : new String[] { "BUSINESS_PUTOUT where SerialNo", "LOAN_BALANCE where PutOutNo", "LOANBACK_STATUS where PutOutNo", "KPOS_DEDUCT where PutOutNo" })
				st.executeUpdate("delete from " + t + " like 'KAT-%'");
			st.executeUpdate("delete from FIANCLEKFTDEC_INFO where LineID = 'KAT'");
			st.executeUpdate("insert into FIANCLEKFTDEC_INFO (LineID, OrgID, TypeNo, DeductMode) values ('KAT', 'KAT-ORG', 'KATT', '6')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, DeductAccNo, AccountRepayBankID, IsThirdDeduct, AuthorizedDebitChannels) values ('KAT-1', 'KAT-CU', 'Sun', '6222', '105', '0', 'KFT')");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus, LineID, BusinessType, OrgID) values ('KAT-1', '1', 'KAT', 'KATT', 'KAT-ORG')");
			// Term 1 owes 70000 overdue principal, of which 50000 is already paid, leaving 20000.
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte, "
					+ "PayOutInteFine, ActualOutInteFine, PayInnerInteFine, ActualInnerInteFine, PayAmount1, ActualPayAmount1) values ('KAT-1', 1, '2020/01/14', '0', 70000, 50000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
			// Attempt A (50000) has DeductFlag '1' and Led_Status '1'. Attempt B (20000) has flag
			// '0' and no ledger status. The new queue must therefore hold 20000, not 70000 or
			// 50000.
			st.executeUpdate("insert into KPOS_DEDUCT (SerialNo, PutOutNo, STerm, InputDate, Deduct_Type, Amt, DeductFlag, Led_Status) values "
					+ "('KAT-A', 'KAT-1', '1', '2020/01/14', 'Auto', 50000, '1', '1'), ('KAT-B', 'KAT-1', '1', '2020/01/14', 'Auto', 20000, '0', null)");
			KFTAutoTask.InsertDecData(new Transaction(conn), "2020/01/15");
			// listagg joins every amount queued for the day, so an extra or repeated row would
			// show up as more than one value.
			ResultSet rs = st.executeQuery("select listagg(cast(Amt as int), ',') from KPOS_DEDUCT where PutOutNo = 'KAT-1' and InputDate = '2020/01/15'");
			rs.next();
			assertEquals("20000", rs.getString(1));
			// Only the schedule and balance rows are removed here. The other seeded rows are
			// cleared by the prefix deletes at the start of the next run.
			for (String t : new String[] { "LOANBACK_STATUS", "LOAN_BALANCE" })
				st.executeUpdate("delete from " + t + " where PutOutNo = 'KAT-1'");
		}
	}
}
