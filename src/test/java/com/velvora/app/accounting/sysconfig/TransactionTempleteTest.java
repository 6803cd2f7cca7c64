/*
 * Runs accounting transactions on one shared "als" connection with autocommit off. configure seeds
 * the code and data-object libraries that map the Transaction and Loan object types to
 * ACCT_TRANSACTION and ACCT_LOAN. It also defines T701, which uses BasicTransactionScript on Loan
 * documents, and then loads SystemConfig from that connection. The tests build T701 from a loan,
 * run its script, write it through ObjectManager and check the template's refusals. They also
 * expand a method(...) entry script and ask two payment bizlets, through RunBizletServlet, for the
 * payment of a seeded application.
 */
package com.velvora.app.accounting.sysconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.trans.script.BasicTransactionScript;
import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** An accounting transaction as the deal bizlets run it: configuration loaded, transaction made from its
 * template, its script run, the objects written by the ObjectManager. */
public class TransactionTempleteTest {
	/**
	 * Opened in configure, shared by all tests and closed in close; SystemConfig and the
	 * ObjectManager both work through it.
	 */
	private static Connection conn;

	@BeforeClass
	public static void configure() throws Exception {
		conn = ARE.getDBConnection("als");
		Statement st = conn.createStatement();
		// Adds a deduct-date row only when PLOAN_SETUP is empty, so an existing date is kept.
		st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/12/14' from dual where not exists (select 1 from PLOAN_SETUP)");
		String lib = "merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, RelativeCode, ItemDescribe, ItemAttribute, Attribute1, IsInUse) key (CodeNo, ItemNo) values ";
		// For each object type, RelativeCode names its table and ItemDescribe its key column.
		st.executeUpdate(lib + "('AccountingObjectType', 'Transaction', '交易', 'ACCT_TRANSACTION', 'SerialNo', null, null, '1')");
		st.executeUpdate(lib + "('AccountingObjectType', 'Loan', '借据', 'ACCT_LOAN', 'SerialNo', null, null, '1')");
		// ItemAttribute names the script class that T701 runs and Attribute1 the document type it
		// accepts, Loan.
		st.executeUpdate(lib + "('T_Transaction_Def', 'T701', '测试交易', null, null, 'com.velvora.app.accounting.trans.script.BasicTransactionScript', 'Loan', '1')");
		String col = "merge into DATAOBJECT_LIBRARY (DoNo, ColName, ColIndex, ColActualName, ColHeader, ColCheckFormat, ColAttribute) key (DoNo, ColName) values ";
		// One entry per Transaction attribute, each mapped to a column of the same name.
		for (String c : new String[] { "SerialNo", "TransCode", "TransName", "TransStatus", "TransDate", "OccurDate", "OccurTime", "DocumentType", "DocumentSerialNo", "RelativeSerialNo" })
			st.executeUpdate(col + "('Transaction', '" + c + "', '" + c + "', '" + c + "', '" + c + "', '1', 'attribute')");
		st.executeUpdate(col + "('Loan', 'SerialNo', 'SerialNo', 'SerialNo', 'SerialNo', '1', 'attribute')");
		st.executeUpdate("merge into ACCT_LOAN (SerialNo) key (SerialNo) values ('ACT7-L1')");
		// Removes transactions from earlier runs, so the select in transactionRunsAndIsBooked
		// reads this run's row.
		st.executeUpdate("delete from ACCT_TRANSACTION where DocumentSerialNo = 'ACT7-L1'");
		st.close();
		// Autocommit is turned off before the configuration loads, so writes stay pending until
		// ObjectManager commits.
		conn.setAutoCommit(false);
		SystemConfig.loadSystemConfig(conn, null);
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

	@Test
	public void transactionRunsAndIsBooked() throws Exception {
		ObjectManager om = ObjectManager.createObjectmanager(conn);
		BusinessObject loan = om.queryBusinessObjectByKey("Loan", "ACT7-L1", null).get(0);
		BusinessObject transaction = TransactionTemplete.createTransaction("T701", loan);
		// check runs before run; both use the script class named in T701's template.
		TransactionTemplete.getScriptClass(transaction).check(transaction);
		TransactionTemplete.getScriptClass(transaction).run(transaction);
		// setObject and then updateDB write the transaction, and commit makes it final on the
		// shared connection.
		om.setObject(transaction);
		om.updateDB();
		om.commit();

		PreparedStatement ps = conn.prepareStatement("select TransCode, TransStatus, TransDate, DocumentType from ACCT_TRANSACTION where DocumentSerialNo = 'ACT7-L1'");
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("T701", rs.getString(1));
		assertEquals("1", rs.getString(2)); // booked
		// TransDate is the business date that SystemConfig loaded.
		assertEquals(SystemConfig.getBusinessDate(), rs.getString(3));
		assertEquals("Loan", rs.getString(4));
		ps.close();
	}

	@Test
	public void templateRulesRefuse() throws Exception {
		try {
			TransactionTemplete.createTransaction("T7-none");
			fail("an unknown transaction code");
		} catch (LoanException e) {
			assertTrue(e.getMessage().contains("T7-none"));
		}
		// A T701 transaction on a new, unsaved Loan object.
		BusinessObject transaction = TransactionTemplete.createTransaction("T701", BusinessObject.createBusinessobject("Loan"));
		try {
			// T701 accepts only Loan documents, so a Transaction used as the document is refused
			// with a message that names the code.
			TransactionTemplete.createTransaction("T701", transaction); // a document of another type
			fail("a document of the wrong type");
		} catch (LoanException e) {
			assertTrue(e.getMessage().contains("T701"));
		}
		// Marking it booked with TransStatus '1' makes a second run refuse.
		transaction.setAttribute("TransStatus", "1");
		try {
			TransactionTemplete.getScriptClass("T701").run(transaction); // already booked
			fail("a booked transaction run again");
		} catch (LoanException e) {
			assertTrue(e.getMessage().length() > 0);
		}
	}
	/** An entry script that begins with method(...) is expanded: the placeholder filled, then the core account built from the org's host org. */
	@Test
	public void entryScriptBeginningWithMethod() throws Exception {
		Statement st = conn.createStatement();
		st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('ACT7-ORG', 'Entry branch', '9107')");
		st.close();
		// Reloads OrgInfo after the merge, so ACT7-ORG and its host org 9107 are known.
		new OrgInfo().load(conn);
		BusinessObject calvars = new BusinessObject();
		calvars.setAttribute("OrgID", "ACT7-ORG");
		// The placeholder becomes ACT7-ORG, whose host org 9107 is appended to 2200: "2200" +
		// "9107" = "22009107".
		assertEquals("22009107", BasicTransactionScript.getScriptValue("method(2200,${CalVariables.OrgID})", new BusinessObject(), calvars));
	}
	/** 007's level payment (GetPMTAount through RunBizlet) on the seeded monthly cycle 1: 12000, 12 terms, 1% a month. */
	@Test
	public void levelPaymentOnSeededCycle() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from BUSINESS_APPLY where SerialNo = 'PMT7-A1'");
			// BusinessRate 12 a year gives 1% a month on the monthly ReturnPeriod '1'.
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo, LoanSum, ApproveTerm, RateCode, ReturnPeriod, BusinessRate, Fee1Rate, BusinessType) values ('PMT7-A1', 12000, 12, '01', '1', 12, 0, '1110010')");
		}
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.Financial.GetPMTAount");
		request.addParameter("ObjectNo", "PMT7-A1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		// 12000 × 0.01 / (1 − 1.01^−12) = 120 / 0.112551 ≈ 1066.19; the value follows the "@" in
		// the response, and thousands commas are stripped before comparing.
		assertEquals("1066.19", response.getContentAsString().split("@")[1].replace(",", ""));
	}

	/** 007's PACB payment (GetPACBPMTAount) before any agreed opinion: the application's sum and term are used, not zero. */
	@Test
	public void pacbPaymentWithoutAgreedOpinion() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from BUSINESS_APPLY where SerialNo = 'PMT7-A2'");
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo, LoanSum, ApproveTerm, RateCode, ReturnPeriod, BusinessRate, Fee1Rate, BusinessType) values ('PMT7-A2', 12000, 12, '01', '1', 12, 0, '1110010')");
		}
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.Financial.GetPACBPMTAount");
		// ObjectType CreditApply together with ObjectNo points the bizlet at the BUSINESS_APPLY
		// row seeded above.
		request.addParameter("ObjectType", "CreditApply");
		request.addParameter("ObjectNo", "PMT7-A2");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		// The same 1066.19 as the level payment, so the application's 12000 and 12 terms were
		// used.
		assertEquals("1066.19", response.getContentAsString().split("@")[1].replace(",", ""));
	}
}
