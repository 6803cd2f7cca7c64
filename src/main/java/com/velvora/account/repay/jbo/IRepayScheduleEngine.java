/*
 * Declares what a schedule engine provides: a whole schedule or one period built from a
 * LoanBalance, plus the per-period amount, the amount type, the CTerm count and the next pay date.
 */
package com.velvora.account.repay.jbo;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;

import java.util.ArrayList;

public interface IRepayScheduleEngine {
	public ArrayList<RepaymentSchedule> generateRepaymentSchedule(LoanBalance balance, String sDate) throws LoanException,Exception;
	public RepaymentSchedule getRepaymentSchedule(LoanBalance balance) throws LoanException,Exception;
	public double calRepaymentAmount(LoanBalance balance) throws LoanException,Exception;
	public String getRepayAmountType();
	public int calCTerm(LoanBalance balance) throws LoanException,Exception;
	public String calNextPayDate(LoanBalance balance) throws LoanException,Exception;
}
