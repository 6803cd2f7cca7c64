/*
 * Books loan repayments, fee payments, prepayments, payoffs, waivers and batch deductions. Each
 * posting method reads a bill from Back_Bill, schedule rows from loanback_status, or loan and
 * ledger balances, and puts the amounts into a map of named values. A calculator (CalcLoanPay,
 * CalcAheadPay or CalcLoanPay2) turns that map into BackBill, LoanBackStatus and LoanBalance
 * holders, and LedgerDeal posts the ledger detail and general entries from them. The holders queue
 * their SQL after an Open* call and write only on executeBatch, which is usually followed by
 * UpdateLedgerGeneral.HandLedgerGeneral for the loan. Methods that loop over many rows flush and
 * commit in groups of 500 and roll back on an exception; the methods that post one bill do not
 * commit.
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
 * The posting methods fill a HashMap of named values with the inherited SetInputPara helpers, read
 * values back with the get*InputPara helpers, and call the inherited LedgerDeal with holders
 * registered by name through register. That lets the ledger rules read the same LoanBalance and
 * BackBill the calculators filled.
 */
public class TransPayAutoPayOff_280102 extends TransProvider implements TransactionImpl{

	/**
	 * Entry point through TransactionImpl. The business_putout serial number arrives in the value
	 * pool under "sSerialNo" and is passed, with the loan number and accounting date, to
	 * AutoPayOff, which does all the work on the caller's connection.
	 */
	@Override
	public void execute(String TransNo, String putoutno, String demo1, String Accdate,
			ASValuePool vPool, Connection conn) throws Exception {
		String PutOutSerialNo=vPool.getString("sSerialNo");
		AutoPayOff(TransNo, PutOutSerialNo, putoutno, Accdate, conn);
	}
	
	/**
	 * @return true 表示还款状态表中不存在可冲抵本次实还金额的记录
	 * */
	public boolean check(String sPutOutNo,int sTerm,int sAheadNum,double Acturecal,double ActureInte,double ActureInnerInte,
			double ActureOutInte,double ActureInnerInteFine,double ActureOutInteFine,Connection connection) throws Exception{
    	// Looks for an open schedule row (PayOffFlag '0') of the same loan, term and prepayment
    	// number that still owes at least the bill's actual amount in each of six principal,
    	// interest and penalty components. Ordinary rows (AheadNum 0) must be due by
    	// loan_balance.calcdayintedate; prepayment rows need an AccDate no later than the business
    	// date. Example: a row owing 60 of interest cannot absorb a bill paying 70, so it is not
    	// matched.
    	String sSql;
    	boolean BCHeckFlag=true;
    	sSql ="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+sTerm+" and AheadNum="+sAheadNum+
    	" and PayOverdueCorp-ActualOverdueCorp>="+Acturecal+" and PayInte-ActualInte>="+ActureInte+" and PayInnerInte-ActualInnerInte>="+ActureInnerInte+
    	" and PayOutInte-ActualOutInte>="+ActureOutInte+" and PayInnerInteFine-ActualInnerInteFine>="+ActureInnerInteFine+
    	" and PayOutInteFine-ActualOutInteFine>="+ActureOutInteFine+" and PayOffFlag='0'"+
    	" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or "+
    	" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(connection)+"'))";
    	Statement stat = connection.createStatement();
    	ResultSet rs =stat.executeQuery(sSql);
    	// A matched row means the payment fits the schedule, so the result is false. Callers throw
    	// on true, because a bill that fits no open row may already have been applied once.
    	if(rs.next()) {
    		BCHeckFlag= false;
    	}
    	rs.close();
		stat.close();
		return BCHeckFlag;
	}
	
	/**
	 * Returns "0" when some schedule row of the loan, term and prepayment number would owe exactly
	 * nothing in all seven components (six principal, interest and penalty amounts plus
	 * PayAmount1) after this bill. Otherwise it returns "1". Example: 100 interest due, 40 paid
	 * earlier and 60 on this bill give 100-40-60=0 for that component. Every component must reach
	 * exactly zero.
	 */
	public String checkFinsh(String sPutOutNo,int sTerm,int sAheadNum,double Acturecal,double ActureInte,double ActureInnerInte,
			double ActureOutInte,double ActureInnerInteFine,double ActureOutInteFine,double ActualPayAmount1,Connection connection) throws Exception{
		String sFinshFlag="1";
    	String sSql;
    	sSql ="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+sTerm+" and AheadNum="+sAheadNum+
    	" and PayOverdueCorp-ActualOverdueCorp-"+Acturecal+"=0 and PayInte-ActualInte-"+ActureInte+"=0"+
    	" and PayInnerInte-ActualInnerInte-"+ActureInnerInte+"=0 and PayOutInte-ActualOutInte-"+ActureOutInte+"=0"+
    	" and PayInnerInteFine-ActualInnerInteFine-"+ActureInnerInteFine+"=0"+
    	" and PayOutInteFine-ActualOutInteFine-"+ActureOutInteFine+"=0 and payamount1-ActualPayAmount1- "+ActualPayAmount1+"=0";
    	Statement stat = connection.createStatement();
    	ResultSet rs =stat.executeQuery(sSql);
    	if(rs.next()) {
    		sFinshFlag= "0";
    	}
    	rs.close();
		stat.close();
		return sFinshFlag;
	}
	
	/**
	 * Returns "0" when a back_bill of this loan, term and prepayment number has a bill number that
	 * also appears on a ledger_detail credit (creditamt > 0). That credit must belong to a
	 * transaction code starting with 7003 and post to one of the two listed subjects. Otherwise it
	 * returns "1". HandirrPayAcc passes the term's fee amounts to the calculator only on "1".
	 */
	public String checkAGVFee(String balanceno,int term,int aheadnum, Connection connection) throws Exception{
		String feeflag="1";
		String sql="select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(balanceno)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(balanceno)+"'   and sterm="+term+" and aheadnum= "+aheadnum+"";
		Statement stat=connection.createStatement();
		ResultSet rs=stat.executeQuery(sql);
		if(rs.next()){
			feeflag="0";
		}
		rs.close();
		stat.close();
		return feeflag;
	}
	
	
    /**
     * Returns false when the loan's ledger_general row for the subject holds a combined debit and
     * credit balance of at least money, and true otherwise, including when no row exists. Callers
     * throw on true. Example: balance 50 and money 80 give true, so a payment larger than the
     * booked balance is refused.
     */
    public boolean checkBalance(String putoutno,String subjectno,double money,Connection connection) throws Exception{
    	String sSql;
    	boolean BCHeckFlag=true;
    	sSql ="select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putoutno)+"'"+
    	" and (debitbalance+creditbalance)>="+money+" and subjectno='"+StringEscapeUtils.escapeSql(subjectno)+"'";
    	Statement stat = connection.createStatement();
    	ResultSet rs =stat.executeQuery(sSql);
    	if(rs.next()) {
    		BCHeckFlag= false;
    	}
    	rs.close();
		stat.close();
		return BCHeckFlag;
    }
	
	
	/**
	 * Posts a captured IRR repayment bill (status '0'). It splits the fee part of the payment into
	 * fee interest and fee principal and, for the listed bank codes, attaches the term's fee
	 * amounts. It inserts a new bill of type "03" with deduct type "B" instead of updating the
	 * source bill, then updates schedule and balance, posts the ledger and recomputes the general
	 * ledger.
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Transaction code followed by the source bill number; the same string becomes the new
		// bill's number below, so the inserted bill never collides with its source.
		String sSerialNo = TransNo+BillNo;
		double Payfeeinte=0;
		double Payfeecorp=0;
		double Actualpayfeeinte=0;

		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		LoanBalance        LB  =new  LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus   LBS =new LoanBackStatus();
		// Each holder is put into its statement mode before any value is queued. The BackBill is
		// opened for insert here because a new bill row is written, not the source one updated.
		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		HashMap<String,AttributeField> vList = new  HashMap<String,AttributeField>();
		
		PreparedStatement PS;
		ResultSet RS;
		
		PS=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
		        "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"+
		        "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
		        "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,"+
		        "dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "+
		        " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		PS.setString(1,BillNo);
		RS=PS.executeQuery();
		// When no bill with this number has status '0', nothing is posted and only the holders and
		// statements are closed at the end.
		if(RS.next()){
			
			// The source bill's due and paid amounts of every component are copied under their
			// column names so the calculator and the ledger rules can read them from vList.
			SetInputPara(vList,"PayInte",RS.getDouble("PayInte"));
			SetInputPara(vList,"ActualInte",RS.getDouble("ActualInte"));
			SetInputPara(vList,"PayInnerInte",RS.getDouble("PayInnerInte"));
			SetInputPara(vList,"ActualInnerInte",RS.getDouble("ActualInnerInte"));
			SetInputPara(vList,"PayOverdueCorp",RS.getDouble("PayOverdueCorp"));
			SetInputPara(vList,"PayOutInte",RS.getDouble("PayOutInte"));
			SetInputPara(vList,"ActualOverdueCorp",RS.getDouble("ActualOverdueCorp"));
			SetInputPara(vList,"ActualOutInte",RS.getDouble("ActualOutInte"));
			SetInputPara(vList,"PayInnerInteFine",RS.getDouble("PayInnerInteFine"));
			SetInputPara(vList,"PayOutInteFine",RS.getDouble("PayOutInteFine"));
			SetInputPara(vList,"ActualInnerInteFine",RS.getDouble("ActualInnerInteFine"));
			SetInputPara(vList,"ActualOutInteFine",RS.getDouble("ActualOutInteFine"));
			SetInputPara(vList,"ActualPayAmount1",RS.getDouble("ActualPayAmount1"));
			SetInputPara(vList,"PayAmount1",RS.getDouble("PayAmount1"));
			
			SetInputPara(vList,"PayMoney",RS.getDouble("PayMoney"));
			SetInputPara(vList,"ActualPayMoney",RS.getDouble("ActualPayMoney"));
			SetInputPara(vList,"dcPayCorp",RS.getDouble("dcPayCorp"));
	        SetInputPara(vList,"dcActualCorp",RS.getDouble("dcActualCorp"));
	        SetInputPara(vList,"dcPayInte",RS.getDouble("dcPayInte"));
			SetInputPara(vList,"dcActualInte",RS.getDouble("dcActualInte"));
			SetInputPara(vList,"dcPayInnerFine",RS.getDouble("dcPayInnerFine"));
			SetInputPara(vList,"dcActualInnerFine",RS.getDouble("dcActualInnerFine"));
			SetInputPara(vList,"dcPayOutFine",RS.getDouble("dcPayOutFine"));
			SetInputPara(vList,"dcActualOutFine",RS.getDouble("dcActualOutFine"));
			SetInputPara(vList,"dcPayDate",RS.getString("dcPayDate"));
			SetInputPara(vList,"dcStatus",RS.getString("dcStatus"));
			SetInputPara(vList,"batchserialno",RS.getString("batchserialno"));
	        SetInputPara(vList,"TranSchannel", RS.getString("transchannel"));
			// Loads the loan balance row first, because the fee and cash-flow branches below test
			// its bank code.
			LB.SetLoanBalance(RS.getString("PutOutNo"), conn);
			
			
			// Reads the fee interest and fee principal still owed (due minus paid) for the bill's
			// term and prepayment number. When no schedule row matches, both stay 0 and the whole
			// fee payment goes to fee principal or fee interest by the branches below.
			PreparedStatement PS1=conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			PS1.setInt(1, RS.getInt("STerm"));
			PS1.setString(2, RS.getString("PutOutNo"));
			PS1.setInt(3, RS.getInt("AheadNum"));
			ResultSet Rs1=PS1.executeQuery();
			if(Rs1.next()){
				Payfeeinte=Rs1.getDouble("feeinte");
				Payfeecorp=Rs1.getDouble("feecorp");
			}
			Rs1.close();
			PS1.close();
			//实还金额小于应还金额时，先冲抵费用利息，剩余部分计入费用本金
			if(RS.getDouble("PayAmount1")>RS.getDouble("ActualpayAmount1")){
				// Computes what remains of the fee payment after all owed fee interest; that
				// remainder becomes fee principal. Example: 100 paid against 30 owed gives
				// PayFeeInte 30 and PayFeeCorp 70. Example: 20 paid against 30 owed gives -10, so
				// the else branch books all 20 as fee interest and 0 as fee principal.
				Actualpayfeeinte=RS.getDouble("ActualpayAmount1")-Payfeeinte;
				
				
				if(Actualpayfeeinte>0){
					
					// With no positive fee interest owed, the interest part is 0 and the whole
					// payment goes to fee principal. Example: 0 owed and 100 paid give PayFeeCorp
					// 100. The Pay* values are rounded to cents while the Actual* values keep full
					// precision.
					if(Payfeeinte>0){
						SetInputPara(vList,"PayFeeInte",NumberTools.round(Payfeeinte,2));
						SetInputPara(vList,"ActualPayfeeInte",Payfeeinte);
						SetInputPara(vList,"PayFeeCorp",NumberTools.round(Actualpayfeeinte,2));
						SetInputPara(vList,"ActualFeeCorp",Actualpayfeeinte);
					}
					else{
						SetInputPara(vList,"PayFeeInte",0);
						SetInputPara(vList,"ActualPayfeeInte",0);
						SetInputPara(vList,"PayFeeCorp",NumberTools.round(Actualpayfeeinte,2));
						SetInputPara(vList,"ActualFeeCorp",Actualpayfeeinte);
					}
				}
				else{
					SetInputPara(vList,"PayFeeInte",RS.getDouble("ActualpayAmount1"));
					SetInputPara(vList,"ActualPayfeeInte",RS.getDouble("ActualpayAmount1"));
					SetInputPara(vList,"PayFeeCorp",0);
					SetInputPara(vList,"ActualFeeCorp",0);
				}
				
				// For the three listed bank codes the cash flow is the sum of the four dc actual
				// amounts on the bill. For all other codes it is actual overdue principal plus the
				// three actual interest amounts.
				if("RL20160427000001".equals(LB.getBankCodeNo())||"RL20160801000001".equals(LB.getBankCodeNo())||"RL20160509000001".equals(LB.getBankCodeNo())){
					SetInputPara(vList,"PayCashFlow",RS.getDouble("dcActualCorp")+RS.getDouble("dcActualInte")+
							RS.getDouble("dcActualInnerFine")+RS.getDouble("dcActualOutFine"));
				}else{
					SetInputPara(vList,"PayCashFlow",RS.getDouble("ActualOverdueCorp")+RS.getDouble("ActualInte")+RS.getDouble("ActualInnerInte")+RS.getDouble("ActualOutInte"));
				}
			}
			else{
				// When the payment covers the full fee due, fee interest and fee principal are the
				// owed amounts from the schedule, not amounts derived from the payment.
				SetInputPara(vList,"PayFeeInte",NumberTools.round(Payfeeinte,2));
				SetInputPara(vList,"ActualPayfeeInte",Payfeeinte);
				SetInputPara(vList,"PayFeeCorp",NumberTools.round(Payfeecorp,2));
				SetInputPara(vList,"ActualFeeCorp",Payfeecorp);
				
				if("RL20160427000001".equals(LB.getBankCodeNo())||"RL20160801000001".equals(LB.getBankCodeNo())||"RL20160509000001".equals(LB.getBankCodeNo())){
					SetInputPara(vList,"PayCashFlow",RS.getDouble("dcActualCorp")+RS.getDouble("dcActualInte")+
							RS.getDouble("dcActualInnerFine")+RS.getDouble("dcActualOutFine"));
				}else{
					SetInputPara(vList,"PayCashFlow",RS.getDouble("ActualOverdueCorp")+RS.getDouble("ActualInte")+RS.getDouble("ActualInnerInte")+RS.getDouble("ActualOutInte"));
				}
				
				
			}
			// The penalty amount for the ledger is the bill's actual inner plus actual outer
			// penalty interest.
			if("RL20160509000001".equals(LB.getBankCodeNo())||"RL20160801000001".equals(LB.getBankCodeNo())){
				SetInputPara(vList,"PayFineAmt",RS.getDouble("ActualInnerInteFine")+RS.getDouble("ActualOutInteFine"));
			}else{
				SetInputPara(vList,"PayFineAmt",RS.getDouble("ActualInnerInteFine")+RS.getDouble("ActualOutInteFine"));
			}
			
			// The manager-fee values are read back from vList so they equal whichever fee split
			// branch above was taken.
			SetInputPara(vList, "ManagerFeeCorp", getDoubleInputPara(vList, "ActualFeeCorp"));
			SetInputPara(vList, "ManagerFeeInte", getDoubleInputPara(vList, "ActualPayfeeInte"));
			
			System.out.println("##########################="+getDoubleInputPara(vList, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(vList, "ActualPayfeeInte"));
			
			// Bill type "03" and deduct type "B" are fixed whatever the source bill's type. The
			// accounting date comes from the source bill, not from the AccDate parameter.
			SetInputPara(vList,"TransNo",TransNo);
			SetInputPara(vList,"BillNo",TransNo+BillNo);
			SetInputPara(vList,"SerialNo",sSerialNo);
			SetInputPara(vList,"AccDate",RS.getString("AccDate"));
			SetInputPara(vList,"DeductType","B");
			SetInputPara(vList,"PutOutNo",RS.getString("PutOutNo"));
			SetInputPara(vList,"STerm",RS.getInt("STerm"));
			SetInputPara(vList,"AheadNum",RS.getInt("AheadNum"));
			SetInputPara(vList,"BillType","03");
			SetInputPara(vList,"PayDate",RS.getString("PayDate"));
			SetInputPara(vList,"SendDate",RS.getString("SendDate"));

			SetInputPara(vList,"Currency",LB.getCurrency());
			SetInputPara(vList,"OrgID",LB.getOrgID());
			SetInputPara(vList,"LoanTerm",LB.getLoanTerm());
			SetInputPara(vList,"BusinessType",LB.getBusinessType());
			SetInputPara(vList,"GracePeriod",LB.getGracePeriod());
			SetInputPara(vList,"CustomerType",LB.getCustomerType());
			SetInputPara(vList,"BankCodeNo",LB.getBankCodeNo());
			// These three fees start at 0, so the calculator sees zero unless the bank-code branch
			// below replaces them.
			SetInputPara(vList, "MonyInte", 0);//手续费应还利息
			SetInputPara(vList, "PayMonyInte", 0);//手续费实还利息
			SetInputPara(vList, "ConFeeInte", 0);//咨询费实还利息
			SetInputPara(vList,"TopBusinessType",LB.getTopBusinessType());
			
			checkFinsh(RS.getString("PutOutNo"),RS.getInt("STerm"), RS.getInt("AheadNum"), RS.getDouble("ActualOverdueCorp"), RS.getDouble("ActualInte"), RS.getDouble("ActualInnerInte"),
					RS.getDouble("ActualOutInte"), RS.getDouble("ActualInnerInteFine"), RS.getDouble("ActualOutInteFine"), RS.getDouble("ActualPayAmount1"), conn);
			// "1" means checkAGVFee found no credited fee posting for this term, which is required
			// before the term's fees are passed on.
			String check=checkAGVFee(RS.getString("PutOutNo"), RS.getInt("STerm"), RS.getInt("AheadNum"), conn);
        	// Fee amounts of the term, matched on term and loan only, not on prepayment number. If
        	// several rows match, the first one returned is used; with none, all three stay 0.
        	PreparedStatement ps_a = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
    		ps_a.setInt(1,RS.getInt("STerm"));
    		ps_a.setString(2,RS.getString("PutOutNo"));
    		ResultSet rs = ps_a.executeQuery();
			double MonyInte=0;
        	double PayMonyInte=0;
        	double ConFeeInte=0;
    		if(rs.next()){
    			MonyInte =rs.getDouble("feedeferredvalue");
    			PayMonyInte = rs.getDouble("feeinte");
    			ConFeeInte = rs.getDouble("confee");
    		} 
    		rs.close();
    		ps_a.close();
			String nowDay = "";
			String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
			PreparedStatement ps_day = conn.prepareStatement(sql);
			ps_day.setString(1, RS.getString("PutOutNo"));
			ResultSet rs_day = ps_day.executeQuery();
			if (rs_day.next()) {
				nowDay = DataConvert.toString(rs_day.getString("PayDate"));
			}
			rs_day.close();
			ps_day.close();
			if (nowDay == "") {
				nowDay = AccDate;
			}
        	// The term's deferred fee value, fee interest and consultation fee are passed, each
        	// rounded to cents, only when check is "1" and the bank code is in one of the listed
        	// groups. Otherwise they stay at the zeros set above.
        	if("1".equals(check)  && (LB.getBankCodeNo().equals("RL20160427000001") || LB.getBankCodeNo().equals("RL20160509000001")
        			|| LB.getBankCodeNo().equals("RL20160801000001") || LB.getBankCodeNo().equals("RL20160418000001") || LB.getBankCodeNo().equals("RL20141128000002")
        			|| LB.getBankCodeNo().equals("RL20150105000002") || LB.getBankCodeNo().equals("RL20160413000004") || LB.getBankCodeNo().equals("RL20150331000005") 
        			|| LB.getBankCodeNo().equals("RL20160602000001") || LB.getBankCodeNo().equals("RL20151021000002") || LB.getBankCodeNo().equals("RL20151127000001"))) {
        		SetInputPara(vList,"MonyInte",NumberTools.round(MonyInte,2));
				SetInputPara(vList,"PayMonyInte",NumberTools.round(PayMonyInte,2));
				SetInputPara(vList, "ConFeeInte", NumberTools.round(ConFeeInte,2));
        	}else if("1".equals(check) && (LB.getBankCodeNo().equals("RL20150629000003") || LB.getBankCodeNo().equals("RL20151110000001")|| LB.getBankCodeNo().equals("RL20151214000001")) ){
        		SetInputPara(vList,"MonyInte",NumberTools.round(MonyInte,2));
				SetInputPara(vList,"PayMonyInte",NumberTools.round(PayMonyInte,2));
				SetInputPara(vList, "ConFeeInte", NumberTools.round(ConFeeInte,2));
        	}else if("1".equals(check)&& (LB.getBankCodeNo().equals("RL20151210000001"))){
        		SetInputPara(vList,"MonyInte",NumberTools.round(MonyInte,2));
				SetInputPara(vList,"PayMonyInte",NumberTools.round(PayMonyInte,2));
				SetInputPara(vList, "ConFeeInte", NumberTools.round(ConFeeInte,2));
        	}
			// CalcBackBill fills the new bill from vList; the source bill's batch serial number
			// then overrides whatever value it set.
			CalcLoanPay CLP=new CalcLoanPay(); 
			CLP.CalcBackBill(vList, BB);
			BB.setBatchSerialNo(getStringInputPara(vList, "batchserialno"));
			
			// The schedule change uses the IRR status calculation. The queued order is schedule
			// update, bill insert, then balance update.
			CLP.CalcLoanIRRBackStatus(vList, LBS);
			LBS.UpdateSql();
			BB.InsertBackBill();
			LB.UpdateLoanBalance();
			
			// LedgerDeal runs after the calculators, so the registered LoanBalance and BackBill
			// already carry the computed values when the ledger rules read them.
			LedgerDeal(LD, LG, vList, register("LoanBalance", LB).register("BackBill", BB));
			
			// Nothing reaches the database before these flushes. The business tables are written
			// first, then ledger detail and ledger general.
			BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			BB.executeBatch();
			// Runs only after all batches are flushed, so the recomputation works on the rows just
			// written for this loan.
			UpdateLedgerGeneral ULG =new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(getStringInputPara(vList, "PutOutNo"), conn);
		}
		// The holders are closed whether or not a bill was found.
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(RS!=null){
			RS.close();
		}
		if(PS!=null){
			PS.close();
		}
		
	}
	
	
        /**
         * Posts a captured manual repayment bill (status '0'). After the duplicate check it
         * updates the source bill in place, updates the term schedule and the loan balance and
         * status, and posts the ledger. For transactions 2401 and 2001 it then runs a second
         * schedule pass.
         */
        public void HandPayAcc(String TransNo,String BillNo,String DeductType,Connection conn)throws Exception{
        	
            String sSerialNo = TransNo+BillNo;
            
            LedgerDetail       LD  =new LedgerDetail();
            LedgerGeneral      LG  =new LedgerGeneral ();
            LoanBalance        LB  =new  LoanBalance();
            BackBill BB=new BackBill();
            LoanBackStatus   LBS =new LoanBackStatus();
            BB.OpenUpdateBackBill(conn);
            LBS.OpenUpdateSql(conn);
            LBS.OpenInsertLoanBackStatus(conn);
            LB.OpenUpdateLoanBalance(conn);
            LD.OpenInsertLedgerDetail(conn);
            LG.OpenUpAndInLedgerGeneral(conn);
            
            PreparedStatement PS;
            ResultSet RS;
            
    		PS=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
    		        "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"+
    		        "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
    		        "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,"+
    		        "dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "+
    		        " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
            PS.setString(1,BillNo);
            RS=PS.executeQuery();
            if(RS.next()){
                //校验还款金额
            	if(check(RS.getString("PutOutNo"), RS.getInt("STerm"), RS.getInt("AheadNum"), RS.getDouble("ActualOverdueCorp"), RS.getDouble("ActualInte"), RS.getDouble("ActualInnerInte"),
            			RS.getDouble("ActualOutInte"), RS.getDouble("ActualInnerInteFine"), RS.getDouble("ActualOutInteFine"), conn)){
            		// check returns true when no open, due schedule row can absorb the bill's
            		// amounts. Posting stops here so the same bill is not applied twice.
            		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            	}
            	HashMap<String,AttributeField> vList = new  HashMap<String,AttributeField>();
        		SetInputPara(vList,"TransNo",TransNo);
            	SetInputPara(vList,"BillNo",BillNo);
            	SetInputPara(vList,"SerialNo",sSerialNo);
            	SetInputPara(vList,"AccDate",RS.getString("AccDate"));
        		SetInputPara(vList,"DeductType","S");
        		SetInputPara(vList,"PutOutNo",RS.getString("PutOutNo"));
        		SetInputPara(vList,"STerm",RS.getInt("STerm"));
        		SetInputPara(vList,"AheadNum",RS.getInt("AheadNum"));        		
        		SetInputPara(vList,"BillType",RS.getString("BillType"));
        		SetInputPara(vList,"PayDate",RS.getString("PayDate"));
        		SetInputPara(vList,"SendDate",RS.getString("SendDate"));

            	// Loan details are loaded only after the duplicate check passed, and they fill the
            	// remaining map entries.
            	LB.SetLoanBalance(getStringInputPara(vList, "PutOutNo"), conn);
            	
            	SetInputPara(vList,"Currency",LB.getCurrency());
            	SetInputPara(vList,"OrgID",LB.getOrgID());
            	SetInputPara(vList,"LoanTerm",LB.getLoanTerm());
            	SetInputPara(vList,"BusinessType",LB.getBusinessType());
            	SetInputPara(vList,"GracePeriod",LB.getGracePeriod());
            	SetInputPara(vList,"CustomerType",LB.getCustomerType());
            	SetInputPara(vList,"BankCodeNo", LB.getBankCodeNo());
            	SetInputPara(vList,"PayInte",RS.getDouble("PayInte"));
            	SetInputPara(vList,"ActualInte",RS.getDouble("ActualInte"));
            	SetInputPara(vList,"PayInnerInte",RS.getDouble("PayInnerInte"));
            	SetInputPara(vList,"ActualInnerInte",RS.getDouble("ActualInnerInte"));
            	SetInputPara(vList,"PayOverdueCorp",RS.getDouble("PayOverdueCorp"));
            	SetInputPara(vList,"PayOutInte",RS.getDouble("PayOutInte"));
            	SetInputPara(vList,"ActualOverdueCorp",RS.getDouble("ActualOverdueCorp"));
            	SetInputPara(vList,"ActualOutInte",RS.getDouble("ActualOutInte"));
            	SetInputPara(vList,"PayInnerInteFine",RS.getDouble("PayInnerInteFine"));
            	SetInputPara(vList,"PayOutInteFine",RS.getDouble("PayOutInteFine"));
            	SetInputPara(vList,"ActualInnerInteFine",RS.getDouble("ActualInnerInteFine"));
            	SetInputPara(vList,"ActualOutInteFine",RS.getDouble("ActualOutInteFine"));
            	SetInputPara(vList,"ActualPayAmount1",RS.getDouble("ActualPayAmount1"));
            	SetInputPara(vList,"PayAmount1",RS.getDouble("PayAmount1"));
            	SetInputPara(vList,"PayMoney",RS.getDouble("PayMoney"));
            	SetInputPara(vList,"ActualPayMoney",RS.getDouble("ActualPayMoney"));
            	SetInputPara(vList,"dcPayCorp",RS.getDouble("dcPayCorp"));
            	SetInputPara(vList,"dcActualCorp",RS.getDouble("dcActualCorp"));
            	SetInputPara(vList,"dcPayInte",RS.getDouble("dcPayInte"));
            	SetInputPara(vList,"dcActualInte",RS.getDouble("dcActualInte"));
            	SetInputPara(vList,"dcPayInnerFine",RS.getDouble("dcPayInnerFine"));
            	SetInputPara(vList,"dcActualInnerFine",RS.getDouble("dcActualInnerFine"));
            	SetInputPara(vList,"dcPayOutFine",RS.getDouble("dcPayOutFine"));
            	SetInputPara(vList,"dcActualOutFine",RS.getDouble("dcActualOutFine"));
            	SetInputPara(vList,"dcPayDate",RS.getString("dcPayDate"));
            	SetInputPara(vList,"dcStatus",RS.getString("dcStatus"));
            	
            	SetInputPara(vList,"TopBusinessType",LB.getTopBusinessType());
            	SetInputPara(vList,"TranSchannel", RS.getString("transchannel"));
            	
            	// For transaction 2701 the total principal plus interest of all type '11' bills of
            	// the loan is passed as PaySum. nvl makes it 0 when the loan has no such bill.
            	if(TransNo.equals("2701")){
            		PreparedStatement ps = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
	                ps.setString(1, LB.getPutOutNo());
			        ResultSet rs = ps.executeQuery();
			        double paySum = 0d;
			        if(rs.next()){paySum = rs.getDouble("paySum");}
			        rs.close();
		            SetInputPara(vList, "PaySum", paySum);
            	}
            	
            	CalcLoanPay CLP=new CalcLoanPay(); 
                CLP.CalcBackBill(vList, BB);
                // The schedule update is flushed at once, before CalcLoanBalanceLoanStatus runs
                // with the connection. The other holders are flushed only after the ledger
                // posting.
                CLP.CalcLoanBackStatus(vList, LBS);
            	LBS.UpdateSql();
            	LBS.executeBatch();
            	CLP.CalcLoanBalanceLoanStatus(vList, LB, conn);
        		BB.UpdateBackBill();
        		LB.UpdateLoanBalance();
            	LedgerDeal(LD, LG, vList, register("LoanBalance", LB).register("BackBill", BB));
            	BB.executeBatch();
            	LB.executeBatch();
            	LD.executeBatch();
            	LG.executeBatch();
            	
            	// Transactions 2401 and 2001 run CalcLoanPay2.LoanBackStatus after the ledger
            	// batches and before the general ledger is recomputed.
            	if (TransNo.equals("2401") || TransNo.equals("2001")) {
            		new CalcLoanPay2().LoanBackStatus(vList, conn);
            	}
            	
            	UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
            	ULG.HandLedgerGeneral(getStringInputPara(vList, "PutOutNo"), conn);
            }

            BB.close();
            LBS.close();
            LB.close();
            LD.close();
            LG.close();
            if(RS!=null){
                RS.close();
    			
    		}
    		if(PS!=null){
    			PS.close();
    		}

				               
        }

