/*
 * Holds one individual customer's profile as plain mutable fields, and adds a static lookup that
 * walks from a loan's putout number to the trust bank account of that loan's applicant. The
 * instance fields and accessors carry no logic and share no state with the lookup. getTrustBankNo
 * needs only an open JDBC Connection, which it neither commits nor closes.
 */
package com.velvora.account.entity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IndInfo {

	/**
	 * Every String field starts as an empty string rather than null, so a new instance can be read
	 * and concatenated without null checks until a setter stores null.
	 */
	String customerID="";
	String fullName="";
	String certType="";
	String certID="";
	String sex="";
	String birthDay="";
	
	
	/**
	 * The two query_ fields keep their underscores in the accessor names (getQuery_status_code,
	 * setQuery_type), and any mapping by property name must match those spellings.
	 */
	String query_status_code="";
	String query_type="";
	String mfCustomerID="";
	String engname="";
	String workcorp="";
	String department=""; 
	String unitkind="";
	String country="";
	String nationality="";
	String politicalface="";
	String eduexperience=""; 
	String graduateyear="";
	/**
	 * The two monthly incomes are primitive doubles that default to 0, so an unset income reads as
	 * 0 rather than empty, unlike yearincome, which is a String.
	 */
	double selfmonthincome=0;
	double familymonthincome=0;
	String sino="";
	String nativeadd=""; 
	String yearincome=""; 
	String childflag="";
	String occupation="";
	String position="";
	String staff="";
	String marriage="";
	String character="";
	String regioncode="";







	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getCertID() {
		return certID;
	}

	public void setCertID(String certID) {
		this.certID = certID;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getQuery_status_code() {
		return query_status_code;
	}

	public void setQuery_status_code(String queryStatusCode) {
		query_status_code = queryStatusCode;
	}

	public String getQuery_type() {
		return query_type;
	}

	public void setQuery_type(String queryType) {
		query_type = queryType;
	}

	public String getMfCustomerID() {
		return mfCustomerID;
	}

	public void setMfCustomerID(String mfCustomerID) {
		this.mfCustomerID = mfCustomerID;
	}

	public String getEngname() {
		return engname;
	}

	public void setEngname(String engname) {
		this.engname = engname;
	}

	public String getWorkcorp() {
		return workcorp;
	}

	public void setWorkcorp(String workcorp) {
		this.workcorp = workcorp;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getUnitkind() {
		return unitkind;
	}

	public void setUnitkind(String unitkind) {
		this.unitkind = unitkind;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getPoliticalface() {
		return politicalface;
	}

	public void setPoliticalface(String politicalface) {
		this.politicalface = politicalface;
	}

	public String getEduexperience() {
		return eduexperience;
	}

	public void setEduexperience(String eduexperience) {
		this.eduexperience = eduexperience;
	}

	public String getGraduateyear() {
		return graduateyear;
	}

	public void setGraduateyear(String graduateyear) {
		this.graduateyear = graduateyear;
	}

	public double getSelfmonthincome() {
		return selfmonthincome;
	}

	public void setSelfmonthincome(double selfmonthincome) {
		this.selfmonthincome = selfmonthincome;
	}

	public double getFamilymonthincome() {
		return familymonthincome;
	}

	public void setFamilymonthincome(double familymonthincome) {
		this.familymonthincome = familymonthincome;
	}

	public String getSino() {
		return sino;
	}

	public void setSino(String sino) {
		this.sino = sino;
	}

	public String getNativeadd() {
		return nativeadd;
	}

	public void setNativeadd(String nativeadd) {
		this.nativeadd = nativeadd;
	}

	public String getYearincome() {
		return yearincome;
	}

	public void setYearincome(String yearincome) {
		this.yearincome = yearincome;
	}

	public String getChildflag() {
		return childflag;
	}

	public void setChildflag(String childflag) {
		this.childflag = childflag;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getRegioncode() {
		return regioncode;
	}

	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}

	/**
	 * 获取委托人委托户账号
	 * @param putOutNo
	 * @return
	 * @throws Exception 
	 */
	public static String getTrustBankNo(String putOutNo,Connection conn) throws Exception{
		// A found row replaces this value and a missing row throws, so it comes back empty only
		// when a SQLException is caught below.
		String trustBankNo = "";
		StringBuilder sb = new StringBuilder();
		// Nested scalar subqueries trace the putout number to loan_balance.contractserialno, then
		// to that contract's relativeserialno, then to the applicant of type '040' on the
		// 'CBCreditApply' object with that number, and finally to that applicant's ind_info row.
		// The closing ')))' ends all three subqueries, so the isusebankno = '1' filter applies to
		// the outer ind_info row. Each '=' needs its subquery to yield at most one row.
		sb.append(" SELECT ii.trustbankno FROM ind_info ii ")
		.append("WHERE customerid =  ")
		.append(" (SELECT business_applicant.applicantid FROM business_applicant ")
		.append("WHERE objecttype = 'CBCreditApply' ")
		.append(" AND applicantType = '040' ")
		.append(" AND ObjectNo =  ")
		.append(" (SELECT business_contract.relativeserialno FROM business_contract ")
		.append("WHERE SerialNo =  ")
		.append("	(SELECT loan_balance.contractserialno FROM loan_balance ")
		.append("		WHERE putoutno = ?))) ")
		.append(" ").append(" AND ii.isusebankno = '1' ");
		// Only SQLException is caught here: a driver error, including a subquery that yields
		// several rows, is printed and the method returns the empty string.
		try {
			PreparedStatement ps_QueryInfo = conn.prepareStatement(sb.toString()); 
			ps_QueryInfo.setString(1, putOutNo);
			ResultSet rs = ps_QueryInfo.executeQuery();
			// Only the first matching row is read, and a NULL trustbankno comes back as null, not
			// as an empty string.
			if(rs.next()){
				trustBankNo = rs.getString("trustbankno");
				ps_QueryInfo.close();
				rs.close();
			}else{
				// This is a plain Exception, not a SQLException, so it escapes the catch below and
				// reaches the caller, who must handle the case where no account is found.
				throw new Exception("没有找到委托人委托户");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return trustBankNo;
	}
}
