/*
 * Turns the summary section of a credit report into a series of SQL statement strings and appends
 * them, in a fixed order, to a caller-supplied list. Each private method reads one sub-object and
 * builds two lists in step: column names and the matching values as text. It passes both lists
 * with a table name to the shared builder and appends the returned string. The entry method stores
 * the list and builder in inherited fields before any of this runs. Nested try blocks swallow
 * every exception, so a missing or failing section only drops its own statements and any sections
 * nested under it.
 */
package com.velvora.app.crqs2.thread.i.build;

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
import com.velvora.app.crqs2.thread.build.DefaultSQLBuild;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuildInfoSummarySQL extends DefaultSQLBuild{

	/**
	 * Stores the output list and builder in inherited fields, because every private method reads
	 * them rather than taking them as parameters. They must be assigned before the first helper
	 * runs. If the report has no info summary, the resulting exception is caught here and nothing
	 * is appended.
	 */
	public void buildSQL(IReportMessage reportMessage,List<String> list,SQLBuilder builder){
		this.list = list;
		this.sqlBuilder = builder;
		InfoSummary infoSummary = reportMessage.getInfoSummary();
		try{
			getICRP_CreditCue(infoSummary);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * 获取张量
	 * @param infoSummary
	 */
	private void getICRP_CreditCue(InfoSummary infoSummary){
		// If infoSummary is null this throws outside the local try blocks, so it reaches the catch
		// in buildSQL and no summary statements are produced.
		CreditCue creditCue = infoSummary.getCreditCue();
		try{
			getICRP_CreditSC(creditCue);
		}catch(Exception ex){
			
		}
		// Runs even if the summary-cue section failed; a null creditCue makes both this call and
		// the previous one throw, and each is caught on its own.
		try{
			getICRP_CreditScore(creditCue);
		}catch(Exception ex){
			
		}
		// The overdue, collection and share-and-debt sections hang off this call and take
		// infoSummary rather than creditCue. They are still produced when creditCue is missing.
		try{
			getOverdueAndFellback(infoSummary);
		}catch(Exception ex){
		}
	}
	/**
	 * 获取张量--信用概要提示
	 * @param creditCue
	 */
	private void getICRP_CreditSC(CreditCue creditCue){
		// Names and values are paired by position. Adding, removing or reordering an entry in one
		// list needs the same change in the other, or each value lands under the wrong column.
		CreditSummaryCue creditSummaryCue = creditCue.getCreditSummaryCue();
		/** 信用概要提示 **/
		List<String> sunItemSC = new LinkedList<String>();
		sunItemSC.add("PerHouseLoanCount");
		sunItemSC.add("PerBusinessHouseLoanCount");
		sunItemSC.add("AnnounceCount");
		sunItemSC.add("DissentCount");
		sunItemSC.add("FirstLoancardOpenMonth");
		sunItemSC.add("FirstLoanOpenMonth");
		sunItemSC.add("FirstStandardLoancardOpenMonth");
		sunItemSC.add("LoancardCount");
		sunItemSC.add("OtherLoanCount");
		sunItemSC.add("StandardLoancardCount");
		
		List<String> contentItemSC = new LinkedList<String>();
		// These two getters feed the list directly, so a null value stays null. The wrapped values
		// below go through String.valueOf, which gives the text "null" for a null object.
		contentItemSC.add(creditSummaryCue.getPerHouseLoanCount());
		contentItemSC.add(creditSummaryCue.getPerBusinessHouseLoanCount());
		contentItemSC.add(String.valueOf(creditSummaryCue.getAnnounceCount()));
		contentItemSC.add(String.valueOf(creditSummaryCue.getDissentCount()));
		contentItemSC.add(creditSummaryCue.getFirstLoancardOpenMonth());
		contentItemSC.add(creditSummaryCue.getFirstLoanOpenMonth());
		contentItemSC.add(creditSummaryCue.getFirstStandardLoancardOpenMonth());
		contentItemSC.add(String.valueOf(creditSummaryCue.getLoancardCount()));
		contentItemSC.add(String.valueOf(creditSummaryCue.getOtherLoanCount()));
		contentItemSC.add(String.valueOf(creditSummaryCue.getStandardLoancardCount()));
		
		// Appended in call order, so statements for the summary cue always come before those for
		// the score in the output list.
		list.add(sqlBuilder.buildISQL("ICRP_CreditSC", sunItemSC, contentItemSC));
	}
	/**
	 * 获取张量--信用评分
	 * @param creditCue
	 */
	private void getICRP_CreditScore(CreditCue creditCue){
		CreditScore creditScore = creditCue.getCreditScore();
		/** 信用评分 **/
		List<String> sunItemS = new LinkedList<String>();
		sunItemS.add("Score");
		sunItemS.add("ScoreLevel");
		
		List<String> contentItemS = new LinkedList<String>();
		contentItemS.add(creditScore.getScore());
		contentItemS.add(creditScore.getScoreLevel());
		
		list.add(sqlBuilder.buildISQL("ICRP_CreditScore", sunItemS, contentItemS));
		// Score elements are attempted only after the score statement has been appended. A null
		// creditScore therefore makes the call above throw first, and both are skipped.
		try{
			getICRP_ScoreElements(creditScore);
		}catch(Exception ex){
			
		}
	}
	/**
	 * 信用评分原因
	 * @param creditScore
	 */
	private void getICRP_ScoreElements(CreditScore creditScore){
		List<ScoreElements> scoreElements = creditScore.getScoreElements();
		Iterator<ScoreElements> iter= scoreElements.iterator();
		// ItemNo is the 1-based position in the element list; with three elements the rows get
		// ItemNo 1, 2 and 3.
		int num = 1;
		/** 信用评分原因 数据项**/
		while(iter.hasNext()){
			ScoreElements SE = iter.next();
			List<String> subItemSE = new LinkedList<String>();
			subItemSE.add("ItemNo");
			subItemSE.add("ScoreEle");
			List<String> contentItemSE = new LinkedList<String>();
			contentItemSE.add(String.valueOf(num));
			contentItemSE.add(SE.getScoreEle());
			
			list.add(sqlBuilder.buildISQL("ICRP_ScoreElements", subItemSE, contentItemSE));
			
			num++;
		}
	}
	
	/**
	 * 获取张量--逾期和催收基本判断
	 * @param infoSummary
	 */
	private void getOverdueAndFellback(InfoSummary infoSummary){
		OverdueAndFellback oaf = infoSummary.getOverdueAndFellback();
		
		try{
			// Collection, overdue and share-and-debt are each caught separately, so a null
			// OverdueAndFellback skips the first two but share-and-debt still runs.
			getFellbackSummary(oaf);
		}catch(Exception ex){
			
		}
		try{
			getOverdueSummary(oaf);
		}catch(Exception ex){
			
		}
		try{
			getShareAndDebt(infoSummary);
		}catch(Exception ex){
			
		}
	}
	
	private void getFellbackSummary(OverdueAndFellback oaf){
		List<FellbackSummary> fellbackSummary = oaf.getFellbackSummary();
		Iterator<FellbackSummary> iter= fellbackSummary.iterator();
		// One counter is shared by the three tables written for each summary entry, so the
		// collection, asset and guarantor rows built from the same entry all carry the same
		// ItemNo.
		int num = 1;
		/** 催收总体概要 **/
		while(iter.hasNext()){
			FellbackSummary fellback = iter.next();
			/** 催收 **/
			try{
				getICRP_FellbackDS(fellback,num);	
			}catch(Exception ex){
				
			}
			/** 资产处置 **/
			try{
				getICRP_AssetDS(fellback,num);
			}catch(Exception ex){
				
			}
			/** 担保人代还款 **/
			try{
				getICRP_AssureerRS(fellback,num);
			}catch(Exception ex){
				
			}
			// Incremented whether or not the three calls above succeeded, so ItemNo always matches
			// the entry's position in the list.
			num++;
		}
	}
	/**
	 * 催收
	 * @param fellback
	 * @param num
	 */
	private void getICRP_FellbackDS(FellbackSummary fellback,int num){
		// Same ItemNo/Count/Balance layout as the asset and guarantor tables; only the source sum
		// and the table name differ.
		FellbackSum fds = fellback.getFellbackDebtSum();
		List<String> subItemFds = new LinkedList<String>();
		subItemFds.add("ItemNo");
		subItemFds.add("Count");
		subItemFds.add("Balance");
		
		List<String> contentItemFds = new LinkedList<String>();
		contentItemFds.add(String.valueOf(num));
		contentItemFds.add(String.valueOf(fds.getCount()));
		contentItemFds.add(String.valueOf(fds.getBalance()));
		
		list.add(sqlBuilder.buildISQL("ICRP_FellbackDS", subItemFds, contentItemFds));
	}
	/**
	 * 资产处置
	 * @param fellback
	 * @param num
	 */
	private void getICRP_AssetDS(FellbackSummary fellback,int num){
		// Reads the asset-disposition sum of the same entry and writes it to its own table,
		// numbered with the caller's counter.
		FellbackSum ads = fellback.getAssetDispositionSum();
		List<String> subItemAds = new LinkedList<String>();
		subItemAds.add("ItemNo");
		subItemAds.add("Count");
		subItemAds.add("Balance");
		
		List<String> contentItemAds = new LinkedList<String>();
		contentItemAds.add(String.valueOf(num));
		contentItemAds.add(String.valueOf(ads.getCount()));
		contentItemAds.add(String.valueOf(ads.getBalance()));
		
		list.add(sqlBuilder.buildISQL("ICRP_AssetDS", subItemAds, contentItemAds));
	}
	/**
	 * 获取张量--担保人代还
	 * @param fellback
	 * @param num
	 */
	private void getICRP_AssureerRS(FellbackSummary fellback,int num){
		// Guarantor-repayment sum of the same entry, with the same layout and numbering as the two
		// methods above.
		FellbackSum ars = fellback.getAssureerRepaySum();
		List<String> subItemArs = new LinkedList<String>();
		subItemArs.add("ItemNo");
		subItemArs.add("Count");
		subItemArs.add("Balance");
		
		List<String> contentItemArs = new LinkedList<String>();
		contentItemArs.add(String.valueOf(num));
		contentItemArs.add(String.valueOf(ars.getCount()));
		contentItemArs.add(String.valueOf(ars.getBalance()));
		
		list.add(sqlBuilder.buildISQL("ICRP_AssureerRS", subItemArs, contentItemArs));
	}
	
	/**
	 * 获取张量--逾期
	 * @param oaf
	 */
	private void getOverdueSummary(OverdueAndFellback oaf){
		OverdueSummary overdueSummary = oaf.getOverdueSummary();
		// Loan, credit-card and standard-credit-card overdue sums are each caught separately, so
		// one missing sum does not block the other two.
		try{
			getICRP_LoanSum(overdueSummary);
		}catch(Exception ex){}
		try{
			getICRP_LoancardSum(overdueSummary);
		}catch(Exception ex){}
		try{
			getICRP_SLCS(overdueSummary);
		}catch(Exception ex){}
	}
	/**
	 * 获取张量--贷款逾期
	 * @param overdueSummary
	 */
	private void getICRP_LoanSum(OverdueSummary overdueSummary){
		// All three overdue tables share these four columns in this order; the value list must
		// follow the same order.
		OverdueSum loanSum = overdueSummary.getLoanSum();
		List<String> subItemLS = new LinkedList<String>();
		subItemLS.add("Count");
		subItemLS.add("MaxDuration");
		subItemLS.add("Months");
		subItemLS.add("HighestOverdueAmountPerMon");
		
		List<String> contentItemLS = new LinkedList<String>();
		contentItemLS.add(String.valueOf(loanSum.getCount()));
		contentItemLS.add(String.valueOf(loanSum.getMaxDuration()));
		contentItemLS.add(String.valueOf(loanSum.getMonths()));
		contentItemLS.add(String.valueOf(loanSum.getHighestOverdueAmountPerMon()));
		
		list.add(sqlBuilder.buildISQL("ICRP_LoanSum", subItemLS, contentItemLS));
	}
	
	/**
	 * 获取张量--贷记卡逾期
	 * @param overdueSummary
	 */
	private void getICRP_LoancardSum(OverdueSummary overdueSummary){
		// Same layout as the loan overdue table, filled from the credit-card sum.
		OverdueSum loancardSum = overdueSummary.getLoancardSum();
		List<String> subItemLCS = new LinkedList<String>();
		subItemLCS.add("Count");
		subItemLCS.add("MaxDuration");
		subItemLCS.add("Months");
		subItemLCS.add("HighestOverdueAmountPerMon");
		
		List<String> contentItemLCS = new LinkedList<String>();
		contentItemLCS.add(String.valueOf(loancardSum.getCount()));
		contentItemLCS.add(String.valueOf(loancardSum.getMaxDuration()));
		contentItemLCS.add(String.valueOf(loancardSum.getMonths()));
		contentItemLCS.add(String.valueOf(loancardSum.getHighestOverdueAmountPerMon()));
		
		list.add(sqlBuilder.buildISQL("ICRP_LoancardSum", subItemLCS, contentItemLCS));
	}
	/**
	 * 获取张量--准贷记卡逾期
	 * @param overdueSummary
	 */
	private void getICRP_SLCS(OverdueSummary overdueSummary){
		// Same layout again, filled from the standard-credit-card sum.
		OverdueSum standardLoancardSum = overdueSummary.getStandardLoancardSum();
		List<String> subItemSLCS = new LinkedList<String>();
		subItemSLCS.add("Count");
		subItemSLCS.add("MaxDuration");
		subItemSLCS.add("Months");
		subItemSLCS.add("HighestOverdueAmountPerMon");
		
		List<String> contentItemSLCS = new LinkedList<String>();
		contentItemSLCS.add(String.valueOf(standardLoancardSum.getCount()));
		contentItemSLCS.add(String.valueOf(standardLoancardSum.getMaxDuration()));
		contentItemSLCS.add(String.valueOf(standardLoancardSum.getMonths()));
		contentItemSLCS.add(String.valueOf(standardLoancardSum.getHighestOverdueAmountPerMon()));
		
		list.add(sqlBuilder.buildISQL("ICRP_SLCS", subItemSLCS, contentItemSLCS));
	}
	
	
	private void getShareAndDebt(InfoSummary infoSummary){
		ShareAndDebt share = infoSummary.getShareAndDebt();
		
		// Each of the four share-and-debt tables is attempted on its own. A null ShareAndDebt
		// makes all four throw, and each failure is caught separately.
		try{
			getICRP_UnpaidLoan(share);
		}catch(Exception ex){}
		try{
			getICRP_UDLC(share);
		}catch(Exception ex){}
		try{
			getICRP_UDSLC(share);
		}catch(Exception ex){}
		try{
			getICRP_GTS(share);
		}catch(Exception ex){}
	}
	/**
	 * 获取张量--未结清贷款信息
	 * @param share
	 */
	private void getICRP_UnpaidLoan(ShareAndDebt share){
		// Nine columns, shared with the two card tables that follow; names and values must stay
		// aligned by position.
		ShareAndDebtSum unpaidLoan = share.getUnpaidLoan();
		List<String> subItemUL = new LinkedList<String>();
		subItemUL.add("AccountCount");
		subItemUL.add("FinanceCorpCount");
		subItemUL.add("FinanceOrgCount");
		subItemUL.add("Balance");
		subItemUL.add("CreditLimit");
		subItemUL.add("Latest6MonthUsedAvgAmount");
		subItemUL.add("MaxCreditLimitPerOrg");
		subItemUL.add("MinCreditLimitPerOrg");
		subItemUL.add("UsedCreditLimit");
		
		List<String> contentItemUL = new LinkedList<String>();
		contentItemUL.add(String.valueOf(unpaidLoan.getAccountCount()));
		contentItemUL.add(String.valueOf(unpaidLoan.getFinanceCorpCount()));
		contentItemUL.add(String.valueOf(unpaidLoan.getFinanceOrgCount()));
		contentItemUL.add(String.valueOf(unpaidLoan.getBalance()));
		contentItemUL.add(String.valueOf(unpaidLoan.getCreditLimit()));
		contentItemUL.add(String.valueOf(unpaidLoan.getLatest6MonthUsedAvgAmount()));
		contentItemUL.add(String.valueOf(unpaidLoan.getMaxCreditLimitPerOrg()));
		contentItemUL.add(String.valueOf(unpaidLoan.getMinCreditLimitPerOrg()));
		contentItemUL.add(String.valueOf(unpaidLoan.getUsedCreditLimit()));
		
		list.add(sqlBuilder.buildISQL("ICRP_UnpaidLoan", subItemUL, contentItemUL));
	}
	
	/**
	 * 获取张量-未结清贷记卡
	 * @param share
	 */
	private void getICRP_UDLC(ShareAndDebt share){
		// Same nine-column layout, filled from the uncancelled credit-card sum.
		ShareAndDebtSum undestoryLoancard = share.getUndestoryLoancard();
		List<String> subItemUDLC = new LinkedList<String>();
		subItemUDLC.add("AccountCount");
		subItemUDLC.add("FinanceCorpCount");
		subItemUDLC.add("FinanceOrgCount");
		subItemUDLC.add("Balance");
		subItemUDLC.add("CreditLimit");
		subItemUDLC.add("Latest6MonthUsedAvgAmount");
		subItemUDLC.add("MaxCreditLimitPerOrg");
		subItemUDLC.add("MinCreditLimitPerOrg");
		subItemUDLC.add("UsedCreditLimit");
		
		List<String> contentItemUDLC = new LinkedList<String>();
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getAccountCount()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getFinanceCorpCount()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getFinanceOrgCount()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getBalance()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getCreditLimit()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getLatest6MonthUsedAvgAmount()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getMaxCreditLimitPerOrg()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getMinCreditLimitPerOrg()));
		contentItemUDLC.add(String.valueOf(undestoryLoancard.getUsedCreditLimit()));
		
		list.add(sqlBuilder.buildISQL("ICRP_UDLC", subItemUDLC, contentItemUDLC));
	}
	
	/**
	 * 获取张量-未结清准贷记卡
	 * @param share
	 */
	private void getICRP_UDSLC(ShareAndDebt share){
		// Same nine-column layout, filled from the uncancelled standard-credit-card sum.
		ShareAndDebtSum undestoryStandardLoancard = share.getUndestoryStandardLoancard();
		List<String> subItemUDSLC = new LinkedList<String>();
		subItemUDSLC.add("AccountCount");
		subItemUDSLC.add("FinanceCorpCount");
		subItemUDSLC.add("FinanceOrgCount");
		subItemUDSLC.add("Balance");
		subItemUDSLC.add("CreditLimit");
		subItemUDSLC.add("Latest6MonthUsedAvgAmount");
		subItemUDSLC.add("MaxCreditLimitPerOrg");
		subItemUDSLC.add("MinCreditLimitPerOrg");
		subItemUDSLC.add("UsedCreditLimit");
		
		List<String> contentItemUDSLC = new LinkedList<String>();
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getAccountCount()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getFinanceCorpCount()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getFinanceOrgCount()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getBalance()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getCreditLimit()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getLatest6MonthUsedAvgAmount()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getMaxCreditLimitPerOrg()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getMinCreditLimitPerOrg()));
		contentItemUDSLC.add(String.valueOf(undestoryStandardLoancard.getUsedCreditLimit()));
		
		list.add(sqlBuilder.buildISQL("ICRP_UDSLC", subItemUDSLC, contentItemUDSLC));
	}
	
	/**
	 * 获取张量-对外担保
	 * @param share
	 */
	private void getICRP_GTS(ShareAndDebt share){
		// Guarantee summary uses its own three-column layout, unlike the nine-column debt tables
		// above it.
		GuaranteeSum guaranteeSummary = share.getGuaranteeSummary();
		List<String> subItemGTS = new LinkedList<String>();
		subItemGTS.add("Count");
		subItemGTS.add("Amount");
		subItemGTS.add("Balance");
		
		List<String> contentItemGTS = new LinkedList<String>();
		contentItemGTS.add(String.valueOf(guaranteeSummary.getCount()));
		contentItemGTS.add(String.valueOf(guaranteeSummary.getAmount()));
		contentItemGTS.add(String.valueOf(guaranteeSummary.getBalance()));
		
		list.add(sqlBuilder.buildISQL("ICRP_GTS", subItemGTS, contentItemGTS));
	}
	
}
