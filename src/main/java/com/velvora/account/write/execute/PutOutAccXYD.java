/*
 * Posts the accounting entries for a loan disbursement whose funds pay off the still-open loans of
 * the contract linked as NrelativeContractNo, and runs the matching loan-side work. ReadyEntryData
 * rewrites the ENTRY_ARRAY_400 rows of one transaction serial on its own connection. It posts
 * stamp tax, disbursement, fees and PutOut_Account transfers, then each open old loan's payoff,
 * unpaid fares, fee and transfer entries, and rejects everything when the old loans need more than
 * the business sum. HandTransScheduler works on the caller's connection and runs AheadWriteAcc for
 * the old loans before disbursement and fee collection. setFcrPS and setIcsPS number the batched
 * rows through two instance counters, and transfer entries depend on transferAmtMap, which only
 * AheadWriteAcc fills on the same instance.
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
 * 放款交易账务：放款并以放款资金结清原合同的贷款及费用
 */
public class PutOutAccXYD extends WriteAccount{
	/**
	 * Incremented by each setFcrPS call and written as that row's Entry_Serial_No. ReadyEntryData
	 * zeroes it before and after posting, so PAB rows of one serial are numbered 1, 2, 3 and so
	 * on, and the final count goes into Entry_Num.
	 */
	private int sFcrNum = 0;	//主机交换条数
	/**
	 * Same role as sFcrNum for setIcsPS rows; its final value goes into Entry_Num_Ics. The two
	 * counters run independently, so an FCR row and an ICS row of one serial can share an
	 * Entry_Serial_No.
	 */
	private int sIcsNum = 0; 	//ICS交换笔数
	double sAheadSum = 0.0;
	String dNormalbalance="";
	/**
	 * Both loops overwrite this and dNormalbalance with the current old loan's row; sPutOutNo is
	 * the key under which AheadWriteAcc stores, and ReadyEntryData later reads, the loan's
	 * transfer amount.
	 */
	String sPutOutNo ="";
	/**
	 * Written only by AheadWriteAcc, which records each loan's amount in transferAmtMap for
	 * ReadyEntryData on the same instance. Each loan there overwrites it (and the transfer path
	 * adds to it), so it holds the last loan's transfer amount. If ReadyEntryData runs first on a
	 * fresh instance, the map is empty and no transfer entries are posted.
	 */
	private double TransferAmt = 0.0;
	/**
	 * Maps an old loan's PutOutNo to the transfer amount AheadWriteAcc worked out for it;
	 * ReadyEntryData treats a missing key as 0.0 and then posts no transfer entries for that loan.
	 */
	private HashMap<String, Double> transferAmtMap = new HashMap<String, Double>();
	public PutOutAccXYD() {
	}
	/**
	 * Runs on its own Transaction from StringTools.getSqlca rather than a caller's connection: it
	 * commits and disconnects on success, and on any exception it rolls back, disconnects and
	 * rethrows, so the delete and all inserts succeed or fail together.
	 */
	public void ReadyEntryData(LoanObject obj) throws Exception {
		BusinessPutOut putout = (BusinessPutOut) obj;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		
		String sSeqNo = putout.getTransSerialNo();//获取交易流水
		String sCustomerID = putout.getCustomerID();//获取客户ID
		String sTranDate = putout.getPutOutDate();
		String sCurrency = putout.getCurrency();//币种
		String sPutOutAccountNo = putout.getDeDuctAccNo();  //发放账号

		PreparedStatement ps = null;
		PreparedStatement ps_Init = null;
		PreparedStatement ps_Account = null;
		PreparedStatement ps_AccountInfo = null;
		String sAccountInfoSql = "";
		String sInitSql = "";
		String sSql = "";
		ResultSet rs = null;

		AcctFeeInfo fee = new AcctFeeInfo();
		
		try {
			String sFirOrgID = putout.getOperateOrgID();//经办机构ID
			// Operating org's account for subject 4040203; it is debited for the disbursement and
			// credited with fee income below.
			String s4040203BankAccNo = OrgInfoConfig.getAccountNo(sFirOrgID, "4040203", putout.getCurrency(), "10");
			//删除重复数据----先删除流水中的数据，再重新插,
			sInitSql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";

			// Deleting the serial's earlier rows first lets a rerun replace its entries instead of
			// adding duplicates; the delete is only committed together with the new rows.
			ps_Init = conn.prepareStatement(sInitSql);
			ps_Init.setString(1, sSeqNo);
			ps_Init.execute();
			ps_Init.close();
			
			//账户信息表
			sAccountInfoSql = " insert into ENTRY_ARRAY_400(  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Org,KH,BankFlag,Tran_Type_Sdb,OtherRac,OtherName)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// One insert statement is shared by setFcrPS and setIcsPS; rows are only batched here
			// and sent at executeBatch, after the total and existence checks, so a failed check
			// writes nothing.
			ps_AccountInfo = conn.prepareStatement(sAccountInfoSql);
			// Restart numbering at 1 in case an earlier call on this instance failed before
			// resetting.
			sFcrNum = 0;
			sIcsNum = 0;
			//0.代扣印花税（借客户存款，贷中间业务收入——贷款结算保证金）
			if(putout.getStampTax() > 0){
				String s265103041InAccountNo = OrgInfoConfig.getAccountNo(sFirOrgID, "265103041", putout.getCurrency(), "80");//贷款结算保证金
				setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, sCurrency, "D", "B", sPutOutAccountNo, putout.getStampTax(), "代扣印花税", "RCPM07", "","");//借客户存款及其他
				setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, sCurrency, "C", "B", s265103041InAccountNo, putout.getStampTax(), "代扣印花税", "RCPM07", "","");//贷款结算保证金
			}
			
