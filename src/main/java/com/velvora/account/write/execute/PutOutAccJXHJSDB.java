/*
 * Builds the double-entry bookkeeping rows for a loan disbursement in ENTRY_ARRAY_400, and clears
 * the loans of a related contract out of the new disbursement. ReadyEntryData deletes any rows
 * already held for the transaction serial. It then queues debit/credit pairs on one shared insert
 * statement through setFcrPS (BankFlag PAB) and setIcsPS (BankFlag SDB), each of which keeps its
 * own running counter. It checks the old-loan repayment total against the disbursed sum, writes
 * the batch, stamps both counts on every row and commits. HandTransScheduler first runs
 * AheadWriteAcc, which posts the old loans' repayments and fills transferAmtMap, and
 * ReadyEntryData later reads that map to add transfer rows.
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

/**
 * 放款会计分录：写入ENTRY_ARRAY_400，并对原合同贷款进行提前还款处理
 */
public class PutOutAccJXHJSDB extends WriteAccount {
	/**
	 * Number of PAB rows queued in the current batch. It serves as each PAB row's Entry_Serial_No
	 * and is then written to every row of the serial as Entry_Num.
	 */
	private int sFcrNum = 0;
	/**
	 * Number of SDB rows queued in the current batch. It serves as each SDB row's Entry_Serial_No
	 * and is then written to every row of the serial as Entry_Num_Ics.
	 */
	private int sIcsNum = 0;
	// 获取转让补账金额
	private double TransferAmt = 0.0;
	/**
	 * Transfer amount per old-loan PutOutNo. Only AheadWriteAcc puts values here and
	 * ReadyEntryData only reads them, so transfer rows appear only if HandTransScheduler ran
	 * earlier on the same instance. Entries are never removed.
	 */
	private HashMap<String, Double> transferAmtMap = new HashMap<String, Double>();

