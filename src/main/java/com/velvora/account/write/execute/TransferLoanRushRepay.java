/*
 * Builds the accounting entries that reverse a loan repayment and writes them into ENTRY_ARRAY_400
 * under the bill's transaction serial number, as debit and credit row pairs. HandTransScheduler
 * reads the business date and passes the bill to TransScheduler under code 5202. ReadyEntryData
 * clears earlier rows for the serial, picks posting accounts by the loan's business type, queues
 * rows through setFcrPS and setIcsPS, then stamps each side's row count and commits. The two
 * setters share the sFcrNum and sIcsNum counters with ReadyEntryData, which resets them before and
 * after each run, so one instance should handle one bill at a time.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Overrides the two WriteAccount hooks; both cast the incoming LoanObject to BackBill without a
 * check, so the caller must pass a BackBill.
 */
public class TransferLoanRushRepay extends WriteAccount{

	/**
	 * Running count of rows queued by setFcrPS in the current run; it is also the next
	 * Entry_Serial_No for those rows and ends up in Entry_Num.
	 */
	private int sFcrNum = 0;
	/**
	 * Running count of rows queued by setIcsPS in the current run; it is also their
	 * Entry_Serial_No and ends up in Entry_Num_Ics.
	 */
	private int sIcsNum = 0;
	/**
	 * Accounting date written as tran_date on every row. Both hooks refresh it from SystemConfig
	 * before using it, so no call reuses a date from an earlier call.
	 */
	private String deductDate = "";
	
	@Override
	public void HandTransScheduler(LoanObject lo, Connection conn)throws Exception {
		deductDate = SystemConfig.getBusinessDate(conn);
		BackBill bbill = (BackBill) lo;
		// Registers the bill under transaction code 5202 for the business date just read.
		new TransScheduler(conn).HandTransScheduler("5202", bbill.getBillNo(), deductDate);
	}

