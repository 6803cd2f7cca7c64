/*
 * Handles early repayment of a loan in two steps on a LoanBalance. HandTransScheduler compares the
 * loan's cdFee with the fees already recorded in FARE_DETAIL. When a shortfall is left, it adds it
 * to the row for the next pay date, or creates that row, and writes a matching FareBill record. It
 * neither commits nor closes the connection it is given. ReadyEntryData replaces the
 * ENTRY_ARRAY_400 rows for the serial number with one debit/credit pair for the "CORP"
 * early-repayment amount, stamps the count, commits and disconnects.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.FareBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

//信用卡超短贷提前还款
public class TransXYKCDPayAhead extends WriteAccount{
	
	//生成流水号序号
	private int fcrNum = 0;
	/**
	 * fcrNum numbers the rows added by setPS. icsNum is only read, so Entry_Num_Ics is always
	 * written as 0.
	 */
	private int icsNum = 0;
	
	
	/**
	 * 准备分录数据
	 * @param writeObject		实体Bean
	 * @throws Exception
	 */
	public void ReadyEntryData(LoanObject writeObject) throws Exception {
		
		LoanBalance LoanBalance = (LoanBalance)writeObject;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String transSerialNo = LoanBalance.getTransSerialNo();
		
		try {
			String businessDate = SystemConfig.getBusinessDate(conn);

			// If the "CORP" entry is missing or not numeric, parseDouble throws; the catch below
			// then disconnects and rethrows.
			String aheadPayCorp = LoanBalance.getAheadPayHashMap().get("CORP");
			double corpAmount = Double.parseDouble(aheadPayCorp);
			//把原来的账务清理一下
			PreparedStatement ps0 = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps0.setString(1, transSerialNo);
			ps0.execute();
			ps0.close();
				
			String orgID = LoanBalance.getOrgID();

			String debitContNo = OrgInfoConfig.getAccountNo(orgID, "4040203", LoanBalance.getCurrency(), "10");
			
			// The D row below posts to this getCreditAccNo account and the C row to the
			// getAccountNo one, both for corpAmount.
			String creditAccNo = OrgInfoConfig.getCreditAccNo(orgID, "4080501", LoanBalance.getCurrency(), "60");

			//拼写SQL和导入参数
			PreparedStatement ps1 = conn.prepareStatement(" insert into ENTRY_ARRAY_400( " +
				"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt" +
				",Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag)  " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			// Zeroing the counter before batching makes the serials of this pair 1 and 2.
			fcrNum = 0;
			// Slashes are stripped only for the entries, so a yyyy/MM/dd date becomes yyyyMMdd.
			// HandTransScheduler stores its own business date unchanged.
			businessDate = StringFunction.replace(businessDate, "/", "");
			setPS(ps1,transSerialNo, businessDate, LoanBalance.getCurrency(), "D", "B", creditAccNo, corpAmount,"提前还款", "RCPM03");
			setPS(ps1,transSerialNo, businessDate, LoanBalance.getCurrency(), "C", "B", debitContNo, corpAmount,"提前还款", "RCPM03");
			ps1.executeBatch();
			ps1.close();

			//更新条目序号
			PreparedStatement ps4 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + fcrNum + "'" +
					",Entry_Num_Ics='" + icsNum + "'" +
					" where seq_no = ? ");
			// With the pair batched, every row of the serial number gets Entry_Num 2 and
			// Entry_Num_Ics 0.
			ps4.setString(1, transSerialNo);
			ps4.execute();
			ps4.close();
			fcrNum = 0;
			conn.commit();
			
			Sqlca.disConnect();
		} catch (Exception e) {
			Sqlca.disConnect();
			throw e;
		}
		
	}
	/**
	 * Adds one PAB row with tran type "2". Entry_Num is bound empty and filled in later by the
	 * update in ReadyEntryData.
	 */
	private void setPS(PreparedStatement ps,String SeqNo,String accDate,
			String currency,String DrCrFlag,String reverse,String AccountNo,double tranSum,String RemarkA,String RemarkB) throws Exception
	{
		fcrNum++;
		
		ps.setString(1, SeqNo);
		ps.setString(2, "2");
		ps.setString(3, accDate);
		ps.setString(4, currency);//ccy
		ps.setString(5, DrCrFlag);//Dr_Cr_Flag=借贷标志
		ps.setString(6, reverse);//Red_Flag=冲账标志
		ps.setString(7, AccountNo);//card_or_acct_no=账号
		ps.setDouble(8, tranSum);//Tran_Amt=交易发生额
		ps.setString(9, RemarkA);//Remark1=账务描述
		ps.setString(10, RemarkB);//Remark2=交易描述
		ps.setString(11, "");//Entry_Num=条目记录号
		ps.setInt(12, fcrNum);//Entry_Serial_No=条目记录序号
		ps.setString(13, "PAB");//BankFlag
		
		ps.addBatch();
	}
	
	@Override
	public void HandTransScheduler(LoanObject writeObject, Connection conn)
			throws Exception {
		LoanBalance LoanBalance = (LoanBalance)writeObject;
		LoanChange loanChange = LoanBalance.getLoanChangeArray().get(0);
		LoanBalance.getAheadPayHashMap();
		String businessDate = SystemConfig.getBusinessDate(conn);
		new TransAheadPay();
		//获取要缴费用的信息
		double cdFee = LoanBalance.getCdFee();
			
			// SUM yields one row even when no fee rows exist. Its NULL reads as 0 through
			// getDouble, so lastMoney stays 0.
			PreparedStatement ps = conn.prepareStatement(" select sum(actualMoney) from FARE_DETAIL where putoutno = ? ");
			ps.setString(1,LoanBalance.getPutOutNo());
			ResultSet rs1 = ps.executeQuery();
			double lastMoney = 0;
			while(rs1.next())
				lastMoney= rs1.getDouble(1);
			rs1.close();
			ps.close();
			//形成缴费用的欠息表
			double money = cdFee - lastMoney;
			if(money > 0){
				PreparedStatement ps2 = conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");
				ps2.setString(1, LoanBalance.getPutOutNo());
				ps2.setString(2, LoanBalance.getNextPayDate());
				ps2.execute();
				ps2.close();
				// Checks whether a fee row already exists for the loan's next pay date.
				PreparedStatement ps3 = conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
				ps3.setString(1, LoanBalance.getPutOutNo());
				ps3.setString(2, LoanBalance.getNextPayDate());
				ResultSet rs2 = ps3.executeQuery();
				if(rs2.next()){
					double moneyYuan = rs2.getDouble("PAYMONEY");
					double money2Yuan = rs2.getDouble("ACTUALMONEY");
		
						PreparedStatement ps4 = conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
						// The shortfall is added to both amounts. For example, 50/40 with a
						// shortfall of 10 becomes 60/50.
						ps4.setDouble(1, moneyYuan + money);
						ps4.setDouble(2, money2Yuan + money);
						ps4.setString(3,LoanBalance.getPutOutNo() );
						ps4.setString(4, LoanBalance.getNextPayDate());
						ps4.execute();
						ps4.close();
				}else{
					//向表中插入数据，
					PreparedStatement ps4 = conn.prepareStatement(" insert into FARE_DETAIL(  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY)  values(?,?,?,?,?,?,?) ");
					// Without an existing row, a new one holds the shortfall as both amounts, with
					// OFFFLAG "1" and the business date as ACCDATE.
					ps4.setString(1, LoanBalance.getPutOutNo());
					ps4.setString(2, LoanBalance.getNextPayDate());
					ps4.setDouble(3, money);
					ps4.setDouble(4, money);
					ps4.setString(5,"1");
					ps4.setString(6, businessDate);
					ps4.setString(7, LoanBalance.getCurrency());
					ps4.execute();
					ps4.close();
				}
				rs2.close();
				ps3.close();
				
				FareBill bs = new FareBill();
				// The bill gets a fresh serial from Fare_Bill.SerialNo. OpenInsertFareBill must
				// precede InsertFareBill, and executeBatch must run before close so the row is
				// sent.
				String billSerialNo = DBFunction.getSerialNo("Fare_Bill", "SerialNo", null);
				bs.OpenInsertFareBill(conn);
				bs.InsertFareBill(billSerialNo,"20",LoanBalance.getPutOutNo(),money,LoanBalance.getCurrency(),LoanBalance.getNextPayDate(),businessDate,LoanBalance.getDeDuctAccNo());
				bs.executeBatch();
				bs.close();
			}
	}
}
