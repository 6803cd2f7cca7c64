/*
 * Writes the two-row repayment entry for a cancelled loan into ENTRY_ARRAY_400 under the
 * cancellation's transaction serial. It loads the loan's balance record by putout number to get
 * the currency, deduct account and org, then looks up the org's loan account. It replaces any
 * earlier rows for the serial, batches one debit and one credit row, and commits on a connection
 * it obtains and releases itself.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.CancalLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TransLoanCancelPay extends WriteAccount{

	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		CancalLoan cancalLoan = (CancalLoan)loanObject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String sSeqNo = cancalLoan.getTransSerialNo(); //获取业务发生流水号
		LoanBalance loanBalance = new LoanBalance();
		loanBalance.SetLoanBalance(cancalLoan.getPutOutNo(), conn);
		try{
			// TRAN_DATE comes from the business date on this connection, not from the cancellation
			// object.
			String sOperateDate = SystemConfig.getBusinessDate(conn);  //业务日期
			String currency_Loan = loanBalance.getCurrency();	//币种
			String deDuctAccNo = loanBalance.getDeDuctAccNo();
			String sOrgID = loanBalance.getOrgID();
			String intrstAccno = OrgInfoConfig.getAccountNo(sOrgID, "4040203",loanBalance.getCurrency(),"10");   //正常贷款账号
			//删除旧数据
			PreparedStatement ps = conn.prepareStatement( " delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();
			
			//插入新数据
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( " +
					" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag," +
					"card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag" +
					") " +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			// Both rows carry the same amount, the sum of getActualCorp and getActualOutInte; for
			// example, 1000.00 + 25.50 gives 1025.50 on each side.
			double tranAmt = cancalLoan.getActualCorp() + cancalLoan.getActualOutInte();  
			//借：扣款账号
			ps.setString(1, sSeqNo);//SEQ_NO 
			ps.setString(2, "1");//TRAN_TYPE 
			ps.setString(3, sOperateDate);//TRAN_DATE 
			ps.setString(4, currency_Loan);//CCY 
			ps.setString(5, "D");//DC_FLAG 
			ps.setString(6, "B");//RED_FLAG 
			ps.setString(7, deDuctAccNo);//CARD_OR_ACCT_NO 
			ps.setDouble(8, tranAmt);//TRAN_AMT 
			ps.setString(9, "还款");//REMARK1 
			ps.setString(10, "RCPM03");//REMARK2 
			// Entry count and serials are fixed because exactly two rows are written here, so
			// unlike the other entry builders no follow-up update of Entry_Num is needed.
			ps.setInt(11, 2);//ENTRY_NUM 
			ps.setString(12, "1");//ENTRY_SERIAL_NO 
			ps.setString(13, "PAB");//会计核心标识
			ps.addBatch();
			//贷：正常贷款账号
			ps.setString(1, sSeqNo);//SEQ_NO 
			ps.setString(2, "1");//TRAN_TYPE 
			ps.setString(3, sOperateDate);//TRAN_DATE 
			ps.setString(4, currency_Loan);//CCY 
			ps.setString(5, "C");//DC_FLAG 
			ps.setString(6, "B");//RED_FLAG 
			ps.setString(7, intrstAccno);//CARD_OR_ACCT_NO 
			ps.setDouble(8, tranAmt);//TRAN_AMT 
			ps.setString(9, "还款");//REMARK1 
			ps.setString(10, "RCPM03");//REMARK2 
			ps.setInt(11, 2);//ENTRY_NUM 
			ps.setString(12, "2");//ENTRY_SERIAL_NO 
			ps.setString(13, "PAB");//会计核心标识
			ps.addBatch();

			ps.executeBatch();
			ps.close();
			
			conn.commit(); 
			sqlca.disConnect();
		}catch(Exception e ){
			sqlca.disConnect();
			throw e;			
		}
	}
	@Override
	public void HandTransScheduler(LoanObject loanObject, Connection conn)
			throws Exception {
	}

}
