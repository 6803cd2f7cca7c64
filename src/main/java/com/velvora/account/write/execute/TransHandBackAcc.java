/*
 * Builds the accounting entries for a loan's return settlement and writes them to ENTRY_ARRAY_400
 * under the loan's transaction serial number. ReadyEntryData first clears earlier rows for that
 * serial. It then batches debit/credit pairs through setPS, stamps every row for the serial with
 * the final row count, and commits on a connection it obtains and releases itself. setPS and
 * ReadyEntryData share entryCount, which numbers the rows of one run and is reset at its start and
 * end.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransHandBackAcc extends WriteAccount{
	//计数状态
	private int entryCount = 0;
	//存量渠道入表计数状态
	private int icsEntryNum = 0;
	   
	private String deductDate = "";//处理日期
	
	
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		LoanBalance loanBalance = (LoanBalance)loanObject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String sSeqNo = loanBalance.getTransSerialNo(); //获取业务发生流水号
		try{
			String currency_Loan = loanBalance.getCurrency();	//币种
			String sOrgID = loanBalance.getOrgID();
			String accountNo = OrgInfoConfig.getAccountNo(sOrgID, "4040203",currency_Loan,"10");   //正常贷款账号
			// Every pair below moves its amount between this account and accountNo.
			String backAccNo = OrgInfoConfig.getCreditAccNo(sOrgID, "4080501",currency_Loan,"60");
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
			
			entryCount = 0;
			
			double amount = loanBalance.getNormalBalance();  //正常本金余额
			double cmfFee = 0;  //手续费
			double backFee = 0;
			PreparedStatement cps = conn.prepareStatement(" select COMMISSIONFEE,BACKFEE  " +
					" from BUSINESS_CONTRACT where SerialNo = ? ");
			cps.setString(1, loanBalance.getContractSerialNo());
			ResultSet crs = cps.executeQuery();
			// When the contract row is missing, both fees stay 0 and only the principal pair is
			// written.
			if(crs.next()){
				cmfFee = crs.getDouble("COMMISSIONFEE");  
				backFee = crs.getDouble("BACKFEE"); 
			}
			cps.close();
			crs.close();
			
			//本金
			setPS(ps, sSeqNo, deductDate, currency_Loan, "D", "B", backAccNo, amount,"退货结算","A016");//退货结算
			setPS(ps, sSeqNo, deductDate, currency_Loan, "C", "B", accountNo, amount,"退货结算","A016");//退货结算
			
			//手续费
			if(cmfFee>0){
				setPS(ps, sSeqNo, deductDate, currency_Loan, "D", "R", backAccNo, cmfFee,"退货结算","A016");
				setPS(ps, sSeqNo, deductDate, currency_Loan, "C", "R", accountNo, cmfFee,"退货结算","A016");
			}
			
			//BACKFEE
			if(backFee>0){
				setPS(ps, sSeqNo, deductDate, currency_Loan, "D", "R", accountNo, backFee,"退货结算","A016");
				setPS(ps, sSeqNo, deductDate, currency_Loan, "C", "R", backAccNo, backFee,"退货结算","A016");
			}
			ps.executeBatch();  
			ps.close();
			
			// Entry_Num was inserted blank by setPS and is filled only now, because the row total
			// depends on which fee pairs were added; for example, commission 5.00 and back fee 0
			// give 4 rows, so every row gets "4".
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			ps.setString(1, String.valueOf(entryCount));
			ps.setString(2, String.valueOf(icsEntryNum));
			ps.setString(3, sSeqNo);
			ps.execute();  
			ps.close();
			
			entryCount=0 ;
			
			conn.commit(); 
			sqlca.disConnect();
		}catch(Exception e ){
			sqlca.disConnect();
			throw e;			
		}
	}
	private void setPS(PreparedStatement ps,String sSeqNo,String deductDate,String currency_Loan,String dcFlag,String redFlag,
			String accountNo,double amount,String remark1,String remark2) throws Exception{
		// Incremented before binding, so the first row of a run gets serial 1.
		this.entryCount++;
		ps.setString(1, sSeqNo);//SEQ_NO
		ps.setString(2, "1");//TRAN_TYPE
		ps.setString(3, deductDate);//TRAN_DATE
		ps.setString(4, currency_Loan);//CCY
		ps.setString(5, dcFlag);//DC_FLAG
		ps.setString(6, redFlag);//RED_FLAG
		ps.setString(7, accountNo);//CARD_OR_ACCT_NO
		ps.setDouble(8, amount);//TRAN_AMT
		ps.setString(9, remark1);//REMARK1
		ps.setString(10, remark2);//REMARK2
		ps.setString(11, "");//ENTRY_NUM
		ps.setInt(12, this.entryCount);//ENTRY_SERIAL_NO
		ps.setString(13, "PAB");//会计核心标识
		ps.addBatch();
	}
	public void HandTransScheduler(LoanObject loanObject,Connection conn) throws Exception {
	}
	public void HandBackTrans(LoanObject loanObject, String s, Transaction transaction)
			throws Exception {
	}

}
