/*
 * Drives bizlets through the page-side runner servlet and checks what they answer or write. Each
 * test prepares its own rows over a direct connection, calls run with the bizlet's class name and
 * parameters, then reads the tables back. All tests share the als database and one PLOAN_SETUP
 * row, which is only inserted when that table is empty.
 */
package com.velvora.impl.bank.bizlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** Approval-flow glue through the page-side bizlet runner: a flow started for an object, then forced to a phase. */
public class CommitFlowToTest {

	/**
	 * Builds a POST to the runner from name/value pairs, calls the servlet in-process and returns
	 * its body. The array needs an even count: with an odd count the last name has no value, and
	 * indexing past the end throws.
	 */
	private static String run(String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		// The body is the failure message, so a non-200 answer shows what the bizlet reported.
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		return response.getContentAsString();
	}

	/**
	 * Starts a TransLoanOff flow for one object and forces it to phase 0010 with type 0200. It
	 * then checks that the first task was closed as a forced commit and that a new open task took
	 * its place.
	 */
	@Test
	public void flowIsStartedAndForcedToAPhase() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// A merge with a key column updates the row with that key or inserts it, so reruns do
			// not fail on rows from earlier runs.
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('CFT7-ORG', 'Branch 7')");
			st.executeUpdate("merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('CFT7-U', 'Clerk 7', 'CFT7-ORG')");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/12/14' from dual where not exists (select 1 from PLOAN_SETUP)");
			// Flow rows from an earlier run are cleared so the queries below see only this run's
			// two tasks and one flow object.
			st.executeUpdate("delete from FLOW_TASK where ObjectNo = 'CFT7-T1'");
			st.executeUpdate("delete from FLOW_OBJECT where ObjectNo = 'CFT7-T1'");
		}
		assertEquals("CFT7-T1", run("ClassName", "com.velvora.app.lending.bizlets.InitializeTransLoanOffFlow",
				"ObjectNo", "CFT7-T1", "ObjectType", "TransLoanOff", "UserID", "CFT7-U"));
		// Ordering by BeginTime below depends on this gap; tasks begun in the same second could
		// come back in either order.
		Thread.sleep(1100); // the forced task begins in a later second than the first one
		assertEquals("Commit", run("ClassName", "com.velvora.impl.bank.bizlets.CommitFlowTo", "ObjectNo", "CFT7-T1",
				"PhaseNo", "0010", "PhaseName", "交易申请", "PhaseType", "0200"));

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select SerialNo, RelativeSerialNo, EndTime, PhaseAction, OrgName, UserID, PhaseType from FLOW_TASK"
					+ " where ObjectNo = 'CFT7-T1' order by BeginTime");
			// The first row is the task the start bizlet opened. It must now carry an end time,
			// the ForceCommit action and the name of CFT7-U's organisation.
			rs.next();
			String first = rs.getString(1);
			assertNotNull(rs.getString(3)); // closed
			assertEquals("ForceCommit", rs.getString(4));
			assertEquals("Branch 7", rs.getString(5));
			rs.next();
			assertEquals(first, rs.getString(2)); // copied from the latest task of the phase
			// An empty end time counts as open just like a null one, since both map to null here;
			// any real time reaches assertNull and fails.
			assertNull(rs.getString(3) == null || rs.getString(3).isEmpty() ? null : rs.getString(3)); // open
			// The forced task belongs to the user system and takes the phase type passed to
			// CommitFlowTo.
			assertEquals("system", rs.getString(6));
			assertEquals("0200", rs.getString(7));
			// The flow object now points at the forced phase, keeps the flow number chosen at
			// start and carries the starting user's name.
			rs = st.executeQuery("select PhaseNo, PhaseType, FlowNo, UserName from FLOW_OBJECT where ObjectNo = 'CFT7-T1'");
			rs.next();
			assertEquals("0010", rs.getString(1));
			assertEquals("0200", rs.getString(2));
			assertEquals("SWTransLoanOffFlow", rs.getString(3));
			assertEquals("Clerk 7", rs.getString(4));
		}
	}

	/** An invalid reason recorded in plain words (an apostrophe in the remark and the reason) is stored as typed. */
	@Test
	public void invalidReasonWithAnApostropheIsRecorded() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// Only this object's check rows are removed, so the query below finds the one row the
			// bizlet writes.
			st.executeUpdate("delete from CHECK_DATA where ObjectNo = 'I762-O1'");
		}
		assertEquals("Commit", run("ClassName", "com.velvora.impl.bank.bizlets.AddInvalidReasonList", "ObjectType", "CreditApply",
				"ObjectNo", "I762-O1", "SerialNo", "I762-T1", "UserID", "I762-U", "CheckContent", "applicant's phone is off",
				"InvalidReason", "can't reach the applicant"));

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select CheckContent, InvalidReason, FromType from CHECK_DATA where ObjectNo = 'I762-O1'");
			org.junit.Assert.assertTrue(rs.next());
			assertEquals("applicant's phone is off", rs.getString(1));
			assertEquals("can't reach the applicant", rs.getString(2));
			// FromType 0 is set by the bizlet itself; none of the parameters carries it.
			assertEquals("0", rs.getString(3));
		}
	}

	/** An applicant with no work unit name is screened by certificate alone, not matched to every listed company (CheckBlackList). */
	@Test
	public void applicantWithoutWorkUnitIsScreenedByCertificateOnly() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from CUSTOMER_XIAOXIAO where SerialNo = 'I763-X1'");
			st.executeUpdate("insert into CUSTOMER_XIAOXIAO (SerialNo, CustomerName, CustomerType, CertType, CertID, Status1)"
					+ " values ('I763-X1', 'I763 Listed Trading', '2', 'Ind01', 'I763-LISTED', '1')");
		}
		// A listed company row exists, yet a clean certificate with an empty work unit must give
		// MATCH_NONE. The same call with the listed certificate gives MATCH_ID, so the certificate
		// alone decides.
		assertEquals("MATCH_NONE", run("ClassName", "com.velvora.impl.bank.bizlets.CheckBlackList",
				"CertType", "Ind01", "CertID", "I763-CLEAN", "WorkCorpName", ""));
		assertEquals("MATCH_ID", run("ClassName", "com.velvora.impl.bank.bizlets.CheckBlackList",
				"CertType", "Ind01", "CertID", "I763-LISTED", "WorkCorpName", ""));
	}

	/** A listed company whose name has brackets is found by that name as written (CheckECList). */
	@Test
	public void listedCompanyWithBracketsInItsNameIsFound() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from CUSTOMER_SPECIAL where SerialNo = 'I763-S1'");
			st.executeUpdate("insert into CUSTOMER_SPECIAL (SerialNo, CustomerName, CertType, CertID, SpecialType)"
					+ " values ('I763-S1', 'I763贸易（深圳）有限公司', 'Ent01', 'I763-ORG1', '020')");
		}
		// The certificate passed differs from the listed one (ORG2 against ORG1), so only the
		// bracketed name can produce MATCH_NAME.
		assertEquals("MATCH_NAME", run("ClassName", "com.velvora.impl.bank.bizlets.CheckECList",
				"CertType", "Ent01", "CertID", "I763-ORG2", "CustomerName", "I763贸易（深圳）有限公司"));
	}

	/** A repayment notice the bank link never took is not answered as sent (CentralBankInfo). */
	@Test
	public void repaymentNoticeTheBankLinkNeverTookIsNotAnsweredAsSent() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into IND_INFO (CustomerID, CertType, CertID) key (CustomerID) values ('I763-C1', 'Ind01', '110101199001017631')");
			st.executeUpdate("merge into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, UplSerialNo, LineID) key (SerialNo)"
					+ " values ('I763-P1', 'I763-C1', '张三', 'I763-U1', 'RL20170912000001')");
		}
		// nothing answers at the bank link (DASHU_URL, localhost:18080)
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		// The request is built by hand rather than through run, which asserts status 200; here the
		// failed bank call must surface as a 500.
		request.addParameter("ClassName", "com.velvora.impl.bank.bizlets.CentralBankInfo");
		request.addParameter("PutOutNo", "I763-P1");
		request.addParameter("PutOutNoDate", "2026/12/14");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		assertEquals(500, response.getStatus());
	}

	/**
	 * A row that already holds LendUse 60 is updated with a five-year term, and the stored value
	 * must still read 60 afterwards.
	 */
	@Test
	public void lendUseOfATermOutsideTheBandsIsKept() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from BUSINESS_APPLY where SerialNo = 'I764-BA1'");
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo, LendUse) values ('I764-BA1', '60')");
		}
		assertEquals("Commit", run("ClassName", "com.velvora.impl.bank.bizlets.UpdateLendUse", "Serialno", "I764-BA1",
				"TermYear", "5", "TermMonth", "0"));

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select LendUse from BUSINESS_APPLY where SerialNo = 'I764-BA1'");
			rs.next();
			assertEquals("60", rs.getString(1));
		}
	}

	/**
	 * After two runs the log must hold exactly one copy, with the original customer name, and the
	 * source table none. The second run must still answer Success.
	 */
	@Test
	public void creditBackupRunTwiceKeepsTheLoggedCopy() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The log row is cleared along with the source row so the count below starts from
			// zero.
			st.executeUpdate("delete from ELECTRONICCREDIT_LOG where SerialNo = 'I764-EC1'");
			st.executeUpdate("delete from ELECTRONICCREDIT where SerialNo = 'I764-EC1'");
			st.executeUpdate("insert into ELECTRONICCREDIT (SerialNo, CustomerName, Status) values ('I764-EC1', 'Zhang San', '1')");
		}
		assertEquals("Success", run("ClassName", "com.velvora.impl.bank.bizlets.ElectronicCreditDataBackup", "SerialNo", "I764-EC1"));
		assertEquals("Success", run("ClassName", "com.velvora.impl.bank.bizlets.ElectronicCreditDataBackup", "SerialNo", "I764-EC1"));

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*), max(CustomerName) from ELECTRONICCREDIT_LOG where SerialNo = 'I764-EC1'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			assertEquals("Zhang San", rs.getString(2));
			rs = st.executeQuery("select count(*) from ELECTRONICCREDIT where SerialNo = 'I764-EC1'");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/**
	 * Builds a chain of organisations at levels 0, 3 and 6, with two siblings at level 9, then
	 * lets InitOrgSortNo number it.
	 */
	@Test
	public void fourthLevelSiblingsAreNumbered() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from ORG_INFO where OrgID like 'I764-O%'");
			st.executeUpdate("insert into ORG_INFO (OrgID, OrgLevel, RelativeOrgID) values ('I764-O1', '0', 'root'), ('I764-O2', '3', 'I764-O1'),"
					+ " ('I764-O3', '6', 'I764-O2'), ('I764-O4', '9', 'I764-O3'), ('I764-O5', '9', 'I764-O3')");
		}
		assertEquals("success", run("ClassName", "com.velvora.impl.bank.bizlets.InitOrgSortNo"));

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// Text ordering works here because each parent's sort number is a prefix of its
			// children's.
			ResultSet rs = st.executeQuery("select SortNo from ORG_INFO where OrgID like 'I764-O%' order by SortNo");
			// Each level appends a four-digit sibling counter to its parent's number. O1 gets 1
			// and O2 gets 1 plus 0001, which is 10001. O3 gets 100010001, and the siblings O4 and
			// O5 end in 0001 and 0002.
			for (String sortNo : new String[] { "1", "10001", "100010001", "1000100010001", "1000100010002" }) {
				rs.next();
				assertEquals(sortNo, rs.getString(1));
			}
		}
	}
	/**
	 * An application with no LendUse and a two-year term must come out with LendUse 60.
	 */
	@Test
	public void applicationWithoutLendUseGetsTheBandsCode() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from BUSINESS_APPLY where SerialNo = 'I764-BA2'");
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo) values ('I764-BA2')");
		}
		assertEquals("Commit", run("ClassName", "com.velvora.impl.bank.bizlets.UpdateLendUse", "Serialno", "I764-BA2",
				"TermYear", "2", "TermMonth", "0"));

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select LendUse from BUSINESS_APPLY where SerialNo = 'I764-BA2'");
			rs.next();
			assertEquals("60", rs.getString(1));
		}
	}
}
