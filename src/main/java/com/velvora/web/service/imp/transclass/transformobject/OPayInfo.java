/*
 * Holds one period's repayment figures in two parallel groups of six String fields. One group has
 * the manual_ prefix and the other the ahead_ prefix. Each group gives a period number, capital,
 * interest, overdue interest, guarantee management fee and service fee. Every accessor only reads
 * or writes one field, with no parsing.
 */
package com.velvora.web.service.imp.transclass.transformobject;

public class OPayInfo {
	
	/**
	 * This is the period number for the manual_ group, and ahead_rpterm is its counterpart.
	 */
	String manual_rpterm; //期次
	String manual_capital;
	String manual_int;
	String manual_oint;
	/**
	 * This is the overdue guarantee management fee for the manual_ group.
	 */
	String manual_insureamount;//逾期担保管理费
	/**
	 * This is the warning service fee for the manual_ group. Its name has no manual_ prefix,
	 * unlike the other fields in the group.
	 */
	String plantservicefee;//预警服务费
	String ahead_rpterm;
	String ahead_capital;
	String ahead_int;
	String ahead_oint;
	/**
	 * These two fields are the ahead_ group's guarantee management fee and warning service fee.
	 */
	String ahead_insureamount;//相对应的担保管理费
	String ahead_plantservicefee;//相应的预警服务费
	
	public String getManual_int() {
		return manual_int;
	}

	public void setManual_int(String manual_int) {
		this.manual_int = manual_int;
	}

	public String getManual_oint() {
		return manual_oint;
	}

	public void setManual_oint(String manual_oint) {
		this.manual_oint = manual_oint;
	}

	public String getManual_insureamount() {
		return manual_insureamount;
	}

	public void setManual_insureamount(String manual_insureamount) {
		this.manual_insureamount = manual_insureamount;
	}

	public String getPlantservicefee() {
		return plantservicefee;
	}

	public void setPlantservicefee(String plantservicefee) {
		this.plantservicefee = plantservicefee;
	}

	public String getAhead_capital() {
		return ahead_capital;
	}

	public void setAhead_capital(String ahead_capital) {
		this.ahead_capital = ahead_capital;
	}

	public String getAhead_int() {
		return ahead_int;
	}

	public void setAhead_int(String ahead_int) {
		this.ahead_int = ahead_int;
	}

	public String getAhead_oint() {
		return ahead_oint;
	}

	public void setAhead_oint(String ahead_oint) {
		this.ahead_oint = ahead_oint;
	}

	public String getAhead_insureamount() {
		return ahead_insureamount;
	}

	public void setAhead_insureamount(String ahead_insureamount) {
		this.ahead_insureamount = ahead_insureamount;
	}

	public String getAhead_plantservicefee() {
		return ahead_plantservicefee;
	}

	public void setAhead_plantservicefee(String ahead_plantservicefee) {
		this.ahead_plantservicefee = ahead_plantservicefee;
	}

	public String getManual_rpterm() {
		return manual_rpterm;
	}

	public void setManual_rpterm(String manual_rpterm) {
		this.manual_rpterm = manual_rpterm;
	}

	/**
	 * The setter and getter for ahead_rpterm sit apart, and the getter is at the end of the class.
	 */
	public void setAhead_rpterm(String ahead_rpterm) {
		this.ahead_rpterm = ahead_rpterm;
	}

	public String getManual_capital() {
		return manual_capital;
	}

	public void setManual_capital(String manual_capital) {
		this.manual_capital = manual_capital;
	}
	public String getAhead_rpterm(){
		return ahead_rpterm;
	}
	
	

}
