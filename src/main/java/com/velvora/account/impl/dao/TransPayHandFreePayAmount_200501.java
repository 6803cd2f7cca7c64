/*
 * Posts loan repayment, prepayment, payoff, fee and batch settlement transactions to the loan
 * accounts. Each handler reads a repayment bill (Back_Bill), schedule rows (loanback_status) or
 * deduction rows and loads the loan's Loan_Balance row into a LoanBalance. It fills a HashMap of
 * AttributeField inputs and hands it to CalcLoanPay or CalcAheadPay, which fill BackBill,
 * LoanBackStatus and LoanBalance objects. It then queues their updates or inserts, posts ledger
 * entries through LedgerDeal, runs the batches and refreshes ledger_general through
 * UpdateLedgerGeneral. Each entity's Open* statement must be prepared before rows are queued on
 * it, and executeBatch sends them. The batch methods commit every 500 records and roll back on
 * failure, while the single-bill handlers never commit themselves.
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
 * SetInputPara, getDoubleInputPara, getStringInputPara, getIntInputPara, LedgerDeal and register
 * are not declared in this class and are inherited. Every public handler builds its own entity
 * objects and input map per call, so the class keeps no state between calls.
 */
public class TransPayHandFreePayAmount_200501 extends TransProvider implements TransactionImpl
{
	/**
	 * accDate and pool are ignored, and every call is routed to HandFreePayAmount whatever the
	 * transaction number is.
	 */
	@Override
	public void execute(String transNo, String serialno, String accDate, String accountNo,ASValuePool pool, Connection conn) throws Exception
	{
		HandFreePayAmount(transNo,serialno,accountNo,conn);
	}
	//没有可还的期次时返回true
	public boolean check(String putOutNo,int sterm,int aheadNum,double PayOverDueCorp,double PayInte,double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,Connection conn) throws Exception
	{
		// Starts as "nothing payable" and flips to false only when a matching schedule row is
		// found. Callers treat true as a likely duplicate bill and throw.
		boolean adverb =  true;
		
		// A row matches when the same loan, period and ahead number still has at least the amount
		// being paid outstanding in each of six components (outstanding = Pay minus Actual) and is
		// unsettled. A regular period (AheadNum 0) also needs a due date on or before the loan's
		// calcdayintedate, and an advance row needs its AccDate on or before the business date.
		// Example: PayInte 100 with ActualInte 40 leaves 60, so paying 60 matches but paying 61
		// does not, and the method then returns true.
		String sqlStr = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+sterm+" and AheadNum="+aheadNum
					   +" and PayOverdueCorp-ActualOverdueCorp>="+PayOverDueCorp+" and PayInte-ActualInte>="+PayInte
					   +" and PayInnerInte-ActualInnerInte>="+PayInnerInte+" and PayOutInte-ActualOutInte>="+PayOutInte
					   +" and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine
					   +" and PayOffFlag='0'"
					+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or " 
						+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";  
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		
		// One matching row is enough, so only the first row is examined.
		if(rs.next()) adverb = false;
		rs.close();
		st.close();
		
		return adverb;
	}
	//判断本期是否完结
	public String checkFinsh(String putOutNo,int sterm,int aheadNum,
			double payOverdueCorp,double payInte,double payInnerInte,
			double payminnerinte,double payinnerintefine,double payoutintefine,
			double payPricipal, Connection conn) throws Exception
	{
		String status = "1";//没有完结

		// A row matches only when paying the given amounts would bring every component, including
		// the fee column payamount1, to exactly zero. Example: PayInte 100, ActualInte 40 and
		// payInte 60 give 100-40-60=0 for that component.
		String sqlStr = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+sterm+" and AheadNum="+aheadNum				   
		   +" and PayOverdueCorp-ActualOverdueCorp-"+payOverdueCorp+"=0 and PayInte-ActualInte-"+payInte+"=0"
		   +" and PayInnerInte-ActualInnerInte-"+payInnerInte+"=0 and PayOutInte-ActualOutInte-"+payminnerinte+"=0"
		   +" and PayInnerInteFine-ActualInnerInteFine-"+payinnerintefine+"=0"
		   +" and PayOutInteFine-ActualOutInteFine-"+payoutintefine+"=0"
		   +" and payamount1-ActualPayAmount1- "+payPricipal+"=0";  
		
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		
		// "0" means the period would be fully paid by these amounts and "1" means it would not.
		if(rs.next()) status = "0";
		
		rs.close();
		st.close();
		
		return status;
	}
	public String checkAGVFee(String PutOutNo,int Sterm,int AheadNum,Connection conn) throws Exception
	{
		String status = "1";//没有AGV费用
		// Looks for a back_bill of the same loan, period and ahead number whose bill number
		// appears among this loan's ledger_detail credit entries on the two listed subjects, for
		// transaction ids that start with 7003.
		String sqlStr = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+
						" and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0)"+
						" and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'  "+
						" and sterm="+Sterm+" and aheadnum= "+AheadNum;
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		
		// "0" means such a bill exists. HandirrPayAcc applies the deferred fee amounts only when
		// this returns "1".
		if(rs.next()) status = "0";
		
		rs.close();
		st.close();
		
		return status;
	}
	//科目余额不足时返回true
	public boolean checkBalance(String putOutNo,String SubjectNo, double amount, Connection conn) throws Exception
	{
		boolean check =  true;
		
		// Matches the loan's ledger_general row for the subject when debit plus credit balance is
		// at least the amount. Example: a balance of 50 with an amount of 80 finds no row, so the
		// method returns true and callers throw. A missing subject row also returns true.
		String sqlStr = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"
						+ " and (debitbalance+creditbalance)>="+amount +
						" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		if(rs.next()) check = false;
		rs.close();
		st.close();
		
		return check;
	}
	
