/*
 * Writes a balancing transfer of a caller-given amount into ENTRY_ARRAY_400. The debit goes to a
 * bank account derived from the transfer org, and the credit goes to the caller's loan account,
 * both in RMB. It follows the same delete, batch-insert, count-update and commit sequence as
 * DealTransferPay, on its own connection. getTransItBablance asks FCRESBInstance for an account
 * balance difference and returns 0 on any failure. The LoanObject overrides of ReadyEntryData and
 * HandTransScheduler have empty bodies, so only the five-argument ReadyEntryData writes anything.
 */
package com.velvora.account.transfer;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 转让延时支付
 */
public class TransferTransitPay extends WriteAccount {


	/**
	 * ICS数量序号
	 */
	private int IcsNum = 0;
	
	/**
	 * FCR数量序号
	 */
	private int FcrNum = 0;

	
	/**
	 * 转让余额补差处理
	 * 
	 * @param TransferOrgID
	 * @param sOrgID
	 * @param sLoanAccount
	 * @param Seq_No
	 * @param dbTransItPayMount
	 * @throws Exception
	 */
	public void ReadyEntryData(String TransferOrgID,String sOrgID,String sLoanAccount,String Seq_No,double dbTransItPayMount) throws Exception {
		
		// Opens its own connection; this method later commits and disconnects it.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		// 银行存款
		String sTransferBankSubject = "2620008";
		// The debit account is looked up by transfer org, fixed subject, RMB and type "160".
		String sTransferBankAccount = OrgInfoConfig.getAccountNo(TransferOrgID, sTransferBankSubject, "RMB", "160");

		//业务日期
		String sBusinessDate = SystemConfig.getBusinessDate(conn);
		
		PreparedStatement psRtn;
		try {
			//先判断ENTRY当中是否有数据
			psRtn = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			psRtn.setString(1, Seq_No);
			psRtn.execute();
			psRtn.close();
			
			psRtn = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag," +
					"card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,Tran_Org) "+
										" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			
			//ICS处理时只用一笔借，一笔贷的方式处理
			IcsNum = 0;
			//银行端要系统贷方金额

			setIcsPS(psRtn,Seq_No, "4", sBusinessDate, "RMB", "D", "B", sTransferBankAccount, dbTransItPayMount, "转让补账划款", "RCPM03", 0, "3", TransferOrgID);
			//账户余额入running账
			setIcsPS(psRtn,Seq_No, "4", sBusinessDate, "RMB", "C", "B", sLoanAccount, dbTransItPayMount, "转让补账划款", "RCPM03", 0, "3", sOrgID);
			
			// Both queued rows carry the same amount. For example, 50.00 is debited to the bank
			// account and 50.00 credited to sLoanAccount, leaving IcsNum at 2.
			psRtn.executeBatch();
			psRtn.close();
			//修改分录数目
			psRtn =  conn.prepareStatement( (" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum
					+"' where seq_no = ? ") );
			psRtn.setString(1, Seq_No);
			psRtn.execute();
			psRtn.close();
			
			// Counters are reset so the next call numbers its rows from 1 again.
			IcsNum = 0;
			FcrNum = 0;
			
			//提交
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// Disconnects before rethrowing; commit is only reached on the success path.
			sqlca.disConnect();
			throw e;
		}
	}
	
	
	/**
	 * @describe: 获取余额
	 * @return: 账户补差余额，查询失败时为0
	 */
	private double getTransItBablance(String sOrgID,String account){
		//补差资金
		CompositeData rsp;
		// A balance is returned only when RET_STATUS is "S" and BALANCE is present. A failed
		// status, a missing balance or any exception all yield 0, so a zero result does not
		// separate a true zero from a failed query.
		try {
			rsp = new FCRESBInstance().queryAccountDifference(sOrgID, "RMB", account);
			
			boolean isSuccess = "S".equals(DataConvert.toString((String) FCRESBInstance.getValue(rsp, "RET_STATUS")));
			
			if(!isSuccess){
				return 0;
			}
			
			if(FCRESBInstance.getValue(rsp, "BALANCE")==null){
				return 0;
			}
			
			// BALANCE is cast to Double; a value of another type throws ClassCastException, which
			// the catch turns into 0.
			return (Double) FCRESBInstance.getValue(rsp, "BALANCE");
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * 生成ICS分类表
	 * 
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
	private void setIcsPS(PreparedStatement psRtn, String Seq_No, String Tran_Type, String Tran_Date, String Ccy,
			String Dr_Cr_Flag, String Red_Flag, String Card_Or_Acct_No, double Tran_Amt, String Remark1,
			String Remark2, int EntryNum, String TranTypeSdb, String TranOrg) throws Exception {
		// Incremented before binding, so Entry_Serial_No runs "1", "2" within one ReadyEntryData
		// call. BankFlag is always "SDB".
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
		
		psRtn.addBatch();
	}


	/**
	 * Empty body; calling it writes nothing.
	 */
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		
		
	}


	/**
	 * Empty body; no posting is done for a LoanObject here.
	 */
	@Override
	public void HandTransScheduler(LoanObject obj, Connection conn) throws Exception {
		
		
	}
}
