/*
 * One ICRRECORDSUMMARY row with Lombok accessors. All eight counts are ints that default to 0, and
 * the towyearrecordsum names are kept as spelled.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告 ICRRECORDSUMMARY 表记录 */
@Data
public class Icrrecordsummary {
	private String reportno;
	private int orgsum1;
	private int orgsum2;
	private int recordsum1;
	private int recordsum2;
	private int recordsumself;
	private int towyearrecordsum1;
	private int towyearrecordsum2;
	private int towyearrecordsum3;
}
