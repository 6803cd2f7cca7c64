/*
 * Seeds a checklist with two required papers and one optional one, plus two applications of
 * business type CFS7 that have handed in different papers. It then runs CheckFirstSubmit by class
 * name through RunBizletServlet for each bar code and compares the text it returns.
 */
package com.velvora.app.appopinion;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** The first-check submission through the page-side bizlet runner: its (+) outer join lists the required papers missing. */
public class CheckFirstSubmitTest {

	/**
	 * Each call must answer HTTP 200; the bizlet's result is the response body.
	 */
	private static String submit(String barCode) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		// The runner picks the bizlet by ClassName; the other parameters, here Bar_Code_No, are
		// handed to it.
		request.addParameter("ClassName", "com.velvora.app.appopinion.CheckFirstSubmit");
		request.addParameter("Bar_Code_No", barCode);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		assertEquals(200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	public void aPassedCheckIsSubmittedOnlyWithAllRequiredPapers() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// merge keeps reruns from failing on an existing code row.
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName) key (CodeNo, ItemNo) values ('CheckFirstStatus', '01', '通过')");
			st.executeUpdate("delete from CKLST_ITEM where ListID = 'CFS7-L'");
			st.executeUpdate("delete from CKLST_DATA_TEMP where ListID = 'CFS7-L'");
			// D3 has a null Required, so a missing photo never blocks submission.
			st.executeUpdate("insert into CKLST_ITEM (ListID, DocType, DocTypeName, Required) values ('CFS7-L', 'D1', 'ID card', '1'), ('CFS7-L', 'D2', 'Pay slip', '1'), ('CFS7-L', 'D3', 'Photo', null)");
			for (String code : new String[] { "CFS7-1", "CFS7-2" })
				st.executeUpdate("merge into CHECKFIRST_APPLY (Bar_Code_No, BusinessType, CheckStatus, CheckSubmitTime) key (Bar_Code_No) values ('" + code + "', 'CFS7', '01', null)");
			// CFS7-1 has only D1; CFS7-2 has both required papers, D1 and D2.
			st.executeUpdate("insert into CKLST_DATA_TEMP (Bar_Code_No, ListID, DocType) values ('CFS7-1', 'CFS7-L', 'D1'), ('CFS7-2', 'CFS7-L', 'D1'), ('CFS7-2', 'CFS7-L', 'D2')");
		}
		// CFS7-1 lacks D2, so the answer is the prefix Cancle, the missing paper's name, a
		// full-width semicolon and a newline.
		assertEquals("CanclePay slip；\n", submit("CFS7-1"));
		// D3 is missing here as well, yet the result is Passed because only required papers count.
		assertEquals("Passed", submit("CFS7-2"));
	}
}
