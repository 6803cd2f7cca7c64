/*
 * Runs the bank-link bizlets through RunBizletServlet, as the pages do, passing ClassName plus
 * name/value parameters and reading the reply text. Some tests call the import services directly
 * inside a Transaction instead. Rows are seeded and checked on the "als" connection, keyed by a
 * System.nanoTime value per test.
 */
package com.seldetia.linkBank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** Bank-link payment plans as the pages run them: hand-matching a plan row to its putout, then syncing (RunBizlet). */
public class PaymentPlanBizletsTest {

	/**
	 * Parameters come in name/value pairs; an odd count makes params[i + 1] throw on the last
	 * name.
	 */
	static String bizlet(String className, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", className);
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		return response.getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Returns the first column of the first row as text, or null when there is no row; counts
	 * therefore come back as strings such as "0".
	 */
	static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void planRowMatchedByHandIsThenSynced() throws Exception {
		String k = "PP" + System.nanoTime(), line = "L" + k;
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The contract links to application A+k and the put-out to the contract. Two plan rows
			// share the bill: the first has the put-out's customer name, the second a different
			// one, and both start with status E.
			st.executeUpdate("insert into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo) values ('C" + k + "', 'A" + k + "')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerName) values ('B" + k + "', 'C" + k + "', 'Qian')");
			st.executeUpdate("insert into DLNK_PAYMENTPLAN (SerialNo, Bill_No, Pay_Term, Customer_Name, Loan_Channel_Code, Deal_Status) values ('" + k + "', 'B" + k + "', 1, 'Qian', '" + line + "', 'E'), ('X" + k + "', 'B" + k + "', 2, 'Other', '" + line + "', 'E')");
		}
		assertEquals("success", bizlet("com.seldetia.linkBank.service.UpdatePaymentPlan", "SerialNo", k, "BillNo", "B" + k, "ContractSerial", "C" + k, "UserID", "U1"));
		// A successful match sets status M and copies the contract's RelativeSerialNo into
		// Apply_No, giving "M A" + k.
		assertEquals("M A" + k, one("select Deal_Status || ' ' || Apply_No from DLNK_PAYMENTPLAN where SerialNo = '" + k + "'"));
		// a row whose customer differs from the putout's is left alone
		bizlet("com.seldetia.linkBank.service.UpdatePaymentPlan", "SerialNo", "X" + k, "BillNo", "B" + k, "ContractSerial", "C" + k, "UserID", "U1");
		assertEquals("E", one("select Deal_Status from DLNK_PAYMENTPLAN where SerialNo = 'X" + k + "'"));
		// Syncing the line moves the matched row from M to S.
		bizlet("com.seldetia.linkBank.service.SyncPaymentPlan", "sLineId", line);
		assertEquals("S", one("select Deal_Status from DLNK_PAYMENTPLAN where SerialNo = '" + k + "'"));
	}

