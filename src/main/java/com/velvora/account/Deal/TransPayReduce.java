/*
 * Records a single reduction repayment on one loan and books it like a real-time deduction.
 * RepayLoanReduceMulAcc reads the paid and reduced amounts from a map. It splits each amount
 * category into a part kept in workPayItem and an overflow part kept in transScheduler.
 * getActualBackList and getBackList build BackBill candidates from LoanBack_Status rows, and
 * SplitTools turns them into bill lists that loanTransPay writes one by one. The deductDate field
 * is shared state: RepayLoanReduceMulAcc sets it first, and the bill builders and loanTransPay
 * read it, so calling those helpers directly picks up whatever date was last set.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.SplitTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <b>单笔减免收款处理</b>
 *
 */
public class TransPayReduce {
	/**
	 * Accounting date stamped on every bill built here and passed to the scheduler in
	 * loanTransPay; overwritten on each RepayLoanReduceMulAcc call, so one instance should not
	 * serve two calls at once.
	 */
	private String deductDate = "";
	/**
	 * 执行单笔减免还款动作，视同实时扣款
	 * 
	 * @param putoutNo
	 *            借据号
	 * @param hshRepaydata
	 *            还款及减免金额
	 * @param accUserID
	 *            操作人
	 * @param accDate
	 *            记账日期
	 * @param merId
	 *            交易渠道
	 * @param sTerm
	 *            期次
	 */
	public void RepayLoanReduceMulAcc(
			String putoutNo, HashMap<String,Double> hshRepaydata, String accUserID, String accDate, String merId, int sTerm,
			Connection conn, Transaction Sqlca) throws Exception {
		// dManagerFeeInte and inRpayfee are never reassigned below, so they enter every formula in
		// this method as 0.0.
		double dPayCorp = 0, dPayInte = 0, dPayAmount = 0, dInnerFine = 0.0, dOutFine = 0.0, dAFine = 0.0, dAInnerFine = 0.0, dAPayAmount = 0.0;
		double dbPayCorp = 0.0, dbPayInte = 0.0, drPayCorp = 0, drPayInte = 0;
		double inPayfee = 0.0, inRpayfee = 0.0;
		double dAnxinfee=0.0, dManagerFeeInte=0.0;
		double disfine = 0.0, diffine = 0.0, payoutfine = 0.0, payinfine = 0.0;
		// Must be set before any bill is built, because CalcActualBackBillTemp, CalcBackBillTemp
		// and loanTransPay all read this field.
		this.deductDate = accDate;
		// 收集贷款的数据
		LoanBalance loanBal = new LoanBalance();
		// Loads the loan record that supplies put-out number, currency, org, advance count and
		// finish date for every bill built below.
		loanBal.SetLoanBalance(putoutNo, conn);
		
		// Every key read here must be present in hshRepaydata: a missing key returns null and
		// auto-unboxing to double throws NullPointerException.
		dPayCorp = hshRepaydata.get("PayCorp"); // 本金
		dPayInte = hshRepaydata.get("PayInte"); // 利息
		dInnerFine = hshRepaydata.get("InnerFine");  //利息罚息
		dOutFine = hshRepaydata.get("OutFine"); //复利罚息
		dPayAmount = hshRepaydata.get("PayAmount"); // 服务费收回
		
		dAPayAmount = hshRepaydata.get("APayAmount"); // 服务费
		dAInnerFine = hshRepaydata.get("AInnerFine"); // 利息罚息
		dAFine = hshRepaydata.get("AOutFine"); // 复利罚息
		// Principal and interest reductions come in two parts, ds and bank, and each pair is split
		// separately against the paid amount below.
		drPayCorp = hshRepaydata.get("FreePayCorp"); // 减免本金
		drPayInte = hshRepaydata.get("FreePayInte"); // 减免利息
		dbPayCorp = hshRepaydata.get("FreeBankPayCorp"); // 减免本金
		dbPayInte = hshRepaydata.get("FreeBankPayInte"); // 减免利息
		
		inPayfee = hshRepaydata.get("PoundAge"); // 支付的服务费
		dAnxinfee = hshRepaydata.get("FreeAnXinFee"); //安心卡
	
		// For the point-to-point fines, the Freedc values are the amounts to be reduced and the
		// Paydc values cap how much of them is taken into workPayItem.
		payoutfine = hshRepaydata.get("FreedcOutfine");
		payinfine = hshRepaydata.get("FreedcInnerfine");
		disfine = hshRepaydata.get("PaydcOutfine");
		diffine = hshRepaydata.get("PaydcInnerfine");
		String sSql = "";
		// 选取需实时回来拆分（用于减免时判断是否回来）
		HashMap<String, Double> workPayItem = new HashMap<String, Double>();
		HashMap<String, Double> freePayItem = new HashMap<String, Double>();
		// transScheduler collects whatever exceeds its cap in each category; it drives the first
		// split and insert pass below.
		HashMap<String, Double> transScheduler = new HashMap<String, Double>();
		// Principal: when both reductions fit inside dPayCorp they go wholly to workPayItem, e.g.
		// ds 30, bank 20, PayCorp 60 gives work ds 30 and bank 20 with nothing overflowing.
		if ((drPayCorp + dbPayCorp) <= dPayCorp) {
			if (dPayCorp >= (drPayCorp + dbPayCorp)) {
				workPayItem.put("dscorp", drPayCorp);
				workPayItem.put("bankcorp", dbPayCorp);
				freePayItem.put("dscorp", 0.0);
				freePayItem.put("bankcorp", 0.0);
			} else {
				if (dPayCorp - drPayCorp > 0) {
					workPayItem.put("dscorp", drPayCorp);
					workPayItem.put("bankcorp", dPayCorp - drPayCorp);
				} else {
					workPayItem.put("dscorp", dPayCorp);
					workPayItem.put("bankcorp", 0.0);
				}
			}
		} else {
			// Overflow case, ds portion covered first: ds 30, bank 50, PayCorp 60 gives work ds 30
			// and bank 30, and transScheduler ds 0 and bank 20 (30+50-60).
			if (dPayCorp >= drPayCorp) {
				workPayItem.put("dscorp", drPayCorp);
				workPayItem.put("bankcorp", dPayCorp - drPayCorp);
				transScheduler.put("dscorp", 0.0);
				transScheduler.put("bankcorp", drPayCorp + dbPayCorp - dPayCorp);
			} else {
				// ds alone exceeds the cap: ds 70, bank 50, PayCorp 60 gives work ds 60 and bank
				// 0, and transScheduler ds 10 and bank 50.
				workPayItem.put("dscorp", dPayCorp);
				workPayItem.put("bankcorp", 0.0);
				transScheduler.put("dscorp", drPayCorp - dPayCorp);
				transScheduler.put("bankcorp", dbPayCorp);
			}
		}

		// Interest follows the principal pattern, with dManagerFeeInte added to the cap and
		// subtracted from the overflow; at 0.0 it reduces to the same arithmetic as principal.
		if ((drPayInte + dbPayInte) <= dPayInte + dManagerFeeInte) {
			if (dPayInte >= (drPayInte + dbPayInte)) {
				workPayItem.put("dsInte", drPayInte);
				workPayItem.put("bankInte", dbPayInte);
				freePayItem.put("dsInte", 0.0);
				freePayItem.put("bankInte", 0.0);
			} else {
				if (dPayInte - drPayInte > 0) {
					workPayItem.put("dsInte", drPayInte);
					workPayItem.put("bankInte", dPayInte - drPayInte);
				} else {
					workPayItem.put("dsInte", dPayInte);
					workPayItem.put("bankInte", 0.0);
				}
			}
		} else {
			if (dPayInte >= drPayInte) {
				workPayItem.put("dsInte", drPayInte);
				workPayItem.put("bankInte", dPayInte - drPayInte);
				transScheduler.put("dsInte", 0.0);
				transScheduler.put("bankInte", drPayInte + dbPayInte - dPayInte
						- dManagerFeeInte);
			} else {
				workPayItem.put("dsInte", dPayInte);
				workPayItem.put("bankInte", 0.0);
				// With dManagerFeeInte at 0.0 and a positive bank part, the else branch runs: ds
				// 10, bank 5, PayInte 8 gives transScheduler ds 2 (10-8) and bank 5.
				if (dManagerFeeInte >= dbPayInte) {
					transScheduler.put("dsInte", drPayInte - dPayInte - dManagerFeeInte + dbPayInte);
					transScheduler.put("bankInte", 0.0);
				} else {
					transScheduler.put("dsInte", drPayInte - dPayInte);
					transScheduler.put("bankInte", dbPayInte - dManagerFeeInte);
				}
			}
		}

		// Service fee: the amount in workPayItem is capped by PayAmount, e.g. APayAmount 12 and
		// PayAmount 9 give work 9 and transScheduler 3.
		if (dAPayAmount <= dPayAmount + inRpayfee) {
			if (dPayAmount >= dAPayAmount) {
				workPayItem.put("FreeFee", dAPayAmount);
				freePayItem.put("FreeFee", 0.0);
			} else {
				workPayItem.put("FreeFee", dPayAmount);
				freePayItem.put("FreeFee", dAPayAmount - dPayAmount);
			}
		} else {
			workPayItem.put("FreeFee", dPayAmount);
			transScheduler.put("FreeFee", dAPayAmount - inRpayfee - dPayAmount);
		}
		// Fines take min(OutFine, AOutFine) into workPayItem and the shortfall into
		// transScheduler, e.g. OutFine 5 and AOutFine 8 give work 5 and overflow 3; the overflow
		// entry is written even when it is 0.0.
		if (dOutFine > dAFine) {
			workPayItem.put("Fout", dAFine);
			transScheduler.put("Fout", 0.0);
		} else {
			workPayItem.put("Fout", dOutFine);
			transScheduler.put("Fout", dAFine - dOutFine);
		}
		
		if (dInnerFine > dAInnerFine) {
			workPayItem.put("Fine", dAInnerFine);
			transScheduler.put("Fine", 0.0);
		} else {
			workPayItem.put("Fine", dInnerFine);
			transScheduler.put("Fine", dAInnerFine - dInnerFine);
		}
		//点对点平台的罚息
		if (payoutfine <= disfine) {
			// Point-to-point fines add a transScheduler entry only when the reduction exceeds its
			// cap, e.g. Freedc 7 against Paydc 4 gives work 4 and overflow 3.
			workPayItem.put("dccFout", payoutfine);
		} else {
			workPayItem.put("dccFout", disfine);
			transScheduler.put("dccFout", payoutfine - disfine);
		}
		if (payinfine <= diffine) {
			workPayItem.put("dccFine", payinfine);
		} else {
			workPayItem.put("dccFine", diffine);
			transScheduler.put("dccFine", payinfine - diffine);
		}
		String sLastPrincipalDate = "";
		// Takes every schedule row due on or before accDate, including rows already paid off,
		// newest term first; placeholders must be date then loan number to match the bind order in
		// getActualBackList.
		sSql =  " select * from LoanBack_Status where "
				+ " Paydate <= ?  and PutOutNo = ?  "
				+ "order by STerm  DESC";
		ArrayList<BackBill> backBillList = new ArrayList<BackBill>();
		// 生成实际发生的回笔信息集合
		backBillList = getActualBackList(sSql, accDate, putoutNo, merId,accUserID, loanBal, conn);
		// backBillList holds AC bills that carry each term's existing actual amounts.
		SplitTools trToBackBill = new SplitTools();
		// Fout and Fine are always put above, so transScheduler is non-empty here and the overflow
		// pass always runs before the workPayItem pass.
		if (!transScheduler.isEmpty()) { //生成有发生额的差额回笔信息
			ArrayList actualBackBill = trToBackBill.DataActualSplit(backBillList, transScheduler);
			loanTransPay(actualBackBill, conn);
		}
		
		BackBill billDeductMana = null;
		//管理费和安信卡处理
		if(inPayfee >0.0 || dAnxinfee >0.0){
			// A separate bill is built for the service fee and card fee only when one of them is
			// positive; it is inserted last, after both split passes.
			billDeductMana =new BackBill();
			billDeductMana.setAccDate(accDate);
			billDeductMana.setAccUser(accUserID);
			billDeductMana.setTransChannel(merId);
			String sBillNo ="";
			// The bill number is drawn now, so this bill's number precedes those drawn by
			// getBackList below even though it is inserted after them.
			sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			billDeductMana.setPutOutNo(loanBal.getPutOutNo());
			billDeductMana.setBillNo(sBillNo);
			// Same fixed bill type code as the per-term bills, but BankFlag is set to DS instead
			// of AC or CL.
			billDeductMana.setBillType("15");
			billDeductMana.setSTerm(sTerm);
			billDeductMana.setAheadNum(loanBal.getAheadNum());
			billDeductMana.setTerm(0);
			// Unlike per-term bills, this one is dated at the loan's finish date and uses the
			// caller's sTerm rather than a schedule row.
			billDeductMana.setPayDate(loanBal.getFinishDate());
			// Overwrites the accDate set above with deductDate, which equals accDate for this
			// call.
			billDeductMana.setAccDate(deductDate);
			billDeductMana.setCurrency(loanBal.getCurrency());
			billDeductMana.setOrgID(loanBal.getOrgID());
			billDeductMana.setSendDate(StringFunction.getTodayNow());
			billDeductMana.setBillStatus("0");
			billDeductMana.setBankFlag("DS");
			//还款部分置0
			billDeductMana.setPayOverdueCorp(com.velvora.account.util.NumberTools.round(0.0,2));
			// All due, actual, point-to-point and reduction amounts are zeroed, so only Poundage
			// and ActualconsultFee carry value into loanTransPay's positive-sum test.
			billDeductMana.setPayInte(com.velvora.account.util.NumberTools.round(0.0,2));
			billDeductMana.setPayInnerInte(com.velvora.account.util.NumberTools.round(0.0,2));
			billDeductMana.setPayOutInte(com.velvora.account.util.NumberTools.round(0.0,2));
			billDeductMana.setPayInnerInteFine(com.velvora.account.util.NumberTools.round(0.0,2));
			billDeductMana.setPayOutInteFine(com.velvora.account.util.NumberTools.round(0.0,2));
			billDeductMana.setPayAmount1(com.velvora.account.util.NumberTools.round(0.0,2));
			billDeductMana.setPayMoney(com.velvora.account.util.NumberTools.round(0.0,2));
			//重置管理费和安新卡
			billDeductMana.setPoundage(inPayfee);
			// With non-negative inputs, the test that built this bill guarantees a positive
			// Poundage plus ActualconsultFee, so loanTransPay inserts it.
			billDeductMana.setActualconsultFee(dAnxinfee);
			//发生额为0
			billDeductMana.setActualOverdueCorp(0.0);
			billDeductMana.setActualInte(0.0);
			billDeductMana.setActualInnerInte(0.0);
			billDeductMana.setActualOutInte(0.0);
			billDeductMana.setActualInnerInteFine(0.0);
			billDeductMana.setActualOutInteFine(0.0);
			billDeductMana.setActualPayAmount1(0.0);
			billDeductMana.setActualPayMoney(0.0);
			//发生额为0
			billDeductMana.setDcActualCorp(0.0);
			billDeductMana.setDcActualInte(0.0);
			billDeductMana.setDcActualInnerFine(0.0);
			billDeductMana.setDcActualOutFine(0.0);
			//重置减免信息
			billDeductMana.setFreeBankPayCorp(0.0);
			billDeductMana.setFreePayCorp(0.0);
			billDeductMana.setFreeBankPayInte(0.0);
			billDeductMana.setFreePayInte(0.0);
			billDeductMana.setFreePayAmount(0.0);
		}
		// 选取需实时回来拆分（用于减免时判断是否回来）
		sSql = " select * from LoanBack_Status where PayOffFlag = '0' and Paydate <= ?  and PutOutNo = ? "
				+ " order by STerm ";
		// Unlike the first query, this one keeps only rows whose PayOffFlag is '0' and orders
		// terms ascending, oldest first, for the split of workPayItem.
		ArrayList<BackBill> backList = new ArrayList<BackBill>();
		backList = getBackList(sSql, accDate, putoutNo, merId, accUserID, loanBal, conn);
		SplitTools trToDataSplit = new SplitTools();
		// workPayItem always has principal, interest, fee, fine and point-to-point entries by now,
		// so this pass always runs.
		if (!workPayItem.isEmpty()) {
			//还款期数减免信息需拆分走实时还款期次
			ArrayList dataSplit = trToDataSplit.DataSplit(backList, workPayItem);
			loanTransPay(dataSplit, conn);
		}
		// Inserted after the term bills so the fee bill is the last one handed to the scheduler.
		if(billDeductMana != null) { //管理费和安信卡处理
			ArrayList billDeductManagerFee = new ArrayList();
			billDeductManagerFee.add(billDeductMana);
			loanTransPay(billDeductManagerFee, conn);
		}
	}
	
