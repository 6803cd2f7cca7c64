/*
 * Writes the reversal entries for a repayment of overdue principal into ENTRY_ARRAY_400. It clears
 * earlier rows for the bill's transaction serial and batches one debit to normal principal and one
 * credit to overdue principal, both for the actual overdue principal. It then stamps the entry
 * count on both rows and commits. ReadyEntryData reads the business date itself, so it does not
 * depend on HandTransScheduler running first.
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

public class RushXYKCDRepaymentAcc extends WriteAccount{
	private int entryNum = 0;
	private int icsNum = 0; // ICS通道传输条数

	private String deductDate = "";

	@Override
	public void ReadyEntryData(LoanObject lo) throws Exception {
		BackBill bb = (BackBill) lo;
		Transaction sqlca=StringTools.getSqlca();
		Connection conn=sqlca.conn;
		String sTransSerialNo = bb.getTransSerialNo();
		try {
			deductDate = SystemConfig.getBusinessDate(conn);
			String ccy = bb.getCurrency();
			// The internal accounts come from the bill's own org ID, not from a loaded loan
			// balance.
			String brID = bb.getOrgID();
			// 内部科目
			String overCorpAcct = OrgInfoConfig.getAccountNo(brID, "4040203", bb.getCurrency(),"10"); // 逾期本金
			String NormalCorpAcc = OrgInfoConfig.getCreditAccNo(brID, "4080501", ccy, "60");//正常本金
			// 删除旧的未发送信息
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			ps = conn
					.prepareStatement(
							" insert into ENTRY_ARRAY_400("
									+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag) "
									+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			entryNum = 0;
			double overCorp = 0;
			
			//冲还款
			overCorp = Math.abs(bb.getActualOverdueCorp());
			setPS(ps, sTransSerialNo, deductDate, ccy, "D", "R", NormalCorpAcc, overCorp, "冲还款", "A016");
			setPS(ps, sTransSerialNo, deductDate, ccy, "C", "R", overCorpAcct, overCorp, "冲还款", "A016");

			ps.executeBatch();
			ps.close();
			// Both rows get Entry_Num '2' and Entry_Num_Ics '0', because nothing here changes
			// icsNum.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + entryNum + "',Entry_Num_Ics='" + icsNum + "' " + "where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			
			this.entryNum = 0;
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}

	}

	private void setPS(PreparedStatement ps, String sTransSerialNo, String deductDate, String ccy, String drcr,
			String redflag, String acct, double amt, String remark, String remark2) throws Exception {
		// Numbers rows from 1. Column 11 stays empty until the count update, and column 13 is
		// BankFlag "PAB"; this insert has no KH column.
		entryNum++;
		ps.setString(1, sTransSerialNo);
		ps.setString(2, "1");
		ps.setString(3, deductDate);
		ps.setString(4, ccy);
		ps.setString(5, drcr);
		ps.setString(6, redflag);
		ps.setString(7, acct);
		ps.setDouble(8, amt);
		ps.setString(9, remark);
		ps.setString(10, remark2);
		ps.setString(11, "");
		ps.setInt(12, entryNum);
		ps.setString(13, "PAB");
		ps.addBatch();
	}

	@Override
	public void HandTransScheduler(LoanObject lo, Connection conn) throws Exception {
		
		// Stores the business date and runs the scheduler with code "5002" and the bill number.
		this.deductDate = SystemConfig.getBusinessDate(conn);
		BackBill bb = (BackBill) lo;

		TransScheduler Scheduler = new TransScheduler(conn);
		Scheduler.HandTransScheduler("5002", bb.getBillNo(), this.deductDate);

	}

}
