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

import org.eclipse.jetty.server.Server;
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
			st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where FileType = '3'");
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

	/** The collection flow on the deduct platform (NEW_ZL) and ZL channels: on each, a loan due (1050) and, after it in the
	 *  same share of rows, a loan whose line has a deduct mode the code does not know (9). That last loan fails and is
	 *  reported; the batch pending before it is still written to THIRD_DEDUCT. */
	@Test
	public void collectionFlowWritesTheBatchBeforeAFailingLastRow() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			for (String t : new String[] { "THIRD_DEDUCT", "THIRD_DEDUCT_DETAIL", "LOAN_BALANCE", "LOANBACK_STATUS" })
				st.executeUpdate("delete from " + t + " where PutOutNo like 'PBN-%'");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo like 'PBN-%'");
			st.executeUpdate("delete from BANK_INFO where BankNo = 'PBN-B'");
			st.executeUpdate("delete from FIANCLEKFTDEC_INFO where LineID in ('PBN', 'PBN9')");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo in ('ThirdThreadConfig', 'ZLThreadConfig')");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute1, BankNo, IsInUse) values ('ThirdThreadConfig', '1', '23:59', 'NEW_ZL', '1'), ('ZLThreadConfig', '1', '23:59', 'ZL', '1')");
			st.executeUpdate("insert into FIANCLEKFTDEC_INFO (LineID, OrgID, DeductMode) values ('PBN', 'PBN-ORG', '5'), ('PBN9', 'PBN-ORG', '9')");
			st.executeUpdate("insert into BANK_INFO (BankNo, BankCardNo, BankCode, BankName) values ('PBN-B', 'NB', 'PBN8', '招商银行')");
			// loan rows in turn NEW_ZL 1, ZL 1, NEW_ZL 2, ZL 2: each channel's two loans fall in the same share of the two threads
			for (int k = 1; k <= 2; k++)
				for (String c : new String[] { "NEW_ZL", "ZL" }) {
					String no = "PBN-" + ("ZL".equals(c) ? "Z" : "") + k;
					st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, DeductAccNo, AccountRepayBankID, AuthorizedDebitChannels, IsThirdDeduct) values "
							+ "('" + no + "', 'PBD-CU', 'Qian', '622200007777888" + k + "', 'PBN-B', '" + c + "', '1')");
					st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LineID, OrgID, LoanStatus) values ('" + no + "', '" + (k == 1 ? "PBN" : "PBN9") + "', 'PBN-ORG', '1')");
					st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte) values "
							+ "('" + no + "', 1, '2026/12/14', '0', 1000, 0, 50, 0, 0, 0, 0, 0)");
				}
		}
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-deduct.xml").start());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select PutOutNo, ATM, Deduct_Channel from THIRD_DEDUCT where PutOutNo like 'PBN-%' order by PutOutNo");
			List<String> written = new ArrayList<String>();
			while (rs.next())
				written.add(rs.getString(1) + " " + Math.round(rs.getDouble(2)) + " " + rs.getString(3));
			assertEquals(Arrays.asList("PBN-1 1050 NEW_ZL", "PBN-Z1 1050 ZL"), written);
			for (String t : new String[] { "LOANBACK_STATUS", "LOAN_BALANCE" })
				st.executeUpdate("delete from " + t + " where PutOutNo like 'PBN-%'");
		}
	}

	/** The collection flow's UnionPay, ZY consulting-fee and ZY deduct-file units: two loans due on UnionPay (YLWL) are
	 *  sent to the UMS service (TradeDef.xml) and recorded; two ZY loans' consulting fees (term 999) are sent to the
	 *  deduct platform, answered paid (30) and under way (20 of 60 taken), and posted with the accounting configuration
	 *  the start loads first; their due terms go into the ZY deduct file (FILE_TRANS, file store, one message
	 *  under the topic CreateBankDeductTopicXay). Left
	 *  out: a UnionPay loan with nothing due, a ZY loan with a deduct under way and a term already in a file. */
	@Test
	public void collectionFlowSendsUnionPayAndZYDeducts() throws Exception {
		if (!new File("etc/DSQHJR.pfx").exists()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "ums", "-keyalg", "RSA",
					"-dname", "CN=DSPM", "-storetype", "PKCS12", "-keystore", "etc/DSQHJR.pfx", "-storepass", "PFX_PASSWORD",
					"-keypass", "PFX_PASSWORD").inheritIO().start();
			assertEquals(0, p.waitFor());
		}
		String zy = "RL20170912000001";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where FileType = '3'");
			for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "TPOS_DEDUCT", "THIRD_DEDUCT", "BACK_BILL" })
				st.executeUpdate("delete from " + t + " where PutOutNo like 'PBU%' or PutOutNo like 'PBZ%'");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo like 'PBU%' or SerialNo like 'PBZ%'");
			st.executeUpdate("delete from SERVICEMESS_INFO where DuebilNo like 'PBU%'");
			st.executeUpdate("delete from FILE_TRANS where Bill_No like 'PBZ%'");
			st.executeUpdate("delete from BANK_INFO where BankNo in ('PBU-B', 'PBZ-B')");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'AreaCode' and ItemNo = 'PBU'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('AreaCode', 'PBU', 'Guangdong', '1')");
			st.executeUpdate("insert into BANK_INFO (BankNo, BankName, BankCode, BankCodeSub) values ('PBU-B', 'ICBC Shenzhen', '102', '102'), ('PBZ-B', '中原银行郑州分行', '313', '31349100')");
			st.executeUpdate("merge into CUSTOMER_INFO (CustomerID, CertID, CertType) key (CustomerID) values ('PBD-CU', '110101199001011234', 'Ind01')");
			st.executeUpdate("merge into IND_INFO (CustomerID, CertID, MobileTelephone) key (CustomerID) values ('PBD-CU', '110101199001011234', '13800000000')");
			for (int k = 1; k <= 3; k++) {
				// UnionPay: 300 and 600 due, the third loan paid
				st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, BankCode, AccountRepayBankID, City, DeductAccNo, AuthorizedDebitChannels, IsThirdDeduct) values "
						+ "('PBU-" + k + "', 'PBD-CU', 'Li" + k + "', '102', 'PBU-B', 'PBU', '622200003333444" + k + "', 'YLWL', '1')");
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, CustomerID, CustomerName, OrgID, LoanStatus, BusinessSum, NormalBalance, OverdueBalance) values ('PBU-" + k + "', 'PBD-CU', 'Li" + k + "', 'PBD-ORG', '1', 5000, 4000, " + (k * 300) + ")");
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, PayOutInte, ActualOutInte, PayAmount1, ActualPayAmount1, PayInnerInteFine, ActualInnerInteFine, PayOutInteFine, ActualOutInteFine) values "
						+ "('PBU-" + k + "', 1, '2026/12/14', '0', " + (k * 300) + ", " + (k == 3 ? 900 : 0) + ", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
				// ZY line: consulting fees 30 and 60 (term 999), a term due 420, the third loan's deduct under way and its term in a file
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, CustomerID, CustomerName, LineID, BankCodeNo, OrgID, LoanStatus, DeductAccNo) values ('PBZ-" + k + "', 'PBD-CU', 'Wang" + k + "', '" + zy + "', '" + zy + "', 'PBD-ORG', '0', '622200005555666" + k + "')");
				st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, CustomerName, AccountInBank, GatheringCardID, OperateOrgID, ApplySerialNo, UplSerialNo, AccountRepayBankID) values "
						+ "('PBZ-" + k + "', 'PBD-CU', 'Wang" + k + "', '中原银行郑州分行', '622200005555666" + k + "', 'PBD-ORG', 'PBZ-" + k + "A', 'PBZ-" + k + "C', '313')");
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, AheadNum, PayDate, PayOffFlag, ConsuleFee, ActualConsuleFee) values ('PBZ-" + k + "', 999, 0, '2027/12/14', '0', " + (k * 30) + ", 0)");
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, DCPayCorp, DCPayInte, DCPayOutFine, DCPayInnerFine, PayAmount1, DCActualCorp, DCActualInte, DCActualOutFine, DCActualInnerFine, ActualPayAmount1, PayOutInteFine, ActualOutInteFine, PayInnerInteFine, ActualInnerInteFine) values "
						+ "('PBZ-" + k + "', 1, '2026/12/14', '0', " + (k * 400) + ", 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
			}
			st.executeUpdate("insert into THIRD_DEDUCT (SerialNo, PutOutNo, DeductFlag) values ('PBZ-3T', 'PBZ-3', '5')");
			st.executeUpdate("insert into FILE_TRANS (Serial, Bill_No, Loan_Term, Deduct_Status) values ('PBZ-3F', 'PBZ-3', '1', '1')");
		}
		// this machine's UMS service, deduct platform (PBZ-1 paid, PBZ-2 under way with 20 taken) and message centre
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("etc/sendMasage.properties")) { settings.load(in); }
		URL single = new URL(settings.getProperty("singleDeductURL"));
		List<String> ums = new CopyOnWriteArrayList<String>(), deducts = new CopyOnWriteArrayList<String>(), messages = new CopyOnWriteArrayList<String>();
		HttpServer host = HttpServer.create(new InetSocketAddress(single.getPort()), 0);
		host.createContext("/ums", ex -> {
			String req = new String(ex.getRequestBody().readAllBytes(), "GBK");
			ums.add(req);
			String sn = req.replaceAll(".*<REQ_SN>([^<]*)</REQ_SN>.*", "$1"), acc = req.replaceAll(".*<ACCOUNT_NO>([^<]*)</ACCOUNT_NO>.*", "$1");
			answer(ex, "<?xml version=\"1.0\" encoding=\"GBK\"?><GZELINK><INFO><TRX_CODE>100004</TRX_CODE><REQ_SN>" + sn + "</REQ_SN><RET_CODE>0000</RET_CODE><ERR_MSG>ok</ERR_MSG></INFO>"
					+ "<BODY><RET_DETAILS><RET_DETAIL><ACCOUNT_NO>" + acc + "</ACCOUNT_NO><RET_CODE>0000</RET_CODE></RET_DETAIL></RET_DETAILS></BODY></GZELINK>");
		});
		host.createContext(single.getPath(), ex -> {
			JSONObject req = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			deducts.add(req.getString("putOutId") + " " + req.getString("amt") + " " + req.getString("bankCode"));
			answer(ex, "PBZ-1".equals(req.getString("putOutId")) ? "{\"code\":\"0000\",\"data\":{\"channel\":\"TL\",\"code\":\"0000\",\"amt\":30}}"
					: "{\"code\":\"0000\",\"data\":{\"channel\":\"TL\",\"code\":\"5555\",\"amt\":20}}");
		});
		host.createContext(new URL(ARE.getProperty("DR_SENDURL")).getPath(), ex -> {
			messages.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			answer(ex, "{\"code\":\"0\"}");
		});
		host.start();
		Server store = ZYBankFileTest.fileStore();
		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-deduct.xml").start());
		} finally {
			store.stop();
			host.stop(0);
		}
		assertEquals(2, ums.size());
		List<String> sorted = new ArrayList<String>(deducts);
		Collections.sort(sorted);
		assertEquals(Arrays.asList("PBZ-1 30.0 31349100", "PBZ-2 60.0 31349100"), sorted);
		// the ZY file once, under the topic the code names for it
		assertEquals(1, messages.stream().filter(m -> "CreateBankDeductTopicXay".equals(JSON.parseObject(m).getString("topic"))).count());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// recorded, then posted by UMSRepayMent (Led_Status 1)
			ResultSet rs = st.executeQuery("select PutOutNo, Amt, Deduct_Channel, DeductFlag, Led_Status from TPOS_DEDUCT where PutOutNo like 'PBU%' order by PutOutNo");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBU-" + k + " " + (k * 300) + " YLWL 1 1", rs.getString(1) + " " + Math.round(rs.getDouble(2)) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
			}
			assertEquals(false, rs.next());
			rs = st.executeQuery("select count(*) from SERVICEMESS_INFO where DuebilNo like 'PBU%' and Ret_Code = '0000'");
			rs.next();
			assertEquals(2, rs.getInt(1));
			// the fees posted (AccFlag 1) with the amounts taken, the term's paid fee and the bills
			rs = st.executeQuery("select PutOutNo, ATM, DeductFlag, AccFlag, AccTotalAmt from THIRD_DEDUCT where PutOutNo in ('PBZ-1', 'PBZ-2') order by PutOutNo");
			rs.next();
			assertEquals("PBZ-1 30 1 1 30", rs.getString(1) + " " + Math.round(rs.getDouble(2)) + " " + rs.getString(3) + " " + rs.getString(4) + " " + Math.round(rs.getDouble(5)));
			rs.next();
			assertEquals("PBZ-2 60 5 1 20", rs.getString(1) + " " + Math.round(rs.getDouble(2)) + " " + rs.getString(3) + " " + rs.getString(4) + " " + Math.round(rs.getDouble(5)));
			rs = st.executeQuery("select PutOutNo, ActualConsuleFee from LOANBACK_STATUS where PutOutNo in ('PBZ-1', 'PBZ-2') and STerm = 999 order by PutOutNo");
			rs.next();
			assertEquals("PBZ-1 30", rs.getString(1) + " " + Math.round(rs.getDouble(2)));
			rs.next();
			assertEquals("PBZ-2 20", rs.getString(1) + " " + Math.round(rs.getDouble(2)));
			rs = st.executeQuery("select Bill_No, Need_Pay_Amount from FILE_TRANS where Bill_No like 'PBZ%' and Serial <> 'PBZ-3F' order by Bill_No");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBZ-" + k + " " + (k * 400 + 20), rs.getString(1) + " " + Math.round(rs.getDouble(2)));
			}
			assertEquals(false, rs.next());
			// the other collection test runs without these hosts, and the ZY file test reads the ZY line: these loans go
			for (String t : new String[] { "LOANBACK_STATUS", "LOAN_BALANCE", "BACK_BILL" })
				st.executeUpdate("delete from " + t + " where PutOutNo like 'PBU%' or PutOutNo like 'PBZ%'");
		}
	}

	private static void answer(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
		byte[] b = body.getBytes("GBK");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(b); }
	}
}
