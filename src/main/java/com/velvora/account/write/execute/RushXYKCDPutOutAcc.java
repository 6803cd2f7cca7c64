/*
 * Writes reversal ("R") ledger entries for a loan put-out into ENTRY_ARRAY_400, keyed by the
 * bill's transaction serial number. HandTransScheduler must run before ReadyEntryData, because it
 * stores the business date in deductDate, and every inserted row uses deductDate as its
 * transaction date. ReadyEntryData first clears earlier rows for the serial. It then batches
 * debit/credit pairs for qualifying payout accounts, the overdue principal, and the contract's
 * commission and rebate fees. Finally it stamps the total entry count on every row and commits.
 * The setPS helper binds one row and numbers it through the shared entryNum counter.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RushXYKCDPutOutAcc extends WriteAccount{
	/**
	 * Counts the rows batched in one ReadyEntryData call. setPS uses it as each row's
	 * Entry_Serial_No, and its final value goes into Entry_Num on all rows.
	 */
	private int entryNum = 0;
	/**
	 * Nothing in this class changes this counter, so the closing update writes 0 to Entry_Num_Ics.
	 */
	private int icsNum = 0; // ICS通道传输条数

	private String deductDate = "";

	@Override
	public void ReadyEntryData(LoanObject lo) throws Exception {
		BackBill bb = (BackBill) lo;
		Transaction sqlca=StringTools.getSqlca();
		Connection conn=sqlca.conn;
		String sTransSerialNo = bb.getTransSerialNo();
		try {
			String ccy = bb.getCurrency();
			// 初始化借据信息
			LoanBalance loanBalance = new LoanBalance();
			// Loads the loan balance for the put-out number over the same connection. Its org ID
			// selects the internal accounts, and its contract serial number drives the fee lookup
			// further down.
			loanBalance.SetLoanBalance(bb.getPutOutNo(), conn);
			String brID = loanBalance.getOrgID();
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
									+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,KH,BankFlag) "
									+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Reset here so numbering starts at 1 for each serial.
			entryNum = 0;
			String accountType = "";
			String inCcy = "";
			String inAcc = "";
			String outCcy = "";
			String outAcc = "";
			double amt = 0;
			double overCorp = 0;
			double comFee = 0; // 佣费
			double backFee = 0; // 返利费

			PreparedStatement get_sgta = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			get_sgta.setString(1, bb.getPutOutNo());
			ResultSet get_sgta_rs = get_sgta.executeQuery();
			// A row produces entries only when AccountInFlag and AccountOutFlag are both "1" and
			// AccountType is "03". Each such row debits the out account and credits the in account
			// for Sum, in the row's own currency, not the bill's.
			while (get_sgta_rs.next()) {
				accountType = get_sgta_rs.getString("AccountType");
				inCcy = get_sgta_rs.getString("Currency");
				inAcc = get_sgta_rs.getString("AccountInNo");
				outAcc = get_sgta_rs.getString("AccountOutNo");
				amt = get_sgta_rs.getDouble("Sum");
				String inFlag = DataConvert.toString(get_sgta_rs.getString("AccountInFlag"));
				String outFlag = DataConvert.toString(get_sgta_rs.getString("AccountOutFlag"));
				String serNo = DataConvert.toString(get_sgta_rs.getString("SerialNo"));
				if (inFlag.equals("1") && outFlag.equals("1") && accountType.equals("03")) {
					// 放款账号
					if (serNo.startsWith("KH")) {
						setPS(ps, sTransSerialNo, deductDate, inCcy, "D", "R", outAcc, amt, "转账", "A016", "Y");
						setPS(ps, sTransSerialNo, deductDate, inCcy, "C", "R", inAcc, amt, "转账", "A016", "Y");
					} else {
						setPS(ps, sTransSerialNo, deductDate, inCcy, "D", "R", outAcc, amt, "转账", "A016", "");
						setPS(ps, sTransSerialNo, deductDate, inCcy, "C", "R", inAcc, amt, "转账", "A016", "");
					}
				}
			}

			PreparedStatement ps_bc = conn
					.prepareStatement(" select COMMISSIONFEE,BACKFEE  from BUSINESS_CONTRACT where SerialNo = ? ");
			ps_bc.setString(1, loanBalance.getContractSerialNo());
			ResultSet bc_rs = ps_bc.executeQuery();
			// If the contract has no row, both fees stay 0 and the two fee reversals below are
			// skipped.
			if (bc_rs.next()) {
				comFee = bc_rs.getDouble("COMMISSIONFEE");
				backFee = bc_rs.getDouble("BACKFEE");
			}
			ps_bc.close();
			bc_rs.close();
			
			//冲放款
			overCorp = Math.abs(bb.getPayOverdueCorp());
			setPS(ps, sTransSerialNo, deductDate, ccy, "D", "R", overCorpAcct, overCorp, "冲放款", "A016", "");
			setPS(ps, sTransSerialNo, deductDate, ccy, "C", "R", NormalCorpAcc, overCorp, "冲放款", "A016", "");
		
			// 冲回佣费
			if (comFee > 0) {
				setPS(ps, sTransSerialNo, deductDate, ccy, "D", "R", NormalCorpAcc, Math.abs(comFee), "冲回佣费", "A016", "");
				setPS(ps, sTransSerialNo, deductDate, ccy, "C", "R", overCorpAcct, Math.abs(comFee), "冲回佣费", "A016", "");
			}
			//冲返利费
			if(backFee > 0){
				setPS(ps, sTransSerialNo, deductDate, ccy, "D", "R", overCorpAcct, Math.abs(backFee), "冲返利费", "A016", "");
				setPS(ps, sTransSerialNo, deductDate, ccy, "C", "R", NormalCorpAcc, Math.abs(backFee), "冲返利费", "A016", "");
			}
			
			// Example: one qualifying payout row, commission 50 and rebate 0 give 2+2+2 = 6 rows,
			// with Entry_Serial_No 1 to 6. The update below then writes Entry_Num '6' to all six
			// rows.
			ps.executeBatch();
			get_sgta_rs.close();
			get_sgta.close();
			ps.close();
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + entryNum
					+ "',Entry_Num_Ics='" + icsNum + "' " + "where seq_no = ? ");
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
			String redflag, String acct, double amt, String remark, String remark2,String KH) throws Exception {
		// Increments before binding, so the first row gets 1.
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
		// Entry_Num is bound empty here and filled in by the update after the batch, once the
		// total is known.
		ps.setString(11, "");
		ps.setInt(12, entryNum);
		ps.setString(13, KH);
		ps.setString(14, "PAB");
		ps.addBatch();
	}

	@Override
	public void HandTransScheduler(LoanObject lo, Connection conn) throws Exception {
		BackBill bb = (BackBill) lo;

		// ReadyEntryData reads this stored date for its rows. The scheduler then runs with code
		// "5001" and the bill number.
		this.deductDate = SystemConfig.getBusinessDate(conn);

		TransScheduler Scheduler = new TransScheduler(conn);
		Scheduler.HandTransScheduler("5001", bb.getBillNo(), this.deductDate);

	}
	
}
