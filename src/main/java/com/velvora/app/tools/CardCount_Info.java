/*
 * Holds one card_count_info row as fifteen string fields with getters and setters, and insertInfo
 * writes the current field values as a new row through the caller's transaction connection. Fields
 * start as empty strings, so any field not set before insertInfo is bound as an empty string.
 */
package com.velvora.app.tools;

import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * card_count_info 表的记录对象
 */

public class CardCount_Info {

	public String getSERIALNO() {
		return SERIALNO;
	}

	public void setSERIALNO(String sERIALNO) {
		SERIALNO = sERIALNO;
	}

	public String getAPPLYSERIALNO() {
		return APPLYSERIALNO;
	}

	public void setAPPLYSERIALNO(String aPPLYSERIALNO) {
		APPLYSERIALNO = aPPLYSERIALNO;
	}

	public String getCUSTOMERID() {
		return CUSTOMERID;
	}

	public void setCUSTOMERID(String cUSTOMERID) {
		CUSTOMERID = cUSTOMERID;
	}

	public String getPHASENO() {
		return PHASENO;
	}

	public void setPHASENO(String pHASENO) {
		PHASENO = pHASENO;
	}

	public String getTOTALSUM() {
		return TOTALSUM;
	}

	public void setTOTALSUM(String tOTALSUM) {
		TOTALSUM = tOTALSUM;
	}

	public String getINPUTUSER() {
		return INPUTUSER;
	}

	public void setINPUTUSER(String iNPUTUSER) {
		INPUTUSER = iNPUTUSER;
	}

	public String getINPUTTIME() {
		return INPUTTIME;
	}

	public void setINPUTTIME(String iNPUTTIME) {
		INPUTTIME = iNPUTTIME;
	}

	public String getCUSTOMERIDTYPE() {
		return CUSTOMERIDTYPE;
	}

	public void setCUSTOMERIDTYPE(String cUSTOMERIDTYPE) {
		CUSTOMERIDTYPE = cUSTOMERIDTYPE;
	}

	public String getFLAG() {
		return FLAG;
	}

	public void setFLAG(String fLAG) {
		FLAG = fLAG;
	}

	public String getSENDMESSAGEFLAG() {
		return SENDMESSAGEFLAG;
	}

	public void setSENDMESSAGEFLAG(String sENDMESSAGEFLAG) {
		SENDMESSAGEFLAG = sENDMESSAGEFLAG;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

	public String getLOAN_COUNT_6() {
		return LOAN_COUNT_6;
	}

	public void setLOAN_COUNT_6(String lOAN_COUNT_6) {
		LOAN_COUNT_6 = lOAN_COUNT_6;
	}

	public String getSCROCDLEVEL() {
		return SCROCDLEVEL;
	}

	public void setSCROCDLEVEL(String sCROCDLEVEL) {
		SCROCDLEVEL = sCROCDLEVEL;
	}

	public String getCOPYREPORTNO() {
		return COPYREPORTNO;
	}

	public void setCOPYREPORTNO(String cOPYREPORTNO) {
		COPYREPORTNO = cOPYREPORTNO;
	}

	public String getREPORTNO() {
		return REPORTNO;
	}

	public void setREPORTNO(String rEPORTNO) {
		REPORTNO = rEPORTNO;
	}

   /**
    * Every field defaults to "", which is the value insertInfo binds for any column whose setter
    * was never called.
    */
   private String SERIALNO = "";		
   private String APPLYSERIALNO = "";	
   private String CUSTOMERID = "";     
   private String PHASENO = "";       
   private String TOTALSUM = "";       
   private String INPUTUSER = "";     
   private String INPUTTIME = "";     
   private String CUSTOMERIDTYPE = ""; 
   private String FLAG = "";           
   private String SENDMESSAGEFLAG = "";
   private String VERSION = "" ;       
   private String LOAN_COUNT_6 = "";   
   private String SCROCDLEVEL = "";   
   private String COPYREPORTNO = "";   
   private String REPORTNO = "";
    
	/**
	 * No-argument constructor; values come only from the setters.
	 */
	public CardCount_Info(){
	}
	
	/**
	 * Binds the fields positionally in the same order as the column list, so adding or reordering
	 * a column needs the SQL text and the setString indices changed together. No commit is issued
	 * here; the row joins whatever transaction the caller's connection is in.
	 */
	public void insertInfo(Transaction Sqlca) throws SQLException{
		String  sSql =" insert into card_count_info(serialno,applyserialno,customerid,phaseno,totalsum,inputuser,inputtime,customeridtype,flag,sendmessageflag,version,loan_count_6,scrocdlevel,copyreportno,reportno)" +
			  " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
	

		PreparedStatement ps =Sqlca.conn.prepareStatement(sSql);
		try {
		ps.setString(1,SERIALNO);
		ps.setString(2,APPLYSERIALNO);
		ps.setString(3, CUSTOMERID);
		ps.setString(4, PHASENO);
		ps.setString(5, TOTALSUM);
		ps.setString(6, INPUTUSER);
		ps.setString(7, INPUTTIME);
		ps.setString(8, CUSTOMERIDTYPE);
		ps.setString(9, FLAG);
		ps.setString(10, SENDMESSAGEFLAG);
		ps.setString(11, VERSION);
		ps.setString(12, LOAN_COUNT_6);
		ps.setString(13, SCROCDLEVEL);
		ps.setString(14, COPYREPORTNO);
		ps.setString(15, REPORTNO);
		// A failed insert reaches the caller as the SQLException declared on the method.
		ps.execute();
		} finally {
			// Closing in finally releases the statement even when a setter call or the insert
			// throws; the statement is created outside the try, so a failure in prepareStatement
			// needs no close.
			ps.close();
		}
	}
}
