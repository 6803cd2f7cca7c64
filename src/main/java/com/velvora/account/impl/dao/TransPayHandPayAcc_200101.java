/*
 * Settles, creates and batch-posts loan repayment bills, and keeps the repayment schedule, the
 * loan balance, the business_putout fee columns, GJJ_CTOB usage and the ledger in step. Each
 * posting method reads its source row (a back_bill, a Deduct_Data row, a schedule row or a
 * GJJ_CTOB amount), loads the loan into a LoanBalance and fills a map of named values with
 * SetInputPara. A calculator (CalcLoanPay or CalcAheadPay) turns that map into the bill, schedule
 * and balance entities. LedgerDeal derives the ledger entries from the same map and the registered
 * entities, and in most single-bill paths UpdateLedgerGeneral then rolls up the loan's ledger. The
 * check helpers query the schedule and the ledger to reject bills that no longer fit, and execute
 * routes the generic transaction call to HandPayAcc. Apart from the loan object IrrRepayLoan
 * receives and the bill insertBackBillDC receives, each method creates its own entities, and the
 * class holds no fields.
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
 * Posts bills against loan schedules (LoanBack_Status), loan balances and the ledger. The entity
 * objects queue statements and only send them on executeBatch, so anything calculated into para
 * reaches the database only at the matching executeBatch. Single-bill methods never commit and
 * leave that to the caller. Batch methods commit every 500 items and again at the end.
 */
public class TransPayHandPayAcc_200101 extends TransProvider implements TransactionImpl  {
	/**
	 * Entry point of the TransactionImpl contract. BusinessDate becomes the transaction code,
	 * PutOutSerialNo is the number of the bill to settle, and SendDate goes into the accDate
	 * position of HandPayAcc. Any exception from HandPayAcc, including the duplicate-bill
	 * rejection, propagates unchanged to the caller.
	 */
	@Override
	public void execute(String BusinessDate, String PutOutSerialNo, String AccDate, String SendDate, ASValuePool para2,Connection conn) throws Exception {
		HandPayAcc(BusinessDate,PutOutSerialNo,SendDate,conn);
		return;
	}

	/**
	 * Duplicate-bill guard. Returns true, meaning reject, when no unpaid schedule row for this
	 * term and advance number still has at least the given amount outstanding in every component.
	 * A regular term (AheadNum 0) must also be due on or before the loan's calcdayintedate. An
	 * advance term must have an AccDate on or before the system business date. Example: 300
	 * outstanding overdue principal against a bill paying 350 matches no row, so the callers
	 * throw.
	 */
	public boolean check(String PutOutNo, int STerm, int AHeadNum, double PayOverDueCorp, double PayInte, double PayInnerInte,
			double PayOutInte, double PayInnerInteFine, double PayOutInteFine, Connection conn) throws Exception
	{
		// Starts as reject. Only a row returned by the query below turns it into accept, so a term
		// that does not exist, is already paid off or is not yet due is rejected.
		boolean x = true;
		// The comparisons are >=, so a bill that pays exactly the outstanding amount still finds
		// its row and passes.
		String sqlcheck="select * from LoanBack_Status " +
				"where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" " +
				"and AheadNum="+AHeadNum+" " +
				"and PayOverDueCorp-ActualOverDueCorp>="+PayOverDueCorp+" " +
				"and PayInte-ActualInte>="+PayInte+" " +
				"and PayInnerInte-ActualInnerInte>="+PayInnerInte+" " +
				"and PayOutInte-ActualOutInte>="+PayOutInte+" " +
				"and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine+" " +
				"and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine+" " +
				"and PayOffFlag='0'" +
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) +"')) ";

