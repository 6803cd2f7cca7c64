/*
 * Posts loan repayments, prepayments, payoffs, fee charges and waivers as bill, schedule, balance
 * and ledger rows. Nearly every method follows one path. It reads a source row (an unpaid or
 * settled bill, a Deduct_Data row, a schedule row or a GJJ_CTOB amount) and copies its amounts,
 * plus the loan's attributes from a LoanBalance bean, into a HashMap under fixed key names.
 * CalcLoanPay or CalcAheadPay then fills the BackBill, LoanBackStatus and LoanBalance beans from
 * that map, and the same map goes to LedgerDeal for the ledger rows. Each bean must be opened on
 * the connection before rows are queued on it, and its batch must run before it is closed. The
 * class holds no fields, so methods share state only through rows already written on the
 * connection, such as the fee totals AutoPayOff leaves on business_putout for IrrRepayLoan.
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
 * Repayment, prepayment, payoff and fee postings for loans. Each method writes bills, schedule
 * rows, balances and ledger rows through batch statements on the caller's connection. Only the
 * methods that loop over many rows commit. Those methods and AutoIrrPutOut roll back on failure.
 */
public class TransPayHandAheadPayAcc_200204  extends TransProvider implements TransactionImpl {

	/**
	 * Entry point through TransactionImpl. transCode is passed on as transNo, and TranSchannel
	 * becomes the channel that HandAheadPayAcc uses to limit its delete of schedule rows. Any
	 * exception from HandAheadPayAcc propagates unchanged. Nothing here commits or rolls back, so
	 * the caller decides what happens to the work done on the connection.
	 */
	@Override
	public void execute(String transCode, String putOutNo, String payDate,
			String TranSchannel, ASValuePool aspTrans, Connection conn)
			throws Exception {
		// putOutNo is passed in the billNo position, so callers supply the type 21 bill number
		// here. payDate and aspTrans are not used.
		HandAheadPayAcc(transCode, putOutNo, TranSchannel, conn);
	}


