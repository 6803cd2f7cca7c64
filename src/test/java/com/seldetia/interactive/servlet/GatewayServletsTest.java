package com.seldetia.interactive.servlet;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.servlet.http.HttpServlet;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;

/** The servlet gateways as web.xml maps them (/servlet/<Name>), JSON in and out, on rows the test seeds. */
public class GatewayServletsTest {

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			for (String s : statements) c.createStatement().execute(s);
		}
	}

	static JSONObject post(HttpServlet servlet, String body) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/" + servlet.getClass().getSimpleName());
		req.setContentType("application/json");
		req.setCharacterEncoding("UTF-8");
		req.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.service(req, resp);
		return new JSONObject(resp.getContentAsString(java.nio.charset.StandardCharsets.UTF_8));
	}

	@Test
	public void customerPhoneIsLookedUpDownToTheAssessmentForm() throws Exception {
		String certId = "CP" + System.nanoTime();
		sql("insert into AHEADWILL_INFO (SerialNo, CustomerName, CertID, MobileTelephone, Flag) values ('" + certId + "', 'Wang', '" + certId + "', '13800000001', '01')");
		JSONObject r = post(new KHTYBWechatInterfaceServlet(), "{\"TransID\":\"GETPHONEBYIDNO\",\"CustomerName\":\"Wang\",\"CertID\":\"" + certId + "\"}");
		assertEquals("SUC000", r.getString("RetCode"));
		assertEquals("13800000001", r.getString("CustomPhone"));
		assertEquals("F00001", post(new KHTYBWechatInterfaceServlet(), "{\"TransID\":\"GETPHONEBYIDNO\",\"CustomerName\":\"Nobody\",\"CertID\":\"" + certId + "\"}").getString("RetCode"));
	}

	@Test
	public void stockCustomerWithALoanUnderApprovalIsRefused() throws Exception {
		String id = "SC" + System.nanoTime();
		sql("insert into CUSTOMER_INFO (CustomerID, CustomerName, CertID) values ('" + id + "', 'Zhao', '" + id + "')",
			"insert into BUSINESS_APPLY (SerialNo, CustomerID) values ('BA" + id + "', '" + id + "')");
		String body = "{\"TransID\":\"CHECKUSERINDSPM\",\"CustomerName\":\"Zhao\",\"CertID\":\"" + id + "\"}";
		assertEquals("F00001", post(new InterfaceDistributionServlet(), body).getString("RetCode"));
		sql("update BUSINESS_APPLY set ApproveResult = '01' where CustomerID = '" + id + "'");
		assertEquals("SUC000", post(new InterfaceDistributionServlet(), body).getString("RetCode"));
	}
}
