/*
 * Holds one vehicle entry from a Word credit report as eight Strings: plate, engine code, brand,
 * type, use, state, pledge flag and a time. Each has a plain getter and setter, and none is
 * validated or converted.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: CarTradeOrPledge
 */
public class CarTradeOrPledge {

	private String licensecode;

	public String getLicensecode() {
		return licensecode;
	}

	public void setLicensecode(String licensecode) {
		this.licensecode = licensecode;
	}

	private String enginecode;

	public String getEnginecode() {
		return enginecode;
	}

	public void setEnginecode(String enginecode) {
		this.enginecode = enginecode;
	}

	private String brand;

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	private String cartype;

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	private String usecharacter;

	public String getUsecharacter() {
		return usecharacter;
	}

	public void setUsecharacter(String usecharacter) {
		this.usecharacter = usecharacter;
	}

	private String state;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Kept as text, so any value, including null or an empty string, is stored; nothing here
	 * limits it to a fixed set of flags.
	 */
	private String pledgeflag;

	public String getPledgeflag() {
		return pledgeflag;
	}

	public void setPledgeflag(String pledgeflag) {
		this.pledgeflag = pledgeflag;
	}

	/**
	 * Stored as given with no date parsing, so its format is whatever the caller supplies.
	 */
	private String gettime;

	public String getGettime() {
		return gettime;
	}

	public void setGettime(String gettime) {
		this.gettime = gettime;
	}
}
