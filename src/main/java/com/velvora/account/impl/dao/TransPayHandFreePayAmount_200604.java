/*
 * Posts loan repayment, prepayment, fee, waiver and issuance transactions to the loan records and
 * ledgers. Handlers read source rows: a Back_Bill by bill number, LoanBack_Status schedule rows,
 * or Deduct_Data and GJJ_CTOB rows. They copy the amounts into a parameter map with SetInputPara
 * and pass it, with BackBill, LoanBackStatus and LoanBalance objects, to CalcLoanPay or
 * CalcAheadPay; LedgerDeal then posts the ledger entries. Writers are opened first, inserts and
 * updates are queued, executeBatch sends them, and HandLedgerGeneral usually refreshes the loan's
 * general ledger last. Single-bill handlers leave commits to the caller; the looping Batch methods
 * commit every 500 rows and roll back on failure.
 */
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
import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.util.StringTools;
import com.velvora.account.entity.DeductData;
import java.util.ArrayList;
import java.util.Map;

/**
 * Transaction provider whose execute entry point runs the waiver posting. The other public methods
 * are separate posting routines. They share the inherited helpers SetInputPara,
 * getDoubleInputPara, getStringInputPara, getIntInputPara, register and LedgerDeal, which this
 * class calls but does not define.
 */
public class TransPayHandFreePayAmount_200604  extends TransProvider implements
		TransactionImpl{
	
	/**
	 * Runs HandFreePayAmount for the given bill, passing log_Time in its Otherno position;
	 * businessDate and para are not forwarded.
	 */
	@Override
	public void execute(String transNo, String billNo, String businessDate,String log_Time,ASValuePool para,
			Connection conn) throws Exception {
  		HandFreePayAmount(transNo, billNo,log_Time, conn);
	}
	/**
	 * Returns false when LoanBack_Status still has an unpaid row for this loan, term and
	 * prepayment number that can absorb every amount of the bill, and true otherwise; callers
	 * throw on true to reject a bill already applied. The six doubles are matched by position, not
	 * by their names. Callers pass the bill's actual overdue principal, interest, inner interest,
	 * outer interest, inner fine and outer fine. These are compared, in that order, with the
	 * outstanding overdue principal, interest, inner interest, outer interest, inner fine and
	 * outer fine.
	 */
	public boolean check(String putOutNo,int sTerm,int aheadNum, double payInte, double actualInte,
			double payInnerInte, double actualInnerInte,double payOverdueCorp, double actualOverdueCorp,
			Connection conn) throws Exception {
		boolean rs= true;
		
 		// A row qualifies only if each outstanding amount is at least the matching bill amount and
 		// PayOffFlag is '0'. A regular row (aheadnum 0) must also fall due on or before the loan's
 		// calcdayintedate, and a prepayment row (aheadnum 1 or more) must have AccDate on or
 		// before the system business date. Example: a row owing 100 principal and 20 interest
 		// matches a bill of 100 and 20, so check returns false. Once those amounts are paid the
 		// outstanding values are 0, nothing matches, and check returns true.
 		String sSqlCheck = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "'"+
 				            " and Sterm="+sTerm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+payInte
				            +" and PayInte-ActualInte>="+actualInte+" and PayInnerInte-ActualInnerInte>="+payInnerInte
				            +" and PayOutInte-ActualOutInte>="+actualInnerInte+" and PayInnerInteFine-ActualInnerInteFine>="+payOverdueCorp
				            +" and PayOutInteFine-ActualOutInteFine>="+actualOverdueCorp+" and PayOffFlag='0'"
				            +" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(putOutNo) + "' ) and aheadnum = 0) or "
				            +" (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";
		
		Statement stmt = conn.createStatement();
		ResultSet rsCheck = stmt.executeQuery(sSqlCheck);
		
		if(rsCheck.next()){
			rs=false;
		}
		
		rsCheck.close();
		stmt.close();
		
		return rs;
	}
	/**
	 * Returns "0" when a LoanBack_Status row for the loan, term and prepayment number has
	 * outstanding amounts exactly equal to the seven passed amounts, and "1" otherwise. Unlike
	 * check, it tests no PayOffFlag and no date. Arguments are matched by position: the fourth to
	 * overdue principal, then interest, inner interest, outer interest, inner fine and outer fine,
	 * and the last to PayAmount1 minus ActualPayAmount1.
	 */
	public String checkFinsh(String putOutNo,int sTerm,int aheadNum, double payInte, double actualInte,
			double payOutInte, double actualOutInte,double payInnerInte, double actualInnerInte,double payAmount1,
			Connection conn) throws Exception {
		String rs="1";
		
 		// Each test has the form outstanding minus amount equals zero, an exact comparison of
 		// stored values. A row owing 50.00 principal matches a bill amount of 50.0 but not 49.99.
 		String sSqlCheck = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "'"+
 				            " and Sterm="+sTerm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+payInte+"=0"
				            +" and PayInte-ActualInte-"+actualInte+"=0"+" and PayInnerInte-ActualInnerInte-"+payOutInte+"=0"
				            +" and PayOutInte-ActualOutInte-"+actualOutInte+"=0"+" and PayInnerInteFine-ActualInnerInteFine-"+payInnerInte+"=0"
				            +" and PayOutInteFine-ActualOutInteFine-"+actualInnerInte+"=0"+" and payamount1-ActualPayAmount1- "+payAmount1+"=0";
		
		Statement stmt = conn.createStatement();
		ResultSet rsCheck = stmt.executeQuery(sSqlCheck);
		
		if(rsCheck.next()){
			rs="0";
		}
		
		rsCheck.close();
		stmt.close();
		
		return rs;
	}
	
	/**
	 * Returns "0" when a Back_Bill for this loan, term and prepayment number has a bill number
	 * that also appears on a qualifying ledger_detail row, and "1" when there is none. A
	 * qualifying row belongs to the same loan, has a transid starting with 7003, one of the two
	 * listed subjects and creditamt above zero. HandirrPayAcc copies the term's fee values into
	 * MonyInte, PayMonyInte and ConFeeInte only when this returns "1".
	 */
	public String checkAGVFee(String putoutNo,int sTerm,int aheadNum,
			Connection conn) throws Exception{
		String rs="1";
		String sql2="";
		//检查是否代偿过利息和代偿费
		sql2 = "select 1 from back_bill where billno in "+
				"(select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putoutNo)+"' and subjectno in ('600101010','600104003') "+
				"and creditamt>0) "+
				"and putoutno='"+StringEscapeUtils.escapeSql(putoutNo)+"'  "+
				" and sterm="+sTerm+" and aheadnum= "+aheadNum;
		
		Statement st2 = conn.createStatement();
		ResultSet rs2 = st2.executeQuery(sql2);
		
		if(rs2.next()){
			rs="0";//发放过代偿
		}
		
		rs2.close();
		st2.close();
		
		return rs;
	}
	/**
	 * 检查总帐
	 * @param putOutNo
	 * @param sSubjectNo
	 * @param fCash
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean checkBalance(String putOutNo, String sSubjectNo, double fCash, Connection conn) throws Exception {
		boolean rs= true;
		
 		// Looks for a ledger_general row of this loan and subject whose debit plus credit balance
 		// is at least fCash, and returns false if one exists. Callers throw on true, so a bill is
 		// posted only while the subject still holds at least the bill's amount. Example: a balance
 		// of 50 with fCash 30 passes; with a balance of 20 the same call returns true and the
 		// caller throws.
 		String sSqlCheck = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "'"+
 				            " and (debitbalance+creditbalance)>="+fCash+" and subjectno='"+StringEscapeUtils.escapeSql(sSubjectNo)+"'";
		
		Statement stmt = conn.createStatement();
		ResultSet rsCheck = stmt.executeQuery(sSqlCheck);
		
		if(rsCheck.next()){
			rs=false;
		}
		
		rsCheck.close();
		stmt.close();
		
		return rs;
	}

	/**
	 * 借据回款处理入口
	 * 
	 * @param transNo
	 *            交易流水号
	 * @param billNo
	 *            批扣任务编号 + 序号0
	 * @param businessDate
	 *            营业日期
	 * @param conn
	 *            数据库连接
	 * @throws Exception
	 */
	public void HandirrPayAcc(String transNo, String billNo,String businessDate,
			Connection conn) throws Exception {


		// 各种须使用的定义
		String sBackMessage = "";
		// Outstanding fee interest and fee principal of the bill's schedule row, read below. Both
		// stay 0 when no row is found, and they then drive the fee split.
		double billDiffMayPayfeeInte = 0;
		double billDiffMayPayfeeCorp = 0;

		// 账
		LedgerDetail objLedgerDeatil = new LedgerDetail();
		LedgerGeneral objLedgerGeneral = new LedgerGeneral();

		// 业务
		LoanBalance objLoanBalance = new LoanBalance();
		BackBill objBackBill = new BackBill();
		LoanBackStatus objLoanIRRBackStatus = new LoanBackStatus();

		// 打开相关数据表
		objBackBill.OpenInsertBackBill(conn);
		// Every writer is opened before the bill is read. All of them are closed at the end
		// whether or not a bill was found.
		objLoanIRRBackStatus.OpenUpdateSql(conn);
		objLoanIRRBackStatus.OpenInsertLoanBackStatus(conn);
		objLoanBalance.OpenUpdateLoanBalance(conn);
		objLedgerDeatil.OpenInsertLedgerDetail(conn);
		objLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// 申明回款单参数池

		HashMap pvBackBill = new HashMap();

		PreparedStatement ps = null;

		ResultSet rs = null;

		// 根据Bill处理信息统计帐要处理的信息
		ps = conn
				.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel "
						+ " FROM Back_Bill WHERE BillNo=?"
						+ " AND BillStatus='0' "
		);

		// Only a bill still in BillStatus '0' is processed; for any other status the method just
		// closes its objects and returns without writing.
		ps.setString(1, billNo);
		rs = ps.executeQuery();

		if (rs.next()) {
			// 成功处理了回款资金，发生了交易，需要记录回款单流水
			pvBackBill = SetInputPara(pvBackBill, "PayInte", rs.getDouble("PayInte") );

			pvBackBill = SetInputPara(pvBackBill, "ActualInte", rs.getDouble("ActualInte") );

			pvBackBill = SetInputPara(pvBackBill, "PayInnerInte", rs.getDouble("PayInnerInte") );

			pvBackBill = SetInputPara(pvBackBill, "ActualInnerInte", rs.getDouble("ActualInnerInte") );

			pvBackBill = SetInputPara(pvBackBill, "PayOverdueCorp", rs.getDouble("PayOverdueCorp") );

			pvBackBill = SetInputPara(pvBackBill, "PayOutInte", rs.getDouble("PayOutInte") );

			pvBackBill = SetInputPara(pvBackBill, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp") );

			pvBackBill = SetInputPara(pvBackBill, "ActualOutInte", rs.getDouble("ActualOutInte") );

			pvBackBill = SetInputPara(pvBackBill, "PayInnerInteFine", rs.getDouble("PayInnerInteFine") );

			pvBackBill = SetInputPara(pvBackBill, "PayOutInteFine", rs.getDouble("PayOutInteFine") );

			pvBackBill = SetInputPara(pvBackBill, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine") );

			pvBackBill = SetInputPara(pvBackBill, "ActualOutInteFine", rs.getDouble("ActualOutInteFine") );

			pvBackBill = SetInputPara( pvBackBill, "ActualPayAmount1", rs.getDouble("ActualPayAmount1") );

			pvBackBill = SetInputPara(pvBackBill, "PayAmount1", rs.getDouble("PayAmount1") );

			pvBackBill = SetInputPara(pvBackBill, "PayMoney", rs.getDouble("PayMoney"));

			pvBackBill = SetInputPara(pvBackBill, "ActualPayMoney", rs.getDouble("ActualPayMoney"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayCorp", rs.getDouble("dcPayCorp"));

			pvBackBill = SetInputPara(pvBackBill, "dcActualCorp", rs.getDouble("dcActualCorp"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayInte", rs.getDouble("dcPayInte"));

			pvBackBill = SetInputPara(pvBackBill, "dcActualInte", rs.getDouble("dcActualInte"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));

			pvBackBill = SetInputPara(pvBackBill, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));

			pvBackBill = SetInputPara(pvBackBill, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			pvBackBill = SetInputPara(pvBackBill, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			pvBackBill = SetInputPara(pvBackBill, "dcPayDate", rs.getString("dcPayDate"));
			pvBackBill = SetInputPara(pvBackBill, "dcStatus", rs.getString("dcStatus"));
			pvBackBill = SetInputPara(pvBackBill, "batchserialno", rs.getString("batchserialno"));
			pvBackBill = SetInputPara(pvBackBill, "TranSchannel", rs.getString("transchannel"));//交易渠道

			// Loads the loan so its bank code, currency and other attributes are available; the
			// cash-flow choice and the fee-accrual fields below depend on getBankCodeNo().
			objLoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);

			// 获取费用金额
			PreparedStatement ps3 = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where "
							+ "sterm=? " + " and putoutno=? " + " and  aheadnum=?");
			// Matches the schedule row on term, loan and prepayment number, and reads the fee
			// interest and fee principal still owed (scheduled minus actually paid).
			ps3.setInt(1, rs.getInt("STerm"));
			ps3.setString(2, rs.getString("PutOutNo"));
			ps3.setInt(3, rs.getInt("AheadNum"));

			ResultSet rsf = ps3.executeQuery();
			if (rsf.next()) {

				billDiffMayPayfeeInte = rsf.getDouble("feeinte");
				billDiffMayPayfeeCorp = rsf.getDouble("feecorp");
				rsf.getDouble("cashflow");
			}
			rsf.close();
			ps3.close();
			

			// 本期回款大于实收款
			if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
				// 如果本次还款除利息外，不足以偿还本金和费用，则应收费用则为实际费用
				if (((rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte) > 0)) {
					// Fee split for a bill whose PayAmount1 is not fully paid. When the paid
					// ActualpayAmount1 exceeds the fee interest still owed, fee interest takes
					// what is owed and fee principal takes the remainder. Example: PayAmount1 100,
					// paid 60 and fee interest owed 15 give PayFeeInte 15 and PayFeeCorp 45. The
					// Actual fields get the unrounded values; the Pay fields are rounded to two
					// places.
					if (billDiffMayPayfeeInte > 0) {
						pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", NumberTools .round( billDiffMayPayfeeInte , 2));
						pvBackBill = SetInputPara(pvBackBill,
								"ActualPayfeeInte",
								billDiffMayPayfeeInte);
						pvBackBill = SetInputPara(pvBackBill,
								"PayFeeCorp", NumberTools .round( ((rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte)) , 2));
						pvBackBill = SetInputPara(pvBackBill,
								"ActualFeeCorp",
								(rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte));
					} else {
						// With no positive fee interest owed, fee interest is 0 and fee principal
						// is the paid amount minus the owed value. For an owed value of exactly 0,
						// that is the whole paid amount.
						pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", 0);
						pvBackBill = SetInputPara(pvBackBill,
								"ActualPayfeeInte", 0);
						pvBackBill = SetInputPara(pvBackBill,
								"PayFeeCorp", NumberTools .round( ((rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte)) , 2));
						pvBackBill = SetInputPara(pvBackBill,
								"ActualFeeCorp",
								(rs.getDouble("ActualpayAmount1") - billDiffMayPayfeeInte));
					}
				} else {
					// 利息也不够，那么全部列为利息
					pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", rs.getDouble("ActualpayAmount1"));
					// Reached when the paid amount does not exceed the fee interest owed: all of
					// it counts as fee interest. Example: paid 10 against 15 owed gives PayFeeInte
					// 10 and PayFeeCorp 0.
					pvBackBill = SetInputPara(pvBackBill, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					pvBackBill = SetInputPara(pvBackBill, "PayFeeCorp", 0);
					pvBackBill = SetInputPara(pvBackBill, "ActualFeeCorp", 0);
				}
				// For the three listed bank codes, PayCashFlow sums the dc actual principal,
				// interest and inner and outer fines. For any other code it sums actual overdue
				// principal, interest, inner interest and outer interest.
				if("RL20160427000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160801000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(objLoanBalance.getBankCodeNo()))
				{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine")  + rs.getDouble("dcActualOutFine"));

					
				}else{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte")  + rs.getDouble("ActualOutInte"));
					
				}
			} else {
				// Reached when the paid amount is equal to or above PayAmount1. The fee amounts
				// are then the full outstanding fee interest and principal from the schedule row,
				// whatever was paid.
				pvBackBill = SetInputPara(pvBackBill, "PayFeeInte", NumberTools .round( billDiffMayPayfeeInte , 2));
				pvBackBill = SetInputPara(pvBackBill, "ActualPayfeeInte", billDiffMayPayfeeInte);
				pvBackBill = SetInputPara(pvBackBill, "PayFeeCorp", NumberTools .round( billDiffMayPayfeeCorp , 2));
				pvBackBill = SetInputPara(pvBackBill, "ActualFeeCorp", billDiffMayPayfeeCorp);
				
				if("RL20160427000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160801000001".equals(objLoanBalance.getBankCodeNo())
					|| "RL20160509000001".equals(objLoanBalance.getBankCodeNo()))
				{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("dcActualCorp")
							+ rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine")  + rs.getDouble("dcActualOutFine"));

					
				}else{
					pvBackBill = SetInputPara(pvBackBill, "PayCashFlow", rs.getDouble("ActualOverdueCorp")
							+ rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte")  + rs.getDouble("ActualOutInte"));
					
				}
				
				
			}

			// PayFineAmt is the actual inner interest fine plus the actual outer interest fine,
			// for every bank code.
			if("RL20160509000001".equals(objLoanBalance.getBankCodeNo())
				|| "RL20160801000001".equals(objLoanBalance.getBankCodeNo())){

				pvBackBill = SetInputPara(pvBackBill, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
			}else{
				pvBackBill = SetInputPara(pvBackBill, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
	
			}
			// The new bill number is the transaction number followed by the batch bill number, and
			// it also serves as SerialNo. For example, transaction 7 and bill 100 give 7100.
			String newbillNo = transNo + billNo ;
			
			// ManagerFeeCorp and ManagerFeeInte copy the fee split from the map. They must be set
			// after ActualFeeCorp and ActualPayfeeInte have been written above.
			pvBackBill = SetInputPara(pvBackBill, "ManagerFeeCorp",getDoubleInputPara(pvBackBill, "ActualFeeCorp"));
			
			pvBackBill = SetInputPara(pvBackBill, "ManagerFeeInte",getDoubleInputPara(pvBackBill, "ActualPayfeeInte"));
			
			System.out.println("##########################="+ getDoubleInputPara(pvBackBill, "ActualFeeCorp"));
			System.out.println("##########################="+ getDoubleInputPara(pvBackBill, "ActualPayfeeInte"));
			
			pvBackBill = SetInputPara(pvBackBill, "TransNo", transNo);
			pvBackBill = SetInputPara(pvBackBill, "BillNo", transNo + billNo);
			pvBackBill = SetInputPara(pvBackBill, "SerialNo", newbillNo);
			pvBackBill = SetInputPara(pvBackBill, "AccDate", rs.getString("AccDate"));
			// This path writes a new bill with deduct type B and fixed bill type 03; the source
			// bill's own type is not copied.
			pvBackBill = SetInputPara(pvBackBill, "DeductType", "B");
			pvBackBill = SetInputPara(pvBackBill, "PutOutNo", rs.getString("PutOutNo"));
			pvBackBill = SetInputPara(pvBackBill, "STerm", rs.getInt("STerm"));
			pvBackBill = SetInputPara(pvBackBill, "AheadNum", rs.getInt("AheadNum"));
			pvBackBill = SetInputPara(pvBackBill, "BillType", "03");
			pvBackBill = SetInputPara(pvBackBill, "PayDate", rs.getString("PayDate"));
			pvBackBill = SetInputPara(pvBackBill, "SendDate", rs.getString("SendDate"));
			pvBackBill = SetInputPara(pvBackBill, "Currency", objLoanBalance.getCurrency());
			pvBackBill = SetInputPara(pvBackBill, "OrgID", objLoanBalance.getOrgID());
			pvBackBill = SetInputPara(pvBackBill, "LoanTerm", objLoanBalance.getLoanTerm());
			pvBackBill = SetInputPara(pvBackBill, "BusinessType", objLoanBalance
					.getBusinessType());
			pvBackBill = SetInputPara(pvBackBill, "GracePeriod", objLoanBalance.getGracePeriod());
			pvBackBill = SetInputPara(pvBackBill, "CustomerType", objLoanBalance.getCustomerType());
			pvBackBill = SetInputPara(pvBackBill, "BankCodeNo", objLoanBalance.getBankCodeNo());
			// Default zeros for the three fee-accrual fields. They are replaced below only when no
			// earlier compensation was found and the bank code appears in one of the lists.
			pvBackBill = SetInputPara(pvBackBill, "MonyInte", 0);
			pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", 0);
			pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", 0);
			pvBackBill = SetInputPara(pvBackBill, "TopBusinessType", objLoanBalance.getTopBusinessType()); // 大业务类型

			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), rs.getDouble("ActualPayAmount1"), conn);
                                                                                                                             
			
			// 检查之前是否发放过代偿利息或管理费
			String sAGVFee = checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), conn);
			
			
			// Reads the term's deferred fee value, fee interest and fee amount. The query has no
			// AheadNum condition, so for a term with several rows the first row the database
			// returns is used; zeros remain when there is none.
			PreparedStatement ps2 = conn
			.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where "
					+ "sterm=?" + " and putoutno=?");
      		ps2.setInt(1, rs.getInt("STerm"));
      		ps2.setString(2, rs.getString("PutOutNo"));

			ResultSet rsJj =ps2.executeQuery();
			double feedeferredvalue = 0.0;
			double basefeeinte = 0.0; 
			double confee = 0.0;
			if (rsJj.next()) {
				feedeferredvalue =rsJj.getDouble("feedeferredvalue");
				basefeeinte =rsJj.getDouble("feeinte");
				confee =rsJj.getDouble("confee");
			}
			rsJj.close();
			ps2.close();				
			
			// 获取最早未结清期次的还款日
      		String payDate = "";
      		String sSqlr = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? "
      				+" and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(businessDate)+"' ";
      		String jgPutNo = null;
      		PreparedStatement ps1 = conn.prepareStatement(sSqlr);
      		ps1.setString(1, rs.getString("PutOutNo"));
      		ResultSet rs1 = ps1.executeQuery();
      		if(rs1.next()) {
      			payDate = DataConvert.toString(rs1.getString("PayDate"));
      		}
      		rs1.close();
      		ps1.close();	
      		
      		if(payDate == ""){
      				jgPutNo=businessDate;
      		};
		
			
			// All three bank-code groups receive the same values: the term's deferred value, fee
			// interest and fee amount, each rounded to two places. Codes outside the lists keep
			// the zeros.
			if("1".equals(sAGVFee)) {//未发放过利息和管理费
				if(objLoanBalance.getBankCodeNo().equals("RL20160427000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20160509000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20160801000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20160418000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20141128000002")
					|| objLoanBalance.getBankCodeNo().equals("RL20150105000002")
					|| objLoanBalance.getBankCodeNo().equals("RL20160413000004")
					|| objLoanBalance.getBankCodeNo().equals("RL20150331000005")
					|| objLoanBalance.getBankCodeNo().equals("RL20160602000001")
					|| objLoanBalance.getBankCodeNo().equals("RL20151021000002")
					|| objLoanBalance.getBankCodeNo().equals("RL20151127000001")
							
					)  
				{
					
				
					pvBackBill = SetInputPara(pvBackBill, "MonyInte", NumberTools .round(feedeferredvalue,2));
					pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", NumberTools .round(basefeeinte,2));
					pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", NumberTools .round(confee,2));
		
					
				} else if( objLoanBalance.getBankCodeNo().equals("RL20150629000003")
						   ||objLoanBalance.getBankCodeNo().equals("RL20151110000001")
						   ||objLoanBalance.getBankCodeNo().equals("RL20151214000001")
						  
						){
		

					pvBackBill = SetInputPara(pvBackBill, "MonyInte", NumberTools .round(feedeferredvalue,2));
					pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", NumberTools .round(basefeeinte,2));
					pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", NumberTools .round(confee,2));
				}else if( objLoanBalance.getBankCodeNo().equals("RL20151210000001")){
					pvBackBill = SetInputPara(pvBackBill, "MonyInte", NumberTools .round(feedeferredvalue,2));
					pvBackBill = SetInputPara(pvBackBill, "PayMonyInte", NumberTools .round(basefeeinte,2));
					pvBackBill = SetInputPara(pvBackBill, "ConFeeInte", NumberTools .round(confee,2));
				}
			}

			// CalcBackBill receives the completed map and the BackBill. The batch serial number is
			// set on the bill afterwards, and then CalcLoanIRRBackStatus computes the schedule row
			// from the same map.
			CalcLoanPay CalcObject = new CalcLoanPay();

			CalcObject.CalcBackBill(pvBackBill, objBackBill);
			
			//设置批量流水号
			objBackBill.setBatchSerialNo(getStringInputPara(pvBackBill, "batchserialno"));

			// 更新回款对应的批扣任务期次状态
			CalcObject.CalcLoanIRRBackStatus(pvBackBill, objLoanIRRBackStatus);
			// The schedule update, bill insert and loan update are queued before LedgerDeal, which
			// receives the loan and the bill through the register chain. All of them are sent by
			// the executeBatch calls that follow.
			objLoanIRRBackStatus.UpdateSql();
			objBackBill.InsertBackBill();
			objLoanBalance.UpdateLoanBalance();

			// 帐户处理
			LedgerDeal(objLedgerDeatil, objLedgerGeneral, pvBackBill,
					register("LoanBalance", objLoanBalance).register(
							"BackBill", objBackBill));
			// 批量提交更新数据库
			objBackBill.executeBatch();
			objLoanIRRBackStatus.executeBatch();
			objLoanBalance.executeBatch();
			objLedgerDeatil.executeBatch();
			objLedgerGeneral.executeBatch();
			objBackBill.executeBatch();
			// Runs after the batches have been sent on the same connection, so any reads it makes
			// see this bill's ledger rows.
			new UpdateLedgerGeneral ().HandLedgerGeneral(getStringInputPara(pvBackBill, "PutOutNo") , conn );
		}

		// 关闭对象
		objBackBill.close();
		objLoanIRRBackStatus.close();
		objLoanBalance.close();
		objLedgerDeatil.close();
		objLedgerGeneral.close();

		if (rs != null) {
			rs.close();
		}

		if (ps != null) {
			ps.close();
		}
	}

	

	/**
	 * 处理指定账单号的还款账单记账
	 */
	public void  HandPayAcc(String TransNo,String BillNo,String OtherPara,Connection conn) throws Exception{
		String Status ="";
		
		// Posts an existing unpaid bill (BillStatus '0') by updating it in place. The duplicate
		// check runs first, and the schedule update is sent before the loan status is computed;
		// the bill, loan and ledger changes follow.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();

		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		//打开包
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		
		//处理数据--还款对应的账本处理	
		PreparedStatement ps = conn.prepareStatement(
	    		"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"+
	    		"PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
	    		"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"+
	    		"PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"+
	    		"dcPayDate,dcStatus,transchannel "+
	    		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
	    ps.setString(1,BillNo);
	    ResultSet rs = ps.executeQuery();
	    if(rs.next()){
			// Throws when check finds no schedule row that can still absorb this bill's amounts,
			// which is the case when the same bill has already been applied.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					 rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"),
					 rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
	    	// SerialNo is the transaction number followed by the bill number. The bill keeps its
	    	// own BillNo because it is updated rather than reinserted, and its DeductType is S.
	    	String SerialNo=TransNo+BillNo;
			//输入参数 
			HashMap inputPara = new HashMap();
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
			

			//出账信息		
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			
			inputPara = SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loanBalance.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));//应还利息（不包含罚息）
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));//已还利息（不包含罚息）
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
			
			inputPara = SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));

			//交易2701时汇总账单类型为11的应还本息
			if(TransNo.equals("2701")){				 
				 // For transaction 2701 only, PaySum totals PayOverdueCorp plus PayInte over every
				 // type 11 bill of the loan; nvl turns an empty set into 0.
				 PreparedStatement psSum = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb " +
				 		"where bb.billtype='11' " +
				 		"and bb.putoutno=? " );
				 psSum.setString(1, loanBalance.getPutOutNo());
				 ResultSet ds = psSum.executeQuery();
				 double paySum=0.0d;
				 if(ds.next()){
					 paySum=ds.getDouble("paySum");
				 }
				 ds.close();
				 psSum.close();
				 inputPara = SetInputPara(inputPara, "PaySum", paySum);				
			}
			CalcLoanPay calcLoanPay = new CalcLoanPay();// 还款测算BO 
			calcLoanPay.CalcBackBill(inputPara,backBill);
			calcLoanPay.CalcLoanBackStatus(inputPara,loanBackStatus);
			//更新计划还款状态
			loanBackStatus.UpdateSql();
			// The schedule batch is sent here, before CalcLoanBalanceLoanStatus, which receives
			// the connection. The other tables are sent after LedgerDeal.
			loanBackStatus.executeBatch();
			//计算出账余额及贷款状态
			calcLoanPay.CalcLoanBalanceLoanStatus(inputPara, loanBalance, conn);
			//更新账单和出账信息
			backBill.UpdateBackBill();
			// The bill is updated rather than inserted, matching the OpenUpdateBackBill call
			// above.
			loanBalance.UpdateLoanBalance();

			//会计记账处理
			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));

			 //插入和更新账单
			backBill.executeBatch();
			//更新出账信息
			loanBalance.executeBatch();
			//插入和更新全局账本和明细账本

			ledgerDetail.executeBatch();
			
			ledgerGeneral.executeBatch();

			//交易2401、2001时更新还款计划状态
			if(TransNo.equals("2401")||TransNo.equals("2001")){
				// Transactions 2401 and 2001 also call CalcLoanPay2.LoanBackStatus with the map
				// and connection, after all batches have been sent.
				new CalcLoanPay2().LoanBackStatus(inputPara,conn);
			}
			
			//更新全局账本
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
	    
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
	    
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
				
		
	}
	
