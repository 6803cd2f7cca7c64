/*
 * Spreads a lump repayment over a loan's outstanding due instalments and reports how much went to
 * each kind of amount, without writing to the database. Each unpaid instalment due by the business
 * date becomes a BackBill holding what is still owed, with its actual amounts at zero. When a
 * future-period balance is given, one more bill is appended for it. The list, the payment total
 * and a repayment rule go to SplitTools.DataSplit. The actual amounts in the result are summed in
 * two groups and returned as seven numbers joined by "@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.LoanRepayInfo;
import com.velvora.account.entity.ProductCondition;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SplitTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 大额还款按总账户偿付规则分摊
 */
public class CreditBigReturnAccountBill extends Bizlet {
	@Override
	public Object run(Transaction sqlca) throws Exception {
		String PutOutNo = (String) this.getAttribute("PutOutNo");
		String BillNo = (String) this.getAttribute("BillNo");
		String strPaymoney = (String) this.getAttribute("Paymoney");
		String PaySubjectSeq = (String) this.getAttribute("PaySubjectSeq");
		String PaymentSeq = (String) this.getAttribute("PaymentSeq");
		String FutureBalance = (String) this.getAttribute("FutureBalance");// 未来期数费用总额
		String PeriodInte = (String) this.getAttribute("PeriodInte");// 未来期数利息


		if(PutOutNo == null) PutOutNo = "";
		if(BillNo == null) BillNo = "";
		// Missing amounts default to "0.0" so the parseDouble calls succeed. A non-numeric value
		// still throws NumberFormatException.
		if(strPaymoney == null) strPaymoney = "0.0";
		if(PaySubjectSeq == null) PaySubjectSeq = "";
		if(PaymentSeq == null) PaymentSeq = "";
		if(FutureBalance == null) FutureBalance = "0.0";
		if(PeriodInte == null) PeriodInte = "0.0";
			
		LoanRepayInfo lri = new LoanRepayInfo();
		// The split below takes its amount to allocate from lri.getPayMoney().
		lri.setPayMoney(Double.parseDouble(strPaymoney));// 还款总额
		lri.setPaySubjectSeq(PaySubjectSeq);
		lri.setPaymentSeq(PaymentSeq);

		// 初始化LoanBalance对象
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(PutOutNo, sqlca.conn);
		
		// 获取还款计划信息(分摊信息)
		ArrayList billList = new ArrayList();
		BackBill billTemp = null;
		// Selects instalments not yet paid off (PayOffFlag '0') whose pay date is on or before the
		// business date. They are ordered by STerm and then AheadNum, and billList keeps that
		// order when it is passed to the split.
		String strSql = " select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' And paydate<='"
				+ SystemConfig.getBusinessDate() + "' order by STerm,AheadNum ";
		PreparedStatement stmt = sqlca.conn.prepareStatement(strSql);
		stmt.setString(1, PutOutNo);
		ResultSet rs = stmt.executeQuery();
		// Each row becomes its own BackBill through CalcBackBillTemp, and a loan with no such rows
		// leaves the list empty.
		while (rs.next()) {
			billTemp = new BackBill();
			// 主动偿付情况下生成billTemp对象
			CalcBackBillTemp(lb,billTemp,rs,sqlca.conn);
			billList.add(billTemp);
		}
		rs.close();
		stmt.close();

		//未来期数费用及利息要单独处理
		double FutureBalance1 = Double.parseDouble(FutureBalance);
		double PeriodInte1 = Double.parseDouble(PeriodInte);
		// The future-period bill is added only when FutureBalance is above zero. If it is not,
		// PeriodInte is ignored whatever its value.
		if(FutureBalance1>0){
			billTemp = new BackBill();
			//计提逾期未归本
			billTemp.setPayOverdueCorp(FutureBalance1);
			billTemp.setPayInte(PeriodInte1);   //期间利息
			
			//设置还款的每一项为0
			billTemp.setPayCurrentCorp(0);
			billTemp.setPayDefaultCorp(0);
			billTemp.setPayInnerInte(0);
			billTemp.setPayOutInte(0);
			billTemp.setPayInnerInteFine(0);
			billTemp.setPayOutInteFine(0);
			
			//设置真实偿付的每一项为0
			billTemp.setActualCurrentCorp(0);
			billTemp.setActualDefaultCorp(0);
			billTemp.setActualOverdueCorp(0);
			billTemp.setActualInte(0);
			billTemp.setActualInnerInte(0);
			billTemp.setActualOutInte(0);
			billTemp.setActualInnerInteFine(0);
			billTemp.setActualOutInteFine(0);
			
			billList.add(billTemp);
		}
		
		//获得偿付规则
		List psList = null;
		// The rule key is business type, org ID and loan status concatenated. If no rule is found,
		// the belonging org ID replaces the org ID. If that also fails, pc stays null and is
		// passed to DataSplit as null.
		ProductCondition pc = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(
				lb.getBusinessType() + lb.getOrgID() + lb.getLoanStatus());
		//根据机构主键没有取到偿付规则，取所属机构的偿付规则
		if( pc == null ){
			pc = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(
					lb.getBusinessType() + OrgInfoConfig.getBelongOrgID(lb.getOrgID()) + lb.getLoanStatus());
			//默认机构的偿付规则主键(未用于查询)
			if( pc == null ){
				String defaultKey = lb.getBusinessType() + "1" + lb.getLoanStatus();
			}
		}
		
		//总账户分摊
		SplitTools st = new SplitTools();
		List retList = st.DataSplit(billList, lri.getPayMoney(), pc);
		
		double actualOverdueCorp=0;//实际逾期本金
		double actualInte=0;
		double actualOutInte=0;
		double actualinnerinteFine=0;
		double actualoutinteFine=0;
		double actualNormalOverdueCorp=0;
		double actualNormalDebiteInte=0;
		BackBill bb = null;
		// Result entries with a null or empty PutOutNo, which the future-period bill has, add to
		// the not-yet-due principal and interest. All other entries add interest plus inner
		// interest into one sum, and outer interest, both fines and overdue principal into their
		// own sums.
		for (int i = 0; i < retList.size(); i++) {
			bb = (BackBill) retList.get(i);
			if(bb.getPutOutNo() == null || "".equals(bb.getPutOutNo()) ){  //提前偿付
				actualNormalOverdueCorp += bb.getActualOverdueCorp();
				actualNormalDebiteInte += bb.getActualInte();
			}else{ //结息到期
				actualInte += bb.getActualInte()+bb.getActualInnerInte();
				actualOutInte += bb.getActualOutInte();
				actualinnerinteFine += bb.getActualInnerInteFine();
				actualoutinteFine += bb.getActualOutInteFine();
				actualOverdueCorp += bb.getActualOverdueCorp();
			}
		}
		
		//金额保留两位小数
		actualInte = NumberTools.round(actualInte, 2);
		actualOutInte = NumberTools.round(actualOutInte, 2);
		actualinnerinteFine = NumberTools.round(actualinnerinteFine, 2);
		actualoutinteFine = NumberTools.round(actualoutinteFine, 2);
		actualOverdueCorp = NumberTools.round(actualOverdueCorp, 2);
			
		String returnStr = actualOverdueCorp+"@"+actualInte+"@"+
				actualOutInte+"@"+actualinnerinteFine+"@"+actualoutinteFine+"@"+
				//实际未到期本金@实际未到期利息
				actualNormalOverdueCorp+"@"+actualNormalDebiteInte;
		return returnStr;
	}
	
