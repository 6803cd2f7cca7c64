/*
 * Posts loan repayments, fee collections, early repayments, fine waivers and daily accruals into
 * the loan accounts. Each handler reads a source row, usually a Back_Bill bill, a schedule row or
 * a deduction record, and copies its fields plus the loan's attributes from LoanBalance into a
 * HashMap of AttributeField parameters. A calculator (CalcLoanPay or CalcAheadPay) fills BackBill,
 * LoanBackStatus and LoanBalance objects from that map. The inherited LedgerDeal then posts ledger
 * entries from the same map and the registered objects, queued rows are flushed with executeBatch,
 * and many single-bill handlers finish with UpdateLedgerGeneral.HandLedgerGeneral for the loan.
 * Single-bill handlers never commit; the Batch methods commit every 500 records, and on failure
 * roll back and rethrow.
 */
package com.velvora.account.Deal;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.DeductData;
import com.velvora.account.util.StringTools;
import java.util.ArrayList;

/**
 * Extends TransProvider, whose SetInputPara, getStringInputPara, getDoubleInputPara,
 * getIntInputPara, register and LedgerDeal are called here unqualified. Every SetInputPara call
 * assigns its returned map back to the same variable before the next key is added. The class
 * declares no fields, so separate calls share nothing but the database connection each is given.
 */
