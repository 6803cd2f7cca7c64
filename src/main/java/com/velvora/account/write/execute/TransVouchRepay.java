/*
 * Processes a compensation repayment on a loan in two steps, both called on the same instance.
 * CenterControl first takes off the unpaid due amounts and the XYD fee. It splits what is left
 * into current interest and principal, posts these through the transfer-contract path when there
 * is one, adds the fees to FARE_DETAIL and sets the bill's status. It leaves the serial number,
 * the ledger amount and the transfer amount in fields. ReadyEntryData then reads those fields to
 * write debit and credit pairs into ENTRY_ARRAY_400, numbering the rows with per-kind counters. So
 * CenterControl must run first.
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
import java.sql.ResultSet;

//代偿还款交易
public class TransVouchRepay extends WriteAccount{
	
	//定义FcrNum，为每一个不同账类的帐号生成不重复的流水号
	private int FcrNum = 0; 
	/**
	 * FcrNum counts the PAB rows and IcsNum counts the SDB rows. Each is reset at the start and
	 * end of ReadyEntryData, serves as Entry_Serial_No, and is written back as the row total.
	 */
	private int IcsNum = 0;
	
	/**
	 * Set by CenterControl. If ReadyEntryData runs without it, the rows use an empty seq_no.
	 */
	private String sTransSerialNo = "";  //交易流水
	
	/**
	 * Set only at the end of CenterControl through this., because a local variable of the same
	 * name hides it inside that method.
	 */
	double dLeadgerAmt=0;  //入账金额
	/**
	 * Starts as the amount returned by RepayZRDKAcc and grows by what HandAheadPayAccDQ returns.
	 */
	double TransferAmt=0;//转让合同收款金额
	public TransVouchRepay() {	
      
    }
	
	/**
	 * Works entirely on mysql.conn without committing, so the caller owns the transaction. Any
	 * exception comes out wrapped in RuntimeException.
	 */
	public void CenterControl(LoanBalance loanBalance,double dRepayAmt,String sBillNo,Transaction mysql){
		try {
			
			String sBusDate = SystemConfig.getBusinessDate(mysql.conn);
			
			sTransSerialNo =loanBalance.getTransSerialNo();
			String sql = "";
			PreparedStatement ps = null;
			ResultSet rs = null;
			double dPayAllAmt = 0.0d;//合计代偿金额 
			double dLeadgerAmt=0.0,xydFee=0.0;
			// Adds up the unpaid overdue principal, interest and fines over installments that are
			// not paid off and are due by the business date. When no row matches, SUM yields SQL
			// NULL, which getDouble reads as 0.
			sql =" select sum(PayOverDueCorp-ActualOverdueCorp+PayInte-ActualInte+PayInnerInte-ActualInnerInte+PayoutInte- "+
				 " ActualOutInte+PayInnerInteFine-ActualInnerInteFine+PayOutInteFine-ActualOutInteFine) as payAllBalance "+
				 " from LoanBack_Status where PutoutNo = ? "+
				 " and PayOffFlag='0' and Paydate <= ? "; 
			ps = mysql.conn.prepareStatement(sql);
			ps.setString(1, loanBalance.getPutOutNo());
			// This date comes from getBusinessDate() with no connection, unlike sBusDate, which
			// uses mysql.conn.
			ps.setString(2, SystemConfig.getBusinessDate());
			rs = ps.executeQuery();
			if(rs.next()){
				dPayAllAmt = rs.getDouble("payAllBalance");
			}
			rs.close();
			ps.close();
			xydFee =loanBalance.getXYDFee();
			// Example: a repayment of 1000 with 600 outstanding and an XYD fee of 50 leaves 350
			// for current interest and principal.
			dLeadgerAmt =dRepayAmt-dPayAllAmt-xydFee;
			//本金
			double dPrincipalAmt = 0;
			//利息
			double dInterestAmt  = 0;
			//收合同转让款
			TransferAmt =new TransRepayLoan().RepayZRDKAcc(loanBalance,dRepayAmt,mysql.conn);
			if (dLeadgerAmt>0) {
				//当代偿款不小于本期利息时，先还利息，再还本金
				if(dLeadgerAmt>=loanBalance.getPeriodInte()){
					//自动算本期应收利息
					dInterestAmt = NumberTools.round(CalInterest.getInterest(loanBalance, "0", loanBalance.getNormalBalance(), sBusDate) ,2);
		            //算应收本金=总的金额-应收利息
		            dPrincipalAmt = NumberTools.round(dLeadgerAmt - dInterestAmt ,2);
				}else{
					dInterestAmt = dLeadgerAmt;
		            dPrincipalAmt = 0;
				}
				// Principal is capped at the normal balance and interest is recomputed on the
				// capped principal. With a normal balance of 300, principal becomes 300, and
				// principal plus interest can then be less than the remainder.
				if(dPrincipalAmt > loanBalance.getNormalBalance()){
					dPrincipalAmt = loanBalance.getNormalBalance();
					dInterestAmt  =NumberTools.round(CalInterest.getInterest(loanBalance, "0", dPrincipalAmt, sBusDate) ,2); 
				}
				// Computed interest can exceed the remainder, which would make principal negative,
				// so principal is floored at 0 and interest limited to the remainder.
				if(dPrincipalAmt < 0){
					dPrincipalAmt = 0;
					dInterestAmt = dLeadgerAmt;
				}
				if(dInterestAmt < 0){
					dInterestAmt = 0;
				}
				if(dPrincipalAmt+dInterestAmt>0){
					// A fresh Back_Bill number identifies this payment. It is passed to
					// HandAheadPayAccDQ, and its DeductAccNo is set just below.
					String sBillNo2 = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
					// Only a loan with a transfer contract number posts principal and interest
					// here, and the amount returned is added to TransferAmt.
					if(!"".equals(DataConvert.toString(loanBalance.getTransferContractNo()))){
						TransferLoanPayAheadSecond TAP = new TransferLoanPayAheadSecond();
						TAP.sDeductAccNo = loanBalance.getDeDuctAccNo();
						TAP.sAccountFlag = loanBalance.getAccountFlag();
						TAP.sBankFlag = loanBalance.getBankFlag();
						//转让合同还款
						TransferAmt+=TAP.HandAheadPayAccDQ("2202",loanBalance.getPutOutNo(),
								"",sBillNo2,loanBalance.getTransSerialNo(),
								dPrincipalAmt,dInterestAmt,0.0, 0,"10","2", sBusDate, mysql.conn);
					}else{
						new TransAheadPay();
					}
					
					PreparedStatement psBill = mysql.conn.prepareStatement("Update Back_Bill set DeductAccNo = ? where BillNo = ?");
					psBill.setString(1, loanBalance.getDeDuctAccNo());
					psBill.setString(2, sBillNo2);
					psBill.execute();
					psBill.close();
					//增加担保费、信用保险费
					if(loanBalance.getGuaranteeFee()>0||loanBalance.getXYDFee()>0){
						//空更新，先锁定该费用明细行
						ps=mysql.conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where "+
														" PUTOUTNO = ? and PAYDATE = ?  ");
						ps.setString(1,loanBalance.getPutOutNo());
						ps.setString(2,loanBalance.getNextPayDate());
						ps.execute();
						ps.close();
						//更新费用明细表
						ps = mysql.conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
						ps.setString(1,loanBalance.getPutOutNo());
						ps.setString(2,loanBalance.getNextPayDate());
						rs = ps.executeQuery();
						if(rs.next()){
							double dPayMoney = rs.getDouble("PAYMONEY");
							double dActualMoney = rs.getDouble("ACTUALMONEY");
							PreparedStatement ps2 = mysql.conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
							// An existing row grows by the guarantee fee and the XYD fee. PAYMONEY and
							// ACTUALMONEY rise equally, so the unpaid difference stays the same.
							ps2.setDouble(1, dPayMoney+loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());
							ps2.setDouble(2, dActualMoney+loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());
							ps2.setString(3,loanBalance.getPutOutNo());
							ps2.setString(4,loanBalance.getNextPayDate());
							ps2.execute();
							ps2.close();
						}else{
							// With no fee row for that date, a new one is created with PAYMONEY
							// equal to ACTUALMONEY, both being the two fees, and OffFlag set to
							// "1".
							PreparedStatement ps2 = mysql.conn.prepareStatement(" insert into FARE_DETAIL( " +
																				" PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY) " +
																				" values(?,?,?,?,?,?,?) ");
							ps2.setString(1,loanBalance.getPutOutNo());
							ps2.setString(2,loanBalance.getNextPayDate());
							ps2.setDouble(3, loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());//担保费+信用保险费
							ps2.setDouble(4, loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());
							ps2.setString(5,"1");
							ps2.setString(6,sBusDate);
							ps2.setString(7,loanBalance.getCurrency());
							ps2.execute();
							ps2.close();
						}
						rs.close();
						ps.close();
					}
				}
			
			}
			// This runs on every path and marks the caller's sBillNo, not the newly generated
			// sBillNo2.
			PreparedStatement psStatus = mysql.conn.prepareStatement("Update Back_Bill set BillStatus = '99' where BillNo = ?");
			psStatus.setString(1, sBillNo);
			psStatus.execute();
			psStatus.close();
			// Continuing the example, 600 + 310 + 40 + 50 = 1000. A remainder of exactly 0 records
			// the due amounts plus the fee. A negative remainder records the whole repayment
			// amount.
			if(dLeadgerAmt>=0){
				//dPayAllAmt 合计代偿金额
				this.dLeadgerAmt=dPayAllAmt+dPrincipalAmt+dInterestAmt+xydFee;
			}else{
				this.dLeadgerAmt=dRepayAmt;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	
	@Override
	public void ReadyEntryData(LoanObject LO) throws Exception {
		// Opens its own Transaction, commits on success, and rolls back and disconnects on
		// failure. It relies on the fields that CenterControl filled.
		LoanBalance loanBalance = (LoanBalance)LO;
		
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		//交易流水
		String sTransSerialNo = this.sTransSerialNo;
		//取系统营业时间
		String sBusinessDate = SystemConfig.getBusinessDate(conn);
		//币种
		String sCurrency = loanBalance.getCurrency();
		//获得代扣账户
		String sDeductAccNo = loanBalance.getDeDuctAccNo();
		
		try{
			//营业机构
			String orgID = loanBalance.getOrgID();
			// The PAB branch credits this account.
			String sInteAccno = OrgInfoConfig.getAccountNo(orgID,"4040203",sCurrency,"10");
			
			String sPurposeType = null;
			PreparedStatement psType = conn.prepareStatement("select purposetype from business_putout where serialno = ?");
			psType.setString(1, loanBalance.getPutOutNo());
			ResultSet rsType = psType.executeQuery();
			if(rsType.next()){
				sPurposeType = rsType.getString(1);
			}
			rsType.close();
			psType.close();
			// The purpose type becomes tran_type on the non-PAB rows.
			String  sTranType_FCR = DataConvert.toString(sPurposeType);   //交易类型
			
			String sAccNo;
			
			sAccNo=OrgInfoConfig.getAccountNo(orgID,"0000011",loanBalance.getCurrency(),"11");
			
			//生成入账数据							
			PreparedStatement psDel = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			psDel.setString(1, sTransSerialNo);
			psDel.execute();
			psDel.close();
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "+
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,Tran_Org) "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// The counters are reset so that Entry_Serial_No starts at 1 for each kind.
			FcrNum = 0;
			IcsNum = 0;		
			// For PAB, two FCR rows debit the deduct account and credit the interest account with
			// type "2". Any other bank flag writes two SDB rows that credit sAccNo instead. Both
			// use dLeadgerAmt.
			if("PAB".equals(loanBalance.getBankFlag())){	
				setFcrPS(ps,sTransSerialNo,"2",sBusinessDate,sCurrency,"D","B",sDeductAccNo,dLeadgerAmt,"\u62c5\u4fdd\u4ee3\u507f\u8fd8\u6b3e","RCPM03",0,orgID);
				setFcrPS(ps,sTransSerialNo,"2",sBusinessDate,sCurrency,"C","B",sInteAccno,dLeadgerAmt,"\u62c5\u4fdd\u4ee3\u507f\u8fd8\u6b3e","RCPM03",0,orgID);
			}else { 
				setIcsPS(ps,sTransSerialNo,sTranType_FCR,sBusinessDate,loanBalance.getCurrency(),"D","B",sDeductAccNo,dLeadgerAmt, "\u62c5\u4fdd\u4ee3\u507f\u8fd8\u6b3e", "RCPM03",0,"2", orgID);
				setIcsPS(ps,sTransSerialNo,sTranType_FCR,sBusinessDate,loanBalance.getCurrency(),"C","B",sAccNo,dLeadgerAmt,"\u62c5\u4fdd\u4ee3\u507f\u8fd8\u6b3e","RCPM03",0,"2", orgID);
			}
			
			// Transfer rows use type "4". They debit sAccNo and credit the transfer-out account
			// under the transfer org. They always go through setIcsPS, even in the PAB case.
			if (TransferAmt>0&&!"".equals(DataConvert.toString(loanBalance.getTransferContractNo()))){
				String sTranOrg  = loanBalance.getTransferOrgID();
				//收转让款入账
				setIcsPS(ps,sTransSerialNo,"4",sBusinessDate,sCurrency,"D","B",sAccNo,TransferAmt,"\u8f6c\u8ba9\u8865\u8d26\u5212\u6b3e","RCPM03",0,"2",orgID);
				setIcsPS(ps,sTransSerialNo,"4",sBusinessDate,sCurrency,"C","B",loanBalance.getTransferBankAccountOut(),TransferAmt,"\u8f6c\u8ba9\u8865\u8d26\u5212\u6b3e","RCPM03",0,"2",sTranOrg);	
			}
			
			ps.executeBatch();
			ps.close();
			
			//更新入账笔数
			PreparedStatement ps2 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			ps2.setString(1, String.valueOf(FcrNum));
			ps2.setString(2, String.valueOf(IcsNum));
			ps2.setString(3, sTransSerialNo);
			ps2.execute();
			ps2.close();
			FcrNum = 0;
			IcsNum = 0;
			
			conn.commit();
			Sqlca.disConnect();
			
		}catch (Exception ex) {
			conn.rollback();
			Sqlca.disConnect();
			throw ex;
		}
		
	}


	/**
	 * This transaction has no scheduler step.
	 */
	@Override
	public void HandTransScheduler(LoanObject LO,Connection conn) throws Exception {
		
	}
	//入账库FCR,ENTRY_ARRAY_400	
	private void setFcrPS(PreparedStatement ps,String sTransSerialNo, 
			String group1, String group2, String group3,String group4,String group5,
			String group6, double group7, String group8, String group9, 
			int group10,String orgId) throws Exception{
		
			// The counter is incremented before binding, so rows are numbered 1, 2 and so on.
			// Entry_Num receives group10 here, and the later update overwrites it.
			FcrNum++;
			ps.setString(1, sTransSerialNo);
			ps.setString(2, group1);
			ps.setString(3, group2);
			ps.setString(4, group3);
			ps.setString(5,group4);
			ps.setString(6, group5);
			ps.setString(7, group6);
			ps.setDouble(8,group7);
			ps.setString(9, group8);
			ps.setString(10, group9);
			ps.setInt(11, group10);
			ps.setString(12, String.valueOf(FcrNum));
			ps.setString(13, "");
			ps.setString(14, "PAB");
			ps.setString(15, orgId);
			ps.addBatch();	
	}
	
	//中间库SDB,ENTRY_ARRAY_400	
	private void setIcsPS(PreparedStatement ps,String sTransSerialNo,
			String group1, String group2, String group3,String group4,String group5,
			String group6, double group7, String group8, String group9, 
			int group10,String group11,String orgId) throws Exception {
			
			// Same as setFcrPS, but group11 fills Tran_Type_Sdb, BankFlag is "SDB", and the rows
			// are counted in IcsNum.
			IcsNum++;
			ps.setString(1, sTransSerialNo);
			ps.setString(2, group1);
			ps.setString(3, group2);
			ps.setString(4, group3);
			ps.setString(5,group4);
			ps.setString(6, group5);
			ps.setString(7, group6);
			ps.setDouble(8,group7);
			ps.setString(9, group8);
			ps.setString(10, group9);
			ps.setInt(11, group10);
			ps.setString(12, String.valueOf(IcsNum));
			ps.setString(13, group11);
			ps.setString(14, "SDB");
			ps.setString(15, orgId);
			ps.addBatch();	
	}

}
