/*
 * Applies a legal fee payment to a receivable account's legal fee record whose RETURNSOURCE is 3,
 * and lowers the account's impairment. init works out amt1 from two ledger balances and stores it
 * on the document. saveLoanTransaction, after the parent's save, adds ACTBALANCE to that record's
 * ACTUALAMOUNT, sets PAYOFFFLAG once PAYAMOUNT is reached, and reduces DEVALUEAMOUNT by amt1 read
 * back from the document. For the impairment step to use the computed amt1, init has to run before
 * saveLoanTransaction. run only builds accounting entries, and check returns no messages.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

/**
 * 法律诉讼费用  本期增加   收回减值
 *
 */
public class AR1030 extends AbstractTransferScript{

	@Override
	public void saveLoanTransaction(LoanTransaction loanTran) throws Exception {
		super.saveLoanTransaction(loanTran);
		
		BusinessObject account = loanTran.getBizDocument().getRelativeBusinessObject();
		
		// Only a ReceivableAccount supplies the legal fee list read below, so any other account
		// type stops the save with a LoanException.
		if(!ReceivableAccount.class.isInstance(account)){
			throw new LoanException("账户对象类型不正确！");
		}
		
		ArrayList<LegalAccount> legalAccounts = ((ReceivableAccount)account).getLegalAccountList();
		
		String serialNo = "";
		double actualAmount = 0.0;
		double oldPayoffflag = 0.0;   //暂时没用，要是需要更加谨慎可以判断
		double payAmount = 0.0;
		
		// The first record whose RETURNSOURCE equals 3, ignoring case, is used, and any later
		// match is ignored. An empty list or no match leaves serialNo empty.
		for(int i =0; i< legalAccounts.size();i++){
			LegalAccount legalAccount = legalAccounts.get(i);
			if(legalAccount.getAttributeStringValue("RETURNSOURCE").equalsIgnoreCase("3")){//返回来源
				serialNo = legalAccount.getAttributeStringValue("SERIALNO");
				actualAmount = legalAccount.getAttributeDoubleValue("ACTUALAMOUNT");
				payAmount = legalAccount.getAttributeDoubleValue("PAYAMOUNT");
				break;
			}
		}
		
		// Without a matching fee record there is nothing to update, so the method throws before it
		// writes any of its own change-log entries.
		if(serialNo.length() ==0){
			throw new Exception("没有流水号，请查看初始化信息");
		}

		//累计返回费用
		double newActualAmount = actualAmount + loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE");	
		loanTran.setBusinessChangeLog("LegalFare", serialNo, "ActualAmount" ,actualAmount, newActualAmount);

		//是否付清   1是 0否
		if(Math.round(newActualAmount * 100) >= Math.round(payAmount * 100)){
			// The comparison is made in cents, so a rounding difference or an overshoot still
			// marks the fee as paid off.
			loanTran.setBusinessChangeLog("LegalFare", serialNo, "PAYOFFFLAG" ,"0", "1");
		}
		
		//账户减值 = 原减值 - amt1
		double amt1 = 0;
		double oldDevalueAmt = 0;
		double newDevalueAmt = 0;
		amt1 = loanTran.getBizDocument().getAttributeMoneyValue("amt1");
		oldDevalueAmt = loanTran.getBizDocument().getRelativeBusinessObject().getAttributeDoubleValue("DEVALUEAMOUNT");
		newDevalueAmt = oldDevalueAmt - amt1;
		// When amt1 is 0 the impairment entry is skipped. For example, an old impairment of 500
		// with amt1 of 20 is logged as 500 to 480, while an amt1 of 0 logs nothing.
		if(newDevalueAmt != oldDevalueAmt){
			loanTran.setBusinessChangeLog("Account_Receivable", loanTran.getBizDocument().getRelativeBusinessObject().getAttributeStringValue("SERIALNO"), "DevalueAmount", oldDevalueAmt, newDevalueAmt);
		}
	}

	@Override
	public void init(LoanTransaction loanTran) throws LoanException{
		// amt1 is how far the N010131114 credit balance exceeds the N010139104 debit balance left
		// after this transaction, and 0 otherwise. For example, debit 100, ACTBALANCE 30 and
		// credit 90 give 70 < 90, so amt1 = 20. A missing N010139104 ledger counts as a debit
		// balance of 0.
		LedgerAccount ledgerAccount1 = ((MasterAccount)loanTran.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N010139104");
		double debitBal = ledgerAccount1 == null ? 0d : ledgerAccount1.getAttributeDoubleValue("DebitBalance");
		LedgerAccount ledgerAccount2 = ((MasterAccount)loanTran.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N010131114");
		if(ledgerAccount2 == null){
			loanTran.getBizDocument().getRelativeBusinessObject().setAttributeValue("amt1", 0);
		}else{
			double amt1 = 0;
			double creditBal = ledgerAccount2.getAttributeDoubleValue("CreditBalance");
			double actBalance = loanTran.getBizDocument().getAttributeMoneyValue("ACTBALANCE");
			if((debitBal-actBalance) < creditBal){
				amt1 = creditBal - (debitBal-actBalance);
			}
			loanTran.getBizDocument().setAttributeValue("amt1", amt1);
		}
	}
	
	@Override
	public ArrayList<String> check(LoanTransaction loanTran)
			throws LoanException, Exception {
		ArrayList<String> alMessage = new ArrayList<String>();
		return alMessage;
	}
	
	public void run(LoanTransaction loanTran) throws LoanException,Exception{
		loanTran.createAccountingEntryList();
	}	
}
