/*
 * Inserts a scorecard report for a customer, picking the normal-score or lead-score inserter by
 * the Flag attribute. Missing attributes become empty strings, and the business date and the
 * user's org ID are passed to the inserter. Auto-commit is switched off first so that a failure
 * anywhere in insertAll can be rolled back as a whole. Any Flag other than the two handled ones
 * inserts nothing but still returns "Success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class InsertReportView extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获得页面传入的参数值
		String sReportNo = (String)this.getAttribute("ReportNo");//报表编号
		String sCustomerName = (String)this.getAttribute("CustomerName");//客户名称
		String sCertID = (String)this.getAttribute("CertID");//证件号码
		String sUserID = (String)this.getAttribute("UserID");//插入人ID
		String sFlag = (String)this.getAttribute("Flag");//插入表标识
		// The org ID and org name are passed on only in the LeadScore branch.
		String sOrgID = (String)this.getAttribute("BusinessOrgID");//机构ID.普通客户经理评分卡此参数为空
		String sOrgName = (String)this.getAttribute("BusinessOrgName");//机构名称.普通客户经理评分卡此参数为空
		
		sReportNo = (sReportNo == null ? "" :sReportNo);
		sUserID = (sUserID == null ? "" : sUserID);
		sCustomerName = (sCustomerName == null ? "" :sCustomerName);
		sCertID = (sCertID == null ? "" :sCertID);
		sFlag = (sFlag == null ? "" :sFlag);
		sOrgID = (sOrgID == null ? "" :sOrgID);
		sOrgName = (sOrgName == null ? "" :sOrgName);
		
		// Turning auto-commit off lets the rollback in the catch block undo every statement
		// insertAll has run.
		Sqlca.conn.setAutoCommit(false);//执行操作数据库前，将数据库自动提交事务设为否
		ASUser user = new ASUser(sUserID,Sqlca);
		//取得当前日期
		String sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
		String sInputOrgID = user.OrgID;
		
		try{
			if("NormalScore".equals(sFlag)){
				InsertNormalReportScore insertNormalReportScore = new InsertNormalReportScore();
				insertNormalReportScore.insertAll(sReportNo,sCustomerName,sCertID,sInputDate,sUserID,sInputOrgID,Sqlca);
			}else if("LeadScore".equals(sFlag)){
				InsertLeadReportScore insertLeadReportScore = new InsertLeadReportScore();
				insertLeadReportScore.insertAll(sReportNo,sCustomerName,sCertID,sInputDate,sUserID,sInputOrgID,sOrgID,sOrgName,Sqlca);
			}
			// No commit happens here; Success is returned with auto-commit still off.
			return "Success";
		}catch(Exception e){
			e.printStackTrace();
			Sqlca.conn.rollback();/*同一事务要么同时成功，要么同时失败*/
			// The rethrown exception carries no message or cause, so the original error is visible
			// only in the printed stack trace.
			throw new Exception();
		}
	}
}
