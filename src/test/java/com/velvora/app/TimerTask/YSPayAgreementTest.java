/*
 * Runs YSPayAgreement through TimeFactory.CreateO on a DBConnection connection, while an HTTP stub
 * on the port of YspayConfig.url plays the payment channel. The stub records each JSON request and
 * accepts only the account 6222000011112222, refusing any other. The test then checks the two
 * requests sent, the agreement columns of both loans and the driver row moved a day on.
 */
package com.velvora.app.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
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
import com.velvora.DBConnection.DBConnection;
import com.velvora.are.ARE;
import com.yspay.consts.YspayConfig;

public class YSPayAgreementTest {
	/** The YS agreement job, run as the poller runs a JAVA row (on the poller's connection), signs each loan with the channel and marks only the loans the channel accepted. */
	@Test
	public void signsAgreementsAndMarksAcceptedLoans() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo like 'YSA-%'");
			st.executeUpdate("delete from CUSTOMER_INFO where CustomerID = 'YSA-CU'");
			st.executeUpdate("delete from BANK_INFO where BankNo = 'YSA-B'");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo in ('YSPayAgreementDateConfig', 'YSTreatyLineLimit')");
			// The date row holds 2026/01/01. The line limit row holds an SQL condition on
			// a.SerialNo (quotes doubled); the check for exactly two requests relies on the
			// selection being limited to the YSA loans.
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute1) values ('YSPayAgreementDateConfig', '1', '2026/01/01'), ('YSTreatyLineLimit', '1', 'and a.SerialNo like ''YSA-%''')");
			st.executeUpdate("insert into CUSTOMER_INFO (CustomerID, CertID) values ('YSA-CU', '110101199001011234')");
			// The bank row supplies the YS bank code, the bank name, and the province and city
			// columns for the loans' repay bank.
			st.executeUpdate("insert into BANK_INFO (BankNo, YS_BankCode, BankName, Capital, Area) values ('YSA-B', '0102', 'ICBC', 'Guangdong', 'Shenzhen')");
			// Two loans of one customer, both put out on 2026/12/01, with different deduct
			// accounts; only YSA-1's account is accepted by the stub.
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID, PutOutStatus, PutOutDate, DeductAccNo, CustomerName, AccountRepayBankID) values "
					+ "('YSA-1', 'YSA-CU', '1', '2026/12/01', '6222000011112222', 'Zhao', 'YSA-B'), ('YSA-2', 'YSA-CU', '1', '2026/12/01', '6222000033334444', 'Zhao', 'YSA-B')");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'YSA-T'");
			// Driver row YSA-T is due at 09:00 on 2026/12/14; the same schedule is passed to
			// CreateO.
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, ExcuteTime, CongigStatus, Status) values ('YSA-T', 'JAVA', 'D', '1', '2026/12/14 09:00:00', '0', '1')");
		}
		List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
		HttpServer gateway = HttpServer.create(new InetSocketAddress(new URL(YspayConfig.url).getPort()), 0);
		gateway.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			JSONObject req = JSON.parseObject(body.toString("UTF-8"));
			requests.add(req);
			// An accepted sign-up gets msgCode R4101 with business state 00; a refused one gets
			// R9001 with code E01.
			String answer = "6222000011112222".equals(req.getString("payerBankAccountNo")) ? "{\"msgCode\":\"R4101\",\"resultBusiState\":\"00\"}" : "{\"msgCode\":\"R9001\",\"code\":\"E01\",\"note\":\"refused\"}";
			byte[] b = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		});
		gateway.start();
		try (Connection conn = new DBConnection().getConn("Loan")) {
			TimeFactory.CreateO(YSPayAgreement.class.getName(), conn, "YSA-T", "D", "1", "2026/12/14 09:00:00");
		} finally {
			gateway.stop(0);
		}
		// One request per loan. Only the first is inspected further: its message code is S4101 and
		// its payee is the configured merchant number.
		assertEquals(2, requests.size());
		assertEquals("S4101", requests.get(0).getString("msgCode"));
		assertEquals(YspayConfig.merchantNo, requests.get(0).getString("orderPayeeUserCode"));
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select YS_Agreement, YSSendOrderNo from BUSINESS_PUTOUT where SerialNo = 'YSA-1'");
			rs.next();
			// The accepted loan is marked Y and is given an order number starting with "YS".
			assertEquals("Y", rs.getString(1));
			assertTrue(rs.getString(2).startsWith("YS"));
			rs = st.executeQuery("select YS_Agreement from BUSINESS_PUTOUT where SerialNo = 'YSA-2'");
			rs.next();
			// The refused loan's agreement column stays null.
			assertNull(rs.getString(1));
			rs = st.executeQuery("select ExcuteTime from TIMERTASKDRIVER where SerialNo = 'YSA-T'");
			rs.next();
			// The next run moves a day on with the time kept: 2026/12/14 09:00:00 becomes
			// 2026/12/15 09:00:00.
			assertEquals("2026/12/15 09:00:00", rs.getString(1));
		}
	}
}