	/**
	 * Builds one AC bill per row returned by sql, keeping the term's existing actual amounts; the
	 * query must bind accDate as parameter 1 and the loan number as parameter 2.
	 */
	public ArrayList<BackBill> getActualBackList(String sql, String accDate,String putNo, 	String merId, String accUserid, LoanBalance loanBalance, Connection cn) throws Exception {
		ArrayList<BackBill> backBillList = new  ArrayList<BackBill>();
		Object billLoanStatus = null;
		PreparedStatement ps = cn.prepareStatement(sql);
		ps.setString(1, accDate);
		ps.setString(2, putNo);
		ResultSet rs = ps.executeQuery();
		while(rs.next()) {
			// Each row consumes a fresh bill number inside CalcActualBackBillTemp even if
			// loanTransPay later skips that bill.
			BackBill billLoanBack =new BackBill();
			//实收的回笔信息
			CalcActualBackBillTemp(loanBalance,billLoanBack,rs,cn);
			// Overrides the AccDate set from deductDate with the caller's accDate; inside
			// RepayLoanReduceMulAcc the two are equal.
			billLoanBack.setAccDate(accDate);
			billLoanBack.setAccUser(accUserid);
			billLoanBack.setTransChannel(merId);
			backBillList.add(billLoanBack);
		}
		// Statement and result set are closed only on the normal path, after the loop has read
		// every row.
		rs.close();
		ps.close();
		return backBillList;
	}
	
