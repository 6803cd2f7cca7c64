/*
 * Posts a Shanghai 419 rebate transfer. getTrans builds a loan number and a serial number for the
 * business date and fills a LoanBalance. It then drives the IWriteAccount registered for type SHHQ
 * through HandTransScheduler, ReadyEntryData and EntryImmediately, in that order. ReadyEntryData
 * replaces the entry rows stored under the serial number with six rows of equal amount: two
 * numbered by FcrNum and four by IcsNum. It then stamps the final counts on every row and commits.
 * The two counters are instance state shared by the row writers and the count update.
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

/**
 * 造数 上海票据419回扣转账
 *
 */
public class SHTrans419Return extends WriteAccount {
	/**
	 * Running number of the rows added by setFcrPS; each value becomes that row's Entry_Serial_No,
	 * and the final value becomes every row's Entry_Num.
	 */
	private int FcrNum = 0;
	/**
	 * Same for setIcsPS rows, ending up in Entry_Num_Ics; one write takes it to 4.
	 */
	private int IcsNum = 0;
	/**
	 * Keeps the result of the last getTrans call.
	 */
	CompositeData compositeData = null;
	
	/**
	 * 生成上海419回扣转账分录并立即记账
	 * @param bailSum 支付金额
	 * @param deductBankFlag CTOB:城商 ; ZTOB:中小
	 * @param branchId 分行号
	 * @param connection 数据库连接
	 * @return CompositeData
	 * @throws Exception
	 */
	public CompositeData getTrans(double bailSum,String deductBankFlag,String branchId,Connection connection) throws Exception {
		
		String LoanNo = "SHHQ";//贷款编号前缀，后接区分标志和8位日期
		String executeType = "SHHQ";//调这个的贷款类型
		String businessDate = SystemConfig.getBusinessDate(connection);//当前日期，yyyy/MM/dd
		String dateNoSlash = businessDate.replaceAll("/", "");//yyyyMMdd
		LoanBalance lb = new LoanBalance();
		// With flag CTOB this gives SHHQCTOB followed by the eight date digits.
		LoanNo = LoanNo + deductBankFlag + dateNoSlash;
		// The serial number keys both the entry rows and the later immediate posting.
		String transSerialNo = DBTransSerialNo.getTransRelative(LoanNo, "BackBill", "SHHQ", businessDate,branchId , "PAB");//交易编号
		lb.setTransSerialNo(transSerialNo);
		lb.setBailSum(bailSum);//支付金额
		lb.setDeductBankFlag(deductBankFlag);//中小和城商区分
		lb.setOrgID("200690");
		// The writer is looked up by type rather than taken as this instance, so the three calls
		// below run on whatever TransactionScheduale maps SHHQ to.
		IWriteAccount iWriteAccount = TransactionScheduale.getIWriteAccount(executeType);
		iWriteAccount.HandTransScheduler(lb, connection);
		iWriteAccount.ReadyEntryData(lb);
		compositeData =  iWriteAccount.EntryImmediately(transSerialNo, lb.getOrgID(), branchId);
		return compositeData;
	}
	
	/**
	 * Does nothing, but it lets this class take part in the fixed call order the scheduler uses.
	 */
	@Override
	public void HandTransScheduler(LoanObject lb, Connection connection) throws Exception {
		//空方法
		//调用是先调用 HandTransScheduler(lb, connection)然后 调用 ReadyEntryData(lb) 
		//后调用EntryImmediately(transSerialNo, orgId, branchId);

	}

	@Override
	public void ReadyEntryData(LoanObject lb) throws Exception {
		// The cast throws for any LoanObject that is not a LoanBalance.
		LoanBalance loanBalance = (LoanBalance)lb;
		// Opens its own connection rather than using the one given to getTrans, so these rows are
		// committed separately from the caller's work.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String currencyBusinessDate = SystemConfig.getBusinessDate(conn);
		double d = loanBalance.getBailSum();//支付金额
		String transSerialNo = loanBalance.getTransSerialNo();//交易流水号
		try{
			String  ccy = "RMB";//币种
			String flag = "";
			String ZXAcctNo = "";// 最后一笔贷方账号
			// Only CTOB and ZTOB choose the last credit account; any other flag, null included,
			// throws before any row is touched.
			if("CTOB".equals(loanBalance.getDeductBankFlag())){
				ZXAcctNo = OrgInfoConfig.getAccountNo("200690", "0000088", ccy,"88");
				//上银票台_私有_城商银行保证金_000008_人民币;
			}else if("ZTOB".equals(loanBalance.getDeductBankFlag())){
				ZXAcctNo = OrgInfoConfig.getAccountNo("200690", "0000089", ccy,"89");
				//上银票台_私有_中小银行保证金_000009_人民币;
			}else{
				throw new Exception("传入的账户有问题，请确认");
			}
			
			String CardOrAcctNo_Cal = OrgInfoConfig.getAccountNo("1", "2620017", ccy,"140");//	中心部_私有_证信放要_他代发要确认_0002_人民币_存本取息;
			String CardOrAcctNo_Cal1 = OrgInfoConfig.getAccountNo("1", "2620018", ccy,"150");//	中心部_私有_重空代发付款_他代发要确认_0002_人民币_存本取息;
			String CardOrAcctNo_Cas = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(), "0000012", ccy,"12");//	上银票台_企业_重空保证金_000012_人民币;
			String CardOrAcctNo_Cbs = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(), "0000013", ccy,"13");//	上银票台_企业_重空保证金_000013_人民币;
			
