/*
 * One ICRCOMPETENCE row with Lombok accessors; all nine fields, including the dates, are Strings.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRCOMPETENCE 表记录 */
@Data
public class Icrcompetence {
	private String reportno;
	private String serialno;
	private String competencyname;
	private String grade;
	private String awarddate;
	private String enddate;
	private String revokedate;
	private String organname;
	private String area;
}
