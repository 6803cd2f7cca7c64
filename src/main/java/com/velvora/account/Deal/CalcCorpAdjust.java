/*
 * Records a principal adjustment. A bare bill is written, and a status row receives the actual
 * adjusted principal with a paid-off flag. The adjusted principal then moves out of the normal
 * balance into the current, default and overdue balances.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.NumberTools;

import java.util.HashMap;

public class CalcCorpAdjust extends TransProvider{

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
		// The flag is "1" when the due and actual principal and interest amounts in the input sum
		// to zero or less after rounding to two places. Any positive sum gives "0".
		double sum = getDoubleInputPara(inputMap, "PayCurrentCorp")
			+ getDoubleInputPara(inputMap, "PayInte")
			+ getDoubleInputPara(inputMap, "PayDefaultCorp")
			+ getDoubleInputPara(inputMap, "PayInnerInte")
			+ getDoubleInputPara(inputMap, "PayOverdueCorp")
			+ getDoubleInputPara(inputMap, "PayOutInte")
			+ getDoubleInputPara(inputMap, "PayInnerInteFine")
			+ getDoubleInputPara(inputMap, "PayOutInteFine")
			+ getDoubleInputPara(inputMap, "ActualCurrentCorp")
			+ getDoubleInputPara(inputMap, "ActualDefaultCorp")
			+ getDoubleInputPara(inputMap, "ActualOverdueCorp");

		sum = NumberTools.round(sum, 2);
		if(sum <= 0){
			payOffFlag = "1";
		}else{
			payOffFlag = "0";
		}
		status.setPutOutNo(getStringInputPara(inputMap, "PutOutNo"));
		status.setSTerm(getIntInputPara(inputMap, "STerm"));
		status.setAheadNum(getIntInputPara(inputMap, "AheadNum"));
		status.setAccDate(getStringInputPara(inputMap, "AccDate"));
		status.setPayCurrentCorp(getDoubleInputPara(inputMap, "ActualCurrentCorp"));
		status.setPayDefaultCorp(getDoubleInputPara(inputMap, "ActualDefaultCorp"));
		status.setPayOverdueCorp(getDoubleInputPara(inputMap, "ActualOverdueCorp"));
		status.setAccDate(getStringInputPara(inputMap, "AccDate"));
		status.setPayOffFlag(payOffFlag);
	}





	public void CalcLoanBalance(HashMap<String,AttributeField> inputMap,LoanBalance bal) throws Exception{

		// Each actual amount leaves the normal balance and is added to its own bucket, so total
		// principal is kept. For example, normal 1000.00 with current 100.00 and overdue 50.00
		// becomes normal 850.00, current +100.00 and overdue +50.00.
		bal.setNormalBalance(NumberTools.round(bal.getNormalBalance()
				 - getDoubleInputPara(inputMap, "ActualCurrentCorp")
				 - getDoubleInputPara(inputMap, "ActualDefaultCorp")
				 - getDoubleInputPara(inputMap, "ActualOverdueCorp"),2));

		bal.setCurrentBalance(NumberTools.round(bal.getCurrentBalance()
			 + getDoubleInputPara(inputMap, "ActualCurrentCorp"),2));
		bal.setDefaultBalance(NumberTools.round(bal.getDefaultBalance()
			 + getDoubleInputPara(inputMap, "ActualDefaultCorp"),2));
		bal.setOverDueBalance(NumberTools.round(bal.getOverDueBalance()
			 + getDoubleInputPara(inputMap, "ActualOverdueCorp"),2));
		if(bal.getNormalBalance() > 0.0){
			// The monthly payment is recomputed only while normal principal remains and the
			// maturity date sorts after AccDate as a string. That string compare orders correctly
			// when both dates share one fixed-width format.
			if(bal.getMaturityDate().compareTo(getStringInputPara(inputMap, "AccDate")) > 0){
				bal.setMonthPay(RepayTypeConfig.getRepaymentType(bal.getReturnType()).getRepayScheduleEngine().calRepaymentAmount(bal));
			}
		}
		bal.setFinishDate("");
	}

}
