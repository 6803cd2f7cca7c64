/*
 * Saves a loan transaction and then updates each loan related to it. save first delegates to the
 * parent save. For each loan it can rebuild the repayment schedule: rows dated after the occur
 * date are removed, and a fresh schedule is computed from a clone of the loan. It can then
 * recompute balances and LOANSTATUS from the schedule rows and any recovery-loss record. Every
 * remaining amount is computed as due minus paid, using the attribute pair that
 * getPaymentSchdAmtAttributeName returns. The rebuild runs before the balance update, so the
 * balance pass reads the new schedule set on the loan.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.trans.script.BasicTransactionScript;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

public class LoanTransactionScript extends BasicTransactionScript{
	
	/**
	 * Runs the parent save before touching any loan. Each loan then goes through two independent
	 * stages: a schedule rebuild guarded by UpdatePmtSchdFlag, then a balance update guarded by
	 * IFUPDATEBALANCE.
	 */
	@Override
	public void save(BusinessObject transaction) throws Exception {
		super.save(transaction);
		
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		ArrayList<BusinessObject> loans = transaction.getRelativeObjects("Loan");
		for(BusinessObject loan:loans){
			
			String ininPRINCIBALBALANCE = loan.getAttributeStringValue("INOFFFLAG");
			if(ininPRINCIBALBALANCE == null || "".equals(ininPRINCIBALBALANCE)) ininPRINCIBALBALANCE = "0";
			
			//需要重新计算还款计划时
			String updatepmtschdflag = loan.getAttributeStringValue("UpdatePmtSchdFlag");
			// The lock is a variable attribute rather than a persisted one; a missing value counts
			// as "0", so only an explicit "1" blocks the rebuild.
			String lockupdatepmtschdflag = (String)loan.getVarAttribute("LockUpdatePmtSchdFlag");
			if(lockupdatepmtschdflag == null) lockupdatepmtschdflag = "0";
			// A rebuild happens only when the loan asks for it and is not locked; the flags are
			// reset at the end of this block.
			if(updatepmtschdflag != null && "1".equals(updatepmtschdflag) && !"1".equals(lockupdatepmtschdflag)){
				loan.setAttribute("UpdateFeePmtSchdFlag", "1");
				
				//读取贷款的正常余额
				double normalBalance = LoanTools.getNormalBalance(loan, occurdate);
				//特定交易码下正常余额按零计算
				if( "2041".equals(transaction.getAttributeStringValue("transCode")) 
					|| "2045".equals(transaction.getAttributeStringValue("transCode"))
					|| ("2033".equals(transaction.getAttributeStringValue("transCode")) 
							&& occurdate.compareTo(loan.getAttributeStringValue("MATURITYDATE")) < 0)
					|| ("2037".equals(transaction.getAttributeStringValue("transCode")) 
							&& occurdate.compareTo(loan.getAttributeStringValue("MATURITYDATE")) < 0 )
							) {
						// Trans codes 2041 and 2045 always zero the normal balance passed to the
						// recalculation; 2033 and 2037 do so only when the occur date sorts before
						// MATURITYDATE. These are plain string comparisons, so both dates must
						// share one fixed format.
						normalBalance = 0.0;
					}
			
				//更新还款计划(删除计划表,同时记录删除的还款计划)
				ArrayList<BusinessObject> del_paymentschd = deletePaymentScheduleList(loan, occurdate);
				//记录删除的还款计划
				transaction.setRelativeObjects("PaymentSchedule", del_paymentschd);
				
				// Ends up holding the last PAYTYPE "1" row left on the cloned loan, or stays null
				// if there is none.
				BusinessObject nearPaymentSch = null;
				
				//重新计算还款计划
				//复制贷款对象
				BusinessObject loancopy = BusinessObject.cloneObject(loan);
				// The clone carries the adjusted balance, so the loan itself keeps its stored
				// NormalBalance while the new schedule is computed.
				loancopy.setAttribute("NormalBalance", normalBalance);
				// The first deleted row with PAYTYPE "1" supplies the instalment amount, rounded
				// to two decimals. If no such row was deleted, or nothing was deleted at all,
				// INOFFFLAG "1" is set on the clone instead.
				if(del_paymentschd!=null&&del_paymentschd.size()>0){
					boolean isUpdatePMTFlag = true;
					for(int i=0;i<del_paymentschd.size();i++){
						BusinessObject delPayment = del_paymentschd.get(i);
						String payType=delPayment.getAttributeStringValue("PAYTYPE");
						if("1".equals(payType)){
							loancopy.setAttribute("PMTAmount", NumberTools.round(delPayment.getAttributeDoubleValue("PMTAmount"),2));
							isUpdatePMTFlag = false;
							break;
						}
					}
					if(isUpdatePMTFlag){//没有找到正常归还的还款计划
						loancopy.setAttribute("INOFFFLAG", "1");						
					}
				}else{
					loancopy.setAttribute("INOFFFLAG", "1");
				}
				
				// Scans the clone's remaining schedule rows. PAYTYPE "3" rows pass the outer test
				// but never set nearPaymentSch, so only PAYTYPE "1" rows matter here.
				ArrayList<BusinessObject> pms = loancopy.getRelativeObjects("PaymentSchedule");
				if(pms!=null){
					for(int i=0;i<pms.size();i++){
						BusinessObject pmt = pms.get(i);
						String payType = pmt.getAttributeStringValue("PAYTYPE");
						if(("1".equals(payType)||"3".equals(payType))){
							if("1".equals(payType)){
								nearPaymentSch = pmt;
							}
						}
					}
				}
				
				
				// The recalculation starts from the pay date of that remaining row, or from
				// PutoutDate when no regular row is left.
				if(nearPaymentSch!=null){
					loancopy.setAttribute("NextPayDate", nearPaymentSch.getAttributeValue("PayDate"));
				}else{
					loancopy.setAttribute("NextPayDate", loancopy.getAttributeValue("PutoutDate"));
				}
				
				//计算还款计划
				ArrayList<BusinessObject> new_paymentschedules = new ArrayList<BusinessObject>();
				// LoanTools builds the new schedule from the clone, so the flags and amounts set
				// above affect the result without being written to the loan.
				new_paymentschedules.addAll(LoanTools.getPaymentSchedules(loancopy, null));
				//保存还款计划
				transaction.setRelativeObjects("PaymentSchedule", new_paymentschedules);
				
				
				//对存在下一个还款日与还款计划中的不同时，进行更新
				String nextPaydate = loan.getAttributeStringValue("NextPaydate");
				// When the occur date is not the stored next pay date, the first PAYTYPE "1" row
				// of the new schedule gives NextPayDate. PMTAmount is copied from that row only
				// when the loan's amount is zero.
				if(!occurdate.equals(nextPaydate)) {
					if(new_paymentschedules != null && new_paymentschedules.size() > 0) {
						for (int i =0; i<new_paymentschedules.size(); i++) {
							String nextPaydateTemp = new_paymentschedules.get(i).getAttributeStringValue("PayDate");
							String payType = new_paymentschedules.get(i).getAttributeStringValue("PAYTYPE");
							if("1".equals(payType)){
								loan.setAttribute("NextPayDate", nextPaydateTemp);
								if(0.0==loan.getAttributeMoneyValue("PMTAmount")){
									loan.setAttribute("PMTAmount", new_paymentschedules.get(i).getAttributeMoneyValue("PMTAmount"));
								}
								loan.setObjectstatus("update");
								break;
							}							
						}
					}
				}
				// The new rows are attached to the loan so updateLoanBalances, called later in
				// this same iteration, reads them.
				loan.setRelativeObjects("PaymentSchedule", new_paymentschedules);
				
				//初始化重新生成还款计划标志
				loan.setVarAttribute("LockUpdatePmtSchdFlag", "0");
				loan.setAttribute("UpdatePmtSchdFlag", "0");
				loan.setAttribute("INOFFFLAG","0");
				// The instalment amount is taken back from the clone, overwriting anything set in
				// the loop above.
				loan.setAttribute("PMTAmount", loancopy.getAttributeValue("PmtAmount"));
				loan.setObjectstatus("update");
			}
			
			//更新贷款余额
			if("YES".equals(loan.getAttributeStringValue("IFUPDATEBALANCE"))){
				loan.setAttribute("INOFFFLAG","0");
				// ISTRANSFER stays "1" only if it was already "1" and the trans code is 9090 or
				// 2031; in every other case it is cleared.
				if(("1".equals(loan.getAttributeValue("ISTRANSFER"))) && ("9090".equals(transaction.getAttributeValue("TransCode")) || "2031".equals(transaction.getAttributeValue("TransCode")))){
					loan.setAttribute("ISTRANSFER","1");
				}else{
					loan.setAttribute("ISTRANSFER","0");
				}
			
				updateLoanBalances(loan, occurdate);
			}
			
			
		}
		
	}
	
	//更新余额
	private void updateLoanBalances(BusinessObject loan,String occurdate) throws Exception{
		
		
		// Holds the remaining corpus of rows due after the business date. Rows due exactly on the
		// business date are added here and then moved to the overdue total.
		double normalBalance = 0.0;//正常本金余额
		String[] amtNames = null;
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");
		
		// Starts nonzero, so the written-off check near the end (status 92) can pass only after a
		// recovery-loss record has set payamt.
		double payamt = 100.0;      //贷款呆账核销支付总额
		double crederebalance = 0.0;      //贷款本金呆账核销支付金额
		double overduefinebalance = 0.0;      //罚息呆账核销支付金额
		double feeamt1balance = 0.0;      //担保费余额
		double feeamt2balance = 0.0;      //PAT1费用余额
		double feeamt = 0.0;      //担保费呆账核销支付总额
		double feeamt2 = 0.0;
		double overdueBalancetemp = 0.0;//当日到期的本金
		
		String sFinishDate = ""; //贷款呆账核销付款完成时间
		// Starts as a non-empty string of length 3. Without a recovery-loss record, neither the
		// status 90 check (empty) nor the status 91 check (length 10) can fire.
		String sCredereFinishDate = "123"; //贷款呆账核销本金清完成时间
		
		//如果还款计划为空，不计算
		if(paymentschedules == null) return;
		
		double overdueBalance = 0.0;
		double interestBalance = 0.0;
		double fineInteBalance = 0.0;
		double compInteBalance = 0.0;
		double interestBalancetemp = 0.0;
		
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		// Sorts each row by PayDate against BusinessDate. PAYTYPE "5" rows are ignored. Rows
		// already past due add their remaining corpus, interest, fine, compound interest,
		// guarantee fee and PAT1 amounts to the overdue totals. Later rows add only their corpus
		// to the normal balance.
		for(BusinessObject paymentschedule:paymentschedules){
			String paytype = paymentschedule.getAttributeStringValue("PAYTYPE");
			if("5".equals(paytype)) {
				continue;//PAYTYPE为5的还款计划不计算余额
			}else if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) > 0){
				//业务日期大于还款日，累计逾期余额
				//本金
				amtNames = getPaymentSchdAmtAttributeName("Corpus");
				overdueBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				//利息
				amtNames = getPaymentSchdAmtAttributeName("Interest");
				interestBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				
				//罚息
				amtNames = getPaymentSchdAmtAttributeName("FineInte");
				fineInteBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				
				//复利
				amtNames = getPaymentSchdAmtAttributeName("CompoundInte");
				compInteBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				
				//担保费
				amtNames = getPaymentSchdAmtAttributeName("GuaFee");
				feeamt1balance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
								
				//PAT1
				amtNames = getPaymentSchdAmtAttributeName("PAT1");
				feeamt2balance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				
				//未结清且BatchStatus为0时，将该期状态修改为逾期
				if(paymentschedule.getAttributeStringValue("FinishDate").equals("") && loan.getAttributeStringValue("BatchStatus").equals("0")){
					paymentschedule.setAttribute("Status","020");
					paymentschedule.setObjectstatus("update");
				}
			}else{
				amtNames = getPaymentSchdAmtAttributeName("Corpus");
				normalBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				//当到期日=今天，本金应该形成逾期状态
				if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) == 0)
				{
					// Example: a row due today with PayCorpusAmt 1000 and ActualPayCorpusAmt 400
					// adds 600 to normal, subtracts it again and adds 600 to overdue.
					// overdueBalancetemp records 600 and is used by the status check near the end.
					overdueBalancetemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
					normalBalance -= NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
					overdueBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				}
			}
