/*
 * Posts one fixed pair of double-entry movements for a bail amount. getXX builds a LoanBalance
 * from the amount, a serial number and a hard-coded org ID, asks TransactionScheduale for the
 * handler registered under "XXBF", and runs HandTransScheduler, ReadyEntryData and
 * EntryImmediately on it in that order, returning what EntryImmediately gives back. ReadyEntryData
 * in this class rewrites the ENTRY_ARRAY_400 rows for the serial number as four entries. It then
 * stamps every row with the per-flag entry counts held in FcrNum and IcsNum, commits and
 * disconnects.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TransXXBF extends WriteAccount{
	
	//生成流水号序号
	private int FcrNum = 0;
	/**
	 * FcrNum and IcsNum count the PAB and SDB rows batched by setFcrPS and setIcsPS. Each
	 * increment becomes that row's Entry_Serial_No, and the final values are written back as
	 * totals.
	 */
	private int IcsNum = 0;
	
	//返回数据
	CompositeData compositeData = null;
	
	public CompositeData getXX(double bailSum,String putOutNo,Transaction sqlca) throws Exception
	{
		//获取系统的营业日期
		String businessDate = SystemConfig.getBusinessDate(sqlca.conn);
		
		//新建对象，用于把值传过来
		LoanBalance loanBalance = new LoanBalance();
		// The serial number is built from the business date, the putOutNo and fixed keys, and is
		// passed to EntryImmediately, so that call reads the rows stored under it.
		String SeqNo = DBTransSerialNo.getTransRelative(businessDate, "BackBill", "XXBF", businessDate, putOutNo, "PAB");
		loanBalance.setTransSerialNo(SeqNo);
		loanBalance.setBailSum(bailSum);
		loanBalance.setOrgID("100110101");
		
		//取"XXBF"对应的记账处理类
		IWriteAccount write = TransactionScheduale.getIWriteAccount("XXBF");
		// The handler receives the caller's connection, while ReadyEntryData in this class opens
		// its own Transaction through StringTools.getSqlca.
		write.HandTransScheduler(loanBalance, sqlca.conn);
		//把数据放入相应的表
		write.ReadyEntryData(loanBalance);
		
		//立即记账并取得返回数据
		compositeData = write.EntryImmediately(SeqNo, loanBalance.getOrgID(),putOutNo);
		
		return compositeData;
	}
	
	/**
	 * 准备分录数据
	 * @param writeObject		实体Bean
	 * @throws Exception
	 */
	public void ReadyEntryData(LoanObject writeObject) throws Exception {
		
		LoanBalance LoanBalance = (LoanBalance)writeObject;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String businessDate = SystemConfig.getBusinessDate(conn);
		double bailSum = LoanBalance.getBailSum();
		String transSerialNo = LoanBalance.getTransSerialNo();
		try {
			String ccy ="RMB";
			// The two PAB accounts (debit at org "1", credit at the loan's org) and the two SDB
			// accounts (debit at the loan's org, credit at org "1") each take the same bailSum, so
			// each flag's rows balance.
			String FcrDrAccountNo = OrgInfoConfig.getAccountNo("1", "2620017", ccy, "140");
			String IcsCrAccountNo = OrgInfoConfig.getAccountNo("1", "2620018", ccy, "150");
			String FcrCrAccountNo = OrgInfoConfig.getAccountNo(LoanBalance.getOrgID(), "0000012", ccy, "12");
			String IcsDrAccountNo = OrgInfoConfig.getAccountNo(LoanBalance.getOrgID(), "0000013", ccy, "13");
			
			// Removing earlier rows for this serial number first means running it again replaces
			// the entries instead of duplicating them.
			PreparedStatement ps0 = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps0.setString(1, transSerialNo);
			ps0.execute();
			ps0.close();
			
			PreparedStatement ps1 = conn.prepareStatement(" insert into ENTRY_ARRAY_400( " +
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt" +
					",Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag)  " +
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
				// Each setter binds all 14 parameters before addBatch, so no value carries over
				// between rows. After these four calls FcrNum and IcsNum are both 2, and the
				// Entry_Serial_No values run 1,2 for PAB and 1,2 for SDB.
				setFcrPS(ps1,transSerialNo, "2", businessDate, ccy, "D","B", FcrDrAccountNo, bailSum,"还款", "RCPM03", 0);
				setFcrPS(ps1,transSerialNo, "2", businessDate, ccy, "C","B", FcrCrAccountNo, bailSum,"还款", "RCPM03", 0);
				setIcsPS(ps1,transSerialNo, "", businessDate, ccy, "D","B", IcsDrAccountNo, bailSum,"还款", "", 0,"2");
				setIcsPS(ps1,transSerialNo, "", businessDate, ccy, "C","B", IcsCrAccountNo, bailSum,"还款", "", 0,"2");
				ps1.executeBatch();
				ps1.close();
			//更新条目序号
			PreparedStatement ps4 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + FcrNum + "'" +
					",Entry_Num_Ics='" + IcsNum + "'" +
					" where seq_no = ? ");
			// Every row of the serial number gets Entry_Num 2 and Entry_Num_Ics 2 here, replacing
			// the 0 bound at insert.
			ps4.setString(1, transSerialNo);
			ps4.execute();
			ps4.close();
			// The counters are zeroed so the next call on this instance numbers from 1 again.
			FcrNum = 0;
			IcsNum = 0;
			conn.commit();
			Sqlca.disConnect();
		} catch (Exception e) {
			// The connection is released on failure too, and the exception is rethrown unchanged
			// to the caller.
			Sqlca.disConnect();
			throw e;
		}
		
	}
	/**
	 * Adds one PAB row: Tran_Type_Sdb is bound as an empty string, and the row's serial is the
	 * counter value after increment.
	 */
	private void setFcrPS(PreparedStatement ps,String SeqNo,String tranType,String accDate,
			String currency,String DrCrFlag,String reverse,String AccountNo,double tranSum,String RemarkA,String RemarkB,int EntryNum) throws Exception
	{

		FcrNum++;
		
		ps.setString(1, SeqNo);
		ps.setString(2, tranType);
		ps.setString(3, accDate);
		ps.setString(4, currency);//ccy
		ps.setString(5, DrCrFlag);//Dr_Cr_Flag=借贷标志
		ps.setString(6, reverse);//Red_Flag=冲账标志
		ps.setString(7, AccountNo);//card_or_acct_no=账号
		ps.setDouble(8, tranSum);//Tran_Amt=交易发生额
		ps.setString(9, RemarkA);//Remark1=账务描述
		ps.setString(10, RemarkB);//Remark2=交易描述
		ps.setInt(11, EntryNum);//Entry_Num=条目记录号
		ps.setString(12, String.valueOf(FcrNum));//条目记录序号
		ps.setString(13, "");//Tran_Type_Sdb 串联交易类型
		ps.setString(14, "PAB");//BankFlag

		ps.addBatch();
	}
	
	/**
	 * Same as setFcrPS, except that it uses IcsNum, BankFlag "SDB" and the caller's sdbValue for
	 * Tran_Type_Sdb.
	 */
	private void setIcsPS(PreparedStatement ps,String SeqNo,String tranType,String accDate,
			String currency,String DrCrFlag,String reverse,String AccountNo,double tranSum,String RemarkA,String RemarkB,int EntryNum,String sdbValue) throws Exception
	{

		IcsNum++;
		
		ps.setString(1, SeqNo);
		ps.setString(2, tranType);
		ps.setString(3, accDate);
		ps.setString(4, currency);//ccy
		ps.setString(5, DrCrFlag);//Dr_Cr_Flag=借贷标志
		ps.setString(6, reverse);//Red_Flag=冲账标志
		ps.setString(7, AccountNo);//card_or_acct_no=账号
		ps.setDouble(8, tranSum);//Tran_Amt=交易发生额
		ps.setString(9, RemarkA);//Remark1=账务描述
		ps.setString(10, RemarkB);//Remark2=交易描述
		ps.setInt(11, EntryNum);//Entry_Num=条目记录号
		ps.setString(12, String.valueOf(IcsNum));//条目记录序号
		ps.setString(13, sdbValue);//Tran_Type_Sdb 串联交易类型
		ps.setString(14, "SDB");//BankFlag

		ps.addBatch();
	}


	/**
	 * No preparation step is done for this transaction.
	 */
	public void HandTransScheduler(LoanObject writeObject, Connection conn) throws Exception {
	}
}
