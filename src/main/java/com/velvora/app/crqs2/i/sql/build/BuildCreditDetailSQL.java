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
	
	public void buildSQL(IReportMessage irm,List<String> list){
		this.list = list;
		
		CreditDetail creditDetail = irm.getCreditDetail();
		
		try {
			getICRP_ADPT(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			getICRP_AssurerRepay(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			getICRP_Loan(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			getICRP_loancard(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			getICRP_slcard(creditDetail);
		}catch(Exception e) {
			
		}
		
		try {
			getICRP_GuaranteeInfo(creditDetail);
		}catch(Exception e) {
			
		}
	}
	



	private void getICRP_ADPT(CreditDetail creditDetail) {
		List<AssetDisposition> assetDispositions = creditDetail.getAssetDisposition();
		Iterator<AssetDisposition> iter = assetDispositions.iterator();
		int num = 1;
		while(iter.hasNext()) {
			AssetDisposition assetDisposition = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("Balance");
			l1.add("ReceiveTime");
			l1.add("LatestRepayDate");
			l1.add("Money");
			l1.add("Organname");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(assetDisposition.getBalance()));
			l2.add(assetDisposition.getReceiveTime());
			l2.add(assetDisposition.getLatestRepayDate());
			l2.add(String.valueOf(assetDisposition.getMoney()));
			l2.add(assetDisposition.getOrganname());
			list.add(SQLBuilder.buildISQL("ICRP_ADPT",l1,l2));
			num++;
		}
	}

	private void getICRP_AssurerRepay(CreditDetail creditDetail) {
		List<AssurerRepay> assurerRepays = creditDetail.getAssurerRepay();
		Iterator<AssurerRepay> iter = assurerRepays.iterator();
		int num = 1;
		while(iter.hasNext()) {
			AssurerRepay assurerRepay = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("Balance");
			l1.add("LatestAssurerRepayDate");
			l1.add("LatestRepayDate");
			l1.add("Money");
			l1.add("Organname");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(assurerRepay.getBalance()));
			l2.add(assurerRepay.getLatestAssurerRepayDate());
			l2.add(assurerRepay.getLatestRepayDate());
			l2.add(String.valueOf(assurerRepay.getMoney()));
			l2.add(assurerRepay.getOrganname());
			list.add(SQLBuilder.buildISQL("ICRP_AssurerRepay",l1,l2));
			num++;
		}
	}
	
	private void getICRP_Loan(CreditDetail creditDetail) {
		List<Loan> Loans = creditDetail.getLoan();
		Iterator<Loan> iter = Loans.iterator();
		int num = 1;
		while(iter.hasNext()) {
			Loan loan = iter.next();
			//主表信息封装
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("Cue");
			l1.add("State");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(loan.getCue());
			l2.add(loan.getState());
			list.add(SQLBuilder.buildISQL("ICRP_Loan",l1,l2));
			//子表：合同基本信息
			try {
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
			num++;
		}
	}
	
	private void getICRP_loan_CI(Loan loan,int num) {
		ContractInfo contractInfo = loan.getContractInfo();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("Account");
		l1.add("CreditLimitAmount");
		l1.add("Currency");
		l1.add("EndDate");
		l1.add("FinanceOrg");
		l1.add("FinanceType");
		l1.add("GuaranteeType");
		l1.add("OpenDate");
		l1.add("PaymentCyc");
		l1.add("PaymentRating");
		l1.add("Type");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(contractInfo.getAccount());
		l2.add(String.valueOf(contractInfo.getCreditLimitAmount()));
		l2.add(contractInfo.getCurrency());
		l2.add(contractInfo.getEndDate());
		l2.add(contractInfo.getFinanceOrg());
		l2.add(contractInfo.getFinanceType());
		l2.add(contractInfo.getGuaranteeType());
		l2.add(contractInfo.getOpenDate());
		l2.add(contractInfo.getPaymentCyc());
		l2.add(contractInfo.getPaymentRating());
		l2.add(contractInfo.getType());
		list.add(SQLBuilder.buildISQL("ICRP_loan_CI",l1,l2));
	}
	
	private void getICRP_loan_CAI(Loan loan,int num) {
		CurrAccountInfo currAccountInfo = loan.getCurrAccountInfo();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("RemainPaymentCyc");
		l1.add("ActualPaymentAmount");
		l1.add("Balance");
		l1.add("Class5State");
		l1.add("RecentPayDate");
		l1.add("ScheduledPaymentAmount");
		l1.add("ScheduledPaymentDate");
		l1.add("StateEndDate");
		l1.add("StateEndMonth");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(String.valueOf(currAccountInfo.getRemainPaymentCyc()));
		l2.add(String.valueOf(currAccountInfo.getActualPaymentAmount()));
		l2.add(String.valueOf(currAccountInfo.getBalance()));
		l2.add(currAccountInfo.getClass5State());
		l2.add(currAccountInfo.getRecentPayDate());
		l2.add(String.valueOf(currAccountInfo.getScheduledPaymentAmount()));
		l2.add(currAccountInfo.getScheduledPaymentDate());
		l2.add(currAccountInfo.getStateEndDate());
		l2.add(currAccountInfo.getStateEndMonth());
		list.add(SQLBuilder.buildISQL("ICRP_loan_CAI",l1,l2));		
	}
	
	private void getICRP_loan_COD(Loan loan,int num) {
		CurrOverdueParent currOverdue = loan.getCurrOverdue();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("CurrOverdueAmount");
		l1.add("CurrOverdueCyc");
		l1.add("Overdue31To60Amount");
		l1.add("Overdue61To90Amount");
		l1.add("Overdue91To180Amount");
		l1.add("OverdueOver180Amount");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		l2.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		l2.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		l2.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		l2.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		l2.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(SQLBuilder.buildISQL("ICRP_loan_COD",l1,l2));
	}
	
	private void getICRP_loan_L24MPS(Loan loan,int num) {
		PaymentStateParent latest24MonthPaymentState = loan.getLatest24MonthPaymentState();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("BeginMonth");
		l1.add("EndMonth");
		l1.add("Latest24State");
		l1.add("State");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(latest24MonthPaymentState.getBeginMonth());
		l2.add(latest24MonthPaymentState.getEndMonth());
		l2.add(latest24MonthPaymentState.getLatest24State());
		l2.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(SQLBuilder.buildISQL("ICRP_loan_L24MPS",l1,l2));
	}
	
	private void getICRP_loan_L5YOR(Loan loan,int num) {
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = loan.getLatest5YearOverdueRecord();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("BeginMonth");
		l1.add("EndMonth");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(latest5YearOverdueRecord.getBeginMonth());
		l2.add(latest5YearOverdueRecord.getEndMonth());
		list.add(SQLBuilder.buildISQL("ICRP_loan_L5YOR",l1,l2));
		//子表：逾期还款记录列表
		try {
			getICRP_loan_ODR(latest5YearOverdueRecord,num);
		}catch (Exception e) {
		}
	}
	
	private void getICRP_loan_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord,int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("LastMonths");
			l1.add("Amount");
			l1.add("Month");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(String.valueOf(overdueRecord.getLastMonths()));
			l2.add(String.valueOf(overdueRecord.getAmount()));
			l2.add(overdueRecord.getMonth());
			list.add(SQLBuilder.buildISQL("ICRP_loan_ODR",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_loan_SCT(Loan loan,int num) {
		List<SpecialTradeParent> specialTrades = loan.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("ChangingMonths");
			l1.add("ChangingAmount");
			l1.add("Content");
			l1.add("GetTime");
			l1.add("Type");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(String.valueOf(specialTrade.getChangingMonths()));
			l2.add(String.valueOf(specialTrade.getChangingAmount()));
			l2.add(specialTrade.getContent());
			l2.add(specialTrade.getGetTime());
			l2.add(specialTrade.getType());
			list.add(SQLBuilder.buildISQL("ICRP_loan_SCT",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_loan_BIU(Loan loan,int num) {
		List<BankIlluminateParent> bankIlluminates = loan.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(bankIlluminate.getContent());
			l2.add(bankIlluminate.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_loan_BIU",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_loan_DSI(Loan loan,int num) {
		List<Dissent> dissentInfos = loan.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(dissentInfo.getContent());
			l2.add(dissentInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_loan_DSI",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_loan_ACI(Loan loan,int num) {
		List<AnnounceParent> announceInfos = loan.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(announceInfo.getContent());
			l2.add(announceInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_loan_ACI",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_loancard(CreditDetail creditDetail) {
		List<Loancard> loancards = creditDetail.getLoancard();
		Iterator<Loancard> iter = loancards.iterator();
		int num = 1;
		while(iter.hasNext()) {
			Loancard loancard = iter.next();
			//主表信息封装
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("Cue");
			l1.add("State");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(loancard.getCue());
			l2.add(loancard.getState());
			list.add(SQLBuilder.buildISQL("ICRP_loancard",l1,l2));
			//子表：授信额度信息
			try {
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
				getICRP_lcard_AUI(loancard,num);
			}catch(Exception e) {
				
			}
			num++;
		}
	}
	
	private void getICRP_lcard_ACI(Loancard loancard,int num) {
		AwardCreditInfoParent awardCreditInfo = loancard.getAwardCreditInfo();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("Account");
		l1.add("CreditLimitAmount");
		l1.add("Currency");
		l1.add("FinanceOrg");
		l1.add("FinanceType");
		l1.add("GuaranteeType");
		l1.add("OpenDate");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(awardCreditInfo.getAccount());
		l2.add(String.valueOf(awardCreditInfo.getCreditLimitAmount()));
		l2.add(awardCreditInfo.getCurrency());
		l2.add(awardCreditInfo.getFinanceOrg());
		l2.add(awardCreditInfo.getFinanceType());
		l2.add(awardCreditInfo.getGuaranteeType());
		l2.add(awardCreditInfo.getOpenDate());
		list.add(SQLBuilder.buildISQL("ICRP_lcard_ACI",l1,l2));
	}
	
	private void getICRP_lcard_RAI(Loancard loancard,int num) {
		RepayInfoParent RepayInfo = loancard.getRepayInfo();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("ActualPaymentAmount");
		l1.add("Latest6MonthUsedAvgAmount");
		l1.add("RecentPayDate");
		l1.add("ScheduledPaymentAmount");
		l1.add("ScheduledPaymentDate");
		l1.add("ShareCreditLimitAmount");
		l1.add("StateEndDate");
		l1.add("StateEndMonth");
		l1.add("UsedCreditLimitAmount");
		l1.add("UsedHighestAmount");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(String.valueOf(RepayInfo.getActualPaymentAmount()));
		l2.add(String.valueOf(RepayInfo.getLatest6MonthUsedAvgAmount()));
		l2.add(RepayInfo.getRecentPayDate());
		l2.add(String.valueOf(RepayInfo.getScheduledPaymentAmount()));
		l2.add(RepayInfo.getScheduledPaymentDate());
		l2.add(String.valueOf(RepayInfo.getShareCreditLimitAmount()));
		l2.add(RepayInfo.getStateEndDate());
		l2.add(RepayInfo.getStateEndMonth());
		l2.add(String.valueOf(RepayInfo.getUsedCreditLimitAmount()));
		l2.add(String.valueOf(RepayInfo.getUsedHighestAmount()));
		list.add(SQLBuilder.buildISQL("ICRP_lcard_RAI",l1,l2));		
	}
	
	private void getICRP_lcard_COD(Loancard loancard,int num) {
		CurrOverdueParent currOverdue = loancard.getCurrOverdue();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("CurrOverdueAmount");
		l1.add("CurrOverdueCyc");
		l1.add("Overdue31To60Amount");
		l1.add("Overdue61To90Amount");
		l1.add("Overdue91To180Amount");
		l1.add("OverdueOver180Amount");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		l2.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		l2.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		l2.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		l2.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		l2.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(SQLBuilder.buildISQL("ICRP_lcard_COD",l1,l2));		
	}
	
	private void getICRP_lcard_L24MPS(Loancard loancard,int num) {
		PaymentStateParent latest24MonthPaymentState = loancard.getLatest24MonthPaymentState();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("BeginMonth");
		l1.add("EndMonth");
		l1.add("Latest24State");
		l1.add("State");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(latest24MonthPaymentState.getBeginMonth());
		l2.add(latest24MonthPaymentState.getEndMonth());
		l2.add(latest24MonthPaymentState.getLatest24State());
		l2.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(SQLBuilder.buildISQL("ICRP_lcard_L24MPS",l1,l2));
	}
	
	private void getICRP_lcard_L5YOR(Loancard loancard,int num) {
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = loancard.getLatest5YearOverdueRecord();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("BeginMonth");
		l1.add("EndMonth");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(latest5YearOverdueRecord.getBeginMonth());
		l2.add(latest5YearOverdueRecord.getEndMonth());
		list.add(SQLBuilder.buildISQL("ICRP_lcard_L5YOR",l1,l2));
		//子表：逾期还款记录列表
		try {
			getICRP_lcard_ODR(latest5YearOverdueRecord,num);
		}catch (Exception e) {
		}
	}
	
	private void getICRP_lcard_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord,int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("LastMonths");
			l1.add("Amount");
			l1.add("Month");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(String.valueOf(overdueRecord.getLastMonths()));
			l2.add(String.valueOf(overdueRecord.getAmount()));
			l2.add(overdueRecord.getMonth());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_ODR",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_lcard_SLT(Loancard loancard,int num) {
		List<SpecialTradeParent> specialTrades = loancard.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("ChangingMonths");
			l1.add("ChangingAmount");
			l1.add("Content");
			l1.add("GetTime");
			l1.add("Type");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(String.valueOf(specialTrade.getChangingMonths()));
			l2.add(String.valueOf(specialTrade.getChangingAmount()));
			l2.add(specialTrade.getContent());
			l2.add(specialTrade.getGetTime());
			l2.add(specialTrade.getType());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_SLT",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_lcard_BIU(Loancard loancard,int num) {
		List<BankIlluminateParent> bankIlluminates = loancard.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(bankIlluminate.getContent());
			l2.add(bankIlluminate.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_BIU",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_lcard_DSI(Loancard loancard,int num) {
		List<Dissent> dissentInfos = loancard.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(dissentInfo.getContent());
			l2.add(dissentInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_DSI",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_lcard_AUI(Loancard loancard,int num) {
		List<AnnounceParent> announceInfos = loancard.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(announceInfo.getContent());
			l2.add(announceInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_lcard_AUI",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_slcard(CreditDetail creditDetail) {
		List<StandardLoancard> standardLoancards = creditDetail.getStandardLoancard();
		Iterator<StandardLoancard> iter = standardLoancards.iterator();
		int num = 1;
		while(iter.hasNext()) {
			StandardLoancard standardLoancard = iter.next();
			//主表信息封装
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("Cue");
			l1.add("State");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(standardLoancard.getCue());
			l2.add(standardLoancard.getState());
			list.add(SQLBuilder.buildISQL("ICRP_slcard",l1,l2));
			//子表：授信额度信息
			try {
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
			num++;
		}
	}
	
	private void getICRP_slcard_ACI(StandardLoancard standardLoancard,int num) {
		AwardCreditInfoParent awardCreditInfo = standardLoancard.getAwardCreditInfo();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("Account");
		l1.add("CreditLimitAmount");
		l1.add("Currency");
		l1.add("FinanceOrg");
		l1.add("FinanceType");
		l1.add("GuaranteeType");
		l1.add("OpenDate");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(awardCreditInfo.getAccount());
		l2.add(String.valueOf(awardCreditInfo.getCreditLimitAmount()));
		l2.add(awardCreditInfo.getCurrency());
		l2.add(awardCreditInfo.getFinanceOrg());
		l2.add(awardCreditInfo.getFinanceType());
		l2.add(awardCreditInfo.getGuaranteeType());
		l2.add(awardCreditInfo.getOpenDate());
		list.add(SQLBuilder.buildISQL("ICRP_slcard_ACI",l1,l2));
	}
	
	private void getICRP_slcard_RAI(StandardLoancard standardLoancard,int num) {
		RepayInfoParent repayInfo = standardLoancard.getRepayInfo();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("ActualPaymentAmount");
		l1.add("Latest6MonthUsedAvgAmount");
		l1.add("RecentPayDate");
		l1.add("ScheduledPaymentAmount");
		l1.add("ScheduledPaymentDate");
		l1.add("ShareCreditLimitAmount");
		l1.add("StateEndDate");
		l1.add("StateEndMonth");
		l1.add("UsedCreditLimitAmount");
		l1.add("UsedHighestAmount");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(String.valueOf(repayInfo.getActualPaymentAmount()));
		l2.add(String.valueOf(repayInfo.getLatest6MonthUsedAvgAmount()));
		l2.add(repayInfo.getRecentPayDate());
		l2.add(String.valueOf(repayInfo.getScheduledPaymentAmount()));
		l2.add(repayInfo.getScheduledPaymentDate());
		l2.add(String.valueOf(repayInfo.getShareCreditLimitAmount()));
		l2.add(repayInfo.getStateEndDate());
		l2.add(repayInfo.getStateEndMonth());
		l2.add(String.valueOf(repayInfo.getUsedCreditLimitAmount()));
		l2.add(String.valueOf(repayInfo.getUsedHighestAmount()));
		list.add(SQLBuilder.buildISQL("ICRP_slcard_RAI",l1,l2));		
	}
	
	private void getICRP_slcard_COD(StandardLoancard standardLoancard,int num) {
		CurrOverdueParent currOverdue = standardLoancard.getCurrOverdue();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("CurrOverdueAmount");
		l1.add("CurrOverdueCyc");
		l1.add("Overdue31To60Amount");
		l1.add("Overdue61To90Amount");
		l1.add("Overdue91To180Amount");
		l1.add("OverdueOver180Amount");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(String.valueOf(currOverdue.getCurrOverdueAmount()));
		l2.add(String.valueOf(currOverdue.getCurrOverdueCyc()));
		l2.add(String.valueOf(currOverdue.getOverdue31To60Amount()));
		l2.add(String.valueOf(currOverdue.getOverdue61To90Amount()));
		l2.add(String.valueOf(currOverdue.getOverdue91To180Amount()));
		l2.add(String.valueOf(currOverdue.getOverdueOver180Amount()));
		list.add(SQLBuilder.buildISQL("ICRP_slcard_COD",l1,l2));		
	}
	
	private void getICRP_slcard_L24MPS(StandardLoancard standardLoancard,int num) {
		PaymentStateParent latest24MonthPaymentState = standardLoancard.getLatest24MonthPaymentState();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("BeginMonth");
		l1.add("EndMonth");
		l1.add("Latest24State");
		l1.add("State");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(latest24MonthPaymentState.getBeginMonth());
		l2.add(latest24MonthPaymentState.getEndMonth());
		l2.add(latest24MonthPaymentState.getLatest24State());
		l2.add(String.valueOf(latest24MonthPaymentState.getState()));
		list.add(SQLBuilder.buildISQL("ICRP_slcard_L24MPS",l1,l2));
	}
	
	private void getICRP_slcard_L5YOR(StandardLoancard standardLoancard,int num) {
		Latest5YearOverdueRecordParent latest5YearOverdueRecord = standardLoancard.getLatest5YearOverdueRecord();
		List<String> l1 = new LinkedList<>();
		l1.add("ItemNo");
		l1.add("BeginMonth");
		l1.add("EndMonth");
		List<String> l2 = new LinkedList<>();
		l2.add(String.valueOf(num));
		l2.add(latest5YearOverdueRecord.getBeginMonth());
		l2.add(latest5YearOverdueRecord.getEndMonth());
		list.add(SQLBuilder.buildISQL("ICRP_slcard_L5YOR",l1,l2));
		//子表：逾期还款记录列表
		try {
			getICRP_slcard_ODR(latest5YearOverdueRecord,num);
		}catch (Exception e) {
		}
	}
	
	private void getICRP_slcard_ODR(Latest5YearOverdueRecordParent latest5YearOverdueRecord,int num) {
		List<OverdueRecord> OverdueRecords = latest5YearOverdueRecord.getOverdueRecord();
		Iterator<OverdueRecord> iter = OverdueRecords.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			OverdueRecord overdueRecord = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("LastMonths");
			l1.add("Amount");
			l1.add("Month");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(String.valueOf(overdueRecord.getLastMonths()));
			l2.add(String.valueOf(overdueRecord.getAmount()));
			l2.add(overdueRecord.getMonth());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_ODR",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_slcard_SLT(StandardLoancard standardLoancard,int num) {
		List<SpecialTradeParent> specialTrades = standardLoancard.getSpecialTrade();
		Iterator<SpecialTradeParent> iter = specialTrades.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			SpecialTradeParent specialTrade = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("ChangingMonths");
			l1.add("ChangingAmount");
			l1.add("Content");
			l1.add("GetTime");
			l1.add("Type");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(String.valueOf(specialTrade.getChangingMonths()));
			l2.add(String.valueOf(specialTrade.getChangingAmount()));
			l2.add(specialTrade.getContent());
			l2.add(specialTrade.getGetTime());
			l2.add(specialTrade.getType());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_SLT",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_slcard_BIU(StandardLoancard standardLoancard,int num) {
		List<BankIlluminateParent> bankIlluminates = standardLoancard.getBankIlluminate();
		Iterator<BankIlluminateParent> iter = bankIlluminates.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			BankIlluminateParent bankIlluminate = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(bankIlluminate.getContent());
			l2.add(bankIlluminate.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_BIU",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_slcard_DSI(StandardLoancard standardLoancard,int num) {
		List<Dissent> dissentInfos = standardLoancard.getDissentInfo();
		Iterator<Dissent> iter = dissentInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Dissent dissentInfo = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(dissentInfo.getContent());
			l2.add(dissentInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_DSI",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_slcard_AUI(StandardLoancard standardLoancard,int num) {
		List<AnnounceParent> announceInfos = standardLoancard.getAnnounceInfo();
		Iterator<AnnounceParent> iter = announceInfos.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			AnnounceParent announceInfo = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("Content");
			l1.add("GetTime");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(announceInfo.getContent());
			l2.add(announceInfo.getGetTime());
			list.add(SQLBuilder.buildISQL("ICRP_slcard_AUI",l1,l2));
			num2++;
		}
	}
	
	private void getICRP_GuaranteeInfo(CreditDetail creditDetail) {
		List<GuaranteeInfo> guaranteeInfos = creditDetail.getGuaranteeInfo();
		Iterator<GuaranteeInfo> iter = guaranteeInfos.iterator();
		int num = 1;
		while(iter.hasNext()) {
			GuaranteeInfo guaranteeInfo = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("GuaranteeFormat");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(guaranteeInfo.getGuaranteeFormat());
			list.add(SQLBuilder.buildISQL("ICRP_GuaranteeInfo",l1,l2));
			//子表：担保信息列表
			try {
				getICRP_Guarantee(guaranteeInfo,num);
			}catch (Exception e) {
			}

			num++;
		}
	}
	
	private void getICRP_Guarantee(GuaranteeInfo guaranteeInfo, int num) {
		List<Guarantee> guarantees = guaranteeInfo.getGuarantee();
		Iterator<Guarantee> iter = guarantees.iterator();
		int num2 = 1;
		while(iter.hasNext()) {
			Guarantee guarantee = iter.next();
			List<String> l1 = new LinkedList<>();
			l1.add("ItemNo");
			l1.add("ItemNo2");
			l1.add("BeginDate");
			l1.add("BillingDate");
			l1.add("Class5State");
			l1.add("ContractMoney");
			l1.add("EndDate");
			l1.add("GuananteeMoney");
			l1.add("GuaranteeBalance");
			l1.add("Organname");
			List<String> l2 = new LinkedList<>();
			l2.add(String.valueOf(num));
			l2.add(String.valueOf(num2));
			l2.add(guarantee.getBeginDate());
			l2.add(guarantee.getBillingDate());
			l2.add(guarantee.getClass5State());
			l2.add(String.valueOf(guarantee.getContractMoney()));
			l2.add(guarantee.getEndDate());
			l2.add(String.valueOf(guarantee.getGuananteeMoney()));
			l2.add(String.valueOf(guarantee.getGuaranteeBalance()));
			l2.add(guarantee.getOrganname());
			list.add(SQLBuilder.buildISQL("ICRP_Guarantee",l1,l2));
			num2++;
		}
	}
}
