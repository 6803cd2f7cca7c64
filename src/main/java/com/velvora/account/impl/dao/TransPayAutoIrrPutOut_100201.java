/*
 * Posts loan accounting events: disbursement, scheduled and batch repayments, early repayment,
 * payoff, fee waivers, and collection of consultation or service fees. Nearly every method follows
 * one path. It reads a Back_Bill, loanback_status or deduction row and loads the loan through
 * LoanBalance. It copies the figures into a HashMap of named parameters with SetInputPara.
 * CalcLoanPay or CalcAheadPay turns that map into queued BackBill, LoanBackStatus and LoanBalance
 * writes, and LedgerDeal turns it into ledger detail and general entries before the batches run.
 * The class keeps no fields, so each method creates its own helpers on the caller's Connection.
 * Only the batch methods commit, in chunks of 500; they and AutoIrrPutOut roll the connection back
 * and rethrow on failure, and the rest leave transaction control to the caller.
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
 * <p>出账、还款、提前还款及结清的账务处理</p>
 */
public class TransPayAutoIrrPutOut_100201 extends TransProvider implements TransactionImpl{

	/**
	 * Transaction entry point reached through TransactionImpl. Of its arguments only TransNo,
	 * putOutNo, AccDate and conn are passed on, so every call through this path is a disbursement
	 * posting.
	 */
	@Override
	public void execute(String TransNo, String putOutNo, String SerialNo, String AccDate,ASValuePool inputPool, Connection conn)
			throws Exception {
		// AutoIrrPutOut rolls back conn before rethrowing, so a failure here also discards any
		// uncommitted work the caller did earlier on the same connection.
		AutoIrrPutOut(TransNo, putOutNo, AccDate, conn);
	}

