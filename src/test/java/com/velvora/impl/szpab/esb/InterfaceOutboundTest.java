/*
 * Stands up two local HTTP servers at the addresses the bizlets are configured to call: the host
 * ESB URL and the JSON services URL. Both servers record what reaches them. Each test stores a
 * canned reply keyed by service code or request path, runs a bizlet through the runner servlet,
 * then checks the answer, the last recorded request and the rows written. The request lists and
 * reply maps are static and never cleared, so an entry set by one test stays visible to later ones
 * unless removed, as the last test does.
 */
package com.velvora.impl.szpab.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.sun.net.httpserver.HttpServer;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;
import com.velvora.impl.szpab.interfaces.JSONPostClient;

/** Bizlets' calls to the host (ESB, ESBClient.URL) and to the JSON services (json-post.properties), answered here. */
public class InterfaceOutboundTest {
	/**
	 * Every unpacked ESB request in arrival order; tests read the newest one through lastBody.
	 */
	private static final List<CompositeData> esb = new ArrayList<CompositeData>();
	/**
	 * Canned ESB replies keyed by the request's SERVICE_CODE; a code with no entry is answered
	 * with reply("F").
	 */
	private static final Map<String, CompositeData> esbReplies = new HashMap<String, CompositeData>();
	/**
	 * The latest JSON body received at each request path; a second call to the same path
	 * overwrites the first.
	 */
	private static final Map<String, JSONObject> json = new HashMap<String, JSONObject>();
	/**
	 * Reply bodies by request path; a path with no entry is answered with an empty JSON object.
	 */
	private static final Map<String, String> jsonReplies = new HashMap<String, String>();
	private static HttpServer host, services;

