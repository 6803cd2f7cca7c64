/*
 * Posts a recovery repayment (pay type "7") for a loan against its recovery-loss schedules and
 * returns the generated accounting objects. run checks the document and the first schedule, then
 * calls createPaymentLogList. That method splits the document's actual payment across outstanding
 * credere, guarantee fee and overdue fine of each unfinished schedule and records the shares on
 * BackBillDetail logs. setRepayDocument then adds the shares to the schedules and the document and
 * stamps FinishDate on cleared schedules. calcTransEntryData turns the document totals into
 * accounting variables before subledger details are built and saved. The remaining methods deduct
 * paid amounts against ordinary payment schedules by subject order.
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

/**
 * 贷款代偿款/贷款逾期还款（不还息）交易脚本类<br>
 */
public class CompensatePayScript extends LoanTransactionScript{
	/**
	 * Steps run in a fixed order: checks, allocation, overdue interest, accounting variables,
	 * subledger details, then save. The returned list holds the overdue interest objects followed
	 * by the subledger details.
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
		if(loanLists==null || loanLists.size() == 0){
			throw new Exception("未取到交易所需Loan对象");
		}
		// Only the first related Loan is used; any others are ignored.
		BusinessObject loan = loanLists.get(0);
		String sPayType = repaydocument.getAttributeStringValue("PayType");
		double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt");
		// BillStatus is set before the pay-type check, so the in-memory document is already
		// changed even when the check below throws.
		repaydocument.setAttribute("BillStatus", "1");
		if(!"7".equals(sPayType)){
			throw new Exception("还款方式不是追偿！");
		}
		ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");
		if(recoveryLossschedules == null || recoveryLossschedules.size() == 0){
			throw new Exception("未找到贷款:"+loan.getId().getObjectNo()+"的需要代偿信息，贷款已正常结清！");
		}
		// Only the first recovery-loss schedule decides whether repayment may start: it must have
		// a CredereFinishDate and no FinishDate. Later schedules are filtered one by one inside
		// createPaymentLogList.
		String sfinishdate = recoveryLossschedules.get(0).getAttributeStringValue("FinishDate").trim();
		String sCredereFinishDate = recoveryLossschedules.get(0).getAttributeStringValue("CredereFinishDate").trim();
		if("".equals(sCredereFinishDate)||sCredereFinishDate == null){
			throw new Exception("贷款:"+loan.getId().getObjectNo()+"的代偿款项未于代偿成功，不能还款!");
		}
		if(!"".equals(sfinishdate)&&sfinishdate != null){
			throw new Exception("贷款:"+loan.getId().getObjectNo()+"的追偿款项已于"+sfinishdate+"日结清!");
		}
		// Must come first, because it writes the document totals and BALANCE that
		// calcTransEntryData reads.
		createPaymentLogList(loan, transaction,recoveryLossschedules,repaydocument,actualpayamt);
		loan.setAttribute("BatchStatus", "0");
		// 2.把所逾期及核销的本息计算出罚息与复息, 放入还款计划,更新还款计划的状态
		result.addAll(com.velvora.app.accounting.util.InterestTools.getOverDueInterest(transaction,recoveryLossschedules, transaction
				.getAttributeStringValue("OccurDate")));
		// Depends on the document fields filled by createPaymentLogList and setRepayDocument
		// above.
		calcTransEntryData(transaction,repaydocument);
		result.addAll(createSubledgerdetails(transaction));
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		save(transaction);
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		return result;
	}

	/**
	 * 新建工作簿本<br>
	 * @param loan 贷款主合同
	 * @param transaction 交易
	 * @param recoveryLossschedules 追偿款项
	 * @param repaydocument 还款单据
	 * @return 新增的工作薄<br>
	 */
	protected List<BusinessObject> createPaymentLogList(BusinessObject loan,BusinessObject transaction,ArrayList<BusinessObject> recoveryLossschedules,BusinessObject repaydocument,double actualpayamt) throws Exception {
		// Only logs created here are collected. A schedule's existing BackBillDetail is updated in
		// place but not returned, so setRepayDocument posts only the new logs.
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>();
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		// These totals add up outstanding amounts (due minus already paid before this payment),
		// not the shares actually allocated.
		double payCorpus = 0.d,payInterest=0.d,payFineInte=0.d,payCompoundInte=0.d,payPAT1=0.d,payGuaFee=0.d,
				payOverDueFine = 0.d,payCredere = 0.d;
		// loanOrder is the sequence the payment itself is spent in. loanOrderAll lists every item
		// setRepayDocument posts. loanInOrder is the sequence used to split the credere share
		// across its inner items.
		String loanOrder[] = {"Credere","GuaFee","OverDueFine"},loanOrderAll[]={"Corpus","Interest","FineInte","CompoundInte","PAT1","Credere","GuaFee","OverDueFine"},
				loanInOrder[] = {"FineInte","Interest","Corpus","CompoundInte","GuaFee","PAT1"};
		// Example: a payment of 500 against outstanding credere 300, guarantee fee 150 and overdue
		// fine 100 goes credere 300 (200 left), fee 150 (50 left), fine 50 (0 left), and any later
		// schedule gets nothing.
		for(BusinessObject lossschedule:recoveryLossschedules){
			// Schedules that already carry a FinishDate are skipped, so a settled period never
			// absorbs money.
			if(!"".equals(lossschedule.getAttributeStringValue("FinishDate"))&&lossschedule.getAttributeStringValue("FinishDate") != null) continue;
			for(int i=0;i< loanOrder.length;i++){
				boolean icontinue = false;
				if(loanOrder[i] == null || loanOrder[i].length() == 0) continue;
				String[] s = getPaymentSchdAmtAttributeName(loanOrder[i]);
				// s[0] minus s[1], rounded to cents, is the outstanding amount; s[1] is also the
				// attribute later written with the paid share.
				double amt = NumberTools.round(lossschedule.getAttributeDoubleValue(s[0])-lossschedule.getAttributeDoubleValue(s[1]),2);
				// Credere and overdue-fine totals grow before the amt check, so they also take in
				// zero or negative outstanding amounts.
				if("Credere".equals(loanOrder[i])){
					payCredere += amt;
					icontinue = true;
				}else if("OverDueFine".equals(loanOrder[i])){
					payOverDueFine += amt;
				}
				// Fully paid or overpaid items are skipped without reducing the remaining payment.
				if(amt <= 0d) continue;
				double a = 0d;
				// Takes the smaller of the remaining payment and the outstanding amount. Once the
				// payment reaches zero, each later item gets a zero share and is skipped below.
				if(actualpayamt>=amt){
					a = amt;
					actualpayamt = actualpayamt-amt;
				}else if(actualpayamt<amt){//实还款不足应还款
					a = actualpayamt;
					actualpayamt = 0d;
				}
				if(NumberTools.round(a,2)==0 ) continue;
				BusinessObject paymentLog = null;
				// One log per schedule: the first linked BackBillDetail is reused, so further
				// items of the same schedule land on the same log.
				List<BusinessObject> paymentLogList = lossschedule.getRelativeObjects("BackBillDetail");
				if(paymentLogList != null&& !paymentLogList.isEmpty()) paymentLog = paymentLogList.get(0);
				else{
					// A new log is linked both ways to its schedule; setRepayDocument uses the
					// log-to-schedule link to find where to post.
					paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
					paymentLog.setObjectstatus("insert");
					paymentLog.setAttribute("PSSerialNo", loan.getId().getObjectNo());
					paymentLog.setAttribute("SEQID", "1");
					paymentLog.setAttribute("PayDate", businessdate);
					paymentLog.setAttribute("ActualPayDate", occurdate);
					paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
					paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
					paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
					paymentLog.setAttribute("PayType", "7");
					paymentLog.setRelativeObject(lossschedule);
					lossschedule.setRelativeObject(paymentLog);
					newPaymentDetailList.add(paymentLog);
				}
				// The share replaces, rather than adds to, the log's paid attribute for this item.
				paymentLog.setAttribute(s[1], a);
				// Only the credere share is split further. setPaymentLogInsied spreads the same
				// amount a over the inner items without reducing the remaining payment here. Its
				// pay* arguments are passed by value, so the totals are raised separately just
				// below.
				if(icontinue){
					setPaymentLogInsied(loanInOrder,lossschedule, paymentLog, a, payCorpus, payInterest, payFineInte, payCompoundInte, payPAT1, payGuaFee);
					payFineInte += getOutstandingAmt(lossschedule, "FineInte");
					payInterest += getOutstandingAmt(lossschedule, "Interest");
					payCorpus += getOutstandingAmt(lossschedule, "Corpus");
					payCompoundInte += getOutstandingAmt(lossschedule, "CompoundInte");
					payGuaFee += getOutstandingAmt(lossschedule, "GuaFee");
					payPAT1 += getOutstandingAmt(lossschedule, "PAT1");
				}
				// Called on every allocation, so the same log can be attached to the transaction
				// more than once.
				transaction.setRelativeObject(paymentLog);
			}
		}
		repaydocument.setAttribute("ActualPayDate",occurdate);
		// Totals are rounded to cents. The expiation sum and guaranteed-manage amounts are always
		// zero for this transaction.
		repaydocument.setAttribute("PayCompdInteAmt",NumberTools.round(payCompoundInte,2));
		repaydocument.setAttribute("PayFineAmt",NumberTools.round(payFineInte,2));
		repaydocument.setAttribute("PayInteAmt",NumberTools.round(payInterest,2));
		repaydocument.setAttribute("PayCorpusAmt",NumberTools.round(payCorpus,2));
		repaydocument.setAttribute("PayExpiationSum",0);
		repaydocument.setAttribute("PAYGUARANTEEDMANAGE",0);
		repaydocument.setAttribute("PAYCREDERE", NumberTools.round(payCredere,2));
		repaydocument.setAttribute("PAYOVERDUEFINE", NumberTools.round(payOverDueFine,2));
		repaydocument.setAttribute("PayFeeAmt1",NumberTools.round(payGuaFee,2));
		repaydocument.setAttribute("PayFeeAmt2",NumberTools.round(payPAT1,2));
		// PayAmt covers credere, overdue fine and guarantee fee only; corpus, interest and the
		// other inner items are reported in their own fields.
		repaydocument.setAttribute("PayAmt",NumberTools.round(payOverDueFine + payCredere + payGuaFee,2));
		// Whatever the schedules could not absorb stays as the balance; in the trace above, a
		// payment of 600 would leave 100.
		repaydocument.setAttribute("BALANCE", NumberTools.round(actualpayamt,2)); //置还款余额
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		// The occur date is passed in as the date later stamped as FinishDate.
		setRepayDocument(repaydocument, newPaymentDetailList, loanOrderAll, occurdate, transaction);
		return newPaymentDetailList;
	}

