/*
 * One ICRCREDITCUE row with Lombok accessors. The counts are ints that default to 0, so an unset
 * count reads as zero, while score and the month fields are Strings.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRCREDITCUE 表记录 */
@Data
public class Icrcreditcue {
	private String reportno;
	private int houseloancount;
	private int otherloancount;
	private String firstloanopenmonth;
	private int loancardcount;
	private String firstloancardopenmonth;
	private int standardloancardcount;
	private String firststandardloancardopenmonth;
	private int announcecount;
	private int dissentcount;
	private String score;
	private String month;
	private int houseloan2count;
}
