package com.velvora.account.Deal;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class DayInteTaskTest {
	/** The nightly accrual task, run the day before a pay date, turns the term due: its principal leaves the normal balance for the overdue one, its interest becomes payable, the loan moves to its next term. */
	@Test
	public void payDateTurnsTermDue() throws Exception {
		String date;
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			date = rs.getString(1);
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'DIT-1'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'DIT-1'");
			st.executeUpdate("delete from CL_INFO_P where LineID = 'DIT'");
			st.executeUpdate("insert into CL_INFO_P (LineID, notcalinte) values ('DIT', '30')");
			st.executeUpdate("merge into TRANS_ACTION (TransID, Name, Status) key (TransID) values ('700101', 'interest accrual', '1'), ('700201', 'fee accrual', '1')");
			RepayTypeConfig.loadConfig(true, conn);
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("DIT-1");
			lb.setBusinessSum(36000);
			lb.setNormalBalance(36000);
			lb.setExecuteRate(12);
			lb.setRateCode("01");
			lb.setBaseDays(360);
			lb.setReturnType("1");
			lb.setMainReturnType("1");
			lb.setReturnPeriod("1");
			lb.setPutOutDate(DateTools.getRelativeDate(date, "D", -10));
			lb.setLastInteDate(DateTools.getRelativeDate(date, "D", -10));
			lb.setCalcDayInteDate(date);
			String payDate = DateTools.getRelativeDate(date, "D", 1);
			lb.setNextPayDate(payDate);
			lb.setBeginDate(payDate.substring(8));
			lb.setMaturityDate(DateTools.getRelativeDate(payDate, "M", 11));
			lb.setCTerm(12);
			lb.setSTerm(1);
			lb.setSCTerm(1);
			lb.setLoanStatus("0");
			lb.setMonthEndFlag("0");
			lb.setCorpFineFlag("1");
			lb.setInteFineFlag("1");
			lb.setFineRateMode("01");
			lb.setFineRateFloatType("01");
			lb.setFineRateCode("03");
			lb.setFineRateType("L");
			lb.setFineRateFloat(50);
			lb.setGracePeriodCode("D");
			lb.setCurrency("01");
			lb.setOrgID("DIT");
			lb.setBankCodeNo("DIT");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			LoanBackStatus term = new LoanBackStatus();
			term.setPutOutNo("DIT-1");
			term.setSTerm(1);
			term.setPayDate(payDate);
			term.setPayOverdueCorp(2838.56);
			term.setPayInte(360);
			term.setPayOffFlag("0");
			term.OpenInsertLoanBackStatus(conn);
			term.InsertLoanBackStatus();
			term.executeBatch();
			term.close();
		}

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/day-inte.xml").start());

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select CalcDayInteDate, NormalBalance, OverDueBalance, STerm, NextPayDate, PayInte from LOAN_BALANCE where PutOutNo = 'DIT-1'");
			rs.next();
			String payDate = DateTools.getRelativeDate(date, "D", 1);
			assertEquals(payDate, rs.getString(1));
			assertEquals(36000 - 2838.56, rs.getDouble(2), 0.001);
			assertEquals(2838.56, rs.getDouble(3), 0.001);
			assertEquals(2, rs.getInt(4));
			assertEquals(DateTools.getRelativeDate(payDate, "M", 1), rs.getString(5));
			assertEquals(360, rs.getDouble(6), 0.001);
		}
	}
}
