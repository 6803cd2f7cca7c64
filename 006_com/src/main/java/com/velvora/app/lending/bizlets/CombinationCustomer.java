/*
 * Merges one customer into another in the lending database. It repoints eight tables of business
 * records from the merged customer's ID to the main customer's ID and name, then deletes the
 * merged customer's own profile rows. Before each table is updated, every affected row gets its
 * own SYSTEM_LOG entry carrying the old and new IDs and names, and one final entry records the
 * deletions. All SQL goes through the supplied Transaction, so the IDs and names are quote-escaped
 * once at the start and reused in every statement.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class CombinationCustomer extends Bizlet {

	/**
	 * Returns "NULL" without touching the database when either customer ID attribute is missing,
	 * and "success" once every update, delete and log insert has run. Nothing is caught here, so
	 * an exception from any Transaction call reaches the caller.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sInputUser = (String)this.getAttribute("InputUserID");
		String sCustomerID = (String)this.getAttribute("CustomerID");//主客户编号
		String sCustomerName = (String)this.getAttribute("CustomerName");//主客户名称
		String sCombinationCustomerID = (String)this.getAttribute("CombinationCustomerID");//被合并客户
		String sReturn = "success";
		
		if(sCustomerID == null || sCombinationCustomerID == null){
			return "NULL"; 
		}
		// A missing name becomes empty so the replace below cannot fail and the updates write an
		// empty name rather than the text null.
		if(sCustomerName==null) sCustomerName = "";
		// Single quotes are doubled because every value is pasted inside '...' literals; for
		// example O'Neil becomes O''Neil and is stored as O'Neil.
		sCustomerID = sCustomerID.replace("'", "''");
		sCustomerName = sCustomerName.replace("'", "''");
		sCombinationCustomerID = sCombinationCustomerID.replace("'", "''");
		
		String sSql = "";
		ASResultSet rsTemp = null;
		
		String sSerialNo = null;
		
		// The operator's user and organisation IDs are written into every SYSTEM_LOG row; the
		// organisation is looked up from the user's OrgID.
		ASUser curUser = new ASUser(sInputUser,Sqlca);
		ASOrg curOrg = new ASOrg(curUser.OrgID,Sqlca);
		
		String sEventType = "CombinationCustomer";//客户合并操作
		//被合并客户的原名称
		String oldCustomerName = Sqlca.getString("select CustomerName from Customer_Info where CustomerID = '"+sCombinationCustomerID+"'");
		if(oldCustomerName == null)
			oldCustomerName = "";
		// Escaped as well because it is placed inside the log inserts.
		oldCustomerName = oldCustomerName.replace("'", "''");
		
		//编辑前关联数据-----1.授信申请:更新授信申请表 Business_Apply 	字段：CustomerID、CustomerName 	条件：CustomerID 
		rsTemp = Sqlca.getResultSet("select SerialNo from BUSINESS_APPLY where CustomerID = '"+sCombinationCustomerID+"'");
		// Each of the eight blocks keeps the same order: select the keys of rows still pointing at
		// the merged customer, log one entry per key, close the statement, then update. The select
		// must run before the update, since afterwards no row matches the old ID and nothing would
		// be logged.
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("SerialNo");
			// Rows with a null key are skipped and get no log entry, though the update below still
			// repoints them.
			if(sSerialNo == null)
				continue;
			// sSerialNo is reused for the new log key, so the description re-reads the original
			// SerialNo from the current row; a BUSINESS_APPLY row keyed A1 is logged as
			// BUSINESS_APPLY-SerialNo:A1. Each log row takes a fresh serial.
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			// LASTSTATUS and MODIFIEDSTATUS hold the old and new customer IDs, and LASTSTATUS2 and
			// MODIFIEDSTATUS2 the old and new names.
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
					     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','BUSINESS_APPLY-SerialNo:"+rsTemp.getString("SerialNo")+"','"
					     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		// Closing the statement before rsTemp is reassigned releases the cursor of this select.
		rsTemp.getStatement().close();
		// One statement repoints every matching row, replacing both the ID and the name.
		Sqlca.executeSQL("update BUSINESS_APPLY set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
		
		//编辑前关联数据-----2.授信批复:更新合同批复表 BUSINESS_CONTRACT 	字段：CustomerID、CustomerName 	条件：CustomerID
		rsTemp = Sqlca.getResultSet("select SerialNo from BUSINESS_CONTRACT where CustomerID = '"+sCombinationCustomerID+"'");
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("SerialNo");
			if(sSerialNo == null)
				continue;
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
				     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','BUSINESS_CONTRACT-SerialNo:"+rsTemp.getString("SerialNo")+"','"
				     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		rsTemp.getStatement().close();
		Sqlca.executeSQL("update BUSINESS_CONTRACT set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
		
		//编辑前关联数据-----3.担保合同:更新担保合同表 GUARANTY_CONTRACT 	字段：GuarantorID、GuarantorName 	条件：GuarantorID
		rsTemp = Sqlca.getResultSet("select SerialNo from GUARANTY_CONTRACT where GuarantorID = '"+sCombinationCustomerID+"'");
		// Guaranty contracts match on GuarantorID rather than CustomerID, so the merged customer
		// is replaced wherever it acted as guarantor.
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("SerialNo");
			if(sSerialNo == null)
				continue;
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
				     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','GUARANTY_CONTRACT-SerialNo:"+rsTemp.getString("SerialNo")+"','"
				     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		rsTemp.getStatement().close();
		Sqlca.executeSQL("update GUARANTY_CONTRACT set GuarantorID = '"+sCustomerID+"',GuarantorName = '"+sCustomerName+"' where GuarantorID = '"+sCombinationCustomerID+"'");

		//编辑前关联数据-----4.客户重大事项:更新客户备注表 CUSTOMER_MEMO 	字段：CustomerID 	条件：CustomerID
		rsTemp = Sqlca.getResultSet("select SerialNo from CUSTOMER_MEMO where CustomerID = '"+sCombinationCustomerID+"'");
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("SerialNo");
			if(sSerialNo == null)
				continue;
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
				     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','CUSTOMER_MEMO-SerialNo:"+rsTemp.getString("SerialNo")+"','"
				     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		rsTemp.getStatement().close();
		// Only the ID changes here; no name column of CUSTOMER_MEMO is updated.
		Sqlca.executeSQL("update CUSTOMER_MEMO set CustomerID = '"+sCustomerID+"' where CustomerID = '"+sCombinationCustomerID+"' ");
		
		//编辑前关联数据-----5.联合授信:更新联合授信客户表BUSINESS_APPLICANT       字段：ApplicantID、ApplicantName 	条件：ApplicantID
		rsTemp = Sqlca.getResultSet("select SerialNo from BUSINESS_APPLICANT where ApplicantID = '"+sCombinationCustomerID+"'");
		// Joint-credit rows match on ApplicantID and take the main customer's name as
		// ApplicantName.
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("SerialNo");
			if(sSerialNo == null)
				continue;
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
				     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','BUSINESS_APPLICANT-SerialNo:"+rsTemp.getString("SerialNo")+"','"
				     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		rsTemp.getStatement().close();
		Sqlca.executeSQL("update BUSINESS_APPLICANT set ApplicantID = '"+sCustomerID+"',ApplicantName = '"+sCustomerName+"' where ApplicantID = '"+sCombinationCustomerID+"'");
		
		//编辑前关联数据-----6.借据信息：更新借据信息表LOAN_BALANCE              字段：CustomerID，CustomerName 	条件： CustomerID 
		rsTemp = Sqlca.getResultSet("select PutOutNo from LOAN_BALANCE where CustomerID = '"+sCombinationCustomerID+"'");
		// Loan balances are keyed by PutOutNo, so that column is both read and named in the log
		// description.
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("PutOutNo");
			if(sSerialNo == null)
				continue;
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
				     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','LOAN_BALANCE-PutOutNo:"+rsTemp.getString("PutOutNo")+"','"
				     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		rsTemp.getStatement().close();
		Sqlca.executeSQL("update LOAN_BALANCE set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
		
		//编辑前关联数据-----7.借款变更:更新借款变更申请表LOAN_CHANGEAPPLY             字段：CustomerID、CustomerName 	条件：CustomerID
		rsTemp = Sqlca.getResultSet("select ChangeSerialNo from LOAN_CHANGEAPPLY where CustomerID = '"+sCombinationCustomerID+"'");
		// Loan change requests are keyed by ChangeSerialNo, which is what the log description
		// records.
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("ChangeSerialNo");
			if(sSerialNo == null)
				continue;
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
				     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','LOAN_CHANGEAPPLY-ChangeSerialNo:"+rsTemp.getString("ChangeSerialNo")+"','"
				     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		rsTemp.getStatement().close();
		Sqlca.executeSQL("update LOAN_CHANGEAPPLY set CustomerID = '"+sCustomerID+"',CustomerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
		
		//编辑前关联数据-----8.抵质押物:更新抵质押物所有人表 GUARANTY_OWNER             字段：CustomerID、OwnerName 	条件：CustomerID 
		rsTemp = Sqlca.getResultSet("select SerialNo from GUARANTY_OWNER where CustomerID = '"+sCombinationCustomerID+"'");
		while(rsTemp.next()){
			sSerialNo = rsTemp.getString("SerialNo");
			if(sSerialNo == null)
				continue;
			sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
			Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
				     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','GUARANTY_OWNER-SerialNo:"+rsTemp.getString("SerialNo")+"','"
				     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
		}
		rsTemp.getStatement().close();
		// Here the main customer's name goes into OwnerName.
		Sqlca.executeSQL("update GUARANTY_OWNER set CustomerID = '"+sCustomerID+"',OwnerName = '"+sCustomerName+"' where CustomerID = '"+sCombinationCustomerID+"'");
		
		//直接删除被合并客户
		//需要将 IND_EDUCATION IND_RESUME CUSTOMER_RELATIVE CUSTOMER_INFO  IND_INFO 几张表立即删除
		sSql =  " delete from  IND_EDUCATION " +
				" where CustomerID = '"+sCombinationCustomerID+"'" ;
		// The five deletes run only after all eight tables above have been repointed and logged.
		Sqlca.executeSQL(sSql);
		
		sSql =  " delete from  IND_RESUME " +
				" where CustomerID = '"+sCombinationCustomerID+"'" ;
		Sqlca.executeSQL(sSql);
		
		sSql =  " delete from  CUSTOMER_RELATIVE " +
				" where CustomerID = '"+sCombinationCustomerID+"'" ;
		Sqlca.executeSQL(sSql);

		sSql =  " delete from CUSTOMER_INFO " +
				" where CustomerID = '"+sCombinationCustomerID+"'" ;
		// CUSTOMER_INFO is removed here; the old name it held was already captured at the start
		// for the log rows.
		Sqlca.executeSQL(sSql);
		
		sSql =  " delete from  IND_INFO " +
				" where CustomerID = '"+sCombinationCustomerID+"'" ;
		Sqlca.executeSQL(sSql);
		
		String sDelCustomerInfo = "删除表记录：IND_EDUCATION，IND_RESUME,CUSTOMER_RELATIVE,CUSTOMER_INFO,IND_INFO";
		// A single summary row covers all five deletes, whatever number of rows they removed,
		// including none.
		sSerialNo = DBFunction.getSerialNo("SYSTEM_LOG", "SerialNo", Sqlca);
		Sqlca.executeSQL("insert into SYSTEM_LOG(SerialNo,OccurTime,OrgID,UserID,EventType,EventDescribe,LASTSTATUS,MODIFIEDSTATUS,LASTSTATUS2,MODIFIEDSTATUS2,RELATIVEMSG) "
			     +"values('"+sSerialNo+"','"+StringFunction.getTodayNow()+"','"+curOrg.OrgID+"','"+curUser.UserID+"','"+sEventType+"','"+sDelCustomerInfo+"','"
			     +sCombinationCustomerID+"','"+sCustomerID+"','"+oldCustomerName+"','"+sCustomerName+"','客户合并操作')");
				
		// Once execution reaches here the result is always "success"; the value is set at the
		// start and never changed.
		return sReturn;
	}
}
