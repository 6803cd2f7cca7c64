/*
 * One ICRSPOUSE row with Lombok accessors; all six fields are Strings, certno included.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRSPOUSE 表记录 */
@Data
public class Icrspouse {
	private String reportno;
	private String name;
	private String certtype;
	private String certno;
	private String employer;
	private String telephoneno;
}
