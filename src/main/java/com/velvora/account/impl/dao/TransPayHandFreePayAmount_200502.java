/*
 * Posts repayment, fee and waiver bills for loans and mirrors each posting in the ledger. Every
 * routine reads its source rows over the caller's Connection and builds a key/value map with
 * SetInputPara. It hands that map to CalcLoanPay, CalcAheadPay or CalcLoanPay2, which fill the
 * BackBill, LoanBackStatus and LoanBalance objects whose statements were opened first. LedgerDeal
 * and register, inherited from TransProvider, then build ledger entries from the same map and
 * objects, and each routine flushes its batches with executeBatch in a fixed order. Most
 * single-bill routines finish with UpdateLedgerGeneral.HandLedgerGeneral on the loan. Bill numbers
 * come from DBFunction.getSerialNo, from a date-prefixed counter seeded by NumberTools.getMaxNo,
 * or from TransNo joined to a source number.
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
 * Posting routines for repayments, prepayments, fee amortisation, consultancy fees, waivers and
 * batch deductions on a loan (PutOutNo). Each one fills a parameter map and lets a Calc* helper
 * populate BackBill, LoanBackStatus and LoanBalance. It then posts ledger entries through
 * LedgerDeal and flushes the queued batches. The single-bill routines do not call commit; the
 * Batch* routines commit every 500 items and roll back on failure.
 */
public class TransPayHandFreePayAmount_200502 extends TransProvider implements TransactionImpl {

	/**
	 * Entry point through TransactionImpl. BillNo is passed on as the Back_Bill number to read;
	 * sParam and inParams are not used.
	 */
	@Override
	public void execute(String TransNo, String BillNo, String sParam, String FormNo, ASValuePool inParams, Connection Conn) throws Exception {
		// Passes BillNo on as the waiver routine's obligorno. HandFreePayAmount replaces FormNo
		// with TransNo plus its own new serial before using it, so the FormNo passed here does not
		// reach the posting.
		HandFreePayAmount(TransNo,BillNo,FormNo,Conn);
	}
	
	// 入账检查：本期不存在足额未还的记录时返回true
	public boolean check(String PutOutNo,int STerm,int AheadNum,double PayOverdueCorp,
			double PayInte,double PayInnerInte,double PayOutInte,
			double PayInnerInteFine,double PayOutInteFine,Connection conn) throws Exception{
		// The callers shown here throw when this returns true. It is true when no LoanBack_Status
		// row for this term can absorb every amount being posted. A row only counts if Pay minus
		// Actual is at least the posted amount for each component and PayOffFlag is '0'. It must
		// also be due: for AheadNum 0 its Paydate must not pass the loan's calcdayintedate, and
		// for AheadNum 1 or more its AccDate must not pass the business date. Example: PayInte 100
		// and ActualInte 60 leave 40, so posting ActualInte 50 finds no row and returns true.
		boolean b = true;
		// PutOutNo is escaped with escapeSql and appears twice: once for the term and once inside
		// the calcdayintedate subquery. STerm and AheadNum are ints, and the six amounts are
		// appended as Java double text. The business date is read from SystemConfig on every call.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum
				+" and PayOverdueCorp-ActualOverdueCorp>="+PayOverdueCorp
				+" and PayInte-ActualInte>="+PayInte
				+" and PayInnerInte-ActualInnerInte>="+PayInnerInte
				+" and PayOutInte-ActualOutInte>="+PayOutInte
				+" and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine
				+" and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine
				+" and PayOffFlag='0'"
				+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or "
				+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		// Only whether a row exists matters; no column of the row is read.
		if (rs.next()) {
			b = false;
		} else {
			b = true;
		}
		rs.close();
		st.close();
		return b;
	}

	/**
	 * Returns "0" when the posted amounts, PayAmount1 included, exactly equal what the term still
	 * owes on every component, that is, when this posting would clear the term; otherwise "1".
	 * Each difference is tested with an exact =0 and no rounding. Unlike check(), there is no
	 * PayOffFlag or due-date condition.
	 */
	public String checkFinsh(String PutOutNo,int STerm,int AheadNum,double PayOverdueCorp,
			double PayInte,double PayInnerInte,double PayOutInte,
			double PayInnerInteFine,double PayOutInteFine,double payamount1,Connection conn) throws Exception{
		String payOffFlag = "1";
		// Each component is tested as scheduled minus paid minus the posted amount equal to zero.
		// PayAmount1 is included here, which check() leaves out.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum
				+" and PayOverdueCorp-ActualOverdueCorp-"+PayOverdueCorp+"=0"
				+" and PayInte-ActualInte-"+PayInte+"=0"
				+" and PayInnerInte-ActualInnerInte-"+PayInnerInte+"=0"
				+" and PayOutInte-ActualOutInte-"+PayOutInte+"=0"
				+" and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFine+"=0"
				+" and PayOutInteFine-ActualOutInteFine-"+PayOutInteFine+"=0"
				+" and payamount1-ActualPayAmount1- "+payamount1+"=0";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		// Example: PayInte 100, ActualInte 60 and a posted ActualInte 40 net to 0 on interest. If
		// every other component, PayAmount1 included, also nets to 0, the row matches and "0" is
		// returned.
		if (rs.next()) {
			payOffFlag="0";
		} else {
			payOffFlag="1";
		}
		rs.close();
		st.close();
		return payOffFlag;
	}
	
