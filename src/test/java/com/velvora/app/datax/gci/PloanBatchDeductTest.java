package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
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
	 *  the channel in one batch; two loans due on the ZL channel get theirs split at the bank's limit (1500) and each part
	 *  sent to the channel, its deducted total all its parts; every channel unit and the posting units end with status 1. */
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
			st.executeUpdate("delete from THIRD_DEDUCT_DETAIL where PutOutNo like 'PBD-%'");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'PBD-%'");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo like 'PBD-%'");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo like 'PBD-%'");
			st.executeUpdate("delete from CUSTOMER_INFO where CustomerID = 'PBD-CU'");
			st.executeUpdate("delete from BANK_INFO where BankNo in ('PBD-B', 'PBD-ZB')");
			st.executeUpdate("delete from THIRD_DEDUCT_SPLIT where InstitutionID = 'ZL' and BankCode = 'PBD8'");
			st.executeUpdate("delete from FIANCLEKFTDEC_INFO where LineID = 'PBD'");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo in ('YSPayConfig', 'YsThreadConfig', 'ZLThreadConfig')");
			// the YS batch size and the day's last sending time
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute1, BankNo, IsInUse) values ('YSPayConfig', '1', '10', null, '1'), ('YsThreadConfig', '1', '23:59', 'YS', '1'), ('ZLThreadConfig', '1', '23:59', 'ZL', '1')");
			st.executeUpdate("insert into FIANCLEKFTDEC_INFO (LineID, OrgID, DeductMode) values ('PBD', 'PBD-ORG', '5')");
			st.executeUpdate("insert into CUSTOMER_INFO (CustomerID, CertID) values ('PBD-CU', '110101199001011234')");
			st.executeUpdate("insert into BANK_INFO (BankNo, YS_BankCode, YS_BankName) values ('PBD-B', '0102', 'ICBC')");
			// the ZL side: the repaying bank's code and name, and the channel's limit a deduction for that bank
			st.executeUpdate("insert into BANK_INFO (BankNo, BankCardNo, BankCode, BankName) values ('PBD-ZB', 'ZB', 'PBD8', '招商银行')");
			st.executeUpdate("insert into THIRD_DEDUCT_SPLIT (InstitutionID, BankCode, BankName, LimitedAmt, Status) values ('ZL', 'PBD8', '招商银行深圳分行', 1500, '1')");
			for (String z : new String[] { "", "Z" }) // PBD-1, PBD-2 on YS; PBD-Z1, PBD-Z2 on ZL
				for (int k = 1; k <= 2; k++) {
					st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, DeductAccNo, AccountRepayBankID, AuthorizedDebitChannels, IsThirdDeduct) values "
							+ "('PBD-" + z + k + "', 'PBD-CU', 'Zhao', '622200001111222" + k + "', '" + ("".equals(z) ? "PBD-B', 'YS'" : "PBD-ZB', 'ZL'") + ", '1')");
					st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LineID, OrgID, LoanStatus) values ('PBD-" + z + k + "', 'PBD', 'PBD-ORG', '1')");
					st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte) values "
							+ "('PBD-" + z + k + "', 1, '2026/12/14', '0', " + (1000 * k) + ", 0, 50, 0, 0, 0, 0, 0)");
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
		// the ZL channel where the settings name it: each request's data (transData, Base64), answered as paid
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("etc/sendMasage.properties")) { settings.load(in); }
		List<String> zlRequests = new CopyOnWriteArrayList<String>();
		HttpServer zl = HttpServer.create(new InetSocketAddress(new URL(settings.getProperty("ZL_PaySendUrl")).getPort()), 0);
		zl.createContext("/", ex -> {
			for (String field : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&"))
				if (field.startsWith("transData="))
					zlRequests.add(new String(Base64.getDecoder().decode(URLDecoder.decode(field.substring(10), "UTF-8")), "UTF-8"));
			byte[] b = "respCode=RC00|respDesc=ok".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		});
		zl.start();
		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-deduct.xml").start());
		} finally {
			gateway.stop(0);
			zl.stop(0);
		}

		assertEquals(1, requests.size());
		// ZL: 1050 in one part, 2050 in two (1500 and 550), amounts in cents
		List<String> sent = new ArrayList<String>();
		for (String r : zlRequests)
			sent.add(r.replaceAll(".*cardNo=([^|]*).*", "$1") + " " + r.replaceAll(".*transAmt=([^|]*).*", "$1") + " " + r.replaceAll(".*bankCode=([^|]*).*", "$1"));
		Collections.sort(sent);
		assertEquals(Arrays.asList("6222000011112221 105000 0PBD8", "6222000011112222 150000 0PBD8", "6222000011112222 55000 0PBD8"), sent);
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select PutOutNo, ATM, Corp, Inte, BatchNo from THIRD_DEDUCT where PutOutNo like 'PBD-%' order by PutOutNo");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBD-" + k, rs.getString(1));
				assertEquals(1000 * k + 50, rs.getDouble(2), 0.001);
				assertEquals(1000 * k, rs.getDouble(3), 0.001);
				assertEquals(50, rs.getDouble(4), 0.001);
			}
			// each loan's deducted total holds all its parts (the send unit runs on one thread)
			rs = st.executeQuery("select PutOutNo, DeductFlag, DeductTotalAmt from THIRD_DEDUCT where PutOutNo like 'PBD-Z%' order by PutOutNo");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBD-Z" + k + " 1 " + (1000 * k + 50), rs.getString(1) + " " + rs.getString(2) + " " + Math.round(rs.getDouble(3)));
			}
		}
	}
}
