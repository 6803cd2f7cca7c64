/*
 * Books a recovery repayment (pay type "7") against a loan's RecoveryLoss schedules. run checks
 * the document and the first schedule's dates, then createPaymentLogList splits the paid amount
 * across each unsettled schedule's outstanding Credere, GuaFee and OverDueFine, using a
 * BackBillDetail per schedule. setRepayDocument then adds those paid amounts to the schedules and
 * the repay document, and sets FinishDate when nothing is left. calcTransEntryData copies the
 * document's paid totals into CalVariables for createSubledgerdetails, so it must run after the
 * allocation. The other helpers check and apply ordinary repayment amounts against due
 * PaymentSchedule rows, one amount type after another.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompensatePayScriptGuaranty extends LoanTransactionScript {

	/**
	 * 
	 * @param transaction
	 *            交易
	 * @return
	 * @throws Exception
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction)
			throws Exception {
		// Holds the overdue-interest objects and the subledger details, and becomes the
		// transaction's relative objects before the save.
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		// 获取交易的业务对象
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		// Only the first Loan in this list is used; a missing or empty list stops the transaction.
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");

		if (loanLists == null || loanLists.size() == 0)
			throw new Exception("未取到交易所需Loan对象");

		BusinessObject loan = loanLists.get(0);

		// 获取参数
		String sPayType = repaydocument.getAttributeStringValue("PayType");
		// The whole amount to spread over the recovery schedules; createPaymentLogList spends it
		// down and writes what is left to BALANCE.
		double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt");
		
		//设定账号勾兑状态为未勾兑
		repaydocument.setAttribute("BillStatus", "1");
		
		// Only the recovery pay type "7" is accepted by this script.
		if (!"7".equals(sPayType))
			throw new Exception("还款方式不是追偿！");

		// 获取追偿信息
		ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");
		
		//没有找到追偿明细表，则说明该笔贷款已结清，无法进行还款操作
		if (recoveryLossschedules == null || recoveryLossschedules.size() == 0)
			throw new Exception("未找到贷款:"+loan.getId().getObjectNo()+"的需要代偿信息，贷款已正常结清！");

		// The first RecoveryLoss schedule alone decides whether the transaction may go on: its
		// CredereFinishDate must be non-empty and its FinishDate must be empty.
		String sfinishdate = recoveryLossschedules.get(0).getAttributeStringValue("FinishDate").trim();
		String sCredereFinishDate = recoveryLossschedules.get(0).getAttributeStringValue("CredereFinishDate").trim();
		//不是代偿成功的，不允许进行还款操作
		if ("".equals(sCredereFinishDate)|| sCredereFinishDate == null)
			throw new Exception("贷款:"+loan.getId().getObjectNo()+"的代偿款项未于代偿成功，不能还款!");
		
		//完成日期不为空时，表明该笔代偿在之前已还款成功，不允许重复进行还款操作
		if (!"".equals(sfinishdate) && sfinishdate != null)
			throw new Exception("贷款:"+loan.getId().getObjectNo()+"的追偿款项已于"+sfinishdate+"日结清!");

		// 创建BackBillDetail，并挂接追偿明细
		createPaymentLogList(loan, transaction,recoveryLossschedules, repaydocument, actualpayamt);
		
		// 更改贷款状态
		loan.setAttribute("BatchStatus", "0");

		// 计算罚息
		result.addAll(InterestTools.getOverDueInterest(transaction,recoveryLossschedules,transaction.getAttributeStringValue("OccurDate")));

		// Must follow createPaymentLogList, because it reads the paid totals that setRepayDocument
		// added to repaydocument.
		calcTransEntryData(transaction, repaydocument);

		// createSubledgerdetails works from the CalVariables object that calcTransEntryData just
		// attached.
		result.addAll(createSubledgerdetails(transaction));

		// 账务子交易放入业务交易
		transaction.setRelativeObjects(result);
		
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		save(transaction);
	    // Links the transaction to the loan's serial number for the caller once it has been saved.
	    transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		return result;
	}

	
	/**
	 * 创建还款明细BackBillDetail，挂接相关的追偿明细。
	 * 
	 * @param loan
	 * @param transaction
	 * @param recoveryLossschedules
	 * @param repaydocument
	 * @param actualpayamt
	 * @return
	 * @throws Exception
	 */
	protected List<BusinessObject> createPaymentLogList(BusinessObject loan,
			BusinessObject transaction,
			ArrayList<BusinessObject> recoveryLossschedules, BusinessObject repaydocument,
			double actualpayamt) throws Exception {
		// Only newly created BackBillDetail rows are added here, and setRepayDocument updates only
		// the schedules reached through this list.
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>();
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		// These sum the outstanding (due minus paid) amounts, not the paid ones, and they are
		// added before the amt <= 0 skip, so a negative outstanding value lowers a total.
		double payGuaFee = 0,payOverDueFine = 0,payCredere=0;

		// Within each schedule, money goes to Credere first, then GuaFee, then OverDueFine, and
		// schedules are taken in list order.
		String[] loanOrder = {"Credere","GuaFee","OverDueFine"};
		//可代偿金额
		for (BusinessObject lossschedule : recoveryLossschedules) {
			//已结清
			if (!"".equals(lossschedule.getAttributeStringValue("FinishDate")) && lossschedule.getAttributeStringValue("FinishDate") != null ) 
				continue;

			for (int i = 0; i < loanOrder.length; i++) {
				if (loanOrder[i] == null || loanOrder[i].length() == 0) continue;
				// The code treats s[0] as the amount due and s[1] as the amount paid for the given
				// type.
				String[] s = getPaymentSchdAmtAttributeName(loanOrder[i]);

				double amt = NumberTools.round(lossschedule.getAttributeDoubleValue(s[0])
						- lossschedule.getAttributeDoubleValue(s[1]), 2);
				if("Credere".equals(loanOrder[i]))
				{
					payCredere+= amt;
				}
				else if("GuaFee".equals(loanOrder[i]))
				{
					payGuaFee += amt;
				}
				else if("OverDueFine".equals(loanOrder[i]))
				{
					payOverDueFine += amt;
				}
				if (amt <= 0)
					continue;

				// 实还金额 = 实还金额 > 可还金额 ? 可还金额 : 实还金额
				double a = 0;
				// Example: 150 paid, Credere outstanding 100, GuaFee 80: Credere gets 100 leaving
				// 50, GuaFee gets 50 leaving 0, and OverDueFine then gets 0 and is skipped below.
				if (actualpayamt >= amt) {
					a = amt;
					actualpayamt = actualpayamt - amt;
				} else if (actualpayamt < amt) {
					a = actualpayamt;
					actualpayamt = 0;
				}

				//实还金额为零则不创建对象
				if (NumberTools.round(a, 2) == 0) continue;
				
				// 新增或读取还款明细
				BusinessObject paymentLog = null;
				// A detail created for an earlier type of this schedule is already linked to it,
				// so all three types of one schedule share one BackBillDetail.
				List<BusinessObject> paymentLogList = lossschedule
						.getRelativeObjects("BackBillDetail");
				if (paymentLogList != null && !paymentLogList.isEmpty()) {
					paymentLog = paymentLogList.get(0);
				} else {
					paymentLog = BusinessObject
							.createBusinessobject("BackBillDetail");
					//Id一定要从业务表pssn获取！
					paymentLog.setObjectstatus("insert");
					paymentLog.setAttribute("PSSerialNo", loan.getId().getObjectNo());
					// SEQID is always "1", since at most one new detail is made per schedule.
					paymentLog.setAttribute("SEQID", "1");
					paymentLog.setAttribute("PayDate",
							businessdate);
					paymentLog.setAttribute("ActualPayDate", occurdate);
					paymentLog.setAttribute("LoanSerialNo", loan.getId()
							.getObjectNo());
					paymentLog.setAttribute("CURRENCY", loan
							.getAttributeValue("CURRENCY"));
					paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
					paymentLog.setAttribute("PayType", "7");
					
					// The link is set both ways; setRepayDocument follows it from the detail back
					// to the RecoveryLoss schedule.
					paymentLog.setRelativeObject(lossschedule);
					//挂接代偿录入数据
					lossschedule.setRelativeObject(paymentLog);
					
					// 新生成还款记录放入列表
					newPaymentDetailList.add(paymentLog);
				}

				// 设置还款记录对应的实还金额
				paymentLog.setAttribute(s[1], a);

				// 账务子交易挂接还款记录
				transaction.setRelativeObject(paymentLog);
			}
		}
		//给还款账号赋值，在程序跑批-扣款前会用到该数据进行账户扣款
		repaydocument.setAttribute("ActualPayDate", occurdate);
		// Fields for the other repayment kinds are zeroed, so only the three recovery amounts
		// below carry values.
		repaydocument.setAttribute("PayCompdInteAmt", 0);
		repaydocument.setAttribute("PayFineAmt", 0);
		repaydocument.setAttribute("PayInteAmt", 0);
		repaydocument.setAttribute("PayCorpusAmt", 0);
		repaydocument.setAttribute("PayExpiationSum", 0);
		repaydocument.setAttribute("PAYGUARANTEEDMANAGE", 0);
		repaydocument.setAttribute("PAYCREDERE", NumberTools.round(payCredere, 2));
		repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee, 2));
		repaydocument.setAttribute("PAYOVERDUEFINE", NumberTools.round(payOverDueFine, 2));
		// PayAmt is the total outstanding over all unsettled schedules, e.g. 100 + 80 + 20 = 200,
		// whatever was actually paid.
		repaydocument.setAttribute("PayAmt", NumberTools.round(payOverDueFine+payCredere+payGuaFee, 2));
		
		// BALANCE is the money left unallocated, e.g. 250 paid against 200 outstanding leaves 50.
		repaydocument.setAttribute("BALANCE", NumberTools.round(actualpayamt, 2));
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		//将单证信息挂接到代偿明细上
		setRepayDocument(repaydocument,newPaymentDetailList, loanOrder, occurdate, transaction);
		
		return newPaymentDetailList;
	}


	/**
	 * 还款单证信息设置金额
	 * 还款完成后，更新代偿明细表信息
	 * @param repaydocument
	 * @param paymentLogList
	 * @param order
	 * @param businessDate
	 * @param transaction
	 * @throws DataException
	 */
	protected void setRepayDocument(BusinessObject repaydocument,List<BusinessObject> paymentLogList, String[] order,
			String businessDate,BusinessObject transaction) throws DataException{

		//遍历本次还款明细：每次还款1..N条明细
		for(BusinessObject paymentLog : paymentLogList)
		{
			// Reaches the schedule through the link set in createPaymentLogList.
			List<BusinessObject> recovyPaymentScheduleList = paymentLog.getRelativeObjects("RecoveryLoss");
			BusinessObject recovyPaymentSchedule = null;
			//更新代偿明细中的实还金额、完成日期
			if(recovyPaymentScheduleList!=null && recovyPaymentScheduleList.size()>0)
			{
				recovyPaymentSchedule = recovyPaymentScheduleList.get(0);
				// Each type's paid amount is added both to the schedule and to repaydocument, and
				// calcTransEntryData later reads the document's totals.
				for ( int i = 0; i < order.length; i++) 
				{
					String[] s = getPaymentSchdAmtAttributeName(order[i]);					
					// 本次还款记录实还金额
					double amount = paymentLog.getAttributeDoubleValue(s[1]);	
					
					//已还款金额+=本次记录实还金额
					recovyPaymentSchedule.setAttribute(s[1],
							NumberTools.round(recovyPaymentSchedule.getAttributeDoubleValue(s[1])
									+ amount , 2));
					
					repaydocument.setAttribute(s[1],NumberTools.round(repaydocument.getAttributeDoubleValue(s[1])
									+ amount , 2));
				}
				repaydocument.setObjectstatus("update");
				// Due minus paid over the three types, rounded to cents; e.g. 100-100 + 20-20 +
				// 80-80 = 0, which settles the schedule with businessDate (the transaction's
				// OccurDate from the caller).
				if(NumberTools.round(recovyPaymentSchedule.getAttributeDoubleValue("PayCredere")-recovyPaymentSchedule.getAttributeDoubleValue("ActualCredere")
						+recovyPaymentSchedule.getAttributeDoubleValue("PayOverDueFine")-recovyPaymentSchedule.getAttributeDoubleValue("ActualOverDueFine")
						+recovyPaymentSchedule.getAttributeDoubleValue("PayFeeAmt1")-recovyPaymentSchedule.getAttributeDoubleValue("ActualPayFeeAmt1"), 2)==0){
					recovyPaymentSchedule.setAttribute("FinishDate", businessDate);
				}
				// The schedule is marked for update and attached even when it is not yet settled.
				recovyPaymentSchedule.setObjectstatus("update");
				
				//修改后的代偿录入进入交易数据接口
				transaction.setRelativeObject(recovyPaymentSchedule);
			}
		}
	}

	/**
	 * 计算还款金额在各个子交易中的分配
	 * 
	 * @param transaction
	 * @param repaydocument
	 *            还款单证
	 * @throws Exception
	 */
	protected void calcTransEntryData(BusinessObject transaction,
			BusinessObject repaydocument) throws Exception {

		// Takes the first Loan; the null check then guards against a null element in that list.
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		if (loan == null)
			throw new DataException("未取到交易主体Loan对象!");

		String stransCode = transaction.getAttributeStringValue("TransCode");

		BusinessObject calvars = new BusinessObject();
		// 取得各种相关金额信息存入对象calvars
		initSubledgerData(calvars, stransCode);

		calvars.setAttribute("AMT5100115", repaydocument.getAttributeDoubleValue("ActualCredere"));
		calvars.setAttribute("AMT5100106", repaydocument.getAttributeDoubleValue("actualPAYfeeamt1"));
		calvars.setAttribute("AMT5100124", repaydocument.getAttributeDoubleValue("ACTUALOVERDUEFINE"));

		// Attached under the name that createSubledgerdetails reads in run.
		transaction.setRelativeObject("CalVariables", calvars);

	}

	/**
	 * 校验还款金额
	 * 
	 * @param loan
	 * @param repaydocument
	 * @return 还款总金额
	 * @throws DataException
	 */
	protected double checkRepaydocumentData(BusinessObject loan,
			BusinessObject repaydocument) throws DataException {
		// These four requested amounts are each checked against the outstanding total of the same
		// type below.
		double actualpaycorpusamt = repaydocument
				.getAttributeMoneyValue("actualpaycorpusamt");
		double actualpayinteamt = repaydocument
				.getAttributeMoneyValue("actualpayinteamt");
		double actualpayfineamt = repaydocument
				.getAttributeMoneyValue("actualfineamt");
		double actualpaycompinteamt = repaydocument
				.getAttributeMoneyValue("actualcompdinteamt");

		double allPayCorpus = 0.0;
		double allPayInte = 0.0;
		double allPayFine = 0.0;
		double allPayCompdInte = 0.0;

		ArrayList<BusinessObject> paymentschedules = loan
				.getRelativeObjects("PaymentSchedule");
		String businessdate = loan.getAttributeStringValue("BusinessDate");

		// 只统计已到期的还款计划
		for (BusinessObject paymentschedule : paymentschedules) {
			// Only schedules with PAYTYPE "1" or "3" count.
			if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))
					&& !"3".equals(paymentschedule
							.getAttributeStringValue("PAYTYPE")))
				continue;

			// Dates are compared as strings, so a schedule counts once its PayDate sorts at or
			// before BusinessDate; this holds only for a format that sorts in date order.
			if (businessdate.compareTo(paymentschedule
					.getAttributeStringValue("PayDate")) < 0)
				continue;

			String[] s = getPaymentSchdAmtAttributeName("Corpus");
			allPayCorpus += paymentschedule.getAttributeMoneyValue(s[0])
					- paymentschedule.getAttributeMoneyValue(s[1]);

			s = getPaymentSchdAmtAttributeName("Interest");
			allPayInte += paymentschedule.getAttributeMoneyValue(s[0])
					- paymentschedule.getAttributeMoneyValue(s[1]);

			s = getPaymentSchdAmtAttributeName("FineInte");
			allPayFine += paymentschedule.getAttributeMoneyValue(s[0])
					- paymentschedule.getAttributeMoneyValue(s[1]);

			s = getPaymentSchdAmtAttributeName("CompoundInte");
			allPayCompdInte += paymentschedule.getAttributeMoneyValue(s[0])
					- paymentschedule.getAttributeMoneyValue(s[1]);
		}

		allPayCorpus = NumberTools.round(allPayCorpus, 2);
		allPayInte = NumberTools.round(allPayInte, 2);
		allPayFine = NumberTools.round(allPayFine, 2);
		allPayCompdInte = NumberTools.round(allPayCompdInte, 2);

		// Rounding the difference lets cent noise pass; e.g. outstanding corpus 300 and requested
		// 300.01 throws, requested 300 passes.
		if (NumberTools.round(actualpaycorpusamt - allPayCorpus, 2) > 0) {
			throw new DataException("实还本金金额：" + actualpaycorpusamt
					+ "大于应还本金金额:" + allPayCorpus);
		}
		if (NumberTools.round(actualpayinteamt - allPayInte, 2) > 0) {
			throw new DataException("实还利息金额：" + actualpayinteamt
					+ "大于应还利息金额:" + allPayInte);
		}
		if (NumberTools.round(actualpayfineamt - allPayFine, 2) > 0) {
			throw new DataException("实还罚息金额：" + actualpayfineamt
					+ "大于应还罚息金额:" + allPayFine);
		}
		if (NumberTools.round(actualpaycompinteamt - allPayCompdInte, 2) > 0) {
			throw new DataException("实还复利金额：" + actualpaycompinteamt
					+ "大于应还复利金额:" + allPayCompdInte);
		}

		// Returns the total outstanding over due schedules, not the requested amount.
		return NumberTools.round(allPayCorpus + allPayInte + allPayFine
				+ allPayCompdInte, 2);

	}

	/**
	 * 更新还款金额到还款计划，并返回需要保存的还款计划列表
	 * 
	 * @param loan
	 *            贷款
	 * @param repaydocument
	 *            还款文档
	 * @param occurDate
	 *            发生日期
	 * @return
	 * @throws DataException
	 */
	protected ArrayList<BusinessObject> updatePaymentschedules(
			BusinessObject loan, BusinessObject repaydocument, String occurDate)
			throws DataException {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();

		double actualpaycorpusamt = repaydocument
				.getAttributeMoneyValue("actualpaycorpusamt");
		double actualpayinteamt = repaydocument
				.getAttributeMoneyValue("actualpayinteamt");
		double actualpayfineamt = repaydocument
				.getAttributeMoneyValue("actualfineamt");
		double actualpaycompinteamt = repaydocument
				.getAttributeMoneyValue("actualcompdinteamt");

		ArrayList<BusinessObject> paymentschedules = loan
				.getRelativeObjects("PaymentSchedule");

		// ACTUALPAYDATE and the update status are set only when some requested amount is positive.
		if (actualpaycorpusamt + actualpayinteamt + actualpayfineamt
				+ actualpaycompinteamt > 0) {
			repaydocument.setAttribute("ACTUALPAYDATE", occurDate);
			// 设置还款文档的状态为记录已更新
			repaydocument.setObjectstatus("update");
		}
		String businessdate = loan.getAttributeStringValue("BusinessDate");

		// 只处理已到期的还款计划
		for (BusinessObject paymentschedule : paymentschedules) {
			if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))
					&& !"3".equals(paymentschedule
							.getAttributeStringValue("PAYTYPE")))
				continue;

			if (businessdate.compareTo(paymentschedule
					.getAttributeStringValue("PayDate")) < 0)
				continue;

			// Each helper call returns what is left of that type, so the rest carries on to the
			// next due schedule in list order.
			actualpaycorpusamt = updatePaymentschedule(paymentschedule,
					"Corpus", actualpaycorpusamt);
			actualpayinteamt = updatePaymentschedule(paymentschedule,
					"Interest", actualpayinteamt);
			actualpayfineamt = updatePaymentschedule(paymentschedule,
					"FineInte", actualpayfineamt);
			actualpaycompinteamt = updatePaymentschedule(paymentschedule,
					"CompoundInte", actualpaycompinteamt);

			calcPaymentStatus(paymentschedule, occurDate);

			// Every due schedule is returned, even one that got nothing, since
			// updatePaymentschedule always marks it for update.
			result.add(paymentschedule);
		}

		return result;
	}

	/**
	 * 更新还款计划
	 * 
	 * @param paymentschedule
	 *            还款计划
	 * @param payamttype
	 *            金额类型
	 * @param actualpayamt
	 *            还款金额
	 * @return 还款后剩余的金额
	 * @throws DataException
	 */
	protected double updatePaymentschedule(BusinessObject paymentschedule,
			String payamttype, double actualpayamt) throws DataException {
		actualpayamt = NumberTools.round(actualpayamt, 2);

		String[] s = getPaymentSchdAmtAttributeName(payamttype);
		// 确定剩余可以还款的金额
		double payamttemp = paymentschedule.getAttributeMoneyValue(s[0])
				- paymentschedule.getAttributeMoneyValue(s[1]);
		// Example: due 100, paid 30 gives 70 remaining; paying 100 sets paid to 100 and returns
		// 30; paying 50 sets paid to 80 and returns 0.
		payamttemp = NumberTools.round(payamttemp, 2);

		if (actualpayamt > payamttemp) // 还款超过剩余可还
		{
			// 如果实还金额大于应还金额，那么就全额还清该项
			paymentschedule.setAttribute(s[1], paymentschedule
					.getAttributeMoneyValue(s[0]));
			// The remainder is what goes beyond this schedule's remaining amount, for the caller
			// to apply elsewhere.
			actualpayamt = NumberTools.round(actualpayamt - payamttemp, 2);
		} else {
			// 如果实还金额小于剩下的应还金额
			paymentschedule.setAttribute(s[1], NumberTools.round(
					paymentschedule.getAttributeMoneyValue(s[1])
							+ actualpayamt, 2));
			actualpayamt = 0;
		}
		
		paymentschedule.setObjectstatus("update");
		return NumberTools.round(actualpayamt, 2);
	}

	/**
	 * 将实还金额按照还款优先顺序分配到各科目
	 * 
	 * @param loan
	 * @param actualpayamt
	 * @return
	 * @throws DataException
	 */
	protected HashMap<String, Double> getActualPayAmtOrderBySubject(
			BusinessObject loan, double actualpayamt) throws DataException {
		HashMap<String, Double> result = new HashMap<String, Double>();

		String payorderflag = loan.getAttributeStringValue("DefaultPayOrder");
		// LoanStatus "1" forces the principal-first order, whatever DefaultPayOrder says.
		if ("1".equals(loan.getAttributeStringValue("LoanStatus")))
			payorderflag = "2";

		String[] payorder = null;
		if ("2".equals(payorderflag)) {
			String[] payorder1 = { "Corpus", "Interest", "FineInte",
					"CompoundInte" }; // 先还本金，再还利息、罚息、复利
			payorder = payorder1;

		} else {
			String[] payorder2 = { "CompoundInte", "FineInte", "Interest",
					"Corpus" };// 依次还复利、罚息、正常利息，最后还本金
			payorder = payorder2;
		}

		actualpayamt = NumberTools.round(actualpayamt, 2);
		for (int i = 0; i < payorder.length; i++) {
			// LoanTools.getPayAmt gives the amount payable for the type on the loan.
			double payamt = LoanTools.getPayAmt(loan, payorder[i]);

			// Example: 120 paid, first type payable 100, second 50: the first gets 100, the second
			// gets 20, the loop stops, and later types are left out of the map.
			if (actualpayamt > payamt) {
				result.put(payorder[i], payamt);
				actualpayamt = NumberTools.round(actualpayamt - payamt, 2);
			} else {
				// An exact match takes this branch too, so the type gets the full amount and later
				// types are not put in the map.
				result.put(payorder[i], actualpayamt);
				break;
			}
		}

		return result;
	}

	// 按指定顺序将实还金额分配到各科目
	protected HashMap<String, Double> getActualPayAmtCF(BusinessObject loan,
			double actualpayamt, String[] payorder) throws DataException {
		// Same fill-in-turn rule as getActualPayAmtOrderBySubject, but the caller gives the order;
		// money left after the last type is not returned.
		HashMap<String, Double> result = new HashMap<String, Double>();

		actualpayamt = NumberTools.round(actualpayamt, 2);
		for (int i = 0; i < payorder.length; i++) {
			double payamt = LoanTools.getPayAmt(loan, payorder[i]);

			if (actualpayamt > payamt) {
				result.put(payorder[i], payamt);
				actualpayamt = NumberTools.round(actualpayamt - payamt, 2);
			} else {
				result.put(payorder[i], actualpayamt);
				break;
			}
		}

		return result;
	}
}