	//IRR部分提前还款
	public void HandirrPayAcc(String transNo,String serialNo,String accDate,Connection conn)  throws Exception
	{
		double payFeeInte = 0.00;	//本期应收借款人服务费利息
		double payFeeCorp = 0.00; 	//本期应收借款人服务费本金
		
		// Each entity object owns the statements its Open* calls prepare on conn. The bill is
		// inserted as a new row here, while the schedule is both updated and inserted.
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenInsertBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		inputParas = new HashMap<String,AttributeField>();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Only a bill still in status '0' is processed. With no such bill the method just closes
		// its statements.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte" +
				",PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte" +
				",PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine" +
				",PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney" +
				", dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1,serialNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			// The source bill's due and paid components are copied into inputParas, where
			// CalcLoanPay and LedgerDeal read them by name.
			inputParas = SetInputPara(inputParas,"PayInte",rs.getDouble("PayInte"));
			inputParas = SetInputPara(inputParas,"ActualInte",rs.getDouble("ActualInte"));
			inputParas = SetInputPara(inputParas,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputParas = SetInputPara(inputParas,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputParas = SetInputPara(inputParas,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputParas = SetInputPara(inputParas,"PayOutInte",rs.getDouble("PayOutInte"));
			inputParas = SetInputPara(inputParas,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputParas = SetInputPara(inputParas,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputParas = SetInputPara(inputParas,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputParas = SetInputPara(inputParas,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputParas = SetInputPara(inputParas,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputParas = SetInputPara(inputParas,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputParas = SetInputPara(inputParas,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputParas = SetInputPara(inputParas,"PayAmount1", rs.getDouble("PayAmount1"));
			inputParas = SetInputPara(inputParas,"PayMoney", rs.getDouble("PayMoney"));
			inputParas = SetInputPara(inputParas,"ActualPayMoney", rs.getDouble("ActualPayMoney"));
			inputParas = SetInputPara(inputParas,"dcPayCorp", rs.getDouble("dcPayCorp"));
			inputParas = SetInputPara(inputParas,"dcActualCorp", rs.getDouble("dcActualCorp"));
			inputParas = SetInputPara(inputParas,"dcPayInte", rs.getDouble("dcPayInte"));
			inputParas = SetInputPara(inputParas,"dcActualInte", rs.getDouble("dcActualInte"));
			inputParas = SetInputPara(inputParas,"dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			inputParas = SetInputPara(inputParas,"dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			inputParas = SetInputPara(inputParas,"dcPayOutFine", rs.getDouble("dcPayOutFine"));
			inputParas = SetInputPara(inputParas,"dcActualOutFine", rs.getDouble("dcActualOutFine"));
			inputParas = SetInputPara(inputParas,"dcPayDate", rs.getString("dcPayDate"));
			inputParas = SetInputPara(inputParas,"dcStatus", rs.getString("dcStatus"));
			inputParas = SetInputPara(inputParas,"batchserialno", rs.getString("batchserialno"));
			inputParas = SetInputPara(inputParas,"TranSchannel", rs.getString("transchannel"));
			
			// Loads the loan row. Its bank code drives the cash-flow and deferred-fee branches
			// below.
			lb.SetLoanBalance(rs.getString("PutOutNo"),conn);
			
			//IRR部分还款查询应收的费用
			PreparedStatement ps1 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2,  rs.getString("PutOutNo"));
			ps1.setInt(3, rs.getInt("AheadNum"));
			ResultSet newrs = ps1.executeQuery();
			// With no schedule row for this period and ahead number, both fee amounts stay 0.
			if(newrs.next()){
				payFeeInte = newrs.getDouble("feeinte");
				payFeeCorp = newrs.getDouble("feecorp");
				newrs.getDouble("cashflow");
			}
			newrs.close();
			ps1.close();
			
			//根据ActualPayAmount1与payFeeInte的关系来进行还款计算
			if (rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1"))
			{
				double diff = 0;
				// diff is the paid fee left after covering outstanding fee interest. Example:
				// ActualpayAmount1 120 and payFeeInte 30 give diff 90, so interest is 30 and
				// principal 90. With ActualpayAmount1 20 and the same 30, diff is -10, and the
				// else branch puts all 20 on interest and 0 on principal.
				diff = rs.getDouble("ActualpayAmount1") - payFeeInte;
				if(diff > 0)
				{
					// When no fee interest is outstanding, interest is recorded as 0 and the whole
					// of diff becomes fee principal.
					if(payFeeInte > 0)
					{
						inputParas = SetInputPara(inputParas,"PayFeeInte",NumberTools.round(payFeeInte, 2));
						inputParas = SetInputPara(inputParas,"ActualPayfeeInte",payFeeInte);
						
						inputParas = SetInputPara(inputParas,"PayFeeCorp",NumberTools.round(diff, 2));
						inputParas = SetInputPara(inputParas,"ActualFeeCorp",diff);
					}
					else
					{
						
						inputParas = SetInputPara(inputParas,"PayFeeInte",0);
						inputParas = SetInputPara(inputParas,"ActualPayfeeInte",0);
						
						inputParas = SetInputPara(inputParas,"PayFeeCorp",NumberTools.round(diff, 2));
						inputParas = SetInputPara(inputParas,"ActualFeeCorp",diff);
					}
				}
				else
				{
					inputParas = SetInputPara(inputParas,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					inputParas = SetInputPara(inputParas,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					
					inputParas = SetInputPara(inputParas,"PayFeeCorp",0);
					inputParas = SetInputPara(inputParas,"ActualFeeCorp",0);
				}
				// For the three listed bank codes, PayCashFlow is the sum of the four dc actual
				// amounts. For every other bank code it is the sum of paid overdue principal,
				// interest, inner interest and off-balance interest.
				if("RL20160427000001".equals(lb.getBankCodeNo()) || "RL20160801000001".equals(lb.getBankCodeNo())||"RL20160509000001".equals(lb.getBankCodeNo())
						)
				{
		    		inputParas = SetInputPara(inputParas,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));


				}else
				{

		    		inputParas = SetInputPara(inputParas,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}else
			{
				inputParas = SetInputPara(inputParas,"PayFeeInte",NumberTools.round(payFeeInte, 2));
				inputParas = SetInputPara(inputParas,"ActualPayfeeInte",payFeeInte);
				
				inputParas = SetInputPara(inputParas,"PayFeeCorp",NumberTools.round(payFeeCorp, 2));
				inputParas = SetInputPara(inputParas,"ActualFeeCorp",payFeeCorp);
				if("RL20160427000001".equals(lb.getBankCodeNo()) || "RL20160801000001".equals(lb.getBankCodeNo())||"RL20160509000001".equals(lb.getBankCodeNo())
						)
				{
		    		inputParas = SetInputPara(inputParas,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else
				{
		    		inputParas = SetInputPara(inputParas,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			
			if("RL20160509000001".equals(lb.getBankCodeNo()) || "RL20160801000001".equals(lb.getBankCodeNo())
					)
			{
				inputParas = SetInputPara(inputParas,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			} else
			{
				inputParas = SetInputPara(inputParas,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			
			// The new bill's number and serial are both transNo followed by the source bill
			// number, so the inserted bill does not reuse the source bill's number.
			String serial = transNo + serialNo ;
			
			// The service-fee principal and interest entries reuse the actual fee split chosen
			// above, so they change whenever that split changes.
			inputParas = SetInputPara(inputParas,"ManagerFeeCorp",getDoubleInputPara(inputParas,"ActualFeeCorp"));//借款人服务费本金
			inputParas = SetInputPara(inputParas,"ManagerFeeInte",getDoubleInputPara(inputParas,"ActualPayfeeInte"));//借款人服务费利息
			
			System.out.println("##########################="+getDoubleInputPara(inputParas,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputParas,"ActualPayfeeInte"));
			
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",transNo+serialNo);
			inputParas = SetInputPara(inputParas,"SerialNo",serial);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","B");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"STerm",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"AheadNum",rs.getInt("AheadNum"));
			inputParas = SetInputPara(inputParas,"BillType","03");		//提前还款类型
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
			inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
			inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
			inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
			inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
			inputParas = SetInputPara(inputParas,"CustomerType",lb.getCustomerType());
			inputParas = SetInputPara(inputParas,"BankCodeNo",lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas,"MonyInte", 0);		//本期监管费利息（无）
			inputParas = SetInputPara(inputParas, "PayMonyInte", 0);	//监管费利息（逾期）（无）
			inputParas = SetInputPara(inputParas, "ConFeeInte", 0);		//服务费（无）
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			
			// Takes the paid components of this bill and compares them with the outstanding
			// schedule amounts for the same period.
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte")
					,rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine")
					,rs.getDouble("ActualPayAmount1"),conn);
			
			//判断是否有AGV费用
			String AGVFeeFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);

			// Reads the period's deferred value, fee interest and consult fee across any ahead
			// number of the period. Only the first row returned is used, and all three stay 0 when
			// none is found.
			PreparedStatement ps2 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps2.setInt(1, rs.getInt("STerm"));
			ps2.setString(2, rs.getString("PutOutNo"));
			newrs = ps2.executeQuery();
			double deferredValue = 0;
			double deferredInte = 0;
			double confee = 0;
			if(newrs.next()){
				deferredValue = newrs.getDouble("feedeferredvalue");
				deferredInte = newrs.getDouble("feeinte");
				confee = newrs.getDouble("confee");
			}
			newrs.close();
			ps2.close();
			
			//判断当期是不是存在逾期
			PreparedStatement ps3 = conn.prepareStatement("select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ");
			ResultSet overdueResult = null;
			ps3.setString(1, rs.getString("PutOutNo"));
			overdueResult = ps3.executeQuery();
			
			String overdueDate = "";
			if(overdueResult.next())
			{
				overdueDate = DataConvert.toString(overdueResult.getString("PayDate"));
			}
			overdueResult.close();
			ps3.close();

			if(overdueDate == ""){
				overdueDate = accDate;
			}
			// Only when checkAGVFee found no matching bill ("1") and the bank code is in one of
			// these lists do the deferred amounts replace the zero defaults set earlier. All three
			// branches set the same values and differ only in which bank codes reach them.
			if("1".equals(AGVFeeFlag) && (lb.getBankCodeNo().equals("RL20160427000001")
   				 	|| lb.getBankCodeNo().equals("RL20160509000001")
			 		|| lb.getBankCodeNo().equals("RL20160801000001")
			 		|| lb.getBankCodeNo().equals("RL20160418000001")
			 		|| lb.getBankCodeNo().equals("RL20141128000002")
			 		|| lb.getBankCodeNo().equals("RL20150105000002")
			 		|| lb.getBankCodeNo().equals("RL20160413000004")
			 		|| lb.getBankCodeNo().equals("RL20150331000005")
			 		|| lb.getBankCodeNo().equals("RL20160602000001")
			 		|| lb.getBankCodeNo().equals("RL20151021000002")
			 		|| lb.getBankCodeNo().equals("RL20151127000001")
						))  
			{
				inputParas = SetInputPara(inputParas,"MonyInte",NumberTools.round(deferredValue, 2));//全部的监管费递延值
				inputParas = SetInputPara(inputParas,"PayMonyInte",NumberTools.round(deferredInte, 2));//贷款全部的递延利息
				inputParas = SetInputPara(inputParas,"ConFeeInte",NumberTools.round(confee, 2));//服务费
			}else if("1".equals(AGVFeeFlag) && (lb.getBankCodeNo().equals("RL20150629000003")
			 		|| lb.getBankCodeNo().equals("RL20151110000001")
			 		|| lb.getBankCodeNo().equals("RL20151214000001"))
						)  
			{
				inputParas = SetInputPara(inputParas,"MonyInte",NumberTools.round(deferredValue, 2));//全部的监管费递延值
				inputParas = SetInputPara(inputParas,"PayMonyInte",NumberTools.round(deferredInte, 2));//贷款全部的递延利息
				inputParas = SetInputPara(inputParas,"ConFeeInte",NumberTools.round(confee, 2));//服务费
			}else if("1".equals(AGVFeeFlag) && lb.getBankCodeNo().equals("RL20151210000001"))
			{
				inputParas = SetInputPara(inputParas,"MonyInte",NumberTools.round(deferredValue, 2));//全部的监管费递延值
				inputParas = SetInputPara(inputParas,"PayMonyInte",NumberTools.round(deferredInte, 2));//贷款全部的递延利息
				inputParas = SetInputPara(inputParas,"ConFeeInte",NumberTools.round(confee, 2));//服务费
			}
			
			// CalcBackBill fills bb from inputParas and CalcLoanIRRBackStatus fills lbs. The
			// update and insert calls only queue rows, and nothing reaches the database until the
			// executeBatch calls below.
			CalcLoanPay loanPay = new CalcLoanPay();

			loanPay.CalcBackBill(inputParas, bb);
			// The batch serial number is copied onto bb after CalcBackBill has filled it.
			bb.setBatchSerialNo(getStringInputPara(inputParas,"batchserialno"));
			loanPay.CalcLoanIRRBackStatus(inputParas, lbs);		
			lbs.UpdateSql();
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			
			// LedgerDeal gets the ledger writers plus the registered loan and bill objects, which
			// it can read while building entries. Its rows are queued on ld and lg.
			LedgerDeal(ld, lg, inputParas, register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			bb.executeBatch();
			
			// ledger_general is recomputed for the loan after the ledger detail batch has been
			// sent, so it reflects this posting.
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}
		
		// Statements are closed whether or not a bill was found. An exception skips these closes.
		bb.close();
		lbs.close();
		lb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	//正常还款
	public void HandPayAcc(String transNo,String serialno,String accountNo,Connection conn) throws Exception
	{
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		HashMap<String,AttributeField> inputParas = null;
		
		// Unlike the IRR path, the existing bill is updated in place, so BillNo below stays the
		// source bill number.
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		inputParas = new HashMap<String,AttributeField>();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte" +
				",PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte" +
				",PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine" +
				",PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1,serialno);
		rs = ps.executeQuery(); 
		
		if(rs.next())
		{
			//校验
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
						rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte")
						,rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine")
						,conn))
			{
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String seqNo = transNo + serialno ;
			
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",serialno);
			inputParas = SetInputPara(inputParas,"SerialNo",seqNo);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"STerm",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"AheadNum",rs.getInt("AheadNum"));
			inputParas = SetInputPara(inputParas,"BillType",rs.getString("BillType"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			
			// The loan is loaded with the PutOutNo already stored in the map. Its attributes fill
			// the remaining keys.
			lb.SetLoanBalance(getStringInputPara(inputParas,"PutOutNo"),conn);

			inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
			inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
			inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
			inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
			inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
			inputParas = SetInputPara(inputParas,"CustomerType",lb.getCustomerType());
			inputParas = SetInputPara(inputParas,"BankCodeNo", lb.getBankCodeNo());
			
			inputParas = SetInputPara(inputParas,"PayInte",rs.getDouble("PayInte"));
			inputParas = SetInputPara(inputParas,"ActualInte",rs.getDouble("ActualInte"));
			inputParas = SetInputPara(inputParas,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputParas = SetInputPara(inputParas,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputParas = SetInputPara(inputParas,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputParas = SetInputPara(inputParas,"PayOutInte",rs.getDouble("PayOutInte"));
			inputParas = SetInputPara(inputParas,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputParas = SetInputPara(inputParas,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputParas = SetInputPara(inputParas,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputParas = SetInputPara(inputParas,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputParas = SetInputPara(inputParas,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputParas = SetInputPara(inputParas,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputParas = SetInputPara(inputParas,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputParas = SetInputPara(inputParas,"PayAmount1", rs.getDouble("PayAmount1"));
			inputParas = SetInputPara(inputParas,"PayMoney", rs.getDouble("PayMoney"));
			inputParas = SetInputPara(inputParas,"ActualPayMoney", rs.getDouble("ActualPayMoney"));
			
			inputParas = SetInputPara(inputParas,"dcPayCorp", rs.getDouble("dcPayCorp"));
			inputParas = SetInputPara(inputParas,"dcActualCorp", rs.getDouble("dcActualCorp"));
			inputParas = SetInputPara(inputParas,"dcPayInte", rs.getDouble("dcPayInte"));
			inputParas = SetInputPara(inputParas,"dcActualInte", rs.getDouble("dcActualInte"));
			inputParas = SetInputPara(inputParas,"dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			inputParas = SetInputPara(inputParas,"dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			inputParas = SetInputPara(inputParas,"dcPayOutFine", rs.getDouble("dcPayOutFine"));
			inputParas = SetInputPara(inputParas,"dcActualOutFine", rs.getDouble("dcActualOutFine"));
			inputParas = SetInputPara(inputParas,"dcPayDate", rs.getString("dcPayDate"));
			inputParas = SetInputPara(inputParas,"dcStatus", rs.getString("dcStatus"));
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas,"TranSchannel",rs.getString("transchannel"));
			
			//2701交易需要累计已清分的本息
			if(transNo.equals("2701"))
			{
				// Sums overdue principal plus interest over all type '11' bills of the loan. nvl
				// makes the sum 0 when there are none.
				PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				ps1.setString(1, lb.getPutOutNo());
				ResultSet rs1 = ps1.executeQuery();
				double paySum = 0.0;
				if(rs1.next())
				{
					paySum = rs1.getDouble("paySum");
				}
				rs1.close();
				ps1.close();
				inputParas = SetInputPara(inputParas,"PaySum",paySum);
			}
			
			// The schedule update batch runs before CalcLoanBalanceLoanStatus, which receives
			// conn, so any query it runs on this connection sees the updated schedule rows.
			CalcLoanPay loanPay = new CalcLoanPay();
			loanPay.CalcBackBill(inputParas, bb);
			loanPay.CalcLoanBackStatus(inputParas, lbs);
			lbs.UpdateSql();
			lbs.executeBatch();
			loanPay.CalcLoanBalanceLoanStatus(inputParas, lb,conn);
			
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// For transactions 2401 and 2001, CalcLoanPay2 runs after the bill, loan and ledger
			// batches have been sent.
			if(transNo.equals("2401") || transNo.equals("2001"))
			{
				CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();
				CalcLoanPay2.LoanBackStatus(inputParas, conn);
			}
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}
		
		bb.close();
		lbs.close();
		lb.close();
		ld.close();
		lg.close();	
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	//合同结清处理
	public void AutoPayOff(String transNo,String serialNo,String putOutNo,String accDate,Connection conn) throws Exception
	{
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		
		// No LoanBackStatus is used. Payoff changes the loan, ledger and a new bill only, and the
		// schedule is read but not written.
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);
		
		HashMap<String,AttributeField> inputParas = new HashMap<String,AttributeField>();
		
		String maxOccurDate = ""; //最后一笔账务数据的日期
		String orgAccDate = accDate; //原始核算日期
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// Latest occur date of the loan's 700101 ledger entries. nextDay is the day after it and
		// becomes the payoff date when the loan is past its non-accrual days.
		ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, putOutNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			maxOccurDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();

		String nextDay =  DateTools.getRelativeDate(maxOccurDate,"D",1);
		//取最早未结清期次的日期
		String minPayDate = "";
		// Earliest unsettled period due on or before accDate. With none, accDate itself is used,
		// so notCalInte becomes 0.
		String payDateSql =  "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(accDate)+"' ";
		PreparedStatement pp = conn.prepareStatement(payDateSql);
		pp.setString(1, putOutNo);
		ResultSet payDateResult = pp.executeQuery();
		if(payDateResult.next())
		{
			minPayDate = DataConvert.toString(payDateResult.getString("PayDate"));
		}
		payDateResult.close();
		pp.close();
		
		//如果是当期，则直接取当期
		if(minPayDate == ""){
			minPayDate = accDate;
		}
		
		//计算未结清期次日期与当前日期的天数
		int notCalInte = DateTools.getDays(minPayDate, accDate);

		lb.SetLoanBalance(putOutNo, conn);
		
		//超过不计息天数时结清到最后一笔账务日的下一天
		if(notCalInte > new GetLedgerDetailList().getNotCalInte(lb.getBankCodeNo(), conn)){
			// From here on, accDate is the shifted date for all period and fee queries. orgAccDate
			// keeps the original date for the bill's AccDate and SendDate.
			accDate = nextDay;
		}
		
		// This picks the period after the last one due before accDate. With no earlier period,
		// nvl(max(sterm),0)+1 gives period 1, as in HandIRRAheadPayAcc.
		ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select (nvl(max(sterm),0)+1) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		ps.setString(3, putOutNo);
		rs = ps.executeQuery();
		// sterm and aheadNum are never changed below, so the payoff bill is written with period 0
		// and ahead number 0.
		int sterm = 0;
		int aheadNum = 0;
		double feedeferredvalue = 0.00D;
		double feeinte = 0.00D;
		double FeeCorp = 0.00D;
		String nextPayDate = "";
		if(rs.next())
		{
			rs.getInt("putoutday");
			feedeferredvalue = rs.getDouble("feedeferredvalue");
			feeinte = rs.getDouble("feeinte");
			FeeCorp = rs.getDouble("FeeCorp");
			nextPayDate = rs.getString("paydate");
		}
		rs.close();
		ps.close();
		
		// The fee values of the next period are zeroed only when it falls due exactly on the
		// payoff date and notCalInte is exactly 80.
		if(nextPayDate.equals(accDate) && notCalInte == 80){
			feedeferredvalue = 0.0;
			feeinte = 0.0;
			FeeCorp = 0.0;
		}
		
		String payDate = "";
		double confeeremain = 0.00D;
		// Takes the last period due strictly before accDate. payDate stays "" when none exists,
		// which makes the day count fall back to the putout date.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		ps.setString(3, putOutNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			payDate = rs.getString("paydate");
			confeeremain = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();
		
		double outFineAmt = 0.00D;
		double overdueCorp = 0.00D;
		double innerInte = 0.00D;
		double payOverDueCorpSum = 0.00D;
		double daiAmt = 0.00D;
		double feeCorpBalance = 0.00D;
		double limitSum = 0.00D;
		double daiCorpInte = 0.00D;
		double corpInte = 0.00D;
		double holdBalance = 0.00D;
		double inteFine = 0.00D;
		double deferFee = 0.00D;
		
		// business_putout is read by serialNo, the contract's putout serial. TolAMT adds overdue
		// balance, inner interest and both fine amounts.
		ps = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout " +
				" WHERE serialno=?");
		ps.setString(1, serialNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			overdueCorp = rs.getDouble("OverDueBalance");
			innerInte = rs.getDouble("PayInnerInte");
			holdBalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			payOverDueCorpSum = rs.getDouble("TolAMT");
			limitSum = rs.getDouble("Limitsum");
			outFineAmt = rs.getDouble("PayOutFine");
			inteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();

		double payFeeCorp = 0.00D;
		double payFeeInte = 0.00D;
		double payOutAmt = 0.00D;
		// Outstanding fee principal and fee interest summed over all periods due on or before the
		// possibly shifted accDate.
		ps = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps.setString(1, accDate);
		ps.setString(2, putOutNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			payFeeCorp = rs.getDouble("corp");
			payFeeInte = rs.getDouble("Inte");
		}
		rs.close();
		ps.close();

		// Monthly fee values are pro-rated by days/30 from the last due date, or from the putout
		// date when no period is due yet. Example: feedeferredvalue 90 over 10 days gives MonyInte
		// 30.00, and feeinte 45 gives PayMonyInte 15.00.
		int days = DateTools.getDays("".equals(payDate) ? lb.getPutOutDate() : payDate, accDate); //天数 
		
		// A new bill number is drawn for the payoff bill. SerialNo is the transaction number
		// followed by that bill number.
		String Noteno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String billno = transNo + Noteno;

		inputParas = SetInputPara(inputParas,"TransNo",transNo);
		inputParas = SetInputPara(inputParas,"BillNo",Noteno);
		inputParas = SetInputPara(inputParas,"SerialNo",billno);
		inputParas = SetInputPara(inputParas,"AccDate",orgAccDate);
		inputParas = SetInputPara(inputParas,"DeductType","S");
		inputParas = SetInputPara(inputParas,"PutOutNo",putOutNo);
		inputParas = SetInputPara(inputParas,"STerm",sterm);
		inputParas = SetInputPara(inputParas,"AheadNum",aheadNum);
		inputParas = SetInputPara(inputParas,"BillType","08");	
		inputParas = SetInputPara(inputParas,"PayDate",payDate);
		// SendDate joins the original accounting date with the current time of day, taken from
		// characters 11 to 19 of getTodayNow.
		inputParas = SetInputPara(inputParas,"SendDate",orgAccDate +" "+StringFunction.getTodayNow().substring(11, 19));
		inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
		inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
		inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
		inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
		inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
		inputParas = SetInputPara(inputParas,"CustomerType",lb.getCustomerType());
		inputParas = SetInputPara(inputParas,"BankCodeNo",lb.getBankCodeNo());
		inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
		inputParas = SetInputPara(inputParas, "MonyInte", NumberTools.round(feedeferredvalue/30*days,2));
		inputParas = SetInputPara(inputParas, "PayMonyInte", NumberTools.round(feeinte/30*days,2));
		inputParas = SetInputPara(inputParas, "ConFeeInte", NumberTools.round(confeeremain,2)); //待付服务费
		
		// The ledger subject balances are read only when the map is non-empty. Otherwise deferFee
		// and feeCorpBalance stay 0.
		HashMap balances = LedgerGeneral.getBalance(lb.getPutOutNo(), conn);
		if(balances.size() > 0)
		{
			deferFee = NumberTools.toDouble(((Double) balances.get("240101002")).doubleValue());
			feeCorpBalance = NumberTools.toDouble(((Double) balances.get("112201009")).doubleValue());
		}
		
		// Outstanding principal and all three interest kinds, summed for periods due on or before
		// the original date.
		ps = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		ps.setString(1, putOutNo);
		ps.setString(2, orgAccDate);
		rs = ps.executeQuery();
		if(rs.next())
		{
			corpInte = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		ps.close();
		rs.close();
		
		// For trans modes 3 and 4, corpInte is replaced by the outstanding dc principal, interest
		// and fines over all periods, and PayOutAmt by the outstanding dc fines alone.
		if("3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle()))
		{
			ps = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			ps.setString(1, putOutNo);
			rs = ps.executeQuery();
			if(rs.next())
			{
				corpInte = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				payOutAmt = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		
		// The outstanding amount computed above is carried into the payoff only for trans modes 2,
		// 3 and 4. For other modes daiCorpInte stays 0.
		if("2".equals(lb.getTransModle()) || "3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle()))
		{
			daiCorpInte = corpInte;
		}
		
		// Deferred income left after pro-rating. Example: deferFee 500, feedeferredvalue 90 and 10
		// days give 500 - 90/30*10 = 470.00.
		inputParas = SetInputPara(inputParas,"PayDeferFee",NumberTools.round(deferFee-feedeferredvalue/30*days,2));//管理费_递延收益
		
		if("1".equals(lb.getTransModle()))
		{
			// Only trans mode 1 sets the compensation total, using TolAMT from business_putout.
			// Other modes leave it 0.
			daiAmt = payOverDueCorpSum;
		}
		
		inputParas = SetInputPara(inputParas,"PayDaiAmt",NumberTools.round(daiAmt,2));//代偿总金额
		inputParas = SetInputPara(inputParas,"PayAmt",NumberTools.round(daiAmt,2));//代偿金额
		// Fee principal balance less outstanding due fee principal less the pro-rated next-period
		// fee principal. Example: 1000 - 200 - 60/30*15 = 770.00.
		inputParas = SetInputPara(inputParas,"PayCorpAmt",NumberTools.round(feeCorpBalance-payFeeCorp-FeeCorp/30*days,2));
		inputParas = SetInputPara(inputParas,"PayDeferFeeAmt",NumberTools.round(deferFee-feedeferredvalue/30*days,2));//递延收益
		
		// innerDiff is inner interest less the held balance, and it enters both compensation
		// amounts below.
		double innerDiff = innerInte - holdBalance;
		inputParas = SetInputPara(inputParas,"PayCorpFeeAmt",NumberTools.round(feeCorpBalance-payFeeCorp-FeeCorp/30*days,2));
		inputParas = SetInputPara(inputParas,"PayDaiCorpInteAmt",NumberTools.round(daiCorpInte,2));
		
		if(!"3".equals(lb.getTransModle()) && !"4".equals(lb.getTransModle()))
		{
			// Outside modes 3 and 4, the compensation amount includes daiCorpInte, and the account
			// amount is the same sum without it.
			inputParas = SetInputPara(inputParas,"PayDaiChangAmt",NumberTools.round(limitSum+innerDiff+daiCorpInte+outFineAmt+inteFine,2));
			inputParas = SetInputPara(inputParas,"PayAcountAmt",NumberTools.round(limitSum+innerDiff+outFineAmt+inteFine,2));
		}else
		{
			// For modes 3 and 4, the amounts come from the business_putout figures plus the dc
			// fines. PayDaiChangAmt is not rounded here, while PayAcountAmt is rounded and
			// subtracts daiCorpInte.
			inputParas = SetInputPara(inputParas,"PayDaiChangAmt",overdueCorp+innerInte+payOutAmt+outFineAmt+inteFine);
			inputParas = SetInputPara(inputParas,"PayAcountAmt",NumberTools.round(overdueCorp+innerInte+payOutAmt+outFineAmt+inteFine-daiCorpInte,2));
		}
		
		// The limitSum, innerDiff and daiCorpInte terms cancel, leaving fee balance minus
		// pro-rated fee principal minus deferred fee minus pro-rated deferred value. Example: 1000
		// - 30 - 500 - 45 = 425.
		inputParas = SetInputPara(inputParas, "PayLossAmt", limitSum+innerDiff+feeCorpBalance-FeeCorp/30*days+daiCorpInte-deferFee-feedeferredvalue/30*days-(limitSum+innerDiff+daiCorpInte));
		
		//累计计算本期需付款项
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		// The columns are overwritten with absolute values, not incremented. IrrRepayLoan later
		// subtracts what it allocates from these same columns.
		ps.setDouble(1, payFeeInte + feeinte/30*days);//合同应收借款人服务费利息
		ps.setDouble(2, payFeeCorp + FeeCorp/30*days);//合同应收借款人服务费本金
		ps.setString(3, serialNo);
		ps.executeUpdate();
		ps.close();
		
		// CalcAheadPay fills the new bill from inputParas. The bill insert is queued before
		// LedgerDeal so both can be sent together.
		CalcAheadPay CalcAheadPay = new CalcAheadPay();
		CalcAheadPay.CalcBackBill(inputParas, bb);
		bb.InsertBackBill();
		
		LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));

		// Unlike most handlers here, this one does not call UpdateLedgerGeneral after posting.
		ld.executeBatch();
		lg.executeBatch();
		bb.executeBatch();
		
		lb.close();
		ld.close();
		lg.close();
		bb.close();
	}
	
	//单笔IRR还款
	public void IrrRepayLoan(String transNo, String PutOutNo, 
							double ActualPayAmt, double PayForSum,
							double ActualOutInteFine, double ActuaLinnerInteFine,
							 LoanBalance lb, String accDate, String billNo,Connection conn)	throws Exception
	{
		double payFeeInte = 0.00D;
		double payFeeCorp = 0.00D;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill();
		
		HashMap<String,AttributeField> inputParas = null;
		
		// lb belongs to the caller, which must have loaded it. This method opens its update
		// statement and closes it at the end.
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);
		
		inputParas = new HashMap<String,AttributeField>();
		
		double payDaiAmt = 0;
		
		// business_putout is looked up with PutOutNo as its serialno. The two values are the fee
		// interest and principal that AutoPayOff stored.
		PreparedStatement ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout " +
				" WHERE serialno=?");
		ps.setString(1, PutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			payFeeInte = NumberTools.round(rs.getDouble("payfeeinte"),2); // 出账表PayFeeInte
			payFeeCorp = NumberTools.round(rs.getDouble("payfeecorp"),2); // 出账表PayFeeCorp
		}
		rs.close();
		ps.close();
		
		String Noteno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String billno = transNo + Noteno;

		inputParas = SetInputPara(inputParas,"TransNo",transNo);
		inputParas = SetInputPara(inputParas,"BillNo",Noteno);
		inputParas = SetInputPara(inputParas,"SerialNo",billno);
		inputParas = SetInputPara(inputParas,"AccDate",accDate);
		inputParas = SetInputPara(inputParas,"DeductType","S");
		inputParas = SetInputPara(inputParas,"PutOutNo",PutOutNo);
		inputParas = SetInputPara(inputParas,"STerm",lb.getSTerm());
		// AheadNum is passed as the string "0", while other handlers pass an int.
		inputParas = SetInputPara(inputParas,"AheadNum","0");
		inputParas = SetInputPara(inputParas,"BillType","07");	
		inputParas = SetInputPara(inputParas,"PayDate",accDate);
		inputParas = SetInputPara(inputParas,"SendDate",accDate +" "+StringFunction.getTodayNow().substring(11, 19));
		inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
		inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
		inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
		inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
		inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
		inputParas = SetInputPara(inputParas,"CustomerType",lb.getCustomerType());
		inputParas = SetInputPara(inputParas,"BankCodeNo",lb.getBankCodeNo());
		inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());

		//按服务费利息、服务费本金、罚息、复息、贴现金额的顺序依次分配还款金额
		double remain;
		double ActualInte;
		// Waterfall example: paying 100 against fee interest 20, fee principal 30, fines 10 and 5,
		// and PayForSum 25 gives interest 20 and principal 30. The remaining 50 drops to 40 and
		// then 35 after the fines, 25 goes to PayForSum, and the final 10 becomes PayDaiAmt.
		if(ActualPayAmt > payFeeInte){
			remain = ActualPayAmt - payFeeInte;
			ActualInte = payFeeInte;
		}else{
			ActualInte = ActualPayAmt;
			remain = 0.0;
		}
		
		double ActualCurrentCorp;
		if(remain > payFeeCorp){
			remain = remain - payFeeCorp;
			ActualCurrentCorp = payFeeCorp;
		}else{
			ActualCurrentCorp = remain;
			remain = 0.0;
		}
		
		// The fine steps only reduce the remainder. The fine amounts recorded below are the full
		// inputs, not the allocated parts.
		if(remain > ActualOutInteFine){
			remain = remain - ActualOutInteFine;
		}else{
			remain = 0.0;
		}
		
		if(remain > ActuaLinnerInteFine){
			remain = remain - ActuaLinnerInteFine;
		}else{
			remain = 0.0;
		}
		
		double ActualDefaultCorp;
		if(remain > PayForSum){
			remain = remain - PayForSum;
			ActualDefaultCorp = PayForSum;
		}else{
			ActualDefaultCorp = remain;
			remain = 0.0;
		}

		// Whatever is left after every component is recorded as the compensation amount. It stays
		// 0 when the payment is used up earlier.
		if(remain>0){
			payDaiAmt = remain;
		}
		inputParas = SetInputPara(inputParas,"PayFeeCorp",NumberTools.round(ActualCurrentCorp,2));//管理费本金
		inputParas = SetInputPara(inputParas,"PayFeeInte",NumberTools.round(ActualInte,2));//管理费利息
		
		inputParas = SetInputPara(inputParas,"PayDaiAmt",NumberTools.round(payDaiAmt,2));//代偿金额
		
		inputParas = SetInputPara(inputParas,"PayForSum",NumberTools.round(ActualDefaultCorp,2));
		inputParas = SetInputPara(inputParas,"ActualOutinteFine",ActualOutInteFine);//罚息
		inputParas = SetInputPara(inputParas,"ActuaLinnerInteFine",ActuaLinnerInteFine);//复息
		
		//扣减出账表中的应收借款人服务费
		ps = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		// Subtracts only the allocated fee interest and principal, so a partial payment leaves the
		// rest outstanding for the next call.
		ps.setDouble(1, ActualInte);
		ps.setDouble(2, ActualCurrentCorp);
		ps.setString(3, PutOutNo);
		ps.executeUpdate();
		ps.close();
		
		CalcAheadPay CalcAheadPay = new CalcAheadPay();
		CalcAheadPay.CalcBackBill(inputParas, bb);
		bb.InsertBackBill();
		
		LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));

		// The bill insert is sent last. This method does not refresh ledger_general.
		ld.executeBatch();
		lg.executeBatch();
		bb.executeBatch();
		
		lb.close();
		ld.close();
		lg.close();
		bb.close();
	}
	
	
	/**
	 * 放款时的费用处理
	 * @param transNo 交易号
	 * @param PutOutNo
	 * @param accDate
	 * @param conn
	 * @throws Exception
	 */
	public void AutoIrrPutOut(String transNo,String PutOutNo,String accDate, Connection conn) throws Exception
	{
		// Any failure rolls back the whole connection before rethrowing, which also discards
		// uncommitted work done earlier on it by the caller.
		try{
			DateTools.getStringDate(accDate);
			
			String Noteno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

			String billno = transNo + Noteno;
			
			LedgerDetail ld = new LedgerDetail();
			LedgerGeneral lg =  new LedgerGeneral();
			BackBill bb = new BackBill();
			LoanBalance lb = new LoanBalance();

			bb.OpenInsertBackBill(conn);
			lb.OpenUpdateLoanBalance(conn);
			ld.OpenInsertLedgerDetail(conn);
			lg.OpenUpAndInLedgerGeneral(conn);
			
			lb.SetLoanBalance(PutOutNo, conn);	//放款户基础数据
			
			//对所有的费用进行查询,放入feeList中
			double feeListSum = lb.getFeeTolValue();
			AcctFeeInfo acctFee = new AcctFeeInfo();
			lb.setFeeList(acctFee.createAcctFeeInfoList(lb.getPutOutNo(), "Loan", conn));
			
			//按照费用代号筛选出放款支付费用金额
			lb.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(lb, "002"));
			
			//按照费用类型筛选出非放款支付费用金额
			double FeeAmt = AcctFeeInfo.getFeeAmtByType(lb, "01");
			
			HashMap<String,AttributeField> inputPara = new HashMap<String,AttributeField>();
			
			// FeeAmt is stored twice with the same value. PayFeeAmt is the rounded total that
			// insertBackBillDC writes as the bill's account fee.
			inputPara = SetInputPara(inputPara,"PayFeeAmt",NumberTools.round(feeListSum,2));
			inputPara = SetInputPara(inputPara,"FeeAmt",FeeAmt);
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());	
			inputPara = SetInputPara(inputPara,"TransNo",transNo);  //交易号
			inputPara = SetInputPara(inputPara,"BillType","01");
			inputPara = SetInputPara(inputPara,"AccDate",accDate);  //核算日期
			inputPara = SetInputPara(inputPara,"PayDate",accDate);
			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo); //贷款借据号
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());  //币种
			inputPara = SetInputPara(inputPara,"BillNo",Noteno);
			inputPara = SetInputPara(inputPara,"SerialNo",billno);
			inputPara = SetInputPara(inputPara, "BankCodeNo", lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "AccountFee", feeListSum);	//账务费
			inputPara = SetInputPara(inputPara, "FeeAmt", FeeAmt);
			inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara, "TopBusinessType", lb.getTopBusinessType());
			
			// Ledger entries are sent before the bill row is built. bb is filled and inserted
			// afterwards by insertBackBillDC.
			LedgerDeal(ld, lg, inputPara,register("LoanBalance",lb).register("BackBill", bb));
			
			ld.executeBatch();
			lg.executeBatch();
			
			insertBackBillDC(lb,bb,accDate,Noteno,inputPara);
			
			// bb is not closed here because insertBackBillDC closes it.
			lb.close();
			ld.close();
			lg.close();
			acctFee.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}
	
	
	/**
	 * 生成放款费用的back_bill数据
	 * @param lb
	 * @param bb
	 * @param accDate
	 * @param billNo
	 * @param inputPara
	 * @throws Exception
	 */
	public void insertBackBillDC(LoanBalance lb,BackBill bb,String accDate,String billNo,HashMap<String,AttributeField> inputPara) throws Exception
	{
		// Writes a type 01 bill in status '1' for period 0, with every interest and fine amount at
		// zero. Only the two fee amounts are taken from the input map.
		bb.setPutOutNo(lb.getPutOutNo());
		bb.setBillNo(billNo);
		bb.setCurrency(lb.getCurrency());
		bb.setBillType("01");
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		bb.setPayDate(accDate);
		bb.setAccDate(accDate);
		bb.setPayInte(0.0);
		bb.setActualInte(0.0);
		bb.setPayInnerInte(0.0);
		bb.setActualInnerInte(0.0);
		bb.setPayOutInte(0.0);
		bb.setActualOverdueCorp(0.0);
		bb.setActualOutInte(0.0);
		bb.setPayInnerInteFine(0.0);
		bb.setPayOutInteFine(0.0);
		bb.setActualInnerInteFine(0.0);
		bb.setActualOutInteFine(0.0);
		bb.setBillStatus("1");
		bb.setAccountFee(getDoubleInputPara(inputPara, "PayFeeAmt"));
		bb.setAccountOpenFee(getDoubleInputPara(inputPara, "FeeAmt"));
		bb.setSendDate(StringFunction.getTodayNow());  //发送日期
		
		// The insert is sent and bb is closed here, so the caller must not use bb afterwards.
		bb.InsertBackBill();
		bb.executeBatch();
		
		bb.close();
	}
	
	
	
	//IRR自动结清提前还款
	public void HandIRRAheadPayAcc(String transNo,String serialNo,String accountNo,Connection conn)  throws Exception
	{
		String TransSchannel = "" ;
		String AccDate="";
		
		PreparedStatement ps = null;
		ResultSet rs = null;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		HashMap<String,AttributeField> inputParas = null;
		
		// bb is opened for both update and insert, and the new bill is inserted. lbs statements
		// are opened and executed, but this method queues no rows on them.
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lbs.OpenDeleteLoanBackStatus(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);

		inputParas = new HashMap<String,AttributeField>();
		
		double feeDeferredValue = 0.00D;
		double feeInte = 0.00D;
		double PayAmount1 = 0.00D;
		String PutOutNo = "";
		// Reads the loan number, accounting date and channel from the source bill, which must be
		// type '21'. With no row, PutOutNo stays "" and the later queries find nothing.
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
				+"  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(serialNo)+"' ";
		
		Statement st = conn.createStatement();
		ResultSet rs3 = st.executeQuery(sql);
		if(rs3.next())
		{
			PutOutNo = rs3.getString("PutOutNo");
			rs3.getDouble("ActualOverdueCorp");
			AccDate = rs3.getString("AccDate");
			TransSchannel = rs3.getString("TranSchannel");
		}
		rs3.close();
		st.close();
		
		lb.SetLoanBalance(PutOutNo,conn);
		//下一期的监管费递延值、递延利息及代扣费用
		ps = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");	
		ps.setString(1, PutOutNo);
		ps.setString(2, PutOutNo);
		ps.setString(3, AccDate);
		rs = ps.executeQuery();
		if(rs.next())
		{
			rs.getInt("putoutday");
			feeDeferredValue = rs.getDouble("feedeferredvalue");
			feeInte = rs.getDouble("feeinte");
			PayAmount1 = rs.getDouble("payamount1");
		}
		rs.close();
		ps.close();
		
		double conFee;
		double feeTolValue;
		String startDate;
		// When the loan is in period 1, fee amounts come from its fee list and pro-rating starts
		// at the putout date. Otherwise they come from the last period due before AccDate, and the
		// fee list is used when no such period exists.
		if(lb.getSTerm()==1)
		{
			lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(), "Loan", conn));
			conFee = AcctFeeInfo.getFeeAmtByType(lb, "01");
			feeTolValue = lb.getFeeTolValue();
			startDate = lb.getPutOutDate();
		}
		else
		{
			// 获取服务费_本息累计待付
			ps = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");	
			ps.setString(1, PutOutNo);
			ps.setString(2, PutOutNo);
			ps.setString(3, AccDate);
			rs = ps.executeQuery();
			if(rs.next())
			{
				conFee = rs.getDouble("confeeremain");
				feeTolValue = rs.getDouble("feeremaincorp");
				startDate = rs.getString("paydate");
			}
			else
			{
				lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(), "Loan", conn));
				conFee = AcctFeeInfo.getFeeAmtByType(lb, "01");
				feeTolValue = lb.getFeeTolValue();
				startDate = lb.getPutOutDate();
			}
			rs.close();
			ps.close();
		}
		
		// Only a status '0' type '21' bill is processed. Its amounts and Poundage drive the new
		// bill.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp" +
			",ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");	
		ps.setString(1, serialNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			// A fresh number is drawn for the inserted bill, while SerialNo is built from the
			// source bill number.
			String Noteno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String billno = transNo + serialNo;
			
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",Noteno);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"STerm",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"Term",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"BillType","06");
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			// The loan's advance counter is raised in memory and the raised value becomes the new
			// bill's AheadNum.
			lb.setAheadNum(lb.getAheadNum()+1);
			inputParas = SetInputPara(inputParas,"AheadNum", lb.getAheadNum());
			inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
			inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
			inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
			inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
			inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas,"PayInte", rs.getDouble("PayInte"));
			inputParas = SetInputPara(inputParas,"ActualInte", rs.getDouble("ActualInte"));
			inputParas = SetInputPara(inputParas,"PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputParas = SetInputPara(inputParas,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputParas = SetInputPara(inputParas,"PayAmount1", rs.getDouble("PayAmount1"));
			inputParas = SetInputPara(inputParas,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas, "Poundage", rs.getDouble("Poundage"));
			inputParas = SetInputPara(inputParas, "batchserialno", rs.getString("batchserialno"));
			inputParas = SetInputPara(inputParas, "TranSchannel", TransSchannel);
			inputParas = SetInputPara(inputParas, "PeriodAmount1", rs.getDouble("ActualPayAmount1")); //代扣费用
			
			// Days from the start date to the bill's AccDate pro-rate the monthly fee values.
			// Example: feeDeferredValue 60 over 15 days gives 30.00.
			int daysBetween = DateTools.getDays(startDate, rs.getString("AccDate"));//天数
			double newDeferredValue = feeDeferredValue/30*daysBetween;			//监管费递延值
			
			inputParas = SetInputPara(inputParas,"MonyInte", NumberTools.round(newDeferredValue,2));
			inputParas = SetInputPara(inputParas,"PayMonyInte", NumberTools.round(feeInte/30*daysBetween,2));
			inputParas = SetInputPara(inputParas,"ConFeeInte", NumberTools.round(conFee,2));
			
			double OverDueInte = 0;
			// The deferred balance comes from one subject for TopBusinessType 020 with the listed
			// bank code and from another subject for every other loan. It stays 0 when the balance
			// map is empty.
			HashMap subjetNoLIst = LedgerGeneral.getBalance(lb.getPutOutNo(), conn);
			if(subjetNoLIst.size() > 0){
				if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo()))
				{
					OverDueInte = (Double) subjetNoLIst.get("240103002");
				}else
				{
					OverDueInte = (Double) subjetNoLIst.get("240101002");
				}	
			}
			
			// Deferred income still to release is the ledger balance less the pro-rated deferred
			// value. Example: 400 - 30 = 370.00.
			inputParas = SetInputPara(inputParas,"PayDeferFee",NumberTools.round(OverDueInte-newDeferredValue,2));//管理费递延收益
			
			inputParas = SetInputPara(inputParas,"PayFeeInte",NumberTools.round(feeInte/30*daysBetween,2));//管理费利息
			inputParas = SetInputPara(inputParas,"PayFeeCorp",NumberTools.round(feeTolValue,2));

			inputParas = SetInputPara(inputParas,"LateFeeAmt",rs.getDouble("Poundage"));//滞纳金

			// Late fee plus the fee paid on the bill, recorded as one combined fee principal and
			// interest amount.
			inputParas = SetInputPara(inputParas,"PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1") );

			// The next period's fee is pro-rated over the same days. Example: PayAmount1 90 over
			// 10 days gives 30.00.
			inputParas = SetInputPara(inputParas,"PayPauntFeeAmt",NumberTools.round(PayAmount1/30*daysBetween,2));
			
			CalcAheadPay oProvider = new CalcAheadPay();
			oProvider.CalcBackBill(inputParas, bb);		//生成back_bill

			bb.setBatchSerialNo(getStringInputPara(inputParas, "batchserialno"));
			bb.InsertBackBill();
			LedgerDeal(ld, lg, inputParas, register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}

		bb.close();
		lbs.close();
		lb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	//提前还款接口
	public void HandAheadPayAcc(String transNo,String serialNo,String accountNo,Connection conn)  throws Exception
	{
		String TransSchannel = "" ;
		
		PreparedStatement ps = null;
		ResultSet rs = null;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		HashMap<String,AttributeField> inputParas = null;
		
		// The temp-table statements are opened as well, because the schedule is copied to a temp
		// table before it is rebuilt.
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		lbs.OpenInsertLoanBackStatus(conn);
		lbs.OpenDeleteLoanBackStatus(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		lbs.OpenDeleteLoanBackStatusTemp(conn);
		lbs.OpenInsertLoanBackStatusTemp(conn);

		inputParas = new HashMap<String,AttributeField>();
		
		String PutOutNo = "";
		// ActualOverdueCorp on the prepayment bill is the principal being prepaid. It is checked
		// against the loan balance before anything changes.
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
					 " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(serialNo)+"' ";
		
		Statement st = conn.createStatement();
		ResultSet rs3 = st.executeQuery(sql);
		double overdueCorp = 0.00D;
		if(rs3.next())
		{
			PutOutNo = rs3.getString("PutOutNo");
			overdueCorp = rs3.getDouble("ActualOverdueCorp");
			TransSchannel = rs3.getString("TranSchannel");
		}
		rs3.close();
		st.close();
		
		lb.SetLoanBalance(PutOutNo,conn);
		
		//提前还款本金不能大于正常余额
		if(!"RL20150629000003".equals(lb.getLineID()) && NumberTools.round(overdueCorp, 2) > NumberTools.round(lb.getNormalBalance()+lb.getOverDueBalance(), 2))
		{
			throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		
		// The current schedule is copied into the temp table and then deleted. The order matters
		// because the rebuilt schedule is calculated and inserted afterwards.
		lbs.DeleteLoanBackStatusTemp(PutOutNo, conn);
		lbs.InsertLoanBackStatusTemp(PutOutNo, conn);
		lbs.DeleteLoanBackStatus(PutOutNo, accountNo, conn);
		
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp" +
								   ",ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		
		ps.setString(1, serialNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			// BillNo stays the source number, so UpdateBackBill changes the existing type 21 bill.
			String billno = transNo + serialNo;
			
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",serialNo);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"STerm",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"Term",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"BillType",rs.getString("BillType"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			lb.setAheadNum(lb.getAheadNum()+1);
			inputParas = SetInputPara(inputParas,"AheadNum", lb.getAheadNum());
			inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
			inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
			inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
			inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
			inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas,"PayInte", rs.getDouble("PayInte"));
			inputParas = SetInputPara(inputParas,"ActualInte", rs.getDouble("ActualInte"));
			inputParas = SetInputPara(inputParas,"PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputParas = SetInputPara(inputParas,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputParas = SetInputPara(inputParas,"PayAmount1", rs.getDouble("PayAmount1"));
			inputParas = SetInputPara(inputParas,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas, "Poundage", rs.getDouble("Poundage"));
			inputParas = SetInputPara(inputParas, "PeriodAmount1", rs.getDouble("ActualPayAmount1")); //代扣费用
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas, "TranSchannel", TransSchannel);
			
			// This balance lookup passes "LAS" as an extra argument. The subject used depends on
			// TopBusinessType and bank code, as in the IRR path.
			HashMap subjetNoLIst = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
			double feeBalance;
			if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo()))
			{
				feeBalance = NumberTools.toDouble((Double) subjetNoLIst.get("112205004"));
			}else
			{
				feeBalance = NumberTools.toDouble((Double) subjetNoLIst.get("112201001"));
			}
			// FeeInte is the fee paid beyond the fee balance. Example: 300 paid against a balance
			// of 250 gives 50.
			inputParas = SetInputPara(inputParas,"FeeInte",rs.getDouble("ActualPayAmount1")-feeBalance);
			
			//服务费摊销
			double avgFeeAmt = 0.0;
			// Only this bank code and business type release the remaining amortized fee balance.
			// Every other loan passes 0.
			if(lb.getBankCodeNo().equals("RL20150105000002") && lb.getBusinessType().equals("1010160"))
			{
				avgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(), conn).get("240101001")).doubleValue());
			}
			inputParas = SetInputPara(inputParas,"AvgFeeAmt",avgFeeAmt);
			inputParas = SetInputPara(inputParas,"AvgInte",0.0);
			
			// CalcBackBill, CalcLoanBackStatus and CalcPreLoanBalance fill the bill, the new
			// schedule and the loan. The insert and updates are then queued and sent after
			// LedgerDeal.
			CalcAheadPay oProvider = new CalcAheadPay();
			oProvider.CalcBackBill(inputParas, bb);		//生成back_bill
			oProvider.CalcLoanBackStatus(inputParas, lbs); //生成loanback_status
			oProvider.CalcPreLoanBalance(inputParas, lb);  //提前还款时，更新loan_balance
			
			lbs.InsertLoanBackStatus(); //插loanback_status
			lb.UpdateLoanBalance();     //更新loan_balance
			bb.UpdateBackBill();		//更新back_bill
			
			LedgerDeal(ld, lg, inputParas, register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}

		bb.close();
		lbs.close();
		lb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	public void HandFreePayAmount(String transNo,String serialNo,String accountNo,Connection conn)  throws Exception
	{
		String putOutNo = "";
		String billType = "";
		
		PreparedStatement ps = null;
		ResultSet rs = null;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBackStatus tempLbs = new LoanBackStatus();
		
		HashMap<String,AttributeField> inputParas = null;
		
		// A bill number is reserved before the source bill is read. The type 21 path uses it for
		// the new bill, and the other path overwrites BillNo with the source number.
		String Noteno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		
		bb.OpenUpdateBackBill(conn);
		bb.OpenInsertBackBill(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpdateLedgerGeneral(conn);
		lg.OpenInsertLedgerGeneral(conn);
		
		// No BillStatus filter is applied, so a bill is processed whatever its status.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte" +
				",PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte" +
				",PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine" +
				",PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount," +
				"FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag  "+
				"FROM Back_Bill WHERE  BillNo=?  ");
		ps.setString(1, serialNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			String billno = transNo + Noteno;
			putOutNo = rs.getString("PutOutNo");
			billType = rs.getString("BillType");
			
			double ActualPayAmount1 = rs.getDouble("ActualpayAmount1");
			double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			double ActualInte = rs.getDouble("ActualInte");
			double ActualInnerInte = rs.getDouble("ActualInnerInte");
			double ActualOutInte = rs.getDouble("ActualOutInte");
			double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
			double freeBankPayCorp = rs.getDouble("FreeBankPayCorp");
			double freeBankPayInte = rs.getDouble("FreeBankPayInte");
			double FreePayAmount = rs.getDouble("FreePayAmount");
			double FreePayCorp = rs.getDouble("FreePayCorp");
			double FreePayInte = rs.getDouble("FreePayInte");
			String bankFlag = rs.getString("bankflag");
			int sterm = rs.getInt("STerm");
			
			inputParas = new HashMap<String,AttributeField>();
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",Noteno);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));  //核算日期
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));   //借据号
			inputParas = SetInputPara(inputParas,"STerm",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"AheadNum",rs.getInt("AheadNum"));
			// A type 21 source bill produces a new type 15 bill carrying the free amounts of the
			// source bill.
			if(billType.equals("21")){
					inputParas = SetInputPara(inputParas,"BillType","15");	
					inputParas = SetInputPara(inputParas,"FreePayAmount",rs.getDouble("FreePayAmount"));
					inputParas = SetInputPara(inputParas,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
					inputParas = SetInputPara(inputParas,"FreePayCorp",rs.getDouble("FreePayCorp"));
					inputParas = SetInputPara(inputParas,"FreePayInte",rs.getDouble("FreePayInte"));
				
					inputParas = SetInputPara(inputParas,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
					inputParas = SetInputPara(inputParas,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));			
			}else if(billType.equals("15")){
				GetLedgerDetailList gdl = new GetLedgerDetailList();
				gdl.getStemLoanBackList(putOutNo, sterm, conn);
				
				inputParas = SetInputPara(inputParas,"DeductType","B");
				inputParas = SetInputPara(inputParas,"BillNo",serialNo);
				inputParas = SetInputPara(inputParas,"FreePayAmount",0);
				inputParas = SetInputPara(inputParas,"FreeConsultAmount",0);
				inputParas = SetInputPara(inputParas,"FreePayCorp",0);
				inputParas = SetInputPara(inputParas,"FreePayInte",0);
				
				inputParas = SetInputPara(inputParas,"FreeBankPayCorp",0); 
				inputParas = SetInputPara(inputParas,"FreeBankPayInte",0);
				
				// The bank flag decides the paid amounts. CL takes them from the source bill, and
				// TQ builds principal and interest from the free amounts, for example
				// FreeBankPayCorp 400 plus FreePayCorp 100 gives ActualOverdueCorp 500. Any other
				// flag sets no Actual keys here.
				if("CL".equals(bankFlag)){
					inputParas = SetInputPara(inputParas,"ActualpayAmount1",ActualPayAmount1);
					inputParas = SetInputPara(inputParas,"ActualOverdueCorp",ActualOverdueCorp);
					inputParas = SetInputPara(inputParas,"ActualInte",ActualInte);
					
					inputParas = SetInputPara(inputParas,"ActualInnerInte",ActualInnerInte);
					inputParas = SetInputPara(inputParas,"ActualOutInte",ActualOutInte);
					inputParas = SetInputPara(inputParas,"ActualInnerInteFine",ActualInnerInteFine);
					inputParas = SetInputPara(inputParas,"ActualOutInteFine",ActualOutInteFine);
				}else if("TQ".equals(bankFlag)){
					inputParas = SetInputPara(inputParas,"ActualpayAmount1",FreePayAmount);
					inputParas = SetInputPara(inputParas,"ActualOverdueCorp",freeBankPayCorp+FreePayCorp);
					inputParas = SetInputPara(inputParas,"ActualInte",FreePayInte+freeBankPayInte);
					
					inputParas = SetInputPara(inputParas,"ActualInnerInte",ActualInnerInte);
					inputParas = SetInputPara(inputParas,"ActualOutInte",ActualOutInte);
					inputParas = SetInputPara(inputParas,"ActualInnerInteFine",ActualInnerInteFine);
					inputParas = SetInputPara(inputParas,"ActualOutInteFine",ActualOutInteFine);
				}
			}
						
			inputParas = SetInputPara(inputParas,"TranSchannel",rs.getString("Transchannel"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			
			// The loan is loaded after PutOutNo is in the map, and its attributes fill the
			// remaining keys.
			lb.SetLoanBalance(getStringInputPara(inputParas, "PutOutNo"),conn);

			inputParas = SetInputPara(inputParas, "Currency", lb.getCurrency());
			inputParas = SetInputPara(inputParas, "OrgID", lb.getOrgID());
			inputParas = SetInputPara(inputParas, "LoanTerm", lb.getLoanTerm());
			inputParas = SetInputPara(inputParas, "BusinessType", lb.getBusinessType());
			inputParas = SetInputPara(inputParas, "GracePeriod", lb.getGracePeriod());
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			
			CalcAheadPay aheadPay = new CalcAheadPay();

			// On the type 21 path the new bill is inserted and the consult fee is then settled on
			// the schedule row with period 999.
			if("21".equals(billType)){
				aheadPay.CalcBackBill(inputParas, bb);	
				bb.InsertBackBill();

				GetLedgerDetailList gdl = new GetLedgerDetailList();
				LoanBackStatus stemLbs = gdl.getStemLoanBackList(putOutNo, 999, conn);
				
				lbs.OpenUpdateLoanBackStatusConsultFee(conn);
				
				// When outstanding consult fee exceeds the free consult amount, the row stays
				// unsettled and the free amount is applied. Otherwise it is flagged settled and
				// only the outstanding fee is applied. Example: outstanding 300 and free 200 give
				// flag 0 and 200, while free 350 gives flag 1 and 300.
				if(stemLbs.getConsuleFee()-stemLbs.getActualConsuleFee()>rs.getDouble("FreeConsultAmount")){
					lbs.setPayOffFlag("0");
					lbs.setActualConsuleFee(rs.getDouble("FreeConsultAmount"));
				}else{
					lbs.setPayOffFlag("1");
					lbs.setActualConsuleFee(stemLbs.getConsuleFee()-stemLbs.getActualConsuleFee());
				}
				lbs.setAccDate(rs.getString("AccDate"));
				lbs.setAheadNum(0);
				lbs.setPutOutNo(putOutNo);
				lbs.setSTerm(999);
				lbs.UpdateLoanBackStatusConsultFee();
				lbs.executeBatch();
			}else{
				lbs.OpenUpdateSql(conn);
				lbs.OpenInsertLoanBackStatus(conn);
				lb.OpenUpdateLoanBalance(conn);
				
				CalcLoanPay loanPay = new CalcLoanPay();
				loanPay.CalcBackBill(inputParas, bb);	
				loanPay.CalcLoanBackStatus(inputParas, lbs);
				// The schedule update is sent before CalcLoanBalanceLoanStatus runs with conn, so
				// any query it makes sees the updated rows.
				lbs.UpdateSql();
				lbs.executeBatch();
				
				loanPay.CalcLoanBalanceLoanStatus(inputParas, lb,conn);
				bb.UpdateBackBill();
				lb.UpdateLoanBalance();
				
				tempLbs.OpenUpdateLoanBackStatusPayOffFlag(conn);
				
				// A second LoanBackStatus recomputes payoff flags from the updated loan. It is
				// sent right away, before the ledger batches.
				loanPay.CalcUpdateLoanBackStatus(inputParas, tempLbs,lb,conn);
				tempLbs.UpdateLoanBackStatusPayOffFlag();
				tempLbs.executeBatch();
			}
			
			// The bill is registered before the loan here, the reverse of the other handlers.
			LedgerDeal(ld, lg, inputParas, register("BackBill",bb).register("LoanBalance", lb));
			
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			lb.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}
		
		bb.close();
		lb.close();
		ld.close();
		lg.close();
		lbs.close();
		tempLbs.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	public void IRRHandPayConFee(String transNo,String serialno,String accountNo,Connection conn) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenInsertBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		inputParas = new HashMap<String,AttributeField>();
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
									+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, serialno); 
		rs = ps.executeQuery();
		if(rs.next())
		{
			// A new bill number is drawn, and the bill is inserted under it with DeductType B
			// instead of updating the source bill.
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String serialNo = transNo + billNo;
			 
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",billNo);
			inputParas = SetInputPara(inputParas,"SerialNo",serialNo);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","B");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"BillType",rs.getString("BillType"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(inputParas, "PutOutNo"), conn);

			inputParas = SetInputPara(inputParas, "Currency", lb.getCurrency());
			inputParas = SetInputPara(inputParas, "OrgID", lb.getOrgID());
			inputParas = SetInputPara(inputParas, "BusinessType", lb.getBusinessType());
			inputParas = SetInputPara(inputParas, "DisDate", lb.getDisDate());
			inputParas = SetInputPara(inputParas, "GracePeriod", lb.getGracePeriod());
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas, "CustomerType", lb.getCustomerType());
			inputParas = SetInputPara(inputParas, "BusinessType",lb.getBusinessType());
			
			inputParas = SetInputPara(inputParas,"ConsultFee",rs.getDouble("ConsultFee"));
			inputParas = SetInputPara(inputParas,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas, "TranSchannel",rs.getString("transchannel"));
			
			CalcLoanPay loanPay = new CalcLoanPay();
			loanPay.CalcBackBill(inputParas, bb);
			bb.InsertBackBill();
			
			lb.UpdateLoanBalance();
		
			LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}		
		
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	public void HandPayConFee(String transNo,String serialno,String accountNo,Connection conn) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		inputParas = new HashMap<String,AttributeField>();
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
									+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, serialno); 
		rs = ps.executeQuery();
		if(rs.next())
		{
			// The bill's InteSubjectNo must carry at least the paid consult fee. Otherwise the
			// bill is treated as a likely duplicate and rejected before anything is queued.
			if(checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			
			// The source bill is updated in place, so BillNo stays the source number and only
			// SerialNo gets the transaction prefix.
			String billno = transNo + serialno;
			 
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",serialno);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"BillType",rs.getString("BillType"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(inputParas, "PutOutNo"), conn);

			inputParas = SetInputPara(inputParas, "Currency", lb.getCurrency());
			inputParas = SetInputPara(inputParas, "OrgID", lb.getOrgID());
			inputParas = SetInputPara(inputParas, "BusinessType", lb.getBusinessType());
			inputParas = SetInputPara(inputParas, "DisDate", lb.getDisDate());
			inputParas = SetInputPara(inputParas, "GracePeriod", lb.getGracePeriod());
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas, "CustomerType", lb.getCustomerType());
			inputParas = SetInputPara(inputParas, "BusinessType",lb.getBusinessType());
			
			inputParas = SetInputPara(inputParas,"ConsultFee",rs.getDouble("ConsultFee"));
			inputParas = SetInputPara(inputParas,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas, "TranSchannel",rs.getString("transchannel"));
			
			CalcLoanPay loanPay = new CalcLoanPay();
			loanPay.CalcBackBill(inputParas, bb);
			bb.UpdateBackBill();
			
			lb.UpdateLoanBalance();
		
			LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}		
		
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	
	public void IRRHandPrePayConFee(String transNo,String serialno,String accountNo,Connection conn) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);
		
		inputParas = new HashMap<String,AttributeField>();
		// Unlike the other consult-fee handlers, this one reads a bill already in status '1'.
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
									+" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, serialno); 
		rs = ps.executeQuery();
		if(rs.next())
		{
			String billno = transNo + serialno;
			
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			// BillNo and SerialNo are both transNo followed by the source number, and the new row
			// is inserted as bill type 00.
			inputParas = SetInputPara(inputParas,"BillNo",billno);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"BillType","00");		
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(inputParas, "PutOutNo"), conn);

			inputParas = SetInputPara(inputParas, "Currency", lb.getCurrency());
			inputParas = SetInputPara(inputParas, "OrgID", lb.getOrgID());
			inputParas = SetInputPara(inputParas, "BusinessType", lb.getBusinessType());
			inputParas = SetInputPara(inputParas, "DisDate", lb.getDisDate());
			inputParas = SetInputPara(inputParas, "GracePeriod", lb.getGracePeriod());
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			
			inputParas = SetInputPara(inputParas,"ConsultFee",rs.getDouble("ConsultFee"));
			inputParas = SetInputPara(inputParas,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputParas = SetInputPara(inputParas,"PayAmount1", rs.getDouble("PayAmount1"));
			inputParas = SetInputPara(inputParas,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputParas = SetInputPara(inputParas, "CustomerType", lb.getCustomerType());
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas, "TranSchannel",rs.getString("transchannel"));
			
			CalcLoanPay loanPay = new CalcLoanPay();
			loanPay.CalcBackBill(inputParas, bb);
			bb.InsertBackBill();
			
			lb.UpdateLoanBalance();
		
			LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}		
		
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	public void HandPrePayConFee(String transNo,String serialno,String accountNo,Connection conn) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		inputParas = new HashMap<String,AttributeField>();
		ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
									+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, serialno); 
		rs = ps.executeQuery();
		if(rs.next())
		{
			// The loan is loaded first because its business type and bank code choose which pair
			// of subjects to check.
			lb.SetLoanBalance(rs.getString("PutOutNo"), conn);
			//校验科目余额
			if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo()))
			{
				// Both the consult fee and the fee amount must be covered by their subject
				// balances. The first shortfall throws before any row is queued.
				if(checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				 if(checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else
			{
				if(checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				 if(checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), conn))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String billno = transNo + serialno;
			 
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",serialno);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"BillType",rs.getString("BillType"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(inputParas, "PutOutNo"), conn);

			inputParas = SetInputPara(inputParas, "Currency", lb.getCurrency());
			inputParas = SetInputPara(inputParas, "OrgID", lb.getOrgID());
			inputParas = SetInputPara(inputParas, "BusinessType", lb.getBusinessType());
			inputParas = SetInputPara(inputParas, "DisDate", lb.getDisDate());
			inputParas = SetInputPara(inputParas, "GracePeriod", lb.getGracePeriod());
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			
			inputParas = SetInputPara(inputParas,"ConsultFee",rs.getDouble("ConsultFee"));
			inputParas = SetInputPara(inputParas,"ActualConsultFee", rs.getDouble("ActualConsultFee"));
			inputParas = SetInputPara(inputParas,"PayAmount1", rs.getDouble("PayAmount1"));
			inputParas = SetInputPara(inputParas,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputParas = SetInputPara(inputParas, "CustomerType", lb.getCustomerType());
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas, "TranSchannel",rs.getString("transchannel"));
			
			CalcLoanPay loanPay = new CalcLoanPay();
			loanPay.CalcBackBill(inputParas, bb);
			bb.UpdateBackBill();
			
			lb.UpdateLoanBalance();
		
			LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
		}		
		
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	//自动扣款流水号
	private String getAccountNo(Connection conn) throws Exception
	{
		// Returns the next value of the SEQ_CLEAN sequence through StringTools.
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	public void HandPayAccDC(String transNo,String serialno,String accountNo,Connection connection) throws Exception
	{
		String billno = transNo + serialno;
		
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lbs.OpenInsertLoanBackStatus(connection);
		lb.OpenUpdateLoanBalance(connection);
		
		inputParas = new HashMap<String,AttributeField>();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		ps = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte" +
				",PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte" +
				",PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine" +
				",PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney" +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, serialno); 
		rs = ps.executeQuery();
		if(rs.next())
		{

			// The same duplicate guard as HandPayAcc: when no schedule row still has this much
			// outstanding, the method throws.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte")
					,rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection))
			
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			
			 
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",serialno);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"STerm",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"AheadNum",rs.getInt("AheadNum"));
			inputParas = SetInputPara(inputParas,"BillType",rs.getString("BillType"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			inputParas = SetInputPara(inputParas,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(inputParas, "PutOutNo"), connection);
			
			inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
			inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
			inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
			inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
			inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
			
			inputParas = SetInputPara(inputParas,"PayInte",rs.getDouble("PayInte"));
			inputParas = SetInputPara(inputParas,"ActualInte",rs.getDouble("ActualInte"));
			inputParas = SetInputPara(inputParas,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputParas = SetInputPara(inputParas,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputParas = SetInputPara(inputParas,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputParas = SetInputPara(inputParas,"PayOutInte",rs.getDouble("PayOutInte"));
			inputParas = SetInputPara(inputParas,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputParas = SetInputPara(inputParas,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputParas = SetInputPara(inputParas,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputParas = SetInputPara(inputParas,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputParas = SetInputPara(inputParas,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputParas = SetInputPara(inputParas,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			
			inputParas = SetInputPara(inputParas, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputParas = SetInputPara(inputParas, "PayAmount1", rs.getDouble("PayAmount1"));

			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas, "PayMoney", rs.getDouble("PayMoney"));
			inputParas = SetInputPara(inputParas, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			inputParas = SetInputPara(inputParas, "CustomerType", lb.getCustomerType());
			
			// Unlike HandPayAcc, no ledger entries are posted. Only the bill, schedule and loan
			// are updated, and CalcLoanBalance is used instead of CalcLoanBalanceLoanStatus.
			CalcLoanPay loanPay = new CalcLoanPay();
			loanPay.CalcBackBill(inputParas, bb);
			loanPay.CalcLoanBackStatus(inputParas, lbs);
			loanPay.CalcLoanBalance(inputParas, lb);
			
			lbs.UpdateSql();
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), connection);
		}
		
		bb.close();
		lbs.close();
		lb.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	public void BatchPayAcc(String transNo,String accDate,Connection connection) throws Exception
	{
		// Runs the batch settlement with return channel "10".
		BatchPayAcc(transNo,accDate,"10",connection);
	}
	

	/**
	 * 按扣款数据批量清分
	 * @param transNo
	 * @param accDate
	 * @param ReturnChannel
	 * @param connection
	 * @throws Exception
	 */
	public void BatchPayAcc(String transNo,String accDate,String ReturnChannel,Connection connection) throws Exception
	{
		// maxNo is the day's highest 8-digit bill suffix, and each new bill increments it.
		// Example: maxNo 41 gives dateStr followed by 00000042.
		String dateStr = DateTools.getStringDate(accDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection);
		String putout = "";
		
		ArrayList<String> temps = new ArrayList<String>();
		
		int j = 0;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		BackBill bb = new BackBill();
		
		// bb inserts the new bills, and bb2 later updates inte fine for the collected bill numbers
		// in temps.
		BackBill bb2 = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		DeductData dd = new DeductData();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenInsertBackBill(connection);
		bb2.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lb.OpenUpdateLoanBalance(connection);
		dd.OpenDeleteDeductData(connection);
		ld.OpenInsertLedgerDetail(connection);
		lg.OpenUpAndInLedgerGeneral(connection);
		
		PreparedStatement ps = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Only deduction rows with a positive paid total for loans in status 0 or 1 without a
		// transfer contract are taken. They are ordered by loan and period, so a loan is reloaded
		// only when it changes.
		PreparedStatement ps1 = connection.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno " +
				" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "+
				" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "+
				" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		
		ResultSet rs1 = ps1.executeQuery();  
		
		try {
			while(rs1.next())
			{
				String PutOutNo = rs1.getString("PutOutNo");
				
				// lb is reused across rows of the same loan and keeps the changes CalcLoanBalance
				// made for earlier periods.
				if(putout.equals("") || !(putout.equals(PutOutNo)))
				{
						ps.setString(1, PutOutNo);
						ResultSet rLB = ps.executeQuery();
						if(rLB.next()) lb.SetLoanBalance(rLB);
						rLB.close();
						putout = PutOutNo;		
				}
				
				inputParas = new HashMap<String,AttributeField>();
				
				double PayOverdueCorp = rs1.getDouble("PayOverdueCorp"); //本期欠款应还本金
				double ActualOverdueCorp_temp = rs1.getDouble("ActualOverdueCorp");	//本期欠款实还本金
				double PayInte = rs1.getDouble("PayInte"); 				//本期利息
				double ActualInte_temp = rs1.getDouble("ActualInte"); 				//本期正常实还利息
				double PayInnerInte = rs1.getDouble("PayInnerInte"); 			//本期结息
				double ActualInnerInte_temp = rs1.getDouble("ActualInnerInte"); 			//本期结息实还
				double PayOutInte = rs1.getDouble("PayOutInte"); 				//本期表外利息
				double ActualOutInte_temp = rs1.getDouble("ActualOutInte"); 				//本期表外利息实还
				double PayInnerInteFine = rs1.getDouble("PayInnerInteFine"); 		//本期罚息		
				double ActualInnerInteFine_temp = rs1.getDouble("ActualInnerInteFine"); 	//本期罚息实还		
				double PayOutInteFine = rs1.getDouble("PayOutInteFine"); 			//本期复息
				double ActualOutInteFine_temp = rs1.getDouble("ActualOutInteFine"); 		//本期复息实还
				double PayAmount1 = rs1.getDouble("PayAmount1"); 					//本期代扣费用合计
				double ActualPayAmount1_temp = rs1.getDouble("ActualPayAmount1"); 				//本期代扣费用实还合计
				double ActualAmount1 = rs1.getDouble("ActualAmount1"); 				//实扣金额
				rs1.getDouble("ActualAmount2");
				rs1.getDouble("ActualAmount3");

				String accountno1 = rs1.getString("DeductAccNo"); 					//委托扣款账号1
				rs1.getString("DeductAccNo1");
				rs1.getString("DeductAccNo2");
				
				inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
				inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());								
				inputParas = SetInputPara(inputParas,"PayCurrentCorp",rs1.getDouble("PayCurrentCorp"),false);
				inputParas = SetInputPara(inputParas,"PayInte",PayInte);
				inputParas = SetInputPara(inputParas,"ActualCurrentCorp",rs1.getDouble("ActualCurrentCorp"),false);
				inputParas = SetInputPara(inputParas,"PayDefaultCorp",rs1.getDouble("PayDefaultCorp"),false);
				inputParas = SetInputPara(inputParas,"PayInnerInte",PayInnerInte,false);
				inputParas = SetInputPara(inputParas,"ActualDefaultCorp",rs1.getDouble("ActualDefaultCorp"),false);
				inputParas = SetInputPara(inputParas,"PayOverdueCorp",PayOverdueCorp,false);
				inputParas = SetInputPara(inputParas,"PayOutInte",PayOutInte,false);
				inputParas = SetInputPara(inputParas,"PayInnerInteFine",PayInnerInteFine,false);
				inputParas = SetInputPara(inputParas,"PayOutInteFine",PayOutInteFine,false);
				inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID(),false);
				inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod(),false);
				inputParas = SetInputPara(inputParas,"TransNo",transNo,false);
				inputParas = SetInputPara(inputParas,"BillType","22",false); //扣款类型
				inputParas = SetInputPara(inputParas,"AccountFlag",rs1.getString("AccountFlag"),false); //计息方式标志
				inputParas = SetInputPara(inputParas,"AccDate",accDate,false);
				inputParas = SetInputPara(inputParas,"DeductType","B",false);
				inputParas = SetInputPara(inputParas,"ReturnChannel",ReturnChannel,false);//银行返回码
				inputParas = SetInputPara(inputParas,"PutOutNo",PutOutNo,false);
				inputParas = SetInputPara(inputParas,"STerm",rs1.getInt("STerm"),false);
				inputParas = SetInputPara(inputParas,"AheadNum",rs1.getInt("AheadNum"),false);
				inputParas = SetInputPara(inputParas,"PayDate",rs1.getString("PayDate"),false);
				inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency(),false);
				inputParas = SetInputPara(inputParas,"DeductAccNo1","",false);
				inputParas = SetInputPara(inputParas,"DeductAccNo2","",false);				
				inputParas = SetInputPara(inputParas,"PayAmount1",PayAmount1,false);			
				
				// A bill is created only when money was actually deducted. The deduction row is
				// deleted either way.
				if(ActualAmount1>0)
				{							
					maxNo++;
					String billNo = dateStr + NumberTools.lPad(maxNo, 8, '0');
					String SerialNo = transNo + billNo;
					
					//按费用、复息、罚息、表外利息、表内利息、利息、本金的顺序分配实扣金额
					double residual;
					// Example: 100 deducted against fee 30, fines 10 and 5, no off-balance or
					// inner interest, interest 40 and principal 50 gives 30, 10, 5, 0, 0, 40 and
					// principal 15.
					if(ActualAmount1>ActualPayAmount1_temp)
					{
						residual = ActualAmount1-ActualPayAmount1_temp;
						inputParas = SetInputPara(inputParas,"ActualPayAmount1",ActualPayAmount1_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualPayAmount1",ActualAmount1);
						residual = 0.0;
					}
					
					if(residual>ActualOutInteFine_temp)
					{
						residual = residual-ActualOutInteFine_temp;
						inputParas = SetInputPara(inputParas,"ActualOutInteFine",ActualOutInteFine_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualOutInteFine",residual);
						residual = 0.0;
					}
					
					if(residual>ActualInnerInteFine_temp)
					{
						residual = residual-ActualInnerInteFine_temp;
						inputParas = SetInputPara(inputParas,"ActualInnerInteFine",ActualInnerInteFine_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualInnerInteFine",residual);
						residual = 0.0;
					}
					
					if(residual>ActualOutInte_temp)
					{
						residual = residual-ActualOutInte_temp;
						inputParas = SetInputPara(inputParas,"ActualOutInte",ActualOutInte_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualOutInte",residual);
						residual = 0.0;
					}
					
					if(residual>ActualInnerInte_temp)
					{
						residual = residual-ActualInnerInte_temp;
						inputParas = SetInputPara(inputParas,"ActualInnerInte",ActualInnerInte_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualInnerInte",residual);
						residual = 0.0;
					}
					
					if(residual>ActualInte_temp)
					{
						residual = residual-ActualInte_temp;
						inputParas = SetInputPara(inputParas,"ActualInte",ActualInte_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualInte",residual);
						residual = 0.0;
					}
					
					// The last step caps principal at the deduction row's value. Any excess beyond
					// it is not recorded.
					if(residual>ActualOverdueCorp_temp)
					{
						inputParas = SetInputPara(inputParas,"ActualOverdueCorp",ActualOverdueCorp_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualOverdueCorp",residual);
					}
					
					inputParas = SetInputPara(inputParas,"BillNo",billNo,false);
					inputParas = SetInputPara(inputParas,"SerialNo",SerialNo,false);
					inputParas = SetInputPara(inputParas,"DeductAccNo",accountno1,false);
					inputParas = SetInputPara(inputParas,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);
					inputParas = SetInputPara(inputParas,"OverDueInte",rs1.getDouble("OverDueInte"),false);
					
					CalcLoanPay loanPay = new CalcLoanPay();
					
					loanPay.CalcBackBill(inputParas, bb);
					loanPay.CalcLoanBackStatus(inputParas, lbs);
					loanPay.CalcLoanBalance(inputParas, lb);
					
					// In this batch path ledger entries are built before the bill insert and
					// schedule update are queued.
					LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
					
					bb.InsertBackBill();
					lbs.UpdateSql();
					lb.UpdateLoanBalance();
					temps.add(billNo);
					j++;
				}
				
				// STerm and AheadNum come from the map, which was filled from this row before the
				// deduction check.
				dd.DeleteDeductData(PutOutNo, getIntInputPara(inputParas, "STerm"), getIntInputPara(inputParas, "AheadNum"),rs1.getString("AccountFlag"));
				
				// j counts created bills, not rows. Every 500 bills all batches are sent, inte
				// fine is updated for their numbers and the work is committed.
				if(j >= 500)
				{
					j=0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					dd.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					bb2.batchUpdateInteFine(temps, connection);
					connection.commit();//提交
					temps.clear();
				}
			}
			// Flushes and commits the remainder after the last row.
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			dd.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			bb2.batchUpdateInteFine(temps, connection);
			temps.clear();
			connection.commit();//提交
		
			bb.close();
			bb2.close();
			lbs.close();
			lb.close();
			dd.close();
			ld.close();
			lg.close();
			
			rs1.close();
			ps.close();
			ps1.close();
		}
		catch (Exception e) {
			// Rollback undoes only the work since the last commit. Earlier 500-bill chunks stay
			// committed.
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * 按还款计划批量清分代扣费用
	 * @param transNo
	 * @param accDate
	 * @param connection
	 * @throws Exception
	 */
	public void BatchPayAccLF(String transNo,String accDate,Connection connection) throws Exception
	{
		String dateStr = DateTools.getStringDate(accDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection);
		String PutOutNo = "";
		
		ArrayList<String> temps = new ArrayList<String>();
		
		int j = 0;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		BackBill bb = new BackBill();
		
		BackBill bb2 = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenInsertBackBill(connection);
		bb2.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lb.OpenUpdateLoanBalance(connection);
		ld.OpenInsertLedgerDetail(connection);
		lg.OpenUpAndInLedgerGeneral(connection);
		
		// The loan is loaded only for trans mode 2. When no row matches, lb keeps the previous
		// loan's data.
		PreparedStatement ps = connection.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// Schedule rows due exactly on accDate for mode-2 loans in status 0, 1 or 10 with no
		// commonflag.
		PreparedStatement ps1 = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus" +
				" in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
			
		ps1.setString(1, accDate);
		ResultSet rs1 = ps1.executeQuery();    
		
		try {
			while(rs1.next())
			{
				String lbputoutno = rs1.getString("PutOutNo");
				
				if(PutOutNo.equals("") || !(PutOutNo.equals(lbputoutno)))
				{
						ps.setString(1, lbputoutno);
						ResultSet rLB = ps.executeQuery();
						if(rLB.next()) lb.SetLoanBalance(rLB);
						rLB.close();
						PutOutNo = lbputoutno;
				}
				
				inputParas = new HashMap<String,AttributeField>();
				
				double PayOverdueCorp = rs1.getDouble("PayOverdueCorp"); //本期欠款应还本金
				double ActualOverdueCorp_temp = rs1.getDouble("ActualOverdueCorp");	//本期欠款实还本金
				double PayInte = rs1.getDouble("PayInte"); 				//本期利息
				double ActualInte_temp = rs1.getDouble("ActualInte"); 				//本期正常实还利息
				double PayInnerInte = rs1.getDouble("PayInnerInte"); 			//本期结息
				double ActualInnerInte_temp = rs1.getDouble("ActualInnerInte"); 			//本期结息实还
				double PayOutInte = rs1.getDouble("PayOutInte"); 				//本期表外利息
				double ActualOutInte_temp = rs1.getDouble("ActualOutInte"); 				//本期表外利息实还
				double PayInnerInteFine = rs1.getDouble("PayInnerInteFine"); 		//本期罚息		
				double ActualInnerInteFine_temp = rs1.getDouble("ActualInnerInteFine"); 	//本期罚息实还		
				double PayOutInteFine = rs1.getDouble("PayOutInteFine"); 			//本期复息
				double ActualOutInteFine_temp = rs1.getDouble("ActualOutInteFine"); 		//本期复息实还
				double PayAmount1 = rs1.getDouble("PayAmount1"); //本期代扣费用
				double ActualPayAmount1 = rs1.getDouble("ActualPayAmount1");//本期代扣费用实还
							
				inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
				inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());								
				inputParas = SetInputPara(inputParas,"PayInte",PayInte);
				inputParas = SetInputPara(inputParas,"PayInnerInte",PayInnerInte);
				inputParas = SetInputPara(inputParas,"PayOutInte",PayOutInte);
				inputParas = SetInputPara(inputParas,"PayOverdueCorp",PayOverdueCorp);
				inputParas = SetInputPara(inputParas,"PayInnerInteFine",PayInnerInteFine);
				inputParas = SetInputPara(inputParas,"PayOutInteFine",PayOutInteFine);
				inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
				inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
				inputParas = SetInputPara(inputParas,"TransNo",transNo);
				inputParas = SetInputPara(inputParas,"BillType","11"); //扣款类型
				inputParas = SetInputPara(inputParas,"AccDate",accDate);
				inputParas = SetInputPara(inputParas,"DeductType","B");
				inputParas = SetInputPara(inputParas,"PutOutNo",lbputoutno);
				inputParas = SetInputPara(inputParas,"STerm",rs1.getInt("STerm"));
				inputParas = SetInputPara(inputParas,"AheadNum",rs1.getInt("AheadNum"));
				inputParas = SetInputPara(inputParas,"PayDate",rs1.getString("PayDate"));
				inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
				inputParas = SetInputPara(inputParas,"PayAmount1",PayAmount1);
				inputParas = SetInputPara(inputParas,"BankCodeNo",lb.getBankCodeNo());
				inputParas = SetInputPara(inputParas,"CustomerType", lb.getCustomerType());
				inputParas = SetInputPara(inputParas, "SendDate",StringFunction.getTodayNow());
				
				//服务费摊销
				double feeCorp = 0;
				// The amortized fee per period is the remaining balance over the remaining
				// periods. Example: balance 1200 with CTerm 12 at period 8 gives 300. Zero
				// remaining periods give 0.
				if("RL20150105000002".equals(lb.getBankCodeNo()) && "1010160".equals(lb.getBusinessType()))
				{
					double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(), connection).get("240101001")).doubleValue());
					
					int remainTerm = lb.getCTerm() - rs1.getInt("STerm"); //剩余期次
					
					if(lb.getBusinessType().equals("1010160") && remainTerm != 0)
					{
						feeCorp = feeBalance / remainTerm;
					}
				}
				inputParas = SetInputPara(inputParas,"AvgFeeAmt",feeCorp);
				
				// Only periods with a fee due create a bill.
				if(PayAmount1>0)
				{	
					maxNo++;			
					
					String billNo = dateStr + NumberTools.lPad(maxNo, 8, '0');
					String SerialNo = transNo + billNo;
					
					//按费用、复息、罚息、表外利息、表内利息、利息、本金的顺序分配
					double residual;
					// The unpaid part of the fee flows on to fines and interest. Example:
					// PayAmount1 100 with 40 already paid records ActualPayAmount1 40 and passes
					// 60 onward.
					if(PayAmount1>ActualPayAmount1)
					{
						residual = PayAmount1-ActualPayAmount1;			
						inputParas = SetInputPara(inputParas,"ActualPayAmount1",ActualPayAmount1);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualPayAmount1",PayAmount1);
						residual = 0.0;
					}
					
					if(residual>ActualOutInteFine_temp)
					{	
						residual = residual-ActualOutInteFine_temp;	
						inputParas = SetInputPara(inputParas,"ActualOutInteFine",ActualOutInteFine_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualOutInteFine",residual);
						residual = 0.0;
					}
					
					if(residual>ActualInnerInteFine_temp)
					{
						residual = residual-ActualInnerInteFine_temp;	
						inputParas = SetInputPara(inputParas,"ActualInnerInteFine",ActualInnerInteFine_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualInnerInteFine",residual);
						residual = 0.0;
					}
					
					if(residual>ActualOutInte_temp)
					{
						residual = residual-ActualOutInte_temp;	
						inputParas = SetInputPara(inputParas,"ActualOutInte",ActualOutInte_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualOutInte",residual);
						residual = 0.0;
					}
					
					if(residual>ActualInnerInte_temp)
					{
						residual = residual-ActualInnerInte_temp;	
						inputParas = SetInputPara(inputParas,"ActualInnerInte",ActualInnerInte_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualInnerInte",residual);
						residual = 0.0;
					}
					
					if(residual>ActualInte_temp)
					{
						residual = residual-ActualInte_temp;	
						inputParas = SetInputPara(inputParas,"ActualInte",ActualInte_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualInte",residual);
						residual = 0.0;
					}
					
					if(residual>ActualOverdueCorp_temp)
					{
						inputParas = SetInputPara(inputParas,"ActualOverdueCorp",ActualOverdueCorp_temp);
					}else
					{
						inputParas = SetInputPara(inputParas,"ActualOverdueCorp",residual);
					}
					
					inputParas = SetInputPara(inputParas,"BillNo",billNo);
					inputParas = SetInputPara(inputParas,"SerialNo",SerialNo);
					
					CalcLoanPay loanPay = new CalcLoanPay();
					
					loanPay.CalcBackBill(inputParas, bb);
					loanPay.CalcLoanBalance(inputParas, lb);
					
					LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
					
					bb.InsertBackBill();
					lbs.UpdateSql();
					lb.UpdateLoanBalance();
					temps.add(billNo);
					
					j++;
				}
				
				// j counts created bills. The chunk flush and commit runs after every 500.
				if(j >= 500)
				{
					j=0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					bb2.batchUpdateInteFine(temps, connection);
					
					connection.commit();//提交
					temps.clear();
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			bb2.batchUpdateInteFine(temps, connection);
			temps.clear();
			connection.commit();//提交
			
			bb.close();
			bb2.close();
			lbs.close();
			lb.close();
			ld.close();
			lg.close();
			
			rs1.close();
			ps.close();
			ps1.close();
		}
		catch (Exception e) {
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * 按期次清分
	 * @param transNo
	 * @param putOutNo
	 * @param hs
	 * @param billNo
	 * @param connection
	 * @throws Exception
	 */
	public void BatchPayAccSZ(String transNo,String putOutNo,HashMap<String,String> hs,String billNo,Connection connection) throws Exception
	{
		// The period, accounting date and channel come from the map under the keys Sterm, ACCDATE
		// and TranSchannel.
		String Sterm = DataConvert.toString(hs.get("Sterm"));	//还款期次
		String accDate = DataConvert.toString(hs.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(hs.get("TranSchannel"));	//渠道
		
		String dateStr = DateTools.getStringDate(accDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection);
		
		int j = 0;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenInsertBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lb.OpenUpdateLoanBalance(connection);
		ld.OpenInsertLedgerDetail(connection);
		lg.OpenUpAndInLedgerGeneral(connection);
		
		// Only loans in trans mode 3 or 4 are loaded. The schedule query selects the given loan
		// and period.
		PreparedStatement ps = connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps1 = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') " +
				"and ls.sterm=? and ls.putoutno=?  ");
		ps1.setString(1, Sterm);
		ps1.setString(2, putOutNo);
		ResultSet rs1 = ps1.executeQuery();  
		
		try{
			while(rs1.next())
			{
				String PutOutNo = rs1.getString("PutOutNo");
				
				// The loan is reloaded for every row, since all rows belong to the same loan and
				// period.
				ps.setString(1, PutOutNo);
				ResultSet rLB = ps.executeQuery();
				if(rLB.next()) lb.SetLoanBalance(rLB);
				rLB.close();	
				
				maxNo++;
				String newBillNo = dateStr + NumberTools.lPad(maxNo, 8, '0');
				String SerialNo = transNo + newBillNo;
				
				inputParas = new HashMap<String,AttributeField>();
				
				// Only dc amounts are passed, and the bill is written as type 11.
				inputParas = SetInputPara(inputParas,"BillNo",newBillNo);
				inputParas = SetInputPara(inputParas,"SerialNo",SerialNo);
				inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
				inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
				inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
				inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
				inputParas = SetInputPara(inputParas,"TransNo",transNo);
				inputParas = SetInputPara(inputParas,"BillType","11"); //扣款类型
				inputParas = SetInputPara(inputParas,"AccDate",accDate);
				inputParas = SetInputPara(inputParas,"DeductType","B");
				inputParas = SetInputPara(inputParas,"PutOutNo",PutOutNo);
				inputParas = SetInputPara(inputParas,"STerm",rs1.getInt("STerm"));
				inputParas = SetInputPara(inputParas,"AheadNum",rs1.getInt("AheadNum"));
				inputParas = SetInputPara(inputParas,"PayDate",rs1.getString("PayDate"));
				inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
				inputParas = SetInputPara(inputParas,"BankCodeNo",lb.getBankCodeNo());
				inputParas = SetInputPara(inputParas,"CustomerType", lb.getCustomerType());
				inputParas = SetInputPara(inputParas, "SendDate",StringFunction.getTodayNow());
				inputParas = SetInputPara(inputParas,"dcPayCorp", rs1.getDouble("dcPayCorp"));
				inputParas = SetInputPara(inputParas,"dcActualCorp", rs1.getDouble("dcActualCorp"));
				inputParas = SetInputPara(inputParas,"dcPayInte", rs1.getDouble("dcPayInte"));
				inputParas = SetInputPara(inputParas,"dcActualInte", rs1.getDouble("dcActualInte"));
				inputParas = SetInputPara(inputParas,"dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
				inputParas = SetInputPara(inputParas,"dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
				inputParas = SetInputPara(inputParas,"dcPayOutFine", rs1.getDouble("dcPayOutFine"));
				inputParas = SetInputPara(inputParas,"dcActualOutFine", rs1.getDouble("dcActualOutFine"));
				inputParas = SetInputPara(inputParas,"dcPayDate", rs1.getString("dcPayDate"));
				inputParas = SetInputPara(inputParas,"dcStatus", rs1.getString("dcStatus"));
				inputParas = SetInputPara(inputParas,"TranSchannel", TranSchannel);
				
				CalcLoanPay loanPay = new CalcLoanPay();
				loanPay.CalcBackBill(inputParas, bb);
				
				LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
				
				bb.InsertBackBill();
				lbs.UpdateSql();
				lb.UpdateLoanBalance();
				
				// j is raised for every row because every row creates a bill.
				if(++j >= 500)
				{
					j = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					connection.commit();//提交
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			connection.commit();//提交
			
			bb.close();
			lbs.close();
			lb.close();
			ld.close();
			lg.close();
			
			rs1.close();
			ps.close();
			ps1.close();
		}catch(Exception e){
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * IRR按期次清分
	 * @param transNo
	 * @param putOutNo
	 * @param hs
	 * @param billNo
	 * @param connection
	 * @throws Exception
	 */
	public void IRRBatchPayAccSZ(String transNo,String putOutNo,HashMap<String,String> hs,String billNo,Connection connection) throws Exception
	{
		String Sterm = DataConvert.toString(hs.get("Sterm"));	//还款期次
		String accDate = DataConvert.toString(hs.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(hs.get("TranSchannel"));	//渠道
		
		String dateStr = DateTools.getStringDate(accDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection);
		
		int j = 0;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenInsertBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lb.OpenUpdateLoanBalance(connection);
		ld.OpenInsertLedgerDetail(connection);
		// lg is opened for update only here, and only the bill insert and ledger rows are queued.
		// The lbs and lb batches are sent empty.
		lg.OpenUpdateLedgerGeneral(connection);
		
		PreparedStatement ps = connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps1 = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') " +
				"and ls.sterm=? and ls.putoutno=?  ");
		ps1.setString(1, Sterm);
		ps1.setString(2, putOutNo);
		ResultSet rs1 = ps1.executeQuery();  
		
		try{
			while(rs1.next())
			{
				String PutOutNo = rs1.getString("PutOutNo");
				
				ps.setString(1, PutOutNo);
				ResultSet rLB = ps.executeQuery();
				if(rLB.next()) lb.SetLoanBalance(rLB);
				rLB.close();	
				
				maxNo++;
				String newBillNo = dateStr + NumberTools.lPad(maxNo, 8, '0');
				String SerialNo = transNo + newBillNo;
				
				inputParas = new HashMap<String,AttributeField>();
				
				inputParas = SetInputPara(inputParas,"BillNo",newBillNo);
				inputParas = SetInputPara(inputParas,"SerialNo",SerialNo);
				inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
				inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
				inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());
				inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
				inputParas = SetInputPara(inputParas,"TransNo",transNo);
				inputParas = SetInputPara(inputParas,"BillType","04"); //扣款类型
				inputParas = SetInputPara(inputParas,"AccDate",accDate);
				inputParas = SetInputPara(inputParas,"DeductType","B");
				inputParas = SetInputPara(inputParas,"PutOutNo",PutOutNo);
				inputParas = SetInputPara(inputParas,"STerm",rs1.getInt("STerm"));
				inputParas = SetInputPara(inputParas,"AheadNum",rs1.getInt("AheadNum"));
				inputParas = SetInputPara(inputParas,"PayDate",rs1.getString("PayDate"));
				inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
				inputParas = SetInputPara(inputParas,"BankCodeNo",lb.getBankCodeNo());
				inputParas = SetInputPara(inputParas,"CustomerType", lb.getCustomerType());
				inputParas = SetInputPara(inputParas, "SendDate",StringFunction.getTodayNow());
				inputParas = SetInputPara(inputParas,"dcPayCorp", rs1.getDouble("dcPayCorp"));
				inputParas = SetInputPara(inputParas,"dcActualCorp", rs1.getDouble("dcActualCorp"));
				inputParas = SetInputPara(inputParas,"dcPayInte", rs1.getDouble("dcPayInte"));
				inputParas = SetInputPara(inputParas,"dcActualInte", rs1.getDouble("dcActualInte"));
				inputParas = SetInputPara(inputParas,"dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
				inputParas = SetInputPara(inputParas,"dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
				inputParas = SetInputPara(inputParas,"dcPayOutFine", rs1.getDouble("dcPayOutFine"));
				inputParas = SetInputPara(inputParas,"dcActualOutFine", rs1.getDouble("dcActualOutFine"));
				inputParas = SetInputPara(inputParas,"dcPayDate", rs1.getString("dcPayDate"));
				inputParas = SetInputPara(inputParas,"dcStatus", rs1.getString("dcStatus"));
				inputParas = SetInputPara(inputParas,"TranSchannel", TranSchannel);
				// PayCorpInte is dc principal plus dc interest. Example: 800 + 50 = 850.
				inputParas = SetInputPara(inputParas,"PayCorpInte", rs1.getDouble("dcPayCorp")+rs1.getDouble("dcPayInte"));
				
				CalcLoanPay loanPay = new CalcLoanPay();
				loanPay.CalcBackBill(inputParas, bb);
				
				LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
				
				bb.InsertBackBill();
				
				if(++j >= 500)
				{
					j = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					connection.commit();//提交
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			connection.commit();//提交
			
			bb.close();
			lbs.close();
			lb.close();
			ld.close();
			lg.close();
			
			rs1.close();
			ps.close();
			ps1.close();
		}catch(Exception e){
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * 每天计算日平均
	 * @param transNo
	 * @param accDate
	 * @param connection
	 * @throws Exception
	 */
	public void BatchPayAvgLF(String transNo,String accDate,Connection connection) throws Exception {
		int j = 0 ;
		// billNo is the date string of accDate. The accrual date is the following day.
		String billNo = DateTools.getStringDate(accDate);
		String billNo1 = DateTools.getRelativeDate(accDate, "D", 1);//billNo1：利息日期
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		
		HashMap<String,AttributeField> inputParas = null;

		bb.OpenInsertBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lb.OpenUpdateLoanBalance(connection);
		ld.OpenInsertLedgerDetail(connection);
		lg.OpenUpAndInLedgerGeneral(connection);
		
		String sqlM = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+billNo1+"' ";
		
		// Selects unsettled schedule rows due on the next day that have no settled type 02 bill
		// for the same loan and period, so a period that already has one is not selected again.
		String Sql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee"
					+" from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno) "
					+"  ";
		
		ps = connection.prepareStatement(Sql);
		ps.setString(1, billNo1);
		rs = ps.executeQuery();
		
		GetLedgerDetailList gdl = new GetLedgerDetailList();
		
		try {
			while(rs.next()) {
				// j counts every row, and the modulo test below commits after each 500.
				j ++ ;
				String PayDate = "";
				// A new statement is prepared for every row and closed right after.
				PreparedStatement statement = connection.prepareStatement(sqlM);
				statement.setString(1, rs.getString("putoutno"));
				ResultSet rsM = statement.executeQuery();
				if(rsM.next()) {
					PayDate = DataConvert.toString(rsM.getString("PayDate"));
				}
				rsM.close();
				statement.close();
				//如果是当期，则直接取当期
				if(PayDate == ""){
					PayDate = billNo1;
				}
				//计算未结清期次日期与利息日期的天数
				int notCalInte = DateTools.getDays(PayDate, billNo1);

				lb.SetLoanBalance(rs.getString("putoutno"), connection);
				
				String PutOutNo = rs.getString("putoutno");
				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int sterm  = rs.getInt("sterm");
				int aheadNum  = rs.getInt("aheadnum");
				rs.getDouble("cashflow"); 
				double feedeferredvalue = rs.getDouble("feedeferredvalue");
				double feeinte = rs.getDouble("feeinte");
				double confeeremain = rs.getDouble("confee");
				double PayOverDueCorpInte =rs.getDouble("payinte");
				double PayOverDueCorp = rs.getDouble("payoverduecorp");
				
				inputParas = new HashMap<String,AttributeField>();		
				inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
				inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
				inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID());	
				inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod());
				inputParas = SetInputPara(inputParas,"TransNo",transNo);
				inputParas = SetInputPara(inputParas,"BillType","02"); //日平均
				inputParas = SetInputPara(inputParas,"AccDate",accDate);
				inputParas = SetInputPara(inputParas,"DeductType","B");
				inputParas = SetInputPara(inputParas,"PutOutNo",PutOutNo);
				inputParas = SetInputPara(inputParas,"STerm",sterm);
				inputParas = SetInputPara(inputParas,"AheadNum",aheadNum);
				inputParas = SetInputPara(inputParas,"PayDate",billNo1);
				inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency());
				inputParas = SetInputPara(inputParas,"BankCodeNo",lb.getBankCodeNo());
				inputParas = SetInputPara(inputParas,"CustomerType", lb.getCustomerType());
				inputParas = SetInputPara(inputParas, "SendDate",StringFunction.getTodayNow());
				inputParas= SetInputPara(inputParas, "MonyInte", NumberTools.round(feedeferredvalue,2));
				inputParas = SetInputPara(inputParas, "PayMonyInte", NumberTools.round(feeinte,2));
				inputParas = SetInputPara(inputParas, "ConFeeInte", NumberTools.round(confeeremain,2));
				inputParas= SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
				
				// Loans outside trans modes 2, 3 and 4 accrue nothing on principal and interest.
				// The others pass overdue principal plus interest of the period.
				if(!"2".equals(lb.getTransModle()) && !"3".equals(lb.getTransModle()) && !"4".equals(lb.getTransModle()))
				{
					inputParas= SetInputPara(inputParas, "PayCorpInte", 0); //正常贷款不计息
				}else
				{				
					inputParas= SetInputPara(inputParas, "PayCorpInte", PayOverDueCorp+PayOverDueCorpInte);
				}
				
				// The bill number is fixed for a transaction, date and loan, so running the same
				// day again yields the same number.
				String billno =transNo + billNo + lb.getPutOutNo(); //交易号+核算日期+借据号
				String billno2 = transNo + billno;
				inputParas = SetInputPara(inputParas,"BillNo",billno);
				inputParas = SetInputPara(inputParas,"SerialNo",billno2);

			    CalcLoanPay loanPay = new CalcLoanPay();
			    
			    // The bill is built before the fee values are zeroed. Past the non-accrual limit,
			    // the bill keeps the fee figures while LedgerDeal receives zeros.
			    loanPay.CalcBackBill(inputParas, bb);	//backbill数据
			    
			    //超过不计息天数时不计提费用
			    if(notCalInte > gdl.getNotCalInte(lb.getBankCodeNo(), connection)) {     
			    	inputParas= SetInputPara(inputParas, "MonyInte", 0);
					inputParas = SetInputPara(inputParas, "PayMonyInte", 0);
					inputParas = SetInputPara(inputParas, "ConFeeInte", 0);
			    }
			    LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
				bb.InsertBackBill();
				
				if(j % 500 == 0) {//提交
					bb.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					connection.commit();						
					System.out.println("已处理"+ j +"笔");
				}
			}
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			connection.commit();
		} catch (Exception e) {
			// Rollback undoes only the current chunk. The closes after the try are skipped when it
			// rethrows.
			connection.rollback();
			throw e;
		}
		
		bb.close();
		lbs.close();
		lb.close();
		ld.close();
		lg.close();
		
		rs.close();
		ps.close();
	}
	
	
	/**
	 * 银行代扣款还款
	 * @param bankCodeNo
	 * @param transNo
	 * @param billNo
	 * @param accNo
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo,String accNo,Connection conn) throws Exception
	{	
		String billno = transNo + billNo;
		
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg =  new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenUpdateBackBill(conn);
		lbs.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		inputParas = new HashMap<String,AttributeField>();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The join on bank code rejects a bill whose loan belongs to another bank, and the status
		// filter rejects a bill already settled.
		ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte," +
				"bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte," +
				"bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine," +
				"bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney," +
				"bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		
		ps.setString(1, bankCodeNo);
		ps.setString(2, billNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			// The same duplicate guard as HandPayAcc, applied before anything is queued.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte")
					,rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			
			inputParas = SetInputPara(inputParas,"TransNo",transNo);
			inputParas = SetInputPara(inputParas,"BillNo",billNo);
			inputParas = SetInputPara(inputParas,"SerialNo",billno);
			inputParas = SetInputPara(inputParas,"AccDate",rs.getString("AccDate"));
			inputParas = SetInputPara(inputParas,"DeductType","S");
			inputParas = SetInputPara(inputParas,"PutOutNo",rs.getString("PutOutNo"));
			inputParas = SetInputPara(inputParas,"STerm",rs.getInt("STerm"));
			inputParas = SetInputPara(inputParas,"AheadNum",rs.getInt("AheadNum"));
			inputParas = SetInputPara(inputParas,"BillType",rs.getString("BillType"));
			inputParas = SetInputPara(inputParas,"PayDate",rs.getString("PayDate"));
			
			lb.SetLoanBalance(getStringInputPara(inputParas, "PutOutNo"), conn);

			inputParas = SetInputPara(inputParas, "Currency", lb.getCurrency());
			inputParas = SetInputPara(inputParas, "OrgID", lb.getOrgID());
			inputParas = SetInputPara(inputParas, "LoanTerm", lb.getLoanTerm());
			inputParas = SetInputPara(inputParas, "BusinessType", lb.getBusinessType());
			inputParas = SetInputPara(inputParas, "GracePeriod", lb.getGracePeriod());

			inputParas = SetInputPara(inputParas,"PayInte",rs.getDouble("PayInte"));
			inputParas = SetInputPara(inputParas,"ActualInte",rs.getDouble("ActualInte"));
			inputParas = SetInputPara(inputParas,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputParas = SetInputPara(inputParas,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputParas = SetInputPara(inputParas,"PayOutInte",rs.getDouble("PayOutInte"));
			inputParas = SetInputPara(inputParas,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputParas = SetInputPara(inputParas,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputParas = SetInputPara(inputParas,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputParas = SetInputPara(inputParas,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputParas = SetInputPara(inputParas,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputParas = SetInputPara(inputParas,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputParas = SetInputPara(inputParas,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			
			inputParas = SetInputPara(inputParas,"PayAmount1",rs.getDouble("PayAmount1")); //本期代扣费用合计
			inputParas = SetInputPara(inputParas,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			// Both PayMoney and ActualPayMoney are taken from the loan, not the bill.
			inputParas = SetInputPara(inputParas,"PayMoney",lb.getPayMoney());
			inputParas = SetInputPara(inputParas,"ActualPayMoney",lb.getPayMoney());
			inputParas = SetInputPara(inputParas, "TopBusinessType", lb.getTopBusinessType());
			inputParas = SetInputPara(inputParas, "BankCodeNo", lb.getBankCodeNo());
			inputParas = SetInputPara(inputParas, "CustomerType", lb.getCustomerType());

			CalcLoanPay loanPay = new CalcLoanPay();
			loanPay.CalcBackBill(inputParas, bb);
			loanPay.CalcLoanBackStatus(inputParas, lbs);
			loanPay.CalcLoanBalance(inputParas, lb);
			
			lbs.UpdateSql();
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			LedgerDeal(ld, lg, inputParas, register("LoanBalance",lb).register("BackBill", bb));
			
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			UpdateLedgerGeneral UpdateLg=new UpdateLedgerGeneral();
			UpdateLg.HandLedgerGeneral(getStringInputPara(inputParas,"PutOutNo"), conn);
			
			// Only 2401 runs CalcLoanPay2 here, and it runs after ledger_general is refreshed.
			if(transNo.equals("2401"))
			{
				CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();
				CalcLoanPay2.LoanBackStatus(inputParas, conn);
			}			
		}		
		
		bb.close();
		lbs.close();
		lb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	
	public void BatchRushPayAcc(String transNo,String accDate,Connection connection) throws Exception {
		int j = 0 ;
		String dateStr = DateTools.getStringDate(accDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", dateStr, 8, connection); //当日最大流水号,8位自增长
		String PutOutNo = "";
		double PayAmt = 0.00D;
		
		ArrayList<String> temps = new ArrayList<String>();
		
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill();		
		BackBill bb2 = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		
		HashMap<String,AttributeField> inputParas = null;
		
		bb.OpenInsertBackBill(connection);
		bb2.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lb.OpenUpdateLoanBalance(connection);
		ld.OpenInsertLedgerDetail(connection);
		lg.OpenUpAndInLedgerGeneral(connection);
		
		PreparedStatement ps = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// Adds the amount used for a loan to its running useAmt. nvl treats a missing value as 0.
		PreparedStatement ps1 = connection.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Unsettled periods of one loan due on or before its interest date, in period order.
		// Earlier periods are paid first.
		PreparedStatement ps2 = connection.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// Available amount per loan is PayAmt less useAmt for rows input on accDate with loan
		// types 01 or 03. The two branches match the loan number through two database functions
		// with arguments '1' and '2'.
		PreparedStatement ps3 = connection.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') union all  Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");

		ps3.setString(1,accDate);
		ps3.setString(2,accDate);
		ResultSet rs3 = ps3.executeQuery();

		String lastPutOutNo = "";
		try{
			while(rs3.next())
			{
				PutOutNo = rs3.getString("PutOutNo");
				if(lastPutOutNo.equals("") || !(lastPutOutNo.equals(PutOutNo)))
				{
					ps.setString(1, PutOutNo);
					ResultSet rLB = ps.executeQuery();
					if(rLB.next()) lb.SetLoanBalance(rLB);
					rLB.close();
					lastPutOutNo = PutOutNo;
				}
				PayAmt = rs3.getDouble("PayAmt"); //累计可使用的款项
				
				// Rows with nothing left to use are skipped, so no bill or useAmt update is made
				// for them.
				if(PayAmt<=0) continue;
				
				ps2.setString(1, PutOutNo);
				ResultSet rs2 = ps2.executeQuery();			
				// Spends the available amount period by period until it is used up. Each component
				// variable ends as the amount paid to it.
				while (rs2.next() && PayAmt !=0){
					//各项剩余应还金额，分配后为本次实还金额
					double PayCurrentCorpLast = rs2.getDouble("PayCurrentCorp")-rs2.getDouble("ActualCurrentCorp");
					double PayDefaultCorpLast = rs2.getDouble("PayDefaultCorp")-rs2.getDouble("ActualDefaultCorp");
					double PayOverDueCorpLast = rs2.getDouble("PayOverdueCorp")-rs2.getDouble("ActualOverdueCorp");
					double PayInteLast = rs2.getDouble("PayInte")-rs2.getDouble("ActualInte");
					double PayInnerInteLast = rs2.getDouble("PayInnerInte")-rs2.getDouble("ActualInnerInte");
					double PayOutInteLast = rs2.getDouble("PayOutInte")-rs2.getDouble("ActualOutInte");
					double PayInnerInteFineLast = rs2.getDouble("PayInnerInteFine")-rs2.getDouble("ActualInnerInteFine");
					double PayOutInteFineLast = rs2.getDouble("PayOutInteFine")-rs2.getDouble("ActualOutInteFine");
					
					double remain;
					// Example: 100 against fine 5, interest 30, overdue principal 50 and current
					// principal 40 pays 5, 30, 50 and 15, leaving PayAmt 0. With 200 instead, the
					// period takes 125 and 75 carries to the next period.
					if(PayAmt > PayOutInteFineLast){
						remain = PayAmt - PayOutInteFineLast;
					}else{
						PayOutInteFineLast = PayAmt;
						remain = 0.0;
					}
					if(remain > PayInnerInteFineLast){
						remain = remain - PayInnerInteFineLast;
					}else{
						PayInnerInteFineLast = remain;
						remain = 0.0;
					}
					if(remain > PayOutInteLast){
						remain = remain - PayOutInteLast;
					}else{
						PayOutInteLast = remain;
						remain = 0.0;
					}
					if(remain > PayInnerInteLast){
						remain = remain - PayInnerInteLast;
					}else{
						PayInnerInteLast = remain;
						remain = 0.0;
					}
					if(remain > PayInteLast){
						remain = remain - PayInteLast;
					}else{
						PayInteLast = remain;
						remain = 0.0;
					}
					if(remain > PayOverDueCorpLast){
						remain = remain - PayOverDueCorpLast;
					}else{
						PayOverDueCorpLast = remain;
						remain = 0.0;
					}
					if(remain > PayDefaultCorpLast){
						remain = remain - PayDefaultCorpLast;
					}else{
						PayDefaultCorpLast = remain;
						remain = 0.0;
					}
					if(remain > PayCurrentCorpLast){
						// When everything in the period is covered, the leftover becomes PayAmt
						// for the next period. Otherwise PayAmt becomes 0 and the loop stops.
						PayAmt = remain - PayCurrentCorpLast;
					}else{
						PayCurrentCorpLast = remain;
						PayAmt = 0.0;
					}
					
					inputParas = new HashMap<String,AttributeField>();
					
					maxNo++;
					String billNo = dateStr + NumberTools.lPad(maxNo, 8, '0');
					String SerialNo = transNo + billNo;
					
					inputParas = SetInputPara(inputParas,"LoanTerm",lb.getLoanTerm());
					inputParas = SetInputPara(inputParas,"BusinessType",lb.getBusinessType());
					inputParas = SetInputPara(inputParas,"PayCurrentCorp",rs2.getDouble("PayCurrentCorp"),false);
					inputParas = SetInputPara(inputParas,"PayInte",rs2.getDouble("PayInte"));
					inputParas = SetInputPara(inputParas,"ActualCurrentCorp",NumberTools.round(PayCurrentCorpLast,2),false);
					inputParas = SetInputPara(inputParas,"ActualInte",NumberTools.round(PayInteLast,2));
					inputParas = SetInputPara(inputParas,"PayDefaultCorp",rs2.getDouble("PayDefaultCorp"),false);
					inputParas = SetInputPara(inputParas,"PayInnerInte",rs2.getDouble("PayInnerInte"),false);
					inputParas = SetInputPara(inputParas,"ActualDefaultCorp",NumberTools.round(PayDefaultCorpLast,2),false);
					inputParas = SetInputPara(inputParas,"ActualInnerInte",NumberTools.round(PayInnerInteLast,2));
					inputParas = SetInputPara(inputParas,"PayOverdueCorp",rs2.getDouble("PayOverdueCorp"),false);
					inputParas = SetInputPara(inputParas,"PayOutInte",rs2.getDouble("PayOutInte"),false);
					inputParas = SetInputPara(inputParas,"ActualOverdueCorp",NumberTools.round(PayOverDueCorpLast,2));
					inputParas = SetInputPara(inputParas,"ActualOutInte",NumberTools.round(PayOutInteLast,2));
					inputParas = SetInputPara(inputParas,"PayInnerInteFine",rs2.getDouble("PayInnerInteFine"),false);
					inputParas = SetInputPara(inputParas,"PayOutInteFine",rs2.getDouble("PayOutInteFine"),false);
					inputParas = SetInputPara(inputParas,"ActualInnerInteFine",NumberTools.round(PayInnerInteFineLast,2));
					inputParas = SetInputPara(inputParas,"ActualOutInteFine",NumberTools.round(PayOutInteFineLast,2));
					inputParas = SetInputPara(inputParas,"OrgID",lb.getOrgID(),false);
					inputParas = SetInputPara(inputParas,"GracePeriod",lb.getGracePeriod(),false);
					inputParas = SetInputPara(inputParas,"TransNo",transNo,false);
					inputParas = SetInputPara(inputParas,"BillNo",billNo,false);
					inputParas = SetInputPara(inputParas,"SerialNo",SerialNo,false);
					inputParas = SetInputPara(inputParas,"BillType","22",false); //扣款类型
					inputParas = SetInputPara(inputParas,"AccountFlag","0",false); //计息方式标志
					inputParas = SetInputPara(inputParas,"AccDate",accDate,false);
					inputParas = SetInputPara(inputParas,"DeductType","B",false);
					inputParas = SetInputPara(inputParas,"ReturnChannel","30",false);//银行返回码
					inputParas = SetInputPara(inputParas,"PutOutNo",PutOutNo,false);
					inputParas = SetInputPara(inputParas,"STerm",rs2.getInt("STerm"),false);
					inputParas = SetInputPara(inputParas,"AheadNum",rs2.getInt("AheadNum"),false);
					inputParas = SetInputPara(inputParas,"PayDate",rs2.getString("PayDate"),false);
					inputParas = SetInputPara(inputParas,"Currency",lb.getCurrency(),false);
					inputParas = SetInputPara(inputParas,"DeductAccNo",rs2.getString("DeductAccNo"),false);
					inputParas = SetInputPara(inputParas,"DeductAccNo1",rs2.getString("DeductAccNo1"),false);
					inputParas = SetInputPara(inputParas,"DeductAccNo2",rs2.getString("DeductAccNo2"),false);				
					inputParas = SetInputPara(inputParas,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);
					inputParas = SetInputPara(inputParas,"OverDueInte",rs2.getDouble("OverDueInte"),false);
					inputParas = SetInputPara(inputParas,"BusinessSubType",lb.getBusinessSubType());
					inputParas = SetInputPara(inputParas, "CustomerType", lb.getCustomerType());
					// An empty, null or PAB bank flag maps to "0" and SDB maps to "1". Any other
					// flag sets no BankFlag key.
					if("".equals(lb.getBankFlag())||lb.getBankFlag()==null||"PAB".equals(lb.getBankFlag())){
						inputParas = SetInputPara(inputParas, "BankFlag", "0");
					}else if(lb.getBankFlag().equals("SDB")){
						inputParas = SetInputPara(inputParas, "BankFlag", "1");
					}
					
					CalcLoanPay loanPay = new CalcLoanPay();
					
					loanPay.CalcBackBill(inputParas, bb);
					loanPay.CalcLoanBackStatus(inputParas, lbs);
					loanPay.CalcLoanBalance(inputParas, lb);
					
					// After the entities are filled, the map is rewritten for LedgerDeal. Interest
					// gets the negated principal and the other components 0. Example: principal 50
					// gives ActualOverdueCorp 50 and ActualInte -50.
					inputParas = SetInputPara(inputParas,"ActualOverdueCorp",NumberTools.round(PayOverDueCorpLast,2));
					inputParas = SetInputPara(inputParas,"ActualInte",NumberTools.round(0.0-PayOverDueCorpLast,2));
					inputParas = SetInputPara(inputParas,"ActualInnerInteFine",0.0);
					inputParas = SetInputPara(inputParas,"ActualOutInteFine",0.0);
					inputParas = SetInputPara(inputParas,"ActualOutInte",0.0);
					inputParas = SetInputPara(inputParas,"ActualInnerInte",0.0);
					
					LedgerDeal(ld, lg, inputParas,register("LoanBalance",lb).register("BackBill", bb));
					bb.InsertBackBill();
					lbs.UpdateSql();					
					temps.add(billNo);
				}
				rs2.close();
				// The loan update is queued once per available-amount row, after all of its
				// periods.
				lb.UpdateLoanBalance();
				// The amount used is the starting amount less what is left. Example: 200 available
				// with 75 left adds 125 to useAmt.
				ps1.setDouble(1, rs3.getDouble("PayAmt") - PayAmt);
				ps1.setString(2, rs3.getString("LoanNo"));
				ps1.addBatch();
				
				// j counts available-amount rows, not bills. Every 500 of them all batches,
				// including the useAmt updates, are sent and committed.
				if(++j >=500){
					j = 0;
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					ps1.executeBatch();
					bb2.batchUpdateInteFine(temps, connection);
					connection.commit();//提交
					temps.clear();
				}			
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			ps1.executeBatch();
			bb2.batchUpdateInteFine(temps, connection);
			temps.clear();
			connection.commit();
			
			bb.close();
			bb2.close();
			lbs.close();
			lb.close();
			ld.close();
			lg.close();
			rs3.close();
			ps.close();
			ps3.close();
			ps2.close();
			ps1.close();
		}catch(Exception e){
			connection.rollback();
			throw e;
		}
	}
}
