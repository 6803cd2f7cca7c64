/*
 * Writes the two ledger rows for collecting a loan's outstanding management fee and, at posting
 * time, marks the fee as collected. ReadyEntryData takes its own connection from
 * StringTools.getSqlca and picks the deduction account. It looks up a credit account for the
 * loan's organisation and replaces any earlier ENTRY_ARRAY_400 rows for the transaction serial
 * with a debit and a credit of PayMoney minus ActualMoney, then commits. HandTransScheduler runs
 * the two SecondDeductControl checks on the caller's connection and then passes the fee detail to
 * AccountFareRepayAcc.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.AccountFareRepayAcc;
import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SecondDeductControl;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TransAccountFeePay extends WriteAccount {

	/**
	 * 　准备账务分录相关数据
	 */
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception{
		FareDetail  fareDetail = (FareDetail)loan;
		
		Transaction sqlca   = StringTools.getSqlca();
		Connection conn 	= sqlca.conn;
		String seq_no = fareDetail.getTransSerialNo();
		
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(fareDetail.getPutOutNo(),conn);
		
		try{			
			String tranDate = SystemConfig.getBusinessDate(conn);
			String ccy = fareDetail.getCurrency();
			String laonAccNo = lb.getDeDuctAccNo();
			
			//费用明细中指定了扣款账户时，优先使用该账户
			if(!"".equals(fareDetail.getDeductaccno())){
				// A non-empty deduction account on the fee detail replaces the loan's deduction
				// account.
				laonAccNo = fareDetail.getDeductaccno();
			}
			
			// The credit side posts to the configured account for the loan's organisation in the
			// fee detail's currency.
			String glAcct = OrgInfoConfig.getAccountNo(lb.getOrgID(),"4040203",ccy,"10");
			
			//删除以前账务分录
		    PreparedStatement pst = conn.prepareStatement(   " delete from ENTRY_ARRAY_400 where seq_no = ? " );
		    // Deleting by serial number first means a rerun replaces this serial's rows instead of
		    // duplicating them.
		    pst.setString(1, seq_no);
		    pst.execute();
			pst.close();
			
			// Only 13 columns are listed, so any other ENTRY_ARRAY_400 column gets its default on
			// insert.
			pst = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  " +
								        " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt," +
								        " Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag)  values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			//应收金额-实收金额=本次收取金额
			double bfMoney = NumberTools.round(fareDetail.getPayMoney()-fareDetail.getActualMoney(),2);
			/**************分录开始******************/
			pst.setString(1, seq_no);
			// Both rows carry the same amount so debit and credit balance, e.g. PayMoney 50.00 and
			// ActualMoney 20.00 post 30.00 on each side.
			pst.setString(2, "1");
			pst.setString(3, tranDate);
			pst.setString(4, ccy);
			pst.setString(5, "D");
			pst.setString(6, "B");
			pst.setString(7, laonAccNo);
			pst.setDouble(8, bfMoney);
			pst.setString(9, "管理费");
			pst.setString(10, "RCPM03");
			pst.setString(11, "2");
			// Entry_Serial_No is fixed at 1 and 2, and Entry_Num 2 matches the number of rows
			// written.
			pst.setInt(12, 1);
			pst.setString(13, "PAB");
			pst.addBatch();
			
			pst.setString(1, seq_no);
			pst.setString(2, "1");
			pst.setString(3, tranDate);
			pst.setString(4, ccy);
			pst.setString(5, "C");
			pst.setString(6, "B");
			pst.setString(7, glAcct);
			pst.setDouble(8, bfMoney);
			pst.setString(9, "管理费");
			pst.setString(10, "RCPM03");
			pst.setString(11, "2");
			pst.setInt(12, 2);
			pst.setString(13, "PAB");
			pst.addBatch();
			/**************分录结束******************/
			pst.executeBatch();
		    pst.close();
			// One commit covers the delete and both inserts.
			conn.commit();
			sqlca.disConnect();
		}
		catch(Exception e){
			// The connection is released and the original exception is rethrown unchanged.
			sqlca.disConnect();
			throw e;
		}
	}
	
	/**
	 * 做账时调用的函数接口
	 */
	@Override
	public void HandTransScheduler(LoanObject loan,Connection conn)throws Exception{
		FareDetail fareDetail = (FareDetail)loan;
		//账户控制
		SecondDeductControl.controlByPutoutNo(fareDetail.getPutOutNo(), conn);
		SecondDeductControl.controlBatch(conn);
		//更新费用实收
		AccountFareRepayAcc aFareRepayAcc = new AccountFareRepayAcc();
		aFareRepayAcc.accountFareRepayAcc(fareDetail,conn);
	}
}