    /**
     * Books an automatic payoff bill (type "08") for one loan. It finds the days of fee accrual
     * since the last due term and prorates the next term's fees by them. It derives the payoff,
     * substitution, loss and fee amounts from business_putout, the schedule and ledger balances,
     * stores the total fee due on business_putout, and inserts the bill with its ledger entries.
     */
    public void AutoPayOff(String sTransNo,String PutOutSerialNo,String sPutOutNo,String Accdate,Connection connection) throws Exception{
    	
    	String sSql="";
    	LedgerDetail       LD  =new LedgerDetail();
    	LedgerGeneral      LG  =new LedgerGeneral ();
        LoanBalance        LB  =new  LoanBalance();
        BackBill BB=new BackBill();

        LB.OpenUpdateLoanBalance(connection);
        LD.OpenInsertLedgerDetail(connection);
        LG.OpenUpAndInLedgerGeneral(connection);
        BB.OpenInsertBackBill(connection);
        
        HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
        PreparedStatement PS,PSO;
		ResultSet RSS,rso;
		String Occurdate="";
		String Startpaydate=Accdate;//原始记账日期，Accdate后面可能被改写
        // Latest occurrence date of transaction 700101 for the loan. One day is added below, and
        // the result replaces Accdate when the loan is past its not-interest-bearing days.
        sSql="select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		PS=connection.prepareStatement(sSql);
		PS.setString(1,sPutOutNo);
		RSS=PS.executeQuery();
		if(RSS.next()){
			Occurdate=RSS.getString("occurdate");
		}
		RSS.close();
		PS.close();
		Occurdate=DateTools.getRelativeDate(Occurdate,"D",1);
		String nowDay = "";
		// Earliest unpaid schedule date on or before Accdate, i.e. the pay date of the oldest
		// overdue term.
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(Accdate)+"' ";
		PS = connection.prepareStatement(sql);
		PS.setString(1, sPutOutNo);
		RSS = PS.executeQuery();
		if (RSS.next()) {
			nowDay = DataConvert.toString(RSS.getString("PayDate"));
		}
		RSS.close();
		PS.close();
		if (nowDay == "") {
			nowDay = Accdate;
		}
		
		// dif is the number of days from that oldest unpaid pay date to Accdate. Example: oldest
		// unpaid 40 days back and getNotCalInte returning 30 give 40 > 30. Accdate then moves to
		// the day after the last 700101 entry for the queries below, while Startpaydate keeps the
		// original date.
		int dif = DateTools.getDays(nowDay, Accdate);
		LB.SetLoanBalance(sPutOutNo, connection);
		// Number of not-interest-bearing days for the loan's bank code; LB must be loaded first
		// because its bank code is the lookup key.
		int nap = new GetLedgerDetailList().getNotCalInte(LB.getBankCodeNo(), connection);
		
		if(dif > nap){
			//超过不计息天数时，按最近一次700101交易的次日计算
			Accdate = Occurdate;
		}
		
		// Next term after the last one due before Accdate. The subquery takes the highest term
		// number with a pay date before Accdate, ignoring term 999, and adds 1; nvl makes it term
		// 1 when none is due yet. Its day count, deferred fee value, fee interest, fee principal
		// and pay date feed the proration below.
		sSql="select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((nvl(max(sterm),0)+1)) from loanback_status where putoutno=? and sterm<>999 and paydate<?) and putoutno=?";
		PSO=connection.prepareStatement(sSql);
		PSO.setString(1,sPutOutNo);
		PSO.setString(2,Accdate);
		PSO.setString(3,sPutOutNo);
		rso=PSO.executeQuery();
		// The payoff bill's STerm and AheadNum stay 0; the schedule queries never set them.
		int putoutday = 0;
		int sTerm = 0;
		int ahendum = 0;
		double feedeferredvalue = 0;
		double feeinte = 0;
		double confeeremain = 0;
		double FeeCorp=0;
		String nowTerm="";
		String nowdena="";
		if(rso.next()){
			putoutday = rso.getInt("putoutday");
			feedeferredvalue = rso.getDouble("feedeferredvalue");
			feeinte = rso.getDouble("feeinte");
			FeeCorp=rso.getDouble("FeeCorp");
			nowTerm = rso.getString("paydate");
		}else{
			// A divisor of 1 keeps every later x / putoutday * days finite, while all the fees it
			// divides stay 0.
			putoutday = 1;//无下一期记录时各项费用均为0，折算结果为0
		}
		rso.close();
		PSO.close();
        // When the next term's pay date equals Accdate and dif is exactly 80, that term's three
        // fees are dropped, so nothing is prorated from it.
        if(nowTerm.equals(Accdate) && dif == 80){
	        feedeferredvalue = 0;
	        feeinte=0;
	        FeeCorp=0;
	    }
		
		// If no term-1 row is dated on or after the original accounting date, the divisor becomes
		// a flat 30 instead of the row's day count. Example: fee interest 60 with 10 elapsed days
		// then accrues 60 / 30 * 10 = 20.
		sql = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+StringEscapeUtils.escapeSql(Startpaydate)+"' and sterm='1' ";
		PS = connection.prepareStatement(sql);
		PS.setString(1, sPutOutNo);
		RSS = PS.executeQuery();
		if (!RSS.next()) {
			putoutday = 30;
		}
		RSS.close();
		PS.close();
		
		// Last term due by Accdate. Its pay date starts the accrual period and its remaining
		// consultation fee becomes ConFeeInte. With no such term, nowdena stays empty and days are
		// counted from the putout date. Example: last due term 12 days before Accdate gives days
		// 12.
		sSql="select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and sterm<>999 and paydate<=?) and putoutno=?";
		PSO=connection.prepareStatement(sSql);
		PSO.setString(1,sPutOutNo);
		PSO.setString(2,Accdate);
		PSO.setString(3,sPutOutNo);
		rso=PSO.executeQuery();
		if(rso.next()){
			nowdena=rso.getString("paydate");
			confeeremain=rso.getDouble("confeeremain");
		}
		rso.close();
		PSO.close();
		
		double payoutfine = 0;
		double overduebalance = 0;//逾期余额
		double PayInnerIntes = 0;
		double TolAMT= 0;
		double Payamt = 0;
		double FeeCorpBal = 0;
		double Limitsum=0;
		double holdbalances = 0;
		double CorpInteSum = 0;
		double holdbalance = 0;
		double paydrawfinefine = 0;
		// TolAMT is overdue balance plus inner interest plus both penalty interests on the
		// business_putout row. It is the payoff amount only for transfer mode "1".
		sql="select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		PS=connection.prepareStatement(sql);
		PS.setString(1,PutOutSerialNo);
		RSS=PS.executeQuery();
		if(RSS.next()){
			overduebalance = RSS.getDouble("OverDueBalance");
			PayInnerIntes = RSS.getDouble("PayInnerInte");
			holdbalance=RSS.getDouble("holdbalance");
			TolAMT = RSS.getDouble("TolAMT");
			Limitsum=RSS.getDouble("Limitsum");
			payoutfine=RSS.getDouble("PayOutFine");
			paydrawfinefine =RSS.getDouble("PayInteFine");
		}
		RSS.close();
		PS.close();
		
		double CorpFeeSumSrc = 0;
		double InteSumSrc = 0;
		double TolPayDrawFineFine = 0;
		// Fee principal and fee interest still owed on terms due before Accdate. They are added
		// below to the prorated part of the next term to give the fee total to collect.
		sql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <? and sterm<>999 and putoutno=?";
		PS = connection.prepareStatement(sql);
		PS.setString(1, Accdate);
		PS.setString(2, sPutOutNo);
		RSS = PS.executeQuery();
		if(RSS.next()){
			CorpFeeSumSrc = RSS.getDouble("corp");
			InteSumSrc = RSS.getDouble("Inte");
		}
		RSS.close();
		PS.close();
		
		//从最近一个已到期还款日起计算天数，无已到期期次时从放款日起算
		int days = DateTools.getDays("".equals(nowdena)?LB.getPutOutDate():nowdena, Accdate);
		// A fresh bill number; the serial number is the transaction code followed by it.
		String PaySSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);//产生还款流水号
		SetInputPara(vInputData,"TransNo",sTransNo);
		SetInputPara(vInputData,"BillNo",PaySSerialNo);
		SetInputPara(vInputData,"SerialNo",sTransNo+PaySSerialNo);
		// The bill keeps the original accounting date even when Accdate was moved above. SendDate
		// appends characters 11 to 18 of the current timestamp string.
		SetInputPara(vInputData,"AccDate",Startpaydate);
		SetInputPara(vInputData,"DeductType","S");
		SetInputPara(vInputData,"PutOutNo",sPutOutNo);
		SetInputPara(vInputData,"STerm",sTerm);
		SetInputPara(vInputData,"AheadNum",ahendum);
		SetInputPara(vInputData,"BillType","08");
		SetInputPara(vInputData,"PayDate",nowdena);
		SetInputPara(vInputData,"SendDate",Startpaydate+" "+StringFunction.getTodayNow().substring(11,19));
		
