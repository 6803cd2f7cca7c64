/*
 * Handles a loan transfer payment in two separate calls. HandTransScheduler posts the accounting
 * through DealTransferLoan on the caller's connection. ReadyEntryData writes one debit and one
 * credit row into ENTRY_ARRAY_400 on its own connection. Both rows are keyed by the loan's
 * transfer serial number. Rows already stored under that key are deleted first, so a rerun
 * replaces them instead of adding to them.
 */
package com.velvora.account.transfer;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * @describe 贷款转让支付 可以直接生成ENTRY表
 */
public class DealTransferPay extends WriteAccount {

	/**
	 * ICS数量序号
	 */
	private int IcsNum = 0;
	
	
	/**
	 * Both counters start at zero so row numbering begins at 1 on the first ReadyEntryData call.
	 */
	public DealTransferPay() {
		super();
		IcsNum = 0;
		FcrNum = 0;
	}

	/**
	 * Written into Entry_Num by the count update and reset to zero together with IcsNum.
	 */
	private int FcrNum = 0;


	/**
	 * 账务处理
	 * @throws Exception 
	 */
	public void HandTransScheduler(LoanObject obj,Connection conn) throws Exception {
		// obj must be a LoanBalance or the cast throws ClassCastException before any posting.
		DealTransferLoan cp = new DealTransferLoan();
		cp.transferLoan((LoanBalance) obj,conn);
	}
	
	/**
	 * 生成ENTRY表
	 *
	 */
	public void ReadyEntryData(LoanObject obj) throws Exception {
		
		LoanBalance objLoanBalance = (LoanBalance)obj;
		
		// Uses a connection separate from HandTransScheduler's; this method commits and
		// disconnects it.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		//逻辑序号
		String Seq_No = objLoanBalance.getTransSerialNo();
		PreparedStatement psRtn;
		try {
			//业务日期
			String sBusinessDate = SystemConfig.getBusinessDate(conn);
			//业务币种
			String sCurrency = objLoanBalance.getCurrency();
			//银行端转出账号
			String sTransferBankAccountIn = objLoanBalance.getTransferBankAccountIn();
			//银行端转出网点
			String sTransferOrgID = objLoanBalance.getTransferOrgID();
			//贷款所在的机构号
			String sOrgID = objLoanBalance.getOrgID();
			//转贷款余额在FCR测的会计科目
			String sTransferBalanceSubject = "0000011";
			// The credit-side account is looked up by loan org, fixed subject, currency and type
			// "11".
			String sTransferBalanceAccount = OrgInfoConfig.getAccountNo(sOrgID, sTransferBalanceSubject, sCurrency, "11");
			//先判断ENTRY当中是否有数据
			psRtn = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			psRtn.setString(1, Seq_No);
			psRtn.execute();
			psRtn.close();
			
			// The 15 placeholders follow the column order setIcsPS binds.
			psRtn = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,Tran_Org) "+
										" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			//借贷方记账都在这个地方处理，ICS处理时只用一笔借，一笔贷的方式处理
			IcsNum = 0;
			
			//银行端要系统贷方金额
			setIcsPS(psRtn,Seq_No, "4", sBusinessDate, objLoanBalance.getCurrency(), "D", "B", sTransferBankAccountIn, objLoanBalance.getNormalBalance()+objLoanBalance.getOverDueBalance(), "贷款转让", "RCPM03", 0, "3", sTransferOrgID);
			//账户余额入running账
			setIcsPS(psRtn,Seq_No, "4", sBusinessDate, objLoanBalance.getCurrency(), "C", "B", sTransferBalanceAccount, objLoanBalance.getNormalBalance()+objLoanBalance.getOverDueBalance(), "贷款转让", "RCPM03", 0, "3", sOrgID);
			
			// Sends the pair. Both rows carry normal + overdue balance; for example, 1000 is
			// debited to the transfer bank account and 1000 credited to the balance account.
			// IcsNum is 2 at this point.
			psRtn.executeBatch();
			psRtn.close();
			//修改分录数目
			psRtn =  conn.prepareStatement( (" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"' where seq_no = ? ") );
			psRtn.setString(1, Seq_No);
			psRtn.execute();
			psRtn.close();
			
			IcsNum = 0;
			FcrNum = 0;
			//提交
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// Releases the connection before rethrowing; commit is only reached on the success
			// path.
			sqlca.disConnect();
			throw e;
		}
	}
	
	
	/**
	 * 生成ICS分类表
	 * @param psRtn
	 * @param Seq_No
	 * @param Tran_Type
	 * @param Tran_Date
	 * @param Ccy
	 * @param Dr_Cr_Flag
	 * @param Red_Flag
	 * @param Card_Or_Acct_No
	 * @param Tran_Amt
	 * @param Remark1
	 * @param Remark2
	 * @param EntryNum
	 * @param TranTypeSdb
	 * @param TranOrg
	 */
	private void setIcsPS(PreparedStatement psRtn, String Seq_No,String Tran_Type,String Tran_Date,String Ccy,
			String Dr_Cr_Flag,String Red_Flag,String Card_Or_Acct_No,double Tran_Amt,String Remark1,String Remark2,int EntryNum,
			String TranTypeSdb,String TranOrg) throws Exception{
			// Incremented before binding, so the first row gets Entry_Serial_No "1" and the second
			// "2". BankFlag is always "SDB".
			IcsNum++;
			psRtn.setString(1, Seq_No);
			psRtn.setString(2, Tran_Type);
			psRtn.setString(3, Tran_Date);
			psRtn.setString(4, Ccy);
			psRtn.setString(5, Dr_Cr_Flag);
			psRtn.setString(6, Red_Flag);
			psRtn.setString(7, Card_Or_Acct_No);
			psRtn.setDouble(8, Tran_Amt);
			psRtn.setString(9, Remark1);
			psRtn.setString(10, Remark2);
			psRtn.setInt(11, EntryNum);
			psRtn.setString(12, String.valueOf(IcsNum));
			psRtn.setString(13, TranTypeSdb);
			psRtn.setString(14, "SDB");
			psRtn.setString(15, TranOrg);

			// Rows are only queued; nothing reaches the table until executeBatch.
			psRtn.addBatch();
	}
}
