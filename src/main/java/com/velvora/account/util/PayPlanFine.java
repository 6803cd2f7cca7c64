/*
 * Projects a loan's repayment plan up to a cut-off date, with penalty interest accrued to that
 * date, for payoff calculation. ReturnPlan loads the loan balance and turns its unpaid periods
 * already due by the business date into LoanBackStatus rows. It then appends future periods from
 * the repayment-type schedule engine and runs ReturnLoanBackStatus on every row, each with its own
 * copy of the balance. ReturnLoanBackStatus walks day by day to the cut-off and settles penalty at
 * each period date and at the cut-off. It writes the results into the row and into the balance
 * copy it was given.
 */
package com.velvora.account.util;

import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class PayPlanFine{
	/**
	 * 预测到期日还款计划(主要用于结清计算,未来的计息,可以更加准确的算出来)
	 * @param PutOutNo 出账编号
	 * @param yearWorkDate 预测截止日
	 * @param sConnection 连接
	 * @throws Exception 
	 */
	public ArrayList<LoanBackStatus> ReturnPlan(String PutOutNo,String yearWorkDate,Connection sConnection ) throws Exception{
		ArrayList<LoanBackStatus> BackStatusList = new ArrayList<LoanBackStatus>();
		ArrayList<LoanBackStatus> returnLoanBackStatusList = new ArrayList<LoanBackStatus>();
		
		LoanBalance balance = new LoanBalance();
		// Every later step reads this balance, and the query below is bound to its PutOutNo rather
		// than to the argument.
		balance.SetLoanBalance(PutOutNo, sConnection);
		//获取已发生
		String lbsql = "Select Sterm,AheadNum,GracePeriod,PayDate,FineBaseDate,"
				     + "(PayCurrentCorp+PayDefaultCorp+PayOverdueCorp-ActualCurrentCorp-ActualDefaultCorp-ActualOverdueCorp) as PayCorp,"
					 + "(PayInte-ActualInte+PayInnerInte-ActualInnerInte+PayOutInte-ActualOutInte) as PayInnerInte,"
				     + "(PayInnerInteFine+PayOutInteFine) as PayInnerInteFine,(ActualInnerInteFine+ActualOutInteFine) as ActualInnerInteFine,"
					 + "PayOverdueCorpInte,WaitOverdueCorpInte,InteFineBase,OverdueCorpInteBase From LoanBack_Status "
					 + "Where PutOutNo=? And PayOffFlag='0' and Paydate <= '"+SystemConfig.getBusinessDate()+"'";				 
		// The due-date filter uses the business date, not yearWorkDate, so only periods already
		// due come from the table; later ones come from the schedule engine.
		PreparedStatement psLBS = sConnection.prepareStatement(lbsql);
		psLBS.setString(1, balance.getPutOutNo());
		ResultSet rsLBS = psLBS.executeQuery(); 
		while(rsLBS.next()){
			// Once any due-but-unpaid row exists, the balance's grace period is zero, so the
			// future periods built below carry no grace.
			balance.setGracePeriod(0);
			LoanBackStatus status = new LoanBackStatus();
			status.setPutOutNo(PutOutNo);
			status.setSTerm(rsLBS.getInt("Sterm"));
			status.setAheadNum(rsLBS.getInt("AheadNum"));
			status.setGracePeriod(rsLBS.getInt("GracePeriod"));
			status.setPayDate(rsLBS.getString("PayDate"));
			status.setFineBaseDate(rsLBS.getString("FineBaseDate"));
						
			// The computed columns hold what is still owed, due minus paid, summed over current,
			// default and overdue principal and over all three interest kinds.
			status.setPayOverdueCorp(rsLBS.getDouble("PayCorp"));
			status.setPayInnerInte(rsLBS.getDouble("PayInnerInte"));
			status.setPayInnerInteFine(rsLBS.getDouble("PayInnerInteFine"));
			status.setActualInnerInteFine(rsLBS.getDouble("ActualInnerInteFine"));
			status.setPayOverdueCorpInte(rsLBS.getDouble("PayOverdueCorpInte"));
			status.setWaitOverdueCorpInte(rsLBS.getDouble("WaitOverdueCorpInte"));
			status.setInteFineBase(rsLBS.getDouble("InteFineBase"));
			status.setOverdueCorpInteBase(rsLBS.getDouble("OverdueCorpInteBase"));
			
			BackStatusList.add(status);
		}
		// Closing the statement through the result set also releases psLBS.
		rsLBS.getStatement().close();
		//获取未发生的计息安排
		ArrayList ScheduleList = RepayTypeConfig.getRepaymentType(balance.getReturnType()).getRepayScheduleEngine()
				.generateRepaymentSchedule(balance.clone(), yearWorkDate);	
		// The engine was given a clone, so generating the schedule up to yearWorkDate leaves
		// balance unchanged.
		for(int i=0;i<ScheduleList.size();i++){
			RepaymentSchedule schedule = (RepaymentSchedule) ScheduleList.get(i);
			LoanBackStatus status = new LoanBackStatus();
			// Each scheduled row is appended to this same list, so only the first scheduled period
			// can keep the loan's grace period, and only when no overdue rows were loaded.
			if(BackStatusList.size() > 0){
				balance.setGracePeriod(0);
			}
			status.setPutOutNo(PutOutNo);
			status.setSTerm(schedule.getSeqID());
			status.setAheadNum(0);
			status.setGracePeriod(balance.getGracePeriod());
			status.setPayDate(schedule.getRepaymentDate());
			// Future periods start fine accrual on their own due date, with all penalty fields at
			// zero.
			status.setFineBaseDate(schedule.getRepaymentDate());
				
			status.setPayOverdueCorp(schedule.getRepayCorpus());
			status.setPayInnerInte(schedule.getRepayInterest());
			status.setPayInnerInteFine(0D);;
			status.setActualInnerInteFine(0D);;
			status.setPayOverdueCorpInte(0D);
			status.setWaitOverdueCorpInte(0D);
			status.setInteFineBase(0D);
			status.setOverdueCorpInteBase(0D);
				
			BackStatusList.add(status);
		}
		for(int i=0;i<BackStatusList.size();i++){
			// A fresh clone per row is needed because ReturnLoanBackStatus moves LastInteDate and
			// may move MaturityDate, and each row must start from the same loan state.
			LoanBalance loanbalance = balance.clone();
			LoanBackStatus status = BackStatusList.get(i);
			ReturnLoanBackStatus(loanbalance, status, yearWorkDate);
			returnLoanBackStatusList.add(status);
		}
		// Only a console trace; the returned list holds the same objects as BackStatusList,
		// already updated.
		for(int i=0;i<returnLoanBackStatusList.size();i++){
			LoanBackStatus status = BackStatusList.get(i);
			System.out.println(status.getPayDate()+"||"+status.getPayOverdueCorp()+"||"+status.getPayInnerInte()+"||"+NumberTools.round(status.getPayInnerInteFine() - status.getActualInnerInteFine(),2));
		}
		return returnLoanBackStatusList;
	}
		
	/**
	 * 用于结清时进行计息（预测时使用）,但是需要说明，这里会触发balance的变化
	 * 
	 * @param balance 贷款数据
	 * @param lbstatus 还款计划
	 * @param yearWorkDate 预测截止日
	 */
	private void ReturnLoanBackStatus(LoanBalance balance,LoanBackStatus lbstatus,String yearWorkDate) throws Exception{
		// baseDate stays fixed for the day loop, while the row's FineBaseDate moves to each
		// settlement day.
		String baseDate = lbstatus.getFineBaseDate();	
		// When the next pay date has already reached this row's due date, interest dating restarts
		// from that due date, so calNextPayDate steps on from this period.
		if(balance.getNextPayDate().compareTo(lbstatus.getPayDate()) <= 0 && balance.getLastInteDate().compareTo(lbstatus.getPayDate()) < 0){
			balance.setLastInteDate(lbstatus.getPayDate());//设置计息日期
		}
		//如果日期没走到到期日
		for(int i=1;DateTools.getRelativeDate(baseDate,"D",i).compareTo(yearWorkDate) <= 0;i++){
			String baseDate2 = DateTools.getRelativeDate(baseDate,"D",i);
			String nextPayDate = RepayTypeConfig.getRepaymentType(balance.getReturnType()).getRepayScheduleEngine()
					.calNextPayDate(balance);	
			// Once the next pay date equals maturity, maturity is pushed to a far-future value on
			// this clone for the rest of the walk.
			if(nextPayDate.equals(balance.getMaturityDate())) balance.setMaturityDate("2999/12/31");
			//如果还款期次的日期走到或者当天已经到期日
			if (nextPayDate.equals(baseDate2)||baseDate2.equals(yearWorkDate)) {
				//根据计算日期天数补息，一直到到期日天数都会大于0；
				int numDays = DateTools.getDays(lbstatus.getFineBaseDate(),baseDate2);
				//罚息计算逻辑
				if(balance.getCorpFineFlag().equals("1")){ //由于是预份的试算，试算出来的利息进行四舍五入
					//逾期本金利息或者罚息
					double sFine = NumberTools.round(NumberTools.round(lbstatus.getPayOverdueCorp(), 2)*balance.getFineRate()*numDays,2);
					
					// The fine base always grows, but a charge appears only past the grace period:
					// the charge is base/10000 less what was already charged, floored at 0.
					// Example: 1000.00 overdue, FineRate 5, 30 days gives sFine 150000, so the
					// base becomes 150000 and 15.00 is charged once grace has passed; inside grace
					// nothing is charged, and the first day past grace charges everything accrued
					// so far.
					double nowfine = 0D;
					if(DateTools.getDays(lbstatus.getPayDate(), baseDate2) > lbstatus.getGracePeriod()){//如果都已经大于宽限期了,则将所有新增加的罚息累加到宽限期后首期扣款
						nowfine = NumberTools.round((lbstatus.getOverdueCorpInteBase()+sFine)/10000 - lbstatus.getPayOverdueCorpInte(),2);
						if(nowfine < 0) nowfine = 0D;
					}
					//罚息计算累计基数
					lbstatus.setOverdueCorpInteBase(NumberTools.round((lbstatus.getOverdueCorpInteBase()+sFine),2));
					//设置应扣未扣
					lbstatus.setWaitOverdueCorpInte(NumberTools.round(lbstatus.getWaitOverdueCorpInte()+nowfine,2));
					// The new charge goes both into the pending amount and into PayInnerInte, so
					// the interest fine below also sees it once Wait is cleared.
					lbstatus.setPayOverdueCorpInte(NumberTools.round(lbstatus.getPayOverdueCorpInte()+nowfine,2));
					//设置按期、逾期都是算在贷款利息中
					lbstatus.setPayInnerInte(NumberTools.round(lbstatus.getPayInnerInte()+nowfine,2));
				}
				//罚息计算逻辑
				if(balance.getInteFineFlag().equals("1")){
					//计算利息罚息时，要扣除掉应扣未扣的逾期本金利息
					double inteFine = NumberTools.round((lbstatus.getPayInnerInte() - lbstatus.getWaitOverdueCorpInte())*balance.getFineRate()*numDays,2);//由于是预份的试算，试算出来的利息进行四舍五入
					// The interest fine excludes Wait, so overdue-principal interest accrued since
					// the last period date is not fined until that period date resets Wait to 0;
					// the corporate-fine block must therefore run first.
					double nowFine = 0D;
					if(DateTools.getDays(lbstatus.getPayDate(), baseDate2) > lbstatus.getGracePeriod()){//如果都已经大于宽限期了,则将所有新增加的罚息累加到宽限期后首期扣款
						nowFine = NumberTools.round((lbstatus.getInteFineBase()+inteFine)/10000 - lbstatus.getPayInnerInteFine(),2);
						if(nowFine < 0) nowFine = 0D;
					}
					//设置应扣罚息
					lbstatus.setPayInnerInteFine(NumberTools.round(lbstatus.getPayInnerInteFine()+nowFine,2));
					//利息罚息计算累计基数
					lbstatus.setInteFineBase(NumberTools.round(lbstatus.getInteFineBase()+inteFine,2));
				}
				//上次计息的区间段
				lbstatus.setFineBaseDate(baseDate2);
				//如果期次日走到了,则重新设置计息日期并清零应扣未扣
				if(nextPayDate.equals(baseDate2)){
					//重新设置了计息日期
					balance.setLastInteDate(nextPayDate);
					//设置应扣的逾期本金利息为0
					lbstatus.setWaitOverdueCorpInte(0D);
				}
			};
		}	
	}
}