    	SetInputPara(vInputData,"Currency",LB.getCurrency());
    	SetInputPara(vInputData,"OrgID",LB.getOrgID());
    	SetInputPara(vInputData,"LoanTerm",LB.getLoanTerm());
    	SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
    	SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
    	SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
    	SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
    	SetInputPara(vInputData,"TopBusinessType",LB.getTopBusinessType());
		// Prorated fees are the term amount divided by its day count, times the elapsed days,
		// rounded to cents. Example: deferred fee 90, putoutday 30 and days 10 give MonyInte
		// 30.00; fee interest 45 gives PayMonyInte 15.00. ConFeeInte is the remaining consultation
		// fee, not prorated.
		SetInputPara(vInputData,"MonyInte", NumberTools.round(feedeferredvalue/ putoutday*days,2));
		SetInputPara(vInputData,"PayMonyInte", NumberTools.round(feeinte / putoutday*days,2));
		SetInputPara(vInputData,"ConFeeInte", NumberTools.round(confeeremain,2));
		
		double dcpayoutfinebal = 0;
		// Ledger balances keyed by subject number. Two subjects are read when the map has any
		// entry; otherwise both amounts stay 0.
		HashMap balanceMap = LedgerGeneral.getBalance(LB.getPutOutNo(), connection);
		if(balanceMap.size() > 0){
			dcpayoutfinebal = NumberTools.toDouble(((Double) balanceMap.get("240101002")).doubleValue());
			FeeCorpBal = NumberTools.toDouble(((Double) balanceMap.get("112201009")).doubleValue());
		}
		
		// Outstanding principal and interest (all four components, due minus paid) over terms
		// dated before the original accounting date, used as the held amount for mode "2".
		sql = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.sterm<>999 and ls.paydate<?";
		PS = connection.prepareStatement(sql);
		PS.setString(1, sPutOutNo);
		PS.setString(2, Startpaydate);
		RSS = PS.executeQuery();
		if(RSS.next()){
			CorpInteSum = RSS.getDouble("CorpInte");
		}
		PS.close();
		RSS.close();
		
		// For transfer modes "3" and "4" the sum is replaced by the outstanding dc amounts over
		// all terms regardless of date. The outstanding dc penalties are kept for the substitution
		// amount.
		if("3".equals(LB.getTransModle())||"4".equals(LB.getTransModle())){
			sql = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ";
			PS = connection.prepareStatement(sql);
			PS.setString(1, sPutOutNo);
			RSS = PS.executeQuery();
			if(RSS.next()){
				CorpInteSum = RSS.getDouble("CorpInte");
				TolPayDrawFineFine = RSS.getDouble("PayOutAmt");
			}
			PS.close();
			RSS.close();
		}
		// Only transfer modes "2", "3" and "4" carry a held principal-and-interest amount; any
		// other mode leaves it 0.
		if("2".equals(LB.getTransModle())||"3".equals(LB.getTransModle())||"4".equals(LB.getTransModle())){
			holdbalances = CorpInteSum;
		}
		
		// Deferred fee still to release is the ledger deferred fee balance minus the prorated
		// deferred fee. Example: balance 200 and prorated 30 give 170.
		SetInputPara(vInputData, "PayDeferFee", NumberTools.round(dcpayoutfinebal-feedeferredvalue/ putoutday*days,2));
		// Only transfer mode "1" pays out TolAMT; every other mode passes 0 for both PayDaiAmt and
		// PayAmt.
		if("1".equals(LB.getTransModle())){
			Payamt = TolAMT;
		}
		SetInputPara(vInputData, "PayDaiAmt",NumberTools.round(Payamt,2));
		SetInputPara(vInputData, "PayAmt",NumberTools.round(Payamt,2));
		// Fee principal to collect is the fee principal ledger balance, minus overdue fee
		// principal, minus the prorated part of the next term's fee principal. Example: balance
		// 500, overdue 100, and next-term fee principal 60 over 30 days with 10 elapsed give 500 -
		// 100 - 20 = 380.
		SetInputPara(vInputData, "PayCorpAmt",NumberTools.round(FeeCorpBal-CorpFeeSumSrc-FeeCorp/ putoutday*days,2));
		SetInputPara(vInputData, "PayDeferFeeAmt",NumberTools.round(dcpayoutfinebal-feedeferredvalue/ putoutday*days,2));
		// InteLost is the inner interest on business_putout minus its held balance.
		double InteLost = PayInnerIntes -holdbalance;
		SetInputPara(vInputData, "PayCorpFeeAmt",NumberTools.round(FeeCorpBal-CorpFeeSumSrc-FeeCorp/ putoutday*days,2));
		SetInputPara(vInputData, "PayDaiCorpInteAmt",NumberTools.round(holdbalances,2));
		// Outside modes "3" and "4", the substitution amount is Limitsum + InteLost + held amount
		// + both fines, and the account amount is the same without the held amount. Example: 1000,
		// 20, 300, 5 and 5 give 1330 and 1030.
		if(!"3".equals(LB.getTransModle()) && !"4".equals(LB.getTransModle())){
			SetInputPara(vInputData, "PayDaiChangAmt",NumberTools.round(Limitsum+InteLost+holdbalances+payoutfine+paydrawfinefine,2));
			SetInputPara(vInputData, "PayAcountAmt",NumberTools.round(Limitsum+InteLost+payoutfine+paydrawfinefine,2));
		}
		else{
			// Modes "3" and "4" build the substitution amount from overdue balance, inner
			// interest, outstanding dc penalties and both fines instead. The account amount
			// subtracts the held amount and is rounded; the substitution amount is left unrounded.
			SetInputPara(vInputData, "PayDaiChangAmt",overduebalance+PayInnerIntes+TolPayDrawFineFine+payoutfine+paydrawfinefine);
			SetInputPara(vInputData, "PayAcountAmt",NumberTools.round(overduebalance+PayInnerIntes+TolPayDrawFineFine+payoutfine+paydrawfinefine-holdbalances,2));
		}
		// The Limitsum, InteLost and held terms cancel out. What remains is fee principal balance
		// minus prorated fee principal, minus deferred fee balance, minus prorated deferred fee.
		// Example: 500 - 20 - 200 - 30 = 250.
		SetInputPara(vInputData, "PayLossAmt", Limitsum+InteLost+FeeCorpBal-FeeCorp/putoutday*days+holdbalances-dcpayoutfinebal-feedeferredvalue/putoutday*days-(Limitsum+InteLost+holdbalances));

		// Stores on business_putout the fee interest and fee principal still to collect: the
		// amount owed on due terms plus the prorated next-term amount. IrrRepayLoan later reads
		// these two columns and subtracts whatever a payment covers.
		PS = connection.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		PS.setDouble(1, InteSumSrc+feeinte/putoutday * days);
		PS.setDouble(2, CorpFeeSumSrc+FeeCorp/putoutday*days);
		PS.setString(3, PutOutSerialNo);
		PS.executeUpdate();
		PS.close();

		// CalcAheadPay turns the map into the bill, which is inserted with its ledger entries. No
		// schedule or balance update is queued here, and the general ledger is not recomputed.
		CalcAheadPay CLP=new CalcAheadPay();
		CLP.CalcBackBill(vInputData, BB);
		  
		BB.InsertBackBill();
			
		LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
		
		LD.executeBatch();
		LG.executeBatch();
		BB.executeBatch();
        LB.close();
        LD.close();
        LG.close();
        BB.close();
	}


/**
 * Books a type "07" repayment bill for an IRR payoff, using a LoanBalance the caller already
 * loaded. ActualCurrentCorp is applied in order to fee interest, fee principal, the two penalties
 * and default principal, and any rest becomes PayDaiAmt. The fee totals on business_putout are
 * then reduced by what was covered.
 */
public void IrrRepayLoan(String sTransNo,String sPutOutNo,double ActualCurrentCorp,double ActualDefaultCorp,double ActualOutInteFine,double ActuaLinnerInteFine,LoanBalance LB,String sAccdate,String RepayType ,Connection conn) throws Exception{
        
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		BackBill BB=new BackBill();

		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);
		 
		HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
		double tPayFeeinte=0;
		double tPayFeecorp=0;
		double PayDaiAmt=0;
		PreparedStatement ps_repay;
        ResultSet rs_repay;
		String sSql = "";
		// Fee interest and fee principal still to collect, as stored in the business_putout
		// columns AutoPayOff writes. Both stay 0 when no row matches.
		sSql="select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
		ps_repay=conn.prepareStatement(sSql);
		ps_repay.setString(1,sPutOutNo);
		rs_repay=ps_repay.executeQuery();
		if(rs_repay.next()){
			tPayFeeinte=NumberTools.round(rs_repay.getDouble("payfeeinte"), 2);
			tPayFeecorp=NumberTools.round(rs_repay.getDouble("payfeecorp"), 2);
		}
		rs_repay.close();
		ps_repay.close();
		String SerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);//产生还款流水号
		SetInputPara(vInputData,"TransNo",sTransNo);
		SetInputPara(vInputData,"BillNo",SerialNo);
		SetInputPara(vInputData,"SerialNo",sTransNo+SerialNo);
		SetInputPara(vInputData,"AccDate",sAccdate);
		SetInputPara(vInputData,"DeductType","S");
		SetInputPara(vInputData,"PutOutNo",sPutOutNo);
		SetInputPara(vInputData,"STerm",LB.getSTerm());
		SetInputPara(vInputData,"AheadNum","0");
		SetInputPara(vInputData,"BillType","07");
		SetInputPara(vInputData,"PayDate", sAccdate);
		SetInputPara(vInputData,"SendDate", sAccdate +" "+StringFunction.getTodayNow().substring(11,19));
		
		SetInputPara(vInputData,"Currency",LB.getCurrency());
		SetInputPara(vInputData,"OrgID",LB.getOrgID());
		SetInputPara(vInputData,"LoanTerm",LB.getLoanTerm());
    	SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
    	SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
    	SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
    	SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
    	SetInputPara(vInputData,"TopBusinessType",LB.getTopBusinessType());
    	//ActualCurrentCorp依次冲抵费用利息、费用本金、ActualOutInteFine、ActuaLinnerInteFine、ActualDefaultCorp，剩余部分代发
    	double remain;
    	double PayFeeinte;
    	double PayFeecorp;
    	double PayForSum;
		// Example: payment 500 against fee interest 50, fee principal 100, outer fine 20, inner
		// fine 30 and default principal 200. The remainder goes 450, 350, 330, 300; PayForSum is
		// 200 and the last 100 becomes PayDaiAmt. An amount exactly equal to a step takes the else
		// branch and leaves 0.
		if(ActualCurrentCorp > tPayFeeinte){
			remain= ActualCurrentCorp - tPayFeeinte;
			PayFeeinte=tPayFeeinte;
		}
		else{
			PayFeeinte= ActualCurrentCorp;
			remain=0;
		}
		if(remain > tPayFeecorp){
			remain= remain - tPayFeecorp;
			PayFeecorp= tPayFeecorp;
		}
		else{
			PayFeecorp= remain;
			remain=0;
		}
		// The penalties only reduce the remainder; they are not taken from this split but passed
		// unchanged below.
		if(remain > ActualOutInteFine){
			remain= remain - ActualOutInteFine;
		}
		else{
			remain=0;
		}
		if(remain > ActuaLinnerInteFine){
			remain= remain - ActuaLinnerInteFine;
		}
		else{
			remain=0;
		}
		if(remain > ActualDefaultCorp){
			remain= remain - ActualDefaultCorp;
			PayForSum= ActualDefaultCorp;
		}
		else{
			PayForSum= remain;
			remain=0;
		}
		if(remain > 0)
			PayDaiAmt=remain;
		
		
		SetInputPara(vInputData,"PayFeeCorp",NumberTools.round(PayFeecorp,2));
		SetInputPara(vInputData,"PayFeeInte",NumberTools.round(PayFeeinte,2));
		
		SetInputPara(vInputData,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
		SetInputPara(vInputData,"PayForSum",NumberTools.round(PayForSum,2));
		SetInputPara(vInputData,"ActualOutinteFine",ActualOutInteFine);
		SetInputPara(vInputData,"ActuaLinnerInteFine",ActuaLinnerInteFine);
		
		// Subtracts the covered amounts so a later call sees only what is still owed. Example:
		// stored fee interest 50 fully covered leaves 0.
		ps_repay = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		ps_repay.setDouble(1,PayFeeinte);
		ps_repay.setDouble(2,PayFeecorp);
		ps_repay.setString(3, sPutOutNo);
		ps_repay.executeUpdate();
		ps_repay.close();
		CalcAheadPay CLP=new CalcAheadPay();
		CLP.CalcBackBill(vInputData, BB);
		BB.InsertBackBill();
		LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
		
    	LD.executeBatch();
    	LG.executeBatch();
    	BB.executeBatch();
    	LB.close();
   		LD.close();
    	LG.close();
   		BB.close();
        
}

/**
 * Books the fee bill of a disbursement. Fee totals are read from the loan balance and its fee list
 * and the ledger entries are posted; then insertBackBillDC writes a type "01" bill holding the fee
 * amounts. Any exception rolls back the connection and is rethrown.
 */
