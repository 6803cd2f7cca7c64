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
 * The helpers SetInputPara, getDoubleInputPara, getStringInputPara, getIntInputPara, LedgerDeal
 * and register are called unqualified and are not declared in this class, so they are inherited.
 * The class holds no fields, so every method works only through its arguments, the entities it
 * creates and the connection it is given.
 */
public class TransPayHandPayAcc_240101 extends TransProvider implements TransactionImpl{
	/**
	 * Entry point for TransactionImpl. Only transNo, billNo, accDate and conn are passed on, to
	 * HandPayAcc; lastAccDate and varPool do not reach it, so the hand repayment path is the one
	 * this entry point runs.
	 */
	public void execute(String transNo,String billNo,String lastAccDate,String accDate,ASValuePool varPool,Connection conn) throws Exception {
		HandPayAcc(transNo,billNo,accDate,conn);
	}
	
	/**
	 * Returns false when an unpaid LoanBack_Status row for this term and prepayment number still
	 * has at least these amounts outstanding in every component. Callers treat true, meaning no
	 * such row exists, as a probable duplicate and throw. For aheadnum 0 the row also needs a due
	 * date on or before the loan's calcdayintedate. For aheadnum 1 or more it needs an AccDate on
	 * or before the business date. The amounts are written into the SQL text as plain numbers and
	 * compared with >=.
	 */
	public boolean check(String putOutNo,int sterm,int AheadNum,double PayOverdueCorp,double PayInte,double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,Connection conn) throws Exception{
		boolean result=true;
		// Each condition compares one component's remaining amount with its argument. Example:
		// PayInte 100 and ActualInte 40 leave 60, so a PayInte argument of 60 matches while 61
		// does not. All six components must pass on the same row at the same time, together with
		// the unpaid flag and one of the two date conditions.
		String check = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+sterm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+PayOverdueCorp+" and PayInte-ActualInte>="+PayInte+" and PayInnerInte-ActualInnerInte>="+PayInnerInte+" and PayOutInte-ActualOutInte>="+PayOutInte+" and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine+" and PayOffFlag='0'"
		                +" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or "
		                +" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		                		 
		Statement Stmt = conn.createStatement();
		ResultSet rs2 = Stmt.executeQuery(check);
		// Only existence matters, so the first row is enough to set the result and the rest are
		// never read.
		if (rs2.next()){
		    result=false;
		}
		rs2.close();
		Stmt.close();
		return result;
	}
	
	/**
	 * Returns "0" when the given amounts would leave every component of the term at exactly zero
	 * outstanding, and "1" otherwise. The comparisons are exact equality on the computed
	 * differences, so any rounding remainder yields "1".
	 */
	public String checkFinsh(String putOutNo,int sterm,int AheadNum,double PayOverdueCorp,double PayInte,double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,double PayAmount1,Connection conn) throws Exception{
		String result="1";
		// Unlike check, this query has no PayOffFlag or date condition and adds payamount1 as a
		// seventh component. Example: PayInte 100, ActualInte 40 and an argument of 60 give
		// 100-40-60=0, which satisfies that component; an argument of 59.99 leaves 0.01 and the
		// row no longer matches.
		String check = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+sterm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+PayOverdueCorp+"=0 and PayInte-ActualInte-"+PayInte+"=0 and PayInnerInte-ActualInnerInte-"+PayInnerInte+"=0 and PayOutInte-ActualOutInte-"+PayOutInte+"=0"
		                +" and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFine+"=0 and PayOutInteFine-ActualOutInteFine-"+PayOutInteFine+"=0 and payamount1-ActualPayAmount1- "+PayAmount1+"=0";	
		Statement Stmt = conn.createStatement();
		ResultSet rs2 = Stmt.executeQuery(check);
		if (rs2.next()){
		    result="0";
		}
		rs2.close();
		Stmt.close();
		return result;
	}
	
	/**
	 * Returns "0" when a bill of this term and prepayment number has a bill number that also
	 * appears on a ledger_detail row of this loan with a transid starting 7003, subject 600101010
	 * or 600104003, and a positive credit. Returns "1" when no such bill exists.
	 */
	public String checkAGVFee(String putOutNo,int sterm,int AheadNum,Connection conn) throws Exception{
		String result="1";
		// The subquery gathers bill numbers of this loan that carry a 7003 ledger posting with a
		// positive credit on either subject; the outer query then keeps only bills of the given
		// term and prepayment number. select 1 is enough because only existence is tested.
		String check = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'   and sterm="+sterm+" and aheadnum= "+AheadNum;	
		Statement Stmt = conn.createStatement();
		ResultSet rs2 = Stmt.executeQuery(check);
		if (rs2.next()){
		    result="0";
		}
		rs2.close();
		Stmt.close();
		return result;
	}
	
	/**
	 * Returns false when the ledger_general row for the loan and subject holds
	 * debitbalance+creditbalance of at least sum. It also returns true when no row exists for that
	 * subject. Callers treat true as a probable duplicate.
	 */
	public boolean checkBalance(String putOutNo,String subjectNo,double sum,Connection conn) throws Exception{
		boolean result=true;
		// Debit and credit balances are added, so a row with debit 0 and credit 50 satisfies a sum
		// of 50, and a sum of 50.01 does not. Both the loan and the subject must match the same
		// row.
		String check = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+" and (debitbalance+creditbalance)>="+sum+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
		Statement Stmt = conn.createStatement();
		ResultSet rs2 = Stmt.executeQuery(check);
		if (rs2.next()){
		    result=false;
		}
		rs2.close();
		Stmt.close();
		return result;
	}
		
