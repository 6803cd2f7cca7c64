/*
 * Tests that the nightly change task built from etc/task/loan-change.xml applies a due LOAN_CHANGE
 * row to LOAN_BALANCE. Each test fills a LoanBalance and hands it to runChange. runChange clears
 * earlier rows, registers the change type's class in CODE_LIBRARY, stores the loan and one pending
 * change, reloads LoanChangeConfig and runs the task. The test then reads the tables back. All
 * tests share the "Loan" database and its one PLOAN_SETUP business date.
 */
package com.velvora.account.change;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.LoanChangeConfig;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class LoanChangeTaskTest {
	/** The nightly change task applies a fine-rate change dated on the business date: LOAN_BALANCE takes the new rate, the change is marked done and logged. */
	@Test
	public void dueFineRateChangeIsApplied() throws Exception {
		// Only the fields the fine-rate change reads are set; the fine rate of 18 is what the log
		// must later show as the old value.
		LoanBalance lb = new LoanBalance();
		lb.setPutOutNo("LCT-1");
		lb.setExecuteRate(12);
		lb.setBaseRate(6);
		lb.setFineRateMode("02");
		lb.setFineRate(18);
		// The serial of this change comes from the loan number, so "LCT-1" becomes "LCT-C1", the
		// serial queried below.
		runChange(lb, "LCT", "fine rate", "FineRateChange", "FineRate", "21");

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select FineRate from LOAN_BALANCE where PutOutNo = 'LCT-1'");
			rs.next();
			assertEquals(21, rs.getDouble(1), 0.001);
			rs = st.executeQuery("select Status from LOAN_CHANGE where ChangeSerialNo = 'LCT-C1'");
			rs.next();
			// runChange stores the change with Status '1', so '2' shows the task marked it done.
			assertEquals("2", rs.getString(1));
			rs = st.executeQuery("select OldValue, NewValue from LOAN_CHANGE_LOG where ObjectNo = 'LCT-1' and upper(ColName) = 'FINERATE'");
			rs.next();
			// The log keeps values as strings, so they are parsed to let "18" and "18.0" both
			// match.
			assertEquals(18, Double.parseDouble(rs.getString(1)), 0.001);
			assertEquals(21, Double.parseDouble(rs.getString(2)), 0.001);
		}
	}

	/** A fine-flag change logs, as the old value of each flag, the flag the loan held before. */
	@Test
	public void dueFineFlagChangeLogsOldFlags() throws Exception {
		LoanBalance lb = new LoanBalance();
		lb.setPutOutNo("LCT-2");
		// Both flags start at "1" and only CorpFineFlag is changed, so InteFineFlag must be logged
		// as "1" to "1".
		lb.setCorpFineFlag("1");
		lb.setInteFineFlag("1");
		lb.setRateAdjustType("2");
		runChange(lb, "LCF", "fine flag", "InteChange", "CorpFineFlag", "0");

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select CorpFineFlag from LOAN_BALANCE where PutOutNo = 'LCT-2'");
			rs.next();
			assertEquals("0", rs.getString(1));
			rs = st.executeQuery("select OldValue, NewValue from LOAN_CHANGE_LOG where ObjectNo = 'LCT-2' and upper(ColName) = 'CORPFINEFLAG'");
			rs.next();
			assertEquals("1", rs.getString(1));
			assertEquals("0", rs.getString(2));
			rs = st.executeQuery("select OldValue, NewValue from LOAN_CHANGE_LOG where ObjectNo = 'LCT-2' and upper(ColName) = 'INTEFINEFLAG'");
			rs.next();
			assertEquals("1", rs.getString(1));
			assertEquals("1", rs.getString(2));
		}
	}

	/** A balloon change settles the old loan by a prepayment of its normal balance before the new loan takes the sum over. */
	@Test
	public void balloonChangeSettlesOldLoan() throws Exception {
		LoanBalance lb = new LoanBalance();
		lb.setPutOutNo("LCB-1");
		lb.setNormalBalance(10000);
		lb.setRateMode("02");
		lb.setRateCode("01");
		lb.setBaseDays(360);
		lb.setReturnType("1");
		lb.setMainReturnType("1");
		lb.setReturnPeriod("1");
		lb.setPutOutDate("2026/01/15");
		lb.setLastInteDate("2026/01/15");
		lb.setCalcDayInteDate("2026/01/15");
		lb.setNextPayDate("2026/02/15");
		lb.setBeginDate("15");
		lb.setCalcMaturityDate("2027/01/15");
		lb.setMaturityDate("2027/01/15");
		lb.setLoanTerm(12);
		lb.setOrgID("LCTORG");
		lb.setBusinessType("LCB");
		// Seeds what the balloon change needs: LCB-2 is deleted so the new loan starts fresh,
		// transactions 200201 and 100101 are enabled, and a product condition is added for
		// business type LCB at LCTORG.
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'LCB-2'");
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('LCTORG', 'Branch')");
			st.executeUpdate("merge into TRANS_ACTION (TransID, Name, Status) key (TransID) values ('200201', 'HandAheadPayAcc', '1'), ('100101', 'PutOut', '1')");
			st.executeUpdate("delete from PRODUCT_CONDITION where TypeNo = 'LCB'");
			st.executeUpdate("insert into PRODUCT_CONDITION (TypeNo, OrgID, LoanStatus, PaySeq, PaySubjectSeq) values ('LCB', 'LCTORG', '0', '1', '1')");
		}
		// The change column NEWPUTOUTNO names the loan that takes the sum over; its serial becomes
		// "LCB-C1".
		runChange(lb, "LCB", "balloon", "BalloonLoanChange", "NEWPUTOUTNO", "LCB-2");

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select NormalBalance from LOAN_BALANCE where PutOutNo = 'LCB-1'");
			rs.next();
			// A balance of 0 shows the prepayment took the whole 10000.
			assertEquals(0, rs.getDouble(1), 0.001);
		}
	}

	/** Stores the loan and one change of its column col to newValue, of a change type (CODE_LIBRARY CreditChangeType) run by the class of change/execute, dated on the business date; then runs the nightly change task, which takes that one change. */
	private static void runChange(LoanBalance lb, String type, String name, String className, String col, String newValue) throws Exception {
		String no = lb.getPutOutNo();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// The date is inserted only when PLOAN_SETUP is empty, so an existing business date is
			// kept; the date read back then dates the change so that it falls due.
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			String date = rs.getString(1);
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'LCTUSER'), ('FCREsbContral', '0030', 'LCTORG')");
			// Rows from an earlier run are removed, so each rs.next() in the tests finds this
			// run's row.
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = '" + no + "'");
			st.executeUpdate("delete from LOAN_CHANGE where ObjectNo = '" + no + "'");
			st.executeUpdate("delete from LOAN_CHANGE_LOG where ObjectNo = '" + no + "'");
			// The merge is keyed on CodeNo and ItemNo, so a rerun updates the type; RelativeCode
			// holds the full class name built from className.
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, RelativeCode) key (CodeNo, ItemNo) values"
					+ " ('CreditChangeType', '" + type + "', '" + name + "', '1', 'com.velvora.account.change.execute." + className + "')");
			lb.setLoanStatus("0");
			// The loan is written through its own batch, which is opened on conn, filled, executed
			// and closed in that order.
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			st.executeUpdate("insert into LOAN_CHANGE (ChangeSerialNo, ObjectNo, ObjectType, ChangeType, ChangeDate, Status, ColName, NewValue) values"
					+ " ('" + no.replace("-", "-C") + "', '" + no + "', 'LoanBalance', '" + type + "', '" + date + "', '1', '" + col + "', '" + newValue + "')");
			// The config is reloaded after CODE_LIBRARY has changed, so the task sees the type
			// just registered.
			LoanChangeConfig.initLoanChangeConfig(conn);
		}
		// The test fails unless start() returns 1.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/loan-change.xml").start());
	}
}
