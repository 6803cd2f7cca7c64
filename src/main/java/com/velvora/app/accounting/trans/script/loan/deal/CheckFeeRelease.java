/*
 * Validates a requested fee waiver and returns "true", or a message giving the reason for refusal.
 * A loan whose Acct_Loan.BatchStatus is "1" is refused first. The waivable amount then depends on
 * LoanStatus. For "91" it is the outstanding credere, fee and overdue fine from
 * Acct_Recovery_Loss. For "0" or "1" it is the unpaid fee summed over schedule rows due on or
 * before Ploan_Setup.CurDeductDate. Any other status is refused.
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查费用免除
 * 
 */
public class CheckFeeRelease extends Bizlet {
    /**
     * 检查输入信息 （1）贷款是否在代扣中
     * （2）费用免除金额是否正确（小于等于可免金额即到期应-真实入账）
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
	// 获取输入的字段信息
	String sLoanSerialNo = DataConvert.toString((String) this.getAttribute("LoanSerialNo"));// 贷款流水号
	// The attribute key is read as "FeeRelase", not "FeeRelease".
	double sFeeRelease = DataConvert.toDouble((String) this.getAttribute("FeeRelase"));// 费用免除金额
	String sLoanStatus = DataConvert.toString((String) this.getAttribute("LoanStatus"));// 贷款状态
	// 定义变量
	String sBatchStatus = "";// 代扣状态
	double ssFeeRelase = 0.00;// 可免除金额
	String sSql = "";// SQL语句

	// （1）贷款是否在代扣中
	sSql = "Select BatchStatus From Acct_Loan where SerialNo = '" + sLoanSerialNo.replace("'", "''") + "'";// 查询贷款代扣状态的语句
	sBatchStatus = DataConvert.toString(Sqlca.getString(sSql));// 执行语句并获取结果
	if ("1".equals(sBatchStatus)) {
	    return "该笔贷款在代扣中！";
	}
	// （2）费用免除金额是否正确
	if ("91".equals(sLoanStatus)) {
	    // --贷款状态为垫款，可免金额为：到期应-已还
	    sSql = " Select a.PayCredere - a.ActualCredere + a.PayFeeAmt1 - a.ActualPayFeeAmt1 + a.PayOverdueFine - a.ActualOverdueFine  From  Acct_Recovery_Loss a Where a.SerialNo = '"
		    + sLoanSerialNo.replace("'", "''") + "'";
	    ssFeeRelase = DataConvert.toDouble(Sqlca.getString(sSql));
	} else {
	    if ("1".equals(sLoanStatus) || "0".equals(sLoanStatus)) {
		// 贷款状态为正常和逾期时 计算贷款的可减免金额：截止当期的费用之和-已还费用之和
		sSql = "Select Sum(aps.PayFeeAmt1 - aps.ActualPayFeeAmt1)  From  Acct_Payment_Schedule aps  Where aps.PayDate <= (Select CurDeductDate From Ploan_Setup p) And aps.ObjectNo = '"
		    + sLoanSerialNo.replace("'", "''") + "' ";
		ssFeeRelase = DataConvert.toDouble(Sqlca.getString(sSql));
	    } else {
		return "该笔贷款无法进行费用免除！";
	    }
	}
	// A zero request is refused only after the loan status has been accepted.
	if (sFeeRelease == 0) {
	    return "可免金额为0，无需费用免除！";
	}
	// Equality passes: with 120.50 waivable, a request of 120.50 returns "true" and 130 is
	// refused.
	if (ssFeeRelase < sFeeRelease) {
	    return "免除金额超出可免金额！";
	}
	return "true";
    }

}