	/**
	 * Posts an open bill (BillStatus 0) as a new type-03 bill. It also updates the term's status
	 * and the loan balance, and writes ledger rows. If the bill number matches no open bill,
	 * nothing is posted and the entities are just closed.
	 */
	public void HandirrPayAcc(String TransNo,String BillNo , String accDate,Connection Conn)throws Exception {	
		PreparedStatement ps2 = null;	
		ResultSet rs2 = null;
		ResultSet rs3=null;	
		PreparedStatement ps3=null;
				
		// Open fee interest and fee principal of the bill's own term, filled from loanback_status
		// below and used by the PayAmount1 split and the fully-paid branch. Both stay 0 when no
		// status row is found.
		double   PayFeeInte=0.0,PayFeeCorp=0.0;
		
		/** 0. 初始化对象 **/
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		/** 1. 打开会话 **/
		backBill.OpenInsertBackBill(Conn);
		// Every entity must be opened on Conn before its Insert, Update or executeBatch calls.
		// backBill is opened only for insert because this path writes a new type-03 bill instead
		// of updating the source bill.
		loanBackStatus.OpenUpdateSql(Conn);
		loanBackStatus.OpenInsertLoanBackStatus(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		// con carries every named value the calculators and LedgerDeal read. SetInputPara returns
		// the map, which is why each call assigns its result back to con.
		HashMap con = new HashMap();
		/** 2. 准备入账处理 **/
		ps2 = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel"
				                        +"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		

		// An if rather than a loop, so only the first open bill with this number is posted; with
		// no open bill the block is skipped and only the closing code runs.
		if (rs2.next()){
			// The bill's own pay and actual amounts are copied into con under the same names as
			// the columns; the split further down reads the same columns again straight from rs2.
			con = SetInputPara(con,"PayInte",rs2.getDouble("PayInte"));		
			con = SetInputPara(con,"ActualInte",rs2.getDouble("ActualInte"));		
			con = SetInputPara(con,"PayInnerInte",rs2.getDouble("PayInnerInte"));		
			con = SetInputPara(con,"ActualInnerInte",rs2.getDouble("ActualInnerInte"));		
			con = SetInputPara(con,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"));		
			con = SetInputPara(con,"PayOutInte",rs2.getDouble("PayOutInte"));		
			con = SetInputPara(con,"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp"));		
			con = SetInputPara(con,"ActualOutInte",rs2.getDouble("ActualOutInte"));	
			con = SetInputPara(con,"PayInnerInteFine",rs2.getDouble("PayInnerInteFine"));		
			con = SetInputPara(con,"PayOutInteFine",rs2.getDouble("PayOutInteFine"));		
			con = SetInputPara(con,"ActualInnerInteFine",rs2.getDouble("ActualInnerInteFine"));		
			con = SetInputPara(con,"ActualOutInteFine",rs2.getDouble("ActualOutInteFine"));	
			con = SetInputPara(con,"ActualPayAmount1",rs2.getDouble("ActualPayAmount1"));	
			con = SetInputPara(con,"PayAmount1",rs2.getDouble("PayAmount1"));	
			con = SetInputPara(con,"PayMoney",rs2.getDouble("PayMoney"));	
			con = SetInputPara(con,"ActualPayMoney",rs2.getDouble("ActualPayMoney"));	
			con = SetInputPara(con,"dcPayCorp",rs2.getDouble("dcPayCorp"));	
			con = SetInputPara(con,"dcActualCorp",rs2.getDouble("dcActualCorp"));	
			con = SetInputPara(con,"dcPayInte",rs2.getDouble("dcPayInte"));	
			con = SetInputPara(con,"dcActualInte",rs2.getDouble("dcActualInte"));	
			con = SetInputPara(con,"dcPayInnerFine",rs2.getDouble("dcPayInnerFine"));	
			con = SetInputPara(con,"dcActualInnerFine",rs2.getDouble("dcActualInnerFine"));	
			con = SetInputPara(con,"dcPayOutFine",rs2.getDouble("dcPayOutFine"));	
			con = SetInputPara(con,"dcActualOutFine",rs2.getDouble("dcActualOutFine"));	
			con = SetInputPara(con,"dcPayDate",rs2.getString("dcPayDate"));	
			con = SetInputPara(con,"dcStatus",rs2.getString("dcStatus"));	
			con = SetInputPara(con,"batchserialno",rs2.getString("batchserialno"));		
			// The key is spelled TranSchannel, the same spelling the other methods use, while the
			// column read is transchannel.
			con = SetInputPara(con,"TranSchannel",rs2.getString("transchannel"));	
			// Loads the loan row into balance. Bank code, currency, org, loan term, grace period
			// and business types read below all come from it, so this call must come before any of
			// them.
			balance.SetLoanBalance(rs2.getString("PutOutNo"),Conn);
			// Remaining fee interest and fee principal of the same term and prepayment number.
			// With no status row both stay 0.
			ps3 = Conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");		
			// The term, loan and prepayment number of the source bill pick that term's status row,
			// whose open fee amounts feed the split.
			ps3.setInt(1, rs2.getInt("STerm"));	
			ps3.setString(2, rs2.getString("PutOutNo"));		
			ps3.setInt(3, rs2.getInt("AheadNum"));		
			rs3 = ps3.executeQuery();
			if(rs3.next())
			{
				PayFeeInte = rs3.getDouble("feeinte"); 
				PayFeeCorp = rs3.getDouble("feecorp");
			}
			rs3.close();
			ps3.close();
			
			// This path runs when the bill pays less than PayAmount1. The amount actually paid is
			// split with fee interest first and the rest going to fee principal. Example: paid
			// 100, open fee interest 30 gives fee interest 30 and fee principal 70. If paid is 20,
			// it all goes to fee interest and principal is 0.
			if(rs2.getDouble("PayAmount1") > rs2.getDouble("ActualpayAmount1")){
				if(rs2.getDouble("ActualpayAmount1")-PayFeeInte > 0){				
					// When no fee interest is open, the whole paid amount minus that open value
					// goes to fee principal.
					if(PayFeeInte > 0){
						con = SetInputPara(con,"PayFeeInte",NumberTools.round(PayFeeInte,2));// 应收费用利息
						con = SetInputPara(con,"ActualPayfeeInte",PayFeeInte);// 实还费用利息
						con = SetInputPara(con,"PayFeeCorp",NumberTools.round(rs2.getDouble("ActualpayAmount1")-PayFeeInte,2));// 应收费用本金
						con = SetInputPara(con,"ActualFeeCorp",rs2.getDouble("ActualpayAmount1")-PayFeeInte);// 实还费用本金
						
					} else {
						con = SetInputPara(con,"PayFeeInte",0);// 应收费用利息
						con = SetInputPara(con,"ActualPayfeeInte",0);// 实还费用利息
						con = SetInputPara(con,"PayFeeCorp",NumberTools.round(rs2.getDouble("ActualpayAmount1")-PayFeeInte,2));// 应收费用本金
						con = SetInputPara(con,"ActualFeeCorp",rs2.getDouble("ActualpayAmount1")-PayFeeInte);// 实还费用本金
					}
				}else{
					con = SetInputPara(con,"PayFeeInte",rs2.getDouble("ActualpayAmount1"));// 应收费用利息
					con = SetInputPara(con,"ActualPayfeeInte",rs2.getDouble("ActualpayAmount1"));// 实还费用利息
					con = SetInputPara(con,"PayFeeCorp",0);// 应收费用本金
					con = SetInputPara(con,"ActualFeeCorp",0);// 实还费用本金
				}
				// For these three bank codes the cash flow is the sum of the dc actual fields. All
				// other codes use the regular actual principal and interest fields.
				if("RL20160427000001".equals(balance.getBankCodeNo()) || "RL20160801000001".equals(balance.getBankCodeNo()) || "RL20160509000001".equals(balance.getBankCodeNo())){
					con = SetInputPara(con,"PayCashFlow", rs2.getDouble("dcActualCorp")+rs2.getDouble("dcActualInte")+rs2.getDouble("dcActualInnerFine")+rs2.getDouble("dcActualOutFine"));       //清算还款现金流
				}else{
					con = SetInputPara(con,"PayCashFlow", rs2.getDouble("ActualOverdueCorp")+rs2.getDouble("ActualInte")+rs2.getDouble("ActualInnerInte")+rs2.getDouble("ActualOutInte"));       //清算还款现金流
				}
			}else{
				// When PayAmount1 is already fully paid, the open fee interest and fee principal
				// read from loanback_status are posted whole. The Pay values are rounded to 2
				// places while the Actual values are stored as read.
				con = SetInputPara(con,"PayFeeInte",NumberTools.round(PayFeeInte,2));// 应收费用利息
				con = SetInputPara(con,"ActualPayfeeInte",PayFeeInte);// 实还费用利息
				con = SetInputPara(con,"PayFeeCorp",NumberTools.round(PayFeeCorp,2));// 应收费用本金
				con = SetInputPara(con,"ActualFeeCorp",PayFeeCorp);// 实还费用本金
				if("RL20160427000001".equals(balance.getBankCodeNo()) || "RL20160801000001".equals(balance.getBankCodeNo()) || "RL20160509000001".equals(balance.getBankCodeNo())){
					con = SetInputPara(con,"PayCashFlow", rs2.getDouble("dcActualCorp")+rs2.getDouble("dcActualInte")+rs2.getDouble("dcActualInnerFine")+rs2.getDouble("dcActualOutFine"));       //清算还款现金流
				}else{
					con = SetInputPara(con,"PayCashFlow", rs2.getDouble("ActualOverdueCorp")+rs2.getDouble("ActualInte")+rs2.getDouble("ActualInnerInte")+rs2.getDouble("ActualOutInte"));       //清算还款现金流
				}
			}
			// PayFineAmt totals the bill's actual inner and outer fines, e.g. 5 and 3 give 8.
			if("RL20160509000001".equals(balance.getBankCodeNo()) || "RL20160801000001".equals(balance.getBankCodeNo())){
				con = SetInputPara(con,"PayFineAmt", rs2.getDouble("ActualInnerInteFine")+rs2.getDouble("ActualOutInteFine"));	
			}else{
				con = SetInputPara(con,"PayFineAmt", rs2.getDouble("ActualInnerInteFine")+rs2.getDouble("ActualOutInteFine"));
			}
			// SerialNo and the new bill number are both TransNo+BillNo. The same pair of inputs
			// always yields the same number.
			String SerialNo = TransNo+BillNo;	
			// The manager fee fields copy the values chosen by the split above, so they must stay
			// after it.
			con = SetInputPara(con,"ManagerFeeCorp", getDoubleInputPara(con,"ActualFeeCorp"));//管理费本金
			con = SetInputPara(con,"ManagerFeeInte", getDoubleInputPara(con,"ActualPayfeeInte"));//管理费利息
			System.out.println("##########################="+getDoubleInputPara(con,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(con,"ActualPayfeeInte"));	
			con = SetInputPara(con,"TransNo", TransNo);         //交易码
			con = SetInputPara(con,"BillNo", TransNo+BillNo);         //单据号
			con = SetInputPara(con,"SerialNo", SerialNo);
			con = SetInputPara(con,"AccDate", rs2.getString("AccDate"));
			// DeductType is B here, whereas HandPayAcc and the methods that update a bill in place
			// use S.
			con = SetInputPara(con,"DeductType", "B");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));         //借据号
			con = SetInputPara(con,"STerm",rs2.getInt("STerm"));                  //期次
			con = SetInputPara(con,"AheadNum",rs2.getInt("AheadNum"));     //提前期次
			// The original bill is only read. A new bill of type 03 is inserted under the derived
			// number.
			con = SetInputPara(con,"BillType","03");       //单据类型
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));     //应还款日
			con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));      //发送日期
			// Loan attributes from here on come from balance, loaded above, and not from the bill
			// row.
			con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
			con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
			con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"CustomerType",balance.getCustomerType());
			con = SetInputPara(con,"BankCodeNo",balance.getBankCodeNo());
			// These are the defaults. Only the AGVFeeFlag branches below replace them.
			con = SetInputPara(con,"MonyInte",0);             //正常滞期应计利息
			con = SetInputPara(con,"PayMonyInte",0);       //正常滞期应收利息
			con = SetInputPara(con,"ConFeeInte",0);        //逾期费用利息
			con = SetInputPara(con,"TopBusinessType",balance.getTopBusinessType());
			
			checkFinsh(rs2.getString("PutOutNo"),rs2.getInt("STerm"),rs2.getInt("AheadNum")
				     ,rs2.getDouble("ActualOverdueCorp")
					 ,rs2.getDouble("ActualInte")
					 ,rs2.getDouble("ActualInnerInte")
					 ,rs2.getDouble("ActualOutInte")
					 ,rs2.getDouble("ActualInnerInteFine")
					 ,rs2.getDouble("ActualOutInteFine")
					 ,rs2.getDouble("ActualPayAmount1")
					 ,Conn);
			// The deferred-fee amounts below are filled in only when AGVFeeFlag is "1", that is,
			// when no earlier 7003 credit was found for this term. Otherwise MonyInte, PayMonyInte
			// and ConFeeInte keep the zeros set above.
			String AGVFeeFlag=checkAGVFee(rs2.getString("PutOutNo"),rs2.getInt("STerm"),rs2.getInt("AheadNum"),Conn);
			// This lookup filters only by term and loan, not by prepayment number. Only the first
			// returned row is read. With no row all three values stay 0.
			PreparedStatement ps4 = Conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
		    ps4.setInt(1, rs2.getInt("STerm"));	
		    ps4.setString(2, rs2.getString("PutOutNo"));
			ResultSet rs4 = ps4.executeQuery();	
			double feedeferredvalue = 0d;
			double rfeeinte = 0d;
			double rConFee = 0d;			
			if (rs4.next()){
				feedeferredvalue = rs4.getDouble("feedeferredvalue");
				rfeeinte = rs4.getDouble("feeinte");
				rConFee = rs4.getDouble("confee");
			}
			rs4.close();
			ps4.close();

			String sStartDate1 = "";
			String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno="
				+"? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";
			PreparedStatement ps5 = Conn.prepareStatement(sql);		
			ps5.setString(1, rs2.getString("PutOutNo"));	
		    ResultSet rs5 = ps5.executeQuery();
		    if (rs5.next()){
		    	sStartDate1 = DataConvert.toString(rs5.getString("PayDate"));
			}
			rs5.close();
		    ps5.close();
		    if (sStartDate1 == "") 
		    	sStartDate1 = accDate;
			// Each branch sets the three status values read above, rounded to 2 places; a bank
			// code that appears in none of the three lists keeps the zeros set earlier, whatever
			// AGVFeeFlag is.
			if("1".equals(AGVFeeFlag)&&(balance.getBankCodeNo().equals("RL20160427000001")||balance.getBankCodeNo().equals("RL20160509000001")||balance.getBankCodeNo().equals("RL20160801000001")||balance.getBankCodeNo().equals("RL20160418000001")||balance.getBankCodeNo().equals("RL20141128000002")||balance.getBankCodeNo().equals("RL20150105000002")||balance.getBankCodeNo().equals("RL20160413000004")||balance.getBankCodeNo().equals("RL20150331000005")||balance.getBankCodeNo().equals("RL20160602000001")||balance.getBankCodeNo().equals("RL20151021000002")||balance.getBankCodeNo().equals("RL20151127000001"))){
				con = SetInputPara(con,"MonyInte",NumberTools.round(feedeferredvalue,2));             //正常滞期应计利息  
				con = SetInputPara(con,"PayMonyInte",NumberTools.round(rfeeinte,2));       //正常滞期应收利息  
				con = SetInputPara(con,"ConFeeInte",NumberTools.round(rConFee,2));        //逾期费用利息  
			}else if("1".equals(AGVFeeFlag)&&(balance.getBankCodeNo().equals("RL20150629000003")||balance.getBankCodeNo().equals("RL20151110000001")||balance.getBankCodeNo().equals("RL20151214000001"))){
				con = SetInputPara(con,"MonyInte",NumberTools.round(feedeferredvalue,2));             //正常滞期应计利息  
				con = SetInputPara(con,"PayMonyInte",NumberTools.round(rfeeinte,2));       //正常滞期应收利息  
				con = SetInputPara(con,"ConFeeInte",NumberTools.round(rConFee,2));        //逾期费用利息  
			}else if("1".equals(AGVFeeFlag)&&balance.getBankCodeNo().equals("RL20151210000001")){
				con = SetInputPara(con,"MonyInte",NumberTools.round(feedeferredvalue,2));             //正常滞期应计利息  
				con = SetInputPara(con,"PayMonyInte",NumberTools.round(rfeeinte,2));       //正常滞期应收利息  
				con = SetInputPara(con,"ConFeeInte",NumberTools.round(rConFee,2));        //逾期费用利息  
			}
				// Order matters here. The calculators fill backBill and loanBackStatus from con
				// before their statements are queued. LedgerDeal receives the filled objects
				// through register. The batches are flushed before HandLedgerGeneral, so it runs
				// against the rows just written on this connection.
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				// CalcBackBill fills backBill from con; the batch serial number is then taken from
				// the source bill and set on backBill before the insert is queued.
				calcLoanPay.CalcBackBill(con, backBill);   
				backBill.setBatchSerialNo(getStringInputPara(con, "batchserialno"));
				calcLoanPay.CalcLoanIRRBackStatus(con, loanBackStatus);
				// 执行入账处理
				loanBackStatus.UpdateSql();
				backBill.InsertBackBill();
				balance.UpdateLoanBalance();
				LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
				// 批量提交
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				balance.executeBatch();
				detail.executeBatch();
				general.executeBatch();
				backBill.executeBatch();
                UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
    	        // The loan number is read back from con, the same value that was set from the bill
    	        // row.
    	        String putoutno=getStringInputPara(con, "PutOutNo");
    	        mm.HandLedgerGeneral(putoutno, Conn);
	
		}
		// Entities are closed whether or not a bill matched; when none matched they were opened
		// but never given any work.
		backBill.close();
		loanBackStatus.close();
		balance.close();
		detail.close();
		general.close();
		
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();	
				         
	}	
	
	/**
	 *手工还款
	 *
	 * @param TransNo  交易代码
	 * @param BillNo   单据号  
	 * @param accDate  入账日期
	 * @param Conn
	 * @throws Exception
	 */
	public void HandPayAcc(String TransNo,String BillNo , String accDate,Connection Conn)throws Exception {	
		ResultSet rs2=null;	
		PreparedStatement ps2 = null;
				
		/** 0. 初始化对象 **/
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// This instance is opened only inside the try block, yet it is closed at the end together
		// with the others even when no bill matched.
		LoanBackStatus loanBackStatus_Update = new LoanBackStatus();	

		/** 1. 打开会话 **/
		backBill.OpenUpdateBackBill(Conn);		
		loanBackStatus.OpenUpdateSql(Conn);
		loanBackStatus.OpenInsertLoanBackStatus(Conn);
		balance.OpenUpdateLoanBalance(Conn);

		ledgerDetail.OpenInsertLedgerDetail(Conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(Conn);
		
		HashMap con = new HashMap();	
	
		/** 2. 准备入账处理 **/
		ps2 = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
				                          +"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,"
				                          +"ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
				                          +" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps2.setString(1, BillNo);
		rs2 = ps2.executeQuery();
		
		// Only the first open bill with this number is processed; with none, nothing is checked or
		// posted and the entities are just closed.
		if (rs2.next()){
			// True means no unpaid status row can absorb the bill's actual amounts, so the bill is
			// refused as a likely repeat.
			if (check(rs2.getString("PutOutNo"),rs2.getInt("STerm"),rs2.getInt("AheadNum")
					 ,rs2.getDouble("ActualOverdueCorp")
					 ,rs2.getDouble("ActualInte")
					 ,rs2.getDouble("ActualInnerInte")
					 ,rs2.getDouble("ActualOutInte")
					 ,rs2.getDouble("ActualInnerInteFine")
					 ,rs2.getDouble("ActualOutInteFine")
					 ,Conn)){
					 throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				 }
			
			 // Example: TransNo T1 and BillNo B9 give SerialNo T1B9. The same pair always yields
			 // the same serial number, which also appears in the error message built in the catch
			 // block.
			 String SerialNo = TransNo+BillNo;					
							
			 con = SetInputPara(con,"TransNo", TransNo);         //交易码
			 con = SetInputPara(con,"BillNo", BillNo);         //单据号
			 con = SetInputPara(con,"SerialNo", SerialNo);
			 // The accounting date comes from the bill's own AccDate column; the accDate argument
			 // does not feed con.
			 con = SetInputPara(con,"AccDate", rs2.getString("AccDate"));   //入账日期
			 con = SetInputPara(con,"DeductType", "S");  //代扣种类
			 con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));         //借据号
			 con = SetInputPara(con,"STerm",rs2.getInt("STerm"));                  //期次
			 con = SetInputPara(con,"AheadNum",rs2.getInt("AheadNum"));     //提前期次
			 con = SetInputPara(con,"BillType", rs2.getString("BillType")); //BillType
			 con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));     //应还款日
			 con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));      //发送日期
			 
			 // balance is loaded only after PutOutNo is in con, and before any loan attribute is
			 // read from it.
			 balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);		
			 
			 con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
			 con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
			 con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
			 con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
			 con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			 con = SetInputPara(con,"CustomerType",balance.getCustomerType());
			 con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo());
			 con = SetInputPara(con,"PayInte", rs2.getDouble("PayInte"));
			 con = SetInputPara(con,"ActualInte", rs2.getDouble("ActualInte"));
			 con = SetInputPara(con,"PayInnerInte", rs2.getDouble("PayInnerInte"));
			 con = SetInputPara(con,"ActualInnerInte", rs2.getDouble("ActualInnerInte"));
			 con = SetInputPara(con,"PayOverdueCorp", rs2.getDouble("PayOverdueCorp"));
			 con = SetInputPara(con,"PayOutInte", rs2.getDouble("PayOutInte"));
			 con = SetInputPara(con,"ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));
			 con = SetInputPara(con,"ActualOutInte", rs2.getDouble("ActualOutInte"));
			 con = SetInputPara(con,"PayInnerInteFine", rs2.getDouble("PayInnerInteFine"));
			 con = SetInputPara(con,"PayOutInteFine", rs2.getDouble("PayOutInteFine"));
			 con = SetInputPara(con,"ActualInnerInteFine", rs2.getDouble("ActualInnerInteFine"));
			 con = SetInputPara(con,"ActualOutInteFine", rs2.getDouble("ActualOutInteFine"));
			 con = SetInputPara(con,"ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			 con = SetInputPara(con,"PayAmount1", rs2.getDouble("PayAmount1"));
			 con = SetInputPara(con,"PayMoney", rs2.getDouble("PayMoney"));
			 con = SetInputPara(con,"ActualPayMoney", rs2.getDouble("ActualPayMoney"));
			 con = SetInputPara(con,"dcPayCorp", rs2.getDouble("dcPayCorp"));
			 con = SetInputPara(con,"dcActualCorp", rs2.getDouble("dcActualCorp"));
			 con = SetInputPara(con,"dcPayInte", rs2.getDouble("dcPayInte"));
			 con = SetInputPara(con,"dcActualInte", rs2.getDouble("dcActualInte"));
			 con = SetInputPara(con,"dcPayInnerFine", rs2.getDouble("dcPayInnerFine"));
			 con = SetInputPara(con,"dcActualInnerFine", rs2.getDouble("dcActualInnerFine"));
			 con = SetInputPara(con,"dcPayOutFine", rs2.getDouble("dcPayOutFine"));
			 con = SetInputPara(con,"dcActualOutFine", rs2.getDouble("dcActualOutFine"));
			 con = SetInputPara(con,"dcPayDate", rs2.getString("dcPayDate"));	
		     con = SetInputPara(con,"dcStatus", rs2.getString("dcStatus"));      
			 con = SetInputPara(con,"TopBusinessType",balance.getTopBusinessType());
			 con = SetInputPara(con,"TranSchannel", rs2.getString("transchannel"));	      
			 // For TransNo 2701 the calculators also receive PaySum. This is the total overdue
			 // principal plus interest on all type-11 bills of the loan, and nvl makes it 0 when
			 // there are none.
			 if (TransNo.equals("2701")){ 
				 PreparedStatement psPaySumInfo = Conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum"
						                                       +" from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				 // balance.getPutOutNo() is the bill's loan, since balance was loaded from the
				 // bill's PutOutNo just above.
				 psPaySumInfo.setString(1, balance.getPutOutNo());
				 ResultSet rsPaySumInfo = psPaySumInfo.executeQuery();
				 double paySum =0;
				 if (rsPaySumInfo.next()){
					 paySum=rsPaySumInfo.getDouble("paySum");
				 }
				 rsPaySumInfo.close();
			     con =SetInputPara(con,"PaySum",paySum);
			 }
		     try
		     {		     
				// The calculators run in a fixed order against the same con: bill, term status,
				// loan balance and finally the pay-off update.
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(con, backBill);   
				calcLoanPay.CalcLoanBackStatus(con, loanBackStatus);
				// Status updates are executed here, before the calculators that are handed Conn.
				// Any reads they make of loanback_status in this transaction see the updated rows.
				loanBackStatus.UpdateSql();
				loanBackStatus.executeBatch();
				
				calcLoanPay.CalcLoanBalanceLoanStatus(con, balance, Conn);
				// The bill and balance updates are only queued here; they execute in the flush
				// after LedgerDeal.
				backBill.UpdateBackBill();
				balance.UpdateLoanBalance();					
				// A separate LoanBackStatus instance handles the pay-off flag update, so its batch
				// is independent of the status batch flushed above.
				loanBackStatus_Update.OpenUpdateLoanBackStatusPayOffFlag(Conn);
				calcLoanPay.CalcUpdateLoanBackStatus(con,loanBackStatus_Update,balance, Conn);
				loanBackStatus_Update.UpdateLoanBackStatusPayOffFlag();
				loanBackStatus_Update.executeBatch();
				
				// 执行入账处理
				LedgerDeal(ledgerDetail,ledgerGeneral,con,register("LoanBalance",balance).register("BackBill",backBill));
				
				// 批量提交
				backBill.executeBatch();	
				// Bill, balance and both ledger queues are flushed last in this block; the two
				// status queues were already flushed earlier in it.
				balance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
		     }
		     catch(Exception ex)                                                                                           
		     {         
		         // The rollback undoes everything on the connection since the last commit,
		         // including batches already executed in this block.
		         Conn.rollback();
		    	 // The message carries the loan number from balance, the bill number and the
		    	 // serial number, then the original message after a line break.
		    	 throw new Exception("账务处理异常："+"借据号="+balance.getPutOutNo()+" 单据号="+BillNo+" 流水号="+SerialNo+"\n"+ex.getMessage());
		     }
		    // HandLedgerGeneral runs after the try block, so an exception from it propagates
		    // without the rollback above.
		    UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
            String putoutno=getStringInputPara(con, "PutOutNo");
            mm.HandLedgerGeneral(putoutno, Conn);      
		}
		
		 // Reached only when no exception escaped; the result set and statement are closed after
		 // the entities.
		 backBill.close();
		 loanBackStatus.close();
		 balance.close();
		 ledgerDetail.close();
		 ledgerGeneral.close();
		 loanBackStatus_Update.close();
		
		 if (rs2 != null) rs2.close();
		 if (ps2 != null) ps2.close();			
	}

	
	/**
	 * Builds a pay-off bill of type 08 under a freshly generated bill number. Current-period fee
	 * amounts are accrued by day on a 30-day month. The bill and ledger rows are written, and
	 * business_putout gets the outstanding fee totals.
	 */
	public void AutoPayOff(String TransNo,String BusinessDueBillNo,String PutOutNo,String AccDate,Connection conn) throws Exception {
		PreparedStatement ps2 = null;
		ResultSet rs2 = null;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		balance.OpenUpdateLoanBalance(conn);
		detail.OpenInsertLedgerDetail(conn);
		general.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		
		HashMap con = new HashMap();
		// An aggregate max returns one row even when the loan has no 700101 entries, and in that
		// case its value is null.
		String OccurDate = "";
		// 入参入账日期，AccDate 在滞期超限时会被改写
		String InputAccDate = AccDate;
		
		String SQL2 = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		ps2 = conn.prepareStatement(SQL2);
		ps2.setString(1, PutOutNo);
		rs2 = ps2.executeQuery();
		if (rs2.next()) OccurDate = rs2.getString("occurdate"); 
		rs2.close();
		ps2.close();
		// The day after the latest 700101 ledger entry of the loan. It is used as the accounting
		// date when the loan is too far overdue.
		String lastTransDate = DateTools.getRelativeDate(OccurDate, "D", 1);
		
		// Oldest unpaid due date on or before AccDate, used only to measure the arrears in
		// DwDays1.
		String sStartDate = "";
		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno="
			+"? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
		ps2 = conn.prepareStatement(sql);		
		ps2.setString(1, PutOutNo);	
	    rs2 = ps2.executeQuery();
	    if (rs2.next()){
	    	sStartDate = DataConvert.toString(rs2.getString("PayDate"));
		}
	    rs2.close();
	    ps2.close();
	    if (sStartDate == "") 
	    	sStartDate = AccDate;
		// The number of days from the oldest unpaid due date (on or before AccDate) to AccDate.
		int DwDays1=DateTools.getDays(sStartDate,AccDate);
		// balance is loaded here because the bank code it carries selects the getNotCalInte limit
		// tested just below.
		balance.SetLoanBalance(PutOutNo,conn);
		// If the arrears exceed the bank's getNotCalInte limit, the term lookups below use the day
		// after the last 700101 entry instead of the input date.
		if (DwDays1 > new GetLedgerDetailList().getNotCalInte(balance.getBankCodeNo(),conn))
			AccDate = lastTransDate;
		
		// sterm and AheadNum are never reassigned, so the type-08 bill carries term 0 and
		// prepayment number 0.
		int sterm = 0;
		int AheadNum = 0;
		double feedeferredvalue = 0;
		double feeinte = 0;
		double feecorp = 0;
		String ConfirmDate = "";
		// Reads the row of the term after the last one due before AccDate, which is the current
		// period. With no match the fee values stay 0 and ConfirmDate stays "".
		ps2 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps2.setString(1, PutOutNo);	
		ps2.setString(2, AccDate);	
		ps2.setString(3, PutOutNo);	
		rs2 = ps2.executeQuery();	
		if (rs2.next()){
			feedeferredvalue = rs2.getDouble("feedeferredvalue");
			feeinte = rs2.getDouble("feeinte");
			feecorp = rs2.getDouble("FeeCorp");
			ConfirmDate = rs2.getString("paydate");
		}
		rs2.close();
		ps2.close();
		// When the current term falls due exactly on AccDate and the arrears are exactly 80 days,
		// the current-period fee values are not accrued.
		if (ConfirmDate.equals(AccDate) && DwDays1 == 80){
			feedeferredvalue = 0;
			feeinte = 0;
			feecorp = 0;
		}
		
		String ConfirmDate1 = "";
		double confeeremain = 0;
		// Reads the last term due before AccDate. Its due date is the start of the accrual
		// (DwDays) and the bill's PayDate, and its confeeremain becomes ConFeeInte.
		ps2 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps2.setString(1, PutOutNo);	
		ps2.setString(2, AccDate);	
		ps2.setString(3, PutOutNo);	
		rs2 = ps2.executeQuery();
		if (rs2.next()){
			ConfirmDate1 = rs2.getString("paydate");
			confeeremain = rs2.getDouble("confeeremain");
		}
		rs2.close();
		ps2.close();
		
		// These business_putout values stay 0 when no row matches BusinessDueBillNo.
		double OverDueBalance = 0;
		double holdBalance = 0;
		double PayInnerInte = 0;
		double PayDaiAmt = 0;
		double PayOutFine = 0;
		double limitSum = 0;
		double payInteFine = 0;
		// TolAMT is added in SQL: overdue balance, inner interest and both fines, e.g. 1000 + 50 +
		// 5 + 3 = 1058.
		ps2 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
	    ps2.setString(1, BusinessDueBillNo);	
	    rs2 = ps2.executeQuery();
	    if (rs2.next()){
	    	OverDueBalance = rs2.getDouble("OverDueBalance");
	    	PayInnerInte = rs2.getDouble("PayInnerInte");
	    	holdBalance = rs2.getDouble("holdbalance");
		    PayDaiAmt = rs2.getDouble("TolAMT");
		    limitSum = rs2.getDouble("Limitsum");
		    PayOutFine = rs2.getDouble("PayOutFine");
		    payInteFine = rs2.getDouble("PayInteFine");
	    }
	    rs2.close();
	    ps2.close();
	    
	    double payFeeCorp=0;
		double payFeeInte=0;
	    // Unpaid fee principal and fee interest over all terms due on or before AccDate, which may
	    // be the substituted date. A SQL sum over no rows is null, which getDouble reads as 0.
	    ps2 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps2.setString(1, AccDate);	
		ps2.setString(2, PutOutNo);			
		rs2 = ps2.executeQuery();
		if(rs2.next()){
			payFeeCorp = rs2.getDouble("corp");
			payFeeInte = rs2.getDouble("Inte");
		}
		rs2.close();
		ps2.close();
 
		// Days elapsed in the current period, used for the 30-day pro-rating. Example:
		// feedeferredvalue 90 with DwDays 10 gives MonyInte 90/30*10 = 30.00.
		int DwDays = DateTools.getDays(ConfirmDate1,AccDate);
		
		// A new Back_Bill number is drawn for the type-08 bill, and SerialNo puts TransNo in front
		// of it.
		String AccFlowNo = DBFunction.getSerialNo("Back_Bill","BillNo","", null);
		String AccFlowNo2 = TransNo+AccFlowNo;
		con = SetInputPara(con,"TransNo", TransNo);         //交易码
		con = SetInputPara(con,"BillNo", AccFlowNo);         //单据号
		con = SetInputPara(con,"SerialNo", AccFlowNo2);
		// The bill is dated InputAccDate, the caller's date, even when AccDate was replaced for
		// the term lookups above.
		con = SetInputPara(con,"AccDate", InputAccDate);   //入账日期
		con = SetInputPara(con,"DeductType", "S");  //代扣种类
		con = SetInputPara(con,"PutOutNo",PutOutNo); 
		con = SetInputPara(con,"STerm",sterm);                  //期次
		con = SetInputPara(con,"AheadNum", AheadNum);     //提前期次
		con = SetInputPara(con,"BillType", "08"); //BillType
		con = SetInputPara(con,"PayDate", ConfirmDate1);     //应还款日
		// SendDate is InputAccDate, a space, then characters 11 to 18 of the getTodayNow value.
		con = SetInputPara(con,"SendDate", InputAccDate+" "+StringFunction.getTodayNow().substring(11,19));      //发送日期
		con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
		con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
		con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
		con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
		con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
		con = SetInputPara(con,"CustomerType",balance.getCustomerType());
		con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo());  
		con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType());  
		con = SetInputPara(con,"MonyInte",NumberTools.round(feedeferredvalue/30*DwDays, 2));
		con = SetInputPara(con,"PayMonyInte",NumberTools.round(feeinte/30*DwDays, 2));
		// ConFeeInte is the previous term's confeeremain, taken whole and not pro-rated by DwDays.
		con = SetInputPara(con,"ConFeeInte",NumberTools.round(confeeremain,2));
		
		double deferFeeBalance = 0;
		double corpFeeBalance = 0;
		HashMap map = LedgerGeneral.getBalance(balance.getPutOutNo(),conn);
		// When the map is non-empty, both 240101002 and 112201009 must be present. The Double is
		// unboxed, so a missing key throws.
		if (map.size() > 0){
			deferFeeBalance = NumberTools.toDouble(((Double)map.get("240101002")).doubleValue());
			corpFeeBalance = NumberTools.toDouble(((Double)map.get("112201009")).doubleValue());
		}
	
		 // Unpaid principal and interest of all terms due on or before the caller's date. For
		 // TransModle 3 and 4 this is replaced below by dc amounts over all terms, regardless of
		 // date.
		 PreparedStatement ps9 = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as "
			 		+"CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		 ps9.setString(1,PutOutNo);	
		 ps9.setString(2,InputAccDate);		 
	     ResultSet rs9 = ps9.executeQuery();
	     // payoutinteamt stays 0 unless TransModle is 3 or 4, where the dc query below sets it.
	     double payinteamt=0;
	     double payoutinteamt=0;
	     if (rs9.next()){
	    	 payinteamt=rs9.getDouble("CorpInte");
	     }
	     rs9.close();
	     ps9.close();
	     // The dc query has no date condition, so it covers every term of the loan, and its
	     // CorpInte replaces the value read by the first query.
	     if ("3".equals(balance.getTransModle())||"4".equals(balance.getTransModle())){
	     ps9 = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as "
			 		+"CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt"
	     		+"    from loanback_status ls where ls.putoutno=? ");	 
		 ps9.setString(1,PutOutNo);		 
	     rs9 = ps9.executeQuery();
	    
	     if (rs9.next()){
	    	 payinteamt=rs9.getDouble("CorpInte");
	    	 payoutinteamt=rs9.getDouble("PayOutAmt");
	     }
	     rs9.close();
	     ps9.close();	
	     }
	     double PaysumCorpInte=0;
	     // PaysumCorpInte is only carried for TransModle 2, 3 and 4. For any other mode it stays
	     // 0.
	     if("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle())||"4".equals(balance.getTransModle())){
	    	 PaysumCorpInte=payinteamt;
	     }
		// Deferred fee balance minus the accrued current-period share. Example: balance 500,
		// feedeferredvalue 90, DwDays 10 gives 470.00.
		con = SetInputPara(con,"PayDeferFee",NumberTools.round(deferFeeBalance-(feedeferredvalue/30*DwDays),2));
		double payDaiAmt = 0;
		// PayDaiAmt and PayAmt are non-zero only for TransModle 1. They take the TolAMT total from
		// business_putout.
		if("1".equals(balance.getTransModle())){
			payDaiAmt = PayDaiAmt;
		}
		con = SetInputPara(con,"PayDaiAmt",NumberTools.round(payDaiAmt,2));
		con = SetInputPara(con,"PayAmt",NumberTools.round(payDaiAmt,2));//权责
		// Fee principal on the ledger minus unpaid fee principal already due, minus the current
		// period's accrued share. Example: 1000 - 200 - 60/30*10 = 780.00.
		con = SetInputPara(con,"PayCorpAmt",NumberTools.round(corpFeeBalance-payFeeCorp-(feecorp/30*DwDays),2));
		// PayDeferFeeAmt repeats the PayDeferFee value under a second name.
		con = SetInputPara(con,"PayDeferFeeAmt",NumberTools.round(deferFeeBalance-(feedeferredvalue/30*DwDays),2));
		// diff is inner interest minus hold balance, e.g. 50 - 20 = 30. It enters PayDaiChangAmt,
		// PayAcountAmt and PayLossAmt for modes other than 3 and 4.
		double diff=PayInnerInte-holdBalance;
		// PayCorpFeeAmt repeats the PayCorpAmt value under a second name.
		con = SetInputPara(con,"PayCorpFeeAmt",NumberTools.round(corpFeeBalance-payFeeCorp-(feecorp/30*DwDays),2));
		con = SetInputPara(con,"PayDaiCorpInteAmt",NumberTools.round(PaysumCorpInte,2));  
		// TransModle 3 and 4 build the amounts from overdue balance, inner interest, dc fines and
		// putout fines. Other modes use limitSum plus the inner-interest-over-hold difference.
		if("3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())){
			// Example for modes 3 and 4: overdue 1000, inner interest 50, dc fines 20 and putout
			// fines 5 and 3 give PayDaiChangAmt 1078, stored unrounded; with PaysumCorpInte 300,
			// PayAcountAmt is 778.00.
			con = SetInputPara(con,"PayDaiChangAmt",OverDueBalance+PayInnerInte+payoutinteamt+PayOutFine+payInteFine);
			con = SetInputPara(con,"PayAcountAmt",NumberTools.round(OverDueBalance+PayInnerInte+payoutinteamt+PayOutFine+payInteFine-PaysumCorpInte ,2));
		}else{
			// Example for other modes: limitSum 2000, diff 30, PaysumCorpInte 0 and fines 5 and 3
			// give 2038.00 for both values, since PayAcountAmt leaves out only PaysumCorpInte.
			con = SetInputPara(con,"PayDaiChangAmt",NumberTools.round(limitSum+diff+PaysumCorpInte +PayOutFine+payInteFine,2));
			con = SetInputPara(con,"PayAcountAmt",NumberTools.round(limitSum+diff+PayOutFine+payInteFine,2));
		}
		// PayLossAmt is left unrounded. The terms limitSum+diff+PaysumCorpInte cancel, so the
		// result is corpFeeBalance - feecorp/30*DwDays - deferFeeBalance -
		// feedeferredvalue/30*DwDays. Example: 1000 - 20 - 500 - 30 = 450.
		con = SetInputPara(con,"PayLossAmt",limitSum+diff+corpFeeBalance-(feecorp/30*DwDays)+PaysumCorpInte-deferFeeBalance-(feedeferredvalue/30*DwDays)-(limitSum+diff+PaysumCorpInte));
		// Stores the unpaid fee totals plus the accrued current share on the business_putout row.
		// IrrRepayLoan reads these two columns and reduces them as payments arrive.
		String updatesql = "UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?"; 
		// The update runs at once rather than through a batch, so a later IrrRepayLoan on the same
		// connection reads the new totals.
		PreparedStatement updateStmt = conn.prepareStatement(updatesql) ;                               
		updateStmt.setDouble(1, payFeeInte+(feeinte/30*DwDays));
		updateStmt.setDouble(2, payFeeCorp+(feecorp/30*DwDays));
		updateStmt.setString(3,BusinessDueBillNo);
		updateStmt.executeUpdate();
		updateStmt.close();
		// 试算账单, 产生账单汇总信息
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		calcAheadPay.CalcBackBill(con, backBill);   
		// The bill insert is queued before LedgerDeal and the three queues are flushed after it;
		// nothing in this method commits.
		backBill.InsertBackBill();
		LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
		detail.executeBatch();
		general.executeBatch();
		backBill.executeBatch();
		// balance was opened for update but no balance update is queued on this path before it is
		// closed.
		balance.close();
		detail.close();
		general.close();
		backBill.close();
	}

		/**
		 * Applies Sums in a fixed order: fee interest, then fee principal, then ALFeeInteFine,
		 * ALFeeCorpFine and FeeDetailSum. Whatever remains becomes PayDaiAmt. Example: Sums 1000
		 * against 100, 300, 20, 30 and 400 leaves 150 as PayDaiAmt. The caller passes a loaded
		 * balance, and this method closes it.
		 */
		public void IrrRepayLoan(String TransNo,String PutOutNo,double Sums,double FeeDetailSum,double ALFeeInteFine,double ALFeeCorpFine,LoanBalance balance,String AheadTerm,String ActualItem,Connection conn) throws Exception {
			// Running remainder of Sums as each item takes its share. Every step either subtracts
			// a smaller amount or resets it to 0, so it never goes negative.
			double DaiSum = 0;
			
			LedgerDetail detail = new LedgerDetail();
			LedgerGeneral general = new LedgerGeneral();
			BackBill backBill = new BackBill();
			
			// Only opened here; the caller must already have loaded the loan into balance, since
			// its term and attributes are read below.
			balance.OpenUpdateLoanBalance(conn);
			detail.OpenInsertLedgerDetail(conn);
			general.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			
			HashMap con = new HashMap();
			
			// Reads the fee totals AutoPayOff stored on business_putout, rounded to 2 places. With
			// no row both are 0.
			PreparedStatement psinfo = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		    // PutOutNo is matched against business_putout.serialno, the same column AutoPayOff
		    // updates by BusinessDueBillNo.
		    psinfo.setString(1, PutOutNo);	
		    ResultSet rsinfo = psinfo.executeQuery();
		    double payFeeInte =0,payFeeCorp=0;
		    if (rsinfo.next()){
		    	payFeeInte = NumberTools.round(rsinfo.getDouble("payfeeinte"),2);
		    	payFeeCorp = NumberTools.round(rsinfo.getDouble("payfeecorp"),2);
		    }
		    rsinfo.close();
		    psinfo.close();		
			
			// A new Back_Bill number is drawn for the type-07 bill, and SerialNo puts TransNo in
			// front of it.
			String AccFlowNo = DBFunction.getSerialNo("Back_Bill","BillNo","", null);
			String AccFlowNo2 = TransNo+AccFlowNo;
			con = SetInputPara(con,"TransNo", TransNo);         //交易码
			con = SetInputPara(con,"BillNo", AccFlowNo);         //单据号
			con = SetInputPara(con,"SerialNo", AccFlowNo2);
			// AheadTerm serves as both the accounting date and the due date of the new type-07
			// bill.
			con = SetInputPara(con,"AccDate", AheadTerm);   //入账日期
			con = SetInputPara(con,"DeductType", "S");  //代扣种类
			con = SetInputPara(con,"PutOutNo",PutOutNo); 
		    // The term comes from the loan balance, while AheadNum below is the string "0".
		    con = SetInputPara(con,"STerm",balance.getSTerm());                  //期次
			con = SetInputPara(con,"AheadNum", "0");     //提前期次
			con = SetInputPara(con,"BillType", "07"); //BillType
			con = SetInputPara(con,"PayDate", AheadTerm);     //应还款日
			con = SetInputPara(con,"SendDate", AheadTerm+" "+StringFunction.getTodayNow().substring(11,19));      //发送日期
			con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
			con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
			con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"CustomerType",balance.getCustomerType());
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo());  
			con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType() );
		
			// 还款金额依次冲抵费用利息、费用本金、外部罚息、内部罚息、明细金额，剩余部分为代还金额
			double PayFeeInteAmt = 0;
			// The comparison is strict, so a payment equal to the open fee interest is used up
			// entirely by it and nothing reaches the later items.
			if(Sums >payFeeInte){
				 DaiSum = Sums-payFeeInte;
				 PayFeeInteAmt = payFeeInte;
			}else{
				 PayFeeInteAmt = Sums;
				 DaiSum = 0 ;
			}
			
			double PayFeeCorpAmt = 0;
			// Example: 900 left after fee interest against payFeeCorp 300 leaves 600 for the fines
			// and the detail amount.
			if(DaiSum > payFeeCorp){
				PayFeeCorpAmt = payFeeCorp;
				DaiSum = DaiSum - payFeeCorp;
			}else{
				PayFeeCorpAmt = DaiSum;
				DaiSum = 0 ;
			}
			
			double OutInteFineAmt = 0;
			// ALFeeInteFine is later stored under ActualOutinteFine and ALFeeCorpFine under
			// ActuaLinnerInteFine.
			if(DaiSum > ALFeeInteFine){
				OutInteFineAmt = ALFeeInteFine;
				DaiSum = DaiSum - ALFeeInteFine;
			}else{
				OutInteFineAmt = DaiSum;
				DaiSum = 0 ;
			}
			
			double InnerInteFineAmt = 0;
			if(DaiSum > ALFeeCorpFine){
				InnerInteFineAmt = ALFeeCorpFine;
				DaiSum = DaiSum - ALFeeCorpFine;
			}else{
				InnerInteFineAmt = DaiSum;
				DaiSum = 0 ;
			}
			
			double PayForSum = 0;
			// FeeDetailSum caps PayForSum; anything beyond it becomes PayDaiAmt.
			if(DaiSum > FeeDetailSum){
				PayForSum = FeeDetailSum;
				DaiSum = DaiSum - FeeDetailSum;
			}else{
				PayForSum = DaiSum;
				DaiSum = 0 ;
			}
		
			double payDaiAmt = 0;
			if(DaiSum > 0){
				payDaiAmt =DaiSum;
			}
			
			// The fee amounts, PayDaiAmt and PayForSum go into con rounded to 2 places, while the
			// two fine amounts go in unrounded.
			con = SetInputPara(con,"PayFeeCorp",NumberTools.round(PayFeeCorpAmt,2));  
			con = SetInputPara(con,"PayFeeInte",NumberTools.round(PayFeeInteAmt,2)); 
			con = SetInputPara(con,"PayDaiAmt",NumberTools.round(payDaiAmt,2));     
			con = SetInputPara(con,"PayForSum",NumberTools.round(PayForSum,2)); 
			con = SetInputPara(con,"ActualOutinteFine",OutInteFineAmt); 
			con = SetInputPara(con,"ActuaLinnerInteFine",InnerInteFineAmt); 
			// Reduces the stored fee totals by the unrounded amounts just applied, so a later
			// repayment does not collect them again. The bill itself receives the values rounded
			// to 2 places.
			PreparedStatement Stmt = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?"); 
		    Stmt.setDouble(1,PayFeeInteAmt);	
	        Stmt.setDouble(2,PayFeeCorpAmt);	
	        Stmt.setString(3,PutOutNo);	
	        Stmt.executeUpdate();	
	        Stmt.close();	
			
			CalcAheadPay calcLoanPay = new CalcAheadPay();   
			calcLoanPay.CalcBackBill(con, backBill);   
			
			// Only the bill and ledger queues are flushed, and the method does not commit.
			backBill.InsertBackBill();
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			detail.executeBatch();
			general.executeBatch();
			backBill.executeBatch();
			balance.close();
			detail.close();
			general.close();
			backBill.close();
		}
		
		/**
		 * Posts disbursement fees as a type-01 bill under a new bill number. Any exception rolls
		 * back the connection and is rethrown.
		 */
		public void AutoIrrPutOut(String TransNo,String PutOutNo,String AccDate,Connection conn) throws Exception {
			// The whole body sits in the try, so any failure, including one inside
			// insertBackBillDC, rolls the connection back before the exception is rethrown.
			try{
			DateTools.getStringDate(AccDate); 
			
			// SerialNo is TransNo followed by the newly drawn bill number.
			String AccFlowNo = DBFunction.getSerialNo("Back_Bill","BillNo","", null);
			String AccFlowNo2 = TransNo+AccFlowNo;
			
			LedgerDetail detail = new LedgerDetail();
			LedgerGeneral general = new LedgerGeneral();
			BackBill backBill = new BackBill();
			LoanBalance balance = new LoanBalance();
			
			backBill.OpenInsertBackBill(conn);
			balance.OpenUpdateLoanBalance(conn);	
			detail.OpenInsertLedgerDetail(conn);
			general.OpenUpAndInLedgerGeneral(conn);
			
			balance.SetLoanBalance(PutOutNo,conn);			
			// Read right after SetLoanBalance, before the fee list and PayAmount1 are set on
			// balance.
			double feeTolValue = balance.getFeeTolValue();
			
			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			// The fee list built for the loan must be on balance before the two AcctFeeInfo
			// lookups below, which take balance as input.
			balance.setFeeList(acctFeeInfo.createAcctFeeInfoList(balance.getPutOutNo(),"Loan",conn));
			// PayAmount1 is taken from fee code 002, and fee principal from fee type 01 of the
			// loan's fee list.
			balance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(balance,"002"));
			double payFeeCorp = AcctFeeInfo.getFeeAmtByType(balance,"01");
		
			HashMap con = new HashMap();
			// PayFeeAmt holds feeTolValue rounded to 2 places and becomes the bill's AccountFee,
			// while AccountFee in con keeps the unrounded value.
			con = SetInputPara(con,"PayFeeAmt",NumberTools.round(feeTolValue,2));                                 
			con = SetInputPara(con,"FeeAmt",payFeeCorp);
			con = SetInputPara(con,"LoanTerm",balance.getLoanTerm());
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());
			con = SetInputPara(con,"OrgID", balance.getOrgID());
			con = SetInputPara(con,"TransNo",TransNo);  //交易号
			con = SetInputPara(con,"BillType", "01");       //账单类型
			con = SetInputPara(con,"AccDate", AccDate);  //入账日期
			con = SetInputPara(con,"PayDate", AccDate);  //还款日
			con = SetInputPara(con,"PutOutNo",PutOutNo);   //借据号
			con = SetInputPara(con,"Currency", balance.getCurrency());          //币种
			con = SetInputPara(con,"BillNo", AccFlowNo);  //单据号
			con = SetInputPara(con,"SerialNo", AccFlowNo2);  //流水号
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo());
			con = SetInputPara(con,"AccountFee",feeTolValue);                                 
			con = SetInputPara(con,"FeeAmt",payFeeCorp);  
			// SendDate here is the full getTodayNow value, not a date plus time as in the pay-off
			// methods.
			con = SetInputPara(con,"SendDate", StringFunction.getTodayNow());
			con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType()); 
           
			// The ledger rows are flushed before the bill is written. insertBackBillDC then
			// inserts, executes and closes backBill itself.
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			detail.executeBatch();
			general.executeBatch();
		    // Receives the new bill number and con; insertBackBillDC reads PayFeeAmt and FeeAmt
		    // from con.
		    insertBackBillDC(balance,backBill,AccDate,AccFlowNo,con);
			balance.close();
			detail.close();
			general.close();
			acctFeeInfo.close();
			}catch(Exception e){
				conn.rollback();
				throw e;
			}
		}
		
		/**
		 * Writes a type-01 bill with status 1 and every amount zero except AccountFee (from
		 * PayFeeAmt) and AccountOpenFee (from FeeAmt). It executes and closes backBill, so the
		 * caller must not queue more on that object.
		 */
		public void insertBackBillDC(LoanBalance balance,BackBill backBill,String AccDate,String AccFlowNo,HashMap<String, AttributeField> con) throws Exception{
			// Each field is set explicitly on the passed-in backBill, which must already be opened
			// for insert.
			backBill.setPutOutNo(balance.getPutOutNo());
			backBill.setBillNo(AccFlowNo);
			backBill.setCurrency(balance.getCurrency());
			backBill.setBillType("01");  
	       	backBill.setSTerm(0);
	    	backBill.setAheadNum(0);
	    	backBill.setTerm(0);
	    	backBill.setPayDate(AccDate);
	    	backBill.setAccDate(AccDate);
	    	//账单金额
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
	    	backBill.setBillStatus("1");
	    	// con must carry PayFeeAmt and FeeAmt, which become AccountFee and AccountOpenFee.
	    	backBill.setAccountFee(getDoubleInputPara(con,"PayFeeAmt"));
	    	backBill.setAccountOpenFee(getDoubleInputPara(con,"FeeAmt"));
	    	backBill.setSendDate(StringFunction.getTodayNow());
	    	backBill.InsertBackBill();
	    	backBill.executeBatch();
	    	backBill.close();
		}
		
		/**
		 * Posts a type-21 prepayment bill as a new type-06 bill with a fresh bill number. SerialNo
		 * is still built from the original bill number. Fee accrual uses the days since the
		 * previous due date on a 30-day month.
		 */
		public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AheadTerm,Connection conn) throws Exception {
			// Holds the loan number (PutOutNo) of the type-21 bill and is used for every loan
			// lookup below.
			String BusinessDueBillNo = "";
			String AccDate = "";
			String transChannel="";
			
			double feedeferredvalue = 0;
			double feeinte = 0;
			double payAmount1 = 0;
			
			LedgerDetail detail = new LedgerDetail();
			LedgerGeneral general = new LedgerGeneral();
			LoanBalance balance = new LoanBalance();
			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
			backBill.OpenUpdateBackBill(conn);
			balance.OpenUpdateLoanBalance(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBackStatus.OpenDeleteLoanBackStatus(conn);
			detail.OpenInsertLedgerDetail(conn);
			general.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			
			Statement Stmt2 = conn.createStatement();
			// Reads the type-21 bill in any status to learn its loan, accounting date and channel;
			// with no such bill the three values stay empty strings.
			String SQL2 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel"
				                   +"   from back_bill bb where bb.billtype='21' and bb.billno='"+ StringEscapeUtils.escapeSql(BillNo)+"' ";
			ResultSet rs2 = Stmt2.executeQuery(SQL2);	
			if (rs2.next()){
				BusinessDueBillNo = rs2.getString("PutOutNo");
				AccDate = rs2.getString("AccDate");
				transChannel= rs2.getString("TranSchannel");
			}
			rs2.close();
			Stmt2.close();					
			// AccDate from this first query drives the term lookups. The type-06 bill later takes
			// AccDate from the second query, which also requires status 0.
			balance.SetLoanBalance(BusinessDueBillNo,conn);
			// nvl(max,0)+1 selects term 1 when no term is due before AccDate. Otherwise it selects
			// the term after the last one due. With no match the three values stay 0.
			PreparedStatement ps4 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		    ps4.setString(1, BusinessDueBillNo);
		    ps4.setString(2, BusinessDueBillNo);
		    ps4.setString(3, AccDate);
			ResultSet rs4 = ps4.executeQuery();

			if (rs4.next()){
				feedeferredvalue = rs4.getDouble("feedeferredvalue");
				feeinte = rs4.getDouble("feeinte");
				payAmount1 = rs4.getDouble("payamount1");
			}  
			rs4.close();
		    ps4.close();
		    double conFeeRemain = 0;
		    double feetolvalue = 0;
		    String ConfirmDate = "";
		    // For the first term the fee values and the start date come from the fee list and the
		    // disbursement date. Later terms take them from the previous term, falling back to the
		    // fee list when that term is not found.
		    if(balance.getSTerm()==1){
		    		balance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(balance.getPutOutNo(),"Loan",conn));
		    		conFeeRemain = AcctFeeInfo.getFeeAmtByType(balance,"01");
					feetolvalue = balance.getFeeTolValue();
					ConfirmDate = balance.getPutOutDate();
		    }else{
		    		PreparedStatement ps8 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
				    ps8.setString(1, BusinessDueBillNo);
				    ps8.setString(2, BusinessDueBillNo);
				    ps8.setString(3, AccDate);
					ResultSet rs8 = ps8.executeQuery();	
					if (rs8.next()){
						conFeeRemain = rs8.getDouble("confeeremain");
						feetolvalue = rs8.getDouble("feeremaincorp");
						ConfirmDate = rs8.getString("paydate");
					}else{
						balance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(balance.getPutOutNo(),"Loan",conn));
						conFeeRemain = AcctFeeInfo.getFeeAmtByType(balance,"01");
						feetolvalue = balance.getFeeTolValue();
						ConfirmDate = balance.getPutOutDate();
					}
					rs8.close();
				    ps8.close();
		    }
					
			// Only an open type-21 bill is posted; otherwise nothing is queued and the entities
			// are just closed.
			PreparedStatement ps6 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
			                                                     +"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");             
			ps6.setString(1, BillNo);
			ResultSet rs6 = ps6.executeQuery();
			
			if (rs6.next()){
				String AccFlowNo = DBFunction.getSerialNo("Back_Bill","BillNo","", null);
				String AccFlowNo2 = TransNo+BillNo;
				HashMap con = new HashMap();
																				
				con = SetInputPara(con,"TransNo", TransNo);         //交易码
				con = SetInputPara(con,"BillNo", AccFlowNo);         //单据号
				con = SetInputPara(con,"SerialNo", AccFlowNo2);
				con = SetInputPara(con,"AccDate", rs6.getString("AccDate"));   //入账日期
				con = SetInputPara(con,"DeductType", "S");  //代扣种类
				con = SetInputPara(con,"PutOutNo",rs6.getString("PutOutNo"));         //借据号
				con = SetInputPara(con,"STerm",rs6.getInt("STerm"));                  //期次     
				// Term repeats STerm under a second key.
				con = SetInputPara(con,"Term",rs6.getInt("STerm"));
				con = SetInputPara(con,"BillType",  "06");     //单据类型
				con = SetInputPara(con,"PayDate", rs6.getString("PayDate"));     //应还款日
				con = SetInputPara(con,"SendDate", rs6.getString("SendDate"));      //发送日期
				
				// The prepayment counter is raised in memory, and the new value becomes the bill's
				// AheadNum.
				balance.setAheadNum(balance.getAheadNum()+1);
				con = SetInputPara(con,"AheadNum", balance.getAheadNum());
				con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
				con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
				con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
				con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
				con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
				con = SetInputPara(con,"TopBusinessType",balance.getTopBusinessType());
				con = SetInputPara(con,"PayInte",rs6.getDouble("PayInte"));
				con = SetInputPara(con,"ActualInte",rs6.getDouble("ActualInte"));
				con = SetInputPara(con,"PayOverdueCorp",rs6.getDouble("PayOverdueCorp"));
				con = SetInputPara(con,"ActualOverdueCorp",rs6.getDouble("ActualOverdueCorp"));	                   
				con = SetInputPara(con,"PayAmount1",rs6.getDouble("PayAmount1"));
				con = SetInputPara(con,"ActualPayAmount1",rs6.getDouble("ActualPayAmount1"));
				con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo()); 
				con = SetInputPara(con,"Poundage",rs6.getDouble("Poundage")); 
				con = SetInputPara(con,"batchserialno",rs6.getString("batchserialno"));
				con = SetInputPara(con,"TranSchannel",transChannel);
				// PeriodAmount1 mirrors ActualPayAmount1.
				con = SetInputPara(con,"PeriodAmount1",rs6.getDouble("ActualPayAmount1")); 
				
				// Days from the period start to the bill's accounting date. Example: feeinte 45
				// with 20 days gives PayMonyInte 45/30*20 = 30.00.
				int DwDays = DateTools.getDays(ConfirmDate,rs6.getString("AccDate"));
				double MonyInte = feedeferredvalue/30*DwDays;

				con = SetInputPara(con,"MonyInte",NumberTools.round(MonyInte, 2));
				con = SetInputPara(con,"PayMonyInte",NumberTools.round(feeinte/30*DwDays, 2));
				con = SetInputPara(con,"ConFeeInte",NumberTools.round(conFeeRemain, 2));
				
				double banlance = 0;
				
				HashMap map = LedgerGeneral.getBalance(balance.getPutOutNo(),conn);	
				if (map.size() > 0){
					String InteSum = "240101002";
					// Subject 240103002 is used only for top business type 020 with this bank
					// code. Otherwise 240101002 is used. With an empty map the balance stays 0,
					// but a missing key on a non-empty map throws when unboxed.
					if("020".equals(balance.getTopBusinessType()) && "RL20151210000001".equals(balance.getBankCodeNo())){
						InteSum = "240103002";
					}
					banlance = (Double)map.get(InteSum);	
				}
				// Example: deferred-fee balance 500 and MonyInte 30 give PayDeferFee 470.00.
				con = SetInputPara(con,"PayDeferFee",NumberTools.round(banlance-MonyInte,2));
				con = SetInputPara(con,"PayFeeInte",NumberTools.round(feeinte/30*DwDays, 2));
				// PayFeeCorp is feetolvalue whole, not pro-rated: either the previous term's
				// feeremaincorp or the loan's fee total.
				con = SetInputPara(con,"PayFeeCorp",NumberTools.round(feetolvalue,2));
				con = SetInputPara(con,"LateFeeAmt",rs6.getDouble("Poundage"));//滞纳金
				// Example: Poundage 5 and ActualPayAmount1 100 give PayFeeCorpInte 105.
				con = SetInputPara(con,"PayFeeCorpInte",rs6.getDouble("Poundage")+rs6.getDouble("ActualPayAmount1"));
				// The current-period amount is pro-rated the same way. Example: payAmount1 60 with
				// 15 days gives 30.00.
				con = SetInputPara(con,"PayPauntFeeAmt",NumberTools.round(payAmount1/30*DwDays, 2));
				
				CalcAheadPay calcLoanPay = new CalcAheadPay();   
				calcLoanPay.CalcBackBill(con, backBill);   
				
				// Set after CalcBackBill and before InsertBackBill queues the row.
				backBill.setBatchSerialNo( getStringInputPara(con,"batchserialno"));
				backBill.InsertBackBill();
				LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
				
				// Flushed before HandLedgerGeneral runs for the same loan.
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				balance.executeBatch();
				detail.executeBatch();
				general.executeBatch();
	            UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
	            String putoutno=getStringInputPara(con, "PutOutNo");
	            mm.HandLedgerGeneral(putoutno, conn);  
			}
		    
		    backBill.close();
			loanBackStatus.close();
			balance.close();
			detail.close();
			general.close();
			
			if (rs6 != null) rs6.close();
			if (ps6 != null) ps6.close();
		}
		
		/**
		 * Prepays a type-21 bill and rebuilds the schedule. The status rows are copied to the temp
		 * table, status rows are deleted for AheadTerm, and a new status row and updated balance
		 * are written. The bill is updated in place.
		 */
		public void HandAheadPayAcc(String TransNo,String BillNo,String AheadTerm,Connection conn) throws Exception {
			String BusinessDueBillNo = "";
			String transChannel="";
			// Actual overdue principal of the type-21 bill, checked below against the loan's
			// normal plus overdue balance.
			double OutFlow = 0;
			LedgerDetail detail = new LedgerDetail();
			LedgerGeneral general = new LedgerGeneral();
			LoanBalance balance = new LoanBalance();
			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
			backBill.OpenUpdateBackBill(conn);
			balance.OpenUpdateLoanBalance(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBackStatus.OpenDeleteLoanBackStatus(conn);
			detail.OpenInsertLedgerDetail(conn);
			general.OpenUpAndInLedgerGeneral(conn);

			// The temp-table statements are opened so the status rows can be copied before they
			// are deleted.
			loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
			loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
			Statement Stmt2 = conn.createStatement();
			String SQL2 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel"
				                   +"  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
			ResultSet rs2 = Stmt2.executeQuery(SQL2);	
			if (rs2.next()){
				BusinessDueBillNo = rs2.getString("PutOutNo");
				OutFlow = rs2.getDouble("ActualOverdueCorp");
				transChannel=rs2.getString("TranSchannel");
			}
			rs2.close();
			Stmt2.close();
			
			balance.SetLoanBalance(BusinessDueBillNo,conn);
			// The prepaid principal may not exceed normal plus overdue balance, compared at 2
			// decimal places. Loans with line ID RL20150629000003 skip this check.
			if(!"RL20150629000003".equals(balance.getLineID()) && NumberTools.round(OutFlow,2) > NumberTools.round(balance.getNormalBalance() + balance.getOverDueBalance(),2)){
				throw new Exception("借据号"+BusinessDueBillNo+"提前还款本金大于正常余额，请检查！");
			}
			// The copy into the temp table is taken before the status rows are deleted, and the
			// deletion must come before the new status row is inserted.
			loanBackStatus.DeleteLoanBackStatusTemp(BusinessDueBillNo,conn);
			loanBackStatus.InsertLoanBackStatusTemp(BusinessDueBillNo,conn);
			// AheadTerm decides which status rows are deleted.
			loanBackStatus.DeleteLoanBackStatus(BusinessDueBillNo,AheadTerm,conn);
			
		    PreparedStatement ps6 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1," 
		             											+"AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		    ps6.setString(1, BillNo);
			ResultSet rs6 = ps6.executeQuery();		
			if (rs6.next()){
				HashMap con = new HashMap();

				// The bill is updated in place, so BillNo stays the source bill's number and
				// SerialNo is TransNo followed by it.
				String AccFlowNo2 = TransNo+BillNo;
																				
				con = SetInputPara(con,"TransNo", TransNo);         //交易码
				con = SetInputPara(con,"BillNo", BillNo);         //单据号
				con = SetInputPara(con,"SerialNo", AccFlowNo2);
				con = SetInputPara(con,"AccDate", rs6.getString("AccDate"));   //入账日期
				con = SetInputPara(con,"DeductType", "S");  //代扣种类
				con = SetInputPara(con,"PutOutNo",rs6.getString("PutOutNo"));         //借据号
				con = SetInputPara(con,"STerm",rs6.getInt("STerm"));               //期次
				con = SetInputPara(con,"Term",rs6.getInt("STerm"));                 //期次
				// BillType is copied from the row, which the query already limits to 21.
				con = SetInputPara(con,"BillType", rs6.getString("BillType")); //BillType
				con = SetInputPara(con,"PayDate", rs6.getString("PayDate"));     //应还款日
				con = SetInputPara(con,"SendDate", rs6.getString("SendDate"));      //发送日期
				
				// The prepayment counter is raised on balance before CalcPreLoanBalance and
				// UpdateLoanBalance run, so both work with the new value.
				balance.setAheadNum(balance.getAheadNum()+1);
				con = SetInputPara(con,"AheadNum", balance.getAheadNum());
				con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
				con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
				con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
				con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
				con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
				con = SetInputPara(con,"TopBusinessType",balance.getTopBusinessType());	  //超级业务品种
				con = SetInputPara(con,"PayInte",rs6.getDouble("PayInte"));
				con = SetInputPara(con,"ActualInte",rs6.getDouble("ActualInte"));
				con = SetInputPara(con,"PayOverdueCorp",rs6.getDouble("PayOverdueCorp"));
				con = SetInputPara(con,"ActualOverdueCorp",rs6.getDouble("ActualOverdueCorp"));	                   
				con = SetInputPara(con,"PayAmount1",rs6.getDouble("PayAmount1"));
				con = SetInputPara(con,"ActualPayAmount1",rs6.getDouble("ActualPayAmount1"));
				con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo()); 
				con = SetInputPara(con,"Poundage",rs6.getDouble("Poundage"));
				con = SetInputPara(con,"PeriodAmount1",rs6.getDouble("ActualPayAmount1"));
				con = SetInputPara(con,"TopBusinessType",balance.getTopBusinessType());
				con = SetInputPara(con,"TranSchannel", transChannel);

				// This getBalance call passes "LAS" in addition to the loan number.
				HashMap map = LedgerGeneral.getBalance(BusinessDueBillNo,"LAS",conn);	
				String InteSum = "112201001";
				if("020".equals(balance.getTopBusinessType()) && "RL20151210000001".equals(balance.getBankCodeNo())){
					InteSum = "112205004";
				}
				// FeeInte is the bill's actual PayAmount1 minus the ledger balance of 112201001,
				// or of 112205004 for top business type 020 with this bank code.
				double banlance = NumberTools.toDouble((Double)map.get(InteSum));
				// Example: ActualPayAmount1 100 with a subject balance of 80 gives FeeInte 20.
				con = SetInputPara(con,"FeeInte",rs6.getDouble("ActualPayAmount1")-banlance);
				
				double avgFee = 0;
				// AvgFeeAmt is non-zero only for this bank code with business type 1010160, where
				// it takes the balance of 240101001.
				if(balance.getBankCodeNo().equals("RL20150105000002") && balance.getBusinessType().equals("1010160")){
					avgFee = NumberTools.toDouble((LedgerGeneral.getBalance(balance.getPutOutNo(),conn).get("240101001")).doubleValue());
				}
				con = SetInputPara(con,"AvgFeeAmt",avgFee);
				// AvgInte is always 0.0 on this path.
				con = SetInputPara(con,"AvgInte",0.0);
				CalcAheadPay calcLoanPay = new CalcAheadPay();   
				calcLoanPay.CalcBackBill(con, backBill);  
				// Bill, status and balance are filled in that order, then a new status row is
				// queued as an insert while the bill and balance are queued as updates.
				calcLoanPay.CalcLoanBackStatus(con, loanBackStatus);
				calcLoanPay.CalcPreLoanBalance(con, balance);
				loanBackStatus.InsertLoanBackStatus();
				balance.UpdateLoanBalance();
				backBill.UpdateBackBill();
				LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				balance.executeBatch();
				detail.executeBatch();
				general.executeBatch();
	            UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
	            String putoutno=getStringInputPara(con, "PutOutNo");
	            mm.HandLedgerGeneral(putoutno, conn);  
			}
		    
			backBill.close();
			loanBackStatus.close();
			balance.close();
			detail.close();
			general.close();
			
			if (rs6 != null) rs6.close();
			if (ps6 != null) ps6.close();
		}
	/**
	 * @param TransNo 交易码
	 * @param BillNo  单据号
	 * @param AheadTerm 入账日期
	 * @param Conn
	 * @throws Exception
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String AheadTerm,Connection Conn) throws Exception {	
		String AccFlowNo = "";
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
	
		// The bill number is drawn before the lookup, so one is taken even when no bill matches.
		AccFlowNo = DBFunction.getSerialNo("Back_Bill","BillNo","", null);
		
		backBill.OpenUpdateBackBill(Conn);		
		backBill.OpenInsertBackBill(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		// The general ledger uses separate update and insert statements here, not
		// OpenUpAndInLedgerGeneral.
		general.OpenUpdateLedgerGeneral(Conn);
		general.OpenInsertLedgerGeneral(Conn);
		
		// No BillStatus condition: a type-21 bill in any status is read.
		PreparedStatement ps2 = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
			+"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,"
			+"ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,"
			+"Transchannel" +
			"  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps2.setString(1, BillNo);
		ResultSet rs2 = ps2.executeQuery();	
		if (rs2.next()){
			// SerialNo is built from the new bill number, not from BillNo.
			String SerialNo = TransNo+AccFlowNo;
			HashMap con = new HashMap();
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillNo",AccFlowNo);
			con = SetInputPara(con,"SerialNo",SerialNo);	
			con = SetInputPara(con,"AccDate", rs2.getString("AccDate"));
		    con = SetInputPara(con,"DeductType", "S");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));
		    con = SetInputPara(con,"STerm",rs2.getInt("STerm"));
			con = SetInputPara(con,"AheadNum",rs2.getInt("AheadNum"));	
			// TransNo 2006 produces type 16 and 2005 type 15; for any other code BillType and the
			// free amounts are never put into con.
			if (TransNo.equals("2006")){
				 con = SetInputPara(con,"BillType", "16");
				 con = SetInputPara(con,"FreePayAmount", rs2.getDouble("FreePayAmount"));	
				 con = SetInputPara(con,"FreeConsultAmount", rs2.getDouble("FreeConsultAmount"));	
				 con = SetInputPara(con,"FreePayCorp", rs2.getDouble("FreePayCorp"));	
				 con = SetInputPara(con,"FreePayInte", rs2.getDouble("FreePayInte"));	
				 con = SetInputPara(con,"FreeBankPayCorp", rs2.getDouble("FreeBankPayCorp"));	
				 con = SetInputPara(con,"FreeBankPayInte", rs2.getDouble("FreeBankPayInte"));	
			}
			if (TransNo.equals("2005")){
				 con = SetInputPara(con,"BillType", "15");
				 con = SetInputPara(con,"FreePayAmount", rs2.getDouble("FreePayAmount"));	
				 con = SetInputPara(con,"FreeConsultAmount", rs2.getDouble("FreeConsultAmount"));	
				 con = SetInputPara(con,"FreePayCorp", rs2.getDouble("FreePayCorp"));	
				 con = SetInputPara(con,"FreePayInte", rs2.getDouble("FreePayInte"));	
				 con = SetInputPara(con,"FreeBankPayCorp", rs2.getDouble("FreeBankPayCorp"));	
				 con = SetInputPara(con,"FreeBankPayInte", rs2.getDouble("FreeBankPayInte"));	
			}
		    con = SetInputPara(con,"TranSchannel", rs2.getString("Transchannel"));
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));
			con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));
			// balance is only read on this path: it is never opened for update and no balance
			// update is queued.
			balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);
			con = SetInputPara(con,"Currency", balance.getCurrency());
			con = SetInputPara(con,"OrgID",balance.getOrgID());
			con = SetInputPara(con,"LoanTerm",balance.getLoanTerm());
			con = SetInputPara(con,"BusinessType",balance.getBusinessType());
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());			
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo());
			con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType());
			CalcAheadPay calcLoanPay = new CalcAheadPay();   
			calcLoanPay.CalcBackBill(con, backBill); 	
			backBill.InsertBackBill();
			// BackBill is registered before LoanBalance here, the reverse of the other methods.
			LedgerDeal(detail,general,con,register("BackBill",backBill).register("LoanBalance",balance));
			backBill.executeBatch();
			detail.executeBatch();
			general.executeBatch();
            UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
            String putoutno=getStringInputPara(con, "PutOutNo");
            mm.HandLedgerGeneral(putoutno, Conn);  
		}	
	    backBill.close();
	    balance.close();
	    detail.close();
	    general.close();
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();
	}

	/**
	 * Posts an open consult-fee bill as a new bill with a fresh number and DeductType B. The
	 * original bill is left unchanged.
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {	
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		// A new bill is inserted, so backBill is opened only for insert.
		backBill.OpenInsertBackBill(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		PreparedStatement ps2 = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,"
				+"ConsultFee,ActualConsultFee,InteSubjectNo,transchannel"
				+"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps2.setString(1, BillNo);
		ResultSet rs2 = ps2.executeQuery();	
		if (rs2.next()){
			// The number is drawn only after a matching open bill is found.
			String AccFlowNo = DBFunction.getSerialNo("Back_Bill","BillNo","", null);
			
			String AccFlowNo2 = TransNo+AccFlowNo;
			HashMap con = new HashMap();
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillNo",AccFlowNo);
			con = SetInputPara(con,"SerialNo",AccFlowNo2);	
		    con = SetInputPara(con,"AccDate",rs2.getString("AccDate"));
		    con = SetInputPara(con,"DeductType","B");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));	
			// The new bill keeps the source bill's type.
			con = SetInputPara(con,"BillType", rs2.getString("BillType"));
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));
			con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));
			
			balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);
			con = SetInputPara(con,"Currency", balance.getCurrency());
			con = SetInputPara(con,"OrgID",balance.getOrgID());
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());
            con = SetInputPara(con,"DisDate", balance.getDisDate());
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo()); 
			con = SetInputPara(con,"CustomerType",balance.getCustomerType());
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());

			con = SetInputPara(con,"ConsultFee", rs2.getDouble("ConsultFee"));	
			con = SetInputPara(con,"ActualConsultFee", rs2.getDouble("ActualConsultFee"));	
			con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType());
			con = SetInputPara(con,"TranSchannel", rs2.getString("transchannel"));
			// Only CalcBackBill fills an entity here; the balance update that follows works with
			// balance as loaded.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(con, backBill);   
			
			backBill.InsertBackBill();
			balance.UpdateLoanBalance();
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			
			backBill.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
	        UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
	        String putoutno=getStringInputPara(con, "PutOutNo");
	        mm.HandLedgerGeneral(putoutno, Conn);  
		}
		backBill.close();
		detail.close();
		general.close();
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();
	}
	
	/**
	 * Posts an open consult-fee bill in place. It is refused when the bill's own subject does not
	 * already hold at least ActualConsultFee, which is treated as a likely repeat.
	 */
	public void HandPayConFee(String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {	
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		backBill.OpenUpdateBackBill(Conn);	
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		PreparedStatement ps2 = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,"
				+"AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel"
				+"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps2.setString(1, BillNo);
		ResultSet rs2 = ps2.executeQuery();	
		if (rs2.next()){
			
			// Example: if the subject named by InteSubjectNo holds 80 and ActualConsultFee is 100,
			// checkBalance returns true and the bill is refused.
			if (checkBalance(rs2.getString("PutOutNo"),rs2.getString("InteSubjectNo"),rs2.getDouble("ActualConsultFee"),Conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The bill is updated in place under its own number, and SerialNo is TransNo followed
			// by it.
			String SerialNo = TransNo+BillNo;
			
			HashMap con = new HashMap();
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillNo",BillNo);
			con = SetInputPara(con,"SerialNo",SerialNo);	
		    con = SetInputPara(con,"AccDate",rs2.getString("AccDate"));
		    con = SetInputPara(con,"DeductType","S");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));	
			con = SetInputPara(con,"BillType", rs2.getString("BillType"));
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));
			con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));
			balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);
			con = SetInputPara(con,"Currency", balance.getCurrency());
			con = SetInputPara(con,"OrgID",balance.getOrgID());
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());
            con = SetInputPara(con,"DisDate", balance.getDisDate());
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo()); 
			con = SetInputPara(con,"CustomerType",balance.getCustomerType());
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());
			con = SetInputPara(con,"ConsultFee", rs2.getDouble("ConsultFee"));	
			con = SetInputPara(con,"ActualConsultFee", rs2.getDouble("ActualConsultFee"));	
			con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType());
			con = SetInputPara(con,"TranSchannel", rs2.getString("transchannel"));
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(con, backBill);   
			
			// UpdateBackBill, not an insert: the open bill itself becomes the posted one.
			backBill.UpdateBackBill();
			balance.UpdateLoanBalance();
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			
			backBill.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
	        UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
	        String putoutno=getStringInputPara(con, "PutOutNo");
	        mm.HandLedgerGeneral(putoutno, Conn);  
		}
		
		backBill.close();
		detail.close();
		general.close();
	
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();
	}
	
	/**
	 * Reads a bill that is already posted (BillStatus 1) and inserts a type-00 bill. Its BillNo
	 * and SerialNo are both TransNo+BillNo.
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {	
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		backBill.OpenUpdateBackBill(Conn);		
		balance.OpenUpdateLoanBalance(Conn);		
		detail.OpenInsertLedgerDetail(Conn);		
		general.OpenUpAndInLedgerGeneral(Conn);		
		backBill.OpenInsertBackBill(Conn);
		
		PreparedStatement ps2 = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,"
				+"AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel"
				+"  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps2.setString(1, BillNo);
		ResultSet rs2 = ps2.executeQuery();	
		if (rs2.next()){
			
			String SerialNo = TransNo+BillNo;			
			HashMap con = new HashMap();
			con = SetInputPara(con,"TransNo",TransNo);
			// Example: TransNo T1 and BillNo B9 give T1B9 as both bill and serial number, so a
			// second run for the same pair derives the same number again.
			con = SetInputPara(con,"BillNo",SerialNo);
			con = SetInputPara(con,"SerialNo",SerialNo);	
		    con = SetInputPara(con,"AccDate",rs2.getString("AccDate"));
		    con = SetInputPara(con,"DeductType","S");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));	
			// The new bill is type 00 whatever the source bill's type.
			con = SetInputPara(con,"BillType", "00");
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));
			con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));
			
			balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);
			con = SetInputPara(con,"Currency", balance.getCurrency());
			con = SetInputPara(con,"OrgID",balance.getOrgID());
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());
            con = SetInputPara(con,"DisDate", balance.getDisDate());
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo()); 
			
			con = SetInputPara(con,"ConsultFee", rs2.getDouble("ConsultFee"));	
			con = SetInputPara(con,"ActualConsultFee", rs2.getDouble("ActualConsultFee"));	
			con = SetInputPara(con,"PayAmount1", rs2.getDouble("PayAmount1"));	
			con = SetInputPara(con,"ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));	
			con = SetInputPara(con,"CustomerType", balance.getCustomerType());
			con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType());
			con = SetInputPara(con,"TranSchannel", rs2.getString("transchannel"));
		    CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(con, backBill);   
			backBill.InsertBackBill();
			balance.UpdateLoanBalance();
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			backBill.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
            UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
            String putoutno=getStringInputPara(con, "PutOutNo");
            mm.HandLedgerGeneral(putoutno, Conn);  
			
	}
		backBill.close();
		detail.close();
		general.close();
		
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();
		
		}

	/**
	 * Posts an open prepaid-fee bill in place after two ledger checks. The subjects used are
	 * 112205006/112205005 for top business type 020 with this bank code, and 112201006/112201005
	 * otherwise.
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {	
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		backBill.OpenUpdateBackBill(Conn);		
		balance.OpenUpdateLoanBalance(Conn);		
		detail.OpenInsertLedgerDetail(Conn);		
		general.OpenUpAndInLedgerGeneral(Conn);
		
		PreparedStatement ps2 = Conn.prepareStatement("Select PutOutNo,BillType,PayDate,"
				+"AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel"
				+"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps2.setString(1, BillNo);
		ResultSet rs2 = ps2.executeQuery();	
		if (rs2.next()){
		
			// Loaded before the checks because the subject pair depends on the loan's top business
			// type and bank code; it is loaded again further down.
			balance.SetLoanBalance(rs2.getString("PutOutNo"),Conn);
			if("020".equals(balance.getTopBusinessType()) && "RL20151210000001".equals(balance.getBankCodeNo()) ){
				// The consult fee is checked against the first subject and ActualPayAmount1
				// against the second; either one failing refuses the bill.
				if (checkBalance(rs2.getString("PutOutNo"),"112205006",rs2.getDouble("ActualConsultFee"),Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				
				if (checkBalance(rs2.getString("PutOutNo"),"112205005",rs2.getDouble("ActualPayAmount1"),Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if (checkBalance(rs2.getString("PutOutNo"),"112201006",rs2.getDouble("ActualConsultFee"),Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				
				if (checkBalance(rs2.getString("PutOutNo"),"112201005",rs2.getDouble("ActualPayAmount1"),Conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			
			String SerialNo = TransNo+BillNo;
			
			HashMap con = new HashMap();
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillNo",BillNo);
			con = SetInputPara(con,"SerialNo",SerialNo);	
		    con = SetInputPara(con,"AccDate",rs2.getString("AccDate"));
		    con = SetInputPara(con,"DeductType","S");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));	
			con = SetInputPara(con,"BillType", rs2.getString("BillType"));
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));
			con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));
			balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);
			con = SetInputPara(con,"Currency", balance.getCurrency());
			con = SetInputPara(con,"OrgID",balance.getOrgID());
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());
			con = SetInputPara(con,"DisDate", balance.getDisDate());
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo()); 
			
			con = SetInputPara(con,"ConsultFee", rs2.getDouble("ConsultFee"));	
			con = SetInputPara(con,"ActualConsultFee", rs2.getDouble("ActualConsultFee"));	
			con = SetInputPara(con,"PayAmount1", rs2.getDouble("PayAmount1"));	
			con = SetInputPara(con,"ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));	
			con = SetInputPara(con,"CustomerType", balance.getCustomerType());
			con = SetInputPara(con,"TopBusinessType", balance.getTopBusinessType());
			con = SetInputPara(con,"TranSchannel", rs2.getString("transchannel"));
		    CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(con, backBill);   
			backBill.UpdateBackBill();
			balance.UpdateLoanBalance();
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			backBill.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
            UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
            String putoutno=getStringInputPara(con, "PutOutNo");
            mm.HandLedgerGeneral(putoutno, Conn);  
			
	}
		backBill.close();
		detail.close();
		general.close();
		
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();
		
		}
	
	/**
	 * Next value of the sequence SEQ_CLEAN.
	 */
	private String getAccountNo(Connection Conn) throws Exception{
		return StringTools.getSequence(Conn, "SEQ_CLEAN");
	}

	/**
	 *代偿手工还款 
	 *
	 * @param TransNo 交易码
	 * @param BillNo  单据号
	 * @param accDate 入账日期
	 * @param Conn
	 * @throws Exception
	 */
	public void HandPayAccDC(String TransNo,String BillNo , String accDate,Connection Conn)throws Exception {	
		
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		// No ledger entities are opened: this path writes the bill, term status and balance and
		// calls no LedgerDeal.
		backBill.OpenUpdateBackBill(Conn);		
		loanBackStatus.OpenUpdateSql(Conn);
		loanBackStatus.OpenInsertLoanBackStatus(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		
		PreparedStatement ps2 = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,"
				+"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
				+"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
				+"ActualpayAmount1,AccDate,PayMoney,ActualPayMoney "
				+"FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps2.setString(1, BillNo);
		ResultSet rs2 = ps2.executeQuery();
		if (rs2.next()){
			
			// True means no unpaid status row can absorb the amounts, so the bill is refused as a
			// likely repeat.
			if (check(rs2.getString("PutOutNo"),rs2.getInt("STerm"),rs2.getInt("AheadNum"),rs2.getDouble("ActualOverdueCorp"),rs2.getDouble("ActualInte"),rs2.getDouble("ActualInnerInte"),rs2.getDouble("ActualOutInte"),rs2.getDouble("ActualInnerInteFine"),rs2.getDouble("ActualOutInteFine"),Conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String SerialNo = TransNo+BillNo;
			
			HashMap con = new HashMap();
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillNo",BillNo);
			con = SetInputPara(con,"SerialNo",SerialNo);	
		    con = SetInputPara(con,"AccDate",rs2.getString("AccDate"));
		    con = SetInputPara(con,"DeductType","S");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));	
			con = SetInputPara(con,"STerm",rs2.getInt("STerm"));               //期次
			con = SetInputPara(con,"AheadNum", rs2.getInt("AheadNum"));     //提前期次
			con = SetInputPara(con,"BillType", rs2.getString("BillType")); //BillType
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));     //应还款日
			con = SetInputPara(con,"SendDate", rs2.getString("SendDate"));      //发送日期
				
			balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);
			con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
			con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
			con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"PayInte",rs2.getDouble("PayInte"));
			con = SetInputPara(con,"ActualInte",rs2.getDouble("ActualInte"));
			con = SetInputPara(con,"PayInnerInte",rs2.getDouble("PayInnerInte"));	            
			con = SetInputPara(con,"ActualInnerInte",rs2.getDouble("ActualInnerInte"));	
			con = SetInputPara(con,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"));	
			con = SetInputPara(con,"PayOutInte",rs2.getDouble("PayOutInte"));	
			con = SetInputPara(con,"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp"));	
			con = SetInputPara(con,"ActualOutInte",rs2.getDouble("ActualOutInte"));	
			con = SetInputPara(con,"PayInnerInteFine",rs2.getDouble("PayInnerInteFine"));	
			con = SetInputPara(con,"PayOutInteFine",rs2.getDouble("PayOutInteFine"));	
			con = SetInputPara(con,"ActualInnerInteFine",rs2.getDouble("ActualInnerInteFine"));	
			con = SetInputPara(con,"ActualOutInteFine",rs2.getDouble("ActualOutInteFine"));	
			con = SetInputPara(con,"ActualPayAmount1",rs2.getDouble("ActualPayAmount1"));	
			con = SetInputPara(con,"PayAmount1",rs2.getDouble("PayAmount1"));	
			con = SetInputPara(con,"BankCodeNo", balance.getBankCodeNo()); 
			con = SetInputPara(con,"PayMoney",rs2.getDouble("PayMoney"));	
			con = SetInputPara(con,"ActualPayMoney",rs2.getDouble("ActualPayMoney"));
			con = SetInputPara(con,"CustomerType",balance.getCustomerType());	
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(con, backBill);   
			
			calcLoanPay.CalcLoanBackStatus(con, loanBackStatus);
			calcLoanPay.CalcLoanBalance(con, balance);
			
			// All three statements are queued first, then executed in bill, status, balance order.
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();									
			balance.UpdateLoanBalance();				
								
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			balance.executeBatch();
	
            // HandLedgerGeneral still runs for the loan although no ledger rows were queued here.
            UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
            String putoutno=getStringInputPara(con, "PutOutNo");
            mm.HandLedgerGeneral(putoutno, Conn);  
		}
		backBill.close();
		loanBackStatus.close();
		balance.close();
		
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();
	}

	/**
	 * 批量还款（自动扣划）
	 *
	 * @param TransNo 交易码
	 * @param accDate 入账日期
	 * @param Conn
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String accDate,Connection Conn) throws Exception {
		// Uses return channel "10".
		BatchPayAcc(TransNo,accDate,"10",Conn);
	}
	
	/**
	 * Posts every deduct_data row with a positive actual amount as a type-22 bill. Bill numbers
	 * are the accounting date plus an 8-digit counter continuing from the highest number used for
	 * that date. Example: maxNo 41 gives the suffix 00000042 for the next bill.
	 */
	public void BatchPayAcc(String TransNo,String accDate,String ReturnChannel,Connection Conn) throws Exception {
		// The date form returned by getStringDate is the bill-number prefix, while con keeps the
		// raw accDate.
		String AccountingDate = DateTools.getStringDate(accDate);	
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo",AccountingDate, 8, Conn);
		
		String LastPutOutNo = "";
		
		// Bill numbers queued since the last commit; they are handed to batchUpdateInteFine and
		// then cleared.
		ArrayList BillSerialNoList = new ArrayList();
		int Count = 0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// A separate BackBill opened for update, used only by batchUpdateInteFine.
		BackBill backBill_Update = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		DeductData deductData = new DeductData();
		
		backBill.OpenInsertBackBill(Conn);		
		backBill_Update.OpenUpdateBackBill(Conn);		
		loanBackStatus.OpenUpdateSql(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		deductData.OpenDeleteDeductData(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		// Reused for each new loan; only the loan number is rebound.
		PreparedStatement ps3 = Conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");		
		// Rows are ordered by loan and term, and the loan balance is reloaded only when PutOutNo
		// changes. Consecutive terms of one loan therefore work on the in-memory balance left by
		// the previous term's calculations.
		PreparedStatement ps1 = Conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ " 
				+" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");			
		// The driving query keeps only rows with some actual amount, on loans in status 0 or 1
		// with no transfer contract.
		ResultSet rs1 = ps1.executeQuery();

		try
		{
		while (rs1.next()){
			String PutOutNo = rs1.getString("PutOutNo");

			if (LastPutOutNo.equals("") || !LastPutOutNo.equals(PutOutNo)){
				//根据借据号获取借据信息
	   			ps3.setString(1, PutOutNo);
				ResultSet rs3 = ps3.executeQuery();
				if(rs3.next()){   				
	   				balance.SetLoanBalance(rs3);				
				} 
				rs3.close();  
				
				LastPutOutNo = PutOutNo;
			}
			
			// A fresh map for every row, so no value carries over from the previous term.
			HashMap con = new HashMap();
			double payOverdueCorp = rs1.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
			double PayInte = rs1.getDouble("PayInte");
			double ActualInte = rs1.getDouble("ActualInte");
			double PayInnerInte = rs1.getDouble("PayInnerInte");
			double ActualInnerInte = rs1.getDouble("ActualInnerInte");
			double PayOutInte = rs1.getDouble("PayOutInte");
			double ActualOutInte = rs1.getDouble("ActualOutInte");
			double PayInnerInteFine = rs1.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = rs1.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs1.getDouble("PayOutInteFine");
			double ActualOutInteFine = rs1.getDouble("ActualOutInteFine");
			
			double PayAmount1  = rs1.getDouble("PayAmount1");
			double ActualPayAmount1 = rs1.getDouble("ActualPayAmount1");
			
			// ActualAmount1 is the amount actually deducted, split below.
			double ActualAmount1  = rs1.getDouble("ActualAmount1");
			
			String DeductAccNo  = rs1.getString("DeductAccNo");
		    
		    // Caps for the split, taken from the row's actual components before anything is
		    // applied.
		    double Amount1Sub = ActualOutInteFine;   
		    double Amount2Sub = ActualInnerInteFine;  
		    double Amount3Sub = ActualOutInte;
		    double Amount4Sub = ActualInnerInte;
		    double Amount5Sub = ActualInte;
		    double Amount6Sub = ActualOverdueCorp;
		    
			con = SetInputPara(con,"LoanTerm",balance.getLoanTerm());
			con = SetInputPara(con,"BusinessType",balance.getBusinessType()); 
			con = SetInputPara(con,"PayCurrentCorp",rs1.getDouble("PayCurrentCorp"),false); 
			con = SetInputPara(con,"PayInte",PayInte); 
			con = SetInputPara(con,"ActualCurrentCorp",rs1.getDouble("ActualCurrentCorp"),false); 
			con = SetInputPara(con,"PayDefaultCorp",rs1.getDouble("PayDefaultCorp"),false); 
			con = SetInputPara(con,"PayInnerInte",PayInnerInte,false); 
			con = SetInputPara(con,"ActualDefaultCorp",rs1.getDouble("ActualDefaultCorp"),false); 
			con = SetInputPara(con,"PayOverdueCorp",payOverdueCorp,false); 
			con = SetInputPara(con,"PayOutInte",PayOutInte,false); 
			con = SetInputPara(con,"PayInnerInteFine",PayInnerInteFine,false); 
			con = SetInputPara(con,"PayOutInteFine",PayOutInteFine,false); 
			con = SetInputPara(con,"OrgID",balance.getOrgID(),false); 
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod(),false); 
			con = SetInputPara(con,"TransNo",TransNo,false);
			con = SetInputPara(con,"BillType","22",false);
			con = SetInputPara(con,"AccountFlag",rs1.getString("AccountFlag"),false);
			con = SetInputPara(con,"AccDate",accDate,false);
			con = SetInputPara(con,"DeductType","B",false);
			con = SetInputPara(con,"ReturnChannel",ReturnChannel,false);
			con = SetInputPara(con,"PutOutNo",PutOutNo,false); 
			con = SetInputPara(con,"STerm",rs1.getInt("STerm"),false); 
		    con = SetInputPara(con,"AheadNum",rs1.getInt("AheadNum"),false);  
		    con = SetInputPara(con,"PayDate",rs1.getString("PayDate"),false);  
		    con = SetInputPara(con,"Currency",balance.getCurrency(),false); 
			con = SetInputPara(con,"DeductAccNo1","",false); 
		    con = SetInputPara(con,"DeductAccNo2","",false); 	
		    con = SetInputPara(con,"PayAmount1",PayAmount1,false);
	          
		    // Rows with ActualAmount1 of 0 or less skip the split, numbering and posting, but
		    // still reach the delete below.
		    if(ActualAmount1>0)
		    {
		    Count ++;		
		   	maxNo ++;
	    	String BillNo = AccountingDate+NumberTools.lPad(maxNo,8,'0'); 
	    	String SerialNo = TransNo+BillNo;
	    	
	    	// 扣款金额依次冲抵代还款项、外部罚息、内部罚息、外部利息、内部利息、利息、逾期本金
	    	double Remain = 0;
	    	// ActualAmount1 first covers ActualPayAmount1. The excess then goes in order to outer
	    	// fine, inner fine, outer interest, inner interest, interest and overdue principal,
	    	// each capped at the row's own actual amount. Example: 150 against 100, then caps 20,
	    	// 10, 0, 0, 15 and 30 gives 20, 10, 0, 0, 15 and 5.
	    	if(ActualAmount1>ActualPayAmount1)
	    	{
	    		Remain = ActualAmount1-ActualPayAmount1;
	    		con = SetInputPara(con,"ActualPayAmount1",ActualPayAmount1);
			}else
			{
	    		// When ActualAmount1 does not exceed ActualPayAmount1, it is all recorded as
	    		// PayAmount1 and every later component receives 0.
	    		con = SetInputPara(con,"ActualPayAmount1",ActualAmount1);
	    		Remain = 0;
			}
	    	
	    	if(Remain>Amount1Sub)
	    	{
	    		Remain = Remain-Amount1Sub;
	    		con = SetInputPara(con,"ActualOutInteFine",Amount1Sub);
			}else
			{
				con = SetInputPara(con,"ActualOutInteFine",Remain);
	    		Remain = 0;
			}
	    	
	    	if(Remain>Amount2Sub)
	    	{
	    		Remain = Remain-Amount2Sub;
	    		con = SetInputPara(con,"ActualInnerInteFine",Amount2Sub);
			}else
			{
				con = SetInputPara(con,"ActualInnerInteFine",Remain);
	    		Remain = 0;
			}
	    	
	    	if(Remain>Amount3Sub)
	    	{
	    		Remain = Remain-Amount3Sub;
	    		con = SetInputPara(con,"ActualOutInte",Amount3Sub);
			}else
			{
				con = SetInputPara(con,"ActualOutInte",Remain);
	    		Remain = 0;
			}
	    	
	    	if(Remain>Amount4Sub)
	    	{
	    		Remain = Remain-Amount4Sub;
	    		con = SetInputPara(con,"ActualInnerInte",Amount4Sub);
			}else
			{
				con = SetInputPara(con,"ActualInnerInte",Remain);
	    		Remain = 0;
			}
	    	
	    	if(Remain>Amount5Sub)
	    	{
	    		Remain = Remain-Amount5Sub;
	    		con = SetInputPara(con,"ActualInte",Amount5Sub);
			}else
			{
				con = SetInputPara(con,"ActualInte",Remain);
	    		Remain = 0;
			}
	    	
	    	// Overdue principal is the last item; any remainder above its cap is not assigned to
	    	// anything.
	    	if(Remain>Amount6Sub)
	    	{
	    		con = SetInputPara(con,"ActualOverdueCorp",Amount6Sub);
			}else
			{
				con = SetInputPara(con,"ActualOverdueCorp",Remain);
			}
	    
	    	con = SetInputPara(con,"BillNo",BillNo,false);			//单据号
			con = SetInputPara(con,"SerialNo",SerialNo,false);		//流水号
			con = SetInputPara(con,"DeductAccNo",DeductAccNo,false);
			// LoanBalance is normal plus overdue balance of the in-memory loan, which earlier
			// terms of the same loan have already changed.
			con = SetInputPara(con,"LoanBalance",balance.getNormalBalance()+balance.getOverDueBalance(),false);
			con = SetInputPara(con,"OverDueInte",rs1.getDouble("OverDueInte"),false);

			// CalcLoanBalance changes balance in memory, and the next term of the same loan builds
			// on that.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(con, backBill);
			calcLoanPay.CalcLoanBackStatus(con, loanBackStatus);
			calcLoanPay.CalcLoanBalance(con, balance);
			// 执行入账处理
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			 
			// The bill insert, status update and balance update are queued after LedgerDeal and
			// flushed together with its ledger rows.
			backBill.InsertBackBill();
			loanBackStatus.UpdateSql();
			balance.UpdateLoanBalance();	
			BillSerialNoList.add(BillNo);
		    
			}
			// The deduct_data row is queued for deletion whether or not a bill was produced. A row
			// with ActualAmount1 of 0 or less is removed without posting.
			deductData.DeleteDeductData(PutOutNo,getIntInputPara(con, "STerm"),getIntInputPara(con, "AheadNum"),rs1.getString("AccountFlag"));

			// Count only grows when a bill is produced, so a commit happens after every 500 bills.
			// Chunks committed here stay committed if a later row throws. The rollback in the
			// catch only undoes work since the last commit.
			if(Count >=500){
				Count = 0;
				// 批量提交
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				balance.executeBatch();
				deductData.executeBatch();
				detail.executeBatch();
				general.executeBatch();
				
				// Runs after the bills are flushed, so the listed bill numbers already exist on
				// this connection when their fines are updated.
				backBill_Update.batchUpdateInteFine(BillSerialNoList, Conn);
				
				Conn.commit();
				
				BillSerialNoList.clear();
			}
		 }
		// 批量提交
		backBill.executeBatch();
		loanBackStatus.executeBatch();
		balance.executeBatch();
		deductData.executeBatch();
		detail.executeBatch();
		general.executeBatch();
		
		// Fines of the last partial chunk are updated after its flush, then everything is
		// committed.
		backBill_Update.batchUpdateInteFine(BillSerialNoList, Conn);
		
		BillSerialNoList.clear();
		
		Conn.commit();
				
		// Reached only after the final commit.
		backBill.close();	
		backBill_Update.close();		
		loanBackStatus.close();
		balance.close();
		deductData.close();
		detail.close();
		general.close();
		rs1.close();
		ps3.close();
		ps1.close();
		}catch(Exception e){Conn.rollback(); throw e; }
	}
	
	/**
	 * Posts a type-11 bill for each term due on accDate of TransModle 2 loans in status 0, 1 or 10
	 * with no commonflag. Commits every 500 bills.
	 */
	public void BatchPayAccLF(String TransNo,String accDate,Connection Conn) throws Exception {
		// The date form returned by getStringDate is the bill-number prefix, while con keeps the
		// raw accDate.
		String AccountingDate = DateTools.getStringDate(accDate);	
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo",AccountingDate, 8, Conn);
		
		String LastPutOutNo = "";
	
		ArrayList BillSerialNoList = new ArrayList();
		int Count = 0;
	
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill_Update = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		
		backBill.OpenInsertBackBill(Conn);	
		backBill_Update.OpenUpdateBackBill(Conn);
		loanBackStatus.OpenUpdateSql(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		// Loan rows are only loaded for TransModle 2, matching the filter of the driving query.
		PreparedStatement ps3 = Conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");		
		
		// Drives the batch: every status row due on accDate for TransModle 2 loans in status 0, 1
		// or 10 without commonflag.
		PreparedStatement ps1 = Conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		ps1.setString(1,accDate);
		ResultSet rs1 = ps1.executeQuery();
		
		try
		{
		while (rs1.next()){
			String PutOutNo = rs1.getString("PutOutNo");
			if (LastPutOutNo.equals("") || !LastPutOutNo.equals(PutOutNo)){
				//根据借据号获取借据信息
	   			ps3.setString(1, PutOutNo);
				ResultSet rs3 = ps3.executeQuery();
				if(rs3.next()){   				
	   				balance.SetLoanBalance(rs3);				
				} 
				rs3.close();  
				
				LastPutOutNo = PutOutNo;
			}
			
			// Fresh per row; the status row's own amounts are copied in.
			HashMap con = new HashMap();
			double payOverdueCorp = rs1.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
			double PayInte = rs1.getDouble("PayInte");
			double ActualInte = rs1.getDouble("ActualInte");
			double PayInnerInte = rs1.getDouble("PayInnerInte");
			double ActualInnerInte = rs1.getDouble("ActualInnerInte");
			double PayOutInte = rs1.getDouble("PayOutInte");
			double ActualOutInte = rs1.getDouble("ActualOutInte");
			double PayInnerInteFine = rs1.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = rs1.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs1.getDouble("PayOutInteFine");
			double ActualOutInteFine = rs1.getDouble("ActualOutInteFine");
	
			double PayAmount1  = rs1.getDouble("PayAmount1");
			double ActualPayAmount1 = rs1.getDouble("ActualPayAmount1");
	
			double Amount1Sub = ActualOutInteFine;   
		    double Amount2Sub = ActualInnerInteFine;  
		    double Amount3Sub = ActualOutInte;
		    double Amount4Sub = ActualInnerInte;
		    double Amount5Sub = ActualInte;
		    double Amount6Sub = ActualOverdueCorp;
		    
			con = SetInputPara(con,"LoanTerm",balance.getLoanTerm());
			con = SetInputPara(con,"BusinessType",balance.getBusinessType());
			con = SetInputPara(con,"PayInte",PayInte); 
			con = SetInputPara(con,"PayInnerInte",PayInnerInte); 
			con = SetInputPara(con,"PayOutInte",PayOutInte); 
			con = SetInputPara(con,"PayOverdueCorp",payOverdueCorp); 
			con = SetInputPara(con,"PayInnerInteFine",PayInnerInteFine); 
			con = SetInputPara(con,"PayOutInteFine",PayOutInteFine); 
			con = SetInputPara(con,"OrgID",balance.getOrgID()); 
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod()); 
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillType","11");
			con = SetInputPara(con,"AccDate",accDate);
			con = SetInputPara(con,"DeductType","B");
			con = SetInputPara(con,"PutOutNo",PutOutNo); 
			con = SetInputPara(con,"STerm",rs1.getInt("STerm")); 
		    con = SetInputPara(con,"AheadNum",rs1.getInt("AheadNum"));  
		    con = SetInputPara(con,"PayDate",rs1.getString("PayDate"));  
		    con = SetInputPara(con,"Currency",balance.getCurrency());
		    con = SetInputPara(con,"PayAmount1",PayAmount1);
		    con = SetInputPara(con,"BankCodeNo",balance.getBankCodeNo());
    		con = SetInputPara(con,"CustomerType",balance.getCustomerType());
    		con = SetInputPara(con,"SendDate",StringFunction.getTodayNow());
					
		    double avgFeeAmt = 0d;
			// Spreads the 240101001 balance over the remaining terms for this bank code and
			// business type 1010160. Example: balance 1200 with 12 terms at term 8 gives 300. With
			// no terms remaining AvgFeeAmt stays 0.
			if("RL20150105000002".equals(balance.getBankCodeNo()) && "1010160".equals(balance.getBusinessType())){
				double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(balance.getPutOutNo(),Conn).get("240101001")).doubleValue());
				//剩余期数
				int RemainingTerms = balance.getCTerm()-rs1.getInt("STerm");
				if(balance.getBusinessType().equals("1010160") && RemainingTerms!=0) 
					avgFeeAmt = feeBalance/RemainingTerms;	
			}
			con = SetInputPara(con,"AvgFeeAmt",avgFeeAmt);
			
		   	// Only terms with a positive PayAmount1 get a bill, and Count grows only then.
		   	if(PayAmount1>0)
		    {
		    	Count ++;	
				maxNo ++;
				String BillNo = AccountingDate+NumberTools.lPad(maxNo,8,'0'); 
		    	String SerialNo = TransNo+BillNo;
		    	
		    	// 差额依次冲抵外部罚息、内部罚息、外部利息、内部利息、利息、逾期本金
		    	double Remain = 0;
		    	// PayAmount1 first covers ActualPayAmount1. The difference is applied in the same
		    	// fine, interest and principal order as in BatchPayAcc, each capped at the row's
		    	// actual amount.
		    	if(PayAmount1>ActualPayAmount1)
		    	{
		    		// Example: PayAmount1 150 and ActualPayAmount1 100 leave 50 for the fines,
		    		// interest and principal caps.
		    		Remain = PayAmount1-ActualPayAmount1;
		    		con = SetInputPara(con,"ActualPayAmount1",ActualPayAmount1);
				}else
				{
					con = SetInputPara(con,"ActualPayAmount1",PayAmount1);
					Remain = 0;
				}
		    	
		    	if(Remain>Amount1Sub)
		    	{
		    		Remain = Remain-Amount1Sub;
		    		con = SetInputPara(con,"ActualOutInteFine",Amount1Sub);
				}else
				{
					con = SetInputPara(con,"ActualOutInteFine",Remain);
		    		Remain = 0;
				}
		    	
		    	if(Remain>Amount2Sub)
		    	{
		    		Remain = Remain-Amount2Sub;
		    		con = SetInputPara(con,"ActualInnerInteFine",Amount2Sub);
				}else
				{
					con = SetInputPara(con,"ActualInnerInteFine",Remain);
		    		Remain = 0;
				}
		    	
		    	if(Remain>Amount3Sub)
		    	{
		    		Remain = Remain-Amount3Sub;
		    		con = SetInputPara(con,"ActualOutInte",Amount3Sub);
				}else
				{
					con = SetInputPara(con,"ActualOutInte",Remain);
		    		Remain = 0;
				}
		    	
		    	if(Remain>Amount4Sub)
		    	{
		    		Remain = Remain-Amount4Sub;
		    		con = SetInputPara(con,"ActualInnerInte",Amount4Sub);
				}else
				{
					con = SetInputPara(con,"ActualInnerInte",Remain);
		    		Remain = 0;
				}
		    	
		    	if(Remain>Amount5Sub)
		    	{
		    		Remain = Remain-Amount5Sub;
		    		con = SetInputPara(con,"ActualInte",Amount5Sub);
				}else
				{
					con = SetInputPara(con,"ActualInte",Remain);
		    		Remain = 0;
				}
		    	
		    	// The last item takes the smaller of Remain and its cap; a larger remainder is
		    	// left unassigned.
		    	if(Remain>Amount6Sub)
		    	{
		    		con = SetInputPara(con,"ActualOverdueCorp",Amount6Sub);
				}else
				{
					con = SetInputPara(con,"ActualOverdueCorp",Remain);
				}
		    	
		    	con = SetInputPara(con,"BillNo",BillNo);			//单据号
				con = SetInputPara(con,"SerialNo",SerialNo);		//流水号
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(con, backBill);
				// CalcLoanBalance updates the in-memory loan that the next term of the same loan
				// starts from.
				calcLoanPay.CalcLoanBalance(con, balance);
				
				// 执行入账处理
				LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
				backBill.InsertBackBill();
				
				loanBackStatus.UpdateSql();
				balance.UpdateLoanBalance();
				
				BillSerialNoList.add(BillNo);
			}
		    
			if(Count >=500){
				Count = 0;
				
				// 批量提交
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				balance.executeBatch();
				detail.executeBatch();
				general.executeBatch();
				
				// Fines are updated for the bills of this chunk after they are flushed, and the
				// list is cleared only after the commit.
				backBill_Update.batchUpdateInteFine(BillSerialNoList, Conn);
				
				Conn.commit();
				
				BillSerialNoList.clear();
			}
		 }
		// 批量提交
		backBill.executeBatch();
		loanBackStatus.executeBatch();
		balance.executeBatch();
		detail.executeBatch();
		general.executeBatch();
		
		backBill_Update.batchUpdateInteFine(BillSerialNoList, Conn);
		
		BillSerialNoList.clear();
		
		Conn.commit();
				
		backBill.close();
		backBill_Update.close();
		loanBackStatus.close();
		balance.close();
		detail.close();
		general.close();
		rs1.close();
		ps3.close();
		ps1.close();
		}catch(Exception e){Conn.rollback(); throw e; }
	}
		
	//批量勾还
	public void BatchPayAccSZ(String TransNo,String PutOutNo,HashMap <String, String> BillHashMap,String AheadPayment,Connection Conn) throws Exception {
		// BillHashMap supplies the term under key Sterm, the accounting date under ACCDATE and the
		// channel under TranSchannel.
		String BillPayNo = DataConvert.toString(BillHashMap.get("Sterm"));
		String AccountingDate = DataConvert.toString(BillHashMap.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(BillHashMap.get("TranSchannel"));
		// Bill numbers use the converted date as prefix, while con's AccDate keeps the raw value.
		String AccountingDate2 = DateTools.getStringDate(AccountingDate);	
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo",AccountingDate2, 8, Conn);
		int Count = 0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		
		backBill.OpenInsertBackBill(Conn);		
		loanBackStatus.OpenUpdateSql(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		PreparedStatement ps3 = Conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");		
		
		// Status rows of the given term and loan, for TransModle 3 or 4 loans in status 0 or 1
		// without commonflag; the term is bound as a string.
		PreparedStatement ps1 = Conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps1.setString(1,BillPayNo);
		ps1.setString(2,PutOutNo);
		ResultSet rs1 = ps1.executeQuery();
		
		try
		{
		while (rs1.next()){
			String LoanPutOutNo = rs1.getString("PutOutNo");
	
			ps3.setString(1, LoanPutOutNo);
			// The loan is reloaded for every row, not only when the loan changes.
			ResultSet rs3 = ps3.executeQuery();
			
			if(rs3.next()){   				
   				balance.SetLoanBalance(rs3);				
			} 
			rs3.close();  
		
			// Each status row gets the next number after the highest one already used for the
			// prefix.
			maxNo ++;
			String BillNo = AccountingDate2 + NumberTools.lPad(maxNo,8,'0'); 
		    String SerialNo = TransNo+BillNo;
			HashMap con = new HashMap();
			
			con = SetInputPara(con,"BillNo",BillNo); //单据号
			con = SetInputPara(con,"SerialNo",SerialNo); //流水号
		
			con = SetInputPara(con,"LoanTerm",balance.getLoanTerm());
			con = SetInputPara(con,"BusinessType",balance.getBusinessType());
		    con = SetInputPara(con,"OrgID",balance.getOrgID()); 
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillType","11");
		    con = SetInputPara(con,"AccDate",AccountingDate);
		    con = SetInputPara(con,"DeductType","B");
			con = SetInputPara(con,"PutOutNo",LoanPutOutNo); //借据号
			con = SetInputPara(con,"STerm",rs1.getInt("STerm")); 
		    con = SetInputPara(con,"AheadNum",rs1.getInt("AheadNum"));  
		    con = SetInputPara(con,"PayDate",rs1.getString("PayDate"));  
		    con = SetInputPara(con,"Currency",balance.getCurrency()); //币种
		    con = SetInputPara(con,"BankCodeNo",balance.getBankCodeNo());
    		con = SetInputPara(con,"CustomerType",balance.getCustomerType()); //客户类型
    		con = SetInputPara(con,"SendDate",StringFunction.getTodayNow());
		    
			//各期次代偿信息
			con = SetInputPara(con,"dcPayCorp", rs1.getDouble("dcPayCorp"));
		    // The dc pay and actual amounts of the term are copied as read.
		    con = SetInputPara(con,"dcActualCorp", rs1.getDouble("dcActualCorp"));
		    con = SetInputPara(con,"dcPayInte", rs1.getDouble("dcPayInte"));
		    con = SetInputPara(con,"dcActualInte", rs1.getDouble("dcActualInte"));
		    con = SetInputPara(con,"dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
		    con = SetInputPara(con,"dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
		    con = SetInputPara(con,"dcPayOutFine", rs1.getDouble("dcPayOutFine"));
		    con = SetInputPara(con,"dcActualOutFine", rs1.getDouble("dcActualOutFine"));
		     
		   con = SetInputPara(con,"dcPayDate", rs1.getString("dcPayDate")); //批量代偿还款日
		   con = SetInputPara(con,"dcStatus", rs1.getString("dcStatus")); //批量代偿状态
		   
		   con = SetInputPara(con,"TranSchannel",TranSchannel);
		  
		   // Only CalcBackBill fills an entity; the status and balance updates queued next use
		   // those entities as they stand.
		   new CalcLoanPay().CalcBackBill(con, backBill);
		  
		   LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
           backBill.InsertBackBill();
           loanBackStatus.UpdateSql();
           balance.UpdateLoanBalance();
			
			// Count grows per bill, so every 500 bills are flushed and committed.
			Count ++;	
			if(Count >=500){
				Count = 0;
				// 批量提交
		        backBill.executeBatch();
		        loanBackStatus.executeBatch();
		        balance.executeBatch();
		        detail.executeBatch();
		        general.executeBatch();
		        
		        Conn.commit();
			}
		}

		// 批量提交
		backBill.executeBatch();
		loanBackStatus.executeBatch();
		balance.executeBatch();
		detail.executeBatch();
		general.executeBatch();
		             
		Conn.commit();
				
		backBill.close();		
		loanBackStatus.close();
		balance.close();
		detail.close();
		general.close();
		rs1.close();
		ps3.close();
		ps1.close();
		}catch(Exception e){Conn.rollback(); throw e; }
	}

	//批量勾还(新)
		public void IRRBatchPayAccSZ(String TransNo,String PutOutNo,HashMap <String, String> BillHashMap,String AheadPayment,Connection Conn) throws Exception {
			String BillPayNo = DataConvert.toString(BillHashMap.get("Sterm"));
			String AccountingDate = DataConvert.toString(BillHashMap.get("ACCDATE"));
			String TranSchannel = DataConvert.toString(BillHashMap.get("TranSchannel"));
			String AccountingDate2 = DateTools.getStringDate(AccountingDate);	
			int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo",AccountingDate2, 8, Conn);
			int Count = 0;
			
			LedgerDetail detail = new LedgerDetail();
			LedgerGeneral general = new LedgerGeneral();
			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			LoanBalance balance = new LoanBalance();
			
			backBill.OpenInsertBackBill(Conn);		
			loanBackStatus.OpenUpdateSql(Conn);
			balance.OpenUpdateLoanBalance(Conn);
			detail.OpenInsertLedgerDetail(Conn);
			// The general ledger is opened only for update here, not with
			// OpenUpAndInLedgerGeneral.
			general.OpenUpdateLedgerGeneral(Conn);
			
			PreparedStatement ps3 = Conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");		
			
			PreparedStatement ps1 = Conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
			ps1.setString(1,BillPayNo);
			ps1.setString(2,PutOutNo);
			ResultSet rs1 = ps1.executeQuery();
			
			try
			{
			while (rs1.next()){
				String LoanPutOutNo = rs1.getString("PutOutNo");
		
				ps3.setString(1, LoanPutOutNo);
				ResultSet rs3 = ps3.executeQuery();
				
				if(rs3.next()){   				
	   				balance.SetLoanBalance(rs3);				
				} 
				rs3.close();  
			
				maxNo ++;
				String BillNo = AccountingDate2 + NumberTools.lPad(maxNo,8,'0'); 
			    String SerialNo = TransNo+BillNo;
				HashMap con = new HashMap();
				
				con = SetInputPara(con,"BillNo",BillNo); //单据号
				con = SetInputPara(con,"SerialNo",SerialNo); //流水号
			
				con = SetInputPara(con,"LoanTerm",balance.getLoanTerm());
				con = SetInputPara(con,"BusinessType",balance.getBusinessType());
			    con = SetInputPara(con,"OrgID",balance.getOrgID()); 
				con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
				con = SetInputPara(con,"TransNo",TransNo);
				// Same selection as BatchPayAccSZ, but the bills are type 04.
				con = SetInputPara(con,"BillType","04");
			    con = SetInputPara(con,"AccDate",AccountingDate);
			    con = SetInputPara(con,"DeductType","B");
				con = SetInputPara(con,"PutOutNo",LoanPutOutNo); //借据号
				con = SetInputPara(con,"STerm",rs1.getInt("STerm")); 
			    con = SetInputPara(con,"AheadNum",rs1.getInt("AheadNum"));  
			    con = SetInputPara(con,"PayDate",rs1.getString("PayDate"));  
			    con = SetInputPara(con,"Currency",balance.getCurrency()); //币种
			    con = SetInputPara(con,"BankCodeNo",balance.getBankCodeNo());
	    		con = SetInputPara(con,"CustomerType",balance.getCustomerType()); //客户类型
	    		con = SetInputPara(con,"SendDate",StringFunction.getTodayNow());
			    
				//各期次代偿信息
				double dbcorp = rs1.getDouble("dcPayCorp");
				double dbinte = rs1.getDouble("dcPayInte");
				con = SetInputPara(con,"dcPayCorp", dbcorp);
			    con = SetInputPara(con,"dcActualCorp", rs1.getDouble("dcActualCorp"));
			    con = SetInputPara(con,"dcPayInte", dbinte);
			    con = SetInputPara(con,"dcActualInte", rs1.getDouble("dcActualInte"));
			    con = SetInputPara(con,"dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
			    con = SetInputPara(con,"dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
			    con = SetInputPara(con,"dcPayOutFine", rs1.getDouble("dcPayOutFine"));
			    con = SetInputPara(con,"dcActualOutFine", rs1.getDouble("dcActualOutFine"));
			     
			   con = SetInputPara(con,"dcPayDate", rs1.getString("dcPayDate")); //批量代偿还款日
			   con = SetInputPara(con,"dcStatus", rs1.getString("dcStatus")); //批量代偿状态
			   
			   con = SetInputPara(con,"TranSchannel",TranSchannel);
			   
			   // Example: dcPayCorp 300 and dcPayInte 20 give PayCorpInte 320.
			   con = SetInputPara(con,"PayCorpInte",dbcorp + dbinte);

			   new CalcLoanPay().CalcBackBill(con, backBill);
			   
			   LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
	           // Only the bill insert is queued per row; no status or balance update is queued in
	           // this method.
	           backBill.InsertBackBill();
			
				Count ++;	
				if(Count >=500){
					Count = 0;
					// 批量提交
			        backBill.executeBatch();
			        loanBackStatus.executeBatch();
			        balance.executeBatch();
			        detail.executeBatch();
			        general.executeBatch();
			        
			        Conn.commit();
				}
			}
			
			// 批量提交
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			             
			Conn.commit();
					
			backBill.close();		
			loanBackStatus.close();
			balance.close();
			detail.close();
			general.close();
			rs1.close();
			ps3.close();
			ps1.close();
			}catch(Exception e){Conn.rollback(); throw e; }
		}

	/**
	 * Posts a type-02 accrual bill for each unpaid term due the day after accDate. Terms that
	 * already have a type-02 bill with status 1 are skipped. Commits every 500 rows.
	 */
	public void BatchPayAvgLF(String TransNo,String accDate,Connection Conn) throws Exception {
		// AccDate in con is the raw accDate; the converted form only prefixes the bill number.
		String AccountingDate = accDate;	
		String AccountingDate2 = DateTools.getStringDate(accDate);	
		// The terms accrued are those due the day after accDate.
		String ConfirmDate = DateTools.getRelativeDate(accDate, "D",1);
	
		int rowCount = 0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		
		backBill.OpenInsertBackBill(Conn);		
		loanBackStatus.OpenUpdateSql(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		String sStartDate = "";
		// ConfirmDate is written into the SQL text, and the loan number is bound per row.
		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno="
			+"? and ls.payoffflag='0' and ls.paydate<='"+ConfirmDate+"' ";
		ResultSet rs;
		PreparedStatement ps2 = null;
		
		// Picks terms due on ConfirmDate that are not paid off and have no posted type-02 bill for
		// the same loan and term.
		PreparedStatement ps1 = Conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		ps1.setString(1,ConfirmDate);
		ResultSet rs1 = ps1.executeQuery();
		GetLedgerDetailList list = new GetLedgerDetailList();
		try
		{
		while (rs1.next()){
			// Counts every selected row; each row queues one bill, so the commit below falls on
			// every 500th row.
			rowCount = rowCount +1;
			sStartDate = "";
			// Prepared and closed once per row.
			ps2 = Conn.prepareStatement(sql);		
			ps2.setString(1, rs1.getString("putoutno"));	
		    rs = ps2.executeQuery();
		    if (rs.next()){
		    	sStartDate = DataConvert.toString(rs.getString("PayDate"));
			}
		    rs.close();
		    ps2.close();
		    // Days from the oldest unpaid due date to the due date being accrued. Beyond the
		    // bank's getNotCalInte limit the ledger accrual is zeroed below.
		    if (sStartDate == "") 
		    	sStartDate = ConfirmDate;
		    
		    int DwDays=DateTools.getDays(sStartDate,ConfirmDate);
		    
	        // balance is reloaded by query for every row.
	        balance.SetLoanBalance(rs1.getString("putoutno"),Conn);
	        
	        String PutOutNo = rs1.getString("putoutno");
	        int sterm = rs1.getInt("sterm");
	        int aheadnum = rs1.getInt("aheadnum");
	        
	        double feedeferredvalue = rs1.getDouble("feedeferredvalue");
	        double feeinte = rs1.getDouble("feeinte");
	        double confee = rs1.getDouble("confee");
	        double payinte = rs1.getDouble("payinte");
	        double payoverduecorp = rs1.getDouble("payoverduecorp");
	        
			HashMap con = new HashMap();
			con = SetInputPara(con,"LoanTerm",balance.getLoanTerm());
			con = SetInputPara(con,"BusinessType",balance.getBusinessType());
			con = SetInputPara(con,"OrgID",balance.getOrgID()); 
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod()); 
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillType","02");
			con = SetInputPara(con,"AccDate",AccountingDate);
			con = SetInputPara(con,"DeductType","B");
			con = SetInputPara(con,"PutOutNo",PutOutNo); 
			con = SetInputPara(con,"STerm", sterm); 
		    con = SetInputPara(con,"AheadNum", aheadnum);  
		    con = SetInputPara(con,"PayDate", ConfirmDate);  
		    con = SetInputPara(con,"Currency",balance.getCurrency()); 	    
		    con = SetInputPara(con,"BankCodeNo",balance.getBankCodeNo());
    		con = SetInputPara(con,"CustomerType",balance.getCustomerType());     //客户类型 
    		con = SetInputPara(con,"SendDate",StringFunction.getTodayNow());
		   	
		   	// The status row's accrual values are copied rounded to 2 places, without pro-rating.
		   	con = SetInputPara(con,"MonyInte",NumberTools.round(feedeferredvalue, 2));  //正常滞期应计利息
			con = SetInputPara(con,"PayMonyInte",NumberTools.round(feeinte, 2));        //正常滞期应收利息
			con = SetInputPara(con,"ConFeeInte",NumberTools.round(confee, 2));          //逾期费用利息
			con = SetInputPara(con,"TopBusinessType",balance.getTopBusinessType());
			double PayCorpInte = 0;
			// PayCorpInte is overdue principal plus interest of the term for TransModle 2, 3 and
			// 4, and 0 otherwise.
			if("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle())||"4".equals(balance.getTransModle())){
				PayCorpInte = payoverduecorp + payinte;
				con = SetInputPara(con,"PayCorpInte",PayCorpInte);
			}else{
				con = SetInputPara(con,"PayCorpInte",0);
			}
				
			// The bill number is TransNo, date and loan number only, so it is unique per loan and
			// date rather than per term.
			String BillNo = TransNo+AccountingDate2+balance.getPutOutNo();	
	    	String SerialNo = TransNo+BillNo;
	    	con = SetInputPara(con,"BillNo",BillNo);			//单据号
			con = SetInputPara(con,"SerialNo",SerialNo);		//流水号
			
			new CalcLoanPay().CalcBackBill(con, backBill);	
			// The accrual values are zeroed after CalcBackBill has already copied them into
			// backBill. The inserted bill therefore keeps the accrued amounts, and only LedgerDeal
			// sees zeros. Moving this block above CalcBackBill would change the bill too.
			if(DwDays > list.getNotCalInte(balance.getBankCodeNo(),Conn)){
				con = SetInputPara(con,"MonyInte",0);   //正常滞期应计利息
				con = SetInputPara(con,"PayMonyInte",0);//正常滞期应收利息
				con = SetInputPara(con,"ConFeeInte",0); //逾期费用利息
			}
			// 执行入账处理
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			backBill.InsertBackBill();
			
			// Only the bill and ledger queues are flushed before each commit.
			if(rowCount%500 == 0){
				// 批量提交 
				backBill.executeBatch();
				detail.executeBatch();
				general.executeBatch();
				Conn.commit();
				
				System.out.println("已处理"+rowCount+"笔");
			}
		}
		
		backBill.executeBatch();
		detail.executeBatch();
		general.executeBatch();
		
		Conn.commit();
				
		backBill.close();
		loanBackStatus.close();
		balance.close();
		detail.close();
		general.close();
		rs1.close();
		ps1.close();
		}catch(Exception e){Conn.rollback(); throw e; }
	}

	/**
	 * Posts an open bill of a loan with the given bank code, in place. PayMoney and ActualPayMoney
	 * both come from the loan balance. TransNo 2401 also runs CalcLoanPay2 after the ledger
	 * refresh.
	 */
	public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String accDate,Connection Conn) throws Exception {
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		backBill.OpenUpdateBackBill(Conn);
		loanBackStatus.OpenUpdateSql(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		// The join keeps the bill only when its loan has the given bank code; otherwise nothing is
		// posted.
		PreparedStatement ps2 = Conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "
				+"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps2.setString(1, BankCodeNo);
		ps2.setString(2, BillNo);
		ResultSet rs2 = ps2.executeQuery();
		if (rs2.next()){
			// The same duplicate guard as HandPayAcc: with no status row able to absorb the actual
			// amounts, the bill is refused.
			if (check(rs2.getString("PutOutNo"),rs2.getInt("STerm"),rs2.getInt("AheadNum"),rs2.getDouble("ActualOverdueCorp"),rs2.getDouble("ActualInte"),rs2.getDouble("ActualInnerInte"),rs2.getDouble("ActualOutInte"),rs2.getDouble("ActualInnerInteFine"),rs2.getDouble("ActualOutInteFine"),Conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// SerialNo is TransNo followed by the bill's own number, and the bill is updated in
			// place.
			String SerialNo = TransNo+BillNo;
			
			HashMap con = new HashMap();
			con = SetInputPara(con,"TransNo",TransNo);
			con = SetInputPara(con,"BillNo",BillNo);
			con = SetInputPara(con,"SerialNo",SerialNo);	
		    con = SetInputPara(con,"AccDate",rs2.getString("AccDate"));
		    con = SetInputPara(con,"DeductType","S");
			con = SetInputPara(con,"PutOutNo",rs2.getString("PutOutNo"));	
			con = SetInputPara(con,"STerm",rs2.getInt("STerm"));               //期次
			con = SetInputPara(con,"AheadNum", rs2.getInt("AheadNum"));     //提前期次
			con = SetInputPara(con,"BillType", rs2.getString("BillType"));
			con = SetInputPara(con,"PayDate", rs2.getString("PayDate"));     //应还款日
			
			balance.SetLoanBalance(getStringInputPara(con,"PutOutNo"),Conn);
			con = SetInputPara(con,"Currency", balance.getCurrency());  //币种
			con = SetInputPara(con,"OrgID", balance.getOrgID());           //法人机构
			con = SetInputPara(con,"LoanTerm", balance.getLoanTerm());                 //贷款期限
			con = SetInputPara(con,"BusinessType", balance.getBusinessType());   //业务品种
			con = SetInputPara(con,"GracePeriod",balance.getGracePeriod());
			con = SetInputPara(con,"PayInte",rs2.getDouble("PayInte"));
			con = SetInputPara(con,"ActualInte",rs2.getDouble("ActualInte"));
			con = SetInputPara(con,"PayInnerInte",rs2.getDouble("PayInnerInte"));
			con = SetInputPara(con,"ActualInnerInte",rs2.getDouble("ActualInnerInte"));
			con = SetInputPara(con,"PayOutInte",rs2.getDouble("PayOutInte"));
			con = SetInputPara(con,"ActualOutInte",rs2.getDouble("ActualOutInte"));
			con = SetInputPara(con,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"));
			con = SetInputPara(con,"ActualOverdueCorp",rs2.getDouble("ActualOverdueCorp"));
			con = SetInputPara(con,"PayInnerInteFine",rs2.getDouble("PayInnerInteFine"));
			con = SetInputPara(con,"ActualInnerInteFine",rs2.getDouble("ActualInnerInteFine"));
			con = SetInputPara(con,"PayOutInteFine",rs2.getDouble("PayOutInteFine"));
			con = SetInputPara(con,"ActualOutInteFine",rs2.getDouble("ActualOutInteFine"));
			con = SetInputPara(con,"PayAmount1",rs2.getDouble("PayAmount1"));
			con = SetInputPara(con,"ActualPayAmount1",rs2.getDouble("ActualPayAmount1"));
			con = SetInputPara(con,"PayMoney",balance.getPayMoney());
			con = SetInputPara(con,"ActualPayMoney",balance.getPayMoney());
			con = SetInputPara(con,"TopBusinessType",balance.getTopBusinessType());
			con = SetInputPara(con,"BankCodeNo",balance.getBankCodeNo());
			con = SetInputPara(con,"CustomerType",balance.getCustomerType());
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(con, backBill);
			calcLoanPay.CalcLoanBackStatus(con, loanBackStatus);
			calcLoanPay.CalcLoanBalance(con, balance);
			
			// Status, bill and balance are queued before LedgerDeal, and all five queues are
			// flushed after it.
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			balance.UpdateLoanBalance();
			// 执行入账处理
			LedgerDeal(detail,general,con,register("LoanBalance",balance).register("BackBill",backBill));
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
            UpdateLedgerGeneral  mm=new UpdateLedgerGeneral();
            String putoutno=getStringInputPara(con, "PutOutNo");
            mm.HandLedgerGeneral(putoutno, Conn);
            // Runs after HandLedgerGeneral, on the same con.
            if (TransNo.equals("2401")){
            	new CalcLoanPay2().LoanBackStatus(con, Conn);
            }
		}
		backBill.close();
		loanBackStatus.close();
		balance.close();
		detail.close();
		general.close();
		
		if (rs2 != null) rs2.close();
		if (ps2 != null) ps2.close();
	}

	/**
	 * 批量还款（自动扣划）
	 *
	 * @param TransNo 交易码
	 * @param accDate 入账日期
	 * @param Conn
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String TransNo,String accDate,Connection Conn) throws Exception {
		String AccountingDate = DateTools.getStringDate(accDate);	
		// Highest 8-digit suffix already used for the date prefix; every term paid below takes the
		// next one.
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo",AccountingDate, 8, Conn);
		int Count = 0;
		
		String LastPutOutNo = "";
	
		// Numbers of the bills queued since the last commit, for batchUpdateInteFine.
		ArrayList BillSerialNoList = new ArrayList();
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill_Update = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		
		backBill.OpenInsertBackBill(Conn);		
		backBill_Update.OpenUpdateBackBill(Conn);		
		loanBackStatus.OpenUpdateSql(Conn);
		balance.OpenUpdateLoanBalance(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);
		
		//借据信息
		PreparedStatement ps3 = Conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		
		//更新已使用金额
		PreparedStatement ps4 = Conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		//未结清期次信息
		PreparedStatement ps5 = Conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, " 
                +" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, " 
                +" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte " 
                +" from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// rs5 receives, for each GJJ row, the loan's unpaid terms due up to its interest
		// calculation date, oldest first, so earlier terms are paid before later ones.
		ResultSet rs5 = null;
		
		//当日可用扣款金额
		PreparedStatement ps2 = Conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03') union all "
				+" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both halves of the union bind the same accDate. Each GJJ row of loan type 01 or 03 gives
		// the amount still available, PayAmt minus what was already used.
		ps2.setString(1,accDate);
		ps2.setString(2,accDate);
		ResultSet rs2 = ps2.executeQuery();
		
		try
		{
		while (rs2.next()){
			String PutOutNo = rs2.getString("PutOutNo");
			// The loan is reloaded only when PutOutNo changes between consecutive rows.
			if (LastPutOutNo.equals("") || !LastPutOutNo.equals(PutOutNo)){
				//根据借据号获取借据信息
	   			ps3.setString(1, PutOutNo);
				ResultSet rs3 = ps3.executeQuery();
				if(rs3.next()){   				
	   				balance.SetLoanBalance(rs3);				
				} 
				rs3.close();  
				
				LastPutOutNo = PutOutNo;
			}
			
			/** 2. 准备入账处理 **/
			double payAmt = rs2.getDouble("PayAmt");
			// Rows with no remaining available amount are skipped and produce no used-amount
			// update.
			if(payAmt<=0)
				continue;
			// Terms are read afresh for each GJJ row, and each term consumed queues its own bill.
			ps5.setString(1, PutOutNo);
			rs5 = ps5.executeQuery();
			// Stops at the first term reached with payAmt at 0. A term whose open items are fully
			// covered passes its leftover on to the next term.
			while(rs5.next()&&payAmt!=0){
					// Open amount of each component, pay minus actual; the split below replaces
					// each one with the amount applied.
					double PayFineamtSub1 = rs5.getDouble("PayCurrentCorp")-rs5.getDouble("ActualCurrentCorp");
                    double PayFineamtSub2 = rs5.getDouble("PayDefaultCorp")-rs5.getDouble("ActualDefaultCorp");
                    double PayFineamtSub3 = rs5.getDouble("PayOverdueCorp")-rs5.getDouble("ActualOverdueCorp");
                    double PayFineamtSub4 = rs5.getDouble("PayInte")-rs5.getDouble("ActualInte");
                    double PayFineamtSub5 = rs5.getDouble("PayInnerInte")-rs5.getDouble("ActualInnerInte");
                    double PayFineamtSub6 = rs5.getDouble("PayOutInte")-rs5.getDouble("ActualOutInte");
                    double PayFineamtSub7 = rs5.getDouble("PayInnerInteFine")-rs5.getDouble("ActualInnerInteFine");
                    double PayFineamtSub8 = rs5.getDouble("PayOutInteFine")-rs5.getDouble("ActualOutInteFine");
                    
                    // 扣款金额依次冲抵外部罚息、内部罚息、外部利息、内部利息、利息、逾期本金、拖欠本金、正常本金，各项欠款改为实还金额
                    double Remain = 0;
				    // The available amount is applied in order to outer fine, inner fine, outer
				    // interest, inner interest, interest, overdue principal, default principal and
				    // current principal. Each Sub becomes the amount actually applied. Example:
				    // 100 against open 10, 0, 0, 0, 30, 50, 0 and 40 applies 10, 0, 0, 0, 30, 50,
				    // 0 and 10, leaving payAmt 0.
				    if(payAmt>PayFineamtSub8){
				    	Remain = payAmt-PayFineamtSub8;
				    }else{
				    	PayFineamtSub8 = payAmt;
				    	Remain = 0;
				    }
				    if(Remain>PayFineamtSub7){
				    	Remain = Remain-PayFineamtSub7;
				    }else{
				    	PayFineamtSub7 = Remain;
				    	Remain = 0;
				    }
				    if(Remain>PayFineamtSub6){
				    	Remain = Remain-PayFineamtSub6;
				    }else{
				    	PayFineamtSub6 = Remain;
				    	Remain = 0;
				    }
				    if(Remain>PayFineamtSub5){
				    	Remain = Remain-PayFineamtSub5;
				    }else{
				    	PayFineamtSub5 = Remain;
				    	Remain = 0;
				    }
				    if(Remain>PayFineamtSub4){
				    	Remain = Remain-PayFineamtSub4;
				    }else{
				    	PayFineamtSub4 = Remain;
				    	Remain = 0;
				    }
				    if(Remain>PayFineamtSub3){
				    	Remain = Remain-PayFineamtSub3;
				    }else{
				    	PayFineamtSub3 = Remain;
				    	Remain = 0;
				    }
				    if(Remain>PayFineamtSub2){
				    	Remain = Remain-PayFineamtSub2;
				    }else{
				    	PayFineamtSub2 = Remain;
				    	Remain = 0;
				    }
				    // At current principal the leftover, if any, becomes the new payAmt carried to
				    // the next term; otherwise payAmt drops to 0 and the loop ends.
				    if(Remain>PayFineamtSub1){
				    	payAmt = Remain-PayFineamtSub1;
				    }else{
				    	PayFineamtSub1 = Remain;
				    	payAmt = 0;
				    }
				    
				    // Each term consumed gets its own bill number.
				    HashMap con = new HashMap();
				    maxNo ++;
				    String BillNo = AccountingDate+NumberTools.lPad(maxNo,8,'0');
				    String SerialNo = TransNo+BillNo;
				
					con = SetInputPara(con,"LoanTerm",balance.getLoanTerm()); 
					con = SetInputPara(con,"BusinessType",balance.getBusinessType()); 
					con = SetInputPara(con,"PayCurrentCorp",rs5.getDouble("PayCurrentCorp"),false); 
					con = SetInputPara(con,"PayInte",rs5.getDouble("PayInte")); 
					// Applied amounts are rounded to 2 places, while the pay amounts are copied as
					// read.
					con = SetInputPara(con,"ActualCurrentCorp",NumberTools.round(PayFineamtSub1, 2),false); 
					con = SetInputPara(con,"ActualInte",NumberTools.round(PayFineamtSub4, 2)); 
					con = SetInputPara(con,"PayDefaultCorp",rs5.getDouble("PayDefaultCorp"),false); 
					con = SetInputPara(con,"PayInnerInte",rs5.getDouble("PayInnerInte"),false); 
					con = SetInputPara(con,"ActualDefaultCorp",NumberTools.round(PayFineamtSub2, 2),false); 
					con = SetInputPara(con,"ActualInnerInte",NumberTools.round(PayFineamtSub5, 2)); 
					con = SetInputPara(con,"PayOverdueCorp",rs5.getDouble("PayOverdueCorp"),false); 
					con = SetInputPara(con,"PayOutInte",rs5.getDouble("PayOutInte"),false); 
					con = SetInputPara(con,"ActualOverdueCorp",NumberTools.round(PayFineamtSub3, 2)); 
					con = SetInputPara(con,"ActualOutInte",NumberTools.round(PayFineamtSub6, 2)); 
					con = SetInputPara(con,"PayInnerInteFine",rs5.getDouble("PayInnerInteFine"),false); 
					con = SetInputPara(con,"PayOutInteFine",rs5.getDouble("PayOutInteFine"),false); 
					con = SetInputPara(con,"ActualInnerInteFine",NumberTools.round(PayFineamtSub7, 2)); 
					con = SetInputPara(con,"ActualOutInteFine",NumberTools.round(PayFineamtSub8, 2)); 
					con = SetInputPara(con,"OrgID",balance.getOrgID(),false); 
					con = SetInputPara(con,"GracePeriod",balance.getGracePeriod(),false); 
					con = SetInputPara(con,"TransNo",TransNo,false); //交易码
		            con = SetInputPara(con,"BillNo",BillNo,false);   //单据号
					con = SetInputPara(con,"SerialNo",SerialNo,false);   //流水号
					con = SetInputPara(con,"BillType","22",false);       //批量代扣
					con = SetInputPara(con,"AccountFlag","0",false);    
					con = SetInputPara(con,"AccDate",accDate,false);     //入账日期
					con = SetInputPara(con,"DeductType","B",false);      //代扣种类
					con = SetInputPara(con,"ReturnChannel","30",false);  //批量返回标识
					con = SetInputPara(con,"PutOutNo",PutOutNo,false);   //借据号
					con = SetInputPara(con,"STerm",rs5.getInt("STerm"),false);        //期次
					con = SetInputPara(con,"AheadNum",rs5.getInt("AheadNum"),false);  //提前期次
					con = SetInputPara(con,"PayDate",rs5.getString("PayDate"),false); //应还款日
					con = SetInputPara(con,"Currency",balance.getCurrency(),false);   //币种
			        con = SetInputPara(con,"DeductAccNo",rs5.getString("DeductAccNo"),false); 	
				    con = SetInputPara(con,"DeductAccNo1",rs5.getString("DeductAccNo1"),false); 
				    con = SetInputPara(con,"DeductAccNo2",rs5.getString("DeductAccNo2"),false);
				    con = SetInputPara(con,"LoanBalance",balance.getNormalBalance()+balance.getOverDueBalance(),false);
					con = SetInputPara(con,"OverDueInte",rs5.getDouble("OverDueInte"),false);
					con = SetInputPara(con,"BusinessSubType",balance.getBusinessSubType());
		    		con = SetInputPara(con,"CustomerType",balance.getCustomerType());     //客户类型 
				    
					// BankFlag is "1" for SDB and "0" when the flag is empty, null or PAB. Any
					// other non-empty flag leaves BankFlag unset.
					if(!"".equals(balance.getBankFlag()) && balance.getBankFlag() != null && !"PAB".equals(balance.getBankFlag())){
						if(balance.getBankFlag().equals("SDB")){
							con = SetInputPara(con,"BankFlag","1");
						}
					}else{
						con = SetInputPara(con,"BankFlag","0");
					}
				   								
					// The calculators see the real split, since con is altered for LedgerDeal only
					// afterwards.
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(con, backBill);
					calcLoanPay.CalcLoanBackStatus(con, loanBackStatus);
					calcLoanPay.CalcLoanBalance(con, balance);
					
					// 执行入账处理：仅按逾期本金入账，利息记负数冲抵，其余罚息、利息置零
					LedgerDeal(detail,general,
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(con,
							"ActualOverdueCorp", NumberTools.round(PayFineamtSub3, 2)),
							"ActualInte", NumberTools.round(0-PayFineamtSub3, 2)),
							"ActualInnerInteFine", 0.0),
							"ActualOutInteFine", 0.0),
							"ActualOutInte", 0.0),
							"ActualInnerInte", 0.0),
							register("LoanBalance",balance).register("BackBill",backBill));
					
					// Example of the ledger values: applied overdue principal 50 gives
					// ActualOverdueCorp 50 and ActualInte -50, with both fines and the other
					// interests at 0. The bill insert queued here comes after the calculators
					// filled backBill.
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					
					BillSerialNoList.add(BillNo);
			
			}	
			rs5.close();
			// The loan balance update is queued once per GJJ row, after all of its terms.
			balance.UpdateLoanBalance();
			
			//更新已使用金额
			ps4.setDouble(1,rs2.getDouble("PayAmt")-payAmt);
			ps4.setString(2,rs2.getString("LoanNo"));
			ps4.addBatch();
				
			// Count grows per GJJ row, not per bill, so a chunk can hold more than 500 bills.
			Count ++;	
			if(Count >=500){
				
				Count = 0;
				
				backBill.executeBatch();					
				loanBackStatus.executeBatch();					
				balance.executeBatch();					
				detail.executeBatch();
				general.executeBatch();
				// The used-amount updates are flushed and committed in the same 500-row chunks as
				// the bills.
				ps4.executeBatch();
				
				backBill_Update.batchUpdateInteFine(BillSerialNoList, Conn);
				
				Conn.commit();
				BillSerialNoList.clear();
			}
		}
		
		// The final partial chunk is flushed, its fines are updated and it is committed.
		backBill.executeBatch();					
		loanBackStatus.executeBatch();					
		balance.executeBatch();					
		detail.executeBatch();
		general.executeBatch();
		ps4.executeBatch();
		
		backBill_Update.batchUpdateInteFine(BillSerialNoList, Conn);
		BillSerialNoList.clear();
	
		Conn.commit();
				
		backBill.close();	
		backBill_Update.close();	
		loanBackStatus.close();
		balance.close();
		detail.close();
		general.close();
		// Closed after the final commit.
		rs2.close();
		ps3.close();
		ps2.close();
		ps5.close();
		ps4.close();
		}catch(Exception e){Conn.rollback(); throw e; }
	}
}
