/*
 * Runs the nightly accrual task from etc/task/day-inte.xml against seeded loans and checks what it
 * writes back. Each test reads or seeds the current deduct date in PLOAN_SETUP and derives every
 * other date from it. It then resets the FCREsbContral code entries, deletes and reinserts one
 * LOAN_BALANCE row with its LOANBACK_STATUS term, and closes that connection before starting the
 * task. A second connection reads the results. The put-out numbers DIT-1, DIT-2 and DIT-3 keep
 * each test's rows apart.
 */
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
			// A deduct date is seeded only when PLOAN_SETUP is empty, so any date already there is
			// kept; the test reads back whichever date is present and works relative to it.
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			date = rs.getString(1);
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
			// Deleting first keeps reruns from duplicating the three FCREsbContral items.
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'DITUSER'), ('FCREsbContral', '0030', 'DITORG')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'DIT-1'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'DIT-1'");
			st.executeUpdate("delete from CL_INFO_P where LineID = 'DIT'");
			st.executeUpdate("insert into CL_INFO_P (LineID, notcalinte) values ('DIT', '30')");
			// The repay-type and ledger-subject configuration are reloaded from this connection
			// before the task runs.
			RepayTypeConfig.loadConfig(true, conn);
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("DIT-1");
			// 36000 at a rate of 12 is 1% a month, or 360 of interest. A level payment over 12
			// terms is 3198.56, of which 2838.56 is principal, matching the term seeded below.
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
			// CalcDayInteDate is the run date and the first pay date is the day after, so this run
			// is the one before the pay date.
			lb.setCalcDayInteDate(date);
			String payDate = DateTools.getRelativeDate(date, "D", 1);
			lb.setNextPayDate(payDate);
			// BeginDate takes the two-digit day, which is characters 8 onward of the yyyy/MM/dd
			// pay date.
			lb.setBeginDate(payDate.substring(8));
			// A maturity eleven months after the first pay date gives the 12 terms of CTerm.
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
			// Rows are written by opening the insert, adding this object, executing the batch and
			// closing, in that order.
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

		// A start() result of 1 is taken as a successful run; the checks below read what the task
		// wrote.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/day-inte.xml").start());

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select CalcDayInteDate, NormalBalance, OverDueBalance, STerm, NextPayDate, PayInte from LOAN_BALANCE where PutOutNo = 'DIT-1'");
			rs.next();
			String payDate = DateTools.getRelativeDate(date, "D", 1);
			// CalcDayInteDate moves one day forward, to the pay date.
			assertEquals(payDate, rs.getString(1));
			// The term's principal leaves the normal balance (36000 - 2838.56 = 33161.44), and the
			// same amount now sits in OverDueBalance.
			assertEquals(36000 - 2838.56, rs.getDouble(2), 0.001);
			assertEquals(2838.56, rs.getDouble(3), 0.001);
			// The loan moves from term 1 to term 2, and its next pay date moves to one month after
			// the old one.
			assertEquals(2, rs.getInt(4));
			assertEquals(DateTools.getRelativeDate(payDate, "M", 1), rs.getString(5));
			// PayInte becomes the term's 360 of interest.
			assertEquals(360, rs.getDouble(6), 0.001);
		}
	}

	/** The accrual fines an overdue term: the schedule row keeps its due date and amounts and adds the day's principal and interest fines (and their bases) to what it held; the loan row keeps the columns the accrual does not set. */
	@Test
	public void overdueTermKeepsItsDueAndAddsFines() throws Exception {
		String date;
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			date = rs.getString(1);
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'DITUSER'), ('FCREsbContral', '0030', 'DITORG')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'DIT-2'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'DIT-2'");
			// The term fell due five days before the run date. The loan is already on term 2, with
			// that term's 1000 principal held in OverDueBalance beside 11000 normal, and
			// LoanStatus is 1.
			String due = DateTools.getRelativeDate(date, "D", -5);
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("DIT-2");
			lb.setContractSerialNo("DIT-C2");
			lb.setBusinessSum(12000);
			lb.setNormalBalance(11000);
			lb.setOverDueBalance(1000);
			lb.setPayInte(100);
			lb.setExecuteRate(12);
			lb.setRateCode("01");
			lb.setBaseDays(360);
			lb.setReturnType("1");
			lb.setMainReturnType("1");
			lb.setReturnPeriod("1");
			lb.setPutOutDate(DateTools.getRelativeDate(due, "M", -1));
			lb.setLastInteDate(due);
			lb.setCalcDayInteDate(date);
			lb.setNextPayDate(DateTools.getRelativeDate(due, "M", 1));
			lb.setBeginDate(due.substring(8));
			lb.setMaturityDate(DateTools.getRelativeDate(due, "M", 11));
			lb.setCTerm(12);
			lb.setSTerm(2);
			lb.setSCTerm(2);
			lb.setLoanStatus("1");
			lb.setMonthEndFlag("0");
			lb.setCorpFineFlag("1");
			lb.setInteFineFlag("1");
			lb.setCurrency("01");
			lb.setOrgID("DIT");
			lb.setBankCodeNo("DIT");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			LoanBackStatus term = new LoanBackStatus();
			term.setPutOutNo("DIT-2");
			term.setSTerm(1);
			term.setPayDate(due);
			term.setPayOverdueCorp(1000);
			term.setPayInte(100);
			// The term already holds a principal fine of 1 on a fine base of 10000, counted up to
			// the day before the run date.
			term.setPayOutInteFine(1);
			term.setOverdueCorpInteBase(10000);
			term.setFineBaseDate(DateTools.getRelativeDate(date, "D", -1));
			term.setPayOffFlag("0");
			term.OpenInsertLoanBackStatus(conn);
			term.InsertLoanBackStatus();
			term.executeBatch();
			term.close();
		}

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/day-inte.xml").start());

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select PayDate, PayOverdueCorp, PayInte, PayOffFlag, FineBaseDate, PayOutInteFine, OverdueCorpInteBase, PayInnerInteFine, InteFineBase"
					+ " from LOANBACK_STATUS where PutOutNo = 'DIT-2' and STerm = 1");
			rs.next();
			// two days since the fine base date: principal fine base 1000 * 0.0005 * 2 * 10000 added to 10000, fine 2.00 in all (1.00 new);
			// interest fine base 100 * 0.0005 * 2 * 10000, fine 0.10
			assertEquals(DateTools.getRelativeDate(date, "D", -5), rs.getString(1));
			// The due date, principal, interest and PayOffFlag stay as seeded.
			assertEquals(1000, rs.getDouble(2), 0.001);
			assertEquals(100, rs.getDouble(3), 0.001);
			assertEquals("0", rs.getString(4));
			// The fine base date moves from the day before the run date to the day after it, which
			// are the two days the fines cover.
			assertEquals(DateTools.getRelativeDate(date, "D", 1), rs.getString(5));
			assertEquals(2, rs.getDouble(6), 0.001);
			assertEquals(20000, rs.getDouble(7), 0.001);
			assertEquals(0.1, rs.getDouble(8), 0.001);
			assertEquals(1000, rs.getDouble(9), 0.001);
			// the balance written back keeps what the accrual did not set
			rs = st.executeQuery("select PayOutInteFine, PayInnerInteFine, OverDueBalance, ContractSerialNo from LOAN_BALANCE where PutOutNo = 'DIT-2'");
			rs.next();
			// The loan row started with no fines, so it shows only what this run added (1.00 and
			// 0.10), while the schedule row holds the running 2.00.
			assertEquals(1, rs.getDouble(1), 0.001);
			assertEquals(0.1, rs.getDouble(2), 0.001);
			assertEquals(1000, rs.getDouble(3), 0.001);
			assertEquals("DIT-C2", rs.getString(4));
		}
	}

	/** On the pay date a term's paid inner interest is taken off what it leaves payable, not added to it. */
	@Test
	public void payDateTakesPaidInnerInterestOff() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			String date = rs.getString(1), payDate = DateTools.getRelativeDate(date, "D", 1);
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'DITUSER'), ('FCREsbContral', '0030', 'DITORG')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'DIT-3'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'DIT-3'");
			RepayTypeConfig.loadConfig(true, conn);
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
			// Here the loan row is inserted with plain SQL, with both fine flags set to 0.
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, BusinessSum, NormalBalance, ExecuteRate, RateCode, BaseDays, ReturnType, MainReturnType, ReturnPeriod,"
					+ " PutOutDate, LastInteDate, CalcDayInteDate, NextPayDate, BeginDate, MaturityDate, CTerm, STerm, SCTerm, LoanStatus, MonthEndFlag, CorpFineFlag, InteFineFlag,"
					+ " Currency, OrgID, BankCodeNo) values ('DIT-3', 36000, 36000, 12, '01', 360, '1', '1', '1', '" + DateTools.getRelativeDate(date, "D", -10) + "', '"
					+ DateTools.getRelativeDate(date, "D", -10) + "', '" + date + "', '" + payDate + "', '" + payDate.substring(8) + "', '" + DateTools.getRelativeDate(payDate, "M", 11)
					+ "', 12, 1, 1, '0', '0', '0', '0', '01', 'DIT', 'DIT')");
			// Term 1 owes 300 of interest plus 60 of inner interest, and that 60 is already paid
			// (ActualInnerInte 60).
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, AheadNum, PayDate, PayOverdueCorp, PayInte, PayInnerInte, ActualInnerInte, PayOffFlag)"
					+ " values ('DIT-3', 1, 0, '" + payDate + "', 2838.56, 300, 60, 60, '0')");
		}

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/day-inte.xml").start());

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select STerm, PayInte from LOAN_BALANCE where PutOutNo = 'DIT-3'");
			rs.next();
			assertEquals(2, rs.getInt(1));
			// With the inner interest fully paid, none of it stays payable, so the loan's PayInte
			// is the term's 300.
			assertEquals(300, rs.getDouble(2), 0.001);
		}
	}
}
