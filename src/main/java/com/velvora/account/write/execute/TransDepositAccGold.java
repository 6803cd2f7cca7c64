/*
 * Books a deposit-receipt repayment of a loan for the bail amount, and produces the ESB response
 * for it. GetTransDeposit takes a transaction serial number for the loan on the business date and
 * stores it on the LoanBalance. It then obtains the writer registered as "CDHKGOLD" and calls it
 * in order: HandTransScheduler repays the bail sum on the caller's connection, ReadyEntryData
 * writes a two-row debit/credit entry into ENTRY_ARRAY_400 under that serial, and EntryImmediately
 * sends it. The counter entryNum is shared between ReadyEntryData and setPS.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoanCDHK;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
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

public class TransDepositAccGold extends WriteAccount{
	/**
	 * Running count of rows added by setPS. It is reset to 0 before and after each ReadyEntryData,
	 * so Entry_Serial_No restarts at 1 for every serial number.
	 */
	private int entryNum=0;
	/**
	 * Nothing in this class assigns it, so the Entry_Num_Ics value written by ReadyEntryData stays
	 * 0.
	 */
	private int sIcsNum=0;
	/**
	 * Keeps the last ESB response produced by GetTransDeposit on this instance.
	 */
	CompositeData compositeData = null;
	/**
	 * 发送CDHK（黄金）
	 * 流程：记账---发送指令
	 * @param loanbalance	借据对象
	 * @param gauranty_id	抵质押物编号
	 * @param userid		操作用户编号
	 * @param status		状态
	 * @param strDB			事物数据连接对象
	 * @return	ESB返回对象
	 * @throws Exception	偶常
	 */
	public CompositeData GetTransDeposit(LoanBalance loanbalance,String gauranty_id, String userid, String status,Transaction strDB) throws Exception{
		
		String sPayDate = "";	//支取/转出日期
		
		sPayDate =SystemConfig.getBusinessDate(strDB.conn);
		//根据借据号码获取交易流水号
		String jiaoYiShuaiShuiHao = DBTransSerialNo.getTransRelative(loanbalance.getPutOutNo(),"BackBill", "CDHKGOLD",sPayDate,userid,loanbalance.getBankFlag());
		loanbalance.setTransSerialNo(jiaoYiShuaiShuiHao);
		
		//记账
		IWriteAccount write = TransactionScheduale.getIWriteAccount("CDHKGOLD");
		// The order matters: the repayment is applied first, the entry rows are then written and
		// committed, and EntryImmediately sends the rows stored under the same serial.
		write.HandTransScheduler(loanbalance, strDB.conn);
		write.ReadyEntryData(loanbalance);
		compositeData = write.EntryImmediately(jiaoYiShuaiShuiHao, status, userid);
		return compositeData;
	}
	
	/**
	 * 记账分录
	 * 借 扣款账号
	 * 贷 4040203
	 * @param loanobject	借据对象
	 * @throws Exception	偶常
	 */
	@Override
	public void ReadyEntryData(LoanObject loanobject) throws Exception
	{
		LoanBalance loanbalance = (LoanBalance)loanobject;
		// Opens its own Transaction rather than using the caller's connection, then commits and
		// disconnects it itself on success; on any exception it disconnects and rethrows.
		Transaction strDB = StringTools.getSqlca();
		Connection conn = strDB.conn;
		String SPutDate = SystemConfig.getBusinessDate(conn);
		// Uses the same bail sum that HandTransScheduler repays, so the booked amount matches the
		// repayment.
		double dMoney = loanbalance.getBailSum();
		String jiaoYiShuaiShuiHao = loanbalance.getTransSerialNo();		
		try {
			String hB = loanbalance.getCurrency();
			
			//还款账号
			String payAccount = loanbalance.getDeDuctAccNo();//得到扣款账号
			
			//获取账号
			String loanCode = OrgInfoConfig.getAccountNo(loanbalance.getOrgID(), "4040203", loanbalance.getCurrency(), "10");

			// Clearing any existing rows for this serial makes a retry replace the entry instead
			// of adding duplicate rows.
			String sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement delPs = conn.prepareStatement(sql);
			delPs.setString(1, jiaoYiShuaiShuiHao);
			delPs.execute();
			delPs.close();
			//entry_array
			String sql1 = " insert into ENTRY_ARRAY_400("+
							"  seq_no,"+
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
							"BankFlag "+
							")"+
							"  values(?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement insertPs = conn.prepareStatement(sql1);
			entryNum = 0;
			// Debits the deduct account and credits the account configured for subject 4040203 of
			// the loan's organisation and currency, both for the full bail sum.
			setPS(insertPs,jiaoYiShuaiShuiHao, SPutDate, hB, "D", "B", payAccount, dMoney, "存单还款","RCPM03");	//借
			setPS(insertPs,jiaoYiShuaiShuiHao, SPutDate, hB, "C", "B", loanCode, dMoney, "存单还款","RCPM03");	//贷
			insertPs.executeBatch();
			insertPs.close();
			//更新分录笔数
			insertPs = conn.prepareStatement(" update ENTRY_ARRAY_400"
						  +" set Entry_Num = ?,Entry_Num_Ics=?"	//Entry_Num_Ics--内部分录笔数
						  +" where seq_no = ? ");				
			// After the two setPS calls entryNum is 2, and this value is written onto every row of
			// the serial.
			insertPs.setString(1, String.valueOf(entryNum));
			insertPs.setString(2, String.valueOf(sIcsNum));
			insertPs.setString(3, jiaoYiShuaiShuiHao);
			insertPs.execute();
			insertPs.close();
			entryNum =0;
			conn.commit();
			strDB.disConnect();
		} catch (Exception ex) {
			strDB.disConnect();
			throw ex;
		}		
	}
	/**
	 * 插入分录表参数
	 * @param insertPs		预执行对象
	 * @param Tran_Srl_Cd	插入数据库流水号
	 * @param SPutDate		会计日期
	 * @param hB			货币代码
	 * @param Dr_Cr_Flag	借贷标识 (D借，C贷)
	 * @param Red_Flag		B原交易，R冲正交易
	 * @param payAccount	支出账号
	 * @param dMoney		支出金额
	 * @param sShuoMing		交易说明	
	 * @param Tran_Scn_Cd	备注2
	 * @throws Exception	偶常
	 */
	private void setPS(PreparedStatement insertPs,String Tran_Srl_Cd, String SPutDate,
			String hB, String Dr_Cr_Flag, String Red_Flag, String payAccount,
			double dMoney,String sShuoMing,String Tran_Scn_Cd) throws Exception
	{	
		// Incrementing before binding numbers the rows 1, 2 in Entry_Serial_No, in call order.
		entryNum++;
		insertPs.setString(1,Tran_Srl_Cd );	
		insertPs.setString(2, "1");
		insertPs.setString(3, SPutDate );
		insertPs.setString(4, hB );
		insertPs.setString(5, Dr_Cr_Flag );
		insertPs.setString(6, Red_Flag );
		insertPs.setString(7, payAccount); //Dr_Cr_Flag为D时是银行账号
		insertPs.setDouble(8, dMoney);	
		insertPs.setString(9, sShuoMing);
		insertPs.setString(10,Tran_Scn_Cd );
		// Entry_Num is left empty here and filled in for all rows by the update that follows the
		// batch.
		insertPs.setString(11, "" );
		insertPs.setInt(12, entryNum);
		insertPs.setString(13,  "PAB");
		insertPs.addBatch();		
	}
	
	/**
	 * 交易调度表
	 * @param loanobject	借据对象
	 * @throws Exception	偶常
	 */
	@Override 
	public void HandTransScheduler(LoanObject loanobject,Connection conn)
		throws Exception
	{	
		LoanBalance loanbalance = (LoanBalance)loanobject;
		//计算应偿还的总金额
		double dTotalPayMoney =loanbalance.getBailSum();   //还款总金额
		// Account flag "0" is set on the loan before the full bail sum is passed to
		// TransRepayLoanCDHK on the caller's connection.
		loanbalance.setAccountFlag("0");
		TransRepayLoanCDHK trl = new TransRepayLoanCDHK();		
		trl.RepayLoanAcc(loanbalance,dTotalPayMoney,conn);
	}
	
	/**
	 * 贷款结清还款应付金额
	 * @param loan		借据对象
	 * @param strDB		事物连接对象
	 * @return	应付金额
	 */
	public double getPayBalance(LoanBalance loan,Transaction strDB) throws Exception{
		String SPutDate = "";
		SPutDate = SystemConfig.getBusinessDate(strDB.conn);
		
		
		double dPayInte = 0, dInterest = 0, dPayOverFine =0, dCurBal = 0; 
		double daChuLi = 0.0d;
		
		// Loans in status "0" use the stored period interest. For any other status, interest on
		// the normal balance up to the business date is calculated and rounded to 2 decimal
		// places.
		if ("0".equals(loan.getLoanStatus()))//正常
			dInterest = loan.getPeriodInte(); //利息
		else
			dInterest = NumberTools.round(CalInterest.getInterest(loan,"0",loan.getNormalBalance(),SPutDate),2); //利息

		dCurBal = loan.getNormalBalance();//本金
		// Example: a normal balance of 1000, interest of 5, an overdue balance of 200 and all
		// other parts 0 give 1205. daChuLi is 0, so the subtraction takes nothing off.
		dPayInte = dInterest+dCurBal+loan.getOverDueBalance()+loan.getPayInte()+loan.getPayInnerInte()+
				   loan.getPayOutInte()+loan.getPayInnerInteFine()+loan.getPayOutInteFine()-daChuLi;
		return dPayInte;
	}
}
