/*
 * Posts loan repayments, advance repayments, fee payments, fee waivers and batch deductions to the
 * loan tables and the ledgers. Each method reads its source rows (a Back_Bill, Deduct_Data,
 * loanback_status or GJJ_CTOB row) and builds a HashMap of AttributeField values through chained
 * SetInputPara calls. It passes that map, with BackBill, LoanBackStatus and LoanBalance objects,
 * to CalcLoanPay, CalcAheadPay or CalcLoanPay2. LedgerDeal then receives the same map plus the
 * registered LoanBalance and BackBill, the queued statements are run with executeBatch, and
 * UpdateLedgerGeneral.HandLedgerGeneral usually follows for the loan. The entity objects are
 * opened on the caller's Connection before use; single-bill methods leave commit to the caller,
 * while the batch loops commit every 500 units and roll back on an exception.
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
 * 还款、提前还款及批量扣款入账处理
 */
public class TransPayHandIRRAheadPayAcc_200301   extends TransProvider implements TransactionImpl {

	/**
	 * Entry point of the TransactionImpl contract. Only tranSerialNo, relaSerialNo, account_Date
	 * and conn are passed on, and they go to HandIRRAheadPayAcc, so every transaction dispatched
	 * to this class is posted as a BillType 21 advance repayment.
	 */
	@Override
	public void execute(String tranSerialNo, String relaSerialNo, String transDate, String account_Date, ASValuePool DataTransaction, Connection conn) throws Exception {
		this.HandIRRAheadPayAcc(tranSerialNo, relaSerialNo, account_Date, conn);
	}
	/**
	 * Guard against posting the same bill twice; HandPayAcc, HandPayAccDC and BatchPayAcc2 throw
	 * when it returns true. It returns false as soon as one LoanBack_Status row for the loan, term
	 * and aheadNum meets all of these: it is not paid off, each of its six outstanding parts (Pay
	 * minus Actual) is at least the matching argument, and it is either a regular term (AheadNum
	 * 0) whose Paydate is on or before loan_balance.calcdayintedate, or an advance term whose
	 * AccDate is on or before SystemConfig.getBusinessDate. Example: PayInte 100 with ActualInte
	 * 60 leaves 40, so a bill carrying ActualInte 50 matches no row and the method returns true.
	 */
	public boolean check(String putOutNo, int sTerms, int aheadNum, double actualOverdueCorp, double actualInte, double actualInnerInte, double actualOutInte, double actualInnerInteFine, double actualOutInteFine, Connection conn) throws Exception{
		boolean flag = true; //返回值 true 无记录，false 有记录
		// The loan number is quoted with StringEscapeUtils.escapeSql, which doubles single quotes.
		// The term, aheadNum and amount arguments are appended as numbers through Java's default
		// string conversion.
		String sSql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "' and Sterm=" + sTerms +
				" and AheadNum=" + aheadNum + " and PayOverdueCorp-ActualOverdueCorp>=" + actualOverdueCorp +
				" and PayInte-ActualInte>=" + actualInte + " and PayInnerInte-ActualInnerInte>=" + actualInnerInte + 
				" and PayOutInte-ActualOutInte>=" + actualOutInte + " and PayInnerInteFine-ActualInnerInteFine>=" + actualInnerInteFine +
				" and PayOutInteFine-ActualOutInteFine>=" + actualOutInteFine + " and PayOffFlag='0'" +
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);
		// One row is enough to clear the check; no further rows are read.
		if(rs.next())
			flag = false;		
		rs.close();
		statement.close();
		return flag;
	}
	
	/**
	 * Returns "0" when a LoanBack_Status row for the loan, term and aheadNum has, for each of the
	 * seven amount pairs including PayAmount1, an outstanding part (Pay minus Actual) exactly
	 * equal to the given amount, and "1" otherwise. Example: PayInte 100, ActualInte 40 and
	 * actualInte 60 give 100-40-60=0 for that pair. Unlike check, it applies no PayOffFlag or date
	 * filter.
	 */
	public String checkFinsh(String putOutNo, int sTerms, int aheadNum, double actualOverdueCorp, double actualInte, double actualInnerInte, double actualOutInte, double actualInnerInteFine, double actualOutInteFine, double payAmount1, Connection conn) throws Exception{
		String flag = "1"; //返回值 1 无记录，0 有记录
		String sSql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "' and Sterm=" + sTerms +
				" and AheadNum=" + aheadNum + " and PayOverdueCorp-ActualOverdueCorp-" + actualOverdueCorp + "=0" +
				" and PayInte-ActualInte-" + actualInte + "=0" + " and PayInnerInte-ActualInnerInte-" + actualInnerInte + "=0" + 
				" and PayOutInte-ActualOutInte-" + actualOutInte + "=0" + " and PayInnerInteFine-ActualInnerInteFine-" + actualInnerInteFine + "=0" +
				" and PayOutInteFine-ActualOutInteFine-" + actualOutInteFine + "=0 and payamount1-ActualPayAmount1- " + payAmount1 + "=0" ;
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);
		if(rs.next())
			flag = "0";		
		rs.close();
		statement.close();
		return flag;
	}
	/**
	 * Returns "0" when a Back_Bill of the same loan, term and aheadNum is referenced by a
	 * ledger_detail row whose transid starts with 7003 and that credits subject 600101010 or
	 * 600104003 with a positive amount, and "1" otherwise. HandirrPayAcc copies the deferred fee
	 * values into its map only on "1", so for a term that already has such a credit those values
	 * stay 0.
	 */
	public String checkAGVFee(String putOutNo, int sTerms, int aheadNum, Connection conn) throws Exception{
		String flag = "1"; //返回值 0 有记录，1 无记录
		// Both loan number literals are escaped the same way. The subquery limits the bill numbers
		// to bills that have such a credit, and the outer filters fix the loan, term and aheadNum.
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'   and sterm="+sTerms+" and aheadnum= "+aheadNum ;
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);
		if(rs.next())
			flag = "0";
		rs.close();
		statement.close();
		return flag;
	}
	
	/**
	 * Duplicate-posting guard for the consult fee methods. It returns true when no ledger_general
	 * row of the loan for SubjectNo has debitbalance plus creditbalance of at least
	 * ActualConsultFee, and false when one does. Example: balances of 80 and 0 against an amount
	 * of 100 give true, and every caller then throws. With an amount of 0, any row whose two
	 * balances sum to zero or more clears it.
	 */
	public boolean checkBalance(String putOutNo, String SubjectNo, double ActualConsultFee, Connection conn) throws Exception{
		boolean flag = true; //返回值 true 无余额记录，false 有余额记录
		String sSql = "select * from ledger_general where PutOutNo='"+ StringEscapeUtils.escapeSql(putOutNo) +"'" +
				" and (debitbalance+creditbalance)>="+ActualConsultFee+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sSql);
		if(rs.next())
			flag = false;		
		rs.close();
		statement.close();
		return flag;
	}


	/**
	 * Posts a regular installment for the Back_Bill relaSerialNo in status '0' as a new bill with
	 * BillType "03" and DeductType "B". It splits the bill's fee payment into fee interest and fee
	 * principal, derives PayCashFlow and PayFineAmt, and adds deferred fee values for the listed
	 * bank codes when checkAGVFee allows. It then runs CalcLoanPay.CalcBackBill and
	 * CalcLoanIRRBackStatus, queues the LoanBackStatus, BackBill and LoanBalance writes, posts
	 * ledgers through LedgerDeal and runs the batches. When no bill in status '0' matches, nothing
	 * is written and the objects are just closed.
	 */
	public void HandirrPayAcc(String tranSerialNo, String relaSerialNo, String account_Date, Connection conn) throws Exception{
		String billType="";
		double DeductFeeInte =0.0;
		double DeductFee =0.0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		
		// The BackBill is opened for insert, not update, so this method writes a new bill row and
		// leaves the source bill row unchanged. Every other object is also opened on conn before
		// its first write call below.
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		HashMap<String,AttributeField> inputParameter =   new HashMap<String,AttributeField> () ;
		
		// Only a bill still in status '0' is read, and only the first matching row is processed
		// because the result set is checked with if, not a loop.
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			// The raw amount columns are copied into the parameter map one key at a time.
			// SetInputPara returns the map, and the result is assigned back to inputParameter each
			// time.
			inputParameter=SetInputPara(inputParameter,"PayInte",rs.getDouble("PayInte"));
			inputParameter=SetInputPara(inputParameter,"ActualInte",rs.getDouble("ActualInte"));
			inputParameter=SetInputPara(inputParameter,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputParameter=SetInputPara(inputParameter,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputParameter=SetInputPara(inputParameter,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputParameter=SetInputPara(inputParameter,"PayOutInte",rs.getDouble("PayOutInte"));
			inputParameter=SetInputPara(inputParameter,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputParameter=SetInputPara(inputParameter,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputParameter=SetInputPara(inputParameter,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputParameter=SetInputPara(inputParameter,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputParameter=SetInputPara(inputParameter,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputParameter=SetInputPara(inputParameter,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputParameter=SetInputPara(inputParameter,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputParameter=SetInputPara(inputParameter,"PayAmount1",rs.getDouble("PayAmount1"));
			inputParameter=SetInputPara(inputParameter,"PayMoney",rs.getDouble("PayMoney"));
			inputParameter=SetInputPara(inputParameter,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputParameter=SetInputPara(inputParameter,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputParameter=SetInputPara(inputParameter,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputParameter=SetInputPara(inputParameter,"dcPayInte",rs.getDouble("dcPayInte"));
			inputParameter=SetInputPara(inputParameter,"dcActualInte",rs.getDouble("dcActualInte"));
			inputParameter=SetInputPara(inputParameter,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inputParameter=SetInputPara(inputParameter,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inputParameter=SetInputPara(inputParameter,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inputParameter=SetInputPara(inputParameter,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inputParameter=SetInputPara(inputParameter,"dcPayDate",rs.getString("dcPayDate"));
			inputParameter=SetInputPara(inputParameter,"dcStatus",rs.getString("dcStatus"));
			inputParameter=SetInputPara(inputParameter,"batchserialno",rs.getString("batchserialno"));
			inputParameter=SetInputPara(inputParameter,"TranSchannel",rs.getString("transchannel"));
			
			// The LoanBalance is loaded here because its bank code drives the branches below and
			// its attributes are copied into the map.
			LB.SetLoanBalance(rs.getString("PutOutNo"), conn);
			// Reads the term's unpaid fee interest (feeinte minus actualpayfeeinte) and unpaid fee
			// principal (feecorp minus actualfeecorp). Without a matching row both values stay
			// 0.0.
			PreparedStatement ps1 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			ps1.setInt(1, rs.getInt("STerm"));
			ps1.setString(2, rs.getString("PutOutNo"));
			ps1.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = ps1.executeQuery();
			if(rs1.next()){
				DeductFeeInte = rs1.getDouble("feeinte");
				DeductFee = rs1.getDouble("feecorp");
				rs1.getDouble("cashflow");
			}
			rs1.close();
			ps1.close();
			
			// Fee split. When PayAmount1 exceeds ActualpayAmount1, the fee was only partly paid:
			// the paid amount goes first to the outstanding fee interest and the rest to fee
			// principal. Otherwise the term's outstanding fee interest and principal are used as
			// they are. Example: ActualpayAmount1 30 and DeductFeeInte 12 give DValue 18, so
			// PayFeeInte is 12 and PayFeeCorp is 18. With ActualpayAmount1 10, DValue is -2, so
			// all 10 goes to PayFeeInte and PayFeeCorp is 0.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				// DValue is what remains of the paid fee after the outstanding fee interest. When
				// DeductFeeInte is zero or less, the interest part is recorded as 0 and DValue is
				// taken whole as principal.
				double DValue = rs.getDouble("ActualpayAmount1")-DeductFeeInte;
				if(DValue>0){
					if(DeductFeeInte>0)
						inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,
								"PayFeeInte",NumberTools.round(DeductFeeInte,2)), "ActualPayfeeInte",DeductFeeInte),
								"PayFeeCorp",NumberTools.round(DValue,2)), "ActualFeeCorp",DValue);
					else
						inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter, 
								"PayFeeInte",0), "ActualPayfeeInte",0),
								"PayFeeCorp",NumberTools.round(DValue,2)),"ActualFeeCorp",DValue);
				}else
					inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter, 
							"PayFeeInte",rs.getDouble("ActualpayAmount1")), "ActualPayfeeInte",rs.getDouble("ActualpayAmount1")), 
							"PayFeeCorp",0),"ActualFeeCorp",0);
				
				// For the three bank codes named here, PayCashFlow is the sum of the dc actual
				// principal, interest, inner fine and out fine. For every other code it is actual
				// overdue principal plus actual interest, inner interest and out interest.
				if(!"RL20160427000001".equals(LB.getBankCodeNo())&&!"RL20160801000001".equals(LB.getBankCodeNo())
						&&!"RL20160509000001".equals(LB.getBankCodeNo())){
					inputParameter=SetInputPara(inputParameter, "PayCashFlow",
							rs.getDouble("ActualOverdueCorp")+ rs.getDouble("ActualInte")+ rs.getDouble("ActualInnerInte")
							+rs.getDouble("ActualOutInte"));
				}else{
					inputParameter=SetInputPara(inputParameter, "PayCashFlow",
							rs.getDouble("dcActualCorp")+ rs.getDouble("dcActualInte")+ rs.getDouble("dcActualInnerFine")
							+rs.getDouble("dcActualOutFine"));
				}

			}else {
				// Fee fully paid: the term's outstanding fee interest and principal from
				// loanback_status become the paid split. The Pay keys pass through
				// NumberTools.round(...,2), while the Actual keys keep the unrounded values.
				inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter, 
						"PayFeeInte",NumberTools.round(DeductFeeInte,2)), "ActualPayfeeInte",DeductFeeInte), 
						"PayFeeCorp",NumberTools.round(DeductFee,2)),"ActualFeeCorp",DeductFee);
				if(!"RL20160427000001".equals(LB.getBankCodeNo())&&!"RL20160801000001".equals(LB.getBankCodeNo())
						&&!"RL20160509000001".equals(LB.getBankCodeNo())){
					inputParameter=SetInputPara(inputParameter, "PayCashFlow",
							rs.getDouble("ActualOverdueCorp")+ rs.getDouble("ActualInte")+ rs.getDouble("ActualInnerInte")
							+rs.getDouble("ActualOutInte"));
				}else{
					inputParameter=SetInputPara(inputParameter, "PayCashFlow",
							rs.getDouble("dcActualCorp")+ rs.getDouble("dcActualInte")+ rs.getDouble("dcActualInnerFine")
							+rs.getDouble("dcActualOutFine"));
				}

			}
			// PayFineAmt is the bill's actual inner fine plus its actual out fine, for every bank
			// code.
			if("RL20160509000001".equals(LB.getBankCodeNo())|| "RL20160801000001".equals(LB.getBankCodeNo())){
				inputParameter=SetInputPara(inputParameter, "PayFineAmt",
						 rs.getDouble("ActualInnerInteFine")+ rs.getDouble("ActualOutInteFine"));
			}else{
				inputParameter=SetInputPara(inputParameter, "PayFineAmt",
						rs.getDouble("ActualInnerInteFine")+ rs.getDouble("ActualOutInteFine"));
			}
			
			// From here on, relaSerialNo holds tranSerialNo followed by the original bill number,
			// and that combined value becomes both the BillNo and the SerialNo of the new bill.
			// For example, "2001" and "X1" give "2001X1".
			relaSerialNo=tranSerialNo+relaSerialNo;
			// ManagerFeeCorp and ManagerFeeInte repeat the fee principal and fee interest just
			// chosen, read back from the map.
			inputParameter=SetInputPara(inputParameter, "ManagerFeeCorp", this.getDoubleInputPara(inputParameter, "ActualFeeCorp"));
			inputParameter=SetInputPara(inputParameter, "ManagerFeeInte", this.getDoubleInputPara(inputParameter, "ActualPayfeeInte"));
			System.out.println("##########################="+this.getDoubleInputPara(inputParameter, "ActualFeeCorp"));
			System.out.println("##########################="+this.getDoubleInputPara(inputParameter, "ActualPayfeeInte"));
			// Nested SetInputPara calls run innermost first, so TransNo is applied first and
			// TopBusinessType last. This chain fixes BillType "03" and DeductType "B" whatever the
			// source bill's type, takes PayDate, SendDate and AccDate from the source bill, and
			// sets MonyInte, PayMonyInte and ConFeeInte to 0 as the starting values for the
			// bank-code branch below.
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
							SetInputPara(SetInputPara(inputParameter,
							"TransNo",tranSerialNo),"BillNo",relaSerialNo),"SerialNo",relaSerialNo),"AccDate",rs.getString("AccDate")),
							"DeductType","B"),
							"PutOutNo",rs.getString("PutOutNo")),
							"STerm",rs.getInt("STerm")),
							"AheadNum",rs.getInt("AheadNum")),
							"BillType","03"),
							"PayDate",rs.getString("PayDate")),
							"SendDate",rs.getString("SendDate")),
							"Currency",LB.getCurrency()),
							"OrgID",LB.getOrgID()),
							"LoanTerm",LB.getLoanTerm()),
							"BusinessType",LB.getBusinessType()),
							"GracePeriod",LB.getGracePeriod()),
							"CustomerType",LB.getCustomerType()),
							"BankCodeNo",LB.getBankCodeNo()),
							"MonyInte",0),
							"PayMonyInte",0),
							"ConFeeInte",0),
							"TopBusinessType",LB.getTopBusinessType());
			checkFinsh(rs.getString("PutOutNo") ,rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"), conn);
			// "1" means no earlier fee credit exists for this term; only then can the deferred fee
			// values be put into the map below.
			String checkAGVFee = checkAGVFee(rs.getString("PutOutNo") ,rs.getInt("STerm"),rs.getInt("AheadNum"), conn);
			// Reads the deferred fee value, fee interest and consult fee of the term. The filter
			// has no aheadnum, and only the first row returned is used; without a row all three
			// stay 0.0.
			PreparedStatement ps2 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			ps2.setInt(1, rs.getInt("STerm"));
			ps2.setString(2, rs.getString("PutOutNo"));
			ResultSet rs2 = ps2.executeQuery();
			double feedeferredvalue = 0.0;
			double avgFeeAmt1 = 0.0;
			double confee =0.0;
			if (rs2.next()) {
				feedeferredvalue = rs2.getDouble("feedeferredvalue");
				avgFeeAmt1 = rs2.getDouble("feeinte");
				confee = rs2.getDouble("confee");
			}
			rs2.close();
			ps2.close();
			//取最早未结清的应还日期
			String reputongPaydate = "";
			String relongPaydate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=?"
					+ " and ls.payoffflag='0' and ls.paydate<='"
					+ StringEscapeUtils.escapeSql(account_Date) + "' ";
			PreparedStatement ppsd = null;
			ppsd = conn.prepareStatement(relongPaydate);
			ppsd.setString(1, rs.getString("PutOutNo"));
			ResultSet rssd = ppsd.executeQuery();
			if (rssd.next()) {
				reputongPaydate = DataConvert.toString(rssd
						.getString("PayDate"));
			}
			rssd.close();
			ppsd.close();
			if (reputongPaydate == "") {
				reputongPaydate = account_Date;
			}
			// Deferred fee values are copied only when checkAGVFee is "1" and the bank code is one
			// of the fifteen codes listed across this branch and the two nested ones. All three
			// branches set the same keys from feedeferredvalue, feeinte and confee, passed through
			// NumberTools.round(...,2). In any other case MonyInte, PayMonyInte and ConFeeInte
			// keep the 0 set above. equals is called on LB.getBankCodeNo() here, so the loan's
			// bank code must not be null.
			if("1".equals(checkAGVFee)&&(
				LB.getBankCodeNo().equals("RL20160427000001")||		
				LB.getBankCodeNo().equals("RL20160509000001")||	
				LB.getBankCodeNo().equals("RL20160801000001")||	
				LB.getBankCodeNo().equals("RL20160418000001")||
				LB.getBankCodeNo().equals("RL20141128000002")||		
				LB.getBankCodeNo().equals("RL20150105000002")||
				LB.getBankCodeNo().equals("RL20160413000004")||
				LB.getBankCodeNo().equals("RL20150331000005")||
				LB.getBankCodeNo().equals("RL20160602000001")||
				LB.getBankCodeNo().equals("RL20151021000002")||
				LB.getBankCodeNo().equals("RL20151127000001"))){
				inputParameter   = SetInputPara(SetInputPara(SetInputPara(inputParameter,"MonyInte",NumberTools.round(feedeferredvalue,2)),"PayMonyInte",NumberTools.round( avgFeeAmt1,2)),"ConFeeInte",NumberTools.round(confee,2));
			}else{
				if("1".equals(checkAGVFee)&&(LB.getBankCodeNo().equals("RL20150629000003")||		
						LB.getBankCodeNo().equals("RL20151110000001")||		
						LB.getBankCodeNo().equals("RL20151214000001"))){
						inputParameter   = SetInputPara(SetInputPara(SetInputPara(inputParameter,"MonyInte",NumberTools.round(feedeferredvalue,2)),"PayMonyInte",NumberTools.round( avgFeeAmt1,2)),"ConFeeInte",NumberTools.round(confee,2));
				}else{
					if("1".equals(checkAGVFee)&&(LB.getBankCodeNo().equals("RL20151210000001"))){
						inputParameter   = SetInputPara(SetInputPara(SetInputPara(inputParameter,"MonyInte",NumberTools.round(feedeferredvalue,2)),"PayMonyInte",NumberTools.round( avgFeeAmt1,2)),"ConFeeInte",NumberTools.round(confee,2));
					}
				}
			}
			
			// CalcBackBill receives the map and the BackBill first. setBatchSerialNo follows it,
			// so any batch serial number CalcBackBill set is replaced by the source bill's
			// batchserialno. CalcLoanIRRBackStatus then works on the LoanBackStatus before the
			// Update and Insert calls queue the writes.
			CalcLoanPay CLP=new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);
			BB.setBatchSerialNo(this.getStringInputPara(inputParameter, "batchserialno"));
			CLP.CalcLoanIRRBackStatus(inputParameter,LS);
			LS.UpdateSql();
			BB.InsertBackBill();
			LB.UpdateLoanBalance();
			// LedgerDeal gets the same map plus the LoanBalance and BackBill registered under
			// "LoanBalance" and "BackBill". It runs after the entity writes are queued and before
			// any batch is executed.
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
	    	LS.executeBatch();//执行核销更新
	    	LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			BB.executeBatch();//执行回收表插入
			// HandLedgerGeneral runs only after every batch above has been executed, so anything
			// it reads on conn already includes this posting's rows.
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		// The objects are closed whether or not a bill was found. Nothing is committed here, so
		// commit and rollback belong to the caller.
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();

	}
	

	/**
	 * Posts an existing Back_Bill in status '0' in place. It rejects the bill when check finds no
	 * status row that can absorb its amounts, then copies loan and bill values into the map with
	 * DeductType "S" and the bill's own BillType. It runs CalcLoanPay for the bill, the repayment
	 * status and the loan balance, updates the BackBill and posts ledgers. For transaction numbers
	 * "2401" and "2001" it also runs CalcLoanPay2.LoanBackStatus.
	 */
	public void HandPayAcc(String tranSerialNo, String relaSerialNo, String account_Date, Connection conn) throws Exception{
		String billType="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();

		// The BackBill is opened for update here, so the source bill row is rewritten rather than
		// a new row being inserted.
		BB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			// A true result means no unpaid term can still absorb the bill's actual amounts, for
			// example because the same bill was already posted. The exception stops the posting
			// before anything is queued.
			if(check(rs.getString("PutOutNo") ,rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");			
			}
			// serialNo is tranSerialNo followed by the bill number, while the map's BillNo keeps
			// the original bill number.
			String serialNo=tranSerialNo+relaSerialNo;
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo",relaSerialNo), "SerialNo", serialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"AheadNum",rs.getInt("AheadNum")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			
			// The loan is loaded after the first chain because its attributes are appended in the
			// second one.
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);

			// Loan attributes come from the loaded LoanBalance; every amount, dc value and the
			// channel come from the source bill.
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
					"LoanTerm",LB.getLoanTerm()), 
	        		"BusinessType",LB.getBusinessType()),
					"GracePeriod",LB.getGracePeriod()),
					"CustomerType",LB.getCustomerType()),
					"BankCodeNo",LB.getBankCodeNo()),
					"PayInte",rs.getDouble("PayInte")), 
		        	"ActualInte",rs.getDouble("ActualInte")), 
		        	"PayInnerInte",rs.getDouble("PayInnerInte")), 
		        	"ActualInnerInte",rs.getDouble("ActualInnerInte")), 
		        	"PayOverdueCorp",rs.getDouble("PayOverdueCorp")), 
		        	"PayOutInte",rs.getDouble("PayOutInte")),
		        	"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")), 
		        	"ActualOutInte",rs.getDouble("ActualOutInte")), 
		        	"PayInnerInteFine",rs.getDouble("PayInnerInteFine")), 
		        	"PayOutInteFine",rs.getDouble("PayOutInteFine")), 
		        	"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine")), 
		        	"ActualOutInteFine",rs.getDouble("ActualOutInteFine")), 
		        	"ActualPayAmount1",rs.getDouble("ActualPayAmount1")), 
		        	"PayAmount1",rs.getDouble("PayAmount1")), 
		        	"PayMoney",rs.getDouble("PayMoney")), 
		        	"ActualPayMoney",rs.getDouble("ActualPayMoney")), 
		        	"dcPayCorp",rs.getDouble("dcPayCorp")), 
		        	"dcActualCorp",rs.getDouble("dcActualCorp")), 
		        	"dcPayInte",rs.getDouble("dcPayInte")), 
		        	"dcActualInte",rs.getDouble("dcActualInte")), 
		        	"dcPayInnerFine",rs.getDouble("dcPayInnerFine")), 
		        	"dcActualInnerFine",rs.getDouble("dcActualInnerFine")), 
		        	"dcPayOutFine",rs.getDouble("dcPayOutFine")), 
		        	"dcActualOutFine",rs.getDouble("dcActualOutFine")),
			        "dcPayDate",rs.getString("dcPayDate")),
			        "dcStatus",rs.getString("dcStatus")),
			        "TopBusinessType",LB.getTopBusinessType()),
			        "TranSchannel",rs.getString("transchannel"));
		
        	// Only for transaction "2701": PaySum is the loan's total payoverduecorp plus payinte
        	// over all BillType '11' bills. nvl makes it 0 when there are none.
        	if(tranSerialNo.equals("2701")) {
        		PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
    			ps1.setString(1, LB.getPutOutNo());
    			ResultSet rs1 = ps1.executeQuery();
    			double paySum = 0.0;
    			if(rs1.next()) {
    				paySum = rs1.getDouble("paySum");
    			}
    			rs1.close();
    			ps1.close();
    			inputParameter = SetInputPara(inputParameter, "PaySum", paySum);
        	}
			CalcLoanPay CLP=new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);
			CLP.CalcLoanBackStatus(inputParameter,LS);

			// The LoanBackStatus batch is executed at once, before CalcLoanBalanceLoanStatus,
			// which is the only calculation here that also takes conn. Any status it reads from
			// the database therefore already reflects this bill.
			LS.UpdateSql();//更新核销信息
			LS.executeBatch();//执行核销更新
			CLP.CalcLoanBalanceLoanStatus(inputParameter, LB, conn);
	        
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
	    	LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			
			// Transactions "2401" and "2001" also run CalcLoanPay2.LoanBackStatus, after the
			// ledger batches have been executed.
			if(tranSerialNo.equals("2401")||tranSerialNo.equals("2001")){
				new CalcLoanPay2().LoanBackStatus( inputParameter , conn ) ;
			}
			
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
			
			
		}
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
		
	}	
	/**
	 * Creates and posts a payoff bill for putOutNo under a new bill number, with BillType "08",
	 * STerm 0 and AheadNum 0. It first finds the effective date: account_Date, or the day after
	 * the latest 700101 ledger entry when the oldest unpaid due date is further back than the
	 * bank's non-interest days. It prorates the next term's fees by the days since the last due
	 * date on a 30-day basis. It gathers balances from ledger_general, loanback_status and the
	 * business_putout row relaSerialNo, stores the derived amounts in the map for CalcAheadPay and
	 * LedgerDeal, and overwrites PayFeeInte and PayFeeCorp on that business_putout row.
	 */
	public void AutoPayOff(String tranSerialNo, String relaSerialNo, String putOutNo, String account_Date, Connection conn) throws Exception{
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB=new BackBill();

		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);
		HashMap<String,AttributeField> inputParameter =   new HashMap<String,AttributeField> () ;

		String sysoccurdate_31 = "";
		// referenceDate keeps the original account date even after account_Date is moved below. It
		// is used for AccDate, SendDate and the outstanding-amount query.
		String referenceDate = account_Date;
    	// Latest occurrence date of a 700101 ledger entry for the loan. It is used only to compute
    	// the day after it, which can replace account_Date below.
    	String oc = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
    	PreparedStatement psoo = conn.prepareStatement(oc);
		psoo.setString(1, putOutNo);
		ResultSet rsoo = psoo.executeQuery();
		if(rsoo.next()){
			sysoccurdate_31 = rsoo.getString("occurdate"); //中帐日
		}
		rsoo.close();
		psoo.close();
		String sysoccurdate_17_1 = DateTools.getRelativeDate(sysoccurdate_31, "D", 1);
		
		String relongPaydate = "";
		
		// Oldest unpaid due date on or before account_Date. When none is found, account_Date
		// itself is used, so payDays is measured from account_Date to itself.
		String paydaysql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=?"
		+ " and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(account_Date)+"' ";
		PreparedStatement ppsd = null;
		ppsd = conn.prepareStatement(paydaysql);
		ppsd.setString(1, putOutNo);
		ResultSet rssd = ppsd.executeQuery();
		if(rssd.next()){
			relongPaydate = DataConvert.toString(rssd.getString("PayDate"));
		}
		rssd.close();
		ppsd.close();
		if(relongPaydate == "")
			relongPaydate = account_Date;
		// payDays is the count DateTools.getDays returns from that due date to account_Date. It
		// drives the date switch below and the special case for 80.
		int payDays = DateTools.getDays(relongPaydate, account_Date);
		
		// The loan must be loaded before the threshold check, because
		// GetLedgerDetailList.getNotCalInte takes its bank code.
		LB.SetLoanBalance(putOutNo, conn);
		
		//超过不计息天数时，改按中帐日次日计算
		if(payDays > new GetLedgerDetailList().getNotCalInte(LB.getBankCodeNo(),conn))
			account_Date = sysoccurdate_17_1;
			
		// From here on, account_Date may be the shifted date. The subquery picks the term numbered
		// one above the last term due before that date, and that term's paydate, FeeCorp,
		// feedeferredvalue and feeinte are read.
		String pl = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		PreparedStatement psl = conn.prepareStatement(pl);
		psl.setString(1, putOutNo);
		psl.setString(2, account_Date);
		psl.setString(3, putOutNo);
		ResultSet rsl = psl.executeQuery();
		int STerm=0;
		int AheadNum=0;
		double feedeferredvalue = 0.0;
		double avgFeeAmt1 = 0.0;
		double PayFeecorp =0.0;
		double PayDeferFee = 0.0;
		double confee = 0.0;
		double PayInteFine = 0.0;
		double transSyshold =0.0;
		String PayFeeDate="";
		String paydate="";
		String paydate_1="";
		// Without such a term, for example when every term is due before the date, all the fee
		// values stay 0.0 and paydate_1 stays empty.
		if(rsl.next()){
			rsl.getInt("putoutday");
			feedeferredvalue = rsl.getDouble("feedeferredvalue");
			avgFeeAmt1 = rsl.getDouble("feeinte");
			confee = rsl.getDouble("FeeCorp");
			paydate_1 = rsl.getString("paydate");
		}
		rsl.close();
		psl.close();
		// When that next term falls due exactly on the effective date and payDays is exactly 80,
		// its three fee amounts are set to 0 and not charged.
		if(paydate_1.equals(account_Date)&&payDays==80){
			feedeferredvalue = 0.0;
			avgFeeAmt1 = 0.0;
			confee = 0.0;
		}
		
		
		// Last term due before the effective date. Its paydate becomes PayFeeDate, which starts
		// the proration period and becomes the bill's PayDate, and its confeeremain becomes
		// ConFeeInte. Without such a term PayFeeDate stays empty.
		String  ps31  = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		PreparedStatement ps313=conn.prepareStatement(ps31);
		ps313.setString(1, putOutNo);
		ps313.setString(2, account_Date);
		ps313.setString(3, putOutNo);
		ResultSet rs313=ps313.executeQuery();
		if(rs313.next()) {
			PayFeeDate = rs313.getString("paydate");
			PayFeecorp = rs313.getDouble("confeeremain");
		}
		rs313.close();
		ps313.close();
		
		double LossAmtServer = 0.0;
		double ActualOverdueCorp_1_1=0.0;
		double AvgFee1_1_1=0.0;
		double PayAmt = 0.0;
		double PayAcountAmt = 0.0;
		double PayCorpAmt = 0.0;
		double AcountAmtServer = 0.0;
		double PayCorpInte = 0.0;
		double PayAmountandFeeCorp1 = 0.0;
		// Reads the loan record from business_putout by relaSerialNo. TolAMT is OverDueBalance
		// plus PayInnerInte plus both inte fines; Limitsum, PayOutFine and PayInteFine feed the
		// payoff totals below.
		String PaydateSQL = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		PreparedStatement psPro = conn.prepareStatement(PaydateSQL);
		psPro.setString(1,relaSerialNo);
		ResultSet rspro=psPro.executeQuery();
		if(rspro.next()) {
			ActualOverdueCorp_1_1=rspro.getDouble("OverDueBalance");
			AvgFee1_1_1=rspro.getDouble("PayInnerInte");
			transSyshold = rspro.getDouble("holdbalance");
			rspro.getDouble("PayAmount1");
			rspro.getDouble("PayInnerInteFine");
			PayAmt =rspro.getDouble("TolAMT");
			AcountAmtServer=rspro.getDouble("Limitsum");
			LossAmtServer=rspro.getDouble("PayOutFine");
			PayInteFine = rspro.getDouble("PayInteFine");
		}
		rspro.close();
		psPro.close();
			
		double PayDeferFee_1 = 0;
		double PayFeeFlat_1 = 0;
		double PayLossAmt = 0.0;
		// Outstanding fee principal and fee interest summed over all terms due on or before the
		// effective date.
		String PaydateSQL1 = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		PreparedStatement psPro1 = conn.prepareStatement(PaydateSQL1);
		psPro1.setString(1,account_Date);
		psPro1.setString(2, putOutNo);
		ResultSet rspro1=psPro1.executeQuery();
		if(rspro1.next()) {
			PayDeferFee_1 =rspro1.getDouble("corp");
			PayFeeFlat_1 =rspro1.getDouble("Inte");
		}
		rspro1.close();
		psPro1.close();
		
		// confeenum is the day count from the last due date to the effective date, and every
		// prorated fee below is amount/30*confeenum. Example: feedeferredvalue 90 with confeenum
		// 10 gives MonyInte 30.
		int confeenum = DateTools.getDays(PayFeeDate, account_Date);
		
		String counttable_bb="Back_Bill";
		String sr_no_pre_bb="";
		// A new Back_Bill number is taken from DBFunction.getSerialNo; SerialNo is the transaction
		// number followed by it.
		String sr_no_bb=DBFunction.getSerialNo(counttable_bb,"BillNo",sr_no_pre_bb,null);

		String serialNo = tranSerialNo + sr_no_bb; 
		// SendDate is referenceDate followed by characters 11 to 18 of
		// StringFunction.getTodayNow(). PayDate is PayFeeDate from the last due term, and STerm
		// and AheadNum are both 0 because the two locals are never changed.
		inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(inputParameter,"TransNo",tranSerialNo), "BillNo", sr_no_bb), "SerialNo", serialNo), "AccDate", referenceDate), "DeductType", "S"), "PutOutNo", putOutNo),"STerm",STerm),"AheadNum",AheadNum), "BillType", "08"), "PayDate", PayFeeDate), "SendDate", referenceDate+" "+StringFunction.getTodayNow().substring(11, 19)),
				"Currency",LB.getCurrency()),
        		"OrgID",LB.getOrgID()),
				"LoanTerm",LB.getLoanTerm()), 
        		"BusinessType",LB.getBusinessType()),
				"GracePeriod",LB.getGracePeriod()),
				"CustomerType",LB.getCustomerType()),
				"BankCodeNo",LB.getBankCodeNo()),
				"TopBusinessType",LB.getTopBusinessType()),
	        	"MonyInte",NumberTools.round(feedeferredvalue/30*confeenum,2)),
	        	"PayMonyInte",NumberTools.round(avgFeeAmt1/30*confeenum,2)),
	        	"ConFeeInte",NumberTools.round(PayFeecorp,2));
		
		// Ledger balances by subject: 240101002 becomes PayDeferFee and 112201009 becomes
		// PayCorpAmt. Both stay 0.0 when the loan has no balances. The map holds Double values
		// keyed by subject code, and both keys must be present once any balance exists.
		HashMap billBalacce = LedgerGeneral.getBalance(LB.getPutOutNo(), conn) ;
		if(billBalacce.size() > 0){
			PayDeferFee = NumberTools.toDouble(((Double) billBalacce.get("240101002")).doubleValue());
			PayCorpAmt = NumberTools.toDouble(((Double) billBalacce.get("112201009")).doubleValue());
		}
		// Unpaid principal plus all three interests over terms due up to referenceDate, the
		// original account date rather than the possibly shifted one.
		String sql7 = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
		PreparedStatement ps7 = conn.prepareStatement(sql7);
		ps7.setString(1, putOutNo) ;
		ps7.setString(2, referenceDate) ;
		ResultSet rs7 = ps7.executeQuery() ;
		if(rs7.next()){
			PayAmountandFeeCorp1 = rs7.getDouble("CorpInte") ;
			rs7.getDouble("FeeCorp");
        }
		ps7.close();
		rs7.close();
		
		// For TransModle "3" and "4", the unpaid sum is replaced by the dc principal, interest and
		// fines over all terms with no date limit. PayLossAmt takes the unpaid dc out and inner
		// fines.
		if("3".equals(LB.getTransModle()) ||"4".equals(LB.getTransModle())){
			String sql27 = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ";
			PreparedStatement ps27 = conn.prepareStatement(sql27);
			ps27.setString(1, putOutNo) ;
			ResultSet rs27 = ps27.executeQuery() ;
			if(rs27.next()){
				PayAmountandFeeCorp1 = rs27.getDouble("CorpInte") ;
				rs27.getDouble("CorpSum") ;
				rs27.getDouble("FeeCorp") ;
				PayLossAmt =rs27.getDouble("PayOutAmt") ;
	        }
			ps27.close();
			rs27.close();
		}	
		
		// PayCorpInte carries that unpaid sum only for TransModle "2", "3" and "4"; for other
		// modes it stays 0.
		if("2".equals(LB.getTransModle())||"3".equals(LB.getTransModle())||"4".equals(LB.getTransModle())) {
			PayCorpInte = PayAmountandFeeCorp1;
		}
		// PayDeferFee is the 240101002 balance less the prorated deferred fee. Example: balance
		// 500, feedeferredvalue 90 and confeenum 10 give 470.
		inputParameter=SetInputPara(inputParameter,"PayDeferFee",NumberTools.round(PayDeferFee -feedeferredvalue/30*confeenum,2));
		// The local PayAcountAmt equals business_putout's TolAMT only under TransModle "1";
		// otherwise PayDaiAmt and PayAmt below are 0.
		if("1".equals(LB.getTransModle())){
			PayAcountAmt = PayAmt;
		}
		// PayCorpAmt and PayCorpFeeAmt are the 112201009 balance less the unpaid fee principal
		// less the prorated consult fee. Example: 1000 minus 200 minus 60/30*10 gives 780.
		// PayDeferFeeAmt repeats PayDeferFee.
		inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,"PayDaiAmt",NumberTools.round(PayAcountAmt,2)),"PayAmt",NumberTools.round(PayAcountAmt,2)),"PayCorpAmt",NumberTools.round(PayCorpAmt - PayDeferFee_1 - confee/30*confeenum,2)),"PayDeferFeeAmt",NumberTools.round(PayDeferFee -feedeferredvalue/30*confeenum,2));
		// NormalBalance is business_putout's PayInnerInte less its holdbalance.
		double NormalBalance = AvgFee1_1_1 - transSyshold;
		inputParameter=SetInputPara(SetInputPara(inputParameter,"PayCorpFeeAmt",NumberTools.round(PayCorpAmt - PayDeferFee_1 - confee/30*confeenum,2)),"PayDaiCorpInteAmt",NumberTools.round(PayCorpInte,2));
		// Outside TransModle "3" and "4", PayDaiChangAmt is Limitsum + NormalBalance + PayCorpInte
		// + PayOutFine + PayInteFine, and PayAcountAmt is the same without PayCorpInte. Under "3"
		// and "4", both start from OverDueBalance + PayInnerInte + the dc fine total + PayOutFine
		// + PayInteFine. PayAcountAmt then subtracts PayCorpInte, and PayDaiChangAmt is stored
		// unrounded.
		if(!"3".equals(LB.getTransModle()) && !"4".equals(LB.getTransModle())){
			inputParameter=SetInputPara(SetInputPara(inputParameter,"PayDaiChangAmt",NumberTools.round(AcountAmtServer + NormalBalance + PayCorpInte + LossAmtServer + PayInteFine,2)),"PayAcountAmt",NumberTools.round(AcountAmtServer + NormalBalance + LossAmtServer + PayInteFine,2));
		}else{
			inputParameter=SetInputPara(SetInputPara(inputParameter,"PayDaiChangAmt",ActualOverdueCorp_1_1 + AvgFee1_1_1 + PayLossAmt + LossAmtServer + PayInteFine),"PayAcountAmt",NumberTools.round(ActualOverdueCorp_1_1 + AvgFee1_1_1 + PayLossAmt + LossAmtServer + PayInteFine - PayCorpInte,2));
		}
		// The Limitsum, NormalBalance and PayCorpInte terms cancel out. PayLossAmt therefore
		// equals the raw 112201009 balance - confee/30*confeenum - PayDeferFee -
		// feedeferredvalue/30*confeenum, unrounded. Example: 1000 - 20 - 500 - 30 gives 450.
		inputParameter=SetInputPara(inputParameter,"PayLossAmt",AcountAmtServer + NormalBalance + PayCorpAmt - confee/30*confeenum + PayCorpInte - PayDeferFee - feedeferredvalue/30*confeenum - (AcountAmtServer + NormalBalance + PayCorpInte));
		
		// Writes absolute values, not increments, to business_putout row relaSerialNo. PayFeeInte
		// becomes the unpaid fee interest + feeinte/30*confeenum, and PayFeeCorp becomes the
		// unpaid fee principal + confee/30*confeenum. IrrRepayLoan reads these two columns and
		// subtracts what it applies.
		String sql1 = "UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		PreparedStatement pst = conn.prepareStatement(sql1);
		pst.setDouble(1, PayFeeFlat_1 + avgFeeAmt1 / 30 * confeenum);
		pst.setDouble(2, PayDeferFee_1 + confee / 30 * confeenum);
		pst.setString(3, relaSerialNo);
		pst.executeUpdate();
		pst.close();
		
		// CalcAheadPay.CalcBackBill gets the completed map. Only the BackBill insert is queued,
		// and LedgerDeal posts against the registered LoanBalance and BackBill.
		CalcAheadPay		CAP = new  CalcAheadPay();//提前还款
		CAP.CalcBackBill(inputParameter,BB);
		
		BB.InsertBackBill();
	
		this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
				register("BackBill",BB));
		LD.executeBatch();//执行台账表插入
		LG.executeBatch();//执行总账表插入
		BB.executeBatch();//执行回收表插入
		
		// Nothing is committed here; the business_putout update and the executed batches stay in
		// the caller's transaction.
		LB.close();
		LD.close();
		LG.close();
		BB.close();

	}
	
	
	/**
	 * 客户提前还款
	 */
	public void IrrRepayLoan(String tranSerialNo, String putOutNo, double irrActualOverdueCorp,double irrActualFeeCorp,double actualOutInteFine ,double actuallnnerInteFine,LoanBalance LB,String account_Date,String sereialNo,Connection conn) throws Exception{
		// Posts a customer advance repayment as a new BillType "07" bill for the given loan, using
		// a LoanBalance the caller has already loaded. The paid amount irrActualOverdueCorp is
		// spread over business_putout's PayFeeInte and PayFeeCorp, then the two fines, then
		// irrActualFeeCorp, then principal. The fee amounts applied are subtracted from
		// business_putout before CalcAheadPay and LedgerDeal run. The passed LoanBalance is opened
		// for update and closed inside this method.
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB=new BackBill();
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);
		HashMap<String,AttributeField> inputParameter =   new HashMap<String,AttributeField> () ;
		
		double FeeCorp = 0.0,FeeInte =0.0;

		// The fee amounts to settle come from business_putout row putOutNo, passed through
		// NumberTools.round(...,2). Without a row both stay 0.0, and nothing is applied to fee.
		String putOutascQuery="select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
		PreparedStatement psb=conn.prepareStatement(putOutascQuery);
		psb.setString(1, putOutNo);
		ResultSet rsb=psb.executeQuery();
		if(rsb.next()){
			FeeInte=NumberTools.round(rsb.getDouble("payfeeinte"),2);
			FeeCorp=NumberTools.round(rsb.getDouble("payfeecorp"),2);
		}
		rsb.close();
		psb.close();
		
		String sr_no_pre_bb = "";
		//取得流水号
		String counttable_bb="Back_Bill";
		// A new Back_Bill number comes from DBFunction.getSerialNo; SerialNo is tranSerialNo
		// followed by it.
		String sr_no_bb=DBFunction.getSerialNo(counttable_bb,"BillNo",sr_no_pre_bb,null);
		String serialNo = tranSerialNo + sr_no_bb; 
		// AheadNum is put in as the string "0", and STerm comes from the passed LoanBalance.
		// PayDate and AccDate are both account_Date, and SendDate appends characters 11 to 18 of
		// StringFunction.getTodayNow().
		inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
				SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,"TransNo",tranSerialNo), "BillNo",sr_no_bb), "SerialNo", serialNo), "AccDate", account_Date), "DeductType", "S"), "PutOutNo", putOutNo),"STerm",LB.getSTerm()),"AheadNum","0"), "BillType", "07"), "PayDate", account_Date), "SendDate", account_Date+" "+StringFunction.getTodayNow().substring(11, 19)),
				"Currency",LB.getCurrency()),
				"OrgID",LB.getOrgID()),
				"LoanTerm",LB.getLoanTerm()), 
				"BusinessType",LB.getBusinessType()),
				"GracePeriod",LB.getGracePeriod()),
				"CustomerType",LB.getCustomerType()),
				"BankCodeNo",LB.getBankCodeNo()),
				"TopBusinessType",LB.getTopBusinessType());
		
		//按手续费利息、手续费本金、罚息、剩余费用的顺序依次分配还款金额
		double DValue = irrActualOverdueCorp;
		double lValue = 0.0;
		double jValue = 0.0;
		double yValue = 0.0; 
		double kValue = 0.0;
		double iValue = 0.0;
		double aValue = 0.0 ;
		// Allocation order: fee interest, fee principal, out fine, inner fine, irrActualFeeCorp,
		// then whatever is left as PayDaiAmt. Each step takes the smaller of what remains and its
		// cap. Example: 1000 paid with FeeInte 20, FeeCorp 50, fines 5 and 3 and irrActualFeeCorp
		// 100 gives 20, 50, 5, 3, 100 and PayDaiAmt 822. With an amount below FeeInte, everything
		// goes to fee interest.
		if(DValue>FeeInte){
			DValue = irrActualOverdueCorp - FeeInte;
			lValue = FeeInte;
		}else{
			lValue = DValue;
			DValue = 0.0;
		}
		
		if(DValue>FeeCorp){
			DValue = DValue - FeeCorp;
			jValue = FeeCorp;
		}else{
			jValue = DValue;
			DValue = 0.0;
		}
		
		if(DValue>actualOutInteFine){
			DValue = DValue - actualOutInteFine;
			aValue = actualOutInteFine;
		}else{
			aValue = DValue;
			DValue = 0.0;
		}
		
		if(DValue>actuallnnerInteFine){
			DValue = DValue - actuallnnerInteFine;
			yValue = actuallnnerInteFine;
		}else{
			yValue = DValue;
			DValue = 0.0;
		}
		
		if(DValue>irrActualFeeCorp){
			DValue = DValue - irrActualFeeCorp;
			kValue = irrActualFeeCorp;
		}else{
			kValue = DValue;
			DValue = 0.0;
		}
		
		if(DValue>0.0){
			iValue = DValue;
			DValue = 0.0;
		}
		
		// The fee, PayDaiAmt and PayForSum keys pass through NumberTools.round(...,2), while the
		// two fine keys keep the raw values.
		inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,"PayFeeCorp",NumberTools.round(jValue,2)), "PayFeeInte",NumberTools.round(lValue,2)),"PayDaiAmt",NumberTools.round(iValue,2)),"PayForSum",NumberTools.round(kValue,2)),"ActualOutinteFine",aValue),"ActuaLinnerInteFine",yValue);
		// Decrements, rather than sets, business_putout's PayFeeInte and PayFeeCorp by the fee
		// interest and fee principal just applied. Example: PayFeeInte 20 and lValue 20 leave 0.
		String sql1 = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		PreparedStatement pst = conn.prepareStatement(sql1);
		pst.setDouble(1, lValue);
		pst.setDouble(2, jValue);
		pst.setString(3, putOutNo);
		pst.executeUpdate();
		pst.close();
		
		CalcAheadPay		CAP = new  CalcAheadPay();//提前还款
		CAP.CalcBackBill(inputParameter,BB);
		
		BB.InsertBackBill();

		this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
				register("BackBill",BB));
		
		LD.executeBatch();//执行台账表插入
		LG.executeBatch();//执行总账表插入
		BB.executeBatch();//执行回收表插入
		LB.close();
		LD.close();
		LG.close();
		BB.close();
	}
	
	
	/**
	 * Posts the fees charged at loan disbursement. It takes a new bill number and loads the loan
	 * and its fee list. It puts the total fee (getFeeTolValue) and the type "01" fee amount into a
	 * BillType "01" map, runs LedgerDeal and executes the ledger batches, and then writes the
	 * matching Back_Bill through insertBackBillDC. Any exception rolls back conn and is rethrown.
	 */
	public void AutoIrrPutOut(String tranSerialNo, String putOutNo, String account_Date, Connection conn) throws Exception{
		
		try{
			DateTools.getStringDate(account_Date);
			String counttable_bb="Back_Bill";
			String sr_no_pre_bb="";
			String sr_no_bb=DBFunction.getSerialNo(counttable_bb,"BillNo",sr_no_pre_bb,null);
			String billNo = tranSerialNo + sr_no_bb; //流水号
			LedgerDetail LD = new LedgerDetail();
			LedgerGeneral LG = new LedgerGeneral();
			BackBill BB=new BackBill();
			LoanBalance LB=new LoanBalance();
			BB.OpenInsertBackBill(conn);
			LB.OpenUpdateLoanBalance(conn);
			LD.OpenInsertLedgerDetail(conn);
			LG.OpenUpAndInLedgerGeneral(conn);	
			
			// The LoanBalance must be loaded before getFeeTolValue and the fee list calls, which
			// read from it.
			LB.SetLoanBalance(putOutNo,conn);
			double PayFeeAmt=LB.getFeeTolValue(); // 综合管理费
			
			AcctFeeInfo AFI = new AcctFeeInfo();
	        // The fee list must be set before getFeeAmtByFeeCode and getFeeAmtByType, which take
	        // the LoanBalance. PayAmount1 receives the fee with code "002".
	        LB.setFeeList(AFI.createAcctFeeInfoList(LB.getPutOutNo(), "Loan", conn));//创建手续费信息
	        LB.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LB, "002"));
			double FeeAmt = AcctFeeInfo.getFeeAmtByType(LB, "01");
			
			// PayFeeAmt carries the total fee through NumberTools.round(...,2), AccountFee carries
			// the same total unrounded, and SendDate is StringFunction.getTodayNow().
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),
					"PayFeeAmt",NumberTools.round(PayFeeAmt,2)),
					"FeeAmt",FeeAmt),
					"LoanTerm",LB.getLoanTerm()), 
					"BusinessType",LB.getBusinessType()),
					"OrgID",LB.getOrgID()),
					"TransNo",tranSerialNo), "BillType", "01"), "AccDate", account_Date), "PayDate", account_Date), "PutOutNo", putOutNo),"Currency", LB.getCurrency()),"BillNo",sr_no_bb),"SerialNo",billNo),
					"BankCodeNo",LB.getBankCodeNo()),
					"AccountFee",PayFeeAmt),
					"FeeAmt",FeeAmt),
					"SendDate",StringFunction.getTodayNow()),
					"TopBusinessType",LB.getTopBusinessType());
			
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).register("BackBill",BB));
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			// The bill row is written after the ledger batches. insertBackBillDC closes the
			// BackBill itself, which is why BB is not closed here.
			this.insertBackBillDC(LB, BB, account_Date, sr_no_bb, inputParameter);
			LB.close();	
			LD.close();
			LG.close();	
			AFI.close();          
	    }catch(Exception e){
			// Rolls back everything not yet committed on conn, including the executed ledger
			// batches, before rethrowing.
			conn.rollback();
			throw e;
		}
	
	}
	
	/**
	 * Writes the Back_Bill for a disbursement fee posting: BillType "01", terms 0, status '1',
	 * both dates account_cut_date, and the interest and fine fields and ActualOverdueCorp set to
	 * 0. AccountFee and AccountOpenFee are read from the map's PayFeeAmt and FeeAmt. BB must
	 * already be opened for insert; the method inserts the row, executes the batch and closes BB
	 * before returning.
	 */
	public void insertBackBillDC(LoanBalance LB,BackBill BB,String account_cut_date,String sr_no_bb,HashMap<String,AttributeField> inputParameter) throws Exception{
		
		BB.setPutOutNo(LB.getPutOutNo());
		BB.setBillNo(sr_no_bb);
		BB.setCurrency(LB.getCurrency());
		BB.setBillType("01");
		BB.setSTerm(0);
		BB.setAheadNum(0);
		BB.setTerm(0);
		BB.setPayDate(account_cut_date);
		BB.setAccDate(account_cut_date);
		BB.setPayInte(0);
		BB.setActualInte(0);
		BB.setPayInnerInte(0);
		BB.setActualInnerInte(0);
		BB.setPayOutInte(0);
		BB.setActualOverdueCorp(0);
		BB.setActualOutInte(0);
		BB.setPayInnerInteFine(0);
		BB.setPayOutInteFine(0);
		BB.setActualInnerInteFine(0);
		BB.setActualOutInteFine(0);
		BB.setBillStatus("1");
		BB.setAccountFee(this.getDoubleInputPara(inputParameter, "PayFeeAmt"));
		BB.setAccountOpenFee(this.getDoubleInputPara(inputParameter, "FeeAmt"));
		BB.setSendDate(StringFunction.getTodayNow());
		BB.InsertBackBill();//执行回收表插入
		BB.executeBatch();//执行回收表插入
		BB.close();
	}
	/**
	 * 按BillType为21的回款单入账提前还款
	 */
	public void HandIRRAheadPayAcc(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts an advance repayment from a BillType "21" bill in status '0' as a new BillType
		// "06" bill. It reads the bill's loan and account date and the fees of the next term after
		// that date. It also reads the remaining consult fee and fee principal as of the last term
		// due on or before that date, or from the loan's fee list at the first term. It prorates
		// the deferred fee, fee interest and PayAmount1 by the days since the last due date. The
		// loan's AheadNum is raised by one, CalcAheadPay.CalcBackBill and LedgerDeal get the map,
		// and the batches are executed.
		String BusinessSubType="";
		String billType="";
		String transchannel = "";
		int putoutday = 0;
		double feedeferredvalue = 0.0;
		double avgFeeAmt1 = 0.0;
		double PayAmount1=0.0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB= new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);		
		BB.OpenInsertBackBill(conn);
		String putOutNo="";
		String account_cut_date="";

		// This first read only gathers the loan number, account date and channel. The bill is read
		// again below with the status '0' filter, so a bill in another status sets these values
		// but posts nothing.
		String Sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb "
					+ "where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(relaSerialNo)+"' ";
		
		Statement st1 = conn.createStatement();
		ResultSet rs1 = st1.executeQuery(Sql);
		if(rs1.next()){
			putOutNo = rs1.getString("PutOutNo");
			rs1.getDouble("ActualOverdueCorp");
			account_cut_date = rs1.getString("AccDate");
			transchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		st1.close();
		
		// The LoanBalance is loaded before the fee queries because its STerm chooses the fee
		// source below.
		LB.SetLoanBalance(putOutNo, conn);
		
		// Next term after the account date: one more than the highest term, excluding 999, due
		// before account_cut_date, or term 1 through nvl when no term is due yet. Its putoutday,
		// feedeferredvalue, feeinte and payamount1 drive the proration.
		String sql11 = "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=?"
				+ " and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=?"
				+ "  and sterm<>999 and paydate<?)";
		PreparedStatement ps11 = conn.prepareStatement(sql11);
		ps11.setString(1, putOutNo);
		ps11.setString(2, putOutNo);
		ps11.setString(3, account_cut_date);
		ResultSet rs11 = ps11.executeQuery();
		if (rs11.next()) {
			putoutday = rs11.getInt("putoutday");
			feedeferredvalue = rs11.getDouble("feedeferredvalue");
			avgFeeAmt1 = rs11.getDouble("feeinte");
			PayAmount1 = rs11.getDouble("payamount1");
		}
		rs11.close();
		ps11.close();
		
		double avgFeeCorp;
		double PayFeecorp;
		String reputongPaydate;
		// At term 1, and when no term is due on or before the account date, the consult amount is
		// the type "01" fee from the fee list, the fee principal is getFeeTolValue, and days are
		// counted from the disbursement date. Otherwise these come from the confeeremain,
		// feeremaincorp and paydate of the last term due on or before the account date.
		if(LB.getSTerm()==1){
	        LB.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB.getPutOutNo(), "Loan", conn));//创建手续费信息
	        avgFeeCorp = AcctFeeInfo.getFeeAmtByType(LB, "01");
			PayFeecorp = LB.getFeeTolValue();
			reputongPaydate = LB.getPutOutDate();
		}else{
			String sql15 = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=?"
					+ " and sterm=(select max(sterm) from loanback_status  where putoutno=?"
					+ " and sterm<>999 and paydate<=?)";
			PreparedStatement ps15 = conn.prepareStatement(sql15);
			ps15.setString(1, putOutNo);
			ps15.setString(2, putOutNo);
			ps15.setString(3, account_cut_date);
			ResultSet rs15 = ps15.executeQuery();
			if (rs15.next()) {
				avgFeeCorp = rs15.getDouble("confeeremain");
				PayFeecorp = rs15.getDouble("feeremaincorp");
				reputongPaydate = rs15.getString("paydate");
			}else{
		        LB.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LB.getPutOutNo(), "Loan", conn));//创建手续费信息
				avgFeeCorp = AcctFeeInfo.getFeeAmtByType(LB, "01");
				PayFeecorp = LB.getFeeTolValue();
				reputongPaydate = LB.getPutOutDate();
			}
			rs15.close();
			ps15.close();
		}

		// Only a BillType '21' bill still in status '0' is posted; batchserialno is read so it can
		// be set on the new bill.
		String sql2="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			String sr_no_pre_bb = "";
			//取得流水号
			String counttable_bb="Back_Bill";
			// The new bill takes a fresh number from DBFunction.getSerialNo as its BillNo, while
			// SerialNo is tranSerialNo followed by the source bill number.
			String sr_no_bb=DBFunction.getSerialNo(counttable_bb,"BillNo",sr_no_pre_bb,null);
			String BillNO = tranSerialNo + relaSerialNo; 
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo", sr_no_bb), "SerialNo", BillNO), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"Term",rs.getInt("STerm")), "BillType", "06"), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			// AheadNum is raised on the loaded LoanBalance before it goes into the map, so this
			// advance repayment carries the next advance sequence number. The map's BillType is
			// "06", and Term repeats STerm.
			LB.setAheadNum(LB.getAheadNum()+1);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"AheadNum",LB.getAheadNum()), 
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
					"LoanTerm",LB.getLoanTerm()), 
	        		"BusinessType",LB.getBusinessType()),
					"GracePeriod",LB.getGracePeriod()),
					"TopBusinessType",LB.getTopBusinessType()),
					"PayInte",rs.getDouble("PayInte")), 
		        	"ActualInte",rs.getDouble("ActualInte")), 
		        	"PayOverdueCorp",rs.getDouble("PayOverdueCorp")), 
		        	"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")), 
		        	"PayAmount1",rs.getDouble("PayAmount1")), 
		        	"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
		        	"BankCodeNo",LB.getBankCodeNo()),
		        	"Poundage",rs.getDouble("Poundage")),
		        	"batchserialno",rs.getString("batchserialno")),
		        	"TranSchannel",transchannel),
	        		"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
	
			// days runs from the last due date, or the disbursement date, to the bill's account
			// date.
			int days = DateTools.getDays(reputongPaydate, rs.getString("AccDate"));
			// The query looks for term 1 falling due on or after the account date. When it exists,
			// putoutday keeps the next term's own value from the earlier query.
			String sqlp = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+rs.getString("AccDate")+"' and sterm='1' ";
			PreparedStatement ps9 = null;
			ps9 = conn.prepareStatement(sqlp);
			ps9.setString(1, putOutNo);
			ResultSet rs3 = ps9.executeQuery();
			//首期已过应还日时按30天计
			if(!rs3.next()){
				putoutday =30;
			}
			rs3.close();
			ps9.close();
			// conFeeInte = feedeferredvalue / putoutday * days. Example: 60 over 30 days with days
			// 12 gives 24, stored as MonyInte. Fee interest is prorated the same way as
			// PayMonyInte, while ConFeeInte is the consult amount passed through
			// NumberTools.round(...,2) without proration.
			double conFeeInte = feedeferredvalue/putoutday*days;
			inputParameter = SetInputPara(SetInputPara(SetInputPara(inputParameter, "MonyInte", NumberTools.round(conFeeInte, 2)), "PayMonyInte", NumberTools.round(avgFeeAmt1 / putoutday * days,2)), "ConFeeInte", NumberTools.round(avgFeeCorp,2));
			
			double PayDeferFee_1 = 0.0;
			
			// PayDeferFee_1 is the ledger balance of 240103002 for top business type "020" with
			// the one bank code named here, and of 240101002 otherwise. It stays 0.0 when the loan
			// has no balances, and once balances exist the chosen subject must be present for the
			// Double unboxing.
			HashMap billBalacce = LedgerGeneral.getBalance(LB.getPutOutNo(), conn) ;
			if(billBalacce.size() > 0){
				if("020".equals(LB.getTopBusinessType())&&"RL20151210000001".equals(LB.getBankCodeNo()) )
					PayDeferFee_1 = (Double) billBalacce.get("240103002") ;
				else
					PayDeferFee_1 = (Double) billBalacce.get("240101002") ;
			}
			
			// PayDeferFee is that balance less the prorated deferred fee. PayFeeCorpInte adds the
			// bill's Poundage to its ActualPayAmount1. PayPauntFeeAmt prorates the next term's
			// payamount1 on a fixed 30-day basis, so 45/30*12 gives 18.
			inputParameter = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"PayDeferFee", NumberTools.round(PayDeferFee_1 - conFeeInte,2)),
					"PayFeeInte", NumberTools.round(avgFeeAmt1/ putoutday * days,2)),
					"PayFeeCorp", NumberTools.round(PayFeecorp,2)),
					"LateFeeAmt", rs.getDouble("Poundage")), //延滞费
					"PayFeeCorpInte", rs.getDouble("Poundage") + rs.getDouble("ActualPayAmount1")),
					"PayPauntFeeAmt", NumberTools.round(PayAmount1/ 30 * days,2));
	        // setBatchSerialNo follows CalcBackBill, so the source bill's batch serial number is
	        // the one inserted with the new bill.
	        CalcAheadPay aheadPay = new  CalcAheadPay();//提前还款
	        aheadPay.CalcBackBill(inputParameter,BB);
	        BB.setBatchSerialNo(this.getStringInputPara(inputParameter, "batchserialno"));
	        BB.InsertBackBill();
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
	    	LS.executeBatch();//执行核销更新
	    	LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
	}
	
	/**
	 * 按BillType为21的回款单入账提前还款并重建还款计划
	 */
	public void HandAheadPayAcc(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts an advance repayment from a BillType "21" bill and rebuilds the repayment
		// schedule. It checks the repaid principal against the loan's balance and calls the
		// LoanBackStatus temp delete, temp insert and DeleteLoanBackStatus for the loan. It then
		// updates the source bill, inserts the LoanBackStatus rows from
		// CalcAheadPay.CalcLoanBackStatus, recalculates the loan through CalcPreLoanBalance and
		// posts ledgers.
		String BusinessSubType="";
		String transchannel = "";
		double overdueCorp_ = 0.0;
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB= new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LS.OpenDeleteLoanBackStatus(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);		
		LS.OpenDeleteLoanBackStatusTemp(conn);
		LS.OpenInsertLoanBackStatusTemp(conn);
		String putOutNo="";

		String Sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb "
					+ "where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(relaSerialNo)+"' ";
		
	
		Statement st1 = conn.createStatement();
		ResultSet rs1 = st1.executeQuery(Sql);
		if(rs1.next()){
			putOutNo = rs1.getString("PutOutNo");
			overdueCorp_ = rs1.getDouble("ActualOverdueCorp");
			transchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		st1.close();
		
		LB.SetLoanBalance(putOutNo, conn);

		// Except for the one line ID named here, a repaid principal above normal plus overdue
		// balance, both passed through NumberTools.round(...,2), aborts before any schedule call.
		// Equal amounts pass.
		if(!"RL20150629000003".equals(LB.getLineID())){
			if(NumberTools.round(overdueCorp_, 2) > NumberTools.round(LB.getNormalBalance()+LB.getOverDueBalance(), 2)){
				throw new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
			}	
		}

		// These three calls run before the bill is read with its status filter, so they also
		// happen when the bill is not in status '0'. The temp delete comes before the temp insert,
		// and DeleteLoanBackStatus also takes account_Date.
		LS.DeleteLoanBackStatusTemp(putOutNo, conn);
		LS.InsertLoanBackStatusTemp(putOutNo, conn);
		LS.DeleteLoanBackStatus(putOutNo,account_Date, conn);
		String sql2="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			String BillNO = tranSerialNo + relaSerialNo; 
			// BillNo stays the source bill number and BillType is taken from the bill, since BB is
			// opened for update and the source row is rewritten.
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo", relaSerialNo), "SerialNo", BillNO), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"Term",rs.getInt("STerm")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			LB.setAheadNum(LB.getAheadNum()+1);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"AheadNum",LB.getAheadNum()), 
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
					"LoanTerm",LB.getLoanTerm()), 
	        		"BusinessType",LB.getBusinessType()),
					"GracePeriod",LB.getGracePeriod()),
					"TopBusinessType",LB.getTopBusinessType()),
					"PayInte",rs.getDouble("PayInte")), 
		        	"ActualInte",rs.getDouble("ActualInte")), 
		        	"PayOverdueCorp",rs.getDouble("PayOverdueCorp")), 
		        	"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")), 
		        	"PayAmount1",rs.getDouble("PayAmount1")), 
		        	"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
		        	"BankCodeNo",LB.getBankCodeNo()),
		        	"Poundage",rs.getDouble("Poundage")),
					"PeriodAmount1",rs.getDouble("ActualPayAmount1")),
					"TopBusinessType",LB.getTopBusinessType()),
					"TranSchannel",transchannel);
			
			double avgFeeAmt1 = 0.0;
			HashMap billBalacce = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
 			// FeeInte is the bill's ActualPayAmount1 less the loan's ledger balance, read with the
 			// "LAS" variant of getBalance. The subject is 112205004 for top business type "020"
 			// with the named bank code, and 112201001 otherwise. Example: 30 paid against a
 			// balance of 25 gives FeeInte 5.
 			if("020".equals(LB.getTopBusinessType())&&"RL20151210000001".equals(LB.getBankCodeNo()) )
 				avgFeeAmt1 = NumberTools.toDouble((Double) billBalacce.get("112205004"));
			else
				avgFeeAmt1 = NumberTools.toDouble((Double) billBalacce.get("112201001"));
			// 手续费直接 按照实还金额 冲抵应收手续费
			inputParameter=SetInputPara(inputParameter,"FeeInte",rs.getDouble("ActualPayAmount1") - avgFeeAmt1);
			
			double avgFeeAmt = 0.0;
 			// AvgFeeAmt is the 240101001 balance only for the named bank code with business type
 			// 1010160, and 0 for other loans; AvgInte is always 0.
 			if(LB.getBankCodeNo().equals("RL20150105000002") && LB.getBusinessType().equals("1010160")){
 				avgFeeAmt  = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(), conn).get("240101001")).doubleValue());
			}
			
 			inputParameter=SetInputPara(SetInputPara(inputParameter,"AvgFeeAmt",avgFeeAmt),"AvgInte",0.0);
			
			// The bill, the new schedule rows and the loan balance are calculated first. The
			// insert and updates are queued next, LedgerDeal runs after that, and only then are
			// the batches executed.
			CalcAheadPay		CAP = new  CalcAheadPay();//提前还款
			CAP.CalcBackBill(inputParameter,BB);
			CAP.CalcLoanBackStatus(inputParameter,LS);
			CAP.CalcPreLoanBalance( inputParameter , LB );
			LS.InsertLoanBackStatus();
			LB.UpdateLoanBalance();
			BB.UpdateBackBill();
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
	    	LS.executeBatch();//执行核销更新
	    	LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
	}
	
	
	/**
	 * 系统免息
	 */
	public void HandFreePayAmount(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts a system waiver of amounts recorded on a BillType "21" bill as a new bill.
		// Transaction "2006" uses BillType "16" and "2005" uses "15", each copying the six Free
		// amounts from the source bill. For any other transaction neither BillType nor the Free
		// amounts are put into the map. The bill is inserted, ledgers are posted and
		// HandLedgerGeneral runs for the loan.
		String billType="";

		
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB= new BackBill();
		
		String s_Sr_No_5 = "";
		String sr_No_5 = DBFunction.getSerialNo("Back_Bill", "BillNo",s_Sr_No_5,null);
		
		
		BB.OpenUpdateBackBill(conn);
		BB.OpenInsertBackBill(conn);
		LD.OpenInsertLedgerDetail(conn);
		// The ledger general object is opened with separate update and insert statements here,
		// where most other methods use OpenUpAndInLedgerGeneral.
		LG.OpenUpdateLedgerGeneral(conn);
		LG.OpenInsertLedgerGeneral(conn);		
		
		// The query has no BillStatus filter, so a BillType '21' bill is read whatever its status.
		String sql2="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			String BillNO = tranSerialNo + sr_No_5;      
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo",sr_No_5), "SerialNo",BillNO), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"AheadNum",rs.getInt("AheadNum"));
			if(tranSerialNo.equals("2006")) 
				inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(inputParameter,"BillType","16"),"FreePayAmount",rs.getDouble("FreePayAmount")), "FreeConsultAmount", rs.getDouble("FreeConsultAmount")), "FreePayCorp",rs.getDouble("FreePayCorp")),"FreePayInte",rs.getDouble("FreePayInte")),"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp")),"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			if(tranSerialNo.equals("2005")) 
				inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(inputParameter,"BillType","15"),"FreePayAmount",rs.getDouble("FreePayAmount")), "FreeConsultAmount", rs.getDouble("FreeConsultAmount")), "FreePayCorp",rs.getDouble("FreePayCorp")),"FreePayInte",rs.getDouble("FreePayInte")),"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp")),"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
			
			inputParameter=SetInputPara(inputParameter,"TranSchannel",rs.getString("Transchannel"));
			inputParameter=SetInputPara(inputParameter,"PayDate",rs.getString("PayDate"));
			inputParameter=SetInputPara(inputParameter,"SendDate",rs.getString("SendDate"));
			
			// The LoanBalance is loaded only to copy loan attributes into the map and to register
			// it for LedgerDeal; it is not opened for update in this method.
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
					"LoanTerm",LB.getLoanTerm()), 
	        		"BusinessType",LB.getBusinessType()),
					"GracePeriod",LB.getGracePeriod()),
					"BankCodeNo",LB.getBankCodeNo()),
					"TopBusinessType",LB.getTopBusinessType());
			
			// Only CalcAheadPay.CalcBackBill runs here; no repayment status or loan balance
			// calculation is made for a waiver.
			CalcAheadPay		CAP = new  CalcAheadPay();//提前还款
			CAP.CalcBackBill(inputParameter,BB);
			BB.InsertBackBill();
			
			this.LedgerDeal(LD, LG, inputParameter, this.register("BackBill", BB).register("LoanBalance", LB));
			BB.executeBatch();//执行回收表插入
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
		
	}
	
	/**
	 * 咨询费还款入账（新增回款单）
	 */
	public void IRRHandPayConFee(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts a consult fee payment as a new bill. It reads the source bill in status '0', takes
		// a fresh bill number, and copies the consult fee amounts and loan attributes with
		// DeductType "B" and the source bill's BillType. It then runs CalcLoanPay.CalcBackBill,
		// queues the bill insert and the balance update, posts ledgers and executes the batches.
		// Unlike HandPayConFee, it makes no balance check.
		String BusinessSubType="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB= new BackBill();

		BB.OpenInsertBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
			
		String sql2="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){	
			String sr_no_pre_bb = "";
			//取得流水号
			String counttable_bb="Back_Bill";
			String sr_no_bb=DBFunction.getSerialNo(counttable_bb,"BillNo",sr_no_pre_bb,null);
			String BillNO = tranSerialNo + sr_no_bb; 
			// BillNo is the fresh number, and SerialNo is tranSerialNo followed by it.
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo",sr_no_bb), "SerialNo", BillNO), "AccDate", rs.getString("AccDate")), "DeductType", "B"), "PutOutNo", rs.getString("PutOutNo")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
	        		"BusinessType",LB.getBusinessType()),
	        		"DisDate",LB.getDisDate()),
	        		"GracePeriod",LB.getGracePeriod()),
					"BankCodeNo",LB.getBankCodeNo()),
					"CustomerType",LB.getCustomerType()),
					"BusinessType",LB.getBusinessType()),
	        		"ConsultFee",rs.getDouble("ConsultFee")),
	        		"ActualConsultFee",rs.getDouble("ActualConsultFee")),
					"TopBusinessType",LB.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay CLP = new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);
			BB.InsertBackBill();
			LB.UpdateLoanBalance();

			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
		
	}
	
	/**
	 * 咨询费还款入账（更新原回款单）
	 */
	public void HandPayConFee(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts a consult fee payment onto the existing bill in status '0'. checkBalance first
		// confirms that the ledger subject in the bill's InteSubjectNo still holds at least
		// ActualConsultFee. The method then copies the same values as IRRHandPayConFee with
		// DeductType "S", updates the bill in place, updates the loan balance and posts ledgers.
		String BusinessSubType="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
			
		String sql2="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){

			// checkBalance returns true when no ledger row covers the amount, and this method
			// treats that as a bill already posted.
			if(checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), conn)) 
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			
			// The map's BillNo stays the source bill number so the update goes to that bill;
			// SerialNo is tranSerialNo followed by it.
			String BillNO = tranSerialNo + relaSerialNo; 
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo",relaSerialNo), "SerialNo", BillNO), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
	        		"BusinessType",LB.getBusinessType()),
	        		"DisDate",LB.getDisDate()),
	        		"GracePeriod",LB.getGracePeriod()),
					"BankCodeNo",LB.getBankCodeNo()),
					"CustomerType",LB.getCustomerType()),
					"BusinessType",LB.getBusinessType()),
	        		"ConsultFee",rs.getDouble("ConsultFee")),
	        		"ActualConsultFee",rs.getDouble("ActualConsultFee")),
					"TopBusinessType",LB.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay CLP=new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);
			BB.UpdateBackBill();//更新回款表
			LB.UpdateLoanBalance();
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
	}
	
	/**
	 * 预收咨询费入账（新增回款单）
	 */
	public void IRRHandPrePayConFee(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts a prepaid consult fee from a bill already in status '1' as a new BillType "00"
		// bill. Its BillNo and SerialNo are both tranSerialNo followed by the source bill number.
		// The consult fee and PayAmount1 pairs from the source bill go into the map for
		// CalcLoanPay.CalcBackBill; the bill is inserted, the loan balance updated and ledgers
		// posted.
		String BusinessSubType="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);
		
		// The status filter here is '1', not '0' as in HandPrePayConFee.
		String sql2="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			String BillNO = tranSerialNo + relaSerialNo;     
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo",BillNO), "SerialNo", BillNO), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "BillType", "00"), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
	        		"BusinessType",LB.getBusinessType()),
	        		"DisDate",LB.getDisDate()),
	        		"GracePeriod",LB.getGracePeriod()),
					"BankCodeNo",LB.getBankCodeNo()),
					"ConsultFee",rs.getDouble("ConsultFee")),
	        		"ActualConsultFee",rs.getDouble("ActualConsultFee")),
	        		"PayAmount1",rs.getDouble("PayAmount1")),
	        		"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
	        		"CustomerType",LB.getCustomerType()),
					"TopBusinessType",LB.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay CLP=new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);
			BB.InsertBackBill();
			LB.UpdateLoanBalance();
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
	}
	
	
	/**
	 * 预收咨询费入账（更新原回款单）
	 */
	public void HandPrePayConFee(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts a prepaid consult fee onto the existing bill in status '0', after two checkBalance
		// guards on the ledger subjects for the consult fee and the PayAmount1 fee. The bill keeps
		// its number and type and is updated in place; the loan balance is updated and ledgers are
		// posted.
		String BusinessSubType="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		String sql2="Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			LB.SetLoanBalance(rs.getString("PutOutNo"), conn);
			 // Top business type "020" with the named bank code is checked against subjects
			 // 112205006 and 112205005, and every other loan against 112201006 and 112201005. If
			 // either subject lacks the balance, the method throws before anything is queued.
			 if("020".equals(LB.getTopBusinessType())&&"RL20151210000001".equals(LB.getBankCodeNo()) ){
				if(checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), conn)) 
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), conn)) 
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				if(checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), conn)) 
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), conn)) 
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String BillNO = tranSerialNo + relaSerialNo;     
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo",relaSerialNo), "SerialNo", BillNO), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
	        		"BusinessType",LB.getBusinessType()),
	        		"DisDate",LB.getDisDate()),
	        		"GracePeriod",LB.getGracePeriod()),
					"BankCodeNo",LB.getBankCodeNo()),
					"ConsultFee",rs.getDouble("ConsultFee")),
	        		"ActualConsultFee",rs.getDouble("ActualConsultFee")),
	        		"PayAmount1",rs.getDouble("PayAmount1")),
	        		"ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
	        		"CustomerType",LB.getCustomerType()),
					"TopBusinessType",LB.getTopBusinessType()),
					"TranSchannel",rs.getString("transchannel"));
			CalcLoanPay CLP=new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);
			BB.UpdateBackBill();//更新回款表
			LB.UpdateLoanBalance();
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).
					register("BackBill",BB));
			BB.executeBatch();//执行回收表插入
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
	}
	
	/**
	 * 取编号
	 * @param DBConn
	 *            数据库连接
	 * @return 序号
	 */
	private String getAccountNo(Connection DBConn) throws Exception {
		// Returns the next value of the database sequence SEQ_CLEAN through
		// StringTools.getSequence.
		return StringTools.getSequence(DBConn, "SEQ_CLEAN");
	}
	
	/**
	 * Posts an existing bill in status '0' to the loan tables only. After the same check guard as
	 * HandPayAcc, it runs CalcLoanPay for the bill, the repayment status and the loan balance,
	 * updates all three and executes their batches, then runs HandLedgerGeneral. No LedgerDetail
	 * or LedgerGeneral object is used, and LedgerDeal is not called.
	 */
	public void HandPayAccDC(String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		String BusinessSubType="";
		LoanBalance LB=new LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		
		BB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		String sql2="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			// Same guard as HandPayAcc: a true result throws before the map is built.
			if(check(rs.getString("PutOutNo") ,rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");			
			}
			String serialNo=tranSerialNo+relaSerialNo;
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), "BillNo",relaSerialNo), "SerialNo", serialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")),"STerm",rs.getInt("STerm")),"AheadNum",rs.getInt("AheadNum")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);
			// Bank code, customer type and the PayMoney pair join the amounts. No dc fields,
			// channel or top business type are put into this map.
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
					"LoanTerm",LB.getLoanTerm()), 
	        		"BusinessType",LB.getBusinessType()),
					"GracePeriod",LB.getGracePeriod()),
		        	"PayInte",rs.getDouble("PayInte")), 
		        	"ActualInte",rs.getDouble("ActualInte")), 
		        	"PayInnerInte",rs.getDouble("PayInnerInte")), 
		        	"ActualInnerInte",rs.getDouble("ActualInnerInte")), 
		        	"PayOverdueCorp",rs.getDouble("PayOverdueCorp")), 
		        	"PayOutInte",rs.getDouble("PayOutInte")),
		        	"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")), 
		        	"ActualOutInte",rs.getDouble("ActualOutInte")), 
		        	"PayInnerInteFine",rs.getDouble("PayInnerInteFine")), 
		        	"PayOutInteFine",rs.getDouble("PayOutInteFine")), 
		        	"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine")), 
		        	"ActualOutInteFine",rs.getDouble("ActualOutInteFine")), 
		        	"ActualPayAmount1",rs.getDouble("ActualPayAmount1")), 
		        	"PayAmount1",rs.getDouble("PayAmount1")), 
		        	"BankCodeNo",LB.getBankCodeNo()),
		        	"PayMoney",rs.getDouble("PayMoney")), 
		        	"ActualPayMoney",rs.getDouble("ActualPayMoney")), 
			       	"CustomerType",LB.getCustomerType());

			// All calculations run before any update is queued: the bill first, then the repayment
			// status, then the loan balance.
			CalcLoanPay CLP=new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);

			CLP.CalcLoanBackStatus(inputParameter,LS);
			
			CLP.CalcLoanBalance(inputParameter,LB);
			LS.UpdateSql();
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			BB.executeBatch();//执行回收表插入
			LS.executeBatch();//执行核销更新
			LB.executeBatch();//执行贷款余额更新
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
		}
		BB.close();
		LS.close();
		LB.close();

		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
		
	}
	
	/**
	 * 对批量扣款数据进行入账处理
	 * @param tranSerialNo
	 * @param account_Date
	 * @param conn
	 * @throws Exception 
	 */
	public void BatchPayAcc(String tranSerialNo, String account_Date,Connection conn) throws Exception{
		// Defaults returnChannel to "10".
		this.BatchPayAcc(tranSerialNo, account_Date, "10",conn);
	}
	/**
	 * 对批量扣款数据进行入账处理
	 * @param tranSerialNo
	 * @param account_Date
	 * @param returnChannel
	 * @param conn
	 * @throws Exception 
	 */
	public void BatchPayAcc(String tranSerialNo, String account_Date, String returnChannel,Connection conn) throws Exception{
	
		// 准备基础数据
		String countdate = DateTools.getStringDate(account_Date);
		// Posts every Deduct_Data row whose actual amounts sum above zero, for loans in status '0'
		// or '1' that have no transfer contract. Each row's ActualAmount1 is spread over fee,
		// fines, interests and overdue principal, capped by the row's own actual amounts, and
		// written as a new BillType "22" bill; the Deduct_Data row is then deleted. Bill numbers
		// are countdate followed by NumberTools.lPad(++counter, 8, '0'), with counter starting
		// from NumberTools.getMaxNo for that date. Work is executed and committed every 500 bills.
		int counter=NumberTools.getMaxNo("Back_Bill", "BillNo", countdate, 8, conn);
		String billNo="";
		
		String relaBusinessType="";
		String relaOrgID="";
		String relaPutOutNo="";
		
		double PayCurrentCorp_2 = 0;
		double ActualCurrentCorp_4 = 0;
		double PayDefaultCorp_7 = 0;
		double ActualDefaultCorp_9 = 0;
		double PayOverdueCorp_26 = 0;
		double ActualOverdueCorp_27 = 0;
		double PayInte_13 = 0;
		double ActualInte_16 = 0;
		double PayInnerInte_19 = 0;
		double ActualInnerInte_20 = 0;
		double PayOutInte_22 = 0;
		double ActualOutInte_24 = 0;
		double PayInnerInteFine_51 = 0;
		double ActualInnerInteFine_52 = 0;
		double PayOutInteFine_55 = 0;
		double ActualOutInteFine_56 = 0;
		double dActualAmount1_1 = 0;
		double dActualAmount2_2 = 0;
		double dActualAmount3_3 = 0;
		String PutOutNo_1="";
		
		ArrayList BillNoList = new ArrayList();	//回款单号集合
        int iCount = 0;
			
		LedgerDetail LD=new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB=new BackBill();
		BackBill BBWB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		DeductData DD=new DeductData();
		
		BB.OpenInsertBackBill(conn);
		BBWB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		DD.OpenDeleteDeductData(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		String sql0="Select *  From Loan_Balance Where PutOutNo = ? ";
		PreparedStatement ps0s = conn.prepareStatement(sql0);
		// Rows are ordered by PutOutNo and Sterm, so each loan's rows arrive together and its
		// LoanBalance is loaded once per loan.
		String sql1 = "Select dd.* "
				+ "From Deduct_Data dd,loan_balance lb "
				+ " where dd.putoutno=lb.putoutno "
				+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
				+ " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 "
				+ " and lb.loanstatus in ('0','1') "
				+ " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
		PreparedStatement ps1s = conn.prepareStatement(sql1);
		ResultSet rs1s=ps1s.executeQuery();
		try{
			while(rs1s.next()){
				//主键：PutOutNo ,Sterm ,AheadNum
				String PutOutNo = rs1s.getString("PutOutNo");
				// Because the LoanBalance is reloaded only when PutOutNo changes, later rows of
				// the same loan start from whatever state the previous row's calculations and
				// updates left in the object.
				if(relaPutOutNo.equals("")||!relaPutOutNo.equals(PutOutNo)){ //不属于同一借据更新余额
					ps0s.setString(1, PutOutNo);
					ResultSet rs0s = ps0s.executeQuery();
					if(rs0s.next()){
						LB.SetLoanBalance(rs0s);
					}
					rs0s.close();
					relaPutOutNo = PutOutNo ;
					
				}
				
				// The Actual columns of Deduct_Data serve as the caps for each component, and
				// ActualAmount1 is the amount spread below.
				double PayOverdueCorp1 = rs1s.getDouble("PayOverdueCorp");
				double ActualOverdueCorp1 = rs1s.getDouble("ActualOverdueCorp");
				double PayInte1 = rs1s.getDouble("PayInte");
				double ActualInte1 = rs1s.getDouble("ActualInte");
				double PayInnerInte1 = rs1s.getDouble("PayInnerInte");
				double ActualInnerInte1 = rs1s.getDouble("ActualInnerInte");
				double PayOutInte1 = rs1s.getDouble("PayOutInte");
				double ActualOutInte1 = rs1s.getDouble("ActualOutInte");
				double PayInnerInteFine1 = rs1s.getDouble("PayInnerInteFine");
				double ActualInnerInteFine1 = rs1s.getDouble("ActualInnerInteFine");
				double PayOutInteFine1 = rs1s.getDouble("PayOutInteFine");
				double ActualOutInteFine1 = rs1s.getDouble("ActualOutInteFine");
				double PayAmount1 = rs1s.getDouble("PayAmount1");
				double ActualPayAmount1 = rs1s.getDouble("ActualPayAmount1");
				double ActualAmount1 = rs1s.getDouble("ActualAmount1");
				rs1s.getDouble("ActualAmount2");
				rs1s.getDouble("ActualAmount3");
				String DeductAccNo1 = rs1s.getString("DeductAccNo");
				rs1s.getString("DeductAccNo1");
				rs1s.getString("DeductAccNo2");
				
				//各项实扣金额的上限
				double limitOutInteFine = ActualOutInteFine1;
				double limitInnerInteFine = ActualInnerInteFine1;
				double limitOutInte = ActualOutInte1;
				double limitInnerInte = ActualInnerInte1;
				double limitInte = ActualInte1;
				double limitOverdueCorp = ActualOverdueCorp1;

				// Pay amounts, loan attributes and fixed values go in first: BillType "22",
				// DeductType "B", the given returnChannel, and empty DeductAccNo1 and
				// DeductAccNo2. The allocation below adds the Actual keys. Several of these calls
				// use the overload with a third argument false.
				HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),
						"LoanTerm",LB.getLoanTerm()), 
						"BusinessType",LB.getBusinessType()),
						"PayCurrentCorp",rs1s.getDouble("PayCurrentCorp"),false),
						"PayInte",PayInte1),
						"ActualCurrentCorp",rs1s.getDouble("ActualCurrentCorp"),false),
						"PayDefaultCorp",rs1s.getDouble("PayDefaultCorp"),false),
						"PayInnerInte",PayInnerInte1,false),
						"ActualDefaultCorp",rs1s.getDouble("ActualDefaultCorp"),false),
						"PayOverdueCorp",PayOverdueCorp1,false),
						"PayOutInte",PayOutInte1,false),
						"PayInnerInteFine",PayInnerInteFine1,false),
						"PayOutInteFine",PayOutInteFine1,false),
						"OrgID",LB.getOrgID(),false),
						"GracePeriod",LB.getGracePeriod(),false),
						"TransNo",tranSerialNo,false),
						"BillType","22",false),
						"AccountFlag",rs1s.getString("AccountFlag"),false),
						"AccDate",account_Date,false),
						"DeductType","B",false),
						"ReturnChannel",returnChannel,false),
						"PutOutNo",PutOutNo,false),
						"STerm",rs1s.getInt("STerm"),false),
						"AheadNum",rs1s.getInt("AheadNum"),false),
						"PayDate",rs1s.getString("PayDate"),false),
						"Currency",LB.getCurrency(),false),
						"DeductAccNo1","",false),
						"DeductAccNo2","",false),
						"PayAmount1",PayAmount1,false);
 				// Rows with ActualAmount1 of zero or less get no bill, but their Deduct_Data row
 				// is still deleted below.
 				if(ActualAmount1>0){
 					// Example: countdate C and counter 41 give C followed by lPad(42, 8, '0'). The
 					// counter lives for the whole run, so numbers keep rising across commits.
 					billNo=countdate+NumberTools.lPad(++counter, 8, '0');
 					String serialNo = tranSerialNo + billNo;          //对应回款单号
 					double remain;
 					// The fee is taken first, up to ActualPayAmount1. Then come out fine, inner
 					// fine, out interest, inner interest, interest and overdue principal, each
 					// capped by the row's own actual amount. Example: 300 with caps 20, 5, 0, 10,
 					// 15, 50 and 250 gives 20, 5, 0, 10, 15, 50 and 200 of principal.
 					if(ActualAmount1>ActualPayAmount1){
 						remain = ActualAmount1 - ActualPayAmount1;
 						inputParameter = SetInputPara(inputParameter,"ActualPayAmount1",ActualPayAmount1);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualPayAmount1",ActualAmount1);
 						remain = 0.0;
 					}
 					
 					if(remain>limitOutInteFine){
 						remain = remain-limitOutInteFine;
 						inputParameter = SetInputPara(inputParameter,"ActualOutInteFine",limitOutInteFine);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualOutInteFine",remain);
 						remain = 0.0;
 					}
 					
 					if(remain>limitInnerInteFine){
 						remain = remain-limitInnerInteFine;
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInteFine",limitInnerInteFine);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInteFine",remain);
 						remain = 0.0;
 					}
 					
 					if(remain>limitOutInte){
 						remain = remain-limitOutInte;
 						inputParameter = SetInputPara(inputParameter,"ActualOutInte",limitOutInte);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualOutInte",remain);
 						remain = 0.0;
 					}
 					
 					if(remain>limitInnerInte){
 						remain = remain-limitInnerInte;
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInte",limitInnerInte);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInte",remain);
 						remain = 0.0;
 					}
 					
 					if(remain>limitInte){
 						remain = remain-limitInte;
 						inputParameter = SetInputPara(inputParameter,"ActualInte",limitInte);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualInte",remain);
 						remain = 0.0;
 					}
 					
 					// Last step: remain is capped by limitOverdueCorp, and any excess above it is
 					// not stored in the map.
 					if(remain>limitOverdueCorp){
 						inputParameter = SetInputPara(inputParameter,"ActualOverdueCorp",limitOverdueCorp);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualOverdueCorp",remain);
 					}
 					
 					// The map's LoanBalance is the normal plus overdue balance of the in-memory
 					// LoanBalance at this point. For a second row of the same loan, it includes
 					// whatever the first row's calculations set on the object.
 					inputParameter = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,
 							"BillNo",billNo,false),
 							"SerialNo",serialNo,false),
 							"DeductAccNo",DeductAccNo1,false),
 							"LoanBalance",LB.getNormalBalance()+LB.getOverDueBalance(),false),
 							"OverDueInte",rs1s.getDouble("OverDueInte"),false);
					
		        	// The three calculations run before LedgerDeal, and the queued bill insert,
		        	// status update and balance update follow it.
		        	CalcLoanPay CLP=new CalcLoanPay();
					CLP.CalcBackBill(inputParameter,BB);
					CLP.CalcLoanBackStatus(inputParameter,LS);
					CLP.CalcLoanBalance(inputParameter,LB);

					this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).register("BackBill",BB));
				
					BB.InsertBackBill();		//执行回收表插入
					LS.UpdateSql();     //更新核销信息
					LB.UpdateLoanBalance();  //执行贷款余额更新
					
					BillNoList.add(billNo);
 					iCount++;
 				}
				// The Deduct_Data row is deleted by loan, term and aheadNum read back from the
				// map, plus the row's AccountFlag. This happens for every row read, including rows
				// that produced no bill.
				DD.DeleteDeductData(PutOutNo, this.getIntInputPara(inputParameter, "STerm"), this.getIntInputPara(inputParameter, "AheadNum"), rs1s.getString("AccountFlag"));

				// iCount counts bills, not rows. At 500, every batch is executed,
				// batchUpdateInteFine runs on the bill numbers collected since the last commit,
				// and conn is committed, so a later failure rolls back only what came after that
				// commit.
				if(iCount>=500){
					iCount=0;
					BB.executeBatch();//执行回收表插入
					LS.executeBatch();//执行核销更新
					LB.executeBatch();//执行贷款余额更新
					DD.executeBatch();
					LD.executeBatch();
					LG.executeBatch();
					BBWB.batchUpdateInteFine(BillNoList,conn);
					conn.commit();
					BillNoList.clear();
				}										
			}
			// Final execution and commit for the remaining bills; it also runs when no row was
			// read.
			BB.executeBatch();//执行回收表插入
			LS.executeBatch();//执行核销更新
			LB.executeBatch();//执行贷款余额更新
			DD.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			BBWB.batchUpdateInteFine(BillNoList,conn);
			BillNoList.clear();
			conn.commit();
			
			BB.close();
			BBWB.close();
			LS.close();
			LB.close();
			DD.close();
			LD.close();
			LG.close();
			//释放资源
			rs1s.close();
			ps0s.close();
			ps1s.close();	
		}catch(Exception e){
			// Rolls back what is not yet committed and rethrows; earlier 500-bill commits stay in
			// place.
			conn.rollback();
			throw e;
		}

	}
	
	
	/**
	 * 对批量扣款数据进行入账处理
	 * @param tranSerialNo
	 * @param account_Date
	 * @param conn
	 * @throws Exception 
	 */
	public void BatchPayAccLF(String tranSerialNo, String account_Date,Connection conn) throws Exception{
		
		// 准备基础数据
		String countdate = DateTools.getStringDate(account_Date);
		// Posts the installments due on account_Date for TransModle '2' loans in status '0', '1'
		// or '10' with no commonflag, as new BillType "11" bills numbered the same way as in
		// BatchPayAcc. Each row's PayAmount1 is spread in the same order as BatchPayAcc, with the
		// status row's Actual columns as caps. For one bank code and business type, an average fee
		// AvgFeeAmt is added.
		int counter=NumberTools.getMaxNo("Back_Bill", "BillNo", countdate, 8, conn);
		String billNo="";
		
		String relaBusinessType="";
		String relaOrgID="";
		String relaPutOutNo="";
		
		double PayOverdueCorp_26 = 0;
		double ActualOverdueCorp_27 = 0;
		double PayInte_13 = 0;
		double ActualInte_16 = 0;
		double PayInnerInte_19 = 0;
		double ActualInnerInte_20 = 0;
		double PayOutInte_22 = 0;
		double ActualOutInte_24 = 0;
		double PayInnerInteFine_51 = 0;
		double ActualInnerInteFine_52 = 0;
		double PayOutInteFine_55 = 0;
		double ActualOutInteFine_56 = 0;
		double dActualAmount1_1 = 0;
		double dActualAmount2_2 = 0;
		double dActualAmount3_3 = 0;
		
		ArrayList BillNoList = new ArrayList();	//回款单号集合
        int iCount = 0;
		
		LedgerDetail LD=new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB=new BackBill();
		BackBill BBWB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		BBWB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		String sql0="Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ";
		PreparedStatement ps0s = conn.prepareStatement(sql0);
		// One loanback_status row per due term. The rows are not ordered, so the PutOutNo change
		// test reloads a loan again whenever its rows are not adjacent.
		String sql1="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement ps1s = conn.prepareStatement(sql1);
		ps1s.setString(1, account_Date);
		ResultSet rs1s=ps1s.executeQuery();
		try{
			while(rs1s.next()){
				//主键：PutOutNo ,Sterm ,AheadNum
				String PutOutNo = rs1s.getString("PutOutNo");
				if(relaPutOutNo.equals("")||!relaPutOutNo.equals(PutOutNo)){ //不属于同一借据更新余额
					ps0s.setString(1, PutOutNo);
					ResultSet rs0s = ps0s.executeQuery();
					if(rs0s.next()){
						LB.SetLoanBalance(rs0s);
					}
					rs0s.close();
					relaPutOutNo = PutOutNo ;
				}
				
				double PayOverdueCorp1 = rs1s.getDouble("PayOverdueCorp");
				double ActualOverdueCorp1 = rs1s.getDouble("ActualOverdueCorp");
				double PayInte1 = rs1s.getDouble("PayInte");
				double ActualInte1 = rs1s.getDouble("ActualInte");
				double PayInnerInte1 = rs1s.getDouble("PayInnerInte");
				double ActualInnerInte1 = rs1s.getDouble("ActualInnerInte");
				double PayOutInte1 = rs1s.getDouble("PayOutInte");
				double ActualOutInte1 = rs1s.getDouble("ActualOutInte");
				double PayInnerInteFine1 = rs1s.getDouble("PayInnerInteFine");
				double ActualInnerInteFine1 = rs1s.getDouble("ActualInnerInteFine");
				double PayOutInteFine1 = rs1s.getDouble("PayOutInteFine");
				double ActualOutInteFine1 = rs1s.getDouble("ActualOutInteFine");
				double PayAmount1 = rs1s.getDouble("PayAmount1");
				double ActualPayAmount1 = rs1s.getDouble("ActualPayAmount1");
				
				//各项实扣金额的上限
				double limitOutInteFine = ActualOutInteFine1;
				double limitInnerInteFine = ActualInnerInteFine1;
				double limitOutInte = ActualOutInte1;
				double limitInnerInte = ActualInnerInte1;
				double limitInte = ActualInte1;
				double limitOverdueCorp = ActualOverdueCorp1;
	
				HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),
						"LoanTerm",LB.getLoanTerm()), 
						"BusinessType",LB.getBusinessType()),
						"PayInte",PayInte1),
						"PayInnerInte",PayInnerInte1),
						"PayOutInte",PayOutInte1),
						"PayOverdueCorp",PayOverdueCorp1),
						"PayInnerInteFine",PayInnerInteFine1),
						"PayOutInteFine",PayOutInteFine1),
						"OrgID",LB.getOrgID()),
						"GracePeriod",LB.getGracePeriod()),
						"TransNo",tranSerialNo),
						"BillType","11"),
						"AccDate",account_Date),
						"DeductType","B"),
						"PutOutNo",PutOutNo),
						"STerm",rs1s.getInt("STerm")),
						"AheadNum",rs1s.getInt("AheadNum")),
						"PayDate",rs1s.getString("PayDate")),
						"Currency",LB.getCurrency()),
						"PayAmount1",PayAmount1),
			        	"BankCodeNo",LB.getBankCodeNo()),
			        	"CustomerType",LB.getCustomerType()),
			        	"SendDate",StringFunction.getTodayNow());
				
				// AvgFeeAmt is the 240101001 balance split evenly over the terms after this one
				// (CTerm minus STerm), for the named bank code and business type 1010160. Example:
				// 1200 with CTerm 12 and STerm 8 gives 300. It stays 0 when no terms remain and
				// for other loans.
				double AvgFee = 0.0;
				if("RL20150105000002".equals(LB.getBankCodeNo())&&"1010160".equals(LB.getBusinessType())){
					double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(LB.getPutOutNo(), conn).get("240101001")).doubleValue());
					int avaibleTerms = LB.getCTerm() - rs1s.getInt("STerm");
					if(LB.getBusinessType().equals("1010160") && avaibleTerms != 0) 
						AvgFee = feeBalance / avaibleTerms;
				}
				inputParameter=SetInputPara(inputParameter,"AvgFeeAmt",AvgFee);
				// Only terms with a positive PayAmount1 get a bill; the others are passed over
				// without writes.
				if(PayAmount1>0){
					billNo=countdate+NumberTools.lPad(++counter, 8, '0');
					String serialNo = tranSerialNo + billNo;          //对应回款单号
					double remain;
					// The total spread here is PayAmount1 itself, so remain is PayAmount1 minus
					// ActualPayAmount1 when PayAmount1 is larger, and 0 otherwise. Example:
					// PayAmount1 50 and ActualPayAmount1 20 leave 30 for the fines and interests.
					if(PayAmount1>ActualPayAmount1){
						remain = PayAmount1 - ActualPayAmount1;
						inputParameter = SetInputPara(inputParameter,"ActualPayAmount1",ActualPayAmount1);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualPayAmount1",PayAmount1);
 						remain = 0.0;
					}
					
					if(remain>limitOutInteFine){
 						remain = remain-limitOutInteFine;
 						inputParameter = SetInputPara(inputParameter,"ActualOutInteFine",limitOutInteFine);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualOutInteFine",remain);
 						remain = 0.0;
 					}
					
					if(remain>limitInnerInteFine){
 						remain = remain-limitInnerInteFine;
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInteFine",limitInnerInteFine);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInteFine",remain);
 						remain = 0.0;
 					}
					
 					if(remain>limitOutInte){
 						remain = remain-limitOutInte;
 						inputParameter = SetInputPara(inputParameter,"ActualOutInte",limitOutInte);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualOutInte",remain);
 						remain = 0.0;
 					}
					
 					if(remain>limitInnerInte){
 						remain = remain-limitInnerInte;
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInte",limitInnerInte);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualInnerInte",remain);
 						remain = 0.0;
 					}
					
 					if(remain>limitInte){
 						remain = remain-limitInte;
 						inputParameter = SetInputPara(inputParameter,"ActualInte",limitInte);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualInte",remain);
 						remain = 0.0;
 					}
					
					if(remain>limitOverdueCorp){
 						inputParameter = SetInputPara(inputParameter,"ActualOverdueCorp",limitOverdueCorp);
 					}else{
 						inputParameter = SetInputPara(inputParameter,"ActualOverdueCorp",remain);
 					}
				
					inputParameter = SetInputPara(SetInputPara(inputParameter,"BillNo",billNo),"SerialNo",serialNo);
					
		        	// Only the bill and the loan balance are calculated here. LedgerDeal runs
		        	// before the inserts and updates are queued.
		        	CalcLoanPay CLP=new CalcLoanPay();
					CLP.CalcBackBill(inputParameter,BB);
					CLP.CalcLoanBalance(inputParameter,LB);
					
					this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).register("BackBill",BB));
				
					BB.InsertBackBill();		//执行回收表插入
					LS.UpdateSql();     //更新核销信息
					LB.UpdateLoanBalance();  //执行贷款余额更新
					
					BillNoList.add(billNo);
					iCount++;
				}
				
				// Same 500-bill execution and commit as in BatchPayAcc, without a Deduct_Data
				// batch.
				if(iCount>=500){
					iCount=0;
					BB.executeBatch();//执行回收表插入
					LS.executeBatch();//执行核销更新
					LB.executeBatch();//执行贷款余额更新
					LD.executeBatch();
					LG.executeBatch();
					BBWB.batchUpdateInteFine(BillNoList,conn);
					conn.commit();
					BillNoList.clear();
				}										
			}
			BB.executeBatch();//执行回收表插入
			LS.executeBatch();//执行核销更新
			LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();
			LG.executeBatch();
			BBWB.batchUpdateInteFine(BillNoList,conn);
			BillNoList.clear();
			conn.commit();
			
			BB.close();
			BBWB.close();
			LS.close();
			LB.close();
			LD.close();
			LG.close();
			//释放资源
			rs1s.close();
			ps0s.close();
			ps1s.close();		
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 对批量委托扣款退款数据进行入账处理
	 * @param tranSerialNo
	 * @param putOutNo
	 * @param param
	 * @param bankCodeNo
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAccSZ(String tranSerialNo, String putOutNo,HashMap<String,String> param,String bankCodeNo,Connection conn) throws Exception{

		// 准备基础数据	
		String seTerm = DataConvert.toString(param.get("Sterm"));
		// Posts the dc values of one term of one TransModle '3' or '4' loan as new BillType "11"
		// bills. The term, account date and channel come from the param keys "Sterm", "ACCDATE"
		// and "TranSchannel". Each matching status row gets a bill numbered countdate plus
		// lPad(++counter, 8, '0'). CalcLoanPay.CalcBackBill and LedgerDeal run before the bill
		// insert, status update and balance update are queued.
		String account_Date = DataConvert.toString(param.get("ACCDATE"));
		String transchannel = DataConvert.toString(param.get("TranSchannel"));
		String countdate = DateTools.getStringDate(account_Date);
		int counter=NumberTools.getMaxNo("Back_Bill", "BillNo", countdate, 8, conn);
		String relaBusinessType="";
		String relaOrgID="";
		int iCount = 0;
			
		LedgerDetail LD=new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		String sql0="Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement ps0s = conn.prepareStatement(sql0);
		
		// The term and the loan number are both bound as strings; only loans in status '0' or '1'
		// with no commonflag qualify.
		String sql1="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement ps1s = conn.prepareStatement(sql1);
		ps1s.setString(1, seTerm);
		ps1s.setString(2, putOutNo);
		ResultSet rs1s=ps1s.executeQuery();
		try{
			while(rs1s.next()){
				//主键：PutOutNo ,Sterm ,AheadNum
				String PutOutNo = rs1s.getString("PutOutNo");
				// The loan is reloaded for every row, since every row belongs to the single
				// putOutNo passed in.
				ps0s.setString(1, PutOutNo);
				ResultSet rs0s = ps0s.executeQuery();
				if(rs0s.next()){
					LB.SetLoanBalance(rs0s);
				}
				rs0s.close();
				String billNo=countdate+NumberTools.lPad(++counter, 8, '0');
				String serialNo = tranSerialNo + billNo;
				
				// The map carries the loan attributes, the fixed BillType "11" and DeductType "B",
				// the term's dc pay and actual amounts, dcPayDate, dcStatus and the channel from
				// param. None of the standard Actual amount keys is set.
				HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(
										new HashMap<String,AttributeField> (),
				        	            "BillNo",billNo),
	        		                    "SerialNo",serialNo), 
	        		                    "LoanTerm",LB.getLoanTerm()), 
	        		                    "BusinessType",LB.getBusinessType()),
						                "OrgID",LB.getOrgID()),
						                "GracePeriod",LB.getGracePeriod()),
						                "TransNo",tranSerialNo),
						                "BillType","11"),
						                "AccDate",account_Date),
						                "DeductType","B"),
						                "PutOutNo",PutOutNo),
						                "STerm",rs1s.getInt("STerm")),
						                "AheadNum",rs1s.getInt("AheadNum")),
						                "PayDate",rs1s.getString("PayDate")),
						                "Currency",LB.getCurrency()),
			        	                "BankCodeNo",LB.getBankCodeNo()),
			        	                "CustomerType",LB.getCustomerType()),
									    "SendDate",StringFunction.getTodayNow()),
			        	                "dcPayCorp",rs1s.getDouble("dcPayCorp")),
									    "dcActualCorp",rs1s.getDouble("dcActualCorp")),
			    				        "dcPayInte",rs1s.getDouble("dcPayInte")),
			    				        "dcActualInte",rs1s.getDouble("dcActualInte")),
			    				        "dcPayInnerFine",rs1s.getDouble("dcPayInnerFine")),
			    				        "dcActualInnerFine",rs1s.getDouble("dcActualInnerFine")),
			    				        "dcPayOutFine",rs1s.getDouble("dcPayOutFine")),
			    				        "dcActualOutFine",rs1s.getDouble("dcActualOutFine")),
			    				        "dcPayDate",rs1s.getString("dcPayDate")),
			    				        "dcStatus",rs1s.getString("dcStatus")),
			    				        "TranSchannel",transchannel);
	        	CalcLoanPay CLP=new CalcLoanPay();
				CLP.CalcBackBill(inputParameter,BB);
				
				this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).register("BackBill",BB));
			
				BB.InsertBackBill();		//执行回收表插入
				LS.UpdateSql();     //更新核销信息
				LB.UpdateLoanBalance();  //执行贷款余额更新
				iCount++;					
				
				// The batches are executed and committed every 500 bills, and once more after the
				// loop.
				if(iCount>=500){
					iCount=0;
					BB.executeBatch();//执行回收表插入
					LS.executeBatch();//执行核销更新
					LB.executeBatch();//执行贷款余额更新
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
				}										
			}
			BB.executeBatch();//执行回收表插入
			LS.executeBatch();//执行核销更新
			LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();
			LG.executeBatch();
			conn.commit();
			
			BB.close();
			LS.close();
			LB.close();
			LD.close();
			LG.close();
			//释放资源
			rs1s.close();
			ps0s.close();
			ps1s.close();	
		}catch(Exception e){
			conn.rollback();
			throw e;
		}

	}
	
	/**
	 * 对批量委托扣款退款数据进行入账处理
	 * @param tranSerialNo
	 * @param putOutNo
	 * @param param
	 * @param bankCodeNo
	 * @param conn
	 * @throws Exception
	 */
	public void IRRBatchPayAccSZ(String tranSerialNo, String putOutNo,HashMap<String,String> param,String bankCodeNo,Connection conn) throws Exception{

		// 准备基础数据	
		String seTerm = DataConvert.toString(param.get("Sterm"));
		// Same flow as BatchPayAccSZ, with these differences: the bill is BillType "04",
		// PayCorpInte is the term's dcPayCorp plus dcPayInte, only the bill insert is queued per
		// row, and LedgerGeneral is opened with OpenUpdateLedgerGeneral alone. Example: dcPayCorp
		// 900 and dcPayInte 100 give PayCorpInte 1000.
		String account_Date = DataConvert.toString(param.get("ACCDATE"));
		String transchannel = DataConvert.toString(param.get("TranSchannel"));
		String countdate = DateTools.getStringDate(account_Date);
		int counter=NumberTools.getMaxNo("Back_Bill", "BillNo", countdate, 8, conn);
		String relaBusinessType="";
		String relaOrgID="";
		int iCount = 0;
			
		LedgerDetail LD=new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpdateLedgerGeneral(conn);
		String sql0="Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement ps0s = conn.prepareStatement(sql0);
		
		String sql1="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement ps1s = conn.prepareStatement(sql1);
		ps1s.setString(1, seTerm);
		ps1s.setString(2, putOutNo);
		ResultSet rs1s=ps1s.executeQuery();
		try{
			while(rs1s.next()){
				//主键：PutOutNo ,Sterm ,AheadNum
				String PutOutNo = rs1s.getString("PutOutNo");
				ps0s.setString(1, PutOutNo);
				ResultSet rs0s = ps0s.executeQuery();
				if(rs0s.next()){
					LB.SetLoanBalance(rs0s);
				}
				rs0s.close();
				String billNo=countdate+NumberTools.lPad(++counter, 8, '0');
				String serialNo = tranSerialNo + billNo;
				
				HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
										new HashMap<String,AttributeField> (),
				        	            "BillNo",billNo),
	        		                    "SerialNo",serialNo), 
	        		                    "LoanTerm",LB.getLoanTerm()), 
	        		                    "BusinessType",LB.getBusinessType()),
						                "OrgID",LB.getOrgID()),
						                "GracePeriod",LB.getGracePeriod()),
						                "TransNo",tranSerialNo),
						                "BillType","04"),
						                "AccDate",account_Date),
						                "DeductType","B"),
						                "PutOutNo",PutOutNo),
						                "STerm",rs1s.getInt("STerm")),
						                "AheadNum",rs1s.getInt("AheadNum")),
						                "PayDate",rs1s.getString("PayDate")),
						                "Currency",LB.getCurrency()),
			        	                "BankCodeNo",LB.getBankCodeNo()),
			        	                "CustomerType",LB.getCustomerType()),
									    "SendDate",StringFunction.getTodayNow()),
			        	                "dcPayCorp",rs1s.getDouble("dcPayCorp")),
									    "dcActualCorp",rs1s.getDouble("dcActualCorp")),
			    				        "dcPayInte",rs1s.getDouble("dcPayInte")),
			    				        "dcActualInte",rs1s.getDouble("dcActualInte")),
			    				        "dcPayInnerFine",rs1s.getDouble("dcPayInnerFine")),
			    				        "dcActualInnerFine",rs1s.getDouble("dcActualInnerFine")),
			    				        "dcPayOutFine",rs1s.getDouble("dcPayOutFine")),
			    				        "dcActualOutFine",rs1s.getDouble("dcActualOutFine")),
			    				        "dcPayDate",rs1s.getString("dcPayDate")),
			    				        "dcStatus",rs1s.getString("dcStatus")),
			    				        "TranSchannel",transchannel),
			    				        "PayCorpInte",rs1s.getDouble("dcPayCorp")+rs1s.getDouble("dcPayInte"));
					
	        	CalcLoanPay CLP=new CalcLoanPay();
				CLP.CalcBackBill(inputParameter,BB);
				
				this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).register("BackBill",BB));
			
				BB.InsertBackBill();		//执行回收表插入
				iCount++;					
				
				if(iCount>=500){
					iCount=0;
					BB.executeBatch();//执行回收表插入
					LS.executeBatch();//执行核销更新
					LB.executeBatch();//执行贷款余额更新
					LD.executeBatch();
					LG.executeBatch();
					conn.commit();
				}										
			}
			BB.executeBatch();//执行回收表插入
			LS.executeBatch();//执行核销更新
			LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();
			LG.executeBatch();
			conn.commit();
			
			BB.close();
			LS.close();
			LB.close();
			LD.close();
			LG.close();
			//释放资源
			rs1s.close();
			ps0s.close();
			ps1s.close();	
		}catch(Exception e){
			conn.rollback();
			throw e;
		}

	}
	
	/**
	 * Accrues fees for every term falling due the day after account_Date that is not paid off and
	 * has no posted (status '1') BillType '02' bill for the same loan and term, so a rerun skips
	 * terms already billed. Each term gets a BillType "02" bill carrying its deferred fee, fee
	 * interest and consult fee, plus PayCorpInte for TransModle 2, 3 and 4. When the oldest unpaid
	 * due date lies more than the bank's non-interest days back, the three fee amounts are set to
	 * 0 for the ledger posting.
	 */
	public void BatchPayAvgLF(String tranSerialNo, String account_Date,Connection conn) throws Exception{

		String cutoffdate = account_Date;
		String countdate = DateTools.getStringDate(account_Date);
		//应还日期取入账日次日
		String payDate = DateTools.getRelativeDate(account_Date, "D", 1);
		String billNo = ""; //流水号
		String putOutNo =""; //借据号
		String bankCodeNo ="";
		int iCount = 0;
		double PayAmount1 = 0.0;
		double PayFeecorp =0.0;
		double AvgFeeAmt = 0.0;
		double LateFeeAmt = 0.0;
		LedgerDetail LD=new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB= new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		LoanBalance LB= new LoanBalance();
		BB.OpenInsertBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);		
		// Oldest unpaid due date on or before payDate. days counts from it to payDate; when none
		// is found, days is counted from payDate to itself.
		String sqlp = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=?"
				+ " and ls.payoffflag='0' and ls.paydate<='"+payDate+"' ";
		PreparedStatement ps = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno "
					+"and ls.paydate=? and ls.payoffflag<>'1'"
					+"  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   "	);
		ps.setString(1, payDate);
		ResultSet rs = ps.executeQuery();
		GetLedgerDetailList GL = new GetLedgerDetailList();
		try{
			while(rs.next()){
				// iCount counts every processed term, so the flush below happens at each multiple
				// of 500 rows.
				iCount++;
				String reputongPaydate = "";
				PreparedStatement ppsd = null;
				ppsd = conn.prepareStatement(sqlp);
				ppsd.setString(1, rs.getString("putoutno"));
				ResultSet rssd = ppsd.executeQuery();
				if(rssd.next()){
					reputongPaydate = DataConvert.toString(rssd.getString("PayDate"));
				}
				rssd.close();
				ppsd.close();
				if(reputongPaydate == "")
					reputongPaydate = payDate;
				int days = DateTools.getDays(reputongPaydate, payDate);
				
				// The loan is loaded per row through SetLoanBalance with conn, not from a shared
				// Loan_Balance result set.
				LB.SetLoanBalance(rs.getString("putoutno"),conn);
				putOutNo = rs.getString("putoutno");
				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int sTerm=rs.getInt("sterm");
				int aheadNum=rs.getInt("aheadnum");
				rs.getDouble("cashflow");
				double feeDeferredValue=rs.getDouble("feedeferredvalue");
				double feeInte =rs.getDouble("feeinte");
				double conFee = rs.getDouble("confee");
				double payInte = rs.getDouble("payinte");
				double payOverdueCorp = rs.getDouble("payoverduecorp");
				HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
						SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
			    		new HashMap<String,AttributeField> (),
			            "LoanTerm",LB.getLoanTerm()), 
			            "BusinessType",LB.getBusinessType()),
			            "OrgID",LB.getOrgID()),
			            "GracePeriod",LB.getGracePeriod()),
			            "TransNo",tranSerialNo),
			            "BillType","02"),  
			            "AccDate",cutoffdate),
						"DeductType","B"),
						"PutOutNo",putOutNo),
						"STerm",sTerm),
						"AheadNum",aheadNum),
			            "PayDate",payDate),
			            "Currency",LB.getCurrency()),
						"BankCodeNo",LB.getBankCodeNo()),
			        	"CustomerType",LB.getCustomerType()),
			        	"SendDate",StringFunction.getTodayNow()),
			        	"MonyInte",NumberTools.round(feeDeferredValue,2)),
		        		"PayMonyInte",NumberTools.round(feeInte,2)),
		        		"ConFeeInte",NumberTools.round(conFee,2)),
		        	    "TopBusinessType",LB.getTopBusinessType());
				// For TransModle "2", "3" or "4", PayCorpInte is the term's payoverduecorp plus
				// payinte, so 800 and 40 give 840; other modes get 0.
				if("2".equals(LB.getTransModle())||"3".equals(LB.getTransModle())||"4".equals(LB.getTransModle()))
					inputParameter=SetInputPara(inputParameter,"PayCorpInte",payOverdueCorp+payInte);
				else
					inputParameter=SetInputPara(inputParameter,"PayCorpInte",0);
				// BillNo joins tranSerialNo, countdate and the loan number, so a loan gets one
				// such number per account date. SerialNo prefixes tranSerialNo once more.
				billNo=tranSerialNo+countdate+LB.getPutOutNo();
				String serialNo = tranSerialNo + billNo; 
		        
		        inputParameter = SetInputPara(inputParameter,"BillNo",billNo);
				inputParameter = SetInputPara(inputParameter,"SerialNo",serialNo);
			
				CalcLoanPay	CLP=new CalcLoanPay();
				
				CLP.CalcBackBill(inputParameter,BB);
				//超过不计息天数时不计费用
				if(days >GL.getNotCalInte(LB.getBankCodeNo(),conn) ){
					// CalcBackBill has already been given the map with the fee values, and only
					// LedgerDeal runs after this zeroing.
					inputParameter=SetInputPara(SetInputPara(SetInputPara(inputParameter,"MonyInte",0),"PayMonyInte",0),"ConFeeInte",0);
				}
				this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).register("BackBill",BB));
				BB.InsertBackBill();
				// Progress goes to standard output at each commit.
				if(iCount% 500 == 0){
					BB.executeBatch();//执行回收表插入
					LD.executeBatch();//执行台账表插入
					LG.executeBatch();//执行总账表插入
					conn.commit();
					System.out.println("已处理"+iCount+"笔");
				}
			}
			BB.executeBatch();//执行回收表插入
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			conn.commit();
			
			BB.close();
			LS.close();
			LB.close();
			LD.close();
			LG.close();
			//释放资源
			rs.close();
			ps.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	
	}
	
	
	/**
	 * 扣款入账
	 * @param bankcodeno
	 * @param tranSerialNo
	 * @param relaSerialNo
	 * @param account_Date
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAcc2(String bankcodeno, String tranSerialNo, String relaSerialNo, String account_Date,Connection conn) throws Exception{
		// Posts one existing bill in status '0' whose loan belongs to bankcodeno, like
		// HandPayAccDC but with ledger posting. The steps are the check guard, CalcLoanPay for the
		// bill, status and balance, queued updates, LedgerDeal, executed batches and
		// HandLedgerGeneral, with CalcLoanPay2.LoanBackStatus last for transaction "2401".
		// PayMoney comes from the loan balance rather than from the bill.
		String BusinessSubType="";
		LedgerDetail LD=new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB=new LoanBalance();
		BackBill BB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		
		BB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		// The join with Loan_Balance filters on the bank code, so a bill for another bank's loan
		// is not found and nothing is posted.
		String sql2="Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'";
		PreparedStatement ps=conn.prepareStatement(sql2);
		ps.setString(1,bankcodeno);
		ps.setString(2,relaSerialNo);
		ResultSet rs = ps.executeQuery(); 
		if(rs.next()){
			if(check(rs.getString("PutOutNo") ,rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");	
			}
			String serialNo=tranSerialNo+relaSerialNo;
			HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),"TransNo",tranSerialNo), 
					"BillNo",relaSerialNo), 
					"SerialNo", serialNo), 
					"AccDate", rs.getString("AccDate")), 
					"DeductType", "S"), 
					"PutOutNo", rs.getString("PutOutNo")),
					"STerm",rs.getInt("STerm")),
					"AheadNum",rs.getInt("AheadNum")), 
					"BillType", rs.getString("BillType")), 
					"PayDate", rs.getString("PayDate"));
			LB.SetLoanBalance(this.getStringInputPara(inputParameter, "PutOutNo"), conn);
			inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
					SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,
					"Currency",LB.getCurrency()),
	        		"OrgID",LB.getOrgID()),
					"LoanTerm",LB.getLoanTerm()),
	        		"BusinessType",LB.getBusinessType()),
					"GracePeriod",LB.getGracePeriod()),
					"PayInte",rs.getDouble("PayInte")),
	        		"ActualInte",rs.getDouble("ActualInte")),
					"PayInnerInte",rs.getDouble("PayInnerInte")),
			        "ActualInnerInte",rs.getDouble("ActualInnerInte")),
					"PayOutInte",rs.getDouble("PayOutInte")),
			        "ActualOutInte",rs.getDouble("ActualOutInte")),  
			        "PayOverdueCorp",rs.getDouble("PayOverdueCorp")),
	        		"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp")),
	        		"PayInnerInteFine",rs.getDouble("PayInnerInteFine")),
	        		"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine")),
					"PayOutInteFine",rs.getDouble("PayOutInteFine")),
			        "ActualOutInteFine",rs.getDouble("ActualOutInteFine")),
			        "PayAmount1",rs.getDouble("PayAmount1")),
			        "ActualPayAmount1",rs.getDouble("ActualPayAmount1")),
			        "PayMoney",LB.getPayMoney()),
			        "ActualPayMoney",rs.getDouble("ActualPayMoney")),
			        "TopBusinessType",LB.getTopBusinessType()),
					"BankCodeNo",LB.getBankCodeNo()),
			       	"CustomerType",LB.getCustomerType());
			// The bill, status and balance calculations all run before the updates are queued and
			// before LedgerDeal.
			CalcLoanPay CLP=new CalcLoanPay();
			CLP.CalcBackBill(inputParameter,BB);

			CLP.CalcLoanBackStatus(inputParameter,LS);
			
			CLP.CalcLoanBalance(inputParameter,LB);
			LS.UpdateSql();
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			
			this.LedgerDeal(LD, LG, inputParameter, this.register("LoanBalance", LB).register("BackBill",BB));
			
			BB.executeBatch();//执行回收表插入
			LS.executeBatch();//执行核销更新
			LB.executeBatch();//执行贷款余额更新
			LD.executeBatch();//执行台账表插入
			LG.executeBatch();//执行总账表插入
			
			UpdateLedgerGeneral ULG=new UpdateLedgerGeneral();
			ULG.HandLedgerGeneral(this.getStringInputPara(inputParameter, "PutOutNo"),conn);
			
			if(tranSerialNo.equals("2401")){
				new CalcLoanPay2().LoanBackStatus( inputParameter , conn ) ;
			}
		}
		BB.close();
		LS.close();
		LB.close();
		LD.close();
		LG.close();

		if (rs != null)
			rs.close();
		if (ps != null)
			ps.close();
		
	}	
	
	/**
	 * 对批量快速扣款数据进行入账处理
	 * @param tranSerialNo
	 * @param account_Date
	 * @param conn
	 */
	public void BatchRushPayAcc(String tranSerialNo, String account_Date,Connection conn) throws Exception{

		// 准备基础数据
		String countdate = DateTools.getStringDate(account_Date);
		// Applies the GJJ_CTOB amounts entered on account_Date (LoanType '01' or '03') to the
		// matching loans' unpaid terms due up to their CalcDayInteDate. For each source row, the
		// unused amount (PayAmt minus useAmt) is spread term by term over fines, interests and
		// principals, and each term visited gets a new BillType "22" bill. The loan balance update
		// is then queued and the amount used is added to GJJ_CTOB.useAmt. Batches are executed and
		// committed every 500 source rows.
		int counter=NumberTools.getMaxNo("Back_Bill", "BillNo", countdate, 8, conn);
		String billNo="";
		
		String relaBusinessType="";
		String relaOrgID="";
		String relaPutOutNo="";
		
		ArrayList BillNoList = new ArrayList();	//回款单号集合
        int iCount = 0;
			
		LedgerDetail LD=new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		BackBill BB=new BackBill();
		BackBill BBWB=new BackBill();
		LoanBackStatus LS=new LoanBackStatus();
		LoanBalance LB=new LoanBalance();
		
		BB.OpenInsertBackBill(conn);
		BBWB.OpenUpdateBackBill(conn);
		LS.OpenUpdateSql(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		String sql0="Select *  From Loan_Balance Where PutOutNo = ?";
		PreparedStatement ps0s = conn.prepareStatement(sql0);
		// Adds the amount used by one source row to useAmt, treating a null useAmt as 0 through
		// nvl.
		String sql0_2="update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ";
		PreparedStatement ps0_2s = conn.prepareStatement(sql0_2);
		// Unpaid terms of one loan due up to its CalcDayInteDate, oldest term first, with
		// OverDueInte as an alias of PayOverDueCorpInte.
		String sql1="select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "
						+" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, " + 
							" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte " 
						+" from LOANBACK_STATUS ls,LOAN_BALANCE lb " 
						+" where ls.PutOutNo = lb.PutOutNo "
						+"and ls.PayOffFlag = '0' "
						+"and lb.PutOutNo = ? " 
						+" and ls.PayDate <= lb.CalcDayInteDate "
						+" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";
		PreparedStatement ps1s = conn.prepareStatement(sql1);
		
		// Source rows are matched to loans through the database functions getLoanNo and
		// getGjjLoanNo, once with '1' and once with '2'. union all keeps the rows from both
		// matches without removing duplicates, and PayAmt is the part still unused.
		String sql9999="Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+" From GJJ_CTOB GC,LOAN_BALANCE LB "
				+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03') "
				+"union all "
				+" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+" From GJJ_CTOB GC,LOAN_BALANCE LB "
				+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03')";
		PreparedStatement ps9999s = conn.prepareStatement(sql9999);
		ps9999s.setString(1, account_Date);
		ps9999s.setString(2, account_Date);
		ResultSet rs9999s=ps9999s.executeQuery();
		try{
			while(rs9999s.next()){
				String PutOutNo = rs9999s.getString("PutOutNo");
				if(relaPutOutNo.equals("")||!relaPutOutNo.equals(PutOutNo)){ //不属于同一借据更新余额
					ps0s.setString(1, PutOutNo);
					ResultSet rs0s = ps0s.executeQuery();
					if(rs0s.next()){
						LB.SetLoanBalance(rs0s);
					}
					rs0s.close();
					relaPutOutNo = PutOutNo ;
				}
			
				double balanceamt_1 = rs9999s.getDouble("PayAmt");
				
				// Source rows with nothing left to apply are skipped without touching the loan.
				if(balanceamt_1<=0)
					continue;
				
				ps1s.setString(1, PutOutNo);
				ResultSet rs1s=ps1s.executeQuery();
				while(rs1s.next()){
					// The loop stops at the first term reached after the amount is exactly used
					// up; that term and the later ones get no bill.
					if(balanceamt_1 ==0)
						break;

					// 应还剩余未还金额
					double SysPayCurrentCorp = rs1s.getDouble("PayCurrentCorp") - rs1s.getDouble("ActualCurrentCorp");
					double SysPayDefaultCorp = rs1s.getDouble("PayDefaultCorp") - rs1s.getDouble("ActualDefaultCorp");
					double SysPayOverDueCorp = rs1s.getDouble("PayOverdueCorp") - rs1s.getDouble("ActualOverdueCorp");
					double SysPayInte = rs1s.getDouble("PayInte") - rs1s.getDouble("ActualInte");
					double SysPayInnerInte = rs1s.getDouble("PayInnerInte") - rs1s.getDouble("ActualInnerInte");
					double SysPayOutInte = rs1s.getDouble("PayOutInte") - rs1s.getDouble("ActualOutInte");
					double SysPayInnerInteFine = rs1s.getDouble("PayInnerInteFine") - rs1s.getDouble("ActualInnerInteFine");
					double SysPayOutInteFine = rs1s.getDouble("PayOutInteFine") - rs1s.getDouble("ActualOutInteFine");
					
					//用于存储当期实际还款金额
					double ActualPayCurrentCorp = 0.0;
					double ActualPayDefaultCorp = 0.0;
					double ActualPayOverDueCorp = 0.0;
					double ActualPayInte = 0.0;
					double ActualPayInnerInte = 0.0;
					double ActualPayOutInte = 0.0;
					double ActualPayInnerInteFine = 0.0;
					double ActualPayOutInteFine = 0.0;
					
					// Allocation order per term: out fine, inner fine, out interest, inner
					// interest, interest, overdue principal, default principal, current principal,
					// each capped by its unpaid part. Example: 100 against interest 30 and overdue
					// principal 90, with the rest 0, gives interest 30 and principal 70 and leaves
					// 0 for the next term.
					if(balanceamt_1>SysPayOutInteFine){
						ActualPayOutInteFine = SysPayOutInteFine;
						balanceamt_1 = balanceamt_1-SysPayOutInteFine;
					}else{
						ActualPayOutInteFine = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					if(balanceamt_1>SysPayInnerInteFine){
						ActualPayInnerInteFine = SysPayInnerInteFine;
						balanceamt_1 = balanceamt_1-SysPayInnerInteFine;
					}else{
						ActualPayInnerInteFine = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					if(balanceamt_1>SysPayOutInte){
						ActualPayOutInte = SysPayOutInte;
						balanceamt_1 = balanceamt_1-SysPayOutInte;
					}else{
						ActualPayOutInte = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					if(balanceamt_1>SysPayInnerInte){
						ActualPayInnerInte = SysPayInnerInte;
						balanceamt_1 = balanceamt_1-SysPayInnerInte;
					}else{
						ActualPayInnerInte = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					if(balanceamt_1>SysPayInte){
						ActualPayInte = SysPayInte;
						balanceamt_1 = balanceamt_1-SysPayInte;
					}else{
						ActualPayInte = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					if(balanceamt_1>SysPayOverDueCorp){
						ActualPayOverDueCorp = SysPayOverDueCorp;
						balanceamt_1 = balanceamt_1-SysPayOverDueCorp;
					}else{
						ActualPayOverDueCorp = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					if(balanceamt_1>SysPayDefaultCorp){
						ActualPayDefaultCorp = SysPayDefaultCorp;
						balanceamt_1 = balanceamt_1-SysPayDefaultCorp;
					}else{
						ActualPayDefaultCorp = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					if(balanceamt_1>SysPayCurrentCorp){
						ActualPayCurrentCorp = SysPayCurrentCorp;
						balanceamt_1 = balanceamt_1-SysPayCurrentCorp;
					}else{
						ActualPayCurrentCorp = balanceamt_1;
						balanceamt_1 = 0;
					}
					
					// Each term visited gets its own bill number from the shared counter, even
					// when part of its amounts stay unpaid.
					billNo=countdate+NumberTools.lPad(++counter, 8, '0');
					String SerialNo = tranSerialNo + billNo;     
					HashMap<String,AttributeField> inputParameter=SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
												SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
												SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
												SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
												SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
												SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
												SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(
												SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String,AttributeField> (),
												"LoanTerm",LB.getLoanTerm()), 
												"BusinessType",LB.getBusinessType()),
												"PayCurrentCorp",rs1s.getDouble("PayCurrentCorp"),false),
												"PayInte",rs1s.getDouble("PayInte")),
												"ActualCurrentCorp", NumberTools.round(ActualPayCurrentCorp,2),false),
												"ActualInte",NumberTools.round(ActualPayInte,2)),
												"PayDefaultCorp",rs1s.getDouble("PayDefaultCorp"),false),
												"PayInnerInte",rs1s.getDouble("PayInnerInte"),false),
												"ActualDefaultCorp",NumberTools.round( ActualPayDefaultCorp,2),false),
												"ActualInnerInte",NumberTools.round(ActualPayInnerInte,2)),
												"PayOverdueCorp",rs1s.getDouble("PayOverdueCorp"),false),
												"PayOutInte",rs1s.getDouble("PayOutInte"),false),
												"ActualOverdueCorp",NumberTools.round( ActualPayOverDueCorp,2)),
												"ActualOutInte",NumberTools.round(ActualPayOutInte,2)),
												"PayInnerInteFine",rs1s.getDouble("PayInnerInteFine"),false),
												"PayOutInteFine",rs1s.getDouble("PayOutInteFine"),false),
												"ActualInnerInteFine", NumberTools.round(ActualPayInnerInteFine,2)),
												"ActualOutInteFine",NumberTools.round(ActualPayOutInteFine,2)),
												"OrgID",LB.getOrgID(),false),
												"GracePeriod",LB.getGracePeriod(),false),
												"TransNo",tranSerialNo,false),
												"BillNo",billNo,false),
												"SerialNo",SerialNo,false),
												"BillType","22",false),
												"AccountFlag","0",false),
												"AccDate",account_Date,false),
						                        "DeductType","B",false),
						                        "ReturnChannel","30",false),
						                        "PutOutNo",PutOutNo,false),
						                        "STerm",rs1s.getInt("STerm"),false),
						                        "AheadNum",rs1s.getInt("AheadNum"),false),
						                        "PayDate",rs1s.getString("PayDate"),false),
						                        "Currency",LB.getCurrency(),false),
						                        "DeductAccNo",rs1s.getString("DeductAccNo"),false),
						                        "DeductAccNo1",rs1s.getString("DeductAccNo1"),false),
						                        "DeductAccNo2",rs1s.getString("DeductAccNo2"),false),
						                        "LoanBalance",LB.getNormalBalance()+LB.getOverDueBalance(),false),
						                        "OverDueInte",rs1s.getDouble("OverDueInte"),false),
						                        "BusinessSubType",LB.getBusinessSubType()),
						                        "CustomerType",LB.getCustomerType());
					// BankFlag is "0" when the loan's flag is null, empty or "PAB", "1" when it is
					// "SDB", and not set for any other value.
					if(LB.getBankFlag()==null||LB.getBankFlag().equals("")||LB.getBankFlag().equals("PAB"))
						inputParameter = SetInputPara(inputParameter, "BankFlag", "0");
					else {
						if(LB.getBankFlag().equals("SDB"))
			        		inputParameter = SetInputPara(inputParameter, "BankFlag", "1");
			        	}
			        
					CalcLoanPay CLP=new CalcLoanPay();
					CLP.CalcBackBill(inputParameter,BB);
					CLP.CalcLoanBackStatus(inputParameter,LS);
					CLP.CalcLoanBalance(inputParameter,LB);
					
					// LedgerDeal receives ActualOverdueCorp as paid, ActualInte as its negative,
					// and 0 for both fines and the out and inner interests. CalcBackBill,
					// CalcLoanBackStatus and CalcLoanBalance above received the full allocation.
					// Example: 70 of principal gives ActualOverdueCorp 70 and ActualInte -70 for
					// the ledger.
					this.LedgerDeal(LD, LG,
							SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,
							"ActualOverdueCorp",NumberTools.round(ActualPayOverDueCorp,2)),
							"ActualInte",NumberTools.round(0.0 - ActualPayOverDueCorp,2)),
							"ActualInnerInteFine",0.0),
							"ActualOutInteFine",0.0),
							"ActualOutInte",0.0),
							"ActualInnerInte",0.0),
							this.register("LoanBalance", LB).register("BackBill",BB));
				
					BB.InsertBackBill();		//执行回收表插入
					LS.UpdateSql();     //更新核销信息
					
					BillNoList.add(billNo);
				}
				rs1s.close();
				// The loan balance update is queued once per source row, after all of its terms.
				LB.UpdateLoanBalance();  //执行贷款余额更新
				// balanceamt_1 becomes the amount used, PayAmt minus what is left: 1000 with 150
				// left adds 850 to useAmt for that LoanNo.
				balanceamt_1 = rs9999s.getDouble("PayAmt") - balanceamt_1;
				ps0_2s.setDouble(1, balanceamt_1);
				ps0_2s.setString(2, rs9999s.getString("LoanNo"));
				ps0_2s.addBatch();

				// iCount counts source rows here, and the useAmt batch is executed with the others
				// before the commit.
				if(++iCount>=500){
					iCount=0;
					BB.executeBatch();//执行回收表插入
					LS.executeBatch();//执行核销更新
					LB.executeBatch();//执行贷款余额更新
					
					LD.executeBatch();
					LG.executeBatch();
					ps0_2s.executeBatch();
					
					BBWB.batchUpdateInteFine(BillNoList,conn);
					conn.commit();
					BillNoList.clear();
				}										
			}
			BB.executeBatch();//执行回收表插入
			LS.executeBatch();//执行核销更新
			LB.executeBatch();//执行贷款余额更新
			
			LD.executeBatch();
			LG.executeBatch();
			ps0_2s.executeBatch();
			BBWB.batchUpdateInteFine(BillNoList,conn);
			BillNoList.clear();
			conn.commit();
			
			BB.close();
			BBWB.close();
			LS.close();
			LB.close();
			LD.close();
			LG.close();
			//释放资源
			rs9999s.close();
			ps0s.close();
			ps9999s.close();
			ps1s.close();
			ps0_2s.close();
		}catch(Exception e){
			// Rolls back what is not yet committed and rethrows; earlier 500-row commits and their
			// useAmt updates stay in place.
			conn.rollback();
			throw e;
		}
	}

}
