/*
 * Applies a legal fee payment to the receivable account's legal fee record whose RETURNSOURCE is
 * 1, without touching the impairment. saveLoanTransaction calls the parent's save, logs
 * ACTUALAMOUNT grown by the document's ACTBALANCE, and sets PAYOFFFLAG once the new total reaches
 * PAYAMOUNT. run builds the accounting entries, init does nothing, and check returns an empty
 * list.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 法律诉讼费用   收回
 *
 */
public class AR1040 extends AbstractTransferScript{

	@Override
	public void saveLoanTransaction(LoanTransaction loanTran) throws Exception {
		super.saveLoanTransaction(loanTran);
		//累计实际返还费用增加
		BusinessObject account = loanTran.getBizDocument().getRelativeBusinessObject();
		
		// Only a ReceivableAccount supplies the legal fee list, so any other account type is
		// rejected with a LoanException.
		if(!ReceivableAccount.class.isInstance(account)){
			throw new LoanException("账户对象类型不正确！");
		}
		
		ArrayList<LegalAccount> legalAccounts = ((ReceivableAccount)account).getLegalAccountList();
		
		String serialNo = "";
		double actualAmount = 0.0;
		double oldPayoffflag = 0.0;
		double payAmount = 0.0;
		
		// The first record with RETURNSOURCE 1, ignoring case, is used. If none is found, serialNo
		// stays empty and the check below throws.
		for(int i =0; i< legalAccounts.size();i++){
			LegalAccount legalAccount = legalAccounts.get(i);
			if(legalAccount.getAttributeStringValue("RETURNSOURCE").equalsIgnoreCase("1")){
				serialNo = legalAccount.getAttributeStringValue("SERIALNO");
				actualAmount = legalAccount.getAttributeDoubleValue("ACTUALAMOUNT");
				payAmount = legalAccount.getAttributeDoubleValue("PAYAMOUNT");
				break;
			}
		}
		
		if(serialNo.length() ==0){
			throw new Exception("没有流水号，请查看初始化信息");
		}
		
		
		//累计返回费用
		double newActualAmount = actualAmount + loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE");	
		// The logged new value is a plain double sum, while the payoff test below repeats the same
		// sum in BigDecimal before comparing.
		loanTran.setBusinessChangeLog("LegalFare", serialNo, "ActualAmount" ,actualAmount, newActualAmount);
				
		//是否付清   1是 0否
		if(BigDecimal.valueOf(actualAmount).add(BigDecimal.valueOf(loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE"))).compareTo(BigDecimal.valueOf(payAmount)) >= 0){
			// The flag is set when the new accumulated amount reaches or exceeds PAYAMOUNT. For
			// example, 300 already returned plus 200 against a PAYAMOUNT of 500 sets it.
			loanTran.setBusinessChangeLog("LegalFare", serialNo, "PAYOFFFLAG" ,"0", "1");
		}
		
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
