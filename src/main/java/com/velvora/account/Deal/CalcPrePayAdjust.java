/*
 * Adjusts a prepayment. The back bill gets status "1", and the back status records the actual
 * overdue principal, interest and fee as both due and paid, with the term marked paid off.
 * CalcLoanBalance then applies the same principal shift and conditional monthly payment
 * recalculation to the balance.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.NumberTools;

import java.util.HashMap;

/**
 * 
 * @explain 
 * 	<pre>
 * 	提前还款调整
 * 	</pre>
 */
public class CalcPrePayAdjust extends TransProvider {

	public void CalcBackBill(HashMap<String , AttributeField> pInputMap, BackBill LoanRushBackBill) throws Exception{
		LoanRushBackBill.clear();
		LoanRushBackBill.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushBackBill.setBillNo(this.getStringInputPara(pInputMap, "BillNo"));
		LoanRushBackBill.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));
		LoanRushBackBill.setBillStatus("1");
	}
	
	
	public void CalcLoanBackStatus(HashMap<String, AttributeField> pInputMap, LoanBackStatus LoanRushStatus) throws Exception{
		LoanRushStatus.clear();
		
		// Always "1": the due amounts below are set equal to the paid amounts, so the term reads
		// as fully paid.
		String tPayOffFlag = "1";
		LoanRushStatus.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushStatus.setSTerm(this.getIntInputPara(pInputMap, "STerm"));				//期次号
		LoanRushStatus.setAheadNum(this.getIntInputPara(pInputMap, "AheadNum"));		//提前标志
		// Each Pay* field takes the same input as its Actual* twin. For example, ActualInte 30.00
		// fills both PayInte and ActualInte.
		LoanRushStatus.setPayOverdueCorp(this.getDoubleInputPara(pInputMap, "ActualOverdueCorp"));		//应收逾期本金
		LoanRushStatus.setActualOverdueCorp(this.getDoubleInputPara(pInputMap, "ActualOverdueCorp"));	//实收逾期本金
		LoanRushStatus.setPayInte(this.getDoubleInputPara(pInputMap, "ActualInte"));						//当期应收利息
		LoanRushStatus.setActualInte(this.getDoubleInputPara(pInputMap, "ActualInte"));					//实收当期利息
		LoanRushStatus.setPayAmount1(this.getDoubleInputPara(pInputMap, "Actualpayamount1"));		//费用
		LoanRushStatus.setActualPayAmount1(this.getDoubleInputPara(pInputMap, "Actualpayamount1"));		//费用
		LoanRushStatus.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));				//交易日期
		LoanRushStatus.setPayOffFlag(tPayOffFlag);
	}
	
	/**
	 * @explain 更新贷款余额
	 * @param pInputMap
	 * @param pLoanBalance
	 * @throws Exception
	 */
	public void CalcLoanBalance(HashMap<String, AttributeField> pInputMap , LoanBalance pLoanBalance) throws Exception {
		// Moves actual principal out of the normal balance into the current, default and overdue
		// buckets, rounding each to two decimals. For example, normal 2000.00 with
		// ActualDefaultCorp 150.00 gives normal 1850.00 and default +150.00.
		pLoanBalance.setNormalBalance(NumberTools.round(pLoanBalance.getNormalBalance() - this.getDoubleInputPara(pInputMap, "ActualCurrentCorp") - this.getDoubleInputPara(pInputMap, "ActualDefaultCorp") - this.getDoubleInputPara(pInputMap, "ActualOverdueCorp"),2));
		pLoanBalance.setCurrentBalance(NumberTools.round(pLoanBalance.getCurrentBalance() + this.getDoubleInputPara(pInputMap, "ActualCurrentCorp"), 2)); 	//当期应还本金余额
		pLoanBalance.setDefaultBalance(NumberTools.round(pLoanBalance.getDefaultBalance() + this.getDoubleInputPara(pInputMap, "ActualDefaultCorp") ,2));
		pLoanBalance.setOverDueBalance(NumberTools.round(pLoanBalance.getOverDueBalance() + this.getDoubleInputPara(pInputMap, "ActualOverdueCorp") ,2));			//逾期贷款金额
		
		
		// 月等额待还款额的重新计算
		if ( pLoanBalance.getNormalBalance() > 0
			&& (pLoanBalance.getMaturityDate().compareTo(this.getStringInputPara(pInputMap, "AccDate"))) > 0 ){
			// Recomputed only while normal balance is positive and the maturity date sorts after
			// AccDate, using the engine for the loan's ReturnType.
			pLoanBalance.setMonthPay(RepayTypeConfig.getRepaymentType(pLoanBalance.getReturnType()).getRepayScheduleEngine().calRepaymentAmount(pLoanBalance));
		}
		
		// The finish date is cleared on every call.
		pLoanBalance.setFinishDate("");		//结清日期
    }
}
