/*
 * Posts loan repayment, early repayment, fee collection, waiver, payoff and disbursement
 * transactions to the account tables and ledger. Each method reads its source rows (an open
 * Back_Bill, loanback_status schedule rows, deduct_data rows or GJJ_CTOB receipts) and copies
 * amounts and loan attributes from LoanBalance into a HashMap of named AttributeField inputs. That
 * map goes to CalcLoanPay or CalcAheadPay, which fill the BackBill, LoanBackStatus and LoanBalance
 * objects. In most methods LedgerDeal then builds ledger entries from the same map and the
 * registered objects, the executeBatch calls follow, and UpdateLedgerGeneral.HandLedgerGeneral
 * runs for the loan. Single-bill methods do not commit, while the looping batch methods commit
 * every 500 postings and roll back and rethrow on failure; the check methods query the schedule or
 * ledger first so callers can refuse a bill whose amounts no longer fit.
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
 * Holds no fields: every method creates its own entity objects, statements and input map, so
 * nothing carries from one call to the next except what has been written through conn.
 */
public class TransPayHandAheadPayAcc_200203 extends TransProvider implements TransactionImpl{

	//统一还款分录入口
	public void execute(String transNo, String billNo, String other, String batDate, 
			ASValuePool transInfo, Connection conn) throws Exception {

		// Every call through this entry point is posted as an early repayment; only transNo,
		// billNo, batDate and conn are passed on, and batDate is the date later handed to
		// DeleteLoanBackStatus.
		HandAheadPayAcc(transNo, billNo, batDate, conn);

	}

	//检查数据是否满足授权规则
	public boolean check(String putOutNo,int STerm,int aheadNum,double ActualPayCorp,double ActualInte,
			double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,Connection conn) throws Exception{
		// Returns true when no schedule row can absorb the bill, and every caller shown throws on
		// true, so true means reject. A row matches only when it is still open (PayOffFlag '0')
		// and each remaining amount (Pay column minus Actual column) is at least the bill's
		// matching amount. It must also be either a regular period (AheadNum 0) due by the loan's
		// CalcDayInteDate or an early-repayment row (AheadNum 1 or more) booked by the business
		// date. Example: PayInte 100 and ActualInte 40 leave 60; a bill with ActualInte 70 fails
		// 60>=70, no row comes back, and the caller throws.
		boolean isCheck = true;

		Statement ps;
		ResultSet rs;

		// The bill's principal figure is compared with PayOverdueCorp minus ActualOverdueCorp, so
		// only overdue principal is tested, and the fee column PayAmount1 is not part of this
		// check. String inputs go through StringEscapeUtils.escapeSql; the numbers are appended as
		// Java prints them.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"
			+" and Sterm="+STerm+" and AheadNum="+aheadNum
			+" and PayOverdueCorp-ActualOverdueCorp>="+ActualPayCorp+" and PayInte-ActualInte>="+ActualInte
			+" and PayInnerInte-ActualInnerInte>="+ActualInnerInte+" and PayOutInte-ActualOutInte>="+ActualOutInte
			+" and PayInnerInteFine-ActualInnerInteFine>="+ActualInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+ActualOutInteFine
			+" and PayOffFlag='0'"
			+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or "
			+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		
		ps = conn.createStatement();
		rs = ps.executeQuery(sSql);
		// One matching row is enough; its columns are not read.
		if(rs.next()){
			isCheck = false;
		}
		rs.close();
		ps.close();

		return isCheck;
	}

	//检查本期是否已还清，已还清返回"0"
	public String checkFinsh(String putOutNo,int STerm,int aheadNum,double ActualPayCorp,double ActualInte,
			double ActualInnerInte,double ActualOutInte,double ActualInnerInteFine,double ActualOutInteFine,double ActualPayAmount1,Connection conn) throws Exception{
		// Returns "0" when applying the bill would leave every remaining amount of the period at
		// exactly zero, the fee column PayAmount1 included, and "1" otherwise. Unlike check, there
		// is no PayOffFlag or date condition. Example: PayInte 100, ActualInte 40 and a bill
		// amount of 60 give 100-40-60=0 for that column; all seven columns must reach zero for the
		// row to match.
		String payOffFlag = "1";
		Statement ps;
		ResultSet rs;
		
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"
			+" and Sterm="+STerm+" and AheadNum="+aheadNum
			+" and PayOverdueCorp-ActualOverdueCorp-"+ActualPayCorp+"=0 and PayInte-ActualInte-"+ActualInte+"=0"
			+" and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0 and PayOutInte-ActualOutInte-"+ActualOutInte+"=0"
			+" and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerInteFine+"=0"
			+" and PayOutInteFine-ActualOutInteFine-"+ActualOutInteFine+"=0"
			+" and payamount1-ActualPayAmount1- "+ActualPayAmount1+"=0";
		ps = conn.createStatement();
		rs = ps.executeQuery(sSql);
		if(rs.next()){
			payOffFlag = "0";
		}
		rs.close();
		ps.close();
		return payOffFlag;
	}

	//检查本期费用分录是否已登记，已登记返回"0"
	public String checkAGVFee(String putOutNo,int STerm,int aheadNum,Connection conn) throws Exception{
		// Returns "0" when a Back_Bill row of the same loan, term and AheadNum has a BillNo that
		// appears in ledger_detail with a transid starting 7003, subject 600101010 or 600104003
		// and a positive credit amount, and "1" otherwise. HandirrPayAcc fills in the period fee
		// amounts only when this returns "1".
		String sAGVEqual="1";
		Statement ps;
		ResultSet rs;
		String sSql = "select 1 from back_bill "+ 
		 "where billno in (select billno from ledger_detail where transid like '7003%' "+
		 " and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0)"+
		 " and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'   and sterm="+ STerm + " and aheadnum= "+aheadNum;
		
		ps = conn.createStatement();
		rs = ps.executeQuery(sSql);
		if(rs.next()){
			sAGVEqual = "0";
		}
		rs.close();
		ps.close();
		return sAGVEqual;
	}

	//检查科目余额是否满足分录规则
	public boolean checkBalance(String putOutNo,String subjectno,double value,Connection conn) throws Exception{
		// Returns true when the loan has no ledger_general row for the given subject whose debit
		// plus credit balance reaches value; callers throw on true. Example: a balance of 50
		// against a value of 80 gives no row, so true and the caller refuses the bill; a balance
		// of 120 returns false and posting continues. A loan with no row for the subject at all
		// also returns true.
		boolean isCheck = true;
		Statement ps;
		ResultSet rs;

		String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"
			+" and (debitbalance+creditbalance)>="+value+" and subjectno='"+StringEscapeUtils.escapeSql(subjectno)+"'";

		ps = conn.createStatement();
		rs = ps.executeQuery(sSql);
		if(rs.next()){
			isCheck = false;
		}
		rs.close();
		ps.close();

		return isCheck;
	}

	/**
	 * Posts an open bill (BillStatus '0') as a new repayment bill of type 03 with DeductType B,
	 * whose BillNo is transNo followed by the source billNo. The fee collected (ActualpayAmount1)
	 * is split into fee interest and fee principal, and the cash flow and fine totals are chosen
	 * by bank code. Period fee amounts are added when checkAGVFee reports no fee entry yet. No
	 * check() call runs before posting. When no open bill matches, nothing is posted and only the
	 * objects are closed.
	 */
	public void HandirrPayAcc(String transNo, String billNo, String batDate,
			Connection conn) throws Exception {
		
		String sSQL =""; 
		PreparedStatement ps;
		ResultSet rs;
		
		// Remaining fee interest and fee principal of the bill's period, read from loanback_status
		// below; they stay zero when the period row is missing.
		double payFeeInte =0.0d;
		double payFeeCorp =0.0d;
		
		double actualPayfeeInte =0.0d;
			
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		// Each entity's statements are opened on conn before any Calc, Insert or Update call uses
		// them: the bill is inserted, the schedule updated or inserted, the balance updated,
		// ledger detail inserted and ledger general updated or inserted.
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
		
		// Only an open bill (BillStatus '0') is picked up; the dc-prefixed columns, batchserialno
		// and transchannel are copied into input unchanged.
		sSQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
						+"PayOutInte,ActualOverdueCorp,ActualOutInte,"
						+"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
						+"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney"
						+", dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus"
						+",batchserialno,transchannel "						
						+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		rs = ps.executeQuery();
		// Every amount column is copied into input under its own name before the calculators run,
		// because CalcLoanPay and LedgerDeal receive the map, not the result set.
		if (rs.next()) {
			//数据的查询
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input, "ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"));
			input = SetInputPara(input, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"));
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "ActualOutInte", rs.getDouble("ActualOutInte"));
			
