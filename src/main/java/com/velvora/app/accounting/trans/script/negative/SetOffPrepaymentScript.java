/*
 * Reverses a prepayment on a loan that has not yet matured. run refuses once the system business
 * date reaches MaturityDate, then reapplies the loan's repayment term and resets the status to 0
 * unless it is 0 or 1. calLoanProperties deletes the prepayment's schedule and, for one prepayment
 * type, lowers the interest base of a NormalCorpus ledger. After the first save, run executes a
 * follow-up transaction of code 3050 on the loan and saves again. It then marks the original
 * transaction TransStatus 2.
 */
package com.velvora.app.accounting.trans.script.negative;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

public class SetOffPrepaymentScript extends NegativeScript{

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception{
		//获取原始交易对象
		ArrayList<BusinessObject> orientTransactionList = transaction.getRelativeObjects("Transaction");
		// Without an original transaction there is nothing to reverse, so the script stops before
		// changing anything.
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
		// 添加台账对象
		transaction.setRelativeObjects(result);
		//end section
		
		//更新贷款和计划信息
		BusinessObject loan = orientTransaction.getRelativeObjects("Loan").get(0);
		
		//判断贷款是否已经到期，到期则不允许做提前还款冲账交易
		String transDate = SystemConfig.getBusinessDate();
		String maturityDate=loan.getAttributeStringValue("MaturityDate");
		// The dates compare as strings; merely reaching MaturityDate on the business date is
		// enough to refuse.
		if(transDate.compareTo(maturityDate)>=0){
			throw new Exception("该贷款已经到期，不允许做提前还款冲账交易!");
		}
		//end section
		
		//计算贷款属性，每期计划的结清状态，以及录入实还金额
		//setRelative to make sure the loan exists.
		String loanStatus = loan.getAttributeStringValue("LOANSTATUS");
		String rpttermid=loan.getAttributeStringValue("RepaymentMethod");
		// The flags below are set after the term is applied, so they override any value the term
		// gives those attributes.
		Term.initBusinessobjectWithTerm(rpttermid, loan);
		loan.setAttribute("UpdatePmtSchdFlag", "1");
		loan.setAttribute("INOFFFLAG", "1");
		transaction.setRelativeObject(loan);
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		// Unlike the repayment reversal, every status other than 0 or 1 becomes 0 here.
		if(!("1".equals(loanStatus) || "0".equals(loanStatus))){ 
			loan.setAttribute("LoanStatus", "0");
		}
		transaction.setRelativeObjects(calLoanProperties(loan,orientTransaction,transaction));
		super.save(transaction);
		transaction.setAttribute("TransStatus", "0");
		
		// The 3050 transaction runs between the two saves, using the loan as just updated.
		result.add(runTransaction3050(transaction,loan,"3050"));
		super.save(transaction);
		
		transaction.setRelativeObject(loan);
		transaction.setRelativeObjects(loan.getRelativeObjects("PaymentSchedule"));
		//end section
		
		//更新原交易信息
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		BusinessObject transactionStriked = transaction.getRelativeObjects("Transaction").get(0);
		transactionStriked.setAttribute("TransStatus", "2");
		transactionStriked.setObjectstatus("update");				
		
		// Returns null; results stay on the transaction's related objects.
		return null;
	}

