/*
 * Posts repayment transactions for one loan against a JDBC connection, mostly prepayments, plus
 * partial or free repayments and consulting-fee collection. Each handler follows the same path. It
 * reads a repayment bill (BillType '21' in most handlers) by its number and loads the loan's
 * LoanBalance. It then fills a HashMap of attributes (inputPara) and hands it to CalcAheadPay or
 * CalcLoanPay, which fill the BackBill, LoanBackStatus or LoanBalance objects. Those objects queue
 * their writes in statements opened earlier with the Open* calls, and LedgerDeal from
 * TransProvider books the entries. The order is fixed: Open* first, then Calc*, then
 * Insert/Update, then executeBatch, then UpdateLedgerGeneral.HandLedgerGeneral, then close. The
 * check* helpers are read-only queries that return a flag callers can use to refuse a payment
 * before anything is queued.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * TransactionImpl entry point is execute; the other public methods are further handlers and checks
 * that take their own arguments and share no fields, each building its own ledger and loan objects
 * per call.
 */
public class TransPayHandAheadPayAcc_200206 extends TransProvider implements TransactionImpl {

	/**
	 * Every call goes to HandAheadPayAcc. apv and dealType are not read here, and batchSerialNo is
	 * passed in the third position, so HandAheadPayAcc receives it as dealType and hands it on to
	 * DeleteLoanBackStatus.
	 */
	@Override
	public void execute(String transName, String billNo, String dealType,
			String batchSerialNo, ASValuePool apv, Connection conn) throws Exception {
		
		//一次提前还款
		HandAheadPayAcc(transName, billNo, batchSerialNo, conn);
		
	}
	
	/**
	 * Returns false when a matching schedule row exists and true when none does. A row matches
	 * when it is not paid off, still owes at least each of the six given amounts, and is due. For
	 * aheadnum 0, due means its Paydate is on or before loan_balance.calcdayintedate; for aheadnum
	 * 1 or more, it means its AccDate is on or before the business date. Example: PayInte 100,
	 * ActualInte 40, payInte 50 gives 60 >= 50, so that condition holds.
	 */
	public boolean check(String putOutNo,int sterm,int aheadNum,double payOverduecorp,double payInte,double payInnerInte,double payOutInte,double payInnerInteFine,double payOutInteFine,Connection conn) throws Exception{
		
		boolean rtn = true;
		Statement st = conn.createStatement();
		
		// putOutNo is escaped, while the ints and doubles are appended through Java's string
		// conversion, so 50 arrives in the SQL as "50.0".
		String sql = " select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+sterm + 
				" and AheadNum="+aheadNum+
				" and PayOverdueCorp-ActualOverdueCorp>="+payOverduecorp+
				" and PayInte-ActualInte>="+payInte+
				" and PayInnerInte-ActualInnerInte>="+payInnerInte+
				" and PayOutInte-ActualOutInte>="+payOutInte+
				" and PayInnerInteFine-ActualInnerInteFine>="+payInnerInteFine+
				" and PayOutInteFine-ActualOutInteFine>="+payOutInteFine+
				" and PayOffFlag='0'"+
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		ResultSet rs = st.executeQuery(sql);
		// Only whether any row comes back matters; no column is read, and a second matching row
		// changes nothing.
		if (rs.next()) {
			rtn = false;
		}
		rs.close();
		st.close();
	
		return rtn;
	}
	
	/**
	 * Returns "0" when the schedule row for this period and prepayment number has exactly the
	 * given seven amounts still outstanding, payamount1 included, i.e. the payment would clear the
	 * period to the cent; otherwise it returns "1".
	 */
	public String checkFinsh(String putOutNo,int sterm,int aheadNum,double payOverduecorp,double payInte,double payInnerInte,double payOutInte,double payInnerInteFine,double payOutInteFine,double payAmount1,Connection conn) throws Exception{
		
		String rtn = "1";
		Statement st = conn.createStatement();
		
		// The equality is tested in SQL as difference = 0 on each column. Example: PayInte 100,
		// ActualInte 40, payInte 60 gives 0 and matches, but payInte 59.99 leaves 0.01 and the
		// whole row fails.
		String sql = " select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+sterm + 
				" and AheadNum="+aheadNum+
				" and PayOverdueCorp-ActualOverdueCorp-"+payOverduecorp+"=0"+
				" and PayInte-ActualInte-"+payInte+"=0"+
				" and PayInnerInte-ActualInnerInte-"+payInnerInte+"=0"+
				" and PayOutInte-ActualOutInte-"+payOutInte+"=0"+
				" and PayInnerInteFine-ActualInnerInteFine-"+payInnerInteFine+"=0"+
				" and PayOutInteFine-ActualOutInteFine-"+payOutInteFine+"=0"+
				" and payamount1-ActualPayAmount1- "+payAmount1+"=0";
		ResultSet rs = st.executeQuery(sql);
		if (rs.next()) {
			rtn = "0";
		}
		rs.close();
		st.close();
	
		return rtn;
	}
	
