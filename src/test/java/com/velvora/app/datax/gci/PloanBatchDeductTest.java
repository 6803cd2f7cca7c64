package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;
import com.yspay.consts.YspayConfig;

public class PloanBatchDeductTest {
	/** The collection flow through its task file: two loans due on the YS channel get one deduct record each, sent to
	 *  the channel in one batch; every channel unit and the posting units end with status 1. */
	@Test
	public void collectionFlowSendsDueTermsToTheChannel() throws Exception {
		// the KFT unit signs with the merchant key store the settings name (made here, never committed)
		if (!new File("etc/kft-merchant.pfx").exists()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "kft", "-keyalg", "RSA",
					"-dname", "CN=DSPM", "-storetype", "PKCS12", "-keystore", "etc/kft-merchant.pfx", "-storepass", "PFX_PASSWORD",
					"-keypass", "PFX_PASSWORD").inheritIO().start();
			assertEquals(0, p.waitFor());
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from THIRD_DEDUCT where PutOutNo like 'PBD-%'");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'PBD-%'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo like 'PBD-%'");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo like 'PBD-%'");
			st.executeUpdate("delete from CUSTOMER_INFO where CustomerID = 'PBD-CU'");
			st.executeUpdate("delete from BANK_INFO where BankNo = 'PBD-B'");
			st.executeUpdate("delete from FIANCLEKFTDEC_INFO where LineID = 'PBD'");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo in ('YSPayConfig', 'YsThreadConfig')");
			// the YS batch size and the day's last sending time
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute1, BankNo, IsInUse) values ('YSPayConfig', '1', '10', null, '1'), ('YsThreadConfig', '1', '23:59', 'YS', '1')");
			st.executeUpdate("insert into FIANCLEKFTDEC_INFO (LineID, OrgID, DeductMode) values ('PBD', 'PBD-ORG', '5')");
			st.executeUpdate("insert into CUSTOMER_INFO (CustomerID, CertID) values ('PBD-CU', '110101199001011234')");
			st.executeUpdate("insert into BANK_INFO (BankNo, YS_BankCode, YS_BankName) values ('PBD-B', '0102', 'ICBC')");
			for (int k = 1; k <= 2; k++) {
				st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, DeductAccNo, AccountRepayBankID, AuthorizedDebitChannels, IsThirdDeduct) values "
						+ "('PBD-" + k + "', 'PBD-CU', 'Zhao', '622200001111222" + k + "', 'PBD-B', 'YS', '1')");
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LineID, OrgID, LoanStatus) values ('PBD-" + k + "', 'PBD', 'PBD-ORG', '1')");
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte) values "
						+ "('PBD-" + k + "', 1, '2026/12/14', '0', " + (1000 * k) + ", 0, 50, 0, 0, 0, 0, 0)");
			}
		}
		List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
		HttpServer gateway = HttpServer.create(new InetSocketAddress(new URL(YspayConfig.url).getPort()), 0);
		gateway.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			requests.add(JSON.parseObject(body.toString("UTF-8")));
			byte[] b = "{\"msgCode\":\"R2131\",\"resultBusiState\":\"00\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		});
		gateway.start();
		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-deduct.xml").start());
		} finally {
			gateway.stop(0);
		}

		assertEquals(1, requests.size());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select PutOutNo, ATM, Corp, Inte, BatchNo from THIRD_DEDUCT where PutOutNo like 'PBD-%' order by PutOutNo");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBD-" + k, rs.getString(1));
				assertEquals(1000 * k + 50, rs.getDouble(2), 0.001);
				assertEquals(1000 * k, rs.getDouble(3), 0.001);
				assertEquals(50, rs.getDouble(4), 0.001);
			}
		}
	}
}