	/**
	 * 按分期方式还款生成billTemp对象
	 * @param lb 初始化LoanBalance对象
	 * @param billTemp BackBill对象
	 * @param rs ResultSet对象 结果集
	 * @param conn 数据库连接
	 * @throws Exception
	 */
	private void CalcBackBillTemp(LoanBalance lb, BackBill billTemp, ResultSet rs,Connection conn) throws Exception {

		// Copies identity and account data from the loan balance and the row, with bill type 20,
		// STerm and AheadNum from the row, and Term set to 0. Each due amount below is what
		// remains owed, pay minus actual rounded to two decimals: PayInte 50.00 with ActualInte
		// 20.00 gives 30.0. Each actual amount starts at 0.
		billTemp.setPutOutNo(lb.getPutOutNo());// 借据流水号
		billTemp.setBillType("20");// 还款类型
		billTemp.setSTerm(rs.getInt("STerm"));// 还款期次
		billTemp.setAheadNum(rs.getInt("AheadNum"));// 提前笔数
		billTemp.setTerm(0);// 还款期次
		billTemp.setPayDate(rs.getString("PayDate"));// 应还日
		billTemp.setAccDate(StringFunction.getToday());// 记账日
		billTemp.setCurrency(lb.getCurrency());// 币种
		billTemp.setDeductAccNo(lb.getDeDuctAccNo());// 扣款账号1
		billTemp.setDeductAccNo1(lb.getDeDuctAccNo1());// 扣款账号2
		billTemp.setDeductAccNo2(lb.getDeDuctAccNo2());// 扣款账号3
		billTemp.setOverDueInte(rs.getDouble("PayOverDueCorpInte"));
		// The recorded loan balance is the normal balance plus the overdue balance.
		billTemp.setLoanBalance(lb.getNormalBalance()+lb.getOverDueBalance());// 借据余额
		billTemp.setOrgID(lb.getOrgID());// 机构号
		billTemp.setSendDate(StringFunction.getToday());//记账时间
		billTemp.setBillStatus("0"); //初始化为记账状态
		billTemp.setReturnChannel("10");
		
		//应还现金
		billTemp.setPayCurrentCorp(NumberTools.round(rs.getDouble("PayCurrentCorp")- rs.getDouble("ActualCurrentCorp"),2));
		//应还挤占
		billTemp.setPayDefaultCorp(NumberTools.round(rs.getDouble("PayDefaultCorp")- rs.getDouble("ActualDefaultCorp"),2));
		//应还逾期
		billTemp.setPayOverdueCorp(NumberTools.round(rs.getDouble("PayOverdueCorp")- rs.getDouble("ActualOverdueCorp"),2));
		//应还利息
		billTemp.setPayInte(NumberTools.round(rs.getDouble("PayInte")- rs.getDouble("ActualInte"),2));
		//应还利息
		billTemp.setPayInnerInte(NumberTools.round(rs.getDouble("PayInnerInte")- rs.getDouble("ActualInnerInte"),2));
		//应还利息
		billTemp.setPayOutInte(NumberTools.round(rs.getDouble("PayOutInte")- rs.getDouble("ActualOutInte"),2));
		//应还罚息
		billTemp.setPayInnerInteFine(NumberTools.round(rs.getDouble("PayInnerInteFine")- rs.getDouble("ActualInnerInteFine"),2));
		//应还罚息
		billTemp.setPayOutInteFine(NumberTools.round(rs.getDouble("PayOutInteFine")- rs.getDouble("ActualOutInteFine"),2));
		
		//实还现金
		billTemp.setActualCurrentCorp(0);
		//实还挤占
		billTemp.setActualDefaultCorp(0);
		//实还逾期
		billTemp.setActualOverdueCorp(0);
		//实还利息
		billTemp.setActualInte(0);
		//实还利息
		billTemp.setActualInnerInte(0);
		//实还利息
		billTemp.setActualOutInte(0);
		//实还罚息
		billTemp.setActualInnerInteFine(0);
		//实还罚息
		billTemp.setActualOutInteFine(0);
	}
	
}
