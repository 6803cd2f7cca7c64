/*
 * Exercises the loan posting path. TransactionFactory.execute takes a short transaction code, an
 * object number, its object type, an accounting date, an optional runtime pool and a connection;
 * TransScheduler.HandTransScheduler runs codes on a bill. Tests seed a loan through loan() or
 * twoTerms(), which map a bank code to a transaction id in TRANS_CONFIG and reload the ledger
 * configuration. Each test then runs a posting and reads LOAN_BALANCE, LOANBACK_STATUS, BACK_BILL
 * and LEDGER_DETAIL. Most tests switch auto-commit off and commit after each run, and each test
 * that seeds a loan deletes its LOAN_BALANCE row at the end.
 */
package com.velvora.account.Deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.are.ARE;
import com.velvora.are.util.ASValuePool;

public class TransactionFactoryTest {
	/** A hand repayment bill (code 2001 -> TRANS_CONFIG 200101 -> TransPayHandPayAcc_200101) posts: term paid off, due principal and interest cleared, balanced ledger rows written, once even when the bill is run twice. */
	@Test
	public void handRepaymentBillIsPosted() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// With auto-commit off, each posting is committed as a unit by the explicit commit
			// that follows it.
			conn.setAutoCommit(false);
			loan(conn, st, "TFT-1");
			st.executeUpdate("insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, PayDate, AccDate, SendDate, BillStatus, OrgID,"
					+ " PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte)"
					+ " values ('TFT-1', 'TFT-B1', '01', '1', 1, 0, '2026/02/15', '2026/02/15', '2026/02/15', '0', 'TFT', 946.19, 946.19, 120, 120)");
			// Code 2001 with bank code TFT resolves through TRANS_CONFIG to 200101; the bill
			// number names the BACK_BILL row, and the runtime pool is passed as null.
			TransactionFactory.execute("2001", "TFT-B1", "BackBill", "2026/02/15", null, conn);
			conn.commit();
			// the same bill again: already posted, nothing more is booked
			TransactionFactory.execute("2001", "TFT-B1", "BackBill", "2026/02/15", null, conn);
			conn.commit();