			// Deleting first makes a rerun for the same serial number replace its rows instead of
			// adding six more.
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();
			ps.close();
			
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no," +
					                                                  "tran_type," +
					                                                  "tran_date," +
					                                                  "ccy," +
					                                                  "Dr_Cr_Flag," +
					                                                  "Red_Flag," +
					                                                  "card_or_acct_no," +
					                                                  "Tran_Amt," +
					                                                  "Remark1," +
					                                                  "Remark2," +
					                                                  "Entry_Num," +
					                                                  "Entry_Serial_No," +
					                                                  "Tran_Type_Sdb," +
					                                                  "BankFlag) " +
					                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Two rows counted by FcrNum, with transaction type 2 and remark RCPM03, get
			// Entry_Serial_No 1 and 2; the amount goes from CardOrAcctNo_Cal to CardOrAcctNo_Cas.
			setFcrPS(ps, transSerialNo, "2", currencyBusinessDate, ccy, "D", "B", CardOrAcctNo_Cal, d, "上海419回扣转账","RCPM03",0);
			setFcrPS(ps, transSerialNo, "2", currencyBusinessDate, ccy, "C", "B", CardOrAcctNo_Cas, d, "上海419回扣转账","RCPM03",0);
			// Four rows counted by IcsNum are numbered 1 to 4. CardOrAcctNo_Cal1 is credited and
			// then debited by the same amount, so it nets to zero while the amount moves from
			// CardOrAcctNo_Cbs to ZXAcctNo.
			setIcsPS(ps, transSerialNo, "", currencyBusinessDate, ccy, "D", "B", CardOrAcctNo_Cbs, d, "上海419回扣转账","",0,"2");//上银票台_企业_重空保证金_000013_人民币
			setIcsPS(ps, transSerialNo, "", currencyBusinessDate, ccy, "C", "B", CardOrAcctNo_Cal1, d, "上海419回扣转账","",0,"2");//重空代发付款
			setIcsPS(ps, transSerialNo, "", currencyBusinessDate, ccy, "D", "B", CardOrAcctNo_Cal1, d, "上海419回扣转账","",0,"2");//重空代发付款
			setIcsPS(ps, transSerialNo, "", currencyBusinessDate, ccy, "C", "B", ZXAcctNo, d, "上海419回扣转账","",0,"2");//城商或中小银行保证金
			// Rows are inserted only here; the counters already hold their final values.
			ps.executeBatch();
			ps.close();
			// The counts are written into the SQL text rather than bound. After six rows this sets
			// Entry_Num '2' and Entry_Num_Ics '4' on all of them.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set " +
					                   "Entry_Num = '"+FcrNum+"'," +
					                   "Entry_Num_Ics='"+IcsNum+"'" +
					                   " where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();
			ps.close();
			
			// The fields outlive the call, so without this reset a second call would number its
			// rows from 3 and 5 onward.
			FcrNum = 0;//顺序清零
			IcsNum = 0;//顺序清零
			
			conn.commit();
			sqlca.disConnect();
		}catch(Exception ex){
			// The connection is released on failure too, and the exception is passed on unchanged.
			sqlca.disConnect();
			throw ex;
		}
	}
	
	/**
	 * Adds one row to the batch with BankFlag PAB and an empty Tran_Type_Sdb; the Entry_Num
	 * argument is stored as given and later overwritten by the update.
	 */
	private void setFcrPS(PreparedStatement ps,String seq_no,String tran_type,String tran_date,
			String ccy,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double Tran_Amt,
			String Remark1,String Remark2,int Entry_Num) throws Exception{
		
		// The counter is incremented before binding, so the first row is numbered 1.
		FcrNum++;
		
		ps.setString(1, seq_no);
		ps.setString(2, tran_type);
		ps.setString(3, tran_date);
		ps.setString(4, ccy);
		ps.setString(5, Dr_Cr_Flag);
		ps.setString(6, Red_Flag);
		ps.setString(7, card_or_acct_no);
		ps.setDouble(8, Tran_Amt);
		ps.setString(9, Remark1);
		ps.setString(10, Remark2);
		ps.setInt(11, Entry_Num);
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13,"");
		ps.setString(14, "PAB");
		
		ps.addBatch();
	 
	}
	
	/**
	 * Works like setFcrPS, but the row is numbered by IcsNum, tagged SDB, and carries the caller's
	 * Tran_Type_Sdb.
	 */
	private void setIcsPS(PreparedStatement ps,String seq_no,String tran_type,String tran_date,
			String ccy,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double Tran_Amt,
			String Remark1,String Remark2,int Entry_Num,String Tran_Type_Sdb) throws Exception{
		
		IcsNum ++;
		
		ps.setString(1, seq_no);
		ps.setString(2, tran_type);
		ps.setString(3, tran_date);
		ps.setString(4, ccy);
		ps.setString(5, Dr_Cr_Flag);
		ps.setString(6, Red_Flag);
		ps.setString(7, card_or_acct_no);
		ps.setDouble(8, Tran_Amt);
		ps.setString(9, Remark1);
		ps.setString(10, Remark2);
		ps.setInt(11, Entry_Num);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13,Tran_Type_Sdb);
		ps.setString(14, "SDB");
		
		ps.addBatch();
		
	}

}
