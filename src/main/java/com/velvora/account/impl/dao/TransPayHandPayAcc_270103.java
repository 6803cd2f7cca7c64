/*
 * Posts loan repayments, prepayments, fee receipts and batch deductions. Each entry point reads a
 * bill, deduct record or schedule row over JDBC and loads the loan into LoanBalance. It fills a
 * string-keyed input map with amounts, dates and codes and hands the map to CalcLoanPay or
 * CalcAheadPay, which fill BackBill, LoanBackStatus and LoanBalance; LedgerDeal then queues ledger
 * detail and general entries. Writers are opened on one connection at the start of a method,
 * queued with Insert/Update calls, run with executeBatch after LedgerDeal, and closed at the end.
 * The bill-number handlers do not commit and end with UpdateLedgerGeneral.HandLedgerGeneral; the
 * batch methods commit every 500 items and at the end, rolling back and rethrowing on any
 * exception.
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
 * Transaction handler reached through TransactionImpl. execute routes to HandPayAcc only; the
 * other public methods are separate entry points that take their own arguments and open their own
 * writers on the connection passed in.
 */
public class TransPayHandPayAcc_270103 extends TransProvider implements TransactionImpl 
{
	/**
	 * Only the transaction number, bill number, accounting date and connection are passed on, so
	 * channel and vp have no effect on what is posted.
	 */
	public void execute(String transNo, String billNo, String channel, String accDate, ASValuePool vp, 
					Connection conn) throws Exception
	{
		HandPayAcc(transNo, billNo, accDate, conn);
	}

	/**
	 * Guard run before a repayment bill is posted. It returns true when no open schedule row of
	 * the term could absorb the bill's actual paid amounts, and every caller throws in that case.
	 * Each amount is compared against the row's still-outstanding part (due minus already paid),
	 * so a bill paying more than is owed, or paying a term already marked off, is refused.
	 */
	public boolean check(String PutOutNo,int Sterm,int AheadNum,double PayOverdueCorpDiff
			,double PayInteDiff,double PayInnerInteDiff,double PayOutInteDiff
			,double PayInnerInteFineDiff,double PayOutInteFineDiff, Connection conn) throws Exception
	{
		boolean flag = true;
		// A row matches only if all six outstanding components are at least the amounts passed,
		// PayOffFlag is '0', and either it is a regular term (AheadNum 0) due on or before the
		// loan's calcdayintedate, or a prepayment term (AheadNum 1 or more) whose AccDate is not
		// after the system business date. Example: interest due 100, paid 70, bill pays 30 → 30 >=
		// 30 matches; a bill paying 31 finds no row and is rejected. The loan number goes through
		// escapeSql and the numbers are appended as Java double text.
		String sSql = "select * from LoanBack_Status where PutOutNo='"
			+ StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+Sterm+" and AheadNum="+AheadNum
			+" and PayOverdueCorp-ActualOverdueCorp>="+PayOverdueCorpDiff
			+" and PayInte-ActualInte>="+PayInteDiff+" and PayInnerInte-ActualInnerInte>="+PayInnerInteDiff
			+" and PayOutInte-ActualOutInte>="+PayOutInteDiff+" and PayInnerInteFine-ActualInnerInteFine"
			+">="+PayInnerInteFineDiff+" and PayOutInteFine-ActualOutInteFine>="+PayOutInteFineDiff+" and PayOffFlag='0'"
			+ " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or "
			+ " (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))"	;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		// The loop only detects whether at least one row exists; any match clears the flag.
		while(rs.next())
		{
			flag = false;
		}
		rs.close();
		stmt.close();
		
		return flag;
	}
	/**
	 * Returns "0" when paying the given amounts would leave every listed component of the term,
	 * PayAmount1 included, at exactly zero outstanding, and "1" otherwise. Example: PayInte 100,
	 * ActualInte 40, amount 60 → 100-40-60 = 0 for that component. If any one component is left
	 * over or overpaid, no row matches.
	 */
	public String checkFinsh(String PutOutNo,int Sterm,int AheadNum,double PayOverdueCorpDiff
			,double PayInteDiff,double PayInnerInteDiff,double PayOutInteDiff
			,double PayInnerInteFineDiff,double PayOutInteFineDiff,double payAmount1Diff,Connection conn) throws Exception
	{
		String flag = "1";
		String sSql = "select * from LoanBack_Status where PutOutNo='"
			+ StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+Sterm+" and AheadNum="+AheadNum
			+" and PayOverdueCorp-ActualOverdueCorp-"+PayOverdueCorpDiff+"=0"
			+" and PayInte-ActualInte-"+PayInteDiff+"=0 and PayInnerInte-ActualInnerInte-"+PayInnerInteDiff+"=0"
			+" and PayOutInte-ActualOutInte-"+PayOutInteDiff+"=0 and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFineDiff+"=0"
			+" and PayOutInteFine-ActualOutInteFine-"+PayOutInteFineDiff+"=0"
			+" and payamount1-ActualPayAmount1- "+payAmount1Diff+"=0";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		while(rs.next())
		{
			flag = "0";
		}
		rs.close();
		stmt.close();
		
		return flag;
	}
	/**
	 * Returns "0" when a back_bill row exists for this loan, term and AheadNum whose bill number
	 * appears in ledger_detail postings with a transid starting with 7003 that credited one of the
	 * two listed subjects with a positive amount. Otherwise it returns "1". HandirrPayAcc adds the
	 * deferred fee, fee interest and consult fee only on "1", so a term already credited this way
	 * does not get them again.
	 */
	public String checkAGVFee(String PutOutNo,int Sterm,int AheadNum,Connection conn) throws Exception
	{
		String flag = "1";
		
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "
			+" and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'"
			+"   and sterm="+Sterm+" and aheadnum= "+AheadNum;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		while(rs.next())
		{
			flag = "0";
		}
		rs.close();
		stmt.close();
		
		return flag;
	}
	
