/*
 * Holds one subject balance row built by getSubjectBalance from a GetU8Balance reply, tagged with
 * the account-set ID and data source key of the U8Code it was requested for. The amounts are boxed
 * Double values that getSubjectBalance rounds to two decimals; a setter given null stores null,
 * which unboxing by a caller would turn into a NullPointerException.
 */
package com.velvora.app.datax.gci.deductacc.u8dudect;

public class U8SubjectBalance {

	private String accid="";//U8ID
	private String u8DataBase="";//数据源标识
	private int yearMon=0; //年月
	private String code="";//科目编号
	private String codeName="";//科目名称
	private String exchName ="";//币种名称
	private Double reme_d =0.0;//期初借方
	private Double reme_c =0.0;//期初贷方
	/**
	 * Filled from the reply field "md"; occur_c comes from "mc".
	 */
	private Double occur_d =0.0;//借方金额
	private Double occur_c =0.0;//贷方金额


	public void setAccID(String accID) {
		this.accid = accID;
	}
	public String getAccID() {
		return accid;
	}

	public void setU8DataBase(String u8DataBase) {
		this.u8DataBase = u8DataBase;
	}
	public String getU8DataBase() {
		return u8DataBase;
	}
	public void setYearMon(int yearMon) {
		this.yearMon = yearMon;
	}
	public int getYearMon() {
		return yearMon;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
	public String getCodeName() {
		return codeName;
	}
	public void setExchName(String exchName) {
		this.exchName = exchName;
	}
	public String getExchName() {
		return exchName;
	}

	public void setReme_d(Double reme_d) {
		this.reme_d = reme_d;
	}
	public Double getReme_d() {
		return reme_d;
	}
	public void setReme_c(Double reme_c) {
		this.reme_c = reme_c;
	}
	public Double getReme_c() {
		return reme_c;
	}
	public void setOccur_d(Double occur_d) {
		this.occur_d = occur_d;
	}
	public Double getOccur_d() {
		return occur_d;
	}
	public void setOccur_c(Double occur_c) {
		this.occur_c = occur_c;
	}
	public Double getOccur_c() {
		return occur_c;
	}

}
