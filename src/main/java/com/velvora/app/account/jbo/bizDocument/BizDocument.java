/*
 * Holds a business document's number, a map of ledger accounts met during processing keyed by
 * account number, and one linked business object. The constructor starts the map empty and the
 * linked object as a new blank BusinessObject, so neither is null until a setter replaces it.
 * Getters return the live map and object, so changes made through them change this document.
 */
package com.velvora.app.account.jbo.bizDocument;

import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;

import java.util.HashMap;
import java.util.Iterator;

public class BizDocument extends BusinessObject{
	

	/*
	 * 单据的业务编号，可能存放单据号、业务ID、借据编号、合同编号，也可能为空
	 */
	protected String documentID;
	
	//在运行过程中可能涉及到的新的账户，以账号为键
	protected HashMap<String,LedgerAccount> relativeAccount;
	
	/*
	 * 关联的业务对象
	 */
	protected BusinessObject relativeBusinessObject;
	
	public BizDocument() {
		super();
		this.relativeAccount = new HashMap<String,LedgerAccount>();
		this.relativeBusinessObject = new BusinessObject();
	}
	
	/**
	 * @return the documentID
	 */
	public String getDocumentID() {
		return documentID;
	}

	/**
	 * @param documentID the documentID to set
	 */
	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	/**
	 * @return the relativeAccount
	 */
	public HashMap<String, LedgerAccount> getRelativeAccount() {
		return relativeAccount;
	}

	/**
	 * @param relativeAccount the relativeAccount to set
	 */
	public void setRelativeAccount(HashMap<String, LedgerAccount> relativeAccount) {
		this.relativeAccount = relativeAccount;
	}
	
	/**
	 * Adds nlA unless a stored account's number matches it ignoring case; then the existing entry
	 * is kept and nlA is dropped. For example, with "ab01" stored, adding "AB01" changes nothing.
	 * The check scans every value, and a new entry is keyed by nlA's number exactly as given.
	 */
	public void setNewRelativeLedgerAccount(LedgerAccount nlA){
		for (String relaLA : this.relativeAccount.keySet()){
			LedgerAccount rLA=this.relativeAccount.get(relaLA);
			if(nlA.getAccountNo().equalsIgnoreCase(rLA.getAccountNo())){
				return;
			}
		}
		this.relativeAccount.put(nlA.getAccountNo(), nlA);
	}

	/**
	 * @return the relativeBusinessObject
	 */
	public BusinessObject getRelativeBusinessObject() {
		return relativeBusinessObject;
	}

	/**
	 * @param relativeBusinessObject the relativeBusinessObject to set
	 */
	public void setRelativeBusinessObject(BusinessObject relativeBusinessObject) {
		this.relativeBusinessObject = relativeBusinessObject;
	}
	
}
