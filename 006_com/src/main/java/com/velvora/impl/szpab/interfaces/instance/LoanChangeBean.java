/*
 * A mutable holder of fourteen String properties, each with a plain getter and setter and no
 * validation, conversion or other logic.
 */
package com.velvora.impl.szpab.interfaces.instance;

public class LoanChangeBean {
	
	/**
	 * Every field is a String, including the ones holding dates and counts, so nothing is parsed
	 * or format-checked here. Callers set and read the text as is, and a field that was never set
	 * reads as null.
	 */
	private String ChangeType;
	private String Old_Para_Values;
	private String New_Para_Values;
	private String Change_col_name;
	private String Effect_date;
	private String Corp_type;
	private String Ahead_corp;
	private String PutoutNo;
	private String ContractSerialNo;
	private String PutOutDate;
	private String MaturityDate;
	private String subReturn_type;
	private String AheadCountAtm;
	private String BillKind;
	
	public String getChangeType() {
		return ChangeType;
	}
	/**
	 * Most setters assign to a capitalised field from a lower-case parameter, so the names differ
	 * and no this. qualifier is needed.
	 */
	public void setChangeType(String changeType) {
		ChangeType = changeType;
	}
	public String getOld_Para_Values() {
		return Old_Para_Values;
	}
	public void setOld_Para_Values(String old_Para_Values) {
		Old_Para_Values = old_Para_Values;
	}
	public String getNew_Para_Values() {
		return New_Para_Values;
	}
	public void setNew_Para_Values(String new_Para_Values) {
		New_Para_Values = new_Para_Values;
	}
	public String getChange_col_name() {
		return Change_col_name;
	}
	public void setChange_col_name(String change_col_name) {
		Change_col_name = change_col_name;
	}
	public String getEffect_date() {
		return Effect_date;
	}
	public void setEffect_date(String effect_date) {
		Effect_date = effect_date;
	}
	public String getCorp_type() {
		return Corp_type;
	}
	public void setCorp_type(String corp_type) {
		Corp_type = corp_type;
	}
	public String getAhead_corp() {
		return Ahead_corp;
	}
	public void setAhead_corp(String ahead_corp) {
		Ahead_corp = ahead_corp;
	}
	public String getPutoutNo() {
		return PutoutNo;
	}
	public void setPutoutNo(String putoutNo) {
		PutoutNo = putoutNo;
	}
	public String getContractSerialNo() {
		return ContractSerialNo;
	}
	public void setContractSerialNo(String contractSerialNo) {
		ContractSerialNo = contractSerialNo;
	}
	public String getPutOutDate() {
		return PutOutDate;
	}
	public void setPutOutDate(String putOutDate) {
		PutOutDate = putOutDate;
	}
	public String getMaturityDate() {
		return MaturityDate;
	}
	public void setMaturityDate(String maturityDate) {
		MaturityDate = maturityDate;
	}
	public String getSubReturn_type() {
		return subReturn_type;
	}
	public void setSubReturn_type(String subReturn_type) {
		// The parameter has exactly the same name as the field, so this. is required here. Without
		// it the assignment would copy the parameter onto itself and leave the field unchanged.
		this.subReturn_type = subReturn_type;
	}
	
	public String getAheadCountAtm() {
		return AheadCountAtm;
	}
	public void setAheadCountAtm(String aheadCountAtm) {
		AheadCountAtm = aheadCountAtm;
	}
	public String getBillKind() {
		return BillKind;
	}
	public void setBillKind(String billKind) {
		BillKind = billKind;
	}

}
