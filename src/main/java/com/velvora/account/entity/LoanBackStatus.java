/*
 * Maps a loanback_status row onto fields named exactly like its columns, with EntityColumns
 * reading, binding and building SQL by reflecting on the COLUMNS names. Writes go three ways: the
 * insert batches every column; the change-based updates compare the fields with the base snapshot
 * and queue SQL whose text depends on which columns moved; the DC, IRR, pay-off, amorize and
 * penalty updates bind fixed column sets with the fields' current values. Delete and temp-copy
 * calls run at once, outside executeBatch. All paths share one set of column fields, so a term is
 * loaded or filled, written, then cleared.
 */
package com.velvora.account.entity;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * One loanback_status row (the due and paid amounts of one term of a loan, keyed by PutOutNo,
 * STerm and AheadNum) plus its reusable statements. Call Open*, then Insert/Update once per row
 * to queue it, then executeBatch, then close. The *Temp methods copy a loan's rows to and from
 * loanback_status_temp at once. UpdateSql, UpdateLoanBackStatus and UpdateLoanBackStatusConsultFee
 * write only what was set since clear(), the last read or the last write: an amount adds the difference
 * on (callers that clear set the paid or accrued amounts of one bill or one day), a date, flag or
 * number is set.
 */
public class LoanBackStatus {

	/** Columns of loanback_status, each held in the field of the same name. */
	static final String[] COLUMNS = {
			"AccDate",
			"ActualConsuleFee",
			"ActualCurrentCorp",
			"ActualDefaultCorp",
			"ActualFeeCorp",
			"ActualInnerInte",
			"ActualInnerInteFine",
			"ActualInte",
			"OrgActualPayAmount",
			"ActualOutInte",
			"ActualOutInteFine",
			"ActualOverdueCorp",
			"ActualPayAmount1",
			"ActualPayMoney",
			"ActualPayfeeInte",
			"AheadNum",
			"AmorizeFlag",
			"CashFlow",
			"ConFee",
			"ConFeeRemain",
			"ConsuleFee",
			"Currency",
			"DcActualCorp",
			"DcActualInnerFine",
			"DcActualInte",
			"DcActualOutFine",
			"DcPayCorp",
			"DcPayDate",
			"DcPayInnerFine",
			"DcPayInte",
			"DcPayOutFine",
			"DcStatus",
			"FeeCorp",
			"FeeDeferredValue",
			"FeeInte",
			"FeeInteAdjust",
			"FeePresentValue",
			"FeeRemainCorp",
			"FeeRemainDeferredValue",
			"FineBaseDate",
			"GracePeriod",
			"InteFineBase",
			"OrgPayAmount",
			"Orgid",
			"OverdueCorpInteBase",
			"PayAmount1",
			"PayCompoundInte",
			"PayCurrentCorp",
			"PayDate",
			"PayDefaultCorp",
			"PayInnerInte",
			"PayInnerInteFine",
			"PayInte",
			"PayIntePenalty",
			"PayMoney",
			"PayOffFlag",
			"PayOutInte",
			"PayOutInteFine",
			"PayOverdueCorp",
			"PayOverdueCorpInte",
			"PutOutDay",
			"PutOutNo",
			"RemainCorp",
			"ResidualAmount",
			"SPayCompoundInte",
			"SPayIntePenalty",
			"STerm",
			"TolFeeInte",
			"TolMonthValue",
			"TolPutOutDay",
			"UpdateDate",
			"WaitOverdueCorpInte" };
	/**
	 * Rows are matched on all three parts, bound in this order wherever KEY is used: PutOutNo as a
	 * string, then STerm and AheadNum as integers, so two terms differing only in AheadNum are
	 * separate rows.
	 */
	static final String KEY = "PutOutNo = ? and STerm = ? and AheadNum = ?";
	/**
	 * Written by UpdateLoanBackStatusDC with the fields' current values, not differences; with the
	 * three key parts after these ten columns the statement takes 13 parameters.
	 */
	static final String[] DC_COLUMNS = { "DcPayCorp", "DcPayInte", "DcPayInnerFine", "DcPayOutFine", "DcActualCorp",
			"DcActualInte", "DcActualInnerFine", "DcActualOutFine", "DcPayDate", "DcStatus" };
	static final String[] CONSULTFEE_COLUMNS = { "ConsuleFee", "ActualConsuleFee", "ConFee", "ConFeeRemain" };
	/**
	 * Fourteen columns written with the current values of their fields; with the key the statement
	 * takes 17 parameters.
	 */
	static final String[] IRR_COLUMNS = { "FeeCorp", "FeeInte", "FeeInteAdjust", "FeePresentValue", "FeeDeferredValue",
			"FeeRemainCorp", "FeeRemainDeferredValue", "TolFeeInte", "TolMonthValue", "PutOutDay", "TolPutOutDay",
			"CashFlow", "RemainCorp", "AmorizeFlag" };
	/**
	 * Single-column set; its statement takes PayOffFlag at parameter 1 and the key at 2 to 4.
	 */
	static final String[] PAYOFF_COLUMNS = { "PayOffFlag" };
	static final String[] AMORIZE_COLUMNS = { "AmorizeFlag" };
	/**
	 * Bound with a two-part match (PutOutNo, STerm), so one update sets these four on every
	 * AheadNum row of the term.
	 */
	static final String[] INFO_COLUMNS = { "PayIntePenalty", "SPayIntePenalty", "PayCompoundInte", "SPayCompoundInte" };

