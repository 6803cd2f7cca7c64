/*
 * Moves a personal entrusted loan's outstanding principal, normal plus overdue balance, out of the
 * loan accounts. GetTrans stamps a new serial number, the bail account and the deduct-bank flag on
 * the loan balance. It then gets the writer registered under WTBG from TransactionScheduale and
 * calls its HandTransScheduler, ReadyEntryData and EntryImmediately in that order. In this class
 * HandTransScheduler writes general-ledger and detail rows, and ReadyEntryData writes a
 * debit/credit pair into ENTRY_ARRAY_400, choosing accounts by whether the deduct-bank flag is
 * PAB.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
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
 * @Description :移交委托贷款操作公共方法
 */

public class TransWTChange extends WriteAccount{
	/**
	 * Counts legs built by setFcrPS and supplies Entry_Serial_No. It is never reset, so a second
	 * call on the same instance continues from 3.
	 */
	private int FcrNum = 0; //国结账务流水号
	/**
	 * Same as FcrNum, for legs built by setIcsPS.
	 */
	private int IcsNum = 0;//省联社账务流水号
	/**
	 * Legs in the current batch, counted by both row builders and written to Entry_Num for every
	 * row; reset to 0 around each batch.
	 */
	private int entryNum = 0;//流水笔数
	/**
	 * Holds the result of the most recent GetTrans call.
	 */
	CompositeData compositeData = null;

	public CompositeData GetTrans(LoanBalance loanBalance,
			String sBailAccount, String sTransRelativeFlag, String sDirect,
			  String sDeductBankFlag,Transaction Sqlca)
			throws Exception {
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		// The serial is built under type WTBG from the putout number, business date, relation flag
		// and bank flag; it ties the entry rows to the later EntryImmediately call.
		String sTransSerialNo = DBTransSerialNo.getTransRelative(loanBalance.getPutOutNo(), "BackBill",
				"WTBG", sBusinessDate,sTransRelativeFlag,loanBalance.getBankFlag());
		
		// These three values must be on the loan balance before the writer runs, because
		// ReadyEntryData in this class reads the serial number, bail account and flag back from
		// it.
		loanBalance.setTransSerialNo(sTransSerialNo);
		loanBalance.setBailAccount(sBailAccount);
		loanBalance.setDeductBankFlag(sDeductBankFlag);
		// The order matters: ledger rows first, then the entry rows, then EntryImmediately posts
		// the rows stored under sTransSerialNo.
		IWriteAccount repay = null;
		//获取交易相关写账的具体业务实现类
		repay = TransactionScheduale.getIWriteAccount("WTBG");
		
		//根据具体的业务实现类向专门的调度类申请执行权
		repay.HandTransScheduler(loanBalance, Sqlca.conn);
		
		//准备要进入的账务数据
		repay.ReadyEntryData(loanBalance);

		//账务处理
		compositeData = repay.EntryImmediately(sTransSerialNo, sDirect, sTransRelativeFlag);
			
		return compositeData;
	}

	/**
	 * 准备入账的数据.
	 */	
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		LoanBalance loanBalance = (LoanBalance) loanObject;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		
		String sBusinessDate = SystemConfig.getBusinessDate(conn);//营业日期
		// With a normal balance of 8000 and an overdue balance of 2000, each leg carries 10000;
		// interest is not included.
		double dAmount = loanBalance.getNormalBalance()  + loanBalance.getOverDueBalance() ; //回收本金+逾期本金
		String sTransSerialNo = loanBalance.getTransSerialNo();//流水号
		String sDeductBankFlag = loanBalance.getDeductBankFlag();//是否同行扣款标志
		
