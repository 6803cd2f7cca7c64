/*
 * Reverses a loan repayment. Each Calc method clears the entity it is given and refills it from
 * the input map through the inherited typed getters. CalcLoanBalance instead edits the existing
 * balance in place. The fare detail, fare bill and both back bills get fixed status values, and
 * CalcLoanBackStatus records the actual amounts being reversed. CalcLoanBalance takes the Actual*
 * input amounts back off the balance buckets, rounds each result to two decimals, resets the loan
 * status and blanks the finish date.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.FareBill;
import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.util.HashMap;

/**
 * 
 * @explain 
 * 	<pre>
 * 	贷款冲正
 * 	</pre>
 */
public class CalcLoanRush extends TransProvider {

	/**
	 * clear() runs first because the caller passes in the object to fill, so nothing set by an
	 * earlier use survives. OffFlag is always "0", whatever the input holds.
	 */
	public void CalcFareDetail(HashMap<String, AttributeField> pInputMap, FareDetail LoanRushFareDetail) throws Exception{
		LoanRushFareDetail.clear();
		LoanRushFareDetail.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushFareDetail.setActualMoney(this.getDoubleInputPara(pInputMap, "ActualMoney"));
		LoanRushFareDetail.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));
		LoanRushFareDetail.setOffFlag("0");
		LoanRushFareDetail.setCurrency(this.getStringInputPara(pInputMap, "Currency"));
		LoanRushFareDetail.setPayDate(this.getStringInputPara(pInputMap, "PayDate"));
	}
	
	
	/**
	 * Only the loan number, the bill number (stored as serial number) and the date come from
	 * input; the bill status is fixed at "1".
	 */
	public void CalcFareBill(HashMap<String, AttributeField> pInputMap, FareBill LoanRushFareBill) throws Exception{
		LoanRushFareBill.clear(); 
		LoanRushFareBill.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushFareBill.setSerialNo(this.getStringInputPara(pInputMap, "BillNo"));
		LoanRushFareBill.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));
		LoanRushFareBill.setBillStatus("1");
	}
	
	
	/**
	 * Uses the same bill number and status "1" as the fare bill, and also takes the bank interest
	 * due and paid and the HasPay value from input.
	 */
	public void CalcBackBill(HashMap<String , AttributeField> pInputMap, BackBill LoanRushBackBill) throws Exception{
		LoanRushBackBill.clear();
		LoanRushBackBill.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushBackBill.setBillNo(this.getStringInputPara(pInputMap, "BillNo"));
		LoanRushBackBill.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));
		LoanRushBackBill.setPayBankInte(this.getDoubleInputPara(pInputMap, "PayBankInte"));
		LoanRushBackBill.setActualBankInte(this.getDoubleInputPara(pInputMap, "ActualBankInte"));
		LoanRushBackBill.setBillStatus("1");
		LoanRushBackBill.setHasPay(this.getStringInputPara(pInputMap, "HasPay"));
		
	}
	
	/**
	 * Builds a second back bill for the bill in RelativeBillNo. It shares the PayBankInte input
	 * but takes its paid amount from RelativeActualBankInte, and gets status "2" where the main
	 * bill gets "1". No AccDate is set here.
	 */
	public void CalcRelativeBackBill(HashMap<String , AttributeField> pInputMap, BackBill LoanRelativeBackBill) throws Exception{
		LoanRelativeBackBill.clear();
		LoanRelativeBackBill.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRelativeBackBill.setBillNo(this.getStringInputPara(pInputMap, "RelativeBillNo"));
		LoanRelativeBackBill.setPayBankInte(this.getDoubleInputPara(pInputMap, "PayBankInte"));
		LoanRelativeBackBill.setActualBankInte(this.getDoubleInputPara(pInputMap, "RelativeActualBankInte"));
		LoanRelativeBackBill.setBillStatus("2");
	}
	
	/**
	 * ActualOverdueCorp and the interest and fine keys read here are the same keys CalcLoanBalance
	 * subtracts from the balance.
	 */
	public void CalcLoanBackStatus(HashMap<String, AttributeField> pInputMap, LoanBackStatus LoanRushStatus) throws Exception{
		LoanRushStatus.clear();
		LoanRushStatus.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushStatus.setSTerm(this.getIntInputPara(pInputMap, "STerm"));
		LoanRushStatus.setAheadNum(this.getIntInputPara(pInputMap, "AheadNum"));
		LoanRushStatus.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));							//交易日期(还款日期)
		LoanRushStatus.setActualOverdueCorp(this.getDoubleInputPara(pInputMap, "ActualOverdueCorp"));		//实收逾期本金
		LoanRushStatus.setActualInte(this.getDoubleInputPara(pInputMap, "ActualInte"));					//实收当期利息
		LoanRushStatus.setActualInnerInte(this.getDoubleInputPara(pInputMap, "ActualInnerInte"));			//实收法人内部利息
		LoanRushStatus.setActualOutInte(this.getDoubleInputPara(pInputMap, "ActualOutInte"));				//实收跨法人利息
		LoanRushStatus.setActualInnerInteFine(this.getDoubleInputPara(pInputMap, "ActualInnerInteFine"));	//法人内部罚息
		LoanRushStatus.setActualOutInteFine(this.getDoubleInputPara(pInputMap, "ActualOutInteFine"));		//跨法人罚息
		LoanRushStatus.setActualPayAmount1(this.getDoubleInputPara(pInputMap, "ActualPayAmount1"));			//费用
		LoanRushStatus.setDcActualCorp(this.getDoubleInputPara(pInputMap, "dcActualCorp"));				//实收当期本金
		LoanRushStatus.setDcActualInte(this.getDoubleInputPara(pInputMap, "dcActualInte"));					//实收当期利息
		LoanRushStatus.setDcActualOutFine(this.getDoubleInputPara(pInputMap, "dcActualOutFine"));			//跨法人罚息
		LoanRushStatus.setDcActualInnerFine(this.getDoubleInputPara(pInputMap, "dcActualInnerFine"));		//法人内部罚息
		// The reversed term is always left flagged as not paid off.
		LoanRushStatus.setPayOffFlag("0");		//是否全部还完标志(0:未还完  1:还完)
					
	}
	
	
	/**
	 * @explain 冲正时更新贷款余额
	 * 			<pre>
	 * 				1.更新贷款余额信息
	 * 			</pre>
	 * 
	 * @param pInputMap
	 * @param pLoanBalance
	 * @throws Exception
	 */
	public void CalcLoanBalance(HashMap<String, AttributeField> pInputMap , LoanBalance pLoanBalance) throws Exception {
		// Each bucket loses the amount being reversed and is rounded to two decimals. For example,
		// a current balance of 1000.00 with ActualCurrentCorp 250.50 becomes 749.50. NormalBalance
		// is not changed here.
		pLoanBalance.setCurrentBalance(NumberTools.round(pLoanBalance.getCurrentBalance() - this.getDoubleInputPara(pInputMap, "ActualCurrentCorp")  ,2)); 	//当期应还本金余额
		pLoanBalance.setDefaultBalance(NumberTools.round(pLoanBalance.getDefaultBalance() - this.getDoubleInputPara(pInputMap, "ActualDefaultCorp") ,2));
		pLoanBalance.setOverDueBalance(NumberTools.round(pLoanBalance.getOverDueBalance() - this.getDoubleInputPara(pInputMap, "ActualOverdueCorp") ,2));			//逾期贷款金额
		pLoanBalance.setPayInte(NumberTools.round(pLoanBalance.getPayInte() - this.getDoubleInputPara(pInputMap, "ActualInte"),2));				//总利息
		pLoanBalance.setPayInnerInte(NumberTools.round(pLoanBalance.getPayInnerInte() - this.getDoubleInputPara(pInputMap, "ActualInnerInte"), 2));		//法人内部利息
		pLoanBalance.setPayOutInte(NumberTools.round(pLoanBalance.getPayOutInte() - this.getDoubleInputPara(pInputMap, "ActualOutInte"),2));				//跨法人利息
		pLoanBalance.setPayInnerInteFine(NumberTools.round(pLoanBalance.getPayInnerInteFine() - this.getDoubleInputPara(pInputMap, "ActualInnerInteFine"), 2));//冲回分法人内部利息罚息
		pLoanBalance.setPayOutInteFine(NumberTools.round(pLoanBalance.getPayOutInteFine() - this.getDoubleInputPara(pInputMap, "ActualOutInteFine"), 2));//冲回跨法人罚息
		
		//修改转让后借据信息
		if(!"".equals(DataConvert.toString(pLoanBalance.getTransferContractNo()))){
			// This runs only when the transfer contract number is non-empty. The bank interest
			// from input is added to the transferred loan's interest, e.g. 80.00 + 12.34 = 92.34.
			pLoanBalance.setTransferActualLoanInte(NumberTools.round(pLoanBalance.getTransferActualLoanInte()+this.getDoubleInputPara(pInputMap, "ActualBankInte"), 2));
		}
		
		// Statuses "0", "1", "4" and "5" stay as they are. "60" becomes "4", and any other value,
		// such as "2", becomes "0".
		if(!pLoanBalance.getLoanStatus().equals("0") && !pLoanBalance.getLoanStatus().equals("4") && !pLoanBalance.getLoanStatus().equals("5") && !pLoanBalance.getLoanStatus().equals("1")){
			if(pLoanBalance.getLoanStatus().equals("60")){
				pLoanBalance.setLoanStatus("4");
			}else{
				pLoanBalance.setLoanStatus("0");
			}
		}
		// The finish date is blanked on every call, whichever status branch ran.
		pLoanBalance.setFinishDate("");		//结清日期
    }
}
