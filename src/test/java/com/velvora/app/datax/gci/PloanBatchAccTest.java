package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.io.File;

import org.eclipse.jetty.server.Server;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PloanBatchAccTest {
	/** The whole nightly accounting flow in a fresh JVM: its first unit loads the accounting configuration, the accrual
	 *  (ConsultInte) turns a term due the day before its pay date, and the later units run to the end, and the
	 *  day's loan snapshot (ConsultBackUpLoanInfo) records the second loan's owner balance (overdue plus normal); the
	 *  credit-line unit sends an active line's balance to the host, whose message definitions the first unit loads; the
	 *  new-bad-loans report counts a third loan's days overdue (a multiple of 10, a plain number of days); the deduct check,
	 *  on the business dates, records and mails a fourth loan's import that differs from its bill and a fifth's that has
	 *  no bill; the overdue classification report counts every loan put out up to the business date. */
	@Test
	public void nightlyFlowLoadsConfigurationAndAccrues() throws Exception {
		seedBook();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// the day's import of a fifth loan (its total amount left empty) from which no bill was posted
			st.executeUpdate("delete from DEDUCT_CHECK_RESULT where PutOutNo = 'PBA-5'");
			st.executeUpdate("delete from IMPORT_BACK_BILL where PutOutNo = 'PBA-5'");
			st.executeUpdate("insert into IMPORT_BACK_BILL (SerialNo, PutOutNo, InputDate, BillStatus, ActualOverdueCorp, ActualInte, ActualInnerInte, ActualOutInte, ActualInnerInteFine, "
					+ "ActualOutInteFine) values ('PBA-5I', 'PBA-5', '" + deductDate + "', '1', 100, 5, 0, 0, 0, 0)");
			st.executeUpdate("delete from OVERDUECLASSIFICATION_REPORT where InputDate = '" + deductDate + "'");
		}
		// the host (ESBClient.URL) to which the credit-line unit (BatchCLBalance) sends each active line's balance
		java.util.Properties env = new java.util.Properties();
		try (java.io.InputStream in = PloanBatchAccTest.class.getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties")) {
			env.load(in);
		}
		java.net.URL bus = new java.net.URL(env.getProperty("ESBClient.URL"));
		List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		HttpServer host = HttpServer.create(new InetSocketAddress(bus.getHost(), bus.getPort()), 0);
		host.createContext(bus.getPath(), ex -> {
			sent.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		host.start();
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-acc.xml").start());
			// the deduct check mails its finding to the notice address (the task file's empty ToAddress)
			assertTrue(smtp.messages.stream().anyMatch(m -> m.contains("To: batch-notice@mail.example")));
		} finally {
			host.stop(0);
		}
		assertTrue(sent.stream().anyMatch(m -> m.contains("PBA-CL")));

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select NormalBalance, OverDueBalance, STerm, PayInte from LOAN_BALANCE where PutOutNo = 'PBA-1'");
			rs.next();
			assertEquals(36000 - 2838.56, rs.getDouble(1), 0.001);
			assertEquals(2838.56, rs.getDouble(2), 0.001);
			assertEquals(2, rs.getInt(3));
			assertEquals(360, rs.getDouble(4), 0.001);
			rs = st.executeQuery("select OverdueBalance, OwnerLoanBalance, BusinessSum, PayStatus from OWNER_LOAN_HISTORY where PutOutNo = 'PBA-2'");
			rs.next();
			assertEquals(200, rs.getDouble(1), 0.001);
			assertEquals(1200, rs.getDouble(2), 0.001);
			assertEquals("10", rs.getString(4));
			assertEquals(5000, rs.getDouble(3), 0.001);
			assertEquals(false, rs.next());
			// ForbidLogin closed the logins at the start; the reminders unit (BatchCreateMsg) opens them again
			// the day report of new bad loans (NewBadLoansReport) counts the third loan's days overdue since its unpaid term
			rs = st.executeQuery("select PayDays from NEWBADLOANS_REPORT where BaSerialNo = 'PBA-3A'");
			rs.next();
			assertEquals(overdueDays, rs.getInt(1));
			rs = st.executeQuery("select Login from PLOAN_SETUP");
			rs.next();
			assertEquals("0", rs.getString(1));
			// the deduct check (BatchDeductCheck, empty CheckDate: the business dates) finds the day's import of 735 against its bill of 685
			rs = st.executeQuery("select BatchDate, Reason from DEDUCT_CHECK_RESULT where PutOutNo = 'PBA-4'");
			rs.next();
			assertEquals(DateTools.getRelativeDate(deductDate, "D", -1), rs.getString(1));
			assertTrue(rs.getString(2).contains("735.0") && rs.getString(2).contains("685.0"));
			assertEquals(false, rs.next());
			// the fifth loan's import without a bill is recorded too
			rs = st.executeQuery("select count(*) from DEDUCT_CHECK_RESULT where PutOutNo = 'PBA-5' and Reason like '%没生成单据%'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			st.executeUpdate("delete from IMPORT_BACK_BILL where PutOutNo = 'PBA-5'");
			// the overdue classification report's total counts the three loans put out up to the business date
			rs = st.executeQuery("select TotalLoanCount from OVERDUECLASSIFICATION_REPORT where InputDate = '" + deductDate + "'");
			rs.next();
			assertEquals(3, rs.getInt(1));
		}
	}

	/** The nightly flow's report, reminder, exchange and credit-query units on two overdue loans of a partner line
	 *  (RL20141128000002) and two loans due in one and three days: the overdue and compensation forecast reports
	 *  (the last forecast backed up), the compensation sheet mailed, the reminders, the day's files with their message
	 *  to the message centre, the BJ partner file's penalties, the early-repayment fees, the credit query list, the
	 *  internal transfer's overdue status; a loan under a group agreement (CommonFlag), a partner row whose application
	 *  has no putout and a loan without a fee method are left out. */
	@Test
	public void nightlyFlowReportsRemindsAndExchanges() throws Exception {
		seedBook();
		String day = deductDate, overdue = DateTools.getRelativeDate(day, "D", -100), line = "RL20141128000002";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			for (String t : new String[] { "LOANBACK_STATUS", "BUSINESS_PUTOUT", "PARTNER_REPAY_TEMP", "LOAN_CREDIT_TEMP", "BACK_BILL" })
				st.executeUpdate("delete from " + t + " where " + (t.startsWith("BUSINESS") ? "SerialNo" : t.startsWith("PARTNER") ? "ApplySerialNo" : "PutOutNo") + " like 'PBN%'");
			st.executeUpdate("delete from CUSTOMERPAY_MESSAGE where CustomerName like 'Qian%'");
			st.executeUpdate("delete from CL_INFO_P where LineID = '" + line + "'");
			st.executeUpdate("insert into CL_INFO_P (LineID, clTypeName, PartnerName, BankInteModle) values ('" + line + "', 'partner line', 'Partner', '1')");
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('PBN', 'PBN branch')");
			st.executeUpdate("merge into IND_INFO (CustomerID, CertID, MobileTelephone) key (CustomerID) values ('PBN-CU', '110101199001011234', '13800000000')");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo in ('SetMessage', 'CreditDateConfig')");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemDescribe, IsInUse) values ('SetMessage', 'PBN', '#CUSTOMERNAME# #DSUM# #DEDUCTACCNO#', '1')");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute1, Attribute2, Attribute3, Attribute4, Attribute5) values ('CreditDateConfig', '01', '" + day.substring(8) + "', '1', '9999', 'PBA', 'Y')");
			st.executeUpdate("delete from BATCHDAICHANGREPORT");
			st.executeUpdate("delete from BATCHDAICHANGREPORT_BACK where PutOutNo = 'PBN-OLD'");
			st.executeUpdate("insert into BATCHDAICHANGREPORT (SerialNo, PutOutNo) values ('PBN-OLD', 'PBN-OLD')");
			for (int k = 1; k <= 5; k++) {
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, CustomerID, CustomerName, PutOutDate, BusinessSum, NormalBalance, OverdueBalance, LoanStatus, OrgID, LineID, BankCodeNo, DeductAccNo, CommonFlag) values "
						+ "('PBN-" + k + "', 'PBN-CU', 'Qian" + k + "', '" + DateTools.getRelativeDate(day, "D", -200) + "', 3000, 1000, " + (k * 100) + ", '0', 'PBN', '" + line + "', 'PBN', '6222000011112222', " + (k == 3 ? "'1'" : "null") + ")");
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte) values ('PBN-" + k + "', 1, '"
						+ (k <= 3 ? overdue : DateTools.getRelativeDate(day, "D", k == 4 ? 1 : 3)) + "', '0', " + (k * 100) + ", 0, 10, 0)");
				st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo, LineID) values ('PBN-" + k + "', 'PBN-" + k + "A', '" + line + "')");
				// a repayment bill posted: the IRR units leave the loan
				st.executeUpdate("insert into BACK_BILL (SerialNo, PutOutNo, BillType, STerm, BillStatus) values ('PBN-" + k + "B', 'PBN-" + k + "', '02', 1, '1')");
			}
			// early repayment of the first two loans (consumer line 1120030): the contract's fee, 2% of 1000 and 2000; the third has no fee method
			st.executeUpdate("delete from FARE_DETAIL where PutOutNo like 'PBN%'");
			st.executeUpdate("delete from AHEAD_DEDUCT_DATA where PutOutNo like 'PBN%'");
			// the product of these loans, defined for their branch (the internal transfer reads its days before the transfer)
			st.executeUpdate("merge into BUSINESS_TYPE (TypeNo, TypeName, IsInUse) key (TypeNo) values ('1120030', 'consumer loan', '1')");
			st.executeUpdate("delete from BUSINESS_DEFINE where TypeNo = '1120030' and OrgID = 'PBN'");
			st.executeUpdate("insert into BUSINESS_DEFINE (TypeNo, OrgID, IsInUse) values ('1120030', 'PBN', '1')");
			st.executeUpdate("delete from LOANBALANCE_RELATIVE where PutOutNo like 'PBN%'");
			st.executeUpdate("update LOAN_BALANCE set BusinessType = '1120030', ContractSerialNo = PutOutNo || 'C', NextPayDate = '" + DateTools.getRelativeDate(day, "D", 10) + "', Currency = '01' where PutOutNo in ('PBN-1', 'PBN-2', 'PBN-3')");
			for (int k = 1; k <= 3; k++) {
				st.executeUpdate("merge into BUSINESS_CONTRACT (SerialNo, BusinessSum, PoundageRate) key (SerialNo) values ('PBN-" + k + "C', " + (k * 1000) + ", 2)");
				st.executeUpdate("insert into AHEAD_DEDUCT_DATA (PutOutNo) values ('PBN-" + k + "')");
				st.executeUpdate("insert into LOANBALANCE_RELATIVE (PutOutNo, FeeMethod) values ('PBN-" + k + "', " + (k == 3 ? "null" : "'01'") + ")");
			}
			// the BJ partner file's penalties of the first two loans, and a row whose application has no putout
			st.executeUpdate("insert into PARTNER_REPAY_TEMP (ApplySerialNo, STerm, InputDate, PayOutInteFine, ActualOutInteFine, PayInnerInteFine, ActualInnerInteFine) values "
					+ "('PBN-1A', 1, '" + day + "', 12, 11, 4, 3), ('PBN-2A', 1, '" + day + "', 22, 21, 6, 5), ('PBN-XA', 1, '" + day + "', 1, 1, 1, 1)");
		}
		new File("target/bankfile").mkdirs();
		List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		java.net.URL centre = new java.net.URL(ARE.getProperty("DR_SENDURL"));
		HttpServer bus = HttpServer.create(new InetSocketAddress(centre.getPort()), 0);
		bus.createContext(centre.getPath(), ex -> {
			messages.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] b = "{\"code\":\"0\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bus.start();
		Server store = ZYBankFileTest.fileStore();
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-acc.xml").start());
			assertTrue(smtp.messages.stream().anyMatch(m -> m.contains("reminder@mail.example")));
			assertTrue(smtp.messages.stream().anyMatch(m -> m.contains("Subject: provision and fee impairment")));
		} finally {
			store.stop();
			bus.stop(0);
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select PutOutNo, Corp, OverdueDate from BATCHOVERDUEREPORT where PutOutNo like 'PBN%' order by PutOutNo");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBN-" + k + " " + (k * 100) + " " + overdue, rs.getString(1) + " " + Math.round(rs.getDouble(2)) + " " + rs.getString(3));
			}
			assertEquals(false, rs.next());
			rs = st.executeQuery("select PutOutNo, CompensatoryDate from BATCHDAICHANGREPORT order by PutOutNo");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBN-" + k + " " + DateTools.getRelativeDate(overdue, "D", 80), rs.getString(1) + " " + rs.getString(2));
			}
			assertEquals(false, rs.next());
			rs = st.executeQuery("select count(*) from BATCHDAICHANGREPORT_BACK where PutOutNo = 'PBN-OLD'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			rs = st.executeQuery("select Flag, Sendmessages from CUSTOMERPAY_MESSAGE where CustomerName like 'Qian%' order by Flag");
			rs.next();
			assertEquals("T-1 Qian4 410.0 2222", rs.getString(1) + " " + rs.getString(2));
			rs.next();
			assertEquals("T-3 Qian5 510.0 2222", rs.getString(1) + " " + rs.getString(2));
			rs = st.executeQuery("select PutOutNo, PayIntePenalty, SPayIntePenalty, PayCompoundInte from LOANBACK_STATUS where PutOutNo in ('PBN-1', 'PBN-2') order by PutOutNo");
			rs.next();
			assertEquals("11 12 3", Math.round(rs.getDouble(2)) + " " + Math.round(rs.getDouble(3)) + " " + Math.round(rs.getDouble(4)));
			rs.next();
			assertEquals("21 22 5", Math.round(rs.getDouble(2)) + " " + Math.round(rs.getDouble(3)) + " " + Math.round(rs.getDouble(4)));
			rs = st.executeQuery("select PutOutNo, PayMoney, PayDate from FARE_DETAIL where PutOutNo like 'PBN%' order by PutOutNo");
			for (int k = 1; k <= 2; k++) {
				rs.next();
				assertEquals("PBN-" + k + " " + (k * 20) + " " + DateTools.getRelativeDate(day, "D", 10), rs.getString(1) + " " + Math.round(rs.getDouble(2)) + " " + rs.getString(3));
			}
			assertEquals(false, rs.next());
			// the internal transfer (InnerTrans, 3001) turns the loans with a past-due term overdue; the fourth is not due
			rs = st.executeQuery("select LoanStatus from LOAN_BALANCE where PutOutNo in ('PBN-1', 'PBN-2', 'PBN-4') order by PutOutNo");
			for (String status : new String[] { "1", "1", "0" }) {
				rs.next();
				assertEquals(status, rs.getString(1));
			}
			rs = st.executeQuery("select PutOutNo from LOAN_CREDIT_TEMP where PutOutNo like 'PBN%' order by PutOutNo");
			rs.next();
			assertEquals("PBN-1", rs.getString(1));
			rs.next();
			assertEquals("PBN-2", rs.getString(1));
			// the later tests run over the book: these loans go, the credit query day is off again
			for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "AHEAD_DEDUCT_DATA" })
				st.executeUpdate("delete from " + t + " where PutOutNo like 'PBN%'");
			st.executeUpdate("update CODE_LIBRARY set Attribute5 = 'N' where CodeNo = 'CreditDateConfig'");
		}
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File("target/bankfile/loanback_status.txt").toPath()), "UTF-8").contains("PBN-1|"));
		assertTrue(messages.stream().anyMatch(m -> m.contains("OverdueTaskUpdateEnd")));
		assertTrue(messages.stream().anyMatch(m -> m.contains("LoanCreditQuery")));
	}

	/** The nightly flow's end closes the trust accounts of entrusted loans paid off a year before the business date
	 *  (BatchDestoryTrustNo, over the host): the first with a closing balance, sent with its transfer to the loan's
	 *  deposit account, the second without; the third, whose closing the host refuses, stays in use. */
	@Test
	public void nightlyFlowClosesPaidOffTrustAccounts() throws Exception {
		seedBook();
		String finish = (Integer.parseInt(deductDate.substring(0, 4)) - 1) + deductDate.substring(4);
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			for (int k = 1; k <= 3; k++) {
				// under a group agreement (CommonFlag), which the flow's IRR units leave out
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, CustomerID, BusinessType, PutOutDate, FinishDate, LoanStatus, OrgID, Currency, ContractSerialNo, BusinessSum, NormalBalance, CommonFlag) values "
						+ "('PBT-" + k + "', 'PBT-C" + k + "', '1190030', '" + DateTools.getRelativeDate(finish, "M", -12) + "', '" + finish + "', '10', 'PBA', '01', 'PBT-" + k + "C', 1000, 0, '1')");
				st.executeUpdate("merge into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo) key (SerialNo) values ('PBT-" + k + "C', 'PBT-" + k + "A')");
				st.executeUpdate("delete from BUSINESS_APPLICANT where ObjectNo = 'PBT-" + k + "A'");
				st.executeUpdate("insert into BUSINESS_APPLICANT (ObjectType, ObjectNo, ApplicantType, ApplicantID) values ('CBCreditApply', 'PBT-" + k + "A', '040', 'PBT-T" + k + "')");
				st.executeUpdate("merge into IND_INFO (CustomerID, TrustBankNo, IsUseBankNo) key (CustomerID) values ('PBT-T" + k + "', 'PBT-ACC" + k + "', '1')");
				st.executeUpdate("merge into BUSINESS_PUTOUT (SerialNo, BusinessType, DunDepositNo) key (SerialNo) values ('PBT-" + k + "', '1190030', 'PBT-DUN" + k + "')");
			}
		}
		// the host: the account's state (0070), its closing (0020: the closing balance) and the closing's transfer (0030)
		java.util.Properties env = new java.util.Properties();
		try (java.io.InputStream in = PloanBatchAccTest.class.getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties")) {
			env.load(in);
		}
		java.net.URL bus = new java.net.URL(env.getProperty("ESBClient.URL"));
		List<com.dc.eai.data.CompositeData> closings = Collections.synchronizedList(new ArrayList<com.dc.eai.data.CompositeData>());
		HttpServer host = HttpServer.create(new InetSocketAddress(bus.getHost(), bus.getPort()), 0);
		host.createContext(bus.getPath(), ex -> {
			com.dc.eai.data.CompositeData request = com.velvora.impl.szpab.esb.CompositeDataUtil.unpack(ex.getRequestBody().readAllBytes());
			String code = (String) com.velvora.impl.szpab.esb.ESBInstance.getValue(request, "SERVICE_CODE");
			String acct = (String) com.velvora.impl.szpab.esb.ESBInstance.getValue(request, "ACCT_NO");
			if (!java.util.Set.of("0200200000070", "0200200000020", "0200200000030").contains(code)) {
				ex.sendResponseHeaders(503, -1);
				ex.close();
				return;
			}
			if ("0200200000030".equals(code)) closings.add(request);
			com.dc.eai.data.CompositeData sys = new com.dc.eai.data.CompositeData(), body = new com.dc.eai.data.CompositeData();
			sys.addField("RET_STATUS", field("0200200000020".equals(code) && "PBT-ACC3".equals(acct) ? "F" : "S"));
			body.addField("SUB_BRANCH_ID", field("9101"));
			body.addField("FLAG", field("Y"));
			com.dc.eai.data.CompositeData row = new com.dc.eai.data.CompositeData();
			row.addField("DEPOSIT_SERIAL_NO", field("1"));
			row.addField("CCY", field("RMB"));
			com.dc.eai.data.Field balance = new com.dc.eai.data.Field(new com.dc.eai.data.FieldAttr(com.dc.eai.data.FieldType.getEnum("double"), 17, 2));
			balance.setValue("PBT-ACC1".equals(acct) ? 1234.56 : 0);
			row.addField("ACCT_CLOSE_BALANCE", balance);
			com.dc.eai.data.Array rows = new com.dc.eai.data.Array();
			rows.addStruct(row);
			body.addArray("ACCT_ARRAY", rows);
			com.dc.eai.data.CompositeData reply = new com.dc.eai.data.CompositeData();
			reply.addStruct("SYS_HEAD", sys);
			reply.addStruct("BODY", body);
			byte[] out = com.velvora.impl.szpab.esb.CompositeDataUtil.pack(reply);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		host.start();
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-acc.xml").start());
		} finally {
			host.stop(0);
		}
		assertEquals(2, closings.size());
		closings.sort(java.util.Comparator.comparing(c -> (String) com.velvora.impl.szpab.esb.ESBInstance.getValue(c, "ACCT_NO")));
		com.dc.eai.data.CompositeData transfer = closings.get(0).getStruct("BODY").getArray("TRANSFER_ARRAY").getStruct(0);
		assertEquals("PBT-DUN1 RMB", transfer.getField("IN_ACCT_NO").strValue() + " " + transfer.getField("CCY").strValue());
		assertEquals(1234.56, transfer.getField("AMT").doubleValue(), 0.001);
		assertEquals(null, closings.get(1).getStruct("BODY").getArray("TRANSFER_ARRAY"));
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select IsUseBankNo from IND_INFO where CustomerID like 'PBT-T%' order by CustomerID");
			for (String flag : new String[] { "0", "0", "1" }) {
				rs.next();
				assertEquals(flag, rs.getString(1));
			}
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo like 'PBT%'");
		}
	}

	/** The flow's BJ plan change (IRRBJChangePlan, flag on for the business date) recomputes a changed plan whose first term is
	 *  still to come from put-out: the loan's fee principal value is the new fee total less the one stored before. */
	@Test
	public void nightlyFlowRecomputesChangedPlanFromPutOut() throws Exception {
		seedBook();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			for (String t : new String[] { "LOANBACK_STATUS", "BUSINESS_PUTOUT", "IRRRATE_CHANGE_LOG" })
				st.executeUpdate("delete from " + t + " where " + (t.startsWith("BUSINESS") ? "SerialNo" : "PutOutNo") + " = 'PBI-1'");
			st.executeUpdate("delete from PARTNER_CHANGEPLAN_TEMP where ApplySerialNo = 'PBI-1A'");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'ChangePlanFlag'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute1, Attribute2) values ('ChangePlanFlag', '1', '1', '" + deductDate + "')");
			// under a group agreement (CommonFlag), which the flow's other IRR units leave out
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, PutOutDate, MaturityDate, BusinessSum, NormalBalance, LoanStatus, OrgID, Currency, BankCodeNo, FeeTolValue, CommonFlag) values ('PBI-1', '"
					+ DateTools.getRelativeDate(deductDate, "D", -10) + "', '" + DateTools.getRelativeDate(deductDate, "D", 80) + "', 3000, 3000, '0', 'PBA', '01', 'RL20150629000003', 50, '1')");
			for (int k = 1; k <= 3; k++)
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, PayInte, PayAmount1) values ('PBI-1', " + k + ", '"
						+ DateTools.getRelativeDate(deductDate, "D", 30 * k - 10) + "', '0', 1000, 30, 20)");
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo) values ('PBI-1', 'PBI-1A')");
			st.executeUpdate("insert into PARTNER_CHANGEPLAN_TEMP (ApplySerialNo, InputDate) values ('PBI-1A', '" + deductDate + "')");
		}
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ploan-batch-acc.xml").start());
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select FeeTolValue, FeeCorpValue from LOAN_BALANCE where PutOutNo = 'PBI-1'");
			rs.next();
			assertTrue(rs.getDouble(1) > 50);
			assertEquals(rs.getDouble(1) - 50, rs.getDouble(2), 0.001);
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'ChangePlanFlag'");
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'PBI-1'");
		}
	}

	private static com.dc.eai.data.Field field(String v) {
		com.dc.eai.data.Field f = new com.dc.eai.data.Field(new com.dc.eai.data.FieldAttr(com.dc.eai.data.FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}

	/** Days from the clock's date back to the third loan's unpaid term: a multiple of 10, 100 or more, before the business date. */
	private static int overdueDays;
	private static String deductDate;

	/** The book of the nightly flow: its settings rows and the test's loans. */
	static void seedBook() throws Exception {
		String date;
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
			st.executeUpdate("update PLOAN_SETUP set Login = '0'");
			ResultSet rs = st.executeQuery("select curdeductdate from PLOAN_SETUP");
			rs.next();
			date = rs.getString(1);
			deductDate = date;
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'PBAUSER'), ('FCREsbContral', '0030', 'PBAORG')");
			// the nightly flow runs over the whole book: the book is this test's one loan
			st.executeUpdate("delete from LOAN_BALANCE");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'PBA-1'");
			st.executeUpdate("delete from CL_INFO_P where LineID = 'PBA'");
			st.executeUpdate("insert into CL_INFO_P (LineID, notcalinte) values ('PBA', '30')");
			st.executeUpdate("merge into CL_INFO (LineID, BeginDate, EndDate, FreezeFlag, LineSum1) key (LineID) values ('PBA-CL', '2000/01/01', '2099/12/31', '1', 1000)");
			// the demand-deposit rate (510) and the one-year base rate CalcSavingCreditDay reads
			st.executeUpdate("delete from RATE_INFO where SerialNo like 'PBA%'");
			st.executeUpdate("insert into RATE_INFO (SerialNo, RateType, MinTerm, MaxTerm, RateValue, EffectDate, Status) values ('PBA1', '510', '0', '9999', 0.35, '2000/01/01', '1'), ('PBA2', '010', '6', '12', 4.35, '2000/01/01', '1')");
			String payDate = DateTools.getRelativeDate(date, "D", 1);
			LoanBalance lb = new LoanBalance();
			lb.setPutOutNo("PBA-1");
			lb.setBusinessSum(36000);
			lb.setNormalBalance(36000);
			lb.setExecuteRate(12);
			lb.setRateCode("01");
			lb.setBaseDays(360);
			lb.setReturnType("1");
			lb.setMainReturnType("1");
			lb.setReturnPeriod("1");
			lb.setPutOutDate(DateTools.getRelativeDate(date, "D", -10));
			lb.setLastInteDate(DateTools.getRelativeDate(date, "D", -10));
			lb.setCalcDayInteDate(date);
			lb.setNextPayDate(payDate);
			lb.setBeginDate(payDate.substring(8));
			lb.setMaturityDate(DateTools.getRelativeDate(payDate, "M", 11));
			lb.setCTerm(12);
			lb.setSTerm(1);
			lb.setSCTerm(1);
			lb.setLoanStatus("0");
			lb.setMonthEndFlag("0");
			lb.setCorpFineFlag("1");
			lb.setInteFineFlag("1");
			lb.setFineRateMode("01");
			lb.setFineRateFloatType("01");
			lb.setFineRateCode("03");
			lb.setFineRateType("L");
			lb.setFineRateFloat(50);
			lb.setGracePeriodCode("D");
			lb.setCurrency("01");
			lb.setOrgID("PBA");
			lb.setBankCodeNo("PBA");
			lb.OpenInsertLoanBalance(conn);
			lb.InsertLoanBalance();
			lb.executeBatch();
			lb.close();
			st.executeUpdate("update LOAN_BALANCE set CommonFlag = '1' where PutOutNo = 'PBA-1'");
			// a second loan, settled: only the day's snapshot takes it
			st.executeUpdate("delete from OWNER_LOAN_HISTORY where PutOutNo = 'PBA-2'");
			st.executeUpdate("delete from IND_INFO where CustomerID = 'PBA-CU'");
			st.executeUpdate("insert into IND_INFO (CustomerID, CertID, CertType) values ('PBA-CU', '110101199001011234', 'Ind01')");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, CustomerID, CustomerName, PutOutDate, BusinessSum, NormalBalance, OverdueBalance, LoanStatus, OrgID) values "
					+ "('PBA-2', 'PBA-CU', 'Sun', '" + DateTools.getRelativeDate(date, "D", -10) + "', 5000, 1000, 200, '10', 'PBA')");
			// a third loan with an unpaid term (a repayment bill is posted, so the IRR units leave it): the new-bad-loans report's row
			java.time.LocalDate today = java.time.LocalDate.now(), business = java.time.LocalDate.parse(date.replace('/', '-'));
			overdueDays = (int) Math.max(100, (java.time.temporal.ChronoUnit.DAYS.between(business, today) / 10 + 1) * 10);
			st.executeUpdate("delete from NEWBADLOANS_REPORT where BaSerialNo = 'PBA-3A'");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, CustomerID, CustomerName, PutOutDate, BusinessSum, NormalBalance, OverdueBalance, LoanStatus, OrgID) values "
					+ "('PBA-3', 'PBA-CU', 'Sun', '" + DateTools.getRelativeDate(date, "D", -10) + "', 3000, 1000, 200, '10', 'PBA')");
			st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo = 'PBA-3'");
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag) values ('PBA-3', 1, '"
					+ today.minusDays(overdueDays).toString().replace('-', '/') + "', '0')");
			st.executeUpdate("delete from BACK_BILL where PutOutNo = 'PBA-3'");
			st.executeUpdate("insert into BACK_BILL (SerialNo, PutOutNo, BillType, STerm, BillStatus) values ('PBA-3B', 'PBA-3', '02', 1, '1')");
			st.executeUpdate("merge into BUSINESS_PUTOUT (SerialNo, ContractSerialNo) key (SerialNo) values ('PBA-3', 'PBA-3C')");
			st.executeUpdate("merge into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo) key (SerialNo) values ('PBA-3C', 'PBA-3A')");
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CustomerID) key (SerialNo) values ('PBA-3A', 'PBA-CU')");
			// the day's repayment import of a fourth loan, 735, and the bill posted from it, 685 (a bill type of the IRR book)
			st.executeUpdate("delete from DEDUCT_CHECK_RESULT where PutOutNo = 'PBA-4'");
			st.executeUpdate("delete from IMPORT_BACK_BILL where PutOutNo = 'PBA-4'");
			st.executeUpdate("delete from BACK_BILL where PutOutNo = 'PBA-4'");
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'BillType' and ItemNo = 'PBA'");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemDescribe) values ('BillType', 'PBA', 'IRR')");
			st.executeUpdate("insert into IMPORT_BACK_BILL (SerialNo, PutOutNo, InputDate, BillStatus, ActualOverdueCorp, ActualInte, ActualInnerInte, ActualOutInte, ActualInnerInteFine, "
					+ "ActualOutInteFine, Poundage, ActualPayAmount1, DCActualOutFine, DCActualInnerFine) values ('PBA-4I', 'PBA-4', '" + date + "', '1', 700, 35, 0, 0, 0, 0, 0, 0, 0, 0)");
			st.executeUpdate("insert into BACK_BILL (SerialNo, PutOutNo, BatchSerialNo, BillType, BillStatus, ActualOverdueCorp, ActualInte, ActualInnerInte, ActualOutInte, ActualInnerInteFine, "
					+ "ActualOutInteFine, Poundage, ActualPayAmount1, ActualConsultFee, DCActualOutFine, DCActualInnerFine) values ('PBA-4B', 'PBA-4', 'PBA-4I', 'PBA', '1', 650, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
			LoanBackStatus term = new LoanBackStatus();
			term.setPutOutNo("PBA-1");
			term.setSTerm(1);
			term.setPayDate(payDate);
			term.setPayOverdueCorp(2838.56);
			term.setPayInte(360);
			term.setPayOffFlag("0");
			term.OpenInsertLoanBackStatus(conn);
			term.InsertLoanBackStatus();
			term.executeBatch();
			term.close();
		}
	}
}