			//1.扣减客户账户的全部放款金额
			if((putout.getBusinessType().equals("1110020") || putout.getBusinessType().equals("1110060"))
					&& OrgInfoConfig.getBelongOrgID(putout.getOperateOrgID()).equals("200650")){
				putout.getPayNoticeNo();
			}
			
			// Disbursement pair for the full business sum: debit the org's 4040203 account, credit
			// the customer's deduct account, which the later pairs debit again.
			setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, sCurrency, "D", "B", s4040203BankAccNo, putout.getBusinessSum(), "贷款", "RCPM02", "","");
			setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, sCurrency, "C", "B", sPutOutAccountNo, putout.getBusinessSum(), "贷款", "RCPM02", "","");
			
			//2.扣减客户账户的费用
			PreparedStatement psFee = null;
			ResultSet rsFee = null;
			// Fee rows attached to this putout with objectType SWPutOutApply; each amount comes
			// from CalFeeBalance on the fee serial and the business sum, and only positive amounts
			// are posted.
			psFee = conn.prepareStatement(" select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from Acct_Fee_Info "+
					" where objectNo = ? and objectType = 'SWPutOutApply' ");
			psFee.setString(1, putout.getSerialNo());
			rsFee = psFee.executeQuery();
			while(rsFee.next()){
				String sFeeSerialNo = DataConvert.toString(rsFee.getString("SerialNo"));  
				DataConvert.toString(rsFee.getString("FeeAccountNo"));
				String sFeeTypeName = DataConvert.toString(rsFee.getString("FeeTypeName"));
				double dFeeAmt = fee.CalFeeBalance(sFeeSerialNo,putout.getBusinessSum(),conn);
				if( dFeeAmt > 0 ){
					setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, sCurrency, "D", "B", sPutOutAccountNo, dFeeAmt, "收取"+sFeeTypeName, "RCPM03", "","");//借客户存款及其他
					setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, sCurrency, "C", "B", s4040203BankAccNo, dFeeAmt, "收取"+sFeeTypeName, "RCPM03", "","");//中间业务收入
				}
			}
			rsFee.close();
			psFee.close();
			
			//3.代扣保证金 或 代扣保费总额
			//添加PutOut_Account数据保证金数据
			PreparedStatement puaPs = null;
			// Transfer rows for this putout; a row posts only when AccountInFlag and
			// AccountOutFlag are both "1", and types other than 02, 03 and 20 post nothing.
			puaPs = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			puaPs.setString(1, putout.getSerialNo());
			ResultSet puaRs = puaPs.executeQuery();
			while(puaRs.next()){
				String paAccountType = puaRs.getString("AccountType");
				System.out.println("paAccountType========"+paAccountType);
				String paCurrency = puaRs.getString("Currency");
				
				String paAccountInNo = puaRs.getString("AccountInNo");//划入账号
				String paAccountOutNo = puaRs.getString("AccountOutNo");//划出账号
				double paSum = puaRs.getDouble("Sum");
				String sAccountInFlag = DataConvert.toString(puaRs.getString("AccountInFlag"));
				String sAccountOutFlag = DataConvert.toString(puaRs.getString("AccountOutFlag"));
				String psSeqNo = DataConvert.toString(puaRs.getString("SerialNo"));
				if(sAccountInFlag.equals("1") && sAccountOutFlag.equals("1")){
					if(paAccountType.equals("02")){//保证金
						setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "D", "B", paAccountOutNo, paSum, "保证金划转", "RCPM08", "","");//借客户存款及其他
						setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "C", "B", paAccountInNo, paSum, "保证金划转", "RCPM08", "","");//保证金
					}
					if(paAccountType.equals("03")){//保费
						String otherName = getMsg1(putout.getOperateOrgID(),putout.getCustomerName());
						// A premium row whose serial starts with "KH" is posted with sKH "Y";
						// otherwise sKH stays empty, with the same accounts and amount.
						if(psSeqNo.startsWith("KH")){//客户传来的账户
							setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "D", "B", paAccountOutNo, paSum, otherName, "RCPM11", "","Y");//借：取划出账号
							setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "C", "B", paAccountInNo, paSum, otherName, "RCPM11", "","Y");
						}else{
							setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "D", "B", paAccountOutNo, paSum, otherName, "RCPM11", "","");//借：取划出账号
							setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "C", "B", paAccountInNo, paSum, otherName, "RCPM11", "","");
						}
						
					}
					// Type 20 posts two pairs for one amount: a PAB pair from the out account to
					// the org's 0000012 account, and an SDB pair from the 0000013 account to the
					// 0000071 account, with the out account and customer name as counterparty.
					if(paAccountType.equals("20")){
						String otherName = getMsg1(putout.getOperateOrgID(),putout.getCustomerName());
						String sDHJXZCNo = OrgInfoConfig.getAccountNo(sFirOrgID, "0000071", putout.getCurrency(), "71");//存款利息支出
						String s1DHBZJNo = OrgInfoConfig.getGjjNo(sFirOrgID, "0000012", putout.getCurrency(), "12");
						String s1BCJBZJNo = OrgInfoConfig.getGjjNo(sFirOrgID, "0000013", putout.getCurrency(), "13");
						setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "D", "B", paAccountOutNo, paSum, otherName, "RCPM11", "","");//借：取划出账号
						setFcrPS(ps_AccountInfo,sSeqNo, sTranDate, paCurrency, "C", "B", s1DHBZJNo, paSum, otherName, "RCPM11", "","");
							
						setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, paCurrency, "D", "B", s1BCJBZJNo, paSum, otherName, "", "4","","", sFirOrgID,paAccountOutNo,putout.getCustomerName());
						setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, paCurrency, "C", "B", sDHJXZCNo, paSum, otherName, "", "4","","", sFirOrgID,paAccountOutNo,putout.getCustomerName());
					}
				}
			}
			
			// Sum over all open old loans of payoff, unpaid fares and the fee chosen per loan;
			// stamp tax, new-loan fees and PutOut_Account transfers are not included in it.
			double dTotalSum1 = 0.0; //需还款总额
			double feeSum = 0.0;	 
			// Stays null when the query finds no open old loan, which the check after the loop
			// turns into an exception.
			LoanBalance putoutLoanBalance = null;
			// Open loans (FINISHDATE null) of the contract named by this contract's
			// NrelativeContractNo; the scalar subquery must yield at most one contract number.
			sSql = " select lb.PutOutNo,lb.normalbalance from loan_balance lb where lb.contractserialno= ( select NrelativeContractNo  From business_contract bc where bc.serialno=?) and lb.FINISHDATE is null ";
			System.out.println("sSql=="+sSql);
			ps = conn.prepareStatement(sSql);
			ps.setString(1, putout.getContractSerialNo());
			// Unpaid fare total (PayMoney minus ActualMoney) over rows with offflag '0' that also
			// appear in loanbalance_relative; nvl makes the aggregate return one row with 0 when
			// nothing matches.
			ps_Account = conn.prepareStatement(" SELECT nvl(SUM(PayMoney-ActualMoney),0) as FareSum FROM fare_detail fd,loanbalance_relative lr "+
					  "  WHERE fd.putoutno = ? "+
					  "  AND fd.offflag = '0' "+
					  "  AND fd.putoutno = lr.putoutno ");
			
			rs = ps.executeQuery();
			while (rs.next()) {

				String sOldPutOutNo = rs.getString("PutOutNo");//原借据号
						
				LoanBalance loanBalance = new LoanBalance();
				putoutLoanBalance = loanBalance;
				loanBalance.SetLoanBalance(sOldPutOutNo, conn);
				
				sPutOutNo = DataConvert.toString(rs.getString("PutOutNo"));
				dNormalbalance = DataConvert.toString(rs.getString("normalbalance"));
				
				ps_Account.setString(1,sOldPutOutNo);
				ResultSet rs_Account = ps_Account.executeQuery();
				// The aggregate returns a single row, so feeSum is set fresh for each old loan
				// rather than carried over.
				while(rs_Account.next()){
					feeSum = rs_Account.getDouble("FareSum");
				}
				rs_Account.close();
				
				// Looked up with a fixed org ID rather than the loan's org; credited by the SDB
				// pairs for business type 1150060 below.
				String s1XXYDFRJNo = OrgInfoConfig.getGjjNo("200580001", "1150060", loanBalance.getCurrency(), "55");
				
				//还款金额
				double dPutOutSum = 0.0;
				
				// Return type "11": when the maturity date is not earlier than the transaction
				// date (string compare, so both need the same date format), AccordInteBase/10000
				// is added to the balances; e.g. 1,500,000 adds 150.00. Past maturity only the
				// balances are summed.
				if( loanBalance.getMainReturnType().equals("11") ){//一次性还款
					if(loanBalance.getMaturityDate().compareTo(sTranDate) > -1){//提前还款
							dPutOutSum = NumberTools.round(loanBalance.getAccordInteBase()/10000 + loanBalance.getNormalBalance()
									+ loanBalance.getOverDueBalance() + loanBalance.getPayInte()
									+ loanBalance.getPayInnerInte() + loanBalance.getPayOutInte()
									+ loanBalance.getPayInnerInteFine() + loanBalance.getPayOutInteFine(), 2);
					}else{
						dPutOutSum = NumberTools.round(loanBalance.getNormalBalance()
                                + loanBalance.getOverDueBalance() + loanBalance.getPayInte()
                                + loanBalance.getPayInnerInte() + loanBalance.getPayOutInte()
                                + loanBalance.getPayInnerInteFine() + loanBalance.getPayOutInteFine(), 2);
					}
				}else{//正常还款
					// Other return types: interest is PeriodInte while LoanStatus is "0",
					// otherwise CalInterest on the normal balance up to the transaction date,
					// rounded to 2 places; AheadWriteAcc uses the same rule.
					double InstAmount  = 0.0;
					if("0".equals(loanBalance.getLoanStatus())){// 未再次起息
						InstAmount = loanBalance.getPeriodInte();
					}else{// 已再次起息
						InstAmount = CalInterest.getInterest(loanBalance,"0",loanBalance.getNormalBalance(), sTranDate);
						InstAmount = NumberTools.round(InstAmount, 2);
					}

					dPutOutSum = NumberTools.round(InstAmount+loanBalance.getNormalBalance()
																		+loanBalance.getOverDueBalance()
																		+loanBalance.getPayInte()
																		+loanBalance.getPayInnerInte()
																		+loanBalance.getPayOutInte()
																		+loanBalance.getPayInnerInteFine()
																		+loanBalance.getPayOutInteFine(), 2);
					System.out.println("还款本金利息额：==" + InstAmount);
				}
				
				System.out.println("利息费用总计：==" + dPutOutSum);
				//其中必须包括费用总额
				double dRepaySum = dPutOutSum+feeSum;
				
				//其中必须包括保费，无保费时取账号管理费
				double dFeeAmt;
				// The guarantee fee wins when positive; otherwise the XYD fee is used, which may
				// be 0.
				if( loanBalance.getGuaranteeFee() > 0){
					dFeeAmt = loanBalance.getGuaranteeFee();
				}else{
					dFeeAmt = loanBalance.getXYDFee();
				}
				// Example: payoff 10,000.50, unpaid fares 20.00 and guarantee fee 30.00 add
				// 10,050.50 to the total.
				dTotalSum1 += dRepaySum + dFeeAmt;  //需还款总额 = 需还款总额 + 当前还款总额
				
				String sOrgID = loanBalance.getOrgID();
				String s4040203InAccountNo = OrgInfoConfig.getAccountNo(sOrgID, "4040203", loanBalance.getCurrency(), "10");
				String s0000011BZJNo = OrgInfoConfig.getAccountNo(sOrgID, "0000011", loanBalance.getCurrency(), "11");//保证金内部账号
				String s1XXYDGJJNo = OrgInfoConfig.getGjjNo(sOrgID, "0000012", putout.getCurrency(), "12");//保证金内部账号(公积金)
				String s1BCJBZJNo = OrgInfoConfig.getGjjNo(sOrgID, "0000013", putout.getCurrency(), "13");//保证金内部账号(补偿金)
				String sTranOrgID = loanBalance.getOrgID();
				
				//旧合同还款
				setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, sCurrency, "D", "B", sPutOutAccountNo, dPutOutSum, "旧合同还款", "RCPM03", sTranOrgID, "");
				setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, sCurrency, "C", "B", s4040203InAccountNo, dPutOutSum, "旧合同还款", "RCPM03", sTranOrgID, "");
				
				//未收费用
				if("1150060".equals(loanBalance.getBusinessType())){
					if(feeSum > 0){
						setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "D", "B", sPutOutAccountNo, feeSum, "保费收取", "RCPM03", sTranOrgID, "");
						setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "C", "B", s1XXYDGJJNo, feeSum, "保费收取", "RCPM03", sTranOrgID, "");
						setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "D", "B", s1BCJBZJNo, feeSum, "保费收取", "", "4", "", "", sTranOrgID, sPutOutAccountNo, loanBalance.getCustomerName());
						setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "C", "B", s1XXYDFRJNo, feeSum, "保费收取", "", "4", "", "", sTranOrgID, sPutOutAccountNo, loanBalance.getCustomerName());
					}
				}else if("1140100".equals(loanBalance.getBusinessType()) && feeSum > 0){
					setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, sCurrency, "D", "B", sPutOutAccountNo, feeSum, "账号管理费收取", "RCPM03", sTranOrgID, "");
					setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, sCurrency, "C", "B", s4040203InAccountNo, feeSum, "账户管理费收取", "RCPM03", sTranOrgID, "");
				}
				
				// Uses the same branch as the dFeeAmt choice: a guarantee fee follows the 1150060
				// accounts, an XYD fee the 4040203 account, and with both at 0 nothing is posted.
				if(loanBalance.getGuaranteeFee() > 0){
					setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(),"D", "B", sPutOutAccountNo, dFeeAmt, "提前还款部分保费收取", "RCPM03", sTranOrgID, "");//借：客户存款
					setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(),"C", "B", s1XXYDGJJNo, dFeeAmt, "提前还款部分保费收取", "RCPM03", sTranOrgID, "");
					setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "D", "B", s1BCJBZJNo, dFeeAmt, "提前还款部分保费收取", "", "4", "", "", sTranOrgID, sPutOutAccountNo, loanBalance.getCustomerName());
					setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "C", "B", s1XXYDFRJNo, dFeeAmt, "提前还款部分保费收取", "", "4", "", "", sTranOrgID, sPutOutAccountNo, loanBalance.getCustomerName());
				}else if(loanBalance.getXYDFee()>0){
					setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, sCurrency,"D", "B", sPutOutAccountNo, dFeeAmt, "提前还款部分账号管理费" , "RCPM03", sTranOrgID, "");//借：客户存款
					setFcrPS(ps_AccountInfo, sSeqNo, sTranDate, sCurrency,"C", "B", s4040203InAccountNo, dFeeAmt, "提前还款部分帐户管理费", "RCPM03", sTranOrgID, "");
				}
				
				//转让处理
				double dTransferAmt = transferAmtMap.containsKey(sPutOutNo) ? transferAmtMap.get(sPutOutNo) : 0.0;
				if(dTransferAmt > 0 && !"".equals(DataConvert.toString(loanBalance.getTransferContractNo()))){
					String sTransferOrgID = loanBalance.getTransferOrgID();
					setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "D", "B", s0000011BZJNo, dTransferAmt, "转让补账划款", "", "4","","", sTranOrgID, "", "");//划款处理
					setIcsPS(ps_AccountInfo, sSeqNo, sTranDate, loanBalance.getCurrency(), "C", "B", loanBalance.getTransferBankAccountOut(), dTransferAmt, "转让补账划款", "", "4","","", sTransferOrgID, "", "");//划款处理
				}
				
			}
			
			rs.close();
			ps.close();
			
			System.out.println("需还款总额："+dTotalSum1);
			System.out.println("放款额度："+putout.getBusinessSum());
			// Example: a business sum of 50,000 with old loans needing 50,000.01 throws here, and
			// the catch rolls back the earlier delete too.
			if(dTotalSum1>putout.getBusinessSum())throw new Exception("放款金额无法全部还清原合同贷款余额和费用总额！");
			if(putoutLoanBalance == null )  throw new Exception("未找到原合同的贷款记录信息！");
			
			// Sends every batched row at once; the counters now hold the final row counts.
			ps_AccountInfo.executeBatch();//账户信息表
			puaRs.close();
			puaPs.close();
			ps_AccountInfo.close();
			
			// Stamps every row of the serial with both final counts; e.g. 6 PAB and 4 SDB rows all
			// get Entry_Num '6' and Entry_Num_Ics '4'.
			PreparedStatement psUpdate = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
			psUpdate.setString(1, sSeqNo);
			psUpdate.execute();
			psUpdate.close();
			sFcrNum = 0;
			sIcsNum = 0;//条数归零
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// The catch only rolls back this method's own connection; work done by AheadWriteAcc
			// on another connection is not affected.
			conn.rollback();
			sqlca.disConnect();
			throw e;
		}
	}
	/**
	 * Adds an SDB row: tran_type comes from sTranType (callers pass ""), Tran_Type_Sdb from
	 * sTranTypeSdb (callers pass "4"), and Entry_Serial_No from sIcsNum after it is incremented,
	 * with counterparty account and name.
	 */
	private void setIcsPS(PreparedStatement ps, String sSeqNo,
			String sTranDate, String sCurrency, String sDrCrFlag,
			String sRedFlag, String sCardOrAcctNo, double dTranAmt,
			String sRemark1, String sRemark2, String sTranTypeSdb, String sTranType,String sKH,
			String sTranOrg, String otherRac, String otherName)
			throws Exception {
		
		this.sIcsNum++;
		ps.setString(1, sSeqNo);//流水
		ps.setString(2, sTranType);//交易类型
		ps.setString(3, sTranDate);//交易日期
		ps.setString(4, sCurrency);//币种
		ps.setString(5, sDrCrFlag);//借贷标志
		ps.setString(6, sRedFlag);//红蓝票标志
		ps.setString(7, sCardOrAcctNo);//账号
		ps.setDouble(8, dTranAmt);//交易金额
		ps.setString(9, sRemark1);//摘要
		ps.setString(10, sRemark2);//备注
		ps.setString(11, "");
		ps.setInt(12, sIcsNum);//内部分账户交易流水自增
		ps.setString(13, sTranOrg);//交易机构
		ps.setString(14, sKH);//客户号
		ps.setString(15, "SDB");//银行标志
		ps.setString(16, sTranTypeSdb);
		ps.setString(17, otherRac);//对方账号
		ps.setString(18, otherName);//对方户名
		ps.addBatch();
	}
	/**
	 * Adds a PAB row with tran_type "1" and Entry_Serial_No from sFcrNum after it is incremented;
	 * Tran_Type_Sdb, OtherRac and OtherName are left empty.
	 */
	private void setFcrPS(PreparedStatement ps, String sSeqNo, String sTranDate,
			String sCurrency, String sDrCrFlag, String sRedFlag,
			String sCardOrAcctNo, double dTranAmt, String sRemark1,
			String sRemark2, String sTranOrg,String sKH) throws Exception {

		this.sFcrNum++;
		ps.setString(1, sSeqNo);//流水
		ps.setString(2, "1");//交易类型
		ps.setString(3, sTranDate);//交易日期
		ps.setString(4, sCurrency);//币种
		ps.setString(5, sDrCrFlag);//借贷标志
		ps.setString(6, sRedFlag);//红蓝票标志
		ps.setString(7, sCardOrAcctNo);//账号
		ps.setDouble(8, dTranAmt);//交易金额
		ps.setString(9, sRemark1);//摘要
		ps.setString(10, sRemark2);//备注
		ps.setString(11, "");
		ps.setInt(12, sFcrNum);//分录序号自增
		ps.setString(13, sTranOrg);//交易机构
		ps.setString(14, sKH);//客户号
		ps.setString(15, "PAB");//银行标志
		ps.setString(16, "");
		ps.setString(17, "");
		ps.setString(18, "");
		ps.addBatch();
	}
	
	/**
	 * Order matters: AheadWriteAcc settles the old loans and fills transferAmtMap before
	 * disbursement and fee collection, all on the caller's connection, which this method never
	 * commits.
	 */
	public void HandTransScheduler(LoanObject obj,Connection conn) throws Exception{
		 BusinessPutOut putout = (BusinessPutOut)obj;
		 //提前还款处理
		 this.AheadWriteAcc(putout,putout.getPutOutDate(),conn);
		 //放款
		 new GetPutOutData().PutOutAccSelf(putout, conn);
		 //费用扣收
		 new TransFareSW().FareRepayAcc(putout,"SWPutOutApply",conn);
		 
	}
	/**
	 * For each open old loan of the linked contract: dispatch unpaid fares, repay the transfer
	 * portion, repay the remaining principal and interest early, record the loan's transfer
	 * amount, and add any guarantee or XYD fee to FARE_DETAIL for the next pay date.
	 */
	private void AheadWriteAcc(BusinessPutOut putout,String sActualPutOutDate,Connection conn) throws Exception{
		PreparedStatement ps_Init = null;
	    ResultSet rs = null;
		ps_Init = conn.prepareStatement(" select lb.PutOutNo,lb.normalbalance from loan_balance lb where lb.contractserialno= ( select NrelativeContractNo  From business_contract bc where bc.serialno=?) and lb.FINISHDATE is null ");
		ps_Init.setString(1, putout.getContractSerialNo());

		// Same unpaid-fare filter as ReadyEntryData uses, but fetching whole rows so each can be
		// dispatched on its own.
		PreparedStatement psFee = conn.prepareStatement(" SELECT * FROM fare_detail fd,loanbalance_relative lr "+
				  							"  WHERE fd.putoutno = ? "+
				  							"  AND fd.offflag = '0' "+
				  							"  AND fd.putoutno = lr.putoutno ");
		rs = ps_Init.executeQuery();
		while (rs.next()) {
			
			LoanBalance loanBalance = new LoanBalance();
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			loanBalance.setTransSerialNo(putout.getTransSerialNo());
			
			sPutOutNo = DataConvert.toString(rs.getString("PutOutNo"));
			dNormalbalance = DataConvert.toString(rs.getString("normalbalance"));
			
			String sSerialNo = "";
			
			psFee.setString(1, rs.getString("PutOutNo"));//原合同借据号
			ResultSet rsFee = psFee.executeQuery();
			while(rsFee.next()){
				// Each unpaid fare is rebuilt from its PutOutNo and PayDate and passed to the
				// handler registered under "XXBFHK" for business type 1150060, or under "ZHGLFHK"
				// for any other type.
				FareDetail	fareDetail = FareDetail.createFareDetail(rsFee.getString("PutOutNo"), rsFee.getString("PayDate"), conn);
				//费用扣收
				if("1150060".equals(loanBalance.getBusinessType()))
				TransactionScheduale.getIWriteAccount("XXBFHK").HandTransScheduler(fareDetail, conn);
				else
				TransactionScheduale.getIWriteAccount("ZHGLFHK").HandTransScheduler(fareDetail, conn);
			}
			rsFee.close();
	
			double dPutOutSum = 0.0; //逾期本金、欠息及罚息合计
			
			// Overdue principal plus owed interest and fines, without normal principal; it is
			// passed to RepayZRDKAcc, whose result starts this loan's TransferAmt afresh.
			dPutOutSum = loanBalance.getOverDueBalance() + loanBalance.getPayInte()
							+ loanBalance.getPayInnerInte() + loanBalance.getPayOutInte()
							+ loanBalance.getPayInnerInteFine() + loanBalance.getPayOutInteFine();
							
			loanBalance.setAccountFlag("0");
			//转让处理
			TransferAmt = new TransRepayLoan().RepayZRDKAcc(loanBalance, dPutOutSum,conn);
			//普通本金
			double dInstCorp = loanBalance.getNormalBalance();
			//应还利息
			double dInstAmount= 0.0;
			
			// Same interest rule as ReadyEntryData, fed by the putout date from
			// HandTransScheduler, so both compute the same amount for a given loan and date.
			if("0".equals(loanBalance.getLoanStatus())){// 未再次起息
				dInstAmount = loanBalance.getPeriodInte();
			}else{// 已再次起息
				dInstAmount = CalInterest.getInterest(loanBalance,"0",loanBalance.getNormalBalance(), sActualPutOutDate);
				dInstAmount = NumberTools.round(dInstAmount, 2);
			}
			
			StringTools.getSqlca();
			// Early repayment runs only when principal plus interest is positive and draws a new
			// Back_Bill serial; for a loan with a transfer contract, HandAheadPayAccDQ's result is
			// added to TransferAmt.
			if((dInstCorp+dInstAmount)>0)
			{
				//提前还款
				sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
				if(!"".equals(DataConvert.toString(loanBalance.getTransferContractNo()))){//转让处理
					TransferLoanPayAheadSecond tLoanPay = new TransferLoanPayAheadSecond();
					TransferAmt+= tLoanPay.HandAheadPayAccDQ("2202", loanBalance.getPutOutNo(), "", sSerialNo, putout.getTransSerialNo(), dInstCorp, dInstAmount,0.0,0, "10", "0", sActualPutOutDate, conn);
				}else{
					TransAheadPay dbf = new TransAheadPay();
					HashMap<String, String> amtMap = new HashMap<String, String>();
					amtMap.put("CORP", String.valueOf(dInstCorp));
					amtMap.put("INTE", String.valueOf(dInstAmount));
					amtMap.put("POUNDAGE", "0");
					amtMap.put("AHEADFEE", "0");
					amtMap.put("AHEADFEE", "0");
				}
				
				
			}	
			// Written for every loan, including 0.0, so ReadyEntryData finds each PutOutNo it
			// queries.
			transferAmtMap.put(sPutOutNo, TransferAmt);
			// Adds the guarantee and XYD fees to FARE_DETAIL at the loan's next pay date: an
			// existing row has both amounts raised by their sum, else a row is inserted with that
			// sum as both amounts.
			if(loanBalance.getGuaranteeFee() > 0  ||
				loanBalance.getXYDFee() > 0 ){//保费处理
				String sql = "";
					sql = " update FARE_DETAIL set PAYDATE = PAYDATE where " +
							" PUTOUTNO = ? and PAYDATE = ? " +
							" ";
					
					PreparedStatement ps = conn.prepareStatement(sql);
					ps.setString(1, loanBalance.getPutOutNo());
					ps.setString(2, loanBalance.getNextPayDate());
					ps.execute();
					ps.close();
					
					
					//更新（没有记录就插，有就更新）
					ps = conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
					ps.setString(1, loanBalance.getPutOutNo());
					ps.setString(2, loanBalance.getNextPayDate());
					ResultSet rsPay = ps.executeQuery();
					if(rsPay.next()){
						double dPAYMONEY = rsPay.getDouble("PAYMONEY");
						double dACTUALMONEY = rsPay.getDouble("ACTUALMONEY");
						
						PreparedStatement ps2 = conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where " +
								" PUTOUTNO = ? and PAYDATE = ? " +
								"");
						// For an existing row, both amounts increase by the guarantee fee plus the management fee.
						ps2.setDouble(1, loanBalance.getGuaranteeFee()+loanBalance.getXYDFee()+dPAYMONEY);
						ps2.setDouble(2, loanBalance.getGuaranteeFee()+loanBalance.getXYDFee()+dACTUALMONEY);
						ps2.setString(3, loanBalance.getPutOutNo());
						ps2.setString(4, loanBalance.getNextPayDate());
						ps2.execute();
						ps2.close();
					}else {
						//插入
						PreparedStatement ps2 = conn.prepareStatement(" insert into FARE_DETAIL(  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY)  values(?,?,?,?,?,?,?) ");
						ps2.setString(1, loanBalance.getPutOutNo());
						ps2.setString(2, loanBalance.getNextPayDate());
						ps2.setDouble(3, (loanBalance.getGuaranteeFee()+loanBalance.getXYDFee()));
						ps2.setDouble(4, (loanBalance.getGuaranteeFee()+loanBalance.getXYDFee()));
						ps2.setString(5, "1");
						ps2.setString(6, sActualPutOutDate);
						ps2.setString(7, loanBalance.getCurrency());
						ps2.execute();
						ps2.close();
						
					}
				rsPay.close();
				ps.close();
				
			}	
		}
		rs.close();
		ps_Init.close();
	
		
	}
	
	/**
	 * Builds the premium summary: "平安", up to the first six characters of areaCode, then as much
	 * of customerName as fits the width; null inputs act as empty strings.
	 */
	private String getMsg1(String areaCode, String customerName) {
		if (areaCode == null)
			areaCode = "";
		if (customerName == null)
			customerName = "";
		// 摘要为“平安”+机构号前6位+客户名称，共20个字符宽度，非单词字符按2个计
		String msg1 = "";
		String msg2 = "";

		String areaCode1 = areaCode.length() > 6 ? areaCode.substring(0, 6)
				: areaCode;
		msg1 = "平安" + areaCode1;
		// The two-character prefix counts as width 4, so the name budget is 20 - len. Example:
		// areaCode "2006501234" becomes "200650", len is 10, and the name gets width 10.
		int len = 4 + areaCode1.length(), length = 0;
		msg2 = customerName;
		StringBuffer result = new StringBuffer(msg1);
		for (int i = 0; i < msg2.length(); i++) {
			char x = msg2.charAt(i);
			// A character outside the class (not whitespace, not '^', not an ASCII word
			// character), such as a Chinese character or punctuation, counts 2; anything else
			// counts 1.
			String regex = "[^\\s^\\w]";// ^\s包括\t\n
			if (String.valueOf(x).matches(regex)) {
				length = length + 2;
			} else {
				length = length + 1;
			}
			// The character that would go over budget is dropped along with everything after it:
			// with budget 10, five Chinese characters (width 10) are kept and a sixth (width 12)
			// stops the loop.
			if (length > 20 - len) {
				break;
			}
			result.append(x);
		}
		return result.toString();
	}
}
