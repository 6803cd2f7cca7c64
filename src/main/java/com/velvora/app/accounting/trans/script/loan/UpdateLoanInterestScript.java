/*
 * Adds penalty interest to each overdue, unfinished installment of a loan whose batch status is
 * "0". The amount is the per-diem penalty rate times the unpaid principal times the days since the
 * last accrual date, and the installment's accrual date then moves to the occur date. Only changed
 * installments are linked and saved.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

/**
 * 更新逾期罚息基数
 */

public class UpdateLoanInterestScript extends LoanTransactionScript {

	@Override
	public void init(BusinessObject transaction, ObjectManager objectmanager)
			throws Exception {
	}

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		String occurdate = transaction.getAttributeStringValue("OccurDate");

		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		
		String fineratecode = loan.getAttributeStringValue("FineRateCode");//罚息利率代码
		double finerate = loan.getAttributeRateValue("FineRate");//罚息利率
		// FineBaseDays "20" selects a 365-day year; any other value uses 360.
		int finebasedays = "20".equals(loan.getAttributeStringValue("FineBaseDays")) ? 365 : 360;//罚息天数基准
		
		if (loan.getAttributeStringValue("BatchStatus").equals("0")) {//未进行批量还款
			for( BusinessObject  paymentschedule : paymentschedules){
				String paydate = paymentschedule.getAttributeStringValue("PayDate");//每期还款日
				String payType = paymentschedule.getAttributeStringValue("PAYTYPE");//还款类型
				// Skips installments whose PAYTYPE is not "1" or whose PayDate is after the occur
				// date, compared as strings.
				if(!"1".equals(payType)||occurdate.compareTo(paydate)<0) continue;
				
				String finishdate = paymentschedule.getAttributeStringValue("FinishDate");//还款计划完成日
				if("".equals(finishdate)||finishdate==null){
					double tempfineintebase = 0;
					int gracedays =  loan.getAttributeIntValue("GRACEDAYS");//罚息宽限期
					int days = DateTools.getDays(paydate, occurdate);//日期差
					
					// No accrual until the days past PayDate exceed GRACEDAYS.
					if(days>gracedays){
						String fineinte_date = paymentschedule.getAttributeStringValue("FineInteDate");
						
						if(fineinte_date==null||fineinte_date.equals(""))
							fineinte_date = paymentschedule.getAttributeStringValue("PayDate");
						
						double ps_overduecorpus = NumberTools.round(paymentschedule.getAttributeMoneyValue("PayCorpusAmt")-paymentschedule.getAttributeMoneyValue("ActualPayCorpusAmt"),2);
						
						// A per-diem rate of 0.0005 on 1000 of unpaid principal over 10 days adds
						// 5; a negative result is clamped to zero.
						tempfineintebase = InterestTools.getPerDiemInterestRate(fineratecode, finerate, finebasedays)*
								ps_overduecorpus*InterestTools.getInterestDays(fineinte_date, occurdate, fineinte_date, occurdate, "0", "1",loan);
						if(tempfineintebase<0) tempfineintebase =0;
						
						double payinteAmtbase	= paymentschedule.getAttributeDoubleValue("FineInteBase") + tempfineintebase;//罚息基数累加
						
						paymentschedule.setAttribute("PAYFINEAMT", NumberTools.round(payinteAmtbase,2));
						
						// FineInteBase keeps 6 decimals while PAYFINEAMT shows 2; FINEINTEDATE
						// moves to the occur date so the next run accrues only from there.
						paymentschedule.setAttribute("FineInteBase", NumberTools.round(payinteAmtbase,6));//罚息基数累加
						paymentschedule.setAttribute("FINEINTEDATE", occurdate);
						result.add(paymentschedule);
						paymentschedule.setObjectstatus("update");
					}
				}
			}
		}
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		save(transaction);
		return result;
	}
	

}