    /**
     * Returns false when an unpaid schedule row for this loan, term and AheadNum still owes at
     * least the given amount in every component and is already due. For a regular term (AheadNum
     * 0) that means due on or before calcdayintedate; for a prepayment term, AccDate on or before
     * the business date. Callers throw when this returns true.
     */
    public boolean check(String putOutNo, int sterm, int aheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
             double ActualInnerFine,double ActualOutFine,Connection conn) throws Exception  {
    // Starts at true, the error result, and is cleared only when the query returns a row. A loan
    // with no schedule rows, or a term that owes less than the payment in any one component,
    // therefore reports an error.
    boolean bReturn = true;
    // Each condition compares what the term still owes on a component, Pay minus Actual, with the
    // amount about to be paid. Example: PayInte 100 and ActualInte 40 leave 60, so an ActualInte
    // argument of 70 fails the test and no row matches. The nested select on loan_balance is
    // compared with Paydate, so it must give at most one row for the loan or the database raises
    // an error. The amounts are joined into the text as Java doubles, and putOutNo goes through
    // escapeSql, which doubles single quotes.
    String sql="select * from LoanBack_Status where PutOutNo="+
               "'"+StringEscapeUtils.escapeSql(putOutNo)+"'"+" and Sterm="+sterm+" and AheadNum="+aheadNum+
               " and PayOverdueCorp-ActualOverdueCorp>="+ActualOverdueCorp+
               " and PayInte-ActualInte>="+ActualInte+
               " and PayInnerInte-ActualInnerInte>="+ActualInnerInte+
               " and PayOutInte-ActualOutInte>="+ActualOutInte+
               " and PayInnerInteFine-ActualInnerInteFine>="+ActualInnerFine+
               " and PayOutInteFine-ActualOutInteFine>="+ActualOutFine +" and PayOffFlag='0'"+
               " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+" ) and aheadnum = 0) or "+
               " (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
    Statement stmt = conn.createStatement();
    ResultSet rs = stmt.executeQuery(sql);
    // Only whether a row exists matters; none of its columns are read.
    if (rs.next()){
      bReturn = false;
    }
    rs.close();
    stmt.close();
    return bReturn;
  }
	  
    /**
     * Returns "0" when the given amounts exactly clear what is still owed on the term, fee
     * included, and "1" otherwise. The SQL comparison is exact, so a residue of 0.001 gives "1".
     */
    public String checkFinsh(String putOutNo, int sterm, int aheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
            double ActualInnerFine,double ActualOutFine,double payamount1,Connection conn) throws Exception  {
   	 // Starts at "1", the not-cleared result, and changes only when a row matches.
   	 String v_bool = "1";
   // Unlike check, this query has no PayOffFlag or due-date condition, so a term already marked
   // paid off can still match. Every component, fee included, must come to exactly zero after the
   // payment is subtracted. Example: PayInte 100, ActualInte 40 and an ActualInte argument of 60
   // give 100-40-60=0 for that component, and all the other components must also come to 0.
   String sql="select * from LoanBack_Status where PutOutNo="+
              "'"+StringEscapeUtils.escapeSql(putOutNo)+"'"+" and Sterm="+sterm+" and AheadNum="+aheadNum+
              " and PayOverdueCorp-ActualOverdueCorp-"+ActualOverdueCorp+"=0"+
              " and PayInte-ActualInte-"+ActualInte+"=0"+
              " and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0"+
              " and PayOutInte-ActualOutInte-"+ActualOutInte+"=0"+
              " and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerFine+"=0"+
              " and PayOutInteFine-ActualOutInteFine-"+ActualOutFine +"=0"+
              " and payamount1-ActualPayAmount1- "+payamount1+"=0";
   Statement stmt = conn.createStatement();
   ResultSet rs = stmt.executeQuery(sql);
   if (rs.next()){
	   v_bool = "0";
   }
   rs.close();
   stmt.close();
   return v_bool;
 }
  
    /**
     * "0" when a bill of this term points to a 7003 ledger credit on subject 600101010 or
     * 600104003; "1" otherwise.
     */
    public String checkAGVFee(String putOutNo, int sterm, int aheadNum,Connection conn) throws Exception  {
   	 // Starts at "1", meaning no earlier posting was found for the term.
   	 String v_bool = "1";
   // The inner query collects the bill numbers of ledger rows that meet three conditions: the
   // transaction id begins with 7003, the subject is one of the two fee subjects, and the credit
   // amount is positive. The outer query keeps those bills that belong to the same loan, term and
   // AheadNum. Any bill type and any bill status counts.
   String sql="select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+
   "' "+
   "  and sterm="+sterm+" and aheadnum= "+aheadNum;
   Statement stmt = conn.createStatement();
   ResultSet rs = stmt.executeQuery(sql);
   if (rs.next()){
	   v_bool = "0";
   }
   rs.close();
   stmt.close();
   return v_bool;
 }
    
   /**
    * Returns true when no ledger balance of the subject reaches amount; callers treat true as an
    * error. Debit and credit balances are added before the comparison.
    */
   public boolean checkBalance(String putOutNo,String subjectno,double amount,Connection conn) throws Exception {
           // Starts at true, the error result. It stays true when the loan has no ledger_general
           // row for the subject.
           boolean bReturn = true;
           // Each ledger_general row of the loan and subject is tested on its own, and one row
           // that reaches the amount is enough. Example: debit balance 0, credit balance 120 and
           // amount 100 give 120 >= 100, so false is returned and the caller goes on. amount is
           // joined in as a Java double, and both strings pass through escapeSql.
           String sql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'" + " and (debitbalance+creditbalance)>="+amount +" and subjectno='"+StringEscapeUtils.escapeSql(subjectno)+"'" ;
           Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(sql);
        if(rs.next()){bReturn = false;}
        rs.close();
        stmt.close();
        return bReturn;
    }

  /**
   * Posts an unpaid (status 0) bill as a new type 03 bill numbered transNo+billNo. If billNo has
   * no unpaid bill, nothing is written.
   */
  public void HandirrPayAcc(String transNo,String billNo,String accDate,Connection conn) throws Exception{
	  
	    String LoanPayFlag = "";
        double  feeInte = 0.0d;
        double  feeCorp = 0.0d;
	    // One bean per record kind. Each bean owns the statements opened on it below, and all of
	    // them run on conn, so the bill, schedule, balance and ledger rows land in the caller's
	    // transaction.
	    LedgerDetail LD1 = new LedgerDetail();
	    LedgerGeneral LG1 = new LedgerGeneral();
	    LoanBalance LB1 = new LoanBalance();
	    BackBill BackBill =new BackBill();
	    LoanBackStatus LS1 = new LoanBackStatus();
	    // BackBill is opened for insert only. A new bill is written, and this method leaves the
	    // source bill row as it is.
	    BackBill.OpenInsertBackBill(conn);
	    // LS1 is opened for update and insert. Only UpdateSql is queued on it below, after
	    // CalcLoanIRRBackStatus has filled it.
	    LS1.OpenUpdateSql(conn);
	    LS1.OpenInsertLoanBackStatus(conn);
	    LB1.OpenUpdateLoanBalance(conn);
	    LD1.OpenInsertLedgerDetail(conn);
	    LG1.OpenUpAndInLedgerGeneral(conn);

	    // inputp1 collects named values for the calculators and for LedgerDeal. SetInputPara hands
	    // back the map, which is assigned back on every line.
	    HashMap inputp1 = new HashMap();
	    // Only a bill in status 0 is read. If BillNo matched several rows, only the first would be
	    // used.
	    PreparedStatement pstmt1 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
	    		"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
	    		"AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"+
	    		"dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
	    pstmt1.setString(1,billNo);
	    ResultSet rs1 = pstmt1.executeQuery();
	    // With no unpaid bill, the whole posting is skipped and the method only closes the beans
	    // and the query.
	    if(rs1.next()){
	      // The bill's due and paid amounts for each component are copied unchanged under the same
	      // key names. The later calculation steps and LedgerDeal take them from the map.
	      inputp1 =  this.SetInputPara(inputp1,"PayInte",rs1.getDouble("PayInte"));
	      inputp1 =  this.SetInputPara(inputp1,"ActualInte",rs1.getDouble("ActualInte"));
	      inputp1 =  this.SetInputPara(inputp1,"PayInnerInte",rs1.getDouble("PayInnerInte"));
	      inputp1 =  this.SetInputPara(inputp1,"ActualInnerInte",rs1.getDouble("ActualInnerInte"));
	      
	      inputp1 =  this.SetInputPara(inputp1,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
	      inputp1 =  this.SetInputPara(inputp1,"PayOutInte",rs1.getDouble("PayOutInte"));
	      inputp1 =  this.SetInputPara(inputp1,"ActualOverdueCorp",rs1.getDouble("ActualOverdueCorp"));
	      inputp1 =  this.SetInputPara(inputp1,"ActualOutInte",rs1.getDouble("ActualOutInte"));
	      
	      inputp1 =  this.SetInputPara(inputp1,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"));
	      inputp1 =  this.SetInputPara(inputp1,"PayOutInteFine",rs1.getDouble("PayOutInteFine"));
	      inputp1 =  this.SetInputPara(inputp1,"ActualInnerInteFine",rs1.getDouble("ActualInnerInteFine"));
	      inputp1 =  this.SetInputPara(inputp1,"ActualOutInteFine",rs1.getDouble("ActualOutInteFine"));

	      inputp1 =  this.SetInputPara(inputp1,"ActualPayAmount1",rs1.getDouble("ActualPayAmount1"));
	      inputp1 =  this.SetInputPara(inputp1,"PayAmount1",rs1.getDouble("PayAmount1"));
	      inputp1 =  this.SetInputPara(inputp1,"PayMoney",rs1.getDouble("PayMoney"));
	      inputp1 =  this.SetInputPara(inputp1,"ActualPayMoney",rs1.getDouble("ActualPayMoney"));
	      
	      // The dc columns are copied as well, because for three bank codes the cash flow further
	      // down is built from them.
	      inputp1 =  this.SetInputPara(inputp1,"dcPayCorp",rs1.getDouble("dcPayCorp"));
	      inputp1 =  this.SetInputPara(inputp1,"dcActualCorp",rs1.getDouble("dcActualCorp"));
	      inputp1 =  this.SetInputPara(inputp1,"dcPayInte",rs1.getDouble("dcPayInte"));
	      inputp1 =  this.SetInputPara(inputp1,"dcActualInte",rs1.getDouble("dcActualInte"));
	      inputp1 =  this.SetInputPara(inputp1,"dcPayInnerFine",rs1.getDouble("dcPayInnerFine"));
	      inputp1 =  this.SetInputPara(inputp1,"dcActualInnerFine",rs1.getDouble("dcActualInnerFine"));
	      inputp1 =  this.SetInputPara(inputp1,"dcPayOutFine",rs1.getDouble("dcPayOutFine"));
	      inputp1 =  this.SetInputPara(inputp1,"dcActualOutFine",rs1.getDouble("dcActualOutFine"));
	      inputp1 =  this.SetInputPara(inputp1,"dcPayDate",rs1.getString("dcPayDate"));
	      inputp1 =  this.SetInputPara(inputp1,"dcStatus",rs1.getString("dcStatus"));
	      inputp1 =  this.SetInputPara(inputp1,"batchserialno",rs1.getString("batchserialno"));
	      inputp1 =  this.SetInputPara(inputp1,"TranSchannel",rs1.getString("transchannel"));
	      // Loads the loan's balance row. Bank code, currency and the other loan attributes used
	      // below come from LB1. LB1 is also registered with LedgerDeal and queued for update.
	      LB1.SetLoanBalance(rs1.getString("PutOutNo"), conn);
	      
	      // Outstanding fee interest and fee principal for the bill's term; both stay 0 if the
	      // term row is missing.
	      PreparedStatement pstmt5 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
	      pstmt5.setInt(1,rs1.getInt("STerm"));
	      pstmt5.setString(2,rs1.getString("PutOutNo"));
	      pstmt5.setInt(3,rs1.getInt("AheadNum"));
	      ResultSet rs5 = pstmt5.executeQuery();
	      // The values are the unrounded differences as stored. They are rounded only where the
	      // PayFee keys are set.
	      if (rs5.next()){
	    	  feeInte = rs5.getDouble("feeinte");
	    	  feeCorp = rs5.getDouble("feecorp");
	    	  rs5.getDouble("cashflow");
	      }
	      rs5.close();
	      pstmt5.close();
          // Partial fee payment: the paid amount clears fee interest first and the rest goes to
          // fee principal. E.g. 100 paid with 30 interest due gives PayFeeInte 30 and PayFeeCorp
          // 70.
          if ((rs1.getDouble("PayAmount1")>rs1.getDouble("ActualpayAmount1"))){	    	  
        	    if (rs1.getDouble("ActualpayAmount1")-feeInte>0){
            	      // With feeInte of 0 or less, fee interest is set to 0, and fee principal is
            	      // still ActualpayAmount1 minus feeInte.
            	      if (feeInte > 0) {
        		            // The PayFee keys carry the value rounded to cents. The
        		            // ActualPayfeeInte and ActualFeeCorp keys carry it unrounded.
        		            inputp1 =  this.SetInputPara(inputp1,"PayFeeInte",NumberTools.round(feeInte,2));
                        inputp1 =  this.SetInputPara(inputp1,"ActualPayfeeInte",feeInte);
        		            inputp1 =  this.SetInputPara(inputp1,"PayFeeCorp",NumberTools.round(rs1.getDouble("ActualpayAmount1")-feeInte,2));
                        inputp1 =  this.SetInputPara(inputp1,"ActualFeeCorp",rs1.getDouble("ActualpayAmount1")-feeInte);
                    } else {
        		            inputp1 =  this.SetInputPara(inputp1,"PayFeeInte",0);
                        inputp1 =  this.SetInputPara(inputp1,"ActualPayfeeInte",0);
        		            inputp1 =  this.SetInputPara(inputp1,"PayFeeCorp",NumberTools.round(rs1.getDouble("ActualpayAmount1")-feeInte,2));
                        inputp1 =  this.SetInputPara(inputp1,"ActualFeeCorp",rs1.getDouble("ActualpayAmount1")-feeInte);            		        	
                    }
            	  }else{
            		  // The payment is not above the fee interest owed. Example: 20 paid with 30
            		  // interest due gives PayFeeInte 20 and PayFeeCorp 0.
            		  inputp1 =  this.SetInputPara(inputp1,"PayFeeInte",rs1.getDouble("ActualpayAmount1"));
                      inputp1 =  this.SetInputPara(inputp1,"ActualPayfeeInte",rs1.getDouble("ActualpayAmount1"));
                      inputp1 =  this.SetInputPara(inputp1,"PayFeeCorp",0);
                      inputp1 =  this.SetInputPara(inputp1,"ActualFeeCorp",0);
            	  }
				// For these three bank codes the cash flow is summed from the dc columns instead
				// of the regular actual columns.
				if (!"RL20160427000001".equals(LB1.getBankCodeNo())
										&& !"RL20160801000001".equals(LB1
												.getBankCodeNo())&&!"RL20160509000001".equals(LB1
														.getBankCodeNo())) {
					// For the other bank codes, cash flow is the paid overdue principal plus the
					// three paid interest columns, with fines left out. Example: 800, 40, 10 and 0
					// give 850.
					inputp1 = this
							.SetInputPara(
									inputp1,
									"PayCashFlow",
									rs1.getDouble("ActualOverdueCorp")
											+ rs1.getDouble("ActualInte")
											+ rs1
													.getDouble("ActualInnerInte")
											+ rs1
													.getDouble("ActualOutInte"));
				} else {
					// For the three listed bank codes, cash flow is the paid dc principal plus the
					// paid dc interest plus both paid dc fines.
					inputp1 = this
							.SetInputPara(
									inputp1,
									"PayCashFlow",
									rs1.getDouble("dcActualCorp")
											+ rs1.getDouble("dcActualInte")
											+ rs1
													.getDouble("dcActualInnerFine")
											+ rs1
													.getDouble("dcActualOutFine"));
				}
			} else {
				// Fee fully paid: the term's whole outstanding fee interest and principal are
				// settled.
				inputp1 = this.SetInputPara(inputp1,"PayFeeInte",NumberTools.round(feeInte,2));
				inputp1 = this.SetInputPara(inputp1,"ActualPayfeeInte",feeInte);
				inputp1 = this.SetInputPara(inputp1,"PayFeeCorp",NumberTools.round(feeCorp,2));
				inputp1 = this.SetInputPara(inputp1,"ActualFeeCorp",feeCorp);

				// The cash flow rule here is the same as in the partial-payment branch above.
				if (!"RL20160427000001".equals(LB1.getBankCodeNo())
						&& !"RL20160801000001".equals(LB1.getBankCodeNo())  && !"RL20160509000001".equals(LB1.getBankCodeNo())) {
					inputp1 = this
							.SetInputPara(
									inputp1,
									"PayCashFlow",
									rs1.getDouble("ActualOverdueCorp")
											+ rs1.getDouble("ActualInte")
											+ rs1
													.getDouble("ActualInnerInte")
											+ rs1
													.getDouble("ActualOutInte"));
				} else {
					inputp1 = this
							.SetInputPara(
									inputp1,
									"PayCashFlow",
									rs1.getDouble("dcActualCorp")
											+ rs1.getDouble("dcActualInte")
											+ rs1
													.getDouble("dcActualInnerFine")
											+ rs1
													.getDouble("dcActualOutFine"));
				}
            }

    	  // In both branches PayFineAmt is the paid inner plus outer interest fine. Example: 3 and
    	  // 2 give 5.
    	  if ("RL20160509000001".equals(LB1.getBankCodeNo()) ||
  	  	    "RL20160801000001".equals(LB1.getBankCodeNo()) ){
    	      inputp1 = this.SetInputPara(inputp1, "PayFineAmt", rs1
			        .getDouble("ActualInnerInteFine")
			        + rs1.getDouble("ActualOutInteFine"));
    	  } else {
	        inputp1 = this.SetInputPara(inputp1, "PayFineAmt", rs1
	  			        .getDouble("ActualInnerInteFine")
	  			        + rs1.getDouble("ActualOutInteFine"));
    	  }

		// SerialNo and the new BillNo are both transNo+billNo, so the new bill number is fixed by
		// the transaction and the source bill.
		inputp1 = this.SetInputPara(inputp1, "SerialNo", transNo+billNo);


		
		// AccDate comes from the bill. The accDate argument is used only as the cut-off for the
		// earliest unpaid due date below.
		inputp1 = this.SetInputPara(inputp1, "AccDate", rs1.getString("AccDate"));
		// DeductType B and BillType 03 are fixed here, whatever the source bill's own type.
		inputp1 = this.SetInputPara(inputp1, "DeductType", "B");
		inputp1 = this.SetInputPara(inputp1, "PutOutNo", rs1.getString("PutOutNo"));
		inputp1 = this.SetInputPara(inputp1, "STerm", rs1.getInt("STerm"));
		inputp1 = this.SetInputPara(inputp1, "AheadNum", rs1.getInt("AheadNum"));
		inputp1 = this.SetInputPara(inputp1, "BillType", "03");
		inputp1 = this.SetInputPara(inputp1, "PayDate", rs1.getString("PayDate"));
		inputp1 = this.SetInputPara(inputp1, "SendDate", rs1.getString("SendDate"));
		inputp1 = this.SetInputPara(inputp1, "Currency", LB1.getCurrency());
		inputp1 = this.SetInputPara(inputp1, "OrgID", LB1.getOrgID());
		inputp1 = this.SetInputPara(inputp1, "LoanTerm",LB1.getLoanTerm());
		inputp1 = this.SetInputPara(inputp1, "BusinessType",LB1.getBusinessType());
		inputp1 = this.SetInputPara(inputp1, "GracePeriod",LB1.getGracePeriod());
		inputp1 = this.SetInputPara(inputp1, "CustomerType",LB1.getCustomerType());
		inputp1 = this.SetInputPara(inputp1, "BankCodeNo",LB1.getBankCodeNo());
		inputp1 = this.SetInputPara(inputp1, "TransNo", transNo);
		inputp1 = this.SetInputPara(inputp1, "BillNo", (transNo+billNo));
		// The three fee keys start at 0 and are replaced only in the bank code branches further
		// down.
		inputp1 = this.SetInputPara(inputp1, "MonyInte", 0);
		inputp1 = this.SetInputPara(inputp1, "PayMonyInte",0);
		inputp1 = this.SetInputPara(inputp1, "ConFeeInte",0);
		inputp1 = this.SetInputPara(inputp1, "TopBusinessType",LB1.getTopBusinessType());
		
		// ManagerFeeCorp and ManagerFeeInte repeat whichever fee split was chosen above.
		inputp1 = this.SetInputPara(inputp1, "ManagerFeeCorp",getDoubleInputPara(inputp1, "ActualFeeCorp"));
		inputp1 = this.SetInputPara(inputp1, "ManagerFeeInte",getDoubleInputPara(inputp1, "ActualPayfeeInte"));
		System.out.println("##########################="+getDoubleInputPara(inputp1, "ActualFeeCorp"));
		System.out.println("##########################="+getDoubleInputPara(inputp1, "ActualPayfeeInte"));
		
		String finshLoan=this.checkFinsh(rs1.getString("PutOutNo"), rs1.getInt("STerm"), rs1.getInt("AheadNum"), rs1
				.getDouble("ActualOverdueCorp"),rs1.getDouble("ActualInte"),rs1
				.getDouble("ActualInnerInte"),rs1.getDouble("ActualOutInte"),rs1.getDouble("ActualInnerInteFine"),rs1.getDouble("ActualOutInteFine"),rs1.getDouble("ActualPayAmount1"),conn);
	
		// agvFeeFlag decides below whether the term's deferred, interest and consultancy fees are
		// posted with this bill.
		String agvFeeFlag=this.checkAGVFee(rs1.getString("PutOutNo"), rs1.getInt("STerm"), rs1.getInt("AheadNum"), conn);
		
		
		// Takes the first row returned for the term, whatever its AheadNum; all three amounts stay
		// 0 if there is none.
		PreparedStatement pstmt4 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
		pstmt4.setInt(1,rs1.getInt("STerm"));
		pstmt4.setString(2,rs1.getString("PutOutNo"));
	    ResultSet rs4 = pstmt4.executeQuery();
	    // These fee values feed only the bank code branches. They are separate from feeInte and
	    // feeCorp read above, which are outstanding amounts rather than the term's fee values.
	    double FeeDeferredAmt = 0.0d;
	    double FeeInte = 0.0d;
	    double ConFeeAMT = 0.0d;
	    if(rs4.next()){
	     FeeDeferredAmt = rs4.getDouble("feedeferredvalue");
	     FeeInte = rs4.getDouble("feeinte");
	     ConFeeAMT = rs4.getDouble("confee");
	    }
	    rs4.close();
	    pstmt4.close();	
	    
	     String PayDate="";
		 // Finds the earliest due date of an unpaid term on or before accDate. An aggregate
		 // without GROUP BY always returns one row, which holds null when no term qualifies.
		 String sqlPayDate = "select min(ls.paydate) as PayDate from loanback_status ls "+
						"where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";
		 Statement stmtPayDate = null;
	     PreparedStatement pstmtPayDate = conn.prepareStatement(sqlPayDate);
	     pstmtPayDate.setString(1, rs1.getString("PutOutNo"));
	     ResultSet rsPayDate = pstmtPayDate.executeQuery();
		 if(rsPayDate.next()){PayDate = DataConvert.toString(rsPayDate.getString("PayDate"));}
		 rsPayDate.close();
	     pstmtPayDate.close();
		 if(PayDate ==""){PayDate=accDate;}


		// Deferred, interest and consultancy fees are passed on only when checkAGVFee finds no
		// earlier 7003 posting for this term and the bank code is in one of these lists. Otherwise
		// they stay 0 as set above.
		if ("1".equals(agvFeeFlag)
				&& (LB1.getBankCodeNo().equals("RL20160427000001")
						|| LB1.getBankCodeNo().equals("RL20160509000001")
						|| LB1.getBankCodeNo().equals("RL20160801000001")
						|| LB1.getBankCodeNo().equals("RL20160418000001")
						|| LB1.getBankCodeNo().equals("RL20141128000002")
						|| LB1.getBankCodeNo().equals("RL20150105000002")
						|| LB1.getBankCodeNo().equals("RL20160413000004")
						|| LB1.getBankCodeNo().equals("RL20150331000005")
						|| LB1.getBankCodeNo().equals("RL20160602000001")
						|| LB1.getBankCodeNo().equals("RL20151021000002")
						|| LB1.getBankCodeNo().equals("RL20151127000001"))) {
			// Rounded to cents: the term's deferred fee value, fee interest and consultancy fee.
			inputp1 = this.SetInputPara(inputp1, "MonyInte",
					NumberTools.round(FeeDeferredAmt, 2));
			inputp1 = this.SetInputPara(inputp1, "PayMonyInte",				
					NumberTools.round(FeeInte, 2));			
			inputp1 = this.SetInputPara(inputp1, "ConFeeInte",
					NumberTools.round(ConFeeAMT, 2));
		} else if ("1".equals(agvFeeFlag)
				&& (LB1.getBankCodeNo().equals("RL20150629000003")
						|| LB1.getBankCodeNo().equals("RL20151110000001")
						|| LB1.getBankCodeNo().equals("RL20151214000001"))) {
			 inputp1 = this.SetInputPara(inputp1, "MonyInte",
					 NumberTools.round(FeeDeferredAmt, 2));
			 inputp1 = this.SetInputPara(inputp1, "PayMonyInte",				
					 NumberTools.round(FeeInte, 2));			
			 inputp1 = this.SetInputPara(inputp1, "ConFeeInte",
					 NumberTools.round(ConFeeAMT, 2));

		} else if ("1".equals(agvFeeFlag)
				&& LB1.getBankCodeNo().equals("RL20151210000001")) {
			 inputp1 = this.SetInputPara(inputp1, "MonyInte",
					 NumberTools.round(FeeDeferredAmt, 2));
			 inputp1 = this.SetInputPara(inputp1, "PayMonyInte",				
					 NumberTools.round(FeeInte, 2));			
			 inputp1 = this.SetInputPara(inputp1, "ConFeeInte",
					 NumberTools.round(ConFeeAMT, 2));

		} 
		
		
		// CalcBackBill fills the new bill from the map. The batch serial number is set afterwards,
		// taken directly from the source bill.
		CalcLoanPay CT = new CalcLoanPay();
	    CT.CalcBackBill(inputp1,BackBill);
	    BackBill.setBatchSerialNo(getStringInputPara(inputp1, "batchserialno"));
	    // This bill type fills the schedule row through CalcLoanIRRBackStatus rather than
	    // CalcLoanBackStatus.
	    CT.CalcLoanIRRBackStatus(inputp1,LS1);
	    // The schedule update, bill insert and balance update are queued in that order. LedgerDeal
	    // then posts the ledger rows from the same map.
	    LS1.UpdateSql();
	    BackBill.InsertBackBill();
	    LB1.UpdateLoanBalance();
	    // LedgerDeal gets the map plus the loan balance and the new bill, registered under the
	    // names LoanBalance and BackBill.
	    LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
	    // The batches run in the order bill, schedule, balance, ledger detail, ledger general.
	    BackBill.executeBatch();
	    LS1.executeBatch();
	    LB1.executeBatch();
	    LD1.executeBatch();
	    LG1.executeBatch();
	    BackBill.executeBatch();
	    // Runs after all batches have been executed, so it sees this posting's ledger rows.
	    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
				inputp1, "PutOutNo"), conn);
	  }
	  // Reached on normal completion, whether or not a bill was found.
	  BackBill.close();
	  LS1.close();
	  LB1.close();
	  LD1.close();
	  LG1.close();
	  if (rs1 != null) { rs1.close();}
	  if(pstmt1 != null){pstmt1.close();}
	  
	}
  /**
   * Posts an unpaid bill under its own bill type and updates that bill in place.
   */
  public void HandPayAcc(String transNo,String billNo,String accDate,Connection conn) throws Exception{
    String LoanPayFlag = "";
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    LoanBackStatus LS1 = new LoanBackStatus();
    
    // The source bill is updated in place, so BackBill is opened for update rather than insert.
    BackBill.OpenUpdateBackBill(conn);
    LS1.OpenUpdateSql(conn);
    LS1.OpenInsertLoanBackStatus(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);

    HashMap inputp1 = new HashMap();
    // Reads the unpaid bill together with its dc and channel columns. Unlike HandirrPayAcc,
    // batchserialno is not read.
    PreparedStatement pstmt1 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
    		+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
    		+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,"
    		+ "dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
    pstmt1.setString(1,billNo);
    ResultSet rs1 = pstmt1.executeQuery();
    if(rs1.next()){
      // Stops before any write when check finds no due term that can absorb these amounts.
      if (this.check(rs1.getString("PutOutNo"), rs1.getInt("STerm"), rs1.getInt("AheadNum"),rs1.getDouble("ActualOverdueCorp"),rs1.getDouble("ActualInte"),rs1.getDouble("ActualInnerInte"),
    		  rs1.getDouble("ActualOutInte"),rs1.getDouble("ActualInnerInteFine"),rs1.getDouble("ActualOutInteFine"),conn)){
          throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
        }

      // BillNo stays billNo, so UpdateBackBill changes the source bill. SerialNo is
      // transNo+billNo.
      inputp1 =  this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 =  this.SetInputPara(inputp1,"BillNo",billNo);
      inputp1 =  this.SetInputPara(inputp1,"SerialNo",transNo+billNo);

      inputp1 =  this.SetInputPara(inputp1,"AccDate",rs1.getString("AccDate"));
      // DeductType is S here, where HandirrPayAcc uses B.
      inputp1 =  this.SetInputPara(inputp1,"DeductType","S");
      inputp1 =  this.SetInputPara(inputp1,"PutOutNo",rs1.getString("PutOutNo"));
      inputp1 =  this.SetInputPara(inputp1,"STerm",rs1.getInt("STerm"));
      inputp1 =  this.SetInputPara(inputp1,"AheadNum",rs1.getInt("AheadNum"));
      // BillType is taken from the bill itself, so one method serves several bill types.
      inputp1 =  this.SetInputPara(inputp1,"BillType",rs1.getString("BillType"));
      inputp1 =  this.SetInputPara(inputp1,"PayDate",rs1.getString("PayDate"));
      inputp1 =  this.SetInputPara(inputp1,"SendDate",rs1.getString("SendDate"));

      // The balance is read only after the check has passed, so a rejected bill never loads it.
      LB1.SetLoanBalance(rs1.getString("PutOutNo"), conn);
      inputp1 =  this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
      inputp1 =  this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
      inputp1 =  this.SetInputPara(inputp1,"LoanTerm",LB1.getLoanTerm());
      inputp1 =  this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 =  this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
      inputp1 =  this.SetInputPara(inputp1,"CustomerType",LB1.getCustomerType());
      inputp1 =  this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
      // The due and paid amounts are copied under the same keys as in HandirrPayAcc.
      inputp1 =  this.SetInputPara(inputp1,"PayInte",rs1.getDouble("PayInte"));
      inputp1 =  this.SetInputPara(inputp1,"ActualInte",rs1.getDouble("ActualInte"));
      inputp1 =  this.SetInputPara(inputp1,"PayInnerInte",rs1.getDouble("PayInnerInte"));
      inputp1 =  this.SetInputPara(inputp1,"ActualInnerInte",rs1.getDouble("ActualInnerInte"));
      
      inputp1 =  this.SetInputPara(inputp1,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
      inputp1 =  this.SetInputPara(inputp1,"PayOutInte",rs1.getDouble("PayOutInte"));
      inputp1 =  this.SetInputPara(inputp1,"ActualOverdueCorp",rs1.getDouble("ActualOverdueCorp"));
      inputp1 =  this.SetInputPara(inputp1,"ActualOutInte",rs1.getDouble("ActualOutInte"));  
      
      inputp1 =  this.SetInputPara(inputp1,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"));
      inputp1 =  this.SetInputPara(inputp1,"PayOutInteFine",rs1.getDouble("PayOutInteFine"));
      inputp1 =  this.SetInputPara(inputp1,"ActualInnerInteFine",rs1.getDouble("ActualInnerInteFine"));
      inputp1 =  this.SetInputPara(inputp1,"ActualOutInteFine",rs1.getDouble("ActualOutInteFine"));            
      
      inputp1 =  this.SetInputPara(inputp1,"ActualPayAmount1",rs1.getDouble("ActualPayAmount1"));
      inputp1 =  this.SetInputPara(inputp1,"PayAmount1",rs1.getDouble("PayAmount1"));
      inputp1 =  this.SetInputPara(inputp1,"PayMoney",rs1.getDouble("PayMoney"));
      inputp1 =  this.SetInputPara(inputp1,"ActualPayMoney",rs1.getDouble("ActualPayMoney"));
      
      inputp1 =  this.SetInputPara(inputp1,"dcPayCorp",rs1.getDouble("dcPayCorp"));
      inputp1 =  this.SetInputPara(inputp1,"dcActualCorp",rs1.getDouble("dcActualCorp"));
      inputp1 =  this.SetInputPara(inputp1,"dcPayInte",rs1.getDouble("dcPayInte"));
      inputp1 =  this.SetInputPara(inputp1,"dcActualInte",rs1.getDouble("dcActualInte"));
      inputp1 =  this.SetInputPara(inputp1,"dcPayInnerFine",rs1.getDouble("dcPayInnerFine"));
      inputp1 =  this.SetInputPara(inputp1,"dcActualInnerFine",rs1.getDouble("dcActualInnerFine"));
      inputp1 =  this.SetInputPara(inputp1,"dcPayOutFine",rs1.getDouble("dcPayOutFine"));
      inputp1 =  this.SetInputPara(inputp1,"dcActualOutFine",rs1.getDouble("dcActualOutFine"));
      inputp1 =  this.SetInputPara(inputp1,"dcPayDate",rs1.getString("dcPayDate"));
      inputp1 =  this.SetInputPara(inputp1,"dcStatus",rs1.getString("dcStatus"));
      
      inputp1 =  this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
      inputp1 =  this.SetInputPara(inputp1,"TranSchannel",rs1.getString("transchannel"));
     
      // For transaction 2701, the principal and interest of all type 11 bills of the loan are
      // passed as PaySum; 0 when there are none.
      if(transNo.equals("2701")){
      // Every type 11 bill of the loan counts, whatever its status.
      PreparedStatement pstmt4 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
      pstmt4.setString(1, LB1.getPutOutNo());
      ResultSet rs4 = pstmt4.executeQuery();
      double paysum = 0.0d;
	    if(rs4.next()){
	    	paysum = rs4.getDouble("paySum");
	    }
	    rs4.close();
	    inputp1 =  this.SetInputPara(inputp1,"PaySum",paysum);
	    pstmt4.close();
      }

      // CalcBackBill and CalcLoanBackStatus fill the bill and the schedule row from the same map.
      CalcLoanPay CT = new CalcLoanPay();
      CT.CalcBackBill(inputp1,BackBill);
      CT.CalcLoanBackStatus(inputp1,LS1);
      LS1.UpdateSql();
      // The schedule batch is executed before CalcLoanBalanceLoanStatus, which receives the
      // connection, so any read of loanback_status it makes already sees this payment.
      LS1.executeBatch();
      // This balance step takes the connection. The batch methods and HandPayAccDC use
      // CalcLoanBalance without it.
      CT.CalcLoanBalanceLoanStatus(inputp1, LB1, conn);

      // The bill and balance updates are queued after the balance calculation, so they carry its
      // result.
      BackBill.UpdateBackBill();
      LB1.UpdateLoanBalance();
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
      // The schedule batch already ran above, so only the bill, balance and ledger batches run
      // here.
      BackBill.executeBatch();
      LB1.executeBatch();
      LD1.executeBatch();
      LG1.executeBatch();
      // Transactions 2401 and 2001 also run CalcLoanPay2, after the ledger batches have been
      // executed.
      if ("2401".equals(transNo) || "2001".equals(transNo)) {
    	new CalcLoanPay2().LoanBackStatus(inputp1, conn);
	  }
      // Runs for every transaction code, after CalcLoanPay2 where that applies.
      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);
    }
    BackBill.close();
    LS1.close();
    LB1.close();
    LD1.close();
    LG1.close();
    if (rs1 != null) { rs1.close();}
    if(pstmt1 != null){pstmt1.close();}
  }
  
  /**
   * Writes a type 08 payoff bill for putOutNo. It pro-rates the running term's fees up to the
   * payoff date, stores fee totals on the business_putout row putNoSerial and posts the ledger.
   * Nothing is committed here.
   */
  public void AutoPayOff(String transNo,String putNoSerial,String putOutNo,String accDate,Connection conn) throws Exception {
    // There is no schedule bean here, because schedule rows are only read.
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);
    BackBill.OpenInsertBackBill(conn);

    HashMap inputp1 = new HashMap();
    String FinalDate = "";
    // accDate may be moved to the day after the last 700101 posting; the bill keeps the original date
    String BusinessDate = accDate;

    // FinalDate stays empty when the loan has no 700101 posting. It is used only when the date
    // shift below applies.
    PreparedStatement stmt3 = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld "+
                                                    "where ld.putoutno=? and ld.transid='700101'");
    stmt3.setString(1, putOutNo);
    ResultSet rs3 =stmt3.executeQuery();
    // max over no rows still returns one row, holding null.
    if(rs3.next()){FinalDate = rs3.getString("occurdate");}
    rs3.close();
    stmt3.close();
    // The day after FinalDate. It becomes accDate for the lookups below only when the shift
    // applies.
    String FinalDate1=DateTools.getRelativeDate(FinalDate,"D",1);
    String PayDate="";
	 // Finds the earliest due date of an unpaid term on or before accDate, as in HandirrPayAcc.
	 // accDate is still the unshifted date at this point.
	 String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";
	 Statement stmt = null;
    PreparedStatement pstmt = conn.prepareStatement(sql);
    pstmt.setString(1, putOutNo);
    ResultSet rs = pstmt.executeQuery();
	 if(rs.next()){PayDate = DataConvert.toString(rs.getString("PayDate"));}
	 rs.close();
    pstmt.close();
	if(PayDate ==""){PayDate=accDate;}
	// days is 0 when no unpaid term falls due on or before accDate, because PayDate then falls
	// back to accDate.
	int days = DateTools.getDays(PayDate,accDate);
	// Loaded before the shift test, because that test needs the loan's bank code.
	LB1.SetLoanBalance(putOutNo, conn);
	GetLedgerDetailList GLD = new GetLedgerDetailList();
	// If the earliest unpaid due date lies more than getNotCalInte days before accDate, every
	// lookup below uses the day after the last 700101 posting instead. The bill date and the
	// overdue sum further down still use BusinessDate.
	if(days>GLD.getNotCalInte(LB1.getBankCodeNo(),conn)){accDate =FinalDate1;}
    // Picks the term after the last one due before accDate, i.e. the term still running. If no
    // term is due before accDate the subquery yields null, no row comes back and the fee amounts
    // stay 0.
    PreparedStatement pstmt4 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
    pstmt4.setString(1,putOutNo);
    pstmt4.setString(2,accDate);
    pstmt4.setString(3,putOutNo);
    ResultSet rs4 = pstmt4.executeQuery();
    int  StermCount=0;
    int  AheadNum = 0;
    double FeeDeferredAmt = 0.0d;
    double FeeInte = 0.0d;
    double FeeCorp = 0.0d;
    double payoffdate2= 0.0d;
    String Paydate1="";
    String Paydate2="";
    String Paydate3="";
    // These are the running term's values; all of them stay 0 when no row is found.
    if(rs4.next()){
      rs4.getInt("putoutday");
      FeeDeferredAmt = rs4.getDouble("feedeferredvalue");
      FeeInte = rs4.getDouble("feeinte");
      FeeCorp = rs4.getDouble("FeeCorp");
      Paydate3 = rs4.getString("paydate");
    }
    rs4.close();
    pstmt4.close();
    
    // If the running term falls due exactly on accDate and days is 80, its fees are left out of
    // the pro-rating below.
    if(Paydate3.equals(accDate)&&days==80){
    	FeeDeferredAmt = 0.0d;
    	FeeInte = 0.0d;
    	FeeCorp=0;
    }
    
    // The last term due before accDate gives the start date for DifDays and the remaining
    // consultancy fee posted as ConFeeInte.
    PreparedStatement pstmt7 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
    pstmt7.setString(1,putOutNo);
    pstmt7.setString(2,accDate);
    pstmt7.setString(3,putOutNo);
    ResultSet rs7 = pstmt7.executeQuery();
    if(rs7.next()){
    	Paydate1 = rs7.getString("paydate");
        payoffdate2 = rs7.getDouble("confeeremain");
    }
    rs7.close();
    pstmt7.close();


    // Reads the payoff totals kept on the business_putout row putNoSerial. The query computes
    // TolAMT as overdue balance plus inner interest plus the inner and outer interest fines; for
    // example 1000, 50, 5 and 3 give 1058. Every value stays 0 when the row is missing.
    PreparedStatement pstmt2 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"+
    "(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
    pstmt2.setString(1,putNoSerial);
    ResultSet rs2 = pstmt2.executeQuery();
    double OverDueBalance = 0.0d;
    double PayInnerInte = 0.0d;
    double holdbalance = 0.0d;
    double PayOutFine = 0.0d;
    double PayInteFine = 0.0d;
    double TolAMT = 0.0d;
    double Limitsum = 0.00d;
    
    if(rs2.next()){
    	OverDueBalance = rs2.getDouble("OverDueBalance");
    	PayInnerInte = rs2.getDouble("PayInnerInte");
        holdbalance = rs2.getDouble("holdbalance");
    	rs2.getDouble("PayAmount1");
    	rs2.getDouble("PayInnerInteFine");
    	TolAMT = rs2.getDouble("TolAMT");
    	Limitsum = rs2.getDouble("Limitsum");
    	PayOutFine = rs2.getDouble("PayOutFine");
    	PayInteFine = rs2.getDouble("PayInteFine");
    }
    rs2.close();
    pstmt2.close();

    // Sums the outstanding fee principal and fee interest over every term due on or before
    // accDate. With no such term the sums are SQL null, which getDouble reads as 0.
    PreparedStatement pstmt3 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
    pstmt3.setString(1,accDate);
    pstmt3.setString(2,putOutNo);
    ResultSet rs3_1 = pstmt3.executeQuery();
    double CalPayFeeInte = 0.00d;
    double CalPayFeeCorp = 0.00d;
    if(rs3_1.next()){
      CalPayFeeCorp = rs3_1.getDouble("corp");
      CalPayFeeInte = rs3_1.getDouble("Inte");
    }
    rs3_1.close();
    pstmt3.close();
    // DifDays counts the days of the running term already elapsed. Every pro-rated amount below
    // uses a 30-day month, e.g. FeeDeferredAmt 300 over 12 days gives MonyInte 120.00.
    int DifDays=DateTools.getDays(Paydate1,accDate);

	    // A fresh bill number for each payoff; STerm and AheadNum stay 0 on this bill.
	    String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);

	    inputp1 = this.SetInputPara(inputp1,"TransNo", transNo);
	    inputp1 = this.SetInputPara(inputp1,"BillNo", BillNo);
	    inputp1 = this.SetInputPara(inputp1,"SerialNo", transNo+BillNo);
	    // The bill keeps BusinessDate, the date before any shift.
	    inputp1 = this.SetInputPara(inputp1,"AccDate", BusinessDate);
	    inputp1 = this.SetInputPara(inputp1,"DeductType", "S");
	    inputp1 = this.SetInputPara(inputp1,"PutOutNo", putOutNo);
	    inputp1 = this.SetInputPara(inputp1,"STerm", StermCount);
	    inputp1 = this.SetInputPara(inputp1,"AheadNum", AheadNum);
	    inputp1 = this.SetInputPara(inputp1,"BillType", "08");
	    // PayDate is the due date of the last term due before accDate, or empty when there is
	    // none.
	    inputp1 = this.SetInputPara(inputp1,"PayDate", Paydate1);
	    // Characters 11 to 18 of getTodayNow are taken as the time part, so that string must be at
	    // least 19 characters long.
	    inputp1 = this.SetInputPara(inputp1,"SendDate",BusinessDate+" "+StringFunction.getTodayNow().substring(11,19));
	    inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
	    inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
	    inputp1 = this.SetInputPara(inputp1,"LoanTerm",LB1.getLoanTerm());
	    inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
	    inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
	    inputp1 = this.SetInputPara(inputp1,"CustomerType",LB1.getCustomerType());
	    inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
	    inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
	    // The running term's deferred fee and fee interest are pro-rated over DifDays. ConFeeInte
	    // is the last due term's remaining consultancy fee, taken in full. Example: FeeInte 45
	    // over 10 days gives PayMonyInte 15.00.
	    inputp1 = this.SetInputPara(inputp1,"MonyInte",NumberTools.round(FeeDeferredAmt/30*(DifDays),2));
	    inputp1 = this.SetInputPara(inputp1,"PayMonyInte",NumberTools.round(FeeInte/30*(DifDays),2));
	    inputp1 = this.SetInputPara(inputp1,"ConFeeInte",NumberTools.round(payoffdate2,2));

	    // Ledger balances fill AuditAmount and AvgAmount, and schedule sums fill OverDueCorp and
	    // PayOutAmt. Each stays 0 when its source is empty.
	    double AuditAmount = 0.00d;
	    double OverDueCorp = 0.00d;
	    double AvgAmount = 0.00d;
	    double DaiAmount = 0.00d;
	    double DaiCorpInte = 0.00d;
	    double PayOutAmt = 0.00d;
	    // A non-empty balance map must hold both 240101002 and 112201009; a missing key unboxes
	    // null and throws NullPointerException.
	    HashMap result = LedgerGeneral.getBalance(LB1.getPutOutNo(),conn);
	    if(result.size() > 0){
	      AuditAmount = NumberTools.toDouble(((Double)result.get("240101002")).doubleValue());
	      AvgAmount = NumberTools.toDouble(((Double)result.get("112201009")).doubleValue());
	    }      

	    // Sums the unpaid overdue principal and the three interests of terms due on or before
	    // BusinessDate, the unshifted date.
	    PreparedStatement pstmt5 = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+"+
	                               "ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte"+
	                               "-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls "+
	                               "where ls.putoutno=? and ls.paydate<=?");
	    pstmt5.setString(1,putOutNo);
	    pstmt5.setString(2,BusinessDate);
	    ResultSet rs5_1 =pstmt5.executeQuery();
	    if(rs5_1.next()){
	      OverDueCorp = rs5_1.getDouble("CorpInte");
	      rs5_1.getDouble("FeeCorp");
	    }
	    pstmt5.close();
	    rs5_1.close();
	    
	    // For TransModle 3 and 4 the unpaid sum is taken from the dc columns over all terms of the
	    // loan, with no date limit. It replaces the value read just above.
	    if("3".equals(LB1.getTransModle())||"4".equals(LB1.getTransModle())){
	    	PreparedStatement pstmt5_1 = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+"+
                    "ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"+
                    "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"+
                    "sum(ls.payoverduecorp-ls.actualoverduecorp+"+
                    "ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte"+
                    "-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"+
                    "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "+    
                    "   from loanback_status ls where ls.putoutno=? ");
	    	pstmt5_1.setString(1,putOutNo);
	    	ResultSet rs5_2 =pstmt5_1.executeQuery();
	    	if(rs5_2.next()){
	    	  OverDueCorp = rs5_2.getDouble("CorpInte");
	    	  rs5_2.getDouble("CorpSum");
	    	  rs5_2.getDouble("FeeCorp");
	    	  PayOutAmt = rs5_2.getDouble("PayOutAmt");
	    	}	    	 
	    	pstmt5_1.close();
	    	rs5_2.close();		    	
	    } 
	    

	    // DaiCorpInte stays 0 for TransModle 1; there PayDaiAmt carries TolAMT instead.
	    if("2".equals(LB1.getTransModle())||"3".equals(LB1.getTransModle())||"4".equals(LB1.getTransModle())){
	      DaiCorpInte = OverDueCorp;
	    }
	    // The deferred fee balance less its pro-rated part. Example: AuditAmount 200 and
	    // FeeDeferredAmt 90 over 10 days give 200 - 30 = 170.00. PayDeferFeeAmt below gets the
	    // same value.
	    inputp1 = this.SetInputPara(inputp1,"PayDeferFee",NumberTools.round(AuditAmount-FeeDeferredAmt/30*(DifDays),2));
	    
	    if("1".equals(LB1.getTransModle())){
	    	DaiAmount = TolAMT;
	    }
	    // PayDaiAmt and PayAmt hold the same value, which is 0 for every TransModle other than 1.
	    inputp1 = this.SetInputPara(inputp1,"PayDaiAmt",NumberTools.round(DaiAmount,2));
	    inputp1 = this.SetInputPara(inputp1,"PayAmt",NumberTools.round(DaiAmount,2));
	    // The principal balance less fee principal due to date, less the pro-rated running-term
	    // fee principal. Example: 1000 - 40 - 60/30*15 = 930.00. PayCorpFeeAmt below repeats this
	    // value.
	    inputp1 = this.SetInputPara(inputp1,"PayCorpAmt",NumberTools.round(AvgAmount-CalPayFeeCorp-FeeCorp/30*DifDays,2));
	    inputp1 = this.SetInputPara(inputp1,"PayDeferFeeAmt",NumberTools.round(AuditAmount-FeeDeferredAmt/30*(DifDays),2));
	    // Inner interest not covered by holdbalance, e.g. 50 due with 20 held gives 30.
	    double InnerInteBalance = PayInnerInte-holdbalance;
	    inputp1 = this.SetInputPara(inputp1,"PayCorpFeeAmt",NumberTools.round(AvgAmount-CalPayFeeCorp-FeeCorp/30*DifDays,2));
	    inputp1 = this.SetInputPara(inputp1,"PayDaiCorpInteAmt",NumberTools.round(DaiCorpInte,2));

	    // TransModle 3 and 4 build these amounts from OverDueBalance and the dc fines rather than
	    // from Limitsum and the unheld inner interest.
	    if(!"3".equals(LB1.getTransModle())&&!"4".equals(LB1.getTransModle())){
		    // Example: Limitsum 5000, InnerInteBalance 30, DaiCorpInte 200 and fines 10 and 5 give
		    // 5245.00. PayAcountAmt leaves out DaiCorpInte and gives 5045.00.
		    inputp1 = this.SetInputPara(inputp1,"PayDaiChangAmt",NumberTools.round(Limitsum+InnerInteBalance+DaiCorpInte+PayOutFine+PayInteFine,2));
		    inputp1 = this.SetInputPara(inputp1,"PayAcountAmt",NumberTools.round(Limitsum+InnerInteBalance+PayOutFine+PayInteFine,2));
	    }else {
	    	// Left unrounded. PayAcountAmt below is the same sum less DaiCorpInte, rounded to
	    	// cents.
	    	inputp1 = this.SetInputPara(inputp1,"PayDaiChangAmt",OverDueBalance+PayInnerInte+PayOutAmt+PayOutFine+PayInteFine);
	    	inputp1 = this.SetInputPara(inputp1,"PayAcountAmt",NumberTools.round(OverDueBalance+PayInnerInte+PayOutAmt+PayOutFine+PayInteFine-DaiCorpInte,2));
	    }
	    // Limitsum, InnerInteBalance and DaiCorpInte cancel out, so this is AvgAmount minus
	    // AuditAmount minus both pro-rated fees. Example: AvgAmount 1000, AuditAmount 200, FeeCorp
	    // 60 and FeeDeferredAmt 90 over 15 days give 1000 - 200 - 30 - 45 = 725. Not rounded.
	    inputp1 = this.SetInputPara(inputp1,"PayLossAmt",Limitsum+InnerInteBalance+AvgAmount-FeeCorp/30*DifDays+DaiCorpInte-AuditAmount-FeeDeferredAmt/30*(DifDays)-(Limitsum+InnerInteBalance+DaiCorpInte));

	    // These totals are the fees due up to accDate plus the pro-rated running term.
	    // IrrRepayLoan later reads them back and reduces them as it applies a payment.
	    PreparedStatement pstmt6 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
	    // Stored unrounded and sent at once with executeUpdate rather than in a batch, so later
	    // reads on this connection, such as IrrRepayLoan's, see the new totals. Example:
	    // CalPayFeeInte 40 plus FeeInte 30 over 10 days stores 50.
	    pstmt6.setDouble(1,CalPayFeeInte+FeeInte/30*(DifDays));
	    pstmt6.setDouble(2,CalPayFeeCorp+FeeCorp/30*(DifDays));
	    pstmt6.setString(3,putNoSerial);
	    pstmt6.executeUpdate();
	    pstmt6.close();


	    // CalcAheadPay builds the payoff bill. No UpdateLoanBalance call is made here; LB1 only
	    // feeds LedgerDeal.
	    new CalcAheadPay().CalcBackBill(inputp1,BackBill);
	    BackBill.InsertBackBill();
	    LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
	    // The ledger detail and general batches run before the bill insert batch.
	    LD1.executeBatch();
	    LG1.executeBatch();
	    BackBill.executeBatch();

    LB1.close();
    LD1.close();
    LG1.close();
    BackBill.close();
  }

  /**
   * Applies PayOverCorp to the loan as a type 07 bill. LB is opened and closed here, so the caller
   * must not use it afterwards.
   */
  public void IrrRepayLoan(String transNo, String putNo, double PayOverCorp,double corpInteFine,double PayInnerInteFine,double PayOutInteFine, LoanBalance LB,String BusinessDate, String AccDate,Connection conn) throws Exception{
    int AheadNum=0;
	  LedgerDetail LD1 = new LedgerDetail();
      LedgerGeneral LG1 = new LedgerGeneral();
      BackBill BackBill =new BackBill();
      // LB must already be loaded, because its STerm and loan attributes fill the map below.
      LB.OpenUpdateLoanBalance(conn);
      LD1.OpenInsertLedgerDetail(conn);
      LG1.OpenUpAndInLedgerGeneral(conn);
      BackBill.OpenInsertBackBill(conn);

      // prepayment and repayment hold the fee interest and fee principal owed. The _Temp values
      // hold the parts of this payment applied to them.
      double prepayment=0.0d;
      double repayment=0.0d;
      double certify=0.0d;
      double detail=0.0d;
      double prepayment_Temp=0.0d;
      double repayment_Temp=0.0d;
      double certify_Temp=0.0d;
		
      // Outstanding fee interest and principal as left on business_putout by AutoPayOff or by
      // earlier calls of this method, rounded to cents.
      PreparedStatement pstmt3 = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout "
						+ " WHERE serialno=?");
		pstmt3.setString(1, putNo);
		ResultSet rs3 = pstmt3.executeQuery();
		// Both stay 0 when putNo has no business_putout row. In that case the whole payment passes
		// straight on to the fines.
		if (rs3.next()) {
			prepayment = NumberTools.round(rs3.getDouble("payfeeinte"), 2);
			repayment = NumberTools.round(rs3.getDouble("payfeecorp"), 2);
		}
		rs3.close();
		pstmt3.close();
		
	HashMap inputp1 = new HashMap();
	String CarrierKey = "";
	// A fresh bill number is drawn on every call.
	String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
	inputp1 = this.SetInputPara(inputp1, "TransNo", transNo);
	inputp1 = this.SetInputPara(inputp1, "BillNo", BillNo);
	inputp1 = this.SetInputPara(inputp1, "SerialNo", transNo + BillNo);
    // AccDate and PayDate both take BusinessDate.
    inputp1 = this.SetInputPara(inputp1,"AccDate",BusinessDate);
    inputp1 = this.SetInputPara(inputp1,"DeductType","S");
    inputp1 = this.SetInputPara(inputp1,"PutOutNo",putNo);
    inputp1 = this.SetInputPara(inputp1,"STerm",LB.getSTerm());
    // AheadNum is stored as the string "0" here, where the other methods store an int.
    inputp1 = this.SetInputPara(inputp1,"AheadNum","0");
    inputp1 = this.SetInputPara(inputp1,"BillType","07");
    inputp1 = this.SetInputPara(inputp1,"PayDate",BusinessDate);
    inputp1 = this.SetInputPara(inputp1,"SendDate",BusinessDate+" "+StringFunction.getTodayNow().substring(11,19));
    inputp1 = this.SetInputPara(inputp1,"Currency",LB.getCurrency());
    inputp1 = this.SetInputPara(inputp1,"OrgID",LB.getOrgID());
    inputp1 = this.SetInputPara(inputp1,"LoanTerm",LB.getLoanTerm());
    inputp1 = this.SetInputPara(inputp1,"BusinessType",LB.getBusinessType());
    inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB.getGracePeriod());
    inputp1 = this.SetInputPara(inputp1,"CustomerType",LB.getCustomerType());
    inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB.getBankCodeNo());
    inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB.getTopBusinessType());
 
    // the paid amount covers fee interest, fee principal, the two fines and corpInteFine in turn; any rest goes to PayDaiAmt
    if(PayOverCorp>prepayment){
    	prepayment_Temp=prepayment;
    	PayOverCorp=PayOverCorp-prepayment;
    }else{
    	// Short payment. Example: PayOverCorp 80 against fee interest 100 applies 80 and leaves
    	// nothing for the later parts.
    	prepayment_Temp=PayOverCorp;
    	PayOverCorp=0.0d;
    }
    // Fee principal is next, under the same rule.
    if(PayOverCorp>repayment){
    	repayment_Temp=repayment;
    	PayOverCorp=PayOverCorp-repayment;
    }else{
    	repayment_Temp=PayOverCorp;
    	PayOverCorp=0.0d;
    }
    // A fine that is fully covered keeps its full value; only a short payment cuts it down to what
    // was left. A remainder equal to the component takes the else branch, which gives the same
    // value and leaves 0.
    if(PayOverCorp>PayInnerInteFine){
    	PayOverCorp=PayOverCorp-PayInnerInteFine;
    }else{
    	PayInnerInteFine=PayOverCorp;
    	PayOverCorp=0.0d;
    }
    if(PayOverCorp>PayOutInteFine){
    	PayOverCorp=PayOverCorp-PayOutInteFine;
    }else{
    	PayOutInteFine=PayOverCorp;
    	PayOverCorp=0.0d;
    }
    if(PayOverCorp>corpInteFine){
    	PayOverCorp=PayOverCorp-corpInteFine;
    }else{
    	corpInteFine=PayOverCorp;
    	PayOverCorp=0.0d;
    }
    // Example: 500 paid against fee interest 100, fee principal 200, fines 30 and 20 and
    // corpInteFine 50 leaves 100 for PayDaiAmt.
    if(PayOverCorp>0){
    	certify_Temp=PayOverCorp;
    }
    
    // The applied amounts are rounded to cents. PayForSum carries the applied corpInteFine.
    inputp1 =  this.SetInputPara(inputp1,"PayFeeCorp",NumberTools.round(repayment_Temp,2));
    inputp1 =  this.SetInputPara(inputp1,"PayFeeInte",NumberTools.round(prepayment_Temp,2));
    inputp1 =  this.SetInputPara(inputp1,"PayDaiAmt",NumberTools.round(certify_Temp,2));
    inputp1 =  this.SetInputPara(inputp1,"PayForSum",NumberTools.round(corpInteFine,2));
    inputp1 =  this.SetInputPara(inputp1,"ActualOutinteFine",PayInnerInteFine);
    inputp1 =  this.SetInputPara(inputp1,"ActuaLinnerInteFine",PayOutInteFine);
    
      // Subtracts only the parts applied, so any fee not covered stays due for the next payment.
      PreparedStatement pstmt4 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
      pstmt4.setDouble(1,prepayment_Temp);
      pstmt4.setDouble(2,repayment_Temp);
      pstmt4.setString(3,putNo);
      // Runs at once rather than in a batch, so a second call in the same transaction reads the
      // reduced totals. Example: 100 owed and 80 applied leave 20 for the next payment.
      pstmt4.executeUpdate();
      pstmt4.close();


      // CalcAheadPay builds the type 07 bill. No schedule row is written and no UpdateLoanBalance
      // call is made.
      CalcAheadPay CT = new CalcAheadPay();
      CT.CalcBackBill(inputp1,BackBill);
      BackBill.InsertBackBill();
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB).register("BackBill",BackBill));
      // The ledger detail and general batches run before the bill insert batch, as in AutoPayOff.
      LD1.executeBatch();
      LG1.executeBatch();
      BackBill.executeBatch();
      LB.close();
      LD1.close();
      LG1.close();
      BackBill.close();
  }

  /**
   * Books the disbursement fees as a type 01 bill. On any exception the whole connection is rolled
   * back, including any uncommitted work of the caller.
   */
  public void AutoIrrPutOut(String transNo,String putoutno,String BusinessDate,Connection conn) throws Exception {
		try {
			DateTools.getStringDate(BusinessDate);
			// A fresh bill number. CarrierKey, which is transNo plus that number, becomes
			// SerialNo.
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String CarrierKey = "";
			CarrierKey = transNo + billNo;
			LedgerDetail LD1 = new LedgerDetail();
			LedgerGeneral LG1 = new LedgerGeneral();
			BackBill BackBill = new BackBill();
			LoanBalance LB1 = new LoanBalance();

			BackBill.OpenInsertBackBill(conn);
			LB1.OpenUpdateLoanBalance(conn);
			LD1.OpenInsertLedgerDetail(conn);
			LG1.OpenUpAndInLedgerGeneral(conn);

			// The loan is loaded before its fee list is attached.
			LB1.SetLoanBalance(putoutno, conn);
			String FeeType = "01";
			// FeeAmount is the loan's total fee value; FeeAmt holds only the fees of type 01.
			double FeeAmount = LB1.getFeeTolValue();
			AcctFeeInfo acctfee = new AcctFeeInfo();
			// The fee list is attached to LB1 so the AcctFeeInfo helpers can read it from the
			// bean. acctfee is closed at the end of the try.
			LB1.setFeeList(acctfee.createAcctFeeInfoList(LB1.getPutOutNo(),"Loan", conn));
			// LB1's PayAmount1 becomes the amount of the fee with code 002 before LedgerDeal
			// receives LB1.
			LB1.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LB1, "002"));
              double FeeAmt = 0.0d;
            FeeAmt = AcctFeeInfo.getFeeAmtByType(LB1, "01");
			HashMap hm = new HashMap();
			// PayFeeAmt is the total fee rounded to cents. AccountFee below gets the same total
			// unrounded.
			hm = this.SetInputPara(hm,"PayFeeAmt",NumberTools.round(FeeAmount,2));
			hm = this.SetInputPara(hm,"FeeAmt",FeeAmt);
			hm = this.SetInputPara(hm,"LoanTerm",LB1.getLoanTerm());
			hm = this.SetInputPara(hm,"BusinessType",LB1.getBusinessType());
			hm = this.SetInputPara(hm,"OrgID",LB1.getOrgID());
			hm = this.SetInputPara(hm,"TransNo",transNo);
			hm = this.SetInputPara(hm,"BillType", FeeType);
			hm = this.SetInputPara(hm,"AccDate",BusinessDate);
			hm = this.SetInputPara(hm,"PayDate",BusinessDate);
			hm = this.SetInputPara(hm,"PutOutNo",putoutno);
			hm = this.SetInputPara(hm,"Currency",LB1.getCurrency());
			hm = this.SetInputPara(hm,"BillNo",billNo);
			hm = this.SetInputPara(hm,"SerialNo",CarrierKey);
			hm = this.SetInputPara(hm,"BankCodeNo",LB1.getBankCodeNo());
			hm = this.SetInputPara(hm,"AccountFee",FeeAmount);
			hm = this.SetInputPara(hm,"FeeAmt",FeeAmt);
			// SendDate is the current time string, not BusinessDate.
			hm = this.SetInputPara(hm,"SendDate",StringFunction.getTodayNow());
			hm = this.SetInputPara(hm,"TopBusinessType",LB1.getTopBusinessType());
			LedgerDeal(LD1, LG1, hm, register("LoanBalance", LB1).register("BackBill", BackBill));
			// Only the two ledger batches run here; no UpdateLoanBalance call is made on LB1.
			LD1.executeBatch();
			LG1.executeBatch();
			// The bill is written after the ledger rows. insertBackBillDC closes BackBill.
			insertBackBillDC(LB1, BackBill, BusinessDate, billNo, hm);

			LB1.close();
			LD1.close();
			LG1.close();
			acctfee.close();
		} catch (Exception e) {		
			conn.rollback();
			throw e;
		}
  }
  
  /**
   * Writes a settled (status 1) type 01 bill with zero term amounts; only the two fee fields come
   * from the map. Executes and closes BackBill, so it cannot be used afterwards.
   */
  public void insertBackBillDC(LoanBalance LB,BackBill BackBill,String busiDate ,String BillNo,HashMap<String, AttributeField> inputparameter) throws Exception{
	      // Fields are set directly on the bean rather than through a calculator, so anything not
	      // set here keeps whatever the bean holds.
	      BackBill.setPutOutNo(LB.getPutOutNo());
	      BackBill.setBillNo(BillNo);
	      BackBill.setCurrency(LB.getCurrency());
	      BackBill.setBillType("01");
	      BackBill.setSTerm(0);
	      BackBill.setAheadNum(0);
	      // STerm, AheadNum and Term are all 0, so the bill belongs to no schedule term.
	      BackBill.setTerm(0);
	      BackBill.setPayDate(busiDate);
	      BackBill.setAccDate(busiDate);
	      BackBill.setPayInte(0.0d);
	      BackBill.setActualInte(0.0d);
	      BackBill.setPayInnerInte(0.0d);
	      BackBill.setActualInnerInte(0.0d);
	      BackBill.setPayOutInte(0.0d);
	      BackBill.setActualOverdueCorp(0.0d);
	      BackBill.setActualOutInte(0.0d);
	      BackBill.setPayInnerInteFine(0.0d);
	      BackBill.setPayOutInteFine(0.0d);
	      BackBill.setActualInnerInteFine(0.0d);
	      BackBill.setActualOutInteFine(0.0d);
	      BackBill.setBillStatus("1");
	      // AccountFee takes PayFeeAmt, the rounded total fee. AccountOpenFee takes FeeAmt, the
	      // type 01 fees.
	      BackBill.setAccountFee(this.getDoubleInputPara(inputparameter,"PayFeeAmt"));
	      BackBill.setAccountOpenFee(this.getDoubleInputPara(inputparameter,"FeeAmt"));
	   	  // SendDate is read from the clock again, so it can differ from the SendDate in the map.
	   	  BackBill.setSendDate(StringFunction.getTodayNow());
	      BackBill.InsertBackBill();
	      BackBill.executeBatch();
	      BackBill.close();
  }
  
  /**
   * Turns a type 21 prepayment bill into a new type 06 bill with a fresh number, while SerialNo
   * keeps transNo+billNo. The running term's fees are pro-rated up to the bill's AccDate.
   */
  public void HandIRRAheadPayAcc(String transNo,String billNo,String accDate,Connection conn) throws Exception{
	    String LoanPayFlag = "";
	    LedgerDetail LD1 = new LedgerDetail();
	    LedgerGeneral LG1 = new LedgerGeneral();
	    LoanBalance LB1 = new LoanBalance();
	    BackBill BackBill =new BackBill();
	    LoanBackStatus LS1 = new LoanBackStatus();
	    String putOutNo= "";
	    String channel= "";
	    String BillNoNew="";
	    String PayDate="";
	    String PutOutDate="";
	    double REtrunValue = 0.0d;
	    double AuditAmount = 0.0d;
	    double PayAmount=0.0d;
	    double FeeInte = 0.0d;
	    double RemainValue = 0.0d;
	    BackBill.OpenUpdateBackBill(conn);
	    LB1.OpenUpdateLoanBalance(conn);
	    LS1.OpenInsertLoanBackStatus(conn);
	    LS1.OpenDeleteLoanBackStatus(conn);
	    LD1.OpenInsertLedgerDetail(conn);
	    LG1.OpenUpAndInLedgerGeneral(conn);
	    BackBill.OpenInsertBackBill(conn);
	    
	    // First read: the loan number, AccDate and channel of the type 21 bill, with no status
	    // condition.
	    String sql1 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where "+
	 		 "bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";	    
	    Statement stmt1 = conn.createStatement();
	    ResultSet rs1 = stmt1.executeQuery(sql1);
	    if(rs1.next()){
	    	putOutNo= rs1.getString("PutOutNo");
	    	rs1.getDouble("ActualOverdueCorp");
	        PayDate = rs1.getString("AccDate");
	    	channel= rs1.getString("TranSchannel");
	    }
	    rs1.close();
	    stmt1.close();

	    // Loaded first because the fee base chosen below depends on the loan's current STerm.
	    LB1.SetLoanBalance(putOutNo, conn);
        
        // nvl makes term 1 the running term when no term is due before the bill date.
        PreparedStatement pstmt9 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
        pstmt9.setString(1,putOutNo);
        pstmt9.setString(2,putOutNo);
        pstmt9.setString(3,PayDate);
        ResultSet rs9 = pstmt9.executeQuery();
        
        if(rs9.next()){
        	rs9.getInt("putoutday");
        	AuditAmount = rs9.getDouble("feedeferredvalue");
        	FeeInte = rs9.getDouble("feeinte");
        	PayAmount = rs9.getDouble("payamount1");
        }
        rs9.close();
        pstmt9.close();
        
        // In the first term the fee base and start date come from the fee list and the
        // disbursement date. Later terms use the remaining fees of the last term due before the
        // bill date, or the fee list when there is no such term.
        if(LB1.getSTerm()==1){
            // First term: uses the type 01 fee amount and the loan's total fee value, and counts
            // days from the disbursement date.
            LB1.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB1.getPutOutNo(),"Loan",conn));
            REtrunValue = AcctFeeInfo.getFeeAmtByType(LB1,"01");
            RemainValue= LB1.getFeeTolValue();
            PutOutDate = LB1.getPutOutDate();
        }else{
        	// Later terms: the last term due before the bill date gives the remaining consultancy
        	// fee, the remaining fee principal, and its due date as the start of the day count.
        	PreparedStatement pstmt7 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
            pstmt7.setString(1,putOutNo);
            pstmt7.setString(2,putOutNo);
            pstmt7.setString(3,PayDate);
            ResultSet rs7 = pstmt7.executeQuery();
            if(rs7.next()){
            	REtrunValue = rs7.getDouble("confeeremain");
            	RemainValue = rs7.getDouble("feeremaincorp");
            	PutOutDate = rs7.getString("paydate");
            }else{
                LB1.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB1.getPutOutNo(),"Loan",conn));
                REtrunValue = AcctFeeInfo.getFeeAmtByType(LB1,"01");
                RemainValue= LB1.getFeeTolValue();
                PutOutDate = LB1.getPutOutDate();
            }
            rs7.close();
            pstmt7.close();
        }
	    
	    // Second read of the same bill, this time requiring status 0. For a settled bill nothing
	    // is written and no new bill number is drawn.
	    PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"+
	    "PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
	    pstmt.setString(1,billNo);
	    ResultSet rs = pstmt.executeQuery();
	    HashMap inputp1 = new HashMap();

	    if(rs.next()){
	       // The new bill gets a fresh number. The type 21 bill itself is not updated here.
	       BillNoNew = DBFunction.getSerialNo("Back_Bill","BillNo","",null);

	       inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
	       inputp1 = this.SetInputPara(inputp1,"BillNo",BillNoNew);
	       // SerialNo is built from the source billNo, not from BillNoNew.
	       inputp1 = this.SetInputPara(inputp1,"SerialNo",transNo+billNo);

	       inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
	       inputp1 = this.SetInputPara(inputp1,"DeductType","S");
	       inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
	       inputp1 = this.SetInputPara(inputp1,"STerm",rs.getInt("STerm"));
	       // Term and STerm both take the bill's STerm.
	       inputp1 = this.SetInputPara(inputp1,"Term",rs.getInt("STerm"));
	       inputp1 = this.SetInputPara(inputp1,"BillType","06");
	       inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));
	       inputp1 = this.SetInputPara(inputp1,"SendDate",rs.getString("SendDate"));
	       // The new bill carries the loan's next prepayment number, and LB1 keeps the raised
	       // value for the balance update.
	       LB1.setAheadNum(LB1.getAheadNum()+1);
	       inputp1 = this.SetInputPara(inputp1,"AheadNum",LB1.getAheadNum());
	       inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
	       inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
	       inputp1 = this.SetInputPara(inputp1,"LoanTerm",LB1.getLoanTerm());
	       inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
	       inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
	       inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
	       inputp1 = this.SetInputPara(inputp1,"PayInte",rs.getDouble("PayInte"));
	       inputp1 = this.SetInputPara(inputp1,"ActualInte",rs.getDouble("ActualInte"));
	       inputp1 = this.SetInputPara(inputp1,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
	       inputp1 = this.SetInputPara(inputp1,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
	       inputp1 = this.SetInputPara(inputp1,"PayAmount1",rs.getDouble("PayAmount1"));
	       inputp1 = this.SetInputPara(inputp1,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
	       inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
	       inputp1 = this.SetInputPara(inputp1,"Poundage",rs.getDouble("Poundage"));
	       inputp1 = this.SetInputPara(inputp1,"batchserialno",rs.getString("batchserialno"));
	       inputp1 = this.SetInputPara(inputp1,"TranSchannel",channel);
	       // PeriodAmount1 is the fee paid on the bill.
	       inputp1 = this.SetInputPara(inputp1,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
		   // Pro-rated on a 30-day month, e.g. feedeferredvalue 90 over 10 days gives MonyInte
		   // 30.00.
		   int differenceDays = DateTools.getDays(PutOutDate,rs.getString("AccDate"));
		   double monyinte = AuditAmount/30*differenceDays;
		   inputp1 = this.SetInputPara(inputp1,"MonyInte",NumberTools.round(monyinte,2));
		   inputp1 = this.SetInputPara(inputp1,"PayMonyInte",NumberTools.round(FeeInte/30*differenceDays,2));
		   inputp1 = this.SetInputPara(inputp1,"ConFeeInte",NumberTools.round(REtrunValue,2));
		   double DiscountAMT = 0.00d;
			// Ledger balances of the loan, keyed by subject number. DiscountAMT stays 0 when the
			// map is empty.
			HashMap result11 = LedgerGeneral.getBalance(LB1.getPutOutNo(),conn);
		    if(result11.size() > 0){
		      // For TopBusinessType 020 with this bank code the deferred fee balance comes from
		      // 240103002 instead of 240101002. The key must be present or unboxing throws
		      // NullPointerException.
		      if ("020".equals(LB1.getTopBusinessType()) && "RL20151210000001".equals(LB1.getBankCodeNo())) {
		        DiscountAMT = (Double)result11.get("240103002");
		      } else {
		        DiscountAMT = (Double)result11.get("240101002");
		      }
		    }
		    // Deferred fee balance left after the pro-rated part, e.g. 300 - 30 = 270.00.
		    inputp1 = this.SetInputPara(inputp1,"PayDeferFee",NumberTools.round(DiscountAMT-monyinte,2));
		    // PayFeeInte equals PayMonyInte: the running term's fee interest pro-rated over
		    // differenceDays.
		    inputp1 = this.SetInputPara(inputp1,"PayFeeInte",NumberTools.round(FeeInte/30*differenceDays,2));
		    // The remaining fee principal goes in whole, not pro-rated.
		    inputp1 = this.SetInputPara(inputp1,"PayFeeCorp",NumberTools.round(RemainValue,2));
		    
		    inputp1 = this.SetInputPara(inputp1,"LateFeeAmt",rs.getDouble("Poundage"));
		    // The poundage is added to the fee amount paid.
		    inputp1 = this.SetInputPara(inputp1,"PayFeeCorpInte",(rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1")));
		    // The running term's fee amount is pro-rated the same way. Example: payamount1 60 over
		    // 15 days gives 30.00.
		    inputp1 = this.SetInputPara(inputp1,"PayPauntFeeAmt",NumberTools.round(PayAmount/30*differenceDays,2));


	       CalcAheadPay CT = new CalcAheadPay();
	       // CalcAheadPay builds the new bill, and the batch serial number is then taken from the
	       // source bill.
	       CT.CalcBackBill(inputp1,BackBill);
	       BackBill.setBatchSerialNo(getStringInputPara(inputp1, "batchserialno"));
	       BackBill.InsertBackBill();
	       LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
	       BackBill.executeBatch();
		   LS1.executeBatch();
	       LB1.executeBatch();
	       LD1.executeBatch();
	       LG1.executeBatch();
	       new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);
	     }


	    BackBill.close();
	    LS1.close();
	    LB1.close();
	    LD1.close();
	    LG1.close();
	    if (rs != null) { rs.close();}
	    if(pstmt != null){pstmt.close();}
	  }
  
  /**
   * Posts a type 21 prepayment bill. It checks the principal against the balance, rebuilds the
   * loan's schedule rows and updates the bill in place.
   */
  public void HandAheadPayAcc(String transNo,String billNo,String channel,Connection conn) throws Exception{
    String LoanPayFlag = "";
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    LoanBackStatus LS1 = new LoanBackStatus();
    String putOutNo= "";
    String channel1= "";
    String BillNoNew="";
    double ActualOverDueCorp=0.00d;
    
    // LS1 gets delete and insert statements for both the temp rows and the schedule. They are used
    // below in the order delete temp, insert temp, delete schedule, insert schedule.
    BackBill.OpenUpdateBackBill(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LS1.OpenInsertLoanBackStatus(conn);
    LS1.OpenDeleteLoanBackStatus(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);
    LS1.OpenDeleteLoanBackStatusTemp(conn);
    LS1.OpenInsertLoanBackStatusTemp(conn);
    
    // First read: the loan number, prepaid principal and channel of the type 21 bill, with no
    // status condition.
    String sql1 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where "+
		 "bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"' ";
    Statement stmt1 = conn.createStatement();
    ResultSet rs1 = stmt1.executeQuery(sql1);
    if(rs1.next()){
    	putOutNo= rs1.getString("PutOutNo");
    	ActualOverDueCorp = rs1.getDouble("ActualOverdueCorp");
    	channel1= rs1.getString("TranSchannel");
    }
    rs1.close();
    stmt1.close();
    
    LB1.SetLoanBalance(putOutNo, conn);
	// The prepaid principal, rounded to cents, may not exceed normal plus overdue balance, except
	// for loans with this LineID.
	if (!"RL20150629000003".equals(LB1.getLineID())
			&& (NumberTools.round(ActualOverDueCorp, 2) > NumberTools.round(
					LB1.getNormalBalance() + LB1.getOverDueBalance(), 2))) {
		throw new Exception("\u501f\u636e\u53f7" + putOutNo + "\u63d0\u524d\u8fd8\u6b3e\u672c\u91d1\u5927\u4e8e\u6b63\u5e38\u4f59\u989d\uff0c\u8bf7\u68c0\u67e5\uff01");
	}
	
    // Second read, this time requiring status 0. A settled bill writes nothing, but the principal
    // check above has already run against it.
    PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"+
    "PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
    pstmt.setString(1,billNo);
    ResultSet rs = pstmt.executeQuery();
    HashMap inputp1 = new HashMap();

    if(rs.next()){
      // The temp rows are rewritten and the loan's schedule rows deleted before the new schedule row
      // is inserted below. The delete is limited by the channel argument, while the new bill carries
      // channel1 read from the bill.
      LS1.DeleteLoanBackStatusTemp(putOutNo, conn);
      LS1.InsertLoanBackStatusTemp(putOutNo, conn);
      LS1.DeleteLoanBackStatus(putOutNo, channel, conn);
      // BillNoNew is used only as SerialNo. BillNo stays billNo, so UpdateBackBill changes the
      // source bill in place.
      BillNoNew = transNo+billNo;

      inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 = this.SetInputPara(inputp1,"BillNo",billNo);
      inputp1 = this.SetInputPara(inputp1,"SerialNo",BillNoNew);

      inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
      inputp1 = this.SetInputPara(inputp1,"DeductType","S");
      inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
      inputp1 = this.SetInputPara(inputp1,"STerm",rs.getInt("STerm"));
      inputp1 = this.SetInputPara(inputp1,"Term",rs.getInt("STerm"));
      inputp1 = this.SetInputPara(inputp1,"BillType",rs.getString("BillType"));
      inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));
      inputp1 = this.SetInputPara(inputp1,"SendDate",rs.getString("SendDate"));
      // The next prepayment number is set on LB1 and copied into the map, so the new schedule row
      // and the balance update carry the same value. Example: AheadNum 2 on the loan becomes 3
      // here.
      LB1.setAheadNum(LB1.getAheadNum()+1);
      inputp1 = this.SetInputPara(inputp1,"AheadNum",LB1.getAheadNum());
      inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
      inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
      inputp1 = this.SetInputPara(inputp1,"LoanTerm",LB1.getLoanTerm());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
      inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
      inputp1 = this.SetInputPara(inputp1,"PayInte",rs.getDouble("PayInte"));
      inputp1 = this.SetInputPara(inputp1,"ActualInte",rs.getDouble("ActualInte"));
      inputp1 = this.SetInputPara(inputp1,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
      inputp1 = this.SetInputPara(inputp1,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
      inputp1 = this.SetInputPara(inputp1,"PayAmount1",rs.getDouble("PayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
      inputp1 = this.SetInputPara(inputp1,"Poundage",rs.getDouble("Poundage"));
      inputp1 = this.SetInputPara(inputp1,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
      inputp1 = this.SetInputPara(inputp1,"TranSchannel",channel1);
      double FeeAmt = 0.0d;
      
     // Ledger balances of the loan, fetched with the extra argument LAS.
     HashMap result1 = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
  

    // The fee balance subject depends on business type and bank code. FeeInte is what the
    // prepayment pays beyond that balance, e.g. 150 paid against 100 gives 50.
    if ("020".equals(LB1.getTopBusinessType())
			&& "RL20151210000001".equals(LB1.getBankCodeNo())) {
  	  FeeAmt = NumberTools.toDouble((Double) result1.get("112205004"));	        
	} else {
		FeeAmt =  NumberTools.toDouble((Double) result1.get("112201001"));
	}
		inputp1 = this.SetInputPara(inputp1,"FeeInte",rs.getDouble("ActualPayAmount1")-FeeAmt);

		double DiscountAMT = 0.0d;
		
		// A discount balance is passed only for this bank code and business type; otherwise
		// AvgFeeAmt is 0.
		if(LB1.getBankCodeNo().equals("RL20150105000002") &&  LB1.getBusinessType().equals("1010160")){
			HashMap result11 = LedgerGeneral.getBalance(LB1.getPutOutNo(),conn);
			DiscountAMT = NumberTools.toDouble(((Double)result11.get("240101001")).doubleValue());
		}
		
	     // AvgInte is always 0 here.
	     inputp1 = this.SetInputPara(inputp1,"AvgFeeAmt",DiscountAMT);
	     inputp1 = this.SetInputPara(inputp1,"AvgInte",0.00d);



      // One map feeds the bill, the new schedule row and the balance. CalcPreLoanBalance updates
      // LB1 before its update is queued.
      CalcAheadPay CT = new CalcAheadPay();
      CT.CalcBackBill(inputp1,BackBill);
      CT.CalcLoanBackStatus(inputp1,LS1);
      CT.CalcPreLoanBalance(inputp1,LB1);
      // Queued order: schedule insert, balance update, bill update. LedgerDeal then posts from the
      // same map.
      LS1.InsertLoanBackStatus();
      LB1.UpdateLoanBalance();
      BackBill.UpdateBackBill();
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
      BackBill.executeBatch();
	  LS1.executeBatch();
      LB1.executeBatch();
      LD1.executeBatch();
      LG1.executeBatch();
      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);

    }

    BackBill.close();
    LS1.close();
    LB1.close();
    LD1.close();
    LG1.close();
    if (rs != null) { rs.close();}
    if(pstmt != null){pstmt.close();}
    
  }
 
  /**
   * Posts the waiver amounts of a type 21 bill as a new bill: type 16 for 2006, type 15 for 2005.
   * Any other transNo leaves BillType and the waiver amounts unset.
   */
  public void HandFreePayAmount(String transNo,String billNo,String channel,Connection conn) throws Exception{
    String LoanPayFlag = "";
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    String BillNoNew="";
    String BillNo="";
    // A bill number is drawn even when billNo is not found.
    BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);

    BackBill.OpenUpdateBackBill(conn);
    BackBill.OpenInsertBackBill(conn);
    LD1.OpenInsertLedgerDetail(conn);
    // Ledger general gets separate update and insert statements here, where most methods use
    // OpenUpAndInLedgerGeneral.
    LG1.OpenUpdateLedgerGeneral(conn);
    LG1.OpenInsertLedgerGeneral(conn);

    // The bill is matched by type and number only; its status is not checked.
    PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
    		+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
    		+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
    		+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,"
    		+ "FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
    pstmt.setString(1,billNo);
    ResultSet rs = pstmt.executeQuery();
    HashMap inputp1 = new HashMap();
    if(rs.next()){
       // The new bill's BillNo is the fresh number, and SerialNo is transNo plus that number.
       BillNoNew = transNo+BillNo;
       inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
       inputp1 = this.SetInputPara(inputp1,"BillNo",BillNo);
       inputp1 = this.SetInputPara(inputp1,"SerialNo",BillNoNew);
       inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
       inputp1 = this.SetInputPara(inputp1,"DeductType","S");
       inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
       inputp1 = this.SetInputPara(inputp1,"STerm",rs.getInt("STerm"));
       inputp1 = this.SetInputPara(inputp1,"AheadNum",rs.getInt("AheadNum"));
       
       // The two branches differ only in BillType. Both copy the six waiver amounts from the
       // source bill.
       if(transNo.equals("2006")){
    	   inputp1 = this.SetInputPara(inputp1,"BillType","16");
    	   inputp1 = this.SetInputPara(inputp1,"FreePayAmount",rs.getDouble("FreePayAmount"));
    	   inputp1 = this.SetInputPara(inputp1,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
    	   inputp1 = this.SetInputPara(inputp1,"FreePayCorp",rs.getDouble("FreePayCorp"));
    	   inputp1 = this.SetInputPara(inputp1,"FreePayInte",rs.getDouble("FreePayInte"));
    	   inputp1 = this.SetInputPara(inputp1,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
    	   inputp1 = this.SetInputPara(inputp1,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
       }
       if(transNo.equals("2005")){
    	   inputp1 = this.SetInputPara(inputp1,"BillType","15");
    	   inputp1 = this.SetInputPara(inputp1,"FreePayAmount",rs.getDouble("FreePayAmount"));
    	   inputp1 = this.SetInputPara(inputp1,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
    	   inputp1 = this.SetInputPara(inputp1,"FreePayCorp",rs.getDouble("FreePayCorp"));
    	   inputp1 = this.SetInputPara(inputp1,"FreePayInte",rs.getDouble("FreePayInte"));
    	   inputp1 = this.SetInputPara(inputp1,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
    	   inputp1 = this.SetInputPara(inputp1,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
       }
       
       inputp1 = this.SetInputPara(inputp1,"TranSchannel",rs.getString("Transchannel"));
       inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));
       inputp1 = this.SetInputPara(inputp1,"SendDate",rs.getString("SendDate"));

       LB1.SetLoanBalance(rs.getString("PutOutNo"), conn);
       inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
       inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
       inputp1 = this.SetInputPara(inputp1,"LoanTerm",LB1.getLoanTerm());
       inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
       inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
       inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
       inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
       
       // CalcAheadPay builds the waiver bill. No schedule row or balance update is queued.
       CalcAheadPay CT = new CalcAheadPay();
       CT.CalcBackBill(inputp1,BackBill);
       BackBill.InsertBackBill();
       // Registered as BackBill then LoanBalance, the reverse of the order used in the other
       // methods.
       LedgerDeal(LD1,LG1,inputp1,register("BackBill",BackBill).register("LoanBalance",LB1));
       BackBill.executeBatch();
       LD1.executeBatch();
       LG1.executeBatch();
       new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);
      
    }
    BackBill.close();
    LB1.close();
    LD1.close();
    LG1.close();
    if (rs != null) { rs.close();}
    if(pstmt != null){pstmt.close();}
  }

  /**
   * Inserts a new consultancy fee bill with a fresh number and DeductType B; the source bill is
   * not changed.
   */
  public void IRRHandPayConFee(String transNo,String billNo,String channel,Connection conn) throws Exception{
    String LoanPayFlag = "";

    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    BackBill.OpenInsertBackBill(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);

    // Same query as HandPayConFee, but no checkBalance call follows it here.
    PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,BillType,"+
    "PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
    pstmt.setString(1,billNo);
    ResultSet rs = pstmt.executeQuery();
    HashMap inputp1 = new HashMap();

    if(rs.next()){
      String BillNoNew = DBFunction.getSerialNo("Back_Bill","BillNo","",null);

      inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 = this.SetInputPara(inputp1,"BillNo",BillNoNew);
      // SerialNo is built from the new number, so it names the new bill rather than the source
      // bill.
      inputp1 = this.SetInputPara(inputp1,"SerialNo",transNo+BillNoNew);
      inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
      inputp1 = this.SetInputPara(inputp1,"DeductType","B");
      inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
      inputp1 = this.SetInputPara(inputp1,"BillType",rs.getString("BillType"));
      inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));
      inputp1 = this.SetInputPara(inputp1,"SendDate",rs.getString("SendDate"));
      LB1.SetLoanBalance(rs.getString("PutOutNo"), conn);
      inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
      inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      // DisDate and CustomerType are among the loan attributes here; LoanTerm is not set.
      inputp1 = this.SetInputPara(inputp1,"DisDate",LB1.getDisDate());
      inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
      inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
      inputp1 = this.SetInputPara(inputp1,"CustomerType",LB1.getCustomerType());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 = this.SetInputPara(inputp1,"ConsultFee",rs.getDouble("ConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
      inputp1 = this.SetInputPara(inputp1,"TranSchannel",rs.getString("transchannel"));
      
      // CalcLoanPay builds the bill; no schedule row is written.
      CalcLoanPay CT = new CalcLoanPay();
      CT.CalcBackBill(inputp1,BackBill);
      BackBill.InsertBackBill();
      LB1.UpdateLoanBalance();
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
      BackBill.executeBatch();
      LD1.executeBatch();
      LG1.executeBatch();
     new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);

    }
    BackBill.close();
    LD1.close();
    LG1.close();
    
    if (rs != null) { rs.close();}
    if(pstmt != null){pstmt.close();}
  }
  /**
   * Updates the bill in place once checkBalance confirms that the ledger balance of the bill's
   * InteSubjectNo covers ActualConsultFee.
   */
  public void HandPayConFee(String transNo,String billNo,String channel,Connection conn) throws Exception{
    String LoanPayFlag = "";
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    BackBill.OpenUpdateBackBill(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);

    PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,BillType,"+
    "PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
    pstmt.setString(1,billNo);
    ResultSet rs = pstmt.executeQuery();
    HashMap inputp1 = new HashMap();
    
    if(rs.next()){
        // The subject checked is the bill's own InteSubjectNo.
        if(this.checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn)){
            throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
          }


      // BillNo stays billNo, so UpdateBackBill changes the source bill in place.
      String BillNoNew = transNo+billNo;

      inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 = this.SetInputPara(inputp1,"BillNo",billNo);
      inputp1 = this.SetInputPara(inputp1,"SerialNo",BillNoNew);
      inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
      inputp1 = this.SetInputPara(inputp1,"DeductType","S");
      inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
      inputp1 = this.SetInputPara(inputp1,"BillType",rs.getString("BillType"));
      inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));
      inputp1 = this.SetInputPara(inputp1,"SendDate",rs.getString("SendDate"));
      LB1.SetLoanBalance(rs.getString("PutOutNo"), conn);
      inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
      inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 = this.SetInputPara(inputp1,"DisDate",LB1.getDisDate());
      inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
      inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
      inputp1 = this.SetInputPara(inputp1,"CustomerType",LB1.getCustomerType());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 = this.SetInputPara(inputp1,"ConsultFee",rs.getDouble("ConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
      inputp1 = this.SetInputPara(inputp1,"TranSchannel",rs.getString("transchannel"));
      
      CalcLoanPay CT = new CalcLoanPay();
      CT.CalcBackBill(inputp1,BackBill);
      BackBill.UpdateBackBill();
      LB1.UpdateLoanBalance();
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
      BackBill.executeBatch();
      LD1.executeBatch();
      LG1.executeBatch();
      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);

    }
    BackBill.close();
    LD1.close();
    LG1.close();
    
    
    if (rs != null) { rs.close();}
    if(pstmt != null){pstmt.close();}
    
    
  }

  /**
   * Reads an already settled (status 1) bill and inserts a type 00 bill whose BillNo and SerialNo
   * are both transNo+billNo.
   */
  public void IRRHandPrePayConFee(String transNo,String billNo,String channel,Connection conn) throws Exception{
    String LoanPayFlag = "";
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    BackBill.OpenUpdateBackBill(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);
    BackBill.OpenInsertBackBill(conn);

    // Reads a settled bill, where HandPrePayConFee reads an unpaid one.
    PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,BillType,"+
    "PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
    pstmt.setString(1,billNo);
    ResultSet rs = pstmt.executeQuery();
    HashMap inputp1 = new HashMap();

    if(rs.next()){
      // BillNo and SerialNo are both transNo+billNo, so the new bill's number follows from the
      // transaction and the source bill.
      String BillNoNew = transNo+billNo;

      inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 = this.SetInputPara(inputp1,"BillNo",BillNoNew);
      inputp1 = this.SetInputPara(inputp1,"SerialNo",BillNoNew);
      inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
      inputp1 = this.SetInputPara(inputp1,"DeductType","S");
      inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
      // BillType 00 is fixed, whatever the source bill's type.
      inputp1 = this.SetInputPara(inputp1,"BillType","00");
      inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));
      inputp1 = this.SetInputPara(inputp1,"SendDate",rs.getString("SendDate"));
      // Loaded with the PutOutNo that was just put into the map.
      LB1.SetLoanBalance(getStringInputPara(inputp1, "PutOutNo"), conn);
      inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
      inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 = this.SetInputPara(inputp1,"DisDate",LB1.getDisDate());
      inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
      inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
      inputp1 = this.SetInputPara(inputp1,"ConsultFee",rs.getDouble("ConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"PayAmount1",rs.getDouble("PayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"CustomerType",LB1.getCustomerType());
      inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
      inputp1 = this.SetInputPara(inputp1,"TranSchannel",rs.getString("transchannel"));

      CalcLoanPay CT = new CalcLoanPay();
      CT.CalcBackBill(inputp1,BackBill);
      BackBill.InsertBackBill();
      LB1.UpdateLoanBalance();
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
      BackBill.executeBatch();
      LD1.executeBatch();
      LG1.executeBatch();
      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);
    }
    BackBill.close();
    LD1.close();
    LG1.close();

    if (rs != null) { rs.close();}
    if(pstmt != null){pstmt.close();}
  }

  /**
   * Settles an unpaid consultancy fee bill in place. It first checks that the ledger balances of
   * two fee subjects cover ActualConsultFee and ActualPayAmount1; any shortfall throws before a
   * write. It then queues the bill and balance updates and posts the ledger.
   */
  public void HandPrePayConFee(String transNo,String billNo,String channel,Connection conn) throws Exception{
    String LoanPayFlag = "";
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    BackBill.OpenUpdateBackBill(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);

    PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,BillType,"+
    "PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
    pstmt.setString(1,billNo);
    ResultSet rs = pstmt.executeQuery();
    HashMap inputp1 = new HashMap();

    if(rs.next()){
      // Loaded before the checks because the subjects chosen depend on the loan's business type
      // and bank code. The loan is loaded again further down.
      LB1.SetLoanBalance(rs.getString("PutOutNo"), conn);
      // Which subjects must cover the consultancy fee and PayAmount1 depends on TopBusinessType
      // 020 with this bank code. Either shortfall stops the method before any write.
      if ("020".equals(LB1.getTopBusinessType()) && "RL20151210000001".equals(LB1.getBankCodeNo())) {
        if(this.checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn)){
          throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
        }
        if(this.checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),conn)){
          throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
        }
      } else {
        // Otherwise, subjects 112201006 and 112201005 must cover the consultancy fee and
        // PayAmount1 respectively.
        if(this.checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn)){
          throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
        }
        if(this.checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),conn)){
          throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
        }
      }

      // Used for SerialNo only. BillNo stays billNo, so the bill is updated in place.
      String BillNoNew = transNo+billNo;

      inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 = this.SetInputPara(inputp1,"BillNo",billNo);
      inputp1 = this.SetInputPara(inputp1,"SerialNo",BillNoNew);
      inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
      inputp1 = this.SetInputPara(inputp1,"DeductType","S");
      inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
      inputp1 = this.SetInputPara(inputp1,"BillType",rs.getString("BillType"));
      inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));
      inputp1 = this.SetInputPara(inputp1,"SendDate",rs.getString("SendDate"));
      LB1.SetLoanBalance(getStringInputPara(inputp1, "PutOutNo"), conn);
      inputp1 = this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
      inputp1 = this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 = this.SetInputPara(inputp1,"DisDate",LB1.getDisDate());
      inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
      inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
      inputp1 = this.SetInputPara(inputp1,"ConsultFee",rs.getDouble("ConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
      inputp1 = this.SetInputPara(inputp1,"PayAmount1",rs.getDouble("PayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"CustomerType",LB1.getCustomerType());
      inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB1.getTopBusinessType());
      inputp1 = this.SetInputPara(inputp1,"TranSchannel",rs.getString("transchannel"));

      CalcLoanPay CT = new CalcLoanPay();
      CT.CalcBackBill(inputp1,BackBill);
      BackBill.UpdateBackBill();
      LB1.UpdateLoanBalance();
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB1).register("BackBill",BackBill));
      BackBill.executeBatch();
      LD1.executeBatch();
      LG1.executeBatch();
      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);
    }
    BackBill.close();
    LD1.close();
    LG1.close();

    if (rs != null) { rs.close();}
    if(pstmt != null){pstmt.close();}
  }

  /**
   * Returns the next value of sequence SEQ_CLEAN through StringTools.getSequence on conn.
   */
  private String getAccountNo(Connection conn) throws Exception{
    return StringTools.getSequence(conn,"SEQ_CLEAN");
  }

  /**
   * Same flow as HandPayAcc but with no ledger posting: only bill, schedule row and balance are
   * updated before the ledger general refresh.
   */
  public void HandPayAccDC(String transNo,String billNo,String accDate,Connection conn) throws Exception{
    String LoanPayFlag = "";
    LoanBalance LB1 = new LoanBalance();
    BackBill BackBill =new BackBill();
    LoanBackStatus LS1 = new LoanBackStatus();

    BackBill.OpenUpdateBackBill(conn);
    LS1.OpenUpdateSql(conn);
    LS1.OpenInsertLoanBackStatus(conn);
    LB1.OpenUpdateLoanBalance(conn);

    HashMap inputp1 = new HashMap();
    // No dc, batch or channel columns are read, so those keys are absent from the map.
    PreparedStatement pstmt1 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,"
    		+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
    		+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
    pstmt1.setString(1,billNo);
    ResultSet rs1 = pstmt1.executeQuery();
    if(rs1.next()){
      // Same due-term check as HandPayAcc, run before any write.
      if (this.check(rs1.getString("PutOutNo"), rs1.getInt("STerm"), rs1.getInt("AheadNum"),rs1.getDouble("ActualOverdueCorp"),rs1.getDouble("ActualInte"),rs1.getDouble("ActualInnerInte"),
    		  rs1.getDouble("ActualOutInte"),rs1.getDouble("ActualInnerInteFine"),rs1.getDouble("ActualOutInteFine"),conn)){
          throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
        }

      inputp1 =  this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 =  this.SetInputPara(inputp1,"BillNo",billNo);
      inputp1 =  this.SetInputPara(inputp1,"SerialNo",transNo+billNo);
      inputp1 =  this.SetInputPara(inputp1,"AccDate",rs1.getString("AccDate"));
      inputp1 =  this.SetInputPara(inputp1,"DeductType","S");
      inputp1 =  this.SetInputPara(inputp1,"PutOutNo",rs1.getString("PutOutNo"));
      inputp1 =  this.SetInputPara(inputp1,"STerm",rs1.getInt("STerm"));
      inputp1 =  this.SetInputPara(inputp1,"AheadNum",rs1.getInt("AheadNum"));
      inputp1 =  this.SetInputPara(inputp1,"BillType",rs1.getString("BillType"));
      inputp1 =  this.SetInputPara(inputp1,"PayDate",rs1.getString("PayDate"));
      inputp1 =  this.SetInputPara(inputp1,"SendDate",rs1.getString("SendDate"));

      LB1.SetLoanBalance(getStringInputPara(inputp1, "PutOutNo"), conn);
      inputp1 =  this.SetInputPara(inputp1,"Currency",LB1.getCurrency());
      inputp1 =  this.SetInputPara(inputp1,"OrgID",LB1.getOrgID());
      inputp1 =  this.SetInputPara(inputp1,"LoanTerm",LB1.getLoanTerm());
      inputp1 =  this.SetInputPara(inputp1,"BusinessType",LB1.getBusinessType());
      inputp1 =  this.SetInputPara(inputp1,"GracePeriod",LB1.getGracePeriod());
      inputp1 =  this.SetInputPara(inputp1,"PayInte",rs1.getDouble("PayInte"));
      inputp1 =  this.SetInputPara(inputp1,"ActualInte",rs1.getDouble("ActualInte"));
      inputp1 =  this.SetInputPara(inputp1,"PayInnerInte",rs1.getDouble("PayInnerInte"));
      inputp1 =  this.SetInputPara(inputp1,"ActualInnerInte",rs1.getDouble("ActualInnerInte"));
      inputp1 =  this.SetInputPara(inputp1,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
      inputp1 =  this.SetInputPara(inputp1,"PayOutInte",rs1.getDouble("PayOutInte"));
      inputp1 =  this.SetInputPara(inputp1,"ActualOverdueCorp",rs1.getDouble("ActualOverdueCorp"));
      inputp1 =  this.SetInputPara(inputp1,"ActualOutInte",rs1.getDouble("ActualOutInte"));
      inputp1 =  this.SetInputPara(inputp1,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"));
      inputp1 =  this.SetInputPara(inputp1,"PayOutInteFine",rs1.getDouble("PayOutInteFine"));
      inputp1 =  this.SetInputPara(inputp1,"ActualInnerInteFine",rs1.getDouble("ActualInnerInteFine"));
      inputp1 =  this.SetInputPara(inputp1,"ActualOutInteFine",rs1.getDouble("ActualOutInteFine"));
      inputp1 =  this.SetInputPara(inputp1,"ActualPayAmount1",rs1.getDouble("ActualPayAmount1"));
      inputp1 =  this.SetInputPara(inputp1,"PayAmount1",rs1.getDouble("PayAmount1"));
      inputp1 =  this.SetInputPara(inputp1,"BankCodeNo",LB1.getBankCodeNo());
      inputp1 =  this.SetInputPara(inputp1,"PayMoney",rs1.getDouble("PayMoney"));
      inputp1 =  this.SetInputPara(inputp1,"ActualPayMoney",rs1.getDouble("ActualPayMoney"));
      inputp1 =  this.SetInputPara(inputp1,"CustomerType",LB1.getCustomerType());

      CalcLoanPay CT = new CalcLoanPay();
      CT.CalcBackBill(inputp1,BackBill);
      CT.CalcLoanBackStatus(inputp1,LS1);
      // CalcLoanBalance is called without the connection, as in the batch methods, where
      // HandPayAcc uses CalcLoanBalanceLoanStatus.
      CT.CalcLoanBalance(inputp1,LB1);
      // Queued order: schedule, bill, balance. The batches then run as bill, schedule, balance.
      LS1.UpdateSql();
      BackBill.UpdateBackBill();
      LB1.UpdateLoanBalance();
      BackBill.executeBatch();
      LS1.executeBatch();
      LB1.executeBatch();
      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);
    }
    BackBill.close();
    LS1.close();
    LB1.close();
    if (rs1 != null) { rs1.close();}
    if(pstmt1 != null){pstmt1.close();}
  }

	/**
	 * Uses return channel 10.
	 */
	public void BatchPayAcc(String transNo, String BusinessDate,
			Connection conn) throws Exception {
		BatchPayAcc(transNo, BusinessDate, "10", conn);
	}

	/**
	 * Posts a type 22 bill for each Deduct_Data row with a positive actual amount whose loan is in
	 * status 0 or 1 and has no transfer contract. ActualAmount1 is split over fee, outer fine,
	 * inner fine, outer interest, inner interest, interest and overdue principal, in that order.
	 * Schedule, balance and ledger are then updated and the row's deduct data is deleted. Commits
	 * every 500 bills and at the end; any exception rolls back to the last commit.
	 */
	public void BatchPayAcc(String transNo, String BusinessDate,String ReturnChannel, Connection conn)
			throws Exception {

		// curDate, the form of BusinessDate that getStringDate returns, prefixes every bill number
		// made in this run.
		String curDate =DateTools.getStringDate(BusinessDate);
		// Bill numbers are curDate plus an 8-digit counter continuing after getMaxNo, e.g. 41
		// makes the first suffix 00000042.
		int SerialCount = NumberTools.getMaxNo("Back_Bill", "BillNo", curDate,8, conn);
		String TermAccDate="";
		String DeductType="";
		String lastPutOutNo = "";
		double PayCurrentCorp=0;
		double ActCurrentCorp=0;
		double PayDefaultCorp=0;
		double ActDefaultCorp=0;
		double PayOutInte=0;
		double ActOutInte=0;
		double PayAmount1=0;
		double ActPayAmount1=0;
		double ActAmount1=0;
		double ActAmount2=0;
		double ActAmount3=0;
		String DeductAccNo="";
		String DeductAccNo1="";
		String DeductAccNo2="";
		String BillNo="";
		ArrayList BackBillList = new ArrayList();
		int count = 0;
		long commitNum = 500;
		// One bean of each kind serves the whole run, and their batches grow until the next flush.
		LedgerDetail LD1 = new LedgerDetail();
		LedgerGeneral LG1 = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		// BillBean is used only to run batchUpdateInteFine on the bill numbers collected in
		// BackBillList.
		BackBill BillBean = new BackBill();
		LoanBackStatus LS1 = new LoanBackStatus();
		LoanBalance LB1 = new LoanBalance();
		DeductData DD1 = new DeductData();

		BackBill.OpenInsertBackBill(conn);
		BillBean.OpenUpdateBackBill(conn);
		LS1.OpenUpdateSql(conn);
		LB1.OpenUpdateLoanBalance(conn);
		DD1.OpenDeleteDeductData(conn);
		LD1.OpenInsertLedgerDetail(conn);
		LG1.OpenUpAndInLedgerGeneral(conn);

		// Prepared once and re-executed each time the loan number changes.
		String BalStr = "Select *  From Loan_Balance Where PutOutNo = ? ";
		PreparedStatement pstmtBalance = conn.prepareStatement(BalStr);

		// Ordered by loan and term, so the balance is loaded once per loan and LB1 carries the
		// changes made for earlier terms of the same loan.
		PreparedStatement pstmt = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
						+ " where dd.putoutno=lb.putoutno "
						+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0"
						+ " and lb.loanstatus in ('0','1') "
						+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"
						+ " order by dd.PutOutNo,dd.Sterm");
		ResultSet rs = pstmt.executeQuery();
		try {
			while (rs.next()) {
				String putOutNo = rs.getString("PutOutNo");
				// The first row always loads, because lastPutOutNo starts empty.
				if (lastPutOutNo.equals("")|| !lastPutOutNo.equals(putOutNo)) {
					pstmtBalance.setString(1, putOutNo);
					ResultSet rsBal = pstmtBalance.executeQuery();
					if (rsBal.next()) {
						LB1.SetLoanBalance(rsBal);
					}
					rsBal.close();
					lastPutOutNo = putOutNo;
					
				}	
				// A fresh map for each deduct row.
				HashMap inputp = new HashMap();
				PayCurrentCorp = rs.getDouble("PayCurrentCorp");
				ActCurrentCorp = rs.getDouble("ActualCurrentCorp");
				PayDefaultCorp = rs.getDouble("PayDefaultCorp");
				ActDefaultCorp = rs.getDouble("ActualDefaultCorp");
				double PayOverdueCorp = rs.getDouble("PayOverdueCorp");
				double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				double PayInte = rs.getDouble("PayInte");
				double ActualInte = rs.getDouble("ActualInte");
				double PayInnerInte = rs.getDouble("PayInnerInte");
				double ActualInnerInte = rs.getDouble("ActualInnerInte");
				PayOutInte = rs.getDouble("PayOutInte");
				ActOutInte = rs.getDouble("ActualOutInte");
				double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
				double PayOutInteFine = rs.getDouble("PayOutInteFine");
				double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
				PayAmount1 = rs.getDouble("PayAmount1");
				ActPayAmount1 = rs.getDouble("ActualPayAmount1");
				// ActualAmount1 is the amount distributed below.
				ActAmount1 = rs.getDouble("ActualAmount1");
				ActAmount2 = rs.getDouble("ActualAmount2");
				ActAmount3 = rs.getDouble("ActualAmount3");
				DeductAccNo = rs.getString("DeductAccNo");
				DeductAccNo1 = rs.getString("DeductAccNo1");
				DeductAccNo2 = rs.getString("DeductAccNo2");

				inputp = SetInputPara(inputp, "LoanTerm", LB1.getLoanTerm());
				inputp = SetInputPara(inputp, "BusinessType", LB1.getBusinessType());
				inputp = SetInputPara(inputp, "PayCurrentCorp",rs.getDouble("PayCurrentCorp"), false);
				inputp = SetInputPara(inputp, "PayInte",PayInte);
				inputp = SetInputPara(inputp, "ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"),false);
				inputp = SetInputPara(inputp, "PayDefaultCorp",rs.getDouble("PayDefaultCorp"), false);
				inputp = SetInputPara(inputp,"PayInnerInte", PayInnerInte,false);
				inputp = SetInputPara(inputp, "ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"),false);
				inputp = SetInputPara(inputp, "PayOverdueCorp", PayOverdueCorp,false);
				inputp = SetInputPara(inputp, "PayOutInte",PayOutInte,false);
				inputp = SetInputPara(inputp, "PayInnerInteFine",PayInnerInteFine, false);
				inputp = SetInputPara(inputp, "PayOutInteFine",PayOutInteFine, false);
				inputp = SetInputPara(inputp, "OrgID", LB1.getOrgID(),false);
				inputp = SetInputPara(inputp, "GracePeriod", LB1.getGracePeriod(),false);
				inputp = SetInputPara(inputp, "TransNo", transNo,false);
				inputp = SetInputPara(inputp, "BillType", "22",false);
				inputp = SetInputPara(inputp, "AccountFlag",rs.getString("AccountFlag"), false);
				inputp = SetInputPara(inputp, "AccDate", BusinessDate,false);
				inputp = SetInputPara(inputp, "DeductType", "B",false);
				inputp = SetInputPara(inputp, "ReturnChannel", ReturnChannel,false);
				inputp = SetInputPara(inputp, "PutOutNo", putOutNo, false);
				inputp = SetInputPara(inputp, "STerm", rs.getInt("STerm"),false);
				inputp = SetInputPara(inputp, "AheadNum", rs.getInt("AheadNum"), false);
				inputp = SetInputPara(inputp, "PayDate",rs.getString("PayDate"), false);
				inputp = SetInputPara(inputp, "Currency",LB1.getCurrency(), false);
				// DeductAccNo1 and DeductAccNo2 are blank on these bills. DeductAccNo is set after
				// the split.
				inputp = SetInputPara(inputp, "DeductAccNo1","", false);
				inputp = SetInputPara(inputp, "DeductAccNo2","", false);
				// PayAmount1 is stored here, before the same variable is reused below as the
				// running remainder.
				inputp = SetInputPara(inputp, "PayAmount1",PayAmount1, false);

				// Rows with nothing in ActualAmount1 make no bill, but their deduct data is still
				// deleted below.
				if (ActAmount1 > 0) {
					SerialCount++;
					BillNo = curDate + NumberTools.lPad(SerialCount, 8, '0');
					String SerialNo = transNo + BillNo;

					// the deducted amount covers fee, fines, interest and overdue principal in turn
					if (ActAmount1 > ActPayAmount1) {
						PayAmount1 = ActAmount1 - ActPayAmount1;
						inputp = SetInputPara(inputp, "ActualPayAmount1",ActPayAmount1);
					} else {
						inputp = SetInputPara(inputp, "ActualPayAmount1",ActAmount1);
						PayAmount1 = ActPayAmount1 - ActAmount1;
						PayAmount1 = 0d;
					}

					// Example: 100 deducted, fee 10, fines 5 and 5, no out or inner interest,
					// interest 30 and overdue principal 80 give fee 10, fines 5 and 5, interest 30
					// and principal 50.
					if (PayAmount1 > ActualOutInteFine) {
						PayAmount1 = PayAmount1 - ActualOutInteFine;
						inputp = SetInputPara(inputp, "ActualOutInteFine",ActualOutInteFine);
					} else {
						// A short remainder becomes the fine paid and PayAmount1 drops to 0, so
						// each later component with a non-negative amount is set to 0 too.
						inputp = SetInputPara(inputp, "ActualOutInteFine",PayAmount1);
						ActualOutInteFine = ActualOutInteFine - PayAmount1;
						PayAmount1 = 0d;
					}

					if (PayAmount1 > ActualInnerInteFine) {
						PayAmount1 = PayAmount1 - ActualInnerInteFine;
						inputp = SetInputPara(inputp, "ActualInnerInteFine",ActualInnerInteFine);
					} else {
						inputp = SetInputPara(inputp, "ActualInnerInteFine",PayAmount1);
						ActualInnerInteFine = ActualInnerInteFine - PayAmount1;
						PayAmount1 = 0d;
					}

					if (PayAmount1 > ActOutInte) {
						PayAmount1 = PayAmount1 - ActOutInte;
						inputp = SetInputPara(inputp, "ActualOutInte",ActOutInte);
					} else {
						inputp = SetInputPara(inputp, "ActualOutInte",PayAmount1);
						ActOutInte = ActOutInte - PayAmount1;
						PayAmount1 = 0d;
					}

					if (PayAmount1 > ActualInnerInte) {
						PayAmount1 = PayAmount1 - ActualInnerInte;
						inputp = SetInputPara(inputp, "ActualInnerInte",ActualInnerInte);
					} else {
						inputp = SetInputPara(inputp, "ActualInnerInte",PayAmount1);
						ActualInnerInte = ActualInnerInte - PayAmount1;
						PayAmount1 = 0d;
					}

					if (PayAmount1 > ActualInte) {
						PayAmount1 = PayAmount1 - ActualInte;
						inputp = SetInputPara(inputp, "ActualInte", ActualInte);
					} else {
						inputp = SetInputPara(inputp, "ActualInte",PayAmount1);
						ActualInte = ActualInte - PayAmount1;
						PayAmount1 = 0d;
					}

					if (PayAmount1 > ActualOverdueCorp) {
						PayAmount1 = PayAmount1 - ActualOverdueCorp;
						inputp = SetInputPara(inputp, "ActualOverdueCorp",ActualOverdueCorp);
					} else {
						inputp = SetInputPara(inputp, "ActualOverdueCorp",PayAmount1);
						ActualOverdueCorp = ActualOverdueCorp - PayAmount1;
						PayAmount1 = 0d;
					}

					inputp = SetInputPara(inputp, "BillNo", BillNo, false);
					inputp = SetInputPara(inputp, "SerialNo", SerialNo, false);
					inputp = SetInputPara(inputp, "DeductAccNo",DeductAccNo, false);
					// LoanBalance is normal plus overdue balance read from LB1, which is reused
					// across rows of the same loan.
					inputp = SetInputPara(inputp, "LoanBalance",LB1.getNormalBalance() + LB1.getOverDueBalance(),false);
					inputp = SetInputPara(inputp, "OverDueInte",rs.getDouble("OverDueInte"), false);

					CalcLoanPay CT = new CalcLoanPay();
					// The bill, schedule row and balance are calculated before LedgerDeal receives
					// the map and both beans.
					CT.CalcBackBill(inputp, BackBill);

					CT.CalcLoanBackStatus(inputp, LS1);
					CT.CalcLoanBalance(inputp, LB1);
					LedgerDeal(LD1, LG1, inputp,register("LoanBalance", LB1).register("BackBill", BackBill));

					// Queued after the ledger posting; these rows reach the database at the next
					// flush.
					BackBill.InsertBackBill();
					LS1.UpdateSql();
					LB1.UpdateLoanBalance();

					// Collected so that batchUpdateInteFine at the next flush runs on exactly the
					// bills made since the previous flush.
					BackBillList.add(BillNo);
					count++;
				}
				// Deletes the deduct data of every row read, whether or not a bill was made.
				DD1.DeleteDeductData(putOutNo,getIntInputPara(inputp, "STerm"), getIntInputPara(inputp, "AheadNum"),rs.getString("AccountFlag"));

				// count rises only when a bill is made. Every 500 bills, all batches and the fine
				// update for those bills are flushed and committed, so a later failure rolls back
				// only the work since the last commit.
				if (count >= commitNum) {
					count = 0;
					BackBill.executeBatch();
					LS1.executeBatch();
					LB1.executeBatch();
					DD1.executeBatch();
					LD1.executeBatch();
					LG1.executeBatch();
					// Runs after the bill batch has been executed, so the bills it updates are
					// already in the table.
					BillBean.batchUpdateInteFine(BackBillList, conn);
					conn.commit();
					// Cleared only after the commit.
					BackBillList.clear();
				}
			}
			// Flushes and commits the remainder after the last row.
			BackBill.executeBatch();
			LS1.executeBatch();
			LB1.executeBatch();
			DD1.executeBatch();
			LD1.executeBatch();
			LG1.executeBatch();
			BillBean.batchUpdateInteFine(BackBillList, conn);
			BackBillList.clear();
			conn.commit();
			// Closed only on success; the catch below rolls back and rethrows.
			BackBill.close();
			BillBean.close();
			LS1.close();
			LB1.close();
			DD1.close();
			LD1.close();
			LG1.close();
			rs.close();
			pstmtBalance.close();
			pstmt.close();
		} catch (Exception e) {
			// Undoes everything since the last commit on conn.
			conn.rollback();
			throw e;
		}
	}
  /**
   * Posts the fee due on BusinessDate for Transmodle 2 loans as type 11 bills.
   */
  public void BatchPayAccLF(String transNo,String BusinessDate,Connection conn) throws Exception {
    String curDate =DateTools.getStringDate(BusinessDate);
    // Bill numbers continue after the highest existing one for curDate, as in BatchPayAcc.
    int SerialCount = NumberTools.getMaxNo("Back_Bill", "BillNo", curDate, 8, conn);
    String TermAccDate="";
    String DeductType="";
    String lastPutOutNo = "";
    double PayCurrentCorp=0;
    double ActCurrentCorp=0;
    double PayDefaultCorp=0;
    double ActDefaultCorp=0;
    double PayOutInte=0;
    double ActOutInte=0;
    double PayAmount1=0;
    double ActPayAmount1=0;
    String BillNo="";
    ArrayList BackBillList = new ArrayList();
    int count = 0;
    long commitNum = 500;
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    BackBill BackBill =new BackBill();
    BackBill BillBean =new BackBill();
    LoanBackStatus LS1 = new LoanBackStatus();
    LoanBalance LB1 = new LoanBalance();
    

    BackBill.OpenInsertBackBill(conn);
    BillBean.OpenUpdateBackBill(conn);
    LS1.OpenUpdateSql(conn);
    LB1.OpenUpdateLoanBalance(conn);
    
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);

    // The balance query repeats the Transmodle 2 limit of the main query.
    String BalStr = "Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ";
    PreparedStatement pstmtBalance = conn.prepareStatement(BalStr);

    // Selects every schedule row due on BusinessDate of an open loan (status 0, 1 or 10) with no
    // commonflag. The rows are not ordered, so a loan whose rows are not adjacent is reloaded each
    // time it reappears.
    PreparedStatement pstmt = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
    "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and "+
    "Transmodle='2' and ls.paydate=? ");
   pstmt.setString(1,BusinessDate);

    ResultSet rs = pstmt.executeQuery();
    try {
    while (rs.next()) {
      String putOutNo = rs.getString("PutOutNo");
      if (lastPutOutNo.equals("")||!lastPutOutNo.equals(putOutNo)) {
          pstmtBalance.setString(1, putOutNo);
          ResultSet rsBal = pstmtBalance.executeQuery();
           if(rsBal.next()){
            LB1.SetLoanBalance(rsBal);
          }
          rsBal.close();
          lastPutOutNo = putOutNo;
      }
      HashMap inputp =new HashMap();
      double PayOverdueCorp = rs.getDouble("PayOverdueCorp");
      double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
      double PayInte = rs.getDouble("PayInte");
      double ActualInte = rs.getDouble("ActualInte");
      double PayInnerInte = rs.getDouble("PayInnerInte");
      double ActualInnerInte = rs.getDouble("ActualInnerInte");
      PayOutInte = rs.getDouble("PayOutInte");
      ActOutInte = rs.getDouble("ActualOutInte");
      double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
      double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
      double PayOutInteFine = rs.getDouble("PayOutInteFine");
      double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
      PayAmount1 = rs.getDouble("PayAmount1");
      ActPayAmount1 = rs.getDouble("ActualPayAmount1");

      inputp = this.SetInputPara(inputp,"LoanTerm",LB1.getLoanTerm());
      inputp = this.SetInputPara(inputp,"BusinessType",LB1.getBusinessType());
      inputp = this.SetInputPara(inputp,"PayInte",PayInte);
      inputp = this.SetInputPara(inputp,"PayInnerInte",PayInnerInte);
	  inputp = this.SetInputPara(inputp,"PayOutInte",PayOutInte);
	  inputp = this.SetInputPara(inputp,"PayOverdueCorp",PayOverdueCorp);
	  inputp = this.SetInputPara(inputp,"PayInnerInteFine",PayInnerInteFine);
	  inputp = this.SetInputPara(inputp,"PayOutInteFine",PayOutInteFine);
      inputp = this.SetInputPara(inputp,"OrgID",LB1.getOrgID());
      inputp = this.SetInputPara(inputp,"GracePeriod",LB1.getGracePeriod());
      inputp = this.SetInputPara(inputp,"TransNo",transNo);
      inputp = this.SetInputPara(inputp,"BillType","11");
      inputp = this.SetInputPara(inputp,"AccDate",BusinessDate);
      inputp = this.SetInputPara(inputp,"DeductType","B");
      inputp = this.SetInputPara(inputp,"PutOutNo",putOutNo);
      inputp = this.SetInputPara(inputp,"STerm",rs.getInt("STerm"));
      inputp = this.SetInputPara(inputp,"AheadNum",rs.getInt("AheadNum"));
      inputp = this.SetInputPara(inputp,"PayDate",rs.getString("PayDate"));
      inputp = this.SetInputPara(inputp,"Currency",LB1.getCurrency());
      inputp = this.SetInputPara(inputp,"PayAmount1",PayAmount1);
      inputp = this.SetInputPara(inputp,"BankCodeNo",LB1.getBankCodeNo());
      inputp = this.SetInputPara(inputp,"CustomerType",LB1.getCustomerType());
      inputp = this.SetInputPara(inputp,"SendDate",StringFunction.getTodayNow());

     double avgFee = 0.00d;
     // Spreads the discount balance over the remaining terms, e.g. 120 with CTerm 12 at STerm 8
     // gives 30. It stays 0 when no term remains, which avoids dividing by zero.
     if("RL20150105000002".equals(LB1.getBankCodeNo()) &&  "1010160".equals(LB1.getBusinessType())){

         HashMap BalanceResult = LedgerGeneral.getBalance(LB1.getPutOutNo(),conn);
         // Key 240101001 must be in the balance map, or unboxing null throws NullPointerException.
         double dFeeDiscountFee = NumberTools.toDouble(((Double)BalanceResult.get("240101001")).doubleValue());
         int iNum = LB1.getCTerm() - rs.getInt("STerm");
         if(LB1.getBusinessType().equals("1010160") && iNum!=0){                   
      	   avgFee = dFeeDiscountFee/iNum;
         }			 
      }			 

      inputp = this.SetInputPara(inputp,"AvgFeeAmt",avgFee);
	 
      // Only terms with a fee due make a bill; the amount is applied in the same order as in
      // BatchPayAcc.
      if(PayAmount1 > 0){
          SerialCount++;
          BillNo = curDate+NumberTools.lPad(SerialCount, 8, '0');
          String SerialNo = transNo+BillNo;
          // PayAmount1, the fee due, is split here with ActPayAmount1 as the fee part. Example:
          // 100 due and 30 counted as fee give ActualPayAmount1 30, leaving 70 for fines, interest
          // and principal.
          if(PayAmount1 > ActPayAmount1){
              inputp = this.SetInputPara(inputp,"ActualPayAmount1",ActPayAmount1);
              PayAmount1 = PayAmount1 - ActPayAmount1;
          }else{
              inputp = this.SetInputPara(inputp,"ActualPayAmount1",PayAmount1);
              PayAmount1 = 0d;
          }
          if(PayAmount1 > ActualOutInteFine){
              PayAmount1 = PayAmount1 - ActualOutInteFine;
              inputp = this.SetInputPara(inputp,"ActualOutInteFine",ActualOutInteFine);
            }else{
              inputp = this.SetInputPara(inputp,"ActualOutInteFine",PayAmount1);
              ActualOutInteFine = ActualOutInteFine - PayAmount1;
              PayAmount1 = 0d;
            }
          if(PayAmount1 > ActualInnerInteFine){
              PayAmount1 = PayAmount1 - ActualInnerInteFine;
              inputp = this.SetInputPara(inputp,"ActualInnerInteFine",ActualInnerInteFine);
            }else{
              inputp = this.SetInputPara(inputp,"ActualInnerInteFine",PayAmount1);
              ActualInnerInteFine = ActualInnerInteFine - PayAmount1;
              PayAmount1 = 0d;
            }


          if(PayAmount1 > ActOutInte){
              PayAmount1 = PayAmount1 - ActOutInte;
            inputp = this.SetInputPara(inputp,"ActualOutInte",ActOutInte);
          }else{
            inputp = this.SetInputPara(inputp,"ActualOutInte",PayAmount1);
        	ActOutInte = ActOutInte - PayAmount1;
        	PayAmount1 = 0d;
          }

          if(PayAmount1 > ActualInnerInte){
              PayAmount1 = PayAmount1 - ActualInnerInte;
            inputp = this.SetInputPara(inputp,"ActualInnerInte",ActualInnerInte);
          }else{
            inputp = this.SetInputPara(inputp,"ActualInnerInte",PayAmount1);
            ActualInnerInte = ActualInnerInte - PayAmount1;
            PayAmount1 = 0d;
          }

          if(PayAmount1 > ActualInte){
              PayAmount1 = PayAmount1 - ActualInte;
            inputp = this.SetInputPara(inputp,"ActualInte",ActualInte);
          }else{
            inputp = this.SetInputPara(inputp,"ActualInte",PayAmount1);
            ActualInte = ActualInte - PayAmount1;
            PayAmount1 = 0d;
          }

          if(PayAmount1 > ActualOverdueCorp){
        	PayAmount1 = PayAmount1 - ActualOverdueCorp;
            inputp = this.SetInputPara(inputp,"ActualOverdueCorp",ActualOverdueCorp);
          }else{
            inputp = this.SetInputPara(inputp,"ActualOverdueCorp",PayAmount1);
            ActualOverdueCorp = ActualOverdueCorp - PayAmount1;
            PayAmount1 = 0d;
          }
          inputp = this.SetInputPara(inputp,"BillNo",BillNo);
          inputp = this.SetInputPara(inputp,"SerialNo",SerialNo);

          CalcLoanPay CT = new CalcLoanPay();
          CT.CalcBackBill(inputp,BackBill);
          // Only the bill and the balance are calculated; CalcLoanBackStatus is not called in this
          // method.
          CT.CalcLoanBalance(inputp,LB1);
          LedgerDeal(LD1,LG1,inputp,register("LoanBalance",LB1).register("BackBill",BackBill));
          BackBill.InsertBackBill();
          LS1.UpdateSql();
          LB1.UpdateLoanBalance();
          BackBillList.add(BillNo);
          count++;
      }
      // Every 500 bills all batches are flushed and committed.
      if (count >= commitNum){
            count = 0;
        	BackBill.executeBatch();
        	LS1.executeBatch();
        	LB1.executeBatch();
        	LD1.executeBatch();
        	LG1.executeBatch();
          // Runs after the bill batch has executed, on the bills of this flush only.
          BillBean.batchUpdateInteFine(BackBillList,conn);
          conn.commit();
          BackBillList.clear();
       }
    }

	// Flushes and commits the remainder after the last row.
	BackBill.executeBatch();
	LS1.executeBatch();
	LB1.executeBatch();
	LD1.executeBatch();
	LG1.executeBatch();
	BillBean.batchUpdateInteFine(BackBillList,conn);
    BackBillList.clear();
    conn.commit();
    BackBill.close();
    BillBean.close();
    LS1.close();
    LB1.close();
    LD1.close();
    LG1.close();
    rs.close();
    pstmtBalance.close();
    pstmt.close();
  } catch (Exception e) {
    // Undoes everything since the last commit on conn.
    conn.rollback();
    throw e;
  }
}
  /**
   * Makes a type 11 bill for each row of term Sterm of loan putNo. TranSchannel holds the ACCDATE
   * entry of hm and serves as accounting date and bill number date.
   */
  public void BatchPayAccSZ(String transNo,String putNo,HashMap<String,String> hm,String returnChannel,Connection conn) throws Exception {
    // Sterm from hm is bound as a string parameter below.
    String sterm = DataConvert.toString(hm.get("Sterm"));
    String TranSchannel = DataConvert.toString(hm.get("ACCDATE"));
    // The map entry TranSchannel becomes the bill's channel.
    String TranSchannel1 = DataConvert.toString(hm.get("TranSchannel"));
    
    
    // The bill number prefix comes from the accounting date.
    String curDate =DateTools.getStringDate(TranSchannel);
    int SerialCount = NumberTools.getMaxNo("Back_Bill", "BillNo", curDate,8, conn);
    String TermAccDate="";
    String DeductType="";
    String BillNo="";
    int count = 0;
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    BackBill BackBill =new BackBill();
    LoanBackStatus LS1 = new LoanBackStatus();
    LoanBalance LB1 = new LoanBalance();
    BackBill.OpenInsertBackBill(conn);
    LS1.OpenUpdateSql(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);

    String BalStr = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
    PreparedStatement pstmtBalance = conn.prepareStatement(BalStr);
    
    // Selects only loans with Transmodle 3 or 4, in status 0 or 1, with no commonflag.
    PreparedStatement pstmt = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
    "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and "+
    "Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
   pstmt.setString(1,sterm);
   pstmt.setString(2,putNo);
    ResultSet rs = pstmt.executeQuery();
    try {
    while (rs.next()) {
      String putOutNo = rs.getString("PutOutNo");
      // The balance is reloaded for every row, even when the loan does not change.
      pstmtBalance.setString(1, putOutNo);
      ResultSet rsBal = pstmtBalance.executeQuery();
      if(rsBal.next()){
        LB1.SetLoanBalance(rsBal);
      }
     rsBal.close();

      HashMap inputp =new HashMap();
      
      // Every matching row gets a bill; amounts are not checked.
      SerialCount++;
      BillNo = curDate+NumberTools.lPad(SerialCount, 8, '0');
      String SerialNo = transNo+BillNo;

      inputp = this.SetInputPara(inputp,"BillNo",BillNo);
      inputp = this.SetInputPara(inputp,"SerialNo",SerialNo);
      inputp = this.SetInputPara(inputp,"LoanTerm",LB1.getLoanTerm());
      inputp = this.SetInputPara(inputp,"BusinessType",LB1.getBusinessType());
      inputp = this.SetInputPara(inputp,"OrgID",LB1.getOrgID());
      inputp = this.SetInputPara(inputp,"GracePeriod",LB1.getGracePeriod());
      inputp = this.SetInputPara(inputp,"TransNo",transNo);
      inputp = this.SetInputPara(inputp,"BillType","11");
      inputp = this.SetInputPara(inputp,"AccDate",TranSchannel);
      inputp = this.SetInputPara(inputp,"DeductType","B");
      inputp = this.SetInputPara(inputp,"PutOutNo",putOutNo);
      inputp = this.SetInputPara(inputp,"STerm",rs.getInt("STerm"));
      inputp = this.SetInputPara(inputp,"AheadNum",rs.getInt("AheadNum"));
      inputp = this.SetInputPara(inputp,"PayDate",rs.getString("PayDate"));
      inputp = this.SetInputPara(inputp,"Currency",LB1.getCurrency());
      inputp = this.SetInputPara(inputp,"BankCodeNo",LB1.getBankCodeNo());
      inputp = this.SetInputPara(inputp,"CustomerType",LB1.getCustomerType());
      inputp = this.SetInputPara(inputp,"SendDate",StringFunction.getTodayNow());
      // The dc due and paid amounts are copied as stored.
      inputp = this.SetInputPara(inputp,"dcPayCorp",rs.getDouble("dcPayCorp"));
      inputp = this.SetInputPara(inputp,"dcActualCorp",rs.getDouble("dcActualCorp"));
      inputp = this.SetInputPara(inputp,"dcPayInte",rs.getDouble("dcPayInte"));
      inputp = this.SetInputPara(inputp,"dcActualInte",rs.getDouble("dcActualInte"));
      inputp = this.SetInputPara(inputp,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
      inputp = this.SetInputPara(inputp,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
      inputp = this.SetInputPara(inputp,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
      inputp = this.SetInputPara(inputp,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
      inputp = this.SetInputPara(inputp,"dcPayDate",rs.getString("dcPayDate"));
      inputp = this.SetInputPara(inputp,"dcStatus",rs.getString("dcStatus"));
      inputp = this.SetInputPara(inputp,"TranSchannel",TranSchannel1);
      CalcLoanPay CT = new CalcLoanPay();
      // Only CalcBackBill runs before the ledger posting.
      CT.CalcBackBill(inputp,BackBill);
      LedgerDeal(LD1,LG1,inputp,register("LoanBalance",LB1).register("BackBill",BackBill));
      BackBill.InsertBackBill();
      LS1.UpdateSql();
      LB1.UpdateLoanBalance();

      count++;
      // Every 500 bills the batches are flushed and committed. There is no batchUpdateInteFine
      // step here.
      if (count >= 500){
            count = 0;
            BackBill.executeBatch();
            LS1.executeBatch();
            LB1.executeBatch();
            LD1.executeBatch();
            LG1.executeBatch();
            conn.commit();
       }
    }
    // Flushes and commits the remainder.
    BackBill.executeBatch();
    LS1.executeBatch();
    LB1.executeBatch();
    LD1.executeBatch();
    LG1.executeBatch();
    conn.commit();
    BackBill.close();
    LS1.close();
    LB1.close();
    LD1.close();
    LG1.close();
    rs.close();
    pstmtBalance.close();
    pstmt.close();
  }
    catch (Exception e) {
    // Undoes everything since the last commit.
    conn.rollback();
    throw e;
  }
}


	/**
	 * Same flow as BatchPayAccSZ but with type 04 bills, and PayCorpInte is dc principal plus dc
	 * interest.
	 */
	public void IRRBatchPayAccSZ(String transNo, String putNo,
			HashMap<String, String> hm, String returnChannel, Connection conn)
			throws Exception {
		String sterm = DataConvert.toString(hm.get("Sterm"));
		String TranSchannel = DataConvert.toString(hm.get("ACCDATE"));
		String TranSchannel1 = DataConvert.toString(hm.get("TranSchannel"));

		String curDate = DateTools.getStringDate(TranSchannel);
		
		// Bill numbers continue after the highest existing one for curDate.
		int SerialCount = NumberTools.getMaxNo("Back_Bill", "BillNo", curDate,8, conn);
		String TermAccDate = "";
		String DeductType = "";
		String BillNo = "";
		int count = 0;
		LedgerDetail LD1 = new LedgerDetail();
		LedgerGeneral LG1 = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LS1 = new LoanBackStatus();
		LoanBalance LB1 = new LoanBalance();
		BackBill.OpenInsertBackBill(conn);
		LS1.OpenUpdateSql(conn);
		LB1.OpenUpdateLoanBalance(conn);
		LD1.OpenInsertLedgerDetail(conn);
		// Ledger general is opened for update only, where BatchPayAccSZ opens it for update and
		// insert.
		LG1.OpenUpdateLedgerGeneral(conn);

		String BalStr = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement pstmtBalance = conn.prepareStatement(BalStr);

		PreparedStatement pstmt = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb "
						+ "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and "
						+ "Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		pstmt.setString(1, sterm);
		pstmt.setString(2, putNo);
		ResultSet rs = pstmt.executeQuery();
		try {
			while (rs.next()) {
				// The balance is reloaded for each row, as in BatchPayAccSZ.
				String putOutNo = rs.getString("PutOutNo");
				pstmtBalance.setString(1, putOutNo);
				ResultSet rsBal = pstmtBalance.executeQuery();
				if (rsBal.next()) {
					LB1.SetLoanBalance(rsBal);
				}
				rsBal.close();

				HashMap inputp = new HashMap();
				
				SerialCount++;
				BillNo = curDate+ NumberTools.lPad(SerialCount, 8, '0');
				String SerialNo = transNo + BillNo;

				inputp = this.SetInputPara(inputp, "BillNo", BillNo);
				inputp = this.SetInputPara(inputp, "SerialNo", SerialNo);
				inputp = this.SetInputPara(inputp, "LoanTerm", LB1.getLoanTerm());
				inputp = this.SetInputPara(inputp, "BusinessType", LB1.getBusinessType());
				inputp = this.SetInputPara(inputp, "OrgID", LB1.getOrgID());
				inputp = this.SetInputPara(inputp, "GracePeriod",LB1.getGracePeriod());
				inputp = this.SetInputPara(inputp, "TransNo", transNo);
				inputp = this.SetInputPara(inputp, "BillType", "04");
				inputp = this.SetInputPara(inputp, "AccDate",TranSchannel);
				inputp = this.SetInputPara(inputp, "DeductType", "B");
				inputp = this.SetInputPara(inputp, "PutOutNo", putOutNo);
				inputp = this.SetInputPara(inputp, "STerm", rs.getInt("STerm"));
				inputp = this.SetInputPara(inputp, "AheadNum",rs.getInt("AheadNum"));
				inputp = this.SetInputPara(inputp, "PayDate",rs.getString("PayDate"));
				inputp = this.SetInputPara(inputp, "Currency",LB1.getCurrency());
				inputp = this.SetInputPara(inputp, "BankCodeNo",LB1.getBankCodeNo());
				inputp = this.SetInputPara(inputp, "CustomerType",LB1.getCustomerType());
				inputp = this.SetInputPara(inputp, "SendDate",StringFunction.getTodayNow());
				inputp = this.SetInputPara(inputp, "dcPayCorp",rs.getDouble("dcPayCorp"));
				inputp = this.SetInputPara(inputp, "dcActualCorp",rs.getDouble("dcActualCorp"));
				inputp = this.SetInputPara(inputp, "dcPayInte",rs.getDouble("dcPayInte"));
				inputp = this.SetInputPara(inputp, "dcActualInte",rs.getDouble("dcActualInte"));
				inputp = this.SetInputPara(inputp, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				inputp = this.SetInputPara(inputp, "dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				inputp = this.SetInputPara(inputp, "dcPayOutFine",rs.getDouble("dcPayOutFine"));
				inputp = this.SetInputPara(inputp, "dcActualOutFine",rs.getDouble("dcActualOutFine"));
				inputp = this.SetInputPara(inputp, "dcPayDate",rs.getString("dcPayDate"));
				inputp = this.SetInputPara(inputp, "dcStatus",rs.getString("dcStatus"));
				inputp = this.SetInputPara(inputp, "TranSchannel",TranSchannel1);
				// Example: dcPayCorp 800 and dcPayInte 50 give 850.
				inputp = this.SetInputPara(inputp, "PayCorpInte",rs.getDouble("dcPayCorp")+ rs.getDouble("dcPayInte"));
				CalcLoanPay CT = new CalcLoanPay();
				CT.CalcBackBill(inputp, BackBill);
				LedgerDeal(LD1, LG1, inputp, register("LoanBalance", LB1).register("BackBill", BackBill));
				// Only the bill insert is queued for each row.
				BackBill.InsertBackBill();
				
				count++;
				if (count >= 500) {
					count = 0;
					BackBill.executeBatch();
					LS1.executeBatch();
					LB1.executeBatch();
					LD1.executeBatch();
					LG1.executeBatch();
					conn.commit();
				}
			}
			BackBill.executeBatch();
			LS1.executeBatch();
			LB1.executeBatch();
			LD1.executeBatch();
			LG1.executeBatch();
			conn.commit();
			BackBill.close();
			LS1.close();
			LB1.close();
			LD1.close();
			LG1.close();
			rs.close();
			pstmtBalance.close();
			pstmt.close();
		} catch (Exception e) {
			// Undoes everything since the last commit.
			conn.rollback();
			throw e;
		}
	}
	
  
	/**
	 * Makes a type 02 bill for each schedule row due the day after the business date, skipping
	 * terms that already have a settled type 02 bill. The map carries the term's fee amounts and,
	 * for TransModle 2, 3 and 4, due principal plus interest. The ledger posting sees the fee
	 * amounts only when the loan's earliest unpaid due date lies within getNotCalInte days.
	 * Commits every 500 rows and at the end, and rolls back on failure.
	 */
	public void BatchPayAvgLF(String transNo,String BusinessDate,Connection conn)throws Exception{
		
		String AccDate = BusinessDate;
		String curDate = DateTools.getStringDate(BusinessDate);
		// AccDate keeps the business date while BusinessDate moves one day ahead. Terms due on
		// that next day are selected, and that day becomes the bill's PayDate.
		BusinessDate = DateTools.getRelativeDate(BusinessDate,"D", 1);
		String BillNo = "";
		String PayDate = "";
		String putOutNo = "";
		int count = 0;
		int SerialCount = 0;
		double monyinte = 0;
		LedgerDetail LD1 = new LedgerDetail();
	    LedgerGeneral LG1 = new LedgerGeneral();
	    BackBill BackBill =new BackBill();
	    LoanBackStatus LB = new LoanBackStatus();
	    LoanBalance LB1 = new LoanBalance();
	    BackBill.OpenInsertBackBill(conn);
	    LB.OpenUpdateSql(conn);
	    LB1.OpenUpdateLoanBalance(conn);
	    LD1.OpenInsertLedgerDetail(conn);
	    LG1.OpenUpAndInLedgerGeneral(conn);
	   
	    // Built once; its due-date limit is the shifted BusinessDate.
	    String sql = "select min(ls.paydate) as PayDate from loanback_status ls "+
		   "where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(BusinessDate)+"' ";
	    
	   // Skips terms that already have a settled type 02 bill, so a rerun for the same day does
	   // not bill a term twice.
	   PreparedStatement pstmt3 = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,"+
	   "lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,"+
	   "ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno "+
	   "and ls.paydate=? and ls.payoffflag<>'1'"+
	   " " +
	   " AND"+
	   "  NOT exists (select " +
	   " 1  from"+
	   "  back_bill  where"+
	   " billtype='02' "+
	   " and billstatus='1' and sterm=ls.sterm "+
	   " and putoutno=ls.putoutno)  "+"  ");
		 
	   pstmt3.setString(1,BusinessDate);
		ResultSet rs3 = pstmt3.executeQuery();
		GetLedgerDetailList Glist = new GetLedgerDetailList();
		try {
			while(rs3.next()){			
				// count rises for every row read, before any work on that row.
				count++;
				String PayDate1 = "";
				Statement stmtPayDate = null;
				// Prepared and closed again for each row.
				PreparedStatement pstmtPayDate = conn.prepareStatement(sql);
			    pstmtPayDate.setString(1, rs3.getString("putoutno"));
			    ResultSet rsPayDate = pstmtPayDate.executeQuery();
				 if(rsPayDate.next()){PayDate1 = DataConvert.toString(rsPayDate.getString("PayDate"));}
				 rsPayDate.close();
			    pstmtPayDate.close();
				 if(PayDate1 ==""){PayDate1=BusinessDate;}
				 // Days from the earliest unpaid due date to the shifted BusinessDate. Example: 95
				 // days with a getNotCalInte of 90 zeroes the fee amounts in the map before the
				 // ledger posting.
				 int days = DateTools.getDays(PayDate1,BusinessDate);
				// Loaded for each row through the connection, not from a result set.
				LB1.SetLoanBalance(rs3.getString("putoutno"),conn);
				 putOutNo = rs3.getString("putoutno");
				 rs3.getString("bankcodeno");
				 rs3.getString("businesstype");
				 rs3.getString("orgid");
				 int sterm = rs3.getInt("sterm");
				 int aheadnum = rs3.getInt("aheadnum");
				 rs3.getDouble("cashflow");
				 double feedeferredvalue = rs3.getDouble("feedeferredvalue");
				 double feeinte = rs3.getDouble("feeinte");
				 double confee = rs3.getDouble("confee");
				 double payinte = rs3.getDouble("payinte");
				 double payoverduecorp = rs3.getDouble("payoverduecorp");

				 HashMap inputp = new HashMap();
		     inputp = this.SetInputPara(inputp,"LoanTerm",LB1.getLoanTerm());
		     inputp = this.SetInputPara(inputp,"BusinessType",LB1.getBusinessType());
		     inputp = this.SetInputPara(inputp,"OrgID",LB1.getOrgID());
		     inputp = this.SetInputPara(inputp,"GracePeriod",LB1.getGracePeriod());
		     inputp = this.SetInputPara(inputp,"TransNo",transNo);
		     inputp = this.SetInputPara(inputp,"BillType","02");
		     // AccDate is the unshifted business date, while PayDate is the day after.
		     inputp = this.SetInputPara(inputp,"AccDate",AccDate);
	  	     inputp = this.SetInputPara(inputp,"DeductType","B");
		     inputp = this.SetInputPara(inputp,"PutOutNo",putOutNo);
		     inputp = this.SetInputPara(inputp,"STerm",sterm);
		     inputp = this.SetInputPara(inputp,"AheadNum",aheadnum);
		     inputp = this.SetInputPara(inputp,"PayDate",BusinessDate);
		     inputp = this.SetInputPara(inputp,"Currency",LB1.getCurrency());
		     inputp = this.SetInputPara(inputp,"BankCodeNo",LB1.getBankCodeNo());
		     inputp = this.SetInputPara(inputp,"CustomerType",LB1.getCustomerType());
		     inputp = this.SetInputPara(inputp,"SendDate",StringFunction.getTodayNow());
		     // The term's fee amounts, rounded to cents.
		     inputp = this.SetInputPara(inputp,"MonyInte",NumberTools.round(feedeferredvalue,2));
		     inputp = this.SetInputPara(inputp,"PayMonyInte",NumberTools.round(feeinte,2));
		     inputp = this.SetInputPara(inputp,"ConFeeInte",NumberTools.round(confee,2));
		     inputp = this.SetInputPara(inputp,"TopBusinessType",LB1.getTopBusinessType());
				// Due principal plus interest for TransModle 2, 3 and 4, e.g. 800 and 50 give 850;
				// 0 otherwise.
				if ("2".equals(LB1.getTransModle())||"3".equals(LB1.getTransModle())||"4".equals(LB1.getTransModle())) {
					inputp = SetInputPara(inputp,"PayCorpInte",payoverduecorp+payinte);
				}else {
					inputp = this.SetInputPara(inputp,"PayCorpInte",0);
				}
				// The bill number is transNo, curDate and the loan number, unique only per
				// transaction, date and loan. SerialNo adds transNo once more.
				String BillNoNew = transNo+curDate+LB1.getPutOutNo();
				BillNo = transNo+BillNoNew;
				inputp = this.SetInputPara(inputp,"BillNo",BillNoNew);
				inputp = this.SetInputPara(inputp,"SerialNo",BillNo);
		     

		     CalcLoanPay CT = new CalcLoanPay();
		     CT.CalcBackBill(inputp,BackBill);
		     // The fee amounts are zeroed only after CalcBackBill has run, so the bill keeps them
		     // and only the ledger posting sees zeros.
		     if(days > Glist.getNotCalInte(LB1.getBankCodeNo(),conn)){

		    	 inputp = SetInputPara(inputp,"MonyInte", 0);
		    	 inputp = SetInputPara(inputp,"PayMonyInte", 0);
		    	 inputp = SetInputPara(inputp,"ConFeeInte", 0);
		     }
		    LedgerDeal(LD1,LG1,inputp,register("LoanBalance",LB1).register("BackBill",BackBill));

		    	 BackBill.InsertBackBill();
	    	 // count counts rows rather than bills; every 500 rows the batches are flushed and
	    	 // committed.
	    	 if(count%500==0){		    				    		 
		         BackBill.executeBatch();
		    	 LD1.executeBatch();
		    	 LG1.executeBatch();
		         conn.commit();
		         System.out.println("\u5df2\u5904\u7406"+ count+"\u7b14");
	    	 }
			}
		    // Flushes and commits the remainder.
		    BackBill.executeBatch();
    	 LD1.executeBatch();
    	 LG1.executeBatch();
         conn.commit();
		    BackBill.close();
		    LB.close();
		    LB1.close();
		    LD1.close();
		    LG1.close();
		    rs3.close();
		    pstmt3.close();
		} catch(Exception e){
			// Undoes everything since the last commit.
			conn.rollback();throw e;
		}
	}
  
  /**
   * DeductType is bound as the bill number. The bill must be unpaid and belong to a loan of
   * BankCodeNo.
   */
  public void BatchPayAcc2(String BankCodeNo,String transNo,String DeductType ,String TranSchannel,Connection conn) throws Exception {

    String lastPutOutNo = "";
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    LoanBalance LB = new LoanBalance();
    BackBill BackBill =new BackBill();
    LoanBackStatus LS1 = new LoanBackStatus();

    BackBill.OpenUpdateBackBill(conn);
    LS1.OpenUpdateSql(conn);
    LB.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);


    // Loan_Balance is joined only to check the bank code. The bill must be in status 0.
    PreparedStatement pstmt = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,"+
                        "bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,"+
                        "bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,"+
                        "bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,"+
                        "bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "+
                        "FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
    pstmt.setString(1,BankCodeNo);
    pstmt.setString(2,DeductType);
    
    ResultSet rs = pstmt.executeQuery();
    HashMap inputp1 = new HashMap();
    if(rs.next()){
        // Same due-term check as HandPayAcc; a failure throws before any write.
        if(this.check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn) ){
            throw new Exception("\u8fd8\u6b3e\u6570\u636e\u5b58\u5728\u95ee\u9898\uff0c\u8bf7\u6838\u5b9e\uff08\u53ef\u80fd\u662f\u91cd\u590d\u5236\u5355\uff09\uff01");
          }

      // SerialNo is transNo plus the bill number, and the bill is then updated in place.
      String BillNoNew = transNo+DeductType;

      inputp1 = this.SetInputPara(inputp1,"TransNo",transNo);
      inputp1 = this.SetInputPara(inputp1,"BillNo",DeductType);
      inputp1 = this.SetInputPara(inputp1,"SerialNo",BillNoNew);
      inputp1 = this.SetInputPara(inputp1,"AccDate",rs.getString("AccDate"));
      inputp1 = this.SetInputPara(inputp1,"DeductType","S");
      inputp1 = this.SetInputPara(inputp1,"PutOutNo",rs.getString("PutOutNo"));
      inputp1 = this.SetInputPara(inputp1,"STerm",rs.getInt("STerm"));
      inputp1 = this.SetInputPara(inputp1,"AheadNum",rs.getInt("AheadNum"));
      inputp1 = this.SetInputPara(inputp1,"BillType",rs.getString("BillType"));
      inputp1 = this.SetInputPara(inputp1,"PayDate",rs.getString("PayDate"));

      LB.SetLoanBalance(rs.getString("PutOutNo"), conn);
      inputp1 = this.SetInputPara(inputp1,"Currency",LB.getCurrency());
      inputp1 = this.SetInputPara(inputp1,"OrgID",LB.getOrgID());
      inputp1 = this.SetInputPara(inputp1,"LoanTerm",LB.getLoanTerm());
      inputp1 = this.SetInputPara(inputp1,"BusinessType",LB.getBusinessType());
      inputp1 = this.SetInputPara(inputp1,"GracePeriod",LB.getGracePeriod());
      inputp1 = this.SetInputPara(inputp1,"PayInte",rs.getDouble("PayInte"));
      inputp1 = this.SetInputPara(inputp1,"ActualInte",rs.getDouble("ActualInte"));
      inputp1 = this.SetInputPara(inputp1,"PayInnerInte",rs.getDouble("PayInnerInte"));
      inputp1 = this.SetInputPara(inputp1,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
      inputp1 = this.SetInputPara(inputp1,"PayOutInte",rs.getDouble("PayOutInte"));
      inputp1 = this.SetInputPara(inputp1,"ActualOutInte",rs.getDouble("ActualOutInte"));
      inputp1 = this.SetInputPara(inputp1,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
      inputp1 = this.SetInputPara(inputp1,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
      inputp1 = this.SetInputPara(inputp1,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
      inputp1 = this.SetInputPara(inputp1,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
      inputp1 = this.SetInputPara(inputp1,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
      inputp1 = this.SetInputPara(inputp1,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
      inputp1 = this.SetInputPara(inputp1,"PayAmount1",rs.getDouble("PayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
      inputp1 = this.SetInputPara(inputp1,"PayMoney",LB.getPayMoney());
      // Both PayMoney and ActualPayMoney take the loan's PayMoney.
      inputp1 = this.SetInputPara(inputp1,"ActualPayMoney",LB.getPayMoney());
      inputp1 = this.SetInputPara(inputp1,"TopBusinessType",LB.getTopBusinessType());
      inputp1 = this.SetInputPara(inputp1,"BankCodeNo",LB.getBankCodeNo());
      inputp1 = this.SetInputPara(inputp1,"CustomerType",LB.getCustomerType());


      CalcLoanPay CT = new CalcLoanPay();
      CT.CalcBackBill(inputp1,BackBill);
      // The bill, schedule row and balance are all calculated from the one map.
      CT.CalcLoanBackStatus(inputp1,LS1);
      CT.CalcLoanBalance(inputp1,LB);

      // Queued order: schedule, bill, balance, then ledger. The batches run as bill, schedule,
      // balance, ledger detail, ledger general.
      LS1.UpdateSql();
      BackBill.UpdateBackBill();
      LB.UpdateLoanBalance();
      
      LedgerDeal(LD1,LG1,inputp1,register("LoanBalance",LB).register("BackBill",BackBill));
      BackBill.executeBatch();
      LS1.executeBatch();
      LB.executeBatch();
      LD1.executeBatch();
      LG1.executeBatch();
      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputp1, "PutOutNo"), conn);
      // Transaction 2401 also runs CalcLoanPay2, after the ledger general refresh.
      if (transNo.equals("2401")) {
        new CalcLoanPay2().LoanBackStatus(inputp1, conn);
      }
    }
	BackBill.close();
	LS1.close();
	LB.close();
	LD1.close();
	LG1.close();

	if (rs != null) {
		rs.close();
	}
	if (pstmt != null) {
		pstmt.close();
	}
	}

  /**
   * Applies each GJJ_CTOB amount entered on BusinessDate to the unpaid terms of the matched loan,
   * oldest first. It makes one type 22 bill for each term it touches and adds the amount used to
   * useAmt. Commits every 500 GJJ rows that have an amount left, and at the end; any exception
   * rolls back to the last commit.
   */
  public void BatchRushPayAcc(String transNo,String BusinessDate,Connection conn) throws Exception {
    String curDate =DateTools.getStringDate(BusinessDate);
    int SerialCount = NumberTools.getMaxNo("Back_Bill", "BillNo", curDate, 8, conn);
    String TermAccDate="";
    String DeductType="";
    String BillNo="";
    String lastPutOutNo = "";
    ArrayList BackBillList = new ArrayList();
    int count = 0;
    LedgerDetail LD1 = new LedgerDetail();
    LedgerGeneral LG1 = new LedgerGeneral();
    BackBill BackBill =new BackBill();
    BackBill BillBean =new BackBill();
    LoanBackStatus LS1 = new LoanBackStatus();
    LoanBalance LB1 = new LoanBalance();

    BackBill.OpenInsertBackBill(conn);
    BillBean.OpenUpdateBackBill(conn);
    LS1.OpenUpdateSql(conn);
    LB1.OpenUpdateLoanBalance(conn);
    LD1.OpenInsertLedgerDetail(conn);
    LG1.OpenUpAndInLedgerGeneral(conn);

    PreparedStatement pstmtBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
    // Queued once per GJJ row and executed with the other batches at each flush.
    PreparedStatement pstmtGjj = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
    // Unpaid terms due on or before the loan's CalcDayInteDate, oldest first.
    PreparedStatement pstmtStatus = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,"+
    "  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,"+
    "  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,"+
    "ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb "+
    " where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate "+
    " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
    // The two halves match loan numbers through getGjjLoanNo modes 1 and 2. PayAmt is the part of
    // each GJJ_CTOB amount not yet used.
    PreparedStatement pstmt = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
    " From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
    " and GC.InputDate = ? and GC.LoanType in('01','03') union all "+
    " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
    " From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
    " and GC.InputDate = ? and GC.LoanType in('01','03')");
    pstmt.setString(1,BusinessDate);
    pstmt.setString(2,BusinessDate);
    ResultSet rs = pstmt.executeQuery();
    try {
    while (rs.next()) {
      String putOutNo = rs.getString("PutOutNo");
      // The union is not ordered by loan, so a loan found in both halves may be reloaded.
      if (lastPutOutNo.equals("")||!lastPutOutNo.equals(putOutNo)) {
          pstmtBalance.setString(1, putOutNo);
          ResultSet rsBal = pstmtBalance.executeQuery();
          if(rsBal.next()){
            LB1.SetLoanBalance(rsBal);
          }
          rsBal.close();
          lastPutOutNo = putOutNo;
      }
      double PayAmt = rs.getDouble("PayAmt");
      // Nothing left to use means no bill and no useAmt update.
      if(PayAmt <= 0){
        continue;
      }
      // The loan's unpaid terms are queried again for each GJJ row that has an amount left.
      pstmtStatus.setString(1, putOutNo);
      ResultSet rsStatus = pstmtStatus.executeQuery();
      // Terms are paid in order until the amount is used up. The term in which it runs out still
      // gets a bill for the part covered.
      while(rsStatus.next() && PayAmt != 0){
        // Each value is what the term still owes on that component.
        double CurrentCorp = rsStatus.getDouble("PayCurrentCorp") - rsStatus.getDouble("ActualCurrentCorp");
        double DefaultCorp = rsStatus.getDouble("PayDefaultCorp") - rsStatus.getDouble("ActualDefaultCorp");
        double OverdueCorp = rsStatus.getDouble("PayOverdueCorp") - rsStatus.getDouble("ActualOverdueCorp");
        double Inte = rsStatus.getDouble("PayInte") - rsStatus.getDouble("ActualInte");
        double InnerInte = rsStatus.getDouble("PayInnerInte") - rsStatus.getDouble("ActualInnerInte");
        double OutInte = rsStatus.getDouble("PayOutInte") - rsStatus.getDouble("ActualOutInte");
        double InnerInteFine = rsStatus.getDouble("PayInnerInteFine") - rsStatus.getDouble("ActualInnerInteFine");
        double OutInteFine = rsStatus.getDouble("PayOutInteFine") - rsStatus.getDouble("ActualOutInteFine");

        // the available amount covers fines, interest and principal of the term in turn
        if(PayAmt > OutInteFine){
          PayAmt = PayAmt - OutInteFine;
        }else{
          // A short amount cuts the component to what was left and sets PayAmt to 0. Each later
          // component with a non-negative remainder is then set to 0 too.
          OutInteFine = PayAmt;
          PayAmt = 0d;
        }
        if(PayAmt > InnerInteFine){
          PayAmt = PayAmt - InnerInteFine;
        }else{
          InnerInteFine = PayAmt;
          PayAmt = 0d;
        }
        if(PayAmt > OutInte){
          PayAmt = PayAmt - OutInte;
        }else{
          OutInte = PayAmt;
          PayAmt = 0d;
        }
        if(PayAmt > InnerInte){
          PayAmt = PayAmt - InnerInte;
        }else{
          InnerInte = PayAmt;
          PayAmt = 0d;
        }
        if(PayAmt > Inte){
          PayAmt = PayAmt - Inte;
        }else{
          Inte = PayAmt;
          PayAmt = 0d;
        }
        if(PayAmt > OverdueCorp){
          PayAmt = PayAmt - OverdueCorp;
        }else{
          OverdueCorp = PayAmt;
          PayAmt = 0d;
        }
        // Principal is taken last: overdue first, then default, then current.
        if(PayAmt > DefaultCorp){
          PayAmt = PayAmt - DefaultCorp;
        }else{
          DefaultCorp = PayAmt;
          PayAmt = 0d;
        }
        if(PayAmt > CurrentCorp){
          PayAmt = PayAmt - CurrentCorp;
        }else{
          CurrentCorp = PayAmt;
          PayAmt = 0d;
        }

        // Example: with 500 available, a first term owing 300 and a second owing 400, the first is
        // paid in full, the second gets 200 and useAmt grows by 500.
        HashMap inputp = new HashMap();
        SerialCount++;
        BillNo = curDate+NumberTools.lPad(SerialCount, 8, '0');
        String SerialNo = transNo+BillNo;

        inputp = SetInputPara(inputp,"LoanTerm",LB1.getLoanTerm());
        inputp = SetInputPara(inputp,"BusinessType",LB1.getBusinessType());
        inputp = SetInputPara(inputp,"PayCurrentCorp",rsStatus.getDouble("PayCurrentCorp"),false);
        inputp = SetInputPara(inputp,"PayInte",rsStatus.getDouble("PayInte"));
        // The Actual values are the amounts applied now, rounded to cents. The Pay values are the
        // term's full dues.
        inputp = SetInputPara(inputp,"ActualCurrentCorp",NumberTools.round(CurrentCorp,2),false);
        inputp = SetInputPara(inputp,"ActualInte",NumberTools.round(Inte,2));
        inputp = SetInputPara(inputp,"PayDefaultCorp",rsStatus.getDouble("PayDefaultCorp"),false);
        inputp = SetInputPara(inputp,"PayInnerInte",rsStatus.getDouble("PayInnerInte"),false);
        inputp = SetInputPara(inputp,"ActualDefaultCorp",NumberTools.round(DefaultCorp,2),false);
        inputp = SetInputPara(inputp,"ActualInnerInte",NumberTools.round(InnerInte,2));
        inputp = SetInputPara(inputp,"PayOverdueCorp",rsStatus.getDouble("PayOverdueCorp"),false);
        inputp = SetInputPara(inputp,"PayOutInte",rsStatus.getDouble("PayOutInte"),false);
        inputp = SetInputPara(inputp,"ActualOverdueCorp",NumberTools.round(OverdueCorp,2));
        inputp = SetInputPara(inputp,"ActualOutInte",NumberTools.round(OutInte,2));
        inputp = SetInputPara(inputp,"PayInnerInteFine",rsStatus.getDouble("PayInnerInteFine"),false);
        inputp = SetInputPara(inputp,"PayOutInteFine",rsStatus.getDouble("PayOutInteFine"),false);
        inputp = SetInputPara(inputp,"ActualInnerInteFine",NumberTools.round(InnerInteFine,2));
        inputp = SetInputPara(inputp,"ActualOutInteFine",NumberTools.round(OutInteFine,2));
        inputp = SetInputPara(inputp,"OrgID",LB1.getOrgID(),false);
        inputp = SetInputPara(inputp,"GracePeriod",LB1.getGracePeriod(),false);
        inputp = SetInputPara(inputp,"TransNo",transNo,false);
        inputp = SetInputPara(inputp,"BillNo",BillNo,false);
        inputp = SetInputPara(inputp,"SerialNo",SerialNo,false);
        inputp = SetInputPara(inputp,"BillType","22",false);
        inputp = SetInputPara(inputp,"AccountFlag","0",false);
        inputp = SetInputPara(inputp,"AccDate",BusinessDate,false);
        inputp = SetInputPara(inputp,"DeductType","B",false);
        // Return channel 30 and AccountFlag 0 are fixed for this source.
        inputp = SetInputPara(inputp,"ReturnChannel","30",false);
        inputp = SetInputPara(inputp,"PutOutNo",putOutNo,false);
        inputp = SetInputPara(inputp,"STerm",rsStatus.getInt("STerm"),false);
        inputp = SetInputPara(inputp,"AheadNum",rsStatus.getInt("AheadNum"),false);
        inputp = SetInputPara(inputp,"PayDate",rsStatus.getString("PayDate"),false);
        inputp = SetInputPara(inputp,"Currency",LB1.getCurrency(),false);
        inputp = SetInputPara(inputp,"DeductAccNo",rsStatus.getString("DeductAccNo"),false);
        inputp = SetInputPara(inputp,"DeductAccNo1",rsStatus.getString("DeductAccNo1"),false);
        inputp = SetInputPara(inputp,"DeductAccNo2",rsStatus.getString("DeductAccNo2"),false);
        inputp = SetInputPara(inputp,"LoanBalance",LB1.getNormalBalance()+LB1.getOverDueBalance(),false);
        inputp = SetInputPara(inputp,"OverDueInte",rsStatus.getDouble("OverDueInte"),false);
        inputp = SetInputPara(inputp,"BusinessSubType",LB1.getBusinessSubType());
        inputp = SetInputPara(inputp,"CustomerType",LB1.getCustomerType());

        // BankFlag is "0" when empty, null or PAB and "1" for SDB; for any other value it is not
        // set.
        if(!"".equals(LB1.getBankFlag()) && LB1.getBankFlag() != null && !"PAB".equals(LB1.getBankFlag())){
          if(LB1.getBankFlag().equals("SDB")){
            inputp = SetInputPara(inputp,"BankFlag","1");
          }
        }else{
          inputp = SetInputPara(inputp,"BankFlag","0");
        }

        CalcLoanPay CT = new CalcLoanPay();
        CT.CalcBackBill(inputp,BackBill);
        CT.CalcLoanBackStatus(inputp,LS1);
        CT.CalcLoanBalance(inputp,LB1);
        // Bill, schedule row and balance were calculated before this. The ledger posting gets the
        // principal as ActualOverdueCorp, its negative as ActualInte, and zero for every other
        // interest and fine.
        HashMap inputLedger = SetInputPara(inputp,"ActualOverdueCorp",NumberTools.round(OverdueCorp,2));
        inputLedger = SetInputPara(inputLedger,"ActualInte",NumberTools.round(0.0d-OverdueCorp,2));
        inputLedger = SetInputPara(inputLedger,"ActualInnerInteFine",0.0d);
        inputLedger = SetInputPara(inputLedger,"ActualOutInteFine",0.0d);
        inputLedger = SetInputPara(inputLedger,"ActualOutInte",0.0d);
        inputLedger = SetInputPara(inputLedger,"ActualInnerInte",0.0d);
        LedgerDeal(LD1,LG1,inputLedger,register("LoanBalance",LB1).register("BackBill",BackBill));
        // The bill insert and schedule update are queued for each term, after the ledger posting.
        BackBill.InsertBackBill();
        LS1.UpdateSql();
        BackBillList.add(BillNo);
      }
      rsStatus.close();
      // The balance update is queued once per GJJ row, after all of its terms.
      LB1.UpdateLoanBalance();
      // useAmt grows by the amount consumed: the PayAmt read from the row minus what is left.
      pstmtGjj.setDouble(1,rs.getDouble("PayAmt")-PayAmt);
      pstmtGjj.setString(2,rs.getString("LoanNo"));
      pstmtGjj.addBatch();
      // count counts GJJ rows. Every 500 rows all batches, including the useAmt updates, are
      // flushed and committed.
      if (++count >= 500){
        count = 0;
        BackBill.executeBatch();
        LS1.executeBatch();
        LB1.executeBatch();
        LD1.executeBatch();
        LG1.executeBatch();
        pstmtGjj.executeBatch();
        BillBean.batchUpdateInteFine(BackBillList,conn);
        conn.commit();
        BackBillList.clear();
      }
    }
    // Flushes and commits the remainder, including the last useAmt updates.
    BackBill.executeBatch();
    LS1.executeBatch();
    LB1.executeBatch();
    LD1.executeBatch();
    LG1.executeBatch();
    pstmtGjj.executeBatch();
    BillBean.batchUpdateInteFine(BackBillList,conn);
    BackBillList.clear();
    conn.commit();
    BackBill.close();
    BillBean.close();
    LS1.close();
    LB1.close();
    LD1.close();
    LG1.close();
    rs.close();
    pstmtBalance.close();
    pstmt.close();
    pstmtStatus.close();
    pstmtGjj.close();
  } catch (Exception e) {
    // Undoes everything since the last commit.
    conn.rollback();
    throw e;
  }
  }

}
