/*
 * Posts loan repayments, prepayments, fee collections and batch deductions to the loan accounting
 * tables. Each handler reads a source row, which may be a Back_Bill bill, a Deduct_Data row, a
 * loanback_status term or a GJJ_CTOB row, and loads the loan into a LoanBalance. It then fills a
 * HashMap of AttributeField values through SetInputPara and hands that map to CalcLoanPay,
 * CalcAheadPay or CalcLoanPay2, which fill BackBill, LoanBackStatus and LoanBalance objects. The
 * handlers open those objects' statements first, queue inserts or updates, and call LedgerDeal
 * with the objects registered as "LoanBalance" and "BackBill". They then execute the batches, and
 * most single-bill handlers finish with HandLedgerGeneral for the loan. check and checkBalance let
 * a handler throw before anything is queued, while the batch methods commit every 500 rows, bills
 * or loans and roll the connection back on any exception.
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
 * 还款相关交易处理
 */
public class TransPayHandPrePayConFee_250301 extends TransProvider implements TransactionImpl {
	/**
	 * The input string and the attributes pool are not read. A call through TransactionImpl always
	 * ends in HandPrePayConFee, so the consult-fee prepayment path is all that this entry point
	 * does.
	 */
	@Override
	public void execute(String sTransNo, String sBillNo, String sInput, String sMessageNo,
			ASValuePool attributes, Connection connection) throws Exception {
		// sMessageNo is passed in the sRemark position.
		HandPrePayConFee(sTransNo, sBillNo, sMessageNo, connection);
	}
	