	@BeforeClass
	public static void start() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('IOT-ORG', 'Outbound branch', '9102')");
			st.executeUpdate("merge into CUSTOMER_INFO (CustomerID, MFCustomerID) key (CustomerID) values ('IOT-C1', 'MF-OLD')");
			st.executeUpdate("delete from CIF_RELEVANCE where MFSerialNo = 'IOT-MF1'");
			st.executeUpdate("insert into CIF_RELEVANCE (SerialNo, MFSerialNo, CustomerID, Flag) values ('IOT-R1', 'IOT-MF1', 'IOT-C1', '1')");
			st.executeUpdate("merge into AHEADWILL_INFO (SerialNo, CertID) key (SerialNo) values ('IOT-A1', 'ID-IOT-1')");
			// A setup row is added only when the table is empty, so an existing date is left
			// alone.
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			// The organisation cache is loaded after the merge on this same connection, so it can
			// include the seeded MainFrameOrgId 9102 and branch name.
			OrgInfoConfig.loadConfig(true, c);
		}
		OCIConfig.loadOCIConfig();
		JSONConfig.loadOCIConfig(true);
		JSONPostClient.loadJSONConfig(true);

		Properties env = new Properties();
		try (InputStream in = InterfaceOutboundTest.class.getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties")) { env.load(in); }
		URL bus = new URL(env.getProperty("ESBClient.URL"));
		// Binding to the host and port of ESBClient.URL from SZPAB_EI_ENV.properties routes the
		// bizlets' host calls to this handler.
		host = HttpServer.create(new InetSocketAddress(bus.getHost(), bus.getPort()), 0);
		host.createContext(bus.getPath(), ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			// Each request is unpacked, recorded, and answered with the packed reply for its
			// SERVICE_CODE.
			CompositeData request = CompositeDataUtil.unpack(body.toByteArray());
			esb.add(request);
			CompositeData reply = esbReplies.get(ESBInstance.getValue(request, "SERVICE_CODE"));
			byte[] out = CompositeDataUtil.pack(reply == null ? reply("F", new String[0]) : reply);
			// The exact byte length is sent as the content length before the body is written.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		host.start();

		Properties post = new Properties();
		try (InputStream in = InterfaceOutboundTest.class.getClassLoader().getResourceAsStream("json-post.properties")) { post.load(in); }
		URL svc = new URL(post.getProperty("dsqs_url"));
		services = HttpServer.create(new InetSocketAddress(svc.getHost(), svc.getPort()), 0);
		// An HttpServer context answers every path that begins with its own, so the handler
		// records and replies by the full request path.
		services.createContext(svc.getPath(), ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			String path = ex.getRequestURI().getPath();
			json.put(path, new JSONObject(body.toString("UTF-8")));
			byte[] out = jsonReplies.getOrDefault(path, "{}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		services.start();
	}

	@AfterClass
	public static void stop() {
		// A delay of zero gives open exchanges no time to finish before the servers close.
		host.stop(0);
		services.stop(0);
	}

	/** A host reply: RET_STATUS in SYS_HEAD, the name/value pairs in BODY. */
	private static CompositeData reply(String status, String... body) {
		CompositeData sys = new CompositeData();
		sys.addField("RET_STATUS", str(status));
		// RET_MSG is ok for S and refused for anything else. reply("F") with no pairs is the
		// default answer and gives an empty BODY.
		sys.addField("RET_MSG", str("S".equals(status) ? "ok" : "refused"));
		CompositeData b = new CompositeData();
		// Body items come in name/value pairs, so reply("S", "ACCT_NAME", "x") yields one BODY
		// field.
		for (int i = 0; i < body.length; i += 2) b.addField(body[i], str(body[i + 1]));
		CompositeData cd = new CompositeData();
		cd.addStruct("SYS_HEAD", sys);
		cd.addStruct("BODY", b);
		return cd;
	}

	/**
	 * Wraps a value in a string-typed field; reply and the account array in the last test build
	 * all their fields with it.
	 */
	private static Field str(String v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}

	/**
	 * Returns the body whatever the HTTP status, after prefixing the class name with the
	 * com.velvora.app.lending.bizlets package.
	 */
	private static String runBizlet(String className, String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.lending.bizlets." + className);
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		return response.getContentAsString();
	}

	private static CompositeData lastBody() {
		// Reads the newest recorded ESB request's BODY; before any call the list is empty and
		// index -1 throws.
		return esb.get(esb.size() - 1).getStruct("BODY");
	}

	/**
	 * Returns the first column of the first row, or null when the query finds nothing.
	 */
	private static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** ASMAIN0070: the account of another bank's transfer is checked; its name and branch come from the host. */
	@Test
	public void transferAccountNameComesFromTheHost() throws Exception {
		esbReplies.put("0200200000070", reply("S", "ACCT_NAME", "Zhang San", "BRANCH_ID", "9102"));
		String r = runBizlet("GetTransferAccountName", "TransferAccountNo", "6222000011112222", "BankInFlag", "OUT",
				"CurUserID", "IOT-U", "CurOrgID", "IOT-ORG");
		// The answer joins the status, the host's account name and an org name. BRANCH_ID 9102
		// from the reply matches IOT-ORG's seeded MainFrameOrgId, which gives Outbound branch.
		assertEquals("S@Zhang San@Outbound branch", r);
		assertEquals("6222000011112222", lastBody().getField("ACCT_NO").strValue());
		assertEquals("RMB", lastBody().getField("CCY").strValue());
		assertEquals("10", lastBody().getField("PER_PAGE_NUM").strValue());
	}

	/** ASMAIN1420: the transfer account is checked at the host branch of the given org; a refusal passes the message on. */
	@Test
	public void transferAccountCheckSendsTheHostBranch() throws Exception {
		esbReplies.put("0200200001420", reply("S", "ACCT_NAME", "Li Si"));
		assertEquals("S@Li Si", runBizlet("CheckTransferAccountNo", "TransferAccountNo", "IOT-ACC-1", "TransferOrgID", "IOT-ORG"));
		// TransferOrgID IOT-ORG is sent to the host as its MainFrameOrgId, 9102.
		assertEquals("9102", lastBody().getField("BRANCH_ID").strValue());
		assertEquals("IOT-ACC-1", lastBody().getField("ACCT_NO").strValue());
		// Swapping in a refusal for the same code shows the answer becomes status@RET_MSG, here
		// F@refused.
		esbReplies.put("0200200001420", reply("F"));
		assertEquals("F@refused", runBizlet("CheckTransferAccountNo", "TransferAccountNo", "IOT-ACC-2", "TransferOrgID", "IOT-ORG"));
	}

	/** 930 (ECIF): two customer numbers are merged; the customer is pointed at the kept number and the answer is written to its relevance row. */
	@Test
	public void customerMergeWritesTheEcifAnswer() throws Exception {
		esbReplies.put("0200200000930", reply("S", "FLAG", "2", "REMARK", "merged", "CLIENT_NO", "MF-NEW"));
		assertEquals("S", runBizlet("JoinApplicant", "MFSerialno", "IOT-MF1", "MFCifID", "MF-OLD", "NewMFCifID", "MF-NEW",
				"CustomerID", "IOT-C1", "PhaseNo", "P1", "UserID", "IOT-U"));
		// The request names the old number as CLIENT_NO and the new one as CLIENT_NO1.
		assertEquals("MF-OLD", lastBody().getField("CLIENT_NO").strValue());
		assertEquals("MF-NEW", lastBody().getField("CLIENT_NO1").strValue());
		// The customer row keeps MF-OLD, the number sent as CLIENT_NO.
		assertEquals("MF-OLD", one("select MFCustomerID from CUSTOMER_INFO where CustomerID = 'IOT-C1'"));
		// The relevance row gets the reply's FLAG and REMARK, the caller's UserID and the reply's
		// CLIENT_NO, giving 2|merged|IOT-U|MF-NEW.
		assertEquals("2|merged|IOT-U|MF-NEW", one("select Status || '|' || Remark || '|' || SendSerID || '|' || ClientNo from CIF_RELEVANCE where MFSerialNo = 'IOT-MF1'"));
	}

	/** GetQueueNo (queue machine): the request carries the channel and the caller's values; the bizlet answers the reply. */
	@Test
	public void queueNumberIsDrawnFromTheQueueMachine() throws Exception {
		jsonReplies.put("/json/api/dsqs/getQueueNo", "{\"code\":\"0000\",\"QueueNo\":\"A012\"}");
		assertEquals("A012", new JSONObject(runBizlet("GetQueueNo", "UserId", "IOT-U", "Node", "N1", "OrgId", "IOT-ORG", "PhoneNo", "13900000009", "IsCall", "1")).getString("QueueNo"));
		JSONObject sent = json.get("/json/api/dsqs/getQueueNo");
		// The channel DSPM is not among the caller's parameters; the phone number and org are.
		assertEquals("DSPM", sent.getString("Channel"));
		assertEquals("13900000009", sent.getString("PhoneNo"));
		assertEquals("IOT-ORG", sent.getString("OrgId"));
	}

	/** CheckReportLevel (report service): the applicant's certificate is sent; the bizlet answers the reply. */
	@Test
	public void reportLevelIsAskedForTheApplicantsCertificate() throws Exception {
		jsonReplies.put("/json/DSPS/DSPS_Q_001", "{\"RETCODE\":\"SUC000\",\"ISOK\":\"1\"}");
		assertEquals("1", new JSONObject(runBizlet("QueryCustomerScoreLevel", "SerialNo", "IOT-A1")).getString("ISOK"));
		assertEquals("ID-IOT-1", json.get("/json/DSPS/DSPS_Q_001").getString("CERTID"));
		// Only the presence of CHANNEL is checked, not its value.
		assertTrue(json.get("/json/DSPS/DSPS_Q_001").has("CHANNEL"));
	}

	/** 106 (SMS through ESBInstance.signalMessage): a change's approver gets the template its bill kind chooses, with the customer's name. */
	@Test
	public void changeNoticeSmsReachesTheHost() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from LOAN_CHANGEAPPLY where ChangeSerialNo = '9106'");
			st.executeUpdate("insert into LOAN_CHANGEAPPLY (ChangeSerialNo, CustomerID, ApprovePhone) values ('9106', 'IOT-C1', '13900000106')");
			st.executeUpdate("update CUSTOMER_INFO set CustomerName = 'Lin Wei' where CustomerID = 'IOT-C1'");
		}
		esbReplies.put("0200200000106", reply("S"));
		// Counting requests before the call lets the next assertion prove the bizlet made exactly
		// one host call.
		int sent = esb.size();
		assertEquals("1", runBizlet("SendPhoneMessage11", "CustomerID", "IOT-C1", "BillKind", "10", "ChangeSerialNo", "9106"));
		assertEquals(sent + 1, esb.size());
		assertEquals("13900000106", lastBody().getField("PHONE_NO").strValue());
		// Bill kind 10 chooses this template code.
		assertEquals("YH_DK130716002", lastBody().getField("MESSAGE_TEMPLATE_CODE").strValue());
		// The customer name reaches the host as the first parameter of the first message's
		// template array.
		CompositeData para = lastBody().getArray("MESSAGE_ARRAY").getStruct(0).getArray("TEMPLATE_PARA_ARRAY").getStruct(0);
		assertEquals("name Lin Wei S007", para.getField("PARA_NAME").strValue() + " " + para.getField("PARA_VALUE").strValue() + " " + para.getField("FIELD_TYPE").strValue());
	}

	/** 303 (ECIF, body from BODY_303's SelectSQL and the where clause ESBInstance.createCustomerECIF hands it): a customer without an ECIF number goes out with its Ind_Info row and the caller's organisation and user; the number that comes back is stored. */
	@Test
	public void newEcifCustomerCarriesItsIndInfoRow() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into IND_INFO (CustomerID, FullName, CertType, CertID, Sex, Birthday) key (CustomerID) values ('IOT-C303', 'Zhao Liu', 'Ind01', 'ID-IOT-303', '2', '1988/08/08')");
			// Deleting the customer row leaves IOT-C303 with no ECIF number, so the bizlet has to
			// ask the host for one.
			st.executeUpdate("delete from CUSTOMER_INFO where CustomerID = 'IOT-C303'");
		}
		esbReplies.put("0200200000303", reply("S", "CLIENT_NO", "MF-303"));
		assertEquals("MF-303", runBizlet("UpdateOrCreateApplicant", "CustomerID", "IOT-C303", "UserID", "IOT-U", "OrgID", "IOT-ORG"));
		assertEquals("IOT-C303 Zhao Liu Ind01 ID-IOT-303 2 1988/08/08", lastBody().getField("CUSTOMERID").strValue() + " " + lastBody().getField("FULLNAME").strValue() + " "
				+ lastBody().getField("CERTTYPE").strValue() + " " + lastBody().getField("CERTID").strValue() + " " + lastBody().getField("SEX").strValue() + " " + lastBody().getField("BIRTHDAY").strValue());
		assertEquals("IOT-ORG IOT-U", lastBody().getField("ORGID").strValue() + " " + lastBody().getField("USERID").strValue());
		// The CLIENT_NO from the reply is written back as the customer's MFCustomerID.
		assertEquals("MF-303", one("select MFCustomerID from CUSTOMER_INFO where CustomerID = 'IOT-C303'"));
	}

	/** ASMAIN0060 (ECIF): a card whose credit account (8101) is listed before its daily-gold account (8104) gets no deposit-offset account. */
	@Test
	public void depositOffsetRefusedWhenDailyGoldFollowsTheCreditAccount() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from FINACING_ACCOUNT where CustomerID = 'I765-C1' or FinacingAccNo = 'I765-A1'");
			st.executeUpdate("merge into CUSTOMER_INFO (CustomerID, CertType, CertID, MFCustomerID) key (CustomerID) values ('I765-C1', 'Ind01', 'I765-ID1', 'I765-MF1')");
		}
		// The ECIF reply lists the credit account 8101 before the daily-gold account 8104, and
		// both hold the same card I765-CARD1.
		CompositeData ecif = reply("S", "END_FLAG", "Y");
		com.dc.eai.data.Array accounts = new com.dc.eai.data.Array();
		for (String[] a : new String[][] {{"8101", "I765-A1"}, {"8104", "I765-A2"}}) {
			CompositeData card = new CompositeData();
			card.addField("CARD_NO", str("I765-CARD1"));
			com.dc.eai.data.Array cards = new com.dc.eai.data.Array();
			cards.addStruct(card);
			CompositeData account = new CompositeData();
			account.addField("BUSS_TYPE", str(a[0]));
			account.addField("ACCT_NO", str(a[1]));
			account.addArray("CARD_ARRAY", cards);
			accounts.addStruct(account);
		}
		// The account list goes into the reply's BODY beside END_FLAG.
		ecif.getStruct("BODY").addArray("ACCT_ARRAY", accounts);
		esbReplies.put("0200200000060", ecif);
		try {
			// The bizlet must answer code 1000 followed by its message.
			assertEquals("1000@已经开通日日生金业务！", runBizlet("InsertFinacingAccount", "FinacingAccNo", "I765-A1",
					"CustomerID", "I765-C1", "BeginDate", "2026/12/14", "FinacingAccCardNo", "I765-CARD1"));
		} finally {
			// Removing the reply in finally keeps it out of later tests, which would otherwise get
			// it for service 0200200000060.
			esbReplies.remove("0200200000060");
		}
	}
}