		// The query is run on a plain Statement built by concatenation.
		// SystemConfig.getBusinessDate is read once per call while the string is built, so a date
		// change during a long batch is seen by the next call.
		Statement st= conn.createStatement();
		ResultSet rs = st.executeQuery(sqlcheck);
		// Only whether at least one row exists matters. When several rows match, they are not
		// counted or compared.
		if (rs.next()) {
			x = false;
		}
		rs.close();
		st.close();
		return x;
	}
	/**
	 * Returns "0" when the given amounts exactly clear every outstanding component of the term,
	 * fee amount included, and "1" otherwise. PayOffFlag is not part of the condition. Example:
	 * interest outstanding 50 (PayInte minus ActualInte) with PayInte 50 satisfies that component;
	 * 49.99 does not.
	 */
	public String checkFinsh(String PutOutNo, int STerm, int AHeadNum, double PayOverDueCorp, double PayInte, double PayInnerInte,
	                        double PayOutInte, double PayInnerInteFine, double PayOutInteFine,double PayAmount1,Connection conn) throws Exception
	{
		// Default result: not exactly settled. It stays "1" when no row matches, which includes a
		// term or advance number that does not exist for the loan.
		String flag = "1";
		String sqlcheckFinsh="select * from LoanBack_Status " +
		        "where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" " +
				"and AheadNum="+AHeadNum+" " +
				"and PayOverDueCorp-ActualOverDueCorp-"+PayOverDueCorp+"=0 " +
				"and PayInte-ActualInte-"+PayInte+"=0 " +
				"and PayInnerInte-ActualInnerInte-"+PayInnerInte+"=0 " +
				"and PayOutInte-ActualOutInte-"+PayOutInte+"=0 " +
				"and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFine+"=0 " +
				"and PayOutInteFine-ActualOutInteFine-"+PayOutInteFine+"=0 " +
				"and payamount1-ActualPayAmount1- "+PayAmount1+"=0 " ;

		// Each difference must come to exactly 0 in SQL. Stored amounts with more decimals than
		// the bill therefore fail: 50.004 outstanding against a bill of 50 leaves 0.004 and the
		// flag stays "1". Unlike check, this query has no date condition, so a term not yet due
		// can also match.
		Statement st= conn.createStatement();
		ResultSet rs = st.executeQuery(sqlcheckFinsh);
		if (rs.next()) {
			flag = "0";
		}
		rs.close();
		st.close();
		return flag;
	}

	/**
	 * Returns "0" when this term's bill was posted by a transaction whose id starts with 7003 and
	 * that transaction credited one of the two listed subjects. Returns "1" otherwise.
	 * HandirrPayAcc only fills the schedule fee amounts when this is "1".
	 */
	public String checkAGVFee(String PutOutNo, int STerm, int AHeadNum,Connection conn) throws Exception
	{
		// Starts as "1", so a loan with no matching back_bill row is treated as having no
		// qualifying 7003 credit, and HandirrPayAcc may then pass the schedule fees on.
		String flag = "1";
		// The inner query collects bills of the loan that carry a 7003-prefixed ledger credit on
		// either subject. The outer query then keeps only those bills whose term and advance
		// number match. A 7003 credit booked on another term of the same loan does not count.
		String sqlcheckAGV="select 1 from back_bill where billno in " +
				           "(select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) " +
			               "and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'   and sterm="+STerm+" and aheadnum= "+AHeadNum+ "";

		Statement st= conn.createStatement();
		ResultSet rs = st.executeQuery(sqlcheckAGV);
		if (rs.next()) {
			flag = "0";
		}
		rs.close();
		st.close();
		return flag;
	}

	/**
	 * Returns true, meaning reject, when the loan has no ledger_general row for the subject whose
	 * debit plus credit balance covers the amount. A missing subject row also gives true.
	 */
	public boolean checkBalance(String PutOutNo, String SubjectNo, double Balance, Connection conn) throws Exception
	{
		// Starts as reject. A ledger row that covers the amount turns it into accept.
		boolean x = true;
		// Debit and credit balance are added, not netted. Example: debit 0 and credit 120 cover
		// 100, but debit 60 and credit 30 give 90 and do not.
		String sqlcheck="select * from ledger_general " +
				"where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'" +
				" and (debitbalance+creditbalance)>="+Balance+" " +
				"and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'" ;

		Statement st= conn.createStatement();
		ResultSet rs = st.executeQuery(sqlcheck);
		if (rs.next()) {
			x = false;
		}
		rs.close();
		st.close();
		return x;
	}

	/**
	 * Writes a new type-03 bill for the back_bill row whose BillNo is batchSerialNo and whose
	 * status is '0', then updates the schedule, the balance and the ledger. Does nothing when no
	 * such row exists. businessDate serves both as the transaction code and as the prefix of the
	 * new bill number and serial number.
	 */
	public void HandirrPayAcc(String businessDate, String batchSerialNo, String accDate,Connection conn) throws Exception {
		// Remaining fee interest and fee principal of the bill's term. Both stay 0 when no
		// schedule row matches, which changes how a partly paid fee is split below.
		double feeamt = 0.0d;
		double feecorp = 0.0d;

		// Every entity is opened on conn before any row is read. backBill is opened for insert, so
		// this path writes a new bill and leaves the source bill row as it is.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		backBill.OpenInsertBackBill(conn); //还款记录表
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// para is the only channel into CalcLoanPay and LedgerDeal. HashMap matches keys exactly,
		// so every later read in this method (batchserialno, ActualFeeCorp, ActualPayfeeInte,
		// PutOutNo) must use the same spelling as the write.
		HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();

		// Only a bill with status '0' is picked up. With any other status the method skips
		// straight to closing the entities, and nothing is queued or written.
		String backsql =new StringBuilder().append("Select PutOutNo,")
				.append("STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,")
				.append("ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,")
				.append("PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,")
				.append("PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, ")
				.append("dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel ")
				.append(" FROM Back_Bill")
				.append(" WHERE BillNo=?")
				.append(" AND BillStatus='0' ").toString() ;

		PreparedStatement backstmt =conn.prepareStatement(backsql);
		backstmt.setString(1, batchSerialNo);

		// If several bills share this number, only the first row returned is processed.
		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {

			// The source bill's amounts go into para under their column names. The fee split and
			// PayCashFlow are derived further down from some of these same values.
			para=SetInputPara(para,"PayInte",backrs.getDouble("PayInte"));
			para=SetInputPara(para,"ActualInte",backrs.getDouble("ActualInte"));
			para=SetInputPara(para,"PayInnerInte",backrs.getDouble("PayInnerInte"));
			para=SetInputPara(para,"ActualInnerInte",backrs.getDouble("ActualInnerInte"));
			para=SetInputPara(para,"PayOverdueCorp",backrs.getDouble("PayOverdueCorp"));
			para=SetInputPara(para,"PayOutInte",backrs.getDouble("PayOutInte"));
			para=SetInputPara(para,"ActualOverdueCorp",backrs.getDouble("ActualOverdueCorp"));
			para=SetInputPara(para,"ActualOutInte",backrs.getDouble("ActualOutInte"));
			para=SetInputPara(para,"PayInnerInteFine",backrs.getDouble("PayInnerInteFine"));
			para=SetInputPara(para,"PayOutInteFine",backrs.getDouble("PayOutInteFine"));
			//罚息实收
			para=SetInputPara(para,"ActualInnerInteFine",backrs.getDouble("ActualInnerInteFine"));
			//滞纳金实收
			para=SetInputPara(para,"ActualOutInteFine",backrs.getDouble("ActualOutInteFine"));
			//费用实收
			para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));
			//费用应收
			para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
			para=SetInputPara(para,"PayMoney",backrs.getDouble("PayMoney"));
			para=SetInputPara(para,"ActualPayMoney",backrs.getDouble("ActualPayMoney"));
			//债权 应还本金
			para=SetInputPara(para,"dcPayCorp",backrs.getDouble("dcPayCorp"));
			//债权 实还本金
			para=SetInputPara(para,"dcActualCorp",backrs.getDouble("dcActualCorp"));
			//债权 应还利息
			para=SetInputPara(para,"dcPayInte",backrs.getDouble("dcPayInte"));
			//债权 实还利息
			para=SetInputPara(para,"dcActualInte",backrs.getDouble("dcActualInte"));
			//债权 应还罚息
			para=SetInputPara(para,"dcPayInnerFine",backrs.getDouble("dcPayInnerFine"));
			//债权 实还罚息
			para=SetInputPara(para,"dcActualInnerFine",backrs.getDouble("dcActualInnerFine"));
			//债权 应还违约金
			para=SetInputPara(para,"dcPayOutFine",backrs.getDouble("dcPayOutFine"));
			//债权 实还违约金
			para=SetInputPara(para,"dcActualOutFine",backrs.getDouble("dcActualOutFine"));
			para=SetInputPara(para,"dcPayDate",backrs.getString("dcPayDate"));
			//债权 债权状态
			para=SetInputPara(para,"dcStatus",backrs.getString("dcStatus"));

			//批量扣款流水号
			para=SetInputPara(para,"batchserialno",backrs.getString("batchserialno"));
			para=SetInputPara(para,"TranSchannel",backrs.getString("transchannel"));

			// Loaded before the fee split because the bank code number read from loanBalance
			// decides how PayCashFlow is computed in both branches below.
			loanBalance.SetLoanBalance(backrs.getString("PutOutNo"),conn);

			//计算费用金额
			String  FeeSql = "select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?";
			// Keyed by term, loan and advance number, so a regular term and an advance term with
			// the same term number are told apart.
			PreparedStatement feesmt = conn.prepareStatement(FeeSql);
			feesmt.setInt(1,backrs.getInt("STerm"));
			feesmt.setString(2,backrs.getString("PutOutNo"));
			feesmt.setInt(3,backrs.getInt("AheadNum"));
			ResultSet feers = feesmt.executeQuery();
			// When no schedule row matches, feeamt and feecorp stay 0. Any positive paid fee on a
			// partly paid bill then goes entirely to fee principal below.
			if(feers.next()) {
				feeamt = feers.getDouble("feeinte");
				feecorp = feers.getDouble("feecorp");
			}
			feers.close();
			feesmt.close();

			//实还金额校验
			if(backrs.getDouble("PayAmount1")>backrs.getDouble("ActualpayAmount1")){
				// The part of the paid fee left over once the term's remaining fee interest is
				// covered. Example: 80 paid against 30 remaining fee interest gives feetol 50,
				// posted as fee interest 30 and fee principal 50.
				double feetol =backrs.getDouble("ActualpayAmount1") - feeamt;
				if(feetol>0){
					if(feeamt>0){
						// The Pay pair is rounded to two decimals, while the Actual pair keeps the
						// unrounded amount. A fee interest of 12.3456 is therefore passed as
						// PayFeeInte 12.35 and ActualPayfeeInte 12.3456.
						para=SetInputPara(para,"PayFeeInte",NumberTools.round(feeamt,2));
						para=SetInputPara(para,"ActualPayfeeInte",feeamt);
						para=SetInputPara(para,"PayFeeCorp",NumberTools.round(feetol,2));
						para=SetInputPara(para,"ActualFeeCorp",feetol);
					}else{
						// Remaining fee interest is 0 or below, so all of feetol is booked as fee
						// principal.
						para=SetInputPara(para,"PayFeeInte",0);
						para=SetInputPara(para,"ActualPayfeeInte",0);
						para=SetInputPara(para,"PayFeeCorp",NumberTools.round(feetol,2));
						para=SetInputPara(para,"ActualFeeCorp",feetol);
					}
				}else{
					// The paid fee does not exceed the remaining fee interest, so all of it counts
					// as fee interest. Example: 20 paid against 30 remaining gives fee interest 20
					// and fee principal 0.
					para=SetInputPara(para,"PayFeeInte",backrs.getDouble("ActualpayAmount1"));
					para=SetInputPara(para,"ActualPayfeeInte",backrs.getDouble("ActualpayAmount1"));
					para=SetInputPara(para,"PayFeeCorp",0);
					para=SetInputPara(para,"ActualFeeCorp",0);
				}
				// For these bank code numbers, PayCashFlow is the sum of the four dc actual
				// fields. For all others it is actual overdue principal plus interest, inner
				// interest and outer interest.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())
						||"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					para=SetInputPara(para,"PayCashFlow",backrs.getDouble("dcActualCorp")+backrs.getDouble("dcActualInte")+backrs.getDouble("dcActualInnerFine")+backrs.getDouble("dcActualOutFine"));
				}else{
					para=SetInputPara(para,"PayCashFlow",backrs.getDouble("ActualOverdueCorp")+backrs.getDouble("ActualInte")+backrs.getDouble("ActualInnerInte")+backrs.getDouble("ActualOutInte"));
				}

			}else {
				// Fee paid in full: the remaining fee interest and principal from the schedule are
				// posted unchanged.
				para=SetInputPara(para,"PayFeeInte",NumberTools.round(feeamt,2));
				para=SetInputPara(para,"ActualPayfeeInte",feeamt);
				para=SetInputPara(para,"PayFeeCorp",NumberTools.round(feecorp,2));
				para=SetInputPara(para,"ActualFeeCorp",feecorp);

				if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())
						||"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					para=SetInputPara(para,"PayCashFlow",backrs.getDouble("dcActualCorp")+backrs.getDouble("dcActualInte")+backrs.getDouble("dcActualInnerFine")+backrs.getDouble("dcActualOutFine"));
				}else{
					para=SetInputPara(para,"PayCashFlow",backrs.getDouble("ActualOverdueCorp")+backrs.getDouble("ActualInte")+backrs.getDouble("ActualInnerInte")+backrs.getDouble("ActualOutInte"));
				}
			}

			if("RL20160509000001".equals(loanBalance.getBankCodeNo())|| "RL20160801000001".equals(loanBalance.getBankCodeNo())){
				para=SetInputPara(para,"PayFineAmt", backrs.getDouble("ActualInnerInteFine")+backrs.getDouble("ActualOutInteFine"));
			}else{
				para=SetInputPara(para,"PayFineAmt", backrs.getDouble("ActualInnerInteFine")+backrs.getDouble("ActualOutInteFine"));
			}

			// The new bill number is the transaction code and the source bill number joined with
			// no separator, and the same string is used as the serial number. Posting the same
			// source bill with the same code therefore yields the same number each time.
			String BillNo = businessDate+batchSerialNo;

			// Must come after the fee split above, because it copies the values chosen there.
			para=SetInputPara(para,"ManagerFeeCorp",this.getDoubleInputPara(para,"ActualFeeCorp"));
			para=SetInputPara(para,"ManagerFeeInte",this.getDoubleInputPara(para,"ActualPayfeeInte"));

			System.out.println("##########################="+this.getDoubleInputPara(para,"ActualFeeCorp"));
			System.out.println("##########################="+this.getDoubleInputPara(para,"ActualPayfeeInte"));

			para=SetInputPara(para,"TransNo",businessDate);
			para=SetInputPara(para,"BillNo",BillNo);
			para=SetInputPara(para,"SerialNo",BillNo);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			// Deduct type B here, whereas HandPayAcc, which settles the source bill in place, uses
			// S.
			para=SetInputPara(para,"DeductType","B");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"STerm",backrs.getInt("STerm"));
			para=SetInputPara(para,"AheadNum",backrs.getInt("AheadNum"));
			// The new bill is always type 03, whatever type the source bill has.
			para=SetInputPara(para,"BillType","03");
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			// These loan attributes come from the Loan_Balance record loaded above, not from the
			// bill.
			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());

			// These default to zero so the posting has defined values whenever the conditions
			// below do not match.
			para=SetInputPara(para,"MonyInte",0);
			para=SetInputPara(para,"PayMonyInte",0);
			para=SetInputPara(para,"ConFeeInte",0);
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());

			checkFinsh(backrs.getString("PutOutNo"),backrs.getInt("STerm"), backrs.getInt("AheadNum"), backrs.getDouble("ActualOverdueCorp"),
					backrs.getDouble("ActualInte"), backrs.getDouble("ActualInnerInte"),backrs.getDouble("ActualOutInte"),
					backrs.getDouble("ActualInnerInteFine"), backrs.getDouble("ActualOutInteFine"),backrs.getDouble("ActualPayAmount1"),conn);

			// Schedule fee amounts are passed on only when no matching 7003 credit exists for this
			// term and the bank code number is in one of the lists below.
			String  checkAGVFee=checkAGVFee(backrs.getString("PutOutNo"),backrs.getInt("STerm"), backrs.getInt("AheadNum"),conn);

			// Matched by term and loan only; only the first row returned is read.
			PreparedStatement DeferredValue_ps=conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			DeferredValue_ps.setInt(1,backrs.getInt("STerm"));
			DeferredValue_ps.setString(2,backrs.getString("PutOutNo"));
			ResultSet DeferredValue_rs=DeferredValue_ps.executeQuery();
			// All three stay 0 when the term has no schedule row. The qualifying branches below
			// would then post zero fees.
			double FeeDeferredValue = 0;
			double Feeinte = 0;
			double Confee = 0;
			if(DeferredValue_rs.next()){
				FeeDeferredValue = DeferredValue_rs.getDouble("feedeferredvalue");
				Feeinte = DeferredValue_rs.getDouble("feeinte");
				Confee = DeferredValue_rs.getDouble("confee");
			}
			DeferredValue_rs.close();
			DeferredValue_ps.close();
			String PayDate = "";
			PreparedStatement payDateP = conn.prepareStatement("select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ");
			payDateP.setString(1,backrs.getString("PutOutNo"));
			ResultSet payDateRS = payDateP.executeQuery();
			if(payDateRS.next())
			{
				PayDate=DataConvert.toString(payDateRS.getString("PayDate"));
			}
			payDateRS.close();
			payDateP.close();
			if(PayDate=="")
				PayDate=accDate;
			// Each branch sets the same three values from the schedule row; the branches differ
			// only in which bank code numbers qualify. Loans with other codes, or with a matching
			// 7003 credit, keep the zero defaults set earlier.
			if("1".equals(checkAGVFee)&&(loanBalance.getBankCodeNo().equals("RL20160427000001")||loanBalance.getBankCodeNo().equals("RL20160509000001")||loanBalance.getBankCodeNo().equals("RL20160801000001")
					||loanBalance.getBankCodeNo().equals("RL20160418000001")||loanBalance.getBankCodeNo().equals("RL20141128000002")||loanBalance.getBankCodeNo().equals("RL20150105000002")||loanBalance.getBankCodeNo().equals("RL20160413000004")
					||loanBalance.getBankCodeNo().equals("RL20150331000005")||loanBalance.getBankCodeNo().equals("RL20160602000001")||loanBalance.getBankCodeNo().equals("RL20151021000002")
					||loanBalance.getBankCodeNo().equals("RL20151127000001"))){
				// Full scheduled amounts rounded to cents, not prorated by days as in AutoPayOff
				// and HandIRRAheadPayAcc.
				para=SetInputPara(para,"MonyInte",NumberTools.round(FeeDeferredValue,2));
				para=SetInputPara(para,"PayMonyInte",NumberTools.round(Feeinte,2));
				para=SetInputPara(para,"ConFeeInte",NumberTools.round(Confee,2));
			}else if("1".equals(checkAGVFee)&&(loanBalance.getBankCodeNo().equals("RL20150629000003") ||loanBalance.getBankCodeNo().equals("RL20151110000001")||loanBalance.getBankCodeNo().equals("RL20151214000001"))){
				para=SetInputPara(para,"MonyInte",NumberTools.round(FeeDeferredValue,2));
				para=SetInputPara(para,"PayMonyInte",NumberTools.round(Feeinte,2));
				para=SetInputPara(para,"ConFeeInte",NumberTools.round(Confee,2));
			}else if("1".equals(checkAGVFee)&&(loanBalance.getBankCodeNo().equals("RL20151210000001"))){
				para=SetInputPara(para,"MonyInte",NumberTools.round(FeeDeferredValue,2));
				para=SetInputPara(para,"PayMonyInte",NumberTools.round(Feeinte,2));
				para=SetInputPara(para,"ConFeeInte",NumberTools.round(Confee,2));
			}

			// CalcLoanPay fills backBill from para. The bill's fields are only set from this point
			// on.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(para,backBill);
			// Applied after CalcBackBill, so it is the last value written to the bill before the
			// bill is queued.
			backBill.setBatchSerialNo(getStringInputPara(para,"batchserialno"));
			// Fills the schedule update from the same para that built the bill.
			calcLoanPay.CalcLoanIRRBackStatus(para,loanBackStatus);

			// Queue order is schedule update, new bill, balance update, then the ledger posting.
			// Nothing reaches the database until the executeBatch calls below.
			loanBackStatus.UpdateSql();
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			// register chains both entities, so LedgerDeal receives them together with para under
			// the names LoanBalance and BackBill. The ledger rows it produces go out with the
			// executeBatch calls that follow.
			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

			// The batches are sent in a different order than they were queued: bill first, then
			// schedule, balance and the two ledger tables.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			backBill.executeBatch();
			// Runs only after every batch above has been sent, so the loan's rows already include
			// this posting.
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}
		// Reached on both the matched and the unmatched path.
		backBill.close();
		loanBackStatus.close();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Settles an existing back_bill row with status '0' and updates that bill in place.
	 * businessDate is the transaction code. The bill keeps batchSerialNo as its number, and the
	 * serial number is businessDate followed by batchSerialNo.
	 */
	public void HandPayAcc(String businessDate, String batchSerialNo, String accDate,Connection conn) throws Exception {

		// Two LoanBackStatus objects are used. One queues the amount update of the term. The other
		// is opened only inside the try block and queues the pay-off flag updates.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBackStatus loanBackStatusUpdate = new LoanBackStatus();

		// Opened for update, not insert. This method rewrites the source bill under its own number
		// instead of creating a new one.
		backBill.OpenUpdateBackBill(conn); //还款记录表
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();

		// Same columns as HandirrPayAcc except batchserialno, which this path does not pass on.
		PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		backstmt.setString(1, batchSerialNo);

		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {
			// Rejects the bill when the term cannot absorb its actual amounts. This is how a bill
			// entered twice shows up.
			if (check(backrs.getString("PutOutNo"),backrs.getInt("STerm"), backrs.getInt("AheadNum"), backrs.getDouble("ActualOverdueCorp"),
					backrs.getDouble("ActualInte"), backrs.getDouble("ActualInnerInte"),
					backrs.getDouble("ActualOutInte"), backrs.getDouble("ActualInnerInteFine"), backrs.getDouble("ActualOutInteFine"),conn)) {
				// Thrown before anything is queued, so no statement has been added to any batch at
				// this point.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// Serial number: transaction code followed by bill number. Example: code T and bill B
			// give TB.
			String luuid=businessDate+batchSerialNo;
			para=SetInputPara(para,"TransNo",businessDate);
			para=SetInputPara(para,"BillNo",batchSerialNo);
			para=SetInputPara(para,"SerialNo",luuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"STerm",backrs.getInt("STerm"));
			para=SetInputPara(para,"AheadNum",backrs.getInt("AheadNum"));
			// The bill type is kept from the source bill, unlike HandirrPayAcc, which forces 03.
			para=SetInputPara(para,"BillType",backrs.getString("BillType"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			// Read back from para, so it is the bill's PutOutNo set just above.
			loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());

			// Every amount here comes from the bill row itself. Up to this point the schedule has
			// only been read by check.
			para=SetInputPara(para,"PayInte",backrs.getDouble("PayInte"));
			para=SetInputPara(para,"ActualInte",backrs.getDouble("ActualInte"));
			para=SetInputPara(para,"PayInnerInte",backrs.getDouble("PayInnerInte"));
			para=SetInputPara(para,"ActualInnerInte",backrs.getDouble("ActualInnerInte"));
			para=SetInputPara(para,"PayOverdueCorp",backrs.getDouble("PayOverdueCorp"));
			para=SetInputPara(para,"PayOutInte",backrs.getDouble("PayOutInte"));
			para=SetInputPara(para,"ActualOverdueCorp",backrs.getDouble("ActualOverdueCorp"));
			para=SetInputPara(para,"ActualOutInte",backrs.getDouble("ActualOutInte"));
			para=SetInputPara(para,"PayInnerInteFine",backrs.getDouble("PayInnerInteFine"));
			para=SetInputPara(para,"PayOutInteFine",backrs.getDouble("PayOutInteFine"));
			para=SetInputPara(para,"ActualInnerInteFine",backrs.getDouble("ActualInnerInteFine"));
			para=SetInputPara(para,"ActualOutInteFine",backrs.getDouble("ActualOutInteFine"));
			para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));
			para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
			para=SetInputPara(para,"PayMoney",backrs.getDouble("PayMoney"));
			para=SetInputPara(para,"ActualPayMoney",backrs.getDouble("ActualPayMoney"));

			// The dc amounts are passed on unchanged for the calculators and LedgerDeal.
			para=SetInputPara(para,"dcPayCorp",backrs.getDouble("dcPayCorp"));
			para=SetInputPara(para,"dcActualCorp",backrs.getDouble("dcActualCorp"));
			para=SetInputPara(para,"dcPayInte",backrs.getDouble("dcPayInte"));
			para=SetInputPara(para,"dcActualInte",backrs.getDouble("dcActualInte"));
			para=SetInputPara(para,"dcPayInnerFine",backrs.getDouble("dcPayInnerFine"));
			para=SetInputPara(para,"dcActualInnerFine",backrs.getDouble("dcActualInnerFine"));
			para=SetInputPara(para,"dcPayOutFine",backrs.getDouble("dcPayOutFine"));
			para=SetInputPara(para,"dcActualOutFine",backrs.getDouble("dcActualOutFine"));
			para=SetInputPara(para,"dcPayDate",backrs.getString("dcPayDate"));
			para=SetInputPara(para,"dcStatus",backrs.getString("dcStatus"));

			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
			para=SetInputPara(para,"TranSchannel",backrs.getString("transchannel"));

			// Only for code 2701: PaySum is the total PayOverdueCorp plus PayInte over all type-11
			// bills of the loan. nvl makes it 0 when there are none.
			if (businessDate.equals("2701")) {
				String paysumSql = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
				// Bound to the loan number held by loanBalance, which was loaded from the bill's
				// PutOutNo.
				PreparedStatement paysumStmt = conn.prepareStatement(paysumSql);
				paysumStmt.setString(1, loanBalance.getPutOutNo());
				ResultSet paysumRS = paysumStmt.executeQuery();
				double paySum = 0.0d;
				if (paysumRS.next()) {
					paySum = paysumRS.getDouble("paySum");
				}
				paysumRS.close();
				// For any other code the PaySum key is absent from para.
				para=SetInputPara(para,"PaySum",paySum);
			}
			try {
				// Everything from the calculations to the last ledger batch lies inside the try,
				// so any failure in these steps is caught by the rollback below.
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(para,backBill);
				calcLoanPay.CalcLoanBackStatus(para,loanBackStatus);

				// The schedule batch is sent before CalcLoanBalanceLoanStatus, which receives the
				// connection. The updated schedule is therefore already in the database when the
				// loan status is worked out.
				loanBackStatus.UpdateSql();
				loanBackStatus.executeBatch();

				calcLoanPay.CalcLoanBalanceLoanStatus(para,loanBalance,conn);
				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();

				//更新LoanBackStatus
				loanBackStatusUpdate.OpenUpdateLoanBackStatusPayOffFlag(conn);
				// Pay-off flags are recalculated after the balance calculation, because this call
				// receives the updated loanBalance.
				calcLoanPay.CalcUpdateLoanBackStatus(para,loanBackStatusUpdate,loanBalance,conn);
				// The flag updates are sent right away, ahead of the ledger posting and of the
				// bill and balance batches.
				loanBackStatusUpdate.UpdateLoanBackStatusPayOffFlag();
				loanBackStatusUpdate.executeBatch();

				// LedgerDeal runs after the schedule and flag batches have been sent, but before
				// the bill and balance batches.
				LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
				// Bill, balance and ledger batches go out last, in this order.
				backBill.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();

			} catch(Exception e) {
				// Rolls back the whole connection, including any uncommitted earlier work of the
				// caller. It then rethrows with the loan, bill and serial numbers in front of the
				// original message.
				conn.rollback();
				throw new Exception("账务处理异常：借据号="+loanBalance.getPutOutNo()+" 单据号="+batchSerialNo+" 流水号="+luuid+"\n"+e.getMessage());
			}
			// This is outside the try block, so a failure here is not rolled back by this method.
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}
		backBill.close();
		loanBackStatus.close();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBackStatusUpdate.close();
		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Writes a type-08 bill, with term and advance number 0, for a loan being paid off.
	 * nowLoanPutOut keys business_putout; nowLoanBalance keys the schedule, the ledger and
	 * Loan_Balance.
	 */
	public void AutoPayOff(String transCode, String nowLoanPutOut, String nowLoanBalance, String accDate,Connection conn) throws Exception {
		// Only the bill and the ledger are written through entities. business_putout is updated
		// directly with its own statement further down.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		backBill.OpenInsertBackBill(conn);

		HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
		String occurDate = "";
		String acc = accDate;

		//取该借据最近一次700101交易的发生日期
		PreparedStatement ps=conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		// The ledger lookup is keyed by nowLoanBalance, the loan number, not by the
		// business_putout key.
		ps.setString(1,nowLoanBalance);

		ResultSet rs=ps.executeQuery();
		if(rs.next()) {
			occurDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		// The day after the loan's last 700101 posting. It replaces accDate below once the loan is
		// past its no-interest days.
		String LoanDate = DateTools.getRelativeDate(occurDate,"D",1);
		String wdate = "";
		// Built with the caller's accDate before any reassignment, so the overdue count is always
		// measured up to the original date.
		String sql1="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";

		// Earliest unpaid due date on or before accDate. The day count from it to accDate is the
		// number of overdue days.
		PreparedStatement payDateP = conn.prepareStatement(sql1);
		payDateP.setString(1,nowLoanBalance);
		ResultSet payDateRS = payDateP.executeQuery();
		if(payDateRS.next())
		{
			wdate=DataConvert.toString(payDateRS.getString("PayDate"));
		}
		payDateRS.close();
		payDateP.close();
		if(wdate=="")
			wdate=accDate;
		// Example: an earliest unpaid due date 40 days before accDate gives dateInte 40. With no
		// unpaid term due, wdate is set to accDate and the count starts from accDate itself.
		int dateInte = DateTools.getDays(wdate, accDate);
		// Loaded at this point because the no-interest day limit is looked up by the loan's bank
		// code number.
		loanBalance.SetLoanBalance(nowLoanBalance,conn);
		//超过免计息天数时按次日计算
		if (dateInte>new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
			// From here on accDate may be the day after the last 700101 posting. acc keeps the
			// caller's date for the bill dates and for the principal and interest query.
			accDate = LoanDate;
		}

		// Selects the running term, i.e. the one after the last term due before accDate. max over
		// no rows is null, so when no term is due yet no row matches and the three fees stay 0.
		PreparedStatement DeferredValue_ps=conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1))" +
				" from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// The subquery and the outer query are bound to the same loan. The date bound is accDate
		// after any shift.
		DeferredValue_ps.setString(1,nowLoanBalance);
		DeferredValue_ps.setString(2,accDate);
		DeferredValue_ps.setString(3,nowLoanBalance);
		ResultSet DeferredValue_rs=DeferredValue_ps.executeQuery();
		// The bill is written with term 0 and advance number 0, whichever term the fees come from.
		int STerm =0;
		int AHeadNum=0;

		double FeeDeferredValue = 0;
		double Feeinte = 0;
		double Confeeinte = 0;
		double FeeCorp = 0;
		String Paydate="";
		if(DeferredValue_rs.next()){
			FeeDeferredValue = DeferredValue_rs.getDouble("feedeferredvalue");
			Feeinte = DeferredValue_rs.getDouble("feeinte");
			FeeCorp = DeferredValue_rs.getDouble("FeeCorp");

			// Paydate stays empty when no running term is found, so the 80-day condition below
			// cannot match.
			Paydate = DeferredValue_rs.getString("paydate");

		}
		DeferredValue_rs.close();
		DeferredValue_ps.close();
		// When the running term falls due on accDate and the overdue count is exactly 80, no fee
		// is charged for that term.
		if(Paydate.equals(accDate)&&dateInte==80){
			// Confeeinte is not reset here. It is read afterwards from the previous term and is
			// unaffected by this condition.
			FeeDeferredValue = 0;
			Feeinte = 0;
			FeeCorp = 0;
		}
		// Stays empty when no term is due before accDate. It then feeds both the Days count and
		// the bill's PayDate.
		String lastPaydate = "";
		// The last term due before accDate. Its due date is where the Days count starts.
		PreparedStatement prepay_ps=conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		prepay_ps.setString(1,nowLoanBalance);
		prepay_ps.setString(2,accDate);
		prepay_ps.setString(3,nowLoanBalance);
		ResultSet prepay_rs=prepay_ps.executeQuery();
		if(prepay_rs.next()){
			lastPaydate = prepay_rs.getString("paydate");
			Confeeinte = prepay_rs.getDouble("confeeremain");
		}
		prepay_rs.close();
		prepay_ps.close();

		// These default to 0 when business_putout has no row for nowLoanPutOut.
		double OverDueBalance =0;
		double PayInnerInte =0;
		double holdbalance=0;   //代偿金额
		double TolAmt=0.0d;
		double Limitsum=0.0d;
		double PayOutFine=0.0d;
		double PayInteFine=0.0d;
		// TolAMT is summed in SQL from four business_putout columns. It is used only as PayDaiAmt
		// for transfer mode 1.
		prepay_ps=conn.prepareStatement("Select LimitSum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"+
				" (OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine"+
				" from business_putout  WHERE serialno=?");
		prepay_ps.setString(1,nowLoanPutOut);
		prepay_rs=prepay_ps.executeQuery();
		if(prepay_rs.next()){
			OverDueBalance =prepay_rs.getDouble("OverDueBalance");
			PayInnerInte = prepay_rs.getDouble("PayInnerInte");
			holdbalance = prepay_rs.getDouble("holdbalance");
			TolAmt = prepay_rs.getDouble("TolAMT");
			Limitsum = prepay_rs.getDouble("Limitsum");
			PayOutFine=prepay_rs.getDouble("PayOutFine");
			PayInteFine=prepay_rs.getDouble("PayInteFine");
		}
		prepay_rs.close();
		prepay_ps.close();

		double CurrentCorp=0.0d;
		double OverdueCorp=0.0d;
		double PayOutAmt=0.0d;
		// CurrentCorp receives unpaid fee principal and OverdueCorp receives unpaid fee interest,
		// both over terms due by accDate. A sum over no rows is null and reads as 0.
		PreparedStatement TolAmtinte_ps=conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		// Bound to accDate after the possible shift, whereas the principal and interest query
		// below is bound to acc.
		TolAmtinte_ps.setString(1,accDate);
		TolAmtinte_ps.setString(2,nowLoanBalance);
		ResultSet TolAmtint_rs=TolAmtinte_ps.executeQuery();
		if(TolAmtint_rs.next()){
			CurrentCorp = TolAmtint_rs.getDouble("corp");
			OverdueCorp =TolAmtint_rs.getDouble("Inte");
		}
		TolAmtint_rs.close();
		TolAmtinte_ps.close();

		// The monthly fees below are prorated on a 30-day month. Example: FeeDeferredValue 300
		// with Days 10 gives MonyInte 300/30*10 = 100.00.
		int Days =DateTools.getDays(lastPaydate, accDate);

		// A fresh bill number is drawn. Nothing ties it to an existing bill, and the serial number
		// is the transaction code followed by it.
		String batchNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String luuid =  transCode+batchNo;
		para=SetInputPara(para,"TransNo",transCode);
		para=SetInputPara(para,"BillNo",batchNo);
		para=SetInputPara(para,"SerialNo",luuid);
		// Bill dates use acc, the caller's date, even when accDate has been shifted for the fee
		// proration.
		para=SetInputPara(para,"AccDate",acc);
		para=SetInputPara(para,"DeductType","S");
		para=SetInputPara(para,"PutOutNo",nowLoanBalance);
		para=SetInputPara(para,"STerm",STerm);
		para=SetInputPara(para,"AheadNum",AHeadNum);
		para=SetInputPara(para,"BillType","08");
		// PayDate is the due date of the last term before accDate, or empty when there is none.
		para=SetInputPara(para,"PayDate",lastPaydate);
		// The send date is acc, a space, and the characters at positions 11 to 18 of getTodayNow.
		// The date part therefore comes from acc, and only the time of day comes from now.
		para=SetInputPara(para,"SendDate",acc+" "+StringFunction.getTodayNow().substring(11, 19));

		para=SetInputPara(para,"Currency",loanBalance.getCurrency());
		para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
		para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
		para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
		para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
		para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
		para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
		para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
		para=SetInputPara(para,"MonyInte",NumberTools.round(FeeDeferredValue/30*Days,2));
		// Example: Feeinte 60 with Days 10 gives PayMonyInte 20.00.
		para=SetInputPara(para,"PayMonyInte",NumberTools.round(Feeinte/30*Days,2));
		// Not prorated: this is the confeeremain value of the last term due before accDate,
		// rounded to cents.
		para=SetInputPara(para,"ConFeeInte",NumberTools.round(Confeeinte,2));
		// Both subject balances are unboxed directly. Whenever the result is non-empty, both keys
		// must be present, or a NullPointerException is thrown.
		HashMap ledgerQueryResult = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		// Both stay 0 when the loan has no ledger balances at all.
		double fee240101002 = 0.0d;
		double fee112201009 = 0.0d;
		if(ledgerQueryResult.size()>0)
		{
			fee240101002 = NumberTools.toDouble(((Double) ledgerQueryResult.get("240101002")).doubleValue());
			fee112201009 = NumberTools.toDouble(((Double) ledgerQueryResult.get("112201009")).doubleValue());
		}
		// Unpaid principal and interest of terms due by the caller's original date.
		PreparedStatement corpinte_ps=conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		corpinte_ps.setString(1,nowLoanBalance);
		corpinte_ps.setString(2,acc);
		ResultSet corpinte_rs=corpinte_ps.executeQuery();
		double CorpInte = 0.0d;
		// CorpInte is overwritten below for transfer modes 3 and 4.
		if(corpinte_rs.next()){
			CorpInte = corpinte_rs.getDouble("CorpInte");
		}
		corpinte_ps.close();
		corpinte_rs.close();

		// Transfer modes 3 and 4 use the dc amounts of all terms, with no date limit. They also
		// take the unpaid dc fines as PayOutAmt.
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
			// Reassigns corpinte_ps after the earlier statement has been closed. CorpInte and
			// PayOutAmt are taken from this result.
			corpinte_ps=conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			corpinte_ps.setString(1,nowLoanBalance);
			corpinte_rs=corpinte_ps.executeQuery();
			if(corpinte_rs.next()){
				// Replaces the date-limited CorpInte read above with the sum over all terms.
				CorpInte = corpinte_rs.getDouble("CorpInte");
				PayOutAmt= corpinte_rs.getDouble("PayOutAmt");
			}
			corpinte_ps.close();
			corpinte_rs.close();
		}
		double PayDaiCorpInte = 0.0d;
		// Modes 2, 3 and 4 pass principal and interest through PayDaiCorpInte. Mode 1 instead
		// passes TolAmt as PayDaiAmt.
		if("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){
			PayDaiCorpInte=CorpInte;
		}

		// Ledger balance of the deferred-fee subject minus the prorated deferred fee. Example: 500
		// - 300/30*10 = 400.00. PayDeferFeeAmt below gets the same value.
		para=SetInputPara(para,"PayDeferFee",NumberTools.round(fee240101002-FeeDeferredValue/30*Days,2));
		double PayDaiAmt = 0.0d;
		if("1".equals(loanBalance.getTransModle())){
			// Only mode 1 passes a non-zero PayDaiAmt, and PayAmt below always carries the same
			// rounded value.
			PayDaiAmt=TolAmt;
		}
		para=SetInputPara(para,"PayDaiAmt",NumberTools.round(PayDaiAmt, 2));
		para=SetInputPara(para,"PayAmt",NumberTools.round(PayDaiAmt, 2));
		// Example: ledger balance 1000, unpaid fee principal 200, FeeCorp 60 and Days 15 give 1000
		// - 200 - 60/30*15 = 770.00.
		para=SetInputPara(para,"PayCorpAmt",NumberTools.round(fee112201009-CurrentCorp-FeeCorp/30*Days,2));
		para=SetInputPara(para,"PayDeferFeeAmt",NumberTools.round(fee240101002-FeeDeferredValue/30*Days,2));

		// Inner interest owed on business_putout minus holdbalance. Example: 150 and 50 give 100.
		double devierredValue = PayInnerInte-holdbalance;
		para=SetInputPara(para,"PayCorpFeeAmt",NumberTools.round(fee112201009-CurrentCorp-FeeCorp/30*Days,2));
		para=SetInputPara(para,"PayDaiCorpInteAmt",NumberTools.round(PayDaiCorpInte,2));

		// This branch covers every transfer mode other than 3 and 4.
		if(!"3".equals(loanBalance.getTransModle()) && !"4".equals(loanBalance.getTransModle())){
			// Example: Limitsum 5000, devierredValue 100, PayDaiCorpInte 0 and fines of 20 and 30
			// give 5150.00. PayAcountAmt is the same sum without PayDaiCorpInte.
			para=SetInputPara(para,"PayDaiChangAmt",NumberTools.round(Limitsum+devierredValue+PayDaiCorpInte+PayOutFine+PayInteFine,2));
			para=SetInputPara(para,"PayAcountAmt",NumberTools.round(Limitsum+devierredValue+PayOutFine+PayInteFine,2));
		}else{
			// Example: OverDueBalance 1000, PayInnerInte 50, PayOutAmt 20 and fines of 10 and 5
			// give 1085. PayAcountAmt then subtracts PayDaiCorpInte and rounds.
			para=SetInputPara(para,"PayDaiChangAmt",OverDueBalance + PayInnerInte + PayOutAmt + PayOutFine + PayInteFine);
			para=SetInputPara(para,"PayAcountAmt",NumberTools.round(OverDueBalance + PayInnerInte + PayOutAmt + PayOutFine + PayInteFine - PayDaiCorpInte,2));
		}
		// Limitsum, devierredValue and PayDaiCorpInte cancel out. What remains is fee112201009 -
		// FeeCorp/30*Days - fee240101002 - FeeDeferredValue/30*Days. Example: 1000 - 30 - 400 -
		// 100 = 470. This value is not rounded.
		double PayLossAmt = Limitsum+devierredValue+fee112201009-FeeCorp/30*Days+PayDaiCorpInte-fee240101002-FeeDeferredValue/30*Days-(Limitsum+devierredValue+PayDaiCorpInte);
		para=SetInputPara(para,"PayLossAmt",PayLossAmt);

		// Stores the fees still owed, including the prorated share of the running term.
		// IrrRepayLoan reads these two columns and reduces them.
		String updatePayFeeSql = "UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		PreparedStatement ps_updatePayFee = conn.prepareStatement(updatePayFeeSql);
		// Example: OverdueCorp 40, Feeinte 60 and Days 10 store PayFeeInte 60. CurrentCorp 200,
		// FeeCorp 60 and Days 15 store PayFeeCorp 230.
		ps_updatePayFee.setDouble(1,OverdueCorp+(Feeinte/30*Days));
		ps_updatePayFee.setDouble(2,CurrentCorp+(FeeCorp/30*Days));
		ps_updatePayFee.setString(3,nowLoanPutOut);
		// Runs at once, outside any batch, before the bill and ledger batches are sent.
		ps_updatePayFee.executeUpdate();
		ps_updatePayFee.close();

		// This bill is built by the prepayment calculator, not by CalcLoanPay.
		CalcAheadPay calcloanPay = new CalcAheadPay();
		calcloanPay.CalcBackBill(para,backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
		// The ledger batches are sent before the bill batch.
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}

	/**
	 * Spreads a repayment over fees and passes the remainder as PayDaiAmt, writing a type-07 bill.
	 * loanBalance must already be loaded. It is opened for update and closed inside this method.
	 */
	public void IrrRepayLoan(String transCode,String nowLoanBalance,
			double RepayAmt,
			double RepayConfee,
			double RepayMonyInte,
			double RepayPayMonyInte,
			LoanBalance loanBalance,
			String accDate, String sendDate,Connection conn) throws Exception {

		double PayFeeCorp= 0.0d;
		double PayFeeInte= 0.0d;
		double PayDaiAmt= 0.0d;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
		// Reads the remaining fee amounts that AutoPayOff stores. Both stay 0 when the row is
		// missing, and the whole repayment then flows past the fee steps.
		PreparedStatement prepay_ps=conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		// nowLoanBalance keys business_putout here and is also the bill's PutOutNo. AutoPayOff
		// takes these as two separate numbers.
		prepay_ps.setString(1,nowLoanBalance);
		ResultSet prepay_rs=prepay_ps.executeQuery();
		if(prepay_rs.next()){
			// Rounded before the split, so the caps below are applied in cents.
			PayFeeInte= NumberTools.round(prepay_rs.getDouble("payfeeinte"),2);
			PayFeeCorp= NumberTools.round(prepay_rs.getDouble("payfeecorp"),2);
		}
		prepay_rs.close();
		prepay_ps.close();
		String batchNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String luuid =  transCode+batchNo;
		para=SetInputPara(para,"TransNo",transCode);
		para=SetInputPara(para,"BillNo",batchNo);
		para=SetInputPara(para,"SerialNo",luuid);
		para=SetInputPara(para,"AccDate",accDate);
		para=SetInputPara(para,"DeductType","S");
		para=SetInputPara(para,"PutOutNo",nowLoanBalance);
		// The term number comes from the loan record. AheadNum below is passed as the string "0".
		para=SetInputPara(para,"STerm",loanBalance.getSTerm());
		para=SetInputPara(para,"AheadNum","0");
		para=SetInputPara(para,"BillType","07");
		para=SetInputPara(para,"PayDate",accDate);
		para=SetInputPara(para,"SendDate",accDate+" "+StringFunction.getTodayNow().substring(11, 19));
		para=SetInputPara(para,"Currency",loanBalance.getCurrency());
		para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
		para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
		para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
		para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
		para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
		para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
		para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
		// Example: RepayAmt 1000, PayFeeInte 100, PayFeeCorp 200, RepayMonyInte 50,
		// RepayPayMonyInte 30 and RepayConfee 20. The remainders are 900, 700, 650, 620 and 600,
		// so PayDaiAmt is 600.
		double RepayBalance;
		double RepayBalance1;
		double RepayBalance2;
		double RepayBalance3;
		double RepayBalance4;
		double OutInteFine;
		double InnerInteFine;
		double PayForSum;
		//依次冲抵费用利息、费用本金、两项罚金及手续费，余额作为代偿金额
		if(RepayAmt>PayFeeInte){
			RepayBalance = RepayAmt - PayFeeInte;
		}else{
			// When the repayment does not cover fee interest, only the amount paid is recorded and
			// nothing is left for the later items.
			PayFeeInte = RepayAmt;
			RepayBalance = 0.0d;
		}
		if(RepayBalance>PayFeeCorp){
			RepayBalance1 = RepayBalance - PayFeeCorp;
		}else{
			// Fee principal is capped at what is left, so a short repayment records only the
			// covered part and leaves nothing for the later items.
			PayFeeCorp = RepayBalance;
			RepayBalance1 = 0.0d;
		}
		if(RepayBalance1>RepayMonyInte){
			RepayBalance2 = RepayBalance1 - RepayMonyInte;
			// OutInteFine takes the share of the repayment allocated to RepayMonyInte.
			OutInteFine = RepayMonyInte;
		}else{
			OutInteFine = RepayBalance1;
			RepayBalance2 = 0.0d;
		}
		if(RepayBalance2>RepayPayMonyInte){
			RepayBalance3 = RepayBalance2 - RepayPayMonyInte;
			// InnerInteFine takes the share allocated to RepayPayMonyInte.
			InnerInteFine = RepayPayMonyInte;
		}else{
			InnerInteFine = RepayBalance2;
			RepayBalance3 = 0.0d;
		}
		if(RepayBalance3>RepayConfee){
			RepayBalance4 = RepayBalance3 - RepayConfee;
			// PayForSum takes the share allocated to RepayConfee.
			PayForSum = RepayConfee;
		}else{
			PayForSum = RepayBalance3;
			RepayBalance4 = 0.0d;
		}
		// PayDaiAmt stays 0 unless something is left after all five items have been covered.
		if(RepayBalance4>0){
			PayDaiAmt = RepayBalance4;
		}
		para=SetInputPara(para,"PayFeeCorp",NumberTools.round(PayFeeCorp,2));
		para=SetInputPara(para,"PayFeeInte",NumberTools.round(PayFeeInte,2));
		para=SetInputPara(para,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
		para=SetInputPara(para,"PayForSum",NumberTools.round(PayForSum,2));
		// The two fine shares are passed unrounded, unlike the four amounts above.
		para=SetInputPara(para,"ActualOutinteFine",OutInteFine);
		para=SetInputPara(para,"ActuaLinnerInteFine",InnerInteFine);

		// Subtracts only the fee amounts this repayment covered, so the stored columns keep what
		// is still owed.
		PreparedStatement upfeecrop=conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		// Uses the capped amounts. In the example above, 100 and 200 are subtracted, which leaves
		// both columns at 0.
		upfeecrop.setDouble(1,PayFeeInte);
		upfeecrop.setDouble(2,PayFeeCorp);
		upfeecrop.setString(3,nowLoanBalance);
		upfeecrop.executeUpdate();
		upfeecrop.close();
		CalcAheadPay calcloanPay = new CalcAheadPay();
		calcloanPay.CalcBackBill(para,backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}

	/**
	 * Posts the fees of a new loan and writes its type-01 bill. Any failure rolls back the
	 * connection and rethrows.
	 */
	public void AutoIrrPutOut(String transCode,String nowLoanBalance, String accDate,Connection conn) throws Exception {

		try {
		DateTools.getStringDate(accDate);

		// A new bill number is drawn first, and the serial number is the transaction code followed
		// by it.
		String batchNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String luuid =  transCode+batchNo;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Loaded before any getter below is used, since the fee total, loan number and attributes
		// all come from this record.
		loanBalance.SetLoanBalance(nowLoanBalance,conn);
		// Total fee value of the loan. It is sent rounded to cents as PayFeeAmt and unrounded as
		// AccountFee.
		double PutOutSum = loanBalance.getFeeTolValue();

		AcctFeeInfo feeInfo = new AcctFeeInfo();
		// The fee list must be set before any fee amount below is read from it.
		loanBalance.setFeeList(feeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(),"Loan",conn));
		// The amount of fee code 002 is stored on loanBalance as PayAmount1 before loanBalance is
		// registered for LedgerDeal.
		loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance,"002"));
		// Sum of fees of type 01, passed as FeeAmt.
		double PutOutOpenRealfee = AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
		HashMap<String, AttributeField> para = new HashMap<String,AttributeField>();
		para=SetInputPara(para,"PayFeeAmt",NumberTools.round(PutOutSum,2));
		para=SetInputPara(para,"FeeAmt",PutOutOpenRealfee);
		para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
		para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
		para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
		para=SetInputPara(para,"TransNo",transCode);
		para=SetInputPara(para,"BillType","01");
		para=SetInputPara(para,"AccDate",accDate);
		para=SetInputPara(para,"PayDate",accDate);
		para=SetInputPara(para,"PutOutNo",nowLoanBalance);
		para=SetInputPara(para,"Currency",loanBalance.getCurrency());
		para=SetInputPara(para,"BillNo",batchNo);
		para=SetInputPara(para,"SerialNo",luuid);
		para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
		para=SetInputPara(para,"AccountFee",PutOutSum);
		para=SetInputPara(para,"FeeAmt",PutOutOpenRealfee);
		para=SetInputPara(para,"SendDate",StringFunction.getTodayNow());
		para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
		// backBill is registered here while still empty. Its fields are set only afterwards, by
		// insertBackBillDC.
		LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

		// The ledger rows are sent before the bill is filled and inserted.
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();

		// insertBackBillDC sends and closes backBill, which is why backBill is not closed here.
		insertBackBillDC(loanBalance,backBill,accDate,batchNo,para);

		// feeInfo is closed too; it was used only to build the fee list.
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		feeInfo.close();
		return;
		} catch(Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Writes a type-01 bill with status '1', term 0 and every interest and fine field 0. It
	 * carries PayFeeAmt and FeeAmt over from para. The method sends and closes backBill, so the
	 * caller must not use backBill afterwards.
	 */
	public void insertBackBillDC(LoanBalance loanBalance,BackBill backBill,String accDate, String batchNo, HashMap<String, AttributeField> para) throws Exception
	{
		// The bill is filled directly through setters instead of through a calculator.
		backBill.setPutOutNo(loanBalance.getPutOutNo());
		backBill.setBillNo(batchNo); //单据号
		backBill.setCurrency(loanBalance.getCurrency());
		backBill.setBillType("01");
		// STerm, advance number and term are all 0 for this bill.
		backBill.setSTerm(0);
		backBill.setAheadNum(0);
		backBill.setTerm(0);
		backBill.setPayDate(accDate);

		// PayDate and AccDate are both the given accDate.
		backBill.setAccDate(accDate);

		backBill.setPayInte(0);
		backBill.setActualInte(0);
		backBill.setPayInnerInte(0);
		backBill.setActualInnerInte(0);
		backBill.setPayOutInte(0);
		backBill.setActualOverdueCorp(0);
		backBill.setActualOutInte(0);
		backBill.setPayInnerInteFine(0);
		backBill.setPayOutInteFine(0);
		backBill.setActualInnerInteFine(0);
		backBill.setActualOutInteFine(0);
		// Status '1' keeps this bill out of the status-'0' queries in this class.
		// IRRHandPrePayConFee's status-'1' query can select it.
		backBill.setBillStatus("1");

		// PayFeeAmt is the rounded total fee value and FeeAmt the type-01 fee, both put into para
		// by AutoIrrPutOut.
		backBill.setAccountFee(this.getDoubleInputPara(para,"PayFeeAmt"));
		backBill.setAccountOpenFee(this.getDoubleInputPara(para,"FeeAmt"));

		// The send date is taken when the bill is built, independent of accDate.
		backBill.setSendDate(StringFunction.getTodayNow());

		backBill.InsertBackBill();
		// Sent immediately after it is queued.
		backBill.executeBatch();
		backBill.close();
	}

	/**
	 * Posts a type-06 bill for an IRR prepayment given as a type-21 bill. The term fees are
	 * prorated from the start of the running term to the bill's AccDate.
	 */
	public void HandIRRAheadPayAcc(String transCode, String batchSerialNo, String accDate,Connection conn) throws Exception {
		HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();

		// Scheduled fee of the running term. It is prorated into PayPauntFeeAmt below.
		double PayAmount1=0.0d;

		String   putOutNo="";
		String   t_accdate="";
		String   tran_channel="";
		// Fees of the running term. They stay 0 when no such term exists.
		double FeeDeferredValue = 0;
		double Feeinte = 0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		// backBill is opened for both update and insert. The type-06 bill this method posts is
		// written through the insert.
		backBill.OpenUpdateBackBill(conn);

		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);

		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		backBill.OpenInsertBackBill(conn);

		// Finds the type-21 bill by number, with no status filter, to get its loan, AccDate and
		// channel. The posting itself is gated by the second, status-filtered read below.
		String amtSql=" select bb.putoutno as PutOutNo,"
						+ "bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb "
						+ "where bb.billtype='21' "
						+ "and bb.billno='"+StringEscapeUtils.escapeSql(batchSerialNo)+"' ";
		Statement amtStmt=conn.createStatement();
		ResultSet rs = amtStmt.executeQuery(amtSql);
		// If no type-21 bill matches, putOutNo stays empty.
		if(rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			t_accdate = rs.getString("AccDate");
			tran_channel=rs.getString("TranSchannel");
		}
		rs.close();
		amtStmt.close();

		// Loaded before the fee queries because its current term decides where the day count
		// starts.
		loanBalance.SetLoanBalance(putOutNo,conn);
		// nvl makes this term 1 when no term is due before the bill's date.
		String  FeeSql = "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status "
				         + "where putoutno=? and paydate<?)";
		// Bound to the type-21 bill's AccDate, not to the accDate parameter.
		PreparedStatement feesmt = conn.prepareStatement(FeeSql);
		feesmt.setString(1,putOutNo);
		feesmt.setString(2,putOutNo);
		feesmt.setString(3,t_accdate);
		ResultSet feers = feesmt.executeQuery();
		if(feers.next()) {
			FeeDeferredValue = feers.getDouble("feedeferredvalue");
			Feeinte = feers.getDouble("feeinte");
			PayAmount1 = feers.getDouble("payamount1");
		}
		feers.close();
		feesmt.close();
		// Each branch below assigns all three of these.
		double nowAmount;
		double feeTolValue;
		String putOutDate;

		// In the first term, the day count starts at the putout date and uses the initial fee
		// values. In later terms it starts at the previous due date and uses that term's remaining
		// values. If no earlier term is found, it falls back to the initial values.
		if(loanBalance.getSTerm()==1){
			// The fee list is built from the loan's fee records so the type-01 amount can be read
			// from it.
			loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan",conn));
			nowAmount = AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
			feeTolValue = loanBalance.getFeeTolValue();
			putOutDate = loanBalance.getPutOutDate();
		}else{
			// Last term due before the bill's date. Its confeeremain, feeremaincorp and due date
			// replace the initial values.
			String AmtSql = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status "
					         +"where putoutno=? and paydate<?)";
			PreparedStatement sqlsmt = conn.prepareStatement(AmtSql);
			sqlsmt.setString(1,putOutNo);
			sqlsmt.setString(2,putOutNo);
			sqlsmt.setString(3,t_accdate);
			ResultSet sqlrs = sqlsmt.executeQuery();
			if(sqlrs.next()) {
				nowAmount = sqlrs.getDouble("confeeremain");
				feeTolValue = sqlrs.getDouble("feeremaincorp");
				putOutDate = sqlrs.getString("paydate");
			}else{
				loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan",conn));
				nowAmount = AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
				feeTolValue = loanBalance.getFeeTolValue();
				putOutDate = loanBalance.getPutOutDate();
			}
			sqlrs.close();
			sqlsmt.close();
		}

		// Second read of the same bill, now requiring status '0' and type 21. A bill with another
		// status posts nothing.
		PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,STerm,AheadNum,"+
															 "BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"
															+"PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		backstmt.setString(1, batchSerialNo);
		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {
			// New number for the type-06 bill. The serial number below is built from the source
			// bill's number instead.
			String luuid1 = DBFunction.getSerialNo("Back_Bill","BillNo","",null);

			String luuid=transCode+batchSerialNo;
			para=SetInputPara(para,"TransNo",transCode);
			para=SetInputPara(para,"BillNo",luuid1);
			para=SetInputPara(para,"SerialNo",luuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"STerm",backrs.getInt("STerm"));
			// Term carries the same value as STerm.
			para=SetInputPara(para,"Term",backrs.getInt("STerm"));
			para=SetInputPara(para,"BillType","06");
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			// Incremented in memory only. The new number goes into para and from there into the
			// bill.
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);

			para=SetInputPara(para,"AheadNum",loanBalance.getAheadNum());

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());

			para=SetInputPara(para,"PayInte",backrs.getDouble("PayInte"));
			para=SetInputPara(para,"ActualInte",backrs.getDouble("ActualInte"));
			para=SetInputPara(para,"PayOverdueCorp",backrs.getDouble("PayOverdueCorp"));
			para=SetInputPara(para,"ActualOverdueCorp",backrs.getDouble("ActualOverdueCorp"));
			para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
			para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			// Poundage is passed three ways: as Poundage, as LateFeeAmt and inside PayFeeCorpInte.
			para=SetInputPara(para,"Poundage",backrs.getDouble("Poundage"));
			para=SetInputPara(para,"batchserialno",backrs.getString("batchserialno"));
			para=SetInputPara(para,"TranSchannel",tran_channel);
			// PeriodAmount1 is the fee actually paid on the source bill.
			para=SetInputPara(para,"PeriodAmount1",backrs.getDouble("ActualPayAmount1"));
			//按天数折算本期费用
			int tempday = DateTools.getDays(putOutDate,backrs.getString("AccDate"));
			// Example: FeeDeferredValue 90 over 15 days gives 90/30*15 = 45.00.
			double tempfee = ((FeeDeferredValue/30)*tempday);

			para=SetInputPara(para,"MonyInte",NumberTools.round(tempfee,2));
			// Example: Feeinte 60 over 15 days gives 30.00. PayFeeInte below gets the same value.
			para=SetInputPara(para,"PayMonyInte",NumberTools.round((Feeinte/30)*tempday,2));
			// Not prorated. It is the initial type-01 fee when the loan is in term 1, and
			// otherwise the previous term's confeeremain.
			para=SetInputPara(para,"ConFeeInte",NumberTools.round(nowAmount,2));

			// Stays 0 when the loan has no ledger balances.
			double feeBalance=0d;
			// The deferred-fee subject depends on the top business type and the bank code number.
			// The chosen balance is unboxed, so it must be present whenever the map is non-empty.
			HashMap ledgerQueryResult = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
			if(ledgerQueryResult.size()>0)
			{
				if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo())) {
					feeBalance = (Double) ledgerQueryResult.get("240103002");
				} else {
					feeBalance = (Double) ledgerQueryResult.get("240101002");
				}
			}

			// Deferred fee still on the ledger after this prepayment's share. Example: balance 500
			// and tempfee 45 give 455.00.
			para=SetInputPara(para,"PayDeferFee",NumberTools.round(feeBalance-tempfee,2));
			para=SetInputPara(para,"PayFeeInte",NumberTools.round((Feeinte/30)*tempday,2));
			// Fee principal is passed whole, not prorated by days.
			para=SetInputPara(para,"PayFeeCorp",NumberTools.round(feeTolValue,2));
			para=SetInputPara(para,"LateFeeAmt",backrs.getDouble("Poundage"));
			// Example: Poundage 10 and ActualPayAmount1 120 give 130.
			para=SetInputPara(para,"PayFeeCorpInte",backrs.getDouble("Poundage")+backrs.getDouble("ActualPayAmount1"));
			// Example: PayAmount1 60 over 15 days gives 30.00.
			para=SetInputPara(para,"PayPauntFeeAmt",NumberTools.round((PayAmount1/30)*tempday,2));

			CalcAheadPay calcloanPay = new CalcAheadPay();
			calcloanPay.CalcBackBill(para,backBill);
			// Set after CalcBackBill, so this is the batch serial number that ends up on the bill.
			backBill.setBatchSerialNo(getStringInputPara(para,"batchserialno"));
			backBill.InsertBackBill();
			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// The ledger rollup runs after every batch of this method has been sent.
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}
		backBill.close();
		loanBackStatus.close();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	//提前还款
	public void HandAheadPayAcc(String transCode, String batchSerialNo, String accDate,Connection conn) throws Exception {

		// Posts a type-21 prepayment bill and replaces the schedule from accDate onward with the
		// recalculated one.
		double   Actualinte=0.0d;
		// putOutNo stays empty when no type-21 bill matches the number.
		String   putOutNo="";

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);

		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Opens the statements that clear and refill the loan's rows in the temp schedule table.
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);

		String tran_channel = "";
		// Type 21 only, any status.
		String amtSql=" select bb.putoutno as PutOutNo,"
						+ "bb.actualoverduecorp as ActualOverdueCorp ,TranSchannel "
						+ " from back_bill bb "
						+ "where bb.billtype='21' "
						+ "and bb.billno='"+StringEscapeUtils.escapeSql(batchSerialNo)+"' ";
		Statement amtStmt=conn.createStatement();
		ResultSet rs = amtStmt.executeQuery(amtSql);
		if(rs.next()) {
			putOutNo = rs.getString("PutOutNo");
			// Actualinte receives the bill's ActualOverdueCorp, the principal being prepaid, which
			// is checked against the balance below.
			Actualinte = rs.getDouble("ActualOverdueCorp");
			tran_channel = rs.getString("TranSchannel");
		}
		rs.close();
		amtStmt.close();

		// Loaded before the check because normal and overdue balance come from the loan record.
		loanBalance.SetLoanBalance(putOutNo,conn);

		// Except for that line ID, prepaid principal may not exceed normal plus overdue balance,
		// compared after rounding to cents. Example: 10000.004 against 10000.00 passes.
		if(!"RL20150629000003".equals(loanBalance.getLineID())){
			if (NumberTools.round(Actualinte,2) > NumberTools.round(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),2)){
		    	  throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
		    }
		}
		//删除LoanBackStatusTemp
		loanBackStatus.DeleteLoanBackStatusTemp(putOutNo,conn);
		//插入LoanBackStatusTemp
		loanBackStatus.InsertLoanBackStatusTemp(putOutNo,conn);

		// The temp table has just been cleared and refilled for the loan; keep that ahead of this
		// delete. All three steps run before the bill is read, so they happen even when no
		// matching bill is found.
		loanBackStatus.DeleteLoanBackStatus(putOutNo, accDate,conn);

		// Only a status-'0' type-21 bill is posted.
		PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,STerm,AheadNum,"+
															 "BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"
															+"PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");

		backstmt.setString(1, batchSerialNo);
		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {
			HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
			String luuid = transCode+batchSerialNo;
			para=SetInputPara(para,"TransNo",transCode);
			// The bill keeps its own number and is updated in place.
			para=SetInputPara(para,"BillNo",batchSerialNo);
			para=SetInputPara(para,"SerialNo",luuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"STerm",backrs.getInt("STerm"));
			para=SetInputPara(para,"Term",backrs.getInt("STerm"));
			// The type is copied from the bill, so it is 21.
			para=SetInputPara(para,"BillType",backrs.getString("BillType"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			// The advance number is raised by one in memory and carried in para to the calculators
			// below.
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);

			para=SetInputPara(para,"AheadNum",loanBalance.getAheadNum());

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());

			para=SetInputPara(para,"PayInte",backrs.getDouble("PayInte"));
			para=SetInputPara(para,"ActualInte",backrs.getDouble("ActualInte"));
			para=SetInputPara(para,"PayOverdueCorp",backrs.getDouble("PayOverdueCorp"));
			para=SetInputPara(para,"ActualOverdueCorp",backrs.getDouble("ActualOverdueCorp"));
			para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
			para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));

			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			para=SetInputPara(para,"Poundage",backrs.getDouble("Poundage"));
			para=SetInputPara(para,"PeriodAmount1",backrs.getDouble("ActualPayAmount1"));

			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
			para=SetInputPara(para,"TranSchannel",tran_channel);

			//根据LAS的科目余额来进行提前还款
			HashMap ledgerQueryResult2 = LedgerGeneral.getBalance(putOutNo,"LAS", conn);
			// A subject balance from the LAS ledger set is chosen: loans with top business type
			// 020 and this bank code number use 112205004, every other loan 112201001.
			double AccConFeeamt;
			if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
			{
				AccConFeeamt = NumberTools.toDouble((Double) ledgerQueryResult2.get("112205004"));
			}
			else
			{
				AccConFeeamt = NumberTools.toDouble((Double) ledgerQueryResult2.get("112201001"));
			}
			// Example: ActualPayAmount1 120 with a subject balance of 100 gives FeeInte 20.
			para=SetInputPara(para, "FeeInte", backrs.getDouble("ActualPayAmount1") - AccConFeeamt);
			double entrustedLoanInte = 0.0d;
			// Only this bank code number combined with business type 1010160 passes a ledger
			// balance as AvgFeeAmt; every other loan passes 0.
			if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
				// Unlike BatchPayAccLF, the whole balance is passed, not divided by the remaining
				// terms.
				entrustedLoanInte = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
			}
			para=SetInputPara(para,"AvgFeeAmt",entrustedLoanInte);
			// AvgInte is always 0 on this path.
			para=SetInputPara(para,"AvgInte",0.00d);

			CalcAheadPay calcloanPay = new CalcAheadPay();
			// CalcPreLoanBalance follows the schedule calculation. The three queued writes come
			// only after all three calculations are done.
			calcloanPay.CalcBackBill(para,backBill);
			calcloanPay.CalcLoanBackStatus(para,loanBackStatus);
			calcloanPay.CalcPreLoanBalance(para,loanBalance);

			// The recalculated schedule rows are queued as inserts, after the rows from accDate on
			// were deleted above.
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();

			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}
		backBill.close();
		loanBackStatus.close();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Writes a fee-waiver bill from a type-21 bill, whatever that bill's status. Code 2006 gives
	 * type 16 and code 2005 gives type 15. Any other code sets neither a bill type nor waiver
	 * amounts.
	 */
	public void HandFreePayAmount(String transCode, String batchSerialNo, String accDate,Connection conn) throws Exception {

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();

		// Drawn before the bill is read, so a number is used up even when no bill matches.
		String Randomstr=DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);

		// The waiver is written as a new bill; the source bill is only read.
		backBill.OpenUpdateBackBill(conn);

		backBill.OpenInsertBackBill(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		// The ledger summary is opened with separate update and insert statements, not the
		// combined one the other methods use.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);

		PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,STerm,AheadNum,"+
				 "BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
				"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
   															+"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
   															+"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");

		backstmt.setString(1, batchSerialNo);

		ResultSet backrs = backstmt.executeQuery();

		if(backrs.next()) {
			HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
			// Serial number: transaction code followed by the number drawn above.
			String BillLuuid = transCode+Randomstr;
			para=SetInputPara(para,"TransNo",transCode);
			para=SetInputPara(para,"BillNo",Randomstr);
			para=SetInputPara(para,"SerialNo",BillLuuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"STerm",backrs.getInt("STerm"));
			para=SetInputPara(para,"AheadNum",backrs.getInt("AheadNum"));
			// Both codes copy the same six waiver amounts from the source bill; only the bill type
			// differs.
			if (transCode.equals("2006")){
				para=SetInputPara(para,"BillType","16");
				para=SetInputPara(para,"FreePayAmount",backrs.getDouble("FreePayAmount"));
				para=SetInputPara(para,"FreeConsultAmount",backrs.getDouble("FreeConsultAmount"));
				para=SetInputPara(para,"FreePayCorp",backrs.getDouble("FreePayCorp"));
				para=SetInputPara(para,"FreePayInte",backrs.getDouble("FreePayInte"));
				para=SetInputPara(para,"FreeBankPayCorp",backrs.getDouble("FreeBankPayCorp"));
				para=SetInputPara(para,"FreeBankPayInte",backrs.getDouble("FreeBankPayInte"));
			}
			if (transCode.equals("2005")){
				para=SetInputPara(para,"BillType","15");
				para=SetInputPara(para,"FreePayAmount",backrs.getDouble("FreePayAmount"));
				para=SetInputPara(para,"FreeConsultAmount",backrs.getDouble("FreeConsultAmount"));
				para=SetInputPara(para,"FreePayCorp",backrs.getDouble("FreePayCorp"));
				para=SetInputPara(para,"FreePayInte",backrs.getDouble("FreePayInte"));
				para=SetInputPara(para,"FreeBankPayCorp",backrs.getDouble("FreeBankPayCorp"));
				para=SetInputPara(para,"FreeBankPayInte",backrs.getDouble("FreeBankPayInte"));
			}
			para=SetInputPara(para,"TranSchannel",backrs.getString("Transchannel"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());

			CalcAheadPay calcloanPay = new CalcAheadPay();
			// The waiver bill is built by the prepayment calculator.
			calcloanPay.CalcBackBill(para,backBill);

			backBill.InsertBackBill();
			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("BackBill",backBill).register("LoanBalance",loanBalance));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}

		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Writes a new bill for a consulting fee payment, with a newly drawn bill number and deduct
	 * type B.
	 */
	public void IRRHandPayConFee(String transCode,String batchSerialNo, String accDate,Connection conn) throws Exception {

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();

		backBill.OpenInsertBackBill(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Only consulting fee columns are read, with no term or advance number.
		PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,"+
				 "SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");

		backstmt.setString(1, batchSerialNo);
		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {
			HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
			// Drawn only when a bill matches, unlike HandFreePayAmount, which draws before the
			// read.
			String Randomstr=DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			String billno=transCode+Randomstr;
			para=SetInputPara(para,"TransNo",transCode);
			para=SetInputPara(para,"BillNo",Randomstr);
			para=SetInputPara(para,"SerialNo",billno);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			// Deduct type B, while HandPayConFee, which updates the source bill, uses S.
			para=SetInputPara(para,"DeductType","B");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"BillType",backrs.getString("BillType"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"DisDate",loanBalance.getDisDate());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			// Planned and actual consulting fee are passed unchanged from the source bill.
			para=SetInputPara(para,"ConsultFee",backrs.getDouble("ConsultFee"));
			para=SetInputPara(para,"ActualConsultFee",backrs.getDouble("ActualConsultFee"));
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
			para=SetInputPara(para,"TranSchannel",backrs.getString("transchannel"));

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(para,backBill);

			// Inserted as a new row; the source bill stays as it is.
			backBill.InsertBackBill();

			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}

		backBill.close();

		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Settles a consulting fee bill in place. Rejects it when the subject named by InteSubjectNo
	 * no longer holds a balance covering ActualConsultFee.
	 */
	public void HandPayConFee(String transCode,String batchSerialNo, String accDate,Connection conn) throws Exception {

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,"+
				 "SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");

		backstmt.setString(1, batchSerialNo);
		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {
			//加入校验机制
			if (checkBalance(backrs.getString("PutOutNo"),backrs.getString("InteSubjectNo"),backrs.getDouble("ActualConsultFee"),conn)) {
				// The check compares only ActualConsultFee against the subject named on the bill.
				// Nothing has been queued when this is thrown.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
			String luuid=transCode+batchSerialNo;
			para=SetInputPara(para,"TransNo",transCode);
			para=SetInputPara(para,"BillNo",batchSerialNo);
			para=SetInputPara(para,"SerialNo",luuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"BillType",backrs.getString("BillType"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"DisDate",loanBalance.getDisDate());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"ConsultFee",backrs.getDouble("ConsultFee"));
			para=SetInputPara(para,"ActualConsultFee",backrs.getDouble("ActualConsultFee"));
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
			para=SetInputPara(para,"TranSchannel",backrs.getString("transchannel"));

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(para,backBill);

			// Updated in place under its own number, unlike IRRHandPayConFee, which inserts a new
			// bill.
			backBill.UpdateBackBill();

			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}

		backBill.close();

		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Writes a type-00 bill from a bill with status '1'. Bill number and serial number are both
	 * the transaction code followed by batchSerialNo.
	 */
	public void IRRHandPrePayConFee(String transCode,String batchSerialNo, String accDate,Connection conn) throws Exception {

	LedgerDetail ledgerDetail = new LedgerDetail();
	LedgerGeneral ledgerGeneral = new LedgerGeneral();
	LoanBalance loanBalance = new LoanBalance();

	BackBill backBill = new BackBill();

	backBill.OpenUpdateBackBill(conn);
	loanBalance.OpenUpdateLoanBalance(conn);
	ledgerDetail.OpenInsertLedgerDetail(conn);
	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

	backBill.OpenInsertBackBill(conn);

	// Reads a status-'1' bill, the status that insertBackBillDC writes.
	PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,"+
			 "SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");

	backstmt.setString(1, batchSerialNo);
	ResultSet backrs = backstmt.executeQuery();
	if(backrs.next()) {
		HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
		String luuid=transCode+batchSerialNo;
		para=SetInputPara(para,"TransNo",transCode);
		// Bill number and serial number are the same string here.
		para=SetInputPara(para,"BillNo",luuid);
		para=SetInputPara(para,"SerialNo",luuid);
		para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
		para=SetInputPara(para,"DeductType","S");
		para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
		para=SetInputPara(para,"BillType","00");
		para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
		para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

		loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

		para=SetInputPara(para,"Currency",loanBalance.getCurrency());
		para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
		para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
		para=SetInputPara(para,"DisDate",loanBalance.getDisDate());
		para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
		para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());

		para=SetInputPara(para,"ConsultFee",backrs.getDouble("ConsultFee"));
		para=SetInputPara(para,"ActualConsultFee",backrs.getDouble("ActualConsultFee"));
		// Planned and paid fee amounts are passed along with the consulting fee.
		para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
		para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));
		para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
		para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
		para=SetInputPara(para,"TranSchannel",backrs.getString("transchannel"));

		CalcLoanPay calcLoanPay = new CalcLoanPay();
		calcLoanPay.CalcBackBill(para,backBill);

		// Inserted as a new type-00 bill; the source bill is not changed.
		backBill.InsertBackBill();

		loanBalance.UpdateLoanBalance();
		LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

		backBill.executeBatch();

		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();

		UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
		TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
	}
	backBill.close();
	ledgerDetail.close();
	ledgerGeneral.close();

	if (backrs!=null) { backrs.close();}
	if (backstmt!=null) { backstmt.close();}
}

	/**
	 * Settles a prepaid consulting fee bill in place, after checking both fee subjects.
	 */
	public void HandPrePayConFee(String transCode,String batchSerialNo, String accDate,Connection conn) throws Exception {

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();

		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// A status-'0' bill. The checks below must all pass before anything is queued.
		PreparedStatement backstmt =conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,"+
				 "SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

		backstmt.setString(1, batchSerialNo);
		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {

			// Loaded before the checks, because which subjects are checked depends on the top
			// business type and the bank code number.
			loanBalance.SetLoanBalance(backrs.getString("PutOutNo"),conn);
			if ("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
			{
				// Each check throws on its own, so the consulting fee subject is tested before the
				// fee amount subject.
				if (checkBalance(backrs.getString("PutOutNo"),"112205006",backrs.getDouble("ActualConsultFee"),conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(backrs.getString("PutOutNo"),"112205005",backrs.getDouble("ActualPayAmount1"),conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			} else   {
				// Other loans are checked against the 112201006 and 112201005 subjects with the
				// same two amounts.
				if (checkBalance(backrs.getString("PutOutNo"),"112201006",backrs.getDouble("ActualConsultFee"),conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(backrs.getString("PutOutNo"),"112201005",backrs.getDouble("ActualPayAmount1"),conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}

			HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
			String luuid=transCode+batchSerialNo;
			para=SetInputPara(para,"TransNo",transCode);
			para=SetInputPara(para,"BillNo",batchSerialNo);
			para=SetInputPara(para,"SerialNo",luuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"BillType",backrs.getString("BillType"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			// Reloaded from the PutOutNo now held in para, which is the same loan as above.
			loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"DisDate",loanBalance.getDisDate());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());

			para=SetInputPara(para,"ConsultFee",backrs.getDouble("ConsultFee"));
			para=SetInputPara(para,"ActualConsultFee",backrs.getDouble("ActualConsultFee"));
			para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
			para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));
			para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
			para=SetInputPara(para,"TranSchannel",backrs.getString("transchannel"));

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(para,backBill);

			// The bill is updated in place.
			backBill.UpdateBackBill();

			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}

		backBill.close();

		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.
	 */
	private String getAccountNo(Connection conn) throws Exception
	{
	    return StringTools.getSequence(conn,"SEQ_CLEAN");
	}

	/**
	 * Settles a bill against the schedule and the loan balance only; no ledger detail is written.
	 */
	public void HandPayAccDC(String transCode,String batchSerialNo, String accDate,Connection conn) throws Exception {

		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		// No dc or channel columns are read on this path.
		String backsql ="Select PutOutNo,STerm,AheadNum,"+
				 "BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
															+"PayOutInte,ActualOverdueCorp,ActualOutInte,"
															+"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
															+"PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
															+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";

		PreparedStatement backstmt =conn.prepareStatement(backsql);

		backstmt.setString(1, batchSerialNo);
		ResultSet backrs = backstmt.executeQuery();
		if(backrs.next()) {
			// Same duplicate guard as HandPayAcc, applied before anything is queued.
			if(check(backrs.getString("PutOutNo"),backrs.getInt("STerm"), backrs.getInt("AheadNum"), backrs.getDouble("ActualOverdueCorp"),
					backrs.getDouble("ActualInte"), backrs.getDouble("ActualInnerInte"),
					backrs.getDouble("ActualOutInte"), backrs.getDouble("ActualInnerInteFine"), backrs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
			String BillLuuid=transCode+batchSerialNo;
			para=SetInputPara(para,"TransNo",transCode);
			para=SetInputPara(para,"BillNo",batchSerialNo);
			para=SetInputPara(para,"SerialNo",BillLuuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"STerm",backrs.getInt("STerm"));
			para=SetInputPara(para,"AheadNum",backrs.getInt("AheadNum"));
			para=SetInputPara(para,"BillType",backrs.getString("BillType"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));
			para=SetInputPara(para,"SendDate",backrs.getString("SendDate"));

			loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());

			para=SetInputPara(para,"PayInte",backrs.getDouble("PayInte"));
			para=SetInputPara(para,"ActualInte",backrs.getDouble("ActualInte"));
			para=SetInputPara(para,"PayInnerInte",backrs.getDouble("PayInnerInte"));
			para=SetInputPara(para,"ActualInnerInte",backrs.getDouble("ActualInnerInte"));
			para=SetInputPara(para,"PayOverdueCorp",backrs.getDouble("PayOverdueCorp"));
			para=SetInputPara(para,"PayOutInte",backrs.getDouble("PayOutInte"));
			para=SetInputPara(para,"ActualOverdueCorp",backrs.getDouble("ActualOverdueCorp"));
			para=SetInputPara(para,"ActualOutInte",backrs.getDouble("ActualOutInte"));
			para=SetInputPara(para,"PayInnerInteFine",backrs.getDouble("PayInnerInteFine"));
			para=SetInputPara(para,"PayOutInteFine",backrs.getDouble("PayOutInteFine"));
			para=SetInputPara(para,"ActualInnerInteFine",backrs.getDouble("ActualInnerInteFine"));
			para=SetInputPara(para,"ActualOutInteFine",backrs.getDouble("ActualOutInteFine"));

			para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));
			para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			para=SetInputPara(para,"PayMoney",backrs.getDouble("PayMoney"));
			para=SetInputPara(para,"ActualPayMoney",backrs.getDouble("ActualPayMoney"));
			para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(para,backBill);
			calcLoanPay.CalcLoanBackStatus(para,loanBackStatus);
			// Uses CalcLoanBalance, not CalcLoanBalanceLoanStatus as HandPayAcc does.
			calcLoanPay.CalcLoanBalance(para,loanBalance);

			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();

			// Bill, schedule and balance are sent. No ledger entities exist on this path.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();

			// The ledger rollup still runs for the loan even though no ledger detail was written.
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Uses return channel 10.
	 */
	public void BatchPayAcc(String transCode, String accDate,Connection conn) throws Exception {
		BatchPayAcc(transCode,accDate,"10",conn);
	}
	/**
	 * Posts the deductions held in Deduct_Data as type-22 bills and removes the deduct rows.
	 * Commits every 500 bills, so the rollback in the catch block only undoes work since the last
	 * commit.
	 */
	public void BatchPayAcc(String transCode, String accDate, String ReturnChannel, Connection conn) throws Exception {
		// Date key used as the prefix of every bill number drawn in this run.
		String dateNo = DateTools.getStringDate(accDate);
		// New bill numbers are dateNo followed by a counter left-padded to 8 digits, starting
		// above the highest counter already used for that date. Example: a highest counter of 41
		// makes the first new bill dateNo + 00000042.
		int BillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateNo, 8,conn);

		// Loan whose balance is loaded right now. The empty start value forces the first load.
		String preBalancePutOutNo="";
		// Numbers of the bills inserted since the last flush, handed to batchUpdateInteFine.
		ArrayList<String> OldbillNoList1= new ArrayList<String>();
		// Bills queued since the last flush.
		int loanNo = 0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// A second BackBill, opened for update, is used only for batchUpdateInteFine.
		BackBill backBillUpdateFlag = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();

		backBill.OpenInsertBackBill(conn);
		backBillUpdateFlag.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Re-executed with a new parameter each time the loan changes.
		PreparedStatement backAs1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Ordered by loan and term, so each loan is loaded once. Later terms of the same loan
		// reuse the in-memory balance that earlier terms already changed.
		PreparedStatement backAs = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		// Selects deduct rows with a positive total of actual amounts, for loans with status 0 or
		// 1 and no transfer contract number.
		ResultSet backRs = backAs.executeQuery();

		try{
			while(backRs.next()) {
				String tempPutOutNo = backRs.getString("PutOutNo");
				if (preBalancePutOutNo.equals("")||!preBalancePutOutNo.equals(tempPutOutNo)) {
					backAs1.setString(1, tempPutOutNo);
					ResultSet rs = backAs1.executeQuery();
					// When no Loan_Balance row is found, the previously loaded loan stays in
					// loanBalance.
					if (rs.next()) {
						loanBalance.SetLoanBalance(rs);
					}
					rs.close();
					preBalancePutOutNo = tempPutOutNo;
				}
				// A new para for each row, so no value carries over from one term to the next.
				HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
				double PayOverDueCorp = backRs.getDouble("PayOverdueCorp");
				double ActualOverDueCorp = backRs.getDouble("ActualOverdueCorp");
				double PayInte = backRs.getDouble("PayInte");
				double ActualInte = backRs.getDouble("ActualInte");
				double PayInnerInte = backRs.getDouble("PayInnerInte");
				double ActualInnerInte = backRs.getDouble("ActualInnerInte");
				double PayOutInte = backRs.getDouble("PayOutInte");
				double ActualOutInte = backRs.getDouble("ActualOutInte");
				double PayInnerInteFine = backRs.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = backRs.getDouble("ActualInnerInteFine");
				double PayOutInteFine = backRs.getDouble("PayOutInteFine");
				double ActualOutInteFine = backRs.getDouble("ActualOutInteFine");
				double PayAmount1 = backRs.getDouble("PayAmount1");
				double ActualPayAmount1 = backRs.getDouble("ActualPayAmount1");
				double ActualAmount1 = backRs.getDouble("ActualAmount1");
				// DeductAccNo of the row goes on the bill. DeductAccNo1 and DeductAccNo2 are
				// passed empty.
				String DeductAccNo = backRs.getString("DeductAccNo");

				para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
				para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
				para=SetInputPara(para,"PayCurrentCorp",backRs.getDouble("PayCurrentCorp"),false);
				para=SetInputPara(para,"PayInte",PayInte);
				para=SetInputPara(para,"ActualCurrentCorp",backRs.getDouble("ActualCurrentCorp"),false);
				para=SetInputPara(para,"PayDefaultCorp",backRs.getDouble("PayDefaultCorp"),false);
				para=SetInputPara(para,"PayInnerInte",PayInnerInte,false);
				para=SetInputPara(para,"ActualDefaultCorp",backRs.getDouble("ActualDefaultCorp"),false);
				para=SetInputPara(para,"PayOverdueCorp",PayOverDueCorp,false);
				para=SetInputPara(para,"PayOutInte",PayOutInte,false);
				para=SetInputPara(para,"PayInnerInteFine",PayInnerInteFine,false);
				para=SetInputPara(para,"PayOutInteFine",PayOutInteFine,false);
				para=SetInputPara(para,"OrgID",loanBalance.getOrgID(),false);
				para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod(),false);
				para=SetInputPara(para,"TransNo",transCode,false);
				para=SetInputPara(para,"BillType","22",false);
				para=SetInputPara(para,"AccountFlag",backRs.getString("AccountFlag"),false);
				para=SetInputPara(para,"AccDate",accDate,false);
				para=SetInputPara(para,"DeductType","B",false);
				para=SetInputPara(para,"ReturnChannel",ReturnChannel,false);
				para=SetInputPara(para,"PutOutNo",tempPutOutNo,false);
				para=SetInputPara(para,"STerm",backRs.getInt("STerm"),false);
				para=SetInputPara(para,"AheadNum",backRs.getInt("AheadNum"),false);
				para=SetInputPara(para,"PayDate",backRs.getString("PayDate"),false);
				para=SetInputPara(para,"Currency",loanBalance.getCurrency(),false);
				para=SetInputPara(para,"DeductAccNo1","",false);
				para=SetInputPara(para,"DeductAccNo2","",false);
				para=SetInputPara(para,"PayAmount1",PayAmount1,false);

				// Only rows with a deducted amount produce a bill, but the deduct row is removed
				// either way.
				if(ActualAmount1>0){
					// The counter moves only when a bill is made, so rows without a deducted
					// amount leave no gap in the numbers.
					BillNo++;
					String batchSerialNo=dateNo+NumberTools.lPad(BillNo, 8, '0');
					String luuid=transCode+batchSerialNo;
					//按费用、滞纳金、罚息、逾期外息、逾期内息、利息、逾期本金顺序分摊扣款金额
					double leftAmt;
					// Example: ActualAmount1 500 against a fee of 50, fines of 20 and 30, no outer
					// or inner interest, interest 100 and overdue principal 400. The split is 50,
					// 20, 30, 0, 0, 100 and 300.
					if(ActualAmount1>ActualPayAmount1){
						leftAmt=ActualAmount1-ActualPayAmount1;
						para=SetInputPara(para,"ActualPayAmount1",ActualPayAmount1);
					}else{
						// The deduction does not exceed the fee, so all of it goes to fee and
						// every later item receives 0.
						para=SetInputPara(para,"ActualPayAmount1",ActualAmount1);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualOutInteFine){
						leftAmt=leftAmt-ActualOutInteFine;
						para=SetInputPara(para,"ActualOutInteFine",ActualOutInteFine);
					}else{
						para=SetInputPara(para,"ActualOutInteFine",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualInnerInteFine){
						leftAmt=leftAmt-ActualInnerInteFine;
						para=SetInputPara(para,"ActualInnerInteFine",ActualInnerInteFine);
					}else{
						para=SetInputPara(para,"ActualInnerInteFine",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualOutInte){
						leftAmt=leftAmt-ActualOutInte;
						para=SetInputPara(para,"ActualOutInte",ActualOutInte);
					}else{
						para=SetInputPara(para,"ActualOutInte",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualInnerInte){
						leftAmt=leftAmt-ActualInnerInte;
						para=SetInputPara(para,"ActualInnerInte",ActualInnerInte);
					}else{
						para=SetInputPara(para,"ActualInnerInte",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualInte){
						leftAmt=leftAmt-ActualInte;
						para=SetInputPara(para,"ActualInte",ActualInte);
					}else{
						para=SetInputPara(para,"ActualInte",leftAmt);
						leftAmt=0.0d;
					}
					// Anything beyond ActualOverDueCorp is not carried into another item.
					if(leftAmt>ActualOverDueCorp){
						para=SetInputPara(para,"ActualOverdueCorp",ActualOverDueCorp);
					}else{
						para=SetInputPara(para,"ActualOverdueCorp",leftAmt);
					}
					para=SetInputPara(para,"BillNo",batchSerialNo,false);
					para=SetInputPara(para,"SerialNo",luuid,false);
					para=SetInputPara(para,"DeductAccNo",DeductAccNo,false);
					para=SetInputPara(para,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
					para=SetInputPara(para,"OverDueInte",backRs.getDouble("OverDueInte"),false);

					// The calculators change backBill, loanBackStatus and loanBalance in memory.
					// LedgerDeal then runs before the three queue calls.
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(para,backBill);
					calcLoanPay.CalcLoanBackStatus(para,loanBackStatus);
					calcLoanPay.CalcLoanBalance(para,loanBalance);
					LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
					// Remembered for batchUpdateInteFine at the next flush.
					OldbillNoList1.add(batchSerialNo);
					loanNo++;
				}
				// Removes the deduct row by loan, term, advance number and account flag. Term and
				// advance number are read back from para.
				deductData.DeleteDeductData(tempPutOutNo,getIntInputPara(para,"STerm"),getIntInputPara(para,"AheadNum"),backRs.getString("AccountFlag"));

				// loanNo counts bills, not deduct rows.
				if (loanNo>=500) {
					loanNo=0;
					// Flush order: bills, schedule, balance, deduct deletes, then the ledger.
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					deductData.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// Runs after the backBill batch has been sent, so the bills it names already
					// exist. The list is cleared after the commit, so the next flush names only
					// new bills.
					backBillUpdateFlag.batchUpdateInteFine(OldbillNoList1,conn);
					conn.commit();
					OldbillNoList1.clear();
				}
			}

			// Final flush for the rows after the last full block of 500.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			deductData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBillUpdateFlag.batchUpdateInteFine(OldbillNoList1,conn);
			OldbillNoList1.clear();
			conn.commit();
			backBill.close();
			backBillUpdateFlag.close();
			loanBackStatus.close();
			loanBalance.close();
			deductData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			backRs.close();
			backAs1.close();
			backAs.close();
			return;
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Posts a type-11 bill for every transfer-mode-2 term due on accDate. The split is driven by
	 * the scheduled fee PayAmount1, not by a deducted amount.
	 */
	public void BatchPayAccLF(String transCode, String accDate,Connection conn) throws Exception {

		String dateNo = DateTools.getStringDate(accDate);
		// Bill numbers continue above the highest counter already used for this date.
		int BillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateNo, 8,conn);

		String preBalancePutOutNo="";
		ArrayList<String> OldbillNoList1= new ArrayList<String>();
		int loanNo = 0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillUpdateFlag = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		backBillUpdateFlag.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// The reload query also requires transfer mode 2.
		PreparedStatement backAs1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Every schedule row due exactly on accDate, for mode-2 loans with status 0, 1 or 10 and
		// no common flag, whatever the row's PayOffFlag.
		PreparedStatement backAs =conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		backAs.setString(1, accDate);
		ResultSet la = backAs.executeQuery();
		try{
			while(la.next()) {
				String tempPutOutNo = la.getString("PutOutNo");
				if (preBalancePutOutNo.equals("")||!preBalancePutOutNo.equals(tempPutOutNo)) {
					backAs1.setString(1, tempPutOutNo);
					ResultSet rs = backAs1.executeQuery();
					if (rs.next()) {
						loanBalance.SetLoanBalance(rs);
					}
					rs.close();
					preBalancePutOutNo = tempPutOutNo;
				}
				HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
				double PayOverDueCorp = la.getDouble("PayOverdueCorp");
				double ActualOverDueCorp = la.getDouble("ActualOverdueCorp");
				double PayInte = la.getDouble("PayInte");
				double ActualInte = la.getDouble("ActualInte");
				double PayInnerInte = la.getDouble("PayInnerInte");
				double ActualInnerInte = la.getDouble("ActualInnerInte");
				double PayOutInte = la.getDouble("PayOutInte");
				double ActualOutInte = la.getDouble("ActualOutInte");
				double PayInnerInteFine = la.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = la.getDouble("ActualInnerInteFine");
				double PayOutInteFine = la.getDouble("PayOutInteFine");
				double ActualOutInteFine = la.getDouble("ActualOutInteFine");
				double PayAmount1 = la.getDouble("PayAmount1");
				double ActualPayAmount1 = la.getDouble("ActualPayAmount1");

				para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
				para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
				para=SetInputPara(para,"PayInte",PayInte);
				para=SetInputPara(para,"PayInnerInte",PayInnerInte);
				para=SetInputPara(para,"PayOutInte",PayOutInte);
				para=SetInputPara(para,"PayOverdueCorp",PayOverDueCorp);
				para=SetInputPara(para,"PayInnerInteFine",PayInnerInteFine);
				para=SetInputPara(para,"PayOutInteFine",PayOutInteFine);
				para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
				para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
				para=SetInputPara(para,"TransNo",transCode);
				para=SetInputPara(para,"BillType","11");
				para=SetInputPara(para,"AccDate",accDate);
				para=SetInputPara(para,"DeductType","B");
				para=SetInputPara(para,"PutOutNo",tempPutOutNo);
				para=SetInputPara(para,"STerm",la.getInt("STerm"));
				para=SetInputPara(para,"AheadNum",la.getInt("AheadNum"));
				para=SetInputPara(para,"PayDate",la.getString("PayDate"));
				para=SetInputPara(para,"Currency",loanBalance.getCurrency());
				para=SetInputPara(para,"PayAmount1",PayAmount1);
				para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
				para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
				para=SetInputPara(para,"SendDate",StringFunction.getTodayNow());

				// Stays 0 for every loan except the bank code number and business type pair
				// checked below.
				double AvgFeeAmt = 0.0d;
				if("RL20150105000002".equals(loanBalance.getBankCodeNo()) && "1010160".equals(loanBalance.getBusinessType())){
					// Full ledger balance of the 240101001 subject for this loan.
					double entrustedLoanInte = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
					// Example: an entrusted balance of 1200 with 12 terms left gives AvgFeeAmt
					// 100. With no terms left it stays 0, which avoids a division by zero.
					int leftTerm = loanBalance.getCTerm() - la.getInt("STerm");
					if(loanBalance.getBusinessType().equals("1010160") && leftTerm != 0){
						AvgFeeAmt = entrustedLoanInte / leftTerm;
					}
				}
				para=SetInputPara(para,"AvgFeeAmt",AvgFeeAmt);

				// Only terms with a scheduled fee produce a bill.
				if(PayAmount1>0){
					BillNo++;
					String batchSerialNo=dateNo+NumberTools.lPad(BillNo, 8, '0');
					String luuid=transCode+batchSerialNo;
					//按费用、滞纳金、罚息、逾期外息、逾期内息、利息、逾期本金顺序分摊金额
					double leftAmt;
					// Same split order as in BatchPayAcc, but starting from PayAmount1.
					if(PayAmount1>ActualPayAmount1){
						// Example: PayAmount1 100 with ActualPayAmount1 40 books 40 as fee and
						// carries 60 on to the fines.
						leftAmt=PayAmount1-ActualPayAmount1;
						para=SetInputPara(para,"ActualPayAmount1",ActualPayAmount1);
					}else{
						para=SetInputPara(para,"ActualPayAmount1",PayAmount1);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualOutInteFine){
						leftAmt=leftAmt-ActualOutInteFine;
						para=SetInputPara(para,"ActualOutInteFine",ActualOutInteFine);
					}else{
						para=SetInputPara(para,"ActualOutInteFine",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualInnerInteFine){
						leftAmt=leftAmt-ActualInnerInteFine;
						para=SetInputPara(para,"ActualInnerInteFine",ActualInnerInteFine);
					}else{
						para=SetInputPara(para,"ActualInnerInteFine",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualOutInte){
						leftAmt=leftAmt-ActualOutInte;
						para=SetInputPara(para,"ActualOutInte",ActualOutInte);
					}else{
						para=SetInputPara(para,"ActualOutInte",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualInnerInte){
						leftAmt=leftAmt-ActualInnerInte;
						para=SetInputPara(para,"ActualInnerInte",ActualInnerInte);
					}else{
						para=SetInputPara(para,"ActualInnerInte",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualInte){
						leftAmt=leftAmt-ActualInte;
						para=SetInputPara(para,"ActualInte",ActualInte);
					}else{
						para=SetInputPara(para,"ActualInte",leftAmt);
						leftAmt=0.0d;
					}
					if(leftAmt>ActualOverDueCorp){
						para=SetInputPara(para,"ActualOverdueCorp",ActualOverDueCorp);
					}else{
						para=SetInputPara(para,"ActualOverdueCorp",leftAmt);
					}
					para=SetInputPara(para,"BillNo",batchSerialNo);
					para=SetInputPara(para,"SerialNo",luuid);

					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(para,backBill);
					calcLoanPay.CalcLoanBalance(para,loanBalance);
					// LedgerDeal runs before the queue calls, as in BatchPayAcc.
					LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
					OldbillNoList1.add(batchSerialNo);
					loanNo++;
				}

				// Counts bills, since loanNo moves only inside the PayAmount1 branch.
				if (loanNo>=500) {
					loanNo=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					backBillUpdateFlag.batchUpdateInteFine(OldbillNoList1,conn);
					conn.commit();
					OldbillNoList1.clear();
				}
			}

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBillUpdateFlag.batchUpdateInteFine(OldbillNoList1,conn);
			OldbillNoList1.clear();
			conn.commit();
			backBill.close();
			backBillUpdateFlag.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			la.close();
			backAs1.close();
			backAs.close();
			return;
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Posts type-11 bills for the one loan and term given in hmp under "Sterm", "ACCDATE" and
	 * "TranSchannel", for transfer modes 3 and 4. Loan data is reloaded for every row.
	 */
	public void BatchPayAccSZ(String transCode,String putOutSerialNo,HashMap<String, String> hmp, String ReturnChannel, Connection conn) throws Exception {

		// Read from hmp under these exact keys.
		String Sterm= DataConvert.toString(hmp.get("Sterm"));
		String ACCDATE= DataConvert.toString(hmp.get("ACCDATE"));
		String TranSchannel= DataConvert.toString(hmp.get("TranSchannel"));

		String dateNo = DateTools.getStringDate(ACCDATE);
		int BillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateNo, 8,conn);

		int loanNo = 0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);

		loanBackStatus.OpenUpdateSql(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		String sql1="Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement  backAs1 = conn.prepareStatement(sql1);
		// One term of one loan, for transfer modes 3 and 4, with status 0 or 1 and no common flag.
		PreparedStatement backAs =conn.prepareStatement(
		"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		// Sterm is bound as a string.
		backAs.setString(1, Sterm);
		backAs.setString(2, putOutSerialNo);
		ResultSet la = backAs.executeQuery();

		try{
			while(la.next()) {
				String tempPutOutNo = la.getString("PutOutNo");

				// Reloaded for every row, so no in-memory loan state carries across rows.
				backAs1.setString(1, tempPutOutNo);
				ResultSet rs = backAs1.executeQuery();
				if (rs.next()) {
					loanBalance.SetLoanBalance(rs);
				}
				rs.close();

				// Every row produces a bill; there is no amount condition on this path.
				BillNo++;
				String batchSerialNo=dateNo+NumberTools.lPad(BillNo, 8, '0');
				String luuid=transCode+batchSerialNo;

				HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
				para=SetInputPara(para,"BillNo",batchSerialNo);
				para=SetInputPara(para,"SerialNo",luuid);
				para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
				para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
				para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
				para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
				//交易码
				para=SetInputPara(para,"TransNo",transCode);
				para=SetInputPara(para,"BillType","11");
				para=SetInputPara(para,"AccDate",ACCDATE);
				para=SetInputPara(para,"DeductType","B");
				para=SetInputPara(para,"PutOutNo",tempPutOutNo);
				para=SetInputPara(para,"STerm",la.getInt("STerm"));
				para=SetInputPara(para,"AheadNum",la.getInt("AheadNum"));
				para=SetInputPara(para,"PayDate",la.getString("PayDate"));
				para=SetInputPara(para,"Currency",loanBalance.getCurrency());
				para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
				para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
				para=SetInputPara(para,"SendDate",StringFunction.getTodayNow());

				// Only dc amounts are passed; the regular pay and actual fields are not set on
				// this path.
				para=SetInputPara(para,"dcPayCorp", la.getDouble("dcPayCorp"));
				para=SetInputPara(para,"dcActualCorp", la.getDouble("dcActualCorp"));
				para=SetInputPara(para,"dcPayInte", la.getDouble("dcPayInte"));
				para=SetInputPara(para,"dcActualInte", la.getDouble("dcActualInte"));
				para=SetInputPara(para,"dcPayInnerFine", la.getDouble("dcPayInnerFine"));
				para=SetInputPara(para,"dcActualInnerFine", la.getDouble("dcActualInnerFine"));
				para=SetInputPara(para,"dcPayOutFine", la.getDouble("dcPayOutFine"));
				para=SetInputPara(para,"dcActualOutFine", la.getDouble("dcActualOutFine"));
				para=SetInputPara(para,"dcPayDate", la.getString("dcPayDate"));
				para=SetInputPara(para,"dcStatus", la.getString("dcStatus"));
				para=SetInputPara(para,"TranSchannel", TranSchannel);

				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(para,backBill);

				LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

				backBill.InsertBackBill();

				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();
				// Counts bills. It is incremented before the comparison.
				if (++loanNo>=500) {
					loanNo=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();

					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();

					conn.commit();
				}
			}

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			conn.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			la.close();
			backAs1.close();
			backAs.close();
			return;
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Same selection as BatchPayAccSZ, but writes type-04 bills with PayCorpInte = dcPayCorp +
	 * dcPayInte. Only the bill and ledger entries are queued, and ledger_general is opened for
	 * update only.
	 */
	public void IRRBatchPayAccSZ(String transCode,String putOutSerialNo,HashMap<String, String> hmp,String ReturnChannel, Connection conn) throws Exception {

		String Sterm= DataConvert.toString(hmp.get("Sterm"));
		String ACCDATE= DataConvert.toString(hmp.get("ACCDATE"));
		String TranSchannel= DataConvert.toString(hmp.get("TranSchannel"));

		String dateNo = DateTools.getStringDate(ACCDATE);
		int BillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateNo, 8,conn);

		int loanNo = 0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);

		loanBackStatus.OpenUpdateSql(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);

		String sql1="Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement  backAs1 = conn.prepareStatement(sql1);
		PreparedStatement backAs =conn.prepareStatement(
		"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		backAs.setString(1, Sterm);
		backAs.setString(2, putOutSerialNo);
		ResultSet la = backAs.executeQuery();

		try{
			while(la.next()) {
				String tempPutOutNo = la.getString("PutOutNo");

				backAs1.setString(1, tempPutOutNo);
				ResultSet rs = backAs1.executeQuery();
				if (rs.next()) {
					loanBalance.SetLoanBalance(rs);
				}
				rs.close();

				BillNo++;
				String batchSerialNo=dateNo+NumberTools.lPad(BillNo, 8, '0');
				String luuid=transCode+batchSerialNo;

				HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
				para=SetInputPara(para,"BillNo",batchSerialNo);
				para=SetInputPara(para,"SerialNo",luuid);
				para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
				para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
				para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
				para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
				//交易码
				para=SetInputPara(para,"TransNo",transCode);
				// Type 04, where BatchPayAccSZ writes type 11.
				para=SetInputPara(para,"BillType","04");
				para=SetInputPara(para,"AccDate",ACCDATE);
				para=SetInputPara(para,"DeductType","B");
				para=SetInputPara(para,"PutOutNo",tempPutOutNo);
				para=SetInputPara(para,"STerm",la.getInt("STerm"));
				para=SetInputPara(para,"AheadNum",la.getInt("AheadNum"));
				para=SetInputPara(para,"PayDate",la.getString("PayDate"));
				para=SetInputPara(para,"Currency",loanBalance.getCurrency());
				para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
				para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
				para=SetInputPara(para,"SendDate",StringFunction.getTodayNow());

				para=SetInputPara(para,"dcPayCorp", la.getDouble("dcPayCorp"));
				para=SetInputPara(para,"dcActualCorp", la.getDouble("dcActualCorp"));
				para=SetInputPara(para,"dcPayInte", la.getDouble("dcPayInte"));
				para=SetInputPara(para,"dcActualInte", la.getDouble("dcActualInte"));
				para=SetInputPara(para,"dcPayInnerFine", la.getDouble("dcPayInnerFine"));
				para=SetInputPara(para,"dcActualInnerFine", la.getDouble("dcActualInnerFine"));
				para=SetInputPara(para,"dcPayOutFine", la.getDouble("dcPayOutFine"));
				para=SetInputPara(para,"dcActualOutFine", la.getDouble("dcActualOutFine"));
				para=SetInputPara(para,"dcPayDate", la.getString("dcPayDate"));
				para=SetInputPara(para,"dcStatus", la.getString("dcStatus"));
				para=SetInputPara(para,"TranSchannel", TranSchannel);
				// Example: dcPayCorp 800 and dcPayInte 50 give PayCorpInte 850.
				para=SetInputPara(para,"PayCorpInte", la.getDouble("dcPayCorp")+ la.getDouble("dcPayInte"));

				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(para,backBill);

				LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

				backBill.InsertBackBill();

				if (++loanNo>=500) {
					loanNo=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();

					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();

					conn.commit();
				}
			}

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			conn.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			la.close();
			backAs1.close();
			backAs.close();
			return;
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Posts type-02 fee bills for every unpaid term due the day after accDate. Terms that already
	 * have a type-02 bill with status '1' are skipped.
	 */
	public void BatchPayAvgLF(String transCode, String accDate,Connection conn) throws Exception {

		String dateNo = DateTools.getStringDate(accDate);
		// Terms due on the day after accDate are billed, but the bills carry accDate as AccDate.
		String businessDateP = DateTools.getRelativeDate(accDate,"D",1);

		// Counts rows read and drives the flush every 500 rows.
		int j=0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);

		loanBackStatus.OpenUpdateSql(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Built once with businessDateP. Only the loan number is bound per row.
		String sqlt2="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+businessDateP+"' ";

		// Unpaid terms due on businessDateP that have no type-02 bill with status '1' for the same
		// loan and term.
		PreparedStatement businessPutout = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,"
				+ "ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,"
				+ "ls.feedeferredvalue,ls.feeinte,ls.confee from "
				+ "loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  "
				+ "AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		businessPutout.setString(1, businessDateP);

		ResultSet businessPutoutARs = businessPutout.executeQuery();

		// Created once and asked for the no-interest day limit of each row's bank code number.
		GetLedgerDetailList ledger= new GetLedgerDetailList();
		try{
			while(businessPutoutARs.next()) {
				j=j+1;
				String wdate="";
				// Prepared and closed for every row.
				PreparedStatement paramPs1 = conn.prepareStatement(sqlt2);
				paramPs1.setString(1,businessPutoutARs.getString("putoutno"));
				ResultSet paramRs1 = paramPs1.executeQuery();
				if(paramRs1.next())
				{
					wdate=DataConvert.toString(paramRs1.getString("PayDate"));
				}
				paramRs1.close();
				paramPs1.close();
				if(wdate=="")
					wdate=businessDateP;
				// Overdue days, counted from the earliest unpaid due date to the day after
				// accDate.
				int dateInte = DateTools.getDays(wdate, businessDateP);
				// Reloaded per row, even when consecutive rows belong to the same loan.
				loanBalance.SetLoanBalance(businessPutoutARs.getString("putoutno"),conn);

				String loanBillno = businessPutoutARs.getString("putoutno");	//借据号
				int sTerm = businessPutoutARs.getInt("sterm");
				int aheadNum = businessPutoutARs.getInt("aheadnum");
				double FeeDeferredValue = businessPutoutARs.getDouble("feedeferredvalue");
				double Feeinte = businessPutoutARs.getDouble("feeinte");
				double Confeeinte = businessPutoutARs.getDouble("confee");
				double PayInte = businessPutoutARs.getDouble("payinte");
				double PayOverDueCorp = businessPutoutARs.getDouble("payoverduecorp");

				HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
				para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
				para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
				para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
				para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
				para=SetInputPara(para,"TransNo",transCode);
				para=SetInputPara(para,"BillType","02");
				para=SetInputPara(para,"AccDate",accDate);
				para=SetInputPara(para,"DeductType","B");
				para=SetInputPara(para,"PutOutNo",loanBillno);
				para=SetInputPara(para,"STerm",sTerm);
				para=SetInputPara(para,"AheadNum",aheadNum);
				para=SetInputPara(para,"PayDate",businessDateP);
				para=SetInputPara(para,"Currency",loanBalance.getCurrency());
				para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
				para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
				para=SetInputPara(para,"SendDate",StringFunction.getTodayNow());
				// Full scheduled amounts, rounded to cents and not prorated.
				para=SetInputPara(para,"MonyInte",NumberTools.round(FeeDeferredValue,2));
				para=SetInputPara(para,"PayMonyInte",NumberTools.round(Feeinte,2));
				para=SetInputPara(para,"ConFeeInte",NumberTools.round(Confeeinte,2));
				para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());

				//3 4是按照债权的方式
				if (!"2".equals(loanBalance.getTransModle())&&!"3".equals(loanBalance.getTransModle())&&!"4".equals(loanBalance.getTransModle())) {
					// Modes other than 2, 3 and 4 pass no principal or interest. Modes 2, 3 and 4
					// pass PayOverDueCorp plus PayInte.
					para=SetInputPara(para,"PayCorpInte",0);
				}else{
					// Example: PayOverDueCorp 900 and PayInte 100 give 1000.
					para=SetInputPara(para,"PayCorpInte",PayOverDueCorp+PayInte);
				}

				// Built from the code, the date and the loan number, so it is the same for every
				// row of one loan within one run.
				String BillLuuid = transCode+dateNo+loanBalance.getPutOutNo();
				// Example: code T, dateNo D and loan L give BillNo TDL and SerialNo TTDL.
				para=SetInputPara(para,"BillNo",BillLuuid);
				para=SetInputPara(para,"SerialNo",transCode+BillLuuid);

				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(para,backBill);
				//超过免计息天数时不计费用
				if (dateInte>ledger.getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
					// Placed after CalcBackBill, so the bill keeps the scheduled fees and only the
					// ledger posting below sees zero.
					para=SetInputPara(para,"MonyInte",0);
					para=SetInputPara(para,"PayMonyInte",0);
					para=SetInputPara(para,"ConFeeInte",0);
				}

				LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

				backBill.InsertBackBill();
				// j counts rows read. Every 500 rows the bills and ledger entries are sent and
				// committed. This method does not update the schedule or the balance.
				if (j%500==0) {
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+j+"笔");
				}
			}
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			conn.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			businessPutoutARs.close();
			businessPutout.close();
			return;
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Settles one bill whose loan has the given bank code number (busicessType). PayMoney and
	 * ActualPayMoney both come from the loan record.
	 */
	public void BatchPayAcc2(String busicessType, String transCode, String batchSerialNo,String returnChannel,Connection conn) throws Exception {

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();

		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// The join keeps the bill only when its loan has the given bank code number.
		PreparedStatement backstmt =conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,"+
				 "bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,"
															+"bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,"
															+"bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,"
															+"bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
															+" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		backstmt.setString(1, busicessType);
		backstmt.setString(2, batchSerialNo);
		ResultSet backrs = backstmt.executeQuery();

		if(backrs.next()) {
			if (check(backrs.getString("PutOutNo"),backrs.getInt("STerm"), backrs.getInt("AheadNum"), backrs.getDouble("ActualOverdueCorp"),
					backrs.getDouble("ActualInte"), backrs.getDouble("ActualInnerInte"),
					backrs.getDouble("ActualOutInte"), backrs.getDouble("ActualInnerInteFine"), backrs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
			String BillLuuid = transCode+batchSerialNo;
			para=SetInputPara(para,"TransNo",transCode);
			para=SetInputPara(para,"BillNo",batchSerialNo);
			para=SetInputPara(para,"SerialNo",BillLuuid);
			para=SetInputPara(para,"AccDate",backrs.getString("AccDate"));
			para=SetInputPara(para,"DeductType","S");
			para=SetInputPara(para,"PutOutNo",backrs.getString("PutOutNo"));
			para=SetInputPara(para,"STerm",backrs.getInt("STerm"));
			para=SetInputPara(para,"AheadNum",backrs.getInt("AheadNum"));
			para=SetInputPara(para,"BillType",backrs.getString("BillType"));
			para=SetInputPara(para,"PayDate",backrs.getString("PayDate"));

			loanBalance.SetLoanBalance(getStringInputPara(para,"PutOutNo"),conn);

			para=SetInputPara(para,"Currency",loanBalance.getCurrency());
			para=SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod());
			para=SetInputPara(para,"PayInte",backrs.getDouble("PayInte"));
			para=SetInputPara(para,"ActualInte",backrs.getDouble("ActualInte"));
			para=SetInputPara(para,"PayInnerInte",backrs.getDouble("PayInnerInte"));
			para=SetInputPara(para,"ActualInnerInte",backrs.getDouble("ActualInnerInte"));
			para=SetInputPara(para,"PayOutInte",backrs.getDouble("PayOutInte"));
			para=SetInputPara(para,"ActualOutInte",backrs.getDouble("ActualOutInte"));
			para=SetInputPara(para,"PayOverdueCorp",backrs.getDouble("PayOverdueCorp"));
			para=SetInputPara(para,"ActualOverdueCorp",backrs.getDouble("ActualOverdueCorp"));
			para=SetInputPara(para,"PayInnerInteFine",backrs.getDouble("PayInnerInteFine"));
			para=SetInputPara(para,"ActualInnerInteFine",backrs.getDouble("ActualInnerInteFine"));
			para=SetInputPara(para,"PayOutInteFine",backrs.getDouble("PayOutInteFine"));
			para=SetInputPara(para,"ActualOutInteFine",backrs.getDouble("ActualOutInteFine"));
			para=SetInputPara(para,"PayAmount1",backrs.getDouble("PayAmount1"));
			para=SetInputPara(para,"ActualPayAmount1",backrs.getDouble("ActualPayAmount1"));
			para=SetInputPara(para,"PayMoney",loanBalance.getPayMoney());
			para=SetInputPara(para,"ActualPayMoney",loanBalance.getPayMoney());
			para=SetInputPara(para,"TopBusinessType",loanBalance.getTopBusinessType());
			para=SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(para,backBill);

			calcLoanPay.CalcLoanBackStatus(para,loanBackStatus);

			calcLoanPay.CalcLoanBalance(para,loanBalance);

			loanBackStatus.UpdateSql();

			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();

			LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral TotalServeice = new UpdateLedgerGeneral();
			TotalServeice.HandLedgerGeneral(getStringInputPara(para,"PutOutNo"),conn);
			// For code 2401 the schedule is processed once more after the ledger rollup.
			if (transCode.equals("2401")) {
				// Runs after all batches and the ledger rollup, with the same para.
				new CalcLoanPay2().LoanBackStatus(para,conn);
			}
		}
		backBill.close();
		loanBackStatus.close();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();

		if (backrs!=null) { backrs.close();}
		if (backstmt!=null) { backstmt.close();}
	}

	/**
	 * Applies the day's GJJ_CTOB amounts to unpaid terms of the matched loans and writes one
	 * type-22 bill per term. useAmt records what has been used, so a rerun only applies the unused
	 * part.
	 */
	public void BatchRushPayAcc(String transCode, String accDate,Connection conn) throws Exception {

		String dateNo = DateTools.getStringDate(accDate);
		int BillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateNo, 8,conn);

		String preBalancePutOutNo="";
		ArrayList<String> OldbillNoList1= new ArrayList<String>();
		int loanNo = 0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillUpdateFlag = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		backBillUpdateFlag.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);

		loanBalance.OpenUpdateLoanBalance(conn);

		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement backAs1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// nvl turns a null useAmt into 0 before adding. Example: null plus 350 stores 350.
		PreparedStatement updateUseAmt = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Unpaid terms of one loan due on or before its CalcDayInteDate, taken in term and
		// advance-number order.
		PreparedStatement statusPs = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// The union matches loan numbers under both key forms of getGjjLoanNo. One GJJ_CTOB row
		// can therefore appear once for each loan it matches.
		PreparedStatement gjjPs = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') union all  Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");
		gjjPs.setString(1, accDate);
		gjjPs.setString(2, accDate);
		ResultSet gjjRs = gjjPs.executeQuery();
		try{
			while(gjjRs.next()) {
				String tempPutOutNo = gjjRs.getString("PutOutNo");
				if (preBalancePutOutNo.equals("")||!preBalancePutOutNo.equals(tempPutOutNo)) {
					backAs1.setString(1, tempPutOutNo);
					ResultSet rs = backAs1.executeQuery();
					if (rs.next()) {
						loanBalance.SetLoanBalance(rs);
					}
					rs.close();
					preBalancePutOutNo = tempPutOutNo;
				}
				// The unused part of the row. Example: PayAmt 1000 with useAmt 400 gives 600.
				double PayAmt = gjjRs.getDouble("PayAmt");
				// Nothing is left to use on this row.
				if(PayAmt<=0){
					// A skipped row adds no useAmt update and does not count toward the flush.
					continue;
				}
				statusPs.setString(1, tempPutOutNo);
				// Re-executed for each GJJ row and closed once its terms are done.
				ResultSet backRs = statusPs.executeQuery();
				// Terms are taken in order up to the loan's CalcDayInteDate. Whatever one term
				// leaves is carried to the next, and the loop stops when nothing is left.
				while(backRs.next()&&PayAmt!=0) {
					// Outstanding amount of each item for this term.
					double CurrentCorp = backRs.getDouble("PayCurrentCorp")-backRs.getDouble("ActualCurrentCorp");
					double DefaultCorp = backRs.getDouble("PayDefaultCorp")-backRs.getDouble("ActualDefaultCorp");
					double OverDueCorp = backRs.getDouble("PayOverdueCorp")-backRs.getDouble("ActualOverdueCorp");
					double Inte = backRs.getDouble("PayInte")-backRs.getDouble("ActualInte");
					double InnerInte = backRs.getDouble("PayInnerInte")-backRs.getDouble("ActualInnerInte");
					double OutInte = backRs.getDouble("PayOutInte")-backRs.getDouble("ActualOutInte");
					double InnerInteFine = backRs.getDouble("PayInnerInteFine")-backRs.getDouble("ActualInnerInteFine");
					double OutInteFine = backRs.getDouble("PayOutInteFine")-backRs.getDouble("ActualOutInteFine");
					//按滞纳金、罚息、逾期外息、逾期内息、利息、逾期本金、拖欠本金、当期本金顺序分摊可用金额
					double leftAmt;
					// Fines first, then interest, then principal. Each item is capped at what is
					// left.
					if(PayAmt>OutInteFine){
						leftAmt=PayAmt-OutInteFine;
					}else{
						// Capped case: the item takes what is left, and nothing remains for the
						// later items.
						OutInteFine=PayAmt;
						leftAmt=0.0d;
					}
					if(leftAmt>InnerInteFine){
						leftAmt=leftAmt-InnerInteFine;
					}else{
						InnerInteFine=leftAmt;
						leftAmt=0.0d;
					}
					if(leftAmt>OutInte){
						leftAmt=leftAmt-OutInte;
					}else{
						OutInte=leftAmt;
						leftAmt=0.0d;
					}
					if(leftAmt>InnerInte){
						leftAmt=leftAmt-InnerInte;
					}else{
						InnerInte=leftAmt;
						leftAmt=0.0d;
					}
					if(leftAmt>Inte){
						leftAmt=leftAmt-Inte;
					}else{
						Inte=leftAmt;
						leftAmt=0.0d;
					}
					if(leftAmt>OverDueCorp){
						leftAmt=leftAmt-OverDueCorp;
					}else{
						OverDueCorp=leftAmt;
						leftAmt=0.0d;
					}
					if(leftAmt>DefaultCorp){
						leftAmt=leftAmt-DefaultCorp;
					}else{
						DefaultCorp=leftAmt;
						leftAmt=0.0d;
					}
					// Example: 1000 available against a term owing interest 50 and overdue
					// principal 300, with nothing else owed, leaves 650 for the next term.
					if(leftAmt>CurrentCorp){
						// What remains after current principal is carried to the next term.
						PayAmt=leftAmt-CurrentCorp;
					}else{
						CurrentCorp=leftAmt;
						PayAmt=0.0d;
					}

					HashMap<String,AttributeField> para = new HashMap<String,AttributeField>();
					// A bill is made for every term visited, even when all allocated amounts are
					// zero.
					BillNo++;
					String batchSerialNo=dateNo+NumberTools.lPad(BillNo, 8, '0');
					String luuid=transCode+batchSerialNo;
					para=SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
					para=SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
					para=SetInputPara(para,"PayCurrentCorp",backRs.getDouble("PayCurrentCorp"),false);
					para=SetInputPara(para,"PayInte",backRs.getDouble("PayInte"));
					// Actual fields carry the allocated amounts rounded to cents; Pay fields carry
					// the schedule amounts.
					para=SetInputPara(para,"ActualCurrentCorp",NumberTools.round(CurrentCorp, 2),false);
					para=SetInputPara(para,"ActualInte",NumberTools.round(Inte, 2));
					para=SetInputPara(para,"PayDefaultCorp",backRs.getDouble("PayDefaultCorp"),false);
					para=SetInputPara(para,"PayInnerInte",backRs.getDouble("PayInnerInte"),false);
					para=SetInputPara(para,"ActualDefaultCorp",NumberTools.round(DefaultCorp, 2),false);
					para=SetInputPara(para,"ActualInnerInte",NumberTools.round(InnerInte, 2));
					para=SetInputPara(para,"PayOverdueCorp",backRs.getDouble("PayOverdueCorp"),false);
					para=SetInputPara(para,"PayOutInte",backRs.getDouble("PayOutInte"),false);
					para=SetInputPara(para,"ActualOverdueCorp",NumberTools.round(OverDueCorp, 2));
					para=SetInputPara(para,"ActualOutInte",NumberTools.round(OutInte, 2));
					para=SetInputPara(para,"PayInnerInteFine",backRs.getDouble("PayInnerInteFine"),false);
					para=SetInputPara(para,"PayOutInteFine",backRs.getDouble("PayOutInteFine"),false);
					para=SetInputPara(para,"ActualInnerInteFine",NumberTools.round(InnerInteFine, 2));
					para=SetInputPara(para,"ActualOutInteFine",NumberTools.round(OutInteFine, 2));
					para=SetInputPara(para,"OrgID",loanBalance.getOrgID(),false);
					para=SetInputPara(para,"GracePeriod",loanBalance.getGracePeriod(),false);
					para=SetInputPara(para,"TransNo",transCode,false);
					para=SetInputPara(para,"BillNo",batchSerialNo,false);
					para=SetInputPara(para,"SerialNo",luuid,false);
					para=SetInputPara(para,"BillType","22",false);
					// Fixed values for this path: account flag 0 and return channel 30.
					para=SetInputPara(para,"AccountFlag","0",false);
					para=SetInputPara(para,"AccDate",accDate,false);
					para=SetInputPara(para,"DeductType","B",false);
					para=SetInputPara(para,"ReturnChannel","30",false);
					para=SetInputPara(para,"PutOutNo",tempPutOutNo,false);
					para=SetInputPara(para,"STerm",backRs.getInt("STerm"),false);
					para=SetInputPara(para,"AheadNum",backRs.getInt("AheadNum"),false);
					para=SetInputPara(para,"PayDate",backRs.getString("PayDate"),false);
					para=SetInputPara(para,"Currency",loanBalance.getCurrency(),false);
					// All three deduct account numbers come from Loan_Balance through the join.
					para=SetInputPara(para,"DeductAccNo",backRs.getString("DeductAccNo"),false);
					para=SetInputPara(para,"DeductAccNo1",backRs.getString("DeductAccNo1"),false);
					para=SetInputPara(para,"DeductAccNo2",backRs.getString("DeductAccNo2"),false);
					para=SetInputPara(para,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
					para=SetInputPara(para,"OverDueInte",backRs.getDouble("OverDueInte"),false);
					para=SetInputPara(para,"BusinessSubType",loanBalance.getBusinessSubType());
					para=SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
					// BankFlag is "1" only for SDB and "0" for an empty, null or PAB flag. Any
					// other value leaves it unset.
					if (!"".equals(loanBalance.getBankFlag()) && loanBalance.getBankFlag()!=null && !"PAB".equals(loanBalance.getBankFlag()))
					{
						if (loanBalance.getBankFlag().equals("SDB"))
						{
							para=SetInputPara(para,"BankFlag","1");
						}
					}
					else
					{
						para=SetInputPara(para,"BankFlag","0");
					}

					CalcLoanPay calcLoanPay = new CalcLoanPay();
					// The calculators run with the allocated amounts, before those are replaced
					// for the ledger below.
					calcLoanPay.CalcBackBill(para,backBill);

					calcLoanPay.CalcLoanBackStatus(para,loanBackStatus);

					calcLoanPay.CalcLoanBalance(para,loanBalance);

					//记账时只按逾期本金入账，其余实还项冲为零
					para=SetInputPara(para,"ActualOverdueCorp",NumberTools.round(OverDueCorp, 2));
					// The bill, schedule and balance above keep the allocated amounts; only
					// LedgerDeal sees these replaced values. Example: overdue principal 300 posts
					// ActualInte -300.
					para=SetInputPara(para,"ActualInte",NumberTools.round(0.0d-OverDueCorp, 2));
					para=SetInputPara(para,"ActualInnerInteFine",0.0d);
					para=SetInputPara(para,"ActualOutInteFine",0.0d);
					para=SetInputPara(para,"ActualOutInte",0.0d);
					para=SetInputPara(para,"ActualInnerInte",0.0d);
					LedgerDeal(ledgerDetail,ledgerGeneral,para,register("LoanBalance",loanBalance).register("BackBill",backBill));
					// Bill and schedule are queued per term; the balance update is queued once per
					// GJJ row.
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					OldbillNoList1.add(batchSerialNo);
				}
				backRs.close();
				// Queued once per GJJ row, after all of its terms have been processed.
				loanBalance.UpdateLoanBalance();
				// What this row used up: the starting amount minus what is left. Example: 1000
				// available with 650 left adds 350.
				updateUseAmt.setDouble(1, gjjRs.getDouble("PayAmt")-PayAmt);
				// Keyed by the GJJ loan number, so every union row for that number adds its own
				// usage.
				updateUseAmt.setString(2, gjjRs.getString("LoanNo"));
				updateUseAmt.addBatch();
				// Here loanNo counts GJJ rows, not bills.
				if (++loanNo>=500) {
					loanNo=0;
					// The flush also sends the useAmt updates and, after the bills,
					// batchUpdateInteFine.
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					updateUseAmt.executeBatch();
					backBillUpdateFlag.batchUpdateInteFine(OldbillNoList1,conn);
					conn.commit();
					OldbillNoList1.clear();
				}
			}

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			updateUseAmt.executeBatch();
			backBillUpdateFlag.batchUpdateInteFine(OldbillNoList1,conn);
			OldbillNoList1.clear();
			conn.commit();
			backBill.close();
			backBillUpdateFlag.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			gjjRs.close();
			backAs1.close();
			gjjPs.close();
			statusPs.close();
			updateUseAmt.close();
			return;
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}
}
