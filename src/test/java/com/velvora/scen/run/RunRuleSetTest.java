/*
 * Builds a two-node rule set in the database and runs it through the RunBizlet servlet with mock
 * request and response objects. The run uses input 600. The test then checks the answer text and
 * the log rows the run left behind. Trace: RRS01 evaluates 600*2 = 1200, and 1200 > 2000 is false.
 * RRS02 evaluates 1200 - 100 = 1100, and 1100 >= 1000 is true, so the REJECT node decides the
 * outcome.
 */
package com.velvora.scen.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;
import com.velvora.config.ASConfigure;

public class RunRuleSetTest {
	@Test
	public void ruleSetRejectsAndLogsItsSteps() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The type names the single input variable, Amount, which receives the value of
			// Params.
			st.executeUpdate("merge into RS_TYPE (TypeID, InputVar) key (TypeID) values ('RRS-T', 'Amount')");
			st.executeUpdate("merge into RS_CATALOG (RSID, RSName, RSType) key (RSID) values ('RRS-1', 'Amount check', 'RRS-T')");
			st.executeUpdate("merge into RS_NODE (RSID, NodeID, NodeName, NodeType, DecisionRule, OutComeRule) key (RSID, NodeID) values "
					+ "('RRS-1', 'RRS01', 'Doubled', 'ALERT', 'Amount*2', '#NodeValue > 2000'), "
					+ "('RRS-1', 'RRS02', 'Over limit', 'REJECT', 'RRS01.value - 100', 'RRS02.value >= 1000')");
		}
		// Runs after the merges so that the RuleSet configuration is reloaded with these rows in
		// place.
		ASConfigure.reloadConfig("RuleSet", null);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.scen.run.RunRuleSet");
		request.addParameter("RSID", "RRS-1");
		request.addParameter("Params", "600");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);

		assertEquals(200, response.getStatus());
		String answer = response.getContentAsString();
		assertTrue(answer, answer.startsWith("OutCome=REJECT;LogType=RULE_SET;LogID="));
		// LogID is the last pair of the answer, so the text after the last '=' is the log serial
		// number.
		String logId = answer.substring(answer.lastIndexOf('=') + 1);
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select l.RSID, l.OutCome, p.NodeID, p.NodeValue, p.NodeOutCome from RS_LOG l, RS_LOGPATH p "
						+ "where p.SerialNo = l.SerialNo and l.SerialNo = '" + logId + "' order by p.StepSerialNo")) {
			StringBuilder steps = new StringBuilder();
			while (rs.next())
				steps.append(rs.getString(1)).append(':').append(rs.getString(2)).append(':').append(rs.getString(3))
						.append('=').append(rs.getString(4)).append('/').append(rs.getString(5)).append(' ');
			// Each step is written as RSID:OutCome:NodeID=NodeValue/NodeOutCome, in StepSerialNo
			// order. The third step has no node and carries only the final REJECT.
			assertEquals("RRS-1:REJECT:RRS01=1200/false RRS-1:REJECT:RRS02=1100/true RRS-1:REJECT:null=null/REJECT ", steps.toString());
		}
	}
}