	//检查该期是否已存在7003交易贷方入账的还款单，存在返回"0"
	public String checkAGVFee(String putOutNo,int sterm,int aheadNum,Connection conn) throws Exception{
		
		String rtn = "1";
		Statement st = conn.createStatement();
		
		// A bill counts only if its billno also appears in ledger_detail with a transid starting
		// with 7003, a positive credit amount, and subject 600101010 or 600104003, all for the
		// same loan. It must also match the given period and prepayment number.
		String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+ StringEscapeUtils.escapeSql(putOutNo)+"'   and sterm="+sterm + " and aheadnum= "+aheadNum;
		ResultSet rs = st.executeQuery(sql);
		if (rs.next()) {
			rtn = "0";
		}
		rs.close();
		st.close();
	
		return rtn;
	}
	
	/**
	 * Returns false when the loan's ledger_general row for subjectNo has
	 * debitbalance+creditbalance of at least flag, and true otherwise, including when the loan has
	 * no row for that subject. Callers treat true as a refusal. Example: balance 200 with flag 150
	 * gives false and the payment proceeds; flag 250 gives true and the caller throws.
	 */
	public boolean checkBalance(String putOutNo,String subjectNo,double flag,Connection conn) throws Exception{
		
		boolean rtn = true;
		Statement st = conn.createStatement();
		
		String sql = " select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
				" and (debitbalance+creditbalance)>="+flag+
				" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
		ResultSet rs = st.executeQuery(sql);
		if (rs.next()) {
			rtn = false;
		}
		rs.close();
		st.close();
	
		return rtn;
	}
	
