/*
 * One ICRIDENTITY row with Lombok accessors; all eleven fields, including birthday and the phone
 * numbers, are Strings.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRIDENTITY 表记录 */
@Data
public class Icridentity {
	private String reportno;
	private String gender;
	private String birthday;
	private String maritalstate;
	private String mobile;
	private String officetelephoneno;
	private String hometelephoneno;
	private String edulevel;
	private String edudegree;
	private String postaddress;
	private String registeredaddress;
}