	/**
	 * 删除原提前还款对应的还款计划，倒序提前还款时更新正常本金台账的计息基数
	 * */
	private ArrayList<BusinessObject> calLoanProperties(BusinessObject loan,BusinessObject otransaction,BusinessObject transaction) throws Exception{
		//冲正交易应当保存的分期表记录
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		//找出原提前还款交易对应的还款计划
		String otransserialno = otransaction.getId().getObjectNo();
		// Only PayType 3 schedules are searched. Their REMARK splits on @ into parts, with part 1
		// the serial number and part 2 the earlier due date; for example, x@S1@D gives serial S1
		// and date D.
		ArrayList<BusinessObject> paymentSchedules = loan.getRelativeObjects("PaymentSchedule");
		String oNextPayDate = "";
		for(BusinessObject paymentSchedule :  paymentSchedules) {
			String paytype = paymentSchedule.getAttributeStringValue("PayType");
			if(!"3".equals(paytype)){
				continue;
			}
			
			//找到该提前还款对应的上次到期日
			String transserialno = "";
			String[] remarkParts = paymentSchedule.getAttributeStringValue("REMARK").split("@");
			// A remark with fewer than three parts leaves the serial empty, so that schedule
			// cannot match a non-empty serial.
			if(remarkParts!=null&&remarkParts.length>2){
				transserialno = remarkParts[1];
				oNextPayDate = remarkParts[2];
			}
			
			//找到提前还款的还款计划
			if(transserialno.equals(otransserialno)){
				//删除该还款计划
				paymentSchedule.setObjectstatus("delete");
				result.add(paymentSchedule);
				// The first match is flagged for deletion and the search stops, so at most one
				// schedule is removed.
				break;
			}

		}
		// Finding no schedule, or no stored due date, is an error; both checks run before any
		// ledger change.
		if(result.size()<1){
			throw new Exception("未找到提前还款对应的还款计划");
		}
		
		if ("".equals(oNextPayDate)||oNextPayDate==null){
			throw new Exception("未找到原提前还款对应的下次到期日");
		}
		String occurDate=transaction.getAttributeStringValue("OccurDate");
		//若倒序提前还款不包含前一期，直接返回不做其他更新
		if(occurDate.compareTo(oNextPayDate)>0){
			return result;
		}
		
		//获取原交易单据
		ArrayList<BusinessObject> oBizDocumentList = otransaction.getRelativeObjects("AdvancePayMethod");
		// The original business document is looked up under AdvancePayMethod first, then under
		// AdvancePayMethod7.
		if(oBizDocumentList==null||oBizDocumentList.size()<1){
			 oBizDocumentList = otransaction.getRelativeObjects("AdvancePayMethod7");
		}
		if (oBizDocumentList==null||oBizDocumentList.size()<1){
			throw new Exception("未取到原交易单据信息");
		}		
		BusinessObject oBizDocument=oBizDocumentList.get(0);
		String prepaytype = oBizDocument.getAttributeStringValue("AdvancePayMethod");
		double tempInte=oBizDocument.getAttributeDoubleValue("PREPAYPUTUPINTEAMT");
		//获取该贷款的所有普通本金台账，
		ArrayList<BusinessObject> a = AccountCode_DEF.getSubsidiaryledger("NormalCorpus", loan);
		// Only prepayment type 20 changes the interest base. The first NormalCorpus ledger with a
		// positive balance and account code 1200101 is lowered by PREPAYPUTUPINTEAMT, floored at
		// 0; for example, base 1000 less 250 gives 750, and base 200 less 250 gives 0.
		if("20".equals(prepaytype)){
			for(BusinessObject  subsidiaryledger  :a){
			   double subledgerbalance = AccountCode_DEF.getSubledgerBalance(subsidiaryledger); 
			   if(subledgerbalance>0){
				  String accountCodeNo = subsidiaryledger.getAttributeStringValue("AccountCodeNo");
				  if("1200101".equals(accountCodeNo)){
					  double interestBaseTemp = subsidiaryledger.getAttributeDoubleValue("InterestBase");
					  if(NumberTools.round((interestBaseTemp-tempInte),2)>0){
						  subsidiaryledger.setAttribute("InterestBase",NumberTools.round((interestBaseTemp-tempInte),2));
					  }else
						  subsidiaryledger.setAttribute("InterestBase",0D);
					  subsidiaryledger.setObjectstatus("update");
					  result.add(subsidiaryledger);
					  break;	
				  }
			   }
			}
		}
		
		return result;
	}
	/**
	 * 核算交易3050
	 * @param loan
	 * @return
	 * @throws Exception
	 */
	private BusinessObject runTransaction3050(BusinessObject transaction,BusinessObject loan,String transCode) throws Exception{
		// The new transaction takes both its dates from the loan's BusinessDate, and TRANSSERIALNO
		// links it back to the reversal.
		BusinessObject transaction_3050 = TransactionTemplete.createTransaction(transCode);
		transaction_3050.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		transaction_3050.setAttribute("OccurDate", loan.getAttributeStringValue("BusinessDate"));
		transaction_3050.setAttribute("TransDate", loan.getAttributeStringValue("BusinessDate"));
		transaction_3050.setAttribute("TRANSSERIALNO", transaction.getId().getObjectNo());
		transaction_3050.setRelativeObject(loan);
		transaction_3050.setObjectstatus("insert");
		// The script for the new transaction's code runs at once, and only then is the transaction
		// attached to the parent.
		TransactionTemplete.getScriptClass(transaction_3050).run(transaction_3050);
		transaction.setRelativeObject(transaction_3050);
		return transaction_3050;
	}

}