	/**
	 * 按利息提前还款
	 * @param transName
	 * @param billNo
	 * @param dealType
	 * @param conn
	 * @throws Exception
	 */
	public void HandIRRAheadPayAcc(String transName, String billNo, String dealType, Connection conn) throws Exception{
		// Posts the penalty part of a prepayment as a new bill of type '06'. Day-prorated fee
		// amounts are computed here, and the rest of the calculation is left to CalcAheadPay.
		int aheadNum;
		String serialSeq,term = "",serialNo,putOutNo = "",transSchannel = "";
		double onceAheadNum;
		double feeAmt,feeDeferredValue = 0,feeInte = 0,payAmount1 = 0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance =  new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
	
		//批量处理预定义
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
	
		//获取台账信息
		PreparedStatement ps = null;
		Statement st = null;
		ResultSet rs = null;
		// AccDate of the bill is kept in term and serves as the cutoff date in both fee queries
		// below. If no bill row is found, putOutNo stays "" and that empty value reaches
		// SetLoanBalance and the queries.
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel  "+
				"  from back_bill bb where bb.billtype='21' and bb.billno='"+ StringEscapeUtils.escapeSql(billNo)+"' ";
		st = conn.createStatement();
		rs = st.executeQuery(sql);
		if (rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			onceAheadNum = rs.getDouble("ActualOverdueCorp");
			term = rs.getString("AccDate");
			transSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		
		// Fills loanBalance from the database for this loan; every loanBalance getter used later
		// reads what this call loaded.
		loanBalance.SetLoanBalance(putOutNo,conn); 

		
//==============================查找费用利息===========================================		
		//取提前还款日所在期的费用信息
		String feeSql = "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		// The inner select takes the highest period whose paydate is before AccDate and adds 1,
		// with nvl turning "no such period" into period 1. Example: periods 1 to 3 are due before
		// AccDate, so period 4's fee row is read.
		ps = conn.prepareStatement(feeSql);
		ps.setString(1, putOutNo);
		ps.setString(2, putOutNo);
		ps.setString(3, term);
		ResultSet fee_rs = ps.executeQuery();
		
		// Without a matching row, feeDeferredValue, feeInte and payAmount1 keep their initial 0,
		// so every day-based amount below comes out as 0.
		if(fee_rs.next()){

			fee_rs.getInt("putoutday");
			feeDeferredValue = fee_rs.getDouble("feedeferredvalue");
			feeInte = fee_rs.getDouble("feeinte");//应还费用利息
			payAmount1 = fee_rs.getDouble("payamount1");
		}
		fee_rs.close();
		ps.close();	
		
		double nowFeeAmt = 0.0;
		double nowFeeCorp = 0.0;//当期费用本金
		String nowPayDate ="";//计息起始日
		
		// For a loan still in period 1, the current fee comes from the fee list built by
		// AcctFeeInfo (type "01"), the fee principal from getFeeTolValue, and the interest start
		// date is the put-out date.
		if(loanBalance.getSTerm() == 1){//首期未还
			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			nowFeeAmt = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
			nowFeeCorp = loanBalance.getFeeTolValue();//当期费用 本金
			nowPayDate = loanBalance.getPutOutDate();
			

		}else{//非首期
			// Selects the last period due before AccDate, whose remaining consulting fee,
			// remaining fee principal and paydate become the current fee values. If no such period
			// exists, the else branch falls back to the same first-period values as above.
			String sql2 = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
			ps = conn.prepareStatement(sql2);
			ps.setString(1, putOutNo);
			ps.setString(2, putOutNo);
			ps.setString(3, term);
			ResultSet fee_rs2 = ps.executeQuery();
			
			if(fee_rs2.next()){
				nowFeeAmt = fee_rs2.getDouble("confeeremain");
				nowFeeCorp = fee_rs2.getDouble("feeremaincorp");
				nowPayDate = fee_rs2.getString("paydate");//上期还款日
				
			}else{
				AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
				loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
				nowFeeAmt = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
				nowFeeCorp = loanBalance.getFeeTolValue();//当期费用 本金
				nowPayDate = loanBalance.getPutOutDate();
			}			
			fee_rs2.close();
			ps.close();	
		 }
		
		
//	==============提前还款罚息 逻辑========================================================
//=========================开始=================================================================		
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType," +
				"PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge," +
				"batchserialno" +	
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1,billNo);
		rs = ps.executeQuery();
		if(rs.next()){

			// A fresh bill number is generated for the penalty bill. SerialNo is built from the
			// original bill number, so the new row is linked to the source bill.
			serialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			serialSeq = transName+billNo;
			
			//设置基本信息
			HashMap inputPara = new HashMap<String, AttributeField>();
			inputPara = this.SetInputPara(inputPara,"TransNo", transName);
			inputPara = this.SetInputPara(inputPara,"BillNo",serialNo);
			inputPara = this.SetInputPara(inputPara,"SerialNo",serialSeq);
			inputPara = this.SetInputPara(inputPara,"AccDate", rs.getString("AccDate"));
			inputPara = this.SetInputPara(inputPara,"DeductType","S");
			inputPara = this.SetInputPara(inputPara,"PutOutNo", rs.getString("PutOutNo"));
			inputPara = this.SetInputPara(inputPara,"STerm", rs.getInt("STerm"));
			inputPara = this.SetInputPara(inputPara,"Term", rs.getInt("STerm"));
			inputPara = this.SetInputPara(inputPara,"BillType","06");
			inputPara = this.SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = this.SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			
			// The next prepayment number is the loan's current count plus one and is stored in the
			// new bill's AheadNum. Example: aheadNum 2 becomes 3.
			aheadNum = loanBalance.getAheadNum();
			loanBalance.setAheadNum(aheadNum + 1);

			inputPara = this.SetInputPara(inputPara, "AheadNum", loanBalance.getAheadNum());
			inputPara = this.SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = this.SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = this.SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = this.SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			inputPara = this.SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
			inputPara = this.SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			inputPara = this.SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			inputPara = this.SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputPara = this.SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputPara = this.SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = this.SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = this.SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = this.SetInputPara(inputPara, "Poundage", rs.getDouble("Poundage"));
			inputPara = this.SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno"));
			inputPara = this.SetInputPara(inputPara, "TranSchannel", transSchannel);
			
			inputPara = this.SetInputPara(inputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));//提前还款非月供
		
			//当期费用利息=递延费用/30*天数
			int calcDays = DateTools.getDays(nowPayDate,rs.getString("AccDate"));
			double feeAmt1 = feeDeferredValue / 30.0;
			feeAmt = feeAmt1 * calcDays;
			
			//应还费用利息按日折算
			double feeInte1 = feeInte / 30.0;
			// feeInte is overwritten with its day share here. From this point on, PayMonyInte and
			// PayFeeInte both carry the prorated value, not the full period amount.
			feeInte = feeInte1 * calcDays;
			inputPara = this.SetInputPara(inputPara, "MonyInte", NumberTools.round(feeAmt,2));		
			inputPara = this.SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeInte,2));
			inputPara = this.SetInputPara(inputPara, "ConFeeInte", NumberTools.round(nowFeeAmt,2));
			
			//递延费用科目余额
			double deferFeeBalance = 0.0;
			// The balance map is keyed by subject number. For TopBusinessType 020 with that bank
			// code, the deferred-fee balance is read from 240103002, otherwise from 240101002.
			// When the map is non-empty it must contain that key, since a null Double cannot be
			// unboxed to double. An empty map leaves the balance at 0.
			HashMap ledgerBalance = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
			if(ledgerBalance.size() > 0){
				if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
					deferFeeBalance = (Double)ledgerBalance.get("240103002");
				}else{
					deferFeeBalance = (Double)ledgerBalance.get("240101002");
				}
			}
			
			//逾期利息按日折算
			double doueInte1 = payAmount1 / 30.0;
			double doueInte = doueInte1 * calcDays;	
			// PayDeferFee is what stays on the deferred-fee subject after this period's share.
			// Example: balance 1000 minus feeAmt 120 gives 880.00.
			inputPara = this.SetInputPara(inputPara, "PayDeferFee", NumberTools.round(deferFeeBalance - feeAmt,2));
			inputPara = this.SetInputPara(inputPara, "PayFeeInte", NumberTools.round(feeInte,2));
			inputPara = this.SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(nowFeeCorp,2));
			inputPara = this.SetInputPara(inputPara, "LateFeeAmt", rs.getDouble("Poundage"));			
			// Sums the bill's poundage and its actual PayAmount1, unrounded. Example: 20 + 150 =
			// 170.
			inputPara = this.SetInputPara(inputPara, "PayFeeCorpInte", rs.getDouble("Poundage") + rs.getDouble("ActualPayAmount1"));
			inputPara = this.SetInputPara(inputPara, "PayPauntFeeAmt", NumberTools.round(doueInte,2));
			
			//计算提前还款逾期罚息
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			// CalcBackBill fills backBill from inputPara. The batch serial number is then taken
			// from the source bill row before the insert is queued, so it overrides whatever the
			// calculator set.
			calcAheadPay.CalcBackBill(inputPara,backBill);
			backBill.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
			backBill.InsertBackBill();
			
			//提前还款逾期罚息处理账务
			this.LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register("LoanBalance",loanBalance)
	        		.register("BackBill",backBill));
			// The flushes run before HandLedgerGeneral, so the bill, schedule, balance and ledger
			// rows are already written to the database when the totals are recomputed.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			//按账户重新统计总账
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
		}

		// These close calls are reached only when no exception was thrown on the way. The result
		// set and statement from the last query are closed after the ledger objects.
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {try{rs.close();}catch(Exception ex){throw ex;}}
		if (ps != null) {try{ps.close();}catch(Exception ex){throw ex;}}
	}
	
	//一次性提前还款
	public void HandAheadPayAcc(String transName, String billNo, String dealType, Connection conn) throws Exception{
		// Settles the whole loan as one prepayment. The existing bill is updated, and the
		// repayment schedule, loan balance and bill are recalculated by CalcAheadPay.
		int aheadNum;
		String serialSeq,putOutNo = "",transSchannel = "";
		double onceAheadNum;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance =  new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
	
		//批量处理预定义
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// The temp-table statements are opened only in this handler, because of the three direct
		// calls made once the bill is confirmed.
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
	
		//获取台账信息
		PreparedStatement ps = null;
		Statement st = null;
		ResultSet rs = null;
		// Unlike the interest variant, AccDate is not read here; the date comes later from the
		// status-filtered query.
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  "+
				"  from back_bill bb where bb.billtype='21' and bb.billno='"+ StringEscapeUtils.escapeSql(billNo)+"' ";
		st = conn.createStatement();
		rs = st.executeQuery(sql);
		if (rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			onceAheadNum = rs.getDouble("ActualOverdueCorp");
			transSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		
		loanBalance.SetLoanBalance(putOutNo,conn); 
		// BillStatus '0' is required. Any other status leaves the schedule, temp rows and balance
		// untouched.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType," +
				"PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge" +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1,billNo);
		rs = ps.executeQuery();
		if(rs.next()){
				// The temp rows are replaced (delete, then insert) before DeleteLoanBackStatus
				// runs. That call receives dealType, which execute fills with its batchSerialNo.
				// The three calls take conn directly rather than queuing into the batches opened
				// above.
				loanBackStatus.DeleteLoanBackStatusTemp(putOutNo, conn);
				loanBackStatus.InsertLoanBackStatusTemp(putOutNo, conn);
				loanBackStatus.DeleteLoanBackStatus(putOutNo, dealType, conn);
				serialSeq = transName+billNo;
				//设置基本信息
				HashMap inputPara = new HashMap<String, AttributeField>();
				inputPara = this.SetInputPara(inputPara,"TransNo", transName);
				// The original bill number is kept, and the bill is later queued with
				// UpdateBackBill. No new bill row is inserted here.
				inputPara = this.SetInputPara(inputPara,"BillNo", billNo);
				inputPara = this.SetInputPara(inputPara,"SerialNo",serialSeq);
				inputPara = this.SetInputPara(inputPara,"AccDate", rs.getString("AccDate"));
				inputPara = this.SetInputPara(inputPara,"DeductType","S");
				inputPara = this.SetInputPara(inputPara,"PutOutNo", rs.getString("PutOutNo"));
				inputPara = this.SetInputPara(inputPara,"STerm", rs.getInt("STerm"));
				inputPara = this.SetInputPara(inputPara,"Term", rs.getInt("STerm"));
				inputPara = this.SetInputPara(inputPara,"BillType",rs.getString("BillType"));
				inputPara = this.SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				inputPara = this.SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				
				aheadNum = loanBalance.getAheadNum();
				loanBalance.setAheadNum(aheadNum + 1);
				inputPara = this.SetInputPara(inputPara, "AheadNum", loanBalance.getAheadNum());
				inputPara = this.SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
				inputPara = this.SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
				inputPara = this.SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
				inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
				inputPara = this.SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
				inputPara = this.SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
				inputPara = this.SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
				inputPara = this.SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
				inputPara = this.SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
				inputPara = this.SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
				inputPara = this.SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
				inputPara = this.SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
				inputPara = this.SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
				inputPara = this.SetInputPara(inputPara, "Poundage", rs.getDouble("Poundage"));
				inputPara = this.SetInputPara(inputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));//提前还款非月供
				// TopBusinessType is set a second time with the same value; the map keeps one
				// entry per key.
				inputPara = this.SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
				inputPara = this.SetInputPara(inputPara, "TranSchannel", transSchannel);
				
				//提前还款余款部分
				HashMap balance = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
				double finalsum=0.0;
				if("020".equals(loanBalance.getTopBusinessType())){
					finalsum = NumberTools.toDouble((Double)balance.get("112205004"));
				}else{
					finalsum = NumberTools.toDouble((Double)balance.get("112201001"));
				}
				// FeeInte is what the bill paid beyond that balance. Example: ActualPayAmount1 500
				// and a balance of 120 give 380.
				inputPara = this.SetInputPara(inputPara,"FeeInte", rs.getDouble("ActualPayAmount1")-finalsum);
				
				//有息农担费提前还款处理
				double planFeeAmt = 0 ; 
				// Only loans with this bank code and business type 1010160 carry a fee amount,
				// read from subject 240101001. For every other loan AvgFeeAmt is 0.
				if(loanBalance.getBankCodeNo().equals("RL20150105000002")&&loanBalance.getBusinessType().equals("1010160")){
					planFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
				}
				inputPara = this.SetInputPara(inputPara,"AvgFeeAmt", planFeeAmt);
				inputPara = this.SetInputPara(inputPara,"AvgInte", 0.0);
				//计算提前还款的还款计划
				CalcAheadPay calcAheadPay = new CalcAheadPay();
				// The three Calc* calls read the same inputPara and fill the bill, schedule and
				// balance in turn. The queued insert and updates below then write what they
				// produced.
				calcAheadPay.CalcBackBill(inputPara,backBill);
				calcAheadPay.CalcLoanBackStatus(inputPara, loanBackStatus);
				calcAheadPay.CalcPreLoanBalance(inputPara, loanBalance);
				//插入还款计划表
				loanBackStatus.InsertLoanBackStatus();
				//更新台账
				loanBalance.UpdateLoanBalance();
				//更新还款表
				backBill.UpdateBackBill();

				// The ledger batches are flushed here as well, although this handler itself queues
				// nothing into them.
				backBill.executeBatch();
				loanBackStatus.executeBatch();//提前还款的还款计划
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
			//按账户重新统计总账
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {try{rs.close();}catch(Exception ex){throw ex;}}
		if (ps != null) {try{ps.close();}catch(Exception ex){throw ex;}}
	}
	
	/**
	 * Posts a partial repayment (transName "2005", bill type '15') or a free repayment ("2006",
	 * type '16') as a new bill. The free-pay amounts are copied from the source bill. For any
	 * other transName neither BillType nor those amounts are set.
	 */
	public void HandFreePayAmount(String transName, String billNo, String dealType, Connection conn) throws Exception{
		
		String serialNo;
		String serialSeq;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill loanBill = new BackBill();
		// The new bill number is drawn before the source bill is read, so a number is used up even
		// when no bill matches.
		serialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		//批量处理预定义
		loanBill.OpenUpdateBackBill(conn);
		loanBill.OpenInsertBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		// Ledger general uses separate update and insert statements here, instead of the combined
		// one the other handlers open.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);
	
		
		//获取台账信息
		PreparedStatement ps = null;
		ResultSet rs = null;
		// This query has no BillStatus filter, unlike the other handlers.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType," +
				"PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp," +
				"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
				"AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine," +
				"dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel " +
				" FROM Back_Bill WHERE BillType='21' and BillNo=? " );
		ps.setString(1,billNo);
		rs = ps.executeQuery();
		if(rs.next()){

			// SerialNo is built from the new bill number, not from the source bill's number.
			serialSeq = transName+serialNo;
			//设置基本信息
			HashMap inputPara = new HashMap<String, AttributeField>();
			inputPara = this.SetInputPara(inputPara,"TransNo", transName);
			inputPara = this.SetInputPara(inputPara,"BillNo", serialNo);//还款凭证
			inputPara = this.SetInputPara(inputPara,"SerialNo",serialSeq);
			inputPara = this.SetInputPara(inputPara,"AccDate", rs.getString("AccDate"));
			inputPara = this.SetInputPara(inputPara,"DeductType","S");
			inputPara = this.SetInputPara(inputPara,"PutOutNo", rs.getString("PutOutNo"));
			inputPara = this.SetInputPara(inputPara,"STerm", rs.getInt("STerm"));
			inputPara = this.SetInputPara(inputPara,"AheadNum", rs.getInt("AheadNum"));
		
			if(transName.equals("2006")){
				inputPara = this.SetInputPara(inputPara,"BillType","16");//自由还款
				inputPara = this.SetInputPara(inputPara, "FreePayAmount",rs.getDouble("FreePayAmount"));
				inputPara = this.SetInputPara(inputPara, "FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				inputPara = this.SetInputPara(inputPara, "FreePayCorp",rs.getDouble("FreePayCorp"));
				inputPara = this.SetInputPara(inputPara, "FreePayInte",rs.getDouble("FreePayInte"));
				
				inputPara = this.SetInputPara(inputPara, "FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				inputPara = this.SetInputPara(inputPara, "FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			//部分还款处理
			if (transName.equals("2005")){
				inputPara = this.SetInputPara(inputPara,"BillType","15");//部分还款
				inputPara = this.SetInputPara(inputPara, "FreePayAmount",rs.getDouble("FreePayAmount"));
				inputPara = this.SetInputPara(inputPara, "FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				inputPara = this.SetInputPara(inputPara, "FreePayCorp",rs.getDouble("FreePayCorp"));
				inputPara = this.SetInputPara(inputPara, "FreePayInte",rs.getDouble("FreePayInte"));
				
				inputPara = this.SetInputPara(inputPara, "FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				inputPara = this.SetInputPara(inputPara, "FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			inputPara = this.SetInputPara(inputPara, "TranSchannel", rs.getString("Transchannel"));//划扣渠道
			inputPara = this.SetInputPara(inputPara,"PayDate", rs.getString("PayDate"));
			inputPara = this.SetInputPara(inputPara,"SendDate", rs.getString("SendDate"));	
			
			//台账信息获取赋值
			loanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo") ,conn);
			inputPara = this.SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = this.SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = this.SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = this.SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			inputPara = this.SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = this.SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
			
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			// CalcAheadPay is used, as in the prepayment handlers, and the result is inserted as a
			// new bill before LedgerDeal books it.
			calcAheadPay.CalcBackBill(inputPara,loanBill);
			loanBill.InsertBackBill();
			this.LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register("BackBill",loanBill)
	        		.register("LoanBalance",loanBalance));
			loanBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//按账户重新统计总账
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
		}

		loanBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {try{rs.close();}catch(Exception ex){throw ex;}}
		if (ps != null) {try{ps.close();}catch(Exception ex){throw ex;}}
		
	}
	
	//IRR收咨询费
	public void IRRHandPayConFee(String transName, String billNo, String dealType, Connection conn) throws Exception{
		
		// Collects a consulting fee under a new bill number with DeductType "B" ("S" in the other
		// handlers). No balance check is made first.
		String serialNo;
		String serialSeq;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill loanBill = new BackBill();
	
		//批量处理预定义
		loanBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
	
		
		//获取台账信息
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("Select PutOutNo,BillType," +
				"PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'" );
		ps.setString(1,billNo);
		rs = ps.executeQuery();
		if(rs.next()){
		
			serialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			serialSeq = transName+serialNo;
			//设置基本信息
			HashMap inputPara = new HashMap<String, AttributeField>();
			inputPara = this.SetInputPara(inputPara,"TransNo", transName);
			inputPara = this.SetInputPara(inputPara,"BillNo", serialNo);
			inputPara = this.SetInputPara(inputPara,"SerialNo",serialSeq);
			inputPara = this.SetInputPara(inputPara,"AccDate", rs.getString("AccDate"));
			inputPara = this.SetInputPara(inputPara,"DeductType","B");
			inputPara = this.SetInputPara(inputPara,"PutOutNo", rs.getString("PutOutNo"));
			
			inputPara = this.SetInputPara(inputPara,"BillType", rs.getString("BillType"));
			inputPara = this.SetInputPara(inputPara,"PayDate", rs.getString("PayDate"));
			inputPara = this.SetInputPara(inputPara,"SendDate", rs.getString("SendDate"));
			
			//台账信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo") ,conn);
			inputPara = this.SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = this.SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			// BusinessType is set twice from the same getter.
			inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = this.SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			inputPara = this.SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			inputPara = this.SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = this.SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
			inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = this.SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			inputPara = this.SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputPara = this.SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
			inputPara = this.SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(inputPara,loanBill);
			
			loanBill.InsertBackBill();
			// The loan-balance batch is flushed before LedgerDeal runs, unlike the other handlers,
			// which flush after booking.
			loanBalance.UpdateLoanBalance();
			loanBalance.executeBatch();
			this.LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register("LoanBalance",loanBalance)
	        		.register("BackBill",loanBill));	
			
			
			loanBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//按账户重新统计总账
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
		}

		loanBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {try{rs.close();}catch(Exception ex){throw ex;}}
		if (ps != null) {try{ps.close();}catch(Exception ex){throw ex;}}
		
	}
	//收咨询费
	public void HandPayConFee(String transName, String billNo, String dealType, Connection conn) throws Exception{
		
		// Collects a consulting fee on the existing bill, which is updated rather than replaced.
		// The ledger balance check below must pass first.
		String serialSeq;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill loanBill = new BackBill();
	
		//批量处理预定义
		loanBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
	
		
		//获取台账信息
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("Select PutOutNo,BillType," +
				"PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'" );
		ps.setString(1,billNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// The bill's interest subject must already hold at least ActualConsultFee in the
			// ledger, otherwise the method throws before anything is queued. Example: fee 300
			// against a balance of 250 throws.
			if(checkBalance(rs.getString("PutOutNo") ,rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			serialSeq = transName+billNo;
			//设置基本信息
			HashMap inputPara = new HashMap<String, AttributeField>();
			inputPara = this.SetInputPara(inputPara,"TransNo", transName);
			inputPara = this.SetInputPara(inputPara,"BillNo", billNo);
			inputPara = this.SetInputPara(inputPara,"SerialNo",serialSeq);
			inputPara = this.SetInputPara(inputPara,"AccDate", rs.getString("AccDate"));
			inputPara = this.SetInputPara(inputPara,"DeductType","S");
			inputPara = this.SetInputPara(inputPara,"PutOutNo", rs.getString("PutOutNo"));
			
			inputPara = this.SetInputPara(inputPara,"BillType", rs.getString("BillType"));
			inputPara = this.SetInputPara(inputPara,"PayDate", rs.getString("PayDate"));
			inputPara = this.SetInputPara(inputPara,"SendDate", rs.getString("SendDate"));
			
			//台账信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo") ,conn);
			inputPara = this.SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = this.SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = this.SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			inputPara = this.SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			inputPara = this.SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = this.SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
			inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = this.SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			inputPara = this.SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputPara = this.SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
			inputPara = this.SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(inputPara,loanBill);
			
			loanBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			this.LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register("LoanBalance",loanBalance)
	        		.register("BackBill",loanBill));	
			
			
			loanBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//按账户重新统计总账
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
		}

		loanBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {try{rs.close();}catch(Exception ex){throw ex;}}
		if (ps != null) {try{ps.close();}catch(Exception ex){throw ex;}}
		
	}
	
	//收咨询费及PayAmount1
	public void HandPrePayConFee(String transName, String billNo, String dealType, Connection conn) throws Exception{
		
		// Collects the consulting fee and PayAmount1 on the existing bill. Both ledger balances
		// are checked before any write.
		String serialSeq;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill loanBill = new BackBill();
	
		//批量处理预定义
		loanBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
	
		
		//获取台账信息
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = conn.prepareStatement("Select PutOutNo,BillType," +
				"PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' " );
		ps.setString(1,billNo);
		rs = ps.executeQuery();
		if(rs.next()){
			// The loan is loaded first, because its TopBusinessType and bank code decide which
			// pair of subjects is checked.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo") ,conn);
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				// For TopBusinessType 020 with this bank code, the subjects are 112205006 for the
				// fee and 112205005 for PayAmount1; otherwise 112201006 and 112201005. Each
				// subject balance must cover its amount, and the first failed check throws.
				if(checkBalance(rs.getString("PutOutNo") ,"112205006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo") ,"112205005",rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if(checkBalance(rs.getString("PutOutNo") ,"112201006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo") ,"112201005",rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			
			serialSeq = transName+billNo;
			//设置基本信息
			HashMap inputPara = new HashMap<String, AttributeField>();
			inputPara = this.SetInputPara(inputPara,"TransNo", transName);
			inputPara = this.SetInputPara(inputPara,"BillNo", billNo);
			inputPara = this.SetInputPara(inputPara,"SerialNo",serialSeq);
			inputPara = this.SetInputPara(inputPara,"AccDate", rs.getString("AccDate"));
			inputPara = this.SetInputPara(inputPara,"DeductType","S");
			inputPara = this.SetInputPara(inputPara,"PutOutNo", rs.getString("PutOutNo"));
			
			inputPara = this.SetInputPara(inputPara,"BillType", rs.getString("BillType"));
			inputPara = this.SetInputPara(inputPara,"PayDate", rs.getString("PayDate")); 
			inputPara = this.SetInputPara(inputPara,"SendDate", rs.getString("SendDate"));
			
			//台账信息
			loanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo") ,conn);
			inputPara = this.SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = this.SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = this.SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = this.SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			inputPara = this.SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			inputPara = this.SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = this.SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			inputPara = this.SetInputPara(inputPara, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputPara = this.SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = this.SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = this.SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
			inputPara = this.SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
			inputPara = this.SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(inputPara,loanBill);
			
			loanBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			
			this.LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register("LoanBalance",loanBalance)
	        		.register("BackBill",loanBill));	
			
			
			loanBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//按账户重新统计总账
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
		}

		loanBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) {try{rs.close();}catch(Exception ex){throw ex;}}
		if (ps != null) {try{ps.close();}catch(Exception ex){throw ex;}}
		
	}
	/**
	 * Returns the next value of the database sequence SEQ_CLEAN as a string, fetched through
	 * StringTools.getSequence on the given connection.
	 */
	private String getAccountNo(Connection conn)throws Exception{
		String accountNo = StringTools.getSequence(conn, "SEQ_CLEAN");
		
		
		return accountNo;
	}
	
}