		try{
			String sDebit = "";
			String sCurrency = "";
			String sAccNo = "";

			sDebit = loanBalance.getBailAccount();
			
			sCurrency = loanBalance.getCurrency();
			
			String orgID = loanBalance.getOrgID();
			//国结记帐
			String sFcrAcc = OrgInfoConfig.getAccountNo(orgID, "4040203", sCurrency, "10");
			String sIcsAcc = OrgInfoConfig.getAccountNo(orgID, "0000011", sCurrency, "11");
						
			// Earlier rows for this serial number are removed first, so a rerun replaces the pair.
			PreparedStatement ps1 = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps1.setString(1, sTransSerialNo);
			ps1.execute();
			ps1.close();
							
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "+
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,"+
					"Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			entryNum = 0;
			
			// A null flag, or any flag other than PAB, takes the second branch. PAB legs get
			// tran_type "2", remark2 RCPM03, BankFlag PAB and the 4040203 account. Other legs get
			// an empty tran_type, Tran_Type_Sdb "2", BankFlag SDB and the 0000011 account.
			if("PAB".equals(sDeductBankFlag)){
				sAccNo = sDebit;
				setFcrPS(ps,sTransSerialNo,"2",sBusinessDate,sCurrency,"D", "B", sAccNo, dAmount, "委存销委贷", "RCPM03",0);
				sAccNo = sFcrAcc;
				setFcrPS(ps,sTransSerialNo,"2",sBusinessDate,sCurrency,"C", "B", sAccNo, dAmount, "委存销委贷", "RCPM03",0);
			}
			else{
				sAccNo = sDebit;//借--本息户
				setIcsPS(ps,sTransSerialNo,"",sBusinessDate,sCurrency,"D", "B", sAccNo, dAmount, "委存销委贷", "", 0,"2");
				sAccNo = sIcsAcc;//贷--资本化户
				setIcsPS(ps,sTransSerialNo,"",sBusinessDate,sCurrency,"C", "B", sAccNo, dAmount, "委存销委贷", "", 0,"2");
			}
	
			ps.executeBatch();
			ps.close();
			//更新总笔数
			PreparedStatement ps2 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?" +
					" where seq_no = ? ");
			// entryNum is 2 here, which replaces the 0 each leg was given at insert.
			ps2.setString(1, String.valueOf(entryNum));
			ps2.setString(2, sTransSerialNo);
			ps2.execute();
			ps2.close();
			
			entryNum = 0;
			
