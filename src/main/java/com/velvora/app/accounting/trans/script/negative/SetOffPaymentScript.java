/*
 * Reverses a repayment on a loan. run takes the first original transaction linked to the incoming
 * one and passes that loan's subsidiary ledgers to the inherited run. It then gives back the
 * actual paid amounts on the loan's payment schedules, using the original transaction's business
 * document and starting with the latest period. Next it adjusts the loan status and saves.
 * runLoanBalanceChange then rebuilds the ledger amounts and a second save follows; the
 * IFUPDATEBALANCE flag changes between the two saves. Finally the original transaction is marked
 * TransStatus 2, and results travel back through the transaction's related objects.
 */
package com.velvora.app.accounting.trans.script.negative;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

public class SetOffPaymentScript extends NegativeScript{

	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception{
		//获取原始交易对象
		ArrayList<BusinessObject> orientTransactionList = transaction.getRelativeObjects("Transaction");
		// A reversal needs its original transaction, so a null or empty list stops the script
		// before any ledger or schedule is touched.
		if (orientTransactionList == null || orientTransactionList.isEmpty()) {
			throw new Exception("未取到原始交易信息！");
		}	
		BusinessObject orientTransaction = orientTransactionList.get(0);
		
		//获取原始交易影响的台账信息
		//exec section 获取原始交易影响的台账
		ArrayList<BusinessObject> subsidiaryList = orientTransaction.getRelativeObjects("Loan").get(0).getRelativeObjects("SubsidiaryLedger");
		// The original loan's ledgers are attached before super.run so the inherited run works on
		// them; its returned list then becomes the related objects.
		transaction.setRelativeObjects(subsidiaryList);
		//end section
		//调用父类run 
		ArrayList<BusinessObject> result = super.run(transaction);
		// 添加台账对象
		transaction.setRelativeObjects(result);
		//end section
		
		//更新贷款和计划信息
		BusinessObject loan = orientTransaction.getRelativeObjects("Loan").get(0);
		//setRelative to make sure the loan exists.
		transaction.setRelativeObject("Loan", loan);
		//计算贷款属性，每期计划的结清状态，以及录入实还金额
		calLoanProperties(transaction,orientTransaction,loan,transaction.getAttributeStringValue("OccurDate"));
		//exec section 更新贷款信息
		//如果是逾期贷款，则更新贷款状态为逾期
		String loanStatus = loan.getAttributeStringValue("LOANSTATUS");
		// Statuses 0 and 1 stay as they are; 3 or 4 becomes 0, and any other value becomes 1.
		// runLoanBalanceChange later reads LoanStatus to pick its branch.
		if(!("1".equals(loanStatus) || "0".equals(loanStatus))){
			//贷款有欠款
			if("3".equals(loanStatus) || "4".equals(loanStatus)){
				loan.setAttribute("LoanStatus", "0");
			}else {
				loan.setAttribute("LoanStatus", "1");
			}
		}
		// The flag is YES for the first save and NO for the balance recalculation and second save,
		// so keep this order when moving either save.
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		super.save(transaction);		
		transaction.setAttribute("TransStatus", "0");
		//set last trans isUpdateBalance = NO
		loan.setAttribute("IFUPDATEBALANCE", "NO");
		//调用通用台账平衡记录计算
		runLoanBalanceChange(transaction,orientTransaction);
		//通用台账重新计算后， 需要保存一下数据库
		super.save(transaction);
		transaction.setRelativeObject(loan);
		transaction.setRelativeObjects(loan.getRelativeObjects("PaymentSchedule"));
		//end section
		
		//更新原交易信息
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		// The original transaction, taken again from the Transaction relatives, is set to
		// TransStatus 2 and flagged for update.
		BusinessObject transactionStriked = transaction.getRelativeObjects("Transaction").get(0);
		transactionStriked.setAttribute("TransStatus", "2");
		transactionStriked.setObjectstatus("update");				
		
		// Returns null; callers get the ledgers, schedules and loan through the transaction's
		// related objects.
		return null;
	}

