/*
 * Holds a deduction account's name and number as a plain pair; MasterAccount keeps these in its
 * deduction map.
 */
package com.velvora.app.account.jbo.transaction;

public class DeductAccountInfo {
	private String AccountName;
	private String AccountNo;
	
	public DeductAccountInfo(){
		
	}
	
	/**
	 * Takes the name first, then the number. The no-argument constructor leaves both null.
	 */
	public DeductAccountInfo(String AccountName,String AccountNo){
		this.AccountName=AccountName;
		this.AccountNo=AccountNo;
	}
	
	public String getAccountName() {
		return AccountName;
	}
	public void setAccountName(String accountName) {
		AccountName = accountName;
	}
	public String getAccountNo() {
		return AccountNo;
	}
	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}
	
	
}
