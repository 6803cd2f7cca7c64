/*
 * Stages, posts and books loan accounting entries. ReadyEntryData copies type "2" ledger details
 * into ENTRY_ARRAY_400 under a serial number and commits them. EntryImmediately later checks for
 * that staged batch, sends it to the host through TransAccountEntryArray, and then either records
 * the returned host sequence in Trans_Relative or reverses a timed-out posting. insertLedgerDetail
 * writes type "1" details to Ledger_Detail, and dealLedgerGeneral applies per-account changes to
 * Ledger_General and marks the loan bill, both inside the caller's transaction. getBranUserID
 * resolves teller and branch ids from configuration, with fallbacks.
 */
package com.velvora.app.account.trans;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.TransAccountEntryArray;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.transaction.LedgerDetail;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

public class NewWriteAccount {
	/**
	 * Caller-supplied business sequence copied onto the ESB transaction in EntryImmediately. It is
	 * reset to empty after a post that completes without an exception, so it must be set again
	 * before each post.
	 */
	public String BIZ_SEQ_NO ="";
    /**
     * Written into the KH column of every staged row, so call setsAccInFlag before ReadyEntryData.
     */
    private String sAccInFlag="";//写入ENTRY_ARRAY_400的KH字段
    /**
     * Last-resort ids returned by getBranUserID when configuration and environment give nothing.
     */
    private static String FCRUSERID = "VIRTU";      // 信贷默认柜员
    private static String FCRBRANCHID = "9998";   // 信贷默认机构
    private static String ICSUSERID = "EB001";   // icsdefault 默认网银用户
    private static String ICSBRANCHID = "9998";   //ics  柜员归属机构
    