	/** A matched bill whose put-out booking fails (here: its partner has no accounting mode) is rolled back and stays matched for the next run. */
	@Test
	public void matchedLoanBillWhoseBookingFailsStaysMatched() throws Exception {
		String k = "LB" + System.nanoTime();
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The put-out and the already-matched bill (status M) agree on contract, bill number
			// and amount, so only the booking step can fail.
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerName, BusinessSum, PutOutStatus) values ('B" + k + "', 'C" + k + "', 'Sun', 7000, '0')");
			st.executeUpdate("insert into DLNK_LOANBILL (SerialNo, Trans_Date, Customer_Name, Contract_Serial, UplSerial_No, Bill_No, Approve_Loan_State, Loan_Amount, Deal_Status) values ('" + k + "', '2026/12/10', 'Sun', 'C" + k + "', 'U" + k + "', 'B" + k + "', '1', 7000, 'M')");
		}
		// The bizlet still returns its all-synced message even though this bill's booking failed.
		assertEquals("数据全部同步成功！", bizlet("com.seldetia.linkBank.service.SyncLoanBill", "sLineId", "L" + k));
		// The bill stays at M, so the next sync run picks it up again.
		assertEquals("M", one("select Deal_Status from DLNK_LOANBILL where SerialNo = '" + k + "'"));
		// the receipt's batch link is committed before the booking starts
		assertEquals("U" + k, one("select UplSerialNo from BUSINESS_PUTOUT where SerialNo = 'B" + k + "'"));
		// No account row exists for the put-out, so the booking was rolled back.
		assertEquals("0", one("select count(*) from ACCOUNT_INFO where PutOutNo = 'B" + k + "'"));
	}

	/** Two bank loan receipts of one customer without a certificate (CallDashuController's import) are stored unmatched (02), not lost with the import. */
	@Test
	public void loanReceiptsWithoutCertificateAreStoredUnmatched() throws Exception {
		String k = "NC" + System.nanoTime();
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The contract ties the put-out to a customer, and the put-out's name, line, amount
			// and term are the values the bills carry below.
			st.executeUpdate("insert into BUSINESS_CONTRACT (SerialNo, CustomerID) values ('C" + k + "', 'I" + k + "')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerName, LineID, BusinessSum, LoanTerm, PutOutStatus) values ('B" + k + "', 'C" + k + "', 'N" + k + "', 'L" + k + "', 8000, '12', '0')");
		}
		java.util.List<com.seldetia.linkBank.dto.LoanBillDto> bills = new java.util.ArrayList<>();
		// Two identical bills with no certificate number, for the same customer.
		for (int i = 0; i < 2; i++) {
			com.seldetia.linkBank.dto.LoanBillDto b = new com.seldetia.linkBank.dto.LoanBillDto();
			b.setCustomerName("N" + k);
			b.setTransDate(new java.util.Date(0));
			b.setLoanAmont(8000d);
			b.setLoanTerm(12d);
			b.setApproveLoanState("1");
			bills.add(b);
		}
		// The Transaction wraps a fresh "als" connection; disConnect in finally releases it even
		// if the import throws.
		com.velvora.are.sql.Transaction tx = new com.velvora.are.sql.Transaction(ARE.getDBConnection("als"));
		try {
			new ImportLoanBillService().importLoanBillList(bills, tx, "L" + k);
		} finally {
			tx.disConnect();
		}
		// Both bills are expected as stored rows with status E and error status 02.
		assertEquals("2", one("select count(*) from DLNK_LOANBILL where Customer_Name = 'N" + k + "' and Deal_Status = 'E' and Error_Status = '02'"));
	}

	/** A bank's plan for a bill with no loan receipt (CallDashuController's syncRecord, then SyncPaymentPlan2) stays unmatched with its contract. */
	@Test
	public void planOfABillWithoutReceiptStaysUnmatched() throws Exception {
		String k = "PN" + System.nanoTime();
		com.seldetia.linkBank.dto.PaymentPlanDto plan = new com.seldetia.linkBank.dto.PaymentPlanDto();
		plan.setBillNo("B" + k);
		com.velvora.are.sql.Transaction tx = new com.velvora.are.sql.Transaction(ARE.getDBConnection("als"));
		try {
			ImportPayPlanService service = new ImportPayPlanService();
			// syncRecord stores the plan under contract C+k, then SyncPaymentPlan2 tries to match
			// bill B+k on line L+k, which has no loan receipt.
			service.syncRecord(tx, "C" + k, java.util.Collections.singletonList(plan));
			service.SyncPaymentPlan2(tx, "B" + k, "L" + k);
			// The commit is needed because the assertion reads through a different connection.
			tx.conn.commit();
		} finally {
			tx.disConnect();
		}
		// The unmatched plan keeps status E and the contract serial it was stored with.
		assertEquals("E C" + k, one("select Deal_Status || ' ' || Contract_Serial from DLNK_PAYMENTPLAN where Bill_No = 'B" + k + "'"));
	}

	/** A supplement batch is made for put-outs and then sent by a user whose ID is text; both record that user. */
	@Test
	public void supplementBatchIsMadeAndSentByItsUsers() throws Exception {
		String k = "SU" + System.nanoTime();
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("insert into USER_INFO (UserID, UserName, Password) values ('U" + k + "', 'Sender', 'pw')");
			// The user gets a password and a role, and submission later authenticates with that
			// user and password.
			st.executeUpdate("insert into USER_ROLE (UserID, RoleID) values ('U" + k + "', 'DSPMR7777')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, CustomerID) values ('B" + k + "', 'C" + k + "')");
		}
		assertEquals("success", bizlet("com.seldetia.linkBank.service.GenerateSupplementTask", "LineId", "L" + k, "SendTime", "2026/12/14 10:00:00",
				"SendBatchNo", "S" + k, "AddUserAccount", "U" + k, "PutOutNo", "B" + k, "CustomerId", "C" + k));
		// The generated batch number is found by line and adding user, then handed to the submit
		// bizlet.
		String batch = one("select SUPPLEMENT_BATCH_NO from DLNK_SUPPLEMENT_BATCH where LINE_ID = 'L" + k + "' and ADD_USER_ACCOUNT = 'U" + k + "'");
		assertEquals("success", bizlet("com.seldetia.linkBank.service.SubmitSupplementTask", "SupplementBatchNo", batch, "LineId", "L" + k, "UserId", "U" + k, "Password", "pw"));
		// Submission sets the send status to S and records the submitting user as the send
		// account.
		assertEquals("S U" + k, one("select SUPPLEMENT_SEND_STATUS || ' ' || SUPPLEMENT_SEND_ACCOUNT from DLNK_SUPPLEMENT_BATCH where SUPPLEMENT_BATCH_NO = '" + batch + "'"));
	}

	/** The loan bill of a line goes to the bank link with the borrower's school by name (getSchoolName: SCHOOL_DATA). */
	@Test
	public void loanBillSentToTheBankLinkNamesTheSchool() throws Exception {
		String k = "SC" + System.nanoTime();
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("insert into SCHOOL_DATA (SchoolNo, SchoolName) values ('N" + k + "', 'School " + k + "')");
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo) values ('A" + k + "')");
			st.executeUpdate("insert into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo) values ('C" + k + "', 'A" + k + "')");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerID, PutOutStatus, LineID) values ('B" + k + "', 'C" + k + "', 'I" + k + "', '0', 'L" + k + "')");
			// Chains school to customer to put-out to contract to application, so the bill built
			// for line L+k can resolve the school name.
			st.executeUpdate("insert into IND_INFO (CustomerID, SchoolNo) values ('I" + k + "', 'N" + k + "')");
		}
		// The configured URL must carry an explicit port, and its path must end with a slash,
		// since "api/makeFile.do" is appended directly.
		java.net.URL link = new java.net.URL(com.velvora.impl.szpab.ei.EnvTools.getProperty("DASHU_URL"));
		java.util.List<String> sent = new java.util.ArrayList<>();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", link.getPort()), 0);
		// The handler records each request body and replies with a fixed success JSON whose
		// FILE_PATH the bizlet is expected to return.
		server.createContext(link.getPath() + "api/makeFile.do", x -> {
			sent.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] out = "{\"RET_CODE\":\"SUCCESS\",\"RET_MSG\":\"SUCCESS\",\"FILE_PATH\":\"/f.xls\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		try {
			assertEquals("/f.xls", bizlet("com.velvora.app.lending.bizlets.ExcelDownload", "LineID", "L" + k, "OrgID", "O1", "UserID", "U1"));
		} finally {
			// stop(0) in finally frees the port even when the assertion fails.
			server.stop(0);
		}
		// The request body embeds the bill as a JSON string inside JSON, so the school field
		// appears with backslash-escaped quotes.
		assertTrue(sent.get(0), sent.get(0).contains("\\\"schoolName\\\":\\\"School " + k + "\\\""));
	}
}