	/**
	 * 准备entry_array表中的数据
	 */
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception {
		// The caller must pass a BusinessPutOut; any other LoanObject fails the cast with
		// ClassCastException.
		BusinessPutOut loanPutOut = (BusinessPutOut) loan;
		// All statements below use this connection. It is committed and disconnected on success,
		// or rolled back and disconnected on failure.
		Transaction sqlca = StringTools.getSqlca();
		
		Connection conn = sqlca.conn;
		String sTransSerialNo = loanPutOut.getTransSerialNo();
		String accountDate = loanPutOut.getPutOutDate();
		String sCurrency = loanPutOut.getCurrency();
		String customerID = "";
		// The chosen account is credited with the loan and debited for stamp tax and for the
		// old-loan repayments below.
		if ("SWPM".equals(loanPutOut.getBusinessKind())) {
			customerID = loanPutOut.getPutOutCardID();
		} else {
			customerID = loanPutOut.getDeDuctAccNo();
		}
		AcctFeeInfo tempAcctFeeInfo = new AcctFeeInfo();
		// The delete, the batched inserts and the count update commit together at the end. Any
		// exception takes the catch path, which rolls back and rethrows.
		try {
			 
			String orgID = loanPutOut.getOperateOrgID();
			//PAB账户
			String pabAccountNo = OrgInfoConfig.getAccountNo(orgID, "0000011", loanPutOut.getCurrency(), "11");
			
			String PutOutType = loanPutOut.getPurposeType();
			String gjjRzsqAcctNO = OrgInfoConfig.getGjjNo(orgID, "0000012", loanPutOut.getCurrency(), "12");
			
			String gjjbzjAcctNO = OrgInfoConfig.getGjjNo(orgID, "0000013", loanPutOut.getCurrency(), "13");
			
			// 清除本流水已有分录
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Deleting first means a rerun for the same serial replaces its rows instead of adding
			// a second set.
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			
			// One 18-parameter statement is shared by both setters. Rows are only queued with
			// addBatch and are written at executeBatch, so an exception before that point writes
			// none of them.
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400(" + "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,"
					+ "Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Org,KH,BankFlag,Tran_Type_Sdb,OtherRac,OtherName) "
					+ " values(?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?) ");
			// Resetting here makes both serial sequences start at 1 for this transaction.
			sFcrNum = 0;
			sIcsNum = 0;

			// 代扣印花税金额
			if (loanPutOut.getStampTax() > 0) {
				// 借：客户账号 印花税金额 贷:印花税收入科目 印花税金额 2651102
				String pabTaxAccountNo = OrgInfoConfig.getAccountNo(orgID, "2651102", loanPutOut.getCurrency(), "81");
				// Each entry is a D row and a C row of the same amount, so every pair balances.
				// Stamp tax uses Tran_Type_Sdb "8".
				setIcsPS(ps, sTransSerialNo, accountDate, sCurrency, "D", "B", customerID, loanPutOut.getStampTax(), "代扣印花税", "", "8", PutOutType,
						"", "", "", "");
				setIcsPS(ps, sTransSerialNo, accountDate, sCurrency, "C", "B", pabTaxAccountNo, loanPutOut.getStampTax(), "代扣印花税", "", "8",
						PutOutType, "", "", "", "");
			}

			if (loanPutOut.getBusinessType().equals("1110020") || loanPutOut.getBusinessType().equals("1110060")) {
				String belongOrgID = OrgInfoConfig.getBelongOrgID(loanPutOut.getOperateOrgID());
				if (belongOrgID.equals("200650")) {
					loanPutOut.getPayNoticeNo();
				}
			}

			// 贷款
			setIcsPS(ps, sTransSerialNo, accountDate, sCurrency, "D", "B", pabAccountNo, loanPutOut.getBusinessSum(), "贷款", "", "1",
					PutOutType, "", "", "", "");
			setIcsPS(ps, sTransSerialNo, accountDate, sCurrency, "C", "B", customerID, loanPutOut.getBusinessSum(), "贷款", "", "1",
					PutOutType, "", "", "", "");

			// 收取费用
			PreparedStatement feePs = conn
					.prepareStatement("select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from Acct_Fee_Info "
							+ " where objectNo = ? and objectType = 'SWPutOutApply' ");
			// Only fee records whose objectNo is this putout's serial and whose objectType is
			// SWPutOutApply are charged.
			feePs.setString(1, loanPutOut.getSerialNo());
			ResultSet feeRs = feePs.executeQuery();
			while (feeRs.next()) {
				String feeSerialNo = DataConvert.toString(feeRs.getString("SerialNo"));
				String feeAccountNo = DataConvert.toString(feeRs.getString("FeeAccountNo"));
				String feeTypeName = DataConvert.toString(feeRs.getString("FeeTypeName"));
				String bankFlag = DataConvert.toString(feeRs.getString("Bankflag"));
				// The fee amount comes from the fee serial and the business sum. A result of zero
				// or less queues no rows.
				double payMoney = tempAcctFeeInfo.CalFeeBalance(feeSerialNo, loanPutOut.getBusinessSum(), conn);
				if (payMoney > 0) {
					// PAB fees go out as PAB rows with Remark2 RCPM03; every other bank flag goes
					// out as SDB rows with Tran_Type_Sdb "2". Either way the fee account is
					// debited and pabAccountNo is credited.
					if ("PAB".equals(bankFlag)) {
						setFcrPS(ps, sTransSerialNo, accountDate, sCurrency, "D", "B", feeAccountNo, payMoney, "收取" + feeTypeName, "RCPM03",
								"", "");
						setFcrPS(ps, sTransSerialNo, accountDate, sCurrency, "C", "B", pabAccountNo, payMoney, "收取" + feeTypeName, "RCPM03",
								"", "");
					} else {
						setIcsPS(ps, sTransSerialNo, accountDate, sCurrency, "D", "B", feeAccountNo, payMoney, feeTypeName, "", "2",
								PutOutType, "", "", "", "");
						setIcsPS(ps, sTransSerialNo, accountDate, sCurrency, "C", "B", pabAccountNo, payMoney, feeTypeName, "", "2", PutOutType,
								"", "", "", "");
					}
				}
			}
			feeRs.close();
			feePs.close();

			// 费用收取完毕
			double currentPrincipal = 0.0;
			String accountBankAcc = "";// 收款账号
			String accountBankAccNo = ""; // 出账账号
			PreparedStatement pspo = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			pspo.setString(1, loanPutOut.getSerialNo());
			ResultSet rspo = pspo.executeQuery();
			// Each row carries its own amount and currency, so several rows give several entry
			// groups in their own currencies. Rows without both flags set to "1" are skipped.
			while (rspo.next()) {
				String accountType = rspo.getString("AccountType");// 账户类型
				String currency = rspo.getString("Currency");// 币种
				accountBankAcc = rspo.getString("AccountInNo");// 收款账号
				accountBankAccNo = rspo.getString("AccountOutNo"); // 出账账号
				currentPrincipal = rspo.getDouble("Sum");// 金额
				String bankFlagIn = DataConvert.toString(rspo.getString("AccountInFlag"));
				String bankFlagOut = DataConvert.toString(rspo.getString("AccountOutFlag"));
				String accountInBankNo = DataConvert.toString(rspo.getString("BankFlagIn"));
				String accountOutBankNo = DataConvert.toString(rspo.getString("BankFlagOut"));
				// Despite its name, tmpOrgID holds the row's SerialNo. Only its "KH" prefix is
				// tested below.
				String tmpOrgID = DataConvert.toString(rspo.getString("SerialNo"));
				// Only account types 02, 03 and 20 produce rows; any other type produces none.
				if (bankFlagIn.equals("1") && bankFlagOut.equals("1")) {
					if (accountType.equals("02")) {
						// 借：出账账号 金额 贷：收款账号 金额 （保证金划转）
						setIcsPS(ps, sTransSerialNo, accountDate, currency, "D", "B", accountBankAccNo, currentPrincipal, "保证金划转", "", "3", PutOutType, "", "", "", "");
						setIcsPS(ps, sTransSerialNo, accountDate, currency, "C", "B", accountBankAcc, currentPrincipal, "保证金划转", "", "3", PutOutType, "", "", "", "");
					}
					if (accountType.equals("03")) {
						String accTitle = getMsg1(loanPutOut.getOperateOrgID(), loanPutOut.getCustomerName());

						// The branch order matters: a KH-prefixed serial wins over the bank-flag
						// checks and sets KH to "Y". SDB to SDB gives one plain pair. SDB to PAB
						// gives four rows routed through gjjbzjAcctNO and gjjRzsqAcctNO. Any other
						// bank combination under type 03 produces nothing.
						if(tmpOrgID.startsWith("KH")){
							setIcsPS(ps, sTransSerialNo, accountDate, currency, "D", "B", accountBankAccNo, currentPrincipal, accTitle, "", "4", PutOutType, "Y", "", "", "");
							setIcsPS(ps, sTransSerialNo, accountDate, currency, "C", "B", accountBankAcc, currentPrincipal, accTitle, "", "4", PutOutType, "Y", "", "", "");
						} else if ("SDB".equals(accountOutBankNo) && "SDB".equals(accountInBankNo)) {
							setIcsPS(ps, sTransSerialNo, accountDate, currency, "D", "B", accountBankAccNo, currentPrincipal, "", "", "3", PutOutType, "", "", "", "");
							setIcsPS(ps, sTransSerialNo, accountDate, currency, "C", "B", accountBankAcc, currentPrincipal, "", "", "3", PutOutType, "", "", "", "");
						} else if ("SDB".equals(accountOutBankNo) && "PAB".equals(accountInBankNo)) {
							setIcsPS(ps, sTransSerialNo, accountDate, currency, "D", "B", accountBankAccNo, currentPrincipal, "", "", "3", PutOutType, "", "", "", "");
							setIcsPS(ps, sTransSerialNo, accountDate, currency, "C", "B", gjjbzjAcctNO, currentPrincipal, "", "", "3", PutOutType, "", "", "", "");
							setFcrPS(ps, sTransSerialNo, accountDate, currency, "D", "B", gjjRzsqAcctNO, currentPrincipal, "", "RCPM11", "", "");
							setFcrPS(ps, sTransSerialNo, accountDate, currency, "C", "B", accountBankAcc, currentPrincipal, "", "RCPM11", "", "");
						}
					}
					if (accountType.equals("20")) {
						// 公积金账户
						String accTitle = getMsg1(loanPutOut.getOperateOrgID(), loanPutOut.getCustomerName());

						String pabCashAccountNO = OrgInfoConfig.getAccountNo(orgID, "0000071", loanPutOut.getCurrency(), "71");
						
						// Type 20 gives two PAB rows and two SDB rows for the same amount. The SDB
						// rows carry the paying account and customer name as OtherRac/OtherName,
						// with an empty tran_type.
						setFcrPS(ps, sTransSerialNo, accountDate, currency, "D", "B", accountBankAccNo, currentPrincipal, accTitle, "RCPM11", "",
								"");
						setFcrPS(ps, sTransSerialNo, accountDate, currency, "C", "B", gjjRzsqAcctNO, currentPrincipal, accTitle, "RCPM11", "",
								"");
						setIcsPS(ps, sTransSerialNo, accountDate, currency, "D", "B", gjjbzjAcctNO, currentPrincipal, accTitle, "", "4", "",
								"", "", accountBankAccNo, loanPutOut.getCustomerName());
						setIcsPS(ps, sTransSerialNo, accountDate, currency, "C", "B", pabCashAccountNO, currentPrincipal, accTitle, "", "4", "",
								"", "", accountBankAccNo, loanPutOut.getCustomerName());
					}
				}
			}

			// This keeps the last loan read. If it is still null after the loop, no loan of the
			// related contract matched, and the exception below fires.
			LoanBalance tempLoanBalance = null;
			double repayMoney = 0.0; // 需还款总额
			double shouldRepayInte = 0.0; // 本期利息
			double payFareTotal = 0.0; // 应还款费用合计
			//获取原合同的还款费用
			PreparedStatement selectContractPs = conn.prepareStatement("　select PutOutNo from Loan_Balance 　where ContractSerialNo = ? "
					+ "and LoanStatus in('0','1','4','5') ");
			selectContractPs.setString(1, loanPutOut.getRelaContract());
			// The statement is prepared once and rebound per loan. nvl makes the sum 0 when a loan
			// has no unsettled fare rows, so the aggregate always returns one row.
			PreparedStatement feeOldPs = conn.prepareStatement(" SELECT nvl(SUM(PayMoney-ActualMoney),0) as FareSum FROM fare_detail fd,loanbalance_relative lr "
							+ "  WHERE fd.putoutno = ? "
							+ " AND fd.offflag = '0' "
							+ " AND fd.putoutno = lr.putoutno AND lr.feetype = '02'");
			ResultSet selectContractRs = selectContractPs.executeQuery();
			while (selectContractRs.next()) {
				String PutoutNo = selectContractRs.getString("PutOutNo");
				tempLoanBalance = new LoanBalance();
				tempLoanBalance.SetLoanBalance(PutoutNo, conn);
				
				feeOldPs.setString(1, PutoutNo);
				ResultSet feeOldRs = feeOldPs.executeQuery();
				while(feeOldRs.next()){
					payFareTotal=feeOldRs.getDouble("FareSum");
				}
				feeOldRs.close();

				//担保公司保证金账号
				String cashAccountNo = OrgInfoConfig.getGjjNo("200580001", "1150060", tempLoanBalance.getCurrency(),"55");
				
				// 计算原借据还款额-----------------------------------------------------------------------------------------------
				double oldLoanRepay = 0.0;
				// For return type 11 not yet past maturity, AccordInteBase/10000 is added on top
				// of the balances. For example, AccordInteBase 1250000 adds 125.00. The comparison
				// is a string comparison, so a maturity date equal to accountDate counts as not
				// yet due.
				if (tempLoanBalance.getMainReturnType().equals("11")) {// 等额还款
					if (tempLoanBalance.getMaturityDate().compareTo(accountDate) > -1) {// 未到期
						oldLoanRepay = NumberTools.round((tempLoanBalance.getAccordInteBase() / 10000d + tempLoanBalance
								.getNormalBalance()
								+ tempLoanBalance.getOverDueBalance()
								+ tempLoanBalance.getPayInte()
								+ tempLoanBalance.getPayInnerInte()
								+ tempLoanBalance.getPayOutInte()
								+ tempLoanBalance.getPayInnerInteFine() + tempLoanBalance.getPayOutInteFine()), 2);
					} else {
						// 已到期
						oldLoanRepay = NumberTools.round(tempLoanBalance.getNormalBalance()
								+ tempLoanBalance.getOverDueBalance()
								+ tempLoanBalance.getPayInte()
								+ tempLoanBalance.getPayInnerInte()
								+ tempLoanBalance.getPayOutInte()
								+ tempLoanBalance.getPayInnerInteFine() + tempLoanBalance.getPayOutInteFine(), 2);
					}
				} else {// 默认为等本利息
					// For other return types, a loan in status 0 takes its stored PeriodInte. Any
					// other status computes interest on NormalBalance up to accountDate, rounded
					// to 2 places.
					if ("0".equals(tempLoanBalance.getLoanStatus())) {
						shouldRepayInte = tempLoanBalance.getPeriodInte();
					} else {
						// 本期利息，计算当期利息
						shouldRepayInte = NumberTools.round(CalInterest.getInterest(tempLoanBalance, "0", tempLoanBalance.getNormalBalance(), accountDate), 2);
					}
					oldLoanRepay = NumberTools.round((shouldRepayInte) + tempLoanBalance.getNormalBalance() + tempLoanBalance.getOverDueBalance()
							+ tempLoanBalance.getPayInte() + tempLoanBalance.getPayInnerInte() + tempLoanBalance.getPayOutInte()
							+ tempLoanBalance.getPayInnerInteFine() + tempLoanBalance.getPayOutInteFine(), 2);
				}

				// 费用总额	
				oldLoanRepay+=payFareTotal;
				// The reset keeps a loan's unsettled fares from being counted twice. The next
				// loan's query sets the value again.
				payFareTotal=0;
				
				// 应还保证金总额；担保费
				double guaranteeFee = 0.0;

				// GuaranteeFee is used when it is positive; otherwise XYDFee is used. When both
				// are zero the fee is 0 and no fee rows are queued.
				if (tempLoanBalance.getGuaranteeFee() > 0) {
					guaranteeFee = tempLoanBalance.getGuaranteeFee();
				} else {
					guaranteeFee = tempLoanBalance.getXYDFee();
				}

				// 计入需还款总额
				repayMoney += oldLoanRepay + guaranteeFee;

				// 记账逻辑-----------------------------------------------------------------------------------------------
				//记账利息账户
				String chargeAccountNO = OrgInfoConfig.getAccountNo(tempLoanBalance.getOrgID(), "4040203", tempLoanBalance.getCurrency(), "10");
				//记账本金账户
				String pabAccountNO = OrgInfoConfig.getAccountNo(tempLoanBalance.getOrgID(), "0000011", tempLoanBalance.getCurrency(), "11");
				
				// 原借据用途
				String operatetypeOld2=DataConvert.toString(sqlca.getString("select purposetype from business_putout where serialno = '"+tempLoanBalance.getPutOutNo()+"'"));
				
				String tmpOgid=tempLoanBalance.getOrgID();
				// 记账
				if("PAB".equals(tempLoanBalance.getBankFlag())){
					setFcrPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", customerID, oldLoanRepay,"旧合同还款", "RCPM03", "",tmpOgid);
					setFcrPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", chargeAccountNO, oldLoanRepay,"旧合同还款", "RCPM03", "", tmpOgid);
					if (tempLoanBalance.getGuaranteeFee()>0) {
						setFcrPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", customerID, guaranteeFee,"提前还款部分保费收取", "RCPM03", "", tmpOgid);
						setFcrPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", gjjRzsqAcctNO, guaranteeFee,"提前还款部分保费收取", "RCPM03", "", tmpOgid);
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", gjjbzjAcctNO, guaranteeFee,"提前还款部分保费收取", "", "2", operatetypeOld2, "", tmpOgid,customerID,tempLoanBalance.getCustomerName());
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", cashAccountNo,guaranteeFee, "提前还款部分保费收取", "", "2", operatetypeOld2, "", tmpOgid,customerID,tempLoanBalance.getCustomerName());
					}else if (tempLoanBalance.getXYDFee()>0) {
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", customerID, guaranteeFee,"提前还款部分账号管理费", "", "2", operatetypeOld2, "", tmpOgid,"","");
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", chargeAccountNO, guaranteeFee,"提前还款部分帐户管理费", "", "2", operatetypeOld2, "", tmpOgid,"","");
					}
				}else {
					setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", customerID, oldLoanRepay,"旧合同还款", "", "2", operatetypeOld2, "", tmpOgid,"","");
					setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", pabAccountNO, oldLoanRepay,"旧合同还款", "", "2", operatetypeOld2, "", tmpOgid,"","");
					if (tempLoanBalance.getGuaranteeFee()>0) {
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", customerID, guaranteeFee,"提前还款部分保费收取", "", "2", operatetypeOld2, "", tmpOgid,customerID,tempLoanBalance.getCustomerName());
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", cashAccountNo, guaranteeFee,"提前还款部分保费收取", "", "2", operatetypeOld2, "", tmpOgid,customerID,tempLoanBalance.getCustomerName());
					}else if (tempLoanBalance.getXYDFee()>0) {
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", customerID, guaranteeFee,"提前还款部分账号管理费", "", "2", operatetypeOld2, "", tmpOgid,"","");
						setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", pabAccountNO, guaranteeFee,"提前还款部分帐户管理费", "", "2", operatetypeOld2, "", tmpOgid,"","");
					}
				}
				//转让补账
				double dTransferAmt = transferAmtMap.containsKey(PutoutNo) ? transferAmtMap.get(PutoutNo) : 0.0;
				// The pair is queued only when the amount is positive and the loan has a transfer
				// contract number. The credit side uses the loan's transfer account and takes the
				// transfer org as Tran_Org.
				if (dTransferAmt>0 && !"".equals(DataConvert.toString(tempLoanBalance.getTransferContractNo()))) {
					String transBankNo=tempLoanBalance.getTransferOrgID();
					setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "D", "B", pabAccountNO, dTransferAmt,"转让补账划款", "", "4", "", "", tmpOgid,"","");
					setIcsPS(ps, sTransSerialNo,accountDate, tempLoanBalance.getCurrency(), "C", "B", tempLoanBalance.getTransferBankAccountOut(), dTransferAmt,"转让补账划款", "", "4", "", "", transBankNo,"","");
				}
			}
			// 关闭
			selectContractRs.close();
			selectContractPs.close();

			System.out.println("需还款总额："+repayMoney);
			System.out.println("放款额度："+loanPutOut.getBusinessSum());
			
			// 放款额度与还款总额比较
			if(repayMoney > loanPutOut.getBusinessSum()){
				throw new Exception("放款金额无法全部还清原合同贷款余额和费用总额！");
			}

			// This check follows the amount check. With no loans, repayMoney is 0, so the first
			// check passes and this one fires.
			if (tempLoanBalance==null) {
				throw new Exception("未找到原合同的贷款记录信息！");
			}
						
			
			ps.executeBatch();
			rspo.close();
			pspo.close();
			ps.close();

			// The two totals are written onto every row of the serial. For example, stamp tax,
			// principal and one PAB fee give Entry_Num 2 and Entry_Num_Ics 4.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + sFcrNum + "',Entry_Num_Ics='" + sIcsNum
					+ "' where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();

			// Resetting the counters keeps a later call on this instance from continuing the
			// numbering.
			sFcrNum = 0;
			sIcsNum = 0;
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// The rollback undoes the delete and any rows written, and the original exception
			// reaches the caller.
			conn.rollback();
			sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * 增加entry_array表数据
	 */
	private void setFcrPS(PreparedStatement ps, String sTransSerialNo, String dueBillDate, String sCurrency, String sDorC, String sRedFlag,
			String sAccountNo, double sumMoney, String tranTypeName, String Purpose, String Belong_org, String Operate_team) throws Exception {
		// The counter is incremented before use, so PAB serials run 1..n. The SDB rows have their
		// own counter, so a PAB row and an SDB row of the same transaction can both carry serial
		// 1.
		sFcrNum++;
		ps.setString(1, sTransSerialNo);
		// Column 2 (tran_type) is fixed at "1" for every PAB row. Belong_org goes to Tran_Org, and
		// Operate_team goes to KH.
		ps.setString(2, "1");// tran_type
		ps.setString(3, dueBillDate);// tran_date
		ps.setString(4, sCurrency);// ccy
		ps.setString(5, sDorC);// Dr_Cr_Flag
		ps.setString(6, sRedFlag);// Red_Flag
		ps.setString(7, sAccountNo);// card_or_acct_no
		ps.setDouble(8, sumMoney);// Tran_Amt
		ps.setString(9, tranTypeName);// Remark1
		ps.setString(10, Purpose);// Remark2
		ps.setString(11, "");// Entry_Num

		ps.setInt(12, sFcrNum);// Entry_Serial_No
		ps.setString(13, Belong_org);// Tran_Org
		ps.setString(14, Operate_team);// KH
		// PAB rows always leave Tran_Type_Sdb, OtherRac and OtherName empty.
		ps.setString(15, "PAB");// BankFlag

		ps.setString(16, "");// Tran_Type_Sdb
		ps.setString(17, "");// OtherRac
		ps.setString(18, "");// OtherName

		ps.addBatch();
	}

	private void setIcsPS(PreparedStatement ps, String sTransSerialNo, String dueBillDate, String sCurrency, String sDorC, String sRedFlag,
			String sAccountNo, double sumMoney, String tranTypeName, String Purpose, String Tran_Type_Sdb, String TranOrg, String kh,
			String tranOrg1, String otherRac, String otherName) throws Exception {
		// Note the parameter mapping: TranOrg is written to the tran_type column, while tranOrg1
		// is written to Tran_Org.
		sIcsNum++;
		ps.setString(1, sTransSerialNo);
		ps.setString(2, TranOrg);// tran_type
		ps.setString(3, dueBillDate);// tran_date
		ps.setString(4, sCurrency);// ccy
		ps.setString(5, sDorC);// Dr_Cr_Flag
		ps.setString(6, sRedFlag);// Red_Flag
		ps.setString(7, sAccountNo);// card_or_acct_no
		ps.setDouble(8, sumMoney);// Tran_Amt
		ps.setString(9, tranTypeName);// Remark1
		ps.setString(10, Purpose);// Remark2
		ps.setString(11, "");// Entry_Num

		ps.setInt(12, sIcsNum);// Entry_Serial_No
		ps.setString(13, tranOrg1);// Tran_Org
		ps.setString(14, kh);// KH
		// Every row queued here gets BankFlag SDB, which separates it from the PAB rows that share
		// the same table and serial.
		ps.setString(15, "SDB");// BankFlag

		ps.setString(16, Tran_Type_Sdb);// Tran_Type_Sdb
		ps.setString(17, otherRac);// OtherRac
		ps.setString(18, otherName);// OtherName
		ps.addBatch();
	}

	/**
	 * 准备台账及信息切换
	 */
	@Override
	public void HandTransScheduler(LoanObject loan, Connection conn) throws Exception {

		// Everything runs on the caller's connection and nothing is committed here. AheadWriteAcc
		// must come first, because it fills transferAmtMap for the transfer rows.
		BusinessPutOut loanPutOut = (BusinessPutOut) loan;

		// 提前还贷补账处理
		AheadWriteAcc(loanPutOut, loanPutOut.getPutOutDate(), conn);

		// 补登正式台账
		new GetPutOutData().PutOutAccSelf(loanPutOut, conn);

		//归还本合同的业务费用台账
		new TransFareSW().FareRepayAcc(loanPutOut, "SWPutOutApply", conn);
	}

	/**
	 * 提前还款 (1)业务费用修改当期 (2)补账
	 **/
	private void AheadWriteAcc(BusinessPutOut loanPutOut, String accordDate, Connection conn) throws Exception {

		// The statement string matches the loan query in ReadyEntryData, so the loans settled here
		// are the ones charged in the entry rows.
		PreparedStatement selectContractPs = conn.prepareStatement("　select PutOutNo from Loan_Balance 　where ContractSerialNo = ? "
				+ "and LoanStatus in('0','1','4','5') ");
		selectContractPs.setString(1, loanPutOut.getRelaContract());
		
		// 获取原合同的担保费，更新当期
		PreparedStatement relaFarePs = conn
				.prepareStatement(" SELECT * FROM fare_detail fd,loanbalance_relative lr " 
							+ "  WHERE fd.putoutno = ? " 
						+ " AND fd.offflag = '0' "
							+ " AND fd.putoutno = lr.putoutno AND lr.feetype = '02'");

		ResultSet selectContractRs = selectContractPs.executeQuery();
		while (selectContractRs.next()) {
			// 获取台账对象
			LoanBalance tempLoanBalance = new LoanBalance();
			tempLoanBalance.SetLoanBalance(selectContractRs.getString("PutOutNo"), conn);

			tempLoanBalance.setTransSerialNo(loanPutOut.getTransSerialNo());

			// Each of the loan's unsettled fare rows with fee type 02 is rebuilt as a FareDetail
			// from PutOutNo and PayDate. It is then passed to the writer registered under
			// "ZHGLFHK".
			relaFarePs.setString(1, selectContractRs.getString("PutOutNo"));
			ResultSet rs = relaFarePs.executeQuery();
			while (rs.next()) {

				FareDetail tempFareDetail = FareDetail.createFareDetail(rs.getString("PutOutNo"), rs.getString("PayDate"), conn);

				TransactionScheduale.getIWriteAccount("ZHGLFHK").HandTransScheduler(tempFareDetail, conn);

			}
			rs.close();

			// 代还利息计算：逾期本金及欠息合计
			double inte = tempLoanBalance.getOverDueBalance() + tempLoanBalance.getPayInte() + tempLoanBalance.getPayInnerInte()
					+ tempLoanBalance.getPayOutInte() + tempLoanBalance.getPayInnerInteFine() + tempLoanBalance.getPayOutInteFine();

			tempLoanBalance.setAccountFlag("0");
			TransRepayLoan TRL = new TransRepayLoan();
			
			// The return value replaces TransferAmt, so the field holds only the current loan's
			// amount until it is stored in the map below.
			TransferAmt=TRL.RepayZRDKAcc(tempLoanBalance, inte, conn);

			// 剩余本金
			double repay_principle = tempLoanBalance.getNormalBalance();

			double shouldRepayInte = 0;
			// This uses the same interest rule as ReadyEntryData. It is given the putout date,
			// which matches ReadyEntryData's accountDate.
			if ("0".equals(tempLoanBalance.getLoanStatus())) {
				shouldRepayInte = tempLoanBalance.getPeriodInte();
			} else {
				shouldRepayInte = NumberTools
						.round(CalInterest.getInterest(tempLoanBalance, "0", tempLoanBalance.getNormalBalance(), accordDate), 2);
			}
			// 本息合计
			if (repay_principle + shouldRepayInte > 0) {// 存在应还
				String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
				// When the loan has a transfer contract number, HandAheadPayAccDQ settles
				// principal and interest, and its result is added to the loan's transfer amount.
				if (!"".equals(DataConvert.toString(tempLoanBalance.getTransferContractNo()))) {
					// 提前还款--转让补账
					TransferLoanPayAheadSecond aheadSecond = new TransferLoanPayAheadSecond();
					TransferAmt += aheadSecond.HandAheadPayAccDQ("2202", tempLoanBalance.getPutOutNo(), "", billNo,
							loanPutOut.getTransSerialNo(), repay_principle, shouldRepayInte, 0.0, 0, "10", "0", accordDate, conn);
				} else {
					new TransAheadPay();
					//还款明细
					HashMap<String, String> recordMap = new HashMap<>();
					recordMap.put("CORP", String.valueOf(repay_principle)); //本金
					recordMap.put("INTE", String.valueOf(shouldRepayInte));  //利息
					recordMap.put("POUNDAGE", "0"); //费用
					recordMap.put("AHEADFEE", "0"); //提前还款违约金
				}
			}

			// The amount is stored even when zero. ReadyEntryData queues transfer rows only for
			// positive amounts.
			transferAmtMap.put(tempLoanBalance.getPutOutNo(), TransferAmt);
			// 提前还款担保费扣收
			if (tempLoanBalance.getGuaranteeFee() > 0 || tempLoanBalance.getXYDFee() > 0) {
				PreparedStatement payments1 = conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");
				payments1.setString(1, tempLoanBalance.getPutOutNo());
				payments1.setString(2, tempLoanBalance.getNextPayDate());
				payments1.execute();
				payments1.close();

				PreparedStatement ps = conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
				ps.setString(1, tempLoanBalance.getPutOutNo());
				ps.setString(2, tempLoanBalance.getNextPayDate());
				ResultSet rs1 = ps.executeQuery();
				// Only the first fare row for that loan and pay date is read and updated.
				if (rs1.next()) {
					double paymoney = rs1.getDouble("PAYMONEY");
					double actualMoney = rs1.getDouble("ACTUALMONEY");
					payments1 = conn
							.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
					// When a row already exists for the next pay date, both amounts grow by
					// GuaranteeFee plus XYDFee. For example, PAYMONEY 50 and ACTUALMONEY 20 with a fee
					// of 30 become 80 and 50.
					payments1.setDouble(1, tempLoanBalance.getGuaranteeFee() + tempLoanBalance.getXYDFee() + paymoney);
					payments1.setDouble(2, tempLoanBalance.getGuaranteeFee() + tempLoanBalance.getXYDFee() + actualMoney);
					payments1.setString(3, tempLoanBalance.getPutOutNo());
					payments1.setString(4, tempLoanBalance.getNextPayDate());
					payments1.execute();
					payments1.close();

				} else {
					// A new row holds the fee as both the amount due and the amount paid, marked
					// OffFlag "1". For example, GuaranteeFee 30 and XYDFee 0 give 30 and 30.
					payments1 = conn.prepareStatement(" insert into FARE_DETAIL( "
							+ "  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY) "
							+ " values(?,?,?,?,?,?,?) ");
					payments1.setString(1, tempLoanBalance.getPutOutNo());// PutoutNo
					payments1.setString(2, tempLoanBalance.getNextPayDate());// PayDate
					payments1.setDouble(3, tempLoanBalance.getGuaranteeFee() + tempLoanBalance.getXYDFee());// PayMoney
					payments1.setDouble(4, tempLoanBalance.getGuaranteeFee() + tempLoanBalance.getXYDFee());// ActualMoney 实收金额
					payments1.setString(5, "1");// OffFlag --已计提 “0”--未计提
					payments1.setString(6, accordDate);// AccDate
					payments1.setString(7, tempLoanBalance.getCurrency());// Currency
					payments1.execute();
					payments1.close();
				}
				rs1.close();
				ps.close();
			}
		}
		selectContractRs.close();
		selectContractPs.close();
	}
	
	
	/**
	 * Builds the entry title: the fixed prefix, then at most the first six characters of the org
	 * ID, then as much of the customer name as fits a weighted width of 20. Null inputs count as
	 * empty.
	 */
	private String getMsg1(String belongOrg, String customerName) {
		if (belongOrg == null)
			belongOrg = "";
		if (customerName == null)
			customerName = "";
		String orgCode = "";
		String customerNameLocal = "";

		if (belongOrg.length() > 6) {
			orgCode = belongOrg.substring(0, 6);
		} else {
			orgCode = belongOrg;
		}
		String bringBackMsg = "平安" + orgCode;
		// 前缀长度，“平安”按4计
		int n = 4 + orgCode.length();

		customerNameLocal = customerName; 
		StringBuffer stringBuffer = new StringBuffer(bringBackMsg);
		int strLength = 0;
		for (int i = 0; i < customerNameLocal.length(); i++) {// 计算长度和拼接字符串同步，防止漏算
			char c = customerNameLocal.charAt(i);
			if (String.valueOf(c).matches("[^\\s^\\w]")) {// 空白、^、字母、数字、下划线算1，其余字符算2
				strLength += 2;
			} else {
				strLength += 1;
			}
			// The loop stops at the first character that would overflow, and later narrower
			// characters are not tried. For example, org "200580001" becomes "200580", n=10,
			// leaving a width of 10. Six double-width characters fit only five (2,4,6,8,10), while
			// "AB CD" fits whole.
			if (strLength > 20 - n) {
				break;
			} else {
				stringBuffer.append(c);
			}
		}

		return stringBuffer.toString();
	}
}
