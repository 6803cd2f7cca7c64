package com.velvora.impl.szpab.interfaces;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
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
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('JSF-O1', 'Sign centre 1')");
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, RelativeOrgID) key (OrgID) values ('JSF-O2', 'Sign centre 2', 'JSF-O1')");
			st.executeUpdate("merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('JSF-U1', 'Signer', 'JSF-O1')");
		}
		JSONConfig.loadOCIConfig(true);
	}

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

	@Test
	public void unknownTransIdAndUnitErrorsAnswerCode01() throws Exception {
		assertEquals("01", post("{\"transId\":\"NoSuchService\"}").getString("code"));
		JSONObject res = post("{\"transId\":\"GetSignCenters\",\"userId\":\"\"}");
		assertEquals("01", res.getString("RetCode"));
	}
}