//读取呆账核销表
		//判断是否存在呆账核销表信息
		if(recoveryLossschedules != null && recoveryLossschedules.size() != 0)
		{
			feeamt1balance = 0.0;      //担保费余额
			feeamt2balance = 0.0;      //PAT1费用余额
			overdueBalance = 0.0;      //逾期本金
			interestBalance = 0.0;      //逾期利息
			fineInteBalance = 0.0;      //罚息
			compInteBalance = 0.0;      //复利
			BusinessObject recoveryLoss = recoveryLossschedules.get(0) ;
			// A null first record skips the rest of this row's iteration, leaving the totals
			// cleared.
			if(recoveryLoss == null){continue;}
			sFinishDate = recoveryLoss.getAttributeStringValue("FinishDate").trim();            //贷款呆账核销付款完成时间
			sCredereFinishDate = recoveryLoss.getAttributeStringValue("CredereFinishDate").trim();      //贷款呆账核销本金清完成时间
			crederebalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYCREDERE") - recoveryLoss.getAttributeMoneyValue("ACTUALCREDERE"),2);      //贷款本金呆账核销支付金额
			overduefinebalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYOVERDUEFINE") - recoveryLoss.getAttributeMoneyValue("ACTUALOVERDUEFINE"),2);      //罚息呆账核销支付金额
			feeamt2balance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYFEEAMT2") - recoveryLoss.getAttributeMoneyValue("ACTUALPAYFEEAMT2"),2);      //PAYFEEAMT2未还金额
			overdueBalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PayCorpusAmt") - recoveryLoss.getAttributeMoneyValue("ACTUALPayCorpusAmt"),2);      //贷款呆账核销逾期本金支付金额
			interestBalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PayInteAmt") - recoveryLoss.getAttributeMoneyValue("ACTUALPayInteAmt"),2);      //贷款呆账核销逾期利息支付金额
			fineInteBalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYFINEAMT") - recoveryLoss.getAttributeMoneyValue("ACTUALFINEAMT"),2);      //贷款呆账核销罚息支付金额
			compInteBalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYCOMPDINTEAMT") - recoveryLoss.getAttributeMoneyValue("ACTUALCOMPDINTEAMT") ,2);      //贷款呆账核销复利支付金额
			
			// The guarantee fee owed under write-off is counted only when CredereFinishDate is
			// non-empty.
			if( sCredereFinishDate != null && sCredereFinishDate.length() != 0)
			{
				feeamt = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYFEEAMT1") - recoveryLoss.getAttributeMoneyValue("ACTUALPAYFEEAMT1"),2);
			}
			// payamt is the sum still owed on written-off corpus, fee and overdue fine; it drives
			// the status 92 check.
			payamt = crederebalance + feeamt + overduefinebalance;   

		}	
	}
	//更新贷款余额
	loan.setAttribute("NORMALBALANCE", normalBalance);  //正常本金余额
	//如果呆账核销表中存在数据则余额处理
	if(recoveryLossschedules != null && recoveryLossschedules.size() != 0)   
	{
		loan.setAttribute("OVERDUEBALANCE", overdueBalance); //逾期本金余额
		loan.setAttribute("INTERESTBALANCE", interestBalance); //逾期利息余额
		loan.setAttribute("FINEINTEBALANCE", fineInteBalance); //罚息余额
		loan.setAttribute("COMPINTEBALANCE", compInteBalance); //复利余额
		loan.setAttribute("feeamtbalance", feeamt);   //担保费余额
		loan.setAttribute("feeamt2balance", feeamt2balance); //PAT1费用余额
	}else{
		loan.setAttribute("OVERDUEBALANCE", overdueBalance); //逾期本金余额
		loan.setAttribute("INTERESTBALANCE", interestBalance); //逾期利息余额
		loan.setAttribute("FINEINTEBALANCE", fineInteBalance); //罚息余额
		loan.setAttribute("COMPINTEBALANCE", compInteBalance); //复利余额
		loan.setAttribute("feeamtbalance", feeamt1balance);   //担保费余额
		loan.setAttribute("feeamt2balance", feeamt2balance); //PAT1费用余额
	}

		loan.setAttribute("crederebalance", crederebalance);   //本金呆账核销余额
		loan.setAttribute("overduefinebalance", overduefinebalance);   //罚息呆账核销余额
		loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));//逾期天数
		
		String maturityDate = loan.getAttributeStringValue("MATURITYDATE");	
		// loanStatus is read once here, so the checks below compare against the status from before
		// this method ran. Each later block can still override what an earlier one wrote to
		// LOANSTATUS.
		String loanStatus = loan.getAttributeStringValue("LOANSTATUS");
		//如果账户状态为逾期，并且逾期各项余额为零，将其状态修改为正常
		if(NumberTools.round(overdueBalance+interestBalance+fineInteBalance+compInteBalance+interestBalancetemp+feeamt1balance+feeamt2balance , 2) == 0 && crederebalance == 0 &&"1".equals(loanStatus)){
			loan.setAttribute("LOANSTATUS", "0");
			loan.setAttribute("OverDueDays", "0");
		}
		//逾期各项余额大于零时，ISTRANSFER置为0
		if(NumberTools.round(overdueBalance+interestBalance+fineInteBalance+compInteBalance+interestBalancetemp+feeamt1balance+feeamt2balance , 2) > 0){
			loan.setAttribute("ISTRANSFER", "0");
		}
		
		//如果账户状态为正常/逾期，并且余额为零，将状态修改为正常结清(未到期终止)/逾期结清
		if(NumberTools.round(normalBalance+overdueBalance+interestBalance+fineInteBalance+compInteBalance+interestBalancetemp+feeamt1balance+feeamt2balance , 2) == 0 && ("1".equals(loanStatus) || "0".equals(loanStatus))){
			//发生日期早于到期日时为正常结清（未到期终止）状态
			if("0".equals(loanStatus)){
				loan.setAttribute("LOANSTATUS", "10");
				loan.setAttribute("OverDueDays", "0");
			}
			if("1".equals(loanStatus)){
				loan.setAttribute("LOANSTATUS", "30");
				loan.setAttribute("OverDueDays", "0");
			}
			if(occurdate.compareTo(maturityDate) < 0){
				loan.setAttribute("LOANSTATUS", "20");
				loan.setAttribute("OverDueDays", "0");
			}
			loan.setAttribute("FINISHDATE", occurdate);
		}
		
		// Any remaining past-due amount other than PAT1 makes the loan overdue. Example: if the
		// only unpaid amount is 600 of corpus due today, overdueBalance 600 minus
		// overdueBalancetemp 600 plus interest 0 is below 1e-10, so the status goes back to "0".
		if(NumberTools.round(overdueBalance+interestBalance+fineInteBalance+compInteBalance+interestBalancetemp+feeamt1balance , 2) > 0){
			
			loan.setAttribute("LOANSTATUS", "1");
			//当逾期本金和逾期利息为零的时候，贷款状态变更为正常
			if(overdueBalance-overdueBalancetemp+interestBalance<1e-10){
				loan.setAttribute("LOANSTATUS", "0");
			}	
		}
		
		//本金呆账核销完成时间为空时，贷款状态为90
		if("".equals(sCredereFinishDate) || sCredereFinishDate == null )
		{
			loan.setAttribute("LOANSTATUS", "90");
			loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));
		}
		
		//本金呆账核销已完成
			if(!"".equals(sCredereFinishDate) && sCredereFinishDate != null && sCredereFinishDate.length() == 10)
			{
				loan.setAttribute("LOANSTATUS", "91");
				loan.setAttribute("FINISHDATE", sCredereFinishDate);
				loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));
			}

		//如果呆账核销支付金额为0且有完成时间，则状态为已核销
		if( NumberTools.round(payamt, 2) == 0 && !"".equals(sFinishDate) && sFinishDate != null && 
				sFinishDate.contains("/") && sFinishDate.length() == 10){
			loan.setAttribute("LOANSTATUS", "92");
			loan.setAttribute("FINISHDATE", sFinishDate);
			loan.setAttribute("OverDueDays", "0");
		}
		
		// A loan that ends up normal or overdue has no finish date, which undoes any FINISHDATE
		// written by the settled-status block.
		if ("1".equals(loan.getAttributeStringValue("LOANSTATUS")) || "0".equals(loan.getAttributeStringValue("LOANSTATUS"))) {
			loan.setAttribute("FINISHDATE", "");
		}

		loan.setObjectstatus("update");
	}
	
	
	/**
	 * Follows the same steps as updateLoanBalances but tracks fewer amounts: no compound interest
	 * or PAT1. It writes the guarantee fee to FeeamtBalance and can also mark a row 025. A
	 * recovery-loss record here only clears the schedule's guarantee fee and sets the write-off
	 * figures; the overdue totals keep their schedule values.
	 */
	private void updateLoanBalances1(BusinessObject loan,String occurdate) throws Exception{
		
		
		double normalBalance = 0.0;//正常本金余额
		String[] amtNames = null;
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");
		
		double payamt = 100.0;      //贷款呆账核销支付总额
		double crederebalance = 0.0;      //贷款本金呆账核销支付金额
		double overduefinebalance = 0.0;      //罚息呆账核销支付金额
		double feeamt1balance = 0.0;      //担保费余额
		double feeamt = 0.0;      //担保费呆账核销支付总额
		double overdueBalancetemp = 0.0;//当日到期的本金
		
		String sFinishDate = ""; //贷款呆账核销付款完成时间
		String sCredereFinishDate = "123"; //贷款呆账核销本金清完成时间
		
		//如果还款计划为空，不计算
		if(paymentschedules == null) return;
		
		//初始化逾期本金、逾期利息、罚息余额
		double overdueBalance = 0.0;
		double interestBalance = 0.0;
		double fineInteBalance = 0.0;
		
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		for(BusinessObject paymentschedule:paymentschedules){
			String paytype = paymentschedule.getAttributeStringValue("PAYTYPE");
			if("5".equals(paytype)) {
				continue;//PAYTYPE为5的还款计划不计算余额
			}else if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) > 0){
				//业务日期大于还款日，累计逾期余额
				//本金
				amtNames = getPaymentSchdAmtAttributeName("Corpus");
				overdueBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				//利息
				amtNames = getPaymentSchdAmtAttributeName("Interest");
				interestBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				
				//罚息
				amtNames = getPaymentSchdAmtAttributeName("FineInte");
				fineInteBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				
				//担保费
				amtNames = getPaymentSchdAmtAttributeName("GuaFee");
				feeamt1balance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
								
				
				// A past-due unfinished row gets 020, or 025 when its corpus and interest are
				// fully paid but fine or guarantee fee is still owed.
				if(paymentschedule.getAttributeStringValue("FinishDate").equals("") && loan.getAttributeStringValue("BatchStatus").equals("0")){
					paymentschedule.setAttribute("Status","020");
					// 本金利息已还清但罚息或担保费未还清时，状态置为025
					if(NumberTools.round(paymentschedule.getAttributeDoubleValue("PayCorpusAmt")-paymentschedule.getAttributeDoubleValue("ActualPayCorpusAmt")
							+paymentschedule.getAttributeDoubleValue("PayInteAmt")-paymentschedule.getAttributeDoubleValue("ActualPayInteAmt"),2) == 0 
							&& NumberTools.round(paymentschedule.getAttributeDoubleValue("PayFineAmt")-paymentschedule.getAttributeDoubleValue("ActualFineAmt")
									+paymentschedule.getAttributeDoubleValue("PayFeeAmt1")-paymentschedule.getAttributeDoubleValue("ActualPayFeeAmt1"),2) > 0){
						paymentschedule.setAttribute("Status","025");
					}
					paymentschedule.setObjectstatus("update");
				}
			}else{
				amtNames = getPaymentSchdAmtAttributeName("Corpus");
				normalBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				//当到期日=今天，本金应该形成逾期状态
				if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) == 0)
				{
					overdueBalancetemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
					normalBalance -= NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
					overdueBalance += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
				}
			}
