/*
 * Keeps one loan account row in fields named after its columns and moves it between the database
 * and memory. Every read from a ResultSet fills all columns, then clears the record of changed
 * columns. Each setter adds its column to that record, and the Update* methods turn the recorded
 * columns of their list into an update keyed by PutOutNo. That update waits in a queue until
 * executeBatch or executeBatchTrans sends it on the stored connection. Inserts are batched on a
 * statement prepared in advance, while the temp-copy statements run as soon as they are called.
 * The object also carries the loan's changes, early-repayment figures, earlier rates and repayment
 * schedule, which helper methods fill from loan_change rows or sum up.
 */
package com.velvora.account.entity;

import com.velvora.account.change.LoanChange;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.LoanChangeConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.write.LoanObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * One loan_balance row (the loan account: balances, rates, terms, dates) plus its reusable
 * statements. Call Open*, then Insert/Update once per row to queue it, then executeBatch, then
 * close. The *Temp methods copy a loan's row to and from loan_balance_temp at once. The Update* methods write the
 * columns (of their list) set since the row was read or written; queued updates run in call order.
 */
public class LoanBalance implements LoanObject, Cloneable {

	/** Columns of loan_balance, each held in the field of the same name. */
	static final String[] COLUMNS = {
			"AccordInteBase",
			"AccountFlag",
			"AheadNum",
			"Analyspar",
			"BailAccount",
			"BailSum",
			"BankCodeNo",
			"BankFlag",
			"BankLoanSerialNo",
			"BaseDays",
			"BaseRate",
			"BaseRateType",
			"BatchPaymentFlag",
			"BeginDate",
			"BusinessKind",
			"BusinessSubType",
			"BusinessSum",
			"BusinessType",
			"CTerm",
			"CalcDayInteDate",
			"CalcMaturityDate",
			"CdFee",
			"CommonFlag",
			"ContractSerialNo",
			"CorpFineFlag",
			"CurDate",
			"Currency",
			"CurrentBalance",
			"CustomerID",
			"CustomerName",
			"CustomerType",
			"DeDuctAccNo",
			"DeDuctAccNo1",
			"DeDuctAccNo2",
			"DeductBankFlag",
			"DefaultBalance",
			"DisDate",
			"EndDate",
			"ExecuteRate",
			"FeeCorpValue",
			"FeeTolValue",
			"FineRate",
			"FineRateCode",
			"FineRateFloat",
			"FineRateFloatType",
			"FineRateMode",
			"FineRateType",
			"FinishDate",
			"GainAmount",
			"GainCyc",
			"GracePeriod",
			"GracePeriodCode",
			"GuaranteeFee",
			"HoldBalance",
			"InteBase",
			"InteFineFlag",
			"IrrRate",
			"IrrYearRate",
			"LastInteDate",
			"LastTerm",
			"LineID",
			"LoanAccNo",
			"LoanStatus",
			"LoanTerm",
			"MainReturnType",
			"MaturityDate",
			"MonthEndFlag",
			"MonthPay",
			"NewOrgID",
			"NextPayDate",
			"NormalBalance",
			"ObjectType",
			"OccupyFlag",
			"OrgID",
			"OverDueBalance",
			"OverLoanSum",
			"PartnerName",
			"PayAmount1",
			"PayInnerInte",
			"PayInnerInteFine",
			"PayInte",
			"PayMoney",
			"PayOutInte",
			"PayOutInteFine",
			"PeriodAmount1",
			"PeriodInte",
			"PeriodInteBase",
			"Purpose",
			"PutOutDate",
			"PutOutDay",
			"PutOutNo",
			"PutOutRate",
			"QQD_ZX_MONTHS",
			"RateAdjustType",
			"RateAlterDate",
			"RateCode",
			"RateFloat",
			"RateFloatFlag",
			"RateFloatType",
			"RateMode",
			"RealMaturityDate",
			"ReturnChannel",
			"ReturnPeriod",
			"ReturnType",
			"SCTerm",
			"STerm",
			"SubjectMonitor",
			"TopBusinessType",
			"TransModle",
			"TransSerialNo",
			"TransferActualLoanInte",
			"TransferBankAccountIn",
			"TransferBankAccountOut",
			"TransferContractNo",
			"TransferOrgID",
			"TransferPayLoanInte",
			"TransferSterm",
			"TrustAccNo",
			"UpDateDate",
			"UserID",
			"XYDFee" };
	/** Balances, interest and schedule position, written by UpdateLoanBalanceMoney. */
	static final String[] MONEY_COLUMNS = { "NormalBalance", "OverDueBalance", "DefaultBalance", "CurrentBalance",
			"PayInte", "PayInnerInte", "PayOutInte", "PayInnerInteFine", "PayOutInteFine", "PayMoney", "PeriodInte",
			"PeriodInteBase", "InteBase", "AccordInteBase", "LastInteDate", "NextPayDate", "LoanStatus", "FinishDate",
			"STerm", "SCTerm" };
	/** IRR figures, written by UpdateLoanBalanceIrr. */
	static final String[] IRR_COLUMNS = { "IrrRate", "IrrYearRate", "FeeTolValue", "FeeCorpValue", "PutOutDay" };
	/** Asset transfer figures, written by UpdateLoanBalanceTrans. */
	static final String[] TRANS_COLUMNS = { "TransferContractNo", "TransferOrgID", "TransferBankAccountIn",
			"TransferBankAccountOut", "TransferPayLoanInte", "TransferActualLoanInte", "TransferSterm" };

