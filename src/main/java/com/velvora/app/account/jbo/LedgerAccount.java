/*
 * Describes a ledger account with an account number, an alter flag that starts at "0", and credit
 * and debit totals. These are plain fields kept outside the inherited attribute map. A class-wide
 * map of template accounts sits alongside them.
 */
package com.velvora.app.account.jbo;

import java.util.HashMap;

public class LedgerAccount extends BusinessObject{
	
	private String AccountNo ;	  //科目号
	private String  AlterFlag  = "0";
	private double creditBalance = 0; //贷项发生额
	private double debitBalance = 0;  //借项发生额
	/**
	 * Static and shared by every instance. It stays null until setAccountTempleteList is called,
	 * and the setter stores the caller's map itself.
	 */
	private static HashMap<String,LedgerAccount> accountTempleteList;
	

	public static HashMap<String, LedgerAccount> getAccountTempleteList() {
		return accountTempleteList;
	}
	public String getAccountNo() {
		return AccountNo;
	}
	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}
	public String getAlterFlag() {
		return AlterFlag;
	}
	public void setAlterFlag(String alterFlag) {
		AlterFlag = alterFlag;
	}
	public double getCreditBalance() {
		return creditBalance;
	}
	public void setCreditBalance(double creditBalance) {
		this.creditBalance = creditBalance;
	}
	public double getDebitBalance() {
		return debitBalance;
	}
	public void setDebitBalance(double debitBalance) {
		this.debitBalance = debitBalance;
	}
	public static void setAccountTempleteList(
			HashMap<String, LedgerAccount> accountTempleteList) {
		LedgerAccount.accountTempleteList = accountTempleteList;
	}

	
}
