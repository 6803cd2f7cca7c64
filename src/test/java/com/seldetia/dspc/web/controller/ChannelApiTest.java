/*
 * Posts JSON or multipart requests to the channel controllers through MockMvc and checks both the
 * answer codes and the rows each call writes. setUp builds the context and MockMvc once for the
 * whole class. Each test seeds rows with sql, posts with call or mvc.perform, and reads results
 * with one; every helper opens its own JDBC connection to the DataSource url. Keys embed
 * System.nanoTime so that runs do not collide. Where a controller reaches an outside service, the
 * test starts a JDK HttpServer on the port of the configured URL, or an SmtpSink on the mail port,
 * and stops it afterwards.
 */
package com.seldetia.dspc.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;

/** The channel REST API through the real dspm-servlet.xml context, on rows the test seeds. */
public class ChannelApiTest {
	/**
	 * Shared by every test; it is built once in setUp, after the context has been refreshed.
	 */
	private static MockMvc mvc;
	/**
	 * Parses response bodies into maps; one instance is reused across all tests.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	@BeforeClass
	public static void setUp() {
		XmlWebApplicationContext ctx = new XmlWebApplicationContext();
		ctx.setServletContext(new MockServletContext());
		ctx.setConfigLocation("file:src/main/webapp/WEB-INF/dspm-servlet.xml");
		// A MockServletContext lets the beans load without a servlet container. refresh must run
		// before webAppContextSetup, which needs a live context.
		ctx.refresh();
		// the business date the web start (InitSystemConfig) loads
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			// Any failure is rethrown unchecked, so the whole class fails at setup instead of
			// running its tests.
			com.velvora.account.sysconfig.SystemConfig.getBusinessDate(c);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		mvc = MockMvcBuilders.webAppContextSetup(ctx).build();
	}

	/**
	 * Executes the statements in order on one connection, which is closed afterwards. Results are
	 * ignored, and the first failing statement stops the rest.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			for (String s : statements) c.createStatement().execute(s);
		}
	}

	/**
	 * Returns column 1 of the first row, or null when nothing matches. Several tests concatenate
	 * columns with || so that one string checks several values at once.
	 */
	static String one(String query) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "");
				java.sql.ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Posts the body as application/json and decodes the response as UTF-8, because some answers
	 * carry Chinese text. The response must be a JSON object, or readValue throws.
	 */
	static Map<?, ?> call(String url, String body) throws Exception {
		String out = mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body)).andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
		return JSON.readValue(out, Map.class);
	}

	@Test
	public void areaCodesComeFromTheCodeLibraryInSortOrder() throws Exception {
		// Deleting every AreaCode item first leaves only these three. SH has IsInUse '2', so the
		// answer holds two areas, and BJ (SortNo 1) comes first even though it was inserted after
		// SZ (SortNo 2).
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
		// A 14-character prefix plus a four-digit number from 1000 to 9999 makes 18 characters.
		// The next line keeps the first 17 and puts the computed check digit last, so each run
		// gets a new valid ID.
		String certId = "11010119900307" + (1000 + (System.nanoTime() / 10 % 9000));
		certId = certId.substring(0, 17) + checkDigit(certId.substring(0, 17));
		Map<?, ?> r = call("/informationCheck", "{\"CustomerName\":\"Zhang San\",\"CertID\":\"" + certId + "\",\"UserID\":\"U006\",\"CREDITORGID\":\"ORG1\",\"CHANNEL\":\"01\",\"CHANNELCODE\":\"\"}");
		assertEquals(r.toString(), "SUC000", r.get("RetCode"));
		// The check is logged under the UserID of the request, and the customer row is created
		// under the CertID.
		assertEquals("U006", one("select checkuserid from INFO_CHECK_LOG where certid = '" + certId + "'"));
		assertEquals("Zhang San", one("select customername from CUSTOMER_INFO where certid = '" + certId + "'"));
		// once the customer has an open loan application, another check of the same person is refused
		sql("insert into APPLY_LOAN_INFO (SerialNo, CustomerID, LoanStatus) select 'AL' || CustomerID, CustomerID, '10' from CUSTOMER_INFO where CertID = '" + certId + "'");
		// The open application is built from the customer that the first call created, keyed 'AL'
		// plus its CustomerID. The refusal F00008 comes even though a different user, U007, asks.
		assertEquals("F00008", call("/informationCheck", "{\"CustomerName\":\"Zhang San\",\"CertID\":\"" + certId + "\",\"UserID\":\"U007\",\"CREDITORGID\":\"ORG1\"}").get("RetCode"));
		// missing fields and a bad check digit
		assertEquals("F00005", call("/informationCheck", "{\"CustomerName\":\"Li\",\"CertID\":\"" + certId + "\",\"UserID\":\"U006\"}").get("RetCode"));
		// In checkDigit the first 17 characters weigh to 152, and 152 mod 11 = 9 selects '3'. The
		// final '1' therefore fails the check, giving F00007.
		assertEquals("F00007", call("/informationCheck", "{\"CustomerName\":\"Li\",\"CertID\":\"110101199003070001\",\"UserID\":\"U006\",\"CREDITORGID\":\"ORG1\"}").get("RetCode"));
	}

	/**
	 * Multiplies each of the 17 digits by its weight, sums them, and uses the sum mod 11 as an
	 * index into "10X98765432". For "11010119900307100", the 14-digit prefix gives 152 and the '1'
	 * at index 14 adds 8, for a total of 160. Then 160 mod 11 = 6 selects '6'.
	 */
	static char checkDigit(String body17) {
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (body17.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11);
	}

	@Test
	public void supplementProblemsOfAnApplicationAreListedWithItsHeader() throws Exception {
		String no = "QP" + System.nanoTime();
		// merge keeps the business type and the check title at fixed values however often the test
		// runs, while the other rows are new under the unique number.
		sql("merge into BUSINESS_TYPE (TypeNo, TypeName) key (TypeNo) values ('T006', 'Cash Loan')",
			"merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName) values ('CheckTitle', '01', 'Income proof')",
			"insert into AHEADWILL_INFO (SerialNo, CustomerName, CertID, BusinessType, SalesManagerID) values ('" + no + "', 'Sun', 'C" + no + "', 'T006', 'SM" + no + "')",
			"insert into SALE_MANAGER (SerialNo, UUID, Phone) values ('SM" + no + "', 'SM" + no + "', '13900000002')",
			"insert into FLOW_TASK (SerialNo, ObjectNo, FlowNo, PhaseNo, BeginTime) values ('FT" + no + "', '" + no + "', 'CB0050', '0020', '2026/12/14 10:00:00')",
			"insert into CHECK_DATA (CheckNo, ObjectNo, CheckTitle, CheckContent) values ('CK" + no + "', '" + no + "', '01', 'payslip missing')");
		// The answer joins the application to its business type name and to the sales manager's
		// phone through SalesManagerID. Each CHECK_DATA problem's text is the CheckTitle item
		// name, a space, then CheckContent.
		Map<?, ?> r = call("/queryPatch", "{\"applyserialNo\":\"" + no + "\"}");
		assertEquals("SUC000", r.get("RetCode"));
		assertEquals("Cash Loan", r.get("businessType"));
		assertEquals("13900000002", r.get("salesPhone"));
		assertEquals("Income proof payslip missing", ((Map<?, ?>) ((List<?>) r.get("problemList")).get(0)).get("problemtext"));
		// Without applyserialNo the query answers F00001.
		assertEquals("F00001", call("/queryPatch", "{}").get("RetCode"));
	}

	@Test
	public void smsIsLoggedAndRefusedAfterTenADay() throws Exception {
		String phone = "1" + (System.nanoTime() % 10000000000L);
		String body = "{\"CHANNEL\":\"01\",\"MobileNO\":\"" + phone + "\",\"Message\":\"hello\",\"MESSAGETYPE\":\"1\"}";
		// The stub gateway listens on the port and path of the configured SMS_SEND_URL, so the
		// application's own client reaches it.
		java.net.URL gw = new java.net.URL(com.velvora.impl.szpab.ei.EnvTools.getProperty("SMS_SEND_URL"));
		List<String> sent = new java.util.ArrayList<>();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", gw.getPort()), 0);
		server.createContext(gw.getPath(), x -> {
			// Request bodies are decoded as GBK and collected, and every answer is the fixed text
			// OK:1.
			sent.add(new String(x.getRequestBody().readAllBytes(), "GBK"));
			byte[] out = "OK:1".getBytes("UTF-8");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		try {
			// The first send of the day for this new number goes through. The stub is stopped in
			// finally even if the call fails.
			assertEquals("SUC000", call("/sendSMS", body).get("RetCode"));
		} finally {
			server.stop(0);
		}
		assertEquals(1, sent.size());
		// The send is a form-encoded body that begins with fixed credentials, then the sender
		// code, the number and the message text.
		assertTrue(sent.get(0), sent.get(0).startsWith("username=dspm&password=dspm&from=001&to=" + phone + "&content=hello"));
		assertEquals("1", one("select SucFlag from MESSAGE_INFO_DSPC where MobileTelePhone = '" + phone + "'"));
		// Nine more successful rows dated CurDeductDate, the business date, bring the day's count
		// for the number to ten.
		for (int i = 0; i < 9; i++)
			sql("insert into MESSAGE_INFO_DSPC (SerialNo, MobileTelePhone, SucFlag, InputDate) select 'SMS" + i + phone + "', '" + phone + "', '1', CurDeductDate from PLOAN_SETUP");
		// The eleventh send is refused with F00001 and is itself logged with SucFlag '3'. The stub
		// gateway is already stopped for this call.
		assertEquals("F00001", call("/sendSMS", body).get("RetCode"));
		assertEquals("1", one("select count(*) from MESSAGE_INFO_DSPC where MobileTelePhone = '" + phone + "' and SucFlag = '3'"));
	}

	@Test
	public void uploadedImageIsStoredUnderTheImageRootAndRecorded() throws Exception {
		String apply = "IU" + System.nanoTime();
		// The multipart body is written by hand. Each part opens with -- and the boundary, headers
		// end at a blank line, lines end in CRLF, and the closing boundary has a trailing --.
		String b = "----b006";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"ApplySerialNO\"\r\n\r\n" + apply + "\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"Suffix\"\r\n\r\njpg\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"image02\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"
				+ "--" + b + "--\r\n";
		String out = mvc.perform(post("/imageUpload").contentType("multipart/form-data; boundary=" + b).content(body.getBytes("UTF-8")))
				.andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
		assertEquals("SUC001", JSON.readValue(out, Map.class).get("RetCode"));
		// SubTypeNo '02' matches the digits of the file part's name, image02. DocumentID holds the
		// path of the stored file, whose bytes must equal the content of the part.
		String path = one("select DocumentID from ECM_PAGE where ObjectNo = '" + apply + "' and SubTypeNo = '02'");
		assertEquals("JPEGDATA", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8"));
	}

	@Test
	public void approvalStatusFromTheChannelUpdatesTheApplicationAndIsLogged() throws Exception {
		String apply = "LS" + System.nanoTime();
		sql("insert into APPLY_LOAN_INFO (SerialNo, LoanStatus) values ('" + apply + "', '10')");
		// TYPE 60, with amount 50000 and term 12, must replace status '10' on the application and
		// be recorded with its DETAIL in LOAN_STATUS_CHANGE.
		Map<?, ?> r = call("/loanStatusChange", "{\"APPLYSERIALNO\":\"" + apply + "\",\"TYPE\":\"60\",\"DETAIL\":\"approved\",\"SENDTIME\":\"2026/12/14 11:00:00\",\"APPROVEAMOUNT\":\"50000\",\"APPROVERESULT\":\"01\",\"BUSINESSTYPE\":\"T006\",\"LOANTERM\":\"12\"}");
		assertEquals("SUC001", r.get("RetCode"));
		assertEquals("60 50000 12", one("select LoanStatus || ' ' || ApproveAmount || ' ' || ApproveLoanTerm from APPLY_LOAN_INFO where SerialNo = '" + apply + "'"));
		assertEquals("approved", one("select Detail from LOAN_STATUS_CHANGE where ApplySerialNo = '" + apply + "' and LoanStatus = '60'"));
		// a status the channel may not set is refused
		assertEquals("F00005", call("/loanStatusChange", "{\"APPLYSERIALNO\":\"" + apply + "\",\"TYPE\":\"99\",\"DETAIL\":\"x\",\"SENDTIME\":\"t\"}").get("RetCode"));
	}

	@Test
	public void salesReportSumsTheUsersPutoutsInTheDateRange() throws Exception {
		String user = "RU" + System.nanoTime();
		// Put-outs are 1000 at 2026/11/30, 2500.5 at 2026/12/01 10:00 and 400 at 2026/12/14 18:00.
		// The range 2026/12/01 to 2026/12/14 takes the last two, 2500.5 + 400 = 2900.5, so the end
		// day counts whole, up to 18:00.
		sql("insert into APPLY_LOAN_INFO (SerialNo, UserID, PutoutAmount, PutoutDate) values ('1" + user + "', '" + user + "', 1000, '2026/11/30 09:00:00'), ('2" + user + "', '" + user + "', 2500.5, '2026/12/01 10:00:00'), ('3" + user + "', '" + user + "', 400, '2026/12/14 18:00:00')");
		Map<?, ?> r = call("/putOutAmountQuery", "{\"USERID\":\"" + user + "\",\"BEGINDATE\":\"2026/12/01\",\"ENDDATE\":\"2026/12/14\"}");
		assertEquals("SUC000", r.get("RetCode"));
		assertEquals(2900.5, Double.parseDouble((String) r.get("PUTOUTAMT")), 0.001);
		// An empty body has no USERID and no dates, and gets F00005.
		assertEquals("F00005", call("/putOutAmountQuery", "{}").get("RetCode"));
	}

	@Test
	public void robotRequestIsHandedToTheMicroserviceGateway() throws Exception {
		java.net.URL gw = new java.net.URL(com.velvora.impl.szpab.ei.EnvTools.getProperty("MICROSERVICE_URL"));
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", gw.getPort()), 0);
		// The context "/" catches every path. The stub echoes the path it was called on and the
		// keyword field of the forwarded JSON.
		server.createContext("/", x -> {
			org.json.JSONObject in = new org.json.JSONObject(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] out = new org.json.JSONObject().put("path", x.getRequestURI().getPath()).put("q", in.getString("keyword")).toString().getBytes("UTF-8");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		try {
			// The request has no content type. The keyword nested under parameters must arrive as
			// a top-level field, at the gateway path plus the big-data service suffix.
			String out = mvc.perform(post("/WebRobotRedirect/WebRobotRedirect").content("{\"parameters\":{\"keyword\":\"loan\"}}"))
					.andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
			Map<?, ?> r = JSON.readValue(out, Map.class);
			assertEquals(gw.getPath() + "/bigdataaccessservice/api/BigDataAccessService/get.do", r.get("path"));
			assertEquals("loan", r.get("q"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void partnerAppCreatesAnAssessmentFormWhileTheBranchHasLimit() throws Exception {
		// line keys a new CL_ORG_LIMIT row, and cert is a valid 18-digit ID built as in the intake
		// test.
		String line = "PL" + System.nanoTime(), cert = "11010119900307" + (1000 + (System.nanoTime() / 10 % 9000));
		cert = cert.substring(0, 17) + checkDigit(cert.substring(0, 17));
		// LimitStatus '01' for ORG9 on this line lets the first form through; setting it to '03'
		// later makes the branch refuse.
		sql("insert into CL_ORG_LIMIT (OrgID, LineID, LimitStatus) values ('ORG9', '" + line + "', '01')");
		String body = "{\"crmApplyNo\":\"CRM1\",\"customerName\":\"Feng\",\"mobile\":\"13812345678\",\"authRreason\":\"010\",\"inputOrgId\":\"ORG9\",\"certType\":\"Ind01\",\"certNo\":\"" + cert
				+ "\",\"customerType\":\"01\",\"lineId\":\"" + line + "\",\"partnerName\":\"P\",\"signAddressCode\":\"S1\",\"createdBy\":\"U1\",\"createdDate\":\"2026/12/14\",\"regChannel\":\"KSYL\",\"accountManagerID\":\"M1\",\"accountManagerNO\":\"Mgr\",\"accountManagerPhone\":\"13900000000\",\"accountManagerOrg\":\"ORG9\",\"workAddress\":\"W\",\"residentialAddress\":\"R\",\"primaryProduct\":\"010\"}";
		Map<?, ?> r = call("/createDSPMProfile", body);
		// This endpoint answers under "code" rather than "RetCode" and returns the new form's
		// number in dspmApplyNo. The test uses that number to find the AHEADWILL_INFO row, where
		// authRreason is stored as AuthorReason.
		assertEquals(r.toString(), "SUC000", r.get("code"));
		assertEquals("Feng " + line + " 010", one("select CustomerName || ' ' || LineID || ' ' || AuthorReason from AHEADWILL_INFO where SerialNo = '" + r.get("dspmApplyNo") + "'"));
		// the same person again (on a 177 mobile): refused while the first form is in progress
		Map<?, ?> again = call("/createDSPMProfile", body.replace("13812345678", "17712345678"));
		// Only the mobile number changes, so the match is on the certificate number, and the
		// message must begin with the fixed text the service uses for this case.
		assertTrue(again.toString(), String.valueOf(again.get("message")).startsWith("该客户存在在途业务"));
		// the branch's limit for the line used up: refused
		sql("update CL_ORG_LIMIT set LimitStatus = '03' where LineID = '" + line + "'");
		// This builds a second person. The digit at index 14 becomes '9', or '1' when it already
		// is '9', so it always differs. checkDigit is recomputed so the ID stays valid, and the
		// refusal can then only come from the limit.
		String other = cert.substring(0, 14) + (cert.charAt(14) == '9' ? '1' : '9') + cert.substring(15, 17);
		Map<?, ?> refused = call("/createDSPMProfile", body.replace(cert, other + checkDigit(other)));
		assertEquals("F00001", refused.get("code"));
		assertEquals("合作方机构额度不足，建档失败", refused.get("message"));
	}

	/** A 15-digit ID holds the sex in its last digit. */
	@Test
	public void intakeOfAFifteenDigitIdTakesTheSexFromItsLastDigit() throws Exception {
		long n = System.nanoTime() / 10;
		// The parts '11', four digits from 1000 to 9999, '900307', one digit and '21' make 15
		// characters ending in 1, so Sex must be '1'.
		String certId = "11" + (1000 + n % 9000) + "900307" + (n / 9000 % 10) + "21";
		assertEquals("SUC000", call("/informationCheck", "{\"CustomerName\":\"Qian\",\"CertID\":\"" + certId + "\",\"UserID\":\"U006\",\"CREDITORGID\":\"ORG1\"}").get("RetCode"));
		assertEquals("1", one("select Sex from IND_INFO where CertID = '" + certId + "'"));
	}

	/** A banke booking that asks for the credit report is taken while the bureau holds one under 25 days old. */
	@Test
	public void reformBookingWithARecentCreditReportIsStored() throws Exception {
		String k = "RB" + System.nanoTime();
		java.net.URL gw = new java.net.URL(com.velvora.impl.szpab.ei.EnvTools.getProperty("MICROSERVICE_URL"));
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", gw.getPort()), 0);
		server.createContext("/", x -> {
			// The stub answers every path with one report created now (getTodayNow), so its age is
			// zero days.
			byte[] out = ("{\"RETCODE\":\"SUC000\",\"reportList\":[{\"reportCreateTime\":\"" + com.velvora.are.util.StringFunction.getTodayNow() + "\"}]}").getBytes("UTF-8");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		try {
			Map<?, ?> r = call("/bankeReformCustomerCreated", "{\"SERIALNO\":\"" + k + "\",\"CUSTOMERNAME\":\"Gao\",\"CERTID\":\"C" + k + "\",\"CUSTOMERTYPE\":\"01030\",\"CELLPHONE\":\"13800000000\",\"SALESMANAGER\":\"M1\","
					+ "\"SIGNCENTER\":\"S1\",\"CHANNEL\":\"01\",\"ORGID\":\"ORG1\",\"CHANNELCODE\":\"C1\",\"CERTTYPE\":\"Ind01\",\"BIZSOURCE\":\"B\",\"EMPOWERNO\":\"E1\",\"CREDITTYPE\":\"10\",\"LINEID\":\"L1\"}");
			// The booking carries CREDITTYPE '10', which must be stored on the
			// BANKE_APPOINTMENT_INFO row whose DspcRelativeSerialNo equals SERIALNO.
			assertEquals(r.toString(), "SUC000", r.get("RetCode"));
		} finally {
			server.stop(0);
		}
		assertEquals("10", one("select CreditType from BANKE_APPOINTMENT_INFO where DspcRelativeSerialNo = '" + k + "'"));
	}

	@Test
	public void reportTheScoringPlatformCouldNotParseIsRecorded() throws Exception {
		String apply = "CR" + System.nanoTime();
		// The IsCredit item '1' is merged in, marked in use, before the call.
		sql("merge into CODE_LIBRARY (CodeNo, ItemNo, IsInUse) key (CodeNo, ItemNo) values ('IsCredit', '1', '1')");
		// REPORTRESULT F00009 with an ERRORMSG marks a report that failed to parse, yet the call
		// still answers SUC000 under "code".
		Map<?, ?> r = call("/DSPM_Report_002", "{\"CUSNAME\":\"Chen\",\"CERTTYPE\":\"Ind01\",\"CERTID\":\"X1\",\"FILEPATH\":\"/disp/r/" + apply + ".html\",\"REPORTNO\":\"R1\",\"REPORTCREATETIME\":\"2026/12/14\",\"REPORTRESULT\":\"F00009\",\"ERRORMSG\":\"unreadable\",\"APPLYID\":\"" + apply + "\"}");
		assertEquals("SUC000", r.get("code"));
		// The failure row is found by FILEPATH and holds the customer name in FileName, next to
		// ERRORMSG.
		assertEquals("Chen unreadable", one("select FileName || ' ' || ErrorMsg from CREDIT_UPLOAD_INFO_FAIL where FilePath = '/disp/r/" + apply + ".html'"));
	}

	/** Bank loan receipts (CallDashuController): a receipt is matched to the open put-out of the line by customer name. */
	@Test
	public void loanReceiptIsMatchedToItsPutOut() throws Exception {
		String k = "DS" + System.nanoTime();
		// This is an open put-out (PutOutStatus '0') on a new line and customer name, with the
		// same amount, 8000, and term, 12, that the receipt carries.
		sql("insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerName, LineID, BusinessSum, LoanTerm, PutOutStatus) values ('B" + k + "', 'C" + k + "', 'N" + k + "', 'L" + k + "', 8000, '12', '0')");
		// LoanBillDto is a JSON array sent as a string, because each Java \\\" becomes \" inside
		// the outer JSON string. transDate is in epoch milliseconds, and approveLoanState is '2'
		// with a remark text.
		String bill = "[{\\\"customerName\\\":\\\"N" + k + "\\\",\\\"customerCertID\\\":\\\"110101\\\",\\\"transDate\\\":1765324800000,\\\"loanAmont\\\":8000,\\\"loanTerm\\\":12,\\\"consultFeeCollected\\\":0,\\\"approveLoanState\\\":\\\"2\\\",\\\"remark\\\":\\\"黑名单否决\\\"}]";
		Map<?, ?> r = call("/api/sendLoanBillToDashu.do", "{\"lineId\":\"L" + k + "\",\"LoanBillDto\":\"" + bill + "\"}");
		assertEquals("SUC000", r.get("RetCode"));
		// The DLNK_LOANBILL row takes Bill_No and Contract_Serial from the matched put-out. It
		// also holds Deal_Status 'M', the receipt's state 2, and reason code FK004 for this
		// remark.
		assertEquals("B" + k + " C" + k + " M 2 FK004", one("select Bill_No || ' ' || Contract_Serial || ' ' || Deal_Status || ' ' || Approve_Loan_State || ' ' || Reason_Code from DLNK_LOANBILL where Customer_Name = 'N" + k + "'"));
	}

	/** The mail-delivery result of a put-out (CallDashuController) sets its status and send time. */
	@Test
	public void loanSendResultSetsThePutOutStatus() throws Exception {
		String k = "DR" + System.nanoTime();
		sql("insert into BUSINESS_PUTOUT (SerialNo) values ('" + k + "')");
		// As with the receipts, the DTO is a JSON array inside a string. billNo names the put-out
		// whose Status and SendTime must take FQ and the send time.
		Map<?, ?> r = call("/api/sendLoanSendedResultToDashu.do", "{\"LoanSendedResultDto\":\"[{\\\"billNo\\\":\\\"" + k + "\\\",\\\"loanSendedState\\\":\\\"FQ\\\",\\\"sendedDatetime\\\":\\\"2026/12/14 10:00:00\\\"}]\"}");
		assertEquals("SUC000", r.get("RetCode"));
		assertEquals("FQ 2026/12/14 10:00:00", one("select Status || ' ' || SendTime from BUSINESS_PUTOUT where SerialNo = '" + k + "'"));
	}

	/** The banke uploads (parameters in the query, the file in the multipart body) store the file under the image root. */
	@Test
	public void bankeUploadsStoreTheirFile() throws Exception {
		String b = "----b022";
		byte[] body = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nBANKEJPEG\r\n--" + b + "--\r\n").getBytes("UTF-8");
		// Each URL gets its own apply number. The parameters travel in the query string, and only
		// the file part is in the body.
		for (String url : new String[] { "/bankeImageUpload", "/bankeReformImageUpload" }) {
			String apply = "BK" + System.nanoTime();
			String out = mvc.perform(post(url + "?applySerialNo=" + apply + "&channel=01&suffix=jpg&imageType=02&ISDONE=0").contentType("multipart/form-data; boundary=" + b).content(body))
					.andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
			assertEquals("SUC001", JSON.readValue(out, Map.class).get("RetCode"));
			// The directory is today's date on the system clock in yyyy/MM/dd form. The file name
			// is applySerialNo, an underscore, imageType, a dot, then suffix.
			String day = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
			assertEquals("BANKEJPEG", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/DSPM/ImageFileDSPC/" + day + "/" + apply + "_02.jpg")), "UTF-8"));
		}
	}

	/** The ISDONE=Y upload hands the reservation on (Flag 04) after recording its page. */
	@Test
	public void lastBankeUploadHandsTheReservationOn() throws Exception {
		String k = "BD" + System.nanoTime(), b = "----b035";
		sql("insert into AHEADWILL_INFO (SerialNo, CustomerName, DSPCRelativeSerialNo, Flag) values ('A" + k + "', 'Sun', '" + k + "', '01')");
		byte[] body = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n--" + b + "--\r\n").getBytes("UTF-8");
		// The reservation is looked up by DSPCRelativeSerialNo = applySerialNo, and the response
		// is not checked.
		mvc.perform(post("/bankeImageUpload?applySerialNo=" + k + "&channel=01&suffix=jpg&imageType=02&ISDONE=Y").contentType("multipart/form-data; boundary=" + b).content(body));
		// Flag must be 04. The page must be recorded under the reservation's own SerialNo, A+k,
		// not under applySerialNo, with a DocumentID ending in /k_02.jpg.
		assertEquals("04 A" + k, one("select a.Flag || ' ' || p.ObjectNo from AHEADWILL_INFO a, ECM_PAGE p where a.SerialNo = 'A" + k + "' and p.DocumentID like '%/" + k + "_02.jpg'"));
	}

	/** Product info joins the application's put-out, its balance row and its unpaid past-due terms. */
	@Test
	public void productInfoReadsThePutOutBalanceAndArrears() throws Exception {
		String k = "PI" + System.nanoTime();
		// CertID ties the application to the request. The put-out, with status '1', links by
		// ApplySerialNo, and the balance and repayment rows link by PutOutNo.
		sql("insert into AHEADWILL_INFO (SerialNo, CertID, BusinessSum) values ('" + k + "', 'C" + k + "', 30000)",
			"insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo, BusinessSum, PutOutStatus) values ('B" + k + "', '" + k + "', 20000, '1')",
			"insert into LOAN_BALANCE (PutOutNo, PutOutDate) values ('B" + k + "', '2026/12/01')",
			"insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte,"
				+ " PayInnerInteFine, ActualInnerInteFine, PayOutInteFine, ActualOutInteFine, PayAmount1, ActualPayAmount1) values ('B" + k + "', 1, '2026/12/10', '0', 0, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1800, 0)");
		Map<?, ?> r = call("/getProductinfo", "{\"certId\":\"C" + k + "\"}");
		assertEquals(r.toString(), "SUC000", r.get("code"));
		Map<?, ?> row = (Map<?, ?>) ((List<?>) r.get("data")).get(0);
		// balanceInfo 1900 is the single unpaid term: PayInte 100 plus PayAmount1 1800, with every
		// Actual amount and every other Pay amount zero. loanDate comes from
		// LOAN_BALANCE.PutOutDate.
		assertEquals("2026/12/01 1900 放款通过", row.get("loanDate") + " " + row.get("balanceInfo") + " " + row.get("dspmLoanStatus"));
	}

	/** The automatic credit query records the check's message (a residence but no work address) on the authorization and mails the alarm to the seeded address (TIMERTASKDRIVERDSPC 20171019001). */
	@Test
	public void creditQueryRecordsTheCheckMessage() throws Exception {
		String k = "CQ" + System.nanoTime();
		// FamilyProvinces gives a residence while no work address is set, and RetryCount starts at
		// 0.
		sql("insert into AHEADWILL_INFO (SerialNo, CustomerName, FamilyProvinces) values ('" + k + "', 'Wu', '110000')",
			"insert into CREDIT_AUTHORIZATION (SerialNo, ApplyNo, RetryCount) values ('S" + k + "', '" + k + "', 0)");
		// SmtpSink listens on MAIL_SERVERPORT and collects each message. Try-with-resources closes
		// it even when an assertion fails.
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			call("/AutomatiCreditQuery", "{\"SerialNo\":\"" + k + "\"}");
			// Besides the fixed message, RetryCount on the authorization must rise from 0 to 1.
			assertEquals("建档时需录入单位地址、居住地址，请补充！ 1", one("select Message || ' ' || RetryCount from CREDIT_AUTHORIZATION where ApplyNo = '" + k + "'"));
			// Exactly one alarm is mailed, with ops@localhost in its To header.
			assertEquals(1, smtp.messages.size());
			assertTrue(smtp.messages.get(0).contains("To: ops@localhost"));
		}
	}

	/** The reject reasons of an opinion are named through the catalog's select SelectNewReject1 (/queryVetoreason, /getAccountListInfo): the NewReject item of each code's first four characters. */
	@Test
	public void vetoReasonsNamedThroughTheCatalogSelect() throws Exception {
		String k = "VR" + System.nanoTime();
		// The two NewReject items are reset so their names are known. The opinion's ReasonCode2
		// lists codes between @ signs.
		sql("delete from CODE_LIBRARY where CodeNo = 'NewReject' and ItemNo in ('9710', '9720')",
			"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('NewReject', '9710', 'Income unproven', '1'), ('NewReject', '9720', 'Debt too high', '1')",
			"insert into FLOW_OPINION (SerialNo, ObjectNo, ReasonCode2, PhaseOpinion1) values ('" + k + "', 'A" + k + "', '@971001@971002@972001@', 'no')");
		// 971001 and 971002 both reduce to 9710, and 972001 reduces to 9720, giving two names
		// rather than three, joined with a carriage return.
		Map<?, ?> r = call("/queryVetoreason", "{\"serialNo\":\"" + k + "\",\"objectNo\":\"A" + k + "\"}");
		assertEquals("SUC000", r.get("RetCode"));
		assertEquals("Income unproven\rDebt too high", r.get("reasonName"));
		// the ledger of the application names the reasons of its latest reject opinion the same way
		sql("insert into AHEADWILL_INFO (SerialNo, CertID) values ('A" + k + "', 'X" + k + "')", "insert into BUSINESS_APPLY (SerialNo, ApproveResult) values ('A" + k + "', 'R')",
			"update FLOW_OPINION set ObjectType = 'CBCreditApply', PhaseChoice = '020' where SerialNo = '" + k + "'");
		// With ApproveResult 'R' on the business apply, and the opinion set to CBCreditApply with
		// PhaseChoice '020', the ledger for this CertID finds the opinion.
		r = call("/getAccountListInfo", "{\"paramList\":[{\"certId\":\"X" + k + "\"}]}");
		Map<?, ?> row = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) r.get("outList")).get(0)).get("data")).get(0);
		// The ledger joins the same two names with no separator.
		assertEquals("Income unprovenDebt too high", row.get("rejectReason"));
	}

	/** Repayment info names the application's channel (getChannelName: SALE_CHANNEL.CorpName). */
	@Test
	public void repaymentInfoNamesTheChannel() throws Exception {
		String k = "RI" + System.nanoTime();
		// The chain from certId runs as follows. IND_INFO gives customer I+k, whose put-out
		// (status '1') gives contract C+k. Its RelativeSerialNo is apply A+k, whose Channel H+k
		// names the SALE_CHANNEL row. The balance comes from LOAN_BALANCE by PutOutNo.
		sql("insert into SALE_CHANNEL (ChannelCode, CorpName) values ('H" + k + "', 'Channel " + k + "')",
			"insert into BUSINESS_APPLY (SerialNo, Channel) values ('A" + k + "', 'H" + k + "')",
			"insert into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo) values ('C" + k + "', 'A" + k + "')",
			"insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerID, PutOutStatus) values ('B" + k + "', 'C" + k + "', 'I" + k + "', '1')",
			"insert into IND_INFO (CustomerID, CertID) values ('I" + k + "', 'X" + k + "')",
			"insert into LOAN_BALANCE (PutOutNo, NormalBalance) values ('B" + k + "', 4200)");
		Map<?, ?> r = call("/getDSPMRepaymentInfo", "{\"paramList\":[{\"certId\":\"X" + k + "\"}]}");
		Map<?, ?> row = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) r.get("outList")).get(0)).get("data")).get(0);
		assertEquals("Channel " + k + " 4200", row.get("channel") + " " + row.get("loanBalance"));
	}

	/** A lost-contact task (0030) two hours past its call time goes back to the check (0010), to the same user. */
	@Test
	public void lostContactTaskGoesBackToTheCheck() throws Exception {
		String k = "LR" + System.nanoTime();
		// the call time three hours before now on the business date (the clock the job reads)
		String called = java.time.LocalDateTime.of(java.time.LocalDate.parse(one("select CurDeductDate from PLOAN_SETUP").replace('/', '-')), java.time.LocalTime.now())
				.minusHours(3).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm"));
		// When the clock is before 03:00, LocalDateTime rolls back a day, so called may fall on
		// the day before the business date. Task P is the finished check at 0010, ended at called.
		// Task T, the open lost-contact task at 0030, points to P through RelativeSerialNo.
		sql("insert into USER_INFO (UserID, UserName) values ('U" + k + "', 'Checker')",
			"insert into APPLY_LOAN_INFO (SerialNo, RelationTime, RelationCount) values ('" + k + "', '" + called + "', 1)",
			"insert into FLOW_OBJECT (ObjectType, ObjectNo, FlowNo, PhaseNo) values ('CBInfoConfirmFlow', '" + k + "', 'CBInfoConfirmFlow', '0030')",
			"insert into FLOW_TASK (SerialNo, RelativeSerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo, UserID, UserName, EndTime) values"
				+ " ('P" + k + "', null, 'CBInfoConfirmFlow', '" + k + "', 'CBInfoConfirmFlow', '0010', 'U" + k + "', 'Checker', '" + called + "'),"
				+ " ('T" + k + "', 'P" + k + "', 'CBInfoConfirmFlow', '" + k + "', 'CBInfoConfirmFlow', '0030', 'U" + k + "', 'Checker', null)");
		assertEquals("SUC000", call("/traverseLoseRelation", "{}").get("RetCode"));
		// The new task is the one whose RelativeSerialNo is T. It must be at 0010 under the same
		// user, and the flow object must move to 0010 as well.
		assertEquals("0010 U" + k + " 0010", one("select t.PhaseNo || ' ' || t.UserID || ' ' || o.PhaseNo from FLOW_TASK t, FLOW_OBJECT o where t.RelativeSerialNo = 'T" + k + "' and o.ObjectNo = t.ObjectNo"));
	}
	/** The marketing reward of a MarketingReward user: the first rewardcount applications in the validity get the amount, once. */
	@Test
	public void marketingRewardPaysTheUsersFirstApplications() throws Exception {
		String k = "MR" + System.nanoTime();
		// Adds a business date only when PLOAN_SETUP is empty; the test then uses whatever date
		// the table holds.
		sql("insert into PLOAN_SETUP (CurDeductDate) select '2026/12/15' from dual where not exists (select 1 from PLOAN_SETUP)");
		String day = one("select CurDeductDate from PLOAN_SETUP");
		// The parameter is valid for that single day, with RewardCount 1 and RewardAmount 88. Both
		// applications fall on that day: 1k at 09:00 and 2k at 10:00.
		sql("insert into USER_INFORMATION (ID, UserName, IdentityNumber) values ('U" + k + "', 'Seller', 'C" + k + "')",
			"insert into COMMISION_PARAMETER (SerialNo, ValidityStart, ValidityEnd, RewardCount, RewardAmount, IsCreditCheck, IsSign) values ('P" + k + "', '" + day + "', '" + day + "', 1, 88, '1', '0')",
			"insert into SILENT_USER (SerialNo, UserID, UserType, CommisionSerialNo, InputDate, EndDate) values ('S" + k + "', 'U" + k + "', 'MarketingReward', 'P" + k + "', '" + day + "', '" + day + "')",
			"insert into APPLY_LOAN_INFO (SerialNo, UserID, CustomerID, OrgID, LoanStatus, InputTime) values ('1" + k + "', 'U" + k + "', 'I" + k + "', 'O1', '20', '" + day + " 09:00:00'), ('2" + k + "', 'U" + k + "', 'I" + k + "', 'O1', '20', '" + day + " 10:00:00')");
		assertEquals("SUC000", call("/calcConmission", "{}").get("RetCode"));
		// The second run is not checked, but it must add no row.
		call("/calcConmission", "{}");
		// There is one row, for the earlier application 1k, with the user's IdentityNumber in
		// UCertID and 88 as the amount. With a single row, each max returns that row's value.
		assertEquals("1 1" + k + " C" + k + " 88", one("select count(*) || ' ' || max(SerialNo) || ' ' || max(UCertID) || ' ' || max(cast(RewardAmont as int)) from COMMISION_INFO where UserID = 'U" + k + "' and RewardType = 'MarketingReward'"));
	}
	/** Auto confirmation books the interview and hands the application on by the flow task's number (CB0050: the pre-check). */
	@Test
	public void autoConfirmBooksTheInterviewAndHandsTheApplicationOn() throws Exception {
		String k = "AC" + System.nanoTime();
		// AHEADWILL_INFO and BUSINESS_APPLY both point back to application k. The flow task on the
		// business apply is at CB0050, phase 0060.
		sql("insert into CUSTOMER_INFO (CustomerID, CustomerName, DspcCustomerType) values ('C" + k + "', 'Qian', '0101001')",
			"insert into IND_INFO (CustomerID, FullName, CertType, CertID, MobileTelephone) values ('C" + k + "', 'Qian', 'Ind01', 'ID" + k + "', '13900000003')",
			"insert into APPLY_LOAN_INFO (SerialNo, CustomerID, OrgID, InterviewCenter, ChannelCode) values ('" + k + "', 'C" + k + "', 'ORG1', 'IC1', '1')",
			"insert into AHEADWILL_INFO (SerialNo, IsDSPC, DSPCRelativeSerialNo) values ('AW" + k + "', '1', '" + k + "')",
			"insert into BUSINESS_APPLY (SerialNo, FormerSerialNo, FlowNo) values ('BA" + k + "', '" + k + "', 'CB0052')",
			"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo) values ('FT" + k + "', 'CBCreditApply', 'BA" + k + "', 'CB0050', '0060')");
		assertEquals("SUC000", call("/channelAutoConfirm", "{\"ApplySerialNO\":\"" + k + "\"}").get("RetCode"));
		// The application moves to status 30 and is marked as submitted for interview.
		assertEquals("30 1", one("select LoanStatus || ' ' || IsSubmitInterview from APPLY_LOAN_INFO where SerialNo = '" + k + "'"));
		// The reservation takes Flag 04, the customer name, and the application's InterviewCenter
		// as its SignAddress.
		assertEquals("04 Qian IC1", one("select Flag || ' ' || CustomerName || ' ' || SignAddress from AHEADWILL_INFO where SerialNo = 'AW" + k + "'"));
	}

	/** A sales report or loan listing import is one unit: a row with a bad amount fails the call and leaves none of its rows; a good one commits them all. */
	@Test
	public void aFailedImportLeavesNoneOfItsRows() throws Exception {
		String k = "IM" + System.nanoTime();
		// Each entry holds the URL, the target table, the amount field to spoil, and the field
		// names of one row.
		String[][] imports = {{"/LoanListingQuery", "XWLoanListing", "balance", "baSerialNo CustomerName CertID TopBusinessType BusinessType balance Businesssum Putoutdate Loanterm ManageFeeRate partnername"},
			{"/salesReportQuery", "XWbreakDownList", "Applybusinesssum", "SerialNo preScoreIsOk entryFlag flag inputdate customername CertID Applybusinesssum ApproveBusinessum CreditBusinessum loanterm CustomerType businesstype ApprovalBusinessType PrimaryProduct ExclusiveTypeNo PhaseName CreditStatus PutOutStatus putoutdate Mdate businessrate FinalDate DCCount FJYY BJCOUNT DCBegintime DCEndtime CancelReson partnername"}};
		for (String[] im : imports) {
			org.json.JSONArray data = new org.json.JSONArray();
			for (String no : new String[] {k + "1", k + "2"}) {
				org.json.JSONObject row = new org.json.JSONObject();
				// Every field is "1" except the first, which carries the serial k1 or k2 that the
				// count reads from the table's SerialNo column.
				for (String key : im[3].split(" ")) row.put(key, "1");
				data.put(row.put(im[3].split(" ")[0], no));
			}
			// "abc" in the second row's amount makes perform throw, and no row of either serial
			// may remain.
			data.getJSONObject(1).put(im[2], "abc");
			org.junit.Assert.assertThrows(Exception.class, () -> mvc.perform(post(im[0]).content("{\"data\":" + data + "}")));
			// im[0] is the assertion message, so a failure names the endpoint.
			assertEquals(im[0], "0", one("select count(*) from " + im[1] + " where SerialNo like '" + k + "%'"));
			// With a numeric amount, the same two rows commit, the call answers 200, and both rows
			// are counted.
			data.getJSONObject(1).put(im[2], "2");
			assertEquals(200, mvc.perform(post(im[0]).content("{\"data\":" + data + "}")).andReturn().getResponse().getStatus());
			assertEquals(im[0], "2", one("select count(*) from " + im[1] + " where SerialNo like '" + k + "%'"));
		}
	}

	/** The month's sales sheet has one block per day of the month (the calendar of its CONNECT BY ROWNUM). */
	@Test
	public void salesReportMailHasEveryDayOfTheMonth() throws Exception {
		String k = "SR" + System.nanoTime();
		// month is the business date in yyyy/MM form.
		String month = one("select substr(CurDeductDate, 1, 7) from PLOAN_SETUP");
		// This seeds a level-3 branch in status 1, with one application on channel '0' and one
		// credit-verify task at 0020 on the first day of the month.
		sql("insert into ORG_INFO (OrgID, OrgName, OrgLevel, Status) values ('" + k + "', 'Branch" + k + "', '3', '1')",
			"insert into APPLY_LOAN_INFO (SerialNo, OrgID, ChannelCode) values ('" + k + "', '" + k + "', '0')",
			"insert into FLOW_TASK (SerialNo, ObjectNo, FlowNo, PhaseNo, BeginTime) values ('" + k + "', '" + k + "', 'CBCreditVerifyFlow', '0020', '" + month + "/01 10:00:00')");
		assertEquals("SUC000", call("/sendSaleReportMail", "{}").get("RetCode"));
		// The report file is named by the month's two digits, month.substring(5).
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(new java.io.File("/wls/filesave/document/excel/销售报表" + month.substring(5) + ".xls")).getSheet(0);
		List<Integer> rows = new java.util.ArrayList<>();
		for (int r = 0; r < sheet.getRows(); r++)
			if (("Branch" + k).equals(sheet.getCell(2, r).getContents())) rows.add(r);
		// The branch appears in column 2 twice for each day, so a 31-day month gives 62 rows. The
		// day count comes from YearMonth.
		assertEquals(2 * java.time.YearMonth.parse(month.replace('/', '-')).lengthOfMonth(), rows.size());
		// Column 3 of the first block reads 1: the single task seeded on day 01.
		assertEquals("1", sheet.getCell(3, rows.get(0)).getContents());
	}

	/** The list of reports not parsed yet leaves out those exported within the last half hour; it is mailed to mailadd. */
	@Test
	public void unparsedReportListKeepsTheHalfHourMargin() throws Exception {
		String k = "QA" + System.nanoTime();
		// The business date is combined with the current clock time, as in the lost-contact test.
		java.time.LocalDateTime now = java.time.LocalDateTime.of(java.time.LocalDate.parse(one("select CurDeductDate from PLOAN_SETUP").replace('/', '-')), java.time.LocalTime.now());
		java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
		// The application exported 40 minutes ago lies outside the half-hour margin, and the one
		// exported 20 minutes ago lies inside it. Both have status 20 and ExportFlag 1, and both
		// lead through the referrer to a sales manager, channel and bureau.
		sql("insert into CUSTOMER_INFO (CustomerID, CustomerName) values ('1" + k + "', 'Old" + k + "'), ('2" + k + "', 'New" + k + "')",
			"insert into USER_INFORMATION (ID, Referrer) values ('U" + k + "', 'S" + k + "')",
			"insert into USER_INFO (UserID, UserName) values ('S" + k + "', 'N" + k + "')",
			"insert into SALE_MANAGER_DSPC (SerialNo, SalerName, BelongOrg) values ('M" + k + "', 'N" + k + "', 'B" + k + "')",
			"insert into SALE_CHANNEL (ChannelCode, CorpName) values ('B" + k + "', 'Dept')",
			"insert into QUERY_ORG_CONFIGURE (SerialNo, OrgName) values ('Q" + k + "', 'Bureau')",
			"insert into APPLY_LOAN_INFO (SerialNo, CustomerID, UserID, QueryOrg, LoanStatus, ExportFlag, ExportDate) values ('1" + k + "', '1" + k + "', 'U" + k + "', 'Q" + k + "', '20', '1', '"
					+ now.minusMinutes(40).format(f) + "'), ('2" + k + "', '2" + k + "', 'U" + k + "', 'Q" + k + "', '20', '1', '" + now.minusMinutes(20).format(f) + "')");
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			call("/QueryAutoCreidt", "{}");
			// One mail, addressed to ops@localhost, is sent while the sink listens.
			assertEquals(1, smtp.messages.size());
			assertTrue(smtp.messages.get(0).contains("To: ops@localhost"));
		}
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(new java.io.File("/wls/filesave/document/excel/征信自动解析未处理名单.xls")).getSheet(0);
		StringBuilder b = new StringBuilder();
		// Column 2 of the sheet holds the customer names, collected here into one space-separated
		// string.
		for (jxl.Cell c : sheet.getColumn(2)) b.append(c.getContents()).append(' ');
		assertTrue(b.toString(), b.toString().contains("Old" + k));
		assertTrue(b.toString(), !b.toString().contains("New" + k));
	}
}
