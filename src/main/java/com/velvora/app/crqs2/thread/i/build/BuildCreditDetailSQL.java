/*
 * Turns the credit-detail part of a report message into SQL statement strings, one per record, by
 * walking each nested collection and passing a column-name list, a value list and a table name to
 * SQLBuilder.buildISQL. buildSQL first stores the caller's output list and builder in inherited
 * fields that every helper appends to, so it must run before any helper. Six top-level sections
 * are walked in a fixed order. For loans, both card kinds and guarantee summaries, each item's row
 * is followed at once by rows for its sub-records, which repeat the parent's ItemNo and add their
 * own ItemNo2. Every section and sub-record call sits in its own try block with an empty catch, so
 * a failure drops only that part while statements already added stay in the list.
 */
package com.velvora.app.crqs2.thread.i.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.four.OverdueRecord;
import com.velvora.app.crqs2.i.bean.one.CreditDetail;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.AwardCreditInfoParent;
import com.velvora.app.crqs2.i.bean.three.BankIlluminateParent;
import com.velvora.app.crqs2.i.bean.three.ContractInfo;
import com.velvora.app.crqs2.i.bean.three.CurrAccountInfo;
import com.velvora.app.crqs2.i.bean.three.CurrOverdueParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.i.bean.three.Guarantee;
import com.velvora.app.crqs2.i.bean.three.Latest5YearOverdueRecordParent;
import com.velvora.app.crqs2.i.bean.three.PaymentStateParent;
import com.velvora.app.crqs2.i.bean.three.RepayInfoParent;
import com.velvora.app.crqs2.i.bean.three.SpecialTradeParent;
import com.velvora.app.crqs2.i.bean.two.AssetDisposition;
import com.velvora.app.crqs2.i.bean.two.AssurerRepay;
import com.velvora.app.crqs2.i.bean.two.GuaranteeInfo;
import com.velvora.app.crqs2.i.bean.two.Loan;
import com.velvora.app.crqs2.i.bean.two.Loancard;
import com.velvora.app.crqs2.i.bean.two.StandardLoancard;
import com.velvora.app.crqs2.thread.build.DefaultSQLBuild;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Declares no fields of its own: list and sqlBuilder come from DefaultSQLBuild, and each buildSQL
 * call overwrites them, so every helper writes to whichever list the latest call supplied.
 */
public class BuildCreditDetailSQL extends DefaultSQLBuild{

	/**
	 * Returns nothing; output is appended to the caller's list, after anything the list already
	 * holds. Sections run in the order below, so all asset disposition rows come first and
	 * guarantee rows come last.
	 */
	public void buildSQL(IReportMessage msg, List<String> list, SQLBuilder sqlBuilder) {
		// The helpers read these two fields and take no builder or list parameters, so both must
		// be assigned before the first helper is called.
		this.list = list;
		this.sqlBuilder = sqlBuilder;
		/**
		 * 信用记录明细
		 */
		CreditDetail creditDetail = msg.getCreditDetail();
		/**
		 * 资产处置信息 
		 */
		try {
			// If creditDetail is null, the first getter call in each helper throws
			// NullPointerException and the empty catch discards it, so buildSQL returns with
			// nothing added and no error reported.
			getICRP_ADPT(creditDetail);
		} catch (Exception e) {}
		/**
		 * 为他人担保发放的贷款逾期信息
		 */
		try {
			// Each section has its own try block, so a failure in the asset disposition rows does
			// not stop this section or any that follow.
			getICRP_AssurerRepay(creditDetail);
		} catch (Exception e) {}
		
		/**
		 * 贷款信息概要
		 */
		try {
			// Besides its own rows, this section writes nine child tables per loan, so it produces
			// most of the statements when loans are present.
			getICRP_Loan(creditDetail);
		} catch (Exception e) {}
		
		/**
		 * 贷记卡信息概要
		 */
		try {
			// Writes one ICRP_loancard row per card plus nine child tables, in the same pattern as
			// the loan section.
			getICRP_loancard(creditDetail);
		} catch (Exception e) {}
		
		/**
		 * 准贷记卡信息 概要
		 */
		try {
			// Same shape as the card section above, writing to tables prefixed ICRP_slcard.
			getICRP_slcard(creditDetail);
		} catch (Exception e) {}
		
		/**
		 * 担保人在其他银行的担保信息汇总
		 */
		try {
			// Last section; each summary row is followed by its individual guarantee rows.
			getICRP_GuaranteeInfo(creditDetail);
		} catch (Exception e) {}
	}

