/*
 * Mutable holder for one loan information-change record. It has fourteen String fields, each with
 * a plain getter and setter that does no validation, conversion or defaulting, so an unset field
 * reads back as null.
 */
package com.velvora.impl.szpab.interfaces.instance;

public class LoanChangeBean {
	
	private String ChangeType ; //信息变更方式
	private String Old_Para_Values;	//变更前参数值
	private String New_Para_Values;	//变更后参数值
	private String Change_col_name;	//变更内容
	private String Effect_date;	//信息变动生效日
	private String Corp_type;	//机构类型
	private String Ahead_corp;	//接受方（接受方代码，如机构代码、国税代码、地税代码，不包含借据等业务系统数据）
	private String PutoutNo;	//借据编号（业务合同号）
	private String ContractSerialNo;	//合同号（客户编号）
	/**
	 * Dates are kept as raw strings with no format check, so callers comparing PutOutDate with
	 * MaturityDate must agree on one format themselves.
	 */
	private String PutOutDate;	//借据放款日期
	private String MaturityDate;	//借据到期日期
	/**
	 * The setter accepts any string, including null, not only the codes listed in the comment.
	 */
	private String subReturn_type;	//分项类型（0无，1抵押，2质押	， 其他 ，）
	/**
	 * The amount is a String, so any arithmetic needs an explicit parse by the caller, and that
	 * parse fails on an empty or non-numeric value.
	 */
	private String AheadCountAtm ;	//分项金额
	private String BillKind;	//业务品种
	/**
	 * Accessors keep the field spelling after the get/set prefix, so a JavaBean-based mapper
	 * derives property names from these method names, such as old_Para_Values.
	 */
	public String getChangeType() {
		return ChangeType;
	}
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
	/**
	 * The parameter has the same name as the field, so this. is needed to reach the field.
	 */
	public void setSubReturn_type(String subReturn_type) {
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
