/*
 * Tests that bizlets run after the web start (InitSystemConfig) post their transactions to a host
 * played by a JDK HttpServer. start() seeds an org, a user and the business date, then runs the
 * web start. It then binds the server to the host, port and path of ESBClient.URL. The server
 * unpacks each request into received and replies with a success SYS_HEAD, adding a BODY for two
 * service codes. Each test clears received and calls a bizlet through RunBizletServlet. It then
 * checks the service codes, the request bodies and the rows left in the "als" database. The server
 * is stopped once, after all tests.
 */
package com.velvora.account.write;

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
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.sun.net.httpserver.HttpServer;
import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;
import com.velvora.biz.rs.InitSystemConfig;
import com.velvora.impl.szpab.esb.CompositeDataUtil;
import com.velvora.impl.szpab.esb.ESBInstance;

/** The web start loads the transaction codes' posting classes (CODE_LIBRARY 'TransID'); bizlets post through them to the host (ESBClient.URL), answered here. */
public class PostingCodeStartTest {
	/**
	 * Requests are kept in arrival order and tests index them by position, so each test clears the
	 * list before it calls a bizlet.
	 */
	private static final List<CompositeData> received = new ArrayList<CompositeData>();
	private static HttpServer host;

	@BeforeClass
	public static void start() throws Exception {
		// MainFrameOrgId 9103 of PCS-ORG is the BRANCH_ID the capital release test expects; the
		// business date is inserted only if PLOAN_SETUP is empty.
		sql("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('PCS-ORG', 'Remitting branch', '9103')",
			"merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('PCS-U1', 'Clerk', 'PCS-ORG')",
			"insert into PLOAN_SETUP (CurDeductDate) select '2026/12/14' from dual where not exists (select 1 from PLOAN_SETUP)");
		// The web start runs before the server exists; it loads the posting classes the bizlets
		// use.
		new InitSystemConfig().init(new MockServletConfig());

		Properties env = new Properties();
		try (InputStream in = PostingCodeStartTest.class.getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties")) { env.load(in); }
		// The bus URL is read from the same properties file, so binding to its host and port puts
		// the stub where the bizlets' client sends.
		URL bus = new URL(env.getProperty("ESBClient.URL"));
		host = HttpServer.create(new InetSocketAddress(bus.getHost(), bus.getPort()), 0);
		host.createContext(bus.getPath(), ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read before it is unpacked.
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			CompositeData request = CompositeDataUtil.unpack(body.toByteArray());
			received.add(request);
			CompositeData sys = new CompositeData();
			sys.addField("RET_STATUS", str("S"));
			sys.addField("RET_CODE", str("000000"));
			// The sequence number counts received after the add, so the first request after a
			// clear gets "H-PCS1", which the capital release test finds stored.
			sys.addField("SERV_SEQ_NO", str("H-PCS" + received.size()));
			CompositeData reply = new CompositeData();
			reply.addStruct("SYS_HEAD", sys);
			// Only the two codes below get a BODY; every other code is answered with SYS_HEAD
			// alone.
			Object code = ESBInstance.getValue(request, "SERVICE_CODE");
			if ("0200200000070".equals(code)) { // a margin account opened before the business day, stopped (43)
				CompositeData status = new CompositeData(), acct = new CompositeData(), answer = new CompositeData();
				status.addField("ACCT_STATUS", str("43"));
				acct.addArray("ACCT_PROPERTY_ARRAY", rows(status));
				answer.addArray("ACCT_ARRAY", rows(acct));
				answer.addField("ACCT_OPEN_DATE", str("20000101"));
				reply.addStruct("BODY", answer);
			} else if ("0200200000025".equals(code)) { // the trial: principal and interest 1000.50, the account may close
				CompositeData answer = new CompositeData();
				answer.addField("FLAG", str("Y"));
				answer.addField("ACCT_CLOSE_BALANCE", dbl(1000.5));
				answer.addField("AVAIL_BALANCE", dbl(1000));
				reply.addStruct("BODY", answer);
			}
			// The reply is packed and sent with status 200 and its exact length.
			byte[] out = CompositeDataUtil.pack(reply);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		host.start();
	}

	@AfterClass
	public static void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		host.stop(0);
	}

	/**
	 * Runs the statements in order on one "als" connection, which is closed afterwards.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	private static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			// Returns the first column of the first row, or null when the query finds no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Builds a POST for the bizlet class under com.velvora.app.lending.bizlets; nameValues
	 * alternate name and value, and an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static MockHttpServletResponse runBizlet(String className, String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.lending.bizlets." + className);
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The servlet is called directly with mock objects, without a container.
		new RunBizletServlet().service(request, response);
		return response;
	}

	private static Field str(String v) {
		// A string field 40 long with scale 0.
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}

	private static Field dbl(double v) {
		// A double field 17 long with 2 decimals.
		Field f = new Field(new FieldAttr(FieldType.getEnum("double"), 17, 2));
		f.setValue(v);
		return f;
	}

	/**
	 * Wraps one row as a one-element array, the form the stub's replies nest.
	 */
	private static Array rows(CompositeData row) {
		Array a = new Array();
		a.addStruct(row);
		return a;
	}

	/** An approved change releasing a margin (ChangeApproveExecute; BAIL_INFO IsRelease '1', Status '20'): a demand margin
	 *  (BailBaseRate '000') is transferred to its release account (0430), tried (0025) and its account closed (0690); a
	 *  fixed one (another EX_BailBaseRate item) is unstopped (0050), tried and withdrawn (0090). Both end released (30). */
	@Test
	public void approvedChangeReleasesDemandAndFixedMargins() throws Exception {
		// Each margin lists its number, its BailBaseRate and the expected codes; each code is
		// SERVICE_CODE from index 9, so "0200200000070" gives "0070".
		String[][] margins = { { "1", "000", "0070 0430 0025 0690" }, { "2", "301", "0070 0050 0025 0090" } };
		received.clear();
		for (String[] m : margins) {
			String n = m[0];
			sql("merge into BUSINESS_PUTOUT (SerialNo, OperateOrgID, OperateUserID) key (SerialNo) values ('PCS-MP" + n + "', 'PCS-ORG', 'PCS-U1')",
				"delete from BAIL_INFO where SerialNo = 'PCS-BL" + n + "'",
				"delete from LOAN_CHANGE where RelativeSerialNo = 'PCS-CH" + n + "'",
				"insert into BAIL_INFO (SerialNo, ObjectNo, ObjectType, Status, IsRelease, BailSum, ChangeSum, ReleaseSum, BailAccount, BailReleaseAccount, BailBaseRate, BailCurrency)"
						+ " values ('PCS-BL" + n + "', 'PCS-MP" + n + "', 'SWPutOutApply', '20', '1', 1000, 1000, 1000, 'BAIL-00" + n + "', 'REL-00" + n + "', '" + m[1] + "', 'RMB')",
				"insert into LOAN_CHANGE (ChangeSerialNo, ObjectType, ObjectNo, Status, RelativeSerialNo) values ('PCS-LC" + n + "', 'BailInfo', 'PCS-BL" + n + "', '2', 'PCS-CH" + n + "')");
			// from marks this bizlet's first request, since received is cleared only once before
			// the loop.
			int from = received.size();
			assertEquals("true", runBizlet("ChangeApproveExecute", "SerialNo", "PCS-CH" + n, "UserID", "PCS-U1").getContentAsString());
			StringBuilder codes = new StringBuilder();
			for (CompositeData r : received.subList(from, received.size())) codes.append(codes.length() > 0 ? " " : "").append(((String) ESBInstance.getValue(r, "SERVICE_CODE")).substring(9));
			assertEquals(m[2], codes.toString());
			assertEquals("30", one("select Status from BAIL_INFO where SerialNo = 'PCS-BL" + n + "'"));
		}
		// Index 3 is the fourth request overall, margin 1's 0690, after its 0070, 0430 and 0025.
		CompositeData closing = received.get(3).getStruct("BODY");
		CompositeData pair = closing.getArray("TRANSFER_ARRAY").getStruct(0);
		assertEquals("REL-001", pair.getField("IN_ACCT_NO").strValue());
		// 1000.5 is the ACCT_CLOSE_BALANCE the stub gave in reply to the trial.
		assertEquals(1000.5, pair.getField("AMT").doubleValue(), 0.001);
		assertEquals(1000, closing.getArray("ACCT_ARRAY").getStruct(0).getField("CORPUS_BALANCE").doubleValue(), 0.001);
	}

	/** Releasing a supervised deposit remits it (ZJJGHK, CapitalControlInfo0): buyer debited, remittee credited, at the branch's host org. */
	@Test
	public void capitalReleaseRemitsThroughItsSeededClass() throws Exception {
		// The guaranty leads to its contract, whose bar code PCS-BAR1 the CAPITALCONTROL_INFO row
		// carries as RelativeBarCode.
		sql("merge into GUARANTY_RELATIVE (ObjectType, ObjectNo, GuarantyID) key (ObjectNo, GuarantyID) values ('CBContractApply', 'PCS-BC1', 'PCS-G1')",
			"merge into BUSINESS_CONTRACT (SerialNo, Flag2, Bar_Code_No) key (SerialNo) values ('PCS-BC1', '1', 'PCS-BAR1')",
			"delete from CAPITALCONTROL_INFO where SerialNo = 'PCS-CC1'",
			"delete from MISSION_CONTROL where ControlSerialNo = 'PCS-CC1RSL'",
			"insert into CAPITALCONTROL_INFO (SerialNo, DecontrolType, RelativeBarCode, TransferStatus, Flag, Remittee, BelongOrg, BuyerAccountNo, RemitteeNo, TransSum, Currency, RemitteeAccountCheck)"
					+ " values ('PCS-CC1', '01', 'PCS-BAR1', '03', '2', '01', 'PCS-ORG', 'BUY-001', 'REM-001', 2500, 'RMB', '1')");
		received.clear();
		String answer = runBizlet("DecontrolCapital", "GuarantyID", "PCS-G1", "ManStatus", "03", "UserID", "PCS-U1").getContentAsString();
		assertTrue(answer, answer.startsWith("S@"));

		assertEquals(1, received.size());
		assertEquals("0200200000200", ESBInstance.getValue(received.get(0), "SERVICE_CODE"));
		CompositeData body = received.get(0).getStruct("BODY");
		// 9103 is the MainFrameOrgId of PCS-ORG, the deposit's BelongOrg.
		assertEquals("9103", body.getField("BRANCH_ID").strValue());
		CompositeData pair = body.getArray("TRANSFER_ARRAY").getStruct(0);
		assertEquals("BUY-001", pair.getField("OUT_ACCT_NO").strValue());
		assertEquals("REM-001", pair.getField("IN_ACCT_NO").strValue());
		assertEquals(2500, pair.getField("AMT").doubleValue(), 0.001);
		String seq = one("select SerialNo from TRANS_RELATIVE where ObjectNo = 'PCS-CC1' and TransID = 'ZJJGHK'");
		// The stub's SERV_SEQ_NO for this first request, "H-PCS1", is stored with "@NODATA@" after
		// it.
		assertEquals("H-PCS1@NODATA@", one("select RelativeSerialNo from TRANS_RELATIVE where SerialNo = '" + seq + "'"));
		// TransferStatus moves from the seeded 03 to 06.
		assertEquals("06", one("select TransferStatus from CAPITALCONTROL_INFO where SerialNo = 'PCS-CC1'"));
	}

	/** A code the tree gives no class for (TransFeePay's SWFYHK) is the bank's to configure: until then it answers the coded message and posts nothing. */
	@Test
	public void aCodeLeftToTheBankAnswersTheCodedMessage() throws Exception {
		sql("merge into ACCT_FEE_INFO (SerialNo, ObjectNo, Status) key (SerialNo) values ('PCS-F1', 'PCS-P1', '0')");
		received.clear();
		MockHttpServletResponse response = runBizlet("TransFeePay", "SerialNo", "PCS-F1", "UserID", "PCS-U1");
		// The refusal comes back as an HTTP 500 whose message ends with the coded text, and no
		// request reaches the stub.
		assertEquals(500, response.getStatus());
		assertTrue(response.getErrorMessage(), response.getErrorMessage().endsWith("传入的交易码SWFYHK不正确，请确认！"));
		assertEquals(0, received.size());
	}

	/** On the seeded host switch (FCREsbContral 0010 '0', loaded by the web start) a release of a frozen deposit thaws it over 10304, then remits (ZJJGHK); a release type the page does not know is refused. */
	@Test
	public void capitalReleaseOnTheSeededSwitchThawsThenRemits() throws Exception {
		sql("merge into GUARANTY_RELATIVE (ObjectType, ObjectNo, GuarantyID) key (ObjectNo, GuarantyID) values ('CBContractApply', 'PCS-BC2', 'PCS-G2')",
			"merge into BUSINESS_CONTRACT (SerialNo, Flag2, Bar_Code_No) key (SerialNo) values ('PCS-BC2', '1', 'PCS-BAR2')",
			"delete from CAPITALCONTROL_INFO where SerialNo = 'PCS-CC2'",
			"insert into CAPITALCONTROL_INFO (SerialNo, DecontrolType, RelativeBarCode, TransferStatus, Flag, Remittee, BelongOrg, BuyerAccountNo, RemitteeNo, TransSum, Currency, RemitteeAccountCheck, Acct_No)"
					+ " values ('PCS-CC2', '03', 'PCS-BAR2', '03', '1', '01', 'PCS-ORG', 'BUY-002', 'REM-002', 1800, 'RMB', '1', 'FRZ-002')");
		received.clear();
		// ManStatus 09 is answered "N@" before any request is sent.
		assertEquals("N@", runBizlet("DecontrolCapital", "GuarantyID", "PCS-G2", "ManStatus", "09", "UserID", "PCS-U1").getContentAsString());
		assertEquals(0, received.size());

		// ManStatus 02 sends the thaw first, for account FRZ-002, and then the remittance.
		String answer = runBizlet("DecontrolCapital", "GuarantyID", "PCS-G2", "ManStatus", "02", "UserID", "PCS-U1").getContentAsString();
		assertTrue(answer, answer.startsWith("S@"));
		assertEquals(2, received.size());
		assertEquals("0200200010304", ESBInstance.getValue(received.get(0), "SERVICE_CODE"));
		assertEquals("FRZ-002", received.get(0).getStruct("BODY").getArray("CERTIFICATE_ARRAY").getStruct(0).getField("ACCT_NO").strValue());
		assertEquals("0200200000200", ESBInstance.getValue(received.get(1), "SERVICE_CODE"));
		assertEquals("BUY-002", received.get(1).getStruct("BODY").getArray("TRANSFER_ARRAY").getStruct(0).getField("OUT_ACCT_NO").strValue());
		// Flag moves from the seeded '1' to '2' and TransferStatus from 03 to 06.
		assertEquals("2/06", one("select Flag||'/'||TransferStatus from CAPITALCONTROL_INFO where SerialNo = 'PCS-CC2'"));
	}

	/** A transfer contract's repayment (TransferMToTrade, DKZRHK) posts each contract's transfer accounts under its transferee's name and input user; a serial with no transfer account is refused before anything is sent. */
	@Test
	public void transferContractRepaymentPostsUnderItsTransferee() throws Exception {
		sql("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('PCS-TORG', 'Transfer branch', '9104')",
			"delete from ORG_ACCOUNT where OrgID = 'PCS-TORG'",
			"insert into ORG_ACCOUNT (OrgID, AccountNo, AccountType, Currency) values ('PCS-TORG', 'FCR-ICS-1', '12', 'RMB'), ('PCS-TORG', 'ICS-FCR-1', '13', 'RMB')");
		// The web start is run again after the transfer org and its accounts are seeded.
		new InitSystemConfig().init(new MockServletConfig());
		// Each contract has its own transferee and input user, PCS-U1 and PCS-U2, while the
		// request always carries UserID PCS-U1.
		for (String n : new String[] {"1", "2"}) {
			sql("delete from CONTRACT_TRANSFER where TransferContract = 'PCS-TC" + n + "'",
				"delete from PUTOUT_ACCOUNT where SerialNo = 'PCS-TA" + n + "'",
				"delete from TRANS_RELATIVE where ObjectNo = 'PCS-TA" + n + "'",
				"insert into CONTRACT_TRANSFER (SerialNo, TransferContract, TransferOrgID, TransferAccountName, InputUserID) values ('PCS-TS" + n + "', 'PCS-TC" + n + "', 'PCS-TORG', 'Trustee" + n + "', 'PCS-U" + n + "')",
				"insert into PUTOUT_ACCOUNT (SerialNo, ObjectType, ObjectNo, AccountInFlag, AccountOutFlag, AccountOutNo, AccountInNo, Sum, Currency, BankFlagIn)"
						+ " values ('PCS-TA" + n + "', 'DKZRTransfer', 'PCS-TC" + n + "', '1', '1', 'OUT-00" + n + "', 'IN-00" + n + "', 700, 'RMB', 'SDB')");
			received.clear();
			assertEquals("true", runBizlet("TransferMToTrade", "TransferContract", "PCS-TC" + n, "SerialNo", "PCS-TA" + n, "UserID", "PCS-U1",
					"OrgID", "PCS-TORG", "TransDate", "2026/12/14", "TransferOrgID", "PCS-TORG").getContentAsString());
			assertEquals(1, received.size());
			assertEquals("0200200000290", ESBInstance.getValue(received.get(0), "SERVICE_CODE"));
			String seq = one("select SerialNo from TRANS_RELATIVE where ObjectNo = 'PCS-TA" + n + "' and TransID = 'DKZRHK'");
			// For contract 2 the InputUser is "PCS-U2", taken from the contract rather than from
			// the request's UserID.
			assertEquals("PCS-U" + n, one("select InputUser from TRANS_RELATIVE where SerialNo = '" + seq + "'"));
			// Count and largest Remark1 are joined in one string, so two entry rows must share the
			// expected remark.
			assertEquals("2/平安PCS-TOTrustee" + n, one("select count(*)||'/'||max(Remark1) from ENTRY_ARRAY_400 where Seq_No = '" + seq + "'"));
			assertEquals("2026/12/14", one("select LastTransDate from CONTRACT_TRANSFER where TransferContract = 'PCS-TC" + n + "'"));
		}
		received.clear();
		// Serial PCS-TA9 has no PUTOUT_ACCOUNT row.
		String refused = runBizlet("TransferMToTrade", "TransferContract", "PCS-TC1", "SerialNo", "PCS-TA9", "UserID", "PCS-U1",
				"OrgID", "PCS-TORG", "TransDate", "2026/12/15", "TransferOrgID", "PCS-TORG").getContentAsString();
		assertTrue(refused, refused.startsWith("贷款划款出现异常"));
		assertEquals(0, received.size());
		// LastTransDate stays at the first run's 2026/12/14 although this call passed 2026/12/15.
		assertEquals("2026/12/14", one("select LastTransDate from CONTRACT_TRANSFER where TransferContract = 'PCS-TC1'"));
	}
}
