/*
 * Rolls one guaranteed loan's business date forward, one day at a time, until it passes the
 * transaction date, posting the daily accruals and ledger entries along the way. check rejects an
 * OccurDate earlier than the loan's BusinessDate. For each day, run picks one interest path:
 * guarantee penalty interest on the PaymentSchedule records when the loan has no RecoveryLoss
 * records, or overdue interest on the RecoveryLoss records when it has some. It then fills the
 * ledger variables through calcTransEntryData, builds subledger details, advances BusinessDate and
 * saves the transaction. getBalance sums the unpaid amounts on schedules already due, and init
 * keeps the ObjectManager passed in.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

/** 
 * 担保贷款批量换日交易
 */
public class LoanChangeBusinessDateScriptGuaranty extends LoanTransactionScript
{

	// 数据对象管理组件对象
	private ObjectManager objectManager = null;
	
	/** 
	 * 批量换日校验
	 *  1、条件判断
	 */
	@Override
	public ArrayList<String> check(BusinessObject transaction) throws LoanException,Exception
	{			
		// An empty list means the transaction passes the check, and each failed rule adds one
		// message.
		ArrayList<String> arrList = new ArrayList<String>();

		// The check reads OccurDate, while run loops on TransDate.
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		// Only the first related Loan is checked.
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		
		/** 校验交易日期只能是未来日期 */
		if (occurdate.compareTo(businessdate) < 0)
			arrList.add("只能换成未来日期，交易日期错误！");
		
		return arrList;
	}


	/**
	 * 批量换日运行部分
	 * 1、从业务日期起逐日换日，直到交易日期
	 * 2、本交易只针对一条贷款
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws LoanException,Exception
	{
		//定义要返回的数组对象
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();

		//获取交易的发生日期
		String transDate = transaction.getAttributeStringValue("TransDate");
		//获取当前交易的贷款对象
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
		// Both a null list and an empty list abort before any date is rolled.
		if(loanLists == null || loanLists.size() == 0)
			throw new Exception("未取到交易所需Loan对象");

		
		// Any Loan after the first is ignored.
		BusinessObject loan = loanLists.get(0); //只取1笔贷款
		//获取贷款的业务日期
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		// Used below so the next interest day is recomputed only for pay dates before maturity.
		String sMATURITYDATE = loan.getAttributeStringValue("MATURITYDATE");
		String loanserialno = loan.getId().getObjectNo();

		ArrayList<BusinessObject> paymentschedules  = loan.getRelativeObjects("PaymentSchedule");
		
		//判断查询结果
		if (paymentschedules == null || paymentschedules.size() == 0)
			throw new Exception("贷款：" + loan.getId().getObjectNo() + "未取到交易所需PaymentSchedule对象!");
		
		// When TransDate is already behind BusinessDate this only logs a message, the loop below
		// never runs and an empty result is returned.
		if (transDate.compareTo(businessdate) < 0)
		{
			System.out.println("贷款流水号=" + loanserialno + ",当前日期occurdate=" + transDate + ",贷款日期businessdate=" + businessdate + ",无需执行换日！");
		}
		
		// The dates are compared as strings and equality still runs one pass. If BusinessDate is
		// two days before TransDate, the loop runs three times and ends with BusinessDate one day
		// after TransDate.
		while (transDate.compareTo(businessdate) >= 0)
		{
			//计算欠息

			ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");
			// isLoss stays true only when the loan has no RecoveryLoss records, and that flag also
			// gates the schedule and rate steps after the date moves.
			boolean isLoss = true;
			/* 存在代偿记录时按代偿逾期计息，否则计算担保罚息 */
			if(recoveryLossschedules!=null&&recoveryLossschedules.size()>0)
				isLoss=false;
			if(isLoss){
				// In both branches interest is generated only while BatchStatus is "0". The date
				// passed in is derived from TransDate, not from the rolling BusinessDate.
				if("0".equals(loan.getAttributeStringValue("BatchStatus")))
					result.addAll(InterestTools.getFineInterestGuaranty(transaction,paymentschedules,DateTools.getRelativeDate(transDate, "010", 1), null, "1"));
			}else if("0".equals(loan.getAttributeStringValue("BatchStatus")))
					result.addAll(InterestTools.getOverDueInterest(transaction,recoveryLossschedules,DateTools.getRelativeDate(transDate, "010", 1)));
			  
			
			//计算换日的台账变量
			calcTransEntryData(loan, transaction,recoveryLossschedules ,transDate);
			//生成台账明细
			result.addAll(createSubledgerdetails(transaction));
			
			//业务日期向前滚动一天，即累加一天
			businessdate = DateTools.getRelativeDate(businessdate, "010", 1);
			// The new date is written back to the loan so that calls later in this pass, and the
			// next loop check, see it.
			loan.setAttribute("BusinessDate", businessdate);

			
			// The next interest date and base-rate adjustment are handled only for loans without
			// RecoveryLoss records.
			if (isLoss){
				/** 未到到期日且当日为下一还款日时，计算下一计息日 */
				if (sMATURITYDATE.compareTo(businessdate) > 0&&businessdate.equals(loan.getAttributeStringValue("NextPayDate")))
				{
					// Runs only when the new business date lands exactly on NextPayDate and is
					// still before MATURITYDATE.
					LoanTools.getNextorLastInteDayGuaranty(loan, businessdate);

				}
				
				//是否需要生成利率调整分录
				
			    BusinessObject transactionBase = LoanTools.getBaseRateChangePaymentSchedule(loan, transDate);
		        // A base-rate change entry is added only when the lookup returns one.
		        if(transactionBase !=null)
		        	result.add(transactionBase);
				
			}
						

