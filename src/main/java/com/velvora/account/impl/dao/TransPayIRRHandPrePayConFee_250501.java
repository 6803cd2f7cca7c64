/*
 * Posts repayments, prepayments, payoffs, waivers and fee bills for IRR loans to the bill,
 * schedule, balance and ledger tables. Each single-bill method reads one Back_Bill row, or the
 * loan's schedule and balance, and loads the loan with SetLoanBalance. It then fills a name-keyed
 * parameter map with SetInputPara and hands that map to CalcLoanPay or CalcAheadPay, which fill
 * BackBill, LoanBackStatus and LoanBalance entities whose statements were opened on the shared
 * connection beforehand. LedgerDeal receives the map together with the ledger detail and general
 * entities, the batches are executed, and UpdateLedgerGeneral.HandLedgerGeneral runs for the loan.
 * The single-bill methods issue no commit, while the looping batch methods commit after every 500
 * counted items and roll back before rethrowing on failure. check, checkAGVFee and checkBalance
 * are SQL guards and flags that the posting methods consult before they write.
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
 * Account transaction for IRR loans. execute() runs the early-reversal posting; the other public
 * methods post manual, automatic and batch repayments, prepayments and fee bills through
 * CalcLoanPay, CalcAheadPay and LedgerDeal.
 */
public class TransPayIRRHandPrePayConFee_250501 extends TransProvider implements TransactionImpl 
{
	/**
	 * Only transCode, billNo, accDate and conn are passed on; date and tvpool are not used.
	 */
	public void execute(String transCode, String billNo, String date,String accDate, ASValuePool tvpool, Connection conn) throws Exception {		
		// Delegates to IRRHandPrePayConFee, which looks up a settled bill (BillStatus '1') and
		// posts a type "27" bill numbered transCode + billNo. When no settled bill has that
		// number, nothing is staged or written.
		IRRHandPrePayConFee(transCode, billNo, accDate, conn);		
	}
	
	/**
	 * Returns false when an unpaid LoanBack_Status row for this loan, term and AheadNum still has
	 * at least the given amounts outstanding in every column. A regular term must also be due on
	 * or before the loan's calcdayintedate, and a prepayment term (AheadNum 1 or more) must be
	 * accounted on or before the business date. Callers treat true, meaning no such row, as a
	 * duplicate or inconsistent bill and throw.
	 */
	public boolean check(String putOutNo, int sTerm,int aheadNum,double payOverdueCorp,double payInte,double payInnerInte,double payOutInte,double payInnerFine,double payOutFine,
						Connection conn) throws Exception {
		// flag starts true and only a matching row turns it false. An empty result, such as a term
		// that is already paid off or not yet due, therefore makes the caller throw.
		boolean flag = true;
		// The amounts are joined into the SQL as Java's double text, for example 50.0, and each is
		// compared with the matching Pay minus Actual column difference. With payInte 50, a row
		// with PayInte 120 and ActualInte 40 qualifies because 80 >= 50, while ActualInte 90
		// leaves 30 and fails. The regular-term branch compares PayDate with the loan_balance
		// subquery. The prepayment branch compares AccDate with SystemConfig.getBusinessDate,
		// whose value is joined in as quoted text.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutNo) + "' and Sterm="+ sTerm+ " and AheadNum="+ aheadNum +
					  " and PayOverdueCorp-ActualOverdueCorp>="+ payOverdueCorp +" and PayInte-ActualInte>="+ payInte +
					  " and PayInnerInte-ActualInnerInte>="+ payInnerInte +" and PayOutInte-ActualOutInte>="+ payOutInte +
					  " and PayInnerInteFine-ActualInnerInteFine>="+ payInnerFine +" and PayOutInteFine-ActualOutInteFine>="+ payOutFine +
					  " and PayOffFlag='0'"+" and ((Paydate <= ( Select calcdayintedate from loan_balance "+
					  "where putoutno='"+ StringEscapeUtils.escapeSql(putOutNo)+ "' ) and aheadnum = 0) or "+
					  " (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
					  								  
		// Only whether a row exists matters; no column of the result is read.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		// Any matching row means the outstanding amounts can absorb the bill.
		if(rs.next()) flag = false;
		rs.close();
		st.close();
		return flag;
	}
	
