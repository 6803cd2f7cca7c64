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

/** Taking a pending advance-will task through the page-side bizlet runner: the first user takes it, another is refused. */
public class FetchCreditTaskTest {

	private static String fetch(String serialNo, String userId) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.lending.bizlets.FetchCreditTask");
		request.addParameter("SerialNo", serialNo);
		request.addParameter("UserID", userId);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	public void firstUserTakesThePendingTask() throws Exception {
		String s = "FCT" + System.nanoTime();
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into USER_INFO (UserID, UserName) key (UserID) values ('FCT-U1', 'one'), ('FCT-U2', 'two')");
			st.executeUpdate("insert into AHEADWILL_INFO (SerialNo, InputUserID) values ('" + s + "', 'OPS')");
		}
		assertEquals("yes", fetch(s, "FCT-U1"));
		assertEquals("no", fetch(s, "FCT-U2"));
		assertEquals("yes", fetch(s, "FCT-U1"));
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select InputUserID from AHEADWILL_INFO where SerialNo = '" + s + "'")) {
			rs.next();
			assertEquals("FCT-U1", rs.getString(1));
		}
	}
}
