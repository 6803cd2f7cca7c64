/*
 * Decides whether a pre-application may proceed. run returns "0" only when both checks return "0",
 * and "1" otherwise. checkReportnoValeTO compares the aheadwill_info record with the latest other
 * record for the same cert id and looks for a newer credit report. checkFieldInvestigation
 * inspects the most recent flow task of any linked field survey.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *1.根据征信报告及市场调查情况判断是否进件
 **/
public class FetchFlowTask3 extends Bizlet{
	
	@Override
	@SuppressWarnings("resource")
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sUserID = (String) this.getAttribute("UserID");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		String sApplyType = (String) this.getAttribute("ApplyType");
		String sSerialNo = (String) this.getAttribute("SerialNo");// 流程任务号
		
		// Both checks always run. The survey check is not skipped when the report check already
		// failed.
		String sReportnoResult = checkReportnoValeTO(sSerialNo,Sqlca);
		String sFieldSinvestigation = checkFieldInvestigation(sSerialNo,Sqlca);
		if("0".equals(sReportnoResult) && "0".equals(sFieldSinvestigation)){
			return "0"; //进件
		}else{
			return "1"; //不进件
		}
		
	}

	//是否存在重复征信/调查
	public String checkReportnoValeTO(String sSerialNo,Transaction Sqlca) throws Exception{
		String serialno = "";
		ASResultSet rs = null;
		String sSql="",sCustomerName="",sCertID="",sAuthorReason="",sLineID="";
		
		// When no row exists these fields stay empty strings, and the later queries then search on
		// empty values.
		sSql = "select ai.customername,ai.certid,ai.AuthorReason,ai.lineid  from aheadwill_info ai where ai.serialno = '"+sqlText(sSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		
		if(rs.next()) {
			sCustomerName = rs.getString("customername");
			sCertID = rs.getString("certid");
			sAuthorReason = rs.getString("AuthorReason");
			sLineID = rs.getString("lineid");
		}
		
		// The highest serial number among other records with the same cert id, taken as the latest
		// earlier pre-application.
		sSql = "select max(serialno)  as  serialno from aheadwill_info where CertID = '"+sqlText(sCertID)+"' and  serialno <> '"+sqlText(sSerialNo)+"' ";
		serialno = DataConvert.toString(Sqlca.getString(sSql));
		
		// That record's line id is compared with the current line id below.
		sSql = "select lineid from aheadwill_info where serialno = '"+sqlText(serialno)+"'";
		String maxLineid = DataConvert.toString(Sqlca.getString(sSql));
		
		rs.getStatement().close();
		
		//1、分两笔业务
		if("050".equals(sAuthorReason)||"020".equals(sAuthorReason)){//业务类型为分两笔业务取消征信/调查查询
			// Same line id as the latest other record means no new credit report or survey is
			// required.
			if(sLineID.equals(maxLineid)){
				return "0";//无需征信、调查
			}else{//需做征信
				//征信调查
				sSql = "select  count(*)  from credit_upload_info cu"
						+ " where cu.cusname = '"+sqlText(sCustomerName)+"'"
						+ "  and cu.certid = '"+sqlText(sCertID)+"'"
						+ " and exists (select 1  from aheadwill_info ai where cu.reportno != ai.reportno  and cu.inputdate > ai.importreporttime and ai.serialno = '"+sqlText(sSerialNo)+"')";
				// Counts credit uploads for the same name and cert id whose report number differs
				// from this record's and whose upload time is after its report import time.
				String ll = Sqlca.getString(sSql);
				// No newer report yet, so the check falls back to any recent report on the same
				// line.
				if("0".equals(ll)){//不存在当前授权之后的征信
					System.out.println(sCertID+"===================分两笔业务，新的征信报告未返回！准备查询25天内征信报告");
					System.out.println(ll+"==============" + ("0".equals(ll)) );
					// The first 10 characters of the creation time are compared as text with today
					// minus 25 days in yyyy/mm/dd form. A report created 10 days ago counts; one
					// created 30 days ago does not.
					sSql = "select count(*) from credit_upload_info where "+
							" substr(REPORTCREATETIME,0,10) > to_char(sysdate-25,'yyyy/mm/dd') and CERTID='"+sqlText(sCertID)+"' and LINEID='"+sqlText(sLineID)+"'";
					String docName = Sqlca.getString(sSql);
					// With no report in the 25-day window the application cannot proceed, and "1"
					// is returned.
					if("0".equals(docName)){//不存在25天内的征信记录
						System.out.println("===================分两笔业务，新的征信报告未返回！");
						return "1";
					}else{
						return "0";
					}
				}else{
					return "0";//存在授权之后的征信报告
				}
			}
		}else{
			return "0";//无需征信、调查
		}
	}

	//市场调查是否在途
	public String checkFieldInvestigation(String sSerialNo,Transaction Sqlca) throws Exception {
		//补充查询市场调查
		String FIELDserialno = "";
		// Surveys are linked through relativeserialno. Having none means no survey is in progress.
		FIELDserialno = Sqlca.getString("select SERIALNO  from fieldsurvey_info f where f.relativeserialno = '"+sqlText(sSerialNo)+"'");
		if(FIELDserialno==null ||"".equals(FIELDserialno)){//市场调查不存在
			return "0";
		}else{//查看流程是否完成
			ASResultSet rs = null;
			String sSql="";
			// Ordering by serial descending inside the subquery and then taking rownum 1 selects
			// the survey's most recent flow task.
			sSql="select PHASENO,FLOWNO,APPLYTYPE,ENDTIME from (select *  from flow_task ft where  ft.objectno ='"+sqlText(FIELDserialno)+"' order by SERIALNO desc)  where rownum=1";
			rs = Sqlca.getResultSet(sSql);
			try {
				if(rs.next()) {
					// Only an unended task in phase 1000 counts as clear. Any other phase, or an
					// ended task, returns "1". A survey with no task returns "0".
					if("1000".equals(rs.getString("PHASENO")) && rs.getString("ENDTIME") == null){
						return "0";
					}else{
						return "1";
					}
				}else{
					return "0";
				}
			} finally {
				// The finally block closes the statement on every return path.
				rs.getStatement().close();
			}
		}
	}

	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
