/*
 * Posts loan repayment, fee, advance-payment and payoff transactions into the loan accounting
 * tables. Most handlers read one Back_Bill or schedule row and load the loan with
 * LoanBalance.SetLoanBalance. They collect named values in a HashMap through the inherited
 * SetInputPara, let CalcLoanPay or CalcAheadPay fill BackBill, LoanBackStatus and LoanBalance
 * objects, and post ledger entries through LedgerDeal. Each handler then flushes each object's
 * batch and calls UpdateLedgerGeneral.HandLedgerGeneral for the loan. Each row object needs its
 * Open...(conn) call before its Insert/Update calls, which only queue statements until
 * executeBatch. The looping Batch methods commit in chunks of 500 and roll back on an exception;
 * the single-bill handlers do not commit.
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
 * Declares no fields, so calls share nothing but the Connection passed in. Each handler creates
 * and closes its own row objects, except IrrRepayLoan, which opens statements on a LoanBalance
 * handed in by its caller and closes it before returning.
 */
public class TransPayHandirrPayAcc_200404 extends TransProvider implements TransactionImpl
{

	/**
	 * TransactionImpl entry point: the POPBillType argument reaches HandirrPayAcc as
	 * AHeadPOPBillType, where it serves as the upper date bound of the earliest-unpaid-date
	 * lookup.
	 */
	public void execute(String TransNo,String BillNo,String accountDate,String POPBillType,ASValuePool inputPara,Connection conn) throws Exception {
		HandirrPayAcc(TransNo,BillNo,POPBillType,conn);
	}

	/**
	 * Returns false when some unpaid LoanBack_Status row of this loan, term and advance count can
	 * still absorb every passed amount; returns true when none can, and callers treat true as bad
	 * or duplicate data and throw. Example: PayInte 100, ActualInte 60 and PayInte argument 50
	 * gives 40 >= 50, which fails, so no row matches and the result is true.
	 */
	public boolean check (String PutOutNo,int STerm,int AheadNum,double PayOverdueCorp,double PayInte,double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,Connection conn) throws Exception
	{
		boolean ret = true;
		// Only PutOutNo is escaped with StringEscapeUtils.escapeSql; the numbers are concatenated
		// as Java prints them. The OR keeps scheduled rows (aheadnum 0) whose PayDate is not after
		// the loan's calcdayintedate, and advance rows (aheadnum >= 1) whose AccDate is not after
		// the current business date from SystemConfig.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum
			+" and PayOverdueCorp-ActualOverdueCorp>="+PayOverdueCorp+" and PayInte-ActualInte>="+PayInte+" and PayInnerInte-ActualInnerInte>="+PayInnerInte
			+" and PayOutInte-ActualOutInte>="+PayOutInte+" and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine
			+" and PayOffFlag='0'"
			+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or "
			+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		// A single matching row is enough to flip the result; the row's contents are never read.
		if(rs.next()) ret = false;
		rs.close();
		st.close();
		return ret;
	}
	