    /**
     * Works on its own connection from StringTools.getSqlca rather than a caller transaction, and
     * commits it so the staged rows are visible to EntryImmediately. The finally block releases
     * the connection even when a statement fails.
     */
    public void ReadyEntryData(LoanTransaction lt,String seriaNo) throws Exception
    {
    	Transaction sq = StringTools.getSqlca();
    	Connection conn = sq.conn;
    	try {
    	String sBusDate = SystemConfig.getBusinessDate(conn);
    	// Removing earlier rows for the same serial lets a retried serial be staged again without
    	// duplicate rows.
    	PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
    	ps.setString(1, seriaNo);
    	ps.execute();
    	ps.close();
    	
    	ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400" +
    			" (  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag," +
    			" card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No," +
    			" KH,BankFlag)" +
    			" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
    	int iNum = 0;
    	ArrayList entryList = lt.getEntryList();
    	for(int i = 0;i < entryList.size(); i ++)
    	{
    		LedgerDetail ld = (LedgerDetail) entryList.get(i);
    		// Only type "2" entries are staged for host posting; type "1" entries go to
    		// Ledger_Detail through insertLedgerDetail.
    		if(ld.getTransType().equals("2")){
    			iNum++;
    			ps.setString(1, seriaNo);
    			ps.setString(2, "2");
    			ps.setString(3, sBusDate);
    			ps.setString(4, ld.getCurrency());
    			String flag = "B";
    			String dcFlag = "";//借贷标识
    			double amt = 0.0;
    			// Any negative amount turns the flag from B to R. For example, debit -50 with
    			// credit 0 gives flag R, side D and amount -50.
    			if(ld.getDebitAmt() < 0 || ld.getCreditAmt() < 0){
    				flag = "R";
    			}
    			
    			// Debit is chosen only when debit is nonzero and credit is exactly zero; otherwise
    			// the row is a credit. So debit 0 with credit 0 gives C and 0, and debit 10 with
    			// credit 5 gives C and 5.
    			if(ld.getDebitAmt() != 0.0 && ld.getCreditAmt() == (0.0)){
    				dcFlag = "D";
    				amt   = ld.getDebitAmt();
    			}else{
    				dcFlag = "C";
    				amt   = ld.getCreditAmt();
    			}
    			
    			ps.setString(5, dcFlag);
    			ps.setString(6, flag);
    			ps.setDouble(8, amt);
    			ps.setString(9, "零售信贷");
    			ps.setString(7, ld.getAccountNo());
    			ps.setString(10, "966");
    			// iNum counts staged rows only, so Entry_Num and Entry_Serial_No run 1..n over
    			// type "2" entries and skip entries of other types.
    			ps.setInt(11, iNum);
    			ps.setString(12, String.valueOf(iNum));
    			ps.setString(13, sAccInFlag);
    			ps.setString(14, "PAB");
    			ps.addBatch();
    		}
    	}
    	
    	ps.executeBatch();
    	ps.close();
    	
    	// The total is known only after the loop, so a second statement writes it into every row
    	// of the serial. Three staged entries give Entry_Num 3 on all three rows; with none, no
    	// row is touched.
    	ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+iNum+"' where seq_no = ? ");
    	ps.setString(1, seriaNo);
    	ps.execute();
    	ps.close();
    	conn.commit();
    	} finally {
    		sq.disConnect();
    	}
    }
    /**
	 * 即时记帐
	 **/
	public CompositeData EntryImmediately(String traceSerialNo,LoanTransaction lt,Transaction Sqlca)throws Exception 
	{
		CompositeData cd = null;
		String sOrgID = (lt.getEntryList().get(0)).getOrgID();
		String sql = " select * from ENTRY_ARRAY_400 where seq_no = ? ";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, traceSerialNo);
		ResultSet rs =  ps.executeQuery();
		if(rs.next())
		{
			Transaction sq = StringTools.getSqlca();
			Connection conn = sq.conn;
			// The ASMAIN0200 transaction carries the caller's BIZ_SEQ_NO into the host request.
			ESBTransaction esbTran = OCIConfig.getTransactionByCode("ASMAIN0200");
			esbTran.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
			try 
			{
			//记账
			cd = TransAccountEntryArray.TransAccountCompositeDataFCR(sq, esbTran, traceSerialNo, "", sOrgID, "");
			String retStatus = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_STATUS"));
			String acctSeq = DataConvert.toString((String) ESBInstance.getValue(cd, "SERV_SEQ_NO"));
			String ksMesg = DataConvert.toString((String)ESBInstance.getValue(cd, "RET_CODE"));
			String timeOutRealSeq = DataConvert.toString((String)ESBInstance.getValue(cd, "CONSUMER_SEQ_NO"));
				// On status S with a non-empty host sequence, that sequence becomes
				// RelativeSerialNo for the trace serial and is committed at once.
				if("S".equals(retStatus) && !"".equals(acctSeq))
				{
					conn.prepareStatement(" update Trans_Relative set RelativeSerialNo = '"+StringEscapeUtils.escapeSql(acctSeq)+"' " +
							" where SerialNo = '"+StringEscapeUtils.escapeSql(traceSerialNo)+"' ").execute();
					conn.commit();
				}
				
				// A RET_CODE containing 80078 also stores the host sequence, whatever the status.
				if(ksMesg.contains("80078"))
				{
					conn.prepareStatement(" update Trans_Relative set RelativeSerialNo = '"+StringEscapeUtils.escapeSql(acctSeq)+"' " +
							" where SerialNo = '"+StringEscapeUtils.escapeSql(traceSerialNo)+"' ").execute();
					conn.commit();
				}
				
				// On status F with code 330135, the timed-out host transaction named by
				// CONSUMER_SEQ_NO is reversed, using the host org mapped from sOrgID and the
				// teller from getBranUserID("UserID"). A null reply raises an exception; a failed
				// reversal is logged through the caller's Sqlca as a timeout record.
				if("F".equals(retStatus) && ksMesg != null && ksMesg.contains("330135") )
				{
					//记账超时冲正补记账
					String mainFrameOrgId = OrgInfoConfig.getMainFrameOrgId(sOrgID);
					String branUserID = this.getBranUserID("UserID"); 
					FCRESBInstance esb = new FCRESBInstance(); 
					CompositeData cd3 = esb.RushTransTask(timeOutRealSeq, mainFrameOrgId, branUserID);
					
					if(cd3 == null)
					{
						throw new Exception("主机交易通讯超时！");
					}
					
					String sRetStatus = DataConvert.toString((String)ESBInstance.getValue(cd3, "RET_STATUS"));
					if("F".equals(sRetStatus))
					{
						TransAccountEntryArray.InsertTimeOutRecord(Sqlca, timeOutRealSeq, traceSerialNo, sOrgID, "PAB");
					}
				}
			}
			catch(Exception e) 
			{
				// The separate connection is released before rethrowing, and BIZ_SEQ_NO is left as
				// set.
				sq.disConnect();
				throw e;
			}
			BIZ_SEQ_NO = "";//网银码只用一次
			esbTran.BIZ_SEQ_NO = BIZ_SEQ_NO;
			sq.disConnect();
		}
		ps.close();
		rs.close();
		
		return cd;
	}
	
    /**
     * 插入Ledger_Detail数据
     */
    public void insertLedgerDetail(LoanTransaction lt,Transaction sqlca) throws Exception{
    	String sql = "";
    	 String sBusDate = SystemConfig.getBusinessDate(sqlca.conn);
    	sql = " Insert Into Ledger_Detail"+
	    	"(SerialNo,PutOutNo,BillNo,TransID,SortID,OccurTime, "+
	        "OccurDate,Currency,SubjectNo,CreditAmt,DebitAmt,HandStatus,OrgID) "+
	        " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,? )";
    	
    	PreparedStatement ps = sqlca.conn.prepareStatement(sql);
    	ArrayList entryList = lt.getEntryList();
    	for(int i = 0;i < entryList.size(); i ++)
    	{
    		LedgerDetail ld = (LedgerDetail) entryList.get(i);
    		if(ld.getTransType().equals("1"))
    		{
    			ps.setString(1, DBFunction.getSerialNo("Ledger_Detail", "SerialNo",sqlca));
    			ps.setString(2, ld.getAccountNo());
    			ps.setString(3, ld.getBillNo());
    			ps.setString(4, ld.getTrransID());
    			ps.setString(5, ld.getSortID());
    			// The time comes from the JVM clock, while the date is the business date from
    			// SystemConfig, so the two can refer to different days.
    			ps.setString(6, DateTools.getDateTime(new Date(), "HH:mm:ss"));
    			ps.setString(7, sBusDate);
    			ps.setString(8, ld.getCurrency());
    			ps.setString(9, ld.getSubjectNo());
    			ps.setDouble(10, ld.getCreditAmt());
    			ps.setDouble(11, ld.getDebitAmt());
    			ps.setString(12, "1");
    			ps.setString(13, ld.getOrgID());
    			
    			ps.addBatch();
    		}
    	}
    	ps.executeBatch();
    	ps.close();
    }
    
    /**
     * 主流程预处理
     * @throws Exception
     */
    public void dealLedgerGeneral(LoanTransaction lt,Transaction Sqlca) throws Exception{
    	HashMap ledgerAccountHashMap = ((MasterAccount)lt.getBizDocument().getRelativeBusinessObject()).getLedgerAccountHashMap();
        Iterator lit =null;
    	String sAlterFlag="";
    	for(lit = ledgerAccountHashMap.keySet().iterator();lit.hasNext();){
    		String pk = (String)lit.next();
    		LedgerAccount la = (LedgerAccount)ledgerAccountHashMap.get(pk);
    		sAlterFlag = la.getAlterFlag(); 
    		if(sAlterFlag == null || sAlterFlag.length() == 0){
    			throw new Exception("分户账标志未定义");
    		}else if(sAlterFlag.equals(0)){
    			continue;
    		}else if(sAlterFlag.equals("1")){//新增分户帐
    			String insertSQL = " Insert Into Ledger_General" +
    				"(PutOutNo,AccountNo,SubjectNo,Currency,"+
    				"CreditBalance,DebitBalance,OrgID,SerialNo,Direction) "+
    				" VALUES(?,?,?,?,?,?,?,?,?)";
    			PreparedStatement ps = Sqlca.conn.prepareStatement(insertSQL);
    			
                ps.setString(1,lt.getBizDocument().getAttributeStringValue("OBJECTNO"));
                ps.setString(2,la.getAttributeStringValue("AccountNo"));
                ps.setString(3,la.getAttributeStringValue("SubjectNo"));
                ps.setString(4,la.getAttributeStringValue("CURRENCY"));
                ps.setDouble(5,la.getCreditBalance());
                ps.setDouble(6,la.getDebitBalance());
                ps.setString(7,la.getAttributeStringValue("OrgID"));
                ps.setString(8,la.getAttributeStringValue("SerialNo"));
                ps.setString(9,la.getAttributeStringValue("Direction"));
                ps.addBatch(); 
                ps.executeBatch();
                ps.close();
                //维护总账关联表
                String sInsertSql = " INSERT INTO general_relative(" +
					" OBJECTTYPE,OBJECTNO,GENERALACCOUNTNO" +
						") VALUES(?,?,?)";
                PreparedStatement pst = Sqlca.conn.prepareStatement(sInsertSql);
                pst.setString(1,la.getObjectType());
                pst.setString(2, la.getObjectNo());
                pst.setString(3, la.getAttributeStringValue("SerialNo"));
                pst.addBatch();
                pst.executeBatch();
                pst.close();
    		}else if(sAlterFlag.equals("2")){//累加分户帐余额
    			String updateSQL = "UPDATE ledger_general SET CreditBalance=CreditBalance+?,DebitBalance=DebitBalance+? WHERE SerialNo=?";
    			PreparedStatement ps = Sqlca.conn.prepareStatement(updateSQL);
    			ps.setDouble(1,la.getCreditBalance());
    			ps.setDouble(2,la.getDebitBalance());
    			ps.setString(3,la.getAttributeStringValue("SerialNo"));
    			ps.execute();
    			ps.close();
    		}
    		sAlterFlag = "";
    	}
    	
    	//现根据借方发生额更新分户账金额,对于剩余部分(借方大于贷方)直接抵消即可.
		String sUpdateBank =
		"UPDATE ledger_general SET CreditBalance=CreditBalance-DebitBalance,DebitBalance=0 WHERE SerialNo=?  And CreditBalance-DebitBalance>=0";
		String sUpdateCard =
			"UPDATE ledger_general SET CreditBalance=0,DebitBalance=DebitBalance-CreditBalance WHERE SerialNo=? And CreditBalance-DebitBalance<0";
		PreparedStatement psBank = Sqlca.conn.prepareStatement(sUpdateBank);
		PreparedStatement psCard = Sqlca.conn.prepareStatement(sUpdateCard);
		 
		LedgerAccount ledgerAccount ;
		String sTraceSerialNo;
		for (lit = ledgerAccountHashMap.keySet().iterator();lit.hasNext();) {
			String pk = (String) lit.next();
			ledgerAccount = (LedgerAccount) ledgerAccountHashMap.get(pk);
			if(ledgerAccount.getAttributeStringValue("Direction").equals("B")){
				sTraceSerialNo = ledgerAccount.getAttributeStringValue("SerialNo"); 
				psBank.setString(1, sTraceSerialNo);
				psCard.setString(1, sTraceSerialNo);
				// The bank update runs first. A row it has netted still has credit minus debit of
				// zero or more, so the card update's condition cannot match that row afterwards.
				psBank.execute();
				psCard.execute();
			}
		}
    	psBank.close();
    	psCard.close();
    	// The loan bill is marked only after all ledger balances have been adjusted.
    	updateLoanBill(lt, Sqlca);
    }

    /**
     * Sets TransSerialNo from lt and BillStatus 1 on the bill whose BillNo comes from the business
     * document. SQL errors surface as a plain Exception, and the statement is closed in finally
     * either way.
     */
    private void updateLoanBill(LoanTransaction lt,Transaction Sqlca)throws Exception 
    {   
	    String updateSQL = "";
	    updateSQL = " UPDATE Loan_Bill SET TransSerialNo=?,BillStatus='1' WHERE BillNo = ?";
	    PreparedStatement ps = null;
		 String sTransSerialNo=lt.getAttributeStringValue("TransSerialNo");
		 String sBillNo = lt.getBizDocument().getAttributeStringValue("BillNo");
		 try{
			 ps = Sqlca.conn.prepareStatement(updateSQL);
			 ps.setString(1, sTransSerialNo);
			 ps.setString(2, sBillNo);
			 ps.execute();
		 }catch(SQLException e){
			 e.printStackTrace();
			 throw new Exception("更新Loan_Bill出错");
		 }finally{
			 if(ps != null){
				 ps.close();
			 }
		 }
     }
    public String getsAccInFlag() {
		return sAccInFlag;
	}


	public void setsAccInFlag(String sAccInFlag) {
		this.sAccInFlag = sAccInFlag;
	}

	/**
	 * The _SDB flags try OCIConfig and then the constants. BranchID and UserID try OCIConfig, then
	 * the environment property, then the constants. An unknown flag returns an empty string.
	 */
	public static String getBranUserID(String flag)
	{
		if("BranchID_SDB".equals(flag))
		{
			String sICSBranchID = OCIConfig.getBranchID_SDB();
			if(sICSBranchID==null || "".equals(sICSBranchID))
			{
				sICSBranchID = ICSBRANCHID;
			}
			
			return sICSBranchID;
		}
		else if("UserID_SDB".equals(flag))
		{
			String sICSUserID = OCIConfig.getUserID_SDB();
			if(sICSUserID==null || "".equals(sICSUserID)){
				sICSUserID = ICSUSERID;
			}
			
			return sICSUserID;
		}
		else if("BranchID".equals(flag))
		{	
			String sBranchID = OCIConfig.getBranchID();
			if(sBranchID == null ||"".equals(sBranchID))
			{
				sBranchID = DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));
			}
			// Checked a second time so that an environment property that is missing or empty still
			// falls through to the built-in default.
			if(sBranchID == null ||"".equals(sBranchID))
			{
				sBranchID = FCRBRANCHID;
			}
			return sBranchID;
		}
		else if("UserID".equals(flag))
		{
			String sUserID = OCIConfig.getUserID();
			if(sUserID == null || "".equals(sUserID))
			{
				sUserID = DataConvert.toString(EnvTools.getProperty("FCRUSERID"));
			}
			
			if(sUserID == null || "".equals(sUserID))
			{
				sUserID = FCRUSERID;
			}
			
			return sUserID;
		}
		else
		{
			return "";
		}
		
	}
    
}
