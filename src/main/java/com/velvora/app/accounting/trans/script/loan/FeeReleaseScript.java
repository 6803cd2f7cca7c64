/*
 * Waives the outstanding fees on a loan against a repayment document whose PayType is "8". run
 * reads the loan status: "91" sends the recovery-loss records through one createPaymentLogList
 * overload, "0" or "1" sends the payment schedules through the other, and any other status throws.
 * Each overload splits the document's ActualPayAmt across fee kinds in a fixed order and creates
 * at most one BackBillDetail per record. It then calls its matching setRepayDocument overload,
 * which subtracts the split amounts from the records and adds them onto the document. After that,
 * calcTransEntryData fills CalVariables, subledger details are built, and the transaction is
 * saved.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;
import java.util.List;

public class FeeReleaseScript extends LoanTransactionScript {

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		// The repayment document is fetched from the transaction, and its PayType and ActualPayAmt
		// drive the whole split.
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
		if (loanLists == null || loanLists.size() == 0) {
			throw new Exception("未取到交易所需Loan对象");
		}
		// Only the first Loan is used, even if the transaction carries more than one.
		BusinessObject loan = loanLists.get(0);

		String sLoanStatus = loan.getAttributeStringValue("LoanStatus");

		String sOccurDate = transaction.getAttributeStringValue("OccurDate");

		String sPayType = repaydocument.getAttributeStringValue("PayType");
		double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt");
		// The document is stamped with the occur date and BillStatus "1" before the pay type is
		// checked.
		repaydocument.setAttribute("ActualPayDate", sOccurDate);
		repaydocument.setAttribute("BillStatus", "1");
		ArrayList<BusinessObject> paymentschedules = null;
		if (!"8".equals(sPayType)) {
			throw new Exception("还款方式不是费用免除！");
		}
		//贷款状态为已转出时，对追偿数据进行费用免除
		if("91".equals(sLoanStatus)){ 
			ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");
			if(recoveryLossschedules == null || recoveryLossschedules.size() == 0){
				throw new Exception("未找到追偿数据！");
			}
			createPaymentLogList(loan,transaction, recoveryLossschedules, repaydocument, actualpayamt);
		}else{
			// Only statuses "0" and "1" reach the schedule path; any other status apart from "91"
			// is rejected here.
			if("1".equals(sLoanStatus)||"0".equals(sLoanStatus)){
				paymentschedules = loan.getRelativeObjects("PaymentSchedule");
			}else{
				throw new Exception("该交易不处理已结清的数据！请查看贷款状态:"+sLoanStatus);
			}
			if (paymentschedules == null||paymentschedules.size() == 0) {
				throw new Exception("未取到交易所需PaymentSchedule对象");
			}
			// The six-argument overload is used here, so the schedule path takes its dates from
			// the business date rather than OccurDate.
			createPaymentLogList(loan,transaction, paymentschedules, repaydocument, actualpayamt,sPayType);
		}

		// This must run after the split, because it reads amounts that setRepayDocument has just
		// written onto the document.
		calcTransEntryData(transaction, repaydocument);
		result.addAll(createSubledgerdetails(transaction));
		transaction.setRelativeObjects(result);
		// The loan is flagged before save so that the flag is saved along with the transaction.
		loan.setAttribute("IFUPDATEBALANCE","YES");
		save(transaction);
		// This is set after save and records the loan's object number on the transaction.
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		return result;
	}
	/**
	 * 用于转出后费用免除
	 * @param loan
	 * @param transaction
	 * @param recoveryLossschedules
	 * @param repaydocument
	 * @param actualpayamt
	 * @return
	 * @throws Exception
	 */
	protected List<BusinessObject> createPaymentLogList(BusinessObject loan,BusinessObject transaction, ArrayList<BusinessObject> recoveryLossschedules, BusinessObject repaydocument, double actualpayamt) throws Exception {
		// Open recovery-loss records are handled in list order, and the balance left over from one
		// record carries into the next.
		List<BusinessObject> newPaymentDetailList=new ArrayList<BusinessObject>();
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		// These totals collect each open record's full remaining amount per fee kind, even where
		// the balance covers only part of it or none of it, and they become the document's Pay*
		// fields.
		double payGuaFee=0,payOverDueFine=0,payCredere=0;
		String[] s;
		String[] loanOrder = { "OverDueFine", "GuaFee", "Credere" };
		double amt = 0;
		for (BusinessObject lossschedule : recoveryLossschedules) {
			// A record counts as open when its FinishDate is empty or null.
			if ("".equals(lossschedule.getAttributeStringValue("FinishDate")) || lossschedule.getAttributeStringValue("FinishDate")==null) {
				BusinessObject recordLog = null; // log made for this record in this run
				for (int i = 0; i < loanOrder.length; i++) {
					if (loanOrder[i] == null || loanOrder[i].length() == 0) {
						continue;
					}
					s = getPaymentSchdAmtAttributeName(loanOrder[i]);
					//计算期供中剩余可还款数据
					amt = NumberTools.round(lossschedule.getAttributeDoubleValue(s[0]) - lossschedule.getAttributeDoubleValue(s[1]), 2);
					// Totals are added before the amt <= 0 check, so a negative remainder lowers
					// the matching total.
					if("OverDueFine".equals(loanOrder[i])){
						payOverDueFine+=amt;
					}else if("GuaFee".equals(loanOrder[i])){
						payGuaFee+=amt;
					}else if("Credere".equals(loanOrder[i])){//使用费
						payCredere+=amt;
					}
					
					if (amt <= 0d) {
						continue;
					}
					double a = 0; // 每列实际分配到的钱
					// The split is greedy in loanOrder. With remainders OverDueFine 30, GuaFee 50
					// and Credere 20 against a balance of 60, this gives 30, then 30, then 0,
					// leaving a balance of 0.
					if (actualpayamt >= amt) {// 余额大于每项钱
						a = amt;
						actualpayamt -= amt;
					} else if (actualpayamt < amt){
						a = actualpayamt;
						actualpayamt = 0;
					}
					// //////////////////////此处以上为还款顺序1分配//////////获取还款路径，将上边的还款分到其路径分配
					BusinessObject paymentLog = recordLog;
					// One BackBillDetail per record and run: a new one is made on first use in this
					// run, otherwise that one is reused.
					if (paymentLog == null) {
						// Once the balance reaches 0, a positive remainder still gets a log with a
						// share of 0, because this path has no zero-share skip.
						paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
						paymentLog.setObjectstatus("insert");
						paymentLog.setAttribute("PSSerialNo", loan.getId().getObjectNo());
						// In this path PSSerialNo holds the loan's number and SEQID is fixed at
						// "1", unlike the schedule path, which copies both from the schedule.
						paymentLog.setAttribute("SEQID","1");
						paymentLog.setAttribute("ActualPayDate", occurdate);
						paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
						paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
						paymentLog.setAttribute("BBSerialNo",repaydocument.getId().getObjectNo());
						paymentLog.setAttribute("PayType","8");
						// The two-way link lets setRepayDocument find the record again through the
						// log's "RecoveryLoss" relative.
						paymentLog.setRelativeObject(lossschedule);
						lossschedule.setRelativeObject(paymentLog);
						newPaymentDetailList.add(paymentLog);
						recordLog = paymentLog;
					}
					// Each fee kind is visited once per record, so a plain set is enough here.
					paymentLog.setAttribute(s[1], a);

					transaction.setRelativeObject(paymentLog);
				}
			}
			
		}
		// Principal, interest, fine and overdue fields are zeroed, so the document reports only
		// the three fee totals.
		repaydocument.setAttribute("ActualPayDate", occurdate);// 实际还款日期
		repaydocument.setAttribute("PayCompdInteAmt", 0);// 支付复利
		repaydocument.setAttribute("PayFineAmt", 0);// 支付罚息
		repaydocument.setAttribute("PayInteAmt", 0);// 支付利息
		repaydocument.setAttribute("PayCorpusAmt", 0);// 支付本金
		repaydocument.setAttribute("PayExpiationSum", 0);// 支付逾期金额
		repaydocument.setAttribute("PAYGUARANTEEDMANAGE", 0); //担保管理费
		repaydocument.setAttribute("PAYCREDERE", NumberTools.round(payCredere,2));  //使用费
		repaydocument.setAttribute("PAYOVERDUEFINE", NumberTools.round(payOverDueFine,2)); //逾期违约金
		repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee,2)); //管理费
		repaydocument.setAttribute("PayAmt", NumberTools.round(payOverDueFine+payCredere+payGuaFee,2)); //还款合计
		
		// BALANCE is whatever the split left unallocated.
		repaydocument.setAttribute("BALANCE", NumberTools.round(actualpayamt,2));
		repaydocument.setAttribute("DOCUMENTTYPE",repaydocument.getId().getObjectType());
		// The five-argument overload subtracts the logged shares and can close records.
		setRepayDocument(repaydocument, newPaymentDetailList, loanOrder,occurdate,transaction);
		return newPaymentDetailList;
	}
	/**
	 * 用于转出前费用免除
	 * @param loan
	 * @param transaction
	 * @param paymentschedules
	 * @param repaydocument
	 * @param actualpayamt
	 * @param sPayType
	 * @return
	 * @throws Exception
	 */
	protected List<BusinessObject> createPaymentLogList(BusinessObject loan,BusinessObject transaction, ArrayList<BusinessObject> paymentschedules, BusinessObject repaydocument, double actualpayamt,String sPayType) throws Exception {

		List<BusinessObject> newPaymentDetailList=new ArrayList<BusinessObject>();

		// The business date is both the cutoff for due schedules and the ActualPayDate written on
		// each log.
		String deductDate=SystemConfig.getBusinessDate();
		double payamttemp = 0;
		double payGuaFee=0,payPTA1=0;
	
		// 费用的扣款顺序
		String[] fee={"GuaFee","PAT1"}; 

		for (BusinessObject paymentschedule : paymentschedules) {

			// A schedule qualifies when PayDate is on or before the business date, compared as
			// strings, and FinishDate is exactly empty. A null PayDate would fail here.
			if (paymentschedule.getAttributeStringValue("PayDate").compareTo(deductDate)<=0&&"".equals(paymentschedule.getAttributeStringValue("FinishDate"))) {
				
				BusinessObject scheduleLog = null; // log made for this schedule in this run
				for (int i = 0; i < fee.length ; i++){
					//获取期供表中应还、实还金额的字段名
                    String[] amtattributename= getPaymentSchdAmtAttributeName(fee[i]);
					
					payamttemp=0;
					// Every step is rounded to 2 places, so the balance stays a cents value across
					// schedules.
					payamttemp=NumberTools.round(paymentschedule.getAttributeMoneyValue(amtattributename[0])-paymentschedule.getAttributeMoneyValue(amtattributename[1]),2);
					if(payamttemp<=0){
						continue;
					}
					
					double a = 0; // 每列实际分配到的钱
					if (actualpayamt >= payamttemp) {// 余额大于每项钱
						a = NumberTools.round(payamttemp,2);
						actualpayamt = NumberTools.round(actualpayamt-payamttemp,2);
					} else if (actualpayamt < payamttemp){
						a = NumberTools.round(actualpayamt,2);
						actualpayamt = 0;
					}
                   //获取总计的应还款金额
					if(fee[i].equals("GuaFee")){
						payGuaFee+=payamttemp;
					}else if(fee[i].equals("PAT1")){
						payPTA1+=payamttemp;
					}
					
					// A zero share is skipped, so once the balance is spent no further logs are
					// created.
					if (NumberTools.round(a,2)==0) {
						continue;
					}
					
					// //////////////////////此处以上为还款顺序1分配//////////获取还款路径，将上边的还款分到其路径分配
					BusinessObject paymentLog = scheduleLog; //BackBillDetail对象
					
					
					
					if (paymentLog == null) {
						paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
						paymentLog.setObjectstatus("insert");
						paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
						paymentLog.setAttribute("SEQID",paymentschedule.getAttributeValue("SEQID"));
						paymentLog.setAttribute("ActualPayDate", deductDate);
						paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
						paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
						paymentLog.setAttribute("BBSerialNo",repaydocument.getId().getObjectNo());
						paymentLog.setAttribute("PayType","8");
						paymentLog.setRelativeObject(paymentschedule);
						paymentschedule.setRelativeObject(paymentLog);
					
						newPaymentDetailList.add(paymentLog);
						
						
						scheduleLog = paymentLog;
					}
					
					// The share is added to any amount already on the log.
					paymentLog.setAttribute(amtattributename[1],NumberTools.round(paymentLog.getAttributeDoubleValue(amtattributename[1])+a,2));
					
					// Both the schedule and its log are attached, so the changed schedule travels
					// with the transaction.
					transaction.setRelativeObject(paymentschedule);
					transaction.setRelativeObject(paymentLog);
						
					if (actualpayamt<0) {
						throw new DataException("金额拆分时出现的负值！贷款流水号=" + loan.getId().getObjectNo());
					}
					
				}
			}
		}

		repaydocument.setAttribute("PayFeeAmt2", NumberTools.round(payPTA1,2));
		repaydocument.setAttribute("PayFeeAmt1",NumberTools.round(payGuaFee,2));  //担保管理费 
		repaydocument.setAttribute("PayAmt", NumberTools.round(payGuaFee+payPTA1,2)); //还款合计
		repaydocument.setAttribute("DOCUMENTTYPE",repaydocument.getId().getObjectType());
		// Negative balances are clamped to 0 before BALANCE is written.
		if (actualpayamt<=0) {
			actualpayamt = 0d;
		}
		repaydocument.setAttribute("BALANCE", actualpayamt);
		// The four-argument overload only adjusts amounts and never sets FinishDate on schedules.
		setRepayDocument(repaydocument, newPaymentDetailList, fee,deductDate);
		return newPaymentDetailList;
	}
	/**
	 * 用于转出后费用免除
	 * @param repaydocument
	 * @param paymentLogList
	 * @param order
	 * @param businessDate
	 * @param transaction
	 * @throws DataException
	 */
	protected void setRepayDocument(BusinessObject repaydocument, List<BusinessObject> paymentLogList, String[] order,String businessDate,BusinessObject transaction) throws DataException {
		// For each log, the logged share of every fee kind is removed from the linked record and
		// added onto the document.
		String[] s;
		double amount = 0;
		for (BusinessObject paymentLog : paymentLogList) {
			List<BusinessObject> recovyPaymentScheduleList=paymentLog.getRelativeObjects("RecoveryLoss");
			BusinessObject recovyPaymentSchedule = null;
			// Only the first RecoveryLoss relative is used, and a log without one is skipped.
			if(recovyPaymentScheduleList!=null && recovyPaymentScheduleList.size()>0 )recovyPaymentSchedule=recovyPaymentScheduleList.get(0);//只取第一个对象
			else continue;
			for (int i = 0; i < order.length; i++) {
                
				s = getPaymentSchdAmtAttributeName(order[i]);
				amount = paymentLog.getAttributeDoubleValue(s[1]);
				// 修改期供
				recovyPaymentSchedule.setAttribute(s[0], NumberTools.round(recovyPaymentSchedule.getAttributeDoubleValue(s[0]) - amount,2));
				// Payoverduefinebase is lowered by the share of every fee kind, not only the fine,
				// and it is not rounded.
				recovyPaymentSchedule.setAttribute("Payoverduefinebase", recovyPaymentSchedule.getAttributeDoubleValue("Payoverduefinebase") - amount);
				// The document's s[1] fields accumulate across all logs.
				repaydocument.setAttribute(s[1], NumberTools.round(repaydocument.getAttributeDoubleValue(s[1]) + amount, 2));
			}
			repaydocument.setObjectstatus("update");
			
			// The check uses the combined remainder, not each one. Remainders of 10, 0 and -10 sum
			// to 0 and still close the record, with FinishDate set to the occur date passed in.
			if (NumberTools.round(recovyPaymentSchedule.getAttributeDoubleValue("PayCredere")-recovyPaymentSchedule.getAttributeDoubleValue("ActualCredere")+ recovyPaymentSchedule.getAttributeDoubleValue("PayOverDueFine")-recovyPaymentSchedule.getAttributeDoubleValue("ActualOverDueFine")+ recovyPaymentSchedule.getAttributeDoubleValue("PayFeeAmt1")-recovyPaymentSchedule.getAttributeDoubleValue("ActualPayFeeAmt1"),2) == 0){//费用免除完成，给追偿数据完结日赋值
				recovyPaymentSchedule.setAttribute("FinishDate",businessDate);
			}
			recovyPaymentSchedule.setObjectstatus("update");
			// The updated record is attached to the transaction so that it is saved with it.
			transaction.setRelativeObject(recovyPaymentSchedule);
		}
	}
	/**
	 * 用于转出前费用免除
	 * @param repaydocument
	 * @param paymentLogList
	 * @param order
	 * @param businessDate
	 * @throws DataException
	 */
	protected void setRepayDocument(BusinessObject repaydocument, List<BusinessObject> paymentLogList, String[] order,String businessDate) throws DataException {
		String[] s;
		double amount = 0;
		// Works the same as the recovery overload, but on PaymentSchedule relatives and without
		// the Payoverduefinebase or FinishDate updates.
		for (BusinessObject paymentLog : paymentLogList) {
			List<BusinessObject> logList=paymentLog.getRelativeObjects("PaymentSchedule");
			BusinessObject paymentSchedule = null;
			if(logList!=null && logList.size()>0 )paymentSchedule=logList.get(0);//只取第一个对象
			else continue;
           
			for (int i = 0; i < order.length; i++) {
				// Blank order entries are skipped before a name lookup is attempted.
				if (order[i] == null || order[i].length() == 0) continue;
				s = getPaymentSchdAmtAttributeName(order[i]);
				amount = paymentLog.getAttributeDoubleValue(s[1]);
				// 修改期供
				paymentSchedule.setAttribute(s[0], NumberTools.round(paymentSchedule.getAttributeDoubleValue(s[0]) - amount,2));
				paymentSchedule.setObjectstatus("update");
				// The document accumulates each fee's share across every schedule that was
				// touched.
				repaydocument.setAttribute(s[1], NumberTools.round(repaydocument.getAttributeDoubleValue(s[1]) + amount, 2));
			}
			repaydocument.setObjectstatus("update");
			
		}
	}
	/**
	 * 会计分录数据计算
	 *  
	 * @param transaction
	 *            交易、还款基本信息属性
	 * @param repaydocument
	 *            还款主体数据
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	protected void calcTransEntryData(BusinessObject transaction, BusinessObject repaydocument) throws Exception {
		
		// The null check only catches a null first element, not an empty list.
		BusinessObject loan= ((List<BusinessObject>) transaction.getRelativeObjects("Loan")).get(0);
		if(loan==null){
			throw new DataException("未取到交易主体Loan对象!");
		}
		String sLoanStatus=loan.getAttributeStringValue("LoanStatus");
		String stransCode = transaction.getAttributeStringValue("TransCode");
		BusinessObject calvars = new BusinessObject();

		// initSubledgerData prepares calvars from the transaction code before any amount is added.
		initSubledgerData(calvars, stransCode);
		//处理未转出贷款的费用记账数据
		if(!"91".equals(sLoanStatus)){
			if("1".equals(sLoanStatus)||"0".equals(sLoanStatus)){
				// AMT1002011 takes the document's ACTUALPAYFEEAMT2 as setRepayDocument left it.
				calvars.setAttribute("AMT1002011", repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT2"));
	 		 }else {
	 			throw new Exception("只有未结清贷款才能费用免除！");
	 		 }
		}

		// The variables are attached under the name CalVariables, which is where later entry
		// generation can find them.
		transaction.setRelativeObject("CalVariables", calvars);
	}
}
