package com.velvora.account.write;

import static org.junit.Assert.assertEquals;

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

/** A put-out with host (PAB) and SDB entries whose SDB posting times out after the host posted it. */
public class WriteAccountSdbTimeoutTest {
	private final List<CompositeData> received = new ArrayList<CompositeData>();

	@Test
	public void theHostPostingIsReversedOnceWhenTheSdbPostingTimesOut() throws Exception {
		String serNo = "WAT-S1";
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('WAP-ORG', 'Posting branch', '9101')");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute, IsInUse, Attribute1) key (CodeNo, ItemNo)"
					+ " values ('TransID', 'WAP-FK', 'com.velvora.account.write.execute.PutOutAcc', '1', 'ST01')");
			st.executeUpdate("delete from ENTRY_ARRAY_400 where Seq_No = '" + serNo + "'");
			st.executeUpdate("delete from TRANS_RELATIVE where SerialNo = '" + serNo + "'");
			st.executeUpdate("insert into TRANS_RELATIVE (SerialNo, TransID) values ('" + serNo + "', 'WAP-FK')");
			for (String bank : new String[] { "PAB", "SDB" }) {
				st.executeUpdate("insert into ENTRY_ARRAY_400 (Seq_No, BankFlag, ENTRY_SERIAL_NO, CCY, DR_CR_FLAG, RED_FLAG, CARD_OR_ACCT_NO, TRAN_AMT, TRAN_DATE, ENTRY_NUM, TRAN_ORG, TRAN_TYPE_SDB, OTHERRAC)"
						+ " values ('" + serNo + "', '" + bank + "', '1', 'CNY', 'D', 'B', 'LOAN-001', '1000.50', '2026/12/14', '2', 'WAP-ORG', 'SDB01', 'OTHER-9'),"
						+ " ('" + serNo + "', '" + bank + "', '2', 'CNY', 'C', 'B', 'SAVE-001', '1000.50', '2026/12/14', '2', 'WAP-ORG', 'SDB01', 'OTHER-9')");
			}
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			OrgInfoConfig.loadConfig(true, c);
		}
		new InitSystemConfig().init(new MockServletConfig());
		OCIConfig.loadOCIConfig();
		java.util.Properties env = new java.util.Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties")) { env.load(in); }
		java.net.URL bus = new java.net.URL(env.getProperty("ESBClient.URL"));
		HttpServer host = HttpServer.create(new InetSocketAddress(bus.getHost(), bus.getPort()), 0);
		host.createContext(bus.getPath(), ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			CompositeData request = CompositeDataUtil.unpack(body.toByteArray());
			received.add(request);
			// The host posting succeeds; the SDB posting (ASMAIN0290) times out.
			boolean sdbPosting = "0200200000290".equals(ESBInstance.getValue(request, "SERVICE_CODE"));
			CompositeData sys = new CompositeData();
			sys.addField("RET_STATUS", str(sdbPosting ? "F" : "S"));
			sys.addField("RET_CODE", str(sdbPosting ? "330135" : "000000"));
			sys.addField("SERV_SEQ_NO", str("H-77"));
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
			host.stop(0);
		}

		int hostReversals = 0;
		for (CompositeData request : received) {
			if ("0200200000210".equals(ESBInstance.getValue(request, "SERVICE_CODE"))) hostReversals++;
		}
		assertEquals(1, hostReversals);
	}

	private static Field str(String v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}
}
