/*
 * Copies three default repayment account number/name pairs (no suffix, "1" and "2") from the
 * transaction's business document onto the first related loan. run snapshots the loan and
 * overwrites the six fields. It then marks the loan for update with a schedule flag and no balance
 * update, puts it back as the sole "Loan" relation, records a change log and saves. check adds no
 * validation.
 */
package com.velvora.app.accounting.trans.script.loan.change;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.trans.script.loan.LoanTransactionScript;

import java.util.ArrayList;

/**
 * 还款账号调整
 * 
 */
public class PayAccountChange extends LoanTransactionScript {
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		// The business document carries the new account values entered for this change.
		BusinessObject businessdoc = TransactionTemplete.getBizDocument(transaction);
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		if (loan == null) {
			throw new DataException("交易未关联到贷款对象!TransCode=" + transaction.getAttributeStringValue("TransCode"));
		}
		// The clone is taken before the account fields change, so createChangeLog can see the old
		// values.
		BusinessObject old_loan = BusinessObject.cloneObject(loan);
		String newDefaultPayAcctNo = businessdoc.getAttributeStringValue("DefaultPayAcctNo");
		loan.setAttribute("DefaultPayAcctNo", newDefaultPayAcctNo);
		String newDefaultPayAcctName = businessdoc.getAttributeStringValue("DefaultPayAcctName");
		loan.setAttribute("DefaultPayAcctName", newDefaultPayAcctName);
		String newDefaultPayAcctNo1 = businessdoc.getAttributeStringValue("DefaultPayAcctNo1");
		loan.setAttribute("DefaultPayAcctNo1", newDefaultPayAcctNo1);
		String newDefaultPayAcctName1 = businessdoc.getAttributeStringValue("DefaultPayAcctName1");
		loan.setAttribute("DefaultPayAcctName1", newDefaultPayAcctName1);
		String newDefaultPayAcctNo2 = businessdoc.getAttributeStringValue("DefaultPayAcctNo2");
		loan.setAttribute("DefaultPayAcctNo2", newDefaultPayAcctNo2);
		String newDefaultPayAcctName2 = businessdoc.getAttributeStringValue("DefaultPayAcctName2");
		loan.setAttribute("DefaultPayAcctName2", newDefaultPayAcctName2);
		// The "update" status tells later persistence to treat the loan as an existing row to
		// change.
		loan.setObjectstatus("update");
		// The schedule flag is raised even though no rate changes here, while the balance update
		// is switched off.
		loan.setAttribute("UpdatePmtSchdFlag", "1");
		loan.setAttribute("IFUpdateBalance", "NO");
		transaction.getRelativeObjects("Loan").clear();
		transaction.setRelativeObject("Loan", loan);
		// The change log is attached only to the transaction, not to the loan.
		ArrayList<BusinessObject> result = createChangeLog(old_loan, loan, transaction);
		transaction.setRelativeObjects(result);
		this.save(transaction);
		return result;
	}

	@Override
	public ArrayList<String> check(BusinessObject transaction) throws Exception {
		ArrayList<String> arrayListCheck = new ArrayList<String>();
		// 此类交易 不考虑
		return arrayListCheck;
	}
}
