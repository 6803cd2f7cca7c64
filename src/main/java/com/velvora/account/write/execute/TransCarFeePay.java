/*
 * Collects the outstanding part of a loan fee. HandTransScheduler marks the fare detail rows for
 * the put-out number and pay date as fully paid, then records a fee bill for the unpaid difference
 * against the loan's deduction account. ReadyEntryData writes a balanced debit/credit pair for the
 * same difference into ENTRY_ARRAY_400. Both methods take the amounts from the in-memory
 * FareDetail, which the database update does not change.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.FareBill;
import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransCarFeePay extends WriteAccount{
	/**
	 * Numbers the rows of one call and ends up as Entry_Num. It is zeroed before the inserts and
	 * after the update.
	 */
	private int entryNum = 0;
	private int sIcsNum = 0;
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		FareDetail fareDetail = (FareDetail) obj;
		Transaction SQLCA = StringTools.getSqlca();
		Connection connection = SQLCA.conn;
		
		String transSerialNo = fareDetail.getTransSerialNo();
		LoanBalance loanBalance = new LoanBalance();
		// The loan balance is loaded only to find the organisation whose configured accounts
		// receive the entries.
		loanBalance.SetLoanBalance(fareDetail.getPutOutNo(), connection);
		
		try{
			String systemDate = SystemConfig.getBusinessDate(connection);
			String currency = fareDetail.getCurrency();//币种
			
			String orgId = loanBalance.getOrgID();//机构
			
			String accountNo104 = OrgInfoConfig.getAccountNo(orgId, "4040203", currency,"10");//自营贷款贷方-应还款账号
			String accountNo604 = OrgInfoConfig.getCreditAccNo(orgId, "4080501", currency, "60");//独立记账-保证金-手续费
			
			//删除已存在的数据
			PreparedStatement preparedStatement = connection.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			preparedStatement.setString(1, transSerialNo);
			preparedStatement.execute();
			preparedStatement.close();
	
			preparedStatement = connection.prepareStatement(" insert into ENTRY_ARRAY_400( " +
					" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag" +
					"  ) values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			entryNum = 0; //分录笔数
			
			double actualMoney = fareDetail.getActualMoney();//实还金额
			double payMoney = fareDetail.getPayMoney();//应还金额
			
			// Example: PayMoney 120.00 and ActualMoney 20.00 give 100.00, debited to accountNo604
			// and credited to accountNo104. A zero or negative difference throws after the old
			// rows were deleted, and the catch disconnects without committing.
			double Tran_Amt = NumberTools.round(payMoney-actualMoney, 2);
			if(Tran_Amt <= 0){
				throw new Exception("实还金额大于等于应还金额，不再进行收取！");
			}
			
			setPS(preparedStatement,transSerialNo,systemDate,currency,"D","B",accountNo604,Tran_Amt,"手续费","RCPM03");
			setPS(preparedStatement,transSerialNo,systemDate,currency,"C", "B",accountNo104,Tran_Amt,"手续费","RCPM03");
			
			preparedStatement.executeBatch();
			preparedStatement.close();
			
			// With the two rows above, every row of the serial gets Entry_Num '2'.
			preparedStatement = connection.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+entryNum+"',Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
			preparedStatement.setString(1, transSerialNo);
			preparedStatement.execute();
			preparedStatement.close();
			
			entryNum = 0; //恢复系统默认值
			// 提交事务
			connection.commit();
			SQLCA.disConnect();
		}catch(Exception e){
			SQLCA.disConnect();
			throw e;
		}	
	}
	
	private void setPS(PreparedStatement preparedStatement,String transSerialNo,String trandate,String ccy,
			String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double Tran_Amt,String Remark1,String Remark2
			) throws Exception{
		// Binds the thirteen placeholders in column order. tran_type is fixed to '2' and Entry_Num
		// is left empty until the later update. Entry_Serial_No takes the incremented entryNum (1
		// for the debit, 2 for the credit), and BankFlag is PAB.
		int i =0;
		
		entryNum++;
		
		i++;
		preparedStatement.setString(i, transSerialNo);//交易流水
		i++;
		preparedStatement.setString(i, "2");//定值
		i++;
		preparedStatement.setString(i, trandate); 
		i++;
		preparedStatement.setString(i, ccy); 
		i++;
		preparedStatement.setString(i, Dr_Cr_Flag); 
		i++;
		preparedStatement.setString(i, Red_Flag); 
		i++;
		preparedStatement.setString(i, card_or_acct_no); 
		i++;
		preparedStatement.setDouble(i, Tran_Amt);
		i++;
		preparedStatement.setString(i, Remark1); 
		i++;
		preparedStatement.setString(i, Remark2);
		i++;
		preparedStatement.setString(i, "");
		i++;
		preparedStatement.setInt(i, entryNum); 
		i++;
		preparedStatement.setString(i, "PAB");
		preparedStatement.addBatch();
	};

	@Override
	public void HandTransScheduler(LoanObject obj, Connection conn)
			throws Exception {
		// All writes use the caller's connection, and nothing is committed here.
		String businessDate = SystemConfig.getBusinessDate(conn);
		FareDetail fareDetail = (FareDetail)obj;
		
		//将费用明细置为已收取
		PreparedStatement preparedStatement = conn.prepareStatement(" update Fare_Detail set ActualMoney = PayMoney,OffFlag = '1',AccDate = ?"+
					" where PutOutNo = ? and PayDate = ? ");
		preparedStatement.setString(1, businessDate);
		preparedStatement.setString(2, fareDetail.getPutOutNo());
		preparedStatement.setString(3, fareDetail.getPayDate());
		preparedStatement.execute();
		preparedStatement.close();
		
		// DeductAccNo stays empty when the loan has no Loan_Balance row.
		String deductAccNo = "";
		preparedStatement = conn.prepareStatement("select DeductAccNo from Loan_Balance where putoutNo=?");
		preparedStatement.setString(1, fareDetail.getPutOutNo());
		ResultSet resultSet = preparedStatement.executeQuery();
		if(resultSet.next()){
			deductAccNo = resultSet.getString(1);
		}
		preparedStatement.close();
		resultSet.close();
		
		// The bill amount is PayMoney minus ActualMoney taken from the object, e.g. 100.00 in the
		// case above. The business date is passed for both date arguments, and the bill is
		// inserted as a one-element batch.
		FareBill bill = new FareBill();
		bill.OpenInsertFareBill(conn);
		bill.InsertFareBill(DBFunction.getSerialNo("Fare_Bill", "SerialNo", null), "10", fareDetail.getPutOutNo(), fareDetail.getPayMoney()-fareDetail.getActualMoney(), fareDetail.getCurrency(),businessDate,businessDate,
				deductAccNo);
		bill.executeBatch();
		bill.close();
	}
	
}
