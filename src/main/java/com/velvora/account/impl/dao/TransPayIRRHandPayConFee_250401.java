/*
 * Turns one source record at a time into posted loan bills. The source is an open or processed
 * Back_Bill row, a schedule row, a Deduct_Data row, a GJJ_CTOB row or a business_putout row. The
 * loan is loaded into LoanBalance and the amounts are copied into a fresh inputPara map through
 * SetInputPara, whose key names the Calc helpers and LedgerDeal look up. Every entity object must
 * have its Open* statement prepared before any Calc, Update or Insert call queues work into it,
 * and executeBatch then sends that work on the caller's connection. Most single-bill methods
 * finish with HandLedgerGeneral for the loan. check and checkBalance guard those methods against
 * posting the same bill twice, and each method creates and closes its own objects, so nothing is
 * shared between calls.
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
 * Posting routines for loan repayment, prepayment, fee collection, waiver, payoff and
 * disbursement. Each builds an inputPara map and lets a Calc* helper fill BackBill, LoanBackStatus
 * or LoanBalance. LedgerDeal then posts ledger entries from the registered objects. Only the batch
 * methods commit. The others leave the transaction to the caller's connection.
 */
public class TransPayIRRHandPayConFee_250401 extends TransProvider implements TransactionImpl{
	/**
	 * Dispatches to IRRHandPayConFee only. transDate and mainData are not passed on.
	 */
	public void execute(String transNo,String billNo,String transDate,String businessDate,ASValuePool mainData,Connection conn) throws Exception{
		//处理手工代收费交易
		IRRHandPayConFee(transNo,billNo,businessDate,conn);
	}

	/**
	 * Returns false when an unpaid row (PayOffFlag '0') of this term and prepayment number still
	 * has at least the given amount outstanding in every component and is due. A regular row
	 * (aheadnum 0) is due when its pay date is on or before the loan's calcdayintedate. A
	 * prepayment row is due when its AccDate is on or before the business date. Returns true when
	 * no such row exists, and callers throw on true.
	 */
	public boolean check(String putOutNO,int sterm,int aheadNum,double overduecorp,double inte,
			double innerinte,double outinte,double innerintefine,double outintefine,Connection conn) throws Exception{
		// Starts as true, meaning no due row was found. Only a matching row turns it false, so an
		// empty schedule or a wrong term also yields true and makes callers throw.
		boolean flag = true;
		// Each outstanding component is Pay minus Actual on the schedule row, and the bill's
		// actual amount must fit inside it. Example: PayInte 100 and ActualInte 40 leave 60, so a
		// bill interest of 50 matches and 70 does not. The doubles are appended through Java
		// string conversion, so 50 is written as 50.0. escapeSql doubles any single quote in the
		// loan number. The business date is read from SystemConfig on each call, and
		// calcdayintedate comes from the loan's own balance row.
		String sqlStr = " select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNO)+"' and Sterm="+sterm
				+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+overduecorp+" and PayInte-ActualInte>="+inte
				+" and PayInnerInte-ActualInnerInte>="+innerinte+" and PayOutInte-ActualOutInte>="+outinte
				+" and PayInnerInteFine-ActualInnerInteFine>="+innerintefine+" and PayOutInteFine-ActualOutInteFine>="+outintefine+" and PayOffFlag='0'"
				+ " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNO)+"' ) and aheadnum = 0) or "
				+ " (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		// Only existence is tested. One matching row is enough, however many rows share the term
		// and prepayment number.
		if(rs.next()){
			flag = false;
		}
		rs.close();
		st.close();
		return flag;
	}

	/**
	 * Returns "0" when the given amounts clear every outstanding component of the row exactly,
	 * otherwise "1". The SQL compares doubles to 0 exactly, so any rounding remainder gives "1".
	 */
	public String checkFinsh(String putOutNO,int sterm,int aheadNum,double overduecorp,double inte,
			double innerinte,double outinte,double innerintefine,double outintefine,double payAmount,Connection conn) throws Exception{
		// Starts as "1". It becomes "0" only when a row of the term and prepayment number has
		// exactly nothing outstanding once the given amounts are taken off.
		String flag = "1";
		// Each condition subtracts the given amount from Pay minus Actual and requires 0. Example:
		// PayInte 100, ActualInte 60 and inte 40 give 100-60-40=0. With inte 39.99 the result is
		// 0.01 and the row does not match. Unlike check, this query also compares payamount1, and
		// it does not filter on PayOffFlag or on due dates.
		String sqlStr = " select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNO)+"' and Sterm="+sterm
				+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+overduecorp+"=0 and PayInte-ActualInte-"+inte+"=0"
				+" and PayInnerInte-ActualInnerInte-"+innerinte+"=0 and PayOutInte-ActualOutInte-"+outinte+"=0"
				+" and PayInnerInteFine-ActualInnerInteFine-"+innerintefine+"=0 and PayOutInteFine-ActualOutInteFine-"+outintefine+"=0"
				+" and payamount1-ActualPayAmount1- "+payAmount+"=0";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		if(rs.next()){
			flag = "0";
		}
		rs.close();
		st.close();
		return flag;
	}
	
	//当期已有7003交易的代收费入账时返回"0"
	public String checkAGVFee(String putOutno,int sterm,int aheadnum,Connection conn) throws Exception{
		// Defaults to "1". HandirrPayAcc tests for this value before it fills the deferred fee
		// amounts.
		String flag = "1";
		// The inner query collects bill numbers of the loan that have a ledger detail with a
		// transaction id starting 7003 and a positive credit on either of the two fee subjects.
		// The outer query keeps only those bills of the same loan, term and prepayment number, so
		// a 7003 credit on another term does not count.
		String sqlStr=" select 1 from back_bill where billno in "+
						"(select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putOutno)+"' "+
						"and subjectno in ('600101010','600104003') and creditamt>0) "+
						"and putoutno='"+StringEscapeUtils.escapeSql(putOutno)+"'   and sterm="+sterm+" and aheadnum= "+aheadnum;
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		if(rs.next()){
			flag = "0";
		}
		rs.close();
		st.close();
		return flag;
	}
	
