/*
 * Drives the BlackListCheck bizlet through RunBizletServlet, using a mock request and response. It
 * seeds two applications whose customers have blacklist rows with Status '1' and '0'. It expects
 * the response body "false" for the first and "true" for the second, so only the status '1' entry
 * blocks.
 */
package com.velvora.app.lending.bizlets;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** The blacklist screening of an application through the page-side bizlet runner. */
public class BlackListCheckTest {

	/**
	 * Builds the same POST request the page sends, carrying the bizlet class, object type
	 * CreditApply and the application serial number. The bizlet's whole answer is the response
	 * body.
	 */
	private static String check(String applyNo) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.lending.bizlets.BlackListCheck");
		request.addParameter("ObjectType", "CreditApply");
		request.addParameter("ObjectNo", applyNo);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		// A non-200 status fails here, before the body is compared.
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	public void onlyAnActiveBlacklistEntryStopsTheApplication() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// merge keyed on SerialNo upserts, so reruns update these rows instead of failing on
			// duplicates.
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CustomerID) key (SerialNo) values ('BLC7-A1', 'BLC7-C1')");
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CustomerID) key (SerialNo) values ('BLC7-A2', 'BLC7-C2')");
			st.executeUpdate("merge into BLACK_INFO (SerialNo, CustomerID, Status) key (SerialNo) values ('BLC7-B1', 'BLC7-C1', '1')");
			st.executeUpdate("merge into BLACK_INFO (SerialNo, CustomerID, Status) key (SerialNo) values ('BLC7-B2', 'BLC7-C2', '0')");
		}
		assertEquals("false", check("BLC7-A1"));
		assertEquals("true", check("BLC7-A2"));
	}
}
