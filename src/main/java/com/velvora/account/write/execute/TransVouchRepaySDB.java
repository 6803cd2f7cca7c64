/*
 * Posts a guarantee compensation repayment in two steps that share instance state. CenterControl
 * splits the repaid amount and updates the bill and fee tables on the caller's Transaction, then
 * leaves the serial number and ledger amount in fields. ReadyEntryData must run afterwards on the
 * same instance: it reads those fields and writes a balanced debit/credit pair into
 * ENTRY_ARRAY_400 on a connection it obtains itself, committing or rolling back there.
 * HandTransScheduler does nothing for this transaction.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoan;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @总账账务处理：担保代偿还款
 */
public class TransVouchRepaySDB extends WriteAccount{
	/**
	 * Leg counter for ENTRY_ARRAY_400 rows. setPS increments it before use, so the two legs get
	 * Entry_Serial_No 1 and 2, and ReadyEntryData resets it to 0 before and after building the
	 * batch.
	 */
	private int entrySerialNo = 0;//账务流水号
	/**
	 * Written to Entry_Num by ReadyEntryData; nothing in this class changes it from 0.
	 */
	private int sFcrNum = 0; //国结账务流水号
	/**
	 * Set by CenterControl from the loan balance and used by ReadyEntryData as seq_no, so
	 * ReadyEntryData sees an empty string if CenterControl has not run on this instance.
	 */
	private String sTransSerialNo = "";//交易流水号
	/**
	 * Amount posted on both legs by ReadyEntryData; CenterControl sets it at its end, so it is
	 * left unchanged if CenterControl throws before that point.
	 */
	double dLeadgerAmt = 0.0;
	