	/**
	 * Same rounded outstanding calculation as the allocation loop, used for the inner items of a
	 * credere share.
	 */
	private double getOutstandingAmt(BusinessObject lossschedule, String item) throws Exception {
		String[] s = getPaymentSchdAmtAttributeName(item);
		return NumberTools.round(lossschedule.getAttributeDoubleValue(s[0])-lossschedule.getAttributeDoubleValue(s[1]),2);
	}

	/**
	 * 更新单据信息
	 * @param repaydocument 单据
	 * @param paymentLogList 处理之后的追偿款项工作薄
	 * @param order 本息排序
	 * @param businessDate 业务日期
	 * @throws DataException
	 */
	protected void setRepayDocument(BusinessObject repaydocument,List<BusinessObject> paymentLogList,
			String[] order,String businessDate,BusinessObject transaction) throws DataException {
		// For each new log, every item in order is added to both its schedule and the document, so
		// document totals build up across schedules.
		for(BusinessObject paymentLog:paymentLogList) {
			List<BusinessObject> recovyPaymentScheduleList = paymentLog.getRelativeObjects("RecoveryLoss");
			BusinessObject recovyPaymentSchedule = null;
			if(recovyPaymentScheduleList!=null && recovyPaymentScheduleList.size()>0){
				recovyPaymentSchedule =	recovyPaymentScheduleList.get(0);
				for(int i=0;i<order.length;i++){
					String[] s = getPaymentSchdAmtAttributeName(order[i]);
					double amount = paymentLog.getAttributeDoubleValue(s[1]);
					// Adding instead of setting keeps earlier partial payments on the schedule.
					recovyPaymentSchedule.setAttribute(s[1], NumberTools.round(recovyPaymentSchedule.getAttributeDoubleValue(s[1])+amount,2));
					repaydocument.setAttribute(s[1],NumberTools.round(repaydocument.getAttributeDoubleValue(s[1])+amount,2));
				}
				repaydocument.setObjectstatus("update");
				// What is still owed on credere, overdue fine and fee 1 after posting. Example:
				// PayCredere 1000 with ActualCredere 1000 and the other two pairs equal gives 0,
				// so FinishDate is stamped. Any cent left keeps the schedule open for a later
				// payment.
				double balance = NumberTools.round(recovyPaymentSchedule.getAttributeDoubleValue("PayCredere") - recovyPaymentSchedule.getAttributeDoubleValue("ActualCredere")+
						recovyPaymentSchedule.getAttributeDoubleValue("PayOverDueFine") - recovyPaymentSchedule.getAttributeDoubleValue("ActualOverDueFine")+
						recovyPaymentSchedule.getAttributeDoubleValue("PayFeeAmt1") - recovyPaymentSchedule.getAttributeDoubleValue("ActualPayFeeAmt1"),2);
				// The exact zero test relies on the value having been rounded to cents just above.
				if(balance == 0d) recovyPaymentSchedule.setAttribute("FinishDate", businessDate);
				recovyPaymentSchedule.setObjectstatus("update");
				transaction.setRelativeObject(recovyPaymentSchedule);
			}
		}
	}
	
