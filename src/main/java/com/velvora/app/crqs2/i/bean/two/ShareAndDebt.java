/*
 * Data holder grouping shared-debt summaries: three ShareAndDebtSum fields for unpaid loans and
 * two card types, and one GuaranteeSum for external guarantees. It has no logic. Each setter
 * stores the reference it is given and each getter returns it unchanged, null until set. The
 * fields are package-private, so code in the same package can also assign them directly.
 */
package com.velvora.app.crqs2.i.bean.two;

import com.velvora.app.crqs2.i.bean.three.GuaranteeSum;
import com.velvora.app.crqs2.i.bean.three.ShareAndDebtSum;

/**
 * 信息概要-->>共享与对外负债汇总
 *
 */
public class ShareAndDebt {
	/**
	 * 共享的未结清贷款汇总
	 */
	ShareAndDebtSum unpaidLoan;
	/**
	 * 共享的未销卡信用卡汇总
	 */
	ShareAndDebtSum UndestoryLoancard;
	/**
	 * 共享的未销卡准贷记卡汇总
	 */
	ShareAndDebtSum undestoryStandardLoancard;
	/**
	 * 对外担保汇总
	 */
	GuaranteeSum GuaranteeSummary;

	public ShareAndDebtSum getUnpaidLoan() {
		return unpaidLoan;
	}

	public void setUnpaidLoan(ShareAndDebtSum unpaidLoan) {
		this.unpaidLoan = unpaidLoan;
	}

	public ShareAndDebtSum getUndestoryLoancard() {
		return UndestoryLoancard;
	}

	public void setUndestoryLoancard(ShareAndDebtSum undestoryLoancard) {
		UndestoryLoancard = undestoryLoancard;
	}

	public ShareAndDebtSum getUndestoryStandardLoancard() {
		return undestoryStandardLoancard;
	}

	public void setUndestoryStandardLoancard(ShareAndDebtSum undestoryStandardLoancard) {
		this.undestoryStandardLoancard = undestoryStandardLoancard;
	}

	public GuaranteeSum getGuaranteeSummary() {
		return GuaranteeSummary;
	}

	public void setGuaranteeSummary(GuaranteeSum guaranteeSummary) {
		GuaranteeSummary = guaranteeSummary;
	}

}
