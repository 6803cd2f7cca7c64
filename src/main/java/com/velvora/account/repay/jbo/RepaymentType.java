/*
 * Holds the settings of one repayment type: name, interest and base-day settings, a parameter map
 * and the IRepayScheduleEngine that builds its schedules. Two getters throw LoanException instead
 * of returning null: the parameter lookup and the engine getter. clone copies every field into a
 * new object, but the parameter map and the engine are shared by reference, so a change made
 * through either copy's map is seen by both.
 */
package com.velvora.account.repay.jbo;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.exception.LoanException;

import java.util.HashMap;

public class RepaymentType {
	private String id; // ID
	private String name; // 还款类型名称
	private String inteBearingType; // 计息方式
	/**
	 * getBaseDays returns 365 whenever this is 365. Any other value leaves the choice to the
	 * period's base-day setting.
	 */
	private int baseDaysType; // 基准天数	
	private String varRepaymentPeriod;
	/**
	 * This is an int, while IRepayScheduleEngine.getRepayAmountType returns a String.
	 * getRepaymentSchedule uses the engine's value, not this one, to pick the formula.
	 */
	private int repayAmountType;
	private String status;
	private String defaultRepayDate; 	// 默认还款日
	private String repayDateType;
	
	private String adjustRateType = "";
	private Class classObject = null;
	private IRepayScheduleEngine repayScheduleEngine;	
	private HashMap<String,AttributeField> repaymentParaHashMap = new HashMap<String,AttributeField>();
	
	public String getId() {
		return id;
	}
	public String getDefaultRepayDate() {
		return defaultRepayDate;
	}
	public void setDefaultRepayDate(String defaultRepayDate) {
		this.defaultRepayDate = defaultRepayDate;
	}
	public String getRepayDateType() {
		return repayDateType;
	}
	public void setRepayDateType(String repayDateType) {
		this.repayDateType = repayDateType;
	}	
	/**
	 * Only the given code is upper-cased, so "rate" finds an entry stored under "RATE" but not one
	 * stored under "Rate". A null code throws NullPointerException, and a missing key throws
	 * LoanException.
	 */
	public AttributeField getRepaymentPara(String sParaCode) throws LoanException {
		AttributeField field = repaymentParaHashMap.get(sParaCode.toUpperCase());
		if(field==null) throw new LoanException("未找到参数" + sParaCode);
		return field;
	}
	public void setRepaymentParaHashMap(	HashMap<String,AttributeField> repaymentParaHashMap) {
		this.repaymentParaHashMap = repaymentParaHashMap;
	}	
	public String getVarRepaymentPeriod() {
		return varRepaymentPeriod;
	}
	public void setVarRepaymentPeriod(String varRepaymentPeriod) {
		this.varRepaymentPeriod = varRepaymentPeriod;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getRepayAmountType() {
		return repayAmountType;
	}
	public void setRepayAmountType(int repayAmountType) {
		this.repayAmountType = repayAmountType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInteBearingType() {
		return inteBearingType;
	}
	public void setInteBearingType(String inteBearingType) {
		this.inteBearingType = inteBearingType;
	}
	public int getBaseDaysType() {
		return baseDaysType;
	}
	public void setBaseDaysType(int baseDaysType) {
		this.baseDaysType = baseDaysType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public HashMap<String, AttributeField> getRepaymentParaHashMap() {
		return repaymentParaHashMap;
	}
	/**
	 * Throws LoanException until an engine has been set, so a caller never gets null back.
	 */
	public IRepayScheduleEngine getRepayScheduleEngine() throws LoanException {
		if(repayScheduleEngine==null) throw new LoanException("期供计算引擎未初始化！");
		return repayScheduleEngine;
	}
	public void setRepayScheduleEngine(
			IRepayScheduleEngine repayScheduleEngine) {
		this.repayScheduleEngine = repayScheduleEngine;
	}
	
	public String getAdjustRateType() {
		return adjustRateType;
	}
	public void setAdjustRateType(String adjustRateType) {
		this.adjustRateType = adjustRateType;
	}
	public Class getClassObject() {
		return classObject;
	}
	public void setClassObject(Class classObject) {
		this.classObject = classObject;
	}
	/**
	 * Builds a new instance by hand instead of calling Object.clone, so no
	 * CloneNotSupportedException can arise.
	 */
	public RepaymentType clone() {
		RepaymentType newRepaymentType = new RepaymentType();
		newRepaymentType.setAdjustRateType(this.adjustRateType);
		newRepaymentType.setBaseDaysType(this.baseDaysType);
		newRepaymentType.setClassObject(this.classObject);
		newRepaymentType.setDefaultRepayDate(this.defaultRepayDate);
		newRepaymentType.setId(this.id);
		newRepaymentType.setInteBearingType(this.inteBearingType);
		newRepaymentType.setName(this.name);
		newRepaymentType.setRepayAmountType(this.repayAmountType);
		newRepaymentType.setRepayDateType(this.repayDateType);
		newRepaymentType.setRepaymentParaHashMap(this.repaymentParaHashMap);
		newRepaymentType.setStatus(this.status);
		newRepaymentType.setVarRepaymentPeriod(this.varRepaymentPeriod);
		newRepaymentType.setRepayScheduleEngine(this.repayScheduleEngine);
		return newRepaymentType;
	}
}