	/**
	 * 设置匹配的工作薄对象<br>
	 * @param loanOrder 本息排序
	 * @param lossschedule 待匹配的追偿款项对象
	 * @param paymentLog 匹配的工作薄对象
	 * @param actualpayamt 实还款金额
	 */
	protected void setPaymentLogInsied(String[] loanOrder,BusinessObject lossschedule,BusinessObject paymentLog,
			double actualpayamt ,double payCorpus,double payInterest,double payFineInte,double payCompoundInte,
			double payPAT1 , double payGuaFee
			) throws Exception {
		// Uses its own copy of the budget and the same smaller-of split as the outer loop, walking
		// the inner items in the given order.
		for(int i=0;i<loanOrder.length;i++){
			if(loanOrder[i] == null || loanOrder[i].length() == 0) continue;
			String[] s = getPaymentSchdAmtAttributeName(loanOrder[i]);
			double amt = NumberTools.round(lossschedule.getAttributeDoubleValue(s[0])-lossschedule.getAttributeDoubleValue(s[1]),2);
			// These totals are local copies of the arguments, so nothing added here reaches the
			// caller.
			if("Corpus".equals(loanOrder[i])){
				payCorpus += amt;
			}else if("Interest".equals(loanOrder[i])){
				payInterest += amt;
			}else if("FineInte".equals(loanOrder[i])){
				payFineInte += amt;
			}else if("CompoundInte".equals(loanOrder[i])){
				payCompoundInte += amt;
			}else if("PAT1".equals(loanOrder[i])){
				payPAT1 += amt;
			}else if("GuaFee".equals(loanOrder[i])){
				payGuaFee += amt;
			}
			if(amt <= 0d) continue;
			double a = 0d;
			if(actualpayamt>=amt){
				a = amt;
				actualpayamt = actualpayamt-amt;
			}else if(actualpayamt<amt){
				a = actualpayamt;
				actualpayamt = 0d;
			}
			if(NumberTools.round(a,2)==0 ) continue;
			// Each inner share replaces the log's paid attribute for that item.
			paymentLog.setAttribute(s[1], a);
		}
	}
	
