/*
 * Transaction script whose init balances the document's asset amounts against its liabilities and
 * writes the gap into attribute10 or attribute11; run then builds the accounting entries. Check
 * returns null, and save only defers to the shared ledger update.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;

import java.util.ArrayList;

/**
 * 资产转收入交易
 */
public class AssetIntoCash extends AbstractTransferScript {

	@Override
	public ArrayList<String> check(LoanTransaction lt) throws Exception {
		return null;
	}

	@Override
	public void init(LoanTransaction lt) throws Exception {
		// The asset total adds attribute2 through attribute9 and attribute14 from the document to
		// the debit balance of ledger account N020150101; the liability total adds the credit
		// balance of N020131111 to ActBalance.
		double attribute2Amount = lt.getBizDocument().getAttributeMoneyValue("attribute2");//贷款应计利息金额
		double attribute3Amount = lt.getBizDocument().getAttributeMoneyValue("attribute3");//垫付预提利息金额
		double attribute4Amount = lt.getBizDocument().getAttributeMoneyValue("attribute4");//应收罚息金额
		double attribute5Amount = lt.getBizDocument().getAttributeMoneyValue("attribute5");//表外未收息金额
		double attribute6Amount = lt.getBizDocument().getAttributeMoneyValue("attribute6");//贴现利息调整金额
		double attribute7Amount = lt.getBizDocument().getAttributeMoneyValue("attribute7");//保理利息金额
		double attribute8Amount = lt.getBizDocument().getAttributeMoneyValue("attribute8");//代销款项金额
		double attribute14Amount = lt.getBizDocument().getAttributeMoneyValue("attribute14");//暂收款金额
		double attribute9Amount = lt.getBizDocument().getAttributeMoneyValue("attribute9");//其它应收款项金额
		// Both ledger lookups cast the related object to MasterAccount, so any other type fails
		// with ClassCastException; a ledger account that is not found counts as zero.
		LedgerAccount lg = ((MasterAccount)lt.getBizDocument().getRelativeBusinessObject())
				.getLedgerAccount("N020150101");
		//正常本金(借方余额)
		double attribute13Amount = 0; //借
		if(lg == null){
			attribute13Amount = 0;
		}else{
		attribute13Amount =	lg.getAttributeDoubleValue("DEBITBALANCE");
		}
		LedgerAccount lg1 = ((MasterAccount)lt.getBizDocument().getRelativeBusinessObject())
				.getLedgerAccount("N020131111");
		//贷款本金（贷方余额）
		double attribute12Amount = 0; //本金余额
		if(lg1 == null){
			attribute12Amount = 0;
		}else{
			attribute12Amount = lg1.getAttributeDoubleValue("CREDITBALANCE");
		}
		double ActBalance = lt.getBizDocument().getAttributeMoneyValue("ActBalance");
		//资产总额合计
		double sum = attribute2Amount + attribute3Amount + attribute4Amount + attribute5Amount + attribute6Amount + attribute7Amount + attribute8Amount + attribute9Amount + attribute13Amount+attribute14Amount;
		//负债总额合计
		double sum1 = attribute12Amount + ActBalance;
		// At most one of attribute10 and attribute11 is nonzero. With assets 1000 and liabilities
		// 800, attribute11 becomes 200 and attribute10 becomes 0. With assets 800 and liabilities
		// 1000, attribute10 becomes 200 and attribute11 becomes 0.
		if(sum == sum1){
			lt.getBizDocument().setAttributeValue("attribute10", 0);//所有者权益为0
			lt.getBizDocument().setAttributeValue("attribute11", 0);
		}else if(sum > sum1 ){
			lt.getBizDocument().setAttributeValue("attribute11", sum - sum1);// 资产大，结转
			lt.getBizDocument().setAttributeValue("attribute10", 0);

		}else if(sum < sum1 ){
			lt.getBizDocument().setAttributeValue("attribute10", sum1 - sum);//负债大，亏损
			lt.getBizDocument().setAttributeValue("attribute11", 0);
		}
		// Both ledger balances are also stored on the document, as 0 where the ledger account was
		// not found.
		lt.getBizDocument().setAttributeValue("attribute12",attribute12Amount);
		lt.getBizDocument().setAttributeValue("attribute13",attribute13Amount);
		
		
	}

	@Override
	public void run(LoanTransaction lt) throws Exception {
		lt.createAccountingEntryList();		
	}

	@Override
	public void saveLoanTransaction(LoanTransaction t) throws Exception {
		super.saveLoanTransaction(t);
	}
}
