/*
 * Writes the two SDB ledger rows for collecting a loan's outstanding fee and, at posting time,
 * marks the fee as collected. ReadyEntryData takes its own connection and picks the deduction
 * account, preferring the fee detail's account when one is given. It reads the putout's
 * PurposeType to use as the transaction type and replaces earlier ENTRY_ARRAY_400 rows for the
 * serial with a debit and a credit of PayMoney minus ActualMoney. The rows have empty remarks,
 * Tran_Type_Sdb 2 and BankFlag SDB, and the method commits at the end. HandTransScheduler runs the
 * SecondDeductControl checks and then AccountFareRepayAcc on the caller's connection.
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
import java.sql.ResultSet;

public class TransAccountFeePaySDB extends WriteAccount {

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
				laonAccNo = fareDetail.getDeductaccno();
			}
			
			// The credit side posts to the configured account for the loan's organisation in the
			// fee detail's currency.
			String glAcct = OrgInfoConfig.getAccountNo(lb.getOrgID(),"0000011",ccy,"11");
			//出账的用途类型，作为交易类型
			PreparedStatement query = conn.prepareStatement("select PurposeType from business_putout where serialno=?");
			query.setString(1, lb.getPutOutNo());
			ResultSet rs = query.executeQuery();
			// When no business_putout row matches, purposeType is null and both rows are inserted
			// with a null tran_type.
			String purposeType = rs.next() ? rs.getString(1) : null;
			rs.close();
			query.close();
			//删除以前账务分录
		    PreparedStatement pst = conn.prepareStatement(   " delete from ENTRY_ARRAY_400 where seq_no = ? " );
		    // Deleting by serial number first means a rerun replaces this serial's rows instead of
		    // adding more.
		    pst.setString(1, seq_no);
		    pst.execute();
			pst.close();
			
			pst = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  " +
								        " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt," +
								        " Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			//应收金额-实收金额=本次收取金额
			double bfMoney = NumberTools.round(fareDetail.getPayMoney()-fareDetail.getActualMoney(),2);
			/**************分录开始******************/
			pst.setString(1, seq_no);
			// Both rows take the putout's purpose type as tran_type, unlike the fixed value 1 used
			// for PAB rows.
			pst.setString(2, purposeType);
			pst.setString(3, tranDate);
			pst.setString(4, ccy);
			pst.setString(5, "D");
			pst.setString(6, "B");
			pst.setString(7, laonAccNo);
			pst.setDouble(8, bfMoney);
			// Both remark columns are left empty on the SDB rows.
			pst.setString(9, "");
			pst.setString(10, "");
			pst.setString(11, "2");
			pst.setInt(12, 1);
			// Tran_Type_Sdb 2 and BankFlag SDB mark these rows; Entry_Serial_No is fixed at 1 and
			// 2.
			pst.setString(13, "2");
			pst.setString(14, "SDB");
			pst.addBatch();
			
			pst.setString(1, seq_no);
			pst.setString(2, purposeType);
			pst.setString(3, tranDate);
			pst.setString(4, ccy);
			pst.setString(5, "C");
			pst.setString(6, "B");
			pst.setString(7, glAcct);
			pst.setDouble(8, bfMoney);
			pst.setString(9, "");
			pst.setString(10, "");
			pst.setString(11, "2");
			pst.setInt(12, 2);
			pst.setString(13, "2");
			pst.setString(14, "SDB");
			pst.addBatch();
			/**************分录结束******************/
			pst.executeBatch();
		    pst.close();
			// One commit covers the delete and both inserts; on failure the catch disconnects and
			// rethrows.
			conn.commit();
			sqlca.disConnect();
		}
		catch(Exception e){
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
		// Both checks run before the fee update, so an exception from either one stops it.
		SecondDeductControl.controlBatch(conn);
		//更新费用实收
		AccountFareRepayAcc aFareRepayAcc = new AccountFareRepayAcc();
		aFareRepayAcc.accountFareRepayAcc(fareDetail,conn);
	}
}