	/**
	 * 根据原交易单据的实收款项冲回分期表的实还金额
	 * @throws DataException 
	 * 
	 * */
	private void calLoanProperties(BusinessObject transaction,BusinessObject orientTransaction,BusinessObject loan,String occurDate)
				throws DataException,LoanException{
		// Only the schedules actually changed are attached to the transaction.
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(orientTransaction);
		ArrayList<BusinessObject> result = updatePaymentschedules(loan,repaydocument,occurDate);
		transaction.setRelativeObjects(result);
	}
	
	/**
	 * 根据实还金额更新分期表
	 * 根据录入的信息填入实还金额
	 * 修改分期表中记录的状态
	 * @throws DataException 
	 * 
	 * */
	private ArrayList<BusinessObject> updatePaymentschedules(BusinessObject loan,
							BusinessObject repaydocument,String occurDate) throws DataException{
		//冲正交易应当保存的分期表记录
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt");
		double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
		double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
		double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");
		
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		//逆序排列
		int size = paymentschedules.size();
		// Walks from the last schedule back to the first, so the latest eligible periods give back
		// their paid amounts first.
		for(int i=size-1;i>=0;i--){
			// Stops once the rounded sum of the four remaining amounts is zero; for example, 0.004
			// left in total rounds to 0 and ends the loop.
			if(NumberTools.round((actualpaycorpusamt+actualpayinteamt+actualpayfineamt+actualpaycompinteamt),2) == 0)
				break;
			BusinessObject paymentschedule = paymentschedules.get(i);
			//业务日期大于等于计划还款日期
			if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))>=0){
				if("1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))){
					// Each call returns what is still left to reverse, and that remainder carries
					// over to the next earlier period.
					actualpaycorpusamt = updatePaymentschedule(paymentschedule,"Corpus",actualpaycorpusamt);
					actualpayinteamt = updatePaymentschedule(paymentschedule,"Interest",actualpayinteamt);
					actualpayfineamt = updatePaymentschedule(paymentschedule,"FineInte",actualpayfineamt);
					actualpaycompinteamt = updatePaymentschedule(paymentschedule,"CompoundInte",actualpaycompinteamt);
					//计算每期计划的状态
					calcPaymentStatus(paymentschedule,occurDate);
					result.add(paymentschedule);			
				}
			}
			
		}
		return result;
	}
	
	/**
	 * 根据录入的实还金额更新分期表
	 * @throws DataException 
	 * 
	 * */
	private double updatePaymentschedule(BusinessObject paymentschedule,String payamttype,double actualpayamt) throws DataException{
		
		String []attributeNames=getPaymentSchdAmtAttributeName(payamttype);
		double actualpayamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(attributeNames[1]),2);
		
		// When more is to be reversed than the period holds, the period drops to 0 and the excess
		// is returned. For example, with 100 held, reversing 150 sets 0 and returns 50, while
		// reversing 30 sets 70 and returns 0.
		if(actualpayamt>actualpayamttemp){
			paymentschedule.setAttribute(attributeNames[1], 0D);
			actualpayamt = actualpayamt - actualpayamttemp;
		}else{
			paymentschedule.setAttribute(attributeNames[1], actualpayamttemp - actualpayamt);
			actualpayamt = 0D;
		}
		
		paymentschedule.setObjectstatus("update");
		return actualpayamt;
		
	}
	
	/**
	 * Sums what is still unpaid on due, unfinished schedules into ledger variables.
	 * createSubledgerdetails turns these into details, which replace the related objects and are
	 * returned.
	 */
	public ArrayList<BusinessObject> runLoanBalanceChange(BusinessObject transaction,BusinessObject oTransaction) throws Exception{
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		
		//exec section 调用台账账务平衡核算
		BusinessObject loan = oTransaction.getRelativeObjects("Loan").get(0);

		String occurdate = transaction.getAttributeStringValue("OccurDate");
		double overduecorpus = 0;
		double overdueinte = 0;
		double fineinte = 0;
		double compinte = 0;
		
		ArrayList<BusinessObject> paymentSchedules = loan.getRelativeObjects("PaymentSchedule");
		if(paymentSchedules!=null){
			for(BusinessObject paymentschedule : paymentSchedules){
				String paydate = paymentschedule.getAttributeStringValue("PayDate");
				// Skips schedules due after OccurDate, and below also skips those with a
				// FinishDate or with PAYTYPE 4 or 5.
				if(occurdate.compareTo(paydate) < 0){
					continue;
				}
				String finishdate = paymentschedule.getAttributeStringValue("FinishDate");
				if("".equals(finishdate) || finishdate == null){
					String paytype = paymentschedule.getAttributeStringValue("PAYTYPE");
					if(!("5".equals(paytype) ||"4".equals(paytype))){
						// Each outstanding amount is planned minus actual paid, rounded to two
						// decimals per schedule before summing.
						overduecorpus += NumberTools.round((paymentschedule.getAttributeMoneyValue("PayCorpusAmt")-paymentschedule.getAttributeMoneyValue("ActualPayCorpusAmt")),2);
						overdueinte += NumberTools.round((paymentschedule.getAttributeMoneyValue("PayInteAmt")-paymentschedule.getAttributeMoneyValue("ActualPayInteAmt")),2);
						fineinte += NumberTools.round(paymentschedule.getAttributeMoneyValue("PayFineAmt")-paymentschedule.getAttributeMoneyValue("ActualFineAmt"),2);
					    compinte += NumberTools.round(paymentschedule.getAttributeMoneyValue("PayCompdInteAmt")-paymentschedule.getAttributeMoneyValue("ActualCompdInteAmt"),2);
					}
				}
			}
		}
		
		double inteTotal = NumberTools.round((overdueinte+fineinte+compinte),2);
		
		//贷款状态
		String loanStatus = loan.getAttributeStringValue("LoanStatus");
		
		//1200103 逾期本金
		double overduecorpus_balance = AccountCode_DEF.getBusinessObjectBalance(loan, "OverdueCorpus");
		//1330101 表内正常应收利息
		double inte_balance = AccountCode_DEF.getBusinessObjectBalance(loan, "NormalInte");
		//表外正常利息
		double outInte_balance = AccountCode_DEF.getBusinessObjectBalance(loan, "OutNormalInte");
		
		//引用CalVar，对参考变量赋值
		BusinessObject calvars = new BusinessObject();
		
		initSubledgerData(calvars,transaction.getAttributeStringValue("TransCode"));
		// AMT1200103 is the gap between outstanding schedule principal and the OverdueCorpus
		// balance; for example, 500 outstanding against a 300 balance gives 200.
		calvars.setAttribute("AMT1200103",NumberTools.round( (overduecorpus - overduecorpus_balance),2));

		// For status 0, AMT1330101 is inteTotal less both the NormalInte and OutNormalInte
		// balances; for example, 120 less 80 and 10 gives 30. Otherwise AMT7050101 takes the gap
		// against OutNormalInte only, and AMT1330101 repeats the NormalInte balance.
		if("0".equals(loanStatus)){
			//应收利息为计划总和减去表内外正常利息 
			double amt1330101 = NumberTools.round(inteTotal-inte_balance-outInte_balance,2);
			calvars.setAttribute("AMT1330101",amt1330101);//表内正常利息

		}else{//除正常贷款外，均需要录表外正常利息
				//表外正常利息=计划总和-表外正常利息
				calvars.setAttribute("AMT7050101",NumberTools.round(inteTotal-outInte_balance,2));
				calvars.setAttribute("AMT1330101",NumberTools.round(inte_balance,2));//表内正常利息	
		}

		transaction.setRelativeObject("CalVariables", calvars);
		//end section
		
		result.addAll(this.createSubledgerdetails(transaction));
		transaction.setRelativeObjects(result);

		return result;
	}

}
