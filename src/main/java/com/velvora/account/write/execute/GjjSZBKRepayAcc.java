/*
 * Posts a repayment bill as one debit and one credit entry row, then registers it with the
 * scheduler. ReadyEntryData replaces the ENTRY_ARRAY_400 rows for the bill's serial number with a
 * debit row on an account looked up for org 200580 and a credit row on the bill org's account.
 * Both rows carry PayOverdueCorp. It then writes the row counts back and commits.
 * HandTransScheduler registers scheduler code 2022 for every bill and marks Back_Bill as posted on
 * the caller's connection.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * @模块功能: 公积金还款账务写入操作.<br/>
 */
public class GjjSZBKRepayAcc extends WriteAccount {
		
	/**
	 *FCR/ICS分录流水序号
	 */
	private int FcrNum=0;
	/**
	 * Row counters incremented by the helpers and written back as Entry_Num and Entry_Num_Ics.
	 */
	private int IcsNum=0;
	
	@Override
	public void ReadyEntryData(LoanObject billObj) throws Exception {

		BackBill bill = (BackBill)billObj;		
		// Own connection, committed and disconnected here; the catch disconnects without commit
		// and rethrows.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String SeqNo = bill.getTransSerialNo();
		
		try{			
			String TranDate = SystemConfig.getBusinessDate(conn);
			String Currency = bill.getCurrency();
			String AcctNo = bill.getDeductAccNo();			
			String OrgID = bill.getOrgID();
			
			//需要删除ENTRY_ARRAY_400中的数据，选择性删除。
			String sSql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// Clearing rows for this serial number first keeps a rerun from adding a second set of
			// entries.
			PreparedStatement pps = conn.prepareStatement(sSql);
			pps.setString(1, SeqNo);
			pps.execute();
			pps.close();
			
			//将会计分录数据拆入到ENTRY_ARRAY_400表，每条分录一条数据，借方与贷方分别拆入
			String into ="insert" +
					" into ENTRY_ARRAY_400( " +
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag," +
					"card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag"+
					")" +
					"  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement pre = conn.prepareStatement(into);
			
			// Reset before building rows, since the catch path leaves the counters as they were.
			FcrNum=0;
			IcsNum=0;
			
			double dbPayOverdueCorp = bill.getPayOverdueCorp();
			// Both account lookups use the bill's currency; the debit side is fixed to org 200580,
			// the credit side follows the bill's org.
			String sSZBKNO_D = OrgInfoConfig.getAccountNo("200580","0000091",Currency,"91");
			String sSZBKNO_C = OrgInfoConfig.getAccountNo(OrgID,"0000011",Currency,"11");
						
			// Debit and credit carry the same amount, so the pair balances; IcsNum becomes 1 and
			// then 2, giving Entry_Serial_No "1" and "2".
			setIcsPS(pre, SeqNo, "", TranDate, Currency, "D","B", sSZBKNO_D, dbPayOverdueCorp,"公积金还款","RCPM03",0,"2");
			setIcsPS(pre, SeqNo, "", TranDate, Currency, "C","B", sSZBKNO_C, dbPayOverdueCorp,"公积金还款","RCPM03",0,"2");
			
			pre.executeBatch();
			pre.close();
			
			//回写ENTRY_ARRAY_400中FCR与ICS的分录条数
			PreparedStatement ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"'" +
					" where seq_no = ? ");
			// With FcrNum at 0 and IcsNum at 2, both rows end with Entry_Num 0 and Entry_Num_Ics
			// 2.
			ps.setString(1, SeqNo);
			ps.execute();
			ps.close();			
			
			FcrNum=0;
			IcsNum=0;
			
			conn.commit();
			sqlca.disConnect();
			
		}catch(Exception e){
			sqlca.disConnect();
			throw e;
		}		

	}

	@Override
	public void HandTransScheduler(LoanObject billObj, Connection conn) throws Exception {
		BackBill bill = (BackBill)billObj;		
		
		// Runs on the caller's connection without committing; the scheduler entry is registered
		// before Back_Bill gets status '1', the serial number and the business date.
		TransScheduler ts = new TransScheduler(conn);
		ts.HandTransScheduler("2022",bill.getBillNo(),SystemConfig.getBusinessDate(conn));
		
		String sql = "update Back_Bill set SerialNo=?,BillStatus  = '1',AccDate = ? where BillNo=? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, bill.getTransSerialNo());
		ps.setString(2, SystemConfig.getBusinessDate(conn));
		ps.setString(3, bill.getBillNo());
		ps.execute();
		ps.close();
		
	}
	
	private void setFcrPS(PreparedStatement ps,
			String serialNo,String tranType,String tranDate,
			String ccy,String drcrFlag,String redFlag,
			String cardOrAcctNo,double tranAmt,
			String remark1,String remark2,int entryNum
		)throws Exception{
		FcrNum++;
		
		ps.setString(1,serialNo);
		ps.setString(2,tranType);
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcrFlag);
		ps.setString(6,redFlag);
		ps.setString(7,cardOrAcctNo);
		ps.setDouble(8,tranAmt);
		ps.setString(9, remark1);
		ps.setString(10,remark2);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		
		ps.addBatch();
	}
	
	
	/**
	 * Binds the 14 insert parameters in column order with the incremented IcsNum as
	 * Entry_Serial_No and a fixed bank flag, then adds one batch row.
	 */
	private void setIcsPS(PreparedStatement ps,
			String serialNo,String tranType,String tranDate,
			String ccy,String drcrFlag,String redFlag,
			String cardOrAcctNo,double tranAmt,
			String remark1,String remark2,int entryNum,
			String tranTypeSdb
		)throws Exception{
		IcsNum++;
		
		ps.setString(1,serialNo);
		ps.setString(2,tranType);
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcrFlag);
		ps.setString(6,redFlag);
		ps.setString(7,cardOrAcctNo);
		ps.setDouble(8,tranAmt);
		ps.setString(9, remark1);
		ps.setString(10,remark2);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13,tranTypeSdb);
		ps.setString(14, "SDB");

		ps.addBatch();
	}

}