			conn.commit();
			Sqlca.disConnect();
		}catch(Exception ep){
			Sqlca.disConnect();
			throw ep;
		}
	}

	private void setFcrPS(PreparedStatement ps,String seqNo,String serialNo,String toDate,String currency,String dCFlag,
			String redFlag,String accNo,double amount, String remark1, String remark2,int entryNum)throws Exception{
		FcrNum++;//国结流水笔数
		// The entryNum parameter shadows the field: the field is incremented, while column 11 gets
		// the argument.
		this.entryNum++;
		ps.setString(1, seqNo);
		ps.setString(2, serialNo);
		ps.setString(3, toDate);
		ps.setString(4, currency);
		ps.setString(5, dCFlag);
		ps.setString(6, redFlag);
		ps.setString(7, accNo);
		ps.setDouble(8, amount);//入账金额
		ps.setString(9, remark1);//摘要信息
		ps.setString(10, remark2);//摘要信息
		ps.setInt(11,entryNum);
		// Entry_Serial_No comes from FcrNum, so the first batch on a new instance runs 1, 2.
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		ps.addBatch();
	}
	
	private void setIcsPS(PreparedStatement ps,String seqNo,String serialNo,String toDate,String currency,String dCFlag,
			String redFlag,String accNo,double amount, String remark1, String remark2,int entryNum,String Entry_Num)throws Exception{
		IcsNum++;
		this.entryNum++;
		ps.setString(1, seqNo);
		ps.setString(2, serialNo);
		ps.setString(3, toDate);
		ps.setString(4, currency);
		ps.setString(5, dCFlag);
		ps.setString(6, redFlag);
		ps.setString(7, accNo);
		ps.setDouble(8, amount);//入账金额
		ps.setString(9, remark1);//摘要信息
		ps.setString(10,remark2 );//摘要信息
		ps.setInt(11, entryNum);//总笔数
		// Entry_Serial_No comes from IcsNum, which counts separately from FcrNum.
		ps.setString(12, String.valueOf(IcsNum));//省联社帐务流水号 
		ps.setString(13, Entry_Num);
		ps.setString(14, "SDB");
		ps.addBatch();
	}
	
	//记总账
	@Override
	public void HandTransScheduler(LoanObject loanObject, Connection conn) throws Exception {
		LoanBalance loanBalance = (LoanBalance) loanObject;	
		String sDeductBankFlag = loanBalance.getDeductBankFlag();
		String sBusinessDate = SystemConfig.getBusinessDate(conn);//营业日期
		//开启总账，台帐实体类
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		// Both ledger helpers are opened on the caller's connection before any setter is used, and
		// they are flushed and closed at the end.
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		LedgerDetail ledgerDetail = new LedgerDetail();
		ledgerDetail.OpenInsertLedgerDetail(conn);
		
		ledgerGeneral.setPutOutNo(loanBalance.getPutOutNo());
		// The 641 row is inserted with the full amount as its credit balance; its serial joins the
		// subject number and the putout number.
		ledgerGeneral.setAccountNo("641");
		ledgerGeneral.setSubjectNo("6811401");
		ledgerGeneral.setSubjectName("个人委托贷款（个人资金）");
		ledgerGeneral.setCurrency(loanBalance.getCurrency());
		ledgerGeneral.setDebitBalance(0);
		ledgerGeneral.setCreditBalance(loanBalance.getNormalBalance()  + loanBalance.getOverDueBalance());
		ledgerGeneral.setOrgID(loanBalance.getOrgID());
		ledgerGeneral.setSerialNo("6811401"+loanBalance.getPutOutNo());
		ledgerGeneral.setDirection("C");

		// The insert is flushed at once, before the updates below run through the same helper.
		ledgerGeneral.InsertLedgerGeneral();
		//更新保存
		ledgerGeneral.executeBatch();

		// Account 403 is adjusted for PAB deductions and 404 otherwise, each by the negative
		// amount: -10000 for balances of 8000 and 2000.
		if("PAB".equals(sDeductBankFlag)){
			ledgerGeneral.setPutOutNo(loanBalance.getPutOutNo());
			ledgerGeneral.setAccountNo("403");
			ledgerGeneral.setDebitBalance(0);
			ledgerGeneral.setCreditBalance(0 - loanBalance.getNormalBalance() - loanBalance.getOverDueBalance());
			ledgerGeneral.UpdateLedgerGeneral();
		}
		else{
			ledgerGeneral.setPutOutNo(loanBalance.getPutOutNo());
			ledgerGeneral.setAccountNo("404");
			ledgerGeneral.setDebitBalance(0);
			ledgerGeneral.setCreditBalance(0 - loanBalance.getNormalBalance() - loanBalance.getOverDueBalance());
			ledgerGeneral.UpdateLedgerGeneral();
		}
			
		ledgerGeneral.setPutOutNo(loanBalance.getPutOutNo());
		ledgerGeneral.setAccountNo("133");
		// Account 133 has its debit balance adjusted by the same negative amount in both cases.
		ledgerGeneral.setDebitBalance(0 - loanBalance.getNormalBalance() - loanBalance.getOverDueBalance());
		ledgerGeneral.setCreditBalance(0);
		ledgerGeneral.UpdateLedgerGeneral();
			
		// The 403 or 404 detail row (subject 4031504 or 4031503) records the amount as a debit,
		// while the 133 and 641 rows (subjects 1250201 and 6811401) record it as credits. Each
		// serial is WT plus the account plus the putout number.
		if("PAB".equals(sDeductBankFlag)){
			ledgerDetail.setSerialNo("WT"+"403"+loanBalance.getPutOutNo());
			ledgerDetail.setPutOutNo(loanBalance.getPutOutNo());
			ledgerDetail.setBillNo("");
			ledgerDetail.setHandStatus("1");
			ledgerDetail.setOccurDate(sBusinessDate);
			ledgerDetail.setOccurTime("00:00:00");
			ledgerDetail.setOrgID(loanBalance.getOrgID());
			ledgerDetail.setCurrency(loanBalance.getCurrency());
			ledgerDetail.setTransID("9999");
			ledgerDetail.setSortID("99");
			ledgerDetail.setSubjectNo("4031504");
			ledgerDetail.setDebitAmt(loanBalance.getNormalBalance()  + loanBalance.getOverDueBalance());
			ledgerDetail.setCreditAmt(0);
			//保存
			ledgerDetail.InsertLedgerDetail();
		}
		else{
			ledgerDetail.setSerialNo("WT"+"404"+loanBalance.getPutOutNo());
			ledgerDetail.setPutOutNo(loanBalance.getPutOutNo());
			ledgerDetail.setBillNo("");
			ledgerDetail.setHandStatus("1");
			ledgerDetail.setOccurDate(sBusinessDate);
			ledgerDetail.setOccurTime("00:00:00");
			ledgerDetail.setOrgID(loanBalance.getOrgID());
			ledgerDetail.setCurrency(loanBalance.getCurrency());
			ledgerDetail.setTransID("9999");
			ledgerDetail.setSortID("99");
			ledgerDetail.setSubjectNo("4031503");
			ledgerDetail.setDebitAmt(loanBalance.getNormalBalance()  + loanBalance.getOverDueBalance());
			ledgerDetail.setCreditAmt(0);
			//保存
			ledgerDetail.InsertLedgerDetail();
		}
			
		ledgerDetail.setSerialNo("WT"+"133"+loanBalance.getPutOutNo());
		ledgerDetail.setPutOutNo(loanBalance.getPutOutNo());
		ledgerDetail.setBillNo("");
		ledgerDetail.setHandStatus("1");
		ledgerDetail.setOccurDate(sBusinessDate);
		ledgerDetail.setOccurTime("00:00:00");
		ledgerDetail.setOrgID(loanBalance.getOrgID());
		ledgerDetail.setCurrency(loanBalance.getCurrency());
		ledgerDetail.setTransID("9999");
		ledgerDetail.setSortID("99");
		ledgerDetail.setSubjectNo("1250201");
		ledgerDetail.setDebitAmt(0);
		ledgerDetail.setCreditAmt(loanBalance.getNormalBalance()  + loanBalance.getOverDueBalance());
		//保存
		ledgerDetail.InsertLedgerDetail();
		
		ledgerDetail.setSerialNo("WT"+"641"+loanBalance.getPutOutNo());
		ledgerDetail.setPutOutNo(loanBalance.getPutOutNo());
		ledgerDetail.setBillNo("");
		ledgerDetail.setHandStatus("1");
		ledgerDetail.setOccurDate(sBusinessDate);
		ledgerDetail.setOccurTime("00:00:00");
		ledgerDetail.setOrgID(loanBalance.getOrgID());
		ledgerDetail.setCurrency(loanBalance.getCurrency());
		ledgerDetail.setTransID("9999");
		ledgerDetail.setSortID("99");
		ledgerDetail.setSubjectNo("6811401");
		ledgerDetail.setDebitAmt(0);
		ledgerDetail.setCreditAmt(loanBalance.getNormalBalance()  + loanBalance.getOverDueBalance());
		//保存
		ledgerDetail.InsertLedgerDetail();
		
		//提交总账
		ledgerGeneral.executeBatch();

		//提交台帐
		ledgerDetail.executeBatch(); 
		
		// The helpers are closed only after both batches are flushed.
		ledgerGeneral.close();
		ledgerDetail.close();
	}
}
