/*
 * Reverses a stamp tax charge in the same way as the non-SDB variant, with several differences. It
 * uses its own account code, and takes tran_type from a PurposeType read by contract serial
 * number. Each row carries Tran_Type_Sdb "8" and BankFlag "SDB". The post-batch update writes the
 * row count to Entry_Num_Ics and entryNumFcr to Entry_Num. HandTransScheduler and BackSQL zero the
 * contract's ActualStampTax and change-log entry on the caller's connection, storing each update's
 * text in data_backup.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.StampTaxBill;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RushStampTaxAccSDB extends WriteAccount {
	/**
	 * Incremented once per row by setPS; its final value becomes Entry_Num_Ics for every staged
	 * row.
	 */
	private int   entrySerialCounter = 0; //记录生成会计分录数
	/**
	 * Written into Entry_Num by the post-batch update; no method in this class changes it.
	 */
	private int   entryNumFcr = 0; 	//记录ＦＣＲ的会计分录数
	private String deductDate ="";
	
	public void ReadyEntryData(LoanObject loan) throws Exception {
		StampTaxBill acct = (StampTaxBill)loan;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		
		String sSeqNo = acct.getTransSerialNo();
		
		try{
			deductDate = SystemConfig.getBusinessDate(conn);//取账务日期
			String currency = acct.getCurrency();//币种
			String deductcardorcoaustno = acct.getDeductAccNo();
			String sAcctNo = OrgInfoConfig.getAccountNo(acct.getOrgID(), "2651102", acct.getCurrency(), "81");
			String sql = "select PurposeType from business_putout where ContractSerialNo=?";
			// If several putouts share the contract, only the first row returned is used; with
			// none, tran_type is bound as null.
			String sPurposeType=  queryString(conn, sql, acct.getContractSerialNo());
			
			//清理ENTRY_ARRAY_400表
			PreparedStatement pstmt = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			pstmt.setString(1, sSeqNo);
			pstmt.execute();
			pstmt.close();
			
			PreparedStatement pstmt2 = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  seq_no," +
					"tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no," +
					"Tran_Amt,Remark1,Remark2," +
					"Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag)  " +
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			// Reset so this call's rows get Entry_Serial_No 1 and 2.
			entrySerialCounter = 0;
			
			// tran_type comes from PurposeType here, while the constant "8" goes into
			// Tran_Type_Sdb; note that trantype is the last parameter of setPS.
			setPS(pstmt2, sSeqNo,deductDate,currency,"D","R",deductcardorcoaustno,acct.getAmount(),"冲印花税","","8",sPurposeType);
			setPS(pstmt2, sSeqNo,deductDate,currency,"C","R",sAcctNo,acct.getAmount(),"冲印花税","","8",sPurposeType);
			
			pstmt2.executeBatch();
			pstmt2.close();
			
			// Must follow the batch so the count is final; with the two rows above, Entry_Num_Ics
			// becomes '2'.
			PreparedStatement pstmt3 = conn.prepareStatement(new StringBuilder(" update ENTRY_ARRAY_400 set Entry_Num = '").
					append(entryNumFcr).append("',Entry_Num_Ics='").
					append(entrySerialCounter).append("' where seq_no = ? ").toString());
			pstmt3.setString(1, sSeqNo);
			pstmt3.execute();
			pstmt3.close();
			
			entrySerialCounter= 0;
			conn.commit();
			Sqlca.disConnect();
		}catch(Exception e){
			Sqlca.disConnect();
			throw e;
		}
		
	}
	
	/**
	 * Returns the first column of the first row or null; both resources are closed in finally even
	 * if reading fails.
	 */
	private String queryString(Connection conn, String sql, String param) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Binds fourteen values in insert order. Entry_Num is an empty placeholder overwritten by the
	 * later update, and the counter is incremented before use so numbering starts at 1.
	 */
	private void setPS(PreparedStatement pstmt2,String sSeqNo,String sDate,String currency,String sFlag,
			String sRedFlag,String AcctNo,double TranAmt,String sRemark1,String sRemark2,String sTranTypeSdb,String trantype) throws Exception{
		entrySerialCounter ++;
		pstmt2.setString(1, sSeqNo);
		pstmt2.setString(2, trantype);
		pstmt2.setString(3, sDate);
		pstmt2.setString(4, currency);
		pstmt2.setString(5, sFlag);
		pstmt2.setString(6, sRedFlag);
		pstmt2.setString(7, AcctNo);
		pstmt2.setDouble(8, TranAmt);
		pstmt2.setString(9, sRemark1);
		pstmt2.setString(10,sRemark2);
		pstmt2.setString(11,"");
		pstmt2.setInt(12, entrySerialCounter);
		pstmt2.setString(13,sTranTypeSdb);
		pstmt2.setString(14,"SDB");
		pstmt2.addBatch();
	}
	/**
	 * Neither update is committed here; the caller's connection owns the transaction, and upbc and
	 * upbcl serve only as the text stored by BackSQL.
	 */
	public void HandTransScheduler(LoanObject loan,Connection conn) throws Exception{
		deductDate = SystemConfig.getBusinessDate(conn);
		StampTaxBill acct = (StampTaxBill)loan;
		String contractno = acct.getContractSerialNo();
		String upbc = "update Business_Contract set ActualStampTax = 0 where SerialNo = '"+contractno+"'";
		String upbcl = "update Business_Change_Log set ColName = '0' where ObjectNo = '"+contractno+"' and ObjectType = 'RushNetStampTax'";
		System.out.println(upbcl);
		PreparedStatement pstmt = conn.prepareStatement("update Business_Contract set ActualStampTax = 0 where SerialNo = ?");
		pstmt.setString(1, contractno);
		PreparedStatement pstmt2 = conn.prepareStatement("update Business_Change_Log set ColName = '0' where ObjectNo = ? and ObjectType = 'RushNetStampTax'");
		pstmt2.setString(1, contractno);
		pstmt.execute();
		pstmt.close();
		pstmt2.execute();
		pstmt2.close();
		
		BackSQL(contractno,conn,upbc);
		BackSQL(contractno,conn,upbcl);
	}
	
	/**
	 * Gets the serial and date from its own Transaction, but the insert uses the caller's
	 * connection, so the backup row shares the caller's commit or rollback.
	 */
	public void BackSQL(String objectno,Connection conn,String SQL) throws Exception{
		try{
		Transaction Sqlca = StringTools.getSqlca();
		String SerialNo = DBFunction.getSerialNo("DATA_BACKUP","SerialNo",Sqlca);
		String sSql="insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType,InputDate) values(?,?,?,?,?)";
		PreparedStatement pstmt=conn.prepareStatement(sSql);
		Reader reader = new StringReader(SQL);
		pstmt.setString(1, SerialNo);
		pstmt.setString(2, objectno);
		pstmt.setCharacterStream(3, reader, SQL.length());
		pstmt.setString(4,"UpdateBCStampTax");
		pstmt.setString(5, SystemConfig.getBusinessDate(Sqlca.conn) +" "+StringFunction.getNow());
		pstmt.execute();
		pstmt.close();
		reader.close();
		Sqlca.disConnect();
		}catch(Exception e){
			throw e;
		}
	}
}
