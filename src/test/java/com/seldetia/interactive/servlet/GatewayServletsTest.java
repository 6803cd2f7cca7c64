/*
 * Drives the gateway servlets directly through Spring mock requests and responses, posting JSON
 * bodies and parsing JSON replies. Rows are seeded over JDBC on the URL of the ARE "DataSource",
 * and each test keys its rows with a System.nanoTime suffix so that reruns against the same
 * database do not collide. post and sql are the shared helpers, and the servlets read the seeded
 * rows through their own connections.
 */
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

	/**
	 * Opens one connection per call and runs the statements in the given order, so a later
	 * statement can rely on rows inserted by an earlier one.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			for (String s : statements) c.createStatement().execute(s);
		}
	}

	/**
	 * Maps the request to /servlet/ plus the servlet's simple class name, as web.xml does. The
	 * body is sent as UTF-8 JSON, and the reply is decoded as UTF-8; a reply that is not a JSON
	 * object makes the JSONObject constructor throw.
	 */
	static JSONObject post(HttpServlet servlet, String body) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/" + servlet.getClass().getSimpleName());
		req.setContentType("application/json");
		req.setCharacterEncoding("UTF-8");
		req.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// HttpServlet.service dispatches on the POST method, so the servlet's doPost handles the
		// request.
		servlet.service(req, resp);
		return new JSONObject(resp.getContentAsString(java.nio.charset.StandardCharsets.UTF_8));
	}

	@Test
	public void customerPhoneIsLookedUpDownToTheAssessmentForm() throws Exception {
		// The same unique value serves as both the serial number and the certificate ID.
		String certId = "CP" + System.nanoTime();
		sql("insert into AHEADWILL_INFO (SerialNo, CustomerName, CertID, MobileTelephone, Flag) values ('" + certId + "', 'Wang', '" + certId + "', '13800000001', '01')");
		JSONObject r = post(new KHTYBWechatInterfaceServlet(), "{\"TransID\":\"GETPHONEBYIDNO\",\"CustomerName\":\"Wang\",\"CertID\":\"" + certId + "\"}");
		assertEquals("SUC000", r.getString("RetCode"));
		assertEquals("13800000001", r.getString("CustomPhone"));
		// Same certificate but a different name gives F00001, so the lookup needs both fields to
		// match.
		assertEquals("F00001", post(new KHTYBWechatInterfaceServlet(), "{\"TransID\":\"GETPHONEBYIDNO\",\"CustomerName\":\"Nobody\",\"CertID\":\"" + certId + "\"}").getString("RetCode"));
	}

	/** The phone lookup (GETINFOBYPHONE, parameters) answers and lets its database connection go. */
	@Test
	public void phoneLookupLetsItsConnectionGo() throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			// Counts open database sessions; the test's own connection is included in both counts,
			// so only sessions left by the servlet change the result.
			String sessions = "select count(*) from INFORMATION_SCHEMA.SESSIONS";
			java.sql.ResultSet rs = c.createStatement().executeQuery(sessions);
			rs.next();
			int before = rs.getInt(1);
			MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/KHTYBWechatInterfaceServlet");
			// This transaction is fed by request parameters rather than a JSON body.
			req.addParameter("TransID", "GETINFOBYPHONE");
			req.addParameter("phone", "13800000009");
			MockHttpServletResponse resp = new MockHttpServletResponse();
			new KHTYBWechatInterfaceServlet().service(req, resp);
			assertEquals("000000", new JSONObject(resp.getContentAsString()).getString("red"));
			rs = c.createStatement().executeQuery(sessions);
			rs.next();
			// Equal counts mean the servlet closed every connection it opened for the lookup.
			assertEquals(before, rs.getInt(1));
		}
	}

	/** A loan's detail gives the days its oldest unpaid term is overdue as a number (the SQL subtracts two dates). */
	@Test
	public void loanDetailCountsTheDaysOverdue() throws Exception {
		String no = "LD" + System.nanoTime();
		// Term 1 is unpaid with a pay date before the business date, and term 2 is unpaid but far
		// in the future; only the oldest unpaid term should drive IsOverdue and LateDays.
		sql("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp) values ('" + no + "', 1, '2026/11/01', '0', 100, 0), ('" + no + "', 2, '2099/12/01', '0', 100, 0)");
		String date;
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			date = com.velvora.account.sysconfig.SystemConfig.getBusinessDate(c); // as the web start (InitSystemConfig) loads it
		}
		JSONObject r = post(new KHTYBWechatInterfaceServlet(), "{\"TransID\":\"GETLOANDETAIL\",\"ApplySerialNo\":\"" + no + "\"}");
		assertEquals("SUC000", r.getString("RetCode"));
		assertEquals("1", r.getString("IsOverdue"));
		// Expected LateDays is the day count from term 1's pay date to the business date; for
		// example, a business date 30 days later must give "30".
		long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 11, 1),
				java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")));
		assertEquals(String.valueOf(days), r.getString("LateDays"));
	}

	@Test
	public void stockCustomerWithALoanUnderApprovalIsRefused() throws Exception {
		String id = "SC" + System.nanoTime();
		// The customer has an application with no ApproveResult yet, which counts as under
		// approval and is refused; once ApproveResult is set to '01', the same request succeeds.
		sql("insert into CUSTOMER_INFO (CustomerID, CustomerName, CertID) values ('" + id + "', 'Zhao', '" + id + "')",
			"insert into BUSINESS_APPLY (SerialNo, CustomerID) values ('BA" + id + "', '" + id + "')");
		String body = "{\"TransID\":\"CHECKUSERINDSPM\",\"CustomerName\":\"Zhao\",\"CertID\":\"" + id + "\"}";
		assertEquals("F00001", post(new InterfaceDistributionServlet(), body).getString("RetCode"));
		sql("update BUSINESS_APPLY set ApproveResult = '01' where CustomerID = '" + id + "'");
		assertEquals("SUC000", post(new InterfaceDistributionServlet(), body).getString("RetCode"));
	}

	@Test
	public void channelEarningsListSignedFormsWithTheirPutout() throws Exception {
		String ch = "CH" + System.nanoTime();
		// merge keeps the business type row unique across reruns. The first form (flag 13) is
		// signed and has a put-out, while the second (flag 02) has none.
		sql("merge into BUSINESS_TYPE (TypeNo, TypeName) key (TypeNo) values ('T006', 'Cash Loan')",
			"insert into AHEADWILL_INFO (SerialNo, CustomerName, MobileTelephone, BusinessType, Flag, Channel, IsDspc, InputDate) values ('S" + ch + "', 'Zhou', '1', 'T006', '13', '" + ch + "', '0', '2026/12/10 09:00:00'), ('U" + ch + "', 'Wu', '2', 'T006', '02', '" + ch + "', '0', '2026/12/11 09:00:00')",
			"insert into IND_INFO (CustomerID, MobileTelephone) values ('C" + ch + "', '13700000003')",
			"insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo, CustomerID, BusinessSum, PutoutDate, BusinessType) values ('B" + ch + "', 'S" + ch + "', 'C" + ch + "', 30000, '2026/12/12', 'T006')");
		// Page 0 with size 10 covers both seeded forms.
		JSONObject r = post(new WechatInterfaceServlet(), "{\"TradingCode\":\"DSPM00004\",\"ChannelCode\":\"" + ch + "\",\"CurrPage\":0,\"PageSize\":10}");
		assertEquals("SUC000", r.getString("RetCode"));
		assertEquals(2, r.getJSONArray("InfoList").length());
		for (Object o : r.getJSONArray("InfoList")) {
			JSONObject row = (JSONObject) o;
			// A signed row shows IsSign 1, the put-out date, and the phone from IND_INFO of the
			// put-out's customer. An unsigned row shows IsSign 0, an empty put-out time (hence the
			// double space), and its own form phone.
			assertEquals(row.toString(), "Zhou".equals(row.getString("CustomerName")) ? "1 2026/12/12 13700000003" : "0  2",
					row.getString("IsSign") + " " + row.getString("PutoutTime") + " " + row.getString("MobileNo"));
		}
		// Without a ChannelCode the request is refused.
		assertEquals("F00001", post(new WechatInterfaceServlet(), "{\"TradingCode\":\"DSPM00004\"}").getString("RetCode"));
	}

	/** A form listed after a signed one carries none of its put-out (DSPM00004) or status (DSPM00002). */
	@Test
	public void channelRowsAfterASignedFormKeepTheirOwnValues() throws Exception {
		String ch = "CR" + System.nanoTime();
		// The signed form is listed first and the unsigned one second, which is why index 1 is
		// read below.
		sql("insert into AHEADWILL_INFO (SerialNo, CustomerName, Flag, Channel, IsDspc) values ('S" + ch + "', 'Li', '13', '" + ch + "', '0'), ('U" + ch + "', 'Ma', '99', '" + ch + "', '0')",
			"insert into IND_INFO (CustomerID) values ('C" + ch + "')",
			"insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo, CustomerID, BusinessSum, PutoutDate, PutoutStatus) values ('B" + ch + "', 'S" + ch + "', 'C" + ch + "', 30000, '2026/12/12', '1')");
		String body = "{\"ChannelCode\":\"" + ch + "\",\"TradingCode\":";
		JSONObject ma = post(new WechatInterfaceServlet(), body + "\"DSPM00004\"}").getJSONArray("InfoList").getJSONObject(1);
		// The second form's BusinessSum and PutoutTime must be empty strings, not values left over
		// from the signed row.
		assertEquals("Ma  ", ma.getString("CustomerName") + " " + ma.getString("BusinessSum") + " " + ma.getString("PutoutTime"));
		ma = post(new WechatInterfaceServlet(), body + "\"DSPM00002\"}").getJSONArray("InfoList").getJSONObject(1);
		assertEquals("Ma ", ma.getString("CustomerName") + " " + ma.getString("CurrStatus"));
	}

	@Test
	public void jsonGatewayRunsTheConfiguredUnit() throws Exception {
		String org = "JG" + System.nanoTime();
		// The second org points to the first through RelativeOrgID, and the user belongs to the
		// first org.
		sql("insert into ORG_INFO (OrgID, OrgName) values ('" + org + "', 'Branch'), ('" + org + "1', 'Sub')",
			"update ORG_INFO set RelativeOrgID = '" + org + "' where OrgID = '" + org + "1'",
			"insert into USER_INFO (UserID, UserName, BelongOrg) values ('U" + org + "', 'Clerk', '" + org + "')");
		// The JSON message configuration must be loaded before InterfaceJsonServlet can dispatch
		// the transId.
		com.velvora.impl.szpab.esb.JSONConfig.loadOCIConfig(true); // json_message.xml, as the web start (InitSystemConfig) loads it
		JSONObject r = post(new InterfaceJsonServlet(), "{\"transId\":\"GetSignCenters\",\"userId\":\"U" + org + "\"}");
		// Two sign centers are expected, the user's own org and its sub-org, with the sub-org
		// second.
		assertEquals(2, r.getJSONArray("SignCenters").length());
		assertEquals("Sub", r.getJSONArray("SignCenters").getJSONObject(1).getString("OrgName"));
	}
}