	/**
	 * 交易临时变量赋值<br>
	 * @param transaction 交易
	 * @param repaydocument 单据
	 */
	protected void calcTransEntryData(BusinessObject transaction,BusinessObject repaydocument) throws Exception {
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		if(loan == null) throw new DataException("未取到交易主体Loan对象!");
		String stransCode = transaction.getAttributeStringValue("TransCode");
		BusinessObject calvars = new BusinessObject();
		// A fresh variable set is prepared for the transaction code before the three amounts are
		// set on it.
		initSubledgerData(calvars,stransCode);
		// AMT1131901 takes the paid fee 1, AMT5100111 the paid credere plus the paid overdue fine,
		// and AMT5100112 the unallocated balance.
		calvars.setAttribute("AMT1131901", repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT1"));
		calvars.setAttribute("AMT5100111", repaydocument.getAttributeDoubleValue("ActualCredere") + repaydocument.getAttributeDoubleValue("ActualOverDueFine"));
		calvars.setAttribute("AMT5100112", repaydocument.getAttributeDoubleValue("Balance"));
		// Attached under CalVariables before run builds the subledger details.
		transaction.setRelativeObject("CalVariables", calvars);
	}

	/**
	 * 预付检测本金利息是否相符<br>
	 * @param loan 贷款
	 * @param repaydocument 单据
	 * @return 应还款项总和
	 */
	protected double checkRepaydocumentData(BusinessObject loan,BusinessObject repaydocument) throws DataException {
		double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt") ;
		double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
		double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
		double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");
		double allPayCorpus = 0d,allPayInte = 0d,allPayFine=0d,allPayCompdInte = 0d;
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		// Only schedules of PAYTYPE "1" or "3" that are already due count, meaning PayDate is not
		// after BusinessDate. The comparison is on strings, so both dates must share one format.
		for(BusinessObject paymentschedule: paymentschedules){
			if(("1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))||
					"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) 
					&& businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))>=0){//还款日期小于等于系统日期
				String[] s = getPaymentSchdAmtAttributeName("Corpus");
				allPayCorpus += paymentschedule.getAttributeMoneyValue(s[0])-paymentschedule.getAttributeMoneyValue(s[1]);
				s = getPaymentSchdAmtAttributeName("Interest");
				allPayInte += paymentschedule.getAttributeMoneyValue(s[0])-paymentschedule.getAttributeMoneyValue(s[1]);
				s = getPaymentSchdAmtAttributeName("FineInte");
				allPayFine += paymentschedule.getAttributeMoneyValue(s[0])-paymentschedule.getAttributeMoneyValue(s[1]);
				s = getPaymentSchdAmtAttributeName("CompoundInte");
				allPayCompdInte += paymentschedule.getAttributeMoneyValue(s[0])-paymentschedule.getAttributeMoneyValue(s[1]);
			}
		}
		allPayCorpus = NumberTools.round(allPayCorpus,2);
		allPayInte = NumberTools.round(allPayInte,2);
		allPayFine = NumberTools.round(allPayFine,2);
		allPayCompdInte = NumberTools.round(allPayCompdInte,2);
		// Each category is checked on its own. Example: outstanding corpus 500 and actual corpus
		// 500.01 give a difference of 0.01 > 0, so this throws.
		if(NumberTools.round(actualpaycorpusamt-allPayCorpus,2)>0) throw new DataException("实还本金金额："+actualpaycorpusamt+"大于应还本金金额:"+allPayCorpus);
		if(NumberTools.round(actualpayinteamt-allPayInte,2)>0) throw new DataException("实还利息金额："+actualpayinteamt+"大于应还利息金额:"+allPayInte);
		if(NumberTools.round(actualpayfineamt-allPayFine,2)>0) throw new DataException("实还罚息金额："+actualpayfineamt+"大于应还罚息金额:"+allPayFine);
		if(NumberTools.round(actualpaycompinteamt-allPayCompdInte,2)>0) throw new DataException("实还复利金额："+actualpaycompinteamt+"大于应还复利金额:"+allPayCompdInte);
		// With no violation, the total outstanding of the four categories is returned.
		return NumberTools.round(allPayCorpus+allPayInte+allPayFine+allPayCompdInte,2);
	}