//读取呆账核销表
		//判断是否存在呆账核销表信息
		if(recoveryLossschedules != null && recoveryLossschedules.size() != 0)
		{
			feeamt1balance = 0.0;      //担保费余额
			BusinessObject recoveryLoss = recoveryLossschedules.get(0) ;
			// As in updateLoanBalances, a null first record skips the rest of the current row's
			// iteration.
			if(recoveryLoss == null){continue;}
			sFinishDate = recoveryLoss.getAttributeStringValue("FinishDate").trim();            //贷款呆账核销完成时间
			sCredereFinishDate = recoveryLoss.getAttributeStringValue("CredereFinishDate").trim();      //贷款呆账核销本金清完成时间
			crederebalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYCREDERE") - recoveryLoss.getAttributeMoneyValue("ACTUALCREDERE"),2);      //贷款本金呆账核销支付金额
			overduefinebalance = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYOVERDUEFINE") - recoveryLoss.getAttributeMoneyValue("ACTUALOVERDUEFINE"),2);      //罚息呆账核销支付金额

			if( sCredereFinishDate != null && sCredereFinishDate.length() != 0)
			{
				feeamt = NumberTools.round(recoveryLoss.getAttributeMoneyValue("PAYFEEAMT1") - recoveryLoss.getAttributeMoneyValue("ACTUALPAYFEEAMT1"),2);
			}
			payamt = crederebalance + feeamt + overduefinebalance;   

		}	
	}
	//更新贷款余额
	loan.setAttribute("NORMALBALANCE", normalBalance);  //正常本金余额
	loan.setAttribute("OVERDUEBALANCE", overdueBalance); //逾期本金余额
	loan.setAttribute("INTERESTBALANCE", interestBalance); //逾期利息余额
	loan.setAttribute("FINEINTEBALANCE", fineInteBalance); //罚息余额
	//如果呆账核销表中存在数据则余额处理
	if(recoveryLossschedules != null && recoveryLossschedules.size() != 0)   
	{
		loan.setAttribute("FeeamtBalance", feeamt);   //担保费余额
	}else{
		loan.setAttribute("FeeamtBalance", feeamt1balance);   //担保费余额
	}

		loan.setAttribute("crederebalance", crederebalance);   //本金呆账核销余额
		loan.setAttribute("overduefinebalance", overduefinebalance);   //罚息呆账核销余额
		loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));//逾期天数
		
		String maturityDate = loan.getAttributeStringValue("MATURITYDATE");	
		String loanStatus = loan.getAttributeStringValue("LOANSTATUS");
		//如果账户状态为逾期，并且逾期本金和逾期利息为零，将其状态修改为正常
		if(NumberTools.round(overdueBalance+interestBalance , 2) == 0 && crederebalance == 0 &&"1".equals(loanStatus)){
			loan.setAttribute("LOANSTATUS", "0");
			loan.setAttribute("OverDueDays", "0");
		}
		
		//如果账户状态为正常/逾期，并且余额为零，将状态修改为正常结清(未到期终止)/逾期结清
		if(NumberTools.round(normalBalance+overdueBalance+interestBalance+fineInteBalance+feeamt1balance , 2) == 0 && ("1".equals(loanStatus) || "0".equals(loanStatus))){
			//发生日期早于到期日时为正常结清（未到期终止）状态
			if("0".equals(loanStatus)){
				loan.setAttribute("LOANSTATUS", "10");
				loan.setAttribute("OverDueDays", "0");
			}
			if("1".equals(loanStatus)){
				loan.setAttribute("LOANSTATUS", "30");
				loan.setAttribute("OverDueDays", "0");
			}
			if(occurdate.compareTo(maturityDate) < 0){
				loan.setAttribute("LOANSTATUS", "20");
				loan.setAttribute("OverDueDays", "0");
			}
			loan.setAttribute("FINISHDATE", occurdate);
		}
		
		// The loan is set back to "0" only when fines and guarantee fee are both zero and, apart
		// from corpus due today, nothing of corpus or interest is overdue.
		if(NumberTools.round(overdueBalance+interestBalance+fineInteBalance+feeamt1balance , 2) > 0){
			loan.setAttribute("LOANSTATUS", "1");
			//罚息和担保费为零，且逾期本金和逾期利息为零的时候，贷款状态变更为正常
			if (NumberTools.round(fineInteBalance + feeamt1balance, 2) == 0.0 && overdueBalance - overdueBalancetemp + interestBalance < 1e-10 ) {
				loan.setAttribute("LOANSTATUS", "0");
			}
		}
		
		//本金呆账核销完成时间为空时，贷款状态为90
		if("".equals(sCredereFinishDate) || sCredereFinishDate == null )
		{
			loan.setAttribute("LOANSTATUS", "90");
			loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));
		}
		
		//本金呆账核销已完成
			if(!"".equals(sCredereFinishDate) && sCredereFinishDate != null && sCredereFinishDate.length() == 10)   
			{
				// Status 91 uses CredereFinishDate as the finish date, exactly as in
				// updateLoanBalances.
				loan.setAttribute("LOANSTATUS", "91");
				loan.setAttribute("FINISHDATE", sCredereFinishDate);
				loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));
			}

		//如果呆账核销支付金额为0且有完成时间，则状态为已核销
		if( NumberTools.round(payamt, 2) == 0 && !"".equals(sFinishDate) && sFinishDate != null && 
				sFinishDate.contains("/") && sFinishDate.length() == 10){
			loan.setAttribute("LOANSTATUS", "92");
			loan.setAttribute("FINISHDATE", sFinishDate);
			loan.setAttribute("OverDueDays", "0");
		}
		
		if ("1".equals(loan.getAttributeStringValue("LOANSTATUS")) || "0".equals(loan.getAttributeStringValue("LOANSTATUS"))) {
			loan.setAttribute("FINISHDATE", "");
		}

		loan.setObjectstatus("update");
	}

	
	
	
	
	
	/**
	 * 根据还款计划的未还金额，更新完成日期
	 * @param paymentschedule
	 * @param occurDate
	 * @throws DataException 
	 */
	
	protected void calcPaymentStatus(BusinessObject paymentschedule,String occurDate) throws DataException {
		
		// Each of the five amounts is due minus paid, rounded to two decimals. PAT1 is not among
		// them, so it never blocks the finish date.
		double corpus=0.0;
		double inte=0.0;
		double fine=0.0;
		double compd=0.0;
		double fee=0.0;
		
		String[] amtNames = getPaymentSchdAmtAttributeName("Corpus");
		corpus = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
		
		amtNames = getPaymentSchdAmtAttributeName("Interest");
		inte = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
		
		amtNames = getPaymentSchdAmtAttributeName("FineInte");
		fine = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
		
		amtNames = getPaymentSchdAmtAttributeName("CompoundInte");
		compd = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
		
		//担保费
		amtNames = getPaymentSchdAmtAttributeName("GuaFee");
		fee += NumberTools.round(paymentschedule.getAttributeMoneyValue(amtNames[0]) - paymentschedule.getAttributeMoneyValue(amtNames[1]),2);
		
		//如果全部结清则更新完成时间
		if(NumberTools.round( corpus + inte + fine + compd + fee, 2) == 0.0){
			if(paymentschedule.getAttributeStringValue("FinishDate").equals("")){
				paymentschedule.setAttribute("FinishDate", occurDate);
			}
		}else{
			paymentschedule.setAttribute("FinishDate", "");
		}
	}
	
	/**
	 * 根据金额类型，读取应还及实还金额的属性名
	 * @throws DataException 
	 */
	protected String[] getPaymentSchdAmtAttributeName(String amttype) throws DataException{
		// Returns the due attribute first and the paid attribute second; every caller subtracts
		// index 1 from index 0.
		String payattribute,actualpayattribute;
		if("Corpus".equals(amttype)){
			payattribute = "PayCorpusAmt";
			actualpayattribute = "ActualPayCorpusAmt";
		}else if("Interest".equals(amttype)){
			payattribute = "PayInteAmt";
			actualpayattribute = "ActualPayInteAmt";
		}else if("Fee".equals(amttype)){
			payattribute = "PayFeeAmt";
			actualpayattribute = "ActualPayFeeAmt";
		}else if("FineInte".equals(amttype)){
			payattribute = "PayFineAmt";
			actualpayattribute = "ActualFineAmt";
		}else if("CompoundInte".equals(amttype)){
			payattribute = "PayCompdInteAmt";
			actualpayattribute = "ActualCompdInteAmt";
		}else if("GuaFee".equals(amttype)){//担保费
			payattribute = "PayFeeAmt1";
			actualpayattribute = "ActualPayFeeAmt1";
		}else if("Credere".equals(amttype)){//呆账本金
			payattribute = "PayCredere";
			actualpayattribute = "ActualCredere";
		}else if("OverDueFine".equals(amttype)){//呆账罚息
			payattribute = "PayOverDueFine";
			actualpayattribute = "ActualOverDueFine";
		}else if("PAT1".equals(amttype)){
			payattribute = "PayFeeamt2";
			actualpayattribute = "ActualPayFeeamt2";
		}else if("GuaOtherFee".equals(amttype)){
			String payattribute1 = "PayFeeamt3";
			String actualpayattribute1 = "ActualPayFeeamt3";
			throw new DataException("还款金额类型输入不正确！"+amttype);
		}else{
			// An amount type not matched above throws DataException, so a misspelled type fails at
			// once instead of reading empty attributes.
			throw new DataException("还款金额类型输入不正确！"+amttype);
		}
		String[] amtNames = new String[]{payattribute,actualpayattribute};
		return amtNames;
	}

	/**
	 * 删除还款日晚于指定日期的还款计划
	 * @param loan 贷款对象
	 * @param date 业务日期
	 * @return delete状态的还款计划列表 
	 * @throws Exception
	 */
	private ArrayList<BusinessObject> deletePaymentScheduleList(BusinessObject loan, String date) throws Exception {
		// Only rows whose PayDate sorts strictly after the given date are removed. Rows dated on
		// that day stay, and the removed rows come back marked for deletion.
		BusinessObject paymentSchedule = null;
		ArrayList<BusinessObject> deletepaymentschedules = new ArrayList<BusinessObject>();//返回被删除的还款计划
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		if(paymentschedules!= null ){
			for(int i=0;i<paymentschedules.size();i++){
				// The list is read again from the loan on each pass, and the loop bound is
				// re-evaluated as it shrinks.
				paymentSchedule = loan.getRelativeObjects("PaymentSchedule").get(i);
				if(date.compareTo(paymentSchedule.getAttributeStringValue("PayDate")) < 0 ){
				 	loan.getRelativeObjects("PaymentSchedule").remove(paymentSchedule);
				 	paymentSchedule.setObjectstatus("delete");
				 	deletepaymentschedules.add(paymentSchedule);
				 	// Removing a row shifts the later rows down one place, so stepping i back
				 	// re-reads the same index. Without it, the row that moved into the gap would
				 	// be skipped.
				 	i--;
				}
			}
		}
		return deletepaymentschedules;
	}	
	
}
