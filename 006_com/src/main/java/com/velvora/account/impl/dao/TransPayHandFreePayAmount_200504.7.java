package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Three batch postings, one per bill type (11, 04, 02). Each builds a back bill per selected loan
 * term, posts ledger entries for it and commits every 500 bills, so a failure rolls back only the
 * work since the last commit.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl {

	/**
	 * 按期次生成还款单(单据类型11)并记账，同时更新还款状态和借据余额
	 * @param DealNo    交易流水号
	 * @param putoutno   借据号
	 * @param properties  参数：Sterm 期次, ACCDATE 会计日期, TranSchannel 交易渠道
	 * @param date      未使用
	 * @param connection   数据库连接
	 * @throws Exception
	 */
	public   void BatchPayAccSZ(String DealNo, String putoutno, HashMap<String, String> properties, String date,
			Connection connection) throws Exception {
		String Sterm = DataConvert.toString(properties.get("Sterm"));
		String ACCDATE = DataConvert.toString(properties.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(properties.get("TranSchannel"));
		String DateToday = DateTools.getStringDate(ACCDATE);
		// The counter is incremented before each use, so the first bill takes the number after the
		// value read here. For example, 41 gives the suffix 00000042.
		int Today = NumberTools.getMaxNo("Back_Bill", "BillNo", DateToday, 8, connection);
		String SPutOutNo = "";
		String SStartDate = "";
		int k = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);

		// The loop below reruns this lookup once per row from prsSql2 to load the full balance
		// record into loanBalance.
		PreparedStatement prsSql = connection.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement prsSql2 = connection.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		
		prsSql2.setString(1, Sterm);
		prsSql2.setString(2, putoutno);
		ResultSet resultSet2 = prsSql2.executeQuery();

		try {
			while (resultSet2.next()) {
				SPutOutNo = resultSet2.getString("PutOutNo");
				prsSql.setString(1, SPutOutNo);
				ResultSet resultSet3 = prsSql.executeQuery();
				// prsSql2 already joins loan_balance with the same Transmodle filter, so this
				// lookup finds the row read by the outer query.
				if (resultSet3.next()) {
					loanBalance.SetLoanBalance(resultSet3);
				}
				resultSet3.close();
				Today++;
				// BillNo is DateToday followed by the counter left-padded to 8 digits. SerialNo
				// then prefixes the deal number.
				String BillNo = DateToday + NumberTools.lPad(Today, 8, '0');
				String SerialNo = DealNo + BillNo;
				HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
				inputField = SetInputPara(inputField, "BillNo", BillNo);
				inputField = SetInputPara(inputField, "SerialNo", SerialNo);
				inputField = SetInputPara(inputField, "LoanTerm", loanBalance.getLoanTerm());
				inputField = SetInputPara(inputField, "BusinessType", loanBalance.getBusinessType());
				inputField = SetInputPara(inputField, "OrgID", loanBalance.getOrgID());
				inputField = SetInputPara(inputField, "GracePeriod", loanBalance.getGracePeriod());
				inputField = SetInputPara(inputField, "TransNo", DealNo);
				inputField = SetInputPara(inputField, "BillType", "11");
				inputField = SetInputPara(inputField, "AccDate", ACCDATE);
				inputField = SetInputPara(inputField, "DeductType", "B");

				inputField = SetInputPara(inputField, "PutOutNo", SPutOutNo);
				inputField = SetInputPara(inputField, "STerm", resultSet2.getInt("STerm"));
				inputField = SetInputPara(inputField, "AheadNum", resultSet2.getInt("AheadNum"));
				inputField = SetInputPara(inputField, "PayDate", resultSet2.getString("PayDate"));
				inputField = SetInputPara(inputField, "Currency", loanBalance.getCurrency());
				inputField = SetInputPara(inputField, "BankCodeNo", loanBalance.getBankCodeNo());
				inputField = SetInputPara(inputField, "CustomerType", loanBalance.getCustomerType());
				inputField = SetInputPara(inputField, "SendDate", StringFunction.getTodayNow());
				inputField = SetInputPara(inputField, "dcPayCorp", resultSet2.getDouble("dcPayCorp"));
				inputField = SetInputPara(inputField, "dcActualCorp", resultSet2.getDouble("dcActualCorp"));
				inputField = SetInputPara(inputField, "dcPayInte", resultSet2.getDouble("dcPayInte"));
				inputField = SetInputPara(inputField, "dcActualInte", resultSet2.getDouble("dcActualInte"));
				inputField = SetInputPara(inputField, "dcPayInnerFine", resultSet2.getDouble("dcPayInnerFine"));
				inputField = SetInputPara(inputField, "dcActualInnerFine", resultSet2.getDouble("dcActualInnerFine"));
				inputField = SetInputPara(inputField, "dcPayOutFine", resultSet2.getDouble("dcPayOutFine"));
				inputField = SetInputPara(inputField, "dcActualOutFine", resultSet2.getDouble("dcActualOutFine"));
				inputField = SetInputPara(inputField, "dcPayDate", resultSet2.getString("dcPayDate"));
				inputField = SetInputPara(inputField, "dcStatus", resultSet2.getString("dcStatus"));
				inputField = SetInputPara(inputField, "TranSchannel", TranSchannel);
				// CalcBackBill must fill backBill before LedgerDeal, because the ledger reads the
				// registered BackBill.
				new CalcLoanPay().CalcBackBill(inputField, backBill);

				LedgerDeal(ledgerDetail, ledgerGeneral, inputField,
						register("LoanBalance", loanBalance).register("BackBill", backBill));

				// These calls queue rows on the statements opened above. They reach the database
				// only at executeBatch.
				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();

				k++;
				// Every 500 bills, all five batches are flushed and committed. This bounds batch
				// size, and those bills stay committed even if a later row fails.
				if (k >= 500) {
					k = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();

				}

			}
			// Flushes the rows left over after the last full block of 500. This runs even when the
			// query returned no rows.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			resultSet2.close();
			prsSql.close();
			prsSql2.close();
		} catch (Exception e) {
			// Undoes only the work since the last commit. Earlier blocks of 500 remain posted.
			connection.rollback();
			throw e;
		}

	}

	/**
	 * 按期次生成还款单(单据类型04)并记账
	 * @param DealNo    交易流水号
	 * @param putoutno   借据号
	 * @param properties  参数：Sterm 期次, ACCDATE 会计日期, TranSchannel 交易渠道
	 * @param date      未使用
	 * @param connection   数据库连接
	 * @throws Exception
	 */
	public   void IRRBatchPayAccSZ(String DealNo, String putoutno, HashMap<String, String> properties, String date,
			Connection connection) throws Exception {
		String Sterm = DataConvert.toString(properties.get("Sterm"));
		String ACCDATE = DataConvert.toString(properties.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(properties.get("TranSchannel"));
		String DateToday = DateTools.getStringDate(ACCDATE);
		int Today = NumberTools.getMaxNo("Back_Bill", "BillNo", DateToday, 8, connection);
		String SPutOutNo = "";

		int k = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		// Unlike the other two methods, the general ledger is opened with OpenUpdateLedgerGeneral
		// instead of OpenUpAndInLedgerGeneral.
		ledgerGeneral.OpenUpdateLedgerGeneral(connection);

		PreparedStatement prsSql = connection.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement prsSql2 = connection.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		prsSql2.setString(1, Sterm);
		prsSql2.setString(2, putoutno);
		ResultSet resultSet2 = prsSql2.executeQuery();

		try {
			while (resultSet2.next()) {
				SPutOutNo = resultSet2.getString("PutOutNo");
				prsSql.setString(1, SPutOutNo);
				ResultSet resultSet3 = prsSql.executeQuery();
				if (resultSet3.next()) {
					loanBalance.SetLoanBalance(resultSet3);
				}
				resultSet3.close();
				Today++;
				String BillNo = DateToday + NumberTools.lPad(Today, 8, '0');
				String SerialNo = DealNo + BillNo;
				HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
				inputField = SetInputPara(inputField, "BillNo", BillNo);
				inputField = SetInputPara(inputField, "SerialNo", SerialNo);
				inputField = SetInputPara(inputField, "LoanTerm", loanBalance.getLoanTerm());
				inputField = SetInputPara(inputField, "BusinessType", loanBalance.getBusinessType());
				inputField = SetInputPara(inputField, "OrgID", loanBalance.getOrgID());
				inputField = SetInputPara(inputField, "GracePeriod", loanBalance.getGracePeriod());
				inputField = SetInputPara(inputField, "TransNo", DealNo);
				inputField = SetInputPara(inputField, "BillType", "04");
				inputField = SetInputPara(inputField, "AccDate", ACCDATE);
				inputField = SetInputPara(inputField, "DeductType", "B");

				inputField = SetInputPara(inputField, "PutOutNo", SPutOutNo);
				inputField = SetInputPara(inputField, "STerm", resultSet2.getInt("STerm"));
				inputField = SetInputPara(inputField, "AheadNum", resultSet2.getInt("AheadNum"));
				inputField = SetInputPara(inputField, "PayDate", resultSet2.getString("PayDate"));
				inputField = SetInputPara(inputField, "Currency", loanBalance.getCurrency());
				inputField = SetInputPara(inputField, "BankCodeNo", loanBalance.getBankCodeNo());
				inputField = SetInputPara(inputField, "CustomerType", loanBalance.getCustomerType());
				inputField = SetInputPara(inputField, "SendDate", StringFunction.getTodayNow());
				inputField = SetInputPara(inputField, "dcPayCorp", resultSet2.getDouble("dcPayCorp"));
				inputField = SetInputPara(inputField, "dcActualCorp", resultSet2.getDouble("dcActualCorp"));
				inputField = SetInputPara(inputField, "dcPayInte", resultSet2.getDouble("dcPayInte"));
				inputField = SetInputPara(inputField, "dcActualInte", resultSet2.getDouble("dcActualInte"));
				inputField = SetInputPara(inputField, "dcPayInnerFine", resultSet2.getDouble("dcPayInnerFine"));
				inputField = SetInputPara(inputField, "dcActualInnerFine", resultSet2.getDouble("dcActualInnerFine"));
				inputField = SetInputPara(inputField, "dcPayOutFine", resultSet2.getDouble("dcPayOutFine"));
				inputField = SetInputPara(inputField, "dcActualOutFine", resultSet2.getDouble("dcActualOutFine"));
				inputField = SetInputPara(inputField, "dcPayDate", resultSet2.getString("dcPayDate"));
				inputField = SetInputPara(inputField, "dcStatus", resultSet2.getString("dcStatus"));
				inputField = SetInputPara(inputField, "TranSchannel", TranSchannel);
				// PayCorpInte is term principal plus interest. For example, 1000.00 + 35.50 gives
				// 1035.50.
				inputField = SetInputPara(inputField, "PayCorpInte", resultSet2.getDouble("dcPayCorp")+resultSet2.getDouble("dcPayInte"));
				new CalcLoanPay().CalcBackBill(inputField, backBill);
				LedgerDeal(ledgerDetail, ledgerGeneral, inputField,
						register("LoanBalance", loanBalance).register("BackBill", backBill));
				// Only the back bill is queued here. No loan back status or balance update is
				// queued in this method, so their executeBatch calls send whatever those
				// statements hold.
				backBill.InsertBackBill();

				k++;
				if (k >= 500) {
					k = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();

				}

			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			resultSet2.close();
			prsSql.close();
			prsSql2.close();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}

	}
	

	/**
	 * 按日生成还款单(单据类型02)并记账
	 * @param DealNo     交易流水号
	 * @param date      会计日期
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public   void BatchPayAvgLF(String DealNo, String date, Connection connection) throws Exception {

		String ACCDATE = date;
		String DateToday = DateTools.getStringDate(date);

		// Every query in this method uses YesterdayStr as the pay date, and the bills carry it as
		// PayDate.
		String YesterdayStr = DateTools.getRelativeDate(date, "D", 1);
		String BillNo = "";
		String SerialNo = "";
		String SPutOutNo = "";
		String SCashFlowNo = "";
		int k = 0;
		int j = 0;
		int m = 0;
		double FeeCorp = 0.0;
		double FeeInte = 0.0;
		double ConFee = 0.0;
		double Corp = 0.0;
		double Inte = 0.0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();

		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);

		// Finds the earliest term of the loan that is not paid off and falls due on or before
		// YesterdayStr. As an aggregate, it always returns one row, with a null PayDate when no
		// term qualifies.
		String SPaydate = "select min(ls.paydate) as PayDate from loanback_status ls "
				+ "where ls.putoutno=? and ls.payoffflag='0' " + "and ls.paydate<=? ";

		/* 排除该期次已有有效02类还款单的借据*/
		PreparedStatement prsSql = connection.prepareStatement(
				"select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,"
				+ "lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,"
				+ "ls.feedeferredvalue,ls.feeinte,ls.confee " + "from loanback_status ls,loan_balance lb "
				+ "where " + "lb.putoutno=ls.putoutno " + "and ls.paydate=? " + "and ls.payoffflag<>'1'  "
						+"AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls."
						+"putoutno)   ");
																											

		prsSql.setString(1, YesterdayStr);
		ResultSet resultSet2 = prsSql.executeQuery();
		GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();

		try {
			while (resultSet2.next()) {
				int min = 0;
				j++;
				String MinDate = "";
				// Prepared and closed once per row, because the statement is local to the loop
				// body.
				PreparedStatement prsSql2 = connection.prepareStatement(SPaydate);
				prsSql2.setString(1, resultSet2.getString("putoutno"));
				prsSql2.setString(2, YesterdayStr);
				ResultSet resultSet3 = prsSql2.executeQuery();
				if (resultSet3.next()) {
					MinDate = DataConvert.toString(resultSet3.getString("PayDate"));
				}
				resultSet3.close();
				prsSql2.close();
				if (MinDate == "") {
					MinDate = YesterdayStr;
				}
				// min is the day count from the earliest unpaid due date to YesterdayStr. Further
				// down, it is compared with the bank's non-interest day count.
				min = DateTools.getDays(MinDate, YesterdayStr);

				loanBalance.SetLoanBalance(resultSet2.getString("putoutno"), connection);
				SPutOutNo = resultSet2.getString("putoutno");
				String BankCodeNo = resultSet2.getString("bankcodeno");
				String BusinessType = resultSet2.getString("businesstype");
				String OrgID = resultSet2.getString("orgid");

				int STerm = resultSet2.getInt("sterm");
				int AheadNum = resultSet2.getInt("aheadnum");
				double CashFlow = resultSet2.getDouble("cashflow");
				// Column and variable names cross over here. payoverduecorp holds feedeferredvalue
				// and payinte holds feeinte. payInte and PayOverdueCorp hold the payinte and
				// payoverduecorp columns.
				double payoverduecorp = 0.0;
				payoverduecorp = resultSet2.getDouble("feedeferredvalue");
				double payinte = 0.0;
				payinte = resultSet2.getDouble("feeinte");
				double confee = 0.0;
				confee = resultSet2.getDouble("confee");
				double payInte = 0.0;
				payInte = resultSet2.getDouble("payinte");
				double PayOverdueCorp = 0.0;
				PayOverdueCorp = resultSet2.getDouble("payoverduecorp");
				HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
				inputField = SetInputPara(inputField, "LoanTerm", loanBalance.getLoanTerm());
				inputField = SetInputPara(inputField, "BusinessType", loanBalance.getBusinessType());
				inputField = SetInputPara(inputField, "OrgID", loanBalance.getOrgID());
				inputField = SetInputPara(inputField, "GracePeriod", loanBalance.getGracePeriod());
				inputField = SetInputPara(inputField, "TransNo", DealNo);
				inputField = SetInputPara(inputField, "BillType", "02");
				inputField = SetInputPara(inputField, "AccDate", ACCDATE);
				inputField = SetInputPara(inputField, "DeductType", "B");

				inputField = SetInputPara(inputField, "PutOutNo", SPutOutNo);
				inputField = SetInputPara(inputField, "STerm", STerm);
				inputField = SetInputPara(inputField, "AheadNum", AheadNum);
				inputField = SetInputPara(inputField, "PayDate", YesterdayStr);
				inputField = SetInputPara(inputField, "Currency", loanBalance.getCurrency());
				inputField = SetInputPara(inputField, "BankCodeNo", loanBalance.getBankCodeNo());
				inputField = SetInputPara(inputField, "CustomerType", loanBalance.getCustomerType());
				inputField = SetInputPara(inputField, "SendDate", StringFunction.getTodayNow());
				// The three fee interest amounts are rounded to 2 decimals before posting.
				inputField = SetInputPara(inputField, "MonyInte", NumberTools.round(payoverduecorp,2));
				inputField = SetInputPara(inputField, "PayMonyInte", NumberTools.round(payinte,2));
				inputField = SetInputPara(inputField, "ConFeeInte", NumberTools.round(confee,2));
				inputField = SetInputPara(inputField, "TopBusinessType",loanBalance.getTopBusinessType());	
				// Only transfer modes 2, 3 and 4 carry principal plus interest. Every other mode
				// posts 0.
				if ("2".equals(loanBalance.getTransModle()) 
						|| "3".equals(loanBalance.getTransModle())|| "4".equals(loanBalance.getTransModle())) {
					inputField = SetInputPara(inputField, "PayCorpInte",PayOverdueCorp+payInte);
				} else {
					inputField = SetInputPara(inputField, "PayCorpInte", 0);
				}
				
				/* *****生成BackBill*********生成BackBill*************生成BackBill*******/
				String Today1 = DealNo + DateToday + loanBalance.getPutOutNo();
				String SeriA = DealNo + Today1;
				inputField = SetInputPara(inputField, "BillNo", Today1);
				inputField = SetInputPara(inputField, "SerialNo", SeriA);
 
				// The back bill is calculated before the zeroing below, so it keeps the three fee
				// interest amounts even when the ledger posts zero for them.
				new CalcLoanPay().CalcBackBill(inputField,backBill);
				// The non-interest day count is looked up by bank code for every row.
				if (min>getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),connection)) {
					/* 超过不计息天数时，记账不再计这三项利息 */
					inputField =  SetInputPara(inputField, "MonyInte", 0);
					inputField =  SetInputPara(inputField, "PayMonyInte", 0);
					inputField =  SetInputPara(inputField, "ConFeeInte", 0);
				}
				LedgerDeal(ledgerDetail, ledgerGeneral, inputField,
						register("LoanBalance", loanBalance).register("BackBill", backBill)); 
				backBill.InsertBackBill();
				
				
				// j counts every row read. Only the back bill and the two ledger batches are
				// flushed, since nothing here queues balance or status updates.
				if (j % 500 == 0) {
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
					System.out.println("已处理" + j + "笔");
				}
			}
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			resultSet2.close();
			prsSql.close();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}

	}

	
}