			// result keeps growing across passes, so the loan is added again on each day rolled.
			loan.setObjectstatus("update");
			result.add(loan);
			
			// The transaction's related objects are replaced by everything gathered so far before
			// each daily save.
			transaction.setRelativeObjects(result);
			/** 结束一个循环，落地一次*/
			loan.setAttribute("IFUPDATEBALANCE", "YES");
		    save(transaction);
		    
		    transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());	
		}
		
		return result;
	}

	
	
	
	/**
	 * 计算换日交易的台账变量
	 */
	protected void calcTransEntryData(BusinessObject loan,BusinessObject transaction,ArrayList<BusinessObject> recoveryLossschedules,String transDate) throws Exception 
	{
		//初始化当期台账变量
		BusinessObject calvars = new BusinessObject();
		// Stays 0.0 unless the recovery conditions below are met.
		double irecoverlossfee = 0.0;//代偿或追偿金额
		
		String stransCode = transaction.getAttributeStringValue("TransCode");//交易代码
		
	    // Must run first so calvars holds the initialised variables for this transaction code.
	    initSubledgerData(calvars,stransCode);//台账变量初始化	
		
		if (recoveryLossschedules == null || recoveryLossschedules.size() == 0)
		{
			System.out.println("贷款：" + loan.getId().getObjectNo() + "没有recoveryLoss对象，不进行代偿或追偿交易计算！");
		} else {
			//判断代偿天数是否达到180天
			BusinessObject recoveryLoss = recoveryLossschedules.get(0);
			// Only the first RecoveryLoss record is examined, and only once its RecoveryLossDays
			// reaches 180.
			if (recoveryLoss.getAttributeIntValue("RecoveryLossDays") >= 180)
			{
				ArrayList<BusinessObject> tmpList = AccountCode_DEF.getSubsidiaryledgerByCodeNo("1132001", loan);
				if (tmpList == null || tmpList.size() == 0)
				{
					// Set only when no subledger with this code exists yet. For example,
					// paycredere 1000.00 and actualcredere 250.00 give 750.00.
					irecoverlossfee = NumberTools.round(recoveryLoss.getAttributeDoubleValue("paycredere") - recoveryLoss.getAttributeDoubleValue("actualcredere"), 2);
				}
			}	
		}
		
		// Always set, so it is 0.0 whenever no recovery amount applies.
		calvars.setAttribute("AMT1132001", irecoverlossfee);
		
		// Attached here because createSubledgerdetails runs right after this in run.
		transaction.setRelativeObject("CalVariables", calvars);
	}
	
	
	
	/**
	 * 汇总业务日期及之前到期的还款计划中未还的本金、利息、罚息、复利和费用
	 */	
	protected double getBalance(BusinessObject loan) throws DataException
	{
		//初始化金额
		double allPayCorpus = 0.0;  //应还本金
		double allPayInte = 0.0;    //应还利息
		double allPayFine = 0.0;    //应还罚息
		double allPayCompdInte = 0.0; //应还复利
		double allPayFee = 0.0;//应还费用
		
		//获取贷款对应的还款计划对象
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		
		//没有还款计划时返回0
		if(paymentschedules == null) return 0.0;
		
		//获取最新的业务日期
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		
		//遍历还款计划，获取各条数据
		for(BusinessObject paymentschedule : paymentschedules)
		{
			//到期日晚于业务日期的期次不计入
			if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) < 0) continue;
			
			//应还减实还后四舍五入保留两位小数，避免精度误差
			
			//累计应还本金
			String[] s = getPaymentSchdAmtAttributeName("Corpus");
			// Due minus paid is rounded per schedule and per category. For example, 500.00 due and
			// 300.00 paid adds 200.00. A schedule whose PayDate equals BusinessDate counts as due,
			// and an empty schedule list returns 0.0.
			allPayCorpus += NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0]) - paymentschedule.getAttributeMoneyValue(s[1]),2);
			//累计应还利息
			s = getPaymentSchdAmtAttributeName("Interest");
			allPayInte += NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0]) - paymentschedule.getAttributeMoneyValue(s[1]),2);
			//累计应还罚息
			s = getPaymentSchdAmtAttributeName("FineInte");
			allPayFine += NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0]) - paymentschedule.getAttributeMoneyValue(s[1]),2);
			//累计应还复利
			s = getPaymentSchdAmtAttributeName("CompoundInte");
			allPayCompdInte += NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0]) - paymentschedule.getAttributeMoneyValue(s[1]),2);
			//累计应还费用
			s = getPaymentSchdAmtAttributeName("GuaFee");
			allPayFee += NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0]) - paymentschedule.getAttributeMoneyValue(s[1]),2);
		}
		
		//返回子账户总和
		return NumberTools.round(allPayCorpus + allPayInte + allPayFine + allPayCompdInte + allPayFee,2);
	}


	/**
	 * 初始化交易环境
	 */
	@Override
	public void init(BusinessObject transaction,ObjectManager objectmanager) throws Exception
	{
		//数据对象管理组件对象
		objectManager = objectmanager;
	}

}
