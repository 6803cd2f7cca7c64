/*
 * Posts a loan repayment funded from a bail account. GetTransBail builds a transaction serial
 * number and stores it on the LoanBalance with the bail sum and account. It then has the writer
 * registered for "SDBBZJHK" run HandTransScheduler, ReadyEntryData and EntryImmediately, in that
 * order. HandTransScheduler passes the repayment to TransRepayLoan. ReadyEntryData replaces the
 * ENTRY_ARRAY_400 rows for the serial with an entry set chosen by the loan's bank flag, built by
 * two row binders that share per-instance counters.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoan;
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
import java.sql.ResultSet;

/**
 * 保证金还款记账
 */
public class TransBailAccSDB extends WriteAccount{
	/**
	 * These are the running Entry_Serial_No counters for setFcrPS and setIcsPS rows. They belong
	 * to the instance and ReadyEntryData never resets them, so the numbering carries on across
	 * calls on the same object.
	 */
	private int FcrNum = 0;
	private int IcsNum = 0;
	/**
	 * Counts only the rows built by setIcsPS in the current ReadyEntryData call. It is zeroed
	 * before the inserts and again afterwards, and its value becomes Entry_Num_ICS.
	 */
	private int entryNum = 0;
	
	/**
	 * Holds the result of the last GetTransBail call.
	 */
	CompositeData compositeData = null;
	
	public TransBailAccSDB() {
		
	}

	/**
	 * ReadyEntryData reads the serial number, bail sum and bail account back from loanBalance
	 * rather than from these arguments, so the setters below must run before the writer is
	 * invoked.
	 */
	public  CompositeData GetTransBail(LoanBalance loanBalance,String putOutNo,String bailAccount,double bailSum,String dcType,String updateSerialNo,Transaction sqlca) throws Exception{
		String systemDate = SystemConfig.getBusinessDate(sqlca.conn);
		String transSerialNo = DBTransSerialNo.getTransRelative(loanBalance.getPutOutNo(), "BackBill", "SDBBZJHK", systemDate, dcType,loanBalance.getBankFlag());
		loanBalance.setTransSerialNo(transSerialNo);
		loanBalance.setBailSum(bailSum);
		loanBalance.setBailAccount(bailAccount);
		// The writer is looked up by the same transaction code used to build the serial.
		// EntryImmediately receives the new serial together with updateSerialNo and dcType.
		IWriteAccount writeAccount = TransactionScheduale.getIWriteAccount("SDBBZJHK");
		writeAccount.HandTransScheduler(loanBalance, sqlca.conn);
		writeAccount.ReadyEntryData(loanBalance);
		compositeData = writeAccount.EntryImmediately(transSerialNo, updateSerialNo, dcType);
		return compositeData;
	}
	
	/**
	 * Works on its own Transaction from StringTools.getSqlca(), not the caller's, and commits and
	 * disconnects it itself. On any exception it disconnects and rethrows without committing.
	 */
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		LoanBalance loanBalance = (LoanBalance) obj;
		Transaction SQLCA = StringTools.getSqlca();
		Connection connection = SQLCA.conn;
	
		String systemDate = SystemConfig.getBusinessDate(connection);
		
		double bailSum = loanBalance.getBailSum();
		String transSerialNo = loanBalance.getTransSerialNo();
		
