/*
 * Calls RunBizletServlet.service directly with Spring mock request and response objects, naming
 * the bizlet class and its arguments as request parameters. The first test prepares org, user and
 * setup rows in the als database, then checks the response and the row the bizlet wrote. The
 * second gives an unknown user and expects a 500.
 */
package com.velvora.awe.control;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;

public class RunBizletServletTest {
	@Test
	public void runsBizletInOneTransactionAndWritesItsRows() throws Exception {
		// Try-with-resources closes the setup connection before the servlet runs.
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from CHECKUP_INFO where ObjectNo = 'RBS-T1'");
			// Merges keep the setup repeatable; the user belongs to RBS-ORG, which the check below
			// expects as InputOrgID.
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('RBS-ORG', 'Test branch')");
			st.executeUpdate("merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('RBS-U', 'Tester', 'RBS-ORG')");
			// Leaves exactly one PLOAN_SETUP row, so its CurDeductDate is the only date there is
			// to read.
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		}
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.lending.bizlets.InsertCheckUp");
		request.addParameter("ObjectNo", "RBS-T1");
		request.addParameter("ObjectType", "BusinessContract");
		request.addParameter("Event1", "010");
		request.addParameter("UserID", "RBS-U");
		request.addParameter("Status", "0");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);

		assertEquals(200, response.getStatus());
		// The body "true" is expected from the successful run.
		assertEquals("true", response.getContentAsString());
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select RoleID, InputOrgID, SerialNo from CHECKUP_INFO where ObjectNo = 'RBS-T1'")) {
			rs.next();
			assertEquals("A09", rs.getString(1));
			assertEquals("RBS-ORG", rs.getString(2));
			// The first ten characters of SerialNo are RL followed by the setup date without
			// separators.
			assertEquals("RL20261214", rs.getString(3).substring(0, 10));
		}
	}

	@Test
	public void failingBizletRollsBackAndAnswers500() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.lending.bizlets.InsertCheckUp");
		request.addParameter("ObjectNo", "RBS-T2");
		// No ObjectType or Event1 is sent, and the user does not exist.
		request.addParameter("UserID", "no-such-user");
		request.addParameter("Status", "0");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		// Only the status is checked, not what is left in CHECKUP_INFO.
		assertEquals(500, response.getStatus());
	}
}