	/**
	 * Splits a guarantee compensation repayment into arrears, fee, interest and principal, and
	 * posts it through TransRepayLoan. It also records fee rows, sets the bill to status '99' and
	 * leaves dLeadgerAmt for ReadyEntryData. Exceptions are passed on to the caller.
	 */
	public void CenterControl(LoanBalance loanBalance, double dRepayAmount,String BillNo,Transaction Sqlca) {

		try {
			// 获取营业日期
			String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
			
			sTransSerialNo = loanBalance.getTransSerialNo();
			String sNextDate ="";
			double dpayAllBalance = 0;
			double dLoanAmt;//回收委贷金额
			double dTransAllAmt = 0.0; //总的回收金额
			//还款时抵减的欠息和欠本
			String sSql1 = " select sum(PayOverDueCorp-ActualOverdueCorp+PayInte-ActualInte+PayInnerInte-ActualInnerInte+"+
				"PayoutInte-  ActualOutInte+PayInnerInteFine-ActualInnerInteFine+"+
				"PayOutInteFine-ActualOutInteFine) as payAllBalance "+
				" from LoanBack_Status where PutoutNo = ? "+
				" and PayOffFlag='0' and Paydate <= '"+SystemConfig.getBusinessDate()+"'";
			// Sums the unpaid remainder (due minus paid) of overdue principal and of each kind of
			// interest and penalty interest, over periods not yet paid off whose pay date has
			// arrived.
			PreparedStatement pstmt = Sqlca.conn.prepareStatement(sSql1);
			pstmt.setString(1, loanBalance.getPutOutNo());
			ResultSet rs = pstmt.executeQuery();
			// With no matching period SUM yields SQL NULL, which getDouble returns as 0, so the
			// arrears stay 0.
			if(rs.next())
				dpayAllBalance = rs.getDouble("payAllBalance");
			rs.close();
			pstmt.close();
			//费用抵减委贷金额
			double dXYDFee = loanBalance.getXYDFee();
			
			//调用账务接口
			dLoanAmt = dRepayAmount - dpayAllBalance - dXYDFee;
			
			TransRepayLoan transRepayLoan = new TransRepayLoan();
			// The full repaid amount, not the leftover, goes to RepayLoanAcc on the caller's
			// connection; the split computed below only feeds the bill, fee and ledger-amount
			// bookkeeping.
			transRepayLoan.RepayLoanAcc(loanBalance, dRepayAmount, Sqlca.conn);
			
			// The leftover is what remains after arrears and the XYD fee: 1000 repaid with 200
			// arrears and a 50 fee leaves 750.
			double dRealPrincipal = 0.0, dRealInterest = 0.0;//抵扣的本金和利息
			//扣除欠款和费用后仍有剩余金额
			if(dLoanAmt > 0){
				// When the leftover covers the period interest, CalInterest recomputes interest on
				// the normal balance up to the business date and the rest is principal: a leftover
				// of 750 with computed interest 80 gives principal 670. Otherwise the whole
				// leftover counts as interest.
				if(dLoanAmt >= loanBalance.getPeriodInte()){
					dRealInterest = NumberTools.round(CalInterest.getInterest(loanBalance, "0", loanBalance.getNormalBalance(), sBusinessDate),2);
					dRealPrincipal = NumberTools.round(dLoanAmt - dRealInterest,2);
				}
				else{
					dRealInterest = dLoanAmt;
					dRealPrincipal = 0.0;
				}
				
				// Principal cannot exceed the normal balance. When it is capped, interest is
				// recomputed on the capped principal, so the split can total less than the
				// leftover: a leftover of 5000 against a balance of 3000 gives principal 3000 plus
				// the interest returned for 3000.
				if(dRealPrincipal > loanBalance.getNormalBalance()){
					dRealPrincipal = loanBalance.getNormalBalance();
					dRealInterest = NumberTools.round(CalInterest.getInterest(loanBalance, "0", dRealPrincipal, sBusinessDate),2);
				}
				
				//保护
				if(dRealPrincipal < 0.0){dRealPrincipal = 0.0; dRealInterest = dLoanAmt;}
				// Computed interest can exceed the leftover. Example: leftover 100, period
				// interest 90 and computed interest 120 give principal -20, which is clamped to 0
				// while interest is limited to the leftover 100.
				if(dRealInterest < 0.0)dRealInterest = 0.0;
				
				//账务处理
				if(dRealPrincipal + dRealInterest > 0){
					//在BILL表中填入扣款账号
					String transSerialNo= DBFunction.getSerialNo("Back_Bill","BillNo","", null);
					// Reached only when the split is positive, so DeductAccNo is written only when
					// some interest or principal was applied.
					PreparedStatement psBill = Sqlca.conn.prepareStatement("Update Back_Bill set DeductAccNo = ? where BillNo = ?");
					psBill.setString(1, loanBalance.getDeDuctAccNo());
					psBill.setString(2, BillNo);
					psBill.executeUpdate();
					psBill.close();
					//------------------------------------------贷后管理费------------------------------------------------------------------------
					if(loanBalance.getGuaranteeFee() > 0 || loanBalance.getXYDFee() > 0){
						// Sets PAYDATE to itself, so no value changes; it only touches the rows
						// for this loan and pay date before they are read and rewritten below.
						PreparedStatement ps1 = Sqlca.conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");
						ps1.setString(1, loanBalance.getPutOutNo());
						ps1.setString(2, loanBalance.getNextPayDate());
						ps1.execute();
						ps1.close();
						
						PreparedStatement ps2 = Sqlca.conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
						ps2.setString(1, loanBalance.getPutOutNo());
						ps2.setString(2, loanBalance.getNextPayDate());
						ResultSet rs2 = ps2.executeQuery();
						// An existing row for the period gains GuaranteeFee plus XYDFee. A new row
						// gets GuaranteeFee plus XYDFee, with OFFFLAG "1".
						if(rs2.next()){
							//如果有本期的记录就更新数据
							double dfeePayMoney = rs2.getDouble("PAYMONEY");
							double dfeeActualMoney = rs2.getDouble("ACTUALMONEY");
							PreparedStatement ps3 = Sqlca.conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
							ps3.setDouble(1, dfeePayMoney + loanBalance.getGuaranteeFee() + loanBalance.getXYDFee());
							ps3.setDouble(2, dfeeActualMoney + loanBalance.getGuaranteeFee() + loanBalance.getXYDFee());
							ps3.setString(3, loanBalance.getPutOutNo());
							ps3.setString(4, loanBalance.getNextPayDate());
							ps3.execute();
							ps3.close();
						}else{
							PreparedStatement ps3 = Sqlca.conn.prepareStatement(" insert into FARE_DETAIL( "+
									" PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY) "+
									" values(?,?,?,?,?,?,?) ");
							ps3.setString(1, loanBalance.getPutOutNo());
							ps3.setString(2, loanBalance.getNextPayDate());
							ps3.setDouble(3, loanBalance.getGuaranteeFee() + loanBalance.getXYDFee());
							ps3.setDouble(4, loanBalance.getGuaranteeFee() + loanBalance.getXYDFee());
							ps3.setString(5, "1");
							ps3.setString(6, sBusinessDate);
							ps3.setString(7, loanBalance.getCurrency());
							ps3.execute();
							ps3.close();
						}
						rs2.close();
						ps2.close();
					}
				}
			}
			//更新BILL表
			PreparedStatement psStatus = Sqlca.conn.prepareStatement("Update Back_Bill set BillStatus = '99' where BillNo = ?");
			// The status is set whatever the split, including when nothing was left after arrears
			// and fee.
			psStatus.setString(1, BillNo);
			psStatus.executeUpdate();
			psStatus.close();
			
			// A non-negative leftover rebuilds the posted amount from its parts: 200 arrears + 670
			// principal + 80 interest + 50 fee = 1000. A zero leftover gives arrears plus fee,
			// which equals the repaid amount. A negative leftover, such as 100 repaid against 200
			// arrears, posts the 100 repaid.
			if(dLoanAmt >= 0){
				this.dLeadgerAmt = dpayAllBalance + dRealPrincipal + dRealInterest + dXYDFee;
			}else{
				this.dLeadgerAmt = dRepayAmount ;
			}
			
		} catch (Exception e) {
			// Checked exceptions, SQL errors included, are rethrown unchecked, so the method
			// declares no throws clause.
			throw new RuntimeException(e);
		}
	}

