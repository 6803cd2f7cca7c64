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

/**
 * Transaction provider whose entry point hands the transaction, bill and accounting date to
 * HandFreePayAmount. The query helpers below return "passes" when no row matches, and
 * HandirrPayAcc reposts one open back bill.
 */
public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl {
	public void execute(String transno,String billno, String payno, String accdate,ASValuePool otherpara,Connection conn) throws Exception {
		HandFreePayAmount(transno, billno, accdate, conn);
	}

	/**
	 * Returns false when a still-unpaid status row for this term and advance number has at least
	 * each given amount outstanding. For scheduled rows (aheadnum 0), the row must fall due on or
	 * before the loan's calcdayintedate; for advance rows (aheadnum 1 or more), AccDate must be on
	 * or before the business date. Returns true when no such row exists.
	 */
	public boolean check(String sPutOutNo, int sTerm, int iAheadNum,
			double PayOverdueCorp, double PayInte, double PayInnerInte, double PayOutInte,
			double PayInnerInteFine, double PayOutInteFine, Connection conn)
			throws Exception {
		boolean flag = true;
		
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
	 * Returns "0" when, for every part, the outstanding amount minus the given amount equals zero;
	 * otherwise returns "1". PayOffFlag is not part of the filter.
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
	 * Returns "0" when this term already has a back bill listed in ledger_detail under a transid
	 * starting with 7003 and a credit to one of the two subjects; otherwise returns "1".
	 */
	public String checkAGVFee(String sPutOutNo, int sTerm, int iAheadNum, Connection conn) throws Exception {
		String sFlag = "1";
		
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
	 * Returns false when the loan's ledger row for the subject has a debit plus credit balance of
	 * at least fineinte; true when there is no such row.
	 */
	public boolean checkBalance(String sPutOutNo, String subjectno, double fineinte, Connection conn)
			throws Exception {
		boolean flag = true;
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
			
		// These are opened before the bill lookup and closed at the end even when no open bill is
		// found.
		backBill.OpenInsertBackBill(conn);			
		loanbackstatus.OpenUpdateSql(conn);			 
		loanbackstatus.OpenInsertLoanBackStatus(conn);
		loanbalance.OpenUpdateLoanBalance(conn);			
		ledgerDetail.OpenInsertLedgerDetail(conn);			
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		String SQL = null;
		HashMap hm = new HashMap();
		SQL = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
				+ "PayOutInte,ActualOverdueCorp,ActualOutInte,"
				+ "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
				+ "AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  "
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		ps = conn.prepareStatement(SQL);
		ps.setString(1, sBillNo);
		rs = ps.executeQuery();
		// Only the first bill with BillStatus '0' is processed; with none, nothing is written.
		if (rs.next()) {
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
			// Loads the loan so bank code, currency, org and the other loan fields below reflect
			// this PutOutNo.
			loanbalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			double cashflow=0;
			SQL = "select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "+
				  " and putoutno=? "+
				  " and  aheadnum=?";
			PreparedStatement pss = conn.prepareStatement(SQL);
			pss.setInt(1, rs.getInt("STerm"));
			pss.setString(2, rs.getString("PutOutNo"));
			pss.setInt(3, rs.getInt("AheadNum"));
			
			ResultSet rz = pss.executeQuery();
			// If no status row matches, payfeeinte and payfeecorp stay 0, so no fee is split.
			if (rz.next()) {
				payfeeinte=rz.getDouble("feeinte");
				payfeecorp=rz.getDouble("feecorp");
				cashflow=rz.getDouble("cashflow");
			}
			rz.close();
			pss.close();
			
			// The fee is only partly covered, so the paid part goes to fee interest first and only
			// the remainder to fee principal. For example, paid 30 with interest 12 gives interest
			// 12 and principal 18, while paid 10 with interest 12 gives interest 10 and principal
			// 0.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				//如果减免管理费 只能先减免利息部分
			
				double tpayfee=rs.getDouble("ActualpayAmount1")-payfeeinte;
				if(tpayfee>0){
					// With no interest outstanding, the whole paid amount counts as principal.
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
					hm = SetInputPara(hm, "PayFeeInte", rs.getDouble("ActualpayAmount1"));//利息
					hm = SetInputPara(hm, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					
					hm = SetInputPara(hm, "PayFeeCorp", 0);//本金
					hm = SetInputPara(hm, "ActualFeeCorp", 0);
				}
				// For these three bank codes, cash flow is the sum of the actual compensation
				// amounts; for all others, it is the sum of the regular actual overdue principal
				// and interest parts.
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
			// PayFineAmt is the actual inner fine plus the actual outer fine.
			if("RL20160509000001".equals(loanbalance.getBankCodeNo())||"RL20160801000001".equals(loanbalance.getBankCodeNo())){
				hm = SetInputPara(hm, "PayFineAmt", rs.getDouble("ActualInnerInteFine")
					+ rs.getDouble("ActualOutInteFine"));
			}else{	
				hm = SetInputPara(hm, "PayFineAmt", rs.getDouble("ActualInnerInteFine")
						+ rs.getDouble("ActualOutInteFine"));
			}
			// The new bill's serial and bill number are the transaction number followed by the
			// source bill number.
			String sSerialNo = sTransNo+ sBillNo;

			// The manager fee mirrors the fee split chosen above.
			hm = SetInputPara(hm, "ManagerFeeCorp", getDoubleInputPara(hm, "ActualFeeCorp"));
			hm = SetInputPara(hm, "ManagerFeeInte", getDoubleInputPara(hm, "ActualPayfeeInte"));
			System.out.println("##########################="+getDoubleInputPara(hm, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(hm, "ActualPayfeeInte"));
			hm = SetInputPara(hm, "TransNo", sTransNo);
			hm = SetInputPara(hm, "BillNo", sTransNo+ sBillNo);
			hm = SetInputPara(hm, "SerialNo", sSerialNo);
			hm = SetInputPara(hm, "AccDate", rs.getString("AccDate"));
			// The new bill is written as bill type "03" with deduct type "B".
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
			// The deferred fee, its interest and the commitment fee default to 0 and are filled
			// only in the bank-code branches further down.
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
			// Finds the earliest unpaid due date on or before the accounting date.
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
			// The deferred fee amounts are posted only when checkAGVFee found no earlier 7003 fee
			// bill for this term and the loan's bank code is in one of these lists; otherwise they
			// remain 0.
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
			CalcLoanPay calcloanpay = new CalcLoanPay();
			calcloanpay.CalcBackBill(hm, backBill);		
			// Set after CalcBackBill has filled the bill from hm.
			backBill.setBatchSerialNo(getStringInputPara(hm, "batchserialno"));
			calcloanpay.CalcLoanIRRBackStatus(hm, loanbackstatus);
			// The status update, bill insert and balance update are queued before LedgerDeal,
			// which receives the loan balance and bill under the names "LoanBalance" and
			// "BackBill".
			loanbackstatus.UpdateSql(); 
			backBill.InsertBackBill();
			loanbalance.UpdateLoanBalance();			
			LedgerDeal(ledgerDetail, ledgerGeneral, hm, register("LoanBalance", loanbalance).register("BackBill", backBill));
		
			// Queued statements are executed in this order: bill, status, balance, ledger detail,
			// then ledger general.
			backBill.executeBatch();			 
		
			loanbackstatus.executeBatch();
		
			loanbalance.executeBatch();
		
			ledgerDetail.executeBatch();
		
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			// Runs after every batch has executed on this connection, so it operates on the ledger
			// rows just written.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hm, "PutOutNo"),conn);
		}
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
	
	
	
}
