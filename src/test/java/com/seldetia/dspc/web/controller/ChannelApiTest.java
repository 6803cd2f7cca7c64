package com.seldetia.dspc.web.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvora.are.ARE;

/** The channel REST API through the real dspm-servlet.xml context, on rows the test seeds. */
public class ChannelApiTest {
	private static MockMvc mvc;
	private static final ObjectMapper JSON = new ObjectMapper();

	@BeforeClass
	public static void setUp() {
		XmlWebApplicationContext ctx = new XmlWebApplicationContext();
		ctx.setServletContext(new MockServletContext());
		ctx.setConfigLocation("file:src/main/webapp/WEB-INF/dspm-servlet.xml");
		ctx.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(ctx).build();
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			for (String s : statements) c.createStatement().execute(s);
		}
	}

	static String one(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "");
				java.sql.ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static Map<?, ?> call(String url, String body) throws Exception {
		String out = mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body)).andReturn().getResponse().getContentAsString();
		return JSON.readValue(out, Map.class);
	}

	@Test
	public void areaCodesComeFromTheCodeLibraryInSortOrder() throws Exception {
		sql("delete from CODE_LIBRARY where CodeNo = 'AreaCode'",
			"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, SortNo, IsInUse) values ('AreaCode', '440300', 'SZ', '2', '1'), ('AreaCode', '110000', 'BJ', '1', '1'), ('AreaCode', '310000', 'SH', '3', '2')");
		Map<?, ?> r = call("/areaCodeInfo", "{}");
		assertEquals("SUC000", r.get("RetCode"));
		List<?> areas = (List<?>) r.get("AreaCodeArray");
		assertEquals(2, areas.size());
		assertEquals("110000", ((Map<?, ?>) areas.get(0)).get("AreaCodeNO"));
	}

	@Test
	public void intakeLogsTheCheckAndCreatesTheCustomer() throws Exception {
		String certId = "11010119900307" + (1000 + (System.nanoTime() / 10 % 9000));
		certId = certId.substring(0, 17) + checkDigit(certId.substring(0, 17));
		Map<?, ?> r = call("/informationCheck", "{\"CustomerName\":\"Zhang San\",\"CertID\":\"" + certId + "\",\"UserID\":\"U006\",\"CREDITORGID\":\"ORG1\",\"CHANNEL\":\"01\",\"CHANNELCODE\":\"\"}");
		assertEquals(r.toString(), "SUC000", r.get("RetCode"));
		assertEquals("U006", one("select checkuserid from INFO_CHECK_LOG where certid = '" + certId + "'"));
		assertEquals("Zhang San", one("select customername from CUSTOMER_INFO where certid = '" + certId + "'"));
		// once the customer has an open loan application, another check of the same person is refused
		sql("insert into APPLY_LOAN_INFO (SerialNo, CustomerID, LoanStatus) select 'AL' || CustomerID, CustomerID, '10' from CUSTOMER_INFO where CertID = '" + certId + "'");
		assertEquals("F00008", call("/informationCheck", "{\"CustomerName\":\"Zhang San\",\"CertID\":\"" + certId + "\",\"UserID\":\"U007\",\"CREDITORGID\":\"ORG1\"}").get("RetCode"));
		// missing fields and a bad check digit
		assertEquals("F00005", call("/informationCheck", "{\"CustomerName\":\"Li\",\"CertID\":\"" + certId + "\",\"UserID\":\"U006\"}").get("RetCode"));
		assertEquals("F00007", call("/informationCheck", "{\"CustomerName\":\"Li\",\"CertID\":\"110101199003070001\",\"UserID\":\"U006\",\"CREDITORGID\":\"ORG1\"}").get("RetCode"));
	}

	static char checkDigit(String body17) {
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (body17.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11);
	}

	@Test
	public void bankPaymentPlanIsStoredAndMatchedToItsLoanBill() throws Exception {
		String bill = "PPB" + System.nanoTime();
		sql("insert into DLNK_LOANBILL (SerialNo, Bill_No, Contract_Serial, Apply_No, UplSerial_No) values ('" + bill + "', '" + bill + "', 'C-" + bill + "', 'A-" + bill + "', 'U-" + bill + "')");
		String plan = "[{\"billNo\":\"" + bill + "\",\"payTerm\":1,\"payAmount\":1050.5},{\"billNo\":\"X" + bill + "\",\"payTerm\":1,\"payAmount\":10}]";
		mvc.perform(post("/api/sendPaymentPlanToDashu.do").contentType(MediaType.APPLICATION_JSON)
				.content("{\"lineId\":\"RL-T\",\"PaymentPlanDto\":" + JSON.writeValueAsString(plan) + "}"));
		assertEquals("S", one("select Deal_Status from DLNK_PAYMENTPLAN where Bill_No = '" + bill + "'"));
		assertEquals("C-" + bill, one("select Contract_Serial from DLNK_PAYMENTPLAN where Bill_No = '" + bill + "'"));
		assertEquals("E", one("select Deal_Status from DLNK_PAYMENTPLAN where Bill_No = 'X" + bill + "'"));
	}

	@Test
	public void supplementProblemsOfAnApplicationAreListedWithItsHeader() throws Exception {
		String no = "QP" + System.nanoTime();
		sql("merge into BUSINESS_TYPE (TypeNo, TypeName) values ('T006', 'Cash Loan')",
			"merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName) values ('CheckTitle', '01', 'Income proof')",
			"insert into AHEADWILL_INFO (SerialNo, CustomerName, CertID, BusinessType, SalesManagerID) values ('" + no + "', 'Sun', 'C" + no + "', 'T006', 'SM" + no + "')",
			"insert into SALE_MANAGER (UUID, Phone) values ('SM" + no + "', '13900000002')",
			"insert into FLOW_TASK (SerialNo, ObjectNo, FlowNo, PhaseNo, BeginTime) values ('FT" + no + "', '" + no + "', 'CB0050', '0020', '2026/12/14 10:00:00')",
			"insert into CHECK_DATA (CheckNo, ObjectNo, CheckTitle, CheckContent) values ('CK" + no + "', '" + no + "', '01', 'payslip missing')");
		Map<?, ?> r = call("/queryPatch", "{\"applyserialNo\":\"" + no + "\"}");
		assertEquals("SUC000", r.get("RetCode"));
		assertEquals("Cash Loan", r.get("businessType"));
		assertEquals("13900000002", r.get("salesPhone"));
		assertEquals("Income proof payslip missing", ((Map<?, ?>) ((List<?>) r.get("problemList")).get(0)).get("problemtext"));
		assertEquals("F00001", call("/queryPatch", "{}").get("RetCode"));
	}
}
