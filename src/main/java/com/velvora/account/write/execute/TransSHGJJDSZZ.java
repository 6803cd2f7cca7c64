/*
 * Posts a provident fund timed transfer as ledger rows in ENTRY_ARRAY_400 and returns the packaged
 * result. getCompositeData builds a LoanBalance with a fresh serial number and the two amounts,
 * then calls the handler from TransactionScheduale: HandTransScheduler, then ReadyEntryData, then
 * EntryImmediately. ReadyEntryData writes one debit/credit pair for principal and one for
 * interest. It numbers the rows through the shared IcsNum counter, stamps row counts on every row
 * of the serial and commits on its own connection.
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

public class TransSHGJJDSZZ extends WriteAccount{
		
	/**
	 * Written into Entry_Num by the closing update of ReadyEntryData and reset to 0 right after
	 * it.
	 */
	private  int     FcrNum  =0;		
	/**
	 * Counts the rows setIcsPS adds during one ReadyEntryData call, so it gives each row its
	 * Entry_Serial_No. Its final value is written to Entry_Num_Ics, and it is then reset so the
	 * next call starts again at 1.
	 */
	private  int     IcsNum  =0;
	/**
	 * Keeps the last result of getCompositeData on the instance as well as returning it.
	 */
	CompositeData compositeData = null;

	/**
	 * No scheduling work is done for this transaction type, so the first step of the handler
	 * sequence has no effect here.
	 */
	@Override
	public void HandTransScheduler(LoanObject loan, Connection conn)throws Exception {
		//do nothing
	}
	
	public CompositeData getCompositeData(double curPutOutBalance,
            double payInteBalance, String accountingNO,Transaction sqlca) throws Exception{
		String businessDate = SystemConfig.getBusinessDate(sqlca.conn);
		
		LoanBalance loan = new LoanBalance();  
		// ReadyEntryData keys its rows by this serial number, and the same value is later passed
		// to EntryImmediately.
		String transSerialNo = DBTransSerialNo.getTransRelative(businessDate, "BackBill", "SHGJJDSZZ", businessDate, accountingNO, "SDB");
		loan.setTransSerialNo(transSerialNo);
		loan.setCurrentBalance(curPutOutBalance);
		loan.setPayInte(payInteBalance);
		// The organisation is fixed rather than taken from the caller; ReadyEntryData uses it to
		// look up the two debit-side internal accounts.
		loan.setOrgID("200690");
		
		IWriteAccount HNFeePay = TransactionScheduale.getIWriteAccount("SHGJJDSZZ");//公积金定时转账处理接口
		// The order matters: scheduling runs first, then the rows are written under transSerialNo,
		// and only then does EntryImmediately receive that same serial and organisation.
		HNFeePay.HandTransScheduler(loan,sqlca.conn);//事务调度			
		HNFeePay.ReadyEntryData(loan);//公积金定时转账的入账数据 
		compositeData =  HNFeePay.EntryImmediately( transSerialNo, 
				loan.getOrgID(), 
				accountingNO);  //整合数据类型封装						
		return compositeData;
			
    }
	
	public void ReadyEntryData(LoanObject loan) throws Exception{
		// The loan must be a LoanBalance, or the cast throws ClassCastException. This method opens
		// its own Transaction instead of using a caller's connection, and it commits and
		// disconnects that Transaction itself.
		LoanBalance loanBalance = (LoanBalance)loan;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String businessDate = SystemConfig.getBusinessDate(conn);
		String transSerialNo = loanBalance.getTransSerialNo();
		
		double curPutOutBalance  = loanBalance.getCurrentBalance() ;
		double payInteBalance  = loanBalance.getPayInte() ;
		
		String orgID = loanBalance.getOrgID();
		try{			
			String currency = "RMB";//币种	
			//查询内部账号
			String ZCTYJZH = OrgInfoConfig.getGjjNo(orgID,"0000094",currency,"94") ;
			String GJJD    = OrgInfoConfig.getGjjNo(orgID,"0000092",currency,"92") ;
			String ZHZH    = OrgInfoConfig.getGjjNo("200690020","0000090",currency,"90") ;																														
			// Removing earlier rows for this serial first means a repeated call replaces them,
			// which keeps the counts stamped later in line with the table.
			PreparedStatement psdel_en =conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			psdel_en.setString(1, transSerialNo);
			psdel_en.execute();
			psdel_en.close();
			PreparedStatement psic =conn.prepareStatement(" insert into ENTRY_ARRAY_400( "+
					"seq_no,"+
					"tran_type,"+
					"tran_date,"+
					"ccy,"+
					"Dr_Cr_Flag,"+
					"Red_Flag,"+
					"card_or_acct_no,"+
					"Tran_Amt,"+
					"Remark1,"+
					"Remark2,"+
					"Entry_Num,"+
					"Entry_Serial_No,"+
					"Tran_Type_Sdb,"+
					"BankFlag) "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		
			// Each pair is added only for a positive amount. With principal 500.00 and interest
			// 0.00, only this pair is written, giving Entry_Serial_No "1" and "2". If both amounts
			// are zero or less, nothing is inserted and the later update matches no rows.
			if(curPutOutBalance>0.0){
				//本金
				setIcsPS( //借方				
				 psic,
				 transSerialNo,
				 "",//类型
				 businessDate,//处理日期
				 currency,//币种
				 "D",//借贷标志
				 "B",//红蓝字标志
				 ZCTYJZH,//内部账号
				 curPutOutBalance,//金额
				 "定时转账",//摘要
				 "",
				 0,
				 "2"
				);
				setIcsPS( //贷方				
				 psic,
				 transSerialNo,
				 "",//类型
				 businessDate,//处理日期
				 currency,//币种
				 "C",//借贷标志
				 "B",//红蓝字标志
				 ZHZH,//内部账号
				 curPutOutBalance,//金额
				 "定时转账",//摘要
				 "",
				 0,
				 "2"
						);
			}
			// With both amounts positive, the interest rows follow as "3" and "4", so IcsNum ends
			// at 4.
			if(payInteBalance>0.0){
				//利息
				setIcsPS( //借方		
				 psic,
				 transSerialNo,
				 "",//类型
				 businessDate,//处理日期
				 currency,//币种
				 "D",//借贷标志
				 "B",//红蓝字标志
				 GJJD,//内部账号
				 payInteBalance,//金额
				 "定时转账",//摘要
				 "",
				 0,
				 "2"
				);
				setIcsPS( //贷方				
				 psic,
				 transSerialNo,
				 "",//类型
				 businessDate,//处理日期
				 currency,//币种
				 "C",//借贷标志
				 "B",//红蓝字标志
				 ZHZH,//内部账号
				 payInteBalance,//金额
				 "定时转账",//摘要
				 "",
				 0,
				 "2"
						);
			}

			//执行批处理
			psic.executeBatch();
			psic.close();
			//更新明细计数			
			PreparedStatement upd =conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			upd.setString(1, String.valueOf(FcrNum));
			upd.setString(2, String.valueOf(IcsNum));
			upd.setString(3, transSerialNo);
			upd.execute();
			upd.close();
			// Resetting both counters on the instance stops the next call from continuing this
			// call's numbering.
			FcrNum = 0;
			IcsNum = 0;			
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			sqlca.disConnect();
			throw e;
		}
	}
	
	/**
    * 将一条入账记录加入批处理，并递增明细序号
    */
	private void setIcsPS( PreparedStatement psic ,
    		  String transSerialNo,
    		  String tranType,
    		  String tranDate,
    		  String ccy,
    		  String drCrFlag,
    		  String redFlag,
    		  String cardOrAcctNo,
    		  double tranAmt,
    		  String remark1,
    		  String remark2,
    		  int    entryNum,
    		  String tranTypeSdb  
                ) throws Exception{
		// The counter is incremented before it is bound, so numbering starts at 1. The entryNum
		// argument goes to Entry_Num and is overwritten later by the count update.
		this.IcsNum++;
		psic.setString(1, transSerialNo);
		psic.setString(2, tranType);		
		psic.setString(3, tranDate);
		psic.setString(4, ccy);
		psic.setString(5, drCrFlag);
		psic.setString(6, redFlag);
		psic.setString(7, cardOrAcctNo);
		psic.setDouble(8, tranAmt);
		psic.setString(9, remark1);
		psic.setString(10, remark2);
		psic.setInt(11, entryNum);
		psic.setString(12, String.valueOf(this.IcsNum));
		psic.setString(13, tranTypeSdb);
		// BankFlag is "SDB" on every row added here.
		psic.setString(14, "SDB");
		psic.addBatch();
	}
}
