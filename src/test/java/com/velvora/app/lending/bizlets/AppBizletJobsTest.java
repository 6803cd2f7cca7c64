/*
 * Drives the application's bizlets against the "als" database in the ways the platform calls them.
 * Most tests post ClassName plus name/value parameters to RunBizletServlet through Spring mock
 * request and response objects. Others evaluate a "!Group.Method" script with AmarInterpreter, or
 * call a check class directly on a Transaction. Each test seeds its own keyed rows with sql(),
 * runs the bizlet, and compares the response body and the rows read back with one(). A static
 * initializer guarantees a PLOAN_SETUP row, and user() and xls() prepare an org/user pair and jxl
 * spreadsheets for the import bizlets.
 */
package com.velvora.app.lending.bizlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.control.RunBizletServlet;
import com.velvora.script.AmarInterpreter;

/** 006 app bizlets run as the platform joins them: through the RunBizlet servlet, or a "!Group.Method" script. */
public class AppBizletJobsTest {
	/**
	 * Executes the statements in order on one statement. The first failure throws, and the
	 * statements after it do not run. The connection is closed on exit, and no explicit commit is
	 * issued.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	static {
		try {
			// Adds the single business-day row only when the table is empty, because
			// contractCopiedToHistory expects ChangeTime to equal CurDeductDate.
			if ("0".equals(one("select count(*) from PLOAN_SETUP"))) sql("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception. Wrapping it fails class
			// initialization, so no test in the class runs.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null both when no row matches and when the first column is SQL NULL.
	 * archiveIndexCleared relies on this.
	 */
	static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * nameValues alternate name then value, so an odd count throws ArrayIndexOutOfBoundsException.
	 * The bizlet's result text is read back from the response body.
	 */
	static MockHttpServletResponse runBizlet(String className, String... nameValues) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		// A bare class name is prefixed with the lending bizlets package, so "UnfreezeCreditLine"
		// becomes com.velvora.app.lending.bizlets.UnfreezeCreditLine. A name containing a dot,
		// such as the Financial classes, is used unchanged.
		request.addParameter("ClassName", (className.contains(".") ? "" : "com.velvora.app.lending.bizlets.") + className);
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A new servlet instance is created for every call, so no servlet state carries over
		// between bizlet calls.
		new RunBizletServlet().service(request, response);
		return response;
	}

	/** Group 1 (workflow): the script call the FX import makes starts and removes the risk-monitoring flow. */
	@Test
	public void scriptCallStartsAndRemovesRiskMonitoringFlow() throws Exception {
		// Clears the flow rows for FX-T1 and upserts the starting user, whose BelongOrg FX-ORG is
		// expected on the new task.
		sql("delete from FLOW_TASK where ObjectNo = 'FX-T1'", "delete from FLOW_OBJECT where ObjectNo = 'FX-T1'",
				"merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('FX-ORG', 'FX branch')",
				"merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('FX-U', 'FX user', 'FX-ORG')");
		// The Transaction wraps its own "als" connection. The finally block disconnects it even
		// when an assertion fails.
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			// The script passes its arguments as bare comma-separated words. The last word,
			// insert, starts the flow, and the TRUE result is checked through toStringValue().
			assertEquals("TRUE", new AmarInterpreter().explain(Sqlca, "!CBBusinessManage.InitializeSWFXCheckFlow(FX-T1,FXCheckType,FXCheckApply,FX-U,insert)").toStringValue());
			assertEquals("FXCheckFlow/0010/FX-ORG", one("select FlowNo||'/'||PhaseNo||'/'||OrgID from FLOW_TASK where ObjectNo = 'FX-T1'"));
			assertEquals("FX-U", one("select CurUserID from FLOW_OBJECT where ObjectNo = 'FX-T1'"));
			// The same call with delete as the last argument removes the flow. Its result is not
			// checked; only the FLOW_TASK count is.
			new AmarInterpreter().explain(Sqlca, "!CBBusinessManage.InitializeSWFXCheckFlow(FX-T1,FXCheckType,FXCheckApply,FX-U,delete)");
			assertEquals("0", one("select count(*) from FLOW_TASK where ObjectNo = 'FX-T1'"));
		} finally {
			Sqlca.disConnect();
		}
	}

	/** Group 16 (credit lines): unfreezing by contract touches only the lines frozen with flag 2. */
	@Test
	public void unfreezeCreditLineByContract() throws Exception {
		// Line A is frozen with flag 2 and line B with flag 3, and the contract carries flag 2.
		// This lets the test tell the two lines apart.
		sql("delete from CL_INFO where BCSerialNo = 'CL-T1'", "delete from BUSINESS_CONTRACT where SerialNo = 'CL-T1'",
				"insert into CL_INFO (LineID, BCSerialNo, FreezeFlag) values ('CL-T1-A', 'CL-T1', '2'), ('CL-T1-B', 'CL-T1', '3')",
				"insert into BUSINESS_CONTRACT (SerialNo, CreditFreezeFlag) values ('CL-T1', '2')");
		// The FreezeFlag parameter is the value written back. Line A and the contract become 1,
		// and line B keeps 3.
		assertEquals("1", runBizlet("UnfreezeCreditLine", "ContractNo", "CL-T1", "FreezeFlag", "1").getContentAsString());
		assertEquals("1", one("select FreezeFlag from CL_INFO where LineID = 'CL-T1-A'"));
		assertEquals("3", one("select FreezeFlag from CL_INFO where LineID = 'CL-T1-B'"));
		assertEquals("1", one("select CreditFreezeFlag from BUSINESS_CONTRACT where SerialNo = 'CL-T1'"));
	}

	/** Group 18 (post-loan): a law case is linked to each asset of an @-separated list. */
	@Test
	public void lawCaseLinksEachAsset() throws Exception {
		// Channel is seeded as '1' so the later '0' shows the bizlet rewrote it.
		sql("delete from LAWCASE_RELATIVE where RelativeSerialNo = 'LC-T1'", "delete from LAW_CASE where SerialNo = 'LC-T1'",
				"insert into LAW_CASE (SerialNo, Channel) values ('LC-T1', '1')");
		// "AS-1@AS-2" is split at '@' into two assets, each linked by its own LAWCASE_RELATIVE
		// row.
		assertEquals("Success", runBizlet("InsertLawRelative", "SerialNo", "LC-T1", "BCSerialNo", "AS-1@AS-2").getContentAsString());
		assertEquals("0", one("select Channel from LAW_CASE where SerialNo = 'LC-T1'"));
		// listagg sorted by ObjectNo gives a fixed string whatever order the rows were inserted
		// in.
		assertEquals("AS-1,AS-2", one("select listagg(ObjectNo, ',') within group (order by ObjectNo) from LAWCASE_RELATIVE where RelativeSerialNo = 'LC-T1'"));
	}

	/**
	 * Upserts an org and a user that belongs to it. Both ids are spliced into the SQL text, so
	 * they must not contain a single quote.
	 */
	static void user(String userId, String orgId) throws Exception {
		sql("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('" + orgId + "', 'branch')",
				"merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('" + userId + "', 'user', '" + orgId + "')");
	}

	/** Writes a one-sheet xls with the given cells ("D6", "text", ...) in file. */
	static void xls(File file, String... cellText) throws Exception {
		// The workbook is built in memory and reaches the file only on write(). close() finishes
		// it.
		jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(file);
		jxl.write.WritableSheet sheet = book.createSheet("plan", 0);
		// Cells come in pairs of reference then text. CellReferenceHelper turns "D6" into
		// zero-based column 3, row 5. Every cell is a text Label, so numbers reach the importers
		// as text, for example "12,000.00".
		for (int i = 0; i < cellText.length; i += 2)
			sheet.addCell(new jxl.write.Label(jxl.CellReferenceHelper.getColumn(cellText[i]), jxl.CellReferenceHelper.getRow(cellText[i]), cellText[i + 1]));
		book.write();
		book.close();
	}

	/** Group 2 (intake): the appointment row is copied from the application by the DATA_COPY mappings, with the placeholders filled. */
	@Test
	public void appointmentCopiedFromApplication() throws Exception {
		// The DATA_COPY rows use positional values. The tripled quotes produce SQL literals such
		// as '#BusinessSum#', whose placeholders the bizlet fills. The expected result shows
		// BusinessSum taken from CreditFinalSum (88000 stored as 88000.0) and UserID taken from
		// the sale manager's UUID, which is reached through the application's OperateUserID.
		sql("delete from AHEADWILL_INFO where SerialNo = 'AW-1'", "delete from BUSINESS_APPLY where SerialNo = 'AW-1'",
				"delete from ANALYST_INFO where ObjectNo = 'AW-1'", "delete from DATA_COPY where ObjectType in ('BA_AWI', 'II_AWI')",
				"merge into SALE_MANAGER (SerialNo, UUID) key (SerialNo) values ('AW-SM', 'AW-UUID')",
				"merge into IND_INFO (CustomerID, FullName) key (CustomerID) values ('AW-CU', '李四')",
				"insert into BUSINESS_APPLY (SerialNo, OperateUserID, CustomerID) values ('AW-1', 'AW-SM', 'AW-CU')",
				"insert into ANALYST_INFO (ObjectNo, CreditFinalSum) values ('AW-1', 88000)",
				"insert into DATA_COPY values ('BA_AWI', 'SerialNo', 'SerialNo', '1'), ('BA_AWI', 'BusinessSum', '''#BusinessSum#''', '1'),"
						+ " ('BA_AWI', 'InputUserID', '''#UserID#''', '1'), ('II_AWI', 'CustomerName', 'FullName', '1')");
		assertEquals("1", runBizlet("CreateAheadWillInfoFromBA", "Serialno", "AW-1").getContentAsString());
		assertEquals("88000.0/AW-UUID/李四", one("select BusinessSum||'/'||InputUserID||'/'||CustomerName from AHEADWILL_INFO where SerialNo = 'AW-1'"));
	}

	/** Group 4 (documents): a seal page is made from its template and data definition, and its EDOC_STAMPER row filled. */
	@Test
	public void sealPageMadeFromTemplate() throws Exception {
		// The user's org, ST-ORG, is the InputOrg expected on the EDOC_STAMPER row.
		user("ST-U", "ST-ORG");
		// The CODE_LIBRARY item's ItemDescribe, STLogOut, names the template pair, and its
		// ItemAttribute 2 is the seal copy count expected later.
		sql("delete from EDOC_STAMPER where RelativeObjectNo = 'ST-G1'", "delete from BUSINESS_CONTRACT where SerialNo = 'ST-C1'",
				"delete from GUARANTY_RELATIVE where GuarantyID = 'ST-G1'", "delete from CODE_LIBRARY where CodeNo = 'SingleStamperCreate' and ItemNo = 'ST1'",
				"merge into GUARANTY_INFO (GuarantyID, GuarantyArea) key (GuarantyID) values ('ST-G1', '440300')",
				"insert into BUSINESS_CONTRACT (SerialNo, Currency) values ('ST-C1', 'CNY')",
				"insert into GUARANTY_RELATIVE (ObjectNo, GuarantyID) values ('ST-C1', 'ST-G1')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemDescribe, ItemAttribute, RelativeCode, Attribute1, IsInUse, Attribute7)"
						+ " values ('SingleStamperCreate', 'ST1', 'STLogOut', '2', 'T01', 'seal', '1', '4403')");
		// The templates go under the working directory's target folder, which is where the bizlet
		// is expected to look.
		File dir = new File("target/filesave/Template/EStamper");
		dir.mkdirs();
		Files.write(new File(dir, "STLogOut.doc").toPath(), "合同${SerialNo} 客户${CustomerName} 币种${Currency}".getBytes("UTF-8"));
		// The data definition fills ${Currency} with a query whose :SerialNo is the contract
		// linked to the collateral through GUARANTY_RELATIVE, ST-C1.
		Files.write(new File(dir, "STLogOut.xml").toPath(), ("<EDocDefine><Field name=\"Currency\""
				+ " sql=\"select Currency from BUSINESS_CONTRACT where SerialNo = :SerialNo\"/></EDocDefine>").getBytes("UTF-8"));
		// CustomerName arrives as a request parameter and fills ${CustomerName} directly. The
		// response is the collateral id.
		MockHttpServletResponse response = runBizlet("SingleLogOutStamperCreate", "GuarantyID", "ST-G1", "InputUserID", "ST-U",
				"ItemNo", "ST1", "CustomerName", "张三", "GuarantyNo", "GN1");
		assertEquals("ST-G1", response.getContentAsString());
		// The output file is named collateral id plus template name plus .doc. Its text shows all
		// three placeholders filled: the contract serial, the passed name and the queried
		// currency.
		assertEquals("合同ST-C1 客户张三 币种CNY", new String(Files.readAllBytes(new File("target/filesave/StamperData/ST-G1STLogOut.doc").toPath()), "UTF-8"));
		assertEquals("ST-G1STLogOut.doc/2/ST-ORG", one("select FileName||'/'||Cfs_Seal_Copys||'/'||InputOrg from EDOC_STAMPER where RelativeObjectNo = 'ST-G1'"));
	}

	/** Group 10 (accounting): the transferred interest of a transfer contract sums the paid bills up to the date, halving the poundage of type 1150060. */
	@Test
	public void transferredInterestSumsPaidBills() throws Exception {
		// Two paid type-20 bills. B1 falls on or before TransDate and B2 after it, which is why
		// B2's 500 must not count.
		sql("delete from BACK_BILL where PutOutNo = 'TS-P1'", "delete from LOAN_BALANCE where PutOutNo = 'TS-P1'",
				"insert into LOAN_BALANCE (PutOutNo, TransferContractNo, BusinessType) values ('TS-P1', 'TS-C', '1150060')",
				"insert into BACK_BILL (PutOutNo, BillNo, BillType, BillStatus, AccDate, ActualOverdueCorp, ActualInte, ActualInnerInte,"
						+ " ActualOutInte, ActualInnerInteFine, ActualOutInteFine, Poundage) values"
						+ " ('TS-P1', 'TS-B1', '20', '1', '2026/12/01', 100, 10, 0, 0, 0, 0, 4),"
						+ " ('TS-P1', 'TS-B2', '20', '1', '2026/12/20', 500, 0, 0, 0, 0, 0, 0)");
		// B1 contributes principal 100 plus interest 10 plus half of its poundage of 4, which is
		// 2, giving 112.0. B2 is excluded by date.
		assertEquals("112.0", runBizlet("TransferSum", "TransferContract", "TS-C", "TransDate", "2026/12/14").getContentAsString());
	}

	/** Group 11 (early repayment): the application opens the prepayment flow and writes its bill and prepayment rows. */
	@Test
	public void earlyRepaymentOpensFlowAndBill() throws Exception {
		// The user is created so the flow can be opened. The expected task org, however, is the
		// put-out's OperateOrgID, not the user's org.
		user("AP-U", "AP-ORG");
		sql("delete from FLOW_TASK where ObjectNo = 'AP-B1'", "delete from FLOW_OBJECT where ObjectNo = 'AP-B1'",
				"delete from BACK_BILL where PutOutNo = 'AP-P1'", "delete from PREPAYMENT where PutOutNo = 'AP-P1'",
				"delete from LOAN_BALANCE where PutOutNo = 'AP-P1'", "delete from BUSINESS_PUTOUT where SerialNo = 'AP-P1'",
				"insert into BUSINESS_PUTOUT (SerialNo, OperateOrgID) values ('AP-P1', 'AP-OPS')",
				"insert into LOAN_BALANCE (PutOutNo, STerm, LoanStatus) values ('AP-P1', 5, '0')");
		// RepayDate becomes the expected settle date of the prepayment, and the loan's current
		// term of 5 is copied onto the bill.
		MockHttpServletResponse response = runBizlet("InsertAheadPay", "BillNo", "AP-B1", "SerialNo", "AP-P1", "User", "AP-U",
				"ObjectType", "PayApply", "RepayDate", "2026/12/20", "AheadRepayApplyDate", "2026/12/14");
		assertEquals("Success", response.getContentAsString());
		assertEquals("PrepayFlow/0010/AP-OPS", one("select FlowNo||'/'||PhaseNo||'/'||OrgID from FLOW_TASK where ObjectNo = 'AP-B1'"));
		// The new bill takes STerm 5 from LOAN_BALANCE, with BillType 21 and BillStatus 0.
		assertEquals("5/21/0", one("select STerm||'/'||BillType||'/'||BillStatus from BACK_BILL where BillNo = 'AP-B1'"));
		assertEquals("2026/12/20", one("select AheadRepayExpectedSettleDate from PREPAYMENT where BillNo = 'AP-B1'"));
	}

	/** Group 17 (customers): a certificate already held under another name is refused. */
	@Test
	public void certificateUnderAnotherNameRefused() throws Exception {
		sql("merge into IND_INFO (CustomerID, FullName, CertID) key (CustomerID) values ('CN-CU', '王五', 'CN-CERT-1')");
		// The same certificate with a different name is refused with "fail", and the stored name
		// is accepted with "success".
		assertEquals("fail", runBizlet("CheckCustomerNameAndCertID", "CertID", "CN-CERT-1", "CustomerName", "王六").getContentAsString());
		assertEquals("success", runBizlet("CheckCustomerNameAndCertID", "CertID", "CN-CERT-1", "CustomerName", "王五").getContentAsString());
	}

	/** Group 5 (rule checks): the CODE_LIBRARY row names the check method; a frozen contract yields the child item of its freeze flag. */
	@Test
	public void contractCheckRunsMethodNamedInCodeLibrary() throws Exception {
		// All CBContractCheck items are deleted so that only these three are evaluated. Item
		// 0101's Attribute4 names the check method, and its children 010101 and 010102 carry
		// Attribute4 values 1 and 2.
		sql("delete from BUSINESS_CONTRACT where SerialNo = 'LC-C1'", "delete from CODE_LIBRARY where CodeNo = 'CBContractCheck'",
				"insert into BUSINESS_CONTRACT (SerialNo, BusinessType, OccurType, FreezeFlag) values ('LC-C1', '1110010', '010', '3')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemDescribe, IsInUse, Attribute2, Attribute4) values"
						+ " ('CBContractCheck', '0101', '合同状态', 'All', '1', 'Risk', 'checkContractStatus'),"
						+ " ('CBContractCheck', '010101', '合同已冻结', 'All', '1', 'Risk', '1'),"
						+ " ('CBContractCheck', '010102', '合同已止付', 'All', '1', 'Alarm', '2')");
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			// getLogicHashMap returns the triggered items as a list. The cast to CheckItem gives
			// access to the CheckNo and CheckType fields.
			java.util.ArrayList<com.velvora.app.logicCheck.ICheckItem> r = new com.velvora.app.logicCheck.BusinessContractCheck().getLogicHashMap("BusinessContract", "LC-C1", Sqlca);
			assertEquals(1, r.size());
			com.velvora.app.logicCheck.CheckItem item = (com.velvora.app.logicCheck.CheckItem) r.get(0);
			// A contract with FreezeFlag 3 triggers only 010102, of type Alarm, and not the Risk
			// child 010101.
			assertEquals("010102/Alarm", item.CheckNo + "/" + item.CheckType);
		} finally {
			Sqlca.disConnect();
		}
	}

	/** Group 5 (rule checks): each contract is judged on its put-outs' PutOutType/PutOutStatus/BusinessSum: one whose
	 *  approved put-outs reach the contract sum, one whose pending put-outs and loan balances do. */
	@Test
	public void contractChecksJudgeEachContractByItsPutOuts() throws Exception {
		// LC-A has one put-out of type 030, status 1, equal to its sum of 100000. LC-B has a
		// put-out of type 010, status 0, for 20000, plus a balance of 25000 + 5000, which reaches
		// its 50000.
		sql("delete from BUSINESS_CONTRACT where SerialNo in ('LC-A', 'LC-B')", "delete from BUSINESS_PUTOUT where ContractSerialNo in ('LC-A', 'LC-B')",
				"delete from LOAN_BALANCE where ContractSerialNo in ('LC-A', 'LC-B')", "delete from CODE_LIBRARY where CodeNo = 'CBContractCheck'",
				"insert into BUSINESS_CONTRACT (SerialNo, BusinessType, OccurType, BusinessSum) values ('LC-A', '1110010', '010', 100000), ('LC-B', '1110010', '010', 50000)",
				"insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, PutOutType, PutOutStatus, BusinessSum) values"
						+ " ('LC-A1', 'LC-A', '030', '1', 100000), ('LC-B1', 'LC-B', '010', '0', 20000)",
				"insert into LOAN_BALANCE (PutOutNo, ContractSerialNo, NormalBalance, OverDueBalance, LoanStatus) values ('LC-B0', 'LC-B', 25000, 5000, '0')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemDescribe, IsInUse, Attribute2, Attribute4) values"
						+ " ('CBContractCheck', '0201', '额度已用完', 'All', '1', 'Risk', 'checkCreditBalance'),"
						+ " ('CBContractCheck', '0202', '放款金额已达合同金额', 'All', '1', 'Alarm', 'checkContractBalance')");
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			// Each pair is a contract and the single item it must trigger. LC-A reaches its sum
			// through the approved put-out and gives 0202/Alarm; LC-B reaches it through the
			// pending put-out and balances and gives 0201/Risk.
			for (String[] c : new String[][] { { "LC-A", "0202/Alarm" }, { "LC-B", "0201/Risk" } }) {
				java.util.ArrayList<com.velvora.app.logicCheck.ICheckItem> r = new com.velvora.app.logicCheck.BusinessContractCheck().getLogicHashMap("BusinessContract", c[0], Sqlca);
				// The contract number serves as the assertion message, so a failure shows which
				// contract was judged wrongly.
				assertEquals(c[0], 1, r.size());
				com.velvora.app.logicCheck.CheckItem item = (com.velvora.app.logicCheck.CheckItem) r.get(0);
				assertEquals(c[0], c[1], item.CheckNo + "/" + item.CheckType);
			}
		} finally {
			Sqlca.disConnect();
		}
	}

	/** Group 6 (pricing): the rate is taken from the latest effective row whose term band holds the term. */
	@Test
	public void rateFromLatestEffectiveBand() throws Exception {
		// RT-1 and RT-2 share the 0–12 band with different effective days. RT-3 covers 12–60. RT-4
		// takes effect after the query day.
		sql("delete from RATE_INFO where Currency = 'RT'", "insert into RATE_INFO (SerialNo, Currency, TermFrom, TermTo, EffDate, Status, RateType, RateValue) values"
				+ " ('RT-1', 'RT', 0, 12, '2026/01/01', '1', 'BASE', 4.35), ('RT-2', 'RT', 0, 12, '2026/06/01', '1', 'BASE', 3.85),"
				+ " ('RT-3', 'RT', 12, 60, '2026/06/01', '1', 'BASE', 4.75), ('RT-4', 'RT', 0, 12, '2027/01/01', '1', 'BASE', 3.1)");
		assertEquals("BASE@3.85", runBizlet("GetRateInfo", "Currency", "RT", "Term", "12", "EffDate", "2026/12/14").getContentAsString());
	}

	/** Group 8 (card checks): an own-bank card must not carry a listed card bin, another bank's card must. */
	@Test
	public void cardBinDependsOnBank() throws Exception {
		// Card bin 622999 is listed under AcctBin. The merge is an upsert, so reruns do not
		// duplicate it.
		sql("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) key (CodeNo, ItemNo) values ('AcctBin', '622999', 'bin', '1')");
		// A number starting with the listed bin fails under the first bank flag and passes under
		// OTHER. An unlisted bin, 621111, fails under OTHER.
		assertEquals("FALSE", runBizlet("CheckCardBin", "DeductAccNo", "6229991234567", "BankFlag", "SDB").getContentAsString());
		assertEquals("TRUE", runBizlet("CheckCardBin", "DeductAccNo", "6229991234567", "BankFlag", "OTHER").getContentAsString());
		assertEquals("FALSE", runBizlet("CheckCardBin", "DeductAccNo", "6211111234567", "BankFlag", "OTHER").getContentAsString());
	}

	/** Group 12 (batch import): deleting an import batch removes its bank records and only its pending type-67 batch rows. */
	@Test
	public void importBatchDeleted() throws Exception {
		// Both batch rows are type 67 with Status 0 and differ only in Flag. Only the Flag 0 row
		// should go.
		sql("delete from BANK_RECORDS where BatchNo = 'XB-1'", "delete from BUSINESS_PL_BATCH where BatchNo = 'XB-1'",
				"insert into BANK_RECORDS (BatchNo, SerialNo) values ('XB-1', 'R1'), ('XB-1', 'R2')",
				"insert into BUSINESS_PL_BATCH (BatchNo, PLCreditType, Flag, Status) values ('XB-1', '67', '0', '0'), ('XB-1', '67', '1', '0')");
		assertEquals("TRUE", runBizlet("XlsBatchDelete", "BatchNo", "XB-1").getContentAsString());
		assertEquals("0", one("select count(*) from BANK_RECORDS where BatchNo = 'XB-1'"));
		// Exactly one batch row must remain, otherwise one() would read an arbitrary row. Its Flag
		// is 1.
		assertEquals("1", one("select Flag from BUSINESS_PL_BATCH where BatchNo = 'XB-1'"));
	}

	/** Group 19 (archives): clearing an archive index frees it and takes it off the customer archive. */
	@Test
	public void archiveIndexCleared() throws Exception {
		// The index starts as used and is held by the customer archive row through KeepingIndex.
		sql("merge into FILE_INDEX (IndexNo, IsUsed) key (IndexNo) values ('AR-I1', '1')",
				"delete from ARCHIVES_RELATIVE where ObjectNo = 'AR-O1'", "insert into ARCHIVES_RELATIVE (ObjectType, ObjectNo, KeepingIndex) values ('Customer', 'AR-O1', 'AR-I1')");
		assertEquals("true", runBizlet("ClearIndexNo", "IndexNo", "AR-I1", "ObjectType", "Customer", "ObjectNo", "AR-O1").getContentAsString());
		assertEquals("0", one("select IsUsed from FILE_INDEX where IndexNo = 'AR-I1'"));
		// A null here means the column was cleared or the row was removed; one() returns null in
		// both cases.
		assertEquals(null, one("select KeepingIndex from ARCHIVES_RELATIVE where ObjectNo = 'AR-O1'"));
	}

	/** Group 9 (partner interfaces): a partner-supplied third-party report goes to the partner platform unless the approval at 0050 chose 020. */
	@Test
	public void partnerReportSentUnlessApprovalRefused() throws Exception {
		// The line allows partner-supplied reports (ProvideCreditReport 1), and the application's
		// report source is 002. No approval task exists yet.
		sql("delete from BUSINESS_APPLY where SerialNo = 'DS-1'", "delete from FLOW_TASK where ObjectNo = 'DS-1'", "delete from FLOW_OPINION where ObjectNo = 'DS-1'",
				"merge into CL_INFO_P (LineID, ProvideCreditReport) key (LineID) values ('DS-L', '1')",
				"insert into BUSINESS_APPLY (SerialNo, LineID, CreditReportSource) values ('DS-1', 'DS-L', '002')");
		// With no 0050 task the report is sent, so the answer is "true".
		assertEquals("true", runBizlet("isSendDSPSAfterApprove", "SerialNo", "DS-1").getContentAsString());
		// The opinion shares the task's SerialNo, which ties choice 020 to the 0050 phase, and
		// turns the answer to "false".
		sql("insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo) values ('DS-T1', 'CBCreditApply', 'DS-1', 'CB0050', '0050')",
				"insert into FLOW_OPINION (SerialNo, ObjectNo, PhaseChoice) values ('DS-T1', 'DS-1', '020')");
		assertEquals("false", runBizlet("isSendDSPSAfterApprove", "SerialNo", "DS-1").getContentAsString());
	}

	/** Group 15 (collateral): removing a guaranty contract from a contract removes its links and the collateral under it. */
	@Test
	public void guarantyContractRemovedWithCollateral() throws Exception {
		// The links are built around GB-1: CONTRACT_RELATIVE, GUARANTY_RELATIVE and
		// CREDIT_RELATIVE (positional values) all point at guaranty contract GC-1, which secures
		// collateral GI-1.
		sql("delete from GUARANTY_RELATIVE where ContractNo = 'GC-1'",
				"insert into CONTRACT_RELATIVE (SerialNo, ObjectType, ObjectNo) values ('GB-1', 'GuarantyContract', 'GC-1')", "merge into GUARANTY_CONTRACT (SerialNo) key (SerialNo) values ('GC-1')",
				"merge into GUARANTY_INFO (GuarantyID) key (GuarantyID) values ('GI-1')",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, ContractNo, GuarantyID) values ('CBContractApply', 'GB-1', 'GC-1', 'GI-1')",
				"insert into CREDIT_RELATIVE values ('GR-1', 'GuarantyContract', 'GC-1')");
		assertEquals("success", runBizlet("DeleteGuarantyContractRelative", "BCSerialNo", "GB-1", "GCSerialNo", "GC-1", "CRSerialNo", "GR-1").getContentAsString());
		// The five counts are concatenated in a single query from dual, so one string shows every
		// table at once. 0/0/0/0/0 means all links, the guaranty contract and its collateral are
		// gone.
		assertEquals("0/0/0/0/0", one("select (select count(*) from CONTRACT_RELATIVE where ObjectNo = 'GC-1')||'/'||(select count(*) from GUARANTY_CONTRACT where SerialNo = 'GC-1')"
				+ "||'/'||(select count(*) from GUARANTY_INFO where GuarantyID = 'GI-1')||'/'||(select count(*) from GUARANTY_RELATIVE where ContractNo = 'GC-1')"
				+ "||'/'||(select count(*) from CREDIT_RELATIVE where ObjectNo = 'GC-1') from dual"));
	}

	/** Group 1 (workflow): submitting a task ends it with the action and opens the phase its PostScript names for the chosen user. */
	@Test
	public void submitOpensNextPhase() throws Exception {
		user("WF-U", "WF-ORG");
		// The flow's script scenario is given an InitClass so FLOW_MODEL scripts can be evaluated.
		// Phase 0010's PostScript, '''0030''', stores the quoted literal '0030', which names the
		// next phase.
		sql("delete from FLOW_TASK where ObjectNo = 'WF-1'", "delete from FLOW_OBJECT where ObjectNo = 'WF-1'", "delete from FLOW_MODEL where FlowNo = 'WFTEST'",
				"merge into SCRIPT_SCENARIO (ScenarioID, InitClass) key (ScenarioID) values ('WFTEST', 'com.velvora.app.lending.bizlets.GetDateTime')",
				"merge into FLOW_CATALOG (FlowNo, ScriptScenario) key (FlowNo) values ('WFTEST', 'WFTEST')",
				"insert into FLOW_MODEL (FlowNo, PhaseNo, PhaseName, PostScript, StandardTime1) values ('WFTEST', '0010', '初审', '''0030''', null),"
						+ " ('WFTEST', '0030', '复审', null, '2')",
				"insert into FLOW_OBJECT (ObjectType, ObjectNo, FlowNo, PhaseNo) values ('CBCreditApply', 'WF-1', 'WFTEST', '0010')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo) values ('WF-T1', 'CBCreditApply', 'WF-1', 'WFTEST', '0010')");
		// PhaseAction carries the next user's id, WF-U2, before a space, and that id becomes the
		// new task's UserID. The response is not checked.
		runBizlet("DoSubmitAction", "SerialNo", "WF-T1", "PhaseAction", "WF-U2 审批人", "UserID", "WF-U", "ObjectType", "CBCreditApply");
		// The ended task keeps the PhaseAction text and records the submitter in PhaseOpinion1.
		assertEquals("WF-U2 审批人/WF-U", one("select PhaseAction||'/'||PhaseOpinion1 from FLOW_TASK where SerialNo = 'WF-T1' and EndTime is not null"));
		// The new task is found through RelativeSerialNo pointing at the submitted task. Its phase
		// name and StandardTime1 of 2 come from the 0030 model row.
		assertEquals("0030/复审/WF-U2/2", one("select PhaseNo||'/'||PhaseName||'/'||UserID||'/'||StandardTime1 from FLOW_TASK where RelativeSerialNo = 'WF-T1'"));
		assertEquals("0030", one("select PhaseNo from FLOW_OBJECT where ObjectNo = 'WF-1'"));
	}

	/** Group 14 (notifications): the account-opened mail goes to the user's address with the user ID in its body. */
	@Test
	public void accountMailSent() throws Exception {
		// The sink listens on the port the bizlet sends to, MAIL_SERVERPORT, and
		// try-with-resources closes it after the test.
		try (com.velvora.app.TimerTask.SmtpSink smtp = new com.velvora.app.TimerTask.SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			assertEquals("succeed", runBizlet("SendUserEmail", "Email", "ml-user@corp.example", "UserName", "ML", "UserID", "ML-U1").getContentAsString());
			assertEquals(1, smtp.messages.size());
			// The captured message text is parsed without a mail session, just to read its
			// recipients and content.
			javax.mail.internet.MimeMessage mail = new javax.mail.internet.MimeMessage(null, new java.io.ByteArrayInputStream(smtp.messages.get(0).getBytes("UTF-8")));
			assertEquals("ml-user@corp.example", mail.getAllRecipients()[0].toString());
			// The body is the first part of a multipart message, and it must carry the user id.
			String body = (String) ((javax.mail.internet.MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
			assertEquals(true, body.contains("ML-U1"));
		}
	}

	/** Group 3 (contract to put-out): on update, the put-out's rate-based fee and its deposit follow the put-out sum. */
	@Test
	public void putOutFeeAndDepositFollowSum() throws Exception {
		// The put-out sum is 200000. F1 is a rate fee of type 02 and F2 is type 01 with balance
		// 99. B1 has ratio 10, and B2 has ratio 0 with a fixed 700.
		sql("delete from ACCT_FEE_INFO where ObjectNo = 'PO-1'", "delete from BAIL_INFO where ObjectNo = 'PO-1'", "delete from BUSINESS_PUTOUT where SerialNo = 'PO-1'",
				"insert into BUSINESS_PUTOUT (SerialNo, BusinessSum) values ('PO-1', 200000)",
				"insert into ACCT_FEE_INFO (SerialNo, ObjectNo, ObjectType, FeeProportior, FeeCalType, FeeBalance) values"
						+ " ('PO-F1', 'PO-1', 'SWPutOutApply', 1.5, '02', 0), ('PO-F2', 'PO-1', 'SWPutOutApply', 1.5, '01', 99)",
				"insert into BAIL_INFO (SerialNo, ObjectNo, ObjectType, BailSum, BailRatio) values ('PO-B1', 'PO-1', 'SWPutOutApply', 500, 10), ('PO-B2', 'PO-1', 'SWPutOutApply', 700, 0)");
		// Type Update recomputes from the stored put-out. The response is not checked.
		runBizlet("DataCopyContractoPutOutBySW", "ObjectNo", "PO-1", "Type", "Update");
		// F1 becomes 200000 × 1.5 / 100 = 3000, while F2 keeps 99.
		assertEquals("3000,99", one("select listagg(cast(FeeBalance as int), ',') within group (order by SerialNo) from ACCT_FEE_INFO where ObjectNo = 'PO-1'"));
		// B1 becomes 200000 × 10 / 100 = 20000. B2, with ratio 0, keeps 700. Each ChangeSum equals
		// its BailSum.
		assertEquals("20000/20000,700/700", one("select listagg(cast(BailSum as int)||'/'||cast(ChangeSum as int), ',') within group (order by SerialNo) from BAIL_INFO where ObjectNo = 'PO-1'"));
	}

	/** Group 3 (contract to put-out): on insert, the contract's deposits are copied to the put-out with their account, release serial and interest. */
	@Test
	public void putOutInsertCopiesContractDeposit() throws Exception {
		sql("delete from BAIL_INFO where ObjectNo = 'PO-2'", "delete from BAIL_APPLY_INFO where ObjectNo = 'PC-2'", "merge into BUSINESS_CONTRACT (SerialNo, PutOutType) key (SerialNo) values ('PC-2', '010')",
				"insert into BAIL_APPLY_INFO (SerialNo, ObjectNo, ObjectType, BailAccount, BailSum, BailReleaseSerialNo, BailInterest) values"
						+ " ('PC-B1', 'PC-2', 'SWContractApply', '6222020200112233445', 800, 'PC-R1', 12.5)");
		// Type Insert copies the contract's applied deposits onto the new put-out PO-2.
		runBizlet("DataCopyContractoPutOutBySW", "ContractSerialNo", "PC-2", "ObjectNo", "PO-2", "Type", "Insert");
		// The copy is retyped SWPutOutApply and keeps account, sum, release serial and interest.
		// The decfloat cast prints 12.5 without trailing zeros.
		assertEquals("SWPutOutApply/6222020200112233445/800/PC-R1/12.5", one("select ObjectType||'/'||BailAccount||'/'||cast(BailSum as int)||'/'||BailReleaseSerialNo||'/'||cast(BailInterest as decfloat)"
				+ " from BAIL_INFO where ObjectNo = 'PO-2'"));
	}

	/** Group 3 (put-out check): a put-out within the contract's sum but ending after its maturity is refused, and the contract's put-out sum stays. */
	@Test
	public void putOutPastMaturityLeavesPutOutSum() throws Exception {
		sql("delete from BUSINESS_PUTOUT where ContractSerialNo = 'PK-1'",
				"merge into BUSINESS_CONTRACT (SerialNo, BusinessSum, MaturityDate, LoanTerm, PutOutSum) key (SerialNo) values ('PK-1', 1000, '2000/01/01', 12, 0)");
		// The bizlet answers with its refusal text that the put-out's maturity exceeds the
		// contract's.
		assertEquals("该出账到期日已经超过合同到期日！", runBizlet("DealPutOutCheck", "ContractNo", "PK-1", "PutOutNo", "PK-P1", "BusinessSum", "500", "LoanTerm", "6").getContentAsString());
		// PutOutSum stays 0, so a refused put-out does not consume the contract sum.
		assertEquals(0, Double.parseDouble(one("select PutOutSum from BUSINESS_CONTRACT where SerialNo = 'PK-1'")), 0.001);
	}

	/** Group 3 (contract changes): a contract is copied to its history under a new change serial, with the changing user, day and item. */
	@Test
	public void contractCopiedToHistory() throws Exception {
		sql("delete from BUSINESS_CONTRACT_HISTORY where SerialNo = 'HC-1'",
				"merge into BUSINESS_CONTRACT (SerialNo, CustomerName, BusinessSum, EdumRatio, OtherReturnMethod, PaymentCardID) key (SerialNo)"
						+ " values ('HC-1', 'HC name', 50000, 1.5, 'HC-M', '6225880012345678')");
		// ItemNo 020 is stored as ChangeFlag and UserID as ChangeUser, under a newly generated
		// ChangeSerialNo.
		runBizlet("DataCopyContractToHistory", "SerialNo", "HC-1", "UserID", "HC-U", "ItemNo", "020");
		// ChangeTime is expected to be the business day from PLOAN_SETUP, read at run time.
		assertEquals("HC name/50000/1.5/HC-M/6225880012345678/HC-U/020/" + one("select CurDeductDate from PLOAN_SETUP"),
				one("select CustomerName||'/'||cast(BusinessSum as int)||'/'||cast(EdumRatio as decfloat)||'/'||OtherReturnMethod||'/'||PaymentCardID||'/'||ChangeUser||'/'||ChangeFlag||'/'||ChangeTime"
						+ " from BUSINESS_CONTRACT_HISTORY where SerialNo = 'HC-1' and ChangeSerialNo is not null"));
	}

	/** Group 15 (collateral): removing a collateral from a contract apply drops its link in the contract's relative table (OBJECTTYPE_CATALOG). */
	@Test
	public void guarantyRemovedFromContractApply() throws Exception {
		// Contract apply DG-BC links guaranty contract DG-GC, which secures collateral DG-GI.
		sql("delete from GUARANTY_RELATIVE where GuarantyID = 'DG-GI'", "delete from CONTRACT_RELATIVE where SerialNo = 'DG-BC'",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, ContractNo, GuarantyID) values ('CBContractApply', 'DG-BC', 'DG-GC', 'DG-GI')",
				"insert into CONTRACT_RELATIVE (SerialNo, ObjectType, ObjectNo) values ('DG-BC', 'GuarantyContract', 'DG-GC')",
				"merge into GUARANTY_CONTRACT (SerialNo) key (SerialNo) values ('DG-GC')", "merge into GUARANTY_INFO (GuarantyID) key (GuarantyID) values ('DG-GI')");
		assertEquals("true", runBizlet("DeleteGuaranty", "ObjectType", "CBContractApply", "ObjectNo", "DG-BC", "GuarantyID", "DG-GI").getContentAsString());
		// 0/0/0/0 expects the relative link, the guaranty contract, the collateral link and the
		// collateral itself all removed.
		assertEquals("0/0/0/0", one("select (select count(*) from CONTRACT_RELATIVE where SerialNo = 'DG-BC')||'/'||(select count(*) from GUARANTY_CONTRACT where SerialNo = 'DG-GC')"
				+ "||'/'||(select count(*) from GUARANTY_RELATIVE where GuarantyID = 'DG-GI')||'/'||(select count(*) from GUARANTY_INFO where GuarantyID = 'DG-GI') from dual"));
	}

	/** Group 15 (collateral): a guarantor's contract on a credit apply is joined in its relative table (OBJECTTYPE_CATALOG CBCreditApply) and removed with it. */
	@Test
	public void guarantyContractOfCreditApplyJoinedAndRemoved() throws Exception {
		sql("delete from APPLY_RELATIVE where SerialNo = 'GE-BA1'", "delete from GUARANTY_CONTRACT where SerialNo = 'GE-GC2'");
		// CreateEnsureInfo answers with the serial of the guaranty contract it creates. That
		// serial is used below to pick out its rows.
		String gc = runBizlet("CreateEnsureInfo", "ObjectType", "CBCreditApply", "ObjectNo", "GE-BA1", "CoBorrowerID", "GE-C1", "CoBorrowerName", "Zhao", "VouchType", "010").getContentAsString();
		// InsertCurRelative links GE-GC2 under the enterprise name passed in. GE-GC2 was deleted
		// above, so the bizlet must create it.
		assertEquals("1", runBizlet("InsertCurRelative", "ObjectType", "CBCreditApply", "ObjectNo", "GE-BA1", "SerialNo", "GE-GC2", "EnterpriseName", "Qian").getContentAsString());
		// Ordering by SerialNo descending puts the generated serial before GE-GC2. The expected
		// order, co-borrower name first and enterprise name second, depends on that.
		assertEquals("Zhao,Qian", one("select listagg(g.GuarantorName, ',') within group (order by g.SerialNo desc) from APPLY_RELATIVE r, GUARANTY_CONTRACT g"
				+ " where r.SerialNo = 'GE-BA1' and r.ObjectType = 'GuarantyContract' and g.SerialNo = r.ObjectNo and g.SerialNo in ('" + gc + "', 'GE-GC2')"));
		assertEquals("SUCCEEDED", runBizlet("DeleteGuarantyContract", "ObjectType", "CBCreditApply", "ObjectNo", "GE-BA1", "SerialNo", gc).getContentAsString());
		// Only GE-GC2's link must remain, and the deleted guaranty contract must be gone from
		// GUARANTY_CONTRACT (count 0).
		assertEquals("GE-GC2/0", one("select listagg(ObjectNo, ',')||'/'||(select count(*) from GUARANTY_CONTRACT where SerialNo = '" + gc + "') from APPLY_RELATIVE where SerialNo = 'GE-BA1'"));
	}

	/** Group 15 (relatives): a customer already co-borrower of the application is refused, after the applicant's certificate is read (getCertType, getCertID). */
	@Test
	public void coBorrowerAddedTwiceRefused() throws Exception {
		user("AR-U", "AR-ORG");
		// The applicant's customer carries CertType and CertID so the bizlet can read them. AR-C2
		// is already on the application as type 020.
		sql("delete from BUSINESS_APPLICANT where ObjectNo = 'AR-BA1'", "merge into BUSINESS_APPLY (SerialNo, CustomerID) key (SerialNo) values ('AR-BA1', 'AR-C1')",
				"merge into CUSTOMER_INFO (CustomerID, CertType, CertID) key (CustomerID) values ('AR-C1', 'Ind01', '110101199001010022')",
				"insert into BUSINESS_APPLICANT (ObjectType, ObjectNo, SerialNo, ApplicantID, ApplicantType) values ('CBCreditApply', 'AR-BA1', 1, 'AR-C2', '020')");
		// Adding AR-C2 again as 020 returns the refusal message instead of a new row.
		assertEquals("此客户已经是该贷款的共同借款人，请不要重复加入！", runBizlet("AddSWBusinessRelative", "ObjectType", "CBCreditApply", "ObjectNo", "AR-BA1",
				"ApplicantType", "020", "CustomerID", "AR-C2", "UserID", "AR-U").getContentAsString());
	}

	/** Group 15 (collateral): deleting an asset removes its insurance, evaluation and change rows (DeleteCBBusiness's tables by ObjectType and ObjectNo). */
	@Test
	public void assetDeletedWithItsRecords() throws Exception {
		// These three tables are seeded with positional ObjectType, ObjectNo pairs. DCB-2 has an
		// insurance row that must survive.
		sql("delete from INSURANCE_INFO where ObjectNo like 'DCB-%'", "delete from EVALUATE_INFO where ObjectNo like 'DCB-%'", "delete from OTHERCHANGE_INFO where ObjectNo like 'DCB-%'",
				"insert into INSURANCE_INFO values ('AssetInfo', 'DCB-1'), ('AssetInfo', 'DCB-2')", "insert into EVALUATE_INFO values ('AssetInfo', 'DCB-1')",
				"insert into OTHERCHANGE_INFO values ('AssetInfo', 'DCB-1')", "merge into ASSET_CONTRACT (SerialNo) key (SerialNo) values ('DCB-1')");
		assertEquals("1", runBizlet("DeleteCBBusiness", "ObjectType", "AssetInfo", "ObjectNo", "DCB-1", "DeleteType", "DeleteBusiness").getContentAsString());
		// 0/0/0/0/1: DCB-1's insurance, evaluation, change and asset-contract rows are all
		// removed, and DCB-2's insurance row is kept.
		assertEquals("0/0/0/0/1", one("select (select count(*) from INSURANCE_INFO where ObjectNo = 'DCB-1')||'/'||(select count(*) from EVALUATE_INFO where ObjectNo = 'DCB-1')"
				+ "||'/'||(select count(*) from OTHERCHANGE_INFO where ObjectNo = 'DCB-1')||'/'||(select count(*) from ASSET_CONTRACT where SerialNo = 'DCB-1')"
				+ "||'/'||(select count(*) from INSURANCE_INFO where ObjectNo = 'DCB-2') from dual"));
	}

	/** Group 5 (rates): a fixed-rate loan's monthly rate comes from FIXRATE_LIST, the latest list before the day, the shortest term covering the loan's. */
	@Test
	public void fixedRateReadFromItsList() throws Exception {
		// Three adjustment lists: an older one with 12 → 3.9, a middle one with 6, 12 and 36
		// months, and one that takes effect after EffDate.
		sql("delete from FIXRATE_LIST where BusinessType = 'GLR-T'",
				"insert into FIXRATE_LIST (AdjustDate, BusinessType, BusinessSubType, Term, MonthRate) values ('2026/01/01', 'GLR-T', 'S', 6, 4.1),"
						+ " ('2026/01/01', 'GLR-T', 'S', 12, 4.5), ('2026/01/01', 'GLR-T', 'S', 36, 5.2), ('2025/01/01', 'GLR-T', 'S', 12, 3.9), ('2027/01/01', 'GLR-T', 'S', 12, 6.0)");
		// The request is built by hand to call a class outside the lending package. runBizlet
		// would accept the full name as well.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.impl.bank.bizlets.GetLoanRate");
		String[] nv = { "BusinessType", "GLR-T", "BusinessSubType", "S", "LoanTerm", "9", "EffDate", "2026/06/01", "RateType", "FIX" };
		for (int i = 0; i < nv.length; i += 2) request.addParameter(nv[i], nv[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		// The middle list is the latest not after EffDate. Of its terms, 12 is the shortest that
		// covers the 9-month loan, giving 4.5.
		assertEquals("4.5", response.getContentAsString());
	}

	/** 007 guaranty cancellation pool (GetRegisterCancelTask, flag 0010): with two returned tasks waiting, the query runs and a
	 *  returned task comes before a newer unreturned one. */
	@Test
	public void registerCancelTaskTakesReturnedFirst() throws Exception {
		// Under flag 0010, RC7-1 and RC7-2 are returned (ReturnFlag 1), with RC7-1 the older.
		// RC7-3 is newer and has a null ReturnFlag.
		sql("delete from GUARANTY_CANCEL_INFO where ObjectNo like 'RC7-%'",
				"insert into GUARANTY_CANCEL_INFO (ObjectNo, ReturnFlag, Status, UserID, InputDate) values ('RC7-1', '1', '0010', 'OPS', '2026/01/01'),"
						+ " ('RC7-2', '1', '0010', 'OPS', '2026/01/02'), ('RC7-3', null, '0010', 'OPS', '2026/01/03')");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.Financial.GetRegisterCancelTask");
		request.addParameter("Flag", "0010");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		// The newer unreturned row loses to the returned ones, and of those the older, RC7-1, is
		// handed out.
		assertEquals("RC7-1", response.getContentAsString());
	}

	/** Group 13 (exports): the partner's contract templates are filled for the application and packed in one zip. */
	@Test
	public void contractTemplatesPackedInZip() throws Exception {
		File template = new File("target/test-templates/PZ-T1.ftl");
		template.getParentFile().mkdirs();
		// The template prints two variables joined by '/'. The expected output shows them filled
		// from the CustomerName and CertID parameters.
		Files.write(template.toPath(), "${.vars['客户姓名']}/${.vars['身份证号码']}".getBytes("UTF-8"));
		// The template row's OrgID is the org wrapped in '@'. Fullpathfmt holds the absolute
		// template path.
		sql("delete from CREDIT_TEMPLATE where EdocType = 'PZ-LINE'", "delete from CL_INFO_P where LineID = 'PZ-LINE'",
				"insert into CREDIT_TEMPLATE (EdocType, OrgID, IsInUse, EdocName, FileNamefmt, Fullpathfmt, IndexNo) values ('PZ-LINE', '@PZ-ORG@', '1', 'Contract', 'contract.doc', '" + template.getAbsolutePath() + "', '01')",
				"insert into CL_INFO_P (LineID, PartnerName) values ('PZ-LINE', 'PZ partner')",
				"merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('PZ-ORG', 'PZ branch')");
		// The response is the path of the zip that was written.
		String zip = runBizlet("PackageZip", "SerialNo", "PZ-T1", "InputOrgID", "PZ-ORG", "ListTempletNo", "PZ-LINE", "CustomerName", "ZS", "CertID", "110101").getContentAsString();
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
			// The entry name joins IndexNo, partner name, org name, the FileNamefmt base and the
			// serial with dashes, and keeps the .doc extension.
			java.util.zip.ZipEntry doc = z.getEntry("01-PZ partner-PZ branch-contract-PZ-T1.doc");
			assertEquals("ZS/110101", new String(z.getInputStream(doc).readAllBytes(), "UTF-8"));
		}
		// A request from another org finds no template row for the line and answers Fail.
		assertEquals("Fail", runBizlet("PackageZip", "SerialNo", "PZ-T1", "InputOrgID", "PZ-OTHER", "ListTempletNo", "PZ-LINE").getContentAsString());
	}

	/** Group 21 (HTML helpers): the first-loan checklist page lists the type's documents in order, ticking those checked. */
	@Test
	public void checklistPageTicksCheckedDocuments() throws Exception {
		sql("delete from CHECKFIRST_APPLY where Bar_Code_No = 'CK-T1'", "delete from CKLST_ITEM where ListID = 'CK-L'",
				"delete from CKLST_DATA_TEMP where Bar_Code_No = 'CK-T1'",
				"merge into BUSINESS_TYPE (TypeNo, CKLSTList) key (TypeNo) values ('CK-TYPE', 'CK-L')",
				"insert into CHECKFIRST_APPLY (Bar_Code_No, BusinessType) values ('CK-T1', 'CK-TYPE')",
				"insert into CKLST_ITEM (ListID, DocType, DocTypeName, Required, SortNo) values ('CK-L', 'D2', 'Payslip', '1', '2'), ('CK-L', 'D1', 'ID card', '1', '1')",
				"insert into CKLST_DATA_TEMP (Bar_Code_No, ListID, DocType, CheckResult) values ('CK-T1', 'CK-L', 'D2', '1')");
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			com.velvora.app.appopinion.FirstCheckDataProvidor provider = new com.velvora.app.appopinion.FirstCheckDataProvidor();
			// getModelData loads the checklist for the bar code, and generatePage renders it into
			// HTML.
			String page = provider.generatePage(provider.getModelData("CK-T1", Sqlca));
			// An unchecked item leaves an empty slot, giving two spaces before onClick. The
			// checked one has " checked ".
			assertEquals(true, page.contains("value=\"D1\"  onClick"));
			assertEquals(true, page.contains("value=\"D2\" checked onClick"));
			// ID card comes before Payslip because of SortNo, not insertion order.
			assertEquals(true, page.indexOf("ID card") < page.indexOf("Payslip"));
		} finally {
			Sqlca.disConnect();
		}
	}

	/** Group 10 (put-out receipts): a vetoed put-out is booked, and a veto reason on the black-list rules adds the customer (GetCheckResult). */
	@Test
	public void vetoedReceiptIsBookedAndBlackListsTheCustomer() throws Exception {
		// Both put-outs belong to one customer. RE-R9 is configured under BlacklistManagement with
		// the BlackClientRulesFK rule, and RE-R1 is not.
		sql("delete from BUSINESS_PUTOUT where SerialNo in ('RE-T1', 'RE-T2')", "delete from ACCOUNT_INFO where PutOutNo in ('RE-T1', 'RE-T2')",
				"delete from CUSTOMER_XIAOXIAO where RelativeSerialNo in ('RE-T1', 'RE-T2')",
				"delete from CODE_LIBRARY where CodeNo = 'BlacklistManagement' and ItemNo = 'RE-R9'",
				"merge into CUSTOMER_INFO (CustomerID, CustomerName, CertType, CertID) key (CustomerID) values ('RE-C1', 'Li Si', 'Ind01', '110101199001010011')",
				"insert into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerID, CustomerName, BusinessSum) values ('RE-T1', 'RE-BC1', 'RE-C1', 'Li Si', 5000), ('RE-T2', 'RE-BC2', 'RE-C1', 'Li Si', 6000)",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, Attribute2) values ('BlacklistManagement', 'RE-R9', 'fraud', '1', 'BlackClientRulesFK')");
		// Put-outs and reasons are '@'-joined lists. Status 2 marks a veto.
		runBizlet("BatchInsertReceiptEntry", "ArrPutOutNo", "RE-T1@RE-T2", "PutOutDate", "2026/12/14", "PutOutStatus", "2", "Remark", "RE-R1@RE-R9", "BusinessDate", "2026/12/14");
		// The whole reason list is stored as ReasonCode, and the receipt day as ReceiptEntryDate.
		assertEquals("2/2026/12/14/RE-R1@RE-R9", one("select PutOutStatus||'/'||ReceiptEntryDate||'/'||ReasonCode from BUSINESS_PUTOUT where SerialNo = 'RE-T1'"));
		assertEquals("6000", one("select BusinessSum from ACCOUNT_INFO where PutOutNo = 'RE-T2'"));
		// The black-list row copies the customer's name and certificate and records the configured
		// reason RE-R9.
		assertEquals("Li Si/110101199001010011/RE-R9", one("select CustomerName||'/'||CertID||'/'||DenyReason from CUSTOMER_XIAOXIAO where RelativeSerialNo = 'RE-T1'"));
		// The rule is disabled (IsInUse 2) and the earlier list rows removed, so a new row could
		// come only from the direct call below.
		sql("update CODE_LIBRARY set IsInUse = '2' where CodeNo = 'BlacklistManagement' and ItemNo = 'RE-R9'", "delete from CUSTOMER_XIAOXIAO where RelativeSerialNo in ('RE-T1', 'RE-T2')");
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			new AccountingSendMessage().checkAddBlackList(Sqlca, "RE-T1");
		} finally {
			Sqlca.disConnect();
		}
		// With the rule no longer in use, checkAddBlackList adds nothing.
		assertEquals("0", one("select count(*) from CUSTOMER_XIAOXIAO where RelativeSerialNo = 'RE-T1'"));
	}

	/** Group 3 (contract to application): the contract's terms are copied back onto the application. */
	@Test
	public void contractCopiedBackToApplication() throws Exception {
		sql("delete from BUSINESS_APPLY where SerialNo = 'CA-T1'", "delete from BUSINESS_CONTRACT where SerialNo = 'CA-T1'",
				"merge into USER_INFO (UserID, UserName) key (UserID) values ('CA-U', 'CA user')",
				"insert into BUSINESS_APPLY (SerialNo) values ('CA-T1')",
				"insert into BUSINESS_CONTRACT (SerialNo, BusinessSum, BuyAddress, HousePrice) values ('CA-T1', 50000, 'Road 1', 900000)");
		assertEquals("1", runBizlet("DataCopyContractoApply", "ApplySerialNo", "CA-T1", "ContractSerialNo", "CA-T1", "UserID", "CA-U").getContentAsString());
		assertEquals("50000/Road 1/900000", one("select cast(BusinessSum as int)||'/'||BuyAddress||'/'||cast(HousePrice as int) from BUSINESS_APPLY where SerialNo = 'CA-T1'"));
	}

	/** Group 3 (application to contract): the contract is written from the application, its sales columns included (a bank
	 *  line, SDB, whose contract documents are not made here). */
	@Test
	public void applicationCopiedToContract() throws Exception {
		// The application is flagged for the bank line whose contract documents this test skips.
		sql("delete from BUSINESS_CONTRACT where RelativeSerialNo = 'AC-T1'", "delete from BUSINESS_APPLY where SerialNo = 'AC-T1'",
				"merge into USER_INFO (UserID, UserName) key (UserID) values ('AC-U', 'AC user')",
				"insert into BUSINESS_APPLY (SerialNo, BankFlag, BusinessSum, CycleRatio, AbySum, SellerInformation, DunLoanRatio, IsNewCustomer) values ('AC-T1', 'SDB', 80000, 0, 20000, 'Seller A', 0.3, '1')");
		assertEquals("1", runBizlet("DataCopyApplytoContrac", "ApplySerialNo", "AC-T1", "UserID", "AC-U").getContentAsString());
		// The sales columns are copied across. DunLoanRatio 0.3 survives the cast to double
		// unchanged.
		assertEquals("20000/Seller A/0.3/1", one("select cast(AbySum as int)||'/'||SellerInformation||'/'||cast(DunLoanRatio as double)||'/'||IsNewCustomer from BUSINESS_CONTRACT where RelativeSerialNo = 'AC-T1'"));
	}

	/** Group 11 (early repayment): change applications keyed by text serials, opened, started on the change flow, read and deleted by key. */
	@Test
	public void changeApplicationsKeyedByTheirSerial() throws Exception {
		user("CH-U", "CH-ORG");
		sql("delete from LOAN_CHANGEAPPLY where ObjectNo = 'CH-P1'", "delete from BUSINESS_CONTRACT where SerialNo = 'CH-C1'",
				"merge into LOAN_BALANCE (PutOutNo, ContractSerialNo, CustomerID, CustomerName) key (PutOutNo) values ('CH-P1', 'CH-C1', 'CH-CU', 'Zhou')",
				"insert into BUSINESS_CONTRACT (SerialNo, CustomerID, CustomerName, BusinessSum, RelativeSerialNo) values ('CH-C1', 'CH-CU', 'Zhou', 30000, 'CH-A1')");
		// The answer is the serial of the new change application, which is looked up by
		// ChangeSerialNo as text.
		String credit = runBizlet("CreditAheadApply", "PutOutNo", "CH-P1", "InputUserID", "CH-U", "InputOrgID", "CH-ORG").getContentAsString();
		assertEquals("CH-C1", one("select ContractSerialNo from LOAN_CHANGEAPPLY where ChangeSerialNo = '" + credit + "'"));
		String flow = runBizlet("InitializeSWChangeFlow", "ObjectType", "SWChangeApply", "ObjectNo", credit, "UserID", "CH-U", "OrgID", "CH-ORG", "OssAcceptNo", "OSS-1").getContentAsString();
		// The expected SYN_TASK_ID is built from the flow answer by dropping its first two
		// characters and appending four zeros. An answer of "ab12" would be matched against
		// 120000.
		assertEquals("CH-A1/CH-C1/CH-CU", one("select ACCEPT_NO || '/' || PRODUCT_NO || '/' || CLIENT_NO from RELAT_OSS_ACCEPT_INFO where OSS_ACCEPT_NO = 'OSS-1' and SYN_TASK_ID = " + flow.substring(2) + "0000"));
		// The answer is '@'-separated, and its second field is the new change serial.
		String ahead = runBizlet("InitializeAheadFlow", "UserID", "CH-U").getContentAsString().split("@")[1];
		assertEquals("CH-U", one("select UpdateUserID from LOAN_CHANGEAPPLY where ChangeSerialNo = '" + ahead + "'"));
		// Deleting by that text serial answers "S", and the count that follows shows the row is
		// gone.
		assertEquals("S", runBizlet("DeleteAheadApply", "ObjectNo", ahead, "ObjectType", "CBAheadApply").getContentAsString());
		assertEquals("0", one("select count(*) from LOAN_CHANGEAPPLY where ChangeSerialNo = '" + ahead + "'"));
	}

	/** Group 17 (customers): co-borrowers, relatives and collateral owners get text serials. */
	@Test
	public void applicantsAndOwnersKeyedByTextSerials() throws Exception {
		user("AB-U", "AB-ORG");
		sql("delete from BUSINESS_APPLICANT where ObjectNo = 'AB-A1'", "delete from GUARANTY_OWNER where GuarantyID = 'AB-G1'");
		// CreateCoBorrower answers with the bare serial of the applicant row.
		String co = runBizlet("CreateCoBorrower", "ObjectType", "CBCreditApply", "ObjectNo", "AB-A1", "CoBorrowerID", "AB-C2", "CoBorrowerName", "Wu", "Status", "1").getContentAsString();
		// AddCBBusinessRelative answers "true@" followed by the serial, which is why the query
		// below compares 'true@' || SerialNo.
		String rel = runBizlet("AddCBBusinessRelative", "ObjectType", "CBCreditApply", "ObjectNo", "AB-A1", "ApplicantType", "030", "RelationShip", "0301",
				"CustomerID", "AB-C3", "CustomerName", "Zheng", "UserID", "AB-U").getContentAsString();
		// Each max(case …) picks one applicant's name by serial, so the two names come back in a
		// fixed order.
		assertEquals("Wu/Zheng", one("select max(case when SerialNo = '" + co + "' then ApplicantName end) || '/' || max(case when 'true@' || SerialNo = '" + rel
				+ "' then ApplicantName end) from BUSINESS_APPLICANT where ObjectNo = 'AB-A1'"));
		assertEquals("S", runBizlet("UpdateGuarOwner", "GuarantyID", "AB-G1", "OwnerName", "Qian", "OwnerType", "01", "CertType", "Ind01", "CertID", "AB-ID", "UserID", "AB-U").getContentAsString());
		// InputOrg is expected to be the updating user's org, AB-ORG.
		assertEquals("Qian/AB-ORG", one("select OwnerName || '/' || InputOrg from GUARANTY_OWNER where GuarantyID = 'AB-G1' and SerialNo is not null"));
	}

	/** Group 2 (intake): the approval a certificate number has in the task pool, with its primary product. */
	@Test
	public void taskPoolApplicationFoundByCertificate() throws Exception {
		sql("delete from TASKWILL_INFO where CertID = 'TW-CERT'",
				"insert into TASKWILL_INFO (SerialNo, CustomerName, CertID, ExecResult, RelativeSerialNo, PrimaryProduct) values ('TW-1', 'Feng', 'TW-CERT', '7', 'TW-A1', 'P010')");
		String r = runBizlet("QueryTaskwillByCertID", "CertID", "TW-CERT").getContentAsString();
		// The first '@' sits at index 4, so searching from 5 finds the second '@' and leaves the
		// serial and name.
		assertEquals("TW-1@Feng", r.substring(0, r.indexOf("@", 5)));
		// The last '@'-separated field is the primary product.
		assertEquals("P010", r.substring(r.lastIndexOf("@") + 1));
	}

	/** Group 16 (credit lines): a sub-line may not repeat the guaranty types of another line of the same application. */
	@Test
	public void subCreditLineRejectsRepeatedGuarantyType() throws Exception {
		sql("delete from CL_INFO where BASerialNo = 'SL-T1'", "delete from BUSINESS_APPLY where SerialNo = 'SL-T1'",
				"insert into BUSINESS_APPLY (SerialNo, BusinessSum) values ('SL-T1', 1000)",
				"insert into CL_INFO (LineID, BASerialNo, GuarantyType) values ('SL-T1-A', 'SL-T1', '@020@010')");
		// The same two types in the other order are still refused.
		assertEquals("FALSE@不能重复选择已经存在的担保方式，请点击新增按钮重新申请！",
				runBizlet("CheckSubCreditLine", "ObjectNo", "SL-T1", "LineID", "SL-T1-B", "GuarantyType", "@010@020", "BusinessSum", "500").getContentAsString());
		// A type not used by the other line passes.
		assertEquals("TRUE@校验通过！",
				runBizlet("CheckSubCreditLine", "ObjectNo", "SL-T1", "LineID", "SL-T1-B", "GuarantyType", "@030", "BusinessSum", "500").getContentAsString());
	}
	/** Taking a pending advance-will task (FetchCreditTask): the first user takes it, another is refused. */
	@Test
	public void firstUserTakesThePendingTask() throws Exception {
		sql("merge into USER_INFO (UserID, UserName) key (UserID) values ('FCT-U1', 'one'), ('FCT-U2', 'two')",
				"delete from AHEADWILL_INFO where SerialNo = 'FCT-1'", "insert into AHEADWILL_INFO (SerialNo, InputUserID) values ('FCT-1', 'OPS')");
		// The first user takes the task, a second user is refused, and the holder asking again is
		// accepted.
		assertEquals("yes", runBizlet("FetchCreditTask", "SerialNo", "FCT-1", "UserID", "FCT-U1").getContentAsString());
		assertEquals("no", runBizlet("FetchCreditTask", "SerialNo", "FCT-1", "UserID", "FCT-U2").getContentAsString());
		assertEquals("yes", runBizlet("FetchCreditTask", "SerialNo", "FCT-1", "UserID", "FCT-U1").getContentAsString());
		assertEquals("FCT-U1", one("select InputUserID from AHEADWILL_INFO where SerialNo = 'FCT-1'"));
	}

	/** Reversing a paid bill (CreditBackBill): the reversal offsets the current principal the bill paid. */
	@Test
	public void rushReversalOffsetsCurrentPrincipal() throws Exception {
		// One paid bill: principal 500 and interest 20, with zero AheadNum and Term.
		sql("delete from BACK_BILL where PutOutNo = 'CBB-P1'", "delete from LOAN_BALANCE where PutOutNo = 'CBB-P1'",
				"insert into LOAN_BALANCE (PutOutNo, OrgID, LoanStatus) values ('CBB-P1', 'CBB-ORG', '0')",
				"insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, Term, PayDate, AccDate, BillStatus,"
						+ " PayCurrentCorp, ActualCurrentCorp, PayInte, ActualInte) values"
						+ " ('CBB-P1', 'CBB-B1', '01', '20', 3, 0, 0, '2026/12/01', '2026/12/01', '1', 500, 500, 20, 20)");
		assertEquals("true", runBizlet("CreditBackBill", "PutOutNo", "CBB-P1", "BillType", "20", "BillNo", "CBB-B1",
				"BusinessDate", "2026/12/14", "CommitFlag", "TransLoanRushDetail", "userID", "CBB-U").getContentAsString());
		// The reversal is a new bill pointing back through RelativeBillNo, with BillType 51.
		assertEquals("51", one("select BillType from BACK_BILL where RelativeBillNo = 'CBB-B1'"));
		// The reversal carries the paid amounts negated: -500 principal and -20 interest.
		assertEquals(-500, Double.parseDouble(one("select ActualCurrentCorp from BACK_BILL where RelativeBillNo = 'CBB-B1'")), 0.001);
		assertEquals(-20, Double.parseDouble(one("select ActualInte from BACK_BILL where RelativeBillNo = 'CBB-B1'")), 0.001);
	}

	/** Importing a partner repayment plan (BatchAheadImport18): amounts shown with thousands separators are stored as numbers. */
	@Test
	public void repaymentPlanAmountsWithThousandsSeparatorsImported() throws Exception {
		File plan = Files.createTempFile("plan18", ".xls").toFile();
		// B3 must equal the put-out's UplSerialNo. B4 is the total. Rows 8 and 9 are the terms,
		// and A10's total marker ends them. Amounts keep their thousands separators as text.
		xls(plan, "B2", "Sun", "B3", "BA18-L1", "B4", "12,000.00",
				"A8", "2026/12/20", "B8", "1", "D8", "1,000.00", "E8", "60.00",
				"A9", "2027/01/20", "B9", "2", "D9", "11,000.00", "E9", "55.00", "A10", "合计");
		sql("delete from LOANBACK_STATUS where PutOutNo = 'BA18-P1'", "delete from LOAN_BALANCE where PutOutNo = 'BA18-P1'",
				"delete from BUSINESS_PUTOUT where SerialNo = 'BA18-P1'", "delete from BUSINESS_PL_BATCH where BatchNo = 'BA18-B1'",
				"insert into BUSINESS_PL_BATCH (BatchNo, Flag, FullPath) values ('BA18-B1', '1', '" + plan.getAbsolutePath() + "')",
				"insert into BUSINESS_PUTOUT (SerialNo, UplSerialNo, PutOutDate) values ('BA18-P1', 'BA18-L1', '2026/11/20')",
				"insert into LOAN_BALANCE (PutOutNo, CustomerName, PayAmount1, OrgID, Currency, LoanStatus) values ('BA18-P1', 'Sun', 30, 'BA18-ORG', '01', '0')");
		// The answer joins status, put-out and total, with the total written without separators.
		assertEquals("Success@BA18-P1@12000.00", runBizlet("BatchAheadImport18", "SerialNo", "BA18-B1").getContentAsString());
		// The term principals 1000 + 11000 sum to the sheet total of 12000.
		assertEquals(12000, Double.parseDouble(one("select sum(PayOverdueCorp) from LOANBACK_STATUS where PutOutNo = 'BA18-P1'")), 0.001);
		assertEquals(55, Double.parseDouble(one("select PayInte from LOANBACK_STATUS where PutOutNo = 'BA18-P1' and STerm = 2")), 0.001);
	}

	/** Importing area index values (AreaImportAction): a sheet with an invalid row writes none of its rows. */
	@Test
	public void areaIndexSheetWithInvalidRowWritesNothing() throws Exception {
		File sheetFile = Files.createTempFile("area", ".xls").toFile();
		// Row 2 is complete. Row 3's month cell E3 is empty.
		xls(sheetFile, "A1", "代码项", "A2", "AreaCode", "B2", "AR-T1", "D2", "1.05", "E2", "2026/11",
				"A3", "AreaCode", "B3", "AR-T2", "D3", "1.10", "E3", "");
		// The bizlet receives only user and org. The sheet reaches it through the
		// BUSINESS_PL_BATCH row with BatchNo 'area'.
		sql("delete from AREA_INDEX_HIS where RelativeNo in ('AR-T1', 'AR-T2')", "delete from CODE_LIBRARY where CodeNo = 'AreaCode' and ItemNo = 'AR-T1'",
				"delete from BUSINESS_PL_BATCH where BatchNo = 'area'",
				"insert into BUSINESS_PL_BATCH (BatchNo, Flag, FullPath) values ('area', '1', '" + sheetFile.getAbsolutePath() + "')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, Attribute2, Attribute3) values ('AreaCode', 'AR-T1', '1.00', '2026/01')");
		// The message quotes the empty month between its brackets.
		assertEquals("修改月份【】未填", runBizlet("AreaImportAction", "UserID", "AR-U", "OrgID", "AR-ORG").getContentAsString());
		assertEquals("0", one("select count(*) from AREA_INDEX_HIS where RelativeNo = 'AR-T1'"));
		// Row 2 is valid, yet neither its history row nor its new value 1.05 is written, because
		// the whole sheet is rejected.
		assertEquals("1.00", one("select Attribute2 from CODE_LIBRARY where CodeNo = 'AreaCode' and ItemNo = 'AR-T1'"));
	}

	/** Repayment plan import (BatchAheadImport9): a plan sheet that ends with its last term, without a total row, keeps that term. */
	@Test
	public void repayPlanWithoutTotalRowKeepsFinalTerm() throws Exception {
		File plan = Files.createTempFile("plan9", ".xls").toFile();
		// Three terms fill rows 9–11, with dd/MM/yyyy dates and separated amounts. No total row
		// follows the last term.
		xls(plan, "D4", "3000", "F5", "BA9 Name", "D6", "BA9-U1",
				"B9", "1", "C9", "15/01/2099", "E9", "1,000.00", "F9", "10.00",
				"B10", "2", "C10", "15/02/2099", "E10", "1,000.00", "F10", "10.00",
				"B11", "3", "C11", "15/03/2099", "E11", "1,000.00", "F11", "10.00");
		sql("delete from LOANBACK_STATUS where PutOutNo = 'BA9-P1'", "delete from LOAN_BALANCE where PutOutNo = 'BA9-P1'",
				"delete from BUSINESS_PUTOUT where SerialNo = 'BA9-P1'", "delete from BUSINESS_PL_BATCH where BatchNo = 'BA9-1'",
				"insert into BUSINESS_PL_BATCH (BatchNo, Flag, FullPath) values ('BA9-1', '1', '" + plan.getAbsolutePath() + "')",
				"insert into BUSINESS_PUTOUT (SerialNo, UplSerialNo, LoanTerm, BusinessSum, LineID) values ('BA9-P1', 'BA9-U1', 3, 3000, 'BA9-L')",
				"insert into LOAN_BALANCE (PutOutNo, CustomerName, LoanStatus, PayAmount1, OrgID, Currency) values ('BA9-P1', 'BA9 Name', '0', 10, 'BA9-ORG', '01')");
		runBizlet("BatchAheadImport9", "SerialNo", "BA9-1");
		// All three terms are stored, including the last one with no total row after it.
		assertEquals("3", one("select count(*) from LOANBACK_STATUS where PutOutNo = 'BA9-P1'"));
		// The last term's date becomes the loan's maturity, rewritten in yyyy/MM/dd form.
		assertEquals("2099/03/15", one("select MaturityDate from LOAN_BALANCE where PutOutNo = 'BA9-P1'"));
	}

	/** Repayment plan import (BatchAheadImport8): the loan type read from the sheet stays on the put-out. */
	@Test
	public void repayPlanImportKeepsLoanTypeFromSheet() throws Exception {
		File plan = Files.createTempFile("plan8", ".xls").toFile();
		// A2 holds the loan type 02, B2 the put-out's UplSerialNo, and AE3 the total. Rows 3 and 4
		// are the two terms.
		xls(plan, "A2", "02", "B2", "BA8-U1", "AE3", "2000",
				"C3", "1", "D3", "15/01/2099", "G3", "1000", "H3", "10",
				"C4", "2", "D4", "15/02/2099", "G4", "1000", "H4", "10");
		sql("delete from LOANBACK_STATUS where PutOutNo = 'BA8-P1'", "delete from LOAN_BALANCE where PutOutNo = 'BA8-P1'",
				"delete from BUSINESS_PUTOUT where SerialNo = 'BA8-P1'", "delete from BUSINESS_PL_BATCH where BatchNo = 'BA8-1'",
				"insert into BUSINESS_PL_BATCH (BatchNo, Flag, FullPath) values ('BA8-1', '1', '" + plan.getAbsolutePath() + "')",
				"insert into BUSINESS_PUTOUT (SerialNo, UplSerialNo) values ('BA8-P1', 'BA8-U1')",
				"insert into LOAN_BALANCE (PutOutNo, LoanStatus, PayAmount1, OrgID, Currency, PutOutDate, TopBusinessType) values ('BA8-P1', '0', 10, 'BA8-ORG', '01', '2098/12/15', '010')");
		runBizlet("BatchAheadImport8", "SerialNo", "BA8-1");
		assertEquals("2", one("select count(*) from LOANBACK_STATUS where PutOutNo = 'BA8-P1'"));
		// The sheet's 02 ends up on the put-out, while LOAN_BALANCE carries TopBusinessType 010.
		assertEquals("02", one("select LoanType from BUSINESS_PUTOUT where SerialNo = 'BA8-P1'"));
	}

	/** Balance check over several @-joined business types (CheckColumnBalance): a positive balance under the second type fails it. */
	@Test
	public void balanceUnderAnyListedTypeFailsTheCheck() throws Exception {
		sql("delete from LOAN_BALANCE where ContractSerialNo = 'CCB-C1'", "delete from BUSINESS_CONTRACT where SerialNo = 'CCB-C1'",
				"delete from BUSINESS_APPLY where SerialNo = 'CCB-A1'",
				"insert into BUSINESS_APPLY (SerialNo, CustomerID, BusinessType) values ('CCB-A1', 'CCB-CU', '1150030')",
				"insert into BUSINESS_CONTRACT (SerialNo, CustomerID, RelativeSerialNo, Balance) values ('CCB-C1', 'CCB-CU', 'CCB-A1', 1000)",
				"insert into LOAN_BALANCE (PutOutNo, ContractSerialNo, CustomerID) values ('CCB-P1', 'CCB-C1', 'CCB-CU')");
		// The new application lists 1150020@1150030. The second type matches the existing balance,
		// so the check fails.
		assertEquals("false", runBizlet("CheckColumnBalance", "customerid", "CCB-CU", "serialno", "CCB-A2", "businesstype", "1150020@1150030").getContentAsString());
		// Neither listed type has a balance, so the check passes.
		assertEquals("true", runBizlet("CheckColumnBalance", "customerid", "CCB-CU", "serialno", "CCB-A2", "businesstype", "1150020@1150040").getContentAsString());
	}

	/** Group 3 (contract to application): the collateral links of the contract's guaranty contracts follow the copies onto
	 *  the application. */
	@Test
	public void contractCollateralLinksCopiedBackToApplication() throws Exception {
		// This delete must run before APPLY_RELATIVE is cleared, because it finds the earlier
		// run's copied guaranty contracts through those links.
		sql("delete from GUARANTY_CONTRACT where SerialNo in (select ObjectNo from APPLY_RELATIVE where SerialNo = 'CG-A1')",
				"delete from GUARANTY_RELATIVE where ObjectNo in ('CG-A1', 'CG-C1')", "delete from APPLY_RELATIVE where SerialNo = 'CG-A1'",
				"delete from CONTRACT_RELATIVE where SerialNo = 'CG-C1'", "delete from GUARANTY_CONTRACT where SerialNo = 'CG-G1'",
				"delete from BUSINESS_APPLY where SerialNo = 'CG-A1'", "delete from BUSINESS_CONTRACT where SerialNo = 'CG-C1'",
				"merge into USER_INFO (UserID, UserName) key (UserID) values ('CG-U', 'CG user')",
				"insert into BUSINESS_APPLY (SerialNo) values ('CG-A1')",
				"insert into BUSINESS_CONTRACT (SerialNo, BusinessSum) values ('CG-C1', 50000)",
				"insert into GUARANTY_CONTRACT (SerialNo) values ('CG-G1')",
				"insert into CONTRACT_RELATIVE (SerialNo, ObjectType, ObjectNo) values ('CG-C1', 'GuarantyContract', 'CG-G1')",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, ContractNo, GuarantyID, Channel, Status, Type)"
						+ " values ('CBContractApply', 'CG-C1', 'CG-G1', 'CG-H1', 'New', '1', '010')");
		// The response is checked, and the copied guaranty contract's new serial is then read from
		// APPLY_RELATIVE.
		assertEquals("1", runBizlet("DataCopyContractoApply", "ApplySerialNo", "CG-A1", "ContractSerialNo", "CG-C1", "UserID", "CG-U").getContentAsString());
		String copy = one("select ObjectNo from APPLY_RELATIVE where SerialNo = 'CG-A1' and ObjectType = 'GuarantyContract'");
		// The copied collateral link is retyped CBCreditApply under the application. Channel
		// becomes Copy, and Status and Type are kept.
		assertEquals("CG-H1/Copy/1/010", one("select GuarantyID||'/'||Channel||'/'||Status||'/'||Type from GUARANTY_RELATIVE"
				+ " where ObjectType = 'CBCreditApply' and ObjectNo = 'CG-A1' and ContractNo = '" + copy + "'"));
	}

	/** Group 3 (fund and margin, GJJRelationChange kind 4_1): the margin application's collateral links are copied under the fund's. */
	@Test
	public void fundLinkedToMarginTakesItsCollateralLinks() throws Exception {
		sql("delete from GUARANTY_RELATIVE where GuarantyID = 'GJ-G1'", "delete from BUSINESS_APPLY where SerialNo in ('GJ-F', 'GJ-M')",
				"merge into GUARANTY_INFO (GuarantyID, GuarantyType) key (GuarantyID) values ('GJ-G1', '020010')",
				"insert into BUSINESS_APPLY (SerialNo, Bar_Code_No) values ('GJ-F', 'GJJBAR00000001'), ('GJ-M', 'BZJBAR00000001')",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, ContractNo, GuarantyID) values ('CBCreditApply', 'GJ-M', 'GJ-C1', 'GJ-G1')");
		// Kind 4_1 names the fund application by Bar_Code_No and the margin application by
		// RelativeGJJNo.
		assertEquals("true", runBizlet("GJJRelationChange", "kind", "4_1", "Bar_Code_No", "GJJBAR00000001", "RelativeGJJNo", "BZJBAR00000001").getContentAsString());
		// The margin application's link to GJ-C1 now also exists under GJ-F.
		assertEquals("GJ-C1", one("select ContractNo from GUARANTY_RELATIVE where ObjectNo = 'GJ-F'"));
	}

	/** Interest relief in reverse order (CreditRateAndFineBackBill, flag 1): the relief settles the off-balance interest first,
	 *  and each interest keeps its own amounts in the new bill. */
	@Test
	public void reverseInterestReliefKeepsEachInterestInItsColumns() throws Exception {
		try (Connection c = ARE.getDBConnection("als")) {
			com.velvora.account.sysconfig.SystemConfig.getBusinessDate(c); // as the web start (InitSystemConfig) loads it
		}
		// The term has 100 interest due, 50 inner and 30 outer, with nothing paid yet.
		sql("delete from BACK_BILL where PutOutNo = 'RFB-P1'", "delete from LOANBACK_STATUS where PutOutNo = 'RFB-P1'",
				"delete from LOAN_BALANCE where PutOutNo = 'RFB-P1'", "insert into LOAN_BALANCE (PutOutNo, DeductAccNo) values ('RFB-P1', '6222001')",
				"insert into LOANBACK_STATUS (PutOutNo, STerm, AheadNum, Currency, PayDate, PayInte, ActualInte, PayInnerInte, ActualInnerInte,"
						+ " PayOutInte, ActualOutInte) values ('RFB-P1', 3, 0, '01', '2026/12/01', 100, 0, 50, 0, 30, 0)");
		// A RateCorp of -40 with flag 1 applies 40 of relief in reverse order.
		assertEquals("true", runBizlet("CreditRateAndFineBackBill", "PutOutNo", "RFB-P1", "STerm", "3", "AheadNum", "0",
				"BusinessDate", "2026/12/14", "RateCorp", "-40", "LoanRateAndFineFlag", "1").getContentAsString());
		// The outer 30 is settled first, leaving 10 for the inner interest. The due amounts stay
		// at 100, 50 and 30.
		assertEquals("100/0/50/10/30/30", one("select cast(PayInte as int)||'/'||cast(ActualInte as int)||'/'||cast(PayInnerInte as int)||'/'"
				+ "||cast(ActualInnerInte as int)||'/'||cast(PayOutInte as int)||'/'||cast(ActualOutInte as int) from BACK_BILL where PutOutNo = 'RFB-P1'"));
	}

	/** Group 15 (collateral): removing a guaranty contract keeps the owners of collateral it keeps (Status other than 01). */
	@Test
	public void guarantyContractRemovalKeepsOwnersOfKeptCollateral() throws Exception {
		sql("delete from GUARANTY_RELATIVE where ContractNo = 'GO-GC1'", "delete from GUARANTY_OWNER where GuarantyID in ('GO-GI1', 'GO-GI2')",
				"merge into GUARANTY_CONTRACT (SerialNo) key (SerialNo) values ('GO-GC1')",
				"merge into GUARANTY_INFO (GuarantyID, Status) key (GuarantyID) values ('GO-GI1', '02'), ('GO-GI2', '01')",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, ContractNo, GuarantyID) values ('CBCreditApply', 'GO-BA1', 'GO-GC1', 'GO-GI1'),"
						+ " ('CBCreditApply', 'GO-BA1', 'GO-GC1', 'GO-GI2')",
				"insert into GUARANTY_OWNER (GuarantyID, OwnerName) values ('GO-GI1', 'Sun'), ('GO-GI2', 'Li')");
		assertEquals("SUCCEEDED", runBizlet("DeleteGuarantyContract", "ObjectType", "CBCreditApply", "ObjectNo", "GO-BA1", "SerialNo", "GO-GC1").getContentAsString());
		// 1/1/0/0: the kept collateral keeps its owner, and the removed one goes together with its
		// owner.
		assertEquals("1/1/0/0", one("select (select count(*) from GUARANTY_INFO where GuarantyID = 'GO-GI1')||'/'||(select count(*) from GUARANTY_OWNER where GuarantyID = 'GO-GI1')"
				+ "||'/'||(select count(*) from GUARANTY_INFO where GuarantyID = 'GO-GI2')||'/'||(select count(*) from GUARANTY_OWNER where GuarantyID = 'GO-GI2') from dual"));
	}

	/** Group 1 (workflow): submitting a task into phase 0020 marks the application's open check records as handed down by the submitter. */
	@Test
	public void submitToPhase0020MarksCheckRecords() throws Exception {
		user("WD-U", "WD-ORG");
		sql("delete from FLOW_TASK where ObjectNo = 'WD-1'", "delete from FLOW_OBJECT where ObjectNo = 'WD-1'", "delete from FLOW_MODEL where FlowNo = 'WDTEST'",
				"delete from CHECK_DATA where ObjectNo = 'WD-1'",
				"merge into SCRIPT_SCENARIO (ScenarioID, InitClass) key (ScenarioID) values ('WDTEST', 'com.velvora.app.lending.bizlets.GetDateTime')",
				"merge into FLOW_CATALOG (FlowNo, ScriptScenario) key (FlowNo) values ('WDTEST', 'WDTEST')",
				"insert into FLOW_MODEL (FlowNo, PhaseNo, PhaseName, PostScript) values ('WDTEST', '0010', '初审', '''0020'''), ('WDTEST', '0020', '违例处理', null)",
				"insert into FLOW_OBJECT (ObjectType, ObjectNo, FlowNo, PhaseNo) values ('CBCreditApply', 'WD-1', 'WDTEST', '0010')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo) values ('WD-T1', 'CBCreditApply', 'WD-1', 'WDTEST', '0010')",
				"insert into CHECK_DATA (CheckNo, ObjectNo, ObjectType, RecheckResult, FromType) values ('WD-CK1', 'WD-1', 'CBCreditApply', '0', '0')");
		runBizlet("DoSubmitAction", "SerialNo", "WD-T1", "PhaseAction", "WD-U2 审批人", "UserID", "WD-U", "ObjectType", "CBCreditApply");
		assertEquals("0020", one("select PhaseNo from FLOW_OBJECT where ObjectNo = 'WD-1'"));
		// The record is stamped with the submitter and the submitted task's serial.
		assertEquals("WD-U/WD-T1", one("select DownUser||'/'||TaskNo from CHECK_DATA where CheckNo = 'WD-CK1'"));
	}

	/** Taking a phase 0020 task another user holds (FetchFlowTask2): the task passes to the taker along with its flow object. */
	@Test
	public void phase0020TaskHeldByAnotherPassesToTheTaker() throws Exception {
		user("FFT2-U1", "FFT2-ORG");
		user("FFT2-U2", "FFT2-ORG");
		// The 0020 task and its flow object are both held by U2, and the task has UntreadFlag 0.
		sql("delete from FLOW_TASK where SerialNo = 'FFT2-T1'", "delete from FLOW_OBJECT where ObjectNo = 'FFT2-A1'",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, PhaseNo, UserID, UntreadFlag) values ('FFT2-T1', 'CBCreditApply', 'FFT2-A1', '0020', 'FFT2-U2', '0')",
				"insert into FLOW_OBJECT (ObjectType, ObjectNo, UserID, CurUserID) values ('CBCreditApply', 'FFT2-A1', 'FFT2-U2', 'FFT2-U2')");
		assertEquals("yes", runBizlet("FetchFlowTask2", "ObjectType", "CBCreditApply", "ObjectNo", "FFT2-A1", "SerialNo", "FFT2-T1", "UserID", "FFT2-U1").getContentAsString());
		// After U1 takes it, both the task's UserID and the object's CurUserID are U1.
		assertEquals("FFT2-U1/FFT2-U1", one("select (select UserID from FLOW_TASK where SerialNo = 'FFT2-T1') || '/' || (select CurUserID from FLOW_OBJECT where ObjectNo = 'FFT2-A1')"));
	}

	/** Part 006 (deduction import): a blank line in the KFT result file is skipped and the records after it are still imported (FinalKFTBatchImport). */
	@Test
	public void kftResultImportSkipsBlankLine() throws Exception {
		sql("delete from KPOS_DEDUCT where SerialNo = 'G1-KFT1'",
				"insert into KPOS_DEDUCT (SerialNo, PutOutNo, ExecuteFlag) values ('G1-KFT1', 'G1-KFT-P1', '0')");
		// A 500-character blank record.
		StringBuilder line = new StringBuilder(String.format("%500s", ""));
		// Characters 356–371 become an 8-character result code followed by the 8-character serial
		// field, space-padded. The replacement is 16 characters long, so the record stays at 500.
		line.replace(356, 372, "FAIL0001G1-KFT1 ");
		File file = new File("target/G1-kft.txt");
		// The leading CRLF makes the first line blank. The record follows as the second line.
		Files.write(file.toPath(), ("\r\n" + line + "\r\n").getBytes("GBK"));
		assertEquals("true", runBizlet("FinalKFTBatchImport", "FilePath", file.getPath()).getContentAsString());
		// The record after the blank line is applied: ExecuteFlag 1, DeductFlag 0 and the result
		// code.
		assertEquals("1/0/FAIL0001", one("select ExecuteFlag||'/'||DeductFlag||'/'||Deduct_Result from KPOS_DEDUCT where SerialNo = 'G1-KFT1'"));
	}

	/** Part 006 (approval rules): a rule row whose flags are all N adds no condition, and the other rows still decide (GetResearchFlag, GangerCreditResearch). */
	@Test
	public void researchFlagIgnoresRuleRowWithAllFlagsN() throws Exception {
		sql("delete from AUTH_MODEL where AuthNo = 'LSFXZXPZTJ'", "delete from BUSINESS_APPLY where SerialNo = 'G1-RF1'",
				"insert into AUTH_MODEL (AuthNo, BusinessType, ApproveLevel, ApproveLevel2, PriVouch) values ('LSFXZXPZTJ', '@G1RF@', 'Y', 'N', 'N'),"
						+ " ('LSFXZXPZTJ', '@G1RF@', 'N', 'N', 'N')",
				"insert into BUSINESS_APPLY (SerialNo, BusinessType) values ('G1-RF1', 'G1RF')");
		// The answer is "true", so the all-N row added no condition that could override the first
		// row.
		assertEquals("true", runBizlet("GetResearchFlag", "SerialNo", "G1-RF1").getContentAsString());
	}

	/** Part 006 (credit list): of the rows with the latest input date, an inactive or expired credit is not taken (GetActiveCreditInfo). */
	@Test
	public void activeCreditInfoSkipsInactiveRowOfSameInputDate() throws Exception {
		sql("delete from ACTIVECREDITLIST where CertID = 'G1-AC-ID'",
				"insert into ACTIVECREDITLIST (SerialNo, LoanSchemeCode, CertID, InputDate, State, DateOfCommencement, DateOfExpiry) values"
						+ " ('G1-AC-OLD', 'S0', 'G1-AC-ID', '2026/12/01', '0', '2025/01/01', '2025/12/31'),"
						+ " ('G1-AC-NEW', 'S1', 'G1-AC-ID', '2026/12/01', '1', '2026/01/01', '2027/12/31')");
		// The answer joins the taken row's serial and its scheme code.
		assertEquals("G1-AC-NEW@S1", runBizlet("GetActiveCreditInfo", "CertID", "G1-AC-ID", "BusinessDate", "2026/12/14").getContentAsString());
	}

	/** Part 006 (orgs): the branch of a level 6 org whose parent is at level 3 is that parent (GetBranchOrgID). */
	@Test
	public void branchOfLevel6OrgIsItsLevel3Parent() throws Exception {
		// A chain of orgs: level 6 → level 3 → level 1.
		sql("merge into ORG_INFO (OrgID, OrgLevel, RelativeOrgID) key (OrgID) values ('G1-O6', '6', 'G1-O3'), ('G1-O3', '3', 'G1-O1'), ('G1-O1', '1', null)");
		// The level-3 parent, G1-O3, is returned, not the level-1 root.
		assertEquals("G1-O3", runBizlet("GetBranchOrgID", "OrgID", "G1-O6", "OrgLevel", "6").getContentAsString());
	}

	/** Credit reports: a report number sent by a branch user goes through the branch check, refused where the branch has no business with the customer (GetIndFilePathAf). */
	@Test
	public void creditReportNumberFromBranchWithoutBusinessRefused() throws Exception {
		user("G2-U", "G2-ORG");
		// The user gets role DSPMR0345, which puts the call through the branch check. The upload
		// row holds the report number.
		sql("delete from USER_ROLE where UserID = 'G2-U'", "delete from CREDIT_UPLOAD_INFO where SerialNo = 'G2-CR1'",
				"insert into USER_ROLE (UserID, RoleID) values ('G2-U', 'DSPMR0345')",
				"insert into CREDIT_UPLOAD_INFO (SerialNo, CusName, CertID, ReportNo, QueryType) values ('G2-CR1', 'G2客户', 'G2-CERT', 'G2-RPT1', '1')");
		// No business links the user's branch to this customer, so the answer is "Not".
		assertEquals("Not", runBizlet("GetIndFilePathAf", "sCustomerName", "G2客户", "sCertID", "G2-CERT", "UserID", "G2-U", "reportNo", "G2-RPT1").getContentAsString());
	}

	/** Group 3 (guaranty): linking the same collateral to a contract twice adds its guaranty rows once (InsertGuarantyRelativeInfo). */
	@Test
	public void collateralLinkedTwiceToContractAddsRowsOnce() throws Exception {
		sql("delete from GUARANTY_RELATIVE where GuarantyID = 'G3-GI1'", "delete from CONTRACT_RELATIVE where SerialNo = 'G3-BC1'",
				"delete from APPLY_RELATIVE where ObjectNo = 'BCG3-GI1'", "delete from GUARANTY_CONTRACT where SerialNo = 'BCG3-GI1'",
				"merge into IND_INFO (CustomerID, CertType) key (CustomerID) values ('G3-GC', 'Ind01')",
				"merge into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo, CustomerID, CustomerName) key (SerialNo) values ('G3-BC1', 'G3-BA1', 'G3-GC', 'Qian')",
				"merge into GUARANTY_INFO (GuarantyID, LimitValue) key (GuarantyID) values ('G3-GI1', 500000)");
		// The first link answers "1" and the second answers "0".
		assertEquals("1", runBizlet("InsertGuarantyRelativeInfo", "PawnType", "020010", "GuarantyID", "G3-GI1", "ContractNo", "G3-BC1", "UserID", "G3-U", "OrgID", "G3-ORG").getContentAsString());
		assertEquals("0", runBizlet("InsertGuarantyRelativeInfo", "PawnType", "020010", "GuarantyID", "G3-GI1", "ContractNo", "G3-BC1", "UserID", "G3-U", "OrgID", "G3-ORG").getContentAsString());
		// Two collateral rows and one contract relative after both calls show that the second call
		// added nothing.
		assertEquals("2/1", one("select (select count(*) from GUARANTY_RELATIVE where GuarantyID = 'G3-GI1')||'/'||(select count(*) from CONTRACT_RELATIVE where SerialNo = 'G3-BC1') from dual"));
	}

	/** Group 4 (risk import): a sheet row naming no known contract leaves none of the rows above it imported (RiskTaskImport). */
	@Test
	public void riskImportRowWithUnknownContractKeepsNoEarlierRow() throws Exception {
		user("G4-RU", "G4-RORG");
		File file = new File("target/g4-risk.xls");
		// Row 2 names known customer G4-RCU. Row 3 names G4-RNONE, whose contract is deleted
		// below.
		xls(file, "A1", "type", "A2", "1", "B2", "G4-RCU", "C2", "level1", "D2", "S1", "E2", "1", "A3", "2", "B3", "G4-RNONE", "C3", "level1", "D3", "S1", "E3", "1");
		sql("delete from RISK_SIGNAL where ObjectNo = 'G4-RCU'", "delete from DOC_ATTACHMENT where DocNo = 'G4-RD'",
				"delete from BUSINESS_CONTRACT where SerialNo = 'G4-RNONE'", "merge into CUSTOMER_INFO (CustomerID) key (CustomerID) values ('G4-RCU')",
				"insert into DOC_ATTACHMENT (DocNo, AttachmentNo, FullPath) values ('G4-RD', '1', '" + file.getAbsolutePath() + "')");
		// The answer is the unknown key.
		assertEquals("G4-RNONE", runBizlet("RiskTaskImport", "SerialNo", "G4-RD", "UserID", "G4-RU", "OrgID", "G4-RORG").getContentAsString());
		// Row 2 was valid, yet its signal was not kept.
		assertEquals("0", one("select count(*) from RISK_SIGNAL where ObjectNo = 'G4-RCU'"));
	}

	/** Group 4 (credit check): a return that cannot reset the application's flow object leaves its flow tasks as they were (ReturnToCreditVerfiy). */
	@Test
	public void creditCheckReturnWithoutFlowObjectChangesNoTask() throws Exception {
		sql("delete from FLOW_TASK where ObjectNo = 'G4-CV1'", "delete from FLOW_OBJECT where ObjectNo = 'G4-CV1'",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, PhaseNo, EndTime) values ('G4-CVT1', 'CBCreditVerifyType', 'G4-CV1', '0010', '2026/12/14')",
				"insert into FLOW_TASK (SerialNo, RelativeSerialNo, ObjectType, ObjectNo, PhaseNo) values ('G4-CVT2', 'G4-CVT1', 'CBCreditVerifyType', 'G4-CV1', '1000')");
		assertEquals("false", runBizlet("ReturnToCreditVerfiy", "Serialno", "G4-CV1").getContentAsString());
		// The count stays 2, and max(EndTime) still equals the first task's. Ending the open task
		// later or clearing the first one's would change it.
		assertEquals("2/2026/12/14", one("select count(*)||'/'||max(EndTime) from FLOW_TASK where ObjectNo = 'G4-CV1'"));
	}

	/** Subject change review: a business-type change keeps the loan's subject monitor status (SubjectfactorChange). */
	@Test
	public void subjectChangeKeepsMonitorStatus() throws Exception {
		sql("delete from SUBJECTFACTOR_CHANGE where ChangeSerialNo = 'G5-SC1'", "delete from LOAN_BALANCE where PutOutNo = 'G5-PO1'",
				"insert into SUBJECTFACTOR_CHANGE (ChangeSerialNo, ObjectNo, OldBusinessType, NewBusinessType) values ('G5-SC1', 'G5-PO1', '1110010', '1110020')",
				"insert into LOAN_BALANCE (PutOutNo, BusinessType, SubjectMonitor) values ('G5-PO1', '1110010', '2')");
		assertEquals("1", runBizlet("SubjectfactorChange", "BillNo", "G5-SC1").getContentAsString());
		// The business type takes the new value, and SubjectMonitor keeps 2.
		assertEquals("1110020/2", one("select BusinessType||'/'||SubjectMonitor from LOAN_BALANCE where PutOutNo = 'G5-PO1'"));
	}

	/** Role assignment: every selected role a role's mutex list names is reported (SetMutexRole). */
	@Test
	public void mutexRoleReportsEveryConflict() throws Exception {
		// G5-RA lists G5-RB and G5-RC as mutually exclusive. Neither of those lists anything.
		sql("merge into ROLE_INFO (RoleID, MutexRole) key (RoleID) values ('G5-RA', 'G5-RB,G5-RC'), ('G5-RB', null), ('G5-RC', null)");
		// Each conflicting pair is reported, and the message opens and closes with '@'.
		assertEquals("@G5-RA 与 G5-RB互斥@G5-RA 与 G5-RC互斥@", runBizlet("SetMutexRole", "SelectedRoleID", "G5-RA@G5-RB@G5-RC").getContentAsString());
	}

	/** Early repayment: a bill with no prepayment interim row keeps its fee data (UpdateAheadBB). */
	@Test
	public void billWithoutInterimRowKeepsItsFees() throws Exception {
		// The bill has no PREPAYMENT_INTERIM row.
		sql("delete from BACK_BILL where BillNo = 'G6-AB1'", "delete from PREPAYMENT_INTERIM where BillNo = 'G6-AB1'",
				"insert into BACK_BILL (BillNo, AccDate, STerm, PayInte, PayAmount1) values ('G6-AB1', '2026/12/01', 3, 100, 20)");
		assertEquals("Success", runBizlet("UpdateAheadBB", "BillNo", "G6-AB1").getContentAsString());
		// Accounting date, term, interest and fee come back as seeded.
		assertEquals("2026/12/01/3/100/20", one("select AccDate||'/'||STerm||'/'||cast(PayInte as int)||'/'||cast(PayAmount1 as int) from BACK_BILL where BillNo = 'G6-AB1'"));
	}

	/** Contract hand-over: a hand-over to an unknown sale manager fails and leaves the contracts' managers (UpdateBCManagerXW). */
	@Test
	public void handOverToUnknownManagerKeepsContractManagers() throws Exception {
		user("G6-U", "G6-ORG");
		// The deleted manager makes the target unknown. The contract's three manager columns are
		// distinct so any overwrite would show.
		sql("delete from BUSINESS_CONTRACT where SerialNo = 'G6-BC1'", "delete from SALE_MANAGER where SerialNo = 'G6-SM-NONE'",
				"insert into BUSINESS_CONTRACT (SerialNo, ManageUserID, OperateUserID, ManageOrgID) values ('G6-BC1', 'G6-W1', 'G6-SM1', 'G6-ORG1')");
		// SerialNoSeq names the contracts to hand over. The answer is "F".
		assertEquals("F", runBizlet("UpdateBCManagerXW", "InputUserID", "G6-U", "ManageUserID", "G6-SM-NONE", "SerialNoSeq", "G6-BC1").getContentAsString());
		assertEquals("G6-W1/G6-SM1/G6-ORG1", one("select ManageUserID||'/'||OperateUserID||'/'||ManageOrgID from BUSINESS_CONTRACT where SerialNo = 'G6-BC1'"));
	}

	/** Collateral: an insurance update with no pending insurance change leaves the guaranty's insurance as it was (UpdateGuarInsurance). */
	@Test
	public void insuranceUpdateWithoutPendingChangeKeepsInsurance() throws Exception {
		sql("delete from GUARANTY_CHANGE where GuarantyID = 'G7-GI1'",
				"merge into GUARANTY_INFO (GuarantyID, InsurNo, AssureName) key (GuarantyID) values ('G7-GI1', 'G7-INS', 'Ping')");
		// With no GUARANTY_CHANGE row for the collateral, the answer is "F".
		assertEquals("F", runBizlet("UpdateGuarInsurance", "GuarantyID", "G7-GI1").getContentAsString());
		assertEquals("G7-INS/Ping", one("select InsurNo || '/' || AssureName from GUARANTY_INFO where GuarantyID = 'G7-GI1'"));
	}

	/** Collateral revaluation: a passed revaluation is marked 010 only when it has a related contract itself (UpdateReEvaluateResult). */
	@Test
	public void passedRevaluationMarkedByItsOwnRelation() throws Exception {
		sql("delete from CREDIT_REEVALUATE where SerialNo in ('G7-RE1', 'G7-RE2')", "delete from CREDIT_RELATIVE where SerialNo in ('G7-RE1', 'G7-RE2')",
				"insert into CREDIT_REEVALUATE (SerialNo) values ('G7-RE1'), ('G7-RE2')",
				"insert into CREDIT_RELATIVE (SerialNo, ObjectType, ObjectNo) values ('G7-RE2', 'BusinessContract', 'G7-BC')");
		assertEquals("000", runBizlet("UpdateReEvaluateResult", "SerialNo", "G7-RE1", "Flag", "Pass").getContentAsString());
		// A pass with its own related contract answers "010". RE1 answers and keeps "000".
		assertEquals("010", runBizlet("UpdateReEvaluateResult", "SerialNo", "G7-RE2", "Flag", "Pass").getContentAsString());
		assertEquals("000", one("select ApproveResult from CREDIT_REEVALUATE where SerialNo = 'G7-RE1'"));
	}

	/** Reconsideration (insertReconsider): the new project number gets the reconsideration flow object, typed as the
	 *  original application's, and the original application keeps its own. */
	@Test
	public void reconsiderationOpensFlowObjectOfNewProject() throws Exception {
		user("I761-U", "I761-ORG");
		sql("delete from FLOW_TASK where ObjectNo in ('I761-RO', 'I761-RN')", "delete from FLOW_OBJECT where ObjectNo in ('I761-RO', 'I761-RN')",
				"insert into FLOW_OBJECT (ObjectType, ObjectNo, ApplyType, FlowNo, PhaseNo) values ('SWCreditApply', 'I761-RO', 'SWCreditApply', 'SWCreditFlow', '8000')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, ApplyType, FlowNo, PhaseNo) values ('I761-RT1', 'SWCreditApply', 'I761-RO', 'SWCreditApply', 'SWCreditFlow', '8000')");
		assertEquals("true", runBizlet("insertReconsider", "SerialNo", "I761-RO", "ThirdID", "I761-RN", "UserID", "I761-U").getContentAsString());
		// The new project number gets its own object on SWReconsiderFlow at 0010, typed
		// SWCreditApply like the original.
		assertEquals("SWCreditApply/SWReconsiderFlow/0010", one("select ObjectType||'/'||FlowNo||'/'||PhaseNo from FLOW_OBJECT where ObjectNo = 'I761-RN'"));
		// Only one object remains for the original, and it is still on SWCreditFlow.
		assertEquals("SWCreditFlow", one("select listagg(FlowNo, ',') within group (order by FlowNo) from FLOW_OBJECT where ObjectNo = 'I761-RO'"));
	}

	/** Prepayment checks (AheadCheck.checkAheadPaymentLimit): a loan whose business type has no monthly repayment limit
	 *  configured is not flagged as over the limit. */
	@Test
	public void prepaymentWithoutConfiguredMonthlyLimitNotFlagged() throws Exception {
		sql("delete from LOAN_CHANGEAPPLY where ChangeSerialNo = 'I761-AC1'", "delete from LOAN_BALANCE where PutOutNo = 'I761-AP1'",
				"delete from CODE_LIBRARY where CodeNo = 'CBAheadCheck' and ItemNo = 'I761'",
				"delete from CODE_LIBRARY where CodeNo = 'PutoutOrPaymentNumberLimit' and Attribute2 = 'I761BT'",
				"insert into LOAN_BALANCE (PutOutNo, ContractSerialNo, BusinessType) values ('I761-AP1', 'I761-BC1', 'I761BT')",
				"insert into LOAN_CHANGEAPPLY (ChangeSerialNo, ObjectNo, ContractSerialNo) values ('I761-AC1', 'I761-AP1', 'I761-BC1')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemDescribe, IsInUse, Attribute2, Attribute4) values"
						+ " ('CBAheadCheck', 'I761', '本月提前还款次数已达上限', 'I761BT', '1', 'Risk', 'checkAheadPaymentLimit')");
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			// No item is triggered.
			assertEquals(0, new com.velvora.app.logicCheck.AheadCheck().getLogicHashMap("AheadApply", "I761-AC1", Sqlca).size());
		} finally {
			Sqlca.disConnect();
		}
	}

	/** SW application checks (SWBusinessApplyCheck.checkAssociation): an application whose sale manager stands in
	 *  USER_INFO passes the sales-manager check. */
	@Test
	public void swApplicationWithKnownSaleManagerPassesManagerCheck() throws Exception {
		user("I761-SMU", "I761-ORG");
		sql("delete from BUSINESS_APPLY where SerialNo = 'I761-SW1'", "delete from FLOW_TASK where SerialNo = 'I761-SWT1'",
				"delete from CODE_LIBRARY where CodeNo = 'SWCreditApplyCheck' and ItemNo = 'I761'",
				"merge into SALE_MANAGER (SerialNo, WorkID) key (SerialNo) values ('I761-SM1', 'I761-SMU')",
				"insert into BUSINESS_APPLY (SerialNo, BusinessType, HandUserID) values ('I761-SW1', 'I761SW', 'I761-SM1')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo) values ('I761-SWT1', 'CBCreditApply', 'I761-SW1')",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, ItemDescribe, IsInUse, Attribute2, Attribute4) values"
						+ " ('SWCreditApplyCheck', 'I761', '销售经理人员信息不存在', 'I761SW', '1', 'Risk', 'checkAssociation')");
		Transaction Sqlca = new Transaction(ARE.getDBConnection("als"));
		try {
			com.velvora.app.logicCheck.SWBusinessApplyCheck check = new com.velvora.app.logicCheck.SWBusinessApplyCheck();
			// TaskNo must be set before getLogicHashMap so the check finds the task row I761-SWT1.
			check.setAttribute("TaskNo", "I761-SWT1");
			assertEquals(0, check.getLogicHashMap("CBCreditApply", "I761-SW1", Sqlca).size());
		} finally {
			Sqlca.disConnect();
		}
	}

	/** Co-applicant update (UpdateWTApplicant): a customer name with an apostrophe is stored on the applicant and the new customer. */
	@Test
	public void coApplicantNameWithApostropheStored() throws Exception {
		user("I761-U", "I761-ORG");
		sql("delete from BUSINESS_APPLICANT where SerialNo = 'I761-BA1'", "delete from CUSTOMER_INFO where CustomerID = 'I761-CU1'",
				"insert into BUSINESS_APPLICANT (SerialNo, ObjectType, ObjectNo) values ('I761-BA1', 'CBCreditApply', 'I761-A1')");
		// The apostrophe arrives raw in the request parameter.
		assertEquals("true", runBizlet("UpdateWTApplicant", "ObjectType", "CBCreditApply", "ObjectNo", "I761-A1", "SerialNo", "I761-BA1",
				"CustomerID", "I761-CU1", "CustomerName", "O'Brien", "CertType", "Ind01", "CertID", "I761-CERT", "UserID", "I761-U").getContentAsString());
		// The name is stored intact on both the applicant row and the new customer row.
		assertEquals("O'Brien/O'Brien", one("select (select ApplicantName from BUSINESS_APPLICANT where SerialNo = 'I761-BA1')||'/'"
				+ "||(select CustomerName from CUSTOMER_INFO where CustomerID = 'I761-CU1') from dual"));
	}

	/** Task hand-over (Financial UpdateUser): the new owner's org name with an apostrophe is written on the task. */
	@Test
	public void taskHandedToUserOfOrgWithApostrophe() throws Exception {
		// Doubling the quote in the SQL literal stores a single apostrophe in OrgName.
		sql("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('I78G4-ORG', 'O''Brien branch')",
				"merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('I78G4-U', 'user', 'I78G4-ORG')",
				"delete from FLOW_TASK where SerialNo = 'I78G4-FT1'", "insert into FLOW_TASK (SerialNo, ObjectNo) values ('I78G4-FT1', 'I78G4-A1')");
		runBizlet("com.velvora.app.Financial.UpdateUser", "sSerialFTNo", "I78G4-FT1", "sActualBeginTime", "2026/12/14 10:00:00", "sUserID", "I78G4-U");
		// The task takes the new user and that user's org name, apostrophe included.
		assertEquals("I78G4-U/O'Brien branch", one("select UserID||'/'||OrgName from FLOW_TASK where SerialNo = 'I78G4-FT1'"));
	}

	/** Group 2 (intake): the credit-report platform answering without a report list (no report in the last 25 days) gives "No". */
	@Test
	public void reportQueryWithoutReportListAnswersNo() throws Exception {
		sql("delete from AHEADWILL_INFO where SerialNo = 'I765-AW1'",
				"insert into AHEADWILL_INFO (SerialNo, CustomerName, CertType, CertID) values ('I765-AW1', 'Zhou Ba', 'Ind01', 'I765-ID3')");
		// The fake platform binds to the port of the configured URL. getPort() returns -1 when the
		// URL has no explicit port, and the bind then fails.
		java.net.URL platform = new java.net.URL(com.velvora.impl.szpab.ei.EnvTools.getProperty("MICROSERVICE_URL"));
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", platform.getPort()), 0);
		// Every path gets the same JSON answer with a failure RETCODE and no report list.
		server.createContext("/", ex -> {
			byte[] out = "{\"RETCODE\":\"F00001\",\"RETMSG\":\"no report\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (java.io.OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		try {
			assertEquals("No", runBizlet("GetReportInfo", "SerialNo", "I765-AW1").getContentAsString());
		} finally {
			// stop(0) releases the port at once, even when the assertion fails.
			server.stop(0);
		}
	}

	/** ICR opinion (UpdateIcrOpinionInfo): a suggested debt sum given as a whole number is stored. */
	@Test
	public void wholeNumberDebtSumStored() throws Exception {
		sql("delete from ICR_OPINIONINFO where SerialNo = 'I78-OP1'",
				"insert into ICR_OPINIONINFO (SerialNo, ObjectNo, ObjectType) values ('I78-OP1', 'I78-BA1', 'PACreditApply')");
		// DebtSum is given without a decimal point.
		assertEquals("1", runBizlet("com.velvora.app.Financial.UpdateIcrOpinionInfo", "ObjectNo", "I78-BA1", "ObjectType", "PACreditApply", "SerialNo", "I78-OP1",
				"DebtSum", "50000", "DebtRate", "5.5").getContentAsString());
		// The whole number is stored.
		assertEquals("50000", one("select cast(DebtSum as int) from ICR_OPINIONINFO where SerialNo = 'I78-OP1'"));
	}

	/** Scoring (MtgScoreModel2): the applied sum and term come from the application named by SerialNo. */
	@Test
	public void scoreModelReadsApplicationBySerialNo() throws Exception {
		sql("delete from BUSINESS_APPLY where SerialNo = 'I78-BA2'", "delete from RCS_BORROWER_CORRELATIVE where ID_Borrower_Correl = 'I78-BR2'",
				"insert into BUSINESS_APPLY (SerialNo, BusinessSum, LoanTerm) values ('I78-BA2', 60000, 24)",
				"insert into RCS_BORROWER_CORRELATIVE (ID_Borrower_Correl, SEX, EDUEXPERIENCE, MARRIAGE, ANNUALLY_INCOME, ANNUALLY_FAMILY_INCOME)"
						+ " values ('I78-BR2', '1', '06', '02', 5000, 100000)");
		// Passing SerialNo alone must bring in the application's sum and term. The expected score
		// is 490.0.
		assertEquals("490.0", runBizlet("com.velvora.app.Financial.MtgScoreModel2", "SerialNo", "I78-BA2", "BorrowerID", "I78-BR2").getContentAsString());
	}

	/** Scoring (MtgGetScore): model 1's grade is saved for a borrower of either report version (jianban, zhuanye). */
	@Test
	public void gradeOfEitherReportVersionSaved() throws Exception {
		sql("delete from BUSINESS_APPLY where SerialNo = 'I82-BA'", "delete from RCS_BORROWER_CORRELATIVE where ID_Borrower_Correl in ('I82-J', 'I82-Z')",
				"insert into BUSINESS_APPLY (SerialNo, BusinessSum, LoanTerm, InputDate) values ('I82-BA', 60000, 24, '2026/12/01')",
				"insert into RCS_BORROWER_CORRELATIVE (ID_Borrower_Correl, FLAG, Age) values ('I82-J', 'jianban', '35'), ('I82-Z', 'zhuanye', '35')");
		for (String borrower : new String[] { "I82-J", "I82-Z" })
			assertEquals("Success", runBizlet("com.velvora.app.Financial.MtgGetScore", "ObjectNo", "I82-BA", "BorrowerID", borrower).getContentAsString());
		// Listed by borrower id, the two grades come out as sub and NearPrime.
		assertEquals("sub,NearPrime", one("select listagg(SCORE1, ',') within group (order by ID_Borrower_Correl) from RCS_BORROWER_CORRELATIVE where ID_Borrower_Correl in ('I82-J', 'I82-Z')"));
	}

	/** Whitelist check (CheckColumnXiaoXiao): a listed person of the same certificate type but another number, with the customer's work phone at another address, is a conflict. */
	@Test
	public void workPhoneOfAnotherListedPersonConflicts() throws Exception {
		sql("delete from IND_INFO where CustomerID = 'I786-C1'", "delete from CUSTOMER_XIAOXIAO where SerialNo in ('I786-X1', 'I786-X2')",
				"insert into IND_INFO (CustomerID, CertType, CertID, WorkTel, WorkAdd, FamilyTel, FamilyAdd) values ('I786-C1', 'Ind01', 'I786-ID1', '0755-7860001', 'Work A', '0755-7860002', 'Home A')",
				"insert into CUSTOMER_XIAOXIAO (SerialNo, CertType, CertID, WorkTelNo, WorkCorpAdd, HomeTelNo, HomeAdd) values"
				+ " ('I786-X1', 'Ind01', 'I786-ID1', '0755-7860001', 'Work A', '0755-7860002', 'Home A'), ('I786-X2', 'Ind01', 'I786-ID9', '0755-7860001', 'Work Z', '0755-7869999', 'Home Z')");
		// X2's shared work phone at another address makes the answer "false".
		assertEquals("false", runBizlet("CheckColumnXiaoXiao", "customerid", "I786-C1").getContentAsString());
	}

	/** A user whose name has an apostrophe takes the next ahead-flow task from the pool, with its flow object (FetchAheadTask). */
	@Test
	public void userNamedWithAnApostropheTakesAnAheadTask() throws Exception {
		sql("merge into ORG_INFO (OrgID, OrgName) key (OrgID) values ('FAT-ORG', 'branch')",
				"merge into USER_INFO (UserID, UserName, BelongOrg) key (UserID) values ('FAT-U1', 'Mary O''Neil', 'FAT-ORG')",
				"delete from FLOW_TASK where SerialNo = 'FAT-T1' or UserID = 'FAT-U1'", "delete from FLOW_OBJECT where ObjectNo = '0000-FAT-A1'",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo, UserID) values ('FAT-T1', 'CBAheadApply', '0000-FAT-A1', 'AheadFlow', '0010', 'OPS')",
				"insert into FLOW_OBJECT (ObjectType, ObjectNo, UserID) values ('CBAheadApply', '0000-FAT-A1', 'OPS')");
		// The answer is '@'-separated, and its first field is the taken task's serial.
		assertEquals("FAT-T1", runBizlet("FetchAheadTask", "UserID", "FAT-U1").getContentAsString().split("@")[0]);
		// Both the task's UserName and the object's CurUserName keep the apostrophe.
		assertEquals("Mary O'Neil/Mary O'Neil", one("select (select UserName from FLOW_TASK where SerialNo = 'FAT-T1') || '/' || (select CurUserName from FLOW_OBJECT where ObjectNo = '0000-FAT-A1')"));
	}

	/** Product numbers (GetProductNo): under a two-letter prefix the next number follows the greatest one. */
	@Test
	public void productNumberFollowsGreatestUnderLongerPrefix() throws Exception {
		sql("delete from CORE_BUSINESS_TYPE where TypeNo like 'QZ%'", "delete from ACCT_TERM_LIBRARY where TermID = 'I84-RPT'",
				"insert into ACCT_TERM_LIBRARY (TermID, TermName, TermType, SimplifyFlag) values ('I84-RPT', 'Equal instalments', 'RPT', 'X')",
				"insert into CORE_BUSINESS_TYPE (TypeNo) values ('QZ0001X'), ('QZ0012X')");
		// The greatest existing number under QZ is 0012, so the next is 0013, padded to four
		// digits and suffixed: QZ0013X.
		assertEquals("QZ0013X", runBizlet("GetProductNo", "PreFix", "QZ", "RepaymentMethod", "I84-RPT").getContentAsString());
	}

	/** Group 4 (documents): every company guarantor (type 02 or 03) of a contract is named, slash-separated (SelectCompanyAssureInfo). */
	@Test
	public void allCompanyGuarantorsNamed() throws Exception {
		sql("delete from CONTRACT_RELATIVE where SerialNo = 'CA-BC'", "delete from GUARANTY_CONTRACT where SerialNo in ('CA-GC1', 'CA-GC2')",
				"delete from ENT_INFO where CustomerID in ('CA-E1', 'CA-E2')",
				"insert into CONTRACT_RELATIVE (SerialNo, ObjectType, ObjectNo) values ('CA-BC', 'GuarantyContract', 'CA-GC1'), ('CA-BC', 'GuarantyContract', 'CA-GC2')",
				"insert into GUARANTY_CONTRACT (SerialNo, GuarantorID, GuarantorType, VouchType) values ('CA-GC1', 'CA-E1', '02', '010'), ('CA-GC2', 'CA-E2', '03', '010')",
				"insert into ENT_INFO (CustomerID, EnterpriseName) values ('CA-E1', 'Alpha Co'), ('CA-E2', 'Beta Co')");
		String names = runBizlet("SelectCompanyAssureInfo", "SerialNo", "CA-BC", "ReturnType", "name").getContentAsString();
		// The names are sorted through a TreeSet before comparison, so the bizlet's order does not
		// matter.
		assertEquals("Alpha Co/Beta Co", String.join("/", new java.util.TreeSet<>(java.util.Arrays.asList(names.split("/")))));
	}

	/** Collateral revaluation: the contract's collateral total is the new value plus the other mortgaged items' values (UpdateReevaluate). */
	@Test
	public void revaluationTotalsTheContractsOtherCollateral() throws Exception {
		sql("delete from GUARANTY_CHANGE where SerialNo = 'G8-CH1'", "delete from GUARANTY_RELATIVE where ObjectNo = 'G8-BC1'",
				"delete from GUARANTY_INFO where GuarantyID in ('G8-G1', 'G8-G2')", "delete from BUSINESS_CONTRACT where SerialNo = 'G8-BC1'",
				"insert into GUARANTY_CHANGE (SerialNo, GuarantyID, InputConfirmValue, ChangeDate) values ('G8-CH1', 'G8-G1', 200000, '2026/12/14')",
				"insert into GUARANTY_INFO (GuarantyID, GuarantyType, ReevaluateValue) values ('G8-G1', '020010', 100000), ('G8-G2', '020010', 300000)",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, GuarantyID) values ('CBContractApply', 'G8-BC1', 'G8-G1'), ('CBContractApply', 'G8-BC1', 'G8-G2')",
				"insert into BUSINESS_CONTRACT (SerialNo) values ('G8-BC1')");
		assertEquals("S", runBizlet("UpdateReevaluate", "SerialNo", "G8-CH1").getContentAsString());
		// G8-G1's new 200000 plus G8-G2's 300000 gives 500000. G8-G1's old 100000 is not counted.
		assertEquals(500000, Double.parseDouble(one("select WholeConfirmValue from BUSINESS_CONTRACT where SerialNo = 'G8-BC1'")), 0.001);
	}

	/** Org change hand-over (HandOrgChange): an apply serial with an apostrophe is executed and marked; one whose change the unit cannot run (no change type) stays open. */
	@Test
	public void orgChangeOfApplyWithApostropheExecuted() throws Exception {
		sql("delete from LOAN_CHANGE where ChangeSerialNo in ('HOC-LC1', 'HOC-LC2')", "delete from LOAN_CHANGEAPPLY where ChangeSerialNo in ('HOC''01', 'HOC-02')",
				"insert into LOAN_CHANGE (ChangeSerialNo, ObjectType, ChangeType, Status, RelativeSerialNo) values ('HOC-LC1', 'OrgChange', '620', '1', 'HOC''01'),"
						+ " ('HOC-LC2', 'OrgChange', '', '1', 'HOC-02')",
				"insert into LOAN_CHANGEAPPLY (ChangeSerialNo, Status) values ('HOC''01', '1'), ('HOC-02', '1')");
		// The serial is passed with a raw apostrophe. In SQL literals it is written doubled.
		assertEquals("S", runBizlet("HandOrgChange", "ChangeSerialNo", "HOC'01", "UserID", "U1").getContentAsString());
		// The apply becomes status 4 and its change status 2.
		assertEquals("4/2", one("select (select Status from LOAN_CHANGEAPPLY where ChangeSerialNo = 'HOC''01')||'/'||(select Status from LOAN_CHANGE where ChangeSerialNo = 'HOC-LC1') from dual"));
		assertEquals("F", runBizlet("HandOrgChange", "ChangeSerialNo", "HOC-02", "UserID", "U1").getContentAsString());
		// Both rows keep status 1 when the change type is empty.
		assertEquals("1/1", one("select (select Status from LOAN_CHANGEAPPLY where ChangeSerialNo = 'HOC-02')||'/'||(select Status from LOAN_CHANGE where ChangeSerialNo = 'HOC-LC2') from dual"));
	}

	/** Page-side delete and lookup (DeleteMethod, GetColValue): a where clause holding a name with an apostrophe, quoted as SQL quotes it, runs as written. */
	@Test
	public void whereClauseWithQuotedApostropheRunsAsWritten() throws Exception {
		sql("delete from CUSTOMER_INFO where CustomerID in ('DM-CU1', 'DM-CU2')",
				"insert into CUSTOMER_INFO (CustomerID, CustomerName) values ('DM-CU1', 'Mary O''Neil'), ('DM-CU2', 'Mary O''Neil 2')");
		// The clause is passed in SQL-quoted form and matches only the exact name, not the name
		// followed by " 2".
		assertEquals("DM-CU1", runBizlet("GetColValue", "ColName", "CustomerID", "TableName", "CUSTOMER_INFO", "WhereClause", "CustomerName = 'Mary O''Neil'").getContentAsString());
		// The answer is the number of rows deleted.
		assertEquals("1", runBizlet("DeleteMethod", "Table", "CUSTOMER_INFO", "Where", "CustomerName = 'Mary O''Neil'").getContentAsString());
		// Only DM-CU2 remains.
		assertEquals("DM-CU2", one("select listagg(CustomerID, ',') within group (order by CustomerID) from CUSTOMER_INFO where CustomerID in ('DM-CU1', 'DM-CU2')"));
	}

	/** Group 1 (workflow): the survey administrator's adjustment sends the survey back to distribution for the new user and removes the old surveyor's phase 0020 task. */
	@Test
	public void surveyAdjustmentRemovesOldSurveyTask() throws Exception {
		user("SA-U1", "SA-ORG");
		user("SA-U2", "SA-ORG");
		sql("delete from FLOW_TASK where ObjectNo = 'SA-1'", "delete from FLOW_OBJECT where ObjectNo = 'SA-1'", "delete from FIELDSURVEY_INFO where SerialNo = 'SA-1'",
				"insert into FIELDSURVEY_INFO (SerialNo, SurveyManager, SurveyStatus) values ('SA-1', 'SA-U1', '1')",
				"insert into FLOW_OBJECT (ObjectType, ObjectNo, ApplyType, FlowNo, PhaseNo) values ('FieDsurveyType', 'SA-1', 'FieDsurveyApply', 'CBFieDsurveyFlow', '0020')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, FlowNo, PhaseNo, UserID, OrgID, EndTime) values"
						+ " ('SA-T1', 'FieDsurveyType', 'SA-1', 'CBFieDsurveyFlow', '0010', 'SA-U0', 'SA-ORG', '2026/12/10 10:00:00'),"
						+ " ('SA-T2', 'FieDsurveyType', 'SA-1', 'CBFieDsurveyFlow', '0020', 'SA-U1', 'SA-ORG', null)");
		assertEquals("success", runBizlet("SurveyTaskAdjust2", "ObjectNo", "SA-1", "ObjectType", "FieDsurveyType", "UserID", "SA-U2", "UserName", "user",
				"SerialNo", "SA-1", "InputUserID", "SA-U2", "RoleID", "DSPMR0280").getContentAsString());
		// No 0020 task remains.
		assertEquals("0", one("select count(*) from FLOW_TASK where ObjectNo = 'SA-1' and PhaseNo = '0020'"));
		// T1 is reopened (EndTime null) for the new user.
		assertEquals("SA-U2", one("select UserID from FLOW_TASK where SerialNo = 'SA-T1' and EndTime is null"));
		// The object returns to 0010. The new user becomes current and the old surveyor last.
		assertEquals("0010/SA-U2/SA-U1", one("select PhaseNo||'/'||CurUserID||'/'||LastUserID from FLOW_OBJECT where ObjectNo = 'SA-1'"));
	}

	/** Group 17 (customers): a blacklisted name and certificate are found, and the caller's transaction still commits. */
	@Test
	public void blackListedCustomerFoundInOpenTransaction() throws Exception {
		sql("delete from BLACK_INFO where SerialNo = 'BL-1'", "insert into BLACK_INFO (SerialNo, CustomerID, CustomerName, CertType, CertID) values ('BL-1', 'BL-CU', '赵六', 'Ind01', 'BL-CERT')");
		// The matching name, certificate type and number make the answer "you".
		assertEquals("you", runBizlet("CheckUniqueInfo", "CustomerName", "赵六", "CertType", "Ind01", "CertID", "BL-CERT").getContentAsString());
	}

	/** White-list import: a customer, ID and product given twice in one file is stored once. */
	@Test
	public void whiteListImportKeepsOneOfRepeatedRows() throws Exception {
		sql("delete from WHITE_INFO where CertID = '440300199001011234'", "delete from CODE_LIBRARY where CodeNo = 'Sex' and ItemNo = 'WL1'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('Sex', 'WL1', '男', '1')",
				"merge into CORE_BUSINESS_TYPE (TypeNo, Isinuse, WHITEFLAG) key (TypeNo) values ('WL00000000001', '1', 'Y')");
		File file = new File("target/white-info-import.csv");
		String row = "王五,440300199001011234,男,50000,1.5,WL00000000001,2099/12/31,";
		// The CSV has a header and two rows that differ only in sequence number and remark. It is
		// written in the platform default charset.
		Files.write(file.toPath(), ("序号,姓名,身份证号,性别,授信额度,费率,产品类型,授信有效期,备注\n1," + row + "a\n2," + row + "b\n")
				.getBytes(Charset.defaultCharset()));
		// The answer is "true@0".
		assertEquals("true@0", runBizlet("com.velvora.app.Financial.ImportWhiteInfo", "FilePath", file.getPath(), "InputUserID", "WL-U").getContentAsString());
		// The repeated customer, certificate and product is stored once.
		assertEquals("1", one("select count(*) from WHITE_INFO where CertID = '440300199001011234'"));
	}

	/** Return opinion at phase 0040: the message names the document sent back. */
	@Test
	public void returnOpinionMessageNamesReturnedDocument() throws Exception {
		sql("delete from FLOW_OPINION where SerialNo = 'RF-T1'", "delete from FLOW_TASK where SerialNo = 'RF-T1'",
				"delete from BUSINESS_APPLY where SerialNo = 'RF-1'", "delete from CKLST_DATA where ObjectNo = 'RF-1'",
				"delete from SMS_SEND_INFO where SerialNo = 'RF-1'", "delete from CODE_LIBRARY where CodeNo = 'PACBPhaseChoice' and ItemNo = 'RF1'",
				"insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse) values ('PACBPhaseChoice', 'RF1', 'RFReturn', '1')",
				"insert into FLOW_TASK (SerialNo, ObjectType, ObjectNo, PhaseNo) values ('RF-T1', 'CreditApply', 'RF-1', '0040')",
				"insert into BUSINESS_APPLY (SerialNo, CustomerID, CustomerName, BusinessType) values ('RF-1', 'RF-CU', '赵六', '2010010000001')",
				"merge into IND_INFO (CustomerID, MobileTelephone) key (CustomerID) values ('RF-CU', '13800000000')",
				"insert into CKLST_DATA (ObjectType, ObjectNo, DocType, DocTypeName, CheckResult) values ('CreditApply', 'RF-1', 'D01', '营业执照', 'Y')");
		// Opinion1 names the returned document type, D01.
		assertEquals("ok", runBizlet("com.velvora.app.Financial.MTGUpdateRefuseInfo", "SerialNo", "RF-T1", "ObjectNo", "RF-1", "ObjectType", "CreditApply",
				"PhaseAction", "RFReturn", "Opinion1", "D01", "UserID", "RF-U").getContentAsString());
		// The returned document is unchecked.
		assertEquals("N", one("select CheckResult from CKLST_DATA where ObjectNo = 'RF-1'"));
		String content = one("select SMS_CONTENT from SMS_SEND_INFO where SerialNo = 'RF-1'");
		// The SMS content is '|'-separated key/value pairs, and the customer and document names
		// come first. The assertion message prints the content if it fails.
		assertTrue(content, content.startsWith("custName|赵六|fileName|营业执照|termDate|"));
	}
}
