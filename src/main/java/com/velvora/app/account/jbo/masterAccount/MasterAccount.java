/*
 * A master account owns the ledger accounts under it, keyed by account number, along with lists of
 * all transactions and of pending ones and a map of deduction accounts. The constructor makes all
 * four collections empty. Looking up a ledger by number reads this account's OrgID and Currency
 * attributes. It then scans the ledgers by their own Currency, AccountNo and OrgID attributes, not
 * by map key. Getters hand out the live collections, so callers add ledgers and transactions to
 * them directly.
 */
package com.velvora.app.account.jbo.masterAccount;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.transaction.DeductAccountInfo;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主账户，账户体系的类型范式为：主账户->分类账户(科目)->明细账户
 * 主账户下挂分类账户、交易流水、未完成交易以及扣款账户信息
 */
public class MasterAccount extends BusinessObject {

    /**
     * serialNo作为主账户的流水号
     */
    protected String serialNo;
   
    /**
     * 下挂的分类账户，以账号为键
     */
    protected HashMap<String,LedgerAccount> ledgerAccountHashMap;
    
    /**
     * 主账户所有的基于交易的流水信息
     */
    protected ArrayList<LoanTransaction> transactionList;
    
    /**
     * 主账户当前仍然没处理完毕的未完成交易信息
     */
    protected ArrayList<LoanTransaction> preTransactionList;
    
    //扣款的账户清单
    protected HashMap<String,DeductAccountInfo> deductAccountInfoMap ;
 
    /**
     * serialNo stays null until it is set. The four collections are non-null after construction
     * unless a setter later passes null.
     */
    public MasterAccount(){
        super();
        this.ledgerAccountHashMap = new HashMap<String,LedgerAccount>();
        this.transactionList = new ArrayList<LoanTransaction>();//主账户下挂的所有交易
        this.preTransactionList = new ArrayList<LoanTransaction>();
        this.deductAccountInfoMap = new HashMap<String,DeductAccountInfo>();
    }

	public HashMap<String, LedgerAccount> getLedgerAccountHashMap() {
		return ledgerAccountHashMap;
	}

	public void setLedgerAccountHashMap(
			HashMap<String, LedgerAccount> ledgerAccountHashMap) {
		this.ledgerAccountHashMap = ledgerAccountHashMap;
	}

	/**
	 * Follows the same rule as the document version: if any stored ledger already has the number
	 * ignoring case, nothing happens; otherwise nlA is stored under its exact number.
	 */
	public void setNewRelativeLedgerAccount(LedgerAccount nlA){
		for (String relaLA : this.ledgerAccountHashMap.keySet()){
			LedgerAccount rLA=this.ledgerAccountHashMap.get(relaLA);
			if(nlA.getAccountNo().equalsIgnoreCase(rLA.getAccountNo())){
				return;
			}
		}
		this.ledgerAccountHashMap.put(nlA.getAccountNo(), nlA);
	}
	
	public ArrayList<LoanTransaction> getTransactionList() {
		return transactionList;
	}

	public void setTransactionList(ArrayList<LoanTransaction> transactionList) {
		this.transactionList = transactionList;
	}

	public ArrayList<LoanTransaction> getPreTransactionList() {
		return preTransactionList;
	}

	public void setPreTransactionList(ArrayList<LoanTransaction> preTransactionList) {
		this.preTransactionList = preTransactionList;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	
    /**
     * 获取账户-本机构主币种
     * @param accountNo
     * @return
     * @throws LoanException 
     */
    public LedgerAccount getLedgerAccount(String accountNo) throws LoanException{
    	// Both attributes are required. If OrgID or Currency is null, a LoanException ends the
    	// call before any ledger is scanned.
    	String orgID = this.getAttributeStringValue("OrgID");
    	if(orgID == null)
    		throw new LoanException("未找到账户机构！");
    	String currency = this.getAttributeStringValue("Currency");
    	if(currency == null)
    		throw new LoanException("未找到账户主币种！");
    	return getLedgerAccount(currency,accountNo,orgID);
    }
    
    /**
     * 获取账户-某机构某币种
     * @param currency
     * @param accountNo
     * @param orgID
     * @return
     * @throws LoanException 
     */
    public LedgerAccount getLedgerAccount(String currency,String accountNo,String orgID) throws LoanException{
        // Returns the first ledger whose Currency, AccountNo and OrgID attributes all equal the
        // arguments. Matching is exact and case-sensitive, unlike setNewRelativeLedgerAccount.
        // With several matches, HashMap order picks the one returned. The arguments are the
        // receivers of equals, so a null argument throws NullPointerException once the map holds
        // any entry.
        for(String l : this.ledgerAccountHashMap.keySet()){
            LedgerAccount la = this.ledgerAccountHashMap.get(l);
            if(currency.equals(la.getAttributeStringValue("Currency")))
            	if(accountNo.equals(la.getAttributeStringValue("AccountNo")))
					if(orgID.equals(la.getAttributeStringValue("OrgID"))){
						return la;
					}    					
        }
        // Returns null when no ledger matches, so callers must handle null.
        return null;
    }

    //暂未汇总余额，固定返回0.0
    public double getBalance(String currency){


        // currency is never read, so every currency gets 0.0.
        return 0.0;
    }
    

	/**
	 * Keys of this map are not checked against each entry's account number; callers choose them.
	 */
	public HashMap<String, DeductAccountInfo> getDeductAccountInfoMap() {
		return deductAccountInfoMap;
	}

	public void setDeductAccountInfoMap(HashMap<String, DeductAccountInfo> deductAccountInfoMap) {
		this.deductAccountInfoMap = deductAccountInfoMap;
	}

}
