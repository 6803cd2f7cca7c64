/*
 * Settles a loan early during automatic deduction. It first rebuilds the temporary
 * repayment-status and balance rows for the loan. It then reads schedule, buy-back and ledger
 * figures through JDBC and packs them into the params map. CalcAheadPay fills a BackBill from that
 * map, and the inherited LedgerDeal posts the entries. The LoanBalance, LedgerDetail,
 * LedgerGeneral and BackBill objects all work on the one connection: each must be opened before it
 * writes, and nothing is flushed until the executeBatch calls after LedgerDeal.
 */
package com.seldetia.inteface.service.trans;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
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

public class TransPayAutoPayOff_280102 extends TransProvider {

	/**
	 * tran111 and BillNo are joined into the serial number, BBIID picks the Buy_Back_Info row, and
	 * PutOutNo keys every loan query; payDate may use dashes.
	 */
	public void AutoPayOff(String tran111, String BillNo, String BBIID, String PutOutNo, String payDate, Connection connection) throws Exception {
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance La = new LoanBalance();
		BackBill BB = new BackBill();

		// Opens the update and insert statements that the later batch calls need, so these must
		// come before LedgerDeal uses the objects.
		La.OpenUpdateLoanBalance(connection);
		LD.OpenInsertLedgerDetail(connection);
		LG.OpenUpAndInLedgerGeneral(connection);
		HashMap params = new HashMap();//用于head里存放数据
		//模拟计算结果，需要删除重来
		LoanBackStatus LBS = new LoanBackStatus();
		// Deletes the loan's temporary status and balance rows before inserting fresh ones, so
		// rerunning the settlement for the same PutOutNo does not leave older snapshot rows beside
		// the new ones.
		LBS.OpenDeleteLoanBackStatusTemp(connection);
		LBS.DeleteLoanBackStatusTemp(PutOutNo, connection);
		LBS.OpenInsertLoanBackStatusTemp(connection);
		LBS.InsertLoanBackStatusTemp(PutOutNo, connection);
		La.OpenDeleteDCLoanBalanceTemp(connection);
		La.DeleteDCLoanBalanceTemp(PutOutNo, connection);
		La.OpenInsertLoanBalanceTemp(connection);
		La.InsertLoanBalanceTemp(PutOutNo, connection);

		// Dates are bound to the SQL below as slash-separated strings, so a yyyy-MM-dd value
		// becomes yyyy/MM/dd before any query.
		payDate = payDate.replace("-", "/");
		String trandate=payDate;
		String MinPayDate="";
		// Loads the loan's balance fields; getLastInteDate, getBankCodeNo and the other getters
		// used later depend on this call.
		La.SetLoanBalance(PutOutNo, connection);


		//查询最小还款日期
		String SSQL = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		// Finds the earliest unpaid instalment due on or before the pay date; if none exists, the
		// last interest date below is used as the start instead.
		PreparedStatement ps = connection.prepareStatement(SSQL);
		ps.setString(1,PutOutNo);
		ps.setString(2,payDate);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {MinPayDate = DataConvert.toString(rs.getString("PayDate"));}
		rs.close();
		ps.close();
		if(MinPayDate==""){
			MinPayDate = La.getLastInteDate();
		}
		// InteDays counts the days from that start to the pay date and is used only in the 80-day
		// check below.
		int InteDays =DateTools.getDays( MinPayDate,payDate);

		GetLedgerDetailList GLDL = new GetLedgerDetailList();
		GLDL.getNotCalInte(La.getBankCodeNo(),connection);
		// afterpaydate ends an 80-day window from the start date, and most of the schedule queries
		// below are bounded by it.
		String afterpaydate=DateTools.getRelativeDate(MinPayDate, "D", 80);
		double FeeDeferredValue=0.00;
		double FeeInte=0.00;
		double ConFeeRemain=0.00;
		double  BalanceValue=0.00;//240101002 延期扣收费
		// Reads the instalment one term after the highest term due before afterpaydate: if term 3
		// is the last one before it, term 4's fees are read. With no such row, the fee values stay
		// 0 and FeePayDate stays empty.
		ps = connection.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1,PutOutNo);
		ps.setString(2,afterpaydate);
		ps.setString(3,PutOutNo);
		rs = ps.executeQuery();
		int sterm=0,aheadnum=0;
		String FeePayDate="",LastPayDate="";
		double FeeCorp=0.00;
		if(rs.next()) {
			rs.getInt("putoutday");
			FeeDeferredValue = rs.getDouble("feedeferredvalue");
			FeeInte = rs.getDouble("feeinte");
			FeeCorp =rs.getDouble("FeeCorp");
			FeePayDate=rs.getString("paydate");
		}
		rs.close();
		ps.close();
		// When that next instalment falls exactly on the window end and exactly 80 days have
		// passed, its deferred fee, fee interest and fee principal are dropped to 0.
		if(FeePayDate.equals(afterpaydate)&&InteDays==80) {
			FeeDeferredValue= 0.00;
			FeeInte=0.00;
			FeeCorp=0.00;
		}