	private String AccDate;
	private double ActualConsuleFee;
	private double ActualCurrentCorp;
	private double ActualDefaultCorp;
	private double ActualFeeCorp;
	private double ActualInnerInte;
	private double ActualInnerInteFine;
	private double ActualInte;
	private double OrgActualPayAmount;
	private double ActualOutInte;
	private double ActualOutInteFine;
	private double ActualOverdueCorp;
	private double ActualPayAmount1;
	private double ActualPayMoney;
	private double ActualPayfeeInte;
	/**
	 * Third key part; as an int its zero default after clear() is also a usable key value.
	 */
	private int AheadNum;
	private String AmorizeFlag;
	private double CashFlow;
	private double ConFee;
	private double ConFeeRemain;
	private double ConsuleFee;
	private String Currency;
	private double DcActualCorp;
	private double DcActualInnerFine;
	private double DcActualInte;
	private double DcActualOutFine;
	private double DcPayCorp;
	private String DcPayDate;
	private double DcPayInnerFine;
	private double DcPayInte;
	private double DcPayOutFine;
	private String DcStatus;
	private double FeeCorp;
	private double FeeDeferredValue;
	private double FeeInte;
	private double FeeInteAdjust;
	private double FeePresentValue;
	private double FeeRemainCorp;
	private double FeeRemainDeferredValue;
	private String FineBaseDate;
	private int GracePeriod;
	private double InteFineBase;
	private double OrgPayAmount;
	private String Orgid;
	private double OverdueCorpInteBase;
	private double PayAmount1;
	private double PayCompoundInte;
	private double PayCurrentCorp;
	private String PayDate;
	private double PayDefaultCorp;
	private double PayInnerInte;
	private double PayInnerInteFine;
	private double PayInte;
	private double PayIntePenalty;
	private double PayMoney;
	private String PayOffFlag;
	private double PayOutInte;
	private double PayOutInteFine;
	private double PayOverdueCorp;
	private double PayOverdueCorpInte;
	private double PutOutDay;
	/**
	 * First key part; a String, so after clear() it is null until set, and a change-based update
	 * then also rewrites it in its SET list with the same value it is matched on.
	 */
	private String PutOutNo;
	private double RemainCorp;
	private double ResidualAmount;
	private double SPayCompoundInte;
	private double SPayIntePenalty;
	private int STerm;
	private double TolFeeInte;
	private double TolMonthValue;
	private double TolPutOutDay;
	private String UpdateDate;
	private double WaitOverdueCorpInte;

	/**
	 * Kept across terms and reset only by close(); executeBatch runs it before anything else.
	 */
	private PreparedStatement psInsert = null;
	/** Column values as the row holds them after clear(), a read or a write; updates write the difference. */
	private Map<String, Object> base = values();
	/**
	 * Set by any of the three change-based Open methods, the last call winning; queued updates are
	 * prepared on it only at flush time, so a queue with entries and no connection fails in
	 * executeBatch.
	 */
	private Connection updateConn = null;
	/**
	 * Each distinct set of changed columns gives a distinct SQL text and so a distinct cached
	 * statement, e.g. one term changing PayInte and another changing PayInte and PayDate use two
	 * statements.
	 */
	private final EntityColumns.Queue updates = new EntityColumns.Queue();
	/**
	 * These five fixed-set statements are prepared per Open call, and executeBatch runs each one
	 * only if it was opened.
	 */
	private PreparedStatement psUpdateDC = null;
	private PreparedStatement psUpdateIrr = null;
	private PreparedStatement psUpdatePayOffFlag = null;
	private PreparedStatement psUpdateAmorize = null;
	private PreparedStatement psUpdateInfo = null;
	private PreparedStatement psSelect = null;
	private PreparedStatement psDelete = null;
	private PreparedStatement psDeleteTemp = null;
	private PreparedStatement psInsertTemp = null;
	private PreparedStatement psDeleteDC = null;
	private PreparedStatement psInsertDC = null;

