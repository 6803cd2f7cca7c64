/*
 * Accrues interest on a loan for the transaction's occur date. Each payment schedule whose pay
 * type starts with "1" and whose pay date equals that date triggers the same update: every
 * subsidiary ledger gets its last interest date set to that date and any positive interest base
 * reset to zero, and is marked "update" and attached to the transaction. The loan's STerm then
 * takes that schedule's SeqID. Afterwards the loan is flagged as balance-updated and the
 * transaction saved; init does nothing.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;

import java.util.ArrayList;

/**
 * 计提利息交易脚本
 */
public class AccrueInterestScript extends LoanTransactionScript {

	/* (non-Javadoc)
	 * @see com.velvora.app.accounting.trans.ITransactionScript#run(com.velvora.app.accounting.entity.BusinessObject)
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		
		//取交易中的Loan
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		
		
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		if(paymentschedules != null){
			for(int i=0;i<paymentschedules.size();i++){
				BusinessObject paymentSchedule = paymentschedules.get(i);
				String payType = paymentSchedule.getAttributeStringValue("PAYTYPE") ;
				if("1".equals(payType.substring(0, 1))&&occurdate.equals(paymentSchedule.getAttributeStringValue("PayDate"))){//还款类型以1开头且还款日为发生日
					ArrayList<BusinessObject> subledger = loan.getRelativeObjects("SubsidiaryLedger");
					for(BusinessObject s:subledger){
						s.setAttribute("LastInteDate", occurdate);
						double interestbase = s.getAttributeDoubleValue("InterestBase");//供日计息用
						if(interestbase >0 ){
							s.setAttribute("InterestBase", 0.0);//归零
						}
						s.setObjectstatus("update");
						transaction.setRelativeObject(s);
					}
					int sterm = paymentSchedule.getAttributeIntValue("SeqID");//下一期计算从该期记开
					// If several schedules match the date, the last one in list order sets STerm.
					loan.setAttribute("STerm", sterm);
				}
			}
		}
		
		//标记余额已更新
		loan.setAttribute("IFUPDATEBALANCE","YES");
		save(transaction);
		
		// No objects are returned, so callers of run receive null here.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.velvora.app.accounting.trans.ITransactionScript#init(com.velvora.app.accounting.entity.BusinessObject, com.velvora.app.accounting.persistence.ObjectManager)
	 */
	@Override
	public void init(BusinessObject transaction, ObjectManager objectmanager) throws Exception {
		// do nothing
	}
}