	/**
	 * Returns "0" when the schedule row's outstanding amounts minus the passed ones are all
	 * exactly zero, meaning the passed amounts would clear that term; otherwise returns "1".
	 * Example: PayInte 100, ActualInte 40, passed ActualInte 60 gives 100-40-60=0 for that column,
	 * and every other column must also come to zero.
	 */
	public String checkFinsh (String PutOutNo,int STerm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
			double ActualInnerInteFine,double ActualOutInteFine,double ActualPayAmount1,Connection conn) throws Exception
	{
		String ret = "1";
		// The equality is exact on the database's numeric values, so a difference of one cent in
		// any of the seven columns makes the result "1".
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum
			+" and PayOverdueCorp-ActualOverdueCorp-"+ActualOverdueCorp+"=0"
			+" and PayInte-ActualInte-"+ActualInte+"=0"
			+" and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0"
			+" and PayOutInte-ActualOutInte-"+ActualOutInte+"=0"
			+" and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerInteFine+"=0"
			+" and PayOutInteFine-ActualOutInteFine-"+ActualOutInteFine+"=0"
			+" and payamount1-ActualPayAmount1- "+ActualPayAmount1+"=0";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()) ret = "0";
		rs.close();
		st.close();
		return ret;
	}
	
	/**
	 * Returns "0" when a back_bill row exists for this loan, term and advance count whose billno
	 * also appears in ledger_detail rows for the loan with transid starting 7003 or 2004, subject
	 * 600101010 or 600104003, and a positive credit amount; otherwise returns "1".
	 */
	public String checkAGVFee (String PutOutNo,int STerm,int AheadNum,Connection conn) throws Exception
	{
		String ret = "1";
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where (transid like '7003%' or transid like '2004%') "
			+" and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'  "
			+" and sterm="+STerm+" and aheadnum= "+AheadNum  ;
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()) ret = "0";
		rs.close();
		st.close();
		return ret;
	}
	
	/**
	 * Returns false when the loan has a ledger_general row for SubjectNo whose
	 * debitbalance+creditbalance is at least Amount, true otherwise; callers throw on true.
	 * Example: balance 500 against Amount 600 finds no row, so the result is true and the caller
	 * aborts.
	 */
	public boolean checkBalance (String PutOutNo,String SubjectNo,double Amount,Connection conn) throws Exception
	{
		boolean ret = true;
		String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'"
			+" and (debitbalance+creditbalance)>="+Amount+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()) ret = false;
		rs.close();
		st.close();
		return ret;
	}
	                   
	/**
	 * Books a payment against an unsettled bill by inserting a new bill of type "03" with deduct
	 * type "B", updating the schedule through CalcLoanIRRBackStatus and the loan balance, and
	 * splitting the paid fee amount between fee interest and fee principal. Nothing is written
	 * when no bill with BillNo and BillStatus '0' exists.
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{
		String SerialNo = "";
		double PayFeeInte = 0;
		double PayFeeCorp = 0;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();
		
		// Each Open call prepares the statement that the matching Insert/Update call later adds
		// to; calling Insert/Update on an unopened object would have nothing to queue into.
		bb.OpenInsertBackBill(conn);
		ls.OpenUpdateSql(conn);
		ls.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);

		HashMap inputPara = new HashMap();
		// Selects the source bill only while BillStatus is '0'; a settled bill yields no row, so
		// the method just closes its objects.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte," +
				"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, " +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus," +
				"batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
			inputPara = SetInputPara(inputPara,"batchserialno",rs.getString("batchserialno"));
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			// Loads the loan's balance row into lb now, because currency, organisation, term,
			// business type and bank code are copied from lb further down.
			lb.SetLoanBalance(rs.getString("PutOutNo"),conn);

			// Reads what is still owed on fee interest and fee principal for the same term and
			// advance count; with no such row both stay 0, so the split below treats the whole
			// payment as fee principal.
			PreparedStatement ffps = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			ffps.setInt(1, rs.getInt("STerm"));
			ffps.setString(2, rs.getString("PutOutNo"));
			ffps.setInt(3, rs.getInt("AheadNum"));
			ResultSet ffrs = ffps.executeQuery();
			if (ffrs.next()) {
				PayFeeInte = ffrs.getDouble("feeinte");
				PayFeeCorp = ffrs.getDouble("feecorp");
				ffrs.getDouble("cashflow");
			}
			ffrs.close();
			ffps.close();
			// partial payment: the paid amount covers the fee interest first, the rest goes to the fee principal
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){
				// cs is what remains after fee interest. Example: paid 80 with fee interest 30
				// gives cs 50, so PayFeeInte 30 and PayFeeCorp 50. Paid 20 gives cs -10 and takes
				// the last branch: PayFeeInte 20, PayFeeCorp 0. Paid exactly 30 gives cs 0 and
				// also the last branch, with the same split of 30 and 0.
				double cs = rs.getDouble("ActualpayAmount1")-PayFeeInte;
				if (cs > 0){
					if (PayFeeInte > 0){
						// Pay* keys carry values rounded to 2 decimals while the Actual* keys keep
						// the unrounded amount, so both forms are available to CalcBackBill and
						// LedgerDeal.
						inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(PayFeeInte,2));
						inputPara = SetInputPara(inputPara,"ActualPayfeeInte",PayFeeInte);
						inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(cs,2));
						inputPara = SetInputPara(inputPara,"ActualFeeCorp",cs);
						
					}else{
						// With no positive fee interest outstanding, all of cs is booked as fee
						// principal and fee interest is zero.
						inputPara = SetInputPara(inputPara,"PayFeeInte",0);
						inputPara = SetInputPara(inputPara,"ActualPayfeeInte",0);
						inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(cs,2));
						inputPara = SetInputPara(inputPara,"ActualFeeCorp",cs);
					}
				}else{
					inputPara = SetInputPara(inputPara,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara = SetInputPara(inputPara,"ActualFeeCorp",0);
				
				}
				// PayCashFlow sums the four dc actual parts of the bill and is set identically in
				// both branches.
				inputPara = SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
			}else{
				inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(PayFeeInte,2));
				inputPara = SetInputPara(inputPara,"ActualPayfeeInte",PayFeeInte);
				inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(PayFeeCorp,2));
				inputPara = SetInputPara(inputPara,"ActualFeeCorp",PayFeeCorp);
				inputPara = SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
			
			}
			
			// PayFineAmt combines the inner and outer fine actually paid.
			inputPara = SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			
			SerialNo = TransNo+BillNo;
			// ManagerFeeCorp and ManagerFeeInte are read back from the map, so these lines must
			// stay after the branch above that sets ActualFeeCorp and ActualPayfeeInte.
			inputPara = SetInputPara(inputPara,"ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp"));
			inputPara = SetInputPara(inputPara,"ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			// Prints both fee amounts to standard output on every call.
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			// BillNo and SerialNo both become TransNo+BillNo, so the bill written here carries a
			// different number from the source bill it was derived from.
			inputPara = SetInputPara(inputPara,"BillNo",TransNo+BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","B");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			// The type is fixed at "03" whatever type the source bill had.
			inputPara = SetInputPara(inputPara,"BillType","03");
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			// MonyInte, PayMonyInte and ConFeeInte are set to zero, so no fee accrual is posted by
			// this path.
			inputPara = SetInputPara(inputPara,"MonyInte",0);
			inputPara = SetInputPara(inputPara,"PayMonyInte",0);
			inputPara = SetInputPara(inputPara,"ConFeeInte",0);
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());

			checkFinsh (rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
						rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),
						rs.getDouble("ActualPayAmount1"),conn);
			checkAGVFee (rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			PreparedStatement fps = conn
					.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			fps.setInt(1, rs.getInt("STerm"));
			fps.setString(2, rs.getString("PutOutNo"));
			ResultSet frs = fps.executeQuery();
			if (frs.next()) {
				frs.getDouble("feedeferredvalue");
				frs.getDouble("feeinte");
				frs.getDouble("confee");
			}
			frs.close();
			fps.close();
			String payDate = "";
			// Finds the earliest unpaid schedule date not after AHeadPOPBillType, which is escaped
			// and concatenated into the text while PutOutNo is bound; with no such date payDate
			// falls back to AHeadPOPBillType.
			String sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AHeadPOPBillType)+"' ";

			PreparedStatement ps1 = null;
			ps1 = conn.prepareStatement(sSql);
			ps1.setString(1, rs.getString("PutOutNo"));
			ResultSet rs1 = ps1.executeQuery();
			if (rs1.next()) {
				payDate = DataConvert.toString(rs1.getString("PayDate"));
			}
			rs1.close();
			ps1.close();

			if (payDate == "")
				payDate = AHeadPOPBillType;

			// CalcBackBill fills bb from the map; the batch serial number from the source bill is
			// set afterwards, so that value is the one bb holds when InsertBackBill queues the
			// row.
			CalcLoanPay calcLBS = new CalcLoanPay ();
			calcLBS.CalcBackBill(inputPara,bb);
			bb.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
			calcLBS.CalcLoanIRRBackStatus(inputPara,ls);

			// The schedule update, bill insert and balance update are only queued here; LedgerDeal
			// runs before any of them reaches the database.
			ls.UpdateSql();

			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			
			// LedgerDeal receives the loan and the new bill through the chained register calls
			// along with the map, and queues entries into ld and lg.
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));

			// Flushes every queued statement; HandLedgerGeneral runs only after this, so anything
			// it reads through conn already includes this posting.
			bb.executeBatch();
			ls.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			bb.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
			
		}
		// The row objects are closed whether or not a bill row was found.
		bb.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
				
		if(rs != null) rs.close();	
		if(ps != null) ps.close();
	}

	
	/**
	 * Settles an existing unsettled bill in place: DeductType "S", the source BillNo and BillType
	 * are kept, and the bill, schedule and loan balance are updated before ledger posting. The
	 * check call must pass first, or the method throws before anything is queued.
	 */
	public void HandPayAcc(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{
		String SerialNo = "";

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();

		bb.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		ls.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);

		HashMap inputPara = new HashMap();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte," +
				"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			// check receives the bill's Actual* amounts as the amounts each schedule column must
			// still be able to absorb; if no unpaid row can take them, the method throws the
			// duplicate-bill Exception.
			if(check (rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),
					conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
			SerialNo = TransNo+BillNo;

			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			
			// For TransNo "2701" only, PaySum totals payoverduecorp+payinte over all type '11'
			// bills of the loan, with nvl turning an empty sum into 0.
			if(TransNo.equals("2701"))
			{
				PreparedStatement pss = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				pss.setString(1, lb.getPutOutNo());
				ResultSet rss = pss.executeQuery();
				double paySum = 0;
				if (rss.next()) {
					paySum = rss.getDouble("paySum");
				}
				rss.close();
				pss.close();
				inputPara = SetInputPara(inputPara, "PaySum", paySum);
			}
			
			CalcLoanPay calcLBS = new CalcLoanPay ();

			calcLBS.CalcBackBill(inputPara,bb);
			// The schedule update is executed immediately, before CalcLoanBalanceLoanStatus, which
			// takes conn and so can see the updated schedule rows when it computes the loan
			// status.
			calcLBS.CalcLoanBackStatus(inputPara,ls);
			ls.UpdateSql();
			ls.executeBatch();

			// The bill and balance updates are queued only after the loan status is computed, so
			// lb carries that status when its update is flushed.
			calcLBS.CalcLoanBalanceLoanStatus(inputPara,lb,conn);
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));

			bb.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// For TransNo 2401 or 2001, CalcLoanPay2.LoanBackStatus runs after all batches are
			// flushed, on the same map.
			if(TransNo.equals("2401") || TransNo.equals("2001"))
			{
				new CalcLoanPay2().LoanBackStatus(inputPara,conn);
			}
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
		}
		bb.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}

	/**
	 * Builds a payoff bill of type "08" for one loan: it finds the current and previous schedule
	 * terms, prorates that term's fee accruals on a 30-day basis, gathers balances from
	 * business_putout, ledger_general and the schedule, stores the remaining fee amounts back on
	 * business_putout, and posts the bill and ledger entries. STerm and AheadNum stay 0 on the
	 * bill.
	 */
	public void AutoPayOff(String TransNo,String ContractSerialNo,String PutOutNo,String AccDate,Connection conn) throws Exception					
	{
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn); 
		
		HashMap inputPara = new HashMap();
		String baseDate = "";
		// AccDate may be moved back below; the bill keeps the requested date
		String billAccDate = AccDate;
		
		// baseDate is the latest occurdate of a '700101' ledger entry for the loan, and
		// yesBaseDate the day after it; yesBaseDate replaces AccDate below when the unpaid period
		// is too long.
		PreparedStatement ps2 = conn.prepareStatement(
				"select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps2.setString(1, PutOutNo);
		ResultSet rs2 = ps2.executeQuery();
		if(rs2.next())
		{
			baseDate = rs2.getString("occurdate");
		}
		rs2.close();
		ps2.close();
		String yesBaseDate = DateTools.getRelativeDate(baseDate, "D", 1) ;
		
		String payDate = "";
		// Earliest unpaid schedule date not after the requested AccDate, defaulting to AccDate
		// itself, so days below comes out as 0 when nothing is unpaid.
		String sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";

		PreparedStatement ps1 = null;
		ps1 = conn.prepareStatement(sSql);
		ps1.setString(1, PutOutNo);
		ResultSet rs1 = ps1.executeQuery();
		if (rs1.next()) {
			payDate = DataConvert.toString(rs1.getString("PayDate"));
		}
		rs1.close();
		ps1.close();

		if (payDate == "")
			payDate = AccDate;
		
		// days is the DateTools.getDays count from that earliest unpaid date to AccDate. When it
		// exceeds the bank's no-accrual limit from getNotCalInte, AccDate moves to yesBaseDate for
		// all later schedule lookups. Example: limit 90 and days 100 switch AccDate; days 90 keep
		// it.
		int days = DateTools.getDays(payDate, AccDate);
		
		lb.SetLoanBalance (PutOutNo, conn);
		int notCalInteDays = new GetLedgerDetailList().getNotCalInte(lb.getBankCodeNo(), conn);
		if (days > notCalInteDays){
			AccDate = yesBaseDate;
		}
		
		// Picks the term after the last one dated before AccDate. With no earlier term, max(sterm)
		// is NULL, NULL+1 is NULL and nothing matches, so the fee values stay 0 and confeebackdate
		// stays empty.
		PreparedStatement pss = conn
				.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		pss.setString(1, PutOutNo);
		pss.setString(2, AccDate);
		pss.setString(3, PutOutNo);
		ResultSet rss = pss.executeQuery();
		int STerm = 0;
		int AheadNum = 0;
		double monyInte = 0;
		double payMonyInte = 0;
		double payFeeCorp = 0;
		double feeRemainCorp = 0;
		String paydate3 = "";
		String confeebackdate = "";
		if (rss.next()) {
			rss.getInt("putoutday");
			monyInte = rss.getDouble("feedeferredvalue");
			payMonyInte = rss.getDouble("feeinte");
			payFeeCorp = rss.getDouble("FeeCorp");
			confeebackdate = rss.getString("paydate");
		}
		rss.close();
		pss.close();
		// When that next term falls due exactly on AccDate and days is exactly 80, the prorated
		// fee deferral, fee interest and fee principal are all forced to zero.
		if(confeebackdate.equals(AccDate)&&days==80)
		{
			monyInte=0d;
			payMonyInte=0d;
			payFeeCorp=0d;
			
		}
		// The last term dated before AccDate supplies paydate3, the start of the proration period,
		// and its confeeremain; with no such term paydate3 stays empty and feeRemainCorp 0.
		PreparedStatement pss2 = conn
				.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		pss2.setString(1, PutOutNo);
		pss2.setString(2, AccDate);
		pss2.setString(3, PutOutNo);
		ResultSet rss2 = pss2.executeQuery();
		if(rss2.next()){
			paydate3=rss2.getString("paydate");
			feeRemainCorp=rss2.getDouble("confeeremain");
		}
		rss2.close();
		pss2.close();
		double payInnerInte=0;
		double avgOverdueBalance=0;
		double payOutFine=0;
		double payInteFine=0;
		double holdBalance=0;
		double tolamt=0;
		double limitsum2=0;
		double lastAmount=0;
		double avgOverdueCorpBalance=0;
		// Reads the contract's balances by ContractSerialNo; TolAMT adds overdue balance, inner
		// interest and both fines and becomes the payoff amount for transfer mode "1".
		PreparedStatement pss3 = conn
				.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		pss3.setString(1, ContractSerialNo);
		ResultSet rss3 = pss3.executeQuery();
		if (rss3.next()) {
			avgOverdueBalance=rss3.getDouble("OverDueBalance");
			payInnerInte=rss3.getDouble("PayInnerInte");
			holdBalance=rss3.getDouble("holdbalance");
			rss3.getDouble("PayAmount1");
			rss3.getDouble("PayInnerInteFine");
			tolamt=rss3.getDouble("TolAMT");
			limitsum2=rss3.getDouble("Limitsum");
			payOutFine=rss3.getDouble("PayOutFine");
			payInteFine=rss3.getDouble("PayInteFine");
		}
		rss3.close();
		pss3.close();
		
		double feeCorpRemain=0;
		double feeInteRemain=0;
		double lastPayOutAmount=0;
		// Sums unpaid fee principal and fee interest of every term due by AccDate; SUM over no
		// rows is NULL, which getDouble returns as 0.
		PreparedStatement pss4 = conn
				.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		pss4.setString(1, AccDate);
		pss4.setString(2, PutOutNo);
		ResultSet rss4 = pss4.executeQuery();
		if(rss4.next())
		{
			feeCorpRemain=rss4.getDouble("corp");
			feeInteRemain=rss4.getDouble("Inte");
		}
		rss4.close();
		pss4.close();

		// payDays drives every 30-day proration below. Example: feedeferredvalue 300 with payDays
		// 12 gives MonyInte 300/30*12 = 120.
		int payDays = DateTools.getDays(paydate3, AccDate);
		// The bill number comes from DBFunction.getSerialNo on Back_Bill.BillNo, and SerialNo
		// prefixes it with TransNo.
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		String SerialNo = TransNo+serialNo;
		inputPara = SetInputPara(inputPara,"TransNo",TransNo);
		inputPara = SetInputPara(inputPara,"BillNo",serialNo);
		inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
		// The bill keeps the requested date even when AccDate was moved to yesBaseDate.
		inputPara = SetInputPara(inputPara,"AccDate",billAccDate);
		inputPara = SetInputPara(inputPara,"DeductType","S");
		inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
		inputPara = SetInputPara(inputPara,"STerm",STerm);
		inputPara = SetInputPara(inputPara,"AheadNum",AheadNum);
		inputPara = SetInputPara(inputPara,"BillType","08");
		inputPara = SetInputPara(inputPara,"PayDate",paydate3);
		// SendDate appends the substring(11,19) slice of the current timestamp string, which
		// therefore must be at least 19 characters long.
		inputPara = SetInputPara(inputPara,"SendDate",billAccDate+" "+StringFunction.getTodayNow().substring(11, 19));
		inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
		inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
		inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
		inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
		inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
		inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
		inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
		inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
		inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(monyInte/30*payDays,2));
		inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(payMonyInte/30*payDays,2));
		inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(feeRemainCorp,2));
		
		double AmortizedCost=0;
		double LAP=0;
		// When the ledger balance map is non-empty, both subject keys 240101002 and 112201009 must
		// be present, or unboxing a null Double throws NullPointerException.
		HashMap at = LedgerGeneral.getBalance(lb.getPutOutNo(),conn);
		
		if(at.size() > 0)
		{
			AmortizedCost = NumberTools.toDouble(((Double)at.get("240101002")).doubleValue());
			LAP = NumberTools.toDouble(((Double)at.get("112201009")).doubleValue());
		}
		
		double corpBalance=0;
		// corpBalance is the unpaid overdue principal plus the three interest kinds for terms due
		// by the requested date billAccDate, not the possibly moved AccDate.
		PreparedStatement stmt1=conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,"
				+"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		stmt1.setString(1, PutOutNo);
		stmt1.setString(2, billAccDate);
		ResultSet rs12 = stmt1.executeQuery();
		if (rs12.next()) {
			corpBalance = rs12.getDouble("CorpInte");
			rs12.getDouble("FeeCorp");
		}
		
		stmt1.close();
		rs12.close();

		// For transfer modes "3" and "4", corpBalance is replaced by the outstanding dc principal,
		// interest and fines over all terms of the loan, and lastPayOutAmount takes the
		// outstanding dc fines alone.
		if ("3".equals(lb.getTransModle())
				|| "4".equals(lb.getTransModle())) {
			PreparedStatement pss5 = conn
					.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte" +
							"+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
							"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"+
							"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+" +
							"ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"
							+"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
							+"   from loanback_status ls where ls.putoutno=? ");
			pss5.setString(1, PutOutNo);
			ResultSet rss5 = pss5.executeQuery();
			if (rss5.next()) {
				corpBalance = rss5.getDouble("CorpInte");
				rss5.getDouble("CorpSum");
				rss5.getDouble("FeeCorp");
				lastPayOutAmount=rss5.getDouble("PayOutAmt");
			}
			pss5.close();
			rss5.close();

		}
	
		// Only modes "2", "3" and "4" carry corpBalance into avgOverdueCorpBalance; other modes
		// leave it 0, so PayDaiCorpInteAmt is then 0.
		if ("2".equals(lb.getTransModle())
				|| "3".equals(lb.getTransModle())
				|| "4".equals(lb.getTransModle())) {
			avgOverdueCorpBalance = corpBalance;
		}
		
		// PayDeferFee is the amortized cost less the prorated deferral. Example: AmortizedCost
		// 1000, monyInte 300, payDays 12 gives 1000-120 = 880.
		inputPara = SetInputPara(inputPara,"PayDeferFee",NumberTools.round(AmortizedCost-monyInte/30*payDays,2));
		// Only mode "1" gives PayDaiAmt and PayAmt a value (TolAMT); every other mode books 0 for
		// both.
		if ("1".equals(lb.getTransModle())) {
			lastAmount = tolamt;
		}
		inputPara = SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(lastAmount,2));
		inputPara = SetInputPara(inputPara,"PayAmt",NumberTools.round(lastAmount,2));
		// Example: LAP 5000, feeCorpRemain 200, payFeeCorp 90 and payDays 10 give
		// 5000-200-90/30*10 = 4770. PayCorpFeeAmt below repeats the same formula.
		inputPara = SetInputPara(inputPara,"PayCorpAmt",NumberTools.round(LAP-feeCorpRemain-payFeeCorp/30*payDays,2));
		inputPara = SetInputPara(inputPara,"PayDeferFeeAmt",NumberTools.round(AmortizedCost-monyInte/30*payDays,2));
		
		// ProvisionFee is the contract's inner interest less its hold balance and enters both
		// replacement amounts below.
		double ProvisionFee=payInnerInte-holdBalance;
		inputPara = SetInputPara(inputPara,"PayCorpFeeAmt",NumberTools.round(LAP-feeCorpRemain-payFeeCorp/30*payDays,2));
		inputPara = SetInputPara(inputPara,"PayDaiCorpInteAmt",NumberTools.round(avgOverdueCorpBalance,2));
		
		// Modes other than "3"/"4" build the amounts from Limitsum; modes "3"/"4" use overdue
		// balance, inner interest and the dc fines instead, and their PayDaiChangAmt is stored
		// unrounded.
		if (!"3".equals(lb.getTransModle())
				&& !"4".equals(lb.getTransModle())) {
			inputPara = SetInputPara(inputPara,"PayDaiChangAmt",NumberTools.round(limitsum2+ProvisionFee+avgOverdueCorpBalance+payOutFine+payInteFine,2));
			inputPara = SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(limitsum2+ProvisionFee+payOutFine+payInteFine,2));
		}else{
			inputPara = SetInputPara(inputPara,"PayDaiChangAmt",avgOverdueBalance+payInnerInte+lastPayOutAmount+payOutFine+payInteFine);
			inputPara = SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(avgOverdueBalance+payInnerInte+lastPayOutAmount+payOutFine+payInteFine-avgOverdueCorpBalance,2));
		}
		// The limitsum, ProvisionFee and avgOverdueCorpBalance terms cancel, leaving LAP -
		// payFeeCorp/30*payDays - AmortizedCost - monyInte/30*payDays, stored unrounded. Example:
		// 5000-30-1000-120 = 3850.
		inputPara = SetInputPara(inputPara,"PayLossAmt",limitsum2+ProvisionFee+LAP-payFeeCorp/30*payDays+avgOverdueCorpBalance-AmortizedCost-monyInte/30*payDays-(limitsum2+ProvisionFee+avgOverdueCorpBalance));
		// Executed at once, not batched: the contract's PayFeeInte and PayFeeCorp become what is
		// unpaid on terms due by AccDate plus the prorated current term. IrrRepayLoan reads these
		// two columns back and subtracts what it allocates.
		PreparedStatement psr = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		psr.setDouble(1, feeInteRemain+payMonyInte/30*payDays);
		psr.setDouble(2, feeCorpRemain+payFeeCorp/30*payDays);
		psr.setString(3, ContractSerialNo);
		psr.executeUpdate();
		psr.close();
		
		// CalcAheadPay fills the bill from the map; insert and ledger entries are flushed together
		// after LedgerDeal.
		CalcAheadPay calcLBS = new CalcAheadPay ();
		calcLBS.CalcBackBill(inputPara,bb);
		bb.InsertBackBill();
		
		LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
		ld.executeBatch();
		lg.executeBatch();
		bb.executeBatch();
		
		lb.close();
		ld.close();
		lg.close();
		bb.close();
	}
	
	/**
	 * Records a payment of houshiFee as a type "07" bill dated AccDate, split in turn over fee
	 * interest, fee principal, outer fine, inner fine and actualSumInte, with any remainder booked
	 * as PayDaiAmt. It then lowers the contract's stored fee amounts by what went to fees.
	 */
	public void IrrRepayLoan(String TransNo,String PutOutNo,double houshiFee,double actualSumInte,double actualOutFine,double actualInnerFine,LoanBalance lb,String AccDate,String extra,Connection conn) throws Exception					
	{
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill();

		// The LoanBalance is supplied already loaded; this method opens its update statement and
		// closes it at the end, so the caller must not rely on lb's statements afterwards.
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);
		
		HashMap inputPara = new HashMap();
		double payFeeInte = 0;
		double payFeeCorp = 0;
		double payDaiAmt = 0;
		PreparedStatement pss = conn.prepareStatement(
		"select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		// The business_putout row is looked up with PutOutNo as its serialno; with no row both fee
		// amounts stay 0 and the whole payment passes straight to the fines.
		pss.setString(1, PutOutNo);
		ResultSet rss = pss.executeQuery();
		if (rss.next()) {
			payFeeInte = NumberTools.round(rss.getDouble("payfeeinte"),2);
			payFeeCorp = NumberTools.round(rss.getDouble("payfeecorp"),2);
		}
		rss.close();
		pss.close();
		
		String BillType = "07";
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		String SerialNo = TransNo+serialNo;
		inputPara = SetInputPara(inputPara,"TransNo",TransNo);
		inputPara = SetInputPara(inputPara,"BillNo",serialNo);
		inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
		inputPara = SetInputPara(inputPara,"AccDate",AccDate);
		inputPara = SetInputPara(inputPara,"DeductType","S");
		inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
		inputPara = SetInputPara(inputPara,"STerm",lb.getSTerm());
		inputPara = SetInputPara(inputPara,"AheadNum","0");
		inputPara = SetInputPara(inputPara,"BillType",BillType);
		inputPara = SetInputPara(inputPara,"PayDate",AccDate);
		inputPara = SetInputPara(inputPara,"SendDate",AccDate+" "+StringFunction.getTodayNow().substring(11, 19));
		inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
		inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
		inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
		inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
		inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
		inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
		inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
		inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());

		// split the paid amount over fee interest, fee principal, fines and interest in turn
		double houshifee;
		double feeInte;
		// Worked split: houshiFee 100 with fee interest 10, fee principal 30, outer fine 5, inner
		// fine 5 and interest 20 gives 10, 30, 5, 5 and 20, leaving 30 as PayDaiAmt. An amount
		// equal to a part takes the else branch and ends at zero remainder with the same result.
		if(houshiFee>payFeeInte){
			houshifee=houshiFee-payFeeInte;
			feeInte=payFeeInte;
		}else{
			feeInte=houshiFee;
			houshifee=0;
		}
		double feeCorp;
		if(houshifee>payFeeCorp){
			houshifee=houshifee-payFeeCorp;
			feeCorp=payFeeCorp;
		}else{
			feeCorp=houshifee;
			houshifee=0;
		}
		double outFine;
		if(houshifee>actualOutFine){
			houshifee=houshifee-actualOutFine;
			outFine=actualOutFine;
		}else{
			outFine=houshifee;
			houshifee=0;
		}
		double innerFine;
		if(houshifee>actualInnerFine){
			houshifee=houshifee-actualInnerFine;
			innerFine=actualInnerFine;
		}else{
			innerFine=houshifee;
			houshifee=0;
		}
		double forSum;
		if(houshifee>actualSumInte){
			houshifee=houshifee-actualSumInte;
			forSum=actualSumInte;
		}else{
			forSum=houshifee;
			houshifee=0;
		}
		
		if(houshifee>0){
			payDaiAmt=houshifee;
		}
		
		// The map holds rounded fee, remainder and interest values, while the fine keys below keep
		// unrounded amounts.
		inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(feeCorp,2));
		inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(feeInte,2));
		inputPara = SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(payDaiAmt,2));
		inputPara = SetInputPara(inputPara,"PayForSum",NumberTools.round(forSum,2));
		// The keys are spelled ActualOutinteFine and ActuaLinnerInteFine exactly; whatever reads
		// them must use the same spelling.
		inputPara = SetInputPara(inputPara,"ActualOutinteFine",outFine);
		inputPara = SetInputPara(inputPara,"ActuaLinnerInteFine",innerFine);
		
		// Subtracts the unrounded fee amounts from the stored contract values immediately, outside
		// the batches.
		PreparedStatement psr = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		psr.setDouble(1, feeInte);
		psr.setDouble(2, feeCorp);
		psr.setString(3, PutOutNo);
		psr.executeUpdate();
		psr.close();
		
		CalcAheadPay calcLBS = new CalcAheadPay ();
		calcLBS.CalcBackBill(inputPara,bb);
		bb.InsertBackBill();
		
		LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
		ld.executeBatch();
		lg.executeBatch();
		bb.executeBatch();
		
		lb.close();
		ld.close();
		lg.close();
		bb.close();
	}
	
	
	/**
	 * Records the fees of a new disbursement: it loads the loan, takes the total fee from
	 * getFeeTolValue and the fee of type "01" from the fee list, posts ledger entries, then
	 * inserts a settled type "01" bill through insertBackBillDC. Any exception rolls back the
	 * connection and is rethrown.
	 */
	public void AutoIrrPutOut(String TransNo,String PutOutNo,String AccDate,Connection conn) throws Exception					
	{
		try{
			double TranFee = 0;

			DateTools.getStringDate(AccDate);
			// The bill number is reserved before anything is posted and is used both as the bill's
			// BillNo and, prefixed with TransNo, as SerialNo.
			String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
			String SerialNo = TransNo+BillNo;

			LedgerDetail ld = new LedgerDetail();
			LedgerGeneral lg = new LedgerGeneral();
			BackBill bb = new BackBill();
			LoanBalance lb = new LoanBalance();
					
			bb.OpenInsertBackBill(conn);
			lb.OpenUpdateLoanBalance(conn);
			ld.OpenInsertLedgerDetail(conn);
			lg.OpenUpAndInLedgerGeneral(conn);
			
			lb.SetLoanBalance(PutOutNo,conn);
			TranFee = lb.getFeeTolValue();

			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			// The fee list must be attached to lb before getFeeAmtByFeeCode and getFeeAmtByType,
			// which both read it from lb; PayAmount1 on lb is set from fee code "002".
			lb.setFeeList(acctFeeInfo.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
			lb.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(lb,"002"));
			double FeeAmt = AcctFeeInfo.getFeeAmtByType(lb,"01");

			HashMap inputPara = new HashMap();

			inputPara = SetInputPara(inputPara,"PayFeeAmt",NumberTools.round(TranFee,2));
			inputPara = SetInputPara(inputPara,"FeeAmt",FeeAmt);
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillType","01");
			inputPara = SetInputPara(inputPara,"AccDate",AccDate);
			inputPara = SetInputPara(inputPara,"PayDate",AccDate);
			inputPara = SetInputPara(inputPara,"PutOutNo",PutOutNo);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"AccountFee",TranFee);
			inputPara = SetInputPara(inputPara,"FeeAmt",FeeAmt);
			inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());

			// Ledger entries are flushed before the bill is built, so the bill insert happens in a
			// second step on the same connection.
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			ld.executeBatch();
			lg.executeBatch();
			
			// insertBackBillDC executes and closes bb itself, which is why bb is not closed here.
			insertBackBillDC(lb,bb,AccDate,BillNo,inputPara);

			lb.close();
			ld.close();
			lg.close();
			acctFeeInfo.close();
		}catch (Exception e) {  
		    conn.rollback();  
		    throw e;  
		}   
		
	}
	/**
	 * Fills bb field by field for a settled (status "1") type "01" bill with term, advance count
	 * and all interest and fine amounts at zero, taking the account fee from PayFeeAmt and the
	 * open fee from FeeAmt. It then inserts, executes and closes bb. The caller must have opened
	 * bb for insert, and the SerialNo argument becomes the BillNo.
	 */
	public void insertBackBillDC(LoanBalance lb, BackBill bb,
			String AccDate, String SerialNo, HashMap<String,AttributeField> values) throws Exception {

		bb.setPutOutNo(lb.getPutOutNo());
		bb.setBillNo(SerialNo);
		bb.setCurrency(lb.getCurrency());
		bb.setBillType("01");
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		bb.setPayDate(AccDate);
		bb.setAccDate(AccDate);
		bb.setPayInte(0);
		bb.setActualInte(0);
		bb.setPayInnerInte(0);
		bb.setActualInnerInte(0);
		bb.setPayOutInte(0);
		bb.setActualOverdueCorp(0);
		bb.setActualOutInte(0);
		bb.setPayInnerInteFine(0);
		bb.setPayOutInteFine(0);
		bb.setActualInnerInteFine(0);
		bb.setActualOutInteFine(0);
		bb.setBillStatus("1");
		bb.setAccountFee(getDoubleInputPara(values,"PayFeeAmt"));
		bb.setAccountOpenFee(getDoubleInputPara(values, "FeeAmt"));

		bb.setSendDate(StringFunction.getTodayNow());

		bb.InsertBackBill();
		bb.executeBatch();
		bb.close();

	}
	/**
	 * Books an advance repayment bill of type "21" as a new bill of type "06", prorating the next
	 * term's fee deferral, fee interest and PayAmount1 over the days since the last due date (or
	 * disbursement date). It also raises the loan's advance count by one in lb.
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception
	{
		String POPBillType = "21";
		double feeDeferredValue = 0;
		double feeInte = 0;
		double PayAmount1 = 0;
		
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();

		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ls.OpenInsertLoanBackStatus(conn);
		ls.OpenDeleteLoanBackStatus(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);	
		bb.OpenInsertBackBill(conn);
		
		HashMap inputPara = new HashMap();
		String PutOutNo="";
		
		// BillNo is escaped and concatenated; this first read only supplies the loan number,
		// AccDate and channel, and the bill is read again below with its status check.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='"+POPBillType+"' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
	
		Statement sta=conn.createStatement();
		ResultSet Rs=sta.executeQuery(sSql);
		
		String channel = "";
		String AccDate="";
		if(Rs.next()){
			PutOutNo=Rs.getString("PutOutNo");
			Rs.getDouble("ActualOverdueCorp");
			AccDate=Rs.getString("AccDate");
			channel = Rs.getString("TranSchannel");
		}
		Rs.close();
		
		sta.close();
		lb.SetLoanBalance (PutOutNo, conn);
		
		// nvl(max,0)+1 makes a loan with no earlier term select term 1, so unlike AutoPayOff the
		// fee values are found even before the first due date.
		String sql1="select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		PreparedStatement ps1 = conn.prepareStatement(sql1);
		ps1.setString(1, PutOutNo);
		ps1.setString(2, PutOutNo);
		ps1.setString(3, AccDate);
		ResultSet rs1 = ps1.executeQuery();
		if (rs1.next()) {
			rs1.getInt("putoutday");
			feeDeferredValue=rs1.getDouble("feedeferredvalue");
			feeInte=rs1.getDouble("feeinte");
			PayAmount1 = rs1.getDouble("payamount1");
		}
		rs1.close();
		ps1.close();
		
		double feeRemainCorpPaid;
		double feeRemainCorp;
		String BeatDate;
		// For term 1, or when no earlier term exists, the remaining fee values come from the fee
		// list and lb, and the accrual period starts on the disbursement date; otherwise they come
		// from the last term dated before AccDate and start on its paydate.
		if(lb.getSTerm() == 1)
		{
			lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
			feeRemainCorpPaid=AcctFeeInfo.getFeeAmtByType(lb,"01");
			feeRemainCorp = lb.getFeeTolValue();
			BeatDate = lb.getPutOutDate();
		}
		else
		{
				PreparedStatement pss2 = conn
						.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
				pss2.setString(1, PutOutNo);
				pss2.setString(2, PutOutNo);
				pss2.setString(3, AccDate);
				ResultSet rss2 = pss2.executeQuery();
				if(rss2.next()){			 
					feeRemainCorpPaid=rss2.getDouble("confeeremain");
					feeRemainCorp = rss2.getDouble("feeremaincorp");
					BeatDate = rss2.getString("paydate");
				}
				else
				{		
					lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
					feeRemainCorpPaid=AcctFeeInfo.getFeeAmtByType(lb,"01");
					feeRemainCorp = lb.getFeeTolValue();
					BeatDate = lb.getPutOutDate();
				}
			
				rss2.close();
				pss2.close();
		}

		PreparedStatement psq = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1," +
				"AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='"+POPBillType+"' ");
		psq.setString(1, BillNo);
		ResultSet rsq = psq.executeQuery();
		if(rsq.next())
		{
			// A fresh bill number is drawn for the new bill, while SerialNo is built from the
			// source BillNo.
			String SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
			String SerialNo1 = TransNo+BillNo;
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",SerialNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo1);
			inputPara = SetInputPara(inputPara,"AccDate",rsq.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rsq.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rsq.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"Term",rsq.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"BillType","06");
			inputPara = SetInputPara(inputPara,"PayDate",rsq.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rsq.getString("SendDate"));
			// Increments the advance count on lb in memory; the new value is what goes into the
			// map and into lb's queued update.
			lb.setAheadNum(lb.getAheadNum()+1);
			inputPara = SetInputPara(inputPara,"AheadNum",lb.getAheadNum());
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			
			inputPara = SetInputPara(inputPara,"PayInte",rsq.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rsq.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rsq.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rsq.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rsq.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1", rsq.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"Poundage",rsq.getDouble("Poundage"));
			inputPara = SetInputPara(inputPara,"batchserialno",rsq.getString("batchserialno"));
			inputPara = SetInputPara(inputPara,"TranSchannel",channel);
			inputPara = SetInputPara(inputPara, "PeriodAmount1", rsq.getDouble("ActualPayAmount1"));
				
			// Example: feedeferredvalue 300 and 45 days since BeatDate give MonyInte 300/30*45 =
			// 450; feeinte and PayAmount1 are prorated the same way.
			int days = DateTools.getDays(BeatDate,rsq.getString("AccDate")); 
			double monyInte = feeDeferredValue/30*days;
			inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(monyInte,2));
			inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeInte/30*days,2));
			inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(feeRemainCorpPaid,2));
			
			double AmortizedCost=0;
			HashMap at = LedgerGeneral.getBalance(lb.getPutOutNo(),conn);
			
			// One specific TopBusinessType and bank code pair reads subject 240103002, all others
			// 240101002; the selected key must exist when the map is non-empty, or unboxing null
			// throws.
			if(at.size() > 0)
			{
				if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo()))
				{
					AmortizedCost = (Double)at.get("240103002");
				}
				else
				{
					AmortizedCost = (Double)at.get("240101002");
				}
			}	
			inputPara = SetInputPara(inputPara,"PayDeferFee",NumberTools.round(AmortizedCost-monyInte,2));
			inputPara = SetInputPara(inputPara,"PayFeeInte",NumberTools.round(feeInte/30*days,2));
			inputPara = SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(feeRemainCorp,2));
			inputPara = SetInputPara(inputPara,"LateFeeAmt",rsq.getDouble("Poundage"));
			// PayFeeCorpInte adds the bill's Poundage to its paid ActualPayAmount1.
			inputPara = SetInputPara(inputPara,"PayFeeCorpInte",rsq.getDouble("Poundage")+rsq.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"PayPauntFeeAmt",NumberTools.round(PayAmount1/30*days,2));

			CalcAheadPay calcLBS = new CalcAheadPay();
			calcLBS.CalcBackBill(inputPara,bb);
			// The batch serial number is copied after CalcBackBill and before InsertBackBill
			// queues the row.
			bb.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
			bb.InsertBackBill();
			
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			
			bb.executeBatch();
			ls.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);	
		}
		
		bb.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
		if(rsq != null) rsq.close();
		if(psq != null) psq.close();
	}
	
	/**
	 * Settles an advance repayment bill of type "21" in place. It rejects principal above the
	 * loan's balance, keeps a copy of the schedule in the temp table, deletes schedule rows
	 * according to AHeadPOPBillType, then recalculates the schedule, the loan balance and the bill
	 * with CalcAheadPay before posting.
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception
	{
		String POPBillType = "21";
		
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();

		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ls.OpenInsertLoanBackStatus(conn);
		ls.OpenDeleteLoanBackStatus(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);	
		ls.OpenDeleteLoanBackStatusTemp(conn);
		ls.OpenInsertLoanBackStatusTemp(conn);
		
		HashMap inputPara = new HashMap();
		String PutOutNo="";
		double ActualOverdueCorp=0;
	
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='"+POPBillType+"' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
	
		Statement sta=conn.createStatement();
		ResultSet Rs=sta.executeQuery(sSql);
		
		String channel = "";
		if(Rs.next()){
			PutOutNo=Rs.getString("PutOutNo");
			ActualOverdueCorp=Rs.getDouble("ActualOverdueCorp");
			channel = Rs.getString("TranSchannel");
		}
		Rs.close();
		
		sta.close();
		lb.SetLoanBalance (PutOutNo, conn);
		// Both sides are rounded to cents before comparing. Example: normal 8000 plus overdue 2000
		// against principal 10000.004 passes; 10000.01 throws. Loans with one specific line ID
		// skip the check.
		if(!"RL20150629000003".equals(lb.getLineID())&&NumberTools.round(ActualOverdueCorp,2)>NumberTools.round(lb.getNormalBalance()+lb.getOverDueBalance(),2))
		{
			throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		
		// The temp table is cleared and refilled from the schedule before DeleteLoanBackStatus
		// removes rows, so the copy still holds the rows being replaced.
		ls.DeleteLoanBackStatusTemp(PutOutNo, conn);
		ls.InsertLoanBackStatusTemp(PutOutNo, conn);
		
		ls.DeleteLoanBackStatus(PutOutNo,AHeadPOPBillType,conn);
		PreparedStatement psq = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1," +
				"AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='"+POPBillType+"' ");
		psq.setString(1, BillNo);
		ResultSet rsq = psq.executeQuery();
		if(rsq.next())
		{
			String SerialNo1 = TransNo+BillNo;
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo1);
			inputPara = SetInputPara(inputPara,"AccDate",rsq.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rsq.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rsq.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"Term",rsq.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"BillType",rsq.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rsq.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rsq.getString("SendDate"));
			lb.setAheadNum(lb.getAheadNum()+1);
			inputPara = SetInputPara(inputPara,"AheadNum",lb.getAheadNum());
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"PayInte",rsq.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rsq.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rsq.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rsq.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rsq.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1", rsq.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"Poundage",rsq.getDouble("Poundage"));
			inputPara = SetInputPara(inputPara,"PeriodAmount1",rsq.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			inputPara = SetInputPara(inputPara, "TranSchannel", channel);
			
			// Amortized cost is read from the "LAS" balances, from subject 112205004 for one
			// TopBusinessType and bank code pair and 112201001 otherwise; FeeInte is the paid
			// ActualPayAmount1 minus it.
			HashMap at = LedgerGeneral.getBalance(PutOutNo,"LAS",conn);
			double AmortizedCost;
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo()))
			{
				AmortizedCost = NumberTools.toDouble((Double)at.get("112205004"));
			}
			else
			{
				AmortizedCost = NumberTools.toDouble((Double)at.get("112201001"));
			}
			
			inputPara = SetInputPara(inputPara,"FeeInte",rsq.getDouble("ActualPayAmount1")-AmortizedCost);
			double AvgFeeAmt = 0d;
			// AvgFeeAmt is taken from subject 240101001 only for one bank code and business type
			// 1010160; otherwise it is 0.
			if(lb.getBankCodeNo().equals("RL20150105000002")&&lb.getBusinessType().equals("1010160"))
			{
				AvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(),conn).get("240101001")).doubleValue());
			}
			inputPara = SetInputPara(inputPara,"AvgFeeAmt",AvgFeeAmt);
			inputPara = SetInputPara(inputPara,"AvgInte",0.0);

			CalcAheadPay calcLBS = new CalcAheadPay ();
			calcLBS.CalcBackBill(inputPara,bb);
			
			// The schedule is rebuilt and the balance adjusted before the updates are queued, and
			// all queued work is flushed only after LedgerDeal.
			calcLBS.CalcLoanBackStatus(inputPara,ls);
			calcLBS.CalcPreLoanBalance(inputPara, lb);
			
			ls.InsertLoanBackStatus();
			lb.UpdateLoanBalance();
			bb.UpdateBackBill();
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			
			bb.executeBatch();
			ls.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		
		bb.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();

		if(rsq != null) rsq.close();
		if(psq != null) psq.close();

	}
	
	/**
	 * Records a waiver against a type "21" bill as a new bill: TransNo "2006" gives type "16" and
	 * "2005" type "15", each copying the six Free amounts. Any other TransNo sets neither the type
	 * nor the waiver amounts. The source bill is read without any status condition.
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();

		// The bill number is reserved before the source bill is read, so one is consumed even when
		// no row is found.
		String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		
		bb.OpenUpdateBackBill(conn);
		bb.OpenInsertBackBill(conn);
		ld.OpenInsertLedgerDetail(conn);
		// Ledger totals use separate update and insert statements here instead of the combined
		// OpenUpAndInLedgerGeneral used elsewhere.
		lg.OpenUpdateLedgerGeneral(conn);
		lg.OpenInsertLedgerGeneral(conn);
		
		HashMap inputPara = new HashMap();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte," 
			+"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
			+"ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
			+"dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,"
			+"FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			String SerialNo1 = TransNo+billNo;
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",billNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo1);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			if(TransNo.equals("2006"))
			{
				inputPara = SetInputPara(inputPara,"BillType","16");
				inputPara = SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			if(TransNo.equals("2005"))
			{
				inputPara = SetInputPara(inputPara,"BillType","15");
				inputPara = SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));
				inputPara = SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
				inputPara = SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));
				inputPara = SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));
				inputPara = SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
				inputPara = SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			}
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("Transchannel"));
			
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			
			CalcAheadPay calcLBS = new CalcAheadPay ();
			calcLBS.CalcBackBill(inputPara,bb);
			bb.InsertBackBill();
			
			// BackBill is registered before LoanBalance here, the reverse of the other handlers.
			LedgerDeal(ld,lg,inputPara,register("BackBill",bb).register("LoanBalance",lb));
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
					
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		bb.close();
		lb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	/**
	 * Books a consult-fee payment as a new bill with a fresh number and DeductType "B", keeping
	 * the source bill's type; the source bill itself is left as it is.
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();

		bb.OpenInsertBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		HashMap inputPara = new HashMap();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee," +
				"InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
			String SerialNo1 = TransNo+serialNo;
			
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",serialNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo1);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","B");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));   
			inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			
			CalcLoanPay calcLBS = new CalcLoanPay();
			calcLBS.CalcBackBill(inputPara,bb);
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
					
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		lb.close();
	}
	
	/**
	 * Settles a consult-fee bill in place after checkBalance confirms that the ledger subject
	 * named on the bill (InteSubjectNo) holds at least ActualConsultFee.
	 */
	public void HandPayConFee(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{
		String SerialNo = "";

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();

		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		HashMap inputPara = new HashMap();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			// Throws the duplicate-bill Exception before anything is queued when the subject
			// balance is below the fee being paid.
			if(checkBalance (rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
			SerialNo = TransNo+BillNo;

			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));   
			inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			
			CalcLoanPay calcLBS = new CalcLoanPay();
			calcLBS.CalcBackBill(inputPara,bb);
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
					
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		lb.close();
	}
	
	/**
	 * Works from a bill already settled (BillStatus '1') and inserts a type "00" bill whose BillNo
	 * and SerialNo are both TransNo+BillNo.
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{
		String SerialNo = "";

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();

		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		bb.OpenInsertBackBill(conn);
		
		HashMap inputPara = new HashMap();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"
				+"PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			SerialNo = TransNo+BillNo;

			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",SerialNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"BillType","00");
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));   
			inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));   
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1")); 
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay calcLBS = new CalcLoanPay();
			calcLBS.CalcBackBill(inputPara,bb);
			bb.InsertBackBill(); 
			lb.UpdateLoanBalance();
			
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
					
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		lb.close();
	}
	
	/**
	 * Settles a prepaid consult-fee bill in place once two ledger subjects hold at least
	 * ActualConsultFee and ActualPayAmount1. The subject pair (112205006/112205005 or
	 * 112201006/112201005) depends on the loan's TopBusinessType and bank code, so the loan is
	 * loaded before the checks.
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{
		String SerialNo = "";

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();

		bb.OpenUpdateBackBill(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		HashMap inputPara = new HashMap();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,"
				+"PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			lb.SetLoanBalance(rs.getString("PutOutNo"), conn);
			if ("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())) {
				if (checkBalance (rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
				if (checkBalance (rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				if (checkBalance (rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
				if (checkBalance (rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
			}
			SerialNo = TransNo+BillNo;

			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"DisDate",lb.getDisDate());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
			inputPara = SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee")); 
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));   
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1")); 
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay calcLBS = new CalcLoanPay();
			calcLBS.CalcBackBill(inputPara,bb);
			bb.UpdateBackBill(); 
			lb.UpdateLoanBalance();
			
			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
					
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		bb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		lb.close();
	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence.
	 */
	private String getAccountNo(Connection conn) throws Exception
    {
        return StringTools.getSequence(conn, "SEQ_CLEAN");
    }

	/**
	 * Settles a bill in place by updating the bill, the schedule and the loan balance, with no
	 * LedgerDeal call; HandLedgerGeneral still runs once the batches are flushed.
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String AHeadPOPBillType,Connection conn) throws Exception					
	{

		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();
		
		bb.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		ls.OpenInsertLoanBackStatus(conn);
		lb.OpenUpdateLoanBalance(conn);

		HashMap inputPara = new HashMap();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte," +
				"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
				"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			if(check (rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),
					conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
			String SerialNo = TransNo+BillNo;

			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());

			CalcLoanPay calcLBS = new CalcLoanPay ();
			calcLBS.CalcBackBill(inputPara,bb);
			calcLBS.CalcLoanBackStatus(inputPara,ls);
			calcLBS.CalcLoanBalance(inputPara,lb);
			ls.UpdateSql();
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();

			bb.executeBatch();
			ls.executeBatch();
			lb.executeBatch();
					
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
		}
		bb.close();
		ls.close();
		lb.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		
	}
	
	/**
	 * Uses "10" as the return channel.
	 */
	public void BatchPayAcc(String BillType,String AccDate,Connection conn) throws Exception
	{
		BatchPayAcc(BillType, AccDate, "10", conn);
	}
	/**
	 * Turns every Deduct_Data row with money actually deducted into a new type "22" bill,
	 * allocates the deducted amount over the bill's parts, and updates the schedule and the loan
	 * balance. It deletes the processed Deduct_Data row and commits after every 500 bills.
	 */
	public void BatchPayAcc(String BillType,String AccDate,String ReturnChannel,Connection conn) throws Exception
	{
		String tempDate = DateTools.getStringDate(AccDate);
		// Bill numbers are the date string plus an 8-digit sequence continuing from the current
		// maximum. Example: with a maximum of 41 the next bill ends in 00000042.
		int BillNoSeq = NumberTools.getMaxNo("Back_Bill","BillNo",tempDate,8,conn);
		int index=0;
		String lastPutOutNo = "";
		ArrayList BillNoList = new ArrayList ();

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill ();
		BackBill bd = new BackBill();
		LoanBackStatus ls = new LoanBackStatus ();
		LoanBalance lb = new LoanBalance();
		DeductData dd = new DeductData();

		bb.OpenInsertBackBill(conn);
		bd.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		dd.OpenDeleteDeductData(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		
		// Only loans in status '0' or '1' without a transfer contract qualify. Ordering by
		// PutOutNo and Sterm lets the loop below reload the loan only when PutOutNo changes.
		PreparedStatement ps2 = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno "
			+" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
			+" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') " 
			+" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm" );
		ResultSet rs2 = ps2.executeQuery();

		try{
		while(rs2.next())
		{
			String printNo = rs2.getString("PutOutNo");
			// lb is reloaded from Loan_Balance only when the loan changes, so consecutive rows of
			// one loan keep working on the same in-memory balance.
			if(lastPutOutNo.equals("") || !lastPutOutNo.equals(printNo))
			{
				ps.setString(1, printNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next())
				{
					lb.SetLoanBalance(rs);
				}
				rs.close();
				lastPutOutNo = printNo;
			}
			HashMap inputPara = new HashMap();
			double PayOverdueCorp = rs2.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
			double PayInte = rs2.getDouble("PayInte");
			double ActualInte = rs2.getDouble("ActualInte");
			double PayInnerInte = rs2.getDouble("PayInnerInte");
			double ActualInnerInte = rs2.getDouble("ActualInnerInte");
			double PayOutInte = rs2.getDouble("PayOutInte");
			double ActualOutInte = rs2.getDouble("ActualOutInte");
			double PayInnerInteFine = rs2.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs2.getDouble("PayOutInteFine");
			double ActualOutInteFine = rs2.getDouble("ActualOutInteFine");
			double PayAmount1 = rs2.getDouble("PayAmount1");
			double ActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
			double ActualAmount1 = rs2.getDouble("ActualAmount1");
			rs2.getDouble("ActualAmount2");
			rs2.getDouble("ActualAmount3");
			String DeductAccNo = rs2.getString("DeductAccNo");
			rs2.getString("DeductAccNo1");
			rs2.getString("DeductAccNo2");
		
			double tempActualOutInteFine = ActualOutInteFine;
			double tempActualInnerInteFine = ActualInnerInteFine;
			double tempActualOutInte = ActualOutInte;
			double tempActualInnerInte = ActualInnerInte;
			double tempActualInte = ActualInte;
			double tempActualOverdueCorp = ActualOverdueCorp;
			
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara, "PayCurrentCorp", rs2.getDouble("PayCurrentCorp"),false);
			inputPara = SetInputPara(inputPara, "PayInte", PayInte);
			inputPara = SetInputPara(inputPara, "ActualCurrentCorp", rs2.getDouble("ActualCurrentCorp"),false);
			inputPara = SetInputPara(inputPara, "PayDefaultCorp", rs2.getDouble("PayDefaultCorp"),false);
			inputPara = SetInputPara(inputPara, "PayInnerInte", PayInnerInte,false);
			inputPara = SetInputPara(inputPara, "ActualDefaultCorp", rs2.getDouble("ActualDefaultCorp"),false);
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", PayOverdueCorp,false);
			inputPara = SetInputPara(inputPara, "PayOutInte", PayOutInte,false);
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", PayInnerInteFine,false);
			inputPara = SetInputPara(inputPara, "PayOutInteFine", PayOutInteFine,false);
			inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID(),false);
			inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod(),false);
			inputPara = SetInputPara(inputPara, "TransNo", BillType,false);
			inputPara = SetInputPara(inputPara, "BillType", "22",false);
			inputPara = SetInputPara(inputPara, "AccountFlag",rs2.getString("AccountFlag"),false);
			inputPara = SetInputPara(inputPara, "AccDate", AccDate,false);
			inputPara = SetInputPara(inputPara, "DeductType", "B",false);
			inputPara = SetInputPara(inputPara, "ReturnChannel", ReturnChannel,false);
			inputPara = SetInputPara(inputPara, "PutOutNo", printNo,false);            
			inputPara = SetInputPara(inputPara, "STerm", rs2.getInt("STerm"),false);
			inputPara = SetInputPara(inputPara, "AheadNum", rs2.getInt("AheadNum"),false);
			inputPara = SetInputPara(inputPara, "PayDate", rs2.getString("PayDate"),false);
			inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency(),false);
			inputPara = SetInputPara(inputPara, "DeductAccNo1", "",false);
			inputPara = SetInputPara(inputPara, "DeductAccNo2", "",false);
			inputPara = SetInputPara(inputPara, "PayAmount1", PayAmount1,false);
			
			// Rows with nothing in ActualAmount1 create no bill and consume no number, but their
			// Deduct_Data row is still deleted below.
			if (ActualAmount1>0){
				BillNoSeq++;
				String BillNo = tempDate+NumberTools.lPad(BillNoSeq,8,'0');
				String SerialNo = BillType+BillNo;
				
				// spread the deducted amount over fee, fines, interest and overdue principal in turn
				if(ActualAmount1>ActualPayAmount1){
					// Example: ActualAmount1 100 against fee 10, outer fine 5, inner fine and both
					// penalty interests 0, interest 30 and overdue principal 80 books 10, 5, 0, 0,
					// 0, 30 and 55. An amount larger than the overdue principal is booked only up
					// to that principal.
					ActualAmount1 = ActualAmount1-ActualPayAmount1;
					inputPara = SetInputPara(inputPara, "ActualPayAmount1", ActualPayAmount1);
				}else{
					inputPara = SetInputPara(inputPara, "ActualPayAmount1", ActualAmount1);
					ActualAmount1 = 0;
				}
				
				if(ActualAmount1>tempActualOutInteFine){
					ActualAmount1 = ActualAmount1-tempActualOutInteFine;
					inputPara = SetInputPara(inputPara, "ActualOutInteFine", tempActualOutInteFine);
				}else{
					inputPara = SetInputPara(inputPara, "ActualOutInteFine", ActualAmount1);
					ActualAmount1 = 0;
				}
				
				if(ActualAmount1>tempActualInnerInteFine){
					ActualAmount1 = ActualAmount1-tempActualInnerInteFine;
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", tempActualInnerInteFine);
				}else{
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", ActualAmount1);
					ActualAmount1 = 0;
				}
				
				if(ActualAmount1>tempActualOutInte){
					ActualAmount1 = ActualAmount1-tempActualOutInte;
					inputPara = SetInputPara(inputPara, "ActualOutInte", tempActualOutInte);
				}else{
					inputPara = SetInputPara(inputPara, "ActualOutInte", ActualAmount1);
					ActualAmount1 = 0;
				}
				
				if(ActualAmount1>tempActualInnerInte){
					ActualAmount1 = ActualAmount1-tempActualInnerInte;
					inputPara = SetInputPara(inputPara, "ActualInnerInte", tempActualInnerInte);
				}else{
					inputPara = SetInputPara(inputPara, "ActualInnerInte", ActualAmount1);
					ActualAmount1 = 0;
				}
				
				if(ActualAmount1>tempActualInte){
					ActualAmount1 = ActualAmount1-tempActualInte;
					inputPara = SetInputPara(inputPara, "ActualInte", tempActualInte);
				}else{
					inputPara = SetInputPara(inputPara, "ActualInte", ActualAmount1);
					ActualAmount1 = 0;
				}
				
				if(ActualAmount1>tempActualOverdueCorp){
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp", tempActualOverdueCorp);
				}else{
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp", ActualAmount1);
				}
				
				inputPara = SetInputPara(inputPara,"BillNo",BillNo,false);
				inputPara = SetInputPara(inputPara,"SerialNo",SerialNo,false);
				inputPara = SetInputPara(inputPara,"DeductAccNo",DeductAccNo,false);   
				inputPara = SetInputPara(inputPara, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(),false);
				inputPara = SetInputPara(inputPara, "OverDueInte", rs2.getDouble("OverDueInte"),false);
				
				CalcLoanPay calcLBS = new CalcLoanPay ();
				calcLBS.CalcBackBill(inputPara,bb);
				calcLBS.CalcLoanBackStatus(inputPara,ls);
				calcLBS.CalcLoanBalance(inputPara,lb);
				LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
	       
				bb.InsertBackBill();
				ls.UpdateSql();
				lb.UpdateLoanBalance();
				BillNoList.add(BillNo);
				index++;
			}

			// Deletes the deduction row by loan, term, advance count and AccountFlag whether or
			// not a bill was made.
			dd.DeleteDeductData(printNo, getIntInputPara(inputPara,"STerm"), getIntInputPara(inputPara,"AheadNum"), rs2.getString("AccountFlag"));

			// index counts bills, not rows. After 500 bills all batches are flushed,
			// batchUpdateInteFine runs on the collected bill numbers, the work is committed and
			// the list is cleared.
			if(index >= 500){
				index=0;
				bb.executeBatch();
				ls.executeBatch();
				lb.executeBatch();
				dd.executeBatch();
				ld.executeBatch();
				lg.executeBatch();
				bd.batchUpdateInteFine(BillNoList,conn);
				conn.commit();
				BillNoList.clear();
			}
		}

		// The final flush and commit cover the last partial chunk and run even when no bill was
		// made.
		bb.executeBatch();
		ls.executeBatch();
		lb.executeBatch();
		dd.executeBatch();
		ld.executeBatch();
		lg.executeBatch();
		bd.batchUpdateInteFine(BillNoList,conn);
		BillNoList.clear();
		conn.commit();
		
		bb.close(); 
		bd.close();
		ls.close();
		lb.close();
		dd.close();
		ld.close();
		lg.close();
		rs2.close();
		ps.close();
		ps2.close();
		
		} catch (Exception e) {  
		    // Rollback undoes only the uncommitted chunk; chunks committed every 500 bills stay in
		    // place.
		    conn.rollback();  
		    throw e;  
		}    
		
	}

	/**
	 * Creates a type "11" bill for each schedule row due on AccDate of a mode '2' loan in status
	 * '0', '1' or '10' without commonflag. It spreads the term's PayAmount1 over the bill's parts
	 * and commits every 500 bills.
	 */
	public void BatchPayAccLF(String BillType,String AccDate,Connection conn) throws Exception
	{
		String tempDate = DateTools.getStringDate(AccDate);
		int BillNoSeq = NumberTools.getMaxNo("Back_Bill","BillNo",tempDate,8,conn);
		String lastPutOutNo = "";
		int i = 0;
		ArrayList BillNoList = new ArrayList ();

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill ();
		BackBill bd = new BackBill();
		LoanBackStatus ls = new LoanBackStatus ();
		LoanBalance lb = new LoanBalance();

		bb.OpenInsertBackBill(conn);
		bd.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		
		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		ps2.setString(1, AccDate);
		ResultSet rs2 = ps2.executeQuery();

		try{
		while(rs2.next())
		{
			String PutOutNo = rs2.getString("PutOutNo");
			// The schedule query has no ORDER BY, so rows of one loan need not be adjacent; the
			// loan is then simply reloaded each time PutOutNo changes.
			if(lastPutOutNo.equals("") || !lastPutOutNo.equals(PutOutNo))
			{
				ps.setString(1, PutOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next())
				{
					lb.SetLoanBalance(rs);
				}
				rs.close();
				lastPutOutNo = PutOutNo;
			}
			HashMap inputPara = new HashMap();
			double PayOverdueCorp = rs2.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");  
			double PayInte = rs2.getDouble("PayInte");
			double ActualInte = rs2.getDouble("ActualInte");
			double PayInnerInte = rs2.getDouble("PayInnerInte");
			double ActualInnerInte = rs2.getDouble("ActualInnerInte");
			double PayOutInte = rs2.getDouble("PayOutInte");
			double ActualOutInte = rs2.getDouble("ActualOutInte");
			double PayInnerInteFine = rs2.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs2.getDouble("PayOutInteFine");
			double ActualOutInteFine = rs2.getDouble("ActualOutInteFine");
			double PayAmount1 = rs2.getDouble("PayAmount1");
			double ActualPayAmount1 = rs2.getDouble("ActualPayAmount1");

			double tempActualOutInteFine = ActualOutInteFine;
			double tempActualInnerInteFine = ActualInnerInteFine;
			double tempActualOutInte = ActualOutInte;
			double tempActualInnerInte = ActualInnerInte;
			double tempActualInte = ActualInte;
			double tempActualOverdueCorp = ActualOverdueCorp;
			
			inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
			inputPara = SetInputPara(inputPara, "PayInte", PayInte);
			inputPara = SetInputPara(inputPara, "PayInnerInte", PayInnerInte);
			inputPara = SetInputPara(inputPara, "PayOutInte", PayOutInte);
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", PayOverdueCorp);
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", PayInnerInteFine);
			inputPara = SetInputPara(inputPara, "PayOutInteFine", PayOutInteFine);
			inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID());
			inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod());
			inputPara = SetInputPara(inputPara, "TransNo", BillType);
			inputPara = SetInputPara(inputPara, "BillType", "11");
			inputPara = SetInputPara(inputPara, "AccDate", AccDate);
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
			inputPara = SetInputPara(inputPara, "STerm", rs2.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs2.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "PayDate", rs2.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency());
			inputPara = SetInputPara(inputPara, "PayAmount1", PayAmount1);
			inputPara = SetInputPara(inputPara, "BankCodeNo", lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
			inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
			double AvgFeeAmt = 0d;
			// AvgFeeAmt spreads the balance of subject 240101001 over the remaining terms.
			// Example: 1200 with CTerm 12 and STerm 9 gives 1200/3 = 400; zero remaining terms
			// leaves it 0.
			if("RL20150105000002".equals(lb.getBankCodeNo())&&"1010160".equals(lb.getBusinessType()))
			{
				double AmortizedCost = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(),conn).get("240101001")).doubleValue());
				int lastTerm = lb.getCTerm()-rs2.getInt("STerm");
				if(lb.getBusinessType().equals("1010160")&& lastTerm!=0)
				{
					AvgFeeAmt = AmortizedCost/lastTerm;
				}
			}
			inputPara = SetInputPara(inputPara,"AvgFeeAmt",AvgFeeAmt);
			
			// Terms with no positive PayAmount1 produce no bill.
			if (PayAmount1>0){
				BillNoSeq++;
				String BillNo = tempDate+NumberTools.lPad(BillNoSeq,8,'0');
				String SerialNo = BillType+BillNo;

				// spread the scheduled amount over fee, fines, interest and overdue principal in turn
				double remain = PayAmount1;
				// The term's scheduled PayAmount1 is the amount spread, in the same order as in
				// BatchPayAcc, each part capped by the row's Actual value, with any excess beyond
				// the overdue principal not booked.
				if(remain>ActualPayAmount1){
					remain = remain-ActualPayAmount1;
					inputPara = SetInputPara(inputPara, "ActualPayAmount1", ActualPayAmount1);
				}else{
					inputPara = SetInputPara(inputPara, "ActualPayAmount1", remain);
					remain = 0;
				}
				
				if(remain>tempActualOutInteFine){
					remain = remain-tempActualOutInteFine;
					inputPara = SetInputPara(inputPara, "ActualOutInteFine", tempActualOutInteFine);
				}else{
					inputPara = SetInputPara(inputPara, "ActualOutInteFine", remain);
					remain = 0;
				}
				
				if(remain>tempActualInnerInteFine){
					remain = remain-tempActualInnerInteFine;
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", tempActualInnerInteFine);
				}else{
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", remain);
					remain = 0;
				}
				
				if(remain>tempActualOutInte){
					remain = remain-tempActualOutInte;
					inputPara = SetInputPara(inputPara, "ActualOutInte", tempActualOutInte);
				}else{
					inputPara = SetInputPara(inputPara, "ActualOutInte", remain);
					remain = 0;
				}
				
				if(remain>tempActualInnerInte){
					remain = remain-tempActualInnerInte;
					inputPara = SetInputPara(inputPara, "ActualInnerInte", tempActualInnerInte);
				}else{
					inputPara = SetInputPara(inputPara, "ActualInnerInte", remain);
					remain = 0;
				}
				
				if(remain>tempActualInte){
					remain = remain-tempActualInte;
					inputPara = SetInputPara(inputPara, "ActualInte", tempActualInte);
				}else{
					inputPara = SetInputPara(inputPara, "ActualInte", remain);
					remain = 0;
				}
				
				if(remain>tempActualOverdueCorp){
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp", tempActualOverdueCorp);
				}else{
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp", remain);
				}
				
				inputPara = SetInputPara(inputPara, "BillNo", BillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
				
				CalcLoanPay calcLBS = new CalcLoanPay ();
				calcLBS.CalcBackBill(inputPara,bb);
				calcLBS.CalcLoanBalance(inputPara,lb);

				LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));

				bb.InsertBackBill();
				ls.UpdateSql();
				lb.UpdateLoanBalance();
				BillNoList.add(BillNo);
				i++;
			}
				
			// i counts bills; each 500 flushes the batches, updates fines for the collected bill
			// numbers and commits.
			if(i >= 500)
			{
				i = 0;
				bb.executeBatch();
				ls.executeBatch();
				lb.executeBatch();
				ld.executeBatch();
				lg.executeBatch();
				bd.batchUpdateInteFine(BillNoList,conn);
				conn.commit();
				BillNoList.clear();
			}
		}

		bb.executeBatch();
		ls.executeBatch();
		lb.executeBatch();
		ld.executeBatch();
		lg.executeBatch();
		bd.batchUpdateInteFine(BillNoList,conn);
		BillNoList.clear();
		conn.commit();
		
		bb.close(); 
		bd.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
		
		rs2.close();
		ps.close();
		ps2.close();
		
		} catch (Exception e) {  
		    conn.rollback();  
		    throw e;  
		}    
		
	}
	/**
	 * Creates a type "11" bill for one loan's term taken from spareAtrrHm ("Sterm", "ACCDATE",
	 * "TranSchannel") for modes '3'/'4', passing the term's dc amounts to CalcBackBill. It commits
	 * after every 500 bills and at the end.
	 */
	public void BatchPayAccSZ(String BillType,String PutOutNo,HashMap<String,String> spareAtrrHm,String extra,Connection conn) throws Exception
	{
		String term = DataConvert.toString(spareAtrrHm.get("Sterm"));
		String AccDate = DataConvert.toString(spareAtrrHm.get("ACCDATE"));
		String transChannel = DataConvert.toString(spareAtrrHm.get("TranSchannel"));

		String tempDate = DateTools.getStringDate(AccDate);
		int BillNoSeq = NumberTools.getMaxNo("Back_Bill","BillNo",tempDate,8,conn);
		int i = 0;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();
		LoanBalance lb = new LoanBalance();

		bb.OpenInsertBackBill(conn);
		ls.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1, term);
		ps2.setString(2, PutOutNo);
		ResultSet rs2 = ps2.executeQuery();

		try{
		while(rs2.next())
		{
			String printNo = rs2.getString("PutOutNo");
			
			// The loan is reloaded for every schedule row, since the query is restricted to one
			// loan and one term.
			ps.setString(1, printNo);
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				lb.SetLoanBalance(rs);
			}
			rs.close();
			
			BillNoSeq++;
			String BillNo = tempDate+NumberTools.lPad(BillNoSeq,8,'0');
			String SerialNo = BillType+BillNo;
			HashMap inputPara = new HashMap();
			
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
			inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID());
			inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod());
			inputPara = SetInputPara(inputPara, "TransNo", BillType);
			inputPara = SetInputPara(inputPara, "BillType", "11");
			inputPara = SetInputPara(inputPara, "AccDate", AccDate);
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo", printNo);
			inputPara = SetInputPara(inputPara, "STerm", rs2.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs2.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "PayDate", rs2.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency());
			inputPara = SetInputPara(inputPara, "BankCodeNo", lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
			inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara, "dcPayCorp", rs2.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara, "dcActualCorp", rs2.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara, "dcPayInte", rs2.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara, "dcActualInte", rs2.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs2.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs2.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara, "dcPayOutFine", rs2.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara, "dcActualOutFine", rs2.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara, "dcPayDate", rs2.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara, "dcStatus", rs2.getString("dcStatus"));
			inputPara = SetInputPara(inputPara, "TranSchannel", transChannel);
			
			CalcLoanPay calcLBS = new CalcLoanPay ();
			calcLBS.CalcBackBill(inputPara,bb);

			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));

			bb.InsertBackBill();
			ls.UpdateSql();
			lb.UpdateLoanBalance();
			
			i++;			
			// Unlike the other batch methods, every row here makes a bill, so i counts rows and
			// bills alike.
			if(i >= 500)
			{
				i = 0;
				bb.executeBatch();
				ls.executeBatch();
				lb.executeBatch();
				ld.executeBatch();
				lg.executeBatch();
				conn.commit();
			}
		}

		bb.executeBatch();
		ls.executeBatch();
		lb.executeBatch();
		ld.executeBatch();
		lg.executeBatch();
		conn.commit();
		
		bb.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
		rs2.close();
		ps.close();
		ps2.close();
		
		} catch (Exception e) {  
		    conn.rollback();  
		    throw e;  
		}
		
	}
	/**
	 * Same selection as BatchPayAccSZ, but each row becomes a type "04" bill carrying PayCorpInte
	 * = dcPayCorp + dcPayInte. Only the bill and ledger entries are queued; no schedule or balance
	 * update is queued here.
	 */
	public void IRRBatchPayAccSZ(String BillType,String PutOutNo,HashMap<String,String> spareAtrrHm,String color,Connection conn) throws Exception
	{
		String Term = DataConvert.toString(spareAtrrHm.get("Sterm"));
		String AccDate = DataConvert.toString(spareAtrrHm.get("ACCDATE"));
		String transChannel = DataConvert.toString(spareAtrrHm.get("TranSchannel"));
		String tempDate = DateTools.getStringDate(AccDate);
		int BillNoSeq = NumberTools.getMaxNo("Back_Bill","BillNo",tempDate,8,conn);
		int i = 0;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();
		LoanBalance lb = new LoanBalance();

		bb.OpenInsertBackBill(conn);
		ls.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		// Ledger totals are opened for update only, not the combined update-and-insert used in
		// most other methods.
		lg.OpenUpdateLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1, Term);
		ps2.setString(2, PutOutNo);
		ResultSet rs2 = ps2.executeQuery();

		try{
			while(rs2.next())
			{
				String printNo = rs2.getString("PutOutNo");
				ps.setString(1, printNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next())
				{
					lb.SetLoanBalance(rs);
				}
				rs.close();
				
				BillNoSeq++;
				String serialNo = tempDate+NumberTools.lPad(BillNoSeq,8,'0');
				String SerialNo = BillType+serialNo;
				HashMap inputPara = new HashMap();
				inputPara = SetInputPara(inputPara, "BillNo", serialNo);
				inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
				inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
				inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID());
				inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod());
				inputPara = SetInputPara(inputPara, "TransNo", BillType);
				inputPara = SetInputPara(inputPara, "BillType", "04");
				inputPara = SetInputPara(inputPara, "AccDate", AccDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", printNo);
				inputPara = SetInputPara(inputPara, "STerm", rs2.getInt("STerm"));
				inputPara = SetInputPara(inputPara, "AheadNum", rs2.getInt("AheadNum"));
				inputPara = SetInputPara(inputPara, "PayDate", rs2.getString("PayDate"));
				inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency());
				inputPara = SetInputPara(inputPara, "BankCodeNo", lb.getBankCodeNo());
				inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
				inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
				inputPara = SetInputPara(inputPara, "dcPayCorp", rs2.getDouble("dcPayCorp"));
				inputPara = SetInputPara(inputPara, "dcActualCorp", rs2.getDouble("dcActualCorp"));
				inputPara = SetInputPara(inputPara, "dcPayInte", rs2.getDouble("dcPayInte"));
				inputPara = SetInputPara(inputPara, "dcActualInte", rs2.getDouble("dcActualInte"));
				inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs2.getDouble("dcPayInnerFine"));
				inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs2.getDouble("dcActualInnerFine"));
				inputPara = SetInputPara(inputPara, "dcPayOutFine", rs2.getDouble("dcPayOutFine"));
				inputPara = SetInputPara(inputPara, "dcActualOutFine", rs2.getDouble("dcActualOutFine"));
				inputPara = SetInputPara(inputPara, "dcPayDate", rs2.getString("dcPayDate"));
				inputPara = SetInputPara(inputPara, "dcStatus", rs2.getString("dcStatus"));
				inputPara = SetInputPara(inputPara, "TranSchannel", transChannel);
				inputPara = SetInputPara(inputPara, "PayCorpInte", rs2.getDouble("dcPayCorp")+rs2.getDouble("dcPayInte"));
				
				CalcLoanPay calcLBS = new CalcLoanPay ();
				calcLBS.CalcBackBill(inputPara,bb);
				LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));

				bb.InsertBackBill();
				i++;
				if(i >= 500)
				{
					i = 0;
					bb.executeBatch();
					ls.executeBatch();
					lb.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					conn.commit();
				}
			}

			bb.executeBatch();
			ls.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			conn.commit();
			
			bb.close();
			ls.close();
			lb.close();
			ld.close();
			lg.close();
			rs2.close();
			ps.close();
			ps2.close();
		} catch (Exception e) {  
			conn.rollback();  
			throw e;  
		}
	}
	
	/**
	 * Creates one type "02" bill per schedule row due the day after AccDate that is not paid off
	 * and has no settled type "02" bill for its term, so a rerun skips terms already settled. The
	 * bills carry fee accruals and principal plus interest for modes 2 to 4.
	 */
	public void BatchPayAvgLF(String BillType,String AccDate,Connection conn) throws Exception
	{
		String stringDate = DateTools.getStringDate(AccDate);
		String date = DateTools.getRelativeDate(AccDate, "D", 1);
		int i = 0;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();
		LoanBalance lb = new LoanBalance();
		bb.OpenInsertBackBill(conn);
		ls.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		// The date bound is concatenated into the statement, which is re-prepared for each row.
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+date+"' ";

		PreparedStatement ps2 = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,"
			+"loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND " 
			+" NOT exists (select  1 "
			+" from  back_bill " 
			+" where billtype='02' "
			+" and billstatus='1'"
			+" and sterm=ls.sterm "
			+" and putoutno=ls.putoutno)   ");
		ps2.setString(1, date);
		ResultSet rs2 =ps2.executeQuery();

		GetLedgerDetailList gld = new GetLedgerDetailList();
		
		try{
		while(rs2.next())
		{
			i++;
					
			String lastSTeam = "";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, rs2.getString("putoutno"));
			ResultSet rs = ps.executeQuery();
			
			if(rs.next())
			{
				lastSTeam = DataConvert.toString(rs.getString("PayDate"));
			}
			rs.close();
			ps.close();
			
			// With no unpaid term due by the date, the start falls back to the date itself and
			// days comes out as 0.
			if(lastSTeam == ""){
				lastSTeam = date;
			}	

			int days = DateTools.getDays(lastSTeam,date);
			
			lb.SetLoanBalance (rs2.getString("putoutno"), conn);
			String PutOutNo = rs2.getString("putoutno");
			rs2.getString("bankcodeno");
			rs2.getString("businesstype");
			rs2.getString("orgid");
			int STerm = rs2.getInt("sterm");
			int AheadNum = rs2.getInt("aheadnum");
			rs2.getDouble("cashflow");
			double payMonyInte = rs2.getDouble("feedeferredvalue");
			double payFeeInte = rs2.getDouble("feeinte");
			double payFeeCorp = rs2.getDouble("confee");
			double payInte = rs2.getDouble("payinte");
			double payOverdueCorp = rs2.getDouble("payoverduecorp");
			
			HashMap inputPara = new HashMap();
			inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
			inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID());
			inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod());
			inputPara = SetInputPara(inputPara, "TransNo", BillType);
			inputPara = SetInputPara(inputPara, "BillType", "02");
			inputPara = SetInputPara(inputPara, "AccDate", AccDate);
			inputPara = SetInputPara(inputPara, "DeductType", "B");
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
			inputPara = SetInputPara(inputPara, "STerm", STerm);
			inputPara = SetInputPara(inputPara, "AheadNum", AheadNum);
			inputPara = SetInputPara(inputPara, "PayDate", date);
			inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency());
			inputPara = SetInputPara(inputPara, "BankCodeNo", lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "CustomerType", lb.getCustomerType());
			inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara,"MonyInte",NumberTools.round(payMonyInte,2));
			inputPara = SetInputPara(inputPara,"PayMonyInte",NumberTools.round(payFeeInte,2));
			inputPara = SetInputPara(inputPara,"ConFeeInte",NumberTools.round(payFeeCorp,2));
			inputPara = SetInputPara(inputPara, "TopBusinessType", lb.getTopBusinessType());
			
			// Transfer modes "2", "3" and "4" carry the term's overdue principal plus interest as
			// PayCorpInte; other modes carry 0.
			if ("2".equals(lb.getTransModle()) || "3".equals(lb.getTransModle()) || "4".equals(lb.getTransModle())) {
				inputPara = SetInputPara(inputPara, "PayCorpInte", payOverdueCorp+payInte);	
			} else {
				inputPara = SetInputPara(inputPara, "PayCorpInte", 0);
			}

			// The bill number is BillType, the date string and the loan number, so running twice
			// for the same loan and date produces the same number.
			String BillNo = BillType + stringDate + lb.getPutOutNo();
			String SerialNo = BillType + BillNo;
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			
			CalcLoanPay calcLBS = new CalcLoanPay ();
			// CalcBackBill has already run with the unzeroed accruals; only the LedgerDeal call
			// below sees the zeros set when days passes the bank's limit.
			calcLBS.CalcBackBill(inputPara,bb);
			// past the no-accrual limit the fee accruals are booked as zero
			if(days > gld.getNotCalInte(lb.getBankCodeNo(),conn))
			{
				inputPara = SetInputPara(inputPara,"MonyInte",0);
				inputPara = SetInputPara(inputPara,"PayMonyInte",0);
				inputPara = SetInputPara(inputPara,"ConFeeInte",0);
			}

			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));

			bb.InsertBackBill();

			// i counts every row, so flush and commit happen on each multiple of 500 rows,
			// followed by a progress line on standard output.
			if(i % 500 == 0)
			{
				bb.executeBatch();
				ld.executeBatch();
				lg.executeBatch();
				conn.commit();
				System.out.println("已处理"+i+"笔");
			}
			
		}
		
		bb.executeBatch();
		ld.executeBatch();
		lg.executeBatch();
		conn.commit();
		
		bb.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
		
		rs2.close();
		ps2.close();
		} catch (Exception e) {  
		    conn.rollback();  
		    throw e;  
		} 
		
	}
	
	/**
	 * Settles one bill in place, found only if its loan belongs to BankCodeNo. It passes the same
	 * check as HandPayAcc, uses BillType as TransNo, books the loan's PayMoney as both scheduled
	 * and paid money, and for "2401" runs CalcLoanPay2.LoanBackStatus afterwards. The method does
	 * not commit.
	 */
	public void BatchPayAcc2(String BankCodeNo,String BillType,String billno,String AccDate,Connection conn) throws Exception
	{
		String SerialNo = "";
		
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill ();
		LoanBackStatus ls = new LoanBackStatus ();

		bb.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps.setString(1, BankCodeNo);
		ps.setString(2, billno);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			if(check (rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),
					conn))  throw new Exception ("还款数据存在问题，请核实（可能是重复制单）！");
			SerialNo = BillType+billno;

			HashMap inputPara = new HashMap();
			inputPara = SetInputPara(inputPara,"TransNo",BillType);
			inputPara = SetInputPara(inputPara,"BillNo",billno);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));

			lb.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);

			inputPara = SetInputPara(inputPara,"Currency",lb.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",lb.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",lb.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",lb.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",lb.getGracePeriod());
			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayMoney", lb.getPayMoney());
			inputPara = SetInputPara(inputPara, "ActualPayMoney", lb.getPayMoney());
			inputPara = SetInputPara(inputPara,"TopBusinessType",lb.getTopBusinessType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",lb.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());

			CalcLoanPay calcLBS = new CalcLoanPay ();
			calcLBS.CalcBackBill(inputPara,bb);
			calcLBS.CalcLoanBackStatus(inputPara,ls);
			calcLBS.CalcLoanBalance(inputPara,lb);
			ls.UpdateSql();
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();

			LedgerDeal(ld,lg,inputPara,register("LoanBalance",lb).register("BackBill",bb));
			
			bb.executeBatch();
			ls.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),conn);
					
			// CalcLoanPay2 runs after HandLedgerGeneral, which is the reverse of the order in
			// HandPayAcc.
			if(BillType.equals("2401"))
			{
				new CalcLoanPay2().LoanBackStatus(inputPara,conn);
			}
		}
		bb.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}
	
	/**
	 * Applies each GJJ_CTOB amount input on AccDate to the matched loan's unpaid terms that are
	 * due by its CalcDayInteDate, earliest term first, making one type "22" bill per term touched.
	 * It then adds the amount used to the source row's useAmt and commits every 500 source rows.
	 */
	public void BatchRushPayAcc(String BillType,String AccDate,Connection conn) throws Exception
	{
		String tempDate = DateTools.getStringDate(AccDate);
		int BillNoSeq = NumberTools.getMaxNo("Back_Bill","BillNo",tempDate,8,conn);
		String lastPutOutNo = "";
		ArrayList BillNoList = new ArrayList ();
		int i = 0;

		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill ();
		BackBill bd = new BackBill();
		LoanBackStatus ls = new LoanBackStatus ();
		LoanBalance lb = new LoanBalance();

		bb.OpenInsertBackBill(conn);
		bd.OpenUpdateBackBill(conn);
		ls.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		
		PreparedStatement ps1 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		PreparedStatement ps2 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp," +
			"ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  " +
			"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte," +
			"ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  " +
			"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine," +
			"ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  " +
			"from LOANBACK_STATUS ls,LOAN_BALANCE lb  " +
			"where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' " +
			"and lb.PutOutNo = ?  " +
			"and ls.PayDate <= lb.CalcDayInteDate  " +
			"order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		// The two halves of the UNION ALL match loans through getGjjLoanNo with mode '1' and '2';
		// the available amount is PayAmt less what useAmt has already consumed.
		PreparedStatement ps3 = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB  " +
				"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  " +
				"and GC.InputDate = ? and GC.LoanType in('01','03') " +
				"union all  " +
				"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB  " +
				"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  " +
				"and GC.InputDate = ? and GC.LoanType in('01','03')" );
		ps3.setString(1, AccDate);
		ps3.setString(2, AccDate);
		ResultSet rs3 = ps3.executeQuery();

		try{
		while(rs3.next())
		{
			String PutOutNo = rs3.getString("PutOutNo");
			if(lastPutOutNo.equals("")||!lastPutOutNo.equals(PutOutNo))
			{
				ps.setString(1, PutOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next())
				{
					lb.SetLoanBalance(rs);
				}
				rs.close();
				lastPutOutNo = PutOutNo;
			}

			double LWamount = rs3.getDouble("PayAmt");
			// Source rows with nothing left to apply are skipped without touching useAmt.
			if(LWamount <= 0) continue;
			
			ps2.setString(1, PutOutNo);
			ResultSet rs2 = ps2.executeQuery();
			// LWamount becomes exactly 0 only in an else branch, which ends the walk; terms after
			// that one get no bill.
			while(rs2.next() && LWamount != 0)
			{
				// Each part starts as the term's outstanding amount (scheduled minus paid), and
				// the waterfall below turns it into what this payment covers.
				double actualCurrentCorp = rs2.getDouble("PayCurrentCorp")-rs2.getDouble("ActualCurrentCorp");
				double actualDefaultCorp = rs2.getDouble("PayDefaultCorp")-rs2.getDouble("ActualDefaultCorp");
				double actualOverdueCorp = rs2.getDouble("PayOverdueCorp")-rs2.getDouble("ActualOverdueCorp");
				double actualInte = rs2.getDouble("PayInte")-rs2.getDouble("ActualInte");
				double actualInnerInte = rs2.getDouble("PayInnerInte")-rs2.getDouble("ActualInnerInte");
				double actualOutInte = rs2.getDouble("PayOutInte")-rs2.getDouble("ActualOutInte");
				double actualInnerInteFine = rs2.getDouble("PayInnerInteFine")-rs2.getDouble("ActualInnerInteFine");
				double actualOutInteFine = rs2.getDouble("PayOutInteFine")-rs2.getDouble("ActualOutInteFine");

				// each outstanding part takes what is left of the amount, fines first and current principal last
				if(LWamount > actualOutInteFine) { LWamount = LWamount-actualOutInteFine; }else{ actualOutInteFine = LWamount; LWamount = 0; }
				if(LWamount > actualInnerInteFine) { LWamount = LWamount-actualInnerInteFine; }else{ actualInnerInteFine = LWamount; LWamount = 0; }
				if(LWamount > actualOutInte) { LWamount = LWamount-actualOutInte; }else{ actualOutInte = LWamount; LWamount = 0; }
				if(LWamount > actualInnerInte) { LWamount = LWamount-actualInnerInte; }else{ actualInnerInte = LWamount; LWamount = 0; }
				if(LWamount > actualInte) { LWamount = LWamount-actualInte; }else{ actualInte = LWamount; LWamount = 0; }
				if(LWamount > actualOverdueCorp) { LWamount = LWamount-actualOverdueCorp; }else{ actualOverdueCorp = LWamount; LWamount = 0; }
				if(LWamount > actualDefaultCorp) { LWamount = LWamount-actualDefaultCorp; }else{ actualDefaultCorp = LWamount; LWamount = 0; }
				if(LWamount > actualCurrentCorp) { LWamount = LWamount-actualCurrentCorp; }else{ actualCurrentCorp = LWamount; LWamount = 0; }

				 // Example: PayAmt 500 and two terms of 300 each: the first term takes 300, the
				 // second 200, and LWamount reaches 0.
				 HashMap inputPara = new HashMap();
				 BillNoSeq++;
				 String BillNo = tempDate+NumberTools.lPad(BillNoSeq,8,'0');
				 String SerialNo = BillType+BillNo;

				 inputPara = SetInputPara(inputPara, "LoanTerm", lb.getLoanTerm());
				 inputPara = SetInputPara(inputPara, "BusinessType", lb.getBusinessType());
				 inputPara = SetInputPara(inputPara, "PayCurrentCorp", rs2.getDouble("PayCurrentCorp"),false);
				 inputPara = SetInputPara(inputPara, "PayInte", rs2.getDouble("PayInte"));
				 inputPara = SetInputPara(inputPara, "ActualCurrentCorp", NumberTools.round(actualCurrentCorp,2),false);
				 inputPara = SetInputPara(inputPara, "ActualInte", NumberTools.round(actualInte,2));
				 inputPara = SetInputPara(inputPara, "PayDefaultCorp", rs2.getDouble("PayDefaultCorp"),false);
				 inputPara = SetInputPara(inputPara, "PayInnerInte", rs2.getDouble("PayInnerInte"),false);
				 inputPara = SetInputPara(inputPara, "ActualDefaultCorp", NumberTools.round(actualDefaultCorp,2),false);
				 inputPara = SetInputPara(inputPara, "ActualInnerInte", NumberTools.round(actualInnerInte,2));
				 inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"),false);
				 inputPara = SetInputPara(inputPara, "PayOutInte", rs2.getDouble("PayOutInte"),false);
				 inputPara = SetInputPara(inputPara, "ActualOverdueCorp", NumberTools.round(actualOverdueCorp,2));
				 inputPara = SetInputPara(inputPara, "ActualOutInte", NumberTools.round(actualOutInte,2));
				 inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs2.getDouble("PayInnerInteFine"),false);
				 inputPara = SetInputPara(inputPara, "PayOutInteFine", rs2.getDouble("PayOutInteFine"),false);
				 inputPara = SetInputPara(inputPara, "ActualInnerInteFine", NumberTools.round(actualInnerInteFine,2));
				 inputPara = SetInputPara(inputPara, "ActualOutInteFine", NumberTools.round(actualOutInteFine,2));
				 inputPara = SetInputPara(inputPara, "OrgID", lb.getOrgID(),false);
				 inputPara = SetInputPara(inputPara, "GracePeriod", lb.getGracePeriod(),false);
				 inputPara = SetInputPara(inputPara, "TransNo", BillType,false);
				 inputPara = SetInputPara(inputPara, "BillNo", BillNo,false);
				 inputPara = SetInputPara(inputPara, "SerialNo", SerialNo,false);
				 inputPara = SetInputPara(inputPara, "BillType", "22",false);
				 inputPara = SetInputPara(inputPara, "AccountFlag", "0",false);
				 inputPara = SetInputPara(inputPara, "AccDate", AccDate,false);
				 inputPara = SetInputPara(inputPara, "DeductType", "B",false);
				 inputPara = SetInputPara(inputPara, "ReturnChannel", "30",false);
				 inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo,false);
				 inputPara = SetInputPara(inputPara, "STerm", rs2.getInt("STerm"),false);
				 inputPara = SetInputPara(inputPara, "AheadNum", rs2.getInt("AheadNum"),false);
				 inputPara = SetInputPara(inputPara, "PayDate", rs2.getString("PayDate"),false);
				 inputPara = SetInputPara(inputPara, "Currency", lb.getCurrency(),false);
				 inputPara = SetInputPara(inputPara, "DeductAccNo", rs2.getString("DeductAccNo"),false);
				 inputPara = SetInputPara(inputPara, "DeductAccNo1", rs2.getString("DeductAccNo1"),false);
				 inputPara = SetInputPara(inputPara, "DeductAccNo2", rs2.getString("DeductAccNo2"),false);

				 inputPara = SetInputPara(inputPara, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(),false);
				 inputPara = SetInputPara(inputPara, "OverDueInte", rs2.getDouble("OverDueInte"),false);
				 
				 inputPara = SetInputPara(inputPara,"BusinessSubType",lb.getBusinessSubType());
				 inputPara = SetInputPara(inputPara,"CustomerType",lb.getCustomerType());
				 // BankFlag becomes "1" for one specific flag value and "0" when the flag is
				 // empty, null or the other listed value; any further value leaves the key unset.
				 if(!"".equals(lb.getBankFlag()) && lb.getBankFlag() != null && !"PAB".equals(lb.getBankFlag())){
					 if(lb.getBankFlag().equals("SDB"))
						 inputPara = SetInputPara(inputPara,"BankFlag","1");
				 }else{
					 inputPara = SetInputPara(inputPara,"BankFlag","0");
				 }
				 CalcLoanPay calcLBS = new CalcLoanPay ();
				 calcLBS.CalcBackBill(inputPara,bb);
				 calcLBS.CalcLoanBackStatus(inputPara,ls);
				 calcLBS.CalcLoanBalance(inputPara,lb);
				 // Ledger posting gets the overdue principal with the same amount negated as
				 // ActualInte, and zero fines and penalty interests. Example: 120.5 posts
				 // ActualInte -120.5.
				 HashMap ledgerPara = SetInputPara(inputPara,"ActualOverdueCorp",NumberTools.round(actualOverdueCorp,2));
				 ledgerPara = SetInputPara(ledgerPara,"ActualInte",NumberTools.round(0.0-actualOverdueCorp,2));
				 ledgerPara = SetInputPara(ledgerPara,"ActualInnerInteFine",0.0);
				 ledgerPara = SetInputPara(ledgerPara,"ActualOutInteFine",0.0);
				 ledgerPara = SetInputPara(ledgerPara,"ActualOutInte",0.0);
				 ledgerPara = SetInputPara(ledgerPara,"ActualInnerInte",0.0);
				 LedgerDeal(ld,lg,ledgerPara,register("LoanBalance",lb).register("BackBill",bb));

				 bb.InsertBackBill();

				 ls.UpdateSql();
				 BillNoList.add(BillNo);

			}
			rs2.close();
			// The loan balance update is queued once per source row, after all of its terms.
			lb.UpdateLoanBalance();
			// useAmt grows by the amount actually applied. Example: PayAmt 500 against a single
			// term of 300 leaves LWamount 200, so useAmt grows by 300.
			ps1.setDouble(1,rs3.getDouble("PayAmt")-LWamount);
			ps1.setString(2,rs3.getString("LoanNo"));
			ps1.addBatch();
			i++;
			// i counts source rows; each 500 flushes every batch including the useAmt updates,
			// updates fines for the collected bills and commits.
			if(i >= 500)
			{
				i = 0;
				bb.executeBatch();
				ls.executeBatch();
				lb.executeBatch();
				ld.executeBatch();
				lg.executeBatch();
				ps1.executeBatch();
				bd.batchUpdateInteFine(BillNoList,conn);
				conn.commit();
				BillNoList.clear();
			}
		}

		bb.executeBatch();
		ls.executeBatch();
		lb.executeBatch();
		ld.executeBatch();
		lg.executeBatch();
		ps1.executeBatch();
		bd.batchUpdateInteFine(BillNoList,conn);
		BillNoList.clear();
		conn.commit();
		
		bb.close(); 
		bd.close();
		ls.close();
		lb.close();
		ld.close();
		lg.close();
		
		rs3.close();
		ps.close();
		ps3.close();
		ps2.close();
		ps1.close();
		} catch (Exception e) {  
		    conn.rollback();  
		    throw e;  
		}   
				
	}	
}