	/**
	 * Returns "0" when the amounts given exactly settle every outstanding column of the term,
	 * including PayAmount1, and "1" otherwise. A row settles only when each difference is exactly
	 * zero.
	 */
	public String checkFinsh(String putOutNo,int sTerm,int aheadNum,double payOverdueCorp,double payInte,double payInnerInte,double payOutInte,
			double payInnerFine,double payOutFine,double payamount1,Connection conn) throws Exception {
		String flag = "1";
		// Each difference must come to exactly zero after the given amount is subtracted. For
		// example, PayInte 100 and ActualInte 40 settle only with payInte 60; 59.99 leaves 0.01
		// and the row does not match. Unlike check, there is no PayOffFlag or date condition, so a
		// row already flagged paid off still matches when its differences are zero.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+ sTerm+
					  " and AheadNum="+ aheadNum +
					  " and PayOverdueCorp-ActualOverdueCorp-"+ payOverdueCorp +"=0 and PayInte-ActualInte-"+payInte +"=0"+
					  " and PayInnerInte-ActualInnerInte-"+ payInnerInte +"=0 and PayOutInte-ActualOutInte-"+ payOutInte +"=0"+
					  " and PayInnerInteFine-ActualInnerInteFine-"+ payInnerFine +"=0"+
					  " and PayOutInteFine-ActualOutInteFine-"+ payOutFine +"=0"+
					  " and payamount1-ActualPayAmount1- "+payamount1+"=0";					  								  
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()) flag = "0";
		rs.close();
		st.close();
		return flag;
	}
	//判断是否收取AGV费用;
	public String checkAGVFee(String putOutNo, int sTerm,int aheadNum, Connection conn) throws Exception {
		// falg starts as "1" and becomes "0" when a back_bill row of this loan, term and AheadNum
		// has a bill number that also occurs in ledger_detail with a transid beginning 7003, one
		// of the two listed subject numbers, this loan and a positive credit amount. HandirrPayAcc
		// reads "1" as leave to add the deferred fee amounts to its parameters.
		String falg = "1";
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+
					  " and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'  "+
					  " and sterm="+sTerm+" and aheadnum= "+aheadNum+"";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()) falg = "0";
		rs.close();
		st.close();
		return falg;
	}
	/**
	 * Returns false when the loan's ledger_general row for the subject has a debit plus credit
	 * balance of at least payMoney. Callers throw on true, so a posting larger than that balance
	 * is refused.
	 */
	public boolean checkBalance(String putOutNo, String subjectNo, double payMoney, 
			Connection conn) throws Exception {
		boolean flag = true;
		// debitbalance and creditbalance are added, so the test holds whichever side carries the
		// balance. For example, a credit balance of 500 with payMoney 300 matches, giving false,
		// and the caller goes on; payMoney 600 finds no row, gives true, and the caller throws. A
		// loan with no ledger_general row for the subject also gives true.
		String sSql = "select * from ledger_general where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutNo)+"'" +
					  " and (debitbalance+creditbalance)>="+ payMoney +" and subjectno='"+ StringEscapeUtils.escapeSql(subjectNo) +"'";
					  								  
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()) flag = false;
		rs.close();
		st.close();
		return flag;
	}
	
	/**
	 * Books a payment bill that is still open (BillStatus '0') as a new type "03" bill, with its
	 * fee split, schedule, balance and ledger updates. Nothing happens when the bill is missing or
	 * already settled.
	 */
	public void HandirrPayAcc(String transCode, String billNo, String accDate, Connection conn) throws Exception {
		String sSql = "";
		String payDate = "";
		double feeInte = 0.0d;
		double feeCorp = 0.0d;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); 
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		// The statements of the five entities are all opened on conn before any row is staged, and
		// the five are closed at the end whether or not the bill was found.
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// inVP carries every input that CalcLoanPay and LedgerDeal read, keyed by name; each
		// SetInputPara call returns the map that replaces it.
		HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
		// Only a bill still open (BillStatus '0') is selected. backBill is opened for insert only,
		// so the source row is read here but not updated.
		sSql = 	"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"+
		"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
		"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, "+
		"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement psTmp = conn.prepareStatement(sSql);
		psTmp.setString(1,billNo);
		ResultSet rs = psTmp.executeQuery();
		// Only the first matching bill row is read. Every later step needs values from it, so the
		// whole posting sits inside this branch.
		if(rs.next()){
			// The bill's own amounts, including the dc* columns, are copied unchanged; the fee
			// split and cash-flow fields below are derived from them.
			inVP = SetInputPara(inVP,"PayInte",rs.getDouble("PayInte"));
			inVP = SetInputPara(inVP,"ActualInte",rs.getDouble("ActualInte"));
			inVP = SetInputPara(inVP,"PayInnerInte",rs.getDouble("PayInnerInte")); 
			inVP = SetInputPara(inVP,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inVP = SetInputPara(inVP,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inVP = SetInputPara(inVP,"PayOutInte",rs.getDouble("PayOutInte"));
			inVP = SetInputPara(inVP,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inVP = SetInputPara(inVP,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inVP = SetInputPara(inVP,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inVP = SetInputPara(inVP,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inVP = SetInputPara(inVP,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inVP = SetInputPara(inVP,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inVP = SetInputPara(inVP,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inVP = SetInputPara(inVP,"PayAmount1",rs.getDouble("PayAmount1"));
			inVP = SetInputPara(inVP,"PayMoney",rs.getDouble("PayMoney")); 
			inVP = SetInputPara(inVP,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inVP = SetInputPara(inVP,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inVP = SetInputPara(inVP,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inVP = SetInputPara(inVP,"dcPayInte",rs.getDouble("dcPayInte"));
			inVP = SetInputPara(inVP,"dcActualInte",rs.getDouble("dcActualInte"));
			inVP = SetInputPara(inVP,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inVP = SetInputPara(inVP,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inVP = SetInputPara(inVP,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inVP = SetInputPara(inVP,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inVP = SetInputPara(inVP,"dcPayDate",rs.getString("dcPayDate"));
			inVP = SetInputPara(inVP,"dcStatus",rs.getString("dcStatus"));
			inVP = SetInputPara(inVP,"batchserialno",rs.getString("batchserialno"));
			inVP = SetInputPara(inVP,"TranSchannel",rs.getString("transchannel"));
			
			// The loan balance must be loaded before the bank-code branches below, which read it.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// The term's remaining fee interest and fee principal are read from the schedule row
			// with the bill's STerm and AheadNum. With no such row both stay 0.0, so in the
			// partial-payment branch below a positive payment goes wholly to fee principal.
			PreparedStatement ps = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, "+
								"(feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "+
								" and putoutno=?  and  aheadnum=?");
			ps.setInt(1, rs.getInt("STerm"));
			ps.setString(2, rs.getString("PutOutNo"));
			ps.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = ps.executeQuery();
			// Only the first schedule row returned is read.
			if(rs1.next())
			{
				feeInte = rs1.getDouble("feeinte");
				feeCorp = rs1.getDouble("feecorp");
				rs1.getDouble("cashflow");
			}
			rs1.close();
			ps.close();
			// When PayAmount1 is not above ActualpayAmount1, the term's whole outstanding fee
			// interest and fee principal from loanback_status are posted as they stand.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1"))
			{
				// The amount actually paid toward PayAmount1 goes to fee interest first, and the
				// rest to fee principal. For example, ActualpayAmount1 100 with outstanding fee
				// interest 30 gives PayFeeInte 30 and PayFeeCorp 70. A payment of 20 gives
				// PayFeeInte 20 and PayFeeCorp 0.
				double dSubPayActualAmt1=rs.getDouble("ActualpayAmount1")-feeInte;
				if(dSubPayActualAmt1>0)
				{
					// When the term has no positive fee interest, fee interest is posted as 0 and
					// the whole of dSubPayActualAmt1 goes to fee principal; for feeInte 0 that is
					// the full ActualpayAmount1.
					if(feeInte > 0)
					{
						inVP = SetInputPara(inVP,"PayFeeInte",NumberTools.round(feeInte,2));
						inVP = SetInputPara(inVP,"ActualPayfeeInte",feeInte);
						inVP = SetInputPara(inVP,"PayFeeCorp",NumberTools.round(dSubPayActualAmt1,2));
						inVP = SetInputPara(inVP,"ActualFeeCorp",dSubPayActualAmt1);
					}
					else
					{
						inVP = SetInputPara(inVP,"PayFeeInte",0);
						inVP = SetInputPara(inVP,"ActualPayfeeInte",0);
						inVP = SetInputPara(inVP,"PayFeeCorp",NumberTools.round(dSubPayActualAmt1,2));
						inVP = SetInputPara(inVP,"ActualFeeCorp",dSubPayActualAmt1);
					}
				}
				else
				{
					// A payment at or below the outstanding fee interest is posted entirely as fee
					// interest, taken unrounded from the bill, and fee principal is 0.
					inVP = SetInputPara(inVP,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					inVP = SetInputPara(inVP,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					inVP = SetInputPara(inVP,"PayFeeCorp",0);
					inVP = SetInputPara(inVP,"ActualFeeCorp",0);
				}
				// For these three bank codes, the cash flow is built from the dc* actual amounts.
				// All other loans use the ordinary actual principal and interest columns.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo()) || "RL20160801000001".equals(loanBalance.getBankCodeNo())  || "RL20160509000001".equals(loanBalance.getBankCodeNo())  ){
					inVP = SetInputPara(inVP,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					inVP = SetInputPara(inVP,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));				
				}
			}
			else
			{
				// Here the bill's PayAmount1 is fully covered, so the term's whole remaining fee
				// interest and principal are posted: rounded to cents under the Pay keys and
				// unrounded under the Actual keys. ManagerFeeCorp and ManagerFeeInte below copy
				// the unrounded values.
				inVP = SetInputPara(inVP,"PayFeeInte",NumberTools.round(feeInte,2));
				inVP = SetInputPara(inVP,"ActualPayfeeInte",feeInte);
				inVP = SetInputPara(inVP,"PayFeeCorp",NumberTools.round(feeCorp,2));
				inVP = SetInputPara(inVP,"ActualFeeCorp",feeCorp);
				// The same three-code test as in the branch above chooses between the dc* and the
				// ordinary actual columns for PayCashFlow. For example, dc amounts 800, 50, 5 and
				// 5 give 860.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo()) || "RL20160801000001".equals(loanBalance.getBankCodeNo()) || "RL20160509000001".equals(loanBalance.getBankCodeNo())  ){
					inVP = SetInputPara(inVP,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					inVP = SetInputPara(inVP,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			// Both branches set PayFineAmt to the bill's actual inner fine plus actual outer fine;
			// for example 5 + 3 gives 8.
			if("RL20160509000001".equals(loanBalance.getBankCodeNo()) || "RL20160801000001".equals(loanBalance.getBankCodeNo())  ){
				inVP = SetInputPara(inVP,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				inVP = SetInputPara(inVP,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			// The serial number is the transaction code followed by the source bill number.
			String sSerialNo = transCode + billNo;
			// The manager fee amounts copy the fee split chosen above, so they must be set after
			// that branch has run.
			inVP = SetInputPara(inVP,"ManagerFeeCorp",getDoubleInputPara(inVP,"ActualFeeCorp"));
			inVP = SetInputPara(inVP,"ManagerFeeInte",getDoubleInputPara(inVP,"ActualPayfeeInte"));
			// These two lines print the fee split to standard output and change no state.
			System.out.println("##########################="+getDoubleInputPara(inVP,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inVP,"ActualPayfeeInte"));
			inVP = SetInputPara(inVP,"TransNo",transCode);
			// The inserted bill takes transCode + billNo as its number, which keeps it apart from
			// the source bill it was built from.
			inVP = SetInputPara(inVP,"BillNo",transCode+billNo);
			inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
			inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
			// DeductType "B" is used for this inserted bill, while HandPayAcc and the other
			// in-place settlements use "S".
			inVP = SetInputPara(inVP,"DeductType","B");
			inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
			inVP = SetInputPara(inVP,"STerm",rs.getInt("STerm"));
			inVP = SetInputPara(inVP,"AheadNum",rs.getInt("AheadNum"));
			// The inserted bill is type "03" whatever the source bill's BillType is.
			inVP = SetInputPara(inVP,"BillType","03");
			inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
			inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));
			// Currency, organisation, term, business type, grace period and customer type come
			// from loanBalance, not from the bill row.
			inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
			inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
			inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
			inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
			inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
			inVP = SetInputPara(inVP,"MonyInte",0);
			inVP = SetInputPara(inVP,"PayMonyInte",0);
			inVP = SetInputPara(inVP,"ConFeeInte",0);
			inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
			
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"), conn);
			// "1" means no earlier 7003 credit posting to the two fee subjects was found for this
			// term. The deferred fee amounts below are only added in that case.
			String AGVFeeFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			// The query is not filtered by AheadNum, and only the first row returned is read.
			PreparedStatement _ps = conn.prepareStatement("select feedeferredvalue, feeinte,confee "
					+ "from loanback_status where sterm=?"
					+ " and putoutno=?");
			_ps.setInt(1, rs.getInt("STerm"));
			_ps.setString(2, rs.getString("PutOutNo"));
			ResultSet _rs = _ps.executeQuery();
			double dfeedeferredvalue1 = 0.0d;
			double dfeeinte1 = 0.0d;
			double dconfee1 = 0.0d;
			if(_rs.next()){							
				dfeedeferredvalue1 = _rs.getDouble("feedeferredvalue");
				dfeeinte1 = _rs.getDouble("feeinte");
				dconfee1 = _rs.getDouble("confee");	
			}
			_rs.close();
			_ps.close();
			
			sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=?"
					+ " and ls.payoffflag='0' and ls.paydate<='" + StringEscapeUtils.escapeSql(accDate) + "' ";
			PreparedStatement pst = conn.prepareStatement(sSql);
			pst.setString(1, rs.getString("PutOutNo"));
			ResultSet rst = pst.executeQuery();
			if (rst.next())
				payDate = DataConvert.toString(rst.getString("PayDate"));
			rst.close();
			pst.close();
			if (payDate == "")
				payDate = accDate;			
			// MonyInte, PayMonyInte and ConFeeInte stay at the zeros set above. They only take the
			// term's deferred value, fee interest and consult fee, rounded to cents, when
			// AGVFeeFlag is "1" and the bank code is in one of the listed groups.
			if("1".equals(AGVFeeFlag) && (loanBalance.getBankCodeNo().equals("RL20160427000001") 
					|| loanBalance.getBankCodeNo().equals("RL20160509000001") || loanBalance.getBankCodeNo().equals("RL20160801000001") || loanBalance.getBankCodeNo().equals("RL20160418000001") 
					|| loanBalance.getBankCodeNo().equals("RL20141128000002") || loanBalance.getBankCodeNo().equals("RL20150105000002") 
					|| loanBalance.getBankCodeNo().equals("RL20160413000004") || loanBalance.getBankCodeNo().equals("RL20150331000005")
					|| loanBalance.getBankCodeNo().equals("RL20160602000001") || loanBalance.getBankCodeNo().equals("RL20151021000002")
					|| loanBalance.getBankCodeNo().equals("RL20151127000001"))){
				inVP = SetInputPara(inVP,"MonyInte",NumberTools.round(dfeedeferredvalue1,2));
				inVP = SetInputPara(inVP,"PayMonyInte",NumberTools.round(dfeeinte1,2));
				inVP = SetInputPara(inVP,"ConFeeInte",NumberTools.round(dconfee1,2));
			}else if("1".equals(AGVFeeFlag) && (loanBalance.getBankCodeNo().equals("RL20150629000003")
					|| loanBalance.getBankCodeNo().equals("RL20151110000001")
					|| loanBalance.getBankCodeNo().equals("RL20151214000001"))){
				// The same three rounded values are set as in the first group; only the bank-code
				// list differs.
				inVP = SetInputPara(inVP,"MonyInte",NumberTools.round(dfeedeferredvalue1,2));
				inVP = SetInputPara(inVP,"PayMonyInte",NumberTools.round(dfeeinte1,2));
				inVP = SetInputPara(inVP,"ConFeeInte",NumberTools.round(dconfee1,2));
			}
			else if("1".equals(AGVFeeFlag) && (loanBalance.getBankCodeNo().equals("RL20151210000001"))){
				inVP = SetInputPara(inVP,"MonyInte",NumberTools.round(dfeedeferredvalue1,2));
				inVP = SetInputPara(inVP,"PayMonyInte",NumberTools.round(dfeeinte1,2));
				inVP = SetInputPara(inVP,"ConFeeInte",NumberTools.round(dconfee1,2));
			}
			
			// CalcBackBill fills backBill from inVP. The batch serial number is set straight after
			// it, so the source bill's batchserialno replaces whatever CalcBackBill put there.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(inVP, backBill);
			backBill.setBatchSerialNo(getStringInputPara(inVP,"batchserialno"));
			// The schedule row is computed with CalcLoanIRRBackStatus, where HandPayAcc,
			// HandPayAccDC and the batch methods use CalcLoanBackStatus.
			calcLoanPay.CalcLoanIRRBackStatus(inVP, loanBackStatus);
			// The schedule update, the bill insert and the balance update are staged before
			// LedgerDeal, and the executeBatch calls below follow it.
			loanBackStatus.UpdateSql();
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			// LedgerDeal runs after the Calc* steps have filled backBill and loanBalance, because
			// both are passed to it through register.
			LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The batches run in this order: bill, schedule, balance, ledger detail, ledger
			// general. No commit is issued in this method, so the caller's transaction decides
			// whether the writes stay.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch(); 
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch(); 
			UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
			// This runs after every batch has been executed, so anything it reads through conn for
			// this loan already includes the rows written above.
			HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
		}
		// These closes run whether or not a bill matched, so a missing bill still releases the
		// entity statements.
		backBill.close();		
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) rs.close();
		if (psTmp != null) psTmp.close();
	}
	
	/**
	 * Settles an open bill in place, updating the bill, its schedule row, the loan balance and the
	 * ledger. The check() guard runs before any field is set, so a repeated bill throws before
	 * anything is queued.
	 */
	public void HandPayAcc(String transCode, String billNo, String accDate, Connection conn) throws Exception {
		String sSql = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); 
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// The bill is opened for update rather than insert: this method settles the existing
		// Back_Bill row under its own number instead of adding a new one.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
		sSql = 	"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"+
		"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
		"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"+
		"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement psTmp = conn.prepareStatement(sSql);
		psTmp.setString(1,billNo);
		ResultSet rs = psTmp.executeQuery();
		if(rs.next()){
			// The six amounts passed are the bill's Actual columns, so the schedule row must still
			// owe at least what the bill pays in every column. A true result throws with a message
			// asking the operator to verify the repayment data, naming a possible duplicate bill.
			if(this.check(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
			// BillNo keeps the source number, while SerialNo prefixes transCode to it; for code
			// 2701 and bill B the serial number is 2701B.
			String sSerialNo = transCode + billNo;
			inVP = SetInputPara(inVP,"TransNo",transCode);
			inVP = SetInputPara(inVP,"BillNo",billNo);
			inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
			inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
			// DeductType "S" marks this in-place settlement, and BillType is taken from the source
			// bill rather than fixed.
			inVP = SetInputPara(inVP,"DeductType","S");
			inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
			inVP = SetInputPara(inVP,"STerm",rs.getInt("STerm"));
			inVP = SetInputPara(inVP,"AheadNum",rs.getInt("AheadNum"));
			inVP = SetInputPara(inVP,"BillType",rs.getString("BillType"));
			inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
			inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));
			
			// The loan balance is loaded here, after the bill fields, because the loan attributes
			// below are read from it.
			loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
			inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
			inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
			inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
			inVP = SetInputPara(inVP,"PayInte",rs.getDouble("PayInte"));
			inVP = SetInputPara(inVP,"ActualInte",rs.getDouble("ActualInte"));
			inVP = SetInputPara(inVP,"PayInnerInte",rs.getDouble("PayInnerInte")); 
			inVP = SetInputPara(inVP,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inVP = SetInputPara(inVP,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inVP = SetInputPara(inVP,"PayOutInte",rs.getDouble("PayOutInte"));
			inVP = SetInputPara(inVP,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inVP = SetInputPara(inVP,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inVP = SetInputPara(inVP,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inVP = SetInputPara(inVP,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inVP = SetInputPara(inVP,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inVP = SetInputPara(inVP,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inVP = SetInputPara(inVP,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inVP = SetInputPara(inVP,"PayAmount1",rs.getDouble("PayAmount1"));
			inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
			inVP = SetInputPara(inVP,"PayMoney",rs.getDouble("PayMoney")); 
			inVP = SetInputPara(inVP,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inVP = SetInputPara(inVP,"dcPayCorp",rs.getDouble("dcPayCorp")); 
			inVP = SetInputPara(inVP,"dcActualCorp",rs.getDouble("dcActualCorp")); 
			inVP = SetInputPara(inVP,"dcPayInte",rs.getDouble("dcPayInte")); 
			inVP = SetInputPara(inVP,"dcActualInte",rs.getDouble("dcActualInte")); 
			inVP = SetInputPara(inVP,"dcPayInnerFine",rs.getDouble("dcPayInnerFine")); 
			inVP = SetInputPara(inVP,"dcActualInnerFine",rs.getDouble("dcActualInnerFine")); 
			inVP = SetInputPara(inVP,"dcPayOutFine",rs.getDouble("dcPayOutFine")); 
			inVP = SetInputPara(inVP,"dcActualOutFine",rs.getDouble("dcActualOutFine")); 
			inVP = SetInputPara(inVP,"dcPayDate",rs.getString("dcPayDate")); 
			inVP = SetInputPara(inVP,"dcStatus",rs.getString("dcStatus"));
			inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
			inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
			inVP = SetInputPara(inVP,"TranSchannel",rs.getString("transchannel"));
			
			// For transaction 2701 only, PaySum is the total principal plus interest of all type
			// '11' bills of this loan. nvl turns "no such bills" into 0.
			if(transCode.equals("2701")){
				//查询已还本息总额
				PreparedStatement ps = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps.setString(1, loanBalance.getPutOutNo());
				ResultSet rs1 = ps.executeQuery();
				double d_paySum = 0.0d;
				if(rs1.next()){
					d_paySum = rs1.getDouble("paySum");	
				}
				rs1.close();
				ps.close();
				// PaySum enters inVP only for 2701; other codes pass no PaySum key at all. For
				// example, two type '11' bills of 1000 + 50 and 1000 + 40 give 2090.
				inVP = SetInputPara(inVP,"PaySum",d_paySum);
			}
			
			// CalcBackBill and CalcLoanBackStatus read the same inVP. CalcLoanBalanceLoanStatus
			// also takes conn and runs later, after the schedule batch has been executed.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(inVP, backBill);
			calcLoanPay.CalcLoanBackStatus(inVP, loanBackStatus);
			loanBackStatus.UpdateSql();
			// The schedule update is executed before CalcLoanBalanceLoanStatus, which takes conn,
			// so it can see the updated schedule rows.
			loanBackStatus.executeBatch();
			calcLoanPay.CalcLoanBalanceLoanStatus(inVP, loanBalance, conn);
			// The bill and balance updates are staged only after CalcLoanBalanceLoanStatus, so
			// whatever it changed in loanBalance is included in the staged balance update and in
			// what LedgerDeal receives.
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The schedule batch was already executed above, so only the bill, balance and two
			// ledger batches run here.
			backBill.executeBatch();
			loanBalance.executeBatch(); 
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// Transactions 2401 and 2001 make a further schedule pass after the ledger batches
			// have been flushed.
			if(transCode.equals("2401")||transCode.equals("2001"))
			{
				// CalcLoanPay2.LoanBackStatus works from inVP and conn directly, after every batch
				// of this method has been executed.
				CalcLoanPay2 calcLoanPay2=new CalcLoanPay2();
				calcLoanPay2.LoanBackStatus(inVP, conn);				
			}
			// HandLedgerGeneral runs last, after every batch and the optional schedule pass, for
			// the loan held in inVP.
			UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
			HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) rs.close();
		if (psTmp != null) psTmp.close();
	}
	
	/**
	 * Builds a type "08" payoff bill for putOutNo. Figures from business_putout are read under
	 * putOutNo0, while schedule and ledger figures are read under putOutNo.
	 */
	public void AutoPayOff(String transCode, String putOutNo0,String putOutNo, String accDate, Connection conn) throws Exception {
		// Only the balance, ledger and bill entities are opened; the schedule is read through
		// plain queries and is not updated here.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); 
		BackBill backBill = new BackBill();
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
		String occurDate = "";
		String predueDate = "";
		String sendDate = "";
		String AccountDate = accDate;
		// occurDate is the latest date of a 700101 ledger posting for the loan.
		PreparedStatement ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			occurDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		// The day after the last 700101 posting becomes the cutoff when the loan is past the
		// no-interest threshold below.
		predueDate = DateTools.getRelativeDate(occurDate, "D", 1);
		
		String payDate = "";
		// The same earliest-unpaid-due-date query as HandirrPayAcc, bounded by the incoming
		// accDate before any cutoff shift.
		String sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=?"
				+ " and ls.payoffflag='0' and ls.paydate<='" + StringEscapeUtils.escapeSql(accDate) + "' ";
		PreparedStatement pst = conn.prepareStatement(sSql);
		pst.setString(1, putOutNo);
		ResultSet rst = pst.executeQuery();
		if (rst.next())
			payDate = DataConvert.toString(rst.getString("PayDate"));
		rst.close();
		pst.close();
		if (payDate == "")
			payDate = accDate;
		
		// The day count runs from the earliest unpaid due date up to accDate. When no unpaid date
		// is that early, accDate itself is used and the count is 0.
		int iIntNumber = DateTools.getDays(payDate, accDate);
		// The balance must be loaded before the threshold test, which reads the bank code from it.
		loanBalance.SetLoanBalance(putOutNo, conn);
		// Once the count exceeds the bank's threshold, accDate moves to predueDate for the term
		// and fee queries below. AccountDate keeps the original date for the bill's AccDate,
		// SendDate and the CorpInte query.
		if(iIntNumber>new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(),conn)){
			accDate = predueDate;
		}
		
		int sTerm = 0;
		int aheadNum = 0;
		double dfeedeferredvalue = 0.0d;
		double dfeeinte = 0.0d;
		double dfeecorp = 0.0d;
		double dfeecorp1 = 0.0d; 
		double dconfee = 0.0d;
		double dpayamount1 = 0.0d;
		double dpayoverduecorp1 = 0.0d;
		String sPayDate1 = "";
		String sPayDate = "";
		String sPayDate2 = "";
		// This selects the term after the last one due before accDate, meaning the current running
		// term. If no term is due before accDate, max(sterm) is null and no row matches, so the
		// fee values stay 0 and sPayDate2 stays "".
		ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status "
				+ "where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?)"
				+ " and putoutno=?");
		// Both loan placeholders take putOutNo, and the date bound is accDate after the possible
		// move to predueDate.
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		ps.setString(3, putOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			rs.getInt("putoutday");
			dfeedeferredvalue = rs.getDouble("feedeferredvalue");
			dfeeinte = rs.getDouble("feeinte");
			dfeecorp=rs.getDouble("FeeCorp");	
			sPayDate2 = rs.getString("paydate");
		}
		rs.close();
		ps.close();
		// When the current term falls due on the cutoff date and the day count is exactly 80, its
		// deferred value, fee interest and fee principal are not accrued.
		if(sPayDate2.equals(accDate)&&iIntNumber==80){
				dfeedeferredvalue = 0;
				dfeeinte = 0;
				dfeecorp=0;
			
		}
		// This reads the last term due before accDate. Its pay date is the start of the accrual
		// period, and its remaining consult fee is posted as ConFeeInte.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status "
				 + "where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?)"
				 + " and putoutno=?");
		// Bound the same way as the query above, so the current term and the last due term are
		// found relative to the same cutoff.
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		ps.setString(3, putOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			sPayDate = rs.getString("paydate");
			dconfee = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();
		
		double dOverDueBalance=0.0d;
		double dPayInnerInte=0.0d;
		double dPayInnerInte1=0.0d;
		double dPayOutFine=0.0d;
		double dPayInteFine = 0.0d;
		double dHoldBalance=0.0d;
		double dTolAmt=0.0d;
		double dLimitSum=0.0d;		
		// business_putout is keyed by putOutNo0. TolAMT is added up in SQL as OverDueBalance +
		// PayInnerInte + PayInnerInteFine + PayOutInteFine; for example 1000 + 40 + 5 + 5 = 1050.
		// With no row every figure stays 0.
		ps = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine," +
				"(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		ps.setString(1,putOutNo0);
		rs = ps.executeQuery();
		if(rs.next()){
			dOverDueBalance = rs.getDouble("OverDueBalance");
			dPayInnerInte = rs.getDouble("PayInnerInte");
			dHoldBalance = rs.getDouble("holdbalance");
		    rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			dTolAmt=rs.getDouble("TolAMT");
			dLimitSum=rs.getDouble("Limitsum");
			dPayOutFine = rs.getDouble("PayOutFine");
			dPayInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();
		
		
		double dfeecorp2 = 0.0d;
		double dfeeinte3 = 0.0d;
		double dPayOutAmt = 0.0d;
		// These are the outstanding fee principal and interest of all terms due on or before the
		// cutoff. With no such rows the sums are null, and getDouble reads them as 0.
		ps = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps.setString(1, accDate);
		ps.setString(2, putOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			dfeecorp2 = rs.getDouble("corp");
			dfeeinte3 = rs.getDouble("Inte");
		}
		rs.close();
		ps.close();
		
		// The current term's fees are prorated over a 30-day month. For example, a deferred value
		// of 90 over 10 days gives 90/30*10 = 30.00.
		int iIntNumber2= DateTools.getDays("".equals(sPayDate)?loanBalance.getPutOutDate():sPayDate, accDate); //计算两期天数
		// The payoff bill takes a fresh number, and its serial number is the transaction code
		// prefixed to it.
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
		String serialNo1= transCode + serialNo;
		// SendDate takes its date from the original account date and its time from the system
		// clock.
		sendDate = new StringBuilder().append(AccountDate).append(" ").append(StringFunction.getTodayNow().substring(11, 19)).toString();
		inVP = SetInputPara(inVP,"TransNo",transCode);
		inVP = SetInputPara(inVP,"BillNo",serialNo);
		inVP = SetInputPara(inVP,"SerialNo",serialNo1);
		inVP = SetInputPara(inVP,"AccDate",AccountDate);
		inVP = SetInputPara(inVP,"DeductType","S");
		inVP = SetInputPara(inVP,"PutOutNo",putOutNo);
		// sTerm and aheadNum are not changed after declaration, so the payoff bill carries term 0
		// and AheadNum 0.
		inVP = SetInputPara(inVP,"STerm",sTerm);
		inVP = SetInputPara(inVP,"AheadNum",aheadNum);
		inVP = SetInputPara(inVP,"BillType","08");
		// PayDate is the last due date before the cutoff, or "" when no such term exists.
		inVP = SetInputPara(inVP,"PayDate",sPayDate);
		inVP = SetInputPara(inVP,"SendDate",sendDate);
		inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
		inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
		inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
		inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
		inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
		inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
		inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
		inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
		// PayMonyInte is prorated the same way as MonyInte; for example fee interest 60 over 10
		// days gives 20.00. ConFeeInte is the last due term's remaining consult fee, not prorated.
		inVP = SetInputPara(inVP,"MonyInte",NumberTools.round(dfeedeferredvalue/30*iIntNumber2,2));
		inVP = SetInputPara(inVP,"PayMonyInte",NumberTools.round(dfeeinte/30*iIntNumber2,2));
		inVP = SetInputPara(inVP,"ConFeeInte",NumberTools.round(dconfee,2));
		
		HashMap dmap = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		if(dmap.size()>0){
			// 240101002 supplies the deferred-fee ledger balance and 112201009 the PayAmount1
			// balance. Both stay 0 when the loan has no ledger_general balances.
			dfeecorp1 = NumberTools.toDouble(((Double) dmap.get("240101002")).doubleValue());
			dpayamount1 = NumberTools.toDouble(((Double) dmap.get("112201009")).doubleValue());
		}
		
		//累计应还未还的本息
		ps = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,"
				+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		// CorpInte adds outstanding overdue principal, interest, inner interest and outer interest
		// of terms due on or before AccountDate, the original date rather than the moved cutoff.
		// For example, 300 + 20 + 5 + 5 = 330.
		ps.setString(1, putOutNo);
		ps.setString(2, AccountDate);
		rs = ps.executeQuery();
		if(rs.next()){
			dPayInnerInte1 = rs.getDouble("CorpInte");	
			rs.getDouble("FeeCorp");	
		}
		ps.close();
		rs.close();
		
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){ 
			// For TransModle 3 and 4, CorpInte is replaced by the dc* outstanding principal,
			// interest and both fines over every term of the loan, with no date bound, and
			// PayOutAmt takes the dc fine total alone.
			ps = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
			"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"+
			"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			ps.setString(1, putOutNo);
			rs = ps.executeQuery();
			if(rs.next()){
				dPayInnerInte1 = rs.getDouble("CorpInte");	
				rs.getDouble("CorpSum");	
				rs.getDouble("FeeCorp"); 
				dPayOutAmt=rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		
		// Only TransModle 2, 3 and 4 carry the outstanding principal and interest into
		// PayDaiCorpInteAmt; other modes post 0.
		if("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle())  || "4".equals(loanBalance.getTransModle())){
			dpayoverduecorp1=dPayInnerInte1;
		}
		
		// PayDeferFee is the 240101002 ledger balance less the prorated deferred value. For
		// example, 500 - 90/30*15 = 500 - 45 = 455.00.
		inVP = SetInputPara(inVP,"PayDeferFee",NumberTools.round(dfeecorp1-dfeedeferredvalue/30*iIntNumber2,2));
		double dAmount1=0.0d;
		// Only TransModle "1" posts the business_putout total into PayDaiAmt and PayAmt; other
		// modes post 0.
		if("1".equals(loanBalance.getTransModle())){
			dAmount1=dTolAmt;
		}
		inVP = SetInputPara(inVP,"PayDaiAmt",NumberTools.round(dAmount1, 2));
		inVP = SetInputPara(inVP,"PayAmt",NumberTools.round(dAmount1, 2));
		// For example, a PayAmount1 balance of 1000, outstanding fee principal of 200 and a
		// current fee principal of 60 prorated over 15 days give 1000 - 200 - 30 = 770.00.
		inVP = SetInputPara(inVP,"PayCorpAmt",NumberTools.round(dpayamount1-dfeecorp2-dfeecorp/30*iIntNumber2,2));
		// PayDeferFeeAmt repeats the PayDeferFee formula, and PayCorpFeeAmt below repeats the
		// PayCorpAmt formula.
		inVP = SetInputPara(inVP,"PayDeferFeeAmt",NumberTools.round(dfeecorp1-dfeedeferredvalue/30*iIntNumber2,2));
		// dInnerInteDiff is business_putout's PayInnerInte less its holdbalance; for example 40 -
		// 10 = 30.
		double dInnerInteDiff=dPayInnerInte-dHoldBalance;
		inVP = SetInputPara(inVP,"PayCorpFeeAmt",NumberTools.round(dpayamount1-dfeecorp2-dfeecorp/30*iIntNumber2,2));
		inVP = SetInputPara(inVP,"PayDaiCorpInteAmt",NumberTools.round(dpayoverduecorp1,2));
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){ 
			// For TransModle 3 and 4 the change amount adds business_putout's overdue balance and
			// inner interest to the dc fine total and both business_putout fine columns,
			// unrounded. For example, 1000 + 40 + 20 + 5 + 5 = 1070, and PayAcountAmt subtracts
			// dpayoverduecorp1: with 300 it gives 770.00.
			inVP = SetInputPara(inVP,"PayDaiChangAmt",dOverDueBalance+dPayInnerInte+dPayOutAmt+dPayOutFine+dPayInteFine);
			inVP = SetInputPara(inVP,"PayAcountAmt",NumberTools.round(dOverDueBalance+dPayInnerInte+dPayOutAmt+dPayOutFine+dPayInteFine-dpayoverduecorp1,2));
		}else{
			// Other modes start from Limitsum instead. For example, Limitsum 2000, dInnerInteDiff
			// 30, dpayoverduecorp1 0 and fines 5 and 5 give 2040.00 for both values; they differ
			// only by dpayoverduecorp1, which PayAcountAmt leaves out.
			inVP = SetInputPara(inVP,"PayDaiChangAmt",NumberTools.round(dLimitSum+dInnerInteDiff+dpayoverduecorp1+dPayOutFine+dPayInteFine,2));
			inVP = SetInputPara(inVP,"PayAcountAmt",NumberTools.round(dLimitSum+dInnerInteDiff+dPayOutFine+dPayInteFine,2));
		}
		// The PayLossAmt terms dLimitSum, dInnerInteDiff and dpayoverduecorp1 appear once added
		// and once subtracted, so the value reduces to dpayamount1 - dfeecorp/30*n - dfeecorp1 -
		// dfeedeferredvalue/30*n, where n is iIntNumber2. For example, 1000 - 60/30*15 - 500 -
		// 90/30*15 = 1000 - 30 - 500 - 45 = 425. Unlike its neighbours, this value is not rounded.
		inVP = SetInputPara(inVP,"PayLossAmt", dLimitSum+dInnerInteDiff+dpayamount1 -dfeecorp/30*iIntNumber2 + dpayoverduecorp1 -dfeecorp1 -dfeedeferredvalue/30*iIntNumber2 -(dLimitSum+dInnerInteDiff+dpayoverduecorp1 ));
		
		//更新放款表中的手续费数据
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// The stored fee interest becomes the outstanding fee interest up to the cutoff plus the
		// current term's prorated fee interest; for example 40 + 30/30*10 = 50. Fee principal is
		// built the same way. Both are written unrounded, under putOutNo0, before the bill is
		// built.
		ps.setDouble(1, dfeeinte3+dfeeinte/30*iIntNumber2);
		ps.setDouble(2, dfeecorp2+dfeecorp/30*iIntNumber2);
		ps.setString(3, putOutNo0);
		ps.executeUpdate();
		ps.close();
		
		// CalcAheadPay builds the bill from inVP. Only InsertBackBill is staged before LedgerDeal;
		// then the ledger detail, ledger general and bill batches run, in that order.
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		calcAheadPay.CalcBackBill(inVP, backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
		} 
     
	/**
	 * Applies payAmount1 as a waterfall: stored fee interest, stored fee principal, feeRemainInte,
	 * feeRemainCorp, then payPauntFee. Whatever is left becomes PayDaiAmt. For example, 500
	 * against 100, 200, 50, 100 and 30 leaves 20.
	 */
	public void IrrRepayLoan (String transCode, String putOutNo, double payAmount1 ,double payPauntFee, double feeRemainInte, double feeRemainCorp,
			LoanBalance loanBalance, String accDate, String payDate, Connection conn) throws Exception {
		double dfeeinte = 0.0d;
		double dfeecorp = 0.0d;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// loanBalance comes from the caller already loaded. Its update statement is opened here
		// and it is closed at the end, so the caller cannot go on using it after this call.
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
		double dPayFeeInte = 0.0d;
		double dPayFeeCorp = 0.0d;
		// The stored fee amounts are read from business_putout by putOutNo. With no row both stay
		// 0.0, and the whole payment flows past the first two steps of the waterfall.
		PreparedStatement ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		ps.setString(1,putOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// Both stored fee amounts are rounded to cents before they are compared with the
			// payment.
			dPayFeeInte = NumberTools.round(rs.getDouble("payfeeinte"), 2);
			dPayFeeCorp = NumberTools.round(rs.getDouble("payfeecorp"), 2);
		}
		rs.close();
		ps.close();
		String sPayDate1 = "";
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
		String serialNo1= transCode + serialNo;
		inVP = SetInputPara(inVP,"TransNo",transCode);
		inVP = SetInputPara(inVP,"BillNo",serialNo);
		inVP = SetInputPara(inVP,"SerialNo",serialNo1);
		inVP = SetInputPara(inVP,"AccDate",accDate);
		inVP = SetInputPara(inVP,"DeductType","S");
		inVP = SetInputPara(inVP,"PutOutNo",putOutNo);
		// STerm comes from loanBalance and AheadNum is the string "0"; BillType "07" with PayDate
		// equal to accDate dates the bill on the repayment day.
		inVP = SetInputPara(inVP,"STerm",loanBalance.getSTerm());
		inVP = SetInputPara(inVP,"AheadNum","0");
		inVP = SetInputPara(inVP,"BillType","07");
		inVP = SetInputPara(inVP,"PayDate",accDate);
		// SendDate is accDate followed by the clock time cut from getTodayNow at characters 11 to
		// 19.
		inVP = SetInputPara(inVP,"SendDate",accDate + " " + StringFunction.getTodayNow().substring(11, 19));
		inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
		inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
		inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
		inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
		inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
		inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
		inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
		inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
		double dPayFeeInte1 = 0.0d;
		double dPayFeeCorp1 = 0.0d;
		double dActualPayFeeInte1 = 0.0d;
		double dActualPayFeeCorp1 = 0.0d;
		double dRemainAmt1 = 0.0d;
		double dRemainAmt2 = 0.0d;
		double dActualRemainInte = 0.0d;
		double dActualRemainCorp = 0.0d;
		double dPayDebt = 0.0d;
		double dPayAmount1 = 0.0d;
		double dPaySum = 0.0d;
		//利息	
		if(payAmount1>dPayFeeInte){
			// Step one: with payAmount1 500 and stored fee interest 100, 100 is paid and
			// dPayFeeInte1 carries 400 forward. Each step's variables hold what is left after it,
			// not what it paid.
			dPayFeeInte1 = payAmount1 - dPayFeeInte;
			dActualPayFeeInte1 = dPayFeeInte;
		}else{
			dActualPayFeeInte1 = payAmount1;
			dPayFeeInte1 = 0.0d;
		}
		//本金
		if(dPayFeeInte1 > dPayFeeCorp){
			// Step two: 400 against stored fee principal 200 pays 200 and leaves 200 in
			// dPayFeeCorp1.
			dPayFeeCorp1 = dPayFeeInte1-dPayFeeCorp;
			dActualPayFeeCorp1 = dPayFeeCorp;
		}else{
			dActualPayFeeCorp1 = dPayFeeInte1;
			dPayFeeCorp1 = 0.0d;
		}
		//利息
		if(dPayFeeCorp1 > feeRemainInte){
			// Step three: 200 against feeRemainInte 50 pays 50 and leaves 150 in dRemainAmt1.
			dRemainAmt1 = dPayFeeCorp1 - feeRemainInte;
			dActualRemainInte = feeRemainInte;
		}else{
			dActualRemainInte = dPayFeeCorp1;
			dRemainAmt1 = 0.0d;
		}
		//本金
		if(dRemainAmt1 > feeRemainCorp){
			// Step four: 150 against feeRemainCorp 100 pays 100 and leaves 50 in dRemainAmt2.
			dRemainAmt2 = dRemainAmt1 - feeRemainCorp;
			dActualRemainCorp = feeRemainCorp;
		}else{
			dActualRemainCorp = dRemainAmt1;
			dRemainAmt2 = 0.0d;
		}
		//提前还款罚息
		if(dRemainAmt2> payPauntFee){
			// Step five: 50 against payPauntFee 30 pays 30 as PayForSum and leaves 20.
			dPayAmount1 = dRemainAmt2 - payPauntFee;
			dPaySum = payPauntFee;
		}else{
			dPaySum = dRemainAmt2;
			dPayAmount1 = 0.0d;
		}
		if(dPayAmount1 > 0){
			// Only a positive remainder becomes PayDaiAmt; otherwise dPayDebt stays 0.0.
			dPayDebt = dPayAmount1;
		}
		inVP = SetInputPara(inVP,"PayFeeCorp",NumberTools.round(dActualPayFeeCorp1,2));
		inVP = SetInputPara(inVP,"PayFeeInte",NumberTools.round(dActualPayFeeInte1,2));
		inVP = SetInputPara(inVP,"PayDaiAmt",NumberTools.round(dPayDebt,2));
		inVP = SetInputPara(inVP,"PayForSum",NumberTools.round(dPaySum,2));
		// The amounts paid toward feeRemainInte and feeRemainCorp are passed unrounded under these
		// two keys, spelled as written; the three keys above are rounded to cents.
		inVP = SetInputPara(inVP,"ActualOutinteFine",dActualRemainInte);
		inVP = SetInputPara(inVP,"ActuaLinnerInteFine",dActualRemainCorp);
		//还款后更新business_putout表中的手续费数据
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		// Only the amounts paid in steps one and two are subtracted from the stored values. With
		// 100 and 200 paid in the example, both stored amounts fall to 0, so a second payment
		// finds nothing left in those two steps.
		ps.setDouble(1, dActualPayFeeInte1);
		ps.setDouble(2, dActualPayFeeCorp1);
		ps.setString(3, putOutNo);
		ps.executeUpdate();
		ps.close();
		// CalcAheadPay builds the type "07" bill, which is inserted; no schedule row or balance
		// update is staged here.
		CalcAheadPay calcAheadPayFee = new CalcAheadPay();
		calcAheadPayFee.CalcBackBill(inVP, backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}
	
	
	//自动放款手续费入账
	public void AutoIrrPutOut(String transCode, String putOutNo, String accDate,Connection conn)
			throws Exception {
		// Any failure rolls back the whole connection before the exception is rethrown.
		try{
		DateTools.getStringDate(accDate);
		// A fresh bill number is taken from Back_Bill. The same number names the ledger posting
		// and the bill row, and the serial number prefixes transCode to it.
		String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String serialNo = transCode + billNo;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		 loanBalance.SetLoanBalance(putOutNo, conn);
		 // The loan's total fee value becomes PayFeeAmt rounded to cents and AccountFee unrounded.
		 double dfeeInte = loanBalance.getFeeTolValue();
		 //查询费用
		 AcctFeeInfo feeInfo = new AcctFeeInfo();
		 // The fee list must be loaded before the two fee lookups below, which read it from
		 // loanBalance.
		 loanBalance.setFeeList(feeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
		 // PayAmount1 on loanBalance is set from fee code "002" before LedgerDeal receives the
		 // balance.
		 loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance, "002"));
		 double dConsultFee = 0.0d;
		 // The fee amount of type "01" is passed as FeeAmt and later stored as the bill's
		 // AccountOpenFee.
		 double dAccount=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");

		HashMap<String, AttributeField> vpTmp = new HashMap<String, AttributeField>();
		vpTmp = SetInputPara(vpTmp,"PayFeeAmt",NumberTools.round(dfeeInte,2));
		vpTmp = SetInputPara(vpTmp,"FeeAmt",dAccount);
		vpTmp = SetInputPara(vpTmp,"LoanTerm",loanBalance.getLoanTerm());
		vpTmp = SetInputPara(vpTmp,"BusinessType",loanBalance.getBusinessType());
		vpTmp = SetInputPara(vpTmp,"OrgID",loanBalance.getOrgID());
		vpTmp = SetInputPara(vpTmp,"TransNo",transCode);
		// BillType "01" with PayDate equal to accDate; SendDate is the current timestamp from
		// getTodayNow.
		vpTmp = SetInputPara(vpTmp,"BillType","01");
		vpTmp = SetInputPara(vpTmp,"AccDate",accDate);
		vpTmp = SetInputPara(vpTmp,"PayDate",accDate);
		vpTmp = SetInputPara(vpTmp,"PutOutNo",putOutNo);
		vpTmp = SetInputPara(vpTmp,"Currency",loanBalance.getCurrency());
		vpTmp = SetInputPara(vpTmp,"BillNo",billNo);
		vpTmp = SetInputPara(vpTmp,"SerialNo",serialNo);
		vpTmp = SetInputPara(vpTmp,"BankCodeNo",loanBalance.getBankCodeNo());
		vpTmp = SetInputPara(vpTmp,"AccountFee",dfeeInte);
		vpTmp = SetInputPara(vpTmp,"FeeAmt",dAccount);
		vpTmp = SetInputPara(vpTmp,"SendDate",StringFunction.getTodayNow());
		vpTmp = SetInputPara(vpTmp,"TopBusinessType",loanBalance.getTopBusinessType());
		
		// LedgerDeal and the two ledger batches run before the bill row is built, so the bill
		// write comes last.
		LedgerDeal(ledgerDetail, ledgerGeneral,vpTmp, register("LoanBalance", loanBalance).register("BackBill", backBill));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();

		// The bill row reuses the same billNo as the ledger posting, so the two can be matched.
		insertBackBillDC(loanBalance, backBill, accDate, billNo, vpTmp);
		// backBill is not closed here because insertBackBillDC has already closed it.
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		feeInfo.close();
		}catch(Exception e)
		{
			conn.rollback();
			throw e;
		}
	}

		/**
		 * Writes a settled (BillStatus "1") type "01" bill with all terms and interest at zero and
		 * the fee amounts from vpTmp. It executes and closes backBill itself, so the caller must
		 * not use it afterwards.
		 */
		public void insertBackBillDC(LoanBalance loanBalance, BackBill backBill,  String accDate, String serialNo, HashMap<String, AttributeField> vpTmp) throws Exception {
			// Loan number and currency come from loanBalance; term, AheadNum and every interest
			// and fine field are zeroed, so the row carries only the fee amounts.
			backBill.setPutOutNo(loanBalance.getPutOutNo());
			backBill.setBillNo(serialNo);
			backBill.setCurrency(loanBalance.getCurrency());
			backBill.setBillType("01");
			backBill.setSTerm(0);
			backBill.setAheadNum(0);
			backBill.setTerm(0);
			backBill.setPayDate(accDate);
			backBill.setAccDate(accDate);
			backBill.setPayInte(0.0d);
			backBill.setActualInte(0.0d);
			backBill.setPayInnerInte(0.0d);
			backBill.setActualInnerInte(0.0d);
			backBill.setPayOutInte(0.0d);
			backBill.setActualOverdueCorp(0.0d);
			backBill.setActualOutInte(0.0d);
			backBill.setPayInnerInteFine(0.0d);
			backBill.setPayOutInteFine(0.0d);
			backBill.setActualInnerInteFine(0.0d);
			backBill.setActualOutInteFine(0.0d);
			backBill.setBillStatus("1");
			// PayFeeAmt becomes AccountFee and FeeAmt becomes AccountOpenFee.
			backBill.setAccountFee(getDoubleInputPara(vpTmp,"PayFeeAmt"));
			backBill.setAccountOpenFee(getDoubleInputPara(vpTmp,"FeeAmt"));
			// SendDate is read from the clock again here rather than taken from vpTmp, so it can
			// differ slightly from the SendDate that LedgerDeal received.
			backBill.setSendDate(StringFunction.getTodayNow());
			backBill.InsertBackBill();
			backBill.executeBatch();
			backBill.close();
		}

	/**
	 * Posts a type "06" bill for a type '21' prepayment bill that is still open. It uses a new
	 * bill number and prorates the current term's fees up to the prepayment date.
	 */
	public void HandIRRAheadPayAcc(String transCode, String billNo, String accDate, Connection conn) throws Exception {
	String sSql = "";
	String payDate = "";
	String channel = "";
	String sPayDate="";
	double dfeedeferredvalue = 0.0d;
	double dfeeinte = 0.0d;
	double dconfeeremain = 0.0d;
	double feeremaincorp = 0.0d;
	double dpayamount1 = 0.0d;
	LedgerDetail ledgerDetail = new LedgerDetail();
	LedgerGeneral ledgerGeneral = new LedgerGeneral();
	LoanBalance loanBalance = new LoanBalance(); 
	BackBill backBill = new BackBill();
	LoanBackStatus loanBackStatus = new LoanBackStatus();
	
	// The bill entity is opened for both update and insert, and the schedule entity for insert and
	// delete, before the bill is read.
	backBill.OpenUpdateBackBill(conn);
	loanBalance.OpenUpdateLoanBalance(conn);
	loanBackStatus.OpenInsertLoanBackStatus(conn);
	loanBackStatus.OpenDeleteLoanBackStatus(conn);
	ledgerDetail.OpenInsertLedgerDetail(conn);
	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
	backBill.OpenInsertBackBill(conn);
	HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
	String putOutNo= "";
	String accDate1= "";
	// This first lookup has no BillStatus filter and supplies the loan, the prepayment date and
	// the channel. If no type '21' bill matches, putOutNo stays "".
	sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   "+
	"from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"'"+" ";
	Statement ss = conn.createStatement();
	ResultSet rs = ss.executeQuery(sSql);
	if(rs.next()){
		putOutNo = rs.getString("PutOutNo");
		rs.getDouble("ActualOverdueCorp");
		accDate1 = rs.getString("AccDate");	
		channel = rs.getString("TranSchannel");
	}
	rs.close();
	ss.close();
	 
	loanBalance.SetLoanBalance(putOutNo, conn);	
	// nvl(...,0)+1 makes a loan with no term due before the prepayment date use term 1.
	PreparedStatement ps = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status "
			+ " where putoutno=? and paydate<?)");
	ps.setString(1, putOutNo);
	ps.setString(2, putOutNo);
	ps.setString(3, accDate1);
	ResultSet rs2 = ps.executeQuery();
	if(rs2.next()){
		rs2.getInt("putoutday");
		dfeedeferredvalue = rs2.getDouble("feedeferredvalue");
		dfeeinte = rs2.getDouble("feeinte");	
		dpayamount1 = rs2.getDouble("payamount1");	
	}
	rs2.close();
	ps.close();
	// On the first term, or when no earlier term exists, the remaining fees come from the loan's
	// fee list and accrual starts at the putout date. Otherwise both come from the last term due
	// before the prepayment date.
	if(loanBalance.getSTerm()==1){
		AcctFeeInfo feeInfo = new AcctFeeInfo();
		loanBalance.setFeeList(feeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
		// On term 1 the fee list is loaded, the consult fee is the type "01" fee amount, the
		// remaining fee principal is the loan's total fee value, and accrual starts at the putout
		// date.
		dconfeeremain = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
		feeremaincorp = loanBalance.getFeeTolValue();
		sPayDate = loanBalance.getPutOutDate();
		}else{
		// max(sterm) picks the last term due strictly before the prepayment date; when no such
		// term exists, control goes to the fee-list fallback below.
		ps = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status "
				+ " where putoutno=? and paydate<?)");
		ps.setString(1, putOutNo);
		ps.setString(2, putOutNo);
		ps.setString(3, accDate1);
		rs2 = ps.executeQuery();
		if(rs2.next()){
			dconfeeremain = rs2.getDouble("confeeremain");	
			feeremaincorp = rs2.getDouble("feeremaincorp");	
			sPayDate = rs2.getString("paydate");	
		}else{
			// This fallback gives the same three values as the term-1 branch.
			AcctFeeInfo feeInfo = new AcctFeeInfo();
			loanBalance.setFeeList(feeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			dconfeeremain = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
			feeremaincorp = loanBalance.getFeeTolValue();
			sPayDate = loanBalance.getPutOutDate();
		}
		rs2.close();
		ps.close();
	}
	
	// The posting itself needs the bill to be open (BillStatus '0'); a settled bill skips the
	// branch after the lookups above have already run.
	ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"+
	"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
	ps.setString(1,billNo);
	rs2 = ps.executeQuery();
	if(rs2.next()){
		// The new bill gets a fresh number, while the serial number still carries the source bill
		// number.
		String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo1= transCode + billNo;
		inVP = new HashMap<String, AttributeField>();
		inVP = SetInputPara(inVP,"TransNo",transCode);
		inVP = SetInputPara(inVP,"BillNo",sSerialNo);
		inVP = SetInputPara(inVP,"SerialNo",sSerialNo1);
		inVP = SetInputPara(inVP,"AccDate",rs2.getString("AccDate"));
		inVP = SetInputPara(inVP,"DeductType","S");
		inVP = SetInputPara(inVP,"PutOutNo",rs2.getString("PutOutNo"));
		// STerm and Term both take the bill's term.
		inVP = SetInputPara(inVP,"STerm",rs2.getInt("STerm"));
		inVP = SetInputPara(inVP,"Term",rs2.getInt("STerm"));
		inVP = SetInputPara(inVP,"BillType","06");
		inVP = SetInputPara(inVP,"PayDate",rs2.getString("PayDate"));
		inVP = SetInputPara(inVP,"SendDate",rs2.getString("SendDate"));
		// AheadNum is raised in memory only; loanBalance carries it into the new bill and the
		// ledger posting.
		loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
		inVP = SetInputPara(inVP,"AheadNum",loanBalance.getAheadNum());
		inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
		inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
		inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
		inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
		inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
		inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
		inVP = SetInputPara(inVP,"PayInte",rs2.getDouble("PayInte"));
		inVP = SetInputPara(inVP,"ActualInte",rs2.getDouble("ActualInte"));
		inVP = SetInputPara(inVP,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"));
		inVP = SetInputPara(inVP,"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp"));
		inVP = SetInputPara(inVP,"PayAmount1",rs2.getDouble("PayAmount1"));
		inVP = SetInputPara(inVP,"ActualPayAmount1",rs2.getDouble("ActualpayAmount1"));
		inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
		inVP = SetInputPara(inVP,"Poundage",rs2.getDouble("PoundAge"));
		inVP = SetInputPara(inVP,"batchserialno",rs2.getString("batchserialno"));
		inVP = SetInputPara(inVP,"TranSchannel",channel);
		// PeriodAmount1 repeats the bill's paid PayAmount1.
		inVP = SetInputPara(inVP,"PeriodAmount1",rs2.getDouble("ActualpayAmount1"));
		// The day count runs from sPayDate to the bill's own AccDate, not the accDate argument.
		// For example, 15 days with deferred value 90 give MonyInte 45.00, and fee interest 60
		// gives PayMonyInte 30.00.
		int iIntNumber = DateTools.getDays(sPayDate, rs2.getString("AccDate")); //计算天数
		double payFee = dfeedeferredvalue/30*iIntNumber;
		inVP = SetInputPara(inVP,"MonyInte",NumberTools.round(payFee,2));
		inVP = SetInputPara(inVP,"PayMonyInte",NumberTools.round(dfeeinte/30*iIntNumber,2));
		// The remaining consult fee is posted whole, not prorated.
		inVP = SetInputPara(inVP,"ConFeeInte",NumberTools.round(dconfeeremain,2));
		double payCorp = 0.0d;
		HashMap dmap = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		if(dmap.size()>0){
			// The deferred-fee subject is 240103002 for top business type "020" under this bank
			// code, and 240101002 for every other loan. payCorp stays 0 when the loan has no
			// ledger balances.
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
			   payCorp =  (Double) dmap.get("240103002");
			}else
			    payCorp =  (Double) dmap.get("240101002");
		}
		// For example, a ledger balance of 300 minus a prorated deferred value of 45 gives
		// PayDeferFee 255.00.
		inVP = SetInputPara(inVP,"PayDeferFee",NumberTools.round((payCorp)-payFee,2));
		inVP = SetInputPara(inVP,"PayFeeInte",NumberTools.round(dfeeinte/30*iIntNumber,2));
		// PayFeeInte repeats the prorated fee interest, while PayFeeCorp is the whole remaining
		// fee principal.
		inVP = SetInputPara(inVP,"PayFeeCorp",NumberTools.round(feeremaincorp,2));
		// LateFeeAmt is the bill's PoundAge, and PayFeeCorpInte adds the paid PayAmount1 to it;
		// for example 10 + 200 = 210.
		inVP = SetInputPara(inVP,"LateFeeAmt",rs2.getDouble("PoundAge"));
		inVP = SetInputPara(inVP,"PayFeeCorpInte",rs2.getDouble("PoundAge")+rs2.getDouble("ActualpayAmount1"));
		// PayAmount1 is prorated over a 30-day month, the same way as the fees above.
		double payPauntFeeAmt = dpayamount1/30*iIntNumber;
		inVP = SetInputPara(inVP,"PayPauntFeeAmt",NumberTools.round(payPauntFeeAmt,2));
				
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		calcAheadPay.CalcBackBill(inVP, backBill);
		// The source bill's batch serial number is set after CalcBackBill, so it replaces whatever
		// CalcBackBill put there.
		backBill.setBatchSerialNo(getStringInputPara(inVP,"batchserialno"));
		// A new row is inserted; the type '21' source bill is not updated here.
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
		backBill.executeBatch();
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
		HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
	}
	backBill.close();		
	loanBackStatus.close();
	loanBalance.close();
	ledgerDetail.close();
	ledgerGeneral.close();
	if (rs2 != null) rs2.close();
	if (ps != null) ps.close();
}
	public void HandAheadPayAcc(String transCode, String billNo, String accDate, Connection conn) throws Exception {
	// Settles a type '21' prepayment bill in place. It checks prepaid principal against the
	// balance, copies the schedule to the temp table and deletes the schedule from accDate.
	// CalcAheadPay then rebuilds the bill, the schedule rows and the balance before LedgerDeal and
	// the batches run.
	String sSql = "";
	String payDate = "";
	String channel = "";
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
	loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
	loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
	HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
	String putOutNo= "";
	double dActualOverdueCorp=0.0d;
	// This lookup has no BillStatus filter; it only supplies the loan, the prepaid principal and
	// the channel.
	sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  "+
		   "from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(billNo)+"'"+" ";
	Statement ss = conn.createStatement();
	ResultSet rs = ss.executeQuery(sSql);
	if(rs.next()){
		putOutNo = rs.getString("PutOutNo");
		dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
		channel = rs.getString("TranSchannel");
	}
	rs.close();
	ss.close();

	loanBalance.SetLoanBalance(putOutNo, conn);
	// Unless the loan is on the listed line, prepaid principal may not exceed the normal plus
	// overdue balance. The comparison is made after rounding both sides to cents.
	if(!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(dActualOverdueCorp, 2)>NumberTools.round(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), 2))
		throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
	// The schedule is copied into the temp table before its rows from accDate on are deleted, so
	// the old schedule survives while CalcLoanBackStatus writes the new rows.
	loanBackStatus.DeleteLoanBackStatusTemp(putOutNo, conn);
	loanBackStatus.InsertLoanBackStatusTemp(putOutNo, conn);
	loanBackStatus.DeleteLoanBackStatus(putOutNo, accDate, conn);
	 
	// Only an open type '21' bill reaches the posting branch.
	PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,"+
	"ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge"+
	" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
	ps.setString(1,billNo);
	ResultSet rs2 = ps.executeQuery();
	if(rs2.next()){
		// The bill keeps its own number because it is updated in place; SerialNo prefixes
		// transCode to it.
		String sSerialNo = transCode + billNo;
		inVP = new HashMap<String, AttributeField>();
		inVP = SetInputPara(inVP,"TransNo",transCode);
		inVP = SetInputPara(inVP,"BillNo",billNo);
		inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
		inVP = SetInputPara(inVP,"AccDate",rs2.getString("AccDate"));
		inVP = SetInputPara(inVP,"DeductType","S");
		inVP = SetInputPara(inVP,"PutOutNo",rs2.getString("PutOutNo"));
		inVP = SetInputPara(inVP,"STerm",rs2.getInt("STerm"));
		inVP = SetInputPara(inVP,"Term",rs2.getInt("STerm"));
		inVP = SetInputPara(inVP,"BillType",rs2.getString("BillType"));
		inVP = SetInputPara(inVP,"PayDate",rs2.getString("PayDate"));
		inVP = SetInputPara(inVP,"SendDate",rs2.getString("SendDate"));
		// AheadNum is raised on the in-memory balance before it is copied into inVP, so inVP
		// carries the raised value.
		loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
		inVP = SetInputPara(inVP,"AheadNum",loanBalance.getAheadNum());
		inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
		inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
		inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
		inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
		inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
		inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
		inVP = SetInputPara(inVP,"PayInte",rs2.getDouble("PayInte"));
		inVP = SetInputPara(inVP,"ActualInte",rs2.getDouble("ActualInte"));
		inVP = SetInputPara(inVP,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"));
		inVP = SetInputPara(inVP,"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp"));
		inVP = SetInputPara(inVP,"PayAmount1",rs2.getDouble("PayAmount1"));
		inVP = SetInputPara(inVP,"ActualPayAmount1",rs2.getDouble("ActualpayAmount1"));
		inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
		inVP = SetInputPara(inVP,"Poundage",rs2.getDouble("PoundAge"));
		inVP = SetInputPara(inVP,"PeriodAmount1",rs2.getDouble("ActualpayAmount1"));
		inVP = SetInputPara(inVP, "TopBusinessType", loanBalance.getTopBusinessType());
		inVP = SetInputPara(inVP,"TranSchannel",channel);
		double dfeeinte = 0.0d;
		HashMap dmap = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
		// The fee ledger subject is 112205004 for top business type "020" under this bank code,
		// and 112201001 otherwise. FeeInte is the prepaid PayAmount1 above that balance.
		if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
			dfeeinte =  NumberTools.toDouble((Double) dmap.get("112205004"));
		}else
			dfeeinte =  NumberTools.toDouble((Double) dmap.get("112201001"));
		
		// For example, 200 paid against a subject balance of 150 gives FeeInte 50; a balance above
		// the payment gives a negative FeeInte.
		inVP = SetInputPara(inVP,"FeeInte", rs2.getDouble("ActualpayAmount1") - dfeeinte);
		double d_AvgFeeAmt = 0;
		// AvgFeeAmt is the 240101001 balance only for this bank code and business type, and 0 for
		// all other loans.
		if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
			d_AvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
		}
		inVP = SetInputPara(inVP, "AvgFeeAmt", d_AvgFeeAmt);
		// AvgInte is passed as 0.
		inVP = SetInputPara(inVP, "AvgInte", 0.0d); 
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		// CalcAheadPay fills the bill, the new schedule rows and the balance from the same inVP.
		// The schedule rows are inserted, not updated, because the rows from accDate on were
		// deleted above.
		calcAheadPay.CalcBackBill(inVP, backBill);
		calcAheadPay.CalcLoanBackStatus(inVP, loanBackStatus);
		calcAheadPay.CalcPreLoanBalance(inVP, loanBalance);
		loanBackStatus.InsertLoanBackStatus();
		loanBalance.UpdateLoanBalance();
		backBill.UpdateBackBill();
		LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
		backBill.executeBatch();
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
		HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
	}
	backBill.close();		
	loanBackStatus.close();
	loanBalance.close();
	ledgerDetail.close();
	ledgerGeneral.close();
	if (rs2 != null) rs2.close();
	if (ps != null) ps.close();
}	

	/**
	 * Posts a waiver bill from a type '21' bill under a new bill number. This query does not
	 * filter on BillStatus.
	 */
	public void HandFreePayAmount(String transCode, String billNo, String accDate, Connection conn) throws Exception {
	String sSql = "";
	LedgerDetail ledgerDetail = new LedgerDetail();
	LedgerGeneral ledgerGeneral = new LedgerGeneral();
	LoanBalance loanBalance = new LoanBalance(); 
	BackBill backBill = new BackBill();
	// The new bill number is taken before the source bill is looked up, so it is used up even when
	// no bill matches.
	String sTransNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
	backBill.OpenUpdateBackBill(conn);
	backBill.OpenInsertBackBill(conn);
	ledgerDetail.OpenInsertLedgerDetail(conn);
	// Ledger general is opened with separate update and insert statements here instead of
	// OpenUpAndInLedgerGeneral.
	ledgerGeneral.OpenUpdateLedgerGeneral(conn);
	ledgerGeneral.OpenInsertLedgerGeneral(conn);
	PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"+
	"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
	"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"+
	"dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
	" FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
	ps.setString(1,billNo);
	ResultSet rs = ps.executeQuery();
	if(rs.next()){
		// The waiver bill gets the fresh number, and SerialNo prefixes transCode to it.
		String sSerialNo1= transCode + sTransNo;
		HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
		inVP = SetInputPara(inVP,"TransNo",transCode);
		inVP = SetInputPara(inVP,"BillNo",sTransNo);
		inVP = SetInputPara(inVP,"SerialNo",sSerialNo1);
		inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
		inVP = SetInputPara(inVP,"DeductType","S");
		inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
		inVP = SetInputPara(inVP,"STerm",rs.getInt("STerm"));
		inVP = SetInputPara(inVP,"AheadNum",rs.getInt("AheadNum"));
		// Transaction 2006 posts bill type 16 and 2005 posts type 15. Any other code leaves
		// BillType and the waiver amounts out of the parameters.
		if(transCode.equals("2006")){
			inVP = SetInputPara(inVP,"BillType","16");
			inVP = SetInputPara(inVP,"FreePayAmount",rs.getDouble("FreePayAmount"));
			inVP = SetInputPara(inVP,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
			inVP = SetInputPara(inVP,"FreePayCorp",rs.getDouble("FreePayCorp"));
			inVP = SetInputPara(inVP,"FreePayInte",rs.getDouble("FreePayInte"));
			inVP = SetInputPara(inVP,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
			inVP = SetInputPara(inVP,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
		}
		if(transCode.equals("2005")){
			inVP = SetInputPara(inVP,"BillType","15");
			inVP = SetInputPara(inVP,"FreePayAmount",rs.getDouble("FreePayAmount"));
			inVP = SetInputPara(inVP,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
			inVP = SetInputPara(inVP,"FreePayCorp",rs.getDouble("FreePayCorp"));
			inVP = SetInputPara(inVP,"FreePayInte",rs.getDouble("FreePayInte"));
			inVP = SetInputPara(inVP,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
			inVP = SetInputPara(inVP,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
		}
		inVP = SetInputPara(inVP,"TranSchannel",rs.getString("Transchannel"));
		inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
		inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));
		// The loan balance is loaded after the waiver fields because only the loan attributes
		// below need it.
		loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
		
		inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
		inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
		inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
		inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
		inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
		inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
		inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
		
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		// CalcAheadPay builds the waiver bill, which is inserted as a new row; no schedule or
		// balance update is staged.
		calcAheadPay.CalcBackBill(inVP, backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("BackBill", backBill).register("LoanBalance", loanBalance));
		backBill.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
		HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
	}
	backBill.close();		
	loanBalance.close();
	ledgerDetail.close();
	ledgerGeneral.close();
	if (rs != null) rs.close();
	if (ps != null) ps.close();
	}
		
	/**
	 * Posts the consult fee of an open bill as a new bill with a fresh number, leaving the source
	 * bill as it is.
	 */
	public void IRRHandPayConFee(String transCode, String billNo, String accDate,
			Connection conn) throws Exception {
		String sSql = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); 
		BackBill backBill = new BackBill();
		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Only an open bill is read. Unlike HandPayConFee, no balance check runs before posting.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// A fresh bill number keeps the source bill untouched; SerialNo prefixes transCode to
			// it.
			String sSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sSerialNo1= transCode + sSerialNo;
			HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
			inVP = SetInputPara(inVP,"TransNo",transCode);
			inVP = SetInputPara(inVP,"BillNo",sSerialNo);
			inVP = SetInputPara(inVP,"SerialNo",sSerialNo1);
			inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
			// DeductType "B" here, where HandPayConFee uses "S".
			inVP = SetInputPara(inVP,"DeductType","B");
			inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
			inVP = SetInputPara(inVP,"BillType",rs.getString("BillType"));
			inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
			inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));
			
			loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
			inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
			inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			inVP = SetInputPara(inVP,"DisDate",loanBalance.getDisDate());
			inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
			inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
			inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			// The consult fee due and paid are copied from the bill; BillType is also taken from
			// the source bill.
			inVP = SetInputPara(inVP,"ConsultFee",rs.getDouble("ConsultFee"));
			inVP = SetInputPara(inVP,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
			inVP = SetInputPara(inVP,"TranSchannel",rs.getString("transchannel"));
			

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			// The new bill is inserted and the balance update staged before LedgerDeal; then the
			// bill and ledger batches run.
			calcLoanPay.CalcBackBill(inVP, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
			HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();
	}
	/**
	 * Settles the consult fee on the open bill itself. It refuses amounts above the balance of the
	 * bill's InteSubjectNo.
	 */
	public void HandPayConFee(String transCode, String billNo, String accDate,
					Connection conn) throws Exception {
		String sSql = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance(); 
		BackBill backBill = new BackBill();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Same open-bill query as IRRHandPayConFee; here InteSubjectNo feeds the balance check
		// below.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// A consult fee larger than the subject balance is treated as a duplicate or
			// inconsistent bill.
			if(this.checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), conn)){
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
			// The bill keeps its number and is updated in place; SerialNo prefixes transCode to
			// it.
			String sSerialNo = transCode + billNo;
			HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
			inVP = SetInputPara(inVP,"TransNo",transCode);
			inVP = SetInputPara(inVP,"BillNo",billNo);
			inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
			inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
			inVP = SetInputPara(inVP,"DeductType","S");
			inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
			inVP = SetInputPara(inVP,"BillType",rs.getString("BillType"));
			inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
			inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));
			
			loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
			inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
			inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			inVP = SetInputPara(inVP,"DisDate",loanBalance.getDisDate());
			inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
			inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
			inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			inVP = SetInputPara(inVP,"ConsultFee",rs.getDouble("ConsultFee"));
			inVP = SetInputPara(inVP,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
			inVP = SetInputPara(inVP,"TranSchannel",rs.getString("transchannel"));
			

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			// CalcBackBill fills the existing bill, UpdateBackBill stages it, and LedgerDeal
			// follows with the bill and balance registered.
			calcLoanPay.CalcBackBill(inVP, backBill);
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
			HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();
	}

	
	
	//提前冲销
		public void IRRHandPrePayConFee(String transCode, String billNo, String accDate,
				Connection conn) throws Exception {
			// Reads a settled bill (BillStatus '1') and posts a type "27" bill against it, copying
			// the consult fee and PayAmount1 figures. The new bill is inserted with the balance
			// update staged, LedgerDeal is called with both registered, and HandLedgerGeneral runs
			// last.
			String sSql = "";
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			LoanBalance loanBalance = new LoanBalance(); 
			BackBill backBill = new BackBill();
			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			
			// BillStatus '1' here, where the other single-bill methods read open bills.
			PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
			ps.setString(1, billNo);
			ResultSet rs = ps.executeQuery();
			
			if(rs.next()){
				String sSerialNo = transCode + billNo;
				HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
				inVP = SetInputPara(inVP,"TransNo",transCode);
				// BillNo and SerialNo are both transCode + billNo, so for code C and bill B the
				// new bill is numbered CB.
				inVP = SetInputPara(inVP,"BillNo",sSerialNo);
				inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
				inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
				inVP = SetInputPara(inVP,"DeductType","B");
				inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
				inVP = SetInputPara(inVP,"BillType","27"); //提前冲销
				inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
				inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));	
				// The balance is loaded after the bill fields, because only the loan attributes
				// below need it.
				loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
				inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
				inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
				inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
				inVP = SetInputPara(inVP,"DisDate",loanBalance.getDisDate());
				inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
				inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
				inVP = SetInputPara(inVP,"ConsultFee",rs.getDouble("ConsultFee"));
				inVP = SetInputPara(inVP,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				inVP = SetInputPara(inVP,"PayAmount1",rs.getDouble("PayAmount1"));
				inVP = SetInputPara(inVP,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
				inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
				inVP = SetInputPara(inVP,"TranSchannel",rs.getString("transchannel"));
				
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				// CalcBackBill fills the new bill from inVP before it is inserted.
				calcLoanPay.CalcBackBill(inVP, backBill);
				
				backBill.InsertBackBill();			
				loanBalance.UpdateLoanBalance();
				LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				
				UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
				HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
			}
			
			backBill.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	
	/**
	 * Settles an open bill's consult fee and PayAmount1. Each amount must fit within the balance
	 * of its ledger subject before anything is written.
	 */
	public void HandPrePayConFee(String transCode, String billNo, String accDate,
	Connection conn) throws Exception {
	String sSql = "";
	LedgerDetail ledgerDetail = new LedgerDetail();
	LedgerGeneral ledgerGeneral = new LedgerGeneral();
	LoanBalance loanBalance = new LoanBalance(); 
	BackBill backBill = new BackBill();
	backBill.OpenUpdateBackBill(conn);
	loanBalance.OpenUpdateLoanBalance(conn);
	ledgerDetail.OpenInsertLedgerDetail(conn);
	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
	PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
	ps.setString(1, billNo);
	ResultSet rs = ps.executeQuery();
	if(rs.next()){
		// The balance is loaded first here because the subjects checked below depend on the loan's
		// top business type and bank code.
		loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
		// Top business type "020" under this bank code checks subjects 112205006 and 112205005;
		// every other loan checks 112201006 and 112201005.
		if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
			// For example, ActualConsultFee 80 passes when 112205006 carries 100 and throws when
			// it carries 50; the paid PayAmount1 is then checked the same way against 112205005.
			if(this.checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			if(this.checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
		}else{
			if(this.checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			if(this.checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
		}
		
		// The bill is updated in place under its own number; SerialNo prefixes transCode to it.
		String sSerialNo = transCode + billNo;
		HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
		inVP = SetInputPara(inVP,"TransNo",transCode);
		inVP = SetInputPara(inVP,"BillNo",billNo);
		inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
		inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
		inVP = SetInputPara(inVP,"DeductType","S");
		inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
		inVP = SetInputPara(inVP,"BillType",rs.getString("BillType"));
		inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
		inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));
		
		loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
		inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
		inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
		inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
		inVP = SetInputPara(inVP,"DisDate",loanBalance.getDisDate());
		inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
		inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
		inVP = SetInputPara(inVP,"ConsultFee",rs.getDouble("ConsultFee"));
		inVP = SetInputPara(inVP,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
		inVP = SetInputPara(inVP,"PayAmount1",rs.getDouble("PayAmount1"));
		inVP = SetInputPara(inVP,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
		inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
		inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
		inVP = SetInputPara(inVP,"TranSchannel",rs.getString("transchannel"));
		
		CalcLoanPay calcLoanPay = new CalcLoanPay();
		// CalcBackBill fills the existing bill before UpdateBackBill stages it.
		calcLoanPay.CalcBackBill(inVP, backBill);
		backBill.UpdateBackBill();
		loanBalance.UpdateLoanBalance();
		LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
		backBill.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		
		UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
		HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
	}
	backBill.close();
	ledgerDetail.close();
	ledgerGeneral.close();
	if (rs != null) rs.close();
	if (ps != null) ps.close();
}

/**
 * Returns the next value of sequence SEQ_CLEAN.
 */
private String getAccountNo(Connection conn) throws Exception {
	String result = "";

	// The value is returned as StringTools.getSequence gives it.
	result = StringTools.getSequence(conn, "SEQ_CLEAN");

	return result;
}

	/**
	 * Settles an open bill in place and updates the schedule and balance, but posts no ledger
	 * detail before the general ledger refresh.
	 */
	public void HandPayAccDC(String transCode, String billNo, String accDate, Connection conn) throws Exception {
		String sSql = "";
		LoanBalance loanBalance = new LoanBalance(); 
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Only bill, schedule and balance are opened; there is no LedgerDeal call and no ledger
		// entity.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
		sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,"+
		"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
		"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement psTmp = conn.prepareStatement(sSql);
		psTmp.setString(1,billNo);
		ResultSet rs = psTmp.executeQuery();
		if(rs.next()){
			// The same guard as HandPayAcc: the schedule row must still owe at least the bill's
			// Actual amounts, or the method throws before anything is staged.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
			String sSerialNo = transCode + billNo;
			inVP = SetInputPara(inVP,"TransNo",transCode);
			inVP = SetInputPara(inVP,"BillNo",billNo);
			inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
			inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
			inVP = SetInputPara(inVP,"DeductType","S");
			inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
			inVP = SetInputPara(inVP,"STerm",rs.getInt("STerm"));
			inVP = SetInputPara(inVP,"AheadNum",rs.getInt("AheadNum"));
			inVP = SetInputPara(inVP,"BillType",rs.getString("BillType"));
			inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
			inVP = SetInputPara(inVP,"SendDate",rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
			inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
			inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
			inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
			inVP = SetInputPara(inVP,"PayInte",rs.getDouble("PayInte"));
			inVP = SetInputPara(inVP,"ActualInte",rs.getDouble("ActualInte"));
			inVP = SetInputPara(inVP,"PayInnerInte",rs.getDouble("PayInnerInte")); 
			inVP = SetInputPara(inVP,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inVP = SetInputPara(inVP,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inVP = SetInputPara(inVP,"PayOutInte",rs.getDouble("PayOutInte"));
			inVP = SetInputPara(inVP,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inVP = SetInputPara(inVP,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inVP = SetInputPara(inVP,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inVP = SetInputPara(inVP,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inVP = SetInputPara(inVP,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inVP = SetInputPara(inVP,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inVP = SetInputPara(inVP,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inVP = SetInputPara(inVP,"PayAmount1",rs.getDouble("PayAmount1"));
			inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
			inVP = SetInputPara(inVP,"PayMoney",rs.getDouble("PayMoney")); 
			inVP = SetInputPara(inVP,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
			
			// CalcLoanBalance is used here instead of CalcLoanBalanceLoanStatus, and all three
			// entities are computed before any is staged.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(inVP, backBill);
			calcLoanPay.CalcLoanBackStatus(inVP, loanBackStatus);
			calcLoanPay.CalcLoanBalance(inVP, loanBalance);
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			// The bill batch runs first, then schedule and balance; HandLedgerGeneral follows with
			// no ledger detail written in this method.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch(); 
			UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
			HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close(); 
		if (rs != null) rs.close();
		if (psTmp != null) psTmp.close();
	}
	
	/**
	 * The short form uses return channel "10".
	 */
	public void BatchPayAcc(String transNo, String accDate, Connection conn)throws Exception {
		BatchPayAcc(transNo, accDate, "10", conn);
	}

	//批量还款：根据指定日期进行批量还款
	public void BatchPayAcc(String transNo, String accDate, String returnChannel,
							Connection conn) throws Exception {
		// sDate is the converted date and prefixes every bill number made in this run.
		String sDate = DateTools.getStringDate(accDate);
		
		//生成有序的流水号
		int id = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		String sPutOutNo = "";
		String paramsStr = "";
		String sBillNoTmp = "";
		String putOutNo0 = "";
		double dPayInteTmp = 0.0d;
		double dActualInteTmp = 0.0d;
		double dPayOverdueCorpTmp = 0.0d;
		double dActualOverdueCorpTmp = 0.0d;
		double dPayInnerInteTmp = 0.0d;
		double dActualInnerInteTmp = 0.0d;
		double dPayOutInteTmp = 0.0d;
		double dActualOutInteTmp = 0.0d;
		double dPayInnerInteFineTmp = 0.0d;
		double dActualInnerInteFineTmp = 0.0d;
		double dPayOutInteFineTmp = 0.0d;
		double dActualOutInteFineTmp = 0.0d;
		// mIrrParams is rebuilt for each deduct row, so no key carries over from one term to the
		// next.
		HashMap<String, AttributeField> mIrrParams = new HashMap<String, AttributeField>();
		// listBillNo gathers the bill numbers made since the last flush and is passed to
		// batchUpdateInteFine before each commit.
		ArrayList<String> listBillNo = new ArrayList<String>();
		int ii = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillTmp = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance(); 
		DeductData deductData = new DeductData();
		
		backBill.OpenInsertBackBill(conn);
		backBillTmp.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// pst1 is prepared once and rebound for each new loan.
		PreparedStatement pst1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Only deduct rows with a positive total actual amount, on loans in status 0 or 1 and not
		// transferred, are processed. They are ordered by loan and term so the cached balance
		// below carries over from term to term.
		PreparedStatement psTmp = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "+ 
		" where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+" +
		"dd.ActualInte+dd.ActualInnerInte+ "+
		" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "+
		" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet rsTmp = psTmp.executeQuery();
		
		try {
			while (rsTmp.next()) {
				sPutOutNo = rsTmp.getString("PutOutNo");
		
				// The loan balance is reloaded only when PutOutNo changes. Consecutive terms of
				// one loan therefore update the same in-memory balance.
				if(putOutNo0.equals("") || !putOutNo0.equals(sPutOutNo)){
					pst1.setString(1,sPutOutNo);
					ResultSet rsTmp2 = pst1.executeQuery();
					if(rsTmp2.next()){
						loanBalance.SetLoanBalance(rsTmp2);
					}
					rsTmp2.close();
					putOutNo0 = sPutOutNo;
				}
					
				mIrrParams = new HashMap<String, AttributeField>();
				
				dPayInteTmp = rsTmp.getDouble("PayInte");
				dActualInteTmp = rsTmp.getDouble("ActualInte");
				dPayInnerInteTmp = rsTmp.getDouble("PayInnerInte"); 
				dActualInnerInteTmp = rsTmp.getDouble("ActualInnerInte");
				dPayOverdueCorpTmp = rsTmp.getDouble("PayOverdueCorp");
				dPayOutInteTmp = rsTmp.getDouble("PayOutInte");
				dActualOverdueCorpTmp = rsTmp.getDouble("ActualOverdueCorp");
				dActualOutInteTmp = rsTmp.getDouble("ActualOutInte");
				dPayInnerInteFineTmp = rsTmp.getDouble("PayInnerInteFine");
				dPayOutInteFineTmp = rsTmp.getDouble("PayOutInteFine");
				dActualInnerInteFineTmp = rsTmp.getDouble("ActualInnerInteFine");
				dActualOutInteFineTmp = rsTmp.getDouble("ActualOutInteFine");
				
				// The names do not match the columns: dActualPayAmount1 holds PayAmount1,
				// dActualPayAmount2 holds ActualPayAmount1, and dActualPayAmount3 holds
				// ActualAmount1.
				double dActualPayAmount1 = rsTmp.getDouble("PayAmount1");
				double dActualPayAmount2 = rsTmp.getDouble("ActualPayAmount1");
				double dActualPayAmount3 = rsTmp.getDouble("ActualAmount1");
				rsTmp.getDouble("ActualAmount2");
				rsTmp.getDouble("ActualAmount3");
				String sDeductAccountNo = rsTmp.getString("DeductAccNo");
				rsTmp.getString("DeductAccNo1");
				rsTmp.getString("DeductAccNo2");
				
				// The dSubPay* copies start at the deduct row's Actual amounts and act as the caps
				// in the waterfall below.
				double dSubPayActualPayAmount3 = dActualPayAmount3;
				double dSubPayActualInnerInteFine = dActualInnerInteFineTmp;
				double dSubPayActualOutInteFine = dActualOutInteFineTmp;
				double dSubPayActualOverdueCorp = dActualOverdueCorpTmp;
				double dSubPayActualInnerInte = dActualInnerInteTmp;
				double dSubPayActualInte = dActualInteTmp;
				double dSubPayActualOutInte = dActualOutInteTmp;
				
				mIrrParams = SetInputPara(mIrrParams, "LoanTerm", loanBalance.getLoanTerm());
				mIrrParams = SetInputPara(mIrrParams, "BusinessType", loanBalance.getBusinessType());
				mIrrParams = SetInputPara(mIrrParams, "PayCurrentCorp", rsTmp.getDouble("PayCurrentCorp"), false);
				mIrrParams = SetInputPara(mIrrParams, "PayInte", dPayInteTmp);
				mIrrParams = SetInputPara(mIrrParams, "ActualCurrentCorp", rsTmp.getDouble("ActualCurrentCorp"), false);
				mIrrParams = SetInputPara(mIrrParams, "PayDefaultCorp", rsTmp.getDouble("PayDefaultCorp"), false);
				mIrrParams = SetInputPara(mIrrParams, "PayInnerInte", dPayInnerInteTmp, false);
				mIrrParams = SetInputPara(mIrrParams, "ActualDefaultCorp", rsTmp.getDouble("ActualDefaultCorp"), false);
				mIrrParams = SetInputPara(mIrrParams, "PayOverdueCorp", dPayOverdueCorpTmp, false);
				mIrrParams = SetInputPara(mIrrParams, "PayOutInte", dPayOutInteTmp, false);
				mIrrParams = SetInputPara(mIrrParams, "PayInnerInteFine", dPayInnerInteFineTmp, false);
				mIrrParams = SetInputPara(mIrrParams, "PayOutInteFine", dPayOutInteFineTmp, false);
				mIrrParams = SetInputPara(mIrrParams, "OrgID", loanBalance.getOrgID(), false);
				mIrrParams = SetInputPara(mIrrParams, "GracePeriod", loanBalance.getGracePeriod(), false);
				mIrrParams = SetInputPara(mIrrParams, "TransNo", transNo, false);
				// Every bill from this run is type "22" with DeductType "B" and the given return
				// channel.
				mIrrParams = SetInputPara(mIrrParams, "BillType", "22", false);
				mIrrParams = SetInputPara(mIrrParams, "AccountFlag", rsTmp.getString("AccountFlag"), false);
				mIrrParams = SetInputPara(mIrrParams, "AccDate", accDate, false);
				mIrrParams = SetInputPara(mIrrParams, "DeductType", "B", false);
				mIrrParams = SetInputPara(mIrrParams, "ReturnChannel", returnChannel, false);
				mIrrParams = SetInputPara(mIrrParams, "PutOutNo", sPutOutNo, false);
				mIrrParams = SetInputPara(mIrrParams, "STerm", rsTmp.getInt("STerm"), false);
				mIrrParams = SetInputPara(mIrrParams, "AheadNum", rsTmp.getInt("AheadNum"), false);
				mIrrParams = SetInputPara(mIrrParams, "PayDate", rsTmp.getString("PayDate"), false);
				mIrrParams = SetInputPara(mIrrParams, "Currency", loanBalance.getCurrency(), false);
				mIrrParams = SetInputPara(mIrrParams, "DeductAccNo1", "", false);
				mIrrParams = SetInputPara(mIrrParams, "DeductAccNo2", "", false);
				
				mIrrParams = SetInputPara(mIrrParams, "PayAmount1", dActualPayAmount1, false);
				// A bill is created only when money was deducted (ActualAmount1 > 0). The deduct
				// row is deleted either way.
				if( dActualPayAmount3 > 0 ){ 
					// id is raised before use and padded to 8 digits; if id is 41, the next bill
					// number is sDate followed by 00000042.
					id = id + 1;
					String seqStr1 = NumberTools.lPad(id,8,'0');
					sBillNoTmp = sDate + seqStr1;
					String sSerialNo1 = transNo + sBillNoTmp;			
							
					// ActualAmount1 is applied first to ActualPayAmount1, and only the surplus
					// goes on to fines, interest and principal. For example, ActualAmount1 100
					// with ActualPayAmount1 30 posts 30 to PayAmount1 and leaves 70 for the
					// waterfall below. When ActualAmount1 is 30 or less, all of it goes to
					// PayAmount1 and the surplus is 0.
					if(dActualPayAmount3 > dActualPayAmount2){
						dSubPayActualPayAmount3 = dActualPayAmount3 - dActualPayAmount2;
						dActualPayAmount3 = dActualPayAmount2;
						dActualPayAmount2 = 0;
					}else{
						dActualPayAmount2 = dActualPayAmount2 - dActualPayAmount3;
						dSubPayActualPayAmount3 = 0;
					}
					
					// ActualPayAmount1 gets the part applied to PayAmount1, the smaller of
					// ActualAmount1 and the row's ActualPayAmount1.
					mIrrParams = SetInputPara(mIrrParams, "ActualPayAmount1", dActualPayAmount3);
					
					// The surplus is spent in a fixed order: out fine, inner fine, out interest,
					// inner interest, interest, then overdue principal. Each step is capped by the
					// matching Actual* amount from the deduct row. For example, with 70 left and
					// caps 5, 10, 0, 0, 20, 50, the steps post 5, 10, 0, 0, 20 and 35, and nothing
					// remains. Whatever exceeds the sum of all caps is not posted anywhere.
					if(dSubPayActualPayAmount3 > dSubPayActualOutInteFine){
						dSubPayActualPayAmount3 = dSubPayActualPayAmount3 - dSubPayActualOutInteFine;
						dActualOutInteFineTmp = dSubPayActualOutInteFine;
						dSubPayActualOutInteFine = 0;
					}else{
						dSubPayActualOutInteFine = dSubPayActualOutInteFine - dSubPayActualPayAmount3;
						dActualOutInteFineTmp = dSubPayActualPayAmount3;
						dSubPayActualPayAmount3 = 0;
					}
				
					mIrrParams = SetInputPara(mIrrParams, "ActualOutInteFine", dActualOutInteFineTmp);
					
					if(dSubPayActualPayAmount3 > dSubPayActualInnerInteFine){
						dSubPayActualPayAmount3 = dSubPayActualPayAmount3 - dSubPayActualInnerInteFine;
						dActualInnerInteFineTmp = dSubPayActualInnerInteFine;
						dSubPayActualInnerInteFine = 0;
					}else{
						dSubPayActualInnerInteFine = dSubPayActualInnerInteFine - dSubPayActualPayAmount3;
						dActualInnerInteFineTmp = dSubPayActualPayAmount3;
						dSubPayActualPayAmount3 = 0;
					}
					
					mIrrParams = SetInputPara(mIrrParams, "ActualInnerInteFine", dActualInnerInteFineTmp);
					
					if(dSubPayActualPayAmount3 > dSubPayActualOutInte){
						dSubPayActualPayAmount3 = dSubPayActualPayAmount3 - dSubPayActualOutInte;
						dActualOutInteTmp = dSubPayActualOutInte;
						dSubPayActualOutInte = 0;
					}else{
						dSubPayActualOutInte = dSubPayActualOutInte - dSubPayActualPayAmount3;
						dActualOutInteTmp = dSubPayActualPayAmount3;
						dSubPayActualPayAmount3 = 0;
					}
					
					mIrrParams = SetInputPara(mIrrParams, "ActualOutInte", dActualOutInteTmp);
					
					if(dSubPayActualPayAmount3 > dSubPayActualInnerInte){
						dSubPayActualPayAmount3 = dSubPayActualPayAmount3 - dSubPayActualInnerInte;
						dActualInnerInteTmp = dSubPayActualInnerInte;
						dSubPayActualInnerInte = 0;
					}else{
						dSubPayActualInnerInte = dSubPayActualInnerInte - dSubPayActualPayAmount3;
						dActualInnerInteTmp = dSubPayActualPayAmount3;
						dSubPayActualPayAmount3 = 0;
					}
					
					mIrrParams = SetInputPara(mIrrParams, "ActualInnerInte", dActualInnerInteTmp);
					
					if(dSubPayActualPayAmount3 > dSubPayActualInte){
						dSubPayActualPayAmount3 = dSubPayActualPayAmount3 - dSubPayActualInte;
						dActualInteTmp = dSubPayActualInte;
						dSubPayActualInte = 0;
					}else{
						dSubPayActualInte = dSubPayActualInte - dSubPayActualPayAmount3;
						dActualInteTmp = dSubPayActualPayAmount3;
						dSubPayActualPayAmount3 = 0;
					}
					
					mIrrParams = SetInputPara(mIrrParams, "ActualInte", dActualInteTmp);
					
					if(dSubPayActualPayAmount3 > dSubPayActualOverdueCorp){
						dSubPayActualPayAmount3 = dSubPayActualPayAmount3 - dSubPayActualOverdueCorp;
						dActualOverdueCorpTmp = dSubPayActualOverdueCorp;
						dSubPayActualOverdueCorp = 0;
					}else{
						dSubPayActualOverdueCorp = dSubPayActualOverdueCorp - dSubPayActualPayAmount3;
						dActualOverdueCorpTmp = dSubPayActualPayAmount3;
						dSubPayActualPayAmount3 = 0;
					}
					
					mIrrParams = SetInputPara(mIrrParams, "ActualOverdueCorp", dActualOverdueCorpTmp);
					
					//还款信息
					mIrrParams = SetInputPara(mIrrParams, "BillNo", sBillNoTmp, false);
					mIrrParams = SetInputPara(mIrrParams, "SerialNo", sSerialNo1, false);
					mIrrParams = SetInputPara(mIrrParams, "DeductAccNo", sDeductAccountNo, false);
					// LoanBalance is the in-memory normal plus overdue balance; the balance is not
					// reloaded between terms of one loan, so it carries over from term to term.
					mIrrParams = SetInputPara(mIrrParams, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
					mIrrParams = SetInputPara(mIrrParams, "OverDueInte", rsTmp.getDouble("OverDueInte"), false);
					
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					// The three Calc steps fill the entities before LedgerDeal, and the rows are
					// staged only after it.
					calcLoanPay.CalcBackBill(mIrrParams, backBill);
					calcLoanPay.CalcLoanBackStatus(mIrrParams, loanBackStatus);
					calcLoanPay.CalcLoanBalance(mIrrParams, loanBalance);
					
					LedgerDeal(ledgerDetail,ledgerGeneral,mIrrParams,register("LoanBalance", loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
					
					listBillNo.add(sBillNoTmp);
					ii++;
				}
				// The deduct row is keyed by the term and AheadNum stored in the parameters,
				// together with the row's AccountFlag.
				deductData.DeleteDeductData(sPutOutNo, getIntInputPara(mIrrParams,"STerm"), getIntInputPara(mIrrParams,"AheadNum"),rsTmp.getString("AccountFlag"));
				
				//分批提交数据库
				if(ii >= 500){
					// ii counts bills made, not rows read, so rows with nothing deducted do not
					// bring a commit closer. At 500 bills all batches run, batchUpdateInteFine
					// gets the collected bill numbers, the work is committed and the list cleared.
					ii = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					deductData.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					
					backBillTmp.batchUpdateInteFine(listBillNo, conn);
					conn.commit();
					listBillNo.clear();
				}
			}
			// The final flush runs even when no row was read, and commits whatever is left.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			deductData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			backBillTmp.batchUpdateInteFine(listBillNo, conn);
			listBillNo.clear();
			conn.commit();
			backBill.close();
			backBillTmp.close();
			loanBackStatus.close();
			loanBalance.close();
			deductData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rsTmp.close();
			pst1.close();
			psTmp.close();	
		} catch (Exception e) {
			// A failure rolls back only the work since the last commit; chunks committed earlier
			// stay.
			conn.rollback();
			throw e;
		}
	}
	
	//批量还款
	public void BatchPayAccLF(String transNo, String accDate, Connection conn)throws Exception {
		// Posts type "11" bills for schedule rows of TransModle '2' loans due on accDate. The part
		// of PayAmount1 not covered by ActualPayAmount1 is applied through a waterfall, and the
		// work is committed every 500 bills.
		String sDate = DateTools.getStringDate(accDate);
		
		//生成有序的流水号
		int id = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
	    
		String sPutOutNo = "";
		String putOutNo0 = "";
		String sBillNoTmp = "";
		double dPayInteTmp = 0.0d;
		double dPayOutInteTmp = 0.0d;
		double dPayInnerInteTmp = 0.0d;
		
		double dActualInteTmp = 0.0d;
		double dActualOutInteTmp = 0.0d;
		double dActualInnerInteTmp = 0.0d;
		
		double dPayOverdueCorpTmp = 0.0d;
		double dActualOverdueCorpTmp = 0.0d;
		
		double dPayInnerInteFineTmp = 0.0d;
		double dActualInnerInteFineTmp = 0.0d;
		
		double dPayOutInteFineTmp = 0.0d;
		double dActualOutInteFineTmp = 0.0d;
		
		ArrayList<String> listBillNo = new ArrayList<String>();
		int ii = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillTmp = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance(); 
		
		backBill.OpenInsertBackBill(conn);
		backBillTmp.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// pst1 also requires Transmodle '2', matching the row query below.
		PreparedStatement pst1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// This reads the schedule rows due on accDate for TransModle 2 loans. No ORDER BY is
		// given, and the cached balance is reused only while consecutive rows share a PutOutNo.
		PreparedStatement psTmp = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		psTmp.setString(1,accDate);
		ResultSet rsTmp = psTmp.executeQuery();
		
		try {
			while (rsTmp.next()) {
				sPutOutNo = rsTmp.getString("PutOutNo");
		
				if(putOutNo0.equals("") || !putOutNo0.equals(sPutOutNo)){
					pst1.setString(1,sPutOutNo);
					ResultSet rsTmp2 = pst1.executeQuery();
					if(rsTmp2.next()){
						loanBalance.SetLoanBalance(rsTmp2);
					}
					rsTmp2.close();
					putOutNo0 = sPutOutNo;
				}
					
				HashMap<String, AttributeField> inputPrams = new HashMap<String, AttributeField>();
				
				dPayInteTmp = rsTmp.getDouble("PayInte");
				dActualInteTmp = rsTmp.getDouble("ActualInte");
				dPayInnerInteTmp = rsTmp.getDouble("PayInnerInte"); 
				dActualInnerInteTmp = rsTmp.getDouble("ActualInnerInte");
				dPayOverdueCorpTmp = rsTmp.getDouble("PayOverdueCorp");
				dPayOutInteTmp = rsTmp.getDouble("PayOutInte");
				dActualOverdueCorpTmp = rsTmp.getDouble("ActualOverdueCorp");
				dActualOutInteTmp = rsTmp.getDouble("ActualOutInte");
				dPayInnerInteFineTmp = rsTmp.getDouble("PayInnerInteFine");
				dPayOutInteFineTmp = rsTmp.getDouble("PayOutInteFine");
				dActualInnerInteFineTmp = rsTmp.getDouble("ActualInnerInteFine");
				dActualOutInteFineTmp = rsTmp.getDouble("ActualOutInteFine");
				
				// dActualPayAmount1 holds the row's PayAmount1 and dActualAmount1 its
				// ActualPayAmount1.
				double dActualPayAmount1 = rsTmp.getDouble("PayAmount1");
				double dActualAmount1 = rsTmp.getDouble("ActualPayAmount1");
				
				// The caps are the schedule row's own Actual amounts.
				double dSubPayActualOutInteFine = dActualOutInteFineTmp;
				double dSubPayActualInnerInteFine = dActualInnerInteFineTmp;
				double dSubPayActualOutInte = dActualOutInteTmp;
				double dSubPayActualInnerInte = dActualInnerInteTmp;
				double dSubPayActualInte = dActualInteTmp;
				double dSubPayActualOverdueCorp = dActualOverdueCorpTmp;
				
				inputPrams = SetInputPara(inputPrams, "LoanTerm", loanBalance.getLoanTerm());
				inputPrams = SetInputPara(inputPrams, "BusinessType", loanBalance.getBusinessType());
				inputPrams = SetInputPara(inputPrams, "PayInte", dPayInteTmp);
				inputPrams = SetInputPara(inputPrams, "PayInnerInte", dPayInnerInteTmp);
				inputPrams = SetInputPara(inputPrams, "PayOutInte", dPayOutInteTmp);
				inputPrams = SetInputPara(inputPrams, "PayOverdueCorp", dPayOverdueCorpTmp);
				inputPrams = SetInputPara(inputPrams, "PayInnerInteFine", dPayInnerInteFineTmp);
				inputPrams = SetInputPara(inputPrams, "PayOutInteFine", dPayOutInteFineTmp);
				inputPrams = SetInputPara(inputPrams, "OrgID", loanBalance.getOrgID());
				inputPrams = SetInputPara(inputPrams, "GracePeriod", loanBalance.getGracePeriod());
				inputPrams = SetInputPara(inputPrams, "TransNo", transNo);
				inputPrams = SetInputPara(inputPrams, "BillType", "11");
				inputPrams = SetInputPara(inputPrams, "AccDate", accDate);
				inputPrams = SetInputPara(inputPrams, "DeductType", "B");
				inputPrams = SetInputPara(inputPrams, "PutOutNo", sPutOutNo);
				inputPrams = SetInputPara(inputPrams, "STerm", rsTmp.getInt("STerm"));
				inputPrams = SetInputPara(inputPrams, "AheadNum", rsTmp.getInt("AheadNum"));
				inputPrams = SetInputPara(inputPrams, "PayDate", rsTmp.getString("PayDate"));
				inputPrams = SetInputPara(inputPrams, "Currency", loanBalance.getCurrency());
				
				inputPrams = SetInputPara(inputPrams, "PayAmount1", dActualPayAmount1);
				inputPrams = SetInputPara(inputPrams, "BankCodeNo", loanBalance.getBankCodeNo());
				inputPrams = SetInputPara(inputPrams, "CustomerType", loanBalance.getCustomerType());
				inputPrams = SetInputPara(inputPrams, "SendDate", StringFunction.getTodayNow());
				double a_AvgFeeAmt = 0.0;
				// The 240101001 balance is read only for this bank code and business type; other
				// loans pass AvgFeeAmt 0.
				if("RL20150105000002".equals(loanBalance.getBankCodeNo()) && "1010160".equals(loanBalance.getBusinessType())){
					double dFeeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
					// The fee balance is spread over the remaining terms. For example, 120 with
					// CTerm 12 and STerm 9 gives 40. When no terms remain, AvgFeeAmt stays 0
					// instead of dividing by zero.
					int i_periodMargin = loanBalance.getCTerm()-rsTmp.getInt("STerm");
					if(loanBalance.getBusinessType().equals("1010160") && i_periodMargin != 0){
						a_AvgFeeAmt = dFeeBalance/i_periodMargin;
					}
				}
				inputPrams = SetInputPara(inputPrams, "AvgFeeAmt", a_AvgFeeAmt);
				
				// A bill is created only when the term has a positive PayAmount1.
				if( dActualPayAmount1 > 0 ){ 
					id = id + 1;
					String seqStr1 = NumberTools.lPad(id,8,'0');
					sBillNoTmp = sDate + seqStr1;
					String sSerialNo1 = transNo + sBillNoTmp;	

					// Here dActualPayAmount1 starts as PayAmount1 and dActualAmount1 as
					// ActualPayAmount1. When PayAmount1 is larger, ActualPayAmount1 is posted
					// unchanged and the difference is what feeds the waterfall. Otherwise
					// ActualPayAmount1 is capped at PayAmount1 and nothing is left over. For
					// example, 100 due against 40 paid posts 40 and leaves 60 for the waterfall.
					if(dActualPayAmount1 > dActualAmount1 ){
						dActualPayAmount1 = dActualPayAmount1 - dActualAmount1;
					}else{
						dActualAmount1 = dActualPayAmount1;
						dActualPayAmount1 = 0;
					}
					
					inputPrams = SetInputPara(inputPrams, "ActualPayAmount1", dActualAmount1);
					
					//罚金
					if(dActualPayAmount1 > dSubPayActualOutInteFine){
						// The waterfall order matches BatchPayAcc: outer fine, inner fine, outer
						// interest, inner interest, interest, then overdue principal, each capped
						// by the row's Actual amount.
						dActualPayAmount1 = dActualPayAmount1 - dSubPayActualOutInteFine;
						dActualOutInteFineTmp = dSubPayActualOutInteFine;
						dSubPayActualOutInteFine = 0;
					}else{
						dSubPayActualOutInteFine = dSubPayActualOutInteFine - dActualPayAmount1;
						dActualOutInteFineTmp = dActualPayAmount1;
						dActualPayAmount1 = 0;
					}
				
					inputPrams = SetInputPara(inputPrams, "ActualOutInteFine", dActualOutInteFineTmp);
					
					if(dActualPayAmount1 > dSubPayActualInnerInteFine){
						dActualPayAmount1 = dActualPayAmount1 - dSubPayActualInnerInteFine;
						dActualInnerInteFineTmp = dSubPayActualInnerInteFine;
						dSubPayActualInnerInteFine = 0;
					}else{
						dSubPayActualInnerInteFine = dSubPayActualInnerInteFine - dActualPayAmount1;
						dActualInnerInteFineTmp = dActualPayAmount1;
						dActualPayAmount1 = 0;
					}
					
					inputPrams = SetInputPara(inputPrams, "ActualInnerInteFine", dActualInnerInteFineTmp);
					
					if(dActualPayAmount1 > dSubPayActualOutInte){
						dActualPayAmount1 = dActualPayAmount1 - dSubPayActualOutInte;
						dActualOutInteTmp = dSubPayActualOutInte;
						dSubPayActualOutInte = 0;
					}else{
						dSubPayActualOutInte = dSubPayActualOutInte - dActualPayAmount1;
						dActualOutInteTmp = dActualPayAmount1;
						dActualPayAmount1 = 0;
					}
					
					inputPrams = SetInputPara(inputPrams, "ActualOutInte", dActualOutInteTmp);
					
					if(dActualPayAmount1 > dSubPayActualInnerInte){
						dActualPayAmount1 = dActualPayAmount1 - dSubPayActualInnerInte;
						dActualInnerInteTmp = dSubPayActualInnerInte;
						dSubPayActualInnerInte = 0;
					}else{
						dSubPayActualInnerInte = dSubPayActualInnerInte - dActualPayAmount1;
						dActualInnerInteTmp = dActualPayAmount1;
						dActualPayAmount1 = 0;
					}
					
					inputPrams = SetInputPara(inputPrams, "ActualInnerInte", dActualInnerInteTmp);
					
					if(dActualPayAmount1 > dSubPayActualInte){
						dActualPayAmount1 = dActualPayAmount1 - dSubPayActualInte;
						dActualInteTmp = dSubPayActualInte;
						dSubPayActualInte = 0;
					}else{
						dSubPayActualInte = dSubPayActualInte - dActualPayAmount1;
						dActualInteTmp = dActualPayAmount1;
						dActualPayAmount1 = 0;
					}
					
					inputPrams = SetInputPara(inputPrams, "ActualInte", dActualInteTmp);
					
					if(dActualPayAmount1 > dSubPayActualOverdueCorp){
						dActualPayAmount1 = dActualPayAmount1 - dSubPayActualOverdueCorp;
						dActualOverdueCorpTmp = dSubPayActualOverdueCorp;
						dSubPayActualOverdueCorp = 0;
					}else{
						dSubPayActualOverdueCorp = dSubPayActualOverdueCorp - dActualPayAmount1;
						dActualOverdueCorpTmp = dActualPayAmount1;
						dActualPayAmount1 = 0;
					}
					
					inputPrams = SetInputPara(inputPrams, "ActualOverdueCorp", dActualOverdueCorpTmp);
					
					//还款信息
					inputPrams = SetInputPara(inputPrams, "BillNo", sBillNoTmp);
					inputPrams = SetInputPara(inputPrams, "SerialNo", sSerialNo1);
					
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					// CalcBackBill and CalcLoanBalance fill the entities before LedgerDeal; the
					// rows are staged only after it.
					calcLoanPay.CalcBackBill(inputPrams, backBill);
					calcLoanPay.CalcLoanBalance(inputPrams, loanBalance);
					
					LedgerDeal(ledgerDetail,ledgerGeneral,inputPrams,register("LoanBalance", loanBalance).register("BackBill", backBill));
					
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
					
					listBillNo.add(sBillNoTmp);
					ii++;
				}
				
				//分批提交数据库
				if(ii >= 500){
					// ii counts bills made; at 500 the batches run, the work is committed and
					// listBillNo is cleared.
					ii = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					
					backBillTmp.batchUpdateInteFine(listBillNo, conn);
					conn.commit();
					listBillNo.clear();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			backBillTmp.batchUpdateInteFine(listBillNo, conn);
			listBillNo.clear();
			conn.commit();

			backBill.close();
			backBillTmp.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rsTmp.close();
			pst1.close();
			psTmp.close();	
		} catch (Exception e) {
			// Rolls back the work since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
	//批量还款：按借据号和期数进行批量还款
	public void BatchPayAccSZ(String transNo, String putOutNo0,HashMap<String, String> mAmount, String returnChannel,  Connection conn) throws Exception {
		// Sterm, ACCDATE and TranSchannel come from mAmount through DataConvert.toString.
		String sterm=DataConvert.toString(mAmount.get("Sterm"));
		String accDate=DataConvert.toString(mAmount.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(mAmount.get("TranSchannel"));
		// sDate prefixes the bill numbers, and getMaxNo seeds id for this date.
		String sDate = DateTools.getStringDate(accDate);

		//生成有序的流水号
		int id = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		String sPutOutNo = "";

		String putOutNo01 = "";

		int ii = 0;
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
		
		// Both queries require TransModle 3 or 4; the row query is limited to one loan and one
		// term.
		PreparedStatement pst1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement psTmp = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		// The term is bound as a string.
		psTmp.setString(1,sterm);
		psTmp.setString(2,putOutNo0);
		ResultSet rsTmp = psTmp.executeQuery();
		
		try {
			while (rsTmp.next()) {
				sPutOutNo = rsTmp.getString("PutOutNo");
		
				// The balance is reloaded for every row, so each row starts from the stored
				// balance.
				pst1.setString(1,sPutOutNo);
				ResultSet rsTmp2 = pst1.executeQuery();
				if(rsTmp2.next()){
					loanBalance.SetLoanBalance(rsTmp2);
				}
				rsTmp2.close();	

									
				HashMap<String, AttributeField> inputParams = new HashMap<String, AttributeField>();
				// A bill number is made for every row read, with no amount test.
				id = id + 1; 
				String seqStr1 = NumberTools.lPad(id,8,'0');
				String sBillNoTmp = sDate + seqStr1;
				String sSerialNo1 = transNo + sBillNoTmp;			
						
				inputParams = SetInputPara(inputParams,"BillNo",sBillNoTmp);
				inputParams = SetInputPara(inputParams,"SerialNo",sSerialNo1);
				inputParams = SetInputPara(inputParams, "LoanTerm", loanBalance.getLoanTerm());
				inputParams = SetInputPara(inputParams, "BusinessType", loanBalance.getBusinessType());
				inputParams = SetInputPara(inputParams, "OrgID", loanBalance.getOrgID());
				inputParams = SetInputPara(inputParams, "GracePeriod", loanBalance.getGracePeriod());
				inputParams = SetInputPara(inputParams, "TransNo", transNo);
				// Type "11" with DeductType "B"; the dc* figures below come from the schedule row.
				inputParams = SetInputPara(inputParams, "BillType", "11");
				inputParams = SetInputPara(inputParams, "AccDate", accDate);
				inputParams = SetInputPara(inputParams, "DeductType", "B");
				inputParams = SetInputPara(inputParams, "PutOutNo", sPutOutNo);
				inputParams = SetInputPara(inputParams, "STerm", rsTmp.getInt("STerm"));
				inputParams = SetInputPara(inputParams, "AheadNum", rsTmp.getInt("AheadNum"));
				inputParams = SetInputPara(inputParams, "PayDate", rsTmp.getString("PayDate"));
				inputParams = SetInputPara(inputParams, "Currency", loanBalance.getCurrency());
				inputParams = SetInputPara(inputParams, "BankCodeNo", loanBalance.getBankCodeNo());
				inputParams = SetInputPara(inputParams, "CustomerType", loanBalance.getCustomerType());
				inputParams = SetInputPara(inputParams, "SendDate", StringFunction.getTodayNow());
				inputParams = SetInputPara(inputParams, "dcPayCorp", rsTmp.getDouble("dcPayCorp"));
				inputParams = SetInputPara(inputParams, "dcActualCorp", rsTmp.getDouble("dcActualCorp"));
				inputParams = SetInputPara(inputParams, "dcPayInte", rsTmp.getDouble("dcPayInte"));
				inputParams = SetInputPara(inputParams, "dcActualInte", rsTmp.getDouble("dcActualInte"));
				inputParams = SetInputPara(inputParams, "dcPayInnerFine", rsTmp.getDouble("dcPayInnerFine"));
				inputParams = SetInputPara(inputParams, "dcActualInnerFine", rsTmp.getDouble("dcActualInnerFine"));
				inputParams = SetInputPara(inputParams, "dcPayOutFine", rsTmp.getDouble("dcPayOutFine"));
				inputParams = SetInputPara(inputParams, "dcActualOutFine", rsTmp.getDouble("dcActualOutFine"));
				inputParams = SetInputPara(inputParams, "dcPayDate", rsTmp.getString("dcPayDate"));
				inputParams = SetInputPara(inputParams, "dcStatus", rsTmp.getString("dcStatus"));
				inputParams = SetInputPara(inputParams, "TranSchannel", TranSchannel);
				
				
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				// CalcBackBill fills the bill and LedgerDeal follows before the bill, schedule and
				// balance rows are staged.
				calcLoanPay.CalcBackBill(inputParams, backBill);
				LedgerDeal(ledgerDetail,ledgerGeneral,inputParams,register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();
				
				ii = ii + 1;
				//分批提交数据库
				if(ii >= 500){
					// ii counts rows here; every 500 rows the batches run and the work is
					// committed.
					ii = 0;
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

			rsTmp.close();
			pst1.close();
			psTmp.close();	
		} catch (Exception e) {
			// Rolls back the work since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
	/**
	 * Same as BatchPayAccSZ, but posts type "04" bills with PayCorpInte equal to dcPayCorp +
	 * dcPayInte.
	 */
	public void IRRBatchPayAccSZ(String transNo, String putOutNo0,HashMap<String, String> mAmount, String returnChannel,  Connection conn) throws Exception {
		String sterm=DataConvert.toString(mAmount.get("Sterm"));
		String accDate=DataConvert.toString(mAmount.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(mAmount.get("TranSchannel"));
		String sDate = DateTools.getStringDate(accDate);

		//生成有序的流水号
		int id = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		
		String sPutOutNo = "";

		String putOutNo01 = "";

		int ii = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance(); 
		
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		// Ledger general is opened with OpenUpdateLedgerGeneral alone, not the update-and-insert
		// form.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		
		PreparedStatement pst1 = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement psTmp = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		psTmp.setString(1,sterm);
		psTmp.setString(2,putOutNo0);
		ResultSet rsTmp = psTmp.executeQuery();
		
		try {
			while (rsTmp.next()) {
				sPutOutNo = rsTmp.getString("PutOutNo");
		
				pst1.setString(1,sPutOutNo);
				ResultSet rsTmp2 = pst1.executeQuery();
				if(rsTmp2.next()){
					loanBalance.SetLoanBalance(rsTmp2);
				}
				rsTmp2.close();	

									
				HashMap<String, AttributeField> inputParams = new HashMap<String, AttributeField>();
				id = id + 1; 
				String seqStr1 = NumberTools.lPad(id,8,'0');
				String sBillNoTmp = sDate + seqStr1;
				String sSerialNo1 = transNo + sBillNoTmp;			
						
				inputParams = SetInputPara(inputParams,"BillNo",sBillNoTmp);
				inputParams = SetInputPara(inputParams,"SerialNo",sSerialNo1);
				inputParams = SetInputPara(inputParams, "LoanTerm", loanBalance.getLoanTerm());
				inputParams = SetInputPara(inputParams, "BusinessType", loanBalance.getBusinessType());
				inputParams = SetInputPara(inputParams, "OrgID", loanBalance.getOrgID());
				inputParams = SetInputPara(inputParams, "GracePeriod", loanBalance.getGracePeriod());
				inputParams = SetInputPara(inputParams, "TransNo", transNo);
				// Type "04" instead of the "11" used by BatchPayAccSZ.
				inputParams = SetInputPara(inputParams, "BillType", "04");
				inputParams = SetInputPara(inputParams, "AccDate", accDate);
				inputParams = SetInputPara(inputParams, "DeductType", "B");
				inputParams = SetInputPara(inputParams, "PutOutNo", sPutOutNo);
				inputParams = SetInputPara(inputParams, "STerm", rsTmp.getInt("STerm"));
				inputParams = SetInputPara(inputParams, "AheadNum", rsTmp.getInt("AheadNum"));
				inputParams = SetInputPara(inputParams, "PayDate", rsTmp.getString("PayDate"));
				inputParams = SetInputPara(inputParams, "Currency", loanBalance.getCurrency());
				inputParams = SetInputPara(inputParams, "BankCodeNo", loanBalance.getBankCodeNo());
				inputParams = SetInputPara(inputParams, "CustomerType", loanBalance.getCustomerType());
				inputParams = SetInputPara(inputParams, "SendDate", StringFunction.getTodayNow());
				inputParams = SetInputPara(inputParams, "dcPayCorp", rsTmp.getDouble("dcPayCorp"));
				inputParams = SetInputPara(inputParams, "dcActualCorp", rsTmp.getDouble("dcActualCorp"));
				inputParams = SetInputPara(inputParams, "dcPayInte", rsTmp.getDouble("dcPayInte"));
				inputParams = SetInputPara(inputParams, "dcActualInte", rsTmp.getDouble("dcActualInte"));
				inputParams = SetInputPara(inputParams, "dcPayInnerFine", rsTmp.getDouble("dcPayInnerFine"));
				inputParams = SetInputPara(inputParams, "dcActualInnerFine", rsTmp.getDouble("dcActualInnerFine"));
				inputParams = SetInputPara(inputParams, "dcPayOutFine", rsTmp.getDouble("dcPayOutFine"));
				inputParams = SetInputPara(inputParams, "dcActualOutFine", rsTmp.getDouble("dcActualOutFine"));
				inputParams = SetInputPara(inputParams, "dcPayDate", rsTmp.getString("dcPayDate"));
				inputParams = SetInputPara(inputParams, "dcStatus", rsTmp.getString("dcStatus"));
				inputParams = SetInputPara(inputParams, "TranSchannel", TranSchannel);
				// For example, dcPayCorp 800 and dcPayInte 50 give PayCorpInte 850.
				inputParams = SetInputPara(inputParams, "PayCorpInte", rsTmp.getDouble("dcPayCorp") + rsTmp.getDouble("dcPayInte"));

				
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(inputParams, backBill);
				LedgerDeal(ledgerDetail,ledgerGeneral,inputParams,register("LoanBalance", loanBalance).register("BackBill", backBill));
				// Only the bill insert is staged for each row.
				backBill.InsertBackBill();
				
				ii = ii + 1;
				//分批提交数据库
				if(ii >= 500){
					// ii counts rows; at 500 the batches run and the work is committed.
					ii = 0;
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

			rsTmp.close();
			pst1.close();
			psTmp.close();	
		} catch (Exception e) {
			// Rolls back the work since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
	/**
	 * Processes the terms due on the day after accDate. Bill numbers are built from the
	 * transaction code, date and loan, so each loan gets one bill per day.
	 */
	public void BatchPayAvgLF(String transNo, String accDate, Connection conn)throws Exception {
		// accDate2 keeps the raw date for the bill's AccDate and for tmpDate; accDate is replaced
		// by its converted form, which only goes into the bill number.
		String accDate2=accDate;
		accDate = DateTools.getStringDate(accDate);
		String tmpDate = DateTools.getRelativeDate(accDate2, "D", 1);
		
		String sPutOutNo = "";
		String sBillNoTmp = "";
		String putOutNo0 = "";
		int ii = 0;
		int ii2 = 0;
		int iIntNumber = 0;
		double dfeedeferredvalue = 0.0d;
		double dfeeinte = 0.0d;
		double dconfee = 0.0d;
		double dpayoverduecorp = 0.0d;
		double dPayInte = 0.0d;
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
		
		
		// This query is prepared and closed once per schedule row inside the loop.
		String sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=?"
				+ " and ls.payoffflag='0' and ls.paydate<='" + StringEscapeUtils.escapeSql(tmpDate) + "' ";
		// Terms that already have a settled type '02' bill are excluded, so a rerun for the same
		// day does not post them again.
		PreparedStatement psTmp = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  "+
								" AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		// Only rows due on tmpDate, the day after the raw accDate, that are not flagged paid off
		// are read.
		psTmp.setString(1,tmpDate);
		ResultSet rsTmp = psTmp.executeQuery();
		GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
		String sPayDate = "";
		int ll = 0;
		try {
			while (rsTmp.next()) {
				ll++;	
				// sPayDate is reset for every row, so one loan's date does not carry over to the
				// next.
				sPayDate="";
				PreparedStatement pst = conn.prepareStatement(sSql);
				pst.setString(1, rsTmp.getString("putoutno"));
				ResultSet rst = pst.executeQuery();
				if (rst.next())
					sPayDate = DataConvert.toString(rst.getString("PayDate"));
				rst.close();
				pst.close();
				if (sPayDate == ""){
					sPayDate = tmpDate;
				}
				// The day count runs from the earliest unpaid due date to the target day, and is 0
				// when no unpaid date is earlier.
				iIntNumber = DateTools.getDays(sPayDate, tmpDate);
				// The balance is loaded by loan number for every row, with no caching across rows.
				loanBalance.SetLoanBalance(rsTmp.getString("putoutno"), conn);
				String sLoanNo = rsTmp.getString("putoutno");
				rsTmp.getString("bankcodeno");
				rsTmp.getString("businesstype");
				rsTmp.getString("orgid");
				int sTerm = rsTmp.getInt("sterm");
				int aheadNum = rsTmp.getInt("aheadnum");
				rsTmp.getDouble("cashflow");
				dfeedeferredvalue = rsTmp.getDouble("feedeferredvalue");
				dfeeinte = rsTmp.getDouble("feeinte");
				dconfee = rsTmp.getDouble("confee");
				dPayInte = rsTmp.getDouble("payinte");
				dpayoverduecorp = rsTmp.getDouble("payoverduecorp");
				
				
				HashMap<String, AttributeField> inputParams = new HashMap<String, AttributeField>();
				
				inputParams = SetInputPara(inputParams,"LoanTerm",loanBalance.getLoanTerm());
				inputParams = SetInputPara(inputParams,"BusinessType",loanBalance.getBusinessType());
				inputParams = SetInputPara(inputParams, "OrgID", loanBalance.getOrgID());
				inputParams = SetInputPara(inputParams, "GracePeriod", loanBalance.getGracePeriod());
				inputParams = SetInputPara(inputParams, "TransNo", transNo);
				inputParams = SetInputPara(inputParams, "BillType", "02");
				inputParams = SetInputPara(inputParams, "AccDate", accDate2);
				inputParams = SetInputPara(inputParams, "DeductType", "B");
				inputParams = SetInputPara(inputParams, "PutOutNo", sLoanNo);
				inputParams = SetInputPara(inputParams, "STerm", sTerm);
				inputParams = SetInputPara(inputParams, "AheadNum", aheadNum);
				inputParams = SetInputPara(inputParams, "PayDate", tmpDate);
				inputParams = SetInputPara(inputParams, "Currency", loanBalance.getCurrency());
				inputParams = SetInputPara(inputParams, "BankCodeNo", loanBalance.getBankCodeNo());
				inputParams = SetInputPara(inputParams, "CustomerType", loanBalance.getCustomerType());
				inputParams = SetInputPara(inputParams, "SendDate", StringFunction.getTodayNow());
				
				// The term's deferred value, fee interest and consult fee are posted whole, not
				// prorated.
				inputParams = SetInputPara(inputParams, "MonyInte",NumberTools.round(dfeedeferredvalue,2));
				inputParams = SetInputPara(inputParams, "PayMonyInte",NumberTools.round(dfeeinte,2));
				inputParams = SetInputPara(inputParams, "ConFeeInte",NumberTools.round(dconfee,2));
				inputParams = SetInputPara(inputParams,"TopBusinessType",loanBalance.getTopBusinessType());
				// TransModle 2, 3 and 4 post the term's principal plus interest; other modes post
				// 0.
				if("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){
					inputParams = SetInputPara(inputParams, "PayCorpInte", dpayoverduecorp+dPayInte);
				}else{
					inputParams = SetInputPara(inputParams, "PayCorpInte", 0);
				}
				
				// The date here is accDate after getStringDate conversion, not the raw accDate2.
				String sBillNo = transNo + accDate + loanBalance.getPutOutNo();  //交易码+日期+借据号生成billno
				// With transNo X, converted date D and loan L, BillNo is XDL and SerialNo is XXDL,
				// since transNo is prefixed twice.
				String sSerialNo1 = transNo + sBillNo;
				inputParams = SetInputPara(inputParams, "BillNo", sBillNo);
				inputParams = SetInputPara(inputParams, "SerialNo", sSerialNo1);			
										
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				// CalcBackBill reads the fee amounts before the threshold test below can zero
				// them.
				calcLoanPay.CalcBackBill(inputParams,backBill);
								
				// Past the bank's threshold, the fee amounts are zeroed. This happens after
				// CalcBackBill has run, so the zeros reach LedgerDeal and not the bill built
				// above.
				if (iIntNumber > getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),conn)){
					inputParams = SetInputPara(inputParams, "MonyInte",0);
					inputParams = SetInputPara(inputParams, "PayMonyInte",0);
					inputParams = SetInputPara(inputParams, "ConFeeInte",0);
				}
				
				LedgerDeal(ledgerDetail,ledgerGeneral,inputParams,register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.InsertBackBill();
				
				// ll counts schedule rows, so a commit follows every 500 rows processed.
				if(ll%500==0){
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
					// Prints the running count after each commit.
					System.out.println("已处理"+ll+"笔");
				}
			}
			// The final flush commits whatever is left, even when no row was read.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();
			
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rsTmp.close();
			psTmp.close();
		} catch (Exception e) {
			// Rolls back the work since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
		
	}

	/**
	 * Settles an open bill only if its loan belongs to bankCodeNo. PayMoney and ActualPayMoney are
	 * both taken from the loan balance, not from the bill.
	 */
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo, String accDate, Connection conn)
	throws Exception {
		String sendDate = "";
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
		
		// The join on Loan_Balance makes the bill match only when its loan's bankcodeno equals
		// bankCodeNo; a bill of another bank returns no row and nothing is written.
		PreparedStatement ps = conn.prepareStatement(" Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,"+
		 " bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,"+
		 " bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"+
		 " bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1, "+       
		 " bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and "+
		 " lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps.setString(1, bankCodeNo);
		ps.setString(2, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// The same guard as HandPayAcc: the schedule row must still owe at least the bill's
			// Actual amounts, or the method throws.
			if(this.check(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
			String sSerialNo = transNo + billNo;
			HashMap<String, AttributeField> inVP = new HashMap<String, AttributeField>();
			inVP = SetInputPara(inVP,"TransNo",transNo);
			inVP = SetInputPara(inVP,"BillNo",billNo);
			inVP = SetInputPara(inVP,"SerialNo",sSerialNo);
			inVP = SetInputPara(inVP,"AccDate",rs.getString("AccDate"));
			inVP = SetInputPara(inVP,"DeductType","S");
			inVP = SetInputPara(inVP,"PutOutNo",rs.getString("PutOutNo"));
			inVP = SetInputPara(inVP,"STerm",rs.getInt("STerm"));
			inVP = SetInputPara(inVP,"AheadNum",rs.getInt("AheadNum"));
			inVP = SetInputPara(inVP,"BillType",rs.getString("BillType"));
			inVP = SetInputPara(inVP,"PayDate",rs.getString("PayDate"));
					
			loanBalance.SetLoanBalance(getStringInputPara(inVP,"PutOutNo"), conn);
			inVP = SetInputPara(inVP,"Currency",loanBalance.getCurrency());
			inVP = SetInputPara(inVP,"OrgID",loanBalance.getOrgID());
			inVP = SetInputPara(inVP,"LoanTerm",loanBalance.getLoanTerm());
			inVP = SetInputPara(inVP,"BusinessType",loanBalance.getBusinessType());
			inVP = SetInputPara(inVP,"GracePeriod",loanBalance.getGracePeriod());
			inVP = SetInputPara(inVP,"PayInte",rs.getDouble("PayInte"));
			inVP = SetInputPara(inVP,"ActualInte",rs.getDouble("ActualInte"));
			inVP = SetInputPara(inVP,"PayInnerInte",rs.getDouble("PayInnerInte")); 
			inVP = SetInputPara(inVP,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inVP = SetInputPara(inVP,"PayOutInte",rs.getDouble("PayOutInte")); 
			inVP = SetInputPara(inVP,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inVP = SetInputPara(inVP,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inVP = SetInputPara(inVP,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inVP = SetInputPara(inVP,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inVP = SetInputPara(inVP,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inVP = SetInputPara(inVP,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inVP = SetInputPara(inVP,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inVP = SetInputPara(inVP,"PayAmount1",rs.getDouble("PayAmount1"));
			inVP = SetInputPara(inVP,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inVP = SetInputPara(inVP,"PayMoney",loanBalance.getPayMoney());
			inVP = SetInputPara(inVP,"ActualPayMoney",loanBalance.getPayMoney());
			inVP = SetInputPara(inVP,"TopBusinessType",loanBalance.getTopBusinessType());
			inVP = SetInputPara(inVP,"BankCodeNo",loanBalance.getBankCodeNo());
			inVP = SetInputPara(inVP,"CustomerType",loanBalance.getCustomerType());
			
			// CalcLoanBalance is used here, and all three Calc steps run before any row is staged.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(inVP, backBill);
			calcLoanPay.CalcLoanBackStatus(inVP, loanBackStatus);
			calcLoanPay.CalcLoanBalance(inVP, loanBalance);
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, ledgerGeneral, inVP, register("LoanBalance", loanBalance).register("BackBill", backBill));
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch(); 
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// HandLedgerGeneral runs before the extra schedule pass here, the reverse of the order
			// in HandPayAcc.
			UpdateLedgerGeneral HandLedgerGeneral = new UpdateLedgerGeneral();
			HandLedgerGeneral.HandLedgerGeneral(getStringInputPara(inVP, "PutOutNo"),conn);
			// Only transaction 2401 makes the extra schedule pass.
			if(transNo.equals("2401"))
			{
				CalcLoanPay2 calcLoanPay2=new CalcLoanPay2();
				calcLoanPay2.LoanBackStatus(inVP, conn);				
			}
		}
		backBill.close();		
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();
		
	}
	
	
	/**
	 * Uses GJJ amounts input on accDate to pay unpaid terms due up to each loan's interest date. A
	 * bill is written per term touched, and the amount consumed is recorded back in GJJ_CTOB.
	 */
	public void  BatchRushPayAcc(String transNo, String accDate, Connection conn) throws Exception {
		//根据指定日期进行批量代偿后退息
		//生成有序的流水号
		String sDate = DateTools.getStringDate(accDate);
		// id is seeded by getMaxNo for this date and raised for every bill made below.
		int id = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sPutOutNo = "";
		String sBillNoTmp = "";
		String putOutNo0 = "";
		ArrayList<String> listBillNo = new ArrayList<String>();
		int ii = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillTmp = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);
		backBillTmp.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// pst1 reloads the balance, pst2 adds consumed amounts to useAmt by LoanNo as a batch, and
		// psTmp lists one loan's eligible terms.
		PreparedStatement pst1 = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		PreparedStatement pst2 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Only unpaid terms due on or before the loan's CalcDayInteDate are eligible, oldest term
		// first.
		PreparedStatement psTmp = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp," +
		"ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "+ 
		" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "+ 
		" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "+
		" from LOANBACK_STATUS ls,LOAN_BALANCE lb "+
		" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+
		" and ls.PayDate <= lb.CalcDayInteDate "+
		" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// A GJJ_CTOB row can match loans through both getGjjLoanNo variants, because the two
		// halves are joined with UNION ALL. Available money is PayAmt minus the amount already
		// used, where a null useAmt counts as 0.
		PreparedStatement psTmp2 = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
		" From GJJ_CTOB GC,LOAN_BALANCE LB "+
		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
		" and GC.InputDate = ? and GC.LoanType in('01','03') "+
		" union all "+
		" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
		" From GJJ_CTOB GC,LOAN_BALANCE LB "+
		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
		" and GC.InputDate = ? and GC.LoanType in('01','03') ");
		psTmp2.setString(1, accDate);
		psTmp2.setString(2, accDate);
		ResultSet rsTmp2 = psTmp2.executeQuery();
		try {
			while (rsTmp2.next()) {
				String putOutNo = rsTmp2.getString("PutOutNo");
				// The balance is reloaded only when the loan changes, so consecutive GJJ rows for
				// one loan keep working on the same in-memory balance.
				if(putOutNo0.equals("") || !putOutNo0.equals(putOutNo)){
					pst1.setString(1,putOutNo);
					ResultSet rsTmp1= pst1.executeQuery();
					if(rsTmp1.next()){
						loanBalance.SetLoanBalance(rsTmp1);
					}
					rsTmp1.close();
					putOutNo0 = putOutNo;
				}
				double dPayAmt = rsTmp2.getDouble("PayAmt");
				// Rows with nothing left to use are skipped before any schedule rows are read.
				if(dPayAmt<=0) continue;
				psTmp.setString(1,putOutNo);
				ResultSet rsTmp = psTmp.executeQuery();
				// Terms are consumed in PutOutNo, Sterm, AheadNum order until the available amount
				// reaches exactly 0. Any amount left after the last eligible term stays unused and
				// is excluded from the useAmt increase below.
				while (rsTmp.next() && dPayAmt!=0) {
					// The outstanding amount of each of the eight columns is Pay minus Actual.
					double dPayCurrentCorp = rsTmp.getDouble("PayCurrentCorp") - rsTmp.getDouble("ActualCurrentCorp");
					double dPayDefaultCorp = rsTmp.getDouble("PayDefaultCorp") - rsTmp.getDouble("ActualDefaultCorp");
					double dPayOverdueCorp = rsTmp.getDouble("PayOverdueCorp") - rsTmp.getDouble("ActualOverdueCorp");
					double dPayInte = rsTmp.getDouble("PayInte") - rsTmp.getDouble("ActualInte");
					double dPayInnerInte = rsTmp.getDouble("PayInnerInte") - rsTmp.getDouble("ActualInnerInte");
					double dPayOutInte = rsTmp.getDouble("PayOutInte") - rsTmp.getDouble("ActualOutInte");
					double dPayInnerInteFine = rsTmp.getDouble("PayInnerInteFine")-rsTmp.getDouble("ActualInnerInteFine");
					double dPayOutInteFine = rsTmp.getDouble("PayOutInteFine")-rsTmp.getDouble("ActualOutInteFine");
					
					double dActualCurrentCorp = 0;
					// Each item starts at zero, so items beyond the available amount post nothing.
					double dActualDefaultCorp = 0;
					double dActualOverdueCorp = 0;
					double dActualInte = 0;
					double dActualInnerInte = 0;
					double dActualOutInte = 0;
					double dActualInnerInteFine = 0;
					double dActualOutInteFine = 0;
					
					//罚金
					if(dPayAmt>dPayOutInteFine){
						dActualOutInteFine = dPayOutInteFine;
						dPayAmt = dPayAmt - dPayOutInteFine;
					}else{
						dActualOutInteFine = dPayAmt;
						dPayAmt = 0;
					}
					//罚息
					if(dPayAmt>dPayInnerInteFine){
						dActualInnerInteFine = dPayInnerInteFine;
						dPayAmt = dPayAmt - dPayInnerInteFine;
					}else{
						dActualInnerInteFine = dPayAmt;
						dPayAmt = 0;
					}
					//逾期利息
					if(dPayAmt>dPayOutInte){
						dActualOutInte = dPayOutInte;
						dPayAmt = dPayAmt - dPayOutInte;
					}else{
						dActualOutInte = dPayAmt;
						dPayAmt = 0;
					}
					//内部利息
					if(dPayAmt>dPayInnerInte){
						dActualInnerInte = dPayInnerInte;
						dPayAmt = dPayAmt - dPayInnerInte;
					}else{
						dActualInnerInte = dPayAmt;
						dPayAmt = 0;
					}
					//利息
					if(dPayAmt>dPayInte){
						dActualInte = dPayInte;
						dPayAmt = dPayAmt - dPayInte;
					}else{
						dActualInte = dPayAmt;
						dPayAmt = 0;
					}
					//逾期本金
					if(dPayAmt>dPayOverdueCorp){
						dActualOverdueCorp = dPayOverdueCorp;
						dPayAmt = dPayAmt - dPayOverdueCorp;
					}else{
						dActualOverdueCorp = dPayAmt;
						dPayAmt = 0;
					}
					//展期本金
					if(dPayAmt>dPayDefaultCorp){
						dActualDefaultCorp = dPayDefaultCorp;
						dPayAmt = dPayAmt - dPayDefaultCorp;
					}else{
						dActualDefaultCorp = dPayAmt;
						dPayAmt = 0;
					}
					//正常本金
					if(dPayAmt>dPayCurrentCorp){
						dActualCurrentCorp = dPayCurrentCorp;
						dPayAmt = dPayAmt - dPayCurrentCorp;
					}else{
						dActualCurrentCorp = dPayAmt;
						dPayAmt = 0;
					}
					// Each term touched gets its own bill number.
					HashMap<String, AttributeField> inputParams = new HashMap<String, AttributeField>();
					id = id + 1; 
					String seqStr1 = NumberTools.lPad(id,8,'0');
					sBillNoTmp = sDate + seqStr1;
					String sSerialNo1 = transNo + sBillNoTmp;				
					inputParams = SetInputPara(inputParams,"LoanTerm",loanBalance.getLoanTerm());
					inputParams = SetInputPara(inputParams,"BusinessType",loanBalance.getBusinessType());
					// Due amounts are passed as stored; paid amounts are rounded to cents.
					inputParams = SetInputPara(inputParams,"PayCurrentCorp",rsTmp.getDouble("PayCurrentCorp"), false);
					inputParams = SetInputPara(inputParams,"PayInte",rsTmp.getDouble("PayInte"));
					inputParams = SetInputPara(inputParams,"ActualCurrentCorp",NumberTools.round(dActualCurrentCorp, 2), false);
					inputParams = SetInputPara(inputParams,"ActualInte",NumberTools.round(dActualInte, 2));
					inputParams = SetInputPara(inputParams,"PayDefaultCorp",rsTmp.getDouble("PayDefaultCorp"), false);
					inputParams = SetInputPara(inputParams,"PayInnerInte",rsTmp.getDouble("PayInnerInte"), false); 
					inputParams = SetInputPara(inputParams,"ActualDefaultCorp",NumberTools.round(dActualDefaultCorp, 2), false);
					inputParams = SetInputPara(inputParams,"ActualInnerInte",NumberTools.round(dActualInnerInte,2));
					inputParams = SetInputPara(inputParams,"PayOverdueCorp",rsTmp.getDouble("PayOverdueCorp"), false);
					inputParams = SetInputPara(inputParams,"PayOutInte",rsTmp.getDouble("PayOutInte"), false);
					inputParams = SetInputPara(inputParams,"ActualOverdueCorp",NumberTools.round(dActualOverdueCorp,2));
					inputParams = SetInputPara(inputParams,"ActualOutInte",NumberTools.round(dActualOutInte,2) );
					inputParams = SetInputPara(inputParams,"PayInnerInteFine",rsTmp.getDouble("PayInnerInteFine"), false);
					inputParams = SetInputPara(inputParams,"PayOutInteFine",rsTmp.getDouble("PayOutInteFine"), false);
					inputParams = SetInputPara(inputParams,"ActualInnerInteFine",NumberTools.round(dActualInnerInteFine,2));
					inputParams = SetInputPara(inputParams,"ActualOutInteFine",NumberTools.round(dActualOutInteFine,2));
					inputParams = SetInputPara(inputParams,"OrgID",loanBalance.getOrgID(), false);
					inputParams = SetInputPara(inputParams,"GracePeriod",loanBalance.getGracePeriod(), false);
					inputParams = SetInputPara(inputParams, "TransNo", transNo, false);
					inputParams = SetInputPara(inputParams,"BillNo",sBillNoTmp, false);
					inputParams = SetInputPara(inputParams,"SerialNo",sSerialNo1, false);
					inputParams = SetInputPara(inputParams,"BillType","22", false);
					// AccountFlag "0" and ReturnChannel "30" are fixed for these bills.
					inputParams = SetInputPara(inputParams,"AccountFlag","0", false);
					inputParams = SetInputPara(inputParams,"AccDate",accDate, false);
					inputParams = SetInputPara(inputParams,"DeductType","B", false);
					inputParams = SetInputPara(inputParams, "ReturnChannel", "30", false);
					inputParams = SetInputPara(inputParams,"PutOutNo", putOutNo, false);
					inputParams = SetInputPara(inputParams,"STerm", rsTmp.getInt("STerm"), false);
					inputParams = SetInputPara(inputParams,"AheadNum", rsTmp.getInt("AheadNum"), false);
					inputParams = SetInputPara(inputParams,"PayDate", rsTmp.getString("PayDate"), false);
					inputParams = SetInputPara(inputParams,"Currency", loanBalance.getCurrency(), false);
					inputParams = SetInputPara(inputParams,"DeductAccNo", rsTmp.getString("DeductAccNo"), false);
					inputParams = SetInputPara(inputParams,"DeductAccNo1", rsTmp.getString("DeductAccNo1"), false);
					inputParams = SetInputPara(inputParams,"DeductAccNo2", rsTmp.getString("DeductAccNo2"), false);
					inputParams = SetInputPara(inputParams,"LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
					inputParams = SetInputPara(inputParams, "OverDueInte", rsTmp.getDouble("OverDueInte"), false);
					inputParams = SetInputPara(inputParams, "BusinessSubType", loanBalance.getBusinessSubType());
					inputParams = SetInputPara(inputParams,"CustomerType",loanBalance.getCustomerType());
					//划扣标识
					if("".equals(loanBalance.getBankFlag())||loanBalance.getBankFlag()==null ||"PAB".equals(loanBalance.getBankFlag())){
						inputParams=SetInputPara(inputParams,"BankFlag","0");
					}else{
						if(loanBalance.getBankFlag().equals("SDB")){
							inputParams=SetInputPara(inputParams,"BankFlag","1");
						}
					}
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					// The Calc steps read the waterfall amounts set above.
					calcLoanPay.CalcBackBill(inputParams, backBill);
					calcLoanPay.CalcLoanBackStatus(inputParams, loanBackStatus);
					calcLoanPay.CalcLoanBalance(inputParams, loanBalance);
					//还款信息
					inputParams = SetInputPara(inputParams,"ActualOverdueCorp",NumberTools.round(dActualOverdueCorp,2));
					inputParams = SetInputPara(inputParams,"ActualInte",NumberTools.round(0-dActualOverdueCorp,2));
					inputParams = SetInputPara(inputParams,"ActualInnerInteFine",0.0d);
					inputParams = SetInputPara(inputParams,"ActualOutInteFine",0.0d);
					inputParams = SetInputPara(inputParams,"ActualOutInte",0.0d);
					inputParams = SetInputPara(inputParams,"ActualInnerInte",0.0d);
					LedgerDeal(ledgerDetail,ledgerGeneral,inputParams,register("LoanBalance", loanBalance).register("BackBill", backBill));
					// The bill insert and schedule update are staged for every term.
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					listBillNo.add(sBillNoTmp);
				}
				rsTmp.close();
				// The loan balance row is queued once per GJJ row, after all its terms are
				// applied. Every term in the loop therefore accumulates into the same in-memory
				// balance.
				loanBalance.UpdateLoanBalance();
				// useAmt grows by the amount consumed, which is the available amount read at the
				// start minus what is left. For example, PayAmt 1000 with useAmt 200 gives 800
				// available; if 50 is left, useAmt rises by 750 to 950.
				pst2.setDouble(1, rsTmp2.getDouble("PayAmt")-dPayAmt);
				pst2.setString(2, rsTmp2.getString("LoanNo"));
				pst2.addBatch();		
				//分批提交数据库
				if(++ii >= 500){
					// ii counts GJJ rows processed, not bills; every 500 rows all batches, pst2
					// included, run before the commit.
					ii = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					pst2.executeBatch();
					
					backBillTmp.batchUpdateInteFine(listBillNo, conn);
					conn.commit();
					listBillNo.clear();
				}
			}
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			pst2.executeBatch();
			
			backBillTmp.batchUpdateInteFine(listBillNo, conn);
			listBillNo.clear();
			conn.commit();
			backBill.close();
			backBillTmp.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rsTmp2.close();
			pst1.close();
			pst2.close();
			psTmp.close();
			psTmp2.close();
		} catch (Exception e) {
			// Rolls back the work since the last commit and rethrows.
			conn.rollback();
			throw e;
		}
	}
}
