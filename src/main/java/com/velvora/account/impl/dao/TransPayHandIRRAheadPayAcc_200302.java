/*
 * Posts loan repayment bills to the bill table, the repayment schedule (LoanBack_Status), the loan
 * balance and the ledger. It covers single bills, advance repayments, payoffs, fee settlements and
 * batch runs. Each handler reads its source rows, loads a LoanBalance, and collects the values for
 * one bill in an inputPara map through SetInputPara. A calculator (CalcLoanPay or CalcAheadPay)
 * turns that map into BackBill, LoanBackStatus or LoanBalance values, and LedgerDeal queues ledger
 * detail and general entries from the same map plus the registered lb and bb. Handlers open their
 * statement holders first, queue work, run executeBatch and close the holders, and most
 * single-bill handlers end by calling HandLedgerGeneral for the loan. The batch loops commit every
 * 500 units and roll back and rethrow on error, while the single-bill handlers never commit and
 * leave that to the caller.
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
 * Transaction provider for loan repayment bills. Each handler reads a Back_Bill or schedule row
 * and builds an inputPara map from it. A calculator (CalcLoanPay or CalcAheadPay) fills the
 * BackBill, LoanBackStatus and LoanBalance objects from that map. LedgerDeal then posts the ledger
 * entries, and the queued batches are executed.
 */
public class TransPayHandIRRAheadPayAcc_200302 extends TransProvider implements TransactionImpl{
	
	/**
	 * Every call is routed to HandIRRAheadPayAcc whatever TransSubCode and runtimeObject hold; the
	 * handler takes its dates from the bill rather than from AccDate.
	 */
	public void execute(String TransNo,String BillNo,String TransSubCode,String AccDate,ASValuePool runtimeObject,Connection connection) throws Exception{
		 
		// HandIRRAheadPayAcc neither commits nor catches, so any exception reaches this method's
		// caller with the connection's uncommitted work still pending; deciding between commit and
		// rollback is the caller's job.
		HandIRRAheadPayAcc(TransNo,BillNo,AccDate,connection);
	} 
	
	/**
	 * Returns true when no open schedule row of this term and ahead number can absorb every actual
	 * amount; callers throw on true. False means a row was found. A row qualifies only if
	 * PayOffFlag is '0' and each outstanding part (Pay minus Actual) is at least the amount
	 * offered.
	 */
	public boolean check(String PutOutNo,int STerm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
			 double ActualInnerInteFine,double ActualOutInteFine,Connection connection) throws Exception{
    	// Starts from "no row", the answer that makes callers throw. Only a row returned by the
    	// query below changes it, so a loan, term or ahead number with no schedule row keeps the
    	// method on the rejecting side.
    	boolean flag = true;
    	// Regular terms (AheadNum 0) must be due on or before the loan's calcdayintedate. Advance
    	// terms (AheadNum 1 or more) need an AccDate not after the system business date. An amount
    	// larger than what is outstanding, or a term already paid off, finds no row.
    	String sm_sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+ActualOverdueCorp+
				" and PayInte-ActualInte>="+ActualInte+" and PayInnerInte-ActualInnerInte>="+ActualInnerInte+" and PayOutInte-ActualOutInte>="+ActualOutInte+
				" and PayInnerInteFine-ActualInnerInteFine>="+ActualInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+ActualOutInteFine+" and PayOffFlag='0'"+
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or "+
				" (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(connection) + "'))";
		
		// The predicate is built as SQL text above, so a plain Statement runs it. The double
		// amounts enter the text through Java's default double-to-string form, so an amount of 60
		// appears as 60.0 in the SQL.
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery(sm_sql);
		
		// Only existence is tested: no column of the row is read, and several matching rows give
		// the same answer as one.
		if (rs.next()){
			flag = false;
		}
		rs.close();
		stmt.close();
		// Example: PayInte 150 with ActualInte 100 leaves 50 open. An offered ActualInte of 60
		// fails the >= test, no row qualifies and true is returned; an offered 50 passes and
		// returns false, provided the other five parts also fit and the due-date condition holds.
		return flag;
	}
	
	/**
	 * Returns "0" when the amounts, fee PayAmount1 included, exactly clear what is left on the
	 * term, and "1" otherwise. Each remainder is compared with =0 in SQL, so the amounts must
	 * match the stored remainders exactly: 99.99 against 100.00 still returns "1".
	 */
	public String checkFinsh(String PutOutNo,int STerm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
			 double ActualInnerInteFine,double ActualOutInteFine,double PayAmount1,Connection connection) throws Exception{
    	// "1" is kept unless the exact-remainder query below finds the row, so a term with no
    	// schedule row also reads as not finished.
    	String flag = "1";
		// Unlike check, this query has no PayOffFlag or due-date condition, and it adds a seventh
		// pair, payamount1 minus ActualPayAmount1, for the fee. The amounts are concatenated into
		// the text in Java's double form.
		String sm_sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+ActualOverdueCorp+"=0"+
				" and PayInte-ActualInte-"+ActualInte+"=0 and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0 and PayOutInte-ActualOutInte-"+ActualOutInte+"=0"+
				" and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerInteFine+"=0 and PayOutInteFine-ActualOutInteFine-"+ActualOutInteFine+"=0 " +
				"and payamount1-ActualPayAmount1- "+ PayAmount1 +"=0"; 
		
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery(sm_sql);
		// Example: PayInte 200 with ActualInte 150 and an offered 50 gives 200-150-50 = 0 and
		// passes that pair; the row is found only if all seven pairs reach exactly 0 at once.
		if (rs.next()){
			flag = "0";
		}
		rs.close();
		stmt.close();
		return flag;
	}
	
		/**
		 * Returns "0" when some bill of this loan, term and ahead number already has a ledger
		 * posting with a transid starting 7003 that credited one of the two listed subjects;
		 * otherwise "1". HandirrPayAcc posts fee interest amounts only on "1".
		 */
		public String checkAGVFee(String PutOutNo,int STerm,int AheadNum,Connection connection) throws Exception{
			// "1" means no earlier qualifying posting was found and stays unless the query returns
			// a row.
			String flag ="1";
			// The inner query gathers bill numbers from ledger_detail postings of this loan. The
			// outer query keeps only bills of this term and ahead number, so a qualifying posting
			// made for another term of the same loan does not count here.
			String sm_sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and " +
		                    "putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'   and sterm="+STerm+" and aheadnum= "+ AheadNum+"";
		    Statement stmt = connection.createStatement();
			ResultSet rs  = stmt.executeQuery(sm_sql);
			// Example: a credit of 12.50 to either listed subject under a 7003 transid, on a bill
			// of term 3 with ahead number 0, makes a later call for term 3, ahead 0 return "0"; a
			// call for term 4 still returns "1".
			if (rs.next()){
				flag="0";
			}
			rs.close();
			stmt.close();
			return flag;
		}
		
	/**
	 * Returns true when the loan has no ledger_general row for SubjectNo whose debit plus credit
	 * balance covers PayAmount; callers then throw. This stops a fee bill from clearing more than
	 * the subject still holds, for example when the same bill is posted a second time.
	 */
	public boolean checkBalance(String PutOutNo,String SubjectNo,double PayAmount,Connection connection) throws Exception{
    	// Starts as not covered; only a qualifying ledger_general row turns it to false.
    	boolean flag = true;
		// Debit and credit balances are added, so the comparison uses one sum whichever side the
		// subject's balance sits on. Example: a credit balance of 80 with a debit balance of 0
		// covers a PayAmount of 80 but not 80.01.
		String sm_sql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'"+" and (debitbalance+creditbalance)>="+PayAmount+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		
		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery(sm_sql);
		
		if (rs.next()){
			flag = false;
		}
		rs.close();
		stmt.close();
		return flag;
	}
	
