/*
 * Posts offline early repayments and early settlements for loans by turning collected amounts into
 * repayment bills, repayment-schedule updates, loan-balance updates and ledger entries.
 * LoanCancelHandAcc handles one existing Back_Bill row. It checks the row against LoanBack_Status,
 * builds a parameter map, and lets CalcLoanPay fill the BackBill, LoanBackStatus and LoanBalance
 * objects before LedgerDeal posts ledger lines. BatchLoanCancelHandAcc walks every Deduct_Data row
 * of loans in status 4 or 5. For each positive deduction account it spreads the amount over
 * interest, fines and overdue principal and inserts a new bill, committing in chunks. Every entity
 * object must have its statements opened on the connection first, queues its work, and writes only
 * when executeBatch runs.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * SetInputPara, the getXxxInputPara readers, register and LedgerDeal are not declared here, so
 * they come from the TransProvider hierarchy; every method below stores its inputs as named
 * entries in a HashMap through them.
 */
public class TransLoanCancelRepay extends com.velvora.account.Deal.TransProvider
{
	/**
	 * 智能提前还款收回额校验
	 */
	public boolean check(String sPutoutNo,int iSTerm,int iAheadNum,double dActualOverdueCorp,
			double dActualInte,double dActualInnerInte,double dActualOutInte,double dActualInnerInteFine,
			double dActualOutInteFine,Connection conn) throws Exception{
		// The result is true when no unpaid LoanBack_Status row for the bill's term can absorb all
		// six collected amounts, and false when at least one can; LoanCancelHandAcc treats true as
		// bad data and aborts.
		boolean bChecked = true;
		ResultSet rs = null;
		Statement stmt = null;
		// Each amount condition asks that the row's outstanding part (Pay minus Actual) of a
		// component be at least the bill's collected part. For example, PayInte 100 and ActualInte
		// 70 leave 30, so a bill ActualInte of 30 passes and 31 fails. Current and default
		// principal are not compared. Only PayOffFlag '0' rows with Paydate on or before the
		// system business date count, and that date is compared as a string.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutoutNo)+"'" +
				" and Sterm="+iSTerm+" and AheadNum="+iAheadNum+" and " +
				"PayOverdueCorp-ActualOverdueCorp>="+dActualOverdueCorp+" and " +
				"PayInte-ActualInte>="+dActualInte+" and " +
				"PayInnerInte-ActualInnerInte>="+dActualInnerInte+" and " +
				"PayOutInte-ActualOutInte>="+dActualOutInte+" and " +
				"PayInnerInteFine-ActualInnerInteFine>="+dActualInnerInteFine+" and " +
				"PayOutInteFine-ActualOutInteFine>="+dActualOutInteFine+" and PayOffFlag='0' and Paydate <= '"+SystemConfig.getBusinessDate()+"'";
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sSql);
		// A single matching row is enough to make the result false; the remaining rows are not
		// read.
		if(rs.next()){
			bChecked = false;
		}
		rs.close();
		stmt.close();
		return bChecked;
	}
	/**
	 * 智能提前还款（线下）
	 * @param sTransNo
	 * @param sBillNo
	 * @param sAccDate
	 * @param conn
	 * @throws Exception
	 */
	public void LoanCancelHandAcc(String sTransNo,String sBillNo,String sAccDate,Connection conn) throws Exception
    {
		
		// Processes one bill by number. It reads the Back_Bill row, rejects it through check,
		// collects loan and amount data into InputMap and caps RecoverSum by the ledger credit
		// balance. It then runs the CalcLoanPay steps, queues the updates, posts the ledger and
		// flushes everything. It never commits, so the caller owns the transaction.
		HashMap  InputMap;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sSerialNo="";
		String sSubjectNo="";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Each entity object needs its statements opened on conn before its Calc, Update or Insert
		// calls; all of them are closed together after the bill is handled.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);//update loanbackstatus t
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		double dCreditBalance = 0.0;
		// Reads the credit balance of one ledger subject for this loan, currency and organisation;
		// it is filled and run once below and then used to cap RecoverSum.
		PreparedStatement ps2 = conn.prepareStatement("select creditbalance from ledger_general where putoutno=? and SubjectNo=? and  currency=? and orgid=?");
		
		// Only bills with BillStatus '0' are picked up. If none matches, the if block is skipped
		// and the method just closes its objects and returns without error.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate," +
	    		"Currency,PayCurrentCorp,PayInte,ActualCurrentCorp,ActualInte,PayDefaultCorp," +
	    		"PayInnerInte,ActualDefaultCorp,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp," +
	    		"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine," +
	    		"AccountFlag " +
	    		"FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, sBillNo);
		rs = ps.executeQuery();
		// BillNo is expected to identify one row; only the first row returned is processed.
		if (rs.next())
		{
			//Back_bill中的账单回收额约束检验，检验通常在新增账单时检验 
			boolean bCheckResult =check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn);
			// check returns true when no unpaid schedule row could take these amounts, for example
			// when the same bill has already been applied once, so the whole posting is refused
			// before anything is queued.
			if(bCheckResult){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！" );
			}
			
			// The serial number is the plain concatenation of transaction number and bill number,
			// with no separator.
			sSerialNo = sTransNo+sBillNo;
			InputMap = SetInputPara(new HashMap<String, AttributeField>(),"TransNo", sTransNo);
			InputMap = SetInputPara(InputMap,"BillNo", sBillNo);
			InputMap = SetInputPara(InputMap,"SerialNo", sSerialNo);
			InputMap = SetInputPara(InputMap,"AccDate", sAccDate);
			InputMap = SetInputPara(InputMap,"DeductType", "S");
			InputMap = SetInputPara(InputMap,"PutOutNo", rs.getString("PutOutNo"));
			InputMap = SetInputPara(InputMap,"STerm", rs.getInt("STerm"));
			InputMap = SetInputPara(InputMap,"AheadNum", rs.getInt("AheadNum"));
			InputMap = SetInputPara(InputMap,"BillType", rs.getString("BillType"));
			InputMap = SetInputPara(InputMap,"PayDate", rs.getString("PayDate"));
			InputMap = SetInputPara(InputMap,"AccountFlag", rs.getString("AccountFlag"));
			
			//借据合同的条件
			loanBalance.SetLoanBalance(getStringInputPara(InputMap, "PutOutNo"),conn);
			InputMap = SetInputPara(InputMap,"Currency", loanBalance.getCurrency());
			InputMap = SetInputPara(InputMap,"OrgID", loanBalance.getOrgID());
			InputMap = SetInputPara(InputMap,"LoanTerm", loanBalance.getLoanTerm());
			InputMap = SetInputPara(InputMap,"BusinessType", loanBalance.getBusinessType());
			InputMap = SetInputPara(InputMap,"DisDate", loanBalance.getDisDate());
			InputMap = SetInputPara(InputMap,"GracePeriod", loanBalance.getGracePeriod());
		
			//应收实收的条件
			InputMap = SetInputPara(InputMap, "PayCurrentCorp",rs.getDouble("PayCurrentCorp"));
			InputMap = SetInputPara(InputMap, "PayInte",rs.getDouble("PayInte"));
			InputMap = SetInputPara(InputMap, "ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"));
			InputMap = SetInputPara(InputMap, "ActualInte",rs.getDouble("ActualInte"));
			InputMap = SetInputPara(InputMap, "PayDefaultCorp",rs.getDouble("PayDefaultCorp"));
			InputMap = SetInputPara(InputMap, "PayInnerInte",rs.getDouble("PayInnerInte"));
			InputMap = SetInputPara(InputMap, "ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"));
			InputMap = SetInputPara(InputMap, "ActualInnerInte",rs.getDouble("ActualInnerInte"));
			InputMap = SetInputPara(InputMap, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			InputMap = SetInputPara(InputMap, "PayOutInte",rs.getDouble("PayOutInte"));
			InputMap = SetInputPara(InputMap, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			InputMap = SetInputPara(InputMap, "ActualOutInte",rs.getDouble("ActualOutInte"));
			InputMap = SetInputPara(InputMap, "PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			InputMap = SetInputPara(InputMap, "PayOutInteFine",rs.getDouble("PayOutInteFine"));
			InputMap = SetInputPara(InputMap, "ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			InputMap = SetInputPara(InputMap, "ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			
			// Only interest and fine parts are summed; principal is excluded. For example,
			// ActualInte 30 + InnerInte 10 + OutInte 5 + InnerInteFine 2 + OutInteFine 3 gives 50.
			double dDealTotal = getDoubleInputPara(InputMap, "ActualInte")+getDoubleInputPara(InputMap, "ActualInnerInte")+getDoubleInputPara(InputMap, "ActualOutInte")
				+getDoubleInputPara(InputMap, "ActualInnerInteFine")+getDoubleInputPara(InputMap, "ActualOutInteFine");
			dCreditBalance =0.0;
			// Customer type "05" selects one ledger subject and every other value, null included,
			// selects the other; the subject picks which credit balance caps the recovery.
			if("05".equals(loanBalance.getCustomerType()))
			{
				sSubjectNo = "6080102";
			}
				
			else
			{
				sSubjectNo = "6080202";
			}
			
			ps2.setString(1,getStringInputPara(InputMap, "PutOutNo"));
	        ps2.setString(2,sSubjectNo);
	        ps2.setString(3, loanBalance.getCurrency());
	        ps2.setString(4, loanBalance.getOrgID());
	        // When the ledger has no row for this loan, subject, currency and organisation,
	        // dCreditBalance stays 0.0 and RecoverSum becomes 0.
	        ResultSet rs1 = ps2.executeQuery();
	        if(rs1.next())
	        {
	        	dCreditBalance = rs1.getDouble("creditbalance");
	        }
	         
	        rs1.close();
	        
			// RecoverSum is the smaller of the interest total and the ledger credit balance. With
			// a total of 50 and a balance of 40 it is 40; with a balance of 60 it is 50.
			if(dDealTotal > dCreditBalance)
				InputMap = SetInputPara(InputMap, "RecoverSum",dCreditBalance);
			else
				InputMap = SetInputPara(InputMap, "RecoverSum",dDealTotal);
			
			// Empty, null or "PAB" map to "0" and "SDB" maps to "1". Any other value leaves
			// BankFlag out of InputMap. The null test comes after the "".equals call, which
			// tolerates null, so the later getBankFlag().equals only runs on a non-null value.
			if("".equals(loanBalance.getBankFlag())||loanBalance.getBankFlag()==null || "PAB".equals(loanBalance.getBankFlag()))
				InputMap = SetInputPara(InputMap, "BankFlag","0");
			else if(loanBalance.getBankFlag().equals("SDB"))
				InputMap = SetInputPara(InputMap, "BankFlag","1");
			
			//SWPM业务取借据上的业务子类型，其余取默认值
			if("SWPM".equals(loanBalance.getBusinessKind()))
			{
				
				InputMap = SetInputPara(InputMap, "BusinessSubType",loanBalance.getBusinessSubType());
			}else
			{
				
				InputMap = SetInputPara(InputMap, "BusinessSubType","100000");
			}
			// CustomerType goes in last so CalcLoanPay sees the same customer type that chose the
			// ledger subject above.
			InputMap = SetInputPara(InputMap, "CustomerType",loanBalance.getCustomerType());

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			
			//根据输入条件计算利息，更新BackBill
			calcLoanPay.CalcBackBill(InputMap,backBill);
			
			// Return type "11" with a maturity date later than the accounting date takes the
			// accord path, which inserts a new LoanBackStatus row; every other case updates the
			// existing one. The maturity comparison is a string comparison, so both dates must use
			// the same format.
			if(loanBalance.getReturnType().equals("11")&&loanBalance.getMaturityDate().compareTo(sAccDate)>0){
				calcLoanPay.CalcAccordLoanBackStatus(InputMap,loanBackStatus);
				calcLoanPay.CalcAccordLoanBalance(InputMap,loanBalance);
				loanBackStatus.InsertLoanBackStatus();
			}else{
			//根据输入条件计算利息，更新LoanBackStatus
				calcLoanPay.CalcLoanBackStatus(InputMap,loanBackStatus);
			
			//根据输入条件计算利息，更新LoanBalance
				calcLoanPay.CalcLoanBalance(InputMap,loanBalance);
			//LoanBackStatus与loanBalance更新操作
				 loanBackStatus.UpdateSql();
			}
			// These calls queue the bill and balance updates; nothing reaches the database until
			// the executeBatch calls below.
			backBill.UpdateBackBill(); 			
			loanBalance.UpdateLoanBalance();
			
			// LedgerDeal receives the two filled entity objects under the names "LoanBalance" and
			// "BackBill"; register returns something that accepts a further register call, which
			// allows the chained form.
			LedgerDeal(ledgerDetail,ledgerGeneral,InputMap,register("LoanBalance",loanBalance).register("BackBill",backBill));
			//批量更新
			
			backBill.executeBatch();
			// The bill batch is flushed first, then schedule, balance, ledger detail and ledger
			// general. Queued statements that are never flushed are lost when the objects are
			// closed.
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//更新back_bill中复利和罚息流水号
			backBill.updateInteFine(getStringInputPara(InputMap, "BillNo"), conn);
			// updateInteFine queues more work on backBill after the first flush, so backBill needs
			// a second executeBatch to write it.
			backBill.executeBatch();			
			//更新台账总账
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// HandLedgerGeneral runs on the loan only after the ledger detail and general batches
			// above are written, so it works on the rows this bill produced.
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(InputMap, "PutOutNo"), conn);
		}
		// The objects are closed whether or not a bill was found; the method leaves the commit or
		// rollback to its caller.
		backBill.close();		
		loanBackStatus.close();		
		loanBalance.close();		
		ledgerDetail.close();		
		ledgerGeneral.close();	
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
		if(ps2!=null) ps2.close();
    }

    /**
	 * 提前结清处理
	 * @param sTransNo
	 * @param sAccDate
	 * @param con
	 * @throws Exception
	 */
	public void BatchPayAcc(String sTransNo,String sAccDate,Connection con) throws Exception {
		// Runs the batch settlement with the return channel fixed to "10".
		BatchLoanCancelHandAcc(sTransNo, sAccDate,"10",con);
	}
	/**
	 * 批量多笔线下提前结清
	 * @param sTransNo
	 * @param sAccDate
	 * @param sReturnChannel
	 * @param con
	 * @throws Exception
	 */
	public void BatchLoanCancelHandAcc(String sTransNo,String sAccDate,String sReturnChannel,Connection con) throws Exception
	{
		// Handles every pending Deduct_Data row of loans in status 4 or 5. For each of up to three
		// deduction accounts with a positive amount, it spreads the amount over fines, interest
		// and overdue principal, creates a new Back_Bill row and updates schedule, balance and
		// ledger. Work is committed every 500 or so bills and once more at the end; any failure
		// rolls back only the work since the last commit.
		HashMap  InputMap;	
		String sSerialNo="";
		String sSubjectNo="";
		double  	dPayOverdueCorp = 0,
				dActualOverdueCorp=0,
				dPayInte=0,
				dActualInte=0,
				dPayInnerInte=0,
				dActualInnerInte=0,
				dPayOutInte=0,
				dActualOutInte=0,
				dPayInnerInteFine=0,
				dActualInnerInteFine=0,
				dPayOutInteFine=0,
				dActualOutInteFine=0,
				
				dReturnActualOverdueCorp=0,
				dReturnActualInte=0,
				dReturnActualInnerInte=0,
				dReturnActualOutInte=0,
				dReturnActualInnerInteFine=0,
				dReturnActualOutInteFine=0,
				dActualTotal=0;
		// The amounts taken from the three deduction accounts of the current Deduct_Data row; each
		// positive one becomes its own bill.
		double  dActualAmount1=0.0,
				dActualAmount2=0.0,
				dActualAmount3=0.0;
		String sDeductAccNo1="";
		String sDeductAccNo2="";
		String sDeductAccNo="";
		double dCreditBalance = 0.0;
		// Holds the loan whose LoanBalance is loaded, so consecutive rows of the same loan skip
		// the Loan_Balance query.
		String sLastPutOut="";
		// Running interest total recovered for the current loan across its terms; it is reset when
		// the loan changes and lets the ledger credit balance cap the loan as a whole.
		double dRecoverSum = 0.0;
		// Flush-and-commit threshold counted in generated bills, not in Deduct_Data rows.
		int iBatchLimit = 500;//预设一次执行的数量
		int batchCount = 0;
		
		String sToday = DateTools.getStringDate(sAccDate);
		String sBillNo ="";
		// New bill numbers continue from maxNo for the day: each bill increments it and appends
		// it, left-padded to 8 digits, to sToday. So maxNo 41 yields the next bill sToday +
		// "00000042". The counter lives only in memory during this run.
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sToday, 8,con);
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// A second BackBill object is used only for batchUpdateInteFine, so its statements stay
		// apart from the insert batch on backBill.
		BackBill backBillUpdate = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();
		backBill.OpenInsertBackBill(con);
		backBillUpdate.OpenUpdateBackBill(con);	
		loanBackStatus.OpenUpdateSql(con);//update loanbackstatus t
		loanBalance.OpenUpdateLoanBalance(con);
		deductData.OpenDeleteDeductData(con);
		ledgerDetail.OpenInsertLedgerDetail(con);
		ledgerGeneral.OpenUpAndInLedgerGeneral(con);
        // Bill numbers created since the last flush; they are passed to batchUpdateInteFine and
        // then cleared.
        ArrayList<String> billNos = new ArrayList<String>();
        PreparedStatement psBal = con.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
        
        PreparedStatement ps2 = con.prepareStatement("select creditbalance from ledger_general where putoutno=? and SubjectNo=? and  currency=? and orgid=?");
        // Only rows with a positive collected total are read. Sorting by PutOutNo and then Sterm
        // keeps each loan's rows together, which both the LoanBalance cache and the per-loan
        // dRecoverSum depend on.
        PreparedStatement ps = con.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
        		+ " where dd.putoutno=lb.putoutno "
        		+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte"
        		+ "+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine>0 and lb.loanstatus in ('4','5') order by dd.PutOutNo,dd.Sterm");
        ResultSet rs2 = ps.executeQuery();
        // con.commit and con.rollback are used here, so the connection must not be in auto-commit
        // mode; JDBC throws on those calls when it is.
        try {
            
            while (rs2.next())
            	
    		{
            	String sPutoutNo=rs2.getString("PutOutNo");
            	//相同的借据号的LoanBalance只查一次
            	if(sLastPutOut.equals("") || !sLastPutOut.equals(sPutoutNo))
            	{
            		psBal.setString(1, sPutoutNo);
            		ResultSet rs3 = psBal.executeQuery();
            		if(rs3.next())
            		{
            			loanBalance.SetLoanBalance(rs3);
            		}
            		rs3.close();
            		sLastPutOut = sPutoutNo;
            		dRecoverSum = 0.0;
            	}
            	// A fresh map per Deduct_Data row; the Actual* component entries are added later,
            	// once per account, by the allocation steps.
            	InputMap = new HashMap();	
            	dPayInte=rs2.getDouble("PayInte");
            	dPayInnerInte=rs2.getDouble("PayInnerInte");
            	dPayOverdueCorp = rs2.getDouble("PayOverdueCorp");
            	dPayOutInte=rs2.getDouble("PayOutInte");
            	dPayInnerInteFine=rs2.getDouble("PayInnerInteFine");
            	dPayOutInteFine=rs2.getDouble("PayOutInteFine");
            	dActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
            	dActualInte=rs2.getDouble("ActualInte");
            	dActualInnerInte=rs2.getDouble("ActualInnerInte");
            	dActualOutInte=rs2.getDouble("ActualOutInte");
            	dActualInnerInteFine=rs2.getDouble("ActualInnerInteFine");
            	dActualOutInteFine=rs2.getDouble("ActualOutInteFine");
            	//每期中3个扣款账户的扣款金额
            	dActualAmount1 = rs2.getDouble("ActualAmount1");
            	dActualAmount2 = rs2.getDouble("ActualAmount2");
            	dActualAmount3 = rs2.getDouble("ActualAmount3");
            	//每期中3个扣款账户的扣款账号
            	sDeductAccNo = rs2.getString("DeductAccNo");
            	sDeductAccNo1 = rs2.getString("DeductAccNo1");
            	sDeductAccNo2 = rs2.getString("DeductAccNo2");
            	//根据实收余序号根据优先序来冲抵，及当前冲抵可用额
            	double dRemain = dActualOutInteFine;
            	double dRemain2 = dActualInnerInteFine;
            	double dRemain3 = dActualOutInte;
            	double dRemain4 = dActualInnerInte;
            	double dRemain5 = dActualInte;
            	double dRemain6 = dActualOverdueCorp;
            	
            	InputMap = SetInputPara(InputMap,"LoanTerm", loanBalance.getLoanTerm());
            	InputMap = SetInputPara(InputMap,"BusinessType", loanBalance.getBusinessType());
            	InputMap = SetInputPara(InputMap,"PayCurrentCorp", rs2.getDouble("PayCurrentCorp"), false);
    			InputMap = SetInputPara(InputMap,"PayInte", dPayInte);
    			InputMap = SetInputPara(InputMap,"ActualCurrentCorp", rs2.getDouble("ActualCurrentCorp"), false);
    			InputMap = SetInputPara(InputMap,"PayDefaultCorp", rs2.getDouble("PayDefaultCorp"), false);
    			InputMap = SetInputPara(InputMap,"PayInnerInte", dPayInnerInte, false);
    			InputMap = SetInputPara(InputMap,"ActualDefaultCorp", rs2.getDouble("ActualDefaultCorp"), false);
    			InputMap = SetInputPara(InputMap,"PayOverdueCorp", dPayOverdueCorp, false);
    			InputMap = SetInputPara(InputMap,"PayOutInte", dPayOutInte, false);
    			InputMap = SetInputPara(InputMap,"PayInnerInteFine", dPayInnerInteFine, false);
    			InputMap = SetInputPara(InputMap,"PayOutInteFine", dPayOutInteFine, false);
    			InputMap = SetInputPara(InputMap,"OrgID", loanBalance.getOrgID(), false);
    			InputMap = SetInputPara(InputMap,"GracePeriod", loanBalance.getGracePeriod(), false);
    			InputMap = SetInputPara(InputMap,"TransNo", sTransNo, false);
    			// Bills made here are always of type "22" with deduct type "B", unlike the
    			// single-bill path, which keeps the bill's own type and uses "S".
    			InputMap = SetInputPara(InputMap,"BillType", "22", false);
    			InputMap = SetInputPara(InputMap,"AccountFlag", rs2.getString("AccountFlag"), false);
    			InputMap = SetInputPara(InputMap,"AccDate", sAccDate, false);
    			InputMap = SetInputPara(InputMap,"DeductType", "B", false);
    			InputMap = SetInputPara(InputMap,"ReturnChannel", sReturnChannel, false);
    			InputMap = SetInputPara(InputMap, "PutOutNo",sPutoutNo, false);
    			InputMap = SetInputPara(InputMap, "STerm",rs2.getInt("STerm"), false);
    			InputMap = SetInputPara(InputMap, "AheadNum",rs2.getInt("AheadNum"), false);
    			InputMap = SetInputPara(InputMap, "PayDate",rs2.getString("PayDate"), false);
    			InputMap = SetInputPara(InputMap, "Currency",loanBalance.getCurrency(), false);
    			// Both extra account-number entries are set empty; the account actually used goes
    			// into DeductAccNo per bill further down.
    			InputMap = SetInputPara(InputMap, "DeductAccNo1","", false);
    			InputMap = SetInputPara(InputMap, "DeductAccNo2","", false);
    			InputMap = SetInputPara(InputMap,"BusinessSubType", loanBalance.getBusinessSubType());
    			InputMap = SetInputPara(InputMap, "CustomerType",loanBalance.getCustomerType());
    			
            	dReturnActualOverdueCorp = 0.0;
				dReturnActualInte = 0.0;
				dReturnActualInnerInte = 0.0;
				dReturnActualOutInte = 0.0;
				dReturnActualInnerInteFine = 0.0;
				dReturnActualOutInteFine = 0.0;	
				dActualTotal = 0.0;
				dCreditBalance =0.0;
				// Only the five interest and fine parts form the total, as in LoanCancelHandAcc;
				// overdue principal is not capped by the ledger.
				dActualTotal = dActualInte + dActualInnerInte + dActualOutInte
						+ dActualInnerInteFine + dActualOutInteFine;
				if("05".equals(loanBalance.getCustomerType()))
				{
					sSubjectNo = "6080102";
				}
				else
				{
					sSubjectNo = "6080202";
				}
			
				ps2.setString(1,getStringInputPara(InputMap, "PutOutNo"));
		        ps2.setString(2,sSubjectNo);
		        ps2.setString(3, loanBalance.getCurrency());
		        ps2.setString(4, loanBalance.getOrgID());
		        // The credit balance is read again for every row, using the subject chosen from
		        // this loan's customer type; no row means 0.
		        ResultSet rs3 = ps2.executeQuery();
		        if(rs3.next())
		        {
		        	dCreditBalance = rs3.getDouble("creditbalance");
		        }
		         
		        rs3.close();
				// RecoverSum is this row's total minus however much the loan's running total
				// exceeds the credit balance, floored at 0. With a balance of 100 and row totals
				// 60, 70 and 20, the three rows get 60, 40 (130-100=30 over) and 0 (20-50 is
				// negative).
				dRecoverSum =dRecoverSum+dActualTotal;
				
				//判断回收总额是否大于台账现有额度
				if(dRecoverSum > dCreditBalance)
				{
					if((dActualTotal-(dRecoverSum-dCreditBalance))<0)
						InputMap = SetInputPara(InputMap, "RecoverSum",0);
					else
						InputMap = SetInputPara(InputMap, "RecoverSum",dActualTotal-(dRecoverSum-dCreditBalance));
				}
				else
				{
					InputMap = SetInputPara(InputMap, "RecoverSum",dActualTotal);
				}
				// Same BankFlag mapping as the single-bill path; other values leave BankFlag out
				// of the map.
				if("".equals(loanBalance.getBankFlag())||loanBalance.getBankFlag()==null|| "PAB".equals(loanBalance.getBankFlag()))
					InputMap = SetInputPara(InputMap, "BankFlag","0");
				else if(loanBalance.getBankFlag().equals("SDB"))
					InputMap = SetInputPara(InputMap, "BankFlag","1");
				// The first account's amount fills components in the order of dRemain to dRemain6.
				// Each step takes at most the open capacity and passes the rest on. For example,
				// with capacities 5, 3 and 10 for the first three, an amount of 7 puts 5 on outer
				// fine, 2 on inner fine (1 left open) and 0 on everything after.
				if(dActualAmount1>0)
				{
					maxNo++;
					sBillNo = sToday + NumberTools.lPad(maxNo, 8, '0');
        			sSerialNo = sTransNo+sBillNo;
        			// When the amount exceeds the open outer fine, the fine is filled completely
        			// and the excess moves on to inner fine; otherwise the whole amount stays here
        			// and nothing moves on.
        			if(dActualAmount1>dRemain)
        			{
    					dReturnActualOutInteFine = dActualAmount1-dRemain;
    					InputMap = SetInputPara(InputMap,"ActualOutInteFine",dRemain);
    					dRemain=0.0;
    				}
					else
					{
						InputMap = SetInputPara(InputMap,"ActualOutInteFine",dActualAmount1);
						dRemain = dRemain-dActualAmount1;
						dReturnActualOutInteFine = 0.0;
					}
    				
					// Each later step compares what the previous step passed on with its own open
					// capacity, sets the component entry and lowers the capacity by what it took.
					if(dReturnActualOutInteFine>dRemain2)
    	        	{
    	        		dReturnActualInnerInteFine = dReturnActualOutInteFine-dRemain2;
    	        		InputMap = SetInputPara(InputMap,"ActualInnerInteFine",dRemain2);
    	        		dRemain2=0.0;
    	        	}
        			else
        			{
        				dReturnActualInnerInteFine=0.0;
        				InputMap = SetInputPara(InputMap,"ActualInnerInteFine",dReturnActualOutInteFine);
        				dRemain2 = dRemain2-dReturnActualOutInteFine;
        			}
        			if(dReturnActualInnerInteFine>dRemain3)
    	        	{
    	        		dReturnActualOutInte = dReturnActualInnerInteFine-dRemain3;
    	        		InputMap = SetInputPara(InputMap,"ActualOutInte",dRemain3);
    	        		dRemain3=0.0;
    	        	}
        			else
            		{
            			InputMap = SetInputPara(InputMap,"ActualOutInte", dReturnActualInnerInteFine);
            			dRemain3 = dRemain3-dReturnActualInnerInteFine;
            			dReturnActualOutInte = 0.0;
            		}
        			if(dReturnActualOutInte>dRemain4)
    	        	{
    	        		dReturnActualInnerInte = dReturnActualOutInte-dRemain4;
    	        		InputMap = SetInputPara(InputMap,"ActualInnerInte",dRemain4);
    	        		dRemain4 = 0;
    	        	}
        			else
            		{
            			InputMap = SetInputPara(InputMap,"ActualInnerInte", dReturnActualOutInte);
            			dRemain4 = dRemain4-dReturnActualOutInte;
            			dReturnActualInnerInte = 0.0;
            		}
        			if(dReturnActualInnerInte>dRemain5)
        			{
        				dReturnActualInte = dReturnActualInnerInte-dRemain5;
        				InputMap = SetInputPara(InputMap,"ActualInte", dRemain5);
        				dRemain5 = 0;
        			}
        			else
        			{
        				InputMap = SetInputPara(InputMap,"ActualInte", dReturnActualInnerInte);
        				dRemain5 = dRemain5-dReturnActualInnerInte;
        				dReturnActualInte = 0.0;
        			}
        			
        			// Overdue principal is the last component to receive anything from the amount.
        			if(dReturnActualInte>dRemain6)
        			{
        				dReturnActualOverdueCorp = dReturnActualInte-dRemain6;
        				InputMap = SetInputPara(InputMap,"ActualOverdueCorp",dRemain6);
        				dRemain6=0;
        			}
        			else
        			{
        				InputMap = SetInputPara(InputMap,"ActualOverdueCorp",dReturnActualInte);
        				dRemain6 = dRemain6-dReturnActualInte;
        				dReturnActualOverdueCorp=0.0;
        			}
    				// BillNo, SerialNo and the account are set per bill, so every account of the
    				// row gets its own bill and serial number. The first account uses DeductAccNo.
    				InputMap = SetInputPara(InputMap, "BillNo",sBillNo, false);
    				InputMap = SetInputPara(InputMap, "SerialNo",sSerialNo, false);
    				InputMap = SetInputPara(InputMap, "DeductAccNo",sDeductAccNo, false);
    				// Read at this point, so the second and third accounts see loanBalance after
    				// the earlier accounts' CalcLoanBalance calls on the same object.
    				InputMap = SetInputPara(InputMap, "LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
    				InputMap = SetInputPara(InputMap, "OverDueInte",rs2.getDouble("OverDueInte"), false);
    				
    				CalcLoanPay  calcLoanPay = new CalcLoanPay();	
        			//根据输入条件计算利息，更新BackBill
    				calcLoanPay.CalcBackBill(InputMap,backBill);	
        			//根据输入条件计算利息，更新LoanBackStatus
    				calcLoanPay.CalcLoanBackStatus(InputMap,loanBackStatus);
        			//根据输入条件计算利息，更新loanBalance
    				calcLoanPay.CalcLoanBalance(InputMap,loanBalance);
    				// Ledger posting for this bill, using the same registered objects that the
    				// calculations just filled.
    				LedgerDeal(ledgerDetail,ledgerGeneral,InputMap,register("LoanBalance",loanBalance).register("BackBill",backBill));

    		        // The bill is queued as an insert here, unlike LoanCancelHandAcc, which
    		        // updates an existing bill.
    		        backBill.InsertBackBill();
    		        loanBackStatus.UpdateSql();
    				loanBalance.UpdateLoanBalance();
    				billNos.add(sBillNo);
        			
        			// Counts bills, so a row with three positive accounts adds 3.
        			batchCount++;
				}
				// The second account starts from the capacities the first one left. Continuing the
				// example, an amount of 6 puts 0 on outer fine, 1 on inner fine and 5 on outer
				// interest, leaving 5 open there. Its bill records DeductAccNo1.
				if(dActualAmount2>0)
				{
					maxNo++;
					sBillNo = sToday + NumberTools.lPad(maxNo, 8, '0');
        			sSerialNo = sTransNo+sBillNo;
        			// If the first account already filled the outer fine, dRemain is 0 and the
        			// whole amount passes on to the next component.
        			if(dActualAmount2>dRemain)
        			{
    					dReturnActualOutInteFine = dActualAmount2-dRemain;
    					InputMap = SetInputPara(InputMap,"ActualOutInteFine",dRemain);
    					dRemain=0.0;
    				}
					else
					{
						InputMap = SetInputPara(InputMap,"ActualOutInteFine",dActualAmount2);
						dRemain = dRemain-dActualAmount2;
						dReturnActualOutInteFine = 0.0;
					}
    				
					if(dReturnActualOutInteFine>dRemain2)
    	        	{
    	        		dReturnActualInnerInteFine = dReturnActualOutInteFine-dRemain2;
    	        		InputMap = SetInputPara(InputMap,"ActualInnerInteFine",dRemain2);
    	        		dRemain2=0.0;
    	        	}
        			else
        			{
        				dReturnActualInnerInteFine=0.0;
        				InputMap = SetInputPara(InputMap,"ActualInnerInteFine",dReturnActualOutInteFine);
        				dRemain2 = dRemain2-dReturnActualOutInteFine;
        			}

        			if(dReturnActualInnerInteFine>dRemain3)
    	        	{
    	        		dReturnActualOutInte = dReturnActualInnerInteFine-dRemain3;
    	        		InputMap = SetInputPara(InputMap,"ActualOutInte",dRemain3);
    	        		dRemain3=0.0;
    	        	}
        			else
            		{
            			InputMap = SetInputPara(InputMap,"ActualOutInte", dReturnActualInnerInteFine);
            			dRemain3 = dRemain3-dReturnActualInnerInteFine;
            			dReturnActualOutInte = 0.0;
            		}
        			if(dReturnActualOutInte>dRemain4)
    	        	{
    	        		dReturnActualInnerInte = dReturnActualOutInte-dRemain4;
    	        		InputMap = SetInputPara(InputMap,"ActualInnerInte",dRemain4);
    	        		dRemain4 = 0;
    	        	}
        			else
            		{
            			InputMap = SetInputPara(InputMap,"ActualInnerInte", dReturnActualOutInte);
            			dRemain4 = dRemain4-dReturnActualOutInte;
            			dReturnActualInnerInte = 0.0;
            		}
        			if(dReturnActualInnerInte>dRemain5)
        			{
        				dReturnActualInte = dReturnActualInnerInte-dRemain5;
        				InputMap = SetInputPara(InputMap,"ActualInte", dRemain5);
        				dRemain5 = 0;
        			}
        			else
        			{
        				InputMap = SetInputPara(InputMap,"ActualInte", dReturnActualInnerInte);
        				dRemain5 = dRemain5-dReturnActualInnerInte;
        				dReturnActualInte = 0.0;
        			}
        			
        			if(dReturnActualInte>dRemain6)
        			{
        				dReturnActualOverdueCorp = dReturnActualInte-dRemain6;
        				InputMap = SetInputPara(InputMap,"ActualOverdueCorp",dRemain6);
        				dRemain6=0;
        			}
        			else
        			{
        				InputMap = SetInputPara(InputMap,"ActualOverdueCorp",dReturnActualInte);
        				dRemain6 = dRemain6-dReturnActualInte;
        				dReturnActualOverdueCorp=0.0;
        			}
    				InputMap = SetInputPara(InputMap, "BillNo",sBillNo, false);
    				InputMap = SetInputPara(InputMap, "SerialNo",sSerialNo, false);
    				InputMap = SetInputPara(InputMap, "DeductAccNo",sDeductAccNo1, false);
    				InputMap = SetInputPara(InputMap, "LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
    				InputMap = SetInputPara(InputMap, "OverDueInte",rs2.getDouble("OverDueInte"), false);
    				
    				CalcLoanPay  calcLoanPay = new CalcLoanPay();	
        			//根据输入条件计算利息，更新BackBill
    				calcLoanPay.CalcBackBill(InputMap,backBill);	
        			//根据输入条件计算利息，更新LoanBackStatus
    				calcLoanPay.CalcLoanBackStatus(InputMap,loanBackStatus);
        			//根据输入条件计算利息，更新loanBalance
    				calcLoanPay.CalcLoanBalance(InputMap,loanBalance);
    				LedgerDeal(ledgerDetail,ledgerGeneral,InputMap,register("LoanBalance",loanBalance).register("BackBill",backBill));

    		        backBill.InsertBackBill();
    		        loanBackStatus.UpdateSql();
    				loanBalance.UpdateLoanBalance();
    				billNos.add(sBillNo);
        			batchCount++;
				}
				// The third account continues from the capacities left by the first two and
				// records DeductAccNo2.
				if(dActualAmount3>0)
				{
					maxNo++;
					sBillNo = sToday + NumberTools.lPad(maxNo, 8, '0');
        			sSerialNo = sTransNo+sBillNo;
        			if(dActualAmount3>dRemain)
        			{
    					dReturnActualOutInteFine = dActualAmount3-dRemain;
    					InputMap = SetInputPara(InputMap,"ActualOutInteFine",dRemain);
    					dRemain=0.0;
    				}
					else
					{
						InputMap = SetInputPara(InputMap,"ActualOutInteFine",dActualAmount3);
						dRemain = dRemain-dActualAmount3;
						dReturnActualOutInteFine = 0.0;
					}
    				
					if(dReturnActualOutInteFine>dRemain2)
    	        	{
    	        		dReturnActualInnerInteFine = dReturnActualOutInteFine-dRemain2;
    	        		InputMap = SetInputPara(InputMap,"ActualInnerInteFine",dRemain2);
    	        		dRemain2=0.0;
    	        	}
        			else
        			{
        				dReturnActualInnerInteFine=0.0;
        				InputMap = SetInputPara(InputMap,"ActualInnerInteFine",dReturnActualOutInteFine);
        				dRemain2 = dRemain2-dReturnActualOutInteFine;
        			}

        			if(dReturnActualInnerInteFine>dRemain3)
    	        	{
    	        		dReturnActualOutInte = dReturnActualInnerInteFine-dRemain3;
    	        		InputMap = SetInputPara(InputMap,"ActualOutInte",dRemain3);
    	        		dRemain3=0.0;
    	        	}
        			else
            		{
            			InputMap = SetInputPara(InputMap,"ActualOutInte", dReturnActualInnerInteFine);
            			dRemain3 = dRemain3-dReturnActualInnerInteFine;
            			dReturnActualOutInte = 0.0;
            		}
        			if(dReturnActualOutInte>dRemain4)
    	        	{
    	        		dReturnActualInnerInte = dReturnActualOutInte-dRemain4;
    	        		InputMap = SetInputPara(InputMap,"ActualInnerInte",dRemain4);
    	        		dRemain4 = 0;
    	        	}
        			else
            		{
            			InputMap = SetInputPara(InputMap,"ActualInnerInte", dReturnActualOutInte);
            			dRemain4 = dRemain4-dReturnActualOutInte;
            			dReturnActualInnerInte = 0.0;
            		}
        			if(dReturnActualInnerInte>dRemain5)
        			{
        				dReturnActualInte = dReturnActualInnerInte-dRemain5;
        				InputMap = SetInputPara(InputMap,"ActualInte", dRemain5);
        				dRemain5 = 0;
        			}
        			else
        			{
        				InputMap = SetInputPara(InputMap,"ActualInte", dReturnActualInnerInte);
        				dRemain5 = dRemain5-dReturnActualInnerInte;
        				dReturnActualInte = 0.0;
        			}
        			
        			if(dReturnActualInte>dRemain6)
        			{
        				dReturnActualOverdueCorp = dReturnActualInte-dRemain6;
        				InputMap = SetInputPara(InputMap,"ActualOverdueCorp",dRemain6);
        				dRemain6=0;
        			}
        			else
        			{
        				InputMap = SetInputPara(InputMap,"ActualOverdueCorp",dReturnActualInte);
        				dRemain6 = dRemain6-dReturnActualInte;
        				dReturnActualOverdueCorp=0.0;
        			}
    				InputMap = SetInputPara(InputMap, "BillNo",sBillNo, false);
    				InputMap = SetInputPara(InputMap, "SerialNo",sSerialNo, false);
    				InputMap = SetInputPara(InputMap, "DeductAccNo",sDeductAccNo2, false);
    				InputMap = SetInputPara(InputMap, "LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
    				InputMap = SetInputPara(InputMap, "OverDueInte",rs2.getDouble("OverDueInte"), false);

    				CalcLoanPay  calcLoanPay = new CalcLoanPay();	
        			//根据输入条件计算利息，更新BackBill
    				calcLoanPay.CalcBackBill(InputMap,backBill);	
        			//根据输入条件计算利息，更新LoanBackStatus
    				calcLoanPay.CalcLoanBackStatus(InputMap,loanBackStatus);
        			//根据输入条件计算利息，更新loanBalance
    				calcLoanPay.CalcLoanBalance(InputMap,loanBalance);
    				LedgerDeal(ledgerDetail,ledgerGeneral,InputMap,register("LoanBalance",loanBalance).register("BackBill",backBill));

    		        backBill.InsertBackBill();
    		        loanBackStatus.UpdateSql();
    				loanBalance.UpdateLoanBalance();	
    				billNos.add(sBillNo);
        			batchCount++;
				}
				// The Deduct_Data row is queued for deletion even when none of its three amounts
				// was positive and no bill was made.
				deductData.DeleteDeductData(sPutoutNo, getIntInputPara(InputMap, "STerm"), getIntInputPara(InputMap, "AheadNum"), rs2.getString("AccountFlag"));
	  		    // The limit is checked only after a whole row, so a chunk can hold up to two bills
	  		    // over 500 (for example 499 + 3 = 502).
	  		    if(batchCount>=iBatchLimit)
	  		    {
	  		    	batchCount=0;
	  		    	// 执行批量插入
	  		    	backBill.executeBatch();
	  		    	loanBackStatus.executeBatch();
	  		    	loanBalance.executeBatch();
	  		    	deductData.executeBatch();
	  		    	ledgerDetail.executeBatch();
	  		    	ledgerGeneral.executeBatch();
	  		    	// Inte-fine numbers are updated for the collected bills only after backBill's
	  		    	// insert batch has run, so those bills already exist when they are updated.
	  		    	backBillUpdate.batchUpdateInteFine(billNos, con);// 批量更新复利/罚息流水号
	  		    	// A commit here makes the chunk permanent; a later failure rolls back only
	  		    	// what follows it.
	  		    	con.commit();
	  		    	billNos.clear();
	  		    }
    		}
        	// 执行批量插入
	  		backBill.executeBatch();
	  		loanBackStatus.executeBatch();
	  		loanBalance.executeBatch();
	  		deductData.executeBatch();
	  		ledgerDetail.executeBatch();
	  		ledgerGeneral.executeBatch();
	  		// billNos may be empty here when the last chunk was flushed inside the loop or no bill
	  		// was made.
	  		backBillUpdate.batchUpdateInteFine(billNos, con);// 批量更新复利/罚息流水号
	  		billNos.clear();
        	con.commit();
        	backBill.close();
        	backBillUpdate.close();
        	loanBackStatus.close();
        	loanBalance.close();
        	deductData.close();
        	ledgerDetail.close();
        	ledgerGeneral.close();
        rs2.close();
		psBal.close();
        if(ps!=null) ps.close();
        if(ps2!=null) ps2.close();

        } catch (Exception ex) {
            // Rollback undoes only the work since the last chunk commit. The exception is
            // rethrown, and the objects opened above are not closed on this path.
            con.rollback();
            throw ex;
        }

		
    }
}
