/*
 * Posts loan repayment, fee and payoff bills into the loan accounts. execute routes every call of
 * this transaction to HandFreePayAmount, and the other public methods are entry points for related
 * repayment flows. Each handler opens batched statements on BackBill, LoanBackStatus, LoanBalance,
 * LedgerDetail and LedgerGeneral, reads a Back_Bill row or a set of source rows, and copies their
 * amounts into a parameter map with SetInputPara. A calculator (CalcLoanPay or CalcAheadPay) fills
 * the entities from that map, and LedgerDeal posts ledger entries using the entities registered
 * with it. The queued batches are then executed and closed, usually followed by
 * UpdateLedgerGeneral to refresh the loan's ledger totals; the check helpers let handlers refuse
 * repeated postings, and the batch methods commit every 500 items and roll back on any exception.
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
 * Transaction provider. SetInputPara, getStringInputPara, getDoubleInputPara, getIntInputPara,
 * register and LedgerDeal are not declared in this class, so they come from TransProvider or
 * TransactionImpl. The class holds no fields, so each method works only on its arguments and on
 * the database behind the given connection.
 */
public class TransPayHandFreePayAmount_200503 extends TransProvider implements TransactionImpl {
	/**
	 * 贷款还款处理
	 * TransNo:交易流水号
	 */
	@Override
	public void execute(String TransNo, String BatchSerialNo, String BatchNo, String AccDate, ASValuePool poolConfig, Connection conn)
			throws Exception {
		// HandFreePayAmount looks up the batch serial number as BillNo in Back_Bill, and AccDate
		// is passed in the ApprovalMark position. TransNo becomes the prefix of the generated
		// serial number.
		HandFreePayAmount(TransNo, BatchSerialNo, AccDate, conn);
	}
	/**
	 * 校验是否结清
	 * @param putOutno 
	 * @param nTerm
	 * @param aheadNum
	 * @param fineCorp
	 * @param normalInte
	 * @param seriousInte
	 * @param fineInte
	 * @param flow
	 * @param flow1
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean check(String putOutno,int nTerm,int aheadNum,double fineCorp, double normalInte,double seriousInte,
			double fineInte, double flow, double flow1,Connection conn) throws Exception{
		// Returns true when no open LoanBack_Status row can absorb the given actual amounts, and
		// every caller then throws, for example when a bill was already posted. False means a
		// matching row exists and posting may go ahead.
		ResultSet rs = null;
		boolean bl = true;
		String strSql = null;
		
		// A row matches only if four things hold. Each outstanding amount (payable minus already
		// paid) must be at least the amount about to be posted, and the term must not be paid off.
		// A regular row (AheadNum 0) must have PayDate no later than the loan's CalcDayInteDate.
		// An early-repayment row (AheadNum 1 or more) must have AccDate no later than the system
		// business date. Example: PayInte 100 with ActualInte 40 leaves 60, so a normalInte of 50
		// matches; after that posting only 10 is left, so a second 50 fails.
		strSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutno) +"' and Sterm="+ nTerm +" and AheadNum="+aheadNum+
				" and PayOverdueCorp-ActualOverdueCorp>="+ fineCorp +
				" and PayInte-ActualInte>="+ normalInte +
				" and PayInnerInte-ActualInnerInte>="+ seriousInte +
				" and PayOutInte-ActualOutInte>="+ fineInte +
				" and PayInnerInteFine-ActualInnerInteFine>="+ flow +
				" and PayOutInteFine-ActualOutInteFine>="+ flow1 +
				" and PayOffFlag='0'"+
		" and ((Paydate <= (" +
		" Select calcdayintedate from loan_balance where putoutno='"+ StringEscapeUtils.escapeSql(putOutno) +"' ) and aheadnum = 0) or " +
		" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		// One matching row is enough; its columns are never read.
		if (rs.next()) {
			bl = false;
		}
		rs.close();
		stmt.close();
		return bl;
	}
	
	/**
	 * 校验是否结清 ，结清返回  0 ，否则1
	 * @param putOutno 
	 * @param nTerm
	 * @param aheadNum
	 * @param fineCorp
	 * @param normalInte
	 * @param seriousInte
	 * @param fineInte
	 * @param flow
	 * @param flow1
	 * @param payAmount1
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public String checkFinsh(String putOutno,int nTerm,int aheadNum,double fineCorp, double normalInte,double seriousInte,
			double fineInte, double flow,double flow1,double payAmount1,Connection conn) throws Exception{
		// Returns "0" when the given amounts exactly clear what is still owed on the term,
		// otherwise "1".
		ResultSet rs = null;
		String bl = "1";
		String strSql = null;
		
		// Each outstanding column minus the matching argument must equal zero, including the fee
		// column payamount1. Example: PayInte 100, ActualInte 40 and normalInte 60 give 0, so that
		// condition holds; a normalInte of 50 leaves 10 and the result is "1". Unlike check, there
		// is no PayOffFlag or date filter.
		strSql = "select * from LoanBack_Status where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutno) +"' and Sterm="+ nTerm +" and AheadNum="+aheadNum+
				" and PayOverdueCorp-ActualOverdueCorp-"+ fineCorp +"=0"+
				" and PayInte-ActualInte-"+ normalInte +"=0"+
				" and PayInnerInte-ActualInnerInte-"+ seriousInte +"=0"+
				" and PayOutInte-ActualOutInte-"+ fineInte +"=0"+
				" and PayInnerInteFine-ActualInnerInteFine-"+ flow +"=0"+ 
				" and PayOutInteFine-ActualOutInteFine-"+ flow1 +"=0"+
				" and payamount1-ActualPayAmount1- "+ payAmount1 +"=0";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if (rs.next()) {
			bl = "0";
		}
		rs.close();
		stmt.close();
		return bl;
	}
	/**
	 * Returns "0" when this loan's bill for the given term and AheadNum already carries a positive
	 * credit in ledger_detail, under a transaction id starting with 7003, on either of the two
	 * listed subjects; otherwise "1". HandirrPayAcc fills the fee amounts only when the answer is
	 * "1".
	 */
	public String checkAGVFee(String putOutno,int nTerm,int aheadNum,Connection conn) throws Exception{
		ResultSet rs = null;
		String bl = "1";
		String strSql = null;
		// The inner query collects the bill numbers that have such ledger credits. The outer query
		// keeps only bills of the same loan, term and AheadNum.
		strSql = "select 1 from back_bill where billno in (select billno from ledger_detail" +
		" where transid like '7003%' " +
		" and putoutno='"+StringEscapeUtils.escapeSql(putOutno)+"' and subjectno in ('600101010','600104003')" +
		" and creditamt>0)" +
		" and putoutno='"+StringEscapeUtils.escapeSql(putOutno)+"'   and sterm=" +
		""+nTerm+" and aheadnum= "+aheadNum+"";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if (rs.next()) {
			bl = "0";
		}
		rs.close();
		stmt.close();
		return bl;
	}
	/**
	 * 校验金额是否正确
	 * @param putOutno 
	 * @param subjectno
	 * @param fineCorp
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean checkBalance(String putOutno, String subjectno, double fineCorp, Connection conn) throws Exception{
		// Returns true when no ledger_general row for this loan and subject has debit plus credit
		// balance of at least the amount; the fee handlers then throw. Example: balances summing
		// to 80 against an amount of 100 give true, so the fee is refused; 120 against 100 gives
		// false and posting continues.
		ResultSet rs = null;
		boolean bl = true;
		String strSql = null;
		strSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutno)+"'"+
				" and (debitbalance+creditbalance)>="+fineCorp+
				" and subjectno='"+ StringEscapeUtils.escapeSql(subjectno) +"'";
		Statement stmt = conn.createStatement();
		rs = stmt.executeQuery(strSql);
		if (rs.next()) {
			bl = false;
		}
		rs.close();
		stmt.close();
		return bl; 
	}
	/**
	 * 抓取流水，根据账单档生成交易，并更新相关账本数据
	 */
	public void HandirrPayAcc(String TransNo, String BillNo,String AccDate,Connection conn) throws Exception{
		// Posts a repayment bill of an IRR loan. It reads the unposted Back_Bill row and splits
		// the paid fee between fee interest and fee principal using the term's outstanding fees.
		// It then inserts a new bill of type 03, updates the repayment status and loan balance,
		// posts ledger entries and refreshes the ledger totals. Nothing is posted when the bill is
		// not found or its BillStatus is not '0'.
		String strSql ="";
		double fineInte = 0.0;
		double fineCorp = 0.0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackstatus = new LoanBackStatus();
		// The bill is opened for insert, not update, so the posting creates a new Back_Bill row
		// numbered TransNo + BillNo and leaves the source row as it is.
		backBill.OpenInsertBackBill(conn);
		loanBackstatus.OpenUpdateSql(conn);
		loanBackstatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap InputPara = new HashMap();
		// BillStatus '0' marks a bill not yet posted. A bill already posted is not found, and the
		// method then only closes its statements.
		strSql ="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
				"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, " +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement ps = conn.prepareStatement(strSql);
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is used; BillNo is expected to identify a single bill.
		if(rs.next()){
			InputPara = SetInputPara(InputPara, "PayInte", rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara, "ActualInte", rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			InputPara = SetInputPara(InputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			InputPara = SetInputPara(InputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			InputPara = SetInputPara(InputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			InputPara = SetInputPara(InputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			InputPara = SetInputPara(InputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			InputPara = SetInputPara(InputPara, "PayAmount1", rs.getDouble("PayAmount1"));
            InputPara = SetInputPara(InputPara, "PayMoney", rs.getDouble("PayMoney"));
            InputPara = SetInputPara(InputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));

            //控流数据
            InputPara = SetInputPara(InputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
            InputPara = SetInputPara(InputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
            InputPara = SetInputPara(InputPara, "dcPayInte", rs.getDouble("dcPayInte"));
            InputPara = SetInputPara(InputPara, "dcActualInte", rs.getDouble("dcActualInte"));
            InputPara = SetInputPara(InputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
            InputPara = SetInputPara(InputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
            InputPara = SetInputPara(InputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
            InputPara = SetInputPara(InputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
            InputPara = SetInputPara(InputPara, "dcPayDate", rs.getString("dcPayDate"));
            InputPara = SetInputPara(InputPara, "dcStatus", rs.getString("dcStatus"));
            //控流数据
            
            
            InputPara = SetInputPara(InputPara, "batchserialno", rs.getString("batchserialno"));
            InputPara = SetInputPara(InputPara, "TranSchannel", rs.getString("transchannel"));
            // Loads the loan record. Its bank code drives the branches below, and its currency,
            // product and term fields are copied into the map.
            loanBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);  //原放款账户

			// Reads the outstanding fee interest and fee principal of the same term and AheadNum.
			// When no row is found, fineInte and fineCorp keep their starting value 0.
			PreparedStatement pspp2 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "
							+ " and putoutno=? " + " and  aheadnum=?");
			pspp2.setInt(1, rs.getInt("STerm"));
			pspp2.setString(2, rs.getString("PutOutNo"));
			pspp2.setInt(3, rs.getInt("AheadNum"));
			ResultSet rspp2 = pspp2.executeQuery();
			if (rspp2.next()) {
				fineInte = rspp2.getDouble("feeinte");
				fineCorp = rspp2.getDouble("feecorp");
				rspp2.getDouble("cashflow");
			}
			rspp2.close();
			pspp2.close();
			// Fee only partly paid: the paid fee ActualpayAmount1 first covers the outstanding fee
			// interest, and any rest goes to fee principal.
			if(rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){
				// Example: paid 120 with 30 fee interest outstanding leaves 90, so PayFeeInte is
				// 30 and PayFeeCorp is 90. Paid 20 against 30 leaves -10, so the else branch books
				// all 20 as fee interest and nothing as principal. When no fee interest is
				// outstanding (0 or less), fee interest is booked as 0 and AmtRemain goes to
				// principal.
				double AmtRemain = rs.getDouble("ActualpayAmount1")-fineInte;
				if(AmtRemain > 0){
					if(fineInte>0){
						InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(fineInte,2));
						InputPara = SetInputPara(InputPara, "ActualPayfeeInte", fineInte);
						InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(AmtRemain,2));
						InputPara = SetInputPara(InputPara, "ActualFeeCorp", AmtRemain);
					}else{
						InputPara = SetInputPara(InputPara, "PayFeeInte", 0);
						InputPara = SetInputPara(InputPara, "ActualPayfeeInte", 0);
						InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(AmtRemain,2));
						InputPara = SetInputPara(InputPara, "ActualFeeCorp", AmtRemain);
					}
				}else{
					// The whole paid fee is no larger than the fee interest due, so all of it is
					// booked as fee interest and none as principal.
					InputPara = SetInputPara(InputPara, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					InputPara = SetInputPara(InputPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					InputPara = SetInputPara(InputPara, "PayFeeCorp", 0);
					InputPara = SetInputPara(InputPara, "ActualFeeCorp", 0);
				}
				// For the three listed bank codes the cash flow is the sum of the dc actual
				// columns: principal, interest, inner fine and outer fine. For any other bank code
				// it is actual overdue principal plus interest plus inner and outer interest.
				// Example: dc actuals of 500, 20, 3 and 2 give 525.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())
					||"RL20160801000001".equals(loanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(loanBalance.getBankCodeNo())
					){
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			else{
				// The fee is paid in full or was never partly paid. The term's whole outstanding
				// fee interest and fee principal are booked, rounded to two decimals in the Pay
				// fields and kept unrounded in the Actual fields.
				InputPara = SetInputPara(InputPara, "PayFeeInte", NumberTools.round(fineInte,2));
				InputPara = SetInputPara(InputPara, "ActualPayfeeInte", fineInte);
				InputPara = SetInputPara(InputPara, "PayFeeCorp", NumberTools.round(fineCorp,2));
				InputPara = SetInputPara(InputPara, "ActualFeeCorp", fineCorp);
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())
					||"RL20160801000001".equals(loanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(loanBalance.getBankCodeNo())
					){
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					InputPara = SetInputPara(InputPara, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			// PayFineAmt is actual inner fine plus actual outer fine, e.g. 3 + 2 = 5.
			if("RL20160509000001".equals(loanBalance.getBankCodeNo()) 
				||"RL20160801000001".equals(loanBalance.getBankCodeNo())
			){
				InputPara = SetInputPara(InputPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				InputPara = SetInputPara(InputPara, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
        // The new bill number and its serial number are both TransNo + BillNo, so posting the same
        // source bill twice under one TransNo produces the same number.
        String serialno=TransNo + BillNo;
		// The manager fee fields repeat the fee principal and fee interest worked out above.
		// getDoubleInputPara reads back what SetInputPara stored in the map.
		InputPara = SetInputPara(InputPara, "ManagerFeeCorp", getDoubleInputPara(InputPara, "ActualFeeCorp"));
		InputPara = SetInputPara(InputPara, "ManagerFeeInte", getDoubleInputPara(InputPara, "ActualPayfeeInte"));
		System.out.println("##########################="+getDoubleInputPara(InputPara, "ActualFeeCorp"));
		System.out.println("##########################="+getDoubleInputPara(InputPara, "ActualPayfeeInte"));
		
		InputPara = SetInputPara(InputPara, "TransNo", TransNo);					//交易号
		InputPara = SetInputPara(InputPara, "BillNo", TransNo+BillNo);				//借据号
		InputPara = SetInputPara(InputPara, "SerialNo", serialno);					//流水号
		InputPara = SetInputPara(InputPara, "AccDate", rs.getString("AccDate"));	//会计日期 
		InputPara = SetInputPara(InputPara, "DeductType", "B");						//扣款渠道 
		InputPara = SetInputPara(InputPara, "PutOutNo", rs.getString("PutOutNo"));	//原放款借据
		InputPara = SetInputPara(InputPara, "STerm", rs.getInt("STerm"));			//期次
		InputPara = SetInputPara(InputPara, "AheadNum", rs.getInt("AheadNum"));		//提前还款期次 
		InputPara = SetInputPara(InputPara, "BillType","03");		                //账单类型  03:还款 
		InputPara = SetInputPara(InputPara, "PayDate", rs.getString("PayDate"));	//还款日期 
		InputPara = SetInputPara(InputPara, "SendDate", rs.getString("SendDate"));	//发送抓取流水的日期
		InputPara = SetInputPara(InputPara, "Currency", loanBalance.getCurrency());	//币种
		InputPara = SetInputPara(InputPara, "OrgID", loanBalance.getOrgID());		//贷款行号
		InputPara = SetInputPara(InputPara, "LoanTerm", loanBalance.getLoanTerm());	//贷款期限
		InputPara = SetInputPara(InputPara, "BusinessType", loanBalance.getBusinessType());	//贷款品种
		InputPara = SetInputPara(InputPara, "GracePeriod", loanBalance.getGracePeriod());	//宽限期 
		InputPara = SetInputPara(InputPara, "CustomerType", loanBalance.getCustomerType());	//客户类型
		InputPara = SetInputPara(InputPara, "BankCodeNo", loanBalance.getBankCodeNo());		//合作银行代码
		InputPara = SetInputPara(InputPara, "MonyInte", 0);									//贴息金额
		InputPara = SetInputPara(InputPara, "PayMonyInte", 0);								//应还贴息金额 
		InputPara = SetInputPara(InputPara, "ConFeeInte", 0);								//服务费返归的利息
		InputPara = SetInputPara(InputPara, "TopBusinessType", loanBalance.getTopBusinessType());	//最上层的业务类型
		
		checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"),
				rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"), 
				rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
				rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
		// A chagrFlag of "1" means no fee credit was found in the ledger for this term, and only
		// then are the fee amounts below set.
		String chagrFlag=checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"),conn);
			double sFee = 0;
			double payFee = 0;
			double confFee = 0;
			
			// Reads the deferred fee, fee interest and consulting fee for the term. AheadNum is
			// not in the filter, so the first row returned is used when several rows share the
			// term. All three stay 0 when there is no row.
			PreparedStatement psfee = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=?" +
						" and putoutno=?");
			psfee.setInt(1, rs.getInt("STerm"));
			psfee.setString(2, rs.getString("PutOutNo"));
			ResultSet rsfee = psfee.executeQuery();
			if(rsfee.next()){
				sFee = rsfee.getDouble("feedeferredvalue");
				payFee = rsfee.getDouble("feeinte");
				confFee = rsfee.getDouble("confee");
			}
				rsfee.close();
				psfee.close();	
				String payDate="";
				String aheadPayDate=AccDate;
				// Finds the earliest unpaid due date not later than AccDate. The date is written
				// into the SQL text, while the loan number is bound as a parameter.
				String aheadSql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag=";
				aheadSql=aheadSql+"'0'";
				aheadSql=aheadSql+" and ls.paydate<=" + "'" + StringEscapeUtils.escapeSql(AccDate) +"'"+" ";
				PreparedStatement pstmt = conn.prepareStatement(aheadSql);
				pstmt.setString(1, rs.getString("PutOutNo"));
				ResultSet rs3 = pstmt.executeQuery();
	            
	            if (rs3.next()) {
	            	payDate = DataConvert.toString(rs3.getString("PayDate"));
	            }
	            rs3.close();
	            pstmt.close();
	            if(payDate == ""){
	            	aheadPayDate = AccDate;
	            }
					// When chagrFlag is "1" and the bank code is in any of the listed groups, the
					// deferred fee, fee interest and consulting fee are rounded to two decimals
					// into MonyInte, PayMonyInte and ConFeeInte. For any other bank code or flag
					// they keep the zeros set earlier.
					if("1".equals(chagrFlag) &&
					(loanBalance.getBankCodeNo().equals("RL20160427000001")
					||loanBalance.getBankCodeNo().equals("RL20160509000001")
					||loanBalance.getBankCodeNo().equals("RL20160801000001")
					||loanBalance.getBankCodeNo().equals("RL20160418000001"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}else if("1".equals(chagrFlag) &&
					(loanBalance.getBankCodeNo().equals("RL20141128000002")
							||loanBalance.getBankCodeNo().equals("RL20150105000002")
							||loanBalance.getBankCodeNo().equals("RL20160413000004")
							||loanBalance.getBankCodeNo().equals("RL20150331000005"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}else if("1".equals(chagrFlag) && (loanBalance.getBankCodeNo().equals("RL20160602000001")
							|| loanBalance.getBankCodeNo().equals("RL20151021000002")
							|| loanBalance.getBankCodeNo().equals("RL20151127000001"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}else if("1".equals(chagrFlag) && (loanBalance.getBankCodeNo().equals("RL20150629000003")
							|| loanBalance.getBankCodeNo().equals("RL20151110000001")
							|| loanBalance.getBankCodeNo().equals("RL20151214000001"))){
						InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
						InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
						InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}					
					else if("1".equals(chagrFlag) && (loanBalance.getBankCodeNo().equals("RL20151210000001"))){
							InputPara = SetInputPara(InputPara, "MonyInte", NumberTools.round(sFee,2));
							InputPara = SetInputPara(InputPara, "PayMonyInte", NumberTools.round(payFee,2));
							InputPara = SetInputPara(InputPara, "ConFeeInte", NumberTools.round(confFee,2));
					}
					// CalcBackBill fills the new bill before setBatchSerialNo runs, so the
					// inserted row carries the source bill's batch serial number whatever the
					// calculator set. Status and balance updates are queued before LedgerDeal
					// reads the registered LoanBalance and BackBill.
					CalcLoanPay loanPay = new CalcLoanPay();
					//处理账单档
					loanPay.CalcBackBill(InputPara, backBill);
					backBill.setBatchSerialNo(getStringInputPara(InputPara, "batchserialno"));
					//更新还款状态表中的总金额，费用，赋现值等。
					loanPay.CalcLoanIRRBackStatus(InputPara, loanBackstatus);
					loanBackstatus.UpdateSql();
					backBill.InsertBackBill();
					loanBalance.UpdateLoanBalance();				
					//交易处理
				LedgerDeal(ledgerDetail, ledgerGeneral,
							InputPara, register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			// The queued batches run in this order: bill, repayment status, loan balance, ledger
			// detail, ledger totals. UpdateLedgerGeneral then refreshes the loan's totals.
			backBill.executeBatch();//执行账单档
			loanBackstatus.executeBatch();//执行回收状态表
			loanBalance.executeBatch();//执行放款表
			ledgerDetail.executeBatch();//交易台账
			ledgerGeneral.executeBatch();//汇总台账
			backBill.executeBatch();
			//刷新放款账户汇总
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara, "PutOutNo"), conn);
		}
		// The entities are closed whether or not a bill was found; an exception thrown earlier
		// skips this step.
		if (backBill!=null) {
			backBill.close();
			backBill=null;
		}
		if (loanBackstatus!=null) {
			loanBackstatus.close();
			loanBackstatus=null;
		}
		if (loanBalance!=null) {
			loanBalance.close();
			loanBalance=null;
		}
		if (ledgerDetail!=null) {
			ledgerDetail.close();
			ledgerDetail=null;
		}	
		if (ledgerGeneral!=null) {
			ledgerGeneral.close();
			ledgerGeneral=null;
		}	
		
		if (rs!=null) {
			rs.close();
			rs=null;
		}	
		if (ps!=null) {
			ps.close();
			ps=null;
		}	
	}



	/**
	 * Posts an existing unposted repayment bill in place. After check confirms that an open term
	 * can absorb the amounts, the source Back_Bill row is updated rather than copied, the
	 * repayment status and loan balance are recalculated, and ledger entries are posted. Throws
	 * when check finds no matching open term.
	 */
	public void HandPayAcc(String TransNo, String BillNo, String BalanceSerial, Connection conn) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sDate = "";

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral Ledger = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus ls = new LoanBackStatus();

		// 打开更新及插入语句
		BackBill.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		ls.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		Ledger.OpenUpAndInLedgerGeneral(conn);

		// Only an unposted bill (BillStatus '0') is processed. When none matches, the method only
		// closes its resources.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
				+ "AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,"
				+ "dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
				+ "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel"
				+ "  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			// check returns true when no open term can take these actual amounts, typically
			// because the same bill was already posted. The exception stops the transaction before
			// anything is queued.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}

			// The serial number is TransNo + BillNo, while the map keeps the original BillNo as
			// the bill number.
			String BillSerial = TransNo + BillNo;
			HashMap mp = new HashMap<String, AttributeField>();
			// 交易编号
			mp = SetInputPara(mp, "TransNo", TransNo);
			// 设置帐务批次号
			mp = SetInputPara(mp, "BillNo", BillNo);
			// 设置流水号
			mp = SetInputPara(mp, "SerialNo", BillSerial);
			// 账务日期
			mp = SetInputPara(mp, "AccDate", rs.getString("AccDate"));
			// 设置扣款方式
			mp = SetInputPara(mp, "DeductType", "S");
			// 信贷台帐流水编号
			mp = SetInputPara(mp, "PutOutNo", rs.getString("PutOutNo"));
			// 期次
			mp = SetInputPara(mp, "STerm", rs.getInt("STerm"));
			// 提前还款期次
			mp = SetInputPara(mp, "AheadNum", rs.getInt("AheadNum"));
			// 单据类型
			mp = SetInputPara(mp, "BillType", rs.getString("BillType"));
			// 扣款日期
			mp = SetInputPara(mp, "PayDate", rs.getString("PayDate"));
			// 发送日期
			mp = SetInputPara(mp, "SendDate", rs.getString("SendDate"));
			// Loads the loan record by the bill's loan number. Its fields fill the map, and it is
			// later registered for LedgerDeal and updated.
			LoanBalance.SetLoanBalance(getStringInputPara(mp, "PutOutNo"), conn);
			// 设置币种
			mp = SetInputPara(mp, "Currency", LoanBalance.getCurrency());
			// ORGID
			mp = SetInputPara(mp, "OrgID", LoanBalance.getOrgID());
			// 期限
			mp = SetInputPara(mp, "LoanTerm", LoanBalance.getLoanTerm());
			// 业务品种
			mp = SetInputPara(mp, "BusinessType", LoanBalance.getBusinessType());
			// 宽限期
			mp = SetInputPara(mp, "GracePeriod", LoanBalance.getGracePeriod());
			// 客户类型
			mp = SetInputPara(mp, "CustomerType", LoanBalance.getCustomerType());
			mp = SetInputPara(mp, "BankCodeNo", LoanBalance.getBankCodeNo());
			// 应还利息
			mp = SetInputPara(mp, "PayInte", rs.getDouble("PayInte"));
			mp = SetInputPara(mp, "ActualInte", rs.getDouble("ActualInte"));
			// 表内利息
			mp = SetInputPara(mp, "PayInnerInte", rs.getDouble("PayInnerInte"));
			mp = SetInputPara(mp, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			// 逾期本金
			mp = SetInputPara(mp, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			// 表外利息
			mp = SetInputPara(mp, "PayOutInte", rs.getDouble("PayOutInte"));
			// 逾期本金
			mp = SetInputPara(mp, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			// 表外利息
			mp = SetInputPara(mp, "ActualOutInte", rs.getDouble("ActualOutInte"));
			// 表内外罚息
			// 还款应还罚息
			mp = SetInputPara(mp, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			mp = SetInputPara(mp, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			// 还款实还罚息
			mp = SetInputPara(mp, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			mp = SetInputPara(mp, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));

			mp = SetInputPara(mp, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));

			mp = SetInputPara(mp, "PayAmount1", rs.getDouble("PayAmount1"));
			mp = SetInputPara(mp, "PayMoney", rs.getDouble("PayMoney"));
			mp = SetInputPara(mp, "ActualPayMoney", rs.getDouble("ActualPayMoney"));

			mp = SetInputPara(mp, "dcPayCorp", rs.getDouble("dcPayCorp"));
			mp = SetInputPara(mp, "dcActualCorp", rs.getDouble("dcActualCorp"));
			mp = SetInputPara(mp, "dcPayInte", rs.getDouble("dcPayInte"));
			mp = SetInputPara(mp, "dcActualInte", rs.getDouble("dcActualInte"));
			mp = SetInputPara(mp, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			mp = SetInputPara(mp, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			mp = SetInputPara(mp, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			mp = SetInputPara(mp, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			mp = SetInputPara(mp, "dcPayDate", rs.getString("dcPayDate"));
			mp = SetInputPara(mp, "dcStatus", rs.getString("dcStatus"));
			mp = SetInputPara(mp, "TopBusinessType", LoanBalance.getTopBusinessType());
			mp = SetInputPara(mp, "TranSchannel", rs.getString("transchannel"));

			// Only transaction 2701 adds PaySum: scheduled overdue principal plus interest summed
			// over all type 11 bills of this loan, or 0 through nvl when there are none. Example:
			// two type 11 bills of 300+20 and 300+15 give 635.
			if (TransNo.equals("2701")) {
				PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps1.setString(1, LoanBalance.getPutOutNo());
				ResultSet rs1 = ps1.executeQuery();
				double paySum = 0d;
				if (rs1.next()) {
					paySum = rs1.getDouble("paySum");
				}

				rs1.close();

				// 单据类型11的应还本息合计
				mp = SetInputPara(mp, "PaySum", paySum);
			}

			// The map is complete at this point; from here the calculators fill the bill, the
			// status and the loan balance in turn.
			CalcLoanPay cp = new CalcLoanPay();
			cp.CalcBackBill(mp, BackBill);
			cp.CalcLoanBackStatus(mp, ls);
			ls.UpdateSql();
			// The status batch is flushed here, before CalcLoanBalanceLoanStatus gets the
			// connection, so any query it makes through that connection sees the updated status
			// rows.
			ls.executeBatch();
			cp.CalcLoanBalanceLoanStatus(mp, LoanBalance, conn);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			LedgerDeal(LedgerDetail, Ledger, mp, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			Ledger.executeBatch();
			// Transactions 2401 and 2001 also run the repayment status handling of CalcLoanPay2,
			// after all batches have been executed.
			if (TransNo.equals("2401") || TransNo.equals("2001")) {
				CalcLoanPay2 cls = new CalcLoanPay2();

				cls.LoanBackStatus(mp, conn);

			}
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mp, "PutOutNo"), conn);
		}
		BackBill.close();
		ls.close();
		LoanBalance.close();
		LedgerDetail.close();
		Ledger.close();
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * 自动结清
	 *
	 * @param TransNo
	 * @param IntSerialNo
	 * @param SerialNo
	 * @param paydate
	 * @param conn
	 * @throws Exception
	 */
	public void AutoPayOff(String TransNo, String IntSerialNo, String SerialNo, String paydate, Connection conn) throws Exception {
		// Posts an automatic payoff (bill type 08) for loan SerialNo. It finds the term the payoff
		// falls in and pro-rates that term's fees by days, at 30 days a month. It takes the
		// remaining fee, deferred and grace amounts from the ledger and from business_putout,
		// keyed by IntSerialNo, and writes the fees charged so far back to business_putout. The
		// bill is then posted through CalcAheadPay and LedgerDeal.
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral Ledger = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();

		LoanBalance.OpenUpdateLoanBalance(conn);
		// 打开流水表
		LedgerDetail.OpenInsertLedgerDetail(conn);
		Ledger.OpenUpAndInLedgerGeneral(conn);
		// 打开流水
		BackBill.OpenInsertBackBill(conn);

		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap mp = new HashMap();
		String AutoPayDate = paydate;
		String maxLedgerDate = "", relativeDate = "";

		// Finds the latest date on which transaction 700101 posted to this loan. relativeDate, the
		// day after it, becomes the payoff date when too many days have passed.
		ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, SerialNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			maxLedgerDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		// relativeDate is one day after that latest posting date, worked out by
		// DateTools.getRelativeDate.
		relativeDate = DateTools.getRelativeDate(maxLedgerDate, "D", 1);
		String sPayDate = "";
		// Finds the earliest unpaid due date up to the payoff date. When there is none, the payoff
		// date itself is used, which makes pshouxistart 0.
		String minPayData = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		rs = null;
		ps = conn.prepareStatement(minPayData);
		ps.setString(1, SerialNo);
		ps.setString(2, paydate);
		rs = ps.executeQuery();
		if (rs.next()) {
			sPayDate = DataConvert.toString(rs.getString("PayDate"));

		}
		rs.close();
		ps.close();

		if ("".equals(sPayDate)) {
			sPayDate = paydate;
		}

		// pshouxistart is the day count from the earliest unpaid due date to the payoff date, as
		// DateTools.getDays gives it.
		int pshouxistart = DateTools.getDays(sPayDate, paydate);

		LoanBalance.SetLoanBalance(SerialNo, conn); // 获取授信信息
		GetLedgerDetailList glf = new GetLedgerDetailList(); // 获取不计息期数的实例
		// lgetNotCalInte is the bank code's limit from GetLedgerDetailList.getNotCalInte; the day
		// count above is compared with it.
		int lgetNotCalInte = glf.getNotCalInte(LoanBalance.getBankCodeNo(), conn);
		// 不计息期数
		if (pshouxistart > lgetNotCalInte) {
			// Once the unpaid days exceed the limit, the payoff date moves to the day after the
			// last 700101 posting, so fees are pro-rated only up to then. Example: with a limit of
			// 3, 5 unpaid days switch to relativeDate, while 3 days or fewer keep paydate.
			AutoPayDate = relativeDate;
		}

		// Picks the term after the last term due before AutoPayDate: if terms 1 to 4 fall before
		// it, term 5 is read. When no term is due before it, max(sterm) is null and no row
		// matches, so the fee amounts stay 0 and DateFeeCorp stays empty.
		ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, SerialNo);
		ps.setString(2, AutoPayDate);
		ps.setString(3, SerialNo);
		rs = ps.executeQuery();
		int iPayData = 0;
		int putoutday = 0;
		double FeeInte = 0.0;
		double FeeOpHasShou = 0;
		double FeeActualCorp = 0;
		String DateFeeCorp = "";
		String PutOutDant = "";
		if (rs.next()) {
			rs.getInt("putoutday");
			FeeOpHasShou = rs.getDouble("feedeferredvalue");
			FeeInte = rs.getDouble("feeinte");
			FeeActualCorp = rs.getDouble("FeeCorp");
			DateFeeCorp = rs.getString("paydate");
		}

		rs.close();
		ps.close();

		// 下一期支付日期与结清日期相同且相差天数为80时，费用金额归零
		if (DateFeeCorp.equals(AutoPayDate)) {
			if (pshouxistart == 80) {
				FeeOpHasShou = 0;
				FeeInte = 0;
				FeeActualCorp = 0;
			}
		}
		// The term due just before AutoPayDate gives PutOutDant, the start of the day count, and
		// confeeremain, the consulting fee carried into the bill. Both stay empty or 0 when there
		// is no earlier term.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, SerialNo);
		ps.setString(2, AutoPayDate);
		ps.setString(3, SerialNo);
		rs = ps.executeQuery();
		double confeeremain = 0.0;
		if (rs.next()) {
			PutOutDant = rs.getString("paydate");
			confeeremain = rs.getDouble("confeeremain");
		}

		rs.close();
		ps.close();
		// 授信台帐
		ps = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		// business_putout is read by IntSerialNo, not by the loan number. TolAMT adds that row's
		// overdue balance, inner interest and both fines.
		ps.setString(1, IntSerialNo);
		rs = ps.executeQuery();
		double OverdueBalance = 0.0;
		double PayAmount = 0.0;
		double holdbalance = 0.0;
		double AcountAmt = 0;
		double Limitsum = 0;
		double BPPayOutFine = 0.0;
		double BPPayInteFine = 0.0;
		if (rs.next()) {
			OverdueBalance = rs.getDouble("OverDueBalance");
			PayAmount = rs.getDouble("PayInnerInte");
			holdbalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			AcountAmt = rs.getDouble("TolAMT");
			Limitsum = rs.getDouble("Limitsum");
			BPPayOutFine = rs.getDouble("PayOutFine");
			BPPayInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();

		PreparedStatement ps912 = null;
		ResultSet rs912 = null;
		double lFeeCorp = 0;
		double lFeeSum = 0;

		// Unpaid fee principal and unpaid fee interest, summed over all terms due on or before
		// AutoPayDate.
		ps912 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps912.setString(1, AutoPayDate);
		ps912.setString(2, SerialNo);
		rs912 = ps912.executeQuery();
		if (rs912.next()) {
			lFeeCorp = rs912.getDouble("corp");
			lFeeSum = rs912.getDouble("Inte");
		}
		rs912.close();
		ps912.close();

		// tempDays counts the days from the previous due date to the payoff date. Every pro-rated
		// fee below is the monthly amount / 30 * tempDays.
		int tempDays = DateTools.getDays(PutOutDant, AutoPayDate);

		// Draws a fresh Back_Bill number; the serial number puts TransNo in front of it.
		String billno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String BillSerial = TransNo + billno;
		mp = SetInputPara(mp, "TransNo", TransNo);
		// 设置帐务批次号
		mp = SetInputPara(mp, "BillNo", billno);
		mp = SetInputPara(mp, "SerialNo", BillSerial);
		mp = SetInputPara(mp, "AccDate", paydate);
		// 设置扣款方式
		mp = SetInputPara(mp, "DeductType", "S");
		// 信贷台帐流水编号
		mp = SetInputPara(mp, "PutOutNo", SerialNo);
		mp = SetInputPara(mp, "STerm", iPayData);
		// 提前还款期次
		mp = SetInputPara(mp, "AheadNum", putoutday);
		// 单据类型
		mp = SetInputPara(mp, "BillType", "08");
		mp = SetInputPara(mp, "PayDate", PutOutDant);
		// SendDate joins the payoff date with characters 11 to 18 of the current timestamp string,
		// which the code uses as the time of day.
		mp = SetInputPara(mp, "SendDate", paydate + " " + StringFunction.getTodayNow().substring(11, 19));

		// 设置币种
		mp = SetInputPara(mp, "Currency", LoanBalance.getCurrency());
		// ORGID
		mp = SetInputPara(mp, "OrgID", LoanBalance.getOrgID());
		// 期限
		mp = SetInputPara(mp, "LoanTerm", LoanBalance.getLoanTerm());
		// 业务品种
		mp = SetInputPara(mp, "BusinessType", LoanBalance.getBusinessType());
		// 宽限期
		mp = SetInputPara(mp, "GracePeriod", LoanBalance.getGracePeriod());
		// 客户类型
		mp = SetInputPara(mp, "CustomerType", LoanBalance.getCustomerType());

		mp = SetInputPara(mp, "BankCodeNo", LoanBalance.getBankCodeNo());

		mp = SetInputPara(mp, "TopBusinessType", LoanBalance.getTopBusinessType());

		// Example: a monthly deferred fee of 90 and 10 days give 90 / 30 * 10 = 30.00, and a fee
		// interest of 45 gives 15.00. The consulting fee is the whole remaining confeeremain and
		// is not pro-rated.
		double jiltianStandard = NumberTools.round(FeeOpHasShou / 30 * tempDays, 2); // 应交服务费
		double ActualStandard = NumberTools.round(FeeInte / 30 * tempDays, 2); // 实交服务费
		double confee = confeeremain;
		confee = NumberTools.round(confee, 2);
		mp = SetInputPara(mp, "MonyInte", jiltianStandard);
		mp = SetInputPara(mp, "PayMonyInte", ActualStandard);
		mp = SetInputPara(mp, "ConFeeInte", confee);

		double AllConFY = 0;
		double AllPayCorpFY = 0;

		// 按科目号取总账余额
		HashMap ledgerBalance = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
		// Ledger balances by subject for the loan. When the map is empty, both totals stay 0.
		if (ledgerBalance.size() > 0) {
			AllConFY = NumberTools.toDouble(((Double) ledgerBalance.get("240101002")).doubleValue());
			AllPayCorpFY = NumberTools.toDouble(((Double) ledgerBalance.get("112201009")).doubleValue());
		}
		PreparedStatement PayOutNO = null;
		ResultSet rsPayOutNO = null;
		double CorpInte = 0.0;

		// Outstanding overdue principal, interest, inner interest and outer interest, summed over
		// terms due on or before paydate.
		PayOutNO = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		PayOutNO.setString(1, SerialNo);
		PayOutNO.setString(2, paydate);
		rsPayOutNO = PayOutNO.executeQuery();
		if (rsPayOutNO.next()) {
			CorpInte = rsPayOutNO.getDouble("CorpInte");
			rsPayOutNO.getDouble("FeeCorp");
		}
		PayOutNO.close();
		rsPayOutNO.close();

		double AllGracePeriodFY = 0;
		double DCPayOutFY = 0;
		// For TransModle 3 or 4 this figure is recomputed over every term of the loan from the dc
		// columns. DCPayOutFY collects the unpaid dc outer and inner fines.
		if ("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			PayOutNO = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"
					+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"
					+ "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte"
					+ "+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"
					+ "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
					+ "   from loanback_status ls where ls.putoutno=? ");
			PayOutNO.setString(1, SerialNo);
			rsPayOutNO = PayOutNO.executeQuery();
			if (rsPayOutNO.next()) {
				CorpInte = rsPayOutNO.getDouble("CorpInte");
				rsPayOutNO.getDouble("CorpSum");
				rsPayOutNO.getDouble("FeeCorp");
				DCPayOutFY = rsPayOutNO.getDouble("PayOutAmt");
			}
			PayOutNO.close();
			rsPayOutNO.close();
		}
		// Only TransModle 2, 3 and 4 carry the outstanding principal and interest into
		// AllGracePeriodFY; TransModle 1 and any other value leave it at 0.
		if ("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			AllGracePeriodFY = CorpInte;
		}

		// Remaining deferred fee: the ledger balance of subject 240101002 minus the pro-rated
		// deferred fee, e.g. 200 - 30 = 170.00. PayDeferFeeAmt below repeats the same figure.
		mp = SetInputPara(mp, "PayDeferFee", NumberTools.round((AllConFY - FeeOpHasShou / 30 * tempDays), 2));

		double alltemprr = 0;
		// Only TransModle 1 takes TolAMT from business_putout as the advance amount; every other
		// mode posts 0.
		if ("1".equals(LoanBalance.getTransModle())) {
			alltemprr = AcountAmt;
		}

		mp = SetInputPara(mp, "PayDaiAmt", NumberTools.round(alltemprr, 2));
		mp = SetInputPara(mp, "PayAmt", NumberTools.round(alltemprr, 2));
		// The ledger balance of subject 112201009, minus the unpaid fee principal due so far,
		// minus the pro-rated fee principal of the current term. Example: 500 - 100 - 150 / 30 *
		// 10 = 350.00.
		mp = SetInputPara(mp, "PayCorpAmt", NumberTools.round((AllPayCorpFY - lFeeCorp - FeeActualCorp / 30 * tempDays), 2));
		mp = SetInputPara(mp, "PayDeferFeeAmt", NumberTools.round((AllConFY - FeeOpHasShou / 30 * tempDays), 2));
		mp = SetInputPara(mp, "PayCorpFeeAmt", NumberTools.round((AllPayCorpFY - lFeeCorp - FeeActualCorp / 30 * tempDays), 2));
		mp = SetInputPara(mp, "PayDaiCorpInteAmt", NumberTools.round(AllGracePeriodFY, 2));
		// PayAmount was read from the PayInnerInte column of business_putout, and holdbalance is
		// subtracted from it here.
		double TempPayAmt = PayAmount - holdbalance;
		// TransModle 3 or 4 sums overdue balance, inner interest, unpaid dc fines and both
		// business_putout fines, unrounded. Other modes sum Limitsum, the net inner interest, the
		// grace amount and both fines, rounded to two decimals.
		if ("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			mp = SetInputPara(mp, "PayDaiChangAmt", OverdueBalance + PayAmount + DCPayOutFY + BPPayOutFine + BPPayInteFine);
		} else {
			mp = SetInputPara(mp, "PayDaiChangAmt", NumberTools.round((Limitsum + TempPayAmt + AllGracePeriodFY + BPPayOutFine + BPPayInteFine), 2));
		}
		// For TransModle 3 or 4 PayAcountAmt is the amount above minus AllGracePeriodFY. For other
		// modes it is the same sum without the grace amount.
		if ("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
			mp = SetInputPara(mp, "PayAcountAmt", NumberTools.round((OverdueBalance + PayAmount + DCPayOutFY + BPPayOutFine + BPPayInteFine - AllGracePeriodFY), 2));
		} else {
			mp = SetInputPara(mp, "PayAcountAmt", NumberTools.round((Limitsum + TempPayAmt + BPPayOutFine + BPPayInteFine), 2));
		}
		// Limitsum, TempPayAmt and AllGracePeriodFY cancel out. What remains is the subject
		// 112201009 balance minus the pro-rated fee principal, minus the subject 240101002
		// balance, minus the pro-rated deferred fee, unrounded. Example: 500 - 50 - 200 - 30 =
		// 220.
		mp = SetInputPara(mp, "PayLossAmt", Limitsum + TempPayAmt + AllPayCorpFY - FeeActualCorp / 30 * tempDays + AllGracePeriodFY - AllConFY - FeeOpHasShou / 30 * tempDays - (Limitsum + TempPayAmt + AllGracePeriodFY));
		// 实交费用更新
		double PayFeeInte41 = lFeeSum + FeeInte / 30 * tempDays;
		// Sets PayFeeInte and PayFeeCorp on business_putout to the fees due up to the payoff,
		// overwriting the old values rather than reducing them. Each is the unpaid amount of past
		// terms plus the pro-rated current term, unrounded, e.g. 40 + 45 / 30 * 10 = 55.
		// IrrRepayLoan reads and reduces these same columns.
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		ps.setDouble(1, PayFeeInte41);
		ps.setDouble(2, lFeeCorp + FeeActualCorp / 30 * tempDays);
		ps.setString(3, IntSerialNo);
		ps.executeUpdate();
		ps.close();
		// The bill is queued for insert before LedgerDeal runs, but the batches run only
		// afterwards: ledger detail and ledger totals first, then the bill.
		CalcAheadPay CalcAheadPay = new CalcAheadPay();
		CalcAheadPay.CalcBackBill(mp, BackBill);
		BackBill.InsertBackBill();
		LedgerDeal(LedgerDetail, Ledger, mp, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
		LedgerDetail.executeBatch();
		Ledger.executeBatch();
		BackBill.executeBatch();
		LoanBalance.close();
		LedgerDetail.close();
		Ledger.close();
		BackBill.close();
	}



	/**
	 * 说明: 还款金额依次冲抵预收管理费、预收手续费、罚息、输入的罚息、费用，剩余部分记入代垫款
	 * @param TransNo 交易流水号
	 * @param PutOutNo 借据号
	 * @param PayAmt 还款金额
	 * @param FeeAmt 费用金额
	 * @param PayFine 罚息
	 * @param ActualFine 输入的罚息
	 * @throws Exception 
	 */
	public void IrrRepayLoan(String TransNo, String PutOutNo, double PayAmt,
							double FeeAmt, double PayFine, double ActualFine,LoanBalance loanbalance,String OperateDate 
							,String tranSchannel ,Connection Conn) throws Exception{
		//剩余还款金额，实还管理费
		double  PayMount2=0.0,PayMount1=0.0;
		// Splits a repayment of PayAmt over the items in the documented order and books any rest
		// as advance. It then inserts a type 07 bill, reduces the prepaid fees on business_putout
		// and posts the ledger entries. The LoanBalance values come from the caller; the object is
		// opened for update here and closed at the end of this method.
		LedgerDetail ledgerdetail = new LedgerDetail();
		LedgerGeneral ledgergeneral = new LedgerGeneral();
		BackBill backbill = new BackBill();
		
		loanbalance.OpenUpdateLoanBalance(Conn);
		ledgerdetail.OpenInsertLedgerDetail(Conn);
		ledgergeneral.OpenUpAndInLedgerGeneral(Conn);
		backbill.OpenInsertBackBill(Conn);

		//输入参数整理
		HashMap pInputPara = new HashMap();
		
		double FeeInte=0,FeeCorp=0,PayFeeAmt7=0;//预收费用，代垫款
		//查询预收费用
		PreparedStatement ps = Conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		// Reads the loan's prepaid fee interest and fee principal from business_putout by
		// PutOutNo, rounded to two decimals. Both stay 0 when no row is found.
		ps.setString(1,PutOutNo);
		ResultSet  rs=ps.executeQuery();
		if(rs.next()){
			FeeInte=NumberTools.round(rs.getDouble("payfeeinte"),2);
			FeeCorp=NumberTools.round(rs.getDouble("payfeecorp"), 2);
		}
		rs.close();
		ps.close();
		
		//生成流水号
		String SerialNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		// The bill number is a fresh Back_Bill number, and the serial is TransNo followed by it.
		String SerialNo2=TransNo+SerialNo;
			
		pInputPara = SetInputPara(pInputPara,"TransNo",TransNo);//流水号
		pInputPara = SetInputPara(pInputPara,"BillNo",SerialNo);//回收单号
		pInputPara = SetInputPara(pInputPara,"SerialNo",SerialNo2);//流水号
		pInputPara = SetInputPara(pInputPara,"AccDate",OperateDate);//操作时间
		pInputPara = SetInputPara(pInputPara,"DeductType","S");//抵扣类型
		pInputPara = SetInputPara(pInputPara,"PutOutNo",PutOutNo);//借据号
		pInputPara = SetInputPara(pInputPara,"STerm",loanbalance.getSTerm());//期次
		// AheadNum is stored as the string "0" here, not as a number.
		pInputPara = SetInputPara(pInputPara,"AheadNum","0");//提前还款标志
		pInputPara = SetInputPara(pInputPara,"BillType", "07");//还款方式
		pInputPara = SetInputPara(pInputPara,"PayDate", OperateDate);//还账日期
		pInputPara = SetInputPara(pInputPara,"SendDate", OperateDate+" "+StringFunction.getTodayNow().substring(11,19));//入账时间
		pInputPara = SetInputPara(pInputPara,"Currency",loanbalance.getCurrency());//币种
		pInputPara = SetInputPara(pInputPara,"OrgID",loanbalance.getOrgID());//机构
		pInputPara = SetInputPara(pInputPara,"LoanTerm",loanbalance.getLoanTerm());//贷款年限
		pInputPara = SetInputPara(pInputPara,"BusinessType",loanbalance.getBusinessType());//业务品种
		pInputPara = SetInputPara(pInputPara,"GracePeriod",loanbalance.getGracePeriod());//宽限期
		pInputPara = SetInputPara(pInputPara,"CustomerType",loanbalance.getCustomerType());//客户类型
		pInputPara = SetInputPara(pInputPara,"BankCodeNo",loanbalance.getBankCodeNo());//渠道编码
		pInputPara = SetInputPara(pInputPara,"TopBusinessType",loanbalance.getTopBusinessType());//大产品类型
		
		// Step one, the prepaid management fee, takes at most its own amount. Example with PayAmt
		// 500, FeeInte 100, FeeCorp 150, PayFine 30, ActualFine 20 and FeeAmt 50: PayMount1 is 100
		// and 400 is left.
		if(PayAmt>FeeInte){
			PayMount2=PayAmt-FeeInte;
			PayMount1=FeeInte;
		}else{
			PayMount1=PayAmt;
			PayMount2=0;
		}
		
		// Step two, the handling fee: the 400 left covers all 150, leaving 250. If less had been
		// left, FeeCorp would be cut down to what remained and nothing would be left.
		if(PayMount2>FeeCorp){
			PayMount2=PayMount2-FeeCorp;
			FeeCorp=FeeCorp;
		}else{
			FeeCorp=PayMount2;
			PayMount2=0;
		}
	
		// Steps three and four, the fine and then the entered fine, are subtracted only while the
		// rest is larger; otherwise the rest becomes 0. In the example 250 - 30 = 220, then 220 -
		// 20 = 200.
		if(PayMount2>PayFine){
			PayMount2=PayMount2-PayFine;
		}else{
			PayMount2=0;
		}
		
		if(PayMount2>ActualFine){
			PayMount2=PayMount2-ActualFine;
		}else{
			PayMount2=0;
		}
		
		// Step five, the fee, takes up to FeeAmt: 200 - 50 = 150. With less left, FeeAmt shrinks
		// to the rest and the rest becomes 0.
		if(PayMount2>FeeAmt){
			PayMount2=PayMount2-FeeAmt;
			FeeAmt=FeeAmt;
		}else{
			FeeAmt=PayMount2;
			PayMount2=PayMount2-FeeAmt;
		}
		
		//剩余金额记入代垫款
		if(PayMount2>0){
			// The 150 left in the example becomes the advance amount PayDaiAmt; a rest of 0 leaves
			// the advance at 0.
			PayFeeAmt7=PayMount2;
		}
		
		
		// Edge case: PayAmt 120 with FeeInte 100 and FeeCorp 150 gives PayFeeInte 100 and
		// PayFeeCorp 20, with 0 for fee and advance.
		pInputPara = SetInputPara(pInputPara,"PayFeeCorp",NumberTools.round(FeeCorp, 2));//手续费
		pInputPara = SetInputPara(pInputPara,"PayFeeInte",NumberTools.round(PayMount1, 2));//管理费
		pInputPara = SetInputPara(pInputPara,"PayDaiAmt",NumberTools.round(PayFeeAmt7, 2));//代垫款
		pInputPara = SetInputPara(pInputPara,"PayForSum",NumberTools.round(FeeAmt, 2));//费用
		// The two fines are stored exactly as passed in; the steps above do not reduce them.
		pInputPara = SetInputPara(pInputPara,"ActualOutinteFine",PayFine);//实还罚息
		pInputPara = SetInputPara(pInputPara,"ActuaLinnerInteFine",ActualFine);//实还滞纳金
		
		//还贷款申请表已申请费用
		
		PreparedStatement ps1= Conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");

			// The management fee and handling fee used here are subtracted from business_putout,
			// so later repayments see smaller prepaid balances.
			ps1.setDouble(1, PayMount1);
			ps1.setDouble(2, FeeCorp);
			ps1.setString(3, PutOutNo);
			ps1.executeUpdate();
			ps1.close();
			
				
		//计算还款计划表	
		new CalcAheadPay().CalcBackBill(pInputPara, backbill);
		
		// The bill is queued first and LedgerDeal posts the entries. The three batches then run in
		// the order ledger detail, ledger totals, bill.
		backbill.InsertBackBill();
		//汇总分户账
		LedgerDeal(ledgerdetail,ledgergeneral,pInputPara,register("LoanBalance",
				loanbalance).register("BackBill",backbill));
		
		ledgerdetail.executeBatch();
		ledgergeneral.executeBatch();
		backbill.executeBatch();

		//关闭连接
		loanbalance.close();
		ledgerdetail.close();
		ledgergeneral.close();
	    backbill.close();
	}

	/**
	 *　提前放款
	 * @throws Exception 
	 */
	public void AutoIrrPutOut(String TransNo,String PutoutNo,String OperateDate,Connection Conn) throws Exception {
		// Posts the fee charges at loan disbursement. Fee amounts come from the loan's fee list,
		// LedgerDeal posts them, and insertBackBillDC then records a posted type 01 bill with zero
		// repayment amounts. Any failure rolls back the connection and rethrows.
		try 
		{  
			DateTools.getStringDate(OperateDate);
			//生成流水号
			String SerialNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			// SerialNo is the new bill number, and SerialNo2 the ledger serial TransNo + bill
			// number.
			String SerialNo2=TransNo+SerialNo;
			//提前放款
			LedgerDetail ledgerdetail = new LedgerDetail();
			LedgerGeneral ledgergeneral = new LedgerGeneral();
			BackBill backbill = new BackBill();
			LoanBalance Loanbalance = new LoanBalance();
			backbill.OpenInsertBackBill(Conn);
			Loanbalance.OpenUpdateLoanBalance(Conn);
			ledgerdetail.OpenInsertLedgerDetail(Conn);
	 		ledgergeneral.OpenUpAndInLedgerGeneral(Conn);
	 		
	 		Loanbalance.SetLoanBalance(PutoutNo,Conn);
			// OPPahead, the loan's total fee value, becomes the prepaid fee PayFeeAmt. It is read
			// before the fee list is loaded below.
			double OPPahead=Loanbalance.getFeeTolValue();
			
			AcctFeeInfo Feeinfo=new AcctFeeInfo();
			Loanbalance.setFeeList(Feeinfo.createAcctFeeInfoList(Loanbalance.getPutOutNo(),"Loan", Conn));
			// Loads the loan's fee records and sets PayAmount1 to the amount of fee code 002, so
			// the registered LoanBalance carries that amount into LedgerDeal.
			Loanbalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(Loanbalance,"002"));
			
			double OPLoan = 0;
			// OPLoan is the total of fee type 01, read from the fee list set just above.
			OPLoan = AcctFeeInfo.getFeeAmtByType(Loanbalance, "01");
			//输入参数整理	
			HashMap pInputPara = new HashMap<String,AttributeField>();
			// PayFeeAmt is rounded to two decimals, while AccountFee below keeps the unrounded
			// total.
			pInputPara = SetInputPara(pInputPara,"PayFeeAmt",NumberTools.round(OPPahead, 2));//预收费
			pInputPara = SetInputPara(pInputPara,"FeeAmt",OPLoan);//提前收费
			pInputPara = SetInputPara(pInputPara,"LoanTerm",Loanbalance.getLoanTerm());//贷款年限
			pInputPara = SetInputPara(pInputPara,"BusinessType",Loanbalance.getBusinessType());//业务品种
			pInputPara = SetInputPara(pInputPara,"OrgID",Loanbalance.getOrgID());	//机构
			pInputPara = SetInputPara(pInputPara,"TransNo",TransNo);// 流水号
			pInputPara = SetInputPara(pInputPara,"BillType","01");//还款方式
			pInputPara = SetInputPara(pInputPara,"AccDate", OperateDate);//操作日期
			pInputPara = SetInputPara(pInputPara,"PayDate", OperateDate);//还款日期
			pInputPara = SetInputPara(pInputPara,"PutOutNo",PutoutNo);//借据号
			pInputPara = SetInputPara(pInputPara,"Currency",Loanbalance.getCurrency());//币种
			pInputPara = SetInputPara(pInputPara,"BillNo",SerialNo);//回收单号
			pInputPara = SetInputPara(pInputPara,"SerialNo",SerialNo2);//流水号
			pInputPara = SetInputPara(pInputPara,"BankCodeNo",Loanbalance.getBankCodeNo());//渠道编码			
			pInputPara = SetInputPara(pInputPara,"AccountFee",OPPahead);//账户费用
			pInputPara = SetInputPara(pInputPara,"FeeAmt",OPLoan);//收费
			pInputPara = SetInputPara(pInputPara,"SendDate", StringFunction.getTodayNow());//入账日期
			pInputPara = SetInputPara(pInputPara,"TopBusinessType",Loanbalance.getTopBusinessType());//大产品类型
			
			// The ledger batches run before the bill is written. insertBackBillDC executes and
			// closes the bill statement itself.
			LedgerDeal(ledgerdetail,ledgergeneral,pInputPara,register("LoanBalance",
					Loanbalance).register("BackBill",backbill));	
			ledgerdetail.executeBatch();
			ledgergeneral.executeBatch();
			
			insertBackBillDC(Loanbalance,backbill,OperateDate,SerialNo,pInputPara);
			//关闭连接  
			Loanbalance.close();  
			ledgerdetail.close();
			ledgergeneral.close();
			Feeinfo.close();
			
		} catch (Exception e) {
		     // The rollback undoes everything on the connection not yet committed, including work
		     // the caller did before this call.
		     Conn.rollback();
		     throw e;
		} 

	}
	
	/**
	 * 插入backbill
	 * @throws Exception 
	 */
	
	public void insertBackBillDC(LoanBalance loanbalance,BackBill backbill,String OperateDate,String serialno,HashMap<String,AttributeField> pHashMap) throws Exception {
		
		// Builds a type 01 bill for term 0 with every interest, principal and fine amount at 0 and
		// BillStatus "1", so it is stored as already posted. Only AccountFee (from PayFeeAmt) and
		// AccountOpenFee (from FeeAmt) carry amounts. The bill statement is executed and closed
		// here, so the caller must not queue more work on backbill afterwards.
		backbill.setPutOutNo(loanbalance.getPutOutNo());
		backbill.setBillNo(serialno);
		backbill.setCurrency(loanbalance.getCurrency());
		backbill.setBillType("01");
		backbill.setSTerm(0);
		backbill.setAheadNum(0);
		backbill.setTerm(0);
		backbill.setPayDate(OperateDate);
		backbill.setAccDate(OperateDate);
		backbill.setPayInte(0);
		backbill.setActualInte(0);
		backbill.setPayInnerInte(0);
		backbill.setActualInnerInte(0);
		backbill.setPayOutInte(0);
		backbill.setActualOverdueCorp(0);
		backbill.setActualOutInte(0);
		backbill.setPayInnerInteFine(0);
		backbill.setPayOutInteFine(0);
		backbill.setActualInnerInteFine(0);
		backbill.setActualOutInteFine(0.00);
		backbill.setBillStatus("1");
		backbill.setAccountFee(getDoubleInputPara(pHashMap,"PayFeeAmt"));
		backbill.setAccountOpenFee(getDoubleInputPara(pHashMap,"FeeAmt"));
		backbill.setSendDate(StringFunction.getTodayNow());
		backbill.InsertBackBill();
		backbill.executeBatch();
		//关闭连接
		backbill.close();
	}

/**
	 * 手工代偿罚息入帐
	 * @throws Exception 
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String DXHMonyNo,Connection Conn) throws Exception {
		//回收单号，流水号，交易渠道
		String SerialNo="",SerialNo2="",tranSchannel="";
		// Posts an unposted type 21 bill as a new type 06 bill. It pro-rates the current term's
		// fees from the last due date, or from the disbursement date, up to the bill's accounting
		// date. Those fees and the bill's amounts go into the map; the new bill is then inserted,
		// the loan's AheadNum is incremented and the ledger entries are posted.
		double MyInte=0,PayMyInte=0,PayFeeAmt2=0;

		LedgerDetail detail = new LedgerDetail();  
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance dcloanbalance = new LoanBalance();
		BackBill backbill = new BackBill();  
		LoanBackStatus loanbackstatus = new LoanBackStatus();
		// Both update and insert statements are opened on the bill; this flow only queues an
		// insert.
		backbill.OpenUpdateBackBill(Conn);
		dcloanbalance.OpenUpdateLoanBalance(Conn);
		loanbackstatus.OpenInsertLoanBackStatus(Conn);
		loanbackstatus.OpenDeleteLoanBackStatus(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);  
		backbill.OpenInsertBackBill(Conn);

		String PutOutNo="",AccDate="";
		//提取代偿情况(金额，借据号，入帐日期)
		String Sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate," +
				"bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno=? ";
		// Reads the loan number, accounting date and channel of the type 21 bill. When no such
		// bill matches, PutOutNo and AccDate stay empty.
		PreparedStatement st = Conn.prepareStatement(Sql);
		st.setString(1, BillNo);
		ResultSet rs = st.executeQuery();
		if (rs.next()){
			PutOutNo=rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			AccDate=rs.getString("AccDate");
			tranSchannel=rs.getString("TranSchannel");
		}
		rs.close();  
		st.close();  
		//取出贷款信息，当前执行期次
		dcloanbalance.SetLoanBalance(PutOutNo,Conn);

		//得到当前期次的延期费用、费用利息和费用
		PreparedStatement ps=Conn.prepareStatement("select paydate, putoutday," +
				"feedeferredvalue," +
				"feeinte," +
				"payamount1" +
				" from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// The current term is one past the last term due before AccDate. nvl turns a missing
		// maximum into 0, so a loan with no earlier due date reads term 1. The values stay 0 if
		// that term has no row.
		ps.setString(1,PutOutNo);
		ps.setString(2,PutOutNo);
		ps.setString(3,AccDate);
		rs=ps.executeQuery();
		if(rs.next()){
			rs.getInt("putoutday");
			MyInte=rs.getDouble("feedeferredvalue");
			PayMyInte=rs.getDouble("feeinte");
			PayFeeAmt2=rs.getDouble("payamount1");
			
		}
		rs.close();
		ps.close();
		
		double Fee01=0,Fee02=0;//费用金额
		String PayDate="";//费用起算日期
		//还款期次为1
		if(dcloanbalance.getSTerm()==1){
			
			// First term: the fee base is taken from the loan's fee list (the type 01 total and
			// the total fee value), and pro-rating starts at the disbursement date.
			AcctFeeInfo Feeinfo = new AcctFeeInfo();
			dcloanbalance.setFeeList(Feeinfo.createAcctFeeInfoList(dcloanbalance.getPutOutNo(),"Loan", Conn));
			Fee01=AcctFeeInfo.getFeeAmtByType(dcloanbalance, "01");
			Fee02=dcloanbalance.getFeeTolValue();
			PayDate=dcloanbalance.getPutOutDate();

			
		}else{//否则，取还款期次之前最近一次还款的费用余额、管理费
			
			// Later terms take the remaining consulting fee, remaining fee principal and due date
			// of the last term due before AccDate. When no such term is found, the fee-list values
			// used for term 1 apply instead.
			ps=Conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			ps.setString(1, PutOutNo);
			ps.setString(2, PutOutNo);
			ps.setString(3, AccDate);
			rs=ps.executeQuery();
			if(rs.next()){
				Fee01=rs.getDouble("confeeremain");
				Fee02=rs.getDouble("feeremaincorp");
				PayDate=rs.getString("paydate");

			}else{
				AcctFeeInfo Feeinfo = new AcctFeeInfo();
				dcloanbalance.setFeeList(Feeinfo.createAcctFeeInfoList(dcloanbalance.getPutOutNo(),"Loan", Conn));
				Fee01=AcctFeeInfo.getFeeAmtByType(dcloanbalance, "01");
				Fee02=dcloanbalance.getFeeTolValue();
				PayDate=dcloanbalance.getPutOutDate();
			}
			rs.close();
			ps.close();
		}
	
	
		//查询待入账的代偿回收单
		ps = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte," +
				"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		// Only an unposted type 21 bill continues; otherwise the method only closes its resources.
		ps.setString(1, BillNo);
		rs=ps.executeQuery();

		if(rs.next()){
			//生成流水号
			SerialNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			// The new bill gets a fresh number, but the serial number is built from the original
			// bill as TransNo + BillNo.
			SerialNo2=TransNo+BillNo;
			
			//输入参数整理
			HashMap pInputPara = new HashMap<String,AttributeField>();
			pInputPara = SetInputPara(pInputPara,"TransNo",TransNo);
			pInputPara = SetInputPara(pInputPara,"BillNo",SerialNo);
			pInputPara = SetInputPara(pInputPara,"SerialNo",SerialNo2);
			pInputPara = SetInputPara(pInputPara,"AccDate",rs.getString("AccDate"));
			pInputPara = SetInputPara(pInputPara,"DeductType","S");
			pInputPara = SetInputPara(pInputPara,"PutOutNo",rs.getString("PutOutNo"));
			pInputPara = SetInputPara(pInputPara,"STerm",rs.getInt("STerm"));
			pInputPara = SetInputPara(pInputPara,"Term",rs.getInt("STerm"));
			// The new bill is recorded as type 06, with Term equal to STerm.
			pInputPara = SetInputPara(pInputPara,"BillType","06");
			pInputPara = SetInputPara(pInputPara,"PayDate",rs.getString("PayDate"));
			pInputPara = SetInputPara(pInputPara,"SendDate",rs.getString("SendDate"));
			// The loan's AheadNum goes up by one before it enters the map, and UpdateLoanBalance
			// saves the new value. Example: 2 becomes 3.
			dcloanbalance.setAheadNum(dcloanbalance.getAheadNum()+1);
			pInputPara = SetInputPara(pInputPara,"AheadNum",dcloanbalance.getAheadNum());//提前还款笔数
			pInputPara = SetInputPara(pInputPara,"Currency",dcloanbalance.getCurrency());//币种
			pInputPara = SetInputPara(pInputPara,"OrgID",dcloanbalance.getOrgID());//机构
			pInputPara = SetInputPara(pInputPara,"LoanTerm",dcloanbalance.getLoanTerm());//贷款年限
			pInputPara = SetInputPara(pInputPara,"BusinessType",dcloanbalance.getBusinessType());//业务品种
			pInputPara = SetInputPara(pInputPara,"GracePeriod",dcloanbalance.getGracePeriod());//宽限期
			pInputPara = SetInputPara(pInputPara,"TopBusinessType",dcloanbalance.getTopBusinessType());//大产品类型
			pInputPara = SetInputPara(pInputPara,"PayInte",rs.getDouble("PayInte"));//应收利息
			pInputPara = SetInputPara(pInputPara,"ActualInte",rs.getDouble("ActualInte"));//实收利息
			
			pInputPara = SetInputPara(pInputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));//逾期本金
			pInputPara = SetInputPara(pInputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));//实收逾期本金
			pInputPara = SetInputPara(pInputPara,"PayAmount1",rs.getDouble("PayAmount1"));//应还费用
			pInputPara = SetInputPara(pInputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));//实还费用
			pInputPara = SetInputPara(pInputPara,"BankCodeNo",dcloanbalance.getBankCodeNo());//机构编码
			pInputPara = SetInputPara(pInputPara,"Poundage",rs.getDouble("Poundage"));//滞纳金
			pInputPara = SetInputPara(pInputPara,"batchserialno",rs.getString("batchserialno"));//批次
			pInputPara = SetInputPara(pInputPara,"TranSchannel",tranSchannel);//交易渠道
			pInputPara = SetInputPara(pInputPara,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			// Days counts from the fee start date (last due date or disbursement date) to the
			// bill's accounting date.
			int  Days=DateTools.getDays(PayDate,rs.getString("AccDate"));

			//按每月30天折算到入账日
			double MY=MyInte/30*Days;
			// Example: a deferred fee of 60 per month over 15 days gives 60 / 30 * 15 = 30.00, and
			// a fee interest of 20 gives PayMonyInte 10.00.
			pInputPara = SetInputPara(pInputPara,"MonyInte",NumberTools.round(MY,2));
			double PMY=PayMyInte/30*Days;
			pInputPara = SetInputPara(pInputPara,"PayMonyInte",NumberTools.round(PMY, 2));
			pInputPara = SetInputPara(pInputPara,"ConFeeInte",NumberTools.round(Fee01, 2));
			// FeeRemainCorp is the ledger balance of subject 240103002 for top business type 020
			// with the listed bank code, and of 240101002 otherwise. It is 0 when the loan has no
			// ledger balances.
			double FeeRemainCorp=0;
			//按产品类型和渠道取分户账中的费用余额
			HashMap liu = LedgerGeneral.getBalance(dcloanbalance.getPutOutNo(),Conn);

			if(liu.size()>0){
				if("020".equals(dcloanbalance.getTopBusinessType())&&"RL20151210000001".equals(dcloanbalance.getBankCodeNo())) {
					FeeRemainCorp=(Double)liu.get("240103002");					
				} else {
					FeeRemainCorp=(Double)liu.get("240101002");
				}
			}

			// Deferred fee left after this bill, e.g. 200 - 30 = 170.00.
			pInputPara = SetInputPara(pInputPara,"PayDeferFee",NumberTools.round(FeeRemainCorp-MY, 2));

			// PayFeeInte repeats the pro-rated fee interest, while PayFeeCorp is the full fee base
			// Fee02.
			double MQ=PayMyInte/30*Days;
			pInputPara = SetInputPara(pInputPara,"PayFeeInte",NumberTools.round(MQ, 2));
			pInputPara = SetInputPara(pInputPara,"PayFeeCorp",NumberTools.round(Fee02, 2));
			
			pInputPara = SetInputPara(pInputPara,"LateFeeAmt",rs.getDouble("Poundage"));
			// Late fee plus actual paid fee amount, e.g. 5 + 40 = 45.
			pInputPara = SetInputPara(pInputPara,"PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
			
			// The term's payamount1 is pro-rated the same way, e.g. 90 / 30 * 15 = 45.00.
			MQ=PayFeeAmt2/30*Days;
			pInputPara = SetInputPara(pInputPara,"PayPauntFeeAmt",NumberTools.round(MQ, 2));
			//计算还款计划表
			new CalcAheadPay().CalcBackBill(pInputPara, backbill);			
			// The source bill's batch serial number is set after CalcBackBill has run, so the
			// inserted row carries it.
			backbill.setBatchSerialNo(getStringInputPara(pInputPara,"batchserialno"));
			backbill.InsertBackBill();
			dcloanbalance.UpdateLoanBalance();
			//汇总分户账
			LedgerDeal(detail,general,pInputPara,register("LoanBalance",
					dcloanbalance).register("BackBill",backbill));

			// The batches run in the order bill, status, loan balance, ledger detail, ledger
			// totals; the loan's totals are then refreshed.
			backbill.executeBatch();
			loanbackstatus.executeBatch();
			dcloanbalance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(pInputPara,"PutOutNo"),Conn);
		}

		backbill.close();
		loanbackstatus.close();
		dcloanbalance.close();
		detail.close();
		general.close(); 
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();

	}


	


	//提前还本处理
	public void HandAheadPayAcc(String TransNo,String BillNo,String ApprovalMark,Connection connection) throws Exception{
		// Posts an early principal repayment from a type 21 bill. It refuses principal above the
		// loan's normal plus overdue balance. It then clears and refills the temporary status copy
		// and deletes the status rows through DeleteLoanBackStatus with ApprovalMark. CalcAheadPay
		// then builds the new status rows, the bill and the loan balance, and the ledger entries
		// are posted.
		String SerialNo="";
		
		String PutOutNo="";
		String TransSchannel="";
		double ActualOverdueCorp=0.00;

		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();
		
		// Opens delete and insert statements on the status table and on its temporary copy; the
		// steps below use them in a fixed order.
		backBill.OpenUpdateBackBill(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		loanBackStatus.OpenInsertLoanBackStatus(connection);
		loanBackStatus.OpenDeleteLoanBackStatus(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		loanBackStatus.OpenDeleteLoanBackStatusTemp(connection);
		loanBackStatus.OpenInsertLoanBackStatusTemp(connection);


		ResultSet rs1;
		// Reads the loan number, early principal and channel of the type 21 bill. BillStatus is
		// not checked here, only in the query further down.
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement pstmt = connection.prepareStatement(sql);
		pstmt.setString(1,BillNo);
		rs1=pstmt.executeQuery();	
		if(rs1.next()){
			PutOutNo=rs1.getString("PutOutNo");
			ActualOverdueCorp=rs1.getDouble("ActualOverdueCorp");			
			TransSchannel=rs1.getString("TranSchannel");
		}
		
		rs1.close();
		pstmt.close();
		//判断提前还款本金是否大于正常余额
		loanBalance.SetLoanBalance(PutOutNo, connection);		
		// For a loan whose LineID equals the listed value, the balance check is skipped.
		if("RL20150629000003".equals(loanBalance.getLineID()))
		{
			
		}else{
			// Both sides are rounded to two decimals first. Example: principal 10000.00 against
			// normal 9000.00 plus overdue 500.00 = 9500.00 throws, while 9500.00 passes.
			if(NumberTools.round(ActualOverdueCorp,2)>NumberTools.round((loanBalance.getNormalBalance()+loanBalance.getOverDueBalance()),2)){
				throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
			}
		}
		// The temporary copy is cleared and refilled before DeleteLoanBackStatus runs on the same
		// loan, so the copy is taken while the status rows still exist.
		loanBackStatus.DeleteLoanBackStatusTemp(PutOutNo,connection);
		loanBackStatus.InsertLoanBackStatusTemp(PutOutNo,connection);
		loanBackStatus.DeleteLoanBackStatus(PutOutNo, ApprovalMark,connection);
		//提前还款复核处理
		PreparedStatement p2= connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		p2.setString(1,BillNo);
		ResultSet rs=p2.executeQuery();
		if(rs.next()){

				// The serial is TransNo + BillNo; the bill keeps its own number and is updated in
				// place.
				SerialNo=TransNo+BillNo;
				
				HashMap backBillMap = new HashMap<String, AttributeField>();
				backBillMap = SetInputPara(backBillMap, "TransNo", TransNo);
				backBillMap = SetInputPara(backBillMap, "BillNo", BillNo);
				backBillMap = SetInputPara(backBillMap, "SerialNo", SerialNo);
				backBillMap = SetInputPara(backBillMap, "AccDate", rs.getString("AccDate"));
				backBillMap = SetInputPara(backBillMap, "DeductType", "S");
				backBillMap = SetInputPara(backBillMap, "PutOutNo", rs.getString("PutOutNo"));
				backBillMap = SetInputPara(backBillMap, "STerm", rs.getInt("STerm"));
				backBillMap = SetInputPara(backBillMap, "Term", rs.getInt("STerm"));
				backBillMap = SetInputPara(backBillMap, "BillType", rs.getString("BillType"));
				backBillMap = SetInputPara(backBillMap, "PayDate", rs.getString("PayDate"));
				backBillMap = SetInputPara(backBillMap, "SendDate", rs.getString("SendDate"));
				// The loan's early-repayment count goes up by one, e.g. from 0 to 1, and both the
				// map and the loan record carry the new value.
				int AheadNum = loanBalance.getAheadNum()+1;				
				loanBalance.setAheadNum(AheadNum);				
				
				HashMap cblpara;
				// cblpara is the map returned after AheadNum is added to backBillMap, and the
				// remaining fields are added to it.
				cblpara = SetInputPara(backBillMap, "AheadNum", loanBalance.getAheadNum());
				cblpara = SetInputPara(cblpara, "Currency", loanBalance.getCurrency());
				cblpara = SetInputPara(cblpara, "OrgID", loanBalance.getOrgID());
				cblpara = SetInputPara(cblpara, "LoanTerm", loanBalance.getLoanTerm());
				cblpara = SetInputPara(cblpara, "BusinessType", loanBalance.getBusinessType());
				cblpara = SetInputPara(cblpara, "GracePeriod", loanBalance.getGracePeriod());
				cblpara = SetInputPara(cblpara, "TopBusinessType", loanBalance.getTopBusinessType());
				cblpara = SetInputPara(cblpara, "PayInte", rs.getDouble("PayInte"));
				cblpara = SetInputPara(cblpara, "ActualInte", rs.getDouble("ActualInte"));
				cblpara = SetInputPara(cblpara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
				cblpara = SetInputPara(cblpara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
				cblpara = SetInputPara(cblpara, "PayAmount1", rs.getDouble("PayAmount1"));
				cblpara = SetInputPara(cblpara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
				cblpara = SetInputPara(cblpara, "BankCodeNo", loanBalance.getBankCodeNo());										
				cblpara = SetInputPara(cblpara, "Poundage", rs.getDouble("Poundage"));
				cblpara = SetInputPara(cblpara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
				cblpara = SetInputPara(cblpara, "TopBusinessType", loanBalance.getTopBusinessType());
				cblpara = SetInputPara(cblpara, "TranSchannel", TransSchannel);
				double FactPayInnerFine=0.00;
				HashMap loanBlanMap;
				// FactPayInnerFine comes from LedgerGeneral.getBalance with the "LAS" argument. It
				// is the balance of subject 112205004 for top business type 020 with the listed
				// bank code, and of 112201001 otherwise.
				loanBlanMap=LedgerGeneral.getBalance(PutOutNo, "LAS", connection);
				if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
				FactPayInnerFine=NumberTools.toDouble((Double)loanBlanMap.get("112205004"));
				else FactPayInnerFine=NumberTools.toDouble((Double)loanBlanMap.get("112201001"));
				// FeeInte is the fee actually paid minus that ledger balance, e.g. 120 - 80 = 40.
				cblpara=SetInputPara(cblpara, "FeeInte", rs.getDouble("ActualPayAmount1")-FactPayInnerFine);
		        double AvgFeeAmt = 0;
		        // AvgFeeAmt is the ledger balance of subject 240101001, but only for the listed
		        // bank code with business type 1010160; otherwise it is 0. AvgInte is always 0
		        // here.
		        if (loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")) {
		            HashMap hm = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), connection);
		            AvgFeeAmt = NumberTools.toDouble(((Double) hm.get("240101001")).doubleValue());
		        }
		        cblpara = SetInputPara(cblpara, "AvgFeeAmt", AvgFeeAmt);
		        cblpara=SetInputPara(cblpara, "AvgInte", 0.0);
				CalcAheadPay calc=new CalcAheadPay();

				// CalcAheadPay fills the bill, the new status rows and the loan balance from the
				// same map. The status rows are then inserted, and the loan balance and bill are
				// updated.
				calc.CalcBackBill(cblpara, backBill);
				calc.CalcLoanBackStatus(cblpara, loanBackStatus);
				calc.CalcPreLoanBalance(cblpara, loanBalance);
				loanBackStatus.InsertLoanBackStatus();
				loanBalance.UpdateLoanBalance();
				backBill.UpdateBackBill();
				LedgerDeal(ledgerDetail, ledgerGeneral, cblpara,register("LoanBalance",loanBalance).register("BackBill",backBill));
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				String AccNo=getStringInputPara(cblpara,"PutOutNo");
				UpdateLedgerGeneral ledggeral=new UpdateLedgerGeneral();
				// Refreshes the loan's ledger totals once all batches have run.
				ledggeral.HandLedgerGeneral(AccNo, connection);
		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if(rs!=null)
			rs.close();
		if(p2!=null)
			p2.close();
	}
	//处理FreePayAmount单据（类型21或15）
	public void HandFreePayAmount(String TransNo,String BillNo,String ApprovalMark,Connection connection) throws Exception{
		// Posts the bill found by BillNo, whatever its BillStatus. A type 21 bill produces a new
		// type 15 bill carrying its free amounts, inserted through CalcAheadPay. Any other type,
		// such as 15, is reposted in place through CalcLoanPay with zero free amounts, after which
		// the repayment status and loan balance are recalculated and the payoff flags updated.
		// Both paths post ledger entries and refresh the loan's totals.
		String SerialNo="";
		String SerialNo1="";
		String PutOutNo="";
		String TransSchannel="";
		String bankflag="";
		String BankCodeNo="";
		double FreePayAmount=0.00;
		double FreeConsultAmount=0.00;
		double FreePayCorp=0.00;
		double FreePayInte=0.00;
		double FreeBankPayCorp=0.00;
		double FreeBankPayInte=0.00;

		double managerFeeCorp=0.00;
		double managerFeeInte=0.00;
		double PayOutInte=0.00;
		double ActualOutInte=0.00;
		double ActualPayAmount1=0.00;
		double PayInte=0.00;
		double ActualInte=0.00;
		double ActualOverdueCorp=0.00;
		double ActualInnerInte=0.00;
		double ActualOutInteFine=0.00;
		double ActualInnerInteFine=0.00;
		int term=0;
		String BillType="";

		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();
		LoanBackStatus payOffStatus = new LoanBackStatus();
		// SerialNo1 is the number for a new bill. The type 15 path replaces it in the map with the
		// existing BillNo.
		SerialNo1=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		// The bill insert, bill update and ledger statements are opened up front; the status and
		// loan balance statements are opened only on the update path.
		backBill.OpenUpdateBackBill(connection);
		backBill.OpenInsertBackBill(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpdateLedgerGeneral(connection);
		ledgerGeneral.OpenInsertLedgerGeneral(connection);

		
		// There is no BillStatus filter, so the bill is read in whatever state it is in.
		PreparedStatement p2= connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
															 	+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
															 	+ "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag,ManagerFeeCorp,ManagerFeeInte"
																+ "  FROM Back_Bill WHERE  BillNo=?  ");
		p2.setString(1,BillNo);
		ResultSet rs=p2.executeQuery();
		if(rs.next()){

			// On both paths the serial number is TransNo + the new bill number.
			SerialNo=TransNo+SerialNo1;
			PutOutNo=rs.getString("PutOutNo");
			BillType=rs.getString("BillType");
			ActualPayAmount1=rs.getDouble("ActualpayAmount1");
			ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
			ActualInte=rs.getDouble("ActualInte");
			ActualInnerInte=rs.getDouble("ActualInnerInte");
			ActualOutInte=rs.getDouble("ActualOutInte");
			ActualInnerInteFine=rs.getDouble("ActualInnerInteFine");
			ActualOutInteFine=rs.getDouble("ActualOutInteFine");
			FreeBankPayCorp=rs.getDouble("FreeBankPayCorp");
			FreeBankPayInte=rs.getDouble("FreeBankPayInte");
			FreePayAmount=rs.getDouble("FreePayAmount");
			FreePayCorp=rs.getDouble("FreePayCorp");
			FreePayInte=rs.getDouble("FreePayInte");	
			bankflag=rs.getString("bankflag");
			term=rs.getInt("STerm");
			managerFeeInte=rs.getDouble("ManagerFeeInte");
			managerFeeCorp=rs.getDouble("ManagerFeeCorp");	
		
			HashMap dbmap = new HashMap<String, AttributeField>();
			dbmap = SetInputPara(dbmap, "TransNo", TransNo);
			dbmap = SetInputPara(dbmap, "BillNo", SerialNo1);
			dbmap = SetInputPara(dbmap, "SerialNo", SerialNo);
			dbmap = SetInputPara(dbmap, "AccDate", rs.getString("AccDate"));
			dbmap = SetInputPara(dbmap, "DeductType", "S");
			dbmap = SetInputPara(dbmap, "PutOutNo", rs.getString("PutOutNo"));
			dbmap = SetInputPara(dbmap, "STerm", rs.getInt("STerm"));
			dbmap = SetInputPara(dbmap, "AheadNum", rs.getInt("AheadNum"));
			// The dc fine fields default to 0; only the type 15 path with bankflag CL overwrites
			// them.
			dbmap = SetInputPara(dbmap, "dcActualInnerFine", 0);
			dbmap = SetInputPara(dbmap, "dcActualOutFine", 0);
			
			
			// A type 21 bill becomes a new type 15 bill that copies the six free amounts. The
			// actual amounts are not put into the map on this path.
			if(BillType.equals("21"))
			{
				dbmap=SetInputPara(dbmap, "BillType", "15");
				dbmap = SetInputPara(dbmap, "FreePayAmount", rs.getDouble("FreePayAmount"));
				dbmap = SetInputPara(dbmap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				dbmap = SetInputPara(dbmap, "FreePayCorp", rs.getDouble("FreePayCorp"));
				dbmap = SetInputPara(dbmap, "FreePayInte", rs.getDouble("FreePayInte"));
				dbmap = SetInputPara(dbmap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				dbmap = SetInputPara(dbmap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			else if(BillType.equals("15"))
			{
				// Reads this term's status row through GetLedgerDetailList; it caps the dc amounts
				// for bankflag CL.
				LoanBackStatus stLoanBackList = new LoanBackStatus();
				stLoanBackList = new GetLedgerDetailList().getStemLoanBackList(PutOutNo,term,connection);
				// DeductType B and the original BillNo mean this path updates the existing bill
				// rather than creating one. All free amounts are set to 0.
				dbmap=SetInputPara(dbmap, "DeductType", "B");
				dbmap = SetInputPara(dbmap, "BillNo", BillNo);
				dbmap = SetInputPara(dbmap, "FreePayAmount", 0);
				dbmap = SetInputPara(dbmap, "FreeConsultAmount", 0);
				dbmap = SetInputPara(dbmap, "FreePayCorp", 0);
				dbmap = SetInputPara(dbmap, "FreePayInte", 0);
				dbmap = SetInputPara(dbmap, "FreeBankPayCorp", 0);
				dbmap = SetInputPara(dbmap, "FreeBankPayInte", 0);
				// For bankflag CL the bill's actual amounts are posted as read, and the dc amounts
				// are capped by what the term still owes.
				if("CL".equals(bankflag)) {
				 
					dbmap = SetInputPara(dbmap, "ActualpayAmount1", ActualPayAmount1);	
					dbmap = SetInputPara(dbmap, "ActualOverdueCorp", ActualOverdueCorp);
					dbmap = SetInputPara(dbmap, "ActualInte", ActualInte);
					dbmap = SetInputPara(dbmap, "ActualInnerInte", ActualInnerInte);
					
					dbmap = SetInputPara(dbmap, "ActualOutInte", ActualOutInte);
					
					dbmap = SetInputPara(dbmap, "ActualInnerInteFine", ActualInnerInteFine);
					dbmap = SetInputPara(dbmap, "ActualOutInteFine", ActualOutInteFine);					
					// dcActualCorp is the smaller of the term's unpaid dc principal and the actual
					// overdue principal. Example: dc due 1000 with 200 paid leaves 800, so an
					// actual of 900 gives 800 and an actual of 500 gives 500.
					if((stLoanBackList.getDcPayCorp()-stLoanBackList.getDcActualCorp())>ActualOverdueCorp)
					{
						dbmap = SetInputPara(dbmap, "dcActualCorp", ActualOverdueCorp);
					}else dbmap = SetInputPara(dbmap, "dcActualCorp", stLoanBackList.getDcPayCorp()-stLoanBackList.getDcActualCorp());

					// The same rule applies to interest, against the sum of regular, inner and
					// outer interest: 50 unpaid against 30 + 10 + 5 = 45 gives 45.
					if((stLoanBackList.getDcPayInte()-stLoanBackList.getDcActualInte())>(ActualInte+ActualInnerInte+ActualOutInte))
					{
						dbmap = SetInputPara(dbmap, "dcActualInte", ActualInte+ActualInnerInte+ActualOutInte);
					}else dbmap = SetInputPara(dbmap, "dcActualInte", stLoanBackList.getDcPayInte()-stLoanBackList.getDcActualInte());
					
					// The dc inner fine takes the manager fee interest, and the dc outer fine
					// takes the manager fee principal.
					dbmap = SetInputPara(dbmap, "dcActualInnerFine", managerFeeInte);
					dbmap = SetInputPara(dbmap, "dcActualOutFine", managerFeeCorp);		
				}
				else if("TQ".equals(bankflag)) {
					// For bankflag TQ the fee paid is FreePayAmount, principal is the bank's free
					// principal plus the other free principal, and interest is summed the same
					// way. Inner and outer interest and the fines stay as read. Any other bankflag
					// puts no actual amounts into the map.
					dbmap = SetInputPara(dbmap, "ActualpayAmount1", FreePayAmount);	
					dbmap = SetInputPara(dbmap, "ActualOverdueCorp", FreeBankPayCorp+FreePayCorp);
					dbmap = SetInputPara(dbmap, "ActualInte", FreePayInte+FreeBankPayInte);
					dbmap = SetInputPara(dbmap, "ActualInnerInte", ActualInnerInte);
					dbmap = SetInputPara(dbmap, "ActualOutInte", ActualOutInte);
					dbmap = SetInputPara(dbmap, "ActualInnerInteFine", ActualInnerInteFine);
					dbmap = SetInputPara(dbmap, "ActualOutInteFine", ActualOutInteFine);				
				}
				
			}
		
			dbmap = SetInputPara(dbmap, "TranSchannel", rs.getString("Transchannel"));
			dbmap = SetInputPara(dbmap, "PayDate", rs.getString("PayDate"));
			dbmap = SetInputPara(dbmap, "SendDate", rs.getString("SendDate"));
			// The loan is loaded only here, after the amounts are set, and its fields fill the
			// rest of the map.
			loanBalance.SetLoanBalance(getStringInputPara(dbmap,"PutOutNo"), connection);
			dbmap = SetInputPara(dbmap, "Currency", loanBalance.getCurrency());
			dbmap = SetInputPara(dbmap, "OrgID", loanBalance.getOrgID());
			dbmap = SetInputPara(dbmap, "LoanTerm", loanBalance.getLoanTerm());
			dbmap = SetInputPara(dbmap, "BusinessType", loanBalance.getBusinessType());
			dbmap = SetInputPara(dbmap, "GracePeriod", loanBalance.getGracePeriod());
			dbmap = SetInputPara(dbmap, "BankCodeNo", loanBalance.getBankCodeNo());
			dbmap = SetInputPara(dbmap, "TopBusinessType", loanBalance.getTopBusinessType());

			CalcAheadPay calc=new CalcAheadPay();

			// Type 21 takes the insert path; every other type takes the update path below.
			if("21".equals(BillType)) {
				calc.CalcBackBill(dbmap, backBill);
				backBill.InsertBackBill();
			}else {
				// The update statements for status and loan balance are opened only on this path.
				backBill.OpenUpdateBackBill(connection);
				loanBackStatus.OpenUpdateSql(connection);
				loanBackStatus.OpenInsertLoanBackStatus(connection);
				loanBalance.OpenUpdateLoanBalance(connection);		
				CalcLoanPay calcLoanPay = new CalcLoanPay();				
				calcLoanPay.CalcBackBill(dbmap, backBill);
				calcLoanPay.CalcLoanBackStatus(dbmap, loanBackStatus);

				// The status updates are flushed before CalcLoanBalanceLoanStatus and
				// CalcUpdateLoanBackStatus get the connection, so any query they run sees them.
				loanBackStatus.UpdateSql();
				loanBackStatus.executeBatch();
				calcLoanPay.CalcLoanBalanceLoanStatus(dbmap, loanBalance, connection);

				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();
				// payOffStatus is a second LoanBackStatus with its own payoff-flag statement. It
				// is filled by CalcUpdateLoanBackStatus and executed right after.
				payOffStatus.OpenUpdateLoanBackStatusPayOffFlag(connection);
				calcLoanPay.CalcUpdateLoanBackStatus(dbmap, payOffStatus, loanBalance, connection);
				payOffStatus.UpdateLoanBackStatusPayOffFlag();
				payOffStatus.executeBatch();
			}
		
			// BackBill is registered before LoanBalance here, and the loan balance batch runs
			// last.
			LedgerDeal(ledgerDetail, ledgerGeneral, dbmap,register("BackBill",backBill).register("LoanBalance",loanBalance));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			loanBalance.executeBatch();
			String AccNo=getStringInputPara(dbmap,"PutOutNo");
			UpdateLedgerGeneral ledggeral=new UpdateLedgerGeneral();
			ledggeral.HandLedgerGeneral(AccNo, connection);	
		}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBalance.close();
		payOffStatus.close();
		loanBackStatus.close();
		if(rs!=null) rs.close();
		if(p2!=null) p2.close();
	}

	//处理咨询费还款入账
	public void IRRHandPayConFee(String TransNo,String BillNo,String ApprovalMark,Connection connection) throws Exception{
		// Posts a consulting fee bill as a new bill. The unposted source is read and a fresh bill
		// number drawn. CalcLoanPay fills the new bill from the consulting fee amounts, then the
		// loan balance update is queued and the ledger entries are posted.
		String SerialNo="";
		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance=new LoanBalance();
		BackBill backBill=new BackBill();
		backBill.OpenInsertBackBill(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);


		// Only bills with BillStatus '0' are read; BillType is carried over from the source.
		PreparedStatement p2= connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		p2.setString(1,BillNo);
		ResultSet rs=p2.executeQuery();
		if(rs.next()){
			// Fresh bill number; the serial is TransNo + the new number, and DeductType on this
			// path is B.
			String NewBillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			SerialNo=TransNo+NewBillNo;
			HashMap dbma = new HashMap<String, AttributeField>();
			dbma = SetInputPara(dbma, "TransNo", TransNo);
			dbma = SetInputPara(dbma, "BillNo", NewBillNo);
			dbma = SetInputPara(dbma, "SerialNo", SerialNo);
			dbma = SetInputPara(dbma, "AccDate", rs.getString("AccDate"));
			dbma = SetInputPara(dbma, "DeductType", "B");
			dbma = SetInputPara(dbma, "PutOutNo", rs.getString("PutOutNo"));
			dbma = SetInputPara(dbma, "BillType", rs.getString("BillType"));
			dbma = SetInputPara(dbma, "PayDate", rs.getString("PayDate"));
			dbma = SetInputPara(dbma, "SendDate",rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(dbma,"PutOutNo"), connection);
			dbma = SetInputPara(dbma, "Currency", loanBalance.getCurrency());
			dbma = SetInputPara(dbma, "OrgID", loanBalance.getOrgID());
			dbma = SetInputPara(dbma, "BusinessType", loanBalance.getBusinessType());
			dbma = SetInputPara(dbma, "DisDate", loanBalance.getDisDate());
			dbma = SetInputPara(dbma, "GracePeriod", loanBalance.getGracePeriod());
			dbma = SetInputPara(dbma, "BankCodeNo", loanBalance.getBankCodeNo());
			dbma = SetInputPara(dbma, "CustomerType", loanBalance.getCustomerType());
			dbma = SetInputPara(dbma, "BusinessType", loanBalance.getBusinessType());
			dbma = SetInputPara(dbma, "ConsultFee", rs.getDouble("ConsultFee"));
			dbma = SetInputPara(dbma, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			dbma = SetInputPara(dbma, "TopBusinessType", loanBalance.getTopBusinessType());
			dbma = SetInputPara(dbma, "TranSchannel", rs.getString("transchannel"));
			CalcLoanPay clp=new CalcLoanPay();
			// CalcBackBill fills the new bill, which is then queued for insert.
			clp.CalcBackBill(dbma, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, ledgerGeneral, dbma, register("LoanBalance",loanBalance).register("BackBill",backBill));
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			String AccNo=getStringInputPara(dbma,"PutOutNo");
			UpdateLedgerGeneral ledggeral=new UpdateLedgerGeneral();
			ledggeral.HandLedgerGeneral(AccNo, connection);	
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null) rs.close();
		if(p2!=null) p2.close();
	}




	//手工还款之费用确认
	public void HandPayConFee(String TransNo,String BillNo,String OtherInfo,Connection Conn)throws Exception{
		
		// Confirms the fee part of a manual repayment. The unposted bill's ActualConsultFee is
		// checked against the ledger balance of the bill's own InteSubjectNo. The bill is then
		// updated in place with the consulting fee amounts, the loan balance update is queued and
		// ledger entries are posted.
		String DeductType="";
		
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LedgerDetail LedgerDetail=new LedgerDetail();//明细账
		LedgerGeneral LedgerGeneral=new LedgerGeneral();//总账
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		BackBill.OpenUpdateBackBill(Conn);
		LoanBalance.OpenUpdateLoanBalance(Conn);
		LedgerDetail.OpenInsertLedgerDetail(Conn);//明细账
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);//总账
		
		//取账单数据
		String querysql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill"
				+" WHERE BillNo=? AND BillStatus='0'";
		// Only a bill with BillStatus '0' is handled; otherwise the method only closes its
		// resources.
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next()){
			//0的话进行下面的处理
			//增加逻辑判断,贷款信息中的科目是否已经扣过了
			if(checkBalance(rsBackBill.getString("PutOutNo"), rsBackBill.getString("InteSubjectNo"), rsBackBill.getDouble("ActualConsultFee"), Conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			// The bill keeps its number, and the serial is TransNo + BillNo.
			String TransConsumerId = TransNo+BillNo;		
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);//交易流水号
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			InputPara=SetInputPara(InputPara, "BillType", rsBackBill.getString("BillType"));//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));//还款到账日期
			
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn);
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());//登记机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品种类	
			InputPara=SetInputPara(InputPara, "DisDate", LoanBalance.getDisDate());//贷款发放日期	
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());//宽限期	
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());//银行机构代号
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());//客户类型	
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//业务品种 
			InputPara=SetInputPara(InputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));//应还咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));//实还咨询费
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务品种总类
			InputPara=SetInputPara(InputPara, "TranSchannel", rsBackBill.getString("transchannel"));//渠道类型
			
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			// CalcBackBill fills the existing bill, which is then updated rather than inserted.
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			
			//--------改变总账金额--------
	        LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));//注册转账组件并调用会计算法
			//--------改变总账金额--------
			BackBill.executeBatch();
			LedgerDetail.executeBatch();//中断批量操作，将数据添加到数据库中，清空缓存
			LedgerGeneral.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
			
		}
		
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
			
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
				
	}  
		
	//IRR手工将资金转出的资金再转如收费账户
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String OtherInfo,Connection Conn)throws Exception{
		
		// Reposts an already posted bill (BillStatus '1') as a new type 00 bill numbered TransNo +
		// BillNo. The new bill carries the consulting fee and fee amounts, and the matching ledger
		// entries are posted.
		String DeductType="";
		
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LedgerDetail LedgerDetail=new LedgerDetail();//明细账
		LedgerGeneral LedgerGeneral=new LedgerGeneral();//总账
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		BackBill.OpenUpdateBackBill(Conn);
		LoanBalance.OpenUpdateLoanBalance(Conn);
		
		LedgerDetail.OpenInsertLedgerDetail(Conn);//明细账
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);//总账
		BackBill.OpenInsertBackBill(Conn);
		//取账单数据
		String querysql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill"
				+" WHERE BillNo=? AND BillStatus='1' ";
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next()){
			//1的话进行下面的处理
			String TransConsumerId = TransNo+BillNo;
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);//交易流水号
			InputPara=SetInputPara(InputPara, "BillNo", TransConsumerId);//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			InputPara=SetInputPara(InputPara, "BillType", "00");//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));//还款到账日期
			
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn);
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());//登记机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品种类	
			InputPara=SetInputPara(InputPara, "DisDate", LoanBalance.getDisDate());//贷款发放日期	
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());//宽限期	
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());//银行机构代号
			InputPara=SetInputPara(InputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));//应还咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));//实还咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));//应还手续费总额
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));//实还手续费总额
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());//客户类型
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务品种总类
			InputPara=SetInputPara(InputPara, "TranSchannel",rsBackBill.getString("transchannel")); //渠道类型
			
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			// The new bill is inserted rather than the source updated; insert is opened alongside
			// update for this purpose.
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();//更新贷款余额
			
			//--------改变总账金额--------
	        LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));//注册转账组件并调用会计算法
			//--------改变总账金额--------
			BackBill.executeBatch();
			LedgerDetail.executeBatch();//中断批量操作，将数据添加到数据库中，清空缓存
			LedgerGeneral.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
			
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
				
	}
	//手工将资金转出的资金再转如收费账户
	public void HandPrePayConFee(String TransNo,String BillNo,String OtherInfo,Connection Conn)throws Exception{
		
		// Posts the consulting fee and handling fee of an unposted bill in place. Both fees are
		// checked against ledger balances first; the bill is then updated, the loan balance update
		// queued and ledger entries posted.
		String DeductType="";
		
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LedgerDetail LedgerDetail=new LedgerDetail();//明细账
		LedgerGeneral LedgerGeneral=new LedgerGeneral();//总账
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		BackBill.OpenUpdateBackBill(Conn);
		LoanBalance.OpenUpdateLoanBalance(Conn);
		
		LedgerDetail.OpenInsertLedgerDetail(Conn);//明细账
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);//总账
		
		//取账单数据
		String querysql="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill"
				+" WHERE BillNo=? AND BillStatus='0' ";
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next()){
			//0的话进行下面的处理
			//得到该笔交易属于的贷款信息（放款信息）
			//根据业务品种总类和银行机构代号，区分资金账户的科目做账
			LoanBalance.SetLoanBalance(rsBackBill.getString("PutOutNo"), Conn);
			// The checked subjects depend on the loan. Top business type 020 with the listed bank
			// code uses 112205006 for the consulting fee and 112205005 for the handling fee; every
			// other loan uses 112201006 and 112201005. A failing check throws before anything is
			// queued.
			if("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())){
				//咨询费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112205006", rsBackBill.getDouble("ActualConsultFee"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
				//手续费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112205005", rsBackBill.getDouble("ActualPayAmount1"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
			}else{
				//其他资金账户的科目
				//咨询费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112201006", rsBackBill.getDouble("ActualConsultFee"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
				//手续费
				if(checkBalance(rsBackBill.getString("PutOutNo"), "112201005", rsBackBill.getDouble("ActualPayAmount1"), Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
				}
			}
			// The serial is TransNo + BillNo. The loan is loaded a second time just below with the
			// same number.
			String TransConsumerId = TransNo+BillNo;
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);//交易流水号
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			InputPara=SetInputPara(InputPara, "BillType", rsBackBill.getString("BillType"));//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));//还款到账日期
			
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn); //贷款余额
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());//登记机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品种类	
			InputPara=SetInputPara(InputPara, "DisDate", LoanBalance.getDisDate());//贷款发放日期	
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());//宽限期	
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());//银行机构代号
			InputPara=SetInputPara(InputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));//应还咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));//实还咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));//应还手续费总额
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));//实还手续费总额
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());//客户类型
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务品种总类
			InputPara=SetInputPara(InputPara, "TranSchannel",rsBackBill.getString("transchannel"));//渠道类型
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			
			//--------改变总账金额--------
	        LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));//注册转账组件并调用会计算法
			//--------改变总账金额--------
			BackBill.executeBatch();
			LedgerDetail.executeBatch();//中断批量操作，将数据添加到数据库中，清空缓存
			LedgerGeneral.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
			
		}
		
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
				
	}
	
	/**
	 * 获取记账编号
	 * @param Conn
	 * @return
	 * @throws Exception 
	 */
	private String getAccountNo(Connection Conn) throws Exception{
		// Returns the next value of the database sequence SEQ_CLEAN through
		// StringTools.getSequence.
		return StringTools.getSequence(Conn, "SEQ_CLEAN");
	}
	
	/**
	 * 划扣累积罚息分类帐
	 * @param TransNo(还款申请号),BillNo(还款计划ID),OtherInfo(备注信息),Conn(数据库连接)
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String OtherInfo,Connection Conn) throws Exception{
		// Updates an unposted bill, its repayment status and the loan balance after check, then
		// refreshes the ledger totals. LedgerDeal is never called here, so no ledger entries are
		// posted.
		String DeductType="";
	
		ResultSet rsBackBill=null;
		PreparedStatement psBackBill=null;
		CalcLoanPay ComTools=new CalcLoanPay();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();//还款状态信息
		LoanBalance LoanBalance = new LoanBalance();// 贷款余额信息
		BackBill BackBill = new BackBill();// 还款计划
		
		// Only bill, status and loan balance statements are opened; there are no ledger
		// statements.
		BackBill.OpenUpdateBackBill(Conn);			//还款计划
		LoanBackStatus.OpenUpdateSql(Conn);		//贷款状态信息	
		LoanBackStatus.OpenInsertLoanBackStatus(Conn);//还款状态	
		LoanBalance.OpenUpdateLoanBalance(Conn);	//贷款余额
		
		//取账单数据
		String querysql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
						"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"+
						"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
						" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		psBackBill=Conn.prepareStatement(querysql);
		psBackBill.setString(1, BillNo);
		rsBackBill = psBackBill.executeQuery();
		//0的话进行下面的处理
		if(rsBackBill.next()){
			//判断是否能够进行操作
			if(check(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"), rsBackBill.getDouble("ActualOverdueCorp"), 
					rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte"), 
					rsBackBill.getDouble("ActualInnerInteFine"), rsBackBill.getDouble("ActualOutInteFine"), Conn))
			{
				// Thrown when check finds no open term able to take the bill's actual amounts.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！"); 
			}
			
			// The serial is TransNo + BillNo, and the bill keeps its own number.
			String TransConsumerId = TransNo+BillNo;		
			HashMap<String, AttributeField> InputPara=new HashMap<String, AttributeField>();		
			InputPara=SetInputPara(InputPara, "TransNo", TransNo);						//交易流水号
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);	   					//账单号
			InputPara=SetInputPara(InputPara, "SerialNo", TransConsumerId);  			//交易消费流水号
			InputPara=SetInputPara(InputPara, "AccDate", rsBackBill.getString("AccDate"));	//会计日期
			InputPara=SetInputPara(InputPara, "DeductType", "S");				//正常还款处理分类
			InputPara=SetInputPara(InputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));//借据号
			InputPara=SetInputPara(InputPara, "STerm", rsBackBill.getInt("STerm"));		//实还期数
			InputPara=SetInputPara(InputPara, "AheadNum", rsBackBill.getInt("AheadNum"));//提前还款账单总期数  
			InputPara=SetInputPara(InputPara, "BillType", rsBackBill.getString("BillType"));	//账单类型
			InputPara=SetInputPara(InputPara, "PayDate", rsBackBill.getString("PayDate"));   	//资金到账日期
			InputPara=SetInputPara(InputPara, "SendDate", rsBackBill.getString("SendDate"));	//还款到账日期
			
			LoanBalance.SetLoanBalance(getStringInputPara(InputPara, "PutOutNo"), Conn);
			
			InputPara=SetInputPara(InputPara, "Currency", LoanBalance.getCurrency());		//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());				//登记机构
			InputPara=SetInputPara(InputPara, "LoanTerm", LoanBalance.getLoanTerm());		//贷款总期数
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());//产品类型
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期	
			InputPara=SetInputPara(InputPara, "PayInte", rsBackBill.getDouble("PayInte"));	//应还表外利息(宽限息)
			InputPara=SetInputPara(InputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));//实还表外利息(宽限息)
			InputPara=SetInputPara(InputPara, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));	//应还表内利息
			InputPara=SetInputPara(InputPara, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));//实还表内利息
			InputPara=SetInputPara(InputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));//应还逾期本金
			InputPara=SetInputPara(InputPara, "PayOutInte", rsBackBill.getDouble("PayOutInte"));	//应还表外利息
			InputPara=SetInputPara(InputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));//实还逾期本金
			InputPara=SetInputPara(InputPara, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));//实还表外利息
			InputPara=SetInputPara(InputPara, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));	//应还表内罚息
			InputPara=SetInputPara(InputPara, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));		//应还表外罚息
			InputPara=SetInputPara(InputPara, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));//实还表内罚息
			InputPara=SetInputPara(InputPara, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));	//实还表外罚息
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));//实还提前还款违约金
			InputPara=SetInputPara(InputPara, "PayAmount1",rsBackBill.getDouble("PayAmount1"));	//应还提前还款违约金
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());	//银行机构代号
			InputPara=SetInputPara(InputPara, "PayMoney", rsBackBill.getDouble("PayMoney"));	//应还账单总额
			InputPara=SetInputPara(InputPara, "ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));//实还账单总额
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());	//客户类型
			
			//处理还款计划
			ComTools.CalcBackBill(InputPara, BackBill);
			//处理贷款状态信息
			ComTools.CalcLoanBackStatus(InputPara, LoanBackStatus);
			//处理贷款余额信息
			ComTools.CalcLoanBalance(InputPara, LoanBalance);
			//更新数据库
			LoanBackStatus.UpdateSql();//更新还款状态
			BackBill.UpdateBackBill();//更新还款计划
			LoanBalance.UpdateLoanBalance();//更新贷款余额
			
			// The batches run in the order bill, status, loan balance.
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),Conn);//对账差更新
		}
		
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
			
		if (rsBackBill != null) {
			rsBackBill.close();
		}
		if (psBackBill != null) {
			psBackBill.close();
		}
		
	}
	
	/**
	 * 批量划扣分类
	 * @param TransNo(还款申请号),BillNo(还款计划ID),Conn(数据库连接)
	 */
	public void BatchPayAcc(String TransNo,String BillNo,Connection Conn) throws Exception{
		// Calls the four-argument overload with return channel "10"; the second argument reaches
		// it as the accounting date.
		BatchPayAcc(TransNo, BillNo, "10", Conn);
	}


	/**
	 * 批量付款：按扣款数据生成还款流水
	 */
	@SuppressWarnings({ "unchecked", "static-access", "rawtypes" })
	public void BatchPayAcc(String transNo, String accDate, String returnChannel, Connection conn)
			throws Exception {
		// Posts every deduction record with a positive actual amount for active loans. Each
		// record's ActualAmount1 is spread over the fee and the overdue items in a fixed order,
		// and a type 22 bill is generated. The status and loan balance are then recalculated,
		// ledger entries posted and the record deleted. Work is committed every 500 bills and at
		// the end; an exception rolls back only what is not yet committed.
		String sDate = DateTools.getStringDate(accDate);
		// BillNoNum is the largest eight-digit suffix already used for this date. Each new bill
		// number is the date string plus the next number padded to eight digits, e.g. after 41 the
		// next suffix is 00000042.
		int BillNoNum = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sPutOutNo = "", strPutOutNoTmp = "";
		double rEInteFine = 0d ,rEOutInteFine = 0d,rEInnerInteFine = 0d,rEOutInte = 0d,rEInnerInte = 0d,rEInte = 0d,rEOverdueCorp = 0d;
		double rEDefaultAmount = 0d,rEDefaultCorp = 0d,rECurrentCorp = 0d,rEOverDueInte = 0d,rEYEPayAmount = 0d,rActualPayAmount1 = 0d;
		double rActualInteFine = 0d ,rActualOutInteFine = 0d,rActualInnerInteFine = 0d,rActualOutInte = 0d,rActualInnerInte = 0d,rActualInte = 0d,rActualOverdueCorp = 0d,rActualOverdueCorpTmp=0d;
		// Collects the bill numbers generated since the last commit, for batchUpdateInteFine.
		ArrayList lBillNos = new ArrayList();
		int batchSum = 0;
		LedgerDetail boLedgerDetail = new LedgerDetail();
		LedgerGeneral boLedgerGeneral = new LedgerGeneral();
		BackBill boBackBill = new BackBill();
		BackBill boBackBillTmp = new BackBill();
		LoanBackStatus boLoanBackStatus = new LoanBackStatus();
		LoanBalance boLoanBalance = new LoanBalance();
		DeductData boDeductData1 = new DeductData();
		boBackBill.OpenInsertBackBill(conn);
		boBackBillTmp.OpenUpdateBackBill(conn);
		boLoanBackStatus.OpenUpdateSql(conn);
		boLoanBalance.OpenUpdateLoanBalance(conn);
		boDeductData1.OpenDeleteDeductData(conn);
		boLedgerDetail.OpenInsertLedgerDetail(conn);
		boLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
     	// Loads one loan record by loan number; it is reused each time the loan number changes.
     	PreparedStatement psLoanBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Selects records of loans in status 0 or 1 with an empty TransferContractNo whose actual
		// amounts add up to more than 0. Ordering by loan and term keeps the records of one loan
		// together.
		PreparedStatement psDeductData = conn
				.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+"
						+ "  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			while (rsDeductData.next()) {
				sPutOutNo = rsDeductData.getString("PutOutNo");
				// The loan is reloaded only when the loan number changes, which relies on the
				// ordering by loan number. When no loan row is found, boLoanBalance keeps the
				// previous loan's values.
				if (strPutOutNoTmp.equals("") || !strPutOutNoTmp.equals(sPutOutNo)) {
					//因为结果集是根据放款表流水号排序的，所以只有当放款表流水号发生改变时才获取
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					if(rsLoanBalance.next()){
						boLoanBalance.SetLoanBalance(rsLoanBalance);
					}
					rsLoanBalance.close();			
					strPutOutNoTmp = sPutOutNo;
				}
				// Each rActual* starts at the record's Actual* value and is reduced by what the
				// allocation below takes.
				double rOverdueCorp = rsDeductData.getDouble("PayOverdueCorp") ;
				rActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp") ;
				double rInte = rsDeductData.getDouble("PayInte") ;
				rActualInte = rsDeductData.getDouble("ActualInte") ;
				double rInnerInte = rsDeductData.getDouble("PayInnerInte") ;
				rActualInnerInte = rsDeductData.getDouble("ActualInnerInte") ;
				double rOutInte = rsDeductData.getDouble("PayOutInte") ;
				rActualOutInte = rsDeductData.getDouble("ActualOutInte") ;
				double rInnerInteFine = rsDeductData.getDouble("PayInnerInteFine") ;
				rActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine") ;
				double rOutInteFine = rsDeductData.getDouble("PayOutInteFine") ;
				rActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine") ;
				double rPayAmount1 = rsDeductData.getDouble("PayAmount1") ;
				rActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1") ;
				
				// ActualAmount1 is the amount spread over the items below.
				double ActualAmount1 = rsDeductData.getDouble("ActualAmount1") ;
				double ActualAmount2 = rsDeductData.getDouble("ActualAmount2") ;
				double ActualAmount3 = rsDeductData.getDouble("ActualAmount3") ;
				
				String DeductAccNo = rsDeductData.getString("DeductAccNo") ;
				//以下账号暂未使用
				String DeductAccNo1 = rsDeductData.getString("DeductAccNo1") ;
				String DeductAccNo2 = rsDeductData.getString("DeductAccNo2") ;
				// The allocated amounts rE* are reset for each record. They start equal to the
				// record's actuals and are overwritten by the allocation.
				rEDefaultAmount = 0d;
				rEYEPayAmount = 0d;
				rEInteFine = 0d ;
				rEOverdueCorp = 0d;
				rEOutInteFine = rActualOutInteFine;
				rEInnerInteFine = rActualInnerInteFine;
				rEOutInte = rActualOutInte;
				rEInnerInte = rActualInnerInte;
				rEInte = rActualInte;
				rEOverdueCorp= rActualOverdueCorp;
				rECurrentCorp = 0d;
				rEDefaultCorp = 0d;
				rEOverDueInte = 0d;
				// A fresh map for each record, so no amount carries over from the previous record.
				HashMap inPara = new HashMap();
				inPara = SetInputPara(inPara, "LoanTerm", boLoanBalance.getLoanTerm()) ;
				inPara = SetInputPara(inPara, "BusinessType", boLoanBalance.getBusinessType()) ;
				inPara = SetInputPara(inPara, "PayCurrentCorp", rsDeductData.getDouble("PayCurrentCorp"), false) ;
				inPara = SetInputPara(inPara, "PayInte", rInte) ;
				inPara = SetInputPara(inPara, "ActualCurrentCorp", rsDeductData.getDouble("ActualCurrentCorp"), false) ;
				inPara = SetInputPara(inPara, "PayDefaultCorp", rsDeductData.getDouble("PayDefaultCorp"), false) ;
				inPara = SetInputPara(inPara, "PayInnerInte", rInnerInte, false) ;
				inPara = SetInputPara(inPara, "ActualDefaultCorp", rsDeductData.getDouble("ActualDefaultCorp"), false) ;
				inPara = SetInputPara(inPara, "PayOverdueCorp", rOverdueCorp, false) ;
				inPara = SetInputPara(inPara, "PayOutInte", rOutInte, false) ;
				inPara = SetInputPara(inPara, "PayInnerInteFine", rInnerInteFine, false) ;
				inPara = SetInputPara(inPara, "PayOutInteFine", rOutInteFine, false) ;
				inPara = SetInputPara(inPara, "OrgID", boLoanBalance.getOrgID(), false) ;
				inPara = SetInputPara(inPara, "GracePeriod", boLoanBalance.getGracePeriod(), false) ;
				inPara = SetInputPara(inPara, "TransNo", transNo, false) ;
				inPara = SetInputPara(inPara, "BillType", "22", false) ;
				inPara = SetInputPara(inPara, "AccountFlag", rsDeductData.getString("AccountFlag"), false) ;
				inPara = SetInputPara(inPara, "AccDate", accDate, false) ;
				inPara = SetInputPara(inPara, "DeductType", "B", false) ;
				inPara = SetInputPara(inPara, "ReturnChannel", returnChannel, false) ;
				inPara = SetInputPara(inPara, "PutOutNo", sPutOutNo, false) ;
				inPara = SetInputPara(inPara, "STerm", rsDeductData.getInt("STerm"), false) ;
				inPara = SetInputPara(inPara, "AheadNum", rsDeductData.getInt("AheadNum"), false) ;
				inPara = SetInputPara(inPara, "PayDate", rsDeductData.getString("PayDate"), false) ;
				inPara = SetInputPara(inPara, "Currency", boLoanBalance.getCurrency(), false) ;
				inPara = SetInputPara(inPara, "DeductAccNo1", "", false) ;
				inPara = SetInputPara(inPara, "DeductAccNo2", "", false) ;
				inPara = SetInputPara(inPara, "PayAmount1", rPayAmount1, false) ;
				
				//按实际金额进行分配
				if(ActualAmount1 > 0){
					// The fee comes first: it takes ActualAmount1 up to the record's
					// ActualPayAmount1, and only the excess flows on. Example: ActualAmount1 300
					// with ActualPayAmount1 50 posts 50 as fee and leaves 250.
					if(ActualAmount1 > rActualPayAmount1){
						rEDefaultAmount=ActualAmount1-rActualPayAmount1;
						inPara = SetInputPara(inPara, "ActualPayAmount1", rActualPayAmount1) ;
						rActualPayAmount1=0d;
					}else{
						rEDefaultAmount=0d;
						inPara = SetInputPara(inPara, "ActualPayAmount1", ActualAmount1) ;
						rActualPayAmount1=rActualPayAmount1-ActualAmount1;
					}
					//---------2、按扣款要求计算扣款顺序，按扣款顺序计算扣款金额，生成流水，插入明细，更新状态，。
			        if(rEDefaultAmount>rActualOutInteFine){
						// The excess then goes in order to outer fine, inner fine, outer interest,
						// inner interest, interest and overdue principal, each taking the rest up
						// to its own actual amount. Continuing the example with 10, 20, 0, 30, 100
						// and 500, the rest goes 240, 220, 220, 190, 90, and the overdue principal
						// gets 90 of its 500.
						rEDefaultAmount=rEDefaultAmount-rActualOutInteFine;
						rEOutInteFine=rActualOutInteFine;
						rActualOutInteFine=0d;
					}else{
						rEOutInteFine=rEDefaultAmount;
						rActualOutInteFine=rActualOutInteFine-rEOutInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInteFine", rEOutInteFine) ;
					// When the rest is no larger than the item, the item gets exactly the rest and
					// the rest becomes 0, so every later item posts 0.
					if(rEDefaultAmount>rActualInnerInteFine){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInteFine;
						rEInnerInteFine=rActualInnerInteFine;
						rActualInnerInteFine=0d;
					}else{
						rEInnerInteFine=rEDefaultAmount;
						rActualInnerInteFine=rActualInnerInteFine-rEInnerInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInteFine", rEInnerInteFine) ;
					if(rEDefaultAmount>rActualOutInte){
						rEDefaultAmount=rEDefaultAmount-rActualOutInte;
						rEOutInte=rActualOutInte;
						rActualOutInte=0d;
					}else{
						rEOutInte=rEDefaultAmount;
						rActualOutInte=rActualOutInte-rEOutInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInte", rEOutInte) ;
					if(rEDefaultAmount>rActualInnerInte){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInte;
						rEInnerInte=rActualInnerInte;
						rActualInnerInte=0d;
					}else{
						rEInnerInte=rEDefaultAmount;
						rActualInnerInte=rActualInnerInte-rEInnerInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInte", rEInnerInte) ;
					if(rEDefaultAmount>rActualInte){
						rEDefaultAmount=rEDefaultAmount-rActualInte;
						rEInte=rActualInte;
						rActualInte=0d;
					}else{
						rEInte=rEDefaultAmount;
						rActualInte=rActualInte-rEInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInte", rEInte) ;
					if(rEDefaultAmount>rActualOverdueCorpTmp+rActualOverdueCorp){
						rEDefaultAmount=rEDefaultAmount-(rActualOverdueCorpTmp+rActualOverdueCorp);
						rEOverdueCorp=rActualOverdueCorpTmp+rActualOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rActualOverdueCorp=0d;
					}else{
						rEOverdueCorp=rEDefaultAmount;
						rActualOverdueCorp=(rActualOverdueCorpTmp+rActualOverdueCorp)-rEOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOverdueCorp", rEOverdueCorp) ;
					// A bill number is used up only by records that produce a bill.
					String BillNo = sDate + NumberTools.lPad(++BillNoNum, 8, '0');
					inPara = SetInputPara(inPara, "BillNo", BillNo, false) ;
					String SerialNo = transNo + BillNo;
					inPara = SetInputPara(inPara, "SerialNo", SerialNo, false) ;
					inPara = SetInputPara(inPara, "DeductAccNo", DeductAccNo, false) ;
					// LoanBalance is the loan's normal plus overdue balance at this point, before
					// CalcLoanBalance updates it.
					inPara = SetInputPara(inPara, "LoanBalance", boLoanBalance.getNormalBalance() + boLoanBalance.getOverDueBalance(), false) ;
					inPara = SetInputPara(inPara, "OverDueInte", rsDeductData.getDouble("OverDueInte"), false) ;

					// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance fill the entities from
					// the map before LedgerDeal reads them. The insert and updates are queued
					// afterwards.
					CalcLoanPay  boCalcLoanPay = new CalcLoanPay();
					boCalcLoanPay.CalcBackBill(inPara, boBackBill);
					boCalcLoanPay.CalcLoanBackStatus(inPara, boLoanBackStatus);
					boCalcLoanPay.CalcLoanBalance(inPara, boLoanBalance);
					LedgerDeal(boLedgerDetail, boLedgerGeneral, inPara, this.register("LoanBalance", boLoanBalance).register("BackBill", boBackBill));
					boBackBill.InsertBackBill();
					boLoanBackStatus.UpdateSql() ;
					boLoanBalance.UpdateLoanBalance();
					lBillNos.add(BillNo);
					batchSum++;
				}
				// The deduction record is deleted for every record read, including records with
				// ActualAmount1 of 0 or less that produced no bill.
				boDeductData1.DeleteDeductData(sPutOutNo, getIntInputPara(inPara, "STerm"), getIntInputPara(inPara, "AheadNum"), rsDeductData.getString("AccountFlag"));
				// After 500 generated bills, all batches and batchUpdateInteFine run on the
				// collected bill numbers and the work is committed. A later failure no longer
				// undoes those bills.
				if(batchSum >= 500){
					batchSum = 0;
					boBackBill.executeBatch();
					boLoanBackStatus.executeBatch();
					boLoanBalance.executeBatch();
					boDeductData1.executeBatch();
					boLedgerDetail.executeBatch();
					boLedgerGeneral.executeBatch();
					boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
					conn.commit();
					lBillNos.clear();
				}
			}
			// Final flush and commit for the bills generated since the last commit.
			boBackBill.executeBatch();
			boLoanBackStatus.executeBatch();
			boLoanBalance.executeBatch();
			boDeductData1.executeBatch();
			boLedgerDetail.executeBatch();
			boLedgerGeneral.executeBatch();
			boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
			lBillNos.clear();
			conn.commit();
			boBackBill.close();
			boBackBillTmp.close();
			boLoanBackStatus.close();
			boLoanBalance.close();
			boDeductData1.close();
			boLedgerDetail.close();
			boLedgerGeneral.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
		} catch (Exception ex) {
			// Rolls back whatever is not committed and rethrows.
			conn.rollback();
			throw ex;
		}
	}

	/**
	 * 按还款日批量付款（Transmodle='2'）
	 */
	@SuppressWarnings({ "unchecked", "static-access", "rawtypes" })
	public void BatchPayAccLF(String transNo, String accDate, Connection conn)
			throws Exception {
				
		// Generates a type 11 bill for each repayment status row due on accDate, for active
		// TransModle 2 loans with a fee due (PayAmount1 above 0). The difference between fee due
		// and fee paid is spread over the row's actual amounts in the same order as BatchPayAcc.
		// Work is committed every 500 bills and at the end.
		String sDate = DateTools.getStringDate(accDate);
		int BillNoNum = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, conn);
		String sPutOutNo = "", strPutOutNoTmp = "";
		double rEInteFine = 0d ,rEOutInteFine = 0d,rEInnerInteFine = 0d,rEOutInte = 0d,rEInnerInte = 0d,rEInte = 0d,rEOverdueCorp = 0d;
		double rEDefaultAmount = 0d,rEDefaultCorp = 0d,rECurrentCorp = 0d,rEOverDueInte = 0d,rActualPayAmount1 = 0d;
		double rActualInteFine = 0d ,rActualOutInteFine = 0d,rActualInnerInteFine = 0d,rActualOutInte = 0d,rActualInnerInte = 0d,rActualInte = 0d,rActualOverdueCorp = 0d,rActualOverdueCorpTmp=0d;
		ArrayList lBillNos = new ArrayList();
		int batchSum = 0;
		LedgerDetail boLedgerDetail = new LedgerDetail();
		LedgerGeneral boLedgerGeneral = new LedgerGeneral();
		BackBill boBackBill = new BackBill();
		BackBill boBackBillTmp = new BackBill();
		LoanBackStatus boLoanBackStatus = new LoanBackStatus();
		LoanBalance boLoanBalance = new LoanBalance();
		boBackBill.OpenInsertBackBill(conn);
		boBackBillTmp.OpenUpdateBackBill(conn);
		boLoanBackStatus.OpenUpdateSql(conn);
		boLoanBalance.OpenUpdateLoanBalance(conn);
		boLedgerDetail.OpenInsertLedgerDetail(conn);
		boLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
     	// The loan lookup also requires TransModle 2; the row query already restricts to it.
     	PreparedStatement psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Status rows due exactly on accDate, for loans in status 0, 1 or 10 with no commonflag.
		// With no ORDER BY, a loan is reloaded whenever consecutive rows have different loan
		// numbers.
		PreparedStatement psDeductData = conn
				.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		psDeductData.setString(1,accDate);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try {
			// Each pass handles one status row and generates at most one bill.
			while (rsDeductData.next()) {
				sPutOutNo = rsDeductData.getString("PutOutNo");
				if (strPutOutNoTmp.equals("") || !strPutOutNoTmp.equals(sPutOutNo)) {
					//只有当放款表流水号发生改变时才获取
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					if(rsLoanBalance.next()){
						boLoanBalance.SetLoanBalance(rsLoanBalance);
					}
					rsLoanBalance.close();			
					strPutOutNoTmp = sPutOutNo;
				}
				double rOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				rActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				double rInte = rsDeductData.getDouble("PayInte");
				rActualInte = rsDeductData.getDouble("ActualInte");
				double rInnerInte = rsDeductData.getDouble("PayInnerInte");
				rActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				double rOutInte = rsDeductData.getDouble("PayOutInte");
				rActualOutInte = rsDeductData.getDouble("ActualOutInte");
				double rInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				rActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				double rOutInteFine = rsDeductData.getDouble("PayOutInteFine");
				rActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				double rPayAmount1 = rsDeductData.getDouble("PayAmount1") ;
				rActualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1") ;
				rEDefaultAmount = 0d;
				rEInteFine = 0d ;
				rEOverdueCorp = 0d;
				rEOutInteFine = rActualOutInteFine;
				rEInnerInteFine = rActualInnerInteFine;
				rEOutInte = rActualOutInte;
				rEInnerInte = rActualInnerInte;
				rEInte = rActualInte;
				rEOverdueCorp= rActualOverdueCorp;
				rECurrentCorp = 0d;
				rEDefaultCorp = 0d;
				rEOverDueInte = 0d;
				// A fresh map for each status row.
				HashMap inPara = new HashMap();
				inPara = SetInputPara(inPara, "LoanTerm", boLoanBalance.getLoanTerm()) ;
				inPara = SetInputPara(inPara, "BusinessType", boLoanBalance.getBusinessType()) ;
				inPara = SetInputPara(inPara, "PayInte", rInte) ;
				inPara = SetInputPara(inPara, "PayInnerInte", rInnerInte) ;
				inPara = SetInputPara(inPara, "PayOutInte", rOutInte) ;
				inPara = SetInputPara(inPara, "PayOverdueCorp", rOverdueCorp) ;
				inPara = SetInputPara(inPara, "PayInnerInteFine", rInnerInteFine) ;
				inPara = SetInputPara(inPara, "PayOutInteFine", rOutInteFine) ;
				inPara = SetInputPara(inPara, "OrgID", boLoanBalance.getOrgID()) ;
				inPara = SetInputPara(inPara, "GracePeriod", boLoanBalance.getGracePeriod()) ;
				inPara = SetInputPara(inPara, "TransNo", transNo) ;
				inPara = SetInputPara(inPara, "BillType", "11") ;
				inPara = SetInputPara(inPara, "AccDate", accDate) ;
				inPara = SetInputPara(inPara, "DeductType", "B") ;
				inPara = SetInputPara(inPara, "PutOutNo", sPutOutNo) ;
				inPara = SetInputPara(inPara, "STerm", rsDeductData.getInt("STerm")) ;
				inPara = SetInputPara(inPara, "AheadNum", rsDeductData.getInt("AheadNum")) ;
				inPara = SetInputPara(inPara, "PayDate", rsDeductData.getString("PayDate")) ;
				inPara = SetInputPara(inPara, "Currency", boLoanBalance.getCurrency()) ;
				inPara = SetInputPara(inPara, "PayAmount1", rPayAmount1) ;
				
			    inPara = SetInputPara(inPara, "BankCodeNo", boLoanBalance.getBankCodeNo()) ;
			    inPara = SetInputPara(inPara, "CustomerType", boLoanBalance.getCustomerType()) ;
			    inPara = SetInputPara(inPara, "SendDate", StringFunction.getTodayNow()) ;
			    // 当月费用分摊金额计算
			    double avgFeeAmt = 0;
			    // For the listed bank code with business type 1010160, the ledger balance of
			    // subject 240101001 is spread evenly over the remaining terms CTerm - STerm.
			    // Example: 1200 with CTerm 12 and STerm 9 gives 400; when STerm equals CTerm the
			    // average stays 0.
			    if ("RL20150105000002".equals(boLoanBalance.getBankCodeNo()) && "1010160".equals(boLoanBalance.getBusinessType())) {
			    	double interFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(boLoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());	//	手续费（扣款金额=待摊费用金额/剩余期次）
			    	int RTerm = boLoanBalance.getCTerm() - rsDeductData.getInt("STerm");
			    	if(boLoanBalance.getBusinessType().equals("1010160") && RTerm != 0){
			    		avgFeeAmt = interFeeAmt / RTerm;
			    	}
			    }
			    inPara = SetInputPara(inPara, "AvgFeeAmt", avgFeeAmt);
				
				// Only rows with a fee due produce a bill and use up a bill number.
				if(rPayAmount1>0){
					String BillNo = sDate + NumberTools.lPad(++BillNoNum, 8, '0');
					inPara = SetInputPara(inPara, "BillNo", BillNo) ;
					String SerialNo = transNo + BillNo;
					inPara = SetInputPara(inPara, "SerialNo", SerialNo) ;
					// When the fee due exceeds the row's actual fee, the actual fee is posted and
					// the difference flows on: due 100 with actual 40 posts 40 and leaves 60.
					// Otherwise the fee due is posted and nothing flows on.
					if(rPayAmount1>rActualPayAmount1){
						rEDefaultAmount=rPayAmount1-rActualPayAmount1;
						inPara = SetInputPara(inPara, "ActualPayAmount1", rActualPayAmount1) ;
						rActualPayAmount1=0d;
					}else{
						rEDefaultAmount=0d;
						inPara = SetInputPara(inPara, "ActualPayAmount1", rPayAmount1) ;
						rActualPayAmount1=rActualPayAmount1-rPayAmount1;
					}
					//按实际金额进行分配
					//---------2、按扣款要求计算扣款顺序，按扣款顺序计算扣款金额，生成流水，插入明细，更新状态，。
			        if(rEDefaultAmount>rActualOutInteFine){
						// The amount flowing on is spread over the row's actual outer fine, inner
						// fine, outer interest, inner interest, interest and overdue principal in
						// that order, each taking up to its value. Example: 60 against 10, 0, 0,
						// 20, 50 and 300 gives 10, 0, 0, 20, 30 and 0.
						rEDefaultAmount=rEDefaultAmount-rActualOutInteFine;
						rEOutInteFine=rActualOutInteFine;
						rActualOutInteFine=0d;
					}else{
						rEOutInteFine=rEDefaultAmount;
						rActualOutInteFine=rActualOutInteFine-rEOutInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInteFine", rEOutInteFine) ;
					if(rEDefaultAmount>rActualInnerInteFine){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInteFine;
						rEInnerInteFine=rActualInnerInteFine;
						rActualInnerInteFine=0d;
					}else{
						rEInnerInteFine=rEDefaultAmount;
						rActualInnerInteFine=rActualInnerInteFine-rEInnerInteFine;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInteFine", rEInnerInteFine) ;
					if(rEDefaultAmount>rActualOutInte){
						rEDefaultAmount=rEDefaultAmount-rActualOutInte;
						rEOutInte=rActualOutInte;
						rActualOutInte=0d;
					}else{
						rEOutInte=rEDefaultAmount;
						rActualOutInte=rActualOutInte-rEOutInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOutInte", rEOutInte) ;
					if(rEDefaultAmount>rActualInnerInte){
						rEDefaultAmount=rEDefaultAmount-rActualInnerInte;
						rEInnerInte=rActualInnerInte;
						rActualInnerInte=0d;
					}else{
						rEInnerInte=rEDefaultAmount;
						rActualInnerInte=rActualInnerInte-rEInnerInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInnerInte", rEInnerInte) ;
					if(rEDefaultAmount>rActualInte){
						rEDefaultAmount=rEDefaultAmount-rActualInte;
						rEInte=rActualInte;
						rActualInte=0d;
					}else{
						rEInte=rEDefaultAmount;
						rActualInte=rActualInte-rEInte;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualInte", rEInte) ;
					if(rEDefaultAmount>rActualOverdueCorpTmp+rActualOverdueCorp){
						rEDefaultAmount=rEDefaultAmount-(rActualOverdueCorpTmp+rActualOverdueCorp);
						rEOverdueCorp=rActualOverdueCorpTmp+rActualOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rActualOverdueCorp=0d;
					}else{
						rEOverdueCorp=rEDefaultAmount;
						rActualOverdueCorp=(rActualOverdueCorpTmp+rActualOverdueCorp)-rEOverdueCorp;
						rActualOverdueCorpTmp=0d;
						rEDefaultAmount=0d;
					}
					inPara = SetInputPara(inPara, "ActualOverdueCorp", rEOverdueCorp) ;
					// Only CalcBackBill and CalcLoanBalance run here; the bill insert, status
					// update and loan update are then queued.
					CalcLoanPay  boCalcLoanPay = new CalcLoanPay();
					boCalcLoanPay.CalcBackBill(inPara, boBackBill);
					boCalcLoanPay.CalcLoanBalance(inPara, boLoanBalance);
					LedgerDeal(boLedgerDetail, boLedgerGeneral, inPara, this.register("LoanBalance", boLoanBalance).register("BackBill", boBackBill));
					boBackBill.InsertBackBill();
					boLoanBackStatus.UpdateSql() ;
					boLoanBalance.UpdateLoanBalance();
					lBillNos.add(BillNo);
					batchSum++;
				}
				// After 500 bills, all batches and batchUpdateInteFine run on the collected
				// numbers and the work is committed.
				if(batchSum >= 500){
					batchSum = 0;
					boBackBill.executeBatch();
					boLoanBackStatus.executeBatch();
					boLoanBalance.executeBatch();
					boLedgerDetail.executeBatch();
					boLedgerGeneral.executeBatch();
					boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
					conn.commit();
					lBillNos.clear();
				}
			}
			// Final flush and commit for the bills generated since the last commit.
			boBackBill.executeBatch();
			boLoanBackStatus.executeBatch();
			boLoanBalance.executeBatch();
			boLedgerDetail.executeBatch();
			boLedgerGeneral.executeBatch();
			boBackBillTmp.batchUpdateInteFine(lBillNos, conn);
			lBillNos.clear();
			conn.commit();
			boBackBill.close();
			boBackBillTmp.close();
			boLoanBackStatus.close();
			boLoanBalance.close();
			boLedgerDetail.close();
			boLedgerGeneral.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
		} catch (Exception ex) {
			// Rolls back whatever is not committed and rethrows.
			conn.rollback();
			throw ex;
		}
	}


    /**
     * 按期次核销指定借据，单据类型 11
     * 属性 1tranCode (交易号)
     * 属性 2putOutNo (发放流水号)
     * 属性 3para (参数设置)
     * 属性 5Conn
     * @throws Exception
     */
    public void BatchPayAccSZ(String tranCode, String putOutNo, HashMap<String, String> para,String tranNo, Connection conn) throws Exception {
        // Generates a type 11 bill for one term of one TransModle 3 or 4 loan. para supplies the
        // term under "Sterm", the accounting date under "ACCDATE" and the channel under
        // "TranSchannel". Each matching status row gets a new bill number and its dc amounts go
        // into the map; CalcLoanPay fills the bill and LedgerDeal posts it. Work is committed
        // every 500 bills and at the end.
        String sTerm = DataConvert.toString(para.get("Sterm"));

        String accDate = DataConvert.toString(para.get("ACCDATE"));
        String tranChannel = DataConvert.toString(para.get("TranSchannel"));
        // accDate1 is the date string that prefixes the bill numbers; maxId is the highest
        // eight-digit suffix already used for it.
        String accDate1 = DateTools.getStringDate(accDate);
        // 当日已用的最大单据号
        int maxId = NumberTools.getMaxNo("Back_Bill","BillNo",accDate1,8,conn);
        //单据唯一编号
        String billNo = "";
        //单据流水
        String sSerialNo = "";
        // nCnt counts bills generated since the last commit.
        int nCnt = 0;
        //Loan_Balance
        LoanBalance log = new LoanBalance();
        //Back_Bill
        BackBill bb = new BackBill();
        //LedgerDetail
        LedgerDetail ld = new LedgerDetail();
        //LedgerGeneral
        LedgerGeneral lg = new LedgerGeneral();
        //LoanBackStatus
        LoanBackStatus lb = new LoanBackStatus();
        // Bill insert, status update, loan update, ledger detail insert and ledger total
        // statements are opened once and reused for every row.
        bb.OpenInsertBackBill(conn);
        lb.OpenUpdateSql(conn);
        log.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        // lg 更新总账表
        lg.OpenUpAndInLedgerGeneral(conn);
        // The loan row is read only for TransModle 3 or 4. When none is found, log keeps its
        // previous values.
        String fromSQL = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
        // Status rows of the given term and loan, for loans in status 0 or 1 with no commonflag;
        // the term is bound as a string.
        String fromSQLBack = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
        PreparedStatement pstmt = conn.prepareStatement(fromSQL);
        PreparedStatement pstmt1 = conn.prepareStatement(fromSQLBack);
        pstmt1.setString(1,sTerm);
        pstmt1.setString(2,putOutNo);
        //查询还款状态
        ResultSet rs1 = pstmt1.executeQuery();
        try {
            // Each status row produces one bill.
            while (rs1.next()) {
                String fromPutOutNo = rs1.getString("PutOutNo");
                pstmt.setString(1, fromPutOutNo);
                //结果集
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    log.SetLoanBalance(rs);
                }
                rs.close();
                // Next bill number: a highest suffix of 7 gives accDate1 + 00000008, and the
                // serial puts tranCode in front of it.
                maxId++;
                billNo = accDate1 + NumberTools.lPad(maxId, 8, '0');
                sSerialNo = tranCode + billNo;

                //-- 存储计算后返回的变量
                HashMap<String, AttributeField> HashPara = new HashMap<String, AttributeField>();
                HashPara = SetInputPara(HashPara,"BillNo",billNo);
                HashPara = SetInputPara(HashPara,"SerialNo",sSerialNo);
                HashPara = SetInputPara(HashPara,"LoanTerm",log.getLoanTerm());
                HashPara = SetInputPara(HashPara,"BusinessType",log.getBusinessType());
                HashPara = SetInputPara(HashPara,"OrgID",log.getOrgID());
                HashPara = SetInputPara(HashPara,"GracePeriod",log.getGracePeriod());
                HashPara = SetInputPara(HashPara,"TransNo",tranCode);
                HashPara = SetInputPara(HashPara, "BillType", "11");
                HashPara = SetInputPara(HashPara, "AccDate", accDate);
                HashPara = SetInputPara(HashPara, "DeductType", "B");
                HashPara = SetInputPara(HashPara, "PutOutNo", fromPutOutNo);
                HashPara = SetInputPara(HashPara, "STerm", rs1.getInt("STerm"));
                HashPara = SetInputPara(HashPara, "AheadNum", rs1.getInt("AheadNum"));
                HashPara = SetInputPara(HashPara, "PayDate", rs1.getString("PayDate"));
                HashPara = SetInputPara(HashPara, "Currency", log.getCurrency());
                HashPara = SetInputPara(HashPara, "BankCodeNo", log.getBankCodeNo());
                HashPara = SetInputPara(HashPara, "CustomerType", log.getCustomerType());
                HashPara = SetInputPara(HashPara, "SendDate", StringFunction.getTodayNow());
                // The dc due and paid amounts, dc date and dc status are copied from the status
                // row unchanged.
                HashPara = SetInputPara(HashPara, "dcPayCorp", rs1.getDouble("dcPayCorp"));
                HashPara = SetInputPara(HashPara, "dcActualCorp", rs1.getDouble("dcActualCorp"));
                HashPara = SetInputPara(HashPara, "dcPayInte", rs1.getDouble("dcPayInte"));
                HashPara = SetInputPara(HashPara, "dcActualInte", rs1.getDouble("dcActualInte"));
                HashPara = SetInputPara(HashPara, "dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
                HashPara = SetInputPara(HashPara, "dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
                HashPara = SetInputPara(HashPara, "dcPayOutFine", rs1.getDouble("dcPayOutFine"));
                HashPara = SetInputPara(HashPara, "dcActualOutFine", rs1.getDouble("dcActualOutFine"));
                HashPara = SetInputPara(HashPara, "dcPayDate", rs1.getString("dcPayDate"));
                HashPara = SetInputPara(HashPara, "dcStatus", rs1.getString("dcStatus"));
                HashPara = SetInputPara(HashPara, "TranSchannel", tranChannel);
                //计算费用
                new CalcLoanPay().CalcBackBill(HashPara, bb);
                //注册参数并提交給总账类
                LedgerDeal(ld, lg, HashPara, register("LoanBalance", log).register("BackBill", bb));
                // The bill insert, status update and loan update are queued after LedgerDeal has
                // read the registered entities.
                bb.InsertBackBill();
                lb.UpdateSql();
                log.UpdateLoanBalance();
                nCnt++;
                // After 500 bills the batches run and are committed.
                if (nCnt >= 500) {
                    nCnt = 0;
                    bb.executeBatch();
                    lb.executeBatch();
                    log.executeBatch();
                    ld.executeBatch();
                    lg.executeBatch();
                    conn.commit();
                }
            }
            // Final flush and commit for the remaining bills.
            bb.executeBatch();
            lb.executeBatch();
            log.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            conn.commit();
            bb.close();
            lb.close();
            log.close();
            ld.close();
            lg.close();
            rs1.close();
            pstmt.close();
            pstmt1.close();
        } catch (Exception e) {
            // Rolls back whatever is not committed and rethrows.
            conn.rollback();
            throw e;
        }
    }


    /**
     * 按期次核销指定借据，单据类型 04
     * 属性 1tranCode (交易号)
     * 属性 2putOutNo (发放流水号)
     * 属性 3para (参数设置)
     * 属性 5Conn
     * @throws Exception
     */
    public void IRRBatchPayAccSZ(String tranCode, String putOutNo, HashMap<String, String> para,String tranNo, Connection conn) throws Exception {
        // Same flow as BatchPayAccSZ, with four differences. It writes type 04 bills and adds
        // PayCorpInte to the map. Ledger totals are opened for update only. Besides the ledger
        // postings, only the bill insert is queued.
        String sTerm = DataConvert.toString(para.get("Sterm"));
        String accDate = DataConvert.toString(para.get("ACCDATE"));
        String tranChannel = DataConvert.toString(para.get("TranSchannel"));
        String accDate1 = DateTools.getStringDate(accDate);
        // 当日已用的最大单据号
        int maxId = NumberTools.getMaxNo("Back_Bill","BillNo",accDate1,8,conn);
        //单据唯一编号
        String billNo = "";
        //单据流水
        String sSerialNo = "";
        // nCnt counts bills generated since the last commit.
        int nCnt = 0;

        LoanBalance log = new LoanBalance();
        BackBill bb = new BackBill();
        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBackStatus lb = new LoanBackStatus();
        // The ledger totals are opened with OpenUpdateLedgerGeneral instead of the
        // update-and-insert variant.
        bb.OpenInsertBackBill(conn);
        lb.OpenUpdateSql(conn);
        log.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        // lg 更新总账表
        lg.OpenUpdateLedgerGeneral(conn);
        // The same loan and status queries as in BatchPayAccSZ.
        String fromSQL = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
        String fromSQLBack = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";

        PreparedStatement pstmt = conn.prepareStatement(fromSQL);
        PreparedStatement pstmt1 = conn.prepareStatement(fromSQLBack);
        pstmt1.setString(1,sTerm);
        pstmt1.setString(2,putOutNo);
        //查询还款状态
        ResultSet rs1 = pstmt1.executeQuery();
        try {
            // Each status row produces one bill with the next bill number.
            while (rs1.next()) {
                String fromPutOutNo = rs1.getString("PutOutNo");
                pstmt.setString(1, fromPutOutNo);
                //结果集
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    log.SetLoanBalance(rs);
                }
                rs.close();
                //依据日期变化成BilNo
                maxId++;
                billNo = accDate1 + NumberTools.lPad(maxId, 8, '0');
                sSerialNo = tranCode + billNo;

                //-- 存储计算后返回的变量
                HashMap<String, AttributeField> HashPara = new HashMap<String, AttributeField>();
                HashPara = SetInputPara(HashPara,"BillNo",billNo);
                HashPara = SetInputPara(HashPara,"SerialNo",sSerialNo);
                HashPara = SetInputPara(HashPara,"LoanTerm",log.getLoanTerm());
                HashPara = SetInputPara(HashPara,"BusinessType",log.getBusinessType());
                HashPara = SetInputPara(HashPara,"OrgID",log.getOrgID());
                HashPara = SetInputPara(HashPara,"GracePeriod",log.getGracePeriod());
                HashPara = SetInputPara(HashPara,"TransNo",tranCode);
                // Bill type 04 instead of 11.
                HashPara = SetInputPara(HashPara, "BillType", "04");
                HashPara = SetInputPara(HashPara, "AccDate", accDate);
                HashPara = SetInputPara(HashPara, "DeductType", "B");
                HashPara = SetInputPara(HashPara, "PutOutNo", fromPutOutNo);
                HashPara = SetInputPara(HashPara, "STerm", rs1.getInt("STerm"));
                HashPara = SetInputPara(HashPara, "AheadNum", rs1.getInt("AheadNum"));
                HashPara = SetInputPara(HashPara, "PayDate", rs1.getString("PayDate"));
                HashPara = SetInputPara(HashPara, "Currency", log.getCurrency());
                HashPara = SetInputPara(HashPara, "BankCodeNo", log.getBankCodeNo());
                HashPara = SetInputPara(HashPara, "CustomerType", log.getCustomerType());
                HashPara = SetInputPara(HashPara, "SendDate", StringFunction.getTodayNow());
                HashPara = SetInputPara(HashPara, "dcPayCorp", rs1.getDouble("dcPayCorp"));
                HashPara = SetInputPara(HashPara, "dcActualCorp", rs1.getDouble("dcActualCorp"));
                HashPara = SetInputPara(HashPara, "dcPayInte", rs1.getDouble("dcPayInte"));
                HashPara = SetInputPara(HashPara, "dcActualInte", rs1.getDouble("dcActualInte"));
                HashPara = SetInputPara(HashPara, "dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
                HashPara = SetInputPara(HashPara, "dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
                HashPara = SetInputPara(HashPara, "dcPayOutFine", rs1.getDouble("dcPayOutFine"));
                HashPara = SetInputPara(HashPara, "dcActualOutFine", rs1.getDouble("dcActualOutFine"));
                HashPara = SetInputPara(HashPara, "dcPayDate", rs1.getString("dcPayDate"));
                HashPara = SetInputPara(HashPara, "dcStatus", rs1.getString("dcStatus"));
                // PayCorpInte, set right after this line, is dcPayCorp + dcPayInte, e.g. 900 + 45
                // = 945.
                HashPara = SetInputPara(HashPara, "TranSchannel", tranChannel);
                // 应还本金与应还利息之和
                HashPara = SetInputPara(HashPara, "PayCorpInte", rs1.getDouble("dcPayCorp")+ rs1.getDouble("dcPayInte"));
                //计算费用
                new CalcLoanPay().CalcBackBill(HashPara, bb);
                //注册参数并提交給总账类
                LedgerDeal(ld, lg, HashPara, register("LoanBalance", log).register("BackBill", bb));
                // Only the bill insert is queued for this row.
                bb.InsertBackBill();
                nCnt++;
                // After 500 bills the batches run and are committed.
                if (nCnt >= 500) {
                    nCnt = 0;
                    bb.executeBatch();
                    lb.executeBatch();
                    log.executeBatch();
                    ld.executeBatch();
                    lg.executeBatch();
                    conn.commit();
                }
            }
            bb.executeBatch();
            lb.executeBatch();
            log.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            conn.commit();
            bb.close();
            lb.close();
            log.close();
            ld.close();
            lg.close();
            rs1.close();
            pstmt.close();
            pstmt1.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }


 /**
  * Generates a type 02 bill for each repayment status row due on the day after sAccdate that is
  * not paid off and has no posted type 02 bill yet. The term's deferred fee, fee interest and
  * consulting fee go into the map; when the loan has been unpaid longer than its bank's limit,
  * they are zeroed before LedgerDeal reads them. Work is committed every 500 rows and at the end.
  */
 public void BatchPayAvgLF(String sTranNo, String sAccdate, Connection conn) throws Exception {
        // accDate keeps the date as given, for AccDate; sAccdate is overwritten with its formatted
        // form for the bill number.
        String accDate = sAccdate;
        sAccdate = DateTools.getStringDate(sAccdate);
        // Bills are generated for terms due on the next day.
        String sPayAccdate = DateTools.getRelativeDate(accDate, "D", 1);
        String sSerialNo = "";
        String sBillNo = "";
        String sMinPayDate="";
        int iAheadNum = 0;
        int nCnt = 0;
        int term=0;

        double cashFlowTotal = 0;
        double fee_DeferredValue = 0;
        double fee_Inte = 0;
        double conFee =0;
        double payInte=0;
        double payOverdueCorp=0;
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        BackBill backBill = new BackBill();
        LoanBackStatus loanBackStatus = new LoanBackStatus();
        LoanBalance balance = new LoanBalance();
        backBill.OpenInsertBackBill(conn);
        loanBackStatus.OpenUpdateSql(conn);
        balance.OpenUpdateLoanBalance(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // Finds the earliest unpaid due date up to the next day; the date goes into the SQL text
        // and the loan number is bound.
        String sSelectLoanBack="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+sPayAccdate+"' ";
        // Excludes rows marked paid off ('1') and terms that already have a type 02 bill with
        // BillStatus '1', so a rerun on the same date skips terms whose bills are posted.
        String sFromSql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' ";
        // 排除本期已有 02 类已生效单据的借据
        sFromSql+=" AND  NOT exists (select  1  from  back_bill " +
                " where billtype='02' " +
                " and billstatus='1' and sterm=ls.sterm " +
                " and putoutno=ls.putoutno)   ";
        // The next day is bound as the due date.
        PreparedStatement pstmt = conn.prepareStatement(sFromSql);
        pstmt.setString(1,sPayAccdate);
        ResultSet rs = pstmt.executeQuery();

        // 不计利息天数
        GetLedgerDetailList unCalFineImpl =new GetLedgerDetailList();
        try {
            // nCnt counts every row read, so the commit below happens every 500 rows.
            while (rs.next()) {
                nCnt++;
                //不计利息
                //获取不计利息基准日
                String unCalInteDate="";

                // A new statement is prepared and closed for each row.
                PreparedStatement pstmt1 = conn.prepareStatement(sSelectLoanBack);
                pstmt1.setString(1,rs.getString("putoutno"));
                ResultSet rs1 = pstmt1.executeQuery();
                if (rs1.next()){
                    unCalInteDate= DataConvert.toString(rs1.getString("PayDate"));
                }
                rs1.close();
                pstmt1.close();
                // Without an unpaid due date, the next day itself is the base and days becomes 0.
                if (unCalInteDate=="")unCalInteDate=sPayAccdate;

                // days counts from the earliest unpaid due date to the next day, as
                // DateTools.getDays gives it.
                int days=DateTools.getDays(unCalInteDate,sPayAccdate);
                balance.SetLoanBalance(rs.getString("putoutno"), conn);
                sSerialNo = "";
                sBillNo = "";
                String sputoutno = rs.getString("putoutno");
                String sbankcodeno = rs.getString("bankcodeno");
                String sbusinesstype = rs.getString("businesstype");
                String sOrgID = rs.getString("orgid");
                int iSTerm = rs.getInt("sterm");
                iAheadNum = rs.getInt("aheadnum");
                cashFlowTotal=rs.getDouble("cashflow");
                fee_DeferredValue=rs.getDouble("feedeferredvalue");
                fee_Inte=rs.getDouble("feeinte");
                conFee=rs.getDouble("confee");
                payInte=rs.getDouble("payinte");
                payOverdueCorp=rs.getDouble("payoverduecorp");
                HashMap<String, AttributeField> inputArgs = new HashMap<String, AttributeField>();
                inputArgs = SetInputPara(inputArgs, "LoanTerm", balance.getLoanTerm());
                inputArgs = SetInputPara(inputArgs, "BusinessType", balance.getBusinessType());
                inputArgs = SetInputPara(inputArgs, "OrgID", balance.getOrgID());
                inputArgs = SetInputPara(inputArgs, "GracePeriod", balance.getGracePeriod());
                inputArgs = SetInputPara(inputArgs, "TransNo", sTranNo);
                inputArgs = SetInputPara(inputArgs, "BillType", "02");
                inputArgs = SetInputPara(inputArgs, "AccDate", accDate);
                inputArgs = SetInputPara(inputArgs, "DeductType", "B");
                inputArgs = SetInputPara(inputArgs, "PutOutNo", sputoutno);
                inputArgs = SetInputPara(inputArgs, "STerm", iSTerm);
                inputArgs = SetInputPara(inputArgs, "AheadNum", iAheadNum);
                inputArgs = SetInputPara(inputArgs, "PayDate", sPayAccdate);
                inputArgs = SetInputPara(inputArgs, "Currency", balance.getCurrency());
                inputArgs = SetInputPara(inputArgs, "BankCodeNo", balance.getBankCodeNo());
                inputArgs = SetInputPara(inputArgs, "CustomerType", balance.getCustomerType());
                inputArgs = SetInputPara(inputArgs, "SendDate", StringFunction.getTodayNow());
                inputArgs = SetInputPara(inputArgs, "MonyInte", NumberTools.round(fee_DeferredValue,2));
                inputArgs = SetInputPara(inputArgs, "PayMonyInte", NumberTools.round(fee_Inte,2));
                inputArgs = SetInputPara(inputArgs, "ConFeeInte", NumberTools.round(conFee,2));
                inputArgs = SetInputPara(inputArgs, "TopBusinessType", balance.getTopBusinessType());
                // TransModle 2, 3 or 4 pass the term's overdue principal plus interest as
                // PayCorpInte, e.g. 800 + 40 = 840; other modes pass 0.
                if("2".equals(balance.getTransModle())
                        ||"3".equals(balance.getTransModle())
                        ||"4".equals(balance.getTransModle())){
                    inputArgs = SetInputPara(inputArgs, "PayCorpInte", payOverdueCorp+payInte);
                }else{
                    inputArgs = SetInputPara(inputArgs, "PayCorpInte", 0);
                }

                // The bill number is transaction number + formatted date + loan number, so a loan
                // gets one number per transaction and date.
                sBillNo = sTranNo + sAccdate + balance.getPutOutNo() ;
                // The serial puts the transaction number in front of the bill number, so it
                // appears twice.
                sSerialNo = sTranNo + sBillNo ;// 交易流水 交易类型+单据号码
                inputArgs = SetInputPara(inputArgs, "BillNo", sBillNo);
                inputArgs = SetInputPara(inputArgs, "SerialNo", sSerialNo);
                //计算
                new CalcLoanPay().CalcBackBill(inputArgs, backBill);
                //是否计息判断
                if(days>unCalFineImpl.getNotCalInte(balance.getBankCodeNo(),conn)){
                    // The fee values are zeroed after CalcBackBill has run, so the change affects
                    // what LedgerDeal reads from the map. Example: a limit of 3 with 5 unpaid days
                    // zeroes them, while 3 days keeps them.
                    inputArgs = SetInputPara(inputArgs, "MonyInte",0);
                    inputArgs = SetInputPara(inputArgs, "PayMonyInte",0);
                    inputArgs = SetInputPara(inputArgs, "ConFeeInte",0);
                }

                // 注册参数并提交给总账类
                LedgerDeal(ledgerDetail, ledgerGeneral, inputArgs, register("LoanBalance", balance).register("BackBill", backBill));
                // Only the bill insert is queued here.
                backBill.InsertBackBill();
                // Every 500th row flushes the bill and ledger batches, commits and prints the
                // count so far.
                if (nCnt % 500 == 0) {
                    backBill.executeBatch();
                    ledgerDetail.executeBatch();
                    ledgerGeneral.executeBatch();
                    conn.commit();
                    System.out.println("已处理"+nCnt+"笔");
                }
            }
            backBill.executeBatch();
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            conn.commit();
            backBill.close();
            loanBackStatus.close();
            balance.close();
            ledgerDetail.close();
            ledgerGeneral.close();
            rs.close();
            pstmt.close();

        } catch (Exception e) {
            // Rolls back whatever is not committed and rethrows.
            conn.rollback();
            throw e;
        }
    }



    /**
     * 功能：对指定的未入账还款单（BillStatus='0'）进行入账
     *
     * @param BankCodeNo
     *            客户代码
     * @param TransNo
     *            交易号
     * @param BillNo
     *            关联应还款待扣流水号
     * @param Remark
     *            备注
     * @param connection
     * @throws Exception
     */
    public void BatchPayAcc2(String BankCodeNo, String TransNo, String BillNo,String Remark, Connection connection) throws Exception {
        // Posts one unposted bill that belongs to a loan of the given bank code. check guards
        // against a repeated posting; the bill is then updated in place, the repayment status and
        // loan balance recalculated, ledger entries posted and the loan's totals refreshed.
        String serialNo = ""; // 序列号

        LedgerDetail Ledger_Detail = new LedgerDetail();
        LedgerGeneral Ledger_General = new LedgerGeneral();
        LoanBalance Loan_Balance = new LoanBalance();
        BackBill Back_Bill = new BackBill();
        LoanBackStatus LoanBack_Status = new LoanBackStatus();
        Back_Bill.OpenUpdateBackBill(connection);
        LoanBack_Status.OpenUpdateSql(connection);
        Loan_Balance.OpenUpdateLoanBalance(connection);
        Ledger_Detail.OpenInsertLedgerDetail(connection);
        Ledger_General.OpenUpAndInLedgerGeneral(connection);
        // Joining Loan_Balance means a bill of another bank code is not found, and nothing is
        // posted.
        PreparedStatement ps_Back_Bill = connection.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
        ps_Back_Bill.setString(1, BankCodeNo);
        ps_Back_Bill.setString(2, BillNo);
        ResultSet rs_Back_Bill = ps_Back_Bill.executeQuery();
        if (rs_Back_Bill.next()) {

            // Throws when check finds no open term able to take the bill's actual amounts.
            if (check(rs_Back_Bill.getString("PutOutNo"),rs_Back_Bill.getInt("STerm"),rs_Back_Bill.getInt("AheadNum"),
            		rs_Back_Bill.getDouble("ActualOverdueCorp"),rs_Back_Bill.getDouble("ActualInte"),rs_Back_Bill.getDouble("ActualInnerInte"),
            		rs_Back_Bill.getDouble("ActualOutInte"),rs_Back_Bill.getDouble("ActualInnerInteFine"),rs_Back_Bill.getDouble("ActualOutInteFine"), connection)){
            	throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // The serial is TransNo + BillNo, and the bill keeps its own number.
            serialNo = TransNo + BillNo; // 序列号
            HashMap<String, AttributeField> ledgerPara = new HashMap<String, AttributeField>();
            ledgerPara = SetInputPara(ledgerPara, "TransNo", TransNo);
            ledgerPara = SetInputPara(ledgerPara, "BillNo", BillNo);
            ledgerPara = SetInputPara(ledgerPara, "SerialNo", serialNo);
            ledgerPara = SetInputPara(ledgerPara, "AccDate",rs_Back_Bill.getString("AccDate"));
            ledgerPara = SetInputPara(ledgerPara, "DeductType", "S");
            ledgerPara = SetInputPara(ledgerPara, "PutOutNo",rs_Back_Bill.getString("PutOutNo"));
            ledgerPara = SetInputPara(ledgerPara, "STerm", rs_Back_Bill.getInt("STerm"));
            ledgerPara = SetInputPara(ledgerPara, "AheadNum",rs_Back_Bill.getInt("AheadNum"));
            ledgerPara = SetInputPara(ledgerPara, "BillType",rs_Back_Bill.getString("BillType"));
            ledgerPara = SetInputPara(ledgerPara, "PayDate",rs_Back_Bill.getString("PayDate"));
            Loan_Balance.SetLoanBalance(getStringInputPara(ledgerPara, "PutOutNo"),connection);
            ledgerPara = SetInputPara(ledgerPara, "Currency", Loan_Balance.getCurrency());
            ledgerPara = SetInputPara(ledgerPara, "OrgID", Loan_Balance.getOrgID());
            ledgerPara = SetInputPara(ledgerPara, "LoanTerm",Loan_Balance.getLoanTerm());
            ledgerPara = SetInputPara(ledgerPara, "BusinessType",Loan_Balance.getBusinessType());
            ledgerPara = SetInputPara(ledgerPara, "GracePeriod",Loan_Balance.getGracePeriod());
            ledgerPara = SetInputPara(ledgerPara, "PayInte",rs_Back_Bill.getDouble("PayInte"));
            ledgerPara = SetInputPara(ledgerPara, "ActualInte",rs_Back_Bill.getDouble("ActualInte"));
            ledgerPara = SetInputPara(ledgerPara, "PayInnerInte",rs_Back_Bill.getDouble("PayInnerInte"));
            ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte",rs_Back_Bill.getDouble("ActualInnerInte"));
            ledgerPara = SetInputPara(ledgerPara, "PayOutInte",rs_Back_Bill.getDouble("PayOutInte"));
            ledgerPara = SetInputPara(ledgerPara, "ActualOutInte",rs_Back_Bill.getDouble("ActualOutInte"));
            ledgerPara = SetInputPara(ledgerPara, "PayOverdueCorp",rs_Back_Bill.getDouble("PayOverdueCorp"));
            ledgerPara = SetInputPara(ledgerPara, "ActualOverdueCorp",rs_Back_Bill.getDouble("ActualOverdueCorp"));
            ledgerPara = SetInputPara(ledgerPara, "PayInnerInteFine",rs_Back_Bill.getDouble("PayInnerInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine",rs_Back_Bill.getDouble("ActualInnerInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "PayOutInteFine",rs_Back_Bill.getDouble("PayOutInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine",rs_Back_Bill.getDouble("ActualOutInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "PayAmount1",rs_Back_Bill.getDouble("PayAmount1"));
            ledgerPara = SetInputPara(ledgerPara, "ActualPayAmount1",rs_Back_Bill.getDouble("ActualPayAmount1"));
            ledgerPara = SetInputPara(ledgerPara, "PayMoney",rs_Back_Bill.getDouble("PayMoney"));
            ledgerPara = SetInputPara(ledgerPara, "ActualPayMoney",rs_Back_Bill.getDouble("ActualPayMoney"));
            ledgerPara = SetInputPara(ledgerPara, "TopBusinessType",Loan_Balance.getTopBusinessType());
            ledgerPara = SetInputPara(ledgerPara, "BankCodeNo",Loan_Balance.getBankCodeNo());
            ledgerPara = SetInputPara(ledgerPara, "CustomerType",Loan_Balance.getCustomerType());
            // All three calculators run before the updates are queued and before LedgerDeal reads
            // the entities.
            CalcLoanPay calcLoanPay = new CalcLoanPay();
            calcLoanPay.CalcBackBill(ledgerPara, Back_Bill);
            calcLoanPay.CalcLoanBackStatus(ledgerPara, LoanBack_Status);
            calcLoanPay.CalcLoanBalance(ledgerPara, Loan_Balance);
            LoanBack_Status.UpdateSql();
            Back_Bill.UpdateBackBill();
            Loan_Balance.UpdateLoanBalance();
            LedgerDeal(Ledger_Detail,Ledger_General,ledgerPara,register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
            Back_Bill.executeBatch();
            LoanBack_Status.executeBatch();
            Loan_Balance.executeBatch();
            Ledger_Detail.executeBatch();
            Ledger_General.executeBatch();
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(ledgerPara,"PutOutNo"), connection);
           // Only transaction 2401 runs the repayment status handling of CalcLoanPay2, after the
           // ledger totals are refreshed.
           if(TransNo.equals("2401")){
        	   new CalcLoanPay2().LoanBackStatus(ledgerPara, connection); 
           }
        }
        Back_Bill.close();
        LoanBack_Status.close();
        Loan_Balance.close();
        Ledger_Detail.close();
        Ledger_General.close();
        if (rs_Back_Bill != null) {
            rs_Back_Bill.close();
        }
        if (ps_Back_Bill != null) {
            ps_Back_Bill.close();
        }
    }

    /**
     * 功能: 按当日 GJJ_CTOB 记录的可用金额依次冲还各期欠款并入账
     * 
     * @param TransNo
     *            交易号
     * @param AccDate
     *            会计日期
     * @param connection
     *            数据库连接
     */
    public void BatchRushPayAcc(String TransNo, String AccDate, Connection connection) throws Exception {
        // Each GJJ_CTOB record input on AccDate has an unused amount, which is applied to the
        // loan's unpaid terms in term order until it runs out. One type 22 bill is generated per
        // status row visited, and the amount used is added to useAmt. Work is committed every 500
        // records and at the end; an exception rolls back what is not yet committed.
        String transDate = DateTools.getStringDate(AccDate);
        // supplyNo is the highest eight-digit bill suffix already used for the date.
        int supplyNo = NumberTools.getMaxNo("Back_Bill", "BillNo", transDate, 8,
                connection);
        String billNo = ""; // 生成号码
        String serialNo = ""; // 序列号
        String lastPutOutNo = ""; // 变换的借据号
        String balanceString = "";
        // Collects the bill numbers generated since the last commit, for batchUpdateInteFine.
        ArrayList billNoList = new ArrayList();
        int batchTotal = 0;
        LedgerDetail Ledger_Detail = new LedgerDetail();
        LedgerGeneral Ledger_General = new LedgerGeneral();
        BackBill Back_Bill = new BackBill();
        BackBill Back_Bill2 = new BackBill();
        LoanBackStatus LoanBack_Status = new LoanBackStatus();
        LoanBalance Loan_Balance = new LoanBalance();
        Back_Bill.OpenInsertBackBill(connection);
        Back_Bill2.OpenUpdateBackBill(connection);
        LoanBack_Status.OpenUpdateSql(connection);
        Loan_Balance.OpenUpdateLoanBalance(connection);
        Ledger_Detail.OpenInsertLedgerDetail(connection);
        Ledger_General.OpenUpAndInLedgerGeneral(connection);
        // The loan record is reloaded when the loan number changes.
        PreparedStatement ps_Loan_Balance = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
        // Adds the amount used to useAmt, treating a null useAmt as 0.
        PreparedStatement ps_Update_GJJ_CTOB = connection.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
        // Unpaid rows of one loan due no later than its CalcDayInteDate, in term and AheadNum
        // order, with the deduction account numbers taken from the loan.
        PreparedStatement ps_LoanBack_Status = connection
                .prepareStatement("select " +
                		"ls.PutOutNo," +
                		"ls.Sterm," +
                		"ls.AheadNum," +
                		"ls.Currency," +
                		"ls.PayCurrentCorp," +
                		"ls.ActualCurrentCorp," +
                		"ls.PayDefaultCorp," +
                		"ls.ActualDefaultCorp," +
                		"  ls.PayOverDueCorp," +
                		"ls.ActualOverDueCorp," +
                		"ls.PayInte," +
                		"ls.ActualInte," +
                		"ls.PayInnerInte," +
                		"ls.ActualInnerInte," +
                		"ls.PayOutInte," +
                		"ls.ActualOutInte," +
                		"  ls.PayInnerInteFine," +
                		"ls.ActualInnerInteFine," +
                		"ls.PayOutInteFine," +
                		"ls.ActualOutInteFine," +
                		"ls.PayDate," +
                		"lb.DeductAccNo," +
                		"lb.DeductAccNo1," +
                		"lb.DeductAccNo2," +
                		"ls.PayOverDueCorpInte," +
                		"lb.BusinessType," +
                		"ls.PayOverDueCorpInte as OverDueInte" +
                		"  from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
                		" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
                		" and ls.PayDate <= lb.CalcDayInteDate " +
                		" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
        // Records of LoanType 01 or 03 input on AccDate, matched to loans through the database
        // functions getLoanNo and getGjjLoanNo under two variants whose results are combined.
        // PayAmt is the record amount minus what was used before.
        PreparedStatement ps_Get_GJJ_CTOB = connection
                .prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
                		" From GJJ_CTOB GC,LOAN_BALANCE LB " +
                		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
                		" and GC.InputDate = ? and GC.LoanType in('01','03')" +
                		" union all " +
                		" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB " +
                		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
                		" and GC.InputDate = ? and GC.LoanType in('01','03')");
        ps_Get_GJJ_CTOB.setString(1, AccDate);
        ps_Get_GJJ_CTOB.setString(2, AccDate);
        ResultSet rs_Get_GJJ_CTOB = ps_Get_GJJ_CTOB.executeQuery();
        try {
            while (rs_Get_GJJ_CTOB.next()) {
                String putOutNo = rs_Get_GJJ_CTOB.getString("PutOutNo");
                // The loan is reloaded only when the loan number changes. The query has no ORDER
                // BY, so a loan may be reloaded if its records are not consecutive.
                if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo)) {
                    ps_Loan_Balance.setString(1, putOutNo);
                    ResultSet rs_Loan_Balance = ps_Loan_Balance.executeQuery();
                    if (rs_Loan_Balance.next()) {
                        Loan_Balance.SetLoanBalance(rs_Loan_Balance);
                    }
                    rs_Loan_Balance.close();
                    lastPutOutNo = putOutNo;
                }
                // Records with nothing left to use are skipped, and their useAmt is left
                // unchanged.
                double payAmt = rs_Get_GJJ_CTOB.getDouble("PayAmt");
                if (payAmt <= 0)
                    continue;
                ps_LoanBack_Status.setString(1, putOutNo);
                ResultSet rs_LoanBack_Status = ps_LoanBack_Status.executeQuery();
                // Each pass takes one unpaid status row; the loop stops at the start of a row once
                // the amount is used up.
                while (rs_LoanBack_Status.next()) {
                    if(payAmt == 0) break;
                    double actualCurrentCorp = 0.0d; // 已还正常本金
                    double actualDefaultCorp = 0.0d; // 已还逾期本金
                    double actualOverdueCorp = 0.0d; // 已还逾期利息
                    double actualInte = 0.0d; // 已还表内正常利息
                    double actualInnerInte = 0.0d; // 已还表内逾期利息
                    double actualOutInte = 0.0d; // 已还表外利息
                    double actualInnerInterFine = 0.0d; // 已收罚息（表内）
                    double actualOutInterFine = 0.0d; // 已收罚息（表外）
                    // The actual* variables first hold what the row still owes (due minus paid),
                    // then are cut down to what this payment covers.
                    actualCurrentCorp = rs_LoanBack_Status.getDouble("PayCurrentCorp")
                            - rs_LoanBack_Status.getDouble("ActualCurrentCorp");
                    actualDefaultCorp = rs_LoanBack_Status.getDouble("PayDefaultCorp")
                            - rs_LoanBack_Status.getDouble("ActualDefaultCorp");
                    actualOverdueCorp = rs_LoanBack_Status.getDouble("PayOverdueCorp")
                            - rs_LoanBack_Status.getDouble("ActualOverdueCorp");
                    actualInte = rs_LoanBack_Status.getDouble("PayInte")
                            - rs_LoanBack_Status.getDouble("ActualInte");
                    actualInnerInte = rs_LoanBack_Status.getDouble("PayInnerInte")
                            - rs_LoanBack_Status.getDouble("ActualInnerInte");
                    actualOutInte = rs_LoanBack_Status.getDouble("PayOutInte")
                            - rs_LoanBack_Status.getDouble("ActualOutInte");
                    actualInnerInterFine = rs_LoanBack_Status.getDouble("PayInnerInteFine")
                            - rs_LoanBack_Status.getDouble("ActualInnerInteFine");
                    actualOutInterFine = rs_LoanBack_Status.getDouble("PayOutInteFine")
                            - rs_LoanBack_Status.getDouble("ActualOutInteFine");
                    // Order: outer fine, inner fine, outer interest, inner interest, interest,
                    // overdue principal, default principal, current principal. An item owed in
                    // full keeps its owed amount, the item where the money runs out gets the rest,
                    // and every later item gets 0. Example: 150 against 0, 10, 0, 20, 50 and 100
                    // covers 0, 10, 0, 20, 50 and 70 of overdue principal, while default and
                    // current principal get 0.
                    if(payAmt > actualOutInterFine){
                        payAmt -= actualOutInterFine;
                    }else{
                        actualOutInterFine = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualInnerInterFine){
                        payAmt -= actualInnerInterFine;
                    }else{
                        actualInnerInterFine = payAmt;
                        payAmt = 0.0d;
                    }
                    // Outer interest is third, after both fines.
                    if(payAmt > actualOutInte){
                        payAmt -= actualOutInte;
                    }else{
                        actualOutInte = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualInnerInte){
                        payAmt -= actualInnerInte;
                    }else{
                        actualInnerInte = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualInte){
                        payAmt -= actualInte;
                    }else{
                        actualInte = payAmt;
                        payAmt = 0.0d;
                    }
                    // Overdue principal comes before default and current principal, so those two
                    // get money only when it is paid in full.
                    if(payAmt > actualOverdueCorp){
                        payAmt -= actualOverdueCorp;
                    }else{
                        actualOverdueCorp = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualDefaultCorp){
                        payAmt -= actualDefaultCorp;
                    }else{
                        actualDefaultCorp = payAmt;
                        payAmt = 0.0d;
                    }
                    // Current principal is last; any money left after it stays in payAmt for the
                    // next row.
                    if(payAmt > actualCurrentCorp){
                        payAmt -= actualCurrentCorp;
                    }else{
                        actualCurrentCorp = payAmt;
                        payAmt = 0.0d;
                    }
                    // A fresh map for each status row.
                    HashMap<String, AttributeField> ledgerPara = new HashMap();
                    // Each row gets the next bill number, e.g. suffix 12 becomes 13.
                    supplyNo++;
                    billNo = transDate + NumberTools.lPad(supplyNo, 8, '0'); // 生成号码
                    serialNo = TransNo + billNo; // 序列号
                    ledgerPara = SetInputPara(ledgerPara, "LoanTerm",
                            Loan_Balance.getLoanTerm());
                    ledgerPara = SetInputPara(ledgerPara, "BusinessType",
                            Loan_Balance.getBusinessType());
                    ledgerPara = SetInputPara(ledgerPara, "PayCurrentCorp",
                            rs_LoanBack_Status.getDouble("PayCurrentCorp"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayInte",
                            rs_LoanBack_Status.getDouble("PayInte"));
                    ledgerPara = SetInputPara(ledgerPara, "ActualCurrentCorp",
                            NumberTools.round(actualCurrentCorp, 2), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInte",
                            NumberTools.round(actualInte, 2));
                    ledgerPara = SetInputPara(ledgerPara, "PayDefaultCorp",
                            rs_LoanBack_Status.getDouble("PayDefaultCorp"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayInnerInte",
                            rs_LoanBack_Status.getDouble("PayInnerInte"), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualDefaultCorp",
                            NumberTools.round(actualDefaultCorp, 2), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte",
                            NumberTools.round(actualInnerInte, 2));
                    ledgerPara = SetInputPara(ledgerPara, "PayOverdueCorp",
                            rs_LoanBack_Status.getDouble("PayOverdueCorp"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayOutInte",
                            rs_LoanBack_Status.getDouble("PayOutInte"), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOverdueCorp",
                            NumberTools.round(actualOverdueCorp, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInte",
                            NumberTools.round(actualOutInte, 2));
                    ledgerPara = SetInputPara(ledgerPara, "PayInnerInteFine",
                            rs_LoanBack_Status.getDouble("PayInnerInteFine"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayOutInteFine",
                            rs_LoanBack_Status.getDouble("PayOutInteFine"), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine",
                            NumberTools.round(actualInnerInterFine, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine",
                            NumberTools.round(actualOutInterFine, 2));
                    ledgerPara = SetInputPara(ledgerPara, "OrgID",
                            Loan_Balance.getOrgID(), false);
                    ledgerPara = SetInputPara(ledgerPara, "GracePeriod",
                            Loan_Balance.getGracePeriod(), false);
                    ledgerPara = SetInputPara(ledgerPara, "TransNo", TransNo, false);
                    ledgerPara = SetInputPara(ledgerPara, "BillNo", billNo, false);
                    ledgerPara = SetInputPara(ledgerPara, "SerialNo", serialNo,
                            false);
                    ledgerPara = SetInputPara(ledgerPara, "BillType", "22", false);
                    ledgerPara = SetInputPara(ledgerPara, "AccountFlag", "0", false);
                    ledgerPara = SetInputPara(ledgerPara, "AccDate", AccDate, false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductType", "B", false);
                    ledgerPara = SetInputPara(ledgerPara, "ReturnChannel", "30",
                            false);
                    ledgerPara = SetInputPara(ledgerPara, "PutOutNo", putOutNo, false);
                    ledgerPara = SetInputPara(ledgerPara, "STerm",
                            rs_LoanBack_Status.getInt("STerm"), false);
                    ledgerPara = SetInputPara(ledgerPara, "AheadNum",
                            rs_LoanBack_Status.getInt("AheadNum"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayDate",
                            rs_LoanBack_Status.getString("PayDate"), false);
                    ledgerPara = SetInputPara(ledgerPara, "Currency",
                            Loan_Balance.getCurrency(), false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductAccNo",
                            rs_LoanBack_Status.getString("DeductAccNo"), false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductAccNo1",
                            rs_LoanBack_Status.getString("DeductAccNo1"), false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductAccNo2",
                            rs_LoanBack_Status.getString("DeductAccNo2"), false);
                    ledgerPara = SetInputPara(ledgerPara, "LoanBalance",
                            Loan_Balance.getNormalBalance()
                                    + Loan_Balance.getOverDueBalance(), false);
                    ledgerPara = SetInputPara(ledgerPara, "OverDueInte",
                            rs_LoanBack_Status.getDouble("OverDueInte"), false);
                    ledgerPara = SetInputPara(ledgerPara, "BusinessSubType",
                            Loan_Balance.getBusinessSubType());
                    ledgerPara = SetInputPara(ledgerPara, "CustomerType",
                            Loan_Balance.getCustomerType());
                    // An empty or null BankFlag and "PAB" map to "0", and "SDB" maps to "1"; any
                    // other value leaves BankFlag out of the map.
                    if ("".equals(Loan_Balance.getBankFlag())
                            || Loan_Balance.getBankFlag() == null
                            || "PAB".equals(Loan_Balance.getBankFlag())) {
                        ledgerPara = SetInputPara(ledgerPara, "BankFlag", "0");
                    } else if (Loan_Balance.getBankFlag().equals("SDB")) {
                        ledgerPara = SetInputPara(ledgerPara, "BankFlag", "1");
                    }
                    // The calculators run on the amounts covered for each item.
                    CalcLoanPay calcLoanPay = new CalcLoanPay();
                    calcLoanPay.CalcBackBill(ledgerPara, Back_Bill);
                    calcLoanPay.CalcLoanBackStatus(ledgerPara, LoanBack_Status);
                    calcLoanPay.CalcLoanBalance(ledgerPara, Loan_Balance);
                    // The map is changed before LedgerDeal. ActualOverdueCorp stays the covered
                    // amount, ActualInte becomes its negative, and the fines and the inner and
                    // outer interest become 0, while the calculators above were given the full
                    // split. Example: 70 covered gives ActualOverdueCorp 70 and ActualInte -70.
                    ledgerPara = SetInputPara(ledgerPara, "ActualOverdueCorp",
                            NumberTools.round(actualOverdueCorp, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualInte",
                            NumberTools.round(0.0 - actualOverdueCorp, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInte", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte", 0.0);
                    // LedgerDeal reads the changed map and the registered entities; the bill
                    // insert and status update are queued after it.
                    LedgerDeal(Ledger_Detail, Ledger_General, ledgerPara,
                            register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
                    Back_Bill.InsertBackBill();
                    LoanBack_Status.UpdateSql();
                    billNoList.add(billNo);
                }
                rs_LoanBack_Status.close();
                // One loan balance update per GJJ_CTOB record, queued after all of its terms.
                Loan_Balance.UpdateLoanBalance();
                // The amount used is the record's available PayAmt minus what is left: 500
                // available with 70 left adds 430 to useAmt.
                ps_Update_GJJ_CTOB.setDouble(1,rs_Get_GJJ_CTOB.getDouble("PayAmt")-payAmt);
                ps_Update_GJJ_CTOB.setString(2,rs_Get_GJJ_CTOB.getString("LoanNo"));
                ps_Update_GJJ_CTOB.addBatch();
                batchTotal++;
                // batchTotal counts records, not bills. After 500 records, all batches, the useAmt
                // updates and batchUpdateInteFine run and the work is committed.
                if (batchTotal >= 500) {
                    batchTotal = 0;
                    Back_Bill.executeBatch();
                    LoanBack_Status.executeBatch();
                    Loan_Balance.executeBatch();
                    Ledger_Detail.executeBatch();
                    Ledger_General.executeBatch();
                    ps_Update_GJJ_CTOB.executeBatch();
                    Back_Bill2.batchUpdateInteFine(billNoList, connection);
                    connection.commit();
                    billNoList.clear();
                }
            }
            // Final flush and commit for the records since the last commit.
            Back_Bill.executeBatch();
            LoanBack_Status.executeBatch();
            Loan_Balance.executeBatch();
            Ledger_Detail.executeBatch();
            Ledger_General.executeBatch();
            ps_Update_GJJ_CTOB.executeBatch();
            Back_Bill2.batchUpdateInteFine(billNoList, connection);
            billNoList.clear();
            connection.commit();
            Back_Bill.close();
            Back_Bill2.close();
            LoanBack_Status.close();
            Loan_Balance.close();
            Ledger_Detail.close();
            Ledger_General.close();
            rs_Get_GJJ_CTOB.close();
            ps_Loan_Balance.close();
            ps_Get_GJJ_CTOB.close();
            ps_LoanBack_Status.close();
            ps_Update_GJJ_CTOB.close();

        } catch (Exception e) {
            // Rolls back whatever is not committed and rethrows.
            connection.rollback();
            throw e;
        }

    }
}