	/**
	 * Posts a type "03" bill for an open Back_Bill (BillStatus '0'). It splits the paid fee into
	 * fee interest and fee principal, updates the schedule and loan balance, and writes ledger
	 * entries. A new bill is inserted under TransNo+BillNo; the source bill is not updated here.
	 * If BillNo matches no open bill, nothing is written and only the handles are closed.
	 */
	public  void HandirrPayAcc(String TransNo,String BillNo,String AccDate,Connection connection) throws Exception{
		String InteSubjectNo = "";
		double holdfeeinte = 0;
		double holdfeecorp = 0;
		// The holders are created and opened before the bill is read, and the close calls at the
		// end run whether or not an open bill was found.
		LedgerDetail Detail = new LedgerDetail();
    	LedgerGeneral Gen = new LedgerGeneral();
    	LoanBalance lb = new LoanBalance();
    	BackBill bb = new BackBill();
    	LoanBackStatus lbs = new LoanBackStatus();
    	// bb gets the insert statement, not the update one: this handler adds a new bill and
    	// leaves the source row and its status as they were.
    	bb.OpenInsertBackBill(connection);
    	lbs.OpenUpdateSql(connection);
    	lbs.OpenInsertLoanBackStatus(connection);
    	lb.OpenUpdateLoanBalance(connection);
    	Detail.OpenInsertLedgerDetail(connection);
    	Gen.OpenUpAndInLedgerGeneral(connection);

    	HashMap inputPara = new HashMap();
    	// Only bills still open (BillStatus '0') are read, so a BillNo that is already settled
    	// matches nothing and the method writes nothing for it.
    	PreparedStatement stmt = connection.prepareStatement("Select " +
    			"PutOutNo,STerm,AheadNum,BillType,PayDate,Currency," +
    			"PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
    			"PayOverdueCorp," +
    			"PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
    			"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
    			"AccDate,SendDate,PayMoney,ActualPayMoney, " +
    			"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus," +
    			"batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		stmt.setString(1,BillNo);
		ResultSet rs = stmt.executeQuery();
		if (rs.next()){
			// Keys are the names later read back with getDoubleInputPara and getStringInputPara
			// and handed to the calculators and LedgerDeal; a key spelled differently becomes a
			// separate map entry.
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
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
			inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
			// The dc* columns are copied as read; for the three bank codes checked further down,
			// their actual values make up PayCashFlow instead of the regular actual columns.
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
			
			// batchserialno is copied onto bb after CalcBackBill. The channel column is stored
			// under the key TranSchannel, the spelling the other handlers also use.
			inputPara = SetInputPara(inputPara,"batchserialno",rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			
			// Must run before any lb getter is used: bank code, currency, org, loan term and
			// business type in the map all come from the loaded loan balance, and the bank-code
			// branches below depend on it.
			lb.SetLoanBalance(rs.getString("PutOutNo"),connection);
			
			// Outstanding fee interest and fee principal of the same term and ahead number. Both
			// stay 0 when the schedule row is missing; in the partial case below, the whole paid
			// fee then counts as fee principal.
			PreparedStatement ith = connection.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow "
		    		+"from loanback_status where sterm=? "
		    		+" and putoutno=? "
					+" and  aheadnum=?");
			
			// Term and ahead number come from the source bill, so the fee split below uses exactly
			// that schedule row of the loan.
			ith.setInt(1, rs.getInt("STerm"));
			ith.setString(2, rs.getString("PutOutNo"));
			ith.setInt(3, rs.getInt("AheadNum"));
			ResultSet rsh = ith.executeQuery();
			if (rsh.next()){
				holdfeeinte = rsh.getDouble("feeinte");
				holdfeecorp = rsh.getDouble("feecorp");
				rsh.getDouble("cashflow");
			}
			rsh.close();
			ith.close();
			// The else branch covers a fully paid fee: it takes the term's whole outstanding fee
			// interest and principal as paid instead of splitting the paid amount.
			if (rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				// partial fee payment: fee interest first, the rest goes to fee principal
				double feecorp = rs.getDouble("ActualpayAmount1")-holdfeeinte;
				// Example: 100 paid with 30 fee interest open gives PayFeeInte 30 and PayFeeCorp
				// 70. With 20 paid, feecorp is -10, so all 20 goes to fee interest and fee
				// principal is 0.
				if (feecorp>0){
					// Example: with no fee interest open, 100 paid gives PayFeeInte 0 and
					// PayFeeCorp 100.00; the whole amount becomes fee principal.
					if (holdfeeinte>0){
						// Pay* values are rounded to 2 places while their Actual* twins keep the
						// unrounded figure; both go to the calculators.
						inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(holdfeeinte,2));						
						inputPara = SetInputPara(inputPara,"ActualPayfeeInte",holdfeeinte); 
						inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(feecorp,2));
						inputPara = SetInputPara(inputPara,"ActualFeeCorp",feecorp);  						
					}else{
						inputPara = SetInputPara(inputPara,"PayFeeInte",0);
						inputPara = SetInputPara(inputPara,"ActualPayfeeInte",0);						
						inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(feecorp,2));
						inputPara = SetInputPara(inputPara,"ActualFeeCorp",feecorp);
					}					
				}else{
					// In this branch the paid amount does not exceed the open fee interest, so all
					// of it goes to fee interest. Unlike the other branches, PayFeeInte is not
					// rounded here.
					inputPara = SetInputPara(inputPara,"PayFeeInte",rs.getDouble("ActualpayAmount1"));						
					inputPara = SetInputPara(inputPara,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara = SetInputPara(inputPara,"ActualFeeCorp",0);
				}	
				// For these three bank codes the cash flow is the sum of the dc* actual columns.
				// For every other loan it is the sum of the regular actual principal and interest
				// columns. The full-payment branch repeats this rule and must be kept in step.
				if (("RL20160427000001".equals(lb.getBankCodeNo())||"RL20160801000001".equals(lb.getBankCodeNo())||"RL20160509000001".equals(lb.getBankCodeNo()))){
					inputPara = SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+
							rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}
				else{
					inputPara = SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+
							rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));				
				}

			}else{
				// Example: open fee interest 30.004 and fee principal 69.996 give PayFeeInte 30.00
				// and PayFeeCorp 70.00, while ActualPayfeeInte and ActualFeeCorp keep the
				// unrounded figures. The bill's own paid amount plays no part in this branch.
				inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(holdfeeinte,2));						
				inputPara = SetInputPara(inputPara,"ActualPayfeeInte",holdfeeinte);
				inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(holdfeecorp,2));
				inputPara = SetInputPara(inputPara,"ActualFeeCorp",holdfeecorp);
				if (("RL20160427000001".equals(lb.getBankCodeNo())||"RL20160801000001".equals(lb.getBankCodeNo())||"RL20160509000001".equals(lb.getBankCodeNo()))){
					inputPara = SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+
							rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}
				else{
					inputPara = SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+
							rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));				
				}
			}
			if (!("RL20160509000001".equals(lb.getBankCodeNo())||"RL20160801000001".equals(lb.getBankCodeNo()))){
				// Example: an actual inner fine of 3.20 and an actual out fine of 1.80 give
				// PayFineAmt 5.00.
				inputPara = SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				inputPara = SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			// Example: TransNo "X1" and BillNo "0007" give SerialNo "X10007"; the same string
			// becomes the map's BillNo below, so calling again with the same pair produces the
			// same key.
			String SerialNo = ""+TransNo+BillNo;
			
			// The management fee amounts mirror the fee split chosen above, so they must be set
			// after it.
			inputPara = SetInputPara(inputPara,"ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp"));							
			inputPara = SetInputPara(inputPara,"ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));

			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			// The map's BillNo is TransNo+BillNo, the same as SerialNo, so the inserted bill does
			// not reuse the source bill's key.
			inputPara = SetInputPara(inputPara,"BillNo",""+TransNo+BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			// AccDate in the map comes from the source bill. The method's AccDate parameter is
			// used only as the cut-off of the earliest-due-date lookup further down.
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			// DeductType "B" marks this inserted bill, while the handlers that settle the source
			// bill in place set "S".
			inputPara = SetInputPara(inputPara,"DeductType","B");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			// The new bill is always type "03", whatever type the source bill had.
			inputPara = SetInputPara(inputPara,"BillType","03");
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			// Currency is taken from the loan balance, even though the bill query also selects a
			// Currency column.
			inputPara = SetInputPara(inputPara,"Currency", lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID", lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm", lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType", lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			// Fee interest amounts default to 0. Only the AGVFlag "1" branch below replaces them,
			// and only for the listed bank codes.
			inputPara = SetInputPara(inputPara,"MonyInte",0);
			inputPara = SetInputPara(inputPara,"PayMonyInte",0);
			inputPara = SetInputPara(inputPara,"ConFeeInte",0);
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			// ActualPayAmount1 is passed as the fee amount, so the term counts as finished only
			// when this bill's actual amounts exactly clear all six amount remainders and the fee
			// remainder.
			String PayOffFlag =checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
						rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),connection);
			
			// Queried once for the bill; its answer decides below whether the three fee interest
			// keys keep their zero defaults.
			String AGVFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),connection);
			
			// Read by term only, without AheadNum; when the term has several rows, the first row
			// the database returns is used. If no row exists, the three amounts stay 0.
			PreparedStatement lh = connection.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			lh.setInt(1,rs.getInt("STerm"));
			lh.setString(2,rs.getString("PutOutNo"));
			ResultSet h = lh.executeQuery();
			double feedefer =0 ;
			double feeInte =0 ;
			double confee =0 ;
			
			if(h.next()){
				feedefer = h.getDouble("feedeferredvalue");
				feeInte = h.getDouble("feeinte");
				confee = h.getDouble("confee");
			} 
			h.close();
			lh.close();
			
			
			String minPayDate = "";
			// Earliest unpaid due date of the loan on or before the method's AccDate parameter;
			// the bill's own AccDate is not used for this cut-off.
			String minPayDateSql = "select min(ls.paydate) as PayDate "+
										"from loanback_status ls where ls.putoutno=? "+
										"and ls.payoffflag='0' "+
										"and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
			PreparedStatement sph = null;
			sph = connection.prepareStatement(minPayDateSql);
			sph.setString(1, rs.getString("PutOutNo"));
			ResultSet sr = sph.executeQuery();
			if(sr.next()){
				minPayDate = DataConvert.toString(sr.getString("PayDate"));
			}
			sr.close();
			sph.close();
			if(minPayDate == ""){
				minPayDate = AccDate;
			}
			// Fee interest values are posted only when checkAGVFee found no earlier 7003 credit
			// for this term, and only for the listed bank codes. Every group loads the same three
			// rounded values.
			if(("1").equals(AGVFlag))
			{
				// getBankCodeNo() is called on its result directly, so a loan whose bank code is
				// null throws NullPointerException here once AGVFlag is "1".
				if (lb.getBankCodeNo().equals("RL20160427000001")||lb.getBankCodeNo().equals("RL20160509000001")||lb.getBankCodeNo().equals("RL20160801000001")||lb.getBankCodeNo().equals("RL20160418000001")					
						||lb.getBankCodeNo().equals("RL20141128000002")||lb.getBankCodeNo().equals("RL20150105000002")||lb.getBankCodeNo().equals("RL20160413000004")
						||lb.getBankCodeNo().equals("RL20150331000005")||lb.getBankCodeNo().equals("RL20160602000001")||lb.getBankCodeNo().equals("RL20151021000002")
						||lb.getBankCodeNo().equals("RL20151127000001")){
					// Example: feedeferredvalue 45.678 gives MonyInte 45.68. The schedule values
					// are taken whole here, not prorated by days as in AutoPayOff.
					inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(feedefer,2));						
					inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeInte,2));
					inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confee,2));
				}else if(lb.getBankCodeNo().equals("RL20150629000003")||lb.getBankCodeNo().equals("RL20151110000001")||lb.getBankCodeNo().equals("RL20151214000001")){
					inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(feedefer,2));						
					inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeInte,2));
					inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confee,2));
				}
				else if(lb.getBankCodeNo().equals("RL20151210000001")){
					inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(feedefer,2));						
					inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeInte,2));
					inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confee,2));
				}
			}
				
			// CalcBackBill fills bb before CalcLoanIRRBackStatus fills lbs. The source bill's
			// batch serial number is set on bb between the two calls.
			CalcLoanPay CLP = new CalcLoanPay();
			CLP.CalcBackBill(inputPara, bb);
			bb.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
			CLP.CalcLoanIRRBackStatus(inputPara,lbs);		
			
			// These three calls only queue work; nothing reaches the tables until the executeBatch
			// calls after LedgerDeal.
			lbs.UpdateSql();
			bb.InsertBackBill();
			lb.UpdateLoanBalance();		
			// LedgerDeal receives lb and bb only after the calculators have filled them, so its
			// postings use the computed bill.
			LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			// Batches run bill, schedule, balance, ledger detail and general ledger in that order,
			// all on the caller's connection; nothing is committed in this method.
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			Detail.executeBatch();
			Gen.executeBatch();
						
			bb.executeBatch();
			// Runs after every batch is executed, so it works on the detail and general rows
			// written above.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);
		
		}
		// These closes run whether or not the open bill was found.
		bb.close();
		lbs.close();
		lb.close();
		Detail.close();
		Gen.close();
		if(rs!=null)rs.close();
		if(stmt!=null)stmt.close();
	}	

    /**
     * Settles an open Back_Bill in place (update, DeductType "S"). It guards against duplicates
     * with check, then updates the schedule, bill and loan balance and writes ledger entries.
     * Nothing happens when BillNo matches no open bill.
     */
    public  void HandPayAcc(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
    	String InteSubjectNo = "";
    	LedgerDetail Detail = new LedgerDetail();
    	LedgerGeneral Gen = new LedgerGeneral();
    	LoanBalance lb = new LoanBalance();
    	BackBill bb = new BackBill();
    	LoanBackStatus lbs = new LoanBackStatus();
    	// bb gets the update statement because the source bill itself is settled; the map's BillNo
    	// below stays the source number so the update reaches that row.
    	bb.OpenUpdateBackBill (connection);
    	lbs.OpenUpdateSql(connection);
    	lbs.OpenInsertLoanBackStatus(connection);
    	lb.OpenUpdateLoanBalance(connection);
    	Detail.OpenInsertLedgerDetail(connection);
    	Gen.OpenUpAndInLedgerGeneral(connection);

    	// Unlike HandirrPayAcc, batchserialno is not selected and no fee split or cash-flow key is
    	// built; the calculators receive the bill's raw amounts.
    	PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency," +
    			"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte," +
    			"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
    			"AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine," +
    			"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
    	stmt.setString(1,BillNo);
		ResultSet rs = stmt.executeQuery();
		if (rs.next()){
			// Throws with a message asking to verify the repayment data (possibly a duplicate
			// voucher) when no open schedule row can absorb the bill's amounts.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
    			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// SerialNo is TransNo+BillNo, while the map's BillNo stays the source number, so the
			// ledger serial differs from the key of the bill being updated.
			String SerialNo = ""+TransNo+BillNo;
			HashMap inputPara = new HashMap();
			
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			// BillType is kept from the source bill here, unlike HandirrPayAcc, which always
			// writes "03".
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			
			// Must run before the balance-derived keys below; it also supplies lb.getPutOutNo()
			// for the transaction 2701 query.
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
			
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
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
			inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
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
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			
			// Only transaction 2701 gets PaySum: due overdue principal plus interest over all type
			// "11" bills of the loan. nvl makes it 0 when there are none.
			if (TransNo.equals("2701")){
				// Example: two type "11" bills with overdue principal plus interest of 300+20 and
				// 300+15 give PaySum 635. Bills of every status and every term of the loan are
				// summed.
				PreparedStatement ps = connection.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps.setString(1, lb.getPutOutNo());
				ResultSet prs = ps.executeQuery();
				double paySum = 0;
				if(prs.next()){
					paySum = prs.getDouble("paySum");
				}
				prs.close();
				ps.close();
				inputPara = SetInputPara(inputPara,"PaySum",paySum);
			}
			
			// CalcBackBill and CalcLoanBackStatus work only from the map; the balance calculator
			// runs later, after the schedule flush.
			CalcLoanPay CLP = new CalcLoanPay();
			CLP.CalcBackBill(inputPara, bb);
			CLP.CalcLoanBackStatus(inputPara, lbs);
			// The schedule batch is executed here, before CalcLoanBalanceLoanStatus, the only
			// calculator given the connection; the other batches wait until after LedgerDeal.
			// Moving this flush changes which schedule rows that call can read.
			lbs.UpdateSql();
			lbs.executeBatch();
			CLP.CalcLoanBalanceLoanStatus(inputPara, lb, connection);
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();		
			// lb reaches LedgerDeal after CalcLoanBalanceLoanStatus has changed it, so the ledger
			// postings see the recalculated balance.
			LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			
			// lbs is not executed again here, since its batch already ran before the balance
			// calculation.
			bb.executeBatch();
			lb.executeBatch();
			Detail.executeBatch();
			Gen.executeBatch();
			
			// Transactions 2401 and 2001 also run CalcLoanPay2.LoanBackStatus, after the ledger
			// batches and before HandLedgerGeneral.
			if (TransNo.equals("2401")||TransNo.equals("2001")){
				// Receives the map and the connection after every batch above has run, so it works
				// on the rows those batches wrote.
				new CalcLoanPay2().LoanBackStatus(inputPara,connection);
			}
			// Runs for every TransNo once the open bill was found and the duplicate check passed.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);
		}
		bb.close();
		lbs.close();
		lb.close();
		Detail.close();
		Gen.close();
		if(rs!=null)rs.close();
		if(stmt!=null)stmt.close();
    }
    
    /**
     * Builds a type "08" payoff bill under a fresh BillNo, with fee amounts prorated over a 30-day
     * month from the last due date before PayDate. It writes the fee totals to business_putout and
     * posts ledger entries; the schedule is not changed.
     */
    public void AutoPayOff(String TransNo,String PutOutSerial,String PutOutNo,String PayDate,Connection connection)throws Exception{
    	LedgerDetail Detail = new LedgerDetail();
    	LedgerGeneral Gen = new LedgerGeneral();
    	LoanBalance lb = new LoanBalance();
    	BackBill bb = new BackBill();
    	
    	lb.OpenUpdateLoanBalance(connection);
    	Detail.OpenInsertLedgerDetail(connection);
    	Gen.OpenUpAndInLedgerGeneral(connection);
    	// bb gets the insert statement because the payoff is recorded as a new bill; no
    	// LoanBackStatus holder is created in this method.
    	bb.OpenInsertBackBill(connection);
    	
    	HashMap inputPara = new HashMap();
    	
    	// max() always returns one row, so occurdate becomes null when the loan has no 700101
    	// posting, and getRelativeDate below then receives null.
    	String occurdate = ""; 
    	// paydate keeps the caller's PayDate for AccDate, SendDate and the CorpInte query. The
    	// schedule lookups and paydays use PayDate, which may be replaced by occurdate below.
    	String paydate = PayDate;
    	// Latest posting with transid 700101 for the loan. One day is added below, and the result
    	// replaces PayDate once the no-interest window is passed.
    	PreparedStatement rptDate = connection.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
    	rptDate.setString(1,PutOutNo);
    	ResultSet rst = rptDate.executeQuery();
    	if (rst.next()){
    		occurdate = rst.getString("occurdate");
    	}
    	rst.close();
    	rptDate.close();
    	
    	// Example: a last 700101 posting on day D gives occurdate D+1.
    	occurdate = DateTools.getRelativeDate(occurdate,"D",1);
    	
    	String minPayDate = "";
		// Earliest unpaid due date on or before PayDate, falling back to PayDate; totaldays counts
		// from it to PayDate.
		String minPayDateSql = "select min(ls.paydate) as PayDate "+
								"from loanback_status ls where ls.putoutno=? "+
								"and ls.payoffflag='0' "+
								"and ls.paydate<='"+StringEscapeUtils.escapeSql(PayDate)+"' ";
		PreparedStatement sph = null;
		sph = connection.prepareStatement(minPayDateSql);
		sph.setString(1, PutOutNo);
		ResultSet sr =sph.executeQuery();
		if(sr.next()){
			minPayDate = DataConvert.toString(sr.getString("PayDate"));
		}
		sr.close();
		sph.close();
		if(minPayDate == ""){
			minPayDate = PayDate;
		}
		
		// Example: an earliest unpaid due date 85 days before PayDate gives totaldays 85, which
		// the next test compares with the bank's no-interest day count.
		int totaldays = DateTools.getDays(minPayDate, PayDate);
		// Loaded here because getNotCalInte needs the bank code, and every later map value taken
		// from lb depends on this load.
		lb.SetLoanBalance(PutOutNo,connection);
		// beyond the no-interest window the fees are counted up to the day after the last 700101 posting
		if(totaldays>new GetLedgerDetailList().getNotCalInte(lb.getBankCodeNo(),connection))
		{
			PayDate = occurdate;
		}
		
		// Row of the term after the last one due before PayDate, i.e. the term running on PayDate.
		// Only its fee amounts and due date are used; sterm and aheadnum are never read from it
		// and stay 0 on the bill.
		PreparedStatement str = connection.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// The first and third parameters are the same loan. The second keeps the subquery to terms
		// due strictly before PayDate, so a term due on PayDate itself is the running term here,
		// not the last due one.
		str.setString(1,PutOutNo);
		str.setString(2,PayDate);
		str.setString(3,PutOutNo);
		ResultSet r = str.executeQuery();
		
		int sterm =0;
		int aheadnum =0;
		double feedeferredvalue =0;
	    double feeinte = 0;	    
	    double FeeCorp =0;
	    
	    double feeinte1 = 0;	    
	    double FeeCorp1 =0;
	    double confeeremain1=0;
	    String paydateConFee ="";
	    String paydate1 ="";
	    if(r.next()){
			r.getInt("putoutday");
			feedeferredvalue=r.getDouble("feedeferredvalue");
			feeinte =r.getDouble("feeinte");
			FeeCorp=r.getDouble("FeeCorp");
			// paydate1 stays empty when the query finds no row, for example when max(sterm)+1
			// points past the last term of the schedule.
			paydate1 =r.getString("paydate");
		} 
		r.close();
		str.close();
		
	    // When PayDate falls on that term's own due date and totaldays is exactly 80, the running
	    // term's fees are taken as 0.
	    if (paydate1.equals(PayDate)&&totaldays==80){
	    	// Example: PayDate equal to paydate1 with totaldays 80 zeroes all three values;
	    	// totaldays 79 or 81 keeps them.
	    	feedeferredvalue=0;
		    feeinte = 0;	    
		    FeeCorp =0;
	    }


		// Last term due before PayDate. Its due date starts the proration (paydays) and becomes
		// the bill's PayDate; its confeeremain becomes ConFeeInte.
		PreparedStatement st = connection.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		st.setString(1,PutOutNo);
		st.setString(2,PayDate);
		st.setString(3,PutOutNo);
		ResultSet r1 = st.executeQuery();
		if(r1.next()){
			
			// paydateConFee stays empty when no term is due before PayDate; paydays and the bill's
			// PayDate below then start from that empty value.
			paydateConFee =r1.getString("paydate");
			confeeremain1=r1.getDouble("confeeremain");
		} 
		r1.close();
		st.close();

		double putOutAmt=0.0;
		double ActualInnerInte=0.0;
		double limitsum=0.0;
		double holdBalance =0.0;
		double payinteFamt=0.0;
		double outFineAmt=0.0;
		double tolAmt = 0.0;
		double daiAmt=0.0;
		// corpAmt and pastDueNoFV_Interes come from the ledger balance map further down; the other
		// totals come from the putout row and the schedule.
		double corpAmt=0.0;
		double daiCorpInteAmt=0.0;
		double corpInte=0.0;
		double pastDueNoFV_Interes=0.0;
		double ActualInnerInteDiff =0.0;
		// TolAMT adds the overdue balance, inner interest and both fines of the business_putout
		// row. It feeds PayDaiAmt only for TransModle "1".
		PreparedStatement rs1 = connection.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		rs1.setString(1,PutOutSerial);
		ResultSet r2= rs1.executeQuery();
		if (r2.next()){
			// OverDueBalance is kept as putOutAmt, which only the TransModle "3" and "4" amounts
			// use.
			putOutAmt = r2.getDouble("OverDueBalance");
			ActualInnerInte = r2.getDouble("PayInnerInte");
			holdBalance = r2.getDouble("holdbalance");
			r2.getDouble("PayAmount1");
			r2.getDouble("PayInnerInteFine");
			tolAmt = r2.getDouble("TolAMT");
			// Limitsum feeds the other-mode branch of PayDaiChangAmt and PayAcountAmt, while
			// PayOutFine and PayInteFine feed both branches.
			limitsum =r2.getDouble("Limitsum");
			outFineAmt =r2.getDouble("PayOutFine");
			payinteFamt =r2.getDouble("PayInteFine");
		}
		r2.close();
		rs1.close();
		
		// Stays 0 unless TransModle is "3" or "4", where it takes the summed dc fines.
		double ActualOutAmt = 0.0;
		// Unpaid fee principal and fee interest, summed over every term due on or before PayDate.
		String feeSql = "select sum(FEECORP-ACTUALFEECORP) as corp,"
						+"sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		PreparedStatement sh = connection.prepareStatement(feeSql);
		sh.setString(1, PayDate);
		sh.setString(2, PutOutNo);
		ResultSet hd = sh.executeQuery();
		// sum() returns one row even when no term qualifies; getDouble reads the SQL NULL sums as
		// 0, so both totals stay 0.
		if(hd.next()){
			FeeCorp1 = hd.getDouble("corp");
			feeinte1 = hd.getDouble("Inte");
		}
		hd.close();
		sh.close();
		
		// Days from the last due date to PayDate; every prorated fee below is value/30*paydays.
		int paydays = DateTools.getDays(paydateConFee, PayDate);
		
    	// A fresh bill number from the serial generator, since the payoff has no source bill;
    	// SerialNo is TransNo followed by it.
    	String BillNoDC = DBFunction.getSerialNo("Back_Bill","BillNo","",null);  
		String SerialNoDC = ""+TransNo+BillNoDC;	  	

	   inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	   inputPara = SetInputPara(inputPara,"BillNo",BillNoDC);
	   inputPara = SetInputPara(inputPara,"SerialNo",SerialNoDC);
	   inputPara = SetInputPara(inputPara,"AccDate",paydate);
	   inputPara = SetInputPara(inputPara,"DeductType","S");
	   inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
	   inputPara = SetInputPara(inputPara,"STerm",sterm);
	   inputPara = SetInputPara(inputPara,"AheadNum",aheadnum);
	   inputPara = SetInputPara(inputPara,"BillType","08");
	   // The bill's PayDate is the last due date before PayDate, not the payoff date itself.
	   inputPara = SetInputPara(inputPara,"PayDate",paydateConFee);
	   // Appends characters 11 through 18 of getTodayNow() after a space; a string shorter than 19
	   // characters would throw StringIndexOutOfBoundsException.
	   inputPara = SetInputPara(inputPara,"SendDate",paydate+" "+ StringFunction.getTodayNow().substring(11,19));
	   inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	   inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	   inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	   inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	   inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
	   inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
	   inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	   inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
	   // Example: feedeferredvalue 300 with paydays 12 gives 300/30*12 = 120.00.
	   inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(feedeferredvalue/30*paydays,2));
	   // Example: feeinte 90 with paydays 12 gives 90/30*12 = 36.00.
	   inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeinte/30*paydays,2));
	   // confeeremain of the last due term is taken whole, with no proration by days.
	   inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confeeremain1,2));
 	
 	  // Once the map has any entry, both subjects must be present. A missing one makes the cast
 	  // value null, and the doubleValue call throws NullPointerException.
 	  HashMap balance = LedgerGeneral.getBalance(lb.getPutOutNo(), connection);
	  // With an empty map both stay 0, and PayDeferFee below becomes the negative prorated
	  // deferred fee, e.g. -120.00 for feedeferredvalue 300 and paydays 12.
	  if(balance.size()>0){
		    pastDueNoFV_Interes = NumberTools.toDouble(((Double)balance.get("240101002")).doubleValue()); 
		    corpAmt = NumberTools.toDouble(((Double)balance.get("112201009")).doubleValue()); 
	  }

		// Uses paydate, which still holds the caller's PayDate. PayDate itself may have been moved
		// above to the day after the last 700101 posting.
		PreparedStatement p = connection.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,"
				+"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		p.setString(1, PutOutNo);
		p.setString(2, paydate);
		ResultSet fh = p.executeQuery();
		if(fh.next()){
			corpInte = fh.getDouble("CorpInte");
			fh.getDouble("FeeCorp");
		}
		p.close();
		fh.close();
		
		// TransModle "3" and "4" replace corpInte with the dc* sums over all terms of the loan,
		// with no date limit, and take the dc fines as ActualOutAmt.
		if("3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle())){
			PreparedStatement pdc = connection.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"
					+"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"
					+"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"
					+"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			pdc.setString(1, PutOutNo);
			ResultSet fdc = pdc.executeQuery();
			if(fdc.next()){
				corpInte = fdc.getDouble("CorpInte");
				fdc.getDouble("CorpSum");
				fdc.getDouble("FeeCorp");
				ActualOutAmt = fdc.getDouble("PayOutAmt");
			}
			pdc.close();
			fdc.close();
		}
		
		// Only TransModle "2", "3" and "4" carry the unpaid principal and interest; TransModle "1"
		// uses TolAMT as PayDaiAmt instead.
		if ("2".equals(lb.getTransModle())||"3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle())){
			daiCorpInteAmt =corpInte;
		}
			
		// Example: a balance of 500 under subject 240101002, feedeferredvalue 300 and paydays 12
		// give 500-120 = 380.00; PayDeferFeeAmt below gets the same value.
		inputPara = SetInputPara(inputPara,"PayDeferFee",NumberTools.round(pastDueNoFV_Interes-feedeferredvalue/30*paydays,2)); 
		
		if("1".equals(lb.getTransModle())){
			daiAmt = tolAmt;
		}
		// PayAmt repeats PayDaiAmt, so both hold TolAMT for TransModle "1" and 0 for every other
		// mode.
		inputPara = SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(daiAmt,2));
  		inputPara = SetInputPara(inputPara,"PayAmt",NumberTools.round(daiAmt,2));
  		// Example: corpAmt 1000, FeeCorp1 200, FeeCorp 60 and paydays 10 give 1000-200-60/30*10 =
  		// 780.00.
  		inputPara = SetInputPara(inputPara,"PayCorpAmt",NumberTools.round(corpAmt-FeeCorp1-FeeCorp/30*paydays,2));
  		// Same value as PayDeferFee above.
  		inputPara = SetInputPara(inputPara,"PayDeferFeeAmt",NumberTools.round(pastDueNoFV_Interes-feedeferredvalue/30*paydays,2));
					
  		// Inner interest of the putout row less its hold balance. Used only in the branch for
  		// modes other than "3" and "4" below, and in PayLossAmt.
  		ActualInnerInteDiff =ActualInnerInte-holdBalance;
		// Same value as PayCorpAmt above.
		inputPara = SetInputPara(inputPara,"PayCorpFeeAmt",NumberTools.round(corpAmt-FeeCorp1-FeeCorp/30*paydays,2));
		
		// Holds corpInte for TransModle "2", "3" and "4", and 0 for any other mode.
		inputPara = SetInputPara(inputPara,"PayDaiCorpInteAmt",NumberTools.round(daiCorpInteAmt,2));
		
		// Example for mode "3": OverDueBalance 1000, inner interest 20, dc fines 5, PayOutFine 3
		// and PayInteFine 2 give PayDaiChangAmt 1030, left unrounded; with daiCorpInteAmt 900,
		// PayAcountAmt is 130.00.
		if ("3".equals(lb.getTransModle())||"4".equals(lb.getTransModle())){
			inputPara = SetInputPara(inputPara,"PayDaiChangAmt",putOutAmt+ActualInnerInte+ActualOutAmt+outFineAmt+payinteFamt);

			inputPara = SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(putOutAmt+ActualInnerInte+ActualOutAmt+outFineAmt+payinteFamt-daiCorpInteAmt,2));
		}else{
			// Example for other modes: Limitsum 1000, inner interest 50 with hold balance 10,
			// daiCorpInteAmt 0 and fines 3 and 2 give 1045.00 for both keys; the two keys differ
			// only by daiCorpInteAmt.
			inputPara = SetInputPara(inputPara,"PayDaiChangAmt",NumberTools.round(limitsum+ActualInnerInteDiff+daiCorpInteAmt+outFineAmt+payinteFamt,2));
			
			inputPara = SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(limitsum+ActualInnerInteDiff+outFineAmt+payinteFamt,2));
		}
		
		// Not rounded. limitsum, ActualInnerInteDiff and daiCorpInteAmt cancel out, so the value
		// is corpAmt - FeeCorp/30*paydays - pastDueNoFV_Interes - feedeferredvalue/30*paydays.
		// Example: 1000 - 20 - 100 - 120 = 760.
		inputPara = SetInputPara(inputPara,"PayLossAmt",limitsum+ActualInnerInteDiff+corpAmt-FeeCorp/30*paydays+daiCorpInteAmt-pastDueNoFV_Interes-feedeferredvalue/30*paydays-(limitsum+ActualInnerInteDiff+daiCorpInteAmt));										
		// Stores the fee interest and fee principal still owed at payoff. IrrRepayLoan reads these
		// two columns for the same serial and subtracts what it applies.
		PreparedStatement s = connection.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
    	// Example: feeinte1 50, feeinte 90 and paydays 10 give 50+90/30*10 = 80. Not rounded here.
    	s.setDouble(1,feeinte1+feeinte/30*paydays);
		// Example: FeeCorp1 200, FeeCorp 60 and paydays 10 give 200+60/30*10 = 220, stored
		// unrounded.
		s.setDouble(2,FeeCorp1+FeeCorp/30*paydays);
		s.setString(3,PutOutSerial);
		// Runs immediately rather than in a batch, so the putout row holds the new amounts before
		// the bill and ledger batches below execute.
		s.executeUpdate();
		s.close();
		   
    	// CalcAheadPay builds the payoff bill; no schedule or balance calculator runs in this
    	// method.
    	CalcAheadPay CBB = new CalcAheadPay();
		CBB.CalcBackBill(inputPara, bb);
		bb.InsertBackBill();
		LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
        	
		// Ledger batches run before the bill batch here. No HandLedgerGeneral call or commit
		// follows, so the caller's transaction covers everything this method wrote.
		Detail.executeBatch();
		Gen.executeBatch();
		bb.executeBatch();
		
		lb.close();
		Detail.close();
		Gen.close();
		bb.close();
	}

    /**
     * Applies forSumLimit to a type "07" bill under a fresh BillNo and lowers the fee amounts
     * stored on business_putout. The lb passed in is opened for update here and closed at the end,
     * so the caller must not use it afterwards.
     */
    public void IrrRepayLoan(String transCode,String PutOutSerial,double forSumLimit,double FeeAmt,double outFineAmt,double innerInteAmt,LoanBalance lb,String accountDate,String FeeDate,Connection conn)throws Exception{
    	LedgerDetail Detail = new LedgerDetail();
    	LedgerGeneral Gen = new LedgerGeneral();

    	BackBill bb = new BackBill();
    	
    	// lb must already hold the loan's values, since this method reads STerm, currency, bank
    	// code and the rest from it without loading it first.
    	lb.OpenUpdateLoanBalance(conn);
    	Detail.OpenInsertLedgerDetail(conn);
    	Gen.OpenUpAndInLedgerGeneral(conn);
    	bb.OpenInsertBackBill(conn);
    	
    	HashMap inputPara = new HashMap();
    	double payFeeInte =0;
    	double payFeeCorp =0;
    	double dmAmt=0;
	
		// Fee amounts left by AutoPayOff. Both stay 0 when the putout row is missing, which leaves
		// all of forSumLimit for the later steps.
		PreparedStatement str = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		str.setString(1,PutOutSerial);
		ResultSet r = str.executeQuery();
		if(r.next()){
			// Both are rounded to 2 places before the split, while the update further down
			// subtracts the unrounded applied amounts from the stored values.
			payFeeInte=NumberTools.round(r.getDouble("payfeeinte"),2);
			payFeeCorp=NumberTools.round(r.getDouble("payfeecorp"),2);
		} 
		r.close();
		str.close();

    	String BillNoDC = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String SerialNoDC = ""+transCode+BillNoDC;	  	

	   inputPara = SetInputPara(inputPara,"TransNo",transCode);
	   inputPara = SetInputPara(inputPara,"BillNo",BillNoDC);
	   inputPara = SetInputPara(inputPara,"SerialNo",SerialNoDC);
	   inputPara = SetInputPara(inputPara,"AccDate",accountDate);
	   inputPara = SetInputPara(inputPara,"DeductType","S");
	   // The map's PutOutNo is the putout serial passed in, not lb.getPutOutNo(); the bill and
	   // ledger entries carry that value.
	   inputPara = SetInputPara(inputPara,"PutOutNo",PutOutSerial);
	   inputPara = SetInputPara(inputPara,"STerm",lb.getSTerm());
	   // AheadNum is put as the string "0", where the other handlers put an int.
	   inputPara = SetInputPara(inputPara,"AheadNum","0");
	   inputPara = SetInputPara(inputPara,"BillType","07");
	   inputPara = SetInputPara(inputPara,"PayDate",accountDate);
	   inputPara = SetInputPara(inputPara,"SendDate",accountDate+" "+ StringFunction.getTodayNow().substring(11,19));
	   inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	   inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	   inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	   inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	   inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
	   inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
	   inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	   inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
				
		// the amount pays fee interest, fee principal, out fine, inner fine and the fee, in that order
		double leftAfterFeeInte;
		double FeeInteAmt;
		// Example: forSumLimit 500 with fee interest 100, fee principal 150, out fine 50, inner
		// fine 30 and fee 100 pays 100, 150, 50, 30 and 100; the remaining 70 becomes PayDaiAmt.
		if(forSumLimit>payFeeInte){
			leftAfterFeeInte = forSumLimit-payFeeInte;
			FeeInteAmt = payFeeInte;
		}else{
			FeeInteAmt = forSumLimit;
			leftAfterFeeInte = 0;
		}
		double leftAfterFeeCorp;
		double FeeCorpAmt;
		// Each step pays the smaller of what is left and what is due, then passes on the rest.
		// Because the test is strict, an amount exactly equal to the due item pays it in full
		// through the else branch and passes on 0.
		if(leftAfterFeeInte>payFeeCorp){
			leftAfterFeeCorp = leftAfterFeeInte-payFeeCorp;
			FeeCorpAmt = payFeeCorp;
		}else{
			FeeCorpAmt = leftAfterFeeInte;
			leftAfterFeeCorp = 0;
		}
		double leftAfterOutFine;
		double outFinePay;
		if(leftAfterFeeCorp>outFineAmt){
			leftAfterOutFine = leftAfterFeeCorp-outFineAmt;
			outFinePay = outFineAmt;
		}else{
			outFinePay = leftAfterFeeCorp;
			leftAfterOutFine = 0;
		}
		double leftAfterInnerFine;
		double innerFinePay;
		// innerInteAmt is the caller's inner fine amount and is capped like the other items.
		if(leftAfterOutFine>innerInteAmt){
			leftAfterInnerFine = leftAfterOutFine-innerInteAmt;
			innerFinePay = innerInteAmt;
		}else{
			innerFinePay = leftAfterOutFine;
			leftAfterInnerFine = 0;
		}
		double leftAfterFee;
		double forSumPay;
		// FeeAmt is the caller's fee; the part of it that is paid is posted as PayForSum.
		if(leftAfterInnerFine>FeeAmt){
			leftAfterFee = leftAfterInnerFine-FeeAmt;
			forSumPay = FeeAmt;
		}else{
			forSumPay = leftAfterInnerFine;
			leftAfterFee = 0;
		}
		// Only what is left after the fee becomes PayDaiAmt; otherwise it stays 0.
		if(leftAfterFee>0){
			dmAmt = leftAfterFee;
		}
		
		// The fee and remainder keys are rounded to 2 places; the two fine keys keep the raw
		// split.
		inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(FeeCorpAmt,2));
		inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(FeeInteAmt,2));
		inputPara = SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(dmAmt,2));
		inputPara = SetInputPara(inputPara,"PayForSum",NumberTools.round(forSumPay,2));
		inputPara = SetInputPara(inputPara,"ActualOutinteFine",outFinePay);		
		inputPara = SetInputPara(inputPara,"ActuaLinnerInteFine",innerFinePay);
	
		// Subtracts the applied amounts from the stored ones, so a later call for the same serial
		// sees only the rest.
		PreparedStatement s = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
    	// Example: a stored fee interest of 100.004 that was rounded to 100.00 and fully applied
    	// leaves 0.004 on the putout row.
    	s.setDouble(1,FeeInteAmt);
		s.setDouble(2,FeeCorpAmt);
		s.setString(3,PutOutSerial);
		s.executeUpdate();
		s.close();
		   
    	CalcAheadPay CBB = new CalcAheadPay();
		CBB.CalcBackBill(inputPara, bb);
		bb.InsertBackBill();
		LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
        	
		Detail.executeBatch();
		Gen.executeBatch();
		bb.executeBatch();
		
		lb.close();
		Detail.close();
		Gen.close();
		bb.close();
	}

    /**
     * Posts the put-out fee entries for a loan and a status "1" type "01" bill under a fresh
     * BillNo. Any exception rolls the connection back and is rethrown.
     */
    public void AutoIrrPutOut(String TransNo,String PutOutNo,String AccDate,Connection connection)throws Exception{
    	// Everything, the serial number included, runs inside the try, so any failure rolls the
    	// connection back before it is rethrown.
    	try {
			DateTools.getStringDate(AccDate);
			String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			String SerialNo = ""+TransNo+BillNo;	
			
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	BackBill bb = new BackBill();
	    	LoanBalance lb = new LoanBalance();
	    	bb.OpenInsertBackBill(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	lb.SetLoanBalance(PutOutNo,connection);
	    	// lb's fee total after SetLoanBalance; it becomes PayFeeAmt rounded to 2 places and
	    	// AccountFee unrounded.
	    	double PayAmount1 = lb.getFeeTolValue();
	    	
	    	AcctFeeInfo accountFeeInfo = new AcctFeeInfo();
			// The fee list is attached to lb before the two AcctFeeInfo lookups that take lb as
			// their input.
			lb.setFeeList(accountFeeInfo.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",connection));
			// Fee code "002" gives lb's PayAmount1, and the type "01" lookup on the next line
			// gives FeeAmt.
			lb.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(lb,"002"));
	    	double FeeAmt1 = AcctFeeInfo.getFeeAmtByType(lb,"01");
	    	HashMap inputPara = new HashMap();
	    	inputPara = SetInputPara(inputPara,"PayFeeAmt",NumberTools.round(PayAmount1,2));
	    	inputPara = SetInputPara(inputPara,"FeeAmt",FeeAmt1);
	    	inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    	inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	    	inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	    	inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	    	inputPara = SetInputPara(inputPara,"BillType","01");
	    	inputPara = SetInputPara(inputPara,"AccDate",AccDate);
	    	inputPara = SetInputPara(inputPara,"PayDate",AccDate);
	    	inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
	    	inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	    	inputPara = SetInputPara(inputPara,"BillNo",BillNo);
	    	inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
	    	inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	    	inputPara = SetInputPara(inputPara,"AccountFee",PayAmount1);
	    	inputPara = SetInputPara(inputPara,"FeeAmt",FeeAmt1);
	    	// SendDate is the full getTodayNow() value, while AccDate and PayDate are the caller's
	    	// AccDate.
	    	inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
	    	inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
	    	// Ledger entries are executed before insertBackBillDC, which executes and closes bb
	    	// itself.
	    	LedgerDeal(Detail, Gen, inputPara, register("LoanBalance", lb).register("BackBill", bb));
	    	Detail.executeBatch();
	    	Gen.executeBatch();
	    	 
	    	insertBackBillDC(lb, bb, AccDate, BillNo, inputPara);

	    	lb.close();
	    	Detail.close();
	    	Gen.close();
	    	accountFeeInfo.close();
		} catch (Exception e) {
			// Rolls back everything on the connection since its last commit, including work the
			// caller did before calling this method, and then rethrows the same exception.
			connection.rollback();
			throw e;
		}
    }

    /**
     * Writes a settled (status "1") type "01" bill at term 0 with every interest, fine and
     * principal field 0. The account fee comes from PayFeeAmt and the open fee from FeeAmt.
     * Executes and closes bb, so the caller must not reuse it.
     */
    public void insertBackBillDC(LoanBalance lb,BackBill bb,String AccDate,String BillNo,HashMap<String, AttributeField> inputPara) throws Exception{
    	// No calculator is used; the bill is assembled field by field from lb, the arguments and
    	// the two fee keys.
    	bb.setPutOutNo(lb.getPutOutNo());
    	bb.setBillNo(BillNo);
    	bb.setCurrency(lb.getCurrency());
    	bb.setBillType("01");
    	bb.setSTerm(0);
    	bb.setAheadNum(0);
    	bb.setTerm(0);
    	bb.setPayDate(AccDate);
    	bb.setAccDate(AccDate);
    	bb.setPayInte(0);
    	bb.setActualInte(0);
    	bb.setPayInnerInte(0);
    	bb.setActualInnerInte(0);
    	bb.setPayOutInte(0);
    	bb.setActualOverdueCorp(0);
    	bb.setActualOutInte(0);
    	bb.setPayInnerInteFine(0);
    	bb.setPayOutInteFine(0);
    	bb.setActualInnerInteFine(0);
    	bb.setActualOutInteFine(0);
    	bb.setBillStatus("1");
    	// PayFeeAmt and FeeAmt must already be in inputPara; AutoIrrPutOut puts both there before
    	// calling.
    	bb.setAccountFee(getDoubleInputPara(inputPara,"PayFeeAmt"));
    	bb.setAccountOpenFee(getDoubleInputPara(inputPara,"FeeAmt"));
    	bb.setSendDate(StringFunction.getTodayNow());
    	bb.InsertBackBill();
    	bb.executeBatch();
    	bb.close();
	}
    
	/**
	 * Handles a type "21" advance repayment bill. It prorates the running term's fee interest up
	 * to the bill's AccDate and posts a new type "06" bill under a fresh BillNo; SerialNo is still
	 * built from the source BillNo. Nothing is posted when no open type "21" bill matches.
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{

	    	// These locals keep their 0 or empty defaults when the lookups below find nothing.
	    	String putoutno = "";
	    	String TranSchannel ="";
	    	int putoutday =0;
	    	double feedeferredvalue =0;
	    	double feeinte = 0;	    
	    	double ActualPayAmount1=0;
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	LoanBalance lb = new LoanBalance();
	    	BackBill bb = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	bb.OpenUpdateBackBill(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	lbs.OpenInsertLoanBackStatus(connection);
	    	lbs.OpenDeleteLoanBackStatus(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	bb.OpenInsertBackBill(connection);
	   	 
	   	 HashMap inputPara = new HashMap();
	   	 
	   	 String BusinessDate = "";
		// The bill number is escaped into the SQL text of a plain Statement; this lookup is
		// limited to type "21" bills but not by status.
		Statement pst1 = connection.createStatement();
		// When no type "21" bill matches, putoutno and BusinessDate stay empty.
		ResultSet rs1=pst1.executeQuery(" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
		  + "  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ");
		if(rs1.next()){
			putoutno=rs1.getString("PutOutNo");
			rs1.getDouble("ActualOverdueCorp");
			BusinessDate = rs1.getString("AccDate");
			TranSchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		pst1.close();
		
		// With no matching bill, lb is loaded for an empty loan number.
		lb.SetLoanBalance(putoutno,connection);
		
		PreparedStatement pht;
		// Row of the term after the last non-999 term due before BusinessDate; nvl makes it term 1
		// when none is due yet. Its putoutday, feedeferredvalue, feeinte and payamount1 drive the
		// proration below.
		pht = connection.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and sterm<>999 and paydate<?)");
		pht.setString(1,putoutno);
		pht.setString(2,putoutno);
		// BusinessDate is the source bill's AccDate, not the method's AccDate parameter.
		pht.setString(3,BusinessDate);
		ResultSet htr = pht.executeQuery();
		if(htr.next()){
			putoutday=htr.getInt("putoutday");
			feedeferredvalue=htr.getDouble("feedeferredvalue");
			feeinte=htr.getDouble("feeinte");
			ActualPayAmount1=htr.getDouble("payamount1");
		}
		htr.close(); 
		pht.close();		
		
		// contInteFee and contCorpFee become ConFeeInte and PayFeeCorp, and paydatefee starts the
		// day count for the proration.
		double contCorpFee =0;
		double contInteFee = 0;
		String paydatefee = "";
		// In the first term, fee bases come from the loan's fee list and the proration starts at
		// the put-out date. Later terms use the last non-999 term due on or before BusinessDate,
		// falling back to the fee list when there is none.
		if (lb.getSTerm()==1){
			lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(),"Loan",connection));
			contInteFee = AcctFeeInfo.getFeeAmtByType(lb,"01");
 			// Example: in the first term, a fee total of 600 and a type "01" fee of 90 give
 			// PayFeeCorp 600.00 and ConFeeInte 90.00 below; only the start date paydatefee affects
 			// the day count.
 			contCorpFee = lb.getFeeTolValue();
 			paydatefee =lb.getPutOutDate();
			
  		}else{
  			PreparedStatement ph = null;
		    // Uses <= BusinessDate, while the running-term query above uses <; a term due exactly
		    // on BusinessDate is therefore both the running term there and the last due term here.
		    ph = connection.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and sterm<>999 and paydate<=?)");
		    ph.setString(1,putoutno);
		    ph.setString(2,putoutno);
		    ph.setString(3,BusinessDate);
		    ResultSet r = ph.executeQuery();
		    if(r.next()){
		    	contInteFee = r.getDouble("confeeremain");
		    	contCorpFee = r.getDouble("feeremaincorp");
		    	paydatefee =r.getString("paydate");
			}else{
				lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(),"Loan",connection));
				contInteFee = AcctFeeInfo.getFeeAmtByType(lb,"01");
	 			contCorpFee = lb.getFeeTolValue();
	 			paydatefee =lb.getPutOutDate();
			}
			r.close();
			ph.close();
			
  		}
		
			// Stricter than the first lookup, since it also requires BillStatus '0'; a type "21"
			// bill that is already settled loads lb above but posts nothing, and so does a BillNo
			// with no type "21" bill.
			PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte," +
			"ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		    stmt.setString(1,BillNo);
		    ResultSet rs = stmt.executeQuery();
		    if (rs.next()){
		    	String BillNoDC = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		    	String SerialNo = ""+TransNo+BillNo;
		    	
		    	inputPara = SetInputPara(inputPara,"TransNo",TransNo);
		    	inputPara = SetInputPara(inputPara,"BillNo",BillNoDC);
		    	inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
		    	inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		    	inputPara = SetInputPara(inputPara,"DeductType","S");
		    	inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		    	inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		    	// Term gets the source STerm as well as STerm.
		    	inputPara = SetInputPara(inputPara,"Term",rs.getInt("STerm"));
		    	inputPara = SetInputPara(inputPara,"BillType","06");
		    	inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				// Each advance repayment raises the loan's AheadNum by one, and the bill carries
				// the new value.
				lb.setAheadNum(lb.getAheadNum()+1);
				inputPara = SetInputPara(inputPara,"AheadNum",lb.getAheadNum());
				inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
		    	inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
		    	inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
		    	inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
		    	inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
		    	inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
		    	
		    	inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
		    	inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
		    	inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
		    	inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
		    	inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
		    	inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
		    	inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
		    	// Poundage also feeds LateFeeAmt and PayFeeCorpInte below.
		    	inputPara = SetInputPara(inputPara,"Poundage",rs.getDouble("Poundage"));
		    	inputPara = SetInputPara(inputPara,"batchserialno",rs.getString("batchserialno"));
		    	inputPara = SetInputPara(inputPara,"TranSchannel",TranSchannel);
		    	inputPara = SetInputPara(inputPara,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
		    	
				// Days from the start of the proration (put-out date or last due date) to the
				// bill's AccDate.
				int actualdays = DateTools.getDays(paydatefee,rs.getString("AccDate"));
				// Finds whether term 1 is due on or after the bill's AccDate, i.e. whether the
				// repayment falls inside the first term; sterm is compared with the string '1'.
				String fristBackSql = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+rs.getString("AccDate")+"' and sterm='1' ";
				PreparedStatement fst = null;
				fst = connection.prepareStatement(fristBackSql);
				fst.setString(1, putoutno);
				ResultSet fs = fst.executeQuery();
				// outside the first term the daily rate is based on a 30-day month
				if(!fs.next()){
					// Example: a repayment in term 3 forces a 30-day base even when the schedule
					// row has putoutday 31.
					putoutday = 30;
				}
				fs.close();
				fst.close();
				
				// Example: feedeferredvalue 300, putoutday 30 and actualdays 10 give 100.00.
				// putoutday is 0 when the schedule row at the top was missing and the first term
				// is still open; double division then yields Infinity or NaN instead of throwing.
				double InteMony = feedeferredvalue/putoutday*actualdays;
				inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(InteMony,2));
				// Example: feeinte 60, putoutday 30 and actualdays 10 give 20.00; PayFeeInte below
				// gets the same value.
				inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeinte/putoutday*actualdays,2));
				inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(contInteFee,2));

		    	double pastDueNoFV_Interes= 0;
		    	// An empty map leaves pastDueNoFV_Interes at 0, so PayDeferFee becomes the
		    	// negative prorated amount.
		    	HashMap balance = LedgerGeneral.getBalance(lb.getPutOutNo(), connection);
				if(balance.size()>0){
					// TopBusinessType "020" with this bank code keeps the balance under another
					// subject. A missing key unboxes null and throws NullPointerException.
					if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo())){
						pastDueNoFV_Interes = (Double)balance.get("240103002");
					}else{
						pastDueNoFV_Interes = (Double)balance.get("240101002");
					}
				}
				
				// The part of the ledger balance not covered by the prorated amount.
				inputPara = SetInputPara(inputPara,"PayDeferFee",NumberTools.round(pastDueNoFV_Interes-InteMony,2));
				inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(feeinte/putoutday*actualdays,2));
				// contCorpFee goes in whole; e.g. 600 becomes 600.00 with no day proration.
				inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(contCorpFee,2));
				inputPara = SetInputPara(inputPara,"LateFeeAmt",rs.getDouble("Poundage"));
				// Late fee plus the fee paid on the bill.
				inputPara = SetInputPara(inputPara,"PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
				// ActualPayAmount1 here is the local read from the schedule's payamount1 at the
				// top, not the bill's column. A fixed 30-day month is used even when putoutday
				// differs. Example: 600/30*5 = 100.00.
				inputPara = SetInputPara(inputPara,"PayPauntFeeAmt",NumberTools.round(ActualPayAmount1/30*actualdays,2));
				  
			  	CalcAheadPay CBB = new CalcAheadPay();
			  	// Only the bill is computed; no schedule or balance calculator runs, and the
			  	// AheadNum raised above reaches the bill and the ledger through the map.
			  	CBB.CalcBackBill(inputPara, bb);
			  	bb.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
			  	bb.InsertBackBill();
			  	LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			        	
			  	bb.executeBatch();
				lbs.executeBatch();
			  	lb.executeBatch();
			  	Detail.executeBatch();
			  	Gen.executeBatch();
			  	
				// Runs only when the bill was found, after every batch above.
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);

		    }
		    bb.close();
		    lbs.close();
			lb.close();
		    Detail.close();
		    Gen.close();
		    if(rs!=null)rs.close();
		    if(stmt!=null)stmt.close();
	    }
		
		/**
		 * Handles a type "21" bill that repays principal ahead of schedule. It checks the amount
		 * against the balance and saves and trims the schedule. It then inserts the recalculated
		 * schedule, updates the bill and loan balance, and posts ledger entries.
		 */
		public  void HandAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
		    	String putoutno = "";
		    	String TranSchannel ="";
		    	// Principal repaid ahead, read from the bill's ActualOverdueCorp column for the
		    	// balance check below.
		    	double occurtotalcorp =0;
		    	
		    	LedgerDetail Detail = new LedgerDetail();
		    	LedgerGeneral Gen = new LedgerGeneral();
		    	LoanBalance lb = new LoanBalance();
		    	BackBill bb = new BackBill();
		    	LoanBackStatus lbs = new LoanBackStatus();
		    	bb.OpenUpdateBackBill(connection);
		    	lb.OpenUpdateLoanBalance(connection);
		    	lbs.OpenInsertLoanBackStatus(connection);
		    	lbs.OpenDeleteLoanBackStatus(connection);
		    	Detail.OpenInsertLedgerDetail(connection);
		    	Gen.OpenUpAndInLedgerGeneral(connection);
		    	
		    	// The temp-table statements serve the schedule copy made before the schedule
		    	// delete.
		    	lbs.OpenDeleteLoanBackStatusTemp(connection);
		    	lbs.OpenInsertLoanBackStatusTemp(connection);
		    	
		   	 HashMap inputPara = new HashMap();
		   	 
			Statement pst1 = connection.createStatement();
			ResultSet rs1=pst1.executeQuery(" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ");
			if(rs1.next()){
				putoutno=rs1.getString("PutOutNo");
				occurtotalcorp = rs1.getDouble("ActualOverdueCorp");
				TranSchannel = rs1.getString("TranSchannel");
			
			}
			rs1.close();
			pst1.close();
			// With no matching type "21" bill, lb is loaded for an empty loan number.
			lb.SetLoanBalance(putoutno,connection);
			// Except for loans of this line ID, principal repaid ahead may not exceed normal plus
			// overdue balance, compared after rounding to 2 places.
			if (!"RL20150629000003".equals(lb.getLineID())){
				// Example: 5000.004 rounds to 5000.00 and passes against a normal plus overdue
				// balance of 5000.00; 5000.01 throws.
				if (NumberTools.round(occurtotalcorp,2)>NumberTools.round(lb.getNormalBalance()+lb.getOverDueBalance(),2)){
					throw new Exception("借据号"+putoutno+"提前还款本金大于正常余额，请检查！");
				}
			}
			// The current schedule is copied to the temp table before DeleteLoanBackStatus runs
			// for the same loan, so the copy holds the schedule as it stood before this repayment.
			lbs.DeleteLoanBackStatusTemp(putoutno,connection);
			lbs.InsertLoanBackStatusTemp(putoutno,connection);
			// The cut-off passed is the method's AccDate parameter, not the bill's AccDate.
			lbs.DeleteLoanBackStatus(putoutno,AccDate,connection);
				
		        // The temp copy and schedule delete above come before this lookup and do not
		        // depend on its result.
		        PreparedStatement stmt = connection.prepareStatement
					("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1," +
							"AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		        stmt.setString(1,BillNo);
		        ResultSet rs = stmt.executeQuery();
		        if (rs.next()){
		        	String SerialNo = ""+TransNo+BillNo;
		        	
		        	inputPara = SetInputPara(inputPara,"TransNo",TransNo);
		        	// BillNo stays the source number because the source bill is updated in place.
		        	inputPara = SetInputPara(inputPara,"BillNo",BillNo);
		        	inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
		        	inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		        	inputPara = SetInputPara(inputPara,"DeductType","S");
		        	inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		        	inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		        	inputPara = SetInputPara(inputPara,"Term",rs.getInt("STerm"));
		        	// BillType is kept from the source, which the query limits to "21".
		        	inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		        	inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		    		inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
		    		// Each advance repayment raises the loan's AheadNum by one; the bill and the
		    		// new schedule rows carry that value.
		    		lb.setAheadNum(lb.getAheadNum()+1);
		    		inputPara = SetInputPara(inputPara,"AheadNum",lb.getAheadNum());
		    		inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
		        	inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
		        	inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
		        	inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
		        	inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
		        	inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
		        	
		        	inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
		        	inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
		        	inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
		        	inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
		        	inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
		        	inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
		        	inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
		        	inputPara = SetInputPara(inputPara,"Poundage",rs.getDouble("Poundage"));
		        	inputPara = SetInputPara(inputPara,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
		        	inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
		        	inputPara = SetInputPara(inputPara,"TranSchannel",TranSchannel);
		    		double FeeInte = 0;
		    		// Balances of the "LAS" variant. For TopBusinessType "020" with this bank
		    		// code, the fee balance is read from another subject.
		    		HashMap balance = LedgerGeneral.getBalance(putoutno,"LAS",connection);
	            	if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo())){
	            		FeeInte = NumberTools.toDouble((Double)balance.get("112205004"));
	            	}else{
	            		FeeInte = NumberTools.toDouble((Double)balance.get("112201001"));
	            	}
	            	// Fee paid on the bill less the fee balance on the ledger; e.g. 120 paid
	            	// against 80 held gives 40.
	            	inputPara = SetInputPara(inputPara,"FeeInte",rs.getDouble("ActualPayAmount1")-FeeInte);
	            	double FeeAmt = 0;
			    	// Only this bank code with business type 1010160 carries an average fee
			    	// amount, taken from subject 240101001; all other loans post 0.
			    	if (lb.getBankCodeNo().equals("RL20150105000002") && lb.getBusinessType().equals("1010160")){
			    		// This reads the balance map again, without the "LAS" variant used for the
			    		// fee balance above.
			    		FeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(),connection).get("240101001")).doubleValue());   	
			    	}
			    	inputPara = SetInputPara(inputPara,"AvgFeeAmt",FeeAmt);
			    	inputPara = SetInputPara(inputPara,"AvgInte",0.0);
					
		        	CalcAheadPay CBB = new CalcAheadPay();
		        	// CalcBackBill, CalcLoanBackStatus and CalcPreLoanBalance all read the map
		        	// built above, including the raised AheadNum and the FeeInte difference.
		        	CBB.CalcBackBill(inputPara, bb);
		        	// Bill, new schedule rows and loan balance are all computed from the same map
		        	// before any of them is queued.
		        	CBB.CalcLoanBackStatus(inputPara, lbs);
		        	CBB.CalcPreLoanBalance(inputPara, lb);
		        	// Queue order is schedule insert, balance update, bill update; the batches
		        	// below run in the order bill, schedule, balance.
		        	lbs.InsertLoanBackStatus();
		        	
		        	lb.UpdateLoanBalance();
		            bb.UpdateBackBill();
					
		        	LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
		        	 
		        	bb.executeBatch();
		        	lbs.executeBatch();
		        	lb.executeBatch();
		        	Detail.executeBatch();
		        	Gen.executeBatch();
		        	 
		        	new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);
		        	
		        }
		        bb.close();
		        lbs.close();
		        lb.close();
		        Detail.close();
		        Gen.close();
		        if(rs!=null)rs.close();
		        if(stmt!=null)stmt.close();
		}
	
		/**
		 * Posts a relief bill for a type "21" bill under a fresh BillNo: transaction 2006 makes
		 * type "16" and 2005 makes type "15". For any other TransNo, BillType and the relief
		 * amounts stay unset in the map.
		 */
		public  void HandFreePayAmount(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
		    	
		    	LedgerDetail Detail = new LedgerDetail();
		    	LedgerGeneral Gen = new LedgerGeneral();
		    	LoanBalance lb = new LoanBalance();
		    	BackBill bb = new BackBill();
		    	
		    	// Drawn before the bill is read, so a number is requested even when no bill
		    	// matches.
		    	String BillNoDC = DBFunction.getSerialNo("Back_Bill","BillNo","",null);	
		    	
		    	bb.OpenUpdateBackBill(connection);
		    	bb.OpenInsertBackBill(connection);
		    	Detail.OpenInsertLedgerDetail(connection);
		    	// Gen opens separate update and insert statements instead of the combined one the
		    	// other handlers use.
		    	Gen.OpenUpdateLedgerGeneral(connection);
		    	Gen.OpenInsertLedgerGeneral(connection);
		    	
		    	HashMap inputPara = new HashMap();

			    // The query has no BillStatus condition, so a type "21" bill is read whatever its
			    // status.
			    PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte," +
			    		"ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp," +
			    		"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine," +
			    		"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
			    		"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine," +
			    		"dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount," +
			    		"FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
			    stmt.setString(1,BillNo);
			    ResultSet rs = stmt.executeQuery();
		        if (rs.next()){
		        	// SerialNo is built from the fresh number, while HandIRRAheadPayAcc builds its
		        	// SerialNo from the source BillNo.
		        	String SerialNo = ""+TransNo+BillNoDC;
		        	inputPara = SetInputPara(inputPara,"TransNo",TransNo);
				    inputPara = SetInputPara(inputPara,"BillNo",BillNoDC);
				    inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				    inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
				    inputPara = SetInputPara(inputPara,"DeductType","S");
				    inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
				    inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
				    inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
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
				    
				   	lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
					
					inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
					inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
					inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
					inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
					inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
					inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
					inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
					
					CalcAheadPay CBB = new CalcAheadPay();
					CBB.CalcBackBill(inputPara, bb);
					bb.InsertBackBill();
					// BackBill is registered before LoanBalance here; LedgerDeal receives the same
					// two objects as in the other handlers.
					LedgerDeal(Detail,Gen,inputPara,register("BackBill",bb).register("LoanBalance",lb));
				     	
					bb.executeBatch();
					Detail.executeBatch();
					Gen.executeBatch();
					
					new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);
		       } 
		        
		        bb.close();
		        lb.close();
		        Detail.close();
		        Gen.close();
		        if(rs!=null)rs.close();
		        if(stmt!=null)stmt.close();
	    }		
	  
	  	/**
	  	 * Posts the consult fee of an open bill as a new bill under a fresh BillNo with DeductType
	  	 * "B"; the source bill is left as is. Unlike HandPayConFee, there is no balance check.
	  	 */
	  	public  void IRRHandPayConFee(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
	
		    	LedgerDetail Detail = new LedgerDetail();
		    	LedgerGeneral Gen = new LedgerGeneral();
		    	LoanBalance lb = new LoanBalance();
		    	BackBill bb = new BackBill();
		    	
		    	bb.OpenInsertBackBill(connection);
		    	lb.OpenUpdateLoanBalance(connection);
		    	Detail.OpenInsertLedgerDetail(connection);
		    	Gen.OpenUpAndInLedgerGeneral(connection);
		    	HashMap inputPara = new HashMap();
		        PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee," +
		        		"ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		        stmt.setString(1,BillNo);
		        ResultSet rs = stmt.executeQuery();
		        if (rs.next()){
		        	
		        	String BillNoDC = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		        	String SerialNo = ""+TransNo+BillNoDC;
			    	
				    inputPara = SetInputPara(inputPara,"TransNo",TransNo);
				    inputPara = SetInputPara(inputPara,"BillNo",BillNoDC);
				    inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				    inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));

				    inputPara = SetInputPara(inputPara,"DeductType","B");
				    inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
				    
				    inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
				    inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				    inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				    
				   	lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
					
					inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
					inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
					inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
					// DisDate from the loan balance goes into the consult-fee maps; the repayment
					// handlers do not put it.
					inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
					inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
					inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
					
					inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
					inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
					inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
				    inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));

					inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
					inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
					
					// CalcLoanPay gets only consult-fee keys and bill fields; no schedule
					// calculator runs for this bill.
					CalcLoanPay CBB = new CalcLoanPay();
				    CBB.CalcBackBill(inputPara, bb);
				    bb.InsertBackBill();
				    lb.UpdateLoanBalance();
				    LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
				     	
				    bb.executeBatch();
				    Detail.executeBatch();
				    Gen.executeBatch();
				    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);

		        } 
		        
			    bb.close();
		        Detail.close();
		        Gen.close();
		        if(rs!=null)rs.close();
		        if(stmt!=null)stmt.close();
	    }

		/**
		 * Settles the consult fee of an open bill in place with DeductType "S", after checkBalance
		 * confirms the bill's interest subject covers ActualConsultFee.
		 */
		public  void HandPayConFee(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
	
		    	LedgerDetail Detail = new LedgerDetail();
		    	LedgerGeneral Gen = new LedgerGeneral();
		    	LoanBalance lb = new LoanBalance();
		    	BackBill bb = new BackBill();
		    	
		    	bb.OpenUpdateBackBill(connection);
		    	lb.OpenUpdateLoanBalance(connection);
		    	Detail.OpenInsertLedgerDetail(connection);
		    	Gen.OpenUpAndInLedgerGeneral(connection);
		    	HashMap inputPara = new HashMap();
		        PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee," +
		        		"ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		        stmt.setString(1,BillNo);
		        ResultSet rs = stmt.executeQuery();
		        if (rs.next()){
		        	// The subject checked is the one named on the bill itself (InteSubjectNo);
		        	// e.g. a subject balance of 50 accepts an ActualConsultFee of 50 but rejects
		        	// 50.01.
		        	if(checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),connection)){
		        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        	}
		        	
		        	String SerialNo = ""+TransNo+BillNo;
			    	
				    inputPara = SetInputPara(inputPara,"TransNo",TransNo);
				    // BillNo stays the source number: the open bill is updated in place.
				    inputPara = SetInputPara(inputPara,"BillNo",BillNo);
				    inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				    inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));

				    inputPara = SetInputPara(inputPara,"DeductType","S");
				    inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
				    
				    inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
				    inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				    inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				    
				   	lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
					
					inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
					inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
					inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
					inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
					inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
					inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
					
					inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
					inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
					inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
				    inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));

					inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
					inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
					
					CalcLoanPay CBB = new CalcLoanPay();
				    CBB.CalcBackBill(inputPara, bb);
				    bb.UpdateBackBill();
				    lb.UpdateLoanBalance();
				    LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
				     	
				    bb.executeBatch();
				    Detail.executeBatch();
				    Gen.executeBatch();
				    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);

		        } 
		        
			    bb.close();
		        Detail.close();
		        Gen.close();
		        if(rs!=null)rs.close();
		        if(stmt!=null)stmt.close();
	    }

	  	/**
	  	 * Works on a bill that is already settled (BillStatus '1') and inserts a type "00" bill
	  	 * keyed TransNo+BillNo, with no balance check.
	  	 */
	  	public  void IRRHandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
	
		    	LedgerDetail Detail = new LedgerDetail();
		    	LedgerGeneral Gen = new LedgerGeneral();
		    	LoanBalance lb = new LoanBalance();
		    	BackBill bb = new BackBill();
		    	
		    	bb.OpenUpdateBackBill(connection);
		    	lb.OpenUpdateLoanBalance(connection);
		    	Detail.OpenInsertLedgerDetail(connection);
		    	Gen.OpenUpAndInLedgerGeneral(connection);
		    	bb.OpenInsertBackBill(connection);
		    	
		    	HashMap inputPara = new HashMap();
		        PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate," +
		        		"ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		        stmt.setString(1,BillNo);
		        ResultSet rs = stmt.executeQuery();
		        if (rs.next()){
		        	
		        	String SerialNo = ""+TransNo+BillNo;
			    	
				    inputPara = SetInputPara(inputPara,"TransNo",TransNo);
				    // The new bill's key is TransNo+BillNo, so the same TransNo and BillNo always
				    // produce the same key.
				    inputPara = SetInputPara(inputPara,"BillNo",SerialNo);
				    inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				    inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
					inputPara = SetInputPara(inputPara,"DeductType","S");
				    inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
				    
				    // Type "00" whatever the source bill's type.
				    inputPara = SetInputPara(inputPara,"BillType","00");  
				    inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				    inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				    
				   	lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
					
					inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
					inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
					inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
					inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
					inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
					inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
					
					inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
				    inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				    // The fee columns go in along with the consult fee, unlike IRRHandPayConFee,
				    // which carries only the consult fee.
				    inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
				    inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				    inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
				    
					inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
					inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
					
					CalcLoanPay CBB = new CalcLoanPay();
				    CBB.CalcBackBill(inputPara, bb);
				    bb.InsertBackBill();
					lb.UpdateLoanBalance();
				    LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
				     	
				    bb.executeBatch();
				    Detail.executeBatch();
				    Gen.executeBatch();
				    
					new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);

		        } 
		        
			    bb.close();
		        Detail.close();
		        Gen.close();
		        if(rs!=null)rs.close();
		        if(stmt!=null)stmt.close();
	    }
	  	
		/**
		 * Settles the consult fee and fee of an open bill in place. Each amount must be covered by
		 * its ledger subject, or the method throws before anything is written. TopBusinessType
		 * "020" with this bank code checks a different pair of subjects.
		 */
		public  void HandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
	
		    	LedgerDetail Detail = new LedgerDetail();
		    	LedgerGeneral Gen = new LedgerGeneral();
		    	LoanBalance lb = new LoanBalance();
		    	BackBill bb = new BackBill();
		    	
		    	bb.OpenUpdateBackBill(connection);
		    	lb.OpenUpdateLoanBalance(connection);
		    	Detail.OpenInsertLedgerDetail(connection);
		    	Gen.OpenUpAndInLedgerGeneral(connection);
		    	
		    	HashMap inputPara = new HashMap();
		        PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate," +
		        		"ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		        stmt.setString(1,BillNo);
		        ResultSet rs = stmt.executeQuery();
		        if (rs.next()){
		        	
		        	// Loaded early because the subjects to check depend on TopBusinessType and
		        	// bank code; it is loaded again below with the same key.
		        	lb.SetLoanBalance(rs.getString("PutOutNo"),connection);
		        	if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo())){
		        		// The consult fee and the fee are checked against separate subjects; the
		        		// first failing check throws before the second runs, and nothing has been
		        		// queued yet.
		        		if(checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),connection)){
		        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        		}
		        		if(checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),connection)){
		        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        		}
		        	}else{
		        		if(checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),connection)){
		        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        		}
		        		if(checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),connection)){
		        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        		}
		        	}
		        	
		        	String SerialNo = ""+TransNo+BillNo;
			    	
				    inputPara = SetInputPara(inputPara,"TransNo",TransNo);
				    inputPara = SetInputPara(inputPara,"BillNo",BillNo);
				    inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				    inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
					inputPara = SetInputPara(inputPara,"DeductType","S");
				    inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
				    
				    inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));  
				    inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				    inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
				    
				   	lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
					
					inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
					inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
					inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
					inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
					inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
					inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
					
					inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
				    inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				    inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
				    inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));

					inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
					inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
					inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
					
					CalcLoanPay CBB = new CalcLoanPay();
				    CBB.CalcBackBill(inputPara, bb);
				    bb.UpdateBackBill();
					lb.UpdateLoanBalance();
				    LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
				     	
				    bb.executeBatch();
				    Detail.executeBatch();
				    Gen.executeBatch();
				    
					new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);

		        } 
		        
			    bb.close();
		        Detail.close();
		        Gen.close();
		        if(rs!=null)rs.close();
		        if(stmt!=null)stmt.close();
	    }
		
		/**
		 * Returns the next value of the sequence SEQ_CLEAN through StringTools.
		 */
		private String getAccountNo(Connection connection) throws Exception{
			return StringTools.getSequence(connection,"SEQ_CLEAN");
		}
		
	    /**
	     * Same flow as HandPayAcc but without ledger postings: only the bill, schedule and loan
	     * balance are updated, then HandLedgerGeneral runs.
	     */
	    public  void HandPayAccDC(String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
	    	LoanBalance lb = new LoanBalance();
	    	BackBill bb = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	
	    	bb.OpenUpdateBackBill (connection);
	    	lbs.OpenUpdateSql(connection);
	    	
	    	lbs.OpenInsertLoanBackStatus(connection);
	    	lb.OpenUpdateLoanBalance(connection);

	    	PreparedStatement stmt = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency," +
	    			"SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte," +
	    			"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate," +
	    			"PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
	    	stmt.setString(1,BillNo);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()){
				// Same absorb check as HandPayAcc; it throws before anything is queued.
				if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
						rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
	    			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				// SerialNo is TransNo+BillNo, while the map's BillNo stays the source number so
				// the update reaches the source bill.
				String SerialNo = ""+TransNo+BillNo;
				HashMap inputPara = new HashMap ();
 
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
		    	
				lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
				
				inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
		    	inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
		    	inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
		    	inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
		    	inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());

		    	inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
				inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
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
				
				inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
				inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
		    	inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
		    	inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
				
				// Bill, schedule and balance are computed in one pass, with no schedule flush
				// between them as in HandPayAcc.
				CalcLoanPay CBB = new CalcLoanPay();
				CBB.CalcBackBill(inputPara, bb);
				CBB.CalcLoanBackStatus(inputPara, lbs);
				CBB.CalcLoanBalance(inputPara, lb);

				lbs.UpdateSql();
				bb.UpdateBackBill();
				lb.UpdateLoanBalance();

				// No ledger holders exist in this method, so only these three batches run, and
				// HandLedgerGeneral follows with no new ledger rows from this method.
				bb.executeBatch();
				lbs.executeBatch();
				lb.executeBatch();

				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);
			}
          
			bb.close();
			lbs.close();
			lb.close();
			if(rs!=null)rs.close();
			if(stmt!=null)stmt.close();
	    }

	    /**
	     * Delegates everything, commits and rollback included, to the four-argument version.
	     */
	    public void BatchPayAcc(String TransNo,String AccDate,Connection connection)throws Exception{
	    	// Default return channel "10".
	    	BatchPayAcc(TransNo,AccDate,"10",connection);
	    }

	    /**
	     * Turns Deduct_Data rows into type "22" bills, committing every 500 bills. Bill numbers
	     * are DateNo plus an 8-digit counter that starts after the highest existing number for the
	     * date; a max of 41 gives DateNo+"00000042".
	     */
	    public void BatchPayAcc(String TransNo,String AccDate,String ReturnChannel,Connection connection)throws Exception{
	    	// DateNo is the prefix of every bill number created in this run.
	    	String DateNo = DateTools.getStringDate(AccDate);
	    	// Read once; the counter is then raised in memory for each bill made in this run.
	    	int maxNo = NumberTools.getMaxNo("Back_Bill","BillNo",DateNo,8,connection);
	    	String lastPutOutNo = "";
	    	ArrayList billList = new ArrayList();
	    	int count = 0;
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	BackBill bb = new BackBill();
	    	// bbFine serves only batchUpdateInteFine on the bill numbers collected in billList.
	    	BackBill bbFine = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	LoanBalance lb = new LoanBalance();
	    	DeductData dd = new DeductData();
	    	bb.OpenInsertBackBill(connection);
	    	bbFine.OpenUpdateBackBill(connection);
	    	lbs.OpenUpdateSql(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	dd.OpenDeleteDeductData(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	PreparedStatement pstLb = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
	    	// Ordered by PutOutNo and Sterm so all rows of one loan are adjacent. The loan balance
	    	// is loaded only when PutOutNo changes, so later terms build on the balance left by
	    	// earlier ones.
	    	PreparedStatement pstDd = connection.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
	    	// Rows are kept only when the actual amounts add up above 0, the loan is in status '0'
	    	// or '1', and the loan has no transfer contract number.
	    	ResultSet rs = pstDd.executeQuery();
	    	try{
	    		while(rs.next()){
	    			String PutOutNo = rs.getString("PutOutNo");
	    			// If the loan has no Loan_Balance row, lb keeps the previous loan's values.
	    			if(lastPutOutNo.equals("")||!lastPutOutNo.equals(PutOutNo)){
	    				pstLb.setString(1,PutOutNo);
	    				ResultSet rsLb = pstLb.executeQuery();
	    				if(rsLb.next()){
	    					lb.SetLoanBalance(rsLb);
	    				}
	    				rsLb.close();
	    				lastPutOutNo = PutOutNo;
	    			}
	    			// A new map for every row, so no key set for the previous row carries over.
	    			HashMap inputPara = new HashMap();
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
	    			
	    			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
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
	    			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID(),false);
	    			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod(),false);
	    			inputPara = SetInputPara(inputPara,"TransNo",TransNo,false);
	    			inputPara = SetInputPara(inputPara,"BillType","22",false);
	    			// AccountFlag is also part of the key of the Deduct_Data delete below.
	    			inputPara = SetInputPara(inputPara,"AccountFlag",rs.getString("AccountFlag"),false);
	    			inputPara = SetInputPara(inputPara,"AccDate",AccDate,false);
	    			inputPara = SetInputPara(inputPara,"DeductType","B",false);
	    			inputPara = SetInputPara(inputPara,"ReturnChannel",ReturnChannel,false);
	    			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo,false);
	    			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"),false);
	    			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"),false);
	    			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"),false);
	    			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency(),false);
	    			// DeductAccNo1 and DeductAccNo2 are put as empty strings rather than the row's
	    			// columns.
	    			inputPara = SetInputPara(inputPara,"DeductAccNo1","",false);
	    			inputPara = SetInputPara(inputPara,"DeductAccNo2","",false);
	    			inputPara = SetInputPara(inputPara,"PayAmount1",PayAmount1,false);
	    			
	    			// Only rows with a positive ActualAmount1 produce a bill; the Deduct_Data row
	    			// is deleted either way.
	    			if(ActualAmount1>0){
	    				// Raised only when a bill is made, so rows without a bill leave no gap in
	    				// the numbering.
	    				maxNo++;
	    				// BillNo is DateNo followed by the counter left-padded to 8 digits; e.g.
	    				// counter 7 gives DateNo+"00000007".
	    				String BillNo = DateNo+NumberTools.lPad(maxNo,8,'0');
	    				String SerialNo = TransNo+BillNo;
	    				// the deducted amount pays fee, out fine, inner fine, out interest, inner interest, interest, then overdue principal
	    				double leftAmt = ActualAmount1;
	    				// Example: 100 against fee 20, fines 5 and 5, out and inner interest 10
	    				// each and interest 30 pays those in full and 20 of principal. Any amount
	    				// beyond the principal cap is not assigned.
	    				if(leftAmt>ActualPayAmount1){
	    					leftAmt = leftAmt-ActualPayAmount1;
	    					inputPara = SetInputPara(inputPara,"ActualPayAmount1",ActualPayAmount1);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualPayAmount1",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualOutInteFine){
	    					leftAmt = leftAmt-ActualOutInteFine;
	    					inputPara = SetInputPara(inputPara,"ActualOutInteFine",ActualOutInteFine);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualOutInteFine",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualInnerInteFine){
	    					leftAmt = leftAmt-ActualInnerInteFine;
	    					inputPara = SetInputPara(inputPara,"ActualInnerInteFine",ActualInnerInteFine);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualInnerInteFine",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualOutInte){
	    					leftAmt = leftAmt-ActualOutInte;
	    					inputPara = SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualOutInte",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualInnerInte){
	    					leftAmt = leftAmt-ActualInnerInte;
	    					inputPara = SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualInnerInte",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualInte){
	    					leftAmt = leftAmt-ActualInte;
	    					inputPara = SetInputPara(inputPara,"ActualInte",ActualInte);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualInte",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualOverdueCorp){
	    					inputPara = SetInputPara(inputPara,"ActualOverdueCorp",ActualOverdueCorp);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualOverdueCorp",leftAmt);
	    				}
	    				inputPara = SetInputPara(inputPara,"BillNo",BillNo,false);
	    				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo,false);
	    				inputPara = SetInputPara(inputPara,"DeductAccNo",DeductAccNo,false);
	    				// Normal plus overdue balance of lb before CalcLoanBalance runs for this
	    				// row; e.g. 8000 and 200 give 8200.
	    				inputPara = SetInputPara(inputPara,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);
	    				inputPara = SetInputPara(inputPara,"OverDueInte",rs.getDouble("OverDueInte"),false);
	    				
	    				CalcLoanPay CLP = new CalcLoanPay();
	    				// The three calculators run before LedgerDeal and the queue calls after
	    				// it; all of them see the same map.
	    				CLP.CalcBackBill(inputPara, bb);
	    				CLP.CalcLoanBackStatus(inputPara, lbs);
	    				CLP.CalcLoanBalance(inputPara, lb);
	    				LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
	    				bb.InsertBackBill();
	    				lbs.UpdateSql();
	    				lb.UpdateLoanBalance();
	    				// Collected for batchUpdateInteFine at the next flush.
	    				billList.add(BillNo);
	    				count++;
	    			}
	    			dd.DeleteDeductData(PutOutNo,getIntInputPara(inputPara,"STerm"),getIntInputPara(inputPara,"AheadNum"),rs.getString("AccountFlag"));
	    			// Every 500 bills, all batches are executed, batchUpdateInteFine runs for the
	    			// collected bill numbers, the chunk is committed and the list is cleared.
	    			// Deletes queued for rows that made no bill wait for the next flush.
	    			if(count>=500){
	    				count = 0;
	    				bb.executeBatch();
	    				lbs.executeBatch();
	    				lb.executeBatch();
	    				dd.executeBatch();
	    				Detail.executeBatch();
	    				Gen.executeBatch();
	    				// Runs after bb's batch, so the bills named in billList have been inserted
	    				// by then.
	    				bbFine.batchUpdateInteFine(billList,connection);
	    				// Each commit makes the chunk permanent; a later failure rolls back only
	    				// the open chunk.
	    				connection.commit();
	    				billList.clear();
	    			}
	    		}
	    		// Flushes the final chunk, which can hold fewer than 500 bills or none at all.
	    		bb.executeBatch();
	    		lbs.executeBatch();
	    		lb.executeBatch();
	    		dd.executeBatch();
	    		Detail.executeBatch();
	    		Gen.executeBatch();
	    		bbFine.batchUpdateInteFine(billList,connection);
	    		billList.clear();
	    		connection.commit();
	    		bb.close();
	    		bbFine.close();
	    		lbs.close();
	    		lb.close();
	    		dd.close();
	    		Detail.close();
	    		Gen.close();
	    		rs.close();
	    		pstLb.close();
	    		pstDd.close();
	    		return;
	    	}catch(Exception e){
	    		// Rolls back only what was done since the last commit; chunks committed earlier
	    		// stay in place.
	    		connection.rollback();
	    		throw e;
	    	}
	    }

	    /**
	     * Creates type "11" bills for TransModle "2" loans from schedule rows due on AccDate,
	     * spreading the scheduled fee PayAmount1 as the amount. Commits every 500 bills.
	     */
	    public void BatchPayAccLF(String TransNo,String AccDate,Connection connection)throws Exception{
	    	String DateNo = DateTools.getStringDate(AccDate);
	    	int maxNo = NumberTools.getMaxNo("Back_Bill","BillNo",DateNo,8,connection);
	    	String lastPutOutNo = "";
	    	ArrayList billList = new ArrayList();
	    	int count = 0;
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	BackBill bb = new BackBill();
	    	BackBill bbFine = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	LoanBalance lb = new LoanBalance();
	    	bb.OpenInsertBackBill(connection);
	    	bbFine.OpenUpdateBackBill(connection);
	    	lbs.OpenUpdateSql(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	// Loan_Balance is re-read with Transmodle '2', the same filter as the schedule query.
	    	PreparedStatement pstLb = connection.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
	    	// There is no ORDER BY, so rows of one loan are not guaranteed to be adjacent; the
	    	// loan balance may be reloaded when a loan comes back.
	    	PreparedStatement pstLs = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
	    	// Only rows due exactly on AccDate are taken; payoffflag is not part of the filter.
	    	pstLs.setString(1,AccDate);
	    	ResultSet rs = pstLs.executeQuery();
	    	try{
	    		while(rs.next()){
	    			String PutOutNo = rs.getString("PutOutNo");
	    			if(lastPutOutNo.equals("")||!lastPutOutNo.equals(PutOutNo)){
	    				pstLb.setString(1,PutOutNo);
	    				ResultSet rsLb = pstLb.executeQuery();
	    				if(rsLb.next()){
	    					lb.SetLoanBalance(rsLb);
	    				}
	    				rsLb.close();
	    				lastPutOutNo = PutOutNo;
	    			}
	    			// A new map for every row, so no key from the previous row carries over.
	    			HashMap inputPara = new HashMap();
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
	    			// The schedule's due fee; it becomes the amount spread over the Actual* caps
	    			// below.
	    			double PayAmount1 = rs.getDouble("PayAmount1");
	    			double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");
	    			
	    			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	    			inputPara = SetInputPara(inputPara,"PayInte",PayInte);
	    			inputPara = SetInputPara(inputPara,"PayInnerInte",PayInnerInte);
	    			inputPara = SetInputPara(inputPara,"PayOutInte",PayOutInte);
	    			inputPara = SetInputPara(inputPara,"PayOverdueCorp",PayOverdueCorp);
	    			inputPara = SetInputPara(inputPara,"PayInnerInteFine",PayInnerInteFine);
	    			inputPara = SetInputPara(inputPara,"PayOutInteFine",PayOutInteFine);
	    			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	    			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
	    			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	    			inputPara = SetInputPara(inputPara,"BillType","11");
	    			inputPara = SetInputPara(inputPara,"AccDate",AccDate);
	    			inputPara = SetInputPara(inputPara,"DeductType","B");
	    			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
	    			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
	    			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
	    			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
	    			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	    			inputPara = SetInputPara(inputPara,"PayAmount1",PayAmount1);
	    			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	    			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
	    			inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
	    			
	    			double AvgFeeAmt = 0;
	    			// Example: a fee balance of 1200 with 4 terms left gives 300 per term. With no
	    			// terms left, the average stays 0 instead of dividing by zero.
	    			if("RL20150105000002".equals(lb.getBankCodeNo())&&"1010160".equals(lb.getBusinessType())){
	    				double FeeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(),connection).get("240101001")).doubleValue());
	    				// Example: CTerm 12 and term 8 give 4 terms left.
	    				int leftTerms = lb.getCTerm()-rs.getInt("STerm");
	    				if(lb.getBusinessType().equals("1010160")&&leftTerms!=0){
	    					AvgFeeAmt = FeeBalance/leftTerms;
	    				}
	    			}
	    			inputPara = SetInputPara(inputPara,"AvgFeeAmt",AvgFeeAmt);
	    			
	    			// Rows whose PayAmount1 is 0 produce no bill and no schedule update.
	    			if(PayAmount1>0){
	    				// Raised only for rows with a positive PayAmount1, so skipped rows leave
	    				// no gap in the numbering.
	    				maxNo++;
	    				String BillNo = DateNo+NumberTools.lPad(maxNo,8,'0');
	    				String SerialNo = TransNo+BillNo;
	    				// the fee amount pays fee, out fine, inner fine, out interest, inner interest, interest, then overdue principal
	    				double leftAmt = PayAmount1;
	    				// Same order as BatchPayAcc, capped by the schedule's Actual* columns;
	    				// e.g. 50 against a fee cap of 30 and an out-fine cap of 30 gives 30 and
	    				// 20.
	    				if(leftAmt>ActualPayAmount1){
	    					leftAmt = leftAmt-ActualPayAmount1;
	    					inputPara = SetInputPara(inputPara,"ActualPayAmount1",ActualPayAmount1);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualPayAmount1",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualOutInteFine){
	    					leftAmt = leftAmt-ActualOutInteFine;
	    					inputPara = SetInputPara(inputPara,"ActualOutInteFine",ActualOutInteFine);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualOutInteFine",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualInnerInteFine){
	    					leftAmt = leftAmt-ActualInnerInteFine;
	    					inputPara = SetInputPara(inputPara,"ActualInnerInteFine",ActualInnerInteFine);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualInnerInteFine",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualOutInte){
	    					leftAmt = leftAmt-ActualOutInte;
	    					inputPara = SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualOutInte",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualInnerInte){
	    					leftAmt = leftAmt-ActualInnerInte;
	    					inputPara = SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualInnerInte",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualInte){
	    					leftAmt = leftAmt-ActualInte;
	    					inputPara = SetInputPara(inputPara,"ActualInte",ActualInte);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualInte",leftAmt);
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>ActualOverdueCorp){
	    					inputPara = SetInputPara(inputPara,"ActualOverdueCorp",ActualOverdueCorp);
	    				}else{
	    					inputPara = SetInputPara(inputPara,"ActualOverdueCorp",leftAmt);
	    				}
	    				inputPara = SetInputPara(inputPara,"BillNo",BillNo);
	    				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
	    				
	    				CalcLoanPay CLP = new CalcLoanPay();
	    				CLP.CalcBackBill(inputPara, bb);
	    				CLP.CalcLoanBalance(inputPara, lb);
	    				LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
	    				bb.InsertBackBill();
	    				lbs.UpdateSql();
	    				lb.UpdateLoanBalance();
	    				billList.add(BillNo);
	    				count++;
	    			}
	    			// Unlike BatchPayAcc, there is no Deduct_Data delete; the flush is otherwise
	    			// the same.
	    			if(count>=500){
	    				count = 0;
	    				bb.executeBatch();
	    				lbs.executeBatch();
	    				lb.executeBatch();
	    				Detail.executeBatch();
	    				Gen.executeBatch();
	    				bbFine.batchUpdateInteFine(billList,connection);
	    				connection.commit();
	    				billList.clear();
	    			}
	    		}
	    		bb.executeBatch();
	    		lbs.executeBatch();
	    		lb.executeBatch();
	    		Detail.executeBatch();
	    		Gen.executeBatch();
	    		bbFine.batchUpdateInteFine(billList,connection);
	    		billList.clear();
	    		connection.commit();
	    		bb.close();
	    		bbFine.close();
	    		lbs.close();
	    		lb.close();
	    		Detail.close();
	    		Gen.close();
	    		rs.close();
	    		pstLb.close();
	    		pstLs.close();
	    		return;
	    	}catch(Exception e){
	    		connection.rollback();
	    		throw e;
	    	}
	    }

	    /**
	     * Creates one type "11" bill for each schedule row of this loan and term, for TransModle
	     * "3" or "4" loans in status 0 or 1; Sterm, ACCDATE and TranSchannel come from para.
	     * Commits every 500 bills and rolls back the open chunk on error.
	     */
	    public void BatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String, String> para,String TransSubCode,Connection connection)throws Exception{
	    	// Sterm is bound as a string parameter to ls.sterm in the schedule query.
	    	String STerm = DataConvert.toString(para.get("Sterm"));
	    	String AccDate = DataConvert.toString(para.get("ACCDATE"));
	    	String TranSchannel = DataConvert.toString(para.get("TranSchannel"));
	    	// DateNo prefixes every bill number created in this call.
	    	String DateNo = DateTools.getStringDate(AccDate);
	    	int maxNo = NumberTools.getMaxNo("Back_Bill","BillNo",DateNo,8,connection);
	    	int count = 0;
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	BackBill bb = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	LoanBalance lb = new LoanBalance();
	    	bb.OpenInsertBackBill(connection);
	    	lbs.OpenUpdateSql(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	PreparedStatement pstLb = connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
	    	// One bill per matching schedule row: each ahead number of the term gets its own bill.
	    	PreparedStatement pstLs = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
	    	pstLs.setString(1,STerm);
	    	pstLs.setString(2,PutOutNo);
	    	ResultSet rs = pstLs.executeQuery();
	    	try{
	    		while(rs.next()){
	    			String LoanNo = rs.getString("PutOutNo");
	    			// lb is reloaded for every row, not only on a change of loan as in
	    			// BatchPayAcc.
	    			pstLb.setString(1,LoanNo);
	    			ResultSet rsLb = pstLb.executeQuery();
	    			if(rsLb.next()){
	    				lb.SetLoanBalance(rsLb);
	    			}
	    			rsLb.close();
	    			// Every row takes a number, since every row makes a bill.
	    			maxNo++;
	    			String BillNo = DateNo+NumberTools.lPad(maxNo,8,'0');
	    			String SerialNo = TransNo+BillNo;
	    			HashMap inputPara = new HashMap();
	    			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
	    			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
	    			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	    			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	    			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
	    			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	    			inputPara = SetInputPara(inputPara,"BillType","11");
	    			inputPara = SetInputPara(inputPara,"AccDate",AccDate);
	    			inputPara = SetInputPara(inputPara,"DeductType","B");
	    			inputPara = SetInputPara(inputPara,"PutOutNo",LoanNo);
	    			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
	    			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
	    			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
	    			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	    			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	    			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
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
	    			inputPara = SetInputPara(inputPara,"TranSchannel",TranSchannel);
	    			
	    			new CalcLoanPay().CalcBackBill(inputPara, bb);
	    			LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
	    			bb.InsertBackBill();
	    			lbs.UpdateSql();
	    			lb.UpdateLoanBalance();
	    			// Pre-increment counts this bill before the test, so the 500th bill triggers
	    			// the flush.
	    			if(++count>=500){
	    				count = 0;
	    				bb.executeBatch();
	    				lbs.executeBatch();
	    				lb.executeBatch();
	    				Detail.executeBatch();
	    				Gen.executeBatch();
	    				connection.commit();
	    			}
	    		}
	    		bb.executeBatch();
	    		lbs.executeBatch();
	    		lb.executeBatch();
	    		Detail.executeBatch();
	    		Gen.executeBatch();
	    		connection.commit();
	    		bb.close();
	    		lbs.close();
	    		lb.close();
	    		Detail.close();
	    		Gen.close();
	    		rs.close();
	    		pstLb.close();
	    		pstLs.close();
	    		return;
	    	}catch(Exception e){
	    		connection.rollback();
	    		throw e;
	    	}
	    }

	    /**
	     * Same as BatchPayAccSZ, except the bill is type "04", PayCorpInte is dcPayCorp plus
	     * dcPayInte, and only the bill and ledger entries are queued.
	     */
	    public void IRRBatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String, String> para,String TransSubCode,Connection connection)throws Exception{
	    	String STerm = DataConvert.toString(para.get("Sterm"));
	    	String AccDate = DataConvert.toString(para.get("ACCDATE"));
	    	String TranSchannel = DataConvert.toString(para.get("TranSchannel"));
	    	String DateNo = DateTools.getStringDate(AccDate);
	    	int maxNo = NumberTools.getMaxNo("Back_Bill","BillNo",DateNo,8,connection);
	    	int count = 0;
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	BackBill bb = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	LoanBalance lb = new LoanBalance();
	    	bb.OpenInsertBackBill(connection);
	    	lbs.OpenUpdateSql(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	// Gen opens only the update statement here, not the combined update-and-insert one
	    	// used by BatchPayAccSZ.
	    	Gen.OpenUpdateLedgerGeneral(connection);
	    	PreparedStatement pstLb = connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
	    	PreparedStatement pstLs = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
	    	pstLs.setString(1,STerm);
	    	pstLs.setString(2,PutOutNo);
	    	ResultSet rs = pstLs.executeQuery();
	    	try{
	    		while(rs.next()){
	    			String LoanNo = rs.getString("PutOutNo");
	    			pstLb.setString(1,LoanNo);
	    			ResultSet rsLb = pstLb.executeQuery();
	    			if(rsLb.next()){
	    				lb.SetLoanBalance(rsLb);
	    			}
	    			rsLb.close();
	    			maxNo++;
	    			String BillNo = DateNo+NumberTools.lPad(maxNo,8,'0');
	    			String SerialNo = TransNo+BillNo;
	    			HashMap inputPara = new HashMap();
	    			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
	    			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
	    			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	    			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	    			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
	    			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	    			inputPara = SetInputPara(inputPara,"BillType","04");
	    			inputPara = SetInputPara(inputPara,"AccDate",AccDate);
	    			inputPara = SetInputPara(inputPara,"DeductType","B");
	    			inputPara = SetInputPara(inputPara,"PutOutNo",LoanNo);
	    			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
	    			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
	    			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
	    			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	    			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	    			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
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
	    			inputPara = SetInputPara(inputPara,"TranSchannel",TranSchannel);
	    			// Example: dcPayCorp 800 and dcPayInte 50 give 850.
	    			inputPara = SetInputPara(inputPara,"PayCorpInte",rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
	    			
	    			new CalcLoanPay().CalcBackBill(inputPara, bb);
	    			LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
	    			bb.InsertBackBill();
	    			if(++count>=500){
	    				count = 0;
	    				bb.executeBatch();
	    				lbs.executeBatch();
	    				lb.executeBatch();
	    				Detail.executeBatch();
	    				Gen.executeBatch();
	    				connection.commit();
	    			}
	    		}
	    		bb.executeBatch();
	    		lbs.executeBatch();
	    		lb.executeBatch();
	    		Detail.executeBatch();
	    		Gen.executeBatch();
	    		connection.commit();
	    		bb.close();
	    		lbs.close();
	    		lb.close();
	    		Detail.close();
	    		Gen.close();
	    		rs.close();
	    		pstLb.close();
	    		pstLs.close();
	    		return;
	    	}catch(Exception e){
	    		connection.rollback();
	    		throw e;
	    	}
	    }

	    /**
	     * Creates type "02" bills, accounted on AccDate, for schedule rows due the next day
	     * (AccDate+1). Rows that are paid off or already have a settled type "02" bill for that
	     * term are skipped. Commits every 500 rows.
	     */
	    public void BatchPayAvgLF(String TransNo,String AccDate,Connection connection)throws Exception{
	    	// BusinessDate becomes the bill's AccDate, while NextDate is both the due date
	    	// searched for and the bill's PayDate.
	    	String BusinessDate = AccDate;
	    	String DateNo = DateTools.getStringDate(AccDate);
	    	// Example: AccDate on day D gives NextDate D+1, so a schedule row due on D+1 is billed
	    	// on D.
	    	String NextDate = DateTools.getRelativeDate(AccDate,"D",1);
	    	int dealCount = 0;
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	BackBill bb = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	LoanBalance lb = new LoanBalance();
	    	bb.OpenInsertBackBill(connection);
	    	lbs.OpenUpdateSql(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	// Built once and prepared again for each row; NextDate is concatenated into the text.
	    	String minPayDateSql = "select min(ls.paydate) as PayDate "+
	    							"from loanback_status ls where ls.putoutno=? "+
	    							"and ls.payoffflag='0' "+
	    							"and ls.paydate<='"+NextDate+"' ";
	    	// The NOT EXISTS clause makes a rerun skip terms whose type "02" bill is already
	    	// settled.
	    	PreparedStatement stmt = connection.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
	    	// payoffflag<>'1' admits every flag value other than '1', not only '0'.
	    	stmt.setString(1,NextDate);
	    	ResultSet rs = stmt.executeQuery();
	    	GetLedgerDetailList gld = new GetLedgerDetailList();
	    	try{
	    		while(rs.next()){
	    			dealCount++;
	    			String minPayDate = "";
	    			// A statement is prepared and closed for every row read.
	    			PreparedStatement sph = connection.prepareStatement(minPayDateSql);
	    			sph.setString(1,rs.getString("putoutno"));
	    			ResultSet sr = sph.executeQuery();
	    			if(sr.next()){
	    				minPayDate = DataConvert.toString(sr.getString("PayDate"));
	    			}
	    			sr.close();
	    			sph.close();
	    			if(minPayDate == ""){
	    				minPayDate = NextDate;
	    			}
	    			// Days from the earliest unpaid due date up to the next day, compared below
	    			// with the bank's no-interest window.
	    			int totaldays = DateTools.getDays(minPayDate,NextDate);
	    			// lb is reloaded for every row by loan number.
	    			lb.SetLoanBalance(rs.getString("putoutno"),connection);
	    			String PutOutNo = rs.getString("putoutno");
	    			rs.getString("bankcodeno");
	    			rs.getString("businesstype");
	    			rs.getString("orgid");
	    			int sterm = rs.getInt("sterm");
	    			int aheadnum = rs.getInt("aheadnum");
	    			rs.getDouble("cashflow");
	    			double feedeferredvalue = rs.getDouble("feedeferredvalue");
	    			double feeinte = rs.getDouble("feeinte");
	    			double confee = rs.getDouble("confee");
	    			double payinte = rs.getDouble("payinte");
	    			double payoverduecorp = rs.getDouble("payoverduecorp");
	    			
	    			HashMap inputPara = new HashMap();
	    			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	    			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	    			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
	    			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	    			inputPara = SetInputPara(inputPara,"BillType","02");
	    			inputPara = SetInputPara(inputPara,"AccDate",BusinessDate);
	    			inputPara = SetInputPara(inputPara,"DeductType","B");
	    			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
	    			inputPara = SetInputPara(inputPara,"STerm",sterm);
	    			inputPara = SetInputPara(inputPara,"AheadNum",aheadnum);
	    			inputPara = SetInputPara(inputPara,"PayDate",NextDate);
	    			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	    			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	    			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
	    			inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
	    			// Taken whole from the schedule row; the bill keeps them even when they are
	    			// zeroed for the ledger below.
	    			inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(feedeferredvalue,2));
	    			inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeinte,2));
	    			inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confee,2));
	    			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
	    			// PayCorpInte carries due principal plus interest only for TransModle "2", "3"
	    			// and "4"; other loans post 0.
	    			if(!"2".equals(lb.getTransModle())&&!"3".equals(lb.getTransModle())&&!"4".equals(lb.getTransModle())){
	    				inputPara = SetInputPara(inputPara,"PayCorpInte",0);
	    			}else{
	    				// Example: payoverduecorp 800 and payinte 50 give PayCorpInte 850.
	    				inputPara = SetInputPara(inputPara,"PayCorpInte",payoverduecorp+payinte);
	    			}
	    			// The key is TransNo+DateNo+PutOutNo, so a rerun for the same date produces
	    			// the same number.
	    			String BillNo = TransNo+DateNo+lb.getPutOutNo();
	    			// SerialNo adds TransNo again; e.g. TransNo "X", DateNo "D" and loan "L" give
	    			// BillNo "XDL" and SerialNo "XXDL".
	    			String SerialNo = TransNo+BillNo;
	    			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
	    			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
	    			// The bill is computed from the map before the three fee interest values below
	    			// are zeroed, so the bill keeps them and only LedgerDeal sees the zeros.
	    			new CalcLoanPay().CalcBackBill(inputPara, bb);
	    			// beyond the no-interest window no fee interest is posted to the ledger
	    			if(totaldays>gld.getNotCalInte(lb.getBankCodeNo(),connection)){
	    				// Example: with a no-interest window of 80, an earliest unpaid due date 81
	    				// days before NextDate zeroes the three values; 80 days keeps them.
	    				inputPara = SetInputPara(inputPara,"MonyInte",0);
	    				inputPara = SetInputPara(inputPara,"PayMonyInte",0);
	    				inputPara = SetInputPara(inputPara,"ConFeeInte",0);
	    			}
	    			LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
	    			bb.InsertBackBill();
	    			// dealCount counts every row, and every row queues a bill, so each chunk is
	    			// 500 bills.
	    			if(dealCount%500==0){
	    				bb.executeBatch();
	    				Detail.executeBatch();
	    				Gen.executeBatch();
	    				connection.commit();
	    				System.out.println("已处理"+dealCount+"笔");
	    			}
	    		}
	    		// lbs and lb are not executed: this method queues no schedule or balance updates.
	    		bb.executeBatch();
	    		Detail.executeBatch();
	    		Gen.executeBatch();
	    		connection.commit();
	    		bb.close();
	    		lbs.close();
	    		lb.close();
	    		Detail.close();
	    		Gen.close();
	    		rs.close();
	    		stmt.close();
	    		return;
	    	}catch(Exception e){
	    		connection.rollback();
	    		throw e;
	    	}
	    }

	    /**
	     * Settles an open bill in place only if its loan belongs to BankCodeNo; otherwise nothing
	     * is written. PayMoney and ActualPayMoney both come from the loan balance, not from the
	     * bill.
	     */
	    public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String AccDate,Connection connection)throws Exception{
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	LoanBalance lb = new LoanBalance();
	    	BackBill bb = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	bb.OpenUpdateBackBill(connection);
	    	lbs.OpenUpdateSql(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	PreparedStatement stmt = connection.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
	    	stmt.setString(1,BankCodeNo);
	    	stmt.setString(2,BillNo);
	    	ResultSet rs = stmt.executeQuery();
	    	if(rs.next()){
	    		// Same duplicate check as HandPayAcc, run before any map is built.
	    		if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
	    				rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
	    			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
	    		}
	    		// SerialNo is TransNo+BillNo; the map's BillNo stays the source number, so the
	    		// bill is updated in place.
	    		String SerialNo = ""+TransNo+BillNo;
	    		HashMap inputPara = new HashMap();
	    		inputPara = SetInputPara(inputPara,"TransNo",TransNo);
	    		inputPara = SetInputPara(inputPara,"BillNo",BillNo);
	    		inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
	    		inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
	    		inputPara = SetInputPara(inputPara,"DeductType","S");
	    		inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
	    		inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
	    		inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
	    		inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
	    		// SendDate is not put into the map here, unlike HandPayAcc.
	    		inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
	    		
	    		lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),connection);
	    		
	    		inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
	    		inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
	    		inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    		inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	    		inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
	    		inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
	    		inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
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
	    		inputPara = SetInputPara(inputPara,"PayMoney",lb.getPayMoney());
	    		inputPara = SetInputPara(inputPara,"ActualPayMoney",lb.getPayMoney());
	    		inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
	    		inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
	    		inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
	    		
	    		CalcLoanPay CLP = new CalcLoanPay();
	    		CLP.CalcBackBill(inputPara, bb);
	    		CLP.CalcLoanBackStatus(inputPara, lbs);
	    		// All three calculators run before any queue call, with no schedule flush in
	    		// between.
	    		CLP.CalcLoanBalance(inputPara, lb);
	    		lbs.UpdateSql();
	    		bb.UpdateBackBill();
	    		lb.UpdateLoanBalance();
	    		LedgerDeal(Detail,Gen,inputPara,register("LoanBalance",lb).register("BackBill",bb));
	    		bb.executeBatch();
	    		lbs.executeBatch();
	    		lb.executeBatch();
	    		Detail.executeBatch();
	    		Gen.executeBatch();
	    		new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);
	    		// Here CalcLoanPay2.LoanBackStatus runs after HandLedgerGeneral, and only for
	    		// transaction 2401.
	    		if(TransNo.equals("2401")){
	    			new CalcLoanPay2().LoanBackStatus(inputPara,connection);
	    		}
	    	}
	    	bb.close();
	    	lbs.close();
	    	lb.close();
	    	Detail.close();
	    	Gen.close();
	    	if(rs!=null)rs.close();
	    	if(stmt!=null)stmt.close();
	    }

	    /**
	     * Spreads the unused part of each GJJ_CTOB amount for AccDate over the loan's unpaid terms
	     * due on or before CalcDayInteDate, one type "22" bill per term visited. The used amount
	     * is recorded back on GJJ_CTOB. Commits every 500 GJJ rows.
	     */
	    public void BatchRushPayAcc(String TransNo,String AccDate,Connection connection)throws Exception{
	    	String DateNo = DateTools.getStringDate(AccDate);
	    	int maxNo = NumberTools.getMaxNo("Back_Bill","BillNo",DateNo,8,connection);
	    	String lastPutOutNo = "";
	    	ArrayList billList = new ArrayList();
	    	int count = 0;
	    	LedgerDetail Detail = new LedgerDetail();
	    	LedgerGeneral Gen = new LedgerGeneral();
	    	BackBill bb = new BackBill();
	    	BackBill bbFine = new BackBill();
	    	LoanBackStatus lbs = new LoanBackStatus();
	    	LoanBalance lb = new LoanBalance();
	    	bb.OpenInsertBackBill(connection);
	    	bbFine.OpenUpdateBackBill(connection);
	    	lbs.OpenUpdateSql(connection);
	    	lb.OpenUpdateLoanBalance(connection);
	    	Detail.OpenInsertLedgerDetail(connection);
	    	Gen.OpenUpAndInLedgerGeneral(connection);
	    	PreparedStatement pstLb = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
	    	// nvl treats a missing useAmt as 0 when the consumed amount is added.
	    	PreparedStatement pstUse = connection.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
	    	// Only unpaid terms due on or before the loan's CalcDayInteDate, in term and
	    	// ahead-number order; the statement is rerun for each fund row.
	    	PreparedStatement pstLs = connection.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
	    	// The two halves match loans through getGjjLoanNo with '1' and with '2', and union all
	    	// keeps a row that both halves return. PayAmt is the part of the amount not used
	    	// before.
	    	PreparedStatement pstGjj = connection.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') union all  Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");
	    	pstGjj.setString(1,AccDate);
	    	pstGjj.setString(2,AccDate);
	    	ResultSet rs = pstGjj.executeQuery();
	    	try{
	    		while(rs.next()){
	    			String PutOutNo = rs.getString("PutOutNo");
	    			// lb is reloaded only when the loan changes between fund rows.
	    			if(lastPutOutNo.equals("")||!lastPutOutNo.equals(PutOutNo)){
	    				pstLb.setString(1,PutOutNo);
	    				ResultSet rsLb = pstLb.executeQuery();
	    				if(rsLb.next()){
	    					lb.SetLoanBalance(rsLb);
	    				}
	    				rsLb.close();
	    				lastPutOutNo = PutOutNo;
	    			}
	    			// Example: PayAmt 1000 with useAmt 300 gives 700 here.
	    			double leftAmt = rs.getDouble("PayAmt");
	    			// Rows with nothing left to use are skipped and make no bill.
	    			if(leftAmt<=0){
	    				continue;
	    			}
	    			pstLs.setString(1,PutOutNo);
	    			ResultSet rsLs = pstLs.executeQuery();
	    			// Terms are taken in order of Sterm and AheadNum until the amount runs out.
	    			// Example: 100 against fines 2 and 3, inner interest 5, interest 40, overdue
	    			// principal 30 and current principal 50 pays everything except the current
	    			// principal, which gets the last 20.
	    			while(rsLs.next()&&leftAmt!=0){
	    				// Outstanding parts of this term; the steps below cut each one down to
	    				// what the amount actually pays.
	    				double CurrentCorp = rsLs.getDouble("PayCurrentCorp")-rsLs.getDouble("ActualCurrentCorp");
	    				double DefaultCorp = rsLs.getDouble("PayDefaultCorp")-rsLs.getDouble("ActualDefaultCorp");
	    				double OverdueCorp = rsLs.getDouble("PayOverdueCorp")-rsLs.getDouble("ActualOverdueCorp");
	    				double Inte = rsLs.getDouble("PayInte")-rsLs.getDouble("ActualInte");
	    				double InnerInte = rsLs.getDouble("PayInnerInte")-rsLs.getDouble("ActualInnerInte");
	    				double OutInte = rsLs.getDouble("PayOutInte")-rsLs.getDouble("ActualOutInte");
	    				double InnerInteFine = rsLs.getDouble("PayInnerInteFine")-rsLs.getDouble("ActualInnerInteFine");
	    				double OutInteFine = rsLs.getDouble("PayOutInteFine")-rsLs.getDouble("ActualOutInteFine");
	    				// the fund amount pays fines, interest, then principal of this term
	    				if(leftAmt>OutInteFine){
	    					leftAmt = leftAmt-OutInteFine;
	    				}else{
	    					// Once leftAmt is 0, every later part of this term is set to 0 by its
	    					// else branch, as long as that part is not negative.
	    					OutInteFine = leftAmt;
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>InnerInteFine){
	    					leftAmt = leftAmt-InnerInteFine;
	    				}else{
	    					InnerInteFine = leftAmt;
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>OutInte){
	    					leftAmt = leftAmt-OutInte;
	    				}else{
	    					OutInte = leftAmt;
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>InnerInte){
	    					leftAmt = leftAmt-InnerInte;
	    				}else{
	    					InnerInte = leftAmt;
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>Inte){
	    					leftAmt = leftAmt-Inte;
	    				}else{
	    					Inte = leftAmt;
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>OverdueCorp){
	    					leftAmt = leftAmt-OverdueCorp;
	    				}else{
	    					OverdueCorp = leftAmt;
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>DefaultCorp){
	    					leftAmt = leftAmt-DefaultCorp;
	    				}else{
	    					DefaultCorp = leftAmt;
	    					leftAmt = 0;
	    				}
	    				if(leftAmt>CurrentCorp){
	    					leftAmt = leftAmt-CurrentCorp;
	    				}else{
	    					CurrentCorp = leftAmt;
	    					leftAmt = 0;
	    				}
	    				// One bill per term visited, including the last term, which the amount may
	    				// reach only in part.
	    				HashMap inputPara = new HashMap();
	    				maxNo++;
	    				String BillNo = DateNo+NumberTools.lPad(maxNo,8,'0');
	    				String SerialNo = TransNo+BillNo;
	    				inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
	    				inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
	    				inputPara = SetInputPara(inputPara,"PayCurrentCorp",rsLs.getDouble("PayCurrentCorp"),false);
	    				inputPara = SetInputPara(inputPara,"PayInte",rsLs.getDouble("PayInte"));
	    				// Actual* keys carry the paid parts rounded to 2 places; Pay* keys carry
	    				// the schedule's full due amounts.
	    				inputPara = SetInputPara(inputPara,"ActualCurrentCorp",NumberTools.round(CurrentCorp,2),false);
	    				inputPara = SetInputPara(inputPara,"ActualInte",NumberTools.round(Inte,2));
	    				inputPara = SetInputPara(inputPara,"PayDefaultCorp",rsLs.getDouble("PayDefaultCorp"),false);
	    				inputPara = SetInputPara(inputPara,"PayInnerInte",rsLs.getDouble("PayInnerInte"),false);
	    				inputPara = SetInputPara(inputPara,"ActualDefaultCorp",NumberTools.round(DefaultCorp,2),false);
	    				inputPara = SetInputPara(inputPara,"ActualInnerInte",NumberTools.round(InnerInte,2));
	    				inputPara = SetInputPara(inputPara,"PayOverdueCorp",rsLs.getDouble("PayOverdueCorp"),false);
	    				inputPara = SetInputPara(inputPara,"PayOutInte",rsLs.getDouble("PayOutInte"),false);
	    				inputPara = SetInputPara(inputPara,"ActualOverdueCorp",NumberTools.round(OverdueCorp,2));
	    				inputPara = SetInputPara(inputPara,"ActualOutInte",NumberTools.round(OutInte,2));
	    				inputPara = SetInputPara(inputPara,"PayInnerInteFine",rsLs.getDouble("PayInnerInteFine"),false);
	    				inputPara = SetInputPara(inputPara,"PayOutInteFine",rsLs.getDouble("PayOutInteFine"),false);
	    				inputPara = SetInputPara(inputPara,"ActualInnerInteFine",NumberTools.round(InnerInteFine,2));
	    				inputPara = SetInputPara(inputPara,"ActualOutInteFine",NumberTools.round(OutInteFine,2));
	    				inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID(),false);
	    				inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod(),false);
	    				inputPara = SetInputPara(inputPara,"TransNo",TransNo,false);
	    				inputPara = SetInputPara(inputPara,"BillNo",BillNo,false);
	    				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo,false);
	    				inputPara = SetInputPara(inputPara,"BillType","22",false);
	    				inputPara = SetInputPara(inputPara,"AccountFlag","0",false);
	    				inputPara = SetInputPara(inputPara,"AccDate",AccDate,false);
	    				inputPara = SetInputPara(inputPara,"DeductType","B",false);
	    				// Return channel "30" and AccountFlag "0" are fixed for this run.
	    				inputPara = SetInputPara(inputPara,"ReturnChannel","30",false);
	    				inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo,false);
	    				inputPara = SetInputPara(inputPara,"STerm",rsLs.getInt("STerm"),false);
	    				inputPara = SetInputPara(inputPara,"AheadNum",rsLs.getInt("AheadNum"),false);
	    				inputPara = SetInputPara(inputPara,"PayDate",rsLs.getString("PayDate"),false);
	    				inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency(),false);
	    				inputPara = SetInputPara(inputPara,"DeductAccNo",rsLs.getString("DeductAccNo"),false);
	    				inputPara = SetInputPara(inputPara,"DeductAccNo1",rsLs.getString("DeductAccNo1"),false);
	    				inputPara = SetInputPara(inputPara,"DeductAccNo2",rsLs.getString("DeductAccNo2"),false);
	    				inputPara = SetInputPara(inputPara,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);
	    				inputPara = SetInputPara(inputPara,"OverDueInte",rsLs.getDouble("OverDueInte"),false);
	    				inputPara = SetInputPara(inputPara,"BusinessSubType",lb.getBusinessSubType());
	    				inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
	    				// BankFlag is "0" for an empty, null or "PAB" flag and "1" for "SDB"; any
	    				// other flag leaves it unset.
	    				if(!"".equals(lb.getBankFlag())&&lb.getBankFlag()!=null&&!"PAB".equals(lb.getBankFlag())){
	    					if(lb.getBankFlag().equals("SDB")){
	    						inputPara = SetInputPara(inputPara,"BankFlag","1");
	    					}
	    				}else{
	    					inputPara = SetInputPara(inputPara,"BankFlag","0");
	    				}
	    				// All three calculators see the real split of the amount over this term.
	    				CalcLoanPay CLP = new CalcLoanPay();
	    				CLP.CalcBackBill(inputPara, bb);
	    				CLP.CalcLoanBackStatus(inputPara, lbs);
	    				CLP.CalcLoanBalance(inputPara, lb);
	    				// The calculators above have already used the real split. The ledger call
	    				// instead gets overdue principal as paid, its negative as interest (30
	    				// gives -30.00), and 0 for the fines and the other interest.
	    				HashMap ledgerPara = SetInputPara(inputPara,"ActualOverdueCorp",NumberTools.round(OverdueCorp,2));
	    				ledgerPara = SetInputPara(ledgerPara,"ActualInte",NumberTools.round(0.0-OverdueCorp,2));
	    				ledgerPara = SetInputPara(ledgerPara,"ActualInnerInteFine",0.0);
	    				ledgerPara = SetInputPara(ledgerPara,"ActualOutInteFine",0.0);
	    				ledgerPara = SetInputPara(ledgerPara,"ActualOutInte",0.0);
	    				ledgerPara = SetInputPara(ledgerPara,"ActualInnerInte",0.0);
	    				LedgerDeal(Detail,Gen,ledgerPara,register("LoanBalance",lb).register("BackBill",bb));
	    				// Queued after LedgerDeal, as in BatchPayAcc.
	    				bb.InsertBackBill();
	    				lbs.UpdateSql();
	    				billList.add(BillNo);
	    			}
	    			rsLs.close();
	    			// The loan balance update is queued once per GJJ row, after all of its terms.
	    			lb.UpdateLoanBalance();
	    			// Adds what this row consumed to useAmt; e.g. 100 available with 20 left over
	    			// adds 80.
	    			pstUse.setDouble(1,rs.getDouble("PayAmt")-leftAmt);
	    			pstUse.setString(2,rs.getString("LoanNo"));
	    			pstUse.addBatch();
	    			// count counts GJJ rows, not bills, so one chunk can hold more than 500 bills.
	    			if(++count>=500){
	    				count = 0;
	    				bb.executeBatch();
	    				lbs.executeBatch();
	    				lb.executeBatch();
	    				Detail.executeBatch();
	    				Gen.executeBatch();
	    				// The useAmt updates run in the same chunk as the bills, so each commit
	    				// records both together.
	    				pstUse.executeBatch();
	    				bbFine.batchUpdateInteFine(billList,connection);
	    				connection.commit();
	    				billList.clear();
	    			}
	    		}
	    		bb.executeBatch();
	    		lbs.executeBatch();
	    		lb.executeBatch();
	    		Detail.executeBatch();
	    		Gen.executeBatch();
	    		pstUse.executeBatch();
	    		bbFine.batchUpdateInteFine(billList,connection);
	    		billList.clear();
	    		connection.commit();
	    		bb.close();
	    		bbFine.close();
	    		lbs.close();
	    		lb.close();
	    		Detail.close();
	    		Gen.close();
	    		rs.close();
	    		pstLb.close();
	    		pstGjj.close();
	    		pstLs.close();
	    		pstUse.close();
	    		return;
	    	}catch(Exception e){
	    		// Rolls back only the open chunk and rethrows; fund rows of committed chunks keep
	    		// their useAmt.
	    		connection.rollback();
	    		throw e;
	    	}
	    }
}
