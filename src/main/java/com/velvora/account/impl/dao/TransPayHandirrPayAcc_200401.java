/*
 * Posts loan repayments, early repayments, fee payments and batch deductions to the loan
 * accounting tables. Each handler reads its source rows (a Back_Bill bill, Deduct_Data,
 * LoanBack_Status or GJJ_CTOB) and copies amounts and loan attributes from LoanBalance into a
 * HashMap of AttributeField values. It passes that map to CalcLoanPay or CalcAheadPay, which fill
 * the BackBill, LoanBackStatus and LoanBalance entities, and to the inherited LedgerDeal, which
 * posts ledger detail and general entries. The entities follow one call order: Open* prepares
 * statements, Insert/Update queue rows, executeBatch sends them and close releases them. The
 * single-bill handlers do not commit, while the looping batch methods commit every 500 items and
 * roll the connection back on any exception.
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
 * Implements TransactionImpl so the transaction framework can call execute. SetInputPara, the
 * typed getInputPara readers, register and LedgerDeal are inherited from TransProvider, and every
 * handler below uses them to build its parameter map and post ledger entries.
 */
public class TransPayHandirrPayAcc_200401 extends TransProvider implements
		TransactionImpl {

	/**
	 * Framework entry point that forwards only batchNoLastSN, sBillNo, sAccountDate and conn, so
	 * this transaction always runs the IRR bill posting in HandirrPayAcc.
	 */
	@Override
	public void execute(String batchNoLastSN, String sBillNo,
			String serialNoLastSN, String sAccountDate, ASValuePool asValuePool, Connection conn)
			throws Exception {
		HandirrPayAcc(batchNoLastSN,sBillNo,sAccountDate,conn);
	}

	// 还款施加的限制条件
	public boolean check(String sPutOutNo, int iSterm, int iAheadNum,
			double dActualOverdueCorp, double dActualInte,
			double dActualInnerInte, double dActualOutInte,
			double dActualInnerInteFine, double dActualOutInteFine,
			Connection conn) throws Exception {
		// Starts true and turns false only when some LoanBack_Status row for this term and
		// early-repayment number can absorb every posted amount. Such a row must be unpaid
		// (PayOffFlag '0'), each Pay-minus-Actual component must be at least the posted value, and
		// it must be due by the loan's calcdayintedate (AheadNum 0) or by the business date
		// (AheadNum 1 or more). Callers treat true as a rejected, probably duplicate, bill.
		boolean bm = true;
		Statement stmt ;
		ResultSet rs ;
		String sSql=null;
		// Text values pass through escapeSql, and the doubles are appended as Java number text.
		// For example, dActualInte 120.5 yields the condition PayInte-ActualInte>=120.5.
		sSql = new StringBuilder()
				.append("select * from LoanBack_Status where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(sPutOutNo)).append("' and Sterm=").append(iSterm)
				.append(" and AheadNum=").append(iAheadNum)
				.append(" and PayOverdueCorp-ActualOverdueCorp>=")
				.append(dActualOverdueCorp).append(" and PayInte-ActualInte>=")
				.append(dActualInte).append(" and PayInnerInte-ActualInnerInte>=")
				.append(dActualInnerInte).append(" and PayOutInte-ActualOutInte>=")
				.append(dActualOutInte)
				.append(" and PayInnerInteFine-ActualInnerInteFine>=")
				.append(dActualInnerInteFine)
				.append(" and PayOutInteFine-ActualOutInteFine>=")
				.append(dActualOutInteFine).append(" and PayOffFlag='0'")
				.append(" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='")
				.append(StringEscapeUtils.escapeSql(sPutOutNo)).append("' ) and aheadnum = 0) or ")
				.append(" (aheadnum >= 1 and AccDate <='")
				.append(SystemConfig.getBusinessDate(conn)).append("'))")
				.toString();
		// Only existence matters: the first row found flips the result to false, and any further
		// rows are ignored.
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			bm = false;
		}
		rs.close();
		stmt.close();
		return bm;
	}
	
	/**
	 * Returns "0" when the posted amounts clear exactly what is left on the schedule row, and "1"
	 * otherwise. Each condition subtracts the posted value from Pay minus Actual and requires
	 * zero, so PayInte 300, ActualInte 100 and dActualInte 200 qualify. Unlike check, it has no
	 * PayOffFlag or date filter, and a remainder of even 0.01 on any component keeps "1".
	 */
	public String checkFinsh(String sPutOutNo, int iSterm, int iAheadNum,
			double dActualOverdueCorp, double dActualInte,
			double dActualInnerInte, double dActualOutInte,
			double dActualInnerInteFine, double dActualOutInteFine, double dPayAmount1,
			Connection conn) throws Exception {
		// Defaults to "1" (not cleared); a matching row changes it to "0".
		String bm = "1";
		Statement stmt;
		ResultSet rs;
		String sSql=null;
		sSql = new StringBuilder()
				.append("select * from LoanBack_Status where PutOutNo='")
				.append(StringEscapeUtils.escapeSql(sPutOutNo)).append("' and Sterm=").append(iSterm)
				.append(" and AheadNum=").append(iAheadNum)
				.append(" and PayOverdueCorp-ActualOverdueCorp-").append(dActualOverdueCorp).append("=0 and PayInte-ActualInte-")
				.append(dActualInte).append("=0")
				.append(" and PayInnerInte-ActualInnerInte-").append(dActualInnerInte).append("=0 and PayOutInte-ActualOutInte-")
				.append(dActualOutInte).append("=0")
				.append(" and PayInnerInteFine-ActualInnerInteFine-").append(dActualInnerInteFine)
				.append("=0").append(" and PayOutInteFine-ActualOutInteFine-")
				.append(dActualOutInteFine)
				.append("=0 and payamount1-ActualPayAmount1- ").append(dPayAmount1).append("=0")
				.toString();
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			bm = "0";
		}
		rs.close();
		stmt.close();
		return bm;
	}
	
	/**
	 * Returns "0" when Back_Bill has a row for this loan, term and early number whose bill number
	 * also appears in a ledger_detail credit on one of the two listed subjects, under a
	 * transaction id starting 7003 or 2004. Otherwise it returns "1".
	 */
	public String  checkAGVFee(String sPutOutNo, int iSterm, int iAheadNum,Connection conn) throws Exception{
		String bm = "1";
		Statement stmt ;
		ResultSet rs;
		String sSql=null;
		sSql = new StringBuilder()
				.append("select 1 from back_bill where billno in (select billno from ledger_detail where (transid like '7003%' or transid like '2004%') ")
				.append(" and putoutno='").append(StringEscapeUtils.escapeSql(sPutOutNo))
				.append("' and subjectno in ('600101010','600104003') and creditamt>0)")
				.append(" and putoutno='").append(StringEscapeUtils.escapeSql(sPutOutNo))
				.append("'   and sterm=").append(iSterm)
				.append(" and aheadnum= ").append(iAheadNum)
				.toString();
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			bm = "0";
		}
		rs.close();
		stmt.close();
		return bm;
	}
	
	
	/**
	 * Returns false when the loan's ledger_general row for subjectNo has debit plus credit balance
	 * of at least dAmount, and true otherwise. Callers throw on true, so a payment above the
	 * booked balance, or a subject with no row, is rejected.
	 */
	public boolean checkBalance(String sPutOutNo, String subjectNo,double dAmount,
			Connection conn) throws Exception {
		boolean bm = true;
		Statement stmt ;
		ResultSet rs ;
		String sSql=null;
		// Debit and credit balance are added, so whichever side carries the balance is compared,
		// e.g. debit 0 and credit 250 against 200 passes.
		sSql = new StringBuilder()
				.append("select * from ledger_general where PutOutNo='").append(StringEscapeUtils.escapeSql(sPutOutNo)).append("'")
				.append(" and (debitbalance+creditbalance)>=").append(dAmount)
				.append(" and subjectno='").append(StringEscapeUtils.escapeSql(subjectNo)).append("'")
				.toString();
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			bm = false;
		}
		rs.close();
		stmt.close();
		return bm;
	}

	/**
	 * Posts one unsettled IRR bill as a new Back_Bill row. The source bill's amounts fill the map,
	 * the term's unpaid fee interest and fee principal decide how ActualPayAmount1 is split, and
	 * CalcLoanPay fills the new bill and the schedule update before ledger posting. When no bill
	 * with status '0' matches sBillNo, only the statements are opened and closed.
	 */
	public void HandirrPayAcc(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		double dFeeInte =0.00d ;
		double dFeeCorp = 0.00d;
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Opens the insert statement, not the update: this path writes a new bill keyed by
		// batchNoLastSN plus sBillNo and leaves the source bill row as it is.
		backBill.OpenInsertBackBill(conn);
		// Each Open* call prepares the statement that the matching Insert/Update and executeBatch
		// calls reuse, so it has to run before them and pairs with a close at the end.
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		// BillStatus '0' limits this to bills not yet processed, and at most one row is read.
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		PreparedStatement ps1 ;
		ResultSet rs1 ;
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
		
			map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));
			map = SetInputPara(map, "ActualInte", rs.getDouble("ActualInte"));
			map = SetInputPara(map, "PayInnerInte",
					rs.getDouble("PayInnerInte"));
			map = SetInputPara(map, "ActualInnerInte",
					rs.getDouble("ActualInnerInte"));
			map = SetInputPara(map, "PayOverdueCorp",
					rs.getDouble("PayOverdueCorp"));
			map = SetInputPara(map, "PayOutInte", rs.getDouble("PayOutInte"));
			map = SetInputPara(map, "ActualOverdueCorp",
					rs.getDouble("ActualOverdueCorp"));
			map = SetInputPara(map, "ActualOutInte",
					rs.getDouble("ActualOutInte"));
			map = SetInputPara(map, "PayInnerInteFine",
					rs.getDouble("PayInnerInteFine"));
			map = SetInputPara(map, "PayOutInteFine",
					rs.getDouble("PayOutInteFine"));
			map = SetInputPara(map, "ActualInnerInteFine",
					rs.getDouble("ActualInnerInteFine"));
			map = SetInputPara(map, "ActualOutInteFine",
					rs.getDouble("ActualOutInteFine"));
			// 实收金额1
			map = SetInputPara(map, "ActualPayAmount1",
					rs.getDouble("ActualPayAmount1"));
			// 应收金额1
			map = SetInputPara(map, "PayAmount1",
					rs.getDouble("PayAmount1"));
			map = SetInputPara(map, "PayMoney", rs.getDouble("PayMoney"));
			map = SetInputPara(map, "ActualPayMoney",
					rs.getDouble("ActualPayMoney"));
			map = SetInputPara(map, "dcPayCorp", rs.getDouble("dcPayCorp"));	
			map = SetInputPara(map, "dcActualCorp", rs.getDouble("dcActualCorp"));
			map = SetInputPara(map, "dcPayInte", rs.getDouble("dcPayInte"));
			map = SetInputPara(map, "dcActualInte",
					rs.getDouble("dcActualInte"));
			map = SetInputPara(map, "dcPayInnerFine",
					rs.getDouble("dcPayInnerFine"));
			map = SetInputPara(map, "dcActualInnerFine",
					rs.getDouble("dcActualInnerFine"));
			map = SetInputPara(map, "dcPayOutFine",
					rs.getDouble("dcPayOutFine"));
			map = SetInputPara(map, "dcActualOutFine",
					rs.getDouble("dcActualOutFine"));
			map = SetInputPara(map, "dcPayDate", rs.getString("dcPayDate"));
			map = SetInputPara(map, "dcStatus", rs.getString("dcStatus"));			
			map = SetInputPara(map, "batchserialno", rs.getString("batchserialno"));
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));	
			// Loads the loan record. Its bank code later picks the cash-flow formula, and its
			// attributes fill the map.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Reads the term's unpaid fee interest and unpaid fee principal. Without a matching
			// schedule row both stay 0, so the split below books the whole paid amount 1 as fee
			// principal.
			ps1 = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ps1.setInt(3, rs.getInt("AheadNum"));
			rs1 = ps1.executeQuery();
			if (rs1.next()) {
				dFeeInte = rs1.getDouble("feeinte");
				dFeeCorp = rs1.getDouble("feecorp");
			}
			rs1.close();
			ps1.close();
			// In a partial payment (paid below due), the paid amount covers unpaid fee interest
			// first and the rest goes to fee principal. Paid 50 with 30 fee interest owed gives
			// PayFeeInte 30 and PayFeeCorp 20. Paid 20 gives PayFeeInte 20 and PayFeeCorp 0, via
			// the else branch.
			if (rs.getDouble("PayAmount1") > rs
					.getDouble("ActualpayAmount1")) {
				// 当前剩余的费用
				double dConfee = rs.getDouble("ActualpayAmount1") -dFeeInte;
				if (dConfee > 0.00d) {
					// When fee interest owed is zero or below, PayFeeInte is 0 and PayFeeCorp
					// takes the whole of dConfee.
					if(dFeeInte>0){
						map = SetInputPara(map, "PayFeeInte",NumberTools.round(dFeeInte,2));
						map = SetInputPara(map,"ActualPayfeeInte",dFeeInte);	
						map = SetInputPara(map,"PayFeeCorp",NumberTools.round(dConfee,2));
						map = SetInputPara(map,"ActualFeeCorp",dConfee);		
						
					}else{
						map = SetInputPara(map, "PayFeeInte",0);
						map = SetInputPara(map,"ActualPayfeeInte",0);
						map = SetInputPara(map,"PayFeeCorp",NumberTools.round(dConfee,2));
						map = SetInputPara(map,"ActualFeeCorp",dConfee);	
					}
				} else {
					// The paid amount does not exceed fee interest owed, so all of it is booked as
					// fee interest.
					map = SetInputPara(map, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					map = SetInputPara(map,"ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					map = SetInputPara(map, "PayFeeCorp", 0);
					map = SetInputPara(map, "ActualFeeCorp", 0);
				}
				// For the three listed bank codes, the cash flow is the sum of the dc actual
				// principal, interest, inner fine and outer fine. Every other bank sums actual
				// overdue principal and the three actual interest columns. The full-payment branch
				// repeats the same choice.
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())||"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					map = SetInputPara(map, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")
							+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					map = SetInputPara(map, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")
							+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			} else {	
				// In a full payment (paid at least what is due), the whole unpaid fee interest and
				// fee principal read from the schedule are booked instead of a split of the paid
				// amount.
				map = SetInputPara(map, "PayFeeInte",NumberTools.round(dFeeInte,2));
				map = SetInputPara(map,"ActualPayfeeInte",dFeeInte);				
				map = SetInputPara(map,"PayFeeCorp",NumberTools.round(dFeeCorp,2));
				map = SetInputPara(map,"ActualFeeCorp",dFeeCorp);		
				if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())||"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					map = SetInputPara(map, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")
							+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					map = SetInputPara(map, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")
							+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			// PayFineAmt is the actual inner fine plus the actual outer fine, e.g. 4.50 + 1.50 =
			// 6.00.
			if("RL20160509000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())){
					map = SetInputPara(map, "PayFineAmt",rs.getDouble("ActualInnerInteFine")
							+rs.getDouble("ActualOutInteFine"));
			}else{
				map = SetInputPara(map, "PayFineAmt",rs.getDouble("ActualInnerInteFine")
						+rs.getDouble("ActualOutInteFine"));
			}		

			// Both SerialNo and the new BillNo are batchNoLastSN followed by the source bill
			// number, so a rerun of the same batch on the same bill produces the same keys.
			String sSerialNo = batchNoLastSN + sBillNo;
			// ManagerFeeCorp and ManagerFeeInte copy the fee principal and interest chosen above,
			// so they must be set after the fee split.
			map = SetInputPara(
							map,
							"ManagerFeeCorp",
							getDoubleInputPara(map,
									"ActualFeeCorp"));
			map = SetInputPara(map, "ManagerFeeInte",
					getDoubleInputPara(map, "ActualPayfeeInte"));
			// Prints both fee values to standard output; nothing reads them back.
			System.out.println("##########################="+getDoubleInputPara(map,
					"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(map,
					"ActualPayfeeInte"));
			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", batchNoLastSN + sBillNo);
			map = SetInputPara(map, "SerialNo", sSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			// The new bill always carries DeductType "B" and BillType "03", whatever the source
			// bill held.
			map = SetInputPara(map, "DeductType", "B");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "STerm", rs.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));
			map = SetInputPara(map, "BillType", "03");
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
			map = SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
			map = SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			// The accrued fee amounts are zero on this path, whereas AutoPayOff and the batch
			// methods derive them from day counts.
			map = SetInputPara(map, "MonyInte", 0);
			map = SetInputPara(map, "PayMonyInte", 0);
			map = SetInputPara(map, "ConFeeInte", 0);
			map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());


			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), rs.getDouble("ActualPayAmount1"),conn);
			checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"), 
					rs.getInt("AheadNum"),conn);
			ps1 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			rs1 = ps1.executeQuery();
			double feedefferedval = 0.00d;
			double feeinte = 0.00d;
			double confee = 0.00d;
			if (rs1.next()) {
				feedefferedval=rs1.getDouble("feedeferredvalue");
				feeinte = rs1.getDouble("feeinte");
				confee=rs1.getDouble("confee");
			}
			rs1.close();
			ps1.close();

			String sPayDate = "";
			ps1 = conn.prepareStatement("select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
					+ StringEscapeUtils.escapeSql(sAccountDate) + "' ");
			ps1.setString(1, rs.getString("PutOutNo"));
			rs1 = ps1.executeQuery();
			if (rs1.next()) {
				sPayDate = DataConvert.toString(rs1.getString("PayDate"));
			}
			rs1.close();
			ps1.close();

			// The order matters. The calculators first fill the entities from the map, then their
			// Update/Insert calls queue statements, and only then does LedgerDeal see LoanBalance
			// and BackBill through register. The executeBatch calls below send everything queued.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			// Set after CalcBackBill has filled the bill, so the source bill's batch serial number
			// is the value inserted.
			backBill.setBatchSerialNo(getStringInputPara(map, "batchserialno"));
			calcLoanPay.CalcLoanIRRBackStatus(map, loanBackStatus);
			loanBackStatus.UpdateSql();
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			// Runs after every batch has been sent, so anything it reads for the loan already
			// includes this posting.
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		// Closing happens whether or not a bill was found; an exception thrown earlier skips these
		// closes.
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
	}

	/**
	 * Settles an unsettled bill in place through OpenUpdateBackBill. The schedule update is sent
	 * early, and batches 2401 and 2001 get an extra CalcLoanPay2 step after ledger posting.
	 */
	public void HandPayAcc(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
						+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
						+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
						+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		
		PreparedStatement ps1 ;
		ResultSet rs1 ;
		
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();

		// Nothing is queued before check runs, so the duplicate exception leaves the database
		// untouched by this call.
		if (rs.next()) {
			// 检查数据
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"),
					conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// BillNo stays the source bill number because the bill is updated rather than copied,
			// and SerialNo prefixes it with the batch number.
			String sBackBillSerialNo = batchNoLastSN + sBillNo;

			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sBillNo);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "STerm", rs.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));
			map = SetInputPara(map, "BillType", rs.getString("BillType"));
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "CustomerType", loanBalance
					.getCustomerType());
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));
			map = SetInputPara(map, "ActualInte", rs.getDouble("ActualInte"));
			map = SetInputPara(map, "PayInnerInte", rs
					.getDouble("PayInnerInte"));
			map = SetInputPara(map, "ActualInnerInte", rs
					.getDouble("ActualInnerInte"));
			map = SetInputPara(map, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp"));
			map = SetInputPara(map, "PayOutInte", rs.getDouble("PayOutInte"));
			map = SetInputPara(map, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp"));
			map = SetInputPara(map, "ActualOutInte", rs
					.getDouble("ActualOutInte"));
			map = SetInputPara(map, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine"));
			map = SetInputPara(map, "PayOutInteFine", rs
					.getDouble("PayOutInteFine"));
			map = SetInputPara(map, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine"));
			map = SetInputPara(map, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine"));
			map = SetInputPara(map, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"));
			map = SetInputPara(map, "PayMoney", rs.getDouble("PayMoney"));
			map = SetInputPara(map, "ActualPayMoney", rs
					.getDouble("ActualPayMoney"));
			map = SetInputPara(map, "dcPayCorp", rs.getDouble("dcPayCorp"));	
			map = SetInputPara(map, "dcActualCorp", rs.getDouble("dcActualCorp"));
			map = SetInputPara(map, "dcPayInte", rs.getDouble("dcPayInte"));
			map = SetInputPara(map, "dcActualInte",
					rs.getDouble("dcActualInte"));
			map = SetInputPara(map, "dcPayInnerFine",
					rs.getDouble("dcPayInnerFine"));
			map = SetInputPara(map, "dcActualInnerFine",
					rs.getDouble("dcActualInnerFine"));
			map = SetInputPara(map, "dcPayOutFine",
					rs.getDouble("dcPayOutFine"));
			map = SetInputPara(map, "dcActualOutFine",
					rs.getDouble("dcActualOutFine"));
			map = SetInputPara(map, "dcPayDate", rs.getString("dcPayDate"));
			map = SetInputPara(map, "dcStatus", rs.getString("dcStatus"));
			map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));			
			// Batch 2701 also totals scheduled principal plus interest over all type-11 bills of
			// the loan into PaySum. nvl makes an empty set 0.
			if (batchNoLastSN.equals("2701")) {
				ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb "
						+"where bb.billtype='11' and bb.putoutno=? ");
				ps1.setString(1,loanBalance.getPutOutNo());
				rs1 = ps1.executeQuery();
				double paySum = 0.0;
				if(rs1.next()){
					paySum = rs1.getDouble("paySum");
				}
				rs1.close();
				map = SetInputPara(map, "PaySum", paySum);
			}
			
			// The schedule batch is sent right after UpdateSql, earlier than the other batches, so
			// the schedule change is already in the database when CalcLoanBalanceLoanStatus runs
			// with the connection.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			calcLoanPay.CalcLoanBackStatus(map, loanBackStatus);
			loanBackStatus.UpdateSql();
			loanBackStatus.executeBatch();
			calcLoanPay.CalcLoanBalanceLoanStatus(map, loanBalance, conn);
			// The bill and balance updates are queued after CalcLoanBalanceLoanStatus has adjusted
			// loanBalance, and LedgerDeal then reads both through register.
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();	
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			// For batches 2401 and 2001, CalcLoanPay2 runs after ledger posting and gets only the
			// map and the connection.
			if (batchNoLastSN.equals("2401") || batchNoLastSN.equals("2001")) {
				CalcLoanPay2 calcLoanPay2 = new CalcLoanPay2();
				calcLoanPay2.LoanBackStatus(map, conn);
			}
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();

		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * Books a payoff for the loan sBillNoTransfer, while business_putout is read and updated under
	 * sPutOutNo. The accounting date may move to the day after the last 700101 posting when the
	 * loan is overdue beyond the bank's no-interest day limit. Deferred-fee, consult-fee and loss
	 * amounts are derived from 30-day pro-rata accruals and ledger balances, then one type-08 bill
	 * with a fresh number is inserted and ledger entries are posted.
	 */
	public void AutoPayOff(String sTransNo, String sPutOutNo,
			String sBillNoTransfer, String sAccountDate, Connection conn)
			throws Exception {
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		
		// 查询债转的时间
		String changeDateTransfer="";
		// 原始账务日期，sAccountDate 之后可能被替换
		String sOrigAccountDate = sAccountDate;
		// Reads the latest occurdate of a 700101 ledger posting for the loan, and the day after it
		// becomes tempDate.
		PreparedStatement ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, sBillNoTransfer);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			changeDateTransfer = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
				
		String tempDate = DateTools.getRelativeDate(changeDateTransfer,"D", 1);
		String payDate="";
		
		// Reads the earliest unpaid due date on or before sAccountDate. With none, payDate falls
		// back to sAccountDate, so nSupendDays is 0.
		PreparedStatement pn = conn.prepareStatement("select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
				+ StringEscapeUtils.escapeSql(sAccountDate) + "' ");
		pn.setString(1, sBillNoTransfer);		
		ResultSet rn = pn.executeQuery();
		if (rn.next()) {
			payDate = DataConvert.toString(rn.getString("PayDate"));
		}
		rn.close();
		pn.close();
		
		if("".equals(payDate)){
			payDate = sAccountDate;
		}

		// Counts days overdue. Above the bank's no-interest limit, sAccountDate becomes tempDate
		// and every later date filter uses it, while sOrigAccountDate keeps the original for
		// AccDate, SendDate and the principal-interest sum.
		int nSupendDays = DateTools.getDays(payDate, sAccountDate);
		
		loanBalance.SetLoanBalance(sBillNoTransfer, conn);
		
		if (nSupendDays > new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(),
				conn)) {
			sAccountDate = tempDate;
		}
		
		// Reads the term in progress: one past the last term due before sAccountDate. If terms 1
		// to 4 fall due before it, term 5 is read. With no row, all three fees stay 0 and paydate
		// stays empty.
		ps = conn
				.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, sBillNoTransfer);
		ps.setString(2, sAccountDate);
		ps.setString(3, sBillNoTransfer);
		rs = ps.executeQuery();
		double feedefferedval = 0.00d;
		double feeinte = 0.00d;
		double dFeeCorp = 0.00d;	
		String paydate="";
		if (rs.next()) {
			feedefferedval = rs.getDouble("feedeferredvalue");
			feeinte = rs.getDouble("feeinte");	
			dFeeCorp=rs.getDouble("FeeCorp");
			paydate=rs.getString("paydate");
		}
		rs.close();
		ps.close();
		// The current-term fees are zeroed when that term falls due exactly on sAccountDate and
		// nSupendDays is exactly 80.
		if(paydate.equals(sAccountDate) && nSupendDays==80){
			feedefferedval=0.00d;
			feeinte = 0.00d;
			dFeeCorp=0.00d;
		}
		
		String confeepaydate = "";
		double confee = 0.00d;
		// Reads the last term due before sAccountDate. Its paydate starts the studydays count and
		// becomes PayDate, and its confeeremain becomes ConFeeInte.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, sBillNoTransfer);
		ps.setString(2, sAccountDate);
		ps.setString(3, sBillNoTransfer);
		rs = ps.executeQuery();
		if (rs.next()) {
			confeepaydate=rs.getString("paydate");
			confee = rs.getDouble("confeeremain");			
		}
		rs.close();
		ps.close();
		
		double dActualoverduecorp = 0.00d;
		
		double dDperriod = 0.00d;
		
		double dDefforund = 0.00d;
		
		double dPantotal = 0.00d;
		
		double dTotal = 0.00d;
		
		double dOldFinPrice = 0.00d;
		
		double dLoanPayFlow = 0.00d;

		// Reads stored figures from business_putout. TolAMT is OverDueBalance plus PayInnerInte
		// plus both fines, and Limitsum, holdbalance, PayOutFine and PayInteFine feed the transfer
		// totals below. With no row, all of them stay 0.
		ps = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		ps.setString(1, sPutOutNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			dActualoverduecorp = rs.getDouble("OverDueBalance");
			dDperriod = rs.getDouble("PayInnerInte");
			dDefforund = rs.getDouble("holdbalance");
			dTotal = rs.getDouble("TolAMT");
			dPantotal = rs.getDouble("Limitsum");						
			dOldFinPrice = rs.getDouble("PayOutFine");		
			dLoanPayFlow = rs.getDouble("PayInteFine");						
		}
		rs.close();
		ps.close();
		
		double dEffeinte = 0.00d;
		double dCorpFee =0.00d;
		double dPayOutAmt =0.00d;
		// Reads unpaid fee principal and fee interest on terms due by sAccountDate. The principal
		// sum (corp) goes to dEffeinte and the interest sum (Inte) to dCorpFee.
		ps = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps.setString(1,sAccountDate);
		ps.setString(2,sBillNoTransfer);
		rs = ps.executeQuery();
		if (rs.next()) {
			dEffeinte = rs.getDouble("corp");
			dCorpFee = rs.getDouble("Inte");		
		}
		rs.close();
		ps.close();
		
		// studydays runs from the last passed due date to sAccountDate, and fees accrue on a
		// 30-day month. feedeferredvalue 90 over 12 days gives MonyInte 90/30*12 = 36.00.
		int studydays = DateTools.getDays(confeepaydate, sAccountDate);
		// Draws a new bill number from the Back_Bill sequence, and SerialNo is sTransNo followed
		// by it.
		String sNewBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sBackBillSerialNoTransfer = sTransNo + sNewBillNo;
		
		map = SetInputPara(map, "TransNo", sTransNo);
		map = SetInputPara(map, "BillNo", sNewBillNo);
		map = SetInputPara(map, "SerialNo", sBackBillSerialNoTransfer);
		map = SetInputPara(map, "AccDate", sOrigAccountDate);
		map = SetInputPara(map, "DeductType", "S");
		map = SetInputPara(map, "PutOutNo", sBillNoTransfer);
		map = SetInputPara(map, "STerm", 0);
		map = SetInputPara(map, "AheadNum", 0);
		map = SetInputPara(map, "BillType", "08");
		map = SetInputPara(map, "PayDate", confeepaydate);
		// SendDate joins the original accounting date with characters 11 to 18 of getTodayNow,
		// which must be at least 19 characters long.
		map = SetInputPara(map, "SendDate", sOrigAccountDate + " "+ StringFunction.getTodayNow().substring(11, 19));
		map = SetInputPara(map, "Currency", loanBalance.getCurrency());
		map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
		map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
		map = SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
		map = SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
		map = SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
		map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
		map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());
		
		map = SetInputPara(map, "MonyInte", NumberTools.round(feedefferedval / 30 * studydays, 2));
		map = SetInputPara(map, "PayMonyInte", NumberTools.round(feeinte / 30 * studydays, 2));
		map = SetInputPara(map, "ConFeeInte", NumberTools.round(confee,2));
		
		double oldConfee =  0.00d;
		double Fee =  0.00d;
		// Reads the loan's ledger balances by subject. The two listed subjects are read only when
		// the map is non-empty, and then both must be present because each value is unboxed
		// directly.
		HashMap objectMap = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),
				conn);	
		if (objectMap.size() > 0){
			oldConfee = NumberTools.toDouble(((Double) objectMap.get("240101002")).doubleValue());	
			Fee  = NumberTools.toDouble(((Double) objectMap.get("112201009")).doubleValue());
		}

		// 截至原始账务日期的未还本息
		double dJyInte = 0.00d;
		// Sums unpaid principal and all three interest kinds on terms due by the original
		// accounting date.
		ps = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		ps.setString(1,sBillNoTransfer);
		ps.setString(2,sOrigAccountDate);
		rs = ps.executeQuery();
		if (rs.next()) {
			dJyInte = rs.getDouble("CorpInte");
		}
		ps.close();
		rs.close();
		
		// Transfer modes 3 and 4 replace dJyInte with unpaid dc principal, interest and fines over
		// every term, with no date limit, and take the unpaid dc fines alone as dPayOutAmt.
		if(("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()))){
			ps = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
				+"   from loanback_status ls where ls.putoutno=? ");
			ps.setString(1,sBillNoTransfer);
			rs = ps.executeQuery();		
			if (rs.next()) {
				dJyInte = rs.getDouble("CorpInte");
				dPayOutAmt = rs.getDouble("PayOutAmt"); 
			}
			ps.close();
			rs.close();
		}

		// dDaiCorpInte carries the unpaid amount only for modes 2, 3 and 4, while mode 1 instead
		// puts TolAMT into PayDaiAmt and PayAmt.
		double dDaiCorpInte = 0.00d;
		if ("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle())
				|| "4".equals(loanBalance.getTransModle())) {
			dDaiCorpInte = dJyInte;
		}
		// Deferred-fee ledger balance less the deferred fee accrued this term: 500 - 90/30*12 =
		// 464.00. PayDeferFeeAmt repeats the same value.
		map = SetInputPara(map,"PayDeferFee",NumberTools.round(oldConfee - feedefferedval/30*studydays, 2));
		double dPayDaiAmt = 0.00d;
		if ("1".equals(loanBalance.getTransModle())) {
			dPayDaiAmt = dTotal;
		}
		map = SetInputPara(map,"PayDaiAmt",NumberTools.round(dPayDaiAmt,2));
		map = SetInputPara(map,"PayAmt",NumberTools.round(dPayDaiAmt,2));
		// Fee ledger balance less unpaid fee principal due so far, less this term's accrued fee
		// principal: 1000 - 200 - 60/30*12 = 776.00. PayCorpFeeAmt repeats it.
		map = SetInputPara(map,"PayCorpAmt",NumberTools.round(Fee - dEffeinte - dFeeCorp/30*studydays,2));
		map = SetInputPara(map,"PayDeferFeeAmt",NumberTools.round(oldConfee - feedefferedval/30*studydays, 2));
		// innerFine is business_putout PayInnerInte less holdbalance.
		double innerFine = dDperriod - dDefforund;
		map = SetInputPara(map,"PayCorpFeeAmt",NumberTools.round(Fee - dEffeinte - dFeeCorp/30*studydays, 2));
		map = SetInputPara(map,"PayDaiCorpInteAmt",NumberTools.round(dDaiCorpInte, 2));
		
		// Outside modes 3 and 4, both totals start from Limitsum plus innerFine, and only
		// PayDaiChangAmt adds dDaiCorpInte. In modes 3 and 4 they start from OverDueBalance,
		// PayInnerInte and the dc fines, PayAcountAmt subtracts dDaiCorpInte, and PayDaiChangAmt
		// is left unrounded.
		if(!"3".equals(loanBalance.getTransModle())&&!"4".equals(loanBalance.getTransModle())){
			map = SetInputPara(map,"PayDaiChangAmt",NumberTools.round(dPantotal+innerFine+dDaiCorpInte+dOldFinPrice+dLoanPayFlow,2));
			map = SetInputPara(map,"PayAcountAmt",NumberTools.round(dPantotal+innerFine+dOldFinPrice+dLoanPayFlow,2));
		}else{
			map = SetInputPara(map,"PayDaiChangAmt",dActualoverduecorp+dDperriod+dPayOutAmt+dOldFinPrice+dLoanPayFlow);
			map = SetInputPara(map,"PayAcountAmt",NumberTools.round(dActualoverduecorp+dDperriod+dPayOutAmt+dOldFinPrice+dLoanPayFlow-dDaiCorpInte, 2));
		}		

		// The Limitsum, innerFine and dDaiCorpInte terms cancel, leaving Fee -
		// dFeeCorp/30*studydays - oldConfee - feedefferedval/30*studydays. For example, 1000 - 24
		// - 500 - 36 = 440.
		map = SetInputPara(map, "PayLossAmt", dPantotal + innerFine + Fee - dFeeCorp / 30 * studydays + dDaiCorpInte - oldConfee
				- feedefferedval / 30 * studydays - (dPantotal + innerFine + dDaiCorpInte));	

		// 更新核算分配的利息和费用
		PreparedStatement pstmt1 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");

		// Overwrites, rather than adds to, PayFeeInte with unpaid fee interest plus accrued fee
		// interest, and PayFeeCorp with unpaid fee principal plus accrued fee principal.
		// IrrRepayLoan reads these two columns as its offset caps.
		pstmt1.setDouble(1, dCorpFee + feeinte/30*studydays);
		pstmt1.setDouble(2, dEffeinte + dFeeCorp/30*studydays);
		pstmt1.setString(3, sPutOutNo);
		pstmt1.executeUpdate();
		pstmt1.close();
		// The bill insert is queued before LedgerDeal, and the ledger and bill batches are sent
		// only after it.
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		calcAheadPay.CalcBackBill(map, backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDeatil, ledgerGeneral, map, register("LoanBalance",
				loanBalance).register("BackBill", backBill));
		// 提交数据
		ledgerDeatil.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		backBill.close();
	}
	
	
	/**
	 * 处理IRR的提前还款
	 */
	public void IrrRepayLoan(String sTransNo, String sPutOutNo, double dFeeInte,
			double dForSum, double dOutFine, double dInnerFine,
			LoanBalance loanBalance, String sBillNo, String sNodeID,
			Connection con) throws Exception {
		// sBillNo is used as a date: it becomes AccDate, PayDate and the date part of SendDate,
		// while the bill number comes from the sequence. The caller passes loanBalance already
		// loaded, and this method closes it.
		double dInte = 0.00d;
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		loanBalance.OpenUpdateLoanBalance(con);
		ledgerDeatil.OpenInsertLedgerDetail(con);
		ledgerGeneral.OpenUpAndInLedgerGeneral(con);
		backBill.OpenInsertBackBill(con);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		double dFeeInte2 = 0.00d;
		double dFeeCorp2 = 0.00d;
		// Reads the fee caps stored on business_putout, which AutoPayOff sets, rounded to cents.
		// With no row both caps are 0.
		PreparedStatement ps = con
				.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		ps.setString(1, sPutOutNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			dFeeInte2 = NumberTools.round(rs.getDouble("payfeeinte"), 2);
			dFeeCorp2 = NumberTools.round(rs.getDouble("payfeecorp"), 2);
		}
		rs.close();
		ps.close();
		String sBackBillSerialNo = "";
		String sBillNo2 = DBFunction
		.getSerialNo("Back_Bill", "BillNo", "", null);
		sBackBillSerialNo = sTransNo + sBillNo2;
		map = SetInputPara(map, "TransNo", sTransNo);
		map = SetInputPara(map, "BillNo", sBillNo2);
		map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
		map = SetInputPara(map, "AccDate", sBillNo);
		map = SetInputPara(map, "DeductType", "S");
		map = SetInputPara(map, "PutOutNo", sPutOutNo);
		map = SetInputPara(map, "STerm", loanBalance.getSTerm());
		map = SetInputPara(map, "AheadNum", "0");
		map = SetInputPara(map, "BillType", "07");
		map = SetInputPara(map, "PayDate", sBillNo);
		// SendDate takes the clock-time part of getTodayNow, characters 11 to 18.
		map = SetInputPara(map, "SendDate", sBillNo + " "
				+ StringFunction.getTodayNow().substring(11, 19));
		map = SetInputPara(map, "Currency", loanBalance.getCurrency());
		map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
		map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
		map = SetInputPara(map, "BusinessType", loanBalance
				.getBusinessType());
		map = SetInputPara(map, "GracePeriod",
				loanBalance.getGracePeriod());
		map = SetInputPara(map, "CustomerType", loanBalance
				.getCustomerType());
		map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
		map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());
		
		// 依次冲抵：FeeInte、FeeCorp、罚息、剩余部分
		double dFeeInteRemain;
		double dPayFeeInte;
		// The received amount dFeeInte runs through a waterfall: it covers the fee-interest cap,
		// then the fee-principal cap, outer fine, inner fine and dForSum, and what is left becomes
		// PayDaiAmt. Received 500 with caps 100 and 150, fines 20 and 30 and dForSum 150 gives
		// 100, 150, 20, 30, 150 and 50 left.
		if(dFeeInte>dFeeInte2){
			dFeeInteRemain = dFeeInte-dFeeInte2;
			dPayFeeInte=dFeeInte2;
		}else{
			dPayFeeInte=dFeeInte;
			dFeeInteRemain=0.00d;
		}
		double dFeeCorpRemain;
		double dPayFeeCorp;
		// A stage that exactly equals its cap takes the else branch, which pays the whole
		// remainder and passes 0 on, so the split is the same.
		if(dFeeInteRemain>dFeeCorp2){
			dFeeCorpRemain = dFeeInteRemain-dFeeCorp2;
			dPayFeeCorp = dFeeCorp2;
		}else{
			dPayFeeCorp = dFeeInteRemain;
			dFeeCorpRemain = 0.00d;
		}
		double dOutFineRemain;
		double dActualOutFine;
		if(dFeeCorpRemain>dOutFine){
			dOutFineRemain = dFeeCorpRemain-dOutFine;
			dActualOutFine = dOutFine;
		}else{
			dActualOutFine = dFeeCorpRemain;
			dOutFineRemain = 0.00d;
		}
		double dInnerFineRemain;
		double dActualInnerFine;
		if(dOutFineRemain>dInnerFine){
			dInnerFineRemain = dOutFineRemain-dInnerFine;
			dActualInnerFine = dInnerFine;
		}else{
			dActualInnerFine = dOutFineRemain;
			dInnerFineRemain = 0.00d;
		}
		double dRemain;
		double dPayForSum;
		if(dInnerFineRemain>dForSum){
			dRemain = dInnerFineRemain-dForSum;
			dPayForSum = dForSum;
		}else{
			dPayForSum = dInnerFineRemain;
			dRemain = 0.00d;
		}
		// Only a positive remainder becomes PayDaiAmt; otherwise it stays 0.
		if (dRemain > 0) {
			dInte = dRemain;
		}
		map = SetInputPara(map, "PayFeeCorp", NumberTools.round(dPayFeeCorp, 2));
		map = SetInputPara(map, "PayFeeInte", NumberTools.round(dPayFeeInte, 2));
		map = SetInputPara(map, "PayDaiAmt", NumberTools.round(dInte, 2));
		map = SetInputPara(map, "PayForSum", NumberTools.round(dPayForSum, 2));
		map = SetInputPara(map, "ActualOutinteFine", dActualOutFine);
		map = SetInputPara(map, "ActuaLinnerInteFine", dActualInnerFine);
		// 更新核算
		PreparedStatement pstmt1 = con
				.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		// Lowers the stored caps by what was offset, so a later call can only use what remains.
		pstmt1.setDouble(1, dPayFeeInte);
		pstmt1.setDouble(2, dPayFeeCorp);
		pstmt1.setString(3, sPutOutNo);
		pstmt1.executeUpdate();
		pstmt1.close();
		// The insert is queued before LedgerDeal, and the three batches are sent afterwards.
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		calcAheadPay.CalcBackBill(map, backBill);
		backBill.InsertBackBill();
		LedgerDeal(ledgerDeatil, ledgerGeneral, map, register("LoanBalance",
				loanBalance).register("BackBill", backBill));
		ledgerDeatil.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		backBill.close();
	}

	/**
	 * Posts the disbursement fees of a loan. It loads the loan and its fee list, posts ledger
	 * entries from a map of fee totals, and then inserts a settled type-01 bill through
	 * insertBackBillDC. Any exception rolls the connection back and is rethrown.
	 */
	public void AutoIrrPutOut(String transNo, String putOutNo,
			String sAccountDate, Connection con) throws Exception {
		try {
			DateTools.getStringDate(sAccountDate);
			String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",
					null);
			String sBackBillSerialNo = transNo + sBillNo;
			LedgerDetail ledgerDeatil = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();
			LoanBalance loanBalance = new LoanBalance();
			backBill.OpenInsertBackBill(con);
			loanBalance.OpenUpdateLoanBalance(con);
			ledgerDeatil.OpenInsertLedgerDetail(con);
			ledgerGeneral.OpenUpAndInLedgerGeneral(con);

			loanBalance.SetLoanBalance(putOutNo, con);
			
			// dConsultFee is the loan's fee total, and it feeds both PayFeeAmt (rounded) and
			// AccountFee (unrounded).
			double dConsultFee = loanBalance.getFeeTolValue();
			
			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			// The fee list is attached to loanBalance before the AcctFeeInfo lookups, which are
			// given loanBalance to search.
			loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", con));
			
			// The fee with code 002 becomes PayAmount1 on the loan, and the sum of type 01 fees
			// becomes FeeAmt.
			double dFeeAmt = AcctFeeInfo.getFeeAmtByFeeCode(loanBalance, "002");
			
			loanBalance.setPayAmount1(dFeeAmt);
			double dAccountFee = 0D;
			dAccountFee = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
			
			HashMap<String, AttributeField> inputMap = new HashMap<String, AttributeField>();
			inputMap = SetInputPara(inputMap, "PayFeeAmt",NumberTools.round(dConsultFee, 2));
			inputMap = SetInputPara(inputMap, "FeeAmt",dAccountFee);
			inputMap = SetInputPara(inputMap, "LoanTerm", loanBalance.getLoanTerm());
			inputMap = SetInputPara(inputMap, "BusinessType", loanBalance.getBusinessType());
			inputMap = SetInputPara(inputMap, "OrgID", loanBalance.getOrgID());
			inputMap = SetInputPara(inputMap, "TransNo", transNo);
			inputMap = SetInputPara(inputMap, "BillType", "01");
			inputMap = SetInputPara(inputMap, "AccDate", sAccountDate);
			inputMap = SetInputPara(inputMap, "PayDate", sAccountDate);
			inputMap = SetInputPara(inputMap, "PutOutNo", putOutNo);
			inputMap = SetInputPara(inputMap, "Currency", loanBalance.getCurrency());
			inputMap = SetInputPara(inputMap, "BillNo", sBillNo);
			inputMap = SetInputPara(inputMap, "SerialNo", sBackBillSerialNo);
			inputMap = SetInputPara(inputMap, "BankCodeNo", loanBalance.getBankCodeNo());
			inputMap = SetInputPara(inputMap, "AccountFee", dConsultFee);
			inputMap = SetInputPara(inputMap, "FeeAmt", dAccountFee);
			inputMap = SetInputPara(inputMap, "SendDate", StringFunction.getTodayNow());
			inputMap = SetInputPara(inputMap, "TopBusinessType",loanBalance.getTopBusinessType());			
			// Ledger batches are sent before the bill is inserted, and insertBackBillDC sends and
			// closes the BackBill batch itself.
			LedgerDeal(ledgerDeatil, ledgerGeneral, inputMap, register(
					"LoanBalance", loanBalance)	.register("BackBill",
							backBill));

			ledgerDeatil.executeBatch();

			ledgerGeneral.executeBatch();

			insertBackBillDC(loanBalance, backBill, sAccountDate, sBillNo,
					inputMap);
			loanBalance.close();

			ledgerDeatil.close();

			ledgerGeneral.close();
			// backBill is already closed inside insertBackBillDC.
			acctFeeInfo.close();
		} catch (Exception e) {
			con.rollback();// 出现异常进入catch，如果rollback语句出现问题则向上抛异常；
			throw e;
		}
	}
	
	/**
	 * 插入发放费用的账单
	 * 
	 * @param loanBalance
	 * @param backBill
	 * @param sAccountDate
	 * @param sBillNo
	 * @throws Exception
	 */
	public void insertBackBillDC(LoanBalance loanBalance, BackBill backBill,
			String sAccountDate, String sBillNo,
			HashMap<String, AttributeField> attributeFieldMap) throws Exception {
		// Sets every amount column to zero, term fields to 0 and status to "1", and takes the two
		// fee amounts from the map keys PayFeeAmt and FeeAmt. It then inserts, sends and closes
		// backBill, so the caller must have opened the insert statement and cannot reuse backBill
		// afterwards.
		backBill.setPutOutNo(loanBalance.getPutOutNo());
		backBill.setBillNo(sBillNo);
		backBill.setCurrency(loanBalance.getCurrency());
		backBill.setBillType("01");
		backBill.setSTerm(0);
		backBill.setAheadNum(0);
		backBill.setTerm(0);
		backBill.setPayDate(sAccountDate);
		backBill.setAccDate(sAccountDate);
		backBill.setPayInte(0.00);
		backBill.setActualInte(0.00);
		backBill.setPayInnerInte(0.00);
		backBill.setActualInnerInte(0.00);
		backBill.setPayOutInte(0.00);
		backBill.setActualOverdueCorp(0.00);
		backBill.setActualOutInte(0.00);
		backBill.setPayInnerInteFine(0.00);
		backBill.setPayOutInteFine(0.00);
		backBill.setActualInnerInteFine(0.00);
		backBill.setActualOutInteFine(0.00);
		backBill.setBillStatus("1");
		backBill.setAccountFee(getDoubleInputPara(attributeFieldMap,	"PayFeeAmt"));
		backBill.setAccountOpenFee(getDoubleInputPara(attributeFieldMap,	"FeeAmt"));
		// SendDate is the current time, not the accounting date passed in.
		backBill.setSendDate(StringFunction.getTodayNow());
		backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}
		

	/**
	 * Posts an IRR early repayment from a type-21 bill. It reads the bill and loan, the term in
	 * progress and the remaining consult fee and fee principal. It then inserts a new type-06 bill
	 * with a sequence number and posts ledger entries that include fees accrued on a 30-day basis.
	 */
	public void HandIRRAheadPayAcc(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		// 储存借据号
		String sPutOutNo = "";
		double Actualoverduecorp = 0.00d;
		// 查询账单的相关数据
		String AheadAccpaydate = "";
		String sTranSchannel = "";
		ResultSet rs = null;
		// This lookup has no status filter. With no type-21 bill, sPutOutNo stays empty and the
		// following queries find nothing.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
				+ "  from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(sBillNo) + "' ";
		Statement st = conn.createStatement();
		rs = st.executeQuery(sSql);
		if (rs.next()) {
			sPutOutNo = rs.getString("PutOutNo");
			Actualoverduecorp = rs.getDouble("ActualOverdueCorp");
			AheadAccpaydate = rs.getString("AccDate");
			sTranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();

		loanBalance.SetLoanBalance(sPutOutNo, conn);

		double feedefferedval = 0.00d;
		double feeinte = 0.00d;
		double payamount1 = 0.00d;
		// Reads the term in progress, one past the last term due before the bill's AccDate. nvl
		// makes it term 1 when no term is due yet.
		PreparedStatement ps1 = conn
				.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		ps1.setString(1, sPutOutNo);
		ps1.setString(2, sPutOutNo);
		ps1.setString(3, AheadAccpaydate);
		rs = ps1.executeQuery();
		if (rs.next()) {
			feedefferedval = rs.getDouble("feedeferredvalue");
			feeinte = rs.getDouble("feeinte");	
			payamount1 = rs.getDouble("payamount1");	
		}
		rs.close();
		ps1.close();

		double dConsultFee;
		double dFffforedCorp;
		String putOutDate;
		
		// In term 1, the consult fee, fee principal and start date come from the fee list and the
		// put-out date. Later terms take the last passed term's remaining consult fee, remaining
		// fee principal and paydate, and fall back to the fee list when that term is missing.
		if (loanBalance.getSTerm() == 1) {
			loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
		
			dConsultFee = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");

			dFffforedCorp = loanBalance.getFeeTolValue();

			putOutDate = loanBalance.getPutOutDate();
		} else {
			PreparedStatement pstmt1 = conn
				.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			pstmt1.setString(1, sPutOutNo);
			pstmt1.setString(2, sPutOutNo);
			pstmt1.setString(3, AheadAccpaydate);
			ResultSet rset = pstmt1.executeQuery();
			if (rset.next()) {
				dConsultFee = rset.getDouble("confeeremain");
				dFffforedCorp = rset.getDouble("feeremaincorp");
				putOutDate = rset.getString("paydate");			
			} else {
				loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));			
				dConsultFee = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
				dFffforedCorp = loanBalance.getFeeTolValue();
				putOutDate = loanBalance.getPutOutDate();
			}
			rset.close();
			pstmt1.close();
		}
		
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"
							+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno "
							+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, sBillNo);
		ResultSet rs1 = ps.executeQuery();
		if (rs1.next()) {
			// BillNo is a new sequence number, but SerialNo joins the batch number with the source
			// bill number.
			String sBackBillSerialNo = DBFunction.getSerialNo("Back_Bill",
					"BillNo", "", null);
			String sSerialNo = batchNoLastSN + sBillNo;

			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sBackBillSerialNo);
			map = SetInputPara(map, "SerialNo", sSerialNo);
			map = SetInputPara(map, "AccDate", rs1.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs1.getString("PutOutNo"));
			map = SetInputPara(map, "STerm", rs1.getInt("STerm"));
			map = SetInputPara(map, "Term", rs1.getInt("STerm"));
			map = SetInputPara(map, "BillType", "06");
			map = SetInputPara(map, "PayDate", rs1.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs1.getString("SendDate"));

			// The loan's early-repayment count goes up by one, and the new value becomes the
			// bill's AheadNum.
			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);

			map = SetInputPara(map, "AheadNum", loanBalance.getAheadNum());
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
			map = SetInputPara(map, "GracePeriod",loanBalance.getGracePeriod());
			map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());			
			map = SetInputPara(map, "PayInte", rs1.getDouble("PayInte"));
			// 实收
			map = SetInputPara(map, "ActualInte", rs1.getDouble("ActualInte"));
			map = SetInputPara(map, "PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
			// 提前还本
			map = SetInputPara(map, "ActualOverdueCorp", rs1.getDouble("ActualOverdueCorp"));

			// 应收金额1
			map = SetInputPara(map, "PayAmount1", rs1.getDouble("PayAmount1"));
			// 实收金额1
			map = SetInputPara(map, "ActualPayAmount1",
					rs1.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "Poundage", rs1.getDouble("Poundage"));
			map = SetInputPara(map, "batchserialno", rs1.getString("batchserialno"));
			map = SetInputPara(map, "TranSchannel", sTranSchannel);			
			
			// iDays runs from the term start to the bill's AccDate, and deferred fee, fee interest
			// and amount 1 accrue as value/30*iDays. feedeferredvalue 60 over 15 days gives
			// MonyInte 30.00.
			map = SetInputPara(map, "PeriodAmount1", rs1.getDouble("ActualPayAmount1"));
			int iDays = DateTools.getDays(putOutDate, rs1.getString("AccDate"));
			double MonyInte =feedefferedval/30*iDays;
			map = SetInputPara(map, "MonyInte",NumberTools.round(MonyInte,2));
			map = SetInputPara(map, "PayMonyInte",NumberTools.round(feeinte/30*iDays,2));
			map = SetInputPara(map, "ConFeeInte",NumberTools.round(dConsultFee,2));

			// Fee is the deferred-fee ledger balance, taken from the alternate subject for top
			// business type 020 with the listed bank code. PayDeferFee is that balance less the
			// unrounded MonyInte, e.g. 400 - 30 = 370.00.
			double Fee = 0.00d;
			HashMap hmBalance = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),
					conn);

			if (hmBalance.size() > 0){	
				if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
					Fee  = (Double) hmBalance.get("240103002");
				}else{
					Fee  = (Double) hmBalance.get("240101002");
				}			
			}
			
			map = SetInputPara(map,"PayDeferFee",NumberTools.round(Fee - MonyInte, 2));
			map = SetInputPara(map,"PayFeeInte",NumberTools.round(feeinte/30*iDays, 2));
			map = SetInputPara(map,"PayFeeCorp",NumberTools.round(dFffforedCorp, 2));
			// LateFeeAmt is the bill's Poundage, and PayFeeCorpInte adds Poundage to
			// ActualPayAmount1, e.g. 5 + 120 = 125.
			map = SetInputPara(map,"LateFeeAmt",rs1.getDouble("Poundage"));
			map = SetInputPara(map,"PayFeeCorpInte",rs1.getDouble("Poundage")+rs1.getDouble("ActualPayAmount1"));
			map = SetInputPara(map,"PayPauntFeeAmt",NumberTools.round(payamount1/30*iDays, 2));

			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(map, backBill);
			// Set after CalcBackBill so the source bill's batch serial number is the value
			// inserted.
			backBill.setBatchSerialNo(getStringInputPara(map, "batchserialno"));
			backBill.InsertBackBill();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register("LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();

			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), conn);

		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();

		if (rs1 != null)
			rs1.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * Posts an ordinary early repayment from a type-21 bill. It rejects early principal above the
	 * loan balance, works the schedule tables through the loanBackStatus calls, and then has
	 * CalcAheadPay compute the bill, the new schedule rows and the loan balance before posting
	 * ledger entries.
	 */
	public void HandAheadPayAcc(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// 提前还款
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		// 储存借据号
		String sPutOutNo = "";
		double Actualoverduecorp = 0.00d;
		// 查询账单的相关数据
		ResultSet rs = null;
		String sTranSchannel="";
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
				+ " from back_bill bb where bb.billtype='21' and bb.billno='"
				+ StringEscapeUtils.escapeSql(sBillNo) + "' ";
		Statement st = conn.createStatement();
		rs = st.executeQuery(sSql);
		if (rs.next()) {
			sPutOutNo = rs.getString("PutOutNo");
			Actualoverduecorp = rs.getDouble("ActualOverdueCorp");
			sTranSchannel = rs.getString("TranSchannel");
		}
		rs.close();
		st.close();

		loanBalance.SetLoanBalance(sPutOutNo, conn);

		// Except for the listed line id, early principal above normal plus overdue balance,
		// compared at two decimals, aborts before any queued write. For example, 10000.004 against
		// 10000.00 passes and 10000.01 fails.
		if(!"RL20150629000003".equals(loanBalance.getLineID())){
			if (NumberTools.round(Actualoverduecorp, 2) > NumberTools.round(
					(loanBalance.getNormalBalance() + loanBalance
							.getOverDueBalance()), 2)) {
				throw new Exception("借据号" + sPutOutNo + "提前还款本金大于正常余额，请检查！");
			}
		}

		// These three calls take the connection directly and run before the bill is read. The
		// delete is keyed on sAccountDate, and the schedule rows computed by CalcAheadPay are
		// inserted later through InsertLoanBackStatus.
		loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, conn);
		loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo, conn);
		loanBackStatus.DeleteLoanBackStatus(sPutOutNo, sAccountDate, conn);
		
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"
								+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "
								+ "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, sBillNo);
		ResultSet rs1 = ps.executeQuery();
		if (rs1.next()) {
			String sSerialNo = batchNoLastSN + sBillNo;
			map = SetInputPara(map, "TransNo", batchNoLastSN);
			// The bill is updated in place, so BillNo stays the source number.
			map = SetInputPara(map, "BillNo", sBillNo);
			map = SetInputPara(map, "SerialNo", sSerialNo);
			map = SetInputPara(map, "AccDate", rs1.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs1.getString("PutOutNo"));
			map = SetInputPara(map, "STerm", rs1.getInt("STerm"));
			map = SetInputPara(map, "Term", rs1.getInt("STerm"));
			map = SetInputPara(map, "BillType", rs1.getString("BillType"));
			map = SetInputPara(map, "PayDate", rs1.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs1.getString("SendDate"));
			// Raises the loan's early-repayment count, and the new value becomes AheadNum for the
			// bill and the schedule rows.
			loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);

			map = SetInputPara(map, "AheadNum", loanBalance.getAheadNum());
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "TopBusinessType", loanBalance
					.getTopBusinessType());
			// 利息
			map = SetInputPara(map, "PayInte", rs1.getDouble("PayInte"));
			// 实收
			map = SetInputPara(map, "ActualInte", rs1.getDouble("ActualInte"));
			map = SetInputPara(map, "PayOverdueCorp", rs1
					.getDouble("PayOverdueCorp"));
			// 提前还本
			map = SetInputPara(map, "ActualOverdueCorp", rs1
					.getDouble("ActualOverdueCorp"));
			// 应收金额1
			map = SetInputPara(map, "PayAmount1", rs1
					.getDouble("PayAmount1"));
			// 实收金额1
			map = SetInputPara(map, "ActualPayAmount1", rs1
					.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "Poundage", rs1.getDouble("Poundage"));
			
			map = SetInputPara(map, "PeriodAmount1", rs1.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());			
			map = SetInputPara(map, "TranSchannel", sTranSchannel);			
			
			// Fee is the loan's ledger balance under the LAS set on a subject chosen by business
			// type and bank code. FeeInte is paid amount 1 minus it, e.g. 120 - 100 = 20.
			double Fee = 0.00d;
			HashMap hmBalance = LedgerGeneral.getBalance(sPutOutNo, "LAS", conn);
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				Fee = NumberTools.toDouble((Double) hmBalance.get("112205004"));
			}else{
				Fee = NumberTools.toDouble((Double) hmBalance.get("112201001"));
			}					
			map = SetInputPara(map,"FeeInte",rs1.getDouble("ActualPayAmount1")-Fee);		
			
			// AvgFeeAmt is the whole listed subject balance for one bank code and business type
			// pair and 0 otherwise, and AvgInte is 0 here.
			double AvgFeeAmt = 0.00d;		

			if (loanBalance.getBankCodeNo().equals("RL20150105000002")&&loanBalance.getBusinessType().equals("1010160")) {
				AvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn)
						.get("240101001")).doubleValue());
			}
			map = SetInputPara(map, "AvgFeeAmt", AvgFeeAmt);
			map = SetInputPara(map, "AvgInte", 0.00);
			
			// CalcPreLoanBalance runs after the schedule rows are computed. The queued order is
			// then: insert schedule, update balance, update bill.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(map, backBill);
			calcAheadPay.CalcLoanBackStatus(map, loanBackStatus);
			calcAheadPay.CalcPreLoanBalance(map, loanBalance);
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();

			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);

		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();

		if (rs1 != null)
			rs1.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * Posts a waiver from a type-21 bill of any status. Batch 2006 builds a type-16 bill and batch
	 * 2005 a type-15 bill, each copying the six free-amount columns, and the new bill is inserted
	 * with a sequence number before ledger posting. Any other batch number leaves BillType and the
	 * free amounts out of the map.
	 */
	public void HandFreePayAmount(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		// The number is drawn before the bill is read, so it is consumed even when no bill
		// matches.
		String sNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		// Opens separate update and insert statements for ledger_general instead of the combined
		// statement the other handlers use.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
								+ "PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
								+ "ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"
								+ "dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,"
								+ "FreeBankPayInte,Transchannel "
								+ " FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String sBackBillSerialNo = batchNoLastSN + sNo;

			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sNo);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "STerm", rs.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));

			if(batchNoLastSN.equals("2006")) {
				map = SetInputPara(map, "BillType", "16");
				map = SetInputPara(map, "FreePayAmount", rs
						.getDouble("FreePayAmount"));
				map = SetInputPara(map, "FreeConsultAmount", rs
						.getDouble("FreeConsultAmount"));
				map = SetInputPara(map, "FreePayCorp", rs
						.getDouble("FreePayCorp"));
			map = SetInputPara(map, "FreePayInte",
					rs.getDouble("FreePayInte"));
				map = SetInputPara(map, "FreeBankPayCorp", rs
						.getDouble("FreeBankPayCorp"));
				map = SetInputPara(map, "FreeBankPayInte", rs
						.getDouble("FreeBankPayInte"));
			}
			if(batchNoLastSN.equals("2005")) {
				map = SetInputPara(map, "BillType", "15");
				map = SetInputPara(map, "FreePayAmount", rs
						.getDouble("FreePayAmount"));
				map = SetInputPara(map, "FreeConsultAmount", rs
						.getDouble("FreeConsultAmount"));
				map = SetInputPara(map, "FreePayCorp", rs
						.getDouble("FreePayCorp"));
			map = SetInputPara(map, "FreePayInte",
					rs.getDouble("FreePayInte"));
				map = SetInputPara(map, "FreeBankPayCorp", rs
						.getDouble("FreeBankPayCorp"));
				map = SetInputPara(map, "FreeBankPayInte", rs
						.getDouble("FreeBankPayInte"));
			}
			map = SetInputPara(map, "TranSchannel", rs.getString("Transchannel"));
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());

			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(map, backBill);
			backBill.InsertBackBill();

			// Registers BackBill before LoanBalance; LedgerDeal gets both names either way.
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register("BackBill",
					backBill).register("LoanBalance", loanBalance));
			// 提交数据
			backBill.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		backBill.close();
		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * 摘要:处理IRR的顾问费还款信息
	 */
	public void IRRHandPayConFee(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		// Inserts a new bill with a sequence number and DeductType "B" for the consult fee of an
		// unsettled bill, updates the loan balance and posts ledger entries. No balance check runs
		// here, and the source bill row is left as it is.
		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
								+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// SerialNo is the batch number followed by the new sequence bill number.
			String sNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String sBackBillSerialNo = batchNoLastSN + sNo;
			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sNo);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "B");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "BillType", rs.getString("BillType"));
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "DisDate", loanBalance.getDisDate());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "CustomerType", loanBalance
					.getCustomerType());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "ConsultFee", rs.getDouble("ConsultFee"));
			map = SetInputPara(map, "ActualConsultFee", rs
					.getDouble("ActualConsultFee"));
			map = SetInputPara(map, "TopBusinessType", loanBalance
					.getTopBusinessType());
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));		
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		backBill.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * 摘要:处理顾问费还款信息
	 */
	public void HandPayConFee(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		// Settles the consult fee of an unsettled bill in place. checkBalance first requires the
		// ledger balance of the bill's InteSubjectNo subject to cover ActualConsultFee, and
		// otherwise the duplicate exception is thrown before anything is queued.
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
								+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// 检查数据
			if (checkBalance(rs.getString("PutOutNo"), rs
					.getString("InteSubjectNo"), rs
					.getDouble("ActualConsultFee"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String sBackBillSerialNo = batchNoLastSN + sBillNo;
			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sBillNo);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "BillType", rs.getString("BillType"));
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "DisDate", loanBalance.getDisDate());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "CustomerType", loanBalance
					.getCustomerType());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "ConsultFee", rs.getDouble("ConsultFee"));
			map = SetInputPara(map, "ActualConsultFee", rs
					.getDouble("ActualConsultFee"));
			map = SetInputPara(map, "TopBusinessType", loanBalance
					.getTopBusinessType());
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));		
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		backBill.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}
	
	/**
	 * 摘要:处理IRR的顾问费提前还款信息
	 */
	public void IRRHandPrePayConFee(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		// Reads a bill that is already settled (status '1') and inserts a type "00" copy whose
		// BillNo and SerialNo are both batchNoLastSN plus sBillNo.
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
								+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String sBackBillSerialNo = batchNoLastSN + sBillNo;
			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sBackBillSerialNo);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "BillType", "00");
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
			map = SetInputPara(map, "DisDate", loanBalance.getDisDate());
			map = SetInputPara(map, "GracePeriod",loanBalance.getGracePeriod());
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "ConsultFee", rs.getDouble("ConsultFee"));
			map = SetInputPara(map, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			
			map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"));
			map = SetInputPara(map, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
			map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));		
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		backBill.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * 摘要:处理顾问费提前还款信息
	 */
	public void HandPrePayConFee(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		// Prepays consult fee and amount 1 on an unsettled bill, updated in place, after two
		// balance checks. One checks the consult fee and the other checks ActualPayAmount1, each
		// against its own subject, and the subject pair depends on business type 020 with the
		// listed bank code.
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
								+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// 检查数据
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				if (checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if (checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
		
			
			String sBackBillSerialNo = batchNoLastSN + sBillNo;
			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sBillNo);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "BillType", rs.getString("BillType"));
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "DisDate", loanBalance.getDisDate());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
			map = SetInputPara(map, "ConsultFee", rs.getDouble("ConsultFee"));
			map = SetInputPara(map, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			
			map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"));
			map = SetInputPara(map, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
			map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		backBill.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.
	 */
	private String getAccountNo(Connection conn) throws Exception {

		String sAccount = null;

		sAccount = StringTools.getSequence(conn, "SEQ_CLEAN");

		return sAccount;
	}
	
	/**
	 * 摘要: 代偿还款信息的处理
	 */
	public void HandPayAccDC(String batchNoLastSN, String sBillNo,
			String sAccountDate, Connection conn) throws Exception {
		String sReturn = "";
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Settles a compensation payment on an unsettled bill in place. After check, CalcLoanPay
		// fills the bill, schedule and balance and the three updates are sent. No ledger entries
		// are posted, though the loan's ledger_general totals are still refreshed at the end.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		PreparedStatement ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,"
								+ "ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
								+ "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
								+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// 检查数据
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String sBackBillSerialNo = batchNoLastSN + sBillNo;

			HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
			map = SetInputPara(map, "TransNo", batchNoLastSN);
			map = SetInputPara(map, "BillNo", sBillNo);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "STerm", rs.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));
			map = SetInputPara(map, "BillType", rs.getString("BillType"));
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			map = SetInputPara(map, "SendDate", rs.getString("SendDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));
			// 实收
			map = SetInputPara(map, "ActualInte", rs.getDouble("ActualInte"));

			map = SetInputPara(map, "PayInnerInte", rs
					.getDouble("PayInnerInte"));
			// 实收
			map = SetInputPara(map, "ActualInnerInte", rs
					.getDouble("ActualInnerInte"));

			map = SetInputPara(map, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp"));
			map = SetInputPara(map, "PayOutInte", rs.getDouble("PayOutInte"));
			map = SetInputPara(map, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp"));

			map = SetInputPara(map, "ActualOutInte", rs
					.getDouble("ActualOutInte"));

			map = SetInputPara(map, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine"));

			map = SetInputPara(map, "PayOutInteFine", rs
					.getDouble("PayOutInteFine"));
			// 实收
			map = SetInputPara(map, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine"));

			map = SetInputPara(map, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine"));

			map = SetInputPara(map, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"));

			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());

			map = SetInputPara(map, "PayMoney", rs.getDouble("PayMoney"));

			map = SetInputPara(map, "ActualPayMoney", rs
					.getDouble("ActualPayMoney"));
			map = SetInputPara(map, "CustomerType", loanBalance
					.getCustomerType());
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			calcLoanPay.CalcLoanBackStatus(map, loanBackStatus);
			calcLoanPay.CalcLoanBalance(map, loanBalance);
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			// 提交数据
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * 批量还款，还款渠道默认为 "10"
	 */
	public void BatchPayAcc(String batchNoLastSN, String sAccountDate,
			Connection conn) throws Exception {
		BatchPayAcc(batchNoLastSN, sAccountDate, "10", conn);
	}

	/**
	 * 批量还款
	 * 
	 * @param batchNoLastSN
	 * @param sAccountDate
	 * @param returnChannel
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAcc(String batchNoLastSN, String sAccountDate,
			String returnChannel, Connection conn) throws Exception {
		// 将账务日期转换成对应的8位数字,如20100921
		String dAccountDate = DateTools.getStringDate(sAccountDate);
		// 获取Back_Bill表的最大序号
		int iMaxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",
				dAccountDate, 8, conn);
		// Bill numbers are the 8-digit date followed by an 8-digit counter that starts after the
		// value getMaxNo returns. If it returns 41, the next bill for 20100921 is
		// 2010092100000042.
		String sBackBillSerialNo = "";
		// 上一笔借据号
		String sLastPutOutNo = "";

		// amount1 holds the deducted total still to be spread for the current row.
		double amount1 = 0;
		double dLoanBalance = 0;

		// iIsCommit counts bills created since the last commit, and billNoList collects their
		// numbers for batchUpdateInteFine.
		int iIsCommit = 0;
		ArrayList billNoList = new ArrayList();

		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillUpd = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();

		backBill.OpenInsertBackBill(conn);
		backBillUpd.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// 查询借据信息
		PreparedStatement ps1 = conn
				.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		double dOverDueInte = 0;

		// Selects deduction rows with any actual amount on loans in status 0 or 1 without a
		// transfer contract. Sorting by loan and term lets each loan be loaded once for its run of
		// rows.
		PreparedStatement ps = conn
				.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  "
						+ "where dd.putoutno=lb.putoutno  "
						+ "and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  "
						+ "dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 "
						+ "and lb.loanstatus in ('0','1') "
						+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet rs = ps.executeQuery();
		// Once 500 bills have been created, every batch is sent and committed.
		int iCommitMaxNum = 500;

		try {
			while (rs.next()) {
				String sPutOutNo = rs.getString("PutOutNo");
				// 如果上一笔借据号 等于空 或者 不等于当前的借据号
				if (sLastPutOutNo.equals("")
						|| !sLastPutOutNo.equals(sPutOutNo)) {
					// Loads the loan only when the loan number changes, so consecutive rows of one
					// loan share the same in-memory LoanBalance.
					ps1.setString(1, sPutOutNo);
					ResultSet rs1 = ps1.executeQuery();
					if (rs1.next()) {
						loanBalance.SetLoanBalance(rs1);
					}
					rs1.close();
					sLastPutOutNo = sPutOutNo;
				}
				double actualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				double actualInte = rs.getDouble("ActualInte");
				double actualInnerInte = rs.getDouble("ActualInnerInte");
				double actualOutInte = rs.getDouble("ActualOutInte");
				double actualInnerInteFine = rs
						.getDouble("ActualInnerInteFine");
				double actualOutInteFine = rs.getDouble("ActualOutInteFine");
				double actualAmount1 = rs.getDouble("ActualPayAmount1");
				// ActualAmount1 is the total actually deducted. The Actual* columns read above are
				// the per-component targets it is spread across.
				double actualAmount2 = rs.getDouble("ActualAmount1");
				String sDeductAccNo = rs.getString("DeductAccNo");// 获取主卡卡号

				amount1 = actualAmount2;

				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map = SetInputPara(map, "BusinessType", loanBalance
						.getBusinessType());
				map = SetInputPara(map, "PayCurrentCorp", rs
						.getDouble("PayCurrentCorp"), false);
				map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));
				map = SetInputPara(map, "ActualCurrentCorp", rs
						.getDouble("ActualCurrentCorp"), false);

				map = SetInputPara(map, "PayDefaultCorp", rs
						.getDouble("PayDefaultCorp"), false);
				map = SetInputPara(map, "PayInnerInte", rs
						.getDouble("PayInnerInte"), false);
				map = SetInputPara(map, "ActualDefaultCorp", rs
						.getDouble("ActualDefaultCorp"), false);

				map = SetInputPara(map, "PayOverdueCorp", rs
						.getDouble("PayOverdueCorp"), false);
				map = SetInputPara(map, "PayOutInte", rs
						.getDouble("PayOutInte"), false);
				map = SetInputPara(map, "PayInnerInteFine", rs
						.getDouble("PayInnerInteFine"), false);

				map = SetInputPara(map, "PayOutInteFine", rs
						.getDouble("PayOutInteFine"), false);

				map = SetInputPara(map, "OrgID", loanBalance.getOrgID(), false);
				map = SetInputPara(map, "GracePeriod",
						loanBalance.getGracePeriod(), false);

				map = SetInputPara(map, "TransNo", batchNoLastSN, false);
				map = SetInputPara(map, "BillType", "22", false);// 22批扣
				map = SetInputPara(map, "AccountFlag", rs
						.getString("AccountFlag"), false);
				map = SetInputPara(map, "AccDate", sAccountDate, false);

				map = SetInputPara(map, "DeductType", "B", false);
				map = SetInputPara(map, "ReturnChannel", returnChannel, false);
				map = SetInputPara(map, "PutOutNo", sPutOutNo, false);
				map = SetInputPara(map, "STerm", rs.getInt("STerm"), false);
				map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"),
						false);
				map = SetInputPara(map, "PayDate", rs.getString("PayDate"),
						false);
				map = SetInputPara(map, "Currency", loanBalance.getCurrency(),
						false);

				map = SetInputPara(map, "DeductAccNo1", "", false);
				map = SetInputPara(map, "DeductAccNo2", "", false);
				map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"),
						false);

				// 用实扣金额依次冲抵金额1、罚息、利息、本金
				if (amount1 > 0) {
					// Waterfall order: amount 1, outer fine, inner fine, outer interest, inner
					// interest, interest, overdue principal, each capped at its target. For
					// example, 100 against targets 10, 5, 0, 0, 0, 30, 200 gives 10, 5, 0, 0, 0,
					// 30 and 55. A row with a deducted total of 0 creates no bill.
					iMaxSerialNo++;
					// Each bill takes the next counter value and SerialNo prefixes the batch
					// number.
					String sBillNo = dAccountDate
							+ NumberTools.lPad(iMaxSerialNo, 8, '0');
					sBackBillSerialNo = batchNoLastSN + sBillNo;

					billNoList.add(sBillNo);
					iIsCommit++;
					if (amount1 > actualAmount1) {
						amount1 -= actualAmount1;
						map = SetInputPara(map, "ActualPayAmount1", actualAmount1);
						actualAmount1 = 0;
					} else {
						map = SetInputPara(map, "ActualPayAmount1", amount1);
						actualAmount1 -= amount1;
						amount1 = 0;
					}

					if (amount1 > actualOutInteFine) {
						amount1 -= actualOutInteFine;
						map = SetInputPara(map, "ActualOutInteFine",
								actualOutInteFine);
						actualOutInteFine = 0;
					} else {
						map = SetInputPara(map, "ActualOutInteFine", amount1);
						actualOutInteFine -= amount1;
						amount1 = 0;
					}

					if (amount1 > actualInnerInteFine) {
						amount1 -= actualInnerInteFine;
						map = SetInputPara(map, "ActualInnerInteFine",
								actualInnerInteFine);
						actualInnerInteFine = 0;
					} else {
						map = SetInputPara(map, "ActualInnerInteFine", amount1);
						actualInnerInteFine -= amount1;
						amount1 = 0;
					}

					if (amount1 > actualOutInte) {
						amount1 -= actualOutInte;
						map = SetInputPara(map, "ActualOutInte", actualOutInte);
						actualOutInte = 0;
					} else {
						map = SetInputPara(map, "ActualOutInte", amount1);
						actualOutInte -= amount1;
						amount1 = 0;
					}

					if (amount1 > actualInnerInte) {
						amount1 -= actualInnerInte;
						map = SetInputPara(map, "ActualInnerInte",
								actualInnerInte);
						actualInnerInte = 0;
					} else {
						map = SetInputPara(map, "ActualInnerInte", amount1);
						actualInnerInte -= amount1;
						amount1 = 0;
					}

					if (amount1 > actualInte) {
						amount1 -= actualInte;
						map = SetInputPara(map, "ActualInte", actualInte);
						actualInte = 0;
					} else {
						map = SetInputPara(map, "ActualInte", amount1);
						actualInte -= amount1;
						amount1 = 0;
					}

					if (amount1 > actualOverdueCorp) {
						amount1 -= actualOverdueCorp;
						map = SetInputPara(map, "ActualOverdueCorp",
								actualOverdueCorp);
						actualOverdueCorp = 0;
					} else {
						map = SetInputPara(map, "ActualOverdueCorp", amount1);
						actualOverdueCorp -= amount1;
						amount1 = 0;
					}

					map = SetInputPara(map, "BillNo", sBillNo, false);
					map = SetInputPara(map, "SerialNo", sBackBillSerialNo,
							false);
					map = SetInputPara(map, "DeductAccNo", sDeductAccNo, false);
					// 获取欠款余额
					dLoanBalance = loanBalance.getNormalBalance()
							+ loanBalance.getOverDueBalance();
					// Read from the in-memory LoanBalance, which earlier rows of the same loan
					// have already passed through CalcLoanBalance.
					map = SetInputPara(map, "LoanBalance", dLoanBalance, false);
					dOverDueInte = rs.getDouble("OverDueInte");
					map = SetInputPara(map, "OverDueInte", dOverDueInte, false);
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(map, backBill);
					calcLoanPay.CalcLoanBackStatus(map, loanBackStatus);
					calcLoanPay.CalcLoanBalance(map, loanBalance);
					// LedgerDeal runs here before the bill insert and updates are queued, the
					// reverse of the single-bill handlers.
					LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
							"LoanBalance", loanBalance).register("BackBill",
							backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
				}

				// 扣款结果集表更新
				deductData.DeleteDeductData(sPutOutNo, getIntInputPara(map, "STerm"),
						getIntInputPara(map, "AheadNum"), rs.getString("AccountFlag"));

				// The deduct row is deleted even when nothing was deducted, but only created bills
				// count toward the 500 limit.
				if (iIsCommit >= iCommitMaxNum) {
					iIsCommit = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					deductData.executeBatch();
					ledgerDeatil.executeBatch();
					ledgerGeneral.executeBatch();
					backBillUpd.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}
			}

			// Sends and commits what is left after the loop. Statements are closed only on
			// success, and the catch rolls back only work since the last 500-bill commit.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			deductData.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			backBillUpd.batchUpdateInteFine(billNoList, conn);

			billNoList.clear();
			conn.commit();

			// 释放资源
			backBill.close();
			backBillUpd.close();
			loanBackStatus.close();
			loanBalance.close();
			deductData.close();
			ledgerDeatil.close();
			ledgerGeneral.close();
			rs.close();
			ps1.close();
			ps.close();
		} catch (Exception e) {
			conn.rollback();// 出现异常进入catch，如果rollback语句出现问题则向上抛异常；
			throw e;
		}
	}

	/**
	 * Posts type-11 bills for schedule rows due on sAccountDate of transfer-mode 2 loans in status
	 * 0, 1 or 10 with no commonflag. Each row's scheduled PayAmount1 is spread over its
	 * components, and the batch commits every 500 bills.
	 */
	public void BatchPayAccLF(String batchNoLastSN, String sAccountDate,
			Connection conn) throws Exception {
		// 将账务日期转换成对应的8位数字,如20100921
		String dAccountDate = DateTools.getStringDate(sAccountDate);
		// 获取Back_Bill表的最大序号
		int iMaxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",
				dAccountDate, 8, conn);
		String sBackBillSerialNo = "";
		// 上一笔借据号
		String sLastPutOutNo = "";

		int iIsCommit = 0;
		ArrayList billNoList = new ArrayList();

		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillUpd = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		backBillUpd.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// 查询借据信息
		PreparedStatement ps1 = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");

		// Rows are not ordered, so the cached loan load only helps for consecutive rows of the
		// same loan.
		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "
				+"where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		ps2.setString(1, sAccountDate);
		ResultSet rs = ps2.executeQuery();
		int iCommitMaxNum = 500;
		String sPutOutNo = "";
		try {
			while (rs.next()) {
				sPutOutNo = rs.getString("PutOutNo");
				// 如果上一笔借据号 等于空 或者 不等于当前的借据号
				if (sLastPutOutNo.equals("")
						|| !sLastPutOutNo.equals(sPutOutNo)) {
					ps1.setString(1, sPutOutNo);
					ResultSet rs1 = ps1.executeQuery();
					if (rs1.next()) {
						loanBalance.SetLoanBalance(rs1);
					}
					rs1.close();
					sLastPutOutNo = sPutOutNo;
				}
				double actualOverDueCorp = rs.getDouble("ActualOverdueCorp");
				double actualInte = rs.getDouble("ActualInte");
				double actualInnerInte = rs.getDouble("ActualInnerInte");
				double actualOutInte = rs.getDouble("ActualOutInte");
				double actualInnerInteFine = rs
						.getDouble("ActualInnerInteFine");
				double actualOutInteFine = rs.getDouble("ActualOutInteFine");
				// payAmount1 is the scheduled amount 1, and it is the sum spread over the
				// components in the same order as BatchPayAcc.
				double payAmount1 = rs.getDouble("PayAmount1");
				double actualAmount1 = rs.getDouble("ActualPayAmount1");

				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map = SetInputPara(map, "BusinessType", loanBalance
						.getBusinessType());
				// 应还利息
				map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));

				// 应还内部利息
				map = SetInputPara(map, "PayInnerInte", rs
						.getDouble("PayInnerInte"));

				map = SetInputPara(map, "PayOutInte", rs
						.getDouble("PayOutInte"));

				// 应还本金
				map = SetInputPara(map, "PayOverdueCorp", rs
						.getDouble("PayOverdueCorp"));

				// 应还内部罚息
				map = SetInputPara(map, "PayInnerInteFine", rs
						.getDouble("PayInnerInteFine"));

				// 应还外部罚息
				map = SetInputPara(map, "PayOutInteFine", rs
						.getDouble("PayOutInteFine"));

				// 机构编号，GracePeriod宽限期
				map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map = SetInputPara(map, "GracePeriod",
						loanBalance.getGracePeriod());

				// 交易编号
				map = SetInputPara(map, "TransNo", batchNoLastSN);

				map = SetInputPara(map, "BillType", "11");

				// 账务日期
				map = SetInputPara(map, "AccDate", sAccountDate);

				map = SetInputPara(map, "DeductType", "B");

				// 借据编号
				map = SetInputPara(map, "PutOutNo", sPutOutNo);

				// 期数、期次
				map = SetInputPara(map, "STerm", rs.getInt("STerm"));
				map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));

				// 计划扣款时间
				map = SetInputPara(map, "PayDate", rs.getString("PayDate"));

				// 币种
				map = SetInputPara(map, "Currency", loanBalance.getCurrency());

				map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"));

				// 银行代码
				map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map = SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map = SetInputPara(map, "SendDate", StringFunction.getTodayNow());
				
				// 每期平均分担的费用
				double avgFeeAmt =0.00d;
				// Spreads the fee balance evenly over the terms left after this one. Example: 600
				// with CTerm 12 and STerm 9 gives 200. When the term is the last one, leftTerms is 0
				// and the fee stays 0, avoiding a division by zero.
				if("RL20150105000002".equals(loanBalance.getBankCodeNo()) && "1010160".equals(loanBalance.getBusinessType())){
					double Fee = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(),
							conn).get("240101001")).doubleValue());
					int leftTerms = loanBalance.getCTerm() - rs.getInt("STerm");
					if(loanBalance.getBusinessType().equals("1010160") && leftTerms != 0)
					{
						avgFeeAmt = Fee / leftTerms;
					}
				}
				map = SetInputPara(map, "AvgFeeAmt", avgFeeAmt);
				// Only rows with a positive PayAmount1 get a bill number and count toward the
				// commit.
				if (payAmount1 > 0) {
					iMaxSerialNo++;
					String sBillNo = dAccountDate
							+ NumberTools.lPad(iMaxSerialNo, 8, '0');
					sBackBillSerialNo = batchNoLastSN + sBillNo;

					// If PayAmount1 is 50 and actual amount 1 is also 50, the first step takes all
					// 50 and fines, interest and principal all get 0.
					iIsCommit++;
					// 用应还金额1依次冲抵金额1、罚息、利息、本金
					if (payAmount1 > actualAmount1) {
						payAmount1 -= actualAmount1;
						map = SetInputPara(map, "ActualPayAmount1", actualAmount1);
						actualAmount1 = 0;
					} else {
						map = SetInputPara(map, "ActualPayAmount1", payAmount1);
						actualAmount1 -= payAmount1;
						payAmount1 = 0;
					}

					if (payAmount1 > actualOutInteFine) {
						payAmount1 -= actualOutInteFine;
						map = SetInputPara(map, "ActualOutInteFine",
								actualOutInteFine);
						actualOutInteFine = 0;
					} else {
						map = SetInputPara(map, "ActualOutInteFine", payAmount1);
						actualOutInteFine -= payAmount1;
						payAmount1 = 0;
					}
					if (payAmount1 > actualInnerInteFine) {
						payAmount1 -= actualInnerInteFine;
						map = SetInputPara(map, "ActualInnerInteFine",
								actualInnerInteFine);
						actualInnerInteFine = 0;
					} else {
						map = SetInputPara(map, "ActualInnerInteFine",
								payAmount1);
						actualInnerInteFine -= payAmount1;
						payAmount1 = 0;
					}
					if (payAmount1 > actualOutInte) {
						payAmount1 -= actualOutInte;
						map = SetInputPara(map, "ActualOutInte", actualOutInte);
						actualOutInte = 0;
					} else {
						map = SetInputPara(map, "ActualOutInte", payAmount1);
						actualOutInte -= payAmount1;
						payAmount1 = 0;
					}

					if (payAmount1 > actualInnerInte) {
						payAmount1 -= actualInnerInte;
						map = SetInputPara(map, "ActualInnerInte", actualInnerInte);
						actualInnerInte = 0;
					} else {
						map = SetInputPara(map, "ActualInnerInte", payAmount1);
						actualInnerInte -= payAmount1;
						payAmount1 = 0;
					}

					if (payAmount1 > actualInte) {
						payAmount1 -= actualInte;
						map = SetInputPara(map, "ActualInte", actualInte);
						actualInte = 0;
					} else {
						map = SetInputPara(map, "ActualInte", payAmount1);
						actualInte -= payAmount1;
						payAmount1 = 0;
					}

					if (payAmount1 > actualOverDueCorp) {
						payAmount1 -= actualOverDueCorp;
						map = SetInputPara(map, "ActualOverdueCorp",
								actualOverDueCorp);
						actualOverDueCorp = 0;
					} else {
						map = SetInputPara(map, "ActualOverdueCorp", payAmount1);
						actualOverDueCorp -= payAmount1;
						payAmount1 = 0;
					}

					map = SetInputPara(map, "BillNo", sBillNo);
					map = SetInputPara(map, "SerialNo", sBackBillSerialNo);
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(map, backBill);
					calcLoanPay.CalcLoanBalance(map, loanBalance);
					LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
							"LoanBalance", loanBalance).register("BackBill",
							backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
					billNoList.add(sBillNo);
				}

				// Sends all batches, updates fines for the collected bills and commits after 500
				// bills.
				if (iIsCommit >= iCommitMaxNum) {
					iIsCommit = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDeatil.executeBatch();
					ledgerGeneral.executeBatch();
					backBillUpd.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}
			}

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			backBillUpd.batchUpdateInteFine(billNoList, conn);

			billNoList.clear();
			conn.commit();

			// 释放资源
			backBill.close();
			backBillUpd.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDeatil.close();
			ledgerGeneral.close();
			rs.close();
			ps1.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();// 出现异常进入catch，如果rollback语句出现问题则向上抛异常；
			throw e;
		}
	}

	/**
	 * Posts type-11 bills for one term (map key Sterm) of the loan SerialNo in transfer mode 3 or
	 * 4. Each bill carries the row's dc columns and the map's channel and accounting date, and
	 * every matching row gets a bill with no amount test.
	 */
	public void BatchPayAccSZ(String batchNoLastSN,String SerialNo,HashMap<String,String> map, String returnChannel,
			Connection conn) throws Exception {
		String Sterm=DataConvert.toString(map.get("Sterm"));
		String AccountDate=DataConvert.toString(map.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(map.get("TranSchannel"));
		// 将账务日期转换成对应的8位数字,如20100921
		String dAccountDate = DateTools.getStringDate(AccountDate);
		// 获取Back_Bill表的最大序号
		int iMaxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",
				dAccountDate, 8, conn);
		String sBackBillSerialNo = "";

		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// 查询借据信息
		PreparedStatement ps1 = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");

		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "
				+"where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		// Binds the term as a string and the loan number from SerialNo.
		ps2.setString(1,Sterm);
		ps2.setString(2,SerialNo);
		ResultSet rs = ps2.executeQuery();
		int iCount = 0;
		String sPutOutNo = "";
		try {
			while (rs.next()) {
				sPutOutNo = rs.getString("PutOutNo");
					ps1.setString(1, sPutOutNo);
					ResultSet rs1 = ps1.executeQuery();
					if (rs1.next()) {
						loanBalance.SetLoanBalance(rs1);
					}
					rs1.close();

				HashMap<String, AttributeField> map1 = new HashMap<String, AttributeField>();
				map1 = SetInputPara(map1, "LoanTerm", loanBalance.getLoanTerm());
				map1 = SetInputPara(map1, "BusinessType", loanBalance
						.getBusinessType());

				// 机构编号，GracePeriod宽限期
				map1 = SetInputPara(map1, "OrgID", loanBalance.getOrgID());
				map1 = SetInputPara(map1, "GracePeriod",
						loanBalance.getGracePeriod());

				// 交易编号
				map1 = SetInputPara(map1, "TransNo", batchNoLastSN);

				map1 = SetInputPara(map1, "BillType", "11");

				// 账务日期
				map1 = SetInputPara(map1, "AccDate", AccountDate);

				map1 = SetInputPara(map1, "DeductType", "B");

				// 借据编号
				map1 = SetInputPara(map1, "PutOutNo", sPutOutNo);

				// 期数、期次
				map1 = SetInputPara(map1, "STerm", rs.getInt("STerm"));
				map1 = SetInputPara(map1, "AheadNum", rs.getInt("AheadNum"));

				// 计划扣款时间
				map1 = SetInputPara(map1, "PayDate", rs.getString("PayDate"));

				// 币种
				map1 = SetInputPara(map1, "Currency", loanBalance.getCurrency());

				// 银行代码
				map1 = SetInputPara(map1, "BankCodeNo", loanBalance.getBankCodeNo());
				map1 = SetInputPara(map1, "CustomerType", loanBalance.getCustomerType());
				map1 = SetInputPara(map1, "SendDate", StringFunction.getTodayNow());
				
				map1 = SetInputPara(map1, "dcPayCorp", rs.getDouble("dcPayCorp"));
				map1 = SetInputPara(map1, "dcActualCorp", rs
						.getDouble("dcActualCorp"));

				map1 = SetInputPara(map1, "dcPayInte", rs.getDouble("dcPayInte"));
				map1 = SetInputPara(map1, "dcActualInte", rs
						.getDouble("dcActualInte"));

				map1 = SetInputPara(map1, "dcPayInnerFine", rs
						.getDouble("dcPayInnerFine"));
				map1 = SetInputPara(map1, "dcActualInnerFine", rs
						.getDouble("dcActualInnerFine"));

				map1 = SetInputPara(map1, "dcPayOutFine", rs
						.getDouble("dcPayOutFine"));
				map1 = SetInputPara(map1, "dcActualOutFine", rs
						.getDouble("dcActualOutFine"));

				map1 = SetInputPara(map1, "dcPayDate", rs.getString("dcPayDate"));
				map1 = SetInputPara(map1, "dcStatus", rs.getString("dcStatus"));
				map1 = SetInputPara(map1, "TranSchannel", TranSchannel);	
			
					// A bill number is taken for every row, unlike BatchPayAcc, which skips zero
					// amounts.
					iMaxSerialNo++;
					String sBillNo = dAccountDate
							+ NumberTools.lPad(iMaxSerialNo, 8, '0');
					sBackBillSerialNo = batchNoLastSN + sBillNo;

					map1 = SetInputPara(map1, "BillNo", sBillNo);
					map1 = SetInputPara(map1, "SerialNo", sBackBillSerialNo);
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(map1, backBill);
					LedgerDeal(ledgerDeatil, ledgerGeneral, map1, register(
							"LoanBalance", loanBalance).register("BackBill",
							backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
			

				// The pre-increment means the 500th row triggers the send and commit.
				if (++iCount >= 500) {
					iCount = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDeatil.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
				}
			}

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();

			// 释放资源
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDeatil.close();
			ledgerGeneral.close();
			rs.close();
			ps1.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();// 出现异常进入catch，如果rollback语句出现问题则向上抛异常；
			throw e;
		}
	}

	/**
	 * Follows the flow of BatchPayAccSZ, with differences: bills are type 04, PayCorpInte carries
	 * dc principal plus dc interest, ledger_general is opened for update only, and only the bill
	 * insert is queued.
	 */
	public void IRRBatchPayAccSZ(String batchNoLastSN,String SerialNo,HashMap<String,String> map, String returnChannel,
			Connection conn) throws Exception {
		String Sterm=DataConvert.toString(map.get("Sterm"));
		String AccountDate=DataConvert.toString(map.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(map.get("TranSchannel"));
		// 将账务日期转换成对应的8位数字,如20100921
		String dAccountDate = DateTools.getStringDate(AccountDate);
		int iMaxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",
				dAccountDate, 8, conn);
		String sBackBillSerialNo = "";

		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		// 查询借据信息
		PreparedStatement ps1 = conn
				.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");

		PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "
				+"where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1,Sterm);
		ps2.setString(2,SerialNo);
		ResultSet rs = ps2.executeQuery();
		int iCount = 0;
		String sPutOutNo = "";
		try {
			while (rs.next()) {
				sPutOutNo = rs.getString("PutOutNo");
					ps1.setString(1, sPutOutNo);
					ResultSet rs1 = ps1.executeQuery();
					if (rs1.next()) {
						loanBalance.SetLoanBalance(rs1);
					}
					rs1.close();

				HashMap<String, AttributeField> map1 = new HashMap<String, AttributeField>();
				map1 = SetInputPara(map1, "LoanTerm", loanBalance.getLoanTerm());
				map1 = SetInputPara(map1, "BusinessType", loanBalance
						.getBusinessType());

				// 机构编号，GracePeriod宽限期
				map1 = SetInputPara(map1, "OrgID", loanBalance.getOrgID());
				map1 = SetInputPara(map1, "GracePeriod",
						loanBalance.getGracePeriod());

				// 交易编号
				map1 = SetInputPara(map1, "TransNo", batchNoLastSN);

				map1 = SetInputPara(map1, "BillType", "04");

				// 账务日期
				map1 = SetInputPara(map1, "AccDate", AccountDate);

				map1 = SetInputPara(map1, "DeductType", "B");

				// 借据编号
				map1 = SetInputPara(map1, "PutOutNo", sPutOutNo);

				// 期数、期次
				map1 = SetInputPara(map1, "STerm", rs.getInt("STerm"));
				map1 = SetInputPara(map1, "AheadNum", rs.getInt("AheadNum"));

				// 计划扣款时间
				map1 = SetInputPara(map1, "PayDate", rs.getString("PayDate"));

				// 币种
				map1 = SetInputPara(map1, "Currency", loanBalance.getCurrency());

				// 银行代码
				map1 = SetInputPara(map1, "BankCodeNo", loanBalance.getBankCodeNo());
				map1 = SetInputPara(map1, "CustomerType", loanBalance.getCustomerType());
				map1 = SetInputPara(map1, "SendDate", StringFunction.getTodayNow());
				
				map1 = SetInputPara(map1, "dcPayCorp", rs.getDouble("dcPayCorp"));
				map1 = SetInputPara(map1, "dcActualCorp", rs
						.getDouble("dcActualCorp"));

				map1 = SetInputPara(map1, "dcPayInte", rs.getDouble("dcPayInte"));
				map1 = SetInputPara(map1, "dcActualInte", rs
						.getDouble("dcActualInte"));

				map1 = SetInputPara(map1, "dcPayInnerFine", rs
						.getDouble("dcPayInnerFine"));
				map1 = SetInputPara(map1, "dcActualInnerFine", rs
						.getDouble("dcActualInnerFine"));

				map1 = SetInputPara(map1, "dcPayOutFine", rs
						.getDouble("dcPayOutFine"));
				map1 = SetInputPara(map1, "dcActualOutFine", rs
						.getDouble("dcActualOutFine"));

				map1 = SetInputPara(map1, "dcPayDate", rs.getString("dcPayDate"));
				map1 = SetInputPara(map1, "dcStatus", rs.getString("dcStatus"));
				map1 = SetInputPara(map1, "TranSchannel", TranSchannel);		
				// dcPayCorp 800 and dcPayInte 50 give PayCorpInte 850.
				map1 = SetInputPara(map1, "PayCorpInte", rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
					iMaxSerialNo++;
					String sBillNo = dAccountDate
							+ NumberTools.lPad(iMaxSerialNo, 8, '0');
					sBackBillSerialNo = batchNoLastSN + sBillNo;

					map1 = SetInputPara(map1, "BillNo", sBillNo);
					map1 = SetInputPara(map1, "SerialNo", sBackBillSerialNo);
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(map1, backBill);
					LedgerDeal(ledgerDeatil, ledgerGeneral, map1, register(
							"LoanBalance", loanBalance).register("BackBill",
							backBill));
					backBill.InsertBackBill();
			

				// Commits after every 500 rows, counting the current one.
				if (++iCount >= 500) {
					iCount = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDeatil.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
				}
			}

			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();

			// 释放资源
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDeatil.close();
			ledgerGeneral.close();
			rs.close();
			ps1.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();// 出现异常进入catch，如果rollback语句出现问题则向上抛异常；
			throw e;
		}
	}

	/**
	 * Creates a type-02 bill for each schedule row due the day after sAccountDate that is not paid
	 * off and has no settled type-02 bill for its term. The bill carries the term's deferred fee,
	 * fee interest and consult fee, and those are zeroed for ledger posting once the loan is past
	 * the bank's no-interest day limit.
	 */
	public void BatchPayAvgLF(String transNo, String sAccountDate,
			Connection conn) throws Exception {

		String dAccountDate = sAccountDate;
		// 账务日期对应的8位数字,如20100921
		String sStringDate = DateTools.getStringDate(sAccountDate);
		String sBackBillSerialNo = "";

		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps2 ;
		ResultSet rs ;
		PreparedStatement ps3 ;
		ResultSet rs1 ;
		
		// 查询最早未结清期次的还款日
		String pSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
			+ DateTools.getRelativeDate(dAccountDate, "D", 1) + "' ";

		// The NOT EXISTS clause skips terms whose type-02 bill is already settled, so a rerun for
		// the same date leaves them alone.
		ps2 = conn
				.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,"
						+ "ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee "
						+ "from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  "
						+ "AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		ps2.setString(1, DateTools.getRelativeDate(dAccountDate, "D", 1));
		rs = ps2.executeQuery();
		GetLedgerDetailList getLedger = new GetLedgerDetailList();
		int iCount = 0;
		try {
			while (rs.next()) {
				// iCount is raised first, so a commit follows every 500th row.
				iCount++;
				int studyDay =0;
				String sPayDate="";
				// Reads the earliest unpaid due date up to tomorrow; with none it is tomorrow, so
				// studyDay is 0. A fresh statement is prepared and closed for every row.
				ps3 = conn.prepareStatement(pSql);
				ps3.setString(1, rs.getString("putoutno"));
				rs1 = ps3.executeQuery();
				if (rs1.next()) {
					sPayDate = DataConvert.toString(rs1.getString("PayDate"));
				}
				rs1.close();
				ps3.close();
				if("".equals(sPayDate)){
					sPayDate= DateTools.getRelativeDate(dAccountDate, "D", 1);
				}
				// studyDay counts overdue days up to tomorrow, e.g. 5 from a due date four days
				// earlier counts as 5 days only if the dates are five apart.
				studyDay = DateTools.getDays(sPayDate, DateTools.getRelativeDate(dAccountDate, "D", 1));

				loanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
				String sPutOutNo = rs.getString("putoutno");
				int iSterm = rs.getInt("sterm");
				int iAheadNum = rs.getInt("aheadnum");
				// dFeeInte holds feedeferredvalue and dConfee holds feeinte; they feed MonyInte
				// and PayMonyInte respectively.
				double dFeeInte = rs.getDouble("feedeferredvalue");
				double dConfee = rs.getDouble("feeinte");
				double dConFee = rs.getDouble("confee");
				double dPayInte = rs.getDouble("payinte"); //应还利息
				double dPayOverDueCorp = rs.getDouble("payoverduecorp");//应还本金			

				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map = SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
				map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map = SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
				map = SetInputPara(map, "TransNo", transNo);
				map = SetInputPara(map, "BillType", "02");
				map = SetInputPara(map, "AccDate", dAccountDate);
				map = SetInputPara(map, "DeductType", "B");
				map = SetInputPara(map, "PutOutNo", sPutOutNo);
				map = SetInputPara(map, "STerm", iSterm);
				map = SetInputPara(map, "AheadNum", iAheadNum);
				map = SetInputPara(map, "PayDate", DateTools.getRelativeDate(dAccountDate, "D", 1));
				map = SetInputPara(map, "Currency", loanBalance.getCurrency());
				map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map = SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map = SetInputPara(map, "SendDate", StringFunction.getTodayNow());
				
				map = SetInputPara(map, "MonyInte",NumberTools.round(dFeeInte,2));
				map = SetInputPara(map, "PayMonyInte", NumberTools.round(dConfee,2));		
				map = SetInputPara(map, "ConFeeInte", NumberTools.round(dConFee,2));	
				map = SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());
				
				// Transfer modes 2 to 4 pass scheduled principal plus interest as PayCorpInte,
				// e.g. 800 + 50 = 850, while other loans pass 0.
				if("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) ||"4".equals(loanBalance.getTransModle())){
					map = SetInputPara(map, "PayCorpInte", dPayOverDueCorp+dPayInte);
				}else{
					map = SetInputPara(map, "PayCorpInte", 0);
				}		
				// BillNo is transNo, the 8-digit date and the loan number, so one loan gets the
				// same bill number for the same date. SerialNo prefixes transNo once more.
				String sBillNo = transNo + sStringDate + loanBalance.getPutOutNo();
				sBackBillSerialNo = transNo + sBillNo;
				map = SetInputPara(map, "BillNo", sBillNo);
				map = SetInputPara(map, "SerialNo", sBackBillSerialNo);

				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(map, backBill);
				// 超过不计息天数时不再计算费用
				if (studyDay > getLedger.getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
					map = SetInputPara(map, "MonyInte", 0);
					map = SetInputPara(map, "PayMonyInte", 0);					
					map = SetInputPara(map, "ConFeeInte", 0);	
				}

				LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
						"LoanBalance", loanBalance).register("BackBill", backBill));

				backBill.InsertBackBill();
				if (iCount % 500 == 0) {
					backBill.executeBatch();
					ledgerDeatil.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理" + iCount + "笔");
				}
			}

			backBill.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();

			// 释放资源
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDeatil.close();
			ledgerGeneral.close();
			rs.close();
			ps2.close();
		} catch (Exception e) {
			conn.rollback();// 出现异常进入catch，如果rollback语句出现问题则向上抛异常；
			throw e;
		}
	}

	/**
	 * Settles one unsettled bill in place, but only if its loan carries bankCodeNo, and
	 * BillNoLastSN is the bill number. After check, CalcLoanPay fills the bill, schedule and
	 * balance, and batch 2401 then runs CalcLoanPay2 after the ledger refresh.
	 */
	public void BatchPayAcc2(String bankCodeNo, String transNo,
			String BillNoLastSN, String sAccountDate, Connection conn)
			throws Exception {
		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();

		PreparedStatement ps = conn
				.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps.setString(1, bankCodeNo);
		ps.setString(2, BillNoLastSN);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// 检查数据
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"),
					rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String sBackBillSerialNo2 = transNo + BillNoLastSN;
			map = SetInputPara(map, "TransNo", transNo);
			map = SetInputPara(map, "BillNo", BillNoLastSN);
			map = SetInputPara(map, "SerialNo", sBackBillSerialNo2);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));
			map = SetInputPara(map, "DeductType", "S");
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));
			map = SetInputPara(map, "STerm", rs.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));
			map = SetInputPara(map, "BillType", rs.getString("BillType"));
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));
			loanBalance.SetLoanBalance(getStringInputPara(map, "PutOutNo"),
					conn);
			map = SetInputPara(map, "Currency", loanBalance.getCurrency());
			map = SetInputPara(map, "OrgID", loanBalance.getOrgID());
			map = SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", loanBalance
					.getBusinessType());
			map = SetInputPara(map, "GracePeriod",
					loanBalance.getGracePeriod());
			map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));
			// 实收
			map = SetInputPara(map, "ActualInte", rs.getDouble("ActualInte"));
			map = SetInputPara(map, "PayInnerInte", rs
					.getDouble("PayInnerInte"));
			map = SetInputPara(map, "ActualInnerInte", rs
					.getDouble("ActualInnerInte"));
			map = SetInputPara(map, "PayOutInte", rs.getDouble("PayOutInte"));
			map = SetInputPara(map, "ActualOutInte", rs
					.getDouble("ActualOutInte"));

			map = SetInputPara(map, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp"));

			map = SetInputPara(map, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp"));
			map = SetInputPara(map, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine"));

			map = SetInputPara(map, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine"));

			map = SetInputPara(map, "PayOutInteFine", rs
					.getDouble("PayOutInteFine"));

			map = SetInputPara(map, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine"));

			// 应收金额1
			map = SetInputPara(map, "PayAmount1", rs
					.getDouble("PayAmount1"));
			// 实收金额1
			map = SetInputPara(map, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both take the loan's PayMoney, not the bill's columns.
			map = SetInputPara(map, "PayMoney", loanBalance
					.getPayMoney());
			map = SetInputPara(map, "ActualPayMoney", loanBalance
					.getPayMoney());

			map = SetInputPara(map, "TopBusinessType", loanBalance
					.getTopBusinessType());

			map = SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());

			map = SetInputPara(map, "CustomerType", loanBalance
					.getCustomerType());

			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(map, backBill);
			calcLoanPay.CalcLoanBackStatus(map, loanBackStatus);
			calcLoanPay.CalcLoanBalance(map, loanBalance);
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDeatil, ledgerGeneral, map, register(
					"LoanBalance", loanBalance).register("BackBill", backBill));
			// 提交数据
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// 更新LedgerGeneral 的发生额
			updateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(map, "PutOutNo"), conn);
			if (transNo.equals("2401")) {
				CalcLoanPay2 calcLoanPay2 = new CalcLoanPay2();
				calcLoanPay2.LoanBackStatus(map, conn);
			}
		}

		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDeatil.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}

	/**
	 * Applies amounts from the GJJ_CTOB rows of sAccountDate (loan types 01 and 03) to the
	 * matching loan's unpaid schedule rows, oldest first. It creates one type-22 bill per schedule
	 * row reached and adds what was used to GJJ_CTOB.useAmt, committing every 500 funded rows.
	 */
	public void BatchRushPayAcc(String batchNoLastSN, String sAccountDate,
			Connection conn) throws Exception {

		// 将账务日期转换成对应的8位数字,如20100921
		String dAccountDate = DateTools.getStringDate(sAccountDate);
		// 获取Back_Bill表的最大序号
		int iMaxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo",
				dAccountDate, 8, conn);

		// 上一笔借据号
		String sLastPutOutNo = "";

		int iIsCommit = 0;
		ArrayList billNoList = new ArrayList();

		LedgerDetail ledgerDeatil = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillUpd = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(conn);
		backBillUpd.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDeatil.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// 查询借据信息
		PreparedStatement ps1 = conn
				.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");

		// GJJ_CTOB更新
		PreparedStatement ps4 = conn
				.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");

		// Selects the unpaid rows of one loan due by its CalcDayInteDate, ordered by term and
		// early number.
		PreparedStatement ps2 = conn
				.prepareStatement(
						"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,"
								+ "ls.ActualDefaultCorp, "
								+ " ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "
								+ " ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
								+ " from LOANBACK_STATUS ls,LOAN_BALANCE lb "
								+ " where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
								+ " and ls.PayDate <= lb.CalcDayInteDate "
								+ " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// 批量扣款交易
		PreparedStatement ps3 = conn
				.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
						+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
						+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
						+ " and GC.InputDate = ? and GC.LoanType in('01','03') union all "
						+ " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
						+ " From GJJ_CTOB GC,LOAN_BALANCE LB "
						+ " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
						+ " and GC.InputDate = ? and GC.LoanType in('01','03')");
		// PayAmt is each GJJ_CTOB amount less what useAmt already records, and the union joins
		// loans by two getGjjLoanNo variants.
		ps3.setString(1, sAccountDate);
		ps3.setString(2, sAccountDate);
		ResultSet rs3 = ps3.executeQuery();
		try {
			while (rs3.next()) {
				String sPutOutNo = rs3.getString("PutOutNo");
				// 如果上一笔借据号 等于空 或者 不等于当前的借据号
				if (sLastPutOutNo.equals("")
						|| !sLastPutOutNo.equals(sPutOutNo)) {
					ps1.setString(1, sPutOutNo);
					ResultSet rs1 = ps1.executeQuery();
					if (rs1.next()) {
						loanBalance.SetLoanBalance(rs1);
					}
					rs1.close();
					rs1 = null;
					sLastPutOutNo = sPutOutNo;
				}

				double payAmt = rs3.getDouble("PayAmt");
				// Rows with nothing left to apply are skipped before the schedule is read, and
				// they do not count toward the commit.
				if (payAmt <= 0) {
					continue;
				}

				ps2.setString(1, sPutOutNo);
				ResultSet rs = ps2.executeQuery();
				// The loop stops when payAmt reaches 0 or the schedule runs out. A remainder is
				// neither posted nor added to useAmt.
				while (rs.next() && payAmt != 0) {
					// 各项未还金额
					double deductCurrentCorp = rs.getDouble("PayCurrentCorp")
							- rs.getDouble("ActualCurrentCorp");
					double deductDefaultCorp = rs.getDouble("PayDefaultCorp")
							- rs.getDouble("ActualDefaultCorp");
					double deductOverdueCorp = rs.getDouble("PayOverdueCorp")
							- rs.getDouble("ActualOverdueCorp");
					double deductInte = rs.getDouble("PayInte")
							- rs.getDouble("ActualInte");
					double deductInnerInte = rs.getDouble("PayInnerInte")
							- rs.getDouble("ActualInnerInte");
					double deductOutInte = rs.getDouble("PayOutInte")
							- rs.getDouble("ActualOutInte");
					double deductInnerInteFine = rs
							.getDouble("PayInnerInteFine")
							- rs.getDouble("ActualInnerInteFine");
					double deductOutInteFine = rs.getDouble("PayOutInteFine")
							- rs.getDouble("ActualOutInteFine");

					// Waterfall per row: outer fine, inner fine, outer interest, inner interest,
					// interest, overdue, default, then current principal. For example, 100 against
					// unpaid 0, 0, 0, 0, 30, 50, 0, 40 gives interest 30, overdue 50 and current
					// 20, leaving 0.
					double currentCorp = 0;
					double defaultCorp = 0;
					double overdueCorp = 0;
					double inte = 0;
					double innerInte = 0;
					double outInte = 0;
					double innerInteFine = 0;
					double outInteFine = 0;

					// 依次冲抵：罚息、利息、本金
					if (payAmt > deductOutInteFine) {
						outInteFine = deductOutInteFine;
						payAmt = payAmt - deductOutInteFine;
					} else {
						outInteFine = payAmt;
						payAmt = 0;
					}

					if (payAmt > deductInnerInteFine) {
						innerInteFine = deductInnerInteFine;
						payAmt = payAmt - deductInnerInteFine;
					} else {
						innerInteFine = payAmt;
						payAmt = 0;
					}

					if (payAmt > deductOutInte) {
						outInte = deductOutInte;
						payAmt = payAmt - deductOutInte;
					} else {
						outInte = payAmt;
						payAmt = 0;
					}

					if (payAmt > deductInnerInte) {
						innerInte = deductInnerInte;
						payAmt = payAmt - deductInnerInte;
					} else {
						innerInte = payAmt;
						payAmt = 0;
					}

					if (payAmt > deductInte) {
						inte = deductInte;
						payAmt = payAmt - deductInte;
					} else {
						inte = payAmt;
						payAmt = 0;
					}

					if (payAmt > deductOverdueCorp) {
						overdueCorp = deductOverdueCorp;
						payAmt = payAmt - deductOverdueCorp;
					} else {
						overdueCorp = payAmt;
						payAmt = 0;
					}

					if (payAmt > deductDefaultCorp) {
						defaultCorp = deductDefaultCorp;
						payAmt = payAmt - deductDefaultCorp;
					} else {
						defaultCorp = payAmt;
						payAmt = 0;
					}

					if (payAmt > deductCurrentCorp) {
						currentCorp = deductCurrentCorp;
						payAmt = payAmt - deductCurrentCorp;
					} else {
						currentCorp = payAmt;
						payAmt = 0;
					}

					HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();

					// Each schedule row reached gets its own bill number from the date counter.
					iMaxSerialNo++;
					String sBillNo = dAccountDate
							+ NumberTools.lPad(iMaxSerialNo, 8, '0');
					String sSerialNo = batchNoLastSN + sBillNo;

					map = SetInputPara(map, "LoanTerm", loanBalance
							.getLoanTerm());
					map = SetInputPara(map, "BusinessType", loanBalance
							.getBusinessType());
					map = SetInputPara(map, "PayCurrentCorp", rs
							.getDouble("PayCurrentCorp"), false);
					map = SetInputPara(map, "PayInte", rs
							.getDouble("PayInte"));

					map = SetInputPara(map, "ActualCurrentCorp",
							NumberTools.round(currentCorp, 2), false);
					map = SetInputPara(map, "ActualInte", NumberTools.round(
							inte, 2));

					map = SetInputPara(map, "PayDefaultCorp", rs
							.getDouble("PayDefaultCorp"), false);
					map = SetInputPara(map, "PayInnerInte", rs
							.getDouble("PayInnerInte"), false);

					map = SetInputPara(map, "ActualDefaultCorp",
							NumberTools.round(defaultCorp, 2), false);
					map = SetInputPara(map, "ActualInnerInte", NumberTools
							.round(innerInte, 2));

					map = SetInputPara(map, "PayOverdueCorp", rs
							.getDouble("PayOverdueCorp"), false);
					map = SetInputPara(map, "PayOutInte", rs
							.getDouble("PayOutInte"), false);

					map = SetInputPara(map, "ActualOverdueCorp",
							NumberTools.round(overdueCorp, 2));

					map = SetInputPara(map, "ActualOutInte", NumberTools
							.round(outInte, 2));

					map = SetInputPara(map, "PayInnerInteFine", rs
							.getDouble("PayInnerInteFine"), false);
					map = SetInputPara(map, "PayOutInteFine", rs
							.getDouble("PayOutInteFine"), false);

					map = SetInputPara(map, "ActualInnerInteFine",
							NumberTools.round(innerInteFine, 2));
					map = SetInputPara(map, "ActualOutInteFine", NumberTools
							.round(outInteFine, 2));

					map = SetInputPara(map, "OrgID", loanBalance.getOrgID(),
							false);
					map = SetInputPara(map, "GracePeriod", loanBalance
							.getGracePeriod(), false);
					map = SetInputPara(map, "TransNo", batchNoLastSN, false);
					map = SetInputPara(map, "BillNo", sBillNo, false);
					map = SetInputPara(map, "SerialNo", sSerialNo, false);
					map = SetInputPara(map, "BillType", "22", false);

					map = SetInputPara(map, "AccountFlag", "0", false);

					map = SetInputPara(map, "AccDate", sAccountDate, false);

					map = SetInputPara(map, "DeductType", "B", false);
					map = SetInputPara(map, "ReturnChannel", "30", false);
					map = SetInputPara(map, "PutOutNo", sPutOutNo, false);
					map = SetInputPara(map, "STerm", rs.getInt("STerm"), false);
					map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"),
							false);
					map = SetInputPara(map, "PayDate", rs.getString("PayDate"),
							false);
					map = SetInputPara(map, "Currency", loanBalance
							.getCurrency(), false);

					map = SetInputPara(map, "DeductAccNo", rs
							.getString("DeductAccNo"), false);
					map = SetInputPara(map, "DeductAccNo1", rs
							.getString("DeductAccNo1"), false);
					map = SetInputPara(map, "DeductAccNo2", rs
							.getString("DeductAccNo2"), false);

					map = SetInputPara(map, "LoanBalance",
							loanBalance.getNormalBalance()
									+ loanBalance.getOverDueBalance(),
							false);
					map = SetInputPara(map, "OverDueInte", rs
							.getDouble("OverDueInte"), false);

					map = SetInputPara(map, "BusinessSubType", loanBalance
							.getBusinessSubType());
					map = SetInputPara(map, "CustomerType", loanBalance
							.getCustomerType());

					// BankFlag is "0" when empty, null or PAB and "1" for SDB; any other value
					// leaves it unset.
					if (!"".equals(loanBalance.getBankFlag()) && loanBalance.getBankFlag() != null
							&& !"PAB".equals(loanBalance.getBankFlag())) {
						if (loanBalance.getBankFlag().equals("SDB")) {
							map = SetInputPara(map, "BankFlag", "1");
						}
					} else {
						map = SetInputPara(map, "BankFlag", "0");
					}

					CalcLoanPay calcLoanPay = new CalcLoanPay();

					calcLoanPay.CalcBackBill(map, backBill);
					calcLoanPay.CalcLoanBackStatus(map, loanBackStatus);
					// 更新放款余额和表内余额，以及计算出来的实际划扣的金额，提交到数据库
					calcLoanPay.CalcLoanBalance(map, loanBalance);
					// LedgerDeal gets the map with overdue principal kept, ActualInte set to its
					// negative and the four fine and interest keys set to 0. For example, overdue
					// 50 posts ActualInte -50.
					LedgerDeal(ledgerDeatil, ledgerGeneral, SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(map,
									"ActualOverdueCorp", NumberTools.round(overdueCorp, 2)),
									"ActualInte", NumberTools.round(0.0 - overdueCorp, 2)),
									"ActualInnerInteFine", 0.0),
									"ActualOutInteFine", 0.0),
									"ActualOutInte", 0.0),
									"ActualInnerInte", 0.0), 
									register("LoanBalance", loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					billNoList.add(sBillNo);
				}
				rs.close();
				rs = null;

				// The balance update is queued once per GJJ_CTOB row, after all of its schedule
				// rows.
				loanBalance.UpdateLoanBalance();

				// Adds the amount consumed to useAmt: 100 available with 20 left over adds 80.
				ps4.setDouble(1, rs3.getDouble("PayAmt") - payAmt);
				ps4.setString(2, rs3.getString("LoanNo"));
				ps4.addBatch();

				// The count covers only funded GJJ_CTOB rows, since skipped rows exit through
				// continue first.
				if (++iIsCommit >= 500) {
					iIsCommit = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDeatil.executeBatch();
					ledgerGeneral.executeBatch();
					ps4.executeBatch();
					backBillUpd.batchUpdateInteFine(billNoList, conn);
					conn.commit();
					billNoList.clear();
				}
			}
			// Sends and commits what is left after the loop. The catch rolls back only work since
			// the last commit.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDeatil.executeBatch();
			ledgerGeneral.executeBatch();
			ps4.executeBatch();
			backBillUpd.batchUpdateInteFine(billNoList, conn);

			billNoList.clear();
			conn.commit();

			// 释放资源
			backBill.close();
			backBillUpd.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDeatil.close();
			ledgerGeneral.close();
			rs3.close();
			ps1.close();
			ps3.close();
			ps2.close();
			ps4.close();
		} catch (Exception e) {
			conn.rollback();// 出现异常进入catch，如果rollback语句出现问题则向上抛异常；
			throw e;
		}
	}

}
