/*
 * Turns the InfoSummary part of a report message into a list of statement strings, one per table
 * row. It walks the nested beans and passes each table name, with matching column and value lists,
 * to SQLBuilder.buildISQL. buildSQL first points the inherited list field at the caller's list,
 * and every private method appends to that field, so results land in the caller's list. The walk
 * is chained: the CreditCue step calls the OverdueAndFellback step, which calls the ShareAndDebt
 * step, so tables are appended in that fixed order. Each step sits in its own try block that drops
 * its exception, so a failing step loses only the rows it and the steps it calls would add.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.four.FellbackSum;
import com.velvora.app.crqs2.i.bean.four.OverdueSum;
import com.velvora.app.crqs2.i.bean.four.ScoreElements;
import com.velvora.app.crqs2.i.bean.one.InfoSummary;
import com.velvora.app.crqs2.i.bean.three.CreditScore;
import com.velvora.app.crqs2.i.bean.three.CreditSummaryCue;
import com.velvora.app.crqs2.i.bean.three.FellbackSummary;
import com.velvora.app.crqs2.i.bean.three.GuaranteeSum;
import com.velvora.app.crqs2.i.bean.three.OverdueSummary;
import com.velvora.app.crqs2.i.bean.three.ShareAndDebtSum;
import com.velvora.app.crqs2.i.bean.two.CreditCue;
import com.velvora.app.crqs2.i.bean.two.OverdueAndFellback;
import com.velvora.app.crqs2.i.bean.two.ShareAndDebt;
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BuildInfoSummarySQL extends DefaultSQLBuild{

	/**
	 * Entry point. The summary is read once and the whole chain starts from it. If it is null, the
	 * first dereference inside getICRP_CreditCue throws, the exception is dropped here, and
	 * nothing is appended.
	 */
	public void buildSQL(IReportMessage msg,List<String> sqllist) {

		// This must run before any private method, because they all append through list. After the
		// call the inherited field still refers to sqllist.
		list = sqllist;

		InfoSummary infoSum = msg.getInfoSummary();

		//获取 InfoSummary 下各表
		try {getICRP_CreditCue(infoSum);} catch (Exception e) {}
	}




	/**
	 * to build the tables under CreditCue, then those under OverdueAndFellback
	 */
	private void getICRP_CreditCue(InfoSummary infoSum) {
		// getOverdueAndFellback is started from here rather than from buildSQL, so an exception on
		// this line (a null infoSum) skips every later table too. A null CreditCue only makes the
		// two CreditCue steps below throw inside their own try blocks, and the chain continues.
		CreditCue bean = infoSum.getCreditCue();
		//获取table ICRP_CreditSC
		try {getICRP_CreditSC(bean);} catch (Exception e) {}
		//获取table ICRP_CreditScore
		try {getICRP_CreditScore(bean);} catch (Exception e) {}
		//获取 OverdueAndFellback 下各表
		try {getOverdueAndFellback(infoSum);} catch (Exception e) {}
	}



	/**
	 * to build table ICRP_CreditSC
	 */
	private void getICRP_CreditSC(CreditCue bean) {
		// Builds one row of ten columns. Values are added in exactly the column order, so the nth
		// value pairs with the nth column. A null summary throws before list.add, so no partial
		// row is written.
		CreditSummaryCue bean1 = bean.getCreditSummaryCue();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("PerHouseLoanCount");columnlist.add("PerBusinessHouseLoanCount");columnlist.add("AnnounceCount");
		columnlist.add("DissentCount");columnlist.add("FirstLoancardOpenMonth");columnlist.add("FirstLoanOpenMonth");
		columnlist.add("FirstStandardLoancardOpenMonth");columnlist.add("LoancardCount");columnlist.add("OtherLoanCount");columnlist.add("StandardLoancardCount");
		// The first seven getters are added unconverted, so they must return String. The last
		// three on the next line go through String.valueOf.
		valuelist.add(bean1.getPerHouseLoanCount());valuelist.add(bean1.getPerBusinessHouseLoanCount());valuelist.add(bean1.getAnnounceCount());
		valuelist.add(bean1.getDissentCount());valuelist.add(bean1.getFirstLoancardOpenMonth());valuelist.add(bean1.getFirstLoanOpenMonth());
		valuelist.add(bean1.getFirstStandardLoancardOpenMonth());valuelist.add(String.valueOf(bean1.getLoancardCount()));valuelist.add(String.valueOf(bean1.getOtherLoanCount()));valuelist.add(String.valueOf(bean1.getStandardLoancardCount()));
		list.add(SQLBuilder.buildISQL("ICRP_CreditSC", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_CreditScore
	 */
	private void getICRP_CreditScore(CreditCue bean) {
		CreditScore bean1 = bean.getCreditScore();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("Score");columnlist.add("ScoreLevel");
		valuelist.add(bean1.getScore());valuelist.add(bean1.getScoreLevel());
		list.add(SQLBuilder.buildISQL("ICRP_CreditScore", columnlist, valuelist));
		//获取table ICRP_ScoreElements
		try {getICRP_ScoreElements(bean1);} catch (Exception e) {}
	}

	/**
	 * to build table ICRP_ScoreElements
	 */
	private void getICRP_ScoreElements(CreditScore bean1) {
		// Each element adds its own row, with ItemNo counting from 1 in list order. Three elements
		// give ItemNo 1, 2 and 3, and an empty list appends nothing. If an element throws, the
		// rows already appended stay in the list and the rest are skipped.
		List<ScoreElements> beanlist = bean1.getScoreElements();
		int num = 1;
		Iterator<ScoreElements> iter = beanlist.iterator();
		while(iter.hasNext()){
			ScoreElements bean = iter.next();
			List<String> columnlist = new LinkedList<String>();
			List<String> valuelist =  new LinkedList<String>();
			columnlist.add("ItemNo");columnlist.add("ScoreEle");
			valuelist.add(String.valueOf(num));valuelist.add(bean.getScoreEle());
			list.add(SQLBuilder.buildISQL("ICRP_ScoreElements", columnlist, valuelist));
			num++;
		}
	}


	/**
	 * to build the tables under OverdueAndFellback, then those under ShareAndDebt
	 */
	private void getOverdueAndFellback(InfoSummary infoSum) {
		// A null OverdueAndFellback makes the two summary steps throw inside their own try blocks.
		// getShareAndDebt still runs, because it starts again from infoSum.
		OverdueAndFellback bean = infoSum.getOverdueAndFellback();
		//获取 FellbackSummary 下各表
		try {getFellbackSummary(bean);} catch (Exception e) {}
		//获取 OverdueSummary 下各表
		try {getOverdueSummary(bean);} catch (Exception e) {}
		//获取 ShareAndDebt 下各表
		try {getShareAndDebt(infoSum);} catch (Exception e) {}
	}



	/**
	 * to build the tables under each FellbackSummary
	 */
	private void getFellbackSummary(OverdueAndFellback bean) {
		List<FellbackSummary> beanlist = bean.getFellbackSummary();
		// num is shared by all three tables for the same FellbackSummary, so the nth element
		// writes ItemNo n to ICRP_FellbackDS, ICRP_AssetDS and ICRP_AssureerRS.
		int num = 1;
		Iterator<FellbackSummary> iter = beanlist.iterator();
		while(iter.hasNext()){
			FellbackSummary bean1 = iter.next();
			//获取table ICRP_FellbackDS
			try {getICRP_FellbackDS(bean1,num);} catch (Exception e) {}
			//获取table ICRP_AssetDS
			try {getICRP_AssetDS(bean1,num);} catch (Exception e) {}
			//获取table ICRP_AssureerRS
			try {getICRP_AssureerRS(bean1,num);} catch (Exception e) {}
			// num increases even when the calls above fail, so numbering stays tied to list
			// position. For example, if the second element has no asset sum, ICRP_AssetDS has no
			// row 2 and the third element still writes 3.
			num++;
		}
	}


	/**
	 * to build table ICRP_FellbackDS
	 */
	private void getICRP_FellbackDS(FellbackSummary bean1,int num) {
		// This method and the next two each read a different FellbackSum from the same element.
		// All three write ItemNo, Count and Balance in that order.
		FellbackSum bean = bean1.getFellbackDebtSum();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("ItemNo");columnlist.add("Count");columnlist.add("Balance");
		valuelist.add(String.valueOf(num));valuelist.add(String.valueOf(bean.getCount()));valuelist.add(String.valueOf(bean.getBalance()));
		list.add(SQLBuilder.buildISQL("ICRP_FellbackDS", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_AssetDS
	 */
	private void getICRP_AssetDS(FellbackSummary bean1,int num) {
		// Same layout as ICRP_FellbackDS, but with the asset disposition sum as the source.
		FellbackSum bean = bean1.getAssetDispositionSum();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("ItemNo");columnlist.add("Count");columnlist.add("Balance");
		valuelist.add(String.valueOf(num));valuelist.add(String.valueOf(bean.getCount()));valuelist.add(String.valueOf(bean.getBalance()));
		list.add(SQLBuilder.buildISQL("ICRP_AssetDS", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_AssureerRS
	 */
	private void getICRP_AssureerRS(FellbackSummary bean1,int num) {
		// Same layout again, with the assureer repay sum as the source.
		FellbackSum bean = bean1.getAssureerRepaySum();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("ItemNo");columnlist.add("Count");columnlist.add("Balance");
		valuelist.add(String.valueOf(num));valuelist.add(String.valueOf(bean.getCount()));valuelist.add(String.valueOf(bean.getBalance()));
		list.add(SQLBuilder.buildISQL("ICRP_AssureerRS", columnlist, valuelist));
	}


	/**
	 * to build the tables under OverdueSummary
	 */
	private void getOverdueSummary(OverdueAndFellback bean) {
		// The three sums are written independently, so one missing sum does not stop the other
		// two.
		OverdueSummary bean1 = bean.getOverdueSummary();
		//获取table ICRP_LoanSum
		try {getICRP_LoanSum(bean1);} catch (Exception e) {}
		//获取table ICRP_LoancardSum
		try {getICRP_LoancardSum(bean1);} catch (Exception e) {}
		//获取table ICRP_SLCS
		try {getICRP_SLCS(bean1);} catch (Exception e) {}
	}


	/**
	 * to build table ICRP_LoanSum
	 */
	private void getICRP_LoanSum(OverdueSummary bean1) {
		// LoanSum, LoancardSum and SLCS use the same four columns in the same order; only the
		// source getter and the table name differ. Each value is converted with String.valueOf
		// before it is added.
		OverdueSum bean = bean1.getLoanSum();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("Count");columnlist.add("MaxDuration");columnlist.add("Months");columnlist.add("HighestOverdueAmountPerMon");
		valuelist.add(String.valueOf(bean.getCount()));valuelist.add(String.valueOf(bean.getMaxDuration()));valuelist.add(String.valueOf(bean.getMonths()));valuelist.add(String.valueOf(bean.getHighestOverdueAmountPerMon()));
		list.add(SQLBuilder.buildISQL("ICRP_LoanSum", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_LoancardSum
	 */
	private void getICRP_LoancardSum(OverdueSummary bean1) {
		// Identical to the loan version except for the source getter and the table.
		OverdueSum bean = bean1.getLoancardSum();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("Count");columnlist.add("MaxDuration");columnlist.add("Months");columnlist.add("HighestOverdueAmountPerMon");
		valuelist.add(String.valueOf(bean.getCount()));valuelist.add(String.valueOf(bean.getMaxDuration()));valuelist.add(String.valueOf(bean.getMonths()));valuelist.add(String.valueOf(bean.getHighestOverdueAmountPerMon()));
		list.add(SQLBuilder.buildISQL("ICRP_LoancardSum", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_SLCS
	 */
	private void getICRP_SLCS(OverdueSummary bean1) {
		// Identical layout, read from the standard loancard sum.
		OverdueSum bean = bean1.getStandardLoancardSum();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("Count");columnlist.add("MaxDuration");columnlist.add("Months");columnlist.add("HighestOverdueAmountPerMon");
		valuelist.add(String.valueOf(bean.getCount()));valuelist.add(String.valueOf(bean.getMaxDuration()));valuelist.add(String.valueOf(bean.getMonths()));valuelist.add(String.valueOf(bean.getHighestOverdueAmountPerMon()));
		list.add(SQLBuilder.buildISQL("ICRP_SLCS", columnlist, valuelist));
	}


	/**
	 * to build the tables under ShareAndDebt
	 */
	private void getShareAndDebt(InfoSummary infoSum) {
		// Last link in the chain. Its four tables are tried one after another, so a failure in one
		// leaves the others in place.
		ShareAndDebt bean = infoSum.getShareAndDebt();
		//获取table ICRP_UnpaidLoan
		try {getICRP_UnpaidLoan(bean);} catch (Exception e) {}
		//获取table ICRP_UDLC
		try {getICRP_UDLC(bean);} catch (Exception e) {}
		//获取table ICRP_UDSLC
		try {getICRP_UDSLC(bean);} catch (Exception e) {}
		//获取table ICRP_GTS
		try {getICRP_GTS(bean);} catch (Exception e) {}
	}

	/**
	 * to build table ICRP_UnpaidLoan
	 */
	private void getICRP_UnpaidLoan(ShareAndDebt bean) {
		// Nine columns, with values in matching order. ICRP_UDLC and ICRP_UDSLC below repeat this
		// layout with a different ShareAndDebtSum source.
		ShareAndDebtSum bean1 = bean.getUnpaidLoan();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("AccountCount");columnlist.add("FinanceCorpCount");columnlist.add("FinanceOrgCount");
		columnlist.add("Balance");columnlist.add("CreditLimit");columnlist.add("Latest6MonthUsedAvgAmount");
		columnlist.add("MaxCreditLimitPerOrg");columnlist.add("MinCreditLimitPerOrg");columnlist.add("UsedCreditLimit");
		valuelist.add(String.valueOf(bean1.getAccountCount()));valuelist.add(String.valueOf(bean1.getFinanceCorpCount()));valuelist.add(String.valueOf(bean1.getFinanceOrgCount()));
		valuelist.add(String.valueOf(bean1.getBalance()));valuelist.add(String.valueOf(bean1.getCreditLimit()));valuelist.add(String.valueOf(bean1.getLatest6MonthUsedAvgAmount()));
		valuelist.add(String.valueOf(bean1.getMaxCreditLimitPerOrg()));valuelist.add(String.valueOf(bean1.getMinCreditLimitPerOrg()));valuelist.add(String.valueOf(bean1.getUsedCreditLimit()));
		list.add(SQLBuilder.buildISQL("ICRP_UnpaidLoan", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_UDLC
	 */
	private void getICRP_UDLC(ShareAndDebt bean) {
		// Same nine columns as ICRP_UnpaidLoan, read from the undestory loancard sum.
		ShareAndDebtSum bean1 = bean.getUndestoryLoancard();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("AccountCount");columnlist.add("FinanceCorpCount");columnlist.add("FinanceOrgCount");
		columnlist.add("Balance");columnlist.add("CreditLimit");columnlist.add("Latest6MonthUsedAvgAmount");
		columnlist.add("MaxCreditLimitPerOrg");columnlist.add("MinCreditLimitPerOrg");columnlist.add("UsedCreditLimit");
		valuelist.add(String.valueOf(bean1.getAccountCount()));valuelist.add(String.valueOf(bean1.getFinanceCorpCount()));valuelist.add(String.valueOf(bean1.getFinanceOrgCount()));
		valuelist.add(String.valueOf(bean1.getBalance()));valuelist.add(String.valueOf(bean1.getCreditLimit()));valuelist.add(String.valueOf(bean1.getLatest6MonthUsedAvgAmount()));
		valuelist.add(String.valueOf(bean1.getMaxCreditLimitPerOrg()));valuelist.add(String.valueOf(bean1.getMinCreditLimitPerOrg()));valuelist.add(String.valueOf(bean1.getUsedCreditLimit()));
		list.add(SQLBuilder.buildISQL("ICRP_UDLC", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_UDSLC
	 */
	private void getICRP_UDSLC(ShareAndDebt bean) {
		// Same nine columns again, read from the undestory standard loancard sum.
		ShareAndDebtSum bean1 = bean.getUndestoryStandardLoancard();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("AccountCount");columnlist.add("FinanceCorpCount");columnlist.add("FinanceOrgCount");
		columnlist.add("Balance");columnlist.add("CreditLimit");columnlist.add("Latest6MonthUsedAvgAmount");
		columnlist.add("MaxCreditLimitPerOrg");columnlist.add("MinCreditLimitPerOrg");columnlist.add("UsedCreditLimit");
		valuelist.add(String.valueOf(bean1.getAccountCount()));valuelist.add(String.valueOf(bean1.getFinanceCorpCount()));valuelist.add(String.valueOf(bean1.getFinanceOrgCount()));
		valuelist.add(String.valueOf(bean1.getBalance()));valuelist.add(String.valueOf(bean1.getCreditLimit()));valuelist.add(String.valueOf(bean1.getLatest6MonthUsedAvgAmount()));
		valuelist.add(String.valueOf(bean1.getMaxCreditLimitPerOrg()));valuelist.add(String.valueOf(bean1.getMinCreditLimitPerOrg()));valuelist.add(String.valueOf(bean1.getUsedCreditLimit()));
		list.add(SQLBuilder.buildISQL("ICRP_UDSLC", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_GTS
	 */
	private void getICRP_GTS(ShareAndDebt bean) {
		// Last table appended for the summary. It has three columns (Count, Amount, Balance), and
		// each value is converted with String.valueOf.
		GuaranteeSum bean1 = bean.getGuaranteeSummary();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("Count");columnlist.add("Amount");columnlist.add("Balance");
		valuelist.add(String.valueOf(bean1.getCount()));valuelist.add(String.valueOf(bean1.getAmount()));valuelist.add(String.valueOf(bean1.getBalance()));
		list.add(SQLBuilder.buildISQL("ICRP_GTS", columnlist, valuelist));
	}



}
