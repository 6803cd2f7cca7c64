/*
 * Pays a loan from its margin (bail) account. GetTransBail stores the serial number, bail amount
 * and bail account on the LoanBalance. It then calls HandTransScheduler, ReadyEntryData and
 * EntryImmediately, in that order, on the IWriteAccount found under "BZJHK". A loan whose bank
 * flag is SDB gets four rows in ENTRY_ARRAY_400; any other flag gets one debit and one credit. The
 * row counters are instance fields that the row helpers share.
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
 * 
 * 还保证金交易
 *
 */
public class TransBailAcc extends WriteAccount {

	/**
	 * Supplies Entry_Serial_No for rows added by setFcrPS. This class never resets it, so
	 * numbering continues across calls on one instance.
	 */
	private int FcrNum=0;//fcr 交易分录数量统计
	/**
	 * Supplies Entry_Serial_No for rows added by setIcsPS. This class never resets it either.
	 */
	private int IcsNum=0;//ics 交易分录数量统计
	/**
	 * Counts only setFcrPS rows and becomes Entry_Num in the update. In the SDB case it is
	 * therefore 2, although four rows are inserted.
	 */
	private int entryCount=0;
	
	
	CompositeData compositeData = null;// 返回数据
	/**
	 * 释放保证金
	 * @param loanbalance  借据对象
	 * @param accountNo 还款账户号
	 * @param bailAccount 保证金账号
	 * @param bailSum 应返还金额
	 * @param userID 用户ID
	 * @param orgID 机构ID
	 * @param sqlca  数据库对象
	 * @return CompositeData 对象
	 * @throws Exception
	 */
	public CompositeData GetTransBail(LoanBalance loanbalance, String accountNo,
			String bailAccount, double bailSum, String userID, String orgID, Transaction sqlca)
			throws Exception {
		String businessDate = SystemConfig.getBusinessDate(sqlca.conn);//获取营业日期
		//生成交易流水号
		String sTransSerialNo = DBTransSerialNo.getTransRelative(loanbalance.getPutOutNo(),
				"BackBill", "BZJHK",businessDate, userID, loanbalance.getBankFlag());  //业务还款
		// These three values are set before the accounting calls because HandTransScheduler and
		// ReadyEntryData read them back from the LoanBalance.
		loanbalance.setTransSerialNo(sTransSerialNo);		
		loanbalance.setBailSum(bailSum);
		loanbalance.setBailAccount(bailAccount);
		//生成执行数据
		IWriteAccount account_Overdue =TransactionScheduale.getIWriteAccount("BZJHK");
		account_Overdue.HandTransScheduler(loanbalance,sqlca.conn);
		account_Overdue.ReadyEntryData(loanbalance);
		//交易实时入账
		this.compositeData = account_Overdue.EntryImmediately(sTransSerialNo, orgID, userID);
		return compositeData;
	}

