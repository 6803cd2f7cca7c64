/*
 * Exercises inbound units end to end in-process. ESB tests pack a CompositeData request for
 * InterfaceHttpServlet, and JSON tests post a UTF-8 body to InterfaceDistributionServlet or
 * InterfaceJsonServlet; both read the reply from a mock response. The one-time setup seeds shared
 * rows, then loads the system, OCI and JSON configurations. Each test deletes and reinserts its
 * own keyed rows so reruns on the same database start alike, then checks the reply and, where the
 * unit writes, the tables. Two tests stub outbound HTTP, and one swaps the default locale,
 * restoring state in finally blocks.
 */
package com.velvora.impl.szpab.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

import javax.servlet.http.HttpServlet;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.seldetia.interactive.servlet.InterfaceDistributionServlet;
import com.seldetia.interactive.servlet.InterfaceJsonServlet;
import com.sun.net.httpserver.HttpServer;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.CompositeDataUtil;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.JSONConfig;
import com.velvora.impl.szpab.esb.OCIConfig;

/** Units registered in etc/message.xml and json_message.xml answering through their servlets. */
public class InterfaceInboundTest {
	/**
	 * Runs once before any test. Rows are merged or deleted and reinserted under fixed test keys,
	 * so repeated runs leave one copy of each. Later tests lean on these rows: MF-IIB-1 for the
	 * business count, IIB-MF1 for the merge answer, IIB-RT1 for the rate, IIB-P1 for the balance
	 * and the fines, IIB-U1 as operator and pad login, and IIB-F1 for the failed engine call.
	 */
	@BeforeClass
	public static void load() throws Exception {
		// RATE_INFO gets two rows of different types; only IIB-RT1, with terms 12 to 60 months,
		// has the type the rate query asks for, while the type 010 row serves the new-loan trial.
		sql("merge into CUSTOMER_INFO (CustomerID, MFCustomerID) key (CustomerID) values ('IIB-C1', 'MF-IIB-1')",
				"delete from CUSTOMER_BUSINESSCOUNT where CustomerID = 'IIB-C1'",
				"insert into CUSTOMER_BUSINESSCOUNT (CustomerID, BusinessType, BusinessTypeName, ZaituCount, ContractCount, PutoutCount, LoanBalanceCount, ApproveSum, PutOutSum, BalanceSum)"
						+ " values ('IIB-C1', '1140130', 'Consumer loan', 1, 2, 2, 1, 50000, 40000, 12000.5)",
				"delete from CIF_RELEVANCE where MFSerialNo = 'IIB-MF1'",
				"insert into CIF_RELEVANCE (SerialNo, MFSerialNo, CustomerID, Flag) values ('IIB-R1', 'IIB-MF1', 'IIB-C1', '1')",
				"merge into RATE_INFO (SerialNo, RateType, EffectDate, MinTerm, MaxTerm, RateValue, Status) key (SerialNo)"
						+ " values ('IIB-RT1', 'IIB', '2026/01/01', '12', '60', 4.75, '1'), ('IIB-RT2', '010', '2026/01/01', '0', '12', 4.35, '1')",
				"merge into LOAN_BALANCE (PutOutNo, CustomerName, NormalBalance) key (PutOutNo) values ('IIB-P1', 'Wang Wu', 8000)",
				"delete from LOANBACK_STATUS where PutOutNo = 'IIB-P1'",
				"insert into LOANBACK_STATUS (PutOutNo, STerm) values ('IIB-P1', 3)",
				"merge into USER_INFO (UserID, UserName, Password, Status) key (UserID) values ('IIB-U1', 'Pad user', 'pw1', '1')",
				"delete from USER_ROLE where UserID = 'IIB-U1'",
				"insert into USER_ROLE (UserID, RoleID) values ('IIB-U1', 'R-IIB')",
				"delete from FICOFIAL_INFO where ApplySerialNo = 'IIB-A1'",
				"insert into FICOFIAL_INFO (SerialNo, ApplySerialNo, EngineNode, RetryCount, IsFail) values ('IIB-F1', 'IIB-A1', '003', 1, '0')");
		// Seeded only when the table is empty; count(*) always yields one row.
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*) from PLOAN_SETUP");
			rs.next();
			if (rs.getInt(1) == 0) st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		}
		// The connection is closed as soon as the configuration has been read from it.
		try (Connection c = ARE.getDBConnection("als")) {
			SystemConfig.loadSystemConfig(true, c); // as the web start (InitSystemConfig) loads it
		}
		// Both interface configurations are loaded once here; every test below assumes they are
		// already in place.
		OCIConfig.loadOCIConfig();
		JSONConfig.loadOCIConfig(true);
	}

	/**
	 * Runs the statements in order on one connection and statement; the first that throws stops
	 * the rest.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	/**
	 * Answers the first column of the first row as text, or null when there is no row; further
	 * rows are ignored. Tests concatenate several columns with '|' in SQL so one call checks them
	 * together.
	 */
	private static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** A CompositeData request to InterfaceHttpServlet: the service code in SYS_HEAD, name/value pairs in BODY. */
	private static CompositeData esb(String code, Object... body) throws Exception {
		// The scene is fixed at 01 and no FILE_PATH is sent.
		return post(code, "01", null, body);
	}

	/** The same with the scene and, when given, the file path (FILE_PATH of a file notice) in SYS_HEAD; the servlet's reply.
	 *  A Double value goes as a double field, an Array as an array. */
	public static CompositeData post(String code, String scene, String filePath, Object... body) throws Exception {
		CompositeData sys = new CompositeData();
		sys.addField("SERVICE_CODE", str(code));
		sys.addField("SERVICE_SCENE", str(scene));
		// FILE_PATH is added only when a path is given.
		if (filePath != null) sys.addField("FILE_PATH", str(filePath));
		CompositeData b = new CompositeData();
		// Body arguments are read in name/value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException, and a value that is not an Array, Double or String
		// throws ClassCastException. Example: ("AMT", 30000d) becomes a double field and ("TERM",
		// "12") a string field.
		for (int i = 0; i < body.length; i += 2) {
			if (body[i + 1] instanceof Array) b.addArray((String) body[i], (Array) body[i + 1]);
			else b.addField((String) body[i], body[i + 1] instanceof Double ? dbl((Double) body[i + 1]) : str((String) body[i + 1]));
		}
		CompositeData cd = new CompositeData();
		cd.addStruct("SYS_HEAD", sys);
		cd.addStruct("BODY", b);
		// The request is packed to bytes and the reply unpacked, so the packing and unpacking code
		// runs along with the unit; a new servlet instance serves each call.
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/InterfaceHttpServlet");
		req.setContent(CompositeDataUtil.pack(cd));
		MockHttpServletResponse res = new MockHttpServletResponse();
		new InterfaceHttpServlet().service(req, res);
		return CompositeDataUtil.unpack(res.getContentAsByteArray());
	}

	/**
	 * Every string field is declared with length 40 and scale 0.
	 */
	private static Field str(String v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}

	/**
	 * Every double field is declared with length 17 and scale 2.
	 */
	private static Field dbl(double v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("double"), 17, 2));
		f.setValue(v);
		return f;
	}

	/**
	 * Posts the UTF-8 body with a JSON content type to whichever servlet is passed and parses the
	 * response text as one JSON object; a reply that is not a JSON object fails the test with a
	 * parse exception.
	 */
	private static JSONObject json(HttpServlet servlet, String body) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/servlet/json");
		req.setContentType("application/json");
		req.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.service(req, res);
		return new JSONObject(res.getContentAsString());
	}

	/** A loan's repayment plan, recomputed into WY_REPAY_PLAN on each query, leaves its LOANBACK_STATUS schedule as it was; the reply lists the plan rows. */
	@Test
	public void esbLoanPlanQueryLeavesTheScheduleAlone() throws Exception {
		// The loan lends 12000 at a rate of 12 over 12 monthly terms. The equal instalment is
		// 12000 × 0.01 / (1 − 1.01^−12) ≈ 1066.19, the amount the first plan row must show.
		// WY_REPAY_PLAN is emptied first so the later counts see only this test's queries.
		sql("delete from LOAN_BALANCE where PutOutNo = 'IIB-LP1'",
				"insert into LOAN_BALANCE (PutOutNo, BusinessSum, NormalBalance, ExecuteRate, RateCode, BaseDays, ReturnType, MainReturnType, ReturnPeriod,"
						+ " PutOutDate, LastInteDate, BeginDate, MaturityDate, Currency, OrgID, MonthEndFlag, STerm, SCTerm, CTerm, NextPayDate, MonthPay, LoanStatus)"
						+ " values ('IIB-LP1', 12000, 12000, 12, '01', 360, '1', '1', '1', '2026/01/15', '2026/01/15', '15', '2027/01/15', '01', 'IIB', '0',"
						+ " 1, 1, 12, '2026/02/15', 1066.19, '0')",
				"delete from LOANBALANCE_RELATIVE where PutOutNo = 'IIB-LP1'",
				"insert into LOANBALANCE_RELATIVE (PutOutNo, FeeType, Amount) values ('IIB-LP1', '01', 0)",
				"delete from LOANBACK_STATUS where PutOutNo = 'IIB-LP1'",
				"insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate) values ('IIB-LP1', 1, '2026/02/15')",
				"delete from WY_REPAY_PLAN where PutOutNo = 'IIB-LP1'");
		CompositeData res = null;
		// Two calls, so the second must rebuild the plan rather than add to it; the checks below
		// expect exactly 12 plan rows and one schedule row.
		for (int call = 1; call <= 2; call++) {
			res = esb("0200300090061", "LOAN_ACCT_NO", "IIB-LP1");
			assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		}
		// The 52004 reply writes dates with slashes and carries each row's put-out number.
		Array plan = res.getStruct("BODY").getArray("RES_52004_LOAN_MSG_ARRAY");
		assertEquals(12, plan.size());
		assertEquals("1 2026/02/15 1066.19", plan.getStruct(0).getField("TERM").strValue() + " " + plan.getStruct(0).getField("REPAYDATE").strValue()
				+ " " + plan.getStruct(0).getField("REPAYAMOUNT").strValue());
		assertEquals("12 2027/01/15 IIB-LP1", plan.getStruct(11).getField("TERM").strValue() + " " + plan.getStruct(11).getField("REPAYDATE").strValue()
				+ " " + plan.getStruct(11).getField("PUTOUTNO").strValue());
		// The schedule keeps its single seeded row.
		assertEquals("1", one("select count(*) from LOANBACK_STATUS where PutOutNo = 'IIB-LP1'"));
		// Twelve plan rows whose principal sums to the 12000 lent; RepayCorpus is cast to a
		// decimal before summing so the text compares without stray floating-point digits.
		assertEquals("12 12000.00 2026/02/15 2027/01/15", one("select count(*) || ' ' || cast(sum(cast(RepayCorpus as decimal(24,6))) as decimal(24,2)) || ' ' || min(RepayDate) || ' ' || max(RepayDate)"
				+ " from WY_REPAY_PLAN where PutOutNo = 'IIB-LP1'"));
	}

	/** The 592 trial of a running loan, called twice, pages the trial plan and leaves its LOANBACK_STATUS schedule as it was;
	 *  a loan not in LOAN_BALANCE is refused. */
	@Test
	public void esbCreditTrialLeavesTheScheduleAlone() throws Exception {
		// The same loan data as the plan query, under its own put-out number, so the two tests
		// share no rows.
		sql("delete from LOAN_BALANCE where PutOutNo = 'IIB-LP2'",
				"insert into LOAN_BALANCE (PutOutNo, BusinessSum, NormalBalance, ExecuteRate, RateCode, BaseDays, ReturnType, MainReturnType, ReturnPeriod,"
						+ " PutOutDate, LastInteDate, BeginDate, MaturityDate, Currency, OrgID, MonthEndFlag, STerm, SCTerm, CTerm, NextPayDate, MonthPay, LoanStatus)"
						+ " values ('IIB-LP2', 12000, 12000, 12, '01', 360, '1', '1', '1', '2026/01/15', '2026/01/15', '15', '2027/01/15', '01', 'IIB', '0',"
						+ " 1, 1, 12, '2026/02/15', 1066.19, '0')",
				"delete from LOANBALANCE_RELATIVE where PutOutNo = 'IIB-LP2'",
				"insert into LOANBALANCE_RELATIVE (PutOutNo, FeeType, Amount) values ('IIB-LP2', '01', 0)",
				"delete from LOANBACK_STATUS where PutOutNo = 'IIB-LP2'",
				"insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate) values ('IIB-LP2', 1, '2026/02/15')",
				"delete from WY_REPAY_PLAN where PutOutNo = 'IIB-LP2'");
		CompositeData res = null;
		for (int call = 1; call <= 2; call++) {
			// BUSS_TYPE 2 asks for the trial of an existing loan; 10 rows a page with flag 0 asks
			// for the first page.
			res = esb("0200300090023", "BUSS_TYPE", "2", "LOAN_ACCT_NO", "IIB-LP2", "PER_PAGE_NUM", "10", "PGUP_OR_PGDN", "0");
			assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		}
		Array page = res.getStruct("BODY").getArray("RES_592_LOAN_MSG_ARRAY");
		// Ten of the twelve terms fit the page, while TOTAL_NUM below still reports all 12.
		assertEquals(10, page.size());
		// This reply writes dates without separators, unlike the 52004 plan.
		assertEquals("1 20260215 1066.19", page.getStruct(0).getField("TERM").strValue() + " " + page.getStruct(0).getField("REPAYDATE").strValue()
				+ " " + page.getStruct(0).getField("REPAYAMOUNT").strValue());
		assertEquals("12", res.getStruct("BODY").getField("TOTAL_NUM").strValue());
		assertEquals("1", one("select count(*) from LOANBACK_STATUS where PutOutNo = 'IIB-LP2'"));
		// IIB-LP9 is never inserted, so the trial finds no balance row and answers F.
		assertEquals("F", ESBInstance.getValue(esb("0200300090023", "BUSS_TYPE", "2", "LOAN_ACCT_NO", "IIB-LP9", "PER_PAGE_NUM", "10", "PGUP_OR_PGDN", "0"), "RET_STATUS"));
	}

	/** The 592 trial of a new loan (interest from its put-out date, base rate from RATE_INFO type 010) answers the plan of each
	 *  repay type CODE_LIBRARY CreditInterFaceCheck lists: equal instalment, equal principal; a type it does not list is refused. */
	@Test
	public void esbCreditTrialOfANewLoanAnswersItsPlan() throws Exception {
		// Expected lines for MAIN_REPAY_TYPE 1 to 3. For equal instalment, 12000 at 12 a year over
		// 12 months gives 1066.19 a term, with the last term at 1066.14. For equal principal each
		// term repays 1000: the first adds 12000 × 1% = 120 interest for 1120.0, the last adds
		// 1000 × 1% = 10 for 1010.0. Type 3 gets F and no plan rows.
		String[] expected = {"S 交易成功 1 20260215 1066.19 12 20270115 1066.14", "S 交易成功 1 20260215 1120.0 12 20270115 1010.0", "F 不允许的子还款方式"};
		for (int type = 1; type <= 3; type++) {
			// Each type uses its own account number IIB-NL1 to IIB-NL3, none of them in
			// LOAN_BALANCE; the amount, rate, term and dates all come from the request fields.
			CompositeData res = esb("0200300090023", "BUSS_TYPE", "1", "LOAN_ACCT_NO", "IIB-NL" + type, "DD_DATE", "20260115", "DEDUCT_DATE", "15",
					"LOAN_TERM", "12", "MAIN_REPAY_TYPE", String.valueOf(type), "REPAY_PERIOD", "1", "REMAIN_CORPUS", 12000d, "LOAN_INT_RATE", 12d,
					"PER_PAGE_NUM", "12", "PGUP_OR_PGDN", "0");
			Array plan = res.getStruct("BODY").getArray("RES_592_LOAN_MSG_ARRAY");
			String got = ESBInstance.getValue(res, "RET_STATUS") + " " + ESBInstance.getValue(res, "RET_MSG");
			// The first and last plan rows are appended only when the plan is not empty, so the
			// refused type compares on status and message alone.
			if (plan.size() > 0) for (CompositeData row : new CompositeData[] {plan.getStruct(0), plan.getStruct(plan.size() - 1)})
				got += " " + row.getField("TERM").strValue() + " " + row.getField("REPAYDATE").strValue() + " " + row.getField("REPAYAMOUNT").strValue();
			assertEquals(expected[type - 1], got);
		}
	}

	/** ECIF's answer to a customer merge is written to the relevance row it names. */
	@Test
	public void esbJoinRespondWritesTheMergeAnswer() throws Exception {
		// SEQ_NO names the CIF_RELEVANCE row by its MFSerialNo, seeded in the setup; FLAG goes to
		// Status, and REMARK and CLIENT_NO are stored as sent.
		assertEquals("S", ESBInstance.getValue(esb("0200300090039", "SEQ_NO", "IIB-MF1", "FLAG", "2", "CLIENT_NO", "MF-IIB-9", "REMARK", "merged"), "RET_STATUS"));
		assertEquals("2|merged|MF-IIB-9", one("select Status || '|' || Remark || '|' || ClientNo from CIF_RELEVANCE where MFSerialNo = 'IIB-MF1'"));
	}

	/** The base rate of a type and a term in years is answered from RATE_INFO; a missing term is refused. */
	@Test
	public void esbBenchmarkRateIsAnsweredFromTheRateTable() throws Exception {
		// TERM 3 with unit Y is 36 months, inside IIB-RT1's range of 12 to 60, so its rate 4.75
		// comes back; LOAN_TERM answers 60.0, that row's MaxTerm.
		CompositeData res = esb("0200300090049", "RATE_TYPE", "IIB", "TERM_UNIT", "Y", "TERM", "3", "QUERY_DATE", "20261214");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		assertEquals("4.75", res.getStruct("BODY").getField("INT_RATE").strValue());
		assertEquals("60.0", res.getStruct("BODY").getField("LOAN_TERM").strValue());
		// The same query without TERM and QUERY_DATE is refused.
		assertEquals("F", ESBInstance.getValue(esb("0200300090049", "RATE_TYPE", "IIB", "TERM_UNIT", "Y"), "RET_STATUS"));
	}

	/** The business counts of a host customer come back as one array row per business type. */
	@Test
	public void esbBusinessCountAnswersItsArray() throws Exception {
		// The host number MF-IIB-1 leads through CUSTOMER_INFO to IIB-C1, whose
		// CUSTOMER_BUSINESSCOUNT row the setup seeded with ContractCount 2.
		CompositeData res = esb("0200300001540", "CLIENT_NO", "MF-IIB-1");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		CompositeData row = res.getStruct("BODY").getArray("ARRAY").getStruct(0);
		assertEquals("1140130", row.getField("BUSS_TYPE").strValue());
		assertEquals("2", row.getField("CONTRACT_COUNT").strValue());
	}

	/** The approval opinions of an application come back one row per task (its SelectSQL on FLOW_TASK and FLOW_OPINION),
	 *  each with the result and reason that the unit words from the row. */
	@Test
	public void esbFlowOpinionsAnswerTheTaskRows() throws Exception {
		// The rejection reason's CODE_LIBRARY row is deleted and reinserted so its name is fixed.
		// FT1's reason code is stored between '@' marks, and FT2 has none.
		sql("delete from FLOW_TASK where ObjectNo = 'IIB-FA1'", "delete from FLOW_OPINION where SerialNo in ('IIB-FT1', 'IIB-FT2')",
				"delete from CODE_LIBRARY where CodeNo = 'NewReject' and ItemNo = 'I44R'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('NewReject', 'I44R', 'Income unverified', '1')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo) values ('IIB-FT1', 'SWCreditApply', 'IIB-FA1', 'SW0010', '0200'),"
						+ " ('IIB-FT2', 'SWCreditApply', 'IIB-FA1', 'SW0010', '0300')",
				"insert into FLOW_OPINION (SerialNo, OpinionNo, PhaseChoice, PhaseOpinion1, ReasonCode2) values ('IIB-FT1', 'IIB-O1', '030', 'check\nincome', '@I44R01@'),"
						+ " ('IIB-FT2', 'IIB-O2', 'D', 'agreed', null)");
		// IIB-U1 is the pad user seeded in the setup.
		CompositeData res = esb("0200300001280", "CHANNEL_TYPE", "PAD", "CUST_MANAGER_UM_NO", "IIB-U1", "OBJECT_TYPE", "SWCreditApply", "SEQ_NO", "IIB-FA1");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		Array rows = res.getStruct("BODY").getArray("TRAN_ARRAY");
		assertEquals(2, rows.size());
		// The later-phase task FT2 comes first; with no reason code its REASON is empty, and its
		// double-sign result is the expected text.
		assertEquals("IIB-FT2|双签|agreed|", row(rows.getStruct(0), "FTSERIALNO", "RESULT_MSG", "ADD_MSG2", "REASON"));
		// The newline in FT1's opinion is gone from ADD_MSG2, and its reason code is answered by
		// the CODE_LIBRARY name.
		assertEquals("IIB-FT1|有异议|checkincome|Income unverified", row(rows.getStruct(1), "FTSERIALNO", "RESULT_MSG", "ADD_MSG2", "REASON"));
	}

	/** The put-out contract list pages the subquery the unit hands (SelectSQL "select * from"): the rows of the page come back. */
	@Test
	public void esbPutOutContractListAnswersThePage() throws Exception {
		// ORG_BELONG links IIB-O to itself. The contracts are inserted PC2 first, so the reply's
		// PC1-first order is the unit's own rather than insertion order.
		sql("merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('IIB-U2', 'Manager', 'IIB-O')",
				"delete from ORG_BELONG where OrgID = 'IIB-O'", "insert into ORG_BELONG (OrgID, BelongOrgID) values ('IIB-O', 'IIB-O')",
				"delete from BUSINESS_CONTRACT where SerialNo in ('IIB-PC1', 'IIB-PC2')",
				"insert into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo, CustomerName, BusinessType, BusinessSum, PutOutDate, MaturityDate, PutOutType,"
						+ " ApproveResult, FreezeFlag, BusinessKind, OperateOrgID, InputUserID)"
						+ " values ('IIB-PC2', 'IIB-BA2', 'Zhou Ba', '1140130', 30000, '2026/12/02', '2027/12/02', '050', '020', '1', 'SWPM', 'IIB-O', 'IIB-U2'),"
						+ " ('IIB-PC1', 'IIB-BA1', 'Zhou Ba', '1140130', 50000, '2026/12/01', '2027/12/01', '010', '020', '1', 'SWPM', 'IIB-O', 'IIB-U2')");
		CompositeData res = esb("0200300001260", "CHANNEL_TYPE", "PAD", "CUST_MANAGER_UM_NO", "IIB-U2", "CLIENT_NAME", "Zhou Ba", "PER_PAGE_NUM", "10", "PGUP_OR_PGDN", "0");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		// TOTAL_NUM counts both contracts of the customer, and both fit the page of ten.
		assertEquals("2", res.getStruct("BODY").getField("TOTAL_NUM").strValue());
		Array rows = res.getStruct("BODY").getArray("ARRAY");
		assertEquals(2, rows.size());
		assertEquals("IIB-PC1|IIB-BA1|20261201|20271201|010", row(rows.getStruct(0), "SERIALNO", "RELATIVESERIALNO", "PUTOUTDATE", "MATURITYDATE", "PUTOUTTYPE"));
		// BUSINESSSUM may carry a trailing ".0"; replaceAll strips it so 30000.0 compares as
		// 30000.
		assertEquals("IIB-PC2|Zhou Ba|30000", row(rows.getStruct(1), "SERIALNO", "CUSTOMERNAME", "BUSINESSSUM").replaceAll("\\.0+$", ""));
	}

	/** The business schedule of a sales manager lists the open tasks of his applications; each row gets the customer's
	 *  phones, the phase the task came from and the countersign flag. */
	@Test
	public void esbBusinessScheduleAnswersTheOpenTasks() throws Exception {
		// Task BT2 is open (no EndTime) at phase 0010 and points back through RelativeSerialNo to
		// the finished BT1 at phase 0005.
		sql("delete from BUSINESS_APPLY where SerialNo = 'IIB-BS1'", "delete from FLOW_TASK where ObjectNo = 'IIB-BS1'",
				"insert into BUSINESS_APPLY (SerialNo, BusinessKind, InputChannel, OperateUserID, InputDate, CustomerID, CustomerName, BusinessSum)"
						+ " values ('IIB-BS1', 'RCPM', 'PAD', 'IIB-SM', '2026/12/01', 'IIB-BSC', 'Qian Jiu', 80000)",
				"merge into CUSTOMER_INFO (CustomerID, CustomerType, CertType, CertID) key (CustomerID) values ('IIB-BSC', '03', 'Ind01', '440301199202021234')",
				"merge into IND_INFO (CustomerID, MobileTelephone, FamilyTel) key (CustomerID) values ('IIB-BSC', '13900000033', '0755-1')",
				"insert into FLOW_TASK (SerialNo, RelativeSerialNo, ObjectType, ObjectNo, PhaseNo, PhaseName, EndTime) values"
						+ " ('IIB-BT1', null, 'CBCreditApply', 'IIB-BS1', '0005', 'Input', '2026/12/02'),"
						+ " ('IIB-BT2', 'IIB-BT1', 'CBCreditApply', 'IIB-BS1', '0010', 'Review', null)");
		CompositeData res = esb("0200300000770", "SALES_PERSON_NO", "IIB-SM", "CHANNEL_TYPE", "PAD", "OPERATOR_CODE", "IIB-U1", "BUSS_OWNER", "RCPM",
				"INPUTDATE_MIN", "2026/12/01", "INPUTDATE_MAX", "2026/12/31", "PER_PAGE_NUM", "10", "PGUP_OR_PGDN", "0");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		Array rows = res.getStruct("BODY").getArray("LOAN_ARRAY");
		assertEquals(1, rows.size());
		// PROCESS_STATUS1 is the open task's phase, and PROCESS_STATUS2 with STATUS_NAME1 come
		// from the task it points back to. The phones come from IND_INFO of the application's
		// customer, IIB-BSC.
		assertEquals("IIB-BS1|Qian Jiu|0010|13900000033|0755-1|0005|Input|0", row(rows.getStruct(0),
				"APPLY_SEQ_NO", "CUSTOMERNAME", "PROCESS_STATUS1", "MOBILE", "HOME_PHONE", "PROCESS_STATUS2", "STATUS_NAME1", "FLAG"));
	}

	/** A row returned to phase 0020 carries the return reasons of the task it came from (CHECK_DATA by task, its reason named). */
	@Test
	public void esbBusinessScheduleAnswersAReturnedRowWithItsReasons() throws Exception {
		// BT4, open at phase 0020, points back to BT3, and the CHECK_DATA row is filed under BT3's
		// task number, so BT3's reasons must come back.
		sql("delete from BUSINESS_APPLY where SerialNo = 'IIB-BS2'", "delete from FLOW_TASK where ObjectNo = 'IIB-BS2'",
				"delete from CHECK_DATA where ObjectNo = 'IIB-BS2'", "delete from CODE_LIBRARY where CodeNo = 'InvalidReason' and ItemNo = 'I48'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('InvalidReason', 'I48', 'Payslip unreadable', '1')",
				"insert into BUSINESS_APPLY (SerialNo, BusinessKind, InputChannel, OperateUserID, InputDate, CustomerID, CustomerName, BusinessSum)"
						+ " values ('IIB-BS2', 'RCPM', 'PAD', 'IIB-SM2', '2026/12/03', 'IIB-BSC', 'Qian Jiu', 60000)",
				"insert into FLOW_TASK (SerialNo, RelativeSerialNo, ObjectType, ObjectNo, PhaseNo, PhaseName, EndTime) values"
						+ " ('IIB-BT3', null, 'CBCreditApply', 'IIB-BS2', '0010', 'Review', '2026/12/04'),"
						+ " ('IIB-BT4', 'IIB-BT3', 'CBCreditApply', 'IIB-BS2', '0020', 'Return', null)",
				"insert into CHECK_DATA (CheckNo, ObjectNo, ObjectType, TaskNo, CheckContent, InvalidReason) values"
						+ " ('IIB-CK1', 'IIB-BS2', 'CBCreditApply', 'IIB-BT3', 'payslip of May', 'I48')");
		CompositeData res = esb("0200300000770", "SALES_PERSON_NO", "IIB-SM2", "CHANNEL_TYPE", "PAD", "OPERATOR_CODE", "IIB-U1", "BUSS_OWNER", "RCPM",
				"INPUTDATE_MIN", "2026/12/01", "INPUTDATE_MAX", "2026/12/31", "PER_PAGE_NUM", "10", "PGUP_OR_PGDN", "0");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		CompositeData loan = res.getStruct("BODY").getArray("LOAN_ARRAY").getStruct(0);
		assertEquals("IIB-BS2|0020", row(loan, "APPLY_SEQ_NO", "PROCESS_STATUS1"));
		// The reasons hang on the loan row itself as a nested array.
		Array reasons = loan.getArray("REASON_ARRAY");
		assertEquals(1, reasons.size());
		// The reason code I48 is answered by its CODE_LIBRARY name.
		assertEquals("payslip of May|Payslip unreadable", row(reasons.getStruct(0), "CHECKCONTENT", "INVALIDREASON"));
	}

	/**
	 * Joins the named fields of one struct with '|' so a whole row compares in one assertion; each
	 * named field must be present on the struct.
	 */
	private static String row(CompositeData cd, String... names) {
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) { // an empty field comes back without a value
			String v = cd.getField(names[i]).strValue();
			values[i] = v == null ? "" : v;
		}
		return String.join("|", values);
	}

	/** The channel's balance query (TransID) answers the loan's balance row. */
	@Test
	public void jsonLoanBalanceOfAPutOut() throws Exception {
		// SUC000 is this unit's success code; other JSON units below answer 00 or 000000.
		JSONObject res = json(new InterfaceDistributionServlet(), "{\"TransID\":\"QueryLoanBalance\",\"PutOutNo\":\"IIB-P1\"}");
		assertEquals("SUC000", res.getString("RetCode"));
		assertEquals("Wang Wu", res.getJSONArray("LoanBalance").getJSONObject(0).getString("customerName"));
	}

	/** The pad's login answers the user's name and roles; a wrong password is refused. */
	@Test
	public void jsonUserLogin() throws Exception {
		// code 00 on a matching password, with roles from the USER_ROLE row seeded in the setup.
		JSONObject res = json(new InterfaceDistributionServlet(), "{\"TransID\":\"UserLogin\",\"userId\":\"IIB-U1\",\"passWord\":\"pw1\"}");
		assertEquals("00", res.getString("code"));
		assertEquals("Pad user", res.getString("userName"));
		assertEquals("R-IIB", res.getJSONArray("roleList").getString(0));
		// A wrong password answers 01.
		assertEquals("01", json(new InterfaceDistributionServlet(), "{\"TransID\":\"UserLogin\",\"userId\":\"IIB-U1\",\"passWord\":\"x\"}").getString("code"));
	}

	/** The pad's survey report answers the report's values and the survey's photos (ECM_PAGE); its cash-flow codes are text (no SelectCashFlow select names them here). */
	@Test
	public void jsonSurveyReportAnswersTheReport() throws Exception {
		// The report reaches its photos through FIELDSURVEY_INFO: survey SR1 points to IIB-SBA,
		// the ObjectNo of the ECM_PAGE row.
		sql("delete from SURVEY_REPORT where SerialNo = 'IIB-SR1'", "delete from FIELDSURVEY_INFO where SerialNo = 'IIB-SR1'", "delete from ECM_PAGE where SerialNo = 'IIB-EP1'",
				"insert into SURVEY_REPORT (SerialNo, CustomerName, AccountPayable, ShareholderNumber, CashFlow, SurveyDate)"
						+ " values ('IIB-SR1', 'Zhao Liu', 35000.5, 2, '@IIB1@IIB2@', '2026/12/14')",
				"insert into FIELDSURVEY_INFO (SerialNo, RelativeSerialNo) values ('IIB-SR1', 'IIB-SBA')",
				"insert into ECM_PAGE (SerialNo, ObjectType, ObjectNo, TypeNo, DocumentID, PageNum) values ('IIB-EP1', 'CBCreditApply', 'IIB-SBA', '2014', '/pad/shop.jpg', '1')");
		JSONObject res = json(new InterfaceDistributionServlet(), "{\"TransID\":\"GetSurveyReport\",\"userId\":\"IIB-U1\",\"applyNo\":\"IIB-SR1\"}");
		assertEquals("00", res.getString("code"));
		// The expected CASHFLOW is empty; optString yields an empty string when the key is absent
		// instead of throwing.
		assertEquals("Zhao Liu|2|2026/12/14|", res.getString("CUSTOMERNAME") + "|" + res.getString("SHAREHOLDERNUMBER") + "|"
				+ res.getString("SURVEYDATE") + "|" + res.optString("CASHFLOW"));
		// Compared as a number with a tolerance, so 35000.5 passes whatever textual form the reply
		// gives it.
		assertEquals(35000.5, Double.parseDouble(res.getString("ACCOUNTPAYABLE")), 0.001);
		assertEquals("/pad/shop.jpg", res.getJSONArray("photoListReport_Array").getJSONObject(0).getString("DOCUMENTID"));
	}

	/** The bank's fines are written to the repayment-status row of the put-out and term. */
	@Test
	public void jsonBankFinesAreWritten() throws Exception {
		// The data array names put-out IIB-P1 and term 3, the LOANBACK_STATUS row seeded in the
		// setup.
		JSONObject res = json(new InterfaceDistributionServlet(), "{\"TransID\":\"UpdateLSBankFine\",\"data\":[{\"putOutNo\":\"IIB-P1\",\"sterm\":\"3\","
				+ "\"payInnerInteFine\":1.5,\"actualInnerInteFine\":0.5,\"payOutInteFine\":2,\"actualOutInteFine\":1}]}");
		assertEquals("000000", res.getString("RetCode"));
		// The assertions expect 1.5, sent as payInnerInteFine, in SPayIntePenalty and 1.0, sent as
		// actualOutInteFine, in PayCompoundInte.
		assertEquals(1.5, Double.parseDouble(one("select SPayIntePenalty from LOANBACK_STATUS where PutOutNo = 'IIB-P1'")), 0.001);
		assertEquals(1.0, Double.parseDouble(one("select PayCompoundInte from LOANBACK_STATUS where PutOutNo = 'IIB-P1'")), 0.001);
	}

	/** An unknown TransID gets the TransID fallback's answer. */
	@Test
	public void jsonUnknownTransIdGetsTheFallback() throws Exception {
		JSONObject res = json(new InterfaceDistributionServlet(), "{\"TransID\":\"NoSuchService\"}");
		assertEquals("F00001", res.getString("RetCode"));
		// The fallback's message must name the unknown TransID.
		assertTrue(res.getString("RetMsg").contains("NoSuchService"));
	}

	/** The decision engine's callback: a failed node call is counted on the applicant's call row. */
	@Test
	public void jsonDecisionEngineCallbackRecordsTheFailedCall() throws Exception {
		// FICOFIAL_INFO row IIB-F1 for applicant IIB-A1 and node 003 starts with RetryCount 1 and
		// IsFail 0. The failed RETCODE must raise the count to 2, set IsFail to 1 and store
		// RETMSG.
		JSONObject res = json(new InterfaceJsonServlet(), "{\"transId\":\"ReceiveDSDEMsg\",\"INVOKE_TYPE\":\"ASY\",\"APPLY_ID\":\"IIB-A1\",\"ENGINE_NODE\":\"003\","
				+ "\"RETCODE\":\"F00002\",\"RETMSG\":\"engine busy\",\"CALL_BACK_PROGRAM\":\"com.seldetia.service.RuleCallBackService\"}");
		assertEquals("SUC000", res.getString("code"));
		assertEquals("2|1|engine busy", one("select RetryCount || '|' || IsFail || '|' || FailMsg from FICOFIAL_INFO where SerialNo = 'IIB-F1'"));
	}

	/** The decision engine's answer to an investigation (InvestigateCallBackService) writes the applicant's scores on the application. */
	@Test
	public void jsonDecisionEngineInvestigationAnswerWritesTheScores() throws Exception {
		// DECISION_RESPONSE is a JSON text carried inside the JSON body, hence the doubly escaped
		// quotes.
		sql("delete from AHEADWILL_INFO where SerialNo = 'IIB-S1'", "insert into AHEADWILL_INFO (SerialNo) values ('IIB-S1')");
		json(new InterfaceJsonServlet(), "{\"transId\":\"ReceiveDSDEMsg\",\"INVOKE_TYPE\":\"ASY\",\"APPLY_ID\":\"IIB-S1\",\"ENGINE_NODE\":\"002\",\"RETCODE\":\"SUC000\","
				+ "\"CALL_BACK_PROGRAM\":\"com.seldetia.service.InvestigateCallBackService\",\"DECISION_RESPONSE\":\"{\\\"ApplicantResult\\\":[{\\\"ApplicationType\\\":\\\"1\\\",\\\"FraudScore1\\\":\\\"610\\\",\\\"CreditScore1\\\":\\\"720\\\"}]}\"}");
		assertEquals("610|720", one("select FraudScore1 || '|' || CreditScore1 from AHEADWILL_INFO where SerialNo = 'IIB-S1'"));
		// The database answers the LIKE comparison as the text TRUE; the stored response must
		// contain the fraud score.
		assertEquals("TRUE", one("select max(Attribute1) like '%FraudScore1%610%' from DECISIONRESPONSE where ApplySerialNo = 'IIB-S1'"));
	}

	/** An investigation answer on an application signed face to face (Flag 13, FaceToSignFlag 02) activates it: the
	 *  application of a customer whose name holds an apostrophe, its contacts and the decision record with a message
	 *  longer than 400 characters are written. */
	@Test
	public void jsonDecisionEngineInvestigationAnswerActivatesTheApplication() throws Exception {
		// The apostrophe in the customer name is doubled inside the SQL literal. The application,
		// its relations and its flow rows are deleted first, so only the unit's own writes are
		// checked.
		sql("delete from AHEADWILL_INFO where SerialNo = 'IIB-S2'", "delete from BUSINESS_APPLY where SerialNo = 'IIB-S2'",
				"delete from BUSINESS_IND_RELA where ObjectNo = 'IIB-S2'", "delete from FLOW_OBJECT where ObjectNo = 'IIB-S2'", "delete from FLOW_TASK where ObjectNo = 'IIB-S2'",
				"insert into AHEADWILL_INFO (SerialNo, Flag, FaceToSignFlag, PreScoreIsOK, ScoreLevel, FaceToSignUserID, CustomerName, CertType, CertID,"
						+ " BusinessType, PostTitle, FinancingGuarantee, City, HouseholdFrom, SpouseName, SpousePhone)"
						+ " values ('IIB-S2', '13', '02', 'true', 'A', 'IIB-U1', 'Mary O''Neil', 'Ind01', '440301199001011234', '1140130', '03', '1', 'Shenzhen', '2', 'Li Na', '13900000022')");
		// 420 characters, longer than 400, so the decision record must hold a long message.
		String remark = "x".repeat(420);
		// The stub binds to the port of the configured MICROSERVICE_URL on localhost, so the
		// unit's rule-set calls reach it without touching configuration; that port must be free
		// while the test runs.
		java.net.URL gw = new java.net.URL(com.velvora.impl.szpab.ei.EnvTools.getProperty("MICROSERVICE_URL"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", gw.getPort()), 0);
		server.createContext("/", ex -> { // the rule sets (credit limit, score card): passed, score level A
			byte[] out = "{\"RETCODE\":\"SUC000\",\"RETMSG\":\"OK\",\"SCORELEVEL\":\"A\",\"ISCHECK\":\"0\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		String code;
		try {
			code = json(new InterfaceJsonServlet(), "{\"transId\":\"ReceiveDSDEMsg\",\"INVOKE_TYPE\":\"ASY\",\"APPLY_ID\":\"IIB-S2\",\"ENGINE_NODE\":\"002\",\"RETCODE\":\"SUC000\","
					+ "\"CALL_BACK_PROGRAM\":\"com.seldetia.service.InvestigateCallBackService\",\"DECISION_RESPONSE\":\"{\\\"FinalResult\\\":\\\"A\\\",\\\"Remark\\\":\\\"" + remark + "\\\","
					+ "\\\"ApplicantResult\\\":[{\\\"ApplicationType\\\":\\\"1\\\",\\\"CreditScore1\\\":\\\"700\\\"}]}\"}").getString("code");
		} finally {
			// Stopped in finally so the port is released even when the call throws.
			server.stop(0);
		}
		assertEquals("SUC000", code);
		assertEquals("Mary O'Neil|03|1|Shenzhen|2", one("select CustomerName || '|' || PostTitle || '|' || FinancingGuarantee || '|' || City || '|' || HouseholdFrom from BUSINESS_APPLY where SerialNo = 'IIB-S2'"));
		assertEquals("Li Na|13900000022", one("select SpouseName || '|' || SpousePhone from BUSINESS_IND_RELA where ObjectNo = 'IIB-S2'"));
		// The remark is all 'x', so the LIKE pattern holds no wildcard but the enclosing '%'.
		assertEquals("TRUE", one("select max(Attribute1) like '%" + remark + "%' from DECISIONRESPONSE where ApplySerialNo = 'IIB-S2'"));
	}

	/** The product answer (ProductCallBackService, node 003) of a booking with a node-002 P/P decision writes its score. */
	@Test
	public void jsonDecisionEngineProductAnswerWritesTheScore() throws Exception {
		// The node-002 decision row is marked recent with P results; SCORECARD_CONSULE is cleared
		// so only the row this call writes is read.
		sql("delete from AHEADWILL_INFO where SerialNo = 'IIB-S3'", "delete from DECISIONRESPONSE where ApplySerialNo = 'IIB-S3'", "delete from SCORECARD_CONSULE where ApplySerialNo = 'IIB-S3'",
				"insert into AHEADWILL_INFO (SerialNo, IsScore, IsDspc, Flag, BusinessType, PrimaryProduct, CustomerName) values ('IIB-S3', '2', '0', '13', '1140130', '010', 'Zhou Ba')",
				"insert into DECISIONRESPONSE (SerialNo, ApplySerialNo, EngineNode, IsRecent, FinalResult, RiskScoreResult) values ('IIB-D3', 'IIB-S3', '002', '1', 'P', 'P')");
		JSONObject res = json(new InterfaceJsonServlet(), "{\"transId\":\"ReceiveDSDEMsg\",\"INVOKE_TYPE\":\"ASY\",\"APPLY_ID\":\"IIB-S3\",\"ENGINE_NODE\":\"003\",\"RETCODE\":\"SUC000\","
				+ "\"CALL_BACK_PROGRAM\":\"com.seldetia.service.ProductCallBackService\",\"DECISION_RESPONSE\":\"{\\\"FinalResult\\\":\\\"P\\\",\\\"ProductSelected\\\":[{\\\"ProductCode\\\":\\\"1140130\\\","
				+ "\\\"PrimaryProduct\\\":\\\"010\\\",\\\"RiskScoreLevel\\\":\\\"H\\\"}],\\\"ApplicantResult\\\":[{\\\"ApplicationType\\\":\\\"1\\\",\\\"RiskScore\\\":\\\"688\\\"}]}\"}");
		assertEquals("SUC000", res.getString("code"));
		// Score 688 comes from RiskScore, and level H from RiskScoreLevel of the selected product.
		assertEquals("688|H|true", one("select Score || '|' || ScoreLevel || '|' || IsOk from SCORECARD_CONSULE where ApplySerialNo = 'IIB-S3'"));
	}

	/** A P2P request runs its handler: the consultation goes to the telemarketing platform (TelmarketWSDL). */
	@Test
	public void p2pConsultationReachesItsHandler() throws Exception {
		// A one-element array lets the handler lambda hand the request body back, since captured
		// locals must be effectively final.
		final String[] received = new String[1];
		String answer = "<root><datas><row col1=\"1\"/></datas></root>";
		// The answer XML is escaped, '<' to '&lt;', so it travels as the text of
		// callProcedureReturn rather than as child elements.
		final String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns1:callProcedureResponse xmlns:ns1=\"http://localhost/telmarket\"><callProcedureReturn>"
				+ answer.replace("<", "&lt;") + "</callProcedureReturn></ns1:callProcedureResponse></soapenv:Body></soapenv:Envelope>";
		// Port 0 lets the system choose a free port, read back through getAddress below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/telmarket", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole request body is read before the reply is sent.
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			received[0] = body.toString("UTF-8");
			byte[] out = envelope.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		// The WSDL property is pointed at the stub and restored in finally, so later code sees the
		// configured address again.
		String wsdl = ARE.getProperty("TelmarketWSDL");
		ARE.setProperty("TelmarketWSDL", "http://localhost:" + server.getAddress().getPort() + "/telmarket");
		try {
			JSONObject res = json(new InterfaceJsonServlet(), "{\"transId\":\"TelCustomerConsultTransaction\",\"TransID\":\"TelCustomerConsult\","
					+ "\"RealName\":\"Zhao Liu\",\"City\":\"0755\",\"Title\":\"1\",\"PhoneNo\":\"13900000011\"}");
			// The result echoes each request field as name:value, concatenated without separators.
			assertEquals("RealName:Zhao LiuCity:0755Title:1PhoneNo:13900000011", res.getString("result"));
			// The phone number must have reached the stub in the outgoing request.
			assertTrue(received[0].contains("13900000011"));
		} finally {
			ARE.setProperty("TelmarketWSDL", wsdl);
			server.stop(0);
		}
	}

	/** 52001: an SWPM loan (its penalty by the contract's script, none here) answers with its amounts; what it repaid early
	 *  today is the sum of the day's LOAN_CHANGE rows, whose NewValue is text. */
	@Test
	public void esbLoanMessageAnswersAnSwpmLoanWithItsAmounts() throws Exception {
		// The loan's NormalBalance is 8000. The two LOAN_CHANGE rows are dated on the current
		// business date and hold 1000.5 and 200 as text.
		sql("delete from LOAN_BALANCE where PutOutNo = 'IIB-LM1'", "delete from LOANBALANCE_RELATIVE where PutOutNo = 'IIB-LM1'", "delete from LOAN_CHANGE where ObjectNo = 'IIB-LM1'",
				"insert into LOAN_BALANCE (PutOutNo, ContractSerialNo, BusinessType, BusinessKind, BusinessSum, NormalBalance, ExecuteRate, RateCode, BaseDays,"
						+ " ReturnType, MainReturnType, ReturnPeriod, PutOutDate, LastInteDate, MaturityDate, Currency, OrgID, MonthEndFlag, LoanStatus)"
						+ " values ('IIB-LM1', 'IIB-LMC1', '1140130', 'SWPM', 12000, 8000, 0, '01', 360, '1', '1', '1', '2026/01/15', '2026/12/14', '2027/01/15', '01', 'IIB', '0', '0')",
				"insert into LOANBALANCE_RELATIVE (PutOutNo, FeeType, Amount) values ('IIB-LM1', '01', 0)",
				"insert into LOAN_CHANGE (ChangeSerialNo, ObjectNo, ObjectType, ChangeType, ChangeDate, ColName, NewValue) values"
						+ " ('IIB-LMX1', 'IIB-LM1', 'LoanBalance', '100', '" + SystemConfig.getBusinessDate() + "', 'AheadCorp', '1000.5'),"
						+ " ('IIB-LMX2', 'IIB-LM1', 'LoanBalance', '100', '" + SystemConfig.getBusinessDate() + "', 'AheadCorp', '200')");
		CompositeData res = esb("0200300090060", "LOAN_ACCT_NO", "IIB-LM1");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		CompositeData loan = res.getStruct("BODY").getArray("LOAN_MSG_ARRAY").getStruct(0);
		// ALL_PAY_AMT 8000.0 equals the balance with no penalty added; TODAY_REPAIED_AMT is 1000.5
		// + 200 = 1200.5.
		assertEquals("IIB-LM1|8000.0|1|1200.5", row(loan, "LOAN_ACCT_NO", "ALL_PAY_AMT", "ALLOW_AHEAD_PAY_FLAG", "TODAY_REPAIED_AMT"));
	}

	/** 918: a dealer's put-outs are answered with the dealer's bank account, a card number longer than an integer holds. */
	@Test
	public void esbPutoutInfoAnswersTheDealersAccount() throws Exception {
		// Login is set to '0' on every PLOAN_SETUP row before the call. The 16-digit card number
		// is above Integer.MAX_VALUE (2147483647), so it must come back digit for digit.
		sql("update PLOAN_SETUP set Login = '0'", "delete from DEALER_INFO where DealerID = 'IIB-D1'", "delete from BUSINESS_CONTRACT where SerialNo = 'IIB-DC1'",
				"delete from LOAN_BALANCE where PutOutNo = 'IIB-DP1'", "delete from PURCHASE_PARAMETER where SerialNo = 'IIB-PP1'", "delete from VEHICLETYPE_INFO where VehicleTypeNo = 'IIB-VT1'",
				"insert into DEALER_INFO (DealerID, DealerName, BankAccount) values ('IIB-D1', 'Car dealer', '6222000011112222')",
				"insert into BUSINESS_CONTRACT (SerialNo, DealerID, BusinessType, BuyNo, OrderNo, CommissionFee, BackFee) values ('IIB-DC1', 'IIB-D1', '1120030', 'IIB-PP1', 'IIB-ORD1', 2000, 500)",
				"insert into LOAN_BALANCE (PutOutNo, ContractSerialNo, BusinessSum, PutOutDate, LoanStatus) values ('IIB-DP1', 'IIB-DC1', 100000, '2026/12/14', '0')",
				"insert into PURCHASE_PARAMETER (SerialNo, VehicleTypeNo, DealerID) values ('IIB-PP1', 'IIB-VT1', 'IIB-D1')",
				"insert into VEHICLETYPE_INFO (VehicleTypeNo) values ('IIB-VT1')");
		CompositeData res = esb("0200300090063", "DEALER_CODE", "IIB-D1", "DATE", "20261214");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		assertEquals("Car dealer|6222000011112222|1", row(res.getStruct("BODY"), "DEALER_NAME", "BANK_ACCOUNT", "TOTAL_TERM"));
		// The 100000 lent, less the 2000 commission and plus the 500 back fee, gives 98500.
		assertEquals(98500, Double.parseDouble(res.getStruct("BODY").getField("TOTAL_RECKON_SUM").strValue()), 0.001);
	}

	/** CheckWatchList: a customer on the local blacklist is refused also when the online anti-fraud check (CODE_LIBRARY CheckBlackList) is on and finds nothing. */
	@Test
	public void esbWatchListRefusesABlacklistedCustomerWithTheOnlineCheckOn() throws Exception {
		// Status1 '1' marks the local blacklist row. The CheckBlackList item with Attribute1 '1'
		// turns the online check on.
		sql("delete from CUSTOMER_XIAOXIAO where SerialNo = 'I765-X1'", "delete from CODE_LIBRARY where CodeNo = 'CheckBlackList' and ItemNo = 'I765'",
				"insert into CUSTOMER_XIAOXIAO (SerialNo, CertType, CertID, CustomerType, Status1) values ('I765-X1', 'Ind01', 'I765-ID2', '2', '1')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute1, IsInUse) values ('CheckBlackList', 'I765', '1', '1')");
		try {
			CompositeData res = esb("0200300090016", "GLOBAL_TYPE", "Ind01", "GLOBAL_ID", "I765-ID2", "CLIENT_NAME", "Wu Shi", "SALES_PERSON_NO", "I765-SM",
					"SALE_CHANNEL_CODE", "I765-CH", "CHANNEL_TYPE", "PAD", "OPERATOR_CODE", "IIB-U1");
			assertEquals("F|1111", ESBInstance.getValue(res, "RET_STATUS") + "|" + ESBInstance.getValue(res, "RET_CODE"));
		} finally {
			// Removed in finally, whatever the outcome, so the online check does not stay on for
			// other tests.
			sql("delete from CODE_LIBRARY where CodeNo = 'CheckBlackList' and ItemNo = 'I765'");
		}
	}

	/** The 592 trial's last page of a running loan whose plan rows fill whole pages (12 rows, 6 a page) answers the last 6 rows as page 2. */
	@Test
	public void esbCreditTrialLastPageOfWholePagesAnswersTheRows() throws Exception {
		// The same running-loan data under its own number.
		sql("delete from LOAN_BALANCE where PutOutNo = 'I766-LP1'",
				"insert into LOAN_BALANCE (PutOutNo, BusinessSum, NormalBalance, ExecuteRate, RateCode, BaseDays, ReturnType, MainReturnType, ReturnPeriod,"
						+ " PutOutDate, LastInteDate, BeginDate, MaturityDate, Currency, OrgID, MonthEndFlag, STerm, SCTerm, CTerm, NextPayDate, MonthPay, LoanStatus)"
						+ " values ('I766-LP1', 12000, 12000, 12, '01', 360, '1', '1', '1', '2026/01/15', '2026/01/15', '15', '2027/01/15', '01', 'IIB', '0',"
						+ " 1, 1, 12, '2026/02/15', 1066.19, '0')",
				"delete from LOANBALANCE_RELATIVE where PutOutNo = 'I766-LP1'",
				"insert into LOANBALANCE_RELATIVE (PutOutNo, FeeType, Amount) values ('I766-LP1', '01', 0)",
				"delete from LOANBACK_STATUS where PutOutNo = 'I766-LP1'",
				"insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate) values ('I766-LP1', 1, '2026/02/15')",
				"delete from WY_REPAY_PLAN where PutOutNo = 'I766-LP1'");
		// Six a page with flag 1 asks for the last page: 12 rows make two whole pages, so terms 7
		// to 12 come back and QUERY_KEY reports page 2.
		CompositeData res = esb("0200300090023", "BUSS_TYPE", "2", "LOAN_ACCT_NO", "I766-LP1", "PER_PAGE_NUM", "6", "PGUP_OR_PGDN", "1");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		Array page = res.getStruct("BODY").getArray("RES_592_LOAN_MSG_ARRAY");
		assertEquals(6, page.size());
		assertEquals("7 12", page.getStruct(0).getField("TERM").strValue() + " " + page.getStruct(5).getField("TERM").strValue());
		assertEquals("2", res.getStruct("BODY").getField("QUERY_KEY").strValue());
	}

	/** The channel's amount to repay for two overdue periods (GetRepaymentAmount) adds the loan's remaining consult fee once. */
	@Test
	public void jsonRepaymentAmountOfTwoPeriodsAddsTheConsultFeeOnce() throws Exception {
		// The number the channel sends, I766-RAP1, is the application number; BUSINESS_PUTOUT
		// links it to contract RC1, whose LOAN_BALANCE row is RA1. The term-999 row holds only the
		// consult fee.
		sql("delete from BUSINESS_PUTOUT where SerialNo = 'I766-BP1'", "delete from LOAN_BALANCE where PutOutNo = 'I766-RA1'",
				"delete from BACK_BILL where PutOutNo = 'I766-RA1'", "delete from LOANBACK_STATUS where PutOutNo = 'I766-RA1'",
				"insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, ApplySerialNo) values ('I766-BP1', 'I766-RC1', 'I766-RAP1')",
				"insert into LOAN_BALANCE (PutOutNo, ContractSerialNo) values ('I766-RA1', 'I766-RC1')",
				"insert into BACK_BILL (PutOutNo, BillType, BillStatus) values ('I766-RA1', '20', '1')",
				"insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayAmount1, ActualPayAmount1)"
						+ " values ('I766-RA1', 1, '2026/01/15', '0', 1000, 0, 100, 0, 10, 0), ('I766-RA1', 2, '2026/02/15', '0', 1000, 0, 90, 0, 10, 0)",
				"insert into LOANBACK_STATUS (PutOutNo, STerm, ConsuleFee, ActualConsuleFee) values ('I766-RA1', 999, 300, 100)");
		JSONObject res = json(new InterfaceDistributionServlet(), "{\"TransID\":\"GetRepaymentAmount\",\"putOutNo\":\"I766-RAP1\",\"overdueNum\":\"2\"}");
		assertEquals("00", res.getString("code"));
		// Expected 2410: principal 1000 + 1000, interest 100 + 90 and PayAmount1 10 + 10 give 2210
		// for the two periods, plus the consult fee row's 300 − 100 = 200 once.
		assertEquals(2410, Double.parseDouble(res.getString("repayment")), 0.001);
	}

	/** 0200300090035 (GoldDepositDeal): a pledge of two deposits of different amounts stores each deposit's own amount on its guaranty. */
	@Test
	public void esbGoldDepositPledgeStoresEachDepositsAmount() throws Exception {
		// Owner rows go first because they are found through GUARANTY_INFO, which is deleted next.
		sql("delete from GUARANTY_OWNER where GuarantyID in (select GuarantyID from GUARANTY_INFO where RightID in ('I766-AC1', 'I766-AC2'))",
				"delete from GUARANTY_INFO where RightID in ('I766-AC1', 'I766-AC2')", "delete from GUARANTY_GOLD_APPLY where ContractSerialNo = 'I766-GC1'",
				"delete from GUARANTY_RELATIVE where ObjectNo = 'I766-GC1'", "delete from GUARANTY_CONTRACT where ContractNo = 'I766-GC1'",
				"delete from BUSINESS_CONTRACT where SerialNo = 'I766-GC1'", "delete from APPLY_RELATIVE where SerialNo = 'I766-GA1'",
				"delete from FLOW_OBJECT where ObjectNo = 'I766-GA1'", "delete from GUARANTY_DEPOSIT_INFO where MC_PKG_CODE = 'I766'",
				"insert into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo, BusinessType, FreezeFlag, BusinessSum) values ('I766-GC1', 'I766-GB1', '1140140', '1', 50000)",
				"insert into APPLY_RELATIVE (SerialNo, ObjectType, ObjectNo) values ('I766-GA1', 'CBCreditApply', 'I766-GB1')",
				"insert into FLOW_OBJECT (ObjectType, ObjectNo, FlowNo, PhaseNo) values ('CBCreditApply', 'I766-GA1', 'CB0057', '1000')",
				"insert into GUARANTY_DEPOSIT_INFO (MC_PKG_CODE, IsGuaranty) values ('I766', '1')");
		Array deposits = new Array();
		// Two deposits that differ only in account, I766-AC1 and I766-AC2, and amount, 10000 × i,
		// so 10000 and 20000.
		for (int i = 1; i <= 2; i++) {
			CompositeData deposit = new CompositeData();
			String[][] fields = {{"ACCT_NO", "I766-AC" + i}, {"DEPOSIT_NO", "1"}, {"CCY", "RMB"}, {"MATURITY_DATE", "2027/12/14"}, {"BUSS_TYPE", "I766"},
					{"TERM", "12"}, {"PRODUCT_NO", "1140140"}, {"OPEN_DATE", "2026/12/14"}};
			for (String[] f : fields) deposit.addField(f[0], str(f[1]));
			deposit.addField("AMT", dbl(10000d * i));
			deposit.addField("LOAN_INT_RATE", dbl(1.5));
			deposits.addStruct(deposit);
		}
		CompositeData res = esb("0200300090035", "GLOBAL_TYPE", "Ind01", "GLOBAL_ID", "440301199001017766", "CLIENT_NAME", "Zhou Ba", "CLIENT_TYPE", "1",
				"CONTRACT_NO", "I766-GC1", "DEPOSIT_INFO_ARRAY", deposits);
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		// Each guaranty's ConfirmValue must equal its own deposit's amount.
		assertEquals(10000, Double.parseDouble(one("select ConfirmValue from GUARANTY_INFO where RightID = 'I766-AC1'")), 0.001);
		assertEquals(20000, Double.parseDouble(one("select ConfirmValue from GUARANTY_INFO where RightID = 'I766-AC2'")), 0.001);
	}

	/** 0200300090041 (LegalFareDel) type 2: the confirmation of an advanced fee of 300.30 paid as 100.10 and 200.20 is accepted and marks the fee confirmed. */
	@Test
	public void esbLegalFareConfirmationOfASplitFeeIsAccepted() throws Exception {
		// The receivable of 300.30 under case I766-LC1 is reached from the contract through
		// LAWCASE_RELATIVE. It starts at Status 1, and its CheckSerialNo is the value the request
		// sends as SEQ_NO.
		sql("update PLOAN_SETUP set Login = '0'", "delete from BUSINESS_CONTRACT where SerialNo = 'I766-LF1'", "delete from LAWCASE_RELATIVE where SerialNo = 'I766-LR1'",
				"delete from ACCOUNT_RECEIVABLE where SerialNo = 'I766-AR1'", "delete from LEGALFARE where ObjectNo = 'I766-AR1'",
				"insert into BUSINESS_CONTRACT (SerialNo, CustomerID, OperateOrgID) values ('I766-LF1', 'I766-LFC', 'IIB')",
				"insert into LAWCASE_RELATIVE (SerialNo, ObjectType, ObjectNo, RelativeSerialNo) values ('I766-LR1', 'BusinessContract', 'I766-LF1', 'I766-LC1')",
				"insert into ACCOUNT_RECEIVABLE (SerialNo, ObjectNo, Amount, CheckSerialNo, Status) values ('I766-AR1', 'I766-LC1', 300.30, 'I766-SQ1', '1')");
		Array fees = new Array();
		String[] feeCodes = {"01", "02"};
		double[] amounts = {100.10, 200.20};
		// 100.10 + 200.20 = 300.30, the receivable's amount.
		for (int i = 0; i < 2; i++) {
			CompositeData fee = new CompositeData();
			fee.addField("SEQ_NO", str("I766-AR1"));
			fee.addField("FEE_CODE", str(feeCodes[i]));
			fee.addField("BUSS_ATTACH_TYPE", str("1"));
			fee.addField("AMT", dbl(amounts[i]));
			fees.addStruct(fee);
		}
		// This unit reports success in SUCCESS_FLAG rather than RET_STATUS.
		assertEquals("S", ESBInstance.getValue(esb("0200300090041", "TRAN_TYPE", "2", "CONTRACT_NO", "I766-LF1", "SEQ_NO", "I766-SQ1", "CCY", "RMB", "FEE_ARRAY", fees), "SUCCESS_FLAG"));
		// The receivable moves to Status 2, and each fee line writes a LEGALFARE row, two in all.
		assertEquals("2|2", one("select max(ar.Status) || '|' || (select count(*) from LEGALFARE where ObjectNo = 'I766-AR1') from ACCOUNT_RECEIVABLE ar where ar.SerialNo = 'I766-AR1'"));
	}

	/** A wealth-product pledge that would take the contract's accepted pledges past the limit (CODE_LIBRARY FinancialSumLimit)
	 *  is refused, and nothing is written. */
	@Test
	public void esbFinancialPledgeOverTheLimitIsRefused() throws Exception {
		// The limit is 100000, and the contract already has an accepted pledge of 80000; asking
		// 30000 more makes 110000, over the limit.
		sql("delete from CODE_LIBRARY where CodeNo = 'FinancialSumLimit' and ItemNo = '0010'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, Attribute1) values ('FinancialSumLimit', '0010', 'Pledge limit', '1', '100000')",
				"merge into IND_INFO (CustomerID, CertType, CertID, EmployeeType) key (CustomerID) values ('I767-C1', 'Ind01', 'I767-ID1', '020')",
				"merge into BUSINESS_APPLY (SerialNo) key (SerialNo) values ('I767-BA1')",
				"delete from APPLY_RELATIVE where ObjectNo = 'I767-BA1'", "insert into APPLY_RELATIVE (ObjectNo, ObjectType) values ('I767-BA1', 'CBCreditApply')",
				"delete from BUSINESS_CONTRACT where SerialNo = 'I767-BC1'",
				"insert into BUSINESS_CONTRACT (SerialNo, CustomerID, BusinessType, RelativeSerialNo, FreezeFlag) values ('I767-BC1', 'I767-C1', '1140140', 'I767-BA1', '1')",
				"delete from GUARANTY_GOLD_APPLY where ContractSerialNo = 'I767-BC1'",
				"insert into GUARANTY_GOLD_APPLY (SerialNo, ContractSerialNo, GuarantyType, Status, ChangeSum) values ('I767-GA1', 'I767-BC1', '030160', '1', 80000)");
		CompositeData res = esb("0200300090056", "PRODUCT_NO", "I767-F1", "MATURITY_DATE", "20271231", "AMT", 30000d, "GLOBAL_TYPE", "Ind01",
				"GLOBAL_ID", "I767-ID1", "ACCOUNT_NO", "I767-AC1", "ACCT_OPEN_BRANCH_ID", "I767-B1");
		// F with the limit message, compared as text together with the status.
		assertEquals("F 该申请金额超过理财质押申请金额上限，不能通过！", ESBInstance.getValue(res, "RET_STATUS") + " " + ESBInstance.getValue(res, "RET_MSG"));
		// Still only the seeded pledge row, so the refused request wrote nothing.
		assertEquals("1", one("select count(*) from GUARANTY_GOLD_APPLY where ContractSerialNo = 'I767-BC1'"));
	}

	/** 0910 answers the asked page of a contract's pledges, in pledge-number order whatever order they were written in. */
	@Test
	public void esbGoldPledgeListAnswersThePageInPledgeOrder() throws Exception {
		// Pledges are inserted G3, G1, G2, so pledge-number order differs from insertion order.
		sql("delete from GUARANTY_GOLD_APPLY where ContractSerialNo = 'I767-GC1'", "delete from GUARANTY_INFO where GuarantyID in ('I767-G1', 'I767-G2', 'I767-G3')",
				"insert into GUARANTY_INFO (GuarantyID) values ('I767-G1'), ('I767-G2'), ('I767-G3')",
				"insert into GUARANTY_GOLD_APPLY (GuarantyID, ContractSerialNo, Status) values ('I767-G3', 'I767-GC1', '1'), ('I767-G1', 'I767-GC1', '1'), ('I767-G2', 'I767-GC1', '1')");
		// Two a page, first page: TOTAL_NUM counts all three, and the page holds G1 and G2.
		CompositeData res = esb("0200300000910", "GLOBAL_TYPE", "Ind01", "GLOBAL_ID", "I767-ID1", "CONTRACT_NO", "I767-GC1", "PER_PAGE_NUM", "2", "PGUP_OR_PGDN", "0");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		assertEquals("3", res.getStruct("BODY").getField("TOTAL_NUM").strValue());
		Array rows = res.getStruct("BODY").getArray("ARRAY");
		assertEquals(2, rows.size());
		assertEquals("I767-G1|I767-G2", row(rows.getStruct(0), "PLEDGE_NO") + "|" + row(rows.getStruct(1), "PLEDGE_NO"));
	}

	/** 0910 without a page size answers ten to a page, with no page flag as with flag 0. */
	@Test
	public void esbGoldPledgeListWithoutAPageSizeAnswersTheFirstTen() throws Exception {
		// GUARANTY_INFO rows are merged rather than inserted, so a rerun does not collide with
		// existing keys.
		sql("delete from GUARANTY_GOLD_APPLY where ContractSerialNo = 'I81-GC1'", "merge into GUARANTY_INFO (GuarantyID) key (GuarantyID) values ('I81-G1'), ('I81-G2'), ('I81-G3')",
				"insert into GUARANTY_GOLD_APPLY (GuarantyID, ContractSerialNo, Status) values ('I81-G1', 'I81-GC1', '1'), ('I81-G2', 'I81-GC1', '1'), ('I81-G3', 'I81-GC1', '1')");
		// An empty flag must behave like flag 0; with no PER_PAGE_NUM, all three rows fit the
		// default page of ten.
		for (String flag : new String[] { "", "0" }) {
			CompositeData res = esb("0200300000910", "GLOBAL_TYPE", "Ind01", "GLOBAL_ID", "I81-ID1", "CONTRACT_NO", "I81-GC1", "PGUP_OR_PGDN", flag);
			assertEquals("3", res.getStruct("BODY").getField("TOTAL_NUM").strValue());
			assertEquals(3, res.getStruct("BODY").getArray("ARRAY").size());
		}
	}

	/** An update of a customer's relation (SWInsertFamilyInfo) to a person the system does not know yet files the new person and
	 *  points the relation at him: his income is written to him, not to the person the relation named before. */
	@Test
	public void esbFamilyUpdateToANewPersonPointsTheRelationAtHim() throws Exception {
		// The relation type 0301 is added only when no active row exists, keeping any existing
		// entry. Anyone already filed under card I767-NEW is removed first, so each run the unit
		// must file him as a new person.
		sql("merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('I767-U1', 'Manager', 'I767-O')",
				"delete from CODE_LIBRARY where CodeNo = 'CertType' and ItemNo = 'I767T'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('CertType', 'I767T', 'Test card', '1')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) select 'RelationShip', '0301', 'Spouse', '1' from dual"
						+ " where not exists (select 1 from CODE_LIBRARY where CodeNo = 'RelationShip' and ItemNo = '0301' and IsInUse = '1')",
				"merge into BUSINESS_APPLY (SerialNo, CustomerID, CustomerType) key (SerialNo) values ('I767-FA1', 'I767-FC1', '03')",
				"delete from CUSTOMER_RELATIVE where CustomerID = 'I767-FC1'",
				"insert into CUSTOMER_RELATIVE (SerialNo, CustomerID, RelativeID, RelationShip, CertType, CertID) values ('I767-FR1', 'I767-FC1', 'I767-FP1', '0301', 'I767T', 'I767-OLD')",
				"merge into IND_INFO (CustomerID, FullName, CertType, CertID, MonthIncome) key (CustomerID) values ('I767-FP1', 'Li Si', 'I767T', 'I767-OLD', 5000)",
				"delete from CUSTOMER_INFO where CertType = 'I767T' and CertID = 'I767-NEW'", "delete from IND_INFO where CertType = 'I767T' and CertID = 'I767-NEW'");
		CompositeData person = new CompositeData();
		for (String[] f : new String[][] {{"CLIENT_NUM", "I767-FR1"}, {"CLIENT_NAME", "Wang Wu"}, {"GLOBAL_TYPE", "I767T"}, {"GLOBAL_ID", "I767-NEW"}, {"RELATIVE_SHIP_TYPE", "0301"}})
			person.addField(f[0], str(f[1]));
		// MON_INCOME 8000 must land on the new person, while the old relative I767-FP1 keeps 5000.
		person.addField("MON_INCOME", dbl(8000));
		Array persons = new Array();
		persons.addStruct(person);
		CompositeData res = esb("0200300090077", "CHANNEL_TYPE", "PAD", "AUTH_UM_USER_ID", "I767-U1", "OBJECT_TYPE", "SWCreditApply", "SEQ_NO", "I767-FA1",
				"PURPOSE_CODE", "KH", "KEY_PERSON_ARRAY", persons);
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		// The join follows RelativeID from relation I767-FR1, so it checks that the relation now
		// points at the newly filed person.
		assertEquals("Wang Wu|I767-NEW|8000", one("select ii.FullName || '|' || ii.CertID || '|' || cast(ii.MonthIncome as int) from CUSTOMER_RELATIVE cr, IND_INFO ii"
				+ " where cr.SerialNo = 'I767-FR1' and ii.CustomerID = cr.RelativeID"));
		assertEquals("5000", one("select cast(MonthIncome as int) from IND_INFO where CustomerID = 'I767-FP1'"));
	}

	/** An application's guaranties (1360) come back one row each: an application with two answers both. */
	@Test
	public void esbGuarantyInfoAnswersEachGuarantyOfTheApplication() throws Exception {
		// Two guaranties of different types, both tied to application I78-GA1.
		sql("delete from GUARANTY_RELATIVE where ObjectNo = 'I78-GA1'", "delete from GUARANTY_INFO where GuarantyID in ('I78-G1', 'I78-G2')",
				"insert into GUARANTY_INFO (GuarantyID, GuarantyType) values ('I78-G1', '020010'), ('I78-G2', '030010')",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, GuarantyID) values ('SWCreditApply', 'I78-GA1', 'I78-G1'), ('SWCreditApply', 'I78-GA1', 'I78-G2')");
		CompositeData res = esb("0200300001360", "CHANNEL_TYPE", "PAD", "AUTH_UM_USER_ID", "IIB-U1", "OBJECT_TYPE", "SWCreditApply", "SEQ_NO", "I78-GA1");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		Array rows = res.getStruct("BODY").getArray("ARRAY");
		assertEquals(2, rows.size());
	}

	/** The pad's report write (WriteReport) of a survey with no open survey task at phase 0020 is answered as a failure. */
	@Test
	public void jsonWriteReportWithoutAnOpenSurveyTaskFails() throws Exception {
		sql("delete from FIELDSURVEY_INFO where SerialNo = 'I78-WR1'", "delete from FLOW_TASK where ObjectNo = 'I78-WR1'",
				"insert into FIELDSURVEY_INFO (SerialNo, RelativeSerialNo) values ('I78-WR1', 'I78-WBA')");
		// 01 is the failure code; every FLOW_TASK row of the survey was deleted, so no task is
		// open at any phase.
		assertEquals("01", json(new InterfaceDistributionServlet(), "{\"TransID\":\"WriteReport\",\"userId\":\"IIB-U1\",\"applyNo\":\"I78-WR1\",\"clientType\":\"PAD\"}").getString("code"));
	}

	/** The channel credit check (1090) of an SW application: a host customer's application under customer column 040 without
	 *  a related contract number is answered with the related-contract rule's item for the missing number. */
	@Test
	public void esbCreditCheckOfAColumnApplicationWithoutItsRelatedContractAnswersTheItem() throws Exception {
		// OBJECTTYPE_CATALOG maps SWCreditApply to BUSINESS_APPLY keyed on SerialNo. Of the two
		// check rows, I94B names checkRelaLoan in Attribute4, and I94B01 is the item answered for
		// the missing related contract number.
		sql("merge into OBJECTTYPE_CATALOG (ObjectType, ObjectTable, KeyCol) key (ObjectType) values ('SWCreditApply', 'BUSINESS_APPLY', 'SerialNo')",
				"delete from BUSINESS_APPLY where SerialNo = 'I94B-A1'", "delete from FLOW_TASK where ObjectNo = 'I94B-A1'",
				"delete from CODE_LIBRARY where CodeNo = 'SWCreditApplyCheck' and ItemNo like 'I94B%'",
				"insert into BUSINESS_APPLY (SerialNo, BusinessType, CustomerID, IsCustomerFlag, CustomerColumnType) values ('I94B-A1', 'I94BSW', 'I94B-C1', '1', '040')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, PhaseNo) values ('I94B-T1', 'SWCreditApply', 'I94B-A1', '0010')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemDescribe, IsInUse, Attribute2, Attribute4) values"
						+ " ('SWCreditApplyCheck', 'I94B', '关联合同校验', 'I94BSW', '1', 'Risk', 'checkRelaLoan'),"
						+ " ('SWCreditApplyCheck', 'I94B01', '关联合同号不能为空', 'I94BSW', '1', 'Risk', '1')");
		CompositeData res = esb("0200300001090", "CHANNEL_TYPE", "PAD", "CUST_MANAGER_UM_NO", "IIB-U1", "OBJECT_TYPE", "SWCreditApply", "SEQ_NO", "I94B-A1");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		Array rows = res.getStruct("BODY").getArray("ARRAY");
		assertEquals(1, rows.size());
		// RESULT_FLAG 0, with the item's name and its Attribute2 'Risk'.
		assertEquals("0|关联合同号不能为空|Risk", row(rows.getStruct(0), "RESULT_FLAG", "CHECK_NAME", "CHECK_REGISTER"));
	}

	/** The channel credit check (1090) of an SW put-out: put-outs under a funding plan that together exceed the plan's sum
	 *  are answered with the funding-plan rule's item. */
	@Test
	public void esbCreditCheckOfAPutOutOverItsFundingPlanAnswersTheItem() throws Exception {
		// Plan I94B-PL1 allows 50000, and put-outs P1 (status 1) and P2 (status 0) of 30000 each
		// make 60000, over the plan.
		sql("merge into OBJECTTYPE_CATALOG (ObjectType, ObjectTable, KeyCol) key (ObjectType) values ('SWPutOutApply', 'BUSINESS_PUTOUT', 'SerialNo')",
				"delete from BUSINESS_PUTOUT where ContractSerialNo = 'I94B-BC1'", "delete from BUSINESS_CONTRACT where SerialNo = 'I94B-BC1'",
				"delete from PUTOUT_PLAN where SerialNo = 'I94B-PL1'", "delete from CODE_LIBRARY where CodeNo = 'SWPutOutApplyCheck' and ItemNo like 'I94B%'",
				"insert into BUSINESS_CONTRACT (SerialNo, BusinessType, BusinessSum) values ('I94B-BC1', 'I94BPO', 100000)",
				"insert into PUTOUT_PLAN (SerialNo, PutOutSum) values ('I94B-PL1', 50000)",
				"insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, BusinessType, PlanSerialNo, PutOutStatus, BusinessSum) values"
						+ " ('I94B-P1', 'I94B-BC1', 'I94BPO', 'I94B-PL1', '1', 30000), ('I94B-P2', 'I94B-BC1', 'I94BPO', 'I94B-PL1', '0', 30000)",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemDescribe, IsInUse, Attribute2, Attribute4) values"
						+ " ('SWPutOutApplyCheck', 'I94B', '出账金额超出资金计划', 'I94BPO', '1', 'Risk', 'checkPutOutPlan')");
		// The check is asked for P2.
		CompositeData res = esb("0200300001090", "CHANNEL_TYPE", "PAD", "CUST_MANAGER_UM_NO", "IIB-U1", "OBJECT_TYPE", "SWPutOutApply", "SEQ_NO", "I94B-P2");
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		Array rows = res.getStruct("BODY").getArray("ARRAY");
		assertEquals(1, rows.size());
		assertEquals("0|出账金额超出资金计划|Risk", row(rows.getStruct(0), "RESULT_FLAG", "CHECK_NAME", "CHECK_REGISTER"));
	}

	/** The decision engine (0052) finds an active-credit customer (customer_column checkflag 1, the offer running past the
	 *  business date) whatever the server's default locale, and judges him by the locality rule: one whose household,
	 *  work and house are all elsewhere is answered with that rule. */
	@Test
	public void esbDecisionEngineJudgesAnActiveCreditCustomerUnderAnyLocale() throws Exception {
		// EffectEndDate far ahead keeps the offer running past the business date; CheckFlag 1
		// marks the active-credit customer.
		sql("delete from CUSTOMER_COLUMN where CertID = 'IIB-DE1'",
				"insert into CUSTOMER_COLUMN (SerialNo, CustomerID, CustomerName, CertType, CertID, CustomerType, CheckFlag, BusinessSum, EffectEndDate)"
						+ " values ('IIB-CC1', 'IIB-DEC1', 'Sun Qi', 'Ind01', 'IIB-DE1', '10', '1', 50000, '2099/12/31')");
		// The default locale is switched to English only for the call and restored in finally, so
		// later tests run under the locale they started with.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.ENGLISH);
		CompositeData res;
		try {
			res = esb("0200300090052", "BUSS_TYPE", "1140010", "GLOBAL_TYPE", "Ind01", "GLOBAL_ID", "IIB-DE1", "CLIENT_NAME", "Sun Qi", "CLIENT_TYPE", "020",
					"IMAGE_NO", "IIB-DEB1", "SALES_PERSON_NO", "IIB-SM", "SALE_CHANNEL_CODE", "IIB-CH", "CHANNEL_TYPE", "PAD", "OPERATOR_CODE", "IIB-U1",
					"TYPE", "020", "FLAG", "0", "FLAG1", "1", "SCHEME_TYPE", "99", "FLAG2", "020", "MON_INCOME", 20000d);
		} finally {
			Locale.setDefault(locale);
		}
		// F with RET_CODE 000002 and the locality rule's message, compared as one text.
		assertEquals("F 000002 规则'户籍、工作关系、房产任一必须在经办行所在地'不满足，请核实", ESBInstance.getValue(res, "RET_STATUS") + " "
				+ ESBInstance.getValue(res, "RET_CODE") + " " + ESBInstance.getValue(res, "RET_MSG"));
	}
}
