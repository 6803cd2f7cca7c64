/*
 * Advances a loan's BusinessDate one step per loop pass until it is past the batch date TransDate.
 * Each pass accrues interest, fills CalVariables with fee and compensation amounts, builds
 * subledger details, updates the loan and saves. The loan uses normal interest when it has no
 * RecoveryLoss rows and overdue interest when it does, and in both cases only while BatchStatus is
 * "0". check rejects an occur date earlier than BusinessDate. getBalance sums the unpaid amounts
 * of due schedule rows.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

public class LoanChangeBusinessDateScript extends LoanTransactionScript {
	private ObjectManager objectManager = null;
	
	@Override
	public ArrayList<String> check(BusinessObject transaction) throws LoanException, Exception {
		ArrayList<String> arrList = new ArrayList<String>();
		String occurdate = transaction.getAttributeStringValue("OccurDate");//交易日期
		BusinessObject loan =transaction.getRelativeObjects("Loan").get(0);
		String businessdate = loan.getAttributeStringValue("BusinessDate");//业务日期
		// An occur date equal to BusinessDate passes the check.
		if(occurdate.compareTo(businessdate)<0)
			arrList.add("只能换成未来日期，交易日期错误！");
		return arrList;
	}
	
	/*
	 * 逐日推进贷款业务日期，直到跑批日，每日计息并生成分户账明细
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws LoanException, Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		String transDate = transaction.getAttributeStringValue("TransDate");//跑批日
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
		// A missing or empty Loan list stops the run before any change is made.
		if(loanLists==null||loanLists.size()==0) throw new Exception("未取到交易所需Loan对象");
		BusinessObject loan = loanLists.get(0);
		String businessdate=loan.getAttributeStringValue("BusinessDate");//业务日期
		String sMATURITYDATE=loan.getAttributeStringValue("MATURITYDATE");//到期日期
		String loanserialno=loan.getId().getObjectNo();
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		if(paymentschedules==null||paymentschedules.size()==0) throw new Exception("贷款："+loan.getId().getObjectNo()+"未取到交易所需PaymentSchedule对象!");
		// Only logs when the loan is already past the batch date; the loop below then does not run
		// and an empty list is returned.
		if(transDate.compareTo(businessdate)<0) System.out.println("贷款流水号="+loanserialno+",当前日期occurdate="+transDate+",贷款日期businessdate="+businessdate+",无需执行换日！");
		// Runs while TransDate is not before BusinessDate, so when the two are equal the body runs
		// once and leaves BusinessDate one step after TransDate.
		while(transDate.compareTo(businessdate)>=0){
			//是否已产生loss交易
			ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");//recoverschedule
			// isLoss is true when the loan has no RecoveryLoss rows, and false when it has them.
			boolean isLoss = true;
			if(recoveryLossschedules!=null && recoveryLossschedules.size()>0){
				isLoss = false;
			}
			//产生计息交易
			if(isLoss){
				//发正常计息
				if("0".equals(loan.getAttributeStringValue("BatchStatus")))
					result.addAll(InterestTools.getFineInterest(transaction, paymentschedules, DateTools.getRelativeDate(transDate,"010",1), null,"1"));
			}else{//否发逾期计息
				if("0".equals(loan.getAttributeStringValue("BatchStatus")))
					result.addAll(InterestTools.getOverDueInterest(transaction, recoveryLossschedules, DateTools.getRelativeDate(transDate,"010",1)));
			}
			// The interest calls use the step after transDate on every pass, whereas
			// calcTransEntryData uses the step after the current businessdate.
			calcTransEntryData(loan, transaction, recoveryLossschedules, DateTools.getRelativeDate(businessdate,"010",1));
			// Details must be generated after calcTransEntryData, which registers the CalVariables
			// for this step.
			result.addAll(createSubledgerdetails(transaction));
			//维护loan信息
			businessdate=DateTools.getRelativeDate(businessdate, "010", 1);
			loan.setAttribute("BusinessDate", businessdate);//业务日+1
			if(isLoss)
			{
				// Next pay and interest dates are refreshed only for loans without RecoveryLoss
				// rows, before maturity, when the new BusinessDate reaches NextPayDate.
				if(sMATURITYDATE.compareTo(businessdate)>0&&businessdate.equals(loan.getAttributeStringValue("NextPayDate")))//未到期
				{
					LoanTools.getNextorLastInteDay(loan, businessdate);//更新下期还款日时也更新最后计息日
				}
				// The rate change check is keyed on transDate rather than the advancing
				// businessdate.
				BusinessObject transactionBase = LoanTools.getBaseRateChangePaymentSchedule(loan, transDate);//基准利率
				if (transactionBase != null) {
					result.add(transactionBase);//维护浮动利率相关字段
				}
			}
			loan.setObjectstatus("update");//更新loan对象的业务日期
			// result is never cleared, so each save receives every object from the earlier passes
			// as well, and loan is added once per pass.
			result.add(loan);
			transaction.setRelativeObjects(result);
			loan.setAttribute("IFUPDATEBALANCE", "YES");
			//执行交易，维护表内余额，表外余额，账户余额
			save(transaction);
			// RELATIVESERIALNO is set after save, so it is on the transaction from the second pass
			// onward.
			transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		}
		return result;
	}
	
	/**
	 * 填充科目金额。
	 * @param loan
	 * @param transaction
	 * @param recoveryLossschedules
	 * @param calDate 计算日期
	 * @throws Exception 
	 */
	protected void calcTransEntryData(BusinessObject loan, BusinessObject transaction,ArrayList<BusinessObject> recoveryLossschedules, String calDate) throws Exception {
		BusinessObject calvars = new BusinessObject();
		double iearnGueFee = 0d;	//信保月费用
		double iearnGueFee1 = 0d;	//信保贷款担保费
		double irecoverlossfee = 0d;	// 1132001 代偿款
		String stransCode = transaction.getAttributeStringValue("TransCode");
		String sLoanStatus = loan.getAttributeStringValue("LoanStatus");	//五级分类
		String sMaturityDate = loan.getAttributeStringValue("MaturityDate");	//到期日
		initSubledgerData(calvars, stransCode);
		
		String[] paydates = new String[]{loan.getAttributeStringValue("NextPaydate"), loan.getAttributeStringValue("LastinteDate")};
		// The two conditions differ only in whether maturity equals NextPaydate. Together they
		// take both fees whenever calDate equals NextPaydate and LoanStatus is "0" or "1";
		// otherwise both amounts stay 0.
		if(calDate.compareTo(paydates[0]) == 0 && sMaturityDate.compareTo(paydates[0]) != 0 && 
				("0".equals(sLoanStatus) || "1".equals(sLoanStatus))){ //还款日与到期日不同

			iearnGueFee = loan.getAttributeDoubleValue("PMTmonthFee");//信保月费用
			iearnGueFee = NumberTools.round(iearnGueFee, 2);
			iearnGueFee1 = loan.getAttributeDoubleValue("PMTGueFee");//信保贷款担保费
			iearnGueFee1 = NumberTools.round(iearnGueFee1, 2);
		}
		if(calDate.compareTo(paydates[0]) == 0 && sMaturityDate.compareTo(paydates[0]) == 0 && 
				("0".equals(sLoanStatus) || "1".equals(sLoanStatus))){ //还款日与到期日相同

			iearnGueFee = loan.getAttributeDoubleValue("PMTmonthFee");//信保月费用
			iearnGueFee = NumberTools.round(iearnGueFee, 2);
			iearnGueFee1 = loan.getAttributeDoubleValue("PMTGueFee");//信保贷款担保费
			iearnGueFee1 = NumberTools.round(iearnGueFee1, 2);
		}		
		// Zero is written explicitly on days that are not pay dates.
		calvars.setAttribute("AMT5100106", iearnGueFee);
		calvars.setAttribute("AMT5100107", iearnGueFee1);

		if(recoveryLossschedules!=null && recoveryLossschedules.size()!=0){
			BusinessObject recoveryLoss = recoveryLossschedules.get(0);
			// Only the first RecoveryLoss row is used. A compensation amount is set only at 180 or
			// more days and only while no subsidiary ledger exists for code 1132001.
			if(recoveryLoss.getAttributeIntValue("RecoveryLossDays") >= 180){
				ArrayList<BusinessObject> tmpList = AccountCode_DEF.getSubsidiaryledgerByCodeNo("1132001",loan);//查询代偿款余额
				if(tmpList==null || tmpList.size()==0){
					// The outstanding amount is paycredere minus actualcredere, rounded to 2
					// decimals.
					irecoverlossfee = NumberTools.round(recoveryLoss.getAttributeDoubleValue("paycredere")-recoveryLoss.getAttributeDoubleValue("actualcredere"),2);
				}			
			}
		}
		calvars.setAttribute("AMT1132001", irecoverlossfee);
		transaction.setRelativeObject("CalVariables", calvars);
	}
	
	/**
	 *获取主贷款的表内余额
	 * 贷款本金+贷款利息+罚息+复利+费用
	 *@throws DataException 
	 */
	protected double getBalance(BusinessObject loan) throws DataException{
		double allPayCorpus = 0d; 		// 当前账务日登记在途的贷款本金余额
		double allPayInte = 0d; 		// 当前账务日登记在途贷款利息余额
		double allPayFine = 0d;			//当前账务日登记在途贷款罚息余额
		double allPayCompdInte=0d;		//当前账务日登记在途贷款复利余额
		double allPayFee = 0d;			//当前账务日登记在途贷款费用余额
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		// A loan with no schedule list has a balance of 0.
		if(paymentschedules==null) return 0;
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		for (BusinessObject paymentschedule: paymentschedules)
		{	
			// Rows with a PayDate after BusinessDate are skipped; a row due exactly on
			// BusinessDate is counted.
			if (businessdate.compareTo((paymentschedule.getAttributeStringValue("PayDate")))<0) continue;
			String[] amtNames = getPaymentSchdAmtAttributeName("Corpus");
			// For each component, the first returned attribute name minus the second gives the
			// row's unpaid part; e.g. 500 and 200 add 300.
			allPayCorpus += NumberTools.round((paymentschedule.getAttributeMoneyValue(amtNames[0]))-(paymentschedule.getAttributeMoneyValue(amtNames[1])),2);
			amtNames = getPaymentSchdAmtAttributeName("Interest");
			allPayInte += NumberTools.round((paymentschedule.getAttributeMoneyValue(amtNames[0]))-(paymentschedule.getAttributeMoneyValue(amtNames[1])),2);
			amtNames = getPaymentSchdAmtAttributeName("FineInte");
			allPayFine += NumberTools.round((paymentschedule.getAttributeMoneyValue(amtNames[0]))-(paymentschedule.getAttributeMoneyValue(amtNames[1])),2);
			amtNames = getPaymentSchdAmtAttributeName("CompoundInte");
			allPayCompdInte += NumberTools.round((paymentschedule.getAttributeMoneyValue(amtNames[0]))-(paymentschedule.getAttributeMoneyValue(amtNames[1])),2);
			amtNames = getPaymentSchdAmtAttributeName("GuaFee");
			allPayFee += NumberTools.round((paymentschedule.getAttributeMoneyValue(amtNames[0]))-(paymentschedule.getAttributeMoneyValue(amtNames[1])),2);
		}
		// The five component sums are added and rounded to 2 decimals.
		return NumberTools.round(allPayCorpus+allPayInte+allPayFine+allPayCompdInte+allPayFee,2);
	}
	
	@Override
	public void init(BusinessObject transaction, ObjectManager objectmanager) throws Exception {
		// Stores the manager passed in.
		objectManager = objectmanager;
	}
}
