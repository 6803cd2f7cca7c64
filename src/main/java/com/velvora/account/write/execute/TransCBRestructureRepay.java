/*
 * Repays the old loans tied to a restructured contract and posts the matching accounting entries.
 * GetTransRestructure freezes the deduct account through the ESB, then runs a scheduling pass
 * (HandTransScheduler → AheadWriteAcc), builds entries (ReadyEntryData) and posts them, committing
 * only on an "S" status and otherwise unfreezing and rolling back. Both passes walk the same
 * chain: Restructure_Relative gives the related contracts, and Loan_Balance gives their loans in
 * status 0, 1, 4 or 5. The scheduling pass fills transferAmtMap, which ReadyEntryData reads on the
 * same instance, so it must run first. sFcrNum and sIcsNum number the FCR and ICS entry rows of
 * one bill.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransferLoanPayAheadSecond;
import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBackStatus;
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
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransCBRestructureRepay extends WriteAccount{
	/**
	 * Count of FCR rows added to the current batch. setFcrPS increments it, and ReadyEntryData
	 * writes its final value into Entry_Num.
	 */
	private int sFcrNum = 0;
	/**
	 * Count of ICS rows in the current batch, kept apart from sFcrNum so each side numbers its
	 * rows from 1; it ends up in Entry_Num_Ics.
	 */
	private int sIcsNum = 0;
	
	/**
	 * Working value for one loan during AheadWriteAcc: it is overwritten by RepayZRDKAcc's result,
	 * may be increased by a transfer prepayment, and is then copied into transferAmtMap.
	 */
	private double TransferAmt = 0.0; //转让回收金额
	
	/**
	 * Keyed by putout number. AheadWriteAcc clears and fills it, and ReadyEntryData reads it to
	 * decide on the transfer entries.
	 */
	private HashMap<String, Double> transferAmtMap = new HashMap<String, Double>(); //各借据转让回收金额
	
	/**
	 * Latest ESB response, from either the freeze or the posting, and what GetTransRestructure
	 * returns.
	 */
	CompositeData compositeData = null;

	
	/**
	 * 重组还款：冻结扣款账户后调度登记、组织分录并实时记账，失败时解冻并回滚
	 * @param LoanBalance
	 * @param s_UserID
	 * @param sqlca
	 * @param subjectMonitor
	 * @return
	 * @throws Exception
	 */
	public CompositeData GetTransRestructure(LoanBalance  LoanBalance , String s_UserID ,Transaction sqlca,String subjectMonitor ) throws Exception{
		
		// Stored so ReadyEntryData, which takes no user argument, builds its bill number with the
		// same user.
		setUserID(s_UserID); 
		
		String sBusinessDate =SystemConfig.getBusinessDate(sqlca.conn);
		String sFareCode="", sFareInfo="";
		
		// Both passes read the subject monitor back from the balance as the relativeSerialno
		// filter on Restructure_Relative.
		LoanBalance.setSubjectMonitor(subjectMonitor);
		
		// ReadyEntryData calls getTransRelative with the same arguments to key its ENTRY_ARRAY_400
		// rows, and this number is the one posted by EntryImmediately.
		String sBillNoZWCZHK = DBTransSerialNo.getTransRelative(LoanBalance.getPutOutNo(), "BackBill","ZWCZHK", sBusinessDate,s_UserID,LoanBalance.getBankFlag()) ;
		String amountAccount=LoanBalance.getDeDuctAccNo();
		String.valueOf(LoanBalance.getBusinessSum());
		FCRESBInstance fcrObj = new FCRESBInstance();
		// The "D" call freezes the deduct account, as the method doc says. Any status other than
		// "S" returns that response at once, before any database work starts.
		compositeData = fcrObj.freezeAndUnfreeze("43","D",amountAccount,"",LoanBalance.getCurrency(),"",LoanBalance.getOrgID(),s_UserID);
		String msg=DataConvert.toString((String) ESBInstance.getValue(compositeData, "RET_STATUS"));
		if(!msg.equals("S")){
			return compositeData;
		}
		try {
			// With auto-commit off, everything the scheduler writes on sqlca.conn is committed or
			// rolled back as one unit below.
			sqlca.conn.setAutoCommit(false);
			// The steps run in a fixed order: scheduling, then entry building, then posting. The
			// entry step reads the transfer amounts that the scheduling step stored.
			IWriteAccount theTransObj = TransactionScheduale.getIWriteAccount("ZWCZHK");
			// 1.调度登记
			theTransObj.HandTransScheduler(LoanBalance, sqlca.conn);
			// 2.组织fcr,ics账务分录
			theTransObj.ReadyEntryData(LoanBalance);
			// 3.执行实时记账
			compositeData = theTransObj.EntryImmediately(sBillNoZWCZHK, LoanBalance.getOrgID(),s_UserID );
			// Only a literal "S" commits. Any other status takes the unfreeze-and-rollback path.
			msg=DataConvert.toString((String) ESBInstance.getValue(compositeData, "RET_STATUS"));
			if("S".equals(msg)){
				sqlca.conn.commit();
			}else{
			    // The "A" call releases the freeze. Its response is not checked, and compositeData
			    // still holds the failed posting response, which is returned to the caller.
			    fcrObj.freezeAndUnfreeze("43","A",amountAccount,"",LoanBalance.getCurrency(),"",LoanBalance.getOrgID(),s_UserID);
				sqlca.conn.rollback();
			}
			
		} catch (Exception e) {
			// A thrown exception also unfreezes and rolls back, then is rethrown, so the caller
			// gets the exception instead of a response.
			fcrObj.freezeAndUnfreeze("43","A",amountAccount,"",LoanBalance.getCurrency(),"",LoanBalance.getOrgID(),s_UserID);
			sqlca.conn.rollback();
			throw e;
		}
		
		return compositeData ;
	}
	
	/**
	 * Builds the entry rows on its own connection from StringTools.getSqlca(), which it commits or
	 * rolls back and then disconnects itself.
	 */
	public void ReadyEntryData(LoanObject AObj) throws Exception {
		//初始化参数
		LoanBalance LoanBalance = (LoanBalance) AObj;
		Transaction sqlca =  StringTools.getSqlca();
		
		Connection conn = sqlca.conn;
		
		String sBusinessDate =SystemConfig.getBusinessDate(conn);
		//计算账务序号
		String sBillNo = DBTransSerialNo.getTransRelative(LoanBalance.getPutOutNo(), "BackBill","ZWCZHK", sBusinessDate,userID,LoanBalance.getBankFlag()) ;
		
		String sCurrency = LoanBalance.getCurrency();
		String sDeductAcc = LoanBalance.getDeDuctAccNo();
		String sSubjectMonitor = LoanBalance.getSubjectMonitor();
		try {
			//重新生成账务分录	
			String sSql = " delete from ENTRY_ARRAY_400 where seq_no = '"+sBillNo+"'";
			PreparedStatement ps = conn.prepareStatement(sSql);
			ps.execute();
			ps.close();
			
			// There are 18 bound columns. Entry_Num is bound empty here and filled by the update
			// after the batch runs.
			sSql = 	" insert into ENTRY_ARRAY_400( "+
				    " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1, "+
				    " Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,Tran_Org,BankFlag,OtherRac,OtherName) "+
				    " values "+
				    " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			
			PreparedStatement ps5 = conn.prepareStatement(sSql);
			// Resetting the counters restarts Entry_Serial_No at 1 for this bill.
			sFcrNum = 0;
			sIcsNum = 0;
			
			String sObjectType = "";
			// Stays null when no related contract has a loan in status 0, 1, 4 or 5. That case is
			// rejected after the loops.
			LoanBalance theLoanBalance = null;
			//还款总额
			double dBackSum = 0.0 , dNextBackSum = 0.0;
			//所有费用
			double dBillFareSum = 0.0, dFareSum = 0.0;
			double dActualMoneySum = 0.0;
			// 根据转列编号查询重组关联合同
			String sSql1 = "select RelativeContract from Restructure_Relative "
					+"where restructContract = ? and restructtype in('01','02') and relativeSerialno = ?";
			// Same filter as AheadWriteAcc, so both passes cover the same related contracts.
			PreparedStatement ps1 = conn.prepareStatement(sSql1);
			ps1.setString(1, LoanBalance.getContractSerialNo());
			ps1.setString(2, sSubjectMonitor);
			ResultSet rs1 = ps1.executeQuery();
			while(rs1.next()){
				String sConSerialNo = DataConvert.toString(rs1.getString("RelativeContract"));
				// ps3 is prepared once per contract and rebound for each loan found here.
				String sSql2 = "　select PutOutNo from Loan_Balance 　where ContractSerialNo = ? and LoanStatus in('0','1','4','5') ";
				// SUM with nvl always returns one row, giving 0 when the loan has no unpaid
				// (offflag '0') fee rows.
				String sSql3 = " SELECT nvl(SUM(PayMoney-ActualMoney),0) as FareSum FROM fare_detail fd,loanbalance_relative lr   WHERE fd.putoutno = ?  AND fd.offflag = '0'  AND fd.putoutno = lr.putoutno ";	
				PreparedStatement ps2 = conn.prepareStatement(sSql2);
				ps2.setString(1, sConSerialNo);
				PreparedStatement ps3 = conn.prepareStatement(sSql3);
				ResultSet rs2 = ps2.executeQuery();
				while(rs2.next()){
					String sPutoutNo = DataConvert.toString(rs2.getString("PutOutNo"));
					theLoanBalance = new LoanBalance();
					theLoanBalance.SetLoanBalance(sPutoutNo, conn);
					ps3.setString(1, sPutoutNo);
					ResultSet rs3 = ps3.executeQuery();
					while(rs3.next()){
						// Replaced for every loan and used below as the fee part of that loan's
						// fee entries.
						dBillFareSum = rs3.getDouble("FareSum");
						// dNextBackSum is a running total over all loans. It is used only for the
						// console print after the loops.
						dNextBackSum += dBillFareSum;
					}
					rs3.close();
					
					// The fee credit account is looked up with a fixed organization rather than
					// the loan's own one.
					String sAccountID_Fare = OrgInfoConfig.getGjjNo("200580001", "1150060", theLoanBalance.getCurrency(), "55");
					// Return type "11" compares dates as strings, which orders correctly only when
					// both use the same fixed-width format. A maturity on or after the business
					// date adds AccordInteBase / 10000 to the sum.
					if (theLoanBalance.getMainReturnType().equals("11")) {
						if (theLoanBalance.getMaturityDate().compareTo(sBusinessDate) > -1) {
							dBackSum = NumberTools.round(theLoanBalance.getAccordInteBase()
									/ 10000.0
									+ theLoanBalance.getNormalBalance()
									+ theLoanBalance.getOverDueBalance()
									+ theLoanBalance.getPayInte()
									+ theLoanBalance.getPayInnerInte()
									+ theLoanBalance.getPayOutInte()
									+ theLoanBalance.getPayInnerInteFine()
									+ theLoanBalance.getPayOutInteFine(), 2);
							dNextBackSum += dBackSum;
						} else {
							// An already matured loan omits the AccordInteBase term and sums only
							// balances, interest and penalty interest.
							dBackSum = NumberTools
									.round(theLoanBalance.getNormalBalance()
											+ theLoanBalance.getOverDueBalance()
											+ theLoanBalance.getPayInte()
											+ theLoanBalance.getPayInnerInte()
											+ theLoanBalance.getPayOutInte()
											+ theLoanBalance.getPayInnerInteFine()
											+ theLoanBalance.getPayOutInteFine(), 2);
							dNextBackSum += dBackSum;
						}
					} else {
						// Example: status "0", period interest 5, normal 1000, overdue 200,
						// PayInte 10, other parts 0 gives dBackSum = 1215.00. Other statuses
						// compute interest up to the business date instead.
						double dUnpayInteToday;// 计算至当天利息
						if ("0".equals(theLoanBalance.getLoanStatus()))
							dUnpayInteToday = theLoanBalance.getPeriodInte();
						else
							dUnpayInteToday = NumberTools.round(
									CalInterest.getInterest(theLoanBalance, "0",
											theLoanBalance.getNormalBalance(),
											sBusinessDate), 2);
						dBackSum = NumberTools.round(dUnpayInteToday
								+ theLoanBalance.getNormalBalance()
								+ theLoanBalance.getOverDueBalance()
								+ theLoanBalance.getPayInte()
								+ theLoanBalance.getPayInnerInte()
								+ theLoanBalance.getPayOutInte()
								+ theLoanBalance.getPayInnerInteFine()
								+ theLoanBalance.getPayOutInteFine(), 2);
						dNextBackSum += dBackSum;
					}
					
					String sBusinessOrgID =theLoanBalance.getOrgID();
					String sAccountID = OrgInfoConfig.getAccountNo(sBusinessOrgID,"4040203",theLoanBalance.getCurrency(),"10");
					String sAccountID_Norm = OrgInfoConfig.getAccountNo(sBusinessOrgID,"0000011",theLoanBalance.getCurrency(),"11");
					String sAccountID_Fine_citiao = OrgInfoConfig.getGjjNo(sBusinessOrgID,"0000012",theLoanBalance.getCurrency(),"12");
					String sAccountID_Con_citiao = OrgInfoConfig.getGjjNo(sBusinessOrgID,"0000013",theLoanBalance.getCurrency(),"13");
					String sTranOrg = theLoanBalance.getOrgID();
					//付款账号
					String sAccountIDQ = "";
					sAccountIDQ = sDeductAcc;
					
					// PAB loans post the repayment as an FCR pair. Every other flag uses an ICS
					// pair against the Norm account.
					if("PAB".equals(theLoanBalance.getBankFlag())){
						setFcrPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sAccountIDQ, dBackSum, "旧合同还款","RCPM03", "",sTranOrg);
						setFcrPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID, dBackSum, "旧合同还款", "RCPM03", "",sTranOrg);
						
						// Example: fee sum 20, guarantee fee 30, type 1150060 gives 50 on two FCR
						// and two ICS rows. Types other than 1150060 and 1140100 add no fee rows.
						if((dBillFareSum+theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee()) > 0){
							if("1150060".equals(theLoanBalance.getBusinessType())){
								
								setFcrPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sAccountIDQ, dBillFareSum+theLoanBalance.getGuaranteeFee(), "保费收取", "RCPM03", "",sTranOrg);
								setFcrPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID_Fine_citiao, dBillFareSum+theLoanBalance.getGuaranteeFee(), "保费收取", "RCPM03", "",sTranOrg);
								
								setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sAccountID_Con_citiao,dBillFareSum+theLoanBalance.getGuaranteeFee(), "保费收取", "", "","", "", sTranOrg, sDeductAcc, theLoanBalance.getCustomerName());
								setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID_Fare,dBillFareSum+theLoanBalance.getGuaranteeFee(), "保费收取", "", "","", "", sTranOrg, sDeductAcc, theLoanBalance.getCustomerName());
								// Only the guarantee fee is added here, because dBillFareSum was
								// already counted when it was read.
								dNextBackSum += theLoanBalance.getGuaranteeFee();
							}else if("1140100".equals(theLoanBalance.getBusinessType())){
								//需要收取账户管理费
								setFcrPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sAccountIDQ, dBillFareSum+theLoanBalance.getXYDFee(), "账号管理费收取", "RCPM03", "",sTranOrg);
								setFcrPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID, dBillFareSum+theLoanBalance.getXYDFee(), "帐户管理费收取", "RCPM03", "",sTranOrg);
								dNextBackSum += theLoanBalance.getXYDFee();
							}
						}
						
					}else{
						
						// ICS repayment rows carry Tran_Type_Sdb "4" and an empty tran_type.
						setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sDeductAcc, dBackSum, "旧合同还款", "", "4","", "", sTranOrg, "", "");
						setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID_Norm, dBackSum, "旧合同还款", "", "4","", "", sTranOrg, "", "");
					
						if((dBillFareSum+theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee()) > 0){
							if("1150060".equals(theLoanBalance.getBusinessType())){
								setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sDeductAcc, dBillFareSum+theLoanBalance.getGuaranteeFee(), "保费收取", "", "","", "", sTranOrg, sDeductAcc, theLoanBalance.getCustomerName());
								setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID_Fare, dBillFareSum+theLoanBalance.getGuaranteeFee(), "保费收取", "", "","", "", sTranOrg, sDeductAcc, theLoanBalance.getCustomerName());
							    dNextBackSum += theLoanBalance.getGuaranteeFee();
							}else if("1140100".equals(theLoanBalance.getBusinessType())){
								//需要收取账户管理费
								setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sDeductAcc, dBillFareSum+theLoanBalance.getXYDFee(), "账号管理费收取", "", "","", "", sTranOrg, "", "");
								setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID_Norm, dBillFareSum+theLoanBalance.getXYDFee(), "账号管理费收取", "", "","", "", sTranOrg, "", "");
								dNextBackSum += theLoanBalance.getXYDFee();
							}
						}
						
					}
					//逾期本金归还
					if("4".equals(theLoanBalance.getLoanStatus()) || "5".equals(theLoanBalance.getLoanStatus())){
						
						// For overdue loans (status 4 or 5), normal plus overdue principal is
						// moved out of the Norm account. The account lookups use the outer
						// balance's currency, while the rows use the loan's currency.
						double dPayCorp = NumberTools.round(theLoanBalance.getNormalBalance()+theLoanBalance.getOverDueBalance(),2);
						String sAccountID_Con_Norm = OrgInfoConfig.getAccountNo(sBusinessOrgID,"0000120",sCurrency,"120");
						String sAccountID_Con_Fine = OrgInfoConfig.getAccountNo(sBusinessOrgID,"0000130",sCurrency,"130");
						
						// SDB loans credit the 0000130 account; every other flag credits the
						// 0000120 account.
						if("SDB".equals(theLoanBalance.getBankFlag())){
							setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sAccountID_Norm, dPayCorp, "旧合同还款", "", "2","", "", sTranOrg, "", "");
							setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID_Con_Fine, dPayCorp, "旧合同还款", "", "2","", "", sTranOrg, "", "");
						}else{
							setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sAccountID_Norm, dPayCorp, "旧合同还款", "", "2","", "", sTranOrg, "", "");
							setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", sAccountID_Con_Norm, dPayCorp, "旧合同还款", "", "2","", "", sTranOrg, "", "");
						}
						
					}	
					
					// The transfer amount is the one the scheduling pass recorded for this loan.
					// The entries are written only when it is positive and the loan has a transfer
					// contract number.
					Double oTransferAmt = transferAmtMap.get(sPutoutNo);
					// A loan the scheduling pass did not record maps to 0, so it gets no transfer
					// rows.
					double dTransferAmt = oTransferAmt == null ? 0d : oTransferAmt.doubleValue();
					if(dTransferAmt > 0d && !"".equals(DataConvert.toString(theLoanBalance.getTransferContractNo()))){
						//转让回收还款
						String sTransferOrg = theLoanBalance.getTransferOrgID();
						
						// The debit is booked under the loan's organization and the credit under
						// the transfer organization, into the transfer bank's outgoing account.
						setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "D", "B", sAccountID_Norm, dTransferAmt, "转让补账划款", "RCPM03", "2", "", "", sTranOrg, "", "");
						setIcsPS(ps5,sBillNo, sBusinessDate, theLoanBalance.getCurrency(), "C", "B", theLoanBalance.getTransferBankAccountOut(), dTransferAmt, "转让补账划款", "RCPM03","2", "", "",sTransferOrg, "", "");
						
					}
				}
				rs2.close();
				ps2.close();
				ps3.close();
			}
			rs1.close();
			ps1.close();
			
			System.out.println("需还款总额："+dNextBackSum);
			
			// Throwing before the batch means the catch block rolls back the earlier delete, so
			// the old rows for the bill are kept.
			if(theLoanBalance == null){
				throw new Exception("关联合同项下无未结清的借据记录信息！");
			}
			
			// All rows go to the database in one batch, and only after every loan has been
			// processed.
			ps5.executeBatch();
			ps5.close();
			// Every row of the bill gets both final counts. Example: 2 FCR and 4 ICS rows leaves
			// Entry_Num '2' and Entry_Num_Ics '4' on all six rows.
			sSql = " update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_Ics = '"+sIcsNum+"' where seq_no = '"+sBillNo+"' ";
			ps = conn.prepareStatement(sSql);
	        ps.execute();
	        ps.close();
	        
	        
	        // Cleared so the next call on this instance starts from zero.
	        sFcrNum = 0;
			sIcsNum = 0;
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// The rollback also restores any rows removed by the delete. The exception is rethrown
			// to the caller.
			conn.rollback();
			sqlca.disConnect();
			throw e;
		}
	}
	
	
	/**
	 * 中间业务插入记账指令数组（fcr）
	 * 
	 * @param sBillNo
	 *            账务流水单号
	 * @param sTranDate
	 *            交易日期
	 * @param sCurrency
	 *            币种
	 * @param sDrcrFlag
	 *            借贷标志
	 * @param sRedFlag
	 *            记录标志
	 * @param sCardOrAcct
	 *            资金账号
	 * @param dTransAmt
	 *            发生额
	 * @param sRemark1
	 *            信息备注1
	 * @param sRemark2
	 *            信息备注2
	 * @param sKh
	 *            借据号
	 * @param sTranOrg
	 *            交易机构
	 */
	private void setFcrPS(PreparedStatement ps, String sBillNo, String sTranDate, String sCurrency, String sDrcrFlag, String sRedFlag, String sCardOrAcct, double dTransAmt, String sRemark1, String sRemark2, String sKh, String sTranOrg) throws Exception{

		// Incremented before binding, so a bill's FCR rows get serials 1, 2, 3 and so on. FCR rows
		// always carry tran_type "2" and bank flag "PAB", with empty counterpart fields.
		sFcrNum++;
		ps.setString(1, sBillNo);
		ps.setString(2, "2");
		ps.setString(3, sTranDate);
		ps.setString(4, sCurrency);
		ps.setString(5, sDrcrFlag);
		ps.setString(6, sRedFlag);
		ps.setString(7, sCardOrAcct);
		ps.setDouble(8, dTransAmt);
		ps.setString(9, sRemark1);
		ps.setString(10, sRemark2);
		ps.setString(11, "");
		ps.setInt(12, sFcrNum);
		ps.setString(13, "");
		ps.setString(14, sKh);
		ps.setString(15, sTranOrg);
		ps.setString(16, "PAB");
		ps.setString(17, "");
		ps.setString(18, "");	
		ps.addBatch();
	}

	/**
	 * 中间业务插入记账指令数组（ics）
	 * 
	 * @param sBillNo
	 *            账务流水单号
	 * @param sTranDate
	 *            交易日期
	 * @param sCurrency
	 *            币种
	 * @param sDrcrFlag
	 *            借贷标志
	 * @param sRedFlag
	 *            记录标志
	 * @param sCardOrAcct
	 *            资金账号
	 * @param dTransAmt
	 *            发生额
	 * @param sRemark1
	 *            信息备注1
	 * @param sRemark2
	 *            信息备注2
	 * @param sTranTypeSdb
	 *            ICS交易类型
	 * @param sTranType
	 *            交易类型
	 * @param sKh
	 *            借据号
	 * @param sTranOrg
	 *            交易机构
	 * @param sOtherRac
	 *            对方账号
	 * @param sOtherName
	 *            对方户名
	 */
	private void setIcsPS(PreparedStatement ps, String sBillNo,String sTranDate, String sCurrency, String sDrcrFlag,String sRedFlag, String sCardOrAcct, double dTransAmt,String sRemark1, String sRemark2, String sTranTypeSdb, String sTranType, String sKh, String sTranOrg, String sOtherRac,String sOtherName) throws Exception {

		// Uses its own counter, so ICS serials also start at 1 and can repeat FCR serials within
		// the same bill.
		sIcsNum++;

		ps.setString(1, sBillNo);
		// The sTranType argument goes to tran_type and sTranTypeSdb goes to Tran_Type_Sdb, so a
		// caller passing them in the wrong order swaps the two columns.
		ps.setString(2, sTranType);
		ps.setString(3, sTranDate);
		ps.setString(4, sCurrency);
		ps.setString(5, sDrcrFlag);
		ps.setString(6, sRedFlag);
		ps.setString(7, sCardOrAcct);
		ps.setDouble(8, dTransAmt);
		ps.setString(9, sRemark1);
		ps.setString(10, sRemark2);
		ps.setString(11, "");
		ps.setInt(12, sIcsNum);
		ps.setString(13, sTranTypeSdb);
		ps.setString(14, sKh);
		ps.setString(15, sTranOrg);
		ps.setString(16, "SDB");
		ps.setString(17, sOtherRac);
		ps.setString(18, sOtherName);
		ps.addBatch();
	}

	/**
	 * Runs the scheduling pass with the business date read from the same connection.
	 */
	public void HandTransScheduler(LoanObject AObj, Connection conn) throws Exception {
		AheadWriteAcc((LoanBalance)AObj,SystemConfig.getBusinessDate(conn),conn);
	}
	
	/**
	 * For each open loan of the related contracts, schedules unpaid fee repayments and repays
	 * overdue amounts. It then repays or reclassifies normal principal plus today's interest and
	 * updates the next fee row, recording each loan's transfer amount on the way.
	 */
	private void AheadWriteAcc(LoanBalance LoanBalance,String sBusinessDate,Connection conn) throws Exception{
		//根据转列编号获取具体关联合同信息

		String sSubjectMonitor= LoanBalance.getSubjectMonitor();
		// Cleared so amounts from an earlier call on this instance are not carried over.
		transferAmtMap.clear();
		PreparedStatement ps =conn.prepareStatement("select RelativeContract from Restructure_Relative "
								+"where restructContract = ? and restructtype in('01','02') and relativeSerialno = ?");
		ps.setString(1, LoanBalance.getContractSerialNo());
		ps.setString(2, sSubjectMonitor);
		ResultSet rs = ps.executeQuery();
		
		String sObjectNo = "";
		while(rs.next()){
				
				sObjectNo  = DataConvert.toString(rs.getString("RelativeContract"));
				// One back-status object is used for every loan of this contract and closed after
				// the contract's loans are done.
				LoanBackStatus theLoanBackStatus = new LoanBackStatus();
				
				String sSql2 = "　select PutOutNo from Loan_Balance 　where ContractSerialNo = ? and LoanStatus in('0','1','4','5') ";
				String sSql3 = " SELECT * FROM fare_detail fd,loanbalance_relative lr   WHERE fd.putoutno = ?  AND fd.offflag = '0'  AND fd.putoutno = lr.putoutno ";	
				PreparedStatement ps2 = conn.prepareStatement(sSql2);
				ps2.setString(1, sObjectNo);
				PreparedStatement ps3 = conn.prepareStatement(sSql3);
				ResultSet rs2 = ps2.executeQuery();
				while(rs2.next()){
					LoanBalance theLoanBalance = new LoanBalance();
					theLoanBalance.SetLoanBalance(rs2.getString("PutOutNo"), conn);
					
					//还收费
					ps3.setString(1, rs2.getString("PutOutNo"));
					ResultSet rs3 = ps3.executeQuery();
					// Each unpaid fee row is scheduled separately: 1150060 goes through XXBFHK,
					// and every other type through ZHGLFHK.
					while(rs3.next()){
						FareDetail theFareDetail = FareDetail.createFareDetail(rs3.getString("PutOutNo"), rs3.getString("PayDate"), conn);
						
						if("1150060".equals(theLoanBalance.getBusinessType())){
							IWriteAccount theTransObj = TransactionScheduale.getIWriteAccount("XXBFHK");
							theTransObj.HandTransScheduler(theFareDetail, conn);
						}else{
							IWriteAccount theTransObj = TransactionScheduale.getIWriteAccount("ZHGLFHK");
							theTransObj.HandTransScheduler(theFareDetail, conn);
						}
					}
					rs3.close();
					//还本息
					double dPayCorp   = theLoanBalance.getOverDueBalance()+theLoanBalance.getPayInte()+theLoanBalance.getPayInnerInte()+theLoanBalance.getPayOutInte()+theLoanBalance.getPayInnerInteFine()+theLoanBalance.getPayOutInteFine();  //逾期总额
					theLoanBalance.setAccountFlag("0");
					TransRepayLoan RepaymentCon = new TransRepayLoan();
					
				    // Plain assignment, so each loan's transfer amount starts from this call's
				    // result rather than the previous loan's.
				    TransferAmt = RepaymentCon.RepayZRDKAcc(theLoanBalance,dPayCorp,conn);
					
					double dPayoutCorp = theLoanBalance.getNormalBalance();
					double dPayInteout = 0;
					double dUnpayInteToday = 0 ;
					// Same interest-to-today rule as ReadyEntryData, so both passes use matching
					// amounts.
					if("0".equals(theLoanBalance.getLoanStatus()))
						dUnpayInteToday = theLoanBalance.getPeriodInte();
						else 
							dUnpayInteToday= NumberTools.round(CalInterest.getInterest(theLoanBalance,"0",theLoanBalance.getNormalBalance(),sBusinessDate),2);
					
					if ( "4".equals(theLoanBalance.getLoanStatus()) || "5".equals(theLoanBalance.getLoanStatus())){
						//直接逾期本息还款
						if(dPayoutCorp+dUnpayInteToday > 0){
							// The loan is reloaded from the database before the back-status row
							// and the balance update are built.
							theLoanBalance.SetLoanBalance(rs2.getString("PutOutNo"), conn);
							
						 	theLoanBackStatus.OpenInsertLoanBackStatus(conn);
						 	theLoanBackStatus.setPutOutNo(theLoanBalance.getPutOutNo());
						 	theLoanBackStatus.setSTerm(theLoanBalance.getSTerm());
						 	theLoanBackStatus.setSTerm(theLoanBalance.getSTerm());
							theLoanBackStatus.setAheadNum(0);
							theLoanBackStatus.setPayDate(sBusinessDate);
							theLoanBackStatus.setCurrency(theLoanBalance.getCurrency());
							theLoanBackStatus.setAccDate(sBusinessDate);
							theLoanBackStatus.setPayOffFlag("0");
							theLoanBackStatus.setGracePeriod(theLoanBalance.getGracePeriod());
							theLoanBackStatus.setOrgid(theLoanBalance.getOrgID());
							theLoanBackStatus.setFineBaseDate(sBusinessDate);
							
							// The back-status row records the reloaded normal balance as overdue
							// principal and today's interest as outside interest.
							theLoanBackStatus.setPayOverdueCorp(theLoanBalance.getNormalBalance());
							theLoanBackStatus.setPayOutInte(dUnpayInteToday);
							theLoanBackStatus.InsertLoanBackStatus();
							theLoanBackStatus.executeBatch();
							
							theLoanBalance.OpenUpdateLoanBalance(conn);								
							// Example: normal 1000, today's interest 5 gives normal 0, overdue
							// +1000 and PayOutInte +5, then a repayment of 1005.
							theLoanBalance.setNormalBalance(0.0);
							theLoanBalance.setOverDueBalance(theLoanBalance.getOverDueBalance()+dPayoutCorp);
							theLoanBalance.setPayOutInte(theLoanBalance.getPayOutInte()+dUnpayInteToday);
							theLoanBalance.setPutOutNo(rs2.getString("PutOutNo"));
							theLoanBalance.UpdateLoanBalance();
							theLoanBalance.executeBatch();
						
							RepaymentCon.RepayLoanAcc(theLoanBalance,dUnpayInteToday+dPayoutCorp,conn);
							
						}
					}
					else{
						if (dPayoutCorp+dUnpayInteToday > 0) {
							// Each prepayment gets a fresh Back_Bill serial.
							String sBillNoBHDK = DBFunction.getSerialNo("Back_Bill",
									"BillNo", null);
							if(!"".equals(DataConvert.toString(theLoanBalance.getTransferContractNo()))){
								//转让合同提前还款
								TransferLoanPayAheadSecond RepaymentForZRHSecond=new TransferLoanPayAheadSecond();	
								// Added to, not replacing, so a transfer loan's stored amount
								// combines the overdue repayment and the prepayment results.
								TransferAmt += RepaymentForZRHSecond.HandAheadPayAccDQ("2202", theLoanBalance
										.getPutOutNo(), "", sBillNoBHDK,LoanBalance.getTransSerialNo(), dPayoutCorp,
										dUnpayInteToday, 0.0, 0, "10",
										"0", sBusinessDate,conn);
							}else{
								//非转让合同提前还款
								TransAheadPay RepaymentForOtherBack = new TransAheadPay();
								HashMap psAc = new HashMap();
								psAc.put("CORP",String.valueOf(dPayoutCorp));
								psAc.put("INTE", String.valueOf(dUnpayInteToday));
								psAc.put("POUNDAGE", "0");
								psAc.put("AHEADFEE", "0");
								
							}
						}
					}
					// Stored for every loan processed, including 0 when nothing applied.
					transferAmtMap.put(theLoanBalance.getPutOutNo(), Double.valueOf(TransferAmt));
					//待收费及账户管理费
					if(theLoanBalance.getGuaranteeFee() > 0 || theLoanBalance.getXYDFee() > 0){
						// Each matching row is written back unchanged. The read that follows uses
						// the same putout number and next pay date.
						PreparedStatement ps_UPFARE = conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");	
						ps_UPFARE.setString(1, theLoanBalance.getPutOutNo());
						ps_UPFARE.setString(2, theLoanBalance.getNextPayDate());
						ps_UPFARE.execute();
						ps_UPFARE.close();
						
						PreparedStatement ps_QueryFARE = conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");	
						ps_QueryFARE.setString(1, theLoanBalance.getPutOutNo());
						ps_QueryFARE.setString(2, theLoanBalance.getNextPayDate());
						ResultSet rs4 = ps_QueryFARE.executeQuery();
						// An existing fee row for the next pay date is increased. Otherwise a new
						// row with OFFFLAG "1" is inserted.
						if(rs4.next()){
							double dPayMoney = rs4.getDouble("PAYMONEY");
							double dActualMoney = rs4.getDouble("ACTUALMONEY");
							
							PreparedStatement ps_UPDATEFARE = conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");	
							// For an overdue loan, the guarantee and management fees are added as
							// owed with nothing paid, and the fee repayment is then scheduled.
							// Otherwise they are added to both owed and paid.
							if ("4".equals(theLoanBalance.getLoanStatus()) || "5".equals(theLoanBalance.getLoanStatus())){
								// Example: guarantee 30, management fee 0, existing PAYMONEY 50
								// and ACTUALMONEY 20 become 80/0 when overdue, or 80/50 otherwise.
								ps_UPDATEFARE.setDouble(1, theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee()+dPayMoney);
								ps_UPDATEFARE.setDouble(2, 0d);
								ps_UPDATEFARE.setString(3, theLoanBalance.getPutOutNo());
								ps_UPDATEFARE.setString(4, theLoanBalance.getNextPayDate());
								ps_UPDATEFARE.execute();
								
								FareDetail theFareDetail = FareDetail.createFareDetail(theLoanBalance.getPutOutNo(), theLoanBalance.getNextPayDate(), conn);
								if("1150060".equals(theLoanBalance.getBusinessType())){
									IWriteAccount theTransObj = TransactionScheduale.getIWriteAccount("XXBFHK");
									theTransObj.HandTransScheduler(theFareDetail, conn);
								}else{
									IWriteAccount theTransObj = TransactionScheduale.getIWriteAccount("ZHGLFHK");
									theTransObj.HandTransScheduler(theFareDetail, conn);
								}
							}
							else{
								ps_UPDATEFARE.setDouble(1, theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee()+dPayMoney);
								ps_UPDATEFARE.setDouble(2, theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee()+dActualMoney);
								ps_UPDATEFARE.setString(3, theLoanBalance.getPutOutNo());
								ps_UPDATEFARE.setString(4, theLoanBalance.getNextPayDate());
								ps_UPDATEFARE.execute();
							}
							ps_UPDATEFARE.close();
						}
						else{
							PreparedStatement ps_InsertFARE = conn.prepareStatement(" insert into FARE_DETAIL(  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY)  values(?,?,?,?,?,?,?) ");	
							// A new row for an overdue loan is inserted as unpaid and then
							// scheduled for repayment. Otherwise it is inserted fully paid.
							if ("4".equals(theLoanBalance.getLoanStatus()) || "5".equals(theLoanBalance.getLoanStatus())){
								ps_InsertFARE.setString(1, theLoanBalance.getPutOutNo());
								ps_InsertFARE.setString(2, theLoanBalance.getNextPayDate());
								ps_InsertFARE.setDouble(3, theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee());
								ps_InsertFARE.setDouble(4,0d);
								ps_InsertFARE.setString(5, "1");
								ps_InsertFARE.setString(6, sBusinessDate);
								ps_InsertFARE.setString(7, theLoanBalance.getCurrency());
								ps_InsertFARE.execute();
								
								FareDetail theFareDetail = FareDetail.createFareDetail(theLoanBalance.getPutOutNo(), theLoanBalance.getNextPayDate(), conn);
								if("1150060".equals(theLoanBalance.getBusinessType())){
									IWriteAccount theTransObj = TransactionScheduale.getIWriteAccount("XXBFHK");
									theTransObj.HandTransScheduler(theFareDetail, conn);
								}else{
									IWriteAccount theTransObj = TransactionScheduale.getIWriteAccount("ZHGLFHK");
									theTransObj.HandTransScheduler(theFareDetail, conn);
								}
							}
							else{
								ps_InsertFARE.setString(1, theLoanBalance.getPutOutNo());
								ps_InsertFARE.setString(2, theLoanBalance.getNextPayDate());
								ps_InsertFARE.setDouble(3, theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee());
								ps_InsertFARE.setDouble(4, theLoanBalance.getGuaranteeFee()+theLoanBalance.getXYDFee());
								ps_InsertFARE.setString(5, "1");
								ps_InsertFARE.setString(6, sBusinessDate);
								ps_InsertFARE.setString(7, theLoanBalance.getCurrency());
								ps_InsertFARE.execute();
							}
							ps_InsertFARE.close();
						}
						rs4.close();
						ps_QueryFARE.close();
					}
					
					// Released per loan before the next PutOutNo is loaded.
					theLoanBalance.close();
				}
				rs2.close();
				ps2.close();
				ps3.close();			
				theLoanBackStatus.close();
			}
		rs.close();
		ps.close();
	}
		
	
	/**
	 * Builds a message of at most about 20 width units: "某行" plus up to 6 characters of sMsg1,
	 * followed by as much of sMsg2 as fits. Null inputs are treated as empty.
	 */
	private String getMsg1(String sMsg1,String sMsg2) {

		if (sMsg1 == null)
			sMsg1 = "";
		if (sMsg2 == null)
			sMsg2 = "";
	
		String strTemp = "";
		String sRetMsg = "";

		if (sMsg1.length() > 6)
			sMsg1 = sMsg1.substring(0,6);

		sRetMsg = "某行"+sMsg1;

		// 计算中文字符个数，英文算半个
		int iTemp = 4 + sMsg1.length();
		// 信息长度20个字符，中文算两个
		sMsg1 = sMsg2;

		StringBuffer messageInfo = new StringBuffer(sRetMsg);
		int a = 0;

		char msgTemp;
		for (int i = 0; i < sMsg1.length(); i++) {
			msgTemp = sMsg1.charAt(i);
			strTemp = String.valueOf(msgTemp);
			// Characters that are not whitespace, word characters or '^' (CJK and punctuation)
			// count 2, and all others count 1.
			if (strTemp.matches("[^\\s^\\w]")) {
				a += 2;
			} else {
				a += 1;
			}
			// Stops before the character that would exceed the budget. Example: with a budget of
			// 13, the 7th CJK character brings the width to 14, so only 6 are kept.
			if (a > 20 - iTemp) {
				break;
			}
			messageInfo.append(msgTemp);
		}
		sRetMsg = messageInfo.toString();

		return sRetMsg;

	}
	

	/*
	 * Getter,Setter
	 */	
	private String orgID;
	/**
	 * Set by GetTransRestructure and read by ReadyEntryData when it rebuilds the bill number.
	 */
	private String userID;

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}


}
