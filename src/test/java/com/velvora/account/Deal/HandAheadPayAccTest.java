package com.velvora.account.Deal;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.are.ARE;

public class HandAheadPayAccTest {
	/** An early repayment bill run again after it was posted (code 2002 -> TRANS_CONFIG 200202 -> TransPayHandAheadPayAcc_200202) books nothing and leaves the repayment plan as it is. */
	@Test
	public void postedBillRunAgainKeepsThePlan() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "LOANBACK_STATUS_TEMP", "BACK_BILL" })
				st.executeUpdate("delete from " + t + " where PutOutNo = 'HAP-1'");
			st.executeUpdate("delete from TRANS_CONFIG where ID = 'HAP'");
			st.executeUpdate("insert into TRANS_CONFIG (ID, TransID, BankCodeNo, OrgID, BusinessType, TopBusinessType, Status) values ('HAP', '200202', 'HAP', '', 'ALL', 'ALL', '1')");
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("HAP-1");
			lb.setBusinessSum(12000);
			lb.setNormalBalance(12000);
			lb.setPutOutDate("2026/01/15");
			lb.setMaturityDate("2027/01/15");
			lb.setCTerm(12);
			lb.setSTerm(1);
			lb.setCurrency("01");
			lb.setOrgID("HAP");
			lb.setBankCodeNo("HAP");
			lb.setBusinessType("HAPBT");
			lb.setTopBusinessType("HAPBT");
			lb.setLoanStatus("0");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			LoanBackStatus term = new LoanBackStatus();
			term.setPutOutNo("HAP-1");
			term.setSTerm(1);
			term.setPayDate("2026/02/15");
			term.setPayOverdueCorp(946.19);
			term.setPayInte(120);
			term.setPayOffFlag("0");
			term.OpenInsertLoanBackStatus(conn);
			term.InsertLoanBackStatus();
			term.setSTerm(2);
			term.setPayDate("2026/03/15");
			term.setPayOverdueCorp(955.65);
			term.setPayInte(110.54);
			term.InsertLoanBackStatus();
			term.executeBatch();
			term.close();
			st.executeUpdate("insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, PayDate, AccDate, SendDate, BillStatus, OrgID, PayOverdueCorp, ActualOverdueCorp)"
					+ " values ('HAP-1', 'HAP-B1', '01', '21', 1, 1, '2026/02/10', '2026/02/10', '2026/02/10', '1', 'HAP', 1000, 1000)");
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);

			TransactionFactory.execute("2002", "HAP-B1", "BackBill", "2026/02/10", null, conn);
			conn.commit();

			ResultSet rs = st.executeQuery("select count(*), sum(PayOverdueCorp) from LOANBACK_STATUS where PutOutNo = 'HAP-1'");
			rs.next();
			assertEquals(2, rs.getInt(1));
			assertEquals(1901.84, rs.getDouble(2), 0.001);
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'HAP-1'");
			conn.commit();
		}
	}
}
