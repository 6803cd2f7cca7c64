/*
 * Builds the ledger entry rows for a loan disbursement whose proceeds first pay off the active
 * loans of a related contract, and runs the matching repayment bookings on those loans.
 * ReadyEntryData replaces the ENTRY_ARRAY_400 rows of one transaction serial with debit/credit
 * pairs, and commits them on its own connection. Each pair goes through setFcrPS or setIcsPS
 * depending on bank flags, and each builder numbers its rows with its own instance counter.
 * HandTransScheduler repays the old loans, then the new loan itself, then accumulated fees, all on
 * the caller's connection. The counters and the per-loan transfer map are instance fields, so
 * concurrent calls on one instance would mix their values.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransferLoanPayAheadSecond;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class PutOutAccJXHJ extends WriteAccount{
	/**
	 * Counts rows added through setFcrPS since the last reset. Each count becomes that row's
	 * Entry_Serial_No, and the final total becomes the Entry_Num of every row of the serial.
	 */
	private int sFcrNum = 0;
	/**
	 * Same role as sFcrNum for rows added through setIcsPS; its final total is written to
	 * Entry_Num_Ics.
	 */
	private int sIcsNum = 0;
	/**
	 * Only AheadWriteAcc sets this, and records each loan's amount in transferAmtMap.
	 * ReadyEntryData reads the map, so its transfer entries appear only if an earlier
	 * AheadWriteAcc on this same instance left that loan's amount positive.
	 */
	private double TransferAmt =0;
	/**
	 * Keyed by put-out number. Nothing here ever clears it, so entries persist for the life of the
	 * instance, and a later AheadWriteAcc for the same loan overwrites the earlier value.
	 */
	private HashMap<String, Double> transferAmtMap = new HashMap<String, Double>();


	/**
	 * Opens its own Transaction rather than taking a connection. On success it commits and
	 * disconnects; on any exception it rolls back, disconnects and rethrows.
	 */
	public void ReadyEntryData(LoanObject apply) throws Exception  {
		BusinessPutOut PutOutInfo = (BusinessPutOut) apply;
		Transaction sqlca =  StringTools.getSqlca();
		Connection con = sqlca.conn;
		String sSeqNo = PutOutInfo.getTransSerialNo();
		String sAccDate = PutOutInfo.getPutOutDate(); 
		String sCurrency = PutOutInfo.getCurrency();
		// Despite its name, this holds the customer's card or account number, not an amount. It is
		// credited with the disbursement and debited for every old-loan repayment below.
		String sPutOutAmount = "";
		if("SWPM".equals(PutOutInfo.getBusinessKind()))//受托支付，客户出账卡号取卡信息
			sPutOutAmount = PutOutInfo.getPutOutCardID();
		else
			sPutOutAmount = PutOutInfo.getDeDuctAccNo();
		String bankFlag = PutOutInfo.getBankFlag();
		String tranTypeSdb = PutOutInfo.getPurposeType();
		AcctFeeInfo feeInfo = new AcctFeeInfo();
		
		try {
			String sOrgID = PutOutInfo.getOperateOrgID();
			String sLoanAccountNo = OrgInfoConfig.getAccountNo(sOrgID,"4040203",PutOutInfo.getCurrency(),"10");//贷款本金账号
	
			String sLoanAccountNoGjj = OrgInfoConfig.getGjjNo(sOrgID, "0000012", PutOutInfo.getCurrency(), "12");
			String sLoanAccountNoGjjFine =OrgInfoConfig.getGjjNo(sOrgID,"0000013",PutOutInfo.getCurrency(),"13");
		
			// Deleting the serial's existing rows first means that re-running for the same serial
			// replaces its entries instead of duplicating them.
			PreparedStatement ps1 = con.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? "); 
			ps1.setString(1, sSeqNo);
			ps1.execute();
			ps1.close();

		// Both builders share this one statement. Each call sets all 18 parameters before
		// addBatch, so no value leaks between rows, and nothing reaches the table until
		// executeBatch.
		PreparedStatement ps = con.prepareStatement(" insert into ENTRY_ARRAY_400( " +
					" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Org,KH,BankFlag,Tran_Type_Sdb,OtherRac,OtherName) " +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			
			// Resetting here makes serial numbers start at 1 even if an earlier call failed before
			// the end-of-method reset.
			sFcrNum = 0;
			sIcsNum = 0;
			//1.转账发生额（印花税）
			if(PutOutInfo.getStampTax() > 0){
				String sLoanAccountNoTax = OrgInfoConfig.getAccountNo(sOrgID,"265103041",PutOutInfo.getCurrency(),"80");//印花税账号
				
				setFcrPS(ps,sSeqNo, sAccDate, sCurrency, "D","B",sPutOutAmount,PutOutInfo.getStampTax(),"代扣印花税","RCPM07","","");
				setFcrPS(ps,sSeqNo, sAccDate, sCurrency, "C","B",sLoanAccountNoTax,PutOutInfo.getStampTax(),"代扣印花税","RCPM07","","");
			}
	
			//2.放款转账发生额
			if((PutOutInfo.getBusinessType().equals("1110020") || PutOutInfo.getBusinessType().equals("1110060")) && OrgInfoConfig.getBelongOrgID(PutOutInfo.getOperateOrgID()).equals("200650")){
				PutOutInfo.getPayNoticeNo();
			}
			// This pair is always written for the full BusinessSum. Stamp tax, fees and old-loan
			// payoffs are booked as separate pairs rather than being netted off this amount.
			setFcrPS(ps,sSeqNo, sAccDate, sCurrency, "D","B",sLoanAccountNo,PutOutInfo.getBusinessSum(),"贷款","RCPM02","","");
			setFcrPS(ps,sSeqNo, sAccDate, sCurrency, "C","B",sPutOutAmount,PutOutInfo.getBusinessSum(),"贷款","RCPM02","","");
			
			//3-1待收客户费用
			String sSql = "select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from Acct_Fee_Info  where objectNo = ? and objectType = 'SWPutOutApply' ";
			PreparedStatement pstmt50 = con.prepareStatement(sSql);
			pstmt50.setString(1, PutOutInfo.getSerialNo());
			ResultSet rs50=pstmt50.executeQuery();
			while(rs50.next()){
				String sFeeSerialNo = DataConvert.toString(rs50.getString("SerialNo"));
				String sReceiveAccountNo = DataConvert.toString(rs50.getString("FeeAccountNo"));
				String sFeeName= DataConvert.toString(rs50.getString("FeeTypeName"));
				String sAcctFlag = DataConvert.toString(rs50.getString("Bankflag"));
			
				// Only a positive balance from CalFeeBalance produces entries. A Bankflag of "PAB"
				// goes to setFcrPS; any other value, including empty, goes to setIcsPS.
				double dRepayAmt = feeInfo.CalFeeBalance(sFeeSerialNo, PutOutInfo.getBusinessSum(), con);
				if(dRepayAmt > 0){
					if("PAB".equals(sAcctFlag)){
						setFcrPS(ps,sSeqNo, sAccDate, sCurrency, "D","B",sReceiveAccountNo,dRepayAmt,"收取"+sFeeName,"RCPM03","","");
						setFcrPS(ps,sSeqNo, sAccDate, sCurrency, "C","B",sLoanAccountNo,dRepayAmt,"收取"+sFeeName,"RCPM03","","");
					}else{
						// Following setIcsPS's parameter order, the literal "2" is stored in
						// Tran_Type_Sdb and tranTypeSdb is stored in tran_type.
						setIcsPS(ps,sSeqNo, sAccDate, sCurrency, "D","B",sReceiveAccountNo,dRepayAmt,sFeeName, "", "2", tranTypeSdb, "", "", "","");
						setIcsPS(ps,sSeqNo, sAccDate, sCurrency, "C","B",sLoanAccountNo,dRepayAmt,sFeeName, "", "2", tranTypeSdb, "", "", "","");
					}
				}
			}
			rs50.close();pstmt50.close();
			
			double PaymentSum = 0;
			String acctFlag ="";
			String payFlag = "";
			String sql="";
			//出账账户划转
			PreparedStatement pstmt_p = con.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			pstmt_p.setString(1, PutOutInfo.getSerialNo());
			ResultSet rs_p=pstmt_p.executeQuery();
			while(rs_p.next()){
				String sAccountType = rs_p.getString("AccountType");
				String sCurrency1 = rs_p.getString("Currency");
				String sAccountInNo1 = rs_p.getString("AccountInNo");
				String sAccountOutNo1 = rs_p.getString("AccountOutNo");
				double sum1 = rs_p.getDouble("Sum");
				String sAccountInFlag = DataConvert.toString(rs_p.getString("AccountInFlag"));
				String sAccountOutFlag = DataConvert.toString(rs_p.getString("AccountOutFlag"));
				String sAccountCardSerialNo = DataConvert.toString(rs_p.getString("SerialNo"));
				String BankFlagIn = DataConvert.toString(rs_p.getString("BankFlagIn"));
				String BankFlagOut = DataConvert.toString(rs_p.getString("BankFlagOut"));

				// Only rows with both flags equal to "1" are booked. Account types other than "03"
				// and "20" are skipped.
				if(sAccountInFlag.equals("1") && sAccountOutFlag.equals("1")){
					//3-2账户类型03的划转
					if(sAccountType.equals("03")){
						String msg1=getMsg1(PutOutInfo.getOperateOrgID(), PutOutInfo.getCustomerName());
						// Card payments choose the ledger from the put-out's own bankFlag, not
						// from the row's BankFlagIn/BankFlagOut, and they set KH to "Y".
						if(sAccountCardSerialNo.startsWith("KH")){//卡支付
							if("PAB".equals(bankFlag)){
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sAccountOutNo1,sum1,msg1,"RCPM11","","Y");
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sAccountInNo1,sum1,msg1,"RCPM11","","Y");
							}else{
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sAccountOutNo1,sum1,msg1,"", "4", tranTypeSdb, "Y", "", "","");
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sAccountInNo1,sum1,msg1,"", "4", tranTypeSdb, "Y", "", "","");
							}
						}else{
							// Same-bank pairs book directly within one ledger. Mixed pairs route
							// the money through sLoanAccountNoGjj on the setFcrPS side and
							// sLoanAccountNoGjjFine on the setIcsPS side, so each ledger stays
							// balanced. Any other flag combination, such as an empty flag, books
							// nothing.
							if("PAB".equals(BankFlagOut)&&"PAB".equals(BankFlagIn)){
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sAccountOutNo1,sum1,msg1,"RCPM11","","");
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sAccountInNo1,sum1,msg1,"RCPM11","","");
							}else if("SDB".equals(BankFlagOut)&&"SDB".equals(BankFlagIn)){
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sAccountOutNo1,sum1,msg1,"", "3", tranTypeSdb, "", "", "","");
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sAccountInNo1,sum1,msg1,"", "3", tranTypeSdb, "", "", "","");
							}else if("SDB".equals(BankFlagOut)&&"PAB".equals(BankFlagIn)){//SDB-PAB
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sAccountOutNo1,sum1,msg1,"", "4", "", "", "", "","");
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sLoanAccountNoGjjFine,sum1,msg1,"", "4", "", "", "", "","");
								
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sLoanAccountNoGjj,sum1,msg1,"RCPM11","","");
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sAccountInNo1,sum1,msg1,"RCPM11","","");
							}else if("PAB".equals(BankFlagOut)&&"SDB".equals(BankFlagIn)){//PAB-SDB
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sAccountOutNo1,sum1,msg1,"RCPM11","","");
								setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sLoanAccountNoGjj,sum1,msg1,"RCPM11","","");
								//OtherRac赋值转出账号，OtherName赋值客户名称
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sLoanAccountNoGjjFine, sum1, msg1, "", "4", "", "", "", sAccountOutNo1,PutOutInfo.getCustomerName());
								setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sAccountInNo1,sum1,msg1, "", "4", "", "", "", sAccountOutNo1,PutOutInfo.getCustomerName());
							}
						}
					}
					//账户类型20的划转
					if(sAccountType.equals("20")){
						String msg1=getMsg1(PutOutInfo.getOperateOrgID(), PutOutInfo.getCustomerName());
						
						// Type "20" ignores the bank flags. It always books out-account to
						// sLoanAccountNoGjj in one ledger, and sLoanAccountNoGjjFine to the
						// service account in the other.
						String sLoanAccountNoService = OrgInfoConfig.getAccountNo(sOrgID,"0000071",PutOutInfo.getCurrency(),"71");
						setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sAccountOutNo1,sum1,msg1,"RCPM11","","");
						setFcrPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sLoanAccountNoGjj,sum1,msg1,"RCPM11","","");
						setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "D","B",sLoanAccountNoGjjFine, sum1, msg1, "", "4", "", "", "",sAccountOutNo1,PutOutInfo.getCustomerName());
						setIcsPS(ps,sSeqNo, sAccDate, sCurrency1, "C","B",sLoanAccountNoService, sum1, msg1, "", "4", "", "", "",sAccountOutNo1,PutOutInfo.getCustomerName());
					}
				}
			}
			
			//4优先归还系统推送的借据
			double transActuralSum = 0;
			double PeriodInteTotal = 0;
			LoanBalance beforBalanceInfo=null;
			
			double 	LoanYBF=0;
			double 	LoanYHF=0;
			double 	LoanYBX=0;
			double XYDFee = 0;
			
			// Selects every loan of the related contract with status 0, 1, 4 or 5; each one gets
			// its own payoff pairs below.
			PreparedStatement ps1_1 = con.prepareStatement("\u3000select PutOutNo from Loan_Balance \u3000where ContractSerialNo = ? and LoanStatus in('0','1','4','5') ");
			ps1_1.setString(1, PutOutInfo.getRelaContract());
		
			// An aggregate without GROUP BY returns exactly one row, and nvl turns an empty sum
			// into 0. This means LoanYBF is reset for each loan instead of carrying over the
			// previous loan's value.
			PreparedStatement ps1_2 = con.prepareStatement(" SELECT nvl(SUM(PayMoney-ActualMoney),0) as FareSum FROM fare_detail fd,loanbalance_relative lr   WHERE fd.putoutno = ?  AND fd.offflag = '0'  AND fd.putoutno = lr.putoutno AND lr.feetype in ('02','03')");
			ResultSet rs1 = ps1_1.executeQuery();
			while(rs1.next()) {
				String sputNo=rs1.getString("PutOutNo");//取原借据编号
				beforBalanceInfo = new LoanBalance();
				beforBalanceInfo.SetLoanBalance(sputNo, con);
				// Looked up with a fixed organisation and the old loan's currency, not the
				// put-out's organisation.
				String ConAterTranSContNo= OrgInfoConfig.getGjjNo("200580001", "1150060", beforBalanceInfo.getCurrency(), "55");
				ps1_2.setString(1, sputNo);
				ResultSet rs2 = ps1_2.executeQuery();
				while(rs2.next()){
					LoanYBF=rs2.getDouble("FareSum");//应还-实还
				}
				rs2.close();
				// For return type "11", a maturity date on or after sAccDate adds
				// getAccordInteBase()/10000 to the balances; for example, a base of 1250000 adds
				// 125.00. The comparison is a plain string comparison, so both dates must share
				// one fixed-width, year-first format.
				if(beforBalanceInfo.getMainReturnType().equals("11") ){//等额本息
					if(beforBalanceInfo.getMaturityDate().compareTo(sAccDate) > -1){//到期日不早于记账日期
						PeriodInteTotal =  NumberTools.round(beforBalanceInfo.getAccordInteBase()/10000+beforBalanceInfo.getNormalBalance()+beforBalanceInfo.getOverDueBalance()+ beforBalanceInfo.getPayInte() + beforBalanceInfo.getPayInnerInte() +
								beforBalanceInfo.getPayOutInte() + beforBalanceInfo.getPayInnerInteFine()+ beforBalanceInfo.getPayOutInteFine(),2);
					}else{
						PeriodInteTotal = NumberTools.round(beforBalanceInfo.getNormalBalance()+beforBalanceInfo.getOverDueBalance() + beforBalanceInfo.getPayInte() + beforBalanceInfo.getPayInnerInte() +
								 beforBalanceInfo.getPayOutInte() +beforBalanceInfo.getPayInnerInteFine() + beforBalanceInfo.getPayOutInteFine() ,2);
					}
				}else{
					
					// Interest on the normal balance up to sAccDate is rounded to 2 places, added
					// to the balances and accrued items, and the sum is rounded again.
					PeriodInteTotal =NumberTools.round( NumberTools.round(CalInterest.getInterest(beforBalanceInfo,"0",beforBalanceInfo.getNormalBalance(),sAccDate),2)+beforBalanceInfo.getNormalBalance()+beforBalanceInfo.getOverDueBalance()+beforBalanceInfo.getPayInte()+beforBalanceInfo.getPayInnerInte() +
							beforBalanceInfo.getPayOutInte() + beforBalanceInfo.getPayInnerInteFine() + beforBalanceInfo.getPayOutInteFine(),2);
				}
				
				// The unpaid fee total is added after rounding, and the result is not rounded
				// again.
				PeriodInteTotal = PeriodInteTotal + LoanYBF;//加费用
				
				// The guarantee fee takes precedence. XYDFee is used only when the guarantee fee
				// is not positive, and it may itself be 0.
				if(beforBalanceInfo.getGuaranteeFee() > 0){
					LoanYHF = beforBalanceInfo.getGuaranteeFee();
				}else{
					LoanYHF = beforBalanceInfo.getXYDFee();
				}
				
				// Accumulates over all loans. For example, loans owing 30000 plus a 500 fee and
				// 20000 plus no fee total 50500, so a 50000 disbursement fails the check after the
				// loop.
				transActuralSum += PeriodInteTotal + LoanYHF;
				
				String sLoanAccountNoOut = OrgInfoConfig.getAccountNo(beforBalanceInfo.getOrgID(),"4040203",beforBalanceInfo.getCurrency(),"10");//贷款本金账号
				String sLoanAccountNoInte = OrgInfoConfig.getAccountNo(beforBalanceInfo.getOrgID(),"0000011",beforBalanceInfo.getCurrency(),"11");
				String sLoanAccountNoGjjOut = OrgInfoConfig.getGjjNo(beforBalanceInfo.getOrgID(),"0000012",PutOutInfo.getCurrency(),"12");
				String sLoanAccountNoGjjFineOut = OrgInfoConfig.getGjjNo(beforBalanceInfo.getOrgID(),"0000013",PutOutInfo.getCurrency(),"13");
				
				String beforORGID=beforBalanceInfo.getOrgID();
				// A "PAB" old loan credits the principal account of its own organisation through
				// setFcrPS. Any other flag credits sLoanAccountNoInte through setIcsPS.
				if("PAB".equals(beforBalanceInfo.getBankFlag())){
					setFcrPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sPutOutAmount,PeriodInteTotal,"旧合同还款","RCPM03",beforORGID,"");
					setFcrPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",sLoanAccountNoOut,PeriodInteTotal,"旧合同还款","RCPM03",beforORGID,"");
					if(beforBalanceInfo.getGuaranteeFee() > 0){
						setFcrPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sPutOutAmount,LoanYHF,"提前还款部分保费收取","RCPM03",beforORGID,"");
						setFcrPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",sLoanAccountNoGjjOut,LoanYHF,"提前还款部分保费收取","RCPM03",beforORGID,"");
						
						// Here the guarantee fee crosses ledgers: customer to sLoanAccountNoGjjOut
						// on one side, sLoanAccountNoGjjFineOut to ConAterTranSContNo on the
						// other, with the customer's account as OtherRac.
						setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sLoanAccountNoGjjFineOut,LoanYHF,"提前还款部分保费收取","", "4", "", "", beforORGID, sPutOutAmount,beforBalanceInfo.getCustomerName());
						setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",ConAterTranSContNo,LoanYHF,"提前还款部分保费收取","", "4", "", "", beforORGID, sPutOutAmount,beforBalanceInfo.getCustomerName());
					}else if(beforBalanceInfo.getXYDFee() > 0){
						setFcrPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sPutOutAmount,LoanYHF,"提前还款部分账号管理费","RCPM03",beforORGID,"");
						setFcrPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",sLoanAccountNoOut,LoanYHF,"提前还款部分帐户管理费","RCPM03",beforORGID,"");
					}
				}else{
					setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sPutOutAmount,PeriodInteTotal,"旧合同还款", "", "4", "", "", beforORGID, "","");
					setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",sLoanAccountNoInte,PeriodInteTotal,"旧合同还款", "", "4", "", "", beforORGID, "","");
					if(beforBalanceInfo.getGuaranteeFee() > 0){
						setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sPutOutAmount,LoanYHF,"提前还款部分保费收取","", "4", "", "", beforORGID, sPutOutAmount,beforBalanceInfo.getCustomerName());
						setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",ConAterTranSContNo,LoanYHF,"提前还款部分保费收取","", "4", "", "", beforORGID, sPutOutAmount,beforBalanceInfo.getCustomerName());
					}else if(beforBalanceInfo.getXYDFee() > 0){
						setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sPutOutAmount,LoanYHF,"提前还款部分账号管理费","", "4", "", "", beforORGID, "","");
						setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",sLoanAccountNoInte,LoanYHF,"提前还款部分账号管理费","", "4", "", "", beforORGID, "","");
					}
				}
				
				// Reads the amount that AheadWriteAcc stored for this loan. A missing key counts
				// as 0, which writes no transfer pair.
				double dTransferAmt = transferAmtMap.containsKey(sputNo) ? transferAmtMap.get(sputNo) : 0.0;
				if(dTransferAmt > 0 && !"".equals(DataConvert.toString(beforBalanceInfo.getTransferContractNo()))){
					String sTransferOrgID=beforBalanceInfo.getTransferOrgID();
					//转让合同补账划款
					setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "D","B",sLoanAccountNoInte,dTransferAmt,"转让补账划款",  "", "4", "", "", beforORGID, "","");
					// The credit row carries the transfer organisation as Tran_Org, while the
					// debit keeps the old loan's organisation.
					setIcsPS(ps,sSeqNo, sAccDate, beforBalanceInfo.getCurrency(), "C","B",beforBalanceInfo.getTransferBankAccountOut(),dTransferAmt,"转让补账划款",  "", "4", "", "", sTransferOrgID, "","");
				}
				
			}
			rs1.close();
			ps1_1.close();
			
			// Both checks throw before executeBatch, so none of this call's inserts reach the
			// table, and the catch rolls the connection back.
			if(transActuralSum>PutOutInfo.getBusinessSum()){
				throw new Exception("F@放款金额无法全部还清原合同贷款余额和费用总额！");
			}
			// With no matching loan, transActuralSum stays 0 and passes the check above, so this
			// is the check that reports it.
			if(beforBalanceInfo == null){
				throw new Exception("F@未找到原合同的贷款记录信息！");
			}

			// The batch must be executed before the count update, so that the update sees every
			// inserted row.
			ps.executeBatch();
			rs_p.close();
			pstmt_p.close();
			ps.close();
			
		// Every row of the serial, in both ledgers, receives the same two totals as strings. For
		// example, stamp tax, the disbursement and one "PAB" old loan without fees give Entry_Num
		// "6" and Entry_Num_Ics "0".
		PreparedStatement ps2 = con.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			ps2.setString(1, String.valueOf(sFcrNum));
			ps2.setString(2, String.valueOf(sIcsNum));
			ps2.setString(3, sSeqNo);
			ps2.execute();
			ps2.close();
			
			sFcrNum = 0;
			sIcsNum = 0;
			
			con.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// The original exception is rethrown after rollback, so callers see the "F@" messages
			// unchanged.
			con.rollback();
			sqlca.disConnect();
			throw e;
		}
	}
	
	
	/**
	 * Writes tran_type "1" and BankFlag "PAB", and leaves Tran_Type_Sdb, OtherRac and OtherName
	 * empty. Entry_Num is left empty until ReadyEntryData's final update. The first row after a
	 * reset gets Entry_Serial_No 1.
	 */
	private void  setFcrPS(PreparedStatement ps,String sSeqNo,String sTranDate,
			String sCcy,String sDrCrFlag,String sRedFlag,String sCardNo,double dTranAmt,String sRemark1,String sRemark2,String sInOrgID,String sKH) throws Exception{
		//创建记账交易分录
		sFcrNum = sFcrNum + 1;
		ps.setString(1,sSeqNo);
		ps.setString(2,"1");
		ps.setString(3,sTranDate);
		ps.setString(4,sCcy);
		ps.setString(5,sDrCrFlag);
		ps.setString(6,sRedFlag);
		ps.setString(7,sCardNo);
		ps.setDouble(8,dTranAmt);
		ps.setString(9,sRemark1);
		ps.setString(10,sRemark2);
		ps.setString(11,"");
		ps.setInt(12,sFcrNum);
		ps.setString(13,sInOrgID);
		ps.setString(14,sKH);
		ps.setString(15,"PAB");
		ps.setString(16,"");
		ps.setString(17,"");
		ps.setString(18,"");
		ps.addBatch();
	}

	
	/**
	 * Writes BankFlag "SDB" and takes tran_type from sTranType. Its organisation parameter comes
	 * after sKH, the reverse of setFcrPS. Rows are numbered by sIcsNum, independently of setFcrPS
	 * rows.
	 */
	private void setIcsPS(PreparedStatement ps,String sSeqNo,String sTranDate,
			String sCcy,String sDrCrFlag,String sRedFlag,String sCardNo,double dTranAmt,String sRemark1,String sRemark2,String sTranType_Sdb,String sTranType,String sKH,String sInOrgID,String sOtherRac,String sOtherName) throws Exception{
		//创建记账交易分录
		sIcsNum++;
		ps.setString(1,sSeqNo);
		ps.setString(2,sTranType);
		ps.setString(3,sTranDate);
		ps.setString(4,sCcy);
		ps.setString(5,sDrCrFlag);
		ps.setString(6,sRedFlag);
		ps.setString(7,sCardNo);
		ps.setDouble(8,dTranAmt);
		ps.setString(9,sRemark1);
		ps.setString(10,sRemark2);
		ps.setString(11,"");
		ps.setInt(12,sIcsNum);
		ps.setString(13,sInOrgID);
		ps.setString(14,sKH);
		ps.setString(15,"SDB");
		ps.setString(16,sTranType_Sdb);
		ps.setString(17,sOtherRac);
		ps.setString(18,sOtherName);
		ps.addBatch();
	}
	/**
	 * Uses the caller's connection and neither commits nor closes it. The cast means that any
	 * other LoanObject type fails with ClassCastException.
	 */
	public void HandTransScheduler(LoanObject apply,Connection conn) throws Exception{
		BusinessPutOut PutOutInfo = (BusinessPutOut) apply;
		//1.归还系统推送借据
		this.AheadWriteAcc(PutOutInfo, PutOutInfo.getPutOutDate(),conn);
		//2.归还自身借据
		new GetPutOutData().PutOutAccSelf(PutOutInfo,conn);
		//3.归还费用累计借据
		TransFareSW fareSW = new TransFareSW();
		// The fee step runs last, after the old loans and this loan's own account have been
		// processed.
		fareSW.FareRepayAcc(PutOutInfo, "SWPutOutApply",conn);
	}
	
	//优先归还系统推送的借据
	private void AheadWriteAcc(BusinessPutOut PutOutInfo,String sAccDate,Connection conn) throws Exception{
	
		// For each active loan of the related contract, settles its unsettled fee rows first, then
		// its overdue items, then its principal and interest, and finally records fees into
		// FARE_DETAIL.
		double transActuralSum = 0;
		double PeriodInteTotal = 0;

		LoanBalance beforBalanceInfo=null;

		// Uses the same status filter as ReadyEntryData's payoff query.
		PreparedStatement ps2 = conn.prepareStatement("\u3000select PutOutNo from Loan_Balance \u3000where ContractSerialNo = ? and LoanStatus in('0','1','4','5') ");
		ps2.setString(1, PutOutInfo.getRelaContract());
		
		// Each unsettled fee row of type 02 or 03 is repaid through its own writer before the loan
		// itself is repaid.
		PreparedStatement ps2_2 = conn.prepareStatement(" SELECT * FROM fare_detail fd,loanbalance_relative lr   WHERE fd.putoutno = ?  AND fd.offflag = '0'  AND fd.putoutno = lr.putoutno AND lr.feetype in('02','03')");//关联费用还款表
		ResultSet rs2 = ps2.executeQuery();
		while(rs2.next()) {
			beforBalanceInfo = new LoanBalance();
			beforBalanceInfo.SetLoanBalance(rs2.getString("PutOutNo"), conn);
			beforBalanceInfo.setTransSerialNo(PutOutInfo.getTransSerialNo());
			
			//未结清费用明细还款
			ps2_2.setString(1, rs2.getString("PutOutNo"));
			ResultSet rs2_2 = ps2_2.executeQuery();
			while(rs2_2.next()){
				FareDetail fareDetailInfo =FareDetail.createFareDetail(rs2_2.getString("PutOutNo"),rs2_2.getString("PayDate"),conn);
				//按业务品种选择还款交易
				String payType = "";
				// Any business type other than the two listed passes an empty string to
				// getIWriteAccount.
				if("1150060".equals(beforBalanceInfo.getBusinessType())){
					payType = "XXBFHK";
				}else if("1140100".equals(beforBalanceInfo.getBusinessType())){
					payType = "ZHGLFHK";//账户管理费还款
				}
				TransactionScheduale.getIWriteAccount(payType).HandTransScheduler(fareDetailInfo, conn);
			}
			rs2_2.close();
			
			PeriodInteTotal=0;
			// Overdue balance plus all accrued interest and fines, excluding the normal balance,
			// is repaid first. The return value replaces TransferAmt, so no previous loan's amount
			// carries over.
			PeriodInteTotal = beforBalanceInfo.getOverDueBalance()+beforBalanceInfo.getPayInte()+beforBalanceInfo.getPayInnerInte() +
					beforBalanceInfo.getPayOutInte()+beforBalanceInfo.getPayInnerInteFine()+beforBalanceInfo.getPayOutInteFine();
			beforBalanceInfo.setAccountFlag("0");
			TransferAmt = new TransRepayLoan().RepayZRDKAcc(beforBalanceInfo, PeriodInteTotal,conn);
			transActuralSum = beforBalanceInfo.getNormalBalance();
			PeriodInteTotal = 0;
			
			// Status "0" takes the stored period interest; other statuses compute interest up to
			// sAccDate, rounded to 2 places.
			if("0".equals(beforBalanceInfo.getLoanStatus()))
				PeriodInteTotal = beforBalanceInfo.getPeriodInte();//利息
			else
				PeriodInteTotal = NumberTools.round(CalInterest.getInterest(beforBalanceInfo,"0", beforBalanceInfo.getNormalBalance(), sAccDate),2);
			// A serial number is drawn from Back_Bill only when principal plus interest is
			// positive.
			if(transActuralSum + PeriodInteTotal > 0){
				String sBillNo = DBFunction.getSerialNo("Back_Bill","BillNo", "", null);//获取归还流水号
				if(!"".equals(DataConvert.toString(beforBalanceInfo.getTransferContractNo()))){//转让合同还款
					double sPoundage = 0;
					TransferLoanPayAheadSecond aheadSecond = new TransferLoanPayAheadSecond();
					// Adds to the amount from RepayZRDKAcc, so the map holds both parts; for
					// example, 120.5 plus 30 stores 150.5.
					TransferAmt += aheadSecond.HandAheadPayAccDQ("2202", beforBalanceInfo.getPutOutNo(), "", sBillNo, PutOutInfo.getTransSerialNo(), transActuralSum, PeriodInteTotal, sPoundage, 0, "10", "0", sAccDate, conn);
				}else{
					TransAheadPay aheadPay = new TransAheadPay();
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("CORP", String.valueOf(transActuralSum));
					map.put("INTE", String.valueOf(PeriodInteTotal));
					map.put("POUNDAGE", "0");
					map.put("AHEADFEE", "0");
				}
			}
			// Stored for every loan, even when the value is 0.
			transferAmtMap.put(beforBalanceInfo.getPutOutNo(), TransferAmt);
			if(beforBalanceInfo.getGuaranteeFee() > 0 || beforBalanceInfo.getXYDFee() > 0){
				//费用 收回
				//先更新以锁定费用记录
				PreparedStatement ps3 = conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");
				ps3.setString(1, beforBalanceInfo.getPutOutNo());
				ps3.setString(2, beforBalanceInfo.getNextPayDate());
				ps3.execute();
				ps3.close();
				
			PreparedStatement ps4 = conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
				ps4.setString(1, beforBalanceInfo.getPutOutNo());
				ps4.setString(2, beforBalanceInfo.getNextPayDate());
				ResultSet rs3 = ps4.executeQuery();
				if (rs3.next()) {
					double PAYMONEY = rs3.getDouble("PAYMONEY");
					double ACTUALMONEY = rs3.getDouble("ACTUALMONEY");
					//Excute Sql
			PreparedStatement ps5 = conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
					// The same fee is added to both columns, so the outstanding difference is
					// unchanged. For example, 100 and 40 plus a fee of 30 become 130 and 70, still
					// 60 apart.
					ps5.setDouble(1, beforBalanceInfo.getGuaranteeFee() + beforBalanceInfo.getXYDFee() + PAYMONEY);
					ps5.setDouble(2, beforBalanceInfo.getGuaranteeFee() + beforBalanceInfo.getXYDFee() + ACTUALMONEY);
					ps5.setString(3, beforBalanceInfo.getPutOutNo());
					ps5.setString(4, beforBalanceInfo.getNextPayDate());
					ps5.execute();
					ps5.close();
				} else {
					//Excute Sql
			PreparedStatement ps5 = conn.prepareStatement(" insert into FARE_DETAIL( "
						+ " PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY) "
						+ " values(?,?,?,?,?,?,?) ");
					// New rows get OFFFLAG "1", so the offflag '0' queries in both methods do not
					// pick them up.
					ps5.setString(1, beforBalanceInfo.getPutOutNo());
					ps5.setString(2, beforBalanceInfo.getNextPayDate());
					ps5.setDouble(3, beforBalanceInfo.getGuaranteeFee() + beforBalanceInfo.getXYDFee());
					ps5.setDouble(4, beforBalanceInfo.getGuaranteeFee() + beforBalanceInfo.getXYDFee());
					ps5.setString(5, "1");
					ps5.setString(6, sAccDate);
					ps5.setString(7, beforBalanceInfo.getCurrency());
					ps5.execute();
					ps5.close();
				}
				rs3.close();
				ps4.close();
			}
		}
		
		rs2.close();
		ps2.close();
		
		
	}
	
	//摘要：前缀+机构号前6位+客户名，总宽度不超过20（非单词字符按2计）
	private String getMsg1(String customerOrg,String customerName){
		// Null inputs are treated as empty strings, so an empty customer name yields just the
		// prefix and the organisation number.
		if(customerOrg == null) customerOrg = "";
		if(customerName == null) customerName = "";
		
		String s1 = "示例";
		String orgNo = "";
		// Only the first six characters of the organisation number are kept.
		if(customerOrg.length()>6){
			orgNo = customerOrg.substring(0, 6);
		}else orgNo = customerOrg;
		String publicName = s1 + orgNo;
		// The 4 is the width of the two-character prefix at 2 per character. A six-character orgNo
		// leaves 20 - 10 = 10 units for the name.
		int len = 4 + orgNo.length();
		
		String str1 = customerName;
		int length = 20 - len;
		StringBuffer resultBuf = new StringBuffer(publicName);
		int num = 0;
		
		for(int i = 0; i < str1.length(); i++) {
			char ch = str1.charAt(i);
			String letter = String.valueOf(ch);
			// Any character that is not whitespace, not '^' and not an ASCII word character costs
			// 2 units; everything else costs 1. Without the UNICODE_CHARACTER_CLASS flag, \w
			// covers only ASCII letters, digits and underscore, so CJK characters cost 2.
			if(letter.matches("[^\\s^\\w]"))
				num = num + 2;
			else num = num + 1;
			
			// The loop stops at the first character that overflows the budget. With 10 units left,
			// five CJK characters fit exactly, and a sixth is cut along with the rest of the name.
			if(num>length)
				break;
			
			resultBuf.append(ch);
		}
		
		// The result is the prefix, the truncated organisation number and the truncated name,
		// totalling at most 20 units.
		return resultBuf.toString() ;
	}
}
