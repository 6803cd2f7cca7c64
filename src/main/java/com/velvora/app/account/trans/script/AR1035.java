/*
 * Applies a legal fee payment to the receivable account's legal fee record whose RETURNSOURCE is
 * 2, and lowers the account's impairment. init derives amt1 from the N010139104 debit and
 * N010131114 credit ledger balances and stores it on the document. saveLoanTransaction, after the
 * parent's save, logs the record's ACTUALAMOUNT grown by ACTBALANCE, sets PAYOFFFLAG once
 * PAYAMOUNT is reached, and logs DEVALUEAMOUNT reduced by that amt1. So init must run first for
 * amt1 to be set. run builds accounting entries, and check returns an empty list.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 法律诉讼费用   收回  减值
 *
 */
public class AR1035 extends AbstractTransferScript{

	@Override
	public void saveLoanTransaction(LoanTransaction loanTran) throws Exception {
		super.saveLoanTransaction(loanTran);
		
		BusinessObject account = loanTran.getBizDocument().getRelativeBusinessObject();
		
		// Only a ReceivableAccount has the legal fee list used below, so any other account type
		// raises a LoanException.
		if(!ReceivableAccount.class.isInstance(account)){
			throw new LoanException("账户对象类型不正确！");
		}
		
		ArrayList<LegalAccount> legalAccounts = ((ReceivableAccount)account).getLegalAccountList();
		
		String serialNo = "";
		double actualAmount = 0.0;
		double oldPayoffflag = 0.0;
		double payAmount = 0.0;
		
		// Only the first record with RETURNSOURCE 2, compared ignoring case, is taken. An empty
		// list or no match leaves serialNo empty, and the next check then throws.
		for(int i =0; i< legalAccounts.size();i++){
			LegalAccount legalAccount = legalAccounts.get(i);
			if(legalAccount.getAttributeStringValue("RETURNSOURCE").equalsIgnoreCase("2")){//返回来源
				serialNo = legalAccount.getAttributeStringValue("SERIALNO");
				actualAmount = legalAccount.getAttributeDoubleValue("ACTUALAMOUNT");
				payAmount = legalAccount.getAttributeDoubleValue("PAYAMOUNT");
				break;
			}
		}
		
		// The method stops before writing any of its own change-log entries when no matching fee
		// record exists.
		if(serialNo.length() ==0){
			throw new Exception("没有流水号，请查看初始化信息");
		}

		//累计返回费用
		double newActualAmount = BigDecimal.valueOf(actualAmount).add(BigDecimal.valueOf(loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE"))).doubleValue();	
		loanTran.setBusinessChangeLog("LegalFare", serialNo, "ActualAmount" ,actualAmount, newActualAmount);

		//是否付清   1是 0否
		if(payAmount <= newActualAmount){
			// The cumulative amount is summed in decimal, and reaching or exceeding the fee sets
			// the flag.
			loanTran.setBusinessChangeLog("LegalFare", serialNo, "PAYOFFFLAG" ,"0", "1");
		}
		
		//账户减值 = 原减值 - amt1
		double amt1 = 0;
		double oldDevalueAmt = 0;
		double newDevalueAmt = 0;
		amt1 = loanTran.getBizDocument().getAttributeMoneyValue("amt1");
		oldDevalueAmt = loanTran.getBizDocument().getRelativeBusinessObject().getAttributeDoubleValue("DEVALUEAMOUNT");
		newDevalueAmt = oldDevalueAmt - amt1;
		// The entry is logged only when amt1 is non-zero. For example, 500 with amt1 of 30 becomes
		// 470.
		if(newDevalueAmt != oldDevalueAmt){
			loanTran.setBusinessChangeLog("Account_Receivable", loanTran.getBizDocument().getRelativeBusinessObject().getAttributeStringValue("SERIALNO"), "DevalueAmount", oldDevalueAmt, newDevalueAmt);
		}
	}

	@Override
	public void init(LoanTransaction loanTran) throws LoanException{
		// amt1 is the amount by which the N010131114 credit balance exceeds the N010139104 debit
		// balance left after ACTBALANCE, and 0 otherwise. For example, a debit of 200, an
		// ACTBALANCE of 150 and a credit of 80 leave 50 < 80, so amt1 = 30. A missing N010139104
		// ledger counts as a debit of 0.
		LedgerAccount ledgerAccount1 = ((MasterAccount)loanTran.getBizDocument().getRelativeBusinessObject()).getLedgerAccount("N010139104");
		double debitBal = 0d;
		if(ledgerAccount1 == null){
			debitBal = 0;
		}else{
			debitBal = ledgerAccount1.getAttributeDoubleValue("DebitBalance");
		}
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