	/***
	 * 校验台账中是否存在能承接本次实收金额的未结清期次，不存在时返回true
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNum
	 * @param ActualOverdueCorp
	 * @param ActualInte
	 * @param ActualInnerInte
	 * @param ActualOutInte
	 * @param ActualInnerInteFine
	 * @param ActualOutInteFine
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean check(String PutOutNo, int STerm, int AheadNum, double ActualOverdueCorp, double ActualInte,
						 double ActualInnerInte, double ActualOutInte, double ActualInnerInteFine,
						 double ActualOutInteFine, Connection conn) throws Exception {
		// The test runs in SQL. A row must exist for the same loan, term and early-repayment count
		// that is not paid off (PayOffFlag '0'), and its remaining due amount (due minus already
		// paid) must be at least this bill's amount in each of six components. Example: PayInte
		// 100 with ActualInte 60 leaves 40, so a bill paying 50 of interest finds no row and the
		// method returns true, which callers turn into an exception.
		boolean isPut = true;
		// The last clause also limits matches by date. A regular installment (aheadnum 0) must
		// fall due no later than the loan's calcdayintedate in loan_balance. An early-repayment
		// row (aheadnum 1 or more) must have an AccDate no later than the current business date
		// from SystemConfig.
		String sSql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and Sterm=" +
				STerm + " and AheadNum=" + AheadNum +
				" and PayOverdueCorp-ActualOverdueCorp>=" + ActualOverdueCorp + " and PayInte-ActualInte>=" + ActualInte +
				" and PayInnerInte-ActualInnerInte>=" + ActualInnerInte +
				" and PayOutInte-ActualOutInte>=" + ActualOutInte + " and PayInnerInteFine-ActualInnerInteFine>=" +
				ActualInnerInteFine + " and PayOutInteFine-ActualOutInteFine>=" + ActualOutInteFine + " and PayOffFlag='0'" +
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "' ) and aheadnum = 0) or "
				+ " (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		// One matching row is enough to report that the amounts fit; its columns are never read.
		if (rs.next())
			isPut = false;
		rs.close();
		stmt.close();
		return isPut;
	}

	/***
	 * 判断本次实收是否正好结清该期，结清时返回"0"
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNum
	 * @param ActualOverdueCorp
	 * @param ActualInte
	 * @param ActualInnerInte
	 * @param ActualOutInte
	 * @param ActualInnerInteFine
	 * @param ActualOutInteFine
	 * @param payAmount1
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public String checkFinsh(String PutOutNo, int STerm, int AheadNum, double ActualOverdueCorp, double ActualInte,
							 double ActualInnerInte, double ActualOutInte, double ActualInnerInteFine,
							 double ActualOutInteFine,double payAmount1, Connection conn) throws Exception {
		// Returns "0" only when the bill settles the installment exactly: for every component,
		// including payamount1, due minus already paid minus this bill's amount must equal zero.
		// Example: PayInte 100, ActualInte 40 and a bill interest of 60 give 0 for that component;
		// a bill of 59.99 leaves 0.01 and the result stays "1".
		String isPut = "1";
		// Unlike check, this query has no PayOffFlag, pay-date or business-date condition, so any
		// installment row of that loan, term and early-repayment count can match.
		String sSql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and Sterm=" +
				STerm + " and AheadNum=" + AheadNum +
				" and PayOverdueCorp-ActualOverdueCorp-"+ ActualOverdueCorp + "=0 and PayInte-ActualInte-" + ActualInte + "=0"
				+ " and PayInnerInte-ActualInnerInte-"+ ActualInnerInte + "=0 and PayOutInte-ActualOutInte-" + ActualOutInte + "=0"
				+ " and PayInnerInteFine-ActualInnerInteFine-" + ActualInnerInteFine + "=0" + " and PayOutInteFine-ActualOutInteFine-" +
				ActualOutInteFine +"=0 and payamount1-ActualPayAmount1- " +payAmount1+"=0";
		
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if (rs.next())
			isPut = "0";
		rs.close();
		stmt.close();
		return isPut;
	}


	/**
	 * 查询该期是否已有7003类交易贷记收益科目的账单，有则返回"0"
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNum
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public String checkAGVFee(String PutOutNo, int STerm, int AheadNum, Connection conn) throws Exception {
		// Returns "0" when this installment, identified by term and early-repayment count, already
		// has a bill whose BillNo appears in ledger_detail with a transaction id starting with
		// 7003 and a positive credit to one of the two listed subjects. HandirrPayAcc reads "1" as
		// the sign that fee income still has to be added.
		String isPut = "1";
		// Both the ledger subquery and the outer query are restricted to the same loan number.
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "'" +
					  " and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "'   and sterm=" + STerm +
					  " and aheadnum= "+AheadNum;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if (rs.next())
			isPut = "0";
		rs.close();
		stmt.close();
		return isPut;
	}
	
	
	/**
	 * 判断科目余额是否不足实收金额，不足时返回true
	 * @param PutOutNo
	 * @param SubjectNo
	 * @param ActulAmout
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean checkBalance(String PutOutNo, String SubjectNo, double ActulAmout, Connection conn) throws Exception {
		// Adds debit and credit balance of the loan's ledger_general row for one subject and
		// returns true when no row reaches the amount, including when the subject has no row at
		// all. Example: a combined balance of 30 against an amount of 50 returns true, and the
		// consultation-fee handlers then throw.
		boolean isPut = true;
		String sSql = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "'" 
		+ " and (debitbalance+creditbalance)>=" + ActulAmout + " and subjectno='" +StringEscapeUtils.escapeSql(SubjectNo) +"'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if (rs.next())
			isPut = false;
		rs.close();
		stmt.close();
		return isPut;
	}
	
	/**
	 * 按账单做挂账处理（账单类型03）
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Settles an open (BillStatus '0') bill by writing a new bill of type 03 numbered
		// TransNo+BillNo. The fee paid on the bill is split into fee interest and fee principal of
		// the matching installment, and a cash-flow total and a fine total are derived. Fee income
		// may be added for listed financing parties, then installment, balance and ledger postings
		// follow. When the BillNo matches no open bill, nothing is posted and the helpers are only
		// closed.
		String sSql     = "";
		double PayFeeInte = 0.0;//欠收息
		double PayFeeCorp = 0.0;//欠收费
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();
		// Each helper's statements must be opened before the Calc, Insert and Update calls below
		// queue rows into them. The bill helper is opened for insert, so the new type 03 bill is
		// added as a separate row.
		BackBills.OpenInsertBackBill(conn);
		LoanStatus.OpenUpdateSql(conn);LoanStatus.OpenInsertLoanBackStatus(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);LedgerDetails.OpenInsertLedgerDetail(conn);
		Generals.OpenUpAndInLedgerGeneral(conn);
		//组织数据
		HashMap BackBill = new HashMap();
		//查询出来要交易的数据
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"+
				"Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
				"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"+
				"ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"+
				" dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"+
				"dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? "+
				"AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();	
		if(rs.next()){
			// BackBill is the parameter map read by CalcLoanPay and LedgerDeal; every SetInputPara
			// result is assigned back to it. The source bill's due and paid figures are copied
			// under the key names the calculators read, and the dc-prefixed values are kept apart
			// from the regular components.
			BackBill = SetInputPara(BackBill,"PayInte", rs.getDouble("PayInte"));
			BackBill = SetInputPara(BackBill,"ActualInte", rs.getDouble("ActualInte"));
			BackBill = SetInputPara(BackBill,"PayInnerInte",rs.getDouble("PayInnerInte"));
			BackBill = SetInputPara(BackBill,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			
			BackBill = SetInputPara(BackBill,"PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			BackBill = SetInputPara(BackBill,"PayOutInte",rs.getDouble("PayOutInte"));	
			BackBill = SetInputPara(BackBill,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			BackBill = SetInputPara(BackBill,"ActualOutInte",rs.getDouble("ActualOutInte"));
			BackBill = SetInputPara(BackBill,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			BackBill = SetInputPara(BackBill,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			BackBill = SetInputPara(BackBill,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			BackBill = SetInputPara(BackBill,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			BackBill = SetInputPara(BackBill,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			BackBill = SetInputPara(BackBill,"PayAmount1",rs.getDouble("PayAmount1"));
			BackBill = SetInputPara(BackBill,"PayMoney",rs.getDouble("PayMoney"));
			BackBill = SetInputPara(BackBill,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			BackBill = SetInputPara(BackBill,"dcPayCorp",rs.getDouble("dcPayCorp"));
			BackBill = SetInputPara(BackBill,"dcActualCorp",rs.getDouble("dcActualCorp"));
			BackBill = SetInputPara(BackBill,"dcPayInte",rs.getDouble("dcPayInte"));
			BackBill = SetInputPara(BackBill,"dcActualInte",rs.getDouble("dcActualInte"));
			BackBill = SetInputPara(BackBill,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			BackBill = SetInputPara(BackBill,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			BackBill = SetInputPara(BackBill,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			BackBill = SetInputPara(BackBill,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			BackBill = SetInputPara(BackBill,"dcPayDate",rs.getString("dcPayDate"));
			BackBill = SetInputPara(BackBill,"dcStatus",rs.getString("dcStatus"));
			BackBill = SetInputPara(BackBill,"batchserialno", rs.getString("batchserialno"));
			BackBill = SetInputPara(BackBill,"TranSchannel", rs.getString("transchannel"));
			// Loads the loan record so its attributes, above all BankCodeNo, can steer the
			// branches below and fill the bill header.
			LoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Outstanding fee interest and fee principal of the same installment, computed in SQL
			// as due minus paid. If no installment row matches, both stay 0, and the
			// partial-payment branch then treats the whole paid fee as principal.
			PreparedStatement ps2 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, "
			            + "(feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "
			            + " and putoutno=? "
			            + " and  aheadnum=?");
			ps2.setInt(1, rs.getInt("STerm"));
			ps2.setString(2, rs.getString("PutOutNo"));
			ps2.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs2 = ps2.executeQuery();
			if(rs2.next()){
				PayFeeInte = rs2.getDouble("feeinte");
				PayFeeCorp = rs2.getDouble("feecorp");
				rs2.getDouble("cashflow");
			}
			rs2.close();
			ps2.close();
			// Partial payment: the bill's due fee exceeds what was paid, so fee interest is
			// covered first and D is what remains for fee principal. Example: 80 paid against 30
			// of outstanding fee interest gives D = 50, so PayFeeInte is 30 and PayFeeCorp is 50.
			// 20 paid against 30 gives D = -10, and the else branch books all 20 as fee interest.
			if(rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){
				double D = rs.getDouble("ActualpayAmount1") - PayFeeInte;
				if(D > 0){
					if(PayFeeInte>0){
				        // Rounded copies go to the Pay* keys while the Actual* keys keep the
				        // unrounded values; the ManagerFee keys set later copy the unrounded ones.
				        BackBill = SetInputPara(BackBill,"PayFeeInte", NumberTools.round(PayFeeInte,2));
				        BackBill = SetInputPara(BackBill,"ActualPayfeeInte", PayFeeInte);
					    BackBill = SetInputPara(BackBill,"PayFeeCorp", NumberTools.round(D,2));
					    BackBill = SetInputPara(BackBill,"ActualFeeCorp", D);
					}else{
						// Outstanding fee interest is zero or negative here, so none of the
						// payment goes to it. D, which is then at least the paid amount, goes
						// entirely to fee principal.
						BackBill = SetInputPara(BackBill,"PayFeeInte", 0);
				        BackBill = SetInputPara(BackBill,"ActualPayfeeInte", 0);
					    BackBill = SetInputPara(BackBill,"PayFeeCorp", NumberTools.round(D,2));
					    BackBill = SetInputPara(BackBill,"ActualFeeCorp", D);
					}
				}
				else{
					//实收费用不足欠收息时全部计入欠收息
					BackBill = SetInputPara(BackBill,"PayFeeInte", rs.getDouble("ActualpayAmount1"));
			        BackBill = SetInputPara(BackBill,"ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
				    BackBill = SetInputPara(BackBill,"PayFeeCorp", 0);
				    BackBill = SetInputPara(BackBill,"ActualFeeCorp", 0);
				}
				// For these three BankCodeNo values the cash flow is the sum of the dc-prefixed
				// paid components. Every other financing party uses the regular paid overdue
				// principal plus the three interest kinds.
				if("RL20160427000001".equals(LoanBalance.getBankCodeNo()) 
				 	||	 "RL20160801000001".equals(LoanBalance.getBankCodeNo()) || "RL20160509000001".equals(LoanBalance.getBankCodeNo())){
					BackBill = SetInputPara(BackBill,"PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
					
				}else{
					BackBill = SetInputPara(BackBill,"PayCashFlow", rs.getDouble("ActualOverdueCorp")
                            + rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
				}
			}
			//足额还款
			else{
				// Here the paid fee covers the due fee, so the installment's full outstanding fee
				// interest and principal are booked whatever the exact paid figure. Example: 30 of
				// outstanding interest and 70 of outstanding principal are booked as 30 and 70
				// even if the bill shows a paid fee of 100 or more.
				BackBill = SetInputPara(BackBill,"PayFeeInte", NumberTools.round(PayFeeInte,2));
			    BackBill = SetInputPara(BackBill,"ActualPayfeeInte", PayFeeInte);
			    BackBill = SetInputPara(BackBill,"PayFeeCorp", NumberTools.round(PayFeeCorp,2));
			    BackBill = SetInputPara(BackBill,"ActualFeeCorp", PayFeeCorp);
			    if("RL20160427000001".equals(LoanBalance.getBankCodeNo()) 
					 ||	 "RL20160801000001".equals(LoanBalance.getBankCodeNo()) || "RL20160509000001".equals(LoanBalance.getBankCodeNo())){
				   BackBill = SetInputPara(BackBill,"PayCashFlow", rs.getDouble("dcActualCorp")
					    	  + rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
					
			    }else{
				   BackBill = SetInputPara(BackBill,"PayCashFlow", rs.getDouble("ActualOverdueCorp")
                              + rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
			    }
			}
			// PayFineAmt is the paid inner fine plus the paid outer fine, for any BankCodeNo.
			if(  "RL20160509000001".equals(LoanBalance.getBankCodeNo()) ||	 "RL20160801000001".equals(LoanBalance.getBankCodeNo())){
				BackBill = SetInputPara(BackBill,"PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				BackBill = SetInputPara(BackBill,"PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			
			// The serial number and the new bill's BillNo are both TransNo followed by the source
			// BillNo, so one source bill processed under one TransNo always maps to the same new
			// bill number.
			String mSerialNo = TransNo + BillNo;
			// The manager fee keys repeat the unrounded fee principal and fee interest chosen
			// above.
			BackBill = SetInputPara(BackBill, "ManagerFeeCorp", getDoubleInputPara(BackBill,"ActualFeeCorp"));
			BackBill = SetInputPara(BackBill,"ManagerFeeInte", getDoubleInputPara(BackBill,"ActualPayfeeInte"));
			// Console trace of the two fee values; it has no effect on the posting.
			System.out.println("##########################="+getDoubleInputPara(BackBill,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(BackBill,"ActualPayfeeInte"));
			
			// Header fields of the new bill. BillType is forced to 03 and DeductType to B. Dates,
			// term and early-repayment count come from the source bill, and the remaining
			// attributes come from the loan.
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", TransNo+BillNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "B");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"STerm", rs.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"AheadNum", rs.getInt("AheadNum"));
		    BackBill = SetInputPara(BackBill,"BillType", "03");		    
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    // The three fee income keys start at zero. They are replaced below only when no fee
		    // income has been booked yet for this installment and the BankCodeNo is in one of the
		    // listed groups.
		    BackBill = SetInputPara(BackBill,"MonyInte", 0);
	        BackBill = SetInputPara(BackBill,"PayMonyInte",0);
			BackBill = SetInputPara(BackBill,"ConFeeInte",0);
			BackBill = SetInputPara(BackBill,"TopBusinessType",LoanBalance.getTopBusinessType());	
			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), 
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
					rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),
					rs.getDouble("ActualPayAmount1"),conn);
			// "1" means no earlier 7003 fee income bill exists for this installment, which is the
			// condition for adding fee income below.
			String isNotFeeFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"),conn);
			// Fee values are read by term and loan only. If several early-repayment rows share the
			// term, the first row returned is used; with no row, all three stay 0.
			PreparedStatement ps1 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status "
					        + "where sterm=? and putoutno=?");
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ResultSet rs1 = ps1.executeQuery();
			double feedeferredvalue = 0.0;
			double feeInte = 0.0;
			double confee = 0.0;
			if(rs1.next()){
			    feedeferredvalue =rs1.getDouble("feedeferredvalue");
			    feeInte = rs1.getDouble("feeInte");
				confee =rs1.getDouble("confee");
			}
			rs1.close();
			ps1.close();
			
			String paydate = "";
			// Earliest unsettled due date on or before the accounting date; AccDate is used as the
			// fallback when the query gives none.
			sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0'";
			sSql+=" and ls.paydate<="+"'"+StringEscapeUtils.escapeSql(AccDate)+"' ";
			PreparedStatement ps3 = conn.prepareStatement(sSql);	
			ps3.setString(1, rs.getString("PutOutNo"));	
			ResultSet rs3 = ps3.executeQuery();		
			if(rs3.next()){
				paydate = DataConvert.toString(rs3.getString("PayDate"));
			}			
			rs3.close();
			ps3.close();
			if(paydate==""){
				paydate=AccDate;
			}

			//未挂账且属于下列融资方时，计入递延费、服务费及咨询费收益
			if("1".equals(isNotFeeFlag)
				&& (LoanBalance.getBankCodeNo().equals("RL20160427000001")
				|| LoanBalance.getBankCodeNo().equals("RL20160509000001")
				|| LoanBalance.getBankCodeNo().equals("RL20160801000001")
				|| LoanBalance.getBankCodeNo().equals("RL20160418000001")
				|| LoanBalance.getBankCodeNo().equals("RL20141128000002")
				|| LoanBalance.getBankCodeNo().equals("RL20150105000002")
				|| LoanBalance.getBankCodeNo().equals("RL20160413000004")
				|| LoanBalance.getBankCodeNo().equals("RL20150331000005")
				|| LoanBalance.getBankCodeNo().equals("RL20160602000001")
				|| LoanBalance.getBankCodeNo().equals("RL20151021000002")
				|| LoanBalance.getBankCodeNo().equals("RL20151127000001")
				)){
							    // The three branches set the same three rounded values and differ
							    // only in which BankCodeNo values they accept. A BankCodeNo in
							    // none of the lists keeps the zeros.
							    BackBill = SetInputPara(BackBill,"MonyInte",NumberTools.round(feedeferredvalue,2) );
					            BackBill = SetInputPara(BackBill,"PayMonyInte",NumberTools.round(feeInte,2));
						        BackBill = SetInputPara(BackBill,"ConFeeInte",NumberTools.round(confee,2));
			}
			 else if ("1".equals(isNotFeeFlag) &&
					 (LoanBalance.getBankCodeNo().equals("RL20150629000003")
				|| LoanBalance.getBankCodeNo().equals("RL20151110000001")
				|| LoanBalance.getBankCodeNo().equals("RL20151214000001")
				     )) {
				 BackBill = SetInputPara(BackBill, "MonyInte", NumberTools.round(feedeferredvalue, 2));
				 BackBill = SetInputPara(BackBill, "PayMonyInte", NumberTools.round(feeInte, 2));
				 BackBill = SetInputPara(BackBill, "ConFeeInte", NumberTools.round(confee, 2));
			 }
			else if ("1".equals(isNotFeeFlag) &&
					(LoanBalance.getBankCodeNo().equals("RL20151210000001")
					)) {
					BackBill = SetInputPara(BackBill, "MonyInte", NumberTools.round(feedeferredvalue, 2));
					BackBill = SetInputPara(BackBill, "PayMonyInte", NumberTools.round(feeInte, 2));
					BackBill = SetInputPara(BackBill, "ConFeeInte", NumberTools.round(confee, 2));
					}

				// CalcBackBill fills the BackBill helper from the map. The batch serial number is
				// set after that call, so the source bill's value replaces anything CalcBackBill
				// left there. CalcLoanIRRBackStatus then prepares the installment update.
				CalcLoanPay CalcLoanPays = new CalcLoanPay();
				CalcLoanPays.CalcBackBill(BackBill, BackBills);
				BackBills.setBatchSerialNo(getStringInputPara(BackBill,"batchserialno"));
				CalcLoanPays.CalcLoanIRRBackStatus(BackBill, LoanStatus);

			// The installment update, bill insert and balance update are queued first. LedgerDeal
			// then receives the map plus the LoanBalance and BackBill helpers, registered under
			// those names.
			LoanStatus.UpdateSql();
			BackBills.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
			// The batches run only after every statement is queued, so bill, installment, balance
			// and ledger rows are written at this point. HandLedgerGeneral then works on the
			// loan's ledger general rows through the same connection.
			BackBills.executeBatch();
			LoanStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetails.executeBatch();
			Generals.executeBatch();
			BackBills.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}	
		// Helpers are closed whether or not an open bill was found.
		BackBills.close();LoanStatus.close();LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();
		if(ps != null ) ps.close();
	}
	
	
	
	/**
	 * 按账单做还款处理
	 * @param TransNo
	 * @param SerialNo
	 * @param Ahead
	 * @param conn
	 * @throws Exception
	 */
	public void HandPayAcc(String TransNo,String SerialNo,String Ahead, Connection conn) throws Exception {
		// Posts a repayment for the open bill whose BillNo equals SerialNo and updates that bill
		// in place rather than inserting a new one.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();
		BackBills.OpenUpdateBackBill(conn); LoanStatus.OpenUpdateSql(conn);
		LoanStatus.OpenInsertLoanBackStatus(conn);LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"
		+ "Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
		+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
		+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
		+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"
		+ "dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, SerialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// Guards against posting the same bill twice. When no unsettled installment still has
			// room for the bill's amounts, check returns true and the exception stops the method
			// before anything is queued.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), 
			           rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), 
			           rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
			           rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//组织划账流水
			String mSerialNo = TransNo + SerialNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			// The bill keeps its own BillNo because the helper was opened for update; the serial
			// number is TransNo followed by that BillNo.
			BackBill = SetInputPara(BackBill,"BillNo", SerialNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"STerm", rs.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"AheadNum", rs.getInt("AheadNum"));
		    BackBill = SetInputPara(BackBill,"BillType", rs.getString("BillType"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    //计算实收本息
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), conn);
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"PayInte", rs.getDouble("PayInte"));
		    BackBill = SetInputPara(BackBill,"ActualInte", rs.getDouble("ActualInte"));
		    BackBill = SetInputPara(BackBill,"PayInnerInte", rs.getDouble("PayInnerInte"));
		    BackBill = SetInputPara(BackBill,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
		    BackBill = SetInputPara(BackBill,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"PayOutInte",rs.getDouble("PayOutInte"));
		    BackBill = SetInputPara(BackBill,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"ActualOutInte",rs.getDouble("ActualOutInte"));
		    BackBill = SetInputPara(BackBill,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
		    BackBill = SetInputPara(BackBill,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
		    BackBill = SetInputPara(BackBill,"PayAmount1",rs.getDouble("PayAmount1"));
		    BackBill = SetInputPara(BackBill,"PayMoney",rs.getDouble("PayMoney"));
		    BackBill = SetInputPara(BackBill,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
		    BackBill = SetInputPara(BackBill,"dcPayCorp",rs.getDouble("dcPayCorp"));
			BackBill = SetInputPara(BackBill,"dcActualCorp",rs.getDouble("dcActualCorp"));
			BackBill = SetInputPara(BackBill,"dcPayInte",rs.getDouble("dcPayInte"));
			BackBill = SetInputPara(BackBill,"dcActualInte",rs.getDouble("dcActualInte"));
			BackBill = SetInputPara(BackBill,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			BackBill = SetInputPara(BackBill,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			BackBill = SetInputPara(BackBill,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			BackBill = SetInputPara(BackBill,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			BackBill = SetInputPara(BackBill,"dcPayDate",rs.getString("dcPayDate"));
			BackBill = SetInputPara(BackBill,"dcStatus",rs.getString("dcStatus"));
			BackBill = SetInputPara(BackBill,"TopBusinessType",LoanBalance.getTopBusinessType());
			BackBill = SetInputPara(BackBill,"TranSchannel", rs.getString("transchannel"));
			// For transaction 2701 the map also carries PaySum: the due overdue principal plus
			// interest summed over all type 11 bills of the loan, or 0 when it has none.
			if(TransNo.equals("2701")){
				PreparedStatement psOverdue = conn.prepareStatement(
						"select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum"
						+ " from back_bill bb"
						+ " where bb.billtype='11'"
						+ " and bb.putoutno=? ");
				psOverdue.setString(1, LoanBalance.getPutOutNo());
				ResultSet RsOverdue = psOverdue.executeQuery();
				double paySum = 0.0;
				if(RsOverdue.next()){
					paySum = RsOverdue.getDouble("paySum");
				}
				RsOverdue.close();
				BackBill = SetInputPara(BackBill,"PaySum", paySum);
			}
			CalcLoanPay CalcLoanPays = new CalcLoanPay();
			CalcLoanPays.CalcBackBill(BackBill, BackBills);//计算流水
			CalcLoanPays.CalcLoanBackStatus(BackBill, LoanStatus);//计算台账
			// The installment changes are executed before CalcLoanBalanceLoanStatus runs. That
			// call receives the connection, so it can read installment rows that already include
			// this repayment.
			LoanStatus.UpdateSql(); LoanStatus.executeBatch();
			CalcLoanPays.CalcLoanBalanceLoanStatus(BackBill, LoanBalance, conn);//计算余额
			BackBills.UpdateBackBill();LoanBalance.UpdateLoanBalance();
			LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
			BackBills.executeBatch();LoanBalance.executeBatch();
			LedgerDetails.executeBatch();Generals.executeBatch();
			// Transactions 2401 and 2001 get a further CalcLoanPay2 pass over the installments
			// after the ledger batches have run and before the ledger general refresh.
			if(TransNo.equals("2401") || TransNo.equals("2001")){
				CalcLoanPay2 CalcLoanPay2s = new CalcLoanPay2();
				CalcLoanPay2s.LoanBackStatus(BackBill, conn);
			}

			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();LoanStatus.close();LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();if(ps != null ) ps.close();
	
	}
	
	/**
	 * 提前结清：按结清日计算递延费、服务费、代偿款等并记账
	 * @param TransNo
	 * @param SerialNo
	 * @param PutOutNo
	 * @param Ahead        结清日
	 * @param conn
	 * @throws Exception
	 */
	public void AutoPayOff(String TransNo,String SerialNo,String PutOutNo,
			String Ahead, Connection conn) throws Exception {
		// Builds one type 08 payoff bill for a loan as of date Ahead. It chooses the calculation
		// date and prorates the current period's deferred fee, service fee and fee principal by
		// days on a 30-day month. It then derives payoff amounts from ledger balances and the
		// business_putout row, stores fee totals back into business_putout, and posts the bill and
		// ledger entries. No installment or loan balance updates are queued here.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		LoanBalance.OpenUpdateLoanBalance(conn);LedgerDetails.OpenInsertLedgerDetail(conn); 
		Generals.OpenUpAndInLedgerGeneral(conn);BackBills.OpenInsertBackBill(conn);
		HashMap BackBill = new HashMap();
		String sSql = "";
		String occurDate = "";
		// AccDate keeps the requested payoff date because Ahead may be moved to another
		// calculation date below. The bill's AccDate and the overdue query use this original
		// value.
		String AccDate = Ahead;
		//取700101交易的最近发生日
		PreparedStatement ps1= conn.prepareStatement( "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'" );
		// The day after the latest 700101 ledger entry of the loan is kept as a fallback
		// calculation date.
		ps1.setString( 1, PutOutNo );
		ResultSet rs1 = ps1.executeQuery();
		if( rs1.next() )
		{
			occurDate=rs1.getString( "occurdate" );
		}
		rs1.close(); ps1.close();
		String LoanRestPayDate1 = DateTools.getRelativeDate(occurDate, "D", 1);
		//取最早未结清的应还款日
		String paydate = "";
		// Earliest unsettled due date on or before the payoff date. With none, the payoff date
		// itself is used, so relativeDays becomes 0.
		sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0'";
		sSql+=" and ls.paydate<="+"'"+StringEscapeUtils.escapeSql(Ahead)+"' ";
		PreparedStatement ps3 = conn.prepareStatement(sSql);	
		ps3.setString(1, PutOutNo);	
		ResultSet rs3 = ps3.executeQuery();		
		if(rs3.next()){
			paydate = DataConvert.toString(rs3.getString("PayDate"));
		}			
		rs3.close();
		ps3.close();
		if(paydate==""){
			paydate=Ahead;
		}
		// relativeDays counts how many days the oldest unsettled installment has been due.
		// Example: with a threshold of 90 from getNotCalInte, an installment due 95 days before
		// Ahead moves the calculation date to the day after the last 700101 entry. One due 60 days
		// before leaves Ahead unchanged.
		int relativeDays=DateTools.getDays(paydate, Ahead);
		LoanBalance.SetLoanBalance(PutOutNo, conn);
		//超过不计息天数时，以最近发生日的次日作为计算日
		if(relativeDays > new GetLedgerDetailList().getNotCalInte(LoanBalance.getBankCodeNo(),conn)){
			Ahead = LoanRestPayDate1;
		}
		// Selects the installment right after the last one due before the calculation date, that
		// is, the period containing it. When nothing is due before that date, the subquery yields
		// null, no row matches and the fee figures stay 0.
		PreparedStatement ps2 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status "
		        + "where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");	
		ps2.setString(1, PutOutNo);
		ps2.setString(2, Ahead);
		ps2.setString(3, PutOutNo);
		ResultSet rs2 = ps2.executeQuery();
		// sterm and AheadNum are never reassigned, so the payoff bill carries term 0 and
		// early-repayment count 0.
		int sterm=0;
		int AheadNum=0;
		double feedeferredvalue = 0.0;
		double feeInte = 0.0;
		double FeeCorp =0.0;
		String confeeDate ="";
		String paydate1 = "";
		if(rs2.next()){
			rs2.getInt("putoutday");
			feedeferredvalue =rs2.getDouble("feedeferredvalue");
			feeInte = rs2.getDouble("feeInte");
			FeeCorp =rs2.getDouble("FeeCorp");
			paydate1 = rs2.getString("paydate");
		}
		
		rs2.close();
		ps2.close();
		// When the current installment falls due exactly on the calculation date and relativeDays
		// is exactly 80, none of the current period's fees are prorated.
		if (paydate1.equals(Ahead)&&relativeDays==80){
			feedeferredvalue=0.0;
			feeInte=0.0;
			FeeCorp=0.0;
		}
		// The last installment due before the calculation date supplies the start of the proration
		// period and the remaining consultation fee; with no such installment, confeeDate stays
		// empty.
		PreparedStatement ps4 = conn.prepareStatement("select paydate,confeeremain from loanback_status "
				+ "where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");	
		ps4.setString(1, PutOutNo);
		ps4.setString(2, Ahead);
		ps4.setString(3, PutOutNo);
		ResultSet rs4 = ps4.executeQuery();
		double confeeRemain = 0.0;
		if(rs4.next()){
			confeeDate = rs4.getString("paydate");
			confeeRemain =rs4.getDouble("confeeremain");
		}
		rs4.close();
		ps4.close();
		
		double payInteFine =0.0;
		double payInteHold = 0.0; 
		double payOutFine =0.0;
		double OverDueBalance = 0.0;
		double PayInnerInte = 0.0;
		double tolAmt = 0.0;
		double payDaiAmount = 0.0;
		double otherFeeLedgerBal = 0.0;
		double LimitSum = 0.0;
		double daiCorpInte = 0.0;
		double corpInte = 0.0;
		
		// The business_putout row is looked up by SerialNo, not by PutOutNo. TolAMT is the overdue
		// balance plus inner interest plus both fine kinds, summed in SQL, and it becomes the
		// compensation amount for transfer mode 1.
		sSql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout ";
		sSql += " WHERE serialno=?";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,SerialNo);
	    ResultSet rs = ps.executeQuery();
	    if(rs.next()){
	    	OverDueBalance = rs.getDouble("OverDueBalance");
	    	PayInnerInte = rs.getDouble("PayInnerInte");
	    	payInteHold = rs.getDouble("holdbalance");
	    	rs.getDouble("PayAmount1");
	    	rs.getDouble("PayInnerInteFine");
	    	tolAmt =rs.getDouble("TolAMT");
	    	LimitSum = rs.getDouble("Limitsum");
	    	payOutFine = rs.getDouble("PayOutFine");
	    	payInteFine = rs.getDouble("PayInteFine");
	    }
	    rs.close();
		ps.close();

		double FeeTolValue = 0.0;
		double sumFeeInte = 0.0;
		double payOutAmt = 0.0;
		// Outstanding fee principal and fee interest over all installments due by the calculation
		// date. SUM gives SQL NULL when no row matches, which getDouble reads as 0.
		sSql="select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		PreparedStatement ps5 = conn.prepareStatement(sSql);
		ps5.setString(1,Ahead);
		ps5.setString(2,PutOutNo);
		ResultSet rs5 = ps5.executeQuery();
		if(rs5.next()){
			FeeTolValue = rs5.getDouble("corp");
			sumFeeInte=rs5.getDouble("Inte");
		}
		rs5.close();
		ps5.close();
		
		//计算差异天数
		int feeDays = DateTools.getDays(confeeDate,Ahead);
		// feeDays, set just above, runs from the last due date to the calculation date, and each
		// monthly fee is prorated as value / 30 * feeDays (example: a deferred fee of 300 and
		// feeDays 12 give 120). The bill itself gets a fresh BillNo from the Back_Bill serial
		// generator, prefixed with TransNo for the serial number.
		String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String mSerialNo =TransNo+billNo;
		//拼各参数
		BackBill = SetInputPara(BackBill, "TransNo", TransNo);//交易种类
		BackBill = SetInputPara(BackBill, "BillNo", billNo);//交易编号
		BackBill = SetInputPara(BackBill, "SerialNo", mSerialNo);//流水号
		BackBill = SetInputPara(BackBill, "AccDate", AccDate);
		BackBill = SetInputPara(BackBill, "DeductType", "S");
		BackBill = SetInputPara(BackBill, "PutOutNo", PutOutNo);//借据号
		BackBill = SetInputPara(BackBill, "STerm", sterm);//还款期次	
		BackBill = SetInputPara(BackBill, "AheadNum", AheadNum);//提前还款次数
		BackBill = SetInputPara(BackBill, "BillType", "08");//账单类型
		BackBill = SetInputPara(BackBill, "PayDate", confeeDate);//应还款日
		// SendDate combines the payoff date with the time-of-day part of the current timestamp,
		// taken as characters 11 to 18 of getTodayNow.
		BackBill = SetInputPara(BackBill, "SendDate", AccDate + 
				" " + StringFunction.getTodayNow().substring(11,19));//处理时间
		BackBill = SetInputPara(BackBill, "Currency", LoanBalance.getCurrency());//币种
		BackBill = SetInputPara(BackBill, "OrgID", LoanBalance.getOrgID());//机构号
		BackBill = SetInputPara(BackBill, "LoanTerm", LoanBalance.getLoanTerm());//总期数
		BackBill = SetInputPara(BackBill, "BusinessType", LoanBalance.getBusinessType());//业务品种
		BackBill = SetInputPara(BackBill, "GracePeriod", LoanBalance.getGracePeriod());//宽限期
		BackBill = SetInputPara(BackBill, "CustomerType", LoanBalance.getCustomerType());//客户类型
		BackBill = SetInputPara(BackBill, "BankCodeNo", LoanBalance.getBankCodeNo());//融资方编号
		BackBill = SetInputPara(BackBill,"TopBusinessType",LoanBalance.getTopBusinessType());
		BackBill = SetInputPara(BackBill,"MonyInte",NumberTools.round(feedeferredvalue/30*feeDays,2));
		BackBill = SetInputPara(BackBill,"PayMonyInte",NumberTools.round(feeInte/30*feeDays,2));
		BackBill = SetInputPara(BackBill,"ConFeeInte",NumberTools.round(confeeRemain,2));
		
		double deferFeeBal = 0.0;
		// Ledger balances of this loan, keyed by subject. When the map is not empty, both listed
		// subjects must be present, since their Double values are unboxed directly.
		HashMap hm = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
		if (hm.size() > 0) {
			deferFeeBal = NumberTools.toDouble(((Double) hm.get("240101002")).doubleValue());
			otherFeeLedgerBal = NumberTools.toDouble(((Double) hm.get("112201009")).doubleValue());
		}

		// Outstanding principal plus the three interest kinds over installments due by the
		// original payoff date; for modes 3 and 4 this is replaced just below.
		PreparedStatement psOverdue = conn.prepareStatement(
				"select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,"
				+ "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp"
				+ " from loanback_status ls"
				+ " where ls.putoutno=?"
				+ " and ls.paydate<=?");
		psOverdue.setString(1, PutOutNo);
		psOverdue.setString(2, AccDate);
		ResultSet rsOverdue = psOverdue.executeQuery();
		if(rsOverdue.next()){
			corpInte=rsOverdue.getDouble("CorpInte");
			rsOverdue.getDouble("FeeCorp");
		}
		psOverdue.close();
		rsOverdue.close();
		// Transfer modes 3 and 4 instead take the outstanding dc-prefixed principal, interest and
		// fines over every installment of the loan, with no date limit. payOutAmt keeps the
		// outstanding dc fines alone.
		if("3".equals(LoanBalance.getTransModle()) ||"4".equals(LoanBalance.getTransModle())){
			PreparedStatement psOverdue1 = conn.prepareStatement(
					"select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,"
					+"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"
					+"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"
					+"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt " 
					+"   from loanback_status ls"
					+" where ls.putoutno=? ");
			psOverdue1.setString(1, PutOutNo);
			ResultSet rsOverdue1 = psOverdue1.executeQuery();
			if(rsOverdue1.next()){
				corpInte=rsOverdue1.getDouble("CorpInte");
				rsOverdue1.getDouble("CorpSum");
				rsOverdue1.getDouble("FeeCorp");
				payOutAmt = rsOverdue1.getDouble("PayOutAmt");
			}
			psOverdue1.close();
			rsOverdue1.close();
		
		}
		// daiCorpInte carries the outstanding principal and interest only for modes 2, 3 and 4.
		// Mode 1 leaves it at 0 and uses the business_putout total as payDaiAmount instead.
		if("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle())||"4".equals(LoanBalance.getTransModle())){
			daiCorpInte = corpInte;
		}
		
		// Remaining deferred fee after this period's share. Example: a ledger balance of 900, a
		// deferred fee of 300 and feeDays 12 give 900 - 120 = 780; PayDeferFeeAmt below repeats
		// the same figure.
		BackBill = SetInputPara(BackBill, "PayDeferFee",NumberTools.round(deferFeeBal - feedeferredvalue/30*feeDays ,2));
		if("1".equals(LoanBalance.getTransModle())) payDaiAmount = tolAmt;
		BackBill = SetInputPara(BackBill, "PayDaiAmt",NumberTools.round(payDaiAmount,2));//代偿款
		BackBill = SetInputPara(BackBill, "PayAmt",NumberTools.round(payDaiAmount,2));
		// Remaining fee principal: the ledger balance of the other-fee subject, minus fee
		// principal already due and unpaid, minus this period's prorated fee principal. Example:
		// 1000 - 200 - 150 / 30 * 12 = 740; PayCorpFeeAmt repeats it.
		BackBill = SetInputPara(BackBill, "PayCorpAmt",NumberTools.round(otherFeeLedgerBal - FeeTolValue - FeeCorp/30*feeDays ,2));
		BackBill = SetInputPara(BackBill, "PayDeferFeeAmt",NumberTools.round(deferFeeBal - feedeferredvalue/30*feeDays,2));
		// Inner interest net of the held balance read from business_putout.
		double innerInteNet = PayInnerInte - payInteHold;
		BackBill = SetInputPara(BackBill, "PayCorpFeeAmt",NumberTools.round(otherFeeLedgerBal - FeeTolValue - FeeCorp/30*feeDays,2));
		BackBill = SetInputPara(BackBill, "PayDaiCorpInteAmt",NumberTools.round(daiCorpInte,2));
		
		// Outside modes 3 and 4, the compensation total is limit sum plus net inner interest,
		// outstanding principal and interest, and both fines. The account amount is the same
		// without the outstanding principal and interest. Example for mode 2: 10000 + 50 + 300 +
		// 20 + 10 gives 10380 and 10080; in mode 1 daiCorpInte is 0, so both are equal.
		if(!"3".equals(LoanBalance.getTransModle()) && !"4".equals(LoanBalance.getTransModle())) {
			BackBill = SetInputPara(BackBill, "PayDaiChangAmt",NumberTools.round(LimitSum + innerInteNet + daiCorpInte + payOutFine + payInteFine,2));
			BackBill = SetInputPara(BackBill, "PayAcountAmt", NumberTools.round(LimitSum + innerInteNet + payOutFine + payInteFine,2));
		}else{
			// For modes 3 and 4, the total is overdue balance plus inner interest plus outstanding
			// dc fines plus both fines, left unrounded. The account amount subtracts the
			// outstanding dc principal and interest and is rounded.
			BackBill = SetInputPara(BackBill, "PayDaiChangAmt",OverDueBalance+PayInnerInte+payOutAmt+payOutFine+payInteFine);
			BackBill = SetInputPara(BackBill, "PayAcountAmt", NumberTools.round(OverDueBalance+PayInnerInte+payOutAmt+payOutFine+payInteFine-daiCorpInte,2));
		}
		// The limit sum, net inner interest, and outstanding principal and interest are added and
		// then subtracted again. PayLossAmt therefore reduces to other-fee balance minus prorated
		// fee principal minus deferred fee balance minus prorated deferred fee, unrounded.
		// Example: 1000 - 60 - 900 - 120 = -80.
		BackBill = SetInputPara(BackBill, "PayLossAmt", 
				LimitSum + innerInteNet + otherFeeLedgerBal - FeeCorp/30*feeDays + daiCorpInte - deferFeeBal
				- feedeferredvalue/30*feeDays - (LimitSum + innerInteNet + daiCorpInte));
		// business_putout keeps the fee interest and fee principal still payable at payoff: the
		// outstanding amounts plus this period's prorated share. IrrRepayLoan reads these same
		// columns as the caps for its first two steps. Example: 40 outstanding plus a service fee
		// of 75 over 12 days gives 70.
		PreparedStatement ps7 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		ps7.setDouble(1, sumFeeInte + feeInte/30*feeDays);
		ps7.setDouble(2, FeeTolValue + FeeCorp/30*feeDays);
		ps7.setString(3, SerialNo);
		ps7.executeUpdate();
		ps7.close();
		// Ledger batches run before the bill batch, all through the caller's connection and
		// without a commit.
		CalcAheadPay  CalcAheadPays = new CalcAheadPay();
		CalcAheadPays.CalcBackBill(BackBill, BackBills);
		BackBills.InsertBackBill();
		LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		LedgerDetails.executeBatch();Generals.executeBatch();	BackBills.executeBatch();	
		LoanBalance.close();LedgerDetails.close();Generals.close();BackBills.close();
	}
	
	/***
	 * 提前结清的退费计算：实收金额依次冲抵收息、收费、外部罚息、内部罚息和月租金，剩余部分为代偿款
	 * @param TransNo
	 * @param PutOutNo
	 * @param RePutMonth
	 * @param BackPrincipal
	 * @param BackInte
	 * @param FeeBalance
	 * @param LoanBalance
	 * @param AccDate
	 * @param SerialNo
	 * @param conn
	 * @throws Exception
	 */
	public void IrrRepayLoan(String TransNo,String PutOutNo,double RePutMonth,double BackPrincipal,double BackInte,
			double FeeBalance,LoanBalance LoanBalance,
			String AccDate,String SerialNo,Connection conn) throws Exception {
		// Spreads a received amount RePutMonth over the payoff items in a fixed order, each step
		// capped. Fee interest and fee principal come first, capped by business_putout. Then
		// BackInte is booked as outer fine, FeeBalance as inner fine and BackPrincipal as
		// PayForSum, and any rest is compensation. Example: 1000 against caps 100, 200, 50, 30 and
		// 500 gives those five amounts plus 120 of compensation; 250 gives 100 and 150 and zeros
		// after.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		BackBill BackBills = new BackBill();
		// The LoanBalance passed in must already be loaded. This method opens its update statement
		// and closes it at the end, so the caller cannot keep using that helper's statements
		// afterwards.
		LoanBalance.OpenUpdateLoanBalance(conn);LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		BackBills.OpenInsertBackBill(conn);
		HashMap BackBill = new HashMap();
		double ActualPayFeeInte = 0.0;
		double ActualPayFeeCorp =0.0;
		double payDaiAmount = 0.0;

		// The fee caps come from business_putout keyed by PutOutNo and are rounded to 2 decimals.
		// With no row, both caps are 0 and the whole amount moves on to BackInte.
		PreparedStatement ps3 = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		ps3.setString(1,PutOutNo);
		ResultSet rs3 = ps3.executeQuery();
		if(rs3.next()){
			ActualPayFeeInte = NumberTools.round(rs3.getDouble("payfeeinte"),2);
			ActualPayFeeCorp = NumberTools.round(rs3.getDouble("payfeecorp"),2);
		}
		rs3.close();
		ps3.close();
		String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String mSerialNo = TransNo+billNo;
		//拼各参数
		BackBill = SetInputPara(BackBill,"TransNo", TransNo);
		BackBill = SetInputPara(BackBill,"BillNo", billNo);
	    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
	    BackBill = SetInputPara(BackBill,"AccDate", AccDate);
	    BackBill = SetInputPara(BackBill,"DeductType", "S");
	    BackBill = SetInputPara(BackBill,"PutOutNo", PutOutNo);
	    BackBill = SetInputPara(BackBill,"STerm", LoanBalance.getSTerm());
	    // The refund bill is type 07, takes its term from the loan, has early-repayment count "0"
	    // and uses the accounting date as its pay date.
	    BackBill = SetInputPara(BackBill,"AheadNum", "0");
	    BackBill = SetInputPara(BackBill,"BillType", "07");
	    BackBill = SetInputPara(BackBill,"PayDate", AccDate);
	    BackBill = SetInputPara(BackBill,"SendDate", AccDate + " " + StringFunction.getTodayNow().substring(11,19));
	    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
	    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
	    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
	    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
	    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
	    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
	    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
	    BackBill = SetInputPara(BackBill,"TopBusinessType",LoanBalance.getTopBusinessType());
	    double remainAfterInte;
	    double PayFeeInte;
	    // Each step assigns the smaller of the remaining amount and the cap and passes on the
	    // rest. A tie goes to the else branch, which gives the same split with 0 remaining.
	    if (RePutMonth > ActualPayFeeInte) {//实收中先扣除收息
	    	remainAfterInte = RePutMonth - ActualPayFeeInte;
	    	PayFeeInte = ActualPayFeeInte;
	    }else{
	    	PayFeeInte = RePutMonth;
	    	remainAfterInte = 0.0;
	    }
	    double remainAfterCorp;
	    double PayFeeCorp;
	    if (remainAfterInte > ActualPayFeeCorp) {//再扣除收费
	    	remainAfterCorp = remainAfterInte - ActualPayFeeCorp;
	    	PayFeeCorp = ActualPayFeeCorp;
	    }else{
	    	PayFeeCorp = remainAfterInte;
	    	remainAfterCorp = 0.0;
	    }
	    double remainAfterOutFine;
	    double outInteFine;
	    if(remainAfterCorp > BackInte ){
	    	remainAfterOutFine = remainAfterCorp - BackInte;
	    	outInteFine = BackInte;
	    }else{
	    	outInteFine = remainAfterCorp;
	    	remainAfterOutFine = 0.0;
	    }
	    double remainAfterInnerFine;
	    double innerInteFine;
	    if(remainAfterOutFine > FeeBalance ){
	    	remainAfterInnerFine = remainAfterOutFine - FeeBalance;
	    	innerInteFine = FeeBalance;
	    }else{
	    	innerInteFine = remainAfterOutFine;
	    	remainAfterInnerFine = 0.0;
	    }
	    double remainAmt;
	    double payForSum;
	    if(remainAfterInnerFine > BackPrincipal ){
	    	remainAmt = remainAfterInnerFine - BackPrincipal;
	    	payForSum = BackPrincipal;
	    }else{
	    	payForSum = remainAfterInnerFine;
	    	remainAmt = 0.0;
	    }
	    //最后剩下的都是代偿款
	    if(remainAmt > 0){
	    	// Whatever is left after the principal step becomes compensation; a shortfall at any
	    	// step leaves it at 0.
	    	payDaiAmount = remainAmt;
	    }
	        
		    BackBill = SetInputPara(BackBill,"PayFeeCorp", NumberTools.round(PayFeeCorp,2));
		    BackBill = SetInputPara(BackBill,"PayFeeInte", NumberTools.round(PayFeeInte,2));
		    BackBill = SetInputPara(BackBill,"PayDaiAmt",NumberTools.round(payDaiAmount,2));
		    BackBill = SetInputPara(BackBill,"PayForSum",NumberTools.round(payForSum,2));
		    // The outer and inner fine amounts are stored unrounded, unlike the fee and principal
		    // keys above.
		    BackBill = SetInputPara(BackBill,"ActualOutinteFine",outInteFine);
		    BackBill = SetInputPara(BackBill,"ActuaLinnerInteFine",innerInteFine);
		    // The business_putout fee caps are reduced by what this call assigned, so a second
		    // call for the same loan only sees the remainder. Example: caps of 100 and 200 with
		    // 250 received leave 0 and 50.
		    PreparedStatement ps7 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		    //扣减本次冲抵的收息和收费
		    ps7.setDouble(1, PayFeeInte);
			ps7.setDouble(2, PayFeeCorp);
			ps7.setString(3, PutOutNo);
			ps7.executeUpdate();
			ps7.close();
		    CalcAheadPay  CalcAheadPays = new CalcAheadPay();
		    CalcAheadPays.CalcBackBill(BackBill, BackBills);
		    BackBills.InsertBackBill();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    LedgerDetails.executeBatch();	Generals.executeBatch();BackBills.executeBatch();
		    LoanBalance.close();LedgerDetails.close();Generals.close();BackBills.close();
		
	}

	/**
	 * 自动出账，记费用账并生成出账账单
	 * @param TransNo
	 * @param PutOutNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void AutoIrrPutOut(String TransNo,String PutOutNo,String AccDate, Connection conn) throws Exception {
		// Posts a loan's disbursement. Fee totals from the loan and its fee list go into the map,
		// LedgerDeal books them, and insertBackBillDC writes a settled type 01 bill under a fresh
		// BillNo. Any exception rolls back the whole connection before it is rethrown.
		try{
			DateTools.getStringDate(AccDate);
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String mSerialNo = TransNo+billNo;
			LedgerDetail LedgerDetails = new LedgerDetail();
			LedgerGeneral Generals = new LedgerGeneral();
			BackBill      BackBills = new BackBill();
			LoanBalance LoanBalance = new LoanBalance();
			BackBills.OpenInsertBackBill(conn);
			LoanBalance.OpenUpdateLoanBalance(conn);LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
			//把贷款数据带入基础表格
			LoanBalance.SetLoanBalance(PutOutNo, conn);
			// The total fee comes from the loan record. The loan's PayAmount1 is set from fee code
			// 002 and FeeCorp from fee type 01 of the loan's fee list, so the list must be
			// attached before those two lookups.
			double feeTolValue = LoanBalance.getFeeTolValue();
			AcctFeeInfo AcctFeeInfos = new AcctFeeInfo();
			LoanBalance.setFeeList(AcctFeeInfos.createAcctFeeInfoList(LoanBalance.getPutOutNo(), "Loan", conn));
			LoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LoanBalance, "002"));
			double FeeCorp = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"PayFeeAmt", NumberTools.round(feeTolValue, 2));
			BackBill = SetInputPara(BackBill,"FeeAmt", FeeCorp);
			BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
			BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
			BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillType", "01");
			BackBill = SetInputPara(BackBill,"AccDate", AccDate);
			BackBill = SetInputPara(BackBill,"PayDate", AccDate);
			BackBill = SetInputPara(BackBill,"PutOutNo", PutOutNo);
			BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
			BackBill = SetInputPara(BackBill,"BillNo", billNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
			BackBill = SetInputPara(BackBill,"AccountFee", feeTolValue);
			BackBill = SetInputPara(BackBill,"FeeAmt", FeeCorp);
		    BackBill = SetInputPara(BackBill,"SendDate", StringFunction.getTodayNow());
		    BackBill = SetInputPara(BackBill,"TopBusinessType",LoanBalance.getTopBusinessType());

	    	// Ledger batches are executed before the bill is inserted; insertBackBillDC then
	    	// executes and closes the BackBill helper itself.
	    	LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
	    	LedgerDetails.executeBatch();	Generals.executeBatch();
	    	
	    	insertBackBillDC(LoanBalance, BackBills, AccDate, billNo,BackBill);
		    
			// BackBills is not closed here because insertBackBillDC has already closed it.
			LoanBalance.close();LedgerDetails.close();Generals.close();AcctFeeInfos.close();
		}catch(Exception e ){
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Fills the BackBill helper with a fixed disbursement bill and writes it. The bill has type
	 * 01, status "1", term 0, every interest and fine field 0, AccountFee from PayFeeAmt and
	 * AccountOpenFee from FeeAmt. OpenInsertBackBill must have been called on BackBills first, and
	 * the caller cannot reuse the helper after this method closes it.
	 */
	public void insertBackBillDC(LoanBalance LoanBalances, BackBill BackBills, String AccDate, String BillNo, HashMap<String, AttributeField> BackBill ) throws Exception {
		BackBills.setPutOutNo(LoanBalances.getPutOutNo());
    	BackBills.setBillNo(BillNo);
    	BackBills.setCurrency(LoanBalances.getCurrency());
    	BackBills.setBillType("01");
    	
    	BackBills.setSTerm(0);
    	BackBills.setAheadNum(0);
    	BackBills.setTerm(0);
    	BackBills.setPayDate(AccDate);
    	BackBills.setAccDate(AccDate);
    	BackBills.setPayInte(0.0);
    	BackBills.setActualInte(0.0);
    	BackBills.setPayInnerInte(0.0);
    	BackBills.setActualInnerInte(0.0);
    	BackBills.setPayOutInte(0.0);
    	BackBills.setActualOverdueCorp(0.0);
    	BackBills.setActualOutInte(0.0);
    	BackBills.setPayInnerInteFine(0.0);
    	BackBills.setPayOutInteFine(0.0);
    	BackBills.setActualInnerInteFine(0.0);
    	BackBills.setActualOutInteFine(0.0);
    	BackBills.setBillStatus("1");
    	BackBills.setAccountFee(getDoubleInputPara(BackBill,"PayFeeAmt"));
    	BackBills.setAccountOpenFee(getDoubleInputPara(BackBill,"FeeAmt"));
    	BackBills.setSendDate(StringFunction.getTodayNow());
    	
		BackBills.InsertBackBill();
		BackBills.executeBatch();
		BackBills.close();
		
	}
	
	/**
	 * 提前还款账单（类型21）的费用处理，生成类型06账单并记账
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Handles the fee side of a type 21 early repayment bill. It prorates the current period's
		// deferred fee, service fee and rental fee from a start date to the repayment date and
		// takes the remaining fee amounts. It then inserts a type 06 bill under a new BillNo, with
		// matching ledger entries.
		double feedeferredvalue = 0.0;
		double feeInte = 0.0;
		double payAmount1 = 0.0;
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();
		BackBills.OpenUpdateBackBill(conn); LoanBalance.OpenUpdateLoanBalance(conn);
		LoanStatus.OpenInsertLoanBackStatus(conn); LoanStatus.OpenDeleteLoanBackStatus(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		BackBills.OpenInsertBackBill(conn);
		String putOutNo = "";
		String aheadAccDate = "";
		String transChannel = "";
		// This first lookup reads the type 21 bill without a status filter, only to get the loan,
		// the repayment date and the channel.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(BillNo) + "' ";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()){
			putOutNo = rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			aheadAccDate = rs.getString("AccDate");
			transChannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmt.close();
		LoanBalance.SetLoanBalance(putOutNo, conn);
		//取提前还款日所在期次的费用
		PreparedStatement ps1 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? "
				+ "and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// nvl turns "no installment due before the repayment date" into term 1, so the first
		// installment's fees are used in that case. With no row at all, the three fee values stay
		// 0.
		ps1.setString(1, putOutNo);
		ps1.setString(2, putOutNo);
		ps1.setString(3, aheadAccDate);
		ResultSet rs1 = ps1.executeQuery();
		if(rs1.next()){
			rs1.getInt("putoutday");
			feedeferredvalue = rs1.getDouble("feedeferredvalue");
			feeInte = rs1.getDouble("feeinte");
			payAmount1 = rs1.getDouble("payamount1");
		}
		rs1.close();
		ps1.close();
		double conFeeRemain;
		double feeRemainCorp;
		String startDate;
		// On the loan's first term, or when no installment is due before the repayment date, the
		// period starts at disbursement with the opening fee and the full fee total. Otherwise it
		// starts at the previous due date with the remaining consultation fee and fee principal
		// stored on that installment.
		if(LoanBalance.getSTerm() == 1){
			LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LoanBalance.getPutOutNo(), "Loan", conn));
			conFeeRemain = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
			feeRemainCorp = LoanBalance.getFeeTolValue();
			startDate = LoanBalance.getPutOutDate();
		}else{
			//取上一期末的剩余费用
			PreparedStatement ps2 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? "
					+ "and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			ps2.setString(1, putOutNo);
			ps2.setString(2, putOutNo);
			ps2.setString(3, aheadAccDate);
			ResultSet rs2 = ps2.executeQuery();
			if(rs2.next()){
				conFeeRemain = rs2.getDouble("confeeremain");
				feeRemainCorp = rs2.getDouble("feeremaincorp");
				startDate = rs2.getString("paydate");
			}else{
				LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LoanBalance.getPutOutNo(), "Loan", conn));
				conFeeRemain = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
				feeRemainCorp = LoanBalance.getFeeTolValue();
				startDate = LoanBalance.getPutOutDate();
			}
			rs2.close();
			ps2.close();
		}
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+ "PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno "
				+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		ResultSet rs3 = ps.executeQuery();
		// Only an open (BillStatus '0') type 21 bill is processed further.
		if(rs3.next()){
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			// The new bill gets a fresh BillNo, while its serial number is TransNo plus the source
			// BillNo.
			String mSerialNo = TransNo + BillNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", billNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs3.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs3.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"STerm", rs3.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"Term", rs3.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"BillType", "06");
		    BackBill = SetInputPara(BackBill,"PayDate", rs3.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs3.getString("SendDate"));
		    // The loan's early-repayment count is raised in memory, and the new value is written
		    // into the bill.
		    LoanBalance.setAheadNum(LoanBalance.getAheadNum() + 1);
		    BackBill = SetInputPara(BackBill,"AheadNum", LoanBalance.getAheadNum());
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    BackBill = SetInputPara(BackBill,"PayInte", rs3.getDouble("PayInte"));
		    BackBill = SetInputPara(BackBill,"ActualInte", rs3.getDouble("ActualInte"));
		    BackBill = SetInputPara(BackBill,"PayOverdueCorp", rs3.getDouble("PayOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"ActualOverdueCorp", rs3.getDouble("ActualOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"PayAmount1", rs3.getDouble("PayAmount1"));
		    BackBill = SetInputPara(BackBill,"ActualPayAmount1", rs3.getDouble("ActualPayAmount1"));
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"Poundage", rs3.getDouble("Poundage"));
		    BackBill = SetInputPara(BackBill,"batchserialno", rs3.getString("batchserialno"));
		    BackBill = SetInputPara(BackBill,"TranSchannel", transChannel);
		    BackBill = SetInputPara(BackBill,"PeriodAmount1", rs3.getDouble("ActualPayAmount1"));
		    //按起算日至提前还款日的天数折算费用
		    int days = DateTools.getDays(startDate, rs3.getString("AccDate"));
		    // Example: 12 days from the start date with a deferred fee of 300 give MonyInte 120,
		    // and a service fee of 75 gives 30 for both PayMonyInte and PayFeeInte.
		    double monyInte = feedeferredvalue / 30.0 * days;
		    BackBill = SetInputPara(BackBill,"MonyInte", NumberTools.round(monyInte, 2));
		    BackBill = SetInputPara(BackBill,"PayMonyInte", NumberTools.round(feeInte / 30.0 * days, 2));
		    BackBill = SetInputPara(BackBill,"ConFeeInte", NumberTools.round(conFeeRemain, 2));
		    double deferFeeBal = 0.0;
		    HashMap hm = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
		    // The deferred fee balance comes from one subject for top business type 020 with the
		    // one listed BankCodeNo, and from another subject for every other loan. The chosen key
		    // must be present because its Double is unboxed.
		    if(hm.size() > 0){
		    	if("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())){
		    		deferFeeBal = (Double) hm.get("240103002");
		    	}else{
		    		deferFeeBal = (Double) hm.get("240101002");
		    	}
		    }
		    // Remaining deferred fee after the prorated share. Example: a balance of 900 minus 120
		    // gives 780.
		    BackBill = SetInputPara(BackBill,"PayDeferFee", NumberTools.round(deferFeeBal - monyInte, 2));
		    BackBill = SetInputPara(BackBill,"PayFeeInte", NumberTools.round(feeInte / 30.0 * days, 2));
		    BackBill = SetInputPara(BackBill,"PayFeeCorp", NumberTools.round(feeRemainCorp, 2));
		    BackBill = SetInputPara(BackBill,"LateFeeAmt", rs3.getDouble("Poundage"));
		    // PayFeeCorpInte adds the late charge in Poundage to the fee paid on the source bill;
		    // LateFeeAmt carries the late charge alone.
		    BackBill = SetInputPara(BackBill,"PayFeeCorpInte", rs3.getDouble("Poundage") + rs3.getDouble("ActualPayAmount1"));
		    // PayPauntFeeAmt prorates the installment's payamount1 over the same number of days.
		    BackBill = SetInputPara(BackBill,"PayPauntFeeAmt", NumberTools.round(payAmount1 / 30.0 * days, 2));
		    new CalcAheadPay().CalcBackBill(BackBill, BackBills);
		    BackBills.setBatchSerialNo(getStringInputPara(BackBill,"batchserialno"));
		    BackBills.InsertBackBill();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    BackBills.executeBatch();
		    LoanStatus.executeBatch();
		    LoanBalance.executeBatch();
		    LedgerDetails.executeBatch();
		    Generals.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();LoanStatus.close();LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs3 != null ) rs3.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * 提前还款账单（类型21）的还本处理，重建还款计划并记账
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Handles the principal side of a type 21 early repayment bill. It rejects a principal
		// above the outstanding balance and backs up the loan's installment plan to the temp
		// table. It removes installment rows through DeleteLoanBackStatus with the accounting
		// date, and lets CalcAheadPay rebuild the plan and the loan balance. Finally it updates
		// the source bill in place and posts ledger entries.
		double aheadCorp = 0.0;
		String transChannel = "";
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();
		BackBills.OpenUpdateBackBill(conn); LoanBalance.OpenUpdateLoanBalance(conn);
		LoanStatus.OpenInsertLoanBackStatus(conn); LoanStatus.OpenDeleteLoanBackStatus(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		LoanStatus.OpenDeleteLoanBackStatusTemp(conn); LoanStatus.OpenInsertLoanBackStatusTemp(conn);
		String putOutNo = "";
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(BillNo) + "' ";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()){
			putOutNo = rs.getString("PutOutNo");
			aheadCorp = rs.getDouble("ActualOverdueCorp");
			transChannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmt.close();
		LoanBalance.SetLoanBalance(putOutNo, conn);
		// Both sides are rounded to 2 decimals first. Example: a normal balance of 8000 plus 500
		// overdue allows at most 8500, so a principal of 9000 throws. Loans with the one listed
		// LineID skip this check.
		if(!"RL20150629000003".equals(LoanBalance.getLineID()) && NumberTools.round(aheadCorp, 2)
				> NumberTools.round(LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(), 2)){
			throw new Exception("借据号" + putOutNo + "提前还款本金大于正常余额，请检查！");
		}
		//备份台账后删除未到期的台账
		LoanStatus.DeleteLoanBackStatusTemp(putOutNo, conn);
		// The temp copy was cleared just before this call, so it ends up holding only the current
		// plan. It is filled before DeleteLoanBackStatus removes live rows. These three calls
		// receive the connection directly, unlike the helper writes below that run through
		// executeBatch.
		LoanStatus.InsertLoanBackStatusTemp(putOutNo, conn);
		LoanStatus.DeleteLoanBackStatus(putOutNo, AccDate, conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+ "PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "
				+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		ResultSet rs1 = ps.executeQuery();
		if(rs1.next()){
			String mSerialNo = TransNo + BillNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			// The source BillNo is kept because this helper updates that bill in place.
			BackBill = SetInputPara(BackBill,"BillNo", BillNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs1.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs1.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"STerm", rs1.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"Term", rs1.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"BillType", rs1.getString("BillType"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs1.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs1.getString("SendDate"));
		    LoanBalance.setAheadNum(LoanBalance.getAheadNum() + 1);
		    BackBill = SetInputPara(BackBill,"AheadNum", LoanBalance.getAheadNum());
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    BackBill = SetInputPara(BackBill,"PayInte", rs1.getDouble("PayInte"));
		    BackBill = SetInputPara(BackBill,"ActualInte", rs1.getDouble("ActualInte"));
		    BackBill = SetInputPara(BackBill,"PayOverdueCorp", rs1.getDouble("PayOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"ActualOverdueCorp", rs1.getDouble("ActualOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"PayAmount1", rs1.getDouble("PayAmount1"));
		    BackBill = SetInputPara(BackBill,"ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"Poundage", rs1.getDouble("Poundage"));
		    BackBill = SetInputPara(BackBill,"PeriodAmount1", rs1.getDouble("ActualPayAmount1"));
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    BackBill = SetInputPara(BackBill,"TranSchannel", transChannel);
		    // FeeInte is the fee paid on the bill minus the fee ledger balance from the LAS
		    // balance set. Top business type 020 with the listed BankCodeNo uses a different
		    // subject. Example: 500 paid against a balance of 420 gives 80.
		    HashMap hm = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
		    double feeBal;
		    if("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())){
		    	feeBal = NumberTools.toDouble((Double) hm.get("112205004"));
		    }else{
		    	feeBal = NumberTools.toDouble((Double) hm.get("112201001"));
		    }
		    BackBill = SetInputPara(BackBill,"FeeInte", rs1.getDouble("ActualPayAmount1") - feeBal);
		    double avgFeeAmt = 0.0;
		    // AvgFeeAmt is filled only for the one listed BankCodeNo with business type 1010160,
		    // from a subject balance. Every other loan passes 0, and AvgInte is always 0.
		    if(LoanBalance.getBankCodeNo().equals("RL20150105000002") && LoanBalance.getBusinessType().equals("1010160")){
		    	avgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn)
		    			.get("240101001")).doubleValue());
		    }
		    BackBill = SetInputPara(BackBill,"AvgFeeAmt", avgFeeAmt);
		    BackBill = SetInputPara(BackBill,"AvgInte", 0.0);
		    // CalcLoanBackStatus builds the new installment rows that InsertLoanBackStatus then
		    // queues, and CalcPreLoanBalance adjusts the loan before its update is queued.
		    CalcAheadPay CalcAheadPays = new CalcAheadPay();
		    CalcAheadPays.CalcBackBill(BackBill, BackBills);
		    CalcAheadPays.CalcLoanBackStatus(BackBill, LoanStatus);
		    CalcAheadPays.CalcPreLoanBalance(BackBill, LoanBalance);
		    LoanStatus.InsertLoanBackStatus();
		    LoanBalance.UpdateLoanBalance();
		    BackBills.UpdateBackBill();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    BackBills.executeBatch();
		    LoanStatus.executeBatch();
		    LoanBalance.executeBatch();
		    LedgerDetails.executeBatch();
		    Generals.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();LoanStatus.close();LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs1 != null ) rs1.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * 减免处理，2005生成类型15账单，2006生成类型16账单
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Posts a waiver against a type 21 bill by inserting a new bill under a fresh BillNo.
		// Transaction 2005 produces type 15 and 2006 produces type 16, each carrying the six
		// waiver amounts from the source bill. Any other TransNo leaves BillType and the waiver
		// amounts out of the map.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		BackBills.OpenUpdateBackBill(conn); BackBills.OpenInsertBackBill(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn);
		// Ledger general statements are opened here as separate update and insert statements,
		// instead of the combined one used elsewhere.
		Generals.OpenUpdateLedgerGeneral(conn); Generals.OpenInsertLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"
				+ "Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"
				+ "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,"
				+ "ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"
				+ "dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,"
				+ "FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		// The source bill is matched on type 21 without a status filter.
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			String mSerialNo = TransNo + billNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", billNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"STerm", rs.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"AheadNum", rs.getInt("AheadNum"));
		    if(TransNo.equals("2006")){
		    	BackBill = SetInputPara(BackBill,"BillType", "16");
		    	BackBill = SetInputPara(BackBill,"FreePayAmount", rs.getDouble("FreePayAmount"));
		    	BackBill = SetInputPara(BackBill,"FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
		    	BackBill = SetInputPara(BackBill,"FreePayCorp", rs.getDouble("FreePayCorp"));
		    	BackBill = SetInputPara(BackBill,"FreePayInte", rs.getDouble("FreePayInte"));
		    	BackBill = SetInputPara(BackBill,"FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
		    	BackBill = SetInputPara(BackBill,"FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
		    }
		    if(TransNo.equals("2005")){
		    	BackBill = SetInputPara(BackBill,"BillType", "15");
		    	BackBill = SetInputPara(BackBill,"FreePayAmount", rs.getDouble("FreePayAmount"));
		    	BackBill = SetInputPara(BackBill,"FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
		    	BackBill = SetInputPara(BackBill,"FreePayCorp", rs.getDouble("FreePayCorp"));
		    	BackBill = SetInputPara(BackBill,"FreePayInte", rs.getDouble("FreePayInte"));
		    	BackBill = SetInputPara(BackBill,"FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
		    	BackBill = SetInputPara(BackBill,"FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
		    }
		    BackBill = SetInputPara(BackBill,"TranSchannel", rs.getString("Transchannel"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), conn);
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    new CalcAheadPay().CalcBackBill(BackBill, BackBills);
		    BackBills.InsertBackBill();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("BackBill", BackBills).register("LoanBalance", LoanBalance));
		    BackBills.executeBatch();
		    LedgerDetails.executeBatch();
		    Generals.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * 咨询费收取，新增账单
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Collects a consultation fee for an open bill by inserting a new bill under a fresh
		// BillNo, with DeductType B and the source bill's type. It then queues a loan update and
		// posts ledger entries. Unlike HandPayConFee, no balance check runs before posting.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		BackBills.OpenInsertBackBill(conn); LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String mSerialNo = TransNo + billNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", billNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "B");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"BillType", rs.getString("BillType"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), conn);
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"DisDate", LoanBalance.getDisDate());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"ConsultFee", rs.getDouble("ConsultFee"));
		    BackBill = SetInputPara(BackBill,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    BackBill = SetInputPara(BackBill,"TranSchannel", rs.getString("transchannel"));
		    new CalcLoanPay().CalcBackBill(BackBill, BackBills);
		    BackBills.InsertBackBill();
		    LoanBalance.UpdateLoanBalance();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    BackBills.executeBatch();
		    LedgerDetails.executeBatch();
		    Generals.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * 咨询费收取，更新原账单
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandPayConFee(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Collects a consultation fee by updating the open source bill in place. The bill's own
		// InteSubjectNo names the ledger subject whose balance must cover the paid consultation
		// fee. Example: a balance of 30 against a paid fee of 50 throws before anything is queued.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		BackBills.OpenUpdateBackBill(conn); LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			if(checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"),
					rs.getDouble("ActualConsultFee"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The serial number is TransNo plus the source BillNo, which the update keeps.
			String mSerialNo = TransNo + BillNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", BillNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"BillType", rs.getString("BillType"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), conn);
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"DisDate", LoanBalance.getDisDate());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"ConsultFee", rs.getDouble("ConsultFee"));
		    BackBill = SetInputPara(BackBill,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    BackBill = SetInputPara(BackBill,"TranSchannel", rs.getString("transchannel"));
		    new CalcLoanPay().CalcBackBill(BackBill, BackBills);
		    BackBills.UpdateBackBill();
		    LoanBalance.UpdateLoanBalance();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    BackBills.executeBatch();
		    LedgerDetails.executeBatch();
		    Generals.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * 已处理账单的咨询费及服务费预收，新增类型00账单
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Books prepaid consultation and service fees for a bill that is already settled
		// (BillStatus '1'). It inserts a type 00 bill whose BillNo and serial number are both
		// TransNo followed by the source BillNo, so one source bill and one TransNo always give
		// the same new number.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		BackBills.OpenUpdateBackBill(conn); LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		BackBills.OpenInsertBackBill(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			String mSerialNo = TransNo + BillNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"BillType", "00");
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), conn);
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"DisDate", LoanBalance.getDisDate());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"ConsultFee", rs.getDouble("ConsultFee"));
		    BackBill = SetInputPara(BackBill,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
		    BackBill = SetInputPara(BackBill,"PayAmount1", rs.getDouble("PayAmount1"));
		    BackBill = SetInputPara(BackBill,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    BackBill = SetInputPara(BackBill,"TranSchannel", rs.getString("transchannel"));
		    new CalcLoanPay().CalcBackBill(BackBill, BackBills);
		    BackBills.InsertBackBill();
		    LoanBalance.UpdateLoanBalance();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    BackBills.executeBatch();
		    LedgerDetails.executeBatch();
		    Generals.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * 咨询费及服务费预收，更新原账单
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Books prepaid consultation and service fees by updating the open source bill in place,
		// after two balance checks. The paid consultation fee and the paid fee amount must each be
		// covered by their own subject balance. Top business type 020 with the listed BankCodeNo
		// uses one pair of subjects, and every other loan uses another pair.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		BackBills.OpenUpdateBackBill(conn); LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetails.OpenInsertLedgerDetail(conn); Generals.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,"
				+ "ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// The loan is loaded first because its top business type and BankCodeNo choose the
			// subjects checked below.
			LoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			if("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())){
				// Example: a consultation fee of 50 against a subject balance of 40 makes
				// checkBalance return true, and the method throws before the second check.
				if(checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if(checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			String mSerialNo = TransNo + BillNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", BillNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"BillType", rs.getString("BillType"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), conn);
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"DisDate", LoanBalance.getDisDate());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"ConsultFee", rs.getDouble("ConsultFee"));
		    BackBill = SetInputPara(BackBill,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
		    BackBill = SetInputPara(BackBill,"PayAmount1", rs.getDouble("PayAmount1"));
		    BackBill = SetInputPara(BackBill,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
		    BackBill = SetInputPara(BackBill,"TranSchannel", rs.getString("transchannel"));
		    new CalcLoanPay().CalcBackBill(BackBill, BackBills);
		    BackBills.UpdateBackBill();
		    LoanBalance.UpdateLoanBalance();
		    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    BackBills.executeBatch();
		    LedgerDetails.executeBatch();
		    Generals.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * Returns the next value of the database sequence SEQ_CLEAN through StringTools.getSequence.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/**
	 * 按账单还款，只更新账单、台账和余额，不记账
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String AccDate, Connection conn) throws Exception {
		// Repays an open bill in place like HandPayAcc, after the same duplicate check. Only bill,
		// installment and loan balance rows are written; no ledger detail or general entries are
		// made, although the ledger general refresh still runs for the loan.
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();
		BackBills.OpenUpdateBackBill(conn); LoanStatus.OpenUpdateSql(conn);
		LoanStatus.OpenInsertLoanBackStatus(conn); LoanBalance.OpenUpdateLoanBalance(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
				+ "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,"
				+ "PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), 
			           rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), 
			           rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
			           rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String mSerialNo = TransNo + BillNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", BillNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"STerm", rs.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"AheadNum", rs.getInt("AheadNum"));
		    BackBill = SetInputPara(BackBill,"BillType", rs.getString("BillType"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"SendDate", rs.getString("SendDate"));
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), conn);
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"PayInte", rs.getDouble("PayInte"));
		    BackBill = SetInputPara(BackBill,"ActualInte", rs.getDouble("ActualInte"));
		    BackBill = SetInputPara(BackBill,"PayInnerInte", rs.getDouble("PayInnerInte"));
		    BackBill = SetInputPara(BackBill,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
		    BackBill = SetInputPara(BackBill,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"PayOutInte",rs.getDouble("PayOutInte"));
		    BackBill = SetInputPara(BackBill,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"ActualOutInte",rs.getDouble("ActualOutInte"));
		    BackBill = SetInputPara(BackBill,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
		    BackBill = SetInputPara(BackBill,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
		    BackBill = SetInputPara(BackBill,"PayAmount1",rs.getDouble("PayAmount1"));
		    BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"PayMoney",rs.getDouble("PayMoney"));
		    BackBill = SetInputPara(BackBill,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    CalcLoanPay CalcLoanPays = new CalcLoanPay();
		    CalcLoanPays.CalcBackBill(BackBill, BackBills);
		    CalcLoanPays.CalcLoanBackStatus(BackBill, LoanStatus);
		    CalcLoanPays.CalcLoanBalance(BackBill, LoanBalance);
		    LoanStatus.UpdateSql();
		    BackBills.UpdateBackBill();
		    LoanBalance.UpdateLoanBalance();
		    BackBills.executeBatch();
		    LoanStatus.executeBatch();
		    LoanBalance.executeBatch();
		    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), conn);
		}
		BackBills.close();LoanStatus.close();LoanBalance.close();
		if(rs != null ) rs.close();
		if(ps != null ) ps.close();
	}
	
	/**
	 * 批量扣款入账，回款渠道默认为10
	 * @throws Exception 
	 * 
	 */
	public void BatchPayAcc(String TransNo,String SerialNo,Connection con) throws Exception {
		// Runs the batch posting with return channel "10".
		BatchPayAcc(TransNo,SerialNo,"10",con);
	}

	/**
	 * 按扣款数据批量入账，实收金额依次冲抵服务费、外部罚息、内部罚息、外部利息、内部利息、利息和逾期本金
	 * @throws Exception 
	 * 
	 */
	public void BatchPayAcc(String transNo,String serialNo,String mReturnChannel,Connection con) throws Exception{
		// serialNo is the accounting date itself: every bill uses it as AccDate, and
		// getStringDate's result forms the BillNo prefix. Bill numbers continue from the highest
		// existing 8-digit counter for that date. Example: with 41 as the current maximum, the
		// next bill is the date prefix followed by 00000042.
		String accDate 		= DateTools.getStringDate(serialNo);	
		int no 				= NumberTools.getMaxNo("Back_Bill", "BillNo", accDate,8, con);
		String lastPutOutNo = "";
		ArrayList list = new ArrayList();
		int billCount = 0;
		LedgerDetail  LedgerDetails = new LedgerDetail();LedgerGeneral Generals = new LedgerGeneral();
		BackBill BackBills = new BackBill();BackBill BackBills1 = new BackBill();
		
		LoanBackStatus LoanStatus = new LoanBackStatus();LoanBalance LoanBalance = new LoanBalance();
		DeductData DeductDatas = new DeductData();	//扣款流水表
		BackBills.OpenInsertBackBill(con);BackBills1.OpenUpdateBackBill(con);
		LoanStatus.OpenUpdateSql(con);LoanBalance.OpenUpdateLoanBalance(con);
		DeductDatas.OpenDeleteDeductData(con);	
		LedgerDetails.OpenInsertLedgerDetail(con); Generals.OpenUpAndInLedgerGeneral(con);
		// Reused on every change of loan to load that loan's balance row through
		// SetLoanBalance(ResultSet).
		PreparedStatement ps4 = con.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Deduction rows with a positive collected total, for loans in status 0 or 1 without a
		// transfer contract, sorted by loan and term so each loan's rows arrive together.
		PreparedStatement ps = con.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  "
				+ "and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+"
				+ "dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "
				+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet rs1 			= ps.executeQuery();
		try{
			while (rs1.next())
		    {
				String putOutNo = rs1.getString( "PutOutNo" );
		        // The loan is reloaded only when the loan number changes. Rows of the same loan
		        // reuse the LoanBalance object as CalcLoanBalance left it for the earlier rows.
		        if( lastPutOutNo.equals( "" ) || ( !lastPutOutNo.equals( putOutNo ) ) )
		        {
		            //出现新借据时重新加载余额
		            ps4.setString( 1, putOutNo );
		            ResultSet ars2 = ps4.executeQuery();
		            if( ars2.next() )
		            {
		          	  LoanBalance.SetLoanBalance( ars2 );
		            }
		            ars2.close();
		            lastPutOutNo = putOutNo;
		        }   
			        HashMap BackBill = new HashMap();//初始化
			        // The Pay* variables hold the due amounts, and the variables built from the
			        // deduction row's Actual* columns act as the caps below.
			        double ActualPayOverdueCorp =rs1.getDouble("PayOverdueCorp");
			        double ActualOverduePayCorp =rs1.getDouble("ActualOverdueCorp");
			        double ActualPayInte =rs1.getDouble("PayInte");
			        double ActualInteInte =rs1.getDouble("ActualInte");
			        double ActualPayInnerInte =rs1.getDouble("PayInnerInte");
			        double ActualInnerPayInte =rs1.getDouble("ActualInnerInte");
			        double ActualPayOutInte =rs1.getDouble("PayOutInte");
			        double ActualOutPayInte =rs1.getDouble("ActualOutInte");
			        double ActualPayInnerInteFine =rs1.getDouble("PayInnerInteFine");
			        double ActualInnerPayInteFine =rs1.getDouble("ActualInnerInteFine");
			        double ActualPayOutInteFine =rs1.getDouble("PayOutInteFine");
			        double ActualOutPayInteFine =rs1.getDouble("ActualOutInteFine");
			        double PayAmount1 =rs1.getDouble("PayAmount1");
			        double ActualPayAmount1 =rs1.getDouble("ActualPayAmount1");
			        double ActualAmount1 =rs1.getDouble("ActualAmount1");
			        rs1.getDouble("ActualAmount2");
			        rs1.getDouble("ActualAmount3");
			        String deductAccNo = rs1.getString("DeductAccNo");
			        rs1.getString("DeductAccNo1");		
			        rs1.getString("DeductAccNo2");				        
			        BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
			        BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
			        BackBill = SetInputPara(BackBill,"PayCurrentCorp",rs1.getDouble("PayCurrentCorp"),false);
			        BackBill = SetInputPara(BackBill,"PayInte",ActualPayInte);
			        BackBill = SetInputPara(BackBill,"ActualCurrentCorp",rs1.getDouble("ActualCurrentCorp"),false);
			        BackBill = SetInputPara(BackBill,"PayDefaultCorp",rs1.getDouble("PayDefaultCorp"),false);
			        BackBill = SetInputPara(BackBill,"PayInnerInte",ActualPayInnerInte,false);
			        BackBill = SetInputPara(BackBill,"ActualDefaultCorp",rs1.getDouble("ActualDefaultCorp"),false);
			        BackBill = SetInputPara(BackBill,"PayOverdueCorp",ActualPayOverdueCorp,false);
			        BackBill = SetInputPara(BackBill,"PayOutInte",ActualPayOutInte,false);
			        BackBill = SetInputPara(BackBill,"PayInnerInteFine",ActualPayInnerInteFine,false);
			        BackBill = SetInputPara(BackBill,"PayOutInteFine",ActualPayOutInteFine,false);
			        BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID(),false);
			        BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod(),false);
			        BackBill = SetInputPara(BackBill,"TransNo",transNo,false);
			        BackBill = SetInputPara(BackBill,"BillType","22",false);
			        BackBill = SetInputPara(BackBill,"AccountFlag",rs1.getString("AccountFlag"),false);
			        BackBill = SetInputPara(BackBill,"AccDate",serialNo,false);
			        BackBill = SetInputPara(BackBill,"DeductType","B",false);
			        BackBill = SetInputPara(BackBill,"ReturnChannel",mReturnChannel,false);
			        BackBill = SetInputPara(BackBill,"PutOutNo",putOutNo,false);
			        BackBill = SetInputPara(BackBill,"STerm",rs1.getInt("STerm"),false);
			        BackBill = SetInputPara(BackBill,"AheadNum",rs1.getInt("AheadNum"),false);
			        BackBill = SetInputPara(BackBill,"PayDate",rs1.getString("PayDate"),false);
			        BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency(),false);
			        BackBill = SetInputPara(BackBill,"DeductAccNo1", "",false);
			        BackBill = SetInputPara(BackBill,"DeductAccNo2", "",false);
			    	BackBill = SetInputPara(BackBill,"PayAmount1", PayAmount1,false);
			    	// A bill is created only when something was collected. Otherwise the deduction
			    	// row is still deleted below, without any posting.
			    	if(ActualAmount1>0){
			    		no++;
			    		String billNo 	= accDate+NumberTools.lPad(no, 8,'0');
				    	String SerialNo	= transNo+billNo;
				    	//实收金额依次冲抵各项
				    	double remainAmt;
			    		// Fixed order: fee amount, outer fine, inner fine, outer interest, inner
			    		// interest, interest, overdue principal, each capped by the deduction
			    		// row's column. Example: 300 collected against caps of 50, 20, 10, 0, 30,
			    		// 100 and 200 gives 50, 20, 10, 0, 30, 100 and 90 of overdue principal.
			    		// Once the amount is used up, each later component gets 0.
			    		if(ActualAmount1 > ActualPayAmount1){
			    			remainAmt = ActualAmount1-ActualPayAmount1;
			    			BackBill = SetInputPara(BackBill,"ActualPayAmount1", ActualPayAmount1);
			    		}else{
			    			BackBill = SetInputPara(BackBill,"ActualPayAmount1", ActualAmount1);
			    			remainAmt = 0.0;
			    		}
			    		if(remainAmt>ActualOutPayInteFine){
			    			remainAmt = remainAmt-ActualOutPayInteFine;
			    			BackBill = SetInputPara(BackBill,"ActualOutInteFine", ActualOutPayInteFine);
			    		}else{
			    			BackBill = SetInputPara(BackBill,"ActualOutInteFine", remainAmt);
			    			remainAmt = 0.0;
			    		}
			    		if(remainAmt>ActualInnerPayInteFine){
			    			remainAmt = remainAmt-ActualInnerPayInteFine;
			    			BackBill = SetInputPara(BackBill,"ActualInnerInteFine",ActualInnerPayInteFine);
			    		}else{
			    			BackBill = SetInputPara(BackBill,"ActualInnerInteFine", remainAmt);
			    			remainAmt = 0.0;
			    		}
			    		if(remainAmt>ActualOutPayInte){
			    			remainAmt = remainAmt-ActualOutPayInte;
			    			BackBill = SetInputPara(BackBill,"ActualOutInte",ActualOutPayInte);
			    		}else{
			    			BackBill = SetInputPara(BackBill,"ActualOutInte", remainAmt);
			    			remainAmt = 0.0;
			    		}
			    		if(remainAmt>ActualInnerPayInte){
			    			remainAmt = remainAmt-ActualInnerPayInte;
			    			BackBill = SetInputPara(BackBill,"ActualInnerInte",ActualInnerPayInte);
			    		}else{
			    			BackBill = SetInputPara(BackBill,"ActualInnerInte",remainAmt);
			    			remainAmt = 0.0;
			    		}
			    		if(remainAmt>ActualInteInte){
			    			remainAmt = remainAmt-ActualInteInte;
			    			BackBill = SetInputPara(BackBill,"ActualInte",ActualInteInte);
			    		}else{
			    			BackBill = SetInputPara(BackBill,"ActualInte",remainAmt);
			    			remainAmt = 0.0;
			    		}
			    		// The last step keeps no remainder: any amount beyond the overdue
			    		// principal cap is not assigned to the bill.
			    		if(remainAmt>ActualOverduePayCorp){
			    			BackBill = SetInputPara(BackBill,"ActualOverdueCorp",ActualOverduePayCorp);
			    		}else{
			    			BackBill = SetInputPara(BackBill,"ActualOverdueCorp",remainAmt);
			    		}
			    		BackBill = SetInputPara(BackBill,"BillNo",billNo,false);
			    		BackBill = SetInputPara(BackBill,"SerialNo",SerialNo,false);
			    		BackBill = SetInputPara(BackBill,"DeductAccNo",deductAccNo,false);
			    		// The LoanBalance key is the normal plus overdue balance taken before
			    		// CalcLoanBalance applies this bill.
			    		BackBill = SetInputPara(BackBill,"LoanBalance",LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance(),false);
			    		BackBill = SetInputPara(BackBill,"OverDueInte",rs1.getDouble("OverDueInte"),false);
		    				CalcLoanPay CalcLoanPays = new CalcLoanPay();
		    				CalcLoanPays.CalcBackBill(BackBill, BackBills);
		    				CalcLoanPays.CalcLoanBackStatus(BackBill, LoanStatus);
		    				CalcLoanPays.CalcLoanBalance(BackBill, LoanBalance);
		    				
		    				// In this batch path LedgerDeal runs before the bill insert and the
		    				// installment and balance updates are queued, all on the same helpers.
		    				LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    				BackBills.InsertBackBill();
		    				LoanStatus.UpdateSql();
		    				LoanBalance.UpdateLoanBalance();
		    				list.add(billNo);
		    				billCount++;
		    		}
			    	// The deduction row is queued for deletion by loan, term, early-repayment
			    	// count and AccountFlag, whether or not a bill was made.
			    	DeductDatas.DeleteDeductData(putOutNo, getIntInputPara(BackBill,"STerm"), getIntInputPara(BackBill,"AheadNum"),rs1.getString("AccountFlag"));
	    		// Every 500 bills, the queued writes are executed, the fine status of the
	    		// collected bill numbers is updated and the work is committed. A later failure
	    		// therefore rolls back only the rows since the last commit.
	    		if(billCount >= 500){
	    			billCount = 0;
	    			BackBills.executeBatch();
	    			LoanStatus.executeBatch();
	    			LoanBalance.executeBatch();
	    			DeductDatas.executeBatch();
	    			LedgerDetails.executeBatch();Generals.executeBatch();
	    			BackBills1.batchUpdateInteFine(list, con);
	    			con.commit();
	    			list.clear();
	    		}
		    }
			// Final execution and commit for the bills after the last 500-bill chunk.
			BackBills.executeBatch();
			LoanStatus.executeBatch();
			LoanBalance.executeBatch();
			DeductDatas.executeBatch();
			LedgerDetails.executeBatch();
			Generals.executeBatch();
			BackBills1.batchUpdateInteFine(list, con);
			list.clear();
			con.commit();
			BackBills.close();	BackBills1.close();
			LoanStatus.close();	LoanBalance.close();
			DeductDatas.close();LedgerDetails.close();Generals.close();
			if(rs1 != null ) rs1.close();	
			if(ps4 != null ) ps4.close();
			if(ps != null ) ps.close();
		}catch(Exception e){
			con.rollback();
			throw e;
		}
	}

	/**
	 * 按应还款日批量生成类型11账单（交易模式2）
	 * @throws Exception 
	 * 
	 */
	public void BatchPayAccLF(String transNo,String serialNo,Connection con) throws Exception{
		// Creates type 11 bills for transfer-mode-2 loans whose installments fall due on the date
		// given as serialNo. The installment's unpaid fee amount is spread over its components,
		// ledger entries are posted, and the work is committed every 500 bills.
		String accDate 		= DateTools.getStringDate(serialNo);	
		int no 				= NumberTools.getMaxNo("Back_Bill", "BillNo", accDate,8, con);
		String lastPutOutNo = "";
		ArrayList list = new ArrayList();
		int billCount = 0;
		LedgerDetail  LedgerDetails = new LedgerDetail();LedgerGeneral Generals = new LedgerGeneral();
		BackBill BackBills = new BackBill();BackBill BackBills1 = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();LoanBalance LoanBalance = new LoanBalance();
		BackBills.OpenInsertBackBill(con);BackBills1.OpenUpdateBackBill(con);
		LoanStatus.OpenUpdateSql(con);LoanBalance.OpenUpdateLoanBalance(con);
		LedgerDetails.OpenInsertLedgerDetail(con); Generals.OpenUpAndInLedgerGeneral(con);
		PreparedStatement ps4 = con.prepareStatement(
				"Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Installments due exactly on that date, for loans in status 0, 1 or 10 without a
		// commonflag. The rows are not sorted, so a loan's balance is reloaded whenever the loan
		// number differs from the previous row.
		PreparedStatement ps = con.prepareStatement("select * from loanback_status ls,loan_balance lb where "
				+ "ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') "
				+ "and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		try{
			while (rs.next()) {
			String putOutNo = rs.getString( "PutOutNo" );
			if( lastPutOutNo.equals( "" ) || ( !lastPutOutNo.equals( putOutNo ) ) ){
		          ps4.setString( 1, putOutNo );
		          ResultSet pRs2 = ps4.executeQuery();
		          if( pRs2.next() ){
		        	  LoanBalance.SetLoanBalance( pRs2 );
		          }
		          pRs2.close();
		          lastPutOutNo = putOutNo;
		      }
			//初始化
			HashMap BackBill = new HashMap();
	        double ActualPayOverdueCorp =rs.getDouble("PayOverdueCorp");
	        double ActualOverduePayCorp =rs.getDouble("ActualOverdueCorp");
	        double ActualPayInte =rs.getDouble("PayInte");
	        double ActualInteInte =rs.getDouble("ActualInte");
	        double ActualPayInnerInte =rs.getDouble("PayInnerInte");
	        double ActualInnerPayInte =rs.getDouble("ActualInnerInte");
	        double ActualPayOutInte =rs.getDouble("PayOutInte");
	        double ActualOutPayInte =rs.getDouble("ActualOutInte");
	        double ActualPayInnerInteFine =rs.getDouble("PayInnerInteFine");
	        double ActualInnerPayInteFine =rs.getDouble("ActualInnerInteFine");
	        double ActualPayOutInteFine =rs.getDouble("PayOutInteFine");
	        double ActualOutPayInteFine =rs.getDouble("ActualOutInteFine");
	        double PayAmount1 =rs.getDouble("PayAmount1");
	        double ActualPayAmount =rs.getDouble("ActualPayAmount1");
				
				BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		        BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
				BackBill = SetInputPara(BackBill,"PayInte", ActualPayInte);
			    BackBill = SetInputPara(BackBill,"PayInnerInte", ActualPayInnerInte);
			    BackBill = SetInputPara(BackBill,"PayOutInte", ActualPayOutInte); 
			    BackBill = SetInputPara(BackBill,"PayOverdueCorp", ActualPayOverdueCorp); 
				BackBill = SetInputPara(BackBill,"PayInnerInteFine", ActualPayInnerInteFine); 
				BackBill = SetInputPara(BackBill,"PayOutInteFine", ActualPayOutInteFine); 
			    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
			    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
			    BackBill = SetInputPara(BackBill,"TransNo",transNo);
			    BackBill = SetInputPara(BackBill,"BillType","11");
			    BackBill = SetInputPara(BackBill,"AccDate",serialNo);
			    BackBill = SetInputPara(BackBill,"DeductType","B");
			    BackBill = SetInputPara(BackBill,"PutOutNo",putOutNo);
			    BackBill = SetInputPara(BackBill,"STerm",rs.getInt("STerm"));
			    BackBill = SetInputPara(BackBill,"AheadNum",rs.getInt("AheadNum"));
			    BackBill = SetInputPara(BackBill,"PayDate",rs.getString("PayDate"));
			    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
				BackBill = SetInputPara(BackBill,"PayAmount1", PayAmount1);
				BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
				BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
				BackBill = SetInputPara(BackBill,"SendDate", StringFunction.getTodayNow());
				
				// AvgFeeAmt spreads a subject balance over the remaining terms, for the one listed
				// BankCodeNo with business type 1010160. Example: 1200 with 12 terms at term 9
				// gives 1200 / 3 = 400. On the last term RemainNum is 0 and AvgFeeAmt stays 0.
				double AvgFeeAmt = 0.0;//剩余期数平摊的服务费
				if("RL20150105000002".equals(LoanBalance.getBankCodeNo()) && "1010160".equals(LoanBalance.getBusinessType())){
					double FeeInte = NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),
							con).get("240101001")).doubleValue());
					int RemainNum = LoanBalance.getCTerm() - rs.getInt("STerm");
					if(LoanBalance.getBusinessType().equals("1010160") && RemainNum != 0){
						AvgFeeAmt = FeeInte / RemainNum;
					}
				}
				
				BackBill = SetInputPara(BackBill, "AvgFeeAmt", AvgFeeAmt);
				// Installments with no due fee produce no bill.
				if(PayAmount1 > 0){
					no++;
					String billNo 	= accDate+NumberTools.lPad(no, 8,'0');
					String SerialNo	= transNo+billNo;
					double remainAmt;
		    		// The amount spread is the due fee minus what was already paid on it. The fee
		    		// key gets the already-paid figure, and the rest is capped step by step by the
		    		// installment's actual columns, in the same order as BatchPayAcc. Example: a
		    		// due fee of 100 with 40 paid sets ActualPayAmount1 to 40 and passes 60 on; a
		    		// paid figure of 100 or more sets it to 100 and passes 0 on.
		    		if(PayAmount1>ActualPayAmount){
		    			remainAmt = PayAmount1-ActualPayAmount;
		    			BackBill = SetInputPara(BackBill,"ActualPayAmount1", ActualPayAmount);
		    		}else{
		    			BackBill = SetInputPara(BackBill,"ActualPayAmount1", PayAmount1);
		    			remainAmt = 0.0;
		    		}
		    		if(remainAmt>ActualOutPayInteFine){
		    			remainAmt = remainAmt-ActualOutPayInteFine;
		    			BackBill = SetInputPara(BackBill,"ActualOutInteFine", ActualOutPayInteFine);
		    		}else{
		    			BackBill = SetInputPara(BackBill,"ActualOutInteFine", remainAmt);
		    			remainAmt = 0.0;
		    		}
		    		if(remainAmt>ActualInnerPayInteFine){
		    			remainAmt = remainAmt-ActualInnerPayInteFine;
		    			BackBill = SetInputPara(BackBill,"ActualInnerInteFine",ActualInnerPayInteFine);
		    		}else{
		    			BackBill = SetInputPara(BackBill,"ActualInnerInteFine", remainAmt);
		    			remainAmt = 0.0;
		    		}
		    		if(remainAmt>ActualOutPayInte){
		    			remainAmt = remainAmt-ActualOutPayInte;
		    			BackBill = SetInputPara(BackBill,"ActualOutInte",ActualOutPayInte);
		    		}else{
		    			BackBill = SetInputPara(BackBill,"ActualOutInte", remainAmt);
		    			remainAmt = 0.0;
		    		}
		    		if(remainAmt>ActualInnerPayInte){
		    			remainAmt = remainAmt-ActualInnerPayInte;
		    			BackBill = SetInputPara(BackBill,"ActualInnerInte",ActualInnerPayInte);
		    		}else{
		    			BackBill = SetInputPara(BackBill,"ActualInnerInte",remainAmt);
		    			remainAmt = 0.0;
		    		}
		    		if(remainAmt>ActualInteInte){
		    			remainAmt = remainAmt-ActualInteInte;
		    			BackBill = SetInputPara(BackBill,"ActualInte",ActualInteInte);
		    		}else{
		    			BackBill = SetInputPara(BackBill,"ActualInte",remainAmt);
		    			remainAmt = 0.0;
		    		}
		    		// As in BatchPayAcc, any amount beyond the overdue principal cap is not
		    		// assigned.
		    		if(remainAmt>ActualOverduePayCorp){
		    			BackBill = SetInputPara(BackBill,"ActualOverdueCorp",ActualOverduePayCorp);
		    		}else{
		    			BackBill = SetInputPara(BackBill,"ActualOverdueCorp",remainAmt);
		    		}
		    		BackBill = SetInputPara(BackBill,"BillNo",billNo);
		    		BackBill = SetInputPara(BackBill,"SerialNo",SerialNo);
				    	
		    		// Only CalcBackBill and CalcLoanBalance run on the map here, followed by the
		    		// ledger posting and the queued writes.
		    		CalcLoanPay CalcLoanPays = new CalcLoanPay();
		    		CalcLoanPays.CalcBackBill(BackBill, BackBills);
		    		CalcLoanPays.CalcLoanBalance(BackBill, LoanBalance);
		    		LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
		    		BackBills.InsertBackBill();
		    		LoanStatus.UpdateSql();
		    		LoanBalance.UpdateLoanBalance();
		    		list.add(billNo);
		    		billCount++;
				}
				if(billCount >= 500){
					billCount = 0;
	    			BackBills.executeBatch();
	    			LoanStatus.executeBatch();
	    			LoanBalance.executeBatch();
	    			LedgerDetails.executeBatch();
	    			Generals.executeBatch();
	    			BackBills1.batchUpdateInteFine(list, con);
	    			con.commit();
	    			list.clear();
	    		}
			}
	    	BackBills.executeBatch();
			LoanStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetails.executeBatch();
			Generals.executeBatch();
			BackBills1.batchUpdateInteFine(list, con);
			list.clear();
			con.commit();
			BackBills.close();	BackBills1.close();LoanStatus.close();	LoanBalance.close();
			LedgerDetails.close();Generals.close();
			if(rs != null ) rs.close();	
			if(ps4 != null ) ps4.close();
			if(ps != null ) ps.close();
		}catch(Exception e ){
			con.rollback();
			throw e;
		}
	}
	/**
	 * 按期次生成类型11账单（交易模式3、4）
	 * @throws Exception 
	 * 
	 */
	public void BatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> inPutParaMap,String IPAddr,Connection con) throws Exception{
		// Creates a type 11 bill for each matching installment of one loan and term, for transfer
		// modes 3 and 4, carrying the installment's dc-prefixed due and paid figures. The term,
		// accounting date and channel come from the map keys Sterm, ACCDATE and TranSchannel.
		String sterm	= DataConvert.toString(inPutParaMap.get("Sterm"));
		String accDate	= DataConvert.toString(inPutParaMap.get("ACCDATE"));
		String TranSchannel	= DataConvert.toString(inPutParaMap.get("TranSchannel"));
		String billDate 		= DateTools.getStringDate(accDate);	
		int no 				= NumberTools.getMaxNo("Back_Bill", "BillNo", billDate,8, con);
		int billCount = 0;
		LedgerDetail  LedgerDetails = new LedgerDetail();LedgerGeneral Generals = new LedgerGeneral();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();LoanBalance LoanBalance = new LoanBalance();
		BackBills.OpenInsertBackBill(con);
		LoanStatus.OpenUpdateSql(con);LoanBalance.OpenUpdateLoanBalance(con);
		LedgerDetails.OpenInsertLedgerDetail(con); Generals.OpenUpAndInLedgerGeneral(con);
		PreparedStatement ps4 = con.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// A loan outside status 0 or 1, with a commonflag, or in another transfer mode yields no
		// row and therefore no bill.
		PreparedStatement ps = con.prepareStatement("select * from loanback_status ls,loan_balance lb where "
				+ "ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
				+ "and ls.sterm=? and ls.putoutno=?  ");
		ps.setString(1, sterm);
		ps.setString(2, putOutNo);
		ResultSet rs = ps.executeQuery();
		try{
			while (rs.next()) {
			String newPutOutNo = rs.getString("PutOutNo");
	        ps4.setString(1, newPutOutNo);
		    ResultSet pRs2 = ps4.executeQuery();
		    if( pRs2.next() ){
		  	    LoanBalance.SetLoanBalance( pRs2 );
		    }
		    pRs2.close();
			// Bill numbers continue from the highest counter for the billing date, one per row.
			no++;
			String billNo 	= billDate+NumberTools.lPad(no, 8,'0');
			String SerialNo	= transNo+billNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"BillNo", billNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", SerialNo);
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
			BackBill = SetInputPara(BackBill,"TransNo", transNo);
		    BackBill = SetInputPara(BackBill,"BillType", "11");
			BackBill = SetInputPara(BackBill,"AccDate", accDate);
		    BackBill = SetInputPara(BackBill,"DeductType", "B");
		    BackBill = SetInputPara(BackBill,"PutOutNo", newPutOutNo);
		    BackBill = SetInputPara(BackBill,"STerm", rs.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"AheadNum", rs.getInt("AheadNum"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
			BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"SendDate", StringFunction.getTodayNow());
		    BackBill = SetInputPara(BackBill,"dcPayCorp", rs.getDouble("dcPayCorp"));
			BackBill = SetInputPara(BackBill,"dcActualCorp", rs.getDouble("dcActualCorp"));
			BackBill = SetInputPara(BackBill,"dcPayInte", rs.getDouble("dcPayInte"));
			BackBill = SetInputPara(BackBill,"dcActualInte",rs.getDouble("dcActualInte"));
			BackBill = SetInputPara(BackBill,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			BackBill = SetInputPara(BackBill,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			BackBill = SetInputPara(BackBill,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			BackBill = SetInputPara(BackBill,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			BackBill = SetInputPara(BackBill,"dcPayDate",rs.getString("dcPayDate"));
			BackBill = SetInputPara(BackBill,"dcStatus",rs.getString("dcStatus"));
			BackBill = SetInputPara(BackBill,"TranSchannel", TranSchannel);
			CalcLoanPay CalcLoanPays = new CalcLoanPay();
			CalcLoanPays.CalcBackBill(BackBill, BackBills);
			LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
			BackBills.InsertBackBill();
			LoanStatus.UpdateSql();
			LoanBalance.UpdateLoanBalance();
			
			// Commits every 500 bills and once more at the end, so this method always commits the
			// caller's connection when it finishes normally.
			if(++billCount >= 500){
				billCount = 0;
				BackBills.executeBatch();
				LoanStatus.executeBatch();
			    LoanBalance.executeBatch();
			    LedgerDetails.executeBatch();Generals.executeBatch();
			    con.commit();
			}
		}
	    BackBills.executeBatch();
		LoanStatus.executeBatch();
	    LoanBalance.executeBatch();
	    LedgerDetails.executeBatch();
	    Generals.executeBatch();
	    con.commit();
		BackBills.close();	
		LoanStatus.close();	
		LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();		
		if(ps4 != null ) ps4.close();
		if(ps != null ) ps.close();
		}catch(Exception e ){
			con.rollback();
			throw e;
		}
	}
	
	/**
	 * 按期次生成类型04账单（交易模式3、4），只记账不更新台账
	 * @throws Exception 
	 * 
	 */
	public void IRRBatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> inPutParaMap,String IPAddr,Connection con) throws Exception{
		// Uses the same selection and numbering as BatchPayAccSZ but produces type 04 bills, with
		// PayCorpInte set to dc due principal plus dc due interest. Only the bill insert and
		// ledger entries are queued, and the ledger general helper is opened for update only.
		String sterm	= DataConvert.toString(inPutParaMap.get("Sterm"));
		String accDate	= DataConvert.toString(inPutParaMap.get("ACCDATE"));
		String TranSchannel	= DataConvert.toString(inPutParaMap.get("TranSchannel"));
		String billDate 		= DateTools.getStringDate(accDate);	
		int no 				= NumberTools.getMaxNo("Back_Bill", "BillNo", billDate,8, con);
		int billCount = 0;
		LedgerDetail  LedgerDetails = new LedgerDetail();LedgerGeneral Generals = new LedgerGeneral();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();LoanBalance LoanBalance = new LoanBalance();
		BackBills.OpenInsertBackBill(con);
		LoanStatus.OpenUpdateSql(con);LoanBalance.OpenUpdateLoanBalance(con);
		LedgerDetails.OpenInsertLedgerDetail(con); Generals.OpenUpdateLedgerGeneral(con);
		PreparedStatement ps4 = con.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps = con.prepareStatement("select * from loanback_status ls,loan_balance lb where "
				+ "ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') "
				+ "and ls.sterm=? and ls.putoutno=?  ");
		ps.setString(1, sterm);
		ps.setString(2, putOutNo);
		ResultSet rs = ps.executeQuery();
		try{
			while (rs.next()) {
			String newPutOutNo = rs.getString("PutOutNo");
	        ps4.setString(1, newPutOutNo);
		    ResultSet pRs2 = ps4.executeQuery();
		    if( pRs2.next() ){
		  	    LoanBalance.SetLoanBalance( pRs2 );
		    }
		    pRs2.close();
			no++;
			String billNo 	= billDate+NumberTools.lPad(no, 8,'0');
			String SerialNo	= transNo+billNo;
			HashMap BackBill = new HashMap();
			BackBill = SetInputPara(BackBill,"BillNo", billNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", SerialNo);
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
			BackBill = SetInputPara(BackBill,"TransNo", transNo);
		    BackBill = SetInputPara(BackBill,"BillType", "04");
			BackBill = SetInputPara(BackBill,"AccDate", accDate);
		    BackBill = SetInputPara(BackBill,"DeductType", "B");
		    BackBill = SetInputPara(BackBill,"PutOutNo", newPutOutNo);
		    BackBill = SetInputPara(BackBill,"STerm", rs.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"AheadNum", rs.getInt("AheadNum"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs.getString("PayDate"));
			BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
			BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
		    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
		    BackBill = SetInputPara(BackBill,"SendDate", StringFunction.getTodayNow());
		    BackBill = SetInputPara(BackBill,"dcPayCorp", rs.getDouble("dcPayCorp"));
			BackBill = SetInputPara(BackBill,"dcActualCorp", rs.getDouble("dcActualCorp"));
			BackBill = SetInputPara(BackBill,"dcPayInte", rs.getDouble("dcPayInte"));
			BackBill = SetInputPara(BackBill,"dcActualInte",rs.getDouble("dcActualInte"));
			BackBill = SetInputPara(BackBill,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			BackBill = SetInputPara(BackBill,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			BackBill = SetInputPara(BackBill,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			BackBill = SetInputPara(BackBill,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			BackBill = SetInputPara(BackBill,"dcPayDate",rs.getString("dcPayDate"));
			BackBill = SetInputPara(BackBill,"dcStatus",rs.getString("dcStatus"));
			BackBill = SetInputPara(BackBill,"TranSchannel", TranSchannel);
			// Example: a dc due principal of 800 and dc due interest of 40 give PayCorpInte 840.
			BackBill = SetInputPara(BackBill,"PayCorpInte", rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
			CalcLoanPay CalcLoanPays = new CalcLoanPay();
			CalcLoanPays.CalcBackBill(BackBill, BackBills);
			LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
			BackBills.InsertBackBill();
			if(++billCount >= 500){
				billCount = 0;
				BackBills.executeBatch();
				LoanStatus.executeBatch();
			    LoanBalance.executeBatch();
			    LedgerDetails.executeBatch();Generals.executeBatch();
			    con.commit();
			}
		}
	    BackBills.executeBatch();
	    LoanStatus.executeBatch();
	    LoanBalance.executeBatch();
	    LedgerDetails.executeBatch();
	    Generals.executeBatch();
	    con.commit();
		BackBills.close();	
		LoanStatus.close();
		LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs != null ) rs.close();		
		if(ps4 != null ) ps4.close();
		if(ps != null ) ps.close();
		}catch(Exception e ){
			con.rollback();
			throw e;
		}
	}
	/**
	 * 批量生成次日到期期次的类型02账单，并计入递延费、服务费及咨询费
	 * @throws Exception 
	 * 
	 */
	public void BatchPayAvgLF(String TransNo,String AccDate,Connection con) throws Exception{
		// Creates type 02 bills for installments falling due on the day after AccDate that are not
		// paid off and have no settled type 02 bill for that term yet. It books the period's
		// deferred fee, service fee and consultation fee as income. The exception is a loan whose
		// oldest unsettled installment has been due longer than the bank's no-interest threshold.
		String accDate 		= DateTools.getStringDate(AccDate);
		String payDate = DateTools.getRelativeDate(AccDate, "D", 1);
		int CountNum = 0;
		LedgerDetail  LedgerDetails = new LedgerDetail();LedgerGeneral Generals = new LedgerGeneral();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();LoanBalance LoanBalance = new LoanBalance();
		BackBills.OpenInsertBackBill(con);
		LoanStatus.OpenUpdateSql(con);LoanBalance.OpenUpdateLoanBalance(con);
		LedgerDetails.OpenInsertLedgerDetail(con); Generals.OpenUpAndInLedgerGeneral(con);
		// Shared SQL for the oldest unsettled due date up to the target day, prepared afresh for
		// each loan row.
		String sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
				+ StringEscapeUtils.escapeSql(payDate) + "' ";
		PreparedStatement ps = con.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,"
				+ "ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee "
				+ "from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  "
				+ "AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  "
				+ "and putoutno=ls.putoutno)   ");
		ps.setString(1, payDate);
		ResultSet rs = ps.executeQuery();
		GetLedgerDetailList GetLedgerDetailLists = new GetLedgerDetailList();
		try{
			while(rs.next()){
				CountNum++;
				//取最早未结清的应还款日
				String minPayDate = "";
				PreparedStatement ps1 = con.prepareStatement(sSql);
				ps1.setString(1, rs.getString("putoutno"));
				ResultSet rs1 = ps1.executeQuery();
				if(rs1.next()){
					minPayDate = DataConvert.toString(rs1.getString("PayDate"));
				}
				rs1.close();
				ps1.close();
				if(minPayDate == ""){
					minPayDate = payDate;
				}
				// Days between the oldest unsettled due date and the target day; 0 when nothing
				// earlier is unsettled.
				int days = DateTools.getDays(minPayDate, payDate);
				LoanBalance.SetLoanBalance(rs.getString("putoutno"), con);
				String putOutNo = rs.getString("putoutno");
				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int sterm = rs.getInt("sterm");
				int aheadNum = rs.getInt("aheadnum");
				rs.getDouble("cashflow");
				double feedeferredvalue = rs.getDouble("feedeferredvalue");
				double feeInte = rs.getDouble("feeinte");
				double confee = rs.getDouble("confee");
				double payInte = rs.getDouble("payinte");
				double payOverdueCorp = rs.getDouble("payoverduecorp");
				HashMap BackBill = new HashMap();
				BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
				BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
				BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
				BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
				BackBill = SetInputPara(BackBill,"TransNo", TransNo);
				BackBill = SetInputPara(BackBill,"BillType", "02");
				BackBill = SetInputPara(BackBill,"AccDate", AccDate);
				BackBill = SetInputPara(BackBill,"DeductType", "B");
				BackBill = SetInputPara(BackBill,"PutOutNo", putOutNo);
				BackBill = SetInputPara(BackBill,"STerm", sterm);
				BackBill = SetInputPara(BackBill,"AheadNum", aheadNum);
				BackBill = SetInputPara(BackBill,"PayDate", payDate);
				BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
				BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
				BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
				BackBill = SetInputPara(BackBill,"SendDate", StringFunction.getTodayNow());
				BackBill = SetInputPara(BackBill,"MonyInte", NumberTools.round(feedeferredvalue, 2));
				BackBill = SetInputPara(BackBill,"PayMonyInte", NumberTools.round(feeInte, 2));
				BackBill = SetInputPara(BackBill,"ConFeeInte", NumberTools.round(confee, 2));
				BackBill = SetInputPara(BackBill,"TopBusinessType", LoanBalance.getTopBusinessType());
				// Only transfer modes 2, 3 and 4 pass due principal plus interest as PayCorpInte;
				// every other mode passes 0.
				if(!"2".equals(LoanBalance.getTransModle()) && !"3".equals(LoanBalance.getTransModle())
						&& !"4".equals(LoanBalance.getTransModle())){
					BackBill = SetInputPara(BackBill,"PayCorpInte", 0);
				}else{
					BackBill = SetInputPara(BackBill,"PayCorpInte", payOverdueCorp + payInte);
				}
				// BillNo is built from TransNo, the accounting date and the loan number rather
				// than a counter, and SerialNo prefixes TransNo once more.
				String billNo = TransNo + accDate + LoanBalance.getPutOutNo();
				String SerialNo = TransNo + billNo;
				BackBill = SetInputPara(BackBill,"BillNo", billNo);
				BackBill = SetInputPara(BackBill,"SerialNo", SerialNo);
				new CalcLoanPay().CalcBackBill(BackBill, BackBills);
				//超过不计息天数时不计收益
				if(days > GetLedgerDetailLists.getNotCalInte(LoanBalance.getBankCodeNo(), con)){
					// Example: with a threshold of 90 and the oldest unsettled installment due 95
					// days before, the three income keys drop to 0. Because this happens after
					// CalcBackBill, it changes what LedgerDeal reads from the map.
					BackBill = SetInputPara(BackBill,"MonyInte", 0);
					BackBill = SetInputPara(BackBill,"PayMonyInte", 0);
					BackBill = SetInputPara(BackBill,"ConFeeInte", 0);
				}
				LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
				BackBills.InsertBackBill();
				// Commits every 500 rows; CountNum counts every selected installment, and each one
				// yields a bill.
				if(CountNum % 500 == 0){
					BackBills.executeBatch();
					LedgerDetails.executeBatch();
					Generals.executeBatch();
					con.commit();
					System.out.println("已处理" + CountNum + "笔");
				}
			}
			BackBills.executeBatch();
			LedgerDetails.executeBatch();
			Generals.executeBatch();
			con.commit();
			BackBills.close();
			LoanStatus.close();
			LoanBalance.close();
			LedgerDetails.close();
			Generals.close();
			rs.close();
			ps.close();
		}catch(Exception e ){
			con.rollback();
			throw e;
		}
	}
	
	/**
	 * 按融资方和账单号还款入账
	 * @param ChannelType
	 * @param TransNo
	 * @param SerialNo
	 * @param IPAddr
	 * @param con
	 * @throws Exception
	 */
	public void BatchPayAcc2(String ChannelType,String TransNo,String SerialNo,String IPAddr,Connection con) throws Exception {
		// Repays an open bill in place, but only when its loan's BankCodeNo equals ChannelType;
		// otherwise nothing is posted. It runs the duplicate check, fills the map, recalculates
		// bill, installment and balance, posts the ledger and refreshes ledger general.
		// Transaction 2401 gets an extra CalcLoanPay2 pass.
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBills = new BackBill();
		LoanBackStatus LoanStatus = new LoanBackStatus();
		BackBills.OpenUpdateBackBill(con); LoanStatus.OpenUpdateSql(con);
		LoanBalance.OpenUpdateLoanBalance(con);LedgerDetails.OpenInsertLedgerDetail(con); Generals.OpenUpAndInLedgerGeneral(con);
		//组织数据
		HashMap BackBill = new HashMap();
		PreparedStatement ps3 = con.prepareStatement("Select bb.PutOutNo,"
				+ "bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,"
				+ "bb.Currency,bb.PayCurrentCorp,bb.PayInte,"
				+ "bb.ActualCurrentCorp,bb.ActualInte,"
				+ "bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,"
				+ "bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"
				+ "bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,"
				+ "bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "
				+ "FROM Back_Bill bb,Loan_Balance lb WHERE "
				+ "bb.putoutno=lb.putoutno and lb.bankcodeno=? "
				+ "and bb.BillNo=? AND bb.BillStatus='0'");
		ps3.setString(1, ChannelType);
		ps3.setString(2, SerialNo);
		ResultSet rs3 = ps3.executeQuery();
		if(rs3.next()){
			if(check(rs3.getString("PutOutNo"), rs3.getInt("STerm"), rs3.getInt("AheadNum"), 
			           rs3.getDouble("ActualOverdueCorp"), rs3.getDouble("ActualInte"), 
			           rs3.getDouble("ActualInnerInte"), rs3.getDouble("ActualOutInte"), 
			           rs3.getDouble("ActualInnerInteFine"), rs3.getDouble("ActualOutInteFine"),con)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//组织划账流水
			String mSerialNo = TransNo + SerialNo;
			BackBill = SetInputPara(BackBill,"TransNo", TransNo);
			BackBill = SetInputPara(BackBill,"BillNo", SerialNo);
		    BackBill = SetInputPara(BackBill,"SerialNo", mSerialNo);
		    BackBill = SetInputPara(BackBill,"AccDate", rs3.getString("AccDate"));
		    BackBill = SetInputPara(BackBill,"DeductType", "S");
		    BackBill = SetInputPara(BackBill,"PutOutNo", rs3.getString("PutOutNo"));
		    BackBill = SetInputPara(BackBill,"STerm", rs3.getInt("STerm"));
		    BackBill = SetInputPara(BackBill,"AheadNum", rs3.getInt("AheadNum"));
		    BackBill = SetInputPara(BackBill,"BillType", rs3.getString("BillType"));
		    BackBill = SetInputPara(BackBill,"PayDate", rs3.getString("PayDate"));
		    LoanBalance.SetLoanBalance(getStringInputPara(BackBill,"PutOutNo"), con);	   
		    BackBill = SetInputPara(BackBill,"Currency", LoanBalance.getCurrency());
		    BackBill = SetInputPara(BackBill,"OrgID", LoanBalance.getOrgID());
		    BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalance.getLoanTerm());
		    BackBill = SetInputPara(BackBill,"BusinessType", LoanBalance.getBusinessType());
		    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalance.getGracePeriod());
		    BackBill = SetInputPara(BackBill,"PayInte", rs3.getDouble("PayInte"));
		    BackBill = SetInputPara(BackBill,"ActualInte", rs3.getDouble("ActualInte"));
		    BackBill = SetInputPara(BackBill,"PayInnerInte", rs3.getDouble("PayInnerInte"));
		    BackBill = SetInputPara(BackBill,"ActualInnerInte",rs3.getDouble("ActualInnerInte"));
		    BackBill = SetInputPara(BackBill,"PayOutInte",rs3.getDouble("PayOutInte"));
		    BackBill = SetInputPara(BackBill,"ActualOutInte",rs3.getDouble("ActualOutInte"));
		    BackBill = SetInputPara(BackBill,"PayOverdueCorp",rs3.getDouble("PayOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"ActualOverdueCorp",rs3.getDouble("ActualOverdueCorp"));
		    BackBill = SetInputPara(BackBill,"PayInnerInteFine",rs3.getDouble("PayInnerInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualInnerInteFine",rs3.getDouble("ActualInnerInteFine"));
		    BackBill = SetInputPara(BackBill,"PayOutInteFine",rs3.getDouble("PayOutInteFine"));
		    BackBill = SetInputPara(BackBill,"ActualOutInteFine",rs3.getDouble("ActualOutInteFine"));
		    BackBill = SetInputPara(BackBill,"PayAmount1",rs3.getDouble("PayAmount1"));
		    BackBill = SetInputPara(BackBill,"ActualPayAmount1",rs3.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both come from the loan record, not from the bill.
			BackBill = SetInputPara(BackBill,"PayMoney",LoanBalance.getPayMoney());
			BackBill = SetInputPara(BackBill,"ActualPayMoney",LoanBalance.getPayMoney());
			BackBill = SetInputPara(BackBill,"TopBusinessType",LoanBalance.getTopBusinessType());
			BackBill = SetInputPara(BackBill,"BankCodeNo", LoanBalance.getBankCodeNo());
			BackBill = SetInputPara(BackBill,"CustomerType", LoanBalance.getCustomerType());
			CalcLoanPay CalcLoanPays = new CalcLoanPay();
			CalcLoanPays.CalcBackBill(BackBill, BackBills);
			CalcLoanPays.CalcLoanBackStatus(BackBill, LoanStatus);
			CalcLoanPays.CalcLoanBalance(BackBill, LoanBalance);//计算余额
			LoanStatus.UpdateSql();
			BackBills.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalance).register("BackBill", BackBills));
			BackBills.executeBatch();
			LoanStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetails.executeBatch();Generals.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BackBill,"PutOutNo"), con);
			// Unlike HandPayAcc, the CalcLoanPay2 pass runs after the ledger general refresh, and
			// only for 2401.
			if(TransNo.equals("2401")){
				CalcLoanPay2 CalcLoanPay2s = new CalcLoanPay2();
				CalcLoanPay2s.LoanBackStatus(BackBill, con);
			}
		}
		BackBills.close();LoanStatus.close();LoanBalance.close();
		LedgerDetails.close();Generals.close();
		if(rs3 != null ) rs3.close();
		if(ps3 != null ) ps3.close();
	}	
	/**
	 * 按公积金划款金额批量冲抵未结清期次，依次冲抵罚息、利息和本金
	 * @param TransNo
	 * @param SerialNo
	 * @param con
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String TransNo,String SerialNo,Connection con) throws Exception {
		// Applies housing-fund transfer amounts from GJJ_CTOB rows dated SerialNo to loans. Each
		// available amount is spread over the loan's unsettled installments, oldest first,
		// producing a type 22 bill on channel 30 for each installment touched. The used part is
		// added to useAmt in GJJ_CTOB.
		String accDate 	= DateTools.getStringDate(SerialNo);	
		int no 				= NumberTools.getMaxNo("Back_Bill", "BillNo", accDate,8, con);
		String lastPutOutNo = "";//借据号
		String sSql         = "";
		double RemainAmt    = 0;
		String NewLoanNo    = "";
		int billCount = 0;
		
		ArrayList list = new ArrayList();//批量更新
		LedgerDetail LedgerDetails = new LedgerDetail();
		LedgerGeneral Generals = new LedgerGeneral();
		BackBill BackBills = new BackBill();
		BackBill BackBills1 = new BackBill(); //专用于更新
		LoanBackStatus LoanStatus = new LoanBackStatus();
		LoanBalance LoanBalances = new LoanBalance();
		BackBills.OpenInsertBackBill(con);
		BackBills1.OpenUpdateBackBill(con); //专用于更新
		LoanStatus.OpenUpdateSql(con);LoanBalances.OpenUpdateLoanBalance(con);
		LedgerDetails.OpenInsertLedgerDetail(con); Generals.OpenUpAndInLedgerGeneral(con);
		PreparedStatement ps4 = con.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// Queued once per transfer row and executed with the other batches, so useAmt changes are
		// committed together with the bills they paid for.
		PreparedStatement ps5 = con.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		PreparedStatement ps1 = con.prepareStatement(
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "
				+" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "
				+" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte " 
				+" from LOANBACK_STATUS ls,LOAN_BALANCE lb "
				+" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " 
				+" and ls.PayDate <= lb.CalcDayInteDate " 
				+" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// The two halves of the UNION ALL match loan numbers in two ways, through the database
		// functions getLoanNo and getGjjLoanNo with mode '1' and '2'. The available amount is
		// PayAmt minus what has already been used.
		sSql = "Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
			 + " From GJJ_CTOB GC,LOAN_BALANCE LB "
		     + " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
			 + " and GC.InputDate = ? and GC.LoanType in('01','03') union all "
			 + " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
			 + " From GJJ_CTOB GC,LOAN_BALANCE LB "
			 + " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
			 + " and GC.InputDate = ? and GC.LoanType in('01','03')";
		PreparedStatement ps = con.prepareStatement(sSql);
		ps.setString(1, SerialNo);
		ps.setString(2, SerialNo);
		ResultSet rs = ps.executeQuery();
		try{
			while (rs.next())
			{
			    NewLoanNo = rs.getString("PutOutNo");
			    if(lastPutOutNo.equals("") || !lastPutOutNo.equals(NewLoanNo) ){
			        //出现新借据时重新加载余额
			          ps4.setString(1, NewLoanNo);
					  ResultSet ars2 = ps4.executeQuery();
					  if(ars2.next())
					  {
						  LoanBalances.SetLoanBalance(ars2);
					  }
					  ars2.close();
					  lastPutOutNo = NewLoanNo;
			    }
			    // Rows with nothing left to use are skipped without touching any installment.
			    RemainAmt = rs.getDouble("PayAmt");
				if(RemainAmt<=0) continue;
			    ps1.setString(1, NewLoanNo);
			    ResultSet rs1 = ps1.executeQuery();
			    // Installments are taken in term order while any amount remains. The loop also
			    // ends when the loan has no more unsettled installments due by its
			    // CalcDayInteDate.
			    while (rs1.next() && RemainAmt!=0)
			    {
			    	// Each component starts as its outstanding amount, due minus paid, and is then
			    	// cut down to what remains.
			    	double ActualCurrentCorp   = rs1.getDouble("PayCurrentCorp") - rs1.getDouble("ActualCurrentCorp");
			    	double ActualDefaultCorp   = rs1.getDouble("PayDefaultCorp") - rs1.getDouble("ActualDefaultCorp");
			    	double ActualOverdueCorp   = rs1.getDouble("PayOverdueCorp") - rs1.getDouble("ActualOverdueCorp");
			    	double ActualInte          = rs1.getDouble("PayInte") - rs1.getDouble("ActualInte");
			    	double ActualInnerInte     = rs1.getDouble("PayInnerInte") - rs1.getDouble("ActualInnerInte");
			    	double ActualOutInte       = rs1.getDouble("PayOutInte") - rs1.getDouble("ActualOutInte");
			    	double ActualInnerInteFine = rs1.getDouble("PayInnerInteFine") - rs1.getDouble("ActualInnerInteFine"); 
			    	double ActualOutInteFine   = rs1.getDouble("PayOutInteFine") - rs1.getDouble("ActualOutInteFine");
					
					// Order: outer fine, inner fine, outer interest, inner interest, interest,
					// overdue principal, default principal, current principal. Once the amount is
					// used up, every later component becomes 0. Example: 500 against 0, 0, 0, 20,
					// 80, 300, 0 and 0 takes 20, 80 and 300 and carries 100 to the next
					// installment.
					if(RemainAmt>ActualOutInteFine){
						RemainAmt = RemainAmt-ActualOutInteFine;
					}else{
						ActualOutInteFine = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInnerInteFine){
						RemainAmt = RemainAmt-ActualInnerInteFine;
					}else{
						ActualInnerInteFine = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualOutInte){
						RemainAmt = RemainAmt-ActualOutInte;
					}else{
						ActualOutInte = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInnerInte){
						RemainAmt = RemainAmt-ActualInnerInte;
					}else{
						ActualInnerInte = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualInte){
						RemainAmt = RemainAmt-ActualInte;
					}else{
						ActualInte = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualOverdueCorp){
						RemainAmt = RemainAmt-ActualOverdueCorp;
					}else{
						ActualOverdueCorp = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualDefaultCorp){
						RemainAmt = RemainAmt-ActualDefaultCorp;
					}else{
						ActualDefaultCorp = RemainAmt;
						RemainAmt = 0.0;
					}
					if(RemainAmt>ActualCurrentCorp){
						RemainAmt = RemainAmt-ActualCurrentCorp;
					}else{
						ActualCurrentCorp = RemainAmt;
						RemainAmt = 0.0;
					}
					
					HashMap BackBill = new HashMap();
					// Each installment touched gets its own BillNo from the running counter for
					// the accounting date.
					no++;
			        String billNo 	= accDate+NumberTools.lPad(no, 8,'0');
			        String SerialNo1	= TransNo+billNo;
			        
			        BackBill = SetInputPara(BackBill,"LoanTerm", LoanBalances.getLoanTerm());
			        BackBill = SetInputPara(BackBill,"BusinessType", LoanBalances.getBusinessType());
					BackBill = SetInputPara(BackBill,"PayCurrentCorp", rs1.getDouble("PayCurrentCorp"),false);
					BackBill = SetInputPara(BackBill,"PayInte", rs1.getDouble("PayInte"));
					BackBill = SetInputPara(BackBill,"ActualCurrentCorp", NumberTools.round(ActualCurrentCorp,2),false);
					BackBill = SetInputPara(BackBill,"ActualInte", NumberTools.round(ActualInte,2));
					BackBill = SetInputPara(BackBill,"PayDefaultCorp", rs1.getDouble("PayDefaultCorp"),false);
					BackBill = SetInputPara(BackBill,"PayInnerInte", rs1.getDouble("PayInnerInte"),false);
				    BackBill = SetInputPara(BackBill,"ActualDefaultCorp", NumberTools.round(ActualDefaultCorp,2),false);   		
				    BackBill = SetInputPara(BackBill,"ActualInnerInte", NumberTools.round(ActualInnerInte,2));
				    BackBill = SetInputPara(BackBill,"PayOverdueCorp", rs1.getDouble("PayOverdueCorp"),false);
				    BackBill = SetInputPara(BackBill,"PayOutInte",rs1.getDouble("PayOutInte"),false);     		    	
				    BackBill = SetInputPara(BackBill,"ActualOverdueCorp", NumberTools.round(ActualOverdueCorp,2));
				    BackBill = SetInputPara(BackBill,"ActualOutInte", NumberTools.round(ActualOutInte,2));   		    	     	
				    BackBill = SetInputPara(BackBill,"PayInnerInteFine", rs1.getDouble("PayInnerInteFine"),false);   		    	      	
				    BackBill = SetInputPara(BackBill,"PayOutInteFine", rs1.getDouble("PayOutInteFine"),false);   		    	  	
				    BackBill = SetInputPara(BackBill,"ActualInnerInteFine", NumberTools.round(ActualInnerInteFine,2));
				    BackBill = SetInputPara(BackBill,"ActualOutInteFine", NumberTools.round(ActualOutInteFine,2));
				    BackBill = SetInputPara(BackBill,"OrgID", LoanBalances.getOrgID(),false);
				    BackBill = SetInputPara(BackBill,"GracePeriod", LoanBalances.getGracePeriod(),false);
				    BackBill = SetInputPara(BackBill,"TransNo", TransNo,false);
				    BackBill = SetInputPara(BackBill,"BillNo", billNo,false);
				    BackBill = SetInputPara(BackBill,"SerialNo", SerialNo1,false);
				    BackBill = SetInputPara(BackBill,"BillType","22",false);
				    BackBill = SetInputPara(BackBill,"AccountFlag","0",false);
				    BackBill = SetInputPara(BackBill,"AccDate",SerialNo,false);
				    BackBill = SetInputPara(BackBill,"DeductType","B",false);
				    BackBill = SetInputPara(BackBill,"ReturnChannel","30",false);//公积金类型划扣
				    BackBill = SetInputPara(BackBill,"PutOutNo",NewLoanNo,false);
				    BackBill = SetInputPara(BackBill,"STerm",rs1.getInt("STerm"),false);
				    BackBill = SetInputPara(BackBill,"AheadNum",rs1.getInt("AheadNum"),false);
				    BackBill = SetInputPara(BackBill,"PayDate",rs1.getString("PayDate"),false);
				    BackBill = SetInputPara(BackBill,"Currency",LoanBalances.getCurrency(),false);
				    BackBill = SetInputPara(BackBill,"DeductAccNo",rs1.getString("DeductAccNo"),false);
				    BackBill = SetInputPara(BackBill,"DeductAccNo1",rs1.getString("DeductAccNo1"),false);
				    BackBill = SetInputPara(BackBill,"DeductAccNo2",rs1.getString("DeductAccNo2"),false);				    
				    BackBill = SetInputPara(BackBill,"LoanBalance", LoanBalances.getNormalBalance()+LoanBalances.getOverDueBalance(),false);
				    BackBill = SetInputPara(BackBill,"OverDueInte",rs1.getDouble("OverDueInte"),false);
				    BackBill = SetInputPara(BackBill,"BusinessSubType",LoanBalances.getBusinessSubType());
				    BackBill = SetInputPara(BackBill,"CustomerType", LoanBalances.getCustomerType());
				    // BankFlag becomes "0" when the loan's flag is empty, null or PAB, and "1" for
				    // SDB; any other value leaves the key out.
				    if("".equals(LoanBalances.getBankFlag()) || LoanBalances.getBankFlag() == null || "PAB".equals(LoanBalances.getBankFlag())){
				    	BackBill = SetInputPara(BackBill,"BankFlag", "0");
				    }else if(LoanBalances.getBankFlag().equals("SDB")){
				    	BackBill = SetInputPara(BackBill,"BankFlag", "1");
				    }

				    // The calculators see the real split; after they run, the map is rewritten for
				    // LedgerDeal.
				    CalcLoanPay CalcLoanPays = new CalcLoanPay();
				    CalcLoanPays.CalcBackBill(BackBill, BackBills);
				    CalcLoanPays.CalcLoanBackStatus(BackBill, LoanStatus);
				    CalcLoanPays.CalcLoanBalance(BackBill, LoanBalances);//计算余额
				    
				    //记账时只按逾期本金处理
				    BackBill = SetInputPara(BackBill,"ActualOverdueCorp", NumberTools.round(ActualOverdueCorp,2));
				    // For the ledger only the overdue principal is kept: ActualInte is set to its
				    // negative, and every fine and other interest key to 0, so ledger postings
				    // follow the overdue principal alone. Example: an overdue principal of 300
				    // gives ActualInte -300.
				    BackBill = SetInputPara(BackBill,"ActualInte", NumberTools.round(0.0 - ActualOverdueCorp,2));
				    BackBill = SetInputPara(BackBill,"ActualInnerInteFine", 0.0);
				    BackBill = SetInputPara(BackBill,"ActualOutInteFine", 0.0);
				    BackBill = SetInputPara(BackBill,"ActualOutInte", 0.0);
				    BackBill = SetInputPara(BackBill,"ActualInnerInte", 0.0);
				    LedgerDeal(LedgerDetails, Generals, BackBill,register("LoanBalance", LoanBalances).register("BackBill", BackBills));
				    
				    BackBills.InsertBackBill();
				    LoanStatus.UpdateSql();
				    list.add(billNo);
			    }
			    rs1.close();
			    // Installment updates are executed after each transfer row, while the loan balance
			    // update is queued once for all installments of that row.
			    LoanStatus.executeBatch();
			    LoanBalances.UpdateLoanBalance();
			    // useAmt grows by the part actually applied. Example: 500 available with 80 left
			    // after all installments adds 420.
			    ps5.setDouble(1, rs.getDouble("PayAmt")-RemainAmt);
				ps5.setString(2, rs.getString("LoanNo"));
				ps5.addBatch();
			    // billCount counts transfer rows with an amount, not bills, so a commit comes
			    // after every 500 such rows.
			    if (++billCount >= 500){
					// 重新计数
					billCount = 0;
					
					BackBills.executeBatch();
					LoanStatus.executeBatch();
					LoanBalances.executeBatch();
					LedgerDetails.executeBatch();
				    Generals.executeBatch();
					ps5.executeBatch();
					BackBills1.batchUpdateInteFine(list, con);
					con.commit();
					list.clear();
				}
			}
			BackBills.executeBatch();
			LoanStatus.executeBatch();
			LoanBalances.executeBatch();
			LedgerDetails.executeBatch();
		    Generals.executeBatch();
			ps5.executeBatch();
		    BackBills1.batchUpdateInteFine(list, con); //批量修改欠息状态
		    list.clear();
			con.commit();
			
			BackBills.close();
			BackBills1.close();//专用于更新
			LoanStatus.close();
			LoanBalances.close();
			
			LedgerDetails.close();Generals.close();
			if(rs != null ) rs.close();		
			if(ps4 != null ) ps4.close();
			if(ps != null ) ps.close();
			if(ps1 != null ) ps1.close();
			if(ps5 != null ) ps5.close();
		}catch(Exception e ){
			con.rollback();
			throw e;
		}
	}
}
