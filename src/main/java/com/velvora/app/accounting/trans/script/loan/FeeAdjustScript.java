/*
 * Applies a fee adjustment to the first Loan: it makes the first Trans_FeeAdjust record's
 * AMOUNTADJAMT non-negative, copies all its attributes into CalVariables for
 * createSubledgerdetails, attaches the resulting details, flags the loan for a balance update and
 * saves the transaction.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;

import java.util.ArrayList;

public class FeeAdjustScript extends LoanTransactionScript {


	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction)
			throws Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		
		// 获取要处理的贷款
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		// 获取收费调整信息
		BusinessObject Trans_FeeAdjust = transaction.getRelativeObjects("Trans_FeeAdjust").get(0);

		double amount = Trans_FeeAdjust.getAttributeDoubleValue("AMOUNTADJAMT");
		
		//确保调整金额为正数
		Trans_FeeAdjust.setAttribute("AMOUNTADJAMT", Math.abs(amount));
		
		BusinessObject calvars = new BusinessObject();
		
		// Copied after the abs call, so the subledger calculation sees the positive amount, e.g.
		// -25 becomes 25.
		calvars.setAttributes(Trans_FeeAdjust.getAllAttributes());
		
		transaction.setRelativeObject("CalVariables", calvars);
		
		// 生成的子交易旁证
		result.addAll(createSubledgerdetails(transaction));

		// 账务子交易放入业务交易
		transaction.setRelativeObjects(result);

		loan.setAttribute("IFUPDATEBALANCE", "YES");
		save(transaction);
		
		return result;
	}
}