public void AutoIrrPutOut(String TransNo,String PutoutNo,String accDate,Connection conn) throws Exception{
	try{
		DateTools.getStringDate(accDate);

		String SerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);//产生还款流水号
		String sSerialNo = TransNo+SerialNo;
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		BackBill BB=new BackBill();
		LoanBalance        LB  =new  LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
        LB.SetLoanBalance(PutoutNo, conn);
        double FeeTolvalue=LB.getFeeTolValue();
        
        //取费用信息放入借据
        AcctFeeInfo afi = new AcctFeeInfo();
        // The fee list must be set on LB before the two AcctFeeInfo lookups, which read it from
        // there. PayAmount1 becomes the amount of fee code "002", and FeeAmt the total of fee type
        // "01".
        LB.setFeeList(afi.createAcctFeeInfoList(LB.getPutOutNo(), "Loan", conn));
        LB.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LB, "002"));
        double FeeAmt=AcctFeeInfo.getFeeAmtByType(LB, "01");

		HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
		SetInputPara(vInputData,"PayFeeAmt",NumberTools.round(FeeTolvalue,2));
        SetInputPara(vInputData,"FeeAmt",FeeAmt);
		SetInputPara(vInputData,"LoanTerm", LB.getLoanTerm());
		SetInputPara(vInputData,"BusinessType", LB.getBusinessType());
		SetInputPara(vInputData, "OrgID", LB.getOrgID());
		
		SetInputPara(vInputData,"TransNo", TransNo);
		SetInputPara(vInputData,"BillType", "01");
		SetInputPara(vInputData,"AccDate", accDate);
		SetInputPara(vInputData,"PayDate", accDate);
		SetInputPara(vInputData,"PutOutNo",PutoutNo);
		SetInputPara(vInputData,"Currency",LB.getCurrency());
		SetInputPara(vInputData,"BillNo", SerialNo);
		SetInputPara(vInputData,"SerialNo",sSerialNo);
		SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
		SetInputPara(vInputData,"AccountFee",FeeTolvalue);
		SetInputPara(vInputData,"FeeAmt", FeeAmt);
		SetInputPara(vInputData,"SendDate",StringFunction.getTodayNow());
		SetInputPara(vInputData, "TopBusinessType", LB.getTopBusinessType());
		
		// The ledger entries are posted and flushed before insertBackBillDC fills and inserts the
		// bill registered here.
		LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
		LD.executeBatch();
		LG.executeBatch();
		
		insertBackBillDC(LB,BB,accDate,SerialNo, vInputData);
		LB.close();
		LD.close();
		LG.close();
		afi.close();
	}catch(Exception e) {
		// Rolling back before rethrowing also undoes the batches already flushed on this
		// connection in the current transaction.
		conn.rollback();
		throw e;
	}
		
	}
	
	/**
	 * Fills the holder with a type "01" bill for term 0 and prepayment 0, with all interest and
	 * penalty amounts 0 and status "1". PayFeeAmt goes into AccountFee and FeeAmt into
	 * AccountOpenFee. It then inserts, flushes and closes the holder, so the caller cannot reuse
	 * it.
	 */
	public void insertBackBillDC(LoanBalance LB, BackBill bb,String nowDay,String billNo,HashMap<String,AttributeField> data) throws Exception {
		bb.setPutOutNo(LB.getPutOutNo()) ;
		bb.setBillNo(billNo);
		bb.setCurrency(LB.getCurrency());
		bb.setBillType("01");
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		bb.setPayDate(nowDay);
		bb.setAccDate(nowDay);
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
		bb.setAccountFee(getDoubleInputPara(data, "PayFeeAmt"));
		bb.setAccountOpenFee(getDoubleInputPara(data, "FeeAmt"));
		bb.setSendDate(StringFunction.getTodayNow());
		bb.InsertBackBill();
		bb.executeBatch();
		bb.close();
	}
	
	/**
	 * @explain 提前还款
	 * */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Posts an IRR prepayment from an application bill of type '21'. Days since the last due
		// term, or since the putout date, prorate the next term's fees on a 30-day basis. A new
		// bill of type "06" with an incremented prepayment number is inserted and ledger entries
		// posted; the schedule is not rebuilt here.
		String sSerialNo = TransNo+BillNo;
		String sSql;
		String tranSchannel = "";
		double FeeDeferredValueOld=0;
		double FeeInteOld=0;
		double PayAmount1A=0;
		
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		LoanBalance        LB  =new  LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus   LBS =new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LBS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);

		PreparedStatement PSO;
		ResultSet RSS,rso;
		Statement stmtt = null;
		ResultSet rss = null;
		String SPutOutNo="";
		String sAccDate="";
		// The application bill supplies the loan number, accounting date and channel. When no type
		// '21' bill has this number, the loan number stays empty.
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "+
				"  from back_bill bb"+
				" where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		stmtt = conn.createStatement();
		rss=stmtt.executeQuery(sSql);
		if(rss.next()){
			SPutOutNo =rss.getString("PutOutNo");
			sAccDate = rss.getString("AccDate");
			tranSchannel = rss.getString("TranSchannel");
		}
		rss.close();
		stmtt.close();
		LB.SetLoanBalance(SPutOutNo, conn);
		
		// Next term after the last one due before the application's accounting date (term 1 when
		// none is due). Its deferred fee value, fee interest and PayAmount1 are the amounts
		// prorated below.
		PSO=conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		PSO.setString(1,SPutOutNo);
		PSO.setString(2,SPutOutNo);
		PSO.setString(3,sAccDate);
		rso=PSO.executeQuery();
		if(rso.next()){
			FeeDeferredValueOld = rso.getDouble("feedeferredvalue");
			FeeInteOld = rso.getDouble("feeinte");
			PayAmount1A = rso.getDouble("payamount1");
		}
		rso.close();
		PSO.close();

		double FeecorpOld;
		double PayamtOld;
		String Occurtime;
		// In term 1 the fee base comes from the fee list (type "01" total and total fee value),
		// and accrual starts at the putout date. Later terms take the remaining amounts and pay
		// date of the last due term, falling back to the fee list and putout date when there is
		// none.
		if(LB.getSTerm()==1){
	        AcctFeeInfo afi = new AcctFeeInfo();
	        LB.setFeeList(afi.createAcctFeeInfoList(LB.getPutOutNo(), "Loan", conn));
	        FeecorpOld=AcctFeeInfo.getFeeAmtByType(LB, "01");
	        PayamtOld=LB.getFeeTolValue();
	        
			Occurtime=LB.getPutOutDate();
		}else{
			PSO=conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			PSO.setString(1,SPutOutNo);
			PSO.setString(2,SPutOutNo);
			PSO.setString(3,sAccDate);
			rso=PSO.executeQuery();
			if(rso.next()){
				FeecorpOld =rso.getDouble("confeeremain");
				PayamtOld=rso.getDouble("feeremaincorp");
				Occurtime = rso.getString("paydate");
			}else{
		        AcctFeeInfo afi = new AcctFeeInfo();
		        LB.setFeeList(afi.createAcctFeeInfoList(LB.getPutOutNo(), "Loan", conn));
		        FeecorpOld=AcctFeeInfo.getFeeAmtByType(LB, "01");
		        PayamtOld=LB.getFeeTolValue();
		        
				Occurtime=LB.getPutOutDate();//按放款日计算
			}
			rso.close();
			PSO.close();
		}
		
		PreparedStatement  PS1 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+
		        "ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		PS1.setString(1,BillNo);
		RSS=PS1.executeQuery();
		// Only a type '21' bill still at status '0' is posted. The new bill gets a fresh number,
		// but its serial number is built from the source bill number.
		if(RSS.next()){
			String SerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);//产生还款流水号
			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
			SetInputPara(vInputData,"TransNo",TransNo);
			SetInputPara(vInputData,"BillNo",SerialNo);
			SetInputPara(vInputData,"SerialNo",sSerialNo);
			SetInputPara(vInputData,"AccDate",RSS.getString("AccDate"));
			SetInputPara(vInputData,"DeductType","S");
			SetInputPara(vInputData,"PutOutNo",RSS.getString("PutOutNo"));
			SetInputPara(vInputData,"STerm",RSS.getInt("STerm"));
			SetInputPara(vInputData,"Term",RSS.getInt("STerm"));
			SetInputPara(vInputData,"BillType","06");
			SetInputPara(vInputData,"PayDate",RSS.getString("PayDate"));
			SetInputPara(vInputData,"SendDate",RSS.getString("SendDate"));

			// Raises the prepayment counter on the in-memory balance; the new value is this bill's
			// AheadNum.
			LB.setAheadNum(LB.getAheadNum()+1);
			SetInputPara(vInputData,"AheadNum",LB.getAheadNum());
			SetInputPara(vInputData,"Currency",LB.getCurrency());
			SetInputPara(vInputData,"OrgID",LB.getOrgID());
			SetInputPara(vInputData,"LoanTerm",LB.getLoanTerm());
			SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
			SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
			SetInputPara(vInputData,"TopBusinessType",LB.getTopBusinessType());
			SetInputPara(vInputData,"PayInte",RSS.getDouble("PayInte"));
			SetInputPara(vInputData,"ActualInte",RSS.getDouble("ActualInte"));
			SetInputPara(vInputData,"PayOverdueCorp",RSS.getDouble("PayOverdueCorp"));
			SetInputPara(vInputData,"ActualOverdueCorp",RSS.getDouble("ActualOverdueCorp"));
			SetInputPara(vInputData,"PayAmount1",RSS.getDouble("PayAmount1"));
			SetInputPara(vInputData,"ActualPayAmount1",RSS.getDouble("ActualPayAmount1"));
			SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
			SetInputPara(vInputData,"Poundage", RSS.getDouble("Poundage"));
			SetInputPara(vInputData,"batchserialno", RSS.getString("batchserialno"));
	        SetInputPara(vInputData,"TranSchannel", tranSchannel);
			SetInputPara(vInputData,"PeriodAmount1",RSS.getDouble("ActualPayAmount1"));
			
			//按30天一期折算到记账日的费用
			int days = DateTools.getDays(Occurtime, RSS.getString("AccDate"));
			// Example: 10 days with deferred fee 90 give MonyInte 30.00, and fee interest 45 gives
			// PayMonyInte 15.00.
			double MonyInte = FeeDeferredValueOld/30.0*days;
			SetInputPara(vInputData,"MonyInte", NumberTools.round(MonyInte, 2));
			SetInputPara(vInputData,"PayMonyInte", NumberTools.round(FeeInteOld/30.0*days, 2));
			SetInputPara(vInputData,"ConFeeInte", NumberTools.round(FeecorpOld, 2));
			
			double DeferFeeBal = 0;
			HashMap map = LedgerGeneral.getBalance(LB.getPutOutNo(), conn);
			if(map.size() > 0){
				// For top business type "020" with the listed bank code, the deferred fee balance
				// comes from a different subject. PayDeferFee is that balance minus MonyInte;
				// example: 200 - 30 = 170. With an empty map the balance stays 0.
				if("020".equals(LB.getTopBusinessType()) && "RL20151210000001".equals(LB.getBankCodeNo())){
					DeferFeeBal = (Double) map.get("240103002");
				}else{
					DeferFeeBal = (Double) map.get("240101002");
				}
			}
			
			SetInputPara(vInputData,"PayDeferFee", NumberTools.round(DeferFeeBal-MonyInte, 2));
			SetInputPara(vInputData,"PayFeeInte", NumberTools.round(FeeInteOld/30.0*days, 2));
			SetInputPara(vInputData,"PayFeeCorp", NumberTools.round(PayamtOld, 2));
			SetInputPara(vInputData,"LateFeeAmt", RSS.getDouble("Poundage"));
			// PayFeeCorpInte is the poundage plus the paid fee. PayPauntFeeAmt prorates the next
			// term's PayAmount1 on the same 30-day basis.
			SetInputPara(vInputData,"PayFeeCorpInte", RSS.getDouble("Poundage")+RSS.getDouble("ActualPayAmount1"));
			SetInputPara(vInputData,"PayPauntFeeAmt", NumberTools.round(PayAmount1A/30.0*days, 2));
			
			CalcAheadPay CLP=new CalcAheadPay(); 
		    
			CLP.CalcBackBill(vInputData, BB);
			BB.setBatchSerialNo(getStringInputPara(vInputData, "batchserialno"));
			BB.InsertBackBill();
			LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
			BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);
			
		}
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(RSS!=null){
			RSS.close();
		}
		if(PS1!=null){
			PS1.close();
		}
		
	}
	/**
	 * Posts a prepayment that rebuilds the schedule. It checks the prepaid principal against the
	 * balance, refills a temporary schedule copy, deletes schedule rows using AccDate, then
	 * recalculates bill, new schedule rows and balance with CalcAheadPay. It updates the source
	 * bill and posts the ledger.
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		String sSerialNo = TransNo+BillNo;
		String sSql;
		String tranSchannel = "";
		
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		LoanBalance        LB  =new  LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus   LBS =new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LBS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		LBS.OpenDeleteLoanBackStatusTemp(conn);
		LBS.OpenInsertLoanBackStatusTemp(conn);

		Statement stmtt = null;
		ResultSet rss = null;
		ResultSet RSS;
		String SPutOutNo="";
		double  PayMIN = 0;
		
		// The application bill's ActualOverdueCorp is the prepaid principal checked below.
		sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
				" from back_bill bb"+
				" where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		stmtt = conn.createStatement();
		rss=stmtt.executeQuery(sSql);
		if(rss.next()){
			SPutOutNo =rss.getString("PutOutNo");
			PayMIN=rss.getDouble("ActualOverdueCorp");
			tranSchannel = rss.getString("TranSchannel");
		}
		rss.close();
		stmtt.close();
		
		LB.SetLoanBalance(SPutOutNo, conn);
		
		//提前还款本金不能大于正常余额与逾期余额之和
		if(!"RL20150629000003".equals(LB.getLineID()) && NumberTools.round(PayMIN, 2)>NumberTools.round(LB.getNormalBalance()+LB.getOverDueBalance(), 2)){
			// Both sides are rounded to cents before the comparison, and loans on the listed line
			// ID skip it. Example: prepaying 1000.004 against balances summing 1000.00 compares
			// 1000.00 with 1000.00 and passes.
			throw new Exception("借据号"+SPutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		
		// The temporary copy is cleared and refilled before DeleteLoanBackStatus runs. The new
		// schedule rows are inserted later from CalcLoanBackStatus.
		LBS.DeleteLoanBackStatusTemp(SPutOutNo, conn);
		LBS.InsertLoanBackStatusTemp(SPutOutNo, conn);
		LBS.DeleteLoanBackStatus(SPutOutNo,AccDate, conn);
       
		PreparedStatement  PS1 = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+
		        "ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		PS1.setString(1,BillNo);
		RSS=PS1.executeQuery();
		if(RSS.next()){

			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
			SetInputPara(vInputData,"TransNo",TransNo);
			SetInputPara(vInputData,"BillNo",BillNo);
			SetInputPara(vInputData,"SerialNo",sSerialNo);
			SetInputPara(vInputData,"AccDate",RSS.getString("AccDate"));
			SetInputPara(vInputData,"DeductType","S");
			SetInputPara(vInputData,"PutOutNo",RSS.getString("PutOutNo"));
			SetInputPara(vInputData,"STerm",RSS.getInt("STerm"));
			SetInputPara(vInputData,"Term",RSS.getInt("STerm"));
			SetInputPara(vInputData,"BillType",RSS.getString("BillType"));
			SetInputPara(vInputData,"PayDate",RSS.getString("PayDate"));
			SetInputPara(vInputData,"SendDate",RSS.getString("SendDate"));

			LB.setAheadNum(LB.getAheadNum()+1);
			SetInputPara(vInputData,"AheadNum",LB.getAheadNum());
			SetInputPara(vInputData,"Currency",LB.getCurrency());
			SetInputPara(vInputData,"OrgID",LB.getOrgID());
			SetInputPara(vInputData,"LoanTerm",LB.getLoanTerm());
			SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
			SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
			SetInputPara(vInputData,"TopBusinessType",LB.getTopBusinessType());
			SetInputPara(vInputData,"PayInte",RSS.getDouble("PayInte"));
			SetInputPara(vInputData,"ActualInte",RSS.getDouble("ActualInte"));
			SetInputPara(vInputData,"PayOverdueCorp",RSS.getDouble("PayOverdueCorp"));
			SetInputPara(vInputData,"ActualOverdueCorp",RSS.getDouble("ActualOverdueCorp"));
			SetInputPara(vInputData,"PayAmount1",RSS.getDouble("PayAmount1"));
			SetInputPara(vInputData,"ActualPayAmount1",RSS.getDouble("ActualPayAmount1"));
			SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());

			SetInputPara(vInputData,"Poundage", RSS.getDouble("Poundage"));

			SetInputPara(vInputData,"PeriodAmount1",RSS.getDouble("ActualPayAmount1"));

			SetInputPara(vInputData,"TopBusinessType", LB.getTopBusinessType());
	        SetInputPara(vInputData,"TranSchannel", tranSchannel);
			
			double tPayFeeInte = 0;
			double PayTemp = 0.0;
			// FeeInte is the paid fee minus the LAS ledger balance of the fee subject; top
			// business type "020" with the listed bank code uses a different subject. Example: 150
			// paid against 100 booked gives 50.
			HashMap map = LedgerGeneral.getBalance(SPutOutNo, "LAS", conn);//当前借据的台账科目余额
			if("020".equals(LB.getTopBusinessType()) && "RL20151210000001".equals(LB.getBankCodeNo())){
				PayTemp = NumberTools.toDouble((Double) map.get("112205004"));
			}else{
				PayTemp = NumberTools.toDouble((Double) map.get("112201001"));
			}
			tPayFeeInte = RSS.getDouble("ActualPayAmount1") - PayTemp;
			SetInputPara(vInputData,"FeeInte", tPayFeeInte);
			
	        double AvgFeeAmt = 0;
	        // Only the listed bank code with business type 1010160 passes a ledger balance as
	        // AvgFeeAmt; all others pass 0.
	        if(LB.getBankCodeNo().equals("RL20150105000002") && LB.getBusinessType().equals("1010160")){
	            AvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(), conn).get("240101001")).doubleValue());
	        }

	        SetInputPara(vInputData,"AvgFeeAmt", AvgFeeAmt);
	        SetInputPara(vInputData,"AvgInte", 0.0);
			
			CalcAheadPay CLP=new CalcAheadPay(); 
		    
			// The three calculators must run before the queued insert and updates, because they
			// fill the holders those statements write. The source bill keeps its number and is
			// updated in place.
			CLP.CalcBackBill(vInputData, BB);
			CLP.CalcLoanBackStatus(vInputData, LBS);
			CLP.CalcPreLoanBalance(vInputData, LB);
			 
			LBS.InsertLoanBackStatus();
			LB.UpdateLoanBalance();
			BB.UpdateBackBill();
				
			LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
			BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);
			
		}
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(RSS!=null){
			RSS.close();
		}
		if(PS1!=null){
			PS1.close();
		}
		
	}
	
	/**
	 * Posts a waiver against a type '21' bill without filtering on status. A new bill is inserted
	 * under a fresh number and ledger entries are posted; the loan balance is only read, never
	 * opened for update here.
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		LoanBalance        LB  =new  LoanBalance();
		BackBill BB=new BackBill();
		String SerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);//产生还款流水号
		
		BB.OpenUpdateBackBill(conn);
		BB.OpenInsertBackBill(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpdateLedgerGeneral(conn);
		LG.OpenInsertLedgerGeneral(conn);
		
		PreparedStatement  PS;
		ResultSet RSS;

		PS=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
				"PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"+
				"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,"+
				"dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
				"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
				" FROM Back_Bill WHERE BillType='21' and BillNo=? "+
				" ");
		PS.setString(1,BillNo);
		RSS=PS.executeQuery();
		if(RSS.next()){

			String sTransNo=TransNo+SerialNo;
			
			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();

			SetInputPara(vInputData,"TransNo",TransNo);
			SetInputPara(vInputData,"BillNo",SerialNo);
			SetInputPara(vInputData,"SerialNo",sTransNo);
			SetInputPara(vInputData,"AccDate",RSS.getString("AccDate"));
			SetInputPara(vInputData,"DeductType","S");
			SetInputPara(vInputData,"PutOutNo",RSS.getString("PutOutNo"));
			SetInputPara(vInputData,"STerm",RSS.getInt("STerm"));
			SetInputPara(vInputData,"AheadNum",RSS.getInt("AheadNum"));
			// Transaction 2006 books bill type "16" and 2005 books type "15", both with the six
			// waiver amounts. Any other code leaves BillType and the waiver amounts out of the
			// map.
			if(TransNo.equals("2006")){
				SetInputPara(vInputData,"BillType","16");
				SetInputPara(vInputData,"FreePayAmount",RSS.getDouble("FreePayAmount"));
				SetInputPara(vInputData,"FreeConsultAmount",RSS.getDouble("FreeConsultAmount"));
				SetInputPara(vInputData,"FreePayCorp",RSS.getDouble("FreePayCorp"));
				SetInputPara(vInputData,"FreePayInte",RSS.getDouble("FreePayInte"));
				SetInputPara(vInputData,"FreeBankPayCorp",RSS.getDouble("FreeBankPayCorp"));
				SetInputPara(vInputData,"FreeBankPayInte",RSS.getDouble("FreeBankPayInte"));
			
			}
			if(TransNo.equals("2005")){
				SetInputPara(vInputData,"BillType","15");
				SetInputPara(vInputData,"FreePayAmount",RSS.getDouble("FreePayAmount"));
				SetInputPara(vInputData,"FreeConsultAmount",RSS.getDouble("FreeConsultAmount"));
				SetInputPara(vInputData,"FreePayCorp",RSS.getDouble("FreePayCorp"));
				SetInputPara(vInputData,"FreePayInte",RSS.getDouble("FreePayInte"));
				SetInputPara(vInputData,"FreeBankPayCorp",RSS.getDouble("FreeBankPayCorp"));
				SetInputPara(vInputData,"FreeBankPayInte",RSS.getDouble("FreeBankPayInte"));
			
			}

			SetInputPara(vInputData,"TranSchannel",RSS.getString("Transchannel"));
			SetInputPara(vInputData,"PayDate",RSS.getString("PayDate"));
			
			SetInputPara(vInputData,"SendDate",RSS.getString("SendDate"));
			
			LB.SetLoanBalance(getStringInputPara(vInputData, "PutOutNo"), conn);

			SetInputPara(vInputData,"Currency",LB.getCurrency());
			SetInputPara(vInputData,"OrgID",LB.getOrgID());
			SetInputPara(vInputData, "LoanTerm", LB.getLoanTerm());
			SetInputPara(vInputData, "BusinessType", LB.getBusinessType());
			SetInputPara(vInputData, "GracePeriod", LB.getGracePeriod());
			SetInputPara(vInputData, "BankCodeNo", LB.getBankCodeNo());
			SetInputPara(vInputData, "TopBusinessType", LB.getTopBusinessType());
			CalcAheadPay CLP=new CalcAheadPay();
			
			CLP.CalcBackBill(vInputData, BB);
								
			BB.InsertBackBill();
			LedgerDeal(LD, LG, vInputData, register("BackBill", BB).register("LoanBalance", LB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);
			
		}
		BB.close();
		LB.close();
		LD.close();
		LG.close();
		if(RSS!=null){
			RSS.close();
		}
		if(PS!=null){
			PS.close();
		}
		
	}
	

	/**
	 * Posts an IRR consultation-fee bill. The source bill (status '0') supplies the amounts, and a
	 * new bill with a fresh number and deduct type "B" is inserted rather than the source updated.
	 * No balance check is made.
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		LoanBalance        LB  =new  LoanBalance();
		BackBill BB=new BackBill();
		BB.OpenInsertBackBill(conn);
        LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement PS;
		ResultSet RSS;
		PS=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "+
		        " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		PS.setString(1,BillNo);
		RSS=PS.executeQuery();
		if(RSS.next()){

            String SerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);//产生还款流水号
            String sTransNo=TransNo+SerialNo;
			
			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
			SetInputPara(vInputData,"TransNo",TransNo);
			SetInputPara(vInputData,"BillNo",SerialNo);
			SetInputPara(vInputData,"SerialNo",sTransNo);
			SetInputPara(vInputData,"AccDate",RSS.getString("AccDate"));
			SetInputPara(vInputData,"DeductType","B");
			SetInputPara(vInputData,"PutOutNo",RSS.getString("PutOutNo"));
			SetInputPara(vInputData,"BillType",RSS.getString("BillType"));
			SetInputPara(vInputData,"PayDate",RSS.getString("PayDate"));
			SetInputPara(vInputData,"SendDate",RSS.getString("SendDate"));
			LB.SetLoanBalance(getStringInputPara(vInputData, "PutOutNo"), conn);
			SetInputPara(vInputData,"Currency",LB.getCurrency());
			SetInputPara(vInputData,"OrgID",LB.getOrgID());
			SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
			SetInputPara(vInputData,"DisDate",LB.getDisDate());
			SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
			SetInputPara(vInputData,"BankCodeNo", LB.getBankCodeNo());
			SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
			SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
			SetInputPara(vInputData,"ConsultFee",RSS.getDouble("ConsultFee"));
			SetInputPara(vInputData,"ActualConsultFee",RSS.getDouble("ActualConsultFee"));
			SetInputPara(vInputData, "TopBusinessType", LB.getTopBusinessType());
			SetInputPara(vInputData,"TranSchannel", RSS.getString("transchannel"));
			CalcLoanPay CLP=new CalcLoanPay(); 
		    
			CLP.CalcBackBill(vInputData, BB);
			BB.InsertBackBill();
			LB.UpdateLoanBalance();
            LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
            BB.executeBatch();
            LD.executeBatch();
			LG.executeBatch();
			
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);

		}
		BB.close();
		LD.close();
		LG.close();
		if(RSS!=null){
			RSS.close();
		}
		if(PS!=null){
			PS.close();
		}

	}
	
    /**
     * Posts a consultation-fee payment on the source bill itself (status '0', deduct type "S").
     * The payment is refused when the ledger balance of the bill's interest subject is below the
     * paid fee.
     */
    public void HandPayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
        String sSerialNo = TransNo+BillNo;
        
        LedgerDetail       LD  =new LedgerDetail();
        LedgerGeneral      LG  =new LedgerGeneral ();
        LoanBalance        LB  =new  LoanBalance();
        BackBill BB=new BackBill();
        BB.OpenUpdateBackBill(conn);
        LB.OpenUpdateLoanBalance(conn);
        LD.OpenInsertLedgerDetail(conn);
        LG.OpenUpAndInLedgerGeneral(conn);
        
        PreparedStatement PS;
        
        ResultSet RSS;
        
        PS=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "+
                " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        PS.setString(1,BillNo);
        RSS=PS.executeQuery();
        if(RSS.next()){
        	// checkBalance returns true when the booked balance is smaller than ActualConsultFee
        	// or no row exists, and the payment is refused.
        	if(checkBalance(RSS.getString("PutOutNo"), RSS.getString("InteSubjectNo"), RSS.getDouble("ActualConsultFee"), conn)){
        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        	}

            HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
            SetInputPara(vInputData,"TransNo",TransNo);
            SetInputPara(vInputData,"BillNo",BillNo);
            SetInputPara(vInputData,"SerialNo",sSerialNo);
            SetInputPara(vInputData,"AccDate",RSS.getString("AccDate"));
            SetInputPara(vInputData,"DeductType","S");
            SetInputPara(vInputData,"PutOutNo",RSS.getString("PutOutNo"));
            SetInputPara(vInputData,"BillType",RSS.getString("BillType"));
            SetInputPara(vInputData,"PayDate",RSS.getString("PayDate"));
            SetInputPara(vInputData,"SendDate",RSS.getString("SendDate"));

            LB.SetLoanBalance(getStringInputPara(vInputData, "PutOutNo"), conn);
            
            SetInputPara(vInputData,"Currency",LB.getCurrency());
            SetInputPara(vInputData,"OrgID",LB.getOrgID());
            
            SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
            SetInputPara(vInputData,"DisDate",LB.getDisDate());
            SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
            SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
            SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
            SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
            SetInputPara(vInputData,"ConsultFee",RSS.getDouble("ConsultFee"));
            SetInputPara(vInputData,"ActualConsultFee",RSS.getDouble("ActualConsultFee"));
            SetInputPara(vInputData, "TopBusinessType", LB.getTopBusinessType());
            SetInputPara(vInputData,"TranSchannel", RSS.getString("transchannel"));
            CalcLoanPay CLP=new CalcLoanPay(); 
            
            CLP.CalcBackBill(vInputData, BB);
            BB.UpdateBackBill();
            LB.UpdateLoanBalance();
            LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
            BB.executeBatch();
            LD.executeBatch();
            LG.executeBatch();
            
            UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
            ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);

        }
        BB.close();
        LD.close();
        LG.close();
        if(RSS!=null){
            RSS.close();
        }
        if(PS!=null){
            PS.close();
        }

    }
	/**
	 * Re-posts a settled fee bill (status '1') as a new bill of type "00", numbered with TransNo
	 * plus the source number, with its ledger entries. No balance check is made.
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
        LedgerDetail       LD  =new LedgerDetail();
        LedgerGeneral      LG  =new LedgerGeneral ();
        LoanBalance        LB  =new  LoanBalance();
        BackBill BB=new BackBill();
        BB.OpenUpdateBackBill(conn);
        LB.OpenUpdateLoanBalance(conn);
        LD.OpenInsertLedgerDetail(conn);
        LG.OpenUpAndInLedgerGeneral(conn);
        BB.OpenInsertBackBill(conn);
        
        PreparedStatement PS;
        ResultSet RSS;
        PS=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
                +" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
        PS.setString(1,BillNo);
        RSS=PS.executeQuery();
        if(RSS.next()){

            String sTransNo=TransNo+BillNo;
            
            HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
            SetInputPara(vInputData,"TransNo",TransNo);
            SetInputPara(vInputData,"BillNo",sTransNo);
            SetInputPara(vInputData,"SerialNo",sTransNo);
            SetInputPara(vInputData,"AccDate",RSS.getString("AccDate"));
            SetInputPara(vInputData,"DeductType","S");
            SetInputPara(vInputData,"PutOutNo",RSS.getString("PutOutNo"));
            SetInputPara(vInputData,"BillType","00");
            SetInputPara(vInputData,"PayDate",RSS.getString("PayDate"));
            SetInputPara(vInputData,"SendDate",RSS.getString("SendDate"));
      
            LB.SetLoanBalance(getStringInputPara(vInputData, "PutOutNo"), conn);

            SetInputPara(vInputData,"Currency",LB.getCurrency());
            SetInputPara(vInputData,"OrgID",LB.getOrgID());
            SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
            SetInputPara(vInputData,"DisDate",LB.getDisDate());
            SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
            SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
            SetInputPara(vInputData,"ConsultFee",RSS.getDouble("ConsultFee"));
            SetInputPara(vInputData,"ActualConsultFee",RSS.getDouble("ActualConsultFee"));
            SetInputPara(vInputData,"PayAmount1",RSS.getDouble("PayAmount1"));
            SetInputPara(vInputData,"ActualPayAmount1",RSS.getDouble("ActualPayAmount1"));
            SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
            SetInputPara(vInputData, "TopBusinessType", LB.getTopBusinessType());
            SetInputPara(vInputData,"TranSchannel", RSS.getString("transchannel"));
            CalcLoanPay CLP=new CalcLoanPay(); 
            CLP.CalcBackBill(vInputData, BB);
            BB.InsertBackBill();
            LB.UpdateLoanBalance();
            LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
            BB.executeBatch();
            LD.executeBatch();
            LG.executeBatch();
            
            UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
            ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);
        }
        BB.close();
        LD.close();
        LG.close();
        if(RSS!=null){
            RSS.close();
        }
        if(PS!=null){
            PS.close();
        }
    
    }

	/**
	 * Posts a prepaid consultation and service fee on the source bill, after checking that the
	 * ledger balances of both fee subjects cover the paid amounts. The subjects differ for top
	 * business type "020" with the listed bank code.
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
        String sSerialNo = TransNo+BillNo;
        
        LedgerDetail       LD  =new LedgerDetail();
        LedgerGeneral      LG  =new LedgerGeneral ();
        LoanBalance        LB  =new  LoanBalance();
        BackBill BB=new BackBill();
        BB.OpenUpdateBackBill(conn);
        LB.OpenUpdateLoanBalance(conn);
        LD.OpenInsertLedgerDetail(conn);
        LG.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement PS;
        ResultSet RSS;
        PS=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
                +" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
        PS.setString(1,BillNo);
        RSS=PS.executeQuery();
        if(RSS.next()){
        	// The loan is loaded before the checks because the subject choice depends on its top
        	// business type and bank code.
        	LB.SetLoanBalance(RSS.getString("PutOutNo"), conn);
        	if("020".equals(LB.getTopBusinessType()) && "RL20151210000001".equals(LB.getBankCodeNo())){
		        	// The consultation fee is checked against one subject and the paid PayAmount1
		        	// against the other; either shortfall stops the posting.
		        	if(checkBalance(RSS.getString("PutOutNo"), "112205006", RSS.getDouble("ActualConsultFee"), conn)){
		        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        	}
		        	if(checkBalance(RSS.getString("PutOutNo"), "112205005", RSS.getDouble("ActualPayAmount1"), conn)){
		        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        	}
        	}else{
		        	if(checkBalance(RSS.getString("PutOutNo"), "112201006", RSS.getDouble("ActualConsultFee"), conn)){
		        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        	}
		        	if(checkBalance(RSS.getString("PutOutNo"), "112201005", RSS.getDouble("ActualPayAmount1"), conn)){
		        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		        	}
        	}
        	
            HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
            SetInputPara(vInputData,"TransNo",TransNo);
            SetInputPara(vInputData,"BillNo",BillNo);
            SetInputPara(vInputData,"SerialNo",sSerialNo);
            SetInputPara(vInputData,"AccDate",RSS.getString("AccDate"));
            SetInputPara(vInputData,"DeductType","S");
            SetInputPara(vInputData,"PutOutNo",RSS.getString("PutOutNo"));
            SetInputPara(vInputData,"BillType",RSS.getString("BillType"));
            SetInputPara(vInputData,"PayDate",RSS.getString("PayDate"));
            SetInputPara(vInputData,"SendDate",RSS.getString("SendDate"));
            
            LB.SetLoanBalance(getStringInputPara(vInputData, "PutOutNo"), conn);
            
            SetInputPara(vInputData,"Currency",LB.getCurrency());
            SetInputPara(vInputData,"OrgID",LB.getOrgID());
            
            SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
            SetInputPara(vInputData,"DisDate",LB.getDisDate());
            SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
            SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
            SetInputPara(vInputData,"ConsultFee",RSS.getDouble("ConsultFee"));
            SetInputPara(vInputData,"ActualConsultFee",RSS.getDouble("ActualConsultFee"));
            SetInputPara(vInputData,"PayAmount1",RSS.getDouble("PayAmount1"));
            SetInputPara(vInputData,"ActualPayAmount1",RSS.getDouble("ActualPayAmount1"));
            SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
            SetInputPara(vInputData, "TopBusinessType", LB.getTopBusinessType());
            SetInputPara(vInputData,"TranSchannel", RSS.getString("transchannel"));
            
            CalcLoanPay CLP=new CalcLoanPay(); 
            CLP.CalcBackBill(vInputData, BB);
            BB.UpdateBackBill();
     
            LB.UpdateLoanBalance();
            LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
            BB.executeBatch();
            LD.executeBatch();
            LG.executeBatch();
            
            UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
            ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);
        }
        BB.close();
        LD.close();
        LG.close();
        if(RSS!=null){
            RSS.close();
        }
        if(PS!=null){
            PS.close();
        }
    
    }
	
	/**
	 * Returns the next value of the database sequence SEQ_CLEAN, read through StringTools.
	 */
	private String getAccountNo(Connection connection) throws Exception{
        String AccountNo = StringTools.getSequence(connection, "SEQ_CLEAN");
        return AccountNo;
    }

	/**
	 * Applies a repayment bill to the bill, schedule and balance tables only. It uses the same
	 * duplicate check and calculators as HandPayAcc but makes no LedgerDeal call, then recomputes
	 * the general ledger.
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String DeductType,Connection conn)throws Exception{

        LoanBalance        LB  =new  LoanBalance();
        BackBill BB=new BackBill();
        LoanBackStatus   LBS =new LoanBackStatus();
        BB.OpenUpdateBackBill(conn);
        LBS.OpenUpdateSql(conn);
        LBS.OpenInsertLoanBackStatus(conn);
        LB.OpenUpdateLoanBalance(conn);
        
        PreparedStatement PS;
        
        ResultSet RS;
        
		PS=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
		        "SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"+
		        "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
		        "PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
		        " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        PS.setString(1,BillNo);
        RS=PS.executeQuery();
        if(RS.next()){

        	if(check(RS.getString("PutOutNo"), RS.getInt("STerm"), RS.getInt("AheadNum"), RS.getDouble("ActualOverdueCorp"), RS.getDouble("ActualInte"), RS.getDouble("ActualInnerInte"),
        			RS.getDouble("ActualOutInte"), RS.getDouble("ActualInnerInteFine"), RS.getDouble("ActualOutInteFine"), conn)){
        		throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        	}

            String sSerialNo=TransNo+BillNo;
           
            HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();

            SetInputPara(vInputData,"TransNo",TransNo);
            SetInputPara(vInputData,"BillNo",BillNo);
            SetInputPara(vInputData,"SerialNo",sSerialNo);
            SetInputPara(vInputData,"AccDate",RS.getString("AccDate"));
            SetInputPara(vInputData,"DeductType","S");
            SetInputPara(vInputData,"PutOutNo",RS.getString("PutOutNo"));
            SetInputPara(vInputData,"STerm",RS.getInt("STerm"));
            SetInputPara(vInputData,"AheadNum",RS.getInt("AheadNum"));
            SetInputPara(vInputData,"BillType",RS.getString("BillType"));
            SetInputPara(vInputData,"PayDate",RS.getString("PayDate"));
            SetInputPara(vInputData,"SendDate",RS.getString("SendDate"));

            LB.SetLoanBalance(getStringInputPara(vInputData, "PutOutNo"), conn);
            
            SetInputPara(vInputData,"Currency",LB.getCurrency());
            SetInputPara(vInputData,"OrgID",LB.getOrgID());
            SetInputPara(vInputData,"LoanTerm",LB.getLoanTerm());
            SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
            SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());
 
            SetInputPara(vInputData,"PayInte",RS.getDouble("PayInte"));
            SetInputPara(vInputData,"ActualInte",RS.getDouble("ActualInte"));
            SetInputPara(vInputData,"PayInnerInte",RS.getDouble("PayInnerInte"));
            SetInputPara(vInputData,"ActualInnerInte",RS.getDouble("ActualInnerInte"));
            SetInputPara(vInputData,"PayOverdueCorp",RS.getDouble("PayOverdueCorp"));
            SetInputPara(vInputData,"PayOutInte",RS.getDouble("PayOutInte"));
            SetInputPara(vInputData,"ActualOverdueCorp",RS.getDouble("ActualOverdueCorp"));
            SetInputPara(vInputData,"ActualOutInte",RS.getDouble("ActualOutInte"));
            SetInputPara(vInputData,"PayInnerInteFine",RS.getDouble("PayInnerInteFine"));
            SetInputPara(vInputData,"PayOutInteFine",RS.getDouble("PayOutInteFine"));
            SetInputPara(vInputData,"ActualInnerInteFine",RS.getDouble("ActualInnerInteFine"));
            SetInputPara(vInputData,"ActualOutInteFine",RS.getDouble("ActualOutInteFine"));
            SetInputPara(vInputData,"ActualPayAmount1",RS.getDouble("ActualPayAmount1"));
            SetInputPara(vInputData,"PayAmount1",RS.getDouble("PayAmount1"));
            SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());

            SetInputPara(vInputData, "PayMoney", RS.getDouble("PayMoney"));
            SetInputPara(vInputData, "ActualPayMoney", RS.getDouble("ActualPayMoney"));

    	    SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
            CalcLoanPay CLP=new CalcLoanPay(); 
           
            CLP.CalcBackBill(vInputData, BB);
            CLP.CalcLoanBackStatus(vInputData, LBS);
            CLP.CalcLoanBalance(vInputData, LB);
            
            LBS.UpdateSql();
        
            BB.UpdateBackBill();
            LB.UpdateLoanBalance();
            
            BB.executeBatch();
            LBS.executeBatch();
            LB.executeBatch();
            
        	UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
        	ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);
            
        }
        BB.close();
        LBS.close();
        LB.close();
        if(RS!=null){
            RS.close();
    			
    	}
    	if(PS!=null){
    			PS.close();
    	}

				               
   }

	public void BatchPayAcc(String TransNo,String Accdate,Connection conn) throws Exception{
		// Uses return channel "10" when the caller gives none.
		BatchPayAcc(TransNo,Accdate,"10",conn);

	}

	/**
	 * @explain    批量扣款
	 * */
	public void BatchPayAcc(String TransNo,String Accdate,String ReturnChannel,Connection conn) throws Exception{
		
		// Bill numbers are the date string followed by an eight-digit counter; getMaxNo returns
		// the highest counter already used for that prefix. Example: highest 41 makes the first
		// new bill nowDay + "00000042".
		String nowDay=DateTools.getStringDate(Accdate);
		int BillNoSum=0;
		BillNoSum=NumberTools.getMaxNo("Back_Bill" ,"BillNo", nowDay, 8, conn);

		String oldputoutno="";
		String BillNo="";
		double PayOverdueCorp=0, ActualOverdueCorp=0, PayInte=0,  ActualInte=0,  PayInnerInte=0, ActualInnerInte=0,PayOutInte=0, ActualOutInte=0;

		double PayInnerInteFine=0,  ActualInnerInteFine=0,PayOutInteFine=0,  ActualOutInteFine=0,PayAmount1=0,  ActualpayAmount1=0;

		int    n=0;
		ArrayList<String> billNoList = new  ArrayList<String>();

		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		BackBill BB=new BackBill();
		BackBill BBD=new BackBill();//批量更新扣款记录的账单
		LoanBackStatus LBS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		DeductData DD=new DeductData();
		
		BB.OpenInsertBackBill(conn);
		BBD.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		DD.OpenDeleteDeductData(conn);
		
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement PS,PS1;
		
		ResultSet RS,RS1;

		PS=conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		
		// Deduction rows with any positive actual amount, for loans in status '0' or '1' without a
		// transfer contract. They are ordered by loan and term so consecutive rows of one loan
		// share one loaded balance.
		PS1=conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  "+
				"where dd.putoutno=lb.putoutno  and "+
				"dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "+
				" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "+
				" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') "+
				"order by dd.PutOutNo,dd.Sterm");
		RS=PS1.executeQuery();
		try{
		while(RS.next()){
			String PutoutNo=RS.getString("PutOutNo");

			// Within the same loan LB is not reloaded, so balance changes CalcLoanBalance made for
			// one term carry over to the next term's row.
			if(oldputoutno.equals("")||!oldputoutno.equals(PutoutNo)){              //借据变化时重读台账
	        	PS.setString(1,PutoutNo);
	    	    RS1=PS.executeQuery();
	    	    if(RS1.next()){
	    	    	LB.SetLoanBalance(RS1);
	    	    }
	    	    RS1.close();
		        oldputoutno=PutoutNo;
	        }
			HashMap<String,AttributeField> vInputData1 = new  HashMap<String,AttributeField>();

			PayOverdueCorp=RS.getDouble("PayOverdueCorp");
			ActualOverdueCorp=RS.getDouble("ActualOverdueCorp");
			PayInte=RS.getDouble("PayInte");
			ActualInte=RS.getDouble("ActualInte");
			PayInnerInte=RS.getDouble("PayInnerInte");
			ActualInnerInte=RS.getDouble("ActualInnerInte");
			PayOutInte=RS.getDouble("PayOutInte");
			ActualOutInte=RS.getDouble("ActualOutInte");
			PayInnerInteFine=RS.getDouble("PayInnerInteFine");
			ActualInnerInteFine=RS.getDouble("ActualInnerInteFine");
			PayOutInteFine=RS.getDouble("PayOutInteFine");
			ActualOutInteFine=RS.getDouble("ActualOutInteFine");
			PayAmount1=RS.getDouble("PayAmount1");
			ActualpayAmount1=RS.getDouble("ActualPayAmount1");
			
			// ActualAmount1 is the amount actually deducted. The remainActual values start at the
			// requested amount per component and are cut down by the split below.
			double sum1 = RS.getDouble("ActualAmount1");
			String SDeductAccNo = RS.getString("DeductAccNo");

			double remainActual_e=ActualOutInteFine;
			double remainActual_d=ActualInnerInteFine;
			double remainActual_c=ActualOutInte;
			double remainActual_b=ActualInnerInte;
			double remainActual_a=ActualInte;
			double remainActual_o=ActualOverdueCorp;
			
	    	SetInputPara(vInputData1,"LoanTerm", LB.getLoanTerm());
	    	SetInputPara(vInputData1,"BusinessType", LB.getBusinessType());
	    	SetInputPara(vInputData1,"PayCurrentCorp",RS.getDouble("PayCurrentCorp"),false);
	    	SetInputPara(vInputData1,"PayInte",PayInte);
	    	SetInputPara(vInputData1,"ActualCurrentCorp",RS.getDouble("ActualCurrentCorp"),false);
	    	SetInputPara(vInputData1,"PayDefaultCorp",RS.getDouble("PayDefaultCorp"),false);
	    	SetInputPara(vInputData1,"PayInnerInte",PayInnerInte,false);
	    	SetInputPara(vInputData1,"ActualDefaultCorp",RS.getDouble("ActualDefaultCorp"),false);
	    	SetInputPara(vInputData1,"PayOverdueCorp",PayOverdueCorp,false);
	    	SetInputPara(vInputData1,"PayOutInte",PayOutInte,false);
	    	SetInputPara(vInputData1,"PayInnerInteFine",PayInnerInteFine,false);
	    	SetInputPara(vInputData1,"PayOutInteFine",PayOutInteFine,false);
	    	SetInputPara(vInputData1,"OrgID",LB.getOrgID(),false);
	    	SetInputPara(vInputData1,"GracePeriod", LB.getGracePeriod(),false);
	    	SetInputPara(vInputData1,"TransNo",TransNo,false);
	    	SetInputPara(vInputData1,"BillType","22",false);//批量扣款
	    	SetInputPara(vInputData1,"AccountFlag",RS.getString("AccountFlag"),false);
			SetInputPara(vInputData1,"AccDate",Accdate,false);
			SetInputPara(vInputData1,"DeductType","B",false);
			SetInputPara(vInputData1,"ReturnChannel",ReturnChannel,false);
	    	SetInputPara(vInputData1,"PutOutNo",PutoutNo,false);
	    	SetInputPara(vInputData1,"STerm",RS.getInt("STerm"),false);
	    	SetInputPara(vInputData1,"AheadNum",RS.getInt("AheadNum"),false);
	    	SetInputPara(vInputData1,"PayDate",RS.getString("PayDate"),false);
	    	SetInputPara(vInputData1,"Currency",LB.getCurrency(),false);
	    	SetInputPara(vInputData1,"DeductAccNo1","",false);
	    	SetInputPara(vInputData1,"DeductAccNo2","",false);
	    	SetInputPara(vInputData1,"PayAmount1",PayAmount1,false);
			// Only rows with a positive deducted amount get a bill, but the deduction row is
			// deleted either way.
			if(sum1>0){
				//产生还款编号
				BillNoSum=BillNoSum+1;
				// Each bill takes the next counter value, zero-padded to eight digits after the
				// date string.
				BillNo = nowDay+NumberTools.lPad(BillNoSum,8,'0'); 						
				String sSerialNo = TransNo+BillNo;
				// The split order is fee, outer penalty, inner penalty, outer interest, inner
				// interest, interest, overdue principal. A component the rest covers keeps its
				// requested amount, the one where it runs out gets the rest, and later ones get 0.
				// Example: 100 against fee 30, outer penalty 10, interest 50, overdue principal 40
				// gives 30, 10, 50, 10.
				double sum2 = sum1;
					
				//实扣金额依次冲抵费用、罚息、利息和逾期本金
				if(sum2 > ActualpayAmount1) {
						sum2 = sum2-ActualpayAmount1;
					}else{
						ActualpayAmount1 = sum2;
						sum2 = 0;	
					}
					
					if(sum2>remainActual_e){
						sum2 = sum2-remainActual_e;
					}else{
						remainActual_e = sum2;
						sum2 = 0;
					}
					if(sum2>remainActual_d){
						sum2 = sum2-remainActual_d;
					}else{
						remainActual_d = sum2;
						sum2 = 0;
					}
					if(sum2>remainActual_c){
						sum2 = sum2-remainActual_c;
					}else{
						remainActual_c = sum2;
						sum2 = 0;
					}
					if(sum2>remainActual_b){
						sum2 = sum2-remainActual_b;
					}else{
						remainActual_b = sum2;
						sum2 = 0;
					}
					if(sum2>remainActual_a){
						sum2 = sum2-remainActual_a;
					}else{
						remainActual_a = sum2;
						sum2 = 0;
					}
					// Overdue principal takes the remainder only when it does not exceed the
					// requested amount. A larger remainder leaves the requested amount unchanged.
					if(sum2<=remainActual_o){
						remainActual_o = sum2;
					}
					
					SetInputPara(vInputData1, "ActualPayAmount1", ActualpayAmount1);
					SetInputPara(vInputData1, "ActualOutInteFine", remainActual_e);
					SetInputPara(vInputData1, "ActualInnerInteFine", remainActual_d);
					SetInputPara(vInputData1, "ActualOutInte", remainActual_c);
					SetInputPara(vInputData1, "ActualInnerInte", remainActual_b);
					SetInputPara(vInputData1, "ActualInte", remainActual_a);
					SetInputPara(vInputData1, "ActualOverdueCorp", remainActual_o);
					SetInputPara(vInputData1, "BillNo", BillNo, false);					
					SetInputPara(vInputData1, "SerialNo", sSerialNo, false);
					SetInputPara(vInputData1, "DeductAccNo", SDeductAccNo, false);
					// LoanBalance passed is normal plus overdue balance as held in LB for this
					// row, including changes from earlier terms of the same loan.
					SetInputPara(vInputData1, "LoanBalance", LB.getNormalBalance() + LB.getOverDueBalance(), false);
					SetInputPara(vInputData1, "OverDueInte", RS.getDouble("OverDueInte"), false);
					
					CalcLoanPay CLP=new CalcLoanPay(); 
					CLP.CalcBackBill(vInputData1, BB);
					CLP.CalcLoanBackStatus(vInputData1, LBS);
					CLP.CalcLoanBalance(vInputData1, LB);
			      
					LedgerDeal(LD, LG, vInputData1, register("LoanBalance", LB).register("BackBill", BB));
					BB.InsertBackBill();
					LBS.UpdateSql();
					LB.UpdateLoanBalance();
					billNoList.add(BillNo);
					
					n++;
			   }
				
           // Deduction data is removed for every row read, including rows with nothing deducted,
           // keyed by loan, term, prepayment number and account flag.
           DD.DeleteDeductData(PutoutNo,getIntInputPara(vInputData1, "STerm"),getIntInputPara(vInputData1, "AheadNum"),RS.getString("AccountFlag"));

			// Every 500 bills, all batches are flushed, penalty interest is updated on the listed
			// bills and the work is committed, which bounds batch and transaction size. The
			// counter counts bills, not rows.
			if(n>=500){
				n=0;
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				DD.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				
				BBD.batchUpdateInteFine(billNoList, conn);
				conn.commit();
				
				billNoList.clear();
			}

        }
           		
		// Flushes and commits whatever remains after the last full group of 500.
		BB.executeBatch();
        LBS.executeBatch();
        LB.executeBatch();
        DD.executeBatch();
      
        LD.executeBatch();
        LG.executeBatch();
        
        BBD.batchUpdateInteFine(billNoList, conn);
        billNoList.clear();
        
        conn.commit();

        BB.close();
        BBD.close();
        LBS.close();
        LB.close();
        DD.close();
    
        LD.close();
        LG.close();
		RS.close();
		PS.close();
		PS1.close();
		}
		catch(Exception e){
			//出现异常回滚
			conn.rollback();
				// The rollback only undoes work since the last commit; groups of 500 already
				// committed stay in the database.
				throw e;
			}
	}		

	/**
	 * Generates type "11" bills for transfer mode '2' loans with a term due on Accdate. Each term
	 * with a positive PayAmount1 gets a bill split in the same order as BatchPayAcc, the balance
	 * is recalculated and ledger entries posted. Work is committed every 500 bills.
	 */
	public void BatchPayAccLF(String TransNo,String Accdate,Connection conn) throws Exception{

		String nowDay=DateTools.getStringDate(Accdate);
		int BillNoSum=NumberTools.getMaxNo("Back_Bill" ,"BillNo", nowDay, 8, conn);

		String oldputoutno="";
		String BillNo="";
		double PayOverdueCorp=0, ActualOverdueCorp=0, PayInte=0,  ActualInte=0,  PayInnerInte=0, ActualInnerInte=0,PayOutInte=0, ActualOutInte=0;
		double PayInnerInteFine=0,  ActualInnerInteFine=0,PayOutInteFine=0,  ActualOutInteFine=0,PayAmount1=0,  ActualpayAmount1=0;
		int    n=0;
		ArrayList<String> billNoList = new  ArrayList<String>();

		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		BackBill BB=new BackBill();
		BackBill BBD=new BackBill();//批量更新扣款记录的账单
		LoanBackStatus LBS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		BB.OpenInsertBackBill(conn);
		BBD.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
	
		PreparedStatement PS,PS1;

		ResultSet RS,RS1;

		PS=conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		
		// Schedule rows due exactly on Accdate for loans in status '0', '1' or '10' with no common
		// flag and transfer mode '2'.
		PS1=conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
								  "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null"+
								  " and Transmodle='2' and ls.paydate=? ");
		PS1.setString(1, Accdate);
		RS=PS1.executeQuery();
		try{
		while(RS.next()){
			String PutoutNo=RS.getString("PutOutNo");

			if(oldputoutno.equals("")||!oldputoutno.equals(PutoutNo)){
	        	PS.setString(1,PutoutNo);
	    	    RS1=PS.executeQuery();
	    	    if(RS1.next()){
	    	    	LB.SetLoanBalance(RS1);
	    	    }
	    	    RS1.close();
		        oldputoutno=PutoutNo;
	        }
			PayOverdueCorp=RS.getDouble("PayOverdueCorp");
			ActualOverdueCorp=RS.getDouble("ActualOverdueCorp");
			PayInte=RS.getDouble("PayInte");
			ActualInte=RS.getDouble("ActualInte");
			PayInnerInte=RS.getDouble("PayInnerInte");
			ActualInnerInte=RS.getDouble("ActualInnerInte");
			PayOutInte=RS.getDouble("PayOutInte");
			ActualOutInte=RS.getDouble("ActualOutInte");
			PayInnerInteFine=RS.getDouble("PayInnerInteFine");
			ActualInnerInteFine=RS.getDouble("ActualInnerInteFine");
			PayOutInteFine=RS.getDouble("PayOutInteFine");
			ActualOutInteFine=RS.getDouble("ActualOutInteFine");
			PayAmount1=RS.getDouble("PayAmount1");
			ActualpayAmount1=RS.getDouble("ActualPayAmount1");

			double remainActual_e=ActualOutInteFine;
			double remainActual_d=ActualInnerInteFine;
			double remainActual_c=ActualOutInte;
			double remainActual_b=ActualInnerInte;
			double remainActual_a=ActualInte;
			double remainActual_o=ActualOverdueCorp;
		
			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
	    	SetInputPara(vInputData,"LoanTerm", LB.getLoanTerm());
	    	SetInputPara(vInputData,"BusinessType", LB.getBusinessType());
	    	SetInputPara(vInputData,"PayInte",PayInte);
	    	SetInputPara(vInputData,"PayInnerInte",PayInnerInte);
	    	SetInputPara(vInputData,"PayOutInte",PayOutInte);
	    	SetInputPara(vInputData,"PayOverdueCorp",PayOverdueCorp);
	    	SetInputPara(vInputData,"PayInnerInteFine",PayInnerInteFine);
	    	SetInputPara(vInputData,"PayOutInteFine",PayOutInteFine);
	    	SetInputPara(vInputData,"OrgID",LB.getOrgID());
	    	SetInputPara(vInputData,"GracePeriod", LB.getGracePeriod());
	    	SetInputPara(vInputData,"TransNo",TransNo);
	    	SetInputPara(vInputData,"BillType","11");
	    	SetInputPara(vInputData,"AccDate",Accdate);
	    	SetInputPara(vInputData,"DeductType","B");
	    	SetInputPara(vInputData,"PutOutNo",PutoutNo);
	    	SetInputPara(vInputData,"STerm",RS.getInt("STerm"));
	    	SetInputPara(vInputData,"AheadNum",RS.getInt("AheadNum"));
	    	SetInputPara(vInputData,"PayDate",RS.getString("PayDate"));
	    	SetInputPara(vInputData,"Currency",LB.getCurrency());
	    	SetInputPara(vInputData,"PayAmount1",PayAmount1);

	    	SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
	    	SetInputPara(vInputData,"CustomerType",LB.getCustomerType());

	    	SetInputPara(vInputData,"SendDate",StringFunction.getTodayNow());
	    	//按剩余期数平摊已收业务管理费
	        double AvgFeeAmt = 0;
	        if("RL20150105000002".equals(LB.getBankCodeNo()) && "1010160".equals(LB.getBusinessType())){
	            double SumFee = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(), conn).get("240101001")).doubleValue());
	            int term1 = LB.getCTerm() - RS.getInt("STerm"); //剩余期数 = 总期数 - 当前期数
	            // Example: fee balance 1200 with 12 terms in total and current term 2 gives 10
	            // remaining terms, so 120 per term. A zero remaining count skips the division.
	            if(LB.getBusinessType().equals("1010160") && term1 != 0){
	                AvgFeeAmt = SumFee/term1;
	            }
	        }

	        SetInputPara(vInputData,"AvgFeeAmt", AvgFeeAmt);
	    	
			// Terms with no fee due produce no bill and no flush counting.
			if(PayAmount1 > 0){
				
				//产生还款编号
				BillNoSum = BillNoSum + 1;
				BillNo = nowDay + NumberTools.lPad(BillNoSum, 8, '0');

				String sSerialNo = TransNo + BillNo;
				double sum2=PayAmount1;
				// The split starts from PayAmount1. When it exceeds the fee already paid, the
				// difference goes on to the other components; otherwise the paid fee is capped at
				// PayAmount1 and nothing goes on. Example: PayAmount1 100 with 30 paid leaves 70
				// for penalties, interests and overdue principal.
				if(PayAmount1>ActualpayAmount1){
					sum2=PayAmount1-ActualpayAmount1;
				}
				else{
					ActualpayAmount1=PayAmount1;
					sum2=0;
				}
				if(sum2>remainActual_e){
					sum2=sum2-remainActual_e;
				}
				else{
					remainActual_e=sum2;
					sum2=0;
				}
				if(sum2>remainActual_d){
					sum2=sum2-remainActual_d;
				}
				else{
					remainActual_d=sum2;
					sum2=0;
				}
				if(sum2>remainActual_c){
					sum2=sum2-remainActual_c;
				}
				else{
					remainActual_c=sum2;
					sum2=0;
				}
				if(sum2>remainActual_b){
					sum2=sum2-remainActual_b;
				}
				else{
					remainActual_b=sum2;
					sum2=0;
				}
				if(sum2>remainActual_a){
					sum2=sum2-remainActual_a;
				}
				else{
					remainActual_a=sum2;
					sum2=0;
				}
				if(sum2<=remainActual_o){
					remainActual_o=sum2;
				}
			
				SetInputPara(vInputData,"ActualPayAmount1", ActualpayAmount1);
				SetInputPara(vInputData,"ActualOutInteFine", remainActual_e);
				SetInputPara(vInputData,"ActualInnerInteFine", remainActual_d);
				SetInputPara(vInputData,"ActualOutInte", remainActual_c);
				SetInputPara(vInputData,"ActualInnerInte", remainActual_b);
				SetInputPara(vInputData,"ActualInte", remainActual_a);
				SetInputPara(vInputData,"ActualOverdueCorp", remainActual_o);
				SetInputPara(vInputData,"BillNo",BillNo);
	    		SetInputPara(vInputData,"SerialNo",sSerialNo);
				
				CalcLoanPay CLP=new CalcLoanPay(); 
				// Only the bill and the balance are calculated here; no schedule calculation runs
				// before the queued schedule update.
				CLP.CalcBackBill(vInputData, BB);
				CLP.CalcLoanBalance(vInputData, LB);
			        
				LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
				
				BB.InsertBackBill();
				LBS.UpdateSql();
				LB.UpdateLoanBalance();

				billNoList.add(BillNo);
				
				n=n+1;
			}
				
			
			// n counts bills only, so the flush and commit come after every 500 generated bills.
			if(n>=500){
				n=0;
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				
				BBD.batchUpdateInteFine(billNoList, conn);
				conn.commit();
				
				billNoList.clear();
				
			}
        }
		BB.executeBatch();
        LBS.executeBatch();
        LB.executeBatch();
    	LD.executeBatch();
        LG.executeBatch();

        BBD.batchUpdateInteFine(billNoList, conn);
        billNoList.clear();
        conn.commit();
        
        BB.close();
        BBD.close();
        LBS.close();
        LB.close();
        LD.close();
        LG.close();
		RS.close();
		PS.close();
		PS1.close();
		}
		catch(Exception e){
			//出现异常回滚
			conn.rollback();
				throw e;
			}


	}			
	
	/**
	 * Generates one type "11" bill for each schedule row of one loan and term taken from vinfo.
	 * The loan must be in transfer mode '3' or '4', in status '0' or '1', with no common flag.
	 * Each bill carries the row's dc amounts and the request channel; ledger entries are posted
	 * and the work committed.
	 */
	public void BatchPayAccSZ(String TransNo,String putoutno,HashMap<String,String> vinfo,String demo2,Connection conn) throws Exception{
		
		
		// Reads the keys "Sterm", "ACCDATE" and "TranSchannel" from vinfo, converted to strings
		// with DataConvert.toString.
		String Sterm=DataConvert.toString(vinfo.get("Sterm"));
		String Accdate =DataConvert.toString(vinfo.get("ACCDATE"));
		String TranSchannel =DataConvert.toString(vinfo.get("TranSchannel"));
	
		
		String nowday=DateTools.getStringDate(Accdate);
		
	    int BillNoSum = NumberTools.getMaxNo("Back_Bill", "BillNo", nowday, 8, conn);
		
	    String BillNo="";		
		int    n=0;  //处理账单数量

		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();

		
		BackBill BB=new BackBill();
		
		LoanBackStatus LBS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
	
		PreparedStatement PS,PS1;
		
		ResultSet RS,RS1;

		PS=conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		
		PS1=conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
								  "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null"+
								  " and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		PS1.setString(1, Sterm);
		PS1.setString(2, putoutno);
		RS=PS1.executeQuery();
		try{
		while(RS.next()){
			String PutoutNo=RS.getString("PutOutNo");

			// The balance is reloaded for every row; all rows belong to the one loan passed in.
			PS.setString(1,PutoutNo);
    	    RS1=PS.executeQuery();
    	    if(RS1.next()){
    	    	LB.SetLoanBalance(RS1);
    	    }
    	    RS1.close();
		
			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
			
			//产生还款编号
			BillNoSum = BillNoSum + 1;
			// Example: highest counter 41 for the date gives nowday + "00000042" for the first
			// bill.
			BillNo = nowday + NumberTools.lPad(BillNoSum, 8, '0');			
			String sSerialNo = TransNo + BillNo;	
			
	    	SetInputPara(vInputData,"BillNo",BillNo);
	    	SetInputPara(vInputData,"SerialNo",sSerialNo);
			
			SetInputPara(vInputData,"LoanTerm", LB.getLoanTerm());
	    	SetInputPara(vInputData,"BusinessType", LB.getBusinessType());
	    	SetInputPara(vInputData,"OrgID",LB.getOrgID());
	    	SetInputPara(vInputData,"GracePeriod", LB.getGracePeriod());
	    	SetInputPara(vInputData,"TransNo",TransNo);
	    	SetInputPara(vInputData,"BillType","11");
	    	SetInputPara(vInputData,"AccDate",Accdate);
	    	SetInputPara(vInputData,"DeductType","B");
	    	SetInputPara(vInputData,"PutOutNo",PutoutNo);
	    	SetInputPara(vInputData,"STerm",RS.getInt("STerm"));
	    	SetInputPara(vInputData,"AheadNum",RS.getInt("AheadNum"));
	    	SetInputPara(vInputData,"PayDate",RS.getString("PayDate"));
	    	SetInputPara(vInputData,"Currency",LB.getCurrency());

	    	SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
	    	SetInputPara(vInputData,"CustomerType",LB.getCustomerType());

	    	SetInputPara(vInputData,"SendDate",StringFunction.getTodayNow());
	    	SetInputPara(vInputData,"dcPayCorp",RS.getDouble("dcPayCorp"));
			SetInputPara(vInputData,"dcActualCorp",RS.getDouble("dcActualCorp"));
			SetInputPara(vInputData,"dcPayInte",RS.getDouble("dcPayInte"));
			SetInputPara(vInputData,"dcActualInte",RS.getDouble("dcActualInte"));
			SetInputPara(vInputData,"dcPayInnerFine",RS.getDouble("dcPayInnerFine"));
			SetInputPara(vInputData,"dcActualInnerFine",RS.getDouble("dcActualInnerFine"));
			SetInputPara(vInputData,"dcPayOutFine",RS.getDouble("dcPayOutFine"));
			SetInputPara(vInputData,"dcActualOutFine",RS.getDouble("dcActualOutFine"));
			SetInputPara(vInputData,"dcPayDate",RS.getString("dcPayDate"));
			SetInputPara(vInputData,"dcStatus",RS.getString("dcStatus"));
			SetInputPara(vInputData,"TranSchannel", TranSchannel);//请求来源渠道
	    	
			CalcLoanPay CLP=new CalcLoanPay(); 
			// Only the bill is calculated; the queued schedule and balance updates use the holders
			// as loaded.
			CLP.CalcBackBill(vInputData, BB);
		      
			LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
			BB.InsertBackBill();
			LBS.UpdateSql();
			LB.UpdateLoanBalance();

			n+=1;
			// Commits every 500 bills and once more after the loop, so the caller's connection is
			// committed even for a single bill.
			if(n>=500){
				n=0;
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				//更新完，提交一次
				conn.commit();
				
			}
        }
		BB.executeBatch();
        LBS.executeBatch();
        LB.executeBatch();
        LD.executeBatch();
        LG.executeBatch();

        conn.commit();

        BB.close();
        LBS.close();
        LB.close();
      
        LD.close();
        LG.close();
		RS.close();
		PS.close();
		PS1.close();
		}
		catch(Exception e){
			//出现异常回滚
			conn.rollback();
				throw e;
			}


	}			

	/**
	 * Same selection as BatchPayAccSZ, but books bill type "04" with PayCorpInte as dc principal
	 * plus dc interest due. It only inserts the bill and posts ledger entries; no schedule or
	 * balance update is queued.
	 */
	public void IRRBatchPayAccSZ(String TransNo,String putoutno,HashMap<String,String> vinfo,String demo2,Connection conn) throws Exception{
		
		
		String Sterm=DataConvert.toString(vinfo.get("Sterm"));
		String Accdate =DataConvert.toString(vinfo.get("ACCDATE"));
		String TranSchannel =DataConvert.toString(vinfo.get("TranSchannel"));
	
		
		String nowday=DateTools.getStringDate(Accdate);
		
	    int BillNoSum = NumberTools.getMaxNo("Back_Bill", "BillNo", nowday, 8, conn);
		
	    String BillNo="";		
		int    n=0;  //处理账单数量

		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();

		
		BackBill BB=new BackBill();
		
		LoanBackStatus LBS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		// The general ledger holder is opened for update only, not in the combined
		// update-and-insert mode used by the other methods.
		LG.OpenUpdateLedgerGeneral(conn);
	
		PreparedStatement PS,PS1;
		
		ResultSet RS,RS1;

		PS=conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		
		PS1=conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
								  "where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null"+
								  " and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		PS1.setString(1, Sterm);
		PS1.setString(2, putoutno);
		RS=PS1.executeQuery();
		try{
		while(RS.next()){
			String PutoutNo=RS.getString("PutOutNo");

			PS.setString(1,PutoutNo);
    	    RS1=PS.executeQuery();
    	    if(RS1.next()){
    	    	LB.SetLoanBalance(RS1);
    	    }
    	    RS1.close();
		
			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
			
			//产生还款编号
			BillNoSum = BillNoSum + 1;
			BillNo = nowday + NumberTools.lPad(BillNoSum, 8, '0');			
			String sSerialNo = TransNo + BillNo;	
			
	    	SetInputPara(vInputData,"BillNo",BillNo);
	    	SetInputPara(vInputData,"SerialNo",sSerialNo);
			
			SetInputPara(vInputData,"LoanTerm", LB.getLoanTerm());
	    	SetInputPara(vInputData,"BusinessType", LB.getBusinessType());
	    	SetInputPara(vInputData,"OrgID",LB.getOrgID());
	    	SetInputPara(vInputData,"GracePeriod", LB.getGracePeriod());
	    	SetInputPara(vInputData,"TransNo",TransNo);
	    	SetInputPara(vInputData,"BillType","04");
	    	SetInputPara(vInputData,"AccDate",Accdate);
	    	SetInputPara(vInputData,"DeductType","B");
	    	SetInputPara(vInputData,"PutOutNo",PutoutNo);
	    	SetInputPara(vInputData,"STerm",RS.getInt("STerm"));
	    	SetInputPara(vInputData,"AheadNum",RS.getInt("AheadNum"));
	    	SetInputPara(vInputData,"PayDate",RS.getString("PayDate"));
	    	SetInputPara(vInputData,"Currency",LB.getCurrency());

	    	SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
	    	SetInputPara(vInputData,"CustomerType",LB.getCustomerType());

	    	SetInputPara(vInputData,"SendDate",StringFunction.getTodayNow());
	    	SetInputPara(vInputData,"dcPayCorp",RS.getDouble("dcPayCorp"));
			SetInputPara(vInputData,"dcActualCorp",RS.getDouble("dcActualCorp"));
			SetInputPara(vInputData,"dcPayInte",RS.getDouble("dcPayInte"));
			SetInputPara(vInputData,"dcActualInte",RS.getDouble("dcActualInte"));
			SetInputPara(vInputData,"dcPayInnerFine",RS.getDouble("dcPayInnerFine"));
			SetInputPara(vInputData,"dcActualInnerFine",RS.getDouble("dcActualInnerFine"));
			SetInputPara(vInputData,"dcPayOutFine",RS.getDouble("dcPayOutFine"));
			SetInputPara(vInputData,"dcActualOutFine",RS.getDouble("dcActualOutFine"));
			SetInputPara(vInputData,"dcPayDate",RS.getString("dcPayDate"));
			SetInputPara(vInputData,"dcStatus",RS.getString("dcStatus"));
			SetInputPara(vInputData,"TranSchannel", TranSchannel);//请求来源渠道
	    	
	    	// Example: dc principal 800 and dc interest 50 due give PayCorpInte 850.
	    	SetInputPara(vInputData,"PayCorpInte", RS.getDouble("dcPayCorp")+RS.getDouble("dcPayInte"));
	    	
			CalcLoanPay CLP=new CalcLoanPay(); 
			CLP.CalcBackBill(vInputData, BB);
			LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
			BB.InsertBackBill();
			n+=1;
			if(n>=500){
				n=0;
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				//更新完，提交一次
				conn.commit();
				
			}
        }
		BB.executeBatch();
        LBS.executeBatch();
        LB.executeBatch();
        LD.executeBatch();
        LG.executeBatch();

        conn.commit();

        BB.close();
        LBS.close();
        LB.close();
      
        LD.close();
        LG.close();
		RS.close();
		PS.close();
		PS1.close();
		}
		catch(Exception e){
			//出现异常回滚
			conn.rollback();
				throw e;
			}


	}			
	
	/**
	 * Books type "02" fee accrual bills for terms due on the day after Accdate that are not paid
	 * off and have no settled type '02' bill yet. Each bill carries the term's deferred fee, fee
	 * interest and consultation fee; these fees are kept out of the ledger posting when the loan
	 * is past its not-interest-bearing days. Commits every 500 terms.
	 */
	public void BatchPayAvgLF(String TransNo,String Accdate,Connection conn) throws Exception{
		String AccDate=Accdate;
		String nowDay =DateTools.getStringDate(AccDate);
		String nextDay = DateTools.getRelativeDate(Accdate, "D", 1);//记账日次日
		
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		BackBill BB=new BackBill();
		LoanBackStatus LBS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		BB.OpenInsertBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
	
		// Earliest unpaid pay date on or before the next day, run per term to measure how long the
		// loan has been overdue.
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+nextDay+"' ";
		PreparedStatement PS;
		ResultSet RS;
		PS = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,"+
								   "lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,"+
								   "ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb "+
								   "where lb.putoutno=ls.putoutno and ls.paydate=? "+
								   "and ls.payoffflag<>'1' " +
								   " AND  NOT exists (select  1 " +
								   " from  back_bill  where billtype='02'  and billstatus='1'" +
								   " and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		PS.setString(1,nextDay);
		RS = PS.executeQuery();
		GetLedgerDetailList DP = new GetLedgerDetailList(); 
		int c = 0;
		try{
		while(RS.next()){
			c++;
			
			String firstDay = "";
			PreparedStatement ps_day = conn.prepareStatement(sql);
			ps_day.setString(1, RS.getString("putoutno"));
			ResultSet RSS = ps_day.executeQuery();
			if (RSS.next()) {
				firstDay = DataConvert.toString(RSS.getString("PayDate"));
			}
			RSS.close();
			ps_day.close();
			if (firstDay == "") {
				firstDay = nextDay;
			}
			// Example: oldest unpaid term 45 days before the next day gives dif 45.
			int dif = DateTools.getDays(firstDay, nextDay);
			
			LB.SetLoanBalance(RS.getString("putoutno"), conn);
			
			String putoutno=RS.getString("putoutno");
			int sterm=RS.getInt("sterm");
			int aheadnum=RS.getInt("aheadnum");
			double MonyInte=RS.getDouble("feedeferredvalue");
			double PayMonyInte=RS.getDouble("feeinte");
			double ConFeeInte=RS.getDouble("confee");
			double PayInte=RS.getDouble("payinte");
			double PayOverdueCorp=RS.getDouble("payoverduecorp");

			HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();

	    	SetInputPara(vInputData,"LoanTerm", LB.getLoanTerm());
	    	SetInputPara(vInputData,"BusinessType", LB.getBusinessType());
	    	SetInputPara(vInputData,"OrgID",LB.getOrgID());
	    	SetInputPara(vInputData,"GracePeriod", LB.getGracePeriod());
	    	SetInputPara(vInputData,"TransNo", TransNo);
	    	SetInputPara(vInputData,"BillType","02");
	    	SetInputPara(vInputData,"AccDate", AccDate);
	    	SetInputPara(vInputData,"DeductType","B");
	    	SetInputPara(vInputData,"PutOutNo", putoutno);
	    	SetInputPara(vInputData,"STerm", sterm);
	    	SetInputPara(vInputData,"AheadNum", aheadnum);
	    	SetInputPara(vInputData,"PayDate", nextDay);
	    	SetInputPara(vInputData,"Currency", LB.getCurrency());

	    	SetInputPara(vInputData,"BankCodeNo",LB.getBankCodeNo());
	    	SetInputPara(vInputData,"CustomerType",LB.getCustomerType());

	    	SetInputPara(vInputData,"SendDate", StringFunction.getTodayNow());
            SetInputPara(vInputData,"MonyInte", NumberTools.round(MonyInte, 2));
            SetInputPara(vInputData,"PayMonyInte", NumberTools.round(PayMonyInte, 2));
            SetInputPara(vInputData,"ConFeeInte", NumberTools.round(ConFeeInte, 2));
	    	SetInputPara(vInputData,"TopBusinessType",LB.getTopBusinessType());
	    	
	    	String sDilTransModel = LB.getTransModle();
	    	// The term's principal plus interest is passed as PayCorpInte only for transfer modes
	    	// "2", "3" and "4"; other modes pass 0.
	    	if(!"2".equals(sDilTransModel) && !"3".equals(sDilTransModel) && !"4".equals(sDilTransModel)){
	    		SetInputPara(vInputData,"PayCorpInte", 0);
	    	}else{
	    		SetInputPara(vInputData,"PayCorpInte", PayOverdueCorp + PayInte);
	    	}
	    	
	    	// The bill number is transaction code, date string and loan number, so one loan gets
	    	// one number per date and transaction code.
	    	String BillNo = TransNo+nowDay+LB.getPutOutNo();
	    	String sSerialNo = TransNo+BillNo;
	    	SetInputPara(vInputData,"BillNo", BillNo);
	    	SetInputPara(vInputData,"SerialNo", sSerialNo);
	    	
			// The bill is filled before the fee zeroing below, so the zeroing changes only what
			// LedgerDeal reads from the map. Example: dif 45 above a 30-day limit posts no
			// deferred fee, fee interest or consultation fee.
			new CalcLoanPay().CalcBackBill(vInputData, BB);
			//超过不计息天数时，记账不再计入服务费与咨询费
			if(dif > DP.getNotCalInte(LB.getBankCodeNo(), conn) ){
				SetInputPara(vInputData,"MonyInte", 0);
				SetInputPara(vInputData,"PayMonyInte", 0);
				SetInputPara(vInputData,"ConFeeInte",0);
			}
			LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
			
			BB.InsertBackBill();
			// c counts terms read; every 500th term flushes the bill and ledger batches and
			// commits.
			if(c%500==0){
				BB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				conn.commit();
				System.out.println("已处理"+c+"笔");
			}
			
		}
		BB.executeBatch();
        LD.executeBatch();
        LG.executeBatch();
        conn.commit();
        BB.close();
        LBS.close();
        LB.close();
        LD.close();
        LG.close();
		RS.close();
		PS.close();
		}
		catch(Exception e){
			//出现异常回滚
			conn.rollback();
				throw e;
			}


		
	}
	
	
	/**
	 * Posts a single captured bill (status '0') only when its loan's bank code equals VouchNo. It
	 * uses the same duplicate check, calculators and ledger posting as HandPayAcc. PayMoney and
	 * ActualPayMoney both take the loan's PayMoney, and transaction 2401 runs CalcLoanPay2
	 * afterwards.
	 */
	public void BatchPayAcc2(String VouchNo,String TransNo,String BillNo,String Demo,Connection conn) throws Exception{
		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();
		LoanBalance        LB  =new  LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus   LBS =new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		String cSql="Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,"+
							"bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,"+
							"bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,"+
							"bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"+
							"bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,"+
							"bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"+
							" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'";
		
		PreparedStatement PS= conn.prepareStatement(cSql);
		PS.setString(1,VouchNo);
		PS.setString(2,BillNo);
		
		ResultSet RS=PS.executeQuery();
		if(RS.next()){							

					if(check(RS.getString("PutOutNo"), RS.getInt("STerm"), RS.getInt("AheadNum"), RS.getDouble("ActualOverdueCorp"), RS.getDouble("ActualInte"), RS.getDouble("ActualInnerInte"),
							RS.getDouble("ActualOutInte"), RS.getDouble("ActualInnerInteFine"), RS.getDouble("ActualOutInteFine"), conn)){
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
					String sSerialNo = TransNo+BillNo;
					
					HashMap<String,AttributeField> vInputData = new  HashMap<String,AttributeField>();
					SetInputPara(vInputData,"TransNo",TransNo);
					SetInputPara(vInputData,"BillNo",BillNo);
					SetInputPara(vInputData,"SerialNo",sSerialNo);
					SetInputPara(vInputData,"AccDate",RS.getString("AccDate"));
					SetInputPara(vInputData,"DeductType","S");
					SetInputPara(vInputData,"PutOutNo",RS.getString("PutOutNo"));
					SetInputPara(vInputData,"STerm",RS.getInt("STerm"));
					SetInputPara(vInputData,"AheadNum",RS.getInt("AheadNum"));
					SetInputPara(vInputData,"BillType",RS.getString("BillType"));
					SetInputPara(vInputData,"PayDate",RS.getString("PayDate"));					

					LB.SetLoanBalance(getStringInputPara(vInputData, "PutOutNo"), conn);

					SetInputPara(vInputData,"Currency",LB.getCurrency());
					SetInputPara(vInputData,"OrgID",LB.getOrgID());
					SetInputPara(vInputData,"LoanTerm",LB.getLoanTerm()	);
					SetInputPara(vInputData,"BusinessType",LB.getBusinessType());
					SetInputPara(vInputData,"GracePeriod",LB.getGracePeriod());

					SetInputPara(vInputData,"PayInte",RS.getDouble("PayInte"));
					SetInputPara(vInputData,"ActualInte",RS.getDouble("ActualInte"));
					SetInputPara(vInputData,"PayInnerInte",RS.getDouble("PayInnerInte"));
					SetInputPara(vInputData,"ActualInnerInte",RS.getDouble("ActualInnerInte"));
					SetInputPara(vInputData,"PayOutInte",RS.getDouble("PayOutInte"));
					SetInputPara(vInputData,"ActualOutInte",RS.getDouble("ActualOutInte"));
					SetInputPara(vInputData,"PayOverdueCorp",RS.getDouble("PayOverdueCorp"));
					SetInputPara(vInputData,"ActualOverdueCorp",RS.getDouble("ActualOverdueCorp"));
					SetInputPara(vInputData,"PayInnerInteFine",RS.getDouble("PayInnerInteFine"));
					SetInputPara(vInputData,"ActualInnerInteFine",RS.getDouble("ActualInnerInteFine"));
					SetInputPara(vInputData,"PayOutInteFine",RS.getDouble("PayOutInteFine"));
					SetInputPara(vInputData,"ActualOutInteFine",RS.getDouble("ActualOutInteFine"));
					SetInputPara(vInputData,"PayAmount1",RS.getDouble("PayAmount1"));
					SetInputPara(vInputData,"ActualPayAmount1",RS.getDouble("ActualPayAmount1"));
					
					SetInputPara(vInputData,"PayMoney",LB.getPayMoney());
					SetInputPara(vInputData,"ActualPayMoney",LB.getPayMoney());
					SetInputPara(vInputData,"TopBusinessType",LB.getTopBusinessType());
					SetInputPara(vInputData,"BankCodeNo", LB.getBankCodeNo());

					SetInputPara(vInputData,"CustomerType",LB.getCustomerType());
					
					
				    CalcLoanPay CLP=new CalcLoanPay(); 
				    CLP.CalcBackBill(vInputData, BB);	    
					CLP.CalcLoanBackStatus(vInputData, LBS);
					CLP.CalcLoanBalance(vInputData, LB);
					
					LBS.UpdateSql();
					BB.UpdateBackBill();

					LB.UpdateLoanBalance();
		
					LedgerDeal(LD, LG, vInputData, register("LoanBalance", LB).register("BackBill", BB));
				
					BB.executeBatch();
					LBS.executeBatch();
					LB.executeBatch();
										
					LD.executeBatch(); 
					LG.executeBatch();

					UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
					ULG.HandLedgerGeneral(getStringInputPara(vInputData, "PutOutNo"), conn);
					if(TransNo.equals("2401")){
						CalcLoanPay2 CLP2=new CalcLoanPay2();
						CLP2.LoanBackStatus(vInputData, conn);
					}
				}
		 
		 	BB.close();
			LBS.close();
			LB.close();
			LD.close();
			LG.close();
			
		
	   if(RS!=null){
			RS.close();
					
	   }
	   if(PS!=null){
			PS.close();
					
	   }
	
		
	}
	
	/**
	 * Applies amounts listed in GJJ_CTOB for Accdate (loan types '01' and '03') to the matched
	 * loans' unpaid due terms. Each term reached gets one type "22" bill, and the amount used is
	 * recorded per GJJ row. Work is committed every 500 GJJ rows.
	 */
	public void BatchRushPayAcc(String TransNo,String Accdate,Connection conn) throws Exception{
		
		 String nowDay=DateTools.getStringDate(Accdate);
		int BillNoSum=0;
		BillNoSum=NumberTools.getMaxNo("Back_Bill" ,"BillNo", nowDay, 8, conn);

		String oldputoutno="";
		double ActualCurrentCorp=0,ActualDefaultCorp=0,ActualOverdueCorp=0,ActualInte=0,ActualInnerInte=0,ActualOutInte=0,ActualInnerInteFine=0,ActualOutInteFine=0;
		double PayCurrentCorp=0,PayDefaultCorp=0,PayOverdueCorp=0,PayInte=0,PayInnerInte=0,PayOutInte=0,PayInnerInteFine=0,PayOutInteFine=0;
		int    n=0;
		ArrayList<String> billNoList = new  ArrayList<String>();

		LedgerDetail       LD  =new LedgerDetail();
		LedgerGeneral      LG  =new LedgerGeneral ();

		
		BackBill BB=new BackBill();
		BackBill BBD=new BackBill();//批量更新扣款记录的账单
		LoanBackStatus LBS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		BB.OpenInsertBackBill(conn);
		BBD.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
	
		PreparedStatement PS,PS2,PS3,PS4;
		ResultSet RS2,RS1,RS3;

		PS=conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		
		// Adds the consumed amount to useAmt of the GJJ row; nvl counts an empty useAmt as 0.
		PS4=conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		// Unpaid terms of the loan due by its CalcDayInteDate, in term and prepayment order, which
		// is the order the available amount is spent in.
		PS2=conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  "
				+"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "
				+"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,"
				+ "lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  "
				+ "from LOANBACK_STATUS ls,LOAN_BALANCE lb  "
				+ "where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  "
				+ "and ls.PayDate <= lb.CalcDayInteDate  "
				+ "order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		
		// The available amount per GJJ row is PayAmt minus what was used before. The two union
		// halves match loans through the database functions getLoanNo and getGjjLoanNo, with
		// arguments '1' and '2'.
		PS3=conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  "
				+"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  "
				+"and GC.InputDate = ? and GC.LoanType in('01','03') "
				+"union all  "
				+"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  "
				+"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  "
				+"and GC.InputDate = ? and GC.LoanType in('01','03')");
		PS3.setString(1, Accdate);
		PS3.setString(2, Accdate);
		RS3=PS3.executeQuery();
		try{
		while(RS3.next()){
			String PutoutNo=RS3.getString("PutOutNo");

			if(oldputoutno.equals("")||!oldputoutno.equals(PutoutNo)){
	        	PS.setString(1,PutoutNo);
	    	    RS1=PS.executeQuery();
	    	    if(RS1.next()){
	    	    	LB.SetLoanBalance(RS1);
	    	    }
	    	    RS1.close();
		        oldputoutno=PutoutNo;
	        }
			
			double oppactualamount = RS3.getDouble("PayAmt");
			
			// Rows with nothing left to use are skipped entirely and do not count toward the
			// flush.
			if(oppactualamount <= 0){
				continue;
			}

			PS2.setString(1, PutoutNo);
			RS2 = PS2.executeQuery();
			while(RS2.next()){
	
				// Once the amount is used up, later terms of the loan get no bill.
				if(oppactualamount!=0){
					
					// Owed amounts are due minus paid per component; the split then spends the
					// available amount on them in turn. Example: 300 against outer penalty 10,
					// interest 40, overdue principal 100 and current principal 200 (others 0)
					// gives 10, 40, 100 and 150, leaving 0.
					PayCurrentCorp = RS2.getDouble("PayCurrentCorp") - RS2.getDouble("ActualCurrentCorp");
					PayDefaultCorp = RS2.getDouble("PayDefaultCorp") - RS2.getDouble("ActualDefaultCorp");
					PayOverdueCorp = RS2.getDouble("PayOverdueCorp") - RS2.getDouble("ActualOverdueCorp");
					PayInte = RS2.getDouble("PayInte") - RS2.getDouble("ActualInte");
					PayInnerInte = RS2.getDouble("PayInnerInte") - RS2.getDouble("ActualInnerInte");
					PayOutInte = RS2.getDouble("PayOutInte") - RS2.getDouble("ActualOutInte");
					PayInnerInteFine = RS2.getDouble("PayInnerInteFine") - RS2.getDouble("ActualInnerInteFine");
					PayOutInteFine = RS2.getDouble("PayOutInteFine") - RS2.getDouble("ActualOutInteFine");
					
					//可用金额依次冲抵罚息、利息、逾期本金、呆滞本金和正常本金
					if(oppactualamount>PayOutInteFine){
						ActualOutInteFine=PayOutInteFine;
						oppactualamount=oppactualamount-PayOutInteFine;
					}else{
						ActualOutInteFine=oppactualamount;
						oppactualamount=0;
					}
					if(oppactualamount>PayInnerInteFine){
						ActualInnerInteFine=PayInnerInteFine;
						oppactualamount=oppactualamount-PayInnerInteFine;
					}else{
						ActualInnerInteFine=oppactualamount;
						oppactualamount=0;
					}
					if(oppactualamount>PayOutInte){
						ActualOutInte=PayOutInte;
						oppactualamount=oppactualamount-PayOutInte;
					}else{
						ActualOutInte=oppactualamount;
						oppactualamount=0;
					}
					if(oppactualamount>PayInnerInte){
						ActualInnerInte=PayInnerInte;
						oppactualamount=oppactualamount-PayInnerInte;
					}else{
						ActualInnerInte=oppactualamount;
						oppactualamount=0;
					}
					if(oppactualamount>PayInte){
						ActualInte=PayInte;
						oppactualamount=oppactualamount-PayInte;
					}else{
						ActualInte=oppactualamount;
						oppactualamount=0;
					}
					if(oppactualamount>PayOverdueCorp){
						ActualOverdueCorp=PayOverdueCorp;
						oppactualamount=oppactualamount-PayOverdueCorp;
					}else{
						ActualOverdueCorp=oppactualamount;
						oppactualamount=0;
					}
					if(oppactualamount>PayDefaultCorp){
						ActualDefaultCorp=PayDefaultCorp;
						oppactualamount=oppactualamount-PayDefaultCorp;
					}else{
						ActualDefaultCorp=oppactualamount;
						oppactualamount=0;
					}
					if(oppactualamount>PayCurrentCorp){
						ActualCurrentCorp=PayCurrentCorp;
						oppactualamount=oppactualamount-PayCurrentCorp;
					}else{
						ActualCurrentCorp=oppactualamount;
						oppactualamount=0;
					}
					
					HashMap<String, AttributeField> vInputData1 = new HashMap<String, AttributeField>();

					//产生还款编号
					BillNoSum=BillNoSum+1;
					String BillNo = nowDay+NumberTools.lPad(BillNoSum,8,'0');
					String sSerialNo = TransNo+BillNo;
					
			    	SetInputPara(vInputData1,"LoanTerm", LB.getLoanTerm());
			    	SetInputPara(vInputData1,"BusinessType", LB.getBusinessType());
			    	SetInputPara(vInputData1,"PayCurrentCorp",RS2.getDouble("PayCurrentCorp"),false);
			    	SetInputPara(vInputData1,"PayInte",RS2.getDouble("PayInte"));
			    	SetInputPara(vInputData1,"ActualCurrentCorp",NumberTools.round(ActualCurrentCorp,2),false);
			    	SetInputPara(vInputData1,"ActualInte",NumberTools.round(ActualInte,2));
			    	SetInputPara(vInputData1,"PayDefaultCorp",RS2.getDouble("PayDefaultCorp"),false);
			    	SetInputPara(vInputData1,"PayInnerInte",RS2.getDouble("PayInnerInte"),false);
			    	SetInputPara(vInputData1,"ActualDefaultCorp",NumberTools.round(ActualDefaultCorp,2),false);
			    	SetInputPara(vInputData1,"ActualInnerInte",NumberTools.round(ActualInnerInte,2));
			    	SetInputPara(vInputData1,"PayOverdueCorp",RS2.getDouble("PayOverdueCorp"),false);
			    	SetInputPara(vInputData1,"PayOutInte",RS2.getDouble("PayOutInte"),false);
			    	SetInputPara(vInputData1,"ActualOverdueCorp",NumberTools.round(ActualOverdueCorp,2));
			    	SetInputPara(vInputData1,"ActualOutInte",NumberTools.round(ActualOutInte,2));
			    	SetInputPara(vInputData1,"PayInnerInteFine",RS2.getDouble("PayInnerInteFine"),false);
			    	SetInputPara(vInputData1,"PayOutInteFine",RS2.getDouble("PayOutInteFine"),false);
			    	SetInputPara(vInputData1,"ActualInnerInteFine",NumberTools.round(ActualInnerInteFine,2));
			    	SetInputPara(vInputData1,"ActualOutInteFine",NumberTools.round(ActualOutInteFine,2));
			    	SetInputPara(vInputData1,"OrgID",LB.getOrgID(),false);
			    	SetInputPara(vInputData1,"GracePeriod", LB.getGracePeriod(),false);
			    	SetInputPara(vInputData1,"TransNo",TransNo,false);
			    	SetInputPara(vInputData1,"BillNo",BillNo,false);
			    	SetInputPara(vInputData1,"SerialNo",sSerialNo,false);
			    	SetInputPara(vInputData1,"BillType","22",false);//批量扣款
			    	SetInputPara(vInputData1,"AccountFlag","0",false);
			    	SetInputPara(vInputData1,"AccDate",Accdate,false);
			    	SetInputPara(vInputData1,"DeductType","B",false);
			    	SetInputPara(vInputData1,"ReturnChannel","30",false);
			    	SetInputPara(vInputData1,"PutOutNo",PutoutNo,false);
			    	SetInputPara(vInputData1,"STerm",RS2.getInt("STerm"),false);
			    	SetInputPara(vInputData1,"AheadNum",RS2.getInt("AheadNum"),false);
			    	SetInputPara(vInputData1,"PayDate",RS2.getString("PayDate"),false);
			    	SetInputPara(vInputData1,"Currency",LB.getCurrency(),false);
			    	SetInputPara(vInputData1,"DeductAccNo",RS2.getString("DeductAccNo"),false);
			    	SetInputPara(vInputData1,"DeductAccNo1",RS2.getString("DeductAccNo1"),false);
			    	SetInputPara(vInputData1,"DeductAccNo2",RS2.getString("DeductAccNo2"),false);
			    	SetInputPara(vInputData1,"LoanBalance", LB.getNormalBalance() + LB.getOverDueBalance(),false);//业务余额
			    	SetInputPara(vInputData1,"OverDueInte", RS2.getDouble("OverDueInte"),false);
			    	SetInputPara(vInputData1,"BusinessSubType", LB.getBusinessSubType());
			    	SetInputPara(vInputData1,"CustomerType", LB.getCustomerType());//客户类型
			    	
					// A non-empty bank flag other than PAB sets "1" only for SDB and sets nothing
					// otherwise. An empty, null or PAB flag sets "0".
					if(!"".equals(LB.getBankFlag()) && LB.getBankFlag()!=null && !"PAB".equals(LB.getBankFlag())){
						
					     if(LB.getBankFlag().equals("SDB")){
						    SetInputPara(vInputData1,"BankFlag","1");
					       }
					     }else{
					    	 SetInputPara(vInputData1,"BankFlag","0");
						  }
					
					// The calculators read the split amounts set above, before the overwrite that
					// follows.
					CalcLoanPay CLP=new CalcLoanPay(); 
				    
					CLP.CalcBackBill(vInputData1, BB);
					CLP.CalcLoanBackStatus(vInputData1, LBS);
					CLP.CalcLoanBalance(vInputData1, LB);
					// After the calculators have used the split, the map's actual amounts are
					// overwritten for the ledger posting. Overdue principal stays, interest
					// becomes its negative, and the rest become 0. Example: overdue principal 100
					// gives ActualInte -100.
					SetInputPara(vInputData1,"ActualOverdueCorp", NumberTools.round(ActualOverdueCorp,2));
					SetInputPara(vInputData1,"ActualInte", NumberTools.round(0.0-ActualOverdueCorp,2));
					SetInputPara(vInputData1,"ActualInnerInteFine", 0.0);
					SetInputPara(vInputData1,"ActualOutInteFine", 0.0);
					SetInputPara(vInputData1,"ActualOutInte", 0.0);
					SetInputPara(vInputData1,"ActualInnerInte", 0.0);
					
					LedgerDeal(LD, LG, vInputData1, register("LoanBalance", LB).register("BackBill", BB));
					
					BB.InsertBackBill();
					LBS.UpdateSql();

					billNoList.add(BillNo);
					
					
				}
			}
			RS2.close();
			
			// The balance update is queued once per GJJ row, after all of its terms.
			LB.UpdateLoanBalance();
    		
    		// The used amount added is the starting available amount minus what is left. Example:
    		// 300 available with 50 left adds 250.
    		PS4.setDouble(1, RS3.getDouble("PayAmt")-oppactualamount);
    		PS4.setString(2, RS3.getString("LoanNo"));
	        PS4.addBatch();
    		
	        // n counts GJJ rows, not bills, for the flush and commit every 500.
	        n=n+1;
			if(n>=500){
				n=0;
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				PS4.executeBatch();
				
				BBD.batchUpdateInteFine(billNoList, conn);
				conn.commit();
				
				billNoList.clear();
			}
			
			
        }
		
		BB.executeBatch();
        LBS.executeBatch();
        LB.executeBatch();
        LD.executeBatch();
        LG.executeBatch();
        PS4.executeBatch();
        
        BBD.batchUpdateInteFine(billNoList, conn);
        billNoList.clear();
        
        conn.commit();

        BB.close();
        BBD.close();
        LBS.close();
        LB.close();
       
        LD.close();
        LG.close();
		RS3.close();
		PS.close();
		PS3.close();
		PS2.close();
		PS4.close();
		}
		catch(Exception e){
			//出现异常回滚
			conn.rollback();
				throw e;
			}

	}

	
}