	/**
	 * Builds and commits the whole entry set for one bill. Every row goes onto a single insert
	 * batch, and nothing reaches the table until executeBatch near the end, which is followed by
	 * the count update and the commit.
	 */
	@Override
	public void ReadyEntryData(LoanObject lo) throws Exception {
		
		BackBill bbill = (BackBill) lo;
		String sPutOutNo = bbill.getPutOutNo();
		
		// The loan balance is loaded by the bill's putout number on the Sqlca connection. Its
		// business type, sub type, org and transfer fields decide every branch below.
		LoanBalance loanBalance = new LoanBalance();
		// This method owns the Sqlca handle and disconnects it on both the success path and the
		// exception path.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn=Sqlca.conn;
		loanBalance.SetLoanBalance(sPutOutNo, conn);
		
		String seqNo = bbill.getTransSerialNo();
		
		try{
			
			deductDate = SystemConfig.getBusinessDate(conn);//会计日期
			String ccy = bbill.getCurrency();
			String SettleAccountNo = bbill.getDeductAccNo();
			String sOrgID = bbill.getOrgID();
			// Accounts used by several branches are resolved once here. The first uses the bill's
			// currency and the rest use the loan balance's currency.
			String accountNo_4040203 = OrgInfoConfig.getAccountNo(sOrgID, "4040203", bbill.getCurrency(), "10");
			String accountNo_0000011 = OrgInfoConfig.getAccountNo(sOrgID, "0000011", loanBalance.getCurrency(), "11");
			String gjj_0000012 = OrgInfoConfig.getGjjNo(sOrgID, "0000012", loanBalance.getCurrency(), "12");
			String gjj_0000013 = OrgInfoConfig.getGjjNo(sOrgID, "0000013", loanBalance.getCurrency(), "13");
			
			
			// Removing earlier rows for this serial makes a rerun replace the entry set instead of
			// adding a second copy.
			PreparedStatement pss_delete = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			pss_delete.setString(1, seqNo);
			pss_delete.execute();
			pss_delete.close();
			
			// Fifteen placeholders in column order. setFcrPS and setIcsPS bind every one of them
			// for each row, so any change to the column list must be made in both setters.
			PreparedStatement ps = conn.prepareStatement(
					" insert into ENTRY_ARRAY_400( " +
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,Tran_Org)  "+
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			String sBusinessType = "";
			PreparedStatement pss = null;
			// Only the first matching putout row's purposetype is used; with no match
			// sBusinessType stays empty. It is later written as tran_type on the SDB interest rows
			// of the last branch.
			pss = conn.prepareStatement("select purposetype from business_putout where serialno = ?");
			pss.setString(1, loanBalance.getPutOutNo());
			ResultSet rs = pss.executeQuery();
			if(rs.next()){
				sBusinessType = DataConvert.toString(rs.getString("purposetype")); //使用TranType字段保存业务品种
			}
			rs.close();
			pss.close();
			
			// Reset so that serial numbers start at 1 for this run, even if an earlier run on this
			// instance stopped before the reset at the end.
			sFcrNum = 0;
			sIcsNum = 0;
			
			double amt = 0.00;
			// Absolute value of the summed amounts, so a bill stored with negative amounts still
			// gives a positive posting: principal -1000 and interest -60 give 1060. This unrounded
			// total is used by the generic branch and by the transfer reversal.
			amt = Math.abs(bbill.getActualOverdueCorp() + bbill.getActualInte() + bbill.getActualInnerInte() + bbill.getActualOutInte() + 
					bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage());
			
			// Branch order matters: exact type 1200010 is tested first, then the prefixes. The
			// last two branches take everything else, split on type 1190030 and sub type 3120.
			if(loanBalance.getBusinessType().equals("1200010")){
				String accountNo_0000092 = OrgInfoConfig.getGjjNo(sOrgID, "0000092", loanBalance.getCurrency(), "92");
				String accountNo_0000093 = OrgInfoConfig.getGjjNo(sOrgID, "0000093", loanBalance.getCurrency(), "93");
				String gjj_0000091 = OrgInfoConfig.getGjjNo(sOrgID, "0000091", loanBalance.getCurrency(), "91");
				String gjj_0000094 = OrgInfoConfig.getGjjNo(sOrgID, "0000094", loanBalance.getCurrency(), "94");
				
				// The related bill supplies the return channel and the penalty already charged on
				// the original repayment.
				BackBill billout = BackBill.createBackBill(bbill.getRelativeBillNo(), conn);
				
				double actualOverdueCorp = NumberTools.round(Math.abs(bbill.getActualOverdueCorp()) , 2);  //本金
				// Worked example: interest 50, poundage 5 and original penalty 4 give 55 - 4 = 51
				// here. Penalties 3 + 2 give 5 + 4 = 9 on the next line. With principal 1000 the
				// sum is 1060, so the original penalty moves from the interest leg to the penalty
				// leg without changing the total.
				double yz_actualInte = NumberTools.round(Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getPoundage()) - Math.abs(billout.getActualInteFine()), 2); //利息+手续费-原还款罚息
				double yz_actualInnerInteFine = NumberTools.round(Math.abs(bbill.getActualInnerInteFine() + bbill.getActualOutInteFine()) + Math.abs(billout.getActualInteFine()), 2);  //罚息+原还款罚息
				double sumamt = actualOverdueCorp + yz_actualInte + yz_actualInnerInteFine;
				
				// For return channel 30 only the principal pair is reversed, and it credits
				// 0000011 instead of 0000094; no settlement-side FCR pair is written.
				if("30".equals(billout.getReturnChannel())){
					if(actualOverdueCorp > 0)
					{
						setIcsPS(ps, seqNo, "A", deductDate, ccy, "D", "R", gjj_0000091, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
						setIcsPS(ps, seqNo, "A", deductDate, ccy, "C", "R", accountNo_0000011, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
					}
				}else{
					// Each pair below is a debit followed by a credit of the same amount with
					// Red_Flag R. A zero leg writes no rows, so the counts stamped later match
					// what was batched.
					if(sumamt > 0)
					{
						setFcrPS(ps, seqNo, "", deductDate, ccy, "D", "R", SettleAccountNo, sumamt, "冲还款", "A016", 0, sOrgID);
						setFcrPS(ps, seqNo, "", deductDate, ccy, "C", "R", accountNo_4040203, sumamt, "冲还款", "A016", 0, sOrgID);
					}
					if(yz_actualInte > 0)
					{
						setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, yz_actualInte, "冲还款", "A016", 0, "2", sOrgID);
						setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", accountNo_0000092, yz_actualInte, "冲还款", "A016", 0, "2", sOrgID);
					}
					if(yz_actualInnerInteFine > 0)
					{
						setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, yz_actualInnerInteFine, "冲还款", "A016", 0, "2", sOrgID);
						setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", accountNo_0000093, yz_actualInnerInteFine, "冲还款", "A016", 0, "2", sOrgID);
					}
					if(actualOverdueCorp > 0)
					{
						setIcsPS(ps, seqNo, "A", deductDate, ccy, "D", "R", gjj_0000091, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
						setIcsPS(ps, seqNo, "A", deductDate, ccy, "C", "R", gjj_0000094, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
					}
				}
			}else if(loanBalance.getBusinessType().startsWith("1200020")){
				// Interest and penalty are handled here as one combined amount. The 0000095 and
				// 0000096 accounts are looked up under the fixed org 200530003 rather than sOrgID.
				String accountNo_0000092 = OrgInfoConfig.getGjjNo(sOrgID, "0000092", loanBalance.getCurrency(), "92");
				String accountNo_0000091 = OrgInfoConfig.getGjjNo(sOrgID, "0000091", loanBalance.getCurrency(), "91");
				String accountNo_0000095 = OrgInfoConfig.getGjjNo("200530003", "0000095", loanBalance.getCurrency(), "95");
				String accountNo_0000096 = OrgInfoConfig.getGjjNo("200530003", "0000096", loanBalance.getCurrency(), "96");
				
				double actualOverdueCorp = NumberTools.round(Math.abs(bbill.getActualOverdueCorp()), 2);  //本金
				double actualInteFine = NumberTools.round(Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage()), 2); //利息+罚息
				double sumamt = actualOverdueCorp + actualInteFine;
				
				if(sumamt > 0)
				{
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "D", "R", SettleAccountNo, sumamt, "冲还款", "A016", 0, sOrgID);
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "C", "R", accountNo_4040203, sumamt, "冲还款", "A016", 0, sOrgID);
				}
				if(actualInteFine > 0)
				{
					// The combined interest passes through two ICS pairs, 0000092 to 0000096 and
					// then 0000011 to 0000092, so 0000092 is both debited and credited the same
					// amount.
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000092, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", accountNo_0000096, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", accountNo_0000092, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
				}
				if(actualOverdueCorp > 0)
				{
					//本金
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "D", "R", accountNo_0000091, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "C", "R", accountNo_0000095, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
				}
			
			}else if(loanBalance.getBusinessType().startsWith("1200030")){
				// Same postings as the 1200020 branch, but the accounts are looked up with the
				// bill's currency, and 0000095 and 0000096 use the fixed org 200650022.
				String accountNo_0000092 = OrgInfoConfig.getGjjNo(sOrgID, "0000092", ccy, "92");
				String accountNo_0000091 = OrgInfoConfig.getGjjNo(sOrgID, "0000091", ccy, "91");
				String accountNo_0000095 = OrgInfoConfig.getGjjNo("200650022", "0000095", ccy, "95");
				String accountNo_0000096 = OrgInfoConfig.getGjjNo("200650022", "0000096", ccy, "96");
				
				double actualOverdueCorp = NumberTools.round(Math.abs(bbill.getActualOverdueCorp()), 2);  //本金
				double actualInteFine = NumberTools.round(Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage()), 2); //利息+罚息
				double sumamt = actualOverdueCorp + actualInteFine;
				
