/*
 * Stages the reversal accounting rows for a fee record in ENTRY_ARRAY_400, and hands the posting
 * step to TransFareSWRush. ReadyEntryData opens its own Transaction and resolves four organisation
 * accounts through OrgInfoConfig. It then deletes any rows already staged under the record's
 * transaction serial number and batches one set of debit/credit rows. The set is chosen by the
 * record's flag and the bank flags on both sides. Only after the whole batch runs does it commit.
 * HandTransScheduler instead works on the caller's connection and passes the record and the
 * business date on.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransFareSWRush;
import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RushSWFeePaySDB extends WriteAccount
{
	/**
	 * Works on a connection it obtains and releases itself, not one passed in, so the staged rows
	 * are committed independently of any caller transaction.
	 */
	public void ReadyEntryData(LoanObject loan) throws Exception{
		AcctFeeDetail acct = (AcctFeeDetail)loan;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String sSeqNo = acct.getTransSerialNo();//流水号
		try {
			String sDate = SystemConfig.getBusinessDate(conn);//取账务日期
			String currency = acct.getCurrency();//币种
			String deductcardorcoaustno = acct.getDeductAccNo();
			String sBankFlag = acct.getBankFlag();
			String sOrgID  = acct.getOrgid();//所属机构
			// The four account lookups share the organisation and currency and differ only by code
			// and the last argument; which ones are used depends on the branch taken below.
			String RCPMAccountNo = OrgInfoConfig.getAccountNo(sOrgID,"4040203", currency, "10");
			String RCPMAccountNo1 = OrgInfoConfig.getAccountNo(sOrgID,"0000012", currency, "12");
			String RCPMAccountNo2 = OrgInfoConfig.getAccountNo(sOrgID,"0000013", currency, "13");
			String accno = OrgInfoConfig.getAccountNo(sOrgID,"0000011", currency, "11");
			String ObjectNo = acct.getObjectNo();
			String sql = "select PurposeType from business_putout where serialno=?";
			// PurposeType is used as tran_type only in the non-"P" branch; the "P" branches write
			// tran_type "1" instead.
			String sPurposeType=  queryString(conn, sql, ObjectNo);
			
			//清理ENTRY_ARRAY_400表
			PreparedStatement pstmt = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Deleting by seq_no first means a rerun for the same transaction serial replaces the
			// staged rows instead of adding a second set.
			pstmt.setString(1, sSeqNo);
			pstmt.execute();
			pstmt.close();
			
			PreparedStatement pstmt2 = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt, Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			// The amount is rounded to two decimals once, and every row in the batch uses this
			// same value so debits and credits balance.
			double TranAmt = NumberTools.round(acct.getAmount(),2);//调整冲销金额
			// For flag "P" the bank flag of the incoming side is reached by a chain of lookups.
			// The chain is the fee record, then its related record, then that record's document
			// serial, then the PutOut_Account row of type SWPayFeeApply.
			if("P".equals(acct.getFlag()))
			{
				String RelativeSerialNo = DataConvert.toString(queryString(conn, "Select Relativeserialno From Acct_Fee_Detail Where Serialno = ?", acct.getSerialNo()));
				String DocSerialNo = DataConvert.toString(queryString(conn, "Select DocumentserialNo From Acct_Fee_Detail Where Serialno = ?", RelativeSerialNo));
				String BankFlagIn = DataConvert.toString(queryString(conn, "select BankFlagIn from PutOut_Account where ObjectNo = ? and ObjectType='SWPayFeeApply' and AccountInFlag = '1' and AccountOutFlag = '1'", DocSerialNo));
				if("SDB".equals(sBankFlag) && "SDB".equals(BankFlagIn))//入账方与出账方均为SDB
				{
					// Both sides on "SDB": a two-row set with Entry_Num 2 and Entry_Serial_No 1
					// then 2, debiting accno and crediting the deduct account.
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "D", "R", accno, TranAmt, "费用支出冲销", "", 2, 1, "1", "SDB");
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "C", "R", deductcardorcoaustno, TranAmt, "费用支出冲销", "", 2, 2, "1", "SDB");
				}
				else if ("SDB".equals(sBankFlag) && "PAB".equals(BankFlagIn))//出账行为SDB，入账行为PAB
				{
					// Mixed sides produce six rows. Two "SDB" rows move the amount from accno to
					// RCPMAccountNo2. Four "RCPM15" rows with Entry_Num 4 follow under "PAB".
					// Those four credit then debit RCPMAccountNo, so its net movement is zero, and
					// they end by crediting the deduct account.
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "D", "R", accno, TranAmt, "费用支出冲销", "", 2, 1, "1", "SDB");
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "C", "R", RCPMAccountNo2, TranAmt, "费用支出冲销", "", 2, 2, "1", "SDB");
					
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "D", "R", RCPMAccountNo1, TranAmt, "费用支出冲销", "RCPM15", 4, 1, "", "PAB");
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "C", "R", RCPMAccountNo, TranAmt, "费用支出冲销", "RCPM15", 4, 2, "", "PAB");
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "D", "R", RCPMAccountNo, TranAmt, "费用支出冲销", "RCPM15", 4, 3, "", "PAB");
					setCoreDetial(pstmt2, sSeqNo, "1", sDate, currency, "C", "R", deductcardorcoaustno, TranAmt, "费用支出冲销", "RCPM15", 4, 4, "", "PAB");
				}
			}
			else
			{
				// The income reversal runs the other way from the "P" case: it debits the deduct
				// account and credits accno, with Tran_Type_Sdb "2".
				setCoreDetial(pstmt2, sSeqNo, sPurposeType, sDate, currency, "D", "R", deductcardorcoaustno, TranAmt, "费用收入冲销", "", 2, 1, "2", "SDB");
				setCoreDetial(pstmt2, sSeqNo, sPurposeType, sDate, currency, "C", "R", accno, TranAmt, "费用收入冲销", "", 2, 2, "2", "SDB");
			}
			// If the flag is "P" and neither bank-flag pair matches, no row was added and the
			// batch writes nothing before the commit.
			pstmt2.executeBatch();
			pstmt2.close();
			conn.commit();
			Sqlca.disConnect();
		}
		catch(Exception e)
		{
			// The connection is released on failure as well; no commit is issued on this path.
			Sqlca.disConnect();
			throw e;
		}
		
	}
	/**
	 * Uses the caller's connection for both the business date and the posting, and neither commits
	 * nor closes it.
	 */
	public void HandTransScheduler(LoanObject loan,Connection conn) throws Exception{
		String sDate = SystemConfig.getBusinessDate(conn);
		AcctFeeDetail acct = (AcctFeeDetail)loan;
		
		TransFareSWRush trans=new TransFareSWRush();
		trans.transFeeRush(acct,sDate,conn);
	}
	/**
	 * Returns the first column of the first row, or null when the query finds nothing; the
	 * statement and result set are closed even when the read throws.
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
	 * Binds one row's fourteen values in the column order of the insert and queues it with
	 * addBatch. Nothing reaches the table until the caller runs executeBatch.
	 */
	private void setCoreDetial(PreparedStatement pstmt2,String sSeqNo,String trantype,String sDate,String currency,String sFlag,
			String sRedFlag,String AcctNo,double TranAmt,String sRemark1,String sRemark2,int num,int serialno,String sTranTypeSdb,String sBankFlag) throws Exception{
		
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
		pstmt2.setInt(11, num);
		pstmt2.setInt(12, serialno);
		pstmt2.setString(13,sTranTypeSdb);
		pstmt2.setString(14,sBankFlag);
		pstmt2.addBatch();
	}
}
