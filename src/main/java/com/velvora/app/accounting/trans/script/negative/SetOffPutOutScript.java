/*
 * Reverses a loan disbursement. run passes the original loan's ledgers to the inherited run and
 * refuses once OccurDate reaches the due date of any PAYTYPE 1 or 3 schedule. Otherwise it marks
 * those schedules finished on OccurDate. It then rebuilds ledger details with IFUPDATEBALANCE set
 * to NO and saves. Only after that save does it zero the loan balances, set status 80 and flag
 * every schedule for deletion, before marking the original transaction TransStatus 2.
 */
package com.velvora.app.accounting.trans.script.negative;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;

import java.util.ArrayList;

public class SetOffPutOutScript extends NegativeScript{

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception{
		//获取原始交易对象
		ArrayList<BusinessObject> orientTransactionList = transaction.getRelativeObjects("Transaction");
		// Stops before any change when no original transaction is linked.
		if (orientTransactionList == null || orientTransactionList.isEmpty()) {
			throw new Exception("未取到原始交易信息！");
		}	
		BusinessObject orientTransaction = orientTransactionList.get(0);
		
		//获取原始交易影响的台账信息
		//exec section 获取原始交易影响的台账
		ArrayList<BusinessObject> subsidiaryList = orientTransaction.getRelativeObjects("Loan").get(0).getRelativeObjects("SubsidiaryLedger");
		transaction.setRelativeObjects(subsidiaryList);
		//end section
		//调用父类run 
		ArrayList<BusinessObject> result = super.run(transaction);
		//取原始交易对应的贷款信息
		String occurDate = transaction.getAttributeStringValue("OccurDate");
		BusinessObject loan = orientTransaction.getRelativeObjects("Loan").get(0);
		
		//检查还款计划，并设置结清日期
		ArrayList<BusinessObject> paymentSchedules = loan.getRelativeObjects("PaymentSchedule");
		for(BusinessObject paymentSchedule : paymentSchedules){
			String payDate = paymentSchedule.getAttributeStringValue("PayDate");
			String payType = paymentSchedule.getAttributeStringValue("PAYTYPE");
			if (!"1".equals(payType) && !"3".equals(payType)){
				continue;
			}
			
			//当前交易日大于等于计划还款日期，报错
			if(occurDate.compareTo(payDate) >= 0){
				throw new Exception("贷款已过结息日，不允许冲销！");
			}
			paymentSchedule.setAttribute("FinishDate", occurDate);
			paymentSchedule.setObjectstatus("update");
			transaction.setRelativeObject(paymentSchedule);
		}
		//重置交易数据
		transaction.setRelativeObject(loan);
		// The ledgers from super.run are attached again before createSubledgerdetails runs; the
		// details it returns are both added to result and attached.
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE", "NO");
		//重新计算台账
		ArrayList<BusinessObject> a = createSubledgerdetails(transaction);
		result.addAll(a);
		transaction.setRelativeObjects(a);
		//计算贷款，交易，分期变动，并保存。
		super.save(transaction);	
		// This runs after super.save, so the zeroed balances, status 80 and schedule deletions
		// come after that save.
		calLoanProperties(loan,transaction.getAttributeStringValue("OccurDate"));
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		BusinessObject transactionStriked = transaction.getRelativeObjects("Transaction").get(0);
		transactionStriked.setAttribute("TransStatus", "2");
		transactionStriked.setObjectstatus("update");				
		return null;
	}
	
	/**
	 * 设置贷款的属性
	 * @throws DataException 
	 * */
	private void calLoanProperties(BusinessObject loan,String occurdate) throws DataException{		
		loan.setAttribute("NORMALBALANCE", 0D);
		loan.setAttribute("OVERDUEBALANCE", 0D);
		loan.setAttribute("INTERESTBALANCE", 0D);
		loan.setAttribute("FINEINTEBALANCE", 0D);
		loan.setAttribute("COMPINTEBALANCE", 0D);
		loan.setAttribute("LOANSTATUS", "80");
		loan.setAttribute("FINISHDATE", occurdate);
		loan.setObjectstatus("update");
		ArrayList<BusinessObject> paymentSchedules = loan.getRelativeObjects("PaymentSchedule");
		for(BusinessObject paymentSchedule : paymentSchedules){
			// Every schedule is flagged for deletion, including those just given a FinishDate and
			// those of other types.
			paymentSchedule.setObjectstatus("delete");
		}
		
	}
	
}
