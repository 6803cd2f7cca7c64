/*
 * Records one credit-report upload. Lombok @Data generates accessors, equals, hashCode and
 * toString over all thirteen String fields.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告上送记录 */
@Data
public class CreditUploadInfo {
	private String reportno;
	private String serialno;
	private String cusname;
	private String certid;
	private String certtype;
	private String inputorgid;
	private String inputuserid;
	private String inputdate;
	private String reportcreatetime;
	private String channel;
	private String iscalc;
	private String updateTime;
	private String retMsg;
}
