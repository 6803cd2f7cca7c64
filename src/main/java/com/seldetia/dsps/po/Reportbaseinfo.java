/*
 * Holds one credit report's basic record as plain string fields; Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString, with no validation or conversion.
 */
package com.seldetia.dsps.po;

import lombok.Data;

/** 征信报告基本信息 */
@Data
public class Reportbaseinfo {
	private String reportno;
	private String reporttype;
	private String operateuser;
	private String operateorg;
	private String queryreason;
	private String customername;
	private String certtype;
	private String certno;
	private String querytime;
	private String reportcreatetime;
	private String querymode;
	private String reportpath;
	private String gender;
	private String digital;
	private String reposition;
	private String todescribe;
}
