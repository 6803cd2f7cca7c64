/*
 * One ICRRECORDDETAIL row with Lombok accessors: query date, querier and reason, all as Strings.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRRECORDDETAIL 表记录 */
@Data
public class Icrrecorddetail {
	private String reportno;
	private String serialno;
	private String querydate;
	private String querier;
	private String queryreason;
}
