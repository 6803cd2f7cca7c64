/*
 * Posts loan repayments, write-offs, early settlements, fee payments and batch collections against
 * the loan tables and the accounting ledger. Most handlers follow one pipeline: read a Back_Bill,
 * loanback_status or deduction row, load the loan into a LoanBalance, pack the values into an
 * attribute map with SetInputPara, and let CalcLoanPay, CalcAheadPay or CalcLoanPay2 fill the
 * BackBill, LoanBackStatus and LoanBalance entities. LedgerDeal then posts entries with those
 * entities registered, executeBatch is run on each entity, and UpdateLedgerGeneral rebuilds the
 * loan's general ledger. Each entity object needs its Open* call before any setter, Insert or
 * Update call, and executeBatch before close. The check methods are read-only queries that callers
 * use to reject bills the schedule or ledger cannot absorb. Most batch methods number bills from
 * the day's highest BillNo and commit in chunks of 500.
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
import com.velvora.account.entity.AttributeField;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.util.StringTools;
import com.velvora.account.entity.DeductData;
import java.util.ArrayList;

/**
 * Inherits SetInputPara, the typed getters on the attribute map, register and LedgerDeal from
 * TransProvider, and every handler below relies on them. Only BatchPayAcc (four arguments),
 * BatchPayAccLF, BatchPayAccSZ, IRRBatchPayAccSZ, BatchPayAvgLF and BatchRushPayAcc call commit.
 * The other handlers leave the transaction on the caller's connection for the caller to finish;
 * AutoIrrPutOut rolls it back when it fails.
 */
