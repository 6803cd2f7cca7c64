/*
 * Loads a JSON array of loan records into the XWbreakDownList table in one transaction, deciding
 * for each element whether to update an existing row or insert a new one. The single method gets a
 * connection from StringTools.getSqlca, turns off auto-commit and prepares three statements: a
 * count lookup, an update and an insert. It reads thirty string fields from each object, and the
 * count picks the batch that element joins. Both batches run after the loop, then one commit. Any
 * exception rolls back and is rethrown as a RuntimeException, and the finally block closes the
 * statements and the connection.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields; each call gets, uses and closes its own connection.
 */
public class SaleReportListServices {
	/**
	 * Upserts each JSON object into XWbreakDownList, keyed on SerialNo. An empty array still runs
	 * both empty batches and commits.
	 */
	public void executeBatch(JSONArray jsons) {
		// Thirty columns match thirty placeholders, and the setString indexes in the insert branch
		// follow this column order, so adding a column means adding a placeholder and renumbering
		// those calls.
		String insertSql = "insert into XWbreakDownList(SerialNo,preScoreIsOk,entryFlag,flag,inputdate,customername,CertID,Applybusinesssum,ApproveBusinessum,CreditBusinessum,"
				+ "loanterm,CustomerType,businesstype,ApprovalBusinessType,PrimaryProduct,ExclusiveTypeNo, PhaseName,CreditStatus,PutOutStatus,putoutdate, Mdate,"
				+ "businessrate,FinalDate,DCCount,FJYY,BJCOUNT,DCBegintime,DCEndtime,CancelReson,partnername) "
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// SerialNo is the last parameter here (30) but the first in insertSql (1). The setString
		// indexes below must follow each statement's own order.
		String updateSql = "update XWbreakDownList set preScoreIsOk=?,entryFlag=?,flag=?,inputdate=?,customername=?,CertID=?,Applybusinesssum=?,ApproveBusinessum=?,"
				+ "CreditBusinessum=?,loanterm=?,CustomerType=?,businesstype=?,ApprovalBusinessType=?,PrimaryProduct=?,ExclusiveTypeNo=?,PhaseName=?,CreditStatus=?,"
				+ "PutOutStatus=?,putoutdate=?,Mdate=?,businessrate=?,FinalDate=?,DCCount=?,FJYY=?,BJCOUNT=?,DCBegintime=?,DCEndtime=?,CancelReson=?,partnername=?"
				+ " where SerialNo =? ";
		// These start as null so the catch and finally blocks can tell which resources were opened
		// before a failure.
		PreparedStatement psInsert = null;
		PreparedStatement psUpdate = null;
		PreparedStatement psCount = null;
		Transaction sqlca = null;
		
		// These are reused for every element. Each one is overwritten on every pass, so no value
		// carries over from the previous element.
		String SerialNo = "";
		String preScoreIsOk = "";
		String entryFlag = "";
		String flag = "";
		String inputdate = "";
		String customername="";
		String CertID = "";
		String Applybusinesssum = "";
		String ApproveBusinessum = "";
		String CreditBusinessum = "";
		String loanterm = "";
		String CustomerType = "";
		String businesstype = "";
		String ApprovalBusinessType = "";
		String PrimaryProduct = "";
		String ExclusiveTypeNo = "";
		String PhaseName = "";
		String CreditStatus = "";
		String PutOutStatus = "";
		String putoutdate = "";
		String Mdate = "";
		String businessrate = "";
		String FinalDate = "";
		String DCCount = "";
		String FJYY = "";
		String BJCOUNT = "";
		String DCBegintime = "";
		String DCEndtime = "";
		String CancelReson = "";
		String partnername = "";
		
		// This runs before the try, so a null array throws NullPointerException here, before any
		// connection is opened or any cleanup is needed.
		System.out.println("JSONArray=" + jsons.toString());
		try {
			System.out.println("--进入save");
			// 定义数据库连接、预处理
			sqlca = StringTools.getSqlca();
			Connection conn = sqlca.conn;
			// With auto-commit off, nothing queued below is kept until the commit after both
			// batches, and this is what lets the rollback in the catch undo a partial run.
			conn.setAutoCommit(false);
			psInsert = conn.prepareStatement(insertSql);
			psUpdate = conn.prepareStatement(updateSql);
			// One count statement serves every element; its single parameter is rebound on each
			// pass instead of preparing a new statement per element.
			psCount = conn.prepareStatement("select count(1) from XWbreakDownList xw where xw.serialno=?");
			System.out.println("jsons.length===" + jsons.length() );
			for (int i = 0; i < jsons.length(); i++) {

				// getJSONObject throws if an element is not a JSON object, and the catch handles
				// that like any other failure.
				JSONObject json = jsons.getJSONObject(i);

				System.out.println("i=" + i);
				System.out.println("json=" + json.toString());
				
				// org.json getString throws when a key is missing. That aborts the whole call
				// before any batch runs or the commit is reached.
				SerialNo = json.getString("SerialNo");
				System.out.println("SerialNo" + SerialNo);
				preScoreIsOk = json.getString("preScoreIsOk");
				entryFlag = json.getString("entryFlag");
				flag = json.getString("flag");
				inputdate = json.getString("inputdate");
				customername = json.getString("customername");
				CertID = json.getString("CertID");
				Applybusinesssum = json.getString("Applybusinesssum");
				ApproveBusinessum = json.getString("ApproveBusinessum");
				CreditBusinessum = json.getString("CreditBusinessum");
				loanterm=json.getString("loanterm");
				CustomerType = json.getString("CustomerType");
				businesstype = json.getString("businesstype");
				ApprovalBusinessType = json.getString("ApprovalBusinessType");
				PrimaryProduct = json.getString("PrimaryProduct");
				ExclusiveTypeNo = json.getString("ExclusiveTypeNo");
				PhaseName = json.getString("PhaseName");
				CreditStatus = json.getString("CreditStatus");
				PutOutStatus = json.getString("PutOutStatus");
				putoutdate = json.getString("putoutdate");
				Mdate=json.getString("Mdate");
				businessrate = json.getString("businessrate");
				FinalDate = json.getString("FinalDate");
				DCCount = json.getString("DCCount");
				FJYY = json.getString("FJYY");
				BJCOUNT = json.getString("BJCOUNT");
				DCBegintime = json.getString("DCBegintime");
				DCEndtime = json.getString("DCEndtime");
				CancelReson=json.getString("CancelReson");
				partnername = json.getString("partnername");
				
				// 已存在该流水号则更新，否则新增
				psCount.setString(1, SerialNo);
				ResultSet rsCount = psCount.executeQuery();
				// count(1) always returns one row, so seq is the number of rows already stored
				// under this SerialNo.
				String seq = rsCount.next() ? rsCount.getString(1) : null;
				// The result set is closed before the same statement is executed again for the
				// next element. If next() had returned false, seq would be null and
				// Integer.parseInt would throw NumberFormatException, which leads to a rollback.
				rsCount.close();
				// The check only sees rows already in the table. Two elements with the same new
				// SerialNo both count 0 and both go to the insert batch, because nothing is
				// executed until after the loop.
				if(Integer.parseInt(seq) > 0){
					// 给参数赋值
					psUpdate.setString(1,preScoreIsOk);
					psUpdate.setString(2,entryFlag);
					psUpdate.setString(3,flag);
					psUpdate.setString(4,inputdate);
					psUpdate.setString(5,customername);
					psUpdate.setString(6,CertID);
					psUpdate.setString(7,Applybusinesssum);
					psUpdate.setString(8,ApproveBusinessum);
					psUpdate.setString(9,CreditBusinessum);
					psUpdate.setString(10,loanterm);
					psUpdate.setString(11,CustomerType);
					psUpdate.setString(12,businesstype);
					psUpdate.setString(13, ApprovalBusinessType);
					psUpdate.setString(14, PrimaryProduct);
					psUpdate.setString(15, ExclusiveTypeNo);
					psUpdate.setString(16, PhaseName);
					psUpdate.setString(17, CreditStatus);
					psUpdate.setString(18, PutOutStatus);
					psUpdate.setString(19, putoutdate);
					psUpdate.setString(20, Mdate);
					psUpdate.setString(21, businessrate);
					psUpdate.setString(22, FinalDate);
					psUpdate.setString(23, DCCount);
					psUpdate.setString(24, FJYY);
					psUpdate.setString(25, BJCOUNT);
					psUpdate.setString(26, DCBegintime);
					psUpdate.setString(27, DCEndtime);
					psUpdate.setString(28, CancelReson);
					psUpdate.setString(29, partnername);
					// This binds the WHERE placeholder, so every other column of the matching row
					// is overwritten with the JSON values, including any empty strings.
					psUpdate.setString(30, SerialNo);
					// addBatch only queues the bound values; the statement runs at executeBatch
					// after the loop, and the next element's setString calls replace these
					// bindings.
					psUpdate.addBatch();
					
					
				}else{
					// 给参数赋值
					psInsert.setString(1,SerialNo);
					psInsert.setString(2,preScoreIsOk);
					psInsert.setString(3,entryFlag);
					psInsert.setString(4,flag);
					psInsert.setString(5,inputdate);
					psInsert.setString(6,customername);
					psInsert.setString(7,CertID);
					psInsert.setString(8,Applybusinesssum);
					psInsert.setString(9,ApproveBusinessum);
					psInsert.setString(10,CreditBusinessum);
					psInsert.setString(11,loanterm);
					psInsert.setString(12,CustomerType);
					psInsert.setString(13,businesstype);
					psInsert.setString(14, ApprovalBusinessType);
					psInsert.setString(15, PrimaryProduct);
					psInsert.setString(16, ExclusiveTypeNo);
					psInsert.setString(17, PhaseName);
					psInsert.setString(18, CreditStatus);
					psInsert.setString(19, PutOutStatus);
					psInsert.setString(20, putoutdate);
					psInsert.setString(21, Mdate);
					psInsert.setString(22, businessrate);
					psInsert.setString(23, FinalDate);
					psInsert.setString(24, DCCount);
					psInsert.setString(25, FJYY);
					psInsert.setString(26, BJCOUNT);
					psInsert.setString(27, DCBegintime);
					psInsert.setString(28, DCEndtime);
					psInsert.setString(29, CancelReson);
					psInsert.setString(30, partnername);
					// Queued inserts also wait for executeBatch, so a database constraint on
					// SerialNo would only fail at that point, inside the transaction.
					psInsert.addBatch();
					
				}
				
			 }
			// Updates are sent before inserts. Neither batch runs until every element has been
			// read and queued.
			psUpdate.executeBatch();
			// If the update batch throws, the insert batch never runs and the catch rolls back any
			// updates already sent.
			psInsert.executeBatch();
			// 提交
			conn.commit();
		} catch (Exception e) {
			// Catching Exception covers JSON parsing errors, the NumberFormatException from the
			// count and SQL errors alike, so all of them take the same rollback path.
			e.printStackTrace();
			try {
				// sqlca stays null if getSqlca itself threw, and in that case there is nothing to
				// roll back.
				if (sqlca != null && sqlca.conn != null) {
					sqlca.conn.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// The original exception is wrapped and rethrown after the rollback, so the caller
			// sees the failure; the finally block still runs first.
			throw new RuntimeException(e);
		} finally {
			try {
				// Statements are closed before their connection.
				if (psInsert != null) {
					psInsert.close();
				}
				if(psUpdate != null){
					psUpdate.close();
				}
				if(psCount != null){
					psCount.close();
				}
				// The connection is closed on both the success and the failure path.
				if (sqlca != null && sqlca.conn != null) {
					sqlca.conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
	
}
