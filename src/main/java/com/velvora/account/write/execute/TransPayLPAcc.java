/*
 * Posts a claim repayment for one loan into the ENTRY_ARRAY_400 entry table. HandTransScheduler
 * must run first: it stores the serial number, the business date and the amounts in instance
 * fields, and it closes the loan's outstanding fare_detail rows. ReadyEntryData then reads those
 * fields. It deletes any rows already under the serial and batches four repayment rows, plus two
 * transfer rows when there is a transfer contract. Finally it stamps every row with the row counts
 * that setPS (entryNum) and setIcsPS (icsNum) kept.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransferLoanPayAheadSecond;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TransPayLPAcc extends WriteAccount {
	private int entryNum = 0;
	private int icsNum = 0;
	private String deductDate = "",transSerialNo="";
	/**
	 * These fields are filled by HandTransScheduler and consumed by ReadyEntryData, so they carry
	 * state between the two calls on the same instance.
	 */
	private double payBalance = 0,aheadBalance=0,dInte=0, TransferAmt=0;
	@Override
	public void ReadyEntryData(LoanObject loanObj)throws Exception{
		LoanBalance loanBalance = (LoanBalance)loanObj;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String currency = "",deDuctAccNo="",orgID="",accountNo="",gjjNo="",gjjNo1="",transferOrgID="",accountNo1="";
		try{
			currency = loanBalance.getCurrency();
			deDuctAccNo = loanBalance.getDeDuctAccNo();
			orgID = loanBalance.getOrgID();
			accountNo = OrgInfoConfig.getAccountNo(orgID, "4040203", loanBalance.getCurrency(),"10");
			gjjNo = OrgInfoConfig.getGjjNo(orgID, "0000012", currency,"12");
			gjjNo1 = OrgInfoConfig.getGjjNo(orgID, "0000013", currency,"13");
			accountNo1 = OrgInfoConfig.getAccountNo(orgID, "0000011", loanBalance.getCurrency(),"11");
			
			// Removing earlier rows for this serial lets a rerun rebuild the entries without
			// duplicating them.
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();ps.close();
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  seq_no,tran_type,tran_date,ccy," +
					"Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num," +
					"Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,Tran_Org) " +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// The counters are instance fields, so they are reset before numbering this batch.
			entryNum = 0;
			icsNum = 0;

			//理赔还款分录
			setIcsPS(ps, transSerialNo, deductDate, currency, "D", "B", deDuctAccNo, payBalance+aheadBalance+dInte, "理赔还款","","3","","",orgID);
			setIcsPS(ps, transSerialNo, deductDate, currency, "C", "B", gjjNo1, payBalance+aheadBalance+dInte, "理赔还款","","3","","",orgID);
			setPS(ps, transSerialNo, deductDate, currency, "D", "B", gjjNo, payBalance+aheadBalance+dInte, "理赔还款", "RCPM03",orgID);
			setPS(ps, transSerialNo, deductDate, currency, "C", "B", accountNo, payBalance+aheadBalance+dInte, "理赔还款","RCPM03",orgID);

			// Transfer rows are added only when HandTransScheduler produced a positive TransferAmt
			// and the loan has a non-empty transfer contract number. The credit leg is booked
			// under the transfer organisation instead of orgID.
			if(TransferAmt>0&&!"".equals(DataConvert.toString(loanBalance.getTransferContractNo()))){
				transferOrgID = loanBalance.getTransferOrgID();
				//转让补账划款分录
				setIcsPS(ps, transSerialNo, deductDate, currency, "D", "B", accountNo1, TransferAmt, "转让补账划款","","4","","",orgID);
				setIcsPS(ps, transSerialNo, deductDate, currency, "C", "B", loanBalance.getTransferBankAccountOut(), TransferAmt, "转让补账划款","","4","","",transferOrgID);
			}
			ps.executeBatch();
			ps.close();
			// This runs after executeBatch so that every row of the serial gets the final counts.
			// Without a transfer that is 2 and 2; with one it is 2 PAB and 4 SDB.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+entryNum+"',Entry_Num_Ics='"+icsNum+"' where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();ps.close();
			
			entryNum = 0;
			icsNum = 0;
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			// On failure the connection is released and the original exception is rethrown to the
			// caller.
			sqlca.disConnect();
			throw e;
		}
		
	}

	/**
	 * Adds one PAB row, numbering it with the running entryNum. The fixed "2" in Entry_Num is
	 * replaced by the count update in ReadyEntryData.
	 */
	private void setPS(PreparedStatement ps, String transSerialNo,String tranDate, String ccy,
			String drCrFlag, String redFlag, String cardOrAcctNo,
			double tranAmt, String remark1, String remark2, String OrgID)throws Exception {
		entryNum ++;
		ps.setString(1, transSerialNo); //流水号
		ps.setString(2, "1"); //交易码
		ps.setString(3, tranDate); //交易日期
		ps.setString(4, ccy); //币种
		ps.setString(5, drCrFlag); //借贷标志
		ps.setString(6, redFlag); //冲账标志
		ps.setString(7, cardOrAcctNo); //账号
		ps.setDouble(8, tranAmt);  //发生金额
		ps.setString(9, remark1);  //摘要1
		ps.setString(10, remark2); //摘要2
		ps.setString(11, "2"); //分录数
		ps.setInt(12, entryNum);  //分录序号
		ps.setString(13, ""); //交易类型
		ps.setString(14, "");
		ps.setString(15, "PAB"); //银行识别标志
		ps.setString(16, OrgID); //交易机构
		ps.addBatch();
	}
	/**
	 * Adds one SDB row numbered by icsNum, leaving Entry_Num blank until the count update.
	 * tranType goes to the transaction code column and customerRef to KH.
	 */
	private void setIcsPS(PreparedStatement ps, String transSerialNo, String tranDate, String ccy,
			String drCrFlag, String redFlag, String cardOrAcctNo,
			double tranAmt, String remark1, String remark2, String tranTypeSdb,
			String tranType,String customerRef,String OrgID) throws Exception{
		icsNum++;
		ps.setString(1, transSerialNo); //流水号
		ps.setString(2, tranType); //交易码
		ps.setString(3, tranDate); //交易日期
		ps.setString(4, ccy); //币种
		ps.setString(5, drCrFlag); //借贷标志
		ps.setString(6, redFlag); //冲账标志
		ps.setString(7, cardOrAcctNo); //账号
		ps.setDouble(8, tranAmt);  //发生金额
		ps.setString(9, remark1);  //摘要1
		ps.setString(10, remark2); //摘要2
		ps.setString(11, ""); //分录数
		ps.setInt(12, icsNum);  //分录序号
		ps.setString(13, tranTypeSdb); //交易类型
		ps.setString(14, customerRef);
		ps.setString(15, "SDB"); //银行识别标志
		ps.setString(16, OrgID); //交易机构
		ps.addBatch();
	}

	/**
	 * Runs on the caller's connection without committing. It sets the fields that ReadyEntryData
	 * later reads.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObj,Connection conn) throws Exception{
		LoanBalance loanBalance = (LoanBalance)loanObj;
		transSerialNo = loanBalance.getTransSerialNo();
		String putOutNo = loanBalance.getPutOutNo();
		loanBalance.setAccountFlag("2");
		
		deductDate = SystemConfig.getBusinessDate(conn);
		// Due amount is overdue principal plus the five interest and fine components.
		payBalance = loanBalance.getOverDueBalance()+loanBalance.getPayInte()+loanBalance.getPayInnerInte()+loanBalance.getPayOutInte()+loanBalance.getPayInnerInteFine()+loanBalance.getPayOutInteFine();
		TransferAmt = new TransRepayLoan().RepayZRDKAcc(loanBalance, payBalance, conn);
		aheadBalance = loanBalance.getNormalBalance();
		
		// Status "0" takes the period interest as stored; any other status computes interest on
		// the normal balance up to the business date, rounded to 2 decimals.
		if("0".equals(loanBalance.getLoanStatus())){
			dInte = loanBalance.getPeriodInte();
		}else{
			dInte = NumberTools.round(CalInterest.getInterest(loanBalance, "0", aheadBalance, deductDate),2);
		}
		
		// Early repayment handling only happens when a normal balance remains. Business type
		// "1150060" switches FeeType to "2", and for transferred loans the amount returned by
		// HandAheadPayAccDQ is added to TransferAmt.
		if(aheadBalance>0){
			String backBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);//生成Back_Bill 流水号
			String FeeType = "0";
			if(loanBalance.getBusinessType().equals("1150060")) FeeType = "2" ;
			if(!"".equals(DataConvert.toString(loanBalance.getTransferContractNo()))){
				TransferLoanPayAheadSecond TP = new TransferLoanPayAheadSecond();
				TP.sDeductAccNo = loanBalance.getDeDuctAccNo();
				TransferAmt += TP.HandAheadPayAccDQ("2202", loanBalance.getPutOutNo(), "", backBillNo, transSerialNo, aheadBalance, dInte, 0, 0, "10", FeeType, deductDate, conn);
			}else{
				new TransAheadPay();
			}
		}
		// Marks this putout's unprocessed fare_detail rows (offflag '0') as processed, dated with
		// the business date.
		PreparedStatement ps = conn.prepareStatement("update fare_detail set offflag = '1',ACCDATE = ? where putoutno = ? and offflag = '0'");
		ps.setString(1, deductDate);
		ps.setString(2, putOutNo);
		ps.execute();ps.close();
	}
	
}