				if(sumamt > 0)
				{
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "D", "R", SettleAccountNo, sumamt, "冲还款", "A016", 0, sOrgID);
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "C", "R", accountNo_4040203, sumamt, "冲还款", "A016", 0, sOrgID);
				}
				if(actualInteFine > 0)
				{
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000092, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", accountNo_0000096, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", accountNo_0000092, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
				}
				if(actualOverdueCorp > 0)
				{
					//本金
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "D", "R", accountNo_0000091, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "C", "R", accountNo_0000095, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
				}
				
			}else if(loanBalance.getBusinessType().startsWith("1200040")){
				// Only interest gets ICS rows in this branch; principal is reversed only through
				// the FCR pair on the summed amount.
				String gjj_0000092 = OrgInfoConfig.getGjjNo(sOrgID, "0000092", ccy, "92");
				
				double actualOverdueCorp = NumberTools.round(Math.abs(bbill.getActualOverdueCorp()), 2);  //逾期本金
				double actualInte = NumberTools.round(Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage()), 2); //利息总和
				double sumamt = actualOverdueCorp + actualInte;
				
				if(sumamt > 0)
				{
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "D", "R", SettleAccountNo, sumamt, "冲还款", "A016", 0, sOrgID);
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "C", "R", accountNo_4040203, sumamt, "冲还款", "A016", 0, sOrgID);
				}
				
				if(actualInte > 0)
				{
					//利息
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, actualInte, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", gjj_0000092, actualInte, "冲还款", "A016", 0, "2", sOrgID);
				}
			}else if(loanBalance.getBusinessType().startsWith("1200050")){
				// Postings are identical to the 1200040 branch.
				String gjj_0000092 = OrgInfoConfig.getGjjNo(sOrgID, "0000092", ccy, "92");
				
				double actualOverdueCorp = NumberTools.round(Math.abs(bbill.getActualOverdueCorp()), 2);  //逾期本金
				double actualInte = NumberTools.round(Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage()), 2); //利息总和
				double sumamt = actualOverdueCorp + actualInte;
				
				if(sumamt > 0)
				{
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "D", "R", SettleAccountNo, sumamt, "冲还款", "A016", 0, sOrgID);
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "C", "R", accountNo_4040203, sumamt, "冲还款", "A016", 0, sOrgID);
				}
				
				if(actualInte > 0)
				{
					//利息
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, actualInte, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", gjj_0000092, actualInte, "冲还款", "A016", 0, "2", sOrgID);
				}
			}else if(loanBalance.getBusinessType().startsWith("1200080")){
				String gjj_0000092 = OrgInfoConfig.getGjjNo(sOrgID, "0000092", ccy, "92");
				// 0000090 is always looked up in RMB under the loan's own org, unlike 0000092,
				// which uses the bill's org and currency.
				String gjj_0000090 = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(), "0000090", "RMB", "90");
				String gjj_0000091 = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(), "0000091", loanBalance.getCurrency(), "91");
				
				double actualOverdueCorp = NumberTools.round(Math.abs(bbill.getActualOverdueCorp()), 2);  //本金
				double actualInteFine = NumberTools.round(Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage()), 2); //利息+罚息
				double sumamt = actualOverdueCorp + actualInteFine;
				
				if(sumamt > 0)
				{
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "D", "R", SettleAccountNo, sumamt, "冲还款", "A016", 0, sOrgID);
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "C", "R", accountNo_4040203, sumamt, "冲还款", "A016", 0, sOrgID);
				}
				if(actualInteFine > 0)
				{
					// 0000090 receives both this interest credit and the principal credit below.
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", gjj_0000092, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", gjj_0000090, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", gjj_0000092, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
				}
				if(actualOverdueCorp > 0)
				{
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "D", "R", gjj_0000091, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "C", "R", gjj_0000090, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
				}
			}else if(loanBalance.getBusinessType().startsWith("1200140")){
				// Same as the 1200080 branch, except that interest goes straight from 0000011 to
				// 0000090 with no 0000092 pair.
				String gjj_0000090 = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(), "0000090", "RMB", "90");
				String gjj_0000091 = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(), "0000091", loanBalance.getCurrency(), "91");
				
				double actualOverdueCorp = NumberTools.round(Math.abs(bbill.getActualOverdueCorp()), 2);  //本金
				double actualInteFine = NumberTools.round(Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage()), 2); //收益
				double sumamt = actualOverdueCorp + actualInteFine;
				
				if(sumamt > 0)
				{
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "D", "R", SettleAccountNo, sumamt, "冲还款", "A016", 0, sOrgID);
					setFcrPS(ps, seqNo, "2", deductDate, ccy, "C", "R", accountNo_4040203, sumamt, "冲还款", "A016", 0, sOrgID);
				}
				if(actualInteFine > 0)
				{
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "D", "R", accountNo_0000011, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "B", deductDate, ccy, "C", "R", gjj_0000090, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
				}
				if(actualOverdueCorp > 0)
				{
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "D", "R", gjj_0000091, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
					setIcsPS(ps, seqNo, "A", deductDate, ccy, "C", "R", gjj_0000090, actualOverdueCorp, "冲还款", "A016", 0, "2", sOrgID);
				}
			}else if(!("1190030".equals(loanBalance.getBusinessType())) && !loanBalance.getBusinessSubType().startsWith("3120") ){
				
				// Generic case: one FCR pair for the full unrounded amt. There are no ICS rows and
				// no zero check, so a zero amount still writes two rows.
				setFcrPS(ps, seqNo, "", deductDate, ccy, "D", "R", SettleAccountNo, amt, "冲还款", "A016", 0, sOrgID);
				setFcrPS(ps, seqNo, "", deductDate, ccy, "C", "R", accountNo_4040203, amt, "冲还款", "A016", 0, sOrgID);
			}else{
				//按申请人客户类型区分PAB/SDB记账
				
				double actualOverdueCorp = Math.abs(bbill.getActualOverdueCorp());  //逾期本金
				// Unlike the other branches, these amounts are not rounded to two decimals.
				double actualInteFine = Math.abs(bbill.getActualInte() + bbill.getActualInnerInte()  + bbill.getActualOutInte() + bbill.getActualInnerInteFine() + bbill.getActualOutInteFine() + bbill.getPoundage());
				
				String applicantID = "";
				String customerType = "";
				String TrustBankNo = "";
				ASResultSet asd = null; 
				// For RCPM loans the applicant is found through the credit apply that the contract
				// points to; otherwise it is found by the contract serial directly. With no row,
				// applicantID and customerType stay empty.
				if("RCPM".equals(loanBalance.getBusinessKind())){
					asd = Sqlca.getASResultSet("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  (select RelativeSerialNo from Business_Contract where serialno ='"+ loanBalance.getContractSerialNo() +"')" +
							" and BA.ApplicantType='040'" );
					if(asd.next()) {
						applicantID = DataConvert.toString(asd.getString("ApplicantID"));
						customerType = DataConvert.toString(asd.getString("CustomerType"));
					}
					asd.getStatement().close();
					
				}else{
					asd = Sqlca.getASResultSet("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno ='"+ loanBalance.getContractSerialNo() +"' and BA.ApplicantType='040' ");
					if(asd.next()) {
						applicantID = DataConvert.toString(asd.getString("ApplicantID"));
						customerType = DataConvert.toString(asd.getString("CustomerType"));
					}
					asd.getStatement().close();
				}
				String TranType = "";
				String ForeignType = "";
				
				// Customer types starting with 05 are booked SDB and checked against Ent_Info. All
				// others stay PAB and are checked against Ind_Info, so an empty customerType falls
				// into PAB.
				String paytype = "PAB";
				if(!customerType.startsWith("05")){
					//检查当前是否有有效的IND_INFO托管客户
					TrustBankNo =DataConvert.toString(Sqlca.getString("select TrustBankNo from Ind_Info where CustomerID = '"+ applicantID +"' and IsUseBankNo = '1' and TrustBankNo is not null"));
					// A missing deposit account aborts before the batch is executed; the catch
					// block disconnects and rethrows.
					if("".equals(TrustBankNo)){
						//不存在存款托管客户时，返回错误信息
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}
				}else{
					paytype = "SDB";
					//检查当前是否有有效的ENT_INFO托管客户
					TrustBankNo =DataConvert.toString(Sqlca.getString("select TrustBankNo from Ent_Info where CustomerID = '"+ applicantID +"' and IsUseBankNo = '1' and TrustBankNo is not null"));
					if("".equals(TrustBankNo)){
						//不存在存款托管客户时，返回错误信息
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}
				
				/*根据SDB和PAB业务类型分类*/
				if(actualOverdueCorp > 0)
				{
					//冲还款收回本金
					ForeignType = "2";
					// Principal is reversed the same way for PAB and SDB, from the settlement
					// account to 4040203.
					setFcrPS(ps, seqNo, ForeignType, deductDate, ccy, "D", "R", SettleAccountNo, actualOverdueCorp, "冲还款", "A016", 0, sOrgID);
					setFcrPS(ps, seqNo, ForeignType, deductDate, ccy, "C", "R", accountNo_4040203, actualOverdueCorp, "冲还款", "A016", 0, sOrgID);
				}
				if(actualInteFine > 0)
				{
					//冲还款收回利息
					if(paytype.equals("PAB")){
						ForeignType = "2";
						setFcrPS(ps, seqNo, ForeignType, deductDate, ccy, "D", "R", SettleAccountNo, actualInteFine, "冲还款", "A016", 0, sOrgID);
						setFcrPS(ps, seqNo, ForeignType, deductDate, ccy, "C", "R", loanBalance.getTrustAccNo(), actualInteFine, "冲还款", "A016", 0, sOrgID);
					}else{
						ForeignType = "2";
						setFcrPS(ps, seqNo, ForeignType, deductDate, ccy, "D", "R", SettleAccountNo, actualInteFine, "冲还款", "A016", 0, sOrgID);
						setFcrPS(ps, seqNo, ForeignType, deductDate, ccy, "C", "R", gjj_0000012, actualInteFine, "冲还款", "A016", 0, sOrgID);
						
						TranType = sBusinessType;
						setIcsPS(ps, seqNo, TranType, deductDate, ccy, "D", "R", gjj_0000013, actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
						setIcsPS(ps, seqNo, TranType, deductDate, ccy, "C", "R", loanBalance.getTrustAccNo(), actualInteFine, "冲还款", "A016", 0, "2", sOrgID);
						
					}
				}
			}
			
			//冲转让核销
			if(!"".equals(DataConvert.toString(loanBalance.getTransferContractNo())))
			{
				// This transfer reversal runs after whichever branch ran above, and only when the
				// loan has a transfer contract number.
				BackBill billout = BackBill.createBackBill(bbill.getRelativeBillNo(), conn);
				
				double actualTransferamt = 0; //转让回款金额
				
				String channelOrg = loanBalance.getTransferOrgID(); //转让机构
				if("1150060".equals(loanBalance.getBusinessType()) && billout.getPoundage() > 0)
				{
					String ChannelNo_1150060 = OrgInfoConfig.getAccountNo("100200", "2620553", loanBalance.getCurrency(), "170");
					
					// Half of the original poundage, rounded to two decimals: a poundage of 10
					// gives 5.
					double PoundageAmt = NumberTools.round((billout.getPoundage())/2, 2);
					
					setIcsPS(ps, seqNo, "4", deductDate, ccy, "D", "R", accountNo_0000011, PoundageAmt, "冲违约金", "RCPM03", 0, "2", sOrgID);
					// This credit is booked under org 100200, matching the account lookup above,
					// rather than under the bill's org.
					setIcsPS(ps, seqNo, "4", deductDate, ccy, "C", "R", ChannelNo_1150060, PoundageAmt, "冲违约金", "RCPM03", 0, "2", "100200");

					// Example: amt 1060, half poundage 5 and original bank interest 20 leave 1035
					// to move from 0000011 back to the transfer bank account.
					actualTransferamt = amt - PoundageAmt -billout.getActualBankInte();
				}else{
					actualTransferamt = amt - billout.getActualBankInte();
				}
				
				setIcsPS(ps, seqNo, "4", deductDate, ccy, "D", "R", accountNo_0000011, actualTransferamt, "冲转让补账划款", "RCPM03", 0, "2", sOrgID);
				// The credit is booked under the transfer org taken from the loan balance.
				setIcsPS(ps, seqNo, "4", deductDate, ccy, "C", "R", loanBalance.getTransferBankAccountOut(), actualTransferamt, "冲转让补账划款", "RCPM03", 0, "2", channelOrg);
			}
			
			
			
			// All queued rows from every branch are inserted here in one batch.
			ps.executeBatch();
			ps.close();
			// Rows were inserted with Entry_Num 0. This stamps every row of the serial with the
			// final FCR and ICS counts, so it must run after the batch.
			PreparedStatement pss_update = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			pss_update.setString(1, String.valueOf(sFcrNum));
			pss_update.setString(2, String.valueOf(sIcsNum));
			pss_update.setString(3, seqNo);
			pss_update.execute();
			pss_update.close();
			// Reset so that a later call starts numbering from 1 again.
			sFcrNum = 0;
			sIcsNum = 0;
		
			// The commit comes only after the count update, once every row and its counts are in
			// place.
			conn.commit();
			Sqlca.disConnect();
			
		}catch(Exception e){
			// The handle is released before the exception reaches the caller.
			Sqlca.disConnect();
			throw e;
		}
		
	}

	
	/**
	 * Queues one row booked PAB with an empty Tran_Type_Sdb. The incremented sFcrNum becomes its
	 * Entry_Serial_No, so FCR rows are numbered 1, 2, 3 in call order, independent of ICS rows.
	 */
	private void setFcrPS(PreparedStatement ps,String seqNo,String tranType,String tranDate,String ccy,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double trans_amt,String remark1,String remark2,int entry_num,String sTranOrg) throws Exception{

		sFcrNum ++;
		
		ps.setString(1, seqNo);
		ps.setString(2, tranType);
		ps.setString(3, tranDate);
		ps.setString(4, ccy);
		ps.setString(5, Dr_Cr_Flag);
		ps.setString(6, Red_Flag);
		ps.setString(7, card_or_acct_no);
		ps.setDouble(8, trans_amt);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setInt(11, entry_num);
		ps.setString(12, String.valueOf(sFcrNum)); //Entry_Serial_No
		ps.setString(13, "");
		ps.setString(14, "PAB");
		ps.setString(15, sTranOrg);

		ps.addBatch();
	}
	
	/**
	 * Queues one row booked SDB with the given Tran_Type_Sdb. Numbering uses sIcsNum, so the first
	 * ICS row is 1 even after several FCR rows.
	 */
	private void setIcsPS(PreparedStatement ps,String seqNo,String tranType,String tranDate,String ccy,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double trans_amt,String remark1,String remark2,int entry_num,String Tran_Type_Sdb,String sTranOrg) throws Exception{
		
		sIcsNum ++;
		
		ps.setString(1, seqNo);
		ps.setString(2, tranType);
		ps.setString(3, tranDate);
		ps.setString(4, ccy);
		ps.setString(5, Dr_Cr_Flag);
		ps.setString(6, Red_Flag);
		ps.setString(7, card_or_acct_no);
		ps.setDouble(8, trans_amt);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setInt(11, entry_num);
		ps.setString(12, String.valueOf(sIcsNum)); //Entry_Serial_No
		ps.setString(13, Tran_Type_Sdb);
		ps.setString(14, "SDB");
		ps.setString(15, sTranOrg);
		
		ps.addBatch();
	}
}
