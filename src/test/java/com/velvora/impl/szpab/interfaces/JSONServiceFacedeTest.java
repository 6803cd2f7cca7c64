/*
 * Tests JSON services end to end by posting JSON bodies through a mock request into
 * InterfaceJsonServlet and parsing the servlet's reply as one JSONObject. A class-level setup
 * seeds org and user rows in the "als" database and loads the JSON configuration before any test
 * runs. Each test seeds its own rows through the sql helper, posts a transId, then checks the
 * answer's code and fields. Rows are written with keyed merges, or deleted before insert, so
 * reruns against the same database find the same data.
 */
package com.velvora.impl.szpab.interfaces;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.seldetia.interactive.servlet.InterfaceJsonServlet;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.JSONConfig;

/** JSON services as InterfaceJsonServlet hands them to JSONServiceFacede (units chosen from json_message.xml). */
public class JSONServiceFacedeTest {
	@BeforeClass
	public static void load() throws Exception {
		// Connection and statement close through try-with-resources; each merge is keyed on its
		// id, so repeated runs update rather than duplicate.
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('JSF-O1', 'Sign centre 1')");
			// JSF-O2 points to JSF-O1 through RelativeOrgID, which is why the sign-centre test
			// expects both orgs for a user in JSF-O1.
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, RelativeOrgID) key (OrgID) values ('JSF-O2', 'Sign centre 2', 'JSF-O1')");
			st.executeUpdate("merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('JSF-U1', 'Signer', 'JSF-O1')");
		}
		JSONConfig.loadOCIConfig(true);
	}

	/**
	 * A fresh servlet instance handles each call; a reply that is not a JSON object makes the
	 * constructor throw and the test fail.
	 */
	private static JSONObject post(String body) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/InterfaceJsonServlet");
		req.setContentType("application/json");
		req.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new InterfaceJsonServlet().service(req, res);
		return new JSONObject(res.getContentAsString());
	}

	@Test
	public void answersTheSignCentresOfTheUsersOrg() throws Exception {
		// JSF-U1 belongs to JSF-O1, so the expected list holds JSF-O1 first and its related JSF-O2
		// second.
		JSONArray centres = post("{\"transId\":\"GetSignCenters\",\"userId\":\"JSF-U1\"}").getJSONArray("SignCenters");
		assertEquals(2, centres.length());
		assertEquals("JSF-O1", centres.getJSONObject(0).getString("OrgID"));
		assertEquals("Sign centre 2", centres.getJSONObject(1).getString("OrgName"));
	}

	@Test
	public void orgInfoAnswersTheOrgAndItsMessage() throws Exception {
		JSONObject res = post("{\"transId\":\"GetOrgInfo\",\"orgId\":\"JSF-O2\"}");
		assertEquals("Sign centre 2", res.getString("orgName"));
		assertEquals("00", res.getString("code"));
		assertEquals(false, res.getString("message").isEmpty()); // the unit's success text
	}

	/**
	 * Runs the updates in order on one statement, then the query, and returns the first column of
	 * the first row, or null when there is none; callers pass "select 1" only to run updates.
	 */
	private static String sql(String query, String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
			ResultSet r = st.executeQuery(query);
			return r.next() ? r.getString(1) : null;
		}
	}

	@Test
	public void loanInfoOfALoanNumberAlone() throws Exception {
		sql("select 1", "merge into IND_INFO (CustomerID) key (CustomerID) values ('JSF-C1')",
				"merge into LOAN_BALANCE (PutOutNo, CustomerID, CustomerName) key (PutOutNo) values ('JSF-P1', 'JSF-C1', 'Zhao Liu')");
		JSONObject res = post("{\"transId\":\"FindLoanInfo\",\"putOutNo\":\"JSF-P1\"}");
		assertEquals("SUC000", res.getString("RetCode"));
		assertEquals("Zhao Liu", res.getJSONObject("LoanBalance").getString("customerName"));
	}

	@Test
	public void loanBackHistoryCountsTheTermsItListsAndPagesThemInOrder() throws Exception {
		// Terms 1 and 2 fall due long ago and term 3 far ahead, and total is expected to be 2;
		// with pageSize 1 and STerm desc, page 1 holds term 2.
		sql("select 1", "delete from LOANBACK_STATUS where PutOutNo = 'JSF-P2'",
				"insert into PLOAN_SETUP (CurDeductDate) select '2026/12/14' from dual where not exists (select 1 from PLOAN_SETUP)",
				"insert into LOANBACK_STATUS (PutOutNo, STerm, AheadNum, PayDate) values ('JSF-P2', 1, 0, '2000/01/05'), ('JSF-P2', 2, 0, '2000/02/05'), ('JSF-P2', 3, 0, '2999/03/05')");
		JSONObject data = post("{\"transId\":\"QueryLoanBackHistory\",\"putOutNo\":\"JSF-P2\",\"payDate\":\"\",\"accDate\":\"\",\"pageNumber\":\"1\",\"pageSize\":\"1\",\"orderBy\":\"STerm desc\"}").getJSONObject("data");
		assertEquals("2", data.getString("total"));
		assertEquals("2", data.getJSONArray("rows").getJSONObject(0).getString("sTerm"));
	}

	@Test
	public void accountUpdateWithoutItsOptionalListsBooksTheBalance() throws Exception {
		sql("select 1", "merge into LOAN_BALANCE (PutOutNo, NormalBalance) key (PutOutNo) values ('JSF-P3', 900)");
		// The body sends both PutOutNo and putOutNo and no optional lists; the stored
		// NormalBalance must move from 900 to 500.
		assertEquals("000000", post("{\"transId\":\"UpdateDspmAccount\",\"LoanBalance\":{\"PutOutNo\":\"JSF-P3\",\"putOutNo\":\"JSF-P3\",\"normalBalance\":500}}").getString("RetCode"));
		assertEquals(500, Double.parseDouble(sql("select NormalBalance from LOAN_BALANCE where PutOutNo = 'JSF-P3'")), 0);
	}

	@Test
	public void unknownTransIdAndUnitErrorsAnswerCode01() throws Exception {
		// An unknown transId answers under "code", while a unit failure from an empty userId
		// answers under "RetCode".
		assertEquals("01", post("{\"transId\":\"NoSuchService\"}").getString("code"));
		assertEquals("01", post("{\"transId\":\"GetSignCenters\",\"userId\":\"\"}").getString("RetCode"));
	}
}
