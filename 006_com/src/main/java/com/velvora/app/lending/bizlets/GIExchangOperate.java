/*
 * Updates guaranty records from bizlet attributes, where SerialNo holds one Guaranty_Track serial
 * number or several joined by "@". For each serial number it looks up the GuarantyID on
 * Guaranty_Track and writes ExchangeFlag, IsCompleted and DataReady to the matching GUARANTY_INFO
 * row. It then sets the track row to Status '02' with the input user, org, finish date and
 * explanation. Every update runs on one connection with auto-commit off. The updates are committed
 * together, or rolled back on any exception, returning "success" or "error".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GIExchangOperate extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		try{
			String sNoSerialNo = (String) this.getAttribute("SerialNo");
			String sInputID    = (String) this.getAttribute("InputUserID");
			String sInputOrgID = (String) this.getAttribute("InputOrgID");
			String sFinishDate = (String) this.getAttribute("FinishDate");
			String sExchangeFlag = (String) this.getAttribute("ExchangeFlag");
			String sIsCompleted = (String) this.getAttribute("IsCompleted");
			String sDataReady = (String) this.getAttribute("DataReady");
			String sTrackExplain =(String) this.getAttribute("TrackExplain");
			
			 if(sNoSerialNo==null) sNoSerialNo="";
			 if(sInputID==null) sInputID="";
			 if(sInputOrgID==null) sInputOrgID="";
			 if(sFinishDate==null) sFinishDate="";
			 if(sExchangeFlag==null) sExchangeFlag="";
			 if(sIsCompleted==null) sIsCompleted="";
			 if(sDataReady==null) sDataReady="";
			 
			Sqlca.conn.setAutoCommit(false);
			if(sNoSerialNo.indexOf("@")<0){
				
			String sGuarantyID = Sqlca.getString("select GuarantyID from Guaranty_Track  where SerialNo = '"+esc(sNoSerialNo)+"'");
			if(sGuarantyID==null) sGuarantyID="";
			 
			Sqlca.executeSQL("update GUARANTY_INFO Set ExchangeFlag='"+esc(sExchangeFlag)+"',IsCompleted = '"+esc(sIsCompleted)+"' ,DataReady='"+esc(sDataReady)+"'  where GuarantyID='"+esc(sGuarantyID)+"'");
			Sqlca.executeSQL("update GUARANTY_TRACK set Status='02',InputUserID='"+esc(sInputID)+"',InputOrgID='"+esc(sInputOrgID)+"',FinishDate='"+esc(sFinishDate)+"',TrackExplain='"+esc(sTrackExplain)+"' where  SerialNo='"+esc(sNoSerialNo)+"'");
			}
			
			if(sNoSerialNo.indexOf("@")>=0){
				// For example, "A1@A2" splits into A1 and A2, and each goes through the same
				// lookup and two updates. Java's split drops trailing empty parts, so "A1@"
				// processes only A1.
				String sSerialNoValue[] = sNoSerialNo.split("@");
				for(int i=0;i<sSerialNoValue.length;i++){
					
					String sGuarantyID = Sqlca.getString("select GuarantyID from Guaranty_Track  where SerialNo = '"+esc(sSerialNoValue[i])+"'");
					if(sGuarantyID==null) sGuarantyID="";
					 
					Sqlca.executeSQL("update GUARANTY_INFO Set ExchangeFlag='"+esc(sExchangeFlag)+"',IsCompleted = '"+esc(sIsCompleted)+"' ,DataReady='"+esc(sDataReady)+"'  where GuarantyID='"+esc(sGuarantyID)+"'");
					Sqlca.executeSQL("update GUARANTY_TRACK set Status='02',InputUserID='"+esc(sInputID)+"',InputOrgID='"+esc(sInputOrgID)+"',FinishDate='"+esc(sFinishDate)+"',TrackExplain='"+esc(sTrackExplain)+"' where  SerialNo='"+esc(sSerialNoValue[i])+"'");
				}
			}
			Sqlca.conn.commit();
			return "success";
			
		}catch(Exception e){
			// Any failure, including one in the middle of a multi-value list, undoes the earlier
			// updates and is reported only as "error".
			Sqlca.conn.rollback();
			return "error";
		}
	}

	/**
	 * Uses String.valueOf, so a null value becomes the text "null" before its quotes are doubled.
	 */
	private static String esc(String s) {
		return String.valueOf(s).replace("'", "''");
	}

}