	/**
	 * Each field name must match its entry in COLUMNS exactly, because blankText finds fields
	 * through reflection by that name. A field renamed without its column makes getDeclaredField
	 * fail, so constructing any LoanBalance throws IllegalStateException. Numeric fields start at
	 * 0 and text fields at "".
	 */
	private double AccordInteBase;
	private String AccountFlag;
	private int AheadNum;
	private String Analyspar;
	private String BailAccount;
	private double BailSum;
	private String BankCodeNo;
	private String BankFlag;
	private String BankLoanSerialNo;
	private int BaseDays;
	private double BaseRate;
	private String BaseRateType;
	private String BatchPaymentFlag;
	private String BeginDate;
	private String BusinessKind;
	private String BusinessSubType;
	private double BusinessSum;
	private String BusinessType;
	private int CTerm;
	private String CalcDayInteDate;
	private String CalcMaturityDate;
	private double CdFee;
	private String CommonFlag;
	private String ContractSerialNo;
	private String CorpFineFlag;
	private String CurDate;
	private String Currency;
	private double CurrentBalance;
	private String CustomerID;
	private String CustomerName;
	private String CustomerType;
	private String DeDuctAccNo;
	private String DeDuctAccNo1;
	private String DeDuctAccNo2;
	private String DeductBankFlag;
	private double DefaultBalance;
	private String DisDate;
	private String EndDate;
	private double ExecuteRate;
	private double FeeCorpValue;
	private double FeeTolValue;
	private double FineRate;
	private String FineRateCode;
	private double FineRateFloat;
	private String FineRateFloatType;
	private String FineRateMode;
	private String FineRateType;
	private String FinishDate;
	private double GainAmount;
	private int GainCyc;
	private int GracePeriod;
	private String GracePeriodCode;
	private double GuaranteeFee;
	private double HoldBalance;
	private double InteBase;
	private String InteFineFlag;
	private double IrrRate;
	private double IrrYearRate;
	private String LastInteDate;
	private int LastTerm;
	private String LineID;
	private String LoanAccNo;
	private String LoanStatus;
	private int LoanTerm;
	private String MainReturnType;
	private String MaturityDate;
	private String MonthEndFlag;
	private double MonthPay;
	private String NewOrgID;
	private String NextPayDate;
	private double NormalBalance;
	private String ObjectType;
	private String OccupyFlag;
	private String OrgID;
	private double OverDueBalance;
	private double OverLoanSum;
	private String PartnerName;
	private double PayAmount1;
	private double PayInnerInte;
	private double PayInnerInteFine;
	private double PayInte;
	private double PayMoney;
	private double PayOutInte;
	private double PayOutInteFine;
	private double PeriodAmount1;
	private double PeriodInte;
	private double PeriodInteBase;
	private String Purpose;
	private String PutOutDate;
	private int PutOutDay;
	private String PutOutNo;
	private double PutOutRate;
	/**
	 * Kept under the column's own spelling, like every other field, so the reflective lookup by
	 * column name still finds it.
	 */
	private String QQD_ZX_MONTHS;
	private String RateAdjustType;
	private String RateAlterDate;
	private String RateCode;
	private double RateFloat;
	private String RateFloatFlag;
	private String RateFloatType;
	private String RateMode;
	private String RealMaturityDate;
	private String ReturnChannel;
	private String ReturnPeriod;
	private String ReturnType;
	private int SCTerm;
	private int STerm;
	private String SubjectMonitor;
	private String TopBusinessType;
	private String TransModle;
	private String TransSerialNo;
	private double TransferActualLoanInte;
	private String TransferBankAccountIn;
	private String TransferBankAccountOut;
	private String TransferContractNo;
	private String TransferOrgID;
	private double TransferPayLoanInte;
	private int TransferSterm;
	private String TrustAccNo;
	private String UpDateDate;
	private String UserID;
	private double XYDFee;

	/**
	 * The connection that queued updates are flushed on. It is stored by each Open*Update* method,
	 * by the putOutNo overload of SetLoanBalance and by setConnection, and is used only when a
	 * queue is flushed.
	 */
	private Connection connection;
	private ArrayList<AcctFeeInfo> feeList = new ArrayList<AcctFeeInfo>();
	/**
	 * Filled by getAheadField from the input parameters of changes. Keys are the upper-cased
	 * ColName values, and nothing in this class ever clears it.
	 */
	private HashMap<String, String> aheadPayHashMap = new HashMap<String, String>();
	private ArrayList<LoanChange> loanChangeArray = new ArrayList<LoanChange>();
	/**
	 * Insertion order follows the query in initLoanRateAlter, so iteration yields rates in
	 * ascending ChangeDate order.
	 */
	private LinkedHashMap<String, RateChange> loanRateChangeHashMap = new LinkedHashMap<String, RateChange>();
	/**
	 * Has no setter; callers fill it through the getter, and getLoanAllInte sums its interest.
	 */
	private ArrayList<RepaymentSchedule> repaymentScheduleArray = new ArrayList<RepaymentSchedule>();

	/**
	 * Stays null until OpenInsertLoanBalance runs, so executeBatch checks for null before running
	 * the insert batch.
	 */
	private PreparedStatement psInsertLoanBalance = null;
	/** Columns set since the row was read or written: UpdateLoanBalance writes these. */
	private Set<String> changed = new HashSet<String>();
	/**
	 * Queued updates from UpdateLoanBalance, UpdateLoanBalanceMoney and UpdateLoanBalanceIrr. They
	 * run in the order they were added when executeBatch flushes them.
	 */
	private EntityColumns.Queue updates = new EntityColumns.Queue();
	/**
	 * Transfer updates kept apart from the other updates, so only executeBatchTrans sends them;
	 * executeBatch leaves them waiting.
	 */
	private EntityColumns.Queue transUpdates = new EntityColumns.Queue();
	/**
	 * The four temp-copy statements below run immediately on each call rather than joining a
	 * batch.
	 */
	private PreparedStatement psInsertLoanBalanceTemp = null;
	private PreparedStatement psDeleteLoanBalanceTemp = null;
	private PreparedStatement psInsertLoanBalanceFromTemp = null;
	private PreparedStatement psDeleteLoanBalance = null;

	/** Account number to subject number of the loan's ledger_general rows. */
	public static HashMap<String, String> getAccountSubjectHashMap(String putOutNo, Connection conn) throws Exception {
		HashMap<String, String> hmAS = new HashMap<String, String>();
		// Reads every ledger_general row of the loan in one query and closes the result set and
		// statement before returning.
		PreparedStatement psQueryAS = conn.prepareStatement("select * from ledger_general Where PutOutNo = ?");
		psQueryAS.setString(1, putOutNo);
		ResultSet rsQueryAS = psQueryAS.executeQuery();
		while (rsQueryAS.next()) {
			// When one AccountNo appears on several rows, the SubjectNo of the last row read wins.
			// A loan with no rows gives an empty map.
			hmAS.put(rsQueryAS.getString("AccountNo"), rsQueryAS.getString("SubjectNo"));
		}
		rsQueryAS.close();
		psQueryAS.close();
		return hmAS;
	}

	{
		// Runs for every new LoanBalance before the constructor body, so text fields start as ""
		// instead of null. It does not run for clone(), which copies field values as they stand.
		blankText();
	}

	/** Text columns answer "" where unset or null in the row, as the callers compare them ("".equals, equals). */
	private void blankText() {
		try {
			for (String c : COLUMNS) {
				java.lang.reflect.Field f = LoanBalance.class.getDeclaredField(c);
				// Only String fields that are still null are set; existing text and numeric fields
				// are left as they are. The write goes straight to the field rather than through a
				// setter, so blanked columns are not added to changed and are never queued as
				// updates.
				if (f.getType() == String.class && f.get(this) == null)
					f.set(this, "");
			}
		} catch (ReflectiveOperationException e) {
			// Wrapped as unchecked so the instance initializer, which may not throw checked
			// exceptions, can call this method.
			throw new IllegalStateException(e);
		}
	}

	/** A new balance filled from the current row of rs. */
	public static LoanBalance getLoanBalance(ResultSet rs) throws Exception {
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(rs);
		return lb;
	}

	/** Fills the fields from the columns the current row holds. */
	public void SetLoanBalance(ResultSet rs) throws SQLException {
		// Fills every column, which can bring back nulls for empty text columns. Those are blanked
		// again right after.
		EntityColumns.read(this, COLUMNS, rs);
		blankText();
		// Cleared last, because nothing just read should count as changed. Without this, a later
		// UpdateLoanBalance would write back values the row already holds.
		changed.clear();
	}

