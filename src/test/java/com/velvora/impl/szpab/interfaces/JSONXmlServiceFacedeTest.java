/*
 * Runs the XML interface servlet end to end on mock request and response objects and checks the
 * answer header of the blacklist query. The class setup seeds one blacklisted customer and loads
 * the OCI configuration before any test. post wraps a fragment in ROOT, sends it GBK-encoded and
 * turns the GBK reply into JSON for the assertions.
 */
package com.velvora.impl.szpab.interfaces;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;

import org.json.JSONObject;
import org.json.XML;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.seldetia.interactive.servlet.InterfaceXmlServlet;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.XMLConfig;

/** XML services as InterfaceXmlServlet hands them to JSONXmlServiceFacede (units chosen from xml_message.xml). */
public class JSONXmlServiceFacedeTest {
	@BeforeClass
	public static void load() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// Merge keyed on SerialNo makes the seed an upsert, so a rerun rewrites the row rather
			// than failing on its key.
			st.executeUpdate("merge into CUSTOMER_XIAOXIAO (SerialNo, CustomerName, CustomerType, CertType, CertID, DenyNature, Status1) key (SerialNo)"
					+ " values ('XSF-B1', 'Zhang San', '2', 'Ind01', 'XSF-ID-A', 'FRAUD', '1')");
		}
		XMLConfig.loadOCIConfig(true);
	}

	private static JSONObject post(String root) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/InterfaceXmlServlet");
		req.setContent(("<?xml version=\"1.0\" encoding=\"GBK\"?><ROOT>" + root + "</ROOT>").getBytes("GBK"));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new InterfaceXmlServlet().service(req, res);
		// Decoding with GBK mirrors the encoding the request declared and was written in.
		return XML.toJSONObject(new String(res.getContentAsByteArray(), "GBK"));
	}

	@Test
	public void answersTheBlackListEntryOfTheCustomer() throws Exception {
		JSONObject head = post("<prcscd>HXQueryBlackCustomerList</prcscd><FullName>Zhang San</FullName><CertType>Ind01</CertType>"
				+ "<CertID>XSF-ID-A</CertID>").getJSONObject("ROOT").getJSONObject("RspSvcHeader");
		assertEquals("FRAUD", head.getString("returnMsg"));
		head = post("<prcscd>HXQueryBlackCustomerList</prcscd><FullName>Li Si</FullName><CertType>Ind01</CertType>"
				+ "<CertID>XSF-ID-B</CertID>").getJSONObject("ROOT").getJSONObject("RspSvcHeader");
		// For an ID absent from the list, returnMsg reads as the number zero.
		assertEquals(0, head.getInt("returnMsg"));
	}
}