	/**
	 * 资产处置
	 * @param creditDetail
	 */
	private void getICRP_ADPT(CreditDetail creditDetail) {
		// A null list makes iterator() throw NullPointerException, which buildSQL catches, so this
		// table gets no rows. An empty list also gives none, without any exception.
		List<AssetDisposition> assetDispositions = creditDetail.getAssetDisposition();
		Iterator<AssetDisposition> iter = assetDispositions.iterator();
		// ItemNo numbers items by their position in the list, starting at 1, so the third record
		// is written with ItemNo "3". The counter is local, so it restarts at 1 on every call.
		int num = 1;
		while (iter.hasNext()) {
			AssetDisposition assetDisposition = iter.next();
			// The column names in columns and the values are paired by position. A column must be
			// added or removed at the same index in both lists.
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Balance");
			columns.add("ReceiveTime");
			columns.add("LatestRepayDate");
			columns.add("Money");
			columns.add("Organname");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			// Numeric getters go through String.valueOf, so every entry in values is a String. Text
			// getters are added exactly as they return.
			values.add(String.valueOf(assetDisposition.getBalance()));
			values.add(assetDisposition.getReceiveTime());
			values.add(assetDisposition.getLatestRepayDate());
			values.add(String.valueOf(assetDisposition.getMoney()));
			values.add(assetDisposition.getOrganname());
			// Each statement is appended as soon as it is built. If a later item throws, for
			// example a null element failing on getBalance, the earlier statements stay in list
			// and the remaining items are skipped.
			list.add(sqlBuilder.buildISQL("ICRP_ADPT", columns, values));
			num++;
		}
	}
	
