/*
 * Posts loan repayments, prepayments, fees, relief amounts and payoffs against four stores: bills
 * (Back_Bill), the repayment schedule (LoanBack_Status), the loan balance and the ledger.
 * Single-bill methods look up one bill by number, copy its amounts and the loan attributes loaded
 * by LoanBalance.SetLoanBalance into a string-keyed parameter map, and pass that map to
 * CalcLoanPay or CalcAheadPay to fill the entity objects; LedgerDeal then turns the same map and
 * objects into ledger entries. Most single-bill paths end with
 * UpdateLedgerGeneral.HandLedgerGeneral for the loan, after their batches have run. Where they are
 * called, check and checkBalance throw before anything is queued. Batch methods reuse one set of
 * entity objects across rows and number new bills from a counter per accounting date. AutoPayOff
 * writes fee totals onto business_putout, which IrrRepayLoan later reads and reduces.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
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
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Posts repayments, prepayments, fees and payoffs for loans. Each method reads a bill or schedule
 * row, fills inPutPara, lets a Calc class fill the entity objects, posts ledger entries through
 * LedgerDeal and executes the entity batches. Entity objects must be opened before they are filled
 * and are closed at the end. Single-bill methods leave commit to the caller. Batch methods commit
 * every 500 units and at the end, and roll back on failure.
 */
public class TransPayHandIRRAheadPayAcc_200307 extends TransProvider implements TransactionImpl {

	/**
	 * Whatever transNo is passed, this entry point always takes the type-21 prepayment path of
	 * HandIRRAheadPayAcc, so the transaction number only reaches the serial and bill fields built
	 * there.
	 */
	@Override
	public void execute(String transNo, String billNo, String amount, String accDate,ASValuePool SVP,Connection conn)throws Exception {
		// The accDate argument is passed into the parameter named amount. HandIRRAheadPayAcc never
		// reads that parameter: its dates come from the type-21 bill row. The amount argument and
		// SVP are not used on this path.
		HandIRRAheadPayAcc(transNo, billNo, accDate,conn);
	}
	