	/**
	 * 把实还款金额更新到还款计划中<br>
	 * @param loan 贷款
	 * @param repaydocument 单据
	 * @param occurDate 发生日期
	 * @return 更新过的还款计划
	 */
	protected ArrayList<BusinessObject> updatePaymentschedules(BusinessObject loan,BusinessObject repaydocument,String occurDate) throws DataException {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt") ;
		double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
		double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
		double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");
		ArrayList<BusinessObject> paymentschedules =  loan.getRelativeObjects("PaymentSchedule");
		// The pay date is stamped only when something is paid. With all four amounts zero, the
		// document is left alone, but eligible schedules are still walked and marked for update.
		if(actualpaycorpusamt+actualpayinteamt+actualpayfineamt+actualpaycompinteamt>0d){//实还款金额>0
			repaydocument.setAttribute("ACTUALPAYDATE", occurDate);
			repaydocument.setObjectstatus("update");
		}	
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		// Each category's amount flows through eligible schedules in list order, so whichever
		// comes first absorbs first; what one schedule leaves over passes to the next.
		for(BusinessObject paymentschedule: paymentschedules){
			if(("1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))||
					"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) && businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))>=0){//还款日期小于等于系统日期
				actualpaycorpusamt = updatePaymentschedule(paymentschedule, "Corpus", actualpaycorpusamt);
				actualpayinteamt = updatePaymentschedule(paymentschedule, "Interest", actualpayinteamt);
				actualpayfineamt = updatePaymentschedule(paymentschedule, "FineInte", actualpayfineamt);
				actualpaycompinteamt = updatePaymentschedule(paymentschedule, "CompoundInte", actualpaycompinteamt);
				// Status is recalculated only after all four categories have been applied to this
				// schedule.
				calcPaymentStatus(paymentschedule, occurDate);
				result.add(paymentschedule);
			}		
		}
		return result;
	}
	
	/**
	 * 还款本息逐期处理<br>
	 * @param paymentschedule 待处理的还款计划
	 * @param payamttype 类型（Corpus，Interest，FineInte，CompoundInte）
	 * @param actualpayamt 实还本息总和
	 * @return 剩余实还本息金额
	 */
	protected double updatePaymentschedule(BusinessObject paymentschedule,String payamttype,double actualpayamt) throws DataException {
		//逐期扣减
		actualpayamt = NumberTools.round(actualpayamt,2);
		String s[] = getPaymentSchdAmtAttributeName(payamttype);
		// Example: due 100, paid 30, payment 50 gives outstanding 70, so paid becomes 80 and 0 is
		// returned; a payment of 90 sets paid to 100 and returns 20.
		double payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0])-paymentschedule.getAttributeMoneyValue(s[1]),2);
		// Strictly greater: a payment exactly equal to the outstanding amount goes to the else
		// branch, adds up to the due amount and returns 0.
		if(actualpayamt>payamttemp){//有剩余本息
			paymentschedule.setAttribute(s[1], paymentschedule.getAttributeMoneyValue(s[0]));
			actualpayamt = NumberTools.round(actualpayamt-payamttemp,2);
		}else{//剩余实还本息不足（正常直接扣减，或直接实还本息为0的剩余实还本息也为0）
			paymentschedule.setAttribute(s[1], NumberTools.round(paymentschedule.getAttributeMoneyValue(s[1])+actualpayamt,2));
			actualpayamt = 0d;
		}
		paymentschedule.setObjectstatus("update");
		return NumberTools.round(actualpayamt,2);
	}

	/**
	 * 根据还款顺序逐项取得贷款实还款金额<br>
	 * 根据还款顺序获取各还款科目还款金额<br>
	 * 默认顺序：复利，罚息，利息，本金（人行规范顺序：本金，利息，罚息，复利）<br>
	 * @param loan 贷款
	 * @param actualpayamt 实还本息金额
	 * @return 返回值分别为HashMap类型，本金、利息、罚息、复利的实还金额<br>
	 */
	protected HashMap<String,Double> getActualPayAmtOrderBySubject(BusinessObject loan,double actualpayamt) throws DataException{
		HashMap<String,Double> result = new HashMap<String,Double>();
		String payorderflag = loan.getAttributeStringValue("DefaultPayOrder");
		String loanStatus = loan.getAttributeStringValue("LoanStatus");
		// LoanStatus "1" forces corpus-first order whatever DefaultPayOrder says; any flag other
		// than "2" gives compound-first.
		if("1".equals(loanStatus)){
			payorderflag = "2";
		}
		String[] payorder = null;
		if("2".equals(payorderflag)){
			String payorder1[] = {"Corpus","Interest","FineInte","CompoundInte"}; //自然顺序：依次扣减本金、利息、罚息、复利
			payorder = payorder1;
		}else{
			String payorder2[] = {"CompoundInte","FineInte","Interest","Corpus"};
			payorder = payorder2;
		}
		actualpayamt = NumberTools.round(actualpayamt,2);
		// Example in corpus-first order: 150 against corpus 100 and interest 80 gives Corpus 100
		// and Interest 50, then stops.
		for(int i=0;i<payorder.length;i++){
			double payamt = LoanTools.getPayAmt(loan, payorder[i]);
			if(actualpayamt > payamt){
				result.put(payorder[i], payamt);
				actualpayamt = NumberTools.round(actualpayamt-payamt,2);
			}else{
				// Items after the break get no key, so callers must treat a missing subject as
				// zero.
				result.put(payorder[i], actualpayamt);
				break;
			}
		}
		return result;
	}

	/**
	 * 根据还款顺序逐项取得贷款实还款金额<br>
	 * 根据还款顺序获取各还款科目还款金额<br>
	 * @param loan 贷款
	 * @param actualpayamt 实还本息金额
	 * @param payorder 按照指定顺序扣减实还本息
	 * @return 返回值分别为HashMap类型，本金、利息、罚息、复利的实还金额<br>
	 */
	protected HashMap<String,Double> getActualPayAmtCF(BusinessObject loan,double actualpayamt,String[] payorder) throws DataException{
		HashMap<String,Double> result = new HashMap<String,Double>();
		actualpayamt = NumberTools.round(actualpayamt,2);
		// Same walk as getActualPayAmtOrderBySubject but in the caller's order; an empty order
		// yields an empty map.
		for(int i=0;i<payorder.length;i++){
			double payamt = LoanTools.getPayAmt(loan, payorder[i]);
			if(actualpayamt > payamt){
				result.put(payorder[i], payamt);
				actualpayamt = NumberTools.round(actualpayamt-payamt,2);
			}else{
				result.put(payorder[i], actualpayamt);
				break;
			}
		}
		return result;
	}
}