	/**
	 * Duplicate-posting guard for fee receipts. It returns false when the loan's ledger_general
	 * row for the subject has debitbalance+creditbalance of at least the amount, and true
	 * otherwise; every caller throws on true. Example: balance 120 and amount 100 → false, and
	 * posting goes on. Balance 80 → true, and the bill is refused. A loan with no row for the
	 * subject also yields true.
	 */
	public boolean checkBalance(String PutOutNo,String SubjectNo,double amount,Connection conn) throws Exception
	{
		boolean flag = true;
		String sSql = "select * from ledger_general where PutOutNo='"
			+ StringEscapeUtils.escapeSql(PutOutNo)+"'"
			+" and (debitbalance+creditbalance)>="+amount+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'"	;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		while(rs.next())
		{
			flag = false;
		}
		rs.close();
		stmt.close();
		
		return flag;
	}
	/**
	 * Posts a type-"03" record with DeductType "B" from an unsettled bill. The paid fee amount is
	 * split into fee interest and fee principal against the term's outstanding fee balances, and a
	 * cash-flow total and a fine total are added. For listed bank codes, the term's deferred fee,
	 * fee interest and consult fee are included. A new back_bill row is inserted, and the schedule
	 * and loan balance are updated; HandPayAcc instead updates the existing bill. When the bill
	 * number finds no unsettled bill, nothing is queued and only the closing steps run.
	 */
	public void HandirrPayAcc(String sTransNo, String sBillNo, String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
		double FeeInteBalance = 0.0;
		double FeeCorpBalance = 0.0;
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
			
		// The writers must be opened before their Insert/Update calls below; they share conn, so
		// the later HandLedgerGeneral call reads through the same connection.
		mBackBill.OpenInsertBackBill(conn);
		status.OpenUpdateSql(conn);
		status.OpenInsertLoanBackStatus(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
		PreparedStatement pspayoff = null;
		ResultSet rspayoff = null;
		HashMap inputMap = new HashMap();
		
		// Only BillStatus '0' bills are read, so a bill already settled produces no result and no
		// posting.
		pspayoff = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+" dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		pspayoff.setString(1, sBillNo);
		rspayoff = pspayoff.executeQuery();
		if(rspayoff.next()){
			// Each due and actual amount of the source bill, including the dc columns, is copied
			// under its own key so the calculator sees the figures unchanged.
			inputMap = this.SetInputPara(inputMap, "PayInte", rspayoff.getDouble("PayInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInte", rspayoff.getDouble("ActualInte"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInte", rspayoff.getDouble("PayInnerInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInte", rspayoff.getDouble("ActualInnerInte"));
			inputMap = this.SetInputPara(inputMap, "PayOverdueCorp", rspayoff.getDouble("PayOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "PayOutInte", rspayoff.getDouble("PayOutInte"));
			inputMap = this.SetInputPara(inputMap, "ActualOverdueCorp", rspayoff.getDouble("ActualOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInte", rspayoff.getDouble("ActualOutInte"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInteFine", rspayoff.getDouble("PayInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "PayOutInteFine", rspayoff.getDouble("PayOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInteFine", rspayoff.getDouble("ActualInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInteFine", rspayoff.getDouble("ActualOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rspayoff.getDouble("ActualPayAmount1"));
			inputMap = this.SetInputPara(inputMap, "PayAmount1", rspayoff.getDouble("PayAmount1"));
			inputMap = this.SetInputPara(inputMap, "PayMoney", rspayoff.getDouble("PayMoney"));
			inputMap = this.SetInputPara(inputMap, "ActualPayMoney", rspayoff.getDouble("ActualPayMoney"));
			inputMap = this.SetInputPara(inputMap, "dcPayCorp", rspayoff.getDouble("dcPayCorp"));
			inputMap = this.SetInputPara(inputMap, "dcActualCorp", rspayoff.getDouble("dcActualCorp"));
			inputMap = this.SetInputPara(inputMap, "dcPayInte", rspayoff.getDouble("dcPayInte"));
			inputMap = this.SetInputPara(inputMap, "dcActualInte", rspayoff.getDouble("dcActualInte"));
			inputMap = this.SetInputPara(inputMap, "dcPayInnerFine", rspayoff.getDouble("dcPayInnerFine"));
			inputMap = this.SetInputPara(inputMap, "dcActualInnerFine", rspayoff.getDouble("dcActualInnerFine"));
			inputMap = this.SetInputPara(inputMap, "dcPayOutFine", rspayoff.getDouble("dcPayOutFine"));
			inputMap = this.SetInputPara(inputMap, "dcActualOutFine", rspayoff.getDouble("dcActualOutFine"));
			inputMap = this.SetInputPara(inputMap, "dcPayDate", rspayoff.getString("dcPayDate"));
			inputMap = this.SetInputPara(inputMap, "dcStatus", rspayoff.getString("dcStatus"));
			inputMap = this.SetInputPara(inputMap, "batchserialno", rspayoff.getString("batchserialno"));
			inputMap = this.SetInputPara(inputMap, "TranSchannel", rspayoff.getString("transchannel"));

			// Loads the loan's balance record. Its bank code drives the branches below, and its
			// currency, org, term and type fields are copied into the map.
			mLoanBalance.SetLoanBalance(rspayoff.getString("PutOutNo"), conn);	
			
			// Reads the term's unpaid fee interest and fee principal (due minus paid) for the same
			// term and AheadNum. When no row exists, both stay 0.0, and the split below then
			// treats the whole paid amount as fee principal.
			PreparedStatement fees = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
				
			fees.setInt(1, rspayoff.getInt("STerm"));
			fees.setString(2, rspayoff.getString("PutOutNo"));
			fees.setInt(3, rspayoff.getInt("AheadNum"));
			ResultSet rsfee = fees.executeQuery();
			if(rsfee.next())
			{
				FeeInteBalance = rsfee.getDouble("feeinte");
				FeeCorpBalance = rsfee.getDouble("feecorp");
				rsfee.getDouble("cashflow");
			}
			rsfee.close();
			fees.close();
				
			// Partly paid fee amount (due PayAmount1 above the amount actually paid). The paid
			// amount covers fee interest first, and only the rest goes to fee principal.
			if(rspayoff.getDouble("PayAmount1") > rspayoff.getDouble("ActualpayAmount1"))
			{
			
					
				// yl is what remains of the paid amount after covering the outstanding fee
				// interest. Example: paid 150, fee interest balance 40 → yl 110, giving PayFeeInte
				// 40 and PayFeeCorp 110.
				double yl = rspayoff.getDouble("ActualpayAmount1")-FeeInteBalance;
					
				if(yl>0)
				{
						
					// With a positive fee interest balance, that balance is posted as interest.
					// Otherwise fee interest is 0 and fee principal takes yl, which then equals
					// the paid amount minus a zero or negative balance.
					if(FeeInteBalance>0)
					{
						inputMap = this.SetInputPara(inputMap, "PayFeeInte", NumberTools.round(FeeInteBalance,2 ));
						inputMap = this.SetInputPara(inputMap, "ActualPayfeeInte", FeeInteBalance);
						inputMap = this.SetInputPara(inputMap, "PayFeeCorp", NumberTools.round(yl,2 ));
						inputMap = this.SetInputPara(inputMap, "ActualFeeCorp", yl);
					
					}else
					{
						inputMap = this.SetInputPara(inputMap, "PayFeeInte", 0);
						inputMap = this.SetInputPara(inputMap, "ActualPayfeeInte", 0);
						inputMap = this.SetInputPara(inputMap, "PayFeeCorp", NumberTools.round(yl,2 ));
						inputMap = this.SetInputPara(inputMap, "ActualFeeCorp", yl);
							
					}
				}else{
					// Paid amount not above the fee interest balance: all of it is fee interest,
					// and fee principal is 0. Example: paid 30 against a balance of 40 →
					// PayFeeInte 30, PayFeeCorp 0.
					inputMap = this.SetInputPara(inputMap, "PayFeeInte", rspayoff.getDouble("ActualpayAmount1"));
					inputMap = this.SetInputPara(inputMap, "ActualPayfeeInte", rspayoff.getDouble("ActualpayAmount1"));
						
					inputMap = this.SetInputPara(inputMap, "PayFeeCorp", 0);
					inputMap = this.SetInputPara(inputMap, "ActualFeeCorp", 0);
			
				}
				// For these three bank codes, the cash flow is the sum of the dc actual columns
				// (principal, interest, inner and outer fines). For every other code, it is
				// overdue principal plus normal, inner and outer interest actually paid.
				if("RL20160427000001".equals(mLoanBalance.getBankCodeNo())||"RL20160801000001".equals(mLoanBalance.getBankCodeNo())||"RL20160509000001".equals(mLoanBalance.getBankCodeNo())){
					inputMap = this.SetInputPara(inputMap, "PayCashFlow", rspayoff.getDouble("dcActualCorp")
							+rspayoff.getDouble("dcActualInte")+rspayoff.getDouble("dcActualInnerFine")+rspayoff.getDouble("dcActualOutFine"));
				}else {
					inputMap = this.SetInputPara(inputMap, "PayCashFlow", rspayoff.getDouble("ActualOverdueCorp")
							+rspayoff.getDouble("ActualInte")
							+rspayoff.getDouble("ActualInnerInte")+rspayoff.getDouble("ActualOutInte"));
				}
				
				
			}else{
				// Fee amount fully paid (actual not below due): the whole outstanding fee interest
				// and fee principal balances are posted, rounded under the Pay keys and unrounded
				// under the Actual keys.
				inputMap = this.SetInputPara(inputMap, "PayFeeInte", NumberTools.round(FeeInteBalance,2 ));
				inputMap = this.SetInputPara(inputMap, "ActualPayfeeInte", FeeInteBalance);
				inputMap = this.SetInputPara(inputMap, "PayFeeCorp", NumberTools.round(FeeCorpBalance,2 ));
				inputMap = this.SetInputPara(inputMap, "ActualFeeCorp", FeeCorpBalance);
					
				if("RL20160427000001".equals(mLoanBalance.getBankCodeNo())||"RL20160801000001".equals(mLoanBalance.getBankCodeNo())||"RL20160509000001".equals(mLoanBalance.getBankCodeNo())){
					inputMap = this.SetInputPara(inputMap, "PayCashFlow", rspayoff.getDouble("dcActualCorp")
							+rspayoff.getDouble("dcActualInte")+rspayoff.getDouble("dcActualInnerFine")+rspayoff.getDouble("dcActualOutFine"));
				}else {
					inputMap = this.SetInputPara(inputMap, "PayCashFlow", rspayoff.getDouble("ActualOverdueCorp")
							+rspayoff.getDouble("ActualInte")
							+rspayoff.getDouble("ActualInnerInte")+rspayoff.getDouble("ActualOutInte"));
				}
					
					
				
			}
				
		
			if("RL20160509000001".equals(mLoanBalance.getBankCodeNo())||"RL20160801000001".equals(mLoanBalance.getBankCodeNo())){
				// PayFineAmt is the inner plus outer interest fine actually paid on the bill.
				inputMap = this.SetInputPara(inputMap, "PayFineAmt", rspayoff.getDouble("ActualInnerInteFine")+rspayoff.getDouble("ActualOutInteFine"));
			}else {
				inputMap = this.SetInputPara(inputMap, "PayFineAmt", rspayoff.getDouble("ActualInnerInteFine")+rspayoff.getDouble("ActualOutInteFine"));
			}
			
			
			
			// BillNo and SerialNo are both the transaction number followed by the source bill
			// number, so the inserted record is told apart from the source bill by that prefix.
			sSerialNo = sTransNo + sBillNo;
			
			// The management fee keys are read back from the map after the split above, so they
			// carry exactly the posted fee principal and fee interest.
			inputMap = this.SetInputPara(inputMap, "ManagerFeeCorp", this.getDoubleInputPara(inputMap, "ActualFeeCorp"));
			inputMap = this.SetInputPara(inputMap, "ManagerFeeInte", this.getDoubleInputPara(inputMap, "ActualPayfeeInte"));
			System.out.println("##########################="+this.getDoubleInputPara(inputMap, "ActualFeeCorp"));
			System.out.println("##########################="+this.getDoubleInputPara(inputMap, "ActualPayfeeInte"));
			
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sTransNo+sBillNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rspayoff.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "B");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rspayoff.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "STerm", rspayoff.getInt("STerm"));
			inputMap = this.SetInputPara(inputMap, "AheadNum", rspayoff.getInt("AheadNum"));
			inputMap = this.SetInputPara(inputMap, "BillType", "03");
			inputMap = this.SetInputPara(inputMap, "PayDate", rspayoff.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rspayoff.getString("SendDate"));
			
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
			
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
			
			// The three fee amounts default to zero and are replaced below only when checkAGVFee
			// returns "1" and the bank code is in one of the listed groups.
			inputMap = this.SetInputPara(inputMap, "MonyInte", 0);
			inputMap = this.SetInputPara(inputMap, "PayMonyInte", 0);
			inputMap = this.SetInputPara(inputMap, "ConFeeInte", 0);
			
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			
			checkFinsh(rspayoff.getString("PutOutNo"),rspayoff.getInt("STerm")
					,rspayoff.getInt("AheadNum"),rspayoff.getDouble("ActualOverdueCorp")
					,rspayoff.getDouble("ActualInte"),rspayoff.getDouble("ActualInnerInte")
					,rspayoff.getDouble("ActualOutInte"),rspayoff.getDouble("ActualInnerInteFine")
					,rspayoff.getDouble("ActualOutInteFine"),rspayoff.getDouble("ActualPayAmount1"),conn);

			
			// flagAgv "1" means no earlier posting of the checked subjects was found for this
			// term, so the fees may be included.
			String flagAgv = checkAGVFee(rspayoff.getString("PutOutNo"),rspayoff.getInt("STerm")
					,rspayoff.getInt("AheadNum"),conn);

			// Reads the term's deferred fee value, fee interest and consult fee by term number and
			// loan only. If several rows share the term across AheadNum values, only the first one
			// returned is used; with no row, all three stay 0.
			PreparedStatement psdf = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			psdf.setInt(1, rspayoff.getInt("STerm"));
			psdf.setString(2, rspayoff.getString("PutOutNo"));
			ResultSet rsdf = psdf.executeQuery();
			double dfee  = 0 , fein = 0 ,fein1 = 0;
			if(rsdf.next()){
				dfee = rsdf.getDouble("feedeferredvalue") ;
				fein = rsdf.getDouble("feeinte");
				fein1 = rsdf.getDouble("confee");
			}
			rsdf.close();
			psdf.close();
			
			String accDate2 = "";
			PreparedStatement prePayDate = null;
			ResultSet rsPrePayDate = null;
			String sqlPrePayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccDate)+"' ";
			prePayDate = conn.prepareStatement(sqlPrePayDate);
			prePayDate.setString(1, rspayoff.getString("PutOutNo"));
			rsPrePayDate = prePayDate.executeQuery();
			if(rsPrePayDate.next()){
				accDate2 = DataConvert.toString(rsPrePayDate.getString("PayDate"));
			}
			rsPrePayDate.close();
			prePayDate.close();
			if(accDate2=="") accDate2 = sAccDate;
			
			// First bank-code group: the deferred fee, fee interest and consult fee of the term
			// are put in, rounded to two places.
			if("1".equals(flagAgv) && ( 
					mLoanBalance.getBankCodeNo().equals("RL20160427000001")
					|| mLoanBalance.getBankCodeNo().equals("RL20160509000001")
					|| mLoanBalance.getBankCodeNo().equals("RL20160801000001")
					|| mLoanBalance.getBankCodeNo().equals("RL20160418000001")
					|| mLoanBalance.getBankCodeNo().equals("RL20141128000002")
					|| mLoanBalance.getBankCodeNo().equals("RL20150105000002")
					|| mLoanBalance.getBankCodeNo().equals("RL20160413000004") 
					|| mLoanBalance.getBankCodeNo().equals("RL20150331000005") 
					|| mLoanBalance.getBankCodeNo().equals("RL20160602000001") 
					|| mLoanBalance.getBankCodeNo().equals("RL20151021000002") 
					|| mLoanBalance.getBankCodeNo().equals("RL20151127000001"))
					) 
			{
				{
					inputMap = this.SetInputPara(inputMap, "MonyInte", NumberTools.round(dfee, 2));
					
					inputMap = this.SetInputPara(inputMap, "PayMonyInte", NumberTools.round(fein, 2));
					
					inputMap = this.SetInputPara(inputMap, "ConFeeInte", NumberTools.round(fein1, 2));
				}
			}
			else if("1".equals(flagAgv) && ( 
					mLoanBalance.getBankCodeNo().equals("RL20150629000003")
					||mLoanBalance.getBankCodeNo().equals("RL20151110000001")
					||mLoanBalance.getBankCodeNo().equals("RL20151214000001") 
					))
			{
				{
					inputMap = this.SetInputPara(inputMap, "MonyInte", NumberTools.round(dfee, 2));
					
					inputMap = this.SetInputPara(inputMap, "PayMonyInte", NumberTools.round(fein, 2));
					
					inputMap = this.SetInputPara(inputMap, "ConFeeInte", NumberTools.round(fein1, 2));
				}
			}
			else if("1".equals(flagAgv) && mLoanBalance.getBankCodeNo().equals("RL20151210000001"))
			{
				inputMap = this.SetInputPara(inputMap, "MonyInte", NumberTools.round(dfee, 2));
				
				inputMap = this.SetInputPara(inputMap, "PayMonyInte", NumberTools.round(fein, 2));
				
				inputMap = this.SetInputPara(inputMap, "ConFeeInte", NumberTools.round(fein1, 2));
			}

			// The calculator builds the new bill and the schedule update from the map. The batch
			// serial number is set after CalcBackBill, so the source bill's value wins over
			// anything the calculator put there.
			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);
			mBackBill.setBatchSerialNo(getStringInputPara(inputMap, "batchserialno"));
			mCalcLoanPay.CalcLoanIRRBackStatus(inputMap, status);
			// The schedule update, bill insert and balance update are queued first. LedgerDeal
			// then queues ledger rows from the map and the registered balance and bill, and only
			// afterwards are all batches executed.
			status.UpdateSql();
			mBackBill.InsertBackBill();
			mLoanBalance.UpdateLoanBalance();
			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			mBackBill.executeBatch();
			status.executeBatch();
			mLoanBalance.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();

			mBackBill.executeBatch();
	        // HandLedgerGeneral runs for the loan after every batch has been executed on the same
	        // connection, so it sees the rows just written.
	        UpdateLedgerGeneral mUpdate = new UpdateLedgerGeneral();
	        mUpdate.HandLedgerGeneral(this.getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		// Writers and the bill cursor are closed whether or not a bill was found.
		mBackBill.close();
		status.close();
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rspayoff != null) rspayoff.close();
		if(pspayoff != null) pspayoff.close();
	}
	
	/**
	 * Settles one unsettled repayment bill in place; execute calls this method. check refuses the
	 * bill when its paid amounts exceed what the term still owes. The map is then filled from the
	 * bill and the loan, CalcLoanPay updates the bill, the schedule row and the loan balance, and
	 * LedgerDeal posts the entries. DeductType is "S", and the bill type comes from the bill
	 * itself.
	 */
	public void HandPayAcc(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		
		String sSerialNo = "";
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		
		mBackBill.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		status.OpenInsertLoanBackStatus(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement pspayoff = null;
		ResultSet rspayoff = null;
		HashMap inputMap = new HashMap();
		
		pspayoff = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		pspayoff.setString(1, sBillNo);
		rspayoff = pspayoff.executeQuery();
		if(rspayoff.next()){
			
			// Refuses the bill when no open schedule row can take its actual amounts. The message
			// asks for the repayment to be checked as a possible duplicate bill.
			if(check(rspayoff.getString("PutOutNo"),rspayoff.getInt("STerm")
					,rspayoff.getInt("AheadNum"),rspayoff.getDouble("ActualOverdueCorp")
					,rspayoff.getDouble("ActualInte"),rspayoff.getDouble("ActualInnerInte")
					,rspayoff.getDouble("ActualOutInte"),rspayoff.getDouble("ActualInnerInteFine")
					,rspayoff.getDouble("ActualOutInteFine"),conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			
			
			// SerialNo is the transaction number plus the bill number, while BillNo keeps the
			// original number because the existing bill row is updated, not inserted.
			sSerialNo = sTransNo + sBillNo;
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sBillNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rspayoff.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "S");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rspayoff.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "STerm", rspayoff.getInt("STerm"));
			inputMap = this.SetInputPara(inputMap, "AheadNum", rspayoff.getInt("AheadNum"));
			inputMap = this.SetInputPara(inputMap, "BillType", rspayoff.getString("BillType"));
			inputMap = this.SetInputPara(inputMap, "PayDate", rspayoff.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rspayoff.getString("SendDate"));	
	
			// The balance is loaded from the loan number just placed in the map, before the
			// loan-level fields are copied from it.
			mLoanBalance.SetLoanBalance(this.getStringInputPara(inputMap,"PutOutNo"),conn);

			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
			
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
		
			inputMap = this.SetInputPara(inputMap, "PayInte", rspayoff.getDouble("PayInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInte", rspayoff.getDouble("ActualInte"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInte", rspayoff.getDouble("PayInnerInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInte", rspayoff.getDouble("ActualInnerInte"));
			inputMap = this.SetInputPara(inputMap, "PayOverdueCorp", rspayoff.getDouble("PayOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "PayOutInte", rspayoff.getDouble("PayOutInte"));
			inputMap = this.SetInputPara(inputMap, "ActualOverdueCorp", rspayoff.getDouble("ActualOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInte", rspayoff.getDouble("ActualOutInte"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInteFine", rspayoff.getDouble("PayInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "PayOutInteFine", rspayoff.getDouble("PayOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInteFine", rspayoff.getDouble("ActualInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInteFine", rspayoff.getDouble("ActualOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rspayoff.getDouble("ActualPayAmount1"));
			inputMap = this.SetInputPara(inputMap, "PayAmount1", rspayoff.getDouble("PayAmount1"));
			inputMap = this.SetInputPara(inputMap, "PayMoney", rspayoff.getDouble("PayMoney"));
			inputMap = this.SetInputPara(inputMap, "ActualPayMoney", rspayoff.getDouble("ActualPayMoney"));
			inputMap = this.SetInputPara(inputMap, "dcPayCorp", rspayoff.getDouble("dcPayCorp"));
			inputMap = this.SetInputPara(inputMap, "dcActualCorp", rspayoff.getDouble("dcActualCorp"));
			inputMap = this.SetInputPara(inputMap, "dcPayInte", rspayoff.getDouble("dcPayInte"));
			inputMap = this.SetInputPara(inputMap, "dcActualInte", rspayoff.getDouble("dcActualInte"));
			inputMap = this.SetInputPara(inputMap, "dcPayInnerFine", rspayoff.getDouble("dcPayInnerFine"));
			inputMap = this.SetInputPara(inputMap, "dcActualInnerFine", rspayoff.getDouble("dcActualInnerFine"));
			inputMap = this.SetInputPara(inputMap, "dcPayOutFine", rspayoff.getDouble("dcPayOutFine"));
			inputMap = this.SetInputPara(inputMap, "dcActualOutFine", rspayoff.getDouble("dcActualOutFine"));
			inputMap = this.SetInputPara(inputMap, "dcPayDate", rspayoff.getString("dcPayDate"));
			inputMap = this.SetInputPara(inputMap, "dcStatus", rspayoff.getString("dcStatus"));

			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "TranSchannel", rspayoff.getString("transchannel"));
			
			// For transaction 2701, the total overdue principal plus interest of all the loan's
			// type-"11" bills is added as PaySum. nvl gives 0 when there are none.
			if(sTransNo.equals("2701")){
				String sql = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum " +
						"from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
				PreparedStatement ps = conn.prepareStatement(sql);
				ps.setString(1, mLoanBalance.getPutOutNo());
				ResultSet rs = ps.executeQuery();
				double paySum = 0;
				if(rs.next()){
					paySum = rs.getDouble("paySum");
				}
				rs.close();
				inputMap = this.SetInputPara(inputMap, "PaySum", paySum);
			}
			
			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);
			// The schedule update is executed at once, before CalcLoanBalanceLoanStatus, which is
			// given the connection. Anything that method reads through conn therefore already
			// reflects the updated schedule row.
			mCalcLoanPay.CalcLoanBackStatus(inputMap, status);	
			status.UpdateSql();
			status.executeBatch();

			mCalcLoanPay.CalcLoanBalanceLoanStatus(inputMap,mLoanBalance,conn);
			// The bill and balance updates are queued after the balance calculation, so they carry
			// the values CalcLoanBalanceLoanStatus set.
			mBackBill.UpdateBackBill();
			mLoanBalance.UpdateLoanBalance();

			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			mBackBill.executeBatch();
			mLoanBalance.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			// For transactions 2401 and 2001, CalcLoanPay2.LoanBackStatus runs after the ledger
			// batches, on the map built for this bill.
			if(sTransNo.equals("2401")||sTransNo.equals("2001")) {
				CalcLoanPay2 mCalcLoanPay2 = new CalcLoanPay2();
				mCalcLoanPay2.LoanBackStatus(inputMap, conn);
			}
			
	        UpdateLedgerGeneral mUpdate = new UpdateLedgerGeneral();
	        mUpdate.HandLedgerGeneral(this.getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		mBackBill.close();
		status.close();
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rspayoff != null) rspayoff.close();
		if(pspayoff != null) pspayoff.close();
	}
	
	/**
	 * Posts a type-"08" bill for a loan with a freshly drawn number. It finds the day after the
	 * last 700101 ledger posting, the term after the last one due before the accounting date, and
	 * the business_putout totals. Deferred fee and fee interest are prorated by days/30, and the
	 * fee balances are written back to business_putout. The original accounting date is kept in
	 * sAccDate30 for the bill, while sAccDate may move to the posting date for the term lookups.
	 * STerm and AheadNum are posted as 0, and HandLedgerGeneral is not called.
	 */
	public void AutoPayOff(String sTransNo, String sSerialNo,String sPutOutNo, String sAccDate, Connection conn) throws Exception {
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();

		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);
		
		HashMap inputMap = new HashMap();
		String PhAccDate = "";
		String sAccDate30 = sAccDate;
		
		
		// PhAccDate is the latest occurdate of a 700101 posting for the loan; it is moved one day
		// forward below.
		PreparedStatement checkPs = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		checkPs.setString(1,sPutOutNo);
		ResultSet checkRs = checkPs.executeQuery();
		if(checkRs.next()){
			PhAccDate = checkRs.getString("occurdate");
		}
		checkRs.close();
		checkPs.close();
		
		PhAccDate = DateTools.getRelativeDate(PhAccDate, "D" , 1);
		String sAccDate2 = "";
		PreparedStatement prePayDate = null;
		ResultSet rsPrePayDate = null;
		// sAccDate2 becomes the earliest unpaid due date on or before the accounting date. The
		// date is escaped and concatenated into the SQL, while the loan number is bound.
		String sqlPrePayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccDate)+"' ";
		
		prePayDate = conn.prepareStatement(sqlPrePayDate);
		prePayDate.setString(1, sPutOutNo);
		rsPrePayDate = prePayDate.executeQuery();
		if(rsPrePayDate.next()){
			sAccDate2 = DataConvert.toString(rsPrePayDate.getString("PayDate"));
		}
		rsPrePayDate.close();
		prePayDate.close();
		if(sAccDate2=="") sAccDate2 = sAccDate;
		
		// temForDays is the number of days from that earliest unpaid due date to the accounting
		// date.
		int temForDays = DateTools.getDays(sAccDate2, sAccDate);
		
		mLoanBalance.SetLoanBalance(sPutOutNo,conn);
		
		
		// When the loan has been unpaid longer than the bank code's threshold from getNotCalInte,
		// the term lookups below use the day after the last 700101 posting instead of the
		// accounting date.
		if(temForDays>new GetLedgerDetailList().getNotCalInte(mLoanBalance.getBankCodeNo(), conn)){
			sAccDate= PhAccDate;
		}

		// Selects the term after the last term due before sAccDate (max sterm + 1). When no
		// earlier term exists, the subquery gives null, no row is read, and the fee values stay 0
		// with sPayDateTf empty.
		PreparedStatement psdf = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psdf.setString(1, sPutOutNo) ;
		psdf.setString(2, sAccDate);
		psdf.setString(3, sPutOutNo);
		ResultSet rsdf = psdf.executeQuery();
		int sTerm = 0 ,aheadNum = 0;
		double dfee = 0 , fein = 0 , oldfeeinte = 0 ;
		String sPayDate = "" ,sPayDateTf = "";
		if(rsdf.next()){
			 rsdf.getInt("putoutday");
			 dfee = rsdf.getDouble("feedeferredvalue");
			 fein = rsdf.getDouble("feeinte");
			 oldfeeinte = rsdf.getDouble("FeeCorp");
			 sPayDateTf = rsdf.getString("paydate");
		}
		
		if(rsdf != null) rsdf.close();
		if(psdf != null) psdf.close();
		
		// When that next term is due exactly on sAccDate and temForDays is exactly 80, the
		// prorated fee inputs are zeroed, so MonyInte, PayMonyInte and the FeeCorp-based parts
		// come out 0.
		if(sPayDateTf.equals(sAccDate) && temForDays == 80){
			dfee = 0;
			fein = 0;
			oldfeeinte = 0;
		}
		
		// Reads the last term due before sAccDate. Its pay date starts the proration period, and
		// its confeeremain is posted as ConFeeInte.
		PreparedStatement psconfee = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psconfee.setString(1, sPutOutNo) ;
		psconfee.setString(2, sAccDate);
		psconfee.setString(3, sPutOutNo);
		ResultSet rs = psconfee.executeQuery();
		double conFeeRemain = 0;
		if(rs.next()){
			sPayDate = rs.getString("paydate");
			conFeeRemain = rs.getDouble("confeeremain");
		}
		
		if(rs != null) rs.close();
		if(psconfee != null) psconfee.close();
		

		double OverDueBalance = 0 , PayInnerInte = 0 , holdbalance=0 ,TolAMT = 0;
		double limitSum = 0 , PayInteFine = 0 , PayOutFine =0;
		double corpFeeBalance=0 ,tfeeBalance=0;
		double actualpayamount1SUm=0;
		// Loan-level totals from business_putout, keyed by the serial number passed in. TolAMT
		// adds overdue balance, inner interest and both interest fines.
		PreparedStatement pscorp = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		pscorp.setString(1, sSerialNo);
		ResultSet rscs = pscorp.executeQuery();
		if(rscs.next()){
			OverDueBalance = rscs.getDouble("OverDueBalance");
			PayInnerInte = rscs.getDouble("PayInnerInte");
			holdbalance = rscs.getDouble("holdbalance");
			rscs.getDouble("PayAmount1");
			rscs.getDouble("PayInnerInteFine");
			TolAMT = rscs.getDouble("TolAMT");
			limitSum = rscs.getDouble("Limitsum");
			PayOutFine = rscs.getDouble("PayOutFine");
			PayInteFine = rscs.getDouble("PayInteFine");
		}
		rscs.close();
		pscorp.close();
		
		// Outstanding fee principal and fee interest, summed over every term due on or before
		// sAccDate; they feed PayCorpAmt and the business_putout update.
		PreparedStatement psCorpInteHe = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		psCorpInteHe.setString(1, sAccDate);
		psCorpInteHe.setString(2, sPutOutNo);
		ResultSet rsCorpInteHe = psCorpInteHe.executeQuery();
		
		if(rsCorpInteHe.next())
		{
			corpFeeBalance = rsCorpInteHe.getDouble("corp");
			tfeeBalance = rsCorpInteHe.getDouble("Inte");
		}
		
		rsCorpInteHe.close();
		psCorpInteHe.close();
		
		// days23 counts the days from the last due date to sAccDate and drives every prorated
		// amount below. Example: dfee 90 and days23 10 → MonyInte 90/30*10 = 30.
		int days23 = DateTools.getDays(sPayDate, sAccDate);
		
		
		// The new bill number comes from DBFunction, and SerialNo prefixes it with the transaction
		// number.
		String sNewBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String BillNo = sTransNo+sNewBillNo;
		inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
		inputMap = this.SetInputPara(inputMap, "BillNo", sNewBillNo); 
		inputMap = this.SetInputPara(inputMap,"SerialNo", BillNo);
		inputMap = this.SetInputPara(inputMap, "AccDate", sAccDate30);
		inputMap = this.SetInputPara(inputMap, "DeductType", "S");
		inputMap = this.SetInputPara(inputMap, "PutOutNo", sPutOutNo);
		inputMap = this.SetInputPara(inputMap, "STerm", sTerm);
		inputMap = this.SetInputPara(inputMap, "AheadNum", aheadNum);
		inputMap = this.SetInputPara(inputMap, "BillType", "08");
		inputMap = this.SetInputPara(inputMap, "PayDate", sPayDate);
		// SendDate joins the original accounting date with the time part (characters 11 to 19) of
		// the current timestamp.
		inputMap = this.SetInputPara(inputMap, "SendDate", sAccDate30+" "+StringFunction.getTodayNow().substring(11, 19) );
		
		inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
		inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
		inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
		inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
		inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
		inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
	
		inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
	
		inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());

		double payDeferFeeAmt = 0.0;
		inputMap = this.SetInputPara(inputMap, "MonyInte", NumberTools.round(dfee/30*days23,2));
			
		inputMap = this.SetInputPara(inputMap, "PayMonyInte", NumberTools.round(fein/30*days23, 2));
		inputMap = this.SetInputPara(inputMap, "ConFeeInte", NumberTools.round(conFeeRemain, 2));
		
		// Ledger balances of the loan: subject 240101002 gives payDeferFeeAmt and subject
		// 112201009 gives actualpayamount1SUm. An empty map leaves both at 0.
		HashMap mBalance = LedgerGeneral.getBalance(mLoanBalance.getPutOutNo(), conn);
		if(mBalance.size()>0){
			 payDeferFeeAmt = NumberTools.toDouble(((Double)mBalance.get("240101002")).doubleValue());
			 actualpayamount1SUm = NumberTools.toDouble(((Double)mBalance.get("112201009")).doubleValue());
		}
		
		
		// Unpaid principal and interest summed over terms due by the original accounting date.
		PreparedStatement psfkz = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		psfkz.setString(1, sPutOutNo) ;
		psfkz.setString(2, sAccDate30);

		rs = psfkz.executeQuery();
		double cloanCorp = 0;
		double cPayDeferFeeAmt = 0.0;
		if(rs.next()){
			cloanCorp = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		
		if(rs != null) rs.close();
		if(psfkz != null) psfkz.close();
		
		double PayCorp = 0;
		// For TransModle "3" or "4", the sum is replaced by the unpaid dc principal, interest and
		// fines over all terms of the loan, and PayCorp takes the unpaid dc fines.
		if( "3".equals(mLoanBalance.getTransModle()) || "4".equals(mLoanBalance.getTransModle()) ){
			PreparedStatement cloancount1 = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
					+ "   from loanback_status ls where ls.putoutno=? ");
			cloancount1.setString(1, sPutOutNo);
			
			rs = cloancount1.executeQuery();
			if(rs.next()){
				cloanCorp = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				PayCorp = rs.getDouble("PayOutAmt");
			}
			
			if(rs != null) rs.close();
			if(cloancount1 != null) cloancount1.close();
		} 
		// For TransModle 2, 3 and 4, the outstanding sum is carried as cPayDeferFeeAmt; for other
		// modes it stays 0.
		if( "2".equals(mLoanBalance.getTransModle()) || "3".equals(mLoanBalance.getTransModle()) || "4".equals(mLoanBalance.getTransModle()) ){
			cPayDeferFeeAmt = cloanCorp;
		} 
		
		// PayDeferFee is the 240101002 balance less the prorated deferred fee. Example: balance
		// 300, dfee 90, days23 10 → 270.
		inputMap = this.SetInputPara(inputMap, "PayDeferFee", NumberTools.round(payDeferFeeAmt-dfee/30*days23,2));
		
		double FeeCorp = 0;
		// Only TransModle "1" posts TolAMT as PayDaiAmt and PayAmt; every other mode posts 0 for
		// both.
		if( "1".equals(mLoanBalance.getTransModle()) ){
			FeeCorp = TolAMT;
		}
	
		inputMap = this.SetInputPara(inputMap, "PayDaiAmt", NumberTools.round(FeeCorp,2));
	
		inputMap = this.SetInputPara(inputMap, "PayAmt", NumberTools.round(FeeCorp,2));
		
		// PayCorpAmt is the 112201009 balance less the outstanding fee principal and less the next
		// term's FeeCorp prorated by days23. PayCorpFeeAmt below uses the same formula.
		inputMap = this.SetInputPara(inputMap, "PayCorpAmt", NumberTools.round(actualpayamount1SUm-corpFeeBalance-oldfeeinte/30*days23,2));
		inputMap = this.SetInputPara(inputMap, "PayDeferFeeAmt", NumberTools.round(payDeferFeeAmt-dfee/30*days23,2));
		// PayFeeInte here is business_putout PayInnerInte less holdbalance, and is used in the
		// amounts that follow.
		double PayFeeInte = PayInnerInte - holdbalance;
		inputMap = this.SetInputPara(inputMap, "PayCorpFeeAmt", NumberTools.round(actualpayamount1SUm-corpFeeBalance-oldfeeinte/30*days23,2));
		
		inputMap = this.SetInputPara(inputMap, "PayDaiCorpInteAmt", NumberTools.round(cPayDeferFeeAmt,2));
		// For modes 3 and 4, PayDaiChangAmt is built from overdue balance, inner interest, the dc
		// fines and both fine totals, unrounded. Other modes use Limitsum, PayFeeInte,
		// cPayDeferFeeAmt and the fines, rounded to two places.
		if("3".equals(mLoanBalance.getTransModle()) || "4".equals(mLoanBalance.getTransModle())){
			inputMap = this.SetInputPara(inputMap, "PayDaiChangAmt",  OverDueBalance + PayInnerInte + PayCorp + PayOutFine + PayInteFine) ;
		}else{
			inputMap = this.SetInputPara(inputMap, "PayDaiChangAmt",  NumberTools.round(limitSum + PayFeeInte + cPayDeferFeeAmt + PayOutFine + PayInteFine,2)) ;
		}
		// PayAcountAmt is the same base as above, except that for modes 3 and 4 it subtracts
		// cPayDeferFeeAmt, and for other modes it leaves cPayDeferFeeAmt out.
		if( "3".equals(mLoanBalance.getTransModle()) || "4".equals(mLoanBalance.getTransModle()) ){
			inputMap = this.SetInputPara(inputMap, "PayAcountAmt", NumberTools.round((OverDueBalance + PayInnerInte + PayCorp + PayOutFine + PayInteFine - cPayDeferFeeAmt) ,2));
		}else{
			inputMap = this.SetInputPara(inputMap, "PayAcountAmt", NumberTools.round((limitSum + PayFeeInte + PayOutFine + PayInteFine) ,2));
		}
		// The limitSum, PayFeeInte and cPayDeferFeeAmt terms cancel. PayLossAmt therefore equals
		// the 112201009 balance minus prorated FeeCorp, minus the 240101002 balance, minus
		// prorated deferred fee, left unrounded.
		inputMap = this.SetInputPara(inputMap, "PayLossAmt", limitSum + PayFeeInte + actualpayamount1SUm - oldfeeinte/30*days23 + cPayDeferFeeAmt - payDeferFeeAmt - dfee/30*days23 - (limitSum + PayFeeInte + cPayDeferFeeAmt));
			
		// Overwrites business_putout PayFeeInte and PayFeeCorp with the outstanding fee interest
		// and fee principal plus the next term's prorated amounts. IrrRepayLoan later reads and
		// lowers these same fields.
		PreparedStatement psDeferredValue = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		psDeferredValue.setDouble(1, tfeeBalance + fein/30*days23);
		psDeferredValue.setDouble(2, corpFeeBalance + oldfeeinte/30*days23);
		psDeferredValue.setString(3, sSerialNo);
		psDeferredValue.executeUpdate();
		psDeferredValue.close();
		
		// CalcAheadPay builds the bill from the map. Only the bill insert and the ledger detail
		// and general batches are executed.
		CalcAheadPay mCalcAheadPay = new CalcAheadPay();
		mCalcAheadPay.CalcBackBill(inputMap, mBackBill);
		mBackBill.InsertBackBill();
		LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
		
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		mBackBill.executeBatch();
		
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		mBackBill.close();
	}
	
	/**
	 * Allocates a received amount in a fixed order: first the fee interest and fee principal held
	 * on business_putout, then the outer fine, the inner fine and PayForSumAmt. Any surplus
	 * becomes PayDaiAmt. The method then lowers business_putout by the fee parts and inserts a
	 * type-"07" bill. The caller supplies an already loaded LoanBalance, which is opened for
	 * update here and closed at the end. Example: 500 paid against 100, 200, 50, 20 and 100 → 100,
	 * 200, 50, 20, 100, and PayDaiAmt 30.
	 */
	public void IrrRepayLoan(String sTransNo, String sPutOutNo,double PayAmt,double PayForSumAmt,
			double PayOutInteFineAmt, double PayInnerInteFineAmt, LoanBalance mLoanBalance, 
			String sAccDate,String sAccDate1, Connection conn) throws Exception 
	{
		double PayDaiAmt = 0;
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);
		
		HashMap inputMap = new HashMap();
		
		double temPartPayFeeInte = 0.0;
		double temPartPayFeeCorp = 0.0;
		
		// The business_putout row is looked up by the loan number. Its fee figures are rounded to
		// two places so the comparisons below work on cents.
		PreparedStatement ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		ps.setString(1, sPutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			temPartPayFeeInte = NumberTools.round(rs.getDouble("payfeeinte"),2);
			temPartPayFeeCorp = NumberTools.round(rs.getDouble("payfeecorp"),2);
		}
		rs.close();
		ps.close();
		
		String sSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String BillNo = sTransNo+sSerialNo;
		inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
		inputMap = this.SetInputPara(inputMap, "BillNo", sSerialNo); 
		inputMap = this.SetInputPara(inputMap,"SerialNo", BillNo);
		inputMap = this.SetInputPara(inputMap, "AccDate", sAccDate);
		inputMap = this.SetInputPara(inputMap, "DeductType", "S");
		inputMap = this.SetInputPara(inputMap, "PutOutNo", sPutOutNo);
		inputMap = this.SetInputPara(inputMap, "STerm", mLoanBalance.getSTerm());
		inputMap = this.SetInputPara(inputMap, "AheadNum", "0");
		inputMap = this.SetInputPara(inputMap, "BillType", "07");
		inputMap = this.SetInputPara(inputMap, "PayDate", sAccDate);
		inputMap = this.SetInputPara(inputMap, "SendDate", sAccDate+" "+StringFunction.getTodayNow().substring(11, 19) );
		
		inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
		inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
		inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
		inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
		inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
		inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
	
		inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
	
		inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());

		// split the payment over fee interest, fee principal, fines and PayForSum; what is left goes to PayDaiAmt
		double leftAmt = 0.0;
		double payFeeInte = 0.0;
		// Each step takes the smaller of what remains and what is due. When the two are equal, the
		// else branch takes the whole remainder and sets it to 0, which gives the same split.
		if(PayAmt > temPartPayFeeInte){
			leftAmt = PayAmt - temPartPayFeeInte;
			payFeeInte = temPartPayFeeInte;
		}else{
			payFeeInte = PayAmt;
			leftAmt = 0.0;
		}
		double payFeeCorp = 0.0;
		if(leftAmt > temPartPayFeeCorp){
			leftAmt = leftAmt - temPartPayFeeCorp;
			payFeeCorp = temPartPayFeeCorp;
		}else{
			payFeeCorp = leftAmt;
			leftAmt = 0.0;
		}
		double payOutInteFine = 0.0;
		if(leftAmt > PayOutInteFineAmt){
			leftAmt = leftAmt - PayOutInteFineAmt;
			payOutInteFine = PayOutInteFineAmt;
		}else{
			payOutInteFine = leftAmt;
			leftAmt = 0.0;
		}
		double payInnerInteFine = 0.0;
		if(leftAmt > PayInnerInteFineAmt){
			leftAmt = leftAmt - PayInnerInteFineAmt;
			payInnerInteFine = PayInnerInteFineAmt;
		}else{
			payInnerInteFine = leftAmt;
			leftAmt = 0.0;
		}
		double payForSum = 0.0;
		if(leftAmt > PayForSumAmt){
			leftAmt = leftAmt - PayForSumAmt;
			payForSum = PayForSumAmt;
		}else{
			payForSum = leftAmt;
			leftAmt = 0.0;
		}
		// Anything left after all five parts becomes PayDaiAmt; when the amount was used up,
		// PayDaiAmt stays 0.
		if(leftAmt > 0.0){
			PayDaiAmt = leftAmt;
		}
		
		inputMap = this.SetInputPara(inputMap, "PayFeeCorp", NumberTools.round(payFeeCorp,2));
		inputMap = this.SetInputPara(inputMap, "PayFeeInte", NumberTools.round(payFeeInte,2));
		inputMap = this.SetInputPara(inputMap, "PayDaiAmt", NumberTools.round(PayDaiAmt,2));
		inputMap = this.SetInputPara(inputMap, "PayForSum", NumberTools.round(payForSum,2));
		// The two fine amounts are stored unrounded, unlike the four amounts above.
		inputMap = this.SetInputPara(inputMap, "ActualOutinteFine", payOutInteFine);
		inputMap = this.SetInputPara(inputMap, "ActuaLinnerInteFine", payInnerInteFine);
		
		// Subtracts the fee parts from the business_putout totals, so each call lowers them
		// further by what it allocated.
		PreparedStatement psDeferredValue = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		psDeferredValue.setDouble(1, payFeeInte);
		psDeferredValue.setDouble(2, payFeeCorp);
		psDeferredValue.setString(3, sPutOutNo);
		psDeferredValue.executeUpdate();
		psDeferredValue.close();

		CalcAheadPay mCalcAheadPay = new CalcAheadPay();
		mCalcAheadPay.CalcBackBill(inputMap, mBackBill);
		mBackBill.InsertBackBill();
		LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));	
		
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		mBackBill.executeBatch();
		
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		mBackBill.close();
	}
	
	/**
	 * Records a loan's disbursement fees. It loads the fee list, sets PayAmount1 from fee code
	 * "002", and posts ledger entries for the total fee and the type-"01" fees. It then inserts a
	 * settled type-"01" bill through insertBackBillDC. Any exception rolls the connection back and
	 * is rethrown.
	 */
	public void AutoIrrPutOut(String sTransNo,String sPutOutNo, String sAccDate, Connection conn) throws Exception {
		
		try{
			
		DateTools.getStringDate(sAccDate);
		String sSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String BillNo = sTransNo+sSerialNo;
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		LoanBalance mLoanBalance = new LoanBalance();
		
		mBackBill.OpenInsertBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		mLoanBalance.SetLoanBalance(sPutOutNo,conn);
		
		double feeAmt = mLoanBalance.getFeeTolValue();
		
		AcctFeeInfo endFeeInfo = new AcctFeeInfo();
		// The fee list must be set on the loan before getFeeAmtByFeeCode and getFeeAmtByType,
		// which read it from mLoanBalance.
		mLoanBalance.setFeeList(endFeeInfo.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn));
		mLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(mLoanBalance,"002"));
		
		double feeAmt1 = AcctFeeInfo.getFeeAmtByType(mLoanBalance,"01");
		
		
		HashMap inputMap = new HashMap();
		// PayFeeAmt carries the loan's total fee rounded to two places, while FeeAmt carries the
		// type-"01" fee amount; insertBackBillDC later reads both back.
		inputMap = this.SetInputPara(inputMap, "PayFeeAmt", NumberTools.round(feeAmt, 2));
		inputMap = this.SetInputPara(inputMap, "FeeAmt", feeAmt1);
		inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
		inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
		inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID()); 
		inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
		inputMap = this.SetInputPara(inputMap, "BillType", "01");
		inputMap = this.SetInputPara(inputMap, "AccDate", sAccDate);
		inputMap = this.SetInputPara(inputMap, "PayDate", sAccDate);
		inputMap = this.SetInputPara(inputMap, "PutOutNo", sPutOutNo);
		inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
		inputMap = this.SetInputPara(inputMap, "BillNo", sSerialNo); 
		inputMap = this.SetInputPara(inputMap,"SerialNo", BillNo);
		inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());

		
		inputMap = this.SetInputPara(inputMap, "AccountFee", feeAmt);
		inputMap = this.SetInputPara(inputMap, "FeeAmt", feeAmt1);
		inputMap = this.SetInputPara(inputMap, "SendDate", StringFunction.getTodayNow());
		inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
		
		// The ledger batches execute before the bill is built and inserted. insertBackBillDC
		// executes and closes the bill writer itself, so it is not closed again here.
		LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		
		insertBackBillDC(mLoanBalance,mBackBill,sAccDate,sSerialNo,inputMap);
		
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		endFeeInfo.close();
		
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Fills the bill writer with a settled (status "1") type-"01" record at term 0, with every
	 * interest, principal and fine amount zero. The fee totals come from PayFeeAmt and FeeAmt in
	 * the map, and the send date from the current timestamp. The record is then inserted, executed
	 * and closed within this call.
	 */
	public void insertBackBillDC(LoanBalance mLoanBalance, BackBill mBackBill,
			String sAccDate, String sSerialNo, HashMap<String, AttributeField> inputMap) throws Exception
	{
		mBackBill.setPutOutNo(mLoanBalance.getPutOutNo());
		mBackBill.setBillNo(sSerialNo);
		mBackBill.setCurrency(mLoanBalance.getCurrency());
		mBackBill.setBillType("01");
		mBackBill.setSTerm(0);
		mBackBill.setAheadNum(0);
		mBackBill.setTerm(0);
		mBackBill.setPayDate(sAccDate);
		mBackBill.setAccDate(sAccDate);
		mBackBill.setPayInte(0);
		
		mBackBill.setActualInte(0);
		mBackBill.setPayInnerInte(0);
		mBackBill.setActualInnerInte(0);
		mBackBill.setPayOutInte(0);
		mBackBill.setActualOverdueCorp(0);
		mBackBill.setActualOutInte(0);
		mBackBill.setPayInnerInteFine(0);
		
		mBackBill.setPayOutInteFine(0);
		mBackBill.setActualInnerInteFine(0);
		mBackBill.setActualOutInteFine(0);
		mBackBill.setBillStatus("1");
		
		mBackBill.setAccountFee(this.getDoubleInputPara(inputMap, "PayFeeAmt"));
		mBackBill.setAccountOpenFee(this.getDoubleInputPara(inputMap, "FeeAmt"));
		mBackBill.setSendDate(StringFunction.getTodayNow());
		mBackBill.InsertBackBill();
		mBackBill.executeBatch();
		mBackBill.close();
	}
	
	/**
	 * Posts a type-"21" prepayment bill with status '0' as a new type-"06" bill with a fresh
	 * number. The next term's deferred fee and fee interest are prorated from a start date to the
	 * bill's accounting date. Consult fee and fee principal come from the previous term or the fee
	 * list, and the loan's AheadNum is raised. No schedule rows are recalculated here.
	 */
	public void HandIRRAheadPayAcc(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
		String sPutOutNo = "";
		String TranSchannel = "";
		String sBillAccDate = "";
		String sPutOutDate = "";
		
		double EndDayInterest = 0.0;
		double feeTolValue = 0.0;
		double feeDefrValue = 0.0;
		double feeInteValue = 0.0;
		double payAmount1 = 0.0;
				
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		
		mBackBill.OpenUpdateBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		status.OpenInsertLoanBackStatus(conn);
		status.OpenDeleteLoanBackStatus(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);		
		
		String sSql = "";
		HashMap inputMap = new HashMap();
		
			// Reads the bill's loan number, accounting date and channel, with the bill number
			// escaped into the SQL. When the bill is not type "21", these fields stay empty.
			sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,"
				+ "AccDate,bb.TranSchannel "
				+ "  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sSql);
			if(rs.next()){
				
				sPutOutNo = rs.getString("PutOutNo");
				rs.getDouble("ActualOverdueCorp");
				sBillAccDate = rs.getString("AccDate");
				TranSchannel = rs.getString("TranSchannel");
			}
			
			rs.close();
			st.close();
			
			
			mLoanBalance.SetLoanBalance(sPutOutNo,conn);
			
			// Selects the term after the last one due before the bill date; nvl makes it term 1
			// when no earlier term exists. With no row, the fee values stay 0.
			PreparedStatement fees = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
			fees.setString(1, sPutOutNo);
			fees.setString(2, sPutOutNo);
			fees.setString(3, sBillAccDate);
			ResultSet rsfee = fees.executeQuery();
			if(rsfee.next())
			{
				rsfee.getInt("putoutday");
				feeDefrValue = rsfee.getDouble("feedeferredvalue");
				feeInteValue = rsfee.getDouble("feeinte");
				payAmount1 = rsfee.getDouble("payamount1");
				
			}
			rsfee.close();
			fees.close();
			
			// When the loan balance's STerm is 1, the consult fee, fee total and start date come
			// from the fee list and the disbursement date. Otherwise they come from the last term
			// due before the bill date, with a fallback to the fee list when no such term exists.
			if( mLoanBalance.getSTerm()==1){
				AcctFeeInfo mAcctFee= new AcctFeeInfo();
				mLoanBalance.setFeeList(mAcctFee.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn));
				
				EndDayInterest = AcctFeeInfo.getFeeAmtByType(mLoanBalance,"01");
				feeTolValue = mLoanBalance.getFeeTolValue();
				sPutOutDate = mLoanBalance.getPutOutDate();
			}else{
			
				PreparedStatement psfendDay = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
				psfendDay.setString(1, sPutOutNo);
				psfendDay.setString(2, sPutOutNo);
				psfendDay.setString(3, sBillAccDate);
				ResultSet rsfendDay = psfendDay.executeQuery();
				if(rsfendDay.next())
				{
					 EndDayInterest = rsfendDay.getDouble("confeeremain");
					 feeTolValue = rsfendDay.getDouble("feeremaincorp");
					 sPutOutDate = rsfendDay.getString("paydate");
				}else{
					AcctFeeInfo mAcctFee= new AcctFeeInfo();
					mLoanBalance.setFeeList(mAcctFee.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn));

					EndDayInterest = AcctFeeInfo.getFeeAmtByType(mLoanBalance,"01");
					feeTolValue = mLoanBalance.getFeeTolValue();
					sPutOutDate = mLoanBalance.getPutOutDate();
				}
				rsfendDay.close();
				psfendDay.close();
				
				
				}
			
			String sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
			
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, sBillNo);
			ResultSet rs2 = ps.executeQuery();
			
			if(rs2.next())
			{
				// A new bill number is drawn for the inserted bill, while SerialNo is the
				// transaction number plus the original bill number.
				sSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
				String BillNo = sTransNo+sBillNo;
				
				inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
				inputMap = this.SetInputPara(inputMap, "BillNo", sSerialNo); 
				inputMap = this.SetInputPara(inputMap,"SerialNo", BillNo);
				inputMap = this.SetInputPara(inputMap, "AccDate", rs2.getString("AccDate"));
				inputMap = this.SetInputPara(inputMap, "DeductType", "S");
				inputMap = this.SetInputPara(inputMap, "PutOutNo", rs2.getString("PutOutNo"));
				inputMap = this.SetInputPara(inputMap, "STerm", rs2.getInt("STerm"));
				inputMap = this.SetInputPara(inputMap, "Term", rs2.getInt("STerm"));
				inputMap = this.SetInputPara(inputMap, "BillType", "06");
				inputMap = this.SetInputPara(inputMap, "PayDate", rs2.getString("PayDate"));
				inputMap = this.SetInputPara(inputMap, "SendDate", rs2.getString("SendDate"));	
				
				// AheadNum on the loan balance is raised by one, and the new value is what the
				// bill and ledger map carry.
				mLoanBalance.setAheadNum(mLoanBalance.getAheadNum()+1);
				
				inputMap = this.SetInputPara(inputMap, "AheadNum", mLoanBalance.getAheadNum());
				
				inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
				inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
				inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
				inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
				inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
				inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
				inputMap = this.SetInputPara(inputMap, "PayInte", rs2.getDouble("PayInte"));
				inputMap = this.SetInputPara(inputMap, "ActualInte", rs2.getDouble("ActualInte"));
				
				inputMap = this.SetInputPara(inputMap, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"));
				inputMap = this.SetInputPara(inputMap, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));
				inputMap = this.SetInputPara(inputMap, "PayAmount1", rs2.getDouble("PayAmount1"));
				inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
								
				inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
				inputMap = this.SetInputPara(inputMap, "Poundage", rs2.getDouble("Poundage"));
				inputMap = this.SetInputPara(inputMap, "batchserialno",rs2.getString("batchserialno"));
				
				inputMap = this.SetInputPara(inputMap, "TranSchannel",TranSchannel);
				inputMap = this.SetInputPara(inputMap, "PeriodAmount1", rs2.getDouble("ActualPayAmount1"));
				// days runs from the start date chosen above to the bill's accounting date.
				// Example: feeDefrValue 60 and days 15 → MonyInte 60/30*15 = 30.
				int days = DateTools.getDays(sPutOutDate, rs2.getString("AccDate"));
				
				double monyInte = feeDefrValue/30*days;
				inputMap = this.SetInputPara(inputMap, "MonyInte", NumberTools.round(monyInte,2));
				inputMap = this.SetInputPara(inputMap, "PayMonyInte", NumberTools.round(feeInteValue/30*days,2));
				inputMap = this.SetInputPara(inputMap, "ConFeeInte", NumberTools.round(EndDayInterest,2));
				
				double rPayDeferFeeAmt = 0.0;
				// The deferred fee balance comes from ledger subject 240103002 for top business
				// type "020" with the listed bank code, and from 240101002 otherwise. PayDeferFee
				// is that balance minus MonyInte.
				HashMap mBalance = LedgerGeneral.getBalance(mLoanBalance.getPutOutNo(), conn);
				if(mBalance.size()>0){
					if("020".equals(mLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(mLoanBalance.getBankCodeNo())){
						 rPayDeferFeeAmt = (Double)mBalance.get("240103002");
					}else{
						 rPayDeferFeeAmt = (Double)mBalance.get("240101002");
					}
				}
				
				inputMap = this.SetInputPara(inputMap, "PayDeferFee", NumberTools.round(rPayDeferFeeAmt-monyInte,2));
				inputMap = this.SetInputPara(inputMap, "PayFeeInte", NumberTools.round(feeInteValue/30*days,2));
				
				inputMap = this.SetInputPara(inputMap, "PayFeeCorp", NumberTools.round(feeTolValue,2));
				inputMap = this.SetInputPara(inputMap, "LateFeeAmt", rs2.getDouble("Poundage"));
				// PayFeeCorpInte is the late fee (Poundage) plus the fee paid. PayPauntFeeAmt
				// prorates the term's payamount1 by days/30 in the same way.
				inputMap = this.SetInputPara(inputMap, "PayFeeCorpInte", (rs2.getDouble("Poundage")+rs2.getDouble("ActualPayAmount1")));
				inputMap = this.SetInputPara(inputMap, "PayPauntFeeAmt", NumberTools.round(payAmount1/30*days,2));
			
				CalcAheadPay mCalcLoanPay = new CalcAheadPay();
				mCalcLoanPay.CalcBackBill(inputMap, mBackBill);
				mBackBill.setBatchSerialNo(this.getStringInputPara(inputMap, "batchserialno"));
				mBackBill.InsertBackBill();
				LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
				mBackBill.executeBatch();
				status.executeBatch();
				mLoanBalance.executeBatch();
				mLedgerDetail.executeBatch();
				mLedgerGeneral.executeBatch();
			
	        UpdateLedgerGeneral mUpdate = new UpdateLedgerGeneral();
	        mUpdate.HandLedgerGeneral(this.getStringInputPara(inputMap, "PutOutNo"), conn);
			
		}
			
			mBackBill.close();
			status.close();
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			
			if(rs2 != null) rs2.close();
			if(ps != null) ps.close();
		
		
	}
	
	
	
	
	/**
	 * Posts a type-"21" prepayment bill with status '0' by updating that bill. It rejects
	 * principal above the loan's normal plus overdue balance and snapshots the schedule into the
	 * temp table. It then deletes schedule rows for the accounting date, rebuilds them with
	 * CalcAheadPay, and raises the loan's AheadNum.
	 */
	public void HandAheadPayAcc(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
		String sPutOutNo = "";
		String TranSchannel = "";
		double ActualOverdueCorp = 0;
				
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		
		mBackBill.OpenUpdateBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		status.OpenInsertLoanBackStatus(conn);
		status.OpenDeleteLoanBackStatus(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		status.OpenDeleteLoanBackStatusTemp(conn);
		status.OpenInsertLoanBackStatusTemp(conn);
		
		String sSql = "";
		HashMap inputMap = new HashMap();
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp"
				+ ",TranSchannel "
				+ " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			TranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		
		mLoanBalance.SetLoanBalance(sPutOutNo,conn);
		
		
		// Both sides are rounded to two places before comparing, and one line id is exempt.
		// Example: normal 800, overdue 100, prepaid principal 950 → 950 > 900 raises an exception
		// naming the loan.
		if(!"RL20150629000003".equals(mLoanBalance.getLineID())&&NumberTools.round(ActualOverdueCorp, 2)>NumberTools.round(mLoanBalance.getNormalBalance()+mLoanBalance.getOverDueBalance(),2)){
			throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		 
		
		// The temp table is cleared and refilled before DeleteLoanBackStatus runs, so whatever
		// InsertLoanBackStatusTemp writes is taken before the delete.
		status.DeleteLoanBackStatusTemp(sPutOutNo,conn);
		status.InsertLoanBackStatusTemp(sPutOutNo,conn);
		status.DeleteLoanBackStatus(sPutOutNo, sAccDate, conn);
		
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, sBillNo);
		ResultSet rs2 = ps.executeQuery();
		if(rs2.next())
		{
			sSerialNo = sTransNo+sBillNo;
			
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sBillNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rs2.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "S");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rs2.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "STerm", rs2.getInt("STerm"));
			inputMap = this.SetInputPara(inputMap, "Term", rs2.getInt("STerm"));
			inputMap = this.SetInputPara(inputMap, "BillType", rs2.getString("BillType"));
			inputMap = this.SetInputPara(inputMap, "PayDate", rs2.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rs2.getString("SendDate"));	
			
			mLoanBalance.setAheadNum(mLoanBalance.getAheadNum()+ 1);
			
			inputMap = this.SetInputPara(inputMap, "AheadNum", mLoanBalance.getAheadNum());
			
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "PayInte", rs2.getDouble("PayInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInte", rs2.getDouble("ActualInte"));
			
			inputMap = this.SetInputPara(inputMap, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "PayAmount1", rs2.getDouble("PayAmount1"));
			inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
							
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap = this.SetInputPara(inputMap, "Poundage", rs2.getDouble("Poundage"));
			
			inputMap = this.SetInputPara(inputMap, "PeriodAmount1", rs2.getDouble("ActualPayAmount1"));
			
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "TranSchannel",TranSchannel);
			
			double payFeeInte = 0.0;
						
			// FeeInte is the fee paid on the bill minus the loan's balance on subject 112205004
			// (for top type "020" with the listed bank code) or 112201001. Example: 500 paid,
			// balance 120 → 380.
			HashMap mBalance = LedgerGeneral.getBalance(sPutOutNo, "LAS", conn);
			if("020".equals(mLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(mLoanBalance.getBankCodeNo())){
				 payFeeInte = NumberTools.toDouble((Double)mBalance.get("112205004"));
			}else{
				 payFeeInte = NumberTools.toDouble((Double)mBalance.get("112201001"));
			}
			inputMap = this.SetInputPara(inputMap, "FeeInte", rs2.getDouble("ActualPayAmount1")-payFeeInte);
			
			double AvgFeeAmt = 0.0;
			// For one bank code with business type 1010160, AvgFeeAmt is the 240101001 ledger
			// balance. Otherwise it is 0, and AvgInte is 0 in every case.
			if(mLoanBalance.getBankCodeNo().equals("RL20150105000002") && mLoanBalance.getBusinessType().equals("1010160")){
				HashMap mBalance1 = LedgerGeneral.getBalance(mLoanBalance.getPutOutNo(), conn);
				AvgFeeAmt = NumberTools.toDouble(((Double)mBalance1.get("240101001")).doubleValue());
			}
			inputMap = this.SetInputPara(inputMap, "AvgFeeAmt", AvgFeeAmt);
			inputMap = this.SetInputPara(inputMap, "AvgInte", 0.0);
			CalcAheadPay mCalcLoanPay = new CalcAheadPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);
			// The rebuilt schedule rows are inserted and the balance and bill updates queued
			// before LedgerDeal, so the ledger sees the values CalcPreLoanBalance set.
			mCalcLoanPay.CalcLoanBackStatus(inputMap, status);
			mCalcLoanPay.CalcPreLoanBalance(inputMap, mLoanBalance);			
			status.InsertLoanBackStatus();
			mLoanBalance.UpdateLoanBalance();
			mBackBill.UpdateBackBill();

			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			mBackBill.executeBatch();
			status.executeBatch();
			mLoanBalance.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			
	        UpdateLedgerGeneral mUpdate = new UpdateLedgerGeneral();
	        mUpdate.HandLedgerGeneral(this.getStringInputPara(inputMap, "PutOutNo"), conn);
			
		}
		
		mBackBill.close();
		status.close();
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rs2 != null) rs2.close();
		if(ps != null) ps.close();
		
	}
	
	/**
	 * Inserts a new bill with a fresh number from a type-"21" bill of any status. Transactions
	 * 2006 and 2005 set bill type 16 or 15 and copy the six Free amounts; other transaction
	 * numbers set neither. Only the bill and ledger are written, and HandLedgerGeneral follows.
	 */
	public void HandFreePayAmount(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
				
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		
		sSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		mBackBill.OpenUpdateBackBill(conn);
		mBackBill.OpenInsertBackBill(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		// The general ledger is opened with separate update and insert writers instead of the
		// combined one used elsewhere.
		mLedgerGeneral.OpenUpdateLedgerGeneral(conn);
		mLedgerGeneral.OpenInsertLedgerGeneral(conn);
		
		HashMap mInputPara = new HashMap();
			
		PreparedStatement psFree = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,"
				+ "PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
				+ "PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
				+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
				+ "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "
				+ " FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		psFree.setString(1, sBillNo);
		
		ResultSet rsFree = psFree.executeQuery();
		if(rsFree.next()){
			
			String sBillNo1 = sTransNo+sSerialNo;
			mInputPara = this.SetInputPara(mInputPara, "TransNo", sTransNo); 
			mInputPara = this.SetInputPara(mInputPara, "BillNo", sSerialNo); 
			mInputPara = this.SetInputPara(mInputPara,"SerialNo", sBillNo1);
			mInputPara = this.SetInputPara(mInputPara, "AccDate", rsFree.getString("AccDate"));
			mInputPara = this.SetInputPara(mInputPara, "DeductType", "S");
			mInputPara = this.SetInputPara(mInputPara, "PutOutNo", rsFree.getString("PutOutNo"));
			mInputPara = this.SetInputPara(mInputPara, "STerm", rsFree.getInt("STerm"));
			mInputPara = this.SetInputPara(mInputPara, "AheadNum", rsFree.getInt("AheadNum"));
			
			if(sTransNo.equals("2006")){
				mInputPara = this.SetInputPara(mInputPara, "BillType", "16");
				mInputPara = this.SetInputPara(mInputPara, "FreePayAmount", rsFree.getDouble("FreePayAmount"));
				mInputPara = this.SetInputPara(mInputPara, "FreeConsultAmount", rsFree.getDouble("FreeConsultAmount"));
				mInputPara = this.SetInputPara(mInputPara, "FreePayCorp", rsFree.getDouble("FreePayCorp"));
				mInputPara = this.SetInputPara(mInputPara, "FreePayInte", rsFree.getDouble("FreePayInte"));
				mInputPara = this.SetInputPara(mInputPara, "FreeBankPayCorp", rsFree.getDouble("FreeBankPayCorp"));
				mInputPara = this.SetInputPara(mInputPara, "FreeBankPayInte", rsFree.getDouble("FreeBankPayInte"));
			}
			if(sTransNo.equals("2005")){
				mInputPara = this.SetInputPara(mInputPara, "BillType", "15");
				mInputPara = this.SetInputPara(mInputPara, "FreePayAmount", rsFree.getDouble("FreePayAmount"));
				mInputPara = this.SetInputPara(mInputPara, "FreeConsultAmount", rsFree.getDouble("FreeConsultAmount"));
				mInputPara = this.SetInputPara(mInputPara, "FreePayCorp", rsFree.getDouble("FreePayCorp"));
				mInputPara = this.SetInputPara(mInputPara, "FreePayInte", rsFree.getDouble("FreePayInte"));
				mInputPara = this.SetInputPara(mInputPara, "FreeBankPayCorp", rsFree.getDouble("FreeBankPayCorp"));
				mInputPara = this.SetInputPara(mInputPara, "FreeBankPayInte", rsFree.getDouble("FreeBankPayInte"));
			}
			
				
			mInputPara = this.SetInputPara(mInputPara, "TranSchannel", rsFree.getString("Transchannel") );
			mInputPara = this.SetInputPara(mInputPara, "PayDate", rsFree.getString("PayDate"));
			mInputPara = this.SetInputPara(mInputPara, "SendDate", rsFree.getString("SendDate"));
			
			mLoanBalance.SetLoanBalance(this.getStringInputPara(mInputPara, "PutOutNo"), conn);
				
			mInputPara = this.SetInputPara(mInputPara, "Currency", mLoanBalance.getCurrency());
			mInputPara = this.SetInputPara(mInputPara, "OrgID", mLoanBalance.getOrgID());
			mInputPara = this.SetInputPara(mInputPara, "LoanTerm", mLoanBalance.getLoanTerm());
			mInputPara = this.SetInputPara(mInputPara, "BusinessType", mLoanBalance.getBusinessType());
			mInputPara = this.SetInputPara(mInputPara, "GracePeriod", mLoanBalance.getGracePeriod());

			mInputPara = this.SetInputPara(mInputPara, "BankCodeNo", mLoanBalance.getBankCodeNo());
			mInputPara = this.SetInputPara(mInputPara, "TopBusinessType", mLoanBalance.getTopBusinessType());
			CalcAheadPay mCalcLoanPay = new CalcAheadPay();
			mCalcLoanPay.CalcBackBill(mInputPara, mBackBill);
			mBackBill.InsertBackBill();

			// The bill is registered before the loan balance here, the reverse of the order used
			// by the other handlers.
			LedgerDeal(mLedgerDetail, mLedgerGeneral, mInputPara, this.register("BackBill", mBackBill).register("LoanBalance", mLoanBalance));
			
			mBackBill.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();

			UpdateLedgerGeneral mUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mUpdateLedgerGeneral.HandLedgerGeneral(this.getStringInputPara(mInputPara,"PutOutNo"), conn);
			
		}
		mBackBill.close();
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rsFree != null) rsFree.close();
		if(psFree != null) psFree.close();
		
	}
	/**
	 * Inserts a new bill with a fresh number and DeductType "B" from an unsettled bill's consult
	 * fee amounts and posts the ledger entries. No balance check is made, and the source bill is
	 * not updated.
	 */
	public void IRRHandPayConFee(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
				
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		
		mBackBill.OpenInsertBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
			
		PreparedStatement ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps2.setString(1, sBillNo);
		ResultSet rs2 = ps2.executeQuery();
		HashMap inputMap = new HashMap();
		if(rs2.next()){
			sSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String sBillNo1 = sTransNo+sSerialNo;
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sSerialNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sBillNo1);
			inputMap = this.SetInputPara(inputMap, "AccDate", rs2.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "B");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rs2.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "BillType", rs2.getString("BillType"));
			inputMap = this.SetInputPara(inputMap, "PayDate", rs2.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rs2.getString("SendDate"));
			
			mLoanBalance.SetLoanBalance(this.getStringInputPara(inputMap,"PutOutNo"),conn);
			
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "DisDate", mLoanBalance.getDisDate());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());

			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
		
			inputMap = this.SetInputPara(inputMap, "ConsultFee", rs2.getDouble("ConsultFee"));
			inputMap = this.SetInputPara(inputMap, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);

			mBackBill.InsertBackBill();
			mLoanBalance.UpdateLoanBalance();
			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			
			mBackBill.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();

			UpdateLedgerGeneral mUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mUpdateLedgerGeneral.HandLedgerGeneral(this.getStringInputPara(inputMap,"PutOutNo"), conn);
		}
		mBackBill.close();
				mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rs2 != null) rs2.close();
		if(ps2 != null) ps2.close();
		
	}
	/**
	 * Settles an unsettled consult-fee bill in place with DeductType "S". checkBalance refuses it
	 * first, and the bill is then updated, the loan balance updated and the ledger posted.
	 */
	public void HandPayConFee(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
				
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		
		mBackBill.OpenUpdateBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
			
		PreparedStatement ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps2.setString(1, sBillNo);
		ResultSet rs2 = ps2.executeQuery();
		HashMap inputMap = new HashMap();
		if(rs2.next()){
			// Throws when the loan's balance on the subject named in the bill's InteSubjectNo is
			// below the consult fee paid; the message points to a possible duplicate bill.
			if(checkBalance(rs2.getString("PutOutNo"), rs2.getString("InteSubjectNo"), rs2.getDouble("ActualConsultFee"), conn))throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			
			sSerialNo = sTransNo + sBillNo;
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sBillNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rs2.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "S");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rs2.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "BillType", rs2.getString("BillType"));
			inputMap = this.SetInputPara(inputMap, "PayDate", rs2.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rs2.getString("SendDate"));
			
			mLoanBalance.SetLoanBalance(this.getStringInputPara(inputMap,"PutOutNo"),conn);
			
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "DisDate", mLoanBalance.getDisDate());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());

			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
		
			inputMap = this.SetInputPara(inputMap, "ConsultFee", rs2.getDouble("ConsultFee"));
			inputMap = this.SetInputPara(inputMap, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);

			mBackBill.UpdateBackBill();
			mLoanBalance.UpdateLoanBalance();
			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			
			mBackBill.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();

			UpdateLedgerGeneral mUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mUpdateLedgerGeneral.HandLedgerGeneral(this.getStringInputPara(inputMap,"PutOutNo"), conn);
		}
		mBackBill.close();
				mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rs2 != null) rs2.close();
		if(ps2 != null) ps2.close();
		
	}
	/**
	 * Reads a settled bill (status '1') and inserts a type-"00" bill whose BillNo and SerialNo are
	 * both the transaction number plus the source bill number. It carries the consult fee and
	 * PayAmount1 figures, with no balance check.
	 */
	public void IRRHandPrePayConFee(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
				
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		
		mBackBill.OpenUpdateBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);
		
		PreparedStatement ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,"
				+ "transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps2.setString(1, sBillNo);
		ResultSet rs2 = ps2.executeQuery();
		HashMap inputMap = new HashMap();
		if(rs2.next()){
			sSerialNo = sTransNo + sBillNo;
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sSerialNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rs2.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "S");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rs2.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "BillType", "00");
			inputMap = this.SetInputPara(inputMap, "PayDate", rs2.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rs2.getString("SendDate"));
			
			mLoanBalance.SetLoanBalance(this.getStringInputPara(inputMap,"PutOutNo"),conn);
			
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "DisDate", mLoanBalance.getDisDate());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
		
			inputMap = this.SetInputPara(inputMap, "ConsultFee", rs2.getDouble("ConsultFee"));
			inputMap = this.SetInputPara(inputMap, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			inputMap = this.SetInputPara(inputMap, "PayAmount1", rs2.getDouble("PayAmount1"));
			inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);

			mBackBill.InsertBackBill();
			mLoanBalance.UpdateLoanBalance();
			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			
			mBackBill.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();

			UpdateLedgerGeneral mUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mUpdateLedgerGeneral.HandLedgerGeneral(this.getStringInputPara(inputMap,"PutOutNo"), conn);
		}
		mBackBill.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rs2 != null) rs2.close();
		if(ps2 != null) ps2.close();
		
	}
	/**
	 * Settles an unsettled bill in place after checking both its consult fee and its PayAmount1
	 * against ledger balances. The pair of subjects depends on the loan's top business type and
	 * bank code.
	 */
	public void HandPrePayConFee(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
				
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		
		mBackBill.OpenUpdateBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps2 = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,"
				+ "transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps2.setString(1, sBillNo);
		ResultSet rs2 = ps2.executeQuery();
		HashMap inputMap = new HashMap();
		if(rs2.next()){
			// The loan is loaded before the checks because the subject pair depends on its top
			// business type and bank code. Either check failing throws before anything is queued.
			mLoanBalance.SetLoanBalance(rs2.getString("PutOutNo"), conn);
			if("020".equals(mLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(mLoanBalance.getBankCodeNo())){
				if(checkBalance(rs2.getString("PutOutNo"), "112205006", rs2.getDouble("ActualConsultFee"), conn))throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				
				if(checkBalance(rs2.getString("PutOutNo"), "112205005", rs2.getDouble("ActualPayAmount1"), conn))throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				if(checkBalance(rs2.getString("PutOutNo"), "112201006", rs2.getDouble("ActualConsultFee"), conn))throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				
				if(checkBalance(rs2.getString("PutOutNo"), "112201005", rs2.getDouble("ActualPayAmount1"), conn))throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			
			sSerialNo = sTransNo + sBillNo;
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sBillNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rs2.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "S");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rs2.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "BillType", rs2.getString("BillType"));
			inputMap = this.SetInputPara(inputMap, "PayDate", rs2.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rs2.getString("SendDate"));
			
			mLoanBalance.SetLoanBalance(this.getStringInputPara(inputMap,"PutOutNo"),conn);
			
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "DisDate", mLoanBalance.getDisDate());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
		
			inputMap = this.SetInputPara(inputMap, "ConsultFee", rs2.getDouble("ConsultFee"));
			inputMap = this.SetInputPara(inputMap, "ActualConsultFee", rs2.getDouble("ActualConsultFee"));
			inputMap = this.SetInputPara(inputMap, "PayAmount1", rs2.getDouble("PayAmount1"));
			inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);

			mBackBill.UpdateBackBill();
			mLoanBalance.UpdateLoanBalance();
			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			
			mBackBill.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();

			UpdateLedgerGeneral mUpdateLedgerGeneral = new UpdateLedgerGeneral();
			mUpdateLedgerGeneral.HandLedgerGeneral(this.getStringInputPara(inputMap,"PutOutNo"), conn);
		}
		mBackBill.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rs2 != null) rs2.close();
		if(ps2 != null) ps2.close();
		
	}
	
	/**
	 * Returns the next value of the database sequence SEQ_CLEAN, read through StringTools.
	 */
	private String getAccountNo(Connection conn) throws Exception{
        return StringTools.getSequence(conn, "SEQ_CLEAN");
    }
	/**
	 * Same flow as HandPayAcc for an unsettled bill, but without LedgerDeal. check guards the
	 * bill, CalcLoanBalance is used, and bill, schedule and balance are updated before
	 * HandLedgerGeneral runs for the loan.
	 */
	public void HandPayAccDC(String sTransNo,String sBillNo,String sAccDate, Connection conn) throws Exception 
	{
		String sSerialNo = "";
				
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		
		mBackBill.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		status.OpenInsertLoanBackStatus(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
			
		PreparedStatement pspayoff = null;
		ResultSet rspayoff = null;
		
		pspayoff = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		pspayoff.setString(1, sBillNo);
		rspayoff = pspayoff.executeQuery();
		HashMap inputMap = new HashMap();
		if(rspayoff.next()){
			
			if(check(rspayoff.getString("PutOutNo"),rspayoff.getInt("STerm")
					,rspayoff.getInt("AheadNum"),rspayoff.getDouble("ActualOverdueCorp")
					,rspayoff.getDouble("ActualInte"),rspayoff.getDouble("ActualInnerInte")
					,rspayoff.getDouble("ActualOutInte"),rspayoff.getDouble("ActualInnerInteFine")
					,rspayoff.getDouble("ActualOutInteFine"),conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			
			sSerialNo = sTransNo + sBillNo;
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sBillNo); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rspayoff.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "S");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rspayoff.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "STerm", rspayoff.getInt("STerm"));
			inputMap = this.SetInputPara(inputMap, "AheadNum", rspayoff.getInt("AheadNum"));
			inputMap = this.SetInputPara(inputMap, "BillType", rspayoff.getString("BillType"));
			inputMap = this.SetInputPara(inputMap, "PayDate", rspayoff.getString("PayDate"));
			inputMap = this.SetInputPara(inputMap, "SendDate", rspayoff.getString("SendDate"));	
	
			mLoanBalance.SetLoanBalance(this.getStringInputPara(inputMap,"PutOutNo"),conn);

			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
		
			inputMap = this.SetInputPara(inputMap, "PayInte", rspayoff.getDouble("PayInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInte", rspayoff.getDouble("ActualInte"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInte", rspayoff.getDouble("PayInnerInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInte", rspayoff.getDouble("ActualInnerInte"));
			inputMap = this.SetInputPara(inputMap, "PayOverdueCorp", rspayoff.getDouble("PayOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "PayOutInte", rspayoff.getDouble("PayOutInte"));
			inputMap = this.SetInputPara(inputMap, "ActualOverdueCorp", rspayoff.getDouble("ActualOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInte", rspayoff.getDouble("ActualOutInte"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInteFine", rspayoff.getDouble("PayInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "PayOutInteFine", rspayoff.getDouble("PayOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInteFine", rspayoff.getDouble("ActualInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInteFine", rspayoff.getDouble("ActualOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rspayoff.getDouble("ActualPayAmount1"));
			inputMap = this.SetInputPara(inputMap, "PayAmount1", rspayoff.getDouble("PayAmount1"));
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
			
			inputMap = this.SetInputPara(inputMap, "PayMoney", rspayoff.getDouble("PayMoney"));
			inputMap = this.SetInputPara(inputMap, "ActualPayMoney", rspayoff.getDouble("ActualPayMoney"));
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());

			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);
			mCalcLoanPay.CalcLoanBackStatus(inputMap, status);	
			mCalcLoanPay.CalcLoanBalance(inputMap,mLoanBalance);
			
			status.UpdateSql();
			mBackBill.UpdateBackBill();
			mLoanBalance.UpdateLoanBalance();

			mBackBill.executeBatch();
			status.executeBatch();
			mLoanBalance.executeBatch();

			
			UpdateLedgerGeneral mUpdate = new UpdateLedgerGeneral();
			mUpdate.HandLedgerGeneral(this.getStringInputPara(inputMap,"PutOutNo"), conn);
		}
		mBackBill.close();
		status.close();
		mLoanBalance.close();
		
		if(rspayoff != null) rspayoff.close();
		if(pspayoff != null) pspayoff.close();
	}
	/**
	 * Uses return channel "10" when none is given.
	 */
	public void BatchPayAcc(String sTransNo, String sAccDate, Connection conn) throws Exception {
		
		BatchPayAcc(sTransNo, sAccDate, "10", conn);
	}
	
	/**
	 * Posts one type-"22" bill per Deduct_Data record that shows a positive actual total for a
	 * loan in status '0' or '1' with no transfer contract. The deducted ActualAmount1 is spread
	 * over fee, fines, interest and overdue principal, and the deduct record is then deleted.
	 * Every 500 bills the batches run, batchUpdateInteFine is applied to the collected bill
	 * numbers and the work is committed.
	 */
	public void BatchPayAcc(String sTransNo, String sAccDate, String ReturnChannel, Connection conn) throws Exception {
		
		// Bill numbers are the date string plus an 8-digit counter that starts above the highest
		// existing one. Example: if getMaxNo returns 41, the next bill is the date string followed
		// by 00000042.
		String sBillNo = DateTools.getStringDate(sAccDate);
		int n = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillNo, 8 , conn);
		String temSerialNo = "";
		String sSerialNo = "";
		String sSerialNo1 = "";
		String sPutOutNo1 = "";
		double PayOverdueCorpCurrent = 0;
		double payCorpCurrentAll = 0;
		double payInteCurrentAll = 0;
		double payDefaultCorpAll = 0;
		double payInnerInteAll = 0;
		double payOverdueCorpAll = 0;
		double PayInteNew = 0;
		double ActualInteNew = 0;
		double PayOverdueCorpNew = 0;
		double ActualOverdueCorpNew = 0;
		double PayInnerInteFineNew = 0;
		double ActualInnerInteFineNew = 0;
		double PayOutInteFineNew = 0;
		double ActualOutInteFineNew = 0;
		double PayCurrentCorpNew = 0;
		double ActualCurrentCorpNew = 0;
		double PayDefaultCorpNew = 0;
		double ActualDefaultCorpNew = 0;
		double PayAmount1New = 0;
		double ActualPayAmount1New = 0;
		double PayOutInteNew = 0;
		double ActualOutInteNew = 0;
		double PayInnerInteNew = 0;
		double ActualInnerInteNew = 0;
		
		
		ArrayList arraylist = new ArrayList();
		int index = 0;
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		BackBill SBB = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance mLoanBalance = new LoanBalance();
		DeductData mDeductData = new DeductData();
			
		
		mBackBill.OpenInsertBackBill(conn);
		SBB.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);	
		mDeductData.OpenDeleteDeductData(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement psLoanBalance = null;
		ResultSet rsLoanBalance = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
			
		psLoanBalance = conn.prepareStatement("Select * "
				+ " From Loan_Balance Where PutOutNo = ? ");
		
		// Rows are ordered by loan and term, so one loan's rows arrive together and its balance is
		// loaded once for them.
		ps = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
				+ " where dd.putoutno=lb.putoutno "
				+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
				+ " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 "
				+ " and lb.loanstatus in ('0','1') " 
				+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') "
				+ " order by dd.PutOutNo,dd.Sterm");
		rs = ps.executeQuery();
		
		try{
		while(rs.next()){
			
			String sPutOutNo = rs.getString("PutOutNo");
			// The balance is reloaded only when the loan number changes, so calculations on
			// earlier terms carry into later terms of the same loan through mLoanBalance.
			if(sPutOutNo1.equals("") || !sPutOutNo1.equals(sPutOutNo)){
										
					psLoanBalance.setString(1, sPutOutNo);
					rsLoanBalance = psLoanBalance.executeQuery();			
					
					if(rsLoanBalance.next())
						mLoanBalance.SetLoanBalance(rsLoanBalance);
					
					rsLoanBalance.close();
					
					sPutOutNo1 = sPutOutNo;
				}
			HashMap inputMap1 = new HashMap();

			PayOverdueCorpNew = rs.getDouble("PayOverdueCorp");
			ActualOverdueCorpNew = rs.getDouble("ActualOverdueCorp");
			PayInteNew = rs.getDouble("PayInte");
			ActualInteNew = rs.getDouble("ActualInte");
			PayInnerInteNew = rs.getDouble("PayInnerInte");
			ActualInnerInteNew = rs.getDouble("ActualInnerInte");
			PayOutInteNew = rs.getDouble("PayOutInte");
			ActualOutInteNew = rs.getDouble("ActualOutInte");
			PayInnerInteFineNew = rs.getDouble("PayInnerInteFine");
			ActualInnerInteFineNew = rs.getDouble("ActualInnerInteFine");
			PayOutInteFineNew = rs.getDouble("PayOutInteFine");
			ActualOutInteFineNew = rs.getDouble("ActualOutInteFine");
			PayAmount1New = rs.getDouble("PayAmount1");
			ActualPayAmount1New = rs.getDouble("ActualPayAmount1");

			double ActualAmount1 = rs.getDouble("ActualAmount1");
			rs.getDouble("ActualAmount2");
			rs.getDouble("ActualAmount3");
			String DeductAccNo = rs.getString("DeductAccNo");
			rs.getString("DeductAccNo1");
			rs.getString("DeductAccNo2");
				
			inputMap1 = this.SetInputPara(inputMap1, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap1 = this.SetInputPara(inputMap1, "BusinessType", mLoanBalance.getBusinessType());
			
			inputMap1 = this.SetInputPara(inputMap1, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false);
			inputMap1 = this.SetInputPara(inputMap1, "PayInte", PayInteNew);
			inputMap1 = this.SetInputPara(inputMap1, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"), false);
			inputMap1 = this.SetInputPara(inputMap1, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false);
			inputMap1 = this.SetInputPara(inputMap1, "PayInnerInte", PayInnerInteNew, false);
			inputMap1 = this.SetInputPara(inputMap1, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"), false);
			inputMap1 = this.SetInputPara(inputMap1, "PayOverdueCorp", PayOverdueCorpNew, false);			
			inputMap1 = this.SetInputPara(inputMap1, "PayOutInte", PayOutInteNew, false);
			inputMap1 = this.SetInputPara(inputMap1, "PayInnerInteFine", PayInnerInteFineNew, false);              
			inputMap1 = this.SetInputPara(inputMap1, "PayOutInteFine", PayOutInteFineNew, false);   
			
			inputMap1 = this.SetInputPara(inputMap1, "OrgID", mLoanBalance.getOrgID(), false);
			inputMap1 = this.SetInputPara(inputMap1, "GracePeriod", mLoanBalance.getGracePeriod(), false);
			
			
			inputMap1 = this.SetInputPara(inputMap1, "TransNo", sTransNo, false);
			inputMap1 = this.SetInputPara(inputMap1, "BillType", "22", false);
			inputMap1 = this.SetInputPara(inputMap1, "AccountFlag", rs.getString("AccountFlag"), false);
			inputMap1 = this.SetInputPara(inputMap1, "AccDate", sAccDate, false);
			inputMap1 = this.SetInputPara(inputMap1, "DeductType", "B", false);
			inputMap1 = this.SetInputPara(inputMap1, "ReturnChannel", ReturnChannel, false);
			inputMap1 = this.SetInputPara(inputMap1, "PutOutNo", sPutOutNo, false);
			inputMap1 = this.SetInputPara(inputMap1, "STerm", rs.getInt("STerm"), false);
			inputMap1 = this.SetInputPara(inputMap1, "AheadNum", rs.getInt("AheadNum"), false);
			inputMap1 = this.SetInputPara(inputMap1, "PayDate", rs.getString("PayDate"), false);
			inputMap1 = this.SetInputPara(inputMap1, "Currency", mLoanBalance.getCurrency(), false);

			inputMap1 = this.SetInputPara(inputMap1, "DeductAccNo1", "", false);
			inputMap1 = this.SetInputPara(inputMap1, "DeductAccNo2", "", false);
			inputMap1 = this.SetInputPara(inputMap1, "PayAmount1", PayAmount1New, false);
			
			// Only a positive ActualAmount1 produces a bill; records with nothing deducted are
			// still deleted below.
			if(ActualAmount1 > 0){
				n++;
				temSerialNo = sBillNo + NumberTools.lPad(n, 8, '0');
				sSerialNo = sTransNo + temSerialNo;
				
				double leftAmt = 0;
				
				// Each step caps the remaining amount at the record's actual column for that
				// component. Example: 100 deducted, with fee 20, outer fine 5, interest 30 and
				// overdue principal 60 → 20, 5, 0, 0, 0, 30, and overdue principal 45.
				if( ActualAmount1 > ActualPayAmount1New ){

					leftAmt = ActualAmount1 - ActualPayAmount1New;
			    	inputMap1 = this.SetInputPara(inputMap1, "ActualPayAmount1", ActualPayAmount1New);
				}else{
					
					leftAmt = 0.0;
					inputMap1 = this.SetInputPara(inputMap1, "ActualPayAmount1", ActualAmount1);
				}
				
				if( leftAmt > ActualOutInteFineNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInteFine", ActualOutInteFineNew);
					leftAmt = leftAmt - ActualOutInteFineNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInteFine", leftAmt);
					leftAmt = 0.0;
				}
				
				if( leftAmt > ActualInnerInteFineNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInteFine", ActualInnerInteFineNew);
					leftAmt = leftAmt - ActualInnerInteFineNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInteFine", leftAmt);
					leftAmt = 0.0;
				}
				
				if( leftAmt > ActualOutInteNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInte", ActualOutInteNew);
					leftAmt = leftAmt - ActualOutInteNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInte", leftAmt);
					leftAmt = 0.0;
				}
			

				if( leftAmt > ActualInnerInteNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInte", ActualInnerInteNew);
					leftAmt = leftAmt - ActualInnerInteNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInte", leftAmt);
					leftAmt = 0.0;
				}
				if( leftAmt > ActualInteNew ){
					
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInte", ActualInteNew);
					leftAmt = leftAmt - ActualInteNew;
				}else{
					
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInte", leftAmt);
					leftAmt = 0.0;
				}
				// The last step takes the smaller of the remainder and the overdue principal; any
				// amount beyond that is not carried anywhere.
				if( leftAmt > ActualOverdueCorpNew ){

					inputMap1 = this.SetInputPara(inputMap1, "ActualOverdueCorp", ActualOverdueCorpNew);
				}else{

					inputMap1 = this.SetInputPara(inputMap1, "ActualOverdueCorp", leftAmt);
				}
				inputMap1 = this.SetInputPara(inputMap1, "BillNo", temSerialNo, false);
				inputMap1 = this.SetInputPara(inputMap1, "SerialNo", sSerialNo, false);
				inputMap1 = this.SetInputPara(inputMap1, "DeductAccNo", DeductAccNo, false);
				inputMap1 = this.SetInputPara(inputMap1, "LoanBalance", mLoanBalance.getNormalBalance() + mLoanBalance.getOverDueBalance(), false);
				inputMap1 = this.SetInputPara(inputMap1, "OverDueInte", rs.getDouble("OverDueInte"), false);
				

				// The three calculators run before LedgerDeal, and the bill insert, schedule
				// update and balance update are queued after it.
				CalcLoanPay mCalcLoanPay = new CalcLoanPay();
				mCalcLoanPay.CalcBackBill(inputMap1, mBackBill);
				mCalcLoanPay.CalcLoanBackStatus(inputMap1, status);
				mCalcLoanPay.CalcLoanBalance(inputMap1,mLoanBalance);
				LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap1, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));				

				
				mBackBill.InsertBackBill();
				status.UpdateSql();
				mLoanBalance.UpdateLoanBalance();
				
				arraylist.add(temSerialNo);
				++index;
			}
			
			// The deduct record is deleted for every row read, using the term and AheadNum from
			// the map.
			mDeductData.DeleteDeductData(sPutOutNo, getIntInputPara(inputMap1,"STerm"), getIntInputPara(inputMap1,"AheadNum"), rs.getString("AccountFlag"));

			// index counts posted bills only. Each commit makes the loans processed so far
			// permanent, so a later rollback undoes only the work since the last commit.
			if(index >= 500){
				index = 0;
			
				mBackBill.executeBatch();
				status.executeBatch();
				mLoanBalance.executeBatch();
				mDeductData.executeBatch();

				mLedgerDetail.executeBatch();
				mLedgerGeneral.executeBatch();
				
				SBB.batchUpdateInteFine(arraylist, conn);
				conn.commit();
				arraylist.clear();
			}
				
		}
		
				
				
		mBackBill.executeBatch();
		status.executeBatch();

		mLoanBalance.executeBatch();
		mDeductData.executeBatch();
		
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();

		SBB.batchUpdateInteFine(arraylist, conn);
		
		arraylist.clear();	
				
		conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
			mBackBill.close();
			SBB.close();
			status.close();
			mLoanBalance.close();
			mDeductData.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			
			if(rs != null) rs.close();
			if(rsLoanBalance != null) rsLoanBalance.close();
			if(ps != null) ps.close();
			if(psLoanBalance != null) psLoanBalance.close();
	}
	
	/**
	 * Posts type-"11" bills for schedule rows due on the accounting date for loans with TransModle
	 * '2', status '0', '1' or '10' and no commonflag. The due PayAmount1 is spread over fee,
	 * fines, interest and overdue principal. For one product an average fee is added, and the run
	 * commits every 500 bills.
	 */
	public void BatchPayAccLF(String sTransNo, String sAccDate, Connection conn) throws Exception {
		

		String sBillNo = DateTools.getStringDate(sAccDate);
		int n = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillNo, 8 , conn);
		String temSerialNo = "";
		String sSerialNo = "";
		String sSerialNo1 = "";
		String sPutOutNo1 = "";
		double PayOverdueCorpCurrent = 0;
		double payCorpCurrentAll = 0;
		double payInteCurrentAll = 0;
		double payDefaultCorpAll = 0;
		double payInnerInteAll = 0;
		double payOverdueCorpAll = 0;
		double PayInteNew = 0;
		double ActualInteNew = 0;
		double PayOverdueCorpNew = 0;
		double ActualOverdueCorpNew = 0;
		double PayInnerInteFineNew = 0;
		double ActualInnerInteFineNew = 0;
		double PayOutInteFineNew = 0;
		double ActualOutInteFineNew = 0;
		double PayCurrentCorpNew = 0;
		double ActualCurrentCorpNew = 0;
		double PayDefaultCorpNew = 0;
		double ActualDefaultCorpNew = 0;
		double PayAmount1New = 0;
		double ActualPayAmount1New = 0;
		double PayOutInteNew = 0;
		double ActualOutInteNew = 0;
		double PayInnerInteNew = 0;
		double ActualInnerInteNew = 0;
		
		
		ArrayList arraylist = new ArrayList();
		int index = 0;
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		BackBill SBB = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance mLoanBalance = new LoanBalance();
			
		
		mBackBill.OpenInsertBackBill(conn);
		SBB.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);	
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement psLoanBalance = null;
		ResultSet rsLoanBalance = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
			
		psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2' "
				+ " and PutOutNo = ? ");
		
		ps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
				+ " and lb.loanstatus in ('0','1','10') and lb.commonflag is null "
				+ " and Transmodle='2' and ls.paydate=? ");
		ps.setString(1, sAccDate);
		rs = ps.executeQuery();
		
		try{
		while(rs.next()){
			
			String sPutOutNo = rs.getString("PutOutNo");
			// sSerialNo1 holds the last loaded loan number, so the balance is reloaded only when
			// the loan changes.
			if(sSerialNo1.equals("") || !sSerialNo1.equals(sPutOutNo)){
										
					psLoanBalance.setString(1, sPutOutNo);
					rsLoanBalance = psLoanBalance.executeQuery();			
					
					if(rsLoanBalance.next())
						mLoanBalance.SetLoanBalance(rsLoanBalance);
					
					rsLoanBalance.close();
					
					sSerialNo1 = sPutOutNo;
				}
			HashMap inputMap1 = new HashMap();
			
			PayOverdueCorpNew = rs.getDouble("PayOverdueCorp");
			ActualOverdueCorpNew = rs.getDouble("ActualOverdueCorp");
			PayInteNew = rs.getDouble("PayInte");
			ActualInteNew = rs.getDouble("ActualInte");
			PayInnerInteNew = rs.getDouble("PayInnerInte");
			ActualInnerInteNew = rs.getDouble("ActualInnerInte");
			PayOutInteNew = rs.getDouble("PayOutInte");
			ActualOutInteNew = rs.getDouble("ActualOutInte");
			PayInnerInteFineNew = rs.getDouble("PayInnerInteFine");
			ActualInnerInteFineNew = rs.getDouble("ActualInnerInteFine");
			PayOutInteFineNew = rs.getDouble("PayOutInteFine");
			ActualOutInteFineNew = rs.getDouble("ActualOutInteFine");
			PayAmount1New = rs.getDouble("PayAmount1");
			ActualPayAmount1New = rs.getDouble("ActualPayAmount1");
				
			inputMap1 = this.SetInputPara(inputMap1, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap1 = this.SetInputPara(inputMap1, "BusinessType", mLoanBalance.getBusinessType());
			
			inputMap1 = this.SetInputPara(inputMap1, "PayInte", PayInteNew);
			inputMap1 = this.SetInputPara(inputMap1, "PayInnerInte", PayInnerInteNew);
			inputMap1 = this.SetInputPara(inputMap1, "PayOutInte", PayOutInteNew);
			inputMap1 = this.SetInputPara(inputMap1, "PayOverdueCorp", PayOverdueCorpNew);			
			inputMap1 = this.SetInputPara(inputMap1, "PayInnerInteFine", PayInnerInteFineNew);              
			inputMap1 = this.SetInputPara(inputMap1, "PayOutInteFine", PayOutInteFineNew);   
			
			inputMap1 = this.SetInputPara(inputMap1, "OrgID", mLoanBalance.getOrgID());
			inputMap1 = this.SetInputPara(inputMap1, "GracePeriod", mLoanBalance.getGracePeriod());
			
			inputMap1 = this.SetInputPara(inputMap1, "TransNo", sTransNo);
			inputMap1 = this.SetInputPara(inputMap1, "BillType", "11");
			
			inputMap1 = this.SetInputPara(inputMap1, "AccDate", sAccDate);
			inputMap1 = this.SetInputPara(inputMap1, "DeductType", "B");
	
			inputMap1 = this.SetInputPara(inputMap1, "PutOutNo", sPutOutNo);
			inputMap1 = this.SetInputPara(inputMap1, "STerm", rs.getInt("STerm"));
			inputMap1 = this.SetInputPara(inputMap1, "AheadNum", rs.getInt("AheadNum"));
			inputMap1 = this.SetInputPara(inputMap1, "PayDate", rs.getString("PayDate"));
			inputMap1 = this.SetInputPara(inputMap1, "Currency", mLoanBalance.getCurrency());

			inputMap1 = this.SetInputPara(inputMap1, "PayAmount1", PayAmount1New);
			inputMap1 = this.SetInputPara(inputMap1, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap1 = this.SetInputPara(inputMap1, "CustomerType", mLoanBalance.getCustomerType());
			inputMap1 = this.SetInputPara(inputMap1, "SendDate", StringFunction.getTodayNow());
			
			double temFeeAmt = 0.0;
			double AvgFeeAmt = 0.0;
			// For one bank code with business type 1010160, AvgFeeAmt is the 240101001 ledger
			// balance divided by the terms left (CTerm minus this term). Example: 1200 with CTerm
			// 12 and term 6 → 200. When no terms are left, it stays 0.
			if("RL20150105000002".equals(mLoanBalance.getBankCodeNo()) && "1010160".equals(mLoanBalance.getBusinessType())){
				temFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(mLoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
				int temTerm = mLoanBalance.getCTerm() - rs.getInt("STerm");
				if(mLoanBalance.getBusinessType().equals("1010160") && temTerm!=0){
					AvgFeeAmt = temFeeAmt/temTerm;
				}
			}
			inputMap1 = this.SetInputPara(inputMap1, "AvgFeeAmt", AvgFeeAmt);
			
			// Only rows with a positive due PayAmount1 produce a bill.
			if(PayAmount1New > 0){
				
				n++;
				temSerialNo = sBillNo + NumberTools.lPad(n, 8, '0');
				sSerialNo = sTransNo + temSerialNo;
				
				double leftAmt = 0;
				
				// The first step works on the due fee amount: when it exceeds what was already
				// paid, the paid part is posted and the gap goes on down the list. Example: due
				// 100, paid 60 → ActualPayAmount1 60, and 40 is capped against the row's paid
				// fines, interest and overdue principal.
				if( PayAmount1New > ActualPayAmount1New){

					leftAmt = PayAmount1New-ActualPayAmount1New;
			    	inputMap1 = this.SetInputPara(inputMap1, "ActualPayAmount1", ActualPayAmount1New);
				}else{
					
					leftAmt = 0.0;
					inputMap1 = this.SetInputPara(inputMap1, "ActualPayAmount1", PayAmount1New);
				}
				if( leftAmt > ActualOutInteFineNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInteFine", ActualOutInteFineNew);
					leftAmt = leftAmt - ActualOutInteFineNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInteFine", leftAmt);
					leftAmt = 0.0;
				}
				
				if( leftAmt > ActualInnerInteFineNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInteFine", ActualInnerInteFineNew);
					leftAmt = leftAmt - ActualInnerInteFineNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInteFine", leftAmt);
					leftAmt = 0.0;
				}
				if( leftAmt > ActualOutInteNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInte", ActualOutInteNew);
					leftAmt = leftAmt - ActualOutInteNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOutInte", leftAmt);
					leftAmt = 0.0;
				}
			
				if( leftAmt > ActualInnerInteNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInte", ActualInnerInteNew);
					leftAmt = leftAmt - ActualInnerInteNew;
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInte", leftAmt);
					leftAmt = 0.0;
				}
				if( leftAmt > ActualInteNew ){
					
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInte", ActualInteNew);
					leftAmt = leftAmt - ActualInteNew;
				}else{
					
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualInte", leftAmt);
					leftAmt = 0.0;
				}
				if( leftAmt > ActualOverdueCorpNew ){
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOverdueCorp", ActualOverdueCorpNew);
				}else{
					
					inputMap1 = this.SetInputPara(inputMap1, "ActualOverdueCorp", leftAmt);
				}
				inputMap1 = this.SetInputPara(inputMap1, "BillNo", temSerialNo);
				inputMap1 = this.SetInputPara(inputMap1, "SerialNo", sSerialNo);
				

				CalcLoanPay mCalcLoanPay = new CalcLoanPay();
				mCalcLoanPay.CalcBackBill(inputMap1, mBackBill);
				mCalcLoanPay.CalcLoanBalance(inputMap1,mLoanBalance);
				LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap1, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));

				mBackBill.InsertBackBill();
				status.UpdateSql();
				mLoanBalance.UpdateLoanBalance();
				
				arraylist.add(temSerialNo);
				++index;
			}
			// index counts only posted bills, so the commit happens after every 500 of them.
			if(index >= 500){
				index = 0;
				mBackBill.executeBatch();
				status.executeBatch();
				mLoanBalance.executeBatch();
				mLedgerDetail.executeBatch();
				mLedgerGeneral.executeBatch();

				SBB.batchUpdateInteFine(arraylist, conn);
				conn.commit();
				arraylist.clear();
			}
				
		}
				
				
		mBackBill.executeBatch();
		status.executeBatch();
		mLoanBalance.executeBatch();
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();

		SBB.batchUpdateInteFine(arraylist, conn);
		
		arraylist.clear();	
				
		conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
			mBackBill.close();
			SBB.close();
			status.close();
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			
			if(rs != null) rs.close();
			if(rsLoanBalance != null) rsLoanBalance.close();
			if(ps != null) ps.close();
			if(psLoanBalance != null) psLoanBalance.close();
	}
	/**
	 * Posts one type-"11" bill for each schedule row of the given loan and term, for loans with
	 * TransModle '3' or '4' and status '0' or '1'. Term, accounting date and channel come from the
	 * parameter map under "Sterm", "ACCDATE" and "TranSchannel", and the row's dc amounts are
	 * copied into the map.
	 */
	public void BatchPayAccSZ(String sTransNo, String sQueryPutOutNo, HashMap<String, String> parameter, String ReturnChannel ,Connection conn) throws Exception {
		
		String sTerm = DataConvert.toString(parameter.get("Sterm")); 
		String sAccDate = DataConvert.toString(parameter.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(parameter.get("TranSchannel"));
		
		String sBillNo = DateTools.getStringDate(sAccDate);
		int n = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillNo, 8 , conn);
		String temSerialNo = "";
		String sSerialNo = "";
		int index = 0;
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
			
		mBackBill.OpenInsertBackBill(conn);
		status.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement psLoanBalance = null;
		ResultSet rsLoanBalance = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// The loan balance is reloaded for every row, not cached by loan number.
		psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		ps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
				+ " and lb.loanstatus in ('0','1') and lb.commonflag is null "
				+ " and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps.setString(1, sTerm);
		ps.setString(2, sQueryPutOutNo);
		rs = ps.executeQuery();
		
		try{
		while(rs.next()){
			
			String sPutOutNo = rs.getString("PutOutNo");
										
			psLoanBalance.setString(1, sPutOutNo);
			rsLoanBalance = psLoanBalance.executeQuery();			
			
			if(rsLoanBalance.next())
				mLoanBalance.SetLoanBalance(rsLoanBalance);
			
			rsLoanBalance.close();
					
			
			HashMap inputMap1 = new HashMap();
			n++;
			temSerialNo = sBillNo + NumberTools.lPad(n, 8, '0');
			inputMap1 = this.SetInputPara(inputMap1, "BillNo", temSerialNo);
			sSerialNo = sTransNo + temSerialNo;
			inputMap1 = this.SetInputPara(inputMap1, "SerialNo", sSerialNo);
			inputMap1 = this.SetInputPara(inputMap1, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap1 = this.SetInputPara(inputMap1, "BusinessType", mLoanBalance.getBusinessType());
			inputMap1 = this.SetInputPara(inputMap1, "OrgID", mLoanBalance.getOrgID());
			inputMap1 = this.SetInputPara(inputMap1, "GracePeriod", mLoanBalance.getGracePeriod());
			inputMap1 = this.SetInputPara(inputMap1, "TransNo", sTransNo);
			inputMap1 = this.SetInputPara(inputMap1, "BillType", "11");
			inputMap1 = this.SetInputPara(inputMap1, "AccDate", sAccDate);
			inputMap1 = this.SetInputPara(inputMap1, "DeductType", "B");
			inputMap1 = this.SetInputPara(inputMap1, "PutOutNo", sPutOutNo);
			inputMap1 = this.SetInputPara(inputMap1, "STerm", rs.getInt("STerm"));
			inputMap1 = this.SetInputPara(inputMap1, "AheadNum", rs.getInt("AheadNum"));
			inputMap1 = this.SetInputPara(inputMap1, "PayDate", rs.getString("PayDate"));
			inputMap1 = this.SetInputPara(inputMap1, "Currency", mLoanBalance.getCurrency());

			inputMap1 = this.SetInputPara(inputMap1, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap1 = this.SetInputPara(inputMap1, "CustomerType", mLoanBalance.getCustomerType());
			inputMap1 = this.SetInputPara(inputMap1, "SendDate", StringFunction.getTodayNow());
			
			inputMap1 = this.SetInputPara(inputMap1, "dcPayCorp", rs.getDouble("dcPayCorp"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualCorp", rs.getDouble("dcActualCorp"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayInte", rs.getDouble("dcPayInte"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualInte", rs.getDouble("dcActualInte"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayDate", rs.getString("dcPayDate"));
			inputMap1 = this.SetInputPara(inputMap1, "dcStatus", rs.getString("dcStatus"));
							
			inputMap1 = this.SetInputPara(inputMap1, "TranSchannel", TranSchannel);
			
				CalcLoanPay mCalcLoanPay = new CalcLoanPay();
				mCalcLoanPay.CalcBackBill(inputMap1, mBackBill);
				
				LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap1, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));				

				mBackBill.InsertBackBill();
				status.UpdateSql();
				mLoanBalance.UpdateLoanBalance();
			
			// index counts every row read, and the batches are committed after each 500.
			++index;
			if(index >= 500){
				index = 0;
				mBackBill.executeBatch();
				status.executeBatch();
				mLoanBalance.executeBatch();
				
				mLedgerDetail.executeBatch();
				mLedgerGeneral.executeBatch();
				
				conn.commit();
			}
		}			
				
		mBackBill.executeBatch();
		status.executeBatch();
		mLoanBalance.executeBatch();
		
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		
		conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
			mBackBill.close();
			status.close();
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			
			if(rs != null) rs.close();
			if(rsLoanBalance != null) rsLoanBalance.close();
			if(ps != null) ps.close();
			if(psLoanBalance != null) psLoanBalance.close();
	}
	
	
	/**
	 * Same selection and flow as BatchPayAccSZ, but the bill type is "04" and PayCorpInte is set
	 * to dc principal plus dc interest due. Only the bill insert and ledger rows are queued per
	 * row, and the general ledger is opened with the update-only writer.
	 */
	public void IRRBatchPayAccSZ(String sTransNo, String sQueryPutOutNo, HashMap<String, String> parameter, String ReturnChannel ,Connection conn) throws Exception {
		
		String sTerm = DataConvert.toString(parameter.get("Sterm")); 
		String sAccDate = DataConvert.toString(parameter.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(parameter.get("TranSchannel"));
		
		String sBillNo = DateTools.getStringDate(sAccDate);
		int n = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillNo, 8 , conn);
		String temSerialNo = "";
		String sSerialNo = "";
		int index = 0;
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
			
		mBackBill.OpenInsertBackBill(conn);
		status.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpdateLedgerGeneral(conn);
		
		PreparedStatement psLoanBalance = null;
		ResultSet rsLoanBalance = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		ps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno "
				+ " and lb.loanstatus in ('0','1') and lb.commonflag is null "
				+ " and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps.setString(1, sTerm);
		ps.setString(2, sQueryPutOutNo);
		rs = ps.executeQuery();
		
		try{
		while(rs.next()){
			
			String sPutOutNo = rs.getString("PutOutNo");
					
			psLoanBalance.setString(1, sPutOutNo);
			rsLoanBalance = psLoanBalance.executeQuery();			
			
			if(rsLoanBalance.next())
				mLoanBalance.SetLoanBalance(rsLoanBalance);
			
			rsLoanBalance.close();
			
			HashMap inputMap1 = new HashMap();
			n++;
			temSerialNo = sBillNo + NumberTools.lPad(n, 8, '0');
			inputMap1 = this.SetInputPara(inputMap1, "BillNo", temSerialNo);
			sSerialNo = sTransNo + temSerialNo;
			inputMap1 = this.SetInputPara(inputMap1, "SerialNo", sSerialNo);
			inputMap1 = this.SetInputPara(inputMap1, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap1 = this.SetInputPara(inputMap1, "BusinessType", mLoanBalance.getBusinessType());
			inputMap1 = this.SetInputPara(inputMap1, "OrgID", mLoanBalance.getOrgID());
			inputMap1 = this.SetInputPara(inputMap1, "GracePeriod", mLoanBalance.getGracePeriod());
			inputMap1 = this.SetInputPara(inputMap1, "TransNo", sTransNo);
			inputMap1 = this.SetInputPara(inputMap1, "BillType", "04");
			inputMap1 = this.SetInputPara(inputMap1, "AccDate", sAccDate);
			inputMap1 = this.SetInputPara(inputMap1, "DeductType", "B");
			inputMap1 = this.SetInputPara(inputMap1, "PutOutNo", sPutOutNo);
			inputMap1 = this.SetInputPara(inputMap1, "STerm", rs.getInt("STerm"));
			inputMap1 = this.SetInputPara(inputMap1, "AheadNum", rs.getInt("AheadNum"));
			inputMap1 = this.SetInputPara(inputMap1, "PayDate", rs.getString("PayDate"));
			inputMap1 = this.SetInputPara(inputMap1, "Currency", mLoanBalance.getCurrency());

			inputMap1 = this.SetInputPara(inputMap1, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap1 = this.SetInputPara(inputMap1, "CustomerType", mLoanBalance.getCustomerType());
			inputMap1 = this.SetInputPara(inputMap1, "SendDate", StringFunction.getTodayNow());
			
			inputMap1 = this.SetInputPara(inputMap1, "dcPayCorp", rs.getDouble("dcPayCorp"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualCorp", rs.getDouble("dcActualCorp"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayInte", rs.getDouble("dcPayInte"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualInte", rs.getDouble("dcActualInte"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			inputMap1 = this.SetInputPara(inputMap1, "dcPayDate", rs.getString("dcPayDate"));
			inputMap1 = this.SetInputPara(inputMap1, "dcStatus", rs.getString("dcStatus"));
							
			inputMap1 = this.SetInputPara(inputMap1, "TranSchannel", TranSchannel);
			inputMap1 = this.SetInputPara(inputMap1, "PayCorpInte", rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
				CalcLoanPay mCalcLoanPay = new CalcLoanPay();
				mCalcLoanPay.CalcBackBill(inputMap1, mBackBill);
				
				LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap1, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));				

				mBackBill.InsertBackBill();
			
			++index;
			if(index >= 500){
				index = 0;
				mBackBill.executeBatch();
				status.executeBatch();
				mLoanBalance.executeBatch();
				
				mLedgerDetail.executeBatch();
				mLedgerGeneral.executeBatch();
				
				conn.commit();
			}
		}			
				
		mBackBill.executeBatch();
		status.executeBatch();
		mLoanBalance.executeBatch();
		
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		
		conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
			mBackBill.close();
			status.close();
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			
			if(rs != null) rs.close();
			if(rsLoanBalance != null) rsLoanBalance.close();
			if(ps != null) ps.close();
			if(psLoanBalance != null) psLoanBalance.close();
	}
	/**
	 * Posts a type-"02" bill for each schedule row due the day after the given date that is not
	 * paid off and has no settled type-"02" bill for that term. The bill carries the term's
	 * deferred fee, fee interest and consult fee, and these are zeroed for the ledger when the
	 * loan has been overdue past its bank code's threshold. The run commits every 500 rows.
	 */
	public void BatchPayAvgLF(String sTransNo, String sAccDateYear, Connection conn) throws Exception {
		
		String sAccDate = sAccDateYear;
		sAccDateYear = DateTools.getStringDate(sAccDateYear);
		String temSerialNo = "";
		String sSerialNo = "";
		String PayDate2 = "";
		int n = 0;
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		LoanBackStatus mLoanStatus = new LoanBackStatus();
		LoanBalance mLoanBalance = new LoanBalance();
			
		
		mBackBill.OpenInsertBackBill(conn);
		mLoanStatus.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);	
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement psPayDate = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		HashMap inputMap = new HashMap();
		
		// PayDate2 is the day after the accounting date; schedule rows and the overdue lookup are
		// measured against it.
		PayDate2 = DateTools.getRelativeDate(sAccDate, "D" , 1);
			
		// The earliest unpaid due date on or before PayDate2, per loan, with the date concatenated
		// into the SQL.
		psPayDate = conn.prepareStatement("select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+PayDate2+"' ");
		
		ps = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,"
				+ "ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb "
				+ " where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' "
				+ " AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		ps.setString(1, PayDate2);
		rs = ps.executeQuery();
		
		GetLedgerDetailList getLedger = new GetLedgerDetailList();
		try{
		while(rs.next()){
			
			n++;
			
			String PayDate3 = "";
			psPayDate.setString(1, rs.getString("putoutno"));
			rs1 = psPayDate.executeQuery();
			if(rs1.next()){
				PayDate3 = DataConvert.toString(rs1.getString("PayDate"));
			}
			rs1.close();
			if(PayDate3 == "") PayDate3 = PayDate2;
			
			
			// days counts from that earliest unpaid due date to PayDate2.
			int days = DateTools.getDays(PayDate3, PayDate2);
			mLoanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
		
			String sPutOutNo = rs.getString("putoutno");
			rs.getString("bankcodeno");
			rs.getString("businesstype");
			rs.getString("orgid");
			int sTerm = rs.getInt("sterm");
			int aheadNum = rs.getInt("aheadnum");
			rs.getDouble("cashflow");
			double feeDefrValue = rs.getDouble("feedeferredvalue");
			double feeInteValue = rs.getDouble("feeinte");
			double feeValue = rs.getDouble("confee");
			double payInte = rs.getDouble("payinte");
			double PayOverdueCorp = rs.getDouble("payoverduecorp");
		
			inputMap = new HashMap();
			inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
			
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillType", "02"); 
			inputMap = this.SetInputPara(inputMap, "AccDate", sAccDate);
			inputMap = this.SetInputPara(inputMap, "DeductType", "B");
			
			inputMap = this.SetInputPara(inputMap, "PutOutNo", sPutOutNo);
			inputMap = this.SetInputPara(inputMap, "STerm", sTerm);
			inputMap = this.SetInputPara(inputMap, "AheadNum", aheadNum);
			inputMap = this.SetInputPara(inputMap, "PayDate", PayDate2);
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
			inputMap = this.SetInputPara(inputMap, "SendDate", StringFunction.getTodayNow());

			inputMap = this.SetInputPara(inputMap, "MonyInte", NumberTools.round(feeDefrValue,2));
			
			inputMap = this.SetInputPara(inputMap, "PayMonyInte", NumberTools.round(feeInteValue, 2));
			inputMap = this.SetInputPara(inputMap, "ConFeeInte", NumberTools.round(feeValue, 2));
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());

			// PayCorpInte is overdue principal plus interest due for TransModle 2, 3 and 4, and 0
			// for every other mode.
			if(!"2".equals(mLoanBalance.getTransModle()) && !"3".equals(mLoanBalance.getTransModle()) && !"4".equals(mLoanBalance.getTransModle())){
				inputMap = this.SetInputPara(inputMap, "PayCorpInte", 0); 
			}else{
				inputMap = this.SetInputPara(inputMap, "PayCorpInte", PayOverdueCorp+payInte); 
			}
		
			
			// BillNo is the transaction number, the date string and the loan number, and SerialNo
			// prefixes the transaction number once more. Example: transaction T, date D, loan L →
			// BillNo TDL, SerialNo TTDL.
			temSerialNo = sTransNo +sAccDateYear+mLoanBalance.getPutOutNo();
			sSerialNo = sTransNo + temSerialNo;
			
			inputMap = this.SetInputPara(inputMap, "BillNo", temSerialNo);
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			
			CalcLoanPay mCalcLoanPay = new CalcLoanPay(); 
			// CalcBackBill runs before the overdue check below, so the bill keeps the three fee
			// amounts even when the ledger entries are posted with them zeroed.
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);
			
			// Past the bank code's threshold, the three fee amounts are set to 0 in the map that
			// LedgerDeal reads.
			if(days>getLedger.getNotCalInte(mLoanBalance.getBankCodeNo(), conn)){
				inputMap = this.SetInputPara(inputMap, "MonyInte", 0);
				inputMap = this.SetInputPara(inputMap, "PayMonyInte", 0);
				inputMap = this.SetInputPara(inputMap, "ConFeeInte", 0);
			}
		
			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
			
			mBackBill.InsertBackBill();
		
			// n counts every row read, so the batches run and are committed after each 500 rows,
			// and the count is printed.
			if(n % 500 == 0){
				mBackBill.executeBatch();
				mLedgerDetail.executeBatch();
				mLedgerGeneral.executeBatch();
				conn.commit();
				System.out.println("已处理"+n+"笔");
			}
				
		}

		mBackBill.executeBatch();
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
			mBackBill.close();
			mLoanStatus.close();
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			
			if(rs != null) rs.close();
			if(rs1 != null) rs1.close();
			if(ps != null) ps.close();
			if(psPayDate != null) psPayDate.close();
	}
	
	/**
	 * Settles one unsettled bill whose loan belongs to the given bank code. It uses check,
	 * CalcLoanBalance and LedgerDeal, then HandLedgerGeneral and, for transaction 2401,
	 * CalcLoanPay2.
	 */
	public void BatchPayAcc2(String sBankCodeNo, String sTransNo, String sBillNos, String ReturnChannel, 
					Connection conn) throws Exception {
		
		String sSerialNo = "";
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
			
		mBackBill.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap inputMap = new HashMap();
		
		
		// The join with Loan_Balance limits the lookup to bills of loans with the given bank code,
		// so a bill of another bank code finds nothing and is skipped.
		ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency," +
				"bb.PayCurrentCorp,bb.PayInte," +
				"bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte," +
				"bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte," +
				"bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine," +
				"bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1," +
				"bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney " +
				"FROM Back_Bill bb,Loan_Balance lb " + 
				"WHERE bb.putoutno=lb.putoutno " +
				"and lb.bankcodeno=? " + 
				"and bb.BillNo=? " + 
				"AND bb.BillStatus='0'");
		ps.setString(1, sBankCodeNo);
		ps.setString(2, sBillNos);
		rs = ps.executeQuery();
		
		if(rs.next()){	

			
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm")
					,rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp")
					,rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte")
					,rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine")
					,rs.getDouble("ActualOutInteFine"),conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			
			
			sSerialNo = sTransNo + sBillNos;
			inputMap = this.SetInputPara(inputMap, "TransNo", sTransNo); 
			inputMap = this.SetInputPara(inputMap, "BillNo", sBillNos); 
			inputMap = this.SetInputPara(inputMap,"SerialNo", sSerialNo);
			inputMap = this.SetInputPara(inputMap, "AccDate", rs.getString("AccDate"));
			inputMap = this.SetInputPara(inputMap, "DeductType", "S");
			inputMap = this.SetInputPara(inputMap, "PutOutNo", rs.getString("PutOutNo"));
			inputMap = this.SetInputPara(inputMap, "STerm", rs.getInt("STerm"));
			inputMap = this.SetInputPara(inputMap, "AheadNum", rs.getInt("AheadNum"));
			inputMap = this.SetInputPara(inputMap, "BillType", rs.getString("BillType"));
			inputMap = this.SetInputPara(inputMap, "PayDate", rs.getString("PayDate"));
			
			mLoanBalance.SetLoanBalance(this.getStringInputPara(inputMap,"PutOutNo"),conn);
			
			inputMap = this.SetInputPara(inputMap, "Currency", mLoanBalance.getCurrency());
			inputMap = this.SetInputPara(inputMap, "OrgID", mLoanBalance.getOrgID());
			inputMap = this.SetInputPara(inputMap, "LoanTerm", mLoanBalance.getLoanTerm());
			inputMap = this.SetInputPara(inputMap, "BusinessType", mLoanBalance.getBusinessType());
			inputMap = this.SetInputPara(inputMap, "GracePeriod", mLoanBalance.getGracePeriod());
		
			inputMap = this.SetInputPara(inputMap, "PayInte", rs.getDouble("PayInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInte", rs.getDouble("ActualInte"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inputMap = this.SetInputPara(inputMap, "PayOutInte", rs.getDouble("PayOutInte"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
			inputMap = this.SetInputPara(inputMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputMap = this.SetInputPara(inputMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inputMap = this.SetInputPara(inputMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			inputMap = this.SetInputPara(inputMap, "PayAmount1", rs.getDouble("PayAmount1"));
			inputMap = this.SetInputPara(inputMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both take the loan balance's PayMoney instead of the
			// bill's columns.
			inputMap = this.SetInputPara(inputMap, "PayMoney", mLoanBalance.getPayMoney());
			inputMap = this.SetInputPara(inputMap, "ActualPayMoney", mLoanBalance.getPayMoney());
			
			inputMap = this.SetInputPara(inputMap, "TopBusinessType", mLoanBalance.getTopBusinessType());
			inputMap = this.SetInputPara(inputMap, "BankCodeNo", mLoanBalance.getBankCodeNo());
			inputMap = this.SetInputPara(inputMap, "CustomerType", mLoanBalance.getCustomerType());
			
			CalcLoanPay mCalcLoanPay = new CalcLoanPay();
			mCalcLoanPay.CalcBackBill(inputMap, mBackBill);
			mCalcLoanPay.CalcLoanBackStatus(inputMap, status);	
			mCalcLoanPay.CalcLoanBalance(inputMap,mLoanBalance);
			
			status.UpdateSql();
			mBackBill.UpdateBackBill();
			mLoanBalance.UpdateLoanBalance();
			LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));

			mBackBill.executeBatch();
			status.executeBatch();
			mLoanBalance.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			
			
			UpdateLedgerGeneral mUpdate = new UpdateLedgerGeneral();
			mUpdate.HandLedgerGeneral(this.getStringInputPara(inputMap,"PutOutNo"), conn);
			
			
			// For transaction 2401, CalcLoanPay2.LoanBackStatus runs after the batches and
			// HandLedgerGeneral.
			if(sTransNo.equals("2401")){
				CalcLoanPay2 mCalcLoanPay2 = new CalcLoanPay2();
				mCalcLoanPay2.LoanBackStatus(inputMap, conn);
			}
			
		}
	
		mBackBill.close();
		status.close();
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		
	}
	
	/**
	 * Applies amounts from GJJ_CTOB rows entered on the accounting date to the loans they match.
	 * The available amount (PayAmt less useAmt) is spread over each unpaid schedule row due by the
	 * loan's calcdayintedate, in term order, with one type-"22" bill per row. The amount consumed
	 * is added to useAmt, and the run commits every 500 source rows.
	 */
	public void BatchRushPayAcc(String sTransNo, String sAccDate, Connection conn) throws Exception {
		
		String sBillNo = DateTools.getStringDate(sAccDate);
		int n = NumberTools.getMaxNo("Back_Bill", "BillNo", sBillNo, 8 , conn);
		String temSerialNo = "";
		String sSerialNo = "";
		String sSerialNo1 = "";
		
		ArrayList arraylist = new ArrayList();
		int index = 0;
		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		BackBill SBB = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance mLoanBalance = new LoanBalance();
			
		
		mBackBill.OpenInsertBackBill(conn);
		SBB.OpenUpdateBackBill(conn);
		status.OpenUpdateSql(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);	
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement psLoanBalance = null;
		ResultSet rsLoanBalance = null;
		PreparedStatement psRL = null;
		ResultSet rsRL = null;
		PreparedStatement pssubPrinciple = null;
		ResultSet rssubPrinciple = null;
			
		psLoanBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		
		// Batched update that adds the amount consumed for a GJJ_CTOB row to its useAmt, with nvl
		// treating an empty useAmt as 0.
		PreparedStatement uploadAvailableLimit = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");

		pssubPrinciple = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,"
				+ "ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,"
				+ "ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,"
				+ "lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
				+ " from LOANBACK_STATUS ls,LOAN_BALANCE lb "
				+ " where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
				+ " and ls.PayDate <= lb.CalcDayInteDate "
				+ " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");

		// The two halves match loan numbers through the database functions getLoanNo and
		// getGjjLoanNo with the arguments '1' and '2'. union all keeps both, so one GJJ_CTOB row
		// can feed more than one loan.
		psRL = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+ " and GC.InputDate = ? " 
				+ " and GC.LoanType in('01','03') "
				+ " union all "
				+ " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+ " and GC.InputDate = ? "
				+ " and GC.LoanType in('01','03')");
		
		psRL.setString(1, sAccDate);
		psRL.setString(2, sAccDate);
		rsRL = psRL.executeQuery();
		
		try{
		while(rsRL.next()){
			
			String sPutOutNo = rsRL.getString("PutOutNo");
			if(sSerialNo1.equals("") || !sSerialNo1.equals(sPutOutNo)){
										
					psLoanBalance.setString(1, sPutOutNo);
					rsLoanBalance = psLoanBalance.executeQuery();			
					
					if(rsLoanBalance.next())
						mLoanBalance.SetLoanBalance(rsLoanBalance);
					
					rsLoanBalance.close();
					
					sSerialNo1 = sPutOutNo;
			}
			
			// Available amount of the source row; a zero or negative amount is skipped without a
			// bill or useAmt update.
			double ActualCurrentCorpUse1 = rsRL.getDouble("PayAmt");
			
			if(ActualCurrentCorpUse1 <= 0){
				continue;
			}
			
			pssubPrinciple.setString(1, sPutOutNo);
			rssubPrinciple = pssubPrinciple.executeQuery();
			
			// Schedule rows are consumed in term order until the amount runs out or the rows end.
			while(rssubPrinciple.next() && ActualCurrentCorpUse1 != 0){
				
				double ActualCurrentCorpUse = rssubPrinciple.getDouble("PayCurrentCorp") - rssubPrinciple.getDouble("ActualCurrentCorp");
				double ActualDefaultCorpUse = rssubPrinciple.getDouble("PayDefaultCorp") - rssubPrinciple.getDouble("ActualDefaultCorp");
				double ActualOverdueCorpUse = rssubPrinciple.getDouble("PayOverdueCorp") - rssubPrinciple.getDouble("ActualOverdueCorp");
				double ActualInteUse = rssubPrinciple.getDouble("PayInte") - rssubPrinciple.getDouble("ActualInte");
				double ActualInnerInteUse = rssubPrinciple.getDouble("PayInnerInte") - rssubPrinciple.getDouble("ActualInnerInte");
				double ActualOutInteUse = rssubPrinciple.getDouble("PayOutInte") - rssubPrinciple.getDouble("ActualOutInte");
				double ActualInnerInteFineUse = rssubPrinciple.getDouble("PayInnerInteFine") - rssubPrinciple.getDouble("ActualInnerInteFine");
				double ActualOutInteFineUse = rssubPrinciple.getDouble("PayOutInteFine") - rssubPrinciple.getDouble("ActualOutInteFine");
				
				// the amount covers out-fine, inner-fine, out-interest, inner-interest, interest,
				// overdue, default and current principal in turn; each Use keeps the part actually paid
				double leftAmt = 0;
				// The amount covers each component in turn, and a Use variable is lowered to what
				// was actually taken when the remainder runs short. Example: 100 against outer
				// fine 10, interest 30, overdue principal 50 and current principal 40 → 10, 30,
				// 50, and current principal 10, leaving 0.
				if(ActualCurrentCorpUse1 > ActualOutInteFineUse){
					leftAmt = ActualCurrentCorpUse1 - ActualOutInteFineUse;
				}else{
					ActualOutInteFineUse = ActualCurrentCorpUse1;
					leftAmt = 0.0;
				}
				if(leftAmt > ActualInnerInteFineUse){
					leftAmt = leftAmt - ActualInnerInteFineUse;
				}else{
					ActualInnerInteFineUse = leftAmt;
					leftAmt = 0.0;
				}
				if(leftAmt > ActualOutInteUse){
					leftAmt = leftAmt - ActualOutInteUse;
				}else{
					ActualOutInteUse = leftAmt;
					leftAmt = 0.0;
				}
				if(leftAmt > ActualInnerInteUse){
					leftAmt = leftAmt - ActualInnerInteUse;
				}else{
					ActualInnerInteUse = leftAmt;
					leftAmt = 0.0;
				}
				if(leftAmt > ActualInteUse){
					leftAmt = leftAmt - ActualInteUse;
				}else{
					ActualInteUse = leftAmt;
					leftAmt = 0.0;
				}
				if(leftAmt > ActualOverdueCorpUse){
					leftAmt = leftAmt - ActualOverdueCorpUse;
				}else{
					ActualOverdueCorpUse = leftAmt;
					leftAmt = 0.0;
				}
				if(leftAmt > ActualDefaultCorpUse){
					leftAmt = leftAmt - ActualDefaultCorpUse;
				}else{
					ActualDefaultCorpUse = leftAmt;
					leftAmt = 0.0;
				}
				// Whatever exceeds the current principal becomes the new available amount for the
				// next schedule row; otherwise the amount is used up and the loop ends.
				if(leftAmt > ActualCurrentCorpUse){
					ActualCurrentCorpUse1 = leftAmt - ActualCurrentCorpUse;
				}else{
					ActualCurrentCorpUse = leftAmt;
					ActualCurrentCorpUse1 = 0.0;
				}
				
				HashMap inputMap1 = new HashMap();
				n++;
				temSerialNo = sBillNo + NumberTools.lPad(n, 8, '0');
				sSerialNo = sTransNo + temSerialNo;
				
				inputMap1 = this.SetInputPara(inputMap1, "LoanTerm", mLoanBalance.getLoanTerm());
				inputMap1 = this.SetInputPara(inputMap1, "BusinessType", mLoanBalance.getBusinessType());
				inputMap1 = this.SetInputPara(inputMap1, "PayCurrentCorp", rssubPrinciple.getDouble("PayCurrentCorp"), false);
				inputMap1 = this.SetInputPara(inputMap1, "PayInte", rssubPrinciple.getDouble("PayInte"));
				inputMap1 = this.SetInputPara(inputMap1, "ActualCurrentCorp", NumberTools.round(ActualCurrentCorpUse, 2), false);
				inputMap1 = this.SetInputPara(inputMap1, "ActualInte", NumberTools.round(ActualInteUse, 2));
				inputMap1 = this.SetInputPara(inputMap1, "PayDefaultCorp", rssubPrinciple.getDouble("PayDefaultCorp"), false);
				inputMap1 = this.SetInputPara(inputMap1, "PayInnerInte", rssubPrinciple.getDouble("PayInnerInte"), false);
				inputMap1 = this.SetInputPara(inputMap1, "ActualDefaultCorp", NumberTools.round(ActualDefaultCorpUse, 2), false);
				inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInte", NumberTools.round(ActualInnerInteUse, 2));
				inputMap1 = this.SetInputPara(inputMap1, "PayOverdueCorp", rssubPrinciple.getDouble("PayOverdueCorp"), false);
				inputMap1 = this.SetInputPara(inputMap1, "PayOutInte", rssubPrinciple.getDouble("PayOutInte"), false);
				inputMap1 = this.SetInputPara(inputMap1, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorpUse, 2));
				inputMap1 = this.SetInputPara(inputMap1, "ActualOutInte", NumberTools.round(ActualOutInteUse, 2));
				inputMap1 = this.SetInputPara(inputMap1, "PayInnerInteFine", rssubPrinciple.getDouble("PayInnerInteFine"), false);
				inputMap1 = this.SetInputPara(inputMap1, "PayOutInteFine", rssubPrinciple.getDouble("PayOutInteFine"), false);
				inputMap1 = this.SetInputPara(inputMap1, "ActualInnerInteFine", NumberTools.round(ActualInnerInteFineUse, 2));
				inputMap1 = this.SetInputPara(inputMap1, "ActualOutInteFine", NumberTools.round(ActualOutInteFineUse, 2));
				
				inputMap1 = this.SetInputPara(inputMap1, "OrgID", mLoanBalance.getOrgID(), false);
				inputMap1 = this.SetInputPara(inputMap1, "GracePeriod", mLoanBalance.getGracePeriod(), false);
				inputMap1 = this.SetInputPara(inputMap1, "TransNo", sTransNo, false);
				inputMap1 = this.SetInputPara(inputMap1, "BillNo", temSerialNo, false);
				inputMap1 = this.SetInputPara(inputMap1, "SerialNo", sSerialNo, false);
				inputMap1 = this.SetInputPara(inputMap1, "BillType", "22", false);
				inputMap1 = this.SetInputPara(inputMap1, "AccountFlag", "0", false);
				inputMap1 = this.SetInputPara(inputMap1, "AccDate", sAccDate, false);
				inputMap1 = this.SetInputPara(inputMap1, "DeductType", "B", false);
				inputMap1 = this.SetInputPara(inputMap1, "ReturnChannel", "30", false);
				inputMap1 = this.SetInputPara(inputMap1, "PutOutNo", sPutOutNo, false);
				inputMap1 = this.SetInputPara(inputMap1, "STerm", rssubPrinciple.getInt("STerm"), false);
				inputMap1 = this.SetInputPara(inputMap1, "AheadNum", rssubPrinciple.getInt("AheadNum"), false);
				inputMap1 = this.SetInputPara(inputMap1, "PayDate", rssubPrinciple.getString("PayDate"), false);
				inputMap1 = this.SetInputPara(inputMap1, "Currency", mLoanBalance.getCurrency(), false);
				inputMap1 = this.SetInputPara(inputMap1, "DeductAccNo", rssubPrinciple.getString("DeductAccNo"), false);
				inputMap1 = this.SetInputPara(inputMap1, "DeductAccNo1", rssubPrinciple.getString("DeductAccNo1"), false);
				inputMap1 = this.SetInputPara(inputMap1, "DeductAccNo2", rssubPrinciple.getString("DeductAccNo2"), false);
				inputMap1 = this.SetInputPara(inputMap1, "LoanBalance", mLoanBalance.getNormalBalance() + mLoanBalance.getOverDueBalance(), false);
				inputMap1 = this.SetInputPara(inputMap1, "OverDueInte", rssubPrinciple.getDouble("OverDueInte"), false);
				inputMap1 = this.SetInputPara(inputMap1, "BusinessSubType", mLoanBalance.getBusinessSubType());
				inputMap1 = this.SetInputPara(inputMap1, "CustomerType", mLoanBalance.getCustomerType());
				
				// A flag that is null, empty or equal to the excluded value sets BankFlag "0".
				// Among other flags only one value sets "1", and the rest leave BankFlag unset.
				if(!"".equals(mLoanBalance.getBankFlag()) && mLoanBalance.getBankFlag() != null && !"PAB".equals(mLoanBalance.getBankFlag())){
					if(mLoanBalance.getBankFlag().equals("SDB")){
						inputMap1 = this.SetInputPara(inputMap1, "BankFlag", "1");
					}
				}else{
					inputMap1 = this.SetInputPara(inputMap1, "BankFlag", "0");
				}
				
				CalcLoanPay mCalcLoanPay = new CalcLoanPay();
				mCalcLoanPay.CalcBackBill(inputMap1, mBackBill);
				mCalcLoanPay.CalcLoanBackStatus(inputMap1, status);
				mCalcLoanPay.CalcLoanBalance(inputMap1,mLoanBalance);
				
				// After the calculators have used the full split, the ledger map carries overdue
				// principal with the same amount negated as interest, and every other actual
				// component zeroed.
				HashMap inputMap2 = this.SetInputPara(inputMap1, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorpUse, 2));
				inputMap2 = this.SetInputPara(inputMap2, "ActualInte", NumberTools.round(0.00-ActualOverdueCorpUse, 2));
				inputMap2 = this.SetInputPara(inputMap2, "ActualInnerInteFine", 0.00);
				inputMap2 = this.SetInputPara(inputMap2, "ActualOutInteFine", 0.00);
				inputMap2 = this.SetInputPara(inputMap2, "ActualOutInte", 0.00);
				inputMap2 = this.SetInputPara(inputMap2, "ActualInnerInte", 0.00);
				
				LedgerDeal(mLedgerDetail, mLedgerGeneral, inputMap2, this.register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));				
				mBackBill.InsertBackBill();
				status.UpdateSql();
				arraylist.add(temSerialNo);
			}
			rssubPrinciple.close();
			// The loan balance update is queued once per source row, after all its schedule rows
			// are processed.
			mLoanBalance.UpdateLoanBalance();
			
			// useAmt grows by the source amount minus what is left, which is the part applied to
			// the schedule.
			uploadAvailableLimit.setDouble(1, rsRL.getDouble("PayAmt") - ActualCurrentCorpUse1);
			uploadAvailableLimit.setString(2, rsRL.getString("LoanNo"));
			uploadAvailableLimit.addBatch();
			
			// index counts source rows. Each 500 of them, all batches including the useAmt updates
			// run, inte fines are updated for the collected bills, and the work is committed.
			if(++index >= 500){
				index = 0;
				mBackBill.executeBatch();
				status.executeBatch();
				mLoanBalance.executeBatch();

				mLedgerDetail.executeBatch();
				mLedgerGeneral.executeBatch();
				uploadAvailableLimit.executeBatch();
				SBB.batchUpdateInteFine(arraylist, conn);
				conn.commit();
				arraylist.clear();
			}
		}			
				
		mBackBill.executeBatch();
		status.executeBatch();
		mLoanBalance.executeBatch();
		
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		uploadAvailableLimit.executeBatch();
		SBB.batchUpdateInteFine(arraylist, conn);
		
		arraylist.clear();	
				
		conn.commit();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
			mBackBill.close();
			SBB.close();
			status.close();
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			
			if(rsRL != null) rsRL.close();
			if(rsLoanBalance != null) rsLoanBalance.close();
			if(psRL != null) psRL.close();
			if(psLoanBalance != null) psLoanBalance.close();
			if(pssubPrinciple != null) pssubPrinciple.close();
			if(uploadAvailableLimit != null) uploadAvailableLimit.close();
	}
	
	
}
