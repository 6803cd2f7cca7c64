/*
 * Writes the reversal entries for a fee bill. ReadyEntryData clears ENTRY_ARRAY_400 rows for the
 * bill's transaction serial and reads the putout purpose type and the loan's bank flag. It batches
 * one debit/credit pair of the bill amount, stamps the row counts onto those rows, commits and
 * disconnects. setPS keeps separate counters for PAB and non-PAB rows and numbers each row from
 * the matching one. HandTransScheduler hands code "8011" and the bill serial to TransScheduler.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.FareBill;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RushFareAcc extends WriteAccount{
	private int sPabNum = 0;  //前台分户账笔数
	private int sIcsNum = 0;  //后台分户账笔数
	private String deductDate = "";
	//冲销业务流水。
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		FareBill bill = (FareBill)obj;
		
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String sequenceno = bill.getTransSerialNo();
		
		try{
			
			//取得营业日期
			deductDate = SystemConfig.getBusinessDate(conn);
			//取得币种
			String ccy = bill.getCurrency();
			//扣款账号
			String deductaccno = bill.getDeductAccNo(); 

			String orgid = bill.getOrgID(); 
			String pabAccount = OrgInfoConfig.getAccountNo(orgid, "4040203", bill.getCurrency(), "10");
			String repayAccount = OrgInfoConfig.getAccountNo(orgid, "0000011", ccy, "11");

			PreparedStatement pts = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			pts.setString(1, sequenceno);
			pts.execute();
			pts.close();
			
			//取得出账的用途类型
			String Tran_Type_Sdb = DataConvert.toString(queryString(conn, "select purposetype from business_putout where serialno = ?", bill.getPutOutNo()));
			//至此已有交易流水号，开始生成成员行和中心系统的分录表
			PreparedStatement ps = conn.prepareStatement( 
					" insert into ENTRY_ARRAY_400( "+
					"  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"+
					"Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,Rush_Sdb_Flag,"+
					"BankFlag"+ 
					") "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			// Counters are instance fields, so both are zeroed before batching to keep numbering
			// per call.
			sPabNum = 0;
			sIcsNum = 0;
			String sBankFlag;
			// A missing row or an empty bank flag defaults to "PAB".
			sBankFlag = queryString(conn, "select bankFlag from loan_balance where putoutno=?", bill.getPutOutNo());
			if(sBankFlag==null||sBankFlag.equals("")) sBankFlag = "PAB";
			
			// Parameters land by position, not by name: on this path tran_type gets the purpose
			// type, Tran_Type_Sdb "2" and Rush_Sdb_Flag "1". On the PAB path tran_type gets "1"
			// and both of those columns stay empty.
			if("SDB".equals(sBankFlag)){
				this.setPS(ps, sequenceno, deductDate, ccy, "D", "R", deductaccno, bill.getAmount(), "冲费用", "", "2",  "1",Tran_Type_Sdb,"SDB");
				this.setPS(ps, sequenceno, deductDate, ccy, "C", "R", repayAccount, bill.getAmount(), "冲费用", "", "2", "1",Tran_Type_Sdb, "SDB");		
			}else{
				this.setPS(ps, sequenceno, deductDate, ccy, "D", "R", deductaccno, bill.getAmount(), "冲费用", "A016", "",   "",  "1","PAB");
				this.setPS(ps, sequenceno, deductDate, ccy, "C", "R", pabAccount, bill.getAmount(), "冲费用", "A016", "",  "", "1","PAB");		
			}
			
	        ps.executeBatch();
	        ps.close();
	        
	        // For the SDB path the two rows carry Entry_Serial_No 1 and 2, and this update sets
	        // Entry_Num "0" and Entry_Num_Ics "2"; PAB gives the reverse.
	        ps = conn.prepareStatement( " update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
	        ps.setString(1, String.valueOf(sPabNum));
	        ps.setString(2, String.valueOf(sIcsNum));
	        ps.setString(3, sequenceno);
	        ps.execute();
	        ps.close();
	        sPabNum = 0;
	        
	        
			conn.commit();
			sqlca.disConnect();

		}catch(Exception e){
			sqlca.disConnect();
			throw e;		
		}
	}

	/**
	 * The flag decides which counter is incremented before binding, so the first row of either
	 * kind is numbered 1. Column 11 is always bound empty, and sTran_Type fills tran_type.
	 */
	private void setPS(PreparedStatement ps,String sequenceno,String trandate,String ccy,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,
			double tranamt,String remark1,String remark2,String entry_num,String entry_serial_no,String sTran_Type,String sBankFlag) throws Exception{
		if("PAB".equals(sBankFlag)){
			sPabNum++;
		}else{
			sIcsNum++;				
		}		
		ps.setString(1,sequenceno);
		ps.setString(2,sTran_Type);
		ps.setString(3,trandate); 
		ps.setString(4,ccy);                
		ps.setString(5,Dr_Cr_Flag);               
		ps.setString(6,Red_Flag);
		ps.setString(7,card_or_acct_no); 
		ps.setDouble(8,tranamt); 
		ps.setString(9,remark1);
		ps.setString(10,remark2); 
		ps.setString(11,""); 
		if("PAB".equals(sBankFlag)){
			ps.setInt(12,sPabNum);               
		}else{
			ps.setInt(12,sIcsNum);									
		}	
		ps.setString(13,entry_num);
		ps.setString(14,entry_serial_no);
		ps.setString(15,sBankFlag);
		ps.addBatch(); 
	}

	@Override
	public void HandTransScheduler(LoanObject obj, Connection conn)throws Exception {
		deductDate = SystemConfig.getBusinessDate(conn);
		FareBill bill = (FareBill)obj;
		//调用单独的定时器处理方法来处理
		TransScheduler ts = new TransScheduler(conn);
		// The scheduler is keyed by the bill's serial number, not by its transaction serial.
		ts.HandTransScheduler("8011",bill.getSerialNo(),deductDate);
	}

	/**
	 * Same contract as the repayment class's helper: the first column of the first row, or null,
	 * with both resources closed.
	 */
	private String queryString(Connection conn,String sql,String param) throws Exception{
		PreparedStatement pq = conn.prepareStatement(sql);
		try{
			pq.setString(1,param);
			ResultSet rq = pq.executeQuery();
			try{
				return rq.next() ? rq.getString(1) : null;
			}finally{
				rq.close();
			}
		}finally{
			pq.close();
		}
	}
}
