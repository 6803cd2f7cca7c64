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

public class HandIRRAheadPayAccTest {
	/** An IRR early repayment bill (code 2003 -> TRANS_CONFIG 200301 -> TransPayHandIRRAheadPayAcc_200301) with a batch serial is posted: the new bill keeps that batch serial, and the loan keeps its raised prepayment count. */
	@Test
	public void postedBillKeepsItsBatchSerial() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "BACK_BILL", "LEDGER_DETAIL", "LEDGER_GENERAL" })
				st.executeUpdate("delete from " + t + " where PutOutNo = 'HIR-1'");
			st.executeUpdate("delete from TRANS_CONFIG where ID = 'HIR'");
			st.executeUpdate("insert into TRANS_CONFIG (ID, TransID, BankCodeNo, OrgID, BusinessType, TopBusinessType, Status) values ('HIR', '200301', 'HIR', '', 'ALL', 'ALL', '1')");
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("HIR-1");
			lb.setBusinessSum(12000);
			lb.setNormalBalance(11053.81);
			lb.setPutOutDate("2026/01/15");
			lb.setMaturityDate("2027/01/15");
			lb.setCTerm(12);
			lb.setSTerm(2);
			lb.setCurrency("01");
			lb.setOrgID("HIR");
			lb.setBankCodeNo("HIR");
			lb.setBusinessType("HIRBT");
			lb.setTopBusinessType("HIRBT");
			lb.setLoanStatus("0");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			LoanBackStatus term = new LoanBackStatus();
			term.setPutOutNo("HIR-1");
			term.setSTerm(1);
			term.setPayDate("2026/02/15");
			term.setPayOverdueCorp(946.19);
			term.setActualOverdueCorp(946.19);
			term.setPayOffFlag("1");
			term.OpenInsertLoanBackStatus(conn);
			term.InsertLoanBackStatus();
			term.setSTerm(2);
			term.setPayDate("2026/03/15");
			term.setPayOverdueCorp(955.65);
			term.setActualOverdueCorp(0);
			term.setPayOffFlag("0");
			term.InsertLoanBackStatus();
			term.executeBatch();
			term.close();
			st.executeUpdate("insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, PayDate, AccDate, SendDate, BillStatus, OrgID, PayOverdueCorp, ActualOverdueCorp, BatchSerialNo)"
					+ " values ('HIR-1', 'HIR-B1', '01', '21', 2, 1, '2026/02/20', '2026/02/20', '2026/02/20', '0', 'HIR', 1000, 1000, 'RL20260220000001')");
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);

			TransactionFactory.execute("2003", "HIR-B1", "BackBill", "2026/02/20", null, conn);
			conn.commit();

			ResultSet rs = st.executeQuery("select BatchSerialNo from BACK_BILL where PutOutNo = 'HIR-1' and BillType = '06'");
			rs.next();
			assertEquals("RL20260220000001", rs.getString(1));
			rs = st.executeQuery("select AheadNum from LOAN_BALANCE where PutOutNo = 'HIR-1'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "BACK_BILL" })
				st.executeUpdate("delete from " + t + " where PutOutNo = 'HIR-1'");
			conn.commit();
		}
	}
}