			ResultSet rs = st.executeQuery("select NormalBalance, OverDueBalance, PayInte from LOAN_BALANCE where PutOutNo = 'TFT-1'");
			rs.next();
			// 11053.81 + 946.19 = 12000: the due principal has left OverDueBalance and the 120 of
			// interest has left PayInte, while the normal balance is unchanged.
			assertEquals(11053.81, rs.getDouble(1), 0.001);
			assertEquals(0, rs.getDouble(2), 0.001);
			assertEquals(0, rs.getDouble(3), 0.001);
			rs = st.executeQuery("select ActualOverdueCorp, ActualInte, PayOffFlag from LOANBACK_STATUS where PutOutNo = 'TFT-1' and STerm = 1");
			rs.next();
			assertEquals(946.19, rs.getDouble(1), 0.001);
			assertEquals(120, rs.getDouble(2), 0.001);
			assertEquals("1", rs.getString(3));
			rs = st.executeQuery("select sum(DebitAmt), sum(CreditAmt) from LEDGER_DETAIL where PutOutNo = 'TFT-1'");
			rs.next();
			// The debit on the deposit (946.19 + 120 = 1066.19) equals the two credits of 946.19
			// and 120; a second booking would double both sums to 2132.38.
			assertEquals(1066.19, rs.getDouble(1), 0.001);
			assertEquals(1066.19, rs.getDouble(2), 0.001);
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'TFT-1'");
			conn.commit();
		}
	}

	/** Posting configuration of 200101 (deposit against loan and interest), a loan of 12000 with its first term of 946.19 principal and 120 interest due 2026/02/15, and a second term. */
	static void loan(Connection conn, Statement st, String no) throws Exception {
		// Clears every table keyed by this put-out number, so a rerun starts from nothing.
		for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "BACK_BILL", "LEDGER_DETAIL", "LEDGER_GENERAL" })
			st.executeUpdate("delete from " + t + " where PutOutNo = '" + no + "'");
		st.executeUpdate("delete from TRANS_CONFIG where ID = 'TFT'");
		// Only the TFT-prefixed entries of 200101 are replaced; any other entries of that
		// transaction id stay.
		st.executeUpdate("delete from TRANS_ENTRY where TransID = '200101' and SortID like 'TFT%'");
		st.executeUpdate("delete from SUBJECT_INFO where SubjectNo like 'TFT%'");
		// Bank code TFT with any business type maps to 200101, and the loan below uses that bank
		// code.
		st.executeUpdate("insert into TRANS_CONFIG (ID, TransID, BankCodeNo, OrgID, BusinessType, TopBusinessType, Status) values ('TFT', '200101', 'TFT', '', 'ALL', 'ALL', '1')");
		// Each entry's Amount is an expression over bill fields written as #...#. The deposit
		// debit is principal plus interest and the two credits split it, so the entries balance.
		st.executeUpdate("insert into TRANS_ENTRY (TransID, SortID, TeamFlag, Direction, Digest, SubjectNo, Amount, Status, ValidExpression) values "
				+ "('200101', 'TFT1', '201', 'D', 'deposit', 'TFT-DEP', '#ACTUALOVERDUECORP#+#ACTUALINTE#', '1', ''),"
				+ "('200101', 'TFT2', '101', 'C', 'loan', 'TFT-LOAN', '#ACTUALOVERDUECORP#', '1', ''),"
				+ "('200101', 'TFT3', '501', 'C', 'interest', 'TFT-INTE', '#ACTUALINTE#', '1', '')");
		st.executeUpdate("insert into SUBJECT_INFO (SubjectNo, SubjectName, SubjectLevel, LoanWay, Status) values "
				+ "('TFT-DEP', 'deposit', '3', '1', '1'), ('TFT-LOAN', 'loan', '3', '1', '1'), ('TFT-INTE', 'interest', '3', '1', '1')");
		LoanBalance lb = new LoanBalance();
		lb.setPutOutNo(no);
		lb.setBusinessSum(12000);
		// 11053.81 normal plus 946.19 overdue makes up the 12000 lent. The 946.19 of principal and
		// 120 of interest (1% of 12000) form a level payment of 1066.19.
		lb.setNormalBalance(11053.81);
		lb.setOverDueBalance(946.19);
		lb.setPayInte(120);
		lb.setExecuteRate(12);
		lb.setRateCode("01");
		lb.setBaseDays(360);
		lb.setReturnType("1");
		lb.setMainReturnType("1");
		lb.setReturnPeriod("1");
		lb.setPutOutDate("2026/01/15");
		lb.setLastInteDate("2026/01/15");
		lb.setCalcDayInteDate("2026/02/15");
		lb.setNextPayDate("2026/02/15");
		lb.setMaturityDate("2027/01/15");
		lb.setBeginDate("15");
		lb.setCTerm(12);
		lb.setSTerm(1);
		lb.setSCTerm(1);
		lb.setCurrency("01");
		lb.setOrgID("TFT");
		lb.setBankCodeNo("TFT");
		lb.setBusinessType("TFTBT");
		lb.setTopBusinessType("TFTBT");
		lb.setLoanStatus("0");
		lb.setMonthEndFlag("0");
		lb.OpenInsertLoanBalance(conn);
		lb.InsertLoanBalance();
		lb.executeBatch();
		lb.close();
		LoanBackStatus term = new LoanBackStatus();
		term.setPutOutNo(no);
		term.setSTerm(1);
		term.setPayDate("2026/02/15");
		term.setAccDate("2026/01/15");
		term.setPayOverdueCorp(946.19);
		term.setPayInte(120);
		term.setPayOffFlag("0");
		term.OpenInsertLoanBackStatus(conn);
		term.InsertLoanBackStatus();
		// The same object carries on to term 2, so fields not set again, such as PayOffFlag, keep
		// what it held for term 1; both rows go out in one batch.
		term.setSTerm(2);
		term.setPayDate("2026/03/15");
		term.setAccDate("2026/02/15");
		// Term 2's interest is 1% of the remaining 11053.81, or 110.54, and its 955.65 of
		// principal makes the same 1066.19.
		term.setPayOverdueCorp(955.65);
		term.setPayInte(110.54);
		term.InsertLoanBackStatus();
		term.executeBatch();
		term.close();
		// Adds a current deduct date only when PLOAN_SETUP is empty.
		st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
		// Reloaded from this connection after the configuration rows above were written.
		LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
	}

	/** A loan of the given code's class (TRANS_CONFIG id -> transId), id + "-1", with two terms of principal and interest due 2026/02/15 and 2026/03/15; the first paid when firstPaid. */
	static void twoTerms(Connection conn, Statement st, String id, String transId, int sTerm, double normal, boolean firstPaid) throws Exception {
		// The put-out number is the id with -1 appended; the id also serves as bank code and org,
		// and as the prefix of the business type.
		String no = id + "-1";
		for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "LOANBACK_STATUS_TEMP", "BACK_BILL", "LEDGER_DETAIL", "LEDGER_GENERAL" })
			st.executeUpdate("delete from " + t + " where PutOutNo = '" + no + "'");
		st.executeUpdate("delete from TRANS_CONFIG where ID = '" + id + "'");
		// Maps this bank code to the given transaction id, which decides the class a test's code
		// runs.
		st.executeUpdate("insert into TRANS_CONFIG (ID, TransID, BankCodeNo, OrgID, BusinessType, TopBusinessType, Status) values ('" + id + "', '" + transId + "', '" + id + "', '', 'ALL', 'ALL', '1')");
		LoanBalance lb = new LoanBalance();
		lb.setPutOutNo(no);
		lb.setBusinessSum(12000);
		// Pass 12000 when term 1 is unpaid, or 11053.81 (12000 - 946.19) when firstPaid is true.
		lb.setNormalBalance(normal);
		// Rate, return type and base days are left unset; tests that need them set them
		// afterwards.
		lb.setPutOutDate("2026/01/15");
		lb.setMaturityDate("2027/01/15");
		lb.setCTerm(12);
		lb.setSTerm(sTerm);
		lb.setCurrency("01");
		lb.setOrgID(id);
		lb.setBankCodeNo(id);
		lb.setBusinessType(id + "BT");
		lb.setTopBusinessType(id + "BT");
		lb.setLoanStatus("0");
		lb.OpenInsertLoanBalance(conn);
		lb.InsertLoanBalance();
		lb.executeBatch();
		lb.close();
		LoanBackStatus term = new LoanBackStatus();
		term.setPutOutNo(no);
		term.setSTerm(1);
		term.setPayDate("2026/02/15");
		term.setPayOverdueCorp(946.19);
		// When firstPaid is true, the term's actual amounts equal its due ones and PayOffFlag is
		// 1; otherwise both actual amounts are 0 and the flag is 0.
		term.setActualOverdueCorp(firstPaid ? 946.19 : 0);
		term.setPayInte(120);
		term.setActualInte(firstPaid ? 120 : 0);
		// PutOutDay and FeeInte are 31 for the first term and 28 for the second, the number of
		// days each term spans.
		term.setPutOutDay(31);
		term.setFeeInte(31);
		term.setPayOffFlag(firstPaid ? "1" : "0");
		term.OpenInsertLoanBackStatus(conn);
		term.InsertLoanBackStatus();
		term.setSTerm(2);
		term.setPayDate("2026/03/15");
		term.setPayOverdueCorp(955.65);
		term.setActualOverdueCorp(0);
		term.setPayInte(110.54);
		term.setActualInte(0);
		term.setPutOutDay(28);
		term.setFeeInte(28);
		term.setPayOffFlag("0");
		term.InsertLoanBackStatus();
		term.executeBatch();
		term.close();
		LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
	}

	/** A loan paid off before its first pay date (code 2801 -> TransPayAutoPayOff_280101) gets its settlement bill, the first term's fee accrued from the put-out date: 31 over 31 days, 17 days gone, 17.00. */
	@Test
	public void payOffInTheFirstTermAccruesFromThePutOutDate() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo = 'APO-S1'");
			st.executeUpdate("delete from CL_INFO_P where LineID = 'APO'");
			st.executeUpdate("insert into CL_INFO_P (LineID, notcalinte) values ('APO', '90')");
			// The putout row starts with zero fees, and the run writes the accrued fee into its
			// PayFeeInte.
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, PayFeeInte, PayFeeCorp) values ('APO-S1', 0, 0)");
			twoTerms(conn, st, "APO", "280101", 1, 12000, false);
			st.executeUpdate("insert into LEDGER_DETAIL (SerialNo, PutOutNo, TransID, OccurDate) values ('APO-L1', 'APO-1', '700101', '2026/01/31')");
			// The runtime pool's sSerialNo names the BUSINESS_PUTOUT row that receives the fee.
			ASValuePool runtime = new ASValuePool();
			runtime.setAttribute("sSerialNo", "APO-S1");

			// Here the object is the loan itself, given by its put-out number with object type
			// LoanBalance rather than a bill.
			TransactionFactory.execute("2801", "APO-1", "LoanBalance", "2026/02/01", runtime, conn);
			conn.commit();

			ResultSet rs = st.executeQuery("select PayFeeInte from BUSINESS_PUTOUT where SerialNo = 'APO-S1'");
			rs.next();
			assertEquals(17, rs.getDouble(1), 0.001);
			rs = st.executeQuery("select count(*) from BACK_BILL where PutOutNo = 'APO-1' and BillType = '08'");
			rs.next();
			// Exactly one settlement bill of type 08 is written.
			assertEquals(1, rs.getInt(1));
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'APO-1'");
			conn.commit();
		}
	}

	/** An early repayment bill run again after it was posted (code 2002 -> TransPayHandAheadPayAcc_200202) books nothing and leaves the repayment plan as it is. */
	@Test
	public void postedAheadBillRunAgainKeepsThePlan() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			twoTerms(conn, st, "HAP", "200202", 1, 12000, false);
			// Bill status 1 marks the bill as already posted; it is of type 21 with AheadNum 1.
			st.executeUpdate("insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, PayDate, AccDate, SendDate, BillStatus, OrgID, PayOverdueCorp, ActualOverdueCorp)"
					+ " values ('HAP-1', 'HAP-B1', '01', '21', 1, 1, '2026/02/10', '2026/02/10', '2026/02/10', '1', 'HAP', 1000, 1000)");

			TransactionFactory.execute("2002", "HAP-B1", "BackBill", "2026/02/10", null, conn);
			conn.commit();

			ResultSet rs = st.executeQuery("select count(*), sum(PayOverdueCorp) from LOANBACK_STATUS where PutOutNo = 'HAP-1'");
			rs.next();
			assertEquals(2, rs.getInt(1));
			// Both terms remain, with 946.19 + 955.65 = 1901.84 of principal; a rebuilt plan would
			// change the count or the sum.
			assertEquals(1901.84, rs.getDouble(2), 0.001);
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'HAP-1'");
			conn.commit();
		}
	}

	/** An IRR early repayment bill (code 2003 -> TransPayHandIRRAheadPayAcc_200301) with a batch serial is posted: the new bill keeps that batch serial. */
	@Test
	public void irrAheadBillKeepsItsBatchSerial() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			// Term 1 is paid, and the loan sits on term 2 with 11053.81 left.
			twoTerms(conn, st, "HIR", "200301", 2, 11053.81, true);
			st.executeUpdate("insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, PayDate, AccDate, SendDate, BillStatus, OrgID, PayOverdueCorp, ActualOverdueCorp, BatchSerialNo)"
					+ " values ('HIR-1', 'HIR-B1', '01', '21', 2, 1, '2026/02/20', '2026/02/20', '2026/02/20', '0', 'HIR', 1000, 1000, 'RL20260220000001')");

			TransactionFactory.execute("2003", "HIR-B1", "BackBill", "2026/02/20", null, conn);
			conn.commit();

			// The posting writes a new bill of type 06 that carries the batch serial of the type
			// 21 bill.
			ResultSet rs = st.executeQuery("select BatchSerialNo from BACK_BILL where PutOutNo = 'HIR-1' and BillType = '06'");
			rs.next();
			assertEquals("RL20260220000001", rs.getString(1));
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'HIR-1'");
			conn.commit();
		}
	}

	/** A forced prepayment through TransScheduler (2003 then 2002, as the callers start it; 200301 and 200202 for its bank code) is counted once: the 06 bill, the schedule and the loan carry AheadNum 1. */
	@Test
	public void forcedPrepaymentIsCountedOnce() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			st.executeUpdate("delete from TRANS_CONFIG where ID = 'HFP2'");
			// A second TRANS_CONFIG row maps the same bank code HFP to 200202, so both 2003 (to
			// 200301, via twoTerms) and 2002 resolve for this loan.
			st.executeUpdate("insert into TRANS_CONFIG (ID, TransID, BankCodeNo, OrgID, BusinessType, TopBusinessType, Status) values ('HFP2', '200202', 'HFP', '', 'ALL', 'ALL', '1')");
			twoTerms(conn, st, "HFP", "200301", 2, 11053.81, true);
			// twoTerms leaves these repayment fields unset, so they are filled in before the
			// repay-type configuration is reloaded.
			st.executeUpdate("update LOAN_BALANCE set ReturnType = '1', ReturnPeriod = '1', RateCode = '01', BaseDays = 360 where PutOutNo = 'HFP-1'");
			RepayTypeConfig.loadConfig(true, conn);
			st.executeUpdate("insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, PayDate, AccDate, SendDate, BillStatus, OrgID, PayOverdueCorp, ActualOverdueCorp)"
					+ " values ('HFP-1', 'HFP-B1', '01', '21', 2, 1, '2026/02/20', '2026/02/20', '2026/02/20', '0', 'HFP', 1000, 1000)");

			// Only code 2002 is passed; a prepayment counted twice would show AheadNum 2 in at
			// least one of the three places read below.
			new TransScheduler(conn).HandTransScheduler("2002", "HFP-B1", "2026/02/20");
			conn.commit();

			ResultSet rs = st.executeQuery("select (select AheadNum from BACK_BILL where PutOutNo = 'HFP-1' and BillType = '06'),"
					+ " (select max(AheadNum) from LOANBACK_STATUS where PutOutNo = 'HFP-1'), AheadNum from LOAN_BALANCE where PutOutNo = 'HFP-1'");
			rs.next();
			// The three values are joined into one string so that a failure shows all of them at
			// once.
			assertEquals("1 1 1", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'HFP-1'");
			conn.commit();
		}
	}

	/** A repayment through TransScheduler (2004 then 2001, as the callers start it) of part of a term leaves the term due with what is left; a second bill of the rest pays it off. */
	@Test
	public void partRepaymentLeavesTheRestDue() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			conn.setAutoCommit(false);
			loan(conn, st, "TFT-2");
			// There are two bills for term 1: the first pays 500 of the 946.19 principal and all
			// 120 of interest, and the second pays the remaining 446.19 (946.19 - 500).
			st.executeUpdate("insert into BACK_BILL (PutOutNo, BillNo, Currency, BillType, STerm, AheadNum, PayDate, AccDate, SendDate, BillStatus, OrgID,"
					+ " PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte) values"
					+ " ('TFT-2', 'TFT-B21', '01', '1', 1, 0, '2026/02/15', '2026/02/15', '2026/02/15', '0', 'TFT', 946.19, 500, 120, 120),"
					+ " ('TFT-2', 'TFT-B22', '01', '1', 1, 0, '2026/02/15', '2026/02/15', '2026/02/15', '0', 'TFT', 446.19, 446.19, 0, 0)");
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);

			new TransScheduler(conn).HandTransScheduler("2001", "TFT-B21", "2026/02/15");
			conn.commit();
			ResultSet rs = st.executeQuery("select PayDate, PayOverdueCorp, ActualOverdueCorp, PayInte, ActualInte, PayOffFlag from LOANBACK_STATUS where PutOutNo = 'TFT-2' and STerm = 1");
			rs.next();
			assertEquals("2026/02/15", rs.getString(1));
			assertEquals(946.19, rs.getDouble(2), 0.001);
			// The term keeps its due date and amounts; only 500 of the principal is paid, so
			// PayOffFlag stays 0.
			assertEquals(500, rs.getDouble(3), 0.001);
			assertEquals(120, rs.getDouble(4), 0.001);
			assertEquals(120, rs.getDouble(5), 0.001);
			assertEquals("0", rs.getString(6));
			rs = st.executeQuery("select OverDueBalance, PayInte, LoanStatus from LOAN_BALANCE where PutOutNo = 'TFT-2'");
			rs.next();
			// 446.19 of principal stays overdue, the interest is cleared, and the loan remains in
			// status 0.
			assertEquals(446.19, rs.getDouble(1), 0.001);
			assertEquals(0, rs.getDouble(2), 0.001);
			assertEquals("0", rs.getString(3));

			new TransScheduler(conn).HandTransScheduler("2001", "TFT-B22", "2026/02/15");
			conn.commit();
			rs = st.executeQuery("select ActualOverdueCorp, PayOffFlag from LOANBACK_STATUS where PutOutNo = 'TFT-2' and STerm = 1");
			rs.next();
			assertEquals(946.19, rs.getDouble(1), 0.001);
			// 500 + 446.19 = 946.19, which pays the term off.
			assertEquals("1", rs.getString(2));
			rs = st.executeQuery("select OverDueBalance, NormalBalance, LoanStatus from LOAN_BALANCE where PutOutNo = 'TFT-2'");
			rs.next();
			assertEquals(0, rs.getDouble(1), 0.001);
			assertEquals(11053.81, rs.getDouble(2), 0.001);
			assertEquals("0", rs.getString(3));
			rs = st.executeQuery("select sum(DebitAmt), sum(CreditAmt) from LEDGER_DETAIL where PutOutNo = 'TFT-2'");
			rs.next();
			// Across both postings, the ledger holds 500 + 120 + 446.19 = 1066.19 on each side.
			assertEquals(1066.19, rs.getDouble(1), 0.001);
			assertEquals(1066.19, rs.getDouble(2), 0.001);
			st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'TFT-2'");
			conn.commit();
		}
	}

	/** A bill no loan stands behind (unknown or empty number) resolves its code from an empty loan ("" for its bank, org and type) and books nothing. */
	@Test
	public void billWithoutLoanBooksNothing() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
			// An unknown bill number yields a loan whose bank code is the empty string.
			assertEquals("", TransactionFactory.getLoanBalanceFromObject("TFT-NOBILL", "BackBill", conn).getBankCodeNo());
			// Even with an empty bank code, code 2001 resolves to 200101.
			assertEquals("200101", TransactionFactory.getTransNo("2001", TransactionFactory.getLoanBalanceFromObject("TFT-NOBILL", "BackBill", conn)));
			// Neither an unknown nor an empty bill number throws, and the count below shows that
			// no bill was written, including numbers prefixed with 2004.
			new TransScheduler(conn).HandTransScheduler("2001", "TFT-NOBILL", "2026/02/15");
			new TransScheduler(conn).HandTransScheduler("2001", "", "2026/02/15");
			ResultSet rs = st.executeQuery("select count(*) from BACK_BILL where BillNo in ('TFT-NOBILL', '2004TFT-NOBILL', '2004')");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** A loan paid off more days after maturity than its grace period closes as overdue (30), within it as normal (10). */
	@Test
	public void payOffAfterTheGracePeriodClosesTheLoanAsOverdue() throws Exception {
		LoanBalance loan = new LoanBalance();
		loan.setMaturityDate("2026/02/15");
		loan.setGracePeriod(3);
		// The loan has 3 grace days after maturity, so an accounting date ten days after maturity
		// is beyond the grace period and gives status 30.
		new CalcLoanPay().CalcLoanBalance(TransProvider.SetInputPara(new java.util.HashMap<>(), "AccDate", "2026/02/25"), loan);
		assertEquals("30", loan.getLoanStatus());
		// The same loan object is recalculated two days after maturity, within the grace period,
		// and its status is overwritten with 10.
		new CalcLoanPay().CalcLoanBalance(TransProvider.SetInputPara(new java.util.HashMap<>(), "AccDate", "2026/02/17"), loan);
		assertEquals("10", loan.getLoanStatus());
	}

	/** A transaction code configured without a class is refused with the configuration error, nothing run. */
	@Test
	public void codeWithoutClassIsRefused() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// The merge leaves the TFU01 row of TRANS_ACTION with a name and status but no class.
			st.executeUpdate("merge into TRANS_ACTION (TransID, Name, Status) key (TransID) values ('TFU01', 'no class', '1')");
			LedgerSubjectConfig.loadLedgerInfoFromDB(true, conn);
			try {
				// Code TFU resolves to transaction id TFU01, which the error message names.
				TransactionFactory.execute("TFU", "TFT-NONE", "BackBill", "", null, conn);
				// fail() throws an AssertionError, which the catch of Exception does not take, so
				// a normal return from execute still fails the test.
				fail();
			} catch (Exception e) {
				assertEquals("交易码[TFU01],取不到对应的交易实体，请检查配置", e.getMessage());
			}
		}
	}
}
