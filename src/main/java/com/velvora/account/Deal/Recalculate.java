/*
 * Recomputes the overdue penalty of one repayment term, day by day. reCalcFine walks from the
 * term's pay date up to, but not including, the end date. For each day not after the business
 * date, it loads the bills posted that day for the term. It then calls reCalcFineStep, which first
 * subtracts what those bills actually paid from the amounts still due and then adds one day's
 * penalty. The same LoanBackStatus is changed in place on every day, so the days must be processed
 * in date order.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/** 
 * 还款过程中重新计算逾期违约金/罚息逻辑类
 * 
 */
public class Recalculate{

	/**
	 * Holds the business date. It is refreshed at the start of each reCalcFine call and decides
	 * which days may have bills.
	 */
	private String sBusinessDate = null;
	
	/**
	 * 重算 逾期后滚动出的天数，从应还日逐日统计到截止日
	 * @param loanBackStatuses
	 * @param loanBalance
	 * @param sDayEnd
	 * @param connection
	 */
	public void reCalcFine(LoanBackStatus loanBackStatuses,LoanBalance loanBalance,String sDayEnd,Connection connection) throws Exception{
		sBusinessDate = SystemConfig.getBusinessDate();
		// The term number and the advance count are concatenated into the SQL. Loan number and
		// accounting date are bound as parameters. Only bills with status 1 or 2 and the listed
		// bill types are read.
		PreparedStatement preparedStatement = connection.prepareStatement("select * from back_bill where putoutno=? "
												+ "and sterm=" + loanBackStatuses.getSTerm() + " and aheadnum=" + loanBackStatuses.getAheadNum()
												+ " and billstatus in('1','2') and billtype in('20','21','22','23','24','60') "
                                                + "and accdate = ?");
        preparedStatement.setString(1, loanBackStatuses.getPutOutNo());
        ResultSet resultSet = null;
        ArrayList<BackBill> backBills;
		String sLegalDate = loanBackStatuses.getPayDate();
		// Dates are compared as strings, which relies on both dates using the same fixed-width
		// format.
		while(sLegalDate.compareTo(sDayEnd)<0){
			backBills = new ArrayList<BackBill>();
			// Days after the business date get an empty bill list. Those days still accrue a
			// penalty but subtract no payments.
			if(sLegalDate.compareTo(sBusinessDate) <= 0){
                preparedStatement.setString(2,sLegalDate);
                resultSet = preparedStatement.executeQuery();
                while (resultSet.next()){
                    BackBill backbillValue = new BackBill();
                    backbillValue.setBillNo(resultSet.getString("BillNo"));
                    backbillValue.setPayOverdueCorp(resultSet.getDouble("PayOverdueCorp"));
                    backbillValue.setActualOverdueCorp(resultSet.getDouble("ActualOverdueCorp"));
                    backbillValue.setPayInte(resultSet.getDouble("PayInte"));
                    backbillValue.setActualInte(resultSet.getDouble("ActualInte"));
                    backbillValue.setPayInnerInte(resultSet.getDouble("PayInnerInte"));
                    backbillValue.setActualInnerInte(resultSet.getDouble("ActualInnerInte"));
                    backbillValue.setPayOutInte(resultSet.getDouble("PayOutInte"));
                    backbillValue.setActualOutInte(resultSet.getDouble("ActualOutInte"));
                    backbillValue.setPayInnerInteFine(resultSet.getDouble("PayInnerInteFine"));
                    backbillValue.setActualInnerInteFine(resultSet.getDouble("ActualInnerInteFine"));
                    backbillValue.setPayOutInteFine(resultSet.getDouble("PayOutInteFine"));
                    backbillValue.setActualOutInteFine(resultSet.getDouble("ActualOutInteFine"));
                    backbillValue.setBillType(resultSet.getString("BillType"));
                    
                    backbillValue.setPayAmount1(resultSet.getDouble("PayAmount1"));
                    backbillValue.setActualPayAmount1(resultSet.getDouble("ActualPayAmount1"));

                    backbillValue.setPayMoney(resultSet.getDouble("PayMoney"));
                    backbillValue.setActualPayMoney(resultSet.getDouble("ActualPayMoney"));
                    
                    backBills.add(backbillValue);
                }
                resultSet.close();
			}
            // Runs once per day, including days without bills, because each call adds one day of
            // penalty base.
            reCalcFineStep(loanBackStatuses,loanBalance,backBills,sLegalDate,connection);

            sLegalDate = DateTools.getRelativeDate(sLegalDate, "D", 1);
		}
        preparedStatement.close();
	}
	
