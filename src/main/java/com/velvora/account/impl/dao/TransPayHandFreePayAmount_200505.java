/*
 * Posts loan repayment, fee and balance-derived bills to Back_Bill, LoanBack_Status, Loan_Balance
 * and the ledger tables, and execute routes the provider call to HandFreePayAmount. Most routines
 * open the DAO statements they need and read a source row. They fill a HashMap of named inputs
 * through SetInputPara and hand it with BackBill, LoanBackStatus or LoanBalance objects to
 * CalcLoanPay, CalcAheadPay or CalcLoanPay2. They then queue row changes, call LedgerDeal with
 * LoanBalance and BackBill registered, and execute the batches before closing. None of the
 * single-bill routines commits, while the looping Batch routines commit every 500 items and roll
 * back and rethrow on failure.
 */
package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.util.StringTools;
import com.velvora.account.entity.DeductData;
import java.util.ArrayList;

/**
 * The class keeps no fields, so each call builds, opens and closes its own DAO objects. The
 * helpers used everywhere are inherited rather than declared here: SetInputPara, the get…InputPara
 * readers, register and LedgerDeal.
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl {
	@Override
	public void execute(String s_TransNo, String DateHandID, String EventSno, String sBusinessDate, ASValuePool as,
			Connection tx) throws Exception {
		// DateHandID is passed as the bill number that HandFreePayAmount looks up in Back_Bill.
		// EventSno and the value pool are not read on this path.
		HandFreePayAmount(s_TransNo, DateHandID, sBusinessDate, tx);
	}

	// Returns false when an open installment still owes at least the given amounts.
	public boolean check(String PutOutNo, int STerm, int AheadNum,
			double PayOverdueCorp, double PayInte, double PayInnerInte,
			double PayOutInte, double PayInnerInteFine, double PayOutInteFine,Connection tx)
			throws Exception {
		// Starts true and flips to false only when the query below returns a row, so an empty
		// table or no matching term yields true.
		boolean Check = true;
		// Besides the owed-versus-given comparison, a row must not be paid off and must be either
		// a scheduled row (AheadNum 0) due on or before the loan's calcdayintedate, or a
		// prepayment row booked by the system business date. Example: PayInte 100 with ActualInte
		// 40 leaves 60, so a bill paying 50 interest matches and returns false, while one paying
		// 70 matches nothing and returns true, which callers turn into an exception.
		String ssql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and Sterm="
				+ STerm + " and AheadNum=" + AheadNum + " and PayOverdueCorp-ActualOverdueCorp>="
				+ PayOverdueCorp + " and PayInte-ActualInte>=" + PayInte
				+ " and PayInnerInte-ActualInnerInte>=" + PayInnerInte
				+ " and PayOutInte-ActualOutInte>=" + PayOutInte
				+ " and PayInnerInteFine-ActualInnerInteFine>=" + PayInnerInteFine 
				+ " and PayOutInteFine-ActualOutInteFine>=" + PayOutInteFine+" and PayOffFlag='0' and ((Paydate <= "
				+"( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(tx)+"'))";

		// A plain Statement runs the text with the amounts concatenated in; the statement and
		// result set are closed after the single next() call.
		Statement st = tx.createStatement();
		ResultSet rs = st.executeQuery(ssql);
		// Only existence matters, so the first row found is enough and no column is read.
		if (rs.next()) {
			Check = false;
		}
		rs.close();
		st.close();
		return Check;
	}
	// Returns "0" when the given amounts settle the installment exactly.
	public String checkFinsh(String PutOutNo, int STerm, int AheadNum,
			double PayOverdueCorp, double PayInte, double PayInnerInte,
			double PayOutInte, double PayInnerInteFine, double PayOutInteFine,double payAmount,Connection tx)
			throws Exception {
		String Check="1";
		// Each clause subtracts the given amount from what is still owed and demands exactly zero,
		// including the fee column payamount1. Example: PayOverdueCorp 500, ActualOverdueCorp 200
		// and a bill of 300 principal give 500-200-300=0, which matches. Unlike check, there is no
		// pay-off flag or due-date condition here.
		String ssql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and Sterm="
				+ STerm + " and AheadNum=" + AheadNum + " and PayOverdueCorp-ActualOverdueCorp-"
				+ PayOverdueCorp + "=0 and PayInte-ActualInte-" + PayInte + "=0"
				+ " and PayInnerInte-ActualInnerInte-" + PayInnerInte + "=0"
				+ " and PayOutInte-ActualOutInte-" + PayOutInte + "=0"
				+ " and PayInnerInteFine-ActualInnerInteFine-" + PayInnerInteFine + "=0"
				+ " and PayOutInteFine-ActualOutInteFine-" + PayOutInteFine+"=0 and payamount1-ActualPayAmount1- "+payAmount+"=0";
		Statement st = tx.createStatement();
		ResultSet rs = st.executeQuery(ssql);
		if (rs.next()) {
			Check = "0";
		}
		rs.close();
		st.close();
		return Check;
	}
	// Returns "0" when the installment already has a bill whose 7003 ledger entries credit the fee subjects.
	public String checkAGVFee(String PutOutNo, int STerm, int AheadNum,Connection tx)
	throws Exception {
		String Check = "1";
		// The inner query collects bill numbers of this loan's ledger_detail rows whose transid
		// starts with 7003 and that credit either of the two listed subjects with a positive
		// amount. The outer query then asks whether any of those bills belongs to this exact term
		// and AheadNum.
		String ssql = "select 1 from back_bill where billno in " +
				"(select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) " +
				"and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'   and sterm="+STerm+" and aheadnum= "+AheadNum+"";
		Statement st = tx.createStatement();
		ResultSet rs = st.executeQuery(ssql);
		if (rs.next()) {
			Check = "0";
		}
		rs.close();
		st.close();
		return Check;
	}
	/**
	 * Returns true when no ledger_general row for this loan and subject holds at least Amount in
	 * debit plus credit balance, including when the subject row is missing entirely. Callers treat
	 * true as a repeated or oversized bill and throw. Example: a balance of 500 against an Amount
	 * of 600 finds no row, so the result is true.
	 */
	public boolean checkBalance(String PutOutNo, String SubjectNo,double Amount,Connection tx) throws Exception {
		boolean Check = true;
		String ssql = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "'" +
				" and (debitbalance+creditbalance)>="+Amount +
				" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		Statement st = tx.createStatement();
		ResultSet rs = st.executeQuery(ssql);
		if (rs.next()) {
			Check = false;
		}
		rs.close();
		st.close();
		return Check;
	}
	/**
	 * Re-posts the status-0 Back_Bill row whose BillNo is sSerialNo as a new bill of type 03
	 * numbered JRNO+sSerialNo. It splits the collected fee amount into fee interest and fee
	 * principal and, for listed bank codes, adds the term's deferred fee amounts. sBusinessDate is
	 * used only in the earliest-due-date query.
	 */
	public void HandirrPayAcc(String JRNO,String sSerialNo, String sBusinessDate,Connection tx) throws Exception{
		String RepayType = "";
		// Outstanding fee interest and fee principal of the term, read from loanback_status below;
		// both stay 0.0 when no schedule row is found.
		double ActualPayfeeInte  = 0.0;
		double ActualFeeCorp  = 0.0;

		CalcLoanPay Calc = new CalcLoanPay();
		
		LedgerDetail rLedgerDetail = new LedgerDetail();
		LedgerGeneral rLedgerGeneral = new LedgerGeneral();
		LoanBalance rLoanBalance = new LoanBalance();
		BackBill rBackBill = new BackBill();
		LoanBackStatus rLoanBackStatus = new LoanBackStatus();
		
		// Every DAO has its statements opened on tx before the calc classes receive it and before
		// any Insert or Update call queues a row; all five are closed together at the end.
		rBackBill.OpenInsertBackBill(tx);
		rLoanBackStatus.OpenUpdateSql(tx);
		rLoanBackStatus.OpenInsertLoanBackStatus(tx);
		rLoanBalance.OpenUpdateLoanBalance(tx);
		rLedgerDetail.OpenInsertLedgerDetail(tx);
		rLedgerGeneral.OpenUpAndInLedgerGeneral(tx);
		
		PreparedStatement ps = null;
		ResultSet DS = null;
	
		// Collects every input the calc classes and LedgerDeal read; the map SetInputPara returns
		// is reassigned each time.
		HashMap InitPayPara = new HashMap<>();
		
		// Selecting by bill number and status '0' means a bill in any other status is not posted;
		// when no row comes back, the DAOs are just closed.
		String ssBillSql  ="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
		" dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		
		ps = tx.prepareStatement(ssBillSql);
		ps.setString(1, sSerialNo);
		DS = ps.executeQuery();
		if(DS.next()){
			// The bill's owed and paid columns are copied one for one under their own names.
			InitPayPara = SetInputPara(InitPayPara, "PayInte", DS.getDouble("PayInte"));
			InitPayPara = SetInputPara(InitPayPara, "ActualInte", DS.getDouble("ActualInte"));
			InitPayPara = SetInputPara(InitPayPara, "PayInnerInte", DS.getDouble("PayInnerInte"));
			InitPayPara = SetInputPara(InitPayPara, "ActualInnerInte", DS.getDouble("ActualInnerInte"));
			InitPayPara = SetInputPara(InitPayPara, "PayOverdueCorp", DS.getDouble("PayOverdueCorp"));
			InitPayPara = SetInputPara(InitPayPara, "PayOutInte", DS.getDouble("PayOutInte"));
			InitPayPara = SetInputPara(InitPayPara, "ActualOverdueCorp", DS.getDouble("ActualOverdueCorp"));
			InitPayPara = SetInputPara(InitPayPara, "ActualOutInte", DS.getDouble("ActualOutInte"));
			InitPayPara = SetInputPara(InitPayPara, "PayInnerInteFine", DS.getDouble("PayInnerInteFine"));
			InitPayPara = SetInputPara(InitPayPara, "PayOutInteFine", DS.getDouble("PayOutInteFine"));
			InitPayPara = SetInputPara(InitPayPara, "ActualInnerInteFine", DS.getDouble("ActualInnerInteFine"));
			InitPayPara = SetInputPara(InitPayPara, "ActualOutInteFine", DS.getDouble("ActualOutInteFine"));
			InitPayPara = SetInputPara(InitPayPara, "ActualPayAmount1", DS.getDouble("ActualPayAmount1"));
			InitPayPara = SetInputPara(InitPayPara, "PayAmount1", DS.getDouble("PayAmount1"));
			InitPayPara = SetInputPara(InitPayPara, "PayMoney", DS.getDouble("PayMoney"));
			InitPayPara = SetInputPara(InitPayPara, "ActualPayMoney", DS.getDouble("ActualPayMoney"));
			
			// The dc columns carry a separate set of owed and paid amounts, which the PayCashFlow
			// choice below uses for three bank codes.
			InitPayPara = SetInputPara(InitPayPara, "dcPayCorp", DS.getDouble("dcPayCorp"));
			InitPayPara = SetInputPara(InitPayPara, "dcActualCorp", DS.getDouble("dcActualCorp"));
			InitPayPara = SetInputPara(InitPayPara, "dcPayInte", DS.getDouble("dcPayInte"));
			InitPayPara = SetInputPara(InitPayPara, "dcActualInte", DS.getDouble("dcActualInte"));
			InitPayPara = SetInputPara(InitPayPara, "dcPayInnerFine", DS.getDouble("dcPayInnerFine"));
			InitPayPara = SetInputPara(InitPayPara, "dcActualInnerFine", DS.getDouble("dcActualInnerFine"));
			InitPayPara = SetInputPara(InitPayPara, "dcPayOutFine", DS.getDouble("dcPayOutFine"));
			InitPayPara = SetInputPara(InitPayPara, "dcActualOutFine", DS.getDouble("dcActualOutFine"));
			InitPayPara = SetInputPara(InitPayPara, "dcPayDate", DS.getString("dcPayDate"));
			InitPayPara = SetInputPara(InitPayPara, "dcStatus", DS.getString("dcStatus"));
			
			InitPayPara = SetInputPara(InitPayPara, "batchserialno", DS.getString("batchserialno"));
			InitPayPara = SetInputPara(InitPayPara, "TranSchannel", DS.getString("transchannel"));
			
			
			// Loads the loan's balance row; its bank code decides several branches below and its
			// attributes fill the map.
			rLoanBalance.SetLoanBalance(DS.getString("PutOutNo"), tx);
			
			// Outstanding fee interest and fee principal for this exact term and AheadNum, each
			// computed in SQL as owed minus paid.
			String FeeInfoSql ="select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?";
			PreparedStatement psFeeInfoSql = tx.prepareStatement(FeeInfoSql);
			psFeeInfoSql.setInt(1, DS.getInt("STerm"));
			psFeeInfoSql.setString(2, DS.getString("PutOutNo"));
			psFeeInfoSql.setInt(3, DS.getInt("AheadNum"));
			ResultSet  rsFeeInfoSql = psFeeInfoSql.executeQuery();
			if(rsFeeInfoSql.next()){
				ActualPayfeeInte = rsFeeInfoSql.getDouble("feeinte");
				ActualFeeCorp = rsFeeInfoSql.getDouble("feecorp");
				rsFeeInfoSql.getDouble("cashflow");
			}
			rsFeeInfoSql.close();
			psFeeInfoSql.close();
			// Partial fee payment: fee interest is covered first, the rest goes to fee principal.
			if(DS.getDouble("PayAmount1") > DS.getDouble("ActualpayAmount1")){				
				// Fee collected beyond the outstanding fee interest. Example: ActualpayAmount1 150
				// with 100 of fee interest owed gives 50, so interest takes 100 and principal 50.
				// With 80 collected the value is -20, and the else branch books all 80 as interest
				// and nothing as principal.
				double fForwardCorpFee = DS.getDouble("ActualpayAmount1")-ActualPayfeeInte;
				if(fForwardCorpFee > 0){
					// When no fee interest is owed at all, the whole collected amount goes to fee
					// principal and fee interest is 0.
					if(ActualPayfeeInte > 0){
						InitPayPara = SetInputPara(InitPayPara, "PayFeeInte", 
								NumberTools.round(ActualPayfeeInte, 2));
						InitPayPara = SetInputPara(InitPayPara, "ActualPayfeeInte", ActualPayfeeInte);

						InitPayPara = SetInputPara(InitPayPara, "PayFeeCorp", NumberTools.round(fForwardCorpFee, 2));
						InitPayPara = SetInputPara(InitPayPara, "ActualFeeCorp", fForwardCorpFee);
					}else{
						InitPayPara = SetInputPara(InitPayPara, "PayFeeInte", 0);
						InitPayPara = SetInputPara(InitPayPara, "ActualPayfeeInte", 0);

						InitPayPara = SetInputPara(InitPayPara, "PayFeeCorp", NumberTools.round(fForwardCorpFee, 2));
						InitPayPara = SetInputPara(InitPayPara, "ActualFeeCorp", fForwardCorpFee);
					}					
				}else{
					InitPayPara = SetInputPara(InitPayPara, "PayFeeInte", DS.getDouble("ActualpayAmount1"));
					InitPayPara = SetInputPara(InitPayPara, "ActualPayfeeInte",DS.getDouble("ActualpayAmount1"));

					InitPayPara = SetInputPara(InitPayPara, "PayFeeCorp", 0);
					InitPayPara = SetInputPara(InitPayPara, "ActualFeeCorp", 0);
				}
				// For these three bank codes the cash flow is the sum of the four dc paid columns.
				// Any other code uses paid overdue principal plus the three paid interest columns.
				if("RL20160427000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160509000001".equals(rLoanBalance.getBankCodeNo())){
					InitPayPara = SetInputPara(InitPayPara, "PayCashFlow", DS.getDouble("dcActualCorp")+DS.getDouble("dcActualInte")+DS.getDouble("dcActualInnerFine")+DS.getDouble("dcActualOutFine"));
				}else{
					InitPayPara = SetInputPara(InitPayPara, "PayCashFlow", DS.getDouble("ActualOverdueCorp")+DS.getDouble("ActualInte")+DS.getDouble("ActualInnerInte")+DS.getDouble("ActualOutInte"));
				}
			}else{
				// When the bill collected at least its fee amount, the outstanding fee interest
				// and principal from the schedule are booked in full, rounded to two places for
				// the Pay keys.
				InitPayPara = SetInputPara(InitPayPara, "PayFeeInte", NumberTools.round(ActualPayfeeInte, 2));
				InitPayPara = SetInputPara(InitPayPara, "ActualPayfeeInte", ActualPayfeeInte);

				InitPayPara = SetInputPara(InitPayPara, "PayFeeCorp", NumberTools.round(ActualFeeCorp, 2));
				InitPayPara = SetInputPara(InitPayPara, "ActualFeeCorp", ActualFeeCorp);
				if("RL20160427000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160509000001".equals(rLoanBalance.getBankCodeNo())){
					InitPayPara = SetInputPara(InitPayPara, "PayCashFlow", DS.getDouble("dcActualCorp")+DS.getDouble("dcActualInte")+DS.getDouble("dcActualInnerFine")+DS.getDouble("dcActualOutFine"));
				}else{
					InitPayPara = SetInputPara(InitPayPara, "PayCashFlow", DS.getDouble("ActualOverdueCorp")+DS.getDouble("ActualInte")+DS.getDouble("ActualInnerInte")+DS.getDouble("ActualOutInte"));
				}
			}
			// PayFineAmt ends as paid inner fine plus paid outer fine on either branch.
			if("RL20160509000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(rLoanBalance.getBankCodeNo())){
				InitPayPara = SetInputPara(InitPayPara, "PayFineAmt", DS.getDouble("ActualInnerInteFine")+DS.getDouble("ActualOutInteFine"));
			}else{
				InitPayPara = SetInputPara(InitPayPara, "PayFineAmt", DS.getDouble("ActualInnerInteFine")+DS.getDouble("ActualOutInteFine"));
			}
			
			// The new bill number is the transaction code followed by the source bill number, and
			// it is stored as both BillNo and SerialNo.
			String sBillNo= JRNO+sSerialNo;
			// The management fee amounts mirror the unrounded fee split chosen above.
			InitPayPara = SetInputPara(InitPayPara, "ManagerFeeCorp",getDoubleInputPara(InitPayPara, "ActualFeeCorp"));
			InitPayPara = SetInputPara(InitPayPara, "ManagerFeeInte", getDoubleInputPara(InitPayPara, "ActualPayfeeInte"));
			System.out.println("##########################="+getDoubleInputPara(InitPayPara, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(InitPayPara, "ActualPayfeeInte"));
			// TransNo is the JRNO argument, which also prefixes the new bill number.
			InitPayPara = SetInputPara(InitPayPara, "TransNo", JRNO);
			InitPayPara = SetInputPara(InitPayPara, "BillNo", JRNO+sSerialNo);
			InitPayPara = SetInputPara(InitPayPara, "SerialNo", sBillNo);
			InitPayPara = SetInputPara(InitPayPara, "AccDate", DS.getString("AccDate"));
			// Fixed values for the re-posted bill: deduction type B and bill type 03, whatever
			// type the source bill had.
			InitPayPara = SetInputPara(InitPayPara, "DeductType", "B");
			InitPayPara = SetInputPara(InitPayPara, "PutOutNo", DS.getString("PutOutNo"));
			InitPayPara = SetInputPara(InitPayPara, "STerm", DS.getInt("STerm"));
			InitPayPara = SetInputPara(InitPayPara, "AheadNum", DS.getInt("AheadNum"));
			InitPayPara = SetInputPara(InitPayPara, "BillType", "03");
			InitPayPara = SetInputPara(InitPayPara, "PayDate", DS.getString("PayDate"));
			InitPayPara = SetInputPara(InitPayPara, "SendDate", DS.getString("SendDate"));
			// Currency, org, term, product, grace period, customer type and bank code come from
			// the loan row, not the bill.
			InitPayPara = SetInputPara(InitPayPara, "Currency", rLoanBalance.getCurrency());
			InitPayPara = SetInputPara(InitPayPara, "OrgID", rLoanBalance.getOrgID());
			InitPayPara = SetInputPara(InitPayPara, "LoanTerm", rLoanBalance.getLoanTerm());
			InitPayPara = SetInputPara(InitPayPara, "BusinessType", rLoanBalance.getBusinessType());
			InitPayPara = SetInputPara(InitPayPara, "GracePeriod", rLoanBalance.getGracePeriod());
			InitPayPara = SetInputPara(InitPayPara, "CustomerType", rLoanBalance.getCustomerType());
			InitPayPara = SetInputPara(InitPayPara, "BankCodeNo", rLoanBalance.getBankCodeNo());
			// These three deferred-fee amounts start at zero. They are replaced below only when
			// checkAGVFee returned "1" and the bank code belongs to one of the listed groups.
			InitPayPara = SetInputPara(InitPayPara, "MonyInte", 0);
			InitPayPara = SetInputPara(InitPayPara, "PayMonyInte", 0);
			InitPayPara = SetInputPara(InitPayPara, "ConFeeInte", 0);
			InitPayPara = SetInputPara(InitPayPara, "TopBusinessType", rLoanBalance.getTopBusinessType());

			checkFinsh(DS.getString("PutOutNo"), DS.getInt("STerm"), DS.getInt("AheadNum"), DS.getDouble("ActualOverdueCorp"), DS.getDouble("ActualInte"),
					DS.getDouble("ActualInnerInte"), DS.getDouble("ActualOutInte"), DS.getDouble("ActualInnerInteFine"), DS.getDouble("ActualOutInteFine"),DS.getDouble("ActualPayAmount1"),tx);
			
			String agvFlags = checkAGVFee(DS.getString("PutOutNo"), DS.getInt("STerm"), DS.getInt("AheadNum"), tx);
			
			// Filters by term and loan only, not AheadNum, and reads just the first row returned;
			// all three values stay 0 without a row.
			PreparedStatement psConfee = tx.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			psConfee.setInt(1, DS.getInt("STerm"));
			psConfee.setString(2, DS.getString("PutOutNo"));
			ResultSet rsConfee = psConfee.executeQuery();
			
			double dFeeDeferredValue = 0;
			double dFeeInte = 0;
			double dConfee = 0;
			
			if(rsConfee.next()){
				dFeeDeferredValue = rsConfee.getDouble("feedeferredvalue");
				dFeeInte = rsConfee.getDouble("feeinte");
				dConfee = rsConfee.getDouble("confee");
			}
			rsConfee.close();
			psConfee.close();
			String paydate ="";
			String sparaSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sBusinessDate)+"' ";
			PreparedStatement psPara = null;
			ResultSet rsPara = null;
			psPara = tx.prepareStatement(sparaSql);
			psPara.setString(1, DS.getString("PutOutNo"));
			rsPara = psPara.executeQuery();
			if(rsPara.next()){
				paydate = DataConvert.toString(rsPara.getString("PayDate"));
			}
			rsPara.close();
			psPara.close();
			if(paydate=="") paydate = sBusinessDate;
			
 
			// Deferred, fee and consulting fee interest are only booked when no fee bill was credited yet.
			if("1".equals(agvFlags) && (rLoanBalance.getBankCodeNo().equals("RL20160427000001") || rLoanBalance.getBankCodeNo().equals("RL20160509000001")
					|| rLoanBalance.getBankCodeNo().equals("RL20160801000001")|| rLoanBalance.getBankCodeNo().equals("RL20160418000001")
					|| rLoanBalance.getBankCodeNo().equals("RL20141128000002")|| rLoanBalance.getBankCodeNo().equals("RL20150105000002")
					|| rLoanBalance.getBankCodeNo().equals("RL20160413000004")|| rLoanBalance.getBankCodeNo().equals("RL20150331000005")
					|| rLoanBalance.getBankCodeNo().equals("RL20160602000001")|| rLoanBalance.getBankCodeNo().equals("RL20151021000002")
					|| rLoanBalance.getBankCodeNo().equals("RL20151127000001"))){
				// Each bank-code group takes the term's deferred value, fee interest and
				// consulting fee rounded to two places by NumberTools.round, and all three groups
				// assign the same values.
				InitPayPara = SetInputPara(InitPayPara, "MonyInte", (NumberTools.round(dFeeDeferredValue, 2)));
				InitPayPara = SetInputPara(InitPayPara, "PayMonyInte", (NumberTools.round(dFeeInte, 2)));
				InitPayPara = SetInputPara(InitPayPara, "ConFeeInte", (NumberTools.round(dConfee, 2)));
			}else if("1".equals(agvFlags) && (rLoanBalance.getBankCodeNo().equals("RL20150629000003") || rLoanBalance.getBankCodeNo().equals("RL20151110000001")
					|| rLoanBalance.getBankCodeNo().equals("RL20151214000001"))){
				InitPayPara = SetInputPara(InitPayPara, "MonyInte", (NumberTools.round(dFeeDeferredValue, 2)));
				InitPayPara = SetInputPara(InitPayPara, "PayMonyInte", (NumberTools.round(dFeeInte, 2)));
				InitPayPara = SetInputPara(InitPayPara, "ConFeeInte", (NumberTools.round(dConfee, 2)));
			}else if("1".equals(agvFlags) && (rLoanBalance.getBankCodeNo().equals("RL20151210000001"))){
				InitPayPara = SetInputPara(InitPayPara, "MonyInte", (NumberTools.round(dFeeDeferredValue, 2)));
				InitPayPara = SetInputPara(InitPayPara, "PayMonyInte", (NumberTools.round(dFeeInte, 2)));
				InitPayPara = SetInputPara(InitPayPara, "ConFeeInte", (NumberTools.round(dConfee, 2)));
			}

			
			// The map goes to CalcBackBill and CalcLoanIRRBackStatus before the queue calls. The
			// batch serial number is set after CalcBackBill, so the new bill keeps the source
			// bill's batchserialno.
			Calc.CalcBackBill(InitPayPara,  rBackBill);
			rBackBill.setBatchSerialNo(getStringInputPara(InitPayPara, "batchserialno"));
			Calc.CalcLoanIRRBackStatus(InitPayPara, rLoanBackStatus);
			// Queues the status update, the new bill insert and the balance update; none of them
			// reaches the database until executeBatch.
			rLoanBackStatus.UpdateSql();
			rBackBill.InsertBackBill();
			rLoanBalance.UpdateLoanBalance();
			
			// LedgerDeal runs after the row changes are queued and before any batch executes, with
			// the LoanBalance and BackBill registered under those names.
			LedgerDeal(rLedgerDetail,rLedgerGeneral,InitPayPara,register("LoanBalance", rLoanBalance).register("BackBill", rBackBill));

			// Row batches run first, then ledger detail and ledger general.
			rBackBill.executeBatch();
			rLoanBackStatus.executeBatch();
			rLoanBalance.executeBatch();
			

			rLedgerDetail.executeBatch();
			rLedgerGeneral.executeBatch();
			rBackBill.executeBatch();
			// Runs only after every batch on tx has executed, so HandLedgerGeneral works on a
			// connection that already holds this bill's ledger rows.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					InitPayPara, "PutOutNo"), tx);
		}
		// Closing happens whether or not a source bill was found.
		rBackBill.close();
		rLoanBackStatus.close();
		rLoanBalance.close();
		rLedgerDetail.close();
		rLedgerGeneral.close();
		if(DS!=null) DS.close();
		if(ps!=null) ps.close();		
		
	}


	/**
	 * 手工还款
	 */
	public void HandPayAcc(String sTransactionCode,String sBillNo,String sSerialNo,Connection conn) 
	throws Exception{
		// Set from check(); true means no open term can absorb the bill's paid amounts and the
		// method throws before queuing anything.
		boolean haveData;
		LedgerDetail ledgerDetail  = new LedgerDetail();
		LedgerGeneral ledgerGeneral= new LedgerGeneral();
		LoanBalance loanBalance    = new LoanBalance();
		// The source bill is updated in place rather than re-inserted, so only its update
		// statement is opened.
		BackBill billDao           = new BackBill();
		LoanBackStatus loanStatus  = new LoanBackStatus();
		//1.序列注册
		billDao.OpenUpdateBackBill(conn);
		loanStatus.OpenUpdateSql(conn);
		loanStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		String sPutOutNo = "";
		// 取得相关的数据
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"
						+"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,"
						+"PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,"
						+"SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"
						+"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
		              + " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		// Only a bill still in status '0' is posted; without a row the method just closes its
		// statements.
		PreparedStatement psBillCheck =conn.prepareStatement(sSql);
	    psBillCheck.setString(1,sBillNo);
	    ResultSet rsBillCheck = psBillCheck.executeQuery();
		if(rsBillCheck.next()){
			// Passes the bill's paid amounts to check, so a bill larger than what its term still
			// owes is refused. A bill that was already posted once usually falls in that case.
			haveData = check(rsBillCheck.getString("PutOutNo"), 
					         rsBillCheck.getInt("STerm"), 
					         rsBillCheck.getInt("AheadNum"), 
					         rsBillCheck.getDouble("ActualOverdueCorp"), 
					         rsBillCheck.getDouble("ActualInte"), 
					         rsBillCheck.getDouble("ActualInnerInte"), 
					         rsBillCheck.getDouble("ActualOutInte"), 
					         rsBillCheck.getDouble("ActualInnerInteFine"), 
					         rsBillCheck.getDouble("ActualOutInteFine"), 
					         conn);
			if(haveData){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The incoming sSerialNo value is replaced; the serial used for posting is the
			// transaction code plus the bill number.
			sSerialNo = sTransactionCode+sBillNo;// 交易流水号 = 交易码+单据号
			//2.输入项赋值
			HashMap h = new HashMap();
			h = SetInputPara(h, "TransNo",sTransactionCode);		    //交易码
			h = SetInputPara(h, "BillNo",sBillNo);
			h = SetInputPara(h, "SerialNo",sSerialNo);						//交易流水号
			h = SetInputPara(h,"AccDate",rsBillCheck.getString("AccDate"));	//会计日期
			// Manual postings use deduction type S and keep the bill's own BillType.
			h = SetInputPara(h, "DeductType","S");			
			h = SetInputPara(h, "PutOutNo",rsBillCheck.getString("PutOutNo"));//借据编号
			h = SetInputPara(h, "STerm",rsBillCheck.getInt("STerm"));	//期次
			h = SetInputPara(h, "AheadNum",rsBillCheck.getInt("AheadNum"));
			h = SetInputPara(h, "BillType",rsBillCheck.getString("BillType"));
			h = SetInputPara(h, "PayDate",rsBillCheck.getString("PayDate"));// 还款日期
			h = SetInputPara(h, "SendDate",rsBillCheck.getString("SendDate"));
			// Loaded after the bill's own fields so its currency, org and product attributes can
			// be added to the same map.
			loanBalance.SetLoanBalance(this.getStringInputPara(h, "PutOutNo"), conn);
			h = SetInputPara(h, "Currency",loanBalance.getCurrency());  //币种
			h = SetInputPara(h, "OrgID",loanBalance.getOrgID());
			h = SetInputPara(h, "LoanTerm",loanBalance.getLoanTerm());
			h = SetInputPara(h, "BusinessType",loanBalance.getBusinessType()); // 业务品种
			h = SetInputPara(h, "GracePeriod",loanBalance.getGracePeriod()); // 宽限期
			h = SetInputPara(h, "CustomerType",loanBalance.getCustomerType()); // 客户类型
			h = SetInputPara(h, "BankCodeNo",loanBalance.getBankCodeNo());
			h = SetInputPara(h,"PayInte",rsBillCheck.getDouble("PayInte"));
			h = SetInputPara(h,"ActualInte",rsBillCheck.getDouble("ActualInte"));
			h = SetInputPara(h,"PayInnerInte",rsBillCheck.getDouble("PayInnerInte"));
			h = SetInputPara(h,"ActualInnerInte",rsBillCheck.getDouble("ActualInnerInte"));
			h = SetInputPara(h,"PayOverdueCorp",rsBillCheck.getDouble("PayOverdueCorp"));
			h = SetInputPara(h,"PayOutInte",rsBillCheck.getDouble("PayOutInte"));
			h = SetInputPara(h,"ActualOverdueCorp",rsBillCheck.getDouble("ActualOverdueCorp"));
			h = SetInputPara(h,"ActualOutInte",rsBillCheck.getDouble("ActualOutInte"));
			h = SetInputPara(h,"PayInnerInteFine",rsBillCheck.getDouble("PayInnerInteFine"));
			h = SetInputPara(h,"PayOutInteFine",rsBillCheck.getDouble("PayOutInteFine"));
			h = SetInputPara(h,"ActualInnerInteFine",rsBillCheck.getDouble("ActualInnerInteFine"));
			h = SetInputPara(h,"ActualOutInteFine",rsBillCheck.getDouble("ActualOutInteFine"));
			h = SetInputPara(h,"ActualPayAmount1",rsBillCheck.getDouble("ActualPayAmount1"));
			h = SetInputPara(h,"PayAmount1",rsBillCheck.getDouble("PayAmount1"));
			h = SetInputPara(h,"PayMoney",rsBillCheck.getDouble("PayMoney"));
			h = SetInputPara(h,"ActualPayMoney",rsBillCheck.getDouble("ActualPayMoney"));
			
			// The dc owed and paid columns pass through unchanged to the calc classes.
			h = SetInputPara(h,"dcPayCorp",rsBillCheck.getDouble("dcPayCorp"));
			h = SetInputPara(h,"dcActualCorp",rsBillCheck.getDouble("dcActualCorp"));
			h = SetInputPara(h,"dcPayInte",rsBillCheck.getDouble("dcPayInte"));
			h = SetInputPara(h,"dcActualInte",rsBillCheck.getDouble("dcActualInte"));
			h = SetInputPara(h,"dcPayInnerFine",rsBillCheck.getDouble("dcPayInnerFine"));
			h = SetInputPara(h,"dcActualInnerFine",rsBillCheck.getDouble("dcActualInnerFine"));
			h = SetInputPara(h,"dcPayOutFine",rsBillCheck.getDouble("dcPayOutFine"));
			h = SetInputPara(h,"dcActualOutFine",rsBillCheck.getDouble("dcActualOutFine"));
			h = SetInputPara(h,"dcPayDate",rsBillCheck.getString("dcPayDate"));			
			h = SetInputPara(h,"dcStatus",rsBillCheck.getString("dcStatus"));
			h = SetInputPara(h,"TopBusinessType",loanBalance.getTopBusinessType()); // 向Hash对象中加入上级业务品种
			h = SetInputPara(h,"TranSchannel",rsBillCheck.getString("transchannel"));
			// Transaction 2701 also needs PaySum, the owed overdue principal plus interest summed
			// over all the loan's type-11 bills; nvl turns no bills into 0.
			if(sTransactionCode.equals("2701")){
				//计算出该笔借据对应的资金占费用的总费用
				sSql = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
				PreparedStatement ps = conn.prepareStatement(sSql);
				ps.setString(1,loanBalance.getPutOutNo());
				ResultSet rsPay = ps.executeQuery();
				double d=0.00;
				if(rsPay.next()){
					d = rsPay.getDouble("paySum");
				}
				rsPay.close();
				h = SetInputPara(h, "PaySum",d);
			}
			
			//3.计算和更新
			CalcLoanPay calcObj = new CalcLoanPay();
			// CalcBackBill and CalcLoanBackStatus receive the map before the status statement is
			// queued.
			calcObj.CalcBackBill(h,billDao);
			calcObj.CalcLoanBackStatus(h,loanStatus);			
			loanStatus.UpdateSql();
			// The status batch executes here, ahead of CalcLoanBalanceLoanStatus, which is handed
			// the connection, instead of with the other batches later.
			loanStatus.executeBatch();
			calcObj.CalcLoanBalanceLoanStatus(h,loanBalance,conn);
			billDao.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			//4.分录并记账
			LedgerDeal(ledgerDetail,ledgerGeneral,h,this.register("LoanBalance",loanBalance).register("BackBill",billDao));
			//5.批处理
			billDao.executeBatch();
			// The bill, balance, ledger detail and ledger general batches run after LedgerDeal.
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//6.交易码为2401或2001时重新计算还款状态
			if(sTransactionCode.equals("2401") 
			|| sTransactionCode.equals("2001")){
				// For transactions 2401 and 2001, CalcLoanPay2 reworks the repayment status with
				// the same map and connection after all batches have executed.
				CalcLoanPay2 calcObj2 = new CalcLoanPay2();
				calcObj2.LoanBackStatus(h, conn);
			}
			//计算还款相关的账簿信息
			UpdateLedgerGeneral updateObj = new UpdateLedgerGeneral();
			// The ledger summary is recalculated last, after any CalcLoanPay2 work.
			updateObj.HandLedgerGeneral(getStringInputPara(h,"PutOutNo"), conn);
		}
		billDao.close();
		loanStatus.close();		
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rsBillCheck!=null) rsBillCheck.close();
		if(psBillCheck!=null) psBillCheck.close();
	}
	
	
	/**
	 * 自动核销
	 */
	public void AutoPayOff(String sTransactionCode,String sBillNoIn,String sPutOutNo,String sAccDate,
			               Connection conn) 
	throws Exception{
		// No source bill is read here. Every amount is assembled from ledger, schedule and
		// business_putout rows and posted as a new type-08 bill under a fresh number.
		LedgerDetail ledgerDetail  = new LedgerDetail();
		LedgerGeneral ledgerGeneral= new LedgerGeneral();
		LoanBalance loanBalance    = new LoanBalance();
		BackBill billDao           = new BackBill();
		
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		billDao.OpenInsertBackBill(conn);
		
		HashMap h = new HashMap();
		String sMaxOccurDay = "";
		// Keeps the caller's accounting date, because sAccDate may be moved below. The bill's
		// AccDate, its SendDate and the CorpInte cut-off all use this original value.
		String sYesterday = sAccDate;
		//得到该笔贷款最大的一个发生日期
		String sSql = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sMaxOccurDay = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		//获得最大发生日期的后一日
		String sPreMaxOccurDay = DateTools.getRelativeDate(sMaxOccurDay,"D",1); 
		//得到最早一期未结清的还款日期
		String sLastPayDate = "";
		// Earliest unpaid due date on or before sAccDate; the line after the query falls back to
		// sAccDate when it is empty.
		sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		rs = null;
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sAccDate);
		rs = ps.executeQuery();
		if(rs.next()){
			sLastPayDate = DataConvert.toString(rs.getString("PayDate"));
		}
		rs.close();
		ps.close();
		if(sLastPayDate == "")
			sLastPayDate = sAccDate;
		//得到该还款日期与核销日期之间的间隔天数
		int ivalue = DateTools.getDays(sLastPayDate,sAccDate);
		loanBalance.SetLoanBalance(sPutOutNo, conn);
        // Remaining consulting fee of the last term due before sAccDate, later posted as
        // ConFeeInte.
        double dConfeeRemain = 0;
        GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
        // Non-accrual day limit for the loan's bank code. When the overdue span exceeds it,
        // sAccDate moves to the day after the last 700101 entry, so the term lookups and fee
        // pro-rating below stop there. Example: 95 overdue days against a limit of 90 switches the
        // date, while exactly 90 does not.
        int ii = getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),conn);
        if(ivalue>ii){
        	sAccDate =  sPreMaxOccurDay;
        }
		// Reads the term after the last one due before sAccDate, taking its fee deferred value,
		// fee interest, fee principal and due date. All of them stay 0 or empty when that term
		// does not exist.
		sSql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sAccDate);
		ps.setString(3,sPutOutNo);
		rs = ps.executeQuery();
		int PutOutDay=0;
		int ContractAmount =0;
		double dFeeFDV = 0;
		double dFeeInte = 0;
		double dFeeCorp = 0;
		String sLastPayDate2 = "";	
		String sNextPayDate = "";
		if(rs.next()){
			rs.getInt("putoutday");
			dFeeFDV = rs.getDouble("feedeferredvalue");
			dFeeInte = rs.getDouble("feeinte");
			dFeeCorp = rs.getDouble("FeeCorp");
			sNextPayDate = rs.getString("paydate");			
		}
		rs.close();
		ps.close();		
		// When that term falls due exactly on sAccDate and the overdue span is 80 days, its fee
		// amounts are zeroed so nothing is pro-rated for it.
		if(sNextPayDate.equals(sAccDate)&&(ivalue==80)){
			dFeeFDV =0;
			dFeeInte =0;
			dFeeCorp =0;
		}
		
		// The last term due before sAccDate supplies the start date for the day count and the
		// remaining consulting fee.
		sSql = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sAccDate);
		ps.setString(3,sPutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			sLastPayDate2 = rs.getString("paydate");
			dConfeeRemain = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();
		double dOverDueBalance = 0;
		double dReceiveInteSum = 0;
		double dPayOutFine = 0;
		double dPayMonyFee = 0;
		double dPayInteFine = 0;
		double dPayOutInte = 0;
		double dPayDaiCorp = 0;
		//未偿垫款利息
		double dPayDaiInte = 0;
		// Loan-level balances from business_putout, looked up by sBillNoIn; TolAMT is overdue
		// balance plus owed inner interest and both fines.
		sSql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";		
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sBillNoIn);
		rs = ps.executeQuery();
		// These stay 0 when business_putout has no row for sBillNoIn.
		double dTolBalance = 0;		
		double dLimitsum = 0;
		double dHoldBalance = 0;
		if(rs.next()){
			dOverDueBalance = rs.getDouble("OverDueBalance");
			dReceiveInteSum = rs.getDouble("PayInnerInte");
			dHoldBalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			dTolBalance = rs.getDouble("TolAMT");
			dLimitsum = rs.getDouble("Limitsum");
			dPayOutFine = rs.getDouble("PayOutFine");
			dPayInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();
		double dMonyInte = 0;
		//代偿逾期罚息金额
		double dPayOutAmt = 0;
		// Outstanding fee principal and fee interest over all terms due by sAccDate.
		ps = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps.setString(1,sAccDate);
		ps.setString(2,sPutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			dPayMonyFee =  rs.getDouble("corp");
			dMonyInte =  rs.getDouble("Inte");
		}
		rs.close();
		ps.close();
		// Days elapsed in the current term. Every x/30*iiDay below pro-rates a monthly amount over
		// a 30-day month. Example: a deferred value of 300 and iiDay 10 give MonyInte 100.00.
		int iiDay = DateTools.getDays(sLastPayDate2,sAccDate);
		// The bill number is a fresh value from DBFunction.getSerialNo, and the serial prefixes it
		// with the transaction code.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = sTransactionCode+sBillNo;// 交易流水号 = 交易码+单据号
		h = SetInputPara(h, "TransNo",sTransactionCode);		//交易码
		h = SetInputPara(h, "BillNo",sBillNo);
		h = SetInputPara(h, "SerialNo",sSerialNo);						//交易流水号
		h = SetInputPara(h,"AccDate",sYesterday);	//会计日期
		h = SetInputPara(h, "DeductType","S");			
		h = SetInputPara(h, "PutOutNo",sPutOutNo);//借据编号
		// ContractAmount and PutOutDay are still 0 at this point, so the bill carries term 0 and
		// AheadNum 0.
		h = SetInputPara(h, "STerm",ContractAmount);	//期次
		h = SetInputPara(h, "AheadNum",PutOutDay);
		h = SetInputPara(h, "BillType","08");// 整笔还款
		h = SetInputPara(h, "PayDate",sLastPayDate2);// 还款日期
		// SendDate is the original accounting date plus characters 11 to 18 of the current
		// timestamp string.
		h = SetInputPara(h, "SendDate",sYesterday+" "+(StringFunction.getTodayNow()).substring(11, 19));// 会计日期加当前时间
        h = SetInputPara(h, "Currency",loanBalance.getCurrency());  //币种
        h = SetInputPara(h, "OrgID",loanBalance.getOrgID());  								
        h = SetInputPara(h, "LoanTerm",loanBalance.getLoanTerm());                   		
        h = SetInputPara(h, "BusinessType",loanBalance.getBusinessType()); // 业务品种
        h = SetInputPara(h, "GracePeriod",loanBalance.getGracePeriod()); // 宽限期       		
        h = SetInputPara(h, "CustomerType",loanBalance.getCustomerType()); // 客户类型
        h = SetInputPara(h, "BankCodeNo",loanBalance.getBankCodeNo());
        h = SetInputPara(h, "TopBusinessType",loanBalance.getTopBusinessType()); // 向Hash对象中加入上级业务品种        	
        // Deferred value and fee interest are pro-rated over iiDay, while the remaining consulting
        // fee is only rounded.
        h = SetInputPara(h, "MonyInte",NumberTools.round(dFeeFDV/30*iiDay,2));//费用对应资金占余额			
		h = SetInputPara(h, "PayMonyInte",NumberTools.round(dFeeInte/30*iiDay,2)); //费用基期点应收利息金额		        
		h = SetInputPara(h, "ConFeeInte",NumberTools.round(dConfeeRemain,2)); //费用欠息			
		// Ledger balances keyed by subject number; when the map is empty both values stay 0.
		HashMap h1 = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
		double dPayDeferFeeBase =0;//未偿费用基数
		double dPayCorp = 0;//未偿垫款
		if (h1.size()>0){
		    dPayDeferFeeBase = NumberTools.toDouble(((Double) h1.get("240101002")).doubleValue());  
		    dPayCorp = NumberTools.toDouble(((Double) h1.get("112201009")).doubleValue());
		}

		// Owed but unpaid principal and interest on terms due by the original accounting date.
		sSql = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sYesterday);
		rs = ps.executeQuery();
		if(rs.next()){
			dPayOutInte = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		ps.close();
		rs.close();
		//模型化处理代垫转逾期等，还款期次行
		if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
			sSql = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    "						
		   	+" from loanback_status ls where ls.putoutno=? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1,sPutOutNo);
			rs = ps.executeQuery();
			if(rs.next()){
				dPayOutInte     = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				dPayOutAmt      = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		// Models 2, 3 and 4 carry that outstanding amount as unpaid advance interest; every other
		// model keeps 0.
		if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
			dPayDaiInte =dPayOutInte;			
		}
		// Deferred fee base minus the deferred value pro-rated to date. Example: base 500 minus
		// 300/30*10 gives 400.00.
		h = SetInputPara(h, "PayDeferFee",NumberTools.round(dPayDeferFeeBase-dFeeFDV/30*iiDay,2));//未偿费用基期点金额			
		//未偿垫款金额
		if("1".equals(loanBalance.getTransModle())){
			dPayDaiCorp = dTolBalance;
		}
		h = SetInputPara(h, "PayDaiAmt",NumberTools.round(dPayDaiCorp,2));//未偿垫款金额	
		h = SetInputPara(h, "PayAmt",NumberTools.round(dPayDaiCorp,2));//核销费用表表体该项金额	
		// Unpaid principal is the ledger receivable minus outstanding fee principal and minus the
		// pro-rated current-term fee principal. Example: 1000 - 60 - 90/30*10 gives 910.00.
		h = SetInputPara(h, "PayCorpAmt",NumberTools.round(dPayCorp-dPayMonyFee-dFeeCorp/30*iiDay,2));//未偿本金
		h = SetInputPara(h, "PayDeferFeeAmt",NumberTools.round(dPayDeferFeeBase-dFeeFDV/30*iiDay,2));//未偿费用基期点金额 = 未偿费用基数-应收费用对应资金占余额
		double d=0;
		// Owed inner interest minus the held balance, used only in the non-3/4 formulas below.
		d =dReceiveInteSum - dHoldBalance; 
		h = SetInputPara(h, "PayCorpFeeAmt",NumberTools.round(dPayCorp-dPayMonyFee-dFeeCorp/30*iiDay,2));//未偿费用本金
		h = SetInputPara(h, "PayDaiCorpInteAmt",NumberTools.round(dPayDaiInte,2));//未偿垫款利息
		// Models 3 and 4 build the pre-posting balance from overdue balance, owed inner interest,
		// dc fines and both fine totals. The account amount then subtracts the unpaid advance
		// interest. Other models start from Limitsum plus d instead.
		if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
			// Example: overdue 1000, inner interest 50, dc fines 20 and fines 10 and 5 give 1085
			// here, and 1085 minus the advance interest for PayAcountAmt.
			h = SetInputPara(h, "PayDaiChangAmt",dOverDueBalance+dReceiveInteSum+dPayOutAmt+dPayOutFine+dPayInteFine);//核销前垫款变化余额
			h = SetInputPara(h, "PayAcountAmt",NumberTools.round(dOverDueBalance+dReceiveInteSum+dPayOutAmt+dPayOutFine+dPayInteFine-dPayDaiInte,2));//核销余额= 垫款变化余额-未偿垫款利息		
		}
		else{
			h = SetInputPara(h, "PayDaiChangAmt",NumberTools.round(dLimitsum+d+dPayDaiInte+dPayOutFine+dPayInteFine,2));//核销前垫款变化余额
			h = SetInputPara(h, "PayAcountAmt",NumberTools.round(dLimitsum+d+dPayOutFine+dPayInteFine,2));//核销余额
		}
		// Limitsum, d and dPayDaiInte cancel, leaving dPayCorp - dFeeCorp/30*iiDay -
		// dPayDeferFeeBase - dFeeFDV/30*iiDay. Example: 1000 - 30 - 200 - 100 = 670 with dFeeCorp
		// 90, dFeeFDV 300 and iiDay 10. This value is not rounded.
		h = SetInputPara(h, "PayLossAmt",dLimitsum+d+dPayCorp-dFeeCorp/30*iiDay+dPayDaiInte-dPayDeferFeeBase-dFeeFDV/30*iiDay-(dLimitsum+d+dPayDaiInte));
		//更新贷款信息表的应收费用利息和费用本金
		sSql = "UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		ps = conn.prepareStatement(sSql);
		// Example: 40 outstanding fee interest plus 60/30*10 stores 60 as PayFeeInte.
		ps.setDouble(1,dMonyInte+dFeeInte/30*iiDay);
		ps.setDouble(2,dPayMonyFee+dFeeCorp/30*iiDay);
		ps.setString(3,sBillNoIn);
		ps.executeUpdate();
		ps.close();
		
		//call 提前还款计算类（核销导致）。
		CalcAheadPay calcObj = new CalcAheadPay();
		// CalcAheadPay receives the map and the bill. Only the bill insert and ledger batches
		// follow, and no schedule row is queued.
		calcObj.CalcBackBill(h,billDao);							
		billDao.InsertBackBill();			
		
		LedgerDeal(ledgerDetail,ledgerGeneral,h,this.register("LoanBalance",loanBalance).register("BackBill",billDao));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		billDao.executeBatch();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		billDao.close();

	}


	
	/**
	 * @Title: IrrRepayLoan
	 * @Description: IRR业务手动代扣实际担保公司应收贷款金额
	 * @param sTransNo
	 * @param sPutOutNo
	 * @param dbPayForSum    代偿款项
	 * @param dbPayCorp      本金罚息  
	 * @param dbActualOurIntFinePayForSum	欠款利息罚息
	 * @param dbActualInnerIntFinePayForSum	欠息罚息
	 * @param oLB
	 * @param sAccDate       会计日期
	 * @param sOutType
	 * @param connection
	 */
	public void IrrRepayLoan(String sTransNo , String sPutOutNo , double dbPayForSum ,double dbPayCorp , double dbActualOurIntFinePayForSum , double dbActualInnerIntFinePayForSum, LoanBalance oLB , String sAccDate, String sOutType, Connection connection)throws Exception{
		// Holds whatever the payment leaves after all five components are covered.
		double dbDaiFeeAmt = 0 ; //代扣金额
		
		double feeDeferredValue = 0; //递延账户每日递延的费用总金额
		double feeInte = 0; //利息账户每日暂挂的费用总金额
		LedgerDetail oLD = new LedgerDetail();
		LedgerGeneral oLG = new LedgerGeneral();
		BackBill oBB = new BackBill();
		// oLB arrives loaded from the caller, but its update statement is opened here and it is
		// closed at the end of this method.
		oLB.OpenUpdateLoanBalance(connection);
		oLD.OpenInsertLedgerDetail(connection);
		oLG.OpenUpAndInLedgerGeneral(connection);
		oBB.OpenInsertBackBill(connection);

		HashMap<String , AttributeField> hmData = new HashMap<String , AttributeField>();
		double dbPayFeeInte = 0;	//利息布控费 (应收)
		double dbPayFeeCorp = 0;	//本金布控费	（应收）
		double dbPayAmount1	= 0;	//手续费 
		double dbPoundage = 0;		//手续费(不存)*****
		
		// Outstanding fee interest and fee principal for the loan, rounded to two places; both
		// stay 0 when business_putout has no row for sPutOutNo.
		PreparedStatement pstmtFee = connection.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		pstmtFee.setString(1,sPutOutNo);
		ResultSet rsFee = pstmtFee.executeQuery();
		if(rsFee.next()){
			dbPayFeeInte = NumberTools.round(rsFee.getDouble("payfeeinte"),2);	//未收的利息布控费（应收）
			dbPayFeeCorp = NumberTools.round(rsFee.getDouble("payfeecorp"),2);	//未收的本金布控费（应收）
		}
		rsFee.close();
		pstmtFee.close();
		String sBillType = "";	//还款类型
		// Fresh Back_Bill number. The map stores it under BillNo and stores the transaction code
		// plus it under SerialNo.
		String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
		String sBillNo = sTransNo + sSerialNo;
		
		// Identifiers and loan attributes go in first; the allocated amounts are added after the
		// waterfall.
		hmData = SetInputPara(hmData,"TransNo",sTransNo);//交易编号
		hmData = SetInputPara(hmData,"BillNo",sSerialNo);//还款批次号
		hmData = SetInputPara(hmData,"SerialNo",sBillNo);//账务交易信息表SerialNo
		hmData = SetInputPara(hmData,"AccDate",sAccDate);//会计日期
		hmData = SetInputPara(hmData,"DeductType","S");//扣款方式
		hmData = SetInputPara(hmData,"PutOutNo",sPutOutNo);//借据号
		hmData = SetInputPara(hmData,"STerm",oLB.getSTerm());//分期还款次数
		// Fixed AheadNum "0" and bill type 07 for this posting.
		hmData = SetInputPara(hmData,"AheadNum","0");//提前代扣次数
		hmData = SetInputPara(hmData,"BillType","07");//付款类型(按期付款正常还款)
		hmData = SetInputPara(hmData,"PayDate",sAccDate );	//还款日期
		hmData = SetInputPara(hmData,"SendDate", sAccDate + " " + StringFunction.getTodayNow().substring(11, 19)  );	//工作日期-时间:SendDate
		hmData = SetInputPara(hmData,"Currency",oLB.getCurrency());//币种
		hmData = SetInputPara(hmData,"OrgID",oLB.getOrgID());//机构编号
		hmData = SetInputPara(hmData,"LoanTerm",oLB.getLoanTerm());//贷款期限
		hmData = SetInputPara(hmData,"BusinessType",oLB.getBusinessType());//业务品种
		hmData = SetInputPara(hmData,"GracePeriod",oLB.getGracePeriod());//宽限罚息天数
		hmData = SetInputPara(hmData,"CustomerType",oLB.getCustomerType());//客户类型
		hmData = SetInputPara(hmData,"BankCodeNo",oLB.getBankCodeNo());//银行代码编号
		hmData = SetInputPara(hmData,"TopBusinessType",oLB.getTopBusinessType());//最顶层的业务品种
		// The payment is applied in a fixed order: fee interest, fee principal, outer-interest
		// fine, inner-interest fine, then principal. Each step either covers its component and
		// carries the rest forward, or caps the component at what is left and drops the remainder
		// to 0. An exact match takes the else branch and gives the same result.
		if(dbPayForSum>dbPayFeeInte){
			dbPayForSum = dbPayForSum - dbPayFeeInte;
			dbPayFeeInte = dbPayFeeInte;
		}else{
			dbPayFeeInte = dbPayForSum;
			dbPayForSum = 0;
		}
		// Example: 1200 paid against fee interest 200, fee principal 300, fines 50 and 30 and
		// principal 500 leaves 1000, 700, 650, 620, then 120 after principal, which becomes
		// PayDaiAmt.
		if(dbPayForSum>dbPayFeeCorp){
			dbPayForSum = dbPayForSum - dbPayFeeCorp;
			dbPayFeeCorp = dbPayFeeCorp;
		}else{
			dbPayFeeCorp = dbPayForSum;
			dbPayForSum = 0;
		}
		// 罚息按剩余的代偿款项扣减
		if(dbPayForSum> dbActualOurIntFinePayForSum){
			dbPayForSum = dbPayForSum - dbActualOurIntFinePayForSum;
			dbActualOurIntFinePayForSum = dbActualOurIntFinePayForSum ;
		}else{
			dbActualOurIntFinePayForSum = dbPayForSum;
			dbPayForSum = 0;
		}
		
		if(dbPayForSum> dbActualInnerIntFinePayForSum){
			dbPayForSum = dbPayForSum - dbActualInnerIntFinePayForSum;
			dbActualInnerIntFinePayForSum = dbActualInnerIntFinePayForSum ;
		}else{
			dbActualInnerIntFinePayForSum = dbPayForSum;
			dbPayForSum = 0;
		}
		
		if(dbPayForSum> dbPayCorp){
			dbPayForSum = dbPayForSum - dbPayCorp;
			dbPayCorp = dbPayCorp;
		}else{
			dbPayCorp = dbPayForSum;
			dbPayForSum = 0;
		}
		// Only a positive remainder becomes the other-deduction amount; otherwise it stays 0.
		if(dbPayForSum >0){
			dbDaiFeeAmt = dbPayForSum;
		}
		
		hmData = SetInputPara(hmData,"PayFeeCorp",NumberTools.round(dbPayFeeCorp,2));////本金布控费
		hmData = SetInputPara(hmData,"PayFeeInte",NumberTools.round(dbPayFeeInte,2) );////利息布控费
		hmData = SetInputPara(hmData,"PayDaiAmt",NumberTools.round(dbDaiFeeAmt,2) );////其它的代扣
		// PayForSum carries the principal actually covered, rounded, while the two fine amounts
		// are passed unrounded.
		hmData = SetInputPara(hmData,"PayForSum",NumberTools.round(dbPayCorp,2) );////代偿本金
		hmData = SetInputPara(hmData,"ActualOutinteFine",dbActualOurIntFinePayForSum );	//欠款利息罚息
		hmData = SetInputPara(hmData,"ActuaLinnerInteFine",dbActualInnerIntFinePayForSum );	//欠息罚息
		
		//代扣手续费
		PreparedStatement pfFee = connection.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		pfFee.setDouble(1, dbPayFeeInte);
		pfFee.setDouble(2, dbPayFeeCorp);
		pfFee.setString(3, sPutOutNo);
		pfFee.executeUpdate();
		pfFee.close();
		//代扣手续费结束
		new CalcAheadPay().CalcBackBill(hmData, oBB);
		oBB.InsertBackBill();	//插入BackBill表
		LedgerDeal(oLD,oLG,hmData,register("LoanBalance",oLB).register("BackBill", oBB));
		oLD.executeBatch();
		oLG.executeBatch();
		oBB.executeBatch();
		
		oLB.close();
		oLD.close();
		oLG.close();
		oBB.close();
	}
	
	/**
	 * 自动代扣下列出款业务
	 * 生成代扣表数据
	 */
	public void AutoIrrPutOut(String sTransNo,String sPutOutNo,String sDate,Connection connection )throws Exception{
		// Any failure rolls the whole connection back and rethrows, so all uncommitted work on it
		// is lost, not only this posting.
		try{
			String sAccDate = DateTools.getStringDate(sDate);	//会计日期
			// The fresh sequence value is the bill number, and the serial prefixes it with the
			// transaction code.
			String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			String sBillNo = sTransNo + sSerialNo;
			LedgerDetail oLD = new LedgerDetail();
			LedgerGeneral oLG = new LedgerGeneral();
			BackBill oBB = new BackBill();
			LoanBalance oLB = new LoanBalance();
			
			oBB.OpenInsertBackBill(connection);
			oLB.OpenUpdateLoanBalance(connection);
			oLD.OpenInsertLedgerDetail(connection);
			oLG.OpenUpAndInLedgerGeneral(connection);
			
			oLB.SetLoanBalance(sPutOutNo,connection);
			// The loan's total fee value is posted as PayFeeAmt and AccountFee, and later stored
			// as the bill's AccountFee.
			double accountOpenFee = oLB.getFeeTolValue();
			
			AcctFeeInfo oAFI = new AcctFeeInfo();
			// The fee list is attached before the getFeeAmtBy… helpers read it. PayAmount1 is then
			// set from fee code 002 and the management fee from fee type 01.
			oLB.setFeeList(oAFI.createAcctFeeInfoList(oLB.getPutOutNo(), "Loan", connection));
			oLB.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(oLB, "002"));
			double useSum = 0;
			double accountFee = AcctFeeInfo.getFeeAmtByType(oLB, "01");	
			HashMap<String,AttributeField> hmData = new HashMap<String,AttributeField>();
			hmData = SetInputPara(hmData,"PayFeeAmt",NumberTools.round(accountOpenFee, 2)); //开户费+管理费代扣金额***
			hmData = SetInputPara(hmData,"FeeAmt",accountFee);	//管理费***
			hmData = SetInputPara(hmData,"LoanTerm",oLB.getLoanTerm());	//贷款期限
			hmData = SetInputPara(hmData,"BusinessType",oLB.getBusinessType());	//业务品种
			hmData = SetInputPara(hmData,"OrgID",oLB.getOrgID());	//机构编号
			hmData = SetInputPara(hmData,"TransNo",sTransNo);		//交易编号
			// Bill type 01, with the raw sDate used for both AccDate and PayDate.
			hmData = SetInputPara(hmData,"BillType","01");	//开户费账户
			hmData = SetInputPara(hmData,"AccDate",sDate);	//账务日期
			hmData = SetInputPara(hmData,"PayDate",sDate);	//还款日期
			hmData = SetInputPara(hmData,"PutOutNo",sPutOutNo);
			hmData = SetInputPara(hmData,"Currency",oLB.getCurrency());
			hmData = SetInputPara(hmData,"BillNo",sSerialNo);
			hmData = SetInputPara(hmData,"SerialNo",sBillNo);
			hmData = SetInputPara(hmData,"BankCodeNo",oLB.getBankCodeNo());
			hmData = SetInputPara(hmData,"AccountFee",accountOpenFee);
			hmData = SetInputPara(hmData,"FeeAmt",accountFee);
			hmData = SetInputPara(hmData,"SendDate",StringFunction.getTodayNow());
			hmData = SetInputPara(hmData,"TopBusinessType",oLB.getTopBusinessType());
			
			// LedgerDeal runs before the bill row exists. insertBackBillDC inserts it afterwards,
			// and also executes and closes oBB.
			this.LedgerDeal(oLD,oLG,hmData,register("LoanBalance",oLB).register("BackBill", oBB));
			oLD.executeBatch();
			oLG.executeBatch();
			this.insertBackBillDC(oLB, oBB, sDate, sSerialNo,hmData);
			oLB.close();
			oLD.close();
			oLG.close();
			oAFI.close();
		}catch(Exception e){
			connection.rollback();
			throw e;
		}
	}
	
	
	/**
	 * Fills oBackBill with the loan's identifiers, zero amounts and status "1", then queues and
	 * executes the insert and closes oBackBill, so the caller cannot batch more on it. AccountFee
	 * takes the map's PayFeeAmt and AccountOpenFee takes FeeAmt.
	 */
	public void insertBackBillDC(LoanBalance oLoanBalance, BackBill oBackBill,String sAccDate,String sBillNo,HashMap<String,AttributeField> hmData)throws Exception{
		oBackBill.setPutOutNo(oLoanBalance.getPutOutNo());
		oBackBill.setBillNo(sBillNo);
		oBackBill.setCurrency(oLoanBalance.getCurrency());
		oBackBill.setBillType("01");
		oBackBill.setSTerm(0);
		oBackBill.setAheadNum(0);
		oBackBill.setTerm(0);
		oBackBill.setPayDate(sAccDate);
		oBackBill.setAccDate(sAccDate);
		oBackBill.setPayInte(0);
		oBackBill.setActualInte(0);
		oBackBill.setPayInnerInte(0);
		oBackBill.setActualInnerInte(0);
		oBackBill.setPayOutInte(0);
		oBackBill.setActualOverdueCorp(0);
		oBackBill.setActualOutInte(0);
		oBackBill.setPayInnerInteFine(0);
		oBackBill.setPayOutInteFine(0);
		oBackBill.setActualInnerInteFine(0);
		oBackBill.setActualOutInteFine(0);
		// Status "1" keeps this bill out of the routines here that select BillStatus '0', while
		// IRRHandPrePayConFee selects status '1' bills.
		oBackBill.setBillStatus("1");
		oBackBill.setAccountFee(getDoubleInputPara(hmData, "PayFeeAmt"));
		oBackBill.setAccountOpenFee(getDoubleInputPara(hmData,"FeeAmt"));
		oBackBill.setSendDate(StringFunction.getTodayNow());
		oBackBill.InsertBackBill();
		oBackBill.executeBatch();
		oBackBill.close();
	}
	
	/**
	 * Description: 通过billno的方式，处理IRR业务的提起消费后的处理
	 * @param sTransNo
	 * @param sBillNo
	 * @param sDate
	 * @param connection
	 * @throws Exception
	 */
	public void HandIRRAheadPayAcc(String sTransNo,String sBillNo,String sDate,Connection connection)throws Exception{
		String sPutOutNo = "";
		
		String sPayDate = "";	//就是 payDate
		String sAccDate = "";
		String sTranSchannel = "";
		double sActualOverdueCorp = 0; //本金手续费
		double feeDeferredValue = 0; //递延账户每日递延的费用总金额
		double feeInte = 0; //利息账户每日暂挂的费用总金额
		double accountCanDeduct = 0;// 可代扣金额
		LedgerDetail oLD = new LedgerDetail();
		LedgerGeneral oLG = new LedgerGeneral();
		LoanBalance oLB = new LoanBalance();
		BackBill oBB = new BackBill();
		LoanBackStatus oLBS = new LoanBackStatus();
		oBB.OpenUpdateBackBill(connection);
		oLB.OpenUpdateLoanBalance(connection);
		oLBS.OpenInsertLoanBackStatus(connection);
		oLBS.OpenDeleteLoanBackStatus(connection);
		oLD.OpenInsertLedgerDetail(connection);
		oLG.OpenUpAndInLedgerGeneral(connection);
		oBB.OpenInsertBackBill(connection);
		//首先得到sPutOutNo，sAccDate，sTranSchannel
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel  " +
					  " from back_bill bb where bb.billtype='21' and bb.billno=? ";
		
		// Reads the type-21 bill for its loan, paid principal, accounting date and channel; with
		// no row the loan number stays empty.
		PreparedStatement stmt = connection.prepareStatement(sSql);
		stmt.setString(1, sBillNo);
		ResultSet rs = stmt.executeQuery();
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			sActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			sAccDate = rs.getString("AccDate"); //借据代扣日期
			sTranSchannel = rs.getString("TranSchannel");
		}
		
		rs.close();
		stmt.close();
		
		oLB.SetLoanBalance(sPutOutNo,connection);
		
		// Reads the term following the last one due before the bill's accounting date, and nvl
		// makes that term 1 when nothing is due yet. Its deferred value, fee interest and
		// payamount1 drive the pro-rated amounts below.
		PreparedStatement pstm1 = connection.prepareStatement("select paydate, putoutday," +
				"feedeferredvalue,feeinte,payamount1" +
				" from loanback_status where putoutno=?" +
				" and sterm=(select (nvl(max(sterm),0)+1) from loanback_status " +
				" where putoutno=? and paydate<?)");
		pstm1.setString(1, sPutOutNo);
		pstm1.setString(2, sPutOutNo);
		pstm1.setString(3, sAccDate); //使用代扣日期作为本次的起时点
		ResultSet rs1 = pstm1.executeQuery();
		if(rs1.next()){
			rs1.getInt("putoutday");  //已出款天数
			feeDeferredValue = rs1.getDouble("feedeferredvalue");// 递延账户 每日递延的费用总金额 
			feeInte = rs1.getDouble("feeinte"); // 利息账户 每日暂挂的费用 
			accountCanDeduct = rs1.getDouble("payamount1"); // 可代扣金额
		}
		rs1.close();
		pstm1.close();
		
		double dbConFeeInte = 0;
		String dbStartADate = "";
		
		// On term 1 the management fee and fee principal come from the fee list and the loan's
		// total fee value, and the day count starts at the put-out date. Later terms take the
		// remaining consulting fee, remaining fee principal and due date of the last term due
		// before the accounting date.
		if(oLB.getSTerm() == 1){ //第一期的时候
			// 管理费 
			AcctFeeInfo oAFI = new AcctFeeInfo();
			oLB.setFeeList(oAFI.createAcctFeeInfoList(oLB.getPutOutNo(), "Loan", connection));
			dbConFeeInte = AcctFeeInfo.getFeeAmtByType(oLB, "01");
			// 本金手续费
			sActualOverdueCorp = oLB.getFeeTolValue();//取值TOL
			// 起始日期 
			dbStartADate = oLB.getPutOutDate(); //起始日期
		}else{ //非首期的时候
			//通过loanbackstatus
			PreparedStatement pstm2 = connection.prepareStatement("select paydate, confeeremain,feeremaincorp" +
					" from loanback_status where putoutno=?" +
					" and sterm=(select max(sterm) from loanback_status " +
					" where putoutno=? and paydate<?)");
			pstm2.setString(1, sPutOutNo);
			pstm2.setString(2, sPutOutNo);
			pstm2.setString(3, sAccDate);//使用代扣日期作为本次的起时点
			ResultSet rs2 = pstm2.executeQuery();
			if(rs2.next()){
				// 管理费
				dbConFeeInte = rs2.getDouble("confeeremain");
				// 本金手续费
				sActualOverdueCorp = rs2.getDouble("feeremaincorp");//取值TOL
				// 起始日期
				dbStartADate = rs2.getString("paydate");
			}else{ //没有上一期的记录时按首期处理
				// With no earlier due term, the first-term sources are used instead.
				AcctFeeInfo oAFI = new AcctFeeInfo();
				oLB.setFeeList(oAFI.createAcctFeeInfoList(oLB.getPutOutNo(), "Loan", connection));
				// 管理费
				dbConFeeInte = AcctFeeInfo.getFeeAmtByType(oLB, "01");
				// 本金手续费
				sActualOverdueCorp = oLB.getFeeTolValue();//取值TOL
				// 起始日期 
				dbStartADate = oLB.getPutOutDate(); //起始日期
			}
			rs2.close();
			pstm2.close();
		}

		//生成本次的财务交易数据
		PreparedStatement pstmBillM = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp," +
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno" +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");	
		// The bill is read again, now also requiring status '0'. If it is in another status,
		// nothing below runs and only the statements are closed.
		pstmBillM.setString(1, sBillNo);
		ResultSet rsBillM = pstmBillM.executeQuery();
		
		if(rsBillM.next()){
			//取出 BackBill的数据
			String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			// The new bill's BillNo is a fresh sequence number, while its serial is the
			// transaction code plus the source bill number.
			String sBillNo2 = sTransNo + sBillNo;
			HashMap<String,AttributeField> hmData2 = new HashMap<String,AttributeField>();
			hmData2 = SetInputPara(hmData2,"TransNo",sTransNo);//交易批次号
			hmData2 = SetInputPara(hmData2,"BillNo",sSerialNo);//还款批次号
			hmData2 = SetInputPara(hmData2,"SerialNo",sBillNo2);//还款批次号
			hmData2 = SetInputPara(hmData2,"AccDate",rsBillM.getString("AccDate"));//会计日期回退
			hmData2 = SetInputPara(hmData2,"DeductType","S");//扣款方式：自动扣款或者手动
			hmData2 = SetInputPara(hmData2,"PutOutNo",rsBillM.getString("PutOutNo"));//借据号
			hmData2 = SetInputPara(hmData2,"STerm",rsBillM.getInt("STerm"));//分期还款账务期数:STerm
			hmData2 = SetInputPara(hmData2,"Term",rsBillM.getInt("STerm"));//分期还款账务期数:Term
			// The posting is recorded as bill type 06.
			hmData2 = SetInputPara(hmData2,"BillType","06");//还款类型（简化）
			hmData2 = SetInputPara(hmData2,"PayDate",rsBillM.getString("PayDate"));//还款日期回退
			hmData2 = SetInputPara(hmData2,"SendDate",rsBillM.getString("SendDate"));//时间戳回退
	
			// The loan's AheadNum is raised by one, and the new value is passed to the bill.
			oLB.setAheadNum(oLB.getAheadNum() + 1);//提前代扣次数
			
			
			//生成本次财务交易数据
			HashMap<String,AttributeField> hmData3 = new HashMap<String,AttributeField>();
			// hmData3 continues from the map returned for hmData2, replacing the empty map just
			// created; hmData4 likewise continues from hmData3.
			hmData3 = SetInputPara(hmData2,"AheadNum",oLB.getAheadNum());//提前代扣次数+1
			hmData3 = SetInputPara(hmData3,"Currency",oLB.getCurrency());
			hmData3 = SetInputPara(hmData3,"OrgID",oLB.getOrgID());
			hmData3 = SetInputPara(hmData3,"LoanTerm",oLB.getLoanTerm());
			hmData3 = SetInputPara(hmData3,"BusinessType",oLB.getBusinessType());
			hmData3 = SetInputPara(hmData3,"GracePeriod",oLB.getGracePeriod());
			hmData3 = SetInputPara(hmData3,"TopBusinessType",oLB.getTopBusinessType());
			hmData3 = SetInputPara(hmData3,"PayInte",rsBillM.getDouble("PayInte"));//应收利息
			hmData3 = SetInputPara(hmData3,"ActualInte",rsBillM.getDouble("ActualInte"));//已收利息
			hmData3 = SetInputPara(hmData3,"PayOverdueCorp",rsBillM.getDouble("PayOverdueCorp"));//应收逾期本金
			hmData3 = SetInputPara(hmData3,"ActualOverdueCorp",rsBillM.getDouble("ActualOverdueCorp"));//已收逾期本金
			hmData3 = SetInputPara(hmData3,"PayAmount1",rsBillM.getDouble("PayAmount1"));// 应收手续费
			hmData3 = SetInputPara(hmData3,"ActualPayAmount1",rsBillM.getDouble("ActualPayAmount1"));// 已收手续费，不准
			hmData3 = SetInputPara(hmData3,"BankCodeNo",oLB.getBankCodeNo());	// 银行编号
			
			// Poundage is passed both as Poundage and, below, as LateFeeAmt.
			hmData3 = SetInputPara(hmData3,"Poundage",rsBillM.getDouble("Poundage"));//手续控费
			
			hmData3 = SetInputPara(hmData3,"batchserialno",rsBillM.getString("batchserialno"));//批次号
			
			hmData3 = SetInputPara(hmData3,"TranSchannel",sTranSchannel);//业务来源
			// PeriodAmount1 repeats the bill's collected fee amount.
			hmData3 = SetInputPara(hmData3,"PeriodAmount1",rsBillM.getDouble("ActualPayAmount1"));// 上笔的已收手续费
			//计算应收利息
			int putOutDay = DateTools.getDays(dbStartADate, rsBillM.getString("AccDate"));  //当前的出款天数-上一期的出款天数 => 当前和上一期相隔的出款天数
			// Pro-rates the monthly deferred value over the days between the start date and the
			// bill's accounting date. Example: feeDeferredValue 90 over 20 days gives 60.00 after
			// rounding. Fee interest and payamount1 are pro-rated the same way.
			double dbMonyInte = feeDeferredValue/30*  //递延账户
								putOutDay; //本次提前代扣间隔的出款天数
			HashMap<String,AttributeField> hmData4 = new HashMap<String,AttributeField>();
			hmData4 = SetInputPara(hmData3,"MonyInte",NumberTools.round(dbMonyInte, 2));//递延账户
			hmData4 = SetInputPara(hmData4,"PayMonyInte", NumberTools.round(feeInte/30*putOutDay, 2));//利息账户
			hmData4 = SetInputPara(hmData4,"ConFeeInte", NumberTools.round(dbConFeeInte, 2));//管理控费 已收
			double dbTempAmtFeeInte = 0;
			// When the loan has ledger balances, the deferred fee balance comes from one subject
			// for top product 020 with the listed bank code and from another subject otherwise.
			// With no balances it stays 0.
			HashMap hmBal = LedgerGeneral.getBalance(oLB.getPutOutNo(),connection);
			if(hmBal.size()>0){
				if("020".equals(oLB.getTopBusinessType())&&"RL20151210000001".equals(oLB.getBankCodeNo())){
					//小微赔偿金
					dbTempAmtFeeInte = (Double) hmBal.get("240103002");
				}else{
					dbTempAmtFeeInte = (Double) hmBal.get("240101002");
				}
			}	
			// PayDeferFee is the deferred balance left after the pro-rated amount. Example:
			// balance 500 and MonyInte 60 give 440.
			hmData4 = SetInputPara(hmData4,"PayDeferFee", NumberTools.round(dbTempAmtFeeInte - dbMonyInte, 2));//递延账户差额
			// PayFeeInte repeats the pro-rated fee interest.
			hmData4 = SetInputPara(hmData4, "PayFeeInte", NumberTools.round(feeInte/30*putOutDay, 2));//利息账户差额
			hmData4 = SetInputPara(hmData4, "PayFeeCorp", NumberTools.round(sActualOverdueCorp, 2));//本金账户
			hmData4 = SetInputPara(hmData4, "LateFeeAmt", rsBillM.getDouble("Poundage"));//滞纳金账户
			// Poundage plus the bill's collected fee amount.
			hmData4 = SetInputPara(hmData4, "PayFeeCorpInte", rsBillM.getDouble("Poundage")+rsBillM.getDouble("ActualPayAmount1"));
			// Example: payamount1 30 over 20 days gives 20.00.
			hmData4 = SetInputPara(hmData4, "PayPauntFeeAmt", NumberTools.round(accountCanDeduct/30*putOutDay, 2));//应收手续费
			
			// CalcAheadPay receives the map and the bill, and the bill then takes the source
			// bill's batch serial number.
			new CalcAheadPay().CalcBackBill(hmData4, oBB);
			oBB.setBatchSerialNo(getStringInputPara(hmData4, "batchserialno"));
			oBB.InsertBackBill();	//插入BackBill表
			LedgerDeal(oLD,oLG,hmData4,register("LoanBalance",oLB).register("BackBill", oBB));
			oBB.executeBatch();
			oLBS.executeBatch();
			oLB.executeBatch();
			oLD.executeBatch();
			oLG.executeBatch();
			//再进行一次LedgerGeneral的合并操作
			String sPutOutNo2 = getStringInputPara(hmData4,"PutOutNo");
			// The ledger summary is recalculated after all batches have run.
			new UpdateLedgerGeneral().HandLedgerGeneral(sPutOutNo2, connection);
			
		}
		oBB.close();
		oLBS.close();
		oLB.close();
		oLD.close();
		oLG.close();
		
		if(rsBillM != null){
			rsBillM.close();
		}
		if(pstmBillM != null){
			pstmBillM.close();
		}
		
	}



	/**
	 * 手工提前还款
	 * @param TransNo
	 * @param BillNo
	 * @param DeductType
	 * @param conn
	 * @throws Exception
	 */
	public void HandAheadPayAcc(String TransNo, String BillNo, String DeductType, Connection conn) throws Exception{
		String sPutOutNo ="", sAccDate = "", sTranSchannel = "";
		double dActualOverdueCorp = 0.0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// 打开相关表
		backBill.OpenUpdateBackBill(conn);		
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// The temp-table statements for status rows are opened before the plan rewrite below uses
		// them.
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		
		String sSql = "";
		PreparedStatement getst = null;
		ResultSet getrs = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		//获得借据号、实际还款金额
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel"+
				  " from back_bill bb"+
				  " where bb.billtype='21'"+
				  " and bb.billno=? ";
		// Loan number, paid principal and channel come from the type-21 bill, whatever its status.
		getst = conn.prepareStatement(sSql);
		getst.setString(1, BillNo);
		getrs = getst.executeQuery();
		if(getrs.next())
		{
			sPutOutNo = getrs.getString("PutOutNo");
			dActualOverdueCorp = getrs.getDouble("ActualOverdueCorp");
			sTranSchannel = getrs.getString("TranSchannel");
		}
		getrs.close();
		getst.close();
		
		loanBalance.SetLoanBalance(sPutOutNo, conn);		
		
		// Except for the one listed line ID, the bill's paid principal may not exceed normal plus
		// overdue balance once both are rounded to two places. Example: 10000.004 against 10000.00
		// rounds equal and passes.
		if(!"RL20150629000003".equals(loanBalance.getLineID())){
			if (NumberTools.round(dActualOverdueCorp, 2) > NumberTools.round(loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(), 2))
			{
				throw new Exception("借据号"+ sPutOutNo +"提前还款本金大于正常余额，请检查！");
			}			
		}
		
		//更新还款公式
		loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, conn);
		// The plan is rewritten in this order: clear the loan's temp status rows, insert temp
		// rows, then delete the loan's status rows for DeductType. These calls run before the
		// bill's status '0' is checked, and the new rows come from CalcLoanBackStatus below.
		loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo, conn);
		loanBackStatus.DeleteLoanBackStatus(sPutOutNo,DeductType, conn);
		
		// Only a type-21 bill in status '0' continues to the calculation.
		pstmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
			+ "PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		pstmt.setString(1, BillNo);
		rs = pstmt.executeQuery();
		if(rs.next())
		{
			// The serial is the transaction code plus the source bill number, while BillNo stays
			// the source number because that bill is updated in place.
			String sBillNo = TransNo + BillNo;
			HashMap<String, AttributeField> resultPara1 = new HashMap<String, AttributeField>();
			resultPara1 = SetInputPara(resultPara1, "TransNo", TransNo);
			resultPara1 = SetInputPara(resultPara1, "BillNo", BillNo);
			resultPara1 = SetInputPara(resultPara1, "SerialNo", sBillNo);
			resultPara1 = SetInputPara(resultPara1, "AccDate", rs.getString("AccDate"));
			resultPara1 = SetInputPara(resultPara1, "DeductType", "S");
			resultPara1 = SetInputPara(resultPara1, "PutOutNo", rs.getString("PutOutNo"));
			resultPara1 = SetInputPara(resultPara1, "STerm", rs.getInt("STerm"));
			resultPara1 = SetInputPara(resultPara1, "Term", rs.getInt("STerm"));
			resultPara1 = SetInputPara(resultPara1, "BillType", rs.getString("BillType"));
			resultPara1=SetInputPara(resultPara1, "PayDate", rs.getString("PayDate"));//款项到账日
			resultPara1=SetInputPara(resultPara1, "SendDate", rs.getString("SendDate"));
			// 设置提前期供位数
			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
			resultPara1 = SetInputPara(resultPara1, "AheadNum", loanBalance.getAheadNum());
			
			resultPara1 = SetInputPara(resultPara1, "Currency", loanBalance.getCurrency());
			resultPara1 = SetInputPara(resultPara1, "OrgID", loanBalance.getOrgID());
			resultPara1 = SetInputPara(resultPara1, "LoanTerm", loanBalance.getLoanTerm());			
			resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
			resultPara1 = SetInputPara(resultPara1, "GracePeriod", loanBalance.getGracePeriod());			
			resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
			
			resultPara1 = SetInputPara(resultPara1, "PayInte", rs.getDouble("PayInte"));
			resultPara1 = SetInputPara(resultPara1, "ActualInte", rs.getDouble("ActualInte"));
			resultPara1 = SetInputPara(resultPara1, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			resultPara1 = SetInputPara(resultPara1, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			resultPara1 = SetInputPara(resultPara1, "PayAmount1", rs.getDouble("PayAmount1"));
			resultPara1 = SetInputPara(resultPara1, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			//上送银行
			resultPara1 = SetInputPara(resultPara1, "BankCodeNo", loanBalance.getBankCodeNo());
			resultPara1 = SetInputPara(resultPara1, "Poundage", rs.getDouble("Poundage"));
			// PeriodAmount1 repeats the collected fee amount.
			resultPara1 = SetInputPara(resultPara1, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
			resultPara1=SetInputPara(resultPara1, "TranSchannel", sTranSchannel);			
			double ldFinePrePayAmt = 0.0;
			// Balances read through the LAS variant of getBalance, using one subject for top
			// product 020 with the listed bank code and another otherwise. FeeInte is the
			// collected fee amount minus that balance. Example: 150 - 100 = 50.
			HashMap GetLedger = LedgerGeneral.getBalance(sPutOutNo, "LAS", conn);
			if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
				ldFinePrePayAmt = NumberTools.toDouble((Double)GetLedger.get("112205004"));
			else ldFinePrePayAmt = NumberTools.toDouble((Double)GetLedger.get("112201001"));
			//提前还款违约金重分类
			resultPara1 = SetInputPara(resultPara1, "FeeInte", rs.getDouble("ActualPayAmount1") - ldFinePrePayAmt);
			double dAvgFeeAmt = 0.00;
			// AvgFeeAmt is the whole balance of subject 240101001 only for the listed bank code
			// with business type 1010160; otherwise it is 0.
			if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
				double dblinteFinBal = 0;
				HashMap linteFinBal = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
				dblinteFinBal = NumberTools.toDouble(((Double)linteFinBal.get("240101001")).doubleValue());
				dAvgFeeAmt = dblinteFinBal ;
			}
			resultPara1 = SetInputPara(resultPara1, "AvgFeeAmt", dAvgFeeAmt);
			resultPara1 = SetInputPara(resultPara1, "AvgInte", 0.00);
			// 计算			
			CalcAheadPay caph=new CalcAheadPay();	
			// CalcAheadPay receives the map with the bill, a status object and the balance before
			// the insert and update calls queue them.
			caph.CalcBackBill(resultPara1,backBill);
			caph.CalcLoanBackStatus(resultPara1,loanBackStatus);
			caph.CalcPreLoanBalance(resultPara1,loanBalance);
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			//交易处理
			LedgerDeal(ledgerDetail, ledgerGeneral, resultPara1, register("LoanBalance",loanBalance).register("BackBill", backBill));
			// Batches run after LedgerDeal, followed by the ledger summary recalculation.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			// 插入明细账
			ledgerDetail.executeBatch();
			// 更新总账
			ledgerGeneral.executeBatch();
			String sPutOutNo2 = getStringInputPara(resultPara1,"PutOutNo");
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(sPutOutNo2, conn);
		}			
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();		
		if (rs != null) rs.close();
		if (pstmt != null) pstmt.close();
	}

	/**
	 * 手工录入免罚息结息
	 * @throws Exception
	 */
	public void HandFreePayAmount(String TransNo, String BillNo, String DeductType, Connection conn) throws Exception{
		
		String sPutOutNo = "",sAccDate = "",sBillType="";
		String sBankFlag="";
		double dActualInte = 0.0, dActualOverdueCorp = 0.0,   
		dActualInnerInte = 0.0, dActualOutInte = 0.0,
		dActualInnerInteFine = 0.0, dActualOutInteFine = 0.0, dActualPayAmount=0.0,dConsultFee=0.0;
		
		//TQ4字段
		double dActualConsultFee =0.0,dFreeBankPayCorp=0.0,dFreeBankPayInte=0.0,dFreePayAmount=0.0,dFreePayCorp=0.0,dFreePayInte=0.0;
		int iSTerm = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();	
		// A second LoanBackStatus holds only the pay-off flag updates, kept apart from the main
		// status statements.
		LoanBackStatus loanBackStatusSave = new LoanBackStatus();
		// A fresh Back_Bill number is drawn before the source bill is read, even when no bill
		// turns up.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		//打开相关表
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);	
		// The bill is read without a status filter, whatever its BillStatus, and its type decides
		// the path.
		String sSql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"
				+"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"
				+ "dcActualOutFine,dcPayDate,dcStatus,"
				+ "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,"
				+ "Transchannel,bankflag,actualconsultfee "
				+ " FROM Back_Bill WHERE  BillNo=?  " ;
		PreparedStatement pstmt = conn.prepareStatement(sSql);
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next())
		{
			// The serial is the transaction code plus the fresh bill number.
			String sSerialNo = TransNo + sBillNo;
			//TQ4新增字段取值
			dConsultFee = rs.getDouble("FreeConsultAmount");
			sPutOutNo = rs.getString("PutOutNo");
			sBillType = rs.getString("BillType");
			dActualPayAmount = rs.getDouble("ActualpayAmount1");
			dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			dActualInte = rs.getDouble("ActualInte");
			dActualInnerInte = rs.getDouble("ActualInnerInte");
			dActualOutInte = rs.getDouble("ActualOutInte");
			dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			dActualOutInteFine = rs.getDouble("ActualOutInteFine");
			dFreeBankPayCorp = rs.getDouble("FreeBankPayCorp");
			dFreeBankPayInte = rs.getDouble("FreeBankPayInte");
			dFreePayAmount = rs.getDouble("FreePayAmount");
			dFreePayCorp = rs.getDouble("FreePayCorp");
			dFreePayInte = rs.getDouble("FreePayInte");
			sBankFlag = rs.getString("bankflag");
			iSTerm = rs.getInt("STerm");
			dActualConsultFee = rs.getDouble("actualconsultfee"); 
			
			HashMap<String, AttributeField> resultPara1 = new HashMap<String, AttributeField>();
			resultPara1 = SetInputPara(resultPara1, "TransNo", TransNo);
			resultPara1 = SetInputPara(resultPara1, "BillNo", sBillNo);
			resultPara1 = SetInputPara(resultPara1, "SerialNo", sSerialNo);
			resultPara1 = SetInputPara(resultPara1, "AccDate", rs.getString("AccDate"));
			resultPara1 = SetInputPara(resultPara1, "DeductType", "S");
			resultPara1 = SetInputPara(resultPara1, "PutOutNo", rs.getString("PutOutNo"));
			resultPara1 = SetInputPara(resultPara1, "STerm", rs.getInt("STerm"));
			resultPara1 = SetInputPara(resultPara1, "AheadNum", rs.getInt("AheadNum"));
			// A type-21 bill is re-posted as a new type-15 bill that carries the bill's FreePay
			// amounts.
			if(sBillType.equals("21")){//提前还款转换为结息
				// TQ4新增
					resultPara1 = SetInputPara(resultPara1, "BillType", "15");
					resultPara1 = SetInputPara(resultPara1, "FreePayAmount", rs.getDouble("FreePayAmount"));
					resultPara1 = SetInputPara(resultPara1, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
					resultPara1 = SetInputPara(resultPara1, "ConsultFee", dConsultFee);
					resultPara1 = SetInputPara(resultPara1, "FreePayCorp", rs.getDouble("FreePayCorp"));
					resultPara1 = SetInputPara(resultPara1, "FreePayInte", rs.getDouble("FreePayInte"));
					resultPara1 = SetInputPara(resultPara1, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
					resultPara1 = SetInputPara(resultPara1, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			
			}else if(sBillType.equals("15")){
				
				// A type-15 bill is posted against itself. BillNo reverts to the source number,
				// the deduction type becomes B and all FreePay keys are zeroed. The paid amounts
				// are then chosen by bankflag, using this term's schedule from
				// getStemLoanBackList.
				LoanBackStatus loanBack = new LoanBackStatus();
				GetLedgerDetailList ledgerValue = new GetLedgerDetailList();	
				loanBack = ledgerValue.getStemLoanBackList(sPutOutNo, iSTerm, conn);
				resultPara1 = SetInputPara(resultPara1, "DeductType", "B");
				resultPara1 = SetInputPara(resultPara1, "BillNo", BillNo);	
				resultPara1 = SetInputPara(resultPara1, "FreePayAmount", 0);
				resultPara1 = SetInputPara(resultPara1, "FreeConsultAmount", 0);			
				resultPara1 = SetInputPara(resultPara1, "FreePayCorp", 0);
				resultPara1 = SetInputPara(resultPara1, "FreePayInte", 0);
				resultPara1 = SetInputPara(resultPara1, "FreeBankPayCorp", 0);
				resultPara1 = SetInputPara(resultPara1, "FreeBankPayInte", 0);
				resultPara1 = SetInputPara(resultPara1, "ConsultFee", dConsultFee);
				// For CL, the collected fee amount goes to both ActualpayAmount1 and
				// ActualOrgPayAmount when the term has both orgpayamount and payamount1 above
				// zero. It goes to ActualOrgPayAmount only when payamount1 is 0, and to
				// ActualpayAmount1 otherwise. The other paid amounts are the bill's own.
				if("CL".equals(sBankFlag)){
					//判断还款方式本金、利息总额及部分比例
					if(loanBack.getOrgPayAmount()>0.00 && loanBack.getPayAmount1() >0.00){
						resultPara1 = SetInputPara(resultPara1, "ActualpayAmount1", dActualPayAmount);
						resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount", dActualPayAmount);
					}else if(loanBack.getPayAmount1() == 0.00){
						resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount", dActualPayAmount);
					}else{
						resultPara1 = SetInputPara(resultPara1, "ActualpayAmount1", dActualPayAmount);
					}
					resultPara1 = SetInputPara(resultPara1, "ActualOverdueCorp", dActualOverdueCorp);
					resultPara1 = SetInputPara(resultPara1, "ActualInte", dActualInte);
					resultPara1 = SetInputPara(resultPara1, "ActualInnerInte", dActualInnerInte);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInte", dActualOutInte);

					resultPara1 = SetInputPara(resultPara1, "ActualInnerInteFine", dActualInnerInteFine);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInteFine", dActualOutInteFine);
				}else if("TQ".equals(sBankFlag)){
					// For TQ, the FreePayAmount takes the fee slot, principal is bank plus own
					// free principal, and interest is own plus bank free interest. Example: free
					// principal 300 and bank free principal 200 post 500. Any other bankflag sets
					// no paid amounts here.
					if(loanBack.getPayAmount1()==0.00){
						resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount",dFreePayAmount);
					}else{
						resultPara1 = SetInputPara(resultPara1, "ActualpayAmount1", dFreePayAmount);
					}
					resultPara1 = SetInputPara(resultPara1, "ActualOverdueCorp", dFreeBankPayCorp+dFreePayCorp);
					resultPara1 = SetInputPara(resultPara1, "ActualInte", dFreePayInte+dFreeBankPayInte);
					resultPara1 = SetInputPara(resultPara1, "ActualInnerInte", dActualInnerInte);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInte", dActualOutInte);
	
					resultPara1 = SetInputPara(resultPara1, "ActualInnerInteFine", dActualInnerInteFine);
					resultPara1 = SetInputPara(resultPara1, "ActualOutInteFine", dActualOutInteFine);
				}
			}
			//不管是冲正的结息还是TQ4的提前还款，都需要计算咨询费
			if(dActualConsultFee>0.00){
				// A positive consult fee overrides whatever ActualOrgPayAmount was set above, for
				// any bill type.
				resultPara1 = SetInputPara(resultPara1, "ActualOrgPayAmount",dActualConsultFee);
			}
			// Channel, dates and loan attributes are common to every bill type and are added after
			// the type-specific keys.
			resultPara1=SetInputPara(resultPara1, "TranSchannel", rs.getString("Transchannel"));
			resultPara1=SetInputPara(resultPara1, "PayDate", rs.getString("PayDate"));
			resultPara1=SetInputPara(resultPara1, "SendDate", rs.getString("SendDate"));
			// The loan is loaded here, after the bill fields, from the map's PutOutNo.
			loanBalance.SetLoanBalance(getStringInputPara(resultPara1,"PutOutNo"), conn);		
			
			resultPara1 = SetInputPara(resultPara1, "Currency", loanBalance.getCurrency());
			resultPara1 = SetInputPara(resultPara1, "OrgID", loanBalance.getOrgID());
			resultPara1 = SetInputPara(resultPara1, "LoanTerm", loanBalance.getLoanTerm());			
			resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
			resultPara1 = SetInputPara(resultPara1, "GracePeriod", loanBalance.getGracePeriod());			
			resultPara1 = SetInputPara(resultPara1, "BankCodeNo", loanBalance.getBankCodeNo());						
			resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
			// 计算			
			CalcAheadPay caph=new CalcAheadPay();			
			// Type 21 only inserts the new bill. Every other type, not just 15, goes through
			// CalcLoanPay and updates the bill, schedule, balance and pay-off flags in place.
			if("21".equals(sBillType)){
				caph.CalcBackBill(resultPara1,backBill);		
				backBill.InsertBackBill();
			}
			else{
				// The status and balance statements are opened only on this branch.
				backBill.OpenUpdateBackBill(conn);	
				loanBackStatus.OpenUpdateSql(conn);
				loanBackStatus.OpenInsertLoanBackStatus(conn);
				loanBalance.OpenUpdateLoanBalance(conn);	
				CalcLoanPay calclp=new CalcLoanPay();
				calclp.CalcBackBill(resultPara1,backBill);
				
				calclp.CalcLoanBackStatus(resultPara1,loanBackStatus);
				
				loanBackStatus.UpdateSql();	
				// The status batch executes before CalcLoanBalanceLoanStatus runs.
				loanBackStatus.executeBatch();
				// The loan status is captured before CalcLoanBalanceLoanStatus, and a loan in
				// status 20 has that status set back on the object before UpdateLoanBalance queues
				// it.
				String sLoanStatus = loanBalance.getLoanStatus();
				calclp.CalcLoanBalanceLoanStatus(resultPara1,loanBalance,conn);
				if("20".equals(sLoanStatus)){//20产生的免罚息结息
					loanBalance.setLoanStatus(sLoanStatus);
				}
				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();
				//逾期状态更新
				loanBackStatusSave.OpenUpdateLoanBackStatusPayOffFlag(conn);
				// Pay-off flags are recalculated against the balance object just updated, then
				// queued and executed at once.
				calclp.CalcUpdateLoanBackStatus(resultPara1,loanBackStatusSave,loanBalance,conn);
				loanBackStatusSave.UpdateLoanBackStatusPayOffFlag();
				loanBackStatusSave.executeBatch();
			}
			//交易控制
			LedgerDeal(ledgerDetail, ledgerGeneral, resultPara1, register("BackBill", backBill).register("LoanBalance", loanBalance));
			// Bill and ledger batches follow LedgerDeal, then the balance and status batches, then
			// the ledger summary.
			backBill.executeBatch();
			// 插入明细账
			ledgerDetail.executeBatch();
			// 更新总账
			ledgerGeneral.executeBatch();
			loanBalance.executeBatch();
			loanBackStatus.executeBatch();
			
			String sPutOutNo2 = getStringInputPara(resultPara1,"PutOutNo");
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(sPutOutNo2, conn);
		}			
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		loanBackStatusSave.close();
		loanBackStatus.close();
		if (rs != null) rs.close();
		if (pstmt != null) pstmt.close();
	}
	/**
	 * 手工录入合二为1交易
	 * @throws Exception
	 */
	public void IRRHandPayConFee(String TransNo, String BillNo, String DeductType, Connection conn) throws Exception{
		
		String sPutOutNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		//打开相关表
		backBill.OpenInsertBackBill(conn);		
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//不需要维护状态表
		String sSql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,"
				+"transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		// Only a status-'0' bill is posted, as a new bill under a fresh number; no schedule table
		// is touched.
		PreparedStatement pstmt = conn.prepareStatement(sSql);
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next())
		{
			// The fresh number is BillNo, and the transaction code plus it is the serial.
			String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sBillNo1 = TransNo + sBillNo;


				HashMap<String, AttributeField> resultPara1 = new HashMap<String, AttributeField>();
				resultPara1 = SetInputPara(resultPara1, "TransNo", TransNo);
				resultPara1 = SetInputPara(resultPara1, "BillNo", sBillNo);
				resultPara1 = SetInputPara(resultPara1, "SerialNo", sBillNo1);
				resultPara1 = SetInputPara(resultPara1, "AccDate", rs.getString("AccDate"));
				// Deduction type B here, where the routines that update the source bill in place
				// use S.
				resultPara1 = SetInputPara(resultPara1, "DeductType", "B");
				resultPara1 = SetInputPara(resultPara1, "PutOutNo", rs.getString("PutOutNo"));
				resultPara1 = SetInputPara(resultPara1, "BillType", rs.getString("BillType"));	
				resultPara1 = SetInputPara(resultPara1, "PayDate", rs.getString("PayDate"));
				resultPara1 = SetInputPara(resultPara1, "SendDate", rs.getString("SendDate"));
				loanBalance.SetLoanBalance(getStringInputPara(resultPara1,"PutOutNo"), conn);
				resultPara1 = SetInputPara(resultPara1, "Currency", loanBalance.getCurrency());
				resultPara1 = SetInputPara(resultPara1, "OrgID", loanBalance.getOrgID());
				resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
				// DisDate from the loan is passed along with the consulting fee amounts.
				resultPara1 = SetInputPara(resultPara1, "DisDate", loanBalance.getDisDate());
				resultPara1 = SetInputPara(resultPara1, "GracePeriod", loanBalance.getGracePeriod());	
				resultPara1 = SetInputPara(resultPara1, "BankCodeNo", loanBalance.getBankCodeNo());	
				resultPara1 = SetInputPara(resultPara1, "CustomerType", loanBalance.getCustomerType());
				resultPara1 = SetInputPara(resultPara1, "BusinessType", loanBalance.getBusinessType());
				resultPara1 = SetInputPara(resultPara1, "ConsultFee", rs.getDouble("ConsultFee"));
				resultPara1 = SetInputPara(resultPara1, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
				resultPara1 = SetInputPara(resultPara1, "TopBusinessType", loanBalance.getTopBusinessType());
				resultPara1=SetInputPara(resultPara1, "TranSchannel", rs.getString("transchannel"));
			
				// 计算			
				CalcLoanPay clp=new CalcLoanPay();		
				// CalcLoanPay receives the consulting-fee inputs and the bill before the bill is
				// queued for insert.
				clp.CalcBackBill(resultPara1,backBill);
				backBill.InsertBackBill();
				loanBalance.UpdateLoanBalance();
				//交易控制
				LedgerDeal(ledgerDetail, ledgerGeneral, resultPara1, register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.executeBatch();
				loanBalance.executeBatch();
				// 插入明细账
				ledgerDetail.executeBatch();
				// 更新总账
				ledgerGeneral.executeBatch();
				String sPutOutNo2 = getStringInputPara(resultPara1,"PutOutNo");
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(sPutOutNo2, conn);
			}
			
	
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if (rs != null) rs.close();
		if (pstmt != null) pstmt.close();
	}


	/**
	 * 手工还款账务处理
	 * 
	 */
	public void HandPayConFee(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		LedgerDetail refundLedgerDetail = new LedgerDetail();// 台账明细历史表
		LedgerGeneral ledgerGeneral = new LedgerGeneral();// 台账总表
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		refundLedgerDetail.OpenInsertLedgerDetail(conn);// 注册表达打开SQL
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);// 注册表达打开SQL
		PreparedStatement pstmt = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			// Rejects the bill when the interest subject named on it holds less than the
			// consulting fee being collected. Example: a subject balance of 80 against
			// ActualConsultFee 100 throws.
			if (checkBalance(rs.getString("PutOutNo"),
					rs.getString("InteSubjectNo"),
					rs.getDouble("ActualConsultFee"), conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

			// The serial is the transaction code plus the bill number, and the bill is then
			// updated in place.
			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			// SetInputPara's return value is not kept here; later reads go through inputPara
			// itself.
			SetInputPara(inputPara, "TransNo", TransNo);
			SetInputPara(inputPara, "BillNo", BillNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			SetInputPara(inputPara, "GracePeriod",
					loanBalance.getGracePeriod());
			SetInputPara(inputPara, "BankCodeNo",
					loanBalance.getBankCodeNo());
			SetInputPara(inputPara, "CustomerType",
					loanBalance.getCustomerType());
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "ConsultFee",
					rs.getDouble("ConsultFee"));
			SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());
			SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));
			// CalcLoanPay receives the consulting-fee inputs, after which the source bill is
			// updated rather than a new one inserted.
			CalcLoanPay ca = new CalcLoanPay();
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			backBill.UpdateBackBill();// 更新OPENsql提交到临时表
			loanBalance.UpdateLoanBalance();
			LedgerDeal(refundLedgerDetail, ledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill",
							backBill));

			// All four batches run after LedgerDeal, then the ledger summary is recalculated.
			backBill.executeBatch();// 执行SQL提交到数据库
			refundLedgerDetail.executeBatch();// 执行SQL提交到数据库
			ledgerGeneral.executeBatch();// 执行SQL提交到数据库
			loanBalance.executeBatch();// 执行SQL提交到数据库
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}
		backBill.close();// 关闭SQL
		loanBalance.close();// 关闭SQL
		refundLedgerDetail.close();// 关闭SQL
		ledgerGeneral.close();// 关闭SQL

		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	/**
	 * 	IRR手工还款账务处理
	 * 
	 */
	public void IRRHandPrePayConFee(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		LedgerDetail refundLedgerDetail = new LedgerDetail();// 台账明细历史表

		LedgerGeneral ledgerGeneral = new LedgerGeneral();// 台账总表
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		refundLedgerDetail.OpenInsertLedgerDetail(conn);// 注册表达打开SQL
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);// 注册表达打开SQL
		backBill.OpenInsertBackBill(conn);
		// This routine reads a bill in status '1' and posts it again as a new type-00 bill, with
		// BillNo and SerialNo both set to the transaction code plus the source bill number. No
		// balance check is made.
		PreparedStatement pstmt = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {

			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			SetInputPara(inputPara, "TransNo", TransNo);
			SetInputPara(inputPara, "BillNo", SerialNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			// The re-posted bill is type 00, whatever type the source bill had.
			SetInputPara(inputPara, "BillType", "00");
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			SetInputPara(inputPara, "GracePeriod",
					loanBalance.getGracePeriod());
			SetInputPara(inputPara, "BankCodeNo",
					loanBalance.getBankCodeNo());

			SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			SetInputPara(inputPara, "CustomerType",
					loanBalance.getCustomerType());
			SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());	
			SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));
			CalcLoanPay ca = new CalcLoanPay();
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			// Queued as an insert, not as an update of the source bill.
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(refundLedgerDetail, ledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill",
							backBill));
			backBill.executeBatch();// 执行SQL提交到数据库
			refundLedgerDetail.executeBatch();// 执行SQL提交到数据库
			ledgerGeneral.executeBatch();// 执行SQL提交到数据库
			loanBalance.executeBatch();// 执行SQL提交到数据库
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}
		backBill.close();// 关闭SQL
		loanBalance.close();// 关闭SQL
		refundLedgerDetail.close();// 关闭SQL
		ledgerGeneral.close();// 关闭SQL

		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	
	
	
	/**
	 * 	手工还款账务处理
	 * 
	 */
	public void HandPrePayConFee(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		LedgerDetail refundLedgerDetail = new LedgerDetail();// 台账明细历史表

		LedgerGeneral ledgerGeneral = new LedgerGeneral();// 台账总表
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		refundLedgerDetail.OpenInsertLedgerDetail(conn);// 注册表达打开SQL
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);// 注册表达打开SQL
		PreparedStatement pstmt = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			
			
			// The loan is loaded first to pick the subject pair for the checks, then loaded again
			// below from the map.
			loanBalance.SetLoanBalance(
					rs.getString("PutOutNo"), conn);
			// Top product 020 with the listed bank code checks one pair of subjects and other
			// loans check another pair. The consulting fee and the fee amount must each fit within
			// their subject's balance, or the bill is rejected.
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				if (checkBalance(rs.getString("PutOutNo"),
						"112205006",
						rs.getDouble("ActualConsultFee"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if (checkBalance(rs.getString("PutOutNo"), "112205005",
						rs.getDouble("ActualPayAmount1"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				if (checkBalance(rs.getString("PutOutNo"),
						"112201006",
						rs.getDouble("ActualConsultFee"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if (checkBalance(rs.getString("PutOutNo"), "112201005",
						rs.getDouble("ActualPayAmount1"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			

			// The serial is the transaction code plus the bill number, and the bill is updated in
			// place.
			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			SetInputPara(inputPara, "TransNo", TransNo);
			SetInputPara(inputPara, "BillNo", BillNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));

			loanBalance.SetLoanBalance(
					getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "BusinessType",
					loanBalance.getBusinessType());
			SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
			SetInputPara(inputPara, "GracePeriod",
					loanBalance.getGracePeriod());
			SetInputPara(inputPara, "BankCodeNo",
					loanBalance.getBankCodeNo());
			
			SetInputPara(inputPara, "ConsultFee", rs.getDouble("ConsultFee"));
			SetInputPara(inputPara, "ActualConsultFee",
					rs.getDouble("ActualConsultFee"));
			SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			SetInputPara(inputPara, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			SetInputPara(inputPara, "CustomerType",
					loanBalance.getCustomerType());
			SetInputPara(inputPara, "TopBusinessType",
					loanBalance.getTopBusinessType());	
			SetInputPara(inputPara, "TranSchannel",
					rs.getString("transchannel"));
			CalcLoanPay ca = new CalcLoanPay();
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(refundLedgerDetail, ledgerGeneral, inputPara,
					register("LoanBalance", loanBalance).register("BackBill",
							backBill));
			// Only the bill and ledger batches are executed here before the summary recalculation.
			backBill.executeBatch();// 执行SQL提交到数据库
			refundLedgerDetail.executeBatch();// 执行SQL提交到数据库
			ledgerGeneral.executeBatch();// 执行SQL提交到数据库
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(
					getStringInputPara(inputPara, "PutOutNo"), conn);

		}
		backBill.close();// 关闭SQL
		refundLedgerDetail.close();// 关闭SQL
		ledgerGeneral.close();// 关闭SQL

		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/**
	 * Posts a status-'0' bill to the bill, schedule and balance rows only, writing no ledger
	 * detail, though the ledger summary is still recalculated at the end.
	 */
	public void HandPayAccDC(String TransNo, String BillNo, String BatchType,
			Connection conn) throws Exception {
		String ErrorMsg = "";
		
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();// 切记打开SQL
		LoanBackStatus loanStatus = new LoanBackStatus();// 切记打开SQL
		backBill.OpenUpdateBackBill(conn);// 注册表达打开SQL
		loanStatus.OpenUpdateSql(conn);
		loanStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);// 注册表达打开SQL
		PreparedStatement pstmt = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,"
				+ "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		pstmt.setString(1, BillNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
				// Same check as HandPayAcc and BatchPayAcc2: a bill no open term can absorb is
				// refused.
				if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), 
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
			rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				
			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>(); // 置入输入变量
			SetInputPara(inputPara, "TransNo", TransNo);
			SetInputPara(inputPara, "BillNo", BillNo);
			SetInputPara(inputPara, "SerialNo", SerialNo);
			SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			SetInputPara(inputPara, "DeductType", "S");
			SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
			SetInputPara(inputPara, "Currency", loanBalance.getCurrency());// 币种
			SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());// 机构号
			SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			SetInputPara(inputPara, "PayInnerInte",rs.getDouble("PayInnerInte"));
			SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			SetInputPara(inputPara, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			SetInputPara(inputPara, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());//备付金银行
			SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney"));//还款金额
			SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));//实际还款金额
			SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
			
			CalcLoanPay ca = new CalcLoanPay();
			ca.CalcBackBill(inputPara, backBill);// 标准化变量存入表达置入变量
			ca.CalcLoanBackStatus(inputPara, loanStatus);// 标准化变量存入表达置入变量
			ca.CalcLoanBalance(inputPara, loanBalance);				
			loanStatus.UpdateSql();// 更新OPENsql提交到临时表
			backBill.UpdateBackBill();// 更新OPENsql提交到临时表
			loanBalance.UpdateLoanBalance();// 更新OPENsql提交到临时表
		

			backBill.executeBatch();// 执行SQL提交到数据库
			loanStatus.executeBatch();// 执行SQL提交到数据库
			loanBalance.executeBatch();// 执行SQL提交到数据库
			UpdateLedgerGeneral updledge = new UpdateLedgerGeneral();
			updledge.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		backBill.close();// 关闭SQL
		loanStatus.close();// 关闭SQL
		loanBalance.close();// 关闭SQL
		
		if (rs != null)
			rs.close();
		if (pstmt != null)
			pstmt.close();
	}
	
	/**
	 * 批量还款处理，批次类型取"10"
	 * 
	 */
	public void BatchPayAcc(String TransNo, String BillNo, Connection conn) throws Exception {
		// Delegates with ReturnChannel "10", and the second argument becomes the accounting date
		// of the four-argument overload.
		BatchPayAcc(TransNo, BillNo, "10", conn);
	}



    /**
     * 还款记账流程
     */
    public void BatchPayAcc(String TransNo, //交易号
                            String AccDate, 
                            String ReturnChannel,
                            Connection connection) throws Exception{

        // Bill numbers are the date from DateTools.getStringDate followed by a counter padded to 8
        // digits by NumberTools.lPad. The counter starts after the value getMaxNo returns for that
        // date, so 41 there gives 42 for the first bill.
        String nowDate = DateTools.getStringDate(AccDate);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", nowDate, 8, connection);
        String PutOutNo = "";
        String lastPutOutNo = "";

        double PayOverdueCorp = 0d,ActualOverdueCorp = 0d;
        double PayInte = 0d,ActualInte = 0d;
        double PayInnerInte = 0d,ActualInnerInte = 0d;
        double PayOutInte = 0d,ActualOutInte = 0d;
        double PayInnerInteFine = 0d,ActualInnerInteFine = 0d;
        double PayOutInteFine = 0d,ActualOutInteFine = 0d;
        double PayAmount1 = 0d,ActualPayAmount1 = 0d,ActualAmount1 = 0d;
        String DeductAccNo = "",DeductAccNo1 = "",DeductAccNo2="";
        // Bill numbers posted since the last commit, handed to batchUpdateInteFine before each
        // commit.
        ArrayList<String> Bills = new ArrayList<String>();
        // Counts bills posted since the last commit, not rows read.
        int i = 0;

        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        
        BackBill iInsertBackBill = new BackBill();
        BackBill iBackBillUpdate = new BackBill();
        LoanBackStatus iBackStatusUpdate = new LoanBackStatus();
        LoanBalance iBalanceUpdate = new LoanBalance();
        DeductData iDeductDataUpdate = new DeductData();
        
        iInsertBackBill.OpenInsertBackBill(connection);
        iBackBillUpdate.OpenUpdateBackBill(connection);
        iBackStatusUpdate.OpenUpdateSql(connection);
        iBalanceUpdate.OpenUpdateLoanBalance(connection);
        iDeductDataUpdate.OpenDeleteDeductData(connection);
        
        ledgerDetail.OpenInsertLedgerDetail(connection);
        ledgerGeneral.OpenUpAndInLedgerGeneral(connection);

        // Loan rows are fetched by number and reused while consecutive deduction rows share a
        // loan.
        PreparedStatement psPutOUtBalance = connection.prepareStatement(
                                                                "Select *  From Loan_Balance Where PutOutNo = ? ");

        // Deduction rows with any positive collected amount for loans in status 0 or 1 without a
        // transfer contract, ordered by loan and term so each loan's rows arrive together.
        PreparedStatement psDeductData = connection.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
                                                             +" where dd.putoutno=lb.putoutno "
                                                             +" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
                                                             +" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0"
                                                             +" and lb.loanstatus in ('0','1') "+
                                                             " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"+
                                                             " order by dd.PutOutNo,dd.Sterm");
        
        ResultSet deductSet = psDeductData.executeQuery();
        try{
	        while (deductSet.next()) {
	            PutOutNo = deductSet.getString("PutOutNo");
	
	            // LoanBalance is reloaded only when the loan number changes, and updates already
	            // queued for the previous loan stay in the batch.
	            if (lastPutOutNo.equals("") || !lastPutOutNo.equals(PutOutNo)) {
	                psPutOUtBalance.setString(1, PutOutNo);
	                ResultSet putOutSet = psPutOUtBalance.executeQuery();
	                if (putOutSet.next()) {
	                    iBalanceUpdate.SetLoanBalance(putOutSet);
	                }
	                putOutSet.close();
	
	                lastPutOutNo = PutOutNo;
	            }
	            
	            // A fresh map per row, so no key carries over from the previous row.
	            HashMap data = new HashMap();
	
	            //本、息、罚息等本次应扣金额
	            PayOverdueCorp = deductSet.getDouble("PayOverdueCorp");
	            ActualOverdueCorp = deductSet.getDouble("ActualOverdueCorp");
	            PayInte = deductSet.getDouble("PayInte");
	            ActualInte = deductSet.getDouble("ActualInte");
	            PayInnerInte = deductSet.getDouble("PayInnerInte");
	            ActualInnerInte = deductSet.getDouble("ActualInnerInte");
	            PayOutInte = deductSet.getDouble("PayOutInte");
	            ActualOutInte = deductSet.getDouble("ActualOutInte");
	            PayInnerInteFine = deductSet.getDouble("PayInnerInteFine");
	            ActualInnerInteFine = deductSet.getDouble("ActualInnerInteFine");
	            PayOutInteFine = deductSet.getDouble("PayOutInteFine");
	            ActualOutInteFine = deductSet.getDouble("ActualOutInteFine");
	
	            //代扣费用
	            PayAmount1 = deductSet.getDouble("PayAmount1");
	            ActualPayAmount1 = deductSet.getDouble("ActualPayAmount1");
	            // ActualAmount1 is the total the waterfall below spreads, and ActualPayAmount1
	            // caps the fee slot.
	            ActualAmount1 = deductSet.getDouble("ActualAmount1");
	            deductSet.getDouble("ActualAmount2");
	            deductSet.getDouble("ActualAmount3");
	
	            // DeductAccNo goes to the bill, while DeductAccNo1 and DeductAccNo2 are passed as
	            // empty strings.
	            DeductAccNo = deductSet.getString("DeductAccNo");
	            DeductAccNo1 = deductSet.getString("DeductAccNo1");
                DeductAccNo2 = deductSet.getString("DeductAccNo2");
	
	            //剩余金额 需要逐级抵扣
	            double LeaveOutInteFine = ActualOutInteFine;
	            double LeaveInnerInteFine = ActualInnerInteFine;
	            
	            double LeaveOutInte = ActualOutInte;
	            double LeaveInnerInte = ActualInnerInte;
	            double LeaveInte = ActualInte;
	            double LeaveOverDueCorp = ActualOverdueCorp;
	
	            data = SetInputPara(data, "LoanTerm", iBalanceUpdate.getLoanTerm());
	            data = SetInputPara(data, "BusinessType", iBalanceUpdate.getBusinessType());
	            data = SetInputPara(data, "PayCurrentCorp", deductSet.getDouble("PayCurrentCorp"), false);
	            data = SetInputPara(data, "PayInte", PayInte);
	            data = SetInputPara(data, "ActualCurrentCorp", deductSet.getDouble("ActualCurrentCorp"), false);
	            data = SetInputPara(data, "PayDefaultCorp", deductSet.getDouble("PayDefaultCorp"), false);
	            data = SetInputPara(data, "PayInnerInte", PayInnerInte, false);
	            data = SetInputPara(data, "ActualDefaultCorp", deductSet.getDouble("ActualDefaultCorp"), false);
	            data = SetInputPara(data, "PayOverdueCorp", PayOverdueCorp, false);
	            data = SetInputPara(data, "PayOutInte", PayOutInte, false);
	            data = SetInputPara(data, "PayInnerInteFine", PayInnerInteFine, false);
	            data = SetInputPara(data, "PayOutInteFine", PayOutInteFine, false);
	
	            data = SetInputPara(data, "OrgID", iBalanceUpdate.getOrgID(), false);
	            data = SetInputPara(data, "GracePeriod", iBalanceUpdate.getGracePeriod(), false);
	            data = SetInputPara(data, "TransNo", TransNo, false);
	            data = SetInputPara(data, "BillType", "22", false);
	            data = SetInputPara(data, "AccountFlag", deductSet.getString("AccountFlag"), false);
	            data = SetInputPara(data, "AccDate", AccDate, false);
	            data = SetInputPara(data, "DeductType", "B", false);
	            data = SetInputPara(data, "ReturnChannel", ReturnChannel, false);
	            data = SetInputPara(data, "PutOutNo", PutOutNo, false);
	            data = SetInputPara(data, "STerm", deductSet.getInt("STerm"), false);
	            data = SetInputPara(data, "AheadNum", deductSet.getInt("AheadNum"), false);
	            data = SetInputPara(data, "PayDate", deductSet.getString("PayDate"), false);
	            data = SetInputPara(data, "Currency", iBalanceUpdate.getCurrency(), false);
                data = SetInputPara(data, "DeductAccNo1","", false);
                data = SetInputPara(data, "DeductAccNo2","", false);
                data = SetInputPara(data, "PayAmount1", PayAmount1, false);
	
	            // Rows with nothing in ActualAmount1 post no bill, but their deduction row is
	            // still queued for deletion below.
	            if (ActualAmount1 > 0) {
	                
	                // The counter advances only when a bill is actually posted.
	                maxNo++;
	                String BillNo = nowDate + NumberTools.lPad(maxNo, 8, '0');
	                String SerialNo = TransNo + BillNo;
	                //代扣费用抵扣			  
	                if (ActualAmount1 > ActualPayAmount1) {
	                    // PayAmount1 is reused as the running remainder. The fee slot takes at
	                    // most ActualPayAmount1, and the rest flows through outer fine, inner
	                    // fine, outer interest, inner interest, interest and overdue principal,
	                    // each capped by the row's paid value.
	                    data = SetInputPara(data, "ActualPayAmount1", ActualPayAmount1);
	                    PayAmount1 = ActualAmount1 - ActualPayAmount1;
	                    ActualPayAmount1 = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualPayAmount1", ActualAmount1); //ActualAmount1
	                    ActualPayAmount1 = ActualPayAmount1 - ActualAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //逾期罚息
	                if (PayAmount1 > LeaveOutInteFine) {
	                    // Example: 500 collected with caps of 20 fee, 10 outer fine, 0 inner fine,
	                    // 30 outer interest, 40 inner interest, 100 interest and 400 overdue
	                    // principal leaves 480, 470, 470, 440, 400, 300. The last 300 goes to
	                    // principal.
	                    data = SetInputPara(data, "ActualOutInteFine", LeaveOutInteFine);
	                    PayAmount1 = PayAmount1 - LeaveOutInteFine;
	                    LeaveOutInteFine = 0;
	
	                }
	                else {
	                    data = SetInputPara(data, "ActualOutInteFine", PayAmount1);
	                    LeaveOutInteFine = LeaveOutInteFine - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //内部逾期罚息  表内
	                if (PayAmount1 > LeaveInnerInteFine) {
	                    data = SetInputPara(data, "ActualInnerInteFine", LeaveInnerInteFine);
	                    PayAmount1 = PayAmount1 - LeaveInnerInteFine;
	                    LeaveInnerInteFine = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualInnerInteFine", PayAmount1);
	                    LeaveInnerInteFine = LeaveInnerInteFine - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //逾期利息
	                if (PayAmount1 > LeaveOutInte) {
	                    data = SetInputPara(data, "ActualOutInte", LeaveOutInte);
	                    PayAmount1 = PayAmount1 - LeaveOutInte;
	                    LeaveOutInte = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualOutInte", PayAmount1);
	                    LeaveOutInte = LeaveOutInte - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //内部利息  表内
	                if (PayAmount1 > LeaveInnerInte) {
	                    data = SetInputPara(data, "ActualInnerInte", LeaveInnerInte);
	                    PayAmount1 = PayAmount1 - LeaveInnerInte;
	                    LeaveInnerInte = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualInnerInte", PayAmount1);
	                    LeaveInnerInte = LeaveInnerInte - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //利息
	                if (PayAmount1 > LeaveInte) {
	                    data = SetInputPara(data, "ActualInte", LeaveInte);
	                    PayAmount1 = PayAmount1 - LeaveInte;
	                    LeaveInte = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualInte", PayAmount1);
	                    LeaveInte = LeaveInte - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                //逾期本金
	                if (PayAmount1 > LeaveOverDueCorp) {
	                    data = SetInputPara(data, "ActualOverdueCorp", LeaveOverDueCorp);
	                    PayAmount1 = PayAmount1 - LeaveOverDueCorp;
	                    LeaveOverDueCorp = 0;
	                }
	                else {
	                    data = SetInputPara(data, "ActualOverdueCorp", PayAmount1);
	                    LeaveOverDueCorp = LeaveOverDueCorp - PayAmount1;
	                    PayAmount1 = 0;
	                }
	
	                // Any amount left above the overdue principal cap is not assigned to any
	                // component.
	                data=SetInputPara(data,"BillNo", BillNo, false);
	                data=SetInputPara(data,"SerialNo", SerialNo, false);
	                data=SetInputPara(data,"DeductAccNo", DeductAccNo, false);
	                // Normal plus overdue balance of the loan as LoanBalance currently holds it.
	                data=SetInputPara(data, "LoanBalance", iBalanceUpdate.getNormalBalance()+iBalanceUpdate.getOverDueBalance(), false);
	                
	                data=SetInputPara(data, "OverDueInte",deductSet.getDouble("OverDueInte"), false);
	                
	                CalcLoanPay calcLoanPay = new CalcLoanPay();
	                // The calc class receives the map with the bill, status and balance objects.
	                // LedgerDeal runs next, and only then are the three row changes queued.
	                calcLoanPay.CalcBackBill(data,iInsertBackBill);
	                calcLoanPay.CalcLoanBackStatus(data, iBackStatusUpdate);
	                calcLoanPay.CalcLoanBalance(data, iBalanceUpdate);
	                
	                LedgerDeal(ledgerDetail, ledgerGeneral, data,register("LoanBalance",iBalanceUpdate).register("BackBill", iInsertBackBill));
	
                    iInsertBackBill.InsertBackBill();
                    iBackStatusUpdate.UpdateSql();
                    iBalanceUpdate.UpdateLoanBalance();
	                
	
	                Bills.add(BillNo);
	
	                i++;
	            }
	
	            // Deletion is queued for every row read, keyed by loan, term, AheadNum and
	            // AccountFlag.
	            iDeductDataUpdate.DeleteDeductData(PutOutNo, getIntInputPara(data, "STerm"), getIntInputPara(data, "AheadNum"),deductSet.getString("AccountFlag"));
	            
	            //触发批量提交
	            if (i >= 500) {
	                // After 500 bills all batches run, batchUpdateInteFine handles the bills
	                // posted so far, and the work is committed, so a later failure rolls back only
	                // bills after this point.
	                i = 0;
	                iInsertBackBill.executeBatch();
	                iBackStatusUpdate.executeBatch();
	                iBalanceUpdate.executeBatch();
	                iDeductDataUpdate.executeBatch();
	                
	                ledgerDetail.executeBatch();
		            ledgerGeneral.executeBatch();
	                
	                iBackBillUpdate.batchUpdateInteFine(Bills,connection);
	                connection.commit();
	                Bills.clear();
	            }
	        }
	        
	        // Final flush and commit for the last partial chunk.
	        iInsertBackBill.executeBatch();
            iBackStatusUpdate.executeBatch();
            iBalanceUpdate.executeBatch();
            iDeductDataUpdate.executeBatch();
            
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            
            iBackBillUpdate.batchUpdateInteFine(Bills,connection);
            Bills.clear();
	        connection.commit();
	        
	        iInsertBackBill.close();
	        iBackBillUpdate.close();
	        iBackStatusUpdate.close();
	        iBalanceUpdate.close();
	        iDeductDataUpdate.close();
	        ledgerDetail.close();
	        ledgerGeneral.close();
	
	        deductSet.close();
	        psPutOUtBalance.close();
	        psDeductData.close();
        }
        catch(Exception e)
        {
        	// Rollback reaches only work since the last commit, and earlier 500-bill chunks
        	// remain.
        	connection.rollback();
        	throw e;
        }
    }
    
    /** 按还款日对Transmodle为2的借据做还款记账 */
    public void BatchPayAccLF(String TransNo, //交易号
            String AccDate, 
            Connection connection) throws Exception{
    	// Same bill numbering as BatchPayAcc: the formatted date plus an 8-digit counter after the
    	// value getMaxNo returns.
    	String nowDate = DateTools.getStringDate(AccDate);
    	int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", nowDate, 8, connection);
    	String PutOutNo = "";
    	String lastPutOutNo = "";
    	
    	double PayOverdueCorp = 0d,ActualOverdueCorp = 0d;
    	double PayInte = 0d,ActualInte = 0d;
    	double PayInnerInte = 0d,ActualInnerInte = 0d;
    	double PayOutInte = 0d,ActualOutInte = 0d;
    	double PayInnerInteFine = 0d,ActualInnerInteFine = 0d;
    	double PayOutInteFine = 0d,ActualOutInteFine = 0d;
    	double PayAmount1 = 0d,ActualPayAmount1 = 0d;
    	ArrayList<String> Bills = new ArrayList<String>();
    	int i = 0;
    	
    	LedgerDetail ledgerDetail = new LedgerDetail();
    	LedgerGeneral ledgerGeneral = new LedgerGeneral();
    	
    	BackBill iInsertBackBill = new BackBill();
    	BackBill iBackBillUpdate = new BackBill();
    	LoanBackStatus iBackStatusUpdate = new LoanBackStatus();
    	LoanBalance iBalanceUpdate = new LoanBalance();
    	
    	iInsertBackBill.OpenInsertBackBill(connection);
    	iBackBillUpdate.OpenUpdateBackBill(connection);
    	iBackStatusUpdate.OpenUpdateSql(connection);
    	iBalanceUpdate.OpenUpdateLoanBalance(connection);
    	
    	ledgerDetail.OpenInsertLedgerDetail(connection);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
    	
    	// The loan lookup is restricted to transaction model 2, matching the schedule query.
    	PreparedStatement psPutOUtBalance = connection.prepareStatement("Select * From Loan_Balance Where Transmodle='2' "
    			+ " and PutOutNo = ? ");
    	
    	// The ORDER BY keeps all rows of one loan adjacent. Loan_Balance is
    	// reloaded whenever PutOutNo differs from the previous row.
    	PreparedStatement psDeductData = connection.prepareStatement("select * from loanback_status ls,loan_balance lb"
				+" where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2'"
				+" and ls.paydate=? order by ls.putoutno,ls.sterm ");  
    	// Picks schedule rows due exactly on AccDate.
    	psDeductData.setString(1, AccDate);
    	
    	ResultSet deductSet = psDeductData.executeQuery();
    	try{
	    	while (deductSet.next()) {
	    		PutOutNo = deductSet.getString("PutOutNo");
	    		
	    		if (lastPutOutNo.equals("") || !lastPutOutNo.equals(PutOutNo)) {
	    			psPutOUtBalance.setString(1, PutOutNo);
	    			ResultSet putOutSet = psPutOUtBalance.executeQuery();
	    			if (putOutSet.next()) {
	    				iBalanceUpdate.SetLoanBalance(putOutSet);
	    			}
	    			putOutSet.close();
	    			
	    			lastPutOutNo = PutOutNo;
	    		}
	    		
	    		// A fresh map per row.
	    		HashMap data = new HashMap();
	    		
	    		//本、息、罚息等本次应扣金额
	    		PayOverdueCorp = deductSet.getDouble("PayOverdueCorp");
	    		ActualOverdueCorp = deductSet.getDouble("ActualOverdueCorp");
	    		PayInte = deductSet.getDouble("PayInte");
	    		ActualInte = deductSet.getDouble("ActualInte");
	    		PayInnerInte = deductSet.getDouble("PayInnerInte");
	    		ActualInnerInte = deductSet.getDouble("ActualInnerInte");
	    		PayOutInte = deductSet.getDouble("PayOutInte");
	    		ActualOutInte = deductSet.getDouble("ActualOutInte");
	    		PayInnerInteFine = deductSet.getDouble("PayInnerInteFine");
	    		ActualInnerInteFine = deductSet.getDouble("ActualInnerInteFine");
	    		PayOutInteFine = deductSet.getDouble("PayOutInteFine");
	    		ActualOutInteFine = deductSet.getDouble("ActualOutInteFine");
	    		
	    		//代扣费用
	    		PayAmount1 = deductSet.getDouble("PayAmount1");
	    		ActualPayAmount1 = deductSet.getDouble("ActualPayAmount1");
	    		
	    		//剩余金额 需要逐级抵扣
	    		double LeaveOutInteFine = ActualOutInteFine;
	    		double LeaveInnerInteFine = ActualInnerInteFine;
	    		
	    		double LeaveOutInte = ActualOutInte;
	    		double LeaveInnerInte = ActualInnerInte;
	    		double LeaveInte = ActualInte;
	    		double LeaveOverDueCorp = ActualOverdueCorp;
	    		
	    		data = SetInputPara(data, "LoanTerm", iBalanceUpdate.getLoanTerm());
	    		data = SetInputPara(data, "BusinessType", iBalanceUpdate.getBusinessType());
	    		data = SetInputPara(data, "PayInte", PayInte);
	    		data = SetInputPara(data, "PayInnerInte", PayInnerInte);
	    		data = SetInputPara(data, "PayOverdueCorp", PayOverdueCorp);
	    		data = SetInputPara(data, "PayOutInte", PayOutInte);
	    		data = SetInputPara(data, "PayInnerInteFine", PayInnerInteFine);
	    		data = SetInputPara(data, "PayOutInteFine", PayOutInteFine);
	    		
	    		data = SetInputPara(data, "OrgID", iBalanceUpdate.getOrgID());
	    		data = SetInputPara(data, "GracePeriod", iBalanceUpdate.getGracePeriod());
	    		data = SetInputPara(data, "TransNo", TransNo);
	    		data = SetInputPara(data, "BillType", "11");
	    		data = SetInputPara(data, "AccDate", AccDate);
	    		data = SetInputPara(data, "DeductType", "B");
	    		data = SetInputPara(data, "PutOutNo", PutOutNo);
	    		data = SetInputPara(data, "STerm", deductSet.getInt("STerm"));
	    		data = SetInputPara(data, "AheadNum", deductSet.getInt("AheadNum"));
	    		data = SetInputPara(data, "PayDate", deductSet.getString("PayDate"));
	    		data = SetInputPara(data, "Currency", iBalanceUpdate.getCurrency());
	    		data = SetInputPara(data, "PayAmount1",PayAmount1);
	    		
	    		data = SetInputPara(data, "BankCodeNo", iBalanceUpdate.getBankCodeNo());
				data = SetInputPara(data, "CustomerType", iBalanceUpdate.getCustomerType());
	    		// SendDate is the current timestamp.
	    		data = SetInputPara(data, "SendDate", StringFunction.getTodayNow());
	    		
	    		// 按剩余期数分摊科目240101001的余额
				double AvgFeeAmt = 0.00;
				// For the listed bank code with business type 1010160, the balance of subject
				// 240101001 is spread evenly over the remaining terms, CTerm minus this term. With
				// no terms left AvgFeeAmt stays 0. Example: a balance of 1200 at term 8 of 12
				// gives 300.
				if("RL20150105000002".equals(iBalanceUpdate.getBankCodeNo()) && "1010160".equals(iBalanceUpdate.getBusinessType()))
				{
					double FeeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(iBalanceUpdate.getPutOutNo(), connection).get("240101001")).doubleValue());
					int lastTerm = (iBalanceUpdate.getCTerm()-deductSet.getInt("STerm"));
					if(iBalanceUpdate.getBusinessType().equals("1010160") && lastTerm != 0){
						AvgFeeAmt = FeeBalance/lastTerm;
					}
				}
				data = SetInputPara(data, "AvgFeeAmt", AvgFeeAmt);
	    		
	    		//如果需要还款  则处理流程
	    		if (PayAmount1 > 0) {
	    			
	    			// Only a row with fee owed posts a bill, under the next counter value.
	    			maxNo++;
	    			String BillNo = nowDate + NumberTools.lPad(maxNo, 8, '0');
	    			String SerialNo = TransNo + BillNo;
	    			//代扣费用
	    			//如果应该还款大于实际有的还款余额
	    			if (PayAmount1 > ActualPayAmount1) {
	    				// Here PayAmount1 starts as the fee owed. If the collected fee is smaller,
	    				// it is booked in full and the shortfall remains; otherwise the owed fee
	    				// is booked and the remainder becomes 0. The remainder then runs through
	    				// the same capped sequence as BatchPayAcc.
	    				data = SetInputPara(data, "ActualPayAmount1", ActualPayAmount1);
	    				PayAmount1 = PayAmount1 - ActualPayAmount1;
	    				ActualPayAmount1 = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualPayAmount1", PayAmount1);
	    				ActualPayAmount1 = ActualPayAmount1 - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//逾期罚息
	    			if (PayAmount1 > LeaveOutInteFine) {
	    				// Example: fee owed 50 with 30 collected books 30 and leaves 20, which
	    				// then fills the outer fine and later slots up to their paid values.
	    				data = SetInputPara(data, "ActualOutInteFine", LeaveOutInteFine);
	    				PayAmount1 = PayAmount1 - LeaveOutInteFine;
	    				LeaveOutInteFine = 0;
	    				
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualOutInteFine", PayAmount1);
	    				LeaveOutInteFine = LeaveOutInteFine - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//内部逾期罚息  表内
	    			if (PayAmount1 > LeaveInnerInteFine) {
	    				data = SetInputPara(data, "ActualInnerInteFine", LeaveInnerInteFine);
	    				PayAmount1 = PayAmount1 - LeaveInnerInteFine;
	    				LeaveInnerInteFine = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualInnerInteFine", PayAmount1);
	    				LeaveInnerInteFine = LeaveInnerInteFine - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//逾期利息
	    			if (PayAmount1 > LeaveOutInte) {
	    				data = SetInputPara(data, "ActualOutInte", LeaveOutInte);
	    				PayAmount1 = PayAmount1 - LeaveOutInte;
	    				LeaveOutInte = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualOutInte", PayAmount1);
	    				LeaveOutInte = LeaveOutInte - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//内部利息  表内
	    			if (PayAmount1 > LeaveInnerInte) {
	    				data = SetInputPara(data, "ActualInnerInte", LeaveInnerInte);
	    				PayAmount1 = PayAmount1 - LeaveInnerInte;
	    				LeaveInnerInte = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualInnerInte", PayAmount1);
	    				LeaveInnerInte = LeaveInnerInte - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//利息
	    			if (PayAmount1 > LeaveInte) {
	    				data = SetInputPara(data, "ActualInte", LeaveInte);
	    				PayAmount1 = PayAmount1 - LeaveInte;
	    				LeaveInte = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualInte", PayAmount1);
	    				LeaveInte = LeaveInte - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			//逾期本金
	    			if (PayAmount1 > LeaveOverDueCorp) {
	    				data = SetInputPara(data, "ActualOverdueCorp", LeaveOverDueCorp);
	    				PayAmount1 = PayAmount1 - LeaveOverDueCorp;
	    				LeaveOverDueCorp = 0;
	    			}
	    			else {
	    				data = SetInputPara(data, "ActualOverdueCorp", PayAmount1);
	    				LeaveOverDueCorp = LeaveOverDueCorp - PayAmount1;
	    				PayAmount1 = 0;
	    			}
	    			
	    			data=SetInputPara(data,"BillNo", BillNo);
	    			data=SetInputPara(data,"SerialNo", SerialNo);
	    			
	    			CalcLoanPay calcLoanPay = new CalcLoanPay();
	    			calcLoanPay.CalcBackBill(data,iInsertBackBill);
	    			// Only the bill and balance receive the map on this path; CalcLoanBackStatus
	    			// is not called.
	    			calcLoanPay.CalcLoanBalance(data, iBalanceUpdate);
	    			
	    			LedgerDeal(ledgerDetail, ledgerGeneral, data,register("LoanBalance",iBalanceUpdate).register("BackBill", iInsertBackBill));
	    			
	    			iInsertBackBill.InsertBackBill();
	    			iBackStatusUpdate.UpdateSql();
	    			iBalanceUpdate.UpdateLoanBalance();
	    			
	    			Bills.add(BillNo);
	    			
	    			i++;
	    		}
	    		
	    		//触发批量提交
	    		if (i >= 500) {
	    			// Same 500-bill commit as BatchPayAcc.
	    			i = 0;
	    			iInsertBackBill.executeBatch();
	    			iBackStatusUpdate.executeBatch();
	    			iBalanceUpdate.executeBatch();
	    			
	    			ledgerDetail.executeBatch();
	    			ledgerGeneral.executeBatch();
	    			
	    			iBackBillUpdate.batchUpdateInteFine(Bills,connection);
	    			connection.commit();
	    			Bills.clear();
	    		}
	    	}
	    	
	    	iInsertBackBill.executeBatch();
	    	iBackStatusUpdate.executeBatch();
	    	iBalanceUpdate.executeBatch();
	    	
	    	ledgerDetail.executeBatch();
	    	ledgerGeneral.executeBatch();
	    	
	    	iBackBillUpdate.batchUpdateInteFine(Bills,connection);
	    	Bills.clear();
	    	connection.commit();
	    	
	    	iInsertBackBill.close();
	    	iBackBillUpdate.close();
	    	iBackStatusUpdate.close();
	    	iBalanceUpdate.close();
	    	
	    	ledgerDetail.close();
	    	ledgerGeneral.close();
	    	
	    	deductSet.close();
	    	psPutOUtBalance.close();
	    	psDeductData.close();
    	}
    	catch(Exception e)
    	{
    		// Rollback reaches only work since the last commit.
    		connection.rollback();
    		throw e;
    	}
    }



	/**
	 * Posts one type-11 bill for each matching schedule row of a transaction model 3 or 4 loan in
	 * status 0 or 1, copying the row's dc amounts. Sterm, ACCDATE and TranSchannel are read from
	 * HParaMap.
	 */
	public void BatchPayAccSZ(String TransNo, String TransModle, HashMap<String, String> HParaMap, String BatchRemark, Connection conn) throws Exception {
		String Sterm=DataConvert.toString(HParaMap.get("Sterm"));
		String AccDate=DataConvert.toString(HParaMap.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(HParaMap.get("TranSchannel"));
		// Bill numbers use the formatted accounting date plus an 8-digit counter after the value
		// getMaxNo returns.
		String tmpDate = DateTools.getStringDate(AccDate);
		int SerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", tmpDate, 8, conn);
		String BankCodeNo = "", BusinessType = "";
		int num = 0;

		LedgerDetail exeLedgerDetail = new LedgerDetail();
		LedgerGeneral exeLedgerGeneral = new LedgerGeneral();
		BackBill exeBackBill = new BackBill();
		LoanBackStatus exeLoanBackStatus = new LoanBackStatus();
		LoanBalance exeLoanBalance = new LoanBalance();

		exeBackBill.OpenInsertBackBill(conn);
		exeLoanBackStatus.OpenUpdateSql(conn);
		exeLoanBalance.OpenUpdateLoanBalance(conn);
		exeLedgerDetail.OpenInsertLedgerDetail(conn);
		//全局科目期初余额表调值
		exeLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement stm_LoanBalance=conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");

		// The second placeholder is the loan number, and it is bound from the TransModle argument.
		String otherSql  = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement stm = conn.prepareStatement(otherSql);
		stm.setString(1, Sterm);
		stm.setString(2, TransModle);
		ResultSet rs = stm.executeQuery();
		try {
			while (rs.next()) {
				String PutOutNo = rs.getString("PutOutNo");	
				// LoanBalance is reloaded for every row, without the change check used by
				// BatchPayAcc.
				stm_LoanBalance.setString(1, PutOutNo);
					
				ResultSet rs_LoanBalance = stm_LoanBalance.executeQuery();
				
				if (rs_LoanBalance.next()) {
					exeLoanBalance.SetLoanBalance(rs_LoanBalance);
				}
				rs_LoanBalance.close();
				// The counter advances for every row, since each row posts a bill.
				SerialNo++;
					
				String BillNo=tmpDate+NumberTools.lPad(SerialNo, 8,'0');
				String SerialNo_bill=TransNo+BillNo;
				
				
				
				//构建批扣还款所需的参数
				HashMap<String, AttributeField> HPutPara = new HashMap<String, AttributeField>();
				// Bill type 11 and deduction type B, with the dc owed and paid columns taken from
				// the schedule row.
				HPutPara = SetInputPara(HPutPara, "BillNo", BillNo);
				HPutPara = SetInputPara(HPutPara, "SerialNo", SerialNo_bill);
				HPutPara = SetInputPara(HPutPara, "LoanTerm", exeLoanBalance.getLoanTerm());
				HPutPara = SetInputPara(HPutPara, "BusinessType", exeLoanBalance.getBusinessType());
				HPutPara = SetInputPara(HPutPara, "OrgID", exeLoanBalance.getOrgID());			
				HPutPara = SetInputPara(HPutPara, "GracePeriod", exeLoanBalance.getGracePeriod());
				HPutPara = SetInputPara(HPutPara, "TransNo", TransNo);//交易编号
				HPutPara = SetInputPara(HPutPara, "BillType", "11");//返款
				HPutPara = SetInputPara(HPutPara, "AccDate", AccDate);//会计日期
				HPutPara = SetInputPara(HPutPara, "DeductType", "B");
				HPutPara = SetInputPara(HPutPara, "PutOutNo", PutOutNo);
				HPutPara = SetInputPara(HPutPara, "STerm", rs.getInt("STerm"));
				HPutPara = SetInputPara(HPutPara, "AheadNum", rs.getInt("AheadNum"));//提前还款次数
				HPutPara = SetInputPara(HPutPara, "PayDate", rs.getString("PayDate"));//还款日期
				HPutPara = SetInputPara(HPutPara, "Currency", exeLoanBalance.getCurrency());
				HPutPara = SetInputPara(HPutPara, "BankCodeNo", exeLoanBalance.getBankCodeNo());
				HPutPara = SetInputPara(HPutPara, "CustomerType", exeLoanBalance.getCustomerType());
				HPutPara = SetInputPara(HPutPara, "SendDate", StringFunction.getTodayNow());//批次发送日期
				HPutPara = SetInputPara(HPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
				
				HPutPara = SetInputPara(HPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
				HPutPara = SetInputPara(HPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
				HPutPara = SetInputPara(HPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
				HPutPara = SetInputPara(HPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayDate", rs.getString("dcPayDate"));
				HPutPara = SetInputPara(HPutPara, "dcStatus", rs.getString("dcStatus"));
				HPutPara = SetInputPara(HPutPara, "TranSchannel", TranSchannel);

				// Only the bill receives the map here. The status and balance updates queued below
				// use the objects as loaded.
				CalcLoanPay exeCalcLoanPay = new CalcLoanPay();
				//计算批扣还款相关费用及分录相关金额
				exeCalcLoanPay.CalcBackBill(HPutPara, exeBackBill);
					
				//实施分录
				LedgerDeal(exeLedgerDetail, exeLedgerGeneral, HPutPara, register("LoanBalance", exeLoanBalance).register("BackBill", exeBackBill));
				//保存计算过的数据
				exeBackBill.InsertBackBill();
				exeLoanBackStatus.UpdateSql();
				exeLoanBalance.UpdateLoanBalance();
				
				// Commits every 500 rows, so a failure rolls back only the chunk in progress.
				num++;
				if(num>=500){
					num=0;
					exeBackBill.executeBatch();
					exeLoanBackStatus.executeBatch();
					exeLoanBalance.executeBatch();
					exeLedgerDetail.executeBatch();
					exeLedgerGeneral.executeBatch();
					conn.commit();
				}
				
			}
			
			exeBackBill.executeBatch();
			exeLoanBackStatus.executeBatch();
			exeLoanBalance.executeBatch();
			exeLedgerDetail.executeBatch();
			exeLedgerGeneral.executeBatch();
			conn.commit();
			exeBackBill.close();
			exeLoanBackStatus.close();
			exeLoanBalance.close();
			exeLedgerDetail.close();
			exeLedgerGeneral.close();
			rs.close();
			stm_LoanBalance.close();
			stm.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	
	/**
	 * Same selection and numbering as BatchPayAccSZ, but it posts type-04 bills carrying
	 * PayCorpInte and calls no UpdateSql or UpdateLoanBalance. Ledger general has only its update
	 * statement opened.
	 */
	public void IRRBatchPayAccSZ(String TransNo, String TransModle, HashMap<String, String> HParaMap, String BatchRemark, Connection conn) throws Exception {
		String Sterm=DataConvert.toString(HParaMap.get("Sterm"));
		String AccDate=DataConvert.toString(HParaMap.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(HParaMap.get("TranSchannel"));
		String tmpDate = DateTools.getStringDate(AccDate);
		int SerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", tmpDate, 8, conn);
		String BankCodeNo = "", BusinessType = "";
		int num = 0;

		LedgerDetail exeLedgerDetail = new LedgerDetail();
		LedgerGeneral exeLedgerGeneral = new LedgerGeneral();
		BackBill exeBackBill = new BackBill();
		LoanBackStatus exeLoanBackStatus = new LoanBackStatus();
		LoanBalance exeLoanBalance = new LoanBalance();

		exeBackBill.OpenInsertBackBill(conn);
		exeLoanBackStatus.OpenUpdateSql(conn);
		exeLoanBalance.OpenUpdateLoanBalance(conn);
		exeLedgerDetail.OpenInsertLedgerDetail(conn);
		//全局科目期初余额表调值
		exeLedgerGeneral.OpenUpdateLedgerGeneral(conn);
		PreparedStatement stm_LoanBalance=conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");

		String otherSql  = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement stm = conn.prepareStatement(otherSql);
		stm.setString(1, Sterm);
		stm.setString(2, TransModle);
		ResultSet rs = stm.executeQuery();
		try {
			while (rs.next()) {
				String PutOutNo = rs.getString("PutOutNo");	
				stm_LoanBalance.setString(1, PutOutNo);
					
				ResultSet rs_LoanBalance = stm_LoanBalance.executeQuery();
				
				if (rs_LoanBalance.next()) {
					exeLoanBalance.SetLoanBalance(rs_LoanBalance);
				}
				rs_LoanBalance.close();
				// The counter advances for every row read.
				SerialNo++;
					
				String BillNo=tmpDate+NumberTools.lPad(SerialNo, 8,'0');
				String SerialNo_bill=TransNo+BillNo;
				
				
				//构建批扣还款所需的参数
				HashMap<String, AttributeField> HPutPara = new HashMap<String, AttributeField>();
				HPutPara = SetInputPara(HPutPara, "BillNo", BillNo);
				HPutPara = SetInputPara(HPutPara, "SerialNo", SerialNo_bill);
				HPutPara = SetInputPara(HPutPara, "LoanTerm", exeLoanBalance.getLoanTerm());
				HPutPara = SetInputPara(HPutPara, "BusinessType", exeLoanBalance.getBusinessType());
				HPutPara = SetInputPara(HPutPara, "OrgID", exeLoanBalance.getOrgID());			
				HPutPara = SetInputPara(HPutPara, "GracePeriod", exeLoanBalance.getGracePeriod());
				HPutPara = SetInputPara(HPutPara, "TransNo", TransNo);//交易编号
				HPutPara = SetInputPara(HPutPara, "BillType", "04");//还款
				HPutPara = SetInputPara(HPutPara, "AccDate", AccDate);//会计日期
				HPutPara = SetInputPara(HPutPara, "DeductType", "B");
				HPutPara = SetInputPara(HPutPara, "PutOutNo", PutOutNo);
				HPutPara = SetInputPara(HPutPara, "STerm", rs.getInt("STerm"));
				HPutPara = SetInputPara(HPutPara, "AheadNum", rs.getInt("AheadNum"));//提前还款次数
				HPutPara = SetInputPara(HPutPara, "PayDate", rs.getString("PayDate"));//还款日期
				HPutPara = SetInputPara(HPutPara, "Currency", exeLoanBalance.getCurrency());
				HPutPara = SetInputPara(HPutPara, "BankCodeNo", exeLoanBalance.getBankCodeNo());
				HPutPara = SetInputPara(HPutPara, "CustomerType", exeLoanBalance.getCustomerType());
				HPutPara = SetInputPara(HPutPara, "SendDate", StringFunction.getTodayNow());//批次发送日期
				HPutPara = SetInputPara(HPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
				
				HPutPara = SetInputPara(HPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
				HPutPara = SetInputPara(HPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
				HPutPara = SetInputPara(HPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
				HPutPara = SetInputPara(HPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayDate", rs.getString("dcPayDate"));
				HPutPara = SetInputPara(HPutPara, "dcStatus", rs.getString("dcStatus"));
				HPutPara = SetInputPara(HPutPara, "TranSchannel", TranSchannel);
				
				// PayCorpInte is the row's dc principal plus dc interest owed. Example: 800 plus
				// 45 gives 845.
				HPutPara = SetInputPara(HPutPara, "PayCorpInte", rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));

				CalcLoanPay exeCalcLoanPay = new CalcLoanPay();
				//计算批扣还款相关费用及分录相关金额
				exeCalcLoanPay.CalcBackBill(HPutPara, exeBackBill);
					
				//实施分录
				LedgerDeal(exeLedgerDetail, exeLedgerGeneral, HPutPara, register("LoanBalance", exeLoanBalance).register("BackBill", exeBackBill));
				//保存计算过的数据
				exeBackBill.InsertBackBill();
				
				num++;
				// Commits every 500 bills.
				if(num>=500){
					num=0;
					exeBackBill.executeBatch();
					exeLoanBackStatus.executeBatch();
					exeLoanBalance.executeBatch();
					exeLedgerDetail.executeBatch();
					exeLedgerGeneral.executeBatch();
					conn.commit();
				}
				
			}
			
			exeBackBill.executeBatch();
			exeLoanBackStatus.executeBatch();
			exeLoanBalance.executeBatch();
			exeLedgerDetail.executeBatch();
			exeLedgerGeneral.executeBatch();
			conn.commit();
			exeBackBill.close();
			exeLoanBackStatus.close();
			exeLoanBalance.close();
			exeLedgerDetail.close();
			exeLedgerGeneral.close();
			rs.close();
			stm_LoanBalance.close();
			stm.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 结平账息处理.
	 * 
	 * @param TransNo
	 *            交易编号
	 * @param AccDate
	 *            会计日期
	 * @param conn
	 *            数据库链接
	 * @throws Exception
	 */
	public void BatchPayAvgLF(String TransNo, String AccDate, Connection conn)
			throws Exception {

		String putOutNo = null;
		String bankCodeNo = null;
		String businessType = null;
		String orgID = null;
		int sTerm = 0;
		int aheadNum = 0;
		double cashFlow = 0;
		double feeDeferredValue = 0.0d;	//出账的利差
		double feeInte = 0.0d;
		double conFee = 0.0d;
		double payInte = 0.0d;
		double payOverdueCorp = 0.0d;
		
		// DoClearDate keeps the caller's date for the bill's AccDate, AccDate is reformatted for
		// the bill number, and the targeted due date is one day later.
		String DoClearDate = AccDate;
		AccDate = DateTools.getStringDate(DoClearDate);
		String PayDate = DateTools.getRelativeDate(DoClearDate, "D", 1);
		String MaxPayDate = "";
		String MinPayDate = "";
		String TempPayDate = "";

		int num=0;
		int Count=0;
		int FreePayAmoutBillNo = 0;
		double TempCashFlow = 0.0d;
		double TempFeeDeferredValue = 0.0d;
		double TempFeeInte = 0.0d;
		double TempConFee = 0.0d;
		
		LedgerDetail exeLedgerDetail = new LedgerDetail();
		LedgerGeneral exeLedgerGeneral = new LedgerGeneral();
		BackBill exeBackBill = new BackBill();
		LoanBackStatus exeLoanBackStatus = new LoanBackStatus();
		LoanBalance exeLoanBalance = new LoanBalance();
		
		exeBackBill.OpenInsertBackBill(conn);
		exeLoanBackStatus.OpenUpdateSql(conn);
		exeLoanBalance.OpenUpdateLoanBalance(conn);
		exeLedgerDetail.OpenInsertLedgerDetail(conn);
		//全局科目期初余额表调值
		exeLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// Earliest unpaid due date up to that next day, read per loan to measure how long it has
		// been overdue.
		String sql_type = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+PayDate+"' ";
		// Schedule rows due on the next day that are not paid off and have no status-'1' type-02
		// bill for the same term, so rerunning the date skips terms already handled.
		String sql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' " +
					" AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1'" +
					" and sterm=ls.sterm  and putoutno=ls.putoutno)   ";
		PreparedStatement stm = conn.prepareStatement(sql);
		stm.setString(1, PayDate);
		ResultSet rs = stm.executeQuery();
		
		// Supplies the non-accrual day limit per bank code.
		GetLedgerDetailList doLedgerDetailList = new GetLedgerDetailList();//用于取不计息天数
		int notCalInte=0;//不计算利息天数
		try {
			while (rs.next()) {
				// Counts every row read, and drives the 500-row commit and the progress print.
				Count++;
				MinPayDate = "";
				//查询出每笔借据的还款状态到期日，最小的那条拿去。
				PreparedStatement stm_Type = conn.prepareStatement(sql_type);
				// This statement is prepared and closed once per row.
				stm_Type.setString(1, rs.getString("putoutno"));
				ResultSet rs_Type = stm_Type.executeQuery();
				if (rs_Type.next()) {
					MinPayDate = DataConvert.toString(rs_Type.getString("PayDate"));
				}
				rs_Type.close();
				stm_Type.close();
				
				// When MinPayDate is empty the span is measured from the due day itself, giving 0.
				if(MinPayDate=="") {MinPayDate = PayDate;}
				
				//判断结平处理日期与最小到期日的间隔天数
				int days = DateTools.getDays(MinPayDate, PayDate);
				
				//根据借据号给余额表对象赋值
				exeLoanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
				
				putOutNo = rs.getString("putoutno");
				bankCodeNo = rs.getString("bankcodeno");
				businessType = rs.getString("businesstype");
				orgID = rs.getString("orgid");
				// Term, AheadNum and owed amounts come from the schedule row, while product and
				// org attributes come from the loaded balance.
				sTerm = rs.getInt("sterm");
				aheadNum = rs.getInt("aheadnum");
				cashFlow = rs.getDouble("cashflow");
				feeDeferredValue = rs.getDouble("feedeferredvalue");
				feeInte = rs.getDouble("feeinte");
				conFee = rs.getDouble("confee");
				payInte = rs.getDouble("payinte");
				payOverdueCorp = rs.getDouble("payoverduecorp");
				//构建平账相关科目的参数
				HashMap<String, AttributeField> HPutPara = new HashMap<String, AttributeField>();
				HPutPara = SetInputPara(HPutPara, "LoanTerm", exeLoanBalance.getLoanTerm());
				HPutPara = SetInputPara(HPutPara, "BusinessType", exeLoanBalance.getBusinessType());
				HPutPara = SetInputPara(HPutPara, "OrgID", exeLoanBalance.getOrgID());			
				HPutPara = SetInputPara(HPutPara, "GracePeriod", exeLoanBalance.getGracePeriod());
				HPutPara = SetInputPara(HPutPara, "TransNo", TransNo);//交易编号
				HPutPara = SetInputPara(HPutPara, "BillType", "02");//还款
				HPutPara = SetInputPara(HPutPara, "AccDate", DoClearDate);//会计日期
				HPutPara = SetInputPara(HPutPara, "DeductType", "B");

				HPutPara = SetInputPara(HPutPara, "PutOutNo", putOutNo);
				HPutPara = SetInputPara(HPutPara, "STerm", sTerm);
				HPutPara = SetInputPara(HPutPara, "AheadNum", aheadNum);//提前还款次数
				HPutPara = SetInputPara(HPutPara, "PayDate", PayDate);//还款日期
				HPutPara = SetInputPara(HPutPara, "Currency", exeLoanBalance.getCurrency());
				HPutPara = SetInputPara(HPutPara, "BankCodeNo", exeLoanBalance.getBankCodeNo());
				HPutPara = SetInputPara(HPutPara, "CustomerType", exeLoanBalance.getCustomerType());
				HPutPara = SetInputPara(HPutPara, "SendDate", StringFunction.getTodayNow());//批次发送日期
				
				// The term's deferred value, fee interest and consulting fee are posted as they
				// stand, rounded but not pro-rated.
				HPutPara = SetInputPara(HPutPara, "MonyInte", NumberTools.round(feeDeferredValue,2));
				HPutPara = SetInputPara(HPutPara, "PayMonyInte", NumberTools.round(feeInte,2));
				HPutPara = SetInputPara(HPutPara, "ConFeeInte", NumberTools.round(conFee,2));
				//传入顶层产品
				HPutPara = SetInputPara(HPutPara, "TopBusinessType", exeLoanBalance.getTopBusinessType());

				// Transaction models 2, 3 and 4 also post the term's owed overdue principal plus
				// interest; others post 0.
				if("2".equals(exeLoanBalance.getTransModle()) || "3".equals(exeLoanBalance.getTransModle()) || "4".equals(exeLoanBalance.getTransModle()) ) {
					HPutPara = SetInputPara(HPutPara, "PayCorpInte", payOverdueCorp+payInte);
				}else {
					HPutPara = SetInputPara(HPutPara, "PayCorpInte", 0);
				}
				// One bill per loan and date: BillNo is transaction code, formatted date and loan
				// number, and the serial prefixes the transaction code again. Example: T, D and P
				// give BillNo TDP and serial TTDP.
				String BillNo=TransNo+AccDate+exeLoanBalance.getPutOutNo();
				String SerialNo_bill=TransNo+BillNo;
				//构建平账相关科目的参数
				HPutPara = SetInputPara(HPutPara, "BillNo", BillNo);
				HPutPara = SetInputPara(HPutPara, "SerialNo", SerialNo_bill);
				//计算平账还款相关费用及分录相关金额
				CalcLoanPay exeCalcLoanPay = new CalcLoanPay();
				// CalcBackBill runs before the non-accrual check, so the zeroing below reaches
				// LedgerDeal but not this call.
				exeCalcLoanPay.CalcBackBill(HPutPara, exeBackBill);
				
				// Fetched for each row, since each loan may carry its own bank code.
				notCalInte = doLedgerDetailList.getNotCalInte(exeLoanBalance.getBankCodeNo(),conn);
				// Once the overdue span exceeds the bank's non-accrual days, the three fee amounts
				// post as 0. Example: 40 days against a limit of 30 zeroes them, while exactly 30
				// keeps them.
				if(days >notCalInte){//超过不计息天数时，以下金额均记为0
					HPutPara = SetInputPara(HPutPara, "MonyInte", 0);
					HPutPara = SetInputPara(HPutPara, "PayMonyInte", 0);
					HPutPara = SetInputPara(HPutPara, "ConFeeInte", 0);
				}
				LedgerDeal(exeLedgerDetail, exeLedgerGeneral, HPutPara, register("LoanBalance", exeLoanBalance).register("BackBill", exeBackBill));
				//保存计算过的数据
				exeBackBill.InsertBackBill();
				
				// Every 500 rows the bill and ledger batches run and are committed; this method
				// calls no UpdateSql or UpdateLoanBalance.
				if(Count%500==0) {
					exeBackBill.executeBatch();
					exeLedgerDetail.executeBatch();
					exeLedgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+Count+"笔");
				}
			}
			exeBackBill.executeBatch();
			exeLedgerDetail.executeBatch();
			exeLedgerGeneral.executeBatch();
			conn.commit();
			exeBackBill.close();
			exeLoanBackStatus.close();
			exeLoanBalance.close();
			exeLedgerDetail.close();
			exeLedgerGeneral.close();
			rs.close();
			stm.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}



	/**
	 * 签收通用批量转帐处理
	 * @param bankCodeNo	银行代码
	 * @param transNo	交易类型
	 * @param billNo	单据号
	 * @param SerialNo	交易流水号 
	 * @param conn		数据库连接
	 * @exception Exception
	 */
	@SuppressWarnings("unchecked")
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo, String SerialNo, Connection conn)throws Exception {
		String putOutNo="";
		LedgerDetail	tLedgerDetail=new LedgerDetail();
		LedgerGeneral	tLedgerGeneral=new LedgerGeneral();
		LoanBalance 	tLoanBalance  =new LoanBalance();
		BackBill		tBackBill  	  =new BackBill();
		LoanBackStatus	tLoanBackStatus=new LoanBackStatus();
		PreparedStatement 	ps1=null;
		ResultSet 			rs1=null;

		// Opens update statements only, since the bill is updated in place rather than inserted.
		tBackBill.OpenUpdateBackBill(conn);//更新现金回收表
		tLoanBackStatus.OpenUpdateSql(conn);//更新台帐计划表
		tLoanBalance.OpenUpdateLoanBalance(conn);//更新借据余额表
		tLedgerDetail.OpenInsertLedgerDetail(conn); //插入交易表
		tLedgerGeneral.OpenUpAndInLedgerGeneral(conn); //更新总账
		
		// The bill must be in status '0' and belong to a loan with the given bank code; otherwise
		// nothing is posted.
		ps1=conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,"+
				"bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,"+
				"bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"+
				"bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,"+
				"bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "+
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		
		ps1.setString(1, bankCodeNo);
		ps1.setString(2, billNo);
		rs1=ps1.executeQuery();

		if(rs1.next()){
			//还款数据检查，是否存在问题
			if( check(rs1.getString("PutOutNo"),rs1.getInt("STerm"),rs1.getInt("AheadNum"),rs1.getDouble("ActualOverdueCorp"),rs1.getDouble("ActualInte"),rs1.getDouble("ActualInnerInte"),
			rs1.getDouble("ActualOutInte"),rs1.getDouble("ActualInnerInteFine"),rs1.getDouble("ActualOutInteFine"),conn)){
				// Thrown when check finds no open term that can absorb the bill's paid amounts.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");	
			}
			// The serial is the transaction code plus the bill number.
			String serialNo=transNo+billNo;
			
			HashMap inPara=new HashMap<String,AttributeField>();
			inPara=this.SetInputPara(inPara,"TransNo", transNo);
			inPara=this.SetInputPara(inPara,"BillNo", billNo);
			inPara=this.SetInputPara(inPara,"SerialNo", serialNo);
			inPara=this.SetInputPara(inPara,"AccDate", rs1.getString("AccDate"));
			inPara=this.SetInputPara(inPara,"DeductType", "S");
			inPara=this.SetInputPara(inPara,"PutOutNo", rs1.getString("PutOutNo"));
			inPara=this.SetInputPara(inPara,"STerm", rs1.getInt("STerm"));
			inPara=this.SetInputPara(inPara,"AheadNum", rs1.getInt("AheadNum"));
			inPara=this.SetInputPara(inPara,"BillType", rs1.getString("BillType"));	
			inPara=this.SetInputPara(inPara,"PayDate", rs1.getString("PayDate"));
			tLoanBalance.SetLoanBalance(this.getStringInputPara(inPara, "PutOutNo"),conn);
							
			inPara=this.SetInputPara(inPara, "Currency", tLoanBalance.getCurrency());
			inPara=this.SetInputPara(inPara,"OrgID", tLoanBalance.getOrgID());
			inPara=this.SetInputPara(inPara,"LoanTerm", tLoanBalance.getLoanTerm());
			inPara=this.SetInputPara(inPara,"BusinessType", tLoanBalance.getBusinessType());	
			inPara=this.SetInputPara(inPara,"GracePeriod", tLoanBalance.getGracePeriod());	

			inPara=this.SetInputPara(inPara,"PayInte", rs1.getDouble("PayInte"));
			inPara=this.SetInputPara(inPara,"ActualInte", rs1.getDouble("ActualInte"));
			inPara=this.SetInputPara(inPara,"PayInnerInte", rs1.getDouble("PayInnerInte"));
			inPara=this.SetInputPara(inPara,"ActualInnerInte", rs1.getDouble("ActualInnerInte"));
			inPara=this.SetInputPara(inPara,"PayOutInte", rs1.getDouble("PayOutInte"));
			inPara=this.SetInputPara(inPara,"ActualOutInte", rs1.getDouble("ActualOutInte"));
			inPara=this.SetInputPara(inPara,"PayOverdueCorp", rs1.getDouble("PayOverdueCorp"));
			inPara=this.SetInputPara(inPara,"ActualOverdueCorp", rs1.getDouble("ActualOverdueCorp"));

			inPara=this.SetInputPara(inPara,"PayInnerInteFine", rs1.getDouble("PayInnerInteFine"));
			inPara=this.SetInputPara(inPara,"ActualInnerInteFine", rs1.getDouble("ActualInnerInteFine"));
			inPara=this.SetInputPara(inPara,"PayOutInteFine", rs1.getDouble("PayOutInteFine"));
			inPara=this.SetInputPara(inPara,"ActualOutInteFine", rs1.getDouble("ActualOutInteFine"));
			inPara=this.SetInputPara(inPara,"PayAmount1", rs1.getDouble("PayAmount1"));
			inPara=this.SetInputPara(inPara,"ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
						
			inPara=this.SetInputPara(inPara,"PayMoney", rs1.getDouble("PayMoney"));
			inPara=this.SetInputPara(inPara,"ActualPayMoney", rs1.getDouble("ActualPayMoney"));
			inPara=this.SetInputPara(inPara,"TopBusinessType", tLoanBalance.getTopBusinessType());
			inPara=this.SetInputPara(inPara,"BankCodeNo", tLoanBalance.getBankCodeNo());
			inPara=this.SetInputPara(inPara,"CustomerType", tLoanBalance.getCustomerType());
			
			CalcLoanPay	tCalcLoanPay=new CalcLoanPay();
			//回收登记
			tCalcLoanPay.CalcBackBill(inPara,tBackBill);
			//还款计划状态
	        tCalcLoanPay.CalcLoanBackStatus(inPara,tLoanBackStatus); 
	        //借据余额
	        tCalcLoanPay.CalcLoanBalance(inPara,tLoanBalance);
	        
			//更新
			tLoanBackStatus.UpdateSql();//更新台帐计划表
			// Row updates are queued before LedgerDeal, and all batches execute after it.
			tBackBill.UpdateBackBill();//更新现金处理表
			tLoanBalance.UpdateLoanBalance();//更新借据余额表
			
			
			//处理分录和总账
			LedgerDeal(tLedgerDetail, tLedgerGeneral, inPara,  register("LoanBalance",tLoanBalance)
					.register("BackBill",tBackBill));
			
			tBackBill.executeBatch();
			tLoanBackStatus.executeBatch();
			tLoanBalance.executeBatch();
			tLedgerDetail.executeBatch();
			tLedgerGeneral.executeBatch();		
			
			//更新汇总账				
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inPara,"PutOutNo"),conn);
			
			//交易类型为2401时，另行处理还款计划状态
			if (transNo.equals("2401")) {
			    // For 2401 the repayment status is reworked after the ledger summary, whereas
			    // HandPayAcc does it before.
			    new CalcLoanPay2().LoanBackStatus(inPara,conn);
			}
		}
		tBackBill.close();
		tLoanBackStatus.close();
		tLoanBalance.close();
		tLedgerDetail.close();
		tLedgerGeneral.close();
		if(rs1!=null)rs1.close();
		if(ps1!=null)ps1.close();

	}
	
	
	
	/**
	 * 实时批量收账
	 * @param transNo 交易类型
	 * @param accDate 帐务日期
	 * @param conn 数据库连接
	 */
	@SuppressWarnings("unchecked")
	public void BatchRushPayAcc(String transNo,String accDate,Connection conn) throws Exception{		
		// Bill numbers are the formatted date plus an 8-digit counter after the value getMaxNo
		// returns.
		String sDate =  DateTools.getStringDate(accDate);
		int BillNo = NumberTools.getMaxNo("Back_Bill","BillNo", sDate, 8,conn);
		String billNo="";
		String putOutNo="",lastPutOutNo="";
		double PayMoney=0.0;
		
		// Bill numbers since the last commit, passed to batchUpdateInteFine.
		ArrayList<String> BillNoArray = new ArrayList<String>();
		int n = 0;

		LedgerDetail	tLedgerDetail		=new LedgerDetail();
		LedgerGeneral	tLedgerGeneral		=new LedgerGeneral();
		BackBill		tBackBill			=new BackBill();
		BackBill		tBackBillForUpdate	=new BackBill();
		LoanBackStatus	tLoanBackStatus		=new LoanBackStatus();
		LoanBalance 	tLoanBalance		=new LoanBalance();

		tBackBill.OpenInsertBackBill(conn); //插入现金回收表
		tBackBillForUpdate.OpenUpdateBackBill(conn);
		tLoanBackStatus.OpenUpdateSql(conn); //更新台帐计划表
		tLoanBalance.OpenUpdateLoanBalance(conn);  //更新借据余额表
		tLedgerDetail.OpenInsertLedgerDetail(conn); //插入交易表
		tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement pSQL1=conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// Adds the amount consumed from a fund record to its useAmt, queued once per record.
		PreparedStatement pSQL9=conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Unpaid terms of one loan due by its interest calculation date, oldest first, so a
		// payment settles earlier terms before later ones.
		PreparedStatement pSQL2 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"+
									 "ls.PayDefaultCorp,ls.ActualDefaultCorp ,ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,"+
									 "ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,"+
									 "ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,"+
									 "ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo"+
									 " and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// Fund records input on accDate with loan type 01 or 03, matched to loans through
		// getLoanNo and getGjjLoanNo with mode '1' or '2'. PayAmt is the part not yet used.
		PreparedStatement pGJJ = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
				"  From GJJ_CTOB GC,LOAN_BALANCE LB "+
				"  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')"+
				"  and GC.InputDate = ? and GC.LoanType in('01','03')"+
				" union all"+
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt"+
				" From GJJ_CTOB GC,LOAN_BALANCE LB"+
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')"+
				" and GC.InputDate = ? and GC.LoanType in('01','03')");
		
		pGJJ.setString(1,accDate);
		pGJJ.setString(2,accDate);
		
		ResultSet rGJJ = pGJJ.executeQuery();
		try{
			while(rGJJ.next()){
				putOutNo = rGJJ.getString("PutOutNo");
				// The fund query has no ORDER BY, so a loan that reappears after another loan is
				// fetched from the table again.
				if(lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo)){
					pSQL1.setString(1, putOutNo);
					ResultSet rs=pSQL1.executeQuery();
					if(rs.next()){
						tLoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					lastPutOutNo = putOutNo;
				}
				// Remaining usable amount of this record, consumed term by term.
				PayMoney = rGJJ.getDouble("PayAmt");
				// Records with nothing left to use are skipped before any term is read.
				if(PayMoney <= 0.0) continue;
				pSQL2.setString(1,putOutNo);
				ResultSet r2 = pSQL2.executeQuery();
				// Terms are consumed until the money is exactly 0 or the terms run out.
				while(r2.next() && PayMoney != 0.0){
					// Outstanding amount per component, which the steps below cap at what the
					// money covers.
					double ActualNormal = r2.getDouble("PayCurrentCorp")-r2.getDouble("ActualCurrentCorp");
					double ActualOD = r2.getDouble("PayDefaultCorp")-r2.getDouble("ActualDefaultCorp");
					double ActualOverDueCorp = r2.getDouble("payOverDueCorp") - r2.getDouble("actualOverDuecorp");
					double ActualNormalInte = r2.getDouble("PayInte") - r2.getDouble("ActualInte");
					double ActualODInte = r2.getDouble("PayInnerInte") - r2.getDouble("ActualInnerInte");
					double ActualOverDueInte = r2.getDouble("PayOutInte") - r2.getDouble("ActualOutInte");
					double ActualODFineInte = r2.getDouble("PayInnerInteFine") - r2.getDouble("ActualInnerInteFine");
					double ActualOverDueFineInte =  r2.getDouble("PayOutInteFine") - r2.getDouble("ActualOutInteFine");
					
					// The order is outer fine, inner fine, outer interest, inner interest,
					// interest, overdue principal, default principal, then current principal. Once
					// PayMoney reaches 0, each later else branch sets its component to 0.
					if(PayMoney > ActualOverDueFineInte){
						PayMoney -= ActualOverDueFineInte;
					}else{
						ActualOverDueFineInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualODFineInte){
						PayMoney -= ActualODFineInte;
					}else{
						ActualODFineInte = PayMoney;
						PayMoney = 0.0;
					}			
					if(PayMoney > ActualOverDueInte){
						PayMoney -= ActualOverDueInte;
					}else{
						ActualOverDueInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualODInte){
						PayMoney -= ActualODInte;
					}else{
						ActualODInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualNormalInte){
						PayMoney -= ActualNormalInte;
					}else{
						ActualNormalInte = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualOverDueCorp){
						PayMoney -= ActualOverDueCorp;
					}else{
						ActualOverDueCorp = PayMoney;
						PayMoney = 0.0;
					}
					if(PayMoney > ActualOD){
						PayMoney -= ActualOD;
					}else{
						ActualOD = PayMoney;
						PayMoney = 0.0;
					}
					// Example: 300 against 50 interest and 1000 current principal, everything else
					// 0, pays the 50, then caps principal at 250 and ends at 0.
					if(PayMoney > ActualNormal){
						PayMoney = PayMoney -ActualNormal;
					}else{
						ActualNormal = PayMoney;
						PayMoney = 0.0;
					}					
					HashMap inPara = new HashMap();
					// Each term settled gets its own bill number.
					BillNo++;
					billNo = sDate + NumberTools.lPad(BillNo,8,'0');
					String serialNo = transNo + billNo;
					inPara=this.SetInputPara(inPara,"LoanTerm", tLoanBalance.getLoanTerm());
					inPara=this.SetInputPara(inPara,"BusinessType", tLoanBalance.getBusinessType());
					// Owed amounts are passed as read, and paid amounts as the capped values
					// rounded to two places.
					inPara=this.SetInputPara(inPara,"PayCurrentCorp",r2.getDouble("PayCurrentCorp"),false);
					inPara=this.SetInputPara(inPara,"PayInte",r2.getDouble("PayInte"));
					inPara=this.SetInputPara(inPara,"ActualCurrentCorp",NumberTools.round(ActualNormal, 2),false);
					inPara=this.SetInputPara(inPara,"ActualInte",NumberTools.round(ActualNormalInte, 2));
					inPara=this.SetInputPara(inPara,"PayDefaultCorp",r2.getDouble("PayDefaultCorp"),false);
					inPara=this.SetInputPara(inPara,"PayInnerInte",r2.getDouble("PayInnerInte"),false);
					inPara=this.SetInputPara(inPara,"ActualDefaultCorp",NumberTools.round(ActualOD, 2),false);
					inPara=this.SetInputPara(inPara,"ActualInnerInte",NumberTools.round(ActualODInte, 2));
					inPara=this.SetInputPara(inPara,"PayOverdueCorp",r2.getDouble("PayOverdueCorp"),false);
					inPara=this.SetInputPara(inPara,"PayOutInte",r2.getDouble("PayOutInte"),false);
					inPara=this.SetInputPara(inPara,"ActualOverdueCorp",NumberTools.round(ActualOverDueCorp, 2));
					inPara=this.SetInputPara(inPara,"ActualOutInte",NumberTools.round(ActualOverDueInte, 2));
					inPara=this.SetInputPara(inPara,"PayInnerInteFine",r2.getDouble("PayInnerInteFine"),false);
					inPara=this.SetInputPara(inPara,"PayOutInteFine",r2.getDouble("PayOutInteFine"),false);					
					inPara=this.SetInputPara(inPara,"ActualInnerInteFine",NumberTools.round(ActualODFineInte, 2));
					inPara=this.SetInputPara(inPara,"ActualOutInteFine",NumberTools.round(ActualOverDueFineInte, 2));
					inPara=this.SetInputPara(inPara,"OrgID", tLoanBalance.getOrgID(),false);
					inPara=this.SetInputPara(inPara,"GracePeriod", tLoanBalance.getGracePeriod(),false);
					inPara=this.SetInputPara(inPara,"TransNo", transNo,false);
					inPara=this.SetInputPara(inPara,"BillNo", billNo,false);
					inPara=this.SetInputPara(inPara,"SerialNo", serialNo,false);
					inPara=this.SetInputPara(inPara,"BillType", "22",false);
					inPara=this.SetInputPara(inPara,"AccountFlag", "0",false);
					inPara=this.SetInputPara(inPara,"AccDate", accDate,false);
					inPara=this.SetInputPara(inPara,"DeductType", "B",false);
					// Fixed bill type 22, account flag 0, deduction type B and return channel 30.
					inPara=this.SetInputPara(inPara,"ReturnChannel", "30",false);
					inPara=this.SetInputPara(inPara,"PutOutNo", putOutNo,false);
					inPara=this.SetInputPara(inPara,"STerm", r2.getInt("STerm"),false);
					inPara=this.SetInputPara(inPara,"AheadNum",r2.getInt("AheadNum"),false);
					inPara=this.SetInputPara(inPara,"PayDate", r2.getString("PayDate"),false);
					inPara=this.SetInputPara(inPara,"Currency", tLoanBalance.getCurrency(),false);
					inPara=this.SetInputPara(inPara,"DeductAccNo", r2.getString("DeductAccNo"),false);
					inPara=this.SetInputPara(inPara,"DeductAccNo1", r2.getString("DeductAccNo1"),false);
					inPara=this.SetInputPara(inPara,"DeductAccNo2", r2.getString("DeductAccNo2"),false);
					// Normal plus overdue balance as LoanBalance currently holds it.
					inPara=this.SetInputPara(inPara,"LoanBalance", tLoanBalance.getNormalBalance()+tLoanBalance.getOverDueBalance(),false);
					inPara=this.SetInputPara(inPara,"OverDueInte", r2.getDouble("OverDueInte"),false);	
					inPara=this.SetInputPara(inPara,"BusinessSubType",tLoanBalance.getBusinessSubType());
					inPara=this.SetInputPara(inPara,"CustomerType",tLoanBalance.getCustomerType());
					// A bank flag that is null, empty or PAB maps to "0" and SDB maps to "1"; any
					// other flag leaves BankFlag unset.
					if(tLoanBalance.getBankFlag()==null || tLoanBalance.getBankFlag().equals("") || tLoanBalance.getBankFlag().equals("PAB")){
						inPara=this.SetInputPara(inPara,"BankFlag","0");
					}else if(tLoanBalance.getBankFlag().equals("SDB")){
						inPara=this.SetInputPara(inPara,"BankFlag","1");
					}
					CalcLoanPay	tCalcLoanPay=new CalcLoanPay();
					tCalcLoanPay.CalcBackBill(inPara, tBackBill);
					tCalcLoanPay.CalcLoanBackStatus(inPara, tLoanBackStatus);
					tCalcLoanPay.CalcLoanBalance(inPara, tLoanBalance);
					// After the calc classes have received the map, it is rewritten before
					// LedgerDeal. Interest becomes the negative of the overdue principal paid, and
					// the other interest and fine amounts become 0. Example: 120 of overdue
					// principal posts ActualInte -120.
					inPara=this.SetInputPara(inPara,"ActualOverdueCorp",NumberTools.round(ActualOverDueCorp, 2));					
					inPara=this.SetInputPara(inPara,"ActualInte",NumberTools.round(0-ActualOverDueCorp, 2));
					inPara=this.SetInputPara(inPara,"ActualInnerInteFine",0.0);
					inPara=this.SetInputPara(inPara,"ActualOutInteFine",0.0);										
					inPara=this.SetInputPara(inPara,"ActualOutInte",0.0);
					inPara=this.SetInputPara(inPara,"ActualInnerInte",0.0);
					LedgerDeal(tLedgerDetail,tLedgerGeneral, inPara,register("LoanBalance",tLoanBalance).register("BackBill",tBackBill));
					tBackBill.InsertBackBill();
					tLoanBackStatus.UpdateSql();
					BillNoArray.add(billNo);
				}
				r2.close();
				// The loan's balance update is queued once per fund record, after all its terms.
				tLoanBalance.UpdateLoanBalance();
				// useAmt grows by the amount consumed. Example: 300 available with 20 left over
				// adds 280.
				pSQL9.setDouble(1, rGJJ.getDouble("PayAmt") - PayMoney);
				pSQL9.setString(2, rGJJ.getString("LoanNo"));
				pSQL9.addBatch();				
				// Counts fund records; every 500 the batches, fund updates and batchUpdateInteFine
				// run and are committed.
				n++;
				if(n>=500){
					n=0;
					tBackBill.executeBatch();
					tLoanBackStatus.executeBatch();
					tLoanBalance.executeBatch();
					tLedgerDetail.executeBatch();
					tLedgerGeneral.executeBatch();
					pSQL9.executeBatch();
					tBackBillForUpdate.batchUpdateInteFine(BillNoArray, conn);
					conn.commit();
					BillNoArray.clear();
				}
			}
			tBackBill.executeBatch();
			tLoanBackStatus.executeBatch();
			tLoanBalance.executeBatch();
			tLedgerDetail.executeBatch();
			tLedgerGeneral.executeBatch();
			pSQL9.executeBatch();
			tBackBillForUpdate.batchUpdateInteFine(BillNoArray, conn);
			BillNoArray.clear();
			conn.commit();
			
			tBackBill.close();
			tBackBillForUpdate.close();
			tLoanBackStatus.close();
			tLoanBalance.close();
			tLedgerDetail.close();
			tLedgerGeneral.close();
			
			rGJJ.close();
			
			pSQL1.close();
			pGJJ.close();
			pSQL2.close();
			pSQL9.close();
		}catch(Exception ex){
			// Rollback reaches only records since the last commit.
			conn.rollback();
			throw ex;
		}
		
	}
}
