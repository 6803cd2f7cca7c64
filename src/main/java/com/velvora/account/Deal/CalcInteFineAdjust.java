/*
 * Records an interest and fine adjustment. The status row gets the actual interest, fine and
 * penalty amounts with a paid-off flag, and the loan balance adds the same amounts to what it has
 * outstanding. CalcLoanBalance then re-sums everything outstanding to decide whether the loan is
 * closed or reopened.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.NumberTools;

import java.util.HashMap;

public class CalcInteFineAdjust extends TransProvider {

	public void CalcBackBill(HashMap<String,AttributeField> inputMap,BackBill bill) throws Exception{

		bill.clear();
		bill.setPutOutNo(getStringInputPara(inputMap, "PutOutNo"));
		bill.setBillNo(getStringInputPara(inputMap, "BillNo"));
		bill.setAccDate(getStringInputPara(inputMap, "AccDate"));
		bill.setBillStatus("1");
	}

	public void CalcLoanBackStatus(HashMap<String,AttributeField> inputMap,LoanBackStatus status) throws Exception{

		status.clear();
		String payOffFlag = "";
		// The flag is "1" only when the due and actual interest, fine and penalty amounts sum to
		// zero or less after rounding to two places.
		double sum = getDoubleInputPara(inputMap, "PayCurrentCorp")
			+ getDoubleInputPara(inputMap, "PayInte")
			+ getDoubleInputPara(inputMap, "PayDefaultCorp")
			+ getDoubleInputPara(inputMap, "PayInnerInte")
			+ getDoubleInputPara(inputMap, "PayOverdueCorp")
			+ getDoubleInputPara(inputMap, "PayOutInte")
			+ getDoubleInputPara(inputMap, "PayInnerInteFine")
			+ getDoubleInputPara(inputMap, "PayOutInteFine")
			+ getDoubleInputPara(inputMap, "ActualInte")
			+ getDoubleInputPara(inputMap, "ActualInnerInte")
			+ getDoubleInputPara(inputMap, "ActualOutInte")
			+ getDoubleInputPara(inputMap, "ActualInnerInteFine")
			+ getDoubleInputPara(inputMap, "ActualOutInteFine")
            //逾期罚金
            + getDoubleInputPara(inputMap, "Paymoney")
            + getDoubleInputPara(inputMap, "ActualPaymoney");

		sum = NumberTools.round(sum, 2);

		if(sum <= 0.0){
			payOffFlag = "1";
		}else{
			payOffFlag = "0";
		}

		status.setPutOutNo(getStringInputPara(inputMap, "PutOutNo"));
		status.setSTerm(getIntInputPara(inputMap, "STerm"));
		status.setAheadNum(getIntInputPara(inputMap, "AheadNum"));
		status.setAccDate(getStringInputPara(inputMap, "AccDate"));
		status.setPayInte(getDoubleInputPara(inputMap, "ActualInte"));
		status.setPayInnerInte(getDoubleInputPara(inputMap, "ActualInnerInte"));
		status.setPayOutInte(getDoubleInputPara(inputMap, "ActualOutInte"));
		status.setPayInnerInteFine(getDoubleInputPara(inputMap, "ActualInnerInteFine"));
		status.setPayOutInteFine(getDoubleInputPara(inputMap, "ActualOutInteFine"));
		// Both fine amounts are multiplied by 10000 and rounded to two places before being stored
		// as base values.
		double m1 = getDoubleInputPara(inputMap, "ActualOutInteFine")*10000;
		m1 = NumberTools.round(m1, 2);
		double m2 = getDoubleInputPara(inputMap, "ActualInnerInteFine")*10000;
		m2 = NumberTools.round(m2, 2);
		status.setInteFineBase(m2);
		status.setOverdueCorpInteBase(m1);
		status.setPayOffFlag(payOffFlag);
        //利息逾期罚金
        status.setPayMoney(getDoubleInputPara(inputMap, "ActualPaymoney"));
	}

	public void CalcLoanBalance(HashMap<String,AttributeField> inputMap,LoanBalance bal) throws Exception{

		// Each actual adjustment is added to the matching outstanding amount and rounded, so a
		// negative adjustment lowers it. For example, PayInte 120.00 with ActualInte -20.00
		// becomes 100.00.
		bal.setPayInte(NumberTools.round(bal.getPayInte() + getDoubleInputPara(inputMap, "ActualInte"),2));
		bal.setPayInnerInte(NumberTools.round(bal.getPayInnerInte() + getDoubleInputPara(inputMap, "ActualInnerInte"),2));
		bal.setPayOutInte(NumberTools.round(bal.getPayOutInte() + getDoubleInputPara(inputMap, "ActualOutInte"),2));
		bal.setPayInnerInteFine(NumberTools.round(bal.getPayInnerInteFine() + getDoubleInputPara(inputMap, "ActualInnerInteFine"),2));
		bal.setPayOutInteFine(NumberTools.round(bal.getPayOutInteFine() + getDoubleInputPara(inputMap, "ActualOutInteFine"),2));
        //利息罚金
		bal.setPayMoney(NumberTools.round(bal.getPayMoney() + getDoubleInputPara(inputMap, "ActualPaymoney"),2));

		// The sum includes normal and overdue principal, so the loan counts as settled only when
		// those are gone as well.
		double sum = NumberTools.round(bal.getNormalBalance()
		         + bal.getOverDueBalance()
		         + bal.getPayInte()
		         + bal.getPayInnerInte()
		         + bal.getPayOutInte()
		         + bal.getPayInnerInteFine()
		         + bal.getPayOutInteFine()
                //利息罚金
                 + bal.getPayMoney(),2);

		// When nothing is left outstanding, the loan is closed with AccDate as its finish date.
		// Status "4" or "5" becomes "60", and every other status becomes "30".
		if(sum <= 0.0){
			bal.setFinishDate(getStringInputPara(inputMap, "AccDate"));

			if(!(bal.getLoanStatus().equals("4") || bal.getLoanStatus().equals("5"))){
				bal.setLoanStatus("30");
			}else{
				bal.setLoanStatus("60");
			}
		}else{
			// While an amount is still outstanding, statuses "0", "1", "4" and "5" are kept. "60"
			// goes back to "4", any other status such as "30" goes to "0", and the finish date is
			// cleared.
			if(!(bal.getLoanStatus().equals("0")
					|| bal.getLoanStatus().equals("4")
					|| bal.getLoanStatus().equals("5")
					|| bal.getLoanStatus().equals("1"))){
				if(bal.getLoanStatus().equals("60")){
					bal.setLoanStatus("4");
				}else{
					bal.setLoanStatus("0");
				}
			}
			bal.setFinishDate("");
		}
	}


}