		// Takes the last term due on or before afterpaydate; its paydate becomes the PayDate
		// parameter and its confeeremain becomes ConFeeInte.
		ps = connection.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status "
				+ "where putoutno=? and paydate<=?) and putoutno=?");
		ps.setString(1,PutOutNo);
		ps.setString(2,afterpaydate);
		ps.setString(3,PutOutNo);
		rs = ps.executeQuery();
		if(rs.next()) {
			LastPayDate=rs.getString("paydate");

			ConFeeRemain=rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();



		double KeepCorpSum=0.00;
		double BuyCorpInte=0.00;
		double BuySum=0.00;
		double BuyAccountAmt=0.00;
		// Sums three groups of buy-back amounts for the BBIID row; if the row is missing, all
		// three stay 0.
		ps = connection.prepareStatement("select (Pay_Corp_Amt+Pay_Inte_Amt) as  CorpInte,(Buy_Corp_Sum+Buy_Inte_Sum+Buy_Bank_Inte_Fine+Buy_Bank_Corp_Fine) as TolAmt, " +
				"(Buy_Corp_Amt+Buy_Inte_Amt+Buy_Bank_Inte_Fine+Buy_Bank_Corp_Fine) as PayAcountAmt from Buy_Back_Info  WHERE BBI_id=?");
		ps.setString(1,BBIID);
		rs = ps.executeQuery();
		if(rs.next()) {
			BuyCorpInte = rs.getDouble("CorpInte");
			BuySum = rs.getDouble("TolAmt");
			BuyAccountAmt =rs.getDouble("PayAcountAmt");
		}
		rs.close();

		ps.close();


		//查询剩余的延期费用
		double ConFeeCorp=0.00;
		// The aggregate returns a single row of outstanding fee principal over instalments before
		// afterpaydate; only the corp column is read.
		ps = connection.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <? and putoutno=?");
		ps.setString(1,afterpaydate);
		ps.setString(2,PutOutNo);
		rs = ps.executeQuery();
		while(rs.next()) {
			ConFeeCorp=rs.getDouble("corp");

		}
		rs.close();

		ps.close();

		String SerialNo=tran111+BillNo;


		params = SetInputPara(params, "TransNo", tran111);
		params = SetInputPara(params, "BillNo", BillNo);
		params = SetInputPara(params, "SerialNo", SerialNo);

		params = SetInputPara(params, "AccDate", trandate);
		params = SetInputPara(params, "DeductType","S");//自动代扣末  提前还款
		params = SetInputPara(params, "PutOutNo", PutOutNo);
		// sterm and aheadnum are never assigned from a query, so both are passed as 0.
		params = SetInputPara(params, "STerm", sterm);
		params = SetInputPara(params, "AheadNum", aheadnum);
		params = SetInputPara(params, "BillType", "08");//提前还款
		params = SetInputPara(params, "PayDate", LastPayDate);
		// SendDate joins the pay date with characters 11 to 18 of the current timestamp string.
		params = SetInputPara(params, "SendDate", trandate+" "+StringFunction.getTodayNow().substring(11, 19));
		params = SetInputPara(params, "Currency", La.getCurrency());
		params = SetInputPara(params, "OrgID", La.getOrgID());
		params = SetInputPara(params, "LoanTerm", La.getLoanTerm());
		params = SetInputPara(params, "BusinessType", La.getBusinessType());
		params = SetInputPara(params, "GracePeriod", La.getGracePeriod());
		params = SetInputPara(params, "CustomerType", La.getCustomerType());
		params = SetInputPara(params, "BankCodeNo", La.getBankCodeNo());
		params = SetInputPara(params, "TopBusinessType", La.getTopBusinessType());
		params = SetInputPara(params, "MonyInte", NumberTools.round(FeeDeferredValue,2));//日补偿金
		params = SetInputPara(params, "PayMonyInte", NumberTools.round(FeeInte,2));//应付日补偿息
		params = SetInputPara(params, "ConFeeInte", NumberTools.round(ConFeeRemain,2));//延期费用

		// The ledger balances are keyed by account code. When the map is non-empty, both keys are
		// cast to Double; an empty map leaves both values at 0.
		HashMap map = LedgerGeneral.getBalance(La.getPutOutNo(), connection);
		if(map.size()>0) {
			BalanceValue= NumberTools.toDouble(((Double) map.get("240101002")).doubleValue());
			KeepCorpSum = NumberTools.toDouble(((Double) map.get("112201009")).doubleValue());

		}
		// For example, a balance of 120.00 with a deferred fee of 20.00 gives 100.00.
		double PenaltyFee = BalanceValue-FeeDeferredValue;
		// Removes both the outstanding fee principal and the next term's fee principal; for
		// example, 500.00 - 150.00 - 50.00 = 300.00.
		double KeepCorpSumTemp = KeepCorpSum-ConFeeCorp-FeeCorp;
		params = SetInputPara(params, "PayDeferFeeAmt", NumberTools.round(PenaltyFee,2));//延期扣收费
		params = SetInputPara(params, "PayCorpFeeAmt", NumberTools.round(KeepCorpSumTemp,2));//保留本金费
		params = SetInputPara(params, "PayDaiCorpInteAmt", NumberTools.round(BuyCorpInte,2));//逾期利息
		params = SetInputPara(params, "PayDaiChangAmt", NumberTools.round(BuySum,2));//代偿金额
		params = SetInputPara(params, "PayAcountAmt", NumberTools.round(BuyAccountAmt,2));//代偿入帐金额
		// CalcBackBill must run before LedgerDeal because the registered BackBill has to carry the
		// computed amounts.
		new CalcAheadPay().CalcBackBill(params,BB);
		LedgerDeal(LD,LG,params,register("LoanBalance",La).register("BackBill",BB));
		// The batches are flushed only here, after every entry has been queued, and the objects
		// are closed afterwards.
		LD.executeBatch();
		LG.executeBatch();
		BB.executeBatch();
		La.executeBatch();

		La.close();
		LD.close();
		LG.close();
		BB.close();
		LBS.close();
	}

}
