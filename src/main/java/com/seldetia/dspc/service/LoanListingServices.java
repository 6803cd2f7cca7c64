/*
 * Upserts the loan listing rows of a JSON array into XWLoanListing within one transaction. For
 * each object it reads eleven string fields and checks with a count query whether the serial
 * number already exists. It then queues the values on either the update batch or the insert batch.
 * After the loop both batches run and one commit follows. Any exception rolls back and is rethrown
 * unchecked, while the finally block closes the statements and the connection.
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

public class LoanListingServices {

	@SuppressWarnings("all")
	public void executeBatch(JSONArray jsons) {
		String insertSql ="insert into XWLoanListing(SerialNo,CustomerName,CertID,TopBusinessType,BusinessType,balance,Businesssum,Putoutdate,Loanterm,ManageFeeRate,partnername)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?)";
		String updateSql = "update XWLoanListing set CustomerName=?,CertID=?,TopBusinessType=?,BusinessType=?,balance=?,Businesssum=?,Putoutdate=?,Loanterm=?,ManageFeeRate=?,partnername=?"
                                 + " where SerialNo =? ";
		 PreparedStatement insertStmt = null;
		 PreparedStatement updateStmt = null; 
		 PreparedStatement countStmt = null;
		 String baSerialNo = "";
		 String customerName = "";
		 String certId = "";
		 String topBusinessType = "";
		 String businessType = "";
		 String balance = "";
		 String businessSum = "";
		 String putoutDate = "";
		 String loanTerm = "";
		 String manageFeeRate = "";
		 String partnerName = "";
		 System.out.println("JSONArray="+jsons.toString());
		 Connection conn = null;
		 try {
		
			 //1.保存 
			System.out.println("--进入save");
			Transaction sqlca = StringTools.getSqlca();
			conn = sqlca.conn;
			// With auto-commit off, neither batch is committed until the explicit commit, so a
			// failure in either batch or in the loop can be rolled back as a whole.
			conn.setAutoCommit(false);
			
			insertStmt = conn.prepareStatement(insertSql);
			updateStmt = conn.prepareStatement(updateSql);
			// The three statements are prepared once and reused for every object, with the
			// parameters overwritten on each pass before addBatch.
			countStmt = conn.prepareStatement("select count(1) from XWLoanListing xw where xw.serialno=?");

			System.out.println("jsons.length==="+jsons.length());
			for (int i =0; i<jsons.length();i++) {
				JSONObject json = jsons.getJSONObject(i);
				System.out.println("i="+i);
				System.out.println("json="+json.toString());
				// getString throws on a missing key, which aborts the whole call. No batch has run
				// yet at that point, so nothing from this array reaches the table.
				baSerialNo = json.getString("baSerialNo");
				customerName = json.getString("CustomerName");
				certId = json.getString("CertID");
				topBusinessType = json.getString("TopBusinessType");
				businessType = json.getString("BusinessType");
				balance = json.getString("balance");
				businessSum = json.getString("Businesssum");
				putoutDate = json.getString("Putoutdate");
				loanTerm = json.getString("Loanterm");
				manageFeeRate = json.getString("ManageFeeRate");
				partnerName = json.getString("partnername");

				countStmt.setString(1, baSerialNo);
				// The count sees only rows already in the table, not queued ones. A serial number
				// absent from the table and repeated in one array is therefore queued for insert
				// twice.
				ResultSet countRs = countStmt.executeQuery();
				// count(1) always yields one row, so the fallback of 0 is only defensive; for
				// example, a returned 1 sends the object down the update branch.
				int count = countRs.next() ? countRs.getInt(1) : 0;
				// Closing each count result before the next executeQuery keeps at most one open
				// result from this statement.
				countRs.close();
				//如果已存在，更新
				if (count > 0) {
					updateStmt.setString(1, customerName);
					updateStmt.setString(2, certId);
					updateStmt.setString(3, topBusinessType);
					updateStmt.setString(4, businessType);
					updateStmt.setString(5, balance);
					updateStmt.setString(6, businessSum);
					updateStmt.setString(7, putoutDate);
					updateStmt.setString(8, loanTerm);
					updateStmt.setString(9, manageFeeRate);
					updateStmt.setString(10, partnerName);
					// The serial number is bound last because it fills the eleventh placeholder in
					// the WHERE clause, after the ten SET values.
					updateStmt.setString(11, baSerialNo);
					updateStmt.addBatch();
				} else {
					// For the insert, the serial number comes first to match the column list
					// order.
					insertStmt.setString(1, baSerialNo);
					insertStmt.setString(2, customerName);
					insertStmt.setString(3, certId);
					insertStmt.setString(4, topBusinessType);
					insertStmt.setString(5, businessType);
					insertStmt.setString(6, balance);
					insertStmt.setString(7, businessSum);
					insertStmt.setString(8, putoutDate);
					insertStmt.setString(9, loanTerm);
					insertStmt.setString(10, manageFeeRate);
					insertStmt.setString(11, partnerName);
					insertStmt.addBatch();
				}
			}
			// All updates execute before any insert, whatever their order in the array. One commit
			// then covers both batches.
			updateStmt.executeBatch();
			insertStmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException re) {
					re.printStackTrace();
				}
			}
			// A failed rollback is only printed, so the caller still receives the original
			// exception, wrapped.
			throw new RuntimeException(e);
		} finally {
			// One try covers every close, so if an earlier close throws, the later closes, the
			// connection included, are skipped.
			try {
				if(insertStmt != null){
					insertStmt.close();
				}
				if(updateStmt != null){
					updateStmt.close();
				}
				if(countStmt != null){
					countStmt.close();
				}
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}

	}
	
	
	
}
