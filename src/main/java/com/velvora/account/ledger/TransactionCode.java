/*
 * Describes one transaction code: its identifying and descriptive strings, an attached
 * TransactionImpl, and its entries held in two maps keyed by string. Both maps start empty, and
 * their setters replace them outright. The getters return the live map objects, so a caller that
 * adds entries to a returned map changes this object's state directly.
 */
package com.velvora.account.ledger;

import com.velvora.account.impl.TransactionImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TransactionCode {
	private String TransID;//对象编号
	private String Name;//名称
	private String Description;//描述
	private String ExecuteScript;//执行脚本
	private String Status;//状态
	private String AccountSet;//账户集
	private TransactionImpl transactionImpl;
	/**
	 * The HashMap gives no iteration order, while the LinkedHashMap below keeps insertion order.
	 * Nothing here keeps the two in step, so an entry put in one map does not appear in the other.
	 */
	private HashMap<String,TransEntry> transEntryHashMap = new HashMap<String,TransEntry>();
	private LinkedHashMap<String,TransEntry> transEntryLinkedHashMap = new LinkedHashMap<String,TransEntry>();
	
	public LinkedHashMap<String, TransEntry> getTransEntryLinkedHashMap() {
		return transEntryLinkedHashMap;
	}
	/**
	 * Replaces the map reference rather than copying its entries. Passing null makes the matching
	 * getter return null.
	 */
	public void setTransEntryLinkedHashMap(LinkedHashMap<String, TransEntry> transEntryLinkedHashMap) {
		this.transEntryLinkedHashMap = transEntryLinkedHashMap;
	}
	public HashMap<String, TransEntry> getTransEntryHashMap() {
		return transEntryHashMap;
	}
	public void setTransEntryHashMap(HashMap<String, TransEntry> transEntryHashMap) {
		this.transEntryHashMap = transEntryHashMap;
	}
	public String getTransID() {
		return TransID;
	}
	public void setTransID(String transID) {
		TransID = transID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getExecuteScript() {
		return ExecuteScript;
	}
	public void setExecuteScript(String executeScript) {
		ExecuteScript = executeScript;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getAccountSet() {
		return AccountSet;
	}
	public void setAccountSet(String accountSet) {
		AccountSet = accountSet;
	}
	public TransactionImpl getTransactionImpl() {
		return transactionImpl;
	}
	public void setTransactionImpl(TransactionImpl transactionImpl) {
		this.transactionImpl = transactionImpl;
	}
}