	/**
	 * 按方法传入的语句生成贷款所有的账单
	 * 
	 * @param sql
	 *            查询账单的SQL语句
	 * @param accDate
	 *            记账日期
	 * @param putNo
	 *            借据号
	 * @param merId
	 *            交易渠道
	 * @param accUserId
	 *            操作人
	 * @param loanBalance
	 *            贷款信息
	 * @param cn
	 *            数据库连接参数
	 * @return ArrayList 返回账单列表
	 */

	public ArrayList<BackBill> getBackList(String sql, 
			String accDate, String putNo, String merId, String accUserId, 
			LoanBalance loanBalance, Connection cn)
			throws Exception {
		ArrayList<BackBill> backBillList = new ArrayList<BackBill>();
		BackBill billLoanBack = null;
		// Same bind order as getActualBackList: accDate first, loan number second, so any sql
		// passed in must list its placeholders in that order.
		PreparedStatement ps = cn.prepareStatement(sql);
		ps.setString(1, accDate);
		ps.setString(2, putNo);
		ResultSet rs = ps.executeQuery();
		while(rs.next()) {
			billLoanBack = new BackBill();
			// Fills the bill as a CL bill with the remaining due amounts and all actual and
			// reduction fields set to zero.
			CalcBackBillTemp(loanBalance,billLoanBack,rs,cn);
			billLoanBack.setAccDate(accDate);
			billLoanBack.setAccUser(accUserId);
			billLoanBack.setTransChannel(merId);
			backBillList.add(billLoanBack);
		}
		rs.close();
		ps.close();
		return backBillList;
	}
	
