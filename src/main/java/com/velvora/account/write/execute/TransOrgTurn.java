/*
 * Moves a loan from one organisation to another. HandTransScheduler, on the caller's connection,
 * records the business date and passes the transfer to OrgTurn.TurnAcc. It then repoints the
 * organisation columns of the contract, putout, balance and back-status rows and closes the
 * matching Loan_Change records. ReadyEntryData, on its own connection, writes two ENTRY_ARRAY_400
 * rows that move the total balance between the old and new orgs' loan accounts, numbered through
 * setPS and the shared entryCount. TRAN_DATE is the business date only when HandTransScheduler ran
 * first on the same instance.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.OrgTurn;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TransOrgTurn  extends WriteAccount{
	//计数状态
	private int entryCount = 0;
	//存量渠道入表计数状态
	private int icsEntryNum = 0;
	   
	/**
	 * Filled by HandTransScheduler and read by ReadyEntryData; it keeps its empty initial value
	 * until the scheduler runs.
	 */
	private String deductDate = "";//处理日期
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		LoanBalance loanBalance = (LoanBalance)loanObject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String sSeqNo = loanBalance.getTransSerialNo(); //获取业务发生流水号
		try{
			String currency_Loan = loanBalance.getCurrency();	//币种
			String sOrgID = loanBalance.getOrgID();
			String newOrgID = loanBalance.getNewOrgID();
			// Both accounts are looked up with the same parameters except the organisation, so the
			// pair moves money between the two orgs' accounts of the same kind.
			String oldAccountNo = OrgInfoConfig.getAccountNo(sOrgID, "4040203",currency_Loan,"10");   //正常贷款账号
			String newAccountNo = OrgInfoConfig.getAccountNo(newOrgID, "4040203",currency_Loan,"10");   //正常贷款账号
			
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
			
			double loanBalanceNormal = loanBalance.getNormalBalance();//正常余额
			double loanBalanceOverDue = loanBalance.getOverDueBalance();//逾期余额
			// The total combines the normal and overdue balances and is passed through
			// NumberTools.round with 2; for example, 800.10 + 199.90 gives 1000.00 on both rows.
			double loanBalanceAmt = loanBalanceNormal+loanBalanceOverDue;//总余额
			loanBalanceAmt = NumberTools.round(loanBalanceAmt, 2);
			// Both rows are debits: the old-org row carries red flag "R" and the new-org row "B",
			// so the red flag, not the debit/credit flag, sets them apart.
			setPS(ps, sSeqNo, deductDate, currency_Loan, "D", "R", oldAccountNo, loanBalanceAmt,"机构调整","RCPM13");/**转出机构账号*/
			setPS(ps, sSeqNo, deductDate, currency_Loan, "D", "B", newAccountNo, loanBalanceAmt,"机构调整","RCPM13");/**转入机构账号*/
			ps.executeBatch();  
			ps.close();
			
			// Entry_Num is blank after the insert and is set here to the row count, 2 for this
			// transfer.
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
		deductDate = SystemConfig.getBusinessDate(conn);
		LoanBalance loanBalance = (LoanBalance)loanObject;
		
		OrgTurn orgTurn = new OrgTurn();
		// TurnAcc runs before the table updates below, so the records still hold the old
		// organisation when it is called.
		orgTurn.TurnAcc(deductDate, loanBalance.getPutOutNo(), loanBalance.getNewOrgID(), conn);
		String newOrgId = loanBalance.getNewOrgID();
		//更新Business_Contract表中的OrgID
		String sql = "update Business_Contract set OperateOrgID=? where SerialNo=?  ";
		// No commit is issued in this method, so these updates follow whatever transaction
		// handling the caller's connection has.
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, newOrgId);
		ps.setString(2, loanBalance.getContractSerialNo());
		ps.execute();
		ps.close();
		
		//更新Business_PutOut表中的OrgID
		sql = "update Business_PutOut set OperateOrgID=? where SerialNo=?  ";
		PreparedStatement ps2 = conn.prepareStatement(sql);
		ps2.setString(1, newOrgId);
		ps2.setString(2, loanBalance.getPutOutNo());
		ps2.execute();
		ps2.close();
		
		//更新Loan_Balance表中的OrgID
		sql = "update Loan_Balance set OrgID = ? where PutOutNo = ? ";
		PreparedStatement ps3 = conn.prepareStatement(sql);
		ps3.setString(1, newOrgId);
		ps3.setString(2, loanBalance.getPutOutNo());
		ps3.execute();
		ps3.close();
		
		//更新LoanBack_Status表中的OrgID
		sql = "update LoanBack_Status set OrgID = ? where PutOutNo=? ";
		PreparedStatement ps4 = conn.prepareStatement(sql);
		ps4.setString(1, newOrgId);
		ps4.setString(2, loanBalance.getPutOutNo());
		ps4.execute();
		ps4.close();
		
		//更新Loan_Change表中机构变更记录的状态
		sql = "update Loan_Change set Status='2' where ObjectNo=? and ChangeType='500' ";
		PreparedStatement ps5 = conn.prepareStatement(sql);
		ps5.setString(1, loanBalance.getPutOutNo());
		ps5.execute();
		ps5.close();
	}
}