		try{
			//定义变量
			String currency = loanBalance.getCurrency(); 
			String putoutAccountNo = loanBalance.getBailAccount();
			String orgId = loanBalance.getOrgID();
			
			//银行账号
			String fcrAccountNo = OrgInfoConfig.getAccountNo(orgId, "4040203", loanBalance.getCurrency(),"10");
			String icsAccountNo = OrgInfoConfig.getAccountNo(orgId, "0000011", currency,"11");
			
			// The put-out record's PurposeType fills the tran_type column of the ICS rows. It
			// stays null when no business_putout row matches.
			String puposeType = null;
			PreparedStatement purposeStatement = connection.prepareStatement("select PurposeType from business_putout where serialno=?");
			purposeStatement.setString(1, loanBalance.getPutOutNo());
			ResultSet purposeResult = purposeStatement.executeQuery();
			if(purposeResult.next()){
				puposeType = purposeResult.getString(1);
			}
			purposeResult.close();
			purposeStatement.close();
			
			String FcrAccountNo3 = ""; //保证金账号(发往人行)
			String FcrAccountNo4 = ""; //贷款本金(发往人行)
			// These two configured accounts are used only in the non-SDB branch below.
			FcrAccountNo3 = OrgInfoConfig.getGjjNo(orgId, "0000012", loanBalance.getCurrency(),"12");
			FcrAccountNo4 = OrgInfoConfig.getGjjNo(orgId, "0000013", loanBalance.getCurrency(),"13");
			
			//删除已存在的数据
			PreparedStatement preparedStatement = connection.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Clearing the serial's rows first means a rerun replaces the entries instead of
			// adding duplicates.
			preparedStatement.setString(1, transSerialNo);
			preparedStatement.execute();
			preparedStatement.close();
				
			//插入分录
			preparedStatement = connection.prepareStatement(" insert into ENTRY_ARRAY_400( " +
					" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag" +
					"  ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			entryNum = 0; //分录笔数
				
				//收保证金
				if("SDB".equals(loanBalance.getBankFlag())){
					// With bank flag SDB, two ICS rows move bailSum from the bail account to
					// icsAccountNo. Otherwise the ICS pair credits FcrAccountNo4, and an FCR pair
					// debits FcrAccountNo3 and credits fcrAccountNo, giving four rows in all.
					setIcsPS(preparedStatement,transSerialNo,puposeType,systemDate,loanBalance.getCurrency(), "D","B",putoutAccountNo,bailSum,"保证金还款","RCPM03",0,"2");//保证金平贷款
					setIcsPS(preparedStatement,transSerialNo,puposeType,systemDate,loanBalance.getCurrency(),"C", "B",icsAccountNo,bailSum,"保证金还款","RCPM03",0,"2");
				}else{
					setIcsPS(preparedStatement,transSerialNo,puposeType,systemDate,loanBalance.getCurrency(), "D","B",putoutAccountNo,bailSum,"保证金还款","RCPM03",0,"2");//保证金平贷款
					setIcsPS(preparedStatement,transSerialNo,puposeType,systemDate,loanBalance.getCurrency(),"C", "B",FcrAccountNo4,bailSum,"保证金还款","RCPM03",0,"2");
					
					setFcrPS(preparedStatement,transSerialNo,"2",systemDate,loanBalance.getCurrency(), "D","B",FcrAccountNo3,bailSum,"保证金还款","RCPM03",0); //保证金平贷款
					setFcrPS(preparedStatement,transSerialNo,"2",systemDate,loanBalance.getCurrency(),"C", "B",fcrAccountNo,bailSum,"保证金还款","RCPM03",0);
				}
				
				preparedStatement.executeBatch();
				preparedStatement.close();
				
				// entryNum counts only ICS rows, so both branches stamp '2' on every row of the
				// serial, including the two FCR rows of the non-SDB branch. For example, a bailSum
				// of 500.00 on an SDB loan gives two rows, each with Entry_Num_ICS '2'.
				preparedStatement = connection.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num_ICS = '"+entryNum+"' where seq_no = ? ");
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
	
	/**
	* 发往人行
	* @param preparedStatement
	* @param transSerialNo 交易流水号
	* @param trantype 渠道
	* @param trandate 交易日期
	* @param ccy 币种
	* @param Dr_Cr_Flag 借贷发生标识
	* @param Red_Flag 交易类型标识
	* @param card_or_acct_no 账号
	* @param Tran_Amt 金额
	* @param Remark1 摘要
	* @param Remark2 摘要
	* @param Entry_Num 单笔合并标识  0是合并
	* @throws Exception
	*/
	private void setFcrPS(PreparedStatement preparedStatement,String transSerialNo,String trantype,String trandate,String ccy,
			String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double Tran_Amt,String Remark1,String Remark2
			,int Entry_Num) throws Exception{
		// Binds the fourteen insert placeholders in column order. FcrNum is raised first, so the
		// instance's first FCR row gets Entry_Serial_No '1'. Tran_Type_Sdb is left empty, BankFlag
		// is fixed to PAB, and entryNum is not touched.
		int i =0;
		
		FcrNum++;
		
		i++;
		preparedStatement.setString(i, transSerialNo);//交易流水
		i++;
		preparedStatement.setString(i, trantype); 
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
		preparedStatement.setInt(i, Entry_Num); 
		i++;
		preparedStatement.setString(i, String.valueOf(FcrNum)); 	
		i++;
		preparedStatement.setString(i, "");
		i++;
		preparedStatement.setString(i, "PAB");
		preparedStatement.addBatch();
	};
	
	/**
	* 发往SDB
	* @param preparedStatement
	* @param transSerialNo 交易流水号
	* @param trantype 渠道
	* @param trandate 交易日期
	* @param ccy 币种
	* @param Dr_Cr_Flag 借贷发生标识
	* @param Red_Flag 交易类型标识
	* @param card_or_acct_no 账号
	* @param Tran_Amt 金额
	* @param Remark1 摘要
	* @param Remark2 摘要
	* @param Entry_Num 单笔合并标识  0是合并
	* @param Tran_Type_Sdb SDB交易类别码,微贷不提供
	* @throws Exception
	*/
	private void setIcsPS(PreparedStatement preparedStatement,String transSerialNo,String trantype,String trandate,String ccy,
			String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double Tran_Amt,String Remark1,String Remark2
			,int Entry_Num,String Tran_Type_Sdb) throws Exception{
		
		// Uses the same column order as setFcrPS. It raises both IcsNum, which becomes the row's
		// Entry_Serial_No, and entryNum, which becomes the later Entry_Num_ICS. It takes
		// Tran_Type_Sdb from the caller and marks BankFlag as SDB.
		int i =0;
		
		IcsNum++;
		entryNum++;
		
		i++;
		preparedStatement.setString(i, transSerialNo);//交易流水
		i++;
		preparedStatement.setString(i, trantype); 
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
		preparedStatement.setInt(i, Entry_Num); 
		i++;
		preparedStatement.setString(i, String.valueOf(IcsNum)); 	
		i++;
		preparedStatement.setString(i, Tran_Type_Sdb);
		i++;
		preparedStatement.setString(i, "SDB");
		preparedStatement.addBatch();
	};

	/**
	 * Sets accountFlag to '0' and lets TransRepayLoan apply the whole bail sum as the repayment on
	 * the caller's connection. Nothing is committed here.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanBalance, Connection conn)
			throws Exception {
		//处理每期还款对应的利息，罚息，平本金；交易归集
		LoanBalance loanBa=(LoanBalance)loanBalance;
		double postpone=0;
		double putoutSum = loanBa.getBailSum();
		String accountFlag="0";
		//贷款帐户核算(非保证金帐户核算)
		loanBa.setAccountFlag(accountFlag);
		TransRepayLoan transRepayLoan=new TransRepayLoan();
		transRepayLoan.RepayLoanAcc(loanBa, putoutSum, conn);
	}
}
