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
import com.velvora.are.util.ASValuePool;

public class AutoPayOffTest {
	/** A loan paid off before its first pay date (code 2801 -> TRANS_CONFIG 280101 -> TransPayAutoPayOff_280101) gets its settlement bill, the first term's fee accrued from the put-out date: 31 over 31 days, 17 days gone, 17.00. */
	@Test
	public void payOffInTheFirstTermAccruesFromThePutOutDate() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "BACK_BILL", "LEDGER_DETAIL" })
				st.executeUpdate("delete from " + t + " where PutOutNo = 'APO-1'");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo = 'APO-S1'");
			st.executeUpdate("delete from TRANS_CONFIG where ID = 'APO'");
			st.executeUpdate("delete from CL_INFO_P where LineID = 'APO'");
			st.executeUpdate("insert into TRANS_CONFIG (ID, TransID, BankCodeNo, OrgID, BusinessType, TopBusinessType, Status) values ('APO', '280101', 'APO', '', 'ALL', 'ALL', '1')");
			st.executeUpdate("insert into CL_INFO_P (LineID, notcalinte) values ('APO', '90')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, PayFeeInte, PayFeeCorp) values ('APO-S1', 0, 0)");
			st.executeUpdate("insert into LEDGER_DETAIL (SerialNo, PutOutNo, TransID, OccurDate) values ('APO-L1', 'APO-1', '700101', '2026/01/31')");
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("APO-1");
			lb.setBusinessSum(12000);
			lb.setNormalBalance(12000);
			lb.setPutOutDate("2026/01/15");
			lb.setMaturityDate("2027/01/15");
			lb.setCTerm(12);
			lb.setSTerm(1);
			lb.setCurrency("01");
			lb.setOrgID("APO");
			lb.setBankCodeNo("APO");
			lb.setBusinessType("APOBT");
			lb.setTopBusinessType("APOBT");
			lb.setLoanStatus("0");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			LoanBackStatus term = new LoanBackStatus();
			term.setPutOutNo("APO-1");
			term.setSTerm(1);
			term.setPayDate("2026/02/15");
			term.setPayOverdueCorp(946.19);
			term.setPayInte(120);
			term.setPutOutDay(31);
			term.setFeeInte(31);
			term.setPayOffFlag("0");
			term.OpenInsertLoanBackStatus(conn);
			term.InsertLoanBackStatus();
			term.setSTerm(2);
			term.setPayDate("2026/03/15");
			term.setPayOverdueCorp(955.65);
			term.setPayInte(110.54);
			term.setPutOutDay(28);
			term.setFeeInte(28);
			term.InsertLoanBackStatus();
			term.executeBatch();
			term.close();
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
			ASValuePool runtime = new ASValuePool();
			runtime.setAttribute("sSerialNo", "APO-S1");

			TransactionFactory.execute("2801", "APO-1", "LoanBalance", "2026/02/01", runtime, conn);
			conn.commit();

			ResultSet rs = st.executeQuery("select PayFeeInte from BUSINESS_PUTOUT where SerialNo = 'APO-S1'");
			rs.next();
			assertEquals(17, rs.getDouble(1), 0.001);
			rs = st.executeQuery("select count(*) from BACK_BILL where PutOutNo = 'APO-1' and BillType = '08'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'APO-1'");
			conn.commit();
		}
	}
}