	//准备入账数据
	@Override
	public void ReadyEntryData(LoanObject loanObject1) throws Exception {
		// The serial number and the amount come from fields set by CenterControl, not from the
		// argument.
		LoanBalance loanBalance = (LoanBalance) loanObject1;
		// Uses its own Transaction from StringTools; the commit and rollback below apply to that
		// connection.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String sTransSerialNo = this.sTransSerialNo;
		String sBusinessDate = SystemConfig.getBusinessDate(conn);
		String sCurrency = loanBalance.getCurrency();
		String sDeductAccno = loanBalance.getDeDuctAccNo();
		try{
			String sDebit = "", sCredit = "";
			sDebit = sDeductAccno;//本息户
			// The credit leg goes to the organisation's account for code 0000011, type 11, in the
			// loan's currency; the debit leg is the loan's deduct account.
			sCredit = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(), "0000011", sCurrency, "11");//其他帐户
					
			String sSql2 = " select PurposeType from business_putout where serialno = ? ";
			
			// Stays null when business_putout has no row for the putout number, and is then
			// written as tran_type.
			String sPurposeType = null;
			PreparedStatement psPurpose = conn.prepareStatement(sSql2);
			psPurpose.setString(1, loanBalance.getPutOutNo());
			ResultSet rsPurpose = psPurpose.executeQuery();
			if(rsPurpose.next())
				sPurposeType = rsPurpose.getString(1);
			rsPurpose.close();
			psPurpose.close();
			
			// Earlier rows for this serial number are deleted first, so running the step again
			// replaces the pair instead of adding a second one.
			PreparedStatement ps1 = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps1.setString(1, sTransSerialNo);
			ps1.execute();
			ps1.close();
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "+
					" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,"+
					"Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			entrySerialNo = 0;
			// Both legs carry dLeadgerAmt, so the pair balances; the argument "2" lands in
			// Tran_Type_Sdb, not in Entry_Num.
			setPS(ps,sTransSerialNo,sBusinessDate,sCurrency,"D", "B", sDebit, dLeadgerAmt, "担保代偿还款", "","2", sPurposeType);
			setPS(ps,sTransSerialNo,sBusinessDate,sCurrency,"C", "B", sCredit, dLeadgerAmt, "担保代偿还款", "","2", sPurposeType);

			ps.executeBatch();
			ps.close();
			// After the batch, every row of this serial number gets the leg count (2 here) as
			// Entry_Num_Ics and sFcrNum as Entry_Num.
			PreparedStatement ps2 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?, "+
						"Entry_Num_Ics = ? where seq_no = ? ");
			ps2.setString(1, String.valueOf(sFcrNum));
			ps2.setString(2, String.valueOf(entrySerialNo));
			ps2.setString(3, sTransSerialNo);
			ps2.execute();
			ps2.close();
			
			entrySerialNo = 0;

			conn.commit();
			Sqlca.disConnect();
		}catch(Exception ep){
			// Rolls back the delete and the inserts together before the exception is rethrown.
			conn.rollback();
			Sqlca.disConnect();
			throw ep;
		}
	}
	
	private void setPS(PreparedStatement ps,String seqNo,String toDate,String currency,String dCFlag,String redFlag,
			String accNo,double amount, String remark1, String remark2,String EntryNum,String sPurposeType)throws Exception{
		entrySerialNo++;
		
		ps.setString(1, seqNo);
		ps.setString(2, sPurposeType);
		ps.setString(3, toDate);
		ps.setString(4, currency);
		ps.setString(5, dCFlag);
		ps.setString(6, redFlag);
		ps.setString(7, accNo);
		ps.setDouble(8, amount);//入账金额
		ps.setString(9, remark1);//摘要信息
		ps.setString(10,remark2 );//摘要信息
		// Entry_Num is left empty here and is filled by the update that follows the batch.
		ps.setString(11, "");
		ps.setInt(12, entrySerialNo);
		ps.setString(13, EntryNum);
		ps.setString(14, "SDB");
		ps.addBatch();
	}

	/**
	 * No scheduling or ledger work is done for this transaction.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObject1, Connection conn)
			throws Exception {

	}
}
