/*
 * Builds the ledger rows for collecting an outstanding fee on a loan and, at posting time, marks
 * the fee record as collected. ReadyEntryData loads the loan balance and picks the deduction
 * account, using the fee detail's account when one is given. It looks up three configured
 * accounts, replaces any earlier ENTRY_ARRAY_400 rows for the transaction serial with two PAB rows
 * and two SDB rows, writes each group's row count onto those rows and commits. The entryNum and
 * icsEntryNum fields are shared with setPS and setIcsPS, so concurrent calls on one instance would
 * mix their counts. HandTransScheduler runs two SecondDeductControl checks and then
 * accountFareRepayAcc on the caller's connection.
 */
package com.velvora.account.write.execute;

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

public class TransAccountDefendFeePay extends WriteAccount {
	 //定义账务分录的笔数
    private int entryNum = 0;
	//SDB账务分录的笔数
    private int icsEntryNum = 0;
    
	/**
	 * 　准备账务分录相关数据
	 */
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception{
		FareDetail  fareDetail = (FareDetail)loan;
		
		// Works on the connection of the Transaction returned by StringTools.getSqlca; this method
		// commits on it at the end and calls disConnect on both the success path and the exception
		// path.
		Transaction sqlca   = StringTools.getSqlca();
		Connection conn 	= sqlca.conn;
		String seq_no = fareDetail.getTransSerialNo();
		
		LoanBalance lb = new LoanBalance();
		// The loan balance supplies the default deduction account, the organisation ID, the
		// currency for the fee account lookup and the customer name written into the SDB rows.
		lb.SetLoanBalance(fareDetail.getPutOutNo(),conn);
		
		try{			
			String tranDate = SystemConfig.getBusinessDate(conn);
			String ccy = fareDetail.getCurrency();
			String laonAccNo = lb.getDeDuctAccNo();
			
			//费用明细中指定了扣款账户时，优先使用该账户
			if(!"".equals(fareDetail.getDeductaccno())){
				// A non-empty deduction account on the fee detail replaces the loan's one; an
				// empty string keeps the loan's account.
				laonAccNo = fareDetail.getDeductaccno();
			}
			//默认信贷机构
			String org = lb.getOrgID();
			
			// This lookup uses a fixed organisation code and the loan's currency, while the next
			// two use the loan's organisation and the fee detail's currency.
			String feeAcct = OrgInfoConfig.getGjjNo("200580001", "1150060", lb.getCurrency(), "55");
			String feeGl = OrgInfoConfig.getGjjNo(org,"0000012",ccy,"12");
			String clfy = OrgInfoConfig.getGjjNo(org,"0000013",ccy,"13");
			
			//删除以前账务分录
		    PreparedStatement pst = conn.prepareStatement(   " delete from ENTRY_ARRAY_400 where seq_no = ? " );
		    // Deleting by serial number first means a rerun with the same serial replaces its rows
		    // instead of adding a second set.
		    pst.setString(1, seq_no);
		    pst.execute();
			pst.close();
			
			// One insert statement is reused for all four rows; setPS and setIcsPS each set all 17
			// parameters before adding a batch entry, so no value carries over from the previous
			// row.
			pst = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  " +
								        " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt," +
								        " Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,OtherRac,OtherName)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Resetting the counters makes Entry_Serial_No start at 1 in each group for this
			// serial.
			this.entryNum = 0;
			this.icsEntryNum = 0;
			//保费应收-保费实收=本次收取金额
			double bfMoney = NumberTools.round(fareDetail.getPayMoney()-fareDetail.getActualMoney(),2);
			// The amount is the unpaid part rounded to 2 decimals, e.g. PayMoney 100.00 and
			// ActualMoney 40.00 give 60.00; zero or less throws before any row is batched.
			if(bfMoney<=0){
				throw new Exception("保费实还大于应还，不在进行收取！");
			}
			/**************分录开始*****************/
			//借：扣款账户
			this.setPS(pst, seq_no, tranDate, ccy, "D", "B", laonAccNo, (bfMoney),
					   "收取保费", "RCPM12");
			//贷：应收保费
			this.setPS(pst, seq_no, tranDate, ccy, "C", "B", feeGl, (bfMoney),
					   "收取保费", "RCPM12");
			//借：SDB分录
			this.setIcsPS(pst, seq_no, tranDate, ccy, "D", "B", clfy, bfMoney, 
					   "收取保费", "", "3", "", "", laonAccNo, lb.getCustomerName());
			//贷：SDB分录
			this.setIcsPS(pst, seq_no, tranDate, ccy, "C", "B", feeAcct, bfMoney, 
					   "收取保费", "", "3", "", "", laonAccNo, lb.getCustomerName());
			/**************分录结束******************/
			pst.executeBatch();
		    pst.close();
		    
		    //默认分录笔数
		    pst = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+this.entryNum+"'" +
		    							",Entry_Num_Ics='"+this.icsEntryNum+"' where seq_no = ? " );
		    // After the batch both counters are 2, and this writes those totals onto every row of
		    // the serial, overwriting the Entry_Num set at insert time.
		    pst.setString(1, seq_no);
		    pst.execute();
			pst.close();
		    
		    this.entryNum = 0;
		    this.icsEntryNum = 0;
			// One commit covers the delete, the four inserts and the count update together.
			conn.commit();
			sqlca.disConnect();
		}
		catch(Exception e){
			sqlca.disConnect();
			throw e;
		}
	}
	
    /**
     * 设置PreparedStatment的相关分录参数
     * @param ps
     * @param seqNo
     * @param tranDate
     * @param ccy
     * @param drcr
     * @param redflag
     * @param accNo
     * @param tranAmt
     * @param remark
     * @param card_or_acct_no
     * @throws Exception
     */
    private void setPS(PreparedStatement ps , String seqNo , String tranDate , String ccy , String drcr , 
    		String redflag , String accNo , double tranAmt , String remark , String card_or_acct_no)throws Exception{
    	// The counter is incremented before it is bound, so the first PAB row gets Entry_Serial_No
    	// 1 and the second gets 2.
    	this.entryNum++;
    	
    	ps.setString(1, seqNo);
    	ps.setString(2, "1");
    	ps.setString(3, tranDate);
    	ps.setString(4, ccy);
    	ps.setString(5, drcr);
  	  	ps.setString(6, redflag);
  	  	ps.setString(7, accNo);
  	  	ps.setDouble(8, tranAmt);
  	  	ps.setString(9, remark);
  	  	// The card_or_acct_no parameter fills Remark2, while the posting account goes into the
  	  	// card_or_acct_no column at position 7.
  	  	ps.setString(10, card_or_acct_no);
  	  	ps.setString(11, "2");
    	ps.setInt(12, this.entryNum);
    	ps.setString(13, "");
    	ps.setString(14, "");
    	// BankFlag PAB is what tells these rows apart from the SDB rows, which reuse serial
    	// numbers 1 and 2 under the same seq_no.
    	ps.setString(15, "PAB");
    	ps.setString(16, "");
    	ps.setString(17, "");
    	ps.addBatch();
    }
    
    
    /**
     * 设置SDB分录
     * @param ps
     * @param seqNo
     * @param tranDate
     * @param ccy
     * @param drcr
     * @param redflag
     * @param accNo
     * @param tranAmt
     * @param remark
     * @param card_or_acct_no
     * @param Sfbs   Tran_Type_Sdb
     * @param Jylx 交易类型
     * @param Kh  客户号
     * @param Bankflag  对方账号
     * @param Bankflagmc  对方户名
     * @throws Exception
     */
    private void setIcsPS(PreparedStatement ps , String seqNo , String tranDate , String ccy , 
    		String drcr , String redflag , String accNo , double tranAmt , String remark, 
    		String card_or_acct_no,String Sfbs,String Jylx,String Kh,String Bankflag,String Bankflagmc)throws Exception{
    	// SDB rows are numbered on their own counter, so they also get Entry_Serial_No 1 and 2.
    	this.icsEntryNum++;
    	
    	ps.setString(1, seqNo);
    	// tran_type takes Jylx, which ReadyEntryData passes as an empty string; Tran_Type_Sdb gets
    	// Sfbs, passed as 3.
    	ps.setString(2, Jylx);
    	ps.setString(3, tranDate);
    	ps.setString(4, ccy);
    	ps.setString(5, drcr);
  	  	ps.setString(6, redflag);
  	  	ps.setString(7, accNo);
  	  	ps.setDouble(8, tranAmt);
  	  	ps.setString(9, remark);
  	  	ps.setString(10, card_or_acct_no);
  	  	ps.setString(11, "");
    	ps.setInt(12, this.icsEntryNum);
    	ps.setString(13, Sfbs);
    	ps.setString(14, Kh);
    	ps.setString(15, "SDB");
    	// The Bankflag parameter fills OtherRac, not the BankFlag column. ReadyEntryData passes
    	// the deduction account here and the customer name for OtherName.
    	ps.setString(16, Bankflag);
    	ps.setString(17, Bankflagmc);
    	ps.addBatch();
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
		accountFareRepayAcc(fareDetail,conn);
	}


	 /** 
	  * 账务 费用实收更新操作
	  * @param rs
	  * @param conn
	  * @throws Exception 
	  */
	public  void accountFareRepayAcc(FareDetail rs,Connection conn) throws Exception  {
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(rs.getPutOutNo(), conn);
		
		String tranDate = SystemConfig.getBusinessDate(conn);
		
		// Every Fare_Detail row matching the putout number and pay date is set fully paid, with
		// OffFlag 1 and the business date. There is no commit here, so the change stays in the
		// caller's transaction.
		PreparedStatement pst = conn.prepareStatement( " update Fare_Detail set ActualMoney = PayMoney,OffFlag = '1',AccDate = ? " +
												       " where PutOutNo = ? and PayDate = ? " );
		pst.setString(1, tranDate);
		pst.setString(2, rs.getPutOutNo());
		pst.setString(3, rs.getPayDate());
		pst.execute();
		pst.close();
		System.out.println("------------------------AccountDefendFareRepayAcc.java OVER---------------------");
	}
	
}
