/*
 * Re-books a loan's on-balance-sheet amounts as of the transaction's OccurDate. It sums unpaid
 * principal, interest, fine and compound interest from unfinished schedule rows due on or before
 * that date, skipping PAYTYPE 4 and 5, and it moves NEXTPAYDATE forward. Those sums are compared
 * with the loan's current account balances, and the differences go into CalVariables, from which
 * subledger details are generated and saved. LoanStatus "0" splits interest between AMT1320101 and
 * AMT1330101, while any other status books it to AMT7050101 against AMT1330101. init does nothing.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.rpt.IRepayScheduleEngine;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

/*
 * 贷款表内余额变更交易。
 */
public class LoanBalanceChangeScript extends LoanTransactionScript {

	@Override
	public void init(BusinessObject transaction, ObjectManager objectmanager)
			throws Exception {

	}

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		String occurdate=transaction.getAttributeStringValue("OccurDate");//交易日
		double overduecorpus = 0d;
		double overdueinte = 0d;
		double fineinte = 0d;
		double compinte = 0d;
		ArrayList<BusinessObject> paymentSchedules = loan.getRelativeObjects("PaymentSchedule");//分期应还
		//计算逾期/非应计 本金、利息
		if (paymentSchedules != null) {
			for (BusinessObject paymentschedule : paymentSchedules) {
				String paydate = paymentschedule.getAttributeStringValue("PayDate");//应还日期
				// Dates are compared as strings, which orders correctly only when every date has
				// the same fixed-width format, such as the "2999/12/31" used below.
				if (occurdate.compareTo(paydate) >= 0) {
					//如果是还款日，在变表内余额时更新下期还款日
					if (paydate.equals(occurdate) && "1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) {
						for (BusinessObject paymentscheduletemp : paymentSchedules) {
							String paydateTemp = paymentscheduletemp.getAttributeStringValue("PayDate");
							if (paydateTemp.compareTo(occurdate) > 0 && "1".equals(paymentscheduletemp.getAttributeStringValue("PAYTYPE"))) {
								loan.setAttribute("NEXTPAYDATE", paydateTemp);
								loan.setObjectstatus("update");
								break;
							}
						}
					}
					String finishdate = paymentschedule.getAttributeStringValue("FinishDate");//完成日期
					// A null or empty FinishDate both mean the row is still open.
					if ("".equals(finishdate) || finishdate == null) {//未完成
						String paytype = paymentschedule.getAttributeStringValue("PAYTYPE");
						if (!"5".equals(paytype) && !"4".equals(paytype)) {
							// Each row's gap is rounded to 2 decimals before being added, so the
							// sums accumulate already-rounded amounts.
							overduecorpus += NumberTools.round(paymentschedule.getAttributeMoneyValue("PayCorpusAmt") - paymentschedule.getAttributeMoneyValue("ActualPayCorpusAmt"), 2);//逾期本金
							overdueinte += NumberTools.round(paymentschedule.getAttributeMoneyValue("PayInteAmt") - paymentschedule.getAttributeMoneyValue("ActualPayInteAmt"), 2);//逾期利息
							fineinte += NumberTools.round(paymentschedule.getAttributeMoneyValue("PayFineAmt") - paymentschedule.getAttributeMoneyValue("ActualFineAmt"), 2);//罚息
							compinte += NumberTools.round(paymentschedule.getAttributeMoneyValue("PayCompdInteAmt") - paymentschedule.getAttributeMoneyValue("ActualCompdInteAmt"), 2);//复利
						}
					}
				}
			}
		}	
		// Overdue interest, fine and compound interest are pooled into a single interest total
		// that drives the postings below.
		double inteTotal = NumberTools.round(overdueinte + fineinte + compinte, 2);//逾期+罚息+复利
		//特别处理最后一期的下期还款日
		String maturityDate = loan.getAttributeStringValue("MATURITYDATE");//最终到期日
		String nextPaydate = loan.getAttributeStringValue("NEXTPAYDATE");//下期还款日
		// Applies only once the occur date is past maturity and the next pay date is blank or
		// equal to the occur date.
		if (maturityDate.compareTo(occurdate) < 0 && (nextPaydate.equals(occurdate) || "".equals(nextPaydate))) {//到期了，下期还款日=空 or 当前时间
			String sNextPayDate = "";
			//1.免息还款日
			if ("RPT000050".equals(loan.getAttributeValue("RepaymentMethod"))) {
				sNextPayDate = DateTools.getRelativeDate(maturityDate, "020", 1);
				// Starting from the maturity date, the loop keeps stepping the date forward until
				// it is strictly after the occur date.
				while (sNextPayDate.compareTo(occurdate) <= 0) {
					sNextPayDate = DateTools.getRelativeDate(sNextPayDate, "020", 1);
				}
				loan.setAttribute("NextPayDate", sNextPayDate);
			}
			else {//2.非免息还款日
				// The schedule engine runs on loancopy, with maturity pushed to 2999/12/31 so that
				// a date beyond the real maturity can be produced; only the resulting date is
				// written to loan.
				BusinessObject loancopy = BusinessObject.cloneObject(loan);
				loancopy.setAttribute("PMTMaturity", "2999/12/31");
				loancopy.setAttribute("MATURITYDATE", "2999/12/31");
				String rpttermid = loancopy.getAttributeStringValue("RepaymentMethod");
				Term.initBusinessobjectWithTerm(rpttermid, loancopy);
				loancopy.setAttribute("IFFIRST", "NO");
				IRepayScheduleEngine irse = Term.getTerm(loancopy.getAttributeStringValue("RepaymentMethod")).getRepayScheduleEngine();
				String nextpaydate = irse.calNextPayDate(loancopy, null);
				loan.setAttribute("NextPayDate", nextpaydate);
			}
			loan.setObjectstatus("update");
		}
		String loanStatus = loan.getAttributeStringValue("LoanStatus");//五级分类
		double overduecorpus_balance = AccountCode_DEF.getBusinessObjectBalance(loan, "OverdueCorpus");//表内逾期
		double inte_balance = AccountCode_DEF.getBusinessObjectBalance(loan, "NormalInte");//表内应收
		double outInte_balance = AccountCode_DEF.getBusinessObjectBalance(loan, "OutNormalInte");//表外应收
		double jtInte_balance = AccountCode_DEF.getBusinessObjectBalance(loan, "AccureInte");//应计
		BusinessObject calvars = new BusinessObject();
		initSubledgerData(calvars, transaction.getAttributeStringValue("TransCode"));
		// Schedule overdue principal minus the booked OverdueCorpus balance; e.g. 1000 due and 800
		// booked gives 200. The result is negative when more is booked than is due.
		calvars.setAttribute("AMT1200103", NumberTools.round(overduecorpus - overduecorpus_balance, 2));//逾期
		if ("0".equals(loanStatus)) {//正常 非应计＝逾期合计-表内应收-表外应收，应计，应收余额
			// Example: an interest total of 300, NormalInte 100 and OutNormalInte 50 give 150.
			// With AccureInte 40, AMT1320101 is 40 and AMT1330101 is 110. With AccureInte 200,
			// only AMT1330101 is set, to 150.
			double amt1330101 = NumberTools.round(inteTotal - inte_balance - outInte_balance, 2);
			if (amt1330101 >= jtInte_balance) {
				calvars.setAttribute("AMT1320101", jtInte_balance);
				calvars.setAttribute("AMT1330101", NumberTools.round(amt1330101 - jtInte_balance, 2));
			} else {
				calvars.setAttribute("AMT1330101", amt1330101);
			}
		} else {//非正常 全部计入表外，对方科目只做表内应收和表外应收
			// For a non-normal status, the whole interest total less OutNormalInte goes to
			// AMT7050101, and AMT1330101 takes the NormalInte balance.
			calvars.setAttribute("AMT7050101", NumberTools.round(inteTotal - outInte_balance, 2));
			calvars.setAttribute("AMT1330101", NumberTools.round(inte_balance, 2));
		}
		transaction.setRelativeObject("CalVariables", calvars);
		result.addAll(createSubledgerdetails(transaction));
		// CalVariables must be registered before createSubledgerdetails is called, and the details
		// are then attached to the transaction for save.
		transaction.setRelativeObjects(result);
		// The flag is set before save so that save sees it.
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		save(transaction);
		return result;
	}
}
