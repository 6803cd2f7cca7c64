/*
 * Holds one business type's definition as plain string properties plus two maps.
 * businessTypeHashMap starts empty and is exposed only through its getter, so callers fill it
 * through the returned reference. businessDefineHashMap can be filled the same way or replaced
 * whole by its setter. No method here reads or validates the string fields.
 */
package com.velvora.account.entity;

import java.util.HashMap;

/**
 * 业务品种定义
 */
public class BusinessType {
	/**
	 * Field names start with capitals, so each setter assigns without this., for example
	 * ApplyDetailNo = applyDetailNo. The parameter differs from the field only in the case of its
	 * first letter.
	 */
	private String TypeNo;
	private String SortNo;
	private String TypeName;
	private String PutDetailNo;
	private String ApplyDetailNo;
	private String ContractDetailNo;
	private String SubType;
	private String OffApplyDetailNo;
	private String BalanceSheetFlag;
	/**
	 * The inner maps are raw HashMaps, so their key and value types are unchecked and anyone
	 * reading entries must cast them.
	 */
	private HashMap<String,HashMap> businessDefineHashMap = new HashMap<String,HashMap>();
	/**
	 * This map has no setter, so the one instance created here lives as long as the BusinessType
	 * and is filled through getBusinessTypeHashMap.
	 */
	private HashMap<String,BusinessType> businessTypeHashMap = new HashMap<String,BusinessType>();
	
	public HashMap<String, BusinessType> getBusinessTypeHashMap() {
		return businessTypeHashMap;
	}
	
	public HashMap<String,HashMap> getBusinessDefineHashMap() {
		return businessDefineHashMap;
	}

	public void setBusinessDefineHashMap(HashMap<String,HashMap> businessDefineHashMap) {
		this.businessDefineHashMap = businessDefineHashMap; 
	}

	public String getApplyDetailNo() {
		return ApplyDetailNo;
	}
	
	public void setApplyDetailNo(String applyDetailNo) {
		ApplyDetailNo = applyDetailNo;
	}
	public String getContractDetailNo() {
		return ContractDetailNo;
	}
	public void setContractDetailNo(String contractDetailNo) {
		ContractDetailNo = contractDetailNo;
	}
	public String getOffApplyDetailNo() {
		return OffApplyDetailNo;
	}
	public void setOffApplyDetailNo(String offApplyDetailNo) {
		OffApplyDetailNo = offApplyDetailNo;
	}
	public String getPutDetailNo() {
		return PutDetailNo;
	}
	
	public void setPutDetailNo(String putDetailNo) {
		PutDetailNo = putDetailNo;
	}
	public String getSubType() {
		return SubType;
	}
	public void setSubType(String subType) {
		SubType = subType;
	}
	public String getTypeName() {
		return TypeName;
	}
	
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	public String getTypeNo() {
		return TypeNo;
	}
	
	public void setTypeNo(String typeNo) {
		TypeNo = typeNo;
	}
	public String getSortNo() {
		return SortNo;
	}
	
	public void setSortNo(String sortNo) {
		SortNo = sortNo;
	}
	public String getBalanceSheetFlag() {
		return BalanceSheetFlag;
	}
	public void setBalanceSheetFlag(String balanceSheetFlag) {
		BalanceSheetFlag = balanceSheetFlag;
	}
	
}