public class TransPay  extends TransProvider{
	/**
	 * Guard used by HandPayAcc, HandPayAccDC and BatchPayAcc2 before they post a bill. It returns
	 * false when LoanBack_Status has an unsettled row (PayOffFlag '0') for the loan, term and
	 * early-repayment number whose outstanding amount in each of the six components is at least
	 * the bill's actual amount. It returns true when no such row exists, and the callers turn true
	 * into an exception.
	 */
	public boolean check( String sPutOutNo,int iSTerm,int iAheadNum,double dPayOverdueCorp,
			double dPayInte, double dPayInnerInte,double dPayOutInte, 
			double dPayInnerInteFine, double dPayOutInteFine, Connection conn) 
			throws Exception {    
		boolean flag 	= true;
		// The last condition admits only rows that are already due. An ordinary term (AheadNum 0)
		// needs a PayDate no later than the loan's calcdayintedate in loan_balance; an
		// early-repayment row (AheadNum 1 or more) needs an AccDate no later than SystemConfig's
		// business date. For example, a bill of 50 interest against a row with PayInte 120 and
		// ActualInte 80 fails, since only 40 is outstanding, so check returns true. Text values go
		// through escapeSql before concatenation; doubles are appended in Java's text form.
		String sql = "select * from LoanBack_Status"+
			    " where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
				" and Sterm="+iSTerm+	
				" and AheadNum="+iAheadNum+
				" and PayOverdueCorp-ActualOverdueCorp>="+dPayOverdueCorp +
				" and PayInte-ActualInte>="+dPayInte +
				" and PayInnerInte-ActualInnerInte>="+dPayInnerInte +
				" and PayOutInte-ActualOutInte>="+dPayOutInte +
				" and PayInnerInteFine-ActualInnerInteFine>="+dPayInnerInteFine +
				" and PayOutInteFine-ActualOutInteFine>="+dPayOutInteFine+
				" and PayOffFlag='0'" +
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
			
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql); 
		// Only the existence of a row matters; nothing is read from it.
		if (rs.next())flag= false;
		rs.close();
		st.close();   
		return flag;
	}
	
	/**
	 * Returns "0" when the schedule row for the loan, term and early-repayment number would have
	 * exactly nothing left outstanding after the given amounts. It returns "1" otherwise,
	 * including when no row matches. Every component and the payamount1 fee column must come out
	 * at exactly 0 in the SQL arithmetic. With PayInte 100, ActualInte 60 and dPayInte 40 the
	 * interest test holds; with dPayInte 39.99 the method returns "1". PayOffFlag is not tested
	 * here.
	 */
	public String checkFinsh( String sPutOutNo,int iSTerm,int iAheadNum,double dPayOverdueCorp,
		    double dPayInte, double dPayInnerInte,double dPayOutInte, 
		    double dPayInnerInteFine, double dPayOutInteFine, double dPayAmount,Connection conn) 
		    throws Exception {    
			String FinishStatus 	= "1";
			// Each condition subtracts the given amount from the outstanding amount and compares
			// the result with 0, using the doubles as Java renders them as text.
			String sql = "select * from LoanBack_Status"+
					     " where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
					     " and Sterm="+iSTerm+	
					     " and AheadNum="+iAheadNum+
					     " and PayOverdueCorp-ActualOverdueCorp-"+dPayOverdueCorp +"=0"+
					     " and PayInte-ActualInte-"+dPayInte +"=0"+
					     " and PayInnerInte-ActualInnerInte-"+dPayInnerInte +"=0"+
					     " and PayOutInte-ActualOutInte-"+dPayOutInte +"=0" +
					     " and PayInnerInteFine-ActualInnerInteFine-"+dPayInnerInteFine +"=0"+
					     " and PayOutInteFine-ActualOutInteFine-"+dPayOutInteFine+"=0" +
					     " and payamount1-ActualPayAmount1- "+dPayAmount+"=0";
		
			Statement st = conn.createStatement();			
			ResultSet rs = st.executeQuery(sql); 
			if (rs.next())FinishStatus= "0";
			rs.close();
			st.close();   
			return FinishStatus;		
	}
	
	/**
	 * Returns "0" when a Back_Bill row for the loan, term and early-repayment number has a BillNo
	 * that also appears in ledger_detail for the same loan. That ledger_detail row must have a
	 * transid starting with 7003, one of the two listed subject numbers and a positive credit
	 * amount. Otherwise the method returns "1". HandirrPayAcc treats "1" as the condition for
	 * filling MonyInte, PayMonyInte and ConFeeInte. The unsharded BatchPayAvgLF repeats the same
	 * test inside its query to skip such terms.
	 */
	public String checkAGVFee( String sPutOutNo,int iSTerm,int iAheadNum,Connection conn) throws Exception {    
		String AGVStatus 	= "1";
			String sql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' "
						+"and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'   and sterm="+iSTerm+" and aheadnum= "+ iAheadNum+"";
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql); 
			//判断代垫返回穿透 
			if (rs.next())AGVStatus= "0";
			rs.close();
			st.close();   
			return AGVStatus;		
	}
	/**
	 * Guard used by HandPayConFee and HandPrePayConFee. It returns false when ledger_general has a
	 * row for the loan and subject whose debitbalance plus creditbalance is at least dBalance, and
	 * true otherwise. A missing subject row, or a balance of 80 against a fee of 100, therefore
	 * makes the caller throw.
	 */
	public boolean checkBalance( String sPutOutNo,String sSubjectNo,double dBalance,Connection conn) throws Exception {    
		boolean flag 	= true;
		String sql = "select * from ledger_general"+
				     " where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
				     " and (debitbalance+creditbalance)>="+dBalance +
				     " and subjectno='"+StringEscapeUtils.escapeSql(sSubjectNo)+"'";
		
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql); 
		if (rs.next())flag= false;
		rs.close();
		st.close();   
		return flag;
	}
	//内部账户之间调整
	public void HandirrPayAcc( String sTransNo,String sBillNo,String sToday,Connection conn) throws Exception {    
		// Posts an open bill (BillStatus '0') as a new type 03 bill with deduct type B. The bill's
		// amounts are copied into BillPara, and the fee payment is split into fee interest and fee
		// principal using the schedule's outstanding fee amounts. After the loan attributes are
		// added, CalcLoanPay builds the bill and the schedule update, LedgerDeal posts, and
		// UpdateLedgerGeneral.HandLedgerGeneral runs for the loan. When no open bill has the
		// number sBillNo, nothing is queued and only the statements are closed.
		String sPayDate 		= "";
		double feeInte 			= 0.00;
		double feeCorp 			= 0.00;
		double cashFlow			= 0.00;

		LedgerDetail ld 	= new LedgerDetail();
		LedgerGeneral lg 	= new LedgerGeneral();
		LoanBalance l 		= new LoanBalance();
		BackBill bb 		= new BackBill();
		LoanBackStatus lbs 	= new LoanBackStatus();
		
		// Each entity queues rows for one table, and the Open calls prepare the statements those
		// rows go into. They must run before any Insert or Update call below: bills are inserted,
		// the schedule is updated or inserted, the loan is updated, ledger detail is inserted, and
		// ledger general is updated or inserted.
		bb.OpenInsertBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		l.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		
		// A raw HashMap; the AttributeField values stored by SetInputPara are read back with
		// getDoubleInputPara and getStringInputPara.
		HashMap BillPara = new HashMap();    
		
		// Reads every amount column of the open bill, including the dc columns, the batch serial
		// number and the channel, so that the later calculations never re-read Back_Bill.
		PreparedStatement prepareStatement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
				"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"+
				"PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,"+
				"SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,"
				+"dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine," +
				  "dcPayDate,dcStatus,batchserialno,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' "); 
		prepareStatement.setString(1, sBillNo);
		ResultSet rs = prepareStatement.executeQuery();
		
		// At most one open bill with that number is processed.
		if (rs.next()){ 
			BillPara = SetInputPara(BillPara,"PayInte",rs.getDouble("PayInte"));
			BillPara = SetInputPara(BillPara,"ActualInte",rs.getDouble("ActualInte")); 
			BillPara = SetInputPara(BillPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			BillPara = SetInputPara(BillPara,"ActualInnerInte",rs.getDouble("ActualInnerInte")); 
			BillPara = SetInputPara(BillPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			BillPara = SetInputPara(BillPara,"PayOutInte",rs.getDouble("PayOutInte")); 
			BillPara = SetInputPara(BillPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			BillPara = SetInputPara(BillPara,"ActualOutInte",rs.getDouble("ActualOutInte")); 
			BillPara = SetInputPara(BillPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			BillPara = SetInputPara(BillPara,"PayOutInteFine",rs.getDouble("PayOutInteFine")); 
			BillPara = SetInputPara(BillPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			BillPara = SetInputPara(BillPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine")); 
			BillPara = SetInputPara(BillPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			BillPara = SetInputPara(BillPara,"PayAmount1",rs.getDouble("PayAmount1")); 
			BillPara = SetInputPara(BillPara,"PayMoney",rs.getDouble("PayMoney"));
			BillPara = SetInputPara(BillPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			
			BillPara = SetInputPara(BillPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			BillPara = SetInputPara(BillPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			BillPara = SetInputPara(BillPara,"dcPayInte",rs.getDouble("dcPayInte"));
			BillPara = SetInputPara(BillPara,"dcActualInte",rs.getDouble("dcActualInte"));
			BillPara = SetInputPara(BillPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			BillPara = SetInputPara(BillPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			BillPara = SetInputPara(BillPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			BillPara = SetInputPara(BillPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			BillPara = SetInputPara(BillPara,"dcPayDate",rs.getString("dcPayDate"));
			BillPara = SetInputPara(BillPara,"dcStatus",rs.getString("dcStatus"));
			BillPara = SetInputPara(BillPara,"batchserialno",rs.getString("batchserialno"));
				//账户渠道
			BillPara = SetInputPara(BillPara,"TranSchannel",rs.getString("transchannel"));

			// Loads the loan row so its bank code, currency, organisation and other attributes can
			// be copied into BillPara, and so that the same object can later be queued for update.
			l.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Reads the outstanding management-fee interest and principal for this exact term and
			// early-repayment number. When no row matches, feeInte, feeCorp and cashFlow stay 0.
			PreparedStatement ps = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte," +
					         " (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status " +
					         "where sterm=?  and putoutno=? " +
					         " and  aheadnum=?");
			ps.setInt(1,rs.getInt("STerm"));
			ps.setString(2,rs.getString("PutOutNo"));
			ps.setInt(3,rs.getInt("AheadNum"));
			
			ResultSet rs1 = ps.executeQuery();
			if (rs1.next()){ 
				feeInte = rs1.getDouble("feeinte");
				feeCorp = rs1.getDouble("feecorp");
				cashFlow = rs1.getDouble("cashflow");
			}
			rs1.close();
			ps.close();
			// When the bill's fee due exceeds what was paid, the payment ActualpayAmount1 is split
			// with fee interest taken first. With 100 paid and feeInte 30, fee is 70, giving
			// PayFeeInte 30 and PayFeeCorp 70. With feeInte 0, all 100 goes to PayFeeCorp. With 20
			// paid and feeInte 30, fee is -10, so all 20 goes to PayFeeInte and PayFeeCorp is 0.
			// In the first two cases the Pay keys are rounded to two places and the Actual keys
			// keep unrounded values.
			if(rs.getDouble("PayAmount1") >rs.getDouble("ActualpayAmount1")){//如果是按费用的总额
				double fee = rs.getDouble("ActualpayAmount1")-feeInte;
				if (fee>0){
					if(feeInte > 0	){
						BillPara = SetInputPara(BillPara,"PayFeeInte",NumberTools.round(feeInte,2));
						BillPara = SetInputPara(BillPara,"ActualPayfeeInte",feeInte);
						BillPara = SetInputPara(BillPara,"PayFeeCorp",NumberTools.round(fee,2));
						BillPara = SetInputPara(BillPara,"ActualFeeCorp",fee);
					}else{
						BillPara = SetInputPara(BillPara,"PayFeeInte",0);
						BillPara = SetInputPara(BillPara,"ActualPayfeeInte",0);
						BillPara = SetInputPara(BillPara,"PayFeeCorp",NumberTools.round(fee,2));
						BillPara = SetInputPara(BillPara,"ActualFeeCorp",fee);
					}
				}else{
					BillPara = SetInputPara(BillPara,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					BillPara = SetInputPara(BillPara,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					BillPara = SetInputPara(BillPara,"PayFeeCorp",0);
					BillPara = SetInputPara(BillPara,"ActualFeeCorp",0);
					
				}
				// For the three listed bank codes, PayCashFlow is the sum of the four dc actual
				// columns (principal, interest, inner fine and outer fine). For any other loan it
				// is actual overdue principal plus the three actual interest columns. The
				// fully-paid branch below applies the same rule.
				if ("RL20160427000001".equals(l.getBankCodeNo()) || "RL20160801000001".equals(l.getBankCodeNo()) || "RL20160509000001".equals(l.getBankCodeNo())){
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else {
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}else{
				// When the paid fee covers the whole fee due, the schedule's outstanding fee
				// interest and principal are used as they stand, rounded for the Pay keys.
				BillPara = SetInputPara(BillPara,"PayFeeInte",NumberTools.round(feeInte,2));
				BillPara = SetInputPara(BillPara,"ActualPayfeeInte",feeInte);
				BillPara = SetInputPara(BillPara,"PayFeeCorp",NumberTools.round(feeCorp,2));
				BillPara = SetInputPara(BillPara,"ActualFeeCorp",feeCorp);
				if ("RL20160427000001".equals(l.getBankCodeNo()) || "RL20160801000001".equals(l.getBankCodeNo()) || "RL20160509000001".equals(l.getBankCodeNo())){
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					BillPara = SetInputPara(BillPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			//根据业务特殊处理 
			if ("RL20160509000001".equals(l.getBankCodeNo()) || "RL20160801000001".equals(l.getBankCodeNo())){
				// PayFineAmt is the bill's actual inner fine plus its actual outer fine, whatever
				// the bank code.
				BillPara = SetInputPara(BillPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}else{
				BillPara = SetInputPara(BillPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}
			// SerialNo and the new bill's BillNo are both sTransNo followed by sBillNo, so
			// repeating the call with the same pair produces the same numbers.
			String sSerialNo 		= sTransNo+sBillNo;
			// ManagerFeeCorp and ManagerFeeInte copy the actual fee principal and interest chosen
			// above, so they must be set after the fee split.
			BillPara = SetInputPara(BillPara,"ManagerFeeCorp",getDoubleInputPara(BillPara,"ActualFeeCorp"));//管理费本金
			BillPara = SetInputPara(BillPara,"ManagerFeeInte",getDoubleInputPara(BillPara,"ActualPayfeeInte"));//管理费利息
			System.out.println("##########################="+getDoubleInputPara(BillPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(BillPara,"ActualPayfeeInte"));
			BillPara = SetInputPara(BillPara,"TransNo",sTransNo);          
			BillPara = SetInputPara(BillPara,"BillNo",sTransNo+sBillNo);          
			BillPara = SetInputPara(BillPara,"SerialNo",sSerialNo);              
			BillPara = SetInputPara(BillPara,"AccDate",rs.getString("AccDate"));              
			// DeductType B and BillType 03 are fixed here, whatever type the source bill has;
			// TransNo is the caller's transaction code.
			BillPara = SetInputPara(BillPara,"DeductType","B");             
			BillPara = SetInputPara(BillPara,"PutOutNo",rs.getString("PutOutNo"));          
			BillPara = SetInputPara(BillPara,"STerm",rs.getInt("STerm"));
			BillPara = SetInputPara(BillPara,"AheadNum",rs.getInt("AheadNum"));
			BillPara = SetInputPara(BillPara,"BillType","03");
			BillPara = SetInputPara(BillPara,"PayDate",rs.getString("PayDate"));
			BillPara = SetInputPara(BillPara,"SendDate",rs.getString("SendDate"));
			BillPara = SetInputPara(BillPara,"Currency",l.getCurrency());
			BillPara = SetInputPara(BillPara,"OrgID",l.getOrgID()); 
			BillPara = SetInputPara(BillPara,"LoanTerm",l.getLoanTerm());
			BillPara = SetInputPara(BillPara,"BusinessType",l.getBusinessType());
			BillPara = SetInputPara(BillPara,"GracePeriod",l.getGracePeriod());
			BillPara = SetInputPara(BillPara,"CustomerType",l.getCustomerType());
			BillPara = SetInputPara(BillPara,"BankCodeNo",l.getBankCodeNo());
			// MonyInte, PayMonyInte and ConFeeInte start at 0. They are replaced only when AGVFlag
			// is "1" and the loan's bank code is in one of the lists further down.
			BillPara = SetInputPara(BillPara,"MonyInte",0);//财务系统挂账利息
			BillPara = SetInputPara(BillPara,"PayMonyInte",0);//实际收取财务系统挂账利息
			BillPara = SetInputPara(BillPara,"ConFeeInte",0);//利息结转
			BillPara = SetInputPara(BillPara,"TopBusinessType",l.getTopBusinessType());//业务子类型
			checkFinsh( rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
			rs.getDouble("ActualOverdueCorp"),
			rs.getDouble("ActualInte"),
			rs.getDouble("ActualInnerInte"), 
			rs.getDouble("ActualOutInte"), 
			rs.getDouble("ActualInnerInteFine"),
			rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
			// A value of "1" means checkAGVFee found no 7003 posting with the two income subjects
			// for this term yet.
			String AGVFlag = checkAGVFee( rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			double dMonyInte = 0.00;
			double mPayMonyInte = 0.00;
			double mConFee = 0.00;
			// This query has no AheadNum filter, so when a term has several rows only the first
			// row returned supplies feedeferredvalue, feeinte and confee. With no row, all three
			// stay 0.
			ps = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps.setInt(1,rs.getInt("STerm"));
			ps.setString(2,rs.getString("PutOutNo"));
			rs1 = ps.executeQuery();
			// The three values read here are used only if the bank-code test below succeeds.
			if (rs1.next()){ 
				dMonyInte = rs1.getDouble("feedeferredvalue"); //代垫费用
				mPayMonyInte = rs1.getDouble("feeinte"); //代垫费用利息
				mConFee = rs1.getDouble("confee"); //利息结转
			}
			rs1.close();
			ps.close();
			//最早一期未还清的还款日期
			String sNotFinishPayDate = "";
			// Finds the earliest unsettled due date on or before sToday. sToday is escaped and
			// concatenated into the text, while the loan number is bound as a parameter.
			String sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sToday)+"' ";
			Object expression = null;
			ps = conn.prepareStatement(sSql);
			ps.setString(1,rs.getString("PutOutNo"));
			rs1 = ps.executeQuery();
			// 遍历结果
			if (rs1.next()){
				sNotFinishPayDate = DataConvert.toString(rs1.getString("PayDate"));
			}
			rs1.close();
			ps.close();
			if(sNotFinishPayDate == "") {sPayDate = sToday;}
			
			//放款手续费（仅这些合同）、代垫费用金额、代垫费用利息、利息结转退回 
			if("1".equals(AGVFlag) && (l.getBankCodeNo().equals("RL20160427000001")||l.getBankCodeNo().equals("RL20160509000001")||l.getBankCodeNo().equals("RL20160801000001")
			||l.getBankCodeNo().equals("RL20160418000001")||l.getBankCodeNo().equals("RL20141128000002")||
			l.getBankCodeNo().equals("RL20150105000002")||l.getBankCodeNo().equals("RL20160413000004")||
			l.getBankCodeNo().equals("RL20150331000005")|| l.getBankCodeNo().equals("RL20160602000001")
			||l.getBankCodeNo().equals("RL20151021000002")|| l.getBankCodeNo().equals("RL20151127000001"))){
				// Each of the three bank-code groups sets these three values, rounded to two
				// places, from the schedule row read above. Loans with other bank codes, or with
				// AGVFlag "0", keep the zeros set earlier.
				BillPara = SetInputPara(BillPara,"MonyInte",NumberTools.round(dMonyInte,2));
				BillPara = SetInputPara(BillPara,"PayMonyInte",NumberTools.round(mPayMonyInte,2));
				BillPara = SetInputPara(BillPara,"ConFeeInte",NumberTools.round(mConFee,2));
			}else if("1".equals(AGVFlag) && (l.getBankCodeNo().equals("RL20150629000003")||l.getBankCodeNo().equals("RL20151110000001") 
			|| l.getBankCodeNo().equals("RL20151214000001"))){
				BillPara = SetInputPara(BillPara,"MonyInte",NumberTools.round(dMonyInte,2));
				BillPara = SetInputPara(BillPara,"PayMonyInte",NumberTools.round(mPayMonyInte,2));
				BillPara = SetInputPara(BillPara,"ConFeeInte",NumberTools.round(mConFee,2)); 
			}else if("1".equals(AGVFlag) && l.getBankCodeNo().equals("RL20151210000001")) {
				BillPara = SetInputPara(BillPara,"MonyInte",NumberTools.round(dMonyInte,2));
				BillPara = SetInputPara(BillPara,"PayMonyInte",NumberTools.round(mPayMonyInte,2));
				BillPara = SetInputPara(BillPara,"ConFeeInte",NumberTools.round(mConFee,2)); 
			}
			// CalcLoanPay fills bb from BillPara, and CalcLoanIRRBackStatus then fills lbs. The
			// batch serial number is set on bb after CalcBackBill has filled it and before the
			// bill row is queued.
			CalcLoanPay cl = new CalcLoanPay();   
			cl.CalcBackBill(BillPara, bb);
			
			bb.setBatchSerialNo(getStringInputPara(BillPara,"batchserialno"));//逾期分离批次号
			cl.CalcLoanIRRBackStatus(BillPara, lbs);	
			// Each call queues one row: the schedule update, the new bill insert and the loan
			// update. LedgerDeal then posts from BillPara and the registered LoanBalance and
			// BackBill, and only after that are the batches executed.
			lbs.UpdateSql();
			bb.InsertBackBill();
			l.UpdateLoanBalance();
			LedgerDeal(ld, lg, BillPara,register("LoanBalance",l).register("BackBill",bb));
			//批量
			bb.executeBatch();
			
			//插入还款登记批量
			lbs.executeBatch();
			
			// Batches run in this order: bills, schedule, loan, ledger detail, ledger general,
			// then bills again. Nothing is committed here, so the caller's transaction decides
			// whether these rows persist.
			l.executeBatch();//更新借据余额
			
			ld.executeBatch();//插入账务明细
			
			lg.executeBatch();//保存总账
			
			bb.executeBatch();//回写核销档
			//处理备查账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(BillPara,"PutOutNo"),conn);
		}
		
		// Clean up our resources
		bb.close();
		// The entity objects are closed whether or not an open bill was found.
		lbs.close();
		l.close();
		ld.close();
		lg.close();
		if (rs != null) rs.close();
		if (prepareStatement != null) prepareStatement.close();
	}



    //手工划扣接口
    public void HandPayAcc(String transNo, String payNo, String type
            , Connection conn) throws Exception {
        // Manual deduction. The open bill payNo is posted with deduct type S after check confirms
        // that the schedule can absorb its actual amounts. The schedule row, the loan's status and
        // balance, the bill itself and the ledger are then updated. Nothing is queued when no open
        // bill has that number.
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        LoanBalance loanBalance = new LoanBalance();
        BackBill backBill = new BackBill();
        LoanBackStatus loanBackStatus = new LoanBackStatus();
        // backBill is opened for update, not insert, because this handler rewrites the existing
        // bill row payNo instead of adding a new one.
        backBill.OpenUpdateBackBill(conn);
        loanBackStatus.OpenUpdateSql(conn);
        loanBackStatus.OpenInsertLoanBackStatus(conn);
        loanBalance.OpenUpdateLoanBalance(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        //查找这次划扣需要参与的账单
        String sql = "Select " +
                "PutOutNo,STerm,AheadNum,BillType,PayDate," +
                "Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
                "PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine," +
                "PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
                "AccDate,SendDate,PayMoney,ActualPayMoney," +
                "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine," +
                "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel " +
                " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
        // Reads the open bill's amounts, dc columns and channel in a single query; BillType comes
        // from the bill itself, not from a constant.
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, payNo);
        ResultSet rs = ps.executeQuery();
        // check returns true when no unsettled schedule row can absorb the bill's actual amounts,
        // for example after the same bill has already been posted. The whole call then aborts
        // before anything is queued.
        if (rs.next()) {
            //判断这笔账单数据是否有问题
            if (check(rs.getString("PutOutNo"), rs.getInt("STerm")
                    , rs.getInt("AheadNum")
                    , rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte")
                    , rs.getDouble("ActualInnerInte")
                    , rs.getDouble("ActualOutInte")
                    , rs.getDouble("ActualInnerInteFine")
                    , rs.getDouble("ActualOutInteFine")
                    , conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // SerialNo is transNo followed by payNo, while BillNo stays payNo itself, so the
            // update targets the source bill.
            String serialNo = transNo + payNo;
            HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transNo);
            inputPara = SetInputPara(inputPara, "BillNo", payNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S");
            inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
            inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
            inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
            // The loan row is loaded at this point because its currency, organisation, term,
            // business type, grace period, customer type and bank code are copied into inputPara
            // next.
            loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
            inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
            inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
            inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
            inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
            inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
            inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
            inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
            inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
            inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney"));
            inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
            inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
            inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
            inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte"));
            inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte"));
            inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
            inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
            inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
            inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
            inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate"));
            inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus"));
            inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
            // Only for transaction 2701, PaySum totals payoverduecorp plus payinte over all of the
            // loan's type 11 bills. nvl makes the total 0 when there are no such bills.
            if (transNo.equals("2701")) {
                String sec2 = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
                PreparedStatement ps2 = conn.prepareStatement(sec2);
                ps2.setString(1, loanBalance.getPutOutNo());
                ResultSet rs2 = ps2.executeQuery();
                double paySum = 0.0;
                if (rs2.next()) {
                    paySum = rs2.getDouble("paySum");
                }
                rs2.close();
                inputPara = SetInputPara(inputPara, "PaySum", paySum);
            }
            // CalcLoanPay fills the bill and the schedule row from inputPara. The schedule update
            // is executed straight away, so CalcLoanBalanceLoanStatus, which is given the
            // connection, runs after the schedule row has been sent.
            CalcLoanPay calcLoanPay = new CalcLoanPay();
            calcLoanPay.CalcBackBill(inputPara, backBill);
            calcLoanPay.CalcLoanBackStatus(inputPara, loanBackStatus);
            loanBackStatus.UpdateSql();
            loanBackStatus.executeBatch();
            //根据需要是否进行借据的结清判断
            calcLoanPay.CalcLoanBalanceLoanStatus(inputPara, loanBalance, conn);
            // The bill update and the loan update are queued before LedgerDeal. After LedgerDeal
            // they are executed in the order bill, loan, ledger detail, ledger general.
            backBill.UpdateBackBill();
            //更新贷款表与客户表信息
            loanBalance.UpdateLoanBalance();
            //分录处理-账单与贷款余额
            LedgerDeal(ledgerDetail, ledgerGeneral
                    , inputPara
                    , register("LoanBalance", loanBalance)
                            .register("BackBill", backBill)
            );
            backBill.executeBatch();
            loanBalance.executeBatch();
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            // For transactions 2401 and 2001, CalcLoanPay2 revisits the schedule after all the
            // batches above have run and before the ledger-general refresh.
            if (transNo.equals("2401") ||
                    transNo.equals("2001")
                    ) {
                //实还后和月度还本等后，如果贷款状态发生了变化，需要调整
                CalcLoanPay2 calcLoanPay2 = new CalcLoanPay2();
                calcLoanPay2.LoanBackStatus(inputPara, conn);
            }
            // HandLedgerGeneral for the loan is the last write; no commit is made here.
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        backBill.close();
        loanBackStatus.close();
        loanBalance.close();
        ledgerDetail.close();
        ledgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }


    /**
     * 自动结清
     * @param transNo
     * @param putoutSerialNo
     * @param putoutNo
     * @param date
     * @param conn
     * @throws Exception
     */
    public void AutoPayOff(String transNo, String putoutSerialNo, String putoutNo
            , String date, Connection conn) throws Exception {

        // Builds and posts a type 08 settlement bill for the loan putoutNo as of date. It gathers
        // schedule, business_putout and ledger figures and pro-rates monthly amounts by days since
        // the last due date on a 30-day month. It stores the accrued fee interest and principal
        // back on business_putout, then CalcAheadPay builds the bill and LedgerDeal posts it.
        // accDate keeps the caller's date for the bill and the ledger even when date is moved
        // below. No commit is made.
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        LoanBalance loanBalance = new LoanBalance();
        BackBill backBill = new BackBill();
        // Bills are inserted, the loan is opened for update, ledger detail is inserted and ledger
        // general is updated or inserted; no schedule statement is opened in this method.
        loanBalance.OpenUpdateLoanBalance(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        backBill.OpenInsertBackBill(conn);

        HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
        PreparedStatement que;
        ResultSet rs2;

        String putOutDate = "";
        //记账日期保持传入的日期，date 之后可能被改写
        String accDate = date;
        // Finds the latest occurdate of a 700101 ledger entry for the loan. Moved one day forward,
        // it becomes the fallback date when the loan is past its non-interest period.
        que = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
        que.setString(1, putoutNo);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            putOutDate = rs2.getString("occurdate");
        }
        rs2.close();
        que.close();
        putOutDate = DateTools.getRelativeDate(putOutDate, "D", 1);


        // dueDate is the earliest unsettled due date on or before date, or date itself when none
        // is due, so intenum is 0 for a loan with nothing overdue. intenum is the day count
        // DateTools.getDays gives from dueDate to date; an unpaid term due on the 1st with date on
        // the 21st gives 20.
        String dueDate = "";
        String conSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        que = conn.prepareStatement(conSql);
        que.setString(1, putoutNo);
        que.setString(2, date);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            dueDate = DataConvert.toString(rs2.getString("PayDate"));
        }
        rs2.close();
        que.close();
        if ("".equals(dueDate)) {
            dueDate = date;
        }

        int intenum = DateTools.getDays(dueDate, date);
        loanBalance.SetLoanBalance(putoutNo, conn);
        // getNotCalInte gives the allowed day count for the bank code. When intenum exceeds it,
        // date is replaced by the day after the last 700101 entry. Every later query keyed on date
        // (next term, last term, outstanding fees and the day count) then works from that day.
        int bl = new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(), conn);

        if (intenum > bl) {
            date = putOutDate;
        }


        // Reads the term after the last one due before date, which is MAX(sterm)+1 among rows with
        // paydate earlier than date. When no earlier row exists, the subquery yields null and no
        // row matches, so every value stays 0 and nextPayDate stays empty.
        String sss1 = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        que = conn.prepareStatement(sss1);
        que.setString(1, putoutNo);
        que.setString(2, date);
        que.setString(3, putoutNo);
        rs2 = que.executeQuery();

        String nextPayDate = "";
        int sterm = 0;
        int aheadNum = 0;
        double feedeferredvalue = 0.0;
        double feeinte = 0.0;
        double payConFee = 0.0;
        double payFee = 0.0;
        double lossFee = 0.0;
        double payDaiCorpInte = 0.0;
        double putOutDay = 0.0;
        double payInteFine = 0.0;
        double payAmount1 = 0.0;
        double innerFine = 0.0;
        double tolAMT = 0.0;
        double payFeeCorp = 0.0;
        double payOutFine = 0.0;
        double payDeferFeeAmt = 0.0;
        double pK = 0.0;
        String lastPayDat = "";
        // putOutDay and nextPayDate are read from the next term; FeeCorp is the fee principal that
        // is pro-rated into PayCorpAmt and the business_putout update.
        if (rs2.next()) {
            putOutDay = rs2.getInt("putoutday");
            payDeferFeeAmt = rs2.getDouble("FeeCorp");
            feedeferredvalue = rs2.getDouble("feedeferredvalue");
            feeinte = rs2.getDouble("feeinte");
            nextPayDate = rs2.getString("paydate");


        }
        rs2.close();
        que.close();

        // When date falls exactly on the next term's due date and intenum is exactly 80, that
        // term's deferred value, fee interest and fee principal are set to 0, so none of them is
        // pro-rated below.
        if (nextPayDate.equals(date)) {
            if (intenum == 80) {
                feedeferredvalue = 0;
                feeinte = 0;
                payDeferFeeAmt = 0;
            }
        }
        // The last term due before date supplies lastPayDat, where the day count starts, and
        // confeeremain. confeeremain goes into ConFeeInte whole, without pro-rating.
        String sss2 = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        que = conn.prepareStatement(sss2);
        que.setString(1, putoutNo);
        que.setString(2, date);
        que.setString(3, putoutNo);
        rs2 = que.executeQuery();

        if (rs2.next()) {

            lastPayDat = rs2.getString("paydate");
            payConFee = rs2.getDouble("confeeremain");
        }
        rs2.close();
        que.close();


        double corpInte = 0.0;
        double payOverDueBalance = 0.0;
        double payInnerInte = 0.0;
        double payDaiChangAmt = 0.0;
        double Limitsum = 0.0;
        // Figures from business_putout keyed by putoutSerialNo. TolAMT is OverDueBalance plus
        // PayInnerInte plus the two interest-fine columns, summed in SQL; holdbalance goes into
        // pK, which later offsets PayInnerInte.
        que = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
        que.setString(1, putoutSerialNo);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            payOverDueBalance = rs2.getDouble("OverDueBalance");
            payInnerInte = rs2.getDouble("PayInnerInte");
            pK = rs2.getDouble("holdbalance");
            payAmount1 = rs2.getDouble("PayAmount1");
            innerFine = rs2.getDouble("PayInnerInteFine");
            tolAMT = rs2.getDouble("TolAMT");
            Limitsum = rs2.getDouble("Limitsum");
            payOutFine = rs2.getDouble("PayOutFine");
            payInteFine = rs2.getDouble("PayInteFine");
        }
        rs2.close();
        que.close();


        double payFeeCo1 = 0.0;
        double payFeeIn1 = 0.0;
        double payOut = 0.0;
        // Outstanding fee principal and fee interest over every term due on or before date. These
        // feed PayCorpAmt and the business_putout update below.
        que = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
        que.setString(1, date);
        que.setString(2, putoutNo);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            payFeeCo1 = rs2.getDouble("corp");
            payFeeIn1 = rs2.getDouble("Inte");
        }
        rs2.close();
        que.close();


        // day counts the days from lastPayDat to date. Monthly amounts are pro-rated as value / 30
        // * day, so 300 with day 12 gives 120.
        int day = DateTools.getDays(lastPayDat, date);

        // A fresh bill number from DBFunction.getSerialNo. STerm and AheadNum are sent as 0, and
        // PayDate is the last due date before date.
        String bill = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

        String serialNo = transNo + bill;
        inputPara = SetInputPara(inputPara, "TransNo", transNo);
        inputPara = SetInputPara(inputPara, "BillNo", bill);
        inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
        inputPara = SetInputPara(inputPara, "AccDate", accDate);
        inputPara = SetInputPara(inputPara, "DeductType", "S");
        inputPara = SetInputPara(inputPara, "PutOutNo", putoutNo);
        inputPara = SetInputPara(inputPara, "STerm", sterm);
        inputPara = SetInputPara(inputPara, "AheadNum", aheadNum);
        inputPara = SetInputPara(inputPara, "BillType", "08");

        inputPara = SetInputPara(inputPara, "PayDate", lastPayDat);

        // SendDate joins accDate and the characters at positions 11 to 18 of
        // StringFunction.getTodayNow(), with a space between them.
        inputPara = SetInputPara(inputPara, "SendDate", accDate+" "+ StringFunction.getTodayNow().substring(11, 19));

        inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
        inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
        inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
        inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
        inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
        inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
        inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
        inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
        // MonyInte and PayMonyInte are the next term's deferred value and fee interest pro-rated
        // for day days, rounded to two places. For example, feeinte 45 with day 10 gives 15.00.
        inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(feedeferredvalue / 30 * day, 2));
        inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeinte / 30 * day, 2));
        // ConFeeInte is the last due term's remaining consultation fee, not scaled by day.
        inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(payConFee, 2));

        // Balances of the two listed subjects for this loan. Both are read only when getBalance
        // returns at least one entry; otherwise payFee and lossFee stay 0.
        HashMap bals = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
        if (bals.size() > 0) {
            payFee = NumberTools.toDouble(((Double) bals.get("240101002")).doubleValue());
            lossFee = NumberTools.toDouble(((Double) bals.get("112201009")).doubleValue());
        }
        double payCorpSum = 0.0;
        // Outstanding principal plus the three interest components, and outstanding fee principal,
        // over terms due on or before accDate. This query uses accDate, not the possibly moved
        // date.
        String ss4 = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
        PreparedStatement pp4 = conn.prepareStatement(ss4);
        pp4.setString(1, putoutNo);
        pp4.setString(2, accDate);
        ResultSet rs4 = pp4.executeQuery();
        if (rs4.next()) {
            corpInte = rs4.getDouble("CorpInte");
            payCorpSum = rs4.getDouble("FeeCorp");
        }
        pp4.close();
        rs4.close();
        // For transfer modes 3 and 4, the figures are recomputed over every term of the loan with
        // no date limit, using the dc columns. CorpSum replaces payCorpSum, FeeCorp goes to
        // payFeeCorp, and payOut becomes the outstanding dc outer and inner fines.
        if ("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
            String ss5 = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
                    "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt " +
                    "   from loanback_status ls where ls.putoutno=? ";
            PreparedStatement pp5 = conn.prepareStatement(ss5);
            pp5.setString(1, putoutNo);
            ResultSet rs5 = pp5.executeQuery();
            if (rs5.next()) {
                corpInte = rs5.getDouble("CorpInte");
                payCorpSum = rs5.getDouble("CorpSum");
                payFeeCorp = rs5.getDouble("FeeCorp");
                payOut = rs5.getDouble("PayOutAmt");
            }
            pp5.close();
            rs5.close();
        }


        // payDaiCorpInte carries the outstanding principal and interest only for modes 2, 3 and 4.
        // Mode 1 instead puts business_putout's TolAMT into PayDaiAmt and PayAmt, and any other
        // mode leaves both at 0.
        if ("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
            payDaiCorpInte = corpInte;
        }
        // PayDeferFee and PayDeferFeeAmt hold the same figure: the deferred-fee subject balance
        // less the pro-rated deferred value. With payFee 500, feedeferredvalue 60 and day 15, each
        // is 470.00.
        inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(payFee - feedeferredvalue / 30 * day, 2));//待摊费用

        if ("1".equals(loanBalance.getTransModle())) {
            payDaiChangAmt = tolAMT;
        }

        inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(payDaiChangAmt, 2));
        inputPara = SetInputPara(inputPara, "PayAmt", NumberTools.round(payDaiChangAmt, 2));
        // PayCorpAmt and PayCorpFeeAmt are also equal. Each is the second subject's balance, less
        // the outstanding fee principal up to date, less the next term's fee principal pro-rated
        // for day days.
        inputPara = SetInputPara(inputPara, "PayCorpAmt", NumberTools.round(lossFee - payFeeCo1 - payDeferFeeAmt / 30 * day, 2));
        inputPara = SetInputPara(inputPara, "PayDeferFeeAmt", NumberTools.round(payFee - feedeferredvalue / 30 * day, 2));

        // payOutFi is business_putout's PayInnerInte less holdbalance. It enters PayDaiChangAmt
        // and PayAcountAmt for modes other than 3 and 4, but cancels out of PayLossAmt. Expanded,
        // PayLossAmt is lossFee - payDeferFeeAmt/30*day - payFee - feedeferredvalue/30*day, left
        // unrounded. With lossFee 900, payDeferFeeAmt 90, payFee 500, feedeferredvalue 60 and day
        // 15, that is 900 - 45 - 500 - 30 = 325.
        double payOutFi = payInnerInte - pK;
        //还款待摊费用的冲销本金
        inputPara = SetInputPara(inputPara, "PayCorpFeeAmt", NumberTools.round(lossFee - payFeeCo1 - payDeferFeeAmt / 30 * day, 2));
        inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt", NumberTools.round(payDaiCorpInte, 2));
        // For modes 3 and 4, PayDaiChangAmt (unrounded) adds the overdue balance, PayInnerInte,
        // the outstanding dc fines, PayOutFine and PayInteFine. PayAcountAmt is that sum less
        // payDaiCorpInte. Other modes start from Limitsum plus payOutFi instead, and their
        // PayDaiChangAmt exceeds PayAcountAmt by payDaiCorpInte.
        if ("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
            inputPara = SetInputPara(inputPara, "PayDaiChangAmt", payOverDueBalance//支用额
                    + payInnerInte//待摊费用
                    + payOut//待摊罚息
                    + payOutFine//罚息
                    + payInteFine);//待摊外部罚息
            inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(payOverDueBalance
                            + payInnerInte
                            + payOut
                            + payOutFine
                            + payInteFine
                            - payDaiCorpInte
                    , 2));
        } else {
            //还款抵消科目计息本金
            inputPara = SetInputPara(inputPara, "PayDaiChangAmt", NumberTools.round(Limitsum + payOutFi + payDaiCorpInte + payOutFine + payInteFine, 2));
            //还款抵消科目
            inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(Limitsum + payOutFi + payOutFine + payInteFine, 2));
        }
        //待摊赔偿款
        inputPara = SetInputPara(inputPara, "PayLossAmt", (Limitsum + payOutFi + lossFee - payDeferFeeAmt / 30 * day + payDaiCorpInte)
                - payFee - feedeferredvalue / 30 * day
                - (Limitsum + payOutFi + payDaiCorpInte));
        // Overwrites, rather than increments, business_putout's PayFeeInte and PayFeeCorp. The new
        // values are the outstanding fee amounts up to date plus the next term's fee interest and
        // fee principal pro-rated for day days. IrrRepayLoan later reads these two columns by
        // serialno and subtracts what it collects.
        que = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
        que.setDouble(1, payFeeIn1 + feeinte / 30.0 * day);
        que.setDouble(2, payFeeCo1 + payDeferFeeAmt / 30 * day);
        que.setString(3, putoutSerialNo);
        que.executeUpdate();

        que.close();


        // CalcAheadPay builds the bill, which is queued for insert before LedgerDeal. The batches
        // run after LedgerDeal in the order ledger detail, ledger general, bill.
        CalcAheadPay calcAheadPay = new CalcAheadPay();
        calcAheadPay.CalcBackBill(inputPara, backBill);
        backBill.InsertBackBill();

        //分录处理-账单与贷款余额
        LedgerDeal(ledgerDetail, ledgerGeneral
                , inputPara
                , register("LoanBalance", loanBalance)
                        .register("BackBill", backBill)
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
	 *func 		:IRR拨发始期保费出账逻辑
	 *本次还款金额依次冲抵咨询费、保费利息、保费本金、各项费用，剩余部分记为待付金额
	 * @throws Exception 
	 */
	 public void IrrRepayLoan(String AceSerialNo, String PutOutNo,double d1,double penaltyTransferIncome,double fineInterestTransferIncome,double fineInterestTransferFee,double crossBoundaryServiceFee,LoanBalance ilb,String today,String TranSchannel,Connection con) throws Exception {
		// Applies a received amount d1 to the loan's fees in a fixed order and posts a type 07
		// bill. The order is crossBoundaryServiceFee, business_putout's PayFeeInte and PayFeeCorp,
		// fineInterestTransferIncome, fineInterestTransferFee and penaltyTransferIncome; anything
		// left becomes PayDaiAmt. The fee interest and principal collected are subtracted from
		// business_putout. Ledger posting is skipped for loans with a positive transfersum.
		double dHandYjbf=0.00,dHandZbf=0.00;
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg=new LedgerGeneral();
		BackBill bb=new BackBill();
        // ilb must already hold the loan's data, since its getters are read below without a
        // SetLoanBalance call. Only its update statement is opened here, and it is closed at the
        // end.
        ilb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		bb.OpenInsertBackBill(con);
		HashMap<String,AttributeField> supplyMap=new HashMap<String,AttributeField>();
		String SerialNo="",BillNo="";
		double PayDaiAmt=0,PayFeeInte=0,PayFeeCorp=0,AccountFee=0,AccountOpenFee=0,PayCap=0,Balance=0;
		double PayFeeInte1=0,PayFeeCorp1=0;
		String DeductType="";
		String sql="";
	  	PreparedStatement ps;
	  	ResultSet rs;
		 
	    //查出保费金额、费用金额
	    sql = "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
	    // Reads the owed fee interest and principal from business_putout, rounded to two places,
	    // looking the row up by serialno = PutOutNo. With no row, both stay 0 and the waterfall
	    // passes straight over them.
	    ps = con.prepareStatement(sql);
	    ps.setString(1, PutOutNo);
	    rs = ps.executeQuery();
	    if (rs.next()) {
	    	double ipayfeeinte=NumberTools.round(rs.getDouble("payfeeinte"),2);
	    	double ifeecorp=NumberTools.round(rs.getDouble("payfeecorp"),2);
	    	PayFeeInte=ipayfeeinte;
	    	PayFeeCorp=ifeecorp;
	    }
	    rs.close();
		ps.close();
		// A fresh bill number; SerialNo is AceSerialNo followed by it.
		BillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		SerialNo=AceSerialNo+BillNo;
		supplyMap=SetInputPara(supplyMap, "TransNo", AceSerialNo);
		supplyMap=SetInputPara(supplyMap, "BillNo", BillNo);
		supplyMap=SetInputPara(supplyMap, "SerialNo", SerialNo);
		supplyMap=SetInputPara(supplyMap, "AccDate", today);
		supplyMap=SetInputPara(supplyMap, "DeductType", "S");
		supplyMap=SetInputPara(supplyMap, "PutOutNo", PutOutNo);
		supplyMap=SetInputPara(supplyMap, "STerm", ilb.getSTerm());
		supplyMap=SetInputPara(supplyMap, "AheadNum", "0");
		// BillType 07 and PayDate today mark this as the fee-collection bill; AheadNum is passed
		// as the text "0".
		supplyMap=SetInputPara(supplyMap, "BillType", "07");//出账类型:IRR拨发始期保费出账
		supplyMap=SetInputPara(supplyMap, "PayDate", today);
		supplyMap=SetInputPara(supplyMap, "SendDate", StringFunction.getTodayNow());
		supplyMap=SetInputPara(supplyMap, "Currency", ilb.getCurrency());
		supplyMap=SetInputPara(supplyMap, "OrgID", ilb.getOrgID());
		supplyMap=SetInputPara(supplyMap, "LoanTerm", ilb.getLoanTerm());
		supplyMap=SetInputPara(supplyMap, "BusinessType", ilb.getBusinessType());
		supplyMap=SetInputPara(supplyMap, "GracePeriod", ilb.getGracePeriod());
		supplyMap=SetInputPara(supplyMap, "CustomerType", ilb.getCustomerType());
		supplyMap=SetInputPara(supplyMap, "BankCodeNo", ilb.getBankCodeNo());
		supplyMap=SetInputPara(supplyMap, "TopBusinessType", ilb.getTopBusinessType());
		supplyMap=SetInputPara(supplyMap, "TranSchannel", TranSchannel);


		//------------------------------------------------------------------------------------------------------------------------------------
		//计算本次需要归还的费用项	
		double d1a = 0.0;
		double penaltyTransferIncomea=0.0;
		double fineInterestTransferIncomea=0.0;
		double fineInterestTransferFeea=0.0;
		double crossBoundaryServiceFeea=0.0;
		// The waterfall alternates between d1 and d1a. Each step takes the smaller of the
		// remaining money and the amount owed, then passes the rest on, so once the money runs out
		// every later step gets 0. With d1 100, crossBoundaryServiceFee 10, PayFeeInte 20,
		// PayFeeCorp 30, both fine items 5 and penaltyTransferIncome 10, the remainders are 90,
		// 70, 40, 35, 30 and 20, so PayDaiAmt is 20.
		if (d1 > crossBoundaryServiceFee) {
			d1a = d1 - crossBoundaryServiceFee;
			crossBoundaryServiceFeea = crossBoundaryServiceFee;
		}else{
			crossBoundaryServiceFeea=d1;
			d1a=0.00;
		}
		if (d1a > PayFeeInte) {
			d1 = d1a - PayFeeInte;
			PayFeeInte1 = PayFeeInte;
		}else{
			PayFeeInte1=d1a;
			d1=0.00;
		}
		if (d1 > PayFeeCorp) {
			d1a = d1 - PayFeeCorp;
			PayFeeCorp1 = PayFeeCorp;
		}else{
			PayFeeCorp1=d1;
			d1a=0.00;
		}
		if (d1a > fineInterestTransferIncome) {
			d1 = d1a - fineInterestTransferIncome;
			fineInterestTransferIncomea = fineInterestTransferIncome;
		}else{
			fineInterestTransferIncomea=d1a;
			d1=0.00;
		}
		if (d1 > fineInterestTransferFee) {
			d1a = d1 - fineInterestTransferFee;
			fineInterestTransferFeea = fineInterestTransferFee;
		}else{
			fineInterestTransferFeea=d1;
			d1a=0.00;
		}
		if (d1a > penaltyTransferIncome) {//罚息
			d1 = d1a - penaltyTransferIncome;
			penaltyTransferIncomea = penaltyTransferIncome;
		}else{
			penaltyTransferIncomea=d1a;
			d1=0.00;
		}
		// Only a positive leftover becomes PayDaiAmt; when the fees absorb all of d1, it stays 0.
		if (d1 > 0) {
			PayDaiAmt =d1;
		}
		//------------------------------------------------------------------------------------------------------------------------------------
		supplyMap=SetInputPara(supplyMap, "PayFeeCorp",NumberTools.round(PayFeeCorp1,2));
		// Fee principal, fee interest, PayDaiAmt and the penalty part (stored as PayForSum) are
		// rounded to two places. The other three collected parts are passed unrounded under their
		// own keys.
		supplyMap=SetInputPara(supplyMap, "PayFeeInte",NumberTools.round(PayFeeInte1,2));
		supplyMap=SetInputPara(supplyMap, "PayDaiAmt",NumberTools.round(PayDaiAmt,2));
	    supplyMap=SetInputPara(supplyMap, "PayForSum",NumberTools.round(penaltyTransferIncomea,2));
		supplyMap=SetInputPara(supplyMap, "ActualOutinteFine",fineInterestTransferIncomea);
		supplyMap=SetInputPara(supplyMap, "ActuaLinnerInteFine",fineInterestTransferFeea);
		supplyMap=SetInputPara(supplyMap, "ActualConsultFee",crossBoundaryServiceFeea);

		
		
		
		// Reduces the owed columns by exactly the fee interest and principal taken above, so a
		// second call takes less from them. This update runs even when ledger posting is skipped
		// below.
		sql = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		ps = con.prepareStatement(sql);
	    ps.setDouble(1, PayFeeInte1);
	    ps.setDouble(2, PayFeeCorp1);
	    ps.setString(3, PutOutNo);
	    ps.executeUpdate();
		ps.close();
		// CalcAheadPay fills bb from supplyMap, and the bill is queued for insert whatever the
		// transfer check below decides.
		CalcAheadPay aBill = new CalcAheadPay();
		aBill.CalcBackBill(supplyMap,bb);
		bb.InsertBackBill();
		
		//借据尚有转让金额(transfersum>0)时不做账务处理
		sql  = "SELECT  *  FROM  LOAN_BALANCE lb   where  lb.putoutno=?  and lb.transfersum>0 ";
		// If the loan row has a transfersum above 0, flag is set and LedgerDeal is not called. The
		// bill insert and the business_putout update still go through.
		ps = con.prepareStatement(sql);
		ps.setString(1, PutOutNo);
		rs = ps.executeQuery();
		boolean flag =false;
		if (rs.next()) {
			flag =true;
		}
		rs.close();
		ps.close();
		if(flag==false){
		LedgerDeal(ld, lg, supplyMap, register("LoanBalance", ilb) .register("BackBill", bb));
		}
	    // The batches run even when nothing was posted to the ledger. No commit is made, and ilb,
	    // ld, lg and bb are all closed here.
	    ld.executeBatch();
		lg.executeBatch();
		bb.executeBatch();
		ilb.close();
		ld.close();
		lg.close();
		bb.close();
		return;
}	
	
	/**
	 * func: irr出物时自动扣收费用
	 */
	public void AutoIrrPutOut(String SerialNo, String PutOutNo, String sAccDate, Connection con) throws Exception{
		// On disbursement, posts the loan's total fee amount and its type 01 opening fee through
		// LedgerDeal. It then writes a matching type 01 bill with zero repayment amounts through
		// insertBackBillDC. Any failure rolls the connection back and rethrows, so any uncommitted
		// work sharing this connection is lost as well.
		try {
			DateTools.getStringDate(sAccDate);
			String BillNo="";
			double FeeTolValue=0;
			// The bill number is drawn first because both the ledger SerialNo (SerialNo followed
			// by BillNo) and the bill row written by insertBackBillDC use it.
			BillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo1=SerialNo+BillNo;
			LedgerDetail ld=new LedgerDetail();
			LedgerGeneral lg=new LedgerGeneral();
			BackBill bb=new BackBill();
			LoanBalance ilb=new LoanBalance();
			bb.OpenInsertBackBill(con);
			ilb.OpenUpdateLoanBalance(con);
			ld.OpenInsertLedgerDetail(con);
			lg.OpenUpAndInLedgerGeneral(con);
			ilb.SetLoanBalance(PutOutNo, con);
			// FeeTolValue is the loan's total fee figure. It becomes PayFeeAmt, rounded, and
			// AccountFee, unrounded.
			FeeTolValue=ilb.getFeeTolValue();//科目总金额
			//获取费用信息
			AcctFeeInfo info=new AcctFeeInfo();
			// The fee list must be set on ilb before getFeeAmtByFeeCode and getFeeAmtByType, which
			// take their amounts from it. PayAmount1 gets the fee with code 002.
			ilb.setFeeList(info.createAcctFeeInfoList(ilb.getPutOutNo(), "Loan", con));
			ilb.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(ilb, "002"));
			double AccountFee=0,AccountOpenFee=0;		   
			
			// AccountOpenFee is the amount getFeeAmtByType returns for type 01; it is passed as
			// FeeAmt.
			AccountOpenFee=AcctFeeInfo.getFeeAmtByType(ilb,"01");
			//放入参数
			HashMap<String, AttributeField> supplyMap = new HashMap<String, AttributeField>();
			supplyMap=SetInputPara(supplyMap, "PayFeeAmt",NumberTools.round(FeeTolValue,2));
			supplyMap=SetInputPara(supplyMap, "FeeAmt", AccountOpenFee);
			supplyMap=SetInputPara(supplyMap, "LoanTerm", ilb.getLoanTerm());
			supplyMap=SetInputPara(supplyMap, "BusinessType", ilb.getBusinessType());
			supplyMap=SetInputPara(supplyMap, "OrgID",ilb.getOrgID());
			supplyMap=SetInputPara(supplyMap, "TransNo", SerialNo);
			supplyMap=SetInputPara(supplyMap, "BillType", "01");//出账类型
			supplyMap=SetInputPara(supplyMap, "AccDate", sAccDate);
			supplyMap=SetInputPara(supplyMap, "PayDate",sAccDate);
			supplyMap=SetInputPara(supplyMap, "PutOutNo",PutOutNo);
			supplyMap=SetInputPara(supplyMap, "Currency",ilb.getCurrency());
			supplyMap=SetInputPara(supplyMap, "BillNo",BillNo);
			supplyMap=SetInputPara(supplyMap, "SerialNo",SerialNo1);
			supplyMap=SetInputPara(supplyMap, "BankCodeNo",ilb.getBankCodeNo());
			supplyMap=SetInputPara(supplyMap, "AccountFee",FeeTolValue);
			supplyMap=SetInputPara(supplyMap, "FeeAmt",AccountOpenFee);
			supplyMap=SetInputPara(supplyMap, "SendDate",StringFunction.getTodayNow());
			supplyMap=SetInputPara(supplyMap, "TopBusinessType",ilb.getTopBusinessType());
			// LedgerDeal runs and the detail and general batches execute before insertBackBillDC
			// fills and writes bb.
			LedgerDeal(ld, lg, supplyMap, register("LoanBalance", ilb).register("BackBill", bb));
			ld.executeBatch();
			lg.executeBatch();
			// insertBackBillDC executes and closes bb itself, so bb must not be used after this
			// call.
			this.insertBackBillDC(ilb,bb,sAccDate,BillNo,supplyMap);
			ilb.close();
			ld.close();
			lg.close();
			info.close();
		} catch (Exception e) {
			// The rollback covers the whole connection, not just the statements issued by this
			// method.
			con.rollback();
			throw e;
		}		
	}
	
	/**
	 * 新增irr出账记录
	 */
	public void insertBackBillDC(LoanBalance loanBalance,BackBill backBill,String sAccDate,String sbillno,HashMap<String, AttributeField> supplyMap) throws Exception {
		 // Writes one type 01 bill for term 0 and AheadNum 0, with status 1 and every repayment
		 // amount set to 0. Only AccountFee (from PayFeeAmt) and AccountOpenFee (from FeeAmt) take
		 // values from supplyMap. backBill must already be opened for insert; it is executed and
		 // closed here, so the caller must not use it afterwards.
		 backBill.setPutOutNo(loanBalance.getPutOutNo());//借据编号
		 backBill.setBillNo(sbillno);//账单号
		 backBill.setCurrency(loanBalance.getCurrency());//币种
		 backBill.setBillType("01");//账单类型
		 backBill.setSTerm(0);//期次
		 backBill.setAheadNum(0);//提前还款期数
		 backBill.setTerm(0);//账单期数
		 backBill.setPayDate(sAccDate);
		 backBill.setAccDate(sAccDate);
		 backBill.setPayInte(0);//应收贷款利息
		 backBill.setActualInte(0);//实际表内利息
		 backBill.setPayInnerInte(0);//应收表内罚息
		 backBill.setActualInnerInte(0);//实际表内罚息
		 backBill.setPayOutInte(0);//应收表外罚息
		 backBill.setActualOverdueCorp(0);//实际逾期本金
		 backBill.setActualOutInte(0);//实际表外利息
		 backBill.setPayInnerInteFine(0);//应收表内复息
		 backBill.setPayOutInteFine(0);//应收表外复息
		 backBill.setActualInnerInteFine(0);//实际表内复息
		 backBill.setActualOutInteFine(0);//实际表外复息
		 // Status 1 marks the bill as already issued, so handlers that select open bills with
		 // status 0 do not pick it up.
		 backBill.setBillStatus("1");//状态:0:未出账，1：已出账，2：已完成
		 backBill.setAccountFee(getDoubleInputPara(supplyMap, "PayFeeAmt"));//费用总额
		 backBill.setAccountOpenFee(getDoubleInputPara(supplyMap, "FeeAmt"));//开户费
		 backBill.setSendDate(StringFunction.getTodayNow());//入账日期
		 backBill.InsertBackBill();
		 backBill.executeBatch();
		 backBill.close();
	}
	/**
	 * 功能：IRR提前出账
	 */	
	public void HandIRRAheadPayAcc(String sSerialNo, String Account_Bill_no, String bacthno,Connection con) throws Exception {
		// Posts an early repayment recorded on the type 21 bill Account_Bill_no as a new type 06
		// bill. It finds the term the repayment falls in and pro-rates that term's deferred value,
		// fee interest and monthly fee by days since the period start. It raises the loan's
		// early-repayment count by one and posts through CalcAheadPay and LedgerDeal. Nothing is
		// posted when the bill is no longer open.
		String PutOutNo	="",sAccDate="",TranSchannel="";
		double dOverdueCorp=0,overdueCorp=0;
		double AccountFee=0,AccountOpenFee=0,FeeInte=0,FeeTolValue=0,PayAmount1=0;
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg=new LedgerGeneral();
		LoanBalance ilb=new LoanBalance();
		BackBill bb=new BackBill();
		LoanBackStatus lbs=new LoanBackStatus();
		bb.OpenUpdateBackBill(con);
		ilb.OpenUpdateLoanBalance(con);
		lbs.OpenInsertLoanBackStatus(con);
		lbs.OpenDeleteLoanBackStatus(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		bb.OpenInsertBackBill(con);
		//1、获取业务借据信息和提前还款数据
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "+
					 "  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		// The first read of the source bill has no status filter. It gives the loan number, the
		// early-repayment principal, the entry date AccDate and the channel; if the bill does not
		// exist, PutOutNo stays empty.
		PreparedStatement stmt = con.prepareStatement(sql);
		stmt.setString(1, Account_Bill_no);
	    ResultSet rs = stmt.executeQuery();
	    if (rs.next()) {
	    	PutOutNo = rs.getString("PutOutNo");//借据编号
	    	overdueCorp = rs.getDouble("ActualOverdueCorp");
	    	sAccDate = rs.getString("AccDate");//提前还录入时的办理时间
	    	TranSchannel=rs.getString("TranSchannel");
	    }
	    rs.close();
	    stmt.close();
	    ilb.SetLoanBalance(PutOutNo, con);
	    PreparedStatement ps; 
		 // The repayment falls in the term after the last one due before AccDate; nvl makes that
		 // term 1 when none is due yet. With no matching row, putoutday, feedeferredvalue, feeinte
		 // and payamount1 stay 0.
		 sql="select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		 ps = con.prepareStatement(sql);
		 ps.setString(1, PutOutNo);
		 ps.setString(2, PutOutNo);
		 ps.setString(3, sAccDate);
		 rs = ps.executeQuery();
		 String paydate="";
		 int putoutday=0;
		 double feeinte=0,feedeferredvalue=0,payamount1=0;
		 if(rs.next()){
			 putoutday=rs.getInt("putoutday");
			 feedeferredvalue=rs.getDouble("feedeferredvalue");
			 feeinte=rs.getDouble("feeinte");
			 payamount1=rs.getDouble("payamount1");
		 }
		 rs.close();
		 ps.close();
		 //第1期时从费用信息中取费用金额，起算日为放款日期
		 if(ilb.getSTerm()==1){
			 // When the loan's current term is 1, the fee amounts come from its fee list and the
			 // day count starts at the disbursement date.
			 AcctFeeInfo aFeeInfo = new AcctFeeInfo();
		     ilb.setFeeList(aFeeInfo.createAcctFeeInfoList(ilb.getPutOutNo(), "Loan", con));
		   	 AccountOpenFee = AcctFeeInfo.getFeeAmtByType(ilb,"01");
		   	 FeeTolValue=ilb.getFeeTolValue();
		   	 paydate=ilb.getPutOutDate();
		 }else{//其他期从上一期还款状态中取费用余额，起算日为上期还款日期
			 // For later terms, the last term due before AccDate supplies the period start, the
			 // remaining consultation fee and the remaining fee principal. When there is no such
			 // term, the code falls back to the term-1 rule.
			 sql="select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
			 ps = con.prepareStatement(sql);
			 ps.setString(1, PutOutNo);
			 ps.setString(2, PutOutNo);
			 ps.setString(3, sAccDate);
			 rs = ps.executeQuery();
			 if(rs.next()){ 
				 paydate=rs.getString("paydate");
				 AccountOpenFee = rs.getDouble("confeeremain");
				 FeeTolValue=rs.getDouble("feeremaincorp");
			 }else{//没有上一期还款状态时按第1期处理
				 AcctFeeInfo aFeeInfo = new AcctFeeInfo();
			     ilb.setFeeList(aFeeInfo.createAcctFeeInfoList(ilb.getPutOutNo(), "Loan", con));
			   	 AccountOpenFee = AcctFeeInfo.getFeeAmtByType(ilb,"01");
			   	 FeeTolValue=ilb.getFeeTolValue();
			   	 paydate=ilb.getPutOutDate();
			 }
			 rs.close();
			 ps.close();
			}
	     // The second read of the same bill requires status 0. A bill that has already been posted
	     // therefore ends the method with nothing queued.
	     sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
			 +"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,"
			 +"SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		 ps = con.prepareStatement(sql);
		 ps.setString(1, Account_Bill_no);
		 rs = ps.executeQuery();
        if (rs.next()) {
        	String SerialNo = "",BillNo = "";
    		BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
    		// The new bill gets a fresh number, but SerialNo is sSerialNo followed by the source
    		// bill's number.
    		SerialNo = sSerialNo + Account_Bill_no;
    	   	HashMap<String, AttributeField> supplyMap = new HashMap<String, AttributeField>();
    	   	supplyMap=SetInputPara(supplyMap, "TransNo", sSerialNo);
    	   	supplyMap=SetInputPara(supplyMap, "BillNo", BillNo);
    	   	supplyMap=SetInputPara(supplyMap, "SerialNo", SerialNo);
    	   	supplyMap=SetInputPara(supplyMap, "AccDate", rs.getString("AccDate"));//提前还款操作时的时间,用于计算提前还款金额
    	   	supplyMap=SetInputPara(supplyMap, "DeductType", "S");
    	   	supplyMap=SetInputPara(supplyMap, "PutOutNo", rs.getString("PutOutNo"));
    	   	supplyMap=SetInputPara(supplyMap, "STerm", rs.getInt("STerm"));//账单期数为当期期次
    	   	supplyMap=SetInputPara(supplyMap, "Term", rs.getInt("STerm"));//账单期数为当期期次
    	   	supplyMap=SetInputPara(supplyMap, "BillType", "06");//出账类型:提前回笔
    	   	supplyMap=SetInputPara(supplyMap, "PayDate", rs.getString("PayDate"));
    	   	supplyMap=SetInputPara(supplyMap, "SendDate", rs.getString("SendDate"));
    	   	// The loan's early-repayment count is raised before it is copied into AheadNum. The
    	   	// raised value is written back by UpdateLoanBalance below.
    	   	ilb.setAheadNum(ilb.getAheadNum()+1);
    	   	supplyMap=SetInputPara(supplyMap, "AheadNum",ilb.getAheadNum());//提前还款次数加1
    	   	supplyMap=SetInputPara(supplyMap, "Currency", ilb.getCurrency());
    	   	supplyMap=SetInputPara(supplyMap, "OrgID", ilb.getOrgID());
    	   	supplyMap=SetInputPara(supplyMap, "LoanTerm", ilb.getLoanTerm());
    	   	supplyMap=SetInputPara(supplyMap, "BusinessType", ilb.getBusinessType());
    	   	supplyMap=SetInputPara(supplyMap, "GracePeriod", ilb.getGracePeriod());
    	   	supplyMap=SetInputPara(supplyMap, "TopBusinessType", ilb.getTopBusinessType());
    	   	supplyMap=SetInputPara(supplyMap, "PayInte", rs.getDouble("PayInte"));
    	   	supplyMap=SetInputPara(supplyMap, "ActualInte", rs.getDouble("ActualInte"));
    	   	supplyMap=SetInputPara(supplyMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
    	   	supplyMap=SetInputPara(supplyMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
    	   	supplyMap=SetInputPara(supplyMap, "PayAmount1", rs.getDouble("PayAmount1"));
    	   	supplyMap=SetInputPara(supplyMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
    	   	supplyMap=SetInputPara(supplyMap, "BankCodeNo", ilb.getBankCodeNo());
    	   	supplyMap=SetInputPara(supplyMap, "Poundage", rs.getDouble("Poundage"));
    	   	supplyMap=SetInputPara(supplyMap, "batchserialno", rs.getString("batchserialno"));
    	   	supplyMap=SetInputPara(supplyMap, "TranSchannel", TranSchannel);
    	   	supplyMap=SetInputPara(supplyMap,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
    	   	
        	// days runs from the period start chosen above to the repayment's AccDate.
        	int days=DateTools.getDays(paydate, rs.getString("AccDate"));
        	//保费递延金额按账户余额取
        	HashMap balance1 = LedgerGeneral.getBalance(ilb.getPutOutNo(), con);
        	// The deferred-fee balance comes from one of two subject numbers. The first is used
        	// when the loan's top business type is 020 and its bank code is the listed one, the
        	// second otherwise; with no balances at all it stays 0.
        	double dPayDeferredMonth = 0.00 ;
			if(balance1.size() > 0){
				if("020".equals(ilb.getTopBusinessType())&& "RL20151210000001".equals(ilb.getBankCodeNo())){
					dPayDeferredMonth = (double)(Double)balance1.get("240103002");
				}else{
					dPayDeferredMonth = (double)(Double)balance1.get("240101002");
				}
			}
        	// Pro-rating uses a 30-day month. feedeferredvalue 60 and days 15 give monyInte 30,
        	// and with a deferred balance of 500, PayDeferFee becomes 470.00. PayFeeInte and
        	// PayMonyInte carry the same rounded pro-rated fee interest.
        	double monyInte=feedeferredvalue/30.0*days;
        	double payMonyInte =  NumberTools.round(feeinte/30.0*days,2);
        	
        	supplyMap=SetInputPara(supplyMap,"MonyInte",NumberTools.round(monyInte,2));//已摊销费用
        	supplyMap=SetInputPara(supplyMap,"PayMonyInte",payMonyInte);	// 计算当期拨发始期保费应计利息
        	supplyMap=SetInputPara(supplyMap,"ConFeeInte",NumberTools.round(AccountOpenFee,2));//表后费用应计收益
        	supplyMap=SetInputPara(supplyMap,"PayDeferFee",NumberTools.round(dPayDeferredMonth- monyInte,2));
        	supplyMap=SetInputPara(supplyMap,"PayFeeInte",payMonyInte);	// 计算当期拨发始期保费应计利息
        	supplyMap=SetInputPara(supplyMap,"PayFeeCorp",NumberTools.round(FeeTolValue,2));
        	supplyMap=SetInputPara(supplyMap,"LateFeeAmt",rs.getDouble("Poundage")   );
        	
        	
        	// PayFeeCorpInte is the bill's Poundage plus its ActualPayAmount1. PayPauntFeeAmt
        	// pro-rates the term's payamount1 the same 30-day way, so 90 over 10 days gives 30.00.
        	supplyMap=SetInputPara(supplyMap,"PayFeeCorpInte",rs.getDouble("Poundage")+ rs.getDouble("ActualPayAmount1"));
        	  supplyMap=SetInputPara(supplyMap,"PayPauntFeeAmt",NumberTools.round(payamount1/30.0*days,2));	// 计算当期应计收益  =月收益/30*天数
        	CalcAheadPay aBill = new CalcAheadPay();
			aBill.CalcBackBill(supplyMap,bb);
			// The source bill's batch serial number is set on bb after CalcBackBill has filled it
			// and before the insert is queued.
			bb.setBatchSerialNo(this.getStringInputPara(supplyMap, "batchserialno"));
			bb.InsertBackBill();
			// The bill insert and loan update are queued, LedgerDeal posts, and the batches then
			// run in the order bill, schedule, loan, detail, general before the ledger-general
			// refresh. Nothing is committed here.
			ilb.UpdateLoanBalance();
    		LedgerDeal(ld ,lg, supplyMap,
    		register("LoanBalance", ilb) .register("BackBill", bb));
    		bb.executeBatch();
    		lbs.executeBatch();
    		ilb.executeBatch();
    		ld.executeBatch();
    		lg.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(supplyMap, "PutOutNo"), con);
    	}//进行提前还款账务处理
        bb.close();
		lbs.close();
		ilb.close();
		ld.close();
		lg.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		return;
	}



	
	/**
	 * 提前还款（还款计划生成）
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void HandAheadPayAcc(String sTransNo,String sSerialNo,String sBillNo,Connection conn) throws Exception { 
		// Early repayment with schedule regeneration. The repaid principal is checked against the
		// loan's balance, and the current schedule is copied to the temp table and then deleted.
		// CalcAheadPay then rebuilds the bill, the schedule and the loan from the open type 21
		// bill, and the ledger is posted. sSerialNo selects the type 21 bill used for the check
		// and the schedule delete; sBillNo selects the bill that is posted.
		String sDealMsg = "";
		String sTranSchannel = "";
		double dActualOverdueCorp = 0.00;
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();//分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral();//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		//基础操作定义（必须与给出的Table上明确的字段定义一致）
		/** 账单信息 */
		backBill.OpenUpdateBackBill(conn);
		/** 贷款指标信息 */
		loanBalance.OpenUpdateLoanBalance(conn);
		/** 还款计划信息 */
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		// Besides its insert statement, the schedule object needs its delete and temp-table
		// statements opened before the snapshot calls below.
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		/** 总分帐信息 */
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		/** 还款计划信息 */
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		
		/* 取提前还款账单的借据号、提前还款本金及交易渠道 */
		String sPutOutNo = "";
		// The loan number, the early-repayment principal and the channel come from the type 21
		// bill numbered sSerialNo; this read has no status filter.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
				      " from back_bill bb "+
				      " where bb.billtype='21' and bb.billno=? ";
		PreparedStatement s = conn.prepareStatement(sSql);
		s.setString(1,sSerialNo);
		ResultSet rs = s.executeQuery();
		if(rs.next()){
			sPutOutNo = rs.getString("PutOutNo");
			dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			sTranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		s.close();
		
		loanBalance.SetLoanBalance(sPutOutNo,conn);
		/* 指定额度除外，提前还款本金不得大于正常余额与逾期余额之和 */
		if (!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(dActualOverdueCorp,2) > NumberTools.round((loanBalance.getNormalBalance()+loanBalance.getOverDueBalance()),2)){
			// Unless the loan's line ID is the excluded one, the repaid principal rounded to two
			// places may not exceed normal plus overdue balance rounded the same way. For example,
			// 1000.004 against a balance of 1000.00 passes, while 1000.01 throws. The exception is
			// raised before any schedule row is touched.
			throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
		}

		//删除更新后的总计划临时表信息
		loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo,conn);
		//插入更新前的总计划临时表信息
		loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo,conn);
		//删除总计划数据
		loanBackStatus.DeleteLoanBackStatus(sPutOutNo,sSerialNo,conn);

		// Before this point, the temp schedule has been cleared and refilled from the loan's
		// current schedule, and the schedule rows have been deleted. Those calls are made even
		// when the read below finds no open bill.
		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		String sTempSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+
				"ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "+
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		// Only an open (status 0) type 21 bill numbered sBillNo is posted. BillNo stays the source
		// number, SerialNo is sTransNo followed by it, and Term and STerm both carry the bill's
		// STerm.
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			String sBillNoN = sTransNo+sBillNo;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNo);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sBillNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"STerm",rsRs.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"Term",rsRs.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"BillType",rsRs.getString("BillType"));
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			//提前还款次数加一
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);

			mInputPara = SetInputPara(mInputPara,"AheadNum",loanBalance.getAheadNum());//提前还款序号
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"LoanTerm",loanBalance.getLoanTerm());//贷款期限
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
			mInputPara = SetInputPara(mInputPara,"PayInte",rsRs.getDouble("PayInte"));
			mInputPara = SetInputPara(mInputPara,"ActualInte",rsRs.getDouble("ActualInte"));
			mInputPara = SetInputPara(mInputPara,"PayOverdueCorp",rsRs.getDouble("PayOverdueCorp"));
			mInputPara = SetInputPara(mInputPara,"ActualOverdueCorp",rsRs.getDouble("ActualOverdueCorp"));
			mInputPara = SetInputPara(mInputPara,"PayAmount1",rsRs.getDouble("PayAmount1"));//提前欠款总额
			mInputPara = SetInputPara(mInputPara,"ActualPayAmount1",rsRs.getDouble("ActualPayAmount1"));//提前实还款总额
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"Poundage",rsRs.getDouble("Poundage"));//征返费
			mInputPara = SetInputPara(mInputPara,"PeriodAmount1",rsRs.getDouble("ActualPayAmount1"));
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			mInputPara = SetInputPara(mInputPara,"TranSchannel",sTranSchannel);

	        double dDepositAmt = 0.00;
		    // FeeInte is the bill's ActualPayAmount1 less the LAS balance of an amortisation
		    // subject. That subject is the first listed one for top business type 020 with the
		    // listed bank code, and the second otherwise.
		    HashMap hAttrib7 = LedgerGeneral.getBalance(sPutOutNo,"LAS",conn);
		    if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
    		    dDepositAmt = NumberTools.toDouble((Double) hAttrib7.get("112205004"));//应付市场推广保证金摊销
            }else{
    		    dDepositAmt = NumberTools.toDouble((Double) hAttrib7.get("112201001"));//摊销费用科目
            }
	        mInputPara = SetInputPara(mInputPara,"FeeInte",rsRs.getDouble("ActualPayAmount1")-dDepositAmt);//费用利息

            double dPayAmount = 0.00,dAheadAmt = 0.00 ;
	        // AvgFeeAmt is the balance of subject 240101001 only for the listed bank code with
	        // business type 1010160, and 0 otherwise. AvgInte is always passed as 0.
	        if(loanBalance.getBankCodeNo().equals("RL20150105000002") && 
	        		 loanBalance.getBusinessType().equals("1010160")){//指定合作方及业务品种的已扣手续费加入提前还款扣款本金
	        	HashMap hAttrib = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
	        	dAheadAmt = NumberTools.toDouble(((Double) hAttrib.get("240101001")).doubleValue());//已扣手续费
	        	
	        }
            mInputPara = SetInputPara(mInputPara,"AvgFeeAmt",dAheadAmt);//已扣手续费
            mInputPara = SetInputPara(mInputPara,"AvgInte",dPayAmount);//平均利息
            
			// CalcAheadPay fills the bill, the new schedule rows and the loan, in that order. The
			// schedule is queued for insert because the old rows were deleted above.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(mInputPara,backBill);
		  	calcAheadPay.CalcLoanBackStatus(mInputPara,loanBackStatus);
			calcAheadPay.CalcPreLoanBalance(mInputPara,loanBalance);
		
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			// Batches run in the order bill, schedule, loan, detail, general, and then
			// HandLedgerGeneral rebuilds the loan's ledger-general figures; no commit is made
			// here.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		
		/** 释放资源*/
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}

	/**
	 * 2005免息期罚金减免交易
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void HandFreePayAmount(String sTransNo,String sSerialNo,String sBillNo,Connection conn) throws Exception { 
		// Waives fines on a type 21 bill. Transaction 2006 builds a type 16 bill and 2005 a type
		// 15 bill, each carrying the bill's six Free amounts, and the new bill is inserted and
		// posted through CalcAheadPay and LedgerDeal. For any other transaction number, neither
		// BillType nor the Free keys are set.
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		// A new bill number is drawn before the source bill is looked up. SerialNo is sTransNo
		// followed by this new number, and the source bill keeps its own.
		String sBillNoN = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);//流水编号
		//basedart.table=BackBill,method=Upd;Ins			  //基础操作定义（必须与给出的Table上明确的字段定义一致）
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		//basedart.table=LedgerDetail,method=Ins
		ledgerDetail.OpenInsertLedgerDetail(conn);
		//basedart.table=LedgerGeneral,method=Upd;Ins 
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);

		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		// The source bill is selected by number and type 21 alone; no status condition applies.
		String sTempSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"+
				 "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,"+
			  	 "PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
				 "AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"+	 
				 "dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,"+
				 "FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
				 " FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map

			//基础数据录入
			String sSerialNoN = sTransNo+sBillNoN;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNoN);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"STerm",rsRs.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"AheadNum",rsRs.getInt("AheadNum"));
							
			//根据减免类型录入基础数据--罚息
			if(sTransNo.equals("2006")){
				// Both waiver types copy the same six Free columns and differ only in the bill
				// type.
				mInputPara = SetInputPara(mInputPara,"BillType","16");
				mInputPara = SetInputPara(mInputPara,"FreePayAmount",rsRs.getDouble("FreePayAmount"));//减免罚款金额
				mInputPara = SetInputPara(mInputPara,"FreeConsultAmount",rsRs.getDouble("FreeConsultAmount"));//减免罚金金额
				mInputPara = SetInputPara(mInputPara,"FreePayCorp",rsRs.getDouble("FreePayCorp"));//减免罚款本金
				mInputPara = SetInputPara(mInputPara,"FreePayInte",rsRs.getDouble("FreePayInte"));//减免罚款利息
				mInputPara = SetInputPara(mInputPara,"FreeBankPayCorp",rsRs.getDouble("FreeBankPayCorp"));//减免罚款银行承担本金
				mInputPara = SetInputPara(mInputPara,"FreeBankPayInte",rsRs.getDouble("FreeBankPayInte"));//减免罚款银行承担利息
			}
			//根据减免类型录入基础数据--罚金
			if(sTransNo.equals("2005")){
				mInputPara = SetInputPara(mInputPara,"BillType","15");
				mInputPara = SetInputPara(mInputPara,"FreePayAmount",rsRs.getDouble("FreePayAmount"));//减免罚款金额
				mInputPara = SetInputPara(mInputPara,"FreeConsultAmount",rsRs.getDouble("FreeConsultAmount"));//减免罚金金额
				mInputPara = SetInputPara(mInputPara,"FreePayCorp",rsRs.getDouble("FreePayCorp"));//减免罚款本金
				mInputPara = SetInputPara(mInputPara,"FreePayInte",rsRs.getDouble("FreePayInte"));//减免罚款利息
				mInputPara = SetInputPara(mInputPara,"FreeBankPayCorp",rsRs.getDouble("FreeBankPayCorp"));//减免罚款银行承担本金
				mInputPara = SetInputPara(mInputPara,"FreeBankPayInte",rsRs.getDouble("FreeBankPayInte"));//减免罚款银行承担利息
			}
			
			// The channel, dates and loan attributes are added for both waiver types. LoanBalance
			// is only read here and is registered for LedgerDeal after BackBill.
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("Transchannel"));//交易渠道
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"LoanTerm",loanBalance.getLoanTerm());//贷款期限
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(mInputPara,backBill);
			
			//insert贷款账单明细
			backBill.InsertBackBill();
			
			// 处理会计核算信息
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("BackBill",backBill).register("LoanBalance",loanBalance));
			
			// Batches run in the order bill, detail, general, followed by the ledger-general
			// refresh.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}

		/** 释放资源*/
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}

	

	/**利率调整手续费
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void IRRHandPayConFee(String sTransNo,String sSerialNo,String sBillNo, Connection conn) throws Exception {
		// Collects an interest-rate adjustment fee. ConsultFee and ActualConsultFee from the open
		// bill sBillNo go into a new bill that has a fresh number, the source bill's type and
		// deduct type B, and the bill is posted through CalcLoanPay and LedgerDeal. The loan
		// update is executed before LedgerDeal runs, while the bill and ledger batches run after
		// it.
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();//分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral();//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		/* 基础操作定义（必须与给出的Table上明确的字段定义一致） */
		backBill.OpenInsertBackBill(conn); //basedart.table=BackBill,method=Ins;
		/** 贷款指标信息 */
		loanBalance.OpenUpdateLoanBalance(conn);
		/** 总分帐信息 */
		ledgerDetail.OpenInsertLedgerDetail(conn);//basedart.table=LedgerDetail,method=Ins
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);//basedart.table=LedgerGeneral,method=Upd;Ins 

		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		String sTempSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"+
						   "InteSubjectNo,transchannel "+
						  " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			// The fresh number is drawn only once an open bill has been found; SerialNo is
			// sTransNo followed by it.
			String sBillNoN = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);//流水编号
			String sSerialNoN = sTransNo+sBillNoN;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNoN);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			// Deduct type B, where the other single-bill fee handlers use S.
			mInputPara = SetInputPara(mInputPara,"DeductType","B");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"BillType",rsRs.getString("BillType"));
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"DisDate",loanBalance.getDisDate());//发放日期
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"CustomerType",loanBalance.getCustomerType());//客户类型
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种
			mInputPara = SetInputPara(mInputPara,"ConsultFee",rsRs.getDouble("ConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"ActualConsultFee",rsRs.getDouble("ActualConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());//业务大类
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("transchannel"));//交易渠道
			
			// CalcLoanPay fills the new bill from the consult-fee keys; the bill is then queued
			// for insert.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
		  	calcLoanPay.CalcBackBill(mInputPara,backBill);
			
			//insert贷款账单明细
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			loanBalance.executeBatch();
			//公共帐务交易处理
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		//释放资源
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}

	/**手续费（仅记台帐）
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void HandPayConFee(String sTransNo,String sSerialNo,String sBillNo, Connection conn) throws Exception {
		// Records a fee collection on the bill itself. checkBalance first confirms that the bill's
		// InteSubjectNo subject still holds at least ActualConsultFee. The open bill sBillNo is
		// then rewritten through CalcLoanPay (backBill is opened for update), the loan updated,
		// the ledger posted and the ledger-general figures refreshed.
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();//分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral();		//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		//basedart.table=BackBill,method=Upd
		backBill.OpenUpdateBackBill(conn);
		//basedart.table=LoanBalance,method=Upd
		loanBalance.OpenUpdateLoanBalance(conn);
		//basedart.table=LedgerDetail,method=Ins
		ledgerDetail.OpenInsertLedgerDetail(conn);
		//basedart.table=LedgerGeneral,method=Upd;Ins 
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		// InteSubjectNo is read so that the guard can test the subject the fee belongs to.
		String sTempSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"+
				"InteSubjectNo,transchannel "+
				  " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			/* 校验还款数据，存在问题（如重复制单）则不能再操作 */
			if(checkBalance(rsRs.getString("PutOutNo"),rsRs.getString("InteSubjectNo"),rsRs.getDouble("ActualConsultFee"),conn)){
				// Raised when the subject row is missing or its debit plus credit balance is below
				// the fee, for example when the fee has already been taken.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			// BillNo stays sBillNo so that the update targets the source row; SerialNo is sTransNo
			// followed by it.
			String sSerialNoN = sTransNo+sBillNo;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sBillNo);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"BillType",rsRs.getString("BillType"));
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"DisDate",loanBalance.getDisDate());//发放日期
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"CustomerType",loanBalance.getCustomerType());//客户类型
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种
			mInputPara = SetInputPara(mInputPara,"ConsultFee",rsRs.getDouble("ConsultFee"));//手续费
			mInputPara = SetInputPara(mInputPara,"ActualConsultFee",rsRs.getDouble("ActualConsultFee"));//手续费
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());//业务大类
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("transchannel"));//交易渠道
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
		  	calcLoanPay.CalcBackBill(mInputPara,backBill);
			
			//更新贷款账单明细
			backBill.UpdateBackBill();
			//更新贷款指标信息
			loanBalance.UpdateLoanBalance();
			loanBalance.executeBatch();
			//公共帐务交易处理
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		//释放资源
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}


	/**利率调整提前（提前）手续费（仅记台帐）
	 * @param sTransNo 交易编号
	 * @param sSerialNo 交易流水号表中的流水号（SerialNo）
	 * @param sBillNo 流水表中的账单编号
	 */
	public void IRRHandPrePayConFee(String sTransNo,String sSerialNo,String sBillNo, Connection conn) throws Exception { 
		// Reads a bill in status 1, where the other fee handlers require status 0. It inserts a
		// new type 00 bill carrying the consult-fee and PayAmount1 figures and posts it. The new
		// bill's BillNo and SerialNo are both sTransNo followed by sBillNo, so running it twice
		// for the same pair yields the same bill number both times.
		String sDealMsg = "";
		HashMap<String,AttributeField> mInputPara;
		/** 声明内部变量 */
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();		//总帐
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		/* 基础操作定义（必须与给出的Table上明确的字段定义一致） */
		backBill.OpenUpdateBackBill(conn);//basedart.table=BackBill,method=Upd
		loanBalance.OpenUpdateLoanBalance(conn);//basedart.table=LoanBalance,method=Upd
		ledgerDetail.OpenInsertLedgerDetail(conn);//basedart.table=LedgerDetail,method=Ins
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);//basedart.table=LedgerGeneral,method=Upd;Ins 
		backBill.OpenInsertBackBill(conn);

		PreparedStatement pStatement = null;
		ResultSet rsRs = null;
		String sTempSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"+
		                  "PayAmount1,ActualPayAmount1,transchannel "+
		                  " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ";
		pStatement = conn.prepareStatement(sTempSql);
		pStatement.setString(1,sBillNo);
		rsRs = pStatement.executeQuery();
		if(rsRs.next()){
			mInputPara = new HashMap<String,AttributeField>();//建立Map
			String sSerialNoN = sTransNo+sBillNo;//流水编号
			mInputPara = SetInputPara(mInputPara,"TransNo",sTransNo);
			mInputPara = SetInputPara(mInputPara,"BillNo",sSerialNoN);//入参
			mInputPara = SetInputPara(mInputPara,"SerialNo",sSerialNoN);
			mInputPara = SetInputPara(mInputPara,"AccDate",rsRs.getString("AccDate"));
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rsRs.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"BillType","00");
			mInputPara = SetInputPara(mInputPara,"PayDate",rsRs.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rsRs.getString("SendDate"));
			
			/** 根据借款合同明细取贷款指标信息 **/
			loanBalance.SetLoanBalance(getStringInputPara(mInputPara,"PutOutNo"),conn);
			// 录入部份贷款指标系统已知数据
			mInputPara = SetInputPara(mInputPara,"Currency",loanBalance.getCurrency());//币种
			mInputPara = SetInputPara(mInputPara,"OrgID",loanBalance.getOrgID());//机构为下一步核算机构信息
			mInputPara = SetInputPara(mInputPara,"BusinessType",loanBalance.getBusinessType());//业务品种分类
			mInputPara = SetInputPara(mInputPara,"DisDate",loanBalance.getDisDate());//发放日期
			mInputPara = SetInputPara(mInputPara,"GracePeriod",loanBalance.getGracePeriod());//宽限期
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",loanBalance.getBankCodeNo());//合作方编号
			mInputPara = SetInputPara(mInputPara,"ConsultFee",rsRs.getDouble("ConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"ActualConsultFee",rsRs.getDouble("ActualConsultFee"));//利率调整手续费
			mInputPara = SetInputPara(mInputPara,"PayAmount1",rsRs.getDouble("PayAmount1"));
			mInputPara = SetInputPara(mInputPara,"ActualPayAmount1",rsRs.getDouble("ActualPayAmount1"));
			mInputPara = SetInputPara(mInputPara,"CustomerType",loanBalance.getCustomerType());//客户类型
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			mInputPara = SetInputPara(mInputPara,"TranSchannel",rsRs.getString("transchannel"));//交易渠道
			
			// The bill is queued for insert and the loan update is executed before LedgerDeal; the
			// bill and ledger batches run after it.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
		  	calcLoanPay.CalcBackBill(mInputPara,backBill);
		  	//insert贷款账单明细
			backBill.InsertBackBill();
			//更新贷款指标信息
			loanBalance.UpdateLoanBalance();
			loanBalance.executeBatch();
			//公共帐务交易处理
			LedgerDeal(ledgerDetail,ledgerGeneral,mInputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));

			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			/** 重新更新总帐表 **/
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(mInputPara,"PutOutNo"),conn);
		}
		
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		if(rsRs != null){
			rsRs.close();
		}
		if(pStatement != null){
			pStatement.close();
		}
	}


	/**
	 * 单笔手工拆费（顾问费、服务费）
	 * @param TransNo
	 * @param BillNo
	 * @param connection
	 * @throws Exception
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String ReturnChannel,Connection connection) throws Exception{
		// Splits a single bill's consultancy and service fees. Two checkBalance guards confirm
		// that the loan's consultancy and service subjects can absorb ActualConsultFee and
		// ActualPayAmount1. The open bill is then rewritten through CalcLoanPay, the loan updated
		// and the ledger posted.
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		String serialNoDate = "";
		bb.OpenUpdateBackBill(connection);
		lb.OpenUpdateLoanBalance(connection);
		ld.OpenInsertLedgerDetail(connection);
		lg.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				 							 			 + " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// The loan is loaded first because the subject numbers used by the guards depend on
			// its top business type and bank code.
			lb.SetLoanBalance(rs.getString("PutOutNo"), connection);
			// Loans with top business type 020 and the listed bank code are checked against one
			// pair of subjects, and every other loan against the other pair; a failed guard stops
			// the call before anything is queued.
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
				//1、校验顾问费科目112205006
				if(checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				//2、校验服务费科目112205005
				if(checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				//1、校验顾问费科目112201006
				if(checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				//2、校验服务费科目112201005
				if(checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			// BillNo stays the source number, and SerialNo is TransNo followed by it.
			serialNoDate = BillNo;
			HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
			HashMap UpdatePar = SetInputPara(map, "TransNo", TransNo);
			UpdatePar = SetInputPara(UpdatePar, "BillNo", BillNo);
			UpdatePar = SetInputPara(UpdatePar, "SerialNo", TransNo+serialNoDate);
			UpdatePar = SetInputPara(UpdatePar, "AccDate", rs.getString("AccDate"));
			UpdatePar = SetInputPara(UpdatePar, "DeductType", "S");
			UpdatePar = SetInputPara(UpdatePar, "PutOutNo", rs.getString("PutOutNo"));
			UpdatePar = SetInputPara(UpdatePar, "BillType", rs.getString("BillType"));
			UpdatePar = SetInputPara(UpdatePar, "PayDate", rs.getString("PayDate"));
			UpdatePar = SetInputPara(UpdatePar, "SendDate", rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(UpdatePar, "PutOutNo"), connection);
			UpdatePar = SetInputPara(UpdatePar, "Currency", lb.getCurrency());
			UpdatePar = SetInputPara(UpdatePar, "OrgID", lb.getOrgID());
			UpdatePar = SetInputPara(UpdatePar, "BusinessType", lb.getBusinessType());
			UpdatePar = SetInputPara(UpdatePar, "DisDate", lb.getDisDate());
			UpdatePar = SetInputPara(UpdatePar, "GracePeriod", lb.getGracePeriod());
			UpdatePar = SetInputPara(UpdatePar, "BankCodeNo", lb.getBankCodeNo());
			UpdatePar = SetInputPara(UpdatePar, "ConsultFee", rs.getDouble("ConsultFee"));
			UpdatePar = SetInputPara(UpdatePar, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			UpdatePar = SetInputPara(UpdatePar, "PayAmount1", rs.getDouble("PayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "CustomerType", lb.getCustomerType());
			UpdatePar = SetInputPara(UpdatePar, "TopBusinessType", lb.getTopBusinessType());
			UpdatePar = SetInputPara(UpdatePar, "TranSchannel", rs.getString("transchannel"));
			// The bill update and loan update are queued, LedgerDeal posts, and the batches run in
			// the order bill, loan, detail, general before the ledger-general refresh.
			CalcLoanPay clp = new CalcLoanPay();
            clp.CalcBackBill(UpdatePar, bb);
            bb.UpdateBackBill();
            lb.UpdateLoanBalance();
            LedgerDeal(ld, lg, UpdatePar, register("LoanBalance", lb).register("BackBill", bb));
            bb.executeBatch();
            lb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
        	ulg.HandLedgerGeneral(getStringInputPara(UpdatePar, "PutOutNo"), connection);
		}
		bb.close();
		ld.close();
		lg.close();
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}

	//获取SEQ_CLEAN序列号
	private String getAccountNo(Connection connection) throws Exception{
		// Returns the next value of the database sequence SEQ_CLEAN as a string, through
		// StringTools.getSequence.
		return StringTools.getSequence(connection, "SEQ_CLEAN");
	}
	/**
	 * 单笔还款明细记账处理
	 * @param TransNo
	 * @param BillNo
	 * @param ReturnChannel
	 * @param connection
	 * @throws Exception
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String ReturnChannel,Connection connection) throws Exception{
		// Same flow as HandPayAcc for an open bill, also guarded by check, but with no ledger
		// posting. CalcLoanPay fills the bill, the schedule row and the loan, the three are
		// written, and HandLedgerGeneral then runs for the loan. The bill is rewritten in place
		// under its own number.
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		String serialNoDate = "";
		bb.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lbs.OpenInsertLoanBackStatus(connection);
		lb.OpenUpdateLoanBalance(connection);
		// This read carries no dc columns and no channel, since nothing downstream in this method
		// posts to the ledger.
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte," 
														 + "PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," 
														 + "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney "
														 + "FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), 
					rs.getDouble("ActualOutInteFine"), connection)){
				// Thrown when check finds no unsettled schedule row that can absorb the bill's
				// actual amounts.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			serialNoDate = BillNo;
			HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
			HashMap UpdatePar = SetInputPara(map, "TransNo",	    TransNo);
			UpdatePar = SetInputPara(UpdatePar, "BillNo",	    BillNo);
			UpdatePar = SetInputPara(UpdatePar, "SerialNo", TransNo+serialNoDate);
			UpdatePar = SetInputPara(UpdatePar, "AccDate", rs.getString("AccDate"));
			UpdatePar = SetInputPara(UpdatePar, "DeductType", "S");
			UpdatePar = SetInputPara(UpdatePar, "PutOutNo", rs.getString("PutOutNo"));
			UpdatePar = SetInputPara(UpdatePar, "STerm", rs.getInt("STerm"));
			UpdatePar = SetInputPara(UpdatePar, "AheadNum", rs.getInt("AheadNum"));
			UpdatePar = SetInputPara(UpdatePar, "BillType", rs.getString("BillType"));
			UpdatePar = SetInputPara(UpdatePar, "PayDate", rs.getString("PayDate"));
			UpdatePar = SetInputPara(UpdatePar, "SendDate", rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(UpdatePar, "PutOutNo"), connection);
			UpdatePar = SetInputPara(UpdatePar, "Currency", lb.getCurrency());
			UpdatePar = SetInputPara(UpdatePar, "OrgID", lb.getOrgID());
			UpdatePar = SetInputPara(UpdatePar, "LoanTerm", lb.getLoanTerm());
			UpdatePar = SetInputPara(UpdatePar, "BusinessType", lb.getBusinessType());
			UpdatePar = SetInputPara(UpdatePar, "GracePeriod", lb.getGracePeriod());
			UpdatePar = SetInputPara(UpdatePar, "PayInte", rs.getDouble("PayInte"));
			UpdatePar = SetInputPara(UpdatePar, "ActualInte", rs.getDouble("ActualInte"));
			UpdatePar = SetInputPara(UpdatePar, "PayInnerInte", rs.getDouble("PayInnerInte"));
			UpdatePar = SetInputPara(UpdatePar, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			UpdatePar = SetInputPara(UpdatePar, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			UpdatePar = SetInputPara(UpdatePar, "PayOutInte", rs.getDouble("PayOutInte"));
			UpdatePar = SetInputPara(UpdatePar, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			UpdatePar = SetInputPara(UpdatePar, "ActualOutInte", rs.getDouble("ActualOutInte"));
			UpdatePar = SetInputPara(UpdatePar, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "PayAmount1", rs.getDouble("PayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "BankCodeNo", lb.getBankCodeNo());
			UpdatePar = SetInputPara(UpdatePar, "PayMoney", rs.getDouble("PayMoney"));
			UpdatePar = SetInputPara(UpdatePar, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			UpdatePar = SetInputPara(UpdatePar, "CustomerType", lb.getCustomerType());
			// The calculation order is bill, schedule row, loan.
			CalcLoanPay clp = new CalcLoanPay();
			clp.CalcBackBill(UpdatePar, bb);
			clp.CalcLoanBackStatus(UpdatePar, lbs);
			clp.CalcLoanBalance(UpdatePar, lb);

            // Rows are queued in the order schedule, bill, loan, and executed in the order bill,
            // schedule, loan.
            lbs.UpdateSql();
            bb.UpdateBackBill();
            lb.UpdateLoanBalance();
            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();
            UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
        	ulg.HandLedgerGeneral(getStringInputPara(UpdatePar, "PutOutNo"), connection);
		}
		bb.close();
		lbs.close();
		lb.close();
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}

	/**
	 * 批处理还款明细
	 * @param TransNo
	 * @param AccDate
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String AccDate,Connection connection) throws Exception{
		// Defaults ReturnChannel to 10.
		BatchPayAcc(TransNo, AccDate, "10", connection);
	}

	/**
	 * 批处理还款明细
	 * @param TransNo
	 * @param AccDate
	 * @param ReturnChannel
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String AccDate,String ReturnChannel,Connection connection) throws Exception{
		//累计处理达到该记录数时提交一次
		final int commitCount = 500;
		// Daily batch over Deduct_Data. Each record with a positive actual amount becomes a new
		// type 22 bill with deduct type B. Its collected amount is split over the components by a
		// fixed waterfall, and the bill, schedule, loan and ledger are updated. Every record read
		// is then deleted from Deduct_Data.
		String currentYM = DateTools.getStringDate(AccDate);
		// New bill numbers are the getStringDate form of AccDate followed by an eight-digit
		// counter held in memory for the run. If the highest existing counter for that prefix is
		// 41, the first bill gets the prefix followed by 00000042.
		int BillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", currentYM, 8, connection);
		String SerialNo = "";	//明细流水号(TransNo+BillNo)
		String BillNoDate = "";	//还款单号(日期串+8位序号)
		double ActualOverdueCorp = 0.0;
		double ActualInte = 0.0;
		double ActualInnerInte = 0.0;
		double ActualOutInte = 0.0;
		double ActualInnerInteFine = 0.0;
		double ActualOutInteFine = 0.0;
		double actualAmount = 0.0;			//当期实扣总金额
		double ActualPayamount1 = 0.0;		//当期应扣服务费金额
		double payAmount1 = 0.0;
		double payInte = 0.0;
		double payInnerInte = 0.0;
		double payOverdueCorp = 0.0;
		double payOutInte = 0.0;
		double payInnerInteFine = 0.0;
		double payOutInteFine = 0.0;
		String CurPutOutNo = "";
		int batchVaildCount = 0;	//有效的累积总记录数，超过一定数量将自动提交
		// Numbers of the bills inserted since the last commit. They are passed to
		// batchUpdateInteFine after the inserts are executed, and the list is cleared after each
		// commit.
		ArrayList<String> BillNoArr = new ArrayList<String>(); //批处理更新罚息使用
		// A fresh raw map is created for every Deduct_Data record.
		HashMap UpdatePar = null;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill();
		BackBill bb1 = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		DeductData dd = new DeductData();
		// bb inserts the new bills, while bb1 is used only for the fine update on the listed bill
		// numbers.
		bb.OpenInsertBackBill(connection);			//还款明细表新增
		bb1.OpenUpdateBackBill(connection);			//还款明细表修改
		lbs.OpenUpdateSql(connection);				//还款计划table修改
		lb.OpenUpdateLoanBalance(connection);		//台帐table修改
		dd.OpenDeleteDeductData(connection);		//清空代扣表
		ld.OpenInsertLedgerDetail(connection);
        lg.OpenUpAndInLedgerGeneral(connection);
		// The loan lookup is reused for each new loan number. Deduct_Data rows come ordered by
		// loan and term, so lb is reloaded only when the loan changes.
		String customerSql ="Select *  From Loan_Balance Where PutOutNo = ? ";
		//查询实扣金额大于零且贷款状态为0或1的代扣记录
		//排除存在转让合同号的贷款
		String sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno "
				+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" 
				+ " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 "
				+ " and lb.loanstatus in ('0','1')  "
                + " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
		PreparedStatement ps = connection.prepareStatement(customerSql);
		PreparedStatement ps1 = connection.prepareStatement(sql);
		ResultSet rs1 = ps1.executeQuery();
		try
		{
			while(rs1.next()){
				String putoutNo = rs1.getString("PutOutNo");
				// lb is reloaded when this record belongs to a different loan than the previous
				// one; records of the same loan reuse the row already loaded.
				if(CurPutOutNo.equals("") || (CurPutOutNo != null && !CurPutOutNo.equals(putoutNo))){
					//如果合同编号(CurPutOutNo)为空或者与上条记录的合同编号不相等时，重新查询贷款台帐
					ps.setString(1, putoutNo);
					ResultSet rs = ps.executeQuery();
					if(rs.next()){
		                lb.SetLoanBalance(rs);
					}
					rs.close();
					CurPutOutNo = putoutNo;
				}
				//Deduct_Data属性&客户属性
				UpdatePar = new HashMap();
				// The Pay values are copied to UpdatePar as they stand. The Actual values read
				// here serve only as caps for the waterfall below, not as the amounts recorded.
				payOverdueCorp = rs1.getDouble("PayOverdueCorp");
				ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
				payInte = rs1.getDouble("PayInte");
				ActualInte = rs1.getDouble("ActualInte");
				payInnerInte = rs1.getDouble("PayInnerInte");
				ActualInnerInte = rs1.getDouble("ActualInnerInte");
				payOutInte = rs1.getDouble("PayOutInte");
				ActualOutInte = rs1.getDouble("ActualOutInte");
				payInnerInteFine = rs1.getDouble("PayInnerInteFine");
				ActualInnerInteFine = rs1.getDouble("ActualInnerInteFine");
				payOutInteFine = rs1.getDouble("PayOutInteFine");
				ActualOutInteFine = rs1.getDouble("ActualOutInteFine");
				payAmount1 = rs1.getDouble("PayAmount1");
				ActualPayamount1 = rs1.getDouble("ActualPayAmount1");
				actualAmount = rs1.getDouble("ActualAmount1");
				rs1.getDouble("ActualAmount2");
				rs1.getDouble("ActualAmount3");
				String DeductAccNo1 = "";	//第一个代扣账号
				String DeductAccNo2 = "";	//第二个代扣账号
				String DeductAccNo = rs1.getString("DeductAccNo");
				rs1.getString("DeductAccNo1");
				rs1.getString("DeductAccNo2");
				// leftAmt starts at 0, so when the whole amount goes to the service fee, every
				// later component is recorded as 0.
				double leftAmt = 0.0;
				UpdatePar = SetInputPara(UpdatePar, "LoanTerm", lb.getLoanTerm());
				UpdatePar = SetInputPara(UpdatePar, "BusinessType", lb.getBusinessType());
				UpdatePar = SetInputPara(UpdatePar, "PayCurrentCorp", rs1.getDouble("PayCurrentCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayInte", payInte);
				UpdatePar = SetInputPara(UpdatePar, "ActualCurrentCorp", rs1.getDouble("ActualCurrentCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayDefaultCorp", rs1.getDouble("PayDefaultCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayInnerInte", payInnerInte,false);
				UpdatePar = SetInputPara(UpdatePar, "ActualDefaultCorp", rs1.getDouble("ActualDefaultCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayOverdueCorp", payOverdueCorp,false);
				UpdatePar = SetInputPara(UpdatePar, "PayOutInte", payOutInte,false);
				UpdatePar = SetInputPara(UpdatePar, "PayInnerInteFine", payInnerInteFine,false);
				UpdatePar = SetInputPara(UpdatePar, "PayOutInteFine", payOutInteFine,false);
				UpdatePar = SetInputPara(UpdatePar, "OrgID", lb.getOrgID(),false);
				UpdatePar = SetInputPara(UpdatePar, "GracePeriod", lb.getGracePeriod(),false);
				UpdatePar = SetInputPara(UpdatePar, "TransNo", TransNo,false);
				UpdatePar = SetInputPara(UpdatePar, "BillType", "22",false);
				UpdatePar = SetInputPara(UpdatePar, "AccountFlag", rs1.getString("AccountFlag"),false);
				UpdatePar = SetInputPara(UpdatePar, "AccDate", AccDate,false);
				UpdatePar = SetInputPara(UpdatePar, "DeductType", "B",false);
				UpdatePar = SetInputPara(UpdatePar, "ReturnChannel", ReturnChannel,false);
				UpdatePar = SetInputPara(UpdatePar, "PutOutNo", putoutNo,false);
				UpdatePar = SetInputPara(UpdatePar, "STerm", rs1.getInt("STerm"),false);
				UpdatePar = SetInputPara(UpdatePar, "AheadNum", rs1.getInt("AheadNum"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayDate", rs1.getString("PayDate"),false);
				UpdatePar = SetInputPara(UpdatePar, "Currency", lb.getCurrency(),false);
	    		// Both secondary deduction accounts are sent as empty strings.
	    		UpdatePar = SetInputPara(UpdatePar, "DeductAccNo1", DeductAccNo1, false);	//代扣账号1(统一置空)
	    		UpdatePar = SetInputPara(UpdatePar, "DeductAccNo2", DeductAccNo2, false);	//代扣账号2(统一置空)
	    		UpdatePar = SetInputPara(UpdatePar, "PayAmount1", payAmount1, false);
				// Records with no collected amount produce no bill, but they still reach the
				// delete below.
				if(actualAmount > 0){
					//实扣总金额大于零时生成还款明细
					BillNo += 1;
					// The bill counter advances only for records that produce a bill, so numbers
					// stay consecutive within the run.
					BillNoDate = currentYM + NumberTools.lPad(BillNo, 8, '0');
					SerialNo = TransNo + BillNoDate;
					// The waterfall order is service fee, outer interest fine, inner interest
					// fine, outer interest, inner interest, interest, overdue principal, each
					// capped. For example, take 150 collected, fee 20, outer fine 5, outer
					// interest 10, interest 30, overdue principal 200 and the inner items 0. The
					// record gets 20, 5, 0, 10, 0, 30 and 85. Money left after overdue principal
					// is not assigned to any key.
					if(actualAmount > ActualPayamount1) {
						//实扣总金额大于每期应扣服务费时先扣服务费
						leftAmt = actualAmount - ActualPayamount1;
						UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", ActualPayamount1);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", actualAmount);
					}
					if(leftAmt > ActualOutInteFine){
						//剩余金额大于当期罚息时先扣罚息
						leftAmt = leftAmt - ActualOutInteFine;
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInteFine", ActualOutInteFine);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInteFine", leftAmt);
						leftAmt = 0.0;
					}
					if(leftAmt > ActualInnerInteFine){
						//剩余金额大于当期内部挂账逾期罚息时先扣内部挂账罚息
						leftAmt = leftAmt - ActualInnerInteFine;
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInteFine", ActualInnerInteFine);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInteFine", leftAmt);
						leftAmt = 0.0;
					}
					if(leftAmt > ActualOutInte){
						//剩余金额大于逾期利息时先扣逾期利息
						leftAmt = leftAmt - ActualOutInte;
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInte", ActualOutInte);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInte", leftAmt);
						leftAmt = 0.0;
					}
					if(leftAmt > ActualInnerInte){
						//剩余金额大于逾期内部挂账利息时先扣逾期内部挂账利息
						leftAmt = leftAmt - ActualInnerInte;
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInte", ActualInnerInte);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInte", leftAmt);
						leftAmt = 0.0;
					}
					if(leftAmt > ActualInte){
						//剩余金额大于当期利息时先扣当期利息
						leftAmt = leftAmt - ActualInte;
						UpdatePar = SetInputPara(UpdatePar, "ActualInte", ActualInte);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualInte", leftAmt);
						leftAmt = 0.0;
					}
					if(leftAmt > ActualOverdueCorp){
						//剩余金额大于当期逾期本金时先扣逾期本金
						leftAmt = leftAmt - ActualOverdueCorp;
						UpdatePar = SetInputPara(UpdatePar, "ActualOverdueCorp", ActualOverdueCorp);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualOverdueCorp", leftAmt);
						leftAmt = 0.0;
					}
					//还款单号、流水号、扣款账号、贷款余额
					UpdatePar = SetInputPara(UpdatePar, "BillNo", BillNoDate, false);
					// SerialNo is TransNo followed by the new bill number.
					UpdatePar = SetInputPara(UpdatePar, "SerialNo", SerialNo, false);	//明细流水号(TransNo + BillNo)
		    		UpdatePar = SetInputPara(UpdatePar, "DeductAccNo", DeductAccNo, false);
		    		// LoanBalance is the loan's normal plus overdue balance as loaded, taken
		    		// before CalcLoanBalance changes the loan object.
		    		UpdatePar = SetInputPara(UpdatePar, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
		    		UpdatePar = SetInputPara(UpdatePar, "OverDueInte", rs1.getDouble("OverDueInte"), false);
					// CalcLoanPay fills the bill, the schedule row and the loan before LedgerDeal;
					// the three rows are queued after it.
					CalcLoanPay clp = new CalcLoanPay();
					clp.CalcBackBill(UpdatePar, bb);
					clp.CalcLoanBackStatus(UpdatePar, lbs);
					clp.CalcLoanBalance(UpdatePar, lb);
					LedgerDeal(ld, lg, UpdatePar, register("LoanBalance", lb).register("BackBill", bb));
					//新增还款明细
					bb.InsertBackBill();
					lbs.UpdateSql();
					lb.UpdateLoanBalance();
					// The bill number is kept for the fine update that runs after the insert
					// batch.
					BillNoArr.add(BillNoDate);
					//增加本方法处理的总数
					batchVaildCount += 1;
				}
				// Deletes the Deduct_Data record by loan, term, early-repayment number and account
				// flag for every record read, whether or not a bill was made.
				dd.DeleteDeductData(putoutNo, getIntInputPara(UpdatePar, "STerm"), getIntInputPara(UpdatePar, "AheadNum"), rs1.getString("AccountFlag"));
				// Only records that produced a bill count towards the 500-record commit. At each
				// commit all queued batches run, fines are updated for the listed bills, the
				// transaction is committed and the list is cleared.
				if(batchVaildCount >= commitCount){
					batchVaildCount = 0;		//初始化变量
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					dd.executeBatch();
		            ld.executeBatch();
		            lg.executeBatch();
		            bb1.batchUpdateInteFine(BillNoArr, connection);
		            connection.commit();
		            BillNoArr.clear();
				}
			}
			// Flushes the remainder and commits once more. On any exception the uncommitted part
			// is rolled back and the error rethrown, while the earlier 500-record commits remain.
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			dd.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            bb1.batchUpdateInteFine(BillNoArr, connection);
            BillNoArr.clear();
			connection.commit();
			bb.close();
			bb1.close();
			lbs.close();
			lb.close();
			dd.close();
			ld.close();
			lg.close();
			rs1.close();
			ps.close();
			ps1.close();
		}catch (Exception e) {
			connection.rollback();
			throw e;
		}


	}


	/**
	 * 	批量贷款分期还款
	 * @param : TransNo      交易流水号
	 * @param : AccDate      记账日期
	 * @throws Exception
	 */
	public void BatchPayAccLF(String TransNo,String AccDate,Connection con) throws Exception {	
		// Daily batch over schedule rows due on AccDate for loans in status 0, 1 or 10 with
		// transfer mode 2, no commonflag and a term other than 999. Each row with a positive
		// PayAmount1 becomes a type 11 bill, whose actual amounts come from spreading the unpaid
		// part of PayAmount1 over the row's actual columns. Bills, loans and ledger entries are
		// written, fines are updated and the work is committed every 500 bills.
		String SendDate = DateTools.getStringDate(AccDate);  								//获取发送日期
		// Bill numbers are the getStringDate form of AccDate followed by an eight-digit counter
		// that continues from the highest existing one.
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", SendDate,8,con);			//取得最大流水号
		String SerialNo = "";
		String DefaultFlag = "",LoanTerm = "",BusinessType = "";					        //贷款期限
    	String LoanBalance_PutOutNo = "";  			//LoanBalance 借据号
    	double ActualLoanBalance = 0,PayLoanBalance = 0;  								
    	double ActualInteBalance = 0,PayInteBalance = 0;  								
    	double ActualInneInte = 0,PayInneInte = 0;  								
    	double ActualOutInte = 0,PayOutInte = 0;  									
    	double ActualCInteBalance = 0,PayCInteBalance = 0;  									
    	double ActualInneInCInte = 0,PayInneInCInte = 0;  									
    	double ActualOutInCInte = 0,PayOutInCInte = 0;  									
    	double ActualCDefaultBalance = 0,PayCDefaultBalance = 0;				  									
    	double ActualInneCDeInte = 0,PayInneCDeInte = 0;				  									
    	double ActualOutCDeInte = 0,PayOutCDeInte = 0;    	
		String BillNos="";
		ArrayList<String> strArray = new ArrayList<String>();  // 批量更新list
		int iCount = 0;
		LedgerDetail CreateLedgerDetailObject = new LedgerDetail();
    	LedgerGeneral CreateLedgerGeneralObject = new LedgerGeneral();
		BackBill CreateBackBillObject = new BackBill();
		BackBill BackBillUpdate = new BackBill();
		LoanBackStatus CreateLoanBSObject = new LoanBackStatus();
    	LoanBalance CreateLoanBalanceObject = new LoanBalance();
		CreateBackBillObject.OpenInsertBackBill(con);
		BackBillUpdate.OpenUpdateBackBill(con);
		CreateLoanBSObject.OpenUpdateSql(con);
		CreateLoanBalanceObject.OpenUpdateLoanBalance(con);
		CreateLedgerDetailObject.OpenInsertLedgerDetail(con);
		CreateLedgerGeneralObject.OpenUpAndInLedgerGeneral(con);
		
		ResultSet rsLoanBalance = null;
		PreparedStatement ps_LoanBalance = con.prepareStatement("Select * From Loan_Balance Where PutOutNo = ? ");
		// Rows are ordered by loan and term, which the loan cache below relies on.
		PreparedStatement ps_LoanBackStatus = con.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null  and lb.transmodle='2'  and ls.paydate=? and ls.sterm<>999 order by ls.putoutno,ls.sterm ");
		ps_LoanBackStatus.setString(1, AccDate);
		ResultSet rsLoanBackStatus = ps_LoanBackStatus.executeQuery();
		
		try{
			while(rsLoanBackStatus.next()){
			//取得借据
			String PutOutNo = rsLoanBackStatus.getString("PutOutNo");
			// The loan row is reloaded only when the loan number changes.
			if(LoanBalance_PutOutNo.equals("") || !LoanBalance_PutOutNo.equals(PutOutNo)){
				ps_LoanBalance.setString(1, PutOutNo);
				rsLoanBalance = ps_LoanBalance.executeQuery();
				if(rsLoanBalance.next()) CreateLoanBalanceObject.SetLoanBalance(rsLoanBalance);	
				rsLoanBalance.close();
				LoanBalance_PutOutNo = PutOutNo;
			}
			// A fresh raw map is created for every schedule row.
			HashMap InputPara = new HashMap();
			//应归还本息
	    	double PayCorp = rsLoanBackStatus.getDouble("PayOverdueCorp"), ActualCorp = rsLoanBackStatus.getDouble("ActualOverdueCorp");
	    	double PayInte = rsLoanBackStatus.getDouble("PayInte"), ActualInte = rsLoanBackStatus.getDouble("ActualInte");
	    	double PayInnerInte = rsLoanBackStatus.getDouble("PayInnerInte"), ActualInnerInte = rsLoanBackStatus.getDouble("ActualInnerInte");
	    	PayOutInte = rsLoanBackStatus.getDouble("PayOutInte"); ActualOutInte = rsLoanBackStatus.getDouble("ActualOutInte");
	    	double PayInnerInteFine = rsLoanBackStatus.getDouble("PayInnerInteFine"), ActualInnerInteFine = rsLoanBackStatus.getDouble("ActualInnerInteFine");
	    	double PayOutInteFine = rsLoanBackStatus.getDouble("PayOutInteFine"), ActualOutInteFine = rsLoanBackStatus.getDouble("ActualOutInteFine");
	    	double PayCPayCorp =rsLoanBackStatus.getDouble("PayAmount1"), ActualCPayCorp = rsLoanBackStatus.getDouble("ActualPayAmount1");

	    	// The running balances start from the row's recorded actual amounts and are reduced as
	    	// RemainAmt is spread over them.
	    	ActualCInteBalance = ActualOutInteFine;  //剩余表外罚息
	    	ActualInneCDeInte = ActualInnerInteFine;	//剩余表内罚息
	    	ActualOutCDeInte = ActualOutInte;	
	    	ActualInneInCInte = ActualInnerInte;  
	    	ActualInteBalance = ActualInte;
	    	ActualLoanBalance = ActualCorp;
    	
			InputPara = SetInputPara(InputPara,"LoanTerm", CreateLoanBalanceObject.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",CreateLoanBalanceObject.getBusinessType());
     		InputPara = SetInputPara(InputPara,"PayInte",PayInte);
     		InputPara = SetInputPara(InputPara,"PayInnerInte",PayInnerInte);
     		InputPara = SetInputPara(InputPara,"PayOutInte",PayOutInte);    
     		InputPara = SetInputPara(InputPara,"PayOverdueCorp",PayCorp);
     		InputPara = SetInputPara(InputPara,"PayInnerInteFine",PayInnerInteFine);
     		InputPara = SetInputPara(InputPara,"PayOutInteFine",PayOutInteFine);     		
     		InputPara = SetInputPara(InputPara,"OrgID",CreateLoanBalanceObject.getOrgID());
			InputPara = SetInputPara(InputPara,"GracePeriod",CreateLoanBalanceObject.getGracePeriod());
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillType","11");
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","B");
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
			InputPara = SetInputPara(InputPara,"STerm", rsLoanBackStatus.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum", rsLoanBackStatus.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"PayDate", rsLoanBackStatus.getString("PayDate"));
     		InputPara = SetInputPara(InputPara,"Currency",CreateLoanBalanceObject.getCurrency());
     		InputPara = SetInputPara(InputPara,"PayAmount1",PayCPayCorp);
     		InputPara = SetInputPara(InputPara,"BankCodeNo",CreateLoanBalanceObject.getBankCodeNo());
     		InputPara = SetInputPara(InputPara,"CustomerType",CreateLoanBalanceObject.getCustomerType());
		    InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());
		    
		    //转让摊销金额
		    double AvgFeeAmt = 0.00d;
		    // AvgFeeAmt is set only for the listed bank code with business type 1010160. It is the
		    // balance of subject 240101001 divided by the loan's CTerm less this row's term, so
		    // 1200 with 12 - 8 gives 300. When the difference is 0, it stays 0.
		    if("RL20150105000002".equals(CreateLoanBalanceObject.getBankCodeNo()) && "1010160".equals(CreateLoanBalanceObject.getBusinessType()))
		    {
		    	String SubjectNo = "240101001";
		    	HashMap AccountBalance = LedgerGeneral.getBalance(CreateLoanBalanceObject.getPutOutNo(),con);
		    	double Balance = NumberTools.toDouble(((Double)AccountBalance.get(SubjectNo)).doubleValue());
		    	int CTerm = CreateLoanBalanceObject.getCTerm() - rsLoanBackStatus.getInt("STerm");
		    	if(CreateLoanBalanceObject.getBusinessType().equals("1010160") && CTerm != 0)
		    	{		    	
		    		AvgFeeAmt = Balance / CTerm;
		    	}
		    }
			InputPara = SetInputPara(InputPara,"AvgFeeAmt", AvgFeeAmt);
			// Rows whose PayAmount1 is 0 or less produce no bill and no updates.
			if(PayCPayCorp > 0.00d){
				MaxNo++;
				//BillNo生成规则：(8位日期+8位流水号)
				BillNos = SendDate+NumberTools.lPad(MaxNo, 8, '0');
				//组成交易流水号
				SerialNo = TransNo+BillNos;
				double RemainAmt =0.00d;
				// RemainAmt is the unpaid part of PayAmount1, 0 when fully paid, and
				// ActualPayAmount1 records the smaller of paid and due. RemainAmt then goes, in
				// order, to outer interest fine, inner interest fine, outer interest, inner
				// interest, interest and overdue principal, each capped by the row's recorded
				// actual value. With PayAmount1 50, ActualPayAmount1 20, outer fine 10, inner fine
				// 0 and outer interest 40, RemainAmt 30 gives 10 to the outer fine and 20 to outer
				// interest.
				if(PayCPayCorp > ActualCPayCorp){ //应还款大于实还款
					RemainAmt = PayCPayCorp - ActualCPayCorp;
					InputPara = SetInputPara(InputPara,"ActualPayAmount1",ActualCPayCorp);
					ActualCPayCorp = 0.00d;
				}else{						//应还款小于等于实还款
					InputPara = SetInputPara(InputPara,"ActualPayAmount1",PayCPayCorp);
					ActualCPayCorp = ActualCPayCorp - PayCPayCorp;
				}
				//表外罚息剩余欠款
				if(RemainAmt > ActualCInteBalance){
					RemainAmt = RemainAmt - ActualCInteBalance;
					InputPara = SetInputPara(InputPara,"ActualOutInteFine",ActualCInteBalance);
					ActualCInteBalance = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualOutInteFine",RemainAmt);
					ActualCInteBalance = ActualCInteBalance - RemainAmt;
					RemainAmt =0.00d;
				}

				//表内罚息剩余欠款
				if(RemainAmt > ActualInneCDeInte){
					RemainAmt = RemainAmt - ActualInneCDeInte;
					InputPara = SetInputPara(InputPara,"ActualInnerInteFine",ActualInneCDeInte);
					ActualInneCDeInte = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualInnerInteFine",RemainAmt);
					ActualInneCDeInte = ActualInneCDeInte - RemainAmt;
					RemainAmt =0.00d;
				}
				//表外利息剩余欠款
				if(RemainAmt > ActualOutCDeInte){
					RemainAmt = RemainAmt - ActualOutCDeInte;
					InputPara = SetInputPara(InputPara,"ActualOutInte",ActualOutCDeInte);
					ActualOutCDeInte = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualOutInte",RemainAmt);
					ActualOutCDeInte = ActualOutCDeInte - RemainAmt;
					RemainAmt =0.00d;
				}
				
				//表内利息剩余欠款
				if(RemainAmt > ActualInneInCInte){
					RemainAmt = RemainAmt - ActualInneInCInte;
					InputPara = SetInputPara(InputPara,"ActualInnerInte",ActualInneInCInte);
					ActualInneInCInte = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualInnerInte",RemainAmt);
					ActualInneInCInte = ActualInneInCInte - RemainAmt;
					RemainAmt =0.00d;
				}				
				//应收利息剩余欠款
				if(RemainAmt > ActualInteBalance){
					RemainAmt = RemainAmt - ActualInteBalance;
					InputPara = SetInputPara(InputPara,"ActualInte",ActualInteBalance);
					ActualInteBalance = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualInte",RemainAmt);
					ActualInteBalance = ActualInteBalance - RemainAmt;
					RemainAmt =0.00d;
				}
				//逾期本金剩余欠款
				if(RemainAmt > ActualLoanBalance){
					// Whatever is left after overdue principal is not recorded under any key.
					RemainAmt = RemainAmt - ActualLoanBalance;
					InputPara = SetInputPara(InputPara,"ActualOverdueCorp",ActualLoanBalance);
					ActualLoanBalance = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualOverdueCorp",RemainAmt);
					ActualLoanBalance = ActualLoanBalance - RemainAmt;
					RemainAmt =0.00d;
				}
				
				InputPara = SetInputPara(InputPara,"BillNo",BillNos);
				InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
				// CalcLoanPay fills the bill and then the loan before LedgerDeal posts.
				CalcLoanPay CalcPayObject = new CalcLoanPay();
				//根据实还金额，生成还款计划
				CalcPayObject.CalcBackBill(InputPara, CreateBackBillObject);
				//计算后更新LoanBalance实际利息剩余欠款
				CalcPayObject.CalcLoanBalance(InputPara, CreateLoanBalanceObject);
				
				//组合账务处理相关信息
				RegisterLoanObject LedgerDealInfo = register("LoanBalance", CreateLoanBalanceObject).register("BackBill", CreateBackBillObject);
				LedgerDeal(CreateLedgerDetailObject, CreateLedgerGeneralObject, InputPara, LedgerDealInfo);//账务处理
				
				// Queued after LedgerDeal. The bill number is kept for batchUpdateInteFine, which
				// runs after the inserts are executed.
				CreateBackBillObject.InsertBackBill();	
				CreateLoanBSObject.UpdateSql();	
				CreateLoanBalanceObject.UpdateLoanBalance();
				strArray.add(BillNos);
				iCount++;
			}
			
			//提交，并释放资源
			if(iCount >= 500){//批量提交
				// Every 500 bills, the bill inserts, schedule, loan, detail and general batches
				// are executed, fines are updated for the listed bills, and the work is committed;
				// the final flush after the loop does the same.
				iCount = 0;		
				//先插入BackBill，再更新BackBill
				CreateBackBillObject.executeBatch();  // 插入回款结构表
				CreateLoanBSObject.executeBatch();
				CreateLoanBalanceObject.executeBatch();
				CreateLedgerDetailObject.executeBatch();
				CreateLedgerGeneralObject.executeBatch();
				BackBillUpdate.batchUpdateInteFine(strArray,con);
				con.commit();
				strArray.clear();
			}
		}
			
		CreateBackBillObject.executeBatch();  // 插入回款结构表
		CreateLoanBSObject.executeBatch();
		CreateLoanBalanceObject.executeBatch();
		CreateLedgerDetailObject.executeBatch();
		CreateLedgerGeneralObject.executeBatch();
		BackBillUpdate.batchUpdateInteFine(strArray,con);
		strArray.clear();

		con.commit();
		
		//释放动态资源
		CreateBackBillObject.close();
		BackBillUpdate.close();
		CreateLoanBSObject.close();
		CreateLoanBalanceObject.close();
		CreateLedgerDetailObject.close();
		CreateLedgerGeneralObject.close();
		rsLoanBackStatus.close();
		ps_LoanBalance.close();
		ps_LoanBackStatus.close();
		}catch(Exception e){
			// Only work done after the last commit is rolled back.
			con.rollback();
			throw e;
		}	
	}

	
	/**
	 * 	批量贷款计划还款
	 * @param : TransNo      交易流水号
	 * @throws Exception
	 */
	public void BatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String, String> Attribute,String BatchSerialNo,Connection con) throws Exception {	
		
		// Posts one schedule term of one loan as a type 11 bill with deduct type B and the given
		// batch serial number. Attribute supplies the term, accounting date and channel under the
		// keys Sterm, ACCDATE and TranSchannel. The loan must be in status 0 or 1 with no
		// commonflag; otherwise no row is read and only the empty final flush and commit run.
		// Every matching row gets a bill, whatever its amounts.
		String Sterm = DataConvert.toString(Attribute.get("Sterm"));
		String AccDate = DataConvert.toString(Attribute.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(Attribute.get("TranSchannel"));					//批量或者实时还款标记
		
		// Bill numbers continue from the highest existing number for the getStringDate form of
		// AccDate, padded to eight digits.
		String SendDate = DateTools.getStringDate(AccDate);  				//获取发送日期
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", SendDate,8,con);			//取得最大流水号
		String SerialNo = "";
		
		String LoanTerm = "",BusinessType = "";					        //贷款期限
		String LoanBalance_PutOutNo = "";  								    
		String BillNos="";
		int iCount = 0;
		
		LedgerDetail CreateLedgerDetailObject = new LedgerDetail();
		LedgerGeneral CreateLedgerGeneralObject = new LedgerGeneral();
		BackBill CreateBackBillObject = new BackBill();
		LoanBackStatus CreateLoanBSObject = new LoanBackStatus();
		LoanBalance CreateLoanBalanceObject = new LoanBalance();
		
		CreateBackBillObject.OpenInsertBackBill(con);
		CreateLoanBSObject.OpenUpdateSql(con);
		CreateLoanBalanceObject.OpenUpdateLoanBalance(con);
		CreateLedgerDetailObject.OpenInsertLedgerDetail(con);
		CreateLedgerGeneralObject.OpenUpAndInLedgerGeneral(con);
		
		ResultSet rsLoanBalance = null;
		PreparedStatement ps_LoanBalance = con.prepareStatement("Select * From Loan_Balance Where  PutOutNo = ? ");
		PreparedStatement ps_LoanBackStatus = con.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null  and ls.sterm=? and ls.putoutno=?  ");
		ps_LoanBackStatus.setString(1, Sterm);
		ps_LoanBackStatus.setString(2, PutOutNo);
		ResultSet rsLoanBackStatus = ps_LoanBackStatus.executeQuery();
		
		try{
			while(rsLoanBackStatus.next()){ 
			
				//借据号
				String PutOutNo_in = rsLoanBackStatus.getString("PutOutNo");
					// The loan row is reloaded for every schedule row, with no cache by loan
					// number.
					ps_LoanBalance.setString(1, PutOutNo_in);
					rsLoanBalance = ps_LoanBalance.executeQuery();
					if(rsLoanBalance.next()) CreateLoanBalanceObject.SetLoanBalance(rsLoanBalance);	
					rsLoanBalance.close();
		
				// Only the dc columns of the schedule row are passed as amounts; the calculator
				// works from those.
				HashMap InputPara = new HashMap();
									
				InputPara = SetInputPara(InputPara,"LoanTerm", CreateLoanBalanceObject.getLoanTerm());
				InputPara = SetInputPara(InputPara,"BusinessType",CreateLoanBalanceObject.getBusinessType());
				InputPara = SetInputPara(InputPara,"OrgID",CreateLoanBalanceObject.getOrgID());
				InputPara = SetInputPara(InputPara,"GracePeriod",CreateLoanBalanceObject.getGracePeriod());
				InputPara = SetInputPara(InputPara,"TransNo",TransNo);
				InputPara = SetInputPara(InputPara,"BillType","11");
				InputPara = SetInputPara(InputPara,"AccDate",AccDate);
				InputPara = SetInputPara(InputPara,"DeductType","B");
				InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo_in);
				InputPara = SetInputPara(InputPara,"STerm", rsLoanBackStatus.getInt("STerm"));
				InputPara = SetInputPara(InputPara,"AheadNum", rsLoanBackStatus.getInt("AheadNum"));
				InputPara = SetInputPara(InputPara,"PayDate", rsLoanBackStatus.getString("PayDate"));//计划还款日
	     		InputPara = SetInputPara(InputPara,"Currency",CreateLoanBalanceObject.getCurrency());
				InputPara = SetInputPara(InputPara,"BankCodeNo",CreateLoanBalanceObject.getBankCodeNo());
				InputPara = SetInputPara(InputPara,"CustomerType",CreateLoanBalanceObject.getCustomerType());
			    InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());
			  
			    //定义回款结构表
			    InputPara = SetInputPara(InputPara,"dcPayCorp",rsLoanBackStatus.getDouble("dcPayCorp"));
	     		InputPara = SetInputPara(InputPara,"dcActualCorp",rsLoanBackStatus.getDouble("dcActualCorp"));
	     		InputPara = SetInputPara(InputPara,"dcPayInte",rsLoanBackStatus.getDouble("dcPayInte"));
	     		InputPara = SetInputPara(InputPara,"dcActualInte",rsLoanBackStatus.getDouble("dcActualInte"));
	     		InputPara = SetInputPara(InputPara,"dcPayInnerFine",rsLoanBackStatus.getDouble("dcPayInnerFine"));
	     		InputPara = SetInputPara(InputPara,"dcActualInnerFine",rsLoanBackStatus.getDouble("dcActualInnerFine"));
	     		InputPara = SetInputPara(InputPara,"dcPayOutFine",rsLoanBackStatus.getDouble("dcPayOutFine"));
	     		InputPara = SetInputPara(InputPara,"dcActualOutFine",rsLoanBackStatus.getDouble("dcActualOutFine"));
	     		InputPara = SetInputPara(InputPara,"dcPayDate",rsLoanBackStatus.getString("dcPayDate"));
	     		InputPara = SetInputPara(InputPara,"dcStatus",rsLoanBackStatus.getString("dcStatus"));
	     		InputPara = SetInputPara(InputPara,"TranSchannel",TranSchannel);
	     		
					//BillNo生成规则：(8位日期+8位流水号)
					MaxNo++;
					BillNos = SendDate+NumberTools.lPad(MaxNo, 8, '0');
					SerialNo = TransNo+BillNos;					//组成交易流水号
					InputPara = SetInputPara(InputPara,"BillNo",BillNos);
					InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			 
					CalcLoanPay CalcPayObject = new CalcLoanPay();
					
					//根据实还金额，生成还款计划
					CalcPayObject.CalcBackBill(InputPara, CreateBackBillObject);
					
					//组合账务信息
					RegisterLoanObject LedgerDealInfo = register("LoanBalance", CreateLoanBalanceObject).register("BackBill", CreateBackBillObject);
					
					// The batch serial number is set after CalcBackBill has filled the bill and
					// before the insert is queued.
					CreateBackBillObject.setBatchSerialNo(BatchSerialNo);  //保存批量的批次号

					LedgerDeal(CreateLedgerDetailObject, CreateLedgerGeneralObject, InputPara, LedgerDealInfo);//账务处理
					
					CreateBackBillObject.InsertBackBill();	
					CreateLoanBSObject.UpdateSql();	
					CreateLoanBalanceObject.UpdateLoanBalance();

					iCount++;
			
			// Commits every 500 bills and once more after the loop; a failure rolls back to the
			// last commit and rethrows.
			if(iCount >= 500){//批量提交
				iCount = 0;			
				CreateBackBillObject.executeBatch();  // 插入回款结构表
				CreateLoanBSObject.executeBatch();
				CreateLoanBalanceObject.executeBatch();
				CreateLedgerDetailObject.executeBatch();
				CreateLedgerGeneralObject.executeBatch();
				con.commit();
			}
		}
		CreateBackBillObject.executeBatch();
		CreateLoanBSObject.executeBatch();
		CreateLoanBalanceObject.executeBatch();
		CreateLedgerDetailObject.executeBatch();
		CreateLedgerGeneralObject.executeBatch();
		con.commit();
		
		//释放动态资源
		CreateBackBillObject.close();
		CreateLoanBSObject.close();
		CreateLoanBalanceObject.close();
		CreateLedgerDetailObject.close();
		CreateLedgerGeneralObject.close();
		rsLoanBackStatus.close();
		ps_LoanBalance.close();
		ps_LoanBackStatus.close();
		}catch(Exception e){
			con.rollback();
			throw e;
		}	
	}
	/**
	 * 	批量贷款计划还款(Transmodle为3、4的借据)
	 * @param : TransNo      交易流水号
	 * @throws Exception
	 */
	public void IRRBatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String, String> Attribute,String BatchSerialNo,Connection con) throws Exception {	
		
		// A variant of BatchPayAccSZ for loans with transfer mode 3 or 4. The bill type is 04,
		// PayCorpInte adds dcPayCorp and dcPayInte, and only the bill insert is queued per row.
		// Ledger general is opened with OpenUpdateLedgerGeneral, not the update-and-insert form
		// used by the other methods.
		String Sterm = DataConvert.toString(Attribute.get("Sterm"));
		String AccDate = DataConvert.toString(Attribute.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(Attribute.get("TranSchannel"));					//批量或者实时还款标记
		
		String SendDate = DateTools.getStringDate(AccDate);  				//获取发送日期
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", SendDate,8,con);			//取得最大流水号
		String SerialNo = "";
		
		String LoanTerm = "",BusinessType = "";					        //贷款期限
		String LoanBalance_PutOutNo = "";  								    
		String BillNos="";
		int iCount = 0;
		
		LedgerDetail CreateLedgerDetailObject = new LedgerDetail();
		LedgerGeneral CreateLedgerGeneralObject = new LedgerGeneral();
		BackBill CreateBackBillObject = new BackBill();
		LoanBackStatus CreateLoanBSObject = new LoanBackStatus();
		LoanBalance CreateLoanBalanceObject = new LoanBalance();
		
		CreateBackBillObject.OpenInsertBackBill(con);
		CreateLoanBSObject.OpenUpdateSql(con);
		CreateLoanBalanceObject.OpenUpdateLoanBalance(con);
		CreateLedgerDetailObject.OpenInsertLedgerDetail(con);
		CreateLedgerGeneralObject.OpenUpdateLedgerGeneral(con);
		
		ResultSet rsLoanBalance = null;
		PreparedStatement ps_LoanBalance = con.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// Both queries restrict to transfer modes 3 and 4, so a loan of any other mode yields no
		// rows and no bill.
		PreparedStatement ps_LoanBackStatus = con.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps_LoanBackStatus.setString(1, Sterm);
		ps_LoanBackStatus.setString(2, PutOutNo);
		ResultSet rsLoanBackStatus = ps_LoanBackStatus.executeQuery();
		
		try{
			while(rsLoanBackStatus.next()){
			
			//借据号
			String PutOutNo_in = rsLoanBackStatus.getString("PutOutNo");
				ps_LoanBalance.setString(1, PutOutNo_in);
				rsLoanBalance = ps_LoanBalance.executeQuery();
				if(rsLoanBalance.next()) CreateLoanBalanceObject.SetLoanBalance(rsLoanBalance);	
				rsLoanBalance.close();
	
			HashMap InputPara = new HashMap();
								
			InputPara = SetInputPara(InputPara,"LoanTerm", CreateLoanBalanceObject.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",CreateLoanBalanceObject.getBusinessType());
			InputPara = SetInputPara(InputPara,"OrgID",CreateLoanBalanceObject.getOrgID());
			InputPara = SetInputPara(InputPara,"GracePeriod",CreateLoanBalanceObject.getGracePeriod());
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			// Type 04 and deduct type B mark these as batch bills for the IRR modes.
			InputPara = SetInputPara(InputPara,"BillType","04");
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","B");
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo_in);
			InputPara = SetInputPara(InputPara,"STerm", rsLoanBackStatus.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum", rsLoanBackStatus.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"PayDate", rsLoanBackStatus.getString("PayDate"));//计划还款日
     		InputPara = SetInputPara(InputPara,"Currency",CreateLoanBalanceObject.getCurrency());
			InputPara = SetInputPara(InputPara,"BankCodeNo",CreateLoanBalanceObject.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"CustomerType",CreateLoanBalanceObject.getCustomerType());
		    InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());
		  
		    //定义回款结构表
		    InputPara = SetInputPara(InputPara,"dcPayCorp",rsLoanBackStatus.getDouble("dcPayCorp"));
     		InputPara = SetInputPara(InputPara,"dcActualCorp",rsLoanBackStatus.getDouble("dcActualCorp"));
     		InputPara = SetInputPara(InputPara,"dcPayInte",rsLoanBackStatus.getDouble("dcPayInte"));
     		InputPara = SetInputPara(InputPara,"dcActualInte",rsLoanBackStatus.getDouble("dcActualInte"));
     		InputPara = SetInputPara(InputPara,"dcPayInnerFine",rsLoanBackStatus.getDouble("dcPayInnerFine"));
     		InputPara = SetInputPara(InputPara,"dcActualInnerFine",rsLoanBackStatus.getDouble("dcActualInnerFine"));
     		InputPara = SetInputPara(InputPara,"dcPayOutFine",rsLoanBackStatus.getDouble("dcPayOutFine"));
     		InputPara = SetInputPara(InputPara,"dcActualOutFine",rsLoanBackStatus.getDouble("dcActualOutFine"));
     		InputPara = SetInputPara(InputPara,"dcPayDate",rsLoanBackStatus.getString("dcPayDate"));
     		InputPara = SetInputPara(InputPara,"dcStatus",rsLoanBackStatus.getString("dcStatus"));
     		InputPara = SetInputPara(InputPara,"TranSchannel",TranSchannel);
     		//应收本金 + 应收利息
     		InputPara = SetInputPara(InputPara,"PayCorpInte",rsLoanBackStatus.getDouble("dcPayCorp")+rsLoanBackStatus.getDouble("dcPayInte"));
					//BillNo生成规则：(8位日期+8位流水号)
					MaxNo++;
					// Bill numbering follows BatchPayAccSZ: the getStringDate form of AccDate
					// followed by an eight-digit counter continuing from the highest existing
					// number.
					BillNos = SendDate+NumberTools.lPad(MaxNo, 8, '0');
					SerialNo = TransNo+BillNos;					//组成交易流水号
					InputPara = SetInputPara(InputPara,"BillNo",BillNos);
					InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			 
					CalcLoanPay CalcPayObject = new CalcLoanPay();
					
					//根据实还金额，生成还款计划
					CalcPayObject.CalcBackBill(InputPara, CreateBackBillObject);
					
					//组合账务信息
					RegisterLoanObject LedgerDealInfo = register("LoanBalance", CreateLoanBalanceObject).register("BackBill", CreateBackBillObject);
					
					// The batch serial number is applied after CalcBackBill and before the insert
					// is queued.
					CreateBackBillObject.setBatchSerialNo(BatchSerialNo);  //保存批量的批次号

					LedgerDeal(CreateLedgerDetailObject, CreateLedgerGeneralObject, InputPara, LedgerDealInfo);//账务处理
					
					CreateBackBillObject.InsertBackBill();	

				iCount++;
		
		// Commits every 500 bills and once more after the loop; a failure rolls back to the last
		// commit and rethrows.
		if(iCount >= 500){//批量提交
			iCount = 0;			
			CreateBackBillObject.executeBatch();  // 插入回款结构表
			CreateLoanBSObject.executeBatch();
			CreateLoanBalanceObject.executeBatch();
			CreateLedgerDetailObject.executeBatch();
			CreateLedgerGeneralObject.executeBatch();
			con.commit();
		}
	}
		CreateBackBillObject.executeBatch();
		CreateLoanBSObject.executeBatch();
		CreateLoanBalanceObject.executeBatch();
		CreateLedgerDetailObject.executeBatch();
		CreateLedgerGeneralObject.executeBatch();
		con.commit();
		
		//释放动态资源
		CreateBackBillObject.close();
		CreateLoanBSObject.close();
		CreateLoanBalanceObject.close();
		CreateLedgerDetailObject.close();
		CreateLedgerGeneralObject.close();
		rsLoanBackStatus.close();
		ps_LoanBalance.close();
		ps_LoanBackStatus.close();
		
		}catch(Exception e){
			con.rollback();
			throw e;
		}	
	}



	/**
	 * 到期批量罚息（按ROWID分片）
	 * @param TransNo java.lang.String
	 * @param AccDate java.lang.String
	 * @param conn java.sql.Connection
	 * @param n 分片数
	 * @param m 分片序号
	 * @throws Exception
	 * @return void
	 */
	public void BatchPayAvgLF(String TransNo,String AccDate,Connection conn,int n,int m) throws Exception {
		// Daily accrual batch split into n shards, so workers with m from 0 to n-1 can run side by
		// side. Each due, not-yet-amortised ordinary schedule row gets a type 02 bill built from
		// the term's deferred value, fee interest and consult fee. For transaction type 700302 the
		// bill also carries the principal plus interest due. The bill is posted through LedgerDeal
		// and the row's amortise flag is set, while rows whose four amounts are all 0 are skipped.
		String PayDate = DateTools.getStringDate(AccDate);
		// NextDate, AccDate plus one day, is both the due-date limit and the PayDate written into
		// every bill. PayDate here is only the getStringDate form of AccDate, used in the bill
		// number.
		String NextDate = DateTools.getRelativeDate(AccDate,"D",1);	//下一日期
		String LoanTerm = "",BusinessType = "",OrgID = "";
		int Term = 0,AheadNum = 0,iCount1 = 0;
		double PayCorp = 0.0,PayInte = 0.0,MonyInte = 0.0,PayMonyInte = 0.0,ConFeeInte = 0.0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
        Bill.OpenInsertBackBill(conn);
        // The schedule object is opened only for the amortise-flag update, which is the one
        // schedule write in this method.
        Status.OpenUpdateLoanBackStatusAmorize(conn);
        Balance.OpenUpdateLoanBalance(conn);
        Detail.OpenInsertLedgerDetail(conn);
        General.OpenUpAndInLedgerGeneral(conn);
		String BeginDate="",sql="";
		PreparedStatement ps = null;
		// Finds the earliest unsettled due date up to NextDate for one loan; it is prepared anew
		// for every row and marks where days_cplx starts.
		sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+NextDate+"' ";
		// Shard test: the ROWID's relative file number and block number are joined as text and
		// taken modulo n. File 5 with block 1234 gives 51234 mod 4 = 2, so the worker with m = 2
		// takes it. The key is the loan_balance row, so all terms of one loan fall in the same
		// shard. Excluded are amortised rows, loans with a commonflag, loans with a commonflag-1
		// sibling contract, statuses other than 0 or 1, early-repayment rows and the listed line
		// ID.
		ps = conn.prepareStatement
		("select lb.putoutno,lb.bankcodeno,"+
		"lb.businesstype,lb.orgid,lb.currency,"+
		"ls.sterm,ls.aheadnum,ls.cashflow,"+	//应还本金,
		"ls.payoverduecorp,ls.payinte,"+	//逾期本金、利息,
		"ls.feedeferredvalue,"+	//递延资金使用费,
		"ls.feeinte,"+	//已还递延资金使用费利息,
		"ls.confee,"+	//已征收咨询费,
		"ls.paydate as paydates from loanback_status ls,loan_balance lb "+
        " where lb.putoutno=ls.putoutno and ls.paydate<=? and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? "+
        " and (ls.amorizeflag is null or ls.amorizeflag='0') and lb.commonflag is null and not exists(select 1 from loan_balance lbs where lbs.contractserialno=lb.contractserialno and lbs.commonflag='1')"+
		" and lb.loanstatus  in ('1','0') and ls.aheadnum='0' "+
                " and lb.lineid<>'RL20170104000002' ");
        ps.setString(1,NextDate);
        ps.setInt(2,n);
        ps.setInt(3,m);
		ResultSet rs = ps.executeQuery();		
		
		GetLedgerDetailList glb=new GetLedgerDetailList();
		
		try {
		while(rs.next()){
			// clear resets the schedule object so that values from the previous row cannot carry
			// into this row's flag update.
			Status.clear();
			iCount1++;
			String sBeginDate="";
			BeginDate=null;
			PreparedStatement ps1=conn.prepareStatement(sql);
			ps1.setString(1,rs.getString("putoutno"));
			ResultSet rs1a=ps1.executeQuery();
	        if(rs1a.next()){
	        	sBeginDate = DataConvert.toString(rs1a.getString("PayDate"));
	        }
	        BeginDate=sBeginDate;
	        rs1a.close();
	        ps1.close();
	        if (BeginDate=="")
	        	BeginDate=NextDate;
	        // days_cplx counts from the loan's earliest unsettled due date to this row's due date;
	        // when none is found, NextDate is used as the start.
	        int days_cplx = DateTools.getDays(BeginDate,rs.getString("paydates"));
	        // The loan is loaded by number for every row, since its attributes and bank code feed
	        // the map and the transaction-type lookup.
	        Balance.SetLoanBalance(rs.getString("putoutno"), conn);
			String PutOutNo = rs.getString("putoutno");	//借据号
			String BankCodeNo = rs.getString("bankcodeno");	//债项内部代码
			BusinessType = rs.getString("businesstype");	//业务类型
			OrgID = rs.getString("orgid");	//机构代码
			Term =rs.getInt("sterm");	//期次
			AheadNum=rs.getInt("aheadnum");	//提前期次
			double CashFlow = rs.getDouble("cashflow");	//应收本金
			double FeeDeferredValue = rs.getDouble("feedeferredvalue");	//递延资金使用费
			double FeeInte = rs.getDouble("feeinte");	//已还递延资金使用费利息
			double ConFee = rs.getDouble("confee");	//已征收咨询费
			PayInte = rs.getDouble("payinte");
			double PayOverdueCorp=rs.getDouble("payoverduecorp");
			
			HashMap InputPara = new HashMap<String, AttributeField>();
			//为了切实处理多层内容之间的分离,采用了InputPara变量来传值,这个变量实际上等同于标准数据!!!!
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
			InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());

			InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());

			InputPara = SetInputPara(InputPara,"TransNo",TransNo);

			// A type 02 bill with deduct type B. MonyInte, PayMonyInte and ConFeeInte start as the
			// row's feedeferredvalue, feeinte and confee, rounded to two places.
			InputPara = SetInputPara(InputPara,"BillType","02");	//还款类型
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","B");	//计提罚复息
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
			InputPara = SetInputPara(InputPara,"STerm",Term);
			InputPara = SetInputPara(InputPara,"AheadNum",AheadNum);
			InputPara = SetInputPara(InputPara,"PayDate",NextDate);
			InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());

			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"CustomerType",Balance.getCustomerType());
			InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());

			InputPara = SetInputPara(InputPara,"MonyInte",NumberTools.round(FeeDeferredValue,2));	//罚息
			InputPara = SetInputPara(InputPara,"PayMonyInte",NumberTools.round(FeeInte,2));	//复息
			InputPara = SetInputPara(InputPara,"ConFeeInte",NumberTools.round(ConFee,2));	//咨询费复息
			
			InputPara=SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());
			
			String sTransType = "";  
			// PayCorpInte is the row's overdue principal plus interest only when
			// TransactionFactory maps TransNo and the loan to 700302 and the row is either due
			// exactly on NextDate or is term 1. Otherwise it is 0.
			sTransType = TransactionFactory.getTransNo(TransNo, Balance);
			
			if("700302".equals(sTransType)&&(NextDate.equals(rs.getString("paydates"))||Term ==1))
				InputPara = SetInputPara(InputPara, "PayCorpInte", PayOverdueCorp+PayInte);
			else
			InputPara = SetInputPara(InputPara,"PayCorpInte",0);
			
			// BillNo joins TransNo, PayDate, the term and the loan number, so the same day, term
			// and loan always give the same bill number; SerialNo puts TransNo in front once more.
			String BillNo = TransNo + PayDate + Term + Balance.getPutOutNo();
			String SerialNo = TransNo + BillNo; //Transaction+BillNo
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			CalcLoanPay CLP = new CalcLoanPay();
            // CalcBackBill fills Bill before the zeroing below, so the zeroed values reach
            // LedgerDeal and the skip test but not the calculator.
            CLP.CalcBackBill(InputPara, Bill);
            // When the earliest unpaid term lies more days back than the bank code's non-interest
            // limit, the three fee amounts are set to 0; PayCorpInte is kept.
            if(days_cplx>glb.getNotCalInte(Balance.getBankCodeNo(),conn)){//超出不计息天数时罚复息置零
            	InputPara = SetInputPara(InputPara,"MonyInte",0);
            	InputPara = SetInputPara(InputPara,"PayMonyInte",0);
            	InputPara = SetInputPara(InputPara,"ConFeeInte",0);
            }
              //各项金额均为零时跳过
            if (getDoubleInputPara(InputPara,"PayCorpInte")==0.0&&
            getDoubleInputPara(InputPara,"MonyInte")==0.0&&
            getDoubleInputPara(InputPara,"PayMonyInte")==0.0&&
            getDoubleInputPara(InputPara,"ConFeeInte")==0.0){
            	//不用更新数据库
            	continue;
            }
            // Amortise flag 1 marks the row as done. It is set back to 0 when only PayCorpInte is
            // positive, so the query above can pick the row up again on a later run.
            Status.setAmorizeFlag("1");
            Status.setPutOutNo(PutOutNo);
            Status.setSTerm(Term);
            Status.setAheadNum(AheadNum);
            if (getDoubleInputPara(InputPara,"PayCorpInte")>0.0&&
                    getDoubleInputPara(InputPara,"MonyInte")==0.0&&
                    getDoubleInputPara(InputPara,"PayMonyInte")==0.0&&
                    getDoubleInputPara(InputPara,"ConFeeInte")==0.0){
                            	Status.setAmorizeFlag("0");
            }
            // LedgerDeal posts first, then the bill insert and the flag update are queued.
            LedgerDeal(Detail,General,InputPara,this.register("LoanBalance", Balance).register("BackBill", Bill));
            Bill.InsertBackBill();
          //更新贷款还款的还款标志
            Status.UpdateLoanBackStatusAmorize();
            // iCount1 counts every row read, skipped ones included, and a commit happens when it
            // reaches a multiple of 500. A row skipped at such a count passes that commit point
            // by.
            if(iCount1%500==0)
			{
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			Status.executeBatch();
			conn.commit();
			System.out.println("已处理"+iCount1+"笔");
			}
		}//while(rs.next())
		// Final flush and commit; an exception rolls back to the last commit and rethrows.
		Bill.executeBatch();
		Detail.executeBatch();
		General.executeBatch();
		Status.executeBatch();
		conn.commit();
		
    	Bill.close();
    	Status.close();
		Balance.close();
		Detail.close();
		General.close();
          rs.close();
          ps.close();
        }
        catch(Exception e){
			conn.rollback();
            throw e;
        }
	}

	/**
	 * 到期批量罚息
	 * @param TransNo java.lang.String
	 * @param AccDate java.lang.String
	 * @param conn java.sql.Connection
	 * @throws Exception
	 * @return void
	 */
	public void BatchPayAvgLF(String TransNo,String AccDate,Connection conn) throws Exception {
		// Unsharded form of the accrual batch, covering all qualifying rows. It leaves out terms
		// already posted under a 7003 transaction with the two income subjects, and it neither
		// filters on nor sets the amortise flag. For PayCorpInte it tests only the due date
		// NextDate, not term 1.
		String PayDate = DateTools.getStringDate(AccDate);
		String NextDate = DateTools.getRelativeDate(AccDate,"D",1);	//下一日期
		int iCount1 = 0;
		LedgerDetail Detail = new LedgerDetail();
		LedgerGeneral General = new LedgerGeneral();
		BackBill Bill = new BackBill();
		LoanBackStatus Status = new LoanBackStatus();
		LoanBalance Balance = new LoanBalance();
        Bill.OpenInsertBackBill(conn);
        Status.OpenUpdateSql(conn);
        Balance.OpenUpdateLoanBalance(conn);
        Detail.OpenInsertLedgerDetail(conn);
        General.OpenUpAndInLedgerGeneral(conn);
		String BeginDate="",sql="";
		PreparedStatement ps = null;
		sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+NextDate+"' ";
		// The NOT EXISTS clause repeats checkAGVFee's test for each schedule row, so a term that
		// already has such a posting yields no bill.
		ps = conn.prepareStatement
		("select lb.putoutno,lb.bankcodeno,"+
		"lb.businesstype,lb.orgid,lb.currency,"+
		"ls.sterm,ls.aheadnum,ls.cashflow,"+	//应还本金,
		"ls.payoverduecorp,ls.payinte,"+	//逾期本金、利息,
		"ls.feedeferredvalue,"+	//递延资金使用费,
		"ls.feeinte,"+	//已还递延资金使用费利息,
		"ls.confee,"+	//已征收咨询费,
		"ls.paydate as paydates from loanback_status ls,loan_balance lb "+
        " where lb.putoutno=ls.putoutno and ls.paydate<=? "+
        " " +
        " AND NOT exists (select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'"+
        " and putoutno = ls.putoutno and subjectno in ('600101010', '600104003') and creditamt > 0) and putoutno = ls.putoutno and sterm = ls.sterm" +
        " and aheadnum = ls.aheadnum) "+//排除已入账的期次
        " and lb.commonflag is null and not exists(select 1 from loan_balance lbs where lbs.contractserialno=lb.contractserialno and lbs.commonflag='1')"+
		" and lb.loanstatus  in ('1','0') and ls.aheadnum='0' "+
                " and lb.lineid<>'RL20170104000002' ");
        ps.setString(1,NextDate);
		ResultSet rs = ps.executeQuery();		
		GetLedgerDetailList glb=new GetLedgerDetailList();
		
		try {
			while(rs.next()){
				iCount1++;String sBeginDate="";
				BeginDate=null;
				PreparedStatement ps1=conn.prepareStatement(sql);
				ps1.setString(1,rs.getString("putoutno"));
				ResultSet rs1a=ps1.executeQuery();
		        if(rs1a.next()){
		        	sBeginDate = DataConvert.toString(rs1a.getString("PayDate"));
		        }
		        BeginDate=sBeginDate;
		        rs1a.close();
		        ps1.close();
		        // days_cplx starts from the earliest unsettled due date up to NextDate, or from
		        // NextDate itself when none is found.
		        if (BeginDate=="")	BeginDate=NextDate;
		        int days_cplx = DateTools.getDays(BeginDate,rs.getString("paydates"));
		        
		        Balance.SetLoanBalance(rs.getString("putoutno"), conn);
				String PutOutNo = rs.getString("putoutno");	//借据号
				String BankCodeNo = rs.getString("bankcodeno");	//债项内部代码
				String BusinessType = rs.getString("businesstype");	//业务类型
				String OrgID = rs.getString("orgid");	//机构代码
				int Term =rs.getInt("sterm");	//期次
				int AheadNum=rs.getInt("aheadnum");	//提前期次
				double CashFlow = rs.getDouble("cashflow");	//应收本金
				double FeeDeferredValue = rs.getDouble("feedeferredvalue");	//递延资金使用费
				double FeeInte = rs.getDouble("feeinte");	//已还递延资金使用费利息
				double ConFee = rs.getDouble("confee");	//已征收咨询费
				double PayInte = rs.getDouble("payinte");
				double PayOverdueCorp=rs.getDouble("payoverduecorp");
				HashMap InputPara = new HashMap<String, AttributeField>();
				//为了切实处理多层内容之间的分离,采用了InputPara变量来传值,这个变量实际上等同于标准数据!!!!
				InputPara = SetInputPara(InputPara,"LoanTerm",Balance.getLoanTerm());
				InputPara = SetInputPara(InputPara,"BusinessType",Balance.getBusinessType());
				InputPara = SetInputPara(InputPara,"OrgID",Balance.getOrgID());

				InputPara = SetInputPara(InputPara,"GracePeriod",Balance.getGracePeriod());

				InputPara = SetInputPara(InputPara,"TransNo",TransNo);

				InputPara = SetInputPara(InputPara,"BillType","02");	//还款类型
				InputPara = SetInputPara(InputPara,"AccDate",AccDate);
				InputPara = SetInputPara(InputPara,"DeductType","B");	//计提罚复息
				InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
				InputPara = SetInputPara(InputPara,"STerm",Term);
				InputPara = SetInputPara(InputPara,"AheadNum",AheadNum);
				InputPara = SetInputPara(InputPara,"PayDate",NextDate);
				InputPara = SetInputPara(InputPara,"Currency",Balance.getCurrency());

				InputPara = SetInputPara(InputPara,"BankCodeNo",Balance.getBankCodeNo());
				InputPara = SetInputPara(InputPara,"CustomerType",Balance.getCustomerType());
				InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());

				InputPara = SetInputPara(InputPara,"MonyInte",NumberTools.round(FeeDeferredValue,2));	//罚息
				InputPara = SetInputPara(InputPara,"PayMonyInte",NumberTools.round(FeeInte,2));	//复息
				InputPara = SetInputPara(InputPara,"ConFeeInte",NumberTools.round(ConFee,2));	//咨询费复息
				
				InputPara=SetInputPara(InputPara,"TopBusinessType",Balance.getTopBusinessType());
				
				String sTransType = "";  
				sTransType = TransactionFactory.getTransNo(TransNo, Balance);
				
				// PayCorpInte is the overdue principal plus interest only for transaction type
				// 700302 on a row due exactly on NextDate.
				if("700302".equals(sTransType)&& NextDate.equals(rs.getString("paydates")))
					InputPara = SetInputPara(InputPara, "PayCorpInte", PayOverdueCorp+PayInte);
				else
				InputPara = SetInputPara(InputPara,"PayCorpInte",0);
				
				// Same repeatable bill number as the sharded form: TransNo, PayDate, term and loan
				// number.
				String BillNo = TransNo + PayDate + Term + Balance.getPutOutNo();
				String SerialNo = TransNo + BillNo; //Transaction+BillNo
				InputPara = SetInputPara(InputPara,"BillNo",BillNo);
				InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
				CalcLoanPay CLP = new CalcLoanPay();
	            CLP.CalcBackBill(InputPara, Bill);
	            // Zeroing after CalcBackBill affects only LedgerDeal and the skip test.
	            if(days_cplx>glb.getNotCalInte(Balance.getBankCodeNo(),conn)){//超出不计息天数时罚复息置零
	            	InputPara = SetInputPara(InputPara,"MonyInte",0);
	            	InputPara = SetInputPara(InputPara,"PayMonyInte",0);
	            	InputPara = SetInputPara(InputPara,"ConFeeInte",0);
	            }
	            //各项金额均为零时跳过
	            if (getDoubleInputPara(InputPara,"PayCorpInte")==0.0&&
		            getDoubleInputPara(InputPara,"MonyInte")==0.0&&
		            getDoubleInputPara(InputPara,"PayMonyInte")==0.0&&
		            getDoubleInputPara(InputPara,"ConFeeInte")==0.0){
		            	//不用更新数据库
		            	continue;
		            }
	            
	            // Only the bill insert is queued per row; no schedule update follows.
	            LedgerDeal(Detail,General,InputPara,this.register("LoanBalance", Balance).register("BackBill", Bill));
	            Bill.InsertBackBill();
	            // Commits when the row count, skipped rows included, reaches a multiple of 500.
	            if(iCount1%500==0)
				{
					Bill.executeBatch();
					Detail.executeBatch();
					General.executeBatch();
					conn.commit();
					System.out.println("已处理"+iCount1+"笔");
				}
			}//while(rs.next())
			// Final flush and commit; an exception rolls back to the last commit and rethrows.
			Bill.executeBatch();
			Detail.executeBatch();
			General.executeBatch();
			conn.commit();
	    	Bill.close();
	    	Status.close();
			Balance.close();
			Detail.close();
			General.close();
	        rs.close();
	        ps.close();
        }catch(Exception e){
			conn.rollback();
            throw e;
        }
	}
	/**
	 * 实现签单指令（单个）
	 * @param BankCodeNo java.lang.String
	 * @param TransNo java.lang.String
	 * @param BillNo java.lang.String
	 * @param conn java.sql.Connection
	 * @throws Exception
	 * @return void
	 */
	public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Posts one open bill by number for a loan with the given bank code. check guards against
		// a bill the schedule can no longer absorb. CalcLoanPay fills the bill, schedule row and
		// loan, all three are rewritten and posted, and HandLedgerGeneral runs. For transaction
		// 2401, CalcLoanPay2 revisits the schedule afterwards.
		String PutOutNo="";
		LedgerDetail Detail1 = new LedgerDetail();
		LedgerGeneral General1 = new LedgerGeneral();
		LoanBalance Balance1 = new LoanBalance();
		BackBill Bill1 = new BackBill();
		LoanBackStatus Status1 = new LoanBackStatus();
        Bill1.OpenUpdateBackBill(conn);
        Status1.OpenUpdateSql(conn);
        Balance1.OpenUpdateLoanBalance(conn);
        Detail1.OpenInsertLedgerDetail(conn);
        General1.OpenUpAndInLedgerGeneral(conn);
        // The join with loan_balance restricts the bill to loans with the given bank code; a bill
        // number from another bank code yields no row and nothing is posted.
        PreparedStatement preparedstatement = conn.prepareStatement
		("Select bb.PutOutNo," +
				 "bb.STerm," +
				 "bb.AheadNum," +
				 "bb.BillType," +
				 "bb.PayDate," +
				 "bb.Currency," +
				 "bb.PayCurrentCorp," +
				 "bb.PayInte," +
				 "bb.ActualCurrentCorp," +
				 "bb.ActualInte," +
				 "bb.PayDefaultCorp," +
				 "bb.PayInnerInte," +
				 "bb.ActualDefaultCorp," +
				 "bb.ActualInnerInte," +
				 "bb.PayOverdueCorp," +
				 "bb.PayOutInte," +
				 "bb.ActualOverdueCorp," +
				 "bb.ActualOutInte," +
				 "bb.PayInnerInteFine," +
				 "bb.PayOutInteFine," +
				 "bb.ActualInnerInteFine," +
				 "bb.ActualOutInteFine," +
				 "bb.AccountFlag," +
				 "bb.BankFlag," +
				 "bb.PayAmount1," +
				 "bb.ActualpayAmount1," +
				 "bb.AccDate," +
				 "bb.PayMoney," +
				 "bb.ActualPayMoney " +
				 "FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		preparedstatement.setString(1,BankCodeNo);
		preparedstatement.setString(2,BillNo);
		ResultSet rs = preparedstatement.executeQuery();
		if(rs.next()){
        //检查还款数据是否存在问题
            if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
                rs.getDouble("ActualOverdueCorp")
                ,rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte")
                ,rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");

			// SerialNo is TransNo followed by BillNo; BillNo is kept, so the existing bill row is
			// updated.
			String SerialNo = TransNo + BillNo;

			HashMap InputPara = new HashMap<String, AttributeField>();
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",rs.getString("AccDate"));
			// Deduct type S is used here even though this is reached from batch processing.
			InputPara = SetInputPara(InputPara,"DeductType","S"); //批量正常表内还款
			InputPara = SetInputPara(InputPara,"PutOutNo",rs.getString("PutOutNo"));
			InputPara = SetInputPara(InputPara,"STerm",rs.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum",rs.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"BillType",rs.getString("BillType"));
			InputPara = SetInputPara(InputPara,"PayDate",rs.getString("PayDate"));


			//生成贷款余额对象
			Balance1.SetLoanBalance(getStringInputPara(InputPara,"PutOutNo"),conn);
			//借据关联字段送入InputPara
			InputPara = SetInputPara(InputPara,"Currency",Balance1.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",Balance1.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",Balance1.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",Balance1.getBusinessType());
			InputPara = SetInputPara(InputPara,"GracePeriod",Balance1.getGracePeriod());
			InputPara = SetInputPara(InputPara,"PayInte",rs.getDouble("PayInte"));
			InputPara = SetInputPara(InputPara,"ActualInte",rs.getDouble("ActualInte"));
			InputPara = SetInputPara(InputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			InputPara = SetInputPara(InputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			InputPara = SetInputPara(InputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			InputPara = SetInputPara(InputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			InputPara = SetInputPara(InputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			InputPara = SetInputPara(InputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));

			InputPara = SetInputPara(InputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			InputPara = SetInputPara(InputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));

			InputPara = SetInputPara(InputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			InputPara = SetInputPara(InputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			//其他费用扣款
			InputPara = SetInputPara(InputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			InputPara = SetInputPara(InputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both come from the loan's PayMoney, not from the bill's
			// columns.
			InputPara = SetInputPara(InputPara,"PayMoney",Balance1.getPayMoney());
			InputPara = SetInputPara(InputPara,"ActualPayMoney",Balance1.getPayMoney());
			InputPara = SetInputPara(InputPara, "TopBusinessType", Balance1.getTopBusinessType());
			InputPara = SetInputPara(InputPara,"BankCodeNo",Balance1.getBankCodeNo());

			InputPara = SetInputPara(InputPara,"CustomerType",Balance1.getCustomerType());

			// The calculation order is bill, schedule, loan, and rows are queued as schedule,
			// bill, loan. LedgerDeal posts after that, and the batches then run in the order bill,
			// schedule, loan, detail, general.
			CalcLoanPay CLP = new CalcLoanPay();
			CLP.CalcBackBill(InputPara, Bill1);
			CLP.CalcLoanBackStatus(InputPara,Status1);
			CLP.CalcLoanBalance(InputPara,Balance1);
			Status1.UpdateSql();
			Bill1.UpdateBackBill();
			Balance1.UpdateLoanBalance();
			LedgerDeal(Detail1,General1,InputPara,this.register("LoanBalance", Balance1).register("BackBill", Bill1));
			Bill1.executeBatch();
			Status1.executeBatch();
			Balance1.executeBatch();
			Detail1.executeBatch();
			General1.executeBatch();
			
			//同步总账表与台账表的放款余额
			UpdateLedgerGeneral ULG = new UpdateLedgerGeneral();
			// The ledger-general refresh runs before the transaction-specific schedule step below.
			ULG.HandLedgerGeneral(getStringInputPara(InputPara,"PutOutNo"),conn);
			
			// For 2401, CalcLoanPay2 runs after the ledger-general refresh, the reverse of the
			// order used in HandPayAcc.
			if(TransNo.equals("2401"))
			{
				CalcLoanPay2 CLP2=new CalcLoanPay2();
	      		CLP2.LoanBackStatus(InputPara,conn);
			}
				
		}
		Bill1.close();
		Status1.close();
		Balance1.close();
		Detail1.close();
		General1.close();
		
		if(rs!=null)rs.close();
		if(preparedstatement!=null)preparedstatement.close();
	}


	public void BatchRushPayAcc(String transNo,String accDate,Connection conn) 
	throws Exception {
		// Applies the amounts in GJJ_CTOB entered on accDate (loan types 01 and 03) to the matched
		// loans. Each available amount, PayAmt less useAmt, is spread over the loan's unsettled
		// terms due up to CalcDayInteDate, oldest first. Every term the money reaches gets a type
		// 22 bill with return channel 30, and useAmt grows by what was spent. The method commits
		// every 500 GJJ_CTOB rows and at the end, rolling back and rethrowing on failure.
		String curDate = DateTools.getStringDate(accDate);
		// Bill numbers continue from the highest existing one for the getStringDate form of
		// accDate, padded to eight digits.
		int seqNo = com.velvora.account.util.NumberTools.getMaxNo
							("Back_Bill", "BillNo", curDate, 8, conn);

		LedgerDetail lDetail = null;
		LedgerGeneral lGeneral = null;
		BackBill backBill = null;
		BackBill Bill = null;
		LoanBackStatus backStatus = null;
		LoanBalance loanBalance = null;
		
		double payAmount = 0d, payCorp = 0d, payDefaultCorp = 0d,
			  payInte = 0d,payInnerInte = 0d,payOuterInte = 0d,
			  payOverdueCorp = 0d,payInnerInteFine = 0d,
			  payOuterInetFine = 0d;

		PreparedStatement getLoanBalance;
		PreparedStatement updateCtob;
		PreparedStatement getLoanBack;
		PreparedStatement getGjjCtob;
		ResultSet RSgetGjjCtob;
		ResultSet rs;
		String curPuttOutNo="",thisPutOutNo="";
		
		// Bills made since the last commit, kept for batchUpdateInteFine after the inserts are
		// executed.
		ArrayList<String> billNoList =new ArrayList<String>();//本批次生成的单据号
		int i = 0;
		
		lDetail = new LedgerDetail();
		lGeneral = new LedgerGeneral();

		backBill = new BackBill();
		Bill= new BackBill();
		backStatus = new LoanBackStatus();
		loanBalance = new LoanBalance();
		
		backBill.OpenInsertBackBill(conn);
		Bill.OpenUpdateBackBill(conn);
		backStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		lDetail.OpenInsertLedgerDetail(conn);
		lGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// Loan lookup, run only when the loan number changes.
		getLoanBalance=conn.prepareStatement(
				"Select *  From Loan_Balance Where PutOutNo = ?");
		
		// nvl lets the first increment work on a null useAmt.
		updateCtob=conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? "
								+ "where LoanNo = ? ");
		
		// Selects unsettled terms due on or before the loan's CalcDayInteDate, in term and
		// early-repayment order, together with the deduction accounts from loan_balance.
		// OverDueInte is an alias of PayOverDueCorpInte.
		getLoanBack = conn.prepareStatement(
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
				+ "ls.PayDefaultCorp,ls.ActualDefaultCorp, "
				+ " ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,"
				+ "ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "
				+ " ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,"
				+ "lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
				+ " from LOANBACK_STATUS ls,LOAN_BALANCE lb "
				+ " where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
				+ " and ls.PayDate <= lb.CalcDayInteDate "
				+ " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
				
		// The two halves match a loan through getLoanNo and getGjjLoanNo with argument 1 or 2, and
		// union all keeps both matches, so one GJJ_CTOB row can appear once for each loan it
		// matches. order by 1 sorts by PutOutNo, which lets the loan row be cached while the
		// number stays the same.
		getGjjCtob = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+ " and GC.InputDate = ? and GC.LoanType in('01','03') "
				+ "union all "
				+ " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
				+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+ " and GC.InputDate = ? and GC.LoanType in('01','03') order by 1");
		getGjjCtob.setString(1,accDate);
		getGjjCtob.setString(2,accDate);

		RSgetGjjCtob = getGjjCtob.executeQuery();
		
		try {
			while(RSgetGjjCtob.next()) {


				thisPutOutNo = RSgetGjjCtob.getString("PutOutNo");

				//获取贷款信息
				if(curPuttOutNo.equals("") || !curPuttOutNo.equals(thisPutOutNo)) {

					// The loan row is reloaded only when PutOutNo differs from the previous
					// GJJ_CTOB row's.
					getLoanBalance.setString(1,thisPutOutNo);
					rs = getLoanBalance.executeQuery();
					if(rs.next()) {
						loanBalance.SetLoanBalance(rs);
					}
					rs.close();
							
					curPuttOutNo = thisPutOutNo;
				}
				
				payAmount = RSgetGjjCtob.getDouble("PayAmt");//还款金额
				// Rows with nothing left to apply are skipped and do not count towards the commit.
				if(payAmount<=0){
					continue;
				}
				// Schedule updates queued for the previous row are executed before this loan's
				// terms are read, so a loan that appears again sees the amounts already applied.
				backStatus.executeBatch();
				getLoanBack.setString(1,thisPutOutNo);
									
				rs = getLoanBack.executeQuery();
										
				// The loop stops when the terms run out or the money is used up; any amount left
				// over is not added to useAmt.
				while(rs.next() && payAmount != 0) {
					// Outstanding amount for each component of this term: what is due less what
					// has already been paid.
					payCorp = rs.getDouble("PayCurrentCorp") - rs.getDouble("ActualCurrentCorp");
					payDefaultCorp = rs.getDouble("PayDefaultCorp") - rs.getDouble("ActualDefaultCorp");
					payOverdueCorp = rs.getDouble("PayOverdueCorp") - rs.getDouble("ActualOverdueCorp");
					payInte = rs.getDouble("PayInte") - rs.getDouble("ActualInte");
					payInnerInte = rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte");
					payOuterInte = rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte");
					payInnerInteFine = rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine");
					payOuterInetFine = rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine");

					//还款金额依次冲抵表外罚息、表内罚息、表外利息、表内利息、利息、逾期本金、拖欠本金、本金
					if(payAmount > payOuterInetFine) {
						// The waterfall order is outer interest fine, inner interest fine, outer
						// interest, inner interest, interest, overdue principal, default
						// principal, current principal. Each variable ends up as the amount
						// actually applied. With 100 available and outstanding amounts 5, 0, 10,
						// 0, 20, 50, 0 and 40, the term gets 5, 0, 10, 0, 20, 50, 0 and 15,
						// leaving 0.
						payAmount = payAmount - payOuterInetFine;
					} else {
						payOuterInetFine = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payInnerInteFine) {
						payAmount = payAmount - payInnerInteFine;
					} else {
						payInnerInteFine = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payOuterInte) {
						payAmount = payAmount - payOuterInte;
					} else {
						payOuterInte = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payInnerInte) {
						payAmount = payAmount - payInnerInte;
					} else {
						payInnerInte = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payInte) {
						payAmount = payAmount - payInte;
					} else {
						payInte = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payOverdueCorp) {
						payAmount = payAmount - payOverdueCorp;
					} else {
						payOverdueCorp = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payDefaultCorp) {
						payAmount = payAmount - payDefaultCorp;
					} else {
						payDefaultCorp = payAmount;
						payAmount = 0d;
					}
					if(payAmount > payCorp) {
						payAmount = payAmount - payCorp;
					} else {
						payCorp = payAmount;
						payAmount = 0d;
					}
					//更新状态表
					HashMap map = new HashMap();
					// Each term the money reaches gets its own bill number from the running
					// counter.
					String billNo = curDate + NumberTools.lPad(++seqNo, 8, '0');
					String serialNo = transNo + billNo;
					
					map = SetInputPara(map,"LoanTerm",loanBalance.getLoanTerm());
					map = SetInputPara(map,"BusinessType",loanBalance.getBusinessType());
					
		            map = SetInputPara(map,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
		            map = SetInputPara(map,"PayInte",rs.getDouble("PayInte"));
		            map = SetInputPara(map,"ActualCurrentCorp",com.velvora.account.util.NumberTools.round((payCorp),2),false);   //实际还款本金
		            map = SetInputPara(map,"ActualInte",com.velvora.account.util.NumberTools.round((payInte),2));           //实际还款利息
		            map = SetInputPara(map,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
		            map = SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte"),false);
		            map = SetInputPara(map,"ActualDefaultCorp",com.velvora.account.util.NumberTools.round((payDefaultCorp),2),false);                                       //实际还款逾期本金
		            map = SetInputPara(map,"ActualInnerInte",com.velvora.account.util.NumberTools.round((payInnerInte),2)); //实际还款表内利息
		            map = SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"),false);
		            map = SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte"),false);
		            map = SetInputPara(map,"ActualOverdueCorp",com.velvora.account.util.NumberTools.round(payOverdueCorp,2));	            //实际还款表外逾期本金
		            map = SetInputPara(map,"ActualOutInte",com.velvora.account.util.NumberTools.round(payOuterInte,2));		    //实际还款表外利息
		            map = SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"),false);	        //表内罚息
		            map = SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine"),false);             //表外罚息
		            map = SetInputPara(map,"ActualInnerInteFine",com.velvora.account.util.NumberTools.round(payInnerInteFine,2)); //实际还款表内罚息
		            map = SetInputPara(map,"ActualOutInteFine",com.velvora.account.util.NumberTools.round(payOuterInetFine,2));  //实际还款表外罚息				
					//自动取单据的其他信息
					map = SetInputPara(map,"OrgID",loanBalance.getOrgID(),false);
					map = SetInputPara(map,"GracePeriod",loanBalance.getGracePeriod(),false);
								
					map = SetInputPara(map,"TransNo",transNo,false);
					map = SetInputPara(map,"BillNo",billNo,false);
					map = SetInputPara(map,"SerialNo",serialNo,false);
							
					map = SetInputPara(map,"BillType","22",false);
					map = SetInputPara(map,"AccountFlag","0",false);
					map = SetInputPara(map,"AccDate",accDate,false);
					map = SetInputPara(map,"DeductType","B",false);
					map = SetInputPara(map,"ReturnChannel","30",false);
					
					map = SetInputPara(map,"PutOutNo",thisPutOutNo,false);					
					map = SetInputPara(map,"STerm",rs.getInt("STerm"),false);
					map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"),false);
				
					map = SetInputPara(map,"PayDate",rs.getString("PayDate"),false);
					map = SetInputPara(map,"Currency",loanBalance.getCurrency(),false);
					map = SetInputPara(map,"DeductAccNo",rs.getString("DeductAccNo"),false);
				
					map = SetInputPara(map,"DeductAccNo1",rs.getString("DeductAccNo1"),false);
					map = SetInputPara(map,"DeductAccNo2",rs.getString("DeductAccNo2"),false);
					map = SetInputPara(map,"LoanBalance",
					loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(),false);

				
					map = SetInputPara(map,"OverDueInte",rs.getDouble("OverDueInte"),false);
					map = SetInputPara(map,"BusinessSubType",loanBalance.getBusinessSubType());	
					map = SetInputPara(map,"CustomerType",loanBalance.getCustomerType());
					
					// An empty or null bank flag, or one equal to the first literal tested, gives
					// BankFlag 0. A flag equal to the second literal gives 1, and any other flag
					// leaves BankFlag unset.
					if(!("".equals(loanBalance.getBankFlag())||loanBalance.getBankFlag() == null) 
							&& !"PAB".equals(loanBalance.getBankFlag())){
						if(loanBalance.getBankFlag().equals("SDB")){
							map = SetInputPara(map,"BankFlag","1");
						}
					}else{
						map = SetInputPara(map,"BankFlag","0");
					}		
					
					// CalcLoanPay works from the full split above when filling the bill, the
					// schedule row and the loan.
					CalcLoanPay calculator = new CalcLoanPay();
					calculator.CalcBackBill(map, backBill);
					calculator.CalcLoanBackStatus(map, backStatus);			
					calculator.CalcLoanBalance(map, loanBalance);
			
					// Before LedgerDeal, the actual values in the map are replaced. Overdue
					// principal stays, ActualInte becomes its negative, and the four interest and
					// fine actuals become 0. The ledger entries are therefore built from these
					// values, while the bill, schedule and loan keep the full split.
					map = SetInputPara(map,"ActualOverdueCorp",com.velvora.account.util.NumberTools.round((payOverdueCorp),2));	           
					//实际还款表外逾期本金
					map = SetInputPara(map,"ActualInte",com.velvora.account.util.NumberTools.round((0d - payOverdueCorp),2)); 
	
					map = SetInputPara(map,"ActualInnerInteFine",0d); //实际还款表内罚息
					map = SetInputPara(map,"ActualOutInteFine",0d);  //实际还款表外罚息
					
					map = SetInputPara(map,"ActualOutInte",0d);		    //实际还款表外利息
					map = SetInputPara(map,"ActualInnerInte",0d);
									
					// LedgerDeal receives the map as changed just above.
					LedgerDeal(lDetail,lGeneral,map,
							register("LoanBalance", loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill(); 
				
					backStatus.UpdateSql();	

					// The bill number is kept for the fine update that follows the insert batch.
					billNoList.add(billNo);	
					
				
				}
				rs.close();
				

				// The loan update is queued once per GJJ_CTOB row, after all of its terms have
				// been processed.
				loanBalance.UpdateLoanBalance();
		
				// useAmt grows by the amount spent: with 500 available and 80 left over, it grows
				// by 420.
				updateCtob.setDouble(1, RSgetGjjCtob.getDouble("PayAmt")-payAmount);
				updateCtob.setString(2,RSgetGjjCtob.getString("LoanNo"));
				updateCtob.addBatch();
				// i counts the GJJ_CTOB rows processed. At 500, all batches, the useAmt updates
				// and the fine update run, and the work is committed.
				if(++i>=500){
					i=0;
					backBill.executeBatch();
					backStatus.executeBatch();			
					loanBalance.executeBatch();
					lDetail.executeBatch();
					lGeneral.executeBatch();										
					updateCtob.executeBatch();	
					Bill.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}
			}
			// Final flush of all batches and the useAmt updates, followed by the fine update and
			// commit.
			backBill.executeBatch();
			backStatus.executeBatch();			
			loanBalance.executeBatch();
			lDetail.executeBatch();
			lGeneral.executeBatch();
			
			updateCtob.executeBatch();	
			Bill.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			conn.commit();			
		
			backBill.close();
			Bill.close();
			backStatus.close();
			loanBalance.close();
			lDetail.close();
			lGeneral.close();
			
			RSgetGjjCtob.close();
			
			getLoanBalance.close();
			getGjjCtob.close();
			getLoanBack.close();
			updateCtob.close();
		}catch (Exception ex) {
			// Only work done after the last commit is rolled back before the exception is
			// rethrown.
			conn.rollback();
			throw ex;
		}
	}
}