/**
 * 提前还款
 */
	public void  AutoPayOff(String TransNo,String SerialNo,String PutOutNo,String PayDate,Connection conn) throws Exception{
		// Builds and posts a type 08 bill for settling a loan early. It derives the effective pay
		// date, prorates the next term's fees by the days since the last due date, reads put-out,
		// schedule and ledger balances, and derives the amounts LedgerDeal posts. It also writes
		// accumulated fees to business_putout. No schedule or loan-balance update is queued, and
		// HandLedgerGeneral is not called.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();

		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
	    	
		HashMap InputPara = new HashMap();
		//最近一次700101交易发生日期的次日
		String today = "";
		// AccDate keeps the caller's pay date even when PayDate is replaced below.
		String AccDate = PayDate;
		
		// Latest occurdate of a 700101 ledger entry for the loan; the day after it is the fallback
		// pay date.
		PreparedStatement ps1 = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps1.setString(1, PutOutNo);
	    ResultSet rs1 = ps1.executeQuery();
	    if(rs1.next()){
		    today = rs1.getString("occurdate");
	    }
	    rs1.close();
	    ps1.close();
	    
	    today = DateTools.getRelativeDate(today,"D", 1);
		//判断还款日期是否小于未结清的账单日期
		 String date="";
		 // Earliest unpaid due date on or before the pay date. When there is none, the pay date
		 // itself is used, so holdDays is then 0.
		 String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		 PreparedStatement psql=conn.prepareStatement(sql);		 psql.setString(1, PutOutNo);;
		 psql.setString(2, PayDate);
		 ResultSet rssql =psql.executeQuery();
		 if(rssql.next()){
			 date=DataConvert.toString(rssql.getString("PayDate"));
		 }
		 rssql.close();
		 psql.close();
		 if(date==""){
			 date=PayDate;
		 }
		 // holdDays counts the days from that earliest unpaid due date to the pay date; a due date
		 // 10 days before the pay date gives 10.
		 int holdDays=DateTools.getDays(date, PayDate);
		 
		 loanBalance.SetLoanBalance(PutOutNo,conn);
		 GetLedgerDetailList getLedgerSql=new GetLedgerDetailList();
		// When the overdue days exceed the bank's threshold from getNotCalInte, PayDate moves to
		// the day after the last 700101 entry, and every later query uses this PayDate. Example: a
		// threshold of 30 with holdDays 45 moves it.
		if(holdDays>getLedgerSql.getNotCalInte(loanBalance.getBankCodeNo(), conn)){
			 PayDate=today;		
		 }		
		 
		 //获取下一期次的费用信息
		 ps1 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		 // Selects the term after the last one due before PayDate. With three monthly terms and
		 // PayDate between the second and third due dates, max(sterm) is 2 and term 3's row is
		 // read. When no term is due before PayDate the subquery yields null, no row comes back,
		 // and the fee values stay 0.
		 ps1.setString(1,PutOutNo);
		 ps1.setString(2,PayDate);
		 ps1.setString(3,PutOutNo);
		 rs1 = ps1.executeQuery();
		 int fineocday = 0;
		 int STerm=0;
		 int AheadNum=0;
		 double PayDeferFee=0.0;
		 double PayInteFine=0.0;
		 double PayFeeCorp=0.0;
		 double FeeRemain=0.0;
		 double mockgainFeeRemain=0.0;//账本剩余计费
	     String nPayDate="";
	     String rePayDate="";
	     String pPayDate="";
		 if(rs1.next()){
			 fineocday = rs1.getInt("putoutday");
			 PayDeferFee = rs1.getDouble("feedeferredvalue"); //剩余的递延支付
			 PayInteFine= rs1.getDouble("feeinte"); //剩余的计费利息
			 PayFeeCorp= rs1.getDouble("FeeCorp"); //剩余的本金计费
			 nPayDate= rs1.getString("paydate");
		 }
		 rs1.close();
		 ps1.close();
		 
		 // When the next term falls due exactly on PayDate and holdDays is 80, the three next-term
		 // fee values are cleared.
		 if(nPayDate.equals(PayDate)&&holdDays==80){
			 PayDeferFee=0;
			 PayInteFine=0;
			 PayFeeCorp=0;
		 }
		 // Reads the last term due before PayDate. Its due date starts the proration period, and
		 // its confeeremain becomes ConFeeInte.
		 ps1 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		 ps1.setString(1,PutOutNo);
		 ps1.setString(2,PayDate);
		 ps1.setString(3,PutOutNo);
		 rs1 = ps1.executeQuery();
		 if(rs1.next()){
			 rePayDate= rs1.getString("paydate");
			 FeeRemain= rs1.getDouble("confeeremain"); //剩余的递延计息
		 }
		 rs1.close();
		 ps1.close();
					 
			double PayOverAmt=0.0;
			double PayInnterAmt=0.0;
			double PayOutAmt=0,TolAMT=0;
			double PayDaiAmt=0;
			double PayDaiCorpInteAmt=0,PayDaiChangAmt=0,PayAcountAmt=0;
			double PayOutFine=0,PayInteFin=0;
			double ledgerTransEndDate=0;
			double LedgerCorp=0;
			double sum=0;
		     ps1 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,"
			    		+ "PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
			    // business_putout is keyed by the SerialNo argument here. TolAMT sums the overdue
			    // balance, inner interest and both fine columns, and a missing row leaves every
			    // value 0.
			    ps1.setString(1,SerialNo);
			     rs1=ps1.executeQuery();
			    if(rs1.next()){
			    	  PayOverAmt=rs1.getDouble("OverDueBalance");
			    	  PayInnterAmt=rs1.getDouble("PayInnerInte");
			    	  ledgerTransEndDate=rs1.getDouble("holdbalance");  
		    		  rs1.getDouble("PayAmount1");
		    		  rs1.getDouble("PayInnerInteFine");
			    	  TolAMT=rs1.getDouble("TolAMT");
			    	  sum=rs1.getDouble("Limitsum");
			    	  PayOutFine=rs1.getDouble("PayOutFine");
			    	  PayInteFin=rs1.getDouble("PayInteFine");
			    }
		    ps1.close();
		    rs1.close();
			double FeeCorp=0,CorpInte=0,FeeInte=0;
		    // Outstanding fee principal and fee interest over all terms due on or before PayDate.
		    // They feed the PayCorpAmt figures and the business_putout update.
		    ps1 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		    ps1.setString(1,PayDate);
		    ps1.setString(2, PutOutNo);
		    rs1 = ps1.executeQuery();
			if(rs1.next()){
				FeeCorp = rs1.getDouble("corp");
				FeeInte = rs1.getDouble("Inte");
			}
			rs1.close();
			ps1.close();
		     // term is the day count from the last due date to PayDate. It is the multiplier in
		     // every value/30 proration below.
		     int term=DateTools.getDays(rePayDate, PayDate);
		    
		 //插入游离账单
		String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
	    // A fresh bill number comes from DBFunction.getSerialNo, and SerialNo is the transaction
	    // number followed by it.
	    String TransSerialNo=TransNo+BillNo;
 	    		// 还款附加信息
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",TransSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
			// The bill is not tied to a term: STerm and AheadNum are 0, and its PayDate is the
			// last due date rather than the pay date.
			InputPara = SetInputPara(InputPara,"STerm",STerm);
			InputPara = SetInputPara(InputPara,"AheadNum",AheadNum);
			InputPara = SetInputPara(InputPara,"BillType","08");
			InputPara = SetInputPara(InputPara,"PayDate",rePayDate);
			// Takes characters 11 to 18 of StringFunction.getTodayNow() as the time of day after
			// AccDate, so that string must be at least 19 characters long.
			InputPara = SetInputPara(InputPara,"SendDate",AccDate+" "+StringFunction.getTodayNow().substring(11,19));	
			
			InputPara = SetInputPara(InputPara,"Currency",loanBalance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",loanBalance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",loanBalance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",loanBalance.getBusinessType());					
			InputPara = SetInputPara(InputPara,"GracePeriod",loanBalance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"CustomerType",loanBalance.getCustomerType());
			InputPara = SetInputPara(InputPara,"BankCodeNo",loanBalance.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			// Prorations divide the next term's value by 30 and multiply it by term. Example: a
			// deferred fee of 90 over 10 days gives MonyInte 30.00.
			InputPara = SetInputPara(InputPara,"MonyInte",NumberTools.round(PayDeferFee/30*term,2));	
			InputPara = SetInputPara(InputPara,"PayMonyInte",NumberTools.round(PayInteFine/30*term,2));		
			InputPara = SetInputPara(InputPara,"ConFeeInte",NumberTools.round(FeeRemain,2));	
			// Current ledger balances of the loan, keyed by subject. When the map is non-empty,
			// both subjects read here must be present, because a null fails when it is unboxed.
			HashMap balance=LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
			if(balance.size()>0){
				//翻出账本中费用额
				mockgainFeeRemain = NumberTools.toDouble(((Double)balance.get("240101002")).doubleValue());
				LedgerCorp = NumberTools.toDouble(((Double)balance.get("112201009")).doubleValue());
			}
			//通过账单
			PreparedStatement pstm = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp "
					 + "from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
			// CorpInte first totals outstanding principal plus all three kinds of interest over
			// the terms due on or before AccDate, the original pay date.
			pstm.setString(1, PutOutNo);
			pstm.setString(2, AccDate);
			ResultSet rstm = pstm.executeQuery();
			
			if(rstm.next()){
				CorpInte=rstm.getDouble("CorpInte");
				rstm.getDouble("FeeCorp"); 
			}
			pstm.close();
			rstm.close();
			
			//这里需要根据还款方式去分析是那种方式涉及到那部分计算
			
			if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				  // For TransModle 3 or 4, CorpInte is replaced by the outstanding dc principal,
				  // interest and fines over all terms with no date limit, and PayOutAmt takes the
				  // outstanding dc fines.
				  pstm = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
							      		   "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
							      		   "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
							      		   "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt  " +
							      		   "  from loanback_status ls where ls.putoutno=? ");
				pstm.setString(1, PutOutNo);;
				ResultSet rsm = pstm.executeQuery();
				if(rsm.next()){
					CorpInte=rsm.getDouble("CorpInte");	
				    rsm.getDouble("CorpSum");
				    rsm.getDouble("FeeCorp");
				    PayOutAmt=rsm.getDouble("PayOutAmt");				    
				}
				pstm.close();
				rsm.close();				
			}
			
			
			
			//剩余费用递延支付=计算的月收=还款日-上期还款日=递延支付/30*天数			
			if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){		
				// Only modes 2, 3 and 4 carry CorpInte into PayDaiCorpInteAmt. Mode 1 uses TolAMT
				// as PayDaiAmt instead, and other modes leave both at 0.
				PayDaiCorpInteAmt=CorpInte;
			}
			
			// Remaining deferred amount: the ledger balance minus the prorated deferred fee.
			// Example: a balance of 200 with a deferred fee of 90 over 10 days gives 170.00.
			InputPara = SetInputPara(InputPara,"PayDeferFee",NumberTools.round(mockgainFeeRemain - (PayDeferFee/30)*term,2)); //递延收息对应出账的剩余未收息 
			
			if("1".equals(loanBalance.getTransModle())){
				PayDaiAmt=TolAMT;
			}
			InputPara = SetInputPara(InputPara,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
			InputPara = SetInputPara(InputPara,"PayAmt",NumberTools.round(PayDaiAmt,2));
			// PayCorpAmt and PayCorpFeeAmt share one formula: ledger fee principal, minus fee
			// principal already due, minus prorated next-term fee principal. Example: 1000 - 100 -
			// 60/30*15 = 870.00.
			InputPara = SetInputPara(InputPara,"PayCorpAmt",NumberTools.round(LedgerCorp-FeeCorp-(PayFeeCorp/30)*term,2));  //应还本金计费金额
			InputPara = SetInputPara(InputPara, "PayDeferFeeAmt", NumberTools.round(mockgainFeeRemain - (PayDeferFee/30)*term,2));//剩余递延支付 
			// bla is the put-out inner interest minus holdbalance; it enters the totals for modes
			// other than 3 and 4 below.
			double bla=PayInnterAmt-ledgerTransEndDate;
			InputPara = SetInputPara(InputPara,"PayCorpFeeAmt",NumberTools.round(LedgerCorp-FeeCorp-(PayFeeCorp/30)*term,2));	//剩余本金计费
			InputPara = SetInputPara(InputPara,"PayDaiCorpInteAmt",NumberTools.round(PayDaiCorpInteAmt,2)	);
			// Modes 3 and 4 total the overdue balance, inner interest, dc fines and both put-out
			// fine columns, and PayAcountAmt subtracts PayDaiCorpInteAmt. Example: 500 + 20 + 5 +
			// 3 + 2 gives PayDaiChangAmt 530, and with 100 of dc principal and interest,
			// PayAcountAmt 430. Other modes build on Limitsum and bla, adding PayDaiCorpInteAmt
			// only to PayDaiChangAmt.
			if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				PayDaiChangAmt=PayOverAmt+PayInnterAmt+PayOutAmt+PayOutFine+PayInteFin;
				PayAcountAmt=NumberTools.round(PayOverAmt+PayInnterAmt+PayOutAmt+PayOutFine+PayInteFin-PayDaiCorpInteAmt,2);	
			}
			else{
				PayDaiChangAmt=NumberTools.round(sum+bla+PayDaiCorpInteAmt+PayOutFine+PayInteFin,2);
			PayAcountAmt=NumberTools.round(sum+bla+PayOutFine+PayInteFin,2);
			}			
			InputPara = SetInputPara(InputPara,"PayDaiChangAmt",PayDaiChangAmt);					
			
			InputPara = SetInputPara(InputPara,"PayAcountAmt",PayAcountAmt);
			
			// The sum, bla and PayDaiCorpInteAmt terms cancel. What remains is ledger fee
			// principal minus prorated fee principal, minus the deferred ledger balance, minus the
			// prorated deferred fee, unrounded. Example: 1000 - 60/30*15 - 200 - 90/30*15 = 725.
			InputPara = SetInputPara(InputPara,"PayLossAmt",sum+bla+LedgerCorp-(PayFeeCorp/30.00D)*term+PayDaiCorpInteAmt-mockgainFeeRemain-(PayDeferFee/30.00D)*term-(sum+bla+PayDaiCorpInteAmt));
			// Stores on business_putout the fee interest and fee principal due up to PayDate, plus
			// the prorated next-term amounts. These are the two columns IrrRepayLoan reads as
			// limits and decrements. The update runs immediately rather than in a batch.
			PreparedStatement pst = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
			pst.setDouble(1, FeeInte+(PayInteFine/30)*term);
	    	pst.setDouble( 2, FeeCorp+(PayFeeCorp/30)*term);
	    	pst.setString( 3, SerialNo);
	    	pst.executeUpdate();
	    	pst.close();
	    	
			// The bill is built and queued for insert before LedgerDeal receives it through
			// register; the insert itself is sent last, after the ledger batches.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(InputPara,backBill);
			backBill.InsertBackBill();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,InputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));
					
			ledgerDetail.executeBatch();
					
			ledgerGeneral.executeBatch();
					
			//插入账单
			backBill.executeBatch();
		 	//关闭包
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	        
	}


	
	/**
	    * 内含利息过程.
	    */
	public void IrrRepayLoan(String TransNo, String PutOutNo, double PayAmount, double PayForSum, double PayLossDamages,
			double PayCommutationCharge, LoanBalance loanBalance, String AccDate, String PayDate, Connection conn)
			throws Exception {
			
			// 剩余罚息
			double PayInnerInteFine = 0.0;
			// 剩余复利
			double PayOutInteFine = 0.0;
			
			// Splits a payment across fee interest, fee principal, loss damages, commutation
			// charge and the payoff sum, in that order. It then posts a type 07 bill and lowers
			// the business_putout fee limits by what was taken. The caller's loanBalance must
			// already be loaded; it is opened for update here and closed by this method before it
			// returns.
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			

			// 初始账款金额
			double PayFeeInte = 0.0;
			double PayFeeCorp = 0.0;
			double PayDaiAmt = 0.0;
			
			// 初始限额
			PreparedStatement querypaysum = conn
					.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
			// business_putout is looked up by the loan number. Its payfeeinte and payfeecorp,
			// rounded to two places, are the caps for the first two steps, and both are 0 when no
			// row exists.
			querypaysum.setString(1, PutOutNo);
			ResultSet rssum = querypaysum.executeQuery();
			if (rssum.next()) {
				PayFeeInte = NumberTools.round(rssum.getDouble("payfeeinte"), 2);
				PayFeeCorp = NumberTools.round(rssum.getDouble("payfeecorp"), 2);
			}
			 
			rssum.close();
			querypaysum.close();
			
			// 流水号
			String BillNo = "";
			String SerialNo = "";
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			SerialNo = TransNo + BillNo;
			
			inputPara = SetInputPara(inputPara, "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", AccDate);
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
			inputPara = SetInputPara(inputPara, "STerm", loanBalance.getSTerm()); // 跟随贷款的
			
			// AheadNum is stored as the string "0", STerm follows the loan's current term, and
			// PayDate equals AccDate.
			inputPara = SetInputPara(inputPara, "AheadNum", "0");
			inputPara = SetInputPara(inputPara, "BillType", "07");
			inputPara = SetInputPara(inputPara, "PayDate", AccDate);		
			 
			// 交易发送时间
			inputPara = SetInputPara(inputPara, "SendDate", AccDate + " " + StringFunction.getTodayNow().substring(11, 19));
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType()); // 顶级行业
			
			double PayForSum1;
			double PayLossDamages1;
			double PayCommutationCharge1;
			double PayAmount1;
			// Waterfall: each step takes the lesser of the remaining amount and its cap, and
			// whatever is left after the payoff sum becomes PayDaiAmt. Example: a payment of 1000
			// with caps 100, 200, 50, 30 and 500 leaves 900, 700, 650, 620 and then 120, so
			// PayDaiAmt is 120. An amount exactly equal to a cap takes the else branch, which also
			// consumes it all and leaves 0.
			if ((PayAmount) > PayFeeInte) {
				PayAmount1 = PayAmount - PayFeeInte;
				PayFeeInte = PayFeeInte;
			} else {
				PayFeeInte = PayAmount;
				PayAmount1 = 0.0;
			}
			if (PayAmount1 > PayFeeCorp) {
				PayAmount1 = PayAmount1 - PayFeeCorp;
				PayFeeCorp = PayFeeCorp;
			} else {
				PayFeeCorp = PayAmount1;
				PayAmount1 = 0.0;
			}

			if (PayAmount1 > PayLossDamages) {
				PayAmount1 = PayAmount1 - PayLossDamages;
				PayLossDamages1 = PayLossDamages;
			} else {
				PayLossDamages1 = PayAmount1;
				PayAmount1 = 0.0;
			}

			if (PayAmount1 > PayCommutationCharge) {
				PayAmount1 = PayAmount1 - PayCommutationCharge;
				PayCommutationCharge1 = PayCommutationCharge;
			} else {
				PayCommutationCharge1 = PayAmount1;
				PayAmount1 = 0.0;
			}

			if (PayAmount1>PayForSum) {
				PayAmount1 = PayAmount1 - PayForSum;
				PayForSum1 = PayForSum;
			} else {
				PayForSum1 = PayAmount1;
				PayAmount1 = 0.0;
			}
			if(PayAmount1>0) {
				PayDaiAmt = PayAmount1;
			}
			inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(PayFeeCorp, 2));
			inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(PayFeeInte, 2));
			
			inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2));
			 
			inputPara = SetInputPara(inputPara, "PayForSum", NumberTools.round(PayForSum1,2));
			// The unrounded amounts taken for loss damages and the commutation charge are stored
			// under the keys ActualOutinteFine and ActuaLinnerInteFine.
			inputPara = SetInputPara(inputPara, "ActualOutinteFine", PayLossDamages1);
			inputPara = SetInputPara(inputPara, "ActuaLinnerInteFine", PayCommutationCharge1);
			// 放款费用最终限额扣除
			PreparedStatement updateputout = conn.prepareStatement(
					"UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
			// Subtracts only the amounts actually taken, so an uncovered fee stays on
			// business_putout for a later payment. Example: a cap of 100 with a payment of 60
			// lowers payfeeinte by 60, leaving 40.
			updateputout.setDouble(1, PayFeeInte);
			updateputout.setDouble(2, PayFeeCorp);
			updateputout.setString(3, PutOutNo);
			updateputout.executeUpdate();
			updateputout.close();
			
			CalcAheadPay cap = new CalcAheadPay();
			cap.CalcBackBill(inputPara, backBill);
			backBill.InsertBackBill();
			LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register("LoanBalance", loanBalance).register("BackBill", backBill));
			
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			// Closes the caller's LoanBalance along with the local writers.
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			backBill.close();

		}
	/**
	 * 自动处理贷款发放.
	 */
	public void AutoIrrPutOut(String TransNo, String PutOutNo, String AccDate, Connection conn) throws Exception {
		// Posts loan issuance fees. It loads the loan and its fee list, passes the fee totals to
		// LedgerDeal, sends the ledger batches, and then inserts a type 01 bill through
		// insertBackBillDC. Any exception rolls back the connection and is rethrown.
		try {
			
			DateTools.getStringDate(AccDate);
	 
			// 流水号
			String BillNo = "";
			String SerialNo = "";
			BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			SerialNo = TransNo + BillNo;
		
			
			// 帐余项
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();
			LoanBalance loanBalance = new LoanBalance();

			// backBill is opened for insert here, but it is written and closed only inside
			// insertBackBillDC.
			backBill.OpenInsertBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			loanBalance.SetLoanBalance(PutOutNo, conn);
			// 手续费
			double PayFeeAmt = loanBalance.getFeeTolValue(); // 费用总值
			// PayFeeAmt is read from getFeeTolValue before the fee list is set on the loan. After
			// setFeeList, the loan's PayAmount1 is set from fee code 002 and the first-term fee
			// from fee type 01.
			AcctFeeInfo afi = new AcctFeeInfo();
			loanBalance.setFeeList(afi.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			loanBalance.setPayAmount1(afi.getFeeAmtByFeeCode(loanBalance, "002")); // 前期收取的资金成本总值
			// 收取的区域维护费
			double FeeAmt = 0;
			
			// 首期应该收取的手续费			
			FeeAmt = afi.getFeeAmtByType(loanBalance, "01");// 首期应缴费用（含手续费和费率）
			
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

			// PayFeeAmt is stored rounded to two places, while AccountFee below carries the
			// unrounded total.
			inputPara = SetInputPara(inputPara, "PayFeeAmt", NumberTools.round(PayFeeAmt,2));// 手续费总额
			inputPara = SetInputPara(inputPara, "FeeAmt", FeeAmt); // 收取的首期费用
			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
			inputPara = SetInputPara(inputPara, "TransNo", TransNo); // 流水分类
			inputPara = SetInputPara(inputPara, "BillType", "01"); // 发放
			inputPara = SetInputPara(inputPara, "AccDate", AccDate);
			inputPara = SetInputPara(inputPara, "PayDate", AccDate);
			inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", SerialNo);
			inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara, "AccountFee", PayFeeAmt);

			inputPara = SetInputPara(inputPara, "FeeAmt", FeeAmt); // 收取的首期费用
			inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
			inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType()); // 顶级行业
			
			// 费用计算
			LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance", loanBalance).register("BackBill", backBill));
			// The ledger batches go out before the bill insert. This method does not commit, so a
			// failure while inserting the bill still lets the catch below roll back the ledger
			// rows.
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			// 单独处理相关表的插入
			insertBackBillDC(loanBalance,backBill,AccDate,BillNo,inputPara);

			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			afi.close();
					}

		catch (Exception ex) {
			conn.rollback();
			throw ex;
		}

	}
	
	/**
	 * Fills the given BackBill as a type 01 issuance row and then inserts, sends and closes it.
	 * Term, prepayment number and all interest and actual amounts are 0, BillStatus is 1, and the
	 * fee total and first-term fee come from amtMap. The BackBill must already be opened for
	 * insert, and it is closed here.
	 */
	public void insertBackBillDC(LoanBalance loanBalance,BackBill backBill,String AccDate,String BillNo, HashMap<String, AttributeField> amtMap
	        	 ) throws Exception {
			backBill.setPutOutNo(loanBalance.getPutOutNo());
			backBill.setBillNo(BillNo);
			backBill.setCurrency(loanBalance.getCurrency());
			backBill.setBillType("01"); // 默认成交扣款
			backBill.setSTerm(0);
			backBill.setAheadNum(0);
			backBill.setTerm(0);
			backBill.setPayDate(AccDate);
			backBill.setAccDate(AccDate);
			backBill.setPayInte(0.0);
			backBill.setActualInte(0.0);
			backBill.setPayInnerInte(0.0);
			backBill.setActualInnerInte(0.0);
			backBill.setPayOutInte(0.0);
			
			backBill.setActualOverdueCorp(0.0);
			backBill.setActualOutInte(0.0);
			backBill.setPayInnerInteFine(0.0); // 剩余罚息
			backBill.setPayOutInteFine(0.0);
			backBill.setActualInnerInteFine(0.0);
			backBill.setActualOutInteFine(0.0);
			backBill.setBillStatus("1");
			
			// AccountFee reads PayFeeAmt, the rounded total; AccountOpenFee reads FeeAmt, the
			// first-term fee.
			backBill.setAccountFee(getDoubleInputPara(amtMap,"PayFeeAmt")); // 应收手续费
			// 首期收取的放款费用单独记录
			backBill.setAccountOpenFee(getDoubleInputPara(amtMap, "FeeAmt"));
			backBill.setSendDate(StringFunction.getTodayNow()); // 交易发送时间
			
			// The insert is sent at once by executeBatch rather than together with the caller's
			// batches.
			backBill.InsertBackBill();
			backBill.executeBatch();
			backBill.close();
	 }
	
	
	// 提前收息账务处理
	public void HandIRRAheadPayAcc(String TransNo, String BillNo, String AccDate,Connection conn) 
			throws Exception {
	     // Posts the fee-accrual side of a type 21 prepayment bill. It finds the next term's fee
	     // bases and chooses a start date and fee base from either the issuance data or the
	     // previous term. It then prorates by the days to the bill's AccDate and inserts a new
	     // type 06 bill. The bill's principal, interest and PayAmount1 figures go into the map
	     // unchanged.
	     String PutOutNo = "";
		 double PayFeeInte, PayFeeCorp = 0.0d, PayAmount1 = 0.0d , repairAmt = 0.0d;
	      
		 double feeInte = 0.0d ;
		 
		 double ConFeeInte = 0.0d;
		 int putOutDay = 0;
		 String putOutDate = "";
		 String accDate = "";
		
		 String TranSchannel = "";
		 
		

			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			LoanBalance loanBalance = new LoanBalance();

			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
			// The BackBill gets both update and insert statements; only InsertBackBill is called
			// below.
			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBackStatus.OpenDeleteLoanBackStatus(conn);
            ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);

		   // 查询提前还款表中相关期次的核算日期
			String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel  "
		    		   +" from back_bill bb where bb.billtype='21' and bb.billno=? ";
		    
		    PreparedStatement stmt_big = conn.prepareStatement(sql);
		    stmt_big.setString(1, BillNo);
            ResultSet rs2 = stmt_big.executeQuery();
            // accDate from the type 21 bill drives both term lookups. If no such bill exists,
            // PutOutNo and accDate stay empty.
            if (rs2.next()) {
            	PutOutNo = rs2.getString("PutOutNo");
            	PayFeeInte = rs2.getDouble("ActualOverdueCorp");
            	accDate = rs2.getString("AccDate");
            	TranSchannel = rs2.getString("TranSchannel");
    		}
            rs2.close();
            stmt_big.close();
     		                      
            loanBalance.SetLoanBalance(PutOutNo,conn);
            
            double feeDeferredValue = 0.0d ;
            double PayAmount = 0.0d;
            double feeremaincorp = 0.0d ;
            double feeConInte = 0.0d ;
            
            // 查询最近计费日
            PreparedStatement pss = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from "
             		+ "loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
            // nvl makes the lookup return term 1 when no term falls due before accDate; otherwise
            // it returns the term after the last one due. That term's deferred value, fee interest
            // and payamount1 are the per-30-day bases for the prorations below.
            pss.setString(1, PutOutNo);
            pss.setString(2, PutOutNo);
            pss.setString(3, accDate);
            ResultSet rs = pss.executeQuery();
            if (rs.next()) {
            	putOutDay = rs.getInt("putoutday");
            	feeDeferredValue = rs.getDouble("feedeferredvalue");
            	feeremaincorp = rs.getDouble("feeinte");
            	PayAmount = rs.getDouble("payamount1");
            } 
             
		      rs.close();
              pss.close();
             // 首期为提前还款，属于全本期提前还款此时收取费用重新计算
             if (loanBalance.getSTerm() == 1) {
            	 // 获取费用实例
         	     AcctFeeInfo afi = new AcctFeeInfo();
         	     // While the loan is still on its first term, the fee base comes from the fee
         	     // list: ConFeeInte is the type 01 fee and feeConInte the total fee value, both
         	     // measured from the put-out date.
         	     loanBalance.setFeeList(afi.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
         	     // 应该收取的放款期次费用
         	     ConFeeInte = afi.getFeeAmtByType(loanBalance, "01");
         	     feeConInte = loanBalance.getFeeTolValue();
         	     putOutDate = loanBalance.getPutOutDate();
             } else { // 累计期次提前还款则费用额沿用上笔计提费用,
            	 
            	    // Later terms reuse the previous term's remaining fee and remaining fee
            	    // principal, starting from that term's due date. If no earlier term exists,
            	    // the issuance fees are used as in the first-term case.
            	    java.sql.PreparedStatement fepss = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from "
               		+ "loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
                   fepss.setString(1, PutOutNo);
                   fepss.setString(2, PutOutNo);
                   fepss.setString(3, accDate);
                   ResultSet ferst = fepss.executeQuery();
                   if (ferst.next()) {
                   	 ConFeeInte = ferst.getDouble("confeeremain");
                   	 feeConInte = ferst.getDouble("feeremaincorp");
                   	 putOutDate = ferst.getString("paydate");
                   } else {
                	   // 获取费用实例
                  	     AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
                  	     loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
                  	     // 应该收取的放款期次费用
                  	     ConFeeInte = acctFeeInfo.getFeeAmtByType(loanBalance, "01");
                  	     feeConInte = loanBalance.getFeeTolValue();
                  	     putOutDate = loanBalance.getPutOutDate();
                   }
                   ferst.close();
                   fepss.close();
                          	 
             }
		
			  java.sql.PreparedStatement psd = conn.prepareStatement(
					"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1," 
			     +"ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' "
			);
			psd.setString(1, BillNo);
			rs = psd.executeQuery();

			if (rs.next()) {
				// The new bill number comes from the serial generator, while _SerialNo combines
				// the transaction number with the original bill number.
				String _BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
				String _SerialNo = TransNo + BillNo;

				HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();

				inputPara = SetInputPara(inputPara, "TransNo", TransNo); // 流水分类
				inputPara = SetInputPara(inputPara, "BillNo", _BillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", _SerialNo);
				inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
				inputPara = SetInputPara(inputPara, "DeductType", "S");
				inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
				inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm")); 
				inputPara = SetInputPara(inputPara, "Term", rs.getInt("STerm")); // 跟随贷款的
				

				inputPara = SetInputPara(inputPara, "BillType", "06"); // 利息扣款
				inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
				inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate")); // sendDate
				// Bumps the loan's prepayment counter in memory and uses the new value as
				// AheadNum; no UpdateLoanBalance is queued in this method.
				loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
				inputPara = SetInputPara(inputPara, "AheadNum", loanBalance.getAheadNum()); 
				inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
				inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
				inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());			
				
				inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType()); // 顶级行业
			    
			    inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			    inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			    
			    inputPara = SetInputPara(inputPara, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			    inputPara = SetInputPara(inputPara, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			    
			    // 剩余从实
			    inputPara = SetInputPara(inputPara, "PayAmount1",rs.getDouble("PayAmount1"));
			    inputPara = SetInputPara(inputPara, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			    
			    inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
			    inputPara = SetInputPara(inputPara, "Poundage", rs.getDouble("Poundage"));
			   //逾期收款扣款发起日
			    inputPara = SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno")); 
			    
			    // 发送渠道
			    inputPara = SetInputPara(inputPara, "TranSchannel", TranSchannel);
			    
			    // 提前还款期次金额
			    inputPara = SetInputPara(inputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
				 
				// 处理中间方费用计算
				// 总的保证金利息
			    // 获取提前还款天数
			    int ddays = DateTools.getDays(putOutDate, rs.getString("AccDate"));
			    // ddays counts from the start date chosen above to the bill's AccDate, and each
			    // proration is value/30*ddays. Example: a deferred value of 60 over 45 days gives
			    // 90.00.
			    double monyinte = ((feeDeferredValue/30)*ddays);
			    // 四舍五入保留两位小数
			    inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(monyinte, 2));  
			    
			     // 代偿保证金含计提
			     double payMonyInte = (feeremaincorp/30)*ddays;
			     // 保留两位
			     inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(payMonyInte, 2));  
			     
			    // 应缴利息 - 保留两位
			     inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(ConFeeInte, 2));  
			    
			     // 代偿金额取自总账余额
			     double PayDeferFee = 0.0d;
			     // Ledger balance of the deferred subject: 240103002 for top business type 020
			     // under the listed bank code, and 240101002 otherwise. With an empty map it stays
			     // 0; a missing key in a non-empty map fails when unboxed.
			     HashMap balMap = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
			     if (balMap.size() > 0) {
			    	 // 区分特定业务与普通业务
						if("020".equals(loanBalance.getTopBusinessType())&& "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
						    PayDeferFee = (Double) balMap.get("240103002");// 未到期的代偿金额
					 
							} else {
							PayDeferFee= (Double) balMap.get("240101002");// 未到期的代偿金额
			    }			     			     
			     
			     } 
			   
			     // PayDeferFee is that balance minus the unrounded monyinte; for example 500 - 90
			     // = 410.00.
			     inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(PayDeferFee-monyinte, 2)); //代偿款项
			     
			     // 四舍五入保留两位小数
			     inputPara = SetInputPara(inputPara, "PayFeeInte",NumberTools.round((feeremaincorp/30)*ddays, 2));
			     // 当期应收费用金额
			     inputPara = SetInputPara(inputPara, "PayFeeCorp",NumberTools.round(feeConInte, 2));
			     
			     // 代偿费用 -LateFeeAmt
			     inputPara = SetInputPara(inputPara, "LateFeeAmt",rs.getDouble("Poundage")); 
			     // 逾期收款
			     inputPara = SetInputPara(inputPara, "PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1")); 
			     
			     // 委托费用计提  trusteeRate
			     inputPara = SetInputPara(inputPara, "PayPauntFeeAmt",NumberTools.round((PayAmount/30)*ddays, 2));
			      
				// PayFeeInte repeats the PayMonyInte proration, PayFeeCorp is the full fee base,
				// PayFeeCorpInte adds Poundage to ActualPayAmount1, and PayPauntFeeAmt prorates
				// the term's payamount1. CalcAheadPay then builds the bill, and the batch serial
				// number is set on it afterwards.
				new CalcAheadPay().CalcBackBill(inputPara, backBill);
				backBill.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
				backBill.InsertBackBill();			
						
				// 核算
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance", loanBalance).register("BackBill", backBill));
				// Batches go out in bill, schedule, loan, detail, general order, and
				// HandLedgerGeneral runs after them.
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				// 更新总账金额
				(new UpdateLedgerGeneral()).HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"), conn);
				
			}
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null)
				rs.close();
			if (psd != null)
				psd.close(); 			
		
	}


 
	/**
	 * Posts a type 21 prepayment bill. It rejects prepaid principal above the loan's normal plus
	 * overdue balance, and it copies the schedule into the temp table before deleting schedule
	 * rows. CalcAheadPay then rebuilds the bill, schedule and loan from the map, and LedgerDeal
	 * posts the ledger entries. Otherno is passed to DeleteLoanBackStatus to select the rows
	 * removed.
	 */
	public void HandAheadPayAcc(String TransNo, String BillNo, String Otherno, Connection conn) throws Exception {
		String DeductType = "S";
		String TranSchannel = "";
		double ActualOverdueCorp = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalanceImpl = new LoanBalance();
		BackBill backBillImpl = new BackBill();
		LoanBackStatus loanBackStatusImpl = new LoanBackStatus();
		backBillImpl.OpenUpdateBackBill(conn);
		loanBalanceImpl.OpenUpdateLoanBalance(conn);		
		loanBackStatusImpl.OpenInsertLoanBackStatus(conn);
		loanBackStatusImpl.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Temp-table delete and insert statements are opened as well, because the schedule is
		// copied before rows are removed.
		loanBackStatusImpl.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatusImpl.OpenInsertLoanBackStatusTemp(conn);
		
		// 提前还款会计分录
		String PutOutNo = "";
		String aSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb " 
				+ "where bb.billtype='21' and bb.billno=? ";
		PreparedStatement st1 = conn.prepareStatement(aSql);
		st1.setString(1, BillNo);
		ResultSet rs1 = st1.executeQuery();
		if(rs1.next()){
			PutOutNo = rs1.getString("PutOutNo");
			ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
			TranSchannel = rs1.getString("TranSchannel");
		}
		rs1.close();
		st1.close();
		
		loanBalanceImpl.SetLoanBalance(PutOutNo, conn);
		
		// Except for the listed line ID, both sides are rounded to two places before they are
		// compared. Example: prepaid principal of 1000.004 rounds to 1000.00 and passes against a
		// balance of 1000.00, but 1000.01 throws.
		if(!"RL20150629000003".equals(loanBalanceImpl.getLineID()) && NumberTools.round(ActualOverdueCorp, 2) > 
		NumberTools.round((loanBalanceImpl.getNormalBalance() + loanBalanceImpl.getOverDueBalance()), 2)) {
			throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		
		// The order matters. The old temp copy is deleted first, the current schedule is copied
		// in, and only then are schedule rows deleted, so the copy is taken before the prepayment
		// changes anything.
		loanBackStatusImpl.DeleteLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatusImpl.InsertLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatusImpl.DeleteLoanBackStatus(PutOutNo, Otherno, conn);

		PreparedStatement ps = null;
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge"
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// The original bill number is kept because the bill is updated in place; SerialNo
			// prefixes it with the transaction number.
			String aSerialNo = TransNo + BillNo;
			HashMap<String , AttributeField> aAttributeField = new HashMap<String , AttributeField>();
			aAttributeField = SetInputPara(aAttributeField, "TransNo", TransNo);
			aAttributeField = SetInputPara(aAttributeField, "BillNo", BillNo);
			aAttributeField = SetInputPara(aAttributeField, "SerialNo", aSerialNo);
			aAttributeField = SetInputPara(aAttributeField, "AccDate", rs.getString("AccDate"));
			aAttributeField = SetInputPara(aAttributeField, "DeductType", DeductType);
			aAttributeField = SetInputPara(aAttributeField, "PutOutNo", rs.getString("PutOutNo"));
			aAttributeField = SetInputPara(aAttributeField, "STerm", rs.getInt("STerm"));
			aAttributeField = SetInputPara(aAttributeField, "Term", rs.getInt("STerm"));
			aAttributeField = SetInputPara(aAttributeField, "BillType", rs.getString("BillType"));
			aAttributeField = SetInputPara(aAttributeField, "PayDate", rs.getString("PayDate"));
			aAttributeField = SetInputPara(aAttributeField, "SendDate", rs.getString("SendDate"));
			// Increments the loan's prepayment counter in memory; CalcPreLoanBalance and
			// UpdateLoanBalance later receive the same object.
			loanBalanceImpl.setAheadNum(loanBalanceImpl.getAheadNum() + 1);
			aAttributeField = SetInputPara(aAttributeField, "AheadNum", loanBalanceImpl.getAheadNum());			
			aAttributeField = SetInputPara(aAttributeField, "Currency", loanBalanceImpl.getCurrency());
			aAttributeField = SetInputPara(aAttributeField, "OrgID", loanBalanceImpl.getOrgID());
			aAttributeField = SetInputPara(aAttributeField, "LoanTerm", loanBalanceImpl.getLoanTerm());
			aAttributeField = SetInputPara(aAttributeField, "BusinessType", loanBalanceImpl.getBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "GracePeriod", loanBalanceImpl.getGracePeriod());
			aAttributeField = SetInputPara(aAttributeField, "TopBusinessType", loanBalanceImpl.getTopBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "PayInte", rs.getDouble("PayInte"));
			aAttributeField = SetInputPara(aAttributeField, "ActualInte", rs.getDouble("ActualInte"));
			aAttributeField = SetInputPara(aAttributeField, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			aAttributeField = SetInputPara(aAttributeField, "PayAmount1", rs.getDouble("PayAmount1"));
			aAttributeField = SetInputPara(aAttributeField, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			aAttributeField = SetInputPara(aAttributeField, "BankCodeNo", loanBalanceImpl.getBankCodeNo());
			aAttributeField = SetInputPara(aAttributeField, "Poundage", rs.getDouble("Poundage"));
			aAttributeField = SetInputPara(aAttributeField, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			aAttributeField = SetInputPara(aAttributeField, "TopBusinessType", loanBalanceImpl.getTopBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "TranSchannel", TranSchannel);
			
			// 取应还利息、费用
			double ActualnInte = 0,ActualConFebnInte = 0;		
			// Balances of the loan from the LAS ledger. The interest subject read depends on top
			// business type 020 with the listed bank code. FeeInte is the paid PayAmount1 minus
			// that interest balance; for example 500 - 120 = 380.
			HashMap aLedgerOri = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
			if ("020".equals(loanBalanceImpl.getTopBusinessType()) 
					&& "RL20151210000001".equals(loanBalanceImpl.getBankCodeNo())){  //该银行编号下020业务利息科目为112205004
				ActualnInte = NumberTools.toDouble((Double) aLedgerOri.get("112205004")); 
			}else{
				ActualnInte = NumberTools.toDouble((Double) aLedgerOri.get("112201001")); 
			}				
			aAttributeField = SetInputPara(aAttributeField, "FeeInte", rs.getDouble("ActualPayAmount1")-ActualnInte); //实还费用
			
			// 提前还款费用减免
			double PayBcassuInte =0;
			// For the listed bank code with business type 1010160, the 240101001 balance becomes
			// AvgFeeAmt. Every other loan sends 0, and AvgInte is always 0.
			if(loanBalanceImpl.getBankCodeNo().equals("RL20150105000002") && loanBalanceImpl.getBusinessType().equals("1010160")){
				PayBcassuInte = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalanceImpl.getPutOutNo(), conn).get("240101001")).doubleValue());
			}			
			aAttributeField = SetInputPara(aAttributeField, "AvgFeeAmt", PayBcassuInte);
			aAttributeField = SetInputPara(aAttributeField, "AvgInte", 0d);
			
			CalcAheadPay aCalcAheadPay = new CalcAheadPay();
			aCalcAheadPay.CalcBackBill(aAttributeField, backBillImpl);	
			aCalcAheadPay.CalcLoanBackStatus(aAttributeField, loanBackStatusImpl);
			// The three calculators all run before any write. The schedule insert, loan update and
			// bill update are then queued, in that order, ahead of LedgerDeal.
			aCalcAheadPay.CalcPreLoanBalance(aAttributeField, loanBalanceImpl);	
			
			// 插入还款计划信息
			loanBackStatusImpl.InsertLoanBackStatus();
			
			// 更新借据余额信息
			loanBalanceImpl.UpdateLoanBalance();
			
			// 更新还款信息
			backBillImpl.UpdateBackBill();
			
			// 根据还款金额将各科目明细信息更新至总账，依据明细同时更新借据信息
			LedgerDeal(ledgerDetail, ledgerGeneral, aAttributeField, register("LoanBalance", loanBalanceImpl).register("BackBill", backBillImpl));
			
			// 更新相关表
			backBillImpl.executeBatch();
			loanBackStatusImpl.executeBatch();
			loanBalanceImpl.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
			// 更新总账静态利息、当前欠息
			UpdateLedgerGeneral aUpdateLedgerGeneral = new UpdateLedgerGeneral();		
			aUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(aAttributeField, "PutOutNo"),conn);	
		}
		backBillImpl.close();
		loanBackStatusImpl.close();
		loanBalanceImpl.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null){
			rs.close();
		}
		if(ps != null){
			ps.close();
		}
	}
	
	
	/**
	 * Posts a waiver recorded on an existing bill by inserting a new type 16 bill. For a type 21
	 * source, the waived amounts are copied and the actual amounts zeroed. Otherwise the current
	 * term and the bill's bankflag decide how waived principal, interest and fees split between
	 * actual and DS amounts, and whether fee accruals are released. The source bill is read
	 * whatever its status, and the loan is only read.
	 */
	public void HandFreePayAmount(String TransNo, String BillNo, String Otherno, Connection conn)
			throws Exception {
		String DeductType = "S";
		String BillType = "";
		String OverdueType = "";
		String BackFlag = "";
		String dcStatus = "";
		String ConsultFlag = "";
		// Amounts read from the source bill; anything not read keeps 0. FeeCorp and FeeInte are
		// filled from the term's schedule row on the non-prepayment path.
		double ActualPayAmount = 0,ActualOverdueCorp = 0,ActualInte = 0,ActualInnerInte = 0,ActualOutInte = 0,
				FreePayAmount = 0,ActualInnerInteFine = 0,ActualOutInteFine = 0,FreeBankPayCorp = 0,
				FreeBankPayInte = 0,ConsultFee = 0,FreePayCorp =0,FreePayInte=0,
				FeeCorp=0,FeeInte=0,ManagerFeeCorp=0,ManagerFeeInte=0;
		int Term = 0,STerm=0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalanceImpl = new LoanBalance();
		BackBill backBillImpl = new BackBill();
		LoanBackStatus loanBackStatusImpl =  new LoanBackStatus();
		
		String SerialNo = "";
		PreparedStatement ps = null;
		
		// New bill number for the waiver bill, taken before any row is read. It becomes BillNo
		// and, prefixed with the transaction number, SerialNo.
		SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		backBillImpl.OpenUpdateBackBill(conn);
		backBillImpl.OpenInsertBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		loanBackStatusImpl.OpenUpdateSql(conn);
		loanBackStatusImpl.OpenUpdateLoanBackStatusAmorize(conn);
		// The general ledger is opened with separate update and insert statements here, rather
		// than the combined open used elsewhere.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);	
		// There is no BillStatus filter, so a bill in any status can serve as the source.
		ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag,ManagerFeeInte,ManagerFeeCorp "
				       + " FROM Back_Bill WHERE BillNo=?  ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String PutOutNo = rs.getString("PutOutNo");//借据号码
			BillType = rs.getString("BillType");//还款类型
			ActualPayAmount = rs.getDouble("ActualpayAmount1");//实还总额
			ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");//实还本金
			ActualInte = rs.getDouble("ActualInte");//实还利息
			ActualInnerInte = rs.getDouble("ActualInnerInte");//实还表内利息
			ActualOutInte = rs.getDouble("ActualOutInte"); //实还表外利息
			ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");//实收表内复利
			ActualOutInteFine = rs.getDouble("ActualOutInteFine"); //实收表外复利
			STerm = rs.getInt("STerm"); // 期数
			FreeBankPayCorp = rs.getDouble("FreeBankPayCorp");//减免本金===银行
			FreeBankPayInte = rs.getDouble("FreeBankPayInte");//减免利息===银行
			FreePayAmount = rs.getDouble("FreePayAmount");//减免总额
			FreePayCorp = rs.getDouble("FreePayCorp");
			FreePayInte = rs.getDouble("FreePayInte");
			ConsultFlag = rs.getString("bankflag");//发送类型
			String accDate = rs.getString("AccDate");//会计日期
			ManagerFeeInte=rs.getDouble("ManagerFeeInte");
			ManagerFeeCorp=rs.getDouble("ManagerFeeCorp");
		
			
			String TranSerialNo = TransNo + SerialNo;
			HashMap<String, AttributeField> aAttributeField = new HashMap<String, AttributeField>();
			aAttributeField = SetInputPara(aAttributeField, "TransNo", TransNo);
			aAttributeField = SetInputPara(aAttributeField, "BillNo", SerialNo);
			aAttributeField = SetInputPara(aAttributeField, "SerialNo", TranSerialNo);
			aAttributeField = SetInputPara(aAttributeField, "AccDate", accDate);//会计日期
			aAttributeField = SetInputPara(aAttributeField, "DeductType", DeductType);
			aAttributeField = SetInputPara(aAttributeField, "PutOutNo",rs.getString("PutOutNo"));
			aAttributeField = SetInputPara(aAttributeField, "STerm",rs.getInt("STerm"));
			aAttributeField = SetInputPara(aAttributeField, "AheadNum",rs.getInt("AheadNum"));
			// The dc fine fields and ConsultFee start at 0 and are overwritten only on the paths
			// below that set them.
			aAttributeField = SetInputPara(aAttributeField, "dcActualInnerFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "dcActualOutFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "ConsultFee", 0);
		
		
			loanBalanceImpl.SetLoanBalance(PutOutNo, conn);
	        HashMap aLedgerValue = LedgerGeneral.getBalance(rs.getString("PutOutNo"), "IRR", conn);
	        // ConsultFee comes from the IRR ledger balance of subject 112201011, only for the
	        // listed bank code, and is capped at the bill's FreeConsultAmount. Example: a ledger
	        // balance of 80 with FreeConsultAmount 50 gives 50; with FreeConsultAmount 100 it
	        // stays 80. It reaches the map only on the type 21 path.
	        if(aLedgerValue.size()>0 && "RL20170912000001".equals(loanBalanceImpl.getBankCodeNo())){
		        ConsultFee = NumberTools.toDouble((Double)aLedgerValue.get("112201011")); //会计核算咨询费
		        if(ConsultFee>rs.getDouble("FreeConsultAmount")){ //咨询费不超过减免咨询费
		        	ConsultFee = rs.getDouble("FreeConsultAmount");
		        }
	        }
		
		if(BillType.equals("21")){//如果是提前还款账务分录
			
			// Type 21 source: the waived totals are copied from the bill, fee accruals and fee
			// fields are 0, all actual and DS amounts are 0, and ConsultFee carries the capped
			// value.
			aAttributeField = SetInputPara(aAttributeField, "BillType", "16");
			aAttributeField = SetInputPara(aAttributeField, "FreePayAmount", rs.getDouble("FreePayAmount"));
			aAttributeField = SetInputPara(aAttributeField, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
			aAttributeField = SetInputPara(aAttributeField, "FreePayCorp", rs.getDouble("FreePayCorp"));
			aAttributeField = SetInputPara(aAttributeField, "FreePayInte", rs.getDouble("FreePayInte"));
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools.round(0, 2));
			
			aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ConsultFee", ConsultFee);
			
		}else{
			// 还款计划还款
			
			aAttributeField = SetInputPara(aAttributeField, "BillType", "16");
			// Any other source type starts with every waiver, fee, DS and actual field at 0. The
			// term row and the bankflag then fill them below.
			aAttributeField = SetInputPara(aAttributeField, "FreePayAmount", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreeConsultAmount", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreePayCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreePayInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "FreeBankPayInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools.round(0, 2));
			aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualOutInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInteFine", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
			aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
			
			// 获取当期数据
			LoanBackStatus aLoanBackStatus = new LoanBackStatus();
			// Reads the schedule row for this loan and term. A null dc status becomes an empty
			// string, which selects the empty-status branches below.
			aLoanBackStatus = new GetLedgerDetailList().getStemLoanBackList(PutOutNo, STerm, conn);
			dcStatus = aLoanBackStatus.getDcStatus()==null ? "" : aLoanBackStatus.getDcStatus(); //定期状态	
			// 当期未还咨询费利息、本金
			if (aLoanBackStatus != null) {
				// Fee interest and fee principal still owed on the term: scheduled minus paid.
				FeeInte = aLoanBackStatus.getFeeInte()-aLoanBackStatus.getActualPayfeeInte();//咨询费利息
				FeeCorp = aLoanBackStatus.getFeeCorp()-aLoanBackStatus.getActualFeeCorp();//咨询费本金
			}
			
			/***************************************************************/
			/*************************非定期数据**************************/
			/***************************************************************/			
			if (FreePayAmount > 0) 
			{

				// The bankflag values CL, AC and TQ choose the treatment. Only a positive
				// FreePayAmount enters this block, and any other flag sets nothing here.
				if ("CL".equals(ConsultFlag)) {
					// Fee accruals are released once per term. When the amortize flag is not 1,
					// the term's deferred value, fee interest and fee amount go to MonyInte,
					// PayMonyInte and ConFeeInte, and UpdateLoanBackStatusAmorize is called to set
					// the flag to 1. A term already flagged sends zeros.
					if (!"1".equals(aLoanBackStatus.getAmorizeFlag())) {//"1":已摊销
						aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools
								.round(aLoanBackStatus.getFeeDeferredValue(), 2));// 减免费用摊消利息
						aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools
								.round(aLoanBackStatus.getFeeInte(), 2));
						aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools
								.round(aLoanBackStatus.getConFee(), 2));
					
						loanBackStatusImpl.setAmorizeFlag("1");
						loanBackStatusImpl.setPutOutNo(PutOutNo);
						loanBackStatusImpl.setSTerm(STerm);
						loanBackStatusImpl.setAheadNum(rs
								.getInt("AheadNum"));
						loanBackStatusImpl.UpdateLoanBackStatusAmorize();

					} else {
						aAttributeField = SetInputPara(aAttributeField, "MonyInte", NumberTools
								.round(0, 2));// 减免费用摊消利息
						aAttributeField = SetInputPara(aAttributeField, "PayMonyInte", NumberTools
								.round(0, 2));
						aAttributeField = SetInputPara(aAttributeField, "ConFeeInte", NumberTools
								.round(0, 2));

					}

					// The bill's paid total first covers the fee interest owed, and the rest is
					// fee principal. Example: paid 300 with 40 owed gives 40 and 260; paid 30
					// gives 30 and 0.
					if (ActualPayAmount -FeeInte > 0) 
					{
						aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", NumberTools
								.round(FeeInte, 2));
						aAttributeField = SetInputPara(aAttributeField, "ActualPayfeeInte", FeeInte);
						aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", NumberTools
								.round(ActualPayAmount - FeeInte, 2));
						aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", NumberTools
								.round(ActualPayAmount - FeeInte, 2));
					} else 				 					
					{
						aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", NumberTools
								.round(ActualPayAmount, 2));
						aAttributeField = SetInputPara(aAttributeField, "ActualPayfeeInte", ActualPayAmount);
						aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", 0);
					}

				} else if("AC".equals(ConsultFlag)) {
					aAttributeField = SetInputPara(aAttributeField, "FreePayAmount", FreePayAmount);//减免金额
				} else if("TQ".equals(ConsultFlag)) {
					// TQ prorates the fees owed by FreePayAmount over the term's PayAmount1.
					// Example: fee interest 30, waiver 100 and PayAmount1 400 give 7.50. A zero
					// PayAmount1 makes the double division infinite or NaN rather than throwing.
					aAttributeField = SetInputPara(aAttributeField, "PayFeeInte", NumberTools.round((FeeInte*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));//本次还款费用利息
					aAttributeField = SetInputPara(aAttributeField, "ActualPayfeeInte", NumberTools.round((FeeInte*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));//本次还款费用利息				     
					aAttributeField = SetInputPara(aAttributeField, "PayFeeCorp", NumberTools.round((FeeCorp*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));
					aAttributeField = SetInputPara(aAttributeField, "ActualFeeCorp", NumberTools.round((FeeCorp*FreePayAmount)/aLoanBackStatus.getPayAmount1(), 2));
				}
				
			}

			
			/***************************************************************/			
			/*************************定期数据减免**************************/
			/***************************************************************/						
			// 定期减免
			if ("CL".equals(ConsultFlag)) {					
				// CL with dc status 1: waived principal is booked as actual principal, and any
				// part above the dc principal still owed also goes to DSActualOverdueCorp.
				// Example: 70 still owed against a waiver of 100 gives DS 30, with actual 100.
				if ("1".equals(dcStatus)) { // 定期可抵用							

					if (aLoanBackStatus.getDcPayCorp() - aLoanBackStatus.getDcActualCorp() >= FreePayCorp) { // 定期所需本金不小于减免本金，定期还款只还本金，不抵用利息
						aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", 0);//本次表外还款本金 （挪用金额）
						aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", FreePayCorp);//实还本金金额
					} else {// 定期所需本金小于减免本金，差额挪用
						aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp+aLoanBackStatus.getDcActualCorp()-aLoanBackStatus.getDcPayCorp());
						aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", FreePayCorp);
					}

					// Interest: when the dc interest still owed covers FreePayInte, all of it is
					// actual interest. Otherwise actual interest is the dc interest already paid,
					// and DS takes the rest. Example: a waiver of 50 with 20 of dc interest paid
					// gives 20 and 30.
					if (aLoanBackStatus.getDcPayInte() - aLoanBackStatus.getDcActualInte() >= FreePayInte) {// 所需定期利息不小于减免利息，定期不需要利息挪用
						aAttributeField = SetInputPara(aAttributeField, "ActualInte", FreePayInte);
						aAttributeField = SetInputPara(aAttributeField, "DSActualInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
					} else {// 定期所需利息小于减免利息
						aAttributeField = SetInputPara(aAttributeField, "ActualInte", aLoanBackStatus.getDcActualInte());
						aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte-aLoanBackStatus.getDcActualInte());
						aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", 0);
						aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
					}
				}

				// An empty dc status sends all waived principal and interest to the DS fields with
				// zero actuals. A status that is neither 1 nor empty leaves the earlier zeros.
				if ("".equals(dcStatus)) {// 定期不可抵用							
					aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp);
					aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
					aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);///本次还款利息
					aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte);// ===FreePayInte
				}
				// 减免使用ManagerFeeInte（管护费利息）、ManagerFeeCorp（管护本金）
				aAttributeField = SetInputPara(aAttributeField, "dcActualInnerFine", ManagerFeeInte);
				// For every CL bill on this path, the manager fee interest and principal become
				// the dc inner and outer fine amounts, whatever the dc status.
				aAttributeField = SetInputPara(aAttributeField, "dcActualOutFine", ManagerFeeCorp);
			}
			// AC with dc status 1 moves waived principal and interest to DS, and also puts the
			// manager fee interest and principal into the DS inner and outer interest.
			if ("AC".equals(ConsultFlag) && dcStatus.equals("1")) {// 循环抵本金挪息
				aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp);// 挪本
				aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
				aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
				aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte);// ===FreePayInte
				aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInte", ManagerFeeInte);
				aAttributeField = SetInputPara(aAttributeField, "ActualInnerInte", 0);
				aAttributeField = SetInputPara(aAttributeField, "DSActualOutInte", ManagerFeeCorp);
				aAttributeField = SetInputPara(aAttributeField, "ActualOutInte", 0);
			}
			// AC with an empty dc status moves waived principal and interest to DS, and carries
			// the bill's actual outer and inner fines into the DS fine fields.
			if ("AC".equals(ConsultFlag) && dcStatus.equals("")) {// 循环抵本金挪息
				aAttributeField = SetInputPara(aAttributeField, "DSActualOverdueCorp", FreePayCorp);// 挪本
				aAttributeField = SetInputPara(aAttributeField, "ActualOverdueCorp", 0);
				aAttributeField = SetInputPara(aAttributeField, "ActualInte", 0);
				aAttributeField = SetInputPara(aAttributeField, "DSActualInte", FreePayInte);// ===FreePayInte
				aAttributeField = SetInputPara(aAttributeField, "DSActualOutInteFine", ActualOutInteFine);
				aAttributeField = SetInputPara(aAttributeField, "DSActualInnerInteFine", ActualInnerInteFine);
			}

		}
		
		// These fields and the loan attributes below apply to both paths; the loan is loaded again
		// by the PutOutNo stored in the map.
		aAttributeField = SetInputPara(aAttributeField, "TranSchannel", rs.getString("Transchannel"));
		aAttributeField = SetInputPara(aAttributeField, "PayDate", rs.getString("PayDate"));
		aAttributeField = SetInputPara(aAttributeField, "SendDate", rs.getString("SendDate"));
		
			// 更新还款基本信息
			loanBalanceImpl.SetLoanBalance(getStringInputPara(aAttributeField, "PutOutNo"), conn);
			aAttributeField = SetInputPara(aAttributeField, "Currency", loanBalanceImpl.getCurrency());
			aAttributeField = SetInputPara(aAttributeField, "OrgID", loanBalanceImpl.getOrgID());
			aAttributeField = SetInputPara(aAttributeField, "LoanTerm", loanBalanceImpl.getLoanTerm());
			aAttributeField = SetInputPara(aAttributeField, "BusinessType", loanBalanceImpl.getBusinessType());
			aAttributeField = SetInputPara(aAttributeField, "GracePeriod", loanBalanceImpl.getGracePeriod());
			aAttributeField = SetInputPara(aAttributeField, "BankCodeNo", loanBalanceImpl.getBankCodeNo());
			aAttributeField = SetInputPara(aAttributeField, "TopBusinessType", loanBalanceImpl.getTopBusinessType());
		
			// CalcAheadPay builds the new waiver bill, and it is queued for insert before any
			// schedule or ledger work.
			CalcAheadPay aCalcAheadPay = new CalcAheadPay();
			aCalcAheadPay.CalcBackBill(aAttributeField, backBillImpl);
			backBillImpl.InsertBackBill();
			
			// Only when the source bill shows a positive paid total is the term row recalculated
			// by CalcLoanReduceIRRBackStatus and queued for update.
			if (ActualPayAmount > 0) {
				CalcLoanPay aCalcLoanPay = new CalcLoanPay();
				aCalcLoanPay.CalcLoanReduceIRRBackStatus(aAttributeField, loanBackStatusImpl,conn);
				loanBackStatusImpl.UpdateSql();
			
			}
			
			// 根据还款金额将各科目明细信息更新至总账，依据明细同时更新借据信息
			LedgerDeal(ledgerDetail, ledgerGeneral, aAttributeField, register("BackBill", backBillImpl).register("LoanBalance", loanBalanceImpl));
			// 更新相关表
			backBillImpl.executeBatch();
			// LedgerDeal registers the bill before the loan on this path. Batches go out bill,
			// detail, general and then schedule, and HandLedgerGeneral follows.
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			loanBackStatusImpl.executeBatch();
			
			// 更新总账静态利息、当前欠息
			UpdateLedgerGeneral aUpdateLedgerGeneral = new UpdateLedgerGeneral();		
			aUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(aAttributeField, "PutOutNo"),conn);	

		}
		// Writers and the source query are closed after the if block, so a missing bill leaves
		// nothing written.
		backBillImpl.close();
		loanBalanceImpl.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBackStatusImpl.close();
		if (rs != null){
			rs.close();
		}
		if(ps != null){
			ps.close();
		}
	}



	/** 
	 * IRR手工代扣咨询费，新增一笔还款记录
	 */
	
	public void IRRHandPayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		//新还款流水号
		String OutTermNo = "";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		// Posts a consulting-fee payment by inserting a new bill copied from an unpaid source bill
		// (BillStatus 0). The new number comes from the serial generator, the deduct type is B,
		// and the source's BillType is kept. No duplicate check runs, and the writer is opened for
		// insert only, so the source bill is not updated.
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenInsertBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{
			//生成一笔还款流水号码
			OutTermNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			//设置流水唯一编号
			String SerialNo = TransNo + OutTermNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			hs = SetInputPara(hs,"TransNo",TransNo);
			hs = SetInputPara(hs,"BillNo",OutTermNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","B");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "BusinessType", accountloan.getBusinessType());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));
			
			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.InsertBackBill();
			// Queues the loan update with the state SetLoanBalance loaded, before LedgerDeal
			// receives the same object.
			accountloan.UpdateLoanBalance();
			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));
			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			accountgeneral.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}


	/** 
	 * 手工代扣咨询费
	 */
	
	public void HandPayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		// Works like IRRHandPayConFee but posts the source bill in place. It first checks the
		// ledger balance of the bill's InteSubjectNo against ActualConsultFee, then updates the
		// existing bill with deduct type S.
		String OutTermNo = "";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{
			//校验余额，防止重复处理
			if (checkBalance(rsBackBill.getString("PutOutNo"), rsBackBill.getString("InteSubjectNo"), rsBackBill.getDouble("ActualConsultFee"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//流水唯一编号
			String SerialNo = TransNo + BillNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			hs = SetInputPara(hs,"TransNo",TransNo);
			// The original BillNo is kept because the bill is updated; SerialNo is the transaction
			// number plus that bill number.
			hs = SetInputPara(hs,"BillNo",BillNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","S");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "BusinessType", accountloan.getBusinessType());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));
			
			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.UpdateBackBill();
			accountloan.UpdateLoanBalance();
			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));
			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			accountgeneral.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}
	
	//IRR手工提前还款，按已处理的还款记录新增一笔还款记录
	public void IRRHandPrePayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		// Adds a type 00 bill for a prepayment fee, based on a bill already posted (BillStatus 1).
		// The map's BillNo and SerialNo are both the transaction number plus the source bill
		// number, so running the same pair again produces the same bill number. No balance check
		// is made.
		String OutTermNo="";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		accountbill.OpenInsertBackBill(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{
			//设置流水唯一编号
			String SerialNo = TransNo + BillNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			hs = SetInputPara(hs,"TransNo",TransNo);
			hs = SetInputPara(hs,"BillNo",SerialNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","S");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			hs = SetInputPara(hs,"BillType","00");
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			hs = SetInputPara(hs, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
			hs = SetInputPara(hs, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			//设置客户类型
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));

			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.InsertBackBill();
			accountloan.UpdateLoanBalance();

			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));

			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			accountgeneral.executeBatch();

			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill   != null ) rsBackBill.close();
		if(psBackBill   != null ) psBackBill.close();
				
	}
	
	//手工提前还款
	public void HandPrePayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		// Posts a prepayment-fee bill in place after two balance checks. The loan is loaded first
		// because the subjects checked depend on top business type 020 with the listed bank code:
		// one subject is tested against the consulting fee and one against PayAmount1.
		String OutTermNo="";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{	
			accountloan.SetLoanBalance(rsBackBill.getString("PutOutNo"),conn);
			//按业务类型和银行选择校验的科目，防止重复处理
			if ("020".equals(accountloan.getTopBusinessType()) && "RL20151210000001".equals(accountloan.getBankCodeNo())) {
				// Throws when the fee subject's balance is below ActualConsultFee, and then when
				// the other subject's balance is below ActualPayAmount1; each check is a separate
				// query.
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112205006", rsBackBill.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}						
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112205005", rsBackBill.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}	
			} else {
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112201006", rsBackBill.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}						
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112201005", rsBackBill.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}	
			}
			
			//流水唯一编号
			String SerialNo = TransNo+ BillNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			hs = SetInputPara(hs,"TransNo",TransNo);
			hs = SetInputPara(hs,"BillNo",BillNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","S");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			hs = SetInputPara(hs, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
			hs = SetInputPara(hs, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			//设置客户类型
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));

			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.UpdateBackBill();
			accountloan.UpdateLoanBalance();

			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));
			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			accountgeneral.executeBatch();
			
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}
	
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence on the
	 * given connection.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/** 
	 * 手工清分，更新还款记录、还款状态和贷款余额
	 */
	
	public void HandPayAccDC(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		// Applies an unpaid bill to the schedule, the bill and the loan after the duplicate check,
		// without LedgerDeal. No ledger writers are opened, and only HandLedgerGeneral touches the
		// ledger afterwards.
		String OutTermNo = "";
		//数据库接口对象
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		LoanBackStatus accountStatus = new LoanBackStatus();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		accountStatus.OpenUpdateSql(conn);
		accountStatus.OpenInsertLoanBackStatus(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		//取出还款表数据
		PreparedStatement psBackBill  = 
		conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{

			//校验还款数据，防止重复处理
			if (check(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"),
					  rsBackBill.getDouble("ActualOverdueCorp"), rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte"), rsBackBill.getDouble("ActualInnerInteFine"),
					  rsBackBill.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//流水唯一编号
			String SerialNo = TransNo + BillNo;
            //交易参数
            HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
            hs = SetInputPara(hs,"TransNo",TransNo);
            hs = SetInputPara(hs,"BillNo",BillNo);
            hs = SetInputPara(hs,"SerialNo",SerialNo);
            hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
            hs = SetInputPara(hs,"DeductType","S");
            hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
            hs = SetInputPara(hs,"STerm",rsBackBill.getInt("STerm"));
            hs = SetInputPara(hs,"AheadNum",rsBackBill.getInt("AheadNum"));
            hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
            hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
            hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));
            
            accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
            hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
            hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
            hs = SetInputPara(hs,"LoanTerm",accountloan.getLoanTerm());
            hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
            hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
            hs = SetInputPara(hs, "PayInte", rsBackBill.getDouble("PayInte"));
            hs = SetInputPara(hs, "ActualInte", rsBackBill.getDouble("ActualInte"));
            hs = SetInputPara(hs, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
            hs = SetInputPara(hs, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
            hs = SetInputPara(hs, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
            hs = SetInputPara(hs, "PayOutInte", rsBackBill.getDouble("PayOutInte"));
            hs = SetInputPara(hs, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
            hs = SetInputPara(hs, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
            hs = SetInputPara(hs, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
            hs = SetInputPara(hs, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
            hs = SetInputPara(hs, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
            hs = SetInputPara(hs, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
            hs = SetInputPara(hs, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            hs = SetInputPara(hs, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            hs = SetInputPara(hs, "BankCodeNo", accountloan.getBankCodeNo());
            hs = SetInputPara(hs, "PayMoney", rsBackBill.getDouble("PayMoney"));
            hs = SetInputPara(hs, "ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));
            hs = SetInputPara(hs, "CustomerType", accountloan.getCustomerType());

			// The calculations run in bill, schedule, loan order. The writes are queued schedule
			// first, then bill and loan, and are sent bill, schedule, loan.
			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			p.CalcLoanBackStatus(hs, accountStatus);
			p.CalcLoanBalance(hs, accountloan);
			accountStatus.UpdateSql();
			accountbill.UpdateBackBill();
			accountloan.UpdateLoanBalance();
			//执行批量操作
			accountbill.executeBatch();
			accountStatus.executeBatch();
			accountloan.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountStatus.close();
		accountloan.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}
	
	/**
	 * Convenience overload: the second argument is passed on as AccDate, and the return channel is
	 * fixed at 10.
	 */
	public void BatchPayAcc(String TransNo,String newPutOutNo,Connection conn) throws Exception {
		BatchPayAcc(TransNo, newPutOutNo, "10", conn);
	}


	/**
	 * 批量处理扣款数据Deduct_Data中的实收金额
	 * @param TransNo 扣款账务流水号
	 * @param AccDate 还款日期
	 * @param ReturnChannel 还款渠道
	 * @param conn 数据库连接
	 */
 	public void BatchPayAcc(String TransNo,String AccDate,String ReturnChannel,Connection conn) throws Exception
 	{
 		// Posts every Deduct_Data row with a positive actual total for loans in status 0 or 1
 		// without a transfer contract. It creates a type 22 bill with deduct type B for each row
 		// whose ActualAmount1 is positive, and deletes each deduction row it reads. New bill
 		// numbers are the date string plus an 8-digit counter that starts after the current
 		// maximum for that date; a maximum of 41 gives 00000042 as the next suffix.
 		String StringDate = DateTools.getStringDate(AccDate);
 		int MaxNo_Int = NumberTools.getMaxNo("Back_Bill", "BillNo", StringDate, 8, conn); //借据明细中使用的最大流水号,用于自增使用
 		
 		String PutoutNo_old = "";
		LedgerDetail myBook = new LedgerDetail();	
 	 	LedgerGeneral accBook = new LedgerGeneral();
 	 	
		BackBill backbill = new BackBill();  //给扣款描述存储还款流水
		BackBill backbill2 = new BackBill();
 		LoanBackStatus loanbackStatus = new LoanBackStatus(); //还款计划
 		LoanBalance loanbalance = new LoanBalance();
 		DeductData deductdata = new DeductData();
 		
 	 	//Batch Begin
 	 	int MaxRecord = 500;//最大处理数量
 	 	int i_index = 0;
 	 	// Bill numbers created since the last commit. batchUpdateInteFine receives them at each
 	 	// commit, and the list is then cleared.
 	 	ArrayList Billno_List = new ArrayList();
 			
 		backbill.OpenInsertBackBill(conn);// 准备使用预处理方式插入内容(还款流水)
 		backbill2.OpenUpdateBackBill(conn);
		loanbackStatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
 		deductdata.OpenDeleteDeductData(conn);// 准备使用预处理方式修改内容
 		myBook.OpenInsertLedgerDetail(conn);
		accBook.OpenUpAndInLedgerGeneral(conn);
		
	 	PreparedStatement cStmt1=conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
	 	// The loan filter lives in the join: loan status 0 or 1 and a null or blank
	 	// TransferContractNo. Rows are ordered by loan and term.
	 	PreparedStatement cStmt2=conn.prepareStatement(
		"Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno " +
		" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" +
		"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0" +
		" and lb.loanstatus in ('0','1') " +
		" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
	 	
 	 	ResultSet rs = cStmt2.executeQuery();
 		try {
 		// 进行循环处理－－－－－－－－－－－－－－－－－－循环开始   
 		while(rs.next())
 		{
 			String PutoutNo = rs.getString("PutOutNo");
 			// The LoanBalance object is reloaded only when the loan number changes, so consecutive
 			// rows of one loan keep working on the same in-memory loan.
 			if(PutoutNo_old.equals("") || !PutoutNo_old.equals(PutoutNo))
 			{
 				cStmt1.setString(1,PutoutNo);
 				ResultSet rs1= cStmt1.executeQuery();
 				if(rs1.next())
 				{
 					loanbalance.SetLoanBalance(rs1);
 				}
 	 	 		rs1.close();
 	 	 		PutoutNo_old = PutoutNo;
 			}
 			HashMap InputParamMap = new HashMap();
 			double PayOverdueCorp=rs.getDouble("PayOverdueCorp");
 			double ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
 			double PayInte = rs.getDouble("PayInte");
 			double ActualInte = rs.getDouble("ActualInte");
 			double PayInnerInte = rs.getDouble("PayInnerInte");
 			double ActualInnerInte = rs.getDouble("ActualInnerInte");
 			double PayOutInte = rs.getDouble("PayOutInte");
 			double ActualOutInte = rs.getDouble("ActualOutInte");
 			double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
 			double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
 			double PayOutInteFine = rs.getDouble("PayOutInteFine");
 			double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
 			double PayAmount1 = rs.getDouble("PayAmount1");
 			double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");
 			double ActualAmount1 = rs.getDouble("ActualAmount1");
 			rs.getDouble("ActualAmount2");
 			rs.getDouble("ActualAmount3");
 			String DeductAccNo = rs.getString("DeductAccNo");
 			rs.getString("DeductAccNo1");
 			rs.getString("DeductAccNo2");
 			InputParamMap = this.SetInputPara(InputParamMap,"LoanTerm",loanbalance.getLoanTerm());
 			InputParamMap = this.SetInputPara(InputParamMap,"BusinessType",loanbalance.getBusinessType());
 			InputParamMap = this.SetInputPara(InputParamMap,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInte",PayInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInte",PayInnerInte,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOverdueCorp",PayOverdueCorp,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInte",PayOutInte,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInteFine",PayInnerInteFine,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInteFine",PayOutInteFine,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"OrgID",loanbalance.getOrgID(),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"GracePeriod",loanbalance.getGracePeriod(),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"TransNo",TransNo,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"BillType","22",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"AccountFlag",rs.getString("AccountFlag"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"AccDate",AccDate,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductType","B",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"ReturnChannel",ReturnChannel,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PutOutNo",PutoutNo,false);
 			InputParamMap = this.SetInputPara(InputParamMap,"STerm",rs.getInt("STerm"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"AheadNum",rs.getInt("AheadNum"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayDate",rs.getString("PayDate"),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"Currency",loanbalance.getCurrency(),false);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductAccNo1","",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductAccNo2","",false);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayAmount1",PayAmount1,false);
 			// A row without a positive ActualAmount1 produces no bill, but its deduction row is
 			// still deleted below.
 			if(ActualAmount1>0)
 			{
 				MaxNo_Int = MaxNo_Int+1;
 				// The counter is advanced before use, so each bill gets the next unused suffix
 				// after the maximum found at the start.
 				String BillNo = StringDate+NumberTools.lPad(MaxNo_Int, 8, '0');//流水号分为两部分，流水的前八位为日期
 				String SerialNo = TransNo+BillNo;//步骤流水号
				double payamount2 = 0.0;
				double payamount3 = 0.0;
				// ActualAmount1 is spread over the row's actual amounts in this order: PayAmount1,
				// outer fine, inner fine, outer interest, inner interest, interest, overdue
				// principal. Each step takes at most that amount and passes the rest on, and
				// anything left after principal is dropped. Example: 100 against 30, 5, 10, 0, 20,
				// 25 and 50 gives 30, 5, 10, 0, 20, 25 and 10.
				double b_ActualPayAmount1 = ActualPayAmount1;
				double b_ActualOutInteFine = ActualOutInteFine;
				double b_ActualInnerInteFine = ActualInnerInteFine;
				double b_ActualOutInte = ActualOutInte;
				double b_ActualInnerInte = ActualInnerInte;
				double b_ActualInte = ActualInte;
				double b_ActualOverdueCorp = ActualOverdueCorp;
				
				//超出实收资金占用费的部分依次分摊到罚息、利息、逾期本金
				if(ActualAmount1 > b_ActualPayAmount1){
					payamount2 = ActualAmount1-b_ActualPayAmount1;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",b_ActualPayAmount1);
					b_ActualPayAmount1 = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",ActualAmount1);
					b_ActualPayAmount1 = b_ActualPayAmount1-ActualAmount1;
					payamount2 = 0;
				}
				if(payamount2>b_ActualOutInteFine){
					payamount3 = payamount2-b_ActualOutInteFine;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",b_ActualOutInteFine);
					b_ActualOutInteFine = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",payamount2);
					b_ActualOutInteFine = b_ActualOutInteFine-payamount2;
					payamount3 = 0;
				}
				if(payamount3>b_ActualInnerInteFine){
					payamount2 = payamount3-b_ActualInnerInteFine;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",b_ActualInnerInteFine);
					b_ActualInnerInteFine = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",payamount3);
					b_ActualInnerInteFine = b_ActualInnerInteFine-payamount3;
					payamount2 = 0;
				}
				if(payamount2>b_ActualOutInte){
					payamount3 = payamount2-b_ActualOutInte;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",b_ActualOutInte);
					b_ActualOutInte = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",payamount2);
					b_ActualOutInte = b_ActualOutInte-payamount2;
					payamount3 = 0;
				}
				if(payamount3>b_ActualInnerInte){
					payamount2 = payamount3-b_ActualInnerInte;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",b_ActualInnerInte);
					b_ActualInnerInte = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",payamount3);
					b_ActualInnerInte = b_ActualInnerInte-payamount3;
					payamount2 = 0;
				}
				if(payamount2>b_ActualInte){
					payamount3 = payamount2-b_ActualInte;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",b_ActualInte);
					b_ActualInte = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",payamount2);
					b_ActualInte = b_ActualInte-payamount2;
					payamount3 = 0;
				}
				if(payamount3>b_ActualOverdueCorp){
					payamount2 = payamount3-b_ActualOverdueCorp;
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",b_ActualOverdueCorp);
					b_ActualOverdueCorp = 0;
				}else{
					InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",payamount3);
					b_ActualOverdueCorp = b_ActualOverdueCorp-payamount3;
					payamount2 = 0;
				}

 				InputParamMap = this.SetInputPara(InputParamMap,"BillNo",BillNo,false);
 				InputParamMap = this.SetInputPara(InputParamMap,"SerialNo",SerialNo,false);
 				InputParamMap = this.SetInputPara(InputParamMap,"DeductAccNo",DeductAccNo,false);
 				// LoanBalance receives the normal plus overdue balance of the cached loan as it
 				// stands at this row.
 				InputParamMap = this.SetInputPara(InputParamMap,"LoanBalance",loanbalance.getNormalBalance()+loanbalance.getOverDueBalance(),false);
 				InputParamMap = this.SetInputPara(InputParamMap,"OverDueInte",rs.getDouble("OverDueInte"),false);
 				CalcLoanPay calcloanpay = new CalcLoanPay();
 				calcloanpay.CalcBackBill(InputParamMap,backbill);
				calcloanpay.CalcLoanBackStatus(InputParamMap,loanbackStatus);
				calcloanpay.CalcLoanBalance(InputParamMap,loanbalance);								//更新合同主信息			
				
		    	//进行资金往帐的冲记
				LedgerDeal(myBook,accBook,InputParamMap,register("LoanBalance",loanbalance).register("BackBill",backbill));	        
		        // On this path the bill insert, schedule update and loan update are queued after
		        // LedgerDeal, and the bill number is recorded for batchUpdateInteFine.
		        backbill.InsertBackBill();
		        loanbackStatus.UpdateSql();
		        loanbalance.UpdateLoanBalance();

	 			Billno_List.add(BillNo);
			    
	 			i_index += 1;
 			}
 			// The STerm and AheadNum used for the delete are read back from the map; AccountFlag
 			// comes from the deduction row.
 			deductdata.DeleteDeductData(PutoutNo,getIntInputPara(InputParamMap,"STerm"),getIntInputPara(InputParamMap,"AheadNum"),rs.getString("AccountFlag")); 
 			// i_index counts only the bills created, so 500 bills trigger a flush and commit;
 			// deletions for rows without a bill are carried along until then.
 			if(i_index >= MaxRecord){
 				i_index = 0; 	
 				backbill.executeBatch();
 				loanbackStatus.executeBatch();
 				loanbalance.executeBatch();
 				deductdata.executeBatch();
    		    myBook.executeBatch();          
    			accBook.executeBatch();
    			
 				backbill2.batchUpdateInteFine(Billno_List, conn);
				    			    
			    // Each commit makes the work so far permanent; the rollback in the catch below
			    // undoes only rows written since the last commit.
			    conn.commit();
			    Billno_List.clear();
			   
 			  }
  		// 进行循环处理－－－－－－－－－－－－－－－－－－循环结束
 		}
  	    // Final flush for the last partial group, followed by the last commit and the closing of
  	    // every statement.
  	    backbill.executeBatch();
  	    loanbackStatus.executeBatch();
		loanbalance.executeBatch();
	    deductdata.executeBatch();
	    myBook.executeBatch();          
		accBook.executeBatch();
		
		backbill2.batchUpdateInteFine(Billno_List, conn);
	    Billno_List.clear();	
	    conn.commit();
	    backbill.close();
	    backbill2.close();
	    loanbackStatus.close();
	    loanbalance.close();
	    deductdata.close();
	    myBook.close();
	    accBook.close();
		rs.close();
 	    cStmt1.close();
		cStmt2.close();
 		} catch (Exception E) {
            conn.rollback();
            throw(E);
        }
	}
	
	/**
	 * 批量代扣还款，处理还款日为AccDate的还款计划
	 * @param TransNo 扣款账务流水号
	 * @param AccDate 还款日期
	 * @param conn 数据库连接
	 */ 
	public void BatchPayAccLF(String TransNo,String AccDate,Connection conn) throws Exception 
	{	
		// Posts type 11 bills for schedule rows due on AccDate, for loans in status 0, 1 or 10
		// with TransModle 2 and a null commonflag. It uses the same bill numbering and 500-row
		// commits as BatchPayAcc, and makes a bill for each row whose PayAmount1 is positive.
		String StringDate = DateTools.getStringDate(AccDate);
		int MaxNo_Int = NumberTools.getMaxNo("Back_Bill", "BillNo", StringDate, 8, conn); //借据明细中使用的最大流水号,用于自增使用
		
		String PutoutNo_old = "";
		LedgerDetail myBook = new LedgerDetail();	
	 	LedgerGeneral accBook = new LedgerGeneral();
	 	
		BackBill backbill = new BackBill();  //给扣款描述存储还款流水
		BackBill backbill2 = new BackBill();
 		LoanBackStatus loanbackStatus = new LoanBackStatus(); //还款计划
 		LoanBalance loanbalance = new LoanBalance();
 		
 	 	//Batch Begin
 	 	int MaxRecord = 500;//最大处理数量
 	 	int i_index = 0;
 	 	ArrayList Billno_List = new ArrayList();

 		backbill.OpenInsertBackBill(conn);// 准备使用预处理方式插入内容(还款流水)
 		backbill2.OpenUpdateBackBill(conn);
		loanbackStatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
 		myBook.OpenInsertLedgerDetail(conn);
		accBook.OpenUpAndInLedgerGeneral(conn);
		
	 	// The loan lookup repeats the TransModle 2 filter; when it finds nothing, the object keeps
	 	// the previous loan's data.
	 	PreparedStatement cStmt1=conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
	 	PreparedStatement cStmt2=conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno"+
	 												   " and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? order by ls.putoutno,ls.sterm");
	 	cStmt2.setString(1, AccDate);
	 	ResultSet rs = cStmt2.executeQuery();
 		try {
 		// 进行循环处理－－－－－－－－－－－－－－－－－－循环开始   
 		while(rs.next())
 		{
 			String PutoutNo = rs.getString("PutOutNo");
 			// As in BatchPayAcc, caching the loan per PutOutNo means the rows must arrive grouped
 			// by loan; this query orders by loan to guarantee that.
 			if(PutoutNo_old.equals("") || !PutoutNo_old.equals(PutoutNo))
 			{
 				cStmt1.setString(1,PutoutNo);
 				ResultSet rs1= cStmt1.executeQuery();
 				if(rs1.next())
 				{
 					loanbalance.SetLoanBalance(rs1);
 				}
 	 	 		rs1.close();
 	 	 		PutoutNo_old = PutoutNo;
 			}
 			HashMap InputParamMap = new HashMap();
 			double PayOverdueCorp=rs.getDouble("PayOverdueCorp");
 			double ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
 			double PayInte = rs.getDouble("PayInte");
 			double ActualInte = rs.getDouble("ActualInte");
 			double PayInnerInte = rs.getDouble("PayInnerInte");
 			double ActualInnerInte = rs.getDouble("ActualInnerInte");
 			double PayOutInte = rs.getDouble("PayOutInte");
 			double ActualOutInte = rs.getDouble("ActualOutInte");
 			double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
 			double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
 			double PayOutInteFine = rs.getDouble("PayOutInteFine");
 			double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
 			double PayAmount1 = rs.getDouble("PayAmount1");
 			double ActualPayAmount1 = rs.getDouble("ActualPayAmount1");

 			InputParamMap = this.SetInputPara(InputParamMap,"LoanTerm",loanbalance.getLoanTerm());
 			InputParamMap = this.SetInputPara(InputParamMap,"BusinessType",loanbalance.getBusinessType());
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInte",PayInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInte",PayInnerInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInte",PayOutInte);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOverdueCorp",PayOverdueCorp);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayInnerInteFine",PayInnerInteFine);
 			InputParamMap = this.SetInputPara(InputParamMap,"PayOutInteFine",PayOutInteFine);
 			InputParamMap = this.SetInputPara(InputParamMap,"OrgID",loanbalance.getOrgID());
 			InputParamMap = this.SetInputPara(InputParamMap,"GracePeriod",loanbalance.getGracePeriod());
 			InputParamMap = this.SetInputPara(InputParamMap,"TransNo",TransNo);
 			InputParamMap = this.SetInputPara(InputParamMap,"BillType","11");
 			InputParamMap = this.SetInputPara(InputParamMap,"AccDate",AccDate);
 			InputParamMap = this.SetInputPara(InputParamMap,"DeductType","B");
 			InputParamMap = this.SetInputPara(InputParamMap,"PutOutNo",PutoutNo);
 			InputParamMap = this.SetInputPara(InputParamMap,"STerm",rs.getInt("STerm"));
 			InputParamMap = this.SetInputPara(InputParamMap,"AheadNum",rs.getInt("AheadNum"));
 			InputParamMap = this.SetInputPara(InputParamMap,"PayDate",rs.getString("PayDate"));
 			InputParamMap = this.SetInputPara(InputParamMap,"Currency",loanbalance.getCurrency());
 			InputParamMap = this.SetInputPara(InputParamMap,"PayAmount1",PayAmount1);
 			InputParamMap = this.SetInputPara(InputParamMap,"BankCodeNo",loanbalance.getBankCodeNo());
 			InputParamMap = this.SetInputPara(InputParamMap,"CustomerType",loanbalance.getCustomerType());//客户类型
 			InputParamMap = this.SetInputPara(InputParamMap,"SendDate",StringFunction.getTodayNow());//发送日期
 			
 			//计算融E联剩余期次的保理服务费
 			double avgFeeAmt = 0d;
 			// For the listed bank code with business type 1010160, AvgFeeAmt spreads the 240101001
 			// balance over the remaining terms. Example: 600 with CTerm 12 and STerm 9 gives 200.
 			// With no remaining terms it stays 0, so there is no division by zero.
 			if("RL20150105000002".equals(loanbalance.getBankCodeNo())&&"1010160".equals(loanbalance.getBusinessType()))
 			{
 				Map _balance = LedgerGeneral.getBalance(loanbalance.getPutOutNo(), conn);//获取借据当前余额
 				double FeeAmt =NumberTools.toDouble(((Double)_balance.get("240101001")).doubleValue());
 				
 				int ynumT = loanbalance.getCTerm()-rs.getInt("STerm");//剩余期次
 				if(loanbalance.getBusinessType().equals("1010160")&&ynumT!=0)
 				{
 					avgFeeAmt = FeeAmt/ynumT;
 				}
 			}
 			InputParamMap = this.SetInputPara(InputParamMap,"AvgFeeAmt",avgFeeAmt);
 			
 			if(PayAmount1 > 0)
 			{
 				MaxNo_Int = MaxNo_Int+1;
 				String BillNo = StringDate+NumberTools.lPad(MaxNo_Int, 8, '0');//流水号分为两部分，流水的前八位为日期
 				String SerialNo = TransNo+BillNo;//步骤流水号
				double payamount2 = 0.0;
				double payamount3 = 0.0;
				// The cascade starts from PayAmount1 rather than a received amount. Whatever
				// exceeds the row's paid PayAmount1 flows on through the fines, interest and
				// principal already paid on the row, in the same order as in BatchPayAcc.
				double b_ActualPayAmount1 = ActualPayAmount1;
				double b_ActualOutInteFine = ActualOutInteFine;
				double b_ActualInnerInteFine = ActualInnerInteFine;
				double b_ActualOutInte = ActualOutInte;
				double b_ActualInnerInte = ActualInnerInte;
				double b_ActualInte = ActualInte;
				double b_ActualOverdueCorp = ActualOverdueCorp;
								
				//超出实收资金占用费的部分依次分摊到罚息、利息、逾期本金
											if(PayAmount1 > b_ActualPayAmount1){//应收大于实收
												payamount2 = PayAmount1-b_ActualPayAmount1;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",b_ActualPayAmount1);				
												b_ActualPayAmount1 = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualPayAmount1",PayAmount1);
												b_ActualPayAmount1 = b_ActualPayAmount1-PayAmount1;
												payamount2 = 0;
											}
											if(payamount2>b_ActualOutInteFine){
												payamount3 = payamount2-b_ActualOutInteFine;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",b_ActualOutInteFine);				
												b_ActualOutInteFine = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInteFine",payamount2);
												b_ActualOutInteFine = b_ActualOutInteFine-payamount2;
												payamount3 = 0;
											}			
											if(payamount3>b_ActualInnerInteFine){
												payamount2 = payamount3-b_ActualInnerInteFine;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",b_ActualInnerInteFine);				
												b_ActualInnerInteFine = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInteFine",payamount3);
												b_ActualInnerInteFine = b_ActualInnerInteFine-payamount3;
												payamount2 = 0;
											}
											if(payamount2>b_ActualOutInte){
												payamount3 = payamount2-b_ActualOutInte;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",b_ActualOutInte);				
												b_ActualOutInte = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOutInte",payamount2);
												b_ActualOutInte = b_ActualOutInte-payamount2;
												payamount3 = 0;
											}
											if(payamount3>b_ActualInnerInte){
												payamount2 = payamount3-b_ActualInnerInte;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",b_ActualInnerInte);				
												b_ActualInnerInte = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInnerInte",payamount3);
												b_ActualInnerInte = b_ActualInnerInte-payamount3;
												payamount2 = 0;
											}
											if(payamount2>b_ActualInte){
												payamount3 = payamount2-b_ActualInte;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",b_ActualInte);				
												b_ActualInte = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualInte",payamount2);
												b_ActualInte = b_ActualInte-payamount2;
												payamount3 = 0;
											}
											if(payamount3>b_ActualOverdueCorp){
												payamount2 = payamount3-b_ActualOverdueCorp;
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",b_ActualOverdueCorp);				
												b_ActualOverdueCorp = 0;
											}else{
												InputParamMap = this.SetInputPara(InputParamMap,"ActualOverdueCorp",payamount3);
												b_ActualOverdueCorp = b_ActualOverdueCorp-payamount3;
												payamount2 = 0;
											}	
 				InputParamMap = this.SetInputPara(InputParamMap,"BillNo",BillNo);
 				InputParamMap = this.SetInputPara(InputParamMap,"SerialNo",SerialNo);
				// No CalcLoanBackStatus runs on this path; the schedule update is still queued
				// right after the bill insert.
				CalcLoanPay calcloanpay = new CalcLoanPay();
				calcloanpay.CalcBackBill(InputParamMap,backbill);
				calcloanpay.CalcLoanBalance(InputParamMap,loanbalance);								//更新合同主信息

		    	//进行资金往帐的冲记
				LedgerDeal(myBook,accBook,InputParamMap,register("LoanBalance",loanbalance).register("BackBill",backbill));	        
		        backbill.InsertBackBill();
		        loanbackStatus.UpdateSql(); 		        												// 更新分期计划
		        loanbalance.UpdateLoanBalance();												// 更新合同信息
		        Billno_List.add(BillNo);
			    
		 		i_index += 1;
			}
	        
 			if(i_index >= MaxRecord){
 				i_index = 0; 	
 				backbill.executeBatch();
 				loanbackStatus.executeBatch();
	    		loanbalance.executeBatch();
    		    myBook.executeBatch();          
    			accBook.executeBatch();
    			
 				backbill2.batchUpdateInteFine(Billno_List, conn);
				    			    
			    conn.commit();
			    Billno_List.clear();
  			  }
  		// 进行循环处理－－－－－－－－－－－－－－－－－－循环结束
 		}
  	    backbill.executeBatch();
  	    loanbackStatus.executeBatch();
		loanbalance.executeBatch();
	    myBook.executeBatch();          
		accBook.executeBatch();
		backbill2.batchUpdateInteFine(Billno_List, conn);
	    Billno_List.clear();	
	    conn.commit();
	    backbill.close();
	    backbill2.close();
	    loanbackStatus.close();
	    loanbalance.close();
	    myBook.close();
	    accBook.close();
		rs.close();
 	    cStmt1.close();
		cStmt2.close();
 		} catch (Exception E) {
            conn.rollback();
            throw(E);
        }
	}



    /**
     * Posts one type 11 bill per schedule row for a single loan and term taken from inputPara
     * (keys Sterm, TranSchannel and ACCDATE). Only TransModle 3 or 4 loans in status 0 or 1 with a
     * null commonflag qualify. Each bill carries the row's dc principal, interest, fine, date and
     * status values, and the schedule and loan updates are queued with it.
     */
    public void BatchPayAccSZ(String transno, String putOutNo, HashMap<String, String> inputPara, String transcode, Connection conn) throws Exception {

        String sterm = DataConvert.toString(inputPara.get("Sterm"));
        String TranSchannel = DataConvert.toString(inputPara.get("TranSchannel"));
        String bizdate = DataConvert.toString(inputPara.get("ACCDATE"));
        String paydate = DateTools.getStringDate(bizdate);
        //初始化结果流水号
        int maxno = NumberTools.getMaxNo("Back_Bill", "BillNo", paydate, 8, conn);
        HashMap para;
        int countrow = 0;
        LedgerDetail ledgerdetail = new LedgerDetail();
        LedgerGeneral ledgergeneral = new LedgerGeneral();
        BackBill billbean = new BackBill();
        LoanBackStatus loanbackstatus = new LoanBackStatus();
        LoanBalance balance = new LoanBalance();
        billbean.OpenInsertBackBill(conn);
        loanbackstatus.OpenUpdateSql(conn);
        //更新贷款台账
        balance.OpenUpdateLoanBalance(conn);
        ledgerdetail.OpenInsertLedgerDetail(conn);
        ledgergeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");

        ps2.setString(1, sterm);
        ps2.setString(2, putOutNo);
        ResultSet rs = ps2.executeQuery();
        try {
            while (rs.next()) {
                //给BackBill主键赋值
                String putoutno = rs.getString("PutOutNo");
                ps.setString(1, putoutno);
                ResultSet balrs = ps.executeQuery();
                if (balrs.next()) {
                    balance.SetLoanBalance(balrs);
                }
                balrs.close();

                maxno++;
                // Bill numbers are the ACCDATE string as converted by getStringDate plus an
                // 8-digit counter after the current maximum; SerialNo prefixes the transaction
                // number.
                String billno = paydate + NumberTools.lPad(maxno, 8, '0');
                String serialno = transno + billno;
                para = new HashMap<String, AttributeField>();
                para = SetInputPara(para, "BillNo", billno);
                para = SetInputPara(para, "SerialNo", serialno);
                para = SetInputPara(para, "LoanTerm", balance.getLoanTerm());
                para = SetInputPara(para, "BusinessType", balance.getBusinessType());
                para = SetInputPara(para, "OrgID", balance.getOrgID());
                para = SetInputPara(para, "GracePeriod", balance.getGracePeriod());
                para = SetInputPara(para, "TransNo", transno);
                para = SetInputPara(para, "BillType", "11");
                para = SetInputPara(para, "AccDate", bizdate);
                para = SetInputPara(para, "DeductType", "B");
                para = SetInputPara(para, "PutOutNo", putoutno);
                para = SetInputPara(para, "STerm", rs.getInt("STerm"));
                para = SetInputPara(para, "AheadNum", rs.getInt("AheadNum"));
                para = SetInputPara(para, "PayDate", rs.getString("PayDate"));
                para = SetInputPara(para, "Currency", balance.getCurrency());
                para = SetInputPara(para, "BankCodeNo", balance.getBankCodeNo());
                para = SetInputPara(para, "CustomerType", balance.getCustomerType());
                para = SetInputPara(para, "SendDate", StringFunction.getTodayNow());
                //偿付的逾期本金
                para = SetInputPara(para, "dcPayCorp", rs.getDouble("dcPayCorp"));
                //对应本金实际发生数
                para = SetInputPara(para, "dcActualCorp", rs.getDouble("dcActualCorp"));
                //偿付的逾期利息
                para = SetInputPara(para, "dcPayInte", rs.getDouble("dcPayInte"));
                //对应利息实际发生数
                para = SetInputPara(para, "dcActualInte", rs.getDouble("dcActualInte"));
                //偿付本金内罚
                para = SetInputPara(para, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
                //对应内罚实际发生数
                para = SetInputPara(para, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
                //挂账外罚
                para = SetInputPara(para, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
                //对应外罚实际发生
                para = SetInputPara(para, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
                //挂账时点
                para = SetInputPara(para, "dcPayDate", rs.getString("dcPayDate"));
                //挂账状态
                para = SetInputPara(para, "dcStatus", rs.getString("dcStatus"));
                para = SetInputPara(para, "TranSchannel", TranSchannel);
                //计算本金、利息、费用到BackBill
                CalcLoanPay calcloanpay = new CalcLoanPay();
                calcloanpay.CalcBackBill(para, billbean);
                //记录台账贷款台账信息
                LedgerDeal(ledgerdetail, ledgergeneral, para, register("LoanBalance", balance )
                        .register("BackBill", billbean));
                billbean.InsertBackBill();
                loanbackstatus.UpdateSql();
                balance.UpdateLoanBalance();
                countrow++;
                if (countrow >= 500) {
                    countrow = 0;
                    billbean.executeBatch();
                    loanbackstatus.executeBatch();
                    balance.executeBatch();
                    ledgerdetail.executeBatch();
                    ledgergeneral.executeBatch();
                    conn.commit();
                }
            }
            billbean.executeBatch();
            loanbackstatus.executeBatch();
            balance.executeBatch();
            ledgerdetail.executeBatch();
            ledgergeneral.executeBatch();
            // The final flush and commit run even when no row matched. Any failure rolls back the
            // work since the last commit and is rethrown.
            conn.commit();
            billbean.close();
            loanbackstatus.close();
            balance.close();
            ledgerdetail.close();
            ledgergeneral.close();
            rs.close();
            ps.close();
            ps2.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Uses the same selection and numbering as BatchPayAccSZ but writes type 04 bills and adds
     * PayCorpInte. The general ledger is opened with the update statement only, and only the bill
     * insert and the ledger postings are queued, not schedule or loan updates.
     */
    public void IRRBatchPayAccSZ(String transno, String putOutNo, HashMap<String, String> inputPara, String transcode, Connection conn) throws Exception {
        String sterm = DataConvert.toString(inputPara.get("Sterm"));
        String TranSchannel
                = DataConvert.toString(inputPara.get("TranSchannel"));
        //取参数——交易日期
        String bizdate
                = DataConvert.toString(inputPara.get("ACCDATE"));

        String paydate = DateTools.getStringDate(bizdate);
        //初始化结果流水号
        int maxno
                = NumberTools.getMaxNo("Back_Bill", "BillNo", paydate, 8, conn);
        HashMap para;
        int countrow = 0;
        LedgerDetail ledgerdetail = new LedgerDetail();
        LedgerGeneral ledgergeneral = new LedgerGeneral();
        BackBill billbean = new BackBill();
        LoanBackStatus loanbackstatus = new LoanBackStatus();
        //贷款台账对象
        LoanBalance balance = new LoanBalance();
        //打开批量入还款单表
        billbean.OpenInsertBackBill(conn);
        //打开还款计划还款状态
        loanbackstatus.OpenUpdateSql(conn);
        //更新贷款台账
        balance.OpenUpdateLoanBalance(conn);
        //打开明细账表
        ledgerdetail.OpenInsertLedgerDetail(conn);
        //打开总帐表
        ledgergeneral.OpenUpdateLedgerGeneral(conn);
        PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");

        ps2.setString(1, sterm);
        ps2.setString(2, putOutNo);
        ResultSet rs = ps2.executeQuery();
        try {
            while (rs.next()) {
                //给BackBill主键赋值
                String putoutno
                        = rs.getString("PutOutNo");
                ps.setString(1, putoutno);
                ResultSet balrs = ps.executeQuery();
                if (balrs.next()) {
                    balance.SetLoanBalance(balrs);
                }

                balrs.close();

                maxno++;

                String billno = paydate + NumberTools.lPad(maxno, 8, '0');
                String serialno = transno + billno;

                para
                        = new HashMap<String, AttributeField>();
                para
                        = SetInputPara(para, "BillNo", billno);
                para
                        = SetInputPara(para, "SerialNo", serialno);

                para
                        = SetInputPara(para, "LoanTerm", balance.getLoanTerm());

                para
                        = SetInputPara(para, "BusinessType", balance.getBusinessType());

                para
                        = SetInputPara(para, "OrgID", balance.getOrgID());

                para
                        = SetInputPara(para, "GracePeriod", balance.getGracePeriod());

                para
                        = SetInputPara(para, "TransNo", transno);

                para
                        = SetInputPara(para, "BillType", "04");

                para
                        = SetInputPara(para, "AccDate", bizdate);

                para
                        = SetInputPara(para, "DeductType", "B");

                para
                        = SetInputPara(para, "PutOutNo", putoutno);
                //期次
                para
                        = SetInputPara(para, "STerm", rs.getInt("STerm"));
                //提前还款期次
                para
                        = SetInputPara(para, "AheadNum", rs.getInt("AheadNum"));
                //还款日期
                para
                        = SetInputPara(para, "PayDate", rs.getString("PayDate"));
                //币种
                para
                        = SetInputPara(para, "Currency", balance.getCurrency());
                //银行内码
                para
                        = SetInputPara(para, "BankCodeNo", balance.getBankCodeNo());
                //客户类型
                para
                        = SetInputPara(para, "CustomerType", balance.getCustomerType());

                //发送时间
                para
                        = SetInputPara(para, "SendDate", StringFunction.getTodayNow());

                //偿付的逾期本金
                para
                        = SetInputPara(para, "dcPayCorp", rs.getDouble("dcPayCorp"));
                //对应本金实际发生数
                para
                        = SetInputPara(para, "dcActualCorp", rs.getDouble("dcActualCorp"));
                //偿付的逾期利息
                para
                        = SetInputPara(para, "dcPayInte", rs.getDouble("dcPayInte"));
                //对应利息实际发生数
                para
                        = SetInputPara(para, "dcActualInte", rs.getDouble("dcActualInte"));
                //偿付本金内罚
                para
                        = SetInputPara(para, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
                //对应内罚实际发生数
                para
                        = SetInputPara(para, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
                //挂账外罚
                para
                        = SetInputPara(para, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
                //对应外罚实际发生
                para
                        = SetInputPara(para, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
                //挂账时点
                para
                        = SetInputPara(para, "dcPayDate", rs.getString("dcPayDate"));
                //挂账状态
                para
                        = SetInputPara(para, "dcStatus", rs.getString("dcStatus"));

                para
                        = SetInputPara(para, "TranSchannel", TranSchannel);
                //偿付的本息合计金额
                para
                        = SetInputPara(para, "PayCorpInte", rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));

                //计算本金、利息、费用到BackBill
                CalcLoanPay calcloanpay = new CalcLoanPay();

                // PayCorpInte sums the row's scheduled dc principal and dc interest; 800 and 40
                // give 840.
                calcloanpay.CalcBackBill(para, billbean);
                //记录台账贷款台账信息
                LedgerDeal(ledgerdetail, ledgergeneral, para, register("LoanBalance", balance )
                        .register("BackBill", billbean));

                billbean.InsertBackBill();

                countrow++;
                if (countrow >= 500) {
                    countrow = 0;
                    billbean.executeBatch();
                    loanbackstatus.executeBatch();
                    balance.executeBatch();
                    ledgerdetail.executeBatch();
                    ledgergeneral.executeBatch();
                    conn.commit();
                }
            }
            billbean.executeBatch();
            loanbackstatus.executeBatch();
            balance.executeBatch();
            ledgerdetail.executeBatch();
            ledgergeneral.executeBatch();
            conn.commit();
            billbean.close();
            loanbackstatus.close();
            balance.close();
            ledgerdetail.close();
            ledgergeneral.close();
            rs.close();
            ps.close();
            ps2.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Posts a type 02 accrual bill for each schedule term due the day after the given date that is
     * not paid off and has no type 02 bill in status 1 yet, so a rerun skips terms already done.
     * Fee accruals come from the term row. They are zeroed when the loan's oldest unpaid term lies
     * more days back than the bank's threshold.
     */
    public void BatchPayAvgLF(String transno, String date, Connection conn) throws Exception {

        String bizdate = date;                                                   //取参数——业务日期
        String paydate = DateTools.getStringDate(date);
        // planterm, the day after the given date, is both the due date selected and the bill's
        // PayDate; AccDate stays the given date.
        String planterm = DateTools.getRelativeDate(date, "D", 1);
        HashMap para;

        LedgerDetail ledgerdetail = new LedgerDetail();
        LedgerGeneral ledgergeneral = new LedgerGeneral();
        BackBill billbean = new BackBill();
        LoanBackStatus loanbackstatus = new LoanBackStatus();
        LoanBalance balance = new LoanBalance();
        billbean.OpenInsertBackBill(conn);
        loanbackstatus.OpenUpdateSql(conn);
        //更新贷款台账
        balance.OpenUpdateLoanBalance(conn);
        ledgerdetail.OpenInsertLedgerDetail(conn);
        ledgergeneral.OpenUpAndInLedgerGeneral(conn);
        String sql2_1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        PreparedStatement ps = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
        ps.setString(1, planterm);
        ResultSet rs = ps.executeQuery();
        PreparedStatement ps2;
        // Counts every row read; a flush and commit run each time the count reaches a multiple of
        // 500.
        int countNotPayOff = 0;
        GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
        try {
            while (rs.next()) {
                countNotPayOff++;
                String paydate2 = "";
                // Earliest unpaid due date of the loan up to planterm; when there is none,
                // planterm itself is used, making interval 0.
                ps2 = conn.prepareStatement(sql2_1);
                ps2.setString(1, rs.getString("putoutno"));
                ps2.setString(2, planterm);
                ResultSet rs2 = ps2.executeQuery();
                if (rs2.next()) {
                    paydate2 = DataConvert.toString(rs2.getString("PayDate"));
                }
                rs2.close();
                ps2.close();
                if (paydate2 == "") {
                    paydate2 = planterm;
                }
                int interval = DateTools.getDays(paydate2, planterm);
                balance.SetLoanBalance(rs.getString("putoutno"), conn);
                String putoutno = rs.getString("putoutno");
                rs.getString("bankcodeno");
                rs.getString("businesstype");
                rs.getString("orgid");

                int sTerm = rs.getInt("sterm");
                int aheadnum = rs.getInt("aheadnum");
                rs.getDouble("cashflow");
                double confDefeInte = rs.getDouble("feedeferredvalue");
                double dcFeeInte = rs.getDouble("feeinte");
                double dcConfeInte = rs.getDouble("confee");
                double dcTotalInte = rs.getDouble("payinte");
                double payOverdueCorp = rs.getDouble("payoverduecorp");

                para = new HashMap<String, AttributeField>();
                para = SetInputPara(para, "LoanTerm", balance.getLoanTerm());
                para = SetInputPara(para, "BusinessType", balance.getBusinessType());
                para = SetInputPara(para, "OrgID", balance.getOrgID());
                para = SetInputPara(para, "GracePeriod", balance.getGracePeriod());
                para = SetInputPara(para, "TransNo", transno);
                para = SetInputPara(para, "BillType", "02");
                para = SetInputPara(para, "AccDate", bizdate);
                para = SetInputPara(para, "DeductType", "B");

                para = SetInputPara(para, "PutOutNo", putoutno);
                //期次
                para = SetInputPara(para, "STerm", sTerm);
                //提前还款期次
                para = SetInputPara(para, "AheadNum", aheadnum);
                //还款日期
                para = SetInputPara(para, "PayDate", planterm);
                //币种
                para = SetInputPara(para, "Currency", balance.getCurrency());
                //银行内码
                para = SetInputPara(para, "BankCodeNo", balance.getBankCodeNo());
                //客户类型
                para = SetInputPara(para, "CustomerType", balance.getCustomerType());
                //发送时间
                para = SetInputPara(para, "SendDate", StringFunction.getTodayNow());
                para = SetInputPara(para, "MonyInte", NumberTools.round(confDefeInte, 2));

                para = SetInputPara(para, "PayMonyInte", NumberTools.round(dcFeeInte, 2));
                para = SetInputPara(para, "ConFeeInte", NumberTools.round(dcConfeInte, 2));
                para = SetInputPara(para, "TopBusinessType", balance.getTopBusinessType());
                // PayCorpInte is the term's scheduled overdue principal plus interest for
                // TransModle 2, 3 or 4, and 0 for any other mode.
                if ("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())) {
                    //偿付的已转逾期本息
                    para = SetInputPara(para, "PayCorpInte", payOverdueCorp + dcTotalInte);
                } else {
                    para = SetInputPara(para, "PayCorpInte", 0);
                }
                //生成批次流水号
                String billno = transno + paydate + balance.getPutOutNo();
                // The bill number joins the transaction number, the converted date string and the
                // loan number, so one loan gets one bill per transaction and date. SerialNo
                // prefixes the transaction number once more.
                String serialno = transno + billno;
                para = SetInputPara(para, "BillNo", billno);
                para = SetInputPara(para, "SerialNo", serialno);
                //计算本金、利息、费用到BackBill
                CalcLoanPay calcloanpay = new CalcLoanPay();
                // CalcBackBill is called before the threshold check, so the zeros set below enter
                // the map after it has been given to CalcBackBill but before LedgerDeal.
                calcloanpay.CalcBackBill(para, billbean);
                int notCalInterestDays = getLedgerDetailList.getNotCalInte(balance.getBankCodeNo(), conn);
                // Example: a threshold of 90 with the oldest unpaid term 100 days before planterm
                // zeroes the three accrual fields.
                if (interval > notCalInterestDays) {
                    // 超过不计息天数时，不再计提利息和费用
                    para = SetInputPara(para, "MonyInte", 0);
                    para = SetInputPara(para, "PayMonyInte", 0);
                    para = SetInputPara(para, "ConFeeInte", 0);
                }
                //记录台账贷款台账信息
                LedgerDeal(ledgerdetail, ledgergeneral, para, register("LoanBalance", balance )
                        .register("BackBill", billbean));
                billbean.InsertBackBill();
                if (countNotPayOff % 500 == 0) {
                    billbean.executeBatch();
                    ledgerdetail.executeBatch();
                    ledgergeneral.executeBatch();
                    conn.commit();
                    System.out.println("已处理" + countNotPayOff + "笔");
                }
            }
            billbean.executeBatch();
            ledgerdetail.executeBatch();
            ledgergeneral.executeBatch();
            conn.commit();
            billbean.close();
            loanbackstatus.close();
            balance.close();
            ledgerdetail.close();
            ledgergeneral.close();
            rs.close();
            ps.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }



		/**
		 * 批量还款
		 * @param AccDate 还款日期
		 * @throws Exception 
		 */
		public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String AccDate,Connection Conn) throws Exception {
			// Posts one unpaid bill, found only if its loan has the given bank code, after the
			// duplicate check. It updates the bill in place, recalculates the schedule and loan,
			// posts ledger entries and refreshes the general ledger, without committing.
			ResultSet rs = null;
			PreparedStatement ps = null;
			String psSql="";
			LedgerDetail LD = new LedgerDetail();
			LedgerGeneral LG = new LedgerGeneral();
			LoanBalance LB = new LoanBalance();
			BackBill BB = new BackBill();
			LoanBackStatus LBS = new LoanBackStatus();
			BB.OpenUpdateBackBill(Conn);
			LBS.OpenUpdateSql(Conn);
			LB.OpenUpdateLoanBalance(Conn);
			LD.OpenInsertLedgerDetail(Conn);
			LG.OpenUpAndInLedgerGeneral(Conn);
			psSql="Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate," +
							"bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte," +
							"bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte," +
							"bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte," +
							"bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine," +
							"bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate," +
							"bb.PayMoney,bb.ActualPayMoney "+
					   "FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'";
			ps=Conn.prepareStatement(psSql);
			ps.setString(1, BankCodeNo);
			ps.setString(2, BillNo);
			rs=ps.executeQuery();
			if(rs.next()){
					if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
							rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),Conn)){
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
				/******************************** 赋查询值 ********************************/
				String SerialNo=TransNo+BillNo;
				HashMap<String,AttributeField> InputParaValue = new HashMap<String,AttributeField>();
				InputParaValue = SetInputPara(InputParaValue, "TransNo", TransNo);
				InputParaValue = SetInputPara(InputParaValue, "BillNo", BillNo);
				InputParaValue = SetInputPara(InputParaValue, "SerialNo", SerialNo);
				InputParaValue = SetInputPara(InputParaValue, "AccDate", rs.getString("AccDate"));
				InputParaValue = SetInputPara(InputParaValue, "DeductType", "S");
				InputParaValue = SetInputPara(InputParaValue, "PutOutNo", rs.getString("PutOutNo"));
				InputParaValue = SetInputPara(InputParaValue, "STerm", rs.getInt("STerm"));
				InputParaValue = SetInputPara(InputParaValue, "AheadNum", rs.getInt("AheadNum"));
				InputParaValue = SetInputPara(InputParaValue, "BillType", rs.getString("BillType"));
				InputParaValue = SetInputPara(InputParaValue, "PayDate", rs.getString("PayDate"));
				LB.SetLoanBalance(getStringInputPara(InputParaValue, "PutOutNo"),Conn);
				InputParaValue = SetInputPara(InputParaValue, "Currency", LB.getCurrency());
				InputParaValue = SetInputPara(InputParaValue, "OrgID", LB.getOrgID());
				InputParaValue = SetInputPara(InputParaValue, "LoanTerm", LB.getLoanTerm());
				InputParaValue = SetInputPara(InputParaValue, "BusinessType", LB.getBusinessType());
				InputParaValue = SetInputPara(InputParaValue, "GracePeriod", LB.getGracePeriod());
				InputParaValue = SetInputPara(InputParaValue, "PayInte", rs.getDouble("PayInte"));
				InputParaValue = SetInputPara(InputParaValue, "ActualInte", rs.getDouble("ActualInte"));
				InputParaValue = SetInputPara(InputParaValue, "PayInnerInte", rs.getDouble("PayInnerInte"));
				InputParaValue = SetInputPara(InputParaValue, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
				InputParaValue = SetInputPara(InputParaValue, "PayOutInte", rs.getDouble("PayOutInte"));
				InputParaValue = SetInputPara(InputParaValue, "ActualOutInte", rs.getDouble("ActualOutInte"));
				InputParaValue = SetInputPara(InputParaValue, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
				InputParaValue = SetInputPara(InputParaValue, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
				InputParaValue = SetInputPara(InputParaValue, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
				InputParaValue = SetInputPara(InputParaValue, "PayAmount1", rs.getDouble("PayAmount1"));
				InputParaValue = SetInputPara(InputParaValue, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
				// PayMoney and ActualPayMoney both take the loan's PayMoney rather than the bill's
				// columns.
				InputParaValue = SetInputPara(InputParaValue, "PayMoney", LB.getPayMoney());
				InputParaValue = SetInputPara(InputParaValue, "ActualPayMoney", LB.getPayMoney());
				InputParaValue = SetInputPara(InputParaValue, "TopBusinessType", LB.getTopBusinessType());
				InputParaValue = SetInputPara(InputParaValue, "BankCodeNo", LB.getBankCodeNo());
				InputParaValue = SetInputPara(InputParaValue, "CustomerType", LB.getCustomerType());
				/******************************** 计算 ********************************/
				CalcLoanPay CalcLP = new CalcLoanPay();
				CalcLP.CalcBackBill(InputParaValue,BB);
				CalcLP.CalcLoanBackStatus(InputParaValue,LBS);
				CalcLP.CalcLoanBalance(InputParaValue,LB);
				/******************************** 更新 ********************************/
				LBS.UpdateSql();
				// Writes are queued schedule, bill, loan before LedgerDeal, and the batches are
				// sent before HandLedgerGeneral.
				BB.UpdateBackBill();
				LB.UpdateLoanBalance();
				/******************************** 处理分类科目 ********************************/
				LedgerDeal(LD,LG,InputParaValue,register("LoanBalance",LB).register("BackBill",BB));
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(InputParaValue,"PutOutNo"),Conn);
				// Only transaction 2401 runs CalcLoanPay2.LoanBackStatus afterwards.
				if (TransNo.equals("2401")){
					CalcLoanPay2 cl2=new CalcLoanPay2();
					cl2.LoanBackStatus(InputParaValue, Conn);
				}
				/******************************** 还款完毕 ********************************/	
				}
			BB.close();
			LBS.close();
			LB.close();
			LD.close();
			LG.close();
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	
		/**
		 * 批量冲正到期还款
		 * @param TransNo
		 * @param AccDate
		 * @param Conn
		 * @throws Exception 
		 */
		public void BatchRushPayAcc(String TransNo,String AccDate,Connection Conn) throws Exception {
			// Applies fund-transfer amounts recorded in GJJ_CTOB on AccDate to the linked loans'
			// unpaid terms, oldest first. It posts a type 22 bill for each term touched and adds
			// the amount used to GJJ_CTOB.useAmt. Loans are matched through getLoanNo and
			// getGjjLoanNo in two modes, and each GJJ row offers only the part of its amount not
			// yet used.
			String day = null;
			day = DateTools.getStringDate(AccDate);
			// Bill numbers again combine the date string with a counter that starts after the
			// current maximum.
			int maxSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", day, 8,Conn);
			String SerialNo = "",LedgerNo = "",BankFlag="",PutOutNo1="";
			ArrayList BillNos = new ArrayList();
			int count=0;
			LedgerDetail LD = new LedgerDetail();
			LedgerGeneral LG = new LedgerGeneral();
			BackBill BB = new BackBill();
			BackBill BBUP = new BackBill();
			LoanBackStatus LBS = new LoanBackStatus();
			LoanBalance LB = new LoanBalance();
			BB.OpenInsertBackBill(Conn);
			BBUP.OpenUpdateBackBill(Conn);
			LBS.OpenUpdateSql(Conn);
			LB.OpenUpdateLoanBalance(Conn);
			LD.OpenInsertLedgerDetail(Conn);
			LG.OpenUpAndInLedgerGeneral(Conn);
			
			PreparedStatement ps2=Conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
			// A useAmt update is added to a JDBC batch for each GJJ row and is sent together with
			// the other writers.
			PreparedStatement ps1 = Conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
			// Unpaid terms due on or before the loan's CalcDayInteDate, in term and prepayment
			// order, so older terms are paid first.
			PreparedStatement ps3=Conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
					+"ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,"
					+"ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine," +
							"ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  "
					+ "from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate "
					+ " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
				PreparedStatement ps5 = Conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB"
						+"  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') "
						+ "union all  "
						+"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "
						+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");
				ps5.setString(1, AccDate);
				ps5.setString(2, AccDate);
				ResultSet rs5 = ps5.executeQuery();
				try {
					//1.准备填入变量 *****************************//
					while(rs5.next()){
						String PutOutNo=rs5.getString("PutOutNo");
						// Loan cache keyed on the last loan number. The union query has no ORDER
						// BY, so a loan that appears again after another loan is simply reloaded.
						if(PutOutNo1.equals("")||!PutOutNo1.equals(PutOutNo)){
							ps2.setString(1, PutOutNo);
							ResultSet rs2=ps2.executeQuery();
							if(rs2.next()){
								LB.SetLoanBalance(rs2);
							}
							rs2.close();
							PutOutNo1=PutOutNo;
							}
						
					//2.放款金额
					double PayAmt = rs5.getDouble("PayAmt");
					// Rows whose unused amount is zero or negative are skipped.
					if(PayAmt<=0) continue;
					ps3.setString(1, PutOutNo);
					ResultSet rs3=ps3.executeQuery();
					// The term loop stops when the amount reaches exactly 0 or the terms run out;
					// any leftover stays unused and is left out of useAmt.
					while(rs3.next()&&PayAmt!=0){
						//用  实际罚息达到 应该罚息的 循环算法
						double PayCurrentCorp = rs3.getDouble("PayCurrentCorp")-rs3.getDouble("ActualCurrentCorp");
						double PayDefaultCorp = rs3.getDouble("PayDefaultCorp")-rs3.getDouble("ActualDefaultCorp");
						double PayOverdueCorp = rs3.getDouble("PayOverdueCorp")-rs3.getDouble("ActualOverdueCorp");
						double PayInte = rs3.getDouble("PayInte")-rs3.getDouble("ActualInte");
						double PayInnerInte = rs3.getDouble("PayInnerInte")-rs3.getDouble("ActualInnerInte");
						double PayOutInte = rs3.getDouble("PayOutInte")-rs3.getDouble("ActualOutInte");
						double PayInnerInteFine = rs3.getDouble("PayInnerInteFine")-rs3.getDouble("ActualInnerInteFine");
						double PayOutInteFine = rs3.getDouble("PayOutInteFine")-rs3.getDouble("ActualOutInteFine");
						double ActualOutInteFine = 0;
						double ActualInnerInteFine = 0;
						double ActualOutInte = 0;
						double ActualInnerInte = 0;
						double ActualInte = 0;
						double ActualOverdueCorp = 0;
						double ActualDefaultCorp = 0;
						double ActualCurrentCorp = 0;
						if(PayAmt>PayOutInteFine)
						{
							ActualOutInteFine =PayOutInteFine;
							PayAmt = PayAmt-PayOutInteFine;
						}else {
							ActualOutInteFine = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayInnerInteFine)
						{
							ActualInnerInteFine =PayInnerInteFine;
							PayAmt = PayAmt-PayInnerInteFine;
						}else {
							ActualInnerInteFine = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayOutInte)
						{
							ActualOutInte =PayOutInte;
							PayAmt = PayAmt-PayOutInte;
						}else {
							ActualOutInte = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayInnerInte)
						{
							ActualInnerInte =PayInnerInte;
							PayAmt = PayAmt-PayInnerInte;
						}else {
							ActualInnerInte = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayInte)
						{
							ActualInte = PayInte;
							PayAmt = PayAmt-PayInte;
						}else {
							ActualInte = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayOverdueCorp)
						{
							ActualOverdueCorp = PayOverdueCorp;
							PayAmt = PayAmt-PayOverdueCorp;
						}else{
							ActualOverdueCorp = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayDefaultCorp)
						{
							ActualDefaultCorp =PayDefaultCorp;
							PayAmt = PayAmt-PayDefaultCorp;
						}else {
							ActualDefaultCorp = PayAmt;
							PayAmt = 0;
						}
						if(PayAmt>PayCurrentCorp)
						{
							ActualCurrentCorp = PayCurrentCorp;
							PayAmt = PayAmt-PayCurrentCorp;
						}else{
							ActualCurrentCorp = PayAmt;
							PayAmt = 0;
						}
						//4.组装 Map Input
						String BillType = "22";
						String AccountFlag = "0";//记账标志，未记账
						// Pre-increment gives each term's bill the next suffix. BillNo is the date
						// string plus that suffix, and SerialNo is the transaction number plus
						// BillNo.
						String SerialNo1 = NumberTools.lPad((++maxSerialNo), 8, '0');
						SerialNo = day+SerialNo1;
						LedgerNo = TransNo+SerialNo;
						HashMap InputParaValue = new HashMap();
						InputParaValue = SetInputPara(InputParaValue, "LoanTerm", LB.getLoanTerm());
						InputParaValue = SetInputPara(InputParaValue, "BusinessType", LB.getBusinessType());
						InputParaValue = SetInputPara(InputParaValue, "PayCurrentCorp", rs3.getDouble("PayCurrentCorp"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayInte", rs3.getDouble("PayInte"));
						InputParaValue = SetInputPara(InputParaValue, "ActualCurrentCorp", NumberTools.round(ActualCurrentCorp, 2), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualInte", NumberTools.round(ActualInte, 2));
						InputParaValue = SetInputPara(InputParaValue, "PayDefaultCorp", rs3.getDouble("PayDefaultCorp"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayInnerInte", rs3.getDouble("PayInnerInte"), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualDefaultCorp", NumberTools.round(ActualDefaultCorp, 2), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualInnerInte", NumberTools.round(ActualInnerInte, 2));
						InputParaValue = SetInputPara(InputParaValue, "PayOverdueCorp", rs3.getDouble("PayOverdueCorp"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayOutInte", rs3.getDouble("PayOutInte"), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorp, 2));
						InputParaValue = SetInputPara(InputParaValue, "ActualOutInte", NumberTools.round(ActualOutInte, 2));
						InputParaValue = SetInputPara(InputParaValue, "PayInnerInteFine", rs3.getDouble("PayInnerInteFine"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayOutInteFine", rs3.getDouble("PayOutInteFine"), false);
						InputParaValue = SetInputPara(InputParaValue, "ActualInnerInteFine", NumberTools.round(ActualInnerInteFine, 2));
						InputParaValue = SetInputPara(InputParaValue, "ActualOutInteFine", NumberTools.round(ActualOutInteFine, 2));
						InputParaValue = SetInputPara(InputParaValue, "OrgID", LB.getOrgID(), false);
						InputParaValue = SetInputPara(InputParaValue, "GracePeriod",LB.getGracePeriod(), false);
						InputParaValue = SetInputPara(InputParaValue, "TransNo", TransNo, false);
						InputParaValue = SetInputPara(InputParaValue, "BillNo", SerialNo, false);
						InputParaValue = SetInputPara(InputParaValue, "SerialNo", LedgerNo, false);
						InputParaValue = SetInputPara(InputParaValue, "BillType", BillType, false);
						InputParaValue = SetInputPara(InputParaValue, "AccountFlag", AccountFlag, false);
						InputParaValue = SetInputPara(InputParaValue, "AccDate", AccDate, false);
						InputParaValue = SetInputPara(InputParaValue, "DeductType", "B", false);
						InputParaValue = SetInputPara(InputParaValue, "ReturnChannel", "30", false);
						InputParaValue = SetInputPara(InputParaValue, "PutOutNo", PutOutNo, false);
						InputParaValue = SetInputPara(InputParaValue, "STerm", rs3.getInt("STerm"), false);
						InputParaValue = SetInputPara(InputParaValue, "AheadNum", rs3.getInt("AheadNum"), false);
						InputParaValue = SetInputPara(InputParaValue, "PayDate", rs3.getString("PayDate"), false);
						InputParaValue = SetInputPara(InputParaValue, "Currency", LB.getCurrency(), false);
						InputParaValue = SetInputPara(InputParaValue, "DeductAccNo", rs3.getString("DeductAccNo"), false);
						InputParaValue = SetInputPara(InputParaValue, "DeductAccNo1", rs3.getString("DeductAccNo1"), false);
						InputParaValue = SetInputPara(InputParaValue, "DeductAccNo2", rs3.getString("DeductAccNo2"), false);
						InputParaValue = SetInputPara(InputParaValue, "LoanBalance", LB.getNormalBalance()+LB.getOverDueBalance(), false);
						InputParaValue = SetInputPara(InputParaValue, "OverDueInte", rs3.getDouble("OverDueInte"), false);
						InputParaValue = SetInputPara(InputParaValue, "BusinessSubType", LB.getBusinessSubType());
						InputParaValue = SetInputPara(InputParaValue, "CustomerType", LB.getCustomerType());
						// BankFlag becomes 0 for a null, empty or PAB loan flag and 1 for SDB; any
						// other flag leaves it unset.
						if(LB.getBankFlag()==null ||"".equals(LB.getBankFlag())||"PAB".equals(LB.getBankFlag()) ){
							InputParaValue = SetInputPara(InputParaValue, "BankFlag", "0");
						}else if(LB.getBankFlag().equals("SDB")){
							InputParaValue = SetInputPara(InputParaValue, "BankFlag", "1");
						}
						CalcLoanPay CalcLP = new CalcLoanPay();
						CalcLP.CalcBackBill(InputParaValue,BB);
						CalcLP.CalcLoanBackStatus(InputParaValue,LBS);
						CalcLP.CalcLoanBalance(InputParaValue,LB);
						// After the three calculators have used the real split, the map is
						// rewritten for LedgerDeal. Actual interest becomes minus the overdue
						// principal, and the fine and inner and outer interest fields become 0.
						// Example: 95 of principal gives ActualInte -95.
						InputParaValue = SetInputPara(InputParaValue, "ActualOverdueCorp",NumberTools.round(ActualOverdueCorp,2));
						InputParaValue =  SetInputPara(InputParaValue,"ActualInte",  NumberTools.round(0-ActualOverdueCorp,2));
						InputParaValue = SetInputPara(InputParaValue,"ActualInnerInteFine", 0.0);
						InputParaValue =SetInputPara(InputParaValue,"ActualOutInteFine",  0.0);
						InputParaValue = SetInputPara(InputParaValue,"ActualOutInte",0.0);
						InputParaValue = SetInputPara(InputParaValue,"ActualInnerInte", 0.0);
						LedgerDeal(LD,LG,InputParaValue,register("LoanBalance",LB).register("BackBill",BB));
						BB.InsertBackBill();
						LBS.UpdateSql();
						BillNos.add(SerialNo);
					}
					rs3.close();
					// The loan update is queued once per GJJ row, after all of that row's terms.
					LB.UpdateLoanBalance();
					// Adds the amount consumed, which is the row's starting PayAmt minus what is
					// left. Example: 500 offered with 80 left adds 420.
					ps1.setDouble(1,rs5.getDouble("PayAmt")-PayAmt );
					ps1.setString(2, rs5.getString("LoanNo"));
					ps1.addBatch();
					count++;
					
					//提交500条
					if(count>=500)
					{
						// count tracks GJJ rows, not bills. Every 500 rows all writers and the
						// useAmt batch are sent, InteFine is updated for the new bills, and the
						// work is committed.
						count=0;
						BB.executeBatch();
						LBS.executeBatch();
						LB.executeBatch();
						LD.executeBatch();
						LG.executeBatch();
						ps1.executeBatch();
						BBUP.batchUpdateInteFine(BillNos, Conn);
						Conn.commit();//同步提交
						BillNos.clear();
					}
				}
				BB.executeBatch();
				LBS.executeBatch();
				LB.executeBatch();
				LD.executeBatch();
				LG.executeBatch();
				ps1.executeBatch();
				BBUP.batchUpdateInteFine(BillNos, Conn);
				BillNos.clear();
				Conn.commit();//同步提交
				BB.close();
				BBUP.close();
				LBS.close();
				LB.close();
				LD.close();
				LG.close();
				rs5.close();
				ps2.close();
				ps5.close();
				ps3.close();
				ps1.close();
				} catch (Exception e) {
					// A failure rolls back only the work since the last commit and is rethrown.
					Conn.rollback();
					throw e;
				}
		}
}