	/**
	 * Returns false when ledger_general holds at least money in debit plus credit balance for the
	 * subject. Returns true when the balance is lower or the loan has no row for the subject, and
	 * callers treat true as a duplicate posting.
	 */
	public boolean checkBalance(String putOutNO,String subjectNo,double money,Connection conn) throws Exception{
		// Starts true. A ledger_general row for the subject whose combined balance reaches money
		// turns it false.
		boolean flag = true;
		// Debit and credit balances are added before the comparison. Example: debit 0 and credit
		// 300 with money 300 matches, so the method returns false and the caller goes on. With
		// money 300.01 there is no match and the caller throws.
		String sqlStr = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNO)+"'" +
				" and (debitbalance+creditbalance)>="+money+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		if(rs.next()){
			flag = false;
		}
		rs.close();
		st.close();
		return flag;
	}

	/**
	 * Takes an open bill (BillStatus '0') and inserts a derived bill of type 03 with DeductType B.
	 * It splits the collected fee between fee interest and fee principal and updates the schedule
	 * and loan. If the bill is not open, nothing is posted and the statements are closed.
	 */
	@SuppressWarnings({ "unchecked" })
	public void HandirrPayAcc(String transNo,String billNo,String transDate,Connection conn) throws Exception {
		// Filled from transNo and billNo once the bill is found. With no open bill it stays empty.
		String serialNo = "";
		LedgerDetail AcctDetail=new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		
		LoanBalance loan=new LoanBalance();		
		BackBill bb=new BackBill();
		LoanBackStatus lbs=new LoanBackStatus();
		
		// All six statements are opened before any Calc or Update call, because those calls queue
		// work into them. bb gets only an insert statement, so the source bill row is not
		// rewritten and a second bill is added beside it.
		bb.OpenInsertBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		loan.OpenUpdateLoanBalance(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);
		
		// SetInputPara returns the map it was given, and every call reassigns it, so a later call
		// with the same key replaces the earlier value.
		HashMap inputPara= new HashMap();	
		// Besides the planned and actual amounts, batchserialno and transchannel are selected so
		// that the derived bill can carry the source bill's batch serial and channel.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
									+"ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
									+"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");			
		ps.setString(1,billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// The planned and actual amounts are copied under the same key names the Calc helpers
			// look up, so a renamed key would silently read as missing there.
			inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			inputPara=SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputPara=SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputPara=SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara=SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputPara=SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputPara=SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara=SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara=SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara=SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputPara=SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara=SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara=SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara=SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			inputPara=SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inputPara=SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inputPara=SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inputPara=SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inputPara=SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
			inputPara=SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
			inputPara=SetInputPara(inputPara,"batchserialno",rs.getString("batchserialno"));
			inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			// Loaded before the fee lookup, because the bank code read from loan below chooses the
			// cash-flow source and the deferred-fee branch.
			loan.SetLoanBalance(rs.getString("PutOutNo"),conn);
			
			// Reads the uncollected fee interest and principal of the same term and prepayment
			// number. When no row exists, both stay 0.
			PreparedStatement ps1 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			ps1.setInt(1,rs.getInt("STerm"));
			ps1.setString(2,rs.getString("PutOutNo"));
			ps1.setInt(3,rs.getInt("AheadNum"));
			ResultSet rs1 = ps1.executeQuery();

			// Both default to 0, so with no schedule row the fee split has nothing to take from
			// FeeInte and FeeCorp.
			double FeeInte = 0.0,FeeCorp = 0.0; 
			if(rs1.next()){
				FeeInte = rs1.getDouble("feeinte");
				FeeCorp = rs1.getDouble("feecorp");
				rs1.getDouble("cashflow");
			}
			rs1.close();
			ps1.close();
			//代收费未收足时，实收代收费先冲费用利息，再冲费用本金
			if (rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				// Example: ActualpayAmount1 100 with FeeInte 30 books 30 to fee interest and 70 to
				// fee principal. With ActualpayAmount1 20, all 20 goes to fee interest and fee
				// principal is 0. Fee principal takes the whole remainder and is not capped at
				// FeeCorp.
				double temFeein = rs.getDouble("ActualpayAmount1")-FeeInte;
				// temFeein is what the payment leaves once fee interest is covered. A positive
				// value means fee interest is fully paid and the rest goes to fee principal.
				if (temFeein > 0 ) {
					// When FeeInte is 0 or below, fee interest books 0 and fee principal still
					// takes ActualpayAmount1 minus FeeInte. With FeeInte 0 and a payment of 80,
					// fee principal is 80.
					if (FeeInte > 0) {
						// Pay* keys take the value rounded to 2 places, and Actual* keys take the
						// unrounded value.
						inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(FeeInte, 2));
						inputPara=SetInputPara(inputPara,"ActualPayfeeInte",FeeInte);
						inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(temFeein, 2));
						inputPara=SetInputPara(inputPara,"ActualFeeCorp",temFeein);
					}else{
						inputPara=SetInputPara(inputPara,"PayFeeInte",0);
						inputPara=SetInputPara(inputPara,"ActualPayfeeInte",0);
						inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(temFeein, 2));
						inputPara=SetInputPara(inputPara,"ActualFeeCorp",temFeein);
					}
				}else{
					// Reached when the payment is at most FeeInte. Example: a payment of 20 with
					// FeeInte 30 books 20 to fee interest and 0 to fee principal.
					inputPara=SetInputPara(inputPara,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"ActualFeeCorp",0);
				}
			}else{
				// The fee is fully collected on the bill, so the whole outstanding FeeInte and
				// FeeCorp from the schedule are booked, whatever amount was actually paid.
				inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(FeeInte, 2));
				inputPara=SetInputPara(inputPara,"ActualPayfeeInte",FeeInte);
				inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(FeeCorp, 2));
				inputPara=SetInputPara(inputPara,"ActualFeeCorp",FeeCorp);
			}
			// For the three listed bank codes, the cash flow is built from the dc-prefixed actual
			// fields. All other codes use the bill's own actual principal and interest.
			if ("RL20160427000001".equals(loan.getBankCodeNo())||"RL20160801000001".equals(loan.getBankCodeNo())||"RL20160509000001".equals(loan.getBankCodeNo())) {
				inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
			}else{
				inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
			}
			// PayFineAmt is the sum of the two actual fines in both branches, so every bank code
			// books the same value.
			if ("RL20160509000001".equals(loan.getBankCodeNo())||"RL20160801000001".equals(loan.getBankCodeNo())) {
				inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			// The inserted bill and its serial are both the transaction code followed by the
			// source bill number, so each source bill yields one derived number per transaction
			// code.
			serialNo = transNo+billNo;
			// The manager fee fields carry the unrounded actual fee amounts.
			inputPara = SetInputPara(inputPara,"ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp"));
			inputPara = SetInputPara(inputPara,"ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			// Prints the two unrounded actual fee amounts to standard output.
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			inputPara = SetInputPara(inputPara,"TransNo",transNo);
			// Unlike HandPayAcc, the BillNo key holds the derived number transNo plus billNo, not
			// the source bill number, so the inserted row gets that number.
			inputPara = SetInputPara(inputPara,"BillNo",transNo+billNo);
			inputPara = SetInputPara(inputPara,"SerialNo",serialNo);
			// The derived bill reuses the source bill's accounting date, due date and send date.
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","B");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType","03");
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			// The loan attributes copied here are the ones the Calc helpers and LedgerDeal read
			// from the map, not from the loan object.
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			// Defaults to 0. They are replaced only for the listed bank codes when no 7003 fee
			// credit exists for the term.
			inputPara = SetInputPara(inputPara,"MonyInte",0);
			inputPara = SetInputPara(inputPara,"PayMonyInte",0);
			inputPara = SetInputPara(inputPara,"ConFeeInte",0);

			inputPara=SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
			
			// The deferred fee amounts below are filled only when checkAGVFee finds no 7003 fee
			// credit for this term. Otherwise MonyInte, PayMonyInte and ConFeeInte stay 0.
			String feeFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			// Filters on term and loan only, not on aheadnum. If several rows match, the first one
			// returned is used.
			PreparedStatement ps2 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps2.setInt(1,rs.getInt("STerm"));
			ps2.setString(2,rs.getString("PutOutNo"));
			ResultSet rs2 = ps2.executeQuery();
			// All three default to 0 when the term has no schedule row.
			double FeeRemainDefer=0.0,MonyInte=0.0,ConFeeInte=0.0;
				if(rs2.next()){
					FeeRemainDefer=rs2.getDouble("feedeferredvalue");
					MonyInte=rs2.getDouble("feeinte");
					ConFeeInte=rs2.getDouble("confee");
				}
				rs2.close();
				ps2.close();
			
			String minPayDate = "";
			String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(transDate)+"' ";
			PreparedStatement ps5 = null;
			ps5 = conn.prepareStatement(sql);
			ps5.setString(1, rs.getString("PutOutNo"));
			ResultSet rs5 = ps5.executeQuery();
			if (rs5.next()){
				minPayDate = DataConvert.toString(rs5.getString("PayDate"));
			}
			rs5.close();
			ps5.close();
			if(minPayDate == ""){
				minPayDate = transDate;
			}
			// Only "1" from checkAGVFee, meaning no 7003 fee credit on the term, lets the deferred
			// amounts in.
			if("1".equals(feeFlag)){
				// The three groups of bank codes set the same three rounded values. Any bank code
				// outside them keeps the zeros set earlier.
				if (loan.getBankCodeNo().equals("RL20160427000001")
						||loan.getBankCodeNo().equals("RL20160509000001")
						||loan.getBankCodeNo().equals("RL20160801000001")
						||loan.getBankCodeNo().equals("RL20160418000001")
						||loan.getBankCodeNo().equals("RL20141128000002")
						||loan.getBankCodeNo().equals("RL20150105000002")
						||loan.getBankCodeNo().equals("RL20160413000004")
						||loan.getBankCodeNo().equals("RL20150331000005")
						||loan.getBankCodeNo().equals("RL20160602000001")
						||loan.getBankCodeNo().equals("RL20151021000002")
						||loan.getBankCodeNo().equals("RL20151127000001")) {
					inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(FeeRemainDefer,2));
					inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(MonyInte,2));
					inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(ConFeeInte,2));
				}else if (loan.getBankCodeNo().equals("RL20150629000003")
						||loan.getBankCodeNo().equals("RL20151110000001")
						||loan.getBankCodeNo().equals("RL20151214000001")){
					inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(FeeRemainDefer,2));
					inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(MonyInte,2));
					inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(ConFeeInte,2));
				}else if (loan.getBankCodeNo().equals("RL20151210000001")) {
					inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(FeeRemainDefer,2));
					inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(MonyInte,2));
					inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(ConFeeInte,2));
				}
			}
			
			// CalcBackBill reads the fee split, cash flow and deferred amounts from inputPara and
			// fills bb. CalcLoanIRRBackStatus then fills the schedule object from the same map.
			CalcLoanPay cLoanPay=new CalcLoanPay();
			cLoanPay.CalcBackBill(inputPara, bb);
			// Set after CalcBackBill so the batch serial read from the source bill is the one
			// kept.
			bb.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
			cLoanPay.CalcLoanIRRBackStatus(inputPara,lbs);
			// 更新台帐
			lbs.UpdateSql();
			bb.InsertBackBill();
			loan.UpdateLoanBalance();	
			/*ledger deal*/			  
			LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			
			// Batches run in this order: bill, schedule, loan, ledger detail, ledger general.
			bb.executeBatch();
			lbs.executeBatch();
			loan.executeBatch();  
			AcctDetail.executeBatch();
			AcctGen.executeBatch(); 
			bb.executeBatch();
			// Runs after all batches have been executed, so it works from the rows this posting
			// wrote.
			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		// The entity statements are closed whether or not an open bill was found.
		bb.close();
		lbs.close();
		loan.close();
		AcctDetail.close();
		AcctGen.close();

		if (rs!=null) rs.close();
		if (ps!=null) ps.close();		
		
	}


	
	/**
	 * Manual repayment against an open bill. The bill is updated in place, and the duplicate check
	 * runs before anything is queued.
	 */
	@SuppressWarnings({ "unchecked" })
	public void HandPayAcc(String transNo,String billNo,String transDate,Connection conn) throws Exception {
		// Set to transNo plus billNo once the bill passes the duplicate check.
		String serialNo = "";

		LedgerDetail AcctDetail=new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		
		LoanBalance loan=new LoanBalance();		
		BackBill bb=new BackBill();
		LoanBackStatus lbs=new LoanBackStatus();
		
		// Only an update statement is opened for the bill, so CalcBackBill's values are written
		// back to the source row and no new bill is added.
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		loan.OpenUpdateLoanBalance(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);
		
		HashMap inputPara= new HashMap();	
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
									+"ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
									+"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");			
		ps.setString(1,billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// check returns true when no due, unpaid schedule row can still absorb every actual
			// amount on the bill. A second posting of the same bill produces exactly that state.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			
			// The BillNo key keeps the source bill number, unlike HandirrPayAcc, and SerialNo puts
			// the transaction code in front of it.
			serialNo = transNo+billNo;
			inputPara = SetInputPara(inputPara,"TransNo",transNo);
			inputPara = SetInputPara(inputPara,"BillNo",billNo);
			inputPara = SetInputPara(inputPara,"SerialNo",serialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			// DeductType S is used by this and the other manual single-bill methods. The
			// derived-bill and batch paths set B.
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

			// The loan is loaded only after the duplicate check, so a rejected bill never reads
			// the balance.
			loan.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			inputPara=SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputPara=SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputPara=SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara=SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputPara=SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputPara=SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara=SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara=SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara=SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
			inputPara=SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara=SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara=SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara=SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			inputPara=SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inputPara=SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inputPara=SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inputPara=SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inputPara=SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
			inputPara=SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
			
			inputPara=SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));

			// For 2701, PaySum is the total principal plus interest due on the loan's type 11
			// bills. nvl makes it 0 when there are none.
			if(transNo.equals("2701")){
				// Stays 0 unless the sum query returns a row.
				double sumVal = 0.0D;
				PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps1.setString(1, loan.getPutOutNo());
				ResultSet rs1 = ps1.executeQuery();
				if(rs1.next()){
					sumVal = rs1.getDouble("paySum");
				}
				rs1.close();
				inputPara = SetInputPara(inputPara,"PaySum",sumVal);
			}
			
			// CalcBackBill fills bb and CalcLoanBackStatus fills lbs from the same map.
			// CalcLoanBalanceLoanStatus waits until the schedule batch has been executed.
			CalcLoanPay cLoanPay=new CalcLoanPay();
			cLoanPay.CalcBackBill(inputPara, bb);
			cLoanPay.CalcLoanBackStatus(inputPara,lbs);
			// The schedule batch is executed before CalcLoanBalanceLoanStatus runs on the same
			// connection, so anything it reads through conn already includes this repayment.
			lbs.UpdateSql();
			lbs.executeBatch();
			cLoanPay.CalcLoanBalanceLoanStatus(inputPara,loan,conn);
		
			// 更新台帐
			bb.UpdateBackBill();
			loan.UpdateLoanBalance();
			
			/*ledger deal*/			  
			LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			
			// lbs is not executed again here, because its batch already ran before the loan status
			// step.
			bb.executeBatch();
			loan.executeBatch();  
			AcctDetail.executeBatch();
			AcctGen.executeBatch(); 
			
			// For 2401 and 2001, CalcLoanPay2 runs only after the bill, loan and ledger batches
			// have been executed.
			if(transNo.equals("2401")||transNo.equals("2001")){
			CalcLoanPay2 loan1 = new CalcLoanPay2();
			loan1.LoanBackStatus(inputPara, conn);
			}
			// HandLedgerGeneral runs last, after any CalcLoanPay2 step, and receives only the loan
			// number.
			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
		}
		bb.close();
		lbs.close();
		loan.close();
		AcctDetail.close();
		AcctGen.close();

		if (rs!=null) rs.close();
		if (ps!=null) ps.close();		
	}

	/**
	 * Builds an early payoff bill of type 08. Current-period fees are prorated by days, the
	 * outstanding fee and receivable balances are written to business_putout, and the bill is
	 * posted through CalcAheadPay and LedgerDeal.
	 */
	@SuppressWarnings({ "unchecked" })
	public void AutoPayOff(String transNo,String billNo,String putOutno,String transDate,Connection conn) throws Exception {	
		LedgerDetail AcctDetail=new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		LoanBalance loan=new LoanBalance();		
		BackBill bb=new BackBill();

		// No schedule object is opened. This path inserts a type 08 bill and posts ledgers without
		// writing loanback_status.
		loan.OpenUpdateLoanBalance(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);	
		bb.OpenInsertBackBill(conn);

		HashMap inputPara= new HashMap();
		
		String OccurDate="";//最大提息日
		// Keeps the original transaction date, because transDate may be moved back to the day
		// after the last accrual below. AccDate, SendDate and the CorpInte query use TodayTime,
		// not the moved date.
		String TodayTime=transDate;
		// max() always returns one row. With no 700101 detail for the loan, the date is null.
		PreparedStatement maxoccurdate = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		maxoccurdate.setString(1, putOutno);
		ResultSet occurrs = maxoccurdate.executeQuery();
		if(occurrs.next()){
			OccurDate=occurrs.getString("occurdate");
		}
		occurrs.close();
		maxoccurdate.close();
		// OccurDate becomes the day after the latest 700101 accrual. It replaces transDate only
		// when the stop-accrual limit below is exceeded.
		OccurDate=DateTools.getRelativeDate(OccurDate,"D",1);
		
		String minPayDate = "";
		// Earliest unpaid due date on or before transDate. The date is escaped and concatenated
		// into the SQL, while the loan number is bound.
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(transDate)+"' ";
		PreparedStatement ps2 = null;
		ps2 = conn.prepareStatement(sql);
		ps2.setString(1, putOutno);
		ResultSet rs2 = ps2.executeQuery();
		if (rs2.next()){
			minPayDate = DataConvert.toString(rs2.getString("PayDate"));
		}
		rs2.close();
		ps2.close();
		if(minPayDate == ""){
			minPayDate = transDate;
		}
		// Days from the earliest unpaid due date, on or before transDate, up to transDate.
		// Compared below with the loan's stop-accrual day limit.
		int releDays = DateTools.getDays(minPayDate, transDate);
		
		// Loaded before the limit test, because getNotCalInte takes the loan's bank code. Example:
		// an earliest unpaid date 95 days before transDate against a limit of 90 moves transDate
		// to OccurDate. At 90 days or fewer it stays.
		loan.SetLoanBalance(putOutno, conn);
		//超过停息天数时，按最大提息日的次日计算
		if (releDays > new GetLedgerDetailList().getNotCalInte(loan.getBankCodeNo(), conn))
		{
			// From here on, every query and proration in this method uses the day after the last
			// 700101 accrual in place of the transaction date.
			transDate= OccurDate;
		}
		
		// Neither is read from the database, so the bill carries term 0 and prepayment number 0.
		int STerm=0, Aheadnum=0;
		double FeeRemainDefer = 0.0 ,FeeInte = 0.0,FeeCorp=0.0,confee=0.0;
		String pulistdate = "",FeeFinishDate ="";
		// Selects the term after the last one due before transDate, which is the current period.
		// There is no nvl, so a loan with no term due before transDate matches no row and the
		// three fee amounts stay 0.
		PreparedStatement ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1,putOutno);
		ps.setString(2, transDate);
		ps.setString(3,putOutno);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			rs.getInt("putoutday");				
			FeeRemainDefer=rs.getDouble("feedeferredvalue");
			FeeInte=rs.getDouble("feeinte");
			FeeCorp=rs.getDouble("FeeCorp");
			FeeFinishDate=rs.getString("paydate");
		}		
		rs.close();
		ps.close();
		//置为0，不再计提
		if(FeeFinishDate.equals(transDate) && releDays == 80){
			// Reached only when the current period's pay date equals transDate and releDays is
			// exactly 80. At 79 or 81 days the three fees are kept.
			FeeRemainDefer=0.0;
			FeeInte=0.0;
			FeeCorp=0.0;
		}
		// The previous term's pay date is the start of the proration period, and its confeeremain
		// is carried as ConFeeInte.
		PreparedStatement ps001 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps001.setString(1,putOutno);
		ps001.setString(2, transDate);
		ps001.setString(3,putOutno);
		ResultSet rs1 = ps001.executeQuery();
		if(rs1.next()){
			pulistdate = rs1.getString("paydate");
			confee = rs1.getDouble("confeeremain");			
		}	
		rs1.close();
		ps001.close();

		// These amounts default to 0 when business_putout has no row for billNo.
		double PayStock= 0.0;
		double OverDueBalance = 0.0,PayInnerInte = 0.0,allprepayAmount = 0.0,Limitsum = 0.0,PayOutFine = 0.0,PayInteFine = 0.0;
		// Read by serialno equal to billNo. TolAMT is overdue balance plus inner interest plus
		// both fines, and it is used only for TransModle "1".
		PreparedStatement ps02 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");			
		ps02.setString(1,billNo);
		ResultSet rs02 = ps02.executeQuery();
		if(rs02.next()){
			// allprepayAmount takes the computed TolAMT column, not PayAmount1.
			OverDueBalance = rs02.getDouble("OverDueBalance");
			PayInnerInte = rs02.getDouble("PayInnerInte");
			PayStock = rs02.getDouble("holdbalance");
			rs02.getDouble("PayAmount1");
			rs02.getDouble("PayInnerInteFine");
			allprepayAmount = rs02.getDouble("TolAMT");	
			Limitsum = rs02.getDouble("Limitsum");
			PayOutFine = rs02.getDouble("PayOutFine");
			PayInteFine = rs02.getDouble("PayInteFine");
		}
		rs02.close();
		ps02.close();
		
        //查询已发生未收的核准代收费
        double PayFeeCorp = 0;
        double PayFeeInte = 0;
        // Covers every term due by transDate. SQL sum gives null on no rows, and getDouble turns
        // that into 0.
        PreparedStatement ps12 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
        ps12.setString(1,transDate);
        ps12.setString(2,putOutno);
        ResultSet rs12 = ps12.executeQuery();
        if(rs12.next()){
            PayFeeCorp=rs12.getDouble("corp");
            PayFeeInte=rs12.getDouble("Inte");
        }
        rs12.close();
        ps12.close();
        
        // Proration base: the days from the previous term's pay date to transDate. Each monthly
        // fee is divided by 30 and multiplied by this count.
        int releDays1 = DateTools.getDays(pulistdate, transDate);
                      
     // A fresh bill number is drawn from Back_Bill. BillNo is that number, and SerialNo puts
     // transNo in front of it.
     String serialno=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
     String serialNo = transNo+serialno;
     inputPara = SetInputPara(inputPara,"TransNo",transNo);
	 inputPara = SetInputPara(inputPara,"BillNo",serialno);
	 inputPara = SetInputPara(inputPara,"SerialNo",serialNo);
	 inputPara = SetInputPara(inputPara,"AccDate",TodayTime);
	 inputPara = SetInputPara(inputPara,"DeductType","S");
	 inputPara = SetInputPara(inputPara,"PutOutNo",putOutno);
	 inputPara = SetInputPara(inputPara,"STerm",STerm);
	 inputPara = SetInputPara(inputPara,"AheadNum",Aheadnum);
	 inputPara = SetInputPara(inputPara,"BillType","08");
	 // PayDate is the previous term's pay date. It stays empty when no term fell due before
	 // transDate.
	 inputPara = SetInputPara(inputPara,"PayDate",pulistdate);
	 // SendDate joins TodayTime with characters 11 to 18 of getTodayNow, which is the time part of
	 // a 19-character date-time string.
	 inputPara = SetInputPara(inputPara,"SendDate",TodayTime+" "+StringFunction.getTodayNow().substring(11,19));
	 inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
	 inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
	 inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
	 inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
	 inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
	 inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
	 inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
	 inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
	 //按天数折算当期费用
	 inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(FeeRemainDefer/30*releDays1,2));
	 inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(FeeInte/30*releDays1,2));
	 inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confee,2));
	 
	 // Both stay 0 when the loan has no ledger_general balances.
	 double PayDeferFee = 0.0D;
	 double Exp = 0.0D;
	 // Once the map is non-empty, both subjects must be present. doubleValue() on a missing key
	 // throws NullPointerException.
	 HashMap sourceMap= LedgerGeneral.getBalance(loan.getPutOutNo(),conn);
	 if(sourceMap.size()>0){
		 PayDeferFee = NumberTools.toDouble(((Double)sourceMap.get("240101002")).doubleValue());
		 Exp = NumberTools.toDouble(((Double)sourceMap.get("112201009")).doubleValue());
	 }
	 // Sums outstanding overdue principal and all three interests over terms due by TodayTime, the
	 // date before any move.
	 double CorpInte = 0.0D;
	 PreparedStatement ps_CorpInte = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte," +
	 		"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
	 ps_CorpInte.setString(1, putOutno);
	 ps_CorpInte.setString(2, TodayTime);
	 ResultSet rs_CorpInte = ps_CorpInte.executeQuery();
	 if(rs_CorpInte.next()){
		 CorpInte = rs_CorpInte.getDouble("CorpInte");
		 rs_CorpInte.getDouble("FeeCorp");
	 }
	 ps_CorpInte.close();
	 rs_CorpInte.close();
	 double PayOutAmt=0.0;
	 // For modes 3 and 4, CorpInte is recomputed from the dc-prefixed fields over all terms,
	 // without a date limit. PayOutAmt is the outstanding dc fines.
	 if ("3".equals(loan.getTransModle()) || "4".equals(loan.getTransModle())) {
		 PreparedStatement ps_CorpInte2 = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
	 		"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt"+
	 		"    from loanback_status ls where ls.putoutno=? ");
	 		ps_CorpInte2.setString(1, putOutno);
	 		ResultSet rs_CorpInte2 = ps_CorpInte2.executeQuery();
	 			 		
	 		if(rs_CorpInte2.next()){
	 			CorpInte = rs_CorpInte2.getDouble("CorpInte");
 				rs_CorpInte2.getDouble("CorpSum");
	 			rs_CorpInte2.getDouble("FeeCorp");	
	 			PayOutAmt = rs_CorpInte2.getDouble("PayOutAmt");
	 		}
	 		ps_CorpInte2.close();
	 		rs_CorpInte2.close();
	 }
	 double PayDaiCorpInteAmt = 0.0;
	 // Modes 2, 3 and 4 carry CorpInte as PayDaiCorpInteAmt. Mode 1 uses allprepayAmount as
	 // PayDaiAmt instead.
	 if ("2".equals(loan.getTransModle()) || "3".equals(loan.getTransModle()) || "4".equals(loan.getTransModle())) {
		 PayDaiCorpInteAmt = CorpInte;
	 }
	 // Deferred fee balance from subject 240101002, less the part prorated into this period.
	 // Example: a balance of 500 with a prorated 120 gives 380.00.
	 inputPara = SetInputPara(inputPara,"PayDeferFee",NumberTools.round(PayDeferFee-FeeRemainDefer/30*releDays1,2));
	 // PayDaiAmt and PayAmt both carry this value, so the two keys are equal for every mode.
	 double PayDaiAmt = 0.0;
	 if ("1".equals(loan.getTransModle())) {
	 	PayDaiAmt = allprepayAmount;
	 }
	 inputPara = SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
	 inputPara = SetInputPara(inputPara,"PayAmt",NumberTools.round(PayDaiAmt,2));
	 // Example: Exp 1000, uncollected fee principal 200 and FeeCorp 150 over 12 days (150/30*12 =
	 // 60) gives 740.00.
	 inputPara = SetInputPara(inputPara,"PayCorpAmt",NumberTools.round((Exp-PayFeeCorp-FeeCorp/30*releDays1),2));
	 // Same value as PayDeferFee, stored under a second key.
	 inputPara = SetInputPara(inputPara,"PayDeferFeeAmt",NumberTools.round((PayDeferFee-FeeRemainDefer/30*releDays1),2));
	 
	 // diff is inner interest less holdbalance. Example: PayInnerInte 50 and holdbalance 20 give
	 // 30, which is added into the totals for modes other than 3 and 4.
	 double diff = PayInnerInte - PayStock;
	 // Same expression as PayCorpAmt, stored under a second key.
	 inputPara = SetInputPara(inputPara,"PayCorpFeeAmt",NumberTools.round(Exp-PayFeeCorp-FeeCorp/30*releDays1,2));
	 inputPara = SetInputPara(inputPara,"PayDaiCorpInteAmt",NumberTools.round(PayDaiCorpInteAmt,2));
	 
	 double PayDaiChangAmt;
	 // Modes other than 3 and 4 start from Limitsum plus diff. Modes 3 and 4 start from overdue
	 // balance, inner interest and dc fines. PayAcountAmt differs from PayDaiChangAmt only by
	 // PayDaiCorpInteAmt.
	 if (!"3".equals(loan.getTransModle()) && !"4".equals(loan.getTransModle())) {
		 // Example: Limitsum 1000, diff 30, PayDaiCorpInteAmt 200 and fines of 5 and 10 give
		 // 1245.00. PayAcountAmt leaves out the 200 and gives 1045.00.
		 PayDaiChangAmt = NumberTools.round(Limitsum+diff+PayDaiCorpInteAmt+PayOutFine+PayInteFine,2);
		 inputPara = SetInputPara(inputPara,"PayDaiChangAmt",PayDaiChangAmt);
		 inputPara = SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(Limitsum+diff+PayOutFine+PayInteFine,2));
	 }else{
		 // Not rounded, unlike the other branch. Example: overdue 400, inner interest 50, dc fines
		 // 20 and fines 5 and 10 give 485.
		 PayDaiChangAmt = OverDueBalance+PayInnerInte+PayOutAmt+PayOutFine+PayInteFine;
		 inputPara = SetInputPara(inputPara,"PayDaiChangAmt",PayDaiChangAmt);
		 // For modes 3 and 4, PayDaiCorpInteAmt is the CorpInte from the dc query, so PayAcountAmt
		 // is the total less dc principal, dc interest and dc fines.
		 inputPara = SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(OverDueBalance+PayInnerInte+PayOutAmt+PayOutFine+PayInteFine-PayDaiCorpInteAmt,2));
	 }
	 // Limitsum, diff and PayDaiCorpInteAmt are added and then subtracted again, so the value
	 // reduces to Exp - FeeCorp/30*releDays1 - PayDeferFee - FeeRemainDefer/30*releDays1. It is
	 // stored unrounded.
	 inputPara = SetInputPara(inputPara,"PayLossAmt",Limitsum+diff+Exp-FeeCorp/30*releDays1+PayDaiCorpInteAmt-PayDeferFee-FeeRemainDefer/30*releDays1-(Limitsum+diff+PayDaiCorpInteAmt));		
	 
	// Stores the uncollected fees plus the prorated current-period fees on business_putout.
	// IrrRepayLoan reads these back as payfeeinte and payfeecorp and allocates repayments against
	// them.
	PreparedStatement psUp = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");			
	// Example: uncollected fee interest 40 plus FeeInte 90 prorated over 10 days (30) stores 70.
	// Both values are written unrounded, and the statement runs at once rather than in a batch.
	psUp.setDouble(1, PayFeeInte+FeeInte/30*releDays1);
	psUp.setDouble(2, PayFeeCorp+FeeCorp/30*releDays1);
	psUp.setString(3, billNo);	
	psUp.executeUpdate();
	psUp.close();							     
	
	 // CalcAheadPay builds the bill from the map. The insert is queued before LedgerDeal, so the
	 // registered bb already holds the computed fields.
	 CalcAheadPay cLoanPay=new CalcAheadPay();
	 cLoanPay.CalcBackBill(inputPara, bb);
	 bb.InsertBackBill();

	 LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
	 // Ledger detail and general run before the bill batch here, the reverse of the bill-first
	 // order in the repayment methods.
	 AcctDetail.executeBatch();
	 AcctGen.executeBatch();
	 bb.executeBatch();
	
	loan.close();
	AcctDetail.close();
	AcctGen.close();
	bb.close();
	}
	
	/**
	 * Allocates a repayment across fee interest, fee principal, both fines and payForSum, and
	 * records the rest as PayDaiAmt. It then posts a type 07 bill and lowers the fee totals on
	 * business_putout.
	 */
	@SuppressWarnings({ "unchecked" })
	public void IrrRepayLoan(String transNo,String putOutNo,double payAmount,double payForSum,
			                  double outInteFine,double innerInteFine,LoanBalance loan,String transDate,String businessDate,Connection conn) throws Exception {
		// All three stay 0 when business_putout has no row, so the whole payment then falls
		// through to the fines, payForSum and PayDaiAmt.
		double feecorp=0,feeinte=0,PayDaiAmt=0;
		
		LedgerDetail AcctDetail=new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		BackBill bb=new BackBill();
		
		// The caller supplies loan already loaded. This method opens its update statement and also
		// closes it at the end.
		loan.OpenUpdateLoanBalance(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);	
		bb.OpenInsertBackBill(conn);
		
		HashMap inputPara= new HashMap();	
		// Reads the fee totals AutoPayOff stored, rounded to 2 places.
		PreparedStatement ps02 = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");			
		// The row is looked up with putOutNo as serialno. AutoPayOff writes the totals under its
		// billNo argument, so the two calls must use the same key value.
		ps02.setString(1,putOutNo);
		ResultSet rs02 = ps02.executeQuery();
		if(rs02.next()){
			feeinte = NumberTools.round(rs02.getDouble("payfeeinte"),2);
			feecorp = NumberTools.round(rs02.getDouble("payfeecorp"),2);
		}
		rs02.close();
		ps02.close();

			// A new bill number is drawn, so the bill is always inserted, never updated.
			String billno=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String serialNo = transNo+billno;
			inputPara = SetInputPara(inputPara,"TransNo",transNo);
			inputPara = SetInputPara(inputPara,"BillNo",billno);
			inputPara = SetInputPara(inputPara,"SerialNo",serialNo);
			inputPara = SetInputPara(inputPara,"AccDate",transDate);
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",putOutNo);
			// STerm comes from the loan object the caller supplied. AheadNum is passed as the
			// string "0".
			inputPara = SetInputPara(inputPara,"STerm",loan.getSTerm());
			inputPara = SetInputPara(inputPara,"AheadNum","0");
			inputPara = SetInputPara(inputPara,"BillType","07");
			inputPara = SetInputPara(inputPara,"PayDate",transDate);
			inputPara = SetInputPara(inputPara,"SendDate",transDate+" "+StringFunction.getTodayNow().substring(11,19));
			
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			//还款金额依次冲抵费用利息、费用本金、复利、罚息、代偿款，剩余部分记为垫付
			double remain,feeInteAmt,feeCorpAmt,outFineAmt,innerFineAmt,forSumAmt;
			// Worked example where every item fits. payAmount 500, feeinte 100, feecorp 200,
			// outInteFine 30, innerInteFine 20, payForSum 100. The remainder runs 400, 200, 170,
			// 150, 50, and the last 50 becomes PayDaiAmt.
			if (payAmount > feeinte) {
				remain = payAmount - feeinte;
				feeInteAmt = feeinte;
			}else {
				// Also reached when payAmount equals feeinte, because the test is strictly
				// greater. remain is then 0 and nothing reaches fee principal. Every later step
				// follows the same rule.
				feeInteAmt = payAmount;
				remain = 0.0;
			}
			// When remain is smaller than feecorp, fee principal takes only what is left and every
			// later item gets 0.
			if (remain > feecorp) {
				remain = remain - feecorp;
				feeCorpAmt = feecorp;
			}else {
				feeCorpAmt = remain;
				remain = 0.0;
			}
			// Out fine is taken before inner fine. With remain 25, outInteFine 30 and
			// innerInteFine 20, the out fine gets 25 and the inner fine gets 0.
			if (remain > outInteFine) {
				remain = remain - outInteFine;
				outFineAmt = outInteFine;
			}else {
				outFineAmt = remain;
				remain = 0.0;
			}
			if (remain > innerInteFine) {
				remain = remain - innerInteFine;
				innerFineAmt = innerInteFine;
			}else {
				innerFineAmt = remain;
				remain = 0.0;
			}
			// payForSum is the last capped item. Anything above it is not booked to any of the
			// items above and becomes PayDaiAmt.
			if (remain > payForSum) {
				remain = remain - payForSum;
				forSumAmt = payForSum;
			}else {
				forSumAmt = remain;
				remain = 0.0;
			}
			// PayDaiAmt is set only by a positive remainder. Otherwise it keeps its initial 0.
			if (remain > 0.0) {
				PayDaiAmt = remain;
			}

			// The fee and payForSum amounts go into the map rounded to 2 places. The two fine
			// amounts go in unrounded.
			inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(feeCorpAmt,2));
			inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(feeInteAmt,2));
			inputPara = SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
			inputPara = SetInputPara(inputPara,"PayForSum",NumberTools.round(forSumAmt,2));
			inputPara = SetInputPara(inputPara,"ActualOutinteFine",outFineAmt);
			inputPara = SetInputPara(inputPara,"ActuaLinnerInteFine",innerFineAmt);
			  
			// Reduces the stored fee totals by what this repayment allocated. The next repayment
			// then reads only the part still unpaid at the top of this method.
			PreparedStatement psUpdate = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
			// The unrounded allocated amounts are subtracted, while the read at the top rounds
			// what it gets.
			psUpdate.setDouble(1, feeInteAmt);
			psUpdate.setDouble(2, feeCorpAmt);
			psUpdate.setString(3, putOutNo);
			psUpdate.executeUpdate();
			psUpdate.close();
		
			 // CalcAheadPay builds the type 07 bill. It is queued after the business_putout update
			 // has already been executed.
			 CalcAheadPay cLoanPay=new CalcAheadPay();
			 cLoanPay.CalcBackBill(inputPara, bb);
			 bb.InsertBackBill();
			 /*ledger deal*/
			 LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			 AcctDetail.executeBatch();
			 AcctGen.executeBatch();
			 bb.executeBatch();
		
		// Closing loan here releases the update statement this method opened on the caller's
		// object.
		loan.close();
		AcctDetail.close();
		AcctGen.close();
		bb.close();
	}
	

	/**
	 * 发放账务处理
	 */
	@SuppressWarnings({ "unchecked" })
	public void AutoIrrPutOut(String TransNo,String PutOutNo,String BusinessDate,Connection conn) throws Exception {
		// Any exception rolls back the whole connection before rethrowing, which undoes all
		// uncommitted work on conn, not only this disbursement.
		try {
		DateTools.getStringDate(BusinessDate);
		// A new bill number is drawn before anything is opened, and SerialNo puts TransNo in front
		// of it.
		String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String SerialNo = TransNo+BillNo;
		LedgerDetail AcctDetail=new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		BackBill bb=new BackBill();
		LoanBalance loan=new LoanBalance();
		
		bb.OpenInsertBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);
		// The loan is loaded before the fee list is built, because createAcctFeeInfoList takes the
		// loan's number.
		loan.SetLoanBalance(PutOutNo,conn);
		double acctFeeAmt = loan.getFeeTolValue();        //核准代收费
		AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
		// The fee list must be set on loan before getFeeAmtByFeeCode and getFeeAmtByType are
		// called, since both read their amounts from loan.
		loan.setFeeList(acctFeeInfo.createAcctFeeInfoList(loan.getPutOutNo(), "Loan",conn));    
		// Fee code 002 becomes the loan's PayAmount1, and fee type 01 is the account opening fee
		// passed as FeeAmt.
		loan.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loan, "002"));
		double FeeAmt = AcctFeeInfo.getFeeAmtByType(loan, "01");
		// Typed as String to AttributeField, the map type insertBackBillDC declares.
		HashMap inputPara= new HashMap<String,AttributeField>();			
		inputPara = SetInputPara(inputPara,"PayFeeAmt",NumberTools.round(acctFeeAmt,2));       //核准代收费
		inputPara = SetInputPara(inputPara,"FeeAmt",FeeAmt);
		inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
		inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
		inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
    	inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	    inputPara = SetInputPara(inputPara,"BillType","01");//账单类型为发放						
		inputPara = SetInputPara(inputPara,"AccDate",BusinessDate);
		inputPara = SetInputPara(inputPara,"PayDate",BusinessDate);
		inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
		inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
		inputPara = SetInputPara(inputPara,"BillNo",BillNo);
		inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
		inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
		// AccountFee carries the unrounded fee total, while PayFeeAmt holds it rounded to 2
		// places.
		inputPara = SetInputPara(inputPara,"AccountFee",acctFeeAmt);
		inputPara = SetInputPara(inputPara,"FeeAmt",FeeAmt);
		inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
		inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
		LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
		AcctDetail.executeBatch();  
		AcctGen.executeBatch(); 
	      
	    // The disbursement bill is written after the ledger batches have run. insertBackBillDC
	    // executes and closes bb itself.
	    insertBackBillDC(loan,bb,BusinessDate,BillNo,inputPara);
 	   
	    // bb is not closed here, because insertBackBillDC already closed it.
	    loan.close();
		AcctDetail.close();
		AcctGen.close();
		acctFeeInfo.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Inserts a type 01 disbursement bill with status "1" for term 0. All interest and fine fields
	 * are 0, and the fee amounts come from PayFeeAmt and FeeAmt in inputPara. bb is executed and
	 * closed here and cannot be used afterward.
	 */
	public void insertBackBillDC(LoanBalance loan,BackBill bb,String transDate,String billno,HashMap<String,AttributeField> inputPara) throws Exception{
		// Every field is set directly on bb rather than through a Calc helper.
		bb.setPutOutNo(loan.getPutOutNo());            //借据号
		bb.setBillNo(billno);
		bb.setCurrency(loan.getCurrency());
		bb.setBillType("01");                          //账单类型
		// Disbursement bills carry term 0, prepayment number 0 and Term 0.
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		bb.setPayDate(transDate);
		bb.setAccDate(transDate);					    //会计日期 
		bb.setPayInte(0);							//应收利息
		bb.setActualInte(0); 			//实收利息
	 	bb.setPayInnerInte(0);						//应收内部利息
		bb.setActualInnerInte(0); 		//实收内部利息
	 	bb.setPayOutInte(0);						//应收外部利息
		bb.setActualOverdueCorp(0);	//实收逾期本金
	 	bb.setActualOutInte(0); 		//实收外部利息
	 	bb.setPayInnerInteFine(0);				//应收罚息
	 	bb.setPayOutInteFine(0);						//应收复利
	 	bb.setActualInnerInteFine(0);			//实收罚息
	 	bb.setActualOutInteFine(0);	
		bb.setBillStatus("1");                 //账单状态
		// Amounts are read back from the map built by AutoIrrPutOut. PayFeeAmt is the total
		// rounded to 2 places.
		bb.setAccountFee(getDoubleInputPara(inputPara,"PayFeeAmt"));              //核准代收费
		bb.setAccountOpenFee(getDoubleInputPara(inputPara,"FeeAmt"));                 //开户费
		// SendDate is the current time, not the SendDate key in inputPara.
		bb.setSendDate(StringFunction.getTodayNow());
		bb.InsertBackBill();
	   	bb.executeBatch();
	   	bb.close();
	}

	/**
	 * Prepayment for a type 21 bill. It inserts a new type 06 bill with prorated fees, and the
	 * schedule is not rebuilt.
	 */
	@SuppressWarnings({ "unchecked" })
	public void HandIRRAheadPayAcc(String TransNo, String BillNo, String BusinessDate, Connection conn) throws Exception {
		String SerialNo = "";
		// All three default to 0 when no current-period schedule row is found.
		double FeeRemainDefer=0.0,FeeInte=0.0,payAmount1=0.0;
		LedgerDetail AcctDetail = new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();

		LoanBalance loan = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();

		// Statements are opened before the source bill is read, so they are opened and closed even
		// when the bill does not qualify.
		bb.OpenUpdateBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lbs.OpenDeleteLoanBackStatus(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);

		HashMap inputPara = new HashMap();
		String putOutNo = "",AcctTransSchannel="";
		String sql = null;
		ResultSet rs = null;
		// The first read takes the loan number, accounting date and channel from the type 21 bill
		// without checking its status.
		sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
				+ "  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		Statement st = conn.createStatement();
		rs = st.executeQuery(sql);
		if (rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			// The BusinessDate parameter is replaced by the prepayment bill's AccDate. The queries
			// below run against the bill's date.
			BusinessDate = rs.getString("AccDate");
			AcctTransSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();

		String feePayDate="";
		// The loan must be loaded before the fee branch below, which tests its STerm.
		loan.SetLoanBalance(putOutNo, conn);
		// nvl(max,0)+1 makes the first term the current period when nothing has fallen due before
		// BusinessDate.
		PreparedStatement ps1 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		ps1.setString(1, putOutNo);
		ps1.setString(2,putOutNo);
		ps1.setString(3,BusinessDate);
		ResultSet rs1 = ps1.executeQuery();
		if(rs1.next()){
			rs1.getInt("putoutday");				
			FeeRemainDefer=rs1.getDouble("feedeferredvalue");
			FeeInte=rs1.getDouble("feeinte");
			payAmount1 = rs1.getDouble("payamount1");
		}		
		rs1.close();
		ps1.close();
		// Both stay 0 if the branch below finds neither a previous term nor fees.
		double ConFee = 0;
		double FeeTolValue = 0;
		// On the first term, fees come from the fee list and the period starts at the putout date.
		// Later terms take the previous term's remaining fee values and pay date. If no earlier
		// term row exists, they fall back to the fee list.
		if (loan.getSTerm()==1)
		{
			loan.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loan.getPutOutNo(), "Loan",conn));    
			ConFee = AcctFeeInfo.getFeeAmtByType(loan, "01");
			FeeTolValue = loan.getFeeTolValue();
			feePayDate = loan.getPutOutDate();
		}else {
			// The previous term is the highest term due before the bill date.
			PreparedStatement ConFeepsp = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			ConFeepsp.setString(1, putOutNo);
			ConFeepsp.setString(2,putOutNo);
			ConFeepsp.setString(3,BusinessDate);
			ResultSet ConFeeRs = ConFeepsp.executeQuery();
			if(ConFeeRs.next()){
				ConFee = ConFeeRs.getDouble("confeeremain");	
				FeeTolValue = ConFeeRs.getDouble("feeremaincorp");
				feePayDate = ConFeeRs.getString("paydate");
			}else {
				loan.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loan.getPutOutNo(), "Loan",conn));    
				ConFee = AcctFeeInfo.getFeeAmtByType(loan, "01");
				FeeTolValue = loan.getFeeTolValue();
				feePayDate = loan.getPutOutDate();
			}
			ConFeeRs.close();
			ConFeepsp.close();
		}

		// This read adds BillStatus '0'. A type 21 bill already processed passes the first read
		// but posts nothing here.
		PreparedStatement ps2 = conn.prepareStatement(
				"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno "
						+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps2.setString(1,BillNo);
		ResultSet rs2 = ps2.executeQuery();
		if (rs2.next()) {
			// A new bill number is drawn only for an open bill.
			SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			// The local BillNo is overwritten here. The inputPara BillNo is the newly drawn
			// serial, and SerialNo is TransNo followed by the source bill number.
			BillNo = TransNo + BillNo;
			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", SerialNo);
			inputPara = SetInputPara(inputPara, "SerialNo", BillNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs2.getString("AccDate"));
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs2.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs2.getInt("STerm"));
			// Term repeats the source bill's STerm.
			inputPara = SetInputPara(inputPara, "Term", rs2.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "BillType", "06");
			inputPara = SetInputPara(inputPara, "PayDate", rs2.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs2.getString("SendDate"));
			// The new bill carries the loan's prepayment count plus one as AheadNum.
			loan.setAheadNum(loan.getAheadNum()+1);
			inputPara=SetInputPara(inputPara,"AheadNum",loan.getAheadNum());
			inputPara = SetInputPara(inputPara, "Currency", loan.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", loan.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm", loan.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", loan.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod", loan.getGracePeriod());
			inputPara = SetInputPara(inputPara, "TopBusinessType", loan.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "PayInte", rs2.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs2.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayAmount1", rs2.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "BankCodeNo", loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "Poundage", rs2.getDouble("Poundage"));
			inputPara = SetInputPara(inputPara, "batchserialno", rs2.getString("batchserialno"));
			// The channel comes from the first read of the source bill.
			inputPara = SetInputPara(inputPara, "TranSchannel", AcctTransSchannel);    
			// PeriodAmount1 repeats the fee actually paid on the source bill.
			inputPara = SetInputPara(inputPara, "PeriodAmount1", rs2.getDouble("ActualPayAmount1"));    
			
			// Example: a previous pay date 12 days before AccDate with FeeRemainDefer 300 gives
			// MonyInte 120.00. PayDeferFee is then the receivable balance less that 120.
			int releDays = DateTools.getDays(feePayDate, rs2.getString("AccDate"));

			// Kept unrounded so that PayDeferFee below subtracts the exact prorated value.
			double monyintetemp = (FeeRemainDefer/30)*releDays;
			inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(monyintetemp,2));
			inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(FeeInte/30*releDays,2));
			inputPara = SetInputPara(inputPara,"ConFeeInte", NumberTools.round(ConFee,2));
			
			// Stays 0 when the loan has no ledger_general balances.
			double InteReceivable=0.0D;
			HashMap sourceMap= LedgerGeneral.getBalance(loan.getPutOutNo(),conn);
			if(sourceMap.size()>0){
				// For TopBusinessType 020 with the one listed bank code, the receivable comes from
				// subject 240103002. All others use 240101002. A missing key throws
				// NullPointerException.
				if("020".equals(loan.getTopBusinessType()) && "RL20151210000001".equals(loan.getBankCodeNo())){
					InteReceivable = ((Double)sourceMap.get("240103002")).doubleValue();
				}else{
					InteReceivable = ((Double)sourceMap.get("240101002")).doubleValue();
				}
			}
			
			// Example: a receivable of 500 with a prorated 120 gives 380.00.
			inputPara=SetInputPara(inputPara,"PayDeferFee",NumberTools.round(InteReceivable-monyintetemp,2));
			
			// PayFeeInte is the same prorated fee interest as PayMonyInte.
			inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(FeeInte/30*releDays,2));
			// Fee principal is not prorated. It is the whole remaining value from the fee list or
			// from the previous term.
			inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(FeeTolValue,2));
			inputPara=SetInputPara(inputPara,"LateFeeAmt",rs2.getDouble("Poundage")); 
			// The poundage and the actual fee paid are combined into one amount.
			inputPara=SetInputPara(inputPara,"PayFeeCorpInte",rs2.getDouble("Poundage")+rs2.getDouble("ActualPayAmount1"));
			// Example: payamount1 60 over 12 days gives 24.00.
			inputPara=SetInputPara(inputPara,"PayPauntFeeAmt",NumberTools.round(payAmount1/30*releDays,2));			
            
			CalcAheadPay cal = new CalcAheadPay();
			cal.CalcBackBill(inputPara, bb);
			// Set after CalcBackBill so that the source bill's batch serial is kept on the new
			// bill.
			bb.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
			bb.InsertBackBill();
			// The loan update carries the AheadNum incremented above.
			loan.UpdateLoanBalance();
			
			LedgerDeal(AcctDetail, AcctGen, inputPara, register("LoanBalance",loan).register("BackBill", bb));
			bb.executeBatch();
			lbs.executeBatch();
			loan.executeBatch();
			AcctDetail.executeBatch();
			AcctGen.executeBatch();

			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		bb.close();
		lbs.close();
		loan.close();
		AcctDetail.close();
		AcctGen.close();

		if (rs2 != null)
			rs2.close();
		if (ps2 != null)
			ps2.close();
		
	}

	/**
	 * Prepayment for a type 21 bill. It snapshots the schedule to the temp table, deletes the
	 * schedule from BusinessDate and inserts the recomputed rows.
	 */
	@SuppressWarnings({ "unchecked" })
	public void HandAheadPayAcc(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception {
		String SerialNo = "";
		
		LedgerDetail AcctDetail=new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		
		LoanBalance loan=new LoanBalance();		
		BackBill bb=new BackBill();
		LoanBackStatus lbs=new LoanBackStatus();

		// Insert and delete statements for the schedule and its temp copy are opened here. The
		// temp delete and insert calls below take conn directly.
		bb.OpenUpdateBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lbs.OpenDeleteLoanBackStatus(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);
		lbs.OpenDeleteLoanBackStatusTemp(conn);
		lbs.OpenInsertLoanBackStatusTemp(conn);

		HashMap inputPara= new HashMap();	
		String putOutNo = "",AcctTransSchannel="";
		// Stays 0 when no type 21 bill matches, so the principal check below cannot fail on it.
		double ActualOverdueCorp = 0.0;
		String sql = null;
		ResultSet rs = null;
		// Reads the prepaid principal and channel from the type 21 bill, without a status filter.
		sql =" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
		+" from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		Statement st = conn.createStatement();
		rs = st.executeQuery(sql);
		if (rs.next()){
			putOutNo= rs.getString("PutOutNo");
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			AcctTransSchannel= rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		
		loan.SetLoanBalance(putOutNo,conn);

	    // Prepaid principal above normal plus overdue balance is rejected, except for loans with
	    // the one listed line id. Both sides are rounded to 2 places, so sub-cent differences do
	    // not trip the check.
	    if(!"RL20150629000003".equals(loan.getLineID()) && NumberTools.round(ActualOverdueCorp,2) > NumberTools.round(loan.getNormalBalance()+loan.getOverDueBalance(),2)){
		 throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
	    }
		//重建试算表并删除还款计划
		lbs.DeleteLoanBackStatusTemp(putOutNo,conn);
		lbs.InsertLoanBackStatusTemp(putOutNo,conn);
		// The temp table is cleared and refilled before schedule rows from BusinessDate onward are
		// deleted. Keep these three calls in this order.
		lbs.DeleteLoanBackStatus(putOutNo,BusinessDate,conn);		
		
		// Runs after the schedule delete and requires the bill to still be open. The loan number
		// and amounts used from here on come from this second read.
		PreparedStatement ps2 = conn.prepareStatement(
				"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "
			+"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");			
		ps2.setString(1,BillNo);
		ResultSet rs2 = ps2.executeQuery();
		if(rs2.next()){
			// The BillNo key keeps the source bill number, and SerialNo puts TransNo in front of
			// it.
			SerialNo = TransNo+BillNo;
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs2.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs2.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs2.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"Term",rs2.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"BillType",rs2.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs2.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs2.getString("SendDate"));
			// The new schedule rows and the bill carry the loan's prepayment count plus one.
			loan.setAheadNum(loan.getAheadNum()+1);
			inputPara=SetInputPara(inputPara,"AheadNum",loan.getAheadNum());
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"PayInte",rs2.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs2.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rs2.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs2.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"Poundage",rs2.getDouble("Poundage")); 
			inputPara = SetInputPara(inputPara,"PeriodAmount1",rs2.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "TopBusinessType", loan.getTopBusinessType());    
			inputPara = SetInputPara(inputPara, "TranSchannel", AcctTransSchannel);    
			double Avg = 0.0D;
	        double Avginte = 0.0D;
	        // This getBalance overload takes "LAS" as an extra argument.
	        HashMap sourceMap= LedgerGeneral.getBalance(putOutNo,"LAS",conn);
	        // For TopBusinessType 020 with the one listed bank code, the fee balance comes from
	        // subject 112205004. All others use 112201001.
	        if("020".equals(loan.getTopBusinessType()) && "RL20151210000001".equals(loan.getBankCodeNo())){
	        	Avg = NumberTools.toDouble((Double)sourceMap.get("112205004"));
	        }else{
	        	Avg = NumberTools.toDouble((Double)sourceMap.get("112201001"));
	        }
	        // Fee actually paid on the bill less the ledger balance of the chosen subject. It is
	        // negative when the balance exceeds the payment.
	        Avginte = rs2.getDouble("ActualPayAmount1")-Avg;
	        inputPara=SetInputPara(inputPara,"FeeInte",Avginte); 
	        
				// Stays 0 for all other bank codes and business types.
				double RZAvgFeeAmt=0.0D;
				// Set only for the listed bank code with business type 1010160, otherwise 0.
				if(loan.getBankCodeNo().equals("RL20150105000002") && loan.getBusinessType().equals("1010160")){
					 RZAvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loan.getPutOutNo(),conn).get("240101001")).doubleValue());
				}
	    // AvgInte is always 0 on this path.
	    inputPara=SetInputPara(inputPara,"AvgFeeAmt",RZAvgFeeAmt); 
		    inputPara=SetInputPara(inputPara,"AvgInte",0.0);
			CalcAheadPay cal=new CalcAheadPay();
			// The bill, the new schedule rows and the loan balance are computed first. They are
			// queued before LedgerDeal, which reads the registered loan and bill.
			cal.CalcBackBill(inputPara, bb);
			cal.CalcLoanBackStatus(inputPara,lbs);
			cal.CalcPreLoanBalance(inputPara,loan);
			lbs.InsertLoanBackStatus();
			loan.UpdateLoanBalance();
			bb.UpdateBackBill();
			/*ledger deal*/
			LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			/*commit*/
			bb.executeBatch();
			// The new schedule rows are inserted after the bill update and before the loan update.
			lbs.executeBatch();
			loan.executeBatch();
			AcctDetail.executeBatch();
			AcctGen.executeBatch();
			
			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		bb.close();
		lbs.close();
		loan.close();
		AcctDetail.close();
		AcctGen.close();
		
		if (rs2!=null) rs2.close();
		if (ps2!=null) ps2.close();		
	}

	 /**
     * 手工豁免金额处理
     */
	 @SuppressWarnings({ "unchecked" })
	 public void HandFreePayAmount(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception{
		 
		String SerialNo="" ;
		LedgerDetail AcctDetail = new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		
		LoanBalance loan=new LoanBalance();	
		BackBill bb = new BackBill();
		
		// The new bill number is drawn before the source bill is read, so one is taken even when
		// no bill matches.
		String NewBillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
		// The general ledger gets separate update and insert statements here, where most methods
		// use the combined one.
		bb.OpenUpdateBackBill(conn);
		bb.OpenInsertBackBill(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpdateLedgerGeneral(conn);
		AcctGen.OpenInsertLedgerGeneral(conn);
	
		HashMap inputPara= new HashMap();	
		// Any type 21 bill matches, whatever its status.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
				+"ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
				+"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "
			   +"  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");			
		ps.setString(1,BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// SerialNo puts TransNo in front of the new bill number, not the source one.
			SerialNo= TransNo+NewBillNo;
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",NewBillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			// TransNo 2006 gives bill type 16 and 2005 gives 15, each with the same six waiver
			// amounts. Any other TransNo leaves BillType and the waiver amounts out of the map.
			if(TransNo.equals("2006")){
				inputPara = SetInputPara(inputPara,"BillType","16");
				inputPara = SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			if(TransNo.equals("2005")){
				inputPara = SetInputPara(inputPara,"BillType","15");
				inputPara = SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("Transchannel"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));				
				
			loan.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			// CalcAheadPay builds the waiver bill, which is inserted as a new row.
			CalcAheadPay cal=new CalcAheadPay();
			cal.CalcBackBill(inputPara, bb);
			bb.InsertBackBill();
			/*ledger deal*/
			LedgerDeal(AcctDetail,AcctGen,inputPara,register("BackBill", bb).register("LoanBalance", loan));
			/*commit*/			
			bb.executeBatch();
			AcctDetail.executeBatch();
			AcctGen.executeBatch();
			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
		}
		bb.close();
		loan.close();
		AcctDetail.close();
		AcctGen.close();
		
		if (rs!=null) rs.close();
		if (ps!=null) ps.close();
	 }

	 /**
	  * Consultation fee collection on an open bill. The duplicate check compares the ledger
	  * balance of the bill's InteSubjectNo with ActualConsultFee.
	  */
	 @SuppressWarnings({ "unchecked" })
	 public void HandPayConFee(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception{
		String SerialNo="" ;
		LedgerDetail AcctDetail = new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		
		LoanBalance loan=new LoanBalance();	
		BackBill bb = new BackBill();
		
		bb.OpenUpdateBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);

		HashMap inputPara= new HashMap();	
		// InteSubjectNo names the ledger subject whose balance the duplicate check reads.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");			
		ps.setString(1,BillNo);
		ResultSet rs = ps.executeQuery();
		
		if(rs.next()){
			if(checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn))
			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			// SerialNo and the BillNo key use the source bill number, since the bill is updated in
			// place.
			SerialNo = TransNo+BillNo;
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			
			loan.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			// DisDate is added to the map here, while the repayment methods do not set it.
			inputPara = SetInputPara(inputPara,"DisDate",loan.getDisDate());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee")); 
			inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			
			// CalcBackBill fills bb from the consultation fee amounts. No schedule object is
			// involved.
			CalcLoanPay cal=new CalcLoanPay();
			cal.CalcBackBill(inputPara, bb);
			bb.UpdateBackBill();
			loan.UpdateLoanBalance();
			
			/*ledger deal*/
			LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			/*commit*/			
			bb.executeBatch();
			AcctDetail.executeBatch();
			AcctGen.executeBatch();
			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
		}
		bb.close();
		AcctDetail.close();
		AcctGen.close();
		
		if (rs!=null) rs.close();
		if (ps!=null) ps.close();
		
	}

	/**
	 * Collects the consultation fee and the fee PayAmount1 on an open bill and updates the bill in
	 * place. The loan is loaded first, because its TopBusinessType and bank code decide which two
	 * ledger subjects the duplicate checks read, and each check throws when its subject holds less
	 * than the bill's actual amount.
	 */
	@SuppressWarnings({ "unchecked" })
	public void HandPrePayConFee(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception{
		String SerialNo="" ;
		LedgerDetail AcctDetail = new LedgerDetail();
		LedgerGeneral AcctGen = new LedgerGeneral();
		
		LoanBalance loan=new LoanBalance();	
		BackBill bb = new BackBill();
		
		bb.OpenUpdateBackBill(conn);
		loan.OpenUpdateLoanBalance(conn);
		AcctDetail.OpenInsertLedgerDetail(conn);
		AcctGen.OpenUpAndInLedgerGeneral(conn);

		HashMap inputPara= new HashMap();	
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");			
		ps.setString(1,BillNo);
		ResultSet rs = ps.executeQuery();
		
		if(rs.next()){
			loan.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// For TopBusinessType 020 with the one listed bank code, the balance check uses the
			// 112205 pair of subjects. All others use the 112201 pair.
			if("020".equals(loan.getTopBusinessType()) && "RL20151210000001".equals(loan.getBankCodeNo())){
				// There are two checks: the consultation fee against one subject and PayAmount1
				// against the other. Either failing throws before anything is queued.
				if(checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				if(checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// SerialNo puts TransNo in front of the source bill number, which the BillNo key
			// keeps.
			SerialNo = TransNo+BillNo;
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			
			loan.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"DisDate",loan.getDisDate());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee")); 
			inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType()); 
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			
			// CalcBackBill uses both the consultation fee and the PayAmount1 pair from the map.
			CalcLoanPay cal=new CalcLoanPay();
			cal.CalcBackBill(inputPara, bb);
			bb.UpdateBackBill();
			loan.UpdateLoanBalance();		
			/*ledger deal*/
			LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			
			/*commit*/			
			bb.executeBatch();
			AcctDetail.executeBatch();
			AcctGen.executeBatch();
			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
		}
		bb.close();
		AcctDetail.close();
		AcctGen.close();
		
		if (rs!=null) rs.close();
		if (ps!=null) ps.close();

	}	
	 /**
	  * Reads an already processed bill (status '1') and inserts a type 00 bill. BillNo and
	  * SerialNo are both TransNo followed by the source bill number.
	  */
	 @SuppressWarnings({ "unchecked" })
	 public void IRRHandPrePayConFee(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception{
			String SerialNo="" ;
			LedgerDetail AcctDetail = new LedgerDetail();
			LedgerGeneral AcctGen = new LedgerGeneral();
			
			LoanBalance loan=new LoanBalance();	
			BackBill bb = new BackBill();
			
			bb.OpenUpdateBackBill(conn);
			loan.OpenUpdateLoanBalance(conn);
			AcctDetail.OpenInsertLedgerDetail(conn);
			AcctGen.OpenUpAndInLedgerGeneral(conn);
			bb.OpenInsertBackBill(conn);

			HashMap inputPara= new HashMap();	
			// Unlike HandPrePayConFee, only bills already in status '1' qualify, and no balance
			// check is made.
			PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");			
			ps.setString(1,BillNo);
			ResultSet rs = ps.executeQuery();
			
			if(rs.next()){
				SerialNo = TransNo+BillNo;
				inputPara = SetInputPara(inputPara,"TransNo",TransNo);
				inputPara = SetInputPara(inputPara,"BillNo",SerialNo);
				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
				inputPara = SetInputPara(inputPara,"DeductType","S");
				inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
				inputPara = SetInputPara(inputPara,"BillType","00");
				inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				
				loan.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
				inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
				inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
				inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
				inputPara = SetInputPara(inputPara,"DisDate",loan.getDisDate());
				inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
				inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
				inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee")); 
				inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
				inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
				inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
				inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType()); 
				inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
				
				CalcLoanPay cal=new CalcLoanPay();
				cal.CalcBackBill(inputPara, bb);
				// Inserted as a new bill, and the source bill row is left as it is.
				bb.InsertBackBill();
				loan.UpdateLoanBalance();		
				/*ledger deal*/
				LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
				
				/*commit*/			
				bb.executeBatch();
				AcctDetail.executeBatch();
				AcctGen.executeBatch();
				UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
				utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
			}
			bb.close();
			AcctDetail.close();
			AcctGen.close();

			if (rs!=null) rs.close();
			if (ps!=null) ps.close();
		}
	
	 /**
	  * Reads an already processed bill (status '1') and inserts a type 24 bill with DeductType B
	  * under a newly drawn bill number. No duplicate check is made.
	  */
	 @SuppressWarnings({ "unchecked" })
	 public void IRRHandPayConFee(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception{
			String SerialNo="" ;
			LedgerDetail AcctDetail = new LedgerDetail();
			LedgerGeneral AcctGen = new LedgerGeneral();
			
			LoanBalance loan=new LoanBalance();	
			BackBill bb = new BackBill();
			
			bb.OpenInsertBackBill(conn);
			loan.OpenUpdateLoanBalance(conn);
			AcctDetail.OpenInsertLedgerDetail(conn);
			AcctGen.OpenUpAndInLedgerGeneral(conn);

			HashMap inputPara= new HashMap();	
			PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='1'");			
			ps.setString(1,BillNo);
			ResultSet rs = ps.executeQuery();
			
			if(rs.next()){  
				// The new bill number is drawn only once a processed bill is found.
				String NewBillNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);				
				SerialNo = TransNo+NewBillNo;
				inputPara = SetInputPara(inputPara,"TransNo",TransNo);
				inputPara = SetInputPara(inputPara,"BillNo",NewBillNo);
				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
				inputPara = SetInputPara(inputPara,"DeductType","B");
				inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
				inputPara = SetInputPara(inputPara,"BillType","24");
				inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				
				loan.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
				inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
				inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
				inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
				inputPara = SetInputPara(inputPara,"DisDate",loan.getDisDate());
				inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
				inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
				inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
				inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
				inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee")); 
				inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
				inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
				inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));

				// CalcLoanPay fills bb from the consultation fee keys, and the result is inserted
				// under NewBillNo.
				CalcLoanPay cal=new CalcLoanPay();
				cal.CalcBackBill(inputPara, bb);
				bb.InsertBackBill();
				loan.UpdateLoanBalance();		
				/*ledger deal*/
				LedgerDeal(AcctDetail,AcctGen,inputPara,register("LoanBalance", loan).register("BackBill", bb));
				/*commit*/			
				bb.executeBatch();
				AcctDetail.executeBatch();
				AcctGen.executeBatch();
				UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
				utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
			}
			bb.close();
			AcctDetail.close();
			AcctGen.close();

			if (rs!=null) rs.close();
			if (ps!=null) ps.close();
			
		}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence on the
	 * given connection.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/**
	 * Same flow as HandPayAcc without ledger posting. Only the bill, schedule and loan balance are
	 * updated.
	 */
	@SuppressWarnings({ "unchecked" })
	public void HandPayAccDC(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception {
		String SerialNo = "";
		LoanBalance loan=new LoanBalance();		
		BackBill bb=new BackBill();
		LoanBackStatus lbs=new LoanBackStatus();
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		loan.OpenUpdateLoanBalance(conn);
		HashMap inputPara= new HashMap();	
		// The select has no dc fields or channel, so none of them reach the map.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
				+"ActualpayAmount1,AccDate,PayMoney,ActualPayMoney "
				+"FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");			
		ps.setString(1,BillNo);

		ResultSet rs = ps.executeQuery();
		if(rs.next()){  
		// The same duplicate check as HandPayAcc runs before anything is queued.
		if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
				rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		SerialNo= TransNo+BillNo;
		inputPara = SetInputPara(inputPara,"TransNo",TransNo);
		inputPara = SetInputPara(inputPara,"BillNo",BillNo);
		inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
		inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		inputPara = SetInputPara(inputPara,"DeductType","S");
		inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
		// 设置借据变量对应的值
		loan.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
		
		inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
		inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
		inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
		inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
		inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
		
		inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
		inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte") );
		inputPara = SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
		inputPara = SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte")); 
		inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
		inputPara = SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
		inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
		inputPara = SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
		inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
		inputPara = SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
		inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
		inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
		inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
		inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
		inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
		inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
		inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
		inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());

		CalcLoanPay cal=new CalcLoanPay();
		cal.CalcBackBill(inputPara, bb);
		cal.CalcLoanBackStatus(inputPara,lbs);
		// CalcLoanBalance is used here rather than the loan status variant, and it runs before any
		// batch is executed.
		cal.CalcLoanBalance(inputPara,loan);
		lbs.UpdateSql();
		bb.UpdateBackBill();
		loan.UpdateLoanBalance();
		
		/*commit*/
		bb.executeBatch();
		lbs.executeBatch();
		loan.executeBatch();  
		
		// HandLedgerGeneral still runs for the loan, although this path queues no ledger rows.
		UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
		utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
		}
		bb.close();
		lbs.close();
		loan.close();
		
		if (rs!=null) rs.close();
		if (ps!=null) ps.close();		
		

	}

	/**
	 * Uses channel "10" as the return channel.
	 */
	public void BatchPayAcc(String TransNo,String transDate,Connection conn) throws Exception {
		BatchPayAcc(TransNo,transDate,"10",conn);
	}
	
	/**
	 * Turns each deduction row with a positive actual total into a type 22 bill and spreads
	 * ActualAmount1 over fee, fines, interests and overdue principal in that order. Bill numbers
	 * come from a counter seeded by getMaxNo for the date. Every processed row is removed from
	 * Deduct_Data. Batches, the fine update on the collected bill numbers and a commit run after
	 * each 500 bills and once at the end.
	 */
	@SuppressWarnings({ "unchecked" })
	public void BatchPayAcc(String TransNo,String transDate,String channelFlag,Connection conn) throws Exception {
		// loanDate is the formatted date used as the bill number prefix. The raw transDate goes
		// into AccDate.
		String loanDate = DateTools.getStringDate(transDate);
		// Bill numbers are loanDate plus an 8-digit counter, incremented before each use. A
		// counter of 41 gives a first suffix of 00000042.
		int ISerialNo = NumberTools.getMaxNo("Back_Bill","BillNo",loanDate,8,conn);
		String PutOutno = "";
		// Collects the bill numbers produced since the last commit for batchUpdateInteFine.
		ArrayList lbsBillNo=new ArrayList();
		int updCount=0;
		
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb=new BackBill();
		// bb inserts the new bills. bb2 is opened for update and used only for
		// batchUpdateInteFine.
		BackBill bb2 = new BackBill();
		LoanBackStatus lb=new LoanBackStatus();
		LoanBalance loan=new LoanBalance();		
		DeductData dd=new DeductData();
		
		bb.OpenInsertBackBill(conn);
		bb2.OpenUpdateBackBill(conn);
		lb.OpenUpdateSql(conn);  
		loan.OpenUpdateLoanBalance(conn);
		dd.OpenDeleteDeductData(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		// Reused for every new loan number, and its result set is closed after each read.
		PreparedStatement ps1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Only rows with a positive actual total, on loans with status 0 or 1 and no transfer
		// contract. Ordered by loan and term so the loan is reloaded only when the loan number
		// changes.
		PreparedStatement ps = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
													+" where dd.putoutno=lb.putoutno "
													+" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
													+" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 "
													+" and lb.loanstatus in ('0','1') "
													+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') "
													+" order by dd.PutOutNo,dd.Sterm");								
												    
		ResultSet rs = ps.executeQuery();
		try{
			while(rs.next()){
			String PutOutNo = rs.getString("PutOutNo");
			
			// If Loan_Balance has no row for a new loan number, loan keeps the previous loan's
			// values.
			if(PutOutno.equals("") || !PutOutno.equals(PutOutNo)){
				ps1.setString(1, PutOutNo);
				ResultSet rs1=ps1.executeQuery();
				if (rs1.next()){
					loan.SetLoanBalance(rs1);
				}
				rs1.close();
				PutOutno = PutOutNo;
			}

			// Each Actual* value read here is the cap for its step in the spread below.
			double PayOverdueCorp = rs.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			double PayInte = rs.getDouble("PayInte");
			double ActualInte = rs.getDouble("ActualInte");
			double PayInnerInte = rs.getDouble("PayInnerInte");
			double ActualInnerInte = rs.getDouble("ActualInnerInte");
			double PayOutInte = rs.getDouble("PayOutInte");
			double ActualOutInte = rs.getDouble("ActualOutInte");
			double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs.getDouble("PayOutInteFine");
			double ActualOutInteFine = rs.getDouble("ActualOutInteFine");		 
			double PayAmount1 = rs.getDouble("PayAmount1");
			double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");	
			double ActualAmount1 = rs.getDouble("ActualAmount1");
			rs.getDouble("ActualAmount2");
			rs.getDouble("ActualAmount3");
			String DeductAccNo = rs.getString("DeductAccNo");
			rs.getString("DeductAccNo1");		
			rs.getString("DeductAccNo2");
			HashMap inputPara= new HashMap();
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
			inputPara = SetInputPara(inputPara,"PayInte",PayInte);
			inputPara = SetInputPara(inputPara,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"),false);
			inputPara = SetInputPara(inputPara,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
			inputPara = SetInputPara(inputPara,"PayInnerInte",PayInnerInte,false);
			inputPara = SetInputPara(inputPara,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"),false);
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",PayOverdueCorp,false);
			inputPara = SetInputPara(inputPara,"PayOutInte",PayOutInte,false);
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",PayInnerInteFine,false);
			inputPara = SetInputPara(inputPara,"PayOutInteFine",PayOutInteFine,false);
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID(),false);
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod(),false);
			inputPara = SetInputPara(inputPara,"TransNo",TransNo,false);
			inputPara = SetInputPara(inputPara,"BillType","22",false);
			inputPara = SetInputPara(inputPara,"AccountFlag",rs.getString("AccountFlag"),false);
			inputPara = SetInputPara(inputPara,"AccDate",transDate,false);
			inputPara = SetInputPara(inputPara,"DeductType","B",false); 
			inputPara = SetInputPara(inputPara,"ReturnChannel",channelFlag,false);
			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo,false);
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"),false);
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"),false);
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"),false);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency(),false);
			// Both alternative deduction accounts are passed as empty strings.
			inputPara = SetInputPara(inputPara,"DeductAccNo1","",false);
			inputPara = SetInputPara(inputPara,"DeductAccNo2","",false);
			inputPara = SetInputPara(inputPara,"PayAmount1",PayAmount1,false);
			// Rows with no positive ActualAmount1 produce no bill, but their deduction row is
			// still deleted below.
			if (ActualAmount1 > 0.0){
			// The counter advances only when a bill is made, so numbers stay consecutive within
			// the run.
			ISerialNo = ISerialNo + 1;  
			String BillNo = loanDate + NumberTools.lPad(ISerialNo,8,'0');	
			String SerialNo = TransNo+BillNo;
			//实扣金额依次冲抵代收费、复利、罚息、外部利息、内部利息、利息、逾期本金
			double ActualAmout=0.0;
			// Worked example. ActualAmount1 150 with ActualPayAmount1 40 sends 40 to the fee and
			// leaves 110. With caps of 10 out-fine, 20 inner-fine, 0 out-interest, 0
			// inner-interest, 30 interest and 100 overdue principal, the remainder runs 100, 80,
			// 80, 80, 50, and overdue principal gets 50.
			if (ActualAmount1 > ActualPayAmount1) {
				// Example: ActualAmount1 30 with ActualPayAmount1 40 takes the else branch. The
				// fee gets 30 and every later step gets 0.
				ActualAmout = ActualAmount1 - ActualPayAmount1;
				inputPara = SetInputPara(inputPara,"ActualPayAmount1",ActualPayAmount1);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualPayAmount1",ActualAmount1);
				ActualAmout = 0.0;
			}
	
			// Out fines come before inner fines. With 25 left and ActualOutInteFine 30, the out
			// fine takes all 25.
			if (ActualAmout > ActualOutInteFine){
				ActualAmout = ActualAmout - ActualOutInteFine;
				inputPara = SetInputPara(inputPara,"ActualOutInteFine",ActualOutInteFine);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualOutInteFine",ActualAmout);
				ActualAmout = 0.0;
			}
	
			if (ActualAmout > ActualInnerInteFine){
				ActualAmout = ActualAmout - ActualInnerInteFine;
				inputPara = SetInputPara(inputPara,"ActualInnerInteFine",ActualInnerInteFine);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualInnerInteFine",ActualAmout);
				ActualAmout = 0.0;
			}
	
			if (ActualAmout > ActualOutInte){
				ActualAmout = ActualAmout - ActualOutInte;
				inputPara = SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualOutInte",ActualAmout);
				ActualAmout = 0.0;
			}
			
			if (ActualAmout > ActualInnerInte){
				ActualAmout = ActualAmout - ActualInnerInte;
				inputPara = SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualInnerInte",ActualAmout);
				ActualAmout = 0.0;
			}
								
			if (ActualAmout > ActualInte){
				ActualAmout = ActualAmout - ActualInte;
				inputPara = SetInputPara(inputPara,"ActualInte",ActualInte);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualInte",ActualAmout);
				ActualAmout = 0.0;
			}
			
			// The last step does not subtract. Any amount above ActualOverdueCorp is not carried
			// into the bill.
			if (ActualAmout > ActualOverdueCorp){
				inputPara = SetInputPara(inputPara,"ActualOverdueCorp",ActualOverdueCorp);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualOverdueCorp",ActualAmout);
			}
				
			inputPara = SetInputPara(inputPara,"BillNo",BillNo,false);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo,false);
			inputPara = SetInputPara(inputPara,"DeductAccNo",DeductAccNo,false);
			// LoanBalance is the normal plus overdue balance of the loan as loaded, before
			// CalcLoanBalance applies this bill.
			inputPara = SetInputPara(inputPara,"LoanBalance",loan.getNormalBalance()+loan.getOverDueBalance(),false);
			inputPara = SetInputPara(inputPara,"OverDueInte",rs.getDouble("OverDueInte"),false);
				
			// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance fill the three objects from the
			// same map, in that order.
			CalcLoanPay cLoanPay=new CalcLoanPay();
			cLoanPay.CalcBackBill(inputPara, bb);
			cLoanPay.CalcLoanBackStatus(inputPara,lb);
			cLoanPay.CalcLoanBalance(inputPara,loan);
				
			// LedgerDeal runs before the insert and updates are queued. The objects it reads are
			// already filled by the Calc calls above.
			LedgerDeal(ld,lg,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			bb.InsertBackBill();
			lb.UpdateSql();
			loan.UpdateLoanBalance();
			lbsBillNo.add(BillNo);	
			updCount++;
			}
			// The deduction row is deleted whether or not a bill was produced.
			dd.DeleteDeductData(PutOutNo,getIntInputPara(inputPara,"STerm"),getIntInputPara(inputPara,"AheadNum"),rs.getString("AccountFlag"));
			// updCount counts bills, not rows. batchUpdateInteFine gets the bill numbers since the
			// last commit, and the list is cleared after each commit so each bill is passed once.
			if(updCount>=500){
				updCount=0;
				bb.executeBatch();
				lb.executeBatch();
				loan.executeBatch();
				dd.executeBatch();
				ld.executeBatch();
				lg.executeBatch();
				bb2.batchUpdateInteFine(lbsBillNo, conn);
				conn.commit();
				lbsBillNo.clear();
			}			
		}	
		// Flushes the last chunk of fewer than 500 bills, then commits.
		bb.executeBatch();
		lb.executeBatch();
		loan.executeBatch();
		dd.executeBatch();
		ld.executeBatch();
		lg.executeBatch();		
		bb2.batchUpdateInteFine(lbsBillNo, conn);
		lbsBillNo.clear();
		conn.commit();		
		bb.close();
		bb2.close();
		lb.close();
		loan.close();
		dd.close();
		ld.close();
		lg.close();
		rs.close();
		ps1.close();
		ps.close();		
		}
		catch(Exception e){
			// Rolls back only the work done since the last commit. Earlier 500-bill chunks stay
			// committed.
			conn.rollback();
			throw e;
		}
	}
	

	/**
	 * Batch posting for TransModle 2 loans whose schedule falls due on transDate. Produces type 11
	 * bills and commits every 500.
	 */
	@SuppressWarnings({ "unchecked" })
	public void BatchPayAccLF(String TransNo,String transDate,Connection conn) throws Exception {
		String loanDate = DateTools.getStringDate(transDate);
		// Seeds the bill number counter in the same way as BatchPayAcc.
		int ISerialNo = NumberTools.getMaxNo("Back_Bill","BillNo",loanDate,8,conn);
		String PutOutno = "";
		ArrayList lbsBillNo = new ArrayList();
		int updCount=0;
		
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb=new BackBill();
		BackBill bb2 = new BackBill();
		LoanBackStatus lb=new LoanBackStatus();
		LoanBalance loan=new LoanBalance();		
		
		bb.OpenInsertBackBill(conn);
		bb2.OpenUpdateBackBill(conn);
		lb.OpenUpdateSql(conn);  
		loan.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		// Restricted to mode 2. When it finds no row, loan keeps the values of the previous loan.
		PreparedStatement ps1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2' "
		                                            + " and PutOutNo = ? ");
		// Selects every schedule row due exactly on transDate for mode 2 loans in status 0, 1 or
		// 10 with no commonflag.
		PreparedStatement ps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
													+ "and lb.loanstatus in ('0','1','10') and lb.commonflag is null "
													+ "and Transmodle='2' "
													+ "and ls.paydate=? ");												
		ps.setString(1,transDate);
		
		ResultSet rs = ps.executeQuery();
		try{
			while(rs.next()){
			
			String PutOutNo = rs.getString("PutOutNo");
			// The loan is reloaded whenever the loan number differs from the previous row's.
			if(PutOutno.equals("") || !PutOutno.equals(PutOutNo)){
				ps1.setString(1, PutOutNo);
				ResultSet rs1=ps1.executeQuery();
				if (rs1.next()){
					loan.SetLoanBalance(rs1);
				}
				rs1.close();
				PutOutno = PutOutNo;
			}

			double PayOverdueCorp = rs.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			double PayInte = rs.getDouble("PayInte");
			double ActualInte = rs.getDouble("ActualInte");
			double PayInnerInte = rs.getDouble("PayInnerInte");
			double ActualInnerInte = rs.getDouble("ActualInnerInte");
			double PayOutInte = rs.getDouble("PayOutInte");
			double ActualOutInte = rs.getDouble("ActualOutInte");
			double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs.getDouble("PayOutInteFine");
			double ActualOutInteFine = rs.getDouble("ActualOutInteFine");		 
			double PayAmount1 = rs.getDouble("PayAmount1");
			double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");	
			HashMap inputPara= new HashMap();
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"PayInte",PayInte);
			inputPara = SetInputPara(inputPara,"PayInnerInte",PayInnerInte);
			inputPara = SetInputPara(inputPara,"PayOutInte",PayOutInte);
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",PayOverdueCorp);
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",PayInnerInteFine);
			inputPara = SetInputPara(inputPara,"PayOutInteFine",PayOutInteFine);
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillType","11");
			inputPara = SetInputPara(inputPara,"AccDate",transDate);
			inputPara = SetInputPara(inputPara,"DeductType","B");
			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"PayAmount1",PayAmount1);
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
			double avg = 0.0D;
			// Spreads the remaining fee balance evenly over the remaining terms. Example: 1200
			// remaining with CTerm 12 and STerm 9 gives 400. When STerm equals CTerm, avg stays 0.
			if("RL20150105000002".equals(loan.getBankCodeNo()) && "1010160".equals(loan.getBusinessType())){
				double AgencyFeeRemain = NumberTools.toDouble((LedgerGeneral.getBalance(loan.getPutOutNo(),conn).get("240101001")).doubleValue());   //代收费余额
			    int m = loan.getCTerm()-rs.getInt("STerm");
			    // m counts the terms after this one. When it is 0, avg stays 0 and there is no
			    // division.
			    if(loan.getBusinessType().equals("1010160") && m!=0){
		        	avg = AgencyFeeRemain/m;              //按剩余期数平摊
			    }
			}
		    // AvgFeeAmt is set for every row, including rows that produce no bill.
		    inputPara=SetInputPara(inputPara,"AvgFeeAmt",avg); 
			// Only rows with a positive due fee produce a bill and advance the counter.
			if (PayAmount1 > 0.0){
			ISerialNo = ISerialNo + 1;  
			String BillNo = loanDate + NumberTools.lPad(ISerialNo,8,'0');	
			String SerialNo = TransNo+BillNo;
			//应收代收费超出实收部分依次冲抵复利、罚息、外部利息、内部利息、利息、逾期本金
			double ActualAmout=0.0;
			// Here the spread amount is the due fee PayAmount1 less ActualPayAmount1, not a
			// deducted amount. Example: PayAmount1 120 with ActualPayAmount1 100 leaves 20 to run
			// through the caps below.
			if (PayAmount1 > ActualPayAmount1) {
				ActualAmout = PayAmount1 - ActualPayAmount1;
				inputPara = SetInputPara(inputPara,"ActualPayAmount1",ActualPayAmount1);
			}
			else {
				// When ActualPayAmount1 covers PayAmount1, the fee is booked at PayAmount1 and
				// nothing spreads further.
				inputPara = SetInputPara(inputPara,"ActualPayAmount1",PayAmount1);
				ActualAmout = 0.0;
			}
	
			// Example: 20 left with ActualOutInteFine 5 and ActualInnerInteFine 10 gives 5 and 10
			// and leaves 5 for out interest.
			if (ActualAmout > ActualOutInteFine){
				ActualAmout = ActualAmout - ActualOutInteFine;
				inputPara = SetInputPara(inputPara,"ActualOutInteFine",ActualOutInteFine);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualOutInteFine",ActualAmout);
				ActualAmout = 0.0;
			}
	
			if (ActualAmout > ActualInnerInteFine){
				ActualAmout = ActualAmout - ActualInnerInteFine;
				inputPara = SetInputPara(inputPara,"ActualInnerInteFine",ActualInnerInteFine);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualInnerInteFine",ActualAmout);
				ActualAmout = 0.0;
			}
									
			if (ActualAmout > ActualOutInte){
				ActualAmout = ActualAmout - ActualOutInte;
				inputPara = SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualOutInte",ActualAmout);
				ActualAmout = 0.0;
			}
				
			if (ActualAmout > ActualInnerInte){
				ActualAmout = ActualAmout - ActualInnerInte;
				inputPara = SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualInnerInte",ActualAmout);
				ActualAmout = 0.0;
			}
								
			if (ActualAmout > ActualInte){
				ActualAmout = ActualAmout - ActualInte;
				inputPara = SetInputPara(inputPara,"ActualInte",ActualInte);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualInte",ActualAmout);
				ActualAmout = 0.0;
			}
			
			if (ActualAmout > ActualOverdueCorp){
				inputPara = SetInputPara(inputPara,"ActualOverdueCorp",ActualOverdueCorp);
			}
			else {
				inputPara = SetInputPara(inputPara,"ActualOverdueCorp",ActualAmout);
			}
				
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			
			CalcLoanPay cLoanPay=new CalcLoanPay();
			cLoanPay.CalcBackBill(inputPara, bb);
			cLoanPay.CalcLoanBalance(inputPara,loan);
				
			LedgerDeal(ld,lg,inputPara,register("LoanBalance", loan).register("BackBill", bb));

			bb.InsertBackBill();
			lb.UpdateSql();
			loan.UpdateLoanBalance();
			lbsBillNo.add(BillNo);
			updCount = updCount + 1;
			}
			// Counts bills, so rows without a bill do not move toward the commit.
			if(updCount>=500){
				updCount=0;
				bb.executeBatch();
				lb.executeBatch();
				loan.executeBatch();
				ld.executeBatch();
				lg.executeBatch();		
				bb2.batchUpdateInteFine(lbsBillNo, conn);
				conn.commit();
				lbsBillNo.clear();
			}			
		}	
		bb.executeBatch();
		lb.executeBatch();
		loan.executeBatch();
		ld.executeBatch();
		lg.executeBatch();		
		bb2.batchUpdateInteFine(lbsBillNo, conn);
		lbsBillNo.clear();
		conn.commit();
		bb.close();
		bb2.close();
		lb.close();
		loan.close();
		ld.close();
		lg.close();		
		rs.close();
		ps1.close();
		ps.close();		
		}
		catch(Exception e){
			// Rolls back only the work since the last commit.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Posts a type 11 bill for every schedule row of one loan and one term. The term, accounting
	 * date and channel come from fxBean keys Sterm, ACCDATE and TranSchannel, and only TransModle
	 * 3 and 4 loans qualify.
	 */
	@SuppressWarnings({ "unchecked" })
	public void BatchPayAccSZ(String TransNo,String putOutNo,HashMap<String,String> fxBean,String channelFlag,Connection conn) throws Exception {
		// The three values come from fxBean under these exact key names. Sterm is bound to the
		// query as a string.
		String sterm = DataConvert.toString(fxBean.get("Sterm"));
		String transDate = DataConvert.toString(fxBean.get("ACCDATE"));
		String tranSchannel = DataConvert.toString(fxBean.get("TranSchannel"));
		String loanDate = DateTools.getStringDate(transDate);
		// The counter is seeded from existing bill numbers for the date, and every row below takes
		// the next number.
		int ISerialNo = NumberTools.getMaxNo("Back_Bill","BillNo",loanDate,8,conn);
		
		String PutOutNo ="";
		int updCount=0;
		
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb=new BackBill();
		LoanBackStatus lb=new LoanBackStatus();
		LoanBalance loan=new LoanBalance();		
		
		bb.OpenInsertBackBill(conn);
		lb.OpenUpdateSql(conn);  
		loan.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') "
		                                            + "and PutOutNo = ? ");
		// Matches every schedule row of the one loan and term, across prepayment numbers, for
		// modes 3 and 4 in loan status 0 or 1 with no commonflag.
		PreparedStatement ps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
													+ "and lb.loanstatus in ('0','1') "
													+ "and lb.commonflag is null "
													+ "and Transmodle in ('3','4') "
													+ "and ls.sterm=? "
													+ "and ls.putoutno=?  ");												
		ps.setString(1,sterm);
		ps.setString(2,putOutNo);
		
		ResultSet rs = ps.executeQuery();
		try{
			while(rs.next()){
			
			PutOutNo = rs.getString("PutOutNo");
			// The loan is reloaded for every row, although all rows here belong to the same loan.
			ps1.setString(1, PutOutNo);
			ResultSet rs1=ps1.executeQuery();
			if (rs1.next()){
				loan.SetLoanBalance(rs1);
			}
			rs1.close();

			// Every matching row gets a bill. There is no amount test as in the other batch
			// methods.
			ISerialNo = ISerialNo + 1;  
			String BillNo = loanDate + NumberTools.lPad(ISerialNo,8,'0');	
			String SerialNo = TransNo+BillNo;

			HashMap inputPara= new HashMap();
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillType","11");
			inputPara = SetInputPara(inputPara,"AccDate",transDate);
			inputPara = SetInputPara(inputPara,"DeductType","B");
			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
			// The dc-prefixed planned and actual amounts are copied from the schedule row for
			// CalcBackBill.
			inputPara = SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
			inputPara = SetInputPara(inputPara,"TranSchannel",tranSchannel);
			
			// Only the bill is computed from the map here.
			CalcLoanPay cLoanPay=new CalcLoanPay();
			cLoanPay.CalcBackBill(inputPara, bb);
				
			LedgerDeal(ld,lg,inputPara,register("LoanBalance", loan).register("BackBill", bb));

			bb.InsertBackBill();
			lb.UpdateSql();
			loan.UpdateLoanBalance();

			updCount = updCount + 1;
			// Commits after every 500 rows, and the rest is flushed after the loop.
			if(updCount>=500){
				updCount=0;
				bb.executeBatch();
				lb.executeBatch();
				loan.executeBatch();
				ld.executeBatch();
				lg.executeBatch();		
				conn.commit();
			}			
		}	
		bb.executeBatch();
		lb.executeBatch();
		loan.executeBatch();
		ld.executeBatch();
		lg.executeBatch();		
		conn.commit();
		bb.close();
		lb.close();
		loan.close();
		ld.close();
		lg.close();		
		rs.close();
		ps1.close();
		ps.close();		
		}
		catch(Exception e){
			// Rolls back the uncommitted part and rethrows.
			conn.rollback();
			throw e;
		}
	}
	
    /**
     * Same selection as BatchPayAccSZ, but it posts type 04 bills with PayCorpInte set to dc
     * principal plus dc interest due.
     */
    @SuppressWarnings({ "unchecked" })
    public void IRRBatchPayAccSZ(String TransNo,String putOutNo,HashMap<String,String> fxBean,String channelFlag,Connection conn) throws Exception {
        String sterm = DataConvert.toString(fxBean.get("Sterm"));
        String transDate = DataConvert.toString(fxBean.get("ACCDATE"));
        String tranSchannel = DataConvert.toString(fxBean.get("TranSchannel"));
        String loanDate = DateTools.getStringDate(transDate);
        int ISerialNo = NumberTools.getMaxNo("Back_Bill","BillNo",loanDate,8,conn);
        
        String PutOutNo ="";
        int updCount=0;
        
        LedgerDetail ld=new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        BackBill bb=new BackBill();
        LoanBackStatus lb=new LoanBackStatus();
        LoanBalance loan=new LoanBalance();		
        
        bb.OpenInsertBackBill(conn);
        lb.OpenUpdateSql(conn);  
        loan.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        // Only the update statement of the general ledger is opened here, where the other batch
        // methods open the combined update and insert.
        lg.OpenUpdateLedgerGeneral(conn);
        
        PreparedStatement ps1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') "
                                                    + "and PutOutNo = ? ");
        PreparedStatement ps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
                                                    + "and lb.loanstatus in ('0','1') "
                                                    + "and lb.commonflag is null "
                                                    + "and Transmodle in ('3','4') "
                                                    + "and ls.sterm=? "
                                                    + "and ls.putoutno=?  ");												
        ps.setString(1,sterm);
        ps.setString(2,putOutNo);
        
        ResultSet rs = ps.executeQuery();
        try{
            while(rs.next()){
            
            PutOutNo = rs.getString("PutOutNo");
            ps1.setString(1, PutOutNo);
            ResultSet rs1=ps1.executeQuery();
            if (rs1.next()){
                loan.SetLoanBalance(rs1);
            }
            rs1.close();

            ISerialNo = ISerialNo + 1;  
            String BillNo = loanDate + NumberTools.lPad(ISerialNo,8,'0');	
            String SerialNo = TransNo+BillNo;

            HashMap inputPara= new HashMap();
            inputPara = SetInputPara(inputPara,"BillNo",BillNo);
            inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
            inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
            inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
            inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
            inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
            inputPara = SetInputPara(inputPara,"TransNo",TransNo);
            // Type 04 bills differ from BatchPayAccSZ's type 11 bills by this type and by the
            // PayCorpInte key.
            inputPara = SetInputPara(inputPara,"BillType","04");
            inputPara = SetInputPara(inputPara,"AccDate",transDate);
            inputPara = SetInputPara(inputPara,"DeductType","B");
            inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
            inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
            inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
            inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
            inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
            inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
            inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
            inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
            inputPara = SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
            inputPara = SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
            inputPara = SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
            inputPara = SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
            inputPara = SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
            inputPara = SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
            inputPara = SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
            inputPara = SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
            inputPara = SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
            inputPara = SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
            inputPara = SetInputPara(inputPara,"TranSchannel",tranSchannel);
            //应收本金加利息
            inputPara = SetInputPara(inputPara,"PayCorpInte",rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
            
            CalcLoanPay cLoanPay=new CalcLoanPay();
            cLoanPay.CalcBackBill(inputPara, bb);
                
            LedgerDeal(ld,lg,inputPara,register("LoanBalance", loan).register("BackBill", bb));

            // Only the bill insert is queued for each row.
            bb.InsertBackBill();

            updCount = updCount + 1;
            // Commits after every 500 rows, and the rest is flushed after the loop.
            if(updCount>=500){
                updCount=0;
                bb.executeBatch();
                lb.executeBatch();
                loan.executeBatch();
                ld.executeBatch();
                lg.executeBatch();		
                conn.commit();
            }			
        }	
        bb.executeBatch();
        lb.executeBatch();
        loan.executeBatch();
        ld.executeBatch();
        lg.executeBatch();		
        conn.commit();
        bb.close();
        lb.close();
        loan.close();
        ld.close();
        lg.close();		
        rs.close();
        ps1.close();
        ps.close();		
        }
        catch(Exception e){
            // Rolls back the uncommitted part and rethrows.
            conn.rollback();
            throw e;
        }
    }
    
	/**
	 * Books fee amortisation for terms due the day after transDate. Terms that already have a
	 * processed type 02 bill are skipped.
	 */
	@SuppressWarnings({ "unchecked" })
	public void BatchPayAvgLF(String TransNo,String transDate,Connection conn) throws Exception {
		// loanDateA keeps the raw transDate and becomes AccDate.
		String loanDateA = transDate;
		// loanDate, the formatted date, is part of each bill number.
		String loanDate = DateTools.getStringDate(transDate);
		// transDateA is the next day. It is the due date selected and the end of the days count.
		String transDateA = DateTools.getRelativeDate(transDate,"D",1);
		String SerialNo = "",BillNo="";
		int updCount=0;
		double PayCorpInte=0,FeeRemainCorp=0,ConFeeInte=0,FeeRemainInte=0;
		double ActualOverdueCorp = 0,PayOutInte2 = 0;
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb=new BackBill();
		LoanBackStatus lb=new LoanBackStatus();
		LoanBalance loan=new LoanBalance();
		bb.OpenInsertBackBill(conn);
		lb.OpenUpdateSql(conn);  
		loan.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		// Earliest unpaid due date up to the next day. transDateA is concatenated, and the loan
		// number is bound.
		String sqlTerm = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' "
				+"and ls.paydate<='"+transDateA+"' ";
		PreparedStatement ps1 = conn.prepareStatement(sqlTerm);
		// Joins each schedule row due on transDateA with its loan and leaves out rows with
		// payoffflag '1'. Rows with any other payoffflag value still pass.
		PreparedStatement ps = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,"+
				"ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno "
				+"and ls.paydate=? and ls.payoffflag<>'1'  "+
				"AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  "+
				"and putoutno=ls.putoutno)   ");		
		ps.setString(1,transDateA);
		ResultSet rs = ps.executeQuery();
		GetLedgerDetailList getledger = new GetLedgerDetailList();
		try{
		while(rs.next()){ 	
			// Counts every selected row, before any test, toward the 500-row commit.
			updCount++;
			String minPayDate = "";
			int days = 0;
			ps1.setString(1,rs.getString("putoutno"));
			ResultSet rs2 = ps1.executeQuery();
			if(rs2.next()){
				minPayDate = DataConvert.toString(rs2.getString("PayDate"));
			}
			rs2.close();
			if(minPayDate == ""){
				minPayDate = transDateA;
			}
			// Days from the earliest unpaid due date up to the next day. It decides below whether
			// fees stop accruing.
			days = DateTools.getDays(minPayDate,transDateA);
			
			// Loaded by loan number rather than from the joined row, so loan holds the full
			// balance record.
			loan.SetLoanBalance(rs.getString("putoutno"),conn);
			rs.getString("bankcodeno");
			rs.getString("businesstype");
			rs.getString("orgid");
			HashMap inputPara= new HashMap();
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillType","02");
			inputPara = SetInputPara(inputPara,"AccDate",loanDateA);
			inputPara = SetInputPara(inputPara,"DeductType","B");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("putoutno"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("sterm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("aheadnum"));
			inputPara = SetInputPara(inputPara,"PayDate",transDateA);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
			rs.getDouble("cashflow");
			// The column names cross over: feedeferredvalue feeds MonyInte, feeinte feeds
			// PayMonyInte and confee feeds ConFeeInte.
			FeeRemainInte = rs.getDouble("feedeferredvalue");
			ConFeeInte = rs.getDouble("feeinte");
			FeeRemainCorp = rs.getDouble("confee");
			PayOutInte2 = rs.getDouble("payinte");
			ActualOverdueCorp=rs.getDouble("payoverduecorp");
			inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(FeeRemainInte,2));
			inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(ConFeeInte,2));
			inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(FeeRemainCorp,2));
			inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			// PayCorpInte is overdue principal plus interest for modes 2, 3 and 4, otherwise 0.
			if("2".equals(loan.getTransModle())||"3".equals(loan.getTransModle())||"4".equals(loan.getTransModle())) {
				 PayCorpInte=ActualOverdueCorp + PayOutInte2;
				 inputPara = SetInputPara(inputPara,"PayCorpInte",PayCorpInte);
			}else{
				inputPara = SetInputPara(inputPara,"PayCorpInte",0);
			}
			
			// The bill number is fixed per loan and accounting date. SerialNo repeats TransNo in
			// front of it.
			BillNo = TransNo+loanDate+loan.getPutOutNo();
	    	SerialNo = TransNo + BillNo;
	    	inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			CalcLoanPay cLoanPay=new CalcLoanPay();
			// CalcBackBill reads the fee values before the stop-accrual override below, so bb
			// keeps them even when the map is zeroed for LedgerDeal.
			cLoanPay.CalcBackBill(inputPara, bb);
			//超过停息天数不再计提费用
			if(days > getledger.getNotCalInte(loan.getBankCodeNo(),conn)){
				// Example: 100 days past the earliest unpaid date against a getNotCalInte limit of
				// 90 sets the three fee keys to 0 before LedgerDeal.
				inputPara = SetInputPara(inputPara,"MonyInte",0);
				inputPara = SetInputPara(inputPara,"PayMonyInte",0);
				inputPara = SetInputPara(inputPara,"ConFeeInte",0);
			}

			LedgerDeal(ld,lg,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			bb.InsertBackBill();
			// updCount counts every row processed, and a commit follows each 500th.
			if((updCount%500)==0){
				bb.executeBatch();
				ld.executeBatch();
				lg.executeBatch();
				conn.commit();
				// Prints progress to standard output after each commit.
				System.out.println("已处理"+updCount+"笔");
			}
			
		}
		// Flushes and commits whatever remains after the last multiple of 500.
		bb.executeBatch();
		ld.executeBatch();
		lg.executeBatch();
		conn.commit();
		bb.close();
		lb.close();
		loan.close();
		ld.close();
		lg.close();
		rs.close();
		ps1.close();
		ps.close();
		}
		catch(Exception e){
			// Rolls back the uncommitted part and rethrows.
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Repays one open bill, restricted to loans of the given bank code. PayMoney and
	 * ActualPayMoney both take the loan's PayMoney.
	 */
	@SuppressWarnings({ "unchecked" })
	public void BatchPayAcc2(String BankCodeNo,String transNo,String billNo,String transDate,Connection conn) throws Exception {
		String SerialNo ="";
		
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance loan=new LoanBalance();		
		BackBill bb=new BackBill();
		LoanBackStatus lb=new LoanBackStatus();
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateSql(conn);  
		loan.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		// The join on Loan_Balance limits the bill to loans of the given bank code. A bill of
		// another bank code reads nothing and posts nothing.
		PreparedStatement ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,"+
				"bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,"+
				"bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,"+
				"bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "+
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");									
		ps.setString(1,BankCodeNo);
		ps.setString(2,billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// Same duplicate check as HandPayAcc.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");	
			SerialNo = transNo+billNo;
			
			HashMap inputPara= new HashMap();
			inputPara = SetInputPara(inputPara,"TransNo",transNo);
			inputPara = SetInputPara(inputPara,"BillNo",billNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));			
			loan.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod());									
			
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte") );
			inputPara = SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte")); 
			inputPara = SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));			
			inputPara = SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte")); 
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));			
			inputPara = SetInputPara(inputPara,"PayMoney",loan.getPayMoney());
			inputPara = SetInputPara(inputPara,"ActualPayMoney",loan.getPayMoney());
			inputPara = SetInputPara(inputPara,"TopBusinessType",loan.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loan.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());			
			
			CalcLoanPay cLoanPay=new CalcLoanPay();
			// The Calc calls run before any update is queued, and all three updates are queued
			// before LedgerDeal.
			cLoanPay.CalcBackBill(inputPara, bb);
			cLoanPay.CalcLoanBackStatus(inputPara,lb);
			cLoanPay.CalcLoanBalance(inputPara,loan);
			lb.UpdateSql();
			bb.UpdateBackBill();
			loan.UpdateLoanBalance();
			
			/*ledger deal*/
			LedgerDeal(ld,lg,inputPara,register("LoanBalance", loan).register("BackBill", bb));
			/*commit*/
			bb.executeBatch();
			lb.executeBatch();
			loan.executeBatch();  
			ld.executeBatch();
			lg.executeBatch(); 
			// Here HandLedgerGeneral runs before CalcLoanPay2, the reverse of HandPayAcc.
			UpdateLedgerGeneral utilLedger = new UpdateLedgerGeneral();
			utilLedger.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);	
			// Only 2401 triggers CalcLoanPay2 on this path, while HandPayAcc also does so for
			// 2001.
			if(transNo.equals("2401")){
				CalcLoanPay2 loan1 = new CalcLoanPay2();
				loan1.LoanBackStatus(inputPara, conn);
			}
		}
		bb.close();
		lb.close();
		loan.close();
		ld.close();
		lg.close();		

		if (rs!=null) rs.close();
		if (ps!=null) ps.close();
	}

	/**
	 * Applies unused amounts from GJJ_CTOB rows dated transDate to the loan's unpaid terms, oldest
	 * first. Each term paid gets its own bill, and the amount consumed is added to useAmt. Commits
	 * every 500 source rows.
	 */
	@SuppressWarnings({ "unchecked" })
	public void BatchRushPayAcc(String TransNo,String transDate,Connection conn) throws Exception {
		String loanDate = DateTools.getStringDate(transDate);
		int ISerialNo = NumberTools.getMaxNo("Back_Bill","BillNo",loanDate,8,conn);
		String PutOutno = "";
		
		String SerialNo = "",BillNo="";
		int updCount=0;
		
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb=new BackBill();
		BackBill bb2 = new BackBill();
		LoanBackStatus lb=new LoanBackStatus();
		LoanBalance loan=new LoanBalance();		
		ArrayList lbsBillNo=new ArrayList();
		bb.OpenInsertBackBill(conn);
		bb2.OpenUpdateBackBill(conn);
		lb.OpenUpdateSql(conn);
		loan.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// Queued once per GJJ row and executed with the other batches.
		PreparedStatement ps3 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Only unpaid terms due on or before the loan's CalcDayInteDate, in term order.
		PreparedStatement ps2 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
		+"ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "
		+"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,"
		+"lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte " 
		+" from LOANBACK_STATUS ls,LOAN_BALANCE lb "
		+" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
		+" and ls.PayDate <= lb.CalcDayInteDate "
		+" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");	
		// Matches loans to GJJ rows by two loan-number mappings, '1' and '2'. PayAmt is the part
		// of the row not yet used.
		PreparedStatement ps = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+" From GJJ_CTOB GC,LOAN_BALANCE LB "
				+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03') "
				+"union all "
				+" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+" From GJJ_CTOB GC,LOAN_BALANCE LB "
				+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both halves of the union use the same input date.
		ps.setString(1,transDate);
		ps.setString(2,transDate);
		ResultSet rs = ps.executeQuery();
		try{
			while(rs.next()){
			String PutOutNo = rs.getString("PutOutNo");
			// The loan is reloaded only when the loan number changes between rows.
			if(PutOutno.equals("") || !PutOutno.equals(PutOutNo)){
				ps1.setString(1, PutOutNo);
				ResultSet rs1=ps1.executeQuery();
				if (rs1.next()){
					loan.SetLoanBalance(rs1);
				}
				rs1.close();
				PutOutno = PutOutNo;
			}
			double LoanAmount = rs.getDouble("PayAmt");
			// Rows with nothing left to apply are skipped without touching useAmt.
			if(LoanAmount<=0) continue;
			// The unpaid-term query is reused for each GJJ row, and its result set is closed after
			// the inner loop.
			ps2.setString(1,PutOutNo);
			ResultSet rs2=ps2.executeQuery();
			
			// Stops when the amount is used up or when the loan has no further unpaid term due.
			while(rs2.next() && LoanAmount != 0){
			// Each value starts as the outstanding amount of its component. The spread below
			// replaces it with the applied amount when money runs short.
			double PayCurrentCorp = rs2.getDouble("PayCurrentCorp") - rs2.getDouble("ActualCurrentCorp");
			double PayDefaultCorp = rs2.getDouble("PayDefaultCorp") - rs2.getDouble("ActualDefaultCorp");
			double PayOverDueCorp = rs2.getDouble("PayOverdueCorp") - rs2.getDouble("ActualOverdueCorp");
			double PayInte = rs2.getDouble("PayInte") - rs2.getDouble("ActualInte");
			double PayInnerInte = rs2.getDouble("PayInnerInte") - rs2.getDouble("ActualInnerInte");
			double PayOutInte = rs2.getDouble("PayOutInte") - rs2.getDouble("ActualOutInte");
			double PayInnerInteFine = rs2.getDouble("PayInnerInteFine") - rs2.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs2.getDouble("PayOutInteFine") - rs2.getDouble("ActualOutInteFine");

			//剩余金额依次冲抵复利、罚息、外部利息、内部利息、利息、逾期本金、拖欠本金、正常本金
			double ActualAmout;
			// Worked example. LoanAmount 1000 with outstanding amounts of 10 out-fine, 20
			// inner-fine, 0 out-interest, 0 inner-interest, 70 interest, 400 overdue, 0 default
			// and 600 current. The remainder goes 990, 970, 970, 970, 900, 500, 500, and current
			// principal receives 500. LoanAmount ends at 0.
			if (LoanAmount > PayOutInteFine){
				ActualAmout = LoanAmount - PayOutInteFine;
			}
			else {
				PayOutInteFine = LoanAmount;
				ActualAmout = 0.0;
			}			
			double ActualAmout2;
			if (ActualAmout > PayInnerInteFine){
				ActualAmout2 = ActualAmout - PayInnerInteFine;
			}
			else {
				PayInnerInteFine = ActualAmout;
				ActualAmout2 = 0.0;
			}			
			double ActualAmout3;
			if (ActualAmout2 > PayOutInte){
				ActualAmout3 = ActualAmout2 - PayOutInte;
			}
			else {
				PayOutInte = ActualAmout2;
				ActualAmout3 = 0.0;
			}	
			double ActualAmout4;
			if (ActualAmout3 > PayInnerInte){
				ActualAmout4 = ActualAmout3 - PayInnerInte;
			}
			else {
				PayInnerInte = ActualAmout3;
				ActualAmout4 = 0.0;
			}	
			double ActualAmout5;
			if (ActualAmout4 > PayInte){
				ActualAmout5 = ActualAmout4 - PayInte;
			}
			else {
				PayInte = ActualAmout4;
				ActualAmout5 = 0.0;
			}			
			double ActualAmout6;
			if (ActualAmout5 > PayOverDueCorp){
				ActualAmout6 = ActualAmout5 - PayOverDueCorp;
			}
			else {
				PayOverDueCorp = ActualAmout5;
				ActualAmout6 = 0.0;
			}	
			double ActualAmout7;
			if (ActualAmout6 > PayDefaultCorp){  
				ActualAmout7 = ActualAmout6 - PayDefaultCorp;
			}
			else {
				PayDefaultCorp = ActualAmout6;
				ActualAmout7 = 0.0;
			}	
			// Money left after current principal becomes the new LoanAmount and carries over to
			// the next unpaid term. The loop stops once it reaches 0.
			if (ActualAmout7 > PayCurrentCorp){
				LoanAmount = ActualAmout7 - PayCurrentCorp;
			}
			else {
				PayCurrentCorp = ActualAmout7;
				LoanAmount = 0.0;
			}		
			
			// Every term reached gets its own bill number from the counter.
			HashMap inputPara= new HashMap();
			ISerialNo = ISerialNo + 1;  
			BillNo = loanDate + NumberTools.lPad(ISerialNo,8,'0');	
			SerialNo = TransNo+BillNo;

			inputPara = SetInputPara(inputPara,"LoanTerm",loan.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loan.getBusinessType());
			// Pay* fields carry the raw schedule amounts, and Actual* fields carry the applied
			// amounts rounded to 2 places.
			inputPara = SetInputPara(inputPara,"PayCurrentCorp",rs2.getDouble("PayCurrentCorp"),false);
			inputPara = SetInputPara(inputPara,"PayInte",rs2.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualCurrentCorp",NumberTools.round(PayCurrentCorp,2),false);
			inputPara = SetInputPara(inputPara,"ActualInte",NumberTools.round(PayInte,2));
			inputPara = SetInputPara(inputPara,"PayDefaultCorp",rs2.getDouble("PayDefaultCorp"),false);
			inputPara = SetInputPara(inputPara,"PayInnerInte",rs2.getDouble("PayInnerInte"),false);
			inputPara = SetInputPara(inputPara,"ActualDefaultCorp",NumberTools.round(PayDefaultCorp,2),false);
			inputPara = SetInputPara(inputPara,"ActualInnerInte",NumberTools.round(PayInnerInte,2));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"),false);
			inputPara = SetInputPara(inputPara,"PayOutInte",rs2.getDouble("PayOutInte"),false);
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",NumberTools.round(PayOverDueCorp,2));
			inputPara = SetInputPara(inputPara,"ActualOutInte",NumberTools.round(PayOutInte,2));
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs2.getDouble("PayInnerInteFine"),false);
			inputPara = SetInputPara(inputPara,"PayOutInteFine",rs2.getDouble("PayOutInteFine"),false);
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",NumberTools.round(PayInnerInteFine,2));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",NumberTools.round(PayOutInteFine,2));
			inputPara = SetInputPara(inputPara,"OrgID",loan.getOrgID(),false);
			inputPara = SetInputPara(inputPara,"GracePeriod",loan.getGracePeriod(),false);
			inputPara = SetInputPara(inputPara,"TransNo",TransNo,false);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo,false);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo,false);
			inputPara = SetInputPara(inputPara,"BillType","22",false);
			inputPara = SetInputPara(inputPara,"AccountFlag","0",false);
			inputPara = SetInputPara(inputPara,"AccDate",transDate,false);
			inputPara = SetInputPara(inputPara,"DeductType","B",false);
			// Return channel "30" is fixed for bills from this method, while BatchPayAcc passes
			// its channelFlag.
			inputPara = SetInputPara(inputPara,"ReturnChannel","30",false);
			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo,false);
			inputPara = SetInputPara(inputPara,"STerm",rs2.getInt("STerm"),false);
			inputPara = SetInputPara(inputPara,"AheadNum",rs2.getInt("AheadNum"),false);
			inputPara = SetInputPara(inputPara,"PayDate",rs2.getString("PayDate"),false);
			inputPara = SetInputPara(inputPara,"Currency",loan.getCurrency(),false);
			inputPara = SetInputPara(inputPara,"DeductAccNo",rs2.getString("DeductAccNo"),false);
			inputPara = SetInputPara(inputPara,"DeductAccNo1",rs2.getString("DeductAccNo1"),false);
			inputPara = SetInputPara(inputPara,"DeductAccNo2",rs2.getString("DeductAccNo2"),false);
			inputPara = SetInputPara(inputPara,"LoanBalance",loan.getNormalBalance()+loan.getOverDueBalance(),false);
			inputPara = SetInputPara(inputPara,"OverDueInte",rs2.getDouble("OverDueInte"),false);
			inputPara = SetInputPara(inputPara,"BusinessSubType",loan.getBusinessSubType());		
			inputPara = SetInputPara(inputPara,"CustomerType",loan.getCustomerType());
			// An empty, null or "PAB" flag maps to "0" and "SDB" maps to "1". Any other flag
			// leaves BankFlag unset.
			if("".equals(loan.getBankFlag()) || loan.getBankFlag()==null || "PAB".equals(loan.getBankFlag())){
				inputPara = SetInputPara(inputPara,"BankFlag","0");
			}else if(loan.getBankFlag().equals("SDB")){
				inputPara = SetInputPara(inputPara,"BankFlag","1");
			}
			// The Calc helpers read the full allocation from the map before the ledger keys are
			// overwritten below.
			CalcLoanPay cLoanPay=new CalcLoanPay();
			cLoanPay.CalcBackBill(inputPara, bb);	
			cLoanPay.CalcLoanBackStatus(inputPara,lb);
			cLoanPay.CalcLoanBalance(inputPara,loan);
			//记账时只记逾期本金，利息以负逾期本金对冲，罚息复利不记
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",NumberTools.round(PayOverDueCorp,2));
			inputPara = SetInputPara(inputPara,"ActualInte",NumberTools.round(0.0-PayOverDueCorp,2));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",0.0);
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",0.0);
			inputPara = SetInputPara(inputPara,"ActualOutInte",0.0);
			inputPara = SetInputPara(inputPara,"ActualInnerInte",0.0);
			
			LedgerDeal(ld,lg,inputPara,register("LoanBalance", loan).register("BackBill", bb));

			// The bill insert and schedule update are queued after LedgerDeal. The loan update
			// waits until all terms of the row are done.
			bb.InsertBackBill();
			lb.UpdateSql();				
			lbsBillNo.add(BillNo);
			}
			rs2.close();
			// The loan balance is queued once per GJJ row, after all of its terms have been
			// applied.
			loan.UpdateLoanBalance();
			// Adds the amount consumed from this GJJ_CTOB row to useAmt. Example: PayAmt 1000 with
			// 200 left over adds 800, and a leftover of 0 adds 1000. A later run then sees only
			// the unused part through PayAmt-nvl(useAmt,0).
			ps3.setDouble(1,rs.getDouble("PayAmt")-LoanAmount);
			ps3.setString(2,rs.getString("LoanNo"));
			ps3.addBatch();
			// Counts GJJ rows, not bills, toward the 500-row commit.
			updCount++;
			if(updCount>=500){
				updCount=0;
				bb.executeBatch();
				lb.executeBatch();
				loan.executeBatch();
				ld.executeBatch();
				lg.executeBatch();		
				ps3.executeBatch();
				// The collected bill numbers go to batchUpdateInteFine and are cleared after the
				// commit.
				bb2.batchUpdateInteFine(lbsBillNo, conn);
				conn.commit();
				lbsBillNo.clear();
			}			
		}	
		bb.executeBatch();
		lb.executeBatch();
		loan.executeBatch();
		ld.executeBatch();
		lg.executeBatch();		
		ps3.executeBatch();
		bb2.batchUpdateInteFine(lbsBillNo, conn);
		lbsBillNo.clear();
		conn.commit();

		bb.close();
		bb2.close();
		lb.close();
		loan.close();
		ld.close();
		lg.close();		
		rs.close();
		ps1.close();
		ps.close();
		ps2.close();
		ps3.close();
		}
		catch(Exception e){
			// Rolls back only the work since the last commit, and useAmt updates already committed
			// stay.
			conn.rollback();
			throw e;
		}
	}
}
