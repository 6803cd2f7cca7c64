/*
 * Works out, for eight money attributes of the transaction's business document, how far each
 * differs from the credit balance already held in a matching ledger account of the related master
 * account. It stores those differences and their total on the document, then has the transaction
 * build and save its accounting entries. The document's related business object must be a
 * MasterAccount, because every ledger lookup casts it.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;

import java.util.ArrayList;

public class TaxRealInAccount extends AbstractTransferScript{
	@Override
	public void init(LoanTransaction LoanTransaction) throws Exception {

		// Only Attribute1 to Attribute8 and Attribute14 are read; Attribute9 to Attribute13 are
		// ignored.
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
		// Each lookup casts the related business object to MasterAccount afresh, and any other
		// type there makes init fail before anything is written back. Amounts pair with ledgers by
		// variable suffix as written, so amt14 goes with the N0202651202 ledger and amt6 with
		// N0202651203.
		double CurrentBalance2=((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N020265101").getAttributeDoubleValue("CREDITBALANCE");
		double CurrentBalance3=((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N020265102").getAttributeDoubleValue("CREDITBALANCE");
		double CurrentBalance4=((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N020265103").getAttributeDoubleValue("CREDITBALANCE");
		double CurrentBalance5=((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N020265199").getAttributeDoubleValue("CREDITBALANCE");
		double CurrentBalance14 = ((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N0202651202").getAttributeDoubleValue("CREDITBALANCE");
		double CurrentBalance6 = ((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N0202651203").getAttributeDoubleValue("CREDITBALANCE");
		double CurrentBalance7 = ((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N0202651204").getAttributeDoubleValue("CREDITBALANCE");
		double CurrentBalance8 = ((MasterAccount)LoanTransaction.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N0202651299").getAttributeDoubleValue("CREDITBALANCE");
		//各金额减去对应科目当前贷方余额，得到本次调整额
		amt2 = amt2-CurrentBalance2;
		amt3 = amt3-CurrentBalance3;
		amt4 = amt4-CurrentBalance4;
		amt5 = amt5-CurrentBalance5;
		amt14 = amt14-CurrentBalance14;
		amt6 = amt6 - CurrentBalance6;
		amt7 = amt7-CurrentBalance7;
		amt8 = amt8-CurrentBalance8;
		// amt1 is the sum of the eight adjusted amounts, not of the raw attributes. For example,
		// Attribute2 = 100 against a credit balance of 60 gives amt2 = 40, and Attribute3 = 20
		// against 50 gives amt3 = -30, so with the rest at zero amt1 = 10. Results go negative
		// whenever a ledger already holds more than the document amount.
		LoanTransaction.getBizDocument().setAttributeValue("amt1", (amt2+amt3+amt4+amt5+amt6+amt7+amt8+amt14));
		LoanTransaction.getBizDocument().setAttributeValue("amt2", amt2);
		LoanTransaction.getBizDocument().setAttributeValue("amt3", amt3);
		LoanTransaction.getBizDocument().setAttributeValue("amt4", amt4);
		LoanTransaction.getBizDocument().setAttributeValue("amt5", amt5);
		
		LoanTransaction.getBizDocument().setAttributeValue("amt6", amt6);
		LoanTransaction.getBizDocument().setAttributeValue("amt7", amt7);
		LoanTransaction.getBizDocument().setAttributeValue("amt8", amt8);
		LoanTransaction.getBizDocument().setAttributeValue("amt14", amt14);
		
		// ActBalance keeps the raw Attribute1 amount; unlike the amt fields, it is not reduced by
		// any ledger balance.
		LoanTransaction.getBizDocument().setAttributeValue("ActBalance", ActBalance);
	};
	@Override
	public void run(LoanTransaction LoanTransaction) throws Exception {

		LoanTransaction.createAccountingEntryList();
	};
	@Override
	public ArrayList<String> check(LoanTransaction LoanTransaction) throws Exception {

		
		// Returns null, so this script reports no check messages.
		return null;
	};
	@Override
	public void saveLoanTransaction(LoanTransaction LoanTransaction) throws Exception {
		super.saveLoanTransaction(LoanTransaction);		
	};
	
}
