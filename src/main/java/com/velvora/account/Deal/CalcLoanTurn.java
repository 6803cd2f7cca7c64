/*
 * Applies a loan extension. The back bill and back status are cleared and refilled from the input
 * map, and CalcLoanBalance adds the PayInte, PayInnerInte and PayOutInte inputs onto the balance's
 * interest due. Because the same three interest keys flow into all three records, the records
 * carry matching interest figures.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.NumberTools;

import java.util.HashMap;

/**
 * 
 * @explain 
 * 	<pre>
 * 	贷款展期
 * 	</pre>
 */
public class CalcLoanTurn extends TransProvider {

	/**
	 * Fills the extension bill with its type, terms, dates, currency, org and due interest from
	 * input. Term is fixed at 0 and bill status at "1".
	 */
	public void CalcBackBill(HashMap<String , AttributeField> pInputMap, BackBill LoanRushBackBill) throws Exception{
		LoanRushBackBill.clear();
		LoanRushBackBill.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushBackBill.setBillNo(this.getStringInputPara(pInputMap, "BillNo"));
		LoanRushBackBill.setBillType(this.getStringInputPara(pInputMap, "BillType"));
		LoanRushBackBill.setSTerm(this.getIntInputPara(pInputMap, "STerm"));
		LoanRushBackBill.setAheadNum(this.getIntInputPara(pInputMap, "AheadNum"));
		LoanRushBackBill.setTerm(0);
		LoanRushBackBill.setPayDate(this.getStringInputPara(pInputMap, "PayDate"));
		LoanRushBackBill.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));
		LoanRushBackBill.setCurrency(this.getStringInputPara(pInputMap, "Currency"));
		LoanRushBackBill.setPayInte(this.getDoubleInputPara(pInputMap, "PayInte"));
		LoanRushBackBill.setPayInnerInte(this.getDoubleInputPara(pInputMap, "PayInnerInte"));
		LoanRushBackBill.setPayOutInte(this.getDoubleInputPara(pInputMap, "PayOutInte"));
		LoanRushBackBill.setOrgID(getStringInputPara(pInputMap, "OrgID"));
		LoanRushBackBill.setBillStatus("1");
	}
	
	
	/**
	 * Records the due interest split into total, inner and cross-entity parts. No actual amounts
	 * are set, and the term is left flagged as not paid off.
	 */
	public void CalcLoanBackStatus(HashMap<String, AttributeField> pInputMap, LoanBackStatus LoanRushStatus) throws Exception{
		LoanRushStatus.clear();
		LoanRushStatus.setPutOutNo(this.getStringInputPara(pInputMap, "PutOutNo"));
		LoanRushStatus.setSTerm(this.getIntInputPara(pInputMap, "STerm"));
		LoanRushStatus.setAheadNum(this.getIntInputPara(pInputMap, "AheadNum"));
		LoanRushStatus.setAccDate(this.getStringInputPara(pInputMap, "AccDate"));
		LoanRushStatus.setPayInte(this.getDoubleInputPara(pInputMap, "PayInte"));						//当期应收利息
		LoanRushStatus.setPayInnerInte(this.getDoubleInputPara(pInputMap, "PayInnerInte"));				//法人内部应收利息
		LoanRushStatus.setPayOutInte(this.getDoubleInputPara(pInputMap, "PayOutInte"));					//跨法人应收利息
		LoanRushStatus.setPayOffFlag("0");		//是否全部还完标志(0:未还完  1:还完)
	}
	
	/**
	 * @explain 更新贷款余额
	 * 			<pre>
	 * 				1.更新贷款余额信息
	 * 			</pre>
	 * 
	 * @param pInputMap
	 * @param pLoanBalance
	 * @throws Exception
	 */
	public void CalcLoanBalance(HashMap<String, AttributeField> pInputMap , LoanBalance pLoanBalance) throws Exception {
		// This adds rather than subtracts. For example, interest due of 500.00 plus a PayInte of
		// 45.25 gives 545.25, and each sum is rounded to two decimals. No principal bucket, status
		// or date is touched.
		pLoanBalance.setPayInte(NumberTools.round(pLoanBalance.getPayInte() + this.getDoubleInputPara(pInputMap, "PayInte"),2));				//总利息
		pLoanBalance.setPayInnerInte(NumberTools.round(pLoanBalance.getPayInnerInte() + this.getDoubleInputPara(pInputMap, "PayInnerInte"), 2));		//法人内部利息
		pLoanBalance.setPayOutInte(NumberTools.round(pLoanBalance.getPayOutInte() + this.getDoubleInputPara(pInputMap, "PayOutInte"),2));				//跨法人利息
    }
}