	/** Loads the loan_balance row of putOutNo; nothing changes if there is none. */
	public void SetLoanBalance(String putOutNo, Connection conn) throws Exception {
		// Stored even when no row is found, so later flushes still have a connection.
		this.connection = conn;
		PreparedStatement ps = conn.prepareStatement("select * from loan_balance where PutOutNo = ?");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
		// With no matching row, the fields and the changed set keep what they held before the
		// call.
		if (rs.next())
			SetLoanBalance(rs);
		rs.close();
		ps.close();
	}

	/**
	 * Sets the schedule figures a new loan derives from its repay type: next pay date, terms, instalment. A loan not yet
	 * in any term (STerm 0, as put-out leaves it) starts at term 1, the current term the engines count from.
	 */
	public void init(LoanBalance balance) throws Exception {
		// Takes the engine from the balance's ReturnType. It works on the balance argument, not on
		// this object.
		IRepayScheduleEngine engine = RepayTypeConfig.getRepaymentType(balance.getReturnType()).getRepayScheduleEngine();
		// The term is set before the engines run, so calNextPayDate receives a balance whose STerm
		// is already at least 1.
		if (balance.getSTerm() == 0) {
			balance.setSTerm(1);
			balance.setSCTerm(1);
		}
		// Called in this order, so calCTerm and calRepaymentAmount receive a balance that already
		// has the new NextPayDate. Every setter used here records its column, so a later
		// UpdateLoanBalance writes these figures.
		balance.setNextPayDate(engine.calNextPayDate(balance));
		balance.setCTerm(engine.calCTerm(balance));
		balance.setMonthPay(engine.calRepaymentAmount(balance));
	}

	/** Groups loan_change rows by ChangeSerialNo into changes, their ColName/NewValue pairs as input parameters. */
	public ArrayList<LoanChange> initLoanChange(ResultSet rs) throws Exception {
		ArrayList<LoanChange> changes = new ArrayList<LoanChange>();
		LoanChange lc = null;
		// Grouping relies on rows with the same ChangeSerialNo arriving next to each other. For
		// example, serials A, B, A in that order produce three changes, not two.
		while (rs.next()) {
			String changeSerialNo = rs.getString("ChangeSerialNo");
			// A new change starts at the first row and whenever the serial differs from the
			// current group's. Change-level fields are taken from that first row only.
			if (lc == null || !changeSerialNo.equals(lc.getChangeSerialNo())) {
				// Each group gets the LoanChange type configured for its ChangeType.
				lc = LoanChangeConfig.getLoanChange(rs.getString("ChangeType"));
				lc.setChangeSerialNo(changeSerialNo);
				lc.setObjectNo(rs.getString("ObjectNo"));
				lc.setObjectType(rs.getString("ObjectType"));
				lc.setChangeDate(rs.getString("ChangeDate"));
				lc.setStatus(rs.getString("Status"));
				changes.add(lc);
			}
			// The key is upper-cased, so a ColName of executeRate is stored under EXECUTERATE.
			// Within one group, a repeated ColName keeps the later row's NewValue.
			lc.inputParameters.put(rs.getString("ColName").toUpperCase(), rs.getString("NewValue"));
		}
		// Closes only the result set it was given; the statement that produced it stays with the
		// caller.
		rs.close();
		return changes;
	}

	/** Keeps the early-repayment figures (CORP, INTE, BILLNO, POUNDAGE, DEDUCTACCNO ...) of the changes. */
	public void getAheadField(ArrayList<LoanChange> changes, LoanBalance balance) {
		// Parameters are merged change by change in list order, so for a key shared by several
		// changes the last change's value wins.
		for (LoanChange lc : changes)
			balance.getAheadPayHashMap().putAll(lc.getInputParameters());
	}

	/** Loads the rates in force before each executed rate change of the loan, keyed by change date. */
	public void initLoanRateAlter(Connection conn) throws Exception {
		// Only rows for ExecuteRate with Status '1' are read. They are ordered by date, then by
		// serial within a date, which decides which row wins below.
		PreparedStatement ps = conn.prepareStatement("select ChangeDate,OldValue from loan_change where ObjectNo = ?"
				+ " and ObjectType = 'LoanBalance' and upper(ColName) = 'EXECUTERATE' and Status = '1' order by ChangeDate,ChangeSerialNo");
		// Binds the loaded PutOutNo field, so the loan row has to be loaded before this call.
		ps.setString(1, PutOutNo);
		ResultSet rs = ps.executeQuery();
		// Cleared first, so calling again replaces the map instead of adding to it.
		loanRateChangeHashMap.clear();
		while (rs.next()) {
			// Only the first row of each date is kept. For example, two changes on one date with
			// OldValue 4.9 (lower serial) and 5.2 keep 4.9, the rate before that day's first
			// change.
			if (loanRateChangeHashMap.get(rs.getString("ChangeDate")) != null)
				continue;
			RateChange rc = new RateChange();
			rc.setChangeDate(rs.getString("ChangeDate"));
			// OldValue is stored as text. A value that is not a number throws
			// NumberFormatException and ends the load part-way through.
			rc.setRate(Double.parseDouble(rs.getString("OldValue")));
			loanRateChangeHashMap.put(rc.getChangeDate(), rc);
		}
		rs.close();
		ps.close();
	}

	/** Interest of all terms of the balance's repayment schedule. */
	public double getLoanAllInte(LoanBalance balance) {
		// Gives 0 for an empty schedule and sums the terms in list order.
		double inte = 0;
		for (RepaymentSchedule rs : balance.getRepaymentScheduleArray())
			inte += rs.getRepayInterest();
		return inte;
	}

	public void OpenInsertLoanBalance(Connection conn) throws Exception {
		// The insert lists every column in COLUMNS. InsertLoanBalance binds them in the same
		// order.
		psInsertLoanBalance = conn.prepareStatement(EntityColumns.insertSql("loan_balance", COLUMNS));
	}

	public void InsertLoanBalance() throws Exception {
		// Binds every column from parameter 1 in COLUMNS order, including columns never set, which
		// go in as "" or 0.
		EntityColumns.bind(this, COLUMNS, psInsertLoanBalance, 1);
		psInsertLoanBalance.addBatch();
		// Cleared once the row is queued, so setters called before the insert are not sent again
		// as updates in the same cycle.
		changed.clear();
	}

	public void OpenUpdateLoanBalance(Connection conn) throws Exception {
		// Only the connection is stored. No statement is prepared, because each Update* call
		// builds its own SQL from whichever columns changed.
		this.connection = conn;
	}

