/*
 * Marks guaranty tracking records as finished and copies exchange, completion and data-readiness
 * flags onto the guaranties they track. The SerialNo attribute holds one tracking serial or
 * several joined by @. For each serial the guaranty ID is looked up, GUARANTY_INFO is updated, and
 * the tracking row gets status 02 with the input user, organisation, finish date and explanation.
 * All updates share one transaction: success commits and returns success, while any exception
 * rolls back and returns error.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 按跟踪流水号（多个以@分隔）更新押品的交换标志、完成标志和资料准备情况，并将跟踪记录置为已完成
 */
public class GIExchangOperate extends Bizlet 
{   
	public Object run(Transaction Sqlca) throws Exception
	{
		 try{
		  String sSerialNo = (String) this.getAttribute("SerialNo");
		  String sInputUserID = (String) this.getAttribute("InputUserID");
		  String sInputOrgID = (String) this.getAttribute("InputOrgID");
		  String sFinishDate = (String) this.getAttribute("FinishDate");
		  String sExchangeFlag = (String) this.getAttribute("ExchangeFlag");
		  String sIsCompleted = (String) this.getAttribute("IsCompleted");
		  String sDataReady = (String) this.getAttribute("DataReady");
		  String sTrackExplain = (String) this.getAttribute("TrackExplain");
		  if (sSerialNo==null) sSerialNo="";
		  if (sInputUserID==null) sInputUserID="";
		  if (sInputOrgID==null) sInputOrgID="";
		  if (sFinishDate==null) sFinishDate="";
		  if (sExchangeFlag==null) sExchangeFlag="";
		  if (sIsCompleted==null) sIsCompleted="";
		  if (sDataReady==null) sDataReady="";
		  // Auto-commit is off so every update across all serials commits or rolls back together.
		  Sqlca.getConnection().setAutoCommit(false);
		      
		  	// The two conditions are exclusive, so exactly one branch runs.
		  	if(sSerialNo.indexOf("@")<0){
		  	  String sGuarantyID = queryString(Sqlca, "select GuarantyID from Guaranty_Track  where SerialNo = ?", sSerialNo);
               // A missing tracking row leaves an empty guaranty ID for the update.
               if(sGuarantyID==null)sGuarantyID="";
               executeUpdate(Sqlca, "update GUARANTY_INFO Set ExchangeFlag=?,IsCompleted = ? ,DataReady=?  where GuarantyID=?", sExchangeFlag, sIsCompleted, sDataReady, sGuarantyID);
		  	   executeUpdate(Sqlca, "update GUARANTY_TRACK set Status='02',InputUserID=?,InputOrgID=?,FinishDate=?,TrackExplain=? where  SerialNo=?", sInputUserID, sInputOrgID, sFinishDate, sTrackExplain, sSerialNo);               
		  	}
		  	if(sSerialNo.indexOf("@")>=0){
		  		 // String.split drops trailing empty strings, so A@B@ yields two serials, A and B.
		  		 String[] SerialNo = sSerialNo.split("@");
		  		for (int i = 0; i < SerialNo.length; i++) {
		  		 String sGuarantyID = queryString(Sqlca, "select GuarantyID from Guaranty_Track  where SerialNo = ?", SerialNo[i]);
	               if(sGuarantyID==null)sGuarantyID="";
	               executeUpdate(Sqlca, "update GUARANTY_INFO Set ExchangeFlag=?,IsCompleted = ? ,DataReady=?  where GuarantyID=?", sExchangeFlag, sIsCompleted, sDataReady, sGuarantyID);
			  	   executeUpdate(Sqlca, "update GUARANTY_TRACK set Status='02',InputUserID=?,InputOrgID=?,FinishDate=?,TrackExplain=? where  SerialNo=?", sInputUserID, sInputOrgID, sFinishDate, sTrackExplain, SerialNo[i]);               

				}
		  	}
		  	Sqlca.commit();
				return "success";
				} catch (Exception e) {
			           // Any failure, including one in a lookup, undoes all earlier updates made
			           // in this call.
			           Sqlca.rollback();			           
			           return "error";
			        }
		}

	/**
	 * Returns the first column of the first row or null, closing the statement in finally.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds values as strings in order and returns the affected row count.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	}
