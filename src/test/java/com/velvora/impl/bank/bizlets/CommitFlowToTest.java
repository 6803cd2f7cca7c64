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

	private static String run(String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	public void flowIsStartedAndForcedToAPhase() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('CFT7-ORG', 'Branch 7')");
			st.executeUpdate("merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('CFT7-U', 'Clerk 7', 'CFT7-ORG')");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/12/14' from dual where not exists (select 1 from PLOAN_SETUP)");
			st.executeUpdate("delete from FLOW_TASK where ObjectNo = 'CFT7-T1'");
			st.executeUpdate("delete from FLOW_OBJECT where ObjectNo = 'CFT7-T1'");
		}
		assertEquals("CFT7-T1", run("ClassName", "com.velvora.app.lending.bizlets.InitializeTransLoanOffFlow",
				"ObjectNo", "CFT7-T1", "ObjectType", "TransLoanOff", "UserID", "CFT7-U"));
		Thread.sleep(1100); // the forced task begins in a later second than the first one
		assertEquals("Commit", run("ClassName", "com.velvora.impl.bank.bizlets.CommitFlowTo", "ObjectNo", "CFT7-T1",
				"PhaseNo", "0010", "PhaseName", "交易申请", "PhaseType", "0200"));

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select SerialNo, RelativeSerialNo, EndTime, PhaseAction, OrgName, UserID, PhaseType from FLOW_TASK"
					+ " where ObjectNo = 'CFT7-T1' order by BeginTime");
			rs.next();
			String first = rs.getString(1);
			assertNotNull(rs.getString(3)); // closed
			assertEquals("ForceCommit", rs.getString(4));
			assertEquals("Branch 7", rs.getString(5));
			rs.next();
			assertEquals(first, rs.getString(2)); // copied from the latest task of the phase
			assertNull(rs.getString(3) == null || rs.getString(3).isEmpty() ? null : rs.getString(3)); // open
			assertEquals("system", rs.getString(6));
			assertEquals("0200", rs.getString(7));
			rs = st.executeQuery("select PhaseNo, PhaseType, FlowNo, UserName from FLOW_OBJECT where ObjectNo = 'CFT7-T1'");
			rs.next();
			assertEquals("0010", rs.getString(1));
			assertEquals("0200", rs.getString(2));
			assertEquals("SWTransLoanOffFlow", rs.getString(3));
			assertEquals("Clerk 7", rs.getString(4));
		}
	}
}
