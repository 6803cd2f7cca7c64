/*
 * Queues loans for overdue handling in acct_overdue_loan_dm from an '@'-separated list of loan
 * serial numbers. The whole request is refused if any listed loan has batchstatus '1'
 * ("BatchStatus") or already has a pending dm row ("Doing"). Both checks run before any insert, so
 * a refused request writes nothing. Otherwise each loan found with batchstatus '0' gets one dm
 * row, and the method returns "Success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertGuarantyOverDueData extends Bizlet {


	public Object run(Transaction Sqlca) throws Exception {
		String sSql = "";
		String sSerialNoTemp = "";
		String sSerialno1 = "";
		String sInputDate = "";
		String sInputTime = "";
		ASResultSet rs = null;
		int sCounts = 0;//检查出贷款有几个处于分户批量中
		int sCounts1 = 0;//检查贷款有几个正在dm表中处理
		
		String sSerialNo = (String) this.getAttribute("SerialNo");	//借贷关系流水
		String sOrgId =(String) this.getAttribute("OrgId");
		String sUserID = (String) this.getAttribute("UserId");
		
		if(sSerialNo == null) sSerialNo ="";
		if(sOrgId == null) sOrgId ="";
		if(sUserID == null) sUserID ="";
		sSerialNo = escapeSql(sSerialNo);
		sOrgId = escapeSql(sOrgId);
		sUserID = escapeSql(sUserID);
		
		// Input "A@B" becomes the list 'A','B'. Empty input splits into one empty element, giving
		// ''.
		String[] SerialNo = sSerialNo.split("@");
		
		for(int i=0;i<SerialNo.length;i++){
			if(i==SerialNo.length-1){
				sSerialNoTemp +="'"+SerialNo[i]+"'";
			}else{
				sSerialNoTemp +="'"+SerialNo[i]+"',";
			}
					
		}
		
		//检查有几个处于分户的批量中
		sCounts = Integer.parseInt(Sqlca.getString("select count(1) from acct_loan al where al.serialno in ("+sSerialNoTemp+") and al.batchstatus='1'"));
		if(sCounts >0){
			return "BatchStatus";
		}
		
		//检查有几个正在处理
		sCounts1 = Integer.parseInt(Sqlca.getString("select count(1) from acct_overdue_loan_dm dm where dm.loanserialno in ("+sSerialNoTemp+") and (dm.isdeal='1' or dm.isdeal is null)"));
		if(sCounts1 >0){
			return "Doing";
		}
		// Loans not found, or with a batchstatus other than '0', are skipped silently, and the
		// result is still "Success".
		for(int i=0;i<SerialNo.length;i++){
			sSql = "select al.SerialNo,al.BusinessType from acct_loan al where al.serialno='"+SerialNo[i]+"' and al.batchstatus='0'";
			// Closes the previous iteration's result set before opening the next one. The last one
			// is closed after the loop.
			if (rs != null)
				rs.close();
			rs = Sqlca.getResultSet(sSql);
			if (rs.next()) {
				// Each inserted row gets its own serial number and a separately read current date
				// and time.
				sSerialno1 = DBKeyHelp.getSerialNo("acct_overdue_loan_dm", "SerialNo", Sqlca);
				sInputDate = StringFunction.getToday();
				sInputTime = StringFunction.getNow();
				sSql = "insert into acct_overdue_loan_dm (serialno,loanserialno,businesstype,inputdate,inputtime,userid,orgid) "
						+ "values('"+sSerialno1+"','"+rs.getString("SerialNo")+"','"+rs.getString("BusinessType")+"','"+sInputDate+"','"+sInputTime+"','"+sUserID+"','"+sOrgId+"')";
				Sqlca.executeSQL(sSql);
			}
		}
		if (rs != null)
			rs.close();
		
		return "Success";
	}

	//单引号转义，防止拼接SQL时被截断或注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