public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl {
	/**
	 * TransactionImpl entry point. payno and otherpara are not forwarded: transno becomes the
	 * transaction serial and billno the source bill for HandFreePayAmount, and accdate fills that
	 * method's third parameter.
	 */
	public void execute(String transno,String billno, String payno, String accdate,ASValuePool otherpara,Connection conn) throws Exception {
		HandFreePayAmount(transno, billno, accdate, conn);
	}

	/**
	 * Returns false as soon as one unsettled schedule row (PayOffFlag '0') for the loan, term and
	 * ahead number still owes at least each paid component. Callers treat true, meaning no row can
	 * absorb the bill, as a duplicate or bad bill and throw. Example: PayInte 100, ActualInte 40
	 * and a bill paying 60 interest gives 100-40=60>=60, so the row matches; a bill paying 61
	 * interest matches no row and the method returns true.
	 */
	public boolean check(String sPutOutNo, int sTerm, int iAheadNum,
			double PayOverdueCorp, double PayInte, double PayInnerInte, double PayOutInte,
			double PayInnerInteFine, double PayOutInteFine, Connection conn)
			throws Exception {
		boolean flag = true;
		
		// The date clause depends on AheadNum. Regular terms (aheadnum 0) must fall due on or
		// before the loan's calcdayintedate. Early-repayment terms (aheadnum>=1) must have AccDate
		// on or before SystemConfig's business date. String values are passed through escapeSql,
		// and the doubles are appended through Java's default number formatting.
		String strInitialLedger = "select * from LoanBack_Status where " ;
		String SQL = strInitialLedger+
		 "PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' " +
		"and Sterm="+sTerm+" and AheadNum="+iAheadNum+
		" and PayOverdueCorp-ActualOverdueCorp>="+PayOverdueCorp+
		" and PayInte-ActualInte>="+PayInte+
		" and PayInnerInte-ActualInnerInte>="+PayInnerInte+
		" and PayOutInte-ActualOutInte>="+PayOutInte+
		" and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine+
		" and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine+" and PayOffFlag='0'"+
		" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or "+
		" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		// Only the existence of a row matters, so the first row decides the result and no column
		// is read.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(SQL);
		if (rs.next()){
			flag=false;
		}
		rs.close();
		stmt.close();
		return flag;
	}
	
	/**
	 * Returns "0" when the bill exactly clears what the term still owes in every component,
	 * including the fee column payamount1, and "1" otherwise. Example: PayInte 100, ActualInte 40
	 * and a bill paying 60 gives 100-40-60=0 for that component. The test is exact equality on the
	 * SQL difference, so a one-cent gap in any component gives "1".
	 */
	public String checkFinsh(String sPutOutNo, int sTerm, int iAheadNum,
			double PayOverdueCorp, double PayInte, double PayInnerInte, double PayOutInte,
			double PayInnerInteFine, double PayOutInteFine,double payamount1, Connection conn)
			throws Exception {
		String sFlag = "1";
		
		String strInitialLedger = "select * from LoanBack_Status where " ;
		String SQL = strInitialLedger+
		 "PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' " +
		"and Sterm="+sTerm+" and AheadNum="+iAheadNum+
		" and PayOverdueCorp-ActualOverdueCorp-"+PayOverdueCorp+"=0"+
		" and PayInte-ActualInte-"+PayInte+"=0"+
		" and PayInnerInte-ActualInnerInte-"+PayInnerInte+"=0"+
		" and PayOutInte-ActualOutInte-"+PayOutInte+"=0"+
		" and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFine+"=0"+
		" and PayOutInteFine-ActualOutInteFine-"+PayOutInteFine+"=0" +
		" and payamount1-ActualPayAmount1- "+payamount1+"=0";
		
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(SQL);
		if (rs.next()){
			sFlag="0";
		}
		rs.close();
		stmt.close();
		return sFlag;
	}
	
	
	/**
	 * Returns "0" when a Back_Bill for the same loan, term and ahead number has its billno in
	 * ledger_detail postings whose transid starts with 7003, whose subject is one of the two
	 * listed, and whose creditamt is positive. Returns "1" when no such bill exists. HandirrPayAcc
	 * adds the deferred-fee amounts only when the result is "1".
	 */
	public String checkAGVFee(String sPutOutNo, int sTerm, int iAheadNum, Connection conn) throws Exception {
		String sFlag = "1";
		
		// The subquery and the outer query both filter on putoutno, so bill numbers from another
		// loan's ledger rows cannot match.
		String SQL = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"
				+StringEscapeUtils.escapeSql(sPutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' "+
				"  and sterm="+sTerm+" and aheadnum= "+iAheadNum;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(SQL);
		if (rs.next()){
			sFlag="0";
		}
		rs.close();
		stmt.close();
		return sFlag;
	}
	
	
	/**
	 * Returns false when the loan's ledger_general row for the subject holds
	 * debitbalance+creditbalance of at least the amount, and true when no row is that large. The
	 * fee handlers throw on true. Example: a balance of 80 against a fee of 100 gives true, so the
	 * caller throws.
	 */
	public boolean checkBalance(String sPutOutNo, String subjectno, double fineinte, Connection conn)
			throws Exception {
		boolean flag = true;
		// Both balances are added rather than netted, so whichever side holds the amount counts
		// toward the threshold.
		String SQL = "select * from ledger_general where "+
		 "PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'" +
		 " and (debitbalance+creditbalance)>=" + fineinte +" and subjectno='"+StringEscapeUtils.escapeSql(subjectno)+"'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(SQL);
		if (rs.next()){
			flag=false;
		}
		rs.close();
		stmt.close();
		return flag;
	}
	 
	/**
	 * Turns an unposted bill (BillStatus '0') into a new type "03" bill that records a fee
	 * reduction. Fee money is split into fee interest first and fee principal second. A cash-flow
	 * total is chosen by bank code, and deferred-fee amounts are added for listed bank codes when
	 * checkAGVFee finds no prior posting. CalcBackBill and CalcLoanIRRBackStatus then fill the
	 * entities, and the method posts, flushes and rebuilds the general ledger.
	 */
	public void HandirrPayAcc(String sTransNo, String sBillNo,
			String sAccDate,Connection conn) throws Exception {
		String sFineAmt = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		double payfeeinte=0;
		double payfeecorp=0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanbalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanbackstatus = new LoanBackStatus();
			
		// All six entities are opened before any of them is filled. The inserts and updates
		// further down assume these statements exist.
		backBill.OpenInsertBackBill(conn);			
		loanbackstatus.OpenUpdateSql(conn);			 
		loanbackstatus.OpenInsertLoanBackStatus(conn);
		loanbalance.OpenUpdateLoanBalance(conn);			
		ledgerDetail.OpenInsertLedgerDetail(conn);			
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		String SQL = null;
		HashMap hm = new HashMap();
		// Only bills still in status '0' qualify. For a bill in any other status the if block is
		// skipped and the method just closes its objects.
		SQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,"
				+ "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
				+ "AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		ps = conn.prepareStatement(SQL);
		ps.setString(1, sBillNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			// Every value the calculators read is copied from the bill row into hm first. Later
			// SetInputPara calls for the same key replace the earlier value.
			hm = SetInputPara(hm, "PayInte", rs.getDouble("PayInte"));
			hm = SetInputPara(hm, "ActualInte", rs.getDouble("ActualInte"));
			hm = SetInputPara(hm, "PayInnerInte", rs.getDouble("PayInnerInte"));
			hm = SetInputPara(hm, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			hm = SetInputPara(hm, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			hm = SetInputPara(hm, "PayOutInte", rs.getDouble("PayOutInte"));
			hm = SetInputPara(hm, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			hm = SetInputPara(hm, "ActualOutInte", rs.getDouble("ActualOutInte"));
			hm = SetInputPara(hm, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			hm = SetInputPara(hm, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			hm = SetInputPara(hm, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			hm = SetInputPara(hm, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			hm = SetInputPara(hm, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			hm = SetInputPara(hm, "PayAmount1", rs.getDouble("PayAmount1"));
			hm = SetInputPara(hm, "PayMoney", rs.getDouble("PayMoney"));
			hm = SetInputPara(hm, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			hm = SetInputPara(hm, "dcPayCorp", rs.getDouble("dcPayCorp"));//代偿本金
			hm = SetInputPara(hm, "dcActualCorp", rs.getDouble("dcActualCorp"));//实际代偿本金
			hm = SetInputPara(hm, "dcPayInte", rs.getDouble("dcPayInte"));//应追付正常利息
			hm = SetInputPara(hm, "dcActualInte", rs.getDouble("dcActualInte"));//实际追付正常利息
			hm = SetInputPara(hm, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));//应追付罚息
			hm = SetInputPara(hm, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));//实际追付罚息
			hm = SetInputPara(hm, "dcPayOutFine", rs.getDouble("dcPayOutFine"));//应追付复息
			hm = SetInputPara(hm, "dcActualOutFine", rs.getDouble("dcActualOutFine"));//实际追付复息
			hm = SetInputPara(hm, "dcPayDate", rs.getString("dcPayDate"));//应追付日期
			hm = SetInputPara(hm, "dcStatus", rs.getString("dcStatus"));//代偿状态
			hm = SetInputPara(hm, "batchserialno", rs.getString("batchserialno"));//批量划扣关联序列号
			hm = SetInputPara(hm, "TranSchannel", rs.getString("transchannel"));//渠道
			// Loads the loan so that its bank code, currency, organisation and other attributes
			// can drive the branches and map entries below.
			loanbalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			double cashflow=0;
			// Reads the term's still-outstanding fee interest and fee principal, matched on sterm,
			// putoutno and aheadnum. When no row matches, payfeeinte and payfeecorp stay 0.
			SQL = "select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "+
				  " and putoutno=? "+
				  " and  aheadnum=?";
			PreparedStatement pss = conn.prepareStatement(SQL);
			pss.setInt(1, rs.getInt("STerm"));
			pss.setString(2, rs.getString("PutOutNo"));
			pss.setInt(3, rs.getInt("AheadNum"));
			
			ResultSet rz = pss.executeQuery();
			if (rz.next()) {
				payfeeinte=rz.getDouble("feeinte");
				payfeecorp=rz.getDouble("feecorp");
				cashflow=rz.getDouble("cashflow");
			}
			rz.close();
			pss.close();
			
			// When less fee was collected than was due, the collected ActualpayAmount1 pays fee
			// interest first and the rest goes to fee principal. Example: collected 50 with fee
			// interest 30 gives tpayfee 20, so PayFeeInte 30 and PayFeeCorp 20. Collected 25 gives
			// tpayfee -5, so the else branch books all 25 as interest and 0 as principal.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				//如果减免管理费 只能先减免利息部分
			
				double tpayfee=rs.getDouble("ActualpayAmount1")-payfeeinte;
				if(tpayfee>0){
					// When no fee interest is outstanding (payfeeinte<=0), fee interest is booked
					// as 0 and the whole tpayfee goes to principal.
					if(payfeeinte>0){
						hm = SetInputPara(hm, "PayFeeInte", NumberTools.round(payfeeinte,2));//利息
						hm = SetInputPara(hm, "ActualPayfeeInte", payfeeinte);
						
						hm = SetInputPara(hm, "PayFeeCorp", NumberTools.round(tpayfee,2));//本金
						hm = SetInputPara(hm, "ActualFeeCorp", tpayfee);
					}else{
						hm = SetInputPara(hm, "PayFeeInte", 0);//利息
						hm = SetInputPara(hm, "ActualPayfeeInte", 0);
						
						hm = SetInputPara(hm, "PayFeeCorp", NumberTools.round(tpayfee,2));//本金
						hm = SetInputPara(hm, "ActualFeeCorp", tpayfee);
					}
				}else{
					// The collection does not exceed the outstanding fee interest, so it is booked
					// entirely as interest.
					hm = SetInputPara(hm, "PayFeeInte", rs.getDouble("ActualpayAmount1"));//利息
					hm = SetInputPara(hm, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					
					hm = SetInputPara(hm, "PayFeeCorp", 0);//本金
					hm = SetInputPara(hm, "ActualFeeCorp", 0);
				}
				// For these three bank codes the cash-flow total is the sum of the four dcActual*
				// columns. For other codes it is the sum of the customer-paid ActualOverdueCorp,
				// ActualInte, ActualInnerInte and ActualOutInte. The same choice is repeated in
				// the full-fee branch below.
				if("RL20160427000001".equals(loanbalance.getBankCodeNo())||"RL20160801000001".equals(loanbalance.getBankCodeNo())||"RL20160509000001".equals(loanbalance.getBankCodeNo())){
					hm = SetInputPara(hm, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte")
							+ rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));	
				}else{
					hm = SetInputPara(hm, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte")
							+ rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));	
				}
			}else{
				// Fee paid in full (PayAmount1 not above ActualpayAmount1): the schedule's
				// outstanding fee interest and principal are used as they stand. The Pay* values
				// are rounded to 2 decimals and the Actual* values are left unrounded.
				hm = SetInputPara(hm, "PayFeeInte", NumberTools.round(payfeeinte,2));//利息
				
				hm = SetInputPara(hm, "ActualPayfeeInte", payfeeinte);//实际减免利息
				
				hm = SetInputPara(hm, "PayFeeCorp", NumberTools.round(payfeecorp,2));//本金
				hm = SetInputPara(hm, "ActualFeeCorp", payfeecorp);//实际减免本金
				if("RL20160427000001".equals(loanbalance.getBankCodeNo())||"RL20160801000001".equals(loanbalance.getBankCodeNo())||"RL20160509000001".equals(loanbalance.getBankCodeNo())){
					hm = SetInputPara(hm, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte")
							+ rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));	
				}else{	
					hm = SetInputPara(hm, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte")
							+ rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));	
				}
			}
			// In either branch PayFineAmt becomes ActualInnerInteFine + ActualOutInteFine from the
			// bill.
			if("RL20160509000001".equals(loanbalance.getBankCodeNo())||"RL20160801000001".equals(loanbalance.getBankCodeNo())){
				hm = SetInputPara(hm, "PayFineAmt", rs.getDouble("ActualInnerInteFine")
					+ rs.getDouble("ActualOutInteFine"));
			}else{	
				hm = SetInputPara(hm, "PayFineAmt", rs.getDouble("ActualInnerInteFine")
						+ rs.getDouble("ActualOutInteFine"));
			}
			// The serial number and the new bill's number are both transno followed by the source
			// bill number. The new type "03" row therefore gets a number different from the source
			// bill whenever transno is non-empty.
			String sSerialNo = sTransNo+ sBillNo;

			// Copies the fee split chosen above under the ManagerFee* keys, so both key names
			// carry the same values into the calculators and LedgerDeal.
			hm = SetInputPara(hm, "ManagerFeeCorp", getDoubleInputPara(hm, "ActualFeeCorp"));
			hm = SetInputPara(hm, "ManagerFeeInte", getDoubleInputPara(hm, "ActualPayfeeInte"));
			// Writes the split to standard output for tracing.
			System.out.println("##########################="+getDoubleInputPara(hm, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(hm, "ActualPayfeeInte"));
			hm = SetInputPara(hm, "TransNo", sTransNo);
			hm = SetInputPara(hm, "BillNo", sTransNo+ sBillNo);
			hm = SetInputPara(hm, "SerialNo", sSerialNo);
			hm = SetInputPara(hm, "AccDate", rs.getString("AccDate"));
			// DeductType "B" and BillType "03" are fixed here and do not come from the source
			// bill.
			hm = SetInputPara(hm, "DeductType", "B");
			hm = SetInputPara(hm, "PutOutNo", rs.getString("PutOutNo"));
			hm = SetInputPara(hm, "STerm", rs.getInt("STerm"));
			hm = SetInputPara(hm, "AheadNum", rs.getInt("AheadNum"));
			hm = SetInputPara(hm, "BillType", "03");
			hm = SetInputPara(hm, "PayDate", rs.getString("PayDate"));
			hm = SetInputPara(hm, "SendDate", rs.getString("SendDate"));
			hm = SetInputPara(hm, "Currency", loanbalance.getCurrency());
			hm = SetInputPara(hm, "OrgID", loanbalance.getOrgID());
			hm = SetInputPara(hm, "LoanTerm", loanbalance.getLoanTerm());
			hm = SetInputPara(hm, "BusinessType", loanbalance
					.getBusinessType());
			hm = SetInputPara(hm, "GracePeriod", loanbalance.getGracePeriod());
			hm = SetInputPara(hm, "CustomerType", loanbalance.getCustomerType());
			hm = SetInputPara(hm, "BankCodeNo", loanbalance.getBankCodeNo());
			// The three deferred-fee amounts default to 0 and are replaced below only for the
			// listed bank codes.
			hm = SetInputPara(hm, "MonyInte",0);
			hm = SetInputPara(hm, "PayMonyInte",0);
			hm = SetInputPara(hm, "ConFeeInte",0);
			hm = SetInputPara(hm, "TopBusinessType", loanbalance.getTopBusinessType());//顶层业务品种
			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"),
					rs.getDouble("ActualPayAmount1"), conn);			
			//AGV管理费标志
			String sAGVFeeFlag =  checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"),conn);
			//查询递延手续费
			PreparedStatement pstmt = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			// The deferred-fee row is matched on sterm and putoutno only. If several rows share
			// the term, the first row returned supplies feedeferredvalue, feeinte and confee; with
			// no row they stay 0.00.
			pstmt.setInt(1,rs.getInt("STerm"));
			pstmt.setString(2, rs.getString("PutOutNo"));
			ResultSet rsta = pstmt.executeQuery();
			double feeval = 0.00,feeinte = 0.00,feeconfee = 0.00;
			if (rsta.next()) {
				feeval = rsta.getDouble("feedeferredvalue");//递延手续费
				feeinte = rsta.getDouble("feeinte");//递延手续费利息
				feeconfee = rsta.getDouble("confee");//承诺费
			}
			rsta.close();
			pstmt.close();
			
			String sPayDate = "";
			PreparedStatement psta = null;
			ResultSet rsta1 = null;
			String sqlnext = "";
			// Finds the earliest unpaid pay date on or before sAccDate for this loan. The
			// accounting date is escaped and inlined, while the loan number is bound as a
			// parameter.
			String sqlNextStr = "select min(ls.paydate) as PayDate from loanback_status ls" 
				+ " where ls.putoutno=? and "
				+ " ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccDate)+"' ";
			sqlnext = sqlNextStr;
			psta = conn.prepareStatement(sqlnext);
			psta.setString(1, rs.getString("PutOutNo"));
			rsta1 = psta.executeQuery();
			//当期未还最早的还款日
			if(rsta1.next()){
				sPayDate = DataConvert.toString(rsta1.getString("PayDate"));
			}
			rsta1.close();
			psta.close();
			if(sPayDate == "")sPayDate = sAccDate;
			// All three branches set the same rounded deferred fee, fee interest and commitment
			// fee. Each requires checkAGVFee to return "1" and the loan's bank code to be in its
			// list. Codes in none of the lists keep the zeros set earlier.
			if("1".equals(sAGVFeeFlag)&&(loanbalance.getBankCodeNo().equals("RL20160427000001")||loanbalance.getBankCodeNo().equals("RL20160509000001")||loanbalance.getBankCodeNo().equals("RL20160801000001")||loanbalance.getBankCodeNo().equals("RL20160418000001")
					||loanbalance.getBankCodeNo().equals("RL20141128000002")||loanbalance.getBankCodeNo().equals("RL20150105000002")
					||loanbalance.getBankCodeNo().equals("RL20160413000004")||loanbalance.getBankCodeNo().equals("RL20150331000005")
					||loanbalance.getBankCodeNo().equals("RL20160602000001")||loanbalance.getBankCodeNo().equals("RL20151021000002")
					||loanbalance.getBankCodeNo().equals("RL20151127000001"))){
				hm = SetInputPara(hm, "MonyInte", NumberTools.round(feeval, 2));//递延手续费
				hm = SetInputPara(hm, "PayMonyInte", NumberTools.round(feeinte, 2));//递延手续费利息
				hm = SetInputPara(hm, "ConFeeInte", NumberTools.round(feeconfee, 2));//承诺费
			}else if("1".equals(sAGVFeeFlag)&&(loanbalance.getBankCodeNo().equals("RL20150629000003")||loanbalance.getBankCodeNo().equals("RL20151110000001")
					||loanbalance.getBankCodeNo().equals("RL20151214000001"))){
				hm = SetInputPara(hm, "MonyInte", NumberTools.round(feeval, 2));//递延手续费
				hm = SetInputPara(hm, "PayMonyInte", NumberTools.round(feeinte, 2));//递延手续费利息
				hm = SetInputPara(hm, "ConFeeInte", NumberTools.round(feeconfee, 2));//承诺费
			}else if("1".equals(sAGVFeeFlag)&&(loanbalance.getBankCodeNo().equals("RL20151210000001"))){
				hm = SetInputPara(hm, "MonyInte", NumberTools.round(feeval, 2));//递延手续费
				hm = SetInputPara(hm, "PayMonyInte", NumberTools.round(feeinte, 2));//递延手续费利息
				hm = SetInputPara(hm, "ConFeeInte", NumberTools.round(feeconfee, 2));//承诺费
			}
			// CalcBackBill fills backBill from hm, and CalcLoanIRRBackStatus fills loanbackstatus.
			// The batch serial is set after CalcBackBill so that the calculator does not overwrite
			// it.
			CalcLoanPay calcloanpay = new CalcLoanPay();
			calcloanpay.CalcBackBill(hm, backBill);		
			backBill.setBatchSerialNo(getStringInputPara(hm, "batchserialno"));
			calcloanpay.CalcLoanIRRBackStatus(hm, loanbackstatus);
			// The Update and Insert calls come after the calculators so they carry the calculated
			// values. They run before LedgerDeal, which reads the same registered entities.
			loanbackstatus.UpdateSql(); 
			backBill.InsertBackBill();
			loanbalance.UpdateLoanBalance();			
			// LedgerDeal gets the map plus the loan balance and bill under the names "LoanBalance"
			// and "BackBill", which it looks up by those names.
			LedgerDeal(ledgerDetail, ledgerGeneral, hm, register("LoanBalance", loanbalance).register("BackBill", backBill));
		
			// The batches are flushed only after ledger posting. UpdateLedgerGeneral runs last so
			// that it works on the rows just written.
			backBill.executeBatch();			 
		
			loanbackstatus.executeBatch();
		
			loanbalance.executeBatch();
		
			ledgerDetail.executeBatch();
		
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hm, "PutOutNo"),conn);
		}
		// Closing happens whether or not a bill was found. The result set and statement are
		// released afterwards.
		backBill.close();
		loanbackstatus.close();
		loanbalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if (rs != null) {
			rs.close();
			rs = null;
		}
		if (ps != null) {
			ps.close();
			ps = null;
		}
	}


  
	/**
	 * @param transno  交易编号
	 * @param billno 账单编号
	 * @param transdate  还款日期
	 */
	public void HandPayAcc(String transno ,String billno,String transdate,Connection conn) throws Exception
	{
		// Settles an existing unposted bill in place. check rejects it when no schedule row can
		// absorb the paid amounts, the map is built with DeductType "S", and CalcLoanPay fills the
		// bill, schedule and balance. The method then posts, flushes and rebuilds the general
		// ledger, running CalcLoanPay2 for transaction codes 2401 and 2001.
		String sql ="";
		PreparedStatement ps = null;
		ResultSet rs = null;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance =  new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// The bill is opened for update, not insert, because this path changes the original
		// Back_Bill row.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			// Only status '0' bills are read; for any other status the method does nothing beyond
			// closing its objects.
			sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+"PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
				+"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
				+"ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte," +
						"dcPayInnerFine,dcActualInnerFine," +
						"dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		try
		{	
			ps = conn.prepareStatement(sql);
			ps.setString(1,billno);
			rs = ps.executeQuery();
			if (rs.next())
			{
				//---------账单校验-------
				if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
						rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)){
						// check returned true, meaning no unsettled schedule row still owes at
						// least these amounts, so the bill is refused before anything is written.
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");	
						}
//---------结束-------
				String SerialNo = transno+billno;//还款流水号
				//3.封装数据
				HashMap params = new HashMap<String, AttributeField>();	
				// The serial number is transno followed by billno, and the bill keeps its own
				// number.
				params = SetInputPara(params,"TransNo",transno);
				params = SetInputPara(params,"BillNo",billno);
				params = SetInputPara(params,"SerialNo",SerialNo);
				params = SetInputPara(params,"AccDate",rs.getString("AccDate"));
				params = SetInputPara(params,"DeductType","S");
				params = SetInputPara(params,"PutOutNo",rs.getString("PutOutNo"));
				params = SetInputPara(params,"STerm",rs.getInt("STerm"));
				params = SetInputPara(params,"AheadNum",rs.getInt("AheadNum"));
				params = SetInputPara(params,"BillType",rs.getString("BillType"));
				params = SetInputPara(params,"PayDate",rs.getString("PayDate"));
				params = SetInputPara(params,"SendDate",rs.getString("SendDate"));
				// The loan is loaded only after PutOutNo is in the map, because its number is read
				// back from the map.
				loanBalance.SetLoanBalance(getStringInputPara(params,"PutOutNo"),conn);
				params = SetInputPara(params,"Currency",loanBalance.getCurrency());
				params = SetInputPara(params,"OrgID",loanBalance.getOrgID());
				params = SetInputPara(params,"LoanTerm",loanBalance.getLoanTerm());
				params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());
				params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod());
				params = SetInputPara(params,"CustomerType",loanBalance.getCustomerType());
				params = SetInputPara(params,"BankCodeNo",loanBalance.getBankCodeNo());
				
				params = SetInputPara(params,"PayInte",rs.getDouble("PayInte"));
				params = SetInputPara(params,"ActualInte",rs.getDouble("ActualInte"));
				params = SetInputPara(params,"PayInnerInte",rs.getDouble("PayInnerInte"));
				params = SetInputPara(params,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
				params = SetInputPara(params,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				params = SetInputPara(params,"PayOutInte",rs.getDouble("PayOutInte"));
				params = SetInputPara(params,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				params = SetInputPara(params,"ActualOutInte",rs.getDouble("ActualOutInte"));
				params = SetInputPara(params,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
				params = SetInputPara(params,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
				params = SetInputPara(params,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
				params = SetInputPara(params,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
				params = SetInputPara(params,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				params = SetInputPara(params,"PayAmount1",rs.getDouble("PayAmount1"));
				params = SetInputPara(params,"PayMoney", rs.getDouble("PayMoney"));//应划扣金额（输入）
				params = SetInputPara(params,"ActualPayMoney", rs.getDouble("ActualPayMoney"));//实际划扣金额（输出）
				
				params = SetInputPara(params,"dcPayCorp", rs.getDouble("dcPayCorp"));
				params = SetInputPara(params,"dcActualCorp", rs.getDouble("dcActualCorp"));
				params = SetInputPara(params,"dcPayInte", rs.getDouble("dcPayInte"));
				params = SetInputPara(params,"dcActualInte", rs.getDouble("dcActualInte"));
				params = SetInputPara(params,"dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				params = SetInputPara(params,"dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				params = SetInputPara(params,"dcPayOutFine", rs.getDouble("dcPayOutFine"));
				params = SetInputPara(params,"dcActualOutFine", rs.getDouble("dcActualOutFine"));
				
				params = SetInputPara(params,"dcPayDate", rs.getString("dcPayDate"));
				params = SetInputPara(params,"dcStatus", rs.getString("dcStatus"));
				
				params = SetInputPara(params,"TopBusinessType", loanBalance.getTopBusinessType());
				params = SetInputPara(params,"TranSchannel", rs.getString("transchannel"));
				// For transaction 2701 only, PaySum is the loan's total PayOverdueCorp+PayInte
				// over type '11' bills. nvl makes it 0 when there are none.
				if (transno.equals("2701")) {
					sql = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
					PreparedStatement psBackBill = conn.prepareStatement(sql);
					psBackBill.setString(1, loanBalance.getPutOutNo());
					ResultSet rsBackBill = psBackBill.executeQuery();
					double paySum = 0.0;
					if (rsBackBill.next()){
						paySum = rsBackBill.getDouble("paySum");					
					}
					rsBackBill.close();
					params = SetInputPara(params,"PaySum", paySum);
					
				}
				
				//4.调用核心账务处理
				CalcLoanPay calcloanpay = new CalcLoanPay();
				// CalcBackBill must run before CalcLoanBackStatus, since both read the same params
				// map and the bill is prepared first.
				calcloanpay.CalcBackBill(params,backBill);//对每一笔账单进行分析
				calcloanpay.CalcLoanBackStatus(params,loanBackStatus);// 更新分期还款计划还款状态
				loanBackStatus.UpdateSql();
				// The schedule update is flushed here, before CalcLoanBalanceLoanStatus receives
				// the connection, so the database already holds this term's new state when that
				// call runs.
				loanBackStatus.executeBatch();
				// The loan status after repayment is derived here. The connection is passed so the
				// calculator can consult the database.
				calcloanpay.CalcLoanBalanceLoanStatus(params,loanBalance,conn);//对余额信息进行分析，并且 计算还款后的状态
			
				//5.更新数据
				backBill.UpdateBackBill();
				// The loan balance update follows the status calculation so that it carries the
				// new status.
				loanBalance.UpdateLoanBalance();
				// ---------业务处理
				LedgerDeal(ledgerDetail,ledgerGeneral,params
						,register("LoanBalance",loanBalance)
						.register("BackBill",backBill)
						);

				// The bill, balance and ledger batches are flushed. loanBackStatus was already
				// flushed earlier.
				backBill.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
			

				// Codes 2401 and 2001 also run CalcLoanPay2.LoanBackStatus after the flushes, so
				// it sees the written rows.
				if (transno.equals("2401") || transno.equals("2001")){
					//贷款后台账更新处理
					new CalcLoanPay2().LoanBackStatus(params,conn);	
				}
				//手工还款维护总账
				UpdateLedgerGeneral ledgerGeneral1=new UpdateLedgerGeneral();
				// The general ledger is rebuilt after any CalcLoanPay2 step, so it reflects that
				// step too.
				ledgerGeneral1.HandLedgerGeneral(getStringInputPara(params, "PutOutNo") , conn);
			}
			// Closing is inside the try block, so it runs only when no exception was raised above.
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null) {
				rs.close();
			}
			if(ps != null) {
			    ps.close();
			}
			
		}catch(Exception e){
			// The exception is rethrown unchanged; rollback is left to the caller.
			throw e;
		}
		
	}

	/**
	 * 提前结清
	 */
	 public void  AutoPayOff(String transno,String CustomerId,String ContracNo,String transdate,Connection conn)throws Exception{
		 // Builds an early-settlement bill of type "08". The day count from the last past due date
		 // to the settlement date prorates monthly fee amounts on a 30-day basis. The method
		 // combines loan-level totals from business_putout, schedule sums and general-ledger
		 // balances, and stores the prorated fees back on business_putout for IrrRepayLoan to
		 // consume. It then posts the bill through CalcAheadPay and LedgerDeal.
		 LedgerDetail ledgerDetail = new LedgerDetail();
		 LedgerGeneral ledgerGeneral = new LedgerGeneral();
		 LoanBalance loanBalance =  new LoanBalance();
		 loanBalance.OpenUpdateLoanBalance(conn);
		 ledgerDetail.OpenInsertLedgerDetail(conn);
		 ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		 BackBill backBill = new BackBill();
		 backBill.OpenInsertBackBill(conn);
		 HashMap params = new HashMap();
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 String lastseterdate="";
		 String systemdate=transdate;
		 String lastday="";
		 // Latest occurdate among transid '700101' postings for the loan. lastday, the following
		 // day, becomes the fallback settlement date further down.
		 ps =conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		 ps.setString(1, ContracNo);
		 rs=ps.executeQuery();
		 if(rs.next()){
			 lastseterdate=rs.getString("occurdate");
		 }
		 rs.close();
		 ps.close();
		 // getRelativeDate with "D" and 1 gives the day after the last posting.
		 lastday = DateTools.getRelativeDate(lastseterdate, "D", 1);
		 String payday="";
		 // Earliest unpaid pay date on or before transdate. It anchors the overdue-day count used
		 // to choose the settlement date.
		 String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		 PreparedStatement getpayday = null;
		 getpayday = conn.prepareStatement(sql);
			getpayday.setString(1, ContracNo);
			getpayday.setString(2, transdate);
			rs = getpayday.executeQuery();
			if (rs.next()) {
				payday = DataConvert.toString(rs.getString("PayDate"));
			}
			rs.close();
			getpayday.close();
		 if(payday==""){
			 payday = transdate;
		 }
		 // Days from the earliest unpaid due date to the requested date. It is compared with the
		 // bank's threshold from getNotCalInte.
		 int  PayDate_SystemDate = DateTools.getDays(payday,transdate );
		 loanBalance.SetLoanBalance(ContracNo,conn);//借据信息	     		 
		 // When the overdue span exceeds the bank's threshold, transdate is moved to the day after
		 // the last '700101' posting. The queries that follow then use that date, while systemdate
		 // keeps the original for AccDate and SendDate.
		 if(PayDate_SystemDate > new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(),conn)){
			 transdate= lastday;
		 }		 
		 // 取交易日前最后一期的下一期信息
	     sql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		 // Reads the term after the last one due before transdate: its pay date, monthly fee
		 // principal, deferred fee and fee interest. These monthly figures are prorated by corpday
		 // below.
		 PreparedStatement getsterm = null;
		 getsterm = conn.prepareStatement(sql);
		 // sterm and aheadnum are passed to the map as 0 for this bill.
		 int sterm=0;//拟交易期次
		 int aheadnum=0;//提前期次
		 double Monyfee=0;//贴息
		 double Monyinte=0;//有效利息
		 double Feecorp=0;//本金
		 double Payouteinte=0;//外部罚息
		 double pay=0;//核销金额
		 double yfeeinte=0;
		 String paydate="";
		 String date="";
		 getsterm.setString(1, ContracNo);
		 getsterm.setString(2, transdate);
		 getsterm.setString(3, ContracNo);
		 rs = getsterm.executeQuery();
		 // With no such term, for example when every term falls due before transdate, the four
		 // values stay 0 and paydate stays empty.
		 if(rs.next()){
			  rs.getInt("putoutday");
			  Monyfee =rs.getDouble("feedeferredvalue");
			  Monyinte =rs.getDouble("feeinte");
			  Feecorp =rs.getDouble("FeeCorp");
			  paydate =rs.getString("paydate");
		 }
		 rs.close();
		 getsterm.close();
		 // When the next term falls due exactly on the settlement date and the overdue span is
		 // exactly 80 days, the prorated fee inputs are zeroed.
		 if(paydate.equals(transdate) && PayDate_SystemDate == 80){
			 Monyfee=0.0;
			 Monyinte=0.0;
			 Feecorp =0.0;
		}
		 // Reads the last term due before transdate, giving its remaining management fee
		 // (confeeremain) and its pay date. That date is the start of the proration period.
		 sql="select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		 PreparedStatement getpaydate = null;
		 getpaydate = conn.prepareStatement(sql);
		 getpaydate.setString(1, ContracNo);
		 getpaydate.setString(2, transdate);
		 getpaydate.setString(3, ContracNo);
		 rs = getpaydate.executeQuery();
		 if(rs.next()){
			 yfeeinte = rs.getDouble("confeeremain");//管理费
			 date =rs.getString("paydate");		 
		 }
		 rs.close();
		 getpaydate.close();
		 double payouteinte=0.0;
		 double payinnerinte=0.0;
		 double payintefine=0.0;
		 double TolAMT=0.0;
		 double Limitsum=0;
		 // Loan-level amounts come from business_putout, keyed by the CustomerId parameter used as
		 // serialno. TolAMT is computed in SQL as
		 // OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine.
		 ps=conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,"
		 						 +"PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,"
		 						 +"PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		 ps.setString(1,CustomerId);
		 rs=ps.executeQuery();
		 if(rs.next()){
			 payouteinte=rs.getDouble("OverDueBalance");
			 payinnerinte = rs.getDouble("PayInnerInte");
			 pay=rs.getDouble("holdbalance");
			 rs.getDouble("PayAmount1");
			 rs.getDouble("PayInnerInteFine");
			 TolAMT=rs.getDouble("TolAMT");;
			 Limitsum=rs.getDouble("Limitsum");
			 Payouteinte=rs.getDouble("PayOutFine");
			 payintefine=rs.getDouble("PayInteFine");
		 }
		 rs.close();
		 ps.close();
		 double feeinte = 0.0;//未还费用利息
		 double feecorp = 0.0;//未还费用本金
		 double feefine = 0.0;
		 double corpinte = 0.0;//未还本息
		 double daicorpinte = 0.0;//代偿垫款利息
		 // Sums the unpaid fee principal and fee interest over terms due on or before transdate.
		 // These sums are added to the prorated amounts written back to business_putout.
		 ps=conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		 ps.setString(1, transdate);
		 ps.setString(2, ContracNo);
		 rs=ps.executeQuery();
		 if(rs.next()){
			 feecorp =rs.getDouble("corp");
			 feeinte = rs.getDouble("Inte");
		 }
		 rs.close();
		 ps.close();
		 // corpday counts days from the last past due date to transdate. Example: a last due date
		 // of the 10th and transdate of the 25th gives 15, so a monthly deferred fee of 60
		 // prorates to 60/30*15 = 30.
		 int corpday = DateTools.getDays(date,transdate);
		 // A fresh BillNo comes from the Back_Bill sequence, and the serial number is transno
		 // followed by it.
		 String SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		 String serialno = transno + SerialNo; // 还款流水号
		 params = SetInputPara(params, "TransNo", transno);
	     params = SetInputPara(params, "BillNo", SerialNo);
		 params = SetInputPara(params, "SerialNo", serialno);
		 params = SetInputPara(params, "AccDate", systemdate);
		 params = SetInputPara(params, "DeductType", "S");
		 params = SetInputPara(params, "PutOutNo", ContracNo);
		 params = SetInputPara(params, "STerm", sterm);
		 params = SetInputPara(params, "AheadNum", aheadnum);
		 params = SetInputPara(params, "BillType", "08");
		 params = SetInputPara(params, "PayDate", date); 
		 // SendDate appends characters 11 to 18 of getTodayNow() to systemdate. The code relies on
		 // that slice being the time of day.
		 params = SetInputPara(params, "SendDate", systemdate+" "+StringFunction.getTodayNow().substring(11, 19));
		 params = SetInputPara(params, "Currency", loanBalance.getCurrency());
		 params = SetInputPara(params, "OrgID", loanBalance.getOrgID());
		 params = SetInputPara(params, "LoanTerm", loanBalance.getLoanTerm());
		 params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());
		 params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod());
		 params = SetInputPara(params,"CustomerType",loanBalance.getCustomerType());
		 params = SetInputPara(params,"BankCodeNo",loanBalance.getBankCodeNo());
		 params = SetInputPara(params,"TopBusinessType",loanBalance.getTopBusinessType());
		 // MonyInte and PayMonyInte are the next term's deferred fee and fee interest prorated by
		 // corpday, rounded to 2 decimals. ConFeeInte is the last term's remaining management fee.
		 params = SetInputPara(params,"MonyInte",NumberTools.round(Monyfee/30*corpday,2));//贴息
		 params = SetInputPara(params,"PayMonyInte",NumberTools.round(Monyinte/30*corpday,2));//应收取贴息
		 params = SetInputPara(params,"ConFeeInte",NumberTools.round(yfeeinte,2));//管理费 
		 // Subject balances for the loan. a is the balance of subject 240101002 and b of
		 // 112201009. Both stay 0.0 when the map is empty.
		 HashMap payamount=LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		 double a=0.0;
		 double b=0.0;
		 if(payamount.size()>0){
			 a=	NumberTools.toDouble(((Double) payamount.get("240101002")).doubleValue());//贴息
			 b=	NumberTools.toDouble(((Double) payamount.get("112201009")).doubleValue());//贷款资产
		 }
		 // Sums what is still owed in overdue principal and the three interest columns over terms
		 // due on or before systemdate, the original date and not a substituted transdate.
		 ps =conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte," +
		 		                              "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		 ps.setString(1,ContracNo);
		 ps.setString(2,systemdate);
		 rs=ps.executeQuery();
		 if(rs.next()){
			corpinte = rs.getDouble("CorpInte");
	        rs.getDouble("FeeCorp");
		 }
		 rs.close();
		 ps.close();
		// For TransModle "3" or "4", corpinte is replaced by the unpaid dc* amounts over all of
		// the loan's terms regardless of date. feefine becomes the unpaid dc out-fine plus
		// inner-fine.
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()))
		{	 ps =conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
																 "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
																 "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			ps.setString(1,ContracNo);
			rs=ps.executeQuery();
			if(rs.next()){
				corpinte = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
		        rs.getDouble("FeeCorp");
		        feefine = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		 // For modes 2, 3 and 4, daicorpinte takes corpinte; for other modes it stays 0.
		 if("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()))
		 {
			 daicorpinte =corpinte;
		 }
		 
		 // The deferred fee still to be released is the subject balance a minus the prorated
		 // deferred fee. Example: a=500 and prorated 30 give 470.
		 params = SetInputPara(params,"PayDeferFee",NumberTools.round(a-Monyfee/30*corpday,2) );// 结清待摊贴息	
		 // TolAMT is kept only for TransModle "1" and set to 0 for every other mode, so PayDaiAmt
		 // and PayAmt become 0 there.
		 if(!"1".equals(loanBalance.getTransModle()))
			 {TolAMT=0.0;}
		 params = SetInputPara(params,"PayDaiAmt",NumberTools.round(TolAMT,2) );// 输入代偿户的公式TolAMT	
		 params = SetInputPara(params,"PayAmt",NumberTools.round(TolAMT,2) );
		 // Settlement principal is the balance b minus unpaid fee principal due so far and minus
		 // the prorated monthly fee principal. PayCorpFeeAmt below repeats the same formula.
		 params = SetInputPara(params,"PayCorpAmt",NumberTools.round(b-feecorp-Feecorp/30*corpday,2) );// 结清贷款本金
		 params = SetInputPara(params,"PayDeferFeeAmt",NumberTools.round(a-Monyfee/30*corpday,2));//结清待摊贴息
		 // d is business_putout's PayInnerInte minus its holdbalance. It feeds the mode-1/2
		 // amounts below.
		 double d = payinnerinte-pay;
		 params = SetInputPara(params,"PayCorpFeeAmt",NumberTools.round(b-feecorp-Feecorp/30*corpday,2) );//结清待摊管理费
		 params = SetInputPara(params,"PayDaiCorpInteAmt", NumberTools.round(daicorpinte,2));	//结清代偿垫款利息
		 // For modes 3 and 4 the compensation total adds OverDueBalance, PayInnerInte, feefine,
		 // PayOutFine and PayInteFine, and the account amount subtracts daicorpinte from that
		 // total. Other modes build both amounts from Limitsum+d instead.
		 if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){
			 params = SetInputPara(params, "PayDaiChangAmt", payouteinte+payinnerinte+feefine+Payouteinte+payintefine);
			 params = SetInputPara(params,"PayAcountAmt", NumberTools.round(payouteinte+payinnerinte+feefine+Payouteinte+payintefine-daicorpinte,2));
		 }else{
			 params = SetInputPara(params, "PayDaiChangAmt", NumberTools.round(Limitsum+d+daicorpinte+Payouteinte+payintefine,2));
			 params = SetInputPara(params,"PayAcountAmt", NumberTools.round(Limitsum+d+Payouteinte+payintefine,2)  );
		 }
		 // Limitsum, d and daicorpinte appear with both signs and cancel, so the value equals b -
		 // Feecorp/30*corpday - a - Monyfee/30*corpday. Example: b=10000, a=500, prorated fee
		 // principal 50 and prorated deferred fee 30 give 9420.
		 params = SetInputPara(params, "PayLossAmt", Limitsum+d+b-Feecorp/30*corpday+daicorpinte-a-Monyfee/30*corpday-(Limitsum+d+daicorpinte));
		 // Stores the fee interest and fee principal owed at settlement, prorated amounts
		 // included, on business_putout. IrrRepayLoan later reads and decrements these two
		 // columns.
		 ps =conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		 ps.setDouble(1, feeinte +(Monyinte/30*corpday));
		 ps.setDouble(2,feecorp + Feecorp/30*corpday);
		 ps.setString(3,CustomerId);
		 ps.executeUpdate();	 
		 ps.close();

			// CalcAheadPay fills the new bill from params before it is inserted. LedgerDeal then
			// posts with the bill and loan balance registered, and the batches are flushed.
			new CalcAheadPay().CalcBackBill(params,backBill);
			backBill.InsertBackBill();
		LedgerDeal(ledgerDetail,ledgerGeneral,params
					,register("LoanBalance",loanBalance)
					.register("BackBill",backBill)
					);
			
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			backBill.close();
	 }


	/**
	 * Applies a lump sum (TotalAheadAmount) in a fixed order to the amounts owed on the loan and
	 * records a type "07" bill. The order is fee interest and fee principal taken from
	 * business_putout, then OutInteFine, then InnerInteFine, then PayForSum; anything left becomes
	 * PayDaiAmt. The method lowers business_putout's fee columns by what it applied, opens the
	 * caller's mLoanBalance and closes it before returning.
	 */
	public void IrrRepayLoan(String TransNo,String PutOutNo,double TotalAheadAmount,double PayForSum,double OutInteFine,double InnerInteFine,LoanBalance mLoanBalance,
			String sysDate,String sRemark,Connection conn) throws Exception{
		
		double RepaFeeInte = 0.0;
		double RepaFeeCorp = 0.0;
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		// The caller's LoanBalance is opened for update here and closed at the end of the method,
		// so the caller should not rely on it staying open.
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);
		HashMap mInputPara = new HashMap();

		double adfeeinte = 0;
		double adfeecorp = 0;
		double s1redifine=0;
		double s1redfine=0;
		double WriteAmount = 0;
		double s2OverdueCorp = 0D;
		
		/**取出business_putout表中待冲抵的利息和本金*/
		PreparedStatement psFee = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		psFee.setString(1, PutOutNo);
		ResultSet rsFee = psFee.executeQuery();
		// These are the fee amounts AutoPayOff stored on business_putout, rounded to 2 decimals.
		// With no row they are 0, and the whole sum then flows on to the fines.
		if(rsFee.next()){
			adfeeinte = NumberTools.round(rsFee.getDouble("payfeeinte"),2);
			adfeecorp = NumberTools.round(rsFee.getDouble("payfeecorp"),2);
		}
		rsFee.close();
		psFee.close();
		String sFeeAmt = "";
		// A fresh bill number comes from the Back_Bill sequence, and the serial number is TransNo
		// followed by it.
		String myBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String mySerialNo = TransNo + myBillNo;
		mInputPara = SetInputPara(mInputPara,"TransNo", TransNo);
		mInputPara = SetInputPara(mInputPara,"BillNo", myBillNo);
		mInputPara = SetInputPara(mInputPara,"SerialNo", mySerialNo);
		mInputPara = SetInputPara(mInputPara,"AccDate", sysDate);
		mInputPara = SetInputPara(mInputPara,"DeductType", "S");
		mInputPara = SetInputPara(mInputPara,"PutOutNo", PutOutNo);
		// The term comes from the caller's loan balance, and AheadNum is passed as the string "0".
		mInputPara = SetInputPara(mInputPara,"STerm", mLoanBalance.getSTerm());
		mInputPara = SetInputPara(mInputPara,"AheadNum", "0");
		mInputPara = SetInputPara(mInputPara,"BillType", "07");
		mInputPara = SetInputPara(mInputPara,"PayDate", sysDate);
		mInputPara = SetInputPara(mInputPara,"SendDate", sysDate + " "+StringFunction.getTodayNow().substring(11, 19));
		mInputPara = SetInputPara(mInputPara,"Currency", mLoanBalance.getCurrency());
		mInputPara = SetInputPara(mInputPara,"OrgID", mLoanBalance.getOrgID());
		mInputPara = SetInputPara(mInputPara,"LoanTerm", mLoanBalance.getLoanTerm());
		mInputPara = SetInputPara(mInputPara,"BusinessType", mLoanBalance.getBusinessType());
		mInputPara = SetInputPara(mInputPara,"GracePeriod", mLoanBalance.getGracePeriod());
		mInputPara = SetInputPara(mInputPara,"CustomerType", mLoanBalance.getCustomerType());//客户类型、所有制、行业投向
		mInputPara = SetInputPara(mInputPara,"BankCodeNo", mLoanBalance.getBankCodeNo());
		mInputPara = SetInputPara(mInputPara,"TopBusinessType", mLoanBalance.getTopBusinessType());
		//利息冲抵代偿及借新还旧利息
		if (TotalAheadAmount>adfeeinte)
		{
			// Each step takes the lesser of the remaining sum and that component, then carries the
			// remainder on. Example: 1000 against fee interest 100, fee principal 300, OutInteFine
			// 50, InnerInteFine 20 and PayForSum 400 leaves 900, 600, 550, 530 and then 130, so
			// WriteAmount is 130.
			TotalAheadAmount=TotalAheadAmount-adfeeinte;
			RepaFeeInte=adfeeinte;
		}else
		{
			RepaFeeInte=TotalAheadAmount;
			TotalAheadAmount =0;							
		}
		//补偿代偿费用冲抵
		if (TotalAheadAmount>adfeecorp)
		{
			// If the sum is used up by fee interest, this step and the later ones take 0, because
			// TotalAheadAmount was set to 0.
			TotalAheadAmount=TotalAheadAmount-adfeecorp;
			RepaFeeCorp=adfeecorp;
		}else
		{
			RepaFeeCorp=TotalAheadAmount;
			TotalAheadAmount =0;
		}
        //逾期罚息代偿及借新还旧
		if (TotalAheadAmount>OutInteFine)
		{
			 // The outer interest fine is paid next. The map records it under the key
			 // ActualOutinteFine, spelled as shown.
			 TotalAheadAmount=TotalAheadAmount-OutInteFine;
			 s1redfine=OutInteFine;
		}else
		{
			s1redfine=TotalAheadAmount;
			TotalAheadAmount =0;				
		}		
		if (TotalAheadAmount>InnerInteFine)
		{
			 // The inner interest fine comes after the outer fine and is stored under the key
			 // ActuaLinnerInteFine.
			 TotalAheadAmount=TotalAheadAmount-InnerInteFine;
			 s1redifine=InnerInteFine;
		}else
		{
			s1redifine=TotalAheadAmount;
			TotalAheadAmount =0;				
		}
		//已垫款额冲抵
		if (TotalAheadAmount>PayForSum)
		{
			// The advanced amount PayForSum is settled last, before any remainder is kept.
			TotalAheadAmount=TotalAheadAmount-PayForSum;
			s2OverdueCorp=PayForSum;
		}else
		{
			s2OverdueCorp=TotalAheadAmount;
			TotalAheadAmount =0;							
		}
		//冲抵后剩余的金额
		if (TotalAheadAmount>0)
		{
			// Only a positive remainder is recorded. When the components absorb everything,
			// WriteAmount stays 0.
			WriteAmount=TotalAheadAmount;
		}
		// The Pay* keys are rounded to 2 decimals. The two fine keys carry the unrounded values.
		mInputPara=SetInputPara(mInputPara,"PayFeeCorp",  NumberTools.round(RepaFeeCorp,2));  //待还本金
		mInputPara=SetInputPara(mInputPara,"PayFeeInte",  NumberTools.round(RepaFeeInte,2));//待还利息
		mInputPara=SetInputPara(mInputPara,"PayDaiAmt",  NumberTools.round(WriteAmount,2));//待代偿的
		mInputPara=SetInputPara(mInputPara,"PayForSum",  NumberTools.round(s2OverdueCorp,2));//已垫款额
		mInputPara=SetInputPara(mInputPara,"ActualOutinteFine",s1redfine);//逾期罚息
		mInputPara=SetInputPara(mInputPara,"ActuaLinnerInteFine",s1redifine);//逾期复息
		//更新贷款台账主表
		PreparedStatement  ps1 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?" );
		// business_putout's fee columns are reduced by exactly what was applied. A second call
		// therefore sees only the rest, and fee amounts already applied are not offset again.
		ps1.setDouble(1, RepaFeeInte);
		ps1.setDouble(2, RepaFeeCorp);
		ps1.setString(3, PutOutNo);
		ps1.executeUpdate();
		ps1.close();
		// CalcAheadPay fills the bill before it is inserted. LedgerDeal then posts with the bill
		// and the caller's loan balance registered.
		CalcAheadPay mCalcReturnPay = new CalcAheadPay();
		mCalcReturnPay.CalcBackBill(mInputPara, mBackBill);
		mBackBill.InsertBackBill();
		LedgerDeal(mLedgerDetail, mLedgerGeneral, mInputPara,register("LoanBalance",mLoanBalance).register("BackBill",mBackBill));
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		mBackBill.executeBatch();
		
		// The method closes the caller's loan balance as well as the objects it created itself.
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		mBackBill.close();
	}
			

	/**
	 * Records the fees taken at disbursement. Total fee value and the type "01" account-management
	 * fee come from the loan and its fee list, and LedgerDeal posts them under a type "01" bill
	 * number. insertBackBillDC then writes that bill with status "1". On any exception the whole
	 * connection is rolled back before rethrowing.
	 */
	public void AutoIrrPutOut(String TransNo,String PutOutNo,String sysDate,Connection conn) throws Exception{
		try{
			//把字符类型的SysDate变为Date类型
			DateTools.getStringDate(sysDate);
			//取流水号
			String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			// The serial number is TransNo followed by the new bill number, and the same BillNo is
			// given to insertBackBillDC later.
			String SerialNo = TransNo + BillNo;
			LedgerDetail mLedgerDetail = new LedgerDetail();
			LedgerGeneral mLedgerGeneral = new LedgerGeneral(); 
			BackBill mBackBill = new BackBill();
			LoanBalance mLoanBalance = new LoanBalance();
			mBackBill.OpenInsertBackBill(conn);
			mLoanBalance.OpenUpdateLoanBalance(conn);
			mLedgerDetail.OpenInsertLedgerDetail(conn);
			mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
			// The loan is loaded before the fee getters below read from it.
			mLoanBalance.SetLoanBalance(PutOutNo, conn);
			
			
			//从贷款台账表business_putout取出 相关费用数据信息
			double dFeeTolValue = mLoanBalance.getFeeTolValue();
			// The fee list is built for the loan under the "Loan" category and stored on the
			// balance object. It has to be in place before getFeeAmtByFeeCode and getFeeAmtByType
			// read from the balance.
			AcctFeeInfo	mAcctFeeInfo = new AcctFeeInfo();  //费用信息表实体类对象
			mLoanBalance.setFeeList(mAcctFeeInfo.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn)); //list 存放费用信息列表
			/*费用代码002的金额，放在PayAmount1上*/
			mLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(mLoanBalance, "002"));
			double dPayAmt = 0.0;
			// dFeeAmt is the total of fee type "01" in the list, and PayAmount1 above is the
			// amount for fee code "002".
			double dFeeAmt = AcctFeeInfo.getFeeAmtByType(mLoanBalance, "01"); //账户管理费
			HashMap mInputPara = new HashMap();
			// PayFeeAmt and AccountFee both carry the loan's total fee value, PayFeeAmt rounded to
			// 2 decimals. insertBackBillDC copies PayFeeAmt and FeeAmt onto the bill.
			mInputPara = SetInputPara(mInputPara,"PayFeeAmt",NumberTools.round(dFeeTolValue,2)); //提前还款扣息的金额
			mInputPara = SetInputPara(mInputPara,"FeeAmt",dFeeAmt); //提前还款扣取账户管理费的金额   
			mInputPara = SetInputPara(mInputPara,"LoanTerm",mLoanBalance.getLoanTerm());
			mInputPara = SetInputPara(mInputPara,"BusinessType",mLoanBalance.getBusinessType());
			mInputPara = SetInputPara(mInputPara,"OrgID",mLoanBalance.getOrgID());
			mInputPara = SetInputPara(mInputPara,"TransNo",TransNo);
			mInputPara = SetInputPara(mInputPara,"BillType","01");
			mInputPara = SetInputPara(mInputPara,"AccDate",sysDate);
			mInputPara = SetInputPara(mInputPara,"PayDate",sysDate);
			mInputPara = SetInputPara(mInputPara,"PutOutNo",PutOutNo);
			mInputPara = SetInputPara(mInputPara,"Currency",mLoanBalance.getCurrency());
			mInputPara = SetInputPara(mInputPara,"BillNo",BillNo);
			mInputPara = SetInputPara(mInputPara,"SerialNo",SerialNo);
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",mLoanBalance.getBankCodeNo());
			mInputPara = SetInputPara(mInputPara,"AccountFee",dFeeTolValue);
			mInputPara = SetInputPara(mInputPara,"FeeAmt",dFeeAmt);
			mInputPara = SetInputPara(mInputPara,"SendDate",StringFunction.getTodayNow());
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",mLoanBalance.getTopBusinessType());
			// The ledger is posted and flushed before the bill row is written by insertBackBillDC.
			LedgerDeal(mLedgerDetail, mLedgerGeneral, mInputPara,register("LoanBalance",mLoanBalance).register("BackBill",mBackBill));
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			insertBackBillDC(mLoanBalance,mBackBill,sysDate,BillNo,mInputPara);
			
			// mBackBill is not closed here because insertBackBillDC closes it.
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			mAcctFeeInfo.close();
		}catch(Exception E){
			// Rollback covers everything pending on the connection, including work the caller did
			// before this call.
			conn.rollback();
			throw E;
		}
	}
	
	/**
	 * 仅仅往Back_bill里面插入一笔数据。
	 * 
	 * */
	public void insertBackBillDC(LoanBalance mLoanBalance, BackBill mBackBill,String sysDate,String BillNo,HashMap<String, AttributeField> mInputPara)throws Exception{
		// Fills a zero-amount bill of type "01" for term 0 with status "1" and the fee totals from
		// the map, then inserts it, flushes and closes mBackBill. The caller therefore must not
		// use mBackBill afterwards.
		mBackBill.setPutOutNo(mLoanBalance.getPutOutNo());
		mBackBill.setBillNo(BillNo);
		mBackBill.setCurrency(mLoanBalance.getCurrency());
		mBackBill.setBillType("01");
		// Term, ahead number and every principal, interest and fine column are set to 0, so only
		// the two fee columns carry money.
		mBackBill.setSTerm(0);
		mBackBill.setAheadNum(0);
		mBackBill.setTerm(0);
		mBackBill.setPayDate(sysDate);
		mBackBill.setAccDate(sysDate);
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
		// Status "1" is written directly, so status-'0' queries elsewhere in this class do not
		// pick the row up.
		mBackBill.setBillStatus("1");
		// AccountFee comes from PayFeeAmt and AccountOpenFee from FeeAmt. Both are read from the
		// map by exact key.
		mBackBill.setAccountFee(getDoubleInputPara(mInputPara, "PayFeeAmt"));
		mBackBill.setAccountOpenFee(getDoubleInputPara(mInputPara, "FeeAmt"));
		mBackBill.setSendDate(StringFunction.getTodayNow());
		mBackBill.InsertBackBill();
		
		// The bill is flushed and closed here, which makes this method the owner of mBackBill's
		// lifecycle.
		mBackBill.executeBatch();
		mBackBill.close();
	}
		
	/**
	 * Books an early repayment from a type '21' bill as a new type "06" bill. It raises the loan's
	 * ahead count and prorates the next term's deferred fee, fee interest and post-loan fee by the
	 * days since the last due date. It also adjusts the deferred-fee subject balance, then posts,
	 * flushes and rebuilds the general ledger.
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String sysDate,Connection conn) throws Exception{
		String mSerialNo = "";
		String mNewBillNo = "";
		String traschannel = "";
		double mActualOverdueCorp = 0D;	
		double FeeDefferedValue = 0.0;
		double FeeInte = 0.0;
		double PayAmount1 = 0.0;	//批量收费
		//保后费
		double PayPauntFeeAmt = 0.0;
		double vMonyInte = 0.0;
		double vPayMonyInte  = 0.0;

		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		//数据库操作相关实体类
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus mLoanBackStatus = new LoanBackStatus();
		// The bill is opened for both update and insert, although only InsertBackBill is called
		// below.
		mBackBill.OpenUpdateBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLoanBackStatus.OpenInsertLoanBackStatus(conn);
		mLoanBackStatus.OpenDeleteLoanBackStatus(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);
		
		String mPutOutNo = "";
		String mAccDate = "";
		// The first read takes the loan, principal, accounting date and channel from the type '21'
		// bill without any status filter. The later read adds BillStatus '0'.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb "
						+" where bb.billtype='21' and bb.billno=? ";
		PreparedStatement stmt=conn.prepareStatement(sSql); 
		stmt.setString(1, BillNo);
		ResultSet rs=stmt.executeQuery();	
		if(rs.next()){
			mPutOutNo = rs.getString("PutOutNo");
			mActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			mAccDate = rs.getString("AccDate");
			traschannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmt.close();			
		// The loan is loaded from the bill's loan number. If no type '21' bill was found, the
		// number is an empty string.
		mLoanBalance.SetLoanBalance(mPutOutNo, conn);
		
		//保后费每天
		int dayNum = 0;
		
		//取得前期保后管理费每天的钱
		PreparedStatement psFeeRemain = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// Reads the term after the last one due before the accounting date. nvl makes the subquery
		// give term 1 when no earlier term exists. Its monthly deferred fee, fee interest and
		// payamount1 are prorated below.
		psFeeRemain.setString(1, mPutOutNo);
		psFeeRemain.setString(2, mPutOutNo);
		psFeeRemain.setString(3, mAccDate);
		ResultSet rsFeeRemain = psFeeRemain.executeQuery();
		if(rsFeeRemain.next()){		
			dayNum=rsFeeRemain.getInt("putoutday");
			FeeDefferedValue=rsFeeRemain.getDouble("feedeferredvalue");
			FeeInte=rsFeeRemain.getDouble("feeinte");
			PayPauntFeeAmt=rsFeeRemain.getDouble("payamount1");
		}
		rsFeeRemain.close();
		psFeeRemain.close();
		double mFeeAmt=0.0;
		double mAccountFee = 0.0;
		String mLastDate = "";
		// On term 1 the management fee, account fee and period start come from the fee list and
		// the disbursement date. Later terms use the last past due row instead.
		if(mLoanBalance.getSTerm() == 1){
			AcctFeeInfo mAcctFeeInfo = new AcctFeeInfo();  //费用信息表实体类对象
			mLoanBalance.setFeeList(mAcctFeeInfo.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn)); //list 存放费用信息列表
			mFeeAmt = AcctFeeInfo.getFeeAmtByType(mLoanBalance, "01"); //账户管理费	
			mAccountFee = mLoanBalance.getFeeTolValue();
			mLastDate = mLoanBalance.getPutOutDate();
		}else{
			PreparedStatement psLastFee = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			psLastFee.setString(1, mPutOutNo);
			psLastFee.setString(2, mPutOutNo);
			psLastFee.setString(3, mAccDate);
			ResultSet rsLastFee = psLastFee.executeQuery();
			if(rsLastFee.next()){
				 mFeeAmt = rsLastFee.getDouble("confeeremain");
				 mAccountFee = rsLastFee.getDouble("feeremaincorp");
				 mLastDate = rsLastFee.getString("paydate");
			}else{
				// A later term with no due row before the accounting date falls back to the same
				// fee-list source as term 1.
				AcctFeeInfo mAcctFeeInfo = new AcctFeeInfo();  //费用信息表实体类对象
				mLoanBalance.setFeeList(mAcctFeeInfo.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn)); //list 存放费用信息列表
				mFeeAmt = AcctFeeInfo.getFeeAmtByType(mLoanBalance, "01"); //账户管理费	
				mAccountFee = mLoanBalance.getFeeTolValue();
				mLastDate = mLoanBalance.getPutOutDate();
			}
			rsLastFee.close();
			psLastFee.close();
		}
		
		// The bill must still be unposted (status '0') and of type '21'. Otherwise nothing is
		// calculated or written.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno" +
						" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
	    ps.setString(1, BillNo);
		ResultSet rs1 = ps.executeQuery();
		if (rs1.next()) {
			HashMap mInputPara = new HashMap();
			// The new row gets a fresh BillNo, while SerialNo combines TransNo with the original
			// BillNo.
			String myBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String mySerialNo = TransNo + BillNo;
			//方法入参
			mInputPara = SetInputPara(mInputPara,"TransNo", TransNo);  
			mInputPara = SetInputPara(mInputPara,"BillNo",myBillNo);
			mInputPara = SetInputPara(mInputPara,"SerialNo", mySerialNo);
			mInputPara = SetInputPara(mInputPara,"AccDate",rs1.getString("AccDate"));  
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rs1.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"STerm",rs1.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"Term",rs1.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"BillType","06");
			mInputPara = SetInputPara(mInputPara,"PayDate",rs1.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rs1.getString("SendDate"));

			//方法取出参数
			mLoanBalance.setAheadNum(mLoanBalance.getAheadNum()+1);
			// The ahead count is raised on the loan object before it is copied, so the bill and
			// the later loan update carry the incremented value.
			mInputPara = SetInputPara(mInputPara,"AheadNum",mLoanBalance.getAheadNum()); //贷款提前回收期数
			mInputPara = SetInputPara(mInputPara,"Currency",mLoanBalance.getCurrency());
			mInputPara = SetInputPara(mInputPara,"OrgID",mLoanBalance.getOrgID());
			mInputPara = SetInputPara(mInputPara,"LoanTerm",mLoanBalance.getLoanTerm());
			mInputPara = SetInputPara(mInputPara,"BusinessType",mLoanBalance.getBusinessType());
			mInputPara = SetInputPara(mInputPara,"GracePeriod",mLoanBalance.getGracePeriod());
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",mLoanBalance.getTopBusinessType()); //业务品种大类
			double repayInte = rs1.getDouble("PayInte");
			double actualInte = rs1.getDouble("ActualInte");
			double payOverDue = rs1.getDouble("PayOverdueCorp");
			double actualPayOverDue = rs1.getDouble("ActualOverdueCorp");
			double payAmount1 = rs1.getDouble("PayAmount1");//投资者费用
			double actualPayAmount1 = rs1.getDouble("ActualPayAmount1");//投资者费用
			mInputPara = SetInputPara(mInputPara,"PayInte",repayInte);
			mInputPara = SetInputPara(mInputPara,"ActualInte",actualInte);
			mInputPara = SetInputPara(mInputPara,"PayOverdueCorp",payOverDue);
			mInputPara = SetInputPara(mInputPara,"ActualOverdueCorp",actualPayOverDue);
			mInputPara = SetInputPara(mInputPara,"PayAmount1",payAmount1);
			mInputPara = SetInputPara(mInputPara,"ActualPayAmount1",actualPayAmount1);
			//手续费台账
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",mLoanBalance.getBankCodeNo());
			mInputPara = SetInputPara(mInputPara,"Poundage",rs1.getDouble("Poundage"));
			mInputPara = SetInputPara(mInputPara,"batchserialno",rs1.getString("batchserialno"));
			mInputPara = SetInputPara(mInputPara,"TranSchannel",traschannel);
			/*PeriodAmount1取实收的ActualPayAmount1*/
			mInputPara = SetInputPara(mInputPara,"PeriodAmount1",rs1.getDouble("ActualPayAmount1"));		
			/** 保后费 
			 * 	保后费=每天保后费*天数
			 */
			int monthNum = DateTools.getDays(mLastDate,rs1.getString("AccDate"));
			// monthNum is a day count from the last due date, or the disbursement date, to the
			// accounting date. Example: a monthly deferred fee of 90 and 20 days give 90/30*20 =
			// 60.
			vMonyInte = FeeDefferedValue/30*monthNum;
			vPayMonyInte  = FeeInte/30*monthNum;
			mInputPara = SetInputPara(mInputPara,"MonyInte", NumberTools.round(vMonyInte, 2));
			mInputPara = SetInputPara(mInputPara,"PayMonyInte", NumberTools.round(vPayMonyInte, 2));
			mInputPara = SetInputPara(mInputPara,"ConFeeInte", NumberTools.round(mFeeAmt, 2));	
			/**
			 * 依据科目余额信息中推迟确认金额调整
			 * 正常利息/30*天数  推迟确认金额余额 差额即为 需要收到的推迟费用递延
			 */
			double sFeeDeferredAmt = 0.0D;
			// For business type "020" with this one bank code the deferred balance comes from
			// subject 240103002; other loans use 240101002. With an empty map the balance stays 0.
			HashMap mapBalance=LedgerGeneral.getBalance(mLoanBalance.getPutOutNo(), conn);
			if(mapBalance.size()>0){
			   if("020".equals(mLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(mLoanBalance.getBankCodeNo())){
			    sFeeDeferredAmt=(Double)mapBalance.get("240103002");  //推迟确认的金额余额
			   }else{
			    sFeeDeferredAmt = (Double)mapBalance.get("240101002");  //推迟确认的金额余额			   
			   }
			}
			// PayDeferFee is the deferred balance minus the prorated deferred fee. Example:
			// balance 500 and prorated 60 give 440.
			mInputPara = SetInputPara(mInputPara,"PayDeferFee", NumberTools.round(sFeeDeferredAmt-vMonyInte,2)); //递延费用金额 推迟确认的费用余额-应还
			mInputPara = SetInputPara(mInputPara,"PayFeeInte", NumberTools.round(FeeInte/30*monthNum,2)); //投资者费用
			mInputPara = SetInputPara(mInputPara,"PayFeeCorp", NumberTools.round(mAccountFee,2)); //批量收费	
			mInputPara = SetInputPara(mInputPara,"LateFeeAmt", rs1.getDouble("Poundage"));
			// PayFeeCorpInte adds the bill's late fee (Poundage) to the fee actually collected.
			mInputPara = SetInputPara(mInputPara,"PayFeeCorpInte", rs1.getDouble("Poundage")+rs1.getDouble("ActualPayAmount1"));
			//保后费
			mInputPara = SetInputPara(mInputPara,"PayPauntFeeAmt", NumberTools.round(PayPauntFeeAmt/30*monthNum,2));
			// CalcAheadPay fills the bill. The batch serial is set afterwards so the calculator
			// does not replace it.
			CalcAheadPay mCalcReturnPay = new CalcAheadPay();
			mCalcReturnPay.CalcBackBill(mInputPara, mBackBill);
			mBackBill.setBatchSerialNo(getStringInputPara(mInputPara, "batchserialno"));
			mBackBill.InsertBackBill();
			
			LedgerDeal(mLedgerDetail,mLedgerGeneral,mInputPara,register("LoanBalance",mLoanBalance).register("BackBill",mBackBill));
			
			// Flushes run in this order: bill, schedule, balance, ledger detail, ledger general.
			// The general-ledger rebuild comes after all of them.
			mBackBill.executeBatch();
			mLoanBackStatus.executeBatch();
			mLoanBalance.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			
			//处理手续费回结余
			UpdateLedgerGeneral mUpdateLedgerGeneral=new UpdateLedgerGeneral();
			// The rebuild runs only when the bill was found, after its rows are written.
			mUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(mInputPara, "PutOutNo"), conn);//更新手续费回结余
		}
		// The entity objects and the bill query are closed whether or not a bill was processed.
		mBackBill.close();
		mLoanBackStatus.close();
		mLoanBalance.close();	
		mLedgerDetail.close();
		mLedgerGeneral.close();	
		if(rs1 != null){rs1.close();}
		if(ps != null){ps.close();}
	}


	
	
	/*手工交易：提前结清：
	 * 1、查询代偿账单，初始化借据余额并校验提前还款本金。
	 * 2、重建还款计划临时数据，删除借据提前结清的期款。
	 * 3、计算账单、还款计划及借据余额并更新。
	 * 4、记账，更新总账。
	 * */
	
	public void HandAheadPayAcc(String p_TransSerialNo,String p_BillNo,String p_UserID,Connection con) throws Exception{

		/** -----------------定义变量-------------- */
		String  sPutOutNo = "",sOccurDateTime="",p_tranSchannel = "";
		
		// Flow: read the type '21' bill's loan, principal and channel, and load the loan. The
		// principal is validated against the loan balance. A still-unposted bill then drives the
		// schedule rebuild and CalcAheadPay's bill, schedule and balance calculation, followed by
		// posting and the general-ledger rebuild. p_UserID is passed only to DeleteLoanBackStatus.
		double  p_lastOverDueCorp = 0.0;
		 
		/**---------取值处理---------**/
		//记账处理
			LedgerDetail ledgerDetail=new LedgerDetail();
			LedgerGeneral ledgerGeneral=new LedgerGeneral();
			
			LoanBalance LoanBalance = new LoanBalance();
			BackBill BackBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
		// Besides the usual statements, the schedule object opens temp-table delete and insert
		// statements. The block below needs them for the rebuild.
		BackBill.OpenUpdateBackBill(con);
		LoanBalance.OpenUpdateLoanBalance(con);
		loanBackStatus.OpenInsertLoanBackStatus(con);
		loanBackStatus.OpenDeleteLoanBackStatus(con);
		ledgerDetail.OpenInsertLedgerDetail(con);
		ledgerGeneral.OpenUpAndInLedgerGeneral(con);
		
		loanBackStatus.OpenDeleteLoanBackStatusTemp(con);
		loanBackStatus.OpenInsertLoanBackStatusTemp(con);
		
			//1、查询代偿账单，初始化借据余额
			String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
					+ " from back_bill bb where bb.billtype='21' and bb.billno=? ";
			
			// This read has no status filter and only supplies the loan number, principal and
			// channel used by the validation.
			PreparedStatement sStatement = con.prepareStatement(sSql);
			sStatement.setString(1, p_BillNo);
			ResultSet rs = sStatement.executeQuery();
			if(rs.next()) {
				sPutOutNo = rs.getString("PutOutNo");
				p_lastOverDueCorp = rs.getDouble("ActualOverdueCorp");
				p_tranSchannel = rs.getString("TranSchannel");
			}
			rs.close();
			sStatement.close();
			
			//初始化loanBalance
			LoanBalance.SetLoanBalance(sPutOutNo, con);
			
			//校验提前还款本金，该行号的虚拟账户不做校验
			if(!"RL20150629000003".equals(LoanBalance.getLineID()) && NumberTools.round(p_lastOverDueCorp,2)>NumberTools.round(LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance(),2)){
				// The bill's principal, rounded to 2 decimals, may not exceed the rounded normal
				// plus overdue balance. Example: 1000.00 against a 999.99 balance throws. Loans
				// whose LineID equals the one listed skip this check.
				throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
			}
			
			// Step 2 of the header runs inside the block below, once the bill is found to be
			// still unsettled.
			
			
			PreparedStatement StatementSql = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
					+ "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,"
					+ "AccDate,SendDate,PoundAge FROM Back_Bill "
					+ "WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
			// This query also requires BillStatus '0'. For any other status the block is skipped
			// and nothing is rebuilt, deleted, calculated or batched.
			StatementSql.setString(1, p_BillNo);
			ResultSet resultSetSql = StatementSql.executeQuery();
			if(resultSetSql.next()) {
				// The calls run in this order: clear the loan's temp schedule rows, copy the
				// current ones in, then delete the live schedule rows. All three come before
				// CalcAheadPay computes the replacement rows.
				loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, con);
				loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo, con);
				loanBackStatus.DeleteLoanBackStatus(sPutOutNo, p_UserID, con);
				// The serial number is the transaction serial followed by the bill number, and the
				// original BillNo is kept because the bill is updated in place.
				String p_SerialNo=p_TransSerialNo+p_BillNo;
				HashMap inputPara=new HashMap<String, AttributeField>();
				inputPara=SetInputPara(inputPara,"TransNo",p_TransSerialNo);
				inputPara=SetInputPara(inputPara,"BillNo",p_BillNo);
				inputPara=SetInputPara(inputPara,"SerialNo",p_SerialNo);
				inputPara=SetInputPara(inputPara,"AccDate",resultSetSql.getString("AccDate"));
				inputPara=SetInputPara(inputPara,"DeductType","S");
				inputPara=SetInputPara(inputPara,"PutOutNo",resultSetSql.getString("PutOutNo"));
				inputPara=SetInputPara(inputPara,"STerm",resultSetSql.getInt("STerm"));
				inputPara=SetInputPara(inputPara,"Term",resultSetSql.getInt("STerm"));
				inputPara=SetInputPara(inputPara,"BillType",resultSetSql.getString("BillType"));
				inputPara=SetInputPara(inputPara,"PayDate",resultSetSql.getString("PayDate"));
				inputPara=SetInputPara(inputPara,"SendDate",resultSetSql.getString("SendDate"));
				
				// getAheadNum is read back straight away, so the map gets the value already raised
				// by one.
				LoanBalance.setAheadNum(LoanBalance.getAheadNum()+1);//放在计算余额之前
				inputPara=SetInputPara(inputPara,"AheadNum",LoanBalance.getAheadNum());
				
				/**************初始化参数*****************/
				inputPara=SetInputPara(inputPara,"Currency",LoanBalance.getCurrency());
				inputPara=SetInputPara(inputPara,"OrgID",LoanBalance.getOrgID());
				inputPara=SetInputPara(inputPara,"LoanTerm",LoanBalance.getLoanTerm());
				inputPara=SetInputPara(inputPara,"BusinessType",LoanBalance.getBusinessType());
				inputPara=SetInputPara(inputPara,"GracePeriod",LoanBalance.getGracePeriod());
				inputPara=SetInputPara(inputPara,"TopBusinessType",LoanBalance.getTopBusinessType());
				inputPara=SetInputPara(inputPara,"PayInte",resultSetSql.getDouble("PayInte"));
				inputPara=SetInputPara(inputPara,"ActualInte",resultSetSql.getDouble("ActualInte"));
				inputPara=SetInputPara(inputPara,"PayOverdueCorp",resultSetSql.getDouble("PayOverdueCorp"));
				inputPara=SetInputPara(inputPara,"ActualOverdueCorp",resultSetSql.getDouble("ActualOverdueCorp"));

				inputPara=SetInputPara(inputPara,"PayAmount1",resultSetSql.getDouble("PayAmount1"));
				inputPara=SetInputPara(inputPara,"ActualPayAmount1",resultSetSql.getDouble("ActualPayAmount1"));
				inputPara=SetInputPara(inputPara,"BankCodeNo",LoanBalance.getBankCodeNo());
				inputPara=SetInputPara(inputPara,"Poundage",resultSetSql.getDouble("Poundage"));
				inputPara=SetInputPara(inputPara,"PeriodAmount1",resultSetSql.getDouble("ActualPayAmount1"));
				inputPara=SetInputPara(inputPara,"TopBusinessType",LoanBalance.getTopBusinessType());
				inputPara=SetInputPara(inputPara,"TranSchannel",p_tranSchannel);
				/********************************/
				//实际手续费和计提手续费的差额单独入账
				double feeinte=0;
				// Ledger balances are read through the "LAS" variant of getBalance. For business
				// type "020" with this bank code the fee subject is 112205004, and for other loans
				// 112201001.
				HashMap TempMap = LedgerGeneral.getBalance(sPutOutNo,"LAS",con);
				if("020".equals(LoanBalance.getTopBusinessType()) &&"RL20151210000001".equals(LoanBalance.getBankCodeNo())){
					feeinte = NumberTools.toDouble((Double) TempMap.get("112205004"));
				}else{//其他银行会计套码
					feeinte = NumberTools.toDouble((Double) TempMap.get("112201001"));
				}
				
				// FeeInte is the fee collected minus the recorded fee balance, so only the
				// difference is booked separately. Example: 120 collected against a balance of 100
				// gives 20.
				inputPara=SetInputPara(inputPara,"FeeInte",resultSetSql.getDouble("ActualPayAmount1")-feeinte);
				
				double avgFeeAmt = 0;
				// AvgFeeAmt is the balance of subject 240101001 only for this bank code with
				// business type 1010160; every other loan gets 0.
				if(LoanBalance.getBankCodeNo().equals("RL20150105000002")&&LoanBalance.getBusinessType().equals("1010160")){
					TempMap = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),con);
					avgFeeAmt = NumberTools.toDouble(((Double) TempMap.get("240101001")).doubleValue());
				}
				inputPara=SetInputPara(inputPara, "AvgFeeAmt", avgFeeAmt);
				
				inputPara=SetInputPara(inputPara,"AvgInte",0.00);
				/********************************************/
				CalcAheadPay CalcLoanPay=new CalcAheadPay();
				// CalcAheadPay fills the bill, the new schedule rows and the loan balance from one
				// map. InsertLoanBackStatus then adds the rebuilt rows in place of the deleted
				// ones.
				CalcLoanPay.CalcBackBill(inputPara,BackBill);
				CalcLoanPay.CalcLoanBackStatus(inputPara,loanBackStatus);
				CalcLoanPay.CalcPreLoanBalance(inputPara,LoanBalance);

				loanBackStatus.InsertLoanBackStatus();

	            LoanBalance.UpdateLoanBalance();     //贷款余额
	            BackBill.UpdateBackBill();
				
				//****************************总账登记  开始********************************/
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
						register("LoanBalance", LoanBalance).
						register("BackBill", BackBill));

				//****************************总账登记  结束********************************/
				//批量执行
				BackBill.executeBatch();
				// The schedule batch is flushed right after the bill's and before the loan
				// balance's. The general-ledger rebuild waits until all five batches are written.
				loanBackStatus.executeBatch();
	            LoanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),con);
			}
			
			// The objects are closed after the block; the result set and statement are released
			// last.
			BackBill.close();
			loanBackStatus.close();
			LoanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			/**  -----------------------释放资源-----------------------*/	
			if(resultSetSql!=null){
				resultSetSql.close();
			}  
			if(StatementSql!=null){
				StatementSql.close();
			}
	}
	

	/**
	 * 免费代偿款项冲销
	 * 按原账单生成冲销账单（BillType 16），按银行标志（CL/AC/TQ）确定冲销金额，
	 * 有实际还款金额时重算还款计划，然后记账并更新总账。
	*/
	public void HandFreePayAmount(String p_TransSerialNo,String p_BillNo,String p_UserID,Connection con) throws Exception{

		/** -----------------定义变量-------------- */
		String  sPutOutNo = "",p_tranSchannel = "",sOccurDateTime="",p_bankFlag="",p_currency="";
		// Flow: read the source bill by BillNo whatever its status, then create a type "16" bill
		// under a new sequence number. A source of type "21" copies its six free amounts and
		// zeroes the rest. For other sources the fee split and the ordinary or DS* amounts depend
		// on the bank flag CL, AC or TQ, and on whether FreePayAmount is positive.
		double stemFeeInte = 0.00,stemFeeCorp = 0.00,ActualInte=0,
		ActualInnerInte=0,ActualOutInte=0,
		ActualInnerInteFine=0,ActualOutInteFine=0,
		ActualOverDueCorp=0,ActualPayAmount1=0;

		double FreePayAmount = 0;
		double FreePayCorp = 0;
		double FreePayInte = 0;
		double FreeBankPayCorp = 0;
		double FreeBankPayInte = 0;
		
		int     p_STerm=0;

		/**---------取值处理---------**/

		//记账处理
			LedgerDetail ledgerDetail=new LedgerDetail();
			LedgerGeneral ledgerGeneral=new LedgerGeneral();
			
			LoanBalance loanBalance = new LoanBalance();
			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
			// The new bill number is taken before anything is read, so a number is consumed even
			// when the source bill does not exist.
			String sSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
	
		// The schedule object opens both the general update and the amortisation-flag update,
		// because the CL path sets the flag directly.
		backBill.OpenUpdateBackBill(con);
		backBill.OpenInsertBackBill(con);
		ledgerDetail.OpenInsertLedgerDetail(con);
		loanBackStatus.OpenUpdateSql(con);
		loanBackStatus.OpenUpdateLoanBackStatusAmorize(con);//更新还款计划标志位
		ledgerGeneral.OpenUpdateLedgerGeneral(con);
		ledgerGeneral.OpenInsertLedgerGeneral(con);
		
		
		//PreparedStatement可防止SQL注入
		PreparedStatement StatementSql = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,"
				+ "PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
				+ "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,"
				+ "PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,"
				+ "dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
				+ "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,"
				+ "FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,"
				+ "Transchannel,bankflag  "
				+ "FROM Back_Bill "
				+ "WHERE BillNo=?  ");
		
			// The query has no BillStatus filter, so already-posted bills are accepted as sources
			// too.
			StatementSql.setString(1, p_BillNo);
			ResultSet resultSetSql = StatementSql.executeQuery();
			
			// When the bill is missing, nothing is calculated, inserted or posted; the objects are
			// just closed.
			if(resultSetSql.next()) {
				sPutOutNo=resultSetSql.getString("PutOutNo");
				
				String billType=resultSetSql.getString("BillType");
				ActualPayAmount1 = resultSetSql.getDouble("ActualpayAmount1");
				ActualOverDueCorp = resultSetSql.getDouble("ActualOverdueCorp");
				ActualInte = resultSetSql.getDouble("ActualInte");
				ActualInnerInte = resultSetSql.getDouble("ActualInnerInte");
				ActualOutInte = resultSetSql.getDouble("ActualOutInte");
				ActualInnerInteFine = resultSetSql.getDouble("ActualInnerInteFine");
				ActualOutInteFine = resultSetSql.getDouble("ActualOutInteFine");
				p_STerm = resultSetSql.getInt("STerm");
				
				//可能存在赋值为空的情况，需要用double型赋值后判断
				FreeBankPayCorp = resultSetSql.getDouble("FreeBankPayCorp");

				FreeBankPayInte = resultSetSql.getDouble("FreeBankPayInte");

				// getDouble returns 0 for SQL NULL, so empty free-amount columns count as 0 in the
				// comparisons below.
				FreePayAmount = resultSetSql.getDouble("FreePayAmount");
				FreePayCorp = resultSetSql.getDouble("FreePayCorp");
				FreePayInte = resultSetSql.getDouble("FreePayInte");
				p_bankFlag = resultSetSql.getString("bankflag");
				sOccurDateTime = resultSetSql.getString("AccDate");
				
			 	String p_SerialNo=p_TransSerialNo+sSerialNo;
				HashMap inputPara=new HashMap<String, AttributeField>();
				// The serial number joins the transaction serial with the new sequence number, not
				// with the source BillNo.
				inputPara=SetInputPara(inputPara,"TransNo",p_TransSerialNo);
				inputPara=SetInputPara(inputPara,"BillNo",sSerialNo);
				inputPara=SetInputPara(inputPara,"SerialNo",p_SerialNo);
				inputPara=SetInputPara(inputPara,"AccDate",sOccurDateTime);
				inputPara=SetInputPara(inputPara,"DeductType","S");
				inputPara=SetInputPara(inputPara,"PutOutNo",resultSetSql.getString("PutOutNo"));
				inputPara=SetInputPara(inputPara,"STerm",resultSetSql.getInt("STerm"));
				inputPara=SetInputPara(inputPara,"AheadNum",resultSetSql.getInt("AheadNum"));

				// A type "21" source copies the six free amounts onto the write-off. The deferred
				// fees, fee split, DS* columns and actual principal and interest are set to 0.
				if(billType.equals("21")){
					//冲销代偿情况，金额信息按冲销金额回写
					inputPara=SetInputPara(inputPara,"BillType","16");
					// These are read again from the row rather than taken from the local
					// variables; the values are the same.
					inputPara=SetInputPara(inputPara,"FreePayAmount",resultSetSql.getDouble("FreePayAmount"));
					inputPara=SetInputPara(inputPara,"FreeConsultAmount",resultSetSql.getDouble("FreeConsultAmount"));
					inputPara=SetInputPara(inputPara,"FreePayCorp",resultSetSql.getDouble("FreePayCorp"));
					inputPara=SetInputPara(inputPara,"FreePayInte",resultSetSql.getDouble("FreePayInte"));
					inputPara=SetInputPara(inputPara,"FreeBankPayCorp",resultSetSql.getDouble("FreeBankPayCorp"));
					inputPara=SetInputPara(inputPara,"FreeBankPayInte",resultSetSql.getDouble("FreeBankPayInte"));
					//特异逻辑
					inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(0,2));
					
					// With these zeros, fee principal and fee interest post nothing on this path.
					inputPara=SetInputPara(inputPara,"PayFeeInte",0);
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualInte",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInteFine",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInteFine",0);
					inputPara=SetInputPara(inputPara,"ActualOverdueCorp",0);
					inputPara=SetInputPara(inputPara,"ActualInte",0);
					inputPara=SetInputPara(inputPara,"ActualInnerInte",0);
					inputPara=SetInputPara(inputPara,"ActualOutInte",0);
				}else{
					// For other source types, every free amount and DS* column starts at 0. The
					// flag checks below overwrite what applies.
					inputPara=SetInputPara(inputPara,"BillType","16");
					inputPara=SetInputPara(inputPara,"FreePayAmount",0);
					inputPara=SetInputPara(inputPara,"FreeConsultAmount",0);
					inputPara=SetInputPara(inputPara,"FreePayCorp",0);
					inputPara=SetInputPara(inputPara,"FreePayInte",0);
					inputPara=SetInputPara(inputPara,"FreeBankPayCorp",0);
					inputPara=SetInputPara(inputPara,"FreeBankPayInte",0);
					//特异逻辑
					inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(0,2));
					
					// PayFeeCorp is set twice with the same 0, and ActualFeeCorp and PayFeeInte
					// are zeroed alongside it.
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"ActualFeeCorp",0);
					inputPara=SetInputPara(inputPara,"PayFeeInte",0);
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualInte",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInteFine",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInteFine",0);
					
					
					//计算手续费的应收信息
					new LoanBackStatus();
					// stemFeeInte and stemFeeCorp are the fee interest and fee principal still
					// owed on the bill's term. When the lookup returns null they stay 0.00.
					LoanBackStatus loanBackList = new GetLedgerDetailList().getStemLoanBackList(sPutOutNo,p_STerm,con);
					if(loanBackList!=null){
						stemFeeInte = loanBackList.getFeeInte()-loanBackList.getActualPayfeeInte();
						stemFeeCorp = loanBackList.getFeeCorp()-loanBackList.getActualFeeCorp();	
					}

					// The fee split depends on the flag and applies only when FreePayAmount is
					// positive. CL splits the fee collected, AC passes FreePayAmount itself to
					// LedgerDeal, and TQ prorates the term's fee by the free share. Any other flag
					// leaves the zeros above.
					if(FreePayAmount> 0){
						// CL releases the term's deferred fees once. The amortisation flag is set
						// to "1" so that a later write-off for the same term takes the 0 branch.
						if("CL".equals(p_bankFlag)){
							//对手续费进行进息罚
							if(!"1".equals(loanBackList.getAmorizeFlag())){
								//未摊销
								inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(loanBackList.getFeeDeferredValue(),2));
								inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(loanBackList.getFeeInte(),2));
								inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(loanBackList.getConFee(),2));
								
								// The flag is written through UpdateLoanBackStatusAmorize for the
								// loan, term and ahead number. It is queued with loanBackStatus
								// and flushed with it below.
								loanBackStatus.setAmorizeFlag("1");
								loanBackStatus.setPutOutNo(sPutOutNo);
								loanBackStatus.setSTerm(p_STerm);
								loanBackStatus.setAheadNum(resultSetSql.getInt("AheadNum"));
								// After this update, a second CL write-off for the term sees
								// AmorizeFlag "1" and books 0 deferred fees.
								loanBackStatus.UpdateLoanBackStatusAmorize();
							}else{
								//已摊销
								inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(0,2));
								inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(0,2));
								inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(0,2));
								
							}
							//********************************
							if(ActualPayAmount1-stemFeeInte>0){
								// The fee collected pays outstanding fee interest first. Example:
								// collected 50 with fee interest 30 gives interest 30 and
								// principal 20.
								inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(stemFeeInte,2));
								inputPara=SetInputPara(inputPara,"ActualPayfeeInte",stemFeeInte);
								inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(ActualPayAmount1-stemFeeInte,2));
								inputPara=SetInputPara(inputPara,"ActualFeeCorp",NumberTools.round(ActualPayAmount1-stemFeeInte,2));
							}else{
								// The collection does not exceed fee interest, so all of it is
								// interest and principal is 0.
								inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(ActualPayAmount1,2));
								inputPara=SetInputPara(inputPara,"ActualPayfeeInte",ActualPayAmount1);
								inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
								inputPara=SetInputPara(inputPara,"ActualFeeCorp",0);
							}
							//********************************

						}else if("AC".equals(p_bankFlag)){
							//用户免费，直接入账
							inputPara=SetInputPara(inputPara,"FreePayAmount",FreePayAmount);
						}else if("TQ".equals(p_bankFlag)){
							//银行免费，按免费金额占期款的比例分摊手续费
							//********************************
								inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(stemFeeInte*FreePayAmount/loanBackList.getPayAmount1(),2));
								// The fee is prorated by FreePayAmount over the term's PayAmount1.
								// Example: fee interest 30, fee principal 60, free amount 50 and
								// PayAmount1 200 give 7.5 and 15.
								inputPara=SetInputPara(inputPara,"ActualPayfeeInte",NumberTools.round(stemFeeInte*FreePayAmount/loanBackList.getPayAmount1(),2));
								inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(stemFeeCorp*FreePayAmount/loanBackList.getPayAmount1(),2));
								inputPara=SetInputPara(inputPara,"ActualFeeCorp",NumberTools.round(stemFeeCorp*FreePayAmount/loanBackList.getPayAmount1(),2));
								//********************************
						}
						
					}
					
					//本金进入融资性金额那一列
					if("CL".equals(p_bankFlag)){
						// Under CL the bill's own actual principal and interest go to the Actual*
						// keys, and the DS* keys stay 0.
						inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",0);
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",ActualOverDueCorp);

						inputPara=SetInputPara(inputPara,"ActualInte",ActualInte);
						inputPara=SetInputPara(inputPara,"DSActualInte",0);
						inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
					
						inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
						inputPara=SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
					}
					// Under TQ the customer-waived principal and interest go to the DS* keys, and
					// the ordinary Actual* keys are 0.
					if("TQ".equals(p_bankFlag)){
						inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",FreePayCorp);//融资性金额取冲销的用户免费本金
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",0.0);
						inputPara=SetInputPara(inputPara,"ActualInte",0.0);
						inputPara=SetInputPara(inputPara,"DSActualInte",FreePayInte);
						inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"ActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
						inputPara=SetInputPara(inputPara,"ActualOutInte",0);
					}
					// Under AC the DS* keys carry bank-waived plus customer-waived principal and
					// interest, and also the two interest fines from the source bill.
					if("AC".equals(p_bankFlag)){
						//收入
						inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",FreeBankPayCorp+FreePayCorp);//融资性金额取银行免费本金与用户免费本金之和
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",0);
						inputPara=SetInputPara(inputPara,"ActualInte",0);
						inputPara=SetInputPara(inputPara,"DSActualInte",FreeBankPayInte+FreePayInte);
						inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"ActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
						inputPara=SetInputPara(inputPara,"ActualOutInte",0);
						
						// The fines go to the DS* fine keys only on the AC path. For CL and TQ
						// those keys stay at the 0 set earlier.
						inputPara=SetInputPara(inputPara,"DSActualOutInteFine",ActualOutInteFine);//融资性金额取冲销还款的表外利息罚
						inputPara=SetInputPara(inputPara,"DSActualInnerInteFine",ActualInnerInteFine);//融资性金额取冲销还款的表内利息罚
						
					}
				
				}
				
				/**********************************/
				inputPara=SetInputPara(inputPara,"TranSchannel",resultSetSql.getString("Transchannel"));
				// Channel, pay date and send date come from the source bill whatever its type.
				inputPara=SetInputPara(inputPara,"PayDate",resultSetSql.getString("PayDate"));
				inputPara=SetInputPara(inputPara,"SendDate",resultSetSql.getString("SendDate"));
				
				// loanBalance is loaded only to supply the map attributes and to be registered for
				// LedgerDeal. It is not opened for update here.
				loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), con);

				/********************************/
				inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
				inputPara=SetInputPara(inputPara,"OrgID",loanBalance.getOrgID());
				inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
				inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
				inputPara=SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
				inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
				inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
				/********************************************/
				CalcAheadPay calcAheadPay=new CalcAheadPay();
				// CalcAheadPay builds the type "16" bill and it is inserted as a new row. The
				// source bill is left as it is.
				calcAheadPay.CalcBackBill(inputPara,backBill);
				backBill.InsertBackBill();
				
				//有实际还款金额时重算还款计划
				if(ActualPayAmount1 > 0)
				{
					// The schedule is recalculated and updated only when a fee was actually
					// collected on the source bill. This holds for type "21" sources as well.
					new CalcLoanPay().CalcLoanReduceIRRBackStatus(inputPara,loanBackStatus,con);//还款表试算
					loanBackStatus.UpdateSql();//还款表试算
				}
				
				//开始记账
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
						register("BackBill", backBill).
						register("LoanBalance", loanBalance));
				
				// The flushes run in this order: bill, ledger detail, ledger general, then
				// schedule, which includes any amortisation-flag update. The general-ledger
				// rebuild comes last.
				backBill.executeBatch();
				ledgerDetail.executeBatch();//记账明细表
				ledgerGeneral.executeBatch();//记账总账表
				loanBackStatus.executeBatch();
	            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),con);

			}
			
			/**  -----------------------释放资源-----------------------*/
			backBill.close();
			// loanBalance is closed although it was never opened for update in this method.
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			loanBackStatus.close();
			
	 
			if(resultSetSql!=null){
				resultSetSql.close();
			}  
			if(StatementSql!=null){
				StatementSql.close();
			}
	}


	
	/**
	 * 支付服务费：以新生成的单据号插入还款单据
	 */
	public void IRRHandPayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		// Uses para1 as the source unposted bill. ModelKey is the transaction code and para2 is
		// not read. The new row takes the source's BillType and DeductType "B", and the source
		// bill is left unchanged.
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenInsertBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		// Only status '0' bills are used; otherwise the method only closes its objects.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// The new bill number comes from the sequence, and the serial number is ModelKey
			// followed by it.
			String BillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo=ModelKey+BillNo;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "B");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			// BillType is copied from the source bill rather than set to a fixed value.
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			// CalcBackBill fills the new bill, which is inserted. The loan balance update is
			// queued before LedgerDeal, like in the other handlers.
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			BackBill.InsertBackBill();
			// The LoanBalance object is opened for update and the update is called, but it is not
			// closed at the end of this method.
			LoanBalance.UpdateLoanBalance();
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		// Only the bill and the two ledger objects are closed here.
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * 支付服务费：核对余额后更新原还款单据
	 */
	public void HandPayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		// Settles the consulting fee on the original unposted bill in place. checkBalance must
		// find at least ActualConsultFee on the bill's InteSubjectNo before anything is written;
		// ModelKey is the transaction code and para2 is not read.
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		// The same status-'0' read as IRRHandPayConFee, including the InteSubjectNo used by the
		// balance check.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// The subject is taken from the bill itself. A ledger balance below the fee collected
			// means the fee was already settled or never accrued, and the bill is refused.
			if(checkBalance(Result.getString("PutOutNo"),Result.getString("InteSubjectNo"),Result.getDouble("ActualConsultFee"),  SqlCon))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			// The serial number is ModelKey followed by the original bill number, which the map
			// keeps because the bill is updated.
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", para1);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			// UpdateBackBill rewrites the original row. This is the difference from
			// IRRHandPayConFee, which inserts a new one.
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
		
	/**
	 * 提前还款支付服务费：对已处理的单据插入一条新的还款单据
	 */
	public void IRRHandPrePayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		// Reads an already-processed bill (BillStatus '1') and inserts a type "00" bill for the
		// early-repayment fee. Its bill number and serial number are both ModelKey followed by the
		// source bill number, so running twice for the same source gives the same BillNo twice.
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		BackBill.OpenInsertBackBill(SqlCon);		
		// This variant needs status '1', unlike the other fee handlers, which need '0'.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			// BillNo and SerialNo are set to the same concatenated value.
			InputPara=SetInputPara(InputPara, "BillNo", SerialNo);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			// BillType is fixed at "00" rather than copied from the source bill.
			InputPara=SetInputPara(InputPara, "BillType", "00");
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", Result.getDouble("PayAmount1"));
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", Result.getDouble("ActualPayAmount1"));
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			// The bill is inserted as a new row, and the source bill stays at status '1'.
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * 提前还款支付服务费：核对余额后更新原还款单据
	 */
	public void HandPrePayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		// Like HandPayConFee, but with two ledger checks, one for the consulting fee and one for
		// the fee in PayAmount1. The subjects are picked by business type and bank code, and the
		// bill is then updated in place.
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		// Only status '0' bills are read; otherwise nothing happens besides closing.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// The loan is loaded before the map exists, because the subject choice below needs its
			// business type and bank code.
			LoanBalance.SetLoanBalance(Result.getString("PutOutNo"),  SqlCon);
			// 按业务大类与资金方选择核对的科目
			if("020".equals(LoanBalance.getTopBusinessType())&&"RL20151210000001".equals(LoanBalance.getBankCodeNo()))
			{
				// For business type "020" with this bank code the subjects are 112205006 for the
				// consulting fee and 112205005 for the collected fee.
				if(checkBalance(Result.getString("PutOutNo"),"112205006",Result.getDouble("ActualConsultFee"),  SqlCon))          
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(Result.getString("PutOutNo"),"112205005",Result.getDouble("ActualPayAmount1"),  SqlCon))   
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				// Other loans use subjects 112201006 and 112201005. Either check throws when its
				// balance is smaller than the amount.
				if(checkBalance(Result.getString("PutOutNo"),"112201006",Result.getDouble("ActualConsultFee"),  SqlCon))  
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(Result.getString("PutOutNo"),"112201005",Result.getDouble("ActualPayAmount1"),  SqlCon))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", para1);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			// The loan is loaded a second time by the same number before its attributes are copied
			// into the map.
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", Result.getDouble("PayAmount1"));
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", Result.getDouble("ActualPayAmount1"));
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			// The original bill row is updated, not a new one inserted.
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence.
	 */
	private String getAccountNo(Connection SqlCon) throws Exception{
		return StringTools.getSequence(SqlCon, "SEQ_CLEAN");
	}
	
	/**
	 * 核对还款数据后更新还款单据、还款状态与贷款余额
	 */
	public void HandPayAccDC(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		// Settles an unposted bill through CalcLoanPay without calling LedgerDeal. Bill, schedule
		// and balance are updated and flushed, and the general ledger is still rebuilt. check must
		// first confirm a schedule row can absorb the amounts.
		String low1="";
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		LoanBackStatus LoanBackStatus=new LoanBackStatus();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBackStatus.OpenUpdateSql(SqlCon);
		LoanBackStatus.OpenInsertLoanBackStatus(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		// Only status '0' bills are read, without the dc* columns and channel that HandPayAcc
		// loads.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// check returning true means no unsettled row for the term owes at least these
			// amounts, so the bill is refused.
			if(check(Result.getString("PutOutNo"), Result.getInt("STerm"), Result.getInt("AheadNum"), Result.getDouble("ActualOverdueCorp"), Result.getDouble("ActualInte"), Result.getDouble("ActualInnerInte"), Result.getDouble("ActualOutInte"), Result.getDouble("ActualInnerInteFine"), Result.getDouble("ActualOutInteFine"), SqlCon))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", para1);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			InputPara=SetInputPara(InputPara, "STerm", Result.getInt("STerm"));
			InputPara=SetInputPara(InputPara, "AheadNum", Result.getInt("AheadNum"));
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "LoanTerm", LoanBalance.getLoanTerm());	//贷款期限
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "PayInte", Result.getDouble("PayInte"));
			InputPara=SetInputPara(InputPara, "ActualInte", Result.getDouble("ActualInte"));
			InputPara=SetInputPara(InputPara, "PayInnerInte", Result.getDouble("PayInnerInte"));
			InputPara=SetInputPara(InputPara, "ActualInnerInte", Result.getDouble("ActualInnerInte"));
			InputPara=SetInputPara(InputPara, "PayOverdueCorp", Result.getDouble("PayOverdueCorp"));
			InputPara=SetInputPara(InputPara, "PayOutInte", Result.getDouble("PayOutInte"));
			InputPara=SetInputPara(InputPara, "ActualOverdueCorp", Result.getDouble("ActualOverdueCorp"));
			InputPara=SetInputPara(InputPara, "ActualOutInte", Result.getDouble("ActualOutInte"));
			InputPara=SetInputPara(InputPara, "PayInnerInteFine", Result.getDouble("PayInnerInteFine"));
			InputPara=SetInputPara(InputPara, "PayOutInteFine", Result.getDouble("PayOutInteFine"));
			InputPara=SetInputPara(InputPara, "ActualInnerInteFine", Result.getDouble("ActualInnerInteFine"));
			InputPara=SetInputPara(InputPara, "ActualOutInteFine", Result.getDouble("ActualOutInteFine"));
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", Result.getDouble("ActualPayAmount1"));
			InputPara=SetInputPara(InputPara, "PayAmount1", Result.getDouble("PayAmount1"));
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			InputPara=SetInputPara(InputPara, "PayMoney", Result.getDouble("PayMoney"));
			InputPara=SetInputPara(InputPara, "ActualPayMoney", Result.getDouble("ActualPayMoney"));
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			
			// CalcLoanBalance is used here, not the CalcLoanBalanceLoanStatus variant that
			// HandPayAcc uses.
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			CalcLoanPay.CalcLoanBackStatus(InputPara, LoanBackStatus);
			CalcLoanPay.CalcLoanBalance(InputPara, LoanBalance);
			// The three updates are followed by their flushes with no ledger posting in between,
			// so no ledger_detail rows are written by this method.
			LoanBackStatus.UpdateSql();
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			// The general-ledger rebuild still runs after the flushes.
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * 以默认类型 "10" 调用批量处理
	 */
	public void BatchPayAcc(String ModelKey,String para1, Connection SqlCon) throws Exception{
		// Calls the four-argument BatchPayAcc with bankCode "10". ModelKey becomes the payment
		// type and para1 the business date.
		BatchPayAcc( ModelKey, para1, "10", SqlCon);
	}


	// 按扣款数据批量回收入账，每500笔分段提交
	public void BatchPayAcc(String payType, String businessDate, String bankCode, Connection cn) throws Exception {
		// Walks deduction rows with a positive total collected, for loans in status '0' or '1'
		// without a transfer contract. Each row with a positive ActualAmount1 yields a type "22"
		// bill. The fee column takes first claim on ActualAmount1, and only the excess is spread
		// over the fines, interest and overdue principal. Every visited deduction row is deleted.
		// Work is committed every 500 bills and at the end, and an exception rolls back work since
		// the last commit.
		String sql = "";
		String sStatementNo = DateTools.getStringDate(businessDate);
		// Bill numbers are the date string followed by an 8-digit counter that starts after the
		// highest existing number for that date. Example: a date string D with maximum 41 gives
		// D00000042 for the first bill.
		int iBillNo = NumberTools.getMaxNo("Back_Bill","BillNo",sStatementNo,8,cn); 
		int iCommit = 0;
		String sSerialNo = "", sOldSerialNo = "";
		String sBillNo = "";
		String sDeductAccNo = "";
		String sPutOutNo = "";
		String sOldPutOutNo = "";
		String sAccountFlag = "";
		String sDeductAccNo1 = "";
		String sDeductAccNo2 = "";
		double dPayBalance = 0.0;
		double dPayAmount1 = 0;
		double dPayInte = 0;
		double dPayInnerInte = 0;
		double dPayOutInte = 0;
		double dPayOverdueCorp = 0;
		double dPayInnerInteFine = 0;
		double dPayOutInteFine = 0;
		double dPayInteFine = 0.0;
		double dPayTIA = 0;
		double dPayTFA = 0;
				
		double dOutInteFineSurplus = 0;
		double dInnerInteFineSurplus = 0;
		double dOutInteSurplus = 0;
		double dInnerInteSurplus = 0;
		double dInteSurplus = 0;
		double dOverdueCorpSurplus = 0;
		
		String sDeductType="";
		ArrayList arr = new ArrayList();

		//贷款台账表
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
				
		//回笼流水
		BackBill bbill = new BackBill();
		BackBill bbillUpd = new BackBill();	
		
		LoanBackStatus lback = new LoanBackStatus();
		LoanBalance ln_balance = new LoanBalance();
		//扣款数据表
		DeductData dData = new DeductData();
		
		// Two BackBill objects are used: bbill inserts the new bills, and bbillUpd runs
		// batchUpdateInteFine over the numbers collected in arr.
		bbill.OpenInsertBackBill(cn);
		bbillUpd.OpenUpdateBackBill(cn);
		lback.OpenUpdateSql(cn);
		ln_balance.OpenUpdateLoanBalance(cn);
		dData.OpenDeleteDeductData(cn);
		
		ledgerDetail.OpenInsertLedgerDetail(cn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(cn);
		
		// Reloads the loan only when the loan number changes. This relies on the query ordering
		// rows by PutOutNo.
		sql = "Select *  From Loan_Balance Where PutOutNo = ? ";
		PreparedStatement psLnBalance = cn.prepareStatement(sql);
		
		// Rows are ordered by PutOutNo and then Sterm, so a loan's terms are handled together and
		// in term order.
		sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and "+
			  "dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "+
			  " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0" +
			  " and lb.loanstatus in ('0','1') " +
			  " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
		PreparedStatement psDeductData = cn.prepareStatement(sql);
		ResultSet rsDeductData = psDeductData.executeQuery();
		
		try{
			while(rsDeductData.next()){
				sPutOutNo = rsDeductData.getString("PutOutNo");
					
				// ln_balance is reused across a loan's rows. CalcLoanBalance's in-memory changes
				// from one term carry into the next until a new loan is loaded.
				if(sOldPutOutNo.equals("") || !sOldPutOutNo.equals(sPutOutNo)){
					psLnBalance.setString(1, sPutOutNo);
					ResultSet rsLnBalance = psLnBalance.executeQuery();
					if(rsLnBalance.next()){
						ln_balance.SetLoanBalance(rsLnBalance);
					}
					rsLnBalance.close();													
					sOldPutOutNo = sPutOutNo;
				}
				
				// A new map is made for each deduction row, so nothing from the previous row leaks
				// into it.
				HashMap inputMap = new HashMap();
				dPayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				dPayInte = rsDeductData.getDouble("PayInte");
				double dActualInte = rsDeductData.getDouble("ActualInte");
				dPayInnerInte = rsDeductData.getDouble("PayInnerInte");
				double dActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				dPayOutInte = rsDeductData.getDouble("PayOutInte");
				double dActualOutInte = rsDeductData.getDouble("ActualOutInte");
				dPayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				dPayOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				double dActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				dPayAmount1 = rsDeductData.getDouble("PayAmount1");
				double dActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1");
				double dActualAmount1 = rsDeductData.getDouble("ActualAmount1");
				double dActualAmount2 = rsDeductData.getDouble("ActualAmount2");
				double dActualAmount3 = rsDeductData.getDouble("ActualAmount3");
				sDeductAccNo = rsDeductData.getString("DeductAccNo");			
				sDeductAccNo1 = rsDeductData.getString("DeductAccNo1");
				sDeductAccNo2 = rsDeductData.getString("DeductAccNo2");
				
				// The Surplus variables start at the row's actual amounts and serve as caps: no
				// component can receive more than the deduction row recorded for it.
				dOutInteFineSurplus = dActualOutInteFine;
				dInnerInteFineSurplus = dActualInnerInteFine;
				dOutInteSurplus = dActualOutInte;
				dInnerInteSurplus = dActualInnerInte;
				dInteSurplus = dActualInte;
				dOverdueCorpSurplus = dActualOverdueCorp;
				
				inputMap=SetInputPara(inputMap,"LoanTerm",ln_balance.getLoanTerm());
				inputMap=SetInputPara(inputMap,"BusinessType",ln_balance.getBusinessType());
				inputMap=SetInputPara(inputMap,"PayCurrentCorp",rsDeductData.getDouble("PayCurrentCorp"),false);
				inputMap=SetInputPara(inputMap,"PayInte",dPayInte);
				inputMap=SetInputPara(inputMap,"ActualCurrentCorp",rsDeductData.getDouble("ActualCurrentCorp"),false);
				inputMap=SetInputPara(inputMap,"PayDefaultCorp",rsDeductData.getDouble("PayDefaultCorp"),false);
				inputMap=SetInputPara(inputMap,"PayInnerInte",dPayInnerInte,false);
				inputMap=SetInputPara(inputMap,"ActualDefaultCorp",rsDeductData.getDouble("ActualDefaultCorp"),false);
				inputMap=SetInputPara(inputMap,"PayOverdueCorp",dPayOverdueCorp,false);
				inputMap=SetInputPara(inputMap,"PayOutInte",dPayOutInte,false);
				inputMap=SetInputPara(inputMap,"PayInnerInteFine",dPayInnerInteFine,false);
				inputMap=SetInputPara(inputMap,"PayOutInteFine",dPayOutInteFine,false);
				inputMap=SetInputPara(inputMap,"OrgID",ln_balance.getOrgID(),false);
				inputMap=SetInputPara(inputMap,"GracePeriod",ln_balance.getGracePeriod(),false);
				inputMap=SetInputPara(inputMap,"TransNo",payType,false);
				inputMap=SetInputPara(inputMap,"BillType","22",false);
				inputMap=SetInputPara(inputMap,"AccountFlag",rsDeductData.getString("AccountFlag"),false);
				inputMap=SetInputPara(inputMap,"AccDate", businessDate,false);
				inputMap=SetInputPara(inputMap,"DeductType", "B",false);
				inputMap=SetInputPara(inputMap,"ReturnChannel",bankCode,false);
				inputMap=SetInputPara(inputMap,"PutOutNo",sPutOutNo,false);
				inputMap=SetInputPara(inputMap,"STerm",rsDeductData.getInt("STerm"),false);
				inputMap=SetInputPara(inputMap,"AheadNum",rsDeductData.getInt("AheadNum"),false);
				inputMap=SetInputPara(inputMap,"PayDate",rsDeductData.getString("PayDate"),false);
				inputMap=SetInputPara(inputMap,"Currency",ln_balance.getCurrency(),false);
				inputMap=SetInputPara(inputMap,"DeductAccNo1", "",false);
				inputMap=SetInputPara(inputMap,"DeductAccNo2", "",false);
				inputMap=SetInputPara(inputMap,"PayAmount1",dPayAmount1,false);
				
				// A bill is built only when ActualAmount1 is positive. Otherwise the row is
				// deleted below without posting.
				if(dActualAmount1 > 0){
					// The counter goes up only when a bill is actually created, so bill numbers
					// stay consecutive.
					iBillNo++;
					sBillNo = sStatementNo+NumberTools.lPad(iBillNo,8,'0');
					sSerialNo = payType+sBillNo;
					
					double dActuaFreePayAmount1= 0.0;
					// The fee (ActualPayAmount1) is served first from ActualAmount1. Example: 150
					// collected against a fee of 100 leaves 50 to spread over the other
					// components.
					if(dActualAmount1 > dActualPayAmount1){
						dActuaFreePayAmount1= dActualAmount1- dActualPayAmount1;
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dActualPayAmount1);
					}else{
						// When ActualAmount1 does not exceed the fee, all of it counts as fee and
						// nothing remains, so every component below is booked as 0.
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dActualAmount1);
						dActuaFreePayAmount1 = dActualPayAmount1 -dActualAmount1;
						dActuaFreePayAmount1 = 0.0;
					}
					
					double dSurplusAmount = 0.0;
					
					// The outer interest fine is served first. The remainder passes alternately
					// through dSurplusAmount and dActuaFreePayAmount1 from step to step.
					if(dActuaFreePayAmount1> dOutInteFineSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInteFine",dOutInteFineSurplus);
						dOutInteFineSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInteFine", dActuaFreePayAmount1);
						dOutInteFineSurplus = dOutInteFineSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0.0;
						
					}
					
					// Example: a remainder of 40 against an inner fine of 5 books 5 and carries 35
					// to the outer interest step through dActuaFreePayAmount1.
					if(dSurplusAmount>dInnerInteFineSurplus){
						dActuaFreePayAmount1= dSurplusAmount- dInnerInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine",dInnerInteFineSurplus);
						dInnerInteFineSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine", dSurplusAmount);
						dInnerInteFineSurplus = dInnerInteFineSurplus - dSurplusAmount;
						dActuaFreePayAmount1 = 0.0;
					}
					
					// Outer interest is next. Whatever is left after it goes back into
					// dSurplusAmount for the inner-interest step.
					if(dActuaFreePayAmount1>dOutInteSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInte",dOutInteSurplus);
						dOutInteSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInte",dActuaFreePayAmount1);
						dOutInteSurplus = dOutInteSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0.0;
					}
					
					// Inner interest takes from dSurplusAmount and passes on the rest.
					if(dSurplusAmount>dInnerInteSurplus){
						dSurplusAmount= dSurplusAmount- dInnerInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dInnerInteSurplus);
						dInnerInteSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dSurplusAmount);
						dInnerInteSurplus = dInnerInteSurplus - dSurplusAmount;
						dSurplusAmount=0.0;
					}
					
					// Normal interest comes next. Example: 35 left against interest 20 books 20
					// and carries 15.
					if(dSurplusAmount>dInteSurplus){
						dSurplusAmount= dSurplusAmount- dInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInte",dInteSurplus);
						dInteSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInte",dSurplusAmount);
						dInteSurplus = dInteSurplus - dSurplusAmount;
						dSurplusAmount = 0.0;
					}
					
					// Overdue principal is last. Example: 15 left against principal 30 books 15.
					// Any amount beyond the cap is dropped rather than kept.
					if(dSurplusAmount > dOverdueCorpSurplus){
						dSurplusAmount= dSurplusAmount - dOverdueCorpSurplus;
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dOverdueCorpSurplus);
						dOverdueCorpSurplus = 0.0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dSurplusAmount);
						dOverdueCorpSurplus = dOverdueCorpSurplus -dSurplusAmount;
						dSurplusAmount=0.0;
					}
					inputMap=SetInputPara(inputMap,"BillNo",sBillNo,false);
					inputMap=SetInputPara(inputMap,"SerialNo",sSerialNo,false);
					inputMap=SetInputPara(inputMap,"DeductAccNo",sDeductAccNo,false);
					
					// LoanBalance in the map is the normal plus overdue balance taken from the
					// loan object before this row's CalcLoanBalance runs.
					inputMap=SetInputPara(inputMap,"LoanBalance",ln_balance.getNormalBalance()+ln_balance.getOverDueBalance(),false);
					inputMap=SetInputPara(inputMap,"OverDueInte",rsDeductData.getDouble("OverDueInte"),false);
					
					// The calculators fill the bill, schedule and balance. LedgerDeal runs before
					// InsertBackBill and the updates in this method.
					CalcLoanPay calPay = new CalcLoanPay();
					calPay.CalcBackBill(inputMap, bbill);
					calPay.CalcLoanBackStatus(inputMap, lback);		
					calPay.CalcLoanBalance(inputMap, ln_balance);
					LedgerDeal(ledgerDetail,ledgerGeneral,inputMap,register("LoanBalance", ln_balance).register("BackBill", bbill));
					
					// The insert and the two updates follow the ledger posting and the
					// calculators.
					bbill.InsertBackBill();			
					lback.UpdateSql();
					ln_balance.UpdateLoanBalance();	
					
					// The bill number is collected so that batchUpdateInteFine can process it
					// after its insert has been flushed.
					arr.add(sBillNo);
					iCommit++;
				}

				// Every visited deduction row is deleted, keyed by loan, term, ahead number and
				// AccountFlag, even when no bill was created for it.
				dData.DeleteDeductData(sPutOutNo,
						getIntInputPara(inputMap, "STerm"),
						getIntInputPara(inputMap, "AheadNum"),
						rsDeductData.getString("AccountFlag"));
				// Only rows that produced a bill count toward the 500. Deletions for rows without
				// a bill wait until the next chunk.
				if(iCommit >= 500){
					iCommit = 0;
					bbill.executeBatch();
					lback.executeBatch();
					ln_balance.executeBatch();
					dData.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// batchUpdateInteFine runs after the inserts are flushed and before the
					// commit, and arr is cleared only once the commit succeeds.
					bbillUpd.batchUpdateInteFine(arr,cn);
					cn.commit();
					arr.clear();
				}
			}
			
			// The final partial chunk is flushed and committed after the loop.
			bbill.executeBatch();
			lback.executeBatch();
			ln_balance.executeBatch();
			dData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			bbillUpd.batchUpdateInteFine(arr,cn);
			arr.clear();
			cn.commit();
			bbill.close();
			bbillUpd.close();
			lback.close();
			ln_balance.close();
			dData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rsDeductData.close();
			psLnBalance.close();
			psDeductData.close();		
		}catch(Exception e){
			// The rollback undoes only work since the last chunk commit; earlier chunks stay
			// committed.
			cn.rollback();
			throw e;
		}
	}
	
	// 按当日应还的还款状态记录批量入账，每500笔分段提交
	public void BatchPayAccLF(String payType, String curDate, Connection cn)
			throws Exception {
		// Creates a type "11" bill for each schedule row falling due on curDate for mode-2 loans
		// in status '0', '1' or '10' with no commonflag. The row must have a positive scheduled
		// fee PayAmount1. The unpaid part of that fee is spread over fines, interest and
		// principal, capped by the row's actual amounts, and work is committed every 500 bills.
		String sql = "";
		String sStatementNo = DateTools.getStringDate(curDate);
		int iBillNo = NumberTools.getMaxNo("Back_Bill","BillNo",sStatementNo,8,cn); 
		int iCommit = 0;
		String sSerialNo = "", sOldSerialNo = "";
		String sBillNo = "";
		String sDeductAccNo = "";
		String sPutOutNo = "";
		String sOldPutOutNo = "";
		double dPayBalance = 0.0;
		double dPayAmount1 = 0;
		double dPayInte = 0;
		double dPayInnerInte = 0;
		double dPayOutInte = 0;
		double dPayOverdueCorp = 0;
		double dPayInnerInteFine = 0;
		double dPayOutInteFine = 0;
		double dPayInteFine = 0.0;
				
		double dOutInteFineSurplus = 0;
		double dInnerInteFineSurplus = 0;
		double dOutInteSurplus = 0;
		double dInnerInteSurplus = 0;
		double dInteSurplus = 0;
		double dOverdueCorpSurplus = 0;
		
		ArrayList arr = new ArrayList();

		//贷款台账表
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
				
		//回笼流水
		BackBill bbill = new BackBill();
		BackBill bbillUpd = new BackBill();	
		
		LoanBackStatus lback = new LoanBackStatus();
		LoanBalance ln_balance = new LoanBalance();
		
		bbill.OpenInsertBackBill(cn);
		bbillUpd.OpenUpdateBackBill(cn);
		lback.OpenUpdateSql(cn);
		ln_balance.OpenUpdateLoanBalance(cn);
		
		ledgerDetail.OpenInsertLedgerDetail(cn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(cn);
		
		// The loan reload is also limited to Transmodle '2'. If it returned no row, ln_balance
		// would keep the previous loan's values.
		sql = "Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ";
		PreparedStatement psLnBalance = cn.prepareStatement(sql);
		// Rows are not ordered here, so one loan's rows may be interleaved with others and the
		// loan is reloaded at each change.
		sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement psDeductData = cn.prepareStatement(sql);
		psDeductData.setString(1, curDate);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try{
			// Each schedule row gets its own map. The fee and bill logic below runs per row.
			while(rsDeductData.next()){
				sPutOutNo = rsDeductData.getString("PutOutNo");
				if(sOldPutOutNo.equals("") || !sOldPutOutNo.equals(sPutOutNo)){
					psLnBalance.setString(1, sPutOutNo);
					ResultSet rsLnBalance = psLnBalance.executeQuery();
					if(rsLnBalance.next()){
						ln_balance.SetLoanBalance(rsLnBalance);
					}
					rsLnBalance.close();													
					sOldPutOutNo = sPutOutNo;
				}
				
				HashMap inputMap = new HashMap();
				dPayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				double dActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				dPayInte = rsDeductData.getDouble("PayInte");
				double dActualInte = rsDeductData.getDouble("ActualInte");
				dPayInnerInte = rsDeductData.getDouble("PayInnerInte");
				double dActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				dPayOutInte = rsDeductData.getDouble("PayOutInte");
				double dActualOutInte = rsDeductData.getDouble("ActualOutInte");
				dPayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				double dActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				dPayOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				double dActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				dPayAmount1 = rsDeductData.getDouble("PayAmount1");
				double dActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1");
				
				// As in BatchPayAcc, the row's actual amounts are the caps for each component.
				dOutInteFineSurplus = dActualOutInteFine;
				dInnerInteFineSurplus = dActualInnerInteFine;
				dOutInteSurplus = dActualOutInte;
				dInnerInteSurplus = dActualInnerInte;
				dInteSurplus = dActualInte;
				dOverdueCorpSurplus = dActualOverdueCorp;
				
				inputMap=SetInputPara(inputMap,"LoanTerm",ln_balance.getLoanTerm());
				inputMap=SetInputPara(inputMap,"BusinessType",ln_balance.getBusinessType());
				inputMap=SetInputPara(inputMap,"PayInte",dPayInte);
				inputMap=SetInputPara(inputMap,"PayInnerInte",dPayInnerInte);
				inputMap=SetInputPara(inputMap,"PayOutInte",dPayOutInte);
				inputMap=SetInputPara(inputMap,"PayOverdueCorp",dPayOverdueCorp);
				inputMap=SetInputPara(inputMap,"PayInnerInteFine",dPayInnerInteFine);
				inputMap=SetInputPara(inputMap,"PayOutInteFine",dPayOutInteFine);
				inputMap=SetInputPara(inputMap,"OrgID",ln_balance.getOrgID());
				inputMap=SetInputPara(inputMap,"GracePeriod",ln_balance.getGracePeriod());
				inputMap=SetInputPara(inputMap,"TransNo",payType);
				// BillType is "11" and the send date is the current timestamp.
				inputMap=SetInputPara(inputMap,"BillType","11");
				inputMap=SetInputPara(inputMap,"AccDate", curDate);
				inputMap=SetInputPara(inputMap,"DeductType", "B");
				inputMap=SetInputPara(inputMap,"PutOutNo",sPutOutNo);
				inputMap=SetInputPara(inputMap,"STerm",rsDeductData.getInt("STerm"));
				inputMap=SetInputPara(inputMap,"AheadNum",rsDeductData.getInt("AheadNum"));
				inputMap=SetInputPara(inputMap,"PayDate",rsDeductData.getString("PayDate"));
				inputMap=SetInputPara(inputMap,"Currency",ln_balance.getCurrency());
				inputMap=SetInputPara(inputMap,"PayAmount1",dPayAmount1);
				inputMap=SetInputPara(inputMap,"BankCodeNo",ln_balance.getBankCodeNo());
				inputMap=SetInputPara(inputMap,"CustomerType",ln_balance.getCustomerType());
				inputMap=SetInputPara(inputMap,"SendDate", StringFunction.getTodayNow());
				
				// For this bank code with business type 1010160, the initial fee balance in
				// subject 240101001 is spread evenly over the remaining terms. Example: 1200 with
				// CTerm 12 and term 9 gives 1200/3 = 400.
				double dAvgFeeAmt=0d;//平均费用
				//指定银行编号和业务品种下，按剩余期次平摊初始费用
				if("RL20150105000002".equals(ln_balance.getBankCodeNo())&&"1010160".equals(ln_balance.getBusinessType())){
					double dInitialFeeAmt =  NumberTools.toDouble((LedgerGeneral.getBalance(ln_balance.getPutOutNo(), cn).get("240101001")).doubleValue());//初始费用发放金额
					// Remaining terms are the loan's CTerm minus this row's term.
					int iResidueCycle = ln_balance.getCTerm()-rsDeductData.getInt("STerm");//剩余期次
					//防止除数为0
					if(ln_balance.getBusinessType().equals("1010160")){
						// On the last term the remaining count is 0, so the average is set to 0
						// instead of dividing.
						if(iResidueCycle == 0){
							dAvgFeeAmt = 0;
						}else{
							dAvgFeeAmt = dInitialFeeAmt/iResidueCycle;
						}
					}
				}
				inputMap=SetInputPara(inputMap,"AvgFeeAmt",dAvgFeeAmt);
				
				// The trigger is the scheduled fee PayAmount1 being positive, unlike BatchPayAcc,
				// which tests ActualAmount1.
				if(dPayAmount1 > 0){
					iBillNo++;
					sBillNo = sStatementNo+NumberTools.lPad(iBillNo,8,'0');
					sSerialNo = payType+sBillNo;
					
					double dActuaFreePayAmount1= 0;
					// Here the amount spread is the unpaid part of the fee, PayAmount1 minus
					// ActualPayAmount1. Example: fee 100 with 60 paid books 60 as fee and spreads
					// 40.
					if(dPayAmount1 > dActualPayAmount1){
						dActuaFreePayAmount1= dPayAmount1- dActualPayAmount1;
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dActualPayAmount1);
					}else{
						inputMap=SetInputPara(inputMap,"ActualPayAmount1",dPayAmount1);
						dActuaFreePayAmount1 = dActualPayAmount1 -dPayAmount1;
						dActuaFreePayAmount1 = 0;
					}
					
					double dSurplusAmount = 0;
					
					// The same alternating cascade as BatchPayAcc: outer fine, inner fine, outer
					// interest, inner interest, interest, then overdue principal, each capped by
					// the row's actual amount.
					if(dActuaFreePayAmount1> dOutInteFineSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInteFine",dOutInteFineSurplus);
						dOutInteFineSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInteFine", dActuaFreePayAmount1);
						dOutInteFineSurplus = dOutInteFineSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0;
						
					}
					
					// The remainder after the inner fine passes through dActuaFreePayAmount1 to
					// the outer-interest step.
					if(dSurplusAmount>dInnerInteFineSurplus){
						dActuaFreePayAmount1= dSurplusAmount- dInnerInteFineSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine",dInnerInteFineSurplus);
						dInnerInteFineSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInteFine", dSurplusAmount);
						dInnerInteFineSurplus = dInnerInteFineSurplus - dSurplusAmount;
						dActuaFreePayAmount1 = 0;
					}
					
					// The remainder after outer interest goes back to dSurplusAmount for the
					// inner-interest and later steps.
					if(dActuaFreePayAmount1>dOutInteSurplus){
						dSurplusAmount= dActuaFreePayAmount1- dOutInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualOutInte",dOutInteSurplus);
						dOutInteSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOutInte",dActuaFreePayAmount1);
						dOutInteSurplus = dOutInteSurplus - dActuaFreePayAmount1;
						dSurplusAmount = 0;
					}
					
					if(dSurplusAmount>dInnerInteSurplus){
						dSurplusAmount= dSurplusAmount- dInnerInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dInnerInteSurplus);
						dInnerInteSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInnerInte",dSurplusAmount);
						dInnerInteSurplus = dInnerInteSurplus - dSurplusAmount;
						dSurplusAmount=0;
					}
					
					if(dSurplusAmount>dInteSurplus){
						dSurplusAmount= dSurplusAmount- dInteSurplus;
						inputMap=SetInputPara(inputMap,"ActualInte",dInteSurplus);
						dInteSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualInte",dSurplusAmount);
						dInteSurplus = dInteSurplus - dSurplusAmount;
						dSurplusAmount = 0;
					}
					
					if(dSurplusAmount > dOverdueCorpSurplus){
						dSurplusAmount= dSurplusAmount - dOverdueCorpSurplus;
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dOverdueCorpSurplus);
						dOverdueCorpSurplus = 0;
					}else{
						inputMap=SetInputPara(inputMap,"ActualOverdueCorp",dSurplusAmount);
						dOverdueCorpSurplus = dOverdueCorpSurplus -dSurplusAmount;
						dSurplusAmount=0;
					}
					inputMap=SetInputPara(inputMap,"BillNo",sBillNo);
					inputMap=SetInputPara(inputMap,"SerialNo",sSerialNo);
					
					
					CalcLoanPay calPay = new CalcLoanPay();
					// Only CalcBackBill and CalcLoanBalance run here; CalcLoanBackStatus is not
					// called on this path.
					calPay.CalcBackBill(inputMap, bbill);
					calPay.CalcLoanBalance(inputMap, ln_balance);
					// LedgerDeal comes before InsertBackBill, as in the other batch loops.
					LedgerDeal(ledgerDetail,ledgerGeneral,inputMap,register("LoanBalance", ln_balance).register("BackBill", bbill));
					
					bbill.InsertBackBill();			
					lback.UpdateSql();
					ln_balance.UpdateLoanBalance();	
					
					arr.add(sBillNo);
					iCommit++;
				}

				// Chunk flush and commit after 500 bills; the collected bill numbers go to
				// batchUpdateInteFine first.
				if(iCommit >= 500){
					iCommit = 0;
					bbill.executeBatch();
					lback.executeBatch();
					ln_balance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					bbillUpd.batchUpdateInteFine(arr,cn);
					cn.commit();
					arr.clear();
				}
			}
			
			// The final flush, fine update and commit run after the loop.
			bbill.executeBatch();
			lback.executeBatch();
			ln_balance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			bbillUpd.batchUpdateInteFine(arr,cn);
			arr.clear();
			cn.commit();
			bbill.close();
			bbillUpd.close();
			lback.close();
			ln_balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rsDeductData.close();
			psLnBalance.close();
			psDeductData.close();		
		}catch(Exception e){
			// An exception rolls back only work since the last chunk commit.
			cn.rollback();
			throw e;
		}		
	}


	/**
	 * 按期次批量入账（账单类型 11）
	 * @param tranNo 流水编号
	 * @param putoutNo 借据号
	 * @param inputPara 输入参数（Sterm 期次，ACCDATE 计算日，TranSchannel 业务渠道）
	 * machinecode  机器码
	 * connection   连接对象
	 */	
	public void BatchPayAccSZ(String tranNo, String putoutNo, HashMap<String,String> inputPara,
			String machinecode, Connection connection) throws Exception {
		// Creates a type "11" bill for each schedule row of one loan and one term. The loan must
		// be in mode 3 or 4, in status '0' or '1', and have no commonflag. The term is inputPara's
		// "Sterm", the date "ACCDATE" and the channel "TranSchannel"; machinecode is not read.
		String iSterm = DataConvert.toString(inputPara.get("Sterm")); //期次

		String iAccDate = DataConvert.toString(inputPara.get("ACCDATE")); //计算日
		
		String tranSchannel = DataConvert.toString(inputPara.get("TranSchannel"));//业务渠道
		
		
		String  tempPutoutNo = "";
		PreparedStatement stmt =null;
		String sql = "";
		ResultSet rs  = null;

		int nMaxNo = 0;
		// Bill numbers use the ACCDATE string followed by an 8-digit counter above the current
		// maximum for that date.
		String dateStr = DateTools.getStringDate(iAccDate);
		nMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection)	;
		int nTranseCounts = 0;		
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral  ledgerGeneral = new LedgerGeneral();
				
		//入账余额(Bill)
		BackBill backBill = new BackBill();
		
		LoanBackStatus status =new LoanBackStatus();
		
		LoanBalance balance = new LoanBalance();
		// Bill insert, schedule update, balance update and the two ledger statements are opened
		// before the loop.
		backBill.OpenInsertBackBill(connection);		
		status.OpenUpdateSql(connection);

		balance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		// The loan reload also requires Transmodle '3' or '4'.
		stmt=connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		sql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement addrs = connection.prepareStatement(sql);
		// The term is bound as a string. Rows with several ahead numbers for that term each
		// produce a bill.
		addrs.setString(1, iSterm);
		addrs.setString(2, putoutNo);
		rs = addrs.executeQuery(); 
		try{
			// The loan is reloaded for every row, because this method handles a single loan.
			while(rs.next()){
				tempPutoutNo = rs.getString("PutOutNo");
				stmt.setString(1,tempPutoutNo);
				ResultSet rsBalance = stmt.executeQuery();	
				if (rsBalance.next()) {
					balance.SetLoanBalance(rsBalance);
				}	
				rsBalance.close();
				// The counter goes up per row, so every row gets a new, consecutive bill number.
				nMaxNo++;
				String BillNo = dateStr +  NumberTools.lPad(nMaxNo, 8,'0');				
				
				String SerialNo = tranNo + BillNo;	
				
				// The map copies the loan attributes and the row's dc* columns as stored. No
				// cascade is applied on this path.
				HashMap<String,AttributeField> backbillPara	=SetInputPara(new HashMap<String,AttributeField> (),"BillNo", BillNo);
				backbillPara=SetInputPara(backbillPara,"SerialNo",SerialNo);
				backbillPara=SetInputPara(backbillPara,"LoanTerm",balance.getLoanTerm());
				backbillPara=SetInputPara(backbillPara,"BusinessType",balance.getBusinessType());
				backbillPara=SetInputPara(backbillPara,"OrgID",balance.getOrgID());
				backbillPara=SetInputPara(backbillPara,"GracePeriod",balance.getGracePeriod());
				backbillPara=SetInputPara(backbillPara,"TransNo",tranNo);
				backbillPara=SetInputPara(backbillPara,"BillType","11");
				backbillPara=SetInputPara(backbillPara,"AccDate",iAccDate);
				backbillPara=SetInputPara(backbillPara,"DeductType","B");
				//还款
				backbillPara=SetInputPara(backbillPara,"PutOutNo",tempPutoutNo);
				backbillPara=SetInputPara(backbillPara,"STerm",rs.getInt("STerm"));
				backbillPara=SetInputPara(backbillPara,"AheadNum",rs.getInt("AheadNum"));
				backbillPara=SetInputPara(backbillPara,"PayDate",rs.getString("PayDate"));
				backbillPara=SetInputPara(backbillPara,"Currency",balance.getCurrency());
				backbillPara=SetInputPara(backbillPara,"BankCodeNo",balance.getBankCodeNo());
				backbillPara=SetInputPara(backbillPara,"CustomerType",balance.getCustomerType());
				backbillPara=SetInputPara(backbillPara,"SendDate",StringFunction.getTodayNow());	
				// The dc pay and actual amounts and their date and status are passed unchanged for
				// CalcBackBill and LedgerDeal to use.
				backbillPara=SetInputPara(backbillPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
				backbillPara=SetInputPara(backbillPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
				backbillPara=SetInputPara(backbillPara,"dcPayInte",rs.getDouble("dcPayInte"));
				backbillPara=SetInputPara(backbillPara,"dcActualInte",rs.getDouble("dcActualInte"));
				backbillPara=SetInputPara(backbillPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayDate",rs.getString("dcPayDate"));
				backbillPara=SetInputPara(backbillPara,"dcStatus",rs.getString("dcStatus"));
				backbillPara=SetInputPara(backbillPara,"TranSchannel",tranSchannel);
				// Only CalcBackBill is run. The schedule and balance update calls below are not
				// preceded by a calculator call in this method.
				new CalcLoanPay().CalcBackBill(backbillPara, backBill);							
				//会计分录处理
				LedgerDeal(ledgerDetail,ledgerGeneral,backbillPara, register("LoanBalance",balance).register("BackBill", backBill));
				//执行入账动作
				backBill.InsertBackBill();
				// The schedule and loan updates are called once per bill, after the insert.
				status.UpdateSql();
				balance.UpdateLoanBalance();
				nTranseCounts++;
				// Commits every 500 bills and then again after the loop.
				if(nTranseCounts >= 500){
					nTranseCounts = 0;
					backBill.executeBatch();
					status.executeBatch();
					balance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
				}
			}		
			backBill.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			status.close();
			balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			stmt.close();
			addrs.close();
		}catch(Exception ex){
			// The rollback undoes work since the last commit, and the exception is rethrown.
			connection.rollback();
			throw ex;
		}	
	}
	/**
	 * 按期次批量入账（账单类型 04）
	 * @param tranNo 流水编号
	 * @param putoutNo 借据号
	 * @param inputPara 输入参数（Sterm 期次，ACCDATE 计算日，TranSchannel 业务渠道）
	 * machinecode  机器码
	 * connection   连接对象
	 */	
	public void IRRBatchPayAccSZ(String tranNo, String putoutNo, HashMap<String,String> inputPara,
			String machinecode, Connection connection) throws Exception {
		// The same loop as BatchPayAccSZ, for the same rows and parameter keys, but it creates
		// type "04" bills, adds PayCorpInte, and calls only InsertBackBill per row.
		String iSterm = DataConvert.toString(inputPara.get("Sterm")); //期次
		String iAccDate = DataConvert.toString(inputPara.get("ACCDATE")); //计算日
		String tranSchannel = DataConvert.toString(inputPara.get("TranSchannel"));//业务渠道

		String sql = "";
		int nMaxNo = 0;
		// Bill numbers continue from the ACCDATE date's maximum.
		String dateStr = DateTools.getStringDate(iAccDate);
		nMaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection)	;
		int nTranseCounts = 0;		
		String  tempPutoutNo = "";
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
				
		//入账余额(Bill)
		BackBill backBill = new BackBill();
		
		LoanBackStatus status =new LoanBackStatus();
		
		LoanBalance balance = new LoanBalance();
		
		backBill.OpenInsertBackBill(connection);		
		status.OpenUpdateSql(connection);

		balance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		// The general-ledger object is opened with OpenUpdateLedgerGeneral alone, where
		// BatchPayAccSZ uses OpenUpAndInLedgerGeneral.
		ledgerGeneral.OpenUpdateLedgerGeneral(connection);
		
		// Same mode-3/4 loan reload and term query as BatchPayAccSZ.
		PreparedStatement	stmt=connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		sql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement addrs = connection.prepareStatement(sql);
		addrs.setString(1, iSterm);
		addrs.setString(2, putoutNo);
		ResultSet rs = addrs.executeQuery();
		
		try{
			while(rs.next()){
				tempPutoutNo = rs.getString("PutOutNo");
				stmt.setString(1,tempPutoutNo);
				ResultSet rsBalance = stmt.executeQuery();	
				if (rsBalance.next()) {
					balance.SetLoanBalance(rsBalance);
				}								
				rsBalance.close();
				nMaxNo++;
				String BillNo = dateStr +  NumberTools.lPad(nMaxNo, 8,'0');				
				
				String SerialNo = tranNo + BillNo;	
				
				HashMap<String,AttributeField> backbillPara	=SetInputPara(new HashMap<String,AttributeField> (),"BillNo", BillNo);
				backbillPara=SetInputPara(backbillPara,"SerialNo",SerialNo);
				backbillPara=SetInputPara(backbillPara,"LoanTerm",balance.getLoanTerm());
				backbillPara=SetInputPara(backbillPara,"BusinessType",balance.getBusinessType());
				backbillPara=SetInputPara(backbillPara,"OrgID",balance.getOrgID());
				backbillPara=SetInputPara(backbillPara,"GracePeriod",balance.getGracePeriod());
				backbillPara=SetInputPara(backbillPara,"TransNo",tranNo);
				// BillType "04" is what distinguishes these bills from the type "11" bills of
				// BatchPayAccSZ.
				backbillPara=SetInputPara(backbillPara,"BillType","04");
				backbillPara=SetInputPara(backbillPara,"AccDate",iAccDate);
				backbillPara=SetInputPara(backbillPara,"DeductType","B");
				//还款
				backbillPara=SetInputPara(backbillPara,"PutOutNo",tempPutoutNo);
				backbillPara=SetInputPara(backbillPara,"STerm",rs.getInt("STerm"));
				backbillPara=SetInputPara(backbillPara,"AheadNum",rs.getInt("AheadNum"));
				backbillPara=SetInputPara(backbillPara,"PayDate",rs.getString("PayDate"));
				backbillPara=SetInputPara(backbillPara,"Currency",balance.getCurrency());
				backbillPara=SetInputPara(backbillPara,"BankCodeNo",balance.getBankCodeNo());
				backbillPara=SetInputPara(backbillPara,"CustomerType",balance.getCustomerType());
				backbillPara=SetInputPara(backbillPara,"SendDate",StringFunction.getTodayNow());	
				backbillPara=SetInputPara(backbillPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
				backbillPara=SetInputPara(backbillPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
				backbillPara=SetInputPara(backbillPara,"dcPayInte",rs.getDouble("dcPayInte"));
				backbillPara=SetInputPara(backbillPara,"dcActualInte",rs.getDouble("dcActualInte"));
				backbillPara=SetInputPara(backbillPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				backbillPara=SetInputPara(backbillPara,"dcPayDate",rs.getString("dcPayDate"));
				backbillPara=SetInputPara(backbillPara,"dcStatus",rs.getString("dcStatus"));
				backbillPara=SetInputPara(backbillPara,"TranSchannel",tranSchannel);
				// PayCorpInte is the row's dc principal plus dc interest due. Example: 800 and 50
				// give 850.
				backbillPara=SetInputPara(backbillPara,"PayCorpInte",rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));
				new CalcLoanPay().CalcBackBill(backbillPara, backBill);							
				//会计分录处理
				LedgerDeal(ledgerDetail,ledgerGeneral,backbillPara, register("LoanBalance",balance).register("BackBill", backBill));
				
				//执行入账动作
				backBill.InsertBackBill();
				// Only the bill insert is called per row; no schedule or loan update call is made
				// in this loop.
				nTranseCounts++;
				if(nTranseCounts >= 500){
					nTranseCounts = 0;
					backBill.executeBatch();
					status.executeBatch();
					balance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
				}
			}		
			// The final flush runs on all five objects and is followed by a commit.
			backBill.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			status.close();
			balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			stmt.close();
			addrs.close();
		}catch(Exception ex){
			// The rollback covers work since the last commit.
			connection.rollback();
			throw ex;
		}	
	}
	/**
	 * 对计算日后一天到期且未结清的期次批量入账（账单类型 02）
	 */	
	public void BatchPayAvgLF(String tranNo,String iAccDate,Connection connection)
			throws Exception {
			
			//还款信息（Bill）
			BackBill backBill = new BackBill();
			
			//入账余额(Bill)
			LoanBalance balance = new LoanBalance();
			
			// For each schedule row falling due the day after iAccDate, not flagged '1' and
			// without a settled type '02' bill for its term, builds a type "02" bill. The bill
			// carries the term's deferred fee, fee interest and commitment fee, and principal plus
			// interest for modes 2 to 4. The fees are zeroed for ledger posting when the loan's
			// earliest unpaid term is overdue beyond the bank's threshold, and work is committed
			// every 500 rows.
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral  ledgerGeneral = new LedgerGeneral();
					
			LoanBackStatus status =new LoanBackStatus();
			
			// dateStr is the compact date used inside the bill number.
			String dateStr = DateTools.getStringDate(iAccDate);
			
			//计算日的后一天
			String lastDate = DateTools.getRelativeDate(iAccDate, "D",1);
			// days holds the overdue span of the current row's loan and is compared with the bank
			// threshold.
			int days = 0;
			int payCounts = 0;
			
			String sql = "";
			ResultSet rs  = null;
			ResultSet rs1 = null;
			//账户编号
			String BankCodeNo = "";
			//账户所属机构
			String OrgID = "";
			String BillNo = "";	
			String tmpPutOutNo ="";
			
			double monyInte = 0;
			double payMonyInte = 0;
			double conFeeInte = 0;
			double cashFlow = 0;			
			
			PreparedStatement stmt =null;
			
			backBill.OpenInsertBackBill(connection);
			status.OpenUpdateSql(connection);
			
			balance.OpenUpdateLoanBalance(connection);
			ledgerDetail.OpenInsertLedgerDetail(connection);
			ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
			//借据最早的未结清应还日期
			String minPayDateSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
			// The NOT EXISTS clause skips terms that already have a settled type '02' bill, so a
			// rerun for the same date does not pick those terms again.
			sql="select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'" +
					"  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";
			
			stmt = connection.prepareStatement(sql);
			// The query is bound to lastDate, the day after the accounting date, so it selects
			// terms that fall due tomorrow.
			stmt.setString(1, lastDate);
			rs = stmt.executeQuery();
			GetLedgerDetailList   getLedgerDetailList = new GetLedgerDetailList();
			try{
			// payCounts counts every row visited, and all rows here produce a bill.
			while(rs.next()){
				payCounts ++;
				String laseRepayDate =""; // 上次还款日期
				HashMap<String,AttributeField> inputPara = null;
				// The statement for the earliest unpaid date is prepared and closed inside the
				// loop, once per row.
				PreparedStatement stmtPayDate = connection.prepareStatement(minPayDateSql);
				
				stmtPayDate.setString(1,rs.getString("putoutno"));
				stmtPayDate.setString(2,lastDate);
				// Earliest unpaid pay date for this loan on or before lastDate.
				rs1 = stmtPayDate.executeQuery();
				if(rs1.next()){
					laseRepayDate	= DataConvert.toString(rs1.getString("PayDate"));
				}
				rs1.close();
				stmtPayDate.close();
				// When no earlier unpaid term is found, the span starts at lastDate itself, so
				// days is 0.
				if (laseRepayDate  == "") {
					laseRepayDate = lastDate;	
				}
				


				// Example: an earliest unpaid date 45 days before lastDate gives days = 45. That
				// exceeds a threshold of 30, so the ledger entries carry zero fees.
				days = DateTools.getDays(laseRepayDate, lastDate);
				// The loan is loaded per row by its number through the connection.
				balance.SetLoanBalance(rs.getString("putoutno"),connection);
				tmpPutOutNo = rs.getString("putoutno");
				BankCodeNo = rs.getString("bankcodeno");
				String businesstype = rs.getString("businesstype");
				OrgID  = rs.getString("orgid");
				int sterm = rs.getInt("sterm");
				int aheadnum = rs.getInt("aheadnum");
				
				// The deferred fee, fee interest and commitment fee are the term's own monthly
				// values and are not prorated.
				cashFlow = rs.getDouble("cashflow");
				monyInte = rs.getDouble("feedeferredvalue");
				payMonyInte = rs.getDouble("feeinte");			
				//手续费金额
			    conFeeInte = rs.getDouble("confee");
			    //应收利息
                double dcActualCorp=rs.getDouble("payinte");

                // dcActualCorp here holds the row's payinte, and payoverduecorp the overdue
                // principal due.
                double payoverduecorp=rs.getDouble("payoverduecorp");


                //入参封装
				inputPara = SetInputPara(new HashMap<String,AttributeField> (),"LoanTerm",balance.getLoanTerm());
				// The map copies the loan attributes and fixes DeductType "B" and BillType "02".
				inputPara = SetInputPara(inputPara,"BusinessType",balance.getBusinessType());
				inputPara = SetInputPara(inputPara,"OrgID",balance.getOrgID());
				inputPara = SetInputPara(inputPara,"GracePeriod",balance.getGracePeriod());
				inputPara = SetInputPara(inputPara,"TransNo",tranNo);
				inputPara = SetInputPara(inputPara,"BillType","02");		
				inputPara = SetInputPara(inputPara,"AccDate",iAccDate);
				inputPara = SetInputPara(inputPara,"DeductType","B");
				inputPara = SetInputPara(inputPara,"PutOutNo",tmpPutOutNo);
				inputPara = SetInputPara(inputPara,"STerm",sterm);
				inputPara = SetInputPara(inputPara,"AheadNum",aheadnum);
				// PayDate is lastDate, the due date of the term being billed.
				inputPara = SetInputPara(inputPara,"PayDate",lastDate);
				inputPara = SetInputPara(inputPara,"Currency",balance.getCurrency());
				inputPara = SetInputPara(inputPara,"BankCodeNo",balance.getBankCodeNo());
				inputPara = SetInputPara(inputPara,"CustomerType",balance.getCustomerType());
				inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
				// The three fee amounts are rounded to 2 decimals before CalcBackBill.
				inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(monyInte, 2));
				inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(payMonyInte, 2));
				inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(conFeeInte, 2));
				inputPara = SetInputPara(inputPara,"TopBusinessType",balance.getTopBusinessType());

				// For TransModle 2, 3 or 4, PayCorpInte is overdue principal plus interest due.
				// Other modes pass 0.
				if(("2").equals(balance.getTransModle()) || ("3").equals(balance.getTransModle()) || ("4").equals(balance.getTransModle() )){
					inputPara = SetInputPara(inputPara,"PayCorpInte",payoverduecorp+dcActualCorp);//逾期应收本金加应收利息
				}else{
					inputPara = SetInputPara(inputPara,"PayCorpInte",0);
				}				

				// BillNo is tranNo, dateStr and the loan number joined together, and SerialNo adds
				// tranNo in front again.
				BillNo = tranNo + dateStr + balance.getPutOutNo();					
				
				// Example: tranNo T, date D and loan L give BillNo TDL and SerialNo TTDL.
				String SerialNo = tranNo + BillNo;	
				inputPara = SetInputPara(inputPara,"BillNo",BillNo);
				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
				
				// CalcBackBill runs before the threshold test below, so the bill keeps the
				// schedule's fee values.
				new CalcLoanPay().CalcBackBill(inputPara, backBill);					
				
				// Past the threshold, only the map that LedgerDeal receives has the three fees set
				// to 0.
				if(days > getLedgerDetailList.getNotCalInte(balance.getBankCodeNo(),connection)){
					inputPara = SetInputPara(inputPara,"MonyInte",0);	
					inputPara = SetInputPara(inputPara,"PayMonyInte",0);
					inputPara = SetInputPara(inputPara,"ConFeeInte",0);
				}
				//会计分录处理
				LedgerDeal(ledgerDetail,ledgerGeneral,inputPara, register("LoanBalance",balance).register("BackBill", backBill));

				//执行入账动作
				backBill.InsertBackBill();
				// Every 500th row flushes the bill and ledger batches and commits.
				if(payCounts % 500 == 0){
					//正式提交：
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
					System.out.println("已处理"+payCounts+"笔");
				}
				
				
			}				
			// The final flush and commit follow the loop, before the objects are closed.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();			
			
			backBill.close();
			status.close();
			balance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			stmt.close();
			}catch(Exception ex){
				// The rollback undoes work since the last commit and the exception is rethrown.
				connection.rollback();
				throw ex;
			}
		}



	/**
	 * 按凭证号处理一笔未记账的还款凭证
	 * @param _BankCodeNo 银行代码
	 * @param _TransNo 交易码
	 * @param _BillNo 凭证号
	 * @param _Remark 未使用
	 * @param _Connection 数据库连接
	 * @throws Exception
	 */
	public void BatchPayAcc2(String _BankCodeNo,String _TransNo,String _BillNo,String _Remark,Connection _Connection) throws Exception{
		// Settles one unposted bill, identified by bank code and bill number, through CalcLoanPay
		// and LedgerDeal. check guards it first, and CalcLoanPay2 runs for transaction 2401 after
		// the ledger rebuild. _Remark is not read.
		String snType = "";
		
		LedgerDetail iLedgerDetail = new LedgerDetail();
		LedgerGeneral iLedgerGeneral = new LedgerGeneral();
		LoanBalance  lLoanBalance  = new LoanBalance();
		BackBill lBackBill = new BackBill();
		LoanBackStatus lLoanBackStatus = new LoanBackStatus();
		// The bill is opened for update because the original row is changed in place.
		lBackBill.OpenUpdateBackBill(_Connection);						//还款凭证表
		lLoanBackStatus.OpenUpdateSql(_Connection);						//还款表
		lLoanBalance.OpenUpdateLoanBalance(_Connection);	         //修改借据余额信息余额表
		iLedgerDetail.OpenInsertLedgerDetail(_Connection);
		iLedgerGeneral.OpenUpAndInLedgerGeneral(_Connection);	 //修改贷款分户账信息余额表
		// The join on Loan_Balance restricts the bill to loans of the given bank code.
		PreparedStatement ls_select 
		=  _Connection.prepareStatement(
				"Select bb.PutOutNo,bb.STerm,bb.AheadNum,"+
				"bb.BillType,bb.PayDate,bb.Currency,"+
				"bb.PayCurrentCorp,bb.PayInte,"+
				"bb.ActualCurrentCorp,bb.ActualInte,"+
				"bb.PayDefaultCorp,bb.PayInnerInte,"+
				"bb.ActualDefaultCorp,bb.ActualInnerInte,"+
				"bb.PayOverdueCorp,bb.PayOutInte,"+
				"bb.ActualOverdueCorp,bb.ActualOutInte,"+
				"bb.PayInnerInteFine,bb.PayOutInteFine,"+
				"bb.ActualInnerInteFine,bb.ActualOutInteFine,"+
				"bb.AccountFlag,bb.BankFlag,"+
				"bb.PayAmount1,bb.ActualpayAmount1,"+
				"bb.AccDate,bb.PayMoney,"+
				"bb.ActualPayMoney "+
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");		    
				
		// The bank code and bill number are bound as parameters.
		ls_select.setString(1, _BankCodeNo);
		ls_select.setString(2, _BillNo);
			ResultSet rs = ls_select.executeQuery();

			if(rs.next()){	//有未处理的还款凭证
	            // check returning true means no unsettled schedule row owes at least the bill's
	            // amounts, so the bill is refused.
	            if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), _Connection))
	            {
	    			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
	            }
				
			    // The serial number is the transaction code followed by the bill number.
			    String SerialNo   = _TransNo+_BillNo;    
				// Nested SetInputPara calls run from the innermost outward: TransNo is added first
				// and PayDate last, each call returning the map for the next.
				HashMap sample = 
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(),
										   "TransNo",_TransNo),
										   "BillNo",_BillNo),
										   "SerialNo",SerialNo),
										   "AccDate",  rs.getString("AccDate")),
                                           "DeductType","S"),
	 							           "PutOutNo", rs.getString("PutOutNo")),
	 							           "STerm",    rs.getInt("STerm")),
	 							           "AheadNum", rs.getInt("AheadNum")),
	 		                               "BillType",     rs.getString("BillType")),
	 		                               "PayDate",  rs.getString("PayDate"));

				// The loan is loaded from the map's PutOutNo before the second nested block copies
				// its attributes.
				lLoanBalance.SetLoanBalance(getStringInputPara(sample, "PutOutNo"),_Connection);
				// PayMoney comes from the loan balance, while ActualPayMoney comes from the bill.
				sample = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(sample,
	 				                   "Currency",	    
	 		                           lLoanBalance.getCurrency()),
	 		                           "OrgID",		    
	 		                           lLoanBalance.getOrgID()), 
	 		                           "LoanTerm",	   		    
	 		                           lLoanBalance.getLoanTerm()),
	 		                           "BusinessType",	   		    
	 		                           lLoanBalance.getBusinessType()),
	 		                           "GracePeriod",   		    
	 		                           lLoanBalance.getGracePeriod()), 
	 		                           "PayInte",   		    
	 		                           rs.getDouble("PayInte")),
	 		                           "ActualInte",    		    
	 		                           rs.getDouble("ActualInte")),		
	 		                           "PayInnerInte",  	    
	 		                           rs.getDouble("PayInnerInte")),		
	 		                           "ActualInnerInte",		    
	 		                           rs.getDouble("ActualInnerInte")),           
	 		                           "PayOutInte",	    
	 		                           rs.getDouble("PayOutInte")),			    
	 		                           "ActualOutInte",    		    
	 		                           rs.getDouble("ActualOutInte")),		    
	 		                           "PayOverdueCorp",   		    
	 		                           rs.getDouble("PayOverdueCorp")),							    
	 		                           "ActualOverdueCorp",    		    
	 		                           rs.getDouble("ActualOverdueCorp")),		    
	 		                           "PayInnerInteFine",   		    
	 		                           rs.getDouble("PayInnerInteFine")),		    
	 		                           "ActualInnerInteFine",    		    
	 		                           rs.getDouble("ActualInnerInteFine")),			    
	 		                           "PayOutInteFine",   		    
	 		                           rs.getDouble("PayOutInteFine")),		    
	 		                           "ActualOutInteFine",    		    
	 		                           rs.getDouble("ActualOutInteFine")),		    
	 		                           "PayAmount1",   		    
	 		                           rs.getDouble("PayAmount1")),		    
	 		                           "ActualPayAmount1",   		    
	 		                           rs.getDouble("ActualPayAmount1")),		   
	 		                           "PayMoney"  , 
	 		                           lLoanBalance.getPayMoney()),
	 		                           "ActualPayMoney"  , 
	 		                           rs.getDouble("ActualPayMoney")),
	 		                           "TopBusinessType"  , 
	 		                           lLoanBalance.getTopBusinessType()),
	 		                           "BankCodeNo"  , 
	 		                           lLoanBalance.getBankCodeNo()),
	 		                           "CustomerType" , 
	 		                           lLoanBalance.getCustomerType());
	 		    CalcLoanPay iCalcLoanPay = new CalcLoanPay();
	 		                                          							          
	 		    // The calculators fill the bill, schedule and balance in that order from the same
	 		    // map.
	 		    iCalcLoanPay.CalcBackBill(sample, lBackBill);
	 		    iCalcLoanPay.CalcLoanBackStatus(sample,lLoanBackStatus);
	 		    iCalcLoanPay.CalcLoanBalance(sample,lLoanBalance);
	 	    
	 		    // The updates run before LedgerDeal, and the batches are flushed after it.
	 		    lLoanBackStatus.UpdateSql();								    
	 		    lBackBill.UpdateBackBill();								    
	 		    lLoanBalance.UpdateLoanBalance();								    
	 		                                                                                       
	 		    LedgerDeal(iLedgerDetail,
	 		               iLedgerGeneral,
	 		               sample,
	 		               register("LoanBalance",lLoanBalance).register("BackBill",lBackBill));

	 		    // Flushes run bill, schedule, balance, ledger detail, then ledger general, and the
	 		    // general-ledger rebuild runs after them.
	 		    lBackBill.executeBatch();
	 		    lLoanBackStatus.executeBatch();
	 		    lLoanBalance.executeBatch();
	 		    iLedgerDetail.executeBatch();
	 		    iLedgerGeneral.executeBatch();	
	 		    // The rebuild comes before CalcLoanPay2, the reverse of HandPayAcc, where
	 		    // CalcLoanPay2 runs first.
	 		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(sample,"PutOutNo"),_Connection);
	    
	 		    // Only transaction 2401 triggers CalcLoanPay2 here, while HandPayAcc also does so
	 		    // for 2001.
	 		    if(_TransNo.equals("2401")){
	 		    	CalcLoanPay2 iCalcLoanPay2 = new CalcLoanPay2();
	 		    	iCalcLoanPay2.LoanBackStatus(sample, _Connection);
	 		    }
			}		 		                                 
           		
		// The objects are closed whether or not a bill was processed.
		lBackBill.close();
		lLoanBackStatus.close();
		lLoanBalance.close();	
		iLedgerDetail.close();
		iLedgerGeneral.close();
		if(rs !=null) rs.close();
		if(ls_select !=null) ls_select.close();
	}
		
	/**
	 * 批量交易(还款批量交易)
	 * @param _TransNo 交易码
	 * @param _AccDate 账务日期
	 * @param _Connection 数据库连接
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String _TransNo,String _AccDate,Connection _Connection) throws Exception
	{
		/***变量定义***/
		String snType = "";
		// Applies entrusted deduction amounts recorded in GJJ_CTOB for the accounting date to each
		// matched loan's unsettled terms. Terms are taken in order, and each absorbs the amount
		// through a fixed cascade of fines, interest and principal. Each term gets a type "22"
		// bill. The amount used is then added to GJJ_CTOB.useAmt, and work is committed every 500
		// deduction rows.
		String ls_PutOutNo = "",ls_RushOut = "";
		LedgerDetail iLedgerDetail = new LedgerDetail();
		LedgerGeneral iLedgerGeneral = new LedgerGeneral();
		
		//数据对象定义
		BackBill lBackBill = new BackBill();
		BackBill lBackBill2 = new BackBill();
		LoanBackStatus lLoanBackStatus = new LoanBackStatus();
       	LoanBalance  lLoanBalance  = new LoanBalance();
       	String BusinessType = "";
       	int ll_count = 0;

       	// Bill numbers use the accounting date string followed by an 8-digit counter above the
       	// day's maximum.
       	String ls_MaxNo=DateTools.getStringDate(_AccDate);//按账务日期生成凭证号
       	int maxNo=NumberTools.getMaxNo("Back_Bill", "BillNo", ls_MaxNo,8, _Connection); 
       	
       	// ld_LoanBalance holds the part of the current deduction row not yet applied. It carries
       	// from term to term.
       	double ld_LoanBalance = 0.0; //可扣金额
       	
       	/**********建立资源***********/
  		lBackBill.OpenInsertBackBill(_Connection);		
  		// The second BackBill object is used only for batchUpdateInteFine over the collected bill
  		// numbers.
  		lBackBill2.OpenUpdateBackBill(_Connection);			
		lLoanBackStatus.OpenUpdateSql(_Connection);	
		lLoanBalance.OpenUpdateLoanBalance(_Connection);    
		iLedgerDetail.OpenInsertLedgerDetail(_Connection); 
		iLedgerGeneral.OpenUpAndInLedgerGeneral(_Connection);
       	
		
		/************建立SQL语句***********/
		PreparedStatement ls_select
    	=  _Connection.prepareStatement(
    	"Select *  From Loan_Balance Where PutOutNo = ?");
		
		// Adds to useAmt, with nvl treating NULL as 0, so repeated runs reduce the amount
		// available (PayAmt - useAmt).
		PreparedStatement gjj_ctob_update
		= _Connection.prepareStatement(
		"update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");

		/**
		 * 未结清的还款计划
		 */
		PreparedStatement ls_select2
		= _Connection.prepareStatement(
		"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,"+
		"ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  "+
		"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "+
		"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  "+
		"from LOANBACK_STATUS ls,LOAN_BALANCE lb  "+
		"where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  "+
		"and ls.PayDate <= lb.CalcDayInteDate "+
		" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		/**
		 * 委托扣划金额
		 */
		PreparedStatement ls_select1
		= _Connection.prepareStatement(
		"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
		"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
		"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  "+
		"and GC.InputDate = ? and GC.LoanType in('01','03') "+
		"union all "+
		"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  "+
		"From GJJ_CTOB GC,LOAN_BALANCE LB  "+
		"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  "+
		"and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both halves of the union are bound to the accounting date. A loan matched through both
		// matching functions appears once per half.
		ls_select1.setString(1,_AccDate);
		ls_select1.setString(2,_AccDate);
		// The available amount per row is PayAmt minus what is already used.
		ResultSet ls_Tran1 = ls_select1.executeQuery();
		// Input_list collects bill numbers for batchUpdateInteFine until the next commit.
		ArrayList Input_list = new ArrayList();
		/**
		 * 委托还款
		 */
		try
		{
			
			// lLoanBalance is shared across rows and reloaded only when the loan number differs
			// from the previous row's.
			while(ls_Tran1.next()){
				String PutOut_No = ls_Tran1.getString("PutOutNo");
				// This query has no ORDER BY, so a loan may be reloaded more than once when its
				// rows are not adjacent.
				if(ls_RushOut.equals("") || !ls_RushOut.equals(PutOut_No)){
					ls_select.setString(1,PutOut_No);
					ResultSet rs = ls_select.executeQuery();
					if (rs.next()){
						lLoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					ls_RushOut = PutOut_No;
				}
				// Nothing is done for rows with nothing left to use (zero or negative); no bill
				// and no useAmt update.
				ld_LoanBalance = ls_Tran1.getDouble("PayAmt");
				if(ld_LoanBalance<=0)
					continue;
				
				// The loan's unsettled terms due on or before its interest calculation date, in
				// term and ahead-number order, absorb the amount.
				ls_select2.setString(1,PutOut_No);
				ResultSet ls_Tran = ls_select2.executeQuery();
								
				/*****执行扣款*******/
				while(ls_Tran.next()){
					// Stops taking terms once the amount is fully used, which depends on the
					// cascade below setting it to exactly 0.0.
					if(ld_LoanBalance  == 0.0) 
						 break;
					
					// Each outstanding amount is due minus already paid. The cascade below may cut
					// it down to what the money covers.
					double PayCurrentCorp =ls_Tran.getDouble("PayCurrentCorp") - ls_Tran.getDouble("ActualCurrentCorp");
					double PayDefaultCorp =ls_Tran.getDouble("PayDefaultCorp") - ls_Tran.getDouble("ActualDefaultCorp");
					double PayOverDueCorp =ls_Tran.getDouble("PayOverDueCorp") - ls_Tran.getDouble("ActualOverDueCorp");
					
					double PayInte = ls_Tran.getDouble("PayInte") - ls_Tran.getDouble("ActualInte");
					double PayInnerInte = ls_Tran.getDouble("PayInnerInte") - ls_Tran.getDouble("ActualInnerInte");
					double PayOutInte = ls_Tran.getDouble("PayOutInte") - ls_Tran.getDouble("ActualOutInte");
					double PayInnerInteFine = ls_Tran.getDouble("PayInnerInteFine") - ls_Tran.getDouble("ActualInnerInteFine");
					double PayOutInteFine = ls_Tran.getDouble("PayOutInteFine") - ls_Tran.getDouble("ActualOutInteFine");
					
					//按表外罚息、表内罚息、表外利息、表内利息、正常利息、逾期本金、呆滞本金、正常本金的顺序冲抵可扣金额
					double PayOutInteFine_Ode = 0.0;
					// Each _Ode variable holds what is left after one component. A component that
					// cannot be fully paid is cut down to what is left, and everything after it
					// gets 0.
					double PayInnerInteFine_Ode = 0.0;
					double PayOutInte_Ode= 0.0;
					double PayInnerInte_Ode = 0.0;
					double PayInte_Ode = 0.0;
					double PayOverDueCorp_Ode = 0.0;
					double PayDefaultCorp_Ode = 0.0;
					// Example: 100 available against an outer fine of 5, no other fines or extra
					// interest, interest 30, overdue principal 50 and current principal 40. That
					// leaves 95, 95, 95, 95, 65 and 15, so current principal is cut to 15 and
					// nothing carries over.
					if(ld_LoanBalance>PayOutInteFine){
						PayOutInteFine_Ode = ld_LoanBalance - PayOutInteFine;
					}else{
						PayOutInteFine = ld_LoanBalance;
						PayOutInteFine_Ode = 0.0;
					}
					
					// When the remainder equals a component exactly, the else branch sets that
					// component to the remainder, which has the same value, and passes 0 on.
					if(PayOutInteFine_Ode>PayInnerInteFine){
						PayInnerInteFine_Ode = PayOutInteFine_Ode - PayInnerInteFine;
					}else{
						PayInnerInteFine = PayOutInteFine_Ode;
						PayInnerInteFine_Ode = 0.0;
					}
					
					if(PayInnerInteFine_Ode>PayOutInte){
						PayOutInte_Ode = PayInnerInteFine_Ode - PayOutInte;
					}else{
						PayOutInte = PayInnerInteFine_Ode;
						PayOutInte_Ode = 0.0;
					}
					
					if(PayOutInte_Ode>PayInnerInte){
						PayInnerInte_Ode = PayOutInte_Ode - PayInnerInte;
					}else{
						PayInnerInte = PayOutInte_Ode;
						PayInnerInte_Ode = 0.0;
					}
					
					if(PayInnerInte_Ode>PayInte){
						PayInte_Ode = PayInnerInte_Ode - PayInte;
					}else{
						PayInte = PayInnerInte_Ode;	
						PayInte_Ode = 0.0;
					}
					
					if(PayInte_Ode>PayOverDueCorp){
						PayOverDueCorp_Ode = PayInte_Ode - PayOverDueCorp;
					}else{
						PayOverDueCorp = PayInte_Ode;
						PayOverDueCorp_Ode = 0.0;
					}
					
					if(PayOverDueCorp_Ode>PayDefaultCorp){
						PayDefaultCorp_Ode = PayOverDueCorp_Ode - PayDefaultCorp;
					}else{
						PayDefaultCorp = PayOverDueCorp_Ode;
						PayDefaultCorp_Ode = 0.0;
					}
					
					// Whatever exceeds current principal becomes the new ld_LoanBalance and is
					// carried to the loan's next term.
					if(PayDefaultCorp_Ode>PayCurrentCorp){
						ld_LoanBalance = PayDefaultCorp_Ode - PayCurrentCorp;
					}else{
						PayCurrentCorp = PayDefaultCorp_Ode;
						ld_LoanBalance = 0.0;
					}
					
					
					// One map and one bill are created per term processed.
					HashMap sample = new HashMap();
			   	    // The counter goes up for every term, so bill numbers stay consecutive across
			   	    // the whole run.
			   	    maxNo=maxNo+1;
					String BillNo=ls_MaxNo+NumberTools.lPad(maxNo,8,'0');
					String SerialNo=_TransNo+BillNo;	
					
					
					// The innermost call receives sample first, so LoanTerm is added first and
					// CustomerType last. The capped values go in as Actual* amounts, rounded to 2
					// decimals.
					sample = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							 sample,
							 "LoanTerm", lLoanBalance.getLoanTerm()),
							 "BusinessType", lLoanBalance.getBusinessType()),
							 "PayCurrentCorp", ls_Tran.getDouble("PayCurrentCorp"),false),
							 "PayInte", ls_Tran.getDouble("PayInte")),
							 "ActualCurrentCorp",NumberTools.round(PayCurrentCorp,2) ,false),
							 "ActualInte", NumberTools.round(PayInte,2)),
							 "PayDefaultCorp",ls_Tran.getDouble("PayDefaultCorp"),false),  
							 "PayInnerInte",ls_Tran.getDouble("PayInnerInte") ,false),
							 "ActualDefaultCorp",NumberTools.round(PayDefaultCorp, 2),false),
							 "ActualInnerInte",NumberTools.round(PayInnerInte,2)),
							 "PayOverdueCorp",ls_Tran.getDouble("PayOverdueCorp"), false),			    
							 "PayOutInte",   	ls_Tran.getDouble("PayOutInte"),false),	
							 "ActualOverdueCorp",NumberTools.round(PayOverDueCorp, 2)),
							 "ActualOutInte",    	NumberTools.round(PayOutInte,2)),		    
							 "PayInnerInteFine",   ls_Tran.getDouble("PayInnerInteFine"),false),						    
							 "PayOutInteFine",   	 ls_Tran.getDouble("PayOutInteFine"),false),
							 "ActualInnerInteFine",   	 NumberTools.round(PayInnerInteFine, 2)),
							 "ActualOutInteFine",    	 NumberTools.round(PayOutInteFine,2)),
							 "OrgID",			 lLoanBalance.getOrgID(),false),
							 "GracePeriod", 		 lLoanBalance.getGracePeriod(),false),	 		                       		                             
							 "TransNo", 			 _TransNo,false),  
							 "BillNo", 				BillNo,false),
							 "SerialNo", 			SerialNo,false),    
							 "BillType", "22",false),    
							 "AccountFlag", "0",false),
							 "AccDate", _AccDate,false),
							 "DeductType", "B",false),
							 "ReturnChannel", "30",false),
							 "PutOutNo", PutOut_No, false),
							 "STerm", ls_Tran.getInt("STerm"), false),
							 "AheadNum", ls_Tran.getInt("AheadNum"), false),
							 "PayDate",ls_Tran.getString("PayDate"),false),
							 "Currency",lLoanBalance.getCurrency(),false),
							 "DeductAccNo",ls_Tran.getString("DeductAccNo"),false),
							 "DeductAccNo1",ls_Tran.getString("DeductAccNo1"),false),
							 "DeductAccNo2",ls_Tran.getString("DeductAccNo2"),false),
							 "LoanBalance",lLoanBalance.getNormalBalance()+lLoanBalance.getOverDueBalance(),false),
							 "OverDueInte", ls_Tran.getDouble("OverDueInte"),false),
							 "BusinessSubType", lLoanBalance.getBusinessSubType()),
							 "CustomerType",	 lLoanBalance.getCustomerType());		
						
								//BankFlag为空或PAB时置0，为SDB时置1
								if(lLoanBalance.getBankFlag() == null || "".equals(lLoanBalance.getBankFlag()) || "PAB".equals(lLoanBalance.getBankFlag())){
									// A null, empty or "PAB" bank flag maps to "0", "SDB" maps to
									// "1", and other values leave BankFlag out of the map.
									sample = SetInputPara(sample,"BankFlag","0");
								}else if(lLoanBalance.getBankFlag().equals("SDB")){
									sample = SetInputPara(sample,"BankFlag","1");
								}
								
								
								// The calculators fill the bill, schedule and balance from the
								// capped amounts before the map is changed below.
								CalcLoanPay iCalcLoanPay = new CalcLoanPay();
								iCalcLoanPay.CalcBackBill(sample, lBackBill);
		                   		iCalcLoanPay.CalcLoanBackStatus(sample,lLoanBackStatus);
		                   		iCalcLoanPay.CalcLoanBalance(sample,lLoanBalance);
		                   					                   		
		                   		// After the calculators, the map is rewritten for LedgerDeal:
		                   		// overdue principal keeps its amount, ActualInte becomes its
		                   		// negative, and the fines and off- and on-balance interest become
		                   		// 0. Example: 15 of principal gives ActualInte -15.
		                   		sample = SetInputPara(sample,"ActualOverdueCorp",NumberTools.round(PayOverDueCorp, 2));
		                   		sample = SetInputPara(sample,"ActualInte",NumberTools.round(0.0-PayOverDueCorp, 2));
		                   		sample = SetInputPara(sample,"ActualInnerInteFine",0.0);
		                   		sample = SetInputPara(sample,"ActualOutInteFine",0.0);
		                   		sample = SetInputPara(sample,"ActualOutInte",0.0);
		                   		sample = SetInputPara(sample,"ActualInnerInte",0.0);
		                   		
		                   		// LedgerDeal therefore posts from the rewritten map, while the
		                   		// bill, schedule and balance keep what the calculators produced.
		                   		LedgerDeal(iLedgerDetail,
	   	                                   iLedgerGeneral,
	   	                                   sample,
	                                      register("LoanBalance",lLoanBalance).register("BackBill",lBackBill));
			                   		
					            // The insert and schedule update come after the ledger posting for
					            // each term.
					            lBackBill.InsertBackBill();
					            lLoanBackStatus.UpdateSql();	
					            
					            // The number is queued for batchUpdateInteFine, which runs after
					            // the next flush.
					            Input_list.add(BillNo);
                
				}
				// The term cursor is closed before the loan update and the useAmt update for this
				// deduction row.
				ls_Tran.close();
				
				// The loan balance update is called once per deduction row, after all its terms,
				// so it carries the combined result of every term.
				lLoanBalance.UpdateLoanBalance();
				
				// useAmt grows by what was actually applied: PayAmt minus what is left. Example:
				// PayAmt 100 with 20 left adds 80.
				gjj_ctob_update.setDouble(1, ls_Tran1.getDouble("PayAmt")-ld_LoanBalance);
				gjj_ctob_update.setString(2, ls_Tran1.getString("LoanNo"));
				gjj_ctob_update.addBatch();
				
				// The chunk counter counts deduction rows, not bills, so one chunk may hold far
				// more than 500 bills.
				ll_count++;
				// At 500 rows every batch is flushed, including the useAmt updates, then the fine
				// update runs and the work is committed.
				if(ll_count>=500){
					ll_count = 0;
					lBackBill.executeBatch();
		   		    lLoanBackStatus.executeBatch();
			   		lLoanBalance.executeBatch();
			   		iLedgerDetail.executeBatch();
			   		iLedgerGeneral.executeBatch();
			   		gjj_ctob_update.executeBatch();
			   		
			   		// The fine update runs after the inserts are flushed and before the commit,
			   		// and the list is cleared after the commit.
			   		lBackBill2.batchUpdateInteFine(Input_list,_Connection);
			   		_Connection.commit();
		            Input_list.clear();
			   		
				}

			}
			
			// The remaining batches, useAmt updates and fine update are flushed and committed
			// after the loop.
			lBackBill.executeBatch();
	   		lLoanBackStatus.executeBatch();
	   		lLoanBalance.executeBatch();
	   		iLedgerDetail.executeBatch();
	   		iLedgerGeneral.executeBatch();
	   		gjj_ctob_update.executeBatch();
	   		
	   		// The remaining bill numbers are processed before the final commit.
	   		lBackBill2.batchUpdateInteFine(Input_list,_Connection);
	   		
	        Input_list.clear();
	   		_Connection.commit();
			
			lBackBill.close();
			lBackBill2.close();
			lLoanBackStatus.close();
			lLoanBalance.close();	
			iLedgerDetail.close();
			iLedgerGeneral.close();
			ls_Tran1.close();
			ls_select.close();
			ls_select1.close();
			ls_select2.close();
			gjj_ctob_update.close();
			
		}catch(Exception e){
			// The rollback undoes work since the last chunk commit and the exception is rethrown.
			_Connection.rollback();
			throw e;
		}
	}
}