	/** 重算逾期违约金的逾期天数部分信息
	 * @param loanBackStatuses 预计还款计划
	 * @param loanBalance 借贷信息
	 * @param backBills 应还帐单信息
	 * @param sCurrentDate 当前日期
	 * @param connection 数据库连接
	 * @throws Exception 异常抛出
	 */
	public void reCalcFineStep(LoanBackStatus loanBackStatuses,LoanBalance loanBalance,ArrayList<BackBill> backBills,String sCurrentDate,Connection connection) throws Exception{
		//反向操作，回滚待偿
		for (BackBill backbillvalue : backBills) {
			// Each bill's actually paid amounts are taken off the corresponding amounts still due,
			// rounding to 2 decimals after each step.
			loanBackStatuses.setPayOverdueCorp(NumberTools.round(loanBackStatuses.getPayOverdueCorp()-backbillvalue.getActualOverdueCorp(),2));
			loanBackStatuses.setPayInte(NumberTools.round(loanBackStatuses.getPayInte() -backbillvalue.getActualInte(), 2));
			loanBackStatuses.setPayInnerInte(NumberTools.round(loanBackStatuses.getPayInnerInte() - backbillvalue.getActualInnerInte(), 2));
			loanBackStatuses.setPayOutInte(NumberTools.round(loanBackStatuses.getPayOutInte() - backbillvalue.getActualOutInte(), 2));
			loanBackStatuses.setPayOutInteFine(NumberTools.round(loanBackStatuses.getPayOutInteFine() - backbillvalue.getActualOutInteFine(), 2));
			loanBackStatuses.setPayInnerInteFine(NumberTools.round(loanBackStatuses.getPayInnerInteFine() - backbillvalue.getActualInnerInteFine(), 2));
			loanBackStatuses.setPayMoney(NumberTools.round(loanBackStatuses .getPayMoney() - backbillvalue.getActualPayMoney(), 2));		
		}
		
		// The daily penalty is computed only when CommonFlag is null or empty.
		if(loanBalance.getCommonFlag()==null||"".equals(loanBalance.getCommonFlag())){
            double fineRate = 0.0005;
            String sBaseDate = loanBackStatuses.getPayDate();
            // For transfer modes 3 and 4, nothing accrues until DcPayDate is set and reached, and
            // counting starts from DcPayDate. These returns also skip the PayMoney update at the
            // end of the method.
            if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				if(loanBackStatuses.getDcPayDate()==null||"".equals(loanBackStatuses.getDcPayDate())){//到期日为空的 不计算利息和复利
					return;
				}
				if(sCurrentDate.compareTo(loanBackStatuses.getDcPayDate())<0){
					return;//未到期日不计算利息和罚息
				}
				sBaseDate=loanBackStatuses.getDcPayDate();
			}
			
			int iDays = 1;
			double fineRateValue;
			
			//计算复息基数
			fineRateValue = NumberTools.round(loanBackStatuses.getPayOverdueCorp() * fineRate * iDays * 10000d, 2);
			double iOverdueCorpFineValue = NumberTools.round((loanBackStatuses.getOverdueCorpInteBase() + fineRateValue) / 10000d - loanBackStatuses.getPayOutInteFine(), 2);
			// Clamped at zero, so a charged amount larger than the base never reduces the fine.
			if(iOverdueCorpFineValue < 0d) iOverdueCorpFineValue = 0d;
			loanBackStatuses.setOverdueCorpInteBase(loanBackStatuses.getOverdueCorpInteBase() + fineRateValue);
			
			//计算罚息基数
			fineRateValue = NumberTools.round((loanBackStatuses.getPayInte()+loanBackStatuses.getPayInnerInte()+loanBackStatuses.getPayOutInte())* fineRate * iDays * 10000d, 2);
			double iFineValue = NumberTools.round((loanBackStatuses.getInteFineBase() + fineRateValue) / 10000d - loanBackStatuses.getPayInnerInteFine(), 2);
			if(iFineValue < 0d) iFineValue = 0d;
			loanBackStatuses.setInteFineBase(loanBackStatuses.getInteFineBase() + fineRateValue);
			
			// The bases grow every day, but fines are charged only once the days since the base
			// date reach the grace period. The first charged day therefore adds everything
			// accumulated during the grace period at once.
			if(DateTools.getDays(sBaseDate,sCurrentDate) >= loanBackStatuses.getGracePeriod()){
				loanBackStatuses.setPayOutInteFine(NumberTools.round(loanBackStatuses.getPayOutInteFine() + iOverdueCorpFineValue,2));
				loanBackStatuses.setPayInnerInteFine(NumberTools.round(loanBackStatuses.getPayInnerInteFine() + iFineValue,2));
			}
		}

		// With CommonFlag "1", the fee amount AcctFeeInfo derives from the overdue principal is
		// added to PayMoney. Any other flag resets PayMoney to 0.
		if("1".equals(loanBalance.getCommonFlag())){
			double amount = AcctFeeInfo.getFeeAmtByMoneyCode(loanBackStatuses.getPayOverdueCorp(),1);
			loanBackStatuses.setPayMoney(NumberTools.round(loanBackStatuses.getPayMoney()+amount,2));
		}else{
			loanBackStatuses.setPayMoney(0.0);
		}
	}
	
}
