/*
 * Checks an entered repayment amount against the loan status and returns "success" or a message.
 * Status "91" accepts any amount up to PayAmtFee. Statuses "0" and "1" need the amount to equal
 * PayFee or PayAmtFee exactly. Other statuses are refused.
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *　检查对公交易信息
 */
public class CheckPayFeeInfo extends Bizlet {

    /**
     * （1）贷款状态为垫款：还款金额>应还金额 ，不提交
     * （2）贷款状态为正常、逾期：还款金额须等于当期费用或应还金额
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
	// 获取传入的参数信息
	double sPayFee = DataConvert.toDouble((String) this.getAttribute("PayFee")); // 当期产生的费用
	double sPayAmtFee = DataConvert.toDouble((String) this.getAttribute("PayAmtFee")); // 应还金额
	double sActualPayFee = DataConvert.toDouble((String) this.getAttribute("PayAmt")); // 实际还款金额
	String sLoanStatus = DataConvert.toString((String) this.getAttribute("LoanStatus")); // 贷款状态
	DataConvert.toString((String) this.getAttribute("LoanSerialNo")); // 贷款流水号
	// （1）贷款状态为垫款：还款金额<=应还总金额
	if ("91".equals(sLoanStatus)) {
	    if (sActualPayFee > sPayAmtFee) {
		return "还款金额大于应还总额！";
	    }
	} else {
	    // （2）正常、逾期：还款金额=应还金额|还款金额=当期费用总额
	    if ("0".equals(sLoanStatus) || "1".equals(sLoanStatus)) {
		// Exact double equality is used: with PayFee 100 and PayAmtFee 250, only 100 or 250 pass,
		// and 150 is refused.
		if ((sActualPayFee != sPayFee && sActualPayFee != sPayAmtFee)) {
		    return "还款金额录入有问题,请重新输入还款金额！";
		}
	    } else {
		return "无法进行对公还款！";
	    }

	}
	return "success";

    }

}
