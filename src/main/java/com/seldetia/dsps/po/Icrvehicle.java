/*
 * One ICRVEHICLE row with Lombok accessors; all ten fields are Strings, including pledgeflag and
 * gettime.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRVEHICLE 表记录 */
@Data
public class Icrvehicle {
	private String reportno;
	private String serialno;
	private String enginecode;
	private String licensecode;
	private String brand;
	private String cartype;
	private String usecharacter;
	private String state;
	private String pledgeflag;
	private String gettime;
}
