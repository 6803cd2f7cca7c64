/*
 * Posts fee repayments to the ledger. accountFareRepayAcc marks matching fare detail rows as paid,
 * then calls LedgerDeal. LedgerDeal builds an input map for transaction "8001", passes it with the
 * loan balance to the inherited LedgerDeal overload, and runs the detail and general ledger
 * batches. XYDFareRepayAcc and XYDLedgerDeal post a caller-given amount and fee type the same way
 * without touching Fare_Detail, and they take serial numbers from the SEQ_CLEAN sequence.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

//收费还款记账
public class AccountFareRepayAcc extends TransProvider {

	public void accountFareRepayAcc(FareDetail fareDetail,Connection conn) throws Exception{
		LoanBalance loanBalance = new LoanBalance();
		// The loan balance is loaded by the fare's PutOutNo before the fare rows change; it
		// supplies the org, bank flag and customer type used for posting.
		loanBalance.SetLoanBalance(fareDetail.getPutOutNo(),conn);
		String accDate = SystemConfig.getBusinessDate(conn);
		//更新费用明细表
		PreparedStatement prepareStatement=null;
		// Every fare row for this loan and pay date is marked settled: ActualMoney is set to
		// PayMoney, OffFlag to '1', and Accdate to the current business date.
		String sqlAdd=" update Fare_Detail set ActualMoney = PayMoney,OffFlag = '1',Accdate=? " +
				" where PutOutNo = ? and PayDate = ? ";
		prepareStatement = conn.prepareStatement(sqlAdd);
		prepareStatement.setString(1, accDate);
		prepareStatement.setString(2, fareDetail.getPutOutNo());
		prepareStatement.setString(3, fareDetail.getPayDate());
		prepareStatement.execute();
		prepareStatement.close();
	
		// fareDetail still holds the values read before the update, so the amount posted is
		// PayMoney minus the old ActualMoney, which is the part that was outstanding.
		LedgerDeal("8001", fareDetail, loanBalance,accDate,conn);
		System.out.println("------------------------AccountFareRepayAcc.java OVER---------------------");
	}
	/**
	 * 台账处理
	 * @param transNo 交易编号
	 * @param fareDetail 费用明细信息
	 * @param loanBalance 贷款余额信息
	 * @param accDate 记账日期
	 * @param conn 数据库连接
	 * @throws Exception
	 */
	public void LedgerDeal(String transNo,FareDetail fareDetail,LoanBalance loanBalance,String accDate,Connection conn) throws Exception{
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap input = new HashMap();
		// The serial is "B" plus the transaction number, the loan number and the formatted pay
		// date. It is therefore fixed per loan and pay date, and posting the same fare twice gives
		// the same serial.
		String serialNo = "B" + transNo + fareDetail.getPutOutNo() + DateTools.getStringDate(fareDetail.getPayDate());
		// Loan numbers starting with "QY" post fee type "210"; all others post "02".
		if (fareDetail.getPutOutNo().startsWith("QY")){
		 input = SetInputPara(input,"LoanFeeType","210");
		}
		else{
		input = SetInputPara(input,"LoanFeeType","02");
		}
		
		input = SetInputPara(input,"SerialNo",serialNo);
		input = SetInputPara(input,"PutOutNo",fareDetail.getPutOutNo());
		// The difference is rounded to two decimals, so PayMoney 150.00 with ActualMoney 50.00
		// posts 100.0.
		input = SetInputPara(input,"ActualMoney",NumberTools.round(fareDetail.getPayMoney() - fareDetail.getActualMoney(),2));
		input = SetInputPara(input,"TransNo",transNo);
		input = SetInputPara(input,"AccDate",accDate);
		input = SetInputPara(input,"Currency",fareDetail.getCurrency());
		input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
		// The bank flag becomes "0" only for the exact value "PAB", and "1" for anything else,
		// including null.
		if("PAB".equals(loanBalance.getBankFlag())){
			input = SetInputPara(input,"BankFlag","0");
		}else{
			input = SetInputPara(input,"BankFlag","1");
		}
		input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
		// The inherited overload receives both open ledger writers, the parameter map and the loan
		// balance registered under "LoanBalance". The detail batch then runs before the general
		// batch, and both writers are closed.
		LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		ledgerDetail.close();
		ledgerGeneral.close();
	}
	//小额贷收费还款
	 public void XYDFareRepayAcc(String putOutNo,double actualMoney,String dbtarNo,String loanFeeType,String accDate,Connection conn) throws Exception{
		LoanBalance loanBalance = new LoanBalance();
		loanBalance.SetLoanBalance(putOutNo,conn);
		 // Delegates with transaction "8001". dbtarNo is passed through, but XYDLedgerDeal never
		 // reads it.
		 XYDLedgerDeal("8001", putOutNo, loanBalance, accDate,actualMoney, loanFeeType,dbtarNo,conn);			
     }
	  
	  /**
		 * 台账处理
		 * @param transNo 交易编号
		 * @param putOutNo 借据号
		 * @param loanBalance 贷款余额信息
		 * @param accDate 记账日期
		 * @param acutalMoney 收费金额
		 * @param loanFeeType 费用类型
		 * @param dbtarNo 未使用
		 * @param conn 数据库连接
		 * @throws Exception
		 */
	 public void XYDLedgerDeal(String transNo,String putOutNo, LoanBalance loanBalance,String accDate,double acutalMoney,String loanFeeType,String dbtarNo,Connection conn) throws Exception{
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			HashMap input = new HashMap();
			// Unlike LedgerDeal, the serial comes from the SEQ_CLEAN sequence, so each call gets a
			// new serial instead of one derived from the loan and date.
			String serialNo = "XYD" + transNo + getSerialNo(conn);
			input = SetInputPara(input,"LoanFeeType",loanFeeType);
			input = SetInputPara(input,"SerialNo",serialNo);
			input = SetInputPara(input,"PutOutNo",putOutNo);
			input = SetInputPara(input,"ActualMoney",NumberTools.round(acutalMoney,2));
			input = SetInputPara(input,"TransNo",transNo);
			input = SetInputPara(input,"AccDate",accDate);
			// The currency comes from the loan balance rather than a fare record, and the posted
			// amount is the caller's value rounded to two decimals.
			input = SetInputPara(input,"Currency",loanBalance.getCurrency());
			input = SetInputPara(input,"OrgID",loanBalance.getOrgID());
			if("PAB".equals(loanBalance.getBankFlag())){
				input = SetInputPara(input,"BankFlag","0");
			}else{
				input = SetInputPara(input,"BankFlag","1");
			}
			input = SetInputPara(input,"CustomerType",loanBalance.getCustomerType());
			LedgerDeal(ledgerDetail,ledgerGeneral,input,register("LoanBalance",loanBalance));
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			ledgerDetail.close();
			ledgerGeneral.close();
		}
	 
	 /**
	  * Returns whatever StringTools.getSequence yields for the SEQ_CLEAN name; the serial's format
	  * depends on that helper.
	  */
	 private String getSerialNo(Connection conn) throws Exception {
			return StringTools.getSequence(conn, "SEQ_CLEAN");
		}

}