	/**
	 * 根据实际情况生成回笔信息
	 * 
	 * @param loanBalance
	 *            贷款信息
	 * @param billLoanBack
	 *            待填充的回笔
	 * @param rs
	 *            还款计划记录
	 */
	private void CalcActualBackBillTemp(LoanBalance loanBalance, BackBill billLoanBack, ResultSet rs, Connection conn) throws Exception {
		// Draws a new Back_Bill number for every row, so numbers are consumed per schedule term,
		// not per inserted bill.
		String sBillNo = "";
		sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		billLoanBack.setPutOutNo(loanBalance.getPutOutNo());
		billLoanBack.setBillNo(sBillNo);
		billLoanBack.setBillType("15");
		billLoanBack.setSTerm(rs.getInt("STerm"));
		billLoanBack.setAheadNum(rs.getInt("AheadNum"));
		billLoanBack.setTerm(0);
		billLoanBack.setPayDate(rs.getString("PayDate"));
		billLoanBack.setAccDate(deductDate);
		billLoanBack.setCurrency(loanBalance.getCurrency());
		billLoanBack.setOrgID(loanBalance.getOrgID());
		billLoanBack.setSendDate(StringFunction.getTodayNow());
		billLoanBack.setBillStatus("0");
		// AC marks bills built from actuals; CalcBackBillTemp uses CL and the fee bill uses DS.
		billLoanBack.setBankFlag("AC");
		// 金额相关
		billLoanBack.setPayOverdueCorp(com.velvora.account.util.NumberTools.round(rs.getDouble("PayOverdueCorp")
				- rs.getDouble("ActualOverdueCorp"),2));//应还逾期本金
		// Each due field is the unpaid remainder rounded to two places, e.g. PayInte 100.00 with
		// ActualInte 40.00 gives 60.00.
		billLoanBack.setPayInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayInte") - rs.getDouble("ActualInte"),2));//应还利息
		billLoanBack.setPayInnerInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayInnerInte")
				- rs.getDouble("ActualInnerInte"),2));//表内利息
		billLoanBack.setPayOutInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayOutInte") - rs
				.getDouble("ActualOutInte"),2));//表外利息
		billLoanBack.setPayInnerInteFine(com.velvora.account.util.NumberTools.round(rs.getDouble("PayInnerInteFine")
				- rs.getDouble("ActualInnerInteFine"),2));//表内利息罚息
		billLoanBack.setPayOutInteFine(com.velvora.account.util.NumberTools.round(rs.getDouble("PayOutInteFine")
				- rs.getDouble("ActualOutInteFine"),2));//表外利息罚息
		billLoanBack.setPayAmount1(com.velvora.account.util.NumberTools.round(rs.getDouble("PayAmount1")
				- rs.getDouble("ActualpayAmount1"), 2));
		billLoanBack.setPayMoney(com.velvora.account.util.NumberTools.round(rs.getDouble("PayMoney")
				- rs.getDouble("ActualPayMoney"),2));
		//点对点
		billLoanBack.setDcPayCorp(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayCorp")
				- rs.getDouble("dcActualCorp"),2));
		billLoanBack.setDcPayInte(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayInte")
				- rs.getDouble("dcActualInte"),2));
		billLoanBack.setDcPayInnerFine(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayInnerFine")
				- rs.getDouble("dcActualInnerFine"),2));
		billLoanBack.setDcPayOutFine(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayOutFine")
				- rs.getDouble("dcActualOutFine"),2));
		//复利相关
		billLoanBack.setSPayCompoundInte(com.velvora.account.util.NumberTools.round(rs.getDouble("SPayCompoundInte"),2));//起始复利金额
		// Compound interest and penalty fields are copied as stored, not netted against any actual
		// amount.
		billLoanBack.setPayCompoundInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayCompoundInte"),2));//复利
		billLoanBack.setSPayIntePenalty(com.velvora.account.util.NumberTools.round(rs.getDouble("SPayIntePenalty"),2));//起始利息罚息
		billLoanBack.setPayIntePenalty(com.velvora.account.util.NumberTools.round(rs.getDouble("PayIntePenalty"),2));//利息罚息
		// Consult fee is the remainder of Consulefee minus Actualconsulefee, rounded to two
		// places.
		billLoanBack.setConsultFee(com.velvora.account.util.NumberTools.round(rs.getDouble("Consulefee")
				- rs.getDouble("Actualconsulefee"),2));//未还安心卡信息费
		
		// 实收的赋值
		billLoanBack.setActualOverdueCorp(com.velvora.account.util.NumberTools.round(rs
				.getDouble("ActualOverdueCorp"),2));
		// Actual fields carry the amounts already recorded on the row, so a term with collected
		// fines has positive ActualInnerInteFine or ActualOutInteFine here.
		billLoanBack.setActualInte(com.velvora.account.util.NumberTools
				.round(rs.getDouble("ActualInte"),2));
		billLoanBack.setActualInnerInte(com.velvora.account.util.NumberTools.round(rs
				.getDouble("ActualInnerInte"),2));
		billLoanBack
				.setActualOutInte(com.velvora.account.util.NumberTools.round(rs.getDouble("ActualOutInte"),2));
		billLoanBack.setActualInnerInteFine(com.velvora.account.util.NumberTools.round(rs
				.getDouble("ActualInnerInteFine"),2));
		billLoanBack.setActualOutInteFine(com.velvora.account.util.NumberTools.round(rs
				.getDouble("ActualOutInteFine"),2));
		billLoanBack.setActualPayAmount1(com.velvora.account.util.NumberTools.round(rs
				.getDouble("ActualpayAmount1"),2));
		billLoanBack.setActualOrgPayAmount(com.velvora.account.util.NumberTools.round(rs
				.getDouble("orgactualpayamount"),2)); //实际代垫本金
		// 实收点对点
		billLoanBack.setDcActualInnerFine(com.velvora.account.util.NumberTools.round(rs
				.getDouble("DcActualInnerFine"),2));
		billLoanBack
				.setDcActualOutFine(com.velvora.account.util.NumberTools.round(rs
						.getDouble("DcActualOutFine"),2));
		
		
		// These three actuals are zeroed even though the neighbouring actual fields are copied
		// from the row.
		billLoanBack.setActualPayMoney(0.0);
		billLoanBack.setDcActualCorp(0.0);
		billLoanBack.setDcActualInte(0.0);
		//减免
		billLoanBack.setFreeBankPayCorp(0.0);
		// Reduction, poundage and consult fee start at zero; any non-zero value comes from the
		// split applied afterwards.
		billLoanBack.setFreePayCorp(0.0);
		billLoanBack.setFreeBankPayInte(0.0);
		billLoanBack.setFreePayInte(0.0);
		billLoanBack.setFreePayAmount(0.0);
		
		//服务费
		billLoanBack.setPoundage(0.0);
		//安心卡
		billLoanBack.setActualconsultFee(0.0);
	}
	
	/**
	 * 根据实际情况生成回笔信息
	 * 
	 * @param loanBalance
	 *            贷款信息
	 * @param billLoanBack
	 *            待填充的回笔
	 * @param rs
	 *            还款计划记录
	 */
	private void CalcBackBillTemp(LoanBalance loanBalance,BackBill billLoanBack,ResultSet rs, Connection conn) throws Exception{
		// Same numbering, dates and due-remainder arithmetic as CalcActualBackBillTemp; the
		// difference is that every actual amount starts at zero.
		String sBillNo = "";
		sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		billLoanBack.setPutOutNo(loanBalance.getPutOutNo());
		billLoanBack.setBillNo(sBillNo);
		billLoanBack.setBillType("15");
		billLoanBack.setSTerm(rs.getInt("STerm"));
		billLoanBack.setAheadNum(rs.getInt("AheadNum"));
		billLoanBack.setTerm(0);
		billLoanBack.setPayDate(rs.getString("PayDate"));
		billLoanBack.setAccDate(deductDate);
		billLoanBack.setCurrency(loanBalance.getCurrency());
		billLoanBack.setOrgID(loanBalance.getOrgID());
		billLoanBack.setSendDate(StringFunction.getTodayNow());
		billLoanBack.setBillStatus("0");
		// CL separates these bills from the AC bills built from actual amounts.
		billLoanBack.setBankFlag("CL");
		
		// 应还的信息
		billLoanBack.setPayOverdueCorp(com.velvora.account.util.NumberTools.round(rs.getDouble("PayOverdueCorp")
				- rs.getDouble("ActualOverdueCorp"), 2));
		billLoanBack.setPayInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayInte")
				- rs.getDouble("ActualInte"), 2));
		billLoanBack.setPayInnerInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayInnerInte")
				- rs.getDouble("ActualInnerInte"), 2));
		billLoanBack.setPayOutInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayOutInte")
				- rs.getDouble("ActualOutInte"), 2));
		billLoanBack.setPayInnerInteFine(com.velvora.account.util.NumberTools.round(rs.getDouble("PayInnerInteFine")
				- rs.getDouble("ActualInnerInteFine"), 2));
		billLoanBack.setPayOutInteFine(com.velvora.account.util.NumberTools.round(rs.getDouble("PayOutInteFine")
				- rs.getDouble("ActualOutInteFine"), 2));
		billLoanBack.setPayAmount1(com.velvora.account.util.NumberTools.round(rs.getDouble("PayAmount1")
				- rs.getDouble("ActualpayAmount1"), 2));
		billLoanBack.setPayMoney(com.velvora.account.util.NumberTools.round(rs.getDouble("PayMoney")
				- rs.getDouble("ActualPayMoney"), 2));
		//应还的点对点账单
		billLoanBack.setDcPayCorp(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayCorp")
				- rs.getDouble("dcActualCorp"), 2));
		billLoanBack.setDcPayInte(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayInte")
				- rs.getDouble("dcActualInte"), 2));
		billLoanBack.setDcPayInnerFine(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayInnerFine")
				- rs.getDouble("dcActualInnerFine"), 2));
		billLoanBack.setDcPayOutFine(com.velvora.account.util.NumberTools.round(rs.getDouble("dcPayOutFine")
				- rs.getDouble("dcActualOutFine"), 2));
		//复利相关
		billLoanBack.setSPayCompoundInte(com.velvora.account.util.NumberTools.round(rs.getDouble("SPayCompoundInte"),2));
		billLoanBack.setPayCompoundInte(com.velvora.account.util.NumberTools.round(rs.getDouble("PayCompoundInte"),2));
		billLoanBack.setSPayIntePenalty(com.velvora.account.util.NumberTools.round(rs.getDouble("SPayIntePenalty"),2));
		billLoanBack.setPayIntePenalty(com.velvora.account.util.NumberTools.round(rs.getDouble("PayIntePenalty"),2));
		billLoanBack.setConsultFee(com.velvora.account.util.NumberTools.round(rs.getDouble("Consulefee")
				- rs.getDouble("Actualconsulefee"),2));
		// Adds the remaining org payment amount, which CalcActualBackBillTemp does not set.
		billLoanBack.setOrgPayAmount(com.velvora.account.util.NumberTools.round(rs.getDouble("OrgPayAmount")
				- rs.getDouble("orgactualpayamount"),2));
		// 初始化减免和实收信息
		billLoanBack.setActualOverdueCorp(0.0);
		// All actual amounts are zeroed, so a bill from here passes loanTransPay's test only
		// through amounts set by the split.
		billLoanBack.setActualInte(0.0);
		billLoanBack.setActualInnerInte(0.0);
		billLoanBack.setActualOutInte(0.0);
		billLoanBack.setActualInnerInteFine(0.0);
		billLoanBack.setActualOutInteFine(0.0);
		billLoanBack.setActualPayAmount1(0.0);
		billLoanBack.setActualPayMoney(0.0);
		// 实收的点对点账单初始化为零
		billLoanBack.setDcActualCorp(0.0);
		billLoanBack.setDcActualInte(0.0);
		billLoanBack.setDcActualInnerFine(0.0);
		billLoanBack.setDcActualOutFine(0.0);
		// 初始化减免信息
		billLoanBack.setFreeBankPayCorp(0.0);
		billLoanBack.setFreePayCorp(0.0);
		billLoanBack.setFreeBankPayInte(0.0);
		billLoanBack.setFreePayInte(0.0);
		billLoanBack.setFreePayAmount(0.0);
		
		// Zeroed here, whereas the AC builder copies orgactualpayamount into this field.
		billLoanBack.setActualOrgPayAmount(0.0);
		//服务费
		billLoanBack.setPoundage(0.0);
		//安心卡
		billLoanBack.setActualconsultFee(0.0);
	}
	
	
	/**
	 * Writes each bill that carries a positive total of collected fines, reductions or fees, then
	 * triggers scheduler code 2005 for it with deductDate.
	 */
	public void loanTransPay(ArrayList<BackBill> backBillList, Connection cn) throws Exception {
		BackBill billLoanBack = null;
		for (int i = 0; i < backBillList.size(); i++) {
			billLoanBack = backBillList.get(i);
			// Due amounts are not part of this sum, so a bill with only remaining dues and nothing
			// collected or reduced is never inserted.
			if((billLoanBack.getActualInnerInteFine() + billLoanBack.getActualOutInteFine() + billLoanBack.getFreeBankPayCorp()
					+ billLoanBack.getFreeBankPayInte() + billLoanBack.getFreePayAmount()
					+ billLoanBack.getFreePayCorp() + billLoanBack.getFreePayInte()+ billLoanBack.getPoundage() + billLoanBack.getActualconsultFee()+billLoanBack.getManagerFeeCorp()+billLoanBack.getManagerFeeInte())>0){
				// Each bill opens its own insert on cn, adds itself, executes and closes before
				// the next bill is processed.
				billLoanBack.OpenInsertBackBill(cn);
				billLoanBack.InsertBackBill();
				billLoanBack.executeBatch();
				billLoanBack.close();
				// The scheduler runs only after the bill's insert has executed on the same
				// connection, and receives that bill's number and the shared deductDate.
				TransScheduler trScheduler = new TransScheduler(cn);
				trScheduler.HandTransScheduler("2005",
						billLoanBack.getBillNo(), deductDate);
			}
		}
	}
}