	//复核检查：无匹配的未还清期供时返回true
	public boolean check(String sPutOutNo, int sTerm, int sAheadNum, double sActualOverdueCorp,
			double sActualInte, double sActualInnerInte, double sActualOutInte,double sActualInnerInteFine,double sActualOutInteFine,
			Connection connection) throws Exception{
		// Returns true (the caller then throws) when no unpaid row for this term and ahead number
		// can absorb every actual amount on the bill. A row also fails when it is not yet due:
		// ahead number 0 needs PayDate <= the loan's CalcDayInteDate, and ahead number 1 or more
		// needs AccDate <= the business date. For example, PayInte 100 with ActualInte 40 leaves
		// 60, so a bill ActualInte of 70 finds no row.
		boolean flag = true;
		// Amounts are concatenated into the SQL as Java double text, so 40 becomes 40.0, and
		// PutOutNo is escaped with escapeSql. When loan_balance has no row for the loan, the
		// calcdayintedate subquery returns null. A SQL comparison with null is never true, so rows
		// with ahead number 0 can then never match.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+String.valueOf(sTerm)+" and AheadNum="+String.valueOf(sAheadNum)+""+
					" and PayOverdueCorp-ActualOverdueCorp>="+String.valueOf(sActualOverdueCorp)+" and PayInte-ActualInte>="+String.valueOf(sActualInte)+
					" and PayInnerInte-ActualInnerInte>="+String.valueOf(sActualInnerInte)+" and PayOutInte-ActualOutInte>="+String.valueOf(sActualOutInte)+
					" and PayInnerInteFine-ActualInnerInteFine>="+String.valueOf(sActualInnerInteFine)+" and PayOutInteFine-ActualOutInteFine>="+String.valueOf(sActualOutInteFine)+
					" and PayOffFlag='0' and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or "+
					" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(connection)+"'))";
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		// One qualifying row is enough to clear the check. How many rows match makes no difference
		// to the result.
		if(rs.next()){
			flag=false;
		}
		rs.close();		
		st.close();
		return flag;
	}
	
	
	//检查本次归还后是否完全还清，还清返回"0"
	public String checkFinsh(String sPutOutNo, int sTerm, int sAheadNum, double sActualOverdueCorp,
			double sActualInte, double sActualInnerInte, double sActualOutInte,double sActualInnerInteFine,double sActualOutInteFine,double sPayAmt,
			Connection connection) throws Exception{
		// Returns "0" only when every bill amount, including PayAmount1, exactly equals what
		// remains on a single row of this term. Any leftover on any column keeps "1".
		String flag = "1";
		// Each column test takes the remaining due minus the bill amount and requires zero, so a
		// remainder of 60 with a bill of 60 passes but 60 against 59.99 does not. Unlike check,
		// there is no PayOffFlag or due-date filter, so a row already flagged paid off can still
		// give "0".
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+String.valueOf(sTerm)+" and AheadNum="+String.valueOf(sAheadNum)+""+
					" and PayOverdueCorp-ActualOverdueCorp-"+String.valueOf(sActualOverdueCorp)+"=0 and PayInte-ActualInte-"+String.valueOf(sActualInte)+"=0"+
					" and PayInnerInte-ActualInnerInte-"+String.valueOf(sActualInnerInte)+"=0 and PayOutInte-ActualOutInte-"+String.valueOf(sActualOutInte)+"=0"+
					" and PayInnerInteFine-ActualInnerInteFine-"+String.valueOf(sActualInnerInteFine)+"=0"+
					" and PayOutInteFine-ActualOutInteFine-"+String.valueOf(sActualOutInteFine)+"=0"+
					" and payamount1-ActualPayAmount1- "+String.valueOf(sPayAmt)+"=0";
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()){
			flag="0";
		}
		rs.close();		
		st.close();
		return flag;
	}
	
	//检查该期是否已有收取费用的账单，有则返回"0"
	public String checkAGVFee(String sPutOutNo, int sTerm, int sAheadNum,Connection connection) throws Exception{
		// "0" means this term already has a back bill whose number appears in ledger_detail with a
		// transid starting 7003, subject 600101010 or 600104003, and a positive credit.
		String flag = "1";
		// The subquery collects bill numbers from this loan's ledger postings, and the outer query
		// asks whether any of those bills belongs to the given term and ahead number. Only
		// existence is tested, so a single such bill is enough.
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'  "+
					" and sterm="+String.valueOf(sTerm)+" and aheadnum= "+ String.valueOf(sAheadNum);
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()){
			flag="0";
		}
		rs.close();		
		st.close();
		return flag;
	}
	
	//科目余额不足以冲销本次金额时返回true（可能是重复制单）
	public boolean checkBalance(String sPutOutNo,String subjectNo, double totalBalance,Connection connection) throws Exception{
		// Returns true when no ledger_general row for this loan and subject holds debit plus
		// credit of at least totalBalance. For example, a balance of 50 against 80 returns true,
		// and the callers reject the bill.
		boolean flag = true;
		// Debit and credit balances are added without regard to the side the subject sits on. A
		// row with debit 30 and credit 20 therefore covers any amount up to 50.
		String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'"+
					" and (debitbalance+creditbalance)>="+String.valueOf(totalBalance)+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery(sSql);
		if(rs.next()){
			flag=false;
		}
		rs.close();		
		st.close();
		return flag;
	}
	
	/**
	 * Posts the fee part of an unprocessed bill as a new bill. The source row is read, and the
	 * term's unpaid fee interest and fee principal are split against what was collected. A type 03
	 * bill is then inserted under a new number with DeductType B, and the schedule row is updated
	 * through CalcLoanIRRBackStatus before the balance and ledger are written. The source bill is
	 * only read here, because billup is opened for insert, not for update.
	 */
	public void HandirrPayAcc(String sTransNo, String sBillNo, String sRemark, Connection connection) throws Exception {
		double pay_fee_inte = 0.0;
		double pay_fee_corp = 0.0;
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill billup = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		// Each statement must be opened before anything is queued on it. The insert, update and
		// batch calls later in this method rely on these open calls.
		billup.OpenInsertBackBill(connection);
		status.OpenUpdateSql(connection);
		status.OpenInsertLoanBackStatus(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		
		// The map is the only channel into the calculators and LedgerDeal. Each SetInputPara
		// result is assigned back to parameter, so later keys build on earlier ones.
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		// Only unprocessed bills (BillStatus '0') are handled. If there is no match, nothing is
		// written and the objects are only closed.
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
				"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"+
				"ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, "+
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  "+
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			parameter = SetInputPara(parameter, "PayInte", rs.getDouble("PayInte"));
			parameter = SetInputPara(parameter, "ActualInte", rs.getDouble("ActualInte"));
			parameter = SetInputPara(parameter, "PayInnerInte",	rs.getDouble("PayInnerInte"));
			parameter = SetInputPara(parameter, "ActualInnerInte",rs.getDouble("ActualInnerInte"));
			parameter = SetInputPara(parameter, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			parameter = SetInputPara(parameter, "PayOutInte", rs.getDouble("PayOutInte"));
			parameter = SetInputPara(parameter, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			parameter = SetInputPara(parameter, "ActualOutInte", rs.getDouble("ActualOutInte"));
			parameter = SetInputPara(parameter, "PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			parameter = SetInputPara(parameter, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			parameter = SetInputPara(parameter, "ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			parameter = SetInputPara(parameter, "ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			parameter = SetInputPara(parameter, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			parameter = SetInputPara(parameter, "PayAmount1", rs.getDouble("PayAmount1"));
			parameter = SetInputPara(parameter, "PayMoney", rs.getDouble("PayMoney"));
			parameter = SetInputPara(parameter, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			parameter = SetInputPara(parameter, "dcPayCorp", rs.getDouble("dcPayCorp"));
			parameter = SetInputPara(parameter, "dcActualCorp", rs.getDouble("dcActualCorp"));
			parameter = SetInputPara(parameter, "dcPayInte", rs.getDouble("dcPayInte"));
			parameter = SetInputPara(parameter, "dcActualInte", rs.getDouble("dcActualInte"));
			parameter = SetInputPara(parameter, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			parameter = SetInputPara(parameter, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			parameter = SetInputPara(parameter, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			parameter = SetInputPara(parameter, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			parameter = SetInputPara(parameter, "dcPayDate", rs.getString("dcPayDate"));
			parameter = SetInputPara(parameter, "dcStatus", rs.getString("dcStatus"));
			parameter = SetInputPara(parameter, "batchserialno", rs.getString("batchserialno"));
			parameter = SetInputPara(parameter, "TranSchannel", rs.getString("transchannel"));
			
			// The loan is loaded here because the fee split below chooses PayCashFlow by
			// balance.getBankCodeNo().
			balance.SetLoanBalance(rs.getString("PutOutNo"), connection);
			
			// This reads the fee interest and fee principal still unpaid on the bill's term. If no
			// row matches, both stay 0.
			PreparedStatement ps2 = connection.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			// The term and ahead number come from the source bill, so the fee remainders read here
			// belong to exactly that schedule row.
			ps2.setInt(1, rs.getInt("STerm"));
			ps2.setString(2,rs.getString("PutOutNo"));
			ps2.setInt(3,rs.getInt("AheadNum"));
			
			ResultSet rs2 = ps2.executeQuery(); 
			if (rs2.next()) {
				pay_fee_inte = rs2.getDouble("feeinte");
				pay_fee_corp = rs2.getDouble("feecorp");
			}
			rs2.close();
			ps2.close();
			
			// The split applies only while the bill's PayAmount1 is not fully paid. Fee interest
			// is taken first and the rest goes to fee principal. For example, ActualpayAmount1 100
			// with remaining fee interest 30 gives PayFeeInte 30 and PayFeeCorp 70. With
			// ActualpayAmount1 20 the difference is -10, so all 20 goes to PayFeeInte and
			// PayFeeCorp is 0.
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				// flag holds the collected PayAmount1 minus the unpaid fee interest. It is an
				// amount, not a yes/no value.
				double flag = rs.getDouble("ActualpayAmount1") - pay_fee_inte;
				if (flag > 0) {
					// When the unpaid fee interest is 0 or less, the whole difference goes to fee
					// principal and fee interest is set to 0. For example, a remaining fee
					// interest of -5 with ActualpayAmount1 50 gives flag 55, PayFeeInte 0 and
					// PayFeeCorp 55.
					if (pay_fee_inte > 0) {
						parameter = SetInputPara(parameter, "PayFeeInte", NumberTools.round(pay_fee_inte,2));
						parameter = SetInputPara(parameter, "ActualPayfeeInte", pay_fee_inte);
						// The Pay* keys receive the value rounded to two places, while the Actual*
						// keys keep the unrounded double. For example, 70.004 becomes PayFeeCorp
						// 70.0 and ActualFeeCorp 70.004.
						parameter = SetInputPara(parameter, "PayFeeCorp",NumberTools.round(flag,2));
						parameter = SetInputPara(parameter, "ActualFeeCorp", flag);
					} else {
						parameter = SetInputPara(parameter, "PayFeeInte", 0);
						parameter = SetInputPara(parameter, "ActualPayfeeInte", 0);
						parameter = SetInputPara(parameter, "PayFeeCorp",NumberTools.round(flag,2));
						parameter = SetInputPara(parameter, "ActualFeeCorp", flag);
					}
				} else {
					// Here the collection does not exceed the unpaid fee interest, so all of it is
					// treated as fee interest. The same unrounded value goes to both fee-interest
					// keys.
					parameter = SetInputPara(parameter, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					parameter = SetInputPara(parameter, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					parameter = SetInputPara(parameter, "PayFeeCorp", 0);
					parameter = SetInputPara(parameter, "ActualFeeCorp", 0);
				}
				// For these three bank codes the cash flow is the sum of the dc* actual amounts.
				// For all others it is the sum of the bill's actual principal and interest
				// columns.
				if ("RL20160427000001".equals(balance.getBankCodeNo()) || "RL20160801000001".equals(balance.getBankCodeNo())
						|| "RL20160509000001".equals(balance.getBankCodeNo())) {
					parameter = SetInputPara(parameter, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
				} else {
					// For example, actual overdue principal 300, interest 20, inner interest 5 and
					// outer interest 0 give a PayCashFlow of 325.
					parameter = SetInputPara(parameter, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
				}
			} else {
				// Once the bill's PayAmount1 is fully collected, the term's whole remaining fee
				// interest and fee principal are used, whatever ActualpayAmount1 was.
				parameter = SetInputPara(parameter, "PayFeeInte", NumberTools.round(pay_fee_inte,2));
				parameter = SetInputPara(parameter, "ActualPayfeeInte", pay_fee_inte);
				parameter = SetInputPara(parameter, "PayFeeCorp", NumberTools.round(pay_fee_corp,2));
				parameter = SetInputPara(parameter, "ActualFeeCorp", pay_fee_corp);
				if ("RL20160427000001".equals(balance.getBankCodeNo()) || "RL20160801000001".equals(balance.getBankCodeNo())
						|| "RL20160509000001".equals(balance.getBankCodeNo())) {
					parameter = SetInputPara(parameter, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
				} else {
					parameter = SetInputPara(parameter, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
				}
			}
			
			// PayFineAmt is the sum of the bill's two actual fines. For example, an inner fine of
			// 3 and an outer fine of 2 give 5.
			if ("RL20160509000001".equals(balance.getBankCodeNo()) || "RL20160801000001".equals(balance.getBankCodeNo())) {
				parameter = SetInputPara(parameter, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+ rs.getDouble("ActualOutInteFine"));
			} else {
				parameter = SetInputPara(parameter, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+ rs.getDouble("ActualOutInteFine"));
			}
			
			String strSerialNo = sTransNo + sBillNo; // 交易号+收款单号
			// The management fee amounts copy whatever the branches above chose for the actual fee
			// principal and interest.
			parameter = SetInputPara(parameter, "ManagerFeeCorp", getDoubleInputPara(parameter, "ActualFeeCorp"));
			parameter = SetInputPara(parameter, "ManagerFeeInte", getDoubleInputPara(parameter, "ActualPayfeeInte"));
			System.out.println("##########################=" + getDoubleInputPara(parameter, "ActualFeeCorp"));
			System.out.println("##########################=" + getDoubleInputPara(parameter, "ActualPayfeeInte"));
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			// BillNo is the transaction number plus the source bill number, so the inserted bill
			// never reuses the source BillNo.
			parameter = SetInputPara(parameter, "BillNo", sTransNo+sBillNo);
			parameter = SetInputPara(parameter, "SerialNo", strSerialNo);
			// Dates come from the source bill. BillType, however, is fixed at 03 further down
			// instead of being copied.
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "B");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"));
			parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"));
			parameter = SetInputPara(parameter, "BillType", "03");
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			// These loan attributes are copied from the balance loaded above into the map that
			// LedgerDeal receives.
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			// These zeros are the defaults that the bank-code branches below may overwrite, so
			// they must be set before those branches.
			parameter = SetInputPara(parameter, "MonyInte", 0);
			parameter = SetInputPara(parameter, "PayMonyInte", 0);
			parameter = SetInputPara(parameter, "ConFeeInte", 0);
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
			checkFinsh(rs.getString("PutOutNo"), 
					rs.getInt("STerm"), 
					rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"), 
					rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"), 
					rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"), 
					rs.getDouble("ActualOutInteFine"), 
					rs.getDouble("ActualPayAmount1"),
					connection);
			// 判断是否已收取费用
			String isAVGFee = checkAGVFee(rs.getString("PutOutNo"), 
					rs.getInt("STerm"), 
					rs.getInt("AheadNum"),
					connection);
			// These hold the term's deferred fee value, fee interest and confee, and they stay 0
			// when the term has no schedule row.
			double feeTerm = 0.0, feeTermInte = 0.0 ,comFeeInte=0.0;
			// There is no aheadnum filter here, so when a term has several rows the first row
			// returned is used.
			PreparedStatement ps3 = connection.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps3.setInt(1, rs.getInt("STerm"));
			ps3.setString(2, rs.getString("PutOutNo"));
			ResultSet rs3 = ps3.executeQuery();
			if(rs3.next()) {
				feeTerm = rs3.getDouble("feedeferredvalue");
				feeTermInte = rs3.getDouble("feeinte");
				comFeeInte = rs3.getDouble("confee");
			}
			rs3.close();
			ps3.close();
			
			String sPutOutDate = "";
			String sPutOutDateSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sRemark)+"' ";
			PreparedStatement psPutOutDate = connection.prepareStatement(sPutOutDateSql);
			psPutOutDate.setString(1, rs.getString("PutOutNo"));
			ResultSet rsPutOutDate = psPutOutDate.executeQuery();
			if (rsPutOutDate.next()) {
				sPutOutDate = DataConvert.toString(rsPutOutDate.getString("PayDate"));
			}
			rsPutOutDate.close();psPutOutDate.close();
			if ("".equals(sPutOutDate)) {
				sPutOutDate = sRemark;
			}
			
			// "1" means checkAGVFee found no fee bill for this term. Only the listed bank codes
			// then receive the term's fee amounts, and every other case keeps the zeros set a few
			// lines above.
			if ("1".equals(isAVGFee) && (balance.getBankCodeNo().equals("RL20160427000001") 
					|| balance.getBankCodeNo().equals("RL20160509000001") 
					|| balance.getBankCodeNo().equals("RL20160801000001")
					|| balance.getBankCodeNo().equals("RL20160418000001")
					|| balance.getBankCodeNo().equals("RL20141128000002")
					|| balance.getBankCodeNo().equals("RL20150105000002") 
					|| balance.getBankCodeNo().equals("RL20160413000004") 
					|| balance.getBankCodeNo().equals("RL20150331000005")
					|| balance.getBankCodeNo().equals("RL20160602000001") 
					|| balance.getBankCodeNo().equals("RL20151021000002") 
					|| balance.getBankCodeNo().equals("RL20151127000001"))) {
				// Each of the three fee amounts is rounded to two places before it enters the map.
				parameter = SetInputPara(parameter, "MonyInte", NumberTools.round(feeTerm,2));
				parameter = SetInputPara(parameter, "PayMonyInte", NumberTools.round(feeTermInte,2));
				parameter = SetInputPara(parameter, "ConFeeInte", NumberTools.round(comFeeInte,2));
			}else if("1".equals(isAVGFee) && (balance.getBankCodeNo().equals("RL20150629000003") || balance.getBankCodeNo().equals("RL20151110000001") 
						|| balance.getBankCodeNo().equals("RL20151214000001"))){
				parameter = SetInputPara(parameter, "MonyInte", NumberTools.round(feeTerm,2));
				parameter = SetInputPara(parameter, "PayMonyInte", NumberTools.round(feeTermInte,2));
				parameter = SetInputPara(parameter, "ConFeeInte", NumberTools.round(comFeeInte,2));
			}else if("1".equals(isAVGFee) && balance.getBankCodeNo().equals("RL20151210000001")){
				parameter = SetInputPara(parameter, "MonyInte", NumberTools.round(feeTerm,2));
				parameter = SetInputPara(parameter, "PayMonyInte", NumberTools.round(feeTermInte,2));
				parameter = SetInputPara(parameter, "ConFeeInte", NumberTools.round(comFeeInte,2));
			}
			// The calculator fills billup and status from the map. The queueing calls that follow
			// must come after it, so that the filled values are what gets queued.
			CalcLoanPay calculator = new CalcLoanPay();
			calculator.CalcBackBill(parameter, billup);
			billup.setBatchSerialNo(getStringInputPara(parameter, "batchserialno"));
			calculator.CalcLoanIRRBackStatus(parameter, status);
			// The schedule update is queued before the bill insert and the balance update. All
			// three run only when the batches are executed further down.
			status.UpdateSql();
			billup.InsertBackBill();
			balance.UpdateLoanBalance();
			
			// LedgerDeal receives the objects after the calculators have filled them, and it runs
			// before any batch is executed.
			LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", billup));
			
			// The inserted bill goes first and the ledger rows last. HandLedgerGeneral then works
			// on the loan after every queued change has been sent on this connection.
			billup.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			billup.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}

		// These closes run whether or not a bill matched.
		billup.close();
		status.close();
		balance.close();
		detail.close();
		general.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
	}
	
	
	//正常贷款归还业务
	public void HandPayAcc(String sTransNo,String sBillNo, String sRemark, Connection connection) throws Exception{
		String strTemp = "";

		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		// backbill is opened for update because this path changes the source bill instead of
		// inserting a new one.
		backbill.OpenUpdateBackBill(connection);
		status.OpenUpdateSql(connection);
		status.OpenInsertLoanBackStatus(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		
		// The source bill must still have BillStatus 0. A bill that is already settled finds no
		// row, and nothing is written.
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,"+
					"ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"+
					"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
					"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"+
					"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
					"transchannel  "+
					"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// The duplicate check runs before anything is queued, so a rejected bill leaves no
			// pending writes.
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					  rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					  rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// SerialNo is the transaction number followed by the source bill number, with nothing
			// in between.
			strTemp = sTransNo+sBillNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			// BillNo keeps the source number, unlike HandirrPayAcc, which puts the transaction
			// number in front of it.
			parameter = SetInputPara(parameter, "BillNo", sBillNo);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			// DeductType "S" here, while HandirrPayAcc posts with "B".
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"));
			parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"));
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));
			
			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter, "PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "PayInte", rs.getDouble("PayInte"));
			parameter = SetInputPara(parameter, "ActualInte", rs.getDouble("ActualInte"));
			parameter = SetInputPara(parameter, "PayInnerInte", rs.getDouble("PayInnerInte"));
			parameter = SetInputPara(parameter, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			parameter = SetInputPara(parameter, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			parameter = SetInputPara(parameter, "PayOutInte", rs.getDouble("PayOutInte"));
			parameter = SetInputPara(parameter, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			parameter = SetInputPara(parameter, "ActualOutInte", rs.getDouble("ActualOutInte"));
			parameter = SetInputPara(parameter, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			parameter = SetInputPara(parameter, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			parameter = SetInputPara(parameter, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			parameter = SetInputPara(parameter, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			parameter = SetInputPara(parameter, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			parameter = SetInputPara(parameter, "PayAmount1", rs.getDouble("PayAmount1"));
			parameter = SetInputPara(parameter, "PayMoney", rs.getDouble("PayMoney"));
			parameter = SetInputPara(parameter, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			parameter = SetInputPara(parameter, "dcPayCorp", rs.getDouble("dcPayCorp"));
			parameter = SetInputPara(parameter, "dcActualCorp", rs.getDouble("dcActualCorp"));
			parameter = SetInputPara(parameter, "dcPayInte", rs.getDouble("dcPayInte"));
			parameter = SetInputPara(parameter, "dcActualInte", rs.getDouble("dcActualInte"));
			parameter = SetInputPara(parameter, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			parameter = SetInputPara(parameter, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			parameter = SetInputPara(parameter, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			parameter = SetInputPara(parameter, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			parameter = SetInputPara(parameter, "dcPayDate", rs.getString("dcPayDate"));
			parameter = SetInputPara(parameter, "dcStatus", rs.getString("dcStatus"));
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
			parameter = SetInputPara(parameter, "TranSchannel", rs.getString("transchannel"));
			
			// For 2701 the principal plus interest already recorded on type 11 bills of this loan
			// is passed on as PaySum. nvl gives 0 when there are none.
			if(sTransNo.equals("2701")){
				//已归还的本息合计
				PreparedStatement psPaySum = connection.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				psPaySum.setString(1, balance.getPutOutNo());
				ResultSet rsPaySum = psPaySum.executeQuery();
				double dbPaySum = 0.0;
				if(rsPaySum.next()){
					dbPaySum = rsPaySum.getDouble("paySum");
				}
				rsPaySum.close();
				psPaySum.close();
				parameter = SetInputPara(parameter, "PaySum", dbPaySum);
			}
			
			// The bill is computed before the schedule, and the schedule update is queued right
			// after, ahead of the balance calculation.
			CalcLoanPay calculator = new CalcLoanPay();
			calculator.CalcBackBill(parameter,backbill);
			calculator.CalcLoanBackStatus(parameter, status);
			status.UpdateSql();
			// The status batch is executed before CalcLoanBalanceLoanStatus receives the
			// connection, so anything it reads on this connection already includes the updated
			// status rows.
			status.executeBatch();
			calculator.CalcLoanBalanceLoanStatus(parameter, balance, connection);
			// The bill and balance updates are queued only after CalcLoanBalanceLoanStatus has
			// filled balance.
			backbill.UpdateBackBill();
			balance.UpdateLoanBalance();
			
			LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", backbill));
			
			// status is not executed again here because its batch already ran before
			// CalcLoanBalanceLoanStatus.
			backbill.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			// For 2401 and 2001, CalcLoanPay2 runs after the bill, balance and ledger batches have
			// been executed on this connection.
			if(sTransNo.equals("2401") || sTransNo.equals("2001") ){
			   CalcLoanPay2 calculator2 = new CalcLoanPay2();
			   calculator2.LoanBackStatus(parameter, connection) ;
			}
			
			// HandLedgerGeneral runs last, after CalcLoanPay2 in the cases where that applies.
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();	
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}
		
		backbill.close();
		status.close();
		balance.close();
		detail.close();
		general.close();
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();		
	}
	
	/**
	 * Prepares a payoff settlement for a loan. It picks the calculation date, prorates the current
	 * term's fees by day on a 30-day base, and reads the loan's amounts from business_putout,
	 * loanback_status and the subject ledger. It then stores the fees still due on business_putout
	 * and inserts a type 08 bill with its ledger posting. No schedule rows are updated and
	 * HandLedgerGeneral is not called. business_putout is looked up by sContractNo, while the
	 * schedule and ledger use sPutOutNo.
	 */
	public void AutoPayOff(String sTransNo,String sContractNo,String sPutOutNo, String sAccDate, Connection connection) throws Exception{
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		backbill.OpenInsertBackBill(connection);
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
				
		//取最后一笔放款的发生日
		String sLDOccurDate = "" ,sPayDate = sAccDate;
		// This takes the latest occurdate among the loan's ledger rows with transid 700101, and
		// one day is added to it below.
		PreparedStatement psLD = connection.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		psLD.setString(1, sPutOutNo);
		ResultSet rsLD = psLD.executeQuery();
		if(rsLD.next()){
			sLDOccurDate = rsLD.getString("occurdate");
		}
		rsLD.close();
		psLD.close();
		
		String sLDOccurDatePlus1Day = DateTools.getRelativeDate(sLDOccurDate, "D", 1);
		String sPutOutDate = "";
		// This finds the earliest unpaid due date on or before sAccDate. sAccDate is escaped and
		// concatenated into the SQL, while PutOutNo is bound as a parameter.
		String sPutOutDateSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccDate)+"' ";
		PreparedStatement psPutOutDate = connection.prepareStatement(sPutOutDateSql);
		psPutOutDate.setString(1, sPutOutNo);
		ResultSet rsPutOutDate = psPutOutDate.executeQuery();
		if (rsPutOutDate.next()) {
			sPutOutDate = DataConvert.toString(rsPutOutDate.getString("PayDate"));
		}
		rsPutOutDate.close();psPutOutDate.close();
		if ("".equals(sPutOutDate)) {
			sPutOutDate = sAccDate;
		}
		// sRemainTerm is a day count, not a term count. An earliest unpaid due date 95 days before
		// sAccDate gives 95, and having no unpaid date gives 0.
		int sRemainTerm = DateTools.getDays(sPutOutDate, sAccDate);
		//获取产品参数
		balance.SetLoanBalance(sPutOutNo, connection);
		//超过不计息天数时，以最后放款日次日为计算日
		if(sRemainTerm >new GetLedgerDetailList( ).getNotCalInte(balance.getBankCodeNo(), connection)){
			// From here on, the later date queries use the shifted date. The exception is the
			// principal and interest sum, which stays bounded by sPayDate.
			sAccDate = sLDOccurDatePlus1Day;
		}
		
		// This takes the term right after the last one due before sAccDate (max(sterm)+1). Its fee
		// values are prorated by day below. If no earlier term exists, the subquery yields null,
		// no row matches and the fees stay 0.
		PreparedStatement psLastBack = connection.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psLastBack.setString(1, sPutOutNo);
		psLastBack.setString(2, sAccDate);
		psLastBack.setString(3, sPutOutNo);
		ResultSet rsLastBack = psLastBack.executeQuery();
		// No query assigns these two, so the bill is posted with STerm 0 and AheadNum 0.
		int sTerm = 0,sAheadNum = 0;
		double pMoneyInte = 0d,pFeePayInte=0d,pFeeCorp=0d,pConFeeInte=0d;
		String sPayDate2="",sPayDate3="";
		if(rsLastBack.next()){
			// These three fee values are full-term amounts. Wherever they are used below, they are
			// divided by 30 and multiplied by lDays.
			pMoneyInte = rsLastBack.getDouble("feedeferredvalue");
			pFeePayInte = rsLastBack.getDouble("feeinte");
			pFeeCorp = rsLastBack.getDouble("FeeCorp");
			sPayDate2 = rsLastBack.getString("paydate");
		}
		rsLastBack.close();
		psLastBack.close();
		// When that next term falls due exactly on the calculation date and the day count equals
		// 80, the three prorated fee sources are zeroed.
		if(sPayDate2.equals(sAccDate) && sRemainTerm==80){
			pMoneyInte = 0d;
			pFeePayInte = 0d;
			pFeeCorp = 0d;
		}
		
		// This uses the last term due before sAccDate. Its pay date is where proration starts, and
		// its confeeremain is passed as ConFeeInte unprorated.
		PreparedStatement postStatement =connection.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		postStatement.setString(1, sPutOutNo);
		postStatement.setString(2, sAccDate);
		postStatement.setString(3, sPutOutNo);
		
		ResultSet postRS = postStatement.executeQuery() ;
		if(postRS.next()){
	    	sPayDate3 = postRS.getString("paydate");
	    	pConFeeInte = postRS.getDouble("confeeremain");
		}
		postRS.close();postStatement.close(); 
		
		double payOutFine = 0.0;
		double overDueBalance = 0.0;
		double payInnerInte = 0.0;
		double loanBalance1 = 0.0;
		double daiAmt = 0.0;
		double dbFeeReceivable = 0.0;
		double limitSum = 0.0;
		double dblInteResult = 0.0;
		double corpInte = 0.0;
		double holdBalance = 0.0;
		double payInteFine = 0.0;
		double dbDeferFee = 0.0;
		
		// TolAMT adds the overdue balance, inner interest and both fines in SQL. That sum becomes
		// daiAmt for transmodle 1.
		PreparedStatement putoutStatement =connection.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		putoutStatement.setString(1, sContractNo);
		ResultSet putoutRS =putoutStatement.executeQuery() ;
		if(putoutRS.next()){
			overDueBalance = putoutRS.getDouble("OverDueBalance");
			payInnerInte = putoutRS.getDouble("PayInnerInte");
			holdBalance = putoutRS.getDouble("holdbalance");
			loanBalance1 = putoutRS.getDouble("TolAMT");
			limitSum = putoutRS.getDouble("Limitsum");
			payOutFine = putoutRS.getDouble("PayOutFine");
			payInteFine = putoutRS.getDouble("PayInteFine");
		}
		putoutRS.close();
		putoutStatement.close(); 
		
		double dbUnpaidFeeCorp = 0.0;
		double dbUnpaidFeeInte = 0.0;
		double payOutAmt = 0.0;
		//未收费用
		PreparedStatement psPayFeeInte =connection.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		psPayFeeInte.setString(1, sAccDate);
		psPayFeeInte.setString(2, sPutOutNo);
		ResultSet rsPayFeeInte =psPayFeeInte.executeQuery() ;
		if(rsPayFeeInte.next()){
			dbUnpaidFeeCorp = rsPayFeeInte.getDouble("corp");
			dbUnpaidFeeInte = rsPayFeeInte.getDouble("Inte");
		}
		rsPayFeeInte.close();
		psPayFeeInte.close(); 
		
		// Fees are prorated from a 30-day base, so pMoneyInte 90 with lDays 10 gives 90 / 30 * 10
		// = 30.
		int lDays = DateTools.getDays(sPayDate3, sAccDate);
		// A fresh bill number is drawn, and SerialNo puts the transaction number in front of it.
		String strSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		String strSerialNo2 = sTransNo + strSerialNo; // 交易号+汇总收款单号
		parameter = SetInputPara(parameter, "TransNo", sTransNo);
		parameter = SetInputPara(parameter, "BillNo", strSerialNo);
		parameter = SetInputPara(parameter, "SerialNo", strSerialNo2);
		// AccDate and SendDate use the original accounting date kept in sPayDate, even when
		// sAccDate was moved to the day after the last disbursement.
		parameter = SetInputPara(parameter, "AccDate", sPayDate);
		parameter = SetInputPara(parameter, "DeductType", "S");
		parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo);
		parameter = SetInputPara(parameter, "STerm", sTerm);
		parameter = SetInputPara(parameter, "AheadNum", sAheadNum);
		parameter = SetInputPara(parameter, "BillType", "08");
		parameter = SetInputPara(parameter, "PayDate", sPayDate3);
		// SendDate is sPayDate, a space, and the substring of the current timestamp string from
		// index 11 up to 19.
		parameter = SetInputPara(parameter, "SendDate", (sPayDate + " " + StringFunction.getTodayNow().substring(11, 19)));
		parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
		parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
		parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
		parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
		parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
		parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
		parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
		parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
		// For example, feedeferredvalue 90 over 10 days gives a MonyInte of 30.00. PayMonyInte
		// applies the same formula to feeinte.
		parameter = SetInputPara(parameter, "MonyInte", NumberTools.round(pMoneyInte / 30.0 * lDays, 2));
		parameter = SetInputPara(parameter, "PayMonyInte", NumberTools.round(pFeePayInte / 30.0 * lDays, 2));
		parameter = SetInputPara(parameter, "ConFeeInte", NumberTools.round(pConFeeInte, 2));
		
		// Subject balances are read only when the loan has any. With an empty map, dbDeferFee and
		// dbFeeReceivable stay 0.
		HashMap<String, Double> subjmap = LedgerGeneral.getBalance(balance.getPutOutNo(), connection);
		if (subjmap.size() > 0) {
			// 240101002 supplies the deferred fee balance and 112201009 the fee receivable, and
			// both feed the amounts computed below.
			dbDeferFee = NumberTools.toDouble(subjmap.get("240101002").doubleValue());
			dbFeeReceivable = NumberTools.toDouble(subjmap.get("112201009").doubleValue());
		}
			
		// CorpInte sums the remaining overdue principal, interest, inner interest and outer
		// interest of every term due by sPayDate, the unshifted date. When no term qualifies,
		// getDouble gives 0.
		PreparedStatement summaryStatement =connection.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		summaryStatement.setString(1, sPutOutNo);
		summaryStatement.setString(2, sPayDate);
		ResultSet summaryRS =summaryStatement.executeQuery() ;
		if(summaryRS.next()){
			corpInte = summaryRS.getDouble("CorpInte");
		}
		summaryStatement.close(); 
		summaryRS.close();
		
		// For transmodle 3 and 4, the principal and interest total is recomputed from the dc*
		// columns over every term, with no date limit, and replaces the figure from the query
		// above.
		if ("3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())) {
			PreparedStatement summaryStatement3 =connection.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
					"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
					"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
					"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt " +
					"   from loanback_status ls where ls.putoutno=? ");
			summaryStatement3.setString(1, sPutOutNo);
			ResultSet summaryRS3 = summaryStatement3.executeQuery();
			if (summaryRS3.next()) {
				corpInte = summaryRS3.getDouble("CorpInte");
				payOutAmt = summaryRS3.getDouble("PayOutAmt");
			}
			summaryStatement3.close();
			summaryRS3.close();
		}
		
		// Transmodle 1 leaves dblInteResult at 0. It only contributes outstanding principal and
		// interest through daiAmt.
		if ("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())) {
			dblInteResult = corpInte;
		}

		// For example, a deferred fee balance of 200 with pMoneyInte 90 over 10 days prorates to
		// 30, so PayDeferFee is 170.
		parameter = SetInputPara(parameter, "PayDeferFee", NumberTools.round(dbDeferFee - pMoneyInte / 30.0 * lDays, 2));
		
		if ("1".equals(balance.getTransModle())) {
			// loanBalance1 is TolAMT from business_putout. Every other mode leaves daiAmt at 0, so
			// PayDaiAmt and PayAmt are 0.
			daiAmt = loanBalance1;
		}
		
		parameter = SetInputPara(parameter, "PayDaiAmt", NumberTools.round(daiAmt, 2));
		parameter = SetInputPara(parameter, "PayAmt", NumberTools.round(daiAmt, 2));
		// For example, receivable 500, unpaid fee principal 40, and FeeCorp 60 over 15 days give
		// 500 - 40 - 30 = 430.
		parameter = SetInputPara(parameter, "PayCorpAmt",NumberTools.round(dbFeeReceivable - dbUnpaidFeeCorp - pFeeCorp / 30.0 * lDays, 2));
		parameter = SetInputPara(parameter, "PayDeferFeeAmt",NumberTools.round(dbDeferFee - pMoneyInte / 30.0 * lDays, 2));
		
		// amtDiff is the inner interest minus the held balance, for example 80 - 30 = 50. It
		// enters the changed-amount sums below.
		double amtDiff = payInnerInte - holdBalance;
		// PayCorpFeeAmt uses the same formula as PayCorpAmt, just as PayDeferFeeAmt matches
		// PayDeferFee.
		parameter = SetInputPara(parameter, "PayCorpFeeAmt",NumberTools.round(dbFeeReceivable - dbUnpaidFeeCorp - pFeeCorp / 30.0 * lDays, 2));
		parameter = SetInputPara(parameter, "PayDaiCorpInteAmt",NumberTools.round(dblInteResult, 2));

		// PayDaiChangAmt for modes 3 and 4 is not rounded, while PayAcountAmt in the same branch
		// is.
		if (!"3".equals(balance.getTransModle()) && !"4".equals(balance.getTransModle())) {
			// For example, limitSum 1000, amtDiff 50, dblInteResult 0, payOutFine 10 and
			// payInteFine 5 give a PayDaiChangAmt of 1065. PayAcountAmt is also 1065, because it
			// leaves out only dblInteResult.
			parameter = SetInputPara(parameter, "PayDaiChangAmt",NumberTools.round(limitSum + amtDiff + dblInteResult + payOutFine + payInteFine, 2));
			parameter = SetInputPara(parameter, "PayAcountAmt",NumberTools.round(limitSum + amtDiff + payOutFine + payInteFine, 2));
		} else {
			// Modes 3 and 4 replace limitSum and amtDiff with the overdue balance, inner interest
			// and the dc* fine remainder. For example, 600 + 40 + 20 + 10 + 5 gives 675, and
			// PayAcountAmt subtracts a dblInteResult of 300 to give 375.
			parameter = SetInputPara(parameter, "PayDaiChangAmt",overDueBalance + payInnerInte + payOutAmt + payOutFine + payInteFine);
			parameter = SetInputPara(parameter, "PayAcountAmt",NumberTools.round(overDueBalance + payInnerInte + payOutAmt + payOutFine + payInteFine - dblInteResult, 2));
		}
		// PayLossAmt adds limitSum + amtDiff + dblInteResult and then subtracts the same three
		// terms, so they cancel. What is left is dbFeeReceivable - pFeeCorp/30*lDays - dbDeferFee
		// - pMoneyInte/30*lDays. For example, with 500, 60, 200, 90 and lDays 15 the result is 500
		// - 30 - 200 - 45 = 225. Unlike the amounts around it, this one is not rounded.
		parameter = SetInputPara(parameter, "PayLossAmt",limitSum + amtDiff + dbFeeReceivable - pFeeCorp / 30.0 * lDays + dblInteResult - dbDeferFee - pMoneyInte / 30.0 * lDays - (limitSum + amtDiff + dblInteResult));
		
		//更新business_putout
		String sSql = "UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		// This stores the unpaid fees plus the prorated current-term fee on business_putout.
		// IrrRepayLoan reads these two columns as the fees still due and subtracts what it
		// collects.
		PreparedStatement ps = connection.prepareStatement(sSql);				
		// For example, 40 unpaid fee interest plus feeinte 60 over 15 days gives 40 + 60 / 30 * 15
		// = 70.
		ps.setDouble(1, dbUnpaidFeeInte + pFeePayInte / 30.0 * lDays);
		ps.setDouble(2, dbUnpaidFeeCorp + pFeeCorp / 30.0 * lDays);
		ps.setString(3, sContractNo);
		// This update runs at once rather than through a batch, so business_putout changes before
		// the bill and ledger batches are executed.
		ps.executeUpdate();
		ps.close();
					
		//插入BACKBILL
		CalcAheadPay cala = new CalcAheadPay();				
		// CalcAheadPay, not CalcLoanPay, fills the bill in this path.
		cala.CalcBackBill(parameter, backbill);
		backbill.InsertBackBill();
		
		LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", backbill));

		// In this method, the ledger rows are executed before the bill insert.
		detail.executeBatch();
		general.executeBatch();
		backbill.executeBatch();
					
		balance.close();
		detail.close();
		general.close();
		backbill.close();
	}
	
	
	/**
	 * Applies one collected amount, dbPayFeeInte, to a settlement in a fixed order. Fee interest
	 * is paid first, up to the payfeeinte stored on business_putout, then fee principal up to
	 * payfeecorp, then sInteFine, then sOverFine, then up to dbPayFeeCorp, and anything left
	 * becomes PayDaiAmt. The stored fees are then reduced by what was taken, and a type 07 bill is
	 * inserted with its ledger posting. sBillNo serves both as the business_putout serialno and as
	 * the PutOutNo.
	 */
	public void IrrRepayLoan(String sTransNo,String sBillNo,double dbPayFeeInte,double dbPayFeeCorp,double sInteFine,double sOverFine,LoanBalance sLoanBalance,String sAccDate,String sSerialNo,Connection connection) throws Exception{
		double ProRate = 0.0,ProFineRate2  = 0.0, dbFeeCorp = 0.0,dbFeeInte = 0.0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill billup = new BackBill();
		// balance is the caller's object. It is opened for update here and closed at the end, so
		// the caller must not keep using it afterwards.
		LoanBalance balance = sLoanBalance;
		
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		
		billup.OpenInsertBackBill(connection);
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		
		//获取待收费用
		double pFeeInte = 0d,pFeeCorp=0d;
		double pOverdueCorpInte = 0d,pOutInte=0d,pOutInteFine = 0d, pInnerInteFine = 0d, pRemain = 0d;
		double payAmount1 = 0.0, payAmount = 0.0;
		PreparedStatement psLastBack = connection.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		psLastBack.setString(1, sBillNo);
		ResultSet rsLastBack = psLastBack.executeQuery();
		if(rsLastBack.next()){
			// Both stored fees are rounded to two places before they cap the allocation. Without a
			// row, both caps are 0 and the whole amount moves on to the fines.
			pFeeInte = NumberTools.round(rsLastBack.getDouble("payfeeinte"),2);
			pFeeCorp = NumberTools.round(rsLastBack.getDouble("payfeecorp"),2);
		}
		rsLastBack.close();
		psLastBack.close();
		
		String strSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		String strSerialNo2 = sTransNo + strSerialNo; // 交易号+汇总收款单号
		parameter = SetInputPara(parameter, "TransNo", sTransNo);
		parameter = SetInputPara(parameter, "BillNo", strSerialNo);
		parameter = SetInputPara(parameter, "SerialNo", strSerialNo2);
		parameter = SetInputPara(parameter, "AccDate", sAccDate);
		parameter = SetInputPara(parameter, "DeductType", "S");
		parameter = SetInputPara(parameter, "PutOutNo", sBillNo);
		// The term comes from the caller's balance, and AheadNum is passed as the string 0.
		parameter = SetInputPara(parameter, "STerm", balance.getSTerm());
		parameter = SetInputPara(parameter, "AheadNum", "0");
		parameter = SetInputPara(parameter, "BillType", "07");
		parameter = SetInputPara(parameter, "PayDate", sAccDate);
		parameter = SetInputPara(parameter, "SendDate", (sAccDate+" " + StringFunction.getTodayNow().substring(11, 19)));
		parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
		parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
		parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
		parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
		parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
		parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
		parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
		parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType()); 
		//先扣费用
		if(dbPayFeeInte > pFeeInte){
			ProRate = dbPayFeeInte - pFeeInte;
			dbFeeInte = pFeeInte;
		}
		else{
			dbFeeInte = dbPayFeeInte;
			ProRate = 0d;
		}
		if(ProRate > pFeeCorp){
			ProFineRate2 = ProRate - pFeeCorp;
			dbFeeCorp = pFeeCorp;
		}
		else{
			dbFeeCorp = ProRate;
			ProFineRate2 = 0d;
		}
		// The part capped by sInteFine is stored as ActualOutinteFine, and the part capped by
		// sOverFine further down as ActuaLinnerInteFine.
		if(ProFineRate2 > sInteFine){
			pOutInte = ProFineRate2 - sInteFine;
			pOutInteFine = sInteFine;
		}
		else{
			pOutInteFine = ProFineRate2;
			pOutInte = 0d;
		}
		if(pOutInte > sOverFine){
			pOverdueCorpInte = pOutInte - sOverFine;
			pInnerInteFine = sOverFine;
		}
		else{
			pInnerInteFine = pOutInte;
			pOverdueCorpInte = 0d;
		}
		// payAmount is limited by dbPayFeeCorp and is passed on as PayForSum.
		if(pOverdueCorpInte > dbPayFeeCorp){
			pRemain = pOverdueCorpInte - dbPayFeeCorp;
			payAmount = dbPayFeeCorp;
		}
		else{
			payAmount = pOverdueCorpInte;
			pRemain = 0d;
		}
		// payAmount1 stays 0 unless something is left over after every cap.
		if(pRemain > 0){
			payAmount1 = pRemain;
		}
		// The fee amounts are rounded to two places, while the two fine keys receive unrounded
		// values.
		parameter = SetInputPara(parameter, "PayFeeCorp",NumberTools.round(dbFeeCorp, 2));
		parameter = SetInputPara(parameter, "PayFeeInte",NumberTools.round(dbFeeInte, 2));
		parameter = SetInputPara(parameter, "PayDaiAmt", NumberTools.round(payAmount1, 2));
		parameter = SetInputPara(parameter, "PayForSum", NumberTools.round(payAmount, 2));
		parameter = SetInputPara(parameter, "ActualOutinteFine", pOutInteFine);
		parameter = SetInputPara(parameter, "ActuaLinnerInteFine", pInnerInteFine);
		
		//更新business_putout
		String sSql = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		PreparedStatement ps = connection.prepareStatement(sSql);				
		ps.setDouble(1, dbFeeInte);
		ps.setDouble(2, dbFeeCorp);
		ps.setString(3, sBillNo);
		ps.executeUpdate();
		// This update is executed at once, before the bill is computed.
		ps.close();
		
		//插入BACKBILL
		CalcAheadPay cala = new CalcAheadPay();				
		cala.CalcBackBill(parameter, billup);
		billup.InsertBackBill();

		LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", billup));

		detail.executeBatch();
		general.executeBatch();
		billup.executeBatch();
		
		balance.close();
		detail.close();
		general.close();
		billup.close();
	}	
	

	
	/**
	 * Posts the fees charged at disbursement. It loads the loan and its fee list, posts the fee
	 * total and the type 01 fee amount to the ledger, and then writes a type 01 bill through
	 * insertBackBillDC.
	 */
	public void AutoIrrPutOut(String sTransNo,String sPutOutNo, String sAccDate,Connection connection) throws Exception{
		try{
			DateTools.getStringDate(sAccDate);
			
			// A fresh bill number is drawn for the bill that insertBackBillDC writes, and the
			// serial number puts the transaction number in front of it.
			String strSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
			String strSerialNo2 = sTransNo + strSerialNo; // 交易号+汇总收款单号
			LedgerDetail detail = new LedgerDetail();
			LedgerGeneral general = new LedgerGeneral();
			BackBill billup = new BackBill();
			LoanBalance balance = new LoanBalance();
			
			billup.OpenInsertBackBill(connection);
			balance.OpenUpdateLoanBalance(connection);
			detail.OpenInsertLedgerDetail(connection);
			general.OpenUpAndInLedgerGeneral(connection);
			balance.SetLoanBalance(sPutOutNo, connection);
			
			// Account is read from balance before the fee list is set on it a few lines down.
			double Account = balance.getFeeTolValue();
			AcctFeeInfo feeinfo = new AcctFeeInfo();
			balance.setFeeList(feeinfo.createAcctFeeInfoList(balance.getPutOutNo(), "Loan", connection));
			// PayAmount1 on the balance is set to the fee with code "002" from the freshly loaded
			// fee list before the ledger posting reads it.
			balance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(balance, "002"));
			
			// AccountFee is the amount of the type 01 fees in the freshly loaded list.
			double AccountFee = AcctFeeInfo.getFeeAmtByType(balance, "01");
			
			HashMap<String, AttributeField> hMap = new HashMap<String, AttributeField>();
			// PayFeeAmt is the rounded fee total, while AccountFee below keeps the unrounded
			// value. insertBackBillDC stores PayFeeAmt and FeeAmt on the bill.
			hMap = SetInputPara(hMap, "PayFeeAmt",NumberTools.round(Account, 2));
			hMap = SetInputPara(hMap, "FeeAmt",AccountFee);
			hMap = SetInputPara(hMap, "LoanTerm", balance.getLoanTerm());
			hMap = SetInputPara(hMap, "BusinessType", balance.getBusinessType());
			hMap = SetInputPara(hMap, "OrgID", balance.getOrgID());
			hMap = SetInputPara(hMap, "TransNo", sTransNo);
			hMap = SetInputPara(hMap, "BillType", "01");
			hMap = SetInputPara(hMap, "AccDate", sAccDate);
			hMap = SetInputPara(hMap, "PayDate", sAccDate);
			hMap = SetInputPara(hMap, "PutOutNo", sPutOutNo);
			hMap = SetInputPara(hMap, "Currency", balance.getCurrency());
			hMap = SetInputPara(hMap, "BillNo", strSerialNo);
			hMap = SetInputPara(hMap, "SerialNo", strSerialNo2);
			hMap = SetInputPara(hMap, "BankCodeNo", balance.getBankCodeNo());
			hMap = SetInputPara(hMap, "AccountFee", Account);
			hMap = SetInputPara(hMap, "FeeAmt",AccountFee);
			hMap = SetInputPara(hMap, "SendDate",StringFunction.getTodayNow());
			hMap = SetInputPara(hMap, "TopBusinessType", balance.getTopBusinessType());
			// billup is registered with LedgerDeal before insertBackBillDC has set any of its
			// fields.
			LedgerDeal(detail, general, hMap, register("LoanBalance", balance).register("BackBill", billup));
			
			detail.executeBatch();
			general.executeBatch();
			
			// The ledger is posted before the back bill is written. insertBackBillDC executes and
			// closes billup itself, which is why billup is not closed here.
			insertBackBillDC(balance, billup, sAccDate, strSerialNo, hMap);
			
			balance.close();
			detail.close();
			general.close();
			feeinfo.close();
		}
		catch(Exception e){
			// Any failure rolls back the whole connection, including work the caller did earlier
			// in the same transaction, and is then rethrown.
			connection.rollback();
			throw e;
		}

	}
	
	/**
	 * This writes a status "1" bill of type 01 with term and ahead number 0 and all interest and
	 * fine amounts zero. It executes its own batch and closes the bill, so the passed BackBill
	 * cannot be used afterwards.
	 */
	public void insertBackBillDC(LoanBalance balance, BackBill bill,String sPayDate, String sBillno, HashMap<String, AttributeField> lm) throws Exception{
		// The loan number, the currency and the given bill number are copied onto the bill before
		// the fixed values are set.
		bill.setPutOutNo(balance.getPutOutNo());
		bill.setBillNo(sBillno);
		bill.setCurrency(balance.getCurrency());
		bill.setBillType("01");
		bill.setSTerm(0);
		bill.setAheadNum(0);
		bill.setTerm(0);
		// The pay date and the accounting date are both set to the given date.
		bill.setPayDate(sPayDate);
		bill.setAccDate(sPayDate);
		bill.setPayInte(0.0);
		bill.setActualInte(0.0);
		bill.setPayInnerInte(0.0);
		bill.setActualInnerInte(0.0);
		bill.setPayOutInte(0.0);
		bill.setActualOverdueCorp(0.0);
		bill.setActualOutInte(0.0);
		bill.setPayInnerInteFine(0.0);
		bill.setPayOutInteFine(0.0);
		bill.setActualInnerInteFine(0.0);
		bill.setActualOutInteFine(0.0);
		
		bill.setBillStatus("1");
		// AccountFee takes the rounded fee total from the map, and AccountOpenFee takes the type
		// 01 fee amount.
		bill.setAccountFee(getDoubleInputPara(lm, "PayFeeAmt"));
		bill.setAccountOpenFee(getDoubleInputPara(lm, "FeeAmt"));
		// SendDate is the current timestamp, not the given date.
		bill.setSendDate(StringFunction.getTodayNow());
		bill.InsertBackBill();
		bill.executeBatch();
		bill.close();
	}	
	
	/**
	 * Posts a prepayment fee settlement for a type 21 bill. It finds the next term's fee values,
	 * picks the date that proration starts from, and prorates the fees over a 30-day base. A new
	 * type 06 bill is then inserted and posted to the ledger before HandLedgerGeneral runs, and
	 * the source bill is not updated.
	 */
	public void HandIRRAheadPayAcc(String sTransNo,String sBillNo, String sRemark, Connection connection) throws Exception {
		String strTemp = "", strSerialNo = "";
		double dbActualPayFeeInte = 0.0, dbActualPayFeeCorp = 0.0, dbFeeDefeVal = 0.0;
		double dbFinanceFee = 0.0, dbPayMonyInte = 0.0;
		String sTranSchannel = "";
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill billup = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		billup.OpenUpdateBackBill(connection);
		balance.OpenUpdateLoanBalance(connection);
		status.OpenInsertLoanBackStatus(connection);
		status.OpenDeleteLoanBackStatus(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		billup.OpenInsertBackBill(connection);
		
		String sPutOutNo = "";
		String sAccDate = "";
		// This first read accepts the type 21 bill whatever its status, and the status-0 filter
		// applies only to the second read. Without a row, sPutOutNo and sAccDate stay empty.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel  "+
					  " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
		Statement st1 = connection.createStatement();
		ResultSet rs1 = st1.executeQuery(sSql);
		if(rs1.next()){
			sPutOutNo = rs1.getString("PutOutNo");
			sAccDate = rs1.getString("AccDate");
			sTranSchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		st1.close();
		
		balance.SetLoanBalance(sPutOutNo, connection); //获得产品参数
		
		// The term after the last one due before the accounting date. nvl makes it term 1 when no
		// earlier term exists.
		String sSql1 = "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		PreparedStatement ps1 = connection.prepareStatement(sSql1);
		ps1.setString(1, sPutOutNo);
		ps1.setString(2, sPutOutNo);
		ps1.setString(3, sAccDate);
		ResultSet rs2 = ps1.executeQuery();
		String sPutOutDate = "";
		if(rs2.next()){
			// These are the next term's full-term deferred fee, fee interest and payamount1, and
			// each is prorated by day below.
			dbFeeDefeVal = rs2.getDouble("feedeferredvalue");
			dbFinanceFee = rs2.getDouble("feeinte"); 
			dbPayMonyInte = rs2.getDouble("payamount1");
		}
		rs2.close();
		ps1.close();
		
		// On term 1 the fees come from the loan's fee list and the proration starts at the
		// disbursement date. Later terms start from the previous term's pay date.
		if (balance.getSTerm() == 1) {
			AcctFeeInfo feeinfo = new AcctFeeInfo();
			balance.setFeeList(feeinfo.createAcctFeeInfoList(balance.getPutOutNo(), "Loan", connection));
			
			dbActualPayFeeInte = AcctFeeInfo.getFeeAmtByType(balance, "01");
			dbActualPayFeeCorp = balance.getFeeTolValue();
			sPutOutDate =  balance.getPutOutDate();
		} else {
			// The last term due before the accounting date supplies its confeeremain as fee
			// interest and its feeremaincorp as fee principal. Its pay date becomes the start of
			// proration.
			String sSql2 = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
			PreparedStatement ps2 = connection.prepareStatement(sSql2);
			ps2.setString(1, sPutOutNo);
			ps2.setString(2, sPutOutNo);
			ps2.setString(3, sAccDate);
			ResultSet rs3 = ps2.executeQuery();
			if(rs3.next()){
				dbActualPayFeeInte = rs3.getDouble("confeeremain");
				dbActualPayFeeCorp = rs3.getDouble("feeremaincorp");
				sPutOutDate = rs3.getString("paydate");
			}
			else{ //无此前期供时按放款信息取费用
				AcctFeeInfo feeinfo = new AcctFeeInfo();
				balance.setFeeList(feeinfo.createAcctFeeInfoList(balance.getPutOutNo(), "Loan", connection));
				
				dbActualPayFeeInte = AcctFeeInfo.getFeeAmtByType(balance, "01");
				dbActualPayFeeCorp = balance.getFeeTolValue();
				sPutOutDate =  balance.getPutOutDate();
			}
			rs3.close();
			ps2.close();
		}
		
		HashMap<String, AttributeField> parameterInput = new HashMap<String, AttributeField>();
		// Only a status 0 bill of type 21 is processed. Otherwise nothing is queued, and the
		// objects are only closed.
		String sSql3 = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno "+
					  "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps3 = connection.prepareStatement(sSql3);
		ps3.setString(1, sBillNo);
		ResultSet rs4 = ps3.executeQuery();
		if(rs4.next()){
			
			// A new bill number is drawn for the inserted bill, while SerialNo is still built from
			// the source type 21 bill.
			strSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
			strTemp = sTransNo+sBillNo;
			parameterInput = SetInputPara(parameterInput, "TransNo", sTransNo);
			parameterInput = SetInputPara(parameterInput, "BillNo", strSerialNo);
			parameterInput = SetInputPara(parameterInput, "SerialNo", strTemp);
			parameterInput = SetInputPara(parameterInput, "AccDate", rs4.getString("AccDate"));
			parameterInput = SetInputPara(parameterInput, "DeductType", "S");
			parameterInput = SetInputPara(parameterInput, "PutOutNo", rs4.getString("PutOutNo"));
			parameterInput = SetInputPara(parameterInput, "STerm", rs4.getInt("STerm"));
			// Term is set from the same STerm value as the STerm key.
			parameterInput = SetInputPara(parameterInput, "Term", rs4.getInt("STerm"));
			parameterInput = SetInputPara(parameterInput, "BillType", "06");
			parameterInput = SetInputPara(parameterInput, "PayDate", rs4.getString("PayDate"));
			parameterInput = SetInputPara(parameterInput, "SendDate", rs4.getString("SendDate"));
			
			// The balance's AheadNum is raised by one, and the new value is the ahead number this
			// repayment is posted under.
			balance.setAheadNum(balance.getAheadNum()+1);
			parameterInput = SetInputPara(parameterInput, "AheadNum", balance.getAheadNum());
			parameterInput = SetInputPara(parameterInput, "Currency", balance.getCurrency());
			parameterInput = SetInputPara(parameterInput, "OrgID", balance.getOrgID());
			parameterInput = SetInputPara(parameterInput, "LoanTerm", balance.getLoanTerm());
			parameterInput = SetInputPara(parameterInput, "BusinessType", balance.getBusinessType());
			parameterInput = SetInputPara(parameterInput, "GracePeriod", balance.getGracePeriod());
			parameterInput = SetInputPara(parameterInput, "TopBusinessType", balance.getTopBusinessType());
			parameterInput = SetInputPara(parameterInput, "PayInte", rs4.getDouble("PayInte"));
			parameterInput = SetInputPara(parameterInput, "ActualInte", rs4.getDouble("ActualInte"));
			parameterInput = SetInputPara(parameterInput, "PayOverdueCorp", rs4.getDouble("PayOverdueCorp"));
			parameterInput = SetInputPara(parameterInput, "ActualOverdueCorp", rs4.getDouble("ActualOverdueCorp"));
			parameterInput = SetInputPara(parameterInput, "PayAmount1", rs4.getDouble("PayAmount1"));
			parameterInput = SetInputPara(parameterInput, "ActualPayAmount1", rs4.getDouble("ActualPayAmount1"));
			parameterInput = SetInputPara(parameterInput, "BankCodeNo", balance.getBankCodeNo());
			parameterInput = SetInputPara(parameterInput, "Poundage", rs4.getDouble("Poundage"));
			parameterInput = SetInputPara(parameterInput, "batchserialno", rs4.getString("batchserialno"));
			parameterInput = SetInputPara(parameterInput, "TranSchannel", sTranSchannel);
			
			// PeriodAmount1 repeats the collected ActualPayAmount1.
			parameterInput = SetInputPara(parameterInput, "PeriodAmount1", rs4.getDouble("ActualPayAmount1"));
			//按天数摊算
			int DeferAmtDays = DateTools.getDays(sPutOutDate, rs4.getString("AccDate"));
			// The deferred fee is prorated over 30 days. For example, feedeferredvalue 60 over 20
			// days gives 60 / 30 * 20 = 40, and PayDeferFee is the subject balance minus that 40.
			double AvgMoneyIntes = dbFeeDefeVal / 30.0 * DeferAmtDays;
			parameterInput = SetInputPara(parameterInput, "MonyInte", NumberTools.round(AvgMoneyIntes, 2));
			// PayMonyInte uses the same 30-day proration on the next term's fee interest, and
			// PayFeeInte below gets the same value.
			parameterInput = SetInputPara(parameterInput, "PayMonyInte", NumberTools.round(dbFinanceFee / 30.0 * DeferAmtDays, 2));
			// ConFeeInte is not prorated. It is the full confeeremain or fee-list amount chosen
			// above.
			parameterInput = SetInputPara(parameterInput, "ConFeeInte", NumberTools.round(dbActualPayFeeInte, 2));
			
			double ilDebitBalance_240101002 = 0.0;
			HashMap<String, Double> subjmap = LedgerGeneral.getBalance(balance.getPutOutNo(), connection);
			if (subjmap.size() > 0) {
				// For top business type 020 with this bank code, the deferred fee balance is read
				// from 240103002 instead of 240101002. If the loan has no subject balances, it
				// stays 0.
				if ("020".equals(balance.getTopBusinessType()) && "RL20151210000001".equals(balance.getBankCodeNo()) ){
					ilDebitBalance_240101002 = subjmap.get("240103002");
				} else {
					ilDebitBalance_240101002 = subjmap.get("240101002");
				}
			}
			
			parameterInput = SetInputPara(parameterInput, "PayDeferFee", NumberTools.round(ilDebitBalance_240101002 - AvgMoneyIntes, 2));
			parameterInput = SetInputPara(parameterInput, "PayFeeInte", NumberTools.round(dbFinanceFee / 30.0 * DeferAmtDays, 2));
			// PayFeeCorp is the unprorated fee principal, taken from the previous term or from the
			// loan's fee total.
			parameterInput = SetInputPara(parameterInput, "PayFeeCorp", NumberTools.round(dbActualPayFeeCorp, 2));
			parameterInput = SetInputPara(parameterInput, "LateFeeAmt", rs4.getDouble("Poundage"));
			// For example, Poundage 15 and ActualPayAmount1 300 give a PayFeeCorpInte of 315,
			// while LateFeeAmt carries the 15 alone.
			parameterInput = SetInputPara(parameterInput, "PayFeeCorpInte", rs4.getDouble("Poundage")+rs4.getDouble("ActualPayAmount1"));
			// The next term's payamount1 is prorated the same way, so 90 over 20 days gives 60.
			parameterInput = SetInputPara(parameterInput, "PayPauntFeeAmt", NumberTools.round(dbPayMonyInte / 30.0 * DeferAmtDays, 2));
			
			CalcAheadPay cala = new CalcAheadPay();
			cala.CalcBackBill(parameterInput, billup);
			// The batch serial number is set on the bill after CalcBackBill has filled it.
			billup.setBatchSerialNo(getStringInputPara(parameterInput, "batchserialno"));
			billup.InsertBackBill();
			LedgerDeal(detail, general, parameterInput, register("LoanBalance", balance).register("BackBill", billup));
			
			// The batches run in the same order as in the other single-bill handlers: bill,
			// schedule, balance, then ledger detail and ledger general.
			billup.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();	
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameterInput, "PutOutNo"), connection);
		}
		
		billup.close();
		status.close();
		balance.close();
		detail.close();
		general.close();
		if(rs4!=null) rs4.close();
		if(ps3!=null) ps3.close();		
	}
	
	
	/**
	 * Posts an ordinary prepayment for a type 21 bill. It refuses principal above the loan's
	 * balance, saves the schedule to the temp table and deletes the live schedule rows.
	 * CalcAheadPay then computes the bill, the new schedule rows and the balance, and these are
	 * queued, posted to the ledger and followed by HandLedgerGeneral. The source bill is updated
	 * under its own number.
	 */
	public void HandAheadPayAcc(String sTransNo, String sBillNo, String sRemark,Connection connection)throws Exception {
		String strTemp = "";
		String sTranSchannel = "";				

		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill billup = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		billup.OpenUpdateBackBill(connection);
		balance.OpenUpdateLoanBalance(connection);
		status.OpenInsertLoanBackStatus(connection);
		status.OpenDeleteLoanBackStatus(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		status.OpenDeleteLoanBackStatusTemp(connection);
		status.OpenInsertLoanBackStatusTemp(connection);
		
		String sPutOutNo= "";
		double ActualOverdueCorp = 0.0;
		// Like HandIRRAheadPayAcc, this first read ignores BillStatus. Its ActualOverdueCorp feeds
		// the principal check below, and its channel goes into the map.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
					  " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
		Statement st1 = connection.createStatement();
		ResultSet rs1 = st1.executeQuery(sSql);
		if(rs1.next()){
			sPutOutNo = rs1.getString("PutOutNo");
			ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
			sTranSchannel = rs1.getString("TranSchannel");
		}
		rs1.close();		
		st1.close();
		
		balance.SetLoanBalance(sPutOutNo,connection);//获得产品参数				
		// A prepayment whose principal, rounded to two places, exceeds normal plus overdue balance
		// is refused. Loans with this line ID are exempt.
		if(!"RL20150629000003".equals(balance.getLineID()) && NumberTools.round(ActualOverdueCorp,2)>NumberTools.round((balance.getNormalBalance()+
				balance.getOverDueBalance()),2)){
			throw new Exception("借据号" + sPutOutNo + "提前还款本金大于正常余额，请检查！");
		}				
		// The temp copy of the schedule is refreshed before the live rows are deleted, so the
		// schedule as it was before this prepayment is kept. The recalculated rows are inserted
		// later.
		status.DeleteLoanBackStatusTemp(sPutOutNo,connection);
		status.InsertLoanBackStatusTemp(sPutOutNo,connection);
		status.DeleteLoanBackStatus(sPutOutNo,sRemark,connection);
		
		HashMap<String, AttributeField> parameterInput = new HashMap<String, AttributeField>();
		String sSql2 = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "+
					   "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps2 = connection.prepareStatement(sSql2);
		ps2.setString(1, sBillNo);
		ResultSet rs2 = ps2.executeQuery();
		if(rs2.next()){
			strTemp = sTransNo+sBillNo;
			parameterInput = SetInputPara(parameterInput, "TransNo", sTransNo);
			parameterInput = SetInputPara(parameterInput, "BillNo", sBillNo);
			parameterInput = SetInputPara(parameterInput, "SerialNo", strTemp);
			parameterInput = SetInputPara(parameterInput, "AccDate", rs2.getString("AccDate"));
			parameterInput = SetInputPara(parameterInput, "DeductType", "S");
			parameterInput = SetInputPara(parameterInput, "PutOutNo", rs2.getString("PutOutNo"));
			parameterInput = SetInputPara(parameterInput, "STerm", rs2.getInt("STerm"));
			parameterInput = SetInputPara(parameterInput, "Term", rs2.getInt("STerm"));
			parameterInput = SetInputPara(parameterInput, "BillType", rs2.getString("BillType"));
			parameterInput = SetInputPara(parameterInput, "PayDate", rs2.getString("PayDate"));
			parameterInput = SetInputPara(parameterInput, "SendDate", rs2.getString("SendDate"));
			
			// The incremented AheadNum marks the new schedule rows produced by CalcLoanBackStatus.
			balance.setAheadNum(balance.getAheadNum()+1);
			parameterInput = SetInputPara(parameterInput, "AheadNum", balance.getAheadNum());
			parameterInput = SetInputPara(parameterInput, "Currency", balance.getCurrency());
			parameterInput = SetInputPara(parameterInput, "OrgID", balance.getOrgID());
			parameterInput = SetInputPara(parameterInput, "LoanTerm", balance.getLoanTerm());
			parameterInput = SetInputPara(parameterInput, "BusinessType", balance.getBusinessType());
			parameterInput = SetInputPara(parameterInput, "GracePeriod", balance.getGracePeriod());
			parameterInput = SetInputPara(parameterInput, "TopBusinessType", balance.getTopBusinessType());
			parameterInput = SetInputPara(parameterInput, "PayInte", rs2.getDouble("PayInte"));
			parameterInput = SetInputPara(parameterInput, "ActualInte", rs2.getDouble("ActualInte"));
			parameterInput = SetInputPara(parameterInput, "PayOverdueCorp", rs2.getDouble("PayOverdueCorp"));
			parameterInput = SetInputPara(parameterInput, "ActualOverdueCorp", rs2.getDouble("ActualOverdueCorp"));
			parameterInput = SetInputPara(parameterInput, "PayAmount1", rs2.getDouble("PayAmount1"));
			parameterInput = SetInputPara(parameterInput, "ActualPayAmount1", rs2.getDouble("ActualPayAmount1"));
			parameterInput = SetInputPara(parameterInput, "BankCodeNo", balance.getBankCodeNo());
			parameterInput = SetInputPara(parameterInput, "Poundage", rs2.getDouble("Poundage"));
			parameterInput = SetInputPara(parameterInput, "PeriodAmount1", rs2.getDouble("ActualPayAmount1"));
			parameterInput = SetInputPara(parameterInput, "TopBusinessType", balance.getTopBusinessType());
			parameterInput = SetInputPara(parameterInput, "TranSchannel", sTranSchannel);
			
			// The subject balances here come from the LAS overload of getBalance.
			HashMap<String, Double> subjmap = LedgerGeneral.getBalance(sPutOutNo, "LAS", connection);
			double defeAmt1;
			if("020".equals(balance.getTopBusinessType()) && "RL20151210000001".equals(balance.getBankCodeNo()) ){
				defeAmt1 = NumberTools.toDouble(subjmap.get("112205004"));
			} else {
				defeAmt1 = NumberTools.toDouble(subjmap.get("112201001"));
			}
			// FeeInte is the collected PayAmount1 minus the loan's receivable balance. For
			// example, 300 collected against a balance of 120 gives 180. The subject read is
			// 112205004 for top type 020 with this bank code, and 112201001 otherwise.
			parameterInput = SetInputPara(parameterInput, "FeeInte", rs2.getDouble("ActualPayAmount1") - defeAmt1);
			
			double feeMonyAmt = 0.0;
			// Only this bank code with business type 1010160 passes the 240101001 balance as
			// AvgFeeAmt. Every other loan passes 0.
			if (balance.getBankCodeNo().equals("RL20150105000002") && balance.getBusinessType().equals("1010160")) {
				feeMonyAmt = NumberTools.toDouble(LedgerGeneral.getBalance(balance.getPutOutNo(),connection).get("240101001").doubleValue());
			}
			parameterInput = SetInputPara(parameterInput, "AvgFeeAmt", feeMonyAmt);
			// AvgInte is always passed as 0.
			parameterInput = SetInputPara(parameterInput, "AvgInte", 0.0);
					
			CalcAheadPay cala = new CalcAheadPay();				
			// The bill, the new schedule rows and the new balance are all computed before any of
			// them is queued. The schedule rows are inserted rather than updated, because the live
			// rows were deleted above.
			cala.CalcBackBill(parameterInput, billup);
			cala.CalcLoanBackStatus(parameterInput, status);
			cala.CalcPreLoanBalance(parameterInput, balance);
			status.InsertLoanBackStatus();
			balance.UpdateLoanBalance();	
							
			// The bill update is queued after the balance update and before LedgerDeal.
			billup.UpdateBackBill();
			LedgerDeal(detail, general, parameterInput, register("LoanBalance", balance).register("BackBill", billup));
			
			billup.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();	
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameterInput, "PutOutNo"), connection);
		}
		
		billup.close();
		status.close();
		balance.close();
		detail.close();
		general.close();
		if(rs2!=null) rs2.close();
		if(ps2!=null) ps2.close();
	}
		
	/**
	 * Posts a waiver for a type 21 bill. For transactions 2006 and 2005, the bill's free amounts
	 * go into a new bill of type 16 or 15, which is inserted and posted to the ledger before
	 * HandLedgerGeneral. The loan balance is loaded only to supply loan attributes, and no balance
	 * update is queued.
	 */
	public void HandFreePayAmount(String sTransNo, String sBillNo, String sRemark,Connection connection) throws Exception {
		
		String strTemp = "";
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill billup = new BackBill();
		// The bill number is drawn before the bill is looked up, so it is used up even if no bill
		// matches.
		String strSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		
		billup.OpenUpdateBackBill(connection);
		billup.OpenInsertBackBill(connection);
		detail.OpenInsertLedgerDetail(connection);	
		// The ledger general object is opened separately for update and for insert here, where
		// most handlers use OpenUpAndInLedgerGeneral.
		general.OpenUpdateLedgerGeneral(connection);
		general.OpenInsertLedgerGeneral(connection);
		
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		// The bill is matched by type 21 only, whatever its BillStatus.
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,"+
					"ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"+
					"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
					"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"+
					"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
					"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
					" FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// SerialNo is built from the newly drawn bill number, not from the source bill number.
			strTemp = sTransNo+strSerialNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			parameter = SetInputPara(parameter, "BillNo", strSerialNo);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"));
			parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"));
			// 2006 posts as bill type 16 and 2005 as type 15, and both carry the free amounts. Any
			// other transaction number leaves BillType and the free amounts unset.
			if(sTransNo.equals("2006")){
				parameter = SetInputPara(parameter, "BillType", "16");
				parameter = SetInputPara(parameter, "FreePayAmount", rs.getDouble("FreePayAmount"));
				parameter = SetInputPara(parameter, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				parameter = SetInputPara(parameter, "FreePayCorp", rs.getDouble("FreePayCorp"));
				parameter = SetInputPara(parameter, "FreePayInte", rs.getDouble("FreePayInte"));
				parameter = SetInputPara(parameter, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				parameter = SetInputPara(parameter, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			if(sTransNo.equals("2005")){
				parameter = SetInputPara(parameter, "BillType", "15");
				parameter = SetInputPara(parameter, "FreePayAmount", rs.getDouble("FreePayAmount"));
				parameter = SetInputPara(parameter, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				parameter = SetInputPara(parameter, "FreePayCorp", rs.getDouble("FreePayCorp"));
				parameter = SetInputPara(parameter, "FreePayInte", rs.getDouble("FreePayInte"));
				parameter = SetInputPara(parameter, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				parameter = SetInputPara(parameter, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			parameter = SetInputPara(parameter, "TranSchannel", rs.getString("Transchannel"));  	
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));
			
			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter,"PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
			
			CalcAheadPay calculator = new CalcAheadPay();
			calculator.CalcBackBill(parameter, billup);
			billup.InsertBackBill();
			
			LedgerDeal(detail, general, parameter, register("BackBill", billup).register("LoanBalance", balance));
			
			billup.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();	
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}

		billup.close();
		balance.close();
		detail.close();
		general.close();
		if (rs != null){
			rs.close();
		}
		if (ps != null){
			ps.close();
		}
	}
	
	/**
	 * Collects a consult fee for an unprocessed bill by inserting a new bill under a fresh number.
	 * Unlike HandPayConFee, no subject balance check is made first.
	 */
	public void IRRHandPayConFee(String sTransNo,String sBillNo, String sRemark, Connection connection) throws Exception {
		String strTemp = "";
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();

		backbill.OpenInsertBackBill(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+
					"ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  "+
					"FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		// A new bill is inserted under a fresh number with DeductType "B". The source bill itself
		// is not updated.
		if (rs.next()) {
			String strSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
			strTemp = sTransNo+strSerialNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			parameter = SetInputPara(parameter, "BillNo", strSerialNo);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "B");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));
			
			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter,"PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			// DisDate comes from the loan, while the consult fee and its actual amount come from
			// the source bill.
			parameter = SetInputPara(parameter, "DisDate", balance.getDisDate());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "ConsultFee", rs.getDouble("ConsultFee"));
			parameter = SetInputPara(parameter, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
			parameter = SetInputPara(parameter, "TranSchannel", rs.getString("transchannel"));	
			
			// CalcLoanPay fills the bill, and then the bill insert and the balance update are
			// queued.
			CalcLoanPay calculator = new CalcLoanPay();				
			calculator.CalcBackBill(parameter, backbill);	
			backbill.InsertBackBill();
			balance.UpdateLoanBalance();
			
			LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", backbill));
			
			backbill.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();		
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}
		
		backbill.close();
		detail.close();
		general.close();
		if (rs != null){
			rs.close();
		}
		if (ps != null){
			ps.close();
		}
	}
	
	/**
	 * Settles a consult fee on an unprocessed bill in place. checkBalance must first find enough
	 * balance on the bill's InteSubjectNo. CalcLoanPay then fills the bill, which is updated under
	 * its own number, the balance update is queued, the ledger is posted and HandLedgerGeneral
	 * runs.
	 */
	public void HandPayConFee(String sTransNo,String sBillNo, String sRemark, Connection connection) throws Exception {
		String strTemp = "";
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();
		backbill.OpenUpdateBackBill(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+
					"ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  "+
					"FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The bill is refused when the loan's balance on the bill's InteSubjectNo cannot cover
			// ActualConsultFee.
			if (checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// SerialNo is the transaction number followed by the source bill number.
			strTemp = sTransNo+sBillNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			parameter = SetInputPara(parameter, "BillNo", sBillNo);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));

			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter,"PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "DisDate", balance.getDisDate());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "ConsultFee", rs.getDouble("ConsultFee"));
			parameter = SetInputPara(parameter, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
			parameter = SetInputPara(parameter, "TranSchannel", rs.getString("transchannel"));	
			
			CalcLoanPay calculator = new CalcLoanPay();
			
			calculator.CalcBackBill(parameter, backbill);
			backbill.UpdateBackBill();
			balance.UpdateLoanBalance();
			
			LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", backbill));
			
			backbill.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();		
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}
		
		backbill.close();
		detail.close();
		general.close();
		if (rs != null){
			rs.close();
		}
		if (ps != null){
			ps.close();
		}
	}
	

	/**
	 * Reposts a consult fee prepayment from a bill that already has status 1 as a new type 00
	 * bill. The ledger is then posted and HandLedgerGeneral runs.
	 */
	public void IRRHandPrePayConFee(String sTransNo, String sBillNo,String sRemark, Connection connection) throws Exception {
		String strTemp = "";
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();

		backbill.OpenUpdateBackBill(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		backbill.OpenInsertBackBill(connection);
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+
					  "ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  "+
					  "FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			strTemp = sTransNo+sBillNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			// BillNo and SerialNo are the same string: the transaction number followed by the
			// source bill number.
			parameter = SetInputPara(parameter, "BillNo", strTemp);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "BillType", "00");
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));
			
			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter,"PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "DisDate", balance.getDisDate());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "ConsultFee", rs.getDouble("ConsultFee"));
			parameter = SetInputPara(parameter, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			parameter = SetInputPara(parameter, "PayAmount1", rs.getDouble("PayAmount1"));
			parameter = SetInputPara(parameter, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
			parameter = SetInputPara(parameter, "TranSchannel", rs.getString("transchannel"));
				
			// The new bill is inserted, and the balance update is queued after it.
			CalcLoanPay calculator = new CalcLoanPay();			
			calculator.CalcBackBill(parameter, backbill);	

			backbill.InsertBackBill();
			balance.UpdateLoanBalance();
			
			LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", backbill));
			
			backbill.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();	
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}
		
		backbill.close();
		detail.close();
		general.close();
		if (rs != null){
			rs.close();
		}
		if (ps != null){
			ps.close();
		}
	}
	
	
	
	/**
	 * Settles a prepaid consult fee bill, and this is the path that execute uses. It loads the
	 * loan and refuses the bill when the relevant ledger subjects cannot cover the collected
	 * amounts. CalcLoanPay then fills the bill, CalcUpdateLoanBackStatust prepares the schedule
	 * update, and the bill, balance, schedule and ledger are posted before HandLedgerGeneral.
	 */
	public void HandPrePayConFee(String sTransNo, String sBillNo, String sRemark, Connection connection) throws Exception {
		String strTemp = "";
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		backbill.OpenUpdateBackBill(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		status.OpenUpdateSql(connection);
		
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		// sterm is the first term returned that has ahead number 1 and an outstanding original pay
		// amount. When no such term exists it is null, and getInt below gives 0.
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,"+
					  "ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel,"+
					  "(select ls.sterm  from  loanback_status ls  where ls.orgpayamount-ls.orgactualpayamount>0  and ls.aheadnum='1'  and ls.putoutno=bb.putoutno  and rownum=1)  as sterm "+
					  "FROM Back_Bill bb WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The loan is loaded first because the subject check below depends on its top business
			// type.
			balance.SetLoanBalance(rs.getString("PutOutNo"), connection);
			// For top type 020 each subject is checked only when its amount is positive. Otherwise
			// both subjects are always checked, so a loan with no row on either subject is refused
			// even for a zero amount.
			if("020".equals(balance.getTopBusinessType())){//按各科目余额分别判断是否重复制单
				// For top type 020, the consult fee is checked against 112207003 and the pay
				// amount against 112207002. An ActualConsultFee of 0, for example, skips the first
				// check.
				if (rs.getDouble("ActualConsultFee")>0 && checkBalance(rs.getString("PutOutNo"),"112207003",rs.getDouble("ActualConsultFee"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (rs.getDouble("ActualPayAmount1")>0 && checkBalance(rs.getString("PutOutNo"),"112207002",rs.getDouble("ActualPayAmount1"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				// Here the consult fee is checked against 112201006 and the pay amount against
				// 112201005.
				if (checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if (checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			
			strTemp = sTransNo+sBillNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			parameter = SetInputPara(parameter, "BillNo", sBillNo);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			// BillType is copied from the source bill, not fixed.
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));
			
			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter,"PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "DisDate", balance.getDisDate());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "ConsultFee", rs.getDouble("ConsultFee"));
			parameter = SetInputPara(parameter, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			parameter = SetInputPara(parameter, "PayAmount1", rs.getDouble("PayAmount1"));
			parameter = SetInputPara(parameter, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType()); 
			// AheadNum comes from the loan balance, not from the bill.
			parameter = SetInputPara(parameter, "AheadNum", balance.getAheadNum());
			parameter = SetInputPara(parameter, "STerm", rs.getInt("sterm"));
			parameter = SetInputPara(parameter, "TranSchannel", rs.getString("transchannel"));
			// The original pay amount repaid on the schedule is taken from the bill's actual
			// consult fee.
			parameter = SetInputPara(parameter, "ActualOrgPayAmount", rs.getDouble("ActualConsultFee"));
			
			CalcLoanPay calculator = new CalcLoanPay();
			
			calculator.CalcBackBill(parameter, backbill);
			// The schedule update is computed from the same loaded balance before the balance
			// update is queued.
			calculator.CalcUpdateLoanBackStatust(parameter, status, balance, connection);
			
			backbill.UpdateBackBill();
			balance.UpdateLoanBalance();
			// The schedule update is queued after the bill and balance updates.
			status.UpdateSql();
			
			LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", backbill));
			
			backbill.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			// The schedule batch runs last, after the ledger rows.
			status.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();		
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}
		
		backbill.close();
		detail.close();
		general.close();
		status.close();
		if (rs != null){
			rs.close();
		}
		if (ps != null){
			ps.close();
		}
	}
	
	/**
	 * Account numbers come from the SEQ_CLEAN database sequence.
	 */
	private String getAccountNo(Connection connection) throws Exception {
		return StringTools.getSequence(connection, "SEQ_CLEAN");
	}

	/**
	 * This posts no ledger detail. Only the bill, schedule and balance are updated, and
	 * HandLedgerGeneral then runs for the loan.
	 */
	public void HandPayAccDC(String sTransNo,String sBillNo, String sRemark, Connection connection) throws Exception{
		String strTemp = "";
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		backbill.OpenUpdateBackBill(connection);
		status.OpenUpdateSql(connection);
		status.OpenInsertLoanBackStatus(connection);
		balance.OpenUpdateLoanBalance(connection);

		// In this path the map carries no TopBusinessType and no TranSchannel.
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,"+
			"ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"+
			"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
			"PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The same check as in HandPayAcc refuses a bill that no unpaid term can absorb.
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					  rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					  rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			strTemp = sTransNo+sBillNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo); 
			parameter = SetInputPara(parameter, "BillNo", sBillNo);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"));
			parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"));
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "SendDate", rs.getString("SendDate"));
			
			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter,"PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "PayInte", rs.getDouble("PayInte"));
			parameter = SetInputPara(parameter, "ActualInte", rs.getDouble("ActualInte"));
			parameter = SetInputPara(parameter, "PayInnerInte", rs.getDouble("PayInnerInte"));
			parameter = SetInputPara(parameter, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			parameter = SetInputPara(parameter, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			parameter = SetInputPara(parameter, "PayOutInte", rs.getDouble("PayOutInte"));
			parameter = SetInputPara(parameter, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			parameter = SetInputPara(parameter, "ActualOutInte", rs.getDouble("ActualOutInte"));
			parameter = SetInputPara(parameter, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			parameter = SetInputPara(parameter, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			parameter = SetInputPara(parameter, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			parameter = SetInputPara(parameter, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			parameter = SetInputPara(parameter, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			parameter = SetInputPara(parameter, "PayAmount1", rs.getDouble("PayAmount1"));
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "PayMoney", rs.getDouble("PayMoney"));
			parameter = SetInputPara(parameter, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			
			CalcLoanPay calculator = new CalcLoanPay();				
			// CalcLoanBalance takes no connection here, unlike CalcLoanBalanceLoanStatus in
			// HandPayAcc. All three calculations run before any update is queued.
			calculator.CalcBackBill(parameter, backbill);
			calculator.CalcLoanBackStatus(parameter, status);
			calculator.CalcLoanBalance(parameter, balance);
			status.UpdateSql();
			backbill.UpdateBackBill();
			balance.UpdateLoanBalance();
		
			// Only the bill, schedule and balance batches run, because no ledger objects are
			// opened in this method.
			backbill.executeBatch();	
			status.executeBatch();
			balance.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();	
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
		}
		
		backbill.close();
		status.close();
		balance.close();
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();		
	}
	
	/**
	 * 委托扣款
	 */
	public void BatchPayAcc(String sTransNo, String dDate, Connection connection) throws Exception{
		// This overload uses "10" as the return channel.
		BatchPayAcc(sTransNo, dDate, "10", connection);
	}
	
	/**
	 * 委托扣款
	 */
	public void BatchPayAcc(String sTransNo, String dDate, String sReturnChannel, Connection connection) throws Exception{
		// sDate is the date string used as the bill number prefix, and lNo starts from the number
		// getMaxNo returns for that prefix. Each inserted bill takes the next number.
		String sDate = DateTools.getStringDate(dDate);
		int lNo = NumberTools.getMaxNo("Back_Bill", "BillNo",sDate, 8, connection);
		String strSerialNo = "", sPutOutNo = "", sTempPutOutNo = "";
		// Holds the bill numbers inserted since the last commit. batchUpdateInteFine receives them
		// and the list is then cleared.
		ArrayList <String> Putoutlist = new ArrayList <String>();
		int iCount=0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backbill = new BackBill();
		// backBillInte is a second BackBill, opened for update and used only to run
		// batchUpdateInteFine on the inserted bill numbers.
		BackBill backBillInte = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		DeductData data = new DeductData();
		
		backbill.OpenInsertBackBill(connection);
		backBillInte.OpenUpdateBackBill(connection);

		status.OpenUpdateSql(connection);
		balance.OpenUpdateLoanBalance(connection);
		// The Deduct_Data delete is opened so that each processed row can be removed.
		data.OpenDeleteDeductData(connection);
		
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement psLoanBalance = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Only deduct rows with some actual amount are taken, and only for loans in status 0 or 1
		// with no transfer contract. Ordering by PutOutNo, Sterm lets the loop reload Loan_Balance
		// only when the loan changes.
		PreparedStatement psDeductData = connection.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "+
			" where dd.putoutno=lb.putoutno " +
			" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+"+
			"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0"+
			" and lb.loanstatus in ('0','1') "+
			" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='')"+
			" order by dd.PutOutNo,dd.Sterm");
		
		ResultSet rsDeductData = psDeductData.executeQuery();
		try{
			while(rsDeductData.next()){
				sPutOutNo = rsDeductData.getString("PutOutNo");
				// balance is reused across rows. If Loan_Balance has no row for the new PutOutNo,
				// the previous loan's data stays in it.
				if(sTempPutOutNo.equals("") || !sTempPutOutNo.equals(sPutOutNo)){
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					//获取合同数据
					if(rsLoanBalance.next()){
						balance.SetLoanBalance(rsLoanBalance);
					}	
					rsLoanBalance.close();
					sTempPutOutNo = sPutOutNo;
				}
				
				// A fresh map is built for each deduct row, so no value carries over from the
				// previous row.
				HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
				
				double dbPayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				double dbActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				double dbPayInte = rsDeductData.getDouble("PayInte");
				double dbActualInte = rsDeductData.getDouble("ActualInte");
				double dbPayInnerInte = rsDeductData.getDouble("PayInnerInte");
				double dbActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				double dbPayOutInte = rsDeductData.getDouble("PayOutInte");
				double dbActualOutInte = rsDeductData.getDouble("ActualOutInte");
				double dbPayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				double dbActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				double dbPayOutInteFine= rsDeductData.getDouble("PayOutInteFine");
				double dbActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				double dbDeductPayAmount = rsDeductData.getDouble("PayAmount1");
				double dbDeductActualPayAmount = rsDeductData.getDouble("ActualPayAmount1");
				// ActualAmount1 is the cash to spread. The row's other Actual* columns serve only
				// as the caps of each bucket.
				double dbActualAmount1= rsDeductData.getDouble("ActualAmount1");
				String sDeductAccNo = rsDeductData.getString("DeductAccNo");
				
				parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
				parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
				parameter = SetInputPara(parameter, "PayCurrentCorp", rsDeductData.getDouble("PayCurrentCorp"), false);
				parameter = SetInputPara(parameter, "PayInte", dbPayInte);
				// PayCurrentCorp, ActualCurrentCorp and the default principal fields are passed on
				// as read, and the allocation below does not touch them.
				parameter = SetInputPara(parameter, "ActualCurrentCorp", rsDeductData.getDouble("ActualCurrentCorp"), false);
				parameter = SetInputPara(parameter, "PayDefaultCorp", rsDeductData.getDouble("PayDefaultCorp"), false);
				parameter = SetInputPara(parameter, "PayInnerInte", dbPayInnerInte, false);
				parameter = SetInputPara(parameter, "ActualDefaultCorp", rsDeductData.getDouble("ActualDefaultCorp"), false);
				parameter = SetInputPara(parameter, "PayOverdueCorp", dbPayOverdueCorp, false);
				parameter = SetInputPara(parameter, "PayOutInte", dbPayOutInte, false);				
				parameter = SetInputPara(parameter, "PayInnerInteFine", dbPayInnerInteFine, false);
				parameter = SetInputPara(parameter, "PayOutInteFine", dbPayOutInteFine, false);
				parameter = SetInputPara(parameter, "OrgID", balance.getOrgID(), false);
				parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod(), false);
				parameter = SetInputPara(parameter, "TransNo", sTransNo, false);
				parameter = SetInputPara(parameter, "BillType", "22", false);
				parameter = SetInputPara(parameter, "AccountFlag", rsDeductData.getString("AccountFlag"), false);
				parameter = SetInputPara(parameter, "AccDate", dDate, false);
				parameter = SetInputPara(parameter, "DeductType", "B", false);
				parameter = SetInputPara(parameter, "ReturnChannel", sReturnChannel, false);
				parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo, false);
				parameter = SetInputPara(parameter, "STerm", rsDeductData.getInt("STerm"), false);
				parameter = SetInputPara(parameter, "AheadNum", rsDeductData.getInt("AheadNum"), false);
				parameter = SetInputPara(parameter, "PayDate", rsDeductData.getString("PayDate"), false);
				parameter = SetInputPara(parameter, "Currency", balance.getCurrency(), false);
				// Both secondary deduct accounts are passed empty, and DeductAccNo is set only
				// when a bill is created.
				parameter = SetInputPara(parameter, "DeductAccNo1", "", false);
				parameter = SetInputPara(parameter, "DeductAccNo2", "", false);				
				parameter = SetInputPara(parameter, "PayAmount1", dbDeductPayAmount, false);
				
				// A bill number is used only when money was deducted. Numbers are sDate followed
				// by lNo padded to 8 digits, so if getMaxNo returned 41 the first bill here gets
				// sDate + "00000042".
				if(dbActualAmount1>0){
					lNo=lNo+1;
					strSerialNo = sDate+NumberTools.lPad(lNo, 8, '0');
					String sBillNo = sTransNo + strSerialNo; // 交易号+委托扣款收款单号
					
					//按费用、罚息、利息、本金顺序分配扣款金额
					if(dbActualAmount1>dbDeductActualPayAmount){
						dbActualAmount1 = dbActualAmount1-dbDeductActualPayAmount;
						parameter = SetInputPara(parameter, "ActualPayAmount1", dbDeductActualPayAmount);
					}else{
						parameter = SetInputPara(parameter, "ActualPayAmount1", dbActualAmount1);
						dbActualAmount1= 0;
					}
					
					if(dbActualAmount1>dbActualOutInteFine){
						dbActualAmount1 = dbActualAmount1-dbActualOutInteFine;
						parameter = SetInputPara(parameter, "ActualOutInteFine", dbActualOutInteFine);
					}else{
						parameter = SetInputPara(parameter, "ActualOutInteFine", dbActualAmount1);
						dbActualAmount1= 0;
					}

					if(dbActualAmount1>dbActualInnerInteFine){
						dbActualAmount1 = dbActualAmount1-dbActualInnerInteFine;
						parameter = SetInputPara(parameter, "ActualInnerInteFine", dbActualInnerInteFine);
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInteFine", dbActualAmount1);
						dbActualAmount1= 0;
					}

					if(dbActualAmount1>dbActualOutInte){
						dbActualAmount1 = dbActualAmount1-dbActualOutInte;
						parameter = SetInputPara(parameter, "ActualOutInte", dbActualOutInte);
					}else{
						parameter = SetInputPara(parameter, "ActualOutInte", dbActualAmount1);
						dbActualAmount1= 0;
					}
					
					if(dbActualAmount1>dbActualInnerInte){
						dbActualAmount1 = dbActualAmount1-dbActualInnerInte;
						parameter = SetInputPara(parameter, "ActualInnerInte", dbActualInnerInte);
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInte", dbActualAmount1);
						dbActualAmount1= 0;
					}
					
					if(dbActualAmount1>dbActualInte){
						dbActualAmount1 = dbActualAmount1-dbActualInte;
						parameter = SetInputPara(parameter, "ActualInte", dbActualInte);
					}else{
						parameter = SetInputPara(parameter, "ActualInte", dbActualAmount1);
						dbActualAmount1= 0;
					}

					// This last step leaves dbActualAmount1 unchanged. With 70 left against a cap
					// of 50, ActualOverdueCorp is 50.
					if(dbActualAmount1>dbActualOverdueCorp){
						parameter = SetInputPara(parameter, "ActualOverdueCorp", dbActualOverdueCorp);
					}else{
						parameter = SetInputPara(parameter, "ActualOverdueCorp", dbActualAmount1);
					}
					
					parameter = SetInputPara(parameter, "BillNo", strSerialNo, false);
					parameter = SetInputPara(parameter, "SerialNo", sBillNo, false);	
					parameter = SetInputPara(parameter, "DeductAccNo", sDeductAccNo, false);	
					// For example, a normal balance of 800 and an overdue balance of 200 give
					// 1000. The value is read before CalcLoanBalance runs for this row.
					parameter = SetInputPara(parameter, "LoanBalance", balance.getNormalBalance()+balance.getOverDueBalance(), false);	
					parameter = SetInputPara(parameter, "OverDueInte", rsDeductData.getDouble("OverDueInte"), false);

					CalcLoanPay calculator = new CalcLoanPay();				
					// Unlike the single-bill handlers, all three calculators and LedgerDeal run
					// before the insert and the updates are queued.
					calculator.CalcBackBill(parameter, backbill);
					calculator.CalcLoanBackStatus(parameter, status);
					calculator.CalcLoanBalance(parameter, balance);
					LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill",backbill));
					backbill.InsertBackBill();
					status.UpdateSql();
					balance.UpdateLoanBalance();
					
					Putoutlist.add(strSerialNo);
					iCount++;
				}
				// The deduct row is removed even when nothing was deducted (dbActualAmount1 of 0).
				// The delete is keyed by loan, term, ahead number and AccountFlag, and is executed
				// with the next batch.
				data.DeleteDeductData(sPutOutNo, getIntInputPara(parameter, "STerm"), getIntInputPara(parameter, "AheadNum"), rsDeductData.getString("AccountFlag"));

				// After 500 bills the batches are executed and committed. batchUpdateInteFine then
				// receives only the bill numbers collected since the last commit, and the list is
				// cleared so no bill number is passed twice.
				if (iCount>=500){
					iCount=0;
					backbill.executeBatch();	
					status.executeBatch();
					balance.executeBatch();
					data.executeBatch();
					
					detail.executeBatch();
					general.executeBatch();
					
					// The inte-fine update runs after every batch of this chunk has been executed,
					// and before the commit that ends the chunk.
					backBillInte.batchUpdateInteFine(Putoutlist, connection);
					connection.commit();
					Putoutlist.clear();
				}
			}
			
			// This final flush covers the rows since the last commit. The bill list is passed even
			// when it is empty, and everything is then committed.
			backbill.executeBatch();	
			status.executeBatch();
			balance.executeBatch();
			data.executeBatch();
			
			detail.executeBatch();
			general.executeBatch();
			
			backBillInte.batchUpdateInteFine(Putoutlist, connection);
			Putoutlist.clear();
			connection.commit();
			backbill.close();backBillInte.close();status.close();balance.close();data.close();detail.close();general.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
			
		}catch(Exception e){
			// Chunks committed earlier stay in the database. Only the work since the last commit
			// is undone before the exception is rethrown.
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * Posts a type 11 bill for every term due on dDate of a transmodle 2 loan. The term's
	 * PayAmount1 is spread across buckets capped by the term's Actual* columns, CalcLoanPay fills
	 * the bill and balance, and LedgerDeal posts it. Every 500 bills the batches are executed and
	 * committed, and any exception rolls back the uncommitted part.
	 */
	public void BatchPayAccLF(String sTransNo, String dDate, Connection connection) throws Exception{
		String sDate = DateTools.getStringDate(dDate);
		int lNo = NumberTools.getMaxNo("Back_Bill", "BillNo",sDate, 8, connection);
		String strSerialNo = "", sPutOutNo = "";
		String sTempPutOutNo = "";
		ArrayList <String> Putoutlist = new ArrayList <String>();
		int iCount=0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backbill = new BackBill();
		BackBill backBillInte = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		
		backbill.OpenInsertBackBill(connection);
		backBillInte.OpenUpdateBackBill(connection);

		status.OpenUpdateSql(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		// The balance lookup repeats the transmodle 2 filter of the term query.
		PreparedStatement psLoanBalance = connection.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// This selects every term due exactly on dDate for loans with transmodle 2, status 0, 1 or
		// 10, and a null commonflag.
		PreparedStatement psDeductData = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		psDeductData.setString(1,dDate);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try{
			while(rsDeductData.next()){
				sPutOutNo = rsDeductData.getString("PutOutNo");
				// Loan_Balance is reloaded only when the loan number changes. The term query has
				// no ORDER BY, so one loan's terms may trigger more than one reload.
				if(sTempPutOutNo.equals("") || !sTempPutOutNo.equals(sPutOutNo)){
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rsLoanBalance = psLoanBalance.executeQuery();
					//获取合同数据
					if(rsLoanBalance.next()){
						balance.SetLoanBalance(rsLoanBalance);
					}	
					rsLoanBalance.close();
					sTempPutOutNo = sPutOutNo;
				}
				HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
				
				double dbPayOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
				double dbActualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
				double dbPayInte = rsDeductData.getDouble("PayInte");
				double dbActualInte = rsDeductData.getDouble("ActualInte");
				double dbPayInnerInte = rsDeductData.getDouble("PayInnerInte");
				double dbActualInnerInte = rsDeductData.getDouble("ActualInnerInte");
				double dbPayOutInte = rsDeductData.getDouble("PayOutInte");
				double dbActualOutInte = rsDeductData.getDouble("ActualOutInte");
				double dbPayInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
				double dbActualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
				double dbPayOutInteFine= rsDeductData.getDouble("PayOutInteFine");
				double dbActualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
				double dbDeductPayAmount = rsDeductData.getDouble("PayAmount1");
				double dbDeductActualPayAmount = rsDeductData.getDouble("ActualPayAmount1");
				
				parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
				parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
				parameter = SetInputPara(parameter, "PayInte", dbPayInte);
				parameter = SetInputPara(parameter, "PayInnerInte", dbPayInnerInte);
				parameter = SetInputPara(parameter, "PayOutInte", dbPayOutInte);				
				parameter = SetInputPara(parameter, "PayOverdueCorp", dbPayOverdueCorp);
				parameter = SetInputPara(parameter, "PayInnerInteFine", dbPayInnerInteFine);
				parameter = SetInputPara(parameter, "PayOutInteFine", dbPayOutInteFine);
				parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
				parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
				parameter = SetInputPara(parameter, "TransNo", sTransNo);
				parameter = SetInputPara(parameter, "BillType", "11");
				parameter = SetInputPara(parameter, "AccDate", dDate);
				parameter = SetInputPara(parameter, "DeductType", "B");
				parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo);
				parameter = SetInputPara(parameter, "STerm", rsDeductData.getInt("STerm"));
				parameter = SetInputPara(parameter, "AheadNum", rsDeductData.getInt("AheadNum"));
				parameter = SetInputPara(parameter, "PayDate", rsDeductData.getString("PayDate"));
				parameter = SetInputPara(parameter, "Currency", balance.getCurrency());			
				parameter = SetInputPara(parameter, "PayAmount1", dbDeductPayAmount);
				parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
				parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());			
				// SendDate is the current time, not dDate.
				parameter = SetInputPara(parameter, "SendDate", StringFunction.getTodayNow());
				
				//剩余期数平均摊销的费用
				double feeInteAdj = 0.0;
				if ("RL20150105000002".equals(balance.getBankCodeNo())
						&& "1010160".equals(balance.getBusinessType())) {
					double dblFeeBalance = NumberTools.toDouble(LedgerGeneral.getBalance(balance.getPutOutNo(), connection).get("240101001").doubleValue());
					
					// AvgFeeAmt spreads the 240101001 balance over the remaining terms. For
					// example, 1200 with CTerm 24 and STerm 12 gives 100. When STerm equals CTerm
					// the value stays 0 and no division is done.
					int feeTerm = balance.getCTerm()-rsDeductData.getInt("STerm");
					if(balance.getBusinessType().equals("1010160") && feeTerm!=0){
						feeInteAdj = dblFeeBalance/feeTerm;
					}
				}
				// AvgFeeAmt is set for every row, and it is 0 for loans outside the bank code and
				// business type condition.
				parameter = SetInputPara(parameter, "AvgFeeAmt", feeInteAdj);
				if(dbDeductPayAmount>0){//只针对金额大于0的插入
					lNo=lNo+1;
					strSerialNo = sDate+NumberTools.lPad(lNo, 8, '0');
					String sBillNo = sTransNo + strSerialNo; // 交易号+收款单号
					
					// Here the amount spread across the buckets is the term's scheduled PayAmount1
					// from loanback_status, not a deducted cash amount. Each bucket is capped by
					// the matching Actual* column of the same status row.
					if(dbDeductPayAmount>dbDeductActualPayAmount){
						dbDeductPayAmount = dbDeductPayAmount-dbDeductActualPayAmount;
						parameter = SetInputPara(parameter, "ActualPayAmount1", dbDeductActualPayAmount);
					}else{
						parameter = SetInputPara(parameter, "ActualPayAmount1", dbDeductPayAmount);
						dbDeductPayAmount= 0;
					}
					
					if(dbDeductPayAmount>dbActualOutInteFine){
						dbDeductPayAmount = dbDeductPayAmount-dbActualOutInteFine;
						parameter = SetInputPara(parameter, "ActualOutInteFine", dbActualOutInteFine);
					}else{
						parameter = SetInputPara(parameter, "ActualOutInteFine", dbDeductPayAmount);
						dbDeductPayAmount= 0;
					}

					if(dbDeductPayAmount>dbActualInnerInteFine){
						dbDeductPayAmount = dbDeductPayAmount-dbActualInnerInteFine;
						parameter = SetInputPara(parameter, "ActualInnerInteFine", dbActualInnerInteFine);
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInteFine", dbDeductPayAmount);
						dbDeductPayAmount= 0;
					}

					if(dbDeductPayAmount>dbActualOutInte){
						dbDeductPayAmount = dbDeductPayAmount-dbActualOutInte;
						parameter = SetInputPara(parameter, "ActualOutInte", dbActualOutInte);
					}else{
						parameter = SetInputPara(parameter, "ActualOutInte", dbDeductPayAmount);
						dbDeductPayAmount= 0;
					}
					
					if(dbDeductPayAmount>dbActualInnerInte){
						dbDeductPayAmount = dbDeductPayAmount-dbActualInnerInte;
						parameter = SetInputPara(parameter, "ActualInnerInte", dbActualInnerInte);
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInte", dbDeductPayAmount);
						dbDeductPayAmount= 0;
					}
					
					if(dbDeductPayAmount>dbActualInte){
						dbDeductPayAmount = dbDeductPayAmount-dbActualInte;
						parameter = SetInputPara(parameter, "ActualInte", dbActualInte);
					}else{
						parameter = SetInputPara(parameter, "ActualInte", dbDeductPayAmount);
						dbDeductPayAmount= 0;
					}

					if(dbDeductPayAmount>dbActualOverdueCorp){
						parameter = SetInputPara(parameter, "ActualOverdueCorp", dbActualOverdueCorp);
					}else{
						parameter = SetInputPara(parameter, "ActualOverdueCorp", dbDeductPayAmount);
					}	
					
					// BillNo is the dated number, and SerialNo puts the transaction number in
					// front of it.
					parameter = SetInputPara(parameter, "BillNo", strSerialNo);
					parameter = SetInputPara(parameter, "SerialNo", sBillNo);	

					CalcLoanPay calculator = new CalcLoanPay();				
					calculator.CalcBackBill(parameter, backbill);
					calculator.CalcLoanBalance(parameter, balance);
					LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill",backbill));
					backbill.InsertBackBill();
					status.UpdateSql();
					balance.UpdateLoanBalance();
					
					// Each inserted bill number is kept for batchUpdateInteFine at the next flush.
					Putoutlist.add(strSerialNo);
					iCount++;
				}
				
				// iCount counts inserted bills only. Rows with PayAmount1 of 0 neither take a bill
				// number nor count toward the 500-bill commit.
				if (iCount>=500){
					iCount=0;
					backbill.executeBatch();	
					status.executeBatch();
					balance.executeBatch();
					
					detail.executeBatch();
					general.executeBatch();
					
					backBillInte.batchUpdateInteFine(Putoutlist, connection);
					connection.commit();
					Putoutlist.clear();
				}
			}
			
			backbill.executeBatch();	
			status.executeBatch();
			balance.executeBatch();
			
			detail.executeBatch();
			general.executeBatch();
			
			backBillInte.batchUpdateInteFine(Putoutlist, connection);
			Putoutlist.clear();
			connection.commit();
			backbill.close();backBillInte.close();status.close();balance.close();detail.close();general.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
			
		}catch(Exception e){
			connection.rollback();
			throw e;
		}
	}

	/**
	 * Posts type 11 bills for one term of one transmodle 3 or 4 loan, using the term's dc*
	 * columns. The term, accounting date and channel come from paraHM under the keys Sterm,
	 * ACCDATE and TranSchannel. Each matching row gets a new dated bill number, CalcLoanPay fills
	 * the bill and LedgerDeal posts it. The batches are committed every 500 bills and at the end.
	 */
	public void BatchPayAccSZ(String sTransNo, String sPutOutNo, HashMap<String,String> paraHM, String sRemark, Connection connection) throws Exception{
		String sTerm = DataConvert.toString(paraHM.get("Sterm"));
		String dDate = DataConvert.toString(paraHM.get("ACCDATE"));
		String sTranSchannel = DataConvert.toString(paraHM.get("TranSchannel"));
		String sDate = DateTools.getStringDate(dDate);
		// lNo starts from getMaxNo for the sDate prefix and is raised once per bill.
		int lNo = NumberTools.getMaxNo("Back_Bill", "BillNo",sDate, 8, connection);
		String strSerialNo = "",sPutOutNo2 = "";
		int j=0;
	
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backbill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
	
		backbill.OpenInsertBackBill(connection);
		status.OpenUpdateSql(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
	
		PreparedStatement psLoanBalance = connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// At most the given term of the given loan, and only for transmodle 3 or 4. The term is
		// bound as the string taken from paraHM.
		PreparedStatement psDeductData = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		psDeductData.setString(1,sTerm);
		psDeductData.setString(2,sPutOutNo);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try{
			while(rsDeductData.next()){
				sPutOutNo2 = rsDeductData.getString("PutOutNo");
	
				// The balance is reloaded on every row, with no check for an unchanged loan.
				psLoanBalance.setString(1, sPutOutNo2);
				ResultSet rsLoanBalance = psLoanBalance.executeQuery();
				//获取合同数据
				if(rsLoanBalance.next()){
					balance.SetLoanBalance(rsLoanBalance);
				}	
				rsLoanBalance.close();
				
				HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
				// Every selected row takes a bill number, whatever its amounts.
				lNo=lNo+1;
				strSerialNo = sDate+NumberTools.lPad(lNo, 8, '0');
				String sBillNo = sTransNo + strSerialNo; // 交易号+汇总收款单号
				
				parameter = SetInputPara(parameter, "BillNo", strSerialNo);
				parameter = SetInputPara(parameter, "SerialNo", sBillNo);	
				parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
				parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
				parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
				parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
				parameter = SetInputPara(parameter, "TransNo", sTransNo);
				parameter = SetInputPara(parameter, "BillType", "11");
				parameter = SetInputPara(parameter, "AccDate", dDate);
				parameter = SetInputPara(parameter, "DeductType", "B");
				parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo2);
				parameter = SetInputPara(parameter, "STerm", rsDeductData.getInt("STerm"));
				parameter = SetInputPara(parameter, "AheadNum", rsDeductData.getInt("AheadNum"));
				parameter = SetInputPara(parameter, "PayDate", rsDeductData.getString("PayDate"));
				parameter = SetInputPara(parameter, "Currency", balance.getCurrency());			
				parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
				parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());			
				parameter = SetInputPara(parameter, "SendDate", StringFunction.getTodayNow());
				// The dc* pay and actual amounts are copied from the term as read, and this method
				// does no allocation of its own.
				parameter = SetInputPara(parameter, "dcPayCorp", rsDeductData.getDouble("dcPayCorp"));
				parameter = SetInputPara(parameter, "dcActualCorp", rsDeductData.getDouble("dcActualCorp"));
				parameter = SetInputPara(parameter, "dcPayInte", rsDeductData.getDouble("dcPayInte"));
				parameter = SetInputPara(parameter, "dcActualInte", rsDeductData.getDouble("dcActualInte"));
				parameter = SetInputPara(parameter, "dcPayInnerFine", rsDeductData.getDouble("dcPayInnerFine"));
				parameter = SetInputPara(parameter, "dcActualInnerFine", rsDeductData.getDouble("dcActualInnerFine"));
				parameter = SetInputPara(parameter, "dcPayOutFine", rsDeductData.getDouble("dcPayOutFine"));
				parameter = SetInputPara(parameter, "dcActualOutFine", rsDeductData.getDouble("dcActualOutFine"));
				parameter = SetInputPara(parameter, "dcPayDate", rsDeductData.getString("dcPayDate"));
				parameter = SetInputPara(parameter, "dcStatus", rsDeductData.getString("dcStatus"));
				parameter = SetInputPara(parameter, "TranSchannel", sTranSchannel);
						
				CalcLoanPay calculator = new CalcLoanPay();				
				calculator.CalcBackBill(parameter, backbill);
		
				// LedgerDeal runs before the bill insert, the schedule update and the balance
				// update are queued.
				LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill",backbill));
				backbill.InsertBackBill();
				status.UpdateSql();
				balance.UpdateLoanBalance();
				// j counts inserted bills. Every 500 the batches are executed and committed, so an
				// exception afterwards rolls back only the rows since then.
				if (++j>=500){
					j=0;
					backbill.executeBatch();	
					status.executeBatch();
					balance.executeBatch();
					
					detail.executeBatch();
					general.executeBatch();
					
					connection.commit();
				}
			}
			
			// The rows since the last 500-bill commit are executed and committed here.
			backbill.executeBatch();	
			status.executeBatch();
			balance.executeBatch();
			
			detail.executeBatch();
			general.executeBatch();
			
			connection.commit();
			backbill.close();status.close();balance.close();detail.close();general.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
			
		}catch(Exception e){
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * Posts type 04 bills for one term of one transmodle 3 or 4 loan, in the same way as
	 * BatchPayAccSZ but with PayCorpInte added to the map. Only the bill insert is queued per row.
	 */
	public void IRRBatchPayAccSZ(String sTransNo, String sPutOutNo, HashMap<String,String> paraHM, String sRemark, Connection connection) throws Exception{
		String sTerm = DataConvert.toString(paraHM.get("Sterm"));
		String dDate = DataConvert.toString(paraHM.get("ACCDATE"));
		String sTranSchannel = DataConvert.toString(paraHM.get("TranSchannel"));
		String sDate = DateTools.getStringDate(dDate);
		int lNo = NumberTools.getMaxNo("Back_Bill", "BillNo",sDate, 8, connection);
		String strSerialNo = "",sPutOutNo2 = "";
		int j=0;
				
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backbill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();

		backbill.OpenInsertBackBill(connection);
		status.OpenUpdateSql(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		// The ledger general object is opened for update only, not with OpenUpAndInLedgerGeneral
		// as in BatchPayAccSZ.
		general.OpenUpdateLedgerGeneral(connection);

		PreparedStatement psLoanBalance = connection.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement psDeductData = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		psDeductData.setString(1,sTerm);
		psDeductData.setString(2,sPutOutNo);
		ResultSet rsDeductData = psDeductData.executeQuery();
		try{
			while(rsDeductData.next()){
				sPutOutNo2 = rsDeductData.getString("PutOutNo");
				
				psLoanBalance.setString(1, sPutOutNo2);
				ResultSet rsLoanBalance = psLoanBalance.executeQuery();
				//获取合同数据
				if(rsLoanBalance.next()){
					balance.SetLoanBalance(rsLoanBalance);
				}	
				rsLoanBalance.close();
				
				HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
				lNo=lNo+1;
				strSerialNo = sDate+NumberTools.lPad(lNo, 8, '0');
				String sBillNo = sTransNo + strSerialNo; // 交易号+汇总收款单号
				
				parameter = SetInputPara(parameter, "BillNo", strSerialNo);
				parameter = SetInputPara(parameter, "SerialNo", sBillNo);	
				parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
				parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
				parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
				parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
				parameter = SetInputPara(parameter, "TransNo", sTransNo);
				// This is the same flow as BatchPayAccSZ, but the bill type is "04" instead of
				// "11", and PayCorpInte (dcPayCorp + dcPayInte) is also passed to the calculator
				// and ledger.
				parameter = SetInputPara(parameter, "BillType", "04");
				parameter = SetInputPara(parameter, "AccDate", dDate);
				parameter = SetInputPara(parameter, "DeductType", "B");
				parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo2);
				parameter = SetInputPara(parameter, "STerm", rsDeductData.getInt("STerm"));
				parameter = SetInputPara(parameter, "AheadNum", rsDeductData.getInt("AheadNum"));
				parameter = SetInputPara(parameter, "PayDate", rsDeductData.getString("PayDate"));
				parameter = SetInputPara(parameter, "Currency", balance.getCurrency());			
				parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
				parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());			
				parameter = SetInputPara(parameter, "SendDate", StringFunction.getTodayNow());
				parameter = SetInputPara(parameter, "dcPayCorp", rsDeductData.getDouble("dcPayCorp"));
				parameter = SetInputPara(parameter, "dcActualCorp", rsDeductData.getDouble("dcActualCorp"));
				parameter = SetInputPara(parameter, "dcPayInte", rsDeductData.getDouble("dcPayInte"));
				parameter = SetInputPara(parameter, "dcActualInte", rsDeductData.getDouble("dcActualInte"));
				parameter = SetInputPara(parameter, "dcPayInnerFine", rsDeductData.getDouble("dcPayInnerFine"));
				parameter = SetInputPara(parameter, "dcActualInnerFine", rsDeductData.getDouble("dcActualInnerFine"));
				parameter = SetInputPara(parameter, "dcPayOutFine", rsDeductData.getDouble("dcPayOutFine"));
				parameter = SetInputPara(parameter, "dcActualOutFine", rsDeductData.getDouble("dcActualOutFine"));
				parameter = SetInputPara(parameter, "dcPayDate", rsDeductData.getString("dcPayDate"));
				parameter = SetInputPara(parameter, "dcStatus", rsDeductData.getString("dcStatus"));
				parameter = SetInputPara(parameter, "TranSchannel", sTranSchannel);
				// For example, dcPayCorp 300 and dcPayInte 20 give a PayCorpInte of 320.
				parameter = SetInputPara(parameter, "PayCorpInte", rsDeductData.getDouble("dcPayCorp") + rsDeductData.getDouble("dcPayInte"));
						
				CalcLoanPay calculator = new CalcLoanPay();				
				calculator.CalcBackBill(parameter, backbill);
		
				LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill",backbill));
				backbill.InsertBackBill();
				// j counts rows, and every 500 rows the batches are executed and committed.
				if (++j>=500){
					j=0;
					backbill.executeBatch();	
					status.executeBatch();
					balance.executeBatch();
					
					detail.executeBatch();
					general.executeBatch();
					
					connection.commit();
				}
			}
			
			backbill.executeBatch();	
			status.executeBatch();
			balance.executeBatch();
			
			detail.executeBatch();
			general.executeBatch();
			
			connection.commit();
			backbill.close();status.close();balance.close();detail.close();general.close();
			rsDeductData.close();
			psLoanBalance.close();
			psDeductData.close();
			
		}catch(Exception e){
			connection.rollback();
			throw e;
		}
	}
	
	/**
	 * Posts a type 02 fee accrual bill for every unpaid term due on the day after dDate. The
	 * term's deferred fee, fee interest and confee go into the map, and PayCorpInte is set
	 * according to transmodle. The fees are zeroed for the ledger posting when the earliest unpaid
	 * due date lies too many days back. The accounting date is dDate while the pay date is the
	 * next day, and the batches are committed every 500 rows and at the end.
	 */
	public void BatchPayAvgLF(String sTransNo, String dDate, Connection connection) throws Exception{
		String sAccDate = dDate;//入账日
		String sDate = DateTools.getStringDate(dDate);
		String sArrivalDate = DateTools.getRelativeDate(dDate, "D", 1);//到账日T+1
		String sPutOutNo = "";
		int j=0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backbill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		
		backbill.OpenInsertBackBill(connection);
		status.OpenUpdateSql(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		// The arrival date is escaped and concatenated into the SQL, and only the loan number is
		// bound for each row.
		String sPutOutDateSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sArrivalDate)+"' ";
		String sPutOutDate = "";
		
		//查询到账日未归还的期供
		PreparedStatement psDeductData = connection.prepareStatement(
				"select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,"+
				"ls.payoverduecorp,ls.payinte,"+
				"ls.feedeferredvalue,ls.feeinte,ls.confee "+
				"from loanback_status ls,loan_balance lb "+
				"where lb.putoutno=ls.putoutno "+
				"and ls.paydate=? and ls.payoffflag<>'1' "+
				" AND "+
				" NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno) "+
				"  ");
		// Terms due on the arrival date (dDate + 1) that are not paid off are selected, unless
		// that term already has a bill of type 02 with status 1. A rerun therefore skips terms
		// already settled this way.
		psDeductData.setString(1, sArrivalDate);
		ResultSet rsDeductData = psDeductData.executeQuery();
		
		GetLedgerDetailList getndl = new GetLedgerDetailList();
		try{
			while(rsDeductData.next()){
				// j is raised before any work on the row, so it counts selected rows, not inserted
				// bills.
				j++;
				sPutOutDate = "";
				// This statement is prepared and closed once per selected row.
				PreparedStatement psPutOutDate = connection.prepareStatement(sPutOutDateSql);
				psPutOutDate.setString(1, rsDeductData.getString("putoutno"));
				ResultSet rsPutOutDate = psPutOutDate.executeQuery();
				if (rsPutOutDate.next()) {
					sPutOutDate = DataConvert.toString(rsPutOutDate.getString("PayDate"));
				}
				rsPutOutDate.close();psPutOutDate.close();
				if ("".equals(sPutOutDate)) {
					sPutOutDate = sArrivalDate;
				}
				// Days from the earliest unpaid due date on or before the arrival date up to the
				// arrival date. When no such date exists, the arrival date itself is used and the
				// count is 0.
				int sRemainTerm = DateTools.getDays(sPutOutDate, sArrivalDate);
				// The loan is reloaded from the database for every row.
				balance.SetLoanBalance(rsDeductData.getString("putoutno"), connection);
				
				sPutOutNo = rsDeductData.getString("putoutno");
				int sTerm = rsDeductData.getInt("sterm");
				int sAheadNum = rsDeductData.getInt("aheadnum");
				double pBusDeferAmt = rsDeductData.getDouble("feedeferredvalue");
				double pBusPayComInte = rsDeductData.getDouble("feeinte");
				double pBusPayProInte = rsDeductData.getDouble("confee");
				double pBusPayInte = rsDeductData.getDouble("payinte");
				double pBusPayCorp = rsDeductData.getDouble("payoverduecorp");
				
				HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
				
				parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
				parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
				parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
				parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
				parameter = SetInputPara(parameter, "TransNo", sTransNo);
				parameter = SetInputPara(parameter, "BillType", "02");
				parameter = SetInputPara(parameter, "AccDate", sAccDate);
				parameter = SetInputPara(parameter, "DeductType", "B");
				parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo);
				parameter = SetInputPara(parameter, "STerm", sTerm);
				parameter = SetInputPara(parameter, "AheadNum", sAheadNum);
				parameter = SetInputPara(parameter, "PayDate", sArrivalDate);
				parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
				parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
				parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
				parameter = SetInputPara(parameter, "SendDate", StringFunction.getTodayNow());
				// The three fee amounts enter the map rounded to two places, and they may be set
				// to 0 further down.
				parameter = SetInputPara(parameter, "MonyInte", NumberTools.round(pBusDeferAmt, 2));
				parameter = SetInputPara(parameter, "PayMonyInte", NumberTools.round(pBusPayComInte, 2));
				parameter = SetInputPara(parameter, "ConFeeInte", NumberTools.round(pBusPayProInte, 2));
				parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
				// PayCorpInte carries principal plus interest only for transmodle 2, 3 or 4. Every
				// other mode passes 0.
				if (!"2".equals(balance.getTransModle()) && !"3".equals(balance.getTransModle()) && !"4".equals(balance.getTransModle())) {
					parameter = SetInputPara(parameter, "PayCorpInte", 0);
				} else {
					parameter = SetInputPara(parameter, "PayCorpInte", pBusPayCorp+pBusPayInte);
				}
				
				// BillNo is the transaction number + sDate + loan number. Two terms of one loan
				// selected on the same run would therefore get the same BillNo.
				String strSerialNo = sTransNo + sDate + balance.getPutOutNo();
				// strSerialNo already starts with the transaction number, and SerialNo adds it in
				// front again, so it appears twice.
				String strSerialNo2 = sTransNo + strSerialNo;
				parameter = SetInputPara(parameter, "BillNo", strSerialNo);
				parameter = SetInputPara(parameter, "SerialNo", strSerialNo2);
							
				CalcLoanPay calculator = new CalcLoanPay();				
				// CalcBackBill is called with the fee amounts as read. The zeroing below happens
				// after this call and before LedgerDeal.
				calculator.CalcBackBill(parameter, backbill);
				
				//超过不计息天数时不计费用
				if (sRemainTerm > getndl.getNotCalInte(balance.getBankCodeNo(), connection)) {
					// For example, a getNotCalInte threshold of 90 with a sRemainTerm of 95 sets
					// all three fees to 0.
					parameter = SetInputPara(parameter, "MonyInte", 0);
					parameter = SetInputPara(parameter, "PayMonyInte", 0);
					parameter = SetInputPara(parameter, "ConFeeInte", 0);
				}
				LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill",backbill));
				// The bill insert is queued after the ledger posting for the row.
				backbill.InsertBackBill();
				
				// j counts every selected row, and the batches are executed and committed each
				// time it reaches a multiple of 500.
				if (j%500 ==0) {
					backbill.executeBatch();	
					detail.executeBatch();
					general.executeBatch();
					connection.commit();
					// The progress line prints the running count, for example 500 and then 1000.
					System.out.println("已处理"+j+"笔");
				}
			}
			
			backbill.executeBatch();	
			detail.executeBatch();
			general.executeBatch();
			connection.commit();
			backbill.close();status.close();balance.close();detail.close();general.close();
			rsDeductData.close();psDeductData.close();
		}catch(Exception e){
			connection.rollback();
			throw e;
		}	
	}
	
	/**
	 * Settles an unprocessed bill in place like HandPayAcc, but only when the bill's loan belongs
	 * to bankCodeNo. check must pass, and CalcLoanPay then fills the bill, schedule and balance.
	 * The updates are queued, the ledger is posted and the batches run, followed by
	 * HandLedgerGeneral and, for 2401, CalcLoanPay2.
	 */
	public void BatchPayAcc2(String bankCodeNo, String sTransNo,String sBillNo, String sRemark, Connection connection) throws Exception{
		String strTemp="";
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance balance = new LoanBalance();
		BackBill backbill = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		backbill.OpenUpdateBackBill(connection);
		status.OpenUpdateSql(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		
		HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
		
		// The join on Loan_Balance makes the bill match only when its loan belongs to bankCodeNo.
		// Otherwise nothing is done and the statements are simply closed.
		PreparedStatement ps = connection.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,"+
				"bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,"+
				"bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,"+
				"bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"+
				"bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,"+
				"bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney "+
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		ps.setString(1, bankCodeNo);
		ps.setString(2, sBillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// The same check as in HandPayAcc throws before anything is queued.
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					  rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					  rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			strTemp = sTransNo+sBillNo;
			parameter = SetInputPara(parameter, "TransNo", sTransNo);
			parameter = SetInputPara(parameter, "BillNo", sBillNo);
			parameter = SetInputPara(parameter, "SerialNo", strTemp);
			parameter = SetInputPara(parameter, "AccDate", rs.getString("AccDate"));
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"));
			parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"));
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			// No SendDate or TranSchannel is put in the map in this path.
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			
			//获取贷款信息
			balance.SetLoanBalance(getStringInputPara(parameter,"PutOutNo"), connection);
			
			parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
			parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
			parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
			parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
			parameter = SetInputPara(parameter, "PayInte",  rs.getDouble("PayInte"));
			parameter = SetInputPara(parameter, "ActualInte", rs.getDouble("ActualInte"));
			parameter = SetInputPara(parameter, "PayInnerInte",  rs.getDouble("PayInnerInte"));
			parameter = SetInputPara(parameter, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			parameter = SetInputPara(parameter, "PayOutInte",   rs.getDouble("PayOutInte"));
			parameter = SetInputPara(parameter, "ActualOutInte", rs.getDouble("ActualOutInte"));
			parameter = SetInputPara(parameter, "PayOverdueCorp",   rs.getDouble("PayOverdueCorp"));
			parameter = SetInputPara(parameter, "ActualOverdueCorp",   rs.getDouble("ActualOverdueCorp"));
			parameter = SetInputPara(parameter, "PayInnerInteFine",  rs.getDouble("PayInnerInteFine"));
			parameter = SetInputPara(parameter, "ActualInnerInteFine",   rs.getDouble("ActualInnerInteFine"));
			parameter = SetInputPara(parameter, "PayOutInteFine",  rs.getDouble("PayOutInteFine"));
			parameter = SetInputPara(parameter, "ActualOutInteFine",   rs.getDouble("ActualOutInteFine"));
			parameter = SetInputPara(parameter, "PayAmount1", rs.getDouble("PayAmount1"));
			parameter = SetInputPara(parameter, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney both come from the loan balance here, not from the bill.
			parameter = SetInputPara(parameter, "PayMoney",balance.getPayMoney());
			parameter = SetInputPara(parameter, "ActualPayMoney",balance.getPayMoney());
			parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
			parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
			parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
			
			// All three calculators run before any update is queued, and the schedule update is
			// queued before the bill and balance updates.
			CalcLoanPay calculator = new CalcLoanPay();			
			calculator.CalcBackBill(parameter, backbill);		
			calculator.CalcLoanBackStatus(parameter, status);
			calculator.CalcLoanBalance(parameter, balance);
			
			status.UpdateSql();
			backbill.UpdateBackBill();
			balance.UpdateLoanBalance();
			
			// LedgerDeal runs after the updates are queued and before any batch is executed.
			LedgerDeal(detail, general, parameter, register("LoanBalance", balance).register("BackBill", backbill));
			backbill.executeBatch();
			status.executeBatch();
			balance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			
			UpdateLedgerGeneral updateLedgerGeneral =new UpdateLedgerGeneral();	
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"), connection);
			
			// CalcLoanPay2 runs only for 2401 in this path. It runs after HandLedgerGeneral, and
			// after all batches have been executed on this connection.
			if(sTransNo.equals("2401")){
				CalcLoanPay2 calculator2 = new CalcLoanPay2();
				calculator2.LoanBackStatus(parameter, connection) ;
			}
		}
		
		backbill.close();
		status.close();
		balance.close();
		detail.close();
		general.close();
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**
	 * Spreads the amounts from GJJ_CTOB rows input on dDate over each matched loan's unpaid terms
	 * due by CalcDayInteDate, earliest first. Each term touched gets a type 22 bill with
	 * ReturnChannel 30, the calculators fill the bill, schedule and balance, and the ledger is
	 * posted with principal figures. The amount used is added to the row's useAmt, and the balance
	 * update is queued once per loan. The batches are committed every 500 loans and at the end,
	 * and any exception rolls back the uncommitted part.
	 */
	public void BatchRushPayAcc(String sTransNo, String dDate, Connection connection) throws Exception{
		String sDate = DateTools.getStringDate(dDate);
		int lNo = NumberTools.getMaxNo("Back_Bill", "BillNo",sDate, 8, connection);
		String strSerialNo = "", sPutOutNo = "";
		String sTempPutOutNo = "";
		double PayAmount=0.0 ;
		ArrayList <String> Putoutlist = new ArrayList <String>();
		int iCount=0;
		
		LedgerDetail detail = new LedgerDetail();
		LedgerGeneral general = new LedgerGeneral();
		BackBill backbill = new BackBill();
		BackBill backBillInte = new BackBill();
		LoanBackStatus status = new LoanBackStatus();
		LoanBalance balance = new LoanBalance();
		
		backbill.OpenInsertBackBill(connection);
		backBillInte.OpenUpdateBackBill(connection);

		status.OpenUpdateSql(connection);
		balance.OpenUpdateLoanBalance(connection);
		detail.OpenInsertLedgerDetail(connection);
		general.OpenUpAndInLedgerGeneral(connection);
		
		PreparedStatement psLoanBalance = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		
		// useAmt counts from 0 when it is null and grows by the amount used on each pass. A later
		// run on the same date therefore spreads only what is left.
		PreparedStatement ps_UPGJJ_CTOB = connection.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? "); 
		
		// PayOverDueCorpInte is selected twice, and the second copy, aliased OverDueInte, is the
		// one read below.
		PreparedStatement ps_LoanBackStatus = connection.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, " +
																					" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, " +
																					" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte " +
																					" from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
																					" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
																					" and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");

		// Both halves of the union read GJJ_CTOB rows input on dDate with loan type 01 or 03. They
		// differ only in the second argument passed to getGjjLoanNo. PayAmt is the part of the row
		// not yet used by earlier runs.
		PreparedStatement ps_str = connection.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
						 " From GJJ_CTOB GC,LOAN_BALANCE LB "+
						 " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
						 " and GC.InputDate = ? and GC.LoanType in('01','03')" +
						 " union all " +
						 " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
						 " From GJJ_CTOB GC,LOAN_BALANCE LB "+
						 " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
						 " and GC.InputDate = ? and GC.LoanType in('01','03')");
		
		// The same date is bound to both halves of the union.
		ps_str.setString(1, dDate);
		ps_str.setString(2, dDate);
		ResultSet rs_str = ps_str.executeQuery();
		
		try{
		
		// One pass per GJJ_CTOB match. Loan_Balance is reloaded only when the PutOutNo changes
		// from the previous row, and balance keeps the last loaded loan if the lookup finds no
		// row.
		while(rs_str.next()){ // 还款对象循环
			sPutOutNo = rs_str.getString("PutOutNo");
			if(sTempPutOutNo.equals("") || !sTempPutOutNo.equals(sPutOutNo)){
				psLoanBalance.setString(1, sPutOutNo);
				ResultSet rsLoanBalance = psLoanBalance.executeQuery();
				//获取合同数据
				if(rsLoanBalance.next()){
					balance.SetLoanBalance(rsLoanBalance);
				}	
				rsLoanBalance.close();
				sTempPutOutNo = sPutOutNo;
			}
			
			PayAmount =rs_str.getDouble("PayAmt"); //本次可分配金额
			
			//可分配金额为0则跳过
			if (PayAmount<=0){ 
				 continue;
			}
			
			ps_LoanBackStatus.setString(1, sPutOutNo);
			ResultSet rs_LoanBackStatus = ps_LoanBackStatus.executeQuery();
			// PayAmount carries over from one term to the next, so earlier terms (ordered by
			// Sterm, AheadNum) are cleared first. The loop ends once the amount is exactly 0.0,
			// which the else branches below set explicitly, or once the unpaid terms due by
			// CalcDayInteDate run out.
			while(rs_LoanBackStatus.next() && PayAmount != 0.0){ // 还款期数循环
				double dbPayCurrentCorp_Remain=rs_LoanBackStatus.getDouble("PayCurrentCorp")-rs_LoanBackStatus.getDouble("ActualCurrentCorp");
				double dbPayDefaultCorp_Remain= rs_LoanBackStatus.getDouble("PayDefaultCorp")-rs_LoanBackStatus.getDouble("ActualDefaultCorp");
				double dbPayOverdueCorp_Remain=rs_LoanBackStatus.getDouble("PayOverdueCorp")-rs_LoanBackStatus.getDouble("ActualOverdueCorp");
				double dbPayInte_Remain=rs_LoanBackStatus.getDouble("PayInte")-rs_LoanBackStatus.getDouble("ActualInte");
				double dbPayInnerInte_Remain=rs_LoanBackStatus.getDouble("PayInnerInte")-rs_LoanBackStatus.getDouble("ActualInnerInte");
				double dbPayOutInte_Remain=rs_LoanBackStatus.getDouble("PayOutInte")-rs_LoanBackStatus.getDouble("ActualOutInte");
				double dbPayInnerInteFine_Remain=rs_LoanBackStatus.getDouble("PayInnerInteFine")-rs_LoanBackStatus.getDouble("ActualInnerInteFine");
				double dbPayOutInteFine_Remain=rs_LoanBackStatus.getDouble("PayOutInteFine")-rs_LoanBackStatus.getDouble("ActualOutInteFine");
				// Each bucket takes the lesser of the amount left and its remaining due. For
				// example, 100 against out-fine 10, inner-fine 5, out-interest 0, inner-interest
				// 20, interest 30 and overdue principal 50 gives 10, 5, 0, 20, 30 and 35, which
				// leaves 0 for default and current principal.
				double dbActualCurrentCorp, dbActualDefaultCorp, dbActualOverdueCorp, dbActualInte;
				double dbActualInnerInte, dbActualOutInte, dbActualInnerInteFine, dbActualOutInteFine;
				
				//按罚息、利息、本金顺序分配
				if(PayAmount>dbPayOutInteFine_Remain){
					PayAmount = PayAmount-dbPayOutInteFine_Remain;
					dbActualOutInteFine = dbPayOutInteFine_Remain;
				}else{
					dbActualOutInteFine = PayAmount;
					PayAmount = 0;
				}

				if(PayAmount>dbPayInnerInteFine_Remain){
					PayAmount = PayAmount-dbPayInnerInteFine_Remain;
					dbActualInnerInteFine = dbPayInnerInteFine_Remain;
				}else{
					dbActualInnerInteFine = PayAmount;
					PayAmount= 0;
				}
				
				if(PayAmount>dbPayOutInte_Remain){
					PayAmount = PayAmount-dbPayOutInte_Remain;
					dbActualOutInte = dbPayOutInte_Remain;
				}else{
					dbActualOutInte = PayAmount;
					PayAmount = 0;
				}
				
				if(PayAmount>dbPayInnerInte_Remain){
					PayAmount = PayAmount-dbPayInnerInte_Remain;
					dbActualInnerInte = dbPayInnerInte_Remain;
				}else{
					dbActualInnerInte = PayAmount;
					PayAmount= 0;
				}
				
				if(PayAmount>dbPayInte_Remain){
					PayAmount = PayAmount-dbPayInte_Remain;
					dbActualInte = dbPayInte_Remain;
				}else{
					dbActualInte = PayAmount;
					PayAmount = 0;
				}
				
				if(PayAmount>dbPayOverdueCorp_Remain){
					PayAmount = PayAmount-dbPayOverdueCorp_Remain;
					dbActualOverdueCorp = dbPayOverdueCorp_Remain;
				}else{
					dbActualOverdueCorp = PayAmount;
					PayAmount = 0;
				}
				
				// Default principal and then current principal take whatever is left after the
				// overdue principal.
				if(PayAmount>dbPayDefaultCorp_Remain){
					PayAmount = PayAmount-dbPayDefaultCorp_Remain;
					dbActualDefaultCorp = dbPayDefaultCorp_Remain;
				}else{
					dbActualDefaultCorp = PayAmount;
					PayAmount = 0;
				}
				
				if(PayAmount>dbPayCurrentCorp_Remain){
					PayAmount = PayAmount-dbPayCurrentCorp_Remain;
					dbActualCurrentCorp = dbPayCurrentCorp_Remain;
				}else{
					dbActualCurrentCorp = PayAmount;
					PayAmount = 0;
				}
				
				HashMap<String, AttributeField> parameter = new HashMap<String, AttributeField>();
				// Each term visited takes the next dated bill number.
				lNo=lNo+1;
				strSerialNo = sDate+NumberTools.lPad(lNo, 8, '0');
				String strTemp = sTransNo + strSerialNo;
				
				parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
				parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
				parameter = SetInputPara(parameter, "PayCurrentCorp",  rs_LoanBackStatus.getDouble("PayCurrentCorp"), false);					
				parameter = SetInputPara(parameter, "PayInte", rs_LoanBackStatus.getDouble("PayInte"));
				// The Actual* amounts are rounded to two places, while the Pay* amounts are passed
				// on as read.
				parameter = SetInputPara(parameter, "ActualCurrentCorp",NumberTools.round(dbActualCurrentCorp, 2), false);
				parameter = SetInputPara(parameter, "ActualInte", NumberTools.round(dbActualInte, 2));
				parameter = SetInputPara(parameter, "PayDefaultCorp", rs_LoanBackStatus.getDouble("PayDefaultCorp"), false);
				parameter = SetInputPara(parameter, "PayInnerInte", rs_LoanBackStatus.getDouble("PayInnerInte"), false);
				parameter = SetInputPara(parameter, "ActualDefaultCorp",NumberTools.round(dbActualDefaultCorp, 2), false);
				parameter = SetInputPara(parameter, "ActualInnerInte",NumberTools.round(dbActualInnerInte, 2));
				parameter = SetInputPara(parameter, "PayOverdueCorp", rs_LoanBackStatus.getDouble("PayOverdueCorp"), false);
				parameter = SetInputPara(parameter, "PayOutInte", rs_LoanBackStatus.getDouble("PayOutInte"), false);
				parameter = SetInputPara(parameter, "ActualOverdueCorp",NumberTools.round(dbActualOverdueCorp, 2));
				parameter = SetInputPara(parameter, "ActualOutInte", NumberTools.round(dbActualOutInte, 2));
				parameter = SetInputPara(parameter, "PayInnerInteFine", rs_LoanBackStatus.getDouble("PayInnerInteFine"), false);
				parameter = SetInputPara(parameter, "PayOutInteFine", rs_LoanBackStatus.getDouble("PayOutInteFine"), false);	
				parameter = SetInputPara(parameter, "ActualInnerInteFine", NumberTools.round(dbActualInnerInteFine, 2));
				parameter = SetInputPara(parameter, "ActualOutInteFine", NumberTools.round(dbActualOutInteFine, 2));
				parameter = SetInputPara(parameter, "OrgID", balance.getOrgID(), false);
				parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod(), false);
				parameter = SetInputPara(parameter, "TransNo", sTransNo, false);
				parameter = SetInputPara(parameter, "BillNo", strSerialNo, false);
				parameter = SetInputPara(parameter, "SerialNo", strTemp, false);
				parameter = SetInputPara(parameter, "BillType", "22", false);
				// AccountFlag is fixed at 0 and ReturnChannel at 30 for these bills.
				parameter = SetInputPara(parameter, "AccountFlag", "0", false);
				parameter = SetInputPara(parameter, "AccDate", dDate, false);
				parameter = SetInputPara(parameter, "DeductType", "B", false);
				parameter = SetInputPara(parameter, "ReturnChannel", "30", false);
				parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo, false);
				parameter = SetInputPara(parameter, "STerm", rs_LoanBackStatus.getInt("STerm"), false);
				parameter = SetInputPara(parameter, "AheadNum", rs_LoanBackStatus.getInt("AheadNum"), false);
				parameter = SetInputPara(parameter, "PayDate", rs_LoanBackStatus.getString("PayDate"), false);						
				parameter = SetInputPara(parameter, "Currency", balance.getCurrency(), false);
				parameter = SetInputPara(parameter, "DeductAccNo", rs_LoanBackStatus.getString("DeductAccNo"), false);
				parameter = SetInputPara(parameter, "DeductAccNo1", rs_LoanBackStatus.getString("DeductAccNo1"), false);
				parameter = SetInputPara(parameter, "DeductAccNo2", rs_LoanBackStatus.getString("DeductAccNo2"), false);
				// The balance sum is read before CalcLoanBalance runs for this term, but after it
				// has run for any earlier term of the same loan in this loop.
				parameter = SetInputPara(parameter, "LoanBalance", balance.getNormalBalance()+balance.getOverDueBalance(), false);	
				parameter = SetInputPara(parameter, "OverDueInte", rs_LoanBackStatus.getDouble("OverDueInte"), false);	
				parameter = SetInputPara(parameter, "BusinessSubType", balance.getBusinessSubType());
				parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
	
				// BankFlag is "1" only for "SDB". An empty value, "PAB" or null falls into the
				// else branch and gives "0". Any other non-empty value leaves BankFlag unset for
				// this bill.
				if (!"".equals(balance.getBankFlag()) && balance.getBankFlag() != null && !"PAB".equals(balance.getBankFlag())) {
					if (balance.getBankFlag().equals("SDB")) {
						parameter = SetInputPara(parameter, "BankFlag", "1");
					}
				} else {
					parameter = SetInputPara(parameter, "BankFlag", "0");
				}
				
				CalcLoanPay calculator = new CalcLoanPay();				
				calculator.CalcBackBill(parameter, backbill);
				calculator.CalcLoanBackStatus(parameter, status);
				calculator.CalcLoanBalance(parameter, balance);
				
				// LedgerDeal is given different figures from the calculators above.
				// ActualOverdueCorp keeps the allocated principal, ActualInte is set to its
				// negative, and both fines and both other interest fields are zero. For example,
				// 300 of allocated principal is posted as ActualOverdueCorp 300 and ActualInte
				// -300. Keep the three calculator calls ahead of this one so they are fed the
				// allocated amounts, not these posting values.
				LedgerDeal(detail, general, 
						SetInputPara(
								SetInputPara(
										SetInputPara(
												SetInputPara(
														SetInputPara(
																SetInputPara(parameter, "ActualOverdueCorp", NumberTools.round(dbActualOverdueCorp, 2)), 
																"ActualInte", NumberTools.round(0.0-dbActualOverdueCorp, 2)),
														"ActualInnerInteFine", 0.0),
												"ActualOutInteFine", 0.0),
										"ActualOutInte", 0.0),
								"ActualInnerInte", 0.0), 
						register("LoanBalance", balance).register("BackBill", backbill));
				// The bill insert and the schedule update are queued after the posting. The
				// balance update waits until every term of the loan is done.
				backbill.InsertBackBill();
				
				status.UpdateSql();
				
				Putoutlist.add(strSerialNo);
			}
			rs_LoanBackStatus.close();
			
			// The loan balance update is queued once per loan, after all its terms, while
			// CalcLoanBalance has already run once per allocated term.
			balance.UpdateLoanBalance();
			
			// 更新已使用金额
			ps_UPGJJ_CTOB.setDouble(1, rs_str.getDouble("PayAmt")-PayAmount);
			ps_UPGJJ_CTOB.setString(2, rs_str.getString("LoanNo"));
			// The increment is only queued here, and it is executed with the next flush.
			ps_UPGJJ_CTOB.addBatch();
						
			// iCount counts loans, not bills. Every 500 loans the queued batches and the GJJ_CTOB
			// increments are executed and committed, so a later exception rolls back only the work
			// done since the last commit.
			if (++iCount>=500){
				iCount=0;
				backbill.executeBatch();	
				status.executeBatch();
				balance.executeBatch();
				
				detail.executeBatch();
				general.executeBatch();
				ps_UPGJJ_CTOB.executeBatch();
				backBillInte.batchUpdateInteFine(Putoutlist, connection);
				connection.commit();
				Putoutlist.clear();
			}
		}
		
		// The final flush also executes the queued GJJ_CTOB increments before the commit.
		backbill.executeBatch();	
		status.executeBatch();
		balance.executeBatch();
		
		detail.executeBatch();
		general.executeBatch();
		ps_UPGJJ_CTOB.executeBatch();
		
		backBillInte.batchUpdateInteFine(Putoutlist, connection);
		Putoutlist.clear();
		connection.commit();
		backbill.close();backBillInte.close();status.close();balance.close();detail.close();general.close();
		rs_str.close();
		psLoanBalance.close();
		ps_str.close();
		ps_LoanBackStatus.close();
		ps_UPGJJ_CTOB.close();
		
	}catch(Exception e){
		// Only the work since the last commit is undone, so groups of 500 loans that were already
		// committed remain.
		connection.rollback();
		throw e;
	}

	}
}
