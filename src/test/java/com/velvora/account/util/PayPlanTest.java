package com.velvora.account.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.are.ARE;

public class PayPlanTest {
	/** A 12000 loan at 12% a year over 12 monthly terms from 2026/01/15, of the repay type given, planned by PayPlan. */
	private static void buildPlan(Connection conn, String putOutNo, String returnType) throws Exception {
		buildPlan(conn, putOutNo, returnType, 12);
	}

	/** The same loan at the yearly rate given. */
	private static void buildPlan(Connection conn, String putOutNo, String returnType, double executeRate) throws Exception {
		RepayTypeConfig.loadConfig(true, conn);
		LoanBalance lb = new LoanBalance();
		lb.setPutOutNo(putOutNo);
		lb.setBusinessSum(12000);
		lb.setNormalBalance(12000);
		lb.setExecuteRate(executeRate);
		lb.setRateCode("01");
		lb.setBaseDays(360);
		lb.setReturnType(returnType);
		lb.setMainReturnType(returnType);
		lb.setReturnPeriod("1");
		lb.setPutOutDate("2026/01/15");
		lb.setLastInteDate("2026/01/15");
		lb.setBeginDate("15");
		lb.setMaturityDate("2027/01/15");
		lb.setCurrency("01");
		lb.setOrgID("PPT");
		lb.setMonthEndFlag("0");
		lb.init(lb);
		PayPlan.buildPayPlan(lb, "", "", conn);
	}

	/** Equal-instalment loan (repay type 1, monthly): buildPayPlan writes one LOANBACK_STATUS row a term, the principal adding up to the loan. */
	@Test
	public void equalInstalmentPlanWritesEveryTerm() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'PPT-1'");
			buildPlan(conn, "PPT-1", "1");

			ResultSet rs = st.executeQuery("select count(*), sum(PayOverdueCorp), min(PayDate), max(PayDate) from LOANBACK_STATUS where PutOutNo = 'PPT-1'");
			rs.next();
			assertEquals(12, rs.getInt(1));
			assertEquals(12000, rs.getDouble(2), 0.001);
			assertEquals("2026/02/15", rs.getString(3));
			assertEquals("2027/01/15", rs.getString(4));
			rs = st.executeQuery("select PayOverdueCorp + PayInte from LOANBACK_STATUS where PutOutNo = 'PPT-1' and STerm = 1");
			rs.next();
			assertEquals(1066.19, rs.getDouble(1), 0.001);
		}
	}

	/** Equal-instalment loan at a rate of 0: each term repays an equal share of the principal. */
	@Test
	public void zeroRateEqualInstalmentPlanRepaysPrincipalEvenly() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'PPT-3'");
			buildPlan(conn, "PPT-3", "1", 0);

			ResultSet rs = st.executeQuery("select count(*), sum(PayOverdueCorp), sum(PayInte) from LOANBACK_STATUS where PutOutNo = 'PPT-3'");
			rs.next();
			assertEquals(12, rs.getInt(1));
			assertEquals(12000, rs.getDouble(2), 0.001);
			assertEquals(0, rs.getDouble(3), 0.001);
			rs = st.executeQuery("select PayOverdueCorp from LOANBACK_STATUS where PutOutNo = 'PPT-3' and STerm = 1");
			rs.next();
			assertEquals(1000, rs.getDouble(1), 0.001);
		}
	}

	/** Equal-principal loan (repay type 2, monthly, seeded in CODE_LIBRARY): the same principal each term, the interest on the balance left. */
	@Test
	public void equalPrincipalPlanWritesEveryTerm() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'PPT-2'");
			buildPlan(conn, "PPT-2", "2");

			ResultSet rs = st.executeQuery("select count(*), sum(PayOverdueCorp), min(PayOverdueCorp), max(PayOverdueCorp) from LOANBACK_STATUS where PutOutNo = 'PPT-2'");
			rs.next();
			assertEquals(12, rs.getInt(1));
			assertEquals(12000, rs.getDouble(2), 0.001);
			assertEquals(1000, rs.getDouble(3), 0.001);
			assertEquals(1000, rs.getDouble(4), 0.001);
			rs = st.executeQuery("select PayInte from LOANBACK_STATUS where PutOutNo = 'PPT-2' and STerm in (1, 12) order by STerm");
			rs.next();
			assertEquals(120, rs.getDouble(1), 0.001);
			rs.next();
			assertEquals(10, rs.getDouble(1), 0.001);
		}
	}
}
