/*
 * Reverses a loan management fee. The back bill and back status are cleared and refilled from the
 * input map, and CalcLoanBalance changes the loan balance in place. The status record stores the
 * fee negated, along with a pay-off flag found by comparing total due with total paid. The balance
 * update shifts actual principal out of the normal balance into the current, default and overdue
 * buckets, then may recompute the monthly payment.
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
 * 	贷款管理费冲正
 * 	</pre>
 */
public class CalcManageFeeAdjust extends TransProvider {

	public void CalcBackBill(HashMap<String , AttributeField> pInputMap, BackBill LoanRushBackBill) throws Exception{
		LoanRushBackBill.clear();
		LoanRushBackBill.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushBackBill.setBillNo(this.getStringInputPara(pInputMap, "BillNo"));
		LoanRushBackBill.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));
		LoanRushBackBill.setBillStatus("1");
	}
	
	
	public void CalcLoanBackStatus(HashMap<String, AttributeField> pInputMap, LoanBackStatus LoanRushStatus) throws Exception{
		LoanRushStatus.clear();
		
		//判断是否全部还完
		String tFlag = "";
		String tPayOffFlag = "";
		// A DeductTpye of "B" goes straight to not paid off, without comparing any amounts.
		if(this.getStringInputPara(pInputMap, "DeductTpye").equals("B")){
			tPayOffFlag="0"; 
		}else{
			// Otherwise the ten due amounts and the ten paid amounts are each summed and rounded
			// to two decimals before comparing. For example, due 300.00 with paid 300.00 gives
			// "1", while paid 299.99 gives "0".
			if(NumberTools.round(this.getDoubleInputPara(pInputMap, "PayCurrentCorp")
						+this.getDoubleInputPara(pInputMap, "PayInte")
						+this.getDoubleInputPara(pInputMap, "PayDefaultCorp")
						+this.getDoubleInputPara(pInputMap, "PayInnerInte")
						+this.getDoubleInputPara(pInputMap, "PayOverdueCorp")
						+this.getDoubleInputPara(pInputMap, "PayOutInte")
						+this.getDoubleInputPara(pInputMap, "PayInnerInteFine")
						+this.getDoubleInputPara(pInputMap, "PayOutInteFine")
						+this.getDoubleInputPara(pInputMap, "PayAmount1")
						+this.getDoubleInputPara(pInputMap, "PayMoney") ,2)
				<=				
				NumberTools.round(this.getDoubleInputPara(pInputMap, "ActualCurrentCorp")
						+this.getDoubleInputPara(pInputMap, "ActualInte")
						+this.getDoubleInputPara(pInputMap, "ActualDefaultCorp") 
						+this.getDoubleInputPara(pInputMap, "ActualInnerInte")
						+this.getDoubleInputPara(pInputMap, "ActualOverdueCorp")
						+this.getDoubleInputPara(pInputMap, "ActualOutInte")
						+this.getDoubleInputPara(pInputMap, "ActualInnerInteFine")
						+this.getDoubleInputPara(pInputMap, "ActualOutInteFine")
						+this.getDoubleInputPara(pInputMap, "ActualPayAmount1")
						+this.getDoubleInputPara(pInputMap, "ActualPayMoney") ,2)  ) {				
					tPayOffFlag="1";
			}else{
					tPayOffFlag="0";
				}
		}
		LoanRushStatus.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushStatus.setSTerm(this.getIntInputPara(pInputMap, "STerm"));				//期次号
		// The fee read under key Actualpayamount1 is stored negated, so 15.00 becomes -15.00.
		double tActualPayAmount1 = - this.getDoubleInputPara(pInputMap, "Actualpayamount1");		//费用	
		LoanRushStatus.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));				//交易日期
		LoanRushStatus.setActualPayAmount1(tActualPayAmount1);		//费用
		LoanRushStatus.setPayOffFlag(tPayOffFlag);
	}
	
	/**
	 * @explain 贷款管理费冲正  贷款余额计算
	 * 			<pre>
	 * 				1.更新贷款余额信息
	 * 			</pre>
	 * 
	 * @param pInputMap
	 * @param pLoanBalance
	 * @throws Exception
	 */
	public void CalcLoanBalance(HashMap<String, AttributeField> pInputMap , LoanBalance pLoanBalance) throws Exception {
		// The normal balance loses all three actual principal parts, while each matching bucket
		// gains its own part. For example, normal 5000.00 with current 200.00 and overdue 100.00
		// becomes 4700.00, with current +200.00 and overdue +100.00.
		pLoanBalance.setNormalBalance(NumberTools.round(pLoanBalance.getNormalBalance() - this.getDoubleInputPara(pInputMap, "ActualCurrentCorp") - this.getDoubleInputPara(pInputMap, "ActualDefaultCorp") - this.getDoubleInputPara(pInputMap, "ActualOverdueCorp"),2));
		pLoanBalance.setCurrentBalance(NumberTools.round(pLoanBalance.getCurrentBalance() + this.getDoubleInputPara(pInputMap, "ActualCurrentCorp"), 2)); 	//当期应还本金余额
		pLoanBalance.setDefaultBalance(NumberTools.round(pLoanBalance.getDefaultBalance() + this.getDoubleInputPara(pInputMap, "ActualDefaultCorp") ,2));
		pLoanBalance.setOverDueBalance(NumberTools.round(pLoanBalance.getOverDueBalance() + this.getDoubleInputPara(pInputMap, "ActualOverdueCorp") ,2));			//逾期贷款金额
		
		
		// 月等额待还款额的重新计算
		if ( pLoanBalance.getNormalBalance() > 0
			&& (pLoanBalance.getMaturityDate().compareTo(this.getStringInputPara(pInputMap, "AccDate"))) > 0 ){
			// The monthly payment is recomputed by the engine for the loan's ReturnType only when
			// normal balance is above zero and the maturity date string sorts after AccDate. This
			// runs after the buckets change, so the engine receives the updated balance object.
			pLoanBalance.setMonthPay(RepayTypeConfig.getRepaymentType(pLoanBalance.getReturnType()).getRepayScheduleEngine().calRepaymentAmount(pLoanBalance));
		}
		
		// The finish date is blanked whether or not the payment was recomputed.
		pLoanBalance.setFinishDate("");		//结清日期
    }
}