	/** Resets every column field, so the object can take the next term. */
	public void clear() throws Exception {
		// Walks COLUMNS by reflection, so a name with no field of that name fails here with
		// NoSuchFieldException; doubles and ints go to zero, strings to null.
		for (String c : COLUMNS) {
			Field f = LoanBackStatus.class.getDeclaredField(c);
			if (f.getType() == double.class)
				f.setDouble(this, 0);
			else if (f.getType() == int.class)
				f.setInt(this, 0);
			else
				f.set(this, null);
		}
		// With base zeroed, amounts set afterwards are added on: e.g. setting PutOutNo "L1", STerm
		// 3 and PayInte 25 then calling UpdateSql queues PayInte=PayInte+?,PutOutNo=?,STerm=? with
		// 25.0, "L1", 3, then the key "L1", 3, 0.
		base = values();
	}

	/**
	 * Boxes each column field into a fresh map (Double, Integer or String, null for unset
	 * strings), so it serves both as the base snapshot and as the current state.
	 */
	private Map<String, Object> values() {
		Map<String, Object> m = new HashMap<String, Object>();
		for (String c : COLUMNS)
			try {
				m.put(c, LoanBackStatus.class.getDeclaredField(c).get(this));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		return m;
	}

	/** Queues the update of the columns (of those given) that differ from base; amounts add the difference on. */
	private void updateChanged(String[] columns) throws Exception {
		Map<String, Object> now = values();
		StringBuilder sql = new StringBuilder();
		java.util.List<Object> args = new java.util.ArrayList<Object>();
		for (String c : columns) {
			Object v = now.get(c), b = base.get(c);
			// Null-safe equality on the boxed values; a column equal to base is left out of the
			// SET list.
			if (v == null ? b == null : v.equals(b))
				continue;
			// Doubles become an increment and other types an assignment; e.g. base PayInte 100.0
			// and PayDate null, now PayInte 130.5 and PayDate set, gives
			// PayDate=?,PayInte=PayInte+? with the date and 30.5, in COLUMNS order.
			sql.append(sql.length() == 0 ? "" : ",").append(c).append(v instanceof Double ? "=" + c + "+?" : "=?");
			args.add(v instanceof Double ? (Double) v - (Double) b : v);
		}
		// base moves to the current values of every column, including those outside the given
		// subset and even when nothing changed, so each change is offered to one update only.
		base = now;
		if (args.isEmpty())
			return;
		// The key is read from the fields now, after any change to them, and appended in KEY order
		// after the SET arguments.
		args.add(PutOutNo);
		args.add(STerm);
		args.add(AheadNum);
		// Nothing runs yet; the text and arguments wait in the queue until executeBatch flushes
		// them on updateConn.
		updates.add("update loanback_status set " + sql + " where " + KEY, args);
	}

	/** Opens the insert once; callers that open it again per term (PayPlan.buildPayPlan) keep their queued rows. */
	public void OpenInsertLoanBackStatus(Connection conn) throws Exception {
		if (psInsert == null)
			psInsert = conn.prepareStatement(EntityColumns.insertSql("loanback_status", COLUMNS));
	}

	public void InsertLoanBackStatus() throws Exception {
		// Requires OpenInsertLoanBackStatus first: with psInsert null the first bind throws
		// NullPointerException.
		EntityColumns.bind(this, COLUMNS, psInsert, 1);
		psInsert.addBatch();
		// Moving base here means a change-based update queued later for the same term writes only
		// what changed after the insert, and executeBatch runs the insert first.
		base = values();
	}

	/**
	 * Builds a plain set list of col=? followed by KEY, so the fixed-set updates always assign and
	 * never add.
	 */
	private PreparedStatement openUpdate(Connection conn, String[] columns) throws Exception {
		return conn.prepareStatement(EntityColumns.updateSql("loanback_status", columns, KEY));
	}

	/**
	 * bind returns the index after the last column, so the key follows the set; e.g.
	 * PAYOFF_COLUMNS binds PayOffFlag at 1 and the key at 2, 3 and 4.
	 */
	private void update(PreparedStatement ps, String[] columns) throws Exception {
		int i = EntityColumns.bind(this, columns, ps, 1);
		ps.setString(i++, PutOutNo);
		ps.setInt(i++, STerm);
		ps.setInt(i, AheadNum);
		// Writes absolute values and leaves base alone, so a later change-based update still
		// compares with the snapshot from before this call.
		ps.addBatch();
	}

	public void OpenUpdateLoanBackStatus(Connection conn) throws Exception {
		// Only records the connection; nothing is prepared until executeBatch flushes the queue.
		updateConn = conn;
	}

	/**
	 * Identical to UpdateSql; both compare every column with base.
	 */
	public void UpdateLoanBackStatus() throws Exception {
		updateChanged(COLUMNS);
	}

	public void OpenUpdateSql(Connection conn) throws Exception {
		// Like OpenUpdateLoanBackStatus, it replaces the updateConn shared by all change-based
		// writers.
		updateConn = conn;
	}

	public void UpdateSql() throws Exception {
		updateChanged(COLUMNS);
	}

	public void OpenUpdateLoanBackStatusDC(Connection conn) throws Exception {
		// Each call prepares a fresh statement into the field, so call it once per cycle; rows
		// added before a second call stay on the replaced statement, which executeBatch and close
		// no longer reach.
		psUpdateDC = openUpdate(conn, DC_COLUMNS);
	}

	public void UpdateLoanBackStatusDC() throws Exception {
		update(psUpdateDC, DC_COLUMNS);
	}

	public void OpenUpdateLoanBackStatusConsultFee(Connection conn) throws Exception {
		// Like OpenUpdateLoanBackStatus, it replaces the shared updateConn.
		updateConn = conn;
	}

	public void UpdateLoanBackStatusConsultFee() throws Exception {
		// Only these four columns can be written here, but base moves for every column, so other
		// changes made before this call are not picked up by a later UpdateSql.
		updateChanged(CONSULTFEE_COLUMNS);
	}

	public void OpenUpdateLoanBackStatusIrr(Connection conn) throws Exception {
		psUpdateIrr = openUpdate(conn, IRR_COLUMNS);
	}

	public void UpdateLoanBackStatusIrr() throws Exception {
		update(psUpdateIrr, IRR_COLUMNS);
	}

	public void OpenUpdateLoanBackStatusPayOffFlag(Connection conn) throws Exception {
		psUpdatePayOffFlag = openUpdate(conn, PAYOFF_COLUMNS);
	}

	public void UpdateLoanBackStatusPayOffFlag() throws Exception {
		update(psUpdatePayOffFlag, PAYOFF_COLUMNS);
	}

	public void OpenUpdateLoanBackStatusAmorize(Connection conn) throws Exception {
		psUpdateAmorize = openUpdate(conn, AMORIZE_COLUMNS);
	}

	public void UpdateLoanBackStatusAmorize() throws Exception {
		update(psUpdateAmorize, AMORIZE_COLUMNS);
	}

	/** Prepares the update of the penalty and compound interest of a term (matched by PutOutNo and STerm). */
	public void OpenUpdateLoanBackStatusInfo(Connection conn) throws Exception {
		psUpdateInfo = conn.prepareStatement(EntityColumns.updateSql("loanback_status", INFO_COLUMNS, "PutOutNo = ? and STerm = ?"));
	}

	public void updateLoanBackStatusSetValue() throws Exception {
		// INFO_COLUMNS take parameters 1 to 4, then PutOutNo at 5 and STerm at 6; AheadNum is not
		// bound, so every row of the term gets the same values.
		int i = EntityColumns.bind(this, INFO_COLUMNS, psUpdateInfo, 1);
		psUpdateInfo.setString(i++, PutOutNo);
		psUpdateInfo.setInt(i, STerm);
		psUpdateInfo.addBatch();
	}

	public void OpenSelectLoanBackStatus(Connection conn) throws Exception {
		// Needed before SelectLoanBackStatus, which reuses this statement for each lookup.
		psSelect = conn.prepareStatement("select * from loanback_status where " + KEY);
	}

	/** Loads the row of the set PutOutNo, STerm and AheadNum; false if there is none. */
	public boolean SelectLoanBackStatus() throws Exception {
		// The key fields must be set first; after clear() they are null, 0 and 0.
		psSelect.setString(1, PutOutNo);
		psSelect.setInt(2, STerm);
		psSelect.setInt(3, AheadNum);
		ResultSet rs = psSelect.executeQuery();
		// Only the first matching row is read; when none is found the fields and base keep their
		// values, so a caller that goes on to write must check the result.
		boolean found = rs.next();
		if (found) {
			// read skips any column the result set lacks, leaving that field unchanged.
			EntityColumns.read(this, COLUMNS, rs);
			// A fresh base makes later change-based updates write only changes made after this
			// load.
			base = values();
		}
		rs.close();
		return found;
	}

	/** Prepares the removal of a loan's terms due after a date. */
	public void OpenDeleteLoanBackStatus(Connection conn) throws Exception {
		psDelete = conn.prepareStatement("delete from loanback_status where PutOutNo = ? and PayDate > ?");
	}

	/** Removes the loan's terms due after accDate, at once. */
	public void DeleteLoanBackStatus(String putOutNo, String accDate, Connection conn) throws Exception {
		// Prepares, runs and closes its own statement per call, at once and outside executeBatch;
		// a row whose PayDate equals accDate is kept because the match is strictly greater,
		// compared by the database.
		PreparedStatement ps = conn.prepareStatement("delete from loanback_status where PutOutNo = ? and PayDate > ?");
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		ps.executeUpdate();
		ps.close();
	}

	/** Prepares the removal of a loan's copy from loanback_status_temp. */
	public void OpenDeleteLoanBackStatusTemp(Connection conn) throws Exception {
		psDeleteTemp = conn.prepareStatement("delete from loanback_status_temp where PutOutNo = ?");
	}

	public void DeleteLoanBackStatusTemp(String putOutNo, Connection conn) throws Exception {
		// Runs at once on the statement from OpenDeleteLoanBackStatusTemp, which must be called
		// first.
		psDeleteTemp.setString(1, putOutNo);
		psDeleteTemp.executeUpdate();
	}

	/** Prepares the copy of a loan's terms into loanback_status_temp. */
	public void OpenInsertLoanBackStatusTemp(Connection conn) throws Exception {
		// Lists the same COLUMNS on both sides, so loanback_status_temp needs columns of these
		// names and the values line up by position.
		psInsertTemp = conn.prepareStatement("insert into loanback_status_temp (" + EntityColumns.list(COLUMNS)
				+ ") select " + EntityColumns.list(COLUMNS) + " from loanback_status where PutOutNo = ?");
	}

	public void InsertLoanBackStatusTemp(String putOutNo, Connection conn) throws Exception {
		// Copies every row of the loan at once; the copy is added to whatever rows of that loan
		// the temp table already holds, so run DeleteLoanBackStatusTemp first for a single copy.
		psInsertTemp.setString(1, putOutNo);
		psInsertTemp.executeUpdate();
	}

	/** Prepares the removal of a loan's terms, before they are restored from the temp copy. */
	public void OpenDeleteDCLoanBackStatusTemp(Connection conn) throws Exception {
		psDeleteDC = conn.prepareStatement("delete from loanback_status where PutOutNo = ?");
	}

	public void DeleteDCLoanBackStatusTemp(String putOutNo, Connection conn) throws Exception {
		// Removes every term of the loan at once, with no date limit; InsertDCLoanBackStatusTemp
		// then has to run to bring the rows back from the temp copy.
		psDeleteDC.setString(1, putOutNo);
		psDeleteDC.executeUpdate();
	}

	/** Prepares the restore of a loan's terms from loanback_status_temp. */
	public void OpenInsertDCLoanBackStatusTemp(Connection conn) throws Exception {
		psInsertDC = conn.prepareStatement("insert into loanback_status (" + EntityColumns.list(COLUMNS)
				+ ") select " + EntityColumns.list(COLUMNS) + " from loanback_status_temp where PutOutNo = ?");
	}

	public void InsertDCLoanBackStatusTemp(String putOutNo, Connection conn) throws Exception {
		// Restores all rows of the loan from the temp copy; run it after
		// DeleteDCLoanBackStatusTemp, as the insert does not replace rows still present.
		psInsertDC.setString(1, putOutNo);
		psInsertDC.executeUpdate();
	}

	/** Inserts run before updates, so queued updates reach rows inserted in the same cycle. */
	public void executeBatch() throws Exception {
		// psInsert is null until OpenInsertLoanBackStatus, so a cycle without inserts skips this.
		if (psInsert != null)
			psInsert.executeBatch();
		// flush prepares each queued text on updateConn; with an empty queue it touches no
		// connection, so updateConn may still be null then.
		updates.flush(updateConn);
		// The fixed-set statements run after the change-based ones, in this order; the last write
		// to a shared column decides it, e.g. AmorizeFlag from the amorize set wins over the IRR
		// set.
		for (PreparedStatement ps : new PreparedStatement[] { psUpdateDC, psUpdateIrr, psUpdatePayOffFlag, psUpdateInfo,
				psUpdateAmorize })
			if (ps != null)
				ps.executeBatch();
	}

	public void close() throws Exception {
		// Closes each opened statement, then the queue's cached ones; updateConn, base and the
		// column fields are kept, so the object can be reopened for another run.
		for (PreparedStatement ps : new PreparedStatement[] { psInsert, psUpdateDC,
				psUpdateIrr, psUpdatePayOffFlag, psUpdateInfo, psUpdateAmorize, psSelect, psDelete, psDeleteTemp,
				psInsertTemp, psDeleteDC, psInsertDC })
			if (ps != null)
				ps.close();
		updates.close();
		// Nulling the fields lets OpenInsertLoanBackStatus prepare again, since it prepares only
		// when psInsert is null.
		psInsert = psUpdateDC = psUpdateIrr = null;
		psUpdatePayOffFlag = psUpdateInfo = psSelect = psDelete = psDeleteTemp = psInsertTemp = null;
		psDeleteDC = psInsertDC = psUpdateAmorize = null;
	}

	public String getAccDate() {
		return AccDate;
	}

	public void setAccDate(String accDate) {
		this.AccDate = accDate;
	}

	public double getActualConsuleFee() {
		return ActualConsuleFee;
	}

	public void setActualConsuleFee(double actualConsuleFee) {
		this.ActualConsuleFee = actualConsuleFee;
	}

	public double getActualCurrentCorp() {
		return ActualCurrentCorp;
	}

	public void setActualCurrentCorp(double actualCurrentCorp) {
		this.ActualCurrentCorp = actualCurrentCorp;
	}

	public double getActualDefaultCorp() {
		return ActualDefaultCorp;
	}

	public void setActualDefaultCorp(double actualDefaultCorp) {
		this.ActualDefaultCorp = actualDefaultCorp;
	}

	public double getActualFeeCorp() {
		return ActualFeeCorp;
	}

	public void setActualFeeCorp(double actualFeeCorp) {
		this.ActualFeeCorp = actualFeeCorp;
	}

	public double getActualInnerInte() {
		return ActualInnerInte;
	}

	public void setActualInnerInte(double actualInnerInte) {
		this.ActualInnerInte = actualInnerInte;
	}

	public double getActualInnerInteFine() {
		return ActualInnerInteFine;
	}

	public void setActualInnerInteFine(double actualInnerInteFine) {
		this.ActualInnerInteFine = actualInnerInteFine;
	}

	public double getActualInte() {
		return ActualInte;
	}

	public void setActualInte(double actualInte) {
		this.ActualInte = actualInte;
	}

	/**
	 * Reads the OrgActualPayAmount field; the accessor names differ from the column name the
	 * reflection uses.
	 */
	public double getActualOrgPayAmount() {
		return OrgActualPayAmount;
	}

	public void setActualOrgPayAmount(double actualOrgPayAmount) {
		this.OrgActualPayAmount = actualOrgPayAmount;
	}

	public double getActualOutInte() {
		return ActualOutInte;
	}

	public void setActualOutInte(double actualOutInte) {
		this.ActualOutInte = actualOutInte;
	}

	public double getActualOutInteFine() {
		return ActualOutInteFine;
	}

	public void setActualOutInteFine(double actualOutInteFine) {
		this.ActualOutInteFine = actualOutInteFine;
	}

	public double getActualOverdueCorp() {
		return ActualOverdueCorp;
	}

	public void setActualOverdueCorp(double actualOverdueCorp) {
		this.ActualOverdueCorp = actualOverdueCorp;
	}

	public double getActualPayAmount1() {
		return ActualPayAmount1;
	}

	public void setActualPayAmount1(double actualPayAmount1) {
		this.ActualPayAmount1 = actualPayAmount1;
	}

	public double getActualPayMoney() {
		return ActualPayMoney;
	}

	public void setActualPayMoney(double actualPayMoney) {
		this.ActualPayMoney = actualPayMoney;
	}

	public double getActualPayfeeInte() {
		return ActualPayfeeInte;
	}

	public void setActualPayfeeInte(double actualPayfeeInte) {
		this.ActualPayfeeInte = actualPayfeeInte;
	}

	public int getAheadNum() {
		return AheadNum;
	}

	public void setAheadNum(int aheadNum) {
		this.AheadNum = aheadNum;
	}

	public String getAmorizeFlag() {
		return AmorizeFlag;
	}

	public void setAmorizeFlag(String amorizeFlag) {
		this.AmorizeFlag = amorizeFlag;
	}

	public double getCashFlow() {
		return CashFlow;
	}

	public void setCashFlow(double cashFlow) {
		this.CashFlow = cashFlow;
	}

	public double getConFee() {
		return ConFee;
	}

	public void setConFee(double conFee) {
		this.ConFee = conFee;
	}

	public double getConFeeRemain() {
		return ConFeeRemain;
	}

	public void setConFeeRemain(double conFeeRemain) {
		this.ConFeeRemain = conFeeRemain;
	}

	public double getConsuleFee() {
		return ConsuleFee;
	}

	public void setConsuleFee(double consuleFee) {
		this.ConsuleFee = consuleFee;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		this.Currency = currency;
	}

	public double getDcActualCorp() {
		return DcActualCorp;
	}

	public void setDcActualCorp(double dcActualCorp) {
		this.DcActualCorp = dcActualCorp;
	}

	public double getDcActualInnerFine() {
		return DcActualInnerFine;
	}

	public void setDcActualInnerFine(double dcActualInnerFine) {
		this.DcActualInnerFine = dcActualInnerFine;
	}

	public double getDcActualInte() {
		return DcActualInte;
	}

	public void setDcActualInte(double dcActualInte) {
		this.DcActualInte = dcActualInte;
	}

	public double getDcActualOutFine() {
		return DcActualOutFine;
	}

	public void setDcActualOutFine(double dcActualOutFine) {
		this.DcActualOutFine = dcActualOutFine;
	}

	public double getDcPayCorp() {
		return DcPayCorp;
	}

	public void setDcPayCorp(double dcPayCorp) {
		this.DcPayCorp = dcPayCorp;
	}

	public String getDcPayDate() {
		return DcPayDate;
	}

	public void setDcPayDate(String dcPayDate) {
		this.DcPayDate = dcPayDate;
	}

	public double getDcPayInnerFine() {
		return DcPayInnerFine;
	}

	public void setDcPayInnerFine(double dcPayInnerFine) {
		this.DcPayInnerFine = dcPayInnerFine;
	}

	public double getDcPayInte() {
		return DcPayInte;
	}

	public void setDcPayInte(double dcPayInte) {
		this.DcPayInte = dcPayInte;
	}

	public double getDcPayOutFine() {
		return DcPayOutFine;
	}

	public void setDcPayOutFine(double dcPayOutFine) {
		this.DcPayOutFine = dcPayOutFine;
	}

	public String getDcStatus() {
		return DcStatus;
	}

	public void setDcStatus(String dcStatus) {
		this.DcStatus = dcStatus;
	}

	public double getFeeCorp() {
		return FeeCorp;
	}

	public void setFeeCorp(double feeCorp) {
		this.FeeCorp = feeCorp;
	}

	public double getFeeDeferredValue() {
		return FeeDeferredValue;
	}

	public void setFeeDeferredValue(double feeDeferredValue) {
		this.FeeDeferredValue = feeDeferredValue;
	}

	public double getFeeInte() {
		return FeeInte;
	}

	public void setFeeInte(double feeInte) {
		this.FeeInte = feeInte;
	}

	public double getFeeInteAdjust() {
		return FeeInteAdjust;
	}

	public void setFeeInteAdjust(double feeInteAdjust) {
		this.FeeInteAdjust = feeInteAdjust;
	}

	public double getFeePresentValue() {
		return FeePresentValue;
	}

	public void setFeePresentValue(double feePresentValue) {
		this.FeePresentValue = feePresentValue;
	}

	public double getFeeRemainCorp() {
		return FeeRemainCorp;
	}

	public void setFeeRemainCorp(double feeRemainCorp) {
		this.FeeRemainCorp = feeRemainCorp;
	}

	public double getFeeRemainDeferredValue() {
		return FeeRemainDeferredValue;
	}

	public void setFeeRemainDeferredValue(double feeRemainDeferredValue) {
		this.FeeRemainDeferredValue = feeRemainDeferredValue;
	}

	public String getFineBaseDate() {
		return FineBaseDate;
	}

	public void setFineBaseDate(String fineBaseDate) {
		this.FineBaseDate = fineBaseDate;
	}

	public int getGracePeriod() {
		return GracePeriod;
	}

	/**
	 * An int, so a change-based update sets the new period rather than adding to it, unlike the
	 * double columns.
	 */
	public void setGracePeriod(int gracePeriod) {
		this.GracePeriod = gracePeriod;
	}

	public double getInteFineBase() {
		return InteFineBase;
	}

	public void setInteFineBase(double inteFineBase) {
		this.InteFineBase = inteFineBase;
	}

	public double getOrgPayAmount() {
		return OrgPayAmount;
	}

	public void setOrgPayAmount(double orgPayAmount) {
		this.OrgPayAmount = orgPayAmount;
	}

	public String getOrgid() {
		return Orgid;
	}

	public void setOrgid(String orgid) {
		this.Orgid = orgid;
	}

	public double getOverdueCorpInteBase() {
		return OverdueCorpInteBase;
	}

	public void setOverdueCorpInteBase(double overdueCorpInteBase) {
		this.OverdueCorpInteBase = overdueCorpInteBase;
	}

	public double getPayAmount1() {
		return PayAmount1;
	}

	public void setPayAmount1(double payAmount1) {
		this.PayAmount1 = payAmount1;
	}

	public double getPayCompoundInte() {
		return PayCompoundInte;
	}

	public void setPayCompoundInte(double payCompoundInte) {
		this.PayCompoundInte = payCompoundInte;
	}

	public double getPayCurrentCorp() {
		return PayCurrentCorp;
	}

	public void setPayCurrentCorp(double payCurrentCorp) {
		this.PayCurrentCorp = payCurrentCorp;
	}

	public String getPayDate() {
		return PayDate;
	}

	public void setPayDate(String payDate) {
		this.PayDate = payDate;
	}

	public double getPayDefaultCorp() {
		return PayDefaultCorp;
	}

	public void setPayDefaultCorp(double payDefaultCorp) {
		this.PayDefaultCorp = payDefaultCorp;
	}

	public double getPayInnerInte() {
		return PayInnerInte;
	}

	public void setPayInnerInte(double payInnerInte) {
		this.PayInnerInte = payInnerInte;
	}

	public double getPayInnerInteFine() {
		return PayInnerInteFine;
	}

	public void setPayInnerInteFine(double payInnerInteFine) {
		this.PayInnerInteFine = payInnerInteFine;
	}

	public double getPayInte() {
		return PayInte;
	}

	public void setPayInte(double payInte) {
		this.PayInte = payInte;
	}

	public double getPayIntePenalty() {
		return PayIntePenalty;
	}

	/**
	 * Written absolutely by updateLoanBackStatusSetValue but as an increment by UpdateSql, so the
	 * same value means different things to the two paths.
	 */
	public void setPayIntePenalty(double payIntePenalty) {
		this.PayIntePenalty = payIntePenalty;
	}

	public double getPayMoney() {
		return PayMoney;
	}

	public void setPayMoney(double payMoney) {
		this.PayMoney = payMoney;
	}

	public String getPayOffFlag() {
		return PayOffFlag;
	}

	/**
	 * Written by the insert, UpdateSql, UpdateLoanBackStatus or UpdateLoanBackStatusPayOffFlag;
	 * the last of these replaces it even when it equals base.
	 */
	public void setPayOffFlag(String payOffFlag) {
		this.PayOffFlag = payOffFlag;
	}

	public double getPayOutInte() {
		return PayOutInte;
	}

	public void setPayOutInte(double payOutInte) {
		this.PayOutInte = payOutInte;
	}

	public double getPayOutInteFine() {
		return PayOutInteFine;
	}

	public void setPayOutInteFine(double payOutInteFine) {
		this.PayOutInteFine = payOutInteFine;
	}

	public double getPayOverdueCorp() {
		return PayOverdueCorp;
	}

	public void setPayOverdueCorp(double payOverdueCorp) {
		this.PayOverdueCorp = payOverdueCorp;
	}

	public double getPayOverdueCorpInte() {
		return PayOverdueCorpInte;
	}

	public void setPayOverdueCorpInte(double payOverdueCorpInte) {
		this.PayOverdueCorpInte = payOverdueCorpInte;
	}

	public double getPutOutDay() {
		return PutOutDay;
	}

	public void setPutOutDay(double putOutDay) {
		this.PutOutDay = putOutDay;
	}

	public String getPutOutNo() {
		return PutOutNo;
	}

	/**
	 * Changing a key field after a load or insert changes the row that later updates target, since
	 * both update paths read the key from the fields when they queue.
	 */
	public void setPutOutNo(String putOutNo) {
		this.PutOutNo = putOutNo;
	}

	public double getRemainCorp() {
		return RemainCorp;
	}

	public void setRemainCorp(double remainCorp) {
		this.RemainCorp = remainCorp;
	}

	public double getResidualAmount() {
		return ResidualAmount;
	}

	public void setResidualAmount(double residualAmount) {
		this.ResidualAmount = residualAmount;
	}

	public double getSPayCompoundInte() {
		return SPayCompoundInte;
	}

	public void setSPayCompoundInte(double sPayCompoundInte) {
		this.SPayCompoundInte = sPayCompoundInte;
	}

	public double getSPayIntePenalty() {
		return SPayIntePenalty;
	}

	public void setSPayIntePenalty(double sPayIntePenalty) {
		this.SPayIntePenalty = sPayIntePenalty;
	}

	public int getSTerm() {
		return STerm;
	}

	public void setSTerm(int sTerm) {
		this.STerm = sTerm;
	}

	public double getTolFeeInte() {
		return TolFeeInte;
	}

	public void setTolFeeInte(double tolFeeInte) {
		this.TolFeeInte = tolFeeInte;
	}

	public double getTolMonthValue() {
		return TolMonthValue;
	}

	public void setTolMonthValue(double tolMonthValue) {
		this.TolMonthValue = tolMonthValue;
	}

	public double getTolPutOutDay() {
		return TolPutOutDay;
	}

	public void setTolPutOutDay(double tolPutOutDay) {
		this.TolPutOutDay = tolPutOutDay;
	}

	public String getUpdateDate() {
		return UpdateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.UpdateDate = updateDate;
	}

	public double getWaitOverdueCorpInte() {
		return WaitOverdueCorpInte;
	}

	/**
	 * Lowering it below base gives a negative difference, e.g. base 40 and new 25 queue
	 * WaitOverdueCorpInte=WaitOverdueCorpInte+? with -15.
	 */
	public void setWaitOverdueCorpInte(double waitOverdueCorpInte) {
		this.WaitOverdueCorpInte = waitOverdueCorpInte;
	}

}
