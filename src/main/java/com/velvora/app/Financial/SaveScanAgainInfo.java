/*
 * Records a rescan request for an application in business_back. The request carries the
 * applicant's customer ID, name, certificate ID and mobile number, looked up in ind_info through
 * business_apply. Inputs default to empty strings, and most are quote-doubled before being spliced
 * into SQL. Counting rows for the serial number whose state is not 0 decides the path: with none,
 * a new row is inserted with state 1000; otherwise the reason and remark of the newest row are
 * updated. Work runs with auto-commit off and is committed at the end; an exception in that block
 * rolls back and yields "FAIL" instead of "SUCCESS".
 */
package com.velvora.app.Financial;

import com.velvora.app.account.acc.StringTool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SaveScanAgainInfo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sScanReason = (String)this.getAttribute("ScanReason");
		String sRemark = (String)this.getAttribute("Remark");
		String sUserID =(String)this.getAttribute("UserID");

		if (sObjectNo == null) sObjectNo = "";
		if (sScanReason == null) sScanReason= "";
		if (sRemark == null) sRemark = "";
		if (sUserID == null) sUserID = "";
		// Remark goes through StringTool.replaceSpecialChar rather than escapeSql, so how its
		// quotes reach the SQL literal is up to that helper.
		sRemark = StringTool.replaceSpecialChar(sRemark);
		sObjectNo = escapeSql(sObjectNo);
		sScanReason = escapeSql(sScanReason);
		sUserID = escapeSql(sUserID);
		String sReturnMess = "SUCCESS";
		String sCustomerID = "";
		String sCustomerName = "";
		String sCertID = "";
		String sMobileTelephone = "";
		ASResultSet rs = null;
		String sMaxBackID = "";
		// A result of 0 means no row exists or every row has state 0, which selects the insert
		// branch. This query runs before the try block, so an error here propagates to the caller
		// instead of returning "FAIL".
		int iSaveFlag = Integer.parseInt(Sqlca.getString("select count(serialno) from business_back bb where bb.serialno='" + sObjectNo + "' and state<>0"));
		try
		{
			Sqlca.getConnection().setAutoCommit(false);
			//取得申请单位
			String sOrgID = DataConvert.toString(Sqlca.getString("select Appointed_Dept from business_apply where serialno='" + sObjectNo + "'"));

			// If the application or its customer is missing, no row comes back and the four
			// customer fields go into the insert as empty strings.
			rs = Sqlca.getASResultSet("select ii.customerid,ii.fullname,ii.certid,ii.mobiletelephone from ind_info ii where ii.customerid =( select ba.customerid From business_apply ba where ba.serialno='" + sObjectNo + "')");
			if(rs.next()){
				sCustomerID = DataConvert.toString(rs.getString("customerid"));
				sCustomerName = DataConvert.toString(rs.getString("fullname"));
				sCertID = DataConvert.toString(rs.getString("certid"));
				sMobileTelephone = DataConvert.toString(rs.getString("mobiletelephone"));
			}
			rs.getStatement().close();

			if(iSaveFlag == 0 ){
				//插入数据
				Sqlca.executeSQL(" insert into business_back (OrgID,MobileTelephone,Updated_By,CustomerID,Created_By,BackID,CertID,SerialNo,Updated_Date,CustomerName,ScanReason,Remark,state) "+
						"  values ('"+sOrgID+"','"+sMobileTelephone+"','"+sUserID+"','"+sCustomerID+"','"+sUserID+"',sys_guid(),'"+sCertID+"','"+sObjectNo+"',sysdate,'"+sCustomerName+"','"+sScanReason+"'," +
								"'"+sRemark+"',1000)");
			}else{
				//更新数据
				sMaxBackID = Sqlca.getString("select backid From business_back where serialno='"+sObjectNo+"' and created_date =(select max(created_date) From business_back where serialno='"+sObjectNo+"')");
				Sqlca.executeSQL("update business_back set ScanReason ='"+sScanReason+"',Remark='"+sRemark+"',Updated_By='"+sUserID+"',Updated_Date=sysdate where backid='"+sMaxBackID+"'");
			}
			Sqlca.commit();
		}catch(Exception e){
			Sqlca.rollback();
			sReturnMess = "FAIL";
		}
		return sReturnMess;
	}

	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil inside the literal; it needs a non-null
	 * input, which the null defaults in run ensure.
	 */
	private static String escapeSql(String s) {
		return s.replace("'", "''");
	}
}
