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
		String date;
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			date = rs.getString(1);
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'LCTUSER'), ('FCREsbContral', '0030', 'LCTORG')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'LCT-1'");
			st.executeUpdate("delete from LOAN_CHANGE where ObjectNo = 'LCT-1'");
			st.executeUpdate("delete from LOAN_CHANGE_LOG where ObjectNo = 'LCT-1'");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, RelativeCode) key (CodeNo, ItemNo) values"
					+ " ('CreditChangeType', 'LCT', 'fine rate', '1', 'com.velvora.account.change.execute.FineRateChange')");
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("LCT-1");
			lb.setExecuteRate(12);
			lb.setBaseRate(6);
			lb.setFineRateMode("02");
			lb.setFineRate(18);
			lb.setLoanStatus("0");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			st.executeUpdate("insert into LOAN_CHANGE (ChangeSerialNo, ObjectNo, ObjectType, ChangeType, ChangeDate, Status, ColName, NewValue) values"
					+ " ('LCT-C1', 'LCT-1', 'LoanBalance', 'LCT', '" + date + "', '1', 'FineRate', '21')");
			LoanChangeConfig.initLoanChangeConfig(conn);
		}

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/loan-change.xml").start());

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select FineRate from LOAN_BALANCE where PutOutNo = 'LCT-1'");
			rs.next();
			assertEquals(21, rs.getDouble(1), 0.001);
			rs = st.executeQuery("select Status from LOAN_CHANGE where ChangeSerialNo = 'LCT-C1'");
			rs.next();
			assertEquals("2", rs.getString(1));
			rs = st.executeQuery("select OldValue, NewValue from LOAN_CHANGE_LOG where ObjectNo = 'LCT-1' and upper(ColName) = 'FINERATE'");
			rs.next();
			assertEquals(18, Double.parseDouble(rs.getString(1)), 0.001);
			assertEquals(21, Double.parseDouble(rs.getString(2)), 0.001);
		}
	}

	/** A fine-flag change logs, as the old value of each flag, the flag the loan held before. */
	@Test
	public void dueFineFlagChangeLogsOldFlags() throws Exception {
		String date;
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			date = rs.getString(1);
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'LCTUSER'), ('FCREsbContral', '0030', 'LCTORG')");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'LCT-2'");
			st.executeUpdate("delete from LOAN_CHANGE where ObjectNo = 'LCT-2'");
			st.executeUpdate("delete from LOAN_CHANGE_LOG where ObjectNo = 'LCT-2'");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, RelativeCode) key (CodeNo, ItemNo) values"
					+ " ('CreditChangeType', 'LCF', 'fine flag', '1', 'com.velvora.account.change.execute.InteChange')");
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("LCT-2");
			lb.setCorpFineFlag("1");
			lb.setInteFineFlag("1");
			lb.setRateAdjustType("2");
			lb.setLoanStatus("0");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			st.executeUpdate("insert into LOAN_CHANGE (ChangeSerialNo, ObjectNo, ObjectType, ChangeType, ChangeDate, Status, ColName, NewValue) values"
					+ " ('LCT-C2', 'LCT-2', 'LoanBalance', 'LCF', '" + date + "', '1', 'CorpFineFlag', '0')");
			LoanChangeConfig.initLoanChangeConfig(conn);
		}

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/loan-change.xml").start());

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
}
