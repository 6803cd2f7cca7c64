/*
 * One ICRRESIDENCE row with Lombok accessors; all five fields are Strings.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRRESIDENCE 表记录 */
@Data
public class Icrresidence {
	private String reportno;
	private String serialno;
	private String address;
	private String residencetype;
	private String gettime;
}
