/*
 * One ICRPROFESSIONAL row with Lombok accessors. All eleven fields are Strings, sortno included,
 * so sortno orders as text.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRPROFESSIONAL 表记录 */
@Data
public class Icrprofessional {
	private String reportno;
	private String serialno;
	private String employer;
	private String employeraddress;
	private String occupation;
	private String industry;
	private String duty;
	private String title;
	private String startyear;
	private String gettime;
	private String sortno;
}
