/*
 * Bundles everything sent for one credit report: the upload record, a List for some tables, a
 * single object for others, and retcode, retmsg and channelflag. Lombok @Data generates accessors
 * plus equals, hashCode and toString over every field. Comparing two instances therefore also
 * calls equals on each nested record and list. No field has a default, so any list or record that
 * is not set is null rather than empty.
 */
package com.seldetia.dsps.po;

import java.util.List;

import lombok.Data;

/** 征信报告上送数据(DSPS_Q_007)：各征信表的记录 */
@Data
public class IcrReportData {
	private CreditUploadInfo creditUploadInfo;
	private List<Icrvehicle> icrvehicle;
	private List<Icraccfund> icraccfund;
	private List<Icrassurerrepay> icrassurerrepay;
	private List<Icrcompetence> icrcompetence;
	private Icrcreditcue icrcreditcue;
	private List<Icrendowmentinsurancedeposit> icrendowmentinsurancedeposit;
	private List<Icrforceexecution> icrforceexecution;
	private Reportbaseinfo reportbaseinfo;
	private List<Icrguarantee> icrguarantee;
	private Icrguaranteesummary icrguaranteesummary;
	private Icridentity icridentity;
	private List<Icrlatest5yearoverduedetail> icrlatest5yearoverduedetail;
	private List<Icrloancardinfo> icrloancardinfo;
	private List<Icrloaninfo> icrloaninfo;
	private Icroverduesummary icroverduesummary;
	private List<Icrprofessional> icrprofessional;
	private List<Icrrecorddetail> icrrecorddetail;
	private Icrrecordsummary icrrecordsummary;
	private List<Icrresidence> icrresidence;
	private List<Icrspecialtrade> icrspecialtrade;
	private Icrspouse icrspouse;
	private Icrundestoryloancard icrundestoryloancard;
	private Icrundestorystandardloancard icrundestorystandardloancard;
	private Icrunpaidloan icrunpaidloan;
	private Icrfellbacksummary icrfellbacksummary;
	/**
	 * The return code and message are plain Strings carried beside the data; nothing here ties
	 * them to whether the lists are filled.
	 */
	private String retcode;
	private String retmsg;
	private String channelflag;
}