	/**
	 * Queues the update of those of the columns that were set since the row was read or written (callers fill a
	 * balance column by column, or set only what they change).
	 */
	private void queue(EntityColumns.Queue q, String[] among) throws Exception {
		java.util.List<String> set = new java.util.ArrayList<String>();
		// Each matching column is removed from changed, so it is queued only once. Columns outside
		// this list stay recorded for a later Update* call with a wider list.
		for (String c : among)
			if (changed.remove(c))
				set.add(c);
		// When none of the listed columns was set, no statement is queued at all.
		if (set.isEmpty())
			return;
		// Columns follow the list's order, not the order the setters were called. For example,
		// with PayInte, NextPayDate and UserID set, UpdateLoanBalanceMoney queues PayInte and
		// NextPayDate in that order with their values, and UserID stays in changed.
		String[] columns = set.toArray(new String[0]);
		java.util.List<Object> values = EntityColumns.values(this, columns);
		// PutOutNo goes last because the where clause comes after the set columns. Its current
		// value at queue time picks the row to update.
		values.add(PutOutNo);
		q.add(EntityColumns.updateSql("loan_balance", columns, "PutOutNo = ?"), values);
	}

	public void UpdateLoanBalance() throws Exception {
		// Covers all columns, so it also picks up any money, IRR or transfer columns left behind
		// by narrower calls. Those go into the main queue, not the transfer queue.
		queue(updates, COLUMNS);
	}

	public void OpenUpdateLoanBalanceMoney(Connection conn) throws Exception {
		this.connection = conn;
	}

	public void UpdateLoanBalanceMoney() throws Exception {
		// Writes only the balance, interest, date, status and term columns listed in
		// MONEY_COLUMNS.
		queue(updates, MONEY_COLUMNS);
	}

	public void OpenUpdateLoanBalanceIrr(Connection conn) throws Exception {
		this.connection = conn;
	}

	public void UpdateLoanBalanceIrr() throws Exception {
		// Writes only the IRR columns, through the same queue as the other non-transfer updates.
		queue(updates, IRR_COLUMNS);
	}

	public void OpenUpdateLoanBalanceTrans(Connection conn) throws Exception {
		this.connection = conn;
	}

	public void UpdateLoanBalanceTrans() throws Exception {
		// Queues into transUpdates, so these columns reach the database only when
		// executeBatchTrans runs.
		queue(transUpdates, TRANS_COLUMNS);
	}

	public void executeBatchTrans() throws Exception {
		// Flushes on the same stored connection the main queue uses.
		transUpdates.flush(connection);
	}

	public void closeTrans() throws Exception {
		transUpdates.close();
	}

	/** Prepares the copy of a loan's row into loan_balance_temp. */
	public void OpenInsertLoanBalanceTemp(Connection conn) throws Exception {
		// A single insert ... select copies the row inside the database, with nothing read into
		// this object. Both tables need every column in COLUMNS.
		psInsertLoanBalanceTemp = conn.prepareStatement("insert into loan_balance_temp (" + EntityColumns.list(COLUMNS)
				+ ") select " + EntityColumns.list(COLUMNS) + " from loan_balance where PutOutNo = ?");
	}

	public void InsertLoanBalanceTemp(String putOutNo, Connection conn) throws Exception {
		// Runs at once. The putOutNo argument picks the row, not this object's PutOutNo field.
		psInsertLoanBalanceTemp.setString(1, putOutNo);
		psInsertLoanBalanceTemp.executeUpdate();
	}

	/** Prepares the removal of a loan's copy from loan_balance_temp. */
	public void OpenDeleteDCLoanBalanceTemp(Connection conn) throws Exception {
		// Removes every loan_balance_temp row of the given loan.
		psDeleteLoanBalanceTemp = conn.prepareStatement("delete from loan_balance_temp where PutOutNo = ?");
	}

	public void DeleteDCLoanBalanceTemp(String putOutNo, Connection conn) throws Exception {
		// Runs at once and needs OpenDeleteDCLoanBalanceTemp to have been called first.
		psDeleteLoanBalanceTemp.setString(1, putOutNo);
		psDeleteLoanBalanceTemp.executeUpdate();
	}

	/** Prepares the removal of a loan's loan_balance row, before it is restored from the temp copy. */
	public void OpenDeleteLoanBalance(Connection conn) throws Exception {
		// Deletes from loan_balance itself, not from the temp table.
		psDeleteLoanBalance = conn.prepareStatement("delete from loan_balance where PutOutNo = ?");
	}

	public void DeleteLoanBalanceTemp(String putOutNo, Connection conn) throws Exception {
		// Uses psDeleteLoanBalance, so it removes the loan_balance row despite its name.
		// OpenDeleteLoanBalance must have been called first.
		psDeleteLoanBalance.setString(1, putOutNo);
		psDeleteLoanBalance.executeUpdate();
	}

	/** Prepares the restore of a loan's row from loan_balance_temp. */
	public void OpenInsertLoanBalanceFromTemp(Connection conn) throws Exception {
		// The same column list as the copy into temp, reversed in direction, so a copy and a
		// restore round-trip every column in COLUMNS.
		psInsertLoanBalanceFromTemp = conn.prepareStatement("insert into loan_balance (" + EntityColumns.list(COLUMNS)
				+ ") select " + EntityColumns.list(COLUMNS) + " from loan_balance_temp where PutOutNo = ?");
	}

	public void InsertLoanBalanceFromTemp(String putOutNo, Connection conn) throws Exception {
		// Runs at once and inserts whatever temp rows the loan has.
		psInsertLoanBalanceFromTemp.setString(1, putOutNo);
		psInsertLoanBalanceFromTemp.executeUpdate();
	}

	/** Inserts run before updates, so queued updates reach rows inserted in the same cycle. */
	public void executeBatch() throws Exception {
		// Skipped when no insert statement was opened, so update-only callers can still call
		// executeBatch.
		if (psInsertLoanBalance != null)
			psInsertLoanBalance.executeBatch();
		// Transfer updates are left queued here; they need executeBatchTrans.
		updates.flush(connection);
	}

	public void close() throws Exception {
		// Every statement that was opened is closed; null entries mean that statement was never
		// opened.
		for (PreparedStatement ps : new PreparedStatement[] { psInsertLoanBalance, psInsertLoanBalanceTemp,
				psDeleteLoanBalanceTemp, psInsertLoanBalanceFromTemp, psDeleteLoanBalance })
			if (ps != null)
				ps.close();
		// Both queues are closed here, whether or not closeTrans already ran.
		updates.close();
		transUpdates.close();
		// Nulled so a later executeBatch skips the insert batch, and any further use needs the
		// matching Open* call again.
		psInsertLoanBalance = psInsertLoanBalanceTemp = psDeleteLoanBalanceTemp = null;
		psInsertLoanBalanceFromTemp = psDeleteLoanBalance = null;
	}

