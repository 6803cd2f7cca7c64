/*
 * Checks that submitting a flow task moves both the task and its flow object to the next phase,
 * with the phase name read from FLOW_MODEL. It seeds a two-phase model UT0050 (0010 Input, 0020
 * Review) and one task and one flow object at 0010. It then runs SubmitUnusualTrans through
 * RunBizletServlet and looks up the new task by the serial number returned in the response body.
 */
package com.velvora.app.lending.bizlets;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** The bank's database functions as the bizlets' SQL calls them, through the page-side bizlet runner. */
public class FlowPhaseNamesTest {

	/**
	 * params are read as name/value pairs in order, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private static String run(String bizlet, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", bizlet);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	/** getPhaseName: the next task and the flow object take the phase's name from the flow model. */
	@Test
	public void submittedTaskMovesToTheNamedNextPhase() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// Each seeded table is cleared for this flow or object before the inserts, so a rerun
			// starts from exactly these rows.
			st.executeUpdate("delete from FLOW_MODEL where FlowNo = 'UT0050'");
			st.executeUpdate("insert into FLOW_MODEL (FlowNo, PhaseNo, PhaseName) values ('UT0050', '0010', 'Input'), ('UT0050', '0020', 'Review')");
			st.executeUpdate("delete from FLOW_TASK where ObjectNo = 'FPN7-O'");
			st.executeUpdate("delete from FLOW_OBJECT where ObjectNo = 'FPN7-O'");
			st.executeUpdate("insert into FLOW_TASK (SerialNo, ObjectNo, ObjectType, FlowNo, PhaseNo, PhaseName) values ('FPN7-T1', 'FPN7-O', 'UnusualTrans', 'UT0050', '0010', 'Input')");
			st.executeUpdate("insert into FLOW_OBJECT (ObjectType, ObjectNo, FlowNo, PhaseNo, PhaseName) values ('UnusualTrans', 'FPN7-O', 'UT0050', '0010', 'Input')");
		}
		String next = run("com.velvora.app.lending.bizlets.SubmitUnusualTrans", "TaskNo", "FPN7-T1", "NextPhaseNo", "0020");
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The response body is the new task's SerialNo. Its RelativeSerialNo must point back
			// at the submitted task FPN7-T1.
			ResultSet rs = st.executeQuery("select PhaseNo, PhaseName, RelativeSerialNo from FLOW_TASK where SerialNo = '" + next + "'");
			rs.next();
			assertEquals("0020", rs.getString(1));
			assertEquals("Review", rs.getString(2));
			assertEquals("FPN7-T1", rs.getString(3));
			// The flow object moves to 0020 and Review too, not just the new task.
			rs = st.executeQuery("select PhaseNo, PhaseName from FLOW_OBJECT where ObjectNo = 'FPN7-O'");
			rs.next();
			assertEquals("0020", rs.getString(1));
			assertEquals("Review", rs.getString(2));
		}
	}
}