	//还款前检查该期次是否存在足够的未还金额，不存在时返回true
	public boolean check(String PutOutNo,int STerm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine, Connection conn)throws Exception {
		// A term qualifies only if it is not paid off and each item's unpaid remainder covers the
		// amount given. A regular term (AheadNum 0) must also be due on or before the loan's
		// interest calculation date. A prepayment row must have an accounting date on or before
		// the business date.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(PutOutNo )+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+ActualOverdueCorp
		+" and PayInte-ActualInte>="+ActualInte+" and PayInnerInte-ActualInnerInte>="+ActualInnerInte+" and PayOutInte-ActualOutInte>="+ActualOutInte
		+" and PayInnerInteFine-ActualInnerInteFine>="+ActualInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+ActualOutInteFine+" and PayOffFlag='0'"
		+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or "
		+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		// pass starts true and becomes false only when a matching row exists. True therefore means
		// the term cannot absorb these amounts, and every caller throws on true.
		boolean pass=true;
		// The SQL is built as text. The loan number goes through escapeSql, while the term numbers
		// and amounts are concatenated as Java int and double values. The business date used for
		// prepayment rows is read from SystemConfig on the same connection, so it reflects
		// whatever that connection currently sees.
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);
		// Only whether at least one row exists matters; further matching rows are never read, so
		// duplicate schedule rows for the same term cannot change the answer.
		if (rs.next())	pass=false;					
		rs.close();
		statement.close();
		return pass;
	}
	
	//检查本次还款是否正好还清该期次的各项金额，还清时返回0
	public String checkFinsh(String PutOutNo,int STerm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,double ActualPayAmount1, Connection conn)throws Exception {
		
		// The flag is a string, "1" by default, and only the single query below can switch it to
		// "0". Callers must compare it as a string, not as a boolean.
		String sFeeFlag="1";
	
			// Returns "0" only when each item's unpaid remainder minus this payment is exactly
			// zero in SQL arithmetic. A remainder off by a fraction of a cent keeps the result
			// "1".
			String sSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(PutOutNo )+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+ActualOverdueCorp+"=0 and PayInte-ActualInte-"+ActualInte+"=0"
				+" and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0 and PayOutInte-ActualOutInte-"+ActualOutInte+"=0"
				+" and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerInteFine+"=0"
				+" and PayOutInteFine-ActualOutInteFine-"+ActualOutInteFine+"=0 and payamount1-ActualPayAmount1- "+ActualPayAmount1+"=0";
			// Each payment amount is subtracted inside the SQL, so the doubles are written into
			// the statement text in Java's default format and compared there for exact equality.
			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(sSql);
			if (rs.next())	sFeeFlag="0";					
			rs.close();
			statement.close();
	
		return sFeeFlag;
	}
	
	//检查该期次是否已有收取服务费的还款记录，已有时返回0
	public String checkAGVFee(String PutOutNo,int STerm,int AheadNum, Connection conn)throws Exception {
		
		// Starts as "1", meaning no earlier fee posting was found for this term; a matching
		// back_bill row switches it to "0". HandirrPayAcc uses "1" as the gate for charging the
		// fee amounts.
		String sFeeFlag="1";
			// Returns "0" when this term already has a bill whose bill number also appears on a
			// credit posting to either listed subject by a 7003-type transaction.
			String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'   and sterm="+STerm+" and aheadnum= "+AheadNum;
			// The inner select is limited to ledger_detail rows of the same loan, so a 7003-type
			// fee posting on another loan never counts for this term, even if it shares a bill
			// number pattern.
			Statement statement = conn.createStatement();
			ResultSet rs = statement.executeQuery(sSql);
			if (rs.next())	sFeeFlag="0";		
			rs.close();
			statement.close();
	
		return sFeeFlag;
	}
	
  //检查放款分户账对应会计科目的余额是否满足要还的金额
	public boolean checkBalance(String PutOutNo,String SubjectNo,double ActualFree,Connection conn)throws Exception {

		String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'"
    	    + " and (debitbalance+creditbalance)>="+ActualFree+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		// The balance compared is debitbalance plus creditbalance. True means no row covers the
		// amount, and callers throw.
		boolean pass=true;
		// Any single ledger_general row for this loan and subject whose combined balance reaches
		// the amount is enough to make the result false; several rows are not summed.
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);
		
		if (rs.next())	pass=false;					
		rs.close();
		statement.close();
		return pass;
	}
	
	//正常还款扣款处理
	public void HandirrPayAcc(String transNo, String billNo, String amount, Connection conn)throws Exception {
		
		// Outstanding fee interest and fee principal for the bill's term and prepayment number.
		// Both stay 0 when the schedule lookup below finds no row, which then makes the
		// full-payment branch book zero fee amounts.
		double dPayFeeInte=0;
		double dPayFeeCorp=0;

		// The five entity objects each keep their own statements on conn. Each is opened for the
		// kind of write this method queues and closed at the end, whether or not a bill is found.
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		
		// BackBill is opened for insert rather than update because this path writes a new type-03
		// bill under a derived number instead of changing the source bill's values through BB.
		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);	
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
		
		HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
		
		// Only bills with BillStatus '0' are picked up. When the number matches no such bill, no
		// map is built, nothing is queued, and the method only closes its objects and statements.
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
			+"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
			+"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, "
			+"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
			+"dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
			+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		preStat.setString(1,billNo);
		ResultSet rs = preStat.executeQuery();
		if(rs.next()){
				
			// Each bill column is copied into inPutPara under a key spelled like the column,
			// except transchannel, which is stored as TranSchannel. Pay* keys carry the amounts
			// due and Actual* keys the amounts collected on this bill.
			inPutPara = SetInputPara(inPutPara, "PayInte", rs.getDouble("PayInte"));
			inPutPara = SetInputPara(inPutPara, "ActualInte", rs.getDouble("ActualInte"));
			inPutPara = SetInputPara(inPutPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inPutPara = SetInputPara(inPutPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "PayOutInte", rs.getDouble("PayOutInte"));
			inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			inPutPara = SetInputPara(inPutPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inPutPara = SetInputPara(inPutPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inPutPara = SetInputPara(inPutPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inPutPara = SetInputPara(inPutPara, "PayMoney", rs.getDouble("PayMoney"));
			inPutPara = SetInputPara(inPutPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			inPutPara = SetInputPara(inPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
			inPutPara = SetInputPara(inPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
			inPutPara = SetInputPara(inPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
			inPutPara = SetInputPara(inPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
			inPutPara = SetInputPara(inPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			inPutPara = SetInputPara(inPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			inPutPara = SetInputPara(inPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			inPutPara = SetInputPara(inPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			inPutPara = SetInputPara(inPutPara, "dcPayDate", rs.getString("dcPayDate"));
			inPutPara = SetInputPara(inPutPara, "dcStatus", rs.getString("dcStatus"));
			inPutPara = SetInputPara(inPutPara, "batchserialno", rs.getString("batchserialno"));
			inPutPara = SetInputPara(inPutPara, "TranSchannel", rs.getString("transchannel"));
			// Loads the loan row for this bill. The bank code read from it decides the cash-flow
			// and fee branches below, and its currency, organisation, term and type fields are
			// copied into the map further down.
			LB.SetLoanBalance(rs.getString("PutOutNo"),conn);
			
			// Remaining fee interest and principal for this term and prepayment number. If no row
			// is found, both stay 0.
			PreparedStatement preStatfee = conn.prepareStatement(
			"select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status "
			+" where sterm=?  and putoutno=?  and  aheadnum=?");
			// The schedule row is matched on term, loan and prepayment number together, so a
			// prepayment row with AheadNum above 0 supplies its own fee remainders rather than the
			// regular term's.
			preStatfee.setInt(1,rs.getInt("STerm"));
			preStatfee.setString(2,rs.getString("PutOutNo"));
			preStatfee.setInt(3,rs.getInt("AheadNum"));
			ResultSet rsfee = preStatfee.executeQuery();
			if(rsfee.next()){
				dPayFeeInte = rsfee.getDouble("feeinte");
				dPayFeeCorp = rsfee.getDouble("feecorp");
				rsfee.getDouble("cashflow");
			}
			rsfee.close();
			preStatfee.close();
			
			double dPayRemain=0; //实收扣除服务费利息后的剩余金额
			// When less than the full fee amount was collected, the collected amount pays fee
			// interest first and the rest goes to fee principal. Example: 100 collected against 30
			// interest gives 30 and 70. 20 collected gives 20 and 0.
			if (rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){	//实收金额小于应还金额时					
					dPayRemain = rs.getDouble("ActualpayAmount1")-dPayFeeInte;	
					if (dPayRemain>0){
						if (dPayFeeInte>0){
							// The Pay* fee keys hold values rounded to two decimals, while the
							// matching Actual* keys keep the unrounded double. ManagerFeeCorp and
							// ManagerFeeInte below copy the unrounded Actual* values.
							inPutPara = SetInputPara(inPutPara, "PayFeeInte", NumberTools.round(dPayFeeInte,2));
							inPutPara = SetInputPara(inPutPara, "ActualPayfeeInte", dPayFeeInte);	
							inPutPara = SetInputPara(inPutPara, "PayFeeCorp", NumberTools.round(dPayRemain,2));
							inPutPara = SetInputPara(inPutPara, "ActualFeeCorp", dPayRemain);	
						}else{
							// With no positive fee interest outstanding, both fee interest keys
							// are 0 and the whole remainder counts as fee principal. Example: 100
							// collected with fee interest 0 gives a remainder of 100, so 0 and
							// 100.
							inPutPara = SetInputPara(inPutPara, "PayFeeInte", 0);
							inPutPara = SetInputPara(inPutPara, "ActualPayfeeInte", 0);	
							inPutPara = SetInputPara(inPutPara, "PayFeeCorp", NumberTools.round(dPayRemain,2));
							inPutPara = SetInputPara(inPutPara, "ActualFeeCorp", dPayRemain);	
						}
					}else{
						// A collected amount equal to the fee interest also lands here: 30
						// collected against 30 leaves a remainder of 0, which is not above 0, so
						// all 30 goes to fee interest and fee principal gets 0.
						inPutPara = SetInputPara(inPutPara, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
						inPutPara = SetInputPara(inPutPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));	
						inPutPara = SetInputPara(inPutPara, "PayFeeCorp", 0);
						inPutPara = SetInputPara(inPutPara, "ActualFeeCorp", 0);	
					}
					// For the three listed bank codes the cash flow is the sum of the dc actuals.
					// All other loans use the sum of the loan-side actual principal and interest
					// items.
					if("RL20160427000001".equals(LB.getBankCodeNo())||"RL20160801000001".equals(LB.getBankCodeNo())||"RL20160509000001".equals(LB.getBankCodeNo())){
						inPutPara = SetInputPara(inPutPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
					}	else{
						inPutPara = SetInputPara(inPutPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
					}				
			}else{	//实收金额足够还清各项费用	
				// When the collected fee amount reaches the amount due, the schedule's fee
				// interest and principal remainders are used as they are, not the collected
				// figure. Example: remainders of 30 and 70 give 30 and 70 even if 120 was
				// collected.
				inPutPara = SetInputPara(inPutPara, "PayFeeInte", NumberTools.round(dPayFeeInte,2));
				inPutPara = SetInputPara(inPutPara, "ActualPayfeeInte", dPayFeeInte);
				inPutPara = SetInputPara(inPutPara, "PayFeeCorp", NumberTools.round(dPayFeeCorp,2));
				inPutPara = SetInputPara(inPutPara, "ActualFeeCorp", dPayFeeCorp);	
				if("RL20160427000001".equals(LB.getBankCodeNo())||"RL20160801000001".equals(LB.getBankCodeNo())||"RL20160509000001".equals(LB.getBankCodeNo())){
					inPutPara = SetInputPara(inPutPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}	else{
					 inPutPara = SetInputPara(inPutPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}	
			}
			if ("RL20160509000001".equals(LB.getBankCodeNo()) || "RL20160801000001".equals(LB.getBankCodeNo())){
				inPutPara = SetInputPara(inPutPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}	else{
				inPutPara = SetInputPara(inPutPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			// The serial number joins transNo and the source bill number, which makes it the same
			// string as the new bill number set below.
			String serialno = transNo+billNo;
		
			// ManagerFeeCorp and ManagerFeeInte repeat the unrounded fee principal and fee
			// interest chosen in the branches above, so these two lines must stay after those
			// branches.
			inPutPara = SetInputPara(inPutPara, "ManagerFeeCorp", getDoubleInputPara(inPutPara,"ActualFeeCorp"));
			inPutPara = SetInputPara(inPutPara, "ManagerFeeInte", getDoubleInputPara(inPutPara,"ActualPayfeeInte"));
			
			System.out.println("##########################="+getDoubleInputPara(inPutPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inPutPara,"ActualPayfeeInte"));
			
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			// The inserted type-03 bill gets transNo prefixed to the original bill number, so it
			// differs from the source bill.
			inPutPara = SetInputPara(inPutPara, "BillNo", transNo+billNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs.getString("AccDate"));
			// DeductType "B" is used here; HandPayAcc and most other single-bill methods in this
			// class use "S".
			inPutPara = SetInputPara(inPutPara, "DeductType", "B");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs.getString("PutOutNo"));
			inPutPara = SetInputPara(inPutPara, "STerm", rs.getInt("STerm"));
			inPutPara = SetInputPara(inPutPara, "AheadNum", rs.getInt("AheadNum"));
			// The inserted bill is always typed "03", whatever BillType the source bill has.
			inPutPara = SetInputPara(inPutPara, "BillType", "03");
			inPutPara = SetInputPara(inPutPara, "PayDate", rs.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs.getString("SendDate"));
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			// These zero defaults must be set before the bank-code branches below, because those
			// branches write the three fee keys only when the flag and bank code match; otherwise
			// the zeros reach CalcLoanPay.
			inPutPara = SetInputPara(inPutPara, "MonyInte", 0);
			inPutPara = SetInputPara(inPutPara, "PayMonyInte", 0);		
			inPutPara = SetInputPara(inPutPara, "ConFeeInte", 0);		
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			//检查本次还款是否还清该期次
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), 
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),
					rs.getDouble("ActualPayAmount1"),conn);
			
			//该期次是否已收取过服务费
			String feeflag=checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			// There is no AheadNum filter here, so the first row the query returns for the term
			// supplies the fee values.
			PreparedStatement preStatBalance = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status "
					    + "where sterm=? and putoutno=?");
				preStatBalance.setInt(1,rs.getInt("STerm"));
				preStatBalance.setString(2,rs.getString("PutOutNo"));
			ResultSet rsb = preStatBalance.executeQuery();
			// All three fee values stay 0 when the loan has no schedule row for this term, so even
			// a matching bank code then books zero fee amounts.
			double dMonyInte = 0.0,dPayMonyInte = 0.0,dConFeeInte = 0.0;
			if(rsb.next()){
				dMonyInte = rsb.getDouble("feedeferredvalue");
				dPayMonyInte = rsb.getDouble("feeinte");
				dConFeeInte = rsb.getDouble("confee");
			}
			rsb.close();
			preStatBalance.close();
				
			String dPayDate ="";
			String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+
			StringEscapeUtils.escapeSql(amount)+"' ";
			
			PreparedStatement PrARlist = conn.prepareStatement(sql);
			PrARlist.setString(1, rs.getString("PutOutNo"));
			ResultSet resultset = PrARlist.executeQuery();
			if (resultset.next()) {			
				dPayDate = DataConvert.toString(resultset.getString("PayDate"));
			}
			resultset.close();
			PrARlist.close();
				
			if(dPayDate == "") {
				dPayDate = amount;
	  			}
			// The fee amounts stay at the zeros set above unless this term has no fee collection
			// yet (feeflag "1") and the bank code appears in one of these lists. All three
			// branches set the same values.
			if (("1".equals(feeflag))
					&& (LB.getBankCodeNo().equals("RL20160427000001")
							|| LB.getBankCodeNo().equals("RL20160509000001") || LB
							.getBankCodeNo().equals("RL20160801000001")
							|| LB.getBankCodeNo().equals("RL20160418000001")
							|| LB.getBankCodeNo().equals("RL20141128000002")
							|| LB.getBankCodeNo().equals("RL20150105000002")
							|| LB.getBankCodeNo().equals("RL20160413000004")
							|| LB.getBankCodeNo().equals("RL20150331000005")
							|| LB.getBankCodeNo().equals("RL20160602000001")
							|| LB.getBankCodeNo().equals("RL20151021000002")
							|| LB.getBankCodeNo().equals("RL20151127000001"))) {
				inPutPara = SetInputPara(inPutPara, "MonyInte", NumberTools.round(dMonyInte,2));
				inPutPara = SetInputPara(inPutPara, "PayMonyInte", NumberTools.round(dPayMonyInte,2));		
				inPutPara = SetInputPara(inPutPara, "ConFeeInte", NumberTools.round(dConFeeInte,2));	
			}else if (("1".equals(feeflag)) && (LB.getBankCodeNo().equals("RL20150629000003") ||LB.getBankCodeNo().equals("RL20151110000001")||
					LB.getBankCodeNo().equals("RL20151214000001"))){
				inPutPara = SetInputPara(inPutPara, "MonyInte", NumberTools.round(dMonyInte,2));
				inPutPara = SetInputPara(inPutPara, "PayMonyInte", NumberTools.round(dPayMonyInte,2));		
				inPutPara = SetInputPara(inPutPara, "ConFeeInte", NumberTools.round(dConFeeInte,2));	
			}else if(("1".equals(feeflag)) && (LB.getBankCodeNo().equals("RL20151210000001"))){
				inPutPara = SetInputPara(inPutPara, "MonyInte", NumberTools.round(dMonyInte,2));
				inPutPara = SetInputPara(inPutPara, "PayMonyInte", NumberTools.round(dPayMonyInte,2));		
				inPutPara = SetInputPara(inPutPara, "ConFeeInte", NumberTools.round(dConFeeInte,2));	
			}

			// The Calc calls read the finished map, so every key they need must be set before this
			// point. CalcBackBill fills BB and CalcLoanIRRBackStatus fills LBS from the same map.
			CalcLoanPay CT = new CalcLoanPay();	
				CT.CalcBackBill(inPutPara,BB);
				// The batch serial is set after CalcBackBill, so the source bill's batchserialno
				// is what BB holds when InsertBackBill is called, whatever CalcBackBill put in
				// that field.
				BB.setBatchSerialNo(getStringInputPara(inPutPara, "batchserialno"));
				CT.CalcLoanIRRBackStatus(inPutPara,LBS);
				// The schedule update, bill insert and loan update are queued here and sent by the
				// executeBatch calls further down, after LedgerDeal has added its ledger rows.
				LBS.UpdateSql();
				BB.InsertBackBill();
				LB.UpdateLoanBalance();	
				// LedgerDeal receives the LoanBalance and BackBill objects already filled by the
				// Calc calls above, so it must come after them.
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));				
				// The bill batch runs first and the ledger batches last. All of them run on conn
				// without a commit, so the caller decides whether the whole posting is kept.
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				BB.executeBatch();
				
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				// This runs after all batches have executed, so it works on rows already written
				// on this connection.
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		// These closes run on both paths, bill found or not. An exception thrown earlier skips
		// them, since there is no finally block.
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(rs!=null) rs.close();
		if(preStat != null) preStat.close();
	}

    //单笔还款处理
	public void HandPayAcc(String transNo, String billNo, String amount, Connection conn)throws Exception {

		// Here the source bill is updated in place rather than copied, so BackBill is opened for
		// update and no insert statement is prepared.
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);	
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);
		
		HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
		
		// Same BillStatus '0' filter as HandirrPayAcc. This select has no batchserialno column, so
		// no batch serial is carried onto the bill on this path.
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
			+"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
			+"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
			+"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
			+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		preStat.setString(1,billNo);
		ResultSet rs = preStat.executeQuery();	
		
		if(rs.next()){
			
			// Throws when the term cannot absorb the bill's amounts, for example because the same
			// bill was already posted.
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), 
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),
					conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// SerialNo joins transNo and the bill number, while BillNo keeps the source bill
			// number, unlike HandirrPayAcc, which prefixes the bill number with transNo.
			String serialno = transNo+billNo;
			
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			inPutPara = SetInputPara(inPutPara, "BillNo", billNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs.getString("AccDate"));
			// DeductType "S" here, against "B" in HandirrPayAcc and the batch methods.
			inPutPara = SetInputPara(inPutPara, "DeductType", "S");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs.getString("PutOutNo"));
			inPutPara = SetInputPara(inPutPara, "STerm", rs.getInt("STerm"));
			inPutPara = SetInputPara(inPutPara, "AheadNum", rs.getInt("AheadNum"));
			inPutPara = SetInputPara(inPutPara, "BillType", rs.getString("BillType"));
			inPutPara = SetInputPara(inPutPara, "PayDate", rs.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs.getString("SendDate"));
			
			// The loan is loaded only after check has passed, so a rejected bill throws before LB
			// is read or anything is queued.
			LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),conn);
			
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
						
			inPutPara = SetInputPara(inPutPara, "PayInte", rs.getDouble("PayInte"));
			inPutPara = SetInputPara(inPutPara, "ActualInte", rs.getDouble("ActualInte"));
			inPutPara = SetInputPara(inPutPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inPutPara = SetInputPara(inPutPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "PayOutInte", rs.getDouble("PayOutInte"));
			inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			inPutPara = SetInputPara(inPutPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inPutPara = SetInputPara(inPutPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inPutPara = SetInputPara(inPutPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inPutPara = SetInputPara(inPutPara, "PayMoney", rs.getDouble("PayMoney"));
			inPutPara = SetInputPara(inPutPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			inPutPara = SetInputPara(inPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
			inPutPara = SetInputPara(inPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
			inPutPara = SetInputPara(inPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
			inPutPara = SetInputPara(inPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
			inPutPara = SetInputPara(inPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			inPutPara = SetInputPara(inPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			inPutPara = SetInputPara(inPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			inPutPara = SetInputPara(inPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			inPutPara = SetInputPara(inPutPara, "dcPayDate", rs.getString("dcPayDate"));
			inPutPara = SetInputPara(inPutPara, "dcStatus", rs.getString("dcStatus"));   
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			inPutPara = SetInputPara(inPutPara, "TranSchannel", rs.getString("transchannel"));
			
			if(transNo.equals("2701")){
				// For transaction 2701, PaySum is the overdue principal plus interest across all
				// type-11 bills of the loan. A loan without such bills gives 0 through nvl.
				PreparedStatement preStatfr3 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				preStatfr3.setString(1, LB.getPutOutNo());
				ResultSet rsfr3 = preStatfr3.executeQuery();
				double paySum = 0.0;
				if(rsfr3.next()){
					paySum = rsfr3.getDouble("paySum");
				}
				rsfr3.close();
				// PaySum is set only for transaction 2701; for every other transaction the key is
				// absent from the map.
				inPutPara = SetInputPara(inPutPara, "PaySum", paySum);
			}
			
			// This path uses CalcLoanBackStatus, not the IRR variant of HandirrPayAcc, and derives
			// the loan balance through CalcLoanBalanceLoanStatus, which is also given conn.
			CalcLoanPay CT = new CalcLoanPay();	
				CT.CalcBackBill(inPutPara,BB);
				CT.CalcLoanBackStatus(inPutPara,LBS);
				LBS.UpdateSql();
				// The schedule batch executes before CalcLoanBalanceLoanStatus is given the
				// connection, so the updated schedule rows are visible on it.
				LBS.executeBatch();
				CT.CalcLoanBalanceLoanStatus(inPutPara,LB,conn);
				BB.UpdateBackBill();
				LB.UpdateLoanBalance();	
				// LedgerDeal runs after all three Calc calls and after the schedule batch, so it
				// sees LB and BB exactly as those calls left them.
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));				
				BB.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();				
			// The schedule follow-up runs only for transactions 2401 and 2001, after the batches
			// have executed.
			if(transNo.equals("2401")||transNo.equals("2001")){
				CalcLoanPay2 CT2= new  CalcLoanPay2();
				CT2.LoanBackStatus(inPutPara,conn);
			}	
				// HandLedgerGeneral runs last, after the optional CalcLoanPay2 schedule follow-up,
				// so it works on the schedule as that follow-up left it.
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(rs!=null) rs.close();
		if(preStat != null) preStat.close();
	}

	//结清处理：生成结清还款台帐并更新放款表的服务费
	public void AutoPayOff(String transNo, String putOutSerialNo, String putOutNo, String amount,Connection conn)throws Exception {
		
		// No LoanBackStatus object is used; this path writes only a type-08 bill, ledger rows and
		// the business_putout fee fields.
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		
		LB.OpenUpdateLoanBalance(conn);	
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);		
		
		HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
		
		// amount is a date on this path. rDate keeps it as passed, because amount may later be
		// replaced by the day after the last 700101 posting; the bill's AccDate, its SendDate and
		// the tlcbalance query use rDate.
		String dDate = "";
		String rDate = amount;
		// dDate is the last 700101 posting date, and the day after it is the fallback calculation
		// date.
		PreparedStatement prestat = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		prestat.setString(1, putOutNo);
		ResultSet rsstat = prestat.executeQuery();
			if(rsstat.next()){
				dDate = rsstat.getString("occurdate");
			}
		rsstat.close();
		prestat.close();

		String relativeDate= DateTools.getRelativeDate(dDate, "D", 1);

		String sPayDate="",sql="";
		// amount is a date here: the earliest unpaid due date on or before it anchors nDays. When
		// there is none, nDays is 0.
		sql= "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(amount)+"' ";
		
		PreparedStatement PrARlist = conn.prepareStatement(sql);
		PrARlist.setString(1, putOutNo);
		ResultSet resultset = PrARlist.executeQuery();
		if (resultset.next()) {			
			sPayDate = DataConvert.toString(resultset.getString("PayDate"));
		}
		resultset.close();
		PrARlist.close();
	    
		if(sPayDate == "") {
			sPayDate = amount ;
  			}

	    // nDays is measured from the earliest unpaid due date up to the given date and is compared
	    // with the bank's non-interest day limit just below.
	    int nDays = DateTools.getDays(sPayDate, amount);

		// The loan row is loaded here because its bank code feeds the day-limit check and its
		// transaction mode picks the branches further down.
		LB.SetLoanBalance(putOutNo,conn);
		GetLedgerDetailList getLedger=new GetLedgerDetailList();
		//超过不计息天数时，以最近一次700101交易日的次日作为计算日
		if(nDays>getLedger.getNotCalInte(LB.getBankCodeNo(), conn)){
			amount=relativeDate;
		}
		
   		// iSTerm and iAheadNum are never changed after this point, so the payoff bill is written
   		// with term 0 and prepayment number 0.
   		int iSTerm=0,iAheadNum=0;
   		double dmgefeeaccrual=0,dFeeInte=0,dbjAmt=0;
   		String sNextPayDate="",dPayDate="";
		// The term in progress on the given date is the last term due before it, plus one. There
		// is no nvl here. When no term is due before that date, max(sterm)+1 is null, no row
		// matches, and the current-term fee amounts stay 0.
		PreparedStatement preStat = conn.prepareStatement(
		"select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status "
				+"where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// Parameters 1 and 3 are both the loan number. Parameter 2 is the calculation date, which
		// may already have been moved to the day after the last 700101 posting.
		preStat.setString(1, putOutNo);
		preStat.setString(2, amount);
		preStat.setString(3, putOutNo);
		ResultSet rs = preStat.executeQuery();
		if(rs.next()){
			rs.getInt("putoutday");
			dmgefeeaccrual=rs.getDouble("feedeferredvalue");
			dFeeInte=rs.getDouble("feeinte");
			dbjAmt = rs.getDouble("FeeCorp");
			sNextPayDate = rs.getString("paydate");
		}
		rs.close();
		preStat.close();
		
        // When the next due date falls exactly on the calculation date and nDays is exactly 80, no
        // fee is prorated for the current term.
        if (sNextPayDate.equals(amount) && nDays == 80){
        	dmgefeeaccrual= 0.0;
        	dFeeInte= 0.0;
        	dbjAmt= 0.0;
        }
        
        // The last term due strictly before the calculation date supplies the date that iday is
        // counted from, and the remaining consulting fee. With no such term, dPayDate stays empty.
        PreparedStatement preStat3 = conn.prepareStatement(
		"select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// Same binding pattern as the term query above, but here the subquery takes max(sterm)
		// without adding one, so it finds the last term due strictly before the calculation date.
		preStat3.setString(1, putOutNo);
		preStat3.setString(2, amount);
		preStat3.setString(3, putOutNo);
		ResultSet rs3 = preStat3.executeQuery();
   		double ConFeeInte=0;
		if(rs3.next()){
			dPayDate= rs3.getString("paydate");
			ConFeeInte=rs3.getDouble("confeeremain");
		}
		rs3.close();
		preStat3.close();
		
		// These figures come from the business_putout row found by putOutSerialNo, not by the loan
		// number. A missing row leaves all of them at 0.
		double PnjczwAmt=0,PnjAmt=0,dHoldBalance=0,PayPauTotAmt=0,AcountFee=0,OutInteFine=0,InteAmt=0;
		
		PreparedStatement preStatcorp = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"
		+ "(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine"
		+" from business_putout  WHERE serialno=?");
		preStatcorp.setString(1, putOutSerialNo);
		ResultSet rsc = preStatcorp.executeQuery(); 
		if(rsc.next()){
			PnjczwAmt= rsc.getDouble("OverDueBalance");
			PnjAmt= rsc.getDouble("PayInnerInte");
			dHoldBalance= rsc.getDouble("holdbalance");
			rsc.getDouble("PayAmount1");
			rsc.getDouble("PayInnerInteFine");
			// TolAMT is overdue balance plus inner interest plus both fines, added in SQL. It
			// becomes PayPauTotAmt and reaches PayDaiAmt only in mode 1.
			PayPauTotAmt= rsc.getDouble("TolAMT");
			AcountFee= rsc.getDouble("Limitsum");
			OutInteFine=  rsc.getDouble("PayOutFine");
			InteAmt=rsc.getDouble("PayInteFine");
		}
		rsc.close();
		preStatcorp.close();
		
		// sumptLix receives the corp sum, the outstanding fee principal, and sumfwf the Inte sum,
		// the outstanding fee interest, both over all terms due on or before the calculation date.
		double  sumptLix=0,sumfwf=0;
		PreparedStatement preStatcall = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		preStatcall.setString(1, amount);
		preStatcall.setString(2, putOutNo);
		ResultSet rsCall = preStatcall.executeQuery(); 
		if(rsCall.next()){
			sumptLix= rsCall.getDouble("corp");
			sumfwf= rsCall.getDouble("Inte");
		}
		rsCall.close();
		preStatcall.close();

	    // Prorations below use a 30-day month. Example: a deferred value of 300 and 12 days since
	    // the last due date give 300/30*12 = 120.00.
	    int iday = DateTools.getDays(dPayDate, amount);
	    // A fresh Back_Bill number is drawn for the payoff bill, and the serial number prefixes it
	    // with transNo.
	    String put_SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
	    String serialno=transNo+put_SerialNo;	
	    
		inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
		inPutPara = SetInputPara(inPutPara, "BillNo", put_SerialNo);
		inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
		// AccDate keeps the date as passed, even when the calculation date used for the prorations
		// was moved.
		inPutPara = SetInputPara(inPutPara, "AccDate", rDate);
		inPutPara = SetInputPara(inPutPara, "DeductType", "S");
		inPutPara = SetInputPara(inPutPara, "PutOutNo", putOutNo);
		inPutPara = SetInputPara(inPutPara, "STerm", iSTerm);
		inPutPara = SetInputPara(inPutPara, "AheadNum", iAheadNum);
		// The payoff bill is typed "08"; its PayDate is the last due date found above and stays
		// empty when no term was due before the calculation date.
		inPutPara = SetInputPara(inPutPara, "BillType", "08");
		inPutPara = SetInputPara(inPutPara, "PayDate", dPayDate);
		// The time of day is taken from characters 11 to 18 of getTodayNow(), so that string must
		// be at least 19 characters long.
		inPutPara = SetInputPara(inPutPara, "SendDate", rDate+" "+StringFunction.getTodayNow().substring(11,19));
		
		inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
		inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
		inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
		inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
		inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
		inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
		inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
		inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
		// MonyInte and PayMonyInte are the current term's deferred value and fee interest prorated
		// by iday over a 30-day month. Example: fee interest 60 and iday 15 give 60/30*15 = 30.00.
		inPutPara = SetInputPara(inPutPara, "MonyInte", NumberTools.round(dmgefeeaccrual/30*iday,2));
		inPutPara = SetInputPara(inPutPara, "PayMonyInte", NumberTools.round(dFeeInte/30*iday,2));		
		// ConFeeInte is the last due term's remaining consulting fee, rounded but not prorated.
		inPutPara = SetInputPara(inPutPara, "ConFeeInte", NumberTools.round(ConFeeInte,2));	
		
		double  subjectbanlance = 0.0,fwfsurplus=0.0,tlcbalance=0.0;
		// Both subject balances are read only when the map is non-empty. If either key is missing
		// from a non-empty map, the unboxing throws NullPointerException.
		HashMap subjectReturnMap = LedgerGeneral.getBalance(LB.getPutOutNo(),conn);
		if(subjectReturnMap.size() > 0){	
			subjectbanlance = NumberTools.toDouble(((Double) subjectReturnMap
					.get("240101002")).doubleValue());
			fwfsurplus = NumberTools.toDouble(((Double) subjectReturnMap
					.get("112201009")).doubleValue());
		}
		// tlcbalance sums unpaid principal and interest over terms due on or before rDate, the
		// unmoved date, not the possibly moved calculation date.
		PreparedStatement preStatref = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,"
				+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		preStatref.setString(1, putOutNo);
		preStatref.setString(2, rDate);
		ResultSet rsref = preStatref.executeQuery(); 
		if(rsref.next()){
			tlcbalance= rsref.getDouble("CorpInte");
			rsref.getDouble("FeeCorp");
		}
		preStatref.close();
		rsref.close();
		
		// dPayiix stays 0 except in transaction modes 3 and 4, where the query below fills it.
		double dPayiix = 0.0;
		if("3".equals(LB.getTransModle())||"4".equals(LB.getTransModle())){
		
		// For transaction modes 3 and 4, tlcbalance is replaced by the dc-side outstanding amounts
		// over all terms, with no due-date limit. dPayiix collects the outstanding dc fines.
		PreparedStatement preStat4 = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"
				+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte"
				+"+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
		preStat4.setString(1, putOutNo);
		ResultSet rs4 = preStat4.executeQuery(); 
		if(rs4.next()){
			tlcbalance= rs4.getDouble("CorpInte");
			rs4.getDouble("CorpSum");
			rs4.getDouble("FeeCorp");
			dPayiix= rs4.getDouble("PayOutAmt");
		}
		preStat4.close();
		rs4.close();
		
		}
		
		// The unpaid principal and interest feed PayDaiCorpInte only for transaction modes 2, 3
		// and 4.
		double PayDaiCorpInte=0;
		if("2".equals(LB.getTransModle())||"3".equals(LB.getTransModle())||"4".equals(LB.getTransModle())){
			PayDaiCorpInte=tlcbalance;
		}
		// PayDeferFee is the deferred balance less the prorated deferred value. Example: a balance
		// of 500 less 300/30*12 gives 380.00.
		inPutPara = SetInputPara(inPutPara, "PayDeferFee", NumberTools.round(subjectbanlance-dmgefeeaccrual/30*iday,2));
		double PayDaiAmt=0;
		if("1".equals(LB.getTransModle())){
			// PayDaiAmt is the put-out total of overdue balance, inner interest and both fines
			// only in mode 1; in every other mode it stays 0.
			PayDaiAmt=PayPauTotAmt;
		}
		inPutPara = SetInputPara(inPutPara, "PayDaiAmt", NumberTools.round(PayDaiAmt,2));
		// PayAmt repeats PayDaiAmt, rounded the same way.
		inPutPara = SetInputPara(inPutPara, "PayAmt", NumberTools.round(PayDaiAmt,2));
		// Example: a fee balance of 1000, 200 outstanding fee principal on due terms, and a
		// current-term fee principal of 90 over 10 days give 1000-200-90/30*10 = 770.00.
		inPutPara = SetInputPara(inPutPara, "PayCorpAmt", NumberTools.round(fwfsurplus-sumptLix-dbjAmt/30*iday,2));
		// PayDeferFeeAmt repeats PayDeferFee, and PayCorpFeeAmt two lines below repeats
		// PayCorpAmt.
		inPutPara = SetInputPara(inPutPara, "PayDeferFeeAmt", NumberTools.round(subjectbanlance-dmgefeeaccrual/30*iday,2));
		// Pfeeall is inner interest net of the held balance. Example: 80 inner interest with 30
		// held gives 50.
		double Pfeeall=PnjAmt-dHoldBalance;
		inPutPara = SetInputPara(inPutPara, "PayCorpFeeAmt", NumberTools.round(fwfsurplus-sumptLix-dbjAmt/30*iday,2));
		inPutPara = SetInputPara(inPutPara, "PayDaiCorpInteAmt", NumberTools.round(PayDaiCorpInte,2));
		
		// For modes other than 3 and 4, the collected total is built from the put-out account fee,
		// inner interest net of the held balance, and the fines. Modes 3 and 4 use overdue balance
		// plus inner interest plus outstanding dc fines instead.
		if(!"3".equals(LB.getTransModle())&&!"4".equals(LB.getTransModle())){	
		// Example for mode 1: account fee 100, Pfeeall 50, PayDaiCorpInte 0 and fines of 5 and 5
		// give a PayDaiChangAmt of 160.00 and a PayAcountAmt of 160.00. In mode 2 PayDaiChangAmt
		// also includes tlcbalance.
		inPutPara = SetInputPara(inPutPara, "PayDaiChangAmt", NumberTools.round(AcountFee+Pfeeall+PayDaiCorpInte+OutInteFine+InteAmt,2));
		inPutPara = SetInputPara(inPutPara, "PayAcountAmt", NumberTools.round(AcountFee+Pfeeall+OutInteFine+InteAmt,2));
		}else{
		// In modes 3 and 4 PayDaiChangAmt is not rounded, and PayAcountAmt subtracts the dc
		// outstanding amount. Example: 1000 overdue, 50 inner interest, 20 dc fines, no fines and
		// 900 dc outstanding give 1070 and 170.00.
		inPutPara = SetInputPara(inPutPara, "PayDaiChangAmt", PnjczwAmt+PnjAmt+dPayiix+OutInteFine+InteAmt);
		inPutPara = SetInputPara(inPutPara, "PayAcountAmt", NumberTools.round(PnjczwAmt+PnjAmt+dPayiix+OutInteFine+InteAmt-PayDaiCorpInte,2));
		}
	    
	    // The added and subtracted AcountFee+Pfeeall+PayDaiCorpInte cancel out. The loss is the
	    // fee balance minus prorated fee principal, deferred balance and prorated deferred value.
	    // Unlike the neighbouring fields, it is not rounded.
	    inPutPara = SetInputPara(inPutPara, "PayLossAmt", AcountFee+Pfeeall+fwfsurplus-dbjAmt/30*iday+PayDaiCorpInte-subjectbanlance-dmgefeeaccrual/30*iday-
	    		(AcountFee+Pfeeall+PayDaiCorpInte));

	     // The put-out record's fee fields are set to the totals outstanding through the
	     // calculation date plus the prorated current-term fees. IrrRepayLoan later reads these
	     // figures and subtracts what it applies.
	     PreparedStatement preStatline = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
	     // Example: outstanding fee interest 40, current-term fee interest 60 and iday 15 give
	     // PayFeeInte 40+60/30*15 = 70. The values written here are not rounded.
	     preStatline.setDouble(1, sumfwf+dFeeInte/30*iday);
	     preStatline.setDouble(2, sumptLix+dbjAmt/30*iday);
	     preStatline.setString(3, putOutSerialNo);
	     preStatline.executeUpdate();
	     preStatline.close();
		
		// Only a bill is built from the map; no schedule or loan update is queued on this path,
		// and the loan object serves only as input to LedgerDeal.
		CalcAheadPay CT = new CalcAheadPay();	
		CT.CalcBackBill(inPutPara,BB);
		BB.InsertBackBill();
		LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
	
		// The batches run without a commit, so the caller decides whether the payoff is kept.
		LD.executeBatch();
		LG.executeBatch();
		BB.executeBatch(); 

		LB.close();
		LD.close();
		LG.close();
		BB.close();
	}

	//按服务费利息、服务费本金、罚息的顺序分摊还款金额并生成还款台帐
	public void IrrRepayLoan(String transNo,String putOutNo,double feeinte,double feecorp,
			double actualinnerinteFine,double actualoutinteFine, LoanBalance LB,String accDate, String amt,Connection conn)throws Exception {
		
		// LB arrives already loaded by the caller; this method creates only the ledger, general
		// ledger and bill objects.
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		// LB belongs to the caller but is opened and closed here. The caller's object is closed
		// when this method returns.
		LB.OpenUpdateLoanBalance(conn);	
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);		
		
		HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
		// PayFeeCorp and PayFeeInte stay 0 when no put-out row matches. The whole amount then
		// passes straight through to the fines and the feecorp cap.
		double PayFeeCorp=0,PayFeeInte=0,PayDaiAmt=0;
	
		// The put-out record is looked up by serialno using the putOutNo argument. Its fee figures
		// are rounded to cents before being compared.
		PreparedStatement prestat = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
				prestat.setString(1, putOutNo);
			ResultSet rsstat = prestat.executeQuery();
				if(rsstat.next()){
					PayFeeInte= NumberTools.round(rsstat.getDouble("payfeeinte"),2);
					PayFeeCorp= NumberTools.round(rsstat.getDouble("payfeecorp"),2);
				}
			rsstat.close();
			prestat.close();
		
			// Each call draws a new Back_Bill number, so repeated calls produce separate type-07
			// bills.
			String put_SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		    String serialno=transNo+put_SerialNo;	
		    
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			inPutPara = SetInputPara(inPutPara, "BillNo", put_SerialNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", accDate);
			inPutPara = SetInputPara(inPutPara, "DeductType", "S");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", putOutNo);
			// The term comes from the caller's LB, while AheadNum is stored as the string "0"
			// rather than an int.
			inPutPara = SetInputPara(inPutPara, "STerm", LB.getSTerm());
			inPutPara = SetInputPara(inPutPara, "AheadNum", "0");
			inPutPara = SetInputPara(inPutPara, "BillType", "07");
			// PayDate and the date part of SendDate both use accDate.
			inPutPara = SetInputPara(inPutPara, "PayDate", accDate);
			inPutPara = SetInputPara(inPutPara, "SendDate", accDate+" "+StringFunction.getTodayNow().substring(11,19));
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			

			double finte1=0,PayfeeInteSurplu=0;
			// The incoming feeinte amount is applied in this order: outstanding fee interest,
			// outstanding fee principal, inner fine, outer fine, then the feecorp cap. Whatever
			// remains after that becomes PayDaiAmt. Example: 500 against 100/250/30/20/50 gives
			// 100, 250, 30, 20, a PayForSum of 50 and a PayDaiAmt of 50.
			if(feeinte>PayFeeInte){
				// Step 1, fee interest. In the example, 500 against 100 gives 100 and leaves
				// finte1 at 400.
				finte1=feeinte-PayFeeInte;
				PayfeeInteSurplu=PayFeeInte;
			}else{
				PayfeeInteSurplu=feeinte;
				finte1=0;
			}
			
			double PayFeeCorpSurplu=0,fcorpSum=0;
			// Step 2, fee principal. Continuing, 400 against 250 gives 250 and leaves 150.
			if(finte1>PayFeeCorp){
				PayFeeCorpSurplu=finte1-PayFeeCorp;
				fcorpSum=PayFeeCorp;
			}else{
				fcorpSum=finte1;
				PayFeeCorpSurplu=0;
			}
			
			double PayFeeInteSurplus=0,actualinnerinteFine0=0;
			// Step 3, inner fine. 150 against 30 gives 30 and leaves 120.
			if(PayFeeCorpSurplu>actualinnerinteFine){
				PayFeeInteSurplus=PayFeeCorpSurplu-actualinnerinteFine;
				actualinnerinteFine0=actualinnerinteFine;
			}else{
				actualinnerinteFine0=PayFeeCorpSurplu;
				PayFeeInteSurplus=0;
			}
			
			double DaiamtPay=0,actualoutinteFine0=0;
			// Step 4, outer fine. 120 against 20 gives 20 and leaves 100 in DaiamtPay.
			if(PayFeeInteSurplus>actualoutinteFine){
				 DaiamtPay=PayFeeInteSurplus-actualoutinteFine;
				 actualoutinteFine0=actualoutinteFine;
			}else{
				actualoutinteFine0=PayFeeInteSurplus;
				DaiamtPay=0.00;
			}
			
			double PayAmount=0,PayAmount1=0;
			// Step 5, the feecorp cap. 100 against 50 gives 50 for PayForSum and 50 left over.
			if(DaiamtPay>feecorp){
				PayAmount=DaiamtPay-feecorp;
			    PayAmount1=feecorp;
			}else{
				PayAmount1=DaiamtPay;
				PayAmount=0.00;
			}
			// PayDaiAmt stays 0 unless something is left over after the feecorp cap.
			if(PayAmount>0){
				PayDaiAmt=PayAmount;
			}
			
			// The map gets values rounded to two decimals, while the business_putout update below
			// subtracts the unrounded amounts.
			inPutPara = SetInputPara(inPutPara, "PayFeeCorp", NumberTools.round(fcorpSum,2));
			inPutPara = SetInputPara(inPutPara, "PayFeeInte", NumberTools.round(PayfeeInteSurplu,2));
			inPutPara = SetInputPara(inPutPara, "PayDaiAmt", NumberTools.round(PayDaiAmt,2)); 
			inPutPara = SetInputPara(inPutPara, "PayForSum", NumberTools.round(PayAmount1,2));
			inPutPara = SetInputPara(inPutPara, "ActualOutinteFine", actualinnerinteFine0);
			inPutPara = SetInputPara(inPutPara, "ActuaLinnerInteFine", actualoutinteFine0);

			// Decrementing by the applied amounts means a second call sees only what is still
			// outstanding. It does not restart from the totals AutoPayOff wrote.
			PreparedStatement prebusiness = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
			prebusiness.setDouble(1, PayfeeInteSurplu);
			prebusiness.setDouble(2, fcorpSum);
			prebusiness.setString(3, putOutNo);
			prebusiness.executeUpdate();
			prebusiness.close();
		
			// CalcAheadPay fills only the bill; no schedule or loan update is queued here.
			CalcAheadPay CT = new CalcAheadPay();	
			CT.CalcBackBill(inPutPara,BB);
			BB.InsertBackBill();
			LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
		
			LD.executeBatch();
			LG.executeBatch();
			BB.executeBatch(); 

			LB.close();
			LD.close();
			LG.close();
			BB.close();
	}

	//放款服务费入账处理
	public void AutoIrrPutOut(String transNo, String putOutNo, String amount, Connection conn)throws Exception {
		
		// Any failure rolls back the whole connection before being rethrown, including work the
		// caller did earlier on it.
		try{
		DateTools.getStringDate(amount);
		//单号
	   String put_SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
	    // The serial number prefixes the new bill number with transNo.
	    String serialno=transNo+put_SerialNo;	
		
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		LoanBalance LB = new LoanBalance();
		BB.OpenInsertBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);	
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);
		
		// The loan must be loaded before the fee list is built, since that list is keyed on
		// LB.getPutOutNo().
		LB.SetLoanBalance(putOutNo,conn);
		// dAmount0 is the loan's total fee value. It is used both as the rounded PayFeeAmt and as
		// the unrounded AccountFee.
		double dAmount0=LB.getFeeTolValue();
		
		AcctFeeInfo AFI = new AcctFeeInfo();
		LB.setFeeList(AFI.createAcctFeeInfoList(LB.getPutOutNo(),"Loan",conn));//更新对象费用列表中的项
		// PayAmount1 is set from the fee with code "002", and FeeAmt is the total of fee type
		// "01".
		LB.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LB, "002"));
		
		double FeeAmt  = AcctFeeInfo.getFeeAmtByType(LB,"01");
		
		HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
	
		inPutPara = SetInputPara(inPutPara, "PayFeeAmt", NumberTools.round(dAmount0,2));
		inPutPara = SetInputPara(inPutPara, "FeeAmt", FeeAmt);
		inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
		inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
		inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
		inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
		// BillType "01" is set in the map and is also set on the bill that insertBackBillDC
		// writes.
		inPutPara = SetInputPara(inPutPara, "BillType", "01");
		inPutPara = SetInputPara(inPutPara, "AccDate", amount);
		inPutPara = SetInputPara(inPutPara, "PayDate", amount);
		inPutPara = SetInputPara(inPutPara, "PutOutNo", putOutNo);
		inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());
		inPutPara = SetInputPara(inPutPara, "BillNo", put_SerialNo);
		inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
		inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());	
		inPutPara = SetInputPara(inPutPara, "AccountFee", dAmount0);
		inPutPara = SetInputPara(inPutPara, "FeeAmt", FeeAmt);
		// SendDate is the full current timestamp, not a date plus time of day as in AutoPayOff.
		inPutPara = SetInputPara(inPutPara, "SendDate", StringFunction.getTodayNow());		
		inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
		//分户账处理
		LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
		// The ledger batches execute here, before insertBackBillDC fills and inserts the bill.
		LD.executeBatch();
		LG.executeBatch();
		//新增还款台帐信息 
		insertBackBillDC(LB,BB,amount,put_SerialNo,inPutPara);
		
		// BB is not closed here, because insertBackBillDC already closed it.
		LB.close();
		LD.close();
		LG.close();
		AFI.close();
	}catch (Exception e){
		conn.rollback();
		throw e;
	}
		
	}

	//新增放款服务费台帐记录
	public void insertBackBillDC(LoanBalance LB, BackBill BB,String amount,String serialNo,HashMap<String, AttributeField> inPutPara) throws Exception{
		
		// Writes a type-01 bill with term, prepayment number and all interest items at zero and
		// status "1". It flushes and closes BB, so the caller cannot use BB afterwards. BB must
		// already be opened for insert.
		BB.setPutOutNo(LB.getPutOutNo());
		
		// serialNo is the bill number the caller drew.
		BB.setBillNo(serialNo);
		BB.setCurrency(LB.getCurrency());
		BB.setBillType("01");  		
		// STerm, AheadNum and Term are all 0, so this bill is not tied to any schedule term.
		BB.setSTerm(0);
		BB.setAheadNum(0);
		BB.setTerm(0);		
		BB.setPayDate(amount);
		BB.setAccDate(amount);		
		BB.setPayInte(0.0);  
		BB.setActualInte(0.0);  
		BB.setPayInnerInte(0.0);  
		BB.setActualInnerInte(0.0);  
		BB.setPayOutInte(0.0);  
		BB.setActualOverdueCorp(0.0);  
		BB.setActualOutInte(0.0);  
		BB.setPayInnerInteFine(0.0);  
		BB.setPayOutInteFine(0.0);  
		BB.setActualInnerInteFine(0.0);  
		BB.setActualOutInteFine(0.0);  
		BB.setBillStatus("1");
		// AccountFee takes the rounded total fee value and AccountOpenFee the fee-type 01 total.
		// Both keys must already be in the map.
		BB.setAccountFee(getDoubleInputPara(inPutPara,"PayFeeAmt"));	
		BB.setAccountOpenFee(getDoubleInputPara(inPutPara,"FeeAmt"));
		// SendDate is taken from the clock here, not from the map's SendDate.
		BB.setSendDate(StringFunction.getTodayNow());
		BB.InsertBackBill();
		BB.executeBatch(); 
		BB.close();
	}	

	//提前还款处理：生成提前还款台帐并入账
	public void HandIRRAheadPayAcc(String transNo, String billNo, String amount, Connection conn)throws Exception {

		String sSql = "";
		String sPutOutNo="",sAccDate="";
		String transSchannel = "";
		int putoutday = 0;
		double feeaccrual=0, mgefeeaccrual=0,PayAmount1=0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		// BackBill is opened for both update and insert. This path queues only an insert, of a new
		// type-06 bill.
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);	
		LBS.OpenInsertLoanBackStatus(conn);
		LBS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
		BB.OpenInsertBackBill(conn);
				
		// This first lookup reads the type-21 bill by number whatever its status, only to get the
		// loan number, accounting date and channel.
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
			+"  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";
		
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);
		// If no type-21 bill exists, sPutOutNo stays empty and the loan lookup below runs with it.
		if (rs.next())	{
			sPutOutNo = rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			sAccDate= rs.getString("AccDate");
			transSchannel = rs.getString("TranSchannel");
		}					
		rs.close();
		statement.close();

		//查询借据表
		LB.SetLoanBalance(sPutOutNo,conn);	

			//查询当前期次的间隔天数及费用
			PreparedStatement preStat = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
			// Unlike AutoPayOff, nvl makes the subquery return 1 when no term is due before the
			// accounting date, so the first term then supplies the period data.
			preStat.setString(1, sPutOutNo);
			preStat.setString(2, sPutOutNo);
			preStat.setString(3, sAccDate);
			ResultSet rsTerm = preStat.executeQuery();	
			if (rsTerm.next()){
				putoutday= rsTerm.getInt("putoutday");//间隔天数
				mgefeeaccrual= rsTerm.getDouble("feedeferredvalue");
				feeaccrual= rsTerm.getDouble("feeinte");
				PayAmount1 = rsTerm.getDouble("payamount1");
			}
			rsTerm.close();
			preStat.close();
			
			double dConFeeRemain;
			double dFeeRemainCorp;
			String newPayDate;
			// For a loan still at term 1, or when no term is due on or before the accounting date,
			// the remaining fees come from the fee list and the start date is the put-out date.
			// Otherwise they come from the last due term, and its pay date is the start date.
			if(LB.getSTerm()==1){
				LB.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB.getPutOutNo(),"Loan",conn));//更新对象费用列表中的项
				dConFeeRemain  = AcctFeeInfo.getFeeAmtByType(LB,"01");
				dFeeRemainCorp = LB.getFeeTolValue();
				newPayDate = LB.getPutOutDate();
			}else{
				// This lookup uses paydate <= the accounting date, while the term query above uses
				// <. A term due exactly on that date is therefore the current term above and the
				// last due term here.
				PreparedStatement preStat1 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<=?)");
				preStat1.setString(1, sPutOutNo);
				preStat1.setString(2, sPutOutNo);
				preStat1.setString(3, sAccDate);
				ResultSet rs1 = preStat1.executeQuery();	
				if (rs1.next()){					
					dConFeeRemain = rs1.getDouble("confeeremain");
					dFeeRemainCorp = rs1.getDouble("feeremaincorp");
					newPayDate = rs1.getString("paydate");
				}else{
					LB.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB.getPutOutNo(),"Loan",conn));//更新对象费用列表中的项
					dConFeeRemain  = AcctFeeInfo.getFeeAmtByType(LB,"01");
					dFeeRemainCorp = LB.getFeeTolValue();
					newPayDate = LB.getPutOutDate();
				}
				rs1.close();
				preStat1.close();
			}		
			
			//查询需要处理的提前还款信息
	  	  	PreparedStatement preBill = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"
	  	  			+ "Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,"
	  	  			+ "AccDate,"
	  	  			+ "SendDate,PoundAge,batchserialno FROM Back_Bill "
	  	  			+ "WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
	  	  		// The second lookup adds BillStatus '0', so an already processed bill posts
	  	  		// nothing, although the loan and term lookups above have already run.
	  	  		preBill.setString(1,billNo);
	  	  		ResultSet rsBill = preBill.executeQuery();
	  	  		if(rsBill.next()){
	  				// A new bill number is drawn for the inserted type-06 bill. SerialNo is built
	  				// from the incoming bill number instead.
	  				String put_SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
	  				// serialno is transNo plus the incoming bill number, while BillNo is the
	  				// freshly drawn number.
	  				String serialno=transNo+billNo;	
	  				
	  				HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
	  				inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
	  				inPutPara = SetInputPara(inPutPara, "BillNo", put_SerialNo);
	  				inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
	  				inPutPara = SetInputPara(inPutPara, "AccDate", rsBill.getString("AccDate"));
	  				inPutPara = SetInputPara(inPutPara, "DeductType", "S");
	  				inPutPara = SetInputPara(inPutPara, "PutOutNo", rsBill.getString("PutOutNo"));
	  				inPutPara = SetInputPara(inPutPara, "STerm", rsBill.getInt("STerm"));
	  				// Term and STerm both take the bill's term.
	  				inPutPara = SetInputPara(inPutPara, "Term", rsBill.getInt("STerm"));
	  				inPutPara = SetInputPara(inPutPara, "BillType", "06");
	  				inPutPara = SetInputPara(inPutPara, "PayDate", rsBill.getString("PayDate"));
	  				inPutPara = SetInputPara(inPutPara, "SendDate", rsBill.getString("SendDate"));
	  				
	  				// AheadNum is raised in memory only. The new value numbers this bill, and it
	  				// reaches the loan row only through whatever later writes LB.
	  				LB.setAheadNum(LB.getAheadNum()+1);
					inPutPara = SetInputPara(inPutPara, "AheadNum", LB.getAheadNum());
					inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
					inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
					inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
					inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
					inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
					inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());			
					inPutPara = SetInputPara(inPutPara, "PayInte", rsBill.getDouble("PayInte"));
					inPutPara = SetInputPara(inPutPara, "ActualInte", rsBill.getDouble("ActualInte"));
					inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", rsBill.getDouble("PayOverdueCorp"));
					inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", rsBill.getDouble("ActualOverdueCorp"));
					inPutPara = SetInputPara(inPutPara, "PayAmount1", rsBill.getDouble("PayAmount1"));
					inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rsBill.getDouble("ActualPayAmount1"));
					inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
					inPutPara = SetInputPara(inPutPara, "Poundage", rsBill.getDouble("Poundage"));
					inPutPara = SetInputPara(inPutPara, "batchserialno", rsBill.getString("batchserialno"));    
					// TranSchannel comes from the first lookup, not from this row.
					inPutPara = SetInputPara(inPutPara, "TranSchannel", transSchannel);
					// PeriodAmount1 repeats the collected fee amount.
					inPutPara = SetInputPara(inPutPara, "PeriodAmount1", rsBill.getDouble("ActualPayAmount1"));
					
					//递延收益天数
					int nDays = DateTools.getDays(newPayDate, rsBill.getString("AccDate"));
				 
					// For every bank code except the one listed, once term 1's pay date lies
					// before the accounting date, the period length is forced to 30 days. If the
					// term query found no row and this reset does not apply, putoutday stays 0.
					// The double divisions below then yield Infinity or NaN rather than an
					// exception.
					if(!"RL20170310000002".equals(LB.getBankCodeNo())){
					sSql="select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+StringEscapeUtils.escapeSql(rsBill.getString("AccDate"))+"' and sterm='1' ";
					PreparedStatement PrARlist = conn.prepareStatement(sSql);
					PrARlist.setString(1, sPutOutNo);
					ResultSet resultset = PrARlist.executeQuery();
					//已过首期还款日时按30天计算
					if(!resultset.next()){
						putoutday=30;
					}
					resultset.close();
					PrARlist.close();
					}
					
					// The deferred fee is accrued pro rata over the period. Example: 300 per
					// period, 30-day period, 12 days elapsed gives 300/30*12 = 120.00.
					double dMonyInte = mgefeeaccrual/putoutday*nDays;
					inPutPara = SetInputPara(inPutPara, "MonyInte", NumberTools.round(dMonyInte,2));
					// PayMonyInte prorates the term's fee interest the same way. Example: 60 per
					// 30-day period over 12 days gives 24.00.
					inPutPara = SetInputPara(inPutPara, "PayMonyInte", NumberTools.round(feeaccrual/putoutday*nDays,2));		
					// ConFeeInte is the whole remaining consulting fee, taken from the fee list or
					// from the last due term.
					inPutPara = SetInputPara(inPutPara, "ConFeeInte", NumberTools.round(dConFeeRemain,2));
					
					// dbankaccrual stays 0 when the loan has no ledger balances, and PayDeferFee
					// then equals the negative accrued part.
					double dbankaccrual=0;
						HashMap subjectReturnMap = LedgerGeneral.getBalance(LB.getPutOutNo(),conn);
						if(subjectReturnMap.size() > 0){
							// The deferred balance is read from subject 240103002 only for
							// TopBusinessType "020" with the listed bank code, and from 240101002
							// otherwise. It is read only when the balance map is non-empty. With a
							// non-empty map lacking the key, the unboxing throws
							// NullPointerException.
							if("020".equals(LB.getTopBusinessType())&&"RL20151210000001".equals(LB.getBankCodeNo())){
								dbankaccrual = (Double) subjectReturnMap
								.get("240103002");//递延余额
							}else{
								dbankaccrual = (Double) subjectReturnMap
								.get("240101002");//递延余额
							}
						}
					
					// PayDeferFee is the remaining deferred balance after the accrued part.
					// Example: a balance of 500 with 120 accrued gives 380.00.
					inPutPara = SetInputPara(inPutPara, "PayDeferFee", NumberTools.round(dbankaccrual-dMonyInte,2));  //服务费递延收益
					// PayFeeInte is computed exactly as PayMonyInte above.
					inPutPara = SetInputPara(inPutPara, "PayFeeInte", NumberTools.round(feeaccrual/putoutday*nDays,2));
					// PayFeeCorp is the whole remaining fee principal, not prorated.
					inPutPara = SetInputPara(inPutPara, "PayFeeCorp", NumberTools.round(dFeeRemainCorp,2));
					inPutPara = SetInputPara(inPutPara, "LateFeeAmt", rsBill.getDouble("Poundage"));
					// Example: poundage 20 and a collected fee of 100 give 120.
					inPutPara = SetInputPara(inPutPara, "PayFeeCorpInte", rsBill.getDouble("Poundage")+rsBill.getDouble("ActualPayAmount1"));
					// Unlike MonyInte and PayMonyInte above, this proration always divides by 30,
					// whatever putoutday holds.
					inPutPara = SetInputPara(inPutPara, "PayPauntFeeAmt", NumberTools.round(PayAmount1/30*nDays,2));
						
					// CalcAheadPay fills only the bill; no schedule or loan update is queued on
					// this path.
					CalcAheadPay CT = new CalcAheadPay();	
					CT.CalcBackBill(inPutPara,BB); 	
					// The batch serial is set after CalcBackBill, so the source bill's value is
					// the one inserted.
					BB.setBatchSerialNo(getStringInputPara(inPutPara, "batchserialno"));
					BB.InsertBackBill();
					LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
					
					BB.executeBatch(); 
					LBS.executeBatch(); 
					LB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					
					// HandLedgerGeneral runs after all batches for this loan.
					UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
					ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
				}
			
			// These closes run whether or not the type-21 bill was found.
			BB.close();
			LBS.close();
			LB.close();
			LD.close();
			LG.close();
			if(rsBill!=null) rsBill.close();
			if(preBill != null) preBill.close();
	}	

	//手工处理提前还款
	public void HandAheadPayAcc(String transNo, String billNo, String amount, Connection conn)throws Exception {

		String sSql = "";
		String sPutOutNo="";
		String tranSchannel = "";
		double tActualOverdueCorp=0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		// Only the source type-21 bill is updated here, so BackBill is opened for update alone.
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);	
		LBS.OpenInsertLoanBackStatus(conn);
		LBS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
		// The temp-table statements are opened as well, because the schedule is copied there
		// before rows are deleted.
		LBS.OpenDeleteLoanBackStatusTemp(conn);
		LBS.OpenInsertLoanBackStatusTemp(conn);		
		
		// This first lookup has no status filter; it supplies the loan number, the prepayment
		// principal and the channel.
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  "
			+"from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";
	
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);		
		// tActualOverdueCorp is the prepayment principal checked against the loan balance below.
		if (rs.next())	{
			sPutOutNo = rs.getString("PutOutNo");
			tActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			tranSchannel = rs.getString("TranSchannel");
		}					
		rs.close();
		statement.close();
		
		//查询借据表
		LB.SetLoanBalance(sPutOutNo,conn);
		
		// For every line ID except the one listed, the prepayment principal may not exceed normal
		// plus overdue balance. Both sides are compared after rounding to cents, so a difference
		// below half a cent does not throw.
		if(!"RL20150629000003".equals(LB.getLineID())){
		if(NumberTools.round(tActualOverdueCorp, 2)>NumberTools.round(LB.getNormalBalance()+LB.getOverDueBalance(),2)){
			throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！") ;
		}
		}
		
		// The current schedule is copied into the temp table before the schedule rows from amount
		// onward are deleted. The old plan is therefore kept there. These three steps run even
		// when no unprocessed type-21 bill is found below.
		LBS.DeleteLoanBackStatusTemp(sPutOutNo,conn);
		LBS.InsertLoanBackStatusTemp(sPutOutNo,conn);
		LBS.DeleteLoanBackStatus(sPutOutNo,amount,conn);
		//查询需要处理的提前还款信息
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"
		+"Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,"
		+"SendDate,PoundAge "
		+"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		// Only a type-21 bill still at BillStatus '0' is posted.
		preStat.setString(1,billNo);
		ResultSet rs1 = preStat.executeQuery();
		if(rs1.next()){
		
			String serialno=transNo+billNo;	
			
			HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			// BillNo stays the source number, and AheadNum is raised on LB, as in
			// HandIRRAheadPayAcc.
			inPutPara = SetInputPara(inPutPara, "BillNo", billNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs1.getString("AccDate"));
			inPutPara = SetInputPara(inPutPara, "DeductType", "S");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs1.getString("PutOutNo"));
			inPutPara = SetInputPara(inPutPara, "STerm", rs1.getInt("STerm"));
			inPutPara = SetInputPara(inPutPara, "Term", rs1.getInt("STerm"));
			inPutPara = SetInputPara(inPutPara, "BillType", rs1.getString("BillType"));
			inPutPara = SetInputPara(inPutPara, "PayDate", rs1.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs1.getString("SendDate"));
			
			// The increment comes before the map is filled, so this prepayment carries the next
			// number, and CalcPreLoanBalance receives LB with the raised value.
			LB.setAheadNum(LB.getAheadNum()+1);
			inPutPara = SetInputPara(inPutPara, "AheadNum", LB.getAheadNum());
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
							
			inPutPara = SetInputPara(inPutPara, "PayInte", rs1.getDouble("PayInte"));
			inPutPara = SetInputPara(inPutPara, "ActualInte", rs1.getDouble("ActualInte"));
			inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", rs1.getDouble("PayOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", rs1.getDouble("ActualOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "PayAmount1", rs1.getDouble("PayAmount1"));
			
			inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			inPutPara = SetInputPara(inPutPara, "Poundage", rs1.getDouble("Poundage"));
			inPutPara = SetInputPara(inPutPara, "PeriodAmount1", rs1.getDouble("ActualPayAmount1"));
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			inPutPara = SetInputPara(inPutPara, "TranSchannel", tranSchannel);
			
			double  payaccrual=0,payamount1=0;
			// getBalance is called with "LAS" here, unlike the two-argument form used elsewhere in
			// this class.
			HashMap subjectReturnMap = LedgerGeneral.getBalance(sPutOutNo,"LAS",conn);
			// The fee balance comes from subject 112205004 for TopBusinessType "020" with the
			// listed bank code, and from 112201001 otherwise.
			if("020".equals(LB.getTopBusinessType())&&"RL20151210000001".equals(LB.getBankCodeNo())){
				payaccrual = NumberTools.toDouble((Double) subjectReturnMap
				.get("112205004"));//服务费余额
	        }else{
	        	payaccrual = NumberTools.toDouble((Double) subjectReturnMap
				.get("112201001"));//服务费余额
	        }
			// FeeInte is the collected fee less the fee balance. Example: 150 collected against a
			// balance of 100 gives 50.
			inPutPara = SetInputPara(inPutPara, "FeeInte", rs1.getDouble("ActualPayAmount1")-payaccrual);
			
			payamount1= 0.0;
			// AvgFeeAmt is taken from subject 240101001 only for the listed bank code and business
			// type, and is 0 for every other loan.
			if(LB.getBankCodeNo().equals("RL20150105000002")&&LB.getBusinessType().equals("1010160")){
				payamount1 = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(), conn)
				.get("240101001")).doubleValue());
			}
			
			inPutPara = SetInputPara(inPutPara, "AvgFeeAmt", payamount1);
			// AvgInte is always 0 on this path.
			inPutPara = SetInputPara(inPutPara, "AvgInte", 0.0);

				// Here CalcAheadPay fills all three objects: the bill, the new schedule rows and
				// the reduced loan balance.
				CalcAheadPay CT = new CalcAheadPay();
				CT.CalcBackBill(inPutPara,BB);
				CT.CalcLoanBackStatus(inPutPara,LBS);
				CT.CalcPreLoanBalance(inPutPara,LB);
				
				// The new schedule rows from CalcLoanBackStatus are inserted after the old rows
				// were deleted above. Reversing the order would delete the fresh rows.
				LBS.InsertLoanBackStatus();
				LB.UpdateLoanBalance();	
				BB.UpdateBackBill();	
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
			
				// The bill batch executes before the schedule batch; neither is committed here.
				BB.executeBatch(); 
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(rs1!=null) rs1.close();
		if(preStat != null) preStat.close();
	}

	//手工处理减免金额
	public void HandFreePayAmount(String transNo, String billNo, String amount, Connection conn)throws Exception {

		String newbillNo = "";
		
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		
		// The new bill number is drawn before the lookup, so it is used up even when no type-21
		// bill matches.
		newbillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		// BackBill is opened for both update and insert; only an insert is queued.
		BB.OpenUpdateBackBill(conn);
		BB.OpenInsertBackBill(conn);
		LD.OpenInsertLedgerDetail(conn);	
		// The general ledger is opened with separate update and insert statements here, not the
		// combined form used elsewhere.
		LG.OpenUpdateLedgerGeneral(conn);	
		LG.OpenInsertLedgerGeneral(conn);		
		
		// This query has no BillStatus filter, so the type-21 bill is read whether or not it was
		// processed before.
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"
		+"Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
		+"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
		+"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
		+"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
		+"dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "
		+" FROM Back_Bill WHERE BillType='21' and BillNo=?  "
		);
		preStat.setString(1,billNo);
		ResultSet rs1 = preStat.executeQuery();	
		
		if(rs1.next()){
	
		// The serial number is transNo plus the new bill number.
		String serialno=transNo+newbillNo;	
		
		HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
		inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
		inPutPara = SetInputPara(inPutPara, "BillNo", newbillNo);
		inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
		inPutPara = SetInputPara(inPutPara, "AccDate", rs1.getString("AccDate"));
		inPutPara = SetInputPara(inPutPara, "DeductType", "S");
		inPutPara = SetInputPara(inPutPara, "PutOutNo", rs1.getString("PutOutNo"));
		inPutPara = SetInputPara(inPutPara, "STerm", rs1.getInt("STerm"));
		// The term and prepayment number are copied from the source bill unchanged.
		inPutPara = SetInputPara(inPutPara, "AheadNum", rs1.getInt("AheadNum"));
		
		// Transaction 2006 posts bill type 16 and 2005 posts bill type 15. Any other transaction
		// number leaves BillType and the relief amounts unset.
		if(transNo.equals("2006")){
			inPutPara = SetInputPara(inPutPara, "BillType", "16");
			inPutPara = SetInputPara(inPutPara, "FreePayAmount", rs1.getDouble("FreePayAmount"));
			inPutPara = SetInputPara(inPutPara, "FreeConsultAmount", rs1.getDouble("FreeConsultAmount"));
			inPutPara = SetInputPara(inPutPara, "FreePayCorp", rs1.getDouble("FreePayCorp"));
			inPutPara = SetInputPara(inPutPara, "FreePayInte", rs1.getDouble("FreePayInte"));
			
			inPutPara = SetInputPara(inPutPara, "FreeBankPayCorp", rs1.getDouble("FreeBankPayCorp"));
			inPutPara = SetInputPara(inPutPara, "FreeBankPayInte", rs1.getDouble("FreeBankPayInte"));
			
		}
		if(transNo.equals("2005")){
			inPutPara = SetInputPara(inPutPara, "BillType", "15");
			inPutPara = SetInputPara(inPutPara, "FreePayAmount", rs1.getDouble("FreePayAmount"));
			inPutPara = SetInputPara(inPutPara, "FreeConsultAmount", rs1.getDouble("FreeConsultAmount"));
			inPutPara = SetInputPara(inPutPara, "FreePayCorp", rs1.getDouble("FreePayCorp"));
			inPutPara = SetInputPara(inPutPara, "FreePayInte", rs1.getDouble("FreePayInte"));
			
			inPutPara = SetInputPara(inPutPara, "FreeBankPayCorp", rs1.getDouble("FreeBankPayCorp"));
			inPutPara = SetInputPara(inPutPara, "FreeBankPayInte", rs1.getDouble("FreeBankPayInte"));
			
		}
				
		inPutPara = SetInputPara(inPutPara, "TranSchannel", rs1.getString("Transchannel"));
		inPutPara = SetInputPara(inPutPara, "PayDate", rs1.getString("PayDate"));
		inPutPara = SetInputPara(inPutPara, "SendDate", rs1.getString("SendDate"));
		
		// The loan is loaded after the bill fields are in the map.
		LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),conn);	

		inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
		inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
		inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
		inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
		inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
		inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
		inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
		
		// Only a bill and its ledger entries are produced; no schedule or loan update is queued.
		CalcAheadPay CT = new CalcAheadPay();	
			CT.CalcBackBill(inPutPara,BB);
			BB.InsertBackBill();
			LedgerDeal(LD,LG,inPutPara,register("BackBill", BB).register("LoanBalance", LB));	
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
			ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LB.close();
		LD.close();
		LG.close();
		if(rs1!=null) rs1.close();
		if(preStat != null) preStat.close();
	}

	//手工扣划融资服务费
	public void IRRHandPayConFee(String transNo, String billNo, String amount, Connection conn)throws Exception {

		String put_SerialNo = "";
		
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		// The new bill gets a fresh number, so BackBill is opened for insert only.
		BB.OpenInsertBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
			
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,"
				+ "ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		preStat.setString(1,billNo);
		ResultSet rs1 = preStat.executeQuery();	
		if(rs1.next()){
			// A new bill is inserted under a fresh number. The source bill is left as it is.
			put_SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			
			String serialno=transNo+put_SerialNo;	
			
			HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			inPutPara = SetInputPara(inPutPara, "BillNo", put_SerialNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs1.getString("AccDate"));
			// DeductType is "B" here, while HandPayConFee uses "S" for the same kind of bill.
			inPutPara = SetInputPara(inPutPara, "DeductType", "B");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs1.getString("PutOutNo"));
			// The new bill keeps the source bill's type.
			inPutPara = SetInputPara(inPutPara, "BillType", rs1.getString("BillType"));
			inPutPara = SetInputPara(inPutPara, "PayDate", rs1.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs1.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),conn);	
			
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			// DisDate is copied only on the four consulting-fee paths.
			inPutPara = SetInputPara(inPutPara, "DisDate", LB.getDisDate());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
		
			inPutPara = SetInputPara(inPutPara, "ConsultFee", rs1.getDouble("ConsultFee"));
			inPutPara = SetInputPara(inPutPara, "ActualConsultFee", rs1.getDouble("ActualConsultFee"));
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			inPutPara = SetInputPara(inPutPara, "TranSchannel", rs1.getString("transchannel"));
			
			// No balance check is made before posting here, unlike HandPayConFee.
			CalcLoanPay CT = new CalcLoanPay();	
				CT.CalcBackBill(inPutPara,BB);
				BB.InsertBackBill();
				LB.UpdateLoanBalance();
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
					
				BB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LD.close();
		LG.close();
		if(rs1!=null) rs1.close();
		if(preStat != null) preStat.close();
	}
	
	//手工扣划咨询费
	public void HandPayConFee(String transNo, String billNo, String amount, Connection conn)throws Exception {

		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
			
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,"
				+ "ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		preStat.setString(1,billNo);
		ResultSet rs1 = preStat.executeQuery();	
		if(rs1.next()){
			
			//检查科目余额是否满足还款金额
			if (checkBalance(rs1.getString("PutOutNo"),rs1.getString("InteSubjectNo"),rs1.getDouble("ActualConsultFee"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// The source bill itself is updated and keeps its number; serialno prefixes that
			// number with transNo.
			String serialno = transNo+billNo;			
			
			HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			inPutPara = SetInputPara(inPutPara, "BillNo", billNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs1.getString("AccDate"));
			inPutPara = SetInputPara(inPutPara, "DeductType", "S");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs1.getString("PutOutNo"));
			inPutPara = SetInputPara(inPutPara, "BillType", rs1.getString("BillType"));
			inPutPara = SetInputPara(inPutPara, "PayDate", rs1.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs1.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),conn);	
			
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "DisDate", LB.getDisDate());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			
			inPutPara = SetInputPara(inPutPara, "ConsultFee", rs1.getDouble("ConsultFee"));
			inPutPara = SetInputPara(inPutPara, "ActualConsultFee", rs1.getDouble("ActualConsultFee"));
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			inPutPara = SetInputPara(inPutPara, "TranSchannel", rs1.getString("transchannel"));
			
			CalcLoanPay CT = new CalcLoanPay();	
				CT.CalcBackBill(inPutPara,BB);
				BB.UpdateBackBill();	
				LB.UpdateLoanBalance();	
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
					
				BB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LD.close();
		LG.close();
		if(rs1!=null) rs1.close();
		if(preStat != null) preStat.close();
	}

	//手工扣款（提前还款服务费），按已处理单据新增台帐
	public void IRRHandPrePayConFee(String transNo, String billNo, String amount, Connection conn)throws Exception {

		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		// BackBill is opened for update and, further down, for insert; only the insert is used.
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
		
		BB.OpenInsertBackBill(conn);
		
		// This path reads a bill already at BillStatus '1' and derives a type-00 bill from it.
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,BillType,PayDate,"
				+ "AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,"
				+ "ActualPayAmount1,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		preStat.setString(1,billNo);
		ResultSet rs1 = preStat.executeQuery();	
		if(rs1.next()){
			String serialno=transNo+billNo;	
			
			HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			// BillNo and SerialNo are the same string, transNo plus the source number, so posting
			// the same source bill twice with the same transNo yields the same bill number.
			inPutPara = SetInputPara(inPutPara, "BillNo", serialno);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs1.getString("AccDate"));
			inPutPara = SetInputPara(inPutPara, "DeductType", "S");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs1.getString("PutOutNo"));
			// The derived bill is typed "00", whatever type the source bill has.
			inPutPara = SetInputPara(inPutPara, "BillType", "00");
			inPutPara = SetInputPara(inPutPara, "PayDate", rs1.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs1.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),conn);	
			
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "DisDate", LB.getDisDate());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
		
			inPutPara = SetInputPara(inPutPara, "ConsultFee", rs1.getDouble("ConsultFee"));
			inPutPara = SetInputPara(inPutPara, "ActualConsultFee", rs1.getDouble("ActualConsultFee"));
			inPutPara = SetInputPara(inPutPara, "PayAmount1", rs1.getDouble("PayAmount1"));
			inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			inPutPara = SetInputPara(inPutPara, "TranSchannel", rs1.getString("transchannel"));
			
			CalcLoanPay CT = new CalcLoanPay();	
				CT.CalcBackBill(inPutPara,BB);
				BB.InsertBackBill();
				LB.UpdateLoanBalance();
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
				
				BB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LD.close();
		LG.close();
		if(rs1!=null) rs1.close();
		if(preStat != null) preStat.close();
	}
	
	//手工扣款（提前还款服务费）
	public void HandPrePayConFee(String transNo, String billNo, String amount, Connection conn)throws Exception {

		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
		
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,BillType,PayDate,"
				+ "AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,"
				+ "ActualPayAmount1,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		preStat.setString(1,billNo);
		ResultSet rs1 = preStat.executeQuery();	
		if(rs1.next()){
			// The loan is loaded first so that its type and bank code can pick the subject numbers
			// for the balance checks.
			LB.SetLoanBalance(rs1.getString("PutOutNo"),conn);
			// TopBusinessType "020" with the listed bank code checks subjects 112205006 and
			// 112205005. Every other loan checks 112201006 and 112201005. Either shortfall throws.
			if("020".equals(LB.getTopBusinessType())&&"RL20151210000001".equals(LB.getBankCodeNo())){
				//检查科目余额是否满足还款金额
				if (checkBalance(rs1.getString("PutOutNo"),"112205006",rs1.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs1.getString("PutOutNo"),"112205005",rs1.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				} 
			}else{
				//检查科目余额是否满足还款金额
				if (checkBalance(rs1.getString("PutOutNo"),"112201006",rs1.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs1.getString("PutOutNo"),"112201005",rs1.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			// The source bill is updated in place; serialno prefixes its number with transNo.
			String serialno = transNo+billNo;
			
			HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			inPutPara = SetInputPara(inPutPara, "BillNo", billNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs1.getString("AccDate"));
			inPutPara = SetInputPara(inPutPara, "DeductType", "S");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs1.getString("PutOutNo"));
			inPutPara = SetInputPara(inPutPara, "BillType", rs1.getString("BillType"));
			inPutPara = SetInputPara(inPutPara, "PayDate", rs1.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs1.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),conn);	
			
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "DisDate", LB.getDisDate());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			
			inPutPara = SetInputPara(inPutPara, "ConsultFee", rs1.getDouble("ConsultFee"));
			inPutPara = SetInputPara(inPutPara, "ActualConsultFee", rs1.getDouble("ActualConsultFee"));
			inPutPara = SetInputPara(inPutPara, "PayAmount1", rs1.getDouble("PayAmount1"));
			inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
			inPutPara = SetInputPara(inPutPara, "TranSchannel", rs1.getString("transchannel"));
			
			CalcLoanPay CT = new CalcLoanPay();	
				CT.CalcBackBill(inPutPara,BB);
				// The source bill is updated in place.
				BB.UpdateBackBill();
				LB.UpdateLoanBalance();
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
				
				BB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LD.close();
		LG.close();
		if(rs1!=null) rs1.close();
		if(preStat != null) preStat.close();
	}

	private String getAccountNo(Connection conn) throws Exception{
		// Returns the next value of sequence SEQ_CLEAN.
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}

	//手工处理扣款（不入分户账）
	public void HandPayAccDC(String transNo, String billNo, String amount, Connection conn)throws Exception {

		// No ledger objects are created; this path touches only the bill, the schedule and the
		// loan.
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		PreparedStatement preStat = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"
				+ "Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		preStat.setString(1,billNo);
		ResultSet rs1 = preStat.executeQuery();	
		if(rs1.next()){
			// The same check as in HandPayAcc rejects a term that cannot absorb the bill.
			if (check(rs1.getString("PutOutNo"),rs1.getInt("STerm"),rs1.getInt("AheadNum"), 
					rs1.getDouble("ActualOverdueCorp"),rs1.getDouble("ActualInte"),rs1.getDouble("ActualInnerInte"),
					rs1.getDouble("ActualOutInte"),rs1.getDouble("ActualInnerInteFine"), rs1.getDouble("ActualOutInteFine"),
					conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String serialno = transNo+billNo;

			HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			inPutPara = SetInputPara(inPutPara, "BillNo", billNo);
			inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
			inPutPara = SetInputPara(inPutPara, "AccDate", rs1.getString("AccDate"));
			inPutPara = SetInputPara(inPutPara, "DeductType", "S");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", rs1.getString("PutOutNo"));
			inPutPara = SetInputPara(inPutPara, "STerm", rs1.getInt("STerm"));
			inPutPara = SetInputPara(inPutPara, "AheadNum", rs1.getInt("AheadNum"));
			inPutPara = SetInputPara(inPutPara, "BillType", rs1.getString("BillType"));
			inPutPara = SetInputPara(inPutPara, "PayDate", rs1.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "SendDate", rs1.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),conn);
			
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());			
			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			
			inPutPara = SetInputPara(inPutPara, "PayInte", rs1.getDouble("PayInte"));
			inPutPara = SetInputPara(inPutPara, "ActualInte", rs1.getDouble("ActualInte"));
			inPutPara = SetInputPara(inPutPara, "PayInnerInte", rs1.getDouble("PayInnerInte"));
			inPutPara = SetInputPara(inPutPara, "ActualInnerInte", rs1.getDouble("ActualInnerInte"));
			inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", rs1.getDouble("PayOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "PayOutInte", rs1.getDouble("PayOutInte"));
			inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", rs1.getDouble("ActualOverdueCorp"));
			inPutPara = SetInputPara(inPutPara, "ActualOutInte", rs1.getDouble("ActualOutInte"));
			inPutPara = SetInputPara(inPutPara, "PayInnerInteFine", rs1.getDouble("PayInnerInteFine"));
			inPutPara = SetInputPara(inPutPara, "PayOutInteFine", rs1.getDouble("PayOutInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine", rs1.getDouble("ActualInnerInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", rs1.getDouble("ActualOutInteFine"));
			inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
			inPutPara = SetInputPara(inPutPara, "PayAmount1", rs1.getDouble("PayAmount1"));
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			
			inPutPara = SetInputPara(inPutPara, "PayMoney", rs1.getDouble("PayMoney"));
			inPutPara = SetInputPara(inPutPara, "ActualPayMoney", rs1.getDouble("ActualPayMoney"));
			
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());

			// Updates bill, schedule and loan balance without calling LedgerDeal, so no ledger
			// detail rows are written here.
			CalcLoanPay CT = new CalcLoanPay();	
				CT.CalcBackBill(inPutPara,BB);
				CT.CalcLoanBackStatus(inPutPara,LBS);
				// CalcLoanBalance is used here rather than CalcLoanBalanceLoanStatus, and no
				// schedule batch runs before it.
				CT.CalcLoanBalance(inPutPara,LB);
				LBS.UpdateSql();
				BB.UpdateBackBill();
				LB.UpdateLoanBalance();	
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				// HandLedgerGeneral still runs for the loan, even though no ledger entries are
				// queued here.
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
		}
		
		BB.close();
		LBS.close();
		LB.close();
		if(rs1!=null) rs1.close();
		if(preStat != null) preStat.close();
	}

	//批量处理扣款数据还款
	public void BatchPayAcc(String transNo, String accDate,Connection conn)throws Exception {
		// With no flag given, "10" is used as ReturnChannel.
		BatchPayAcc(transNo,accDate,"10",conn);
	}
  //批量处理扣款数据还款
	public void BatchPayAcc(String transNo,String accDate,String flag, Connection conn)throws Exception {
		//生成还款台帐流水
		String dAccDate=DateTools.getStringDate(accDate);
		// Bill numbers are dAccDate followed by an 8-digit counter that continues from the highest
		// existing number for that date. For example, a maximum of 41 yields a suffix of 00000042.
		int maxNo = NumberTools.getMaxNo("Back_Bill",	"BillNo", dAccDate, 8, conn);
		// tPutOutNo remembers which loan LB currently holds.
		String sPutOutNo="",tPutOutNo="";
		
		// billList collects the current chunk's bill numbers for batchUpdateInteFine and is
		// cleared after each commit.
		ArrayList<String> billList = new ArrayList<String>();
		int rows = 0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		BackBill BB2 = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		// DeductData is opened for delete; each processed deduct row is removed in the same chunk
		// as its bill.
		DeductData DD = new DeductData();
		BB.OpenInsertBackBill(conn);
		BB2.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		DD.OpenDeleteDeductData(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
		
	 	PreparedStatement preloan = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
	 	
	 	//查询有实扣金额的扣款数据
	  	PreparedStatement preDaba = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb " 
	  	 		+ " where dd.putoutno=lb.putoutno "
	  	 		+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+"
	  	 		+ "  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "
	  	 		+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"
	  	 		+ " order by dd.PutOutNo,dd.Sterm");
	  	 	// Only loans with status 0 or 1 and no transfer contract are picked, and rows come
	  	 	// ordered by loan and term, so each loan's terms are handled in term order.
	  	 	ResultSet rs = preDaba.executeQuery();
	  	 	try{
	  	 	while(rs.next()){
	  	 		 sPutOutNo = rs.getString("PutOutNo");
	  	 		// The query is ordered by PutOutNo, so the loan is reloaded only when the loan
	  	 		// number changes. Rows of the same loan reuse the LoanBalance object, including
	  	 		// changes CalcLoanBalance made for earlier rows.
	  	 		if(tPutOutNo.equals("") || !tPutOutNo.equals(sPutOutNo)){
	  	 		preloan.setString(1, sPutOutNo);
	  	 		ResultSet rs1loan = preloan.executeQuery();
	  	 		if(rs1loan.next()){	
	  	 			LB.SetLoanBalance(rs1loan);
	  	 		}
	  	 		rs1loan.close();
	  	 		tPutOutNo = sPutOutNo;
	  	 		}
	  	 		
				// A fresh map is built for every deduct row, so no key carries over from one row
				// to the next.
				HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>();   
						
				//初始化表字段
				double dPayOverdueCorp1 = rs.getDouble("PayOverdueCorp");		
				double dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");		
				double dPayInte1 = rs.getDouble("PayInte");		
				double dActualInte = rs.getDouble("ActualInte");		
				double dPayInnerInte1 = rs.getDouble("PayInnerInte");		
				double dActualInnerInte = rs.getDouble("ActualInnerInte");					
				double dPayOutInte1 = rs.getDouble("PayOutInte");		
				double dActualOutInte = rs.getDouble("ActualOutInte");						
				double dPayInnerInteFine1 = rs.getDouble("PayInnerInteFine");		
				double dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");		
				double dPayOutInteFine1 = rs.getDouble("PayOutInteFine");			
				double dActualOutInteFine = rs.getDouble("ActualOutInteFine");		
				
				double dPayAmount1 = rs.getDouble("PayAmount1");		
				double dActualPayAmount1 = rs.getDouble("ActualPayAmount1");		
					
				// ActualAmount1 is the amount to distribute; the Actual* item columns read above
				// act as the caps.
				double tActualAmount1 = rs.getDouble("ActualAmount1");
				rs.getDouble("ActualAmount2");
				rs.getDouble("ActualAmount3");
				String sDeductAccNo = rs.getString("DeductAccNo");
				rs.getString("DeductAccNo1");
				rs.getString("DeductAccNo2");
				
				double dLeftActualOutInteFine = dActualOutInteFine;
				double dLeftActualInnerInteFine = dActualInnerInteFine;
				double dLeftActualOutInte = dActualOutInte;
				double dLeftActualInnerInte = dActualInnerInte;
				double dLeftActualInte = dActualInte;
				double dLeftActualOverdueCorp = dActualOverdueCorp;
				
				inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm()); 
				inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType()); 
				inPutPara = SetInputPara(inPutPara, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false); 
				inPutPara = SetInputPara(inPutPara, "PayInte", dPayInte1); 
				inPutPara = SetInputPara(inPutPara, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"), false); 
				inPutPara = SetInputPara(inPutPara, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false); 
				inPutPara = SetInputPara(inPutPara, "PayInnerInte", dPayInnerInte1, false); 
				inPutPara = SetInputPara(inPutPara, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"), false); 
				inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", dPayOverdueCorp1, false); 
				inPutPara = SetInputPara(inPutPara, "PayOutInte", dPayOutInte1, false); 
				inPutPara = SetInputPara(inPutPara, "PayInnerInteFine", dPayInnerInteFine1, false); 
				inPutPara = SetInputPara(inPutPara, "PayOutInteFine", dPayOutInteFine1, false); 
				inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID(),false);
				inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod(),false);
				inPutPara = SetInputPara(inPutPara, "TransNo", transNo, false);
				// Every bill in this run is typed "22".
				inPutPara = SetInputPara(inPutPara, "BillType", "22", false);
				inPutPara = SetInputPara(inPutPara, "AccountFlag", rs.getString("AccountFlag"),false);
				inPutPara = SetInputPara(inPutPara, "AccDate", accDate, false);
				inPutPara = SetInputPara(inPutPara, "DeductType", "B", false);
				// ReturnChannel carries the flag argument, which is "10" when the method is called
				// without one.
				inPutPara = SetInputPara(inPutPara, "ReturnChannel", flag,false);
				inPutPara = SetInputPara(inPutPara, "PutOutNo", sPutOutNo, false);
				inPutPara = SetInputPara(inPutPara, "STerm", rs.getInt("STerm"),false);
				inPutPara = SetInputPara(inPutPara, "AheadNum", rs.getInt("AheadNum"),false);
				inPutPara = SetInputPara(inPutPara, "PayDate", rs.getString("PayDate"),false);
				inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency(),false);
				inPutPara = SetInputPara(inPutPara, "DeductAccNo1", "", false);
				inPutPara = SetInputPara(inPutPara, "DeductAccNo2","", false);
				inPutPara = SetInputPara(inPutPara, "PayAmount1", dPayAmount1,false);
				
				// A bill number is used up only for rows with a positive amount, so the numbers
				// stay consecutive.
				if(tActualAmount1 > 0){
					maxNo++;
					String sBillNo=dAccDate+NumberTools.lPad(maxNo, 8, '0');
					String sSerialNo=transNo+sBillNo;
					
					//实扣金额依次冲抵服务费、罚息、复息、利息和本金
					double dRemain = 0;
					// ActualAmount1 is spent in this fixed order: fee (up to ActualPayAmount1),
					// outer fine, inner fine, outer interest, inner interest, interest, then
					// overdue principal. Each Actual* value from the deduct row is the cap for its
					// item. Anything left after overdue principal is not assigned. Example: 150
					// collected against caps 50/10/0/0/0/30/100 gives 50, 10, 0, 0, 0, 30 and 60.
					if(tActualAmount1 > dActualPayAmount1){
						// Step 1, the fee up to ActualPayAmount1. In the example, 150 against 50
						// leaves 100.
						dRemain = tActualAmount1 - dActualPayAmount1;
						inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", dActualPayAmount1);
					}else{
						inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", tActualAmount1);
						dRemain = 0;
					}
					if(dRemain > dLeftActualOutInteFine){
						// Step 2, outer fine. 100 against 10 leaves 90.
						dRemain = dRemain - dLeftActualOutInteFine;
						inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", dLeftActualOutInteFine);
					}else{
						inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", dRemain);
						dRemain = 0;
					}
					if(dRemain > dLeftActualInnerInteFine){
						// Steps 3 to 5 are inner fine, outer interest and inner interest, 0 each
						// in the example, leaving 90.
						dRemain = dRemain - dLeftActualInnerInteFine;
						inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine", dLeftActualInnerInteFine);
					}else{
						inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine", dRemain);
						dRemain = 0;
					}
					if(dRemain > dLeftActualOutInte){
						dRemain = dRemain - dLeftActualOutInte;
						inPutPara = SetInputPara(inPutPara, "ActualOutInte", dLeftActualOutInte);
					}else{
						inPutPara = SetInputPara(inPutPara, "ActualOutInte", dRemain);
						dRemain = 0;
					}
					if(dRemain > dLeftActualInnerInte){
						dRemain = dRemain - dLeftActualInnerInte;
						inPutPara = SetInputPara(inPutPara, "ActualInnerInte", dLeftActualInnerInte);
					}else{
						inPutPara = SetInputPara(inPutPara, "ActualInnerInte", dRemain);
						dRemain = 0;
					}
					if(dRemain > dLeftActualInte){
						// Step 6, interest. 90 against 30 leaves 60.
						dRemain = dRemain - dLeftActualInte;
						inPutPara = SetInputPara(inPutPara, "ActualInte", dLeftActualInte);
					}else{
						inPutPara = SetInputPara(inPutPara, "ActualInte", dRemain);
						dRemain = 0;
					}
					if(dRemain > dLeftActualOverdueCorp){
						// Step 7, overdue principal. 60 against a cap of 100 gives 60, and dRemain
						// is not reduced here.
						inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", dLeftActualOverdueCorp);
					}else{
						inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", dRemain);
					}
				 
					inPutPara = SetInputPara(inPutPara, "BillNo", sBillNo, false); 
					inPutPara = SetInputPara(inPutPara, "SerialNo", sSerialNo, false); 
					inPutPara = SetInputPara(inPutPara, "DeductAccNo", sDeductAccNo,false);
					// LoanBalance is the normal plus overdue balance held in LB, which already
					// reflects earlier rows of the same loan in this run.
					inPutPara = SetInputPara(inPutPara, "LoanBalance",  LB.getNormalBalance()+LB.getOverDueBalance(), false);
					inPutPara = SetInputPara(inPutPara, "OverDueInte", rs.getDouble("OverDueInte"), false);
					// CalcLoanBalance updates LB in memory for this row, and LedgerDeal runs
					// before InsertBackBill queues the bill.
					CalcLoanPay CT = new CalcLoanPay();		
					CT.CalcBackBill(inPutPara,BB);		
					CT.CalcLoanBackStatus(inPutPara,LBS);
					CT.CalcLoanBalance(inPutPara,LB);
					LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
					BB.InsertBackBill();
					LBS.UpdateSql();
					LB.UpdateLoanBalance();	
					billList.add(sBillNo);
					rows ++;
				}	
			
				// The deduct row is deleted even when ActualAmount1 is not positive and no bill
				// was produced for it.
				DD.DeleteDeductData(sPutOutNo,getIntInputPara(inPutPara,"STerm"),getIntInputPara(inPutPara,"AheadNum"),rs.getString("AccountFlag"));

				// Every 500 bills the batches are flushed and committed. A later failure rolls
				// back only the rows since the last commit, and earlier chunks stay posted. rows
				// counts bills, not deduct rows, and it is checked on every deduct row.
				if(rows >= 500){	
					// rows is reset before the flush.
					rows = 0;
					BB.executeBatch();
					LBS.executeBatch();
					LB.executeBatch();
					DD.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					// batchUpdateInteFine runs after the other batches and covers only this
					// chunk's bills.
					BB2.batchUpdateInteFine(billList,conn);	
					conn.commit();
					billList.clear();
				}
	  	 	}
	  	 	
	  	 	// The final flush covers the rows after the last 500-bill commit, including a whole
	  	 	// run of fewer than 500 bills.
	  	 	BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();   
			DD.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			BB2.batchUpdateInteFine(billList,conn);	
		  	billList.clear();
	    	conn.commit();
			
			BB.close();
			BB2.close();
			LBS.close();
			LB.close();
			DD.close();
			LD.close();
			LG.close();
			rs.close();
			preloan.close();
			preDaba.close();
	  	 	}catch(Exception e){
	  	 		// On failure the uncommitted chunk is rolled back and the exception rethrown;
	  	 		// earlier chunks stay committed.
	  	 		conn.rollback();
	  	 		throw e;
	  	 	}
	}

	//批量处理指定还款日的还款
	public void BatchPayAccLF(String transNo,String accDate, Connection conn)
			throws Exception {
		//生成还款台帐流水
		String dAccDate=DateTools.getStringDate(accDate);
		// Bill numbers continue from the highest existing number for the date, as in BatchPayAcc.
		int maxNo = NumberTools.getMaxNo("Back_Bill",
				"BillNo", dAccDate, 8, conn);
		String sPutOutNo = "", tPutOutNo = "";

		ArrayList<String> billList = new ArrayList<String>();
		int rows = 0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		BackBill BB2 = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		BB.OpenInsertBackBill(conn);
		BB2.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		// The loan reload is limited to transaction mode 2.
		PreparedStatement preloan = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");

		// 查询需要执行批量还款的借据
		PreparedStatement preDaba = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		// Selects the terms due exactly on accDate for mode 2 loans with status 0, 1 or 10 and no
		// commonflag.
		preDaba.setString(1, accDate);
		ResultSet rs = preDaba.executeQuery();
		try{
		while (rs.next()) {
			sPutOutNo = rs.getString("PutOutNo");
			if (tPutOutNo.equals("") || !tPutOutNo.equals(sPutOutNo)) {
				preloan.setString(1, sPutOutNo);
				ResultSet rs1loan = preloan.executeQuery();
				if (rs1loan.next()) {
					LB.SetLoanBalance(rs1loan);
				}
				rs1loan.close();
				tPutOutNo = sPutOutNo;
			}

			HashMap<String, AttributeField> inPutPara = new HashMap<String, AttributeField>();

			double dPayOverdueCorp1 = rs.getDouble("PayOverdueCorp");
			double dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			double dPayInte1 = rs.getDouble("PayInte");
			double dActualInte = rs.getDouble("ActualInte");
			double dPayInnerInte1 = rs.getDouble("PayInnerInte");
			double dActualInnerInte = rs.getDouble("ActualInnerInte");
			double dPayOutInte1 = rs.getDouble("PayOutInte");
			double dActualOutInte = rs.getDouble("ActualOutInte");
			double dPayInnerInteFine1 = rs.getDouble("PayInnerInteFine");
			double dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double dPayOutInteFine1 = rs.getDouble("PayOutInteFine");
			double dActualOutInteFine = rs.getDouble("ActualOutInteFine");

			double dPayAmount1 = rs.getDouble("PayAmount1");
			double dActualPayAmount1 = rs.getDouble("ActualPayAmount1");

			double dLeftActualOutInteFine = dActualOutInteFine;
			double dLeftActualInnerInteFine = dActualInnerInteFine;
			double dLeftActualOutInte = dActualOutInte;
			double dLeftActualInnerInte = dActualInnerInte;
			double dLeftActualInte = dActualInte;
			double dLeftActualOverdueCorp = dActualOverdueCorp;

			inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
			inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
			inPutPara = SetInputPara(inPutPara, "PayInte", dPayInte1);
			inPutPara = SetInputPara(inPutPara, "PayInnerInte", dPayInnerInte1);
			inPutPara = SetInputPara(inPutPara, "PayOutInte", dPayOutInte1);
			inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", dPayOverdueCorp1);
			inPutPara = SetInputPara(inPutPara, "PayInnerInteFine", dPayInnerInteFine1);
			inPutPara = SetInputPara(inPutPara, "PayOutInteFine", dPayOutInteFine1);

			inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
			inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
			inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
			// Type "11" marks these bills, and HandPayAcc's 2701 branch sums bills of this type.
			inPutPara = SetInputPara(inPutPara, "BillType", "11");
			inPutPara = SetInputPara(inPutPara, "AccDate", accDate);
			inPutPara = SetInputPara(inPutPara, "DeductType", "B");
			inPutPara = SetInputPara(inPutPara, "PutOutNo", sPutOutNo);
			inPutPara = SetInputPara(inPutPara, "STerm", rs.getInt("STerm"));
			inPutPara = SetInputPara(inPutPara, "AheadNum", rs.getInt("AheadNum"));
			inPutPara = SetInputPara(inPutPara, "PayDate", rs.getString("PayDate"));
			inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());
			inPutPara = SetInputPara(inPutPara, "PayAmount1", dPayAmount1);
			inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
			inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
			// SendDate is the current timestamp, not the accounting date.
			inPutPara = SetInputPara(inPutPara, "SendDate", StringFunction.getTodayNow());

			//剩余手续费按剩余期数平均分摊
			double PayFeeInte = 0.0;
			if ("RL20150105000002".equals(LB.getBankCodeNo()) && "1010160".equals(LB.getBusinessType())) {
				double bankcorfee = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(),
						conn).get("240101001")).doubleValue());
				// The remaining fee balance is spread evenly over the terms still left. Example:
				// 1200 with CTerm 12 at term 8 gives 1200/4 = 300. When no term is left, the
				// average stays 0.
				int leftTerm = LB.getCTerm() - rs.getInt("STerm");
				if (LB.getBusinessType().equals("1010160") && leftTerm != 0) {
					PayFeeInte = bankcorfee / leftTerm;
				}
			}
			inPutPara = SetInputPara(inPutPara, "AvgFeeAmt", PayFeeInte);
			// Terms whose PayAmount1 is 0 or less get no bill and do not raise rows.
			if (dPayAmount1 > 0) {
				maxNo++;
				String sBillNo = dAccDate + NumberTools.lPad(maxNo, 8, '0');
				String sSerialNo = transNo + sBillNo;
				double dRemain = 0;
				// Here the term's full PayAmount1 is the amount distributed, in the same order and
				// with the same caps as BatchPayAcc. The caps are this schedule row's Actual*
				// values.
				if (dPayAmount1 > dActualPayAmount1) {
					// Example: PayAmount1 80 against ActualPayAmount1 50 leaves 30 for the fines
					// and interest that follow.
					dRemain = dPayAmount1 - dActualPayAmount1;
					inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", dActualPayAmount1);
				} else {
					inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", dPayAmount1);
					dRemain = 0;
				}
				if (dRemain > dLeftActualOutInteFine) {
					dRemain = dRemain - dLeftActualOutInteFine;
					inPutPara = SetInputPara(inPutPara, "ActualOutInteFine",dLeftActualOutInteFine);
				} else {
					inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", dRemain);
					dRemain = 0;
				}
				if (dRemain > dLeftActualInnerInteFine) {
					dRemain = dRemain - dLeftActualInnerInteFine;
					inPutPara = SetInputPara(inPutPara,"ActualInnerInteFine",dLeftActualInnerInteFine);
				} else {
					inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine",dRemain);
					dRemain = 0;
				}
				if (dRemain > dLeftActualOutInte) {
					dRemain = dRemain - dLeftActualOutInte;
					inPutPara = SetInputPara(inPutPara, "ActualOutInte",dLeftActualOutInte);
				} else {
					inPutPara = SetInputPara(inPutPara, "ActualOutInte",dRemain);
					dRemain = 0;
				}
				if (dRemain > dLeftActualInnerInte) {
					dRemain = dRemain - dLeftActualInnerInte;
					inPutPara = SetInputPara(inPutPara, "ActualInnerInte",dLeftActualInnerInte);
				} else {
					inPutPara = SetInputPara(inPutPara, "ActualInnerInte",dRemain);
					dRemain = 0;
				}
				if (dRemain > dLeftActualInte) {
					dRemain = dRemain - dLeftActualInte;
					inPutPara = SetInputPara(inPutPara, "ActualInte",dLeftActualInte);
				} else {
					inPutPara = SetInputPara(inPutPara, "ActualInte",dRemain);
					dRemain = 0;
				}
				if (dRemain > dLeftActualOverdueCorp) {
					inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp",dLeftActualOverdueCorp);
				} else {
					inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp",dRemain);
				}

				inPutPara = SetInputPara(inPutPara, "BillNo", sBillNo);
				inPutPara = SetInputPara(inPutPara, "SerialNo", sSerialNo);
				
				// Only CalcBackBill and CalcLoanBalance are called for these rows.
				CalcLoanPay CT = new CalcLoanPay();
				CT.CalcBackBill(inPutPara,BB);				
				CT.CalcLoanBalance(inPutPara,LB);		
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
				BB.InsertBackBill();				
				LBS.UpdateSql();
				LB.UpdateLoanBalance();
				billList.add(sBillNo);
				rows++;
			}

			// rows counts bills here, as in BatchPayAcc.
			if (rows >= 500) {
				rows = 0;
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				BB2.batchUpdateInteFine(billList, conn);
				conn.commit();
				billList.clear();
			}
		}
		// The final flush writes the rows after the last commit.
		BB.executeBatch();
		LBS.executeBatch();
		LB.executeBatch();
		LD.executeBatch();
		LG.executeBatch();
		BB2.batchUpdateInteFine(billList, conn);	
		billList.clear();
		conn.commit();

		BB.close();
		BB2.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		rs.close();
		preloan.close();
		preDaba.close();
		}catch(Exception e){
			// On failure the uncommitted chunk is rolled back; earlier chunks stay committed.
			conn.rollback();
	  	 		throw e;
		}
	}

	
	//批量处理单笔借据指定期次的还款
	public void BatchPayAccSZ(String transNo, String sPutOutNo,HashMap<String,String> map, String batchNo, Connection conn)throws Exception {
		
		// Sterm, ACCDATE and TranSchannel come from the map. Sterm is bound as a string to the
		// term column.
		String Sterm=DataConvert.toString(map.get("Sterm")); //取得期次
		String accdate=DataConvert.toString(map.get("ACCDATE")); //取得处理日期
		String transSchannel=DataConvert.toString(map.get("TranSchannel"));
		
		String dAccDate = DateTools.getStringDate(accdate);
		int maxNo = NumberTools.getMaxNo("Back_Bill",	"BillNo", dAccDate, 8, conn);
		
		int rows = 0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);	
		LG.OpenUpAndInLedgerGeneral(conn);	
	
	 	PreparedStatement preloan = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
	 	
	 	//查询需要执行批量还款的借据
	  	PreparedStatement preDaba = conn.prepareStatement("select * from loanback_status ls,loan_balance lb " 
	  			+ "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
	  	 		+ "and ls.sterm=? and ls.putoutno=?  ");
	  	 		preDaba.setString(1, Sterm);
	  	 		preDaba.setString(2, sPutOutNo);
	  	 	ResultSet rs = preDaba.executeQuery();
	  	 	try{
	  	 	// Loan and term are fixed, so each row is a schedule row of that term with its own
	  	 	// AheadNum.
	  	 	while(rs.next()){
	  	 		String sLoanNo = rs.getString("PutOutNo");
	  	 		// The loan is reloaded on every row, without the PutOutNo caching the other batch
	  	 		// methods use.
	  	 		preloan.setString(1, sLoanNo);
	  	 		ResultSet rs1loan = preloan.executeQuery();
	  	 		if(rs1loan.next()){	
	  	 			LB.SetLoanBalance(rs1loan);
	  	 		}
	  	 		rs1loan.close();
	  	 		
	  	 		//生成还款台帐流水
	  	 		maxNo = maxNo + 1;
				String sBillno=dAccDate+NumberTools.lPad(maxNo, 8, '0');
				String sSerialno=transNo+sBillno;

				HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>(); 
				inPutPara = SetInputPara(inPutPara, "BillNo", sBillno);
				inPutPara = SetInputPara(inPutPara, "SerialNo", sSerialno);	
				inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm()); 
				inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType()); 
				inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
				inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
				inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
				// Every bill from this run is typed "11".
				inPutPara = SetInputPara(inPutPara, "BillType", "11");
				inPutPara = SetInputPara(inPutPara, "AccDate", accdate);
				inPutPara = SetInputPara(inPutPara, "DeductType", "B");
				inPutPara = SetInputPara(inPutPara, "PutOutNo", sLoanNo);
				inPutPara = SetInputPara(inPutPara, "STerm", rs.getInt("STerm"));
				inPutPara = SetInputPara(inPutPara, "AheadNum", rs.getInt("AheadNum"));
				inPutPara = SetInputPara(inPutPara, "PayDate", rs.getString("PayDate"));
				inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());
				inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
				inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
				inPutPara = SetInputPara(inPutPara, "SendDate", StringFunction.getTodayNow());
				
				inPutPara = SetInputPara(inPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
				inPutPara = SetInputPara(inPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
				inPutPara = SetInputPara(inPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
				inPutPara = SetInputPara(inPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
				inPutPara = SetInputPara(inPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				inPutPara = SetInputPara(inPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));				
				inPutPara = SetInputPara(inPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));	
				inPutPara = SetInputPara(inPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));	
				inPutPara = SetInputPara(inPutPara, "dcPayDate", rs.getString("dcPayDate"));	
				inPutPara = SetInputPara(inPutPara, "dcStatus", rs.getString("dcStatus"));
				// The channel comes from the map and is the same for every row.
				inPutPara = SetInputPara(inPutPara, "TranSchannel", transSchannel);
				
				// The bill is built from the dc amounts in the map; no Actual* split is computed
				// on this path.
				CalcLoanPay CT = new CalcLoanPay();	
					CT.CalcBackBill(inPutPara,BB);
					LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
					BB.InsertBackBill();				
					LBS.UpdateSql();
					LB.UpdateLoanBalance();	
					
				rows ++;
					
				// rows counts schedule rows here.
				if(rows >= 500){	
					rows = 0;
					BB.executeBatch();
					LBS.executeBatch();
					LB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
				}
	  	 	}
	  	 	
	  	 	BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();   
			LD.executeBatch();
			LG.executeBatch();
	    	conn.commit();
			
			BB.close();
			LBS.close();
			LB.close();
			LD.close();
			LG.close();
			rs.close();
			preloan.close();
			preDaba.close();
	  	 	}catch(Exception e){
	  	 		conn.rollback();
	  	 		throw e;
	  	 	}
	}
  //批量处理单笔借据指定期次的还款，只生成台帐和分户账
	public void IRRBatchPayAccSZ(String transNo, String sPutOutNo,HashMap<String,String> map, String batchNo, Connection conn)throws Exception {
		
		String Sterm=DataConvert.toString(map.get("Sterm")); //取得期次
		String accdate=DataConvert.toString(map.get("ACCDATE")); //取得处理日期
		String transSchannel=DataConvert.toString(map.get("TranSchannel"));
		
		String dAccDate = DateTools.getStringDate(accdate);
		int maxNo = NumberTools.getMaxNo("Back_Bill",	"BillNo", dAccDate, 8, conn);
		
		int rows = 0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);	
		// The general ledger is opened for update only here, while BatchPayAccSZ uses the combined
		// update-and-insert form.
		LG.OpenUpdateLedgerGeneral(conn);	
	
	 	PreparedStatement preloan = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
	 	
	 	//查询需要执行批量还款的借据
	  	PreparedStatement preDaba = conn.prepareStatement("select * from loanback_status ls,loan_balance lb " 
	  			+ "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
	  	 		+ "and ls.sterm=? and ls.putoutno=?  ");
	  	 		preDaba.setString(1, Sterm);
	  	 		preDaba.setString(2, sPutOutNo);
	  	 	ResultSet rs = preDaba.executeQuery();
	  	 	try{
	  	 	while(rs.next()){
	  	 		String sLoanNo = rs.getString("PutOutNo");
	  	 		preloan.setString(1, sLoanNo);
	  	 		ResultSet rs1loan = preloan.executeQuery();
	  	 		if(rs1loan.next()){	
	  	 			LB.SetLoanBalance(rs1loan);
	  	 		}
	  	 		rs1loan.close();
	  	 		
	  	 		//生成还款台帐流水
	  	 		maxNo = maxNo + 1;
				String sBillno=dAccDate+NumberTools.lPad(maxNo, 8, '0');
				String sSerialno=transNo+sBillno;

				HashMap<String,AttributeField> inPutPara = new HashMap<String,AttributeField>(); 
				inPutPara = SetInputPara(inPutPara, "BillNo", sBillno);
				inPutPara = SetInputPara(inPutPara, "SerialNo", sSerialno);	
				inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm()); 
				inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType()); 
				inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
				inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
				inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
				// Only a type-04 bill and its ledger entries are produced, with PayCorpInte as the
				// dc principal plus dc interest. The loan and schedule batches execute with
				// nothing queued by this method.
				inPutPara = SetInputPara(inPutPara, "BillType", "04");
				inPutPara = SetInputPara(inPutPara, "AccDate", accdate);
				inPutPara = SetInputPara(inPutPara, "DeductType", "B");
				inPutPara = SetInputPara(inPutPara, "PutOutNo", sLoanNo);
				inPutPara = SetInputPara(inPutPara, "STerm", rs.getInt("STerm"));
				inPutPara = SetInputPara(inPutPara, "AheadNum", rs.getInt("AheadNum"));
				inPutPara = SetInputPara(inPutPara, "PayDate", rs.getString("PayDate"));
				inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());
				inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
				inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
				inPutPara = SetInputPara(inPutPara, "SendDate", StringFunction.getTodayNow());
				
				inPutPara = SetInputPara(inPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
				inPutPara = SetInputPara(inPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
				inPutPara = SetInputPara(inPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
				inPutPara = SetInputPara(inPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
				inPutPara = SetInputPara(inPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				inPutPara = SetInputPara(inPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));				
				inPutPara = SetInputPara(inPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));	
				inPutPara = SetInputPara(inPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));	
				inPutPara = SetInputPara(inPutPara, "dcPayDate", rs.getString("dcPayDate"));	
				inPutPara = SetInputPara(inPutPara, "dcStatus", rs.getString("dcStatus"));
				inPutPara = SetInputPara(inPutPara, "TranSchannel", transSchannel);
				
				// Example: dc principal 1000 and dc interest 50 give 1050.
				double dpaycorpinte = rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte");
				inPutPara = SetInputPara(inPutPara, "PayCorpInte", dpaycorpinte);
				
				CalcLoanPay CT = new CalcLoanPay();	
					CT.CalcBackBill(inPutPara,BB);
					LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
					BB.InsertBackBill();				
				rows ++;
					
				// rows counts bills, and the chunk commits after 500 of them.
				if(rows >= 500){	
					rows = 0;
					BB.executeBatch();
					LBS.executeBatch();
					LB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
				}
	  	 	}
	  	 	
	  	 	BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();   
			LD.executeBatch();
			LG.executeBatch();
	    	conn.commit();
			
			BB.close();
			LBS.close();
			LB.close();
			LD.close();
			LG.close();
			rs.close();
			preloan.close();
			preDaba.close();
	  	 	}catch(Exception e){
	  	 		conn.rollback();
	  	 		throw e;
	  	 	}
	}

	//批量生成到期期次的还款台帐
	public void BatchPayAvgLF(String transNo, String accDate, Connection conn) throws Exception {
		// sAccDate keeps accDate for the bills' AccDate.
		String sAccDate = accDate;

		String dAccDate = DateTools.getStringDate(accDate);
		// The run processes terms due on the day after accDate, while the bills keep accDate as
		// their accounting date.
		String relativeDate = DateTools.getRelativeDate(accDate, "D", 1);//还款日期

		// cnt counts the selected terms and drives the 500-term commits.
		int cnt = 0;//总件数

		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();

		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		// The date is written into the SQL text; only the loan number is bound, and the statement
		// is prepared again for each row.
		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+
				relativeDate+"' ";

		// 查询需要执行批量还款的借据
		PreparedStatement preDaba = conn
				.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,"
						+ "ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,"
						+ "loan_balance lb where lb.putoutno=ls.putoutno "
						+ "and ls.paydate=? and ls.payoffflag<>'1'  "
						+ "AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)"
						+ "   ");
		// The NOT EXISTS clause skips any term that already has a type-02 bill with status '1'.
		preDaba.setString(1, relativeDate);
		ResultSet rs = preDaba.executeQuery();
		GetLedgerDetailList GLD = new GetLedgerDetailList();
		try {
			while (rs.next()) {
				
				cnt++;
				
				String dPayDatetemp ="";
				PreparedStatement PrARlisttemp = conn.prepareStatement(sql);
				PrARlisttemp.setString(1, rs.getString("putoutno"));
				ResultSet resultsetnew = PrARlisttemp.executeQuery();
				if (resultsetnew.next()) {			
					dPayDatetemp = DataConvert.toString(resultsetnew.getString("PayDate"));
				}
				resultsetnew.close();
				PrARlisttemp.close();

				if(dPayDatetemp == "") {
					dPayDatetemp=relativeDate;
		  			}
			    // nDays counts from the loan's earliest unpaid due date up to the processed due
			    // date. When there is none, nDays is 0.
			    int nDays = DateTools.getDays(dPayDatetemp, relativeDate);
				// The loan is reloaded for each selected term.
				LB.SetLoanBalance(rs.getString("putoutno"), conn);// 查询借据表
				String sPutOutNo1 = rs.getString("putoutno");

				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int nSTerm = rs.getInt("sterm");
				int nAheadNum = rs.getInt("aheadnum");

				rs.getDouble("cashflow");

				double feedeferredvalue = rs.getDouble("feedeferredvalue");
				double feeinte = rs.getDouble("feeinte");
				double confee = rs.getDouble("confee");
				double payinte = rs.getDouble("payinte");
				double payoverduecorp = rs.getDouble("payoverduecorp");

				HashMap<String, AttributeField> inPutPara = new HashMap<String, AttributeField>();
				inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
				inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
				inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
				inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod());
				inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
				inPutPara = SetInputPara(inPutPara, "BillType", "02");
				inPutPara = SetInputPara(inPutPara, "AccDate", sAccDate);
				inPutPara = SetInputPara(inPutPara, "DeductType", "B");
				inPutPara = SetInputPara(inPutPara, "PutOutNo", sPutOutNo1);
				inPutPara = SetInputPara(inPutPara, "STerm", nSTerm);
				inPutPara = SetInputPara(inPutPara, "AheadNum", nAheadNum);
				// PayDate is the processed due date, relativeDate, not accDate.
				inPutPara = SetInputPara(inPutPara, "PayDate", relativeDate);
				inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency());
				inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
				inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
				inPutPara = SetInputPara(inPutPara, "SendDate", StringFunction.getTodayNow());
				// The term's full fee amounts are used, not prorated.
				inPutPara = SetInputPara(inPutPara, "MonyInte", NumberTools.round(feedeferredvalue,2));
				inPutPara = SetInputPara(inPutPara, "PayMonyInte", NumberTools.round(feeinte,2));		
				inPutPara = SetInputPara(inPutPara, "ConFeeInte", NumberTools.round(confee,2));
				inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
				// PayCorpInte carries the term's overdue principal plus interest only for
				// transaction modes 2, 3 and 4.
				if(!"2".equals(LB.getTransModle())&&!"3".equals(LB.getTransModle())&&!"4".equals(LB.getTransModle())){
					inPutPara = SetInputPara(inPutPara, "PayCorpInte", 0);
				}else{
					inPutPara = SetInputPara(inPutPara, "PayCorpInte", payoverduecorp+payinte);
				}
				
				// The bill number is fixed per transaction, date and loan, so each loan gets at
				// most one such bill per run date. The serial number carries transNo twice.
				String dbillNo = transNo + dAccDate + LB.getPutOutNo();
				String dserialNo = transNo + dbillNo;
				inPutPara = SetInputPara(inPutPara, "BillNo", dbillNo);
				inPutPara = SetInputPara(inPutPara, "SerialNo", dserialNo);
				
				// CalcBackBill reads the map before the zeroing below, so the bill keeps the fee
				// amounts and only LedgerDeal sees the zeros.
				CalcLoanPay CT = new CalcLoanPay();
				CT.CalcBackBill(inPutPara,BB);
				
				//超过不计息天数时不计收服务费
				if(nDays>GLD.getNotCalInte(LB.getBankCodeNo(), conn)){
					// The day limit comes from getNotCalInte for the loan's bank code, looked up
					// on each row.
					inPutPara = SetInputPara(inPutPara, "MonyInte", 0);
					inPutPara = SetInputPara(inPutPara, "PayMonyInte", 0);		
					inPutPara = SetInputPara(inPutPara, "ConFeeInte",0);
				}
				
				// LedgerDeal runs before InsertBackBill queues the bill.
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
				BB.InsertBackBill();
				
				// cnt counts every selected term, and the batches are committed after each 500
				// terms.
				if (cnt % 500 == 0) {
					BB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
					System.out.println("已处理"+cnt+"笔");
				}
			}
			// The final flush writes the rows after the last multiple of 500.
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			conn.commit();

			BB.close();
			LBS.close();
			LB.close();
			LD.close();
			LG.close();
			rs.close();
			preDaba.close();

		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
  //按银行代码处理单笔还款单据
	public void BatchPayAcc2(String bankCodeNo, String transNo, String billNo,
						 String batchNo, Connection conn) throws Exception {

		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();

		BB.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		// The join on bankcodeno means a bill belonging to a loan of another bank is not found,
		// and nothing is posted for it.
		PreparedStatement prebackBill = conn
				.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,"
						+ "bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,"
						+ "bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"
						+ "bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,"
						+ "bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
						+ " FROM Back_Bill bb,Loan_Balance lb"
						+ " WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=?"
						+ " and bb.BillNo=? AND bb.BillStatus='0'");
		prebackBill.setString(1, bankCodeNo);
		prebackBill.setString(2, billNo);
		ResultSet rs = prebackBill.executeQuery();

			// check rejects a bill whose term cannot absorb its amounts before anything is queued.
			if (rs.next()) {
				if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
						rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
						rs.getDouble("ActualInte"),
						rs.getDouble("ActualInnerInte"),
						rs.getDouble("ActualOutInte"),
						rs.getDouble("ActualInnerInteFine"),
						rs.getDouble("ActualOutInteFine"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}

				String serialno = transNo+billNo;

				HashMap<String, AttributeField> inPutPara = new HashMap<String, AttributeField>();
				inPutPara = SetInputPara(inPutPara, "TransNo", transNo);
				inPutPara = SetInputPara(inPutPara, "BillNo", billNo);
				inPutPara = SetInputPara(inPutPara, "SerialNo", serialno);
				inPutPara = SetInputPara(inPutPara, "AccDate", rs
						.getString("AccDate"));
				inPutPara = SetInputPara(inPutPara, "DeductType", "S");
				inPutPara = SetInputPara(inPutPara, "PutOutNo", rs
						.getString("PutOutNo"));
				inPutPara = SetInputPara(inPutPara, "STerm", rs
						.getInt("STerm"));
				inPutPara = SetInputPara(inPutPara, "AheadNum", rs
						.getInt("AheadNum"));
				inPutPara = SetInputPara(inPutPara, "BillType", rs
						.getString("BillType"));
				inPutPara = SetInputPara(inPutPara, "PayDate", rs
						.getString("PayDate"));

				// The loan is loaded from the bill's PutOutNo after check has passed.
				LB.SetLoanBalance(getStringInputPara(inPutPara, "PutOutNo"),
						conn);

				inPutPara = SetInputPara(inPutPara, "Currency", LB
						.getCurrency());
				inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID());
				inPutPara = SetInputPara(inPutPara, "LoanTerm", LB
						.getLoanTerm());
				inPutPara = SetInputPara(inPutPara, "BusinessType", LB
						.getBusinessType());
				inPutPara = SetInputPara(inPutPara, "GracePeriod", LB
						.getGracePeriod());
				inPutPara = SetInputPara(inPutPara, "PayInte", rs
						.getDouble("PayInte"));
				inPutPara = SetInputPara(inPutPara, "ActualInte", rs
						.getDouble("ActualInte"));
				inPutPara = SetInputPara(inPutPara, "PayInnerInte", rs
						.getDouble("PayInnerInte"));
				inPutPara = SetInputPara(inPutPara, "ActualInnerInte", rs
						.getDouble("ActualInnerInte"));
				inPutPara = SetInputPara(inPutPara, "PayOutInte", rs
						.getDouble("PayOutInte"));
				inPutPara = SetInputPara(inPutPara, "ActualOutInte", rs
						.getDouble("ActualOutInte"));
				inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", rs
						.getDouble("PayOverdueCorp"));
				inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp", rs
						.getDouble("ActualOverdueCorp"));
				inPutPara = SetInputPara(inPutPara, "PayInnerInteFine", rs
						.getDouble("PayInnerInteFine"));
				inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine", rs
						.getDouble("ActualInnerInteFine"));
				inPutPara = SetInputPara(inPutPara, "PayOutInteFine", rs
						.getDouble("PayOutInteFine"));
				inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", rs
						.getDouble("ActualOutInteFine"));
				inPutPara = SetInputPara(inPutPara, "PayAmount1", rs
						.getDouble("PayAmount1"));
				inPutPara = SetInputPara(inPutPara, "ActualPayAmount1", rs
						.getDouble("ActualPayAmount1"));
				// Both PayMoney and ActualPayMoney are taken from the loan's PayMoney, not from
				// the bill.
				inPutPara = SetInputPara(inPutPara, "PayMoney", LB.getPayMoney());
				inPutPara = SetInputPara(inPutPara, "ActualPayMoney", LB.getPayMoney());
				inPutPara = SetInputPara(inPutPara, "TopBusinessType", LB.getTopBusinessType());
				inPutPara = SetInputPara(inPutPara, "BankCodeNo", LB.getBankCodeNo());
				inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());

				CalcLoanPay CT = new CalcLoanPay();
				// CalcLoanBalance is used here, as in HandPayAccDC, while HandPayAcc uses
				// CalcLoanBalanceLoanStatus.
				CT.CalcBackBill(inPutPara, BB);
				CT.CalcLoanBackStatus(inPutPara, LBS);
				CT.CalcLoanBalance(inPutPara, LB);

				LBS.UpdateSql();
				BB.UpdateBackBill();
				LB.UpdateLoanBalance();
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
						
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				// HandLedgerGeneral runs before the 2401 follow-up here, the reverse of
				// HandPayAcc.
				UpdateLedgerGeneral ul = new UpdateLedgerGeneral();
				ul.HandLedgerGeneral(getStringInputPara(inPutPara, "PutOutNo"), conn);
				// Unlike HandPayAcc, only transaction 2401 runs the schedule follow-up here.
				if(transNo.equals("2401")){
					CalcLoanPay2 CT2= new  CalcLoanPay2();
					CT2.LoanBackStatus(inPutPara,conn);
				}	
			}

		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(rs!=null) rs.close();
		if(prebackBill != null) prebackBill.close();
	}
	
	/**
	 * 批量强制还款：按当日可用金额依次冲抵未结清期次
	 */
	public void BatchRushPayAcc(String transNo, String accDate, Connection conn) throws Exception {
		String dAccDate=DateTools.getStringDate(accDate);

		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dAccDate, 8, conn);

		String sPutOutNo = "", tPutOutNo = "";
		// billList holds the current chunk's bill numbers for batchUpdateInteFine.
		ArrayList<String> billList = new ArrayList<String>();
		int rows = 0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		BackBill BB2 = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();

		BB.OpenInsertBackBill(conn);
		BB2.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement preloan = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// The used-amount update is batched on its own statement and executed with each chunk.
		PreparedStatement preLoanStatus = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// 未结清的还款计划
		PreparedStatement prestatus = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
		+"ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,"
		+"ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,"
		+"lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,"
		+"LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <"
	+"= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");

		// The two union branches match GJJ_CTOB loan numbers to loan balances through getGjjLoanNo
		// with '1' and '2'. A loan matched by both branches is processed once per matching row.
		// The available amount is PayAmt minus the already used amount, with a null useAmt counted
		// as 0.
		PreparedStatement prepayLoan = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+ " and GC.InputDate = ? and GC.LoanType in('01','03') union all "
				+ " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+ " and GC.InputDate = ? and GC.LoanType in('01','03')");

		// Both union branches are bound to the same input date.
		prepayLoan.setString(1, accDate);
		prepayLoan.setString(2, accDate);

		ResultSet rs = prepayLoan.executeQuery();
		try{
		while (rs.next()) {

			// The loan is reloaded only when the loan number changes.
			sPutOutNo = rs.getString("PutOutNo");
			if (tPutOutNo.equals("") || !tPutOutNo.equals(sPutOutNo)) {
				preloan.setString(1, sPutOutNo);
				ResultSet rs1loan = preloan.executeQuery();
				if (rs1loan.next()) {
					LB.SetLoanBalance(rs1loan);
				}
				rs1loan.close();
				tPutOutNo = sPutOutNo;
			}

			double PayCorpInte = rs.getDouble("PayAmt");
			// A loan with nothing left to spend is skipped without a bill or a useAmt update.
			if(PayCorpInte<=0)continue;

			// The unpaid terms are read per loan, ordered by term and prepayment number, so the
			// oldest term is paid first. The loop ends when the terms run out or PayCorpInte is
			// exactly 0.
			prestatus.setString(1, sPutOutNo);
			ResultSet rs2 = prestatus.executeQuery();

			//可用金额依次冲抵罚息、复息、利息和本金
			while (rs2.next() && PayCorpInte != 0) {

				// Each item's outstanding amount is its due value minus what has already been
				// collected.
				double dPayCurrentCorp = rs2.getDouble("PayCurrentCorp")
						- rs2.getDouble("ActualCurrentCorp");
				double dPayDefaultCorp = rs2.getDouble("PayDefaultCorp")
						- rs2.getDouble("ActualDefaultCorp");
				double dPayOverdueCorp = rs2.getDouble("PayOverdueCorp")
						- rs2.getDouble("ActualOverdueCorp");
				double dPayInte = rs2.getDouble("PayInte")
						- rs2.getDouble("ActualInte");
				double dPayInnerInte = rs2.getDouble("PayInnerInte")
						- rs2.getDouble("ActualInnerInte");
				double dPayOutInte = rs2.getDouble("PayOutInte")
						- rs2.getDouble("ActualOutInte");

				double dPayInnerInteFine = rs2.getDouble("PayInnerInteFine")
						- rs2.getDouble("ActualInnerInteFine");
				double dPayOutInteFine = rs2.getDouble("PayOutInteFine")
						- rs2.getDouble("ActualOutInteFine");

				double dActualCurrentCorp = 0;
				double dActualDefaultCorp = 0;
				double dActualOverdueCorp = 0;
				double dActualInte = 0;
				double dActualInnerInte = 0;
				double dActualOutInte = 0;

				double dActualInnerInteFine = 0;
				double dActualOutInteFine = 0;

				// Per term, the available amount is applied in this order: outer fine, inner fine,
				// outer interest, inner interest, interest, overdue principal, default principal,
				// current principal. Example: 500 available against a term owing 100 interest and
				// 300 overdue principal leaves 100 for the next term.
				if (PayCorpInte > dPayOutInteFine) {
					PayCorpInte = PayCorpInte - dPayOutInteFine;
					dActualOutInteFine = dPayOutInteFine;
				} else {
					dActualOutInteFine = PayCorpInte;
					PayCorpInte = 0;
				}

				if (PayCorpInte > dPayInnerInteFine) {
					PayCorpInte = PayCorpInte - dPayInnerInteFine;
					dActualInnerInteFine = dPayInnerInteFine;
				} else {
					dActualInnerInteFine = PayCorpInte;
					PayCorpInte = 0;
				}

				if (PayCorpInte > dPayOutInte) {
					PayCorpInte = PayCorpInte - dPayOutInte;
					dActualOutInte = dPayOutInte;
				} else {
					dActualOutInte = PayCorpInte;
					PayCorpInte = 0;
				}

				if (PayCorpInte > dPayInnerInte) {
					PayCorpInte = PayCorpInte - dPayInnerInte;
					dActualInnerInte = dPayInnerInte;
				} else {
					dActualInnerInte = PayCorpInte;
					PayCorpInte = 0;
				}

				if (PayCorpInte > dPayInte) {
					PayCorpInte = PayCorpInte - dPayInte;
					dActualInte = dPayInte;
				} else {
					dActualInte = PayCorpInte;
					PayCorpInte = 0;
				}

				if (PayCorpInte > dPayOverdueCorp) {
					PayCorpInte = PayCorpInte - dPayOverdueCorp;
					dActualOverdueCorp = dPayOverdueCorp;
				} else {
					dActualOverdueCorp = PayCorpInte;
					PayCorpInte = 0;
				}

				if (PayCorpInte > dPayDefaultCorp) {
					PayCorpInte = PayCorpInte - dPayDefaultCorp;
					dActualDefaultCorp = dPayDefaultCorp;
				} else {
					dActualDefaultCorp = PayCorpInte;
					PayCorpInte = 0;
				}

				// Whatever is left after current principal stays in PayCorpInte and carries over
				// to the next term.
				if (PayCorpInte > dPayCurrentCorp) {
					PayCorpInte = PayCorpInte - dPayCurrentCorp;
					dActualCurrentCorp = dPayCurrentCorp;
				} else {
					dActualCurrentCorp = PayCorpInte;
					PayCorpInte = 0;
				}

				// A new bill number is drawn for every term visited while money remains.
				HashMap<String, AttributeField> inPutPara = new HashMap<String, AttributeField>();

				maxNo++;
				String sBillNo = dAccDate + NumberTools.lPad(maxNo, 8, '0');
				String sSerialNo = transNo + sBillNo;

				inPutPara = SetInputPara(inPutPara, "LoanTerm", LB.getLoanTerm());
				inPutPara = SetInputPara(inPutPara, "BusinessType", LB.getBusinessType());
				inPutPara = SetInputPara(inPutPara, "PayCurrentCorp",
						rs2.getDouble("PayCurrentCorp"), false);
				inPutPara = SetInputPara(inPutPara, "PayInte", rs2
						.getDouble("PayInte"));
				// The Actual* items are rounded to two decimals; the Pay* items are the schedule
				// values as read.
				inPutPara = SetInputPara(inPutPara, "ActualCurrentCorp",
						NumberTools.round(dActualCurrentCorp, 2), false);
				inPutPara = SetInputPara(inPutPara, "ActualInte", NumberTools.round(dActualInte, 2));
				inPutPara = SetInputPara(inPutPara, "PayDefaultCorp",
						rs2.getDouble("PayDefaultCorp"), false); 
				inPutPara = SetInputPara(inPutPara, "PayInnerInte", rs2
						.getDouble("PayInnerInte"), false);
				inPutPara = SetInputPara(inPutPara, "ActualDefaultCorp",
						NumberTools.round(dActualDefaultCorp, 2), false);
				inPutPara = SetInputPara(inPutPara, "ActualInnerInte", NumberTools.round(dActualInnerInte, 2));
				inPutPara = SetInputPara(inPutPara, "PayOverdueCorp", rs2
						.getDouble("PayOverdueCorp"), false);
				inPutPara = SetInputPara(inPutPara, "PayOutInte", rs2
						.getDouble("PayOutInte"), false);
				inPutPara = SetInputPara(inPutPara, "ActualOverdueCorp",
						NumberTools.round(dActualOverdueCorp, 2));
				inPutPara = SetInputPara(inPutPara, "ActualOutInte", NumberTools.round(dActualOutInte, 2));

				inPutPara = SetInputPara(inPutPara, "PayInnerInteFine", rs2
						.getDouble("PayInnerInteFine"), false);
				inPutPara = SetInputPara(inPutPara, "PayOutInteFine", rs2
						.getDouble("PayOutInteFine"), false);
				inPutPara = SetInputPara(inPutPara, "ActualInnerInteFine", NumberTools.round(dActualInnerInteFine,2));
				inPutPara = SetInputPara(inPutPara, "ActualOutInteFine", NumberTools.round(dActualOutInteFine,2));

				inPutPara = SetInputPara(inPutPara, "OrgID", LB.getOrgID(), false);
				inPutPara = SetInputPara(inPutPara, "GracePeriod", LB.getGracePeriod(), false);
				inPutPara = SetInputPara(inPutPara, "TransNo", transNo, false);
				inPutPara = SetInputPara(inPutPara, "BillNo", sBillNo,false);
				inPutPara = SetInputPara(inPutPara, "SerialNo", sSerialNo, false);
				// Type "22", AccountFlag "0" and ReturnChannel "30" are the same for every bill in
				// this run.
				inPutPara = SetInputPara(inPutPara, "BillType", "22", false);
				inPutPara = SetInputPara(inPutPara, "AccountFlag", "0",false);
				inPutPara = SetInputPara(inPutPara, "AccDate", accDate, false);
				inPutPara = SetInputPara(inPutPara, "DeductType", "B", false);
				inPutPara = SetInputPara(inPutPara, "ReturnChannel", "30",false);
				inPutPara = SetInputPara(inPutPara, "PutOutNo", sPutOutNo, false);
				inPutPara = SetInputPara(inPutPara, "STerm", rs2.getInt("STerm"), false);
				inPutPara = SetInputPara(inPutPara, "AheadNum", rs2.getInt("AheadNum"), false);

				inPutPara = SetInputPara(inPutPara, "PayDate", rs2.getString("PayDate"), false);
				inPutPara = SetInputPara(inPutPara, "Currency", LB.getCurrency(), false);
				inPutPara = SetInputPara(inPutPara, "DeductAccNo",  rs2.getString("DeductAccNo"), false);
				inPutPara = SetInputPara(inPutPara, "DeductAccNo1", rs2.getString("DeductAccNo1"), false);
				inPutPara = SetInputPara(inPutPara, "DeductAccNo2", rs2.getString("DeductAccNo2"), false);

				inPutPara = SetInputPara(inPutPara, "LoanBalance", LB.getNormalBalance()+ LB.getOverDueBalance(), false);
				inPutPara = SetInputPara(inPutPara, "OverDueInte", rs2.getDouble("OverDueInte"), false);

				inPutPara = SetInputPara(inPutPara, "BusinessSubType", LB.getBusinessSubType());	
				inPutPara = SetInputPara(inPutPara, "CustomerType", LB.getCustomerType());
				// BankFlag becomes "0" when the flag is null, empty or "PAB", and "1" when it is
				// "SDB". Any other non-empty flag leaves BankFlag unset in the map.
				if (!"".equals(LB.getBankFlag()) && LB.getBankFlag() != null && !"PAB".equals(LB.getBankFlag())) {
					if (LB.getBankFlag().equals("SDB")) {
						inPutPara = SetInputPara(inPutPara, "BankFlag", "1");
					}
				}else{
					inPutPara = SetInputPara(inPutPara, "BankFlag", "0");
				}

				// The three Calc calls see the true split by item before the map is rewritten.
				CalcLoanPay CT = new CalcLoanPay();
				CT.CalcBackBill(inPutPara, BB);
				CT.CalcLoanBackStatus(inPutPara, LBS);
				CT.CalcLoanBalance(inPutPara, LB);

				// This runs after CalcBackBill, CalcLoanBackStatus and CalcLoanBalance have read
				// the map, so the rewrite changes only what LedgerDeal receives. LedgerDeal gets
				// the principal amount, ActualInte set to its negative, and zeros for the fine and
				// other interest fields.
				inPutPara = SetInputPara(inPutPara,"ActualOverdueCorp",NumberTools.round(dActualOverdueCorp, 2));
				inPutPara = SetInputPara(inPutPara,"ActualInte",NumberTools.round(0.0-dActualOverdueCorp, 2));
				inPutPara = SetInputPara(inPutPara,"ActualInnerInteFine",0.0);
				inPutPara = SetInputPara(inPutPara,"ActualOutInteFine",0.0);
				inPutPara = SetInputPara(inPutPara,"ActualOutInte",0.0);
				inPutPara = SetInputPara(inPutPara,"ActualInnerInte",0.0);

				// LedgerDeal runs before InsertBackBill queues the bill.
				LedgerDeal(LD,LG,inPutPara,register("LoanBalance", LB).register("BackBill", BB));	
				BB.InsertBackBill();
				LBS.UpdateSql();
				billList.add(sBillNo);
			}
			rs2.close();
			// The loan balance update is queued once per loan, after all of its terms have gone
			// through CalcLoanBalance.
			LB.UpdateLoanBalance();

				// useAmt grows by the amount actually consumed. Example: 500 available with 80
				// left after the terms gives +420. The next day's query then sees PayAmt-useAmt
				// reduced by that amount.
				preLoanStatus.setDouble(1, rs.getDouble("PayAmt")-PayCorpInte);
				preLoanStatus.setString(2, rs.getString("LoanNo"));
				preLoanStatus.addBatch();

			rows ++;
			// Here rows counts loans, not bills. One loan can add several bills before the 500
			// threshold is checked.
			if(rows >= 500){	
				rows = 0;
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				preLoanStatus.executeBatch();
				BB2.batchUpdateInteFine(billList,conn);	
				conn.commit();
				billList.clear();
			}
		}
		// The final flush also executes the remaining useAmt updates.
		BB.executeBatch();
		LBS.executeBatch();
		LB.executeBatch();
		LD.executeBatch();
		LG.executeBatch();
		preLoanStatus.executeBatch();
		BB2.batchUpdateInteFine(billList,conn);	
		billList.clear();
		conn.commit();

		BB.close();
		BB2.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		rs.close();
		preloan.close();
		prepayLoan.close();
		prestatus.close();
		preLoanStatus.close();
		}catch(Exception e){
			// A failure rolls back the uncommitted chunk, including its useAmt increments.
			conn.rollback();
			throw e;
		}
	}


}
