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

/**
 * Repayment transaction provider. execute delegates to HandFreePayAmount, and HandirrPayAcc posts
 * one repayment bill against an installment and its ledgers.
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl {
	@Override
	public void execute(String s_TransNo, String DateHandID, String EventSno, String sBusinessDate, ASValuePool as,
			Connection tx) throws Exception {
		// Only the transaction number, handling id, business date and connection are passed on;
		// EventSno and the value pool are not used here.
		HandFreePayAmount(s_TransNo, DateHandID, sBusinessDate, tx);
	}

	// Returns false when an open installment still owes at least the given amounts.
	public boolean check(String PutOutNo, int STerm, int AheadNum,
			double PayOverdueCorp, double PayInte, double PayInnerInte,
			double PayOutInte, double PayInnerInteFine, double PayOutInteFine,Connection tx)
			throws Exception {
		boolean Check = true;
		String ssql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and Sterm="
				+ STerm + " and AheadNum=" + AheadNum + " and PayOverdueCorp-ActualOverdueCorp>="
				+ PayOverdueCorp + " and PayInte-ActualInte>=" + PayInte
				+ " and PayInnerInte-ActualInnerInte>=" + PayInnerInte
				+ " and PayOutInte-ActualOutInte>=" + PayOutInte
				+ " and PayInnerInteFine-ActualInnerInteFine>=" + PayInnerInteFine 
				+ " and PayOutInteFine-ActualOutInteFine>=" + PayOutInteFine+" and PayOffFlag='0' and ((Paydate <= "
				+"( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(tx)+"'))";

		// The installment must be unpaid (PayOffFlag '0'). A regular term (AheadNum 0) qualifies
		// once its PayDate is on or before the loan's calcdayintedate. A prepayment term (AheadNum
		// >= 1) qualifies once its AccDate is on or before the system business date.
		Statement st = tx.createStatement();
		ResultSet rs = st.executeQuery(ssql);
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
		// Each outstanding amount must equal the given amount exactly. For example, owed 100.00,
		// paid 40.00 and given 60.00 gives 100-40-60=0 and a match. Any leftover difference,
		// however small, gives "1".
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
		// Both the bill and its ledger lines are restricted to the same PutOutNo. A ledger line
		// counts only if its transid starts with 7003, it hits one of the two listed subjects, and
		// it carries a positive credit.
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
	 * Returns false when the loan's ledger row for the subject has debitbalance+creditbalance of
	 * at least Amount. With debit 0, credit 50 and Amount 60, it returns true. If no row exists
	 * for the subject, it also returns true.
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
	 * Reads the unposted (BillStatus '0') bill sSerialNo and splits its fee payment. It then
	 * writes a new bill, updates the installment and loan balance, and posts ledger entries. If no
	 * such bill exists, nothing is written and only the statements are closed.
	 */
	public void HandirrPayAcc(String JRNO,String sSerialNo, String sBusinessDate,Connection tx) throws Exception{
		String RepayType = "";
		double ActualPayfeeInte  = 0.0;
		double ActualFeeCorp  = 0.0;

		CalcLoanPay Calc = new CalcLoanPay();
		
		LedgerDetail rLedgerDetail = new LedgerDetail();
		LedgerGeneral rLedgerGeneral = new LedgerGeneral();
		LoanBalance rLoanBalance = new LoanBalance();
		BackBill rBackBill = new BackBill();
		LoanBackStatus rLoanBackStatus = new LoanBackStatus();
		
		// All writers are opened on tx before the read so that every change goes through the same
		// connection.
		rBackBill.OpenInsertBackBill(tx);
		rLoanBackStatus.OpenUpdateSql(tx);
		rLoanBackStatus.OpenInsertLoanBackStatus(tx);
		rLoanBalance.OpenUpdateLoanBalance(tx);
		rLedgerDetail.OpenInsertLedgerDetail(tx);
		rLedgerGeneral.OpenUpAndInLedgerGeneral(tx);
		
		PreparedStatement ps = null;
		ResultSet DS = null;
	
		HashMap InitPayPara = new HashMap<>();
		
		String ssBillSql  ="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
		" dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		
		ps = tx.prepareStatement(ssBillSql);
		ps.setString(1, sSerialNo);
		DS = ps.executeQuery();
		if(DS.next()){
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
			
			
			rLoanBalance.SetLoanBalance(DS.getString("PutOutNo"), tx);
			
			// These are outstanding fee interest and fee principal for the exact installment. If
			// no row is found, both stay 0.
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
				double fForwardCorpFee = DS.getDouble("ActualpayAmount1")-ActualPayfeeInte;
				if(fForwardCorpFee > 0){
					// When outstanding fee interest is zero or below, fee interest is booked as 0
					// and all of fForwardCorpFee goes to principal.
					if(ActualPayfeeInte > 0){
						// Pay* keys hold amounts rounded to 2 decimals, while Actual* keys keep
						// the unrounded value.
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
				// For these bank codes, cash flow is the sum of the dc* actual columns, fine
				// columns included. Otherwise it is overdue principal plus the three actual
				// interest columns, without fines.
				if("RL20160427000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160509000001".equals(rLoanBalance.getBankCodeNo())){
					InitPayPara = SetInputPara(InitPayPara, "PayCashFlow", DS.getDouble("dcActualCorp")+DS.getDouble("dcActualInte")+DS.getDouble("dcActualInnerFine")+DS.getDouble("dcActualOutFine"));
				}else{
					InitPayPara = SetInputPara(InitPayPara, "PayCashFlow", DS.getDouble("ActualOverdueCorp")+DS.getDouble("ActualInte")+DS.getDouble("ActualInnerInte")+DS.getDouble("ActualOutInte"));
				}
			}else{
				// When the fee is fully paid, the whole outstanding fee interest and principal
				// from loanback_status are booked, not the bill's paid amount.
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
			// In either branch, PayFineAmt is the paid inner fine plus the paid outer fine.
			if("RL20160509000001".equals(rLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(rLoanBalance.getBankCodeNo())){
				InitPayPara = SetInputPara(InitPayPara, "PayFineAmt", DS.getDouble("ActualInnerInteFine")+DS.getDouble("ActualOutInteFine"));
			}else{
				InitPayPara = SetInputPara(InitPayPara, "PayFineAmt", DS.getDouble("ActualInnerInteFine")+DS.getDouble("ActualOutInteFine"));
			}
			
			// The new bill number is JRNO followed by the source serial. For example, "T1" and
			// "S9" give "T1S9". It is used as both BillNo and SerialNo.
			String sBillNo= JRNO+sSerialNo;
			// The manager fee keys mirror the unrounded fee amounts chosen above.
			InitPayPara = SetInputPara(InitPayPara, "ManagerFeeCorp",getDoubleInputPara(InitPayPara, "ActualFeeCorp"));
			InitPayPara = SetInputPara(InitPayPara, "ManagerFeeInte", getDoubleInputPara(InitPayPara, "ActualPayfeeInte"));
			System.out.println("##########################="+getDoubleInputPara(InitPayPara, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(InitPayPara, "ActualPayfeeInte"));
			InitPayPara = SetInputPara(InitPayPara, "TransNo", JRNO);
			InitPayPara = SetInputPara(InitPayPara, "BillNo", JRNO+sSerialNo);
			InitPayPara = SetInputPara(InitPayPara, "SerialNo", sBillNo);
			InitPayPara = SetInputPara(InitPayPara, "AccDate", DS.getString("AccDate"));
			// The new bill is always written with deduct type "B" and bill type "03", whatever the
			// source bill's type was.
			InitPayPara = SetInputPara(InitPayPara, "DeductType", "B");
			InitPayPara = SetInputPara(InitPayPara, "PutOutNo", DS.getString("PutOutNo"));
			InitPayPara = SetInputPara(InitPayPara, "STerm", DS.getInt("STerm"));
			InitPayPara = SetInputPara(InitPayPara, "AheadNum", DS.getInt("AheadNum"));
			InitPayPara = SetInputPara(InitPayPara, "BillType", "03");
			InitPayPara = SetInputPara(InitPayPara, "PayDate", DS.getString("PayDate"));
			InitPayPara = SetInputPara(InitPayPara, "SendDate", DS.getString("SendDate"));
			InitPayPara = SetInputPara(InitPayPara, "Currency", rLoanBalance.getCurrency());
			InitPayPara = SetInputPara(InitPayPara, "OrgID", rLoanBalance.getOrgID());
			InitPayPara = SetInputPara(InitPayPara, "LoanTerm", rLoanBalance.getLoanTerm());
			InitPayPara = SetInputPara(InitPayPara, "BusinessType", rLoanBalance.getBusinessType());
			InitPayPara = SetInputPara(InitPayPara, "GracePeriod", rLoanBalance.getGracePeriod());
			InitPayPara = SetInputPara(InitPayPara, "CustomerType", rLoanBalance.getCustomerType());
			InitPayPara = SetInputPara(InitPayPara, "BankCodeNo", rLoanBalance.getBankCodeNo());
			// These three default to 0 and are overwritten only by the bank-code branches below
			// when agvFlags is "1".
			InitPayPara = SetInputPara(InitPayPara, "MonyInte", 0);
			InitPayPara = SetInputPara(InitPayPara, "PayMonyInte", 0);
			InitPayPara = SetInputPara(InitPayPara, "ConFeeInte", 0);
			InitPayPara = SetInputPara(InitPayPara, "TopBusinessType", rLoanBalance.getTopBusinessType());

			checkFinsh(DS.getString("PutOutNo"), DS.getInt("STerm"), DS.getInt("AheadNum"), DS.getDouble("ActualOverdueCorp"), DS.getDouble("ActualInte"),
					DS.getDouble("ActualInnerInte"), DS.getDouble("ActualOutInte"), DS.getDouble("ActualInnerInteFine"), DS.getDouble("ActualOutInteFine"),DS.getDouble("ActualPayAmount1"),tx);
			
			// "1" means the installment has no bill yet that credited the fee subjects.
			String agvFlags = checkAGVFee(DS.getString("PutOutNo"), DS.getInt("STerm"), DS.getInt("AheadNum"), tx);
			
			// This query is filtered by term and loan only, not AheadNum. The first returned row
			// is used, and all three values stay 0 when there is none.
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
			// Finds the earliest unpaid due date on or before the business date. The business date
			// is used when none is found.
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
				// Each value is rounded to 2 decimals. All three bank-code branches set the same
				// keys the same way.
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

			
			// The bill and installment status are computed from InitPayPara first. The batch
			// serial is then copied onto the bill before the writes are queued.
			Calc.CalcBackBill(InitPayPara,  rBackBill);
			rBackBill.setBatchSerialNo(getStringInputPara(InitPayPara, "batchserialno"));
			Calc.CalcLoanIRRBackStatus(InitPayPara, rLoanBackStatus);
			rLoanBackStatus.UpdateSql();
			rBackBill.InsertBackBill();
			rLoanBalance.UpdateLoanBalance();
			
			// Ledger posting receives the same LoanBalance and BackBill objects, so it must run
			// after they are filled.
			LedgerDeal(rLedgerDetail,rLedgerGeneral,InitPayPara,register("LoanBalance", rLoanBalance).register("BackBill", rBackBill));

			// Bill, status and balance batches are flushed before the ledger batches.
			rBackBill.executeBatch();
			rLoanBackStatus.executeBatch();
			rLoanBalance.executeBatch();
			

			rLedgerDetail.executeBatch();
			rLedgerGeneral.executeBatch();
			rBackBill.executeBatch();
			// Runs after every batch is flushed on tx, so the general-ledger pass for the loan
			// sees the rows just written.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(
					InitPayPara, "PutOutNo"), tx);
		}
		// Writers are closed whether or not a bill row was found.
		rBackBill.close();
		rLoanBackStatus.close();
		rLoanBalance.close();
		rLedgerDetail.close();
		rLedgerGeneral.close();
		if(DS!=null) DS.close();
		if(ps!=null) ps.close();		
		
	}
}
