/*
 * Books a transfer of a given sum from an account chosen by the deposit bank flag through internal
 * accounts, under the fixed org 200690. getTrans builds a LoanBalance that carries a newly
 * generated transaction serial, the amount and the flag. It then drives the writer registered
 * under "SHFQ" through HandTransScheduler, ReadyEntryData and EntryImmediately, in that order, and
 * returns the posting result. ReadyEntryData writes six rows for the serial: four with BankFlag
 * "SDB", counted by icsNum, and two with BankFlag "PAB", counted by fcrNum. Each group is numbered
 * from 1, and HandTransScheduler here does nothing.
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

public class SHTrans419 extends WriteAccount{

	/**
	 * Counts the "PAB" rows; its final value is written to Entry_Num on every row of the serial.
	 */
	private int fcrNum = 0;
	/**
	 * Counts the "SDB" rows; its final value is written to Entry_Num_Ics.
	 */
	private int icsNum = 0;
	/**
	 * Holds the result of the most recent getTrans call.
	 */
	CompositeData compositeData = null;

	/**
	 * 上海419转账
	 */
	public CompositeData getTrans(double bailSum, String deductBankFlag,
			String deductDate, Connection conn) throws Exception {

		String businessDate = SystemConfig.getBusinessDate(conn);
		// The business date without slashes becomes part of the serial key, after "SHFQ" and the
		// bank flag. The caller's deductDate is passed on separately.
		String deductDate2 = businessDate.replaceAll("/", "");

		LoanBalance lb = new LoanBalance();

        //tansRelative 转账流水
		String tansRelative = DBTransSerialNo.getTransRelative("SHFQ"
				+ deductBankFlag + deductDate2, "BackBill", "SHFQ", businessDate, deductDate, "PAB");

		lb.setTransSerialNo(tansRelative);
		// 转账金额
		lb.setBailSum(bailSum);
		// 传入存管银行标识
		lb.setDeductBankFlag(deductBankFlag);
		// 上海419转账OrgID写死为200690
		lb.setOrgID("200690");

		// The writer is looked up by code, so the three calls below run on whatever class is
		// registered under "SHFQ". ReadyEntryData writes the rows for the serial before
		// EntryImmediately is asked to post that serial.
		IWriteAccount iw = TransactionScheduale.getIWriteAccount("SHFQ");
		// 记账交易的调度过程
		iw.HandTransScheduler(lb, conn);
		// 记账数据的准备工作-账户信息
		iw.ReadyEntryData(lb);
		// 进行记账操作,并且规定立即进行处理
		this.compositeData = iw.EntryImmediately(tansRelative, lb
				.getOrgID(), deductDate);

		return compositeData;
	}

	/**
	 * Reads the amount, bank flag, org ID and serial from the LoanBalance built in getTrans and
	 * batches the six entry rows for that serial. The business date is the transaction date, and
	 * the currency is fixed as "RMB".
	 */
	@SuppressWarnings("resource")
	@Override
	public void ReadyEntryData(LoanObject lo) throws Exception {
		LoanBalance loanBalance = (LoanBalance) lo;
		Transaction sqlca=StringTools.getSqlca();
		Connection conn=sqlca.conn;
		// 取业务日期
		String deductDate = SystemConfig.getBusinessDate(conn);

		double bailSum = loanBalance.getBailSum();// 转账金额

		String sTransSerialNo = loanBalance.getTransSerialNo();
		try {
			String ccy = "RMB";
			// 货币
			String outCcy = "";
			// 转出账号
			String outAcc = "";
			// 上海419转账OrgID写死为200690
			if ("CTOB".equals(loanBalance.getDeductBankFlag())) {
				outAcc = OrgInfoConfig.getAccountNo("200690", "0000088",
						ccy, "88");
			} else if ("ZTOB".equals(loanBalance.getDeductBankFlag())) {
				outAcc = OrgInfoConfig.getAccountNo("200690", "0000089",
						ccy, "89");
			} else {
				throw new Exception("传入的账户有问题，请确认");
			}
			// 内部科目
			String NormalCorpAcc = OrgInfoConfig.getAccountNo("1",
					"2620017", ccy, "140");
			String NormalCorpAcc1 = OrgInfoConfig.getAccountNo("1",
					"2620018", ccy, "150");
			String overCorpAcct = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(),
					"0000012", ccy, "12");
			String overCorpAcct1 = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(),
					"0000013", ccy, "13");

			// 删除旧的未发送信息
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			ps = conn
					.prepareStatement(" insert into ENTRY_ARRAY_400("
							+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "
							+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			// The four "SDB" rows move the amount from the out account to NormalCorpAcc1 and then
			// on to overCorpAcct1. Example: a bailSum of 1000 gives four rows of 1000, and icsNum
			// ends at 4.
			setIcsPS(ps, sTransSerialNo, "", deductDate, ccy, "D", "B",
					outAcc, bailSum, "上海419转账", "", 0, "2");
			setIcsPS(ps, sTransSerialNo, "", deductDate, ccy, "C", "B",
					NormalCorpAcc1, bailSum, "上海419转账", "", 0, "2");

			setIcsPS(ps, sTransSerialNo, "", deductDate, ccy, "D", "B",
					NormalCorpAcc1, bailSum, "上海419转账", "", 0, "2");
			setIcsPS(ps, sTransSerialNo, "", deductDate, ccy, "C", "B",
					overCorpAcct1, bailSum, "上海419转账", "", 0, "2");

			// The two "PAB" rows debit overCorpAcct and credit NormalCorpAcc, with account type
			// "2" and Remark2 "RCPM03". fcrNum ends at 2.
			setFcrPS(ps, sTransSerialNo, "2", deductDate, ccy, "D", "B",
					overCorpAcct, bailSum, "上海419转账", "RCPM03", 0);
			setFcrPS(ps, sTransSerialNo, "2", deductDate, ccy, "C", "B",
					NormalCorpAcc, bailSum, "上海419转账", "RCPM03", 0);

			ps.executeBatch();
			ps.close();
			// All six rows get Entry_Num '2' and Entry_Num_Ics '4'.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + fcrNum
					+ "',Entry_Num_Ics='" + icsNum + "' " + "where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			// Both counters are reset so the next call on the same instance numbers from 1.
			this.fcrNum = 0;
			this.icsNum = 0;
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}
	}

	private void setFcrPS(PreparedStatement ps, String sTransSerialNo, String acType,
			String deductDate, String ccy, String drcr, String redFlag, String acct, double amt,
			String remark, String remark2, int StatementNo) throws Exception {
		this.fcrNum++;
		ps.setString(1, sTransSerialNo);
		ps.setString(2, acType);
		ps.setString(3, deductDate);
		ps.setString(4, ccy);
		ps.setString(5, drcr);
		ps.setString(6, redFlag);
		ps.setString(7, acct);
		ps.setDouble(8, amt);
		ps.setString(9, remark);
		ps.setString(10, remark2);
		ps.setInt(11, StatementNo);
		// Entry_Serial_No is bound as a string. Column 11 takes StatementNo, which every call here
		// passes as 0, until the count update overwrites it.
		ps.setString(12, fcrNum + "");
		ps.setString(13, "");// FCR 没有交易子码 传空即可
		ps.setString(14, "PAB");
		ps.addBatch();
	}

	private void setIcsPS(PreparedStatement ps, String sTransSerialNo, String acType,
			String deductDate, String ccy, String drcr, String redFlag, String acct, double amt,
			String remark, String remark2, int StatementNo, String tranTypeSdb) throws Exception {
		this.icsNum++;
		ps.setString(1, sTransSerialNo);// 交易流水号
		ps.setString(2, acType);// 帐户分类
		ps.setString(3, deductDate);// 交易日期
		ps.setString(4, ccy);// 币种
		ps.setString(5, drcr);// 借贷方向
		ps.setString(6, redFlag);// 冲正标志
		ps.setString(7, acct);// 账号或卡号
		ps.setDouble(8, amt);// 交易金额
		ps.setString(9, remark);// 摘要1
		ps.setString(10, remark2);// 摘要2
		ps.setInt(11, StatementNo);
		// Tran_Type_Sdb comes from the caller, and every call here passes "2".
		ps.setString(12, icsNum + "");
		ps.setString(13, tranTypeSdb);
		ps.setString(14, "SDB");// 银行标识
		ps.addBatch();
	}

	/**
	 * This writer has no scheduling step.
	 */
	@Override
	public void HandTransScheduler(LoanObject lo, Connection conn) throws Exception {
	}

}
