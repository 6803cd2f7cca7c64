/*
 * Turns one repayment bill into balanced debit/credit entry rows in ENTRY_ARRAY_400 and stamps the
 * bill with its transaction serial number. ReadyEntryData opens its own Transaction and loads the
 * loan's balance record. It clears any rows already stored under the bill's serial number, then
 * picks a branch by business type (or, last, by business sub-type). Each branch queues row pairs
 * through setFcrPS and setIcsPS, which share one reusable insert statement and number their rows
 * through the FcrNum and IcsNum fields. After the batch runs, the final counts are written back
 * onto every row of the serial, then the method commits and disconnects. HandTransScheduler works
 * on a caller-supplied connection and leaves committing to the caller.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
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
 * Because the two counters are instance fields, two overlapping ReadyEntryData calls on the same
 * instance would interleave their numbering and counts.
 */
public class TransPay extends WriteAccount{
	/**
	 * Running count of rows queued by setFcrPS in the current call. It becomes each such row's
	 * Entry_Serial_No and, at the end, the Entry_Num of every row of the serial.
	 */
	private int FcrNum = 0;
	/**
	 * Running count of rows queued by setIcsPS in the current call. It becomes each such row's
	 * Entry_Serial_No and, at the end, Entry_Num_Ics on every row of the serial.
	 */
	private int IcsNum = 0;
	/**
	 * The argument is cast to BackBill, so any other LoanObject fails with ClassCastException. The
	 * method takes its connection from StringTools.getSqlca instead of the caller and commits and
	 * disconnects it itself.
	 */
	public void ReadyEntryData(LoanObject linebill) throws Exception
	{	
		BackBill acctBill = (BackBill) linebill;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		
		// Every row written below is keyed by this serial number. The delete at the start of the
		// try makes a rerun for the same bill replace its rows instead of adding to them.
		String SeqNo = acctBill.getTransSerialNo(); 
		LoanBalance accbal = new LoanBalance();
		// The balance record supplies the business type, loan status, currency, trust account,
		// bank flag and contract serial number that drive the branches below.
		accbal.SetLoanBalance(acctBill.getPutOutNo(), conn);
		try{
//			交易日期
			String TranDate = SystemConfig.getBusinessDate(conn);
//			交易币种
			String Currency = acctBill.getCurrency();
//			主账户
			String customerAccount = acctBill.getDeductAccNo();
//			业务受理分行
			String OrgID = acctBill.getOrgID();
			
//			利息
			String interestAccount=OrgInfoConfig.getAccountNo(OrgID,"4040203",acctBill.getCurrency(),"10");
			// queryFirstString yields null when no put-out row matches. The value is used only as
			// tran_type of the Ics rows in the two entrusted branches.
			String PurposeType = DataConvert.toString(queryFirstString(conn, "select purposetype from business_putout where serialno = ?", acctBill.getPutOutNo()));
//			复利
			String CbeAccount=OrgInfoConfig.getAccountNo(OrgID, "0000011", accbal.getCurrency(),"11");
//			罚息户
			String PenaltyAccount=OrgInfoConfig.getGjjNo(OrgID, "0000012", accbal.getCurrency(), "12");
//			表外应收利息_罚息
            String behindPenaltyAccount=OrgInfoConfig.getGjjNo(OrgID, "0000013", accbal.getCurrency(), "13");
			// Stale rows for this serial are removed on the same connection first. The removal
			// only becomes permanent with the commit at the end, together with the new rows.
			String sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, SeqNo);
			ps.execute();
			ps.close();
			// One insert is reused for every row through batching. Its 14 placeholders follow the
			// parameter order that setFcrPS and setIcsPS bind.
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "+
										" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Reset so each call numbers its Fcr and Ics rows from 1.
			FcrNum = 0;
			IcsNum = 0;
//			个人贷款
			if(accbal.getBusinessType().equals("1200010")){
//				错误分户
				String ErroeAccount=OrgInfoConfig.getGjjNo(OrgID, "0000092", accbal.getCurrency(),"92");
//				坏帐户
				String OverdueAccount=OrgInfoConfig.getGjjNo(OrgID, "0000093", accbal.getCurrency(),"93");
//				贷款本金分户
				String LaosAccount=OrgInfoConfig.getGjjNo(OrgID, "0000091", accbal.getCurrency(),"91");
//				抵销户
				String Write_offAccount=OrgInfoConfig.getGjjNo(OrgID, "0000094", accbal.getCurrency(),"94");
				
				
				/**
				 * 1. 正常利息		B/B  入账
				 * 2. 表外欠息		B/B
				 * 3. 正常罚息		B/B
				 * 4. 表外欠息罚息	B/B
				 * 5. 逾期本金	     A/B
				 */
				
//				正常利息		B/B  入账
				double NormalInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte();
//				逾期本金           A/B
				double OverdueCorp=acctBill.getActualOverdueCorp();
//				正常罚息		B/B
				double NormalFine=acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
//				应还本息罚金合计
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();

				// Status lookup keyed by put-out number, term and ahead number. Open, select and
				// close must run in that order before its getters are read.
				LoanBackStatus lbs=new LoanBackStatus();
				lbs.setPutOutNo(acctBill.getPutOutNo());
				lbs.setSTerm(acctBill.getSTerm());
				lbs.setAheadNum(acctBill.getAheadNum());
				lbs.OpenSelectLoanBackStatus(conn);
				lbs.SelectLoanBackStatus();
				lbs.close();
				// Starts as the overdue-corp interest payable from the status record. It is
				// reduced next by fines already paid on other bills.
				double CorpInteFine = lbs.getPayOverdueCorpInte();
				
				/*
				 *  不含本笔实际还款罚息
				 */
			    double SumCorpInteFine = 0;
			    // Adds up fines actually paid on other settled bills (status '1', types 20/22) of
			    // the same term. BillNo <> ? leaves the current bill out so its own fine is not
			    // subtracted. An empty match sums to SQL NULL, which getDouble reads as 0.
			    PreparedStatement sumPs = conn.prepareStatement(" select sum(ActualInteFine) as SumActualInteFine from Back_Bill " +
			    														"  where  PutoutNo = ? and Sterm = ? and AheadNum = ? and BillType in('20','22') and BillStatus = '1' and BillNo <> ?");
			    sumPs.setString(1, acctBill.getPutOutNo());
			    sumPs.setInt(2,acctBill.getSTerm());
			    sumPs.setInt(3,acctBill.getAheadNum());
			    sumPs.setString(4, acctBill.getBillNo());
			    ResultSet rs = sumPs.executeQuery();
			    if(rs.next()){
			    	SumCorpInteFine = rs.getDouble("SumActualInteFine");
			    }
			    rs.close();
			    // Remaining fine for this bill. For example, 50 payable less 30 already paid
			    // leaves 20. If earlier bills paid 60, the result is -10, which the next line
			    // clamps to 0.
			    CorpInteFine = CorpInteFine-SumCorpInteFine;
				if(CorpInteFine<0)CorpInteFine=0;
				// Interest payable on the status record, less interest already recorded as paid
				// there, less the remaining fine. It caps the interest share in non-normal loans.
				double NormalInteFine = lbs.getPayInte()+lbs.getPayInnerInte()+lbs.getPayOutInte()
				                        -lbs.getActualInte()-lbs.getActualInnerInte()-lbs.getActualOutInte()
				                        -CorpInteFine;
				
				// For a normal-status loan the remaining fine is taken first out of the interest
				// paid. With NormalInte 100 and CorpInteFine 20, interest becomes 80 and the fine
				// gains 20. With CorpInteFine 150, all 100 moves to the fine and interest becomes
				// 0.
				if("0".equals(accbal.getLoanStatus())){//如果贷款为正常类
					if(CorpInteFine>=NormalInte){
						NormalFine = NormalFine + NormalInte;
						NormalInte = 0;
					}else{
						NormalInte = NormalInte - CorpInteFine;
						NormalFine = NormalFine + CorpInteFine;						
					}
				}else{//其他状态分类
					// For any other status, interest is capped at NormalInteFine and the excess is
					// reclassified as fine. With NormalInte 100 and NormalInteFine 70, interest
					// becomes 70 and the fine gains 30. When NormalInte is already below the cap,
					// nothing moves.
					if(NormalInteFine<NormalInte){
						NormalFine = NormalFine + (NormalInte-NormalInteFine);
						NormalInte = NormalInteFine;
					}
				}
				// Each amount is posted as a debit/credit pair of equal value. Nothing is written
				// when the amount is zero or negative. The Fcr pair moves the whole repayment from
				// the customer account to interestAccount. The Ics pairs below split it into
				// interest, fine and overdue principal.
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
				}
				if(NormalInte>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", ErroeAccount, NormalInte, "还款", "RCPM03",0,"2");
				}
				if(NormalFine>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalFine, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", OverdueAccount, NormalFine, "还款", "RCPM03",0,"2");
				}
				// Overdue principal is posted with tran_type "A", while the interest and fine
				// pairs use "B".
				if(OverdueCorp>0){
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "D", "B", LaosAccount, OverdueCorp, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "C", "B", Write_offAccount, OverdueCorp, "还款", "RCPM03",0,"2");
				}
			}else if(accbal.getBusinessType().startsWith("1200020")){
//				个人经营性贷款
//				错误分户
				String ErroeAccount=OrgInfoConfig.getGjjNo(OrgID, "0000092", accbal.getCurrency(),"92");
//				贷款本金分户
				String LaosAccount=OrgInfoConfig.getGjjNo(OrgID, "0000091", accbal.getCurrency(),"91");
//				抵销户
				String Write_offAccount=OrgInfoConfig.getGjjNo("200530003", "0000095", accbal.getCurrency(),"95");
//				表外欠息罚息	B/B
				String behindInteAccount=OrgInfoConfig.getGjjNo("200530003", "0000096", accbal.getCurrency(),"96");
				
				/**
				 * 1. 正常利息		B/B  入账
				 * 2. 表外欠息		B/B
				 * 3. 正常罚息		B/B
				 * 4. 表外欠息罚息	B/B
				 * 5. 逾期本金	     A/B
				 */
				
//				正常利息		B/B  入账
				double NormalInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
//				逾期本金           A/B
				double OverdueCorp=acctBill.getActualOverdueCorp();

//				应还本息罚金合计
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
				// In this branch NormalInte already includes both fine kinds, so interest and fine
				// are not separated. The Write_off and behind-interest accounts are looked up
				// under a fixed organisation code instead of the bill's OrgID.
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
				}
				// The interest amount is posted as two chained Ics pairs: first from CbeAccount to
				// ErroeAccount, then from ErroeAccount to behindInteAccount. Four rows are added
				// to IcsNum.
				if(NormalInte>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", ErroeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", ErroeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", behindInteAccount, NormalInte, "还款", "RCPM03",0,"2");
				}

				if(OverdueCorp>0){
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "D", "B", LaosAccount, OverdueCorp, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "C", "B", Write_offAccount, OverdueCorp, "还款", "RCPM03",0,"2");
				}
			}else if(accbal.getBusinessType().startsWith("1200030")){
//				小额农户贷款
				
//				错误分户
				String ErroeAccount=OrgInfoConfig.getGjjNo(OrgID, "0000092", accbal.getCurrency(),"92");
//				贷款本金分户
				String LaosAccount=OrgInfoConfig.getGjjNo(OrgID, "0000091", accbal.getCurrency(),"91");
//				抵销户 
				String Write_offAccount=OrgInfoConfig.getGjjNo("200650022", "0000095", accbal.getCurrency(),"95");
//				表外欠息罚息	B/B
				String behindInteAccount=OrgInfoConfig.getGjjNo("200650022", "0000096", accbal.getCurrency(),"96");
				
				/**
				 * 1. 正常利息		B/B  入账
				 * 2. 表外欠息		B/B
				 * 3. 正常罚息		B/B
				 * 4. 表外欠息罚息	B/B
				 * 5. 逾期本金	     A/B
				 */
				
//				正常利息		B/B  入账
				double NormalInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
//				逾期本金           A/B
				double OverdueCorp=acctBill.getActualOverdueCorp();

//				应还本息罚金合计
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
				// Same posting shape as the previous branch. Its Write_off and behind-interest
				// accounts are looked up under a different fixed organisation code.
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
				}
				if(NormalInte>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", ErroeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", ErroeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", behindInteAccount, NormalInte, "还款", "RCPM03",0,"2");
				}

				if(OverdueCorp>0){
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "D", "B", LaosAccount, OverdueCorp, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "C", "B", Write_offAccount, OverdueCorp, "还款", "RCPM03",0,"2");
				}				
			}else if(accbal.getBusinessType().startsWith("1200040")){
//				个人住房公积金贷款
				String InteFineAccount=OrgInfoConfig.getGjjNo(OrgID, "0000092", accbal.getCurrency(), "92");
				/**
				 * 1. 正常利息		B/B  入账
				 */
				double OverdueCorp=acctBill.getActualOverdueCorp();
//				正常利息		B/B  入账
				double NormalInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
//				应还本息罚金合计
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
				// Only the Fcr repayment pair and a single Ics pair are written here. The Ics pair
				// carries interest plus both fines from CbeAccount to the "92" account.
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
				}
				if(NormalInte>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", InteFineAccount, NormalInte, "还款", "RCPM03",0,"2");
				}
				
				
			}else if(accbal.getBusinessType().startsWith("1200050")){
//				个人装修贷款
				String InteFineAccount=OrgInfoConfig.getGjjNo(OrgID, "0000092", accbal.getCurrency(), "92");
				/**
				 * 1. 正常利息		B/B  入账
				 */
				double OverdueCorp=acctBill.getActualOverdueCorp();
//				正常利息		B/B  入账
				double NormalInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
//				应还本息罚金合计
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
				// Identical postings to the previous branch, using the same "92" account lookup.
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
				}
				if(NormalInte>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", InteFineAccount, NormalInte, "还款", "RCPM03",0,"2");
				}				
			}else if(accbal.getBusinessType().startsWith("1200080")){
//				个人汽车贷款
				String InteFineAccount=OrgInfoConfig.getGjjNo(OrgID, "0000092", accbal.getCurrency(), "92");
				String LaosAccount=OrgInfoConfig.getGjjNo(OrgID, "0000091", accbal.getCurrency(), "91");
				// This account is always looked up in currency "RMB", whatever the loan currency.
				String Write_offAccount=OrgInfoConfig.getGjjNo(OrgID, "0000090", "RMB", "90");		

				/**
				 * 1. 正常利息		B/B  入账
				 * 5. 逾期本金	     A/B
				 */
				double OverdueCorp=acctBill.getActualOverdueCorp();
//				正常利息		B/B  入账
				double NormalInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
//				应还本息罚金合计
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
				}
				// The principal pair is queued before the interest pairs, so here the Ics rows
				// numbered 1 and 2 are principal. Interest then chains from CbeAccount to
				// InteFineAccount to Write_offAccount.
				if(OverdueCorp>0){
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "D", "B", LaosAccount, OverdueCorp, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "C", "B", Write_offAccount, OverdueCorp, "还款", "RCPM03",0,"2");
				}
				if(NormalInte>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", InteFineAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", InteFineAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", Write_offAccount, NormalInte, "还款", "RCPM03",0,"2");
				}
			}else if(accbal.getBusinessType().startsWith("1200140")){
//				催收应付款实收款
				String InteFineAccount=OrgInfoConfig.getGjjNo(OrgID, "0000091", accbal.getCurrency(), "91");
				
				// Here InteFineAccount holds the "91" account that other branches use for
				// principal. It is the debit side of the overdue-principal pair, and
				// Write_offAccount takes both credits.
				String Write_offAccount=OrgInfoConfig.getGjjNo(OrgID, "0000090", "RMB", "90");
				/**
				 * 1. 正常利息		B/B  入账
				 * 5. 逾期本金	     A/B
				 */
				double OverdueCorp=acctBill.getActualOverdueCorp();
				double NormalInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
//				应还本息罚金合计
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
				}	
				if(OverdueCorp>0){
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "D", "B", InteFineAccount, OverdueCorp, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "A", TranDate, accbal.getCurrency(), "C", "B", Write_offAccount, OverdueCorp, "还款", "RCPM03",0,"2");
				}
				if(NormalInte>0){
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "D", "B", CbeAccount, NormalInte, "还款", "RCPM03",0,"2");
					setIcsPS(ps, SeqNo, "B", TranDate, accbal.getCurrency(), "C", "B", Write_offAccount, NormalInte, "还款", "RCPM03",0,"2");
				}				
			}else if(accbal.getBusinessType().equals("1190010")){
//				个人购房贷款保证金
				double Sum=acctBill.getActualOverdueCorp()+(acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine());
				// For this business type the repayment goes straight from the customer account to
				// the loan's trust account, with no Ics rows.
				if(Sum>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", accbal.getTrustAccNo(), Sum, "还款", "RCPM03",0);
				}
				
			}else if(accbal.getBusinessType().equals("1190030")){	
				// Entries are written only for the two combinations of contract trust type and
				// balance bank flag tested below. Any other combination, including null values,
				// queues no rows. The counters then stay at 0.
				String AccBankFlag=accbal.getBankFlag();
				double SumCorp=acctBill.getActualOverdueCorp();
				double sumInte=acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();
				
				String TrustType = getWrtType(sqlca,accbal.getContractSerialNo());
				double TranAmout = SumCorp+sumInte;
				if(TranAmout>0){					
					if("PAB".equals(TrustType)&&"PAB".equals(AccBankFlag)){
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, TranAmout, "委托贷款还款", "RCPM03",0);
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", accbal.getTrustAccNo(), TranAmout, "委托贷款还款", "RCPM03",0);
					}else if("SDB".equals(TrustType)&&"PAB".equals(AccBankFlag)){
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, TranAmout, "委托贷款还款", "RCPM03",0);
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", PenaltyAccount, TranAmout, "委托贷款还款", "RCPM03",0);
						
						setIcsPS(ps, SeqNo, PurposeType, TranDate, accbal.getCurrency(), "D", "B", behindPenaltyAccount, TranAmout, "委托贷款还款", "", 0,"2");
						setIcsPS(ps, SeqNo, PurposeType, TranDate, accbal.getCurrency(), "C", "B", accbal.getTrustAccNo(), TranAmout, "委托贷款还款", "",0,"2");
						
					}					
				}				
			}else if(accbal.getBusinessSubType().startsWith("3120")){
				String applicantType="";
				String customerNo = "";
				String BankFlag=null;
				double fpay= acctBill.getActualOverdueCorp();
				double fpayInte	= acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine(); 	
//				获得客户类型
				if("RCPM".equals(accbal.getBusinessKind()))
				{
					PreparedStatement applyPs = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI " +
							" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno = " +
							" (select RelativeSerialNo from Business_Contract where serialno = ?)"+
							" and BA.ApplicantType='040'");
					applyPs.setString(1, accbal.getContractSerialNo());
					ResultSet applyrs = applyPs.executeQuery();
					
					if(applyrs.next()){
						customerNo=DataConvert.toString(applyrs.getString("ApplicantID"));
						applicantType =DataConvert.toString(applyrs.getString("CustomerType"));						
					}
					applyrs.close();
					applyPs.close();
				}
				else
				{
					PreparedStatement applyPs = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI " +
							" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' "+
							" and BA.Objectno = ? and BA.ApplicantType='040' " );
					applyPs.setString(1, accbal.getContractSerialNo());
					ResultSet applyrs = applyPs.executeQuery();
					
					if(applyrs.next()){
						customerNo = DataConvert.toString(applyrs.getString("ApplicantID"));
						applicantType = DataConvert.toString(applyrs.getString("CustomerType"));						
					}
					applyrs.close();
					applyPs.close();
					
				}
				String AccBankNo="";
				String AccBankFlag1="";
				// A CustomerType beginning "05" selects Ent_Info and the "SDB" route. Anything
				// else, including the empty type left when no applicant row was found, selects
				// Ind_Info and "PAB".
				if(applicantType.startsWith("05")){//判断客户类型为企业
					AccBankFlag1="SDB";
					AccBankNo=DataConvert.toString(queryFirstString(conn, "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", customerNo));
					if("".equals(AccBankNo)){
						// Thrown before executeBatch, so none of this call's rows are inserted.
						// The catch below releases the connection without reaching the commit.
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}					
				}else{//判断客户类型为个人客户
					AccBankFlag1="PAB";
					AccBankNo=DataConvert.toString(queryFirstString(conn, "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", customerNo));
					if("".equals(AccBankNo)){
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}					
				}
				// Principal first moves from the customer to interestAccount. It then moves from
				// the deposit account to the trust account: as Fcr rows for "PAB", as Ics rows for
				// "SDB".
				if(fpay>0){
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, fpay, "还款", "RCPM03",0);
					setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", interestAccount, fpay, "还款", "RCPM03",0);
										
					if(AccBankFlag1.equals("PAB")){
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", AccBankNo, fpay, "还款", "RCPM03",0);
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", accbal.getTrustAccNo(), fpay, "还款", "RCPM03",0);
					}else{
						setIcsPS(ps, SeqNo, PurposeType, TranDate, accbal.getCurrency(), "D", "B", AccBankNo, fpay, "还款", "RCPM03",0,"2");
						setIcsPS(ps, SeqNo, PurposeType, TranDate, accbal.getCurrency(), "C", "B", accbal.getTrustAccNo(), fpay, "还款", "RCPM03",0,"2");
					}
				}
				// For "PAB" customers, interest goes directly from the customer to the trust
				// account. Otherwise it goes to PenaltyAccount and then, as Ics rows, from
				// behindPenaltyAccount to the trust account.
				if(fpayInte>0){

					if(AccBankFlag1.equals("PAB")){
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, fpayInte, "还款", "RCPM03",0);
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", accbal.getTrustAccNo(), fpayInte, "还款", "RCPM03",0);										
					}else{
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "D", "B", customerAccount, fpayInte, "还款", "RCPM03",0);
						setFcrPS(ps, SeqNo, "2", TranDate, accbal.getCurrency(), "C", "B", PenaltyAccount, fpayInte, "还款", "RCPM03",0);
						setIcsPS(ps, SeqNo, PurposeType, TranDate, accbal.getCurrency(), "D", "B", behindPenaltyAccount, fpayInte, "还款", "RCPM03",0,"2");
						setIcsPS(ps, SeqNo, PurposeType, TranDate, accbal.getCurrency(), "C", "B", accbal.getTrustAccNo(), fpayInte, "还款", "RCPM03",0,"2");
					}
				}					
			}else{
				
				// The fallback uses the bill's currency rather than the balance record's. It
				// queues the pair even when Sum is zero.
				double Sum=acctBill.getActualOverdueCorp()+acctBill.getActualInte()+acctBill.getActualInnerInte()+acctBill.getActualOutInte()+acctBill.getActualInnerInteFine()+acctBill.getActualOutInteFine();

				setFcrPS(ps, SeqNo, "2", TranDate, Currency, "D", "B", customerAccount, Sum, "还款", "RCPM03",0);
				setFcrPS(ps, SeqNo, "2", TranDate, Currency, "C", "B", interestAccount, Sum, "还款", "RCPM03",0);
			}
			// All queued rows are sent together here. FcrNum and IcsNum now hold this call's final
			// counts.
			ps.executeBatch();
			ps.close();
			
			// Both counts are written onto every row of the serial, Fcr and Ics alike, replacing
			// the 0 inserted as Entry_Num. For example, 2 Fcr and 4 Ics rows leave every row with
			// Entry_Num 2 and Entry_Num_Ics 4.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"' where seq_no = ? ");
			ps.setString(1, SeqNo);
			ps.execute();
			ps.close();
			// Cleared so the instance starts the next call from zero.
			FcrNum = 0;
			IcsNum = 0;
			// The delete, inserts and count update become permanent together here.
			conn.commit();	
			sqlca.disConnect();
		}catch(Exception e) {
			sqlca.disConnect();		
			throw e;
		}	
	}
	/**
	 * Runs the scheduler with "2001", the bill number and the accounting date on the caller's
	 * connection. It then stores the bill's transaction serial on its Back_Bill row, linking the
	 * bill to the entry rows keyed by that serial. Nothing here commits.
	 */
	public void HandTransScheduler(LoanObject linebill, Connection conn) throws Exception 
	{
//		处理账务流水
		BackBill acctBill = (BackBill) linebill;
		new TransScheduler(conn).HandTransScheduler("2001", acctBill.getBillNo(), acctBill.getAccDate());
		PreparedStatement ps = conn.prepareStatement(" update Back_Bill set SerialNo=? " +
				" where BillNo=? ");
		ps.setString(1, acctBill.getTransSerialNo());
		ps.setString(2, acctBill.getBillNo());
		ps.execute();
		ps.close();	
	}
	/**
	 * Binds one string parameter and returns the first column of the first row, or null when no
	 * row matches. The result set and statement are closed in finally blocks, even when binding or
	 * reading fails.
	 */
	private String queryFirstString(Connection conn, String sql, String param) throws Exception{
		PreparedStatement qps = conn.prepareStatement(sql);
		try{
			qps.setString(1, param);
			ResultSet qrs = qps.executeQuery();
			try{
				return qrs.next() ? qrs.getString(1) : null;
			}finally{
				qrs.close();
			}
		}finally{
			qps.close();
		}
	}
	/**
	 * The counter is bumped before binding, so a call's first Fcr row gets serial "1". The row is
	 * only queued on the batch; nothing reaches the database until executeBatch.
	 */
	private void setFcrPS(PreparedStatement ps,String sSerialNo,String sTranType,String sTranDate,String sCurrency,String sDRCR,String sRedFlag,String sAccountNo,double sAmount,String sRemark1,String sRemark2,int next_TableNo) throws Exception{
		FcrNum++;
		ps.setString(1, sSerialNo);
		ps.setString(2, sTranType);
		ps.setString(3, sTranDate);
		ps.setString(4, sCurrency);
		ps.setString(5, sDRCR);
		ps.setString(6, sRedFlag);
		ps.setString(7, sAccountNo);
		ps.setDouble(8, sAmount);
		ps.setString(9, sRemark1);
		ps.setString(10, sRemark2);
		ps.setInt(11, next_TableNo);
		ps.setString(12, String.valueOf(FcrNum));
		// Fcr rows carry an empty Tran_Type_Sdb and the fixed BankFlag "PAB". Those two columns
		// distinguish them from Ics rows within the same serial.
		ps.setString(13, "");
		ps.setString(14, "PAB");
		ps.addBatch();
		
	}
	/**
	 * Mirrors setFcrPS but advances its own counter, so Fcr and Ics rows are numbered
	 * independently and each sequence starts at 1. It stores the extra type argument in
	 * Tran_Type_Sdb and the fixed BankFlag "SDB".
	 */
	private void setIcsPS(PreparedStatement ps,String sSerialNo,String sTranType,String sTranDate,String sCurrency,String sDRCR,String sRedFlag,String sAccountNo,double sAmount,String sRemark1,String sRemark2,int next_TableNo,String sTranType_ics) throws Exception{
		IcsNum++;
		ps.setString(1, sSerialNo);
		ps.setString(2, sTranType);
		ps.setString(3, sTranDate);
		ps.setString(4, sCurrency);
		ps.setString(5, sDRCR);
		ps.setString(6, sRedFlag);
		ps.setString(7, sAccountNo);
		ps.setDouble(8, sAmount);
		ps.setString(9, sRemark1);
		ps.setString(10, sRemark2);
		ps.setInt(11, next_TableNo);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13, sTranType_ics);
		ps.setString(14, "SDB");
		ps.addBatch();
	}
}
