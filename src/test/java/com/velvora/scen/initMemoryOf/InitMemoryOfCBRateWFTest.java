/*
 * Two database tests on connection "als", each checking the rule memory that a loader builds from
 * rows seeded just before. The first writes a scenario row naming its init class, a flow task
 * whose ObjectNo points at a rate batch, and the batch. It then has the interpreter initialise
 * memory for that scenario and checks the CBRateApply object. The second writes one settled loan
 * row for a credit report and checks two credit-memory attributes. Each opens its own Transaction
 * and disconnects it in finally.
 */
package com.velvora.scen.initMemoryOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.ScriptObject;

/** The rate-change flow's rule memory as RunRuleParamter loads it (the scenario's initialiser, through the interpreter). */
public class InitMemoryOfCBRateWFTest {
	/**
	 * The chain under test is task IMR-T1, whose ObjectNo is IMR-B1, which leads to batch IMR-B1
	 * and its name 'Spring rates'.
	 */
	@Test
	public void loadsTheBatchAndTaskOfTheFlowIntoTheMemory() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// MERGE ... KEY updates a row with the same key or inserts it, so a rerun does not
			// fail on duplicate keys.
			st.executeUpdate("merge into SCRIPT_SCENARIO (ScenarioID, InitClass) key (ScenarioID)"
					+ " values ('IMR-CBRate', 'com.velvora.scen.initMemoryOf.InitMemoryOfCBRateWF')");
			st.executeUpdate("merge into FLOW_TASK (SerialNo, ObjectNo) key (SerialNo) values ('IMR-T1', 'IMR-B1')");
			st.executeUpdate("merge into RATEM_BATCH (BatchNo, BatchName, AdjustRate) key (BatchNo) values ('IMR-B1', 'Spring rates', 0.25)");
			// Clears this task's opinion rows so each run starts from none.
			st.executeUpdate("delete from FLOW_OPINION where SerialNo = 'IMR-T1'");
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			// A setup row is inserted only when the table is empty; any existing row is left as it
			// is.
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		}
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			AmarInterpreter intp = new AmarInterpreter();
			// The parameters are name=value pairs separated by ';'.
			intp.initMemory(Sqlca, "IMR-CBRate", "TaskNo=IMR-T1;CurUserID=U7");
			ScriptObject apply = (ScriptObject) intp.getMemory().getAttribute("CBRateApply");
			assertEquals("Spring rates", apply.getAttribute("BATCHNAME"));
			// CurUserID from the parameters comes back under the upper-case name CURUSERID.
			assertEquals("U7", apply.getAttribute("CURUSERID"));
			assertNull(intp.getMemory().getAttribute("CBRateTask"));
		} finally {
			Sqlca.disConnect();
		}
	}

	/** A house loan settled two months ago is no small credit loan: the credit-report memory leaves IcrLoan6Unfinished empty. */
	@Test
	public void aSettledHouseLoanIsNoSmallCreditLoan() throws Exception {
		Calendar settled = Calendar.getInstance();
		settled.add(Calendar.MONTH, -2);
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The row is written with a plain insert, so the earlier delete keeps reruns from
			// stacking rows for report IMR-R61.
			st.executeUpdate("delete from ICRLOANINFO where ReportNo = 'IMR-R61'");
			// The row is a housing loan with mortgage guarantee, 240 cycles, monthly repayment,
			// state settled and a limit of 800000. Its StateEndDate is the date two months back,
			// written as yyyy.MM.dd with dots.
			st.executeUpdate("insert into ICRLOANINFO (ReportNo, Type, GuaranteeType, PaymentCyc, PaymentRating, StateEndDate, State, CreditLimitAmount)"
					+ " values ('IMR-R61', '个人住房贷款', '抵押担保', '240', '按月归还', '" + new SimpleDateFormat("yyyy.MM.dd").format(settled.getTime())
					+ "', '已结清', 800000)");
		}
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			ScriptObject calculated = new ScriptObject();
			MemoryCalculateNew.initializecreditReportByCertID(Sqlca, "Ind01", "IMR-CERT61", "IMR-R61", calculated);
			// The result is an empty string, not null.
			assertEquals("", calculated.getAttribute("IcrLoan6Unfinished"));
			assertEquals("", calculated.getAttribute("LI6ULoanType"));
		} finally {
			Sqlca.disConnect();
		}
	}
}
