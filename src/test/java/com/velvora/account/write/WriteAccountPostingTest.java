/*
 * Checks how the posting class registered for TransID WAP-FK sends a serial's seeded entries over
 * the service bus, with the bus answered by a local HTTP server. post seeds the database, reloads
 * configuration and starts the server on the host, port and path of ESBClient.URL. It then runs
 * EntryImmediately and stops the server. The server decodes each request it gets and appends it to
 * received, which the tests inspect together with what the posting wrote back to
 * TRANS_RELATIVE.RelativeSerialNo.
 */
package com.velvora.account.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.sun.net.httpserver.HttpServer;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.ARE;
import com.velvora.biz.rs.InitSystemConfig;
import com.velvora.impl.szpab.esb.CompositeDataUtil;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;

/** Posting of a put-out's host entries (ASMAIN0200) to the service bus address of the settings (ESBClient.URL), answered here. */
public class WriteAccountPostingTest {
	/**
	 * Every request the server decoded, in arrival order. JUnit 4 builds a new instance for each
	 * test method, so each test starts with an empty list.
	 */
	private final List<CompositeData> received = new ArrayList<CompositeData>();

	/** Seeds one pair of entries of each bank (PAB: the host, SDB) under serNo and posts them; the host answers the posting of service with status/code, the rest with success. */
	private void post(String serNo, String banks, String service, String status, String code) throws Exception {
		// Shared rows use merge so reruns don't fail on duplicate keys. This serial's rows are
		// deleted before insertion so leftovers from an earlier run are not posted again.
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('WAP-ORG', 'Posting branch', '9101')");
			// Maps TransID WAP-FK to PutOutAcc. The first test expects Attribute1 ST01 back as
			// STATEMENT_NO.
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute, IsInUse, Attribute1) key (CodeNo, ItemNo)"
					+ " values ('TransID', 'WAP-FK', 'com.velvora.account.write.execute.PutOutAcc', '1', 'ST01')");
			st.executeUpdate("delete from ENTRY_ARRAY_400 where Seq_No = '" + serNo + "'");
			st.executeUpdate("delete from TRANS_RELATIVE where SerialNo = '" + serNo + "'");
			st.executeUpdate("insert into TRANS_RELATIVE (SerialNo, TransID) values ('" + serNo + "', 'WAP-FK')");
			// banks is a comma list, so "PAB,SDB" seeds four rows. For each bank, entry 1 debits
			// LOAN-001 and entry 2 credits SAVE-001, both for 1000.50.
			for (String bank : banks.split(","))
				st.executeUpdate("insert into ENTRY_ARRAY_400 (Seq_No, BankFlag, ENTRY_SERIAL_NO, CCY, DR_CR_FLAG, RED_FLAG, CARD_OR_ACCT_NO, TRAN_AMT, TRAN_DATE, ENTRY_NUM, TRAN_ORG, TRAN_TYPE_SDB, OTHERRAC)"
						+ " values ('" + serNo + "', '" + bank + "', '1', 'CNY', 'D', 'B', 'LOAN-001', '1000.50', '2026/12/14', '2', 'WAP-ORG', 'SDB01', 'OTHER-9'),"
						+ " ('" + serNo + "', '" + bank + "', '2', 'CNY', 'C', 'B', 'SAVE-001', '1000.50', '2026/12/14', '2', 'WAP-ORG', 'SDB01', 'OTHER-9')");
			// A PLOAN_SETUP row is inserted only when the table is empty, so an existing row is
			// left as it is.
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			// Reloads organisation config from this connection so the merged WAP-ORG row is seen;
			// the tests expect its MainFrameOrgId 9101 as BRANCH_ID.
			OrgInfoConfig.loadConfig(true, c);
		}
		new InitSystemConfig().init(new MockServletConfig()); // the web start loads the posting classes
		OCIConfig.loadOCIConfig();
		java.util.Properties env = new java.util.Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties")) { env.load(in); }
		// The server binds to exactly the host, port and path the bus client calls, so postings
		// reach it with no other configuration.
		java.net.URL bus = new java.net.URL(env.getProperty("ESBClient.URL"));
		HttpServer host = HttpServer.create(new InetSocketAddress(bus.getHost(), bus.getPort()), 0);
		host.createContext(bus.getPath(), ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			CompositeData request = CompositeDataUtil.unpack(body.toByteArray());
			received.add(request);
			// Only requests whose SERVICE_CODE equals service get the test's status and code.
			// Every other request, reversals included, gets S and 000000.
			boolean posting = service.equals(ESBInstance.getValue(request, "SERVICE_CODE"));
			CompositeData sys = new CompositeData();
			sys.addField("RET_STATUS", str(posting ? status : "S"));
			sys.addField("RET_CODE", str(posting ? code : "000000"));
			sys.addField("SERV_SEQ_NO", str("H-77"));
			// Numbers replies by the count of requests so far, so the first reply carries C-1.
			// Tests expect it as REVERSAL_SEQ_NO and in the written-back serial.
			sys.addField("CONSUMER_SEQ_NO", str("C-" + received.size()));
			CompositeData reply = new CompositeData();
			reply.addStruct("SYS_HEAD", sys);
			byte[] out = CompositeDataUtil.pack(reply);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		host.start();
		try {
			TransactionScheduale.getIWriteAccount("WAP-FK").EntryImmediately(serNo, "WAP-ORG", "U1");
		} finally {
			// Stops the server even when posting throws, so the port is free for the next test.
			host.stop(0);
		}
	}

	/**
	 * Reads the RelativeSerialNo written back for serNo. The value is null when the posting wrote
	 * nothing.
	 */
	private static String relative(String serNo) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select RelativeSerialNo from TRANS_RELATIVE where SerialNo = '" + serNo + "'")) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void postsThePabEntriesAndWritesTheHostSerialBack() throws Exception {
		post("WAP-S1", "PAB", "0200200000200", "S", "000000");
		assertEquals(1, received.size());
		CompositeData body = received.get(0).getStruct("BODY");
		assertEquals("9101", body.getField("BRANCH_ID").strValue());
		assertEquals("ST01", body.getField("STATEMENT_NO").strValue());
		CompositeData pair = body.getArray("TRANSFER_ARRAY").getStruct(0);
		assertEquals("LOAN-001", pair.getField("OUT_ACCT_NO").strValue());
		assertEquals("SAVE-001", pair.getField("IN_ACCT_NO").strValue());
		assertEquals(1000.50, pair.getField("AMT").doubleValue(), 0.001);
		// Host-only posting: the reply's SERV_SEQ_NO H-77 fills the first slot, NODATA the second,
		// each followed by @.
		assertEquals("H-77@NODATA@", relative("WAP-S1"));
	}

	@Test
	public void aHostTimeoutIsReversedAndNothingIsWrittenBack() throws Exception {
		post("WAP-S2", "PAB", "0200200000200", "F", "330135");
		// Two requests: the posting that was answered F with code 330135, and the reversal request
		// that follows it.
		assertEquals(2, received.size());
		assertEquals("0200200000210", ESBInstance.getValue(received.get(1), "SERVICE_CODE"));
		// The reversal names C-1, the consumer serial of the first reply.
		assertEquals("C-1", received.get(1).getStruct("BODY").getField("REVERSAL_SEQ_NO").strValue());
		assertEquals("9101", received.get(1).getStruct("BODY").getField("BRANCH_ID").strValue());
		assertNull(relative("WAP-S2"));
	}

	/** SDB entries alone go out as one ASMAIN0290 posting with its header and every entry (account, amount, debit/credit); the host's serial is written back after NODATA for the host. */
	@Test
	public void postsTheSdbEntriesWithTheirAmountsAndAccounts() throws Exception {
		post("WAP-S3", "SDB", "0200200000290", "S", "000000");
		assertEquals(1, received.size());
		assertEquals("0200200000290", ESBInstance.getValue(received.get(0), "SERVICE_CODE"));
		CompositeData body = received.get(0).getStruct("BODY");
		assertEquals("9101 N CNY OTHER-9", body.getField("BRANCH_ID").strValue() + " " + body.getField("REVERSAL_FLAG").strValue()
				+ " " + body.getField("CCY").strValue() + " " + body.getField("COUNTER_ACCT_NO").strValue());
		com.dc.eai.data.Array entries = body.getArray("TRAN_LIST_ARRAY");
		assertEquals(2, entries.size());
		for (int i = 0; i < 2; i++) {
			CompositeData e = entries.getStruct(i);
			assertEquals((i == 0 ? "LOAN-001 D" : "SAVE-001 C") + " SDB01 9101", e.getField("ACCT_NO").strValue() + " " + e.getField("CR_DR_FLAG").strValue()
					+ " " + e.getField("BUSS_TYPE").strValue() + " " + e.getField("SUB_BRANCH_ID").strValue());
			assertEquals(1000.50, e.getField("TRAN_AMT").doubleValue(), 0.001);
		}
		// SDB-only posting: NODATA is first, and the second slot holds C-1, the consumer serial of
		// the only reply.
		assertEquals("NODATA@C-1@", relative("WAP-S3"));
	}

	/** Host and SDB entries whose SDB posting times out after the host posted them: the host posting is reversed once. */
	@Test
	public void anSdbTimeoutReversesTheHostPostingOnce() throws Exception {
		post("WAP-S4", "PAB,SDB", "0200200000290", "F", "330135");
		// Counts requests with the reversal service code seen in the second test. Both banks are
		// seeded, and only the SDB posting gets F.
		int hostReversals = 0;
		for (CompositeData request : received) {
			if ("0200200000210".equals(ESBInstance.getValue(request, "SERVICE_CODE"))) hostReversals++;
		}
		assertEquals(1, hostReversals);
	}

	/**
	 * Builds a string field of length 40 for the reply header.
	 */
	private static Field str(String v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}
}
