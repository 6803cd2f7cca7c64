/*
 * Copies a fixed set of money attributes of the loan transaction's business document into new
 * attribute names on that same document, then has the transaction build its accounting entries and
 * save through the base class. The renamed values stay on the document that run works from, so
 * they are present when entries are built as long as the caller runs init before run.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;

import java.util.ArrayList;

public class TaxBeforeInAccount extends AbstractTransferScript{
	@Override
	public void init(LoanTransaction LoanTransaction) throws Exception {

		// Only Attribute1 to Attribute8 and Attribute14 are read; Attribute9 to Attribute13 are
		// never touched, so values stored there do not reach the renamed fields.
		double amt2 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute2");
		double amt3 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute3");
		double amt4 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute4");
		double amt5 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute5");
		double amt6 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute6");
		double amt7 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute7");
		double amt8 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute8");
		double amt14 = LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute14");
		//得到要缴税的总利息
		double ActBalance=LoanTransaction.getBizDocument().getAttributeMoneyValue("Attribute1");

		// Values are written back unchanged: the Attribute1 amount becomes ActBalance and each
		// AttributeN becomes amtN, so init renames values rather than computing anything.
		LoanTransaction.getBizDocument().setAttributeValue("ActBalance", ActBalance);
		LoanTransaction.getBizDocument().setAttributeValue("amt2", amt2);
		LoanTransaction.getBizDocument().setAttributeValue("amt3", amt3);
		LoanTransaction.getBizDocument().setAttributeValue("amt4", amt4);
		LoanTransaction.getBizDocument().setAttributeValue("amt5", amt5);
		LoanTransaction.getBizDocument().setAttributeValue("amt6", amt6);
		LoanTransaction.getBizDocument().setAttributeValue("amt7", amt7);
		LoanTransaction.getBizDocument().setAttributeValue("amt8", amt8);
		LoanTransaction.getBizDocument().setAttributeValue("amt14", amt14);
	};
	@Override
	public void run(LoanTransaction LoanTransaction) throws Exception {

		LoanTransaction.createAccountingEntryList();
	};
	@Override
	public ArrayList<String> check(LoanTransaction LoanTransaction) throws Exception {
		// Returns null rather than a list, so this script produces no check messages.
		return null;
	};
	@Override
	public void saveLoanTransaction(LoanTransaction LoanTransaction) throws Exception {
		super.saveLoanTransaction(LoanTransaction);		
	};
	
}
