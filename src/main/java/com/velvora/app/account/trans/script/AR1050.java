/*
 * Lowers a legal fee's outstanding amount on the receivable account's legal fee record whose
 * RETURNSOURCE is 1, together with the account's AMOUNT. saveLoanTransaction, after the parent's
 * save, sets Payoffflag when PAYAMOUNT less ACTBALANCE equals ACTUALAMOUNT. It then logs PAYAMOUNT
 * reduced by ACTBALANCE and the account's AMOUNT reduced by the same ACTBALANCE. run builds
 * accounting entries, init is empty, and check returns no messages.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

/**
 * 法律诉讼费用    实物抵债   减少减值
 *
 */
public class AR1050 extends AbstractTransferScript{

	@Override
	public void saveLoanTransaction(LoanTransaction loanTran) throws Exception {
		super.saveLoanTransaction(loanTran);
		
		BusinessObject account = loanTran.getBizDocument().getRelativeBusinessObject();
		
		// The legal fee list exists only on a ReceivableAccount, so any other account type raises
		// a LoanException.
		if(!ReceivableAccount.class.isInstance(account)){
			throw new LoanException("账户对象类型不正确！");
		}
		
		ArrayList<LegalAccount> legalAccounts = ((ReceivableAccount)account).getLegalAccountList();
		
		String serialNo = "";
		double payAmount = 0.0;
		double actualAmount = 0.0;
		
		// The first RETURNSOURCE 1 record is taken. No match leaves serialNo empty, and the save
		// throws below.
		for(int i =0; i< legalAccounts.size();i++){
			LegalAccount legalAccount = legalAccounts.get(i);
			if(legalAccount.getAttributeStringValue("RETURNSOURCE").equalsIgnoreCase("1")){//返回来源
				serialNo = legalAccount.getAttributeStringValue("SERIALNO");
				payAmount = legalAccount.getAttributeDoubleValue("PAYAMOUNT");
				actualAmount = legalAccount.getAttributeDoubleValue("ACTUALAMOUNT");
				break;
			}
		}
		
		if(serialNo.length() ==0){
			throw new Exception("没有流水号，请查看初始化信息");
		}		
		
		// Payoff is decided by exact double equality. For example, a PAYAMOUNT of 800, an
		// ACTBALANCE of 300 and an ACTUALAMOUNT of 500 set the flag, while an ACTUALAMOUNT of
		// 499.99 does not.
		if(actualAmount == payAmount - loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE")){
			loanTran.setBusinessChangeLog("LegalFare", serialNo, "Payoffflag" ,"0", "1");
		}		
		
		//账面价值是 PAYAMOUNT  -ACTBALANCE
		loanTran.setBusinessChangeLog("LegalFare", serialNo, "PayAmount" ,payAmount, payAmount - loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE"));
		
		String serialno =  loanTran.getBizDocument().getRelativeBusinessObject().getAttributeStringValue("SERIALNO");
		double oldAmount =  loanTran.getBizDocument().getRelativeBusinessObject().getAttributeDoubleValue("AMOUNT");
		
		// The same ACTBALANCE is taken off both the fee record and the account. For example, an
		// AMOUNT of 1000 is logged as 700 for an ACTBALANCE of 300.
		loanTran.setBusinessChangeLog("account_receivable",serialno, "AMOUNT", oldAmount, oldAmount - loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE"));
	}
	
	@Override
	public void init(LoanTransaction loanTran) {
		

		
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