	/**
	 * 为他人担保发放的贷款逾期信息
	 * @param creditDetail
	 */
	private void getICRP_AssurerRepay(CreditDetail creditDetail) {
		List<AssurerRepay> assurerRepays = creditDetail.getAssurerRepay();
		Iterator<AssurerRepay> iter = assurerRepays.iterator();
		int num = 1;
		while (iter.hasNext()) {
			AssurerRepay assurerRepay = iter.next();
			// Same six-column layout as the disposition table, except LatestAssurerRepayDate sits
			// in the third position. Its value is added third as well, so the two lists stay
			// aligned.
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Balance");
			columns.add("LatestAssurerRepayDate");
			columns.add("LatestRepayDate");
			columns.add("Money");
			columns.add("Organname");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(assurerRepay.getBalance()));
			values.add(assurerRepay.getLatestAssurerRepayDate());
			values.add(assurerRepay.getLatestRepayDate());
			values.add(String.valueOf(assurerRepay.getMoney()));
			values.add(assurerRepay.getOrganname());
			list.add(sqlBuilder.buildISQL("ICRP_AssurerRepay", columns, values));
			num++;
		}
	}
	
	/**
	 * 贷款信息概要
	 * @param creditDetail
	 */
	private void getICRP_Loan(CreditDetail creditDetail) {
		// A null element in this list throws on getCue, and the exception ends the whole loop.
		// Unlike a failure in a child builder, it also skips every loan after it.
		List<Loan> Loans = creditDetail.getLoan();
		Iterator<Loan> iter = Loans.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Loan loan = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Cue");
			columns.add("State");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(loan.getCue());
			values.add(loan.getState());
			// The loan's own row is added before its sub-records. In list, each loan row is
			// therefore followed by all of its child rows before the next loan's row appears.
			list.add(sqlBuilder.buildISQL("ICRP_Loan", columns, values));
			
		try {
			// Every child builder receives this loan's num and writes it as ItemNo. That number
			// ties child rows to the parent row: all rows for the second loan carry ItemNo "2".
			getICRP_loan_CI(loan,num);
		} catch (Exception e) {}
		try {
			// Separate try blocks mean a missing piece, such as a null current-account object,
			// skips only that one table. The remaining child builders still run for the same loan.
			getICRP_loan_CAI(loan,num);
		} catch (Exception e) {}
		try {
			getICRP_loan_COD(loan,num);
		} catch (Exception e) {}
		try {
			getICRP_loan_L24MPS(loan,num);
		} catch (Exception e) {}
		try {
			getICRP_loan_L5YOR(loan,num);
		} catch (Exception e) {}
		try {
			getICRP_loan_SCT(loan,num);
		} catch (Exception e) {}
		try {
			getICRP_loan_BIU(loan,num);
		} catch (Exception e) {}
		try {
			getICRP_loan_DSI(loan,num);
		} catch (Exception e) {}
		try {
			getICRP_loan_ACI(loan,num);
		} catch (Exception e) {}
			// num advances even when every child builder failed, so ItemNo in ICRP_Loan and in all
			// child tables always matches the loan's position in the list.
			num++;
		}
	}
	
	  /**
	   * 合同信息
	   * @param loan
	   * @param num
	   */
	private void getICRP_loan_CI(Loan loan,int num) {
		// Writes exactly one row per loan. If ContractInfo is null, the first getter throws before
		// anything is added, and the caller drops the exception.
		ContractInfo contractInfo = loan.getContractInfo();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("Account");
		columns.add("CreditLimitAmount");
		columns.add("Currency");
		columns.add("EndDate");
		columns.add("FinanceOrg");
		columns.add("FinanceType");
		columns.add("GuaranteeType");
		columns.add("OpenDate");
		columns.add("PaymentCyc");
		columns.add("PaymentRating");
		columns.add("Type");
		List<String> values = new LinkedList<String>();
		// ItemNo here is the loan's number passed in, not a counter of its own, because a loan has
		// only one contract row.
		values.add(String.valueOf(num));
		values.add(contractInfo.getAccount());
		values.add(String.valueOf(contractInfo.getCreditLimitAmount()));
		values.add(contractInfo.getCurrency());
		values.add(contractInfo.getEndDate());
		values.add(contractInfo.getFinanceOrg());
		values.add(contractInfo.getFinanceType());
		values.add(contractInfo.getGuaranteeType());
		values.add(contractInfo.getOpenDate());
		values.add(contractInfo.getPaymentCyc());
		values.add(contractInfo.getPaymentRating());
		values.add(contractInfo.getType());
		list.add(sqlBuilder.buildISQL("ICRP_loan_CI", columns, values));
	}
	/** 
	 * 当前账户信息
	 */
	private void getICRP_loan_CAI(Loan loan, int num) {
		// Ten columns. Each values.add must stay at the same index as its column: RemainPaymentCyc
		// is second in both lists, and Balance is fourth.
		CurrAccountInfo currAccountInfo = loan.getCurrAccountInfo();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("RemainPaymentCyc");
		columns.add("ActualPaymentAmount");
		columns.add("Balance");
		columns.add("Class5State");
		columns.add("RecentPayDate");
		columns.add("ScheduledPaymentAmount");
		columns.add("ScheduledPaymentDate");
		columns.add("StateEndDate");
		columns.add("StateEndMonth");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(currAccountInfo.getRemainPaymentCyc()));
		values.add(String.valueOf(currAccountInfo.getActualPaymentAmount()));
		values.add(String.valueOf(currAccountInfo.getBalance()));
		values.add(currAccountInfo.getClass5State());
		values.add(currAccountInfo.getRecentPayDate());
		values.add(String.valueOf(currAccountInfo.getScheduledPaymentAmount()));
		values.add(currAccountInfo.getScheduledPaymentDate());
		values.add(currAccountInfo.getStateEndDate());
		values.add(currAccountInfo.getStateEndMonth());
		list.add(sqlBuilder.buildISQL("ICRP_loan_CAI", columns, values));
		
	}
	/**
	 * 当前逾期信息
	 */
	private void getICRP_loan_COD(Loan loan, int num) {
		// The layout matches getICRP_lcard_COD and getICRP_slcard_COD, but they share no code. A
		// column change made here is not carried over to those tables.
		CurrOverdueParent currOverdue = loan.getCurrOverdue();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("CurrOverdueAmount");
		columns.add("CurrOverdueCyc");
		columns.add("Overdue31To60Amount");
		columns.add("Overdue61To90Amount");
		columns.add("Overdue91To180Amount");
		columns.add("OverdueOver180Amount");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		values.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		values.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		values.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		values.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		values.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(sqlBuilder.buildISQL("ICRP_loan_COD", columns, values));
	}
   /**
    * 最近24个月还款状态
    */
	private void getICRP_loan_L24MPS(Loan loan, int num) {
		// State goes through String.valueOf, while Latest24State is added as the getter returns
		// it. Both occupy their own columns, at the fourth and fifth value positions.
		PaymentStateParent latest24MonthPaymentState = loan.getLatest24MonthPaymentState();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		columns.add("Latest24State");
		columns.add("State");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(latest24MonthPaymentState.getBeginMonth());
		values.add(latest24MonthPaymentState.getEndMonth());
		values.add(latest24MonthPaymentState.getLatest24State());
		values.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(sqlBuilder.buildISQL("ICRP_loan_L24MPS", columns, values));
	}
    /**
     * 最近5年内有逾期或违约记录
     */
	private void getICRP_loan_L5YOR(Loan loan, int num) {
		// The period row and its overdue records come from the same object, so a null object
		// throws on getBeginMonth. In that case neither the period row nor any record row is
		// written.
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = loan.getLatest5YearOverdueRecord();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(latest5YearOverdueRecord.getBeginMonth());
		values.add(latest5YearOverdueRecord.getEndMonth());
		// The period row is added before the records are walked. If walking the records then
		// fails, only the ODR rows are lost.
		list.add(sqlBuilder.buildISQL("ICRP_loan_L5YOR", columns, values));
		/**
		 * OverdueRecord
		 */
		try {
			// Passes the loan's num rather than a new counter, so each ODR row carries the loan's
			// ItemNo. The record's own position goes into ItemNo2.
			getICRP_loan_ODR(latest5YearOverdueRecord,num);
		} catch (Exception e) {}
	}
	
	/**
	 * Called only from getICRP_loan_L5YOR, after that method has already used the same object, so
	 * the parent passed here is never null.
	 */
	private void getICRP_loan_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord, int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		// num2 restarts at 1 for each loan. If the first loan has two records and the second has
		// three, the rows are written with (ItemNo, ItemNo2) pairs (1,1), (1,2), (2,1), (2,2) and
		// (2,3).
		int num2 = 1;
		while (iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("LastMonths");
			columns.add("Amount");
			columns.add("Month");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(overdueRecord.getLastMonths()));
			values.add(String.valueOf(overdueRecord.getAmount()));
			values.add(overdueRecord.getMonth());
			list.add(sqlBuilder.buildISQL("ICRP_loan_ODR", columns, values));
			num2++;
		}
	}
	/**
	 * 特殊交易类信息
	 * @param loan
	 * @param num
	 */
	private void getICRP_loan_SCT(Loan loan, int num) {
		// Writes zero or more rows per loan. The table name ends in SCT here, while the card
		// versions write the same seven columns to tables ending in SLT.
		List<SpecialTradeParent> specialTrades = loan.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("ChangingMonths");
			columns.add("ChangingAmount");
			columns.add("Content");
			columns.add("GetTime");
			columns.add("Type");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(specialTrade.getChangingMonths()));
			values.add(String.valueOf(specialTrade.getChangingAmount()));
			values.add(specialTrade.getContent());
			values.add(specialTrade.getGetTime());
			values.add(specialTrade.getType());
			list.add(sqlBuilder.buildISQL("ICRP_loan_SCT", columns, values));
			num2++;
		}
	}
	
	
	
	/**
	 * 银行说明信息
	 * @param loan
	 * @param num
	 */
	private void getICRP_loan_BIU(Loan loan, int num) {
		// Uses the same two-key pattern as the overdue records. A loan with no bank notes adds
		// nothing, and the next child builder still runs.
		List<BankIlluminateParent> bankIlluminates = loan.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(bankIlluminate.getContent());
			values.add(bankIlluminate.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_loan_BIU", columns, values));
			num2++;
		}
	}
	
	/**
	 * 异议标注信息
	 */
	private void getICRP_loan_DSI(Loan loan, int num) {
		// Same four columns as the bank-note and announcement tables; only the source list and the
		// table name differ.
		List<Dissent> dissentInfos = loan.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(dissentInfo.getContent());
			values.add(dissentInfo.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_loan_DSI", columns, values));
			num2++;
		}
	}

	/**
	 * 声明信息
	 * @param loan
	 * @param num
	 */
	private void getICRP_loan_ACI(Loan loan, int num) {
		// For loans, ICRP_loan_ACI holds the rows from getAnnounceInfo. For both card kinds, ACI
		// names the award-credit table and announcements go to AUI, so suffixes cannot be copied
		// between families unchanged.
		List<AnnounceParent> announceInfos = loan.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_loan_ACI", columns, values));
			num2++;
		}
	}

	/**
	 * 贷记卡信息
	 * @param creditDetail
	 */
	private void getICRP_loancard(CreditDetail creditDetail) {
		// A null element throws on getCue and ends the loop, skipping that card and every card
		// after it, including their child rows.
		List<Loancard> loancards = creditDetail.getLoancard();
		Iterator<Loancard> iter = loancards.iterator();
		int num = 1;
		while (iter.hasNext()) {
			Loancard loancard = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Cue");
			columns.add("State");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(loancard.getCue());
			values.add(loancard.getState());
			list.add(sqlBuilder.buildISQL("ICRP_loancard", columns, values));
			/**
			 *  授信协议信息 
			 */
		try {
			// The nine child builders run in the same order as for loans. The first two read
			// award-credit and repayment objects instead of contract and current-account objects.
			getICRP_lcard_ACI(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_RAI(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_COD(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_L24MPS(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_L5YOR(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_SLT(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_BIU(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_DSI(loancard,num);
		} catch (Exception e) {}
		try {
			getICRP_lcard_AUI(loancard,num);
		} catch (Exception e) {}
			// num advances regardless of child failures, keeping the card's ItemNo aligned across
			// ICRP_loancard and its child tables.
			num++;
		}
	}
	
	
	/**
	 * 授信协议信息
	 * @param loancard
	 * @param num
	 */
	private void getICRP_lcard_ACI(Loancard loancard, int num) {
		// Eight columns: the loan contract layout without EndDate, PaymentCyc, PaymentRating and
		// Type.
		AwardCreditInfoParent awardCreditInfo = loancard.getAwardCreditInfo();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("Account");
		columns.add("CreditLimitAmount");
		columns.add("Currency");
		columns.add("FinanceOrg");
		columns.add("FinanceType");
		columns.add("GuaranteeType");
		columns.add("OpenDate");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(awardCreditInfo.getAccount());
		values.add(String.valueOf(awardCreditInfo.getCreditLimitAmount()));
		values.add(awardCreditInfo.getCurrency());
		values.add(awardCreditInfo.getFinanceOrg());
		values.add(awardCreditInfo.getFinanceType());
		values.add(awardCreditInfo.getGuaranteeType());
		values.add(awardCreditInfo.getOpenDate());
		list.add(sqlBuilder.buildISQL("ICRP_lcard_ACI", columns, values));
	}

	/**
	 * 还款信息
	 * @param loancard
	 * @param num
	 */
	private void getICRP_lcard_RAI(Loancard loancard, int num) {
		// One row per card, keyed by the card's num. A null repayment object throws on its first
		// getter before the row is added.
		RepayInfoParent RepayInfo = loancard.getRepayInfo();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("ActualPaymentAmount");
		columns.add("Latest6MonthUsedAvgAmount");
		columns.add("RecentPayDate");
		columns.add("ScheduledPaymentAmount");
		columns.add("ScheduledPaymentDate");
		columns.add("ShareCreditLimitAmount");
		columns.add("StateEndDate");
		columns.add("StateEndMonth");
		columns.add("UsedCreditLimitAmount");
		columns.add("UsedHighestAmount");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(RepayInfo.getActualPaymentAmount()));
		values.add(String.valueOf(RepayInfo.getLatest6MonthUsedAvgAmount()));
		values.add(RepayInfo.getRecentPayDate());
		values.add(String.valueOf(RepayInfo.getScheduledPaymentAmount()));
		values.add(RepayInfo.getScheduledPaymentDate());
		values.add(String.valueOf(RepayInfo.getShareCreditLimitAmount()));
		values.add(RepayInfo.getStateEndDate());
		values.add(RepayInfo.getStateEndMonth());
		values.add(String.valueOf(RepayInfo.getUsedCreditLimitAmount()));
		values.add(String.valueOf(RepayInfo.getUsedHighestAmount()));
		list.add(sqlBuilder.buildISQL("ICRP_lcard_RAI", columns, values));
	}

	/**
	 * 当前逾期信息
	 */
	private void getICRP_lcard_COD(Loancard loancard, int num) {
		// Identical to the loan version apart from the source card and the ICRP_lcard_COD table
		// name.
		CurrOverdueParent currOverdue = loancard.getCurrOverdue();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("CurrOverdueAmount");
		columns.add("CurrOverdueCyc");
		columns.add("Overdue31To60Amount");
		columns.add("Overdue61To90Amount");
		columns.add("Overdue91To180Amount");
		columns.add("OverdueOver180Amount");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		values.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		values.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		values.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		values.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		values.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(sqlBuilder.buildISQL("ICRP_lcard_COD", columns, values));
	}
   /**
    * 最近24个月还款状态
    */
	private void getICRP_lcard_L24MPS(Loancard loancard, int num) {
		// The payment-state row is keyed only by the card's ItemNo, since each card has one such
		// object.
		PaymentStateParent latest24MonthPaymentState = loancard.getLatest24MonthPaymentState();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		columns.add("Latest24State");
		columns.add("State");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(latest24MonthPaymentState.getBeginMonth());
		values.add(latest24MonthPaymentState.getEndMonth());
		values.add(latest24MonthPaymentState.getLatest24State());
		values.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(sqlBuilder.buildISQL("ICRP_lcard_L24MPS", columns, values));
	}
    /**
     * 最近5年内有逾期或违约记录
     */
	private void getICRP_lcard_L5YOR(Loancard loancard, int num) {
		// As with loans, the period row is written first, and a null object prevents both the
		// period row and the record rows.
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = loancard.getLatest5YearOverdueRecord();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(latest5YearOverdueRecord.getBeginMonth());
		values.add(latest5YearOverdueRecord.getEndMonth());
		list.add(sqlBuilder.buildISQL("ICRP_lcard_L5YOR", columns, values));
		/**
		 * OverdueRecord
		 */
		try {
			// The card's num becomes ItemNo in every overdue record row, while num2 inside the
			// callee supplies ItemNo2.
			getICRP_lcard_ODR(latest5YearOverdueRecord,num);
		} catch (Exception e) {}
	}
	
	private void getICRP_lcard_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord, int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		// Restarts at 1 for each card, so ItemNo2 numbers records within one card only.
		int num2 = 1;
		while (iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("LastMonths");
			columns.add("Amount");
			columns.add("Month");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(overdueRecord.getLastMonths()));
			values.add(String.valueOf(overdueRecord.getAmount()));
			values.add(overdueRecord.getMonth());
			list.add(sqlBuilder.buildISQL("ICRP_lcard_ODR", columns, values));
			num2++;
		}
	}
	
	/**
	 * 特殊交易类信息
	 * @param loancard
	 * @param num
	 */
	private void getICRP_lcard_SLT(Loancard loancard, int num) {
		// Writes to ICRP_lcard_SLT, not SCT, though the columns and values match the loan
		// special-trade builder.
		List<SpecialTradeParent> specialTrades = loancard.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("ChangingMonths");
			columns.add("ChangingAmount");
			columns.add("Content");
			columns.add("GetTime");
			columns.add("Type");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(specialTrade.getChangingMonths()));
			values.add(String.valueOf(specialTrade.getChangingAmount()));
			values.add(specialTrade.getContent());
			values.add(specialTrade.getGetTime());
			values.add(specialTrade.getType());
			list.add(sqlBuilder.buildISQL("ICRP_lcard_SLT", columns, values));
			num2++;
		}
	}
	
	/**
	 * 银行说明信息
	 * @param loancard
	 * @param num
	 */
	private void getICRP_lcard_BIU(Loancard loancard, int num) {
		// A card with an empty list adds no rows here, and the following child builders still run.
		List<BankIlluminateParent> bankIlluminates = loancard.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(bankIlluminate.getContent());
			values.add(bankIlluminate.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_lcard_BIU", columns, values));
			num2++;
		}
	}
	
	/**
	 * 异议标注信息
	 */
	private void getICRP_lcard_DSI(Loancard loancard, int num) {
		// ItemNo2 counts dissent entries within this card, starting again at 1 for the next card.
		List<Dissent> dissentInfos = loancard.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(dissentInfo.getContent());
			values.add(dissentInfo.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_lcard_DSI", columns, values));
			num2++;
		}
	}

	/**
	 * 声明信息
	 * @param loancard
	 * @param num
	 */
	private void getICRP_lcard_AUI(Loancard loancard, int num) {
		// Card announcements are written to ICRP_lcard_AUI. The ACI suffix is already taken by
		// this card's award-credit table.
		List<AnnounceParent> announceInfos = loancard.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_lcard_AUI", columns, values));
			num2++;
		}
	}

	/**
	 * 准贷记卡信息
	 * @param creditDetail
	 */
	private void getICRP_slcard(CreditDetail creditDetail) {
		// A null element throws on getCue and ends the loop, so later cards and their children are
		// skipped.
		List<StandardLoancard> standardLoancards = creditDetail.getStandardLoancard();
		Iterator<StandardLoancard> iter = standardLoancards.iterator();
		int num = 1;
		while(iter.hasNext()) {
			StandardLoancard standardLoancard = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("Cue");
			columns.add("State");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(standardLoancard.getCue());
			values.add(standardLoancard.getState());
			// The parent row comes before its nine child tables, in the same order as for the
			// other card kind.
			list.add(sqlBuilder.buildISQL("ICRP_slcard", columns, values));
			/**
			 *  授信协议信息 
			 */
		try {
			getICRP_slcard_ACI(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_RAI(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_COD(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_L24MPS(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_L5YOR(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_SLT(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_BIU(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_DSI(standardLoancard,num);
		} catch (Exception e) {}
		try {
			getICRP_slcard_AUI(standardLoancard,num);
		} catch (Exception e) {}
			// Incremented after all child builders have run, whether or not they failed.
			num++;
		}
	}
	
	   /**
     * 授信协议信息
     * @param standardLoancard
     */
	private void getICRP_slcard_ACI(StandardLoancard standardLoancard, int num) {
		// Same eight columns as the other card kind's award-credit table, written to
		// ICRP_slcard_ACI.
		AwardCreditInfoParent awardCreditInfo = standardLoancard.getAwardCreditInfo();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("Account");
		columns.add("CreditLimitAmount");
		columns.add("Currency");
		columns.add("FinanceOrg");
		columns.add("FinanceType");
		columns.add("GuaranteeType");
		columns.add("OpenDate");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(awardCreditInfo.getAccount());
		values.add(String.valueOf(awardCreditInfo.getCreditLimitAmount()));
		values.add(awardCreditInfo.getCurrency());
		values.add(awardCreditInfo.getFinanceOrg());
		values.add(awardCreditInfo.getFinanceType());
		values.add(awardCreditInfo.getGuaranteeType());
		values.add(awardCreditInfo.getOpenDate());
		list.add(sqlBuilder.buildISQL("ICRP_slcard_ACI", columns, values));
		
	}
	/**
	 * 还款信息
	 * @param standardLoancard
	 */
	private void getICRP_slcard_RAI(StandardLoancard standardLoancard, int num) {
		// Eleven columns in the same order as getICRP_lcard_RAI; only the table name differs.
		RepayInfoParent repayInfo = standardLoancard.getRepayInfo();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("ActualPaymentAmount");
		columns.add("Latest6MonthUsedAvgAmount");
		columns.add("RecentPayDate");
		columns.add("ScheduledPaymentAmount");
		columns.add("ScheduledPaymentDate");
		columns.add("ShareCreditLimitAmount");
		columns.add("StateEndDate");
		columns.add("StateEndMonth");
		columns.add("UsedCreditLimitAmount");
		columns.add("UsedHighestAmount");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(repayInfo.getActualPaymentAmount()));
		values.add(String.valueOf(repayInfo.getLatest6MonthUsedAvgAmount()));
		values.add(repayInfo.getRecentPayDate());
		values.add(String.valueOf(repayInfo.getScheduledPaymentAmount()));
		values.add(repayInfo.getScheduledPaymentDate());
		values.add(String.valueOf(repayInfo.getShareCreditLimitAmount()));
		values.add(repayInfo.getStateEndDate());
		values.add(repayInfo.getStateEndMonth());
		values.add(String.valueOf(repayInfo.getUsedCreditLimitAmount()));
		values.add(String.valueOf(repayInfo.getUsedHighestAmount()));
		list.add(sqlBuilder.buildISQL("ICRP_slcard_RAI", columns, values));
	}
	/**
	 * 当前逾期信息
	 */
	private void getICRP_slcard_COD(StandardLoancard standardLoancard, int num) {
		// One row per card with seven columns. A null overdue object throws before the row is
		// added.
		CurrOverdueParent currOverdue = standardLoancard.getCurrOverdue();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("CurrOverdueAmount");
		columns.add("CurrOverdueCyc");
		columns.add("Overdue31To60Amount");
		columns.add("Overdue61To90Amount");
		columns.add("Overdue91To180Amount");
		columns.add("OverdueOver180Amount");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		values.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		values.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		values.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		values.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		values.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(sqlBuilder.buildISQL("ICRP_slcard_COD", columns, values));
	}
   /**
    * 最近24个月还款状态
    */
	private void getICRP_slcard_L24MPS(StandardLoancard standardLoancard, int num) {
		// Single row keyed by the card's num, with State passed through String.valueOf.
		PaymentStateParent latest24MonthPaymentState = standardLoancard.getLatest24MonthPaymentState();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		columns.add("Latest24State");
		columns.add("State");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(latest24MonthPaymentState.getBeginMonth());
		values.add(latest24MonthPaymentState.getEndMonth());
		values.add(latest24MonthPaymentState.getLatest24State());
		values.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(sqlBuilder.buildISQL("ICRP_slcard_L24MPS", columns, values));
	}
    /**
     * 最近5年内有逾期或违约记录
     */
	private void getICRP_slcard_L5YOR(StandardLoancard standardLoancard, int num) {
		// The period row precedes its records. A null object stops both, and the caller discards
		// the exception.
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = standardLoancard.getLatest5YearOverdueRecord();
		List<String> columns = new LinkedList<String>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		List<String> values = new LinkedList<String>();
		values.add(String.valueOf(num));
		values.add(latest5YearOverdueRecord.getBeginMonth());
		values.add(latest5YearOverdueRecord.getEndMonth());
		// Written before the record list is read, so a failure in the records still leaves this
		// row in list.
		list.add(sqlBuilder.buildISQL("ICRP_slcard_L5YOR", columns, values));
		/**
		 * OverdueRecord
		 */
		try {
			getICRP_slcard_ODR(latest5YearOverdueRecord,num);
		} catch (Exception e) {}
	}
	
	private void getICRP_slcard_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord, int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		// ItemNo2 restarts at 1 per card. Two cards with one record each give the pairs (1,1) and
		// (2,1).
		int num2 = 1;
		while (iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("LastMonths");
			columns.add("Amount");
			columns.add("Month");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(overdueRecord.getLastMonths()));
			values.add(String.valueOf(overdueRecord.getAmount()));
			values.add(overdueRecord.getMonth());
			list.add(sqlBuilder.buildISQL("ICRP_slcard_ODR", columns, values));
			num2++;
		}
	}
	
	/**
	 * 特殊交易类信息
	 * @param standardLoancard
	 * @param num
	 */
	private void getICRP_slcard_SLT(StandardLoancard standardLoancard, int num) {
		// Writes to ICRP_slcard_SLT, matching the other card kind's suffix rather than the loan's
		// SCT.
		List<SpecialTradeParent> specialTrades = standardLoancard.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("ChangingMonths");
			columns.add("ChangingAmount");
			columns.add("Content");
			columns.add("GetTime");
			columns.add("Type");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(specialTrade.getChangingMonths()));
			values.add(String.valueOf(specialTrade.getChangingAmount()));
			values.add(specialTrade.getContent());
			values.add(specialTrade.getGetTime());
			values.add(specialTrade.getType());
			list.add(sqlBuilder.buildISQL("ICRP_slcard_SLT", columns, values));
			num2++;
		}
	}
	
	/**
	 * 银行说明信息
	 * @param standardLoancard
	 * @param num
	 */
	private void getICRP_slcard_BIU(StandardLoancard standardLoancard, int num) {
		// Zero or more rows per card, keyed by the card's ItemNo and this note's ItemNo2.
		List<BankIlluminateParent> bankIlluminates = standardLoancard.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(bankIlluminate.getContent());
			values.add(bankIlluminate.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_slcard_BIU", columns, values));
			num2++;
		}
	}
	
	/**
	 * 异议标注信息
	 */
	private void getICRP_slcard_DSI(StandardLoancard standardLoancard, int num) {
		// Same four-column shape as the bank-note table, written to ICRP_slcard_DSI.
		List<Dissent> dissentInfos = standardLoancard.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(dissentInfo.getContent());
			values.add(dissentInfo.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_slcard_DSI", columns, values));
			num2++;
		}
	}

	/**
	 * 声明信息
	 * @param standardLoancard
	 * @param num
	 */
	private void getICRP_slcard_AUI(StandardLoancard standardLoancard, int num) {
		// Announcements go to ICRP_slcard_AUI, matching the other card kind.
		List<AnnounceParent> announceInfos = standardLoancard.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while (iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			list.add(sqlBuilder.buildISQL("ICRP_slcard_AUI", columns, values));
			num2++;
		}
	}

	/**
	 * 担保人在其他银行的担保信息汇总
	 * @param creditDetail
	 */
	private void getICRP_GuaranteeInfo(CreditDetail creditDetail) {
		// A null list or element ends this section, and buildSQL catches the exception, so nothing
		// further is added for this message.
		List<GuaranteeInfo> guaranteeInfos = creditDetail.getGuaranteeInfo();
		Iterator<GuaranteeInfo> iter = guaranteeInfos.iterator();
		int num = 1;
		while (iter.hasNext()) {
			GuaranteeInfo guaranteeInfo = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("GuaranteeFormat");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(guaranteeInfo.getGuaranteeFormat());
			// The summary row is added before its guarantees. In list, each summary is therefore
			// followed by its own guarantee rows.
			list.add(sqlBuilder.buildISQL("ICRP_GuaranteeInfo", columns, values));
			try {
				// A failure while reading guarantees is caught here, so the loop continues with
				// the next summary and num still advances.
				getICRP_Guarantee(guaranteeInfo,num);
			} catch (Exception e) {}
			num++;
		}
	}

	/**
	 * Ten columns keyed by the summary's num as ItemNo and the guarantee's position as ItemNo2.
	 * ContractMoney, GuananteeMoney and GuaranteeBalance go through String.valueOf.
	 */
	private void getICRP_Guarantee(GuaranteeInfo guaranteeInfo, int num) {
		List<Guarantee> guarantees = guaranteeInfo.getGuarantee();
		Iterator<Guarantee> iter = guarantees.iterator();
		// Restarts at 1 for each summary. If the second summary holds two guarantees, its rows are
		// written with (2,1) and (2,2).
		int num2 = 1;
		while (iter.hasNext()) {
			Guarantee guarantee = iter.next();
			List<String> columns = new LinkedList<String>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("BeginDate");
			columns.add("BillingDate");
			columns.add("Class5State");
			columns.add("ContractMoney");
			columns.add("EndDate");
			columns.add("GuananteeMoney");
			columns.add("GuaranteeBalance");
			columns.add("Organname");
			List<String> values = new LinkedList<String>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(guarantee.getBeginDate());
			values.add(guarantee.getBillingDate());
			values.add(guarantee.getClass5State());
			values.add(String.valueOf(guarantee.getContractMoney()));
			values.add(guarantee.getEndDate());
			values.add(String.valueOf(guarantee.getGuananteeMoney()));
			values.add(String.valueOf(guarantee.getGuaranteeBalance()));
			values.add(guarantee.getOrganname());
			// As in every builder here, a failure partway through the list keeps the rows already
			// added and drops the rest.
			list.add(sqlBuilder.buildISQL("ICRP_Guarantee", columns, values));
			num2++;
		}
	}

}