	//generate Array data
	public void ReadyEntryData(LoanObject loanobject) throws Exception {
		LoanBalance loanbalance = (LoanBalance) loanobject;
		Transaction sqlca= StringTools.getSqlca();
		Connection con =sqlca.conn;        
		String businessDate = SystemConfig.getBusinessDate(con);//获取营业日期
		double bailSum = loanbalance.getBailSum();		
		String transSerialNo = loanbalance.getTransSerialNo();
		try {
			String ccy = loanbalance.getCurrency();			
			String cardACCNo = loanbalance.getBailAccount();//保证金账号
			String BusinessKind = getPurposeType(con, loanbalance.getPutOutNo());
			String orgID = loanbalance.getOrgID();			
			// accNo is the credit account for non-SDB loans. accNo1 to accNo3 are used only on the
			// SDB path, and accNo2 and accNo3 are looked up through getGjjNo.
			String accNo = OrgInfoConfig.getAccountNo(orgID, "4040203", loanbalance.getCurrency(), "10"); //贷方					
			String accNo1 = OrgInfoConfig.getAccountNo(orgID, "0000011", ccy, "11");
			String accNo2 = OrgInfoConfig.getGjjNo(orgID, "0000012", loanbalance.getCurrency(), "12");
			String accNo3 = OrgInfoConfig.getGjjNo(orgID, "0000013", loanbalance.getCurrency(), "13");
			// Clearing rows for this serial number first makes a rerun replace the entries instead
			// of duplicating them.
			PreparedStatement ps = con
					.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();// 执行删除操作
			ps.close();// 关闭
			String transType = "RCPM03";
			String tran_Type_Sdb = "2";
			String redFlag = "B";
			String sql = " insert into ENTRY_ARRAY_400( "
					+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"
					+ "Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			ps = con.prepareStatement(sql);
			entryCount =0; //置0
			// For SDB, bailSum moves from the bail account to accNo2 through setFcrPS, then from
			// accNo3 to accNo1 through setIcsPS.
			if("SDB".equals(loanbalance.getBankFlag()))
			{
			// setFcrPS writes tran_Type_Sdb "2" into the tran_type column, an empty string into
			// Tran_Type_Sdb and PAB as the bank flag.
			setFcrPS(ps, transSerialNo, tran_Type_Sdb, businessDate, loanbalance.getCurrency(), "D", redFlag,
					cardACCNo, bailSum, "保证金还款", transType,0);  //D
			setFcrPS(ps, transSerialNo, tran_Type_Sdb, businessDate, loanbalance.getCurrency(), "C", redFlag,
					accNo2, bailSum, "保证金还款", transType, 0); //C
			
			// setIcsPS gets the purpose type in its tran_Type_Sdb parameter, so the purpose type
			// goes into tran_type. FlagName "2" goes into Tran_Type_Sdb, and the bank flag is SDB.
			setIcsPS(ps, transSerialNo, BusinessKind, businessDate, loanbalance.getCurrency(), "D", redFlag,
					accNo3, bailSum, "保证金还款", transType, 0, "2");  //D
			setIcsPS(ps, transSerialNo, BusinessKind, businessDate, loanbalance.getCurrency(), "C", redFlag,
					accNo1, bailSum, "保证金还款", transType,0, "2"); //C
			}else
			{
				setFcrPS(ps, transSerialNo, tran_Type_Sdb, businessDate, loanbalance.getCurrency(), "D", redFlag,
						cardACCNo, bailSum, "保证金还款", transType,0);  //D
					setFcrPS(ps, transSerialNo, tran_Type_Sdb, businessDate, loanbalance.getCurrency(), "C", redFlag,
							accNo, bailSum, "保证金还款", transType, 0); //C
			}
			ps.executeBatch();
			ps.close();
			// 更新分录总数
			ps = con.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ? where seq_no = ? ");
			ps.setString(1, String.valueOf(entryCount));
			ps.setString(2, transSerialNo);
			ps.execute();
			ps.close();
			entryCount =0; //置0
			// The commit is reached only after all statements succeed. The catch only disconnects
			// and rethrows.
			con.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}			
	}
	private String getPurposeType(Connection con, String putOutNo) throws Exception {
		String purposeType = null;
		PreparedStatement ps = con.prepareStatement("select PurposeType from business_putout where serialno = ?");
		try {
			ps.setString(1, putOutNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				purposeType = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return purposeType;
	}
	// 给分录表传值存放数据
	private void setFcrPS(PreparedStatement ps, String transSerialNo,
			String tran_Type_Sdb, String businessDate, String ccy,
			String drflag, String redFlag, String cardACCNo, double tranAMT,
			String remark1, String remark2, int entryNum) throws Exception {
		// 计数
		FcrNum++;
		entryCount++;
		int a = 1;
		ps.setString(a++, transSerialNo); // 交易流水号 (唯一性
		ps.setString(a++, tran_Type_Sdb);
		ps.setString(a++, businessDate);
		ps.setString(a++, ccy);
		ps.setString(a++, drflag);
		ps.setString(a++, redFlag);
		ps.setString(a++, cardACCNo);
		ps.setDouble(a++, tranAMT);
		ps.setString(a++, remark1);
		ps.setString(a++, remark2);
		// Entry_Num starts as the entryNum argument until the later update. ReadyEntryData always
		// passes 0.
		ps.setInt(a++, entryNum);// 分录条数
		ps.setString(a++, String.valueOf(FcrNum));//分录流水号
		ps.setString(a++, "");
		ps.setString(a++, "PAB");
		ps.addBatch();		
	}
	
	private void setIcsPS(PreparedStatement ps, String transSerialNo,
			String tran_Type_Sdb, String businessDate, String ccy,
			String drflag, String redFlag, String cardACCNo, double tranAMT,
			String remark1, String remark2, int entryNum, String FlagName) throws Exception {
		// 计数
		IcsNum++;
		int a = 1;
		ps.setString(a++, transSerialNo); // 交易流水号 (唯一性
		ps.setString(a++, tran_Type_Sdb);
		ps.setString(a++, businessDate);
		ps.setString(a++, ccy);
		ps.setString(a++, drflag);
		ps.setString(a++, redFlag);
		ps.setString(a++, cardACCNo);
		ps.setDouble(a++, tranAMT);
		ps.setString(a++, remark1);
		ps.setString(a++, remark2);
		ps.setInt(a++, entryNum);// 分录条数
		ps.setString(a++, String.valueOf(IcsNum));//分录流水号
		ps.setString(a++, FlagName);
		ps.setString(a++, "SDB");
		ps.addBatch();		
	}
	
	//还款计划的处理
	public void HandTransScheduler(LoanObject loanobject, Connection con) throws Exception {
		
		LoanBalance loanbalance = (LoanBalance) loanobject;
		double billSum = 0.0;
		// Here the repayment is just the bail sum. For example, a bail of 500 repays 500, whatever
		// the overdue balance or interest.
		billSum = loanbalance.getBailSum();
		loanbalance.setAccountFlag("0");
		new TransRepayLoan().RepayLoanAcc(loanbalance, billSum,con);
		
	}
}
