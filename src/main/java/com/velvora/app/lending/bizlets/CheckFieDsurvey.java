/*
 * Gates submission of a field survey: for the SerialNo, AppointmentSum in FieldSurvey_Info and
 * then Concluded in Survey_Report must be non-empty. The reply is "F@" with the first failing
 * message, or "S@" on success.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 1.调查预约信息表为空时 '预约信息'不能为空!
 * 2.调查报告中调查结论为空	'调查结论'不能为空!
 * 其中有一个为空时，不能提交
 */
public class CheckFieDsurvey extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSuccessFul = "S@"+"成功";//调用成功返回信息
		String sObjectNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		//转义单引号，防止SQL注入
		String sObjectNoSql = sObjectNo.replace("'", "''");
		
		String sSqlDsurvey = "select AppointmentSum from FieldSurvey_Info " +
				" where serialno = '"+sObjectNoSql+"'";
		String sAppointmentSum = DataConvert.toString(Sqlca.getString(sSqlDsurvey));
		if("".equals(sAppointmentSum)) return "F@预约信息不能为空";
		
		String sSqlSurreport = "select Concluded from Survey_Report " +
				" where serialno = '"+sObjectNoSql+"'";
		String sConcluded = DataConvert.toString(Sqlca.getString(sSqlSurreport));
		if("".equals(sConcluded)) return "F@调查结论不能为空";
		
		return sSuccessFul;
	}
}