			input = SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			
			input = SetInputPara(input, "PayMoney", rs.getDouble("PayMoney"));
			input = SetInputPara(input, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			
			input = SetInputPara(input, "dcPayCorp", rs.getDouble("dcPayCorp"));
			input = SetInputPara(input, "dcActualCorp", rs.getDouble("dcActualCorp"));
			input = SetInputPara(input, "dcPayInte", rs.getDouble("dcPayInte"));
			input = SetInputPara(input, "dcActualInte", rs.getDouble("dcActualInte"));
			input = SetInputPara(input, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			input = SetInputPara(input, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			input = SetInputPara(input, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			input = SetInputPara(input, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			input = SetInputPara(input, "dcPayDate", rs.getString("dcPayDate"));
			input = SetInputPara(input, "dcStatus", rs.getString("dcStatus")); 
			
			input = SetInputPara(input, "batchserialno", rs.getString("batchserialno"));
			input = SetInputPara(input, "TranSchannel", rs.getString("transchannel"));
			
			// Loads the loan's balance row; its bank code decides the branches below and its
			// attributes are copied into input.
			LB.SetLoanBalance(rs.getString("PutOutNo"), conn);

			// 查询费用收取金额
			sSQL = "select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?";
			// Gives the unpaid fee interest (feeinte minus actualpayfeeinte) and fee principal for
			// the same term and AheadNum; the first row returned is used.
			PreparedStatement ps1 = conn.prepareStatement(sSQL);
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ps1.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = ps1.executeQuery();
			if (rs1.next()) {
				payFeeInte = rs1.getDouble("feeinte");
				payFeeCorp = rs1.getDouble("feecorp");
				rs1.getDouble("cashflow");
			}
			rs1.close();
			ps1.close();

			// 金额分配
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				// Fee partly collected: the collected amount goes to fee interest first and the
				// rest to fee principal, with no cap at the unpaid fee principal. Example:
				// ActualpayAmount1 100 and payFeeInte 30 give actualPayfeeInte 70, so PayFeeInte
				// 30 and PayFeeCorp 70. With ActualpayAmount1 20 the difference is -10, so all 20
				// is fee interest and fee principal is 0. When payFeeInte is zero or less, fee
				// interest is 0 and the whole difference is fee principal.
				actualPayfeeInte = rs.getDouble("ActualpayAmount1") - payFeeInte;
				if (actualPayfeeInte > 0) {
					if (payFeeInte > 0) {
						input = SetInputPara(input, "PayFeeInte", NumberTools.round(payFeeInte, 2));
						input = SetInputPara(input, "ActualPayfeeInte", payFeeInte);
						input = SetInputPara(input, "PayFeeCorp", NumberTools.round(actualPayfeeInte, 2));
						input = SetInputPara(input, "ActualFeeCorp", actualPayfeeInte);
					} else {
						input = SetInputPara(input, "PayFeeInte", 0);
						input = SetInputPara(input, "ActualPayfeeInte", 0);

						input = SetInputPara(input, "PayFeeCorp", NumberTools.round(actualPayfeeInte, 2));
						input = SetInputPara(input, "ActualFeeCorp", actualPayfeeInte);
					}

				} else {
					input = SetInputPara(input, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					input = SetInputPara(input, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					input = SetInputPara(input, "PayFeeCorp", 0);
					input = SetInputPara(input, "ActualFeeCorp", 0);
				}

				// For the three listed bank codes the cash flow is the sum of the four dc actual
				// columns; for any other code it is actual overdue principal plus interest, inner
				// interest and out interest. The full-collection branch below repeats the same
				// choice.
				if ("RL20160427000001".equals(LB.getBankCodeNo())
					|| "RL20160801000001".equals(LB.getBankCodeNo())
					|| "RL20160509000001".equals(LB.getBankCodeNo())) {					
					input = SetInputPara(input, "PayCashFlow", rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
				}
				else input = SetInputPara(input, "PayCashFlow", rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
			// 全额收取
			} else {
				
				// Fee fully collected (PayAmount1 not above ActualpayAmount1): the unpaid fee
				// interest and fee principal from the schedule are posted as they stand, rounded
				// to 2 places in the Pay keys and unrounded in the Actual keys.
				input = SetInputPara(input, "PayFeeInte", NumberTools.round(payFeeInte, 2));
				input = SetInputPara(input, "ActualPayfeeInte", payFeeInte);
				input = SetInputPara(input, "PayFeeCorp", NumberTools.round(payFeeCorp, 2));
				input = SetInputPara(input, "ActualFeeCorp", payFeeCorp);
			
				if ("RL20160427000001".equals(LB.getBankCodeNo())
					|| "RL20160801000001".equals(LB.getBankCodeNo())
					|| "RL20160509000001".equals(LB.getBankCodeNo())) {
					input = SetInputPara(input, "PayCashFlow", rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
				}
				else input = SetInputPara(input, "PayCashFlow", rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
				
			}
			
			// PayFineAmt is ActualInnerInteFine plus ActualOutInteFine in both branches.
			if ("RL20160509000001".equals(LB.getBankCodeNo())
				|| "RL20160801000001".equals(LB.getBankCodeNo())) {
				input = SetInputPara(input, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
				}
			else input = SetInputPara(input, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			// The new bill's BillNo and SerialNo are both transNo followed by the source billNo;
			// for example transNo 2003 with billNo B17 gives 2003B17.
			String serialNo = transNo+billNo;
			// The Manager keys repeat the fee split under second names; ActualFeeCorp and
			// ActualPayfeeInte are set in every branch above, so these reads find values.
			input = SetInputPara(input, "ManagerFeeCorp", getDoubleInputPara(input, "ActualFeeCorp"));
			input = SetInputPara(input, "ManagerFeeInte", getDoubleInputPara(input, "ActualPayfeeInte"));
			
			// Writes the two fee figures to standard output.
			System.out.println("##########################="+getDoubleInputPara(input, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(input, "ActualPayfeeInte"));
			
			// 基础数据的查询
			input = SetInputPara(input, "TransNo",transNo);
			input = SetInputPara(input, "BillNo", transNo+billNo);
			input = SetInputPara(input, "SerialNo", serialNo);			
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "B");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			// The bill type is fixed to 03 whatever the source bill's type, and DeductType is B.
			input = SetInputPara(input, "BillType", "03");
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			input = SetInputPara(input, "Currency", LB.getCurrency());
			input = SetInputPara(input, "OrgID", LB.getOrgID());
			// 分录需要的数据
			input = SetInputPara(input, "LoanTerm", LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LB.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
			input = SetInputPara(input, "CustomerType", LB.getCustomerType());
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			// The three period fee keys start at zero and are replaced below only for the listed
			// bank codes when no fee entry exists yet.
			input = SetInputPara(input, "MonyInte", 0);
			input = SetInputPara(input, "PayMonyInte", 0);
			input = SetInputPara(input, "ConFeeInte", 0);
			
			input = SetInputPara(input, "TopBusinessType", LB.getTopBusinessType());
			
			this.checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
			// "1" means no ledger fee entry was found for this period, which gates the fee amounts
			// below.
			String sAGVEqual = this.checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			
			// Reads the period's deferred value, fee interest and confirmation fee by term and
			// loan only, without AheadNum, and keeps the first row returned; each value stays 0
			// when no row matches.
			PreparedStatement psT = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			psT.setInt(1, rs.getInt("STerm"));
			psT.setString(2, rs.getString("PutOutNo"));
			ResultSet rsT = psT.executeQuery();
			double  DeferredValue = 0.0d;
			double  FeeInte = 0.0d;
			double  ConFee=0.0d;
			if (rsT.next()) {
				DeferredValue = rsT.getDouble("feedeferredvalue");
				FeeInte = rsT.getDouble("feeinte");
				ConFee = rsT.getDouble("confee");
			}
			rsT.close();
			psT.close();
			
			String strCalcBaseDate = "";
			// Earliest unpaid due date on or before batDate for the loan; when the converted value
			// is empty, batDate is used instead.
			String delVaryOverDueSQL = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+ StringEscapeUtils.escapeSql(batDate)+ "' ";
			PreparedStatement vPstmtDelVaryOverDue = conn.prepareStatement(delVaryOverDueSQL);
			vPstmtDelVaryOverDue.setString(1, rs.getString("PutOutNo"));
			ResultSet vRsDelVaryOverDue = vPstmtDelVaryOverDue.executeQuery();
			if (vRsDelVaryOverDue.next()) {
				strCalcBaseDate = DataConvert.toString(vRsDelVaryOverDue.getString("PayDate"));
			}
			vRsDelVaryOverDue.close();
			vPstmtDelVaryOverDue.close();
			
			if ("".equals(strCalcBaseDate)) {
				strCalcBaseDate = batDate;
			}

			//费用分录未登记时按产品取本期递延、年化及确认费
			if("1".equals(sAGVEqual)
				&& (LB.getBankCodeNo().equals("RL20160427000001")||LB.getBankCodeNo().equals("RL20160509000001")
					||LB.getBankCodeNo().equals("RL20160801000001")||LB.getBankCodeNo().equals("RL20160418000001")
					||LB.getBankCodeNo().equals("RL20141128000002")||LB.getBankCodeNo().equals("RL20150105000002")
					||LB.getBankCodeNo().equals("RL20160413000004")||LB.getBankCodeNo().equals("RL20150331000005")
					||LB.getBankCodeNo().equals("RL20160602000001")||LB.getBankCodeNo().equals("RL20151021000002")
					||LB.getBankCodeNo().equals("RL20151127000001")
				)){

					// Any of the listed bank codes, in any of the three groups, gets the same
					// three values rounded to 2 places: deferred value as MonyInte, fee interest
					// as PayMonyInte and confirmation fee as ConFeeInte. Other bank codes, or a
					// period whose fee entry is already registered, keep the zeros set earlier.
					input = SetInputPara(input, "MonyInte", NumberTools.round(DeferredValue, 2));
					input = SetInputPara(input, "PayMonyInte", NumberTools.round(FeeInte, 2));
					input = SetInputPara(input, "ConFeeInte", NumberTools.round(ConFee, 2));
					
			   
			}else if("1".equals(sAGVEqual)
					&& (LB.getBankCodeNo().equals("RL20150629000003")||LB.getBankCodeNo().equals("RL20151110000001")
						||LB.getBankCodeNo().equals("RL20151214000001")
					)){

						input = SetInputPara(input, "MonyInte", NumberTools.round(DeferredValue, 2));
						input = SetInputPara(input, "PayMonyInte", NumberTools.round(FeeInte, 2));
						input = SetInputPara(input, "ConFeeInte", NumberTools.round(ConFee, 2));
						
				}else if("1".equals(sAGVEqual)
						&& LB.getBankCodeNo().equals("RL20151210000001")
						  ){

							input = SetInputPara(input, "MonyInte", NumberTools.round(DeferredValue, 2));
							input = SetInputPara(input, "PayMonyInte", NumberTools.round(FeeInte, 2));
							input = SetInputPara(input, "ConFeeInte", NumberTools.round(ConFee, 2));
							
					}
			
			// CalcBackBill fills BB from input; the batch serial is set on BB afterwards, then
			// CalcLoanIRRBackStatus fills LS from the same input.
			CalcLoanPay CB = new CalcLoanPay();
			CB.CalcBackBill(input, BB);
			BB.setBatchSerialNo(getStringInputPara(input, "batchserialno"));
			CB.CalcLoanIRRBackStatus(input, LS);

			// The Update and Insert calls come before LedgerDeal and the executeBatch calls, and
			// UpdateLedgerGeneral.HandLedgerGeneral runs last for the loan, after the ledger
			// detail and general batches.
			LS.UpdateSql();
			BB.InsertBackBill();
			LB.UpdateLoanBalance();
			
			LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));// 登记放款信息和还款信息

			BB.executeBatch();
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			BB.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}
		
		// The entity objects and the bill query are closed whether or not an open bill was found.
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}		
	}
	
	/**
	 * Posts an open bill in place: the existing Back_Bill row is updated with BillNo kept as
	 * billNo and DeductType S. check() runs first and throws when the period can no longer absorb
	 * the bill's amounts; the exception text points to a possible duplicate bill. The schedule is
	 * calculated and written, then the loan balance and status are recalculated, and for transNo
	 * 2401 or 2001 CalcLoanPay2.LoanBackStatus runs after the ledger batches.
	 */
	public void HandPayAcc(String transNo, String billNo, String batDate,
			Connection conn) throws Exception {
			
		String sSQL ="";
		PreparedStatement ps;
		ResultSet rs;
			
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		// Here the bill is updated, not inserted as in HandirrPayAcc.
		BB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		sSQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
					+"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
					+"PayOutInte,ActualOverdueCorp,ActualOutInte,"
					+"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
					+"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney"
					+",dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus"
					+",transchannel "						
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			
			// 1、检查业务是否满足授权规则
			if(this.check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				// check returned true, so no schedule row can absorb the amounts and the posting
				// stops before input is built.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			
			// SerialNo is transNo plus billNo, while BillNo stays the source billNo because the
			// row is updated in place.
			String serialNo = transNo+billNo;
					
			input = SetInputPara(input, "TransNo",transNo);
			input = SetInputPara(input, "BillNo",billNo);
			input = SetInputPara(input, "SerialNo",serialNo);
			input = SetInputPara(input, "AccDate",rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType","S");
			input = SetInputPara(input, "PutOutNo",rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm",rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum",rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType",rs.getString("BillType"));
			input = SetInputPara(input, "PayDate",rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate",rs.getString("SendDate"));
			
						
			// The balance row is loaded before its currency, organisation and product attributes
			// are copied into input.
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
			
			input = SetInputPara(input, "Currency",LB.getCurrency());
			input = SetInputPara(input, "OrgID",LB.getOrgID());
			input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType",LB.getBusinessType());
			input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
			input = SetInputPara(input, "CustomerType",LB.getCustomerType());
			input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
			
			//数据的查询
			input = SetInputPara(input, "PayInte",rs.getDouble("PayInte"));
			input = SetInputPara(input, "ActualInte",rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayInnerInte",rs.getDouble("PayInnerInte"));
			input = SetInputPara(input, "ActualInnerInte",rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "PayOutInte",rs.getDouble("PayOutInte"));
			input = SetInputPara(input, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "ActualOutInte",rs.getDouble("ActualOutInte"));
			input = SetInputPara(input, "PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input, "PayOutInteFine",rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input, "ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input, "ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "PayAmount1",rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "PayMoney",rs.getDouble("PayMoney"));
			input = SetInputPara(input, "ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
			input = SetInputPara(input, "dcPayCorp",rs.getDouble("dcPayCorp"));
			input = SetInputPara(input, "dcActualCorp",rs.getDouble("dcActualCorp"));
			input = SetInputPara(input, "dcPayInte",rs.getDouble("dcPayInte"));
			input = SetInputPara(input, "dcActualInte",rs.getDouble("dcActualInte"));
			input = SetInputPara(input, "dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			input = SetInputPara(input, "dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			input = SetInputPara(input, "dcPayOutFine",rs.getDouble("dcPayOutFine"));
			input = SetInputPara(input, "dcActualOutFine",rs.getDouble("dcActualOutFine"));
			input = SetInputPara(input, "dcPayDate",rs.getString("dcPayDate"));
			input = SetInputPara(input, "dcStatus",rs.getString("dcStatus"));
			
			input = SetInputPara(input, "TopBusinessType", LB.getTopBusinessType());	
			input = SetInputPara(input, "TranSchannel", rs.getString("transchannel"));
			
			//交易2701：汇总该借据已还款单据（类型11）的本金和利息
			if(transNo.equals("2701")){
				double TuiKuan = 0;
				// Transaction 2701 also passes PaySum, the principal plus interest of every type
				// 11 bill of the loan; nvl makes it 0 when there are none.
				PreparedStatement ps0 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps0.setString(1, LB.getPutOutNo());
				ResultSet rs0 = ps0.executeQuery();
				if (rs0.next()){
				TuiKuan = rs0.getDouble("paySum");	
				}
				rs0.close();
				input = SetInputPara(input, "PaySum", TuiKuan);
			}
			
			// 分录需要的数据
			CalcLoanPay CB = new CalcLoanPay();
			// CalcLoanBackStatus fills LS and its batch is executed right away, before
			// CalcLoanBalanceLoanStatus is given conn, so schedule rows that call reads through
			// conn already carry this bill's update.
			CB.CalcBackBill(input, BB);
			CB.CalcLoanBackStatus(input,LS);			
			LS.UpdateSql();
			LS.executeBatch();
			CB.CalcLoanBalanceLoanStatus(input, LB, conn);
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			
			LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));// 登记放款信息和还款信息

			BB.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			// For 2401 and 2001 the schedule is processed again through CalcLoanPay2 after all
			// batches and before HandLedgerGeneral; BatchPayAcc2 makes the same call after
			// HandLedgerGeneral and for 2401 only.
			if (transNo.equals("2401") || transNo.equals("2001")) {
				new CalcLoanPay2().LoanBackStatus(input,conn);
			}
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
			
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}	
		
	/**
	 * Books a payoff bill of type 08 (STerm 0, AheadNum 0, new BillNo from DBFunction.getSerialNo)
	 * for one loan, with fees prorated by day. It picks a charging date: batDate, or the day after
	 * the last 700101 ledger entry when the loan has been unpaid longer than the bank's
	 * no-interest days. It then reads the next and latest period around that date, the
	 * business_putout totals and the ledger balances, and derives the amounts for LedgerDeal.
	 * business_putout's PayFeeInte and PayFeeCorp are overwritten; no schedule rows are written
	 * and HandLedgerGeneral is not called.
	 */
	public void AutoPayOff(String transNo,
			String putOutSerialNo, String putOutNo, String batDate, Connection conn)
			throws Exception {
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();

		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);
				
		HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();

		// sBatDate keeps the date as passed, because batDate may be replaced by the charging date
		// below; AccDate, SendDate and the unpaid principal and interest query use sBatDate.
		String sOccurDate = "";  //最近分录日期
		String sBatDate = batDate; //原始批量日期
		
		// Latest occurdate of a 700101 ledger entry for the loan; nextDate is the day after it.
		PreparedStatement ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()){
			sOccurDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		String nextDate = DateTools.getRelativeDate(sOccurDate,"D",1);//最近分录日期+1天
		//获取计费基准日期，即最小应还款日
		String strCalcBaseDate = "";
		// Earliest unpaid due date on or before batDate, or batDate itself when there is none;
		// days runs from it to batDate and measures how long the loan has been unpaid.
		String delVaryOverDueSQL = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+ StringEscapeUtils.escapeSql(batDate)+ "' ";
		PreparedStatement vPstmtDelVaryOverDue = conn.prepareStatement(delVaryOverDueSQL);
		vPstmtDelVaryOverDue.setString(1, putOutNo);
		ResultSet vRsDelVaryOverDue = vPstmtDelVaryOverDue.executeQuery();
		if (vRsDelVaryOverDue.next()) {
			strCalcBaseDate = DataConvert.toString(vRsDelVaryOverDue.getString("PayDate"));
		}
		vRsDelVaryOverDue.close();
		vPstmtDelVaryOverDue.close();
		if ("".equals(strCalcBaseDate)) {
			strCalcBaseDate = batDate;
		}
		// When days exceeds the bank's no-interest day count from GetLedgerDetailList, batDate
		// becomes nextDate and every later date filter here uses it. Example: 95 unpaid days
		// against a limit of 90 moves batDate to the day after the last 700101 entry.
		int days = DateTools.getDays(strCalcBaseDate,batDate);
		
		//查询放款信息表
		LB.SetLoanBalance(putOutNo, conn);
		//超过不计息天数时以最近分录日期+1天为计费日期
		if(days>new GetLedgerDetailList().getNotCalInte(LB.getBankCodeNo(), conn)) batDate = nextDate;  

		// Fee figures of the next period, the one whose term follows the last term due before
		// batDate; they stay 0 when that term does not exist.
		double DeferredValue = 0.0d;//当期需摊销递延下期价值
		double FeeInte = 0.0d;//当期需收年化
		double ConFee=0.0d;
		double PayDefertFee = 0.0d;
		String sNextPayDate = "";
		String sPayDate = "";

		//下一期的还款计划
		PreparedStatement psT = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// Example: terms 1 to 3 fall before batDate, so term 4 supplies the deferred value, fee
		// interest, FeeCorp and its paydate.
		psT.setString(1, putOutNo);
		psT.setString(2, batDate);
		psT.setString(3, putOutNo);
		ResultSet rsT = psT.executeQuery();
		if (rsT.next()) {
			rsT.getInt("putoutday");
			DeferredValue = rsT.getDouble("feedeferredvalue");//需摊销的递延下期价值
			FeeInte  = rsT.getDouble("feeinte");//需收年化手续费
			PayDefertFee  = rsT.getDouble("FeeCorp");
			sNextPayDate  = rsT.getString("paydate");
		}
		rsT.close();
		psT.close();
		// When the next period is due exactly on batDate and days is 80, the three next-period fee
		// figures are zeroed.
		if(sNextPayDate.equals(batDate)&&days==80){
			DeferredValue=0;
			FeeInte=0;
			PayDefertFee=0;
		}
		
		//计费日期之前的最新一期
		psT = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// Latest term due before batDate: its paydate becomes PayDate and the start of the
		// proration, and its confeeremain becomes ConFeeInte.
		psT.setString(1, putOutNo);
		psT.setString(2, batDate);
		psT.setString(3, putOutNo);
		rsT = psT.executeQuery();
		if (rsT.next()) {
			sPayDate = rsT.getString("paydate");
			ConFee = rsT.getDouble("confeeremain");//确认费
		}
		rsT.close();
		psT.close();
		
		double OverDueBalance = 0.0d;//逾期本金
		double PayInnerInte = 0.0d;//罚息
		double OutstandingValue = 0.0d;//含息转本
		double payInteFine = 0.0d;
		double payOutFinal = 0.0d;
		double tolAmt = 0.0d;
		double LimitSum =0.0d;
		
		// Reads the loan's totals from business_putout by putOutSerialNo; TolAMT is overdue
		// balance plus penalty interest plus both fine columns, computed in SQL.
		psT = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		psT.setString(1, putOutSerialNo);
		rsT = psT.executeQuery();
		if (rsT.next()) {
			OverDueBalance = rsT.getDouble("OverDueBalance");//逾期本金
			PayInnerInte = rsT.getDouble("PayInnerInte");//罚息
			OutstandingValue =  rsT.getDouble("holdbalance");//含息转本金
			rsT.getDouble("PayAmount1");
			rsT.getDouble("PayInnerInteFine");
			tolAmt = rsT.getDouble("TolAMT");
			LimitSum = rsT.getDouble("Limitsum");
			payOutFinal = rsT.getDouble("PayOutFine");
			payInteFine = rsT.getDouble("PayInteFine");
		}
		rsT.close();
		psT.close();
		
		double NPayAmount = 0.0d; 
		double PayAmount1 = 0.0d;  
		
		// Unpaid fee principal and fee interest summed over all periods due by batDate;
		// business_putout is later set from these plus the prorated part of the next period.
		psT = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		psT.setString(1, batDate);
		psT.setString(2, putOutNo);
		rsT = psT.executeQuery();
		if (rsT.next()) {
			PayAmount1 =  rsT.getDouble("corp");
			NPayAmount =  rsT.getDouble("Inte");
		}
		rsT.close();
		psT.close();
		
		// days1 counts the days since the latest due date, and every monthly fee figure below is
		// prorated as value/30*days1. Example: DeferredValue 300 and days1 12 give MonyInte
		// 300/30*12 = 120.
		int days1 = DateTools.getDays(sPayDate,batDate);
		
		// BillNo is a fresh serial from DBFunction.getSerialNo, and SerialNo puts transNo in front
		// of it.
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = transNo + serialNo;
		input = SetInputPara(input, "TransNo",transNo);
		input = SetInputPara(input, "BillNo",serialNo);
		input = SetInputPara(input, "SerialNo",sSerialNo);
		input = SetInputPara(input, "AccDate",sBatDate);
		input = SetInputPara(input, "DeductType","S");
		input = SetInputPara(input, "PutOutNo",putOutNo);
		input = SetInputPara(input, "STerm",0);
		input = SetInputPara(input, "AheadNum",0);
		input = SetInputPara(input, "BillType","08");
		input = SetInputPara(input, "PayDate",sPayDate);
		// SendDate joins sBatDate, a space, and the eight characters from index 11 of
		// StringFunction.getTodayNow(), which must therefore be at least 19 characters long.
		input = SetInputPara(input, "SendDate",new StringBuilder().append(sBatDate).append(" ").append(StringFunction.getTodayNow().substring(11,19)).toString());
		            
		input = SetInputPara(input, "Currency",LB.getCurrency());
		input = SetInputPara(input, "OrgID",LB.getOrgID());
		input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
		input = SetInputPara(input, "BusinessType",LB.getBusinessType());
		input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
		input = SetInputPara(input, "CustomerType",LB.getCustomerType());
		input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
		input = SetInputPara(input,"TopBusinessType", LB.getTopBusinessType());
		input = SetInputPara(input, "MonyInte",  NumberTools.round(DeferredValue/30*days1,2));
		input = SetInputPara(input, "PayMonyInte", NumberTools.round(FeeInte/30*days1, 2));
		input = SetInputPara(input, "ConFeeInte",NumberTools.round(ConFee, 2));
		
		double payDeferFee = 0.0d;
		double PayCorpInte = 0.0d;
		// Ledger balances by subject; when the map has entries, keys 240101002 and 112201009 must
		// both be present, since a missing one yields a null Double and doubleValue throws.
		HashMap map=LedgerGeneral.getBalance(LB.getPutOutNo(), conn);
		if(map.size()>0){
			payDeferFee=NumberTools.toDouble(((Double)map.get("240101002")).doubleValue());
			PayCorpInte=NumberTools.toDouble(((Double)map.get("112201009")).doubleValue());
		}
		
		double corpInte = 0.0d;
		double PayOutAmt = 0.0d;
		// Unpaid overdue principal and the three interest kinds, summed over periods due by the
		// original batch date.
		psT = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		psT.setString(1, putOutNo);
		psT.setString(2, sBatDate);
		rsT = psT.executeQuery();
		if (rsT.next()) {
			corpInte = rsT.getDouble("CorpInte");
			rsT.getDouble("FeeCorp");
		}
		psT.close();
		rsT.close();
		// For transfer models 3 and 4 the sum is replaced by the dc-column figures over all
		// periods with no date limit, and PayOutAmt takes the unpaid dc fines.
		if("3".equals(LB.getTransModle()) || "4".equals(LB.getTransModle())){
			psT = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			psT.setString(1, putOutNo);
			rsT = psT.executeQuery();
			if (rsT.next()) {
				corpInte = rsT.getDouble("CorpInte");
				rsT.getDouble("CorpSum");
				rsT.getDouble("FeeCorp");
				PayOutAmt = rsT.getDouble("PayOutAmt");// 应收罚息
			}
			psT.close();
			rsT.close();
		}
		
		double DaiCorpInte = 0.0d;
		// DaiCorpInte carries the unpaid principal and interest only for transfer models 2, 3 and
		// 4; for other models it is 0 and drops out of the totals below.
		if("2".equals(LB.getTransModle()) || "3".equals(LB.getTransModle()) || "4".equals(LB.getTransModle())){
			DaiCorpInte = corpInte;	
		}
		
		// PayDeferFee is the ledger deferred-fee balance less the prorated next-period deferred
		// value. Example: a balance of 500, DeferredValue 300 and days1 12 give 500-120 = 380.
		input = SetInputPara(input,"PayDeferFee",NumberTools.round(payDeferFee-DeferredValue/30*days1,2));
		double daiAmt = 0.0d;
		// Only transfer model 1 uses TolAMT as PayDaiAmt and PayAmt; every other model posts 0.
		if("1".equals(LB.getTransModle())) daiAmt = tolAmt;			
		
		input = SetInputPara(input,"PayDaiAmt",NumberTools.round(daiAmt, 2));
		input = SetInputPara(input,"PayAmt",NumberTools.round(daiAmt, 2));
		// PayCorpAmt and PayCorpFeeAmt carry the same figure: ledger balance 112201009 less fee
		// principal due so far less the prorated next-period FeeCorp. Example: 900 - 200 -
		// 150/30*12 = 640.
		input = SetInputPara(input,"PayCorpAmt",NumberTools.round(PayCorpInte-PayAmount1-PayDefertFee/30*days1, 2));
		input = SetInputPara(input,"PayDeferFeeAmt",NumberTools.round(payDeferFee-DeferredValue/30*days1,2));
		// innerInte is penalty interest less holdbalance.
		double innerInte = PayInnerInte - OutstandingValue;
		input = SetInputPara(input,"PayCorpFeeAmt",NumberTools.round(PayCorpInte-PayAmount1-PayDefertFee/30*days1, 2));
		input = SetInputPara(input,"PayDaiCorpInteAmt",NumberTools.round(DaiCorpInte,2));
		
		// For models other than 3 and 4 the two totals start from LimitSum; for 3 and 4 they start
		// from overdue principal and add the dc fines, and PayAcountAmt then subtracts
		// DaiCorpInte. PayDaiChangAmt is not rounded in that branch.
		if(!"3".equals(LB.getTransModle()) && !"4".equals(LB.getTransModle())){
			input = SetInputPara(input,"PayDaiChangAmt",NumberTools.round(LimitSum + innerInte + DaiCorpInte + payOutFinal + payInteFine, 2));
			input = SetInputPara(input,"PayAcountAmt",NumberTools.round(LimitSum + innerInte + payOutFinal + payInteFine, 2));
		}else{
			input = SetInputPara(input,"PayDaiChangAmt",OverDueBalance + PayInnerInte + PayOutAmt + payOutFinal + payInteFine);
			input = SetInputPara(input,"PayAcountAmt",NumberTools.round(OverDueBalance + PayInnerInte + PayOutAmt + payOutFinal + payInteFine - DaiCorpInte, 2));
		}
		// LimitSum, innerInte and DaiCorpInte cancel out, so PayLossAmt equals PayCorpInte minus
		// prorated FeeCorp minus payDeferFee minus prorated DeferredValue. Example: 900 - 60 - 500
		// - 120 = 220.
		input = SetInputPara(input,"PayLossAmt",LimitSum + innerInte + PayCorpInte - PayDefertFee/30*days1 + DaiCorpInte - payDeferFee - DeferredValue/30*days1
				- (LimitSum + innerInte + DaiCorpInte));
		
		// Overwrites PayFeeInte and PayFeeCorp of business_putout with the fees due so far plus
		// the prorated next-period fees; IrrRepayLoan reads these columns and subtracts what it
		// collects. Example: NPayAmount 40 plus 90/30*12 gives 76.
		PreparedStatement psU = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		psU.setDouble(1, NPayAmount+FeeInte/30*days1);
		psU.setDouble(2, PayAmount1+PayDefertFee/30*days1);
		psU.setString(3, putOutSerialNo);
		psU.executeUpdate();
		psU.close();
		
		// CalcAheadPay fills the payoff bill from input before it is inserted and before
		// LedgerDeal reads both registered objects.
		new CalcAheadPay().CalcBackBill(input,BB);
		BB.InsertBackBill();
		
		LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));// 登记放款信息和还款信息
		LD.executeBatch();
		LG.executeBatch();
		BB.executeBatch();
		
		LB.close();
		LD.close();
		LG.close();
		BB.close();
	}
	
	//逾期（部分）回款单据的分录：依次冲抵年化、费用本金、两项罚息及本金，余额记为代偿
	public void IrrRepayLoan(String transNo,
			String sPutOutNo, double payAmount, double payForSum, double outInteFine, double innerInteFine, LoanBalance LB,
			String batDate, String billType, Connection conn) throws Exception {
	
		// Outstanding fee interest and fee principal come from business_putout, looked up with
		// sPutOutNo as its serialno and rounded to 2 places; they stay 0 when the row is missing.
		double payFeeInte =0.0d; //借据待收年化
		double payFeeCorp =0.0d; //借据待收费用
		double daiAmt =0.0d;
			
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
	
		// LB comes from the caller and must already hold the loan; here only its update statement
		// is opened, and LB is closed at the end of this method.
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);
						
		HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
		
		String sSQL = "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
		PreparedStatement psT = conn.prepareStatement(sSQL);
		psT.setString(1, sPutOutNo);
		ResultSet rsT = psT.executeQuery();
		if (rsT.next()) {
			payFeeInte = NumberTools.round(rsT.getDouble("payfeeinte"),2);
			payFeeCorp = NumberTools.round(rsT.getDouble("payfeecorp"),2);
		}
		rsT.close();
		psT.close();		
		
		// A new bill of type 07 is created with a fresh serial, dated batDate, with its term taken
		// from LB.
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = transNo + serialNo;
		input = SetInputPara(input, "TransNo",transNo);
		input = SetInputPara(input, "BillNo",serialNo);
		input = SetInputPara(input, "SerialNo",sSerialNo);
		input = SetInputPara(input, "AccDate",batDate);
		input = SetInputPara(input, "DeductType","S");
		input = SetInputPara(input, "PutOutNo",sPutOutNo);
		input = SetInputPara(input, "STerm",LB.getSTerm());
		// AheadNum is set as the string "0", while other methods pass an int.
		input = SetInputPara(input, "AheadNum","0");
		input = SetInputPara(input, "BillType","07");
		input = SetInputPara(input, "PayDate",batDate);
		input = SetInputPara(input, "SendDate",new StringBuilder().append(batDate).append(" ").append(StringFunction.getTodayNow().substring(11,19)).toString());
		input = SetInputPara(input, "Currency",LB.getCurrency());
		input = SetInputPara(input, "OrgID",LB.getOrgID());
		input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
		input = SetInputPara(input, "BusinessType",LB.getBusinessType());
		input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
		input = SetInputPara(input, "CustomerType",LB.getCustomerType());
		input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
		input = SetInputPara(input, "TopBusinessType", LB.getTopBusinessType());
		
		double rest1;
		double feeInte;
		// Each step takes as much as it can of one bucket and passes the rest on; strict > sends
		// an exact match to the else branch, which gives the same result. Example: payAmount 1000
		// with fee interest 100, fee principal 200, out fine 50, inner fine 30 and payForSum 500
		// leaves 900, 700, 650, 620 and 120 after each step, so 120 becomes daiAmt.
		if (payAmount > payFeeInte) { 
			rest1 = payAmount - payFeeInte;
			feeInte = payFeeInte;
		} else {
			feeInte = payAmount;
			rest1 = 0.0;
		}
		
		double rest2;
		double feeCorp;
		if (rest1 > payFeeCorp) {
			rest2 = rest1 - payFeeCorp;
			feeCorp = payFeeCorp;
		} else {
			feeCorp = rest1;
			rest2 = 0.0;
		}
		
		double rest3;
		double actualOutInteFine;
		if (rest2 > outInteFine) {
			rest3 = rest2 - outInteFine;
			actualOutInteFine = outInteFine;
		} else {
			actualOutInteFine = rest2;
			rest3 = 0.0;
		}
		
		double rest4;
		double actualInnerInteFine;
		if (rest3 > innerInteFine) {
			rest4 = rest3 - innerInteFine;
			actualInnerInteFine = innerInteFine;
		} else {
			actualInnerInteFine = rest3;
			rest4 = 0.0;
		}
		
		double rest5;
		double actualPayForSum;
		if (rest4 > payForSum) {
			rest5 = rest4 - payForSum;
			actualPayForSum = payForSum;
		} else {
			actualPayForSum = rest4;
			rest5 = 0.0;
		}
		// Only a remainder left after every bucket is full is recorded as PayDaiAmt; otherwise it
		// stays 0.
		if(rest5 > 0){
			daiAmt = rest5;
		}

		input = SetInputPara(input, "PayFeeCorp", NumberTools.round(feeCorp, 2));
		input = SetInputPara(input, "PayFeeInte", NumberTools.round(feeInte, 2));
		input = SetInputPara(input, "PayDaiAmt", NumberTools.round(daiAmt, 2));
		input = SetInputPara(input, "PayForSum", NumberTools.round(actualPayForSum, 2));
		// The two fine amounts go into input unrounded, unlike the other four amounts.
		input = SetInputPara(input, "ActualOutinteFine", actualOutInteFine);
		input = SetInputPara(input, "ActuaLinnerInteFine", actualInnerInteFine);

		// Reduces business_putout's outstanding fee interest and fee principal by the amounts just
		// taken, so a later call starts from the reduced figures.
		PreparedStatement psU = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		psU.setDouble(1, feeInte);		
		psU.setDouble(2, feeCorp);
		psU.setString(3, sPutOutNo);
		psU.executeUpdate();
		psU.close();
							
		// The bill is filled by CalcAheadPay, inserted, and posted through LedgerDeal; only the
		// ledger and bill batches run, and HandLedgerGeneral is not called.
		new CalcAheadPay().CalcBackBill(input,BB);
		BB.InsertBackBill();
		
		LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));// 登记放款信息和还款信息
		LD.executeBatch();
		LG.executeBatch();
		BB.executeBatch();
		
		LB.close();
		LD.close();
		LG.close();
		BB.close();
	}
		
	//自动放款
	public void AutoIrrPutOut(String transNo,
			String putOutNo, String batDate, Connection conn) throws Exception {
		// Everything runs inside try; any exception rolls back all uncommitted work on conn,
		// including the caller's work in the same transaction, and is rethrown.
		try {				
			DateTools.getStringDate(batDate);
			String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo = transNo + serialNo;
			//初始化分录类和数据类
			LedgerDetail LD = new LedgerDetail();
			LedgerGeneral LG = new LedgerGeneral();
			BackBill BB = new BackBill();
			LoanBalance LB = new LoanBalance();

			BB.OpenInsertBackBill(conn);
			LB.OpenUpdateLoanBalance(conn);
			LD.OpenInsertLedgerDetail(conn);
			LG.OpenUpAndInLedgerGeneral(conn);
			//查询放款信息表
			LB.SetLoanBalance(putOutNo, conn);
			
			// feeValue is the loan's total fee value and becomes both PayFeeAmt (rounded) and
			// AccountFee (unrounded).
			double feeValue = LB.getFeeTolValue();

			AcctFeeInfo AFI=new AcctFeeInfo();
			// The fee list must be set on LB before the AcctFeeInfo lookups, which are given LB;
			// PayAmount1 is the amount of fee code 002 and feeAmt the total of fee type 01.
			LB.setFeeList(AFI.createAcctFeeInfoList(LB.getPutOutNo(),"Loan", conn));
			LB.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LB, "002"));

			double feeAmt = AcctFeeInfo.getFeeAmtByType(LB, "01");
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			
			input = SetInputPara(input, "PayFeeAmt", NumberTools.round(feeValue, 2));
			input = SetInputPara(input, "FeeAmt", feeAmt);
			input = SetInputPara(input, "LoanTerm", LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LB.getBusinessType());
			input = SetInputPara(input, "OrgID", LB.getOrgID());
			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillType", "01");
			input = SetInputPara(input, "AccDate", batDate);
			input = SetInputPara(input, "PayDate", batDate);
			input = SetInputPara(input, "PutOutNo", putOutNo);
			input = SetInputPara(input, "Currency", LB.getCurrency());
			input = SetInputPara(input, "BillNo", serialNo);
			input = SetInputPara(input, "SerialNo", sSerialNo);
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			input = SetInputPara(input, "AccountFee", feeValue);
			input = SetInputPara(input, "FeeAmt", feeAmt);
			input = SetInputPara(input, "SendDate", StringFunction.getTodayNow());
			input = SetInputPara(input, "TopBusinessType", LB.getTopBusinessType());
			
			// Ledger entries are built and their batches run before insertBackBillDC fills and
			// inserts the bill.
			LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB)); //登记分录数据到总账表
			
			LD.executeBatch();
			LG.executeBatch();
		
			// insertBackBillDC closes BB itself, which is why BB is not closed with the other
			// objects here.
			insertBackBillDC(LB, BB, batDate, serialNo, input);
			// 关闭相关TABLE对象
			LB.close();
			LD.close();
			LG.close();
			AFI.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 登记放款单据（类型01），记录账户费用和开户费用
	 */
	public void insertBackBillDC( LoanBalance LB,BackBill BB,String batDate,String  serialNo,HashMap<String, AttributeField> input) throws Exception{
		// Sets term, AheadNum and every interest and fine amount to zero and BillStatus to 1,
		// takes the two fee figures from the PayFeeAmt and FeeAmt keys of input, then inserts,
		// runs the batch and closes BB. BB must already have its insert statement open and cannot
		// be used after this call.
		BB.setPutOutNo(LB.getPutOutNo());
		BB.setBillNo(serialNo);
		BB.setCurrency(LB.getCurrency());
		BB.setBillType("01");
		BB.setSTerm(0);
		BB.setAheadNum(0);
		BB.setTerm(0);
		BB.setPayDate(batDate);
		BB.setAccDate(batDate);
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
		BB.setAccountFee(getDoubleInputPara(input, "PayFeeAmt"));
		BB.setAccountOpenFee(getDoubleInputPara(input, "FeeAmt"));		
		BB.setSendDate(StringFunction.getTodayNow());
		
		BB.InsertBackBill();			
		BB.executeBatch();
		BB.close();
	}
	
	/**
	 * Books an early repayment from a type 21 bill as a new bill of type 06, with a fresh serial
	 * BillNo and SerialNo made of transNo plus billNo. The next period's deferred value, fee
	 * interest and PayAmount1 are prorated at value/30 per day from a base date to the bill's
	 * AccDate. While the loan is in term 1, the base date and remaining fees come from its fee
	 * list; otherwise they come from the latest period before AccDate. The loan's AheadNum is
	 * raised by one before it is written.
	 */
	public void HandIRRAheadPayAcc(String transNo, String billNo, String batDate,
			Connection conn) throws Exception {
		
		String sSQL = ""; 
		PreparedStatement psT ,ps;
		ResultSet rsT, rs;
		
		String putOutNo = "";
		String accDate = "";
		String transChannel = "";
		double feeInte = 0;
		double feeDeferredvalue = 0;
		double payAmount1 = 0;
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();

		// BB has both update and insert statements open, and LS has insert and delete statements
		// open.
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);

		// 取得放款单号
		sSQL = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
			+"  from back_bill bb where bb.billtype='21' and bb.billno='" + StringEscapeUtils.escapeSql(billNo)+ "' ";
		
		// First read of the type 21 bill, without a status filter: loan number, accounting date
		// and channel. When no bill matches, putOutNo stays empty and LB is loaded with that empty
		// key.
		Statement st = conn.createStatement();
		rs = st.executeQuery(sSQL);
		if (rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			accDate = rs.getString("AccDate");
			transChannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		LB.SetLoanBalance(putOutNo, conn);
					
		// Next period's fee figures: the term after the last one due before accDate, or term 1
		// when nvl turns an empty max into 0.
		psT = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status "
						+ " where putoutno=? and paydate<?)");
		psT.setString(1, putOutNo);
		psT.setString(2, putOutNo);
		psT.setString(3, accDate);
		rsT = psT.executeQuery();
		
		if(rsT.next()){
			rsT.getInt("putoutday");
			feeDeferredvalue = rsT.getDouble("feedeferredvalue");//需摊销的递延下期价值
			feeInte  = rsT.getDouble("feeinte");//需收年化手续费
			payAmount1 = rsT.getDouble("payamount1");
		}
		rsT.close();
		psT.close();
		
		double feeAmt;
		double PayFeeAmt;
		String baseDate;
		// In term 1 the fee base is the fee list, the total fee value and the disbursement date.
		// From term 2 the latest period before accDate gives remaining confirmation fee, remaining
		// fee principal and its paydate, and the fee list is the fallback when no such period
		// exists.
		if(LB.getSTerm() == 1){
			LB.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB.getPutOutNo(),"Loan", conn));
			feeAmt = AcctFeeInfo.getFeeAmtByType(LB, "01");
			PayFeeAmt = LB.getFeeTolValue();
			baseDate = LB.getPutOutDate();
		}else{
			// 获取最新的一期还款计划-剩余费用
			psT = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status "
					+ " where putoutno=? and paydate<?)");
			psT.setString(1, putOutNo);
			psT.setString(2, putOutNo);
			psT.setString(3, accDate);
			rsT = psT.executeQuery();

			if(rsT.next()){
				feeAmt = rsT.getDouble("confeeremain");
				PayFeeAmt = rsT.getDouble("feeremaincorp");
				baseDate = rsT.getString("paydate");
			}else{
				LB.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB.getPutOutNo(),"Loan", conn));
				feeAmt = AcctFeeInfo.getFeeAmtByType(LB, "01");
				PayFeeAmt = LB.getFeeTolValue();
				baseDate = LB.getPutOutDate();
			}
			rsT.close();
			psT.close();
		}
					
		sSQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
			+"PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno"
			+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		
		ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			// Unlike HandAheadPayAcc, a new bill is inserted here with a fresh serial BillNo,
			// while SerialNo still joins transNo and the source billNo.
			String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo = transNo + billNo;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();

			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", serialNo);
			input = SetInputPara(input, "SerialNo", sSerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "Term", rs.getInt("STerm"));
			input = SetInputPara(input, "BillType", "06");
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));				
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));

			// AheadNum is raised on LB before input reads it, so the new bill and the balance
			// carry the same count; for example 2 becomes 3.
			LB.setAheadNum(LB.getAheadNum() + 1);

			input = SetInputPara(input, "AheadNum", LB.getAheadNum());
			input = SetInputPara(input, "Currency", LB.getCurrency());
			input = SetInputPara(input, "OrgID", LB.getOrgID());
			input = SetInputPara(input, "LoanTerm", LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LB.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
			input = SetInputPara(input, "TopBusinessType", LB.getTopBusinessType());
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input, "ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			input = SetInputPara(input, "Poundage", rs.getDouble("Poundage"));
			input = SetInputPara(input, "batchserialno", rs.getString("batchserialno"));
			input = SetInputPara(input, "TranSchannel", transChannel);
			input = SetInputPara(input, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			
			//按基准日至入账日的天数折算当期费用
			int days = DateTools.getDays(baseDate, rs.getString("AccDate"));
			// Example: deferred value 90, fee interest 60 and days 10 give MonyInte 30 and
			// PayMonyInte 20.
			double monyInte = feeDeferredvalue/30*days;
			input = SetInputPara(input, "MonyInte", NumberTools.round(monyInte, 2));
			input = SetInputPara(input, "PayMonyInte", NumberTools.round(feeInte/30*days, 2));
			input = SetInputPara(input, "ConFeeInte", NumberTools.round(feeAmt, 2));
			
			double payDeferFee = 0.0d;
			// The deferred-fee balance comes from subject 240103002 for top business type 020 with
			// the one bank code tested, else from 240101002; it stays 0 when the map is empty, and
			// a missing key yields null and throws on unboxing.
			HashMap map = LedgerGeneral.getBalance(LB.getPutOutNo(), conn);
			if(map.size()>0){
				if ("020".equals(LB.getTopBusinessType()) && "RL20151210000001".equals(LB.getBankCodeNo())) {
					payDeferFee = (Double) map.get("240103002");
				} else {
					payDeferFee = (Double) map.get("240101002");
				}
			}
			
			// PayDeferFee is that balance less the prorated deferred value; a balance of 200 with
			// monyInte 30 gives 170. PayFeeInte repeats PayMonyInte.
			input = SetInputPara(input, "PayDeferFee", NumberTools.round(payDeferFee - monyInte, 2));
			input = SetInputPara(input, "PayFeeInte", NumberTools.round(feeInte/30*days, 2));
			input = SetInputPara(input, "PayFeeCorp", NumberTools.round(PayFeeAmt, 2));
			input = SetInputPara(input, "LateFeeAmt", rs.getDouble("Poundage"));
			// PayFeeCorpInte adds the bill's Poundage to its ActualPayAmount1, for example 5 + 40
			// = 45; PayPauntFeeAmt prorates the next period's PayAmount1, for example 30/30*10 =
			// 10.
			input = SetInputPara(input, "PayFeeCorpInte", rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "PayPauntFeeAmt", NumberTools.round(payAmount1/30*days,2));		
			
			// The bill is filled by CalcAheadPay, given the batch serial, and inserted before
			// LedgerDeal reads it.
			new CalcAheadPay().CalcBackBill(input, BB);
			BB.setBatchSerialNo( getStringInputPara(input, "batchserialno"));
			BB.InsertBackBill();

			LedgerDeal(LD, LG, input, register("LoanBalance", LB).register("BackBill", BB)); // 登记分录数据到总账表

			// 执行批量更新
			BB.executeBatch();
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}

		// 关闭相关TABLE对象
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	
	/**
	 * Posts an early repayment from an open type 21 bill in place: the bill row is updated, the
	 * schedule from batDate is replaced with rows CalcAheadPay computes, and the loan balance is
	 * recalculated with AheadNum raised by one. The repaid principal may not exceed normal plus
	 * overdue balance, compared after rounding to 2 places, except for the one line ID tested.
	 */
	public void HandAheadPayAcc(String transNo, String billNo, String batDate,
			Connection conn) throws Exception {
		
		String sSQL = ""; 
		PreparedStatement ps;
		ResultSet rs;
		
		String putOutNo = "";
		String transChannel = "";
		double aheadCorp = 0.0d;

		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();

		// Besides the usual statements, LS opens insert and delete statements on the schedule and
		// on its temp copy; these must be open before the delete and insert calls below.
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		LS.OpenDeleteLoanBackStatusTemp(conn);
		LS.OpenInsertLoanBackStatusTemp(conn);

		// 取得放款单号
		sSQL = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
			+" from back_bill bb where bb.billtype='21' and bb.billno='" + StringEscapeUtils.escapeSql(billNo)+ "' ";
		
		// First read of the type 21 bill, without a status filter: loan number, principal to repay
		// and channel. aheadCorp is the bill's ActualOverdueCorp.
		Statement st = conn.createStatement();
		rs = st.executeQuery(sSQL);
		if (rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			aheadCorp = rs.getDouble("ActualOverdueCorp");
			transChannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		LB.SetLoanBalance(putOutNo, conn);
		
		//提前还款金额不大于正常和逾期余额之和
		if(!"RL20150629000003".equals(LB.getLineID())
			&& NumberTools.round(aheadCorp, 2) > NumberTools.round(LB.getNormalBalance() + LB.getOverDueBalance(), 2)){
			// Example: aheadCorp 1000.004 rounds to 1000.00 and does not exceed a balance of
			// 1000.00, so posting goes on; 1000.01 would throw.
			throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
		}
		
		// Second read of the same bill, now requiring BillStatus '0'; when the bill is not open,
		// the checks above have run but nothing is written.
		sSQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
			+"PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge"
			+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		
		ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			// The temp rows are rebuilt before the plan rows from batDate are deleted. Whatever
			// InsertLoanBackStatusTemp copies therefore comes from the plan as it stood. These calls
			// run on conn directly, once the bill is found open.
			LS.DeleteLoanBackStatusTemp(putOutNo, conn);
			LS.InsertLoanBackStatusTemp(putOutNo, conn);
			// Old schedule rows from batDate are removed before the new rows are inserted through
			// LS.InsertLoanBackStatus further down.
			LS.DeleteLoanBackStatus(putOutNo,batDate, conn);
			// The bill keeps its own billNo and type; SerialNo is transNo plus billNo.
			String serialNo = transNo + billNo;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();

			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", billNo);
			input = SetInputPara(input, "SerialNo", serialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "Term", rs.getInt("STerm"));												
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));				
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));

			// The loan's AheadNum goes up by one before input and CalcPreLoanBalance read it; for
			// example 0 becomes 1.
			LB.setAheadNum(LB.getAheadNum() + 1);

			input = SetInputPara(input, "AheadNum", LB.getAheadNum());
			input = SetInputPara(input, "Currency", LB.getCurrency());
			input = SetInputPara(input, "OrgID", LB.getOrgID());
			input = SetInputPara(input, "LoanTerm", LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LB.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
			input = SetInputPara(input, "TopBusinessType", LB.getTopBusinessType());
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input, "ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			input = SetInputPara(input, "Poundage", rs.getDouble("Poundage"));
			input = SetInputPara(input, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "TopBusinessType", LB.getTopBusinessType());
			input = SetInputPara(input, "TranSchannel", transChannel);
		
			// The fee receivable balance is read from subject 112205004 for top business type 020
			// with the one bank code tested, else from 112201001; FeeInte is the fee collected on
			// the bill beyond that balance. Example: ActualPayAmount1 80 and a balance of 50 give
			// 30.
			HashMap map = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
			double feeBalance;
			if ("020".equals(LB.getTopBusinessType()) && "RL20151210000001".equals(LB.getBankCodeNo())) {
				feeBalance = NumberTools.toDouble((Double) map.get("112205004"));
			} else {
				feeBalance = NumberTools.toDouble((Double) map.get("112201001"));
			}
			input = SetInputPara(input, "FeeInte", rs.getDouble("ActualPayAmount1") - feeBalance);
			
			double PayFeeAmt = 0.0d;
			// AvgFeeAmt is the 240101001 ledger balance only for the one bank code tested together
			// with business type 1010160; any other loan passes 0. AvgInte is 0.
			if (LB.getBankCodeNo().equals("RL20150105000002") && LB.getBusinessType().equals("1010160")) {
				PayFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(), conn)
						.get("240101001")).doubleValue());
			}
			
			input = SetInputPara(input, "AvgFeeAmt", PayFeeAmt);									
			input = SetInputPara(input, "AvgInte", 0.0);				
						
			// CalcAheadPay fills the bill, the new schedule rows and the loan balance from the
			// same input; the inserts and updates come before LedgerDeal reads LB and BB.
			CalcAheadPay CB = new CalcAheadPay();
			CB.CalcBackBill(input, BB);
			CB.CalcLoanBackStatus(input,LS);
			CB.CalcPreLoanBalance(input,LB);
			
			LS.InsertLoanBackStatus();
			LB.UpdateLoanBalance();	
			BB.UpdateBackBill();
			LedgerDeal(LD, LG, input, register("LoanBalance", LB).register("BackBill", BB)); // 登记分录数据到总账表

			// 执行批量更新
			BB.executeBatch();
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}

		// 关闭相关TABLE对象
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	/**
	 * Books a waiver from a type 21 bill as a new bill with a fresh serial, without a BillStatus
	 * filter on the source. Transaction 2006 gives bill type 16 and 2005 gives 15, each with the
	 * six free amounts of the source bill; any other transNo leaves BillType and the free amounts
	 * out of input. The loan balance is read but not updated.
	 */
	public void HandFreePayAmount(String transNo, String billNo, String batDate, Connection conn) throws Exception {
		
		String sSQL = "";
				
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		
		// The serial is drawn before the bill lookup.
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		
		BB.OpenUpdateBackBill(conn);
		BB.OpenInsertBackBill(conn);
		LD.OpenInsertLedgerDetail(conn);
		// Ledger general gets separate update and insert statements here instead of
		// OpenUpAndInLedgerGeneral.
		LG.OpenUpdateLedgerGeneral(conn);
		LG.OpenInsertLedgerGeneral(conn);

		sSQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,"
				+ "FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "
				+" FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
		PreparedStatement ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String sSerialNo = transNo + serialNo;
				
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			
			input = SetInputPara(input, "TransNo",transNo);
			input = SetInputPara(input, "BillNo",serialNo);
			input = SetInputPara(input, "SerialNo",sSerialNo);
			input = SetInputPara(input, "AccDate",rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType","S"); 
			input = SetInputPara(input, "PutOutNo",rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm",rs.getInt("STerm"));				
			input = SetInputPara(input, "AheadNum",rs.getInt("AheadNum"));
			
			if (transNo.equals("2006")){
				input = SetInputPara(input, "BillType","16");
				input = SetInputPara(input, "FreePayAmount",rs.getDouble("FreePayAmount"));
				input = SetInputPara(input, "FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				input = SetInputPara(input, "FreePayCorp",rs.getDouble("FreePayCorp"));
				input = SetInputPara(input, "FreePayInte",rs.getDouble("FreePayInte"));
				input = SetInputPara(input, "FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				input = SetInputPara(input, "FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			
			if (transNo.equals("2005")){
				input = SetInputPara(input, "BillType","15");
				input = SetInputPara(input, "FreePayAmount",rs.getDouble("FreePayAmount"));
				input = SetInputPara(input, "FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				input = SetInputPara(input, "FreePayCorp",rs.getDouble("FreePayCorp"));
				input = SetInputPara(input, "FreePayInte",rs.getDouble("FreePayInte"));
				input = SetInputPara(input, "FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				input = SetInputPara(input, "FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
						
			input = SetInputPara(input, "TranSchannel",rs.getString("Transchannel"));	
			input = SetInputPara(input, "PayDate",rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate",rs.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
			
			input = SetInputPara(input, "Currency",LB.getCurrency());				
			input = SetInputPara(input, "OrgID",LB.getOrgID());
			input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType",LB.getBusinessType());
			input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
			input = SetInputPara(input, "TopBusinessType",LB.getTopBusinessType());
														
			// CalcAheadPay fills the waiver bill, which is inserted as a new row before
			// LedgerDeal.
			new CalcAheadPay().CalcBackBill(input,BB);
			
			BB.InsertBackBill();
			
			LedgerDeal(LD, LG, input, register("BackBill", BB ).register("LoanBalance", LB)); //  登记分录数据到总账表

			//执行批量更新
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();

			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}
		
		//关闭相关TABLE对象
		BB.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	/**
	 * Posts a service fee collection from an open bill as a new bill with a fresh serial, keeping
	 * the source bill type and using DeductType B. No balance check runs before posting, and no
	 * update is made to the source bill.
	 */
	public void IRRHandPayConFee(String transNo, String billNo, String batDate,
			Connection conn) throws Exception {
		String sSQL = "";
		
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();

		BB.OpenInsertBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		// ConsultFee is the fee due and ActualConsultFee the fee received; both are passed to
		// CalcLoanPay unchanged.
		sSQL = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+"ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo = transNo + serialNo;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", serialNo);
			input = SetInputPara(input, "SerialNo", sSerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "B");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate",rs.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
				
			input = SetInputPara(input, "Currency", LB.getCurrency());				
			input = SetInputPara(input,"OrgID",LB.getOrgID());
			input = SetInputPara(input,"BusinessType",LB.getBusinessType());				
			input = SetInputPara(input, "DisDate", LB.getDisDate());
			input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			input = SetInputPara(input,"CustomerType",LB.getCustomerType());
			input = SetInputPara(input,"BusinessType",LB.getBusinessType());
			input = SetInputPara(input,"ConsultFee",rs.getDouble("ConsultFee"));      //应收服务费
			input = SetInputPara(input,"ActualConsultFee",rs.getDouble("ActualConsultFee"));   //已收服务费
			input = SetInputPara(input, "TopBusinessType",LB.getTopBusinessType());
			input = SetInputPara(input, "TranSchannel",rs.getString("transchannel"));

			// CalcLoanPay fills the new bill from input; the bill insert and balance update come
			// before LedgerDeal.
			new CalcLoanPay().CalcBackBill(input,BB);

			BB.InsertBackBill();
			LB.UpdateLoanBalance();
			
			LedgerDeal(LD, LG, input, register("LoanBalance", LB).register("BackBill", BB)); //  登记分录数据到总账表

			//执行批量更新
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}
		
		//关闭相关TABLE对象
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	//简单交易（主要处理收费时的分录登帐）
	public void HandPayConFee(String transNo, String billNo, String batDate,Connection conn) throws Exception {
		// Posts a service fee collection on the open bill itself, updated in place with BillNo
		// kept and DeductType S. Before posting, the ledger balance of the bill's InteSubjectNo
		// must reach ActualConsultFee, otherwise the method throws.
		String sSQL = "";
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();

		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		sSQL = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+"ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// 检查业务是否满足分录条件
			if(this.checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"),conn)){
				// Example: a balance of 30 against ActualConsultFee 50 gives no row in
				// checkBalance, so the posting stops here.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// SerialNo is transNo plus billNo; the updated bill keeps billNo.
			String serialNo = transNo + billNo;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", billNo);
			input = SetInputPara(input, "SerialNo", serialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate",rs.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
				
			input = SetInputPara(input, "Currency", LB.getCurrency());				
			input = SetInputPara(input,"OrgID",LB.getOrgID());
			input = SetInputPara(input,"BusinessType",LB.getBusinessType());				
			input = SetInputPara(input, "DisDate", LB.getDisDate());
			input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			input = SetInputPara(input,"CustomerType",LB.getCustomerType());
			input = SetInputPara(input,"BusinessType",LB.getBusinessType());
			input = SetInputPara(input,"ConsultFee",rs.getDouble("ConsultFee"));      //应收服务费
			input = SetInputPara(input,"ActualConsultFee",rs.getDouble("ActualConsultFee"));   //已收服务费
			input = SetInputPara(input, "TopBusinessType",LB.getTopBusinessType());
			input = SetInputPara(input, "TranSchannel",rs.getString("transchannel"));

			new CalcLoanPay().CalcBackBill(input,BB);

			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			
			LedgerDeal(LD, LG, input, register("LoanBalance", LB).register("BackBill", BB)); //  登记分录数据到总账表

			//执行批量更新
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}
		
		//关闭相关TABLE对象
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	/**
	 * Picks up an already closed bill (BillStatus '1') and inserts a type 00 bill whose BillNo and
	 * SerialNo are both transNo plus billNo, for example 2011 with B5 gives 2011B5. The service
	 * fee and PayAmount1 figures of the source bill go to CalcLoanPay, and no balance check runs
	 * before posting.
	 */
	public void IRRHandPrePayConFee(String transNo, String billNo,String batDate,Connection conn) throws Exception {
		String sSQL = "";

		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();

		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);
		
		sSQL = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+"ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ";
		PreparedStatement ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			
			String serialNo = transNo + billNo;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", serialNo);
			input = SetInputPara(input, "SerialNo", serialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", "00");
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate",rs.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
				
			input = SetInputPara(input, "Currency", LB.getCurrency());				
			input = SetInputPara(input,"OrgID",LB.getOrgID());
			input = SetInputPara(input,"BusinessType",LB.getBusinessType());				
			input = SetInputPara(input, "DisDate", LB.getDisDate());
			input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			input = SetInputPara(input,"ConsultFee",rs.getDouble("ConsultFee"));      //应收服务费
			input = SetInputPara(input,"ActualConsultFee",rs.getDouble("ActualConsultFee"));   //已收服务费
											
			input = SetInputPara(input,"PayAmount1",rs.getDouble("PayAmount1")); 
			input = SetInputPara(input,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			
			input = SetInputPara(input,"CustomerType",LB.getCustomerType());			
			input = SetInputPara(input, "TopBusinessType",LB.getTopBusinessType());
			input = SetInputPara(input, "TranSchannel",rs.getString("transchannel"));

			new CalcLoanPay().CalcBackBill(input,BB);

			BB.InsertBackBill();
			LB.UpdateLoanBalance();
			
			LedgerDeal(LD, LG, input, register("LoanBalance", LB).register("BackBill", BB)); //  登记分录数据到总账表

			//执行批量更新
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}
		
		//关闭相关TABLE对象
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	/**
	 * Posts a prepaid fee collection on an open bill in place. Two balance checks must pass first,
	 * one for ActualConsultFee and one for ActualPayAmount1; their subjects depend on whether the
	 * loan is top business type 020 with the one bank code tested. A failing check throws before
	 * any input is built.
	 */
	public void HandPrePayConFee(String transNo, String billNo,String batDate,Connection conn) throws Exception {
		String sSQL = "";
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();

		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		sSQL = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+"ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The balance row is needed this early because the subject pair of the checks depends
			// on its top business type and bank code.
			LB.SetLoanBalance(rs.getString("PutOutNo"), conn);

			if ("020".equals(LB.getTopBusinessType())
				&& "RL20151210000001".equals(LB.getBankCodeNo())) {
				// 检查业务是否满足分录条件
				if (this.checkBalance(rs.getString("PutOutNo"), "112205006",rs.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (this.checkBalance(rs.getString("PutOutNo"), "112205005",rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}

			} else {
				// 检查业务是否满足分录条件
				if (this.checkBalance(rs.getString("PutOutNo"), "112201006",rs.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}

				if (this.checkBalance(rs.getString("PutOutNo"), "112201005",rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			String serialNo = transNo + billNo;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", billNo);
			input = SetInputPara(input, "SerialNo", serialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate",rs.getString("SendDate"));
			
			// The balance row is loaded again with the same loan number before its attributes go
			// into input.
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
				
			input = SetInputPara(input, "Currency", LB.getCurrency());				
			input = SetInputPara(input,"OrgID",LB.getOrgID());
			input = SetInputPara(input,"BusinessType",LB.getBusinessType());				
			input = SetInputPara(input, "DisDate", LB.getDisDate());
			input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LB.getBankCodeNo());
			input = SetInputPara(input,"ConsultFee",rs.getDouble("ConsultFee"));      //应收服务费
			input = SetInputPara(input,"ActualConsultFee",rs.getDouble("ActualConsultFee"));   //已收服务费
			
			input = SetInputPara(input,"PayAmount1",rs.getDouble("PayAmount1")); 
			input = SetInputPara(input,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			
			input = SetInputPara(input,"CustomerType",LB.getCustomerType());	
			
			input = SetInputPara(input, "TopBusinessType",LB.getTopBusinessType());
			input = SetInputPara(input, "TranSchannel",rs.getString("transchannel"));

			new CalcLoanPay().CalcBackBill(input,BB);

			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			
			LedgerDeal(LD, LG, input, register("LoanBalance", LB).register("BackBill", BB)); //  登记分录数据到总账表

			//执行批量更新
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}
		
		//关闭相关TABLE对象
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	//获取结清证明编号
	private String getAccountNo(Connection conn) throws Exception{
		// Returns the next value of sequence SEQ_CLEAN through StringTools.getSequence.
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}

	//还款单据处理（不登记分录）
	public void HandPayAccDC(String transNo, String billNo, String batDate,Connection conn) throws Exception {
		
		// Updates the open bill in place, along with the schedule and the loan balance, after the
		// same check() call as HandPayAcc, but builds no ledger entries;
		// UpdateLedgerGeneral.HandLedgerGeneral still runs for the loan at the end.
		String sSQL = ""; 
		PreparedStatement ps;
		ResultSet rs;
					
		//初始化数据类
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		
		sSQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+"SendDate,"
						+"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
						+"PayOutInte,ActualOverdueCorp,ActualOutInte,"
						+"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
						+"PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
						+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		ps = conn.prepareStatement(sSQL);
		ps.setString(1, billNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			
			// 1、检查业务是否满足授权规则
			if (this.check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
									 rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"),
									 rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			String serialNo = transNo + billNo;
			
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			input = SetInputPara(input, "TransNo", transNo);
			input = SetInputPara(input, "BillNo", billNo);
			input = SetInputPara(input, "SerialNo", serialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			// 查询放款详细数据
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
			input = SetInputPara(input, "Currency",LB.getCurrency());
			input = SetInputPara(input, "OrgID",LB.getOrgID());
			input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType",LB.getBusinessType());
			input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
			input = SetInputPara(input, "PayInte",rs.getDouble("PayInte"));
			input = SetInputPara(input, "ActualInte",rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayInnerInte",rs.getDouble("PayInnerInte"));
			input = SetInputPara(input, "ActualInnerInte",rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "PayOutInte",rs.getDouble("PayOutInte"));
			input = SetInputPara(input, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "ActualOutInte",rs.getDouble("ActualOutInte"));
			input = SetInputPara(input, "PayInnerInteFine",rs.getDouble("PayInnerInteFine"));				
			input = SetInputPara(input, "PayOutInteFine",rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input, "ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input, "ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "PayAmount1",rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
			input = SetInputPara(input, "PayMoney",rs.getDouble("PayMoney"));
			input = SetInputPara(input, "ActualPayMoney",rs.getDouble("ActualPayMoney"));
			input = SetInputPara(input, "CustomerType",LB.getCustomerType());
			
			CalcLoanPay CB = new CalcLoanPay();
			
			CB.CalcBackBill(input,BB);
			CB.CalcLoanBackStatus(input,LS);
			// Here CalcLoanBalance takes no connection, unlike the CalcLoanBalanceLoanStatus call
			// in HandPayAcc, and the schedule batch runs with the others after all calculations.
			CB.CalcLoanBalance(input, LB);
			LS.UpdateSql();
			BB.UpdateBackBill();
			
			LB.UpdateLoanBalance();
			BB.executeBatch();
			LS.executeBatch();
			LB.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);				
		}
		//关闭相关TABLE对象
		BB.close();
		LS.close();
		LB.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	//批量还款
	public void BatchPayAcc(String transNo, String batDate,
			Connection conn) throws Exception {
		
		// Uses return channel 10 when the caller gives none.
		BatchPayAcc(transNo, batDate, "10", conn);
	}
	
	//批量还款
	public void BatchPayAcc(String transNo, String batDate,String sreturnChannel,
			Connection conn) throws Exception {
		
		//批量交易取最大流水号
		String billDate = DateTools.getStringDate(batDate);
		
		// Starting serial for the day: each posted bill adds one and writes it as eight digits
		// after billDate, so a maximum of 41 gives billDate followed by 00000042.
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",billDate,8, conn);
		
		String putOutNo = "";
		String putOutNo_bak ="";
				
		// billNoList gathers the BillNo of every bill inserted since the last commit;
		// batchUpdateInteFine runs on it at each commit, and it is then cleared.
		ArrayList billNoList = new ArrayList();
		
		int resultNo = 0;
		
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		BackBill BB_BAK = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		DeductData DD = new DeductData();
		
		BB.OpenInsertBackBill(conn);
		BB_BAK.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		DD.OpenDeleteDeductData(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
					
		//查询放款信息表
		PreparedStatement psLB = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? "); 
		//查询代扣明细
		PreparedStatement psDD = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		
		// psDD returns deduct_data rows with a positive total actual amount, for loans in status 0
		// or 1 without a transfer contract, ordered by loan and term so that the rows of one loan
		// come together.
		ResultSet rsDD = psDD.executeQuery();
		try{
			while (rsDD.next()) {
				putOutNo = rsDD.getString("PutOutNo");
				
				// The balance row is loaded only when the loan number changes, so consecutive
				// terms of one loan share LB, including whatever CalcLoanBalance set on it for the
				// previous term.
				if(putOutNo_bak.equals("") || !putOutNo_bak.equals(putOutNo)){
					psLB.setString(1, putOutNo);
					ResultSet rsLB = psLB.executeQuery();
					if(rsLB.next()){
						LB.SetLoanBalance(rsLB);
					}
					rsLB.close();
					putOutNo_bak = putOutNo;
				}
				
				HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();					
				
				double PayOverdueCorp = rsDD.getDouble("PayOverdueCorp");//逾期本金
				double ActualOverdueCorp = rsDD.getDouble("ActualOverdueCorp");//已还逾期本金
				double PayInte = rsDD.getDouble("PayInte") ;//正常利息
				double ActualInte = rsDD.getDouble("ActualInte");//已还利息
				double PayInnerInte = rsDD.getDouble("PayInnerInte"); //还款罚息
				double ActualInnerInte = rsDD.getDouble("ActualInnerInte");
				double PayOutInte = rsDD.getDouble("PayOutInte");//逾期利息
				double ActualOutInte = rsDD.getDouble("ActualOutInte");//已还逾期利息
				double PayInnerInteFine = rsDD.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = rsDD.getDouble("ActualInnerInteFine");
				double PayOutInteFine = rsDD.getDouble("PayOutInteFine");
				double ActualOutInteFine = rsDD.getDouble("ActualOutInteFine");
				double PayAmount1 = rsDD.getDouble("PayAmount1");
				double ActualPayAmount1 = rsDD.getDouble("ActualPayAmount1");
				// ActualAmount1 is the amount actually deducted; the Actual columns read above are
				// the caps for each bucket of the waterfall.
				double ActualAmount1 = rsDD.getDouble("ActualAmount1");//实扣金额
				rsDD.getDouble("ActualAmount2");
				rsDD.getDouble("ActualAmount3");
				String deductAccNo = rsDD.getString("DeductAccNo");
				rsDD.getString("DeductAccNo1");
				rsDD.getString("DeductAccNo2");
				
				// 分录需要的数据--基础数据
				input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
				input = SetInputPara(input, "BusinessType",LB.getBusinessType());
				input = SetInputPara(input, "PayCurrentCorp",rsDD.getDouble("PayCurrentCorp"), false);
				input = SetInputPara(input, "PayInte",PayInte);
				input = SetInputPara(input, "ActualCurrentCorp",rsDD.getDouble("ActualCurrentCorp"), false);
				input = SetInputPara(input, "PayDefaultCorp",rsDD.getDouble("PayDefaultCorp"), false);
				input = SetInputPara(input, "PayInnerInte",PayInnerInte, false);
				input = SetInputPara(input, "ActualDefaultCorp",rsDD.getDouble("ActualDefaultCorp"), false);
				input = SetInputPara(input, "PayOverdueCorp",PayOverdueCorp, false);
				input = SetInputPara(input, "PayOutInte",PayOutInte, false);
				input = SetInputPara(input, "PayInnerInteFine",PayInnerInteFine, false);
				input = SetInputPara(input, "PayOutInteFine",PayOutInteFine, false);
				input = SetInputPara(input, "OrgID",LB.getOrgID(), false);
				input = SetInputPara(input, "GracePeriod",LB.getGracePeriod(), false);
				input = SetInputPara(input, "TransNo", transNo, false);		
				input = SetInputPara(input, "BillType","22", false);
				input = SetInputPara(input, "AccountFlag", rsDD.getString("AccountFlag"), false);
				input = SetInputPara(input, "AccDate", batDate, false);
				input = SetInputPara(input, "DeductType", "B", false);
				input = SetInputPara(input, "ReturnChannel", sreturnChannel, false);
				input = SetInputPara(input, "PutOutNo", putOutNo, false);
				input = SetInputPara(input, "STerm", rsDD.getInt("STerm"), false);
				input = SetInputPara(input, "AheadNum", rsDD.getInt("AheadNum"), false);
				input = SetInputPara(input, "PayDate", rsDD.getString("PayDate"), false);
				input = SetInputPara(input, "Currency",LB.getCurrency(), false);
				input = SetInputPara(input, "DeductAccNo1", "", false);
				input = SetInputPara(input, "DeductAccNo2", "", false);
				input = SetInputPara(input, "PayAmount1", PayAmount1, false);
				
				// Rows with nothing deducted post no bill but still reach the deduct_data delete
				// below.
				if(ActualAmount1>0){
					maxSerialNo++;						
					//分录流水号
					String serialNo = new StringBuilder().append(billDate).append(NumberTools.lPad(maxSerialNo, 8, '0')).toString();
					//还款流水号
					String sSerialNo = new StringBuilder().append(transNo).append(serialNo).toString();
					
					//实扣金额依次冲抵年化费、违约金、复利、逾期利息、罚息、利息、逾期本金
					double payAmount;
					// Example: ActualAmount1 150 against caps of fee 20, both fines 0, out and
					// inner interest 0, interest 50 and overdue principal 100. The fee takes 20,
					// leaving 130; the zero caps take 0; interest takes 50, leaving 80; and
					// overdue principal gets 80. Anything left beyond the principal cap is not
					// placed in input.
					if(ActualAmount1 > ActualPayAmount1){
						payAmount = ActualAmount1 - ActualPayAmount1;
						input = SetInputPara(input, "ActualPayAmount1",ActualPayAmount1);
					}else{
						input = SetInputPara(input, "ActualPayAmount1",ActualAmount1);
						payAmount = 0;
					}
					
					if(payAmount > ActualOutInteFine){
						payAmount = payAmount - ActualOutInteFine;
						input = SetInputPara(input, "ActualOutInteFine",ActualOutInteFine);
					}else{
						input = SetInputPara(input, "ActualOutInteFine",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualInnerInteFine){
						payAmount = payAmount - ActualInnerInteFine;
						input = SetInputPara(input, "ActualInnerInteFine",ActualInnerInteFine);
					}else{
						input = SetInputPara(input, "ActualInnerInteFine",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualOutInte){
						payAmount = payAmount - ActualOutInte;
						input = SetInputPara(input, "ActualOutInte",ActualOutInte);
					}else{
						input = SetInputPara(input, "ActualOutInte",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualInnerInte){
						payAmount = payAmount - ActualInnerInte;
						input = SetInputPara(input, "ActualInnerInte",ActualInnerInte);
					}else{
						input = SetInputPara(input, "ActualInnerInte",payAmount);
						payAmount = 0; 
					}	
					
					if(payAmount > ActualInte){
						payAmount = payAmount - ActualInte;
						input = SetInputPara(input, "ActualInte",ActualInte);
					}else{
						input = SetInputPara(input, "ActualInte",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualOverdueCorp){
						input = SetInputPara(input, "ActualOverdueCorp",ActualOverdueCorp);
					}else{
						input = SetInputPara(input, "ActualOverdueCorp",payAmount);
					}
					
					input = SetInputPara(input, "BillNo", serialNo, false);
					input = SetInputPara(input, "SerialNo", sSerialNo, false);
					input = SetInputPara(input, "DeductAccNo", deductAccNo, false);//实际扣款账户编号
					// LoanBalance in input is normal plus overdue balance as LB holds it before
					// this term's CalcLoanBalance call.
					input = SetInputPara(input, "LoanBalance", LB.getNormalBalance()+LB.getOverDueBalance(), false);
					input = SetInputPara(input, "OverDueInte", rsDD.getDouble("OverDueInte"), false);
	            	
					CalcLoanPay CB = new CalcLoanPay();
					CB.CalcBackBill(input,BB);
					CB.CalcLoanBackStatus(input,LS);
					CB.CalcLoanBalance(input, LB);

					// Here LedgerDeal is called right after the calculators and before
					// InsertBackBill, UpdateSql and UpdateLoanBalance, the reverse of the
					// single-bill methods.
					LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));
					BB.InsertBackBill();
					LS.UpdateSql();
					LB.UpdateLoanBalance();

					// resultNo counts posted bills only, so the 500 threshold is reached by bills,
					// while deletes for rows without a bill go out in the same flush.
					billNoList.add(serialNo);
					resultNo ++;
					
				}			
				
				//删除代扣明细表数据
				DD.DeleteDeductData(putOutNo, getIntInputPara(input, "STerm"), getIntInputPara(input, "AheadNum"),rsDD.getString("AccountFlag"));
				
				//每达到500个批量执行
				if(resultNo >= 500){
					// Each time 500 bills have been posted, all batches run, batchUpdateInteFine
					// updates the bills in billNoList, and the work is committed; a later failure
					// rolls back only what follows the last commit.
					resultNo = 0;
					BB.executeBatch();					
					LS.executeBatch();
					LB.executeBatch();
					DD.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					BB_BAK.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}			
			}
			
			//批量执行更新其他还款信息
			BB.executeBatch();					
			// Final flush and commit for the rows after the last full chunk; batchUpdateInteFine
			// is called even when billNoList is empty.
			LS.executeBatch();
			LB.executeBatch();
			DD.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			BB_BAK.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			conn.commit();
		}catch(Exception e){
			// A failure rolls back the current chunk and is rethrown; chunks committed earlier
			// stay.
			conn.rollback();
			throw e;
		}
		
		//关闭相关TABLE对象
		BB.close();
		BB_BAK.close();
		LS.close();
		LB.close();
		DD.close();
		LD.close();
		LG.close();
		rsDD.close();
		psLB.close();
		psDD.close();
	}
	
	//等额本息方式的批量还款（按还款日取还款计划）
	public void BatchPayAccLF(String transNo, String batDate,Connection conn) throws Exception {
		
		//批量交易取最大流水号
		String billDate = DateTools.getStringDate(batDate);
		// Same numbering as BatchPayAcc: a daily maximum from NumberTools.getMaxNo, raised by one
		// for each bill and padded to eight digits after billDate.
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",billDate,8, conn);
		
		String putOutNo = "";
		String putOutNo_bak ="";
		
		int resultNo = 0;
		
		ArrayList billNoList = new ArrayList();
		
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		BackBill BB_BAK = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		BB_BAK.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
					
		// Only loans of transfer model 2 are loaded; the schedule query also limits to model 2,
		// loan status 0, 1 or 10, no commonflag, and periods due exactly on batDate.
		PreparedStatement psLB = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		//查询当前应收期次信息
		PreparedStatement psDD = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		psDD.setString(1, batDate);
		
		ResultSet rsDD = psDD.executeQuery();
		try{
			while (rsDD.next()) {
				putOutNo = rsDD.getString("PutOutNo");
				if(putOutNo_bak.equals("") || !putOutNo_bak.equals(putOutNo)){
					psLB.setString(1, putOutNo);
					ResultSet rsLB = psLB.executeQuery();
					if(rsLB.next()){
						LB.SetLoanBalance(rsLB);
					}
					rsLB.close();
					putOutNo_bak = putOutNo;
				}
				
				HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
				double PayOverdueCorp = rsDD.getDouble("PayOverdueCorp");
				double ActualOverdueCorp = rsDD.getDouble("ActualOverdueCorp");
				double PayInte = rsDD.getDouble("PayInte");
				double ActualInte = rsDD.getDouble("ActualInte");
				double PayInnerInte = rsDD.getDouble("PayInnerInte");
				double ActualInnerInte = rsDD.getDouble("ActualInnerInte");
				double PayOutInte = rsDD.getDouble("PayOutInte");
				double ActualOutInte = rsDD.getDouble("ActualOutInte");
				double PayInnerInteFine = rsDD.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = rsDD.getDouble("ActualInnerInteFine");
				double PayOutInteFine = rsDD.getDouble("PayOutInteFine");
				double ActualOutInteFine = rsDD.getDouble("ActualOutInteFine");
				double PayAmount1 = rsDD.getDouble("PayAmount1");
				double ActualPayAmount1 = rsDD.getDouble("ActualPayAmount1");

				input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
				input = SetInputPara(input, "BusinessType",LB.getBusinessType());
				input = SetInputPara(input, "PayInte",PayInte);
				input = SetInputPara(input, "PayInnerInte",PayInnerInte);
				input = SetInputPara(input, "PayOutInte",PayOutInte);
				input = SetInputPara(input, "PayOverdueCorp",PayOverdueCorp);
				input = SetInputPara(input, "PayInnerInteFine",PayInnerInteFine);
				input = SetInputPara(input, "PayOutInteFine",PayOutInteFine);
				input = SetInputPara(input, "OrgID",LB.getOrgID());
				input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
				input = SetInputPara(input, "TransNo", transNo);
				input = SetInputPara(input, "BillType", "11");
				input = SetInputPara(input, "AccDate", batDate);
				input = SetInputPara(input, "DeductType", "B");
				input = SetInputPara(input, "PutOutNo", putOutNo);
				input = SetInputPara(input, "STerm", rsDD.getInt("STerm"));
				input = SetInputPara(input, "AheadNum", rsDD.getInt("AheadNum"));
				input = SetInputPara(input, "PayDate", rsDD.getString("PayDate"));
				input = SetInputPara(input, "Currency",LB.getCurrency());
				input = SetInputPara(input, "PayAmount1",PayAmount1);
				input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
				input = SetInputPara(input, "CustomerType",LB.getCustomerType());	
				input = SetInputPara(input, "SendDate",StringFunction.getTodayNow());
				
				//剩余期数平均摊销费用余额
				double PayFeeAmt = 0.0d;
				// For the one bank code tested with business type 1010160, the 240101001 balance
				// is spread over the remaining terms. Example: balance 1200, CTerm 12 and STerm 8
				// give leftTerm 4 and AvgFeeAmt 300; leftTerm 0 leaves it at 0.
				if ("RL20150105000002".equals(LB.getBankCodeNo()) && "1010160".equals(LB.getBusinessType())) {
					double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(),
							conn).get("240101001")).doubleValue());
					int leftTerm = LB.getCTerm() - rsDD.getInt("STerm");					
					if(LB.getBusinessType().equals("1010160") && leftTerm != 0){
						PayFeeAmt = feeBalance/leftTerm;
					}
				}
				input = SetInputPara(input, "AvgFeeAmt", PayFeeAmt);
				
				// Only periods with a positive PayAmount1 produce a bill.
				if(PayAmount1>0){
					maxSerialNo++;
					String serialNo = new StringBuilder().append(billDate).append(NumberTools.lPad(maxSerialNo, 8, '0')).toString();
					String sSerialNo = new StringBuilder().append(transNo).append(serialNo).toString();
					
					double payAmount;
					// Here the amount run through the waterfall is PayAmount1 itself: the fee
					// takes ActualPayAmount1 and the difference flows on. Example: PayAmount1 30
					// and ActualPayAmount1 10 post a fee of 10 and send 20 through the fine,
					// interest and principal caps.
					if(PayAmount1 > ActualPayAmount1){
						payAmount = PayAmount1 - ActualPayAmount1;
						input = SetInputPara(input, "ActualPayAmount1",ActualPayAmount1);
					}else{
						input = SetInputPara(input, "ActualPayAmount1",PayAmount1);
						payAmount = 0;
					}
					
					if(payAmount > ActualOutInteFine){
						payAmount = payAmount - ActualOutInteFine;
						input = SetInputPara(input, "ActualOutInteFine",ActualOutInteFine);
					}else{
						input = SetInputPara(input, "ActualOutInteFine",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualInnerInteFine){
						payAmount = payAmount - ActualInnerInteFine;
						input = SetInputPara(input, "ActualInnerInteFine",ActualInnerInteFine);
					}else{
						input = SetInputPara(input, "ActualInnerInteFine",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualOutInte){
						payAmount = payAmount - ActualOutInte;
						input = SetInputPara(input, "ActualOutInte",ActualOutInte);
					}else{
						input = SetInputPara(input, "ActualOutInte",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualInnerInte){
						payAmount = payAmount - ActualInnerInte;
						input = SetInputPara(input, "ActualInnerInte",ActualInnerInte);
					}else{
						input = SetInputPara(input, "ActualInnerInte",payAmount);
						payAmount = 0; 
					}	
					
					if(payAmount > ActualInte){
						payAmount = payAmount - ActualInte;
						input = SetInputPara(input, "ActualInte",ActualInte);
					}else{
						input = SetInputPara(input, "ActualInte",payAmount);
						payAmount = 0; 
					}
					
					if(payAmount > ActualOverdueCorp){
						input = SetInputPara(input, "ActualOverdueCorp",ActualOverdueCorp);
					}else{
						input = SetInputPara(input, "ActualOverdueCorp",payAmount);
					}
					
					input = SetInputPara(input, "BillNo", serialNo);
					input = SetInputPara(input, "SerialNo", sSerialNo);
					
					// CalcLoanBalance follows CalcBackBill directly, and LedgerDeal reads both
					// objects before the bill insert and balance update calls.
					CalcLoanPay CB = new CalcLoanPay();
					CB.CalcBackBill(input,BB);
					CB.CalcLoanBalance(input, LB);
					LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));
					BB.InsertBackBill();
					LS.UpdateSql();
					LB.UpdateLoanBalance();
					billNoList.add(serialNo);
					resultNo ++;
				}

				//每达到500个批量执行
				if(resultNo >= 500){
					// Chunk of 500 bills: all batches run, the bills in billNoList get
					// batchUpdateInteFine, and the work is committed.
					resultNo = 0;
					BB.executeBatch();					
					LS.executeBatch();
					LB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					BB_BAK.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}
			}			

			BB.executeBatch();					
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			BB_BAK.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();					
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
		
		//关闭相关TABLE对象
		BB.close();
		BB_BAK.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		rsDD.close();
		psLB.close();
		psDD.close();
	}		
	
	/**
	 * Posts one type 11 bill per schedule row of a single loan and term, for loans of transfer
	 * model 3 or 4 in status 0 or 1 without commonflag. The term, accounting date and channel come
	 * from strPara under the keys Sterm, ACCDATE and TranSchannel, and the row's dc amounts go to
	 * CalcLoanPay unchanged. Every row produces a bill with no amount test, and the work is
	 * committed every 500 bills and at the end.
	 */
	public void BatchPayAccSZ(String transNo, String putOutNo,HashMap<String,String> strPara,String sreturnChannel,Connection conn) throws Exception {
		String STerm = DataConvert.toString(strPara.get("Sterm"));//期次
		String accDate = DataConvert.toString(strPara.get("ACCDATE"));//入账日期
		String payChannel = DataConvert.toString(strPara.get("TranSchannel"));
		
		//批量交易取最大流水号
		String billDate = DateTools.getStringDate(accDate);
		// Bill numbers are dated by the accounting date from strPara, not by a batch date.
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",billDate,8, conn);
		
		int resultNo = 0;
		
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
					
		// LB is reloaded for every schedule row, since the query is already limited to one loan.
		PreparedStatement psLB = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		//查询当前应收期次信息 
		PreparedStatement psDD = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		psDD.setString(1, STerm);
		psDD.setString(2, putOutNo);
		
		ResultSet rsDD = psDD.executeQuery();
		try{
			while (rsDD.next()) {
				String sPutOutNo = rsDD.getString("PutOutNo");
				psLB.setString(1, sPutOutNo);
				ResultSet rsLB = psLB.executeQuery();
				if(rsLB.next()){
					LB.SetLoanBalance(rsLB);
				}
				rsLB.close();

				// Each row raises the serial by one, so 41 becomes billDate followed by 00000042.
				maxSerialNo++;
				String serialNo = new StringBuilder().append(billDate).append(NumberTools.lPad(maxSerialNo, 8, '0')).toString();
				//还款流水号
				String sSerialNo = new StringBuilder().append(transNo).append(serialNo).toString();
				HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
				input = SetInputPara(input, "BillNo", serialNo);
				input = SetInputPara(input, "SerialNo", sSerialNo);
				input = SetInputPara(input, "LoanTerm", LB.getLoanTerm());
				input = SetInputPara(input, "BusinessType", LB.getBusinessType());
				input = SetInputPara(input, "OrgID", LB.getOrgID());
				input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
				input = SetInputPara(input, "TransNo", transNo);
				input = SetInputPara(input, "BillType", "11");
				input = SetInputPara(input, "AccDate", accDate);
				input = SetInputPara(input, "DeductType", "B"); 
				input = SetInputPara(input, "PutOutNo", sPutOutNo);
				input = SetInputPara(input, "STerm", rsDD.getInt("STerm"));
				input = SetInputPara(input, "AheadNum", rsDD.getInt("AheadNum"));
				input = SetInputPara(input, "PayDate", rsDD.getString("PayDate"));
				input = SetInputPara(input, "Currency",LB.getCurrency());
				input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
				input = SetInputPara(input,"CustomerType",LB.getCustomerType());
				input = SetInputPara(input,"SendDate",StringFunction.getTodayNow());					
				input = SetInputPara(input,"dcPayCorp",rsDD.getDouble("dcPayCorp"));
				input = SetInputPara(input,"dcActualCorp",rsDD.getDouble("dcActualCorp"));
				input = SetInputPara(input,"dcPayInte",rsDD.getDouble("dcPayInte"));
				input = SetInputPara(input,"dcActualInte",rsDD.getDouble("dcActualInte"));
				input = SetInputPara(input,"dcPayInnerFine",rsDD.getDouble("dcPayInnerFine"));
				input = SetInputPara(input,"dcActualInnerFine",rsDD.getDouble("dcActualInnerFine"));
				input = SetInputPara(input,"dcPayOutFine",rsDD.getDouble("dcPayOutFine"));
				input = SetInputPara(input,"dcActualOutFine",rsDD.getDouble("dcActualOutFine"));
				input = SetInputPara(input,"dcPayDate",rsDD.getString("dcPayDate"));
				input = SetInputPara(input,"dcStatus",rsDD.getString("dcStatus"));
				input = SetInputPara(input,"TranSchannel",payChannel); 

				new CalcLoanPay().CalcBackBill(input, BB);
				LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));
				BB.InsertBackBill();
				LS.UpdateSql();
				LB.UpdateLoanBalance();

				//每达到500个批量执行
				if(++resultNo >= 500){
					// ++resultNo counts this bill before the test, so the 500th bill triggers the
					// flush and commit.
					resultNo = 0;
					BB.executeBatch();					
					LS.executeBatch();
					LB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
				}
			}			
			BB.executeBatch();					
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
		
		//关闭相关TABLE对象
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		rsDD.close();
		psLB.close();
		psDD.close();
	}		
	
	/**
	 * Same row selection as BatchPayAccSZ, but each row becomes a type 04 bill carrying
	 * PayCorpInte, and only the bill is inserted; no schedule or balance update is queued here,
	 * and ledger general is opened for update only.
	 */
	public void IRRBatchPayAccSZ(String transNo, String putOutNo,HashMap<String,String> strPara,String sreturnChannel,Connection conn) throws Exception {
		String STerm = DataConvert.toString(strPara.get("Sterm"));//期次
		String accDate = DataConvert.toString(strPara.get("ACCDATE"));//入账日期
		String payChannel = DataConvert.toString(strPara.get("TranSchannel"));
		
		//批量交易取最大流水号
		String billDate = DateTools.getStringDate(accDate);
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",billDate,8, conn);
		
		int resultNo = 0;
		
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpdateLedgerGeneral(conn);
					
		PreparedStatement psLB = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		//查询当前应收期次信息 
		PreparedStatement psDD = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		psDD.setString(1, STerm);
		psDD.setString(2, putOutNo);
		
		ResultSet rsDD = psDD.executeQuery();
		try{
			while (rsDD.next()) {
				String sPutOutNo = rsDD.getString("PutOutNo");
				psLB.setString(1, sPutOutNo);
				ResultSet rsLB = psLB.executeQuery();
				if(rsLB.next()){
					LB.SetLoanBalance(rsLB);
				}
				rsLB.close();

				maxSerialNo++;
				String serialNo = new StringBuilder().append(billDate).append(NumberTools.lPad(maxSerialNo, 8, '0')).toString();
				//还款流水号
				String sSerialNo = new StringBuilder().append(transNo).append(serialNo).toString();
				HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
				input = SetInputPara(input, "BillNo", serialNo);
				input = SetInputPara(input, "SerialNo", sSerialNo);
				input = SetInputPara(input, "LoanTerm", LB.getLoanTerm());
				input = SetInputPara(input, "BusinessType", LB.getBusinessType());
				input = SetInputPara(input, "OrgID", LB.getOrgID());
				input = SetInputPara(input, "GracePeriod", LB.getGracePeriod());
				input = SetInputPara(input, "TransNo", transNo);
				input = SetInputPara(input, "BillType", "04");
				input = SetInputPara(input, "AccDate", accDate);
				input = SetInputPara(input, "DeductType", "B"); 
				input = SetInputPara(input, "PutOutNo", sPutOutNo);
				input = SetInputPara(input, "STerm", rsDD.getInt("STerm"));
				input = SetInputPara(input, "AheadNum", rsDD.getInt("AheadNum"));
				input = SetInputPara(input, "PayDate", rsDD.getString("PayDate"));
				input = SetInputPara(input, "Currency",LB.getCurrency());
				input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
				input = SetInputPara(input,"CustomerType",LB.getCustomerType());
				input = SetInputPara(input,"SendDate",StringFunction.getTodayNow());					
				input = SetInputPara(input,"dcPayCorp",rsDD.getDouble("dcPayCorp"));
				input = SetInputPara(input,"dcActualCorp",rsDD.getDouble("dcActualCorp"));
				input = SetInputPara(input,"dcPayInte",rsDD.getDouble("dcPayInte"));
				input = SetInputPara(input,"dcActualInte",rsDD.getDouble("dcActualInte"));
				input = SetInputPara(input,"dcPayInnerFine",rsDD.getDouble("dcPayInnerFine"));
				input = SetInputPara(input,"dcActualInnerFine",rsDD.getDouble("dcActualInnerFine"));
				input = SetInputPara(input,"dcPayOutFine",rsDD.getDouble("dcPayOutFine"));
				input = SetInputPara(input,"dcActualOutFine",rsDD.getDouble("dcActualOutFine"));
				input = SetInputPara(input,"dcPayDate",rsDD.getString("dcPayDate"));
				input = SetInputPara(input,"dcStatus",rsDD.getString("dcStatus"));
				input = SetInputPara(input,"TranSchannel",payChannel); 
				// PayCorpInte is the row's dc principal plus dc interest, for example 800 + 50 =
				// 850.
				input = SetInputPara(input,"PayCorpInte",rsDD.getDouble("dcPayCorp")+rsDD.getDouble("dcPayInte")); //还款本息

				new CalcLoanPay().CalcBackBill(input, BB);
				LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));
				BB.InsertBackBill();

				//每达到500个批量执行
				if(++resultNo >= 500){
					resultNo = 0;
					BB.executeBatch();					
					LS.executeBatch();
					LB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
				}
			}			
			BB.executeBatch();					
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
		
		//关闭相关TABLE对象
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		rsDD.close();
		psLB.close();
		psDD.close();
	}			
	
	//等额本息按次日还款计划集中登记费用分录
	public void BatchPayAvgLF(String transNo, String batDate,Connection conn) throws Exception {
		// accDate keeps batDate for the bills, while calcDate, the following day, selects the
		// schedule rows.
		String accDate = batDate;
	
		String billDate = DateTools.getStringDate(batDate);
		// Example: a run on one day books fee entries for periods due the next day.
		String calcDate = DateTools.getRelativeDate(batDate,"D",1);
		
		int resultNo = 0;

		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		// calcDate is appended into the SQL text while the loan number is bound; the statement is
		// prepared again for every row of the loop.
		String delVaryOverDueSQL = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+ calcDate+ "' ";
		// Rows due on calcDate that are not marked paid off ('1') and have no type 02 bill with
		// status 1 for the same term, so a period already booked is skipped when the job runs
		// again.
		PreparedStatement psDD = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		psDD.setString(1, calcDate);
		
		ResultSet rsDD = psDD.executeQuery();
		GetLedgerDetailList glb = new GetLedgerDetailList();
		try{
			while (rsDD.next()) {
				// resultNo counts every row read, and every row produces a bill.
				resultNo ++;
				String strCalcBaseDate = "";
				PreparedStatement vPstmtDelVaryOverDue = conn.prepareStatement(delVaryOverDueSQL);
				vPstmtDelVaryOverDue.setString(1, rsDD.getString("putoutno"));
				ResultSet vRsDelVaryOverDue = vPstmtDelVaryOverDue.executeQuery();
				if (vRsDelVaryOverDue.next()) {
					strCalcBaseDate = DataConvert.toString(vRsDelVaryOverDue.getString("PayDate"));
				}
				vRsDelVaryOverDue.close();
				vPstmtDelVaryOverDue.close();
				if ("".equals(strCalcBaseDate)) {
					strCalcBaseDate = calcDate;
				}
				// days runs from the earliest unpaid due date up to calcDate; when there is none,
				// it starts at calcDate itself.
				int days = DateTools.getDays(strCalcBaseDate,calcDate);
				
				//查询放款信息表
				LB.SetLoanBalance(rsDD.getString("putoutno"), conn);
				
				String putOutNo = rsDD.getString("putoutno");//借据编号
				rsDD.getString("bankcodeno");
				rsDD.getString("businesstype");
				rsDD.getString("orgid");
				int STerm = rsDD.getInt("sterm");
				int AheadNum = rsDD.getInt("aheadnum"); 
				rsDD.getDouble("cashflow");
				double MoneyLayValue = rsDD.getDouble("feedeferredvalue");
				double MoneyIncValue = rsDD.getDouble("feeinte");
				double Con_Fee = rsDD.getDouble("confee");
				double payInte = rsDD.getDouble("payinte");
				double payCorp = rsDD.getDouble("payoverduecorp");

				HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
				input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
				input = SetInputPara(input, "BusinessType",LB.getBusinessType());
				input = SetInputPara(input, "OrgID",LB.getOrgID());
				input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
				input = SetInputPara(input, "TransNo", transNo);
				input = SetInputPara(input, "BillType", "02");
				input = SetInputPara(input, "AccDate", accDate);
				input = SetInputPara(input, "DeductType", "B");
				input = SetInputPara(input, "PutOutNo", putOutNo);
				input = SetInputPara(input, "STerm", STerm);
				input = SetInputPara(input, "AheadNum", AheadNum);
				input = SetInputPara(input, "PayDate", calcDate);
				input = SetInputPara(input, "Currency",LB.getCurrency());
				input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
				input = SetInputPara(input, "CustomerType",LB.getCustomerType());	
				input = SetInputPara(input, "SendDate",StringFunction.getTodayNow());
				input = SetInputPara(input, "MonyInte",NumberTools.round(MoneyLayValue,2));
				input = SetInputPara(input, "PayMonyInte",NumberTools.round(MoneyIncValue,2));
				input = SetInputPara(input, "ConFeeInte",NumberTools.round(Con_Fee,2));
				input = SetInputPara(input, "TopBusinessType",LB.getTopBusinessType());
				
				// For transfer models 2, 3 and 4 PayCorpInte is the period's overdue principal
				// plus interest; any other model passes 0.
				if (!"2".equals(LB.getTransModle()) && !"3".equals(LB.getTransModle())
						&& !"4".equals(LB.getTransModle())) {
					input = SetInputPara(input, "PayCorpInte", 0);
				} else {
					input = SetInputPara(input, "PayCorpInte", payCorp + payInte);
				}
				
				// One BillNo per loan and day: transNo, billDate and the loan number joined, with
				// transNo put in front again for SerialNo; T, D and P give TDP and TTDP.
				String serialNo = new StringBuilder().append(transNo).append(billDate).append(LB.getPutOutNo()).toString();
				String sSerialNo = new StringBuilder().append(transNo).append(serialNo).toString();
				input = SetInputPara(input, "BillNo", serialNo);
				input = SetInputPara(input, "SerialNo", sSerialNo);
				
				new CalcLoanPay().CalcBackBill(input,BB);
				//超过不计息天数时不登记费用
				if(days>glb.getNotCalInte(LB.getBankCodeNo(), conn)){
					// Past the bank's no-interest days, the three fee keys are zeroed after
					// CalcBackBill has read input and before LedgerDeal, so the fee ledger entries
					// get zero amounts.
					input = SetInputPara(input, "MonyInte", 0);
					input = SetInputPara(input, "PayMonyInte", 0);
					input = SetInputPara(input, "ConFeeInte", 0);
				}
				LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));
				BB.InsertBackBill();

				//每达到500个批量执行
				if(resultNo % 500 == 0){
					// resultNo % 500 fires on every 500th row; only the bill and ledger batches
					// run, since no schedule or balance update is queued in this method.
					BB.executeBatch();					
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
					System.out.println("已处理"+resultNo+"笔");
				}
			}			
			BB.executeBatch();					
			LD.executeBatch();
			LG.executeBatch();
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
		
		//关闭相关TABLE对象
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		rsDD.close();
		psDD.close();
	}		
	
	/**
	 * Posts one open bill in place, but only when its loan carries the given bank code; otherwise
	 * nothing is found and nothing is written. The check() call, calculations and batches follow
	 * HandPayAcc's pattern, and for transNo 2401 CalcLoanPay2.LoanBackStatus runs after
	 * HandLedgerGeneral.
	 */
	public void BatchPayAcc2(String bankCodeNo, String transNo, String billNo, String batDate, Connection conn) throws Exception {
		String sSQL = "";
		PreparedStatement ps;
		ResultSet rs;
		
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		sSQL = "Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
				+" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'";
		ps = conn.prepareStatement(sSQL);
		ps.setString(1, bankCodeNo);
		ps.setString(2, billNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			// 1、检查业务是否满足授权规则
			if(this.check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// BillNo is kept for the in-place update; SerialNo is transNo plus billNo.
			String serialNo = transNo + billNo;
			HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
			input = SetInputPara(input, "TransNo",transNo);
			input = SetInputPara(input, "BillNo",billNo);
			input = SetInputPara(input, "SerialNo",serialNo);
			input = SetInputPara(input, "AccDate",rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType","S");
			input = SetInputPara(input, "PutOutNo",rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm",rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum",rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType",rs.getString("BillType"));
			input = SetInputPara(input, "PayDate",rs.getString("PayDate"));
			
			LB.SetLoanBalance(getStringInputPara(input, "PutOutNo"), conn);
			
			input = SetInputPara(input, "Currency",LB.getCurrency());
			input = SetInputPara(input, "OrgID",LB.getOrgID());
			input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
			input = SetInputPara(input, "BusinessType",LB.getBusinessType());
			input = SetInputPara(input, "GracePeriod",LB.getGracePeriod());
			input = SetInputPara(input, "PayInte",rs.getDouble("PayInte"));
			input = SetInputPara(input, "ActualInte",rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayInnerInte",rs.getDouble("PayInnerInte"));
			input = SetInputPara(input, "ActualInnerInte",rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input, "PayOutInte",rs.getDouble("PayOutInte"));
			input = SetInputPara(input, "ActualOutInte",rs.getDouble("ActualOutInte"));
			input = SetInputPara(input, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input, "ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input, "PayOutInteFine",rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input, "ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input, "PayAmount1",rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both take LB.getPayMoney(), not the bill's columns.
			input = SetInputPara(input, "PayMoney",LB.getPayMoney());
			input = SetInputPara(input, "ActualPayMoney",LB.getPayMoney());
			input = SetInputPara(input, "TopBusinessType",LB.getTopBusinessType());
			input = SetInputPara(input, "BankCodeNo",LB.getBankCodeNo());
			input = SetInputPara(input, "CustomerType",LB.getCustomerType());
			
			CalcLoanPay CB = new CalcLoanPay();
			CB.CalcBackBill(input, BB);
			CB.CalcLoanBackStatus(input,LS);
			CB.CalcLoanBalance(input, LB);
			LS.UpdateSql();
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			
			LedgerDeal(LD, LG, input, register("LoanBalance", LB ).register("BackBill", BB));// 登记放款信息和还款信息
			
			BB.executeBatch();
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			if (transNo.equals("2401")) {
				new CalcLoanPay2().LoanBackStatus(input,conn);
			}
		}
		
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}
	
	//按GJJ_CTOB中的到账金额批量冲抵借据应收
	public void BatchRushPayAcc(String transNo, String batDate,Connection conn) throws Exception {
		//批量交易取最大流水号
		String billDate = DateTools.getStringDate(batDate);

		// Daily serial counter as in BatchPayAcc; one number is used per period posted, not per
		// receipt.
		int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",billDate,8, conn);
		
		String putOutNo = "";
		String putOutNo_bak ="";
	
		// billNoList collects the bill numbers since the last commit for batchUpdateInteFine;
		// resultNo counts receipts, not bills.
		ArrayList billNoList = new ArrayList();
		int resultNo = 0;
		
		//初始化分录类和数据类
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB = new BackBill();
		BackBill BB_BAK = new BackBill();
		LoanBackStatus LS = new LoanBackStatus();
		LoanBalance LB = new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		BB_BAK.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
					
		//查询放款信息表
		PreparedStatement psLB = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?"); 
		// JDBC batch update that adds the amount used to GJJ_CTOB.useAmt, with nvl treating a null
		// as 0; it is executed with the other batches.
		PreparedStatement psG = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		//查询当前应收期次信息
		PreparedStatement psDD = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,"
				+"ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "
				+" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "
				+" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
				+" from LOANBACK_STATUS ls,LOAN_BALANCE lb "
				+" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		// Receipts of batDate with loan type 01 or 03, matched to loans through getLoanNo against
		// getGjjLoanNo with flag '1' and with flag '2'; union all keeps both matches, so a loan
		// found by both yields two rows. PayAmt is the part of the receipt not yet used.
		PreparedStatement psCharge = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
					 + " From GJJ_CTOB GC,LOAN_BALANCE LB "
					 + " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
					 + " and GC.InputDate = ? and GC.LoanType in('01','03') union all "
					 + " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
					 + " From GJJ_CTOB GC,LOAN_BALANCE LB "
					 + " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
					 + " and GC.InputDate = ? and GC.LoanType in('01','03')");
		psCharge.setString(1, batDate);
		psCharge.setString(2, batDate);
		
		ResultSet rsCharge = psCharge.executeQuery();

		try{
			while (rsCharge.next()) {
				
				// The loan balance is reloaded only when the loan number differs from the previous
				// row's.
				putOutNo = rsCharge.getString("PutOutNo");
	
				if(putOutNo_bak.equals("") || !putOutNo_bak.equals(putOutNo)){
					psLB.setString(1, putOutNo);
					ResultSet rsLB = psLB.executeQuery();
					if(rsLB.next()){
						LB.SetLoanBalance(rsLB);
					}
					rsLB.close();
					putOutNo_bak = putOutNo;
				}		
				
				// 可用于冲抵的金额
				double LeftPayAmount = rsCharge.getDouble("PayAmt");
				// Receipts with nothing left to use are skipped before any period is read.
				if(LeftPayAmount <= 0) continue;			
				
				psDD.setString(1, putOutNo);
				ResultSet rsDD = psDD.executeQuery();
				// Walks the loan's unpaid periods due by CalcDayInteDate in term and AheadNum
				// order until the receipt is used up; each period read produces one bill.
				while (rsDD.next() && LeftPayAmount != 0) {
					
					//本期未还金额
					double PayCurrentCorp = rsDD.getDouble("PayCurrentCorp") - rsDD.getDouble("ActualCurrentCorp");
					// Unpaid amount per bucket, Pay column minus Actual column.
					double PayDefaultCorp = rsDD.getDouble("PayDefaultCorp") - rsDD.getDouble("ActualDefaultCorp");
					double PayOverdueCorp = rsDD.getDouble("PayOverdueCorp") - rsDD.getDouble("ActualOverdueCorp");
					double PayInte = rsDD.getDouble("PayInte") - rsDD.getDouble("ActualInte") ;
					double PayInnerInte = rsDD.getDouble("PayInnerInte") - rsDD.getDouble("ActualInnerInte"); 
					double PayOutInte = rsDD.getDouble("PayOutInte") - rsDD.getDouble("ActualOutInte");
					double PayInnerInteFine = rsDD.getDouble("PayInnerInteFine") - rsDD.getDouble("ActualInnerInteFine");
					double PayOutInteFine = rsDD.getDouble("PayOutInteFine") - rsDD.getDouble("ActualOutInteFine");

					// 依次冲抵罚息、利息、本金
					double rest1;
					// Each bucket variable ends as the amount applied to it: the full unpaid
					// amount when the rest exceeds it, otherwise whatever rest reached it. Order:
					// out fine, inner fine, out interest, inner interest, interest, overdue
					// principal, default principal, current principal. Example: 300 against
					// interest 40, overdue principal 200, current principal 100 and zeros
					// elsewhere applies 40, 200 and 60, and LeftPayAmount becomes 0.
					if(LeftPayAmount > PayOutInteFine){
						rest1 = LeftPayAmount - PayOutInteFine;
					}else{
						PayOutInteFine = LeftPayAmount;
						rest1 = 0;
					}
					
					double rest2;
					if(rest1 > PayInnerInteFine){
						rest2 = rest1 - PayInnerInteFine;
					}else{
						PayInnerInteFine = rest1;
						rest2 = 0;
					}
					
					double rest3;
					if(rest2 > PayOutInte){
						rest3 = rest2 - PayOutInte;
					}else{
						PayOutInte = rest2;
						rest3 = 0;
					}
					
					double rest4;
					if(rest3 > PayInnerInte){
						rest4 = rest3 - PayInnerInte;
					}else{
						PayInnerInte = rest3;
						rest4 = 0;
					}
					
					double rest5;
					if(rest4 > PayInte){
						rest5 = rest4 - PayInte;
					}else{
						PayInte = rest4;
						rest5 = 0;
					}
					
					double rest6;
					if(rest5 > PayOverdueCorp){
						rest6 = rest5 - PayOverdueCorp;
					}else{
						PayOverdueCorp = rest5;
						rest6 = 0;
					}
					
					double rest7;
					if(rest6 > PayDefaultCorp){
						rest7 = rest6 - PayDefaultCorp;
					}else{
						PayDefaultCorp = rest6;
						rest7 = 0;
					}				
					
					// Money left after current principal carries on to the next period through
					// LeftPayAmount.
					if(rest7 > PayCurrentCorp){
						LeftPayAmount = rest7 - PayCurrentCorp;
					}else{
						PayCurrentCorp = rest7;
						LeftPayAmount = 0;
					}
					
					HashMap<String, AttributeField> input = new HashMap<String, AttributeField>();
					maxSerialNo++;
					String serialNo = new StringBuilder().append(billDate).append(NumberTools.lPad(maxSerialNo, 8, '0')).toString();
					String sSerialNo = new StringBuilder().append(transNo).append(serialNo).toString();
					
					input = SetInputPara(input, "LoanTerm",LB.getLoanTerm());
					input = SetInputPara(input, "BusinessType",LB.getBusinessType());
					// The Pay keys take the period's original due amounts from rsDD, while the
					// Actual keys take the applied amounts rounded to 2 places.
					input = SetInputPara(input, "PayCurrentCorp",rsDD.getDouble("PayCurrentCorp"), false);
					input = SetInputPara(input, "PayInte",rsDD.getDouble("PayInte"));
					input = SetInputPara(input, "ActualCurrentCorp",NumberTools.round(PayCurrentCorp, 2), false);
					input = SetInputPara(input, "ActualInte",NumberTools.round(PayInte, 2));
					input = SetInputPara(input, "PayDefaultCorp",rsDD.getDouble("PayDefaultCorp"), false);
					input = SetInputPara(input, "PayInnerInte",rsDD.getDouble("PayInnerInte"), false);
					input = SetInputPara(input, "ActualDefaultCorp",NumberTools.round(PayDefaultCorp, 2), false);
					input = SetInputPara(input, "ActualInnerInte",NumberTools.round(PayInnerInte, 2));
					input = SetInputPara(input, "PayOverdueCorp",rsDD.getDouble("PayOverdueCorp"), false);
					input = SetInputPara(input, "PayOutInte",rsDD.getDouble("PayOutInte"), false);
					input = SetInputPara(input, "ActualOverdueCorp",NumberTools.round(PayOverdueCorp, 2));
					input = SetInputPara(input, "ActualOutInte",NumberTools.round(PayOutInte, 2));
					input = SetInputPara(input, "PayInnerInteFine",rsDD.getDouble("PayInnerInteFine"), false);
					input = SetInputPara(input, "PayOutInteFine",rsDD.getDouble("PayOutInteFine"), false);
					input = SetInputPara(input, "ActualInnerInteFine",NumberTools.round(PayInnerInteFine, 2));
					input = SetInputPara(input, "ActualOutInteFine",NumberTools.round(PayOutInteFine, 2));
					input = SetInputPara(input, "OrgID",LB.getOrgID(), false);
					input = SetInputPara(input, "GracePeriod",LB.getGracePeriod(), false);
					input = SetInputPara(input, "TransNo", transNo, false);
					input = SetInputPara(input, "BillNo", serialNo, false);
					input = SetInputPara(input, "SerialNo", sSerialNo, false);
					input = SetInputPara(input, "BillType", "22", false);
					// Bills are type 22 with AccountFlag 0, DeductType B and return channel 30,
					// and the deduct accounts come from the balance row.
					input = SetInputPara(input, "AccountFlag", "0", false);
					input = SetInputPara(input, "AccDate", batDate, false);
					input = SetInputPara(input, "DeductType", "B", false);
					input = SetInputPara(input, "ReturnChannel", "30", false);
					input = SetInputPara(input, "PutOutNo", putOutNo, false);
					input = SetInputPara(input, "STerm", rsDD.getInt("STerm"), false);
					input = SetInputPara(input, "AheadNum", rsDD.getInt("AheadNum"), false);
					input = SetInputPara(input, "PayDate", rsDD.getString("PayDate"), false);
					input = SetInputPara(input, "Currency",LB.getCurrency(), false);
					input = SetInputPara(input, "DeductAccNo", rsDD.getString("DeductAccNo"), false);
					input = SetInputPara(input, "DeductAccNo1", rsDD.getString("DeductAccNo1"), false);
					input = SetInputPara(input, "DeductAccNo2", rsDD.getString("DeductAccNo2"), false);
					input = SetInputPara(input, "LoanBalance", LB.getNormalBalance()+LB.getOverDueBalance(), false);
					input = SetInputPara(input, "OverDueInte", rsDD.getDouble("OverDueInte"), false);
	            	input = SetInputPara(input, "BusinessSubType",LB.getBusinessSubType());	            	
	            	input = SetInputPara(input, "CustomerType",LB.getCustomerType());
	            	
	            	// BankFlag: empty, null or PAB give 0, SDB gives 1, and any other non-empty
	            	// value leaves the key unset. With null, "".equals is false, so the null test
	            	// fails and the else branch sets 0.
	            	if (!("".equals(LB.getBankFlag()))&&LB.getBankFlag()!=null&&!"PAB".equals(LB.getBankFlag()))
	            	{
	            		if (LB.getBankFlag().equals("SDB"))
	            		{
	            			input = SetInputPara(input, "BankFlag", "1");
	            		}
	            	}
	            	else
	            	{
	            		input = SetInputPara(input, "BankFlag", "0");
	            	}
					
					// The calculators read input before the overrides below, so the bill, schedule
					// and balance use the waterfall amounts.
					CalcLoanPay CB = new CalcLoanPay();
					CB.CalcBackBill(input,BB);
					CB.CalcLoanBackStatus(input,LS);
					CB.CalcLoanBalance(input, LB);
					
					// LedgerDeal gets input with ActualOverdueCorp set to the applied overdue
					// principal, ActualInte set to its negative, and the four fine and inner or
					// out interest keys set to 0; for example, 200 applied gives 200 and -200.
					LedgerDeal(LD, LG,
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(input,
							"ActualOverdueCorp", NumberTools.round(PayOverdueCorp, 2)), "ActualInte",
							NumberTools.round(0.0 - PayOverdueCorp, 2)), "ActualInnerInteFine", 0.0), "ActualOutInteFine", 0.0),
							"ActualOutInte", 0.0), "ActualInnerInte", 0.0),
							register("LoanBalance", LB ).register("BackBill", BB));
					
					BB.InsertBackBill();
					LS.UpdateSql();
					
					billNoList.add(serialNo);					
				}
				rsDD.close();
				// The balance update is queued once per receipt, after all its periods, from the
				// state CalcLoanBalance left in LB.
				LB.UpdateLoanBalance();

				//登记本次已使用金额
				psG.setDouble(1, rsCharge.getDouble("PayAmt") - LeftPayAmount);
				// The amount used is the receipt's available PayAmt less what is left, for example
				// 300 - 0 = 300; it is added to useAmt, so the next run sees only the remainder.
				psG.setString(2, rsCharge.getString("LoanNo"));
				psG.addBatch();
				
				//每达到500个批量执行
				if(++resultNo >= 500){
					// Every 500 receipts, all batches, the GJJ_CTOB update and batchUpdateInteFine
					// run and the work is committed.
					resultNo = 0;
					
					BB.executeBatch();					
					LS.executeBatch();
					LB.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					psG.executeBatch();

					BB_BAK.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}			
			}
			
			BB.executeBatch();					
			LS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			psG.executeBatch();
			BB_BAK.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			conn.commit();
		}catch(Exception e){
			// A failure rolls back everything since the last commit and is rethrown.
			conn.rollback();
			throw e;
		}
		
		//关闭相关TABLE对象
		BB.close();
		BB_BAK.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		rsCharge.close();
		psLB.close();
		psCharge.close();
		psDD.close();
		psG.close();
	}
}
