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

import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.sun.net.httpserver.HttpServer;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.CompositeDataUtil;
import com.velvora.impl.szpab.esb.OCIConfig;

/** Posting of a put-out's host entries (ASMAIN0200) to the service bus address of the settings, answered here. */
public class WriteAccountPostingTest {
	@Test
	public void postsThePabEntriesAndWritesTheHostSerialBack() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('WAP-ORG', 'Posting branch', '9101')");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute, IsInUse, Attribute1) key (CodeNo, ItemNo)"
					+ " values ('TransID', 'WAP-FK', 'com.velvora.account.write.execute.PutOutAcc', '1', 'ST01')");
			st.executeUpdate("delete from ENTRY_ARRAY_400 where Seq_No = 'WAP-S1'");
			st.executeUpdate("delete from TRANS_RELATIVE where SerialNo = 'WAP-S1'");
			st.executeUpdate("insert into TRANS_RELATIVE (SerialNo, TransID) values ('WAP-S1', 'WAP-FK')");
			st.executeUpdate("insert into ENTRY_ARRAY_400 (Seq_No, BankFlag, ENTRY_SERIAL_NO, CCY, DR_CR_FLAG, RED_FLAG, CARD_OR_ACCT_NO, TRAN_AMT, TRAN_DATE, ENTRY_NUM, TRAN_ORG)"
					+ " values ('WAP-S1', 'PAB', '1', 'CNY', 'D', 'B', 'LOAN-001', '1000.50', '2026/12/14', '2', 'WAP-ORG'),"
					+ " ('WAP-S1', 'PAB', '2', 'CNY', 'C', 'B', 'SAVE-001', '1000.50', '2026/12/14', '2', 'WAP-ORG')");
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			OrgInfoConfig.loadConfig(true, c);
			TransactionScheduale.initLoanTransaction(c);
		}
		OCIConfig.loadOCIConfig();
		List<CompositeData> received = new ArrayList<CompositeData>();
		HttpServer host = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
		host.createContext("/esb", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			received.add(CompositeDataUtil.unpack(body.toByteArray()));
			CompositeData sys = new CompositeData();
			sys.addField("RET_STATUS", str("S"));
			sys.addField("RET_CODE", str("000000"));
			sys.addField("SERV_SEQ_NO", str("H-77"));
			CompositeData reply = new CompositeData();
			reply.addStruct("SYS_HEAD", sys);
			byte[] out = CompositeDataUtil.pack(reply);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		host.start();
		try {
			TransactionScheduale.getIWriteAccount("WAP-FK").EntryImmediately("WAP-S1", "WAP-ORG", "U1");
		} finally {
			host.stop(0);
		}
		assertEquals(1, received.size());
		CompositeData body = received.get(0).getStruct("BODY");
		assertEquals("9101", body.getField("BRANCH_ID").strValue());
		assertEquals("ST01", body.getField("STATEMENT_NO").strValue());
		CompositeData pair = body.getArray("TRANSFER_ARRAY").getStruct(0);
		assertEquals("LOAN-001", pair.getField("OUT_ACCT_NO").strValue());
		assertEquals("SAVE-001", pair.getField("IN_ACCT_NO").strValue());
		assertEquals(1000.50, pair.getField("AMT").doubleValue(), 0.001);
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select RelativeSerialNo from TRANS_RELATIVE where SerialNo = 'WAP-S1'")) {
			rs.next();
			assertEquals("H-77@NODATA@", rs.getString(1));
		}
	}

	private static Field str(String v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}
}