	// 担保费判断
	public String checkAGVFee(String PutOutNo,int STerm,int AheadNum,Connection conn) throws Exception{
		// Returns "0" when this term, AheadNum included, already has a Back_Bill whose BillNo
		// appears in ledger_detail with a transid starting 7003 and a positive credit on either of
		// the two listed subjects; otherwise "1". HandirrPayAcc posts the deferred fee amounts
		// only when this is "1".
		String b = "1";
		// PutOutNo is used twice, to restrict the ledger_detail subquery and the outer back_bill
		// rows. STerm and AheadNum are concatenated as ints.
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0)" 
			+" and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' "
			+"  and sterm="+STerm+" and aheadnum= "+AheadNum;
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		// select 1 only tests whether such a bill exists.
		if (rs.next()) {
			b="0";
		} else {
			b="1";
		}
		rs.close();
		st.close();
		return b;
	}
	//判断账上金额是否足够进行摊销操作，足够时返回false
	public boolean checkBalance(String PutOutNo,String subjectno,double dAmount,Connection conn) throws Exception{
		// Returns false when the loan's ledger_general row for subjectno holds at least dAmount as
		// debitbalance plus creditbalance. Otherwise it returns true, including when the subject
		// has no row. The callers shown throw on true. Example: balances 80 and 0 against dAmount
		// 100 give true.
		boolean b = true;
		// The debit and credit balances are added, not netted, before the comparison with dAmount.
		// The subject number is escaped like PutOutNo.
		String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'" 
			+" and (debitbalance+creditbalance)>="+dAmount
			+" and subjectno='"+StringEscapeUtils.escapeSql(subjectno)+"'";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		// One matching ledger_general row is enough; no balance value is read into Java.
		if (rs.next()) {
			b = false;
		} else {
			b = true;
		}
		rs.close();
		st.close();
		return b;
	}

	/**
	 * Posts a type-03 bill (DeductType B) for an IRR repayment read from an unposted (BillStatus
	 * '0') Back_Bill, splitting the fee part between fee interest and fee principal. The new bill
	 * number is TransNo followed by BillNo. Nothing is written when the bill is not found.
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {
		String sFormNo = "";
		double dFeeInte = 0.0D;
		double dFeeDefault = 0.0D;
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		// Each entity opens its prepared statements on Conn before use. Insert and Update calls
		// below queue rows, and executeBatch writes them. Back_Bill is opened for insert because
		// this routine writes a new type-03 bill; the source bill is not updated.
		oBackBill.OpenInsertBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBackStatus.OpenInsertLoanBackStatus(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);	
		// The keys set here are read back by the Calc helpers and LedgerDeal. The result of every
		// SetInputPara call is assigned back to mapParamets.
		HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();		
		// Only a bill still in BillStatus '0' is read. Otherwise the method queues nothing and
		// only closes what it opened.
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
				+ "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, "
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
				+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus"
				+ ",batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			// The pay and actual amounts of every component, the dc* amounts, and the batch serial
			// and channel are copied from the source bill unchanged.
			mapParamets = SetInputPara(mapParamets,
					"PayInte", rsBackBill.getDouble("PayInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInte", rsBackBill.getDouble("ActualInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"PayOutInte", rsBackBill.getDouble("PayOutInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"PayMoney", rsBackBill.getDouble("PayMoney"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayCorp", rsBackBill.getDouble("dcPayCorp"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualCorp", rsBackBill.getDouble("dcActualCorp"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayInte", rsBackBill.getDouble("dcPayInte"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualInte", rsBackBill.getDouble("dcActualInte"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayInnerFine", rsBackBill.getDouble("dcPayInnerFine"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualInnerFine", rsBackBill.getDouble("dcActualInnerFine"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayOutFine", rsBackBill.getDouble("dcPayOutFine"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualOutFine", rsBackBill.getDouble("dcActualOutFine"));			
			mapParamets = SetInputPara(mapParamets,
					"dcPayDate", rsBackBill.getString("dcPayDate"));
			mapParamets = SetInputPara(mapParamets,
					"dcStatus", rsBackBill.getString("dcStatus"));
			mapParamets = SetInputPara(mapParamets,
					"batchserialno", rsBackBill.getString("batchserialno"));
			mapParamets = SetInputPara(mapParamets,
					"TranSchannel", rsBackBill.getString("transchannel"));
			// The loan is loaded before the fee split because its BankCodeNo chooses the cash-flow
			// formula below.
			oLoanBalance.SetLoanBalance(rsBackBill.getString("PutOutNo"), Conn);
			
			// Remaining fee interest and fee principal are computed in SQL as scheduled minus
			// already paid, for the bill's own term and AheadNum.
			PreparedStatement psLoanBackStatus = 
					Conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "
							+ " and putoutno=?  and  aheadnum=?");
			psLoanBackStatus.setInt(1, rsBackBill.getInt("STerm"));
			psLoanBackStatus.setString(2, rsBackBill.getString("PutOutNo"));	
			psLoanBackStatus.setInt(3, rsBackBill.getInt("AheadNum"));
			ResultSet rsLoanBackStatus = psLoanBackStatus.executeQuery();
			// Only the remaining fee interest and fee principal of the matching term and AheadNum
			// are used; with no row both stay 0.
			if (rsLoanBackStatus.next()) {				
				dFeeInte = rsLoanBackStatus.getDouble("feeinte");
				dFeeDefault = rsLoanBackStatus.getDouble("feecorp");
				rsLoanBackStatus.getDouble("cashflow");
			}
			rsLoanBackStatus.close();
			psLoanBackStatus.close();
			
			// A PayAmount1 not yet fully paid means the fee was paid in part. The paid amount goes
			// to fee interest first and only the excess to fee principal. Example: 50 paid against
			// fee interest 20 gives PayFeeInte 20 and PayFeeCorp 30; 15 paid gives PayFeeInte 15
			// and PayFeeCorp 0.
			if (rsBackBill.getDouble("PayAmount1")> rsBackBill.getDouble("ActualpayAmount1")){
				double dpayFeeDefault = rsBackBill.getDouble("ActualpayAmount1")-dFeeInte;
				if (dpayFeeDefault > 0.0D) {
					// With no fee interest left, fee interest is posted as 0 and fee principal
					// takes the paid amount less that remaining fee interest.
					if (dFeeInte >0.0D){
						//已还金额先抵扣手续费利息，余额抵扣手续费本金
						mapParamets = SetInputPara(mapParamets,
							"PayFeeInte", NumberTools.round(dFeeInte,2));
						mapParamets = SetInputPara(mapParamets,
								"ActualPayfeeInte", dFeeInte);
						mapParamets = SetInputPara(mapParamets,
								"PayFeeCorp", NumberTools.round(dpayFeeDefault,2));
						mapParamets = SetInputPara(mapParamets,
								"ActualFeeCorp",dpayFeeDefault);
					}else{
						mapParamets = SetInputPara(mapParamets,
								"PayFeeInte", 0);
						mapParamets = SetInputPara(mapParamets,
								"ActualPayfeeInte", 0);
						mapParamets = SetInputPara(mapParamets,
								"PayFeeCorp", NumberTools.round(dpayFeeDefault,2));
						mapParamets = SetInputPara(mapParamets,
								"ActualFeeCorp",dpayFeeDefault);
					}					
				} else {
					//已还金额不足手续费利息时只抵扣手续费利息
					mapParamets = SetInputPara(mapParamets,
							"PayFeeInte", rsBackBill.getDouble("ActualpayAmount1"));
					mapParamets = SetInputPara(mapParamets,
							"ActualPayfeeInte",rsBackBill.getDouble("ActualpayAmount1"));
					mapParamets = SetInputPara(mapParamets,
							"PayFeeCorp", 0);
					mapParamets = SetInputPara(mapParamets,
							"ActualFeeCorp",0);
				}
				// For these three bank codes the cash-flow total comes from the dc* actual
				// amounts. For every other bank code it is overdue principal plus the three
				// interest components.
				if ("RL20160427000001".equals(oLoanBalance.getBankCodeNo())||"RL20160801000001".equals(oLoanBalance.getBankCodeNo())||"RL20160509000001".equals(oLoanBalance.getBankCodeNo())){
					//还款现金流合计
					mapParamets = SetInputPara(mapParamets,
							"PayCashFlow", rsBackBill.getDouble("dcActualCorp")+rsBackBill.getDouble("dcActualInte")+rsBackBill.getDouble("dcActualInnerFine")+ rsBackBill.getDouble("dcActualOutFine"));
				}else{
					// Example for any other bank code: overdue principal 500, interest 30, inner
					// interest 5 and out interest 0 give PayCashFlow 535.
					mapParamets = SetInputPara(mapParamets,
							"PayCashFlow", rsBackBill.getDouble("ActualOverdueCorp")+rsBackBill.getDouble("ActualInte")+rsBackBill.getDouble("ActualInnerInte")+ rsBackBill.getDouble("ActualOutInte"));
				}	
			} else {
				// PayAmount1 fully paid: the term's whole remaining fee interest and fee principal
				// are posted.
				mapParamets = SetInputPara(mapParamets,
						"PayFeeInte", NumberTools.round(dFeeInte,2));
				mapParamets = SetInputPara(mapParamets,
						"ActualPayfeeInte", dFeeInte);
				mapParamets = SetInputPara(mapParamets,
						"PayFeeCorp", NumberTools.round(dFeeDefault,2));
				mapParamets = SetInputPara(mapParamets,
						"ActualFeeCorp", dFeeDefault);	
				// The same three-bank-code choice as in the partial-payment branch, so PayCashFlow
				// is computed the same way whichever fee branch is taken.
				if ("RL20160427000001".equals(oLoanBalance.getBankCodeNo())||"RL20160801000001".equals(oLoanBalance.getBankCodeNo())||"RL20160509000001".equals(oLoanBalance.getBankCodeNo())){
					//还款现金流合计
					mapParamets = SetInputPara(mapParamets,
							"PayCashFlow", rsBackBill.getDouble("dcActualCorp")+rsBackBill.getDouble("dcActualInte")+rsBackBill.getDouble("dcActualInnerFine")+ rsBackBill.getDouble("dcActualOutFine"));
				}else{
					mapParamets = SetInputPara(mapParamets,
							"PayCashFlow", rsBackBill.getDouble("ActualOverdueCorp")+rsBackBill.getDouble("ActualInte")+rsBackBill.getDouble("ActualInnerInte")+ rsBackBill.getDouble("ActualOutInte"));
				}	
			}
			// PayFineAmt is paid inner fine plus paid out fine in both branches; for example 12 +
			// 8 gives 20.
			if(!"RL20160509000001".equals(oLoanBalance.getBankCodeNo())&&!"RL20160801000001".equals(oLoanBalance.getBankCodeNo()))
				mapParamets = SetInputPara(mapParamets,	"PayFineAmt", (rsBackBill.getDouble("ActualInnerInteFine")+rsBackBill.getDouble("ActualOutInteFine")));
			else
				mapParamets = SetInputPara(mapParamets,	"PayFineAmt", rsBackBill.getDouble("ActualInnerInteFine")+rsBackBill.getDouble("ActualOutInteFine"));	
			// SerialNo and the new bill's BillNo are both TransNo followed by the source BillNo.
			// Posting the same source bill again therefore produces the same number.
			sFormNo = TransNo + BillNo;
			// The manager fee amounts take whichever fee principal and fee interest were chosen
			// above.
			mapParamets = SetInputPara(mapParamets,
					"ManagerFeeCorp", getDoubleInputPara(mapParamets, "ActualFeeCorp"));//管理费本金
			mapParamets = SetInputPara(mapParamets,
					"ManagerFeeInte", getDoubleInputPara(mapParamets, "ActualPayfeeInte"));//管理费利息
			System.out.println("##########################="+getDoubleInputPara(mapParamets, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(mapParamets, "ActualPayfeeInte"));
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", TransNo+BillNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", sFormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			// The map carries DeductType B here, whereas HandPayAcc sets S for an ordinary
			// repayment.
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "B");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"STerm", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets,
					"AheadNum", rsBackBill.getInt("AheadNum"));
			// BillType is fixed at 03 whatever the type of the source bill.
			mapParamets = SetInputPara(mapParamets,
					"BillType", "03");
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));			
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID()); 
			mapParamets = SetInputPara(mapParamets,
					"LoanTerm", oLoanBalance.getLoanTerm());	

			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());	
			
			// Deferred-fee amortisation defaults to zero. It is overwritten further down only for
			// the listed bank codes and only when checkAGVFee returns "1".
			mapParamets = SetInputPara(mapParamets,
					"MonyInte", 0);	//剩余手续费本金利息入账部分
			mapParamets = SetInputPara(mapParamets,
					"PayMonyInte", 0);	//剩余手续费利息入账部分
			mapParamets = SetInputPara(mapParamets,
					"ConFeeInte", 0);	//剩余咨询费利息入账部分
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			
			checkFinsh(rsBackBill.getString("PutOutNo"),rsBackBill.getInt("STerm"),rsBackBill.getInt("AheadNum"),rsBackBill.getDouble("ActualOverdueCorp"),rsBackBill.getDouble("ActualInte"),rsBackBill.getDouble("ActualInnerInte"),rsBackBill.getDouble("ActualOutInte"),rsBackBill.getDouble("ActualInnerInteFine"),rsBackBill.getDouble("ActualOutInteFine"),rsBackBill.getDouble("ActualPayAmount1"),Conn);//判断费用是否还清
			
			// The flag is read before the amortisation amounts are chosen so it can gate them
			// below. "1" means this term has no bill matched by a qualifying fee ledger entry.
			String sAGVFeeFlag = checkAGVFee(rsBackBill.getString("PutOutNo"),rsBackBill.getInt("STerm"),rsBackBill.getInt("AheadNum"),Conn);
			
			// This lookup filters on STerm and PutOutNo only. If several AheadNum rows share the
			// term, the first row returned supplies the values.
			PreparedStatement psLoanBackStatus2 = 
					Conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=?"
							+ " and putoutno=?");
			psLoanBackStatus2.setInt(1, rsBackBill.getInt("STerm"));
			psLoanBackStatus2.setString(2, rsBackBill.getString("PutOutNo"));	
			ResultSet rsLoanBackStatus2 = psLoanBackStatus2.executeQuery();
			double dMonyInte = 0;	//剩余手续费本金利息入账部分
			double dPayMonyInte = 0;	//剩余手续费利息入账部分
			double dConFeeInte = 0;	//剩余咨询费利息入账部分
			if (rsLoanBackStatus2.next()) {				
				dMonyInte = rsLoanBackStatus2.getDouble("feedeferredvalue");
				dPayMonyInte = rsLoanBackStatus2.getDouble("feeinte");
				dConFeeInte = rsLoanBackStatus2.getDouble("confee");
			}
			rsLoanBackStatus2.close();
			psLoanBackStatus2.close();
						
			String sOCCURDATE="";
			String sMaxPayDate2 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
			PreparedStatement ps3 = Conn.prepareStatement(sMaxPayDate2);
			ps3.setString(1, rsBackBill.getString("PutOutNo"));
			ResultSet rs2 = ps3.executeQuery();
			if (rs2.next()) {
				sOCCURDATE = DataConvert.toString(rs2.getString("PayDate"));
			}
			rs2.close();
			ps3.close();
			if(sOCCURDATE=="")
				sOCCURDATE=AccDate;
			// All three branches post the term's feedeferredvalue, feeinte and confee rounded to 2
			// places. A bank code outside these lists, or a flag of "0", keeps the zeros.
			if("1".equals(sAGVFeeFlag) && (oLoanBalance.getBankCodeNo().equals("RL20160427000001")||oLoanBalance.getBankCodeNo().equals("RL20160509000001")||oLoanBalance.getBankCodeNo().equals("RL20160801000001")||oLoanBalance.getBankCodeNo().equals("RL20160418000001")||oLoanBalance.getBankCodeNo().equals("RL20141128000002")||oLoanBalance.getBankCodeNo().equals("RL20150105000002")||oLoanBalance.getBankCodeNo().equals("RL20160413000004")||oLoanBalance.getBankCodeNo().equals("RL20150331000005")||oLoanBalance.getBankCodeNo().equals("RL20160602000001")||oLoanBalance.getBankCodeNo().equals("RL20151021000002")||oLoanBalance.getBankCodeNo().equals("RL20151127000001"))){					
				mapParamets = SetInputPara(mapParamets,"MonyInte", NumberTools.round(dMonyInte,2));	
				mapParamets = SetInputPara(mapParamets,"PayMonyInte", NumberTools.round(dPayMonyInte,2));
				mapParamets = SetInputPara(mapParamets,"ConFeeInte", NumberTools.round(dConFeeInte,2));
			}else if("1".equals(sAGVFeeFlag) && (oLoanBalance.getBankCodeNo().equals("RL20150629000003")||oLoanBalance.getBankCodeNo().equals("RL20151110000001")||oLoanBalance.getBankCodeNo().equals("RL20151214000001"))){
				mapParamets = SetInputPara(mapParamets,"MonyInte", NumberTools.round(dMonyInte,2));	
				mapParamets = SetInputPara(mapParamets,"PayMonyInte", NumberTools.round(dPayMonyInte,2));
				mapParamets = SetInputPara(mapParamets,"ConFeeInte", NumberTools.round(dConFeeInte,2));
			}else if("1".equals(sAGVFeeFlag) && oLoanBalance.getBankCodeNo().equals("RL20151210000001")){
				mapParamets = SetInputPara(mapParamets,"MonyInte", NumberTools.round(dMonyInte,2));	
				mapParamets = SetInputPara(mapParamets,"PayMonyInte", NumberTools.round(dPayMonyInte,2));
				mapParamets = SetInputPara(mapParamets,"ConFeeInte", NumberTools.round(dConFeeInte,2));
			}
			
			// CalcBackBill and CalcLoanIRRBackStatus read the map, so every key above must be set
			// before this point.
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();
			// CalcBackBill fills the new bill from the map. The source bill's batch serial is then
			// copied onto it.
			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			oBackBill.setBatchSerialNo(getStringInputPara(mapParamets, "batchserialno"));
			// The schedule update is prepared by CalcLoanIRRBackStatus, the variant used for these
			// IRR postings, rather than CalcLoanBackStatus.
			oCalcLoanPay.CalcLoanIRRBackStatus(mapParamets, oLoanBackStatus);
			// The schedule update, the new bill and the balance update are queued here. LedgerDeal
			// below works on the same objects after they have been filled.
			oLoanBackStatus.UpdateSql();
			oBackBill.InsertBackBill();
			oLoanBalance.UpdateLoanBalance();
			// LedgerDeal receives the same LoanBalance and BackBill objects whose updates were
			// just queued, registered under these names.
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));
			
			// Batches are flushed only after LedgerDeal has queued its entries. HandLedgerGeneral
			// runs last, so the rows queued above are already written when it reads the loan.
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			oBackBill.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}		
		// These are closed whether or not a source bill was found.
		oBackBill.close();
		oLoanBackStatus.close();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}
		
	/**
	 * Posts an unposted Back_Bill against its schedule term, updating the term, the loan balance
	 * and the ledger with DeductType S. Throws the duplicate-entry message when check() finds no
	 * term that can absorb the amounts.
	 */
	public void HandPayAcc(String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {
		String sFormNo = "";
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		// Opened for update, because this routine marks the existing source bill instead of
		// inserting a new one.
		oBackBill.OpenUpdateBackBill(Conn);		
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBackStatus.OpenInsertLoanBackStatus(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);	
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
			+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
			+ "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
			+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,"
				+ "dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
			+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		psBackBill.setString(1, BillNo);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			// check() runs before anything is queued, so a rejected bill leaves no pending rows
			// behind. The amounts tested are the bill's actual amounts.
			if (check(rsBackBill.getString("PutOutNo"),rsBackBill.getInt("STerm"),rsBackBill.getInt("AheadNum"),
					rsBackBill.getDouble("ActualOverdueCorp"), rsBackBill.getDouble("ActualInte"), 
					rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte") ,rsBackBill.getDouble("ActualInnerInteFine"),
					rsBackBill.getDouble("ActualOutInteFine") ,Conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// SerialNo is TransNo plus the source BillNo, while the map's BillNo stays the source
			// number so the update targets that bill.
			sFormNo = TransNo + BillNo;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", BillNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", sFormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"STerm", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets,
					"AheadNum", rsBackBill.getInt("AheadNum"));
			// BillType is kept from the source bill, unlike HandirrPayAcc, which forces 03.
			mapParamets = SetInputPara(mapParamets,
					"BillType", rsBackBill.getString("BillType"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			// The loan is loaded from the PutOutNo just put in the map; Currency, OrgID and the
			// other loan fields below come from it.
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID()); 
			mapParamets = SetInputPara(mapParamets,
					"LoanTerm", oLoanBalance.getLoanTerm());	
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			// The pay and actual amounts of every component are copied as read. CalcLoanPay
			// applies them to the bill, the term and the loan.
			mapParamets = SetInputPara(mapParamets,
					"PayInte", rsBackBill.getDouble("PayInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInte", rsBackBill.getDouble("ActualInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"PayOutInte", rsBackBill.getDouble("PayOutInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"PayMoney", rsBackBill.getDouble("PayMoney"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayCorp", rsBackBill.getDouble("dcPayCorp"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualCorp", rsBackBill.getDouble("dcActualCorp"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayInte", rsBackBill.getDouble("dcPayInte"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualInte", rsBackBill.getDouble("dcActualInte"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayInnerFine", rsBackBill.getDouble("dcPayInnerFine"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualInnerFine", rsBackBill.getDouble("dcActualInnerFine"));
			mapParamets = SetInputPara(mapParamets,
					"dcPayOutFine", rsBackBill.getDouble("dcPayOutFine"));
			mapParamets = SetInputPara(mapParamets,
					"dcActualOutFine", rsBackBill.getDouble("dcActualOutFine"));			
			mapParamets = SetInputPara(mapParamets,
					"dcPayDate", rsBackBill.getString("dcPayDate"));
			mapParamets = SetInputPara(mapParamets,
					"dcStatus", rsBackBill.getString("dcStatus"));
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"TranSchannel",rsBackBill.getString("transchannel"));
			// Only for TransNo 2701: PaySum is PayOverdueCorp plus PayInte summed over every
			// BillType 11 bill of the loan. nvl makes it 0 when there are none.
			if(TransNo.equals("2701")){
				PreparedStatement psLoanStatus3 = Conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				psLoanStatus3.setString(1, oLoanBalance.getPutOutNo());
				ResultSet rsLoanStatus3 = psLoanStatus3.executeQuery();
				double payAmt=0;
				if(rsLoanStatus3.next())	payAmt = rsLoanStatus3.getDouble("paySum");
				rsLoanStatus3.close();
				mapParamets = SetInputPara(mapParamets, "PaySum", payAmt);//BillType 11 的已还本息合计
			}
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();

			// CalcBackBill fills the bill update, and CalcLoanBackStatus fills the schedule-term
			// update, from the same map.
			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			oCalcLoanPay.CalcLoanBackStatus(mapParamets, oLoanBackStatus);
			oLoanBackStatus.UpdateSql();
			// The schedule batch is flushed here, before CalcLoanBalanceLoanStatus runs with Conn.
			// The bill, balance and ledger batches are flushed only after LedgerDeal.
			oLoanBackStatus.executeBatch();
			
			// This fills oLoanBalance from the map and, unlike CalcLoanBalance in HandPayAccDC,
			// also receives the connection.
			oCalcLoanPay.CalcLoanBalanceLoanStatus(mapParamets, oLoanBalance,Conn);
			oBackBill.UpdateBackBill();
			oLoanBalance.UpdateLoanBalance();			
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));
			// The bill, balance and ledger batches are written here, after LedgerDeal has queued
			// its entries on the same objects.
			oBackBill.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			// For TransNo 2401 and 2001, CalcLoanPay2 runs after all batches are flushed, so it
			// sees this posting in the database.
			if(TransNo.equals("2401")||TransNo.equals("2001")){
				CalcLoanPay2 oCalcLoanPay2= new CalcLoanPay2();
				oCalcLoanPay2.LoanBackStatus(mapParamets, Conn);
			}
			// Runs for every TransNo, after the CalcLoanPay2 pass when that applies.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLoanBackStatus.close();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}		
	}
	
	/**
	 * Posts a type-08 payoff bill for loan Loanno, whose business_putout serial is obligorno, on
	 * accounting date FormNo. The next term's fees are pro-rated by days/30. business_putout
	 * PayFeeInte and PayFeeCorp are overwritten with totals that IrrRepayLoan later reduces.
	 */
	public void AutoPayOff(String TransNo,String obligorno,String Loanno,String FormNo,Connection Conn) throws Exception {
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		// No LoanBackStatus object is used; the payoff touches the bill, the loan balance
		// statement and the ledger only.
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);	
		oBackBill.OpenInsertBackBill(Conn);
		HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();		
		String sOCCURDATE="";
		// sAccDate keeps the original date for the bill's AccDate, SendDate and the
		// outstanding-amount query, because FormNo may be replaced below.
		String sAccDate = FormNo;
					
		// The latest occurdate of a 700101 ledger entry for the loan. Being an aggregate, the
		// query returns one row even when no entry exists.
		String sMaxPayDate2 = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		PreparedStatement ps12 = Conn.prepareStatement(sMaxPayDate2);
		ps12.setString(1, Loanno);
		ResultSet rs = ps12.executeQuery();
		if (rs.next()) {
			sOCCURDATE = rs.getString("occurdate");
		}
		rs.close();
		ps12.close();
		// The day after the most recent 700101 ledger entry of the loan. It serves as the
		// effective date once the loan is past its no-accrual limit.
		String sBusinessDate = DateTools.getRelativeDate(sOCCURDATE, "D", 1);
		
		String sMaxPayDatea="";
		// The earliest unpaid due date on or before FormNo. FormNo is escaped into the text and
		// only Loanno is bound.
		String sMaxPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(FormNo)+"' ";
		PreparedStatement ps3 = Conn.prepareStatement(sMaxPayDate);
		ps3.setString(1, Loanno);
		ResultSet rs2b = ps3.executeQuery();
		if (rs2b.next()) {
			sMaxPayDatea = DataConvert.toString(rs2b.getString("PayDate"));
		}
		rs2b.close();
		ps3.close();
		if(sMaxPayDatea=="")
			sMaxPayDatea=FormNo;
		// 最早未结清期次至入账日的天数
		int iMONYCalInte2 = DateTools.getDays(sMaxPayDatea, FormNo);
		
		// The loan is loaded here because getNotCalInte below needs its bank code.
		oLoanBalance.SetLoanBalance(Loanno, Conn);
		GetLedgerDetailList oGetLedgerDetailList = new GetLedgerDetailList();
		// The bank's day limit, read through GetLedgerDetailList. It decides below whether FormNo
		// is replaced by sBusinessDate.
		int iNotCalInte = oGetLedgerDetailList.getNotCalInte(oLoanBalance.getBankCodeNo(),Conn);
		// If the earliest unpaid term is more than the bank's getNotCalInte days before FormNo,
		// every later lookup uses sBusinessDate instead of FormNo. Example: with a limit of 90 and
		// the earliest unpaid term 100 days back, the term and fee queries run as of the day after
		// the last 700101 entry.
		if(iMONYCalInte2 > iNotCalInte)
			FormNo = sBusinessDate;
		// Selects the term after the last one due before FormNo. With no term due earlier, max()
		// is null, so the subquery yields null and no row matches. All three fee amounts and
		// sMaxPayDate3 then keep their initial values.
		PreparedStatement psLoanBackStatus2 = Conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psLoanBackStatus2.setString(1, Loanno);
		psLoanBackStatus2.setString(2, FormNo);
		psLoanBackStatus2.setString(3, Loanno);		
		ResultSet rsLoanBackStatus2 = psLoanBackStatus2.executeQuery();
		int iSTerm = 0;
		int iAheadNum = 0;
		double dFeeDeferredValue=0.0D;
		double dLoanFeeInte2=0.0D;
		double dLoanFeeCorp2=0.0D;
		String sMaxPayDate3="";
		if (rsLoanBackStatus2.next()) {	
			rsLoanBackStatus2.getInt("putoutday");
			dFeeDeferredValue = rsLoanBackStatus2.getDouble("feedeferredvalue");
			dLoanFeeInte2 = rsLoanBackStatus2.getDouble("feeinte");
			dLoanFeeCorp2 = rsLoanBackStatus2.getDouble("FeeCorp");
			sMaxPayDate3 = rsLoanBackStatus2.getString("paydate");
		}
		rsLoanBackStatus2.close();
		psLoanBackStatus2.close();
		// When that next term falls due exactly on FormNo and the gap counted above is exactly 80
		// days, its fees are not pro-rated at all.
		if(sMaxPayDate3.equals(FormNo)&&iMONYCalInte2==80){
			dFeeDeferredValue=0.0D;
			dLoanFeeInte2=0.0D;
			dLoanFeeCorp2=0.0D;
		}		

		// The last term due before FormNo supplies the base date for the day count and the
		// remaining consultancy fee.
		PreparedStatement psLoanBackStatus = Conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psLoanBackStatus.setString(1, Loanno);
		psLoanBackStatus.setString(2, FormNo);
		psLoanBackStatus.setString(3, Loanno);		
		ResultSet rsLoanBackStatus = psLoanBackStatus.executeQuery();
		// sPayDate stays empty and dConfee stays 0 when no term is due before FormNo.
		String sPayDate = "";
		double dConfee = 0.0D;
		if (rsLoanBackStatus.next()) {				
			sPayDate = rsLoanBackStatus.getString("paydate");
			dConfee = rsLoanBackStatus.getDouble("confeeremain");
		}
		rsLoanBackStatus.close();
		psLoanBackStatus.close();
		double dLoanbs=0.0D;	//PayOutFine
		double dPaySreal=0.0D;	//逾期余额
		double dPayInner=0.0D;	//PayInnerInte
		double dPayToff=0.0D;	//TolAMT
		double dPayDaiAmt=0.0D;
		double dCorpFeeBalance=0.0D;
		double dLoanAmount=0.0D;	//Limitsum
		double dCorpInteAmt=0.0D;
		double dCorpInte=0.0D;
		double dPayAmount=0.0D;	//holdbalance
		double dPayWrData=0.0D;	//PayInteFine
		double dManagerFeeCorp=0.0D;
		
		// business_putout is read by the obligorno serial, not by Loanno. TolAMT is computed in
		// SQL as overdue balance plus inner interest plus both inner and out interest fines.
		PreparedStatement psLoanStatus = 
			Conn.prepareStatement("select Limitsum, OverDueBalance,"
					+ "PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
			psLoanStatus.setString(1, obligorno);		
			ResultSet rsLoanStatus = psLoanStatus.executeQuery();
			if (rsLoanStatus.next()) {
				dPaySreal = rsLoanStatus.getDouble("OverDueBalance");
				dPayInner = rsLoanStatus.getDouble("PayInnerInte");
				dPayAmount = rsLoanStatus.getDouble("holdbalance");
				rsLoanStatus.getDouble("PayAmount1");
				rsLoanStatus.getDouble("PayInnerInteFine");	
				dPayToff = rsLoanStatus.getDouble("TolAMT");
				dLoanAmount = rsLoanStatus.getDouble("Limitsum");
				dLoanbs = rsLoanStatus.getDouble("PayOutFine");
				dPayWrData = rsLoanStatus.getDouble("PayInteFine");
			}
			rsLoanStatus.close();
			psLoanStatus.close();

		// Unpaid fee principal and fee interest over every term due on or before FormNo, which may
		// already have been replaced by sBusinessDate.
		double dFeeCorpSum=0.0D;
		double dFeeInteSum=0.0D;
		double dPayOutAmt=0.0D;
		PreparedStatement psLoanStatus31 = 
				Conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
				psLoanStatus31.setString(1, FormNo);		
				psLoanStatus31.setString(2, Loanno);	
				ResultSet rsLoanStatus31 = psLoanStatus31.executeQuery();
				if (rsLoanStatus31.next()) {
					dFeeCorpSum = rsLoanStatus31.getDouble("corp");
					dFeeInteSum = rsLoanStatus31.getDouble("Inte");
				}
				rsLoanStatus31.close();
				psLoanStatus31.close();
				
		// Days from the last due date to FormNo, used in every x/30 pro-rating below. Example:
		// feedeferredvalue 90 over 10 days gives MonyInte 90/30*10 = 30.
		int iMONYCalInte = DateTools.getDays(sPayDate, FormNo);//手续费天数		
		// A fresh Back_Bill serial; SerialNo is TransNo followed by it.
		String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sFormNo = TransNo + sSerialNo;		
		mapParamets = SetInputPara(mapParamets,
				"TransNo", TransNo);
		mapParamets = SetInputPara(mapParamets,
				"BillNo", sSerialNo);
		mapParamets = SetInputPara(mapParamets,
				"SerialNo", sFormNo);
		mapParamets = SetInputPara(mapParamets,
				"AccDate", sAccDate);
		mapParamets = SetInputPara(mapParamets,
				"DeductType", "S");
		mapParamets = SetInputPara(mapParamets,
				"PutOutNo", Loanno);
		// STerm and AheadNum are posted as 0, since iSTerm and iAheadNum are not changed above.
		mapParamets = SetInputPara(mapParamets,
				"STerm", iSTerm);
		mapParamets = SetInputPara(mapParamets,
				"AheadNum", iAheadNum);
		// BillType 08 marks this payoff bill; IrrRepayLoan writes type 07.
		mapParamets = SetInputPara(mapParamets,
				"BillType", "08");
		// PayDate is the last due date before FormNo, empty when no term was due.
		mapParamets = SetInputPara(mapParamets,
				"PayDate", sPayDate);
		// The 8 characters from offset 11 of getTodayNow() are appended to the accounting date as
		// the send time.
		mapParamets = SetInputPara(mapParamets,
				"SendDate", sAccDate+" "+StringFunction.getTodayNow().substring(11, 19));
		mapParamets = SetInputPara(mapParamets,
				"Currency", oLoanBalance.getCurrency());
		mapParamets = SetInputPara(mapParamets,
				"OrgID",oLoanBalance.getOrgID()); 
		mapParamets = SetInputPara(mapParamets,
				"LoanTerm", oLoanBalance.getLoanTerm());	
		mapParamets = SetInputPara(mapParamets,
				"BusinessType", oLoanBalance.getBusinessType());
		mapParamets = SetInputPara(mapParamets,
				"GracePeriod", oLoanBalance.getGracePeriod());
		mapParamets = SetInputPara(mapParamets,
				"CustomerType", oLoanBalance.getCustomerType());
		mapParamets = SetInputPara(mapParamets,
				"BankCodeNo", oLoanBalance.getBankCodeNo());
		mapParamets = SetInputPara(mapParamets,
				"TopBusinessType", oLoanBalance.getTopBusinessType());
		// MonyInte pro-rates the next term's deferred fee on a 30-day basis; for example 90/30*20
		// = 60.
		mapParamets = SetInputPara(mapParamets,
				"MonyInte", NumberTools.round(dFeeDeferredValue/30.0D*iMONYCalInte,2));	//剩余手续费本金利息入账部分
		// PayMonyInte pro-rates the next term's fee interest the same way; for example 45/30*20 =
		// 30.
		mapParamets = SetInputPara(mapParamets,
				"PayMonyInte", NumberTools.round(dLoanFeeInte2/30.0D*iMONYCalInte,2));	//剩余手续费利息入账部分
		// The consultancy fee is taken whole from the last due term's confeeremain, not pro-rated.
		mapParamets = SetInputPara(mapParamets,
				"ConFeeInte", NumberTools.round(dConfee,2));	//剩余咨询费利息入账部分
		
		// Ledger balances of the two subjects; both stay 0 when the loan has no ledger_general
		// rows.
		HashMap<String, Double> lgBalance = LedgerGeneral.getBalance(oLoanBalance.getPutOutNo(), Conn);
		if(lgBalance.size()>0){
			dManagerFeeCorp = NumberTools.toDouble(lgBalance.get("240101002").doubleValue());
			dCorpFeeBalance = NumberTools.toDouble(lgBalance.get("112201009").doubleValue());
		}
		// Outstanding principal and interest of all terms due on or before the original accounting
		// date.
		PreparedStatement psCorpInte = Conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		psCorpInte.setString(1, Loanno);
		psCorpInte.setString(2, sAccDate);
		ResultSet rsCorpInte = psCorpInte.executeQuery();
		if (rsCorpInte.next()) {
			dCorpInte = rsCorpInte.getDouble("CorpInte");
			rsCorpInte.getDouble("FeeCorp");
		}
		psCorpInte.close();
		rsCorpInte.close();
		// TransModle 3 and 4 replace that with dc* principal, interest and fine differences over
		// all terms, with no date limit. They also take the outstanding dc fines as dPayOutAmt.
		if("3".equals(oLoanBalance.getTransModle())||"4".equals(oLoanBalance.getTransModle())){
			PreparedStatement psCorpInteDC = Conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			psCorpInteDC.setString(1, Loanno);
			ResultSet rsCorpInteDC = psCorpInteDC.executeQuery();
			if (rsCorpInteDC.next()) {
				dCorpInte = rsCorpInteDC.getDouble("CorpInte");
				rsCorpInteDC.getDouble("CorpSum");
				rsCorpInteDC.getDouble("FeeCorp");
				dPayOutAmt = rsCorpInteDC.getDouble("PayOutAmt");
			}
			psCorpInteDC.close();
			rsCorpInteDC.close();
		}
		// For TransModle 2, 3 and 4 the outstanding principal and interest is passed on as
		// PayDaiCorpInteAmt. For mode 1 it stays 0, and PayDaiAmt takes business_putout's TolAMT
		// instead.
		if("2".equals(oLoanBalance.getTransModle())||"3".equals(oLoanBalance.getTransModle())||"4".equals(oLoanBalance.getTransModle())){
			dCorpInteAmt = dCorpInte;
		}
		// PayDeferFee is the manager fee ledger balance less the pro-rated deferred fee; a balance
		// of 500 with MonyInte 30 gives 470.
		mapParamets = SetInputPara(mapParamets,
				"PayDeferFee", NumberTools.round(dManagerFeeCorp-dFeeDeferredValue/30.0D*iMONYCalInte,2));
		// For any TransModle other than 1, PayDaiAmt and PayAmt below stay 0.
		if("1".equals(oLoanBalance.getTransModle())){
			dPayDaiAmt = dPayToff;
		}
		// PayDaiAmt and PayAmt carry the same rounded value.
		mapParamets = SetInputPara(mapParamets,
				"PayDaiAmt", NumberTools.round(dPayDaiAmt,2));
		mapParamets = SetInputPara(mapParamets,
				"PayAmt", NumberTools.round(dPayDaiAmt,2));
		// Fee principal balance less the unpaid fee principal of terms due by FormNo, less the
		// pro-rated fee principal of the next term. Example: 600 - 200 - 150/30*10 = 350.
		mapParamets = SetInputPara(mapParamets,
				"PayCorpAmt", NumberTools.round(dCorpFeeBalance-dFeeCorpSum-dLoanFeeCorp2/30.0D*iMONYCalInte,2));
		// PayDeferFeeAmt uses the PayDeferFee formula, so both keys hold the same figure.
		mapParamets = SetInputPara(mapParamets,
				"PayDeferFeeAmt", NumberTools.round(dManagerFeeCorp-dFeeDeferredValue/30.0D*iMONYCalInte,2));
		// Inner interest on business_putout less its holdbalance.
		double dInnerInteRemain = dPayInner-dPayAmount;
		// PayCorpFeeAmt uses the same formula as PayCorpAmt above.
		mapParamets = SetInputPara(mapParamets,
				"PayCorpFeeAmt", NumberTools.round(dCorpFeeBalance-dFeeCorpSum-dLoanFeeCorp2/30.0D*iMONYCalInte,2));
		mapParamets = SetInputPara(mapParamets,
				"PayDaiCorpInteAmt", NumberTools.round(dCorpInteAmt,2));
		// Outside TransModle 3 and 4 the amounts are built from Limitsum and the inner interest
		// remainder. For 3 and 4 they come from the overdue balance, inner interest and dc fines,
		// and PayAcountAmt leaves out the outstanding principal and interest.
		if(!"3".equals(oLoanBalance.getTransModle())&&!"4".equals(oLoanBalance.getTransModle()))
		{
			// Example: Limitsum 10000, inner remainder 50, dCorpInteAmt 300, out fine 20 and
			// interest fine 10 give PayDaiChangAmt 10380 and PayAcountAmt 10080.
			mapParamets = SetInputPara(mapParamets,
					"PayDaiChangAmt", NumberTools.round(dLoanAmount+dInnerInteRemain+dCorpInteAmt+dLoanbs+dPayWrData,2));
			mapParamets = SetInputPara(mapParamets,
					"PayAcountAmt", NumberTools.round(dLoanAmount+dInnerInteRemain+dLoanbs+dPayWrData,2));
		}
		else
		{
			// Example: overdue balance 800, inner interest 40, dc fines 15, out fine 5 and
			// interest fine 0 give 860. With dCorpInteAmt 600, PayAcountAmt is 260.
			mapParamets = SetInputPara(mapParamets,
					"PayDaiChangAmt", dPaySreal+dPayInner+dPayOutAmt+dLoanbs+dPayWrData);
			mapParamets = SetInputPara(mapParamets,
					"PayAcountAmt", NumberTools.round(dPaySreal+dPayInner+dPayOutAmt+dLoanbs+dPayWrData-dCorpInteAmt,2));
		}
		// The loan amount, dInnerInteRemain and dCorpInteAmt are added and then subtracted again.
		// This therefore reduces to fee principal balance minus pro-rated fee principal minus
		// manager fee balance minus pro-rated deferred fee. Example: 600 - 50 - 500 - 30 = 20.
		mapParamets = SetInputPara(mapParamets,
				"PayLossAmt", dLoanAmount+dInnerInteRemain+dCorpFeeBalance-dLoanFeeCorp2/30.0D*iMONYCalInte+dCorpInteAmt-dManagerFeeCorp-dFeeDeferredValue/30.0D*iMONYCalInte-(dLoanAmount+dInnerInteRemain+dCorpInteAmt));
		// Writes the fee totals that IrrRepayLoan reads back for the same serial: unpaid fee
		// interest and fee principal of terms due by FormNo, plus the next term's pro-rated part.
		// The columns are overwritten, not added to.
		PreparedStatement psUpdateLB = Conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// Example: unpaid fee interest 80 plus the next term's 45/30*20 = 30 gives PayFeeInte 110.
		psUpdateLB.setDouble(1, dFeeInteSum+dLoanFeeInte2/30.0D*iMONYCalInte);
		psUpdateLB.setDouble(2, dFeeCorpSum+dLoanFeeCorp2/30.0D*iMONYCalInte);
		psUpdateLB.setString(3, obligorno);
		psUpdateLB.executeUpdate();
		psUpdateLB.close();
		
		// CalcAheadPay, not CalcLoanPay, fills the type-08 bill from the map.
		CalcAheadPay oCalcAheadPay = new CalcAheadPay();
		oCalcAheadPay.CalcBackBill(mapParamets, oBackBill);
		oBackBill.InsertBackBill();
		LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));	
		// The ledger batches are written before the bill batch.
		oLedgerDetail.executeBatch();
		oLedgerGeneral.executeBatch();
		oBackBill.executeBatch();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		oBackBill.close();
	}
		
	/**
	 * Applies holdheyead to the loan in a fixed order and posts a type-07 bill dated FormNo; what
	 * is left after fees and fines becomes PayDaiAmt. business_putout PayFeeInte and PayFeeCorp,
	 * as set by AutoPayOff, are reduced by what was applied. The caller must load oLoanBalance
	 * first; this method opens its update statement and closes it.
	 */
	public void IrrRepayLoan(String TransNo,String obligorno,double holdheyead,double PayFeeCorp,double PayLoanFine,double PayAthFine,LoanBalance oLoanBalance, String FormNo, String BillNo,Connection Conn) throws Exception {
		double PayLoanAmt = 0.0D ;
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		BackBill oBackBill = new BackBill();		
		// The caller's oLoanBalance supplies every loan field in the map; only its update
		// statement is opened here.
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);	
		oBackBill.OpenInsertBackBill(Conn);
		HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
		double dFeeDefault = 0.0D;
		double dFeeOverdue = 0.0D;
		
		PreparedStatement psLoanStatus = 
			Conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
			psLoanStatus.setString(1, obligorno);		
			ResultSet rsLoanStatus = psLoanStatus.executeQuery();
			if (rsLoanStatus.next()) {
				// dFeeDefault holds payfeeinte and dFeeOverdue holds payfeecorp, each rounded to 2
				// places; both stay 0 when the serial is not found.
				dFeeDefault = NumberTools.round(rsLoanStatus.getDouble("payfeeinte"),2);
				dFeeOverdue = NumberTools.round(rsLoanStatus.getDouble("payfeecorp"),2);
			}
			rsLoanStatus.close();
			psLoanStatus.close();
				
		// A fresh Back_Bill serial becomes BillNo, and SerialNo is TransNo followed by it.
		String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sFormNo = TransNo + sSerialNo;		
		mapParamets = SetInputPara(mapParamets,
				"TransNo", TransNo);
		mapParamets = SetInputPara(mapParamets,
				"BillNo", sSerialNo);
		mapParamets = SetInputPara(mapParamets,
				"SerialNo", sFormNo);
		mapParamets = SetInputPara(mapParamets,
				"AccDate", FormNo);
		mapParamets = SetInputPara(mapParamets,
				"DeductType", "S");
		// PutOutNo in the map is obligorno itself, the same value used as the business_putout
		// serial above.
		mapParamets = SetInputPara(mapParamets,
				"PutOutNo", obligorno);
		// STerm comes from the loan object, while AheadNum is the string "0".
		mapParamets = SetInputPara(mapParamets,
				"STerm", oLoanBalance.getSTerm());
		mapParamets = SetInputPara(mapParamets,
				"AheadNum", "0");
		mapParamets = SetInputPara(mapParamets,
				"BillType", "07");
		mapParamets = SetInputPara(mapParamets,
				"PayDate", FormNo);
		// The send time is taken from getTodayNow() characters 11 to 18 and appended to FormNo, as
		// in AutoPayOff.
		mapParamets = SetInputPara(mapParamets,
				"SendDate", FormNo+" "+StringFunction.getTodayNow().substring(11, 19));
		mapParamets = SetInputPara(mapParamets,
				"Currency", oLoanBalance.getCurrency());
		mapParamets = SetInputPara(mapParamets,
				"OrgID",oLoanBalance.getOrgID());
		mapParamets = SetInputPara(mapParamets,
				"LoanTerm", oLoanBalance.getLoanTerm());	
		mapParamets = SetInputPara(mapParamets,
				"BusinessType", oLoanBalance.getBusinessType());
		mapParamets = SetInputPara(mapParamets,
				"GracePeriod", oLoanBalance.getGracePeriod());
		mapParamets = SetInputPara(mapParamets,
				"CustomerType", oLoanBalance.getCustomerType());
		mapParamets = SetInputPara(mapParamets,
				"BankCodeNo", oLoanBalance.getBankCodeNo());
		mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
		
		//依次冲抵手续费利息、手续费本金、两项罚息及PayFeeCorp，余额作为代偿金额
		double dRemainInte;
		double PayFeeInte;
		// Example where every step is covered: holdheyead 1000, fee interest 100, fee principal
		// 200, fines 50 and 30, PayFeeCorp 120. This gives 100, 200, 50, 30, PayForSum 120 and
		// PayDaiAmt 500.
		if(holdheyead>dFeeDefault){
			// Fee interest is fully covered and the excess moves on to fee principal.
			dRemainInte=holdheyead-dFeeDefault;
			PayFeeInte=dFeeDefault;
		}else{
			// The money runs out on fee interest, so every later step receives 0.
			PayFeeInte=holdheyead;
			dRemainInte=0.0D;
		}
		double dRemainCorp;
		double PayFeeCorpAmt;
		// Fee principal from business_putout is covered next in the same way.
		if(dRemainInte>dFeeOverdue){
			dRemainCorp=dRemainInte-dFeeOverdue;
			PayFeeCorpAmt=dFeeOverdue;
		}else{
			PayFeeCorpAmt=dRemainInte;
			dRemainCorp=0.0D;
		}
		double dRemainLoanFine;
		double PayLoanFineAmt;
		// The PayLoanFine argument is covered next and feeds ActualOutinteFine below.
		if(dRemainCorp>PayLoanFine){
			dRemainLoanFine=dRemainCorp-PayLoanFine;
			PayLoanFineAmt=PayLoanFine;
		}else{
			PayLoanFineAmt=dRemainCorp;
			dRemainLoanFine=0.0D;
		}
		double dRemainAthFine;
		double PayAthFineAmt;
		// The PayAthFine argument is covered next and feeds ActuaLinnerInteFine below.
		if(dRemainLoanFine>PayAthFine){
			dRemainAthFine=dRemainLoanFine-PayAthFine;
			PayAthFineAmt=PayAthFine;
		}else{
			PayAthFineAmt=dRemainLoanFine;
			dRemainAthFine=0.0D;
		}
		double dRemainLoan;
		double PayForSum;
		// The PayFeeCorp argument is the last cap, and whatever it does not absorb becomes
		// PayDaiAmt.
		if(dRemainAthFine>PayFeeCorp){
			dRemainLoan=dRemainAthFine-PayFeeCorp;
			PayForSum=PayFeeCorp;
		}else{
			PayForSum=dRemainAthFine;
			dRemainLoan=0.0D;
		}
		// PayDaiAmt stays 0 unless money is left after PayFeeCorp.
		if(dRemainLoan>0.0D)	PayLoanAmt=dRemainLoan;
		// The PayFeeCorp key holds the fee principal covered from business_putout. PayForSum holds
		// what was covered against the PayFeeCorp argument.
		mapParamets = SetInputPara(mapParamets,
				"PayFeeCorp", NumberTools.round(PayFeeCorpAmt,2));
		mapParamets = SetInputPara(mapParamets,
				"PayFeeInte", NumberTools.round(PayFeeInte,2));
		mapParamets = SetInputPara(mapParamets,
				"PayDaiAmt", NumberTools.round(PayLoanAmt,2));
		mapParamets = SetInputPara(mapParamets,
				"PayForSum", NumberTools.round(PayForSum,2));
		// The two fine amounts go into the map unrounded.
		mapParamets = SetInputPara(mapParamets,
				"ActualOutinteFine", PayLoanFineAmt);
		mapParamets = SetInputPara(mapParamets,
				"ActuaLinnerInteFine", PayAthFineAmt);
		
		// Subtracts the amounts applied here, so a later call starts from what this call left.
		PreparedStatement psUpdateLB = Conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,"
				   + "PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		psUpdateLB.setDouble(1, PayFeeInte);
		psUpdateLB.setDouble(2, PayFeeCorpAmt);
		psUpdateLB.setString(3, obligorno);
		psUpdateLB.executeUpdate();
		psUpdateLB.close();
		
		CalcAheadPay oCalcAheadPay = new CalcAheadPay();
		oCalcAheadPay.CalcBackBill(mapParamets, oBackBill);
		oBackBill.InsertBackBill();
		LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));	
		oLedgerDetail.executeBatch();
		oLedgerGeneral.executeBatch();
		oBackBill.executeBatch();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		oBackBill.close();
	}		
	
	/**
	 * Posts the disbursement-time fee entries for loan obligorno as BillType 01 dated FormNo, then
	 * writes a posted zero-amount Back_Bill carrying the fee totals. On any exception the
	 * connection is rolled back and the exception rethrown; otherwise nothing here commits.
	 */
	public void AutoIrrPutOut(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		try {
			DateTools.getStringDate(FormNo);
			// BillNo is a fresh Back_Bill serial, and SerialNo is TransNo followed by it.
			String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sFormNo = TransNo + sSerialNo;
			LedgerDetail oLedgerDetail = new LedgerDetail();
			LedgerGeneral oLedgerGeneral = new LedgerGeneral();
			BackBill oBackBill = new BackBill();
			LoanBalance oLoanBalance = new LoanBalance();
			oBackBill.OpenInsertBackBill(Conn);
			oLoanBalance.OpenUpdateLoanBalance(Conn);
			oLedgerDetail.OpenInsertLedgerDetail(Conn);
			oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);	
			
			oLoanBalance.SetLoanBalance(obligorno, Conn);
			// FeeTolValue is read from the freshly loaded loan. It feeds PayFeeAmt rounded to 2
			// places and AccountFee unrounded.
			double FeeTolValue = oLoanBalance.getFeeTolValue();
			AcctFeeInfo sAcctFeeInfo=new AcctFeeInfo();
			// The fee list is loaded onto the loan before any fee amount is read from it.
			// PayAmount1 becomes the amount of fee code 002, and sfeelist the total of fee type
			// 01.
			oLoanBalance.setFeeList(sAcctFeeInfo.createAcctFeeInfoList(oLoanBalance.getPutOutNo(), "Loan",Conn));
			oLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(oLoanBalance, "002"));
			
			double sfeelist = AcctFeeInfo.getFeeAmtByType(oLoanBalance, "01");		
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"PayFeeAmt", NumberTools.round(FeeTolValue,2));
			mapParamets = SetInputPara(mapParamets,
					"FeeAmt", sfeelist);
			mapParamets = SetInputPara(mapParamets,
					"LoanTerm", oLoanBalance.getLoanTerm());	
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID()); 
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillType", "01");
			mapParamets = SetInputPara(mapParamets,
					"AccDate", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"PayDate", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", obligorno);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());				
			mapParamets = SetInputPara(mapParamets,
					"BillNo", sSerialNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", sFormNo);
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			mapParamets = SetInputPara(mapParamets,
					"AccountFee", FeeTolValue);
			mapParamets = SetInputPara(mapParamets,
					"FeeAmt", sfeelist);
			// SendDate is the current timestamp, not FormNo.
			mapParamets = SetInputPara(mapParamets,
					"SendDate", StringFunction.getTodayNow());
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			
			// Ledger entries are flushed before insertBackBillDC writes the Back_Bill.
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));	
			oLedgerDetail.executeBatch();//流水对象保存
			oLedgerGeneral.executeBatch();
			// insertBackBillDC reads PayFeeAmt and FeeAmt from this same map and closes oBackBill,
			// so no close of it follows here.
			insertBackBillDC(oLoanBalance, oBackBill, FormNo, sSerialNo, mapParamets);
			oLoanBalance.close();
			oLedgerDetail.close();
			oLedgerGeneral.close();
			sAcctFeeInfo.close();
		} catch (Exception e) {
			// The rollback covers everything on Conn since its last commit, including work the
			// caller did before this call.
			Conn.rollback();
			throw e;
		}
	}

	/**
	 * Fills, inserts and flushes one posted (BillStatus "1") type-01 bill with term fields and all
	 * interest and fine amounts at 0. AccountFee comes from PayFeeAmt and AccountOpenFee from
	 * FeeAmt in the map. It closes oBackBill, so the caller must not queue anything on it
	 * afterwards.
	 */
	public void insertBackBillDC(LoanBalance oLoanBalance, BackBill oBackBill, String Today,String BillNo, HashMap<String, AttributeField> mapParamets) throws Exception{
		oBackBill.setPutOutNo(oLoanBalance.getPutOutNo());//借据号
		oBackBill.setBillNo(BillNo);//应还款计划流水号
		oBackBill.setCurrency(oLoanBalance.getCurrency());//币种
		oBackBill.setBillType("01");//记账类型
		oBackBill.setSTerm(0);//本期期次
		oBackBill.setAheadNum(0);//提前还款期次
		oBackBill.setTerm(0);//摊还期次
		oBackBill.setPayDate(Today);//应还款日期
		oBackBill.setAccDate(Today);//系统记账日期
		oBackBill.setPayInte(0.0D);//应还款利息
		oBackBill.setActualInte(0.0D);//实际还款利息
		oBackBill.setPayInnerInte(0.0D);//应还款内部利息
		oBackBill.setActualInnerInte(0.0D);//实际还款内部利息
		oBackBill.setPayOutInte(0.0D);//应还款表外利息
		oBackBill.setActualOverdueCorp(0.0D);//实际还款逾期本金
		oBackBill.setActualOutInte(0.0D);//实际还款表外利息
		oBackBill.setPayInnerInteFine(0.0D);//应还内部罚息
		oBackBill.setPayOutInteFine(0.0D);//应还表外罚息
		oBackBill.setActualInnerInteFine(0.0D);//实际还款内部罚息
		oBackBill.setActualOutInteFine(0.0D);//实际还款表外罚息
		oBackBill.setBillStatus("1");//入账状态
		// The rounded fee total that AutoIrrPutOut put under PayFeeAmt.
		oBackBill.setAccountFee(getDoubleInputPara(mapParamets, "PayFeeAmt"));
		oBackBill.setAccountOpenFee(getDoubleInputPara(mapParamets, "FeeAmt"));
		// SendDate is the current timestamp, while PayDate and AccDate are Today.
		oBackBill.setSendDate(StringFunction.getTodayNow());
		
		// Queued and flushed at once, so the row is written before the method returns.
		oBackBill.InsertBackBill();
		oBackBill.executeBatch();
		oBackBill.close();
	}
	
	
	/**
	 * Posts a type-06 IRR prepayment bill from an unposted type-21 Back_Bill numbered obligorno.
	 * Deferred fee and fee interest are pro-rated from the last due date, or disbursement date, to
	 * the bill's AccDate. A new Back_Bill serial is generated, and FormNo is ignored on entry.
	 */
	public void HandIRRAheadPayAcc(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		String BillNo="";
		String ChannelType = "";
		String ACCDATE = "";
		double FeeCorp = 0.0D;
		double dConFee = 0.0D;
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		// The posting below queues a new type-06 bill through the insert statement opened further
		// down.
		oBackBill.OpenUpdateBackBill(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		// Schedule insert and delete statements are opened here; their batch is flushed with the
		// others at the end.
		oLoanBackStatus.OpenInsertLoanBackStatus(Conn);
		oLoanBackStatus.OpenDeleteLoanBackStatus(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		oBackBill.OpenInsertBackBill(Conn);
		
		String sPutOutNo = "";
		String sAccDate = "";
		// Reads the type-21 source by obligorno, escaped into the SQL. The loan number, accounting
		// date and channel are kept for the lookups that follow.
		String sSQL = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(obligorno)+"' ";
		Statement st = Conn.createStatement();
		ResultSet rs = st.executeQuery(sSQL);
		if (rs.next()) {
			sPutOutNo = rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			sAccDate = rs.getString("AccDate");
			ChannelType = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();
		
		// 从LOANBALANCE加载
		oLoanBalance.SetLoanBalance(sPutOutNo, Conn);
		
		// nvl(...,0)+1 makes the next term 1 when no term is due before the accounting date, so
		// term 1's fees are used instead of none.
		PreparedStatement psLoanBackStatus2 = Conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status"
				+ " where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// The loan number is bound twice, for the outer row and for the subquery; the accounting
		// date limits the subquery.
		psLoanBackStatus2.setString(1, sPutOutNo);
		psLoanBackStatus2.setString(2, sPutOutNo);
		psLoanBackStatus2.setString(3, sAccDate);
		ResultSet rsLoanBackStatus2 = psLoanBackStatus2.executeQuery();
		double dFeeDeferredValue3=0.0D;//手续费本金
		double dFeeInte3=0.0D;//手续费利息
		double dPayAmount1=0.0D;
		if (rsLoanBackStatus2.next()) {	
			rsLoanBackStatus2.getInt("putoutday");
			dFeeDeferredValue3 = rsLoanBackStatus2.getDouble("feedeferredvalue");//手续费本金
			dFeeInte3 = rsLoanBackStatus2.getDouble("feeinte");//手续费利息
			dPayAmount1 = rsLoanBackStatus2.getDouble("payamount1");
		}
		rsLoanBackStatus2.close();
		psLoanBackStatus2.close();

		// On term 1, or when no term is due before the accounting date, the remaining consultancy
		// fee and fee principal come from the loan's fee list and days count from the disbursement
		// date. Otherwise they come from the last due term's remaining amounts and its pay date.
		if (oLoanBalance.getSTerm() == 1) {	
			oLoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(oLoanBalance.getPutOutNo(), "Loan",Conn));
			dConFee = AcctFeeInfo.getFeeAmtByType(oLoanBalance, "01");
			FeeCorp = oLoanBalance.getFeeTolValue();
			ACCDATE=oLoanBalance.getPutOutDate();
		}else{						
			PreparedStatement psLoanBackStatus = Conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=?"
					+ " and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			psLoanBackStatus.setString(1, sPutOutNo);
			psLoanBackStatus.setString(2, sPutOutNo);
			psLoanBackStatus.setString(3, sAccDate);		
			ResultSet rsLoanBackStatus = psLoanBackStatus.executeQuery();
			// The last term due before the accounting date supplies the remaining consultancy fee,
			// the remaining fee principal and the base date.
			if (rsLoanBackStatus.next()) {					
				dConFee = rsLoanBackStatus.getDouble("confeeremain");
				FeeCorp = rsLoanBackStatus.getDouble("feeremaincorp");
				ACCDATE=rsLoanBackStatus.getString("paydate");
			}else{
				oLoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(oLoanBalance.getPutOutNo(), "Loan",Conn));
				dConFee = AcctFeeInfo.getFeeAmtByType(oLoanBalance, "01");
				FeeCorp = oLoanBalance.getFeeTolValue();
				ACCDATE=oLoanBalance.getPutOutDate();
			}
			rsLoanBackStatus.close();
			psLoanBackStatus.close();	
		}
			
		// Read again with BillStatus '0' and type 21. A posted bill therefore writes nothing,
		// although the lookups above have already run.
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+ "PayOverdueCorp,ActualOverdueCorp,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		psBackBill.setString(1, obligorno);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			// A new serial becomes BillNo, while SerialNo is TransNo followed by the source bill
			// number.
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);// 生成新的应还款计划流水号
			FormNo = TransNo + obligorno;
			mapParamets = SetInputPara(mapParamets, "TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets, "BillNo", BillNo);
			mapParamets = SetInputPara(mapParamets, "SerialNo", FormNo);
			mapParamets = SetInputPara(mapParamets, "AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets, "DeductType", "S");
			mapParamets = SetInputPara(mapParamets, "PutOutNo", rsBackBill.getString("PutOutNo"));
			// Term repeats the source bill's STerm.
			mapParamets = SetInputPara(mapParamets, "STerm", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets, "Term", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets, "BillType", "06");
			mapParamets = SetInputPara(mapParamets, "PayDate",rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets, "SendDate",rsBackBill.getString("SendDate"));
			// The loan's AheadNum is advanced by one, and that new value becomes the bill's
			// AheadNum.
			oLoanBalance.setAheadNum(oLoanBalance.getAheadNum()+1);
			mapParamets = SetInputPara(mapParamets, "AheadNum", oLoanBalance.getAheadNum());
			mapParamets = SetInputPara(mapParamets, "Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets, "OrgID", oLoanBalance.getOrgID());
			mapParamets = SetInputPara(mapParamets, "LoanTerm",oLoanBalance.getLoanTerm());
			mapParamets = SetInputPara(mapParamets, "BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets, "GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets, "TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets, "PayInte", rsBackBill.getDouble("PayInte"));
			mapParamets = SetInputPara(mapParamets, "ActualInte", rsBackBill.getDouble("ActualInte"));
			mapParamets = SetInputPara(mapParamets, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
			mapParamets = SetInputPara(mapParamets, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
			mapParamets = SetInputPara(mapParamets, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			mapParamets = SetInputPara(mapParamets, "BankCodeNo", oLoanBalance.getBankCodeNo());
			mapParamets = SetInputPara(mapParamets, "Poundage", rsBackBill.getDouble("Poundage"));	//担保费
			mapParamets = SetInputPara(mapParamets, "batchserialno", rsBackBill.getString("batchserialno"));
			mapParamets = SetInputPara(mapParamets,
					"TranSchannel", ChannelType);
			// PeriodAmount1 carries the paid PayAmount1.
			mapParamets = SetInputPara(mapParamets,"PeriodAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			
			// Days since that base date; for example feedeferredvalue 60 over 15 days gives
			// MonyInte 60/30*15 = 30.
			int iMONYCalInte = DateTools.getDays(ACCDATE, rsBackBill.getString("AccDate"));	//计息天数	
			// dMONY stays unrounded for PayDeferFee below, while MonyInte gets the rounded value.
			double dMONY = dFeeDeferredValue3 / 30.0D * iMONYCalInte;	//手续费
			mapParamets = SetInputPara(mapParamets,"MonyInte", NumberTools.round(dMONY,2));
			mapParamets = SetInputPara(mapParamets,"PayMonyInte", NumberTools.round((dFeeInte3 / 30.0D * iMONYCalInte),2));
			// The consultancy fee is posted whole, not pro-rated.
			mapParamets = SetInputPara(mapParamets,"ConFeeInte", NumberTools.round(dConFee,2));
			double managerParMoney=0;
			// Ledger balances of the loan by subject. managerParMoney stays 0 when the loan has
			// none.
			HashMap<String, Double> lgBalance = LedgerGeneral.getBalance(oLoanBalance.getPutOutNo(),Conn);
			if(lgBalance.size()>0){		
				// For TopBusinessType 020 with this bank code the manager fee principal comes from
				// a different subject. PayDeferFee is that balance less MonyInte.
				if("020".equals(oLoanBalance.getTopBusinessType())&&"RL20151210000001".equals(oLoanBalance.getBankCodeNo()))
					managerParMoney=lgBalance.get("240103002");	//管理费本金
				else
					managerParMoney=lgBalance.get("240101002");	//管理费本金
			}
			// Example: manager fee balance 400 and dMONY 30 give PayDeferFee 370.
			mapParamets = SetInputPara(mapParamets,"PayDeferFee", NumberTools.round(managerParMoney-dMONY,2));
			// PayFeeInte repeats the pro-rated fee interest posted as PayMonyInte.
			mapParamets = SetInputPara(mapParamets,"PayFeeInte", NumberTools.round(dFeeInte3 / 30.0D * iMONYCalInte,2));
			// PayFeeCorp is the remaining fee principal chosen above, not pro-rated.
			mapParamets = SetInputPara(mapParamets,"PayFeeCorp", NumberTools.round(FeeCorp,2));
			// LateFeeAmt carries the guarantee fee (Poundage) as read.
			mapParamets = SetInputPara(mapParamets,"LateFeeAmt",rsBackBill.getDouble("Poundage"));
			// PayFeeCorpInte is the guarantee fee (Poundage) plus the paid PayAmount1.
			mapParamets = SetInputPara(mapParamets, "PayFeeCorpInte", rsBackBill.getDouble("Poundage")+rsBackBill.getDouble("ActualPayAmount1"));
			// PayPauntFeeAmt pro-rates the next term's payamount1; for example 90/30*10 = 30.
			mapParamets = SetInputPara(mapParamets,
				"PayPauntFeeAmt", NumberTools.round(dPayAmount1/30.0D*iMONYCalInte,2));
			CalcAheadPay oCalcAheadPay = new CalcAheadPay();
			oCalcAheadPay.CalcBackBill(mapParamets, oBackBill);
			// The source bill's batch serial is copied onto the new bill after CalcBackBill has
			// filled it.
			oBackBill.setBatchSerialNo(getStringInputPara(mapParamets, "batchserialno"));
			oBackBill.InsertBackBill();			
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();	//更新借据信息
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLoanBackStatus.close();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}
	/**
	 * Posts a prepayment from an unposted type-21 Back_Bill numbered obligorno and rebuilds the
	 * schedule. The temp copy is refreshed, schedule rows are deleted from FormNo, and
	 * CalcAheadPay inserts the new rows. The existing bill is updated in place instead of a new
	 * one being inserted.
	 */
	public void HandAheadPayAcc(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		String ChannelType = "";
	  	LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		oBackBill.OpenUpdateBackBill(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLoanBackStatus.OpenInsertLoanBackStatus(Conn);
		oLoanBackStatus.OpenDeleteLoanBackStatus(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		// Temp-table statements are opened so the schedule can be copied before its rows are
		// deleted below.
		oLoanBackStatus.OpenDeleteLoanBackStatusTemp(Conn);
		oLoanBackStatus.OpenInsertLoanBackStatusTemp(Conn);
		double dActualOverdueCorp = 0;
		String sPutOutNo = "";
		String sSQL62 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(obligorno)+"' ";
		Statement st7 = Conn.createStatement();
		ResultSet rs3 = st7.executeQuery(sSQL62);
		if (rs3.next()) {
			sPutOutNo=rs3.getString("PutOutNo");
			dActualOverdueCorp = rs3.getDouble("ActualOverdueCorp");
			ChannelType=rs3.getString("TranSchannel");
		}	
		rs3.close();
		st7.close();
		
		// 从LOANBALANCE加载
		oLoanBalance.SetLoanBalance(sPutOutNo, Conn);
		// Both sides are rounded to 2 places before comparing, so a principal of 1000.004 against
		// a balance of 1000.00 passes. Loans with this LineID skip the check.
		if (!"RL20150629000003".equals(oLoanBalance.getLineID())
				&& NumberTools.round(dActualOverdueCorp, 2) > NumberTools.round(oLoanBalance.getNormalBalance()+oLoanBalance.getOverDueBalance(),2))
		{
			throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		
		
		// Read again as an unposted type-21 bill. A posted bill gets no changes, although the
		// principal check above has already run.
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
			+ "PayOverdueCorp,ActualOverdueCorp,"
			+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		psBackBill.setString(1, obligorno);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
		    // The temp copy is refreshed before schedule rows are deleted. The delete uses FormNo as
		    // passed in, because FormNo is replaced by TransNo plus obligorno only further down.
		    oLoanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, Conn);
		    oLoanBackStatus.InsertLoanBackStatusTemp(sPutOutNo, Conn);//更新临时数据
		    oLoanBackStatus.DeleteLoanBackStatus(sPutOutNo,FormNo, Conn);
			FormNo = TransNo + obligorno;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			// BillNo is the source bill number, so the UpdateBackBill below rewrites that same
			// bill.
			mapParamets = SetInputPara(mapParamets,
					"BillNo", obligorno);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"STerm", rsBackBill.getInt("STerm"));
			// Term repeats the source bill's STerm.
			mapParamets = SetInputPara(mapParamets,
					"Term", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets,
					"BillType", rsBackBill.getString("BillType"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			// The loan's prepayment count goes up by one, and the new value becomes the bill's
			// AheadNum.
			oLoanBalance.setAheadNum(oLoanBalance.getAheadNum()+1);
			mapParamets = SetInputPara(mapParamets,
					"AheadNum", oLoanBalance.getAheadNum());
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets, "OrgID",oLoanBalance.getOrgID());
			mapParamets = SetInputPara(mapParamets,
					"LoanTerm", oLoanBalance.getLoanTerm());	
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"PayInte", rsBackBill.getDouble("PayInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInte", rsBackBill.getDouble("ActualInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			mapParamets = SetInputPara(mapParamets,
					"Poundage", rsBackBill.getDouble("Poundage"));
			mapParamets = SetInputPara(mapParamets,
					"PeriodAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"TranSchannel",ChannelType);
		
			// Balances are fetched with the "LAS" argument. The subject is then picked by the same
			// TopBusinessType 020 and bank code test used elsewhere.
			HashMap<String, Double> lgBalance = LedgerGeneral.getBalance(sPutOutNo,"LAS", Conn);
			double active=0;
			if("020".equals(oLoanBalance.getTopBusinessType())&&"RL20151210000001".equals(oLoanBalance.getBankCodeNo())){
				active = NumberTools.toDouble(lgBalance.get("112205004"));
			}else{
				active = NumberTools.toDouble(lgBalance.get("112201001"));
			}
			// FeeInte is the paid PayAmount1 less the LAS balance of the subject picked above; for
			// example 300 paid against 250 gives 50.
			mapParamets = SetInputPara(mapParamets, "FeeInte", rsBackBill.getDouble("ActualPayAmount1")-active);
		
			// 手续费入账金额
			double dFeeAmt = 0.0D;
			// AvgFeeAmt is non-zero only for this bank code and business type, where it is the
			// whole balance of that subject.
			if(oLoanBalance.getBankCodeNo().equals("RL20150105000002")&&oLoanBalance.getBusinessType().equals("1010160")){
				lgBalance = LedgerGeneral.getBalance(oLoanBalance.getPutOutNo(), Conn);
				dFeeAmt = NumberTools.toDouble(lgBalance.get("240101001").doubleValue());
			}
			mapParamets = SetInputPara(mapParamets, "AvgFeeAmt", dFeeAmt);
			// AvgInte is 0 for every prepayment posted here.
			mapParamets = SetInputPara(mapParamets, "AvgInte", 0.0D);
			
			CalcAheadPay oCalcAheadPay = new CalcAheadPay();
			// CalcBackBill, CalcLoanBackStatus and CalcPreLoanBalance fill the bill, the rebuilt
			// schedule rows and the loan from the same map.
			oCalcAheadPay.CalcBackBill(mapParamets, oBackBill);
			oCalcAheadPay.CalcLoanBackStatus(mapParamets, oLoanBackStatus);
			oCalcAheadPay.CalcPreLoanBalance(mapParamets, oLoanBalance);
			// The schedule rows are inserted, not updated, because the rows from FormNo on were
			// deleted above.
			oLoanBackStatus.InsertLoanBackStatus();
			oLoanBalance.UpdateLoanBalance();
			oBackBill.UpdateBackBill();
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();	//流水对象保存
			oLedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);			
		}
		oBackBill.close();
		oLoanBackStatus.close();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}	
	
	/**
	 * Posts a waiver bill from Back_Bill obligorno, whatever its BillStatus. A type-21 source
	 * inserts a new type-15 bill carrying the waiver amounts. A type-15 source is posted against
	 * its schedule term under its own BillNo, with DeductType B and the waiver amounts zeroed.
	 */
	public void HandFreePayAmount(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		String BillNo="";
		String BillType="";
		String BankFlag = "";
		String PutOutNo = "";
		double PayAmount1=0.0D;
		double PayFeeCorp=0.0D;
		double FreePayAmount=0.0D;
		double FreePayCorp=0.0D;
		double FreePayInte=0.0D;
		double PayInte=0.0D;
		double PayFeeInte=0.0D;
		double PayInnerInte=0.0D;
		double PayOverdueCorp=0.0D;
		double PayOutInte=0.0D;
		double PayInnerInteFine=0.0D;
		double PayOutInteFine=0.0D;
		int STerm=0;
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		// A second schedule object that is used only for the PayOffFlag pass on a type-15 source.
		LoanBackStatus oLoan = new LoanBackStatus();
		// A new serial is drawn even when the source bill is type 15 or missing. It is used in
		// SerialNo in every case, but as BillNo only for a type-21 source.
		BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		
		// The ledger general table is opened as separate update and insert statements here, not
		// the combined statement used by the other routines.
		oBackBill.OpenUpdateBackBill(Conn);
		oBackBill.OpenInsertBackBill(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpdateLedgerGeneral(Conn);			
		oLedgerGeneral.OpenInsertLedgerGeneral(Conn);	
						
		// Besides the usual amounts, this reads the six waiver columns and bankflag.
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
			+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
			+ "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
			+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
			+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,"
			+ "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,"
			+ "FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte"
			+ ",Transchannel,bankflag "
			+" FROM Back_Bill WHERE  BillNo=?  ");
		psBackBill.setString(1, obligorno);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			// FormNo becomes TransNo plus the new serial whatever the source type, and is used as
			// SerialNo.
			FormNo = TransNo + BillNo;
			PutOutNo=rsBackBill.getString("PutOutNo");
			BillType=rsBackBill.getString("BillType");//记账类型
			// The actual amounts are kept in locals for the CL and TQ cases of a type-15 source.
			PayAmount1=rsBackBill.getDouble("ActualpayAmount1");//实际总还款金额
			PayOverdueCorp=rsBackBill.getDouble("ActualOverdueCorp");//实际还款逾期本金
			PayInte=rsBackBill.getDouble("ActualInte");//实际扣划利息
			PayInnerInte=rsBackBill.getDouble("ActualInnerInte");//实际扣划内部利息
			PayOutInte=rsBackBill.getDouble("ActualOutInte");//实际扣划表外利息
			PayInnerInteFine=rsBackBill.getDouble("ActualInnerInteFine");//实际扣划内部罚息
			PayOutInteFine=rsBackBill.getDouble("ActualOutInteFine");//实际扣划表外罚息
			
			// The bank waiver principal and interest are held under the names PayFeeCorp and
			// PayFeeInte, and only the TQ case reads them.
			PayFeeCorp=rsBackBill.getDouble("FreeBankPayCorp");
			PayFeeInte=rsBackBill.getDouble("FreeBankPayInte");
			
			// The own waiver amounts, read only by the TQ case.
			FreePayAmount=rsBackBill.getDouble("FreePayAmount");
			FreePayCorp=rsBackBill.getDouble("FreePayCorp");
			FreePayInte=rsBackBill.getDouble("FreePayInte");
			BankFlag = rsBackBill.getString("bankflag");
			STerm = rsBackBill.getInt("STerm");
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", BillNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"STerm", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets,
					"AheadNum", rsBackBill.getInt("AheadNum"));		
			// For a type-21 source, all six waiver columns are copied as read, and no Actual
			// amounts are put in the map.
			if(BillType.equals("21")){
				mapParamets = SetInputPara(mapParamets,
						"BillType", "15");
				
				mapParamets = SetInputPara(mapParamets,
						"FreePayAmount", rsBackBill.getDouble("FreePayAmount"));
				mapParamets = SetInputPara(mapParamets,
						"FreeConsultAmount", rsBackBill.getDouble("FreeConsultAmount"));
				mapParamets = SetInputPara(mapParamets,
						"FreePayCorp", rsBackBill.getDouble("FreePayCorp"));
				mapParamets = SetInputPara(mapParamets,
						"FreePayInte", rsBackBill.getDouble("FreePayInte"));
				mapParamets = SetInputPara(mapParamets,
						"FreeBankPayCorp", rsBackBill.getDouble("FreeBankPayCorp"));
				mapParamets = SetInputPara(mapParamets,
						"FreeBankPayInte", rsBackBill.getDouble("FreeBankPayInte"));

			}else if(BillType.equals("15")){
				new LoanBackStatus();
				new GetLedgerDetailList().getStemLoanBackList(PutOutNo,STerm,Conn);
				
				// DeductType S set above is replaced by B, and BillNo by the source number, so the
				// type-15 bill itself is posted.
				mapParamets = SetInputPara(mapParamets,
						"DeductType", "B");
				mapParamets = SetInputPara(mapParamets,
						"BillNo", obligorno);
				mapParamets = SetInputPara(mapParamets,
						"FreePayAmount", 0);
				mapParamets = SetInputPara(mapParamets,
						"FreeConsultAmount", 0);
				mapParamets = SetInputPara(mapParamets,
						"FreePayCorp",0);
				mapParamets = SetInputPara(mapParamets,
						"FreePayInte",0);
				mapParamets = SetInputPara(mapParamets,
						"FreeBankPayCorp",0);
				mapParamets = SetInputPara(mapParamets,
						"FreeBankPayInte",0);
				// bankflag CL posts the actual amounts as read. TQ posts FreePayAmount and adds
				// the bank and own waiver parts; for example FreeBankPayCorp 100 plus FreePayCorp
				// 50 gives ActualOverdueCorp 150. Any other bankflag sets none of these keys.
				if ("CL".equals(BankFlag)) {
					mapParamets = SetInputPara(mapParamets,
							"ActualpayAmount1", PayAmount1);
					mapParamets = SetInputPara(mapParamets,
							"ActualOverdueCorp", PayOverdueCorp);
					mapParamets = SetInputPara(mapParamets,
							"ActualInte", PayInte);
					mapParamets = SetInputPara(mapParamets,
							"ActualInnerInte", PayInnerInte);
					mapParamets = SetInputPara(mapParamets,
							"ActualOutInte", PayOutInte);
					mapParamets = SetInputPara(mapParamets,
							"ActualInnerInteFine", PayInnerInteFine);
					mapParamets = SetInputPara(mapParamets,
							"ActualOutInteFine", PayOutInteFine);
				} else if ("TQ".equals(BankFlag)) {
					// TQ posts FreePayAmount as ActualpayAmount1 and FreePayInte plus
					// FreeBankPayInte as interest; for example 20 + 30 gives 50.
					mapParamets = SetInputPara(mapParamets,
							"ActualpayAmount1", FreePayAmount);
					mapParamets = SetInputPara(mapParamets,
							"ActualOverdueCorp", PayFeeCorp+FreePayCorp);
					mapParamets = SetInputPara(mapParamets,
							"ActualInte", FreePayInte+PayFeeInte);
					mapParamets = SetInputPara(mapParamets,
							"ActualInnerInte", PayInnerInte);
					mapParamets = SetInputPara(mapParamets,
							"ActualOutInte", PayOutInte);
					mapParamets = SetInputPara(mapParamets,
							"ActualInnerInteFine", PayInnerInteFine);
					mapParamets = SetInputPara(mapParamets,
							"ActualOutInteFine", PayOutInteFine);
				}
				
			}
			
			// The channel, the dates and the loan fields below are set for both source types.
			mapParamets = SetInputPara(mapParamets,
					"TranSchannel", rsBackBill.getString("Transchannel"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			// The loan is loaded after the type branch, from the map's PutOutNo.
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID());
			mapParamets = SetInputPara(mapParamets,
					"LoanTerm", oLoanBalance.getLoanTerm());	
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			
			CalcAheadPay oCalcAheadPay = new CalcAheadPay();
			// For a type-21 source, CalcAheadPay builds a new bill and it is inserted, and no
			// schedule update is queued.
			if("21".equals(BillType)){
				oCalcAheadPay.CalcBackBill(mapParamets, oBackBill);
				oBackBill.InsertBackBill();
			}else{
				// For a type-15 source the schedule and balance statements are opened only here,
				// and the PayOffFlag pass runs after the schedule update has been flushed.
				oBackBill.OpenUpdateBackBill(Conn);
				oLoanBackStatus.OpenUpdateSql(Conn);
				oLoanBackStatus.OpenInsertLoanBackStatus(Conn);
				oLoanBalance.OpenUpdateLoanBalance(Conn);
				// CalcLoanPay, not CalcAheadPay, handles the type-15 posting.
				CalcLoanPay oCalcRepay = new CalcLoanPay();
				oCalcRepay.CalcBackBill(mapParamets, oBackBill);
				oCalcRepay.CalcLoanBackStatus(mapParamets, oLoanBackStatus);
				oLoanBackStatus.UpdateSql(); 
				oLoanBackStatus.executeBatch();
				oCalcRepay.CalcLoanBalanceLoanStatus(mapParamets, oLoanBalance,Conn);
				oBackBill.UpdateBackBill();
				oLoanBalance.UpdateLoanBalance();	
				
				oLoan.OpenUpdateLoanBackStatusPayOffFlag(Conn);
				// CalcUpdateLoanBackStatus receives the map and the balance object just filled,
				// and prepares the PayOffFlag update on oLoan.
				oCalcRepay.CalcUpdateLoanBackStatus(mapParamets, oLoan, oLoanBalance,Conn);
				oLoan.UpdateLoanBackStatusPayOffFlag();
				oLoan.executeBatch();
			}
			
			// LedgerDeal runs for both branches; the balance batch is flushed last.
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("BackBill", oBackBill).register("LoanBalance", oLoanBalance));
			oBackBill.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			oLoanBalance.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		oLoanBalance.close();
		oLoan.close();
		oLoanBackStatus.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}
	
	/**
	 * Inserts a new Back_Bill, with a new serial and DeductType B, for the consultancy fee of
	 * unposted bill obligorno and posts it to the ledger. Unlike HandPayConFee, no balance check
	 * is made.
	 */
	public void IRRHandPayConFee(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		String BillNo="";
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		oBackBill.OpenInsertBackBill(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);	
		oLedgerDetail.OpenInsertLedgerDetail(Conn);	
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);		
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, obligorno);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			// A fresh serial becomes the new bill's BillNo and, after TransNo, its SerialNo. The
			// source bill is only read, never updated.
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			FormNo = TransNo + BillNo;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", BillNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "B");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			// BillType is kept from the source bill.
			mapParamets = SetInputPara(mapParamets,
					"BillType", rsBackBill.getString("BillType"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID());
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"DisDate", oLoanBalance.getDisDate());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			// The scheduled and actual consultancy fee are passed as read.
			mapParamets = SetInputPara(mapParamets,
					"ConsultFee", rsBackBill.getDouble("ConsultFee"));
			mapParamets = SetInputPara(mapParamets,
					"ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets, "TranSchannel",rsBackBill.getString("transchannel"));
			
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();

			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			
			oBackBill.InsertBackBill();
			// The balance update is queued from the loan as loaded, before LedgerDeal runs.
			oLoanBalance.UpdateLoanBalance();
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));
			oBackBill.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}
	
	/**
	 * Posts the consultancy fee of unposted bill obligorno by updating that bill with DeductType
	 * S. The bill is rejected when the ledger balance of its InteSubjectNo is below
	 * ActualConsultFee.
	 */
	public void HandPayConFee(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		oBackBill.OpenUpdateBackBill(Conn);	
		oLoanBalance.OpenUpdateLoanBalance(Conn);	
		oLedgerDetail.OpenInsertLedgerDetail(Conn);	
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);		
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, obligorno);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			// The balance of the bill's own InteSubjectNo must cover ActualConsultFee; 120 against
			// 150 rejects the bill before anything is queued.
			if (checkBalance(rsBackBill.getString("PutOutNo"), rsBackBill.getString("InteSubjectNo"),rsBackBill.getDouble("ActualConsultFee"),Conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			FormNo = TransNo + obligorno;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			// BillNo stays the source number, so UpdateBackBill below rewrites that bill.
			mapParamets = SetInputPara(mapParamets,
					"BillNo", obligorno);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"BillType", rsBackBill.getString("BillType"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID());
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"DisDate", oLoanBalance.getDisDate());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"ConsultFee", rsBackBill.getDouble("ConsultFee"));
			mapParamets = SetInputPara(mapParamets,
					"ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets, "TranSchannel",rsBackBill.getString("transchannel"));
			
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();

			// CalcBackBill fills the source bill's update from the consultancy fee keys.
			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			
			oBackBill.UpdateBackBill();
			oLoanBalance.UpdateLoanBalance();
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));
			oBackBill.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}
	
	/**
	 * Reads an already posted bill (BillStatus '1') and inserts a type-00 bill whose BillNo and
	 * SerialNo are both TransNo plus obligorno. A second run for the same bill therefore produces
	 * the same BillNo.
	 */
	public void IRRHandPrePayConFee(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		oBackBill.OpenUpdateBackBill(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);	
		oLedgerDetail.OpenInsertLedgerDetail(Conn);	
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		oBackBill.OpenInsertBackBill(Conn);
		// Requires BillStatus '1', while HandPayConFee and HandPrePayConFee require '0'.
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel"
				+ "  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		psBackBill.setString(1, obligorno);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			FormNo = TransNo + obligorno;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			// BillType 00 whatever the source bill's type.
			mapParamets = SetInputPara(mapParamets,
					"BillType", "00");
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID()); 
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"DisDate", oLoanBalance.getDisDate());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			
			mapParamets = SetInputPara(mapParamets,
					"ConsultFee", rsBackBill.getDouble("ConsultFee"));
			mapParamets = SetInputPara(mapParamets,
					"ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			// PayAmount1 and its paid part are passed along with the consultancy fee.
			mapParamets = SetInputPara(mapParamets,
					"PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1")); 
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets, "TranSchannel",rsBackBill.getString("transchannel"));
			
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();

			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			
			// The new type-00 row is queued for insert, and the source bill is left unchanged.
			oBackBill.InsertBackBill();
			oLoanBalance.UpdateLoanBalance();
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));
			oBackBill.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}
	
	/**
	 * Posts a prepaid consultancy fee and PayAmount1 by updating unposted bill obligorno. Both
	 * amounts must be covered by their ledger subjects before anything is queued. Which subjects
	 * are checked depends on TopBusinessType 020 with this bank code.
	 */
	public void HandPrePayConFee(String TransNo,String obligorno,String FormNo,Connection Conn) throws Exception {
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		oBackBill.OpenUpdateBackBill(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);	
		oLedgerDetail.OpenInsertLedgerDetail(Conn);	
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel"
				+ "  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		psBackBill.setString(1, obligorno);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			// Loaded early so TopBusinessType and BankCodeNo can pick the subjects; it is loaded
			// again below from the map value.
			oLoanBalance.SetLoanBalance(rsBackBill.getString("PutOutNo"), Conn);
			// Example: for TopBusinessType 020 with this bank code, a paid consultancy fee of 100
			// needs at least 100 on the first subject, and the paid PayAmount1 needs its own
			// amount on the second.
			if ("020".equals(oLoanBalance.getTopBusinessType())&&"RL20151210000001".equals(oLoanBalance.getBankCodeNo())) {
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112205006",rsBackBill.getDouble("ActualConsultFee"),Conn)) {
		            throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112205005",rsBackBill.getDouble("ActualPayAmount1"),Conn)) {
		            throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				// Every other loan checks the same two amounts against the other pair of subjects.
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112201006",rsBackBill.getDouble("ActualConsultFee"),Conn)) {
		            throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112201005",rsBackBill.getDouble("ActualPayAmount1"),Conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			FormNo = TransNo + obligorno;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", obligorno);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", FormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"BillType", rsBackBill.getString("BillType"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID());
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"DisDate", oLoanBalance.getDisDate());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			
			mapParamets = SetInputPara(mapParamets,
					"ConsultFee", rsBackBill.getDouble("ConsultFee"));
			mapParamets = SetInputPara(mapParamets,
					"ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			mapParamets = SetInputPara(mapParamets,
					"PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1")); 
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			mapParamets = SetInputPara(mapParamets,"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets, "TranSchannel",rsBackBill.getString("transchannel"));
			
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();

			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			
			// The source bill is updated in place under its own number.
			oBackBill.UpdateBackBill();
			oLoanBalance.UpdateLoanBalance();
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));
			oBackBill.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.
	 */
	private String getAccountNo(Connection Conn) throws Exception{
		return StringTools.getSequence(Conn,"SEQ_CLEAN");
	}
	
	/**
	 * Follows HandPayAcc and is rejected by check() on the same rule, but posts no ledger entries.
	 * Only the bill, the schedule term and the loan balance are updated.
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String FormNo,Connection Conn) throws Exception {
		String sFormNo = "";
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		oBackBill.OpenUpdateBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBackStatus.OpenInsertLoanBackStatus(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);

		// The same unposted-bill selection as HandPayAcc, without the dc* and channel columns.
		PreparedStatement psBackBill = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,"
				+ "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
				+ "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE "
				+ "BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, BillNo);		
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			if (check(rsBackBill.getString("PutOutNo"),rsBackBill.getInt("STerm"),rsBackBill.getInt("AheadNum"),
					rsBackBill.getDouble("ActualOverdueCorp"), rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"),
					rsBackBill.getDouble("ActualOutInte") ,rsBackBill.getDouble("ActualInnerInteFine"),rsBackBill.getDouble("ActualOutInteFine") ,Conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			sFormNo = TransNo + BillNo;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", BillNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", sFormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"STerm", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets,
					"AheadNum", rsBackBill.getInt("AheadNum"));
			mapParamets = SetInputPara(mapParamets,
					"BillType", rsBackBill.getString("BillType"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			mapParamets = SetInputPara(mapParamets,
					"SendDate", rsBackBill.getString("SendDate"));
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID()); 
			mapParamets = SetInputPara(mapParamets,
					"LoanTerm", oLoanBalance.getLoanTerm());	
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"PayInte", rsBackBill.getDouble("PayInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInte", rsBackBill.getDouble("ActualInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"PayOutInte", rsBackBill.getDouble("PayOutInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
			mapParamets = SetInputPara(mapParamets,
					"PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			
			mapParamets = SetInputPara(mapParamets,
					"PayMoney", rsBackBill.getDouble("PayMoney"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayMoney", rsBackBill.getDouble("ActualPayMoney")); 
			
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			
			// CalcLoanBalance, without the connection, is used here in place of
			// CalcLoanBalanceLoanStatus.
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();
			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			oCalcLoanPay.CalcLoanBackStatus(mapParamets, oLoanBackStatus);
			oCalcLoanPay.CalcLoanBalance(mapParamets, oLoanBalance);
			// All three rows are queued before any flush, whereas HandPayAcc writes the schedule
			// batch first.
			oLoanBackStatus.UpdateSql();
			oBackBill.UpdateBackBill();
			oLoanBalance.UpdateLoanBalance();
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			// HandLedgerGeneral still runs on the loan, although no ledger entries were queued
			// here.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
		}
		oBackBill.close();
		oLoanBackStatus.close();
		oLoanBalance.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}		
	}
	
	/**
	 * Uses source type "10" as the ReturnChannel.
	 */
	public void BatchPayAcc(String TransNo,String FormNo,Connection Conn) throws Exception {
		BatchPayAcc(TransNo, FormNo,"10",Conn);
	}
	
	/**
	 * Posts each Deduct_Data row with a positive deducted total as a type-22 bill and deletes the
	 * processed rows. Only loans in loanstatus 0 or 1 without a TransferContractNo are taken.
	 * Commits every 500 bills and at the end; a failure rolls back only the work since the last
	 * commit and rethrows.
	 */
	public void BatchPayAcc(String TransNo,String FormNo,String sourceType, Connection Conn) throws Exception {
		// today, the date form of FormNo, prefixes each bill number; AccDate on every bill is
		// FormNo as given.
		String today = DateTools.getStringDate(FormNo);
		// Bill numbers are the date followed by an 8-digit counter that continues from the highest
		// one already used for that date; maxNo 41 makes the next suffix 00000042.
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", today, 8, Conn);
		String sFormNo = "";
		String BillNo = "";
		String UserNo = "";
		String sPutOutNo = "";
		
		double PayOverdueCorp = 0.0D;
		double ActualOverdueCorp = 0.0D;
		double PayInte = 0.0D;
		double ActualInte = 0.0D;
		double PayInnerInte = 0.0D;
		double ActualInnerInte = 0.0D;
		double PayOutInte = 0.0D;
		double ActualOutInte = 0.0D;
		double PayInnerInteFine = 0.0D;
		double ActualInnerInteFine = 0.0D;
		double PayOutInteFine = 0.0D;
		double ActualOutInteFine = 0.0D;
		
		int iAccountOrderNo = 0;
		ArrayList<String> BillNoList = new ArrayList<String>();
		
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		BackBill oBackBill = new BackBill();
		// A second bill object holds the update statement used only by batchUpdateInteFine after
		// each flush.
		BackBill oBackBill2 = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		LoanBalance oLoanBalance = new LoanBalance();
		// Processed Deduct_Data rows are deleted in the same batches as the postings.
		DeductData oDeductData = new DeductData();
		oBackBill.OpenInsertBackBill(Conn);
		oBackBill2.OpenUpdateBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oDeductData.OpenDeleteDeductData(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		
	    //查询贷款信息
		PreparedStatement psLoanBalance = Conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Ordered by PutOutNo then STerm, which the change-of-loan test below relies on.
		PreparedStatement psDeductData = Conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
				+ " where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
				+ " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "
				+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"
				+ " order by dd.PutOutNo,dd.Sterm");//借据号+期次
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			while (rsDeductData.next()) {
				sPutOutNo = rsDeductData.getString("PutOutNo");
				// Rows arrive ordered by PutOutNo, so the loan is reloaded only when it changes.
				// The join ensures that a Loan_Balance row exists.
				if (UserNo.equals("") || !UserNo.equals(sPutOutNo)) {
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					if (rsLoanBalance.next()) {
						oLoanBalance.SetLoanBalance(rsLoanBalance);//对象赋值
					}
					rsLoanBalance.close();
					UserNo = sPutOutNo;
				}
				
				// A new map for every row, so no key carries over from the previous row.
				HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
				PayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				ActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				PayInte = rsDeductData.getDouble("PayInte");
				ActualInte = rsDeductData.getDouble("ActualInte");
				PayInnerInte = rsDeductData.getDouble("PayInnerInte");
				ActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				PayOutInte = rsDeductData.getDouble("PayOutInte");
				ActualOutInte = rsDeductData.getDouble("ActualOutInte");
				PayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				ActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				PayOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				ActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				double dPayAmount1 = rsDeductData.getDouble("PayAmount1");
				double dActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1");
				// ActualAmount1 is the deducted amount that the split below distributes; a bill is
				// posted only when it is positive.
				double dActualConsultAmount1 = rsDeductData.getDouble("ActualAmount1");
				rsDeductData.getDouble("ActualAmount2");
				rsDeductData.getDouble("ActualAmount3");
				String sDeductAccNo = rsDeductData.getString("DeductAccNo");
				rsDeductData.getString("DeductAccNo1");
				rsDeductData.getString("DeductAccNo2");
				// The caps for the split are the Deduct_Data actual amounts, not what the term
				// still owes.
				double dECIFeeRepayRemain = ActualOutInteFine;
				double dInterFineRemain = ActualInnerInteFine;
				double dLoanInteRemain = ActualOutInte;
				double dInteRemain = ActualInnerInte;
				double dInteRemain1 = ActualInte;
				double dOverRemain = ActualOverdueCorp;
				
				mapParamets = SetInputPara(mapParamets,"LoanTerm", oLoanBalance.getLoanTerm());
				mapParamets = SetInputPara(mapParamets,"BusinessType", oLoanBalance.getBusinessType());
				mapParamets = SetInputPara(mapParamets,"PayCurrentCorp", rsDeductData.getDouble("PayCurrentCorp"),false);
				mapParamets = SetInputPara(mapParamets,"PayInte", PayInte);
				mapParamets = SetInputPara(mapParamets,"ActualCurrentCorp", rsDeductData.getDouble("ActualCurrentCorp"),false);
				mapParamets = SetInputPara(mapParamets,"PayDefaultCorp", rsDeductData.getDouble("PayDefaultCorp"),false);
				mapParamets = SetInputPara(mapParamets,"PayInnerInte", PayInnerInte,false);
				mapParamets = SetInputPara(mapParamets,"ActualDefaultCorp", rsDeductData.getDouble("ActualDefaultCorp"),false);
				mapParamets = SetInputPara(mapParamets,"PayOverdueCorp", PayOverdueCorp,false);
				mapParamets = SetInputPara(mapParamets,"PayOutInte", PayOutInte,false);
				mapParamets = SetInputPara(mapParamets,"PayInnerInteFine", PayInnerInteFine,false);
				mapParamets = SetInputPara(mapParamets,"PayOutInteFine", PayOutInteFine,false);
				mapParamets = SetInputPara(mapParamets,"OrgID",oLoanBalance.getOrgID(),false);
				mapParamets = SetInputPara(mapParamets,"GracePeriod", oLoanBalance.getGracePeriod(),false);
				mapParamets = SetInputPara(mapParamets,"TransNo", TransNo,false);
				mapParamets = SetInputPara(mapParamets,"BillType", "22",false);
				mapParamets = SetInputPara(mapParamets,"AccountFlag", rsDeductData.getString("AccountFlag"),false);
				mapParamets = SetInputPara(mapParamets,"AccDate", FormNo,false);
				mapParamets = SetInputPara(mapParamets,"DeductType", "B",false);
				// ReturnChannel carries sourceType, which is "10" through the two-argument
				// overload.
				mapParamets = SetInputPara(mapParamets,"ReturnChannel", sourceType,false);
				mapParamets = SetInputPara(mapParamets,"PutOutNo", sPutOutNo,false);
				mapParamets = SetInputPara(mapParamets,"STerm", rsDeductData.getInt("STerm"),false);
				mapParamets = SetInputPara(mapParamets,"AheadNum", rsDeductData.getInt("AheadNum"),false);
				mapParamets = SetInputPara(mapParamets,"PayDate", rsDeductData.getString("PayDate"),false);
				mapParamets = SetInputPara(mapParamets,"Currency", oLoanBalance.getCurrency(),false);
				// The secondary deduct accounts are passed empty.
				mapParamets = SetInputPara(mapParamets,"DeductAccNo1","",false);
				mapParamets = SetInputPara(mapParamets,"DeductAccNo2","",false);	
				mapParamets = SetInputPara(mapParamets,"PayAmount1", dPayAmount1,false);
				// The remainder is capped at each Deduct_Data actual amount, and anything left
				// after overdue principal is not posted. Example: deducted 300, with
				// ActualPayAmount1 100, out fine 20, inner fine 0, out interest 0, inner interest
				// 30, interest 60 and overdue principal 200. The split gives 100, 20, 0, 0, 30, 60
				// and 90.
				if (dActualConsultAmount1>0) {
					// The counter advances only when a bill is written, so rows with nothing
					// deducted use no number.
					maxNo = maxNo+1;
					BillNo = today + NumberTools.lPad(maxNo, 8, '0');
					sFormNo = TransNo + BillNo;
					//扣款金额依次分配到代偿款、表外罚息、内部罚息、表外利息、内部利息、利息、逾期本金
					double dRemain;
					if (dActualConsultAmount1>dActualPayAmount1) {
						dRemain = dActualConsultAmount1-dActualPayAmount1;
						mapParamets = SetInputPara(mapParamets,"ActualPayAmount1", dActualPayAmount1);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualPayAmount1", dActualConsultAmount1);
						dRemain = 0.0D;
					}
					if (dRemain>dECIFeeRepayRemain) {
						dRemain = dRemain-dECIFeeRepayRemain;
						mapParamets = SetInputPara(mapParamets,"ActualOutInteFine", dECIFeeRepayRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualOutInteFine", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dInterFineRemain) {
						dRemain = dRemain-dInterFineRemain;
						mapParamets = SetInputPara(mapParamets,"ActualInnerInteFine", dInterFineRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualInnerInteFine", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dLoanInteRemain) {
						dRemain = dRemain-dLoanInteRemain;
						mapParamets = SetInputPara(mapParamets,"ActualOutInte", dLoanInteRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualOutInte", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dInteRemain) {
						dRemain = dRemain-dInteRemain;
						mapParamets = SetInputPara(mapParamets,"ActualInnerInte", dInteRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualInnerInte", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dInteRemain1) {
						dRemain = dRemain-dInteRemain1;
						mapParamets = SetInputPara(mapParamets,"ActualInte", dInteRemain1);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualInte", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dOverRemain) {
						mapParamets = SetInputPara(mapParamets,"ActualOverdueCorp", dOverRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualOverdueCorp", dRemain);
					}
					mapParamets = SetInputPara(mapParamets,"BillNo", BillNo,false);
					mapParamets = SetInputPara(mapParamets,"SerialNo", sFormNo,false);
					mapParamets = SetInputPara(mapParamets,"DeductAccNo", sDeductAccNo,false);
					// Normal plus overdue balance as loaded, before CalcLoanBalance applies this
					// bill.
					mapParamets = SetInputPara(mapParamets,"LoanBalance", oLoanBalance.getNormalBalance()+oLoanBalance.getOverDueBalance(),false);//正常+逾期本金余额
					mapParamets = SetInputPara(mapParamets,"OverDueInte", rsDeductData.getDouble("OverDueInte"),false);
					CalcLoanPay oCalcLoanPay = new CalcLoanPay();
					// The three Calc methods fill the bill, the term and the loan first.
					// LedgerDeal then reads them, and the rows are queued after it.
					oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
					oCalcLoanPay.CalcLoanBackStatus(mapParamets, oLoanBackStatus);
					oCalcLoanPay.CalcLoanBalance(mapParamets, oLoanBalance);
					LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));
					oBackBill.InsertBackBill();
					oLoanBackStatus.UpdateSql();
					oLoanBalance.UpdateLoanBalance();
					// These numbers are handed to batchUpdateInteFine at the next flush.
					BillNoList.add(BillNo);
					iAccountOrderNo = iAccountOrderNo + 1;
				}
				// The Deduct_Data row is deleted even when nothing was deducted and no bill was
				// written.
				oDeductData.DeleteDeductData(sPutOutNo,
						getIntInputPara(mapParamets, "STerm"), 
						getIntInputPara(mapParamets, "AheadNum"), 
						rsDeductData.getString("AccountFlag"));
				
				// The counter counts bills only. After each flush, batchUpdateInteFine runs on
				// that batch's bills before the commit.
				if (iAccountOrderNo >= 500) {
					iAccountOrderNo = 0;
					oBackBill.executeBatch();
					oLoanBackStatus.executeBatch();
					oLoanBalance.executeBatch();
					oDeductData.executeBatch();
					oLedgerDetail.executeBatch();
					oLedgerGeneral.executeBatch();
					oBackBill2.batchUpdateInteFine(BillNoList, Conn);
					Conn.commit();
					BillNoList.clear();
				}
			}
			// 更新账务
			oBackBill.executeBatch();
			// The final flush covers everything queued since the last commit, including the
			// deletes for rows that made no bill.
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oDeductData.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			oBackBill2.batchUpdateInteFine(BillNoList, Conn);
			BillNoList.clear();
			// The commit follows batchUpdateInteFine, as in the in-loop flush.
			Conn.commit();
			oBackBill.close();
			oBackBill2.close();
			oLoanBackStatus.close();
			oLoanBalance.close();
			oDeductData.close();
			oLedgerDetail.close();
			oLedgerGeneral.close();
			if (rsDeductData != null) {
				rsDeductData.close();
			}
			if (psLoanBalance != null) {
				psLoanBalance.close();
			}
			if (psDeductData != null) {
				psDeductData.close();
			}
		} catch (Exception ex) {
			Conn.rollback();
			throw ex;
		}
	}
	
	/**
	 * Posts type-11 bills for every schedule term due on FormNo of TransModle 2 loans in
	 * loanstatus 0, 1 or 10 with commonflag null. Commits every 500 bills and at the end.
	 */
	public void BatchPayAccLF(String TransNo,String FormNo,Connection Conn) throws Exception {
		String today = DateTools.getStringDate(FormNo);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", today, 8, Conn);
		String sFormNo = "";
		String BillNo = "";
		String UserNo = "";
		String sPutOutNo = "";
		
		double PayOverdueCorp = 0.0D;
		double ActualOverdueCorp = 0.0D;
		double PayInte = 0.0D;
		double ActualInte = 0.0D;
		double PayInnerInte = 0.0D;
		double ActualInnerInte = 0.0D;
		double PayOutInte = 0.0D;
		double ActualOutInte = 0.0D;
		double PayInnerInteFine = 0.0D;
		double ActualInnerInteFine = 0.0D;
		double PayOutInteFine = 0.0D;
		double ActualOutInteFine = 0.0D;
		
		int iAccountOrderNo = 0;
		ArrayList<String> BillNoList = new ArrayList<String>();
		
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		BackBill oBackBill = new BackBill();
		BackBill oBackBill2 = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		LoanBalance oLoanBalance = new LoanBalance();
		oBackBill.OpenInsertBackBill(Conn);
		oBackBill2.OpenUpdateBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		
	    //查询贷款信息
		PreparedStatement psLoanBalance = Conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and "
				+ "PutOutNo = ? ");
		// Only the due date, loan status, commonflag and TransModle restrict the schedule rows
		// read.
		PreparedStatement psDeductData = Conn.prepareStatement("select * from loanback_status ls,loan_balance lb "
				+ "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and "
				+ "Transmodle='2' and ls.paydate=? ");
		psDeductData.setString(1, FormNo);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			while (rsDeductData.next()) {
				sPutOutNo = rsDeductData.getString("PutOutNo");
				// The same change-of-loan reload as in BatchPayAcc.
				if (UserNo.equals("") || !UserNo.equals(sPutOutNo)) {
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					if (rsLoanBalance.next()) {
						oLoanBalance.SetLoanBalance(rsLoanBalance);//对象赋值
					}
					rsLoanBalance.close();
					UserNo = sPutOutNo;
				}
				
				HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
				PayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				ActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				PayInte = rsDeductData.getDouble("PayInte");
				ActualInte = rsDeductData.getDouble("ActualInte");
				PayInnerInte = rsDeductData.getDouble("PayInnerInte");
				ActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				PayOutInte = rsDeductData.getDouble("PayOutInte");
				ActualOutInte = rsDeductData.getDouble("ActualOutInte");
				PayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				ActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				PayOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				ActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				double dPayAmount1 = rsDeductData.getDouble("PayAmount1");
				double dActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1");
				
				// The caps come from the schedule row's own actual amounts.
				double dECIFeeRepayRemain = ActualOutInteFine;
				double dInterFineRemain = ActualInnerInteFine;
				double dLoanInteRemain = ActualOutInte;
				double dInteRemain = ActualInnerInte;
				double dInteRemain1 = ActualInte;
				double dOverRemain = ActualOverdueCorp;

				mapParamets = SetInputPara(mapParamets,
						"LoanTerm", oLoanBalance.getLoanTerm());	
				mapParamets = SetInputPara(mapParamets,
						"BusinessType", oLoanBalance.getBusinessType());
				mapParamets = SetInputPara(mapParamets,
						"PayInte", PayInte);
				mapParamets = SetInputPara(mapParamets,
						"PayInnerInte", PayInnerInte);
				mapParamets = SetInputPara(mapParamets,
						"PayOutInte", PayOutInte);
				mapParamets = SetInputPara(mapParamets,
						"PayOverdueCorp", PayOverdueCorp);
				mapParamets = SetInputPara(mapParamets,
						"PayInnerInteFine", PayInnerInteFine);
				mapParamets = SetInputPara(mapParamets,
						"PayOutInteFine", PayOutInteFine);
				mapParamets = SetInputPara(mapParamets,
						"OrgID",oLoanBalance.getOrgID());
				mapParamets = SetInputPara(mapParamets,
						"GracePeriod", oLoanBalance.getGracePeriod());			
				mapParamets = SetInputPara(mapParamets,
						"TransNo", TransNo);
				mapParamets = SetInputPara(mapParamets,
						"BillType", "11");
				mapParamets = SetInputPara(mapParamets,
						"AccDate", FormNo);
				mapParamets = SetInputPara(mapParamets,
						"DeductType", "B");
				mapParamets = SetInputPara(mapParamets,
						"PutOutNo", sPutOutNo);
				mapParamets = SetInputPara(mapParamets,
						"STerm", rsDeductData.getInt("STerm"));
				mapParamets = SetInputPara(mapParamets,
						"AheadNum", rsDeductData.getInt("AheadNum"));
				mapParamets = SetInputPara(mapParamets,
						"PayDate", rsDeductData.getString("PayDate"));
				mapParamets = SetInputPara(mapParamets,
						"Currency", oLoanBalance.getCurrency());
				mapParamets = SetInputPara(mapParamets,
						"PayAmount1", dPayAmount1);
				mapParamets = SetInputPara(mapParamets,
						"BankCodeNo", oLoanBalance.getBankCodeNo());				
				mapParamets = SetInputPara(mapParamets,
						"CustomerType", oLoanBalance.getCustomerType());
				// SendDate is the current timestamp.
				mapParamets = SetInputPara(mapParamets,
						"SendDate", StringFunction.getTodayNow());

				// The average fee amount stays 0 except for this bank code and business type.
				double dAvgFeeAmt=0.0D;
				if("RL20150105000002".equals(oLoanBalance.getBankCodeNo())&&"1010160".equals(oLoanBalance.getBusinessType())){
					HashMap<String, Double> lgBalance = LedgerGeneral.getBalance(oLoanBalance.getPutOutNo(), Conn);
					double dPayAmountUse = NumberTools.toDouble(lgBalance.get("240101001").doubleValue());
					// The fee balance is spread over the remaining terms; 1200 with CTerm 12 at
					// STerm 8 gives 1200/4 = 300. When no terms remain, nothing is spread and the
					// division is not reached.
					int iRemainCTerm= oLoanBalance.getCTerm()-rsDeductData.getInt("STerm");//剩余期次
					if(oLoanBalance.getBusinessType().equals("1010160")&&(iRemainCTerm!=0)){
						dAvgFeeAmt =dPayAmountUse/iRemainCTerm;
					}
				}
				mapParamets = SetInputPara(mapParamets, "AvgFeeAmt", dAvgFeeAmt);
				
				// Only terms with a positive PayAmount1 produce a bill. The split starts from
				// PayAmount1 and caps each part at the term's actual amount.
				if (dPayAmount1>0) {
					maxNo = maxNo+1;
					BillNo = today + NumberTools.lPad(maxNo, 8, '0');
					sFormNo = TransNo + BillNo;
					//应还金额依次分配到代偿款、表外罚息、内部罚息、表外利息、内部利息、利息、逾期本金
					double dRemain;
					// Example: PayAmount1 250 against ActualPayAmount1 100 posts 100 and leaves
					// 150 for the fine, interest and principal caps.
					if (dPayAmount1>dActualPayAmount1) {
						dRemain = dPayAmount1-dActualPayAmount1;
						mapParamets = SetInputPara(mapParamets,"ActualPayAmount1", dActualPayAmount1);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualPayAmount1", dPayAmount1);
						dRemain = 0.0D;
					}
					if (dRemain>dECIFeeRepayRemain) {
						dRemain = dRemain-dECIFeeRepayRemain;
						mapParamets = SetInputPara(mapParamets,"ActualOutInteFine", dECIFeeRepayRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualOutInteFine", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dInterFineRemain) {
						dRemain = dRemain-dInterFineRemain;
						mapParamets = SetInputPara(mapParamets,"ActualInnerInteFine", dInterFineRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualInnerInteFine", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dLoanInteRemain) {
						dRemain = dRemain-dLoanInteRemain;
						mapParamets = SetInputPara(mapParamets,"ActualOutInte", dLoanInteRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualOutInte", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dInteRemain) {
						dRemain = dRemain-dInteRemain;
						mapParamets = SetInputPara(mapParamets,"ActualInnerInte", dInteRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualInnerInte", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dInteRemain1) {
						dRemain = dRemain-dInteRemain1;
						mapParamets = SetInputPara(mapParamets,"ActualInte", dInteRemain1);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualInte", dRemain);
						dRemain = 0.0D;
					}
					if (dRemain>dOverRemain) {
						mapParamets = SetInputPara(mapParamets,"ActualOverdueCorp", dOverRemain);
					} else {
						mapParamets = SetInputPara(mapParamets,"ActualOverdueCorp", dRemain);
					}
					mapParamets = SetInputPara(mapParamets,"BillNo", BillNo);
					mapParamets = SetInputPara(mapParamets,"SerialNo", sFormNo);					
					
					CalcLoanPay oCalcLoanPay = new CalcLoanPay();
					oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
					// CalcLoanBalance applies this bill to the loan object before LedgerDeal reads
					// it.
					oCalcLoanPay.CalcLoanBalance(mapParamets, oLoanBalance);	
					
					LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, 
							register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));
					
					oBackBill.InsertBackBill();				
					oLoanBackStatus.UpdateSql();				
					oLoanBalance.UpdateLoanBalance();
					// These numbers are passed to batchUpdateInteFine at the next flush.
					BillNoList.add(BillNo);
					iAccountOrderNo = iAccountOrderNo + 1;
				}				
				// The threshold counts bills, so terms with no positive PayAmount1 do not advance
				// it.
				if (iAccountOrderNo >= 500) {
					iAccountOrderNo = 0;
					oBackBill.executeBatch();
					oLoanBackStatus.executeBatch();
					oLoanBalance.executeBatch();
					oLedgerDetail.executeBatch();
					oLedgerGeneral.executeBatch();
					oBackBill2.batchUpdateInteFine(BillNoList, Conn);
					Conn.commit();
					BillNoList.clear();
				}
			}			
			// 更新账务
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			oBackBill2.batchUpdateInteFine(BillNoList, Conn);
			BillNoList.clear();
			Conn.commit();
			oBackBill.close();
			oBackBill2.close();
			oLoanBackStatus.close();
			oLoanBalance.close();
			oLedgerDetail.close();
			oLedgerGeneral.close();
			if (rsDeductData != null) {
				rsDeductData.close();
			}
			if (psLoanBalance != null) {
				psLoanBalance.close();
			}
			if (psDeductData != null) {
				psDeductData.close();
			}
		} catch (Exception ex) {
			Conn.rollback();
			throw ex;
		}
	}

	
	/**
	 * Posts type-11 bills dated m.ACCDATE, carrying the dc* amounts, for term m.Sterm of loan
	 * obligorno. The loan must have TransModle 3 or 4, loanstatus 0 or 1 and commonflag null.
	 * FormNo is not used.
	 */
	public void BatchPayAccSZ(String TransNo, String obligorno, HashMap<String, String> m, String FormNo, Connection Conn)
			throws Exception {

		// m supplies the term, the accounting date and the channel as strings.
		String stermSz = DataConvert.toString(m.get("Sterm"));
		String AccDate = DataConvert.toString(m.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(m.get("TranSchannel"));
		// Bill numbers use the date form of m's ACCDATE.
		String Today = DateTools.getStringDate(AccDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", Today, 8, Conn);
		String sFormNo = "";
		String BillNo = "";

		int iAccountOrderNo = 0;

		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		LoanBalance oLoanBalance = new LoanBalance();
		oBackBill.OpenInsertBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);

		// 查询贷款信息
		PreparedStatement psLoanBalance = Conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// Restricted to one term of one loan, together with the status, commonflag and TransModle
		// tests.
		PreparedStatement psDeductData = Conn.prepareStatement("select * from loanback_status ls,loan_balance lb "
				+ "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and "
				+ "Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");// 借据号+期次
		// Sterm is bound as a string and compared with the sterm column.
		psDeductData.setString(1, stermSz);
		psDeductData.setString(2, obligorno);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			// Every row read yields a bill; there is no positive-amount test here.
			while (rsDeductData.next()) {
				String putOutNo = rsDeductData.getString("PutOutNo");
				// The loan is reloaded for every row.
				psLoanBalance.setString(1, putOutNo);
				ResultSet rsLoanBalance = psLoanBalance.executeQuery();
				if (rsLoanBalance.next()) {
					oLoanBalance.SetLoanBalance(rsLoanBalance);// 对象赋值
				}
				rsLoanBalance.close();

				maxNo = maxNo + 1;
				BillNo = Today + NumberTools.lPad(maxNo, 8, '0');
				sFormNo = TransNo + BillNo;
				HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
				mapParamets = SetInputPara(mapParamets, "BillNo", BillNo);
				mapParamets = SetInputPara(mapParamets, "SerialNo", sFormNo);
				mapParamets = SetInputPara(mapParamets, "LoanTerm", oLoanBalance.getLoanTerm());
				mapParamets = SetInputPara(mapParamets, "BusinessType", oLoanBalance.getBusinessType());
				mapParamets = SetInputPara(mapParamets, "OrgID", oLoanBalance.getOrgID());
				mapParamets = SetInputPara(mapParamets, "GracePeriod", oLoanBalance.getGracePeriod());
				mapParamets = SetInputPara(mapParamets, "TransNo", TransNo);
				mapParamets = SetInputPara(mapParamets, "BillType", "11");
				mapParamets = SetInputPara(mapParamets, "AccDate", AccDate);
				mapParamets = SetInputPara(mapParamets, "DeductType", "B");
				mapParamets = SetInputPara(mapParamets, "PutOutNo", putOutNo);
				mapParamets = SetInputPara(mapParamets, "STerm", rsDeductData.getInt("STerm"));
				mapParamets = SetInputPara(mapParamets, "AheadNum", rsDeductData.getInt("AheadNum"));
				mapParamets = SetInputPara(mapParamets, "PayDate", rsDeductData.getString("PayDate"));
				mapParamets = SetInputPara(mapParamets, "Currency", oLoanBalance.getCurrency());
				mapParamets = SetInputPara(mapParamets, "BankCodeNo", oLoanBalance.getBankCodeNo());
				mapParamets = SetInputPara(mapParamets, "CustomerType", oLoanBalance.getCustomerType());
				mapParamets = SetInputPara(mapParamets, "SendDate", StringFunction.getTodayNow());

				// Only the dc* pay and actual amounts are passed; the ordinary component amounts
				// are not put in the map.
				mapParamets = SetInputPara(mapParamets, "dcPayCorp", rsDeductData.getDouble("dcPayCorp"));
				mapParamets = SetInputPara(mapParamets, "dcActualCorp", rsDeductData.getDouble("dcActualCorp"));
				mapParamets = SetInputPara(mapParamets, "dcPayInte", rsDeductData.getDouble("dcPayInte"));
				mapParamets = SetInputPara(mapParamets, "dcActualInte", rsDeductData.getDouble("dcActualInte"));
				mapParamets = SetInputPara(mapParamets, "dcPayInnerFine", rsDeductData.getDouble("dcPayInnerFine"));
				mapParamets = SetInputPara(mapParamets, "dcActualInnerFine",
						rsDeductData.getDouble("dcActualInnerFine"));
				mapParamets = SetInputPara(mapParamets, "dcPayOutFine", rsDeductData.getDouble("dcPayOutFine"));
				mapParamets = SetInputPara(mapParamets, "dcActualOutFine", rsDeductData.getDouble("dcActualOutFine"));
				mapParamets = SetInputPara(mapParamets, "dcPayDate", rsDeductData.getString("dcPayDate"));
				mapParamets = SetInputPara(mapParamets, "dcStatus", rsDeductData.getString("dcStatus"));
				mapParamets = SetInputPara(mapParamets, "TranSchannel", TranSchannel);
				CalcLoanPay oCalcLoanPay = new CalcLoanPay();
				// CalcBackBill fills the type-11 bill from the dc* keys.
				oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);

				LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets,
						register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));

				oBackBill.InsertBackBill();
				oLoanBackStatus.UpdateSql();
				oLoanBalance.UpdateLoanBalance();
				// 当处理条数达到500笔进行数据库操作
				iAccountOrderNo += 1;
				if (iAccountOrderNo >= 500) {
					iAccountOrderNo = 0;
					oBackBill.executeBatch();
					oLoanBackStatus.executeBatch();
					oLoanBalance.executeBatch();
					oLedgerDetail.executeBatch();
					oLedgerGeneral.executeBatch();
					Conn.commit();
				}
			}
			// 更新账务
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			Conn.commit();
			oBackBill.close();
			oLoanBackStatus.close();
			oLoanBalance.close();
			oLedgerDetail.close();
			oLedgerGeneral.close();
			if (rsDeductData != null) {
				rsDeductData.close();
			}
			if (psLoanBalance != null) {
				psLoanBalance.close();
			}
			if (psDeductData != null) {
				psDeductData.close();
			}
		} catch (Exception ex) {
			Conn.rollback();
			throw ex;
		}
	}

	
	/**
	 * Uses the same selection as BatchPayAccSZ but posts a type-04 bill with PayCorpInte =
	 * dcPayCorp + dcPayInte, for example 800 + 40 = 840. Only the bill and ledger entries are
	 * queued; no schedule or balance update is added.
	 */
	public void IRRBatchPayAccSZ(String TransNo, String obligorno, HashMap<String, String> m, String FormNo, Connection Conn)
			throws Exception {

		String stermSz = DataConvert.toString(m.get("Sterm"));
		String AccDate = DataConvert.toString(m.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(m.get("TranSchannel"));
		String Today = DateTools.getStringDate(AccDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", Today, 8, Conn);
		String sFormNo = "";
		String BillNo = "";

		int iAccountOrderNo = 0;

		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		LoanBalance oLoanBalance = new LoanBalance();
		oBackBill.OpenInsertBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		// Ledger general is opened with OpenUpdateLedgerGeneral rather than
		// OpenUpAndInLedgerGeneral.
		oLedgerGeneral.OpenUpdateLedgerGeneral(Conn);

		// 查询贷款信息
		PreparedStatement psLoanBalance = Conn.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement psDeductData = Conn.prepareStatement("select * from loanback_status ls,loan_balance lb "
				+ "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and "
				+ "Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");// 借据号+期次
		psDeductData.setString(1, stermSz);
		psDeductData.setString(2, obligorno);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			while (rsDeductData.next()) {
				String putOutNo = rsDeductData.getString("PutOutNo");
				psLoanBalance.setString(1, putOutNo);
				ResultSet rsLoanBalance = psLoanBalance.executeQuery();
				if (rsLoanBalance.next()) {
					oLoanBalance.SetLoanBalance(rsLoanBalance);// 对象赋值
				}
				rsLoanBalance.close();

				maxNo = maxNo + 1;
				BillNo = Today + NumberTools.lPad(maxNo, 8, '0');
				sFormNo = TransNo + BillNo;
				HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
				mapParamets = SetInputPara(mapParamets, "BillNo", BillNo);
				mapParamets = SetInputPara(mapParamets, "SerialNo", sFormNo);
				mapParamets = SetInputPara(mapParamets, "LoanTerm", oLoanBalance.getLoanTerm());
				mapParamets = SetInputPara(mapParamets, "BusinessType", oLoanBalance.getBusinessType());
				mapParamets = SetInputPara(mapParamets, "OrgID", oLoanBalance.getOrgID());
				mapParamets = SetInputPara(mapParamets, "GracePeriod", oLoanBalance.getGracePeriod());
				mapParamets = SetInputPara(mapParamets, "TransNo", TransNo);
				// BillType 04 here, where BatchPayAccSZ writes 11.
				mapParamets = SetInputPara(mapParamets, "BillType", "04");
				mapParamets = SetInputPara(mapParamets, "AccDate", AccDate);
				mapParamets = SetInputPara(mapParamets, "DeductType", "B");
				mapParamets = SetInputPara(mapParamets, "PutOutNo", putOutNo);
				mapParamets = SetInputPara(mapParamets, "STerm", rsDeductData.getInt("STerm"));
				mapParamets = SetInputPara(mapParamets, "AheadNum", rsDeductData.getInt("AheadNum"));
				mapParamets = SetInputPara(mapParamets, "PayDate", rsDeductData.getString("PayDate"));
				mapParamets = SetInputPara(mapParamets, "Currency", oLoanBalance.getCurrency());
				mapParamets = SetInputPara(mapParamets, "BankCodeNo", oLoanBalance.getBankCodeNo());
				mapParamets = SetInputPara(mapParamets, "CustomerType", oLoanBalance.getCustomerType());
				mapParamets = SetInputPara(mapParamets, "SendDate", StringFunction.getTodayNow());

				mapParamets = SetInputPara(mapParamets, "dcPayCorp", rsDeductData.getDouble("dcPayCorp"));
				mapParamets = SetInputPara(mapParamets, "dcActualCorp", rsDeductData.getDouble("dcActualCorp"));
				mapParamets = SetInputPara(mapParamets, "dcPayInte", rsDeductData.getDouble("dcPayInte"));
				mapParamets = SetInputPara(mapParamets, "dcActualInte", rsDeductData.getDouble("dcActualInte"));
				mapParamets = SetInputPara(mapParamets, "dcPayInnerFine", rsDeductData.getDouble("dcPayInnerFine"));
				mapParamets = SetInputPara(mapParamets, "dcActualInnerFine",
						rsDeductData.getDouble("dcActualInnerFine"));
				mapParamets = SetInputPara(mapParamets, "dcPayOutFine", rsDeductData.getDouble("dcPayOutFine"));
				mapParamets = SetInputPara(mapParamets, "dcActualOutFine", rsDeductData.getDouble("dcActualOutFine"));
				mapParamets = SetInputPara(mapParamets, "dcPayDate", rsDeductData.getString("dcPayDate"));
				mapParamets = SetInputPara(mapParamets, "dcStatus", rsDeductData.getString("dcStatus"));
				mapParamets = SetInputPara(mapParamets, "TranSchannel", TranSchannel);
				// 本金加利息入账金额
				mapParamets = SetInputPara(mapParamets, "PayCorpInte",
						rsDeductData.getDouble("dcPayCorp") + rsDeductData.getDouble("dcPayInte"));
				CalcLoanPay oCalcLoanPay = new CalcLoanPay();
				oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);

				LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets,
						register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));

				oBackBill.InsertBackBill();
				// 当处理条数达到500笔进行数据库操作
				iAccountOrderNo += 1;
				if (iAccountOrderNo >= 500) {
					iAccountOrderNo = 0;
					oBackBill.executeBatch();
					oLoanBackStatus.executeBatch();
					oLoanBalance.executeBatch();
					oLedgerDetail.executeBatch();
					oLedgerGeneral.executeBatch();
					Conn.commit();
				}
			}
			// 更新账务
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			Conn.commit();
			oBackBill.close();
			oLoanBackStatus.close();
			oLoanBalance.close();
			oLedgerDetail.close();
			oLedgerGeneral.close();
			if (rsDeductData != null) {
				rsDeductData.close();
			}
			if (psLoanBalance != null) {
				psLoanBalance.close();
			}
			if (psDeductData != null) {
				psDeductData.close();
			}
		} catch (Exception ex) {
			Conn.rollback();
			throw ex;
		}
	}
	
	// 对次日到期且未结清的期次批量生成费用摊销入账（BillType 02）
	public void BatchPayAvgLF(String TransNo,String FormNo,Connection Conn) throws Exception {
		// Today is the accounting date written on every bill. FormNo1, the following day, is both
		// the due date selected and the end point of the day count.
		String Today=FormNo;
		// sToday, the date form of FormNo, goes into each BillNo.
		String sToday=DateTools.getStringDate(FormNo);
		String FormNo1=DateTools.getRelativeDate(FormNo, "D",1);
		
		int allnumber=0;
		
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		LoanBalance oLoanBalance = new LoanBalance();
		oBackBill.OpenInsertBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		
		// The earliest unpaid due date on or before tomorrow. FormNo1 is concatenated into the
		// text, so only PutOutNo is bound.
		String sMaxPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+FormNo1+"' ";
		// The NOT EXISTS clause skips terms that already have a posted (billstatus '1') type-02
		// bill. A rerun for the same day therefore does not amortise a posted term a second time.
		PreparedStatement psDeductData = Conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb "
				+ "where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		// Only the due date is bound. The NOT EXISTS subquery correlates on each row's term and
		// loan.
		psDeductData.setString(1, FormNo1);
		ResultSet rsDeductData = psDeductData.executeQuery();
		// Created once and reused for the day-limit lookup on every row.
		GetLedgerDetailList oGetLedgerDetailList = new GetLedgerDetailList();
		
		try {
			while (rsDeductData.next()) {
				allnumber = allnumber+1;	
				String sMaxPayDatea="";
				// Prepared, bound with the row's loan and closed for each row.
				PreparedStatement ps2 = Conn.prepareStatement(sMaxPayDate);
				ps2.setString(1,rsDeductData.getString("putoutno"));
				ResultSet rs2 = ps2.executeQuery();
				if (rs2.next()) {
					sMaxPayDatea = DataConvert.toString(rs2.getString("PayDate"));
				}
				rs2.close();
				ps2.close();
				if(sMaxPayDatea=="")
					sMaxPayDatea=FormNo1;
				// iDays is 0 when the only unpaid term is the one due tomorrow; an unpaid term due
				// 30 days before tomorrow gives 30.
				int iDays = DateTools.getDays(sMaxPayDatea, FormNo1);
			 	// The loan is loaded for every row, even when consecutive rows belong to the same
			 	// loan.
			 	oLoanBalance.SetLoanBalance(rsDeductData.getString("putoutno"), Conn);
				String sPutOutNo = rsDeductData.getString("putoutno");
				rsDeductData.getString("bankcodeno");
				rsDeductData.getString("businesstype");
				rsDeductData.getString("orgid");
				int iSTerm = rsDeductData.getInt("sterm");
				int iAheadNum = rsDeductData.getInt("aheadnum");
				rsDeductData.getDouble("cashflow");
				// The term's whole fee amounts, not pro-rated, become MonyInte, PayMonyInte and
				// ConFeeInte.
				double dFeeDeferredValue = rsDeductData.getDouble("feedeferredvalue");
				double dFeeInte = rsDeductData.getDouble("feeinte");
				double dConFee = rsDeductData.getDouble("confee");
				double dPayInte = rsDeductData.getDouble("payinte");
				double dPayOverdueCorp = rsDeductData.getDouble("payoverduecorp");
				
				HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
				mapParamets = SetInputPara(mapParamets, "LoanTerm", oLoanBalance.getLoanTerm());
				mapParamets = SetInputPara(mapParamets, "BusinessType", oLoanBalance.getBusinessType());
				mapParamets = SetInputPara(mapParamets, "OrgID", oLoanBalance.getOrgID());
				mapParamets = SetInputPara(mapParamets, "GracePeriod", oLoanBalance.getGracePeriod());
				mapParamets = SetInputPara(mapParamets, "TransNo", TransNo);
				mapParamets = SetInputPara(mapParamets, "BillType", "02");
				mapParamets = SetInputPara(mapParamets, "AccDate", Today);
				mapParamets = SetInputPara(mapParamets, "DeductType", "B");
				mapParamets = SetInputPara(mapParamets, "PutOutNo", sPutOutNo);
				mapParamets = SetInputPara(mapParamets, "STerm", iSTerm);
				mapParamets = SetInputPara(mapParamets, "AheadNum", iAheadNum);
				// PayDate is tomorrow, the due date that was selected.
				mapParamets = SetInputPara(mapParamets, "PayDate", FormNo1);
				mapParamets = SetInputPara(mapParamets, "Currency", oLoanBalance.getCurrency());
				mapParamets = SetInputPara(mapParamets, "BankCodeNo", oLoanBalance.getBankCodeNo());
				mapParamets = SetInputPara(mapParamets, "CustomerType", oLoanBalance.getCustomerType());
				mapParamets = SetInputPara(mapParamets, "SendDate", StringFunction.getTodayNow());
				mapParamets = SetInputPara(mapParamets, "MonyInte", NumberTools.round(dFeeDeferredValue,2));
				mapParamets = SetInputPara(mapParamets, "PayMonyInte", NumberTools.round(dFeeInte,2));
				mapParamets = SetInputPara(mapParamets, "ConFeeInte", NumberTools.round(dConFee,2));
				mapParamets = SetInputPara(mapParamets, "TopBusinessType", oLoanBalance.getTopBusinessType());
				// Principal plus interest is passed on only for TransModle 2, 3 and 4; every other
				// mode gets 0.
				if(!"2".equals(oLoanBalance.getTransModle())&&!"3".equals(oLoanBalance.getTransModle())
						&&!"4".equals(oLoanBalance.getTransModle())){
					mapParamets = SetInputPara(mapParamets, "PayCorpInte", 0);
				}else{
					mapParamets = SetInputPara(mapParamets, "PayCorpInte", dPayOverdueCorp+dPayInte);
				}
				// BillNo is built from TransNo, the date and PutOutNo instead of a sequence. Two
				// rows for the same loan in one run therefore share one BillNo.
				String BillNo = TransNo + sToday + oLoanBalance.getPutOutNo();// 生成新的应还款计划流水号
				// SerialNo puts TransNo in front of BillNo again, so it contains TransNo twice.
				String sFormNo = TransNo + BillNo;
				mapParamets = SetInputPara(mapParamets, "BillNo", BillNo);
				mapParamets = SetInputPara(mapParamets, "SerialNo", sFormNo);
				// CalcBackBill runs before the zeroing below. When the loan is past the no-accrual
				// day limit, the bill therefore keeps the term's fee amounts while LedgerDeal
				// receives zeros.
				new CalcLoanPay().CalcBackBill(mapParamets, oBackBill);
				// 超过不计息天数的不摊销手续费及咨询费
				if(iDays > oGetLedgerDetailList.getNotCalInte(oLoanBalance.getBankCodeNo(),Conn)){
					mapParamets = SetInputPara(mapParamets, "MonyInte", 0);
					mapParamets = SetInputPara(mapParamets, "PayMonyInte", 0);
					mapParamets = SetInputPara(mapParamets, "ConFeeInte", 0);
				}
				LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets,
						register("LoanBalance", oLoanBalance).register("BackBill", oBackBill));
				// The bill is queued after LedgerDeal in this routine.
				oBackBill.InsertBackBill();
				// Flushes and commits every 500 rows, counting all rows read, and once more after
				// the loop. A failure rolls back only the work since the last commit.
				if (allnumber % 500 == 0) {
					oBackBill.executeBatch();
					oLedgerDetail.executeBatch();
					oLedgerGeneral.executeBatch();
					Conn.commit();
					System.out.println("已处理"+allnumber+"笔");
				}
			}
			// 更新账务
			oBackBill.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			Conn.commit();
			oBackBill.close();
			oLoanBackStatus.close();
			oLoanBalance.close();
			oLedgerDetail.close();
			oLedgerGeneral.close();
			if (rsDeductData != null) {
				rsDeductData.close();
			}
			if (psDeductData != null) {
				psDeductData.close();
			}
		} catch (Exception ex) {
			Conn.rollback();
			throw ex;
		}
	}

	/**
	 * Posts unposted bill BillNo only if its loan belongs to BankCodeNo; otherwise nothing
	 * happens. PayMoney and ActualPayMoney are both set to the loan's PayMoney. For TransNo 2401,
	 * CalcLoanPay2 runs after all batches are flushed.
	 */
	public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String FormNo,Connection Conn) throws Exception
	{
		String sFormNo = "";
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		LoanBalance oLoanBalance = new LoanBalance();
		BackBill oBackBill = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		oBackBill.OpenUpdateBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);	
		PreparedStatement psBackBill = Conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,"
				+ "bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,"
				+ "bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,"
				+ "bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"
				+ "bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,"
				+ "Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		psBackBill.setString(1, BankCodeNo);
		psBackBill.setString(2, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if (rsBackBill.next()) {
			// The same duplicate-entry test as HandPayAcc, applied to the bill's actual amounts.
			if (check(rsBackBill.getString("PutOutNo"),rsBackBill.getInt("STerm"),rsBackBill.getInt("AheadNum"),
					rsBackBill.getDouble("ActualOverdueCorp"), 
					rsBackBill.getDouble("ActualInte"), 
					rsBackBill.getDouble("ActualInnerInte"), 
					rsBackBill.getDouble("ActualOutInte") ,
					rsBackBill.getDouble("ActualInnerInteFine"),
					rsBackBill.getDouble("ActualOutInteFine") ,Conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// SerialNo is TransNo followed by the source BillNo.
			sFormNo =TransNo + BillNo ;
			HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
			mapParamets = SetInputPara(mapParamets,
					"TransNo", TransNo);
			mapParamets = SetInputPara(mapParamets,
					"BillNo", BillNo);
			mapParamets = SetInputPara(mapParamets,
					"SerialNo", sFormNo);
			mapParamets = SetInputPara(mapParamets,
					"AccDate", rsBackBill.getString("AccDate"));
			mapParamets = SetInputPara(mapParamets,
					"DeductType", "S");
			mapParamets = SetInputPara(mapParamets,
					"PutOutNo", rsBackBill.getString("PutOutNo"));
			mapParamets = SetInputPara(mapParamets,
					"STerm", rsBackBill.getInt("STerm"));
			mapParamets = SetInputPara(mapParamets,
					"AheadNum", rsBackBill.getInt("AheadNum"));
			mapParamets = SetInputPara(mapParamets,
					"BillType", rsBackBill.getString("BillType"));
			mapParamets = SetInputPara(mapParamets,
					"PayDate", rsBackBill.getString("PayDate"));
			oLoanBalance.SetLoanBalance(getStringInputPara(mapParamets, "PutOutNo"), Conn);
			mapParamets = SetInputPara(mapParamets,
					"Currency", oLoanBalance.getCurrency());
			mapParamets = SetInputPara(mapParamets,
					"OrgID",oLoanBalance.getOrgID());
			mapParamets = SetInputPara(mapParamets,
					"LoanTerm", oLoanBalance.getLoanTerm());	
			mapParamets = SetInputPara(mapParamets,
					"BusinessType", oLoanBalance.getBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"GracePeriod", oLoanBalance.getGracePeriod());
			mapParamets = SetInputPara(mapParamets,
					"PayInte", rsBackBill.getDouble("PayInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInte", rsBackBill.getDouble("ActualInte"));

			mapParamets = SetInputPara(mapParamets,
					"PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));

			mapParamets = SetInputPara(mapParamets,
					"PayOutInte", rsBackBill.getDouble("PayOutInte"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInte", rsBackBill.getDouble("ActualOutInte"));

			mapParamets = SetInputPara(mapParamets,
					"PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));

			mapParamets = SetInputPara(mapParamets,
					"PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));

			mapParamets = SetInputPara(mapParamets,
					"PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
			mapParamets = SetInputPara(mapParamets,
					"ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));

			mapParamets = SetInputPara(mapParamets,
					"PayAmount1", rsBackBill.getDouble("PayAmount1"));
			mapParamets = SetInputPara(mapParamets,
					"ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));

			mapParamets = SetInputPara(mapParamets,
					"PayMoney", oLoanBalance.getPayMoney());
			mapParamets = SetInputPara(mapParamets,
					"ActualPayMoney", oLoanBalance.getPayMoney());
			mapParamets = SetInputPara(mapParamets,
					"TopBusinessType", oLoanBalance.getTopBusinessType());
			mapParamets = SetInputPara(mapParamets,
					"BankCodeNo", oLoanBalance.getBankCodeNo());
			mapParamets = SetInputPara(mapParamets,
					"CustomerType", oLoanBalance.getCustomerType());
			
			
			CalcLoanPay oCalcLoanPay = new CalcLoanPay();
			oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
			
			// CalcLoanBalance without the connection, as in HandPayAccDC.
			oCalcLoanPay.CalcLoanBackStatus(mapParamets, oLoanBackStatus);
			oCalcLoanPay.CalcLoanBalance(mapParamets, oLoanBalance);
			oLoanBackStatus.UpdateSql();
			oBackBill.UpdateBackBill();
			oLoanBalance.UpdateLoanBalance();
			LedgerDeal(oLedgerDetail, oLedgerGeneral, mapParamets, register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			// HandLedgerGeneral runs before CalcLoanPay2 here, the reverse of the order in
			// HandPayAcc.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mapParamets, "PutOutNo"),Conn);
			if(TransNo.equals("2401")){
				CalcLoanPay2 oCalcLoanPay2= new CalcLoanPay2();
				oCalcLoanPay2.LoanBackStatus(mapParamets, Conn);
				
			}
		}
		oBackBill.close();
		oLoanBackStatus.close();
		oLoanBalance.close();
		oLedgerDetail.close();
		oLedgerGeneral.close();
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
		
	}

	/**
	 * 按GJJ_CTOB的减免金额依次冲抵借据各期欠款
	 */
	public void BatchRushPayAcc(String TransNo,String FormNo,Connection Conn) throws Exception {
		String sFormNo = "";
		String BillNo = "";
		String UserNo = "";
		// today, the date form of FormNo, prefixes each bill number.
		String today = DateTools.getStringDate(FormNo);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", today, 8, Conn);
		int iAccountOrderNo = 0;
		ArrayList<String> BillNoList = new ArrayList<String>();
		LedgerDetail oLedgerDetail = new LedgerDetail();
		LedgerGeneral oLedgerGeneral = new LedgerGeneral();
		BackBill oBackBill = new BackBill();
		BackBill oBackBill2 = new BackBill();
		LoanBackStatus oLoanBackStatus = new LoanBackStatus();
		LoanBalance oLoanBalance = new LoanBalance();
		oBackBill.OpenInsertBackBill(Conn);
		oBackBill2.OpenUpdateBackBill(Conn);
		oLoanBackStatus.OpenUpdateSql(Conn);
		oLoanBalance.OpenUpdateLoanBalance(Conn);
		oLedgerDetail.OpenInsertLedgerDetail(Conn);
		oLedgerGeneral.OpenUpAndInLedgerGeneral(Conn);

	    //查询贷款信息
		PreparedStatement psLoanBalance = Conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		//更新代偿减免表
		PreparedStatement psUpdateGcCtob = Conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
	    //查询借据各期未结清的欠款
		PreparedStatement psloanlk = Conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,"
				+ "ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
				+ "ls.PayDefaultCorp,ls.ActualDefaultCorp,  "
				+ "ls.PayOverDueCorp,ls.ActualOverDueCorp,"
				+ "ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "
				+ "ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,"
				+ "ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,"
				+ "ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  "
				+ "from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0'"
				+ " and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
	    //查询代偿减免信息
		PreparedStatement psCTob = Conn.prepareStatement("Select LB.PutOutNo,"
				+ "GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "
				+ "From GJJ_CTOB GC,LOAN_BALANCE LB  "
				+ "where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  "
				+ "and GC.InputDate = ? and GC.LoanType in('01','03') "
				+ "union all  "
				+ "Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "
				+ "From GJJ_CTOB GC,LOAN_BALANCE LB  "
				+ "where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  "
				+ "and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both halves of the union take the same InputDate, so FormNo is bound twice. They differ
		// only in the second argument passed to getGjjLoanNo, and with union all a loan matched by
		// both halves yields two rows.
		psCTob.setString(1, FormNo);
		// The same InputDate fills the second placeholder.
		psCTob.setString(2, FormNo);
		ResultSet rsCTob = psCTob.executeQuery();
		try {
			while (rsCTob.next()) {
				String sPutOutNo = rsCTob.getString("PutOutNo");
				// Loan_Balance is reloaded only when PutOutNo changes between CTOB rows. Two rows
				// for the same loan share the oLoanBalance object as the previous row left it.
				if (UserNo.equals("") || !UserNo.equals(sPutOutNo)) {
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					if (rsLoanBalance.next()) {
						oLoanBalance.SetLoanBalance(rsLoanBalance);
					}
					rsLoanBalance.close();
					UserNo = sPutOutNo;
				}
				// PayAmt is the record's amount less what earlier runs already used, as computed
				// in SQL.
				double dPayAmt = rsCTob.getDouble("PayAmt");
				// Nothing left to apply for this record, so no bill is written and useAmt is not
				// touched.
				if(dPayAmt<=0) continue;
				// Term query: this loan's unpaid rows due by CalcDayInteDate, ordered by term and
				// AheadNum.
				psloanlk.setString(1, sPutOutNo);
				ResultSet rsloanlk = psloanlk.executeQuery();
				// Walks the unpaid terms due by CalcDayInteDate in STerm, AheadNum order and stops
				// as soon as the available amount is used up. Every visited term gets its own
				// bill, even when the amount covers only part of it.
				while (rsloanlk.next() && dPayAmt!=0) {
					// Each figure is what the term still owes on that component.
					double PayCurrentCorp = rsloanlk.getDouble("PayCurrentCorp") - rsloanlk.getDouble("ActualCurrentCorp");
					double PayDefaultCorp = rsloanlk.getDouble("PayDefaultCorp") - rsloanlk.getDouble("ActualDefaultCorp");
					double PayOverdueCorp = rsloanlk.getDouble("PayOverdueCorp") - rsloanlk.getDouble("ActualOverdueCorp");
					double PayInte = rsloanlk.getDouble("PayInte") - rsloanlk.getDouble("ActualInte");
					double PayInnerInte = rsloanlk.getDouble("PayInnerInte") - rsloanlk.getDouble("ActualInnerInte");
					double PayOutInte = rsloanlk.getDouble("PayOutInte") - rsloanlk.getDouble("ActualOutInte");
					double PayInnerInteFine = rsloanlk.getDouble("PayInnerInteFine") - rsloanlk.getDouble("ActualInnerInteFine");
					double PayOutInteFine = rsloanlk.getDouble("PayOutInteFine") - rsloanlk.getDouble("ActualOutInteFine");

					//按表外罚息、内部罚息、表外利息、内部利息、利息、逾期本金、拖欠本金、当前本金依次冲抵，各项改为实际冲抵金额
					double dRemain;
					// Each component is capped at what the term still owes, and the capped value
					// replaces the outstanding amount that is later posted as the Actual figure. A
					// component the remainder fully covers keeps its outstanding value.
					if(dPayAmt>PayOutInteFine){
						dRemain = dPayAmt - PayOutInteFine;
					}else{
						PayOutInteFine = dPayAmt;
						dRemain = 0.0D;
					}
					if(dRemain>PayInnerInteFine){
						dRemain = dRemain - PayInnerInteFine;
					}else{
						PayInnerInteFine = dRemain;
						dRemain = 0.0D;
					}
					if(dRemain>PayOutInte){
						dRemain = dRemain - PayOutInte;
					}else{
						PayOutInte = dRemain;
						dRemain = 0.0D;
					}
					if(dRemain>PayInnerInte){
						dRemain = dRemain - PayInnerInte;
					}else{
						PayInnerInte = dRemain;
						dRemain = 0.0D;
					}
					if(dRemain>PayInte){
						dRemain = dRemain - PayInte;
					}else{
						PayInte = dRemain;
						dRemain = 0.0D;
					}
					if(dRemain>PayOverdueCorp){
						dRemain = dRemain - PayOverdueCorp;
					}else{
						PayOverdueCorp = dRemain;
						dRemain = 0.0D;
					}
					// Default principal is covered before current principal.
					if(dRemain>PayDefaultCorp){
						dRemain = dRemain - PayDefaultCorp;
					}else{
						PayDefaultCorp = dRemain;
						dRemain = 0.0D;
					}
					// Whatever is left after current principal becomes the new dPayAmt and is
					// carried into the next term. With 500 available against out fine 10, interest
					// 90 and overdue principal 300, all three are covered and 100 moves on. When a
					// term absorbs everything, dPayAmt drops to 0 and the loop ends.
					if(dRemain>PayCurrentCorp){
						dPayAmt = dRemain - PayCurrentCorp;
					}else{
						PayCurrentCorp = dRemain;
						dPayAmt = 0.0D;
					}

					HashMap<String, AttributeField> mapParamets = new HashMap<String, AttributeField>();
					// Each visited term takes the next counter value, so the suffix grows by one
					// per bill, not per CTOB record.
					maxNo = maxNo + 1;
					BillNo = today + NumberTools.lPad(maxNo, 8, '0');
					sFormNo = TransNo + BillNo;
					mapParamets = SetInputPara(mapParamets,"LoanTerm", oLoanBalance.getLoanTerm());
					mapParamets = SetInputPara(mapParamets,"BusinessType", oLoanBalance.getBusinessType());
					// Pay* keys get the scheduled amounts as stored, and Actual* keys the amounts
					// covered here, rounded to 2 places.
					mapParamets = SetInputPara(mapParamets,"PayCurrentCorp", rsloanlk.getDouble("PayCurrentCorp"),false);
					mapParamets = SetInputPara(mapParamets,"PayInte", rsloanlk.getDouble("PayInte"));
					mapParamets = SetInputPara(mapParamets,"ActualCurrentCorp", NumberTools.round(PayCurrentCorp,2),false);
					mapParamets = SetInputPara(mapParamets,"ActualInte", NumberTools.round(PayInte,2));
					mapParamets = SetInputPara(mapParamets,"PayDefaultCorp", rsloanlk.getDouble("PayDefaultCorp"),false);
					mapParamets = SetInputPara(mapParamets,"PayInnerInte", rsloanlk.getDouble("PayInnerInte"),false);
					mapParamets = SetInputPara(mapParamets,"ActualDefaultCorp", NumberTools.round(PayDefaultCorp,2),false);
					mapParamets = SetInputPara(mapParamets,"ActualInnerInte", NumberTools.round(PayInnerInte,2));
					mapParamets = SetInputPara(mapParamets,"PayOverdueCorp", rsloanlk.getDouble("PayOverdueCorp"),false);
					mapParamets = SetInputPara(mapParamets,"PayOutInte", rsloanlk.getDouble("PayOutInte"),false);
					mapParamets = SetInputPara(mapParamets,"ActualOverdueCorp", NumberTools.round(PayOverdueCorp,2));
					mapParamets = SetInputPara(mapParamets,"ActualOutInte", NumberTools.round(PayOutInte,2));
					mapParamets = SetInputPara(mapParamets,"PayInnerInteFine", rsloanlk.getDouble("PayInnerInteFine"),false);
					mapParamets = SetInputPara(mapParamets,"PayOutInteFine", rsloanlk.getDouble("PayOutInteFine"),false);
					mapParamets = SetInputPara(mapParamets,"ActualInnerInteFine", NumberTools.round(PayInnerInteFine,2));
					mapParamets = SetInputPara(mapParamets,"ActualOutInteFine", NumberTools.round(PayOutInteFine,2));
					mapParamets = SetInputPara(mapParamets,"OrgID",oLoanBalance.getOrgID(),false);
					mapParamets = SetInputPara(mapParamets,"GracePeriod", oLoanBalance.getGracePeriod(),false);
					mapParamets = SetInputPara(mapParamets,"TransNo", TransNo,false);
					mapParamets = SetInputPara(mapParamets,"BillNo", BillNo,false);
					mapParamets = SetInputPara(mapParamets,"SerialNo", sFormNo,false);
					mapParamets = SetInputPara(mapParamets,"BillType", "22",false);
					// AccountFlag 0 and ReturnChannel 30 are set on these bills, with BillType 22
					// as in BatchPayAcc.
					mapParamets = SetInputPara(mapParamets,"AccountFlag", "0",false);
					mapParamets = SetInputPara(mapParamets,"AccDate", FormNo,false);
					mapParamets = SetInputPara(mapParamets,"DeductType", "B",false);
					mapParamets = SetInputPara(mapParamets,"ReturnChannel", "30",false);
					mapParamets = SetInputPara(mapParamets,"PutOutNo", sPutOutNo,false);
					mapParamets = SetInputPara(mapParamets,"STerm", rsloanlk.getInt("STerm"),false);
					mapParamets = SetInputPara(mapParamets,"AheadNum", rsloanlk.getInt("AheadNum"),false);
					mapParamets = SetInputPara(mapParamets,"PayDate", rsloanlk.getString("PayDate"),false);//应还款日期
					mapParamets = SetInputPara(mapParamets,"Currency", oLoanBalance.getCurrency(),false);
					mapParamets = SetInputPara(mapParamets,"DeductAccNo", rsloanlk.getString("DeductAccNo"),false);
					mapParamets = SetInputPara(mapParamets,"DeductAccNo1", rsloanlk.getString("DeductAccNo1"),false);
					mapParamets = SetInputPara(mapParamets,"DeductAccNo2", rsloanlk.getString("DeductAccNo2"),false);
					mapParamets = SetInputPara(mapParamets,"LoanBalance", oLoanBalance.getNormalBalance()+oLoanBalance.getOverDueBalance(),false);
					mapParamets = SetInputPara(mapParamets,"OverDueInte", rsloanlk.getDouble("OverDueInte"),false);
					// BusinessSubType and CustomerType are taken from the loan object.
					mapParamets = SetInputPara(mapParamets,"BusinessSubType", oLoanBalance.getBusinessSubType());
					mapParamets = SetInputPara(mapParamets,
							"CustomerType", oLoanBalance.getCustomerType());
					// BankFlag is "0" for empty, null or PAB and "1" for SDB; any other value
					// leaves the key unset.
					if ("".equals(oLoanBalance.getBankFlag()) || oLoanBalance.getBankFlag()==null || "PAB".equals(oLoanBalance.getBankFlag()) ) {
						mapParamets = SetInputPara(mapParamets,"BankFlag", "0");
					} else if(oLoanBalance.getBankFlag().equals("SDB")){
						mapParamets = SetInputPara(mapParamets,"BankFlag", "1");
					}
					CalcLoanPay oCalcLoanPay = new CalcLoanPay();
					// The three Calc methods read the map before the ledger-only overrides below.
					oCalcLoanPay.CalcBackBill(mapParamets, oBackBill);
					oCalcLoanPay.CalcLoanBackStatus(mapParamets, oLoanBackStatus);
					oCalcLoanPay.CalcLoanBalance(mapParamets, oLoanBalance);
					// LedgerDeal receives the map with six keys reset: overdue principal as
					// covered, ActualInte as its negative and the other four at 0. Principal 300
					// gives ActualOverdueCorp 300 and ActualInte -300.
					LedgerDeal(oLedgerDetail, oLedgerGeneral, 
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(mapParamets,
									"ActualOverdueCorp", NumberTools.round(PayOverdueCorp,2)),
									"ActualInte", NumberTools.round(0.0-PayOverdueCorp,2)),"ActualInnerInteFine",0.0),"ActualOutInteFine",0.0),
									"ActualOutInte",0.0),"ActualInnerInte",0.0),
									register("LoanBalance",oLoanBalance).register("BackBill", oBackBill));
					// The bill and the schedule update are queued after LedgerDeal, one pair per
					// term visited.
					oBackBill.InsertBackBill();
					oLoanBackStatus.UpdateSql();
					BillNoList.add(BillNo);
				}
				rsloanlk.close();
				// The balance update is queued once per CTOB record, after all of its terms, not
				// once per bill.
				oLoanBalance.UpdateLoanBalance();
				//更新代偿减免表已使用金额
				psUpdateGcCtob.setDouble(1, rsCTob.getDouble("PayAmt")-dPayAmt);
				psUpdateGcCtob.setString(2, rsCTob.getString("LoanNo"));
				psUpdateGcCtob.addBatch();
				// The commit threshold counts CTOB records, not bills, so one batch can hold more
				// than 500 bills when a record spreads over many terms.
				iAccountOrderNo = iAccountOrderNo + 1;
				//当处理条数达到500笔进行数据库操作
				if (iAccountOrderNo >= 500) {
					iAccountOrderNo = 0;
					oBackBill.executeBatch();
					oLoanBackStatus.executeBatch();
					oLoanBalance.executeBatch();
					oLedgerDetail.executeBatch();
					oLedgerGeneral.executeBatch();
					// The useAmt updates are written and committed together with the bills they
					// pay for.
					psUpdateGcCtob.executeBatch();
					oBackBill2.batchUpdateInteFine(BillNoList, Conn);
					// Everything since the previous commit is made permanent here, so a later
					// failure rolls back only the records after this point.
					Conn.commit();
					BillNoList.clear();
				}
			}
			//更新账务
			oBackBill.executeBatch();
			oLoanBackStatus.executeBatch();
			oLoanBalance.executeBatch();
			oLedgerDetail.executeBatch();
			oLedgerGeneral.executeBatch();
			psUpdateGcCtob.executeBatch();
			oBackBill2.batchUpdateInteFine(BillNoList, Conn);
			BillNoList.clear();
			Conn.commit();
			oBackBill.close();
			oBackBill2.close();
			oLoanBackStatus.close();
			oLoanBalance.close();
			oLedgerDetail.close();
			oLedgerGeneral.close();
			if (rsCTob != null) {
				rsCTob.close();
			}
			if (psLoanBalance != null) {
				psLoanBalance.close();
			}
			if (psCTob != null) {
				psCTob.close();
			}
			if (psloanlk != null) {
				psloanlk.close();
			}
			if (psUpdateGcCtob != null) {
				psUpdateGcCtob.close();
			}
		} catch (Exception ex) {
			Conn.rollback();
			throw ex;
		}
	}
}
