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
import java.util.LinkedHashMap;

/**
 * One loan_balance row (the loan account: balances, rates, terms, dates) plus its reusable
 * statements. Call Open*, then Insert/Update once per row to queue it, then executeBatch, then
 * close. The *Temp methods copy a loan's row to and from loan_balance_temp at once.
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

	private Connection connection;
	private ArrayList<AcctFeeInfo> feeList = new ArrayList<AcctFeeInfo>();
	private HashMap<String, String> aheadPayHashMap = new HashMap<String, String>();
	private ArrayList<LoanChange> loanChangeArray = new ArrayList<LoanChange>();
	private LinkedHashMap<String, RateChange> loanRateChangeHashMap = new LinkedHashMap<String, RateChange>();
	private ArrayList<RepaymentSchedule> repaymentScheduleArray = new ArrayList<RepaymentSchedule>();

	private PreparedStatement psInsertLoanBalance = null;
	private PreparedStatement psUpdateLoanBalance = null;
	private PreparedStatement psUpdateLoanBalanceMoney = null;
	private PreparedStatement psUpdateLoanBalanceIrr = null;
	private PreparedStatement psUpdateLoanBalanceTrans = null;
	private PreparedStatement psInsertLoanBalanceTemp = null;
	private PreparedStatement psDeleteLoanBalanceTemp = null;
	private PreparedStatement psInsertLoanBalanceFromTemp = null;
	private PreparedStatement psDeleteLoanBalance = null;

	/** Account number to subject number of the loan's ledger_general rows. */
	public static HashMap<String, String> getAccountSubjectHashMap(String putOutNo, Connection conn) throws Exception {
		HashMap<String, String> hmAS = new HashMap<String, String>();
		PreparedStatement psQueryAS = conn.prepareStatement("select * from ledger_general Where PutOutNo = ?");
		psQueryAS.setString(1, putOutNo);
		ResultSet rsQueryAS = psQueryAS.executeQuery();
		while (rsQueryAS.next()) {
			hmAS.put(rsQueryAS.getString("AccountNo"), rsQueryAS.getString("SubjectNo"));
		}
		rsQueryAS.close();
		psQueryAS.close();
		return hmAS;
	}

	{
		blankText();
	}

	/** Text columns answer "" where unset or null in the row, as the callers compare them ("".equals, equals). */
	private void blankText() {
		try {
			for (String c : COLUMNS) {
				java.lang.reflect.Field f = LoanBalance.class.getDeclaredField(c);
				if (f.getType() == String.class && f.get(this) == null)
					f.set(this, "");
			}
		} catch (ReflectiveOperationException e) {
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
		EntityColumns.read(this, COLUMNS, rs);
		blankText();
	}

	/** Loads the loan_balance row of putOutNo; nothing changes if there is none. */
	public void SetLoanBalance(String putOutNo, Connection conn) throws Exception {
		this.connection = conn;
		PreparedStatement ps = conn.prepareStatement("select * from loan_balance where PutOutNo = ?");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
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
		IRepayScheduleEngine engine = RepayTypeConfig.getRepaymentType(balance.getReturnType()).getRepayScheduleEngine();
		if (balance.getSTerm() == 0) {
			balance.setSTerm(1);
			balance.setSCTerm(1);
		}
		balance.setNextPayDate(engine.calNextPayDate(balance));
		balance.setCTerm(engine.calCTerm(balance));
		balance.setMonthPay(engine.calRepaymentAmount(balance));
	}

	/** Groups loan_change rows by ChangeSerialNo into changes, their ColName/NewValue pairs as input parameters. */
	public ArrayList<LoanChange> initLoanChange(ResultSet rs) throws Exception {
		ArrayList<LoanChange> changes = new ArrayList<LoanChange>();
		LoanChange lc = null;
		while (rs.next()) {
			String changeSerialNo = rs.getString("ChangeSerialNo");
			if (lc == null || !changeSerialNo.equals(lc.getChangeSerialNo())) {
				lc = LoanChangeConfig.getLoanChange(rs.getString("ChangeType"));
				lc.setChangeSerialNo(changeSerialNo);
				lc.setObjectNo(rs.getString("ObjectNo"));
				lc.setObjectType(rs.getString("ObjectType"));
				lc.setChangeDate(rs.getString("ChangeDate"));
				lc.setStatus(rs.getString("Status"));
				changes.add(lc);
			}
			lc.inputParameters.put(rs.getString("ColName").toUpperCase(), rs.getString("NewValue"));
		}
		rs.close();
		return changes;
	}

	/** Keeps the early-repayment figures (CORP, INTE, BILLNO, POUNDAGE, DEDUCTACCNO ...) of the changes. */
	public void getAheadField(ArrayList<LoanChange> changes, LoanBalance balance) {
		for (LoanChange lc : changes)
			balance.getAheadPayHashMap().putAll(lc.getInputParameters());
	}

	/** Loads the rates in force before each executed rate change of the loan, keyed by change date. */
	public void initLoanRateAlter(Connection conn) throws Exception {
		PreparedStatement ps = conn.prepareStatement("select ChangeDate,OldValue from loan_change where ObjectNo = ?"
				+ " and ObjectType = 'LoanBalance' and upper(ColName) = 'EXECUTERATE' and Status = '1' order by ChangeDate,ChangeSerialNo");
		ps.setString(1, PutOutNo);
		ResultSet rs = ps.executeQuery();
		loanRateChangeHashMap.clear();
		while (rs.next()) {
			if (loanRateChangeHashMap.get(rs.getString("ChangeDate")) != null)
				continue;
			RateChange rc = new RateChange();
			rc.setChangeDate(rs.getString("ChangeDate"));
			rc.setRate(Double.parseDouble(rs.getString("OldValue")));
			loanRateChangeHashMap.put(rc.getChangeDate(), rc);
		}
		rs.close();
		ps.close();
	}

	/** Interest of all terms of the balance's repayment schedule. */
	public double getLoanAllInte(LoanBalance balance) {
		double inte = 0;
		for (RepaymentSchedule rs : balance.getRepaymentScheduleArray())
			inte += rs.getRepayInterest();
		return inte;
	}

	public void OpenInsertLoanBalance(Connection conn) throws Exception {
		psInsertLoanBalance = conn.prepareStatement(EntityColumns.insertSql("loan_balance", COLUMNS));
	}

	public void InsertLoanBalance() throws Exception {
		EntityColumns.bind(this, COLUMNS, psInsertLoanBalance, 1);
		psInsertLoanBalance.addBatch();
	}

	public void OpenUpdateLoanBalance(Connection conn) throws Exception {
		this.connection = conn;
		psUpdateLoanBalance = conn.prepareStatement(EntityColumns.updateSql("loan_balance", COLUMNS, "PutOutNo = ?"));
	}

	public void UpdateLoanBalance() throws Exception {
		int i = EntityColumns.bind(this, COLUMNS, psUpdateLoanBalance, 1);
		psUpdateLoanBalance.setString(i, PutOutNo);
		psUpdateLoanBalance.addBatch();
	}

	public void OpenUpdateLoanBalanceMoney(Connection conn) throws Exception {
		psUpdateLoanBalanceMoney = conn.prepareStatement(EntityColumns.updateSql("loan_balance", MONEY_COLUMNS, "PutOutNo = ?"));
	}

	public void UpdateLoanBalanceMoney() throws Exception {
		int i = EntityColumns.bind(this, MONEY_COLUMNS, psUpdateLoanBalanceMoney, 1);
		psUpdateLoanBalanceMoney.setString(i, PutOutNo);
		psUpdateLoanBalanceMoney.addBatch();
	}

	public void OpenUpdateLoanBalanceIrr(Connection conn) throws Exception {
		psUpdateLoanBalanceIrr = conn.prepareStatement(EntityColumns.updateSql("loan_balance", IRR_COLUMNS, "PutOutNo = ?"));
	}

	public void UpdateLoanBalanceIrr() throws Exception {
		int i = EntityColumns.bind(this, IRR_COLUMNS, psUpdateLoanBalanceIrr, 1);
		psUpdateLoanBalanceIrr.setString(i, PutOutNo);
		psUpdateLoanBalanceIrr.addBatch();
	}

	public void OpenUpdateLoanBalanceTrans(Connection conn) throws Exception {
		psUpdateLoanBalanceTrans = conn.prepareStatement(EntityColumns.updateSql("loan_balance", TRANS_COLUMNS, "PutOutNo = ?"));
	}

	public void UpdateLoanBalanceTrans() throws Exception {
		int i = EntityColumns.bind(this, TRANS_COLUMNS, psUpdateLoanBalanceTrans, 1);
		psUpdateLoanBalanceTrans.setString(i, PutOutNo);
		psUpdateLoanBalanceTrans.addBatch();
	}

	public void executeBatchTrans() throws Exception {
		if (psUpdateLoanBalanceTrans != null)
			psUpdateLoanBalanceTrans.executeBatch();
	}

	public void closeTrans() throws Exception {
		if (psUpdateLoanBalanceTrans != null)
			psUpdateLoanBalanceTrans.close();
		psUpdateLoanBalanceTrans = null;
	}

	/** Prepares the copy of a loan's row into loan_balance_temp. */
	public void OpenInsertLoanBalanceTemp(Connection conn) throws Exception {
		psInsertLoanBalanceTemp = conn.prepareStatement("insert into loan_balance_temp (" + EntityColumns.list(COLUMNS)
				+ ") select " + EntityColumns.list(COLUMNS) + " from loan_balance where PutOutNo = ?");
	}

	public void InsertLoanBalanceTemp(String putOutNo, Connection conn) throws Exception {
		psInsertLoanBalanceTemp.setString(1, putOutNo);
		psInsertLoanBalanceTemp.executeUpdate();
	}

	/** Prepares the removal of a loan's copy from loan_balance_temp. */
	public void OpenDeleteDCLoanBalanceTemp(Connection conn) throws Exception {
		psDeleteLoanBalanceTemp = conn.prepareStatement("delete from loan_balance_temp where PutOutNo = ?");
	}

	public void DeleteDCLoanBalanceTemp(String putOutNo, Connection conn) throws Exception {
		psDeleteLoanBalanceTemp.setString(1, putOutNo);
		psDeleteLoanBalanceTemp.executeUpdate();
	}

	/** Prepares the removal of a loan's loan_balance row, before it is restored from the temp copy. */
	public void OpenDeleteLoanBalance(Connection conn) throws Exception {
		psDeleteLoanBalance = conn.prepareStatement("delete from loan_balance where PutOutNo = ?");
	}

	public void DeleteLoanBalanceTemp(String putOutNo, Connection conn) throws Exception {
		psDeleteLoanBalance.setString(1, putOutNo);
		psDeleteLoanBalance.executeUpdate();
	}

	/** Prepares the restore of a loan's row from loan_balance_temp. */
	public void OpenInsertLoanBalanceFromTemp(Connection conn) throws Exception {
		psInsertLoanBalanceFromTemp = conn.prepareStatement("insert into loan_balance (" + EntityColumns.list(COLUMNS)
				+ ") select " + EntityColumns.list(COLUMNS) + " from loan_balance_temp where PutOutNo = ?");
	}

	public void InsertLoanBalanceFromTemp(String putOutNo, Connection conn) throws Exception {
		psInsertLoanBalanceFromTemp.setString(1, putOutNo);
		psInsertLoanBalanceFromTemp.executeUpdate();
	}

	/** Inserts run before updates, so queued updates reach rows inserted in the same cycle. */
	public void executeBatch() throws Exception {
		for (PreparedStatement ps : new PreparedStatement[] { psInsertLoanBalance, psUpdateLoanBalance,
				psUpdateLoanBalanceMoney, psUpdateLoanBalanceIrr })
			if (ps != null)
				ps.executeBatch();
	}

	public void close() throws Exception {
		for (PreparedStatement ps : new PreparedStatement[] { psInsertLoanBalance, psUpdateLoanBalance,
				psUpdateLoanBalanceMoney, psUpdateLoanBalanceIrr, psUpdateLoanBalanceTrans, psInsertLoanBalanceTemp,
				psDeleteLoanBalanceTemp, psInsertLoanBalanceFromTemp, psDeleteLoanBalance })
			if (ps != null)
				ps.close();
		psInsertLoanBalance = psUpdateLoanBalance = psUpdateLoanBalanceMoney = psUpdateLoanBalanceIrr = null;
		psUpdateLoanBalanceTrans = psInsertLoanBalanceTemp = psDeleteLoanBalanceTemp = null;
		psInsertLoanBalanceFromTemp = psDeleteLoanBalance = null;
	}

	/** A copy with its own lists; statements are not shared. */
	@SuppressWarnings("unchecked")
	public LoanBalance clone() throws CloneNotSupportedException {
		LoanBalance lb = (LoanBalance) super.clone();
		lb.feeList = new ArrayList<AcctFeeInfo>(feeList);
		lb.aheadPayHashMap = new HashMap<String, String>(aheadPayHashMap);
		lb.loanChangeArray = new ArrayList<LoanChange>(loanChangeArray);
		lb.loanRateChangeHashMap = new LinkedHashMap<String, RateChange>(loanRateChangeHashMap);
		lb.repaymentScheduleArray = new ArrayList<RepaymentSchedule>(repaymentScheduleArray);
		lb.psInsertLoanBalance = lb.psUpdateLoanBalance = lb.psUpdateLoanBalanceMoney = lb.psUpdateLoanBalanceIrr = null;
		lb.psUpdateLoanBalanceTrans = lb.psInsertLoanBalanceTemp = lb.psDeleteLoanBalanceTemp = null;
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

	public void setFeeList(ArrayList<AcctFeeInfo> feeList) {
		this.feeList = feeList;
	}

	public HashMap<String, String> getAheadPayHashMap() {
		return aheadPayHashMap;
	}

	public ArrayList<LoanChange> getLoanChangeArray() {
		return loanChangeArray;
	}

	public void setLoanChangeArray(ArrayList<LoanChange> loanChangeArray) {
		this.loanChangeArray = loanChangeArray;
	}

	/** Adds a change still to be applied, after those already kept. */
	public void setLoanChange(LoanChange loanChange) {
		this.loanChangeArray.add(loanChange);
	}

	public LinkedHashMap<String, RateChange> getLoanRateChangeHashMap() {
		return loanRateChangeHashMap;
	}

	public ArrayList<RepaymentSchedule> getRepaymentScheduleArray() {
		return repaymentScheduleArray;
	}

	public double getAccordInteBase() {
		return AccordInteBase;
	}

	public void setAccordInteBase(double accordInteBase) {
		this.AccordInteBase = accordInteBase;
	}

	public String getAccountFlag() {
		return AccountFlag;
	}

	public void setAccountFlag(String accountFlag) {
		this.AccountFlag = accountFlag;
	}

	public int getAheadNum() {
		return AheadNum;
	}

	public void setAheadNum(int aheadNum) {
		this.AheadNum = aheadNum;
	}

	public String getAnalyspar() {
		return Analyspar;
	}

	public void setAnalyspar(String analyspar) {
		this.Analyspar = analyspar;
	}

	public String getBailAccount() {
		return BailAccount;
	}

	public void setBailAccount(String bailAccount) {
		this.BailAccount = bailAccount;
	}

	public double getBailSum() {
		return BailSum;
	}

	public void setBailSum(double bailSum) {
		this.BailSum = bailSum;
	}

	public String getBankCodeNo() {
		return BankCodeNo;
	}

	public void setBankCodeNo(String bankCodeNo) {
		this.BankCodeNo = bankCodeNo;
	}

	public String getBankFlag() {
		return BankFlag;
	}

	public void setBankFlag(String bankFlag) {
		this.BankFlag = bankFlag;
	}

	public String getBankLoanSerialNo() {
		return BankLoanSerialNo;
	}

	public void setBankLoanSerialNo(String bankLoanSerialNo) {
		this.BankLoanSerialNo = bankLoanSerialNo;
	}

	public int getBaseDays() {
		return BaseDays;
	}

	public void setBaseDays(int baseDays) {
		this.BaseDays = baseDays;
	}

	public double getBaseRate() {
		return BaseRate;
	}

	public void setBaseRate(double baseRate) {
		this.BaseRate = baseRate;
	}

	public String getBaseRateType() {
		return BaseRateType;
	}

	public void setBaseRateType(String baseRateType) {
		this.BaseRateType = baseRateType;
	}

	public String getBatchPaymentFlag() {
		return BatchPaymentFlag;
	}

	public void setBatchPaymentFlag(String batchPaymentFlag) {
		this.BatchPaymentFlag = batchPaymentFlag;
	}

	public String getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(String beginDate) {
		this.BeginDate = beginDate;
	}

	public String getBusinessKind() {
		return BusinessKind;
	}

	public void setBusinessKind(String businessKind) {
		this.BusinessKind = businessKind;
	}

	public String getBusinessSubType() {
		return BusinessSubType;
	}

	public void setBusinessSubType(String businessSubType) {
		this.BusinessSubType = businessSubType;
	}

	public double getBusinessSum() {
		return BusinessSum;
	}

	public void setBusinessSum(double businessSum) {
		this.BusinessSum = businessSum;
	}

	public String getBusinessType() {
		return BusinessType;
	}

	public void setBusinessType(String businessType) {
		this.BusinessType = businessType;
	}

	public int getCTerm() {
		return CTerm;
	}

	public void setCTerm(int cTerm) {
		this.CTerm = cTerm;
	}

	public String getCalcDayInteDate() {
		return CalcDayInteDate;
	}

	public void setCalcDayInteDate(String calcDayInteDate) {
		this.CalcDayInteDate = calcDayInteDate;
	}

	public String getCalcMaturityDate() {
		return CalcMaturityDate;
	}

	public void setCalcMaturityDate(String calcMaturityDate) {
		this.CalcMaturityDate = calcMaturityDate;
	}

	public double getCdFee() {
		return CdFee;
	}

	public void setCdFee(double cdFee) {
		this.CdFee = cdFee;
	}

	public String getCommonFlag() {
		return CommonFlag;
	}

	public void setCommonFlag(String commonFlag) {
		this.CommonFlag = commonFlag;
	}

	public String getContractSerialNo() {
		return ContractSerialNo;
	}

	public void setContractSerialNo(String contractSerialNo) {
		this.ContractSerialNo = contractSerialNo;
	}

	public String getCorpFineFlag() {
		return CorpFineFlag;
	}

	public void setCorpFineFlag(String corpFineFlag) {
		this.CorpFineFlag = corpFineFlag;
	}

	public String getCurDate() {
		return CurDate;
	}

	public void setCurDate(String curDate) {
		this.CurDate = curDate;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		this.Currency = currency;
	}

	public double getCurrentBalance() {
		return CurrentBalance;
	}

	public void setCurrentBalance(double currentBalance) {
		this.CurrentBalance = currentBalance;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		this.CustomerID = customerID;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		this.CustomerName = customerName;
	}

	public String getCustomerType() {
		return CustomerType;
	}

	public void setCustomerType(String customerType) {
		this.CustomerType = customerType;
	}

	public String getDeDuctAccNo() {
		return DeDuctAccNo;
	}

	public void setDeDuctAccNo(String deDuctAccNo) {
		this.DeDuctAccNo = deDuctAccNo;
	}

	public String getDeDuctAccNo1() {
		return DeDuctAccNo1;
	}

	public void setDeDuctAccNo1(String deDuctAccNo1) {
		this.DeDuctAccNo1 = deDuctAccNo1;
	}

	public String getDeDuctAccNo2() {
		return DeDuctAccNo2;
	}

	public void setDeDuctAccNo2(String deDuctAccNo2) {
		this.DeDuctAccNo2 = deDuctAccNo2;
	}

	public String getDeductBankFlag() {
		return DeductBankFlag;
	}

	public void setDeductBankFlag(String deductBankFlag) {
		this.DeductBankFlag = deductBankFlag;
	}

	public double getDefaultBalance() {
		return DefaultBalance;
	}

	public void setDefaultBalance(double defaultBalance) {
		this.DefaultBalance = defaultBalance;
	}

	public String getDisDate() {
		return DisDate;
	}

	public void setDisDate(String disDate) {
		this.DisDate = disDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		this.EndDate = endDate;
	}

	public double getExecuteRate() {
		return ExecuteRate;
	}

	public void setExecuteRate(double executeRate) {
		this.ExecuteRate = executeRate;
	}

	public double getFeeCorpValue() {
		return FeeCorpValue;
	}

	public void setFeeCorpValue(double feeCorpValue) {
		this.FeeCorpValue = feeCorpValue;
	}

	public double getFeeTolValue() {
		return FeeTolValue;
	}

	public void setFeeTolValue(double feeTolValue) {
		this.FeeTolValue = feeTolValue;
	}

	public double getFineRate() {
		return FineRate;
	}

	public void setFineRate(double fineRate) {
		this.FineRate = fineRate;
	}

	public String getFineRateCode() {
		return FineRateCode;
	}

	public void setFineRateCode(String fineRateCode) {
		this.FineRateCode = fineRateCode;
	}

	public double getFineRateFloat() {
		return FineRateFloat;
	}

	public void setFineRateFloat(double fineRateFloat) {
		this.FineRateFloat = fineRateFloat;
	}

	public String getFineRateFloatType() {
		return FineRateFloatType;
	}

	public void setFineRateFloatType(String fineRateFloatType) {
		this.FineRateFloatType = fineRateFloatType;
	}

	public String getFineRateMode() {
		return FineRateMode;
	}

	public void setFineRateMode(String fineRateMode) {
		this.FineRateMode = fineRateMode;
	}

	public String getFineRateType() {
		return FineRateType;
	}

	public void setFineRateType(String fineRateType) {
		this.FineRateType = fineRateType;
	}

	public String getFinishDate() {
		return FinishDate;
	}

	public void setFinishDate(String finishDate) {
		this.FinishDate = finishDate;
	}

	public double getGainAmount() {
		return GainAmount;
	}

	public void setGainAmount(double gainAmount) {
		this.GainAmount = gainAmount;
	}

	public int getGainCyc() {
		return GainCyc;
	}

	public void setGainCyc(int gainCyc) {
		this.GainCyc = gainCyc;
	}

	public int getGracePeriod() {
		return GracePeriod;
	}

	public void setGracePeriod(int gracePeriod) {
		this.GracePeriod = gracePeriod;
	}

	public String getGracePeriodCode() {
		return GracePeriodCode;
	}

	public void setGracePeriodCode(String gracePeriodCode) {
		this.GracePeriodCode = gracePeriodCode;
	}

	public double getGuaranteeFee() {
		return GuaranteeFee;
	}

	public void setGuaranteeFee(double guaranteeFee) {
		this.GuaranteeFee = guaranteeFee;
	}

	public double getHoldBalance() {
		return HoldBalance;
	}

	public void setHoldBalance(double holdBalance) {
		this.HoldBalance = holdBalance;
	}

	public double getInteBase() {
		return InteBase;
	}

	public void setInteBase(double inteBase) {
		this.InteBase = inteBase;
	}

	public String getInteFineFlag() {
		return InteFineFlag;
	}

	public void setInteFineFlag(String inteFineFlag) {
		this.InteFineFlag = inteFineFlag;
	}

	public double getIrrRate() {
		return IrrRate;
	}

	public void setIrrRate(double irrRate) {
		this.IrrRate = irrRate;
	}

	public double getIrrYearRate() {
		return IrrYearRate;
	}

	public void setIrrYearRate(double irrYearRate) {
		this.IrrYearRate = irrYearRate;
	}

	public String getLastInteDate() {
		return LastInteDate;
	}

	public void setLastInteDate(String lastInteDate) {
		this.LastInteDate = lastInteDate;
	}

	public int getLastTerm() {
		return LastTerm;
	}

	public void setLastTerm(int lastTerm) {
		this.LastTerm = lastTerm;
	}

	public String getLineID() {
		return LineID;
	}

	public void setLineID(String lineID) {
		this.LineID = lineID;
	}

	public String getLoanAccNo() {
		return LoanAccNo;
	}

	public void setLoanAccNo(String loanAccNo) {
		this.LoanAccNo = loanAccNo;
	}

	public String getLoanStatus() {
		return LoanStatus;
	}

	public void setLoanStatus(String loanStatus) {
		this.LoanStatus = loanStatus;
	}

	public int getLoanTerm() {
		return LoanTerm;
	}

	public void setLoanTerm(int loanTerm) {
		this.LoanTerm = loanTerm;
	}

	public String getMainReturnType() {
		return MainReturnType;
	}

	public void setMainReturnType(String mainReturnType) {
		this.MainReturnType = mainReturnType;
	}

	public String getMaturityDate() {
		return MaturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		this.MaturityDate = maturityDate;
	}

	public String getMonthEndFlag() {
		return MonthEndFlag;
	}

	public void setMonthEndFlag(String monthEndFlag) {
		this.MonthEndFlag = monthEndFlag;
	}

	public double getMonthPay() {
		return MonthPay;
	}

	public void setMonthPay(double monthPay) {
		this.MonthPay = monthPay;
	}

	public String getNewOrgID() {
		return NewOrgID;
	}

	public void setNewOrgID(String newOrgID) {
		this.NewOrgID = newOrgID;
	}

	public String getNextPayDate() {
		return NextPayDate;
	}

	public void setNextPayDate(String nextPayDate) {
		this.NextPayDate = nextPayDate;
	}

	public double getNormalBalance() {
		return NormalBalance;
	}

	public void setNormalBalance(double normalBalance) {
		this.NormalBalance = normalBalance;
	}

	public String getObjectType() {
		return ObjectType;
	}

	public void setObjectType(String objectType) {
		this.ObjectType = objectType;
	}

	public String getOccupyFlag() {
		return OccupyFlag;
	}

	public void setOccupyFlag(String occupyFlag) {
		this.OccupyFlag = occupyFlag;
	}

	public String getOrgID() {
		return OrgID;
	}

	public void setOrgID(String orgID) {
		this.OrgID = orgID;
	}

	public double getOverDueBalance() {
		return OverDueBalance;
	}

	public void setOverDueBalance(double overDueBalance) {
		this.OverDueBalance = overDueBalance;
	}

	public double getOverLoanSum() {
		return OverLoanSum;
	}

	public void setOverLoanSum(double overLoanSum) {
		this.OverLoanSum = overLoanSum;
	}

	public String getPartnerName() {
		return PartnerName;
	}

	public void setPartnerName(String partnerName) {
		this.PartnerName = partnerName;
	}

	public double getPayAmount1() {
		return PayAmount1;
	}

	public void setPayAmount1(double payAmount1) {
		this.PayAmount1 = payAmount1;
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

	public double getPayMoney() {
		return PayMoney;
	}

	public void setPayMoney(double payMoney) {
		this.PayMoney = payMoney;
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

	public double getPeriodAmount1() {
		return PeriodAmount1;
	}

	public void setPeriodAmount1(double periodAmount1) {
		this.PeriodAmount1 = periodAmount1;
	}

	public double getPeriodInte() {
		return PeriodInte;
	}

	public void setPeriodInte(double periodInte) {
		this.PeriodInte = periodInte;
	}

	public double getPeriodInteBase() {
		return PeriodInteBase;
	}

	public void setPeriodInteBase(double periodInteBase) {
		this.PeriodInteBase = periodInteBase;
	}

	public String getPurpose() {
		return Purpose;
	}

	public void setPurpose(String purpose) {
		this.Purpose = purpose;
	}

	public String getPutOutDate() {
		return PutOutDate;
	}

	public void setPutOutDate(String putOutDate) {
		this.PutOutDate = putOutDate;
	}

	public int getPutOutDay() {
		return PutOutDay;
	}

	public void setPutOutDay(int putOutDay) {
		this.PutOutDay = putOutDay;
	}

	public String getPutOutNo() {
		return PutOutNo;
	}

	public void setPutOutNo(String putOutNo) {
		this.PutOutNo = putOutNo;
	}

	public double getPutOutRate() {
		return PutOutRate;
	}

	public void setPutOutRate(double putOutRate) {
		this.PutOutRate = putOutRate;
	}

	public String getQQD_ZX_MONTHS() {
		return QQD_ZX_MONTHS;
	}

	public void setQQD_ZX_MONTHS(String qQD_ZX_MONTHS) {
		this.QQD_ZX_MONTHS = qQD_ZX_MONTHS;
	}

	public String getRateAdjustType() {
		return RateAdjustType;
	}

	public void setRateAdjustType(String rateAdjustType) {
		this.RateAdjustType = rateAdjustType;
	}

	public String getRateAlterDate() {
		return RateAlterDate;
	}

	public void setRateAlterDate(String rateAlterDate) {
		this.RateAlterDate = rateAlterDate;
	}

	public String getRateCode() {
		return RateCode;
	}

	public void setRateCode(String rateCode) {
		this.RateCode = rateCode;
	}

	public double getRateFloat() {
		return RateFloat;
	}

	public void setRateFloat(double rateFloat) {
		this.RateFloat = rateFloat;
	}

	public String getRateFloatFlag() {
		return RateFloatFlag;
	}

	public void setRateFloatFlag(String rateFloatFlag) {
		this.RateFloatFlag = rateFloatFlag;
	}

	public String getRateFloatType() {
		return RateFloatType;
	}

	public void setRateFloatType(String rateFloatType) {
		this.RateFloatType = rateFloatType;
	}

	public String getRateMode() {
		return RateMode;
	}

	public void setRateMode(String rateMode) {
		this.RateMode = rateMode;
	}

	public String getRealMaturityDate() {
		return RealMaturityDate;
	}

	public void setRealMaturityDate(String realMaturityDate) {
		this.RealMaturityDate = realMaturityDate;
	}

	public String getReturnChannel() {
		return ReturnChannel;
	}

	public void setReturnChannel(String returnChannel) {
		this.ReturnChannel = returnChannel;
	}

	public String getReturnPeriod() {
		return ReturnPeriod;
	}

	public void setReturnPeriod(String returnPeriod) {
		this.ReturnPeriod = returnPeriod;
	}

	public String getReturnType() {
		return ReturnType;
	}

	public void setReturnType(String returnType) {
		this.ReturnType = returnType;
	}

	public int getSCTerm() {
		return SCTerm;
	}

	public void setSCTerm(int sCTerm) {
		this.SCTerm = sCTerm;
	}

	public int getSTerm() {
		return STerm;
	}

	public void setSTerm(int sTerm) {
		this.STerm = sTerm;
	}

	public String getSubjectMonitor() {
		return SubjectMonitor;
	}

	public void setSubjectMonitor(String subjectMonitor) {
		this.SubjectMonitor = subjectMonitor;
	}

	public String getTopBusinessType() {
		return TopBusinessType;
	}

	public void setTopBusinessType(String topBusinessType) {
		this.TopBusinessType = topBusinessType;
	}

	public String getTransModle() {
		return TransModle;
	}

	public void setTransModle(String transModle) {
		this.TransModle = transModle;
	}

	public String getTransSerialNo() {
		return TransSerialNo;
	}

	public void setTransSerialNo(String transSerialNo) {
		this.TransSerialNo = transSerialNo;
	}

	public double getTransferActualLoanInte() {
		return TransferActualLoanInte;
	}

	public void setTransferActualLoanInte(double transferActualLoanInte) {
		this.TransferActualLoanInte = transferActualLoanInte;
	}

	public String getTransferBankAccountIn() {
		return TransferBankAccountIn;
	}

	public void setTransferBankAccountIn(String transferBankAccountIn) {
		this.TransferBankAccountIn = transferBankAccountIn;
	}

	public String getTransferBankAccountOut() {
		return TransferBankAccountOut;
	}

	public void setTransferBankAccountOut(String transferBankAccountOut) {
		this.TransferBankAccountOut = transferBankAccountOut;
	}

	public String getTransferContractNo() {
		return TransferContractNo;
	}

	public void setTransferContractNo(String transferContractNo) {
		this.TransferContractNo = transferContractNo;
	}

	public String getTransferOrgID() {
		return TransferOrgID;
	}

	public void setTransferOrgID(String transferOrgID) {
		this.TransferOrgID = transferOrgID;
	}

	public double getTransferPayLoanInte() {
		return TransferPayLoanInte;
	}

	public void setTransferPayLoanInte(double transferPayLoanInte) {
		this.TransferPayLoanInte = transferPayLoanInte;
	}

	public int getTransferSterm() {
		return TransferSterm;
	}

	public void setTransferSterm(int transferSterm) {
		this.TransferSterm = transferSterm;
	}

	public String getTrustAccNo() {
		return TrustAccNo;
	}

	public void setTrustAccNo(String trustAccNo) {
		this.TrustAccNo = trustAccNo;
	}

	public String getUpDateDate() {
		return UpDateDate;
	}

	public void setUpDateDate(String upDateDate) {
		this.UpDateDate = upDateDate;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID;
	}

	public double getXYDFee() {
		return XYDFee;
	}

	public void setXYDFee(double xYDFee) {
		this.XYDFee = xYDFee;
	}

}
