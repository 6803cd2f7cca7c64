/*
 * Builds the records for an early repayment. A bill and a repayment-status row are copied from the
 * input map, the loan balance is updated after principal is paid, and a loan-change row may be
 * batched. The two balance methods recompute the monthly payment through the engine for the loan's
 * repayment type. They set status "20" and a finish date once every outstanding amount sums to
 * zero or less. CalcLoanChange only adds rows to the two PreparedStatement batches it is given, so
 * running them is left to the caller.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class CalcAheadPay extends TransProvider {

	/**
	 * Clears the bill before filling it, so nothing from an earlier use of the same object carries
	 * over. The bill status is set to "1" without reading any input for it.
	 */
	public void CalcBackBill(HashMap<String,AttributeField> inputMap,BackBill bill) throws Exception{
		bill.clear();
		bill.setPutOutNo(getStringInputPara(inputMap, "PutOutNo"));
		bill.setBillNo(getStringInputPara(inputMap, "BillNo"));
		bill.setBillType(getStringInputPara(inputMap, "BillType"));
		bill.setSTerm(getIntInputPara(inputMap, "STerm"));
		bill.setAheadNum(getIntInputPara(inputMap, "AheadNum"));
		bill.setTerm(getIntInputPara(inputMap, "Term"));
		bill.setPayDate(getStringInputPara(inputMap, "PayDate"));
		bill.setAccDate(getStringInputPara(inputMap, "AccDate"));
		bill.setCurrency(getStringInputPara(inputMap, "Currency"));
		bill.setPayOverdueCorp(getDoubleInputPara(inputMap, "PayOverdueCorp"));
		bill.setActualOverdueCorp(getDoubleInputPara(inputMap, "ActualOverdueCorp"));
		bill.setPayInte(getDoubleInputPara(inputMap, "PayInte"));
		bill.setActualInte(getDoubleInputPara(inputMap, "ActualInte"));
		bill.setPoundage(getDoubleInputPara(inputMap, "Poundage"));
		bill.setBillStatus("1");
		bill.setSendDate(getStringInputPara(inputMap, "SendDate"));
		bill.setOrgID(getStringInputPara(inputMap, "OrgID"));
		bill.setPayAmount1(this.getDoubleInputPara(inputMap, "PayAmount1"));
		bill.setActualPayAmount1(this.getDoubleInputPara(inputMap, "ActualpayAmount1"));
		bill.setFreePayAmount(this.getDoubleInputPara(inputMap, "FreePayAmount"));
		bill.setFreeConsultAmount(this.getDoubleInputPara(inputMap, "FreeConsultAmount"));
		bill.setFreePayCorp(getDoubleInputPara(inputMap, "FreePayCorp"));
		bill.setFreePayInte(getDoubleInputPara(inputMap, "FreePayInte"));
		bill.setFreeBankPayCorp(getDoubleInputPara(inputMap, "FreeBankPayCorp"));
		bill.setFreeBankPayInte(getDoubleInputPara(inputMap, "FreeBankPayInte"));
		bill.setTransChannel(getStringInputPara(inputMap, "TranSchannel"));
	}

	/**
	 * Differs from CalcLoanBackStatus in one way: PayAmount1 and ActualpayAmount1 are copied only
	 * when TopBusinessType is "010". OrgPayAmount is copied in both branches, and for other types
	 * the two amount fields stay as clear() left them.
	 */
	public void CalcXiaoShuLoanBackStatus(HashMap<String,AttributeField> inputMap,LoanBackStatus status) throws Exception{
		status.clear();
		status.setPutOutNo(getStringInputPara(inputMap, "PutOutNo"));
		status.setSTerm(getIntInputPara(inputMap, "STerm"));
		status.setAheadNum(getIntInputPara(inputMap, "AheadNum"));
		status.setCurrency(getStringInputPara(inputMap, "Currency"));
		status.setPayDate(getStringInputPara(inputMap, "PayDate"));
		status.setAccDate(getStringInputPara(inputMap, "AccDate"));
		status.setPayOverdueCorp(getDoubleInputPara(inputMap, "PayOverdueCorp"));
		status.setActualOverdueCorp(getDoubleInputPara(inputMap, "ActualOverdueCorp"));
		status.setPayInte(getDoubleInputPara(inputMap, "PayInte"));
		status.setActualInte(getDoubleInputPara(inputMap, "ActualInte"));
		status.setGracePeriod(getIntInputPara(inputMap, "GracePeriod"));
		status.setOrgid(getStringInputPara(inputMap, "OrgID"));
		if("010".equals(getStringInputPara(inputMap, "TopBusinessType"))){
			status.setPayAmount1(getDoubleInputPara(inputMap, "PayAmount1"));
			status.setActualPayAmount1(getDoubleInputPara(inputMap, "ActualpayAmount1"));
			status.setOrgPayAmount(getDoubleInputPara(inputMap, "OrgPayAmount"));
		}else{
			status.setOrgPayAmount(getDoubleInputPara(inputMap, "OrgPayAmount"));
		}
		status.setPayOffFlag("1");
	}

	public void CalcLoanBackStatus(HashMap<String,AttributeField> inputMap,LoanBackStatus status) throws Exception{
		status.clear();
		status.setPutOutNo(getStringInputPara(inputMap, "PutOutNo"));
		status.setSTerm(getIntInputPara(inputMap, "STerm"));
		status.setAheadNum(getIntInputPara(inputMap, "AheadNum"));
		status.setCurrency(getStringInputPara(inputMap, "Currency"));
		status.setPayDate(getStringInputPara(inputMap, "PayDate"));
		status.setAccDate(getStringInputPara(inputMap, "AccDate"));
		status.setPayOverdueCorp(getDoubleInputPara(inputMap, "PayOverdueCorp"));
		status.setActualOverdueCorp(getDoubleInputPara(inputMap, "ActualOverdueCorp"));
		status.setPayInte(getDoubleInputPara(inputMap, "PayInte"));
		status.setActualInte(getDoubleInputPara(inputMap, "ActualInte"));
		status.setGracePeriod(getIntInputPara(inputMap, "GracePeriod"));
		status.setOrgid(getStringInputPara(inputMap, "OrgID"));
		status.setPayAmount1(this.getDoubleInputPara(inputMap, "PayAmount1"));
		status.setActualPayAmount1(this.getDoubleInputPara(inputMap, "ActualpayAmount1"));
		status.setPayOffFlag("1");
	}

	/**
	 * Zeroes each outstanding amount by subtracting it from itself and rounding to two places; for
	 * example, a normal balance of 1000.00 and interest of 25.50 both end at 0.00.
	 */
	public void CalcPreLoanBalance(HashMap<String,AttributeField> inputMap,LoanBalance bal) throws Exception{
		bal.setNormalBalance(NumberTools.round(bal.getNormalBalance() - bal.getNormalBalance(), 2));
		bal.setOverDueBalance(NumberTools.round(bal.getOverDueBalance() - bal.getOverDueBalance(), 2));
		bal.setPayInte(NumberTools.round(bal.getPayInte() - bal.getPayInte(), 2));
		bal.setPayInnerInte(NumberTools.round(bal.getPayInnerInte() - bal.getPayInnerInte(), 2));
		bal.setPayOutInte(NumberTools.round(bal.getPayOutInte() - bal.getPayOutInte(), 2));
		bal.setPayOutInteFine(NumberTools.round(bal.getPayOutInteFine() - bal.getPayOutInteFine(), 2));
		bal.setPayInnerInteFine(NumberTools.round(bal.getPayInnerInteFine() - bal.getPayInnerInteFine(), 2));
		bal.setPayInnerInteFine(NumberTools.round(bal.getPayInte() - bal.getPayInte(), 2));
		// The monthly payment is recomputed after the balances above are changed, because bal is
		// passed to the repayment engine as it now stands.
		bal.setMonthPay(RepayTypeConfig.getRepaymentType(bal.getReturnType()).getRepayScheduleEngine().calRepaymentAmount(bal));
		bal.setLastInteDate(getStringInputPara(inputMap, "AccDate"));
		if("0".equals(bal.getLoanStatus())){
			// For status "0" the period principal due is reduced by the PeriodAmount1 paid; for
			// example, 300.00 due minus 300.00 paid leaves 0.00.
			bal.setPeriodAmount1(bal.getPeriodAmount1()-this.getDoubleInputPara(inputMap, "PeriodAmount1"));  
		}
		
		// The sum covers normal and overdue principal, all three interest amounts and both fines.
		// At zero or below the loan is closed with AccDate as its finish date, and period interest
		// and principal are cleared.
		if((bal.getNormalBalance() + bal.getOverDueBalance() + bal.getPayInte() + bal.getPayInnerInte() + bal.getPayOutInte() + bal.getPayInnerInteFine() + bal.getPayOutInteFine()) <= 0)
		{
			bal.setLoanStatus("20");
			bal.setFinishDate(getStringInputPara(inputMap, "AccDate"));
			bal.setPeriodInte(0.0);   
			bal.setPeriodAmount1(0.0);  
		}
	}

	/**
	 * Takes the amount read under ActualOverdueCorp off the normal balance, for example 10000.00 -
	 * 4000.00 = 6000.00. The monthly payment is then recomputed from the reduced balance before
	 * the three interest amounts are cleared.
	 */
	public void CalcLoanBalance(HashMap<String,AttributeField> inputMap,LoanBalance bal) throws Exception{
		bal.setNormalBalance(NumberTools.round(bal.getNormalBalance() - getDoubleInputPara(inputMap, "ActualOverdueCorp"), 2));
		bal.setMonthPay(RepayTypeConfig.getRepaymentType(bal.getReturnType()).getRepayScheduleEngine().calRepaymentAmount(bal));
		bal.setPayInte(0.0d);
		bal.setPayInnerInte(0.0d);
		bal.setPayOutInte(0.0d);
		bal.setLastInteDate(getStringInputPara(inputMap, "AccDate"));
		if("0".equals(bal.getLoanStatus())){
			bal.setPeriodAmount1(bal.getPeriodAmount1()-this.getDoubleInputPara(inputMap, "PeriodAmount1"));  
		}
		
		if((bal.getNormalBalance() + bal.getOverDueBalance() + bal.getPayInte() + bal.getPayInnerInte() + bal.getPayOutInte() + bal.getPayInnerInteFine() + bal.getPayOutInteFine()) <= 0)
		{
			bal.setLoanStatus("20");
			bal.setFinishDate(getStringInputPara(inputMap, "AccDate"));
			bal.setPeriodInte(0.0);   //清掉周期内总利息
			bal.setPeriodAmount1(0.0);  //清掉周期应还本金
		}
	}

	/*
	 * 更新贷款变更费用标志
	 * */
	public void CalcLoanChange(HashMap<String,AttributeField> inputMap,LoanBalance balance,PreparedStatement changePs,PreparedStatement chgstatus) throws Exception{
		/*更新贷款变更表的费用标志*/
		chgstatus.setString(1, getStringInputPara(inputMap, "ChangeSerialno"));
		// The fee-flag update for ChangeSerialno is batched before any status check, so it is
		// queued even when the method returns early below.
		chgstatus.addBatch();

		// Only loans in status "0", "1", "4" or "5" reach the term-change step; any other status
		// stops here.
		if(!(balance.getLoanStatus().equals("0") || balance.getLoanStatus().equals("1") ||
				balance.getLoanStatus().equals("4") || balance.getLoanStatus().equals("5") )){
			return;
		}
		int int_Term = getIntInputPara(inputMap, "Term");
		if("1".equals(getStringInputPara(inputMap, "TermChange"))){
			if(int_Term==0){
				return;
			}
			// The new date is AccDate moved forward Term months. Both it and the put-out date keep
			// their first eight characters and end in "01", so only whole months are counted
			// between them.
			String newdate = DateTools.getRelativeDate(getStringInputPara(inputMap, "AccDate"), "M", int_Term);
			String currdate = balance.getPutOutDate().substring(0, 8)+"01";
			newdate=newdate.substring(0, 8)+"01";
			String mon = String.valueOf(DateTools.getMonths(currdate, newdate));
			int maturity_mon = DateTools.getMonths(currdate,balance.getMaturityDate().substring(0, 8)+"01");
			// A change row is batched only when the months from put-out to the new date fall short
			// of the months to maturity. For example, 10 against 12 adds a row with "10" as
			// parameter 5, while 12 or more adds nothing.
			if(Integer.valueOf(mon).intValue() < maturity_mon){
				changePs.setString(1, balance.getPutOutNo());
				changePs.setString(2, "TQ"+getStringInputPara(inputMap, "ChangeSerialno"));
				changePs.setString(3, balance.getNextPayDate());
				changePs.setString(4, "1");
				changePs.setString(5, mon);
				changePs.addBatch();
			}
		}
	}
}
