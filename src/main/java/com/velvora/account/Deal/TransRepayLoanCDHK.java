/*
 * Fills a BackBill from a loan balance and one result-set row for the amounts still owed. Each
 * payable component is the scheduled amount minus what was already repaid, rounded to two places,
 * and every actual-repaid field is then reset to zero. Dates, serial and account flag come from
 * the instance fields, and each call draws a fresh BillNo from DBFunction.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.ResultSet;

public class TransRepayLoanCDHK {
	/**
	 * All three start as empty strings; deductDate is written to both AccDate and SendDate of the
	 * bill.
	 */
	private String deductDate = "";
	private String transSerialNo = "";
	private String accountFlag = "";
	
	public void RepayLoanAcc(LoanBalance LoanBalance,double RepayAmt,Connection conn)
			throws Exception {
	}
	
	//计算应还信息表的临时数据
	private void CalcBackBillTemp(LoanBalance LoanBalance,BackBill backBill,ResultSet rs,Connection conn)
			throws Exception {
		String strBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
		backBill.setPutOutNo(LoanBalance.getPutOutNo());//借据号
		backBill.setBillNo(strBillNo);
			
		backBill.setBillType("20");
		// rs must already be positioned on a row that carries every named column; a missing column
		// makes getInt or getDouble throw SQLException.
		backBill.setSTerm(rs.getInt("STerm"));//应还期次
		backBill.setAheadNum(rs.getInt("AheadNum"));//提前期次
		backBill.setTerm(0);//实还期次
		backBill.setPayDate(rs.getString("PayDate"));//应还日期
		backBill.setAccDate(deductDate);//实际还款日期
		backBill.setCurrency(LoanBalance.getCurrency());//币种
		
		// 扣款账号、扣款账号1、扣款账号2
		backBill.setDeductAccNo(LoanBalance.getDeDuctAccNo());
		backBill.setDeductAccNo1(LoanBalance.getDeDuctAccNo1());
		backBill.setDeductAccNo2(LoanBalance.getDeDuctAccNo2());
		
		backBill.setOverDueInte(rs.getDouble("PayOverDueCorpInte"));//逾期利息
		
		// Example: normal 800.00 plus overdue 200.00 gives 1000.00, unrounded.
		backBill.setLoanBalance(LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance());//贷款余额
		backBill.setOrgID(LoanBalance.getOrgID());//机构编号
		backBill.setSerialNo(transSerialNo);//流水号
		backBill.setSendDate(deductDate);//发送日期
		backBill.setBillStatus("0");//还款状态
		
		backBill.setReturnChannel("10");//返回通道
		backBill.setAccountFlag(accountFlag);//对公标识
		
		// 应还总额各个项 - 实际还款总额各个项
		backBill.setPayCurrentCorp(NumberTools.round(
				rs.getDouble("PayCurrentCorp")-rs.getDouble("ActualCurrentCorp"), 2));
		backBill.setPayDefaultCorp(NumberTools.round(
				rs.getDouble("PayDefaultCorp")-rs.getDouble("ActualDefaultCorp"), 2));
		backBill.setPayOverdueCorp(NumberTools.round(
				rs.getDouble("PayOverdueCorp")-rs.getDouble("ActualOverdueCorp"), 2));
		backBill.setPayInte(NumberTools.round(
				rs.getDouble("PayInte")-rs.getDouble("ActualInte"), 2));
		backBill.setPayInnerInte(NumberTools.round(
				rs.getDouble("PayInnerInte")-rs.getDouble("ActualInnerInte"), 2));
		backBill.setPayOutInte(NumberTools.round(
				rs.getDouble("PayOutInte")-rs.getDouble("ActualOutInte"), 2));
		backBill.setPayInnerInteFine(NumberTools.round(
				rs.getDouble("PayInnerInteFine")-rs.getDouble("ActualInnerInteFine"), 2));
		backBill.setPayOutInteFine(NumberTools.round(
				rs.getDouble("PayOutInteFine")-rs.getDouble("ActualOutInteFine"), 2));
		
		// Zeroing happens after the remainders are computed, so the bill starts with nothing
		// repaid against it.
		backBill.setActualCurrentCorp(0.0);//实还总本金
		backBill.setActualDefaultCorp(0.0);//实还少还本金
		backBill.setActualOverdueCorp(0.0);//实还逾期本金
		backBill.setActualInte(0.0);//实还利息
		backBill.setActualInnerInte(0.0);//实还计提内部利息
		backBill.setActualOutInte(0.0);//实还计提外部利息
		backBill.setActualInnerInteFine(0.0);//实还计提内部罚息
		backBill.setActualOutInteFine(0.0);//实还计提外部罚息
	}

}