	/** A copy with its own lists; statements are not shared. */
	@SuppressWarnings("unchecked")
	public LoanBalance clone() throws CloneNotSupportedException {
		// super.clone copies every field as it is, including the connection, so the copy flushes
		// on the same connection.
		LoanBalance lb = (LoanBalance) super.clone();
		// Each collection is a new one holding the same elements. Adding to or removing from the
		// copy's lists leaves the original alone, but changing a shared element shows in both.
		lb.feeList = new ArrayList<AcctFeeInfo>(feeList);
		lb.aheadPayHashMap = new HashMap<String, String>(aheadPayHashMap);
		lb.loanChangeArray = new ArrayList<LoanChange>(loanChangeArray);
		lb.loanRateChangeHashMap = new LinkedHashMap<String, RateChange>(loanRateChangeHashMap);
		lb.repaymentScheduleArray = new ArrayList<RepaymentSchedule>(repaymentScheduleArray);
		// The copy starts with the same pending columns, so an Update* on it writes what the
		// original had set but not yet queued.
		lb.changed = new HashSet<String>(changed);
		// Fresh queues, so updates queued on the copy never run with the original's flush, and the
		// reverse.
		lb.updates = new EntityColumns.Queue();
		lb.transUpdates = new EntityColumns.Queue();
		// The copy owns no statements and needs its own Open* calls before inserting or using the
		// temp methods.
		lb.psInsertLoanBalance = lb.psInsertLoanBalanceTemp = lb.psDeleteLoanBalanceTemp = null;
		lb.psInsertLoanBalanceFromTemp = lb.psDeleteLoanBalance = null;
		return lb;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public ArrayList<AcctFeeInfo> getFeeList() {
		return feeList;
	}

	/**
	 * Replaces the list itself; clone() copies whatever list is current at the time.
	 */
	public void setFeeList(ArrayList<AcctFeeInfo> feeList) {
		this.feeList = feeList;
	}

	/**
	 * Returns the live map; getAheadField merges into it through this getter.
	 */
	public HashMap<String, String> getAheadPayHashMap() {
		return aheadPayHashMap;
	}

	public ArrayList<LoanChange> getLoanChangeArray() {
		return loanChangeArray;
	}

	/**
	 * Replaces the list that setLoanChange appends to.
	 */
	public void setLoanChangeArray(ArrayList<LoanChange> loanChangeArray) {
		this.loanChangeArray = loanChangeArray;
	}

	/** Adds a change still to be applied, after those already kept. */
	public void setLoanChange(LoanChange loanChange) {
		this.loanChangeArray.add(loanChange);
	}

	/**
	 * Live map, filled by initLoanRateAlter in ascending ChangeDate order.
	 */
	public LinkedHashMap<String, RateChange> getLoanRateChangeHashMap() {
		return loanRateChangeHashMap;
	}

	/**
	 * Live list; callers fill the schedule through it, since no setter exists.
	 */
	public ArrayList<RepaymentSchedule> getRepaymentScheduleArray() {
		return repaymentScheduleArray;
	}

	public double getAccordInteBase() {
		return AccordInteBase;
	}

	/**
	 * Every setter follows this pattern: it stores the value, then records the column, so the next
	 * Update* call whose list contains the column writes it, even when the value equals the one
	 * already held.
	 */
	public void setAccordInteBase(double accordInteBase) {
		this.AccordInteBase = accordInteBase; changed.add("AccordInteBase");
	}

	public String getAccountFlag() {
		return AccountFlag;
	}

	public void setAccountFlag(String accountFlag) {
		this.AccountFlag = accountFlag; changed.add("AccountFlag");
	}

	public int getAheadNum() {
		return AheadNum;
	}

	public void setAheadNum(int aheadNum) {
		this.AheadNum = aheadNum; changed.add("AheadNum");
	}

	public String getAnalyspar() {
		return Analyspar;
	}

	public void setAnalyspar(String analyspar) {
		this.Analyspar = analyspar; changed.add("Analyspar");
	}

	public String getBailAccount() {
		return BailAccount;
	}

	public void setBailAccount(String bailAccount) {
		this.BailAccount = bailAccount; changed.add("BailAccount");
	}

	public double getBailSum() {
		return BailSum;
	}

	public void setBailSum(double bailSum) {
		this.BailSum = bailSum; changed.add("BailSum");
	}

	public String getBankCodeNo() {
		return BankCodeNo;
	}

	public void setBankCodeNo(String bankCodeNo) {
		this.BankCodeNo = bankCodeNo; changed.add("BankCodeNo");
	}

	public String getBankFlag() {
		return BankFlag;
	}

	public void setBankFlag(String bankFlag) {
		this.BankFlag = bankFlag; changed.add("BankFlag");
	}

	public String getBankLoanSerialNo() {
		return BankLoanSerialNo;
	}

	public void setBankLoanSerialNo(String bankLoanSerialNo) {
		this.BankLoanSerialNo = bankLoanSerialNo; changed.add("BankLoanSerialNo");
	}

	public int getBaseDays() {
		return BaseDays;
	}

	public void setBaseDays(int baseDays) {
		this.BaseDays = baseDays; changed.add("BaseDays");
	}

	public double getBaseRate() {
		return BaseRate;
	}

	public void setBaseRate(double baseRate) {
		this.BaseRate = baseRate; changed.add("BaseRate");
	}

	public String getBaseRateType() {
		return BaseRateType;
	}

	public void setBaseRateType(String baseRateType) {
		this.BaseRateType = baseRateType; changed.add("BaseRateType");
	}

	public String getBatchPaymentFlag() {
		return BatchPaymentFlag;
	}

	public void setBatchPaymentFlag(String batchPaymentFlag) {
		this.BatchPaymentFlag = batchPaymentFlag; changed.add("BatchPaymentFlag");
	}

	public String getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(String beginDate) {
		this.BeginDate = beginDate; changed.add("BeginDate");
	}

	public String getBusinessKind() {
		return BusinessKind;
	}

	public void setBusinessKind(String businessKind) {
		this.BusinessKind = businessKind; changed.add("BusinessKind");
	}

	public String getBusinessSubType() {
		return BusinessSubType;
	}

	public void setBusinessSubType(String businessSubType) {
		this.BusinessSubType = businessSubType; changed.add("BusinessSubType");
	}

	public double getBusinessSum() {
		return BusinessSum;
	}

	public void setBusinessSum(double businessSum) {
		this.BusinessSum = businessSum; changed.add("BusinessSum");
	}

	public String getBusinessType() {
		return BusinessType;
	}

	public void setBusinessType(String businessType) {
		this.BusinessType = businessType; changed.add("BusinessType");
	}

	public int getCTerm() {
		return CTerm;
	}

	public void setCTerm(int cTerm) {
		this.CTerm = cTerm; changed.add("CTerm");
	}

	public String getCalcDayInteDate() {
		return CalcDayInteDate;
	}

	public void setCalcDayInteDate(String calcDayInteDate) {
		this.CalcDayInteDate = calcDayInteDate; changed.add("CalcDayInteDate");
	}

	public String getCalcMaturityDate() {
		return CalcMaturityDate;
	}

	public void setCalcMaturityDate(String calcMaturityDate) {
		this.CalcMaturityDate = calcMaturityDate; changed.add("CalcMaturityDate");
	}

	public double getCdFee() {
		return CdFee;
	}

	public void setCdFee(double cdFee) {
		this.CdFee = cdFee; changed.add("CdFee");
	}

	public String getCommonFlag() {
		return CommonFlag;
	}

	public void setCommonFlag(String commonFlag) {
		this.CommonFlag = commonFlag; changed.add("CommonFlag");
	}

	public String getContractSerialNo() {
		return ContractSerialNo;
	}

	public void setContractSerialNo(String contractSerialNo) {
		this.ContractSerialNo = contractSerialNo; changed.add("ContractSerialNo");
	}

	public String getCorpFineFlag() {
		return CorpFineFlag;
	}

	public void setCorpFineFlag(String corpFineFlag) {
		this.CorpFineFlag = corpFineFlag; changed.add("CorpFineFlag");
	}

	public String getCurDate() {
		return CurDate;
	}

	public void setCurDate(String curDate) {
		this.CurDate = curDate; changed.add("CurDate");
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		this.Currency = currency; changed.add("Currency");
	}

	public double getCurrentBalance() {
		return CurrentBalance;
	}

	public void setCurrentBalance(double currentBalance) {
		this.CurrentBalance = currentBalance; changed.add("CurrentBalance");
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		this.CustomerID = customerID; changed.add("CustomerID");
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		this.CustomerName = customerName; changed.add("CustomerName");
	}

	public String getCustomerType() {
		return CustomerType;
	}

	public void setCustomerType(String customerType) {
		this.CustomerType = customerType; changed.add("CustomerType");
	}

	public String getDeDuctAccNo() {
		return DeDuctAccNo;
	}

	public void setDeDuctAccNo(String deDuctAccNo) {
		this.DeDuctAccNo = deDuctAccNo; changed.add("DeDuctAccNo");
	}

	public String getDeDuctAccNo1() {
		return DeDuctAccNo1;
	}

	public void setDeDuctAccNo1(String deDuctAccNo1) {
		this.DeDuctAccNo1 = deDuctAccNo1; changed.add("DeDuctAccNo1");
	}

	public String getDeDuctAccNo2() {
		return DeDuctAccNo2;
	}

	public void setDeDuctAccNo2(String deDuctAccNo2) {
		this.DeDuctAccNo2 = deDuctAccNo2; changed.add("DeDuctAccNo2");
	}

	public String getDeductBankFlag() {
		return DeductBankFlag;
	}

	public void setDeductBankFlag(String deductBankFlag) {
		this.DeductBankFlag = deductBankFlag; changed.add("DeductBankFlag");
	}

	public double getDefaultBalance() {
		return DefaultBalance;
	}

	public void setDefaultBalance(double defaultBalance) {
		this.DefaultBalance = defaultBalance; changed.add("DefaultBalance");
	}

	public String getDisDate() {
		return DisDate;
	}

	public void setDisDate(String disDate) {
		this.DisDate = disDate; changed.add("DisDate");
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		this.EndDate = endDate; changed.add("EndDate");
	}

	public double getExecuteRate() {
		return ExecuteRate;
	}

	public void setExecuteRate(double executeRate) {
		// ExecuteRate is in none of the narrower lists, so only UpdateLoanBalance writes a changed
		// rate. The earlier rates come separately from loan_change through initLoanRateAlter.
		this.ExecuteRate = executeRate; changed.add("ExecuteRate");
	}

	public double getFeeCorpValue() {
		return FeeCorpValue;
	}

	public void setFeeCorpValue(double feeCorpValue) {
		this.FeeCorpValue = feeCorpValue; changed.add("FeeCorpValue");
	}

	public double getFeeTolValue() {
		return FeeTolValue;
	}

	public void setFeeTolValue(double feeTolValue) {
		this.FeeTolValue = feeTolValue; changed.add("FeeTolValue");
	}

	public double getFineRate() {
		return FineRate;
	}

	public void setFineRate(double fineRate) {
		this.FineRate = fineRate; changed.add("FineRate");
	}

	public String getFineRateCode() {
		return FineRateCode;
	}

	public void setFineRateCode(String fineRateCode) {
		this.FineRateCode = fineRateCode; changed.add("FineRateCode");
	}

	public double getFineRateFloat() {
		return FineRateFloat;
	}

	public void setFineRateFloat(double fineRateFloat) {
		this.FineRateFloat = fineRateFloat; changed.add("FineRateFloat");
	}

	public String getFineRateFloatType() {
		return FineRateFloatType;
	}

	public void setFineRateFloatType(String fineRateFloatType) {
		this.FineRateFloatType = fineRateFloatType; changed.add("FineRateFloatType");
	}

	public String getFineRateMode() {
		return FineRateMode;
	}

	public void setFineRateMode(String fineRateMode) {
		this.FineRateMode = fineRateMode; changed.add("FineRateMode");
	}

	public String getFineRateType() {
		return FineRateType;
	}

	public void setFineRateType(String fineRateType) {
		this.FineRateType = fineRateType; changed.add("FineRateType");
	}

	public String getFinishDate() {
		return FinishDate;
	}

	public void setFinishDate(String finishDate) {
		this.FinishDate = finishDate; changed.add("FinishDate");
	}

	public double getGainAmount() {
		return GainAmount;
	}

	public void setGainAmount(double gainAmount) {
		this.GainAmount = gainAmount; changed.add("GainAmount");
	}

	public int getGainCyc() {
		return GainCyc;
	}

	public void setGainCyc(int gainCyc) {
		this.GainCyc = gainCyc; changed.add("GainCyc");
	}

	public int getGracePeriod() {
		return GracePeriod;
	}

	public void setGracePeriod(int gracePeriod) {
		this.GracePeriod = gracePeriod; changed.add("GracePeriod");
	}

	public String getGracePeriodCode() {
		return GracePeriodCode;
	}

	public void setGracePeriodCode(String gracePeriodCode) {
		this.GracePeriodCode = gracePeriodCode; changed.add("GracePeriodCode");
	}

	public double getGuaranteeFee() {
		return GuaranteeFee;
	}

	public void setGuaranteeFee(double guaranteeFee) {
		this.GuaranteeFee = guaranteeFee; changed.add("GuaranteeFee");
	}

	public double getHoldBalance() {
		return HoldBalance;
	}

	public void setHoldBalance(double holdBalance) {
		this.HoldBalance = holdBalance; changed.add("HoldBalance");
	}

	public double getInteBase() {
		return InteBase;
	}

	public void setInteBase(double inteBase) {
		this.InteBase = inteBase; changed.add("InteBase");
	}

	public String getInteFineFlag() {
		return InteFineFlag;
	}

	public void setInteFineFlag(String inteFineFlag) {
		this.InteFineFlag = inteFineFlag; changed.add("InteFineFlag");
	}

	public double getIrrRate() {
		return IrrRate;
	}

	public void setIrrRate(double irrRate) {
		// IrrRate, IrrYearRate, FeeTolValue, FeeCorpValue and PutOutDay can be written alone with
		// UpdateLoanBalanceIrr.
		this.IrrRate = irrRate; changed.add("IrrRate");
	}

	public double getIrrYearRate() {
		return IrrYearRate;
	}

	public void setIrrYearRate(double irrYearRate) {
		this.IrrYearRate = irrYearRate; changed.add("IrrYearRate");
	}

	public String getLastInteDate() {
		return LastInteDate;
	}

	public void setLastInteDate(String lastInteDate) {
		this.LastInteDate = lastInteDate; changed.add("LastInteDate");
	}

	public int getLastTerm() {
		return LastTerm;
	}

	public void setLastTerm(int lastTerm) {
		this.LastTerm = lastTerm; changed.add("LastTerm");
	}

	public String getLineID() {
		return LineID;
	}

	public void setLineID(String lineID) {
		this.LineID = lineID; changed.add("LineID");
	}

	public String getLoanAccNo() {
		return LoanAccNo;
	}

	public void setLoanAccNo(String loanAccNo) {
		this.LoanAccNo = loanAccNo; changed.add("LoanAccNo");
	}

	public String getLoanStatus() {
		return LoanStatus;
	}

	public void setLoanStatus(String loanStatus) {
		// LoanStatus and FinishDate are among the money columns, so UpdateLoanBalanceMoney writes
		// them along with the balances.
		this.LoanStatus = loanStatus; changed.add("LoanStatus");
	}

	public int getLoanTerm() {
		return LoanTerm;
	}

	public void setLoanTerm(int loanTerm) {
		this.LoanTerm = loanTerm; changed.add("LoanTerm");
	}

	public String getMainReturnType() {
		return MainReturnType;
	}

	public void setMainReturnType(String mainReturnType) {
		this.MainReturnType = mainReturnType; changed.add("MainReturnType");
	}

	public String getMaturityDate() {
		return MaturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		this.MaturityDate = maturityDate; changed.add("MaturityDate");
	}

	public String getMonthEndFlag() {
		return MonthEndFlag;
	}

	public void setMonthEndFlag(String monthEndFlag) {
		this.MonthEndFlag = monthEndFlag; changed.add("MonthEndFlag");
	}

	public double getMonthPay() {
		return MonthPay;
	}

	public void setMonthPay(double monthPay) {
		// MonthPay and CTerm, set by init, are not money columns. They reach the database through
		// InsertLoanBalance or UpdateLoanBalance only.
		this.MonthPay = monthPay; changed.add("MonthPay");
	}

	public String getNewOrgID() {
		return NewOrgID;
	}

	public void setNewOrgID(String newOrgID) {
		this.NewOrgID = newOrgID; changed.add("NewOrgID");
	}

	public String getNextPayDate() {
		return NextPayDate;
	}

	public void setNextPayDate(String nextPayDate) {
		// Set by init from the engine's calNextPayDate. It is also a money column, written by
		// UpdateLoanBalanceMoney.
		this.NextPayDate = nextPayDate; changed.add("NextPayDate");
	}

	public double getNormalBalance() {
		return NormalBalance;
	}

	public void setNormalBalance(double normalBalance) {
		this.NormalBalance = normalBalance; changed.add("NormalBalance");
	}

	public String getObjectType() {
		return ObjectType;
	}

	public void setObjectType(String objectType) {
		this.ObjectType = objectType; changed.add("ObjectType");
	}

	public String getOccupyFlag() {
		return OccupyFlag;
	}

	public void setOccupyFlag(String occupyFlag) {
		this.OccupyFlag = occupyFlag; changed.add("OccupyFlag");
	}

	public String getOrgID() {
		return OrgID;
	}

	public void setOrgID(String orgID) {
		this.OrgID = orgID; changed.add("OrgID");
	}

	public double getOverDueBalance() {
		return OverDueBalance;
	}

	public void setOverDueBalance(double overDueBalance) {
		this.OverDueBalance = overDueBalance; changed.add("OverDueBalance");
	}

	public double getOverLoanSum() {
		return OverLoanSum;
	}

	public void setOverLoanSum(double overLoanSum) {
		this.OverLoanSum = overLoanSum; changed.add("OverLoanSum");
	}

	public String getPartnerName() {
		return PartnerName;
	}

	public void setPartnerName(String partnerName) {
		this.PartnerName = partnerName; changed.add("PartnerName");
	}

	public double getPayAmount1() {
		return PayAmount1;
	}

	public void setPayAmount1(double payAmount1) {
		this.PayAmount1 = payAmount1; changed.add("PayAmount1");
	}

	public double getPayInnerInte() {
		return PayInnerInte;
	}

	public void setPayInnerInte(double payInnerInte) {
		this.PayInnerInte = payInnerInte; changed.add("PayInnerInte");
	}

	public double getPayInnerInteFine() {
		return PayInnerInteFine;
	}

	public void setPayInnerInteFine(double payInnerInteFine) {
		this.PayInnerInteFine = payInnerInteFine; changed.add("PayInnerInteFine");
	}

	public double getPayInte() {
		return PayInte;
	}

	public void setPayInte(double payInte) {
		this.PayInte = payInte; changed.add("PayInte");
	}

	public double getPayMoney() {
		return PayMoney;
	}

	public void setPayMoney(double payMoney) {
		this.PayMoney = payMoney; changed.add("PayMoney");
	}

	public double getPayOutInte() {
		return PayOutInte;
	}

	public void setPayOutInte(double payOutInte) {
		this.PayOutInte = payOutInte; changed.add("PayOutInte");
	}

	public double getPayOutInteFine() {
		return PayOutInteFine;
	}

	public void setPayOutInteFine(double payOutInteFine) {
		this.PayOutInteFine = payOutInteFine; changed.add("PayOutInteFine");
	}

	public double getPeriodAmount1() {
		return PeriodAmount1;
	}

	public void setPeriodAmount1(double periodAmount1) {
		this.PeriodAmount1 = periodAmount1; changed.add("PeriodAmount1");
	}

	public double getPeriodInte() {
		return PeriodInte;
	}

	public void setPeriodInte(double periodInte) {
		this.PeriodInte = periodInte; changed.add("PeriodInte");
	}

	public double getPeriodInteBase() {
		return PeriodInteBase;
	}

	public void setPeriodInteBase(double periodInteBase) {
		this.PeriodInteBase = periodInteBase; changed.add("PeriodInteBase");
	}

	public String getPurpose() {
		return Purpose;
	}

	public void setPurpose(String purpose) {
		this.Purpose = purpose; changed.add("Purpose");
	}

	public String getPutOutDate() {
		return PutOutDate;
	}

	public void setPutOutDate(String putOutDate) {
		this.PutOutDate = putOutDate; changed.add("PutOutDate");
	}

	public int getPutOutDay() {
		return PutOutDay;
	}

	public void setPutOutDay(int putOutDay) {
		this.PutOutDay = putOutDay; changed.add("PutOutDay");
	}

	public String getPutOutNo() {
		return PutOutNo;
	}

	public void setPutOutNo(String putOutNo) {
		// Also the key that queued updates bind in their where clause, read at the moment an
		// Update* call queues the statement.
		this.PutOutNo = putOutNo; changed.add("PutOutNo");
	}

	public double getPutOutRate() {
		return PutOutRate;
	}

	public void setPutOutRate(double putOutRate) {
		this.PutOutRate = putOutRate; changed.add("PutOutRate");
	}

	public String getQQD_ZX_MONTHS() {
		return QQD_ZX_MONTHS;
	}

	public void setQQD_ZX_MONTHS(String qQD_ZX_MONTHS) {
		this.QQD_ZX_MONTHS = qQD_ZX_MONTHS; changed.add("QQD_ZX_MONTHS");
	}

	public String getRateAdjustType() {
		return RateAdjustType;
	}

	public void setRateAdjustType(String rateAdjustType) {
		this.RateAdjustType = rateAdjustType; changed.add("RateAdjustType");
	}

	public String getRateAlterDate() {
		return RateAlterDate;
	}

	public void setRateAlterDate(String rateAlterDate) {
		this.RateAlterDate = rateAlterDate; changed.add("RateAlterDate");
	}

	public String getRateCode() {
		return RateCode;
	}

	public void setRateCode(String rateCode) {
		this.RateCode = rateCode; changed.add("RateCode");
	}

	public double getRateFloat() {
		return RateFloat;
	}

	public void setRateFloat(double rateFloat) {
		this.RateFloat = rateFloat; changed.add("RateFloat");
	}

	public String getRateFloatFlag() {
		return RateFloatFlag;
	}

	public void setRateFloatFlag(String rateFloatFlag) {
		this.RateFloatFlag = rateFloatFlag; changed.add("RateFloatFlag");
	}

	public String getRateFloatType() {
		return RateFloatType;
	}

	public void setRateFloatType(String rateFloatType) {
		this.RateFloatType = rateFloatType; changed.add("RateFloatType");
	}

	public String getRateMode() {
		return RateMode;
	}

	public void setRateMode(String rateMode) {
		this.RateMode = rateMode; changed.add("RateMode");
	}

	public String getRealMaturityDate() {
		return RealMaturityDate;
	}

	public void setRealMaturityDate(String realMaturityDate) {
		this.RealMaturityDate = realMaturityDate; changed.add("RealMaturityDate");
	}

	public String getReturnChannel() {
		return ReturnChannel;
	}

	public void setReturnChannel(String returnChannel) {
		this.ReturnChannel = returnChannel; changed.add("ReturnChannel");
	}

	public String getReturnPeriod() {
		return ReturnPeriod;
	}

	public void setReturnPeriod(String returnPeriod) {
		this.ReturnPeriod = returnPeriod; changed.add("ReturnPeriod");
	}

	public String getReturnType() {
		return ReturnType;
	}

	public void setReturnType(String returnType) {
		this.ReturnType = returnType; changed.add("ReturnType");
	}

	public int getSCTerm() {
		return SCTerm;
	}

	public void setSCTerm(int sCTerm) {
		// init sets SCTerm to 1 together with STerm when the loan has no term yet. Both are money
		// columns.
		this.SCTerm = sCTerm; changed.add("SCTerm");
	}

	public int getSTerm() {
		return STerm;
	}

	public void setSTerm(int sTerm) {
		// A value of 0 means the loan is not yet in any term, and init then moves it to 1.
		this.STerm = sTerm; changed.add("STerm");
	}

	public String getSubjectMonitor() {
		return SubjectMonitor;
	}

	public void setSubjectMonitor(String subjectMonitor) {
		this.SubjectMonitor = subjectMonitor; changed.add("SubjectMonitor");
	}

	public String getTopBusinessType() {
		return TopBusinessType;
	}

	public void setTopBusinessType(String topBusinessType) {
		this.TopBusinessType = topBusinessType; changed.add("TopBusinessType");
	}

	public String getTransModle() {
		return TransModle;
	}

	public void setTransModle(String transModle) {
		this.TransModle = transModle; changed.add("TransModle");
	}

	public String getTransSerialNo() {
		return TransSerialNo;
	}

	public void setTransSerialNo(String transSerialNo) {
		this.TransSerialNo = transSerialNo; changed.add("TransSerialNo");
	}

	public double getTransferActualLoanInte() {
		return TransferActualLoanInte;
	}

	public void setTransferActualLoanInte(double transferActualLoanInte) {
		// All transfer setters record columns that UpdateLoanBalanceTrans queues separately and
		// only executeBatchTrans sends.
		this.TransferActualLoanInte = transferActualLoanInte; changed.add("TransferActualLoanInte");
	}

	public String getTransferBankAccountIn() {
		return TransferBankAccountIn;
	}

	public void setTransferBankAccountIn(String transferBankAccountIn) {
		this.TransferBankAccountIn = transferBankAccountIn; changed.add("TransferBankAccountIn");
	}

	public String getTransferBankAccountOut() {
		return TransferBankAccountOut;
	}

	public void setTransferBankAccountOut(String transferBankAccountOut) {
		this.TransferBankAccountOut = transferBankAccountOut; changed.add("TransferBankAccountOut");
	}

	public String getTransferContractNo() {
		return TransferContractNo;
	}

	public void setTransferContractNo(String transferContractNo) {
		this.TransferContractNo = transferContractNo; changed.add("TransferContractNo");
	}

	public String getTransferOrgID() {
		return TransferOrgID;
	}

	public void setTransferOrgID(String transferOrgID) {
		this.TransferOrgID = transferOrgID; changed.add("TransferOrgID");
	}

	public double getTransferPayLoanInte() {
		return TransferPayLoanInte;
	}

	public void setTransferPayLoanInte(double transferPayLoanInte) {
		this.TransferPayLoanInte = transferPayLoanInte; changed.add("TransferPayLoanInte");
	}

	public int getTransferSterm() {
		return TransferSterm;
	}

	public void setTransferSterm(int transferSterm) {
		// TransferSterm is the last transfer column; a wider UpdateLoanBalance would instead put
		// it into the main queue.
		this.TransferSterm = transferSterm; changed.add("TransferSterm");
	}

	public String getTrustAccNo() {
		return TrustAccNo;
	}

	public void setTrustAccNo(String trustAccNo) {
		this.TrustAccNo = trustAccNo; changed.add("TrustAccNo");
	}

	public String getUpDateDate() {
		return UpDateDate;
	}

	public void setUpDateDate(String upDateDate) {
		// UpDateDate is a plain column; setting it does not queue anything until an Update* call
		// runs.
		this.UpDateDate = upDateDate; changed.add("UpDateDate");
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID; changed.add("UserID");
	}

	public double getXYDFee() {
		return XYDFee;
	}

	public void setXYDFee(double xYDFee) {
		// The last column in COLUMNS, so it is also the last parameter bound by InsertLoanBalance.
		this.XYDFee = xYDFee; changed.add("XYDFee");
	}

}
