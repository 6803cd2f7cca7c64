/*
 * Turns the CreditDetail of a parsed report into SQL strings appended to a caller's list. buildSQL
 * stores that list in the inherited list field, then runs six sections in a fixed order: asset
 * dispositions, assurer repayments, loans, loan cards, standard loan cards and guarantee info
 * entries. Each section numbers its items from 1 as ItemNo; child rows of a loan, card or
 * guarantee entry repeat the parent's ItemNo and count their own entries as ItemNo2. Every section
 * and child call sits in its own try, so a failure stops only the rows still to come in that part.
 */
package com.velvora.app.crqs2.i.sql.build;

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
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuildCreditDetailSQL extends DefaultSQLBuild {
	
	/**
	 * Appends to list in place; irm itself must be non-null, but a null CreditDetail or a null
	 * section list only makes that section throw inside its try and add nothing. Rows arrive
	 * grouped by section, and within a loan, card or guarantee entry the parent row always
	 * precedes its children.
	 */
	public void buildSQL(IReportMessage irm,List<String> list){
		// Stored in the field so every private builder can append without a parameter; another
		// call on this same instance points them at the new list instead.
		this.list = list;
		
		// Read once and shared by all six sections below.
		CreditDetail creditDetail = irm.getCreditDetail();
		
		// The catch discards the exception: a missing list or a null element ends this section
		// where it stands, rows already added stay in list, and the next section still runs.
		try {
			getICRP_ADPT(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			getICRP_AssurerRepay(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			// Loans come third; each loan's child rows are appended right after its own parent
			// row, before the next loan starts.
			getICRP_Loan(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			getICRP_loancard(creditDetail);
		}catch(Exception e) {
			
		}
		
		// Standard loan cards run after loan cards; each section restarts its own ItemNo at 1, so
		// the same number appears in several tables.
		try {
			getICRP_slcard(creditDetail);
		}catch(Exception e) {
			
		}
		
		// Guarantee entries are written last, after the three account sections.
		try {
			getICRP_GuaranteeInfo(creditDetail);
		}catch(Exception e) {
			
		}
	}
	



	/**
	 * Writes one ICRP_ADPT row per AssetDisposition in list order; with three entries the ItemNo
	 * values are "1", "2" and "3". An empty list writes nothing.
	 */
	private void getICRP_ADPT(CreditDetail creditDetail) {
		List<AssetDisposition> assetDispositions = creditDetail.getAssetDisposition();
		// A null list throws here, before any row, and the catch in buildSQL leaves this section
		// empty.
		Iterator<AssetDisposition> iter = assetDispositions.iterator();
		int num = 1;
		while(iter.hasNext()) {
			AssetDisposition assetDisposition = iter.next();
			// Columns and values are built in the same order, one value per column, so a new
			// column needs its value at the matching position.
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("Balance");
			columns.add("ReceiveTime");
			columns.add("LatestRepayDate");
			columns.add("Money");
			columns.add("Organname");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(assetDisposition.getBalance()));
			// ReceiveTime, LatestRepayDate and Organname are added as is, so their getters return
			// String and a null stays null; Balance and Money go through String.valueOf instead.
			values.add(assetDisposition.getReceiveTime());
			values.add(assetDisposition.getLatestRepayDate());
			values.add(String.valueOf(assetDisposition.getMoney()));
			values.add(assetDisposition.getOrganname());
			// The returned string is appended at once, so if a later element throws, the rows for
			// earlier elements remain.
			list.add(SQLBuilder.buildISQL("ICRP_ADPT",columns,values));
			num++;
		}
	}

	/**
	 * Same shape as getICRP_ADPT, reading AssurerRepay entries into ICRP_AssurerRepay rows
	 * numbered from 1.
	 */
	private void getICRP_AssurerRepay(CreditDetail creditDetail) {
		List<AssurerRepay> assurerRepays = creditDetail.getAssurerRepay();
		Iterator<AssurerRepay> iter = assurerRepays.iterator();
		int num = 1;
		while(iter.hasNext()) {
			AssurerRepay assurerRepay = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("Balance");
			columns.add("LatestAssurerRepayDate");
			columns.add("LatestRepayDate");
			columns.add("Money");
			columns.add("Organname");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			// AssurerRepay's fields are Strings, so String.valueOf turns a null Balance or Money
			// into the four-letter text "null", while a null date or Organname stays a real null
			// in values.
			values.add(String.valueOf(assurerRepay.getBalance()));
			values.add(assurerRepay.getLatestAssurerRepayDate());
			values.add(assurerRepay.getLatestRepayDate());
			values.add(String.valueOf(assurerRepay.getMoney()));
			values.add(assurerRepay.getOrganname());
			list.add(SQLBuilder.buildISQL("ICRP_AssurerRepay",columns,values));
			num++;
		}
	}
	
	/**
	 * Writes one ICRP_Loan row per Loan, then up to nine child tables for it, each row tagged with
	 * the loan's ItemNo; every child row of the second loan carries ItemNo "2".
	 */
	private void getICRP_Loan(CreditDetail creditDetail) {
		List<Loan> Loans = creditDetail.getLoan();
		Iterator<Loan> iter = Loans.iterator();
		int num = 1;
		while(iter.hasNext()) {
			Loan loan = iter.next();
			//主表信息封装
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("Cue");
			columns.add("State");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			// A null Loan element throws here, outside the child tries, so the catch in buildSQL
			// ends the loan section and later loans get no rows.
			values.add(loan.getCue());
			values.add(loan.getState());
			// The parent row is added before any child runs, so a loan whose children all fail
			// still has its ICRP_Loan row.
			list.add(SQLBuilder.buildISQL("ICRP_Loan",columns,values));
			//子表：合同基本信息
			try {
				// Each child has its own try, so one absent part, such as a null ContractInfo,
				// skips only that child's rows and the loop goes on with the next child.
				getICRP_loan_CI(loan,num);
			}catch(Exception e) {
				
			}
			
			//子表：当前账户信息
			try {
				getICRP_loan_CAI(loan,num);
			}catch(Exception e) {
				
			}
			
			//子表：当前逾期信息
			try {
				getICRP_loan_COD(loan,num);
			}catch(Exception e) {
				
			}
			//子表：最近24个月还款状况信息
			try {
				getICRP_loan_L24MPS(loan,num);
			}catch(Exception e) {
				
			}
			//子表：最近5年内逾期记录信息
			try {
				// This child writes its own nested child table, ICRP_loan_ODR, from inside the
				// call.
				getICRP_loan_L5YOR(loan,num);
			}catch(Exception e) {
				
			}
			//子表：特殊交易事项信息
			try {
				getICRP_loan_SCT(loan,num);
			}catch(Exception e) {
				
			}
			//子表：银行说明信息
			try {
				getICRP_loan_BIU(loan,num);
			}catch(Exception e) {
				
			}
			//子表：持异议标识信息
			try {
				getICRP_loan_DSI(loan,num);
			}catch(Exception e) {
				
			}
			//子表：查询记录公告定义信息
			try {
				getICRP_loan_ACI(loan,num);
			}catch(Exception e) {
				
			}
			// Increments even when children failed, keeping ItemNo equal to the loan's 1-based
			// position in the list.
			num++;
		}
	}
	
	/**
	 * Writes a single ICRP_loan_CI row with no ItemNo2, since ContractInfo is one object, not a
	 * list. A null ContractInfo throws at the first getter, after the column list is built, so
	 * nothing is appended.
	 */
	private void getICRP_loan_CI(Loan loan,int num) {
		ContractInfo contractInfo = loan.getContractInfo();
		List<String> columns = new LinkedList<>();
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
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(contractInfo.getAccount());
		// Only CreditLimitAmount goes through String.valueOf, so only it turns null into the text
		// "null"; the other ten String fields keep null as null.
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
		list.add(SQLBuilder.buildISQL("ICRP_loan_CI",columns,values));
	}
	
	/**
	 * Writes one ICRP_loan_CAI row from the loan's CurrAccountInfo. RemainPaymentCyc,
	 * ActualPaymentAmount, Balance and ScheduledPaymentAmount go through String.valueOf;
	 * Class5State and the date and month fields are added directly, so their getters must return
	 * String.
	 */
	private void getICRP_loan_CAI(Loan loan,int num) {
		CurrAccountInfo currAccountInfo = loan.getCurrAccountInfo();
		List<String> columns = new LinkedList<>();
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
		List<String> values = new LinkedList<>();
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
		list.add(SQLBuilder.buildISQL("ICRP_loan_CAI",columns,values));		
	}
	
	/**
	 * Writes one ICRP_loan_COD row; all six CurrOverdueParent fields are Strings passed through
	 * String.valueOf, so each absent node is stored as the text "null" rather than null.
	 */
	private void getICRP_loan_COD(Loan loan,int num) {
		CurrOverdueParent currOverdue = loan.getCurrOverdue();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("CurrOverdueAmount");
		columns.add("CurrOverdueCyc");
		columns.add("Overdue31To60Amount");
		columns.add("Overdue61To90Amount");
		columns.add("Overdue91To180Amount");
		columns.add("OverdueOver180Amount");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		values.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		values.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		values.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		values.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		values.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(SQLBuilder.buildISQL("ICRP_loan_COD",columns,values));
	}
	
	/**
	 * Writes one ICRP_loan_L24MPS row; the State list gets no child table and is flattened into a
	 * single value.
	 */
	private void getICRP_loan_L24MPS(Loan loan,int num) {
		PaymentStateParent latest24MonthPaymentState = loan.getLatest24MonthPaymentState();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		columns.add("Latest24State");
		columns.add("State");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(latest24MonthPaymentState.getBeginMonth());
		values.add(latest24MonthPaymentState.getEndMonth());
		values.add(latest24MonthPaymentState.getLatest24State());
		// String.valueOf on the list yields its toString text, or "null" when the list is absent,
		// as one State column value.
		values.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(SQLBuilder.buildISQL("ICRP_loan_L24MPS",columns,values));
	}
	
	/**
	 * Writes the ICRP_loan_L5YOR row holding only the month range, then hands the same object to
	 * getICRP_loan_ODR for its records. A null Latest5YearOverdueRecord throws at the first
	 * getter, so neither table gets a row.
	 */
	private void getICRP_loan_L5YOR(Loan loan,int num) {
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = loan.getLatest5YearOverdueRecord();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(latest5YearOverdueRecord.getBeginMonth());
		values.add(latest5YearOverdueRecord.getEndMonth());
		list.add(SQLBuilder.buildISQL("ICRP_loan_L5YOR",columns,values));
		//子表：逾期还款记录列表
		try {
			// Inner try: a missing OverdueRecord list leaves the L5YOR row just written in place.
			getICRP_loan_ODR(latest5YearOverdueRecord,num);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Writes one ICRP_loan_ODR row per OverdueRecord, ItemNo from the loan and ItemNo2 counted
	 * from 1; loan 2 with three records gives the pairs (2,1), (2,2) and (2,3).
	 */
	private void getICRP_loan_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord,int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		// A null OverdueRecord list throws here; the inner try in getICRP_loan_L5YOR absorbs it.
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		// num2 restarts at 1 for every loan, so ItemNo2 is unique only together with ItemNo.
		int num2 = 1;
		while(iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("LastMonths");
			columns.add("Amount");
			columns.add("Month");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			// LastMonths and Amount pass through String.valueOf while Month is added directly, so
			// getMonth must return String.
			values.add(String.valueOf(overdueRecord.getLastMonths()));
			values.add(String.valueOf(overdueRecord.getAmount()));
			values.add(overdueRecord.getMonth());
			list.add(SQLBuilder.buildISQL("ICRP_loan_ODR",columns,values));
			num2++;
		}
	}
	
	/**
	 * One ICRP_loan_SCT row per special trade entry, keyed by (ItemNo, ItemNo2) like
	 * getICRP_loan_ODR; an empty list writes nothing and a null one throws into the caller's
	 * catch.
	 */
	private void getICRP_loan_SCT(Loan loan,int num) {
		List<SpecialTradeParent> specialTrades = loan.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("ChangingMonths");
			columns.add("ChangingAmount");
			columns.add("Content");
			columns.add("GetTime");
			columns.add("Type");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			// ChangingMonths and ChangingAmount go through String.valueOf; Content, GetTime and
			// Type must already be Strings.
			values.add(String.valueOf(specialTrade.getChangingMonths()));
			values.add(String.valueOf(specialTrade.getChangingAmount()));
			values.add(specialTrade.getContent());
			values.add(specialTrade.getGetTime());
			values.add(specialTrade.getType());
			list.add(SQLBuilder.buildISQL("ICRP_loan_SCT",columns,values));
			num2++;
		}
	}
	
	/**
	 * Same pattern for BankIlluminate entries, keeping only Content and GetTime, into
	 * ICRP_loan_BIU.
	 */
	private void getICRP_loan_BIU(Loan loan,int num) {
		List<BankIlluminateParent> bankIlluminates = loan.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(bankIlluminate.getContent());
			values.add(bankIlluminate.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_loan_BIU",columns,values));
			num2++;
		}
	}
	
	/**
	 * Same pattern for DissentInfo entries into ICRP_loan_DSI; a null list throws at iterator()
	 * and is caught in getICRP_Loan, so that loan has no DSI rows.
	 */
	private void getICRP_loan_DSI(Loan loan,int num) {
		List<Dissent> dissentInfos = loan.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(dissentInfo.getContent());
			values.add(dissentInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_loan_DSI",columns,values));
			num2++;
		}
	}
	
	/**
	 * Same pattern for AnnounceInfo entries into ICRP_loan_ACI; in the two card sections ACI names
	 * the credit-limit table and announcements go to AUI instead.
	 */
	private void getICRP_loan_ACI(Loan loan,int num) {
		List<AnnounceParent> announceInfos = loan.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_loan_ACI",columns,values));
			num2++;
		}
	}
	
	/**
	 * Loan-card counterpart of getICRP_Loan: one ICRP_loancard row per card, then nine child
	 * tables prefixed ICRP_lcard_, each in its own try. ItemNo restarts at 1 here, independent of
	 * the loan numbering.
	 */
	private void getICRP_loancard(CreditDetail creditDetail) {
		List<Loancard> loancards = creditDetail.getLoancard();
		Iterator<Loancard> iter = loancards.iterator();
		int num = 1;
		while(iter.hasNext()) {
			Loancard loancard = iter.next();
			//主表信息封装
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("Cue");
			columns.add("State");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			// A null Loancard element throws here, outside the child tries, and the catch in
			// buildSQL ends the remaining cards.
			values.add(loancard.getCue());
			values.add(loancard.getState());
			list.add(SQLBuilder.buildISQL("ICRP_loancard",columns,values));
			//子表：授信额度信息
			try {
				// As in the loan section, one failed child, such as a null AwardCreditInfo, skips
				// only its own rows.
				getICRP_lcard_ACI(loancard,num);
			}catch(Exception e) {
				
			}
			
			//子表：资源利用信息
			try {
				getICRP_lcard_RAI(loancard,num);
			}catch(Exception e) {
				
			}
			//子表：当前逾期信息
			try {
				getICRP_lcard_COD(loancard,num);
			}catch(Exception e) {
				
			}
			//子表：最近24个月还款状况信息
			try {
				getICRP_lcard_L24MPS(loancard,num);
			}catch(Exception e) {
				
			}
			//子表：最近5年内逾期记录信息
			try {
				getICRP_lcard_L5YOR(loancard,num);
			}catch(Exception e) {
				
			}
			//子表：特殊交易事项信息
			try {
				// Card special trades are written to ICRP_lcard_SLT, whereas loans use
				// ICRP_loan_SCT; the columns match.
				getICRP_lcard_SLT(loancard,num);
			}catch(Exception e) {
				
			}
			//子表：银行说明信息
			try {
				getICRP_lcard_BIU(loancard,num);
			}catch(Exception e) {
				
			}
			//子表：持异议标识信息
			try {
				getICRP_lcard_DSI(loancard,num);
			}catch(Exception e) {
				
			}
			//子表：查询记录公告定义信息
			try {
				// Announcements go to ICRP_lcard_AUI; the ICRP_lcard_ACI name is taken by the
				// credit-limit row above.
				getICRP_lcard_AUI(loancard,num);
			}catch(Exception e) {
				
			}
			// Advances after all children, failed or not, so ItemNo stays equal to the card's
			// position.
			num++;
		}
	}
	
	/**
	 * One ICRP_lcard_ACI row from the card's AwardCreditInfo; all seven fields are Strings, and
	 * only CreditLimitAmount goes through String.valueOf, so only it becomes "null" when absent.
	 */
	private void getICRP_lcard_ACI(Loancard loancard,int num) {
		AwardCreditInfoParent awardCreditInfo = loancard.getAwardCreditInfo();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("Account");
		columns.add("CreditLimitAmount");
		columns.add("Currency");
		columns.add("FinanceOrg");
		columns.add("FinanceType");
		columns.add("GuaranteeType");
		columns.add("OpenDate");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(awardCreditInfo.getAccount());
		values.add(String.valueOf(awardCreditInfo.getCreditLimitAmount()));
		values.add(awardCreditInfo.getCurrency());
		values.add(awardCreditInfo.getFinanceOrg());
		values.add(awardCreditInfo.getFinanceType());
		values.add(awardCreditInfo.getGuaranteeType());
		values.add(awardCreditInfo.getOpenDate());
		list.add(SQLBuilder.buildISQL("ICRP_lcard_ACI",columns,values));
	}
	
	/**
	 * One ICRP_lcard_RAI row from RepayInfoParent, ten value columns after ItemNo. The six amount
	 * fields go through String.valueOf; RecentPayDate, ScheduledPaymentDate, StateEndDate and
	 * StateEndMonth are added directly, so those getters return String.
	 */
	private void getICRP_lcard_RAI(Loancard loancard,int num) {
		RepayInfoParent RepayInfo = loancard.getRepayInfo();
		List<String> columns = new LinkedList<>();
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
		List<String> values = new LinkedList<>();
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
		list.add(SQLBuilder.buildISQL("ICRP_lcard_RAI",columns,values));		
	}
	
	/**
	 * Same as getICRP_loan_COD but reads the card's CurrOverdue and writes ICRP_lcard_COD; absent
	 * amounts become the text "null".
	 */
	private void getICRP_lcard_COD(Loancard loancard,int num) {
		CurrOverdueParent currOverdue = loancard.getCurrOverdue();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("CurrOverdueAmount");
		columns.add("CurrOverdueCyc");
		columns.add("Overdue31To60Amount");
		columns.add("Overdue61To90Amount");
		columns.add("Overdue91To180Amount");
		columns.add("OverdueOver180Amount");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		values.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		values.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		values.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		values.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		values.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(SQLBuilder.buildISQL("ICRP_lcard_COD",columns,values));		
	}
	
	/**
	 * Card version of the 24-month row; the State list is flattened into one text value exactly as
	 * for loans.
	 */
	private void getICRP_lcard_L24MPS(Loancard loancard,int num) {
		PaymentStateParent latest24MonthPaymentState = loancard.getLatest24MonthPaymentState();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		columns.add("Latest24State");
		columns.add("State");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(latest24MonthPaymentState.getBeginMonth());
		values.add(latest24MonthPaymentState.getEndMonth());
		values.add(latest24MonthPaymentState.getLatest24State());
		values.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(SQLBuilder.buildISQL("ICRP_lcard_L24MPS",columns,values));
	}
	
	/**
	 * Card version of getICRP_loan_L5YOR: the month-range row first, then ICRP_lcard_ODR rows in
	 * an inner try, so missing records leave the range row standing.
	 */
	private void getICRP_lcard_L5YOR(Loancard loancard,int num) {
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = loancard.getLatest5YearOverdueRecord();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(latest5YearOverdueRecord.getBeginMonth());
		values.add(latest5YearOverdueRecord.getEndMonth());
		list.add(SQLBuilder.buildISQL("ICRP_lcard_L5YOR",columns,values));
		//子表：逾期还款记录列表
		try {
			getICRP_lcard_ODR(latest5YearOverdueRecord,num);
		}catch (Exception e) {
		}
	}
	
	/**
	 * One ICRP_lcard_ODR row per OverdueRecord; card 1 with two records yields (ItemNo, ItemNo2)
	 * pairs (1,1) and (1,2), and the next card starts again at ItemNo2 1.
	 */
	private void getICRP_lcard_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord,int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("LastMonths");
			columns.add("Amount");
			columns.add("Month");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(overdueRecord.getLastMonths()));
			values.add(String.valueOf(overdueRecord.getAmount()));
			values.add(overdueRecord.getMonth());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_ODR",columns,values));
			num2++;
		}
	}
	
	/**
	 * Card special trades, same columns and numbering as ICRP_loan_SCT, written to ICRP_lcard_SLT.
	 */
	private void getICRP_lcard_SLT(Loancard loancard,int num) {
		List<SpecialTradeParent> specialTrades = loancard.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("ChangingMonths");
			columns.add("ChangingAmount");
			columns.add("Content");
			columns.add("GetTime");
			columns.add("Type");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(specialTrade.getChangingMonths()));
			values.add(String.valueOf(specialTrade.getChangingAmount()));
			values.add(specialTrade.getContent());
			values.add(specialTrade.getGetTime());
			values.add(specialTrade.getType());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_SLT",columns,values));
			num2++;
		}
	}
	
	/**
	 * BankIlluminate entries of a card, Content and GetTime per row, into ICRP_lcard_BIU with
	 * ItemNo2 from 1.
	 */
	private void getICRP_lcard_BIU(Loancard loancard,int num) {
		List<BankIlluminateParent> bankIlluminates = loancard.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(bankIlluminate.getContent());
			values.add(bankIlluminate.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_BIU",columns,values));
			num2++;
		}
	}
	
	/**
	 * DissentInfo entries of a card into ICRP_lcard_DSI; a null list is caught by getICRP_loancard
	 * and writes nothing.
	 */
	private void getICRP_lcard_DSI(Loancard loancard,int num) {
		List<Dissent> dissentInfos = loancard.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(dissentInfo.getContent());
			values.add(dissentInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_DSI",columns,values));
			num2++;
		}
	}
	
	/**
	 * AnnounceInfo entries of a card into ICRP_lcard_AUI, Content and GetTime per row.
	 */
	private void getICRP_lcard_AUI(Loancard loancard,int num) {
		List<AnnounceParent> announceInfos = loancard.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_AUI",columns,values));
			num2++;
		}
	}
	
	/**
	 * Standard-card section, built like getICRP_loancard but reading StandardLoancard and writing
	 * ICRP_slcard plus nine ICRP_slcard_ child tables. Its ItemNo also restarts at 1, so
	 * ICRP_slcard ItemNo 1 and ICRP_lcard ItemNo 1 refer to entries of different lists.
	 */
	private void getICRP_slcard(CreditDetail creditDetail) {
		List<StandardLoancard> standardLoancards = creditDetail.getStandardLoancard();
		Iterator<StandardLoancard> iter = standardLoancards.iterator();
		int num = 1;
		while(iter.hasNext()) {
			StandardLoancard standardLoancard = iter.next();
			//主表信息封装
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("Cue");
			columns.add("State");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			// A null StandardLoancard element throws here and ends the section through the catch
			// in buildSQL.
			values.add(standardLoancard.getCue());
			values.add(standardLoancard.getState());
			list.add(SQLBuilder.buildISQL("ICRP_slcard",columns,values));
			//子表：授信额度信息
			try {
				// Each child is isolated by its own try, as for loan cards.
				getICRP_slcard_ACI(standardLoancard,num);
			}catch(Exception e) {
				
			}
			
			//子表：资源利用信息
			try {
				getICRP_slcard_RAI(standardLoancard,num);
			}catch(Exception e) {
				
			}
			//子表：当前逾期信息
			try {
				getICRP_slcard_COD(standardLoancard,num);
			}catch(Exception e) {
				
			}
			//子表：最近24个月还款状况信息
			try {
				getICRP_slcard_L24MPS(standardLoancard,num);
			}catch(Exception e) {
				
			}
			//子表：最近5年内逾期记录信息
			try {
				getICRP_slcard_L5YOR(standardLoancard,num);
			}catch(Exception e) {
				
			}
			//子表：特殊交易事项信息
			try {
				getICRP_slcard_SLT(standardLoancard,num);
			}catch(Exception e) {
				
			}
			//子表：银行说明信息
			try {
				getICRP_slcard_BIU(standardLoancard,num);
			}catch(Exception e) {
				
			}
			//子表：持异议标识信息
			try {
				getICRP_slcard_DSI(standardLoancard,num);
			}catch(Exception e) {
				
			}
			//子表：查询记录公告定义信息
			try {
				getICRP_slcard_AUI(standardLoancard,num);
			}catch(Exception e) {
				
			}
			// Advances regardless of child failures, keeping ItemNo aligned with list position.
			num++;
		}
	}
	
	/**
	 * Credit-limit row for a standard card; matches getICRP_lcard_ACI column for column but writes
	 * ICRP_slcard_ACI.
	 */
	private void getICRP_slcard_ACI(StandardLoancard standardLoancard,int num) {
		AwardCreditInfoParent awardCreditInfo = standardLoancard.getAwardCreditInfo();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("Account");
		columns.add("CreditLimitAmount");
		columns.add("Currency");
		columns.add("FinanceOrg");
		columns.add("FinanceType");
		columns.add("GuaranteeType");
		columns.add("OpenDate");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(awardCreditInfo.getAccount());
		values.add(String.valueOf(awardCreditInfo.getCreditLimitAmount()));
		values.add(awardCreditInfo.getCurrency());
		values.add(awardCreditInfo.getFinanceOrg());
		values.add(awardCreditInfo.getFinanceType());
		values.add(awardCreditInfo.getGuaranteeType());
		values.add(awardCreditInfo.getOpenDate());
		list.add(SQLBuilder.buildISQL("ICRP_slcard_ACI",columns,values));
	}
	
	/**
	 * Repayment row for a standard card, the same ten value columns and conversions as
	 * getICRP_lcard_RAI, into ICRP_slcard_RAI.
	 */
	private void getICRP_slcard_RAI(StandardLoancard standardLoancard,int num) {
		RepayInfoParent repayInfo = standardLoancard.getRepayInfo();
		List<String> columns = new LinkedList<>();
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
		List<String> values = new LinkedList<>();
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
		list.add(SQLBuilder.buildISQL("ICRP_slcard_RAI",columns,values));		
	}
	
	/**
	 * Current overdue row for a standard card; the six String fields pass through String.valueOf,
	 * so absent ones are stored as "null".
	 */
	private void getICRP_slcard_COD(StandardLoancard standardLoancard,int num) {
		CurrOverdueParent currOverdue = standardLoancard.getCurrOverdue();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("CurrOverdueAmount");
		columns.add("CurrOverdueCyc");
		columns.add("Overdue31To60Amount");
		columns.add("Overdue61To90Amount");
		columns.add("Overdue91To180Amount");
		columns.add("OverdueOver180Amount");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		values.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		values.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		values.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		values.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		values.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(SQLBuilder.buildISQL("ICRP_slcard_COD",columns,values));		
	}
	
	/**
	 * 24-month row for a standard card into ICRP_slcard_L24MPS, the State list flattened to text.
	 */
	private void getICRP_slcard_L24MPS(StandardLoancard standardLoancard,int num) {
		PaymentStateParent latest24MonthPaymentState = standardLoancard.getLatest24MonthPaymentState();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		columns.add("Latest24State");
		columns.add("State");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(latest24MonthPaymentState.getBeginMonth());
		values.add(latest24MonthPaymentState.getEndMonth());
		values.add(latest24MonthPaymentState.getLatest24State());
		values.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(SQLBuilder.buildISQL("ICRP_slcard_L24MPS",columns,values));
	}
	
	/**
	 * Month-range row into ICRP_slcard_L5YOR, followed by its records via getICRP_slcard_ODR in an
	 * inner try.
	 */
	private void getICRP_slcard_L5YOR(StandardLoancard standardLoancard,int num) {
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = standardLoancard.getLatest5YearOverdueRecord();
		List<String> columns = new LinkedList<>();
		columns.add("ItemNo");
		columns.add("BeginMonth");
		columns.add("EndMonth");
		List<String> values = new LinkedList<>();
		values.add(String.valueOf(num));
		values.add(latest5YearOverdueRecord.getBeginMonth());
		values.add(latest5YearOverdueRecord.getEndMonth());
		list.add(SQLBuilder.buildISQL("ICRP_slcard_L5YOR",columns,values));
		//子表：逾期还款记录列表
		try {
			getICRP_slcard_ODR(latest5YearOverdueRecord,num);
		}catch (Exception e) {
		}
	}
	
	/**
	 * One ICRP_slcard_ODR row per record, ItemNo2 counted from 1 within each standard card, so
	 * standard card 3 with one record gives (3,1).
	 */
	private void getICRP_slcard_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord,int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("LastMonths");
			columns.add("Amount");
			columns.add("Month");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(overdueRecord.getLastMonths()));
			values.add(String.valueOf(overdueRecord.getAmount()));
			values.add(overdueRecord.getMonth());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_ODR",columns,values));
			num2++;
		}
	}
	
	/**
	 * Special trades of a standard card into ICRP_slcard_SLT, using the same seven columns as the
	 * loan and card special trade tables.
	 */
	private void getICRP_slcard_SLT(StandardLoancard standardLoancard,int num) {
		List<SpecialTradeParent> specialTrades = standardLoancard.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("ChangingMonths");
			columns.add("ChangingAmount");
			columns.add("Content");
			columns.add("GetTime");
			columns.add("Type");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(String.valueOf(specialTrade.getChangingMonths()));
			values.add(String.valueOf(specialTrade.getChangingAmount()));
			values.add(specialTrade.getContent());
			values.add(specialTrade.getGetTime());
			values.add(specialTrade.getType());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_SLT",columns,values));
			num2++;
		}
	}
	
	/**
	 * BankIlluminate entries of a standard card into ICRP_slcard_BIU.
	 */
	private void getICRP_slcard_BIU(StandardLoancard standardLoancard,int num) {
		List<BankIlluminateParent> bankIlluminates = standardLoancard.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(bankIlluminate.getContent());
			values.add(bankIlluminate.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_BIU",columns,values));
			num2++;
		}
	}
	
	/**
	 * DissentInfo entries of a standard card into ICRP_slcard_DSI; a null list throws and is
	 * caught by getICRP_slcard.
	 */
	private void getICRP_slcard_DSI(StandardLoancard standardLoancard,int num) {
		List<Dissent> dissentInfos = standardLoancard.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(dissentInfo.getContent());
			values.add(dissentInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_DSI",columns,values));
			num2++;
		}
	}
	
	/**
	 * AnnounceInfo entries of a standard card into ICRP_slcard_AUI, the last child table written
	 * for each card.
	 */
	private void getICRP_slcard_AUI(StandardLoancard standardLoancard,int num) {
		List<AnnounceParent> announceInfos = standardLoancard.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("ItemNo2");
			columns.add("Content");
			columns.add("GetTime");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(announceInfo.getContent());
			values.add(announceInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_AUI",columns,values));
			num2++;
		}
	}
	
	/**
	 * Writes one ICRP_GuaranteeInfo row per entry with its GuaranteeFormat, then that entry's
	 * Guarantee list as ICRP_Guarantee rows keyed by the entry's ItemNo. A null list or null
	 * element ends the section through the catch in buildSQL.
	 */
	private void getICRP_GuaranteeInfo(CreditDetail creditDetail) {
		List<GuaranteeInfo> guaranteeInfos = creditDetail.getGuaranteeInfo();
		Iterator<GuaranteeInfo> iter = guaranteeInfos.iterator();
		int num = 1;
		while(iter.hasNext()) {
			GuaranteeInfo guaranteeInfo = iter.next();
			List<String> columns = new LinkedList<>();
			columns.add("ItemNo");
			columns.add("GuaranteeFormat");
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			// Added directly, so getGuaranteeFormat returns String and a null stays null.
			values.add(guaranteeInfo.getGuaranteeFormat());
			list.add(SQLBuilder.buildISQL("ICRP_GuaranteeInfo",columns,values));
			//子表：担保信息列表
			try {
				// Inner try: a missing Guarantee list drops only this entry's child rows, and num
				// still advances for the next one.
				getICRP_Guarantee(guaranteeInfo,num);
			}catch (Exception e) {
			}

			num++;
		}
	}
	
	/**
	 * One ICRP_Guarantee row per Guarantee, ItemNo from the parent entry and ItemNo2 from 1; entry
	 * 2 holding two guarantees gives (2,1) and (2,2).
	 */
	private void getICRP_Guarantee(GuaranteeInfo guaranteeInfo, int num) {
		// A null Guarantee list throws at iterator() below and is caught in getICRP_GuaranteeInfo.
		List<Guarantee> guarantees = guaranteeInfo.getGuarantee();
		Iterator<Guarantee> iter = guarantees.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Guarantee guarantee = iter.next();
			List<String> columns = new LinkedList<>();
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
			List<String> values = new LinkedList<>();
			values.add(String.valueOf(num));
			values.add(String.valueOf(num2));
			values.add(guarantee.getBeginDate());
			values.add(guarantee.getBillingDate());
			values.add(guarantee.getClass5State());
			// ContractMoney, GuananteeMoney and GuaranteeBalance are Strings run through
			// String.valueOf, so an absent one is stored as "null"; the dates, Class5State and
			// Organname keep null as null.
			values.add(String.valueOf(guarantee.getContractMoney()));
			values.add(guarantee.getEndDate());
			values.add(String.valueOf(guarantee.getGuananteeMoney()));
			values.add(String.valueOf(guarantee.getGuaranteeBalance()));
			values.add(guarantee.getOrganname());
			list.add(SQLBuilder.buildISQL("ICRP_Guarantee",columns,values));
			num2++;
		}
	}
}
