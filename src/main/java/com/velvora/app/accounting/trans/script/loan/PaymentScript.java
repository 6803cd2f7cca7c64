/*
 * Posts a loan repayment: it validates the loan, spends the paid amount on the due schedule
 * periods, writes BackBillDetail records, copies totals onto the repayment document, builds ledger
 * variables and, for finished batch deductions, adds penalty interest objects.
 * createPaymentLogList is the core step. It first spends the money on GuaFee and PAT1 amounts
 * across all due periods, then on penalty, interest and principal period by period. For
 * transaction code 2041 with document PAYTYPE 3 it also appends a new settled prepayment period.
 * setRepayDocument then copies each new detail's amounts onto its schedule and the document and
 * marks settled periods; the loan, schedules and document are changed in place and linked to the
 * transaction.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.app.accounting.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 还款脚本，贷款的还款交易都通过本脚本，
 * 还款类型：手工还款、提前还款、批量自动代扣
 */
public class PaymentScript extends LoanTransactionScript
{
	//对外提供的接口
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception{
		// The only entry point; all pay types go through the same non-compensation path.
		return this.runNoGuaranty(transaction);
		
	}
	/**
	 * 非代偿入库
	 * @param transaction
	 * @return
	 * @throws Exception 
	 */
	public ArrayList<BusinessObject> runNoGuaranty(BusinessObject transaction) throws Exception{
		// Collects the subledger details and, for finished batch deductions, the penalty objects;
		// the caller receives this list.
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		// The repayment document is the source of PayType and ActualPayAmt and receives all due
		// and paid totals written below.
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		
		// Only the first related Loan is used; a missing or empty list aborts before anything is
		// changed.
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
		if(loanLists==null||loanLists.size()==0)
			throw new Exception("未取到交易所需Loan对象");
		BusinessObject loan = loanLists.get(0);
		
		// TransDate serves as the actual pay date and as the date passed to the validity check and
		// the penalty date calculation.
		String sOccurDate = transaction.getAttributeStringValue("TransDate");
		String sPayType = repaydocument.getAttributeStringValue("PayType");
		
		//还款日期，默认为交易发生日期
		repaydocument.setAttribute("ActualPayDate", sOccurDate);
		//处理状态：确定
		repaydocument.setAttribute("BillStatus", "1");
		
		// Matches the IsTransfer value that createPaymentLogList writes on every detail record and
		// on the document.
		repaydocument.setAttribute("IsTransfer", "0");
		
		//实还金额
		double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt");
		
		//还款计划表
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		// Checked before the pay type branch, so every pay type needs at least one schedule
		// period.
		if(paymentschedules==null||paymentschedules.size()==0){
			throw new Exception("未取到交易所需PaymentSchedule对象");
		}
		
		// Pay types 11 and 3 are checked by LoanTools.validityCheck first; batch type 12 skips the
		// check; any other type throws.
		if ("11".equals(sPayType)||"3".equals(sPayType)) //手工还款||提前还款
		{
			//手工还款||提前还款的时候 业务校验
			String res = LoanTools.validityCheck(loan, sOccurDate, sPayType);
			// Each listed result code aborts with its message; any other code lets the repayment
			// go on.
			if("1".equals(res)){
				throw new Exception("贷款："+loan.getId().getObjectNo()+"贷款处理日期与发生日不一致！");
			}else if("2".equals(res)){
				throw new Exception("贷款："+loan.getId().getObjectNo()+"状态不是正常或者逾期，不能进行还款！");
			}else if("5".equals(res)){
				throw new Exception("贷款："+loan.getId().getObjectNo()+"已到最后一期,不能发起提前还款！");
			}else if("6".equals(res)){
				throw new Exception("贷款："+loan.getId().getObjectNo()+"至当日"+sOccurDate+"没有欠款不能发起手动还款！");
			}else if("8".equals(res)){
				throw new Exception("借据："+loan.getId().getObjectNo()+"未到起息日，不能进行提前还款！");
			}else if("9".equals(res)){
				throw new Exception("借据："+loan.getId().getObjectNo()+"逾期天数大于等于代偿需要天数，不允许手动还款！");
			}
			//款项进行匹配
			createPaymentLogList(loan,transaction,paymentschedules,repaydocument,actualpayamt,sPayType); 
		}
		else if (sPayType.equals("12")) //批量自动代扣
		{
			// Batch deductions only touch periods whose Status is 030, a filter applied inside
			// createPaymentLogList.
			createPaymentLogList(loan,transaction,paymentschedules,repaydocument,actualpayamt,sPayType); 
			// Only the batch path resets BatchStatus.
			loan.setAttribute("BatchStatus", "0");
		}
		else
		{	
			// The document is already stamped with date and status above, but nothing is saved
			// because the exception ends the run before save.
			throw new Exception("此交易只处理，手动还款、提前还款及批量自动代扣！请查看还款单据的还款类型！"+sPayType);
		}
		
		//会计分录数据计算
		calcTransEntryData(transaction,repaydocument);
		// The subledger details are built from the CalVariables attached just above and form the
		// first part of the returned list.
		result.addAll(createSubledgerdetails(transaction));
		transaction.setRelativeObjects(result);		
		
		// Set for every accepted repayment, after allocation, as a flag on the loan.
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		//发生交易罚息计算方法
		if( sPayType.equals("12") && "2".equals(transaction.getAttributeStringValue("ISFinishDeduct")) ){
			// Penalty interest is added only for batch deductions whose ISFinishDeduct is 2.
			String caldate = sOccurDate;
			// With no DeductBeginDate the deduction counts as starting today, so it adds zero days
			// to OverDueDays.
			String sDeductBeginDate = loan.getAttributeStringValue("DeductBeginDate");
			if(sDeductBeginDate==null||"".equals(sDeductBeginDate)){
				sDeductBeginDate = caldate;
			}
			//查询逾期天数
			int allOverdueDays = DateTools.getDays(sDeductBeginDate, caldate)+loan.getAttributeIntValue("OverDueDays");
			//逾期时间大于减免时间
			int beginDays = loan.getAttributeIntValue("CrederebeginDays");
			// Example: DeductBeginDate 10 days before TransDate, OverDueDays 5 and
			// CrederebeginDays 3 give 15 - 3 = 12, so -12 is passed to DateTools.getRelativeDate
			// to move the calculation date; with 0 or fewer days the date stays as TransDate.
			int days = allOverdueDays-beginDays;
			if(days>0){
				//对逾期天数进行修正
				caldate = DateTools.getRelativeDate(caldate, "010", -days);
			}
			
			// FineinteMethod 010 uses getFineInterestGuaranty1 with flag 0; any other value uses
			// getFineInterest with flag 1.
			String sFineinteMethod = loan.getAttributeStringValue("FineinteMethod");
			if(sFineinteMethod.equals("010")){
				result.addAll(InterestTools.getFineInterestGuaranty1(transaction, paymentschedules, caldate ,sPayType,"0"));
			}else{
				result.addAll(InterestTools.getFineInterest(transaction, paymentschedules, caldate ,sPayType,"1"));//计算罚息
			}
		}
		
		// Saved only after allocation, ledger data and penalty objects are all in place.
		save(transaction);
		// Records the loan number on the transaction after the save call.
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		return result;
	}
	
	/**
	 * 校验还款金额
	 * @param loan
	 * @param repaydocument
	 * @return double
	 * 应还总金额
	 * @throws DataException 如果实际还款金额大于任一款项的应还金额，则抛出异常
	 */
	protected double checkRepaydocumentData(BusinessObject loan,BusinessObject repaydocument) throws DataException{
		// The four paid amounts on the document are compared one to one with the four sums built
		// below.
		double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt");
		double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
		double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
		double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");

		double allPayCorpus = 0.0;
		double allPayInte = 0.0;
		double allPayFine = 0.0;
		double allPayCompdInte = 0.0;
		
		//获取第一期至当期所有未还清的金额
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		// Dates are compared as strings, so BusinessDate and PayDate must share one fixed-width,
		// year-first format for the order to hold.
		String businessdate = loan.getAttributeStringValue("BusinessDate");

		String[] attrNames=null;
		for(BusinessObject paymentschedule:paymentschedules){
			//还款类型非正常，则跳过
			if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")) && !"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) {
				continue;
			}
			//如果当前期次超过业务日期，则跳过，该款项不计入
			if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))<0){
				continue;
			}
			
			//累加
			attrNames = getPaymentSchdAmtAttributeName("Corpus");
			allPayCorpus+=(paymentschedule.getAttributeMoneyValue(attrNames[0])-paymentschedule.getAttributeMoneyValue(attrNames[1]));
			
			attrNames = getPaymentSchdAmtAttributeName("Interest");
			allPayInte+=(paymentschedule.getAttributeMoneyValue(attrNames[0])-paymentschedule.getAttributeMoneyValue(attrNames[1]));
			
			attrNames = getPaymentSchdAmtAttributeName("FineInte");
			allPayFine+=(paymentschedule.getAttributeMoneyValue(attrNames[0])-paymentschedule.getAttributeMoneyValue(attrNames[1]));
			
			attrNames = getPaymentSchdAmtAttributeName("CompoundInte");
			allPayCompdInte+=(paymentschedule.getAttributeMoneyValue(attrNames[0])-paymentschedule.getAttributeMoneyValue(attrNames[1]));
		}
		
		// Rounding the sums to cents before the comparison keeps floating-point residue from
		// turning an exact payment into a false excess.
		allPayCorpus = NumberTools.round(allPayCorpus, 2);
		allPayInte = NumberTools.round(allPayInte, 2);
		allPayFine = NumberTools.round(allPayFine, 2);
		allPayCompdInte = NumberTools.round(allPayCompdInte, 2);
		
		//校验是否大于应还金额
		if(NumberTools.round(actualpaycorpusamt-allPayCorpus, 2)>0){
			throw new DataException("实还本金金额："+actualpaycorpusamt+"大于应还本金金额:"+allPayCorpus);
		}
		if(NumberTools.round(actualpayinteamt-allPayInte, 2)>0){
			throw new DataException("实还利息金额："+actualpayinteamt+"大于应还利息金额:"+allPayInte);
		}
		if(NumberTools.round(actualpayfineamt-allPayFine, 2)>0){
			throw new DataException("实还罚息金额："+actualpayfineamt+"大于应还罚息金额:"+allPayFine);
		}
		if(NumberTools.round(actualpaycompinteamt-allPayCompdInte, 2)>0){
			throw new DataException("实还复利金额："+actualpaycompinteamt+"大于应还复利金额:"+allPayCompdInte);
		}
		
		// Returns the total outstanding for the four subjects; fees are not part of this total.
		return NumberTools.round(allPayCorpus+allPayInte+allPayFine+allPayCompdInte, 2);
	}
	
	/**
	 * 按还款单实还金额更新还款计划
	 * @param loan
	 * @param repaydocument
	 * @param occurDate
	 * @return 
	 * @throws DataException
	 */
	protected ArrayList<BusinessObject> updatePaymentschedules(BusinessObject loan,BusinessObject repaydocument,String occurDate) throws DataException{
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		
		double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt");
		double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
		double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
		double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");
		double actualpayfeeamt1 = repaydocument.getAttributeMoneyValue("actualpayfeeamt1");
		//获取第一期至当期所有未还清的金额
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		// ACTUALPAYDATE is stamped and the document marked for update only when something was
		// paid; an all-zero document leaves them untouched.
		if(actualpaycorpusamt+actualpayinteamt+actualpayfineamt+actualpaycompinteamt+actualpayfeeamt1>0)
		{
			repaydocument.setAttribute("ACTUALPAYDATE", occurDate);
			repaydocument.setObjectstatus("update");
		}
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		
		// List order decides which period is paid first, since each period takes what it can
		// before the rest moves on.
		for(BusinessObject paymentschedule:paymentschedules){
			//还款类型不是还款的则跳过
			if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")) && !"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) {
				continue;
			}
		
			//如果当前期次超过业务日期，则跳过，该款项不计入
			if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))<0){
				continue;
			}
			
			//调用子函数，还本
			actualpaycorpusamt = updatePaymentschedule(paymentschedule, "Corpus", actualpaycorpusamt);
			//还息
			actualpayinteamt = updatePaymentschedule(paymentschedule, "Interest", actualpayinteamt);
			//还罚息
			actualpayfineamt = updatePaymentschedule(paymentschedule, "FineInte", actualpayfineamt);
			
			//还复利
			actualpaycompinteamt = updatePaymentschedule(paymentschedule, "CompoundInte", actualpaycompinteamt);

			//还担保费
			actualpayfeeamt1 = updatePaymentschedule(paymentschedule,"GuaFee",actualpayfeeamt1);

			//计算当前款项的还款状态
			calcPaymentStatus(paymentschedule,occurDate);
			
			// Every period that passes the filters is returned and marked updated, even one that
			// received nothing.
			result.add(paymentschedule);
		}
		
		return result;
	}
	
	/**
	 * 调用子函数 将金额进行分摊
	 * @param paymentschedule
	 * @param payamttype
	 * @param actualpayamt
	 * @return
	 * @throws DataException
	 */
	protected double updatePaymentschedule(BusinessObject paymentschedule,String payamttype,double actualpayamt) throws DataException{
		// The input is rounded first, so the comparison with the outstanding amount is done in
		// cents.
		actualpayamt = NumberTools.round(actualpayamt,2);
		String[] attrNames = getPaymentSchdAmtAttributeName(payamttype);
		double payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(attrNames[0])-paymentschedule.getAttributeMoneyValue(attrNames[1]),2);
		
		if (actualpayamt>payamttemp) {
			// On overpayment the paid field is set equal to the due field instead of adding, so it
			// never goes above the amount due.
			paymentschedule.setAttribute(attrNames[1], paymentschedule.getAttributeMoneyValue(attrNames[0]));
			actualpayamt = NumberTools.round(actualpayamt-payamttemp,2);
		}else{
			paymentschedule.setAttribute(attrNames[1], NumberTools.round(paymentschedule.getAttributeMoneyValue(attrNames[1])+actualpayamt,2));
			actualpayamt = 0.0;
		}

		// Marked for update even when the amount was zero and nothing changed.
		paymentschedule.setObjectstatus("update");
		
		return NumberTools.round(actualpayamt,2);
	}
	
	/**
	 * 按还款顺序分配还款金额
	 * @param loan
	 * @param actualpayamt
	 * @return
	 * @throws DataException
	 */
	protected HashMap<String,Double> getActualPayAmtOrderBySubject(BusinessObject loan,double actualpayamt) throws DataException{
		HashMap<String,Double> result = new HashMap<String,Double>();
		
		//2=先本后息，其他=先复利罚息后息本；贷款状态为1时按2处理
		String payorderflag = loan.getAttributeStringValue("DefaultPayOrder");
		
		// LoanStatus 1 forces the principal-first order whatever DefaultPayOrder says.
		if ("1".equals(loan.getAttributeStringValue("LoanStatus"))) {
			payorderflag = "2";
		}
		
		String[] payorder = null;
		// Order 2 is Corpus, Interest, FineInte, CompoundInte; any other value, including an empty
		// one, reverses it.
		if ("2".equals(payorderflag)) {
			String[] payorder1 = { "Corpus", "Interest", "FineInte", "CompoundInte"};
			payorder = payorder1;
		}else{
			String[] payorder2 = { "CompoundInte", "FineInte", "Interest", "Corpus"};
			payorder = payorder2;
		}

		actualpayamt = NumberTools.round(actualpayamt,2);
		for(int i=0;i<payorder.length;i++){
			double payamt = LoanTools.getPayAmt(loan, payorder[i]);
			
			// Example with principal first: due principal 300 and interest 50, paying 320 gives
			// Corpus 300, then Interest 20 and a stop, so FineInte and CompoundInte have no entry.
			// An amount equal to a due amount takes the else branch and also stops there.
			if (actualpayamt>payamt) {
				result.put(payorder[i], payamt);
				actualpayamt = NumberTools.round(actualpayamt-payamt,2);
			}else{
				result.put(payorder[i], actualpayamt);
				break;
			}
		}

		return result;
	}
	
	/**
	 * 按指定顺序分配还款金额
	 * @param loan
	 * @param actualpayamt
	 * @return
	 * @throws DataException
	 */
	protected HashMap<String,Double> getActualPayAmtCF(BusinessObject loan,double actualpayamt,String[] payorder) throws DataException{
		HashMap<String,Double> result = new HashMap<String,Double>();
		
		actualpayamt = NumberTools.round(actualpayamt,2);
		for(int i=0;i<payorder.length;i++){
			double payamt = LoanTools.getPayAmt(loan, payorder[i]);
			
			if (actualpayamt>payamt) {
				result.put(payorder[i], payamt);
				actualpayamt = NumberTools.round(actualpayamt-payamt,2);
			}else{
				result.put(payorder[i], actualpayamt);
				break;
			}
		}

		return result;
	}
	
	/**
	 * 将款项匹配对象生成并进行赋值
	 * @param loan
	 * @param transaction
	 * @param paymentschedules
	 * @param repaydocument
	 * @param actualpayamt
	 * @return
	 * @throws Exception
	 */
	protected List<BusinessObject> createPaymentLogList(BusinessObject loan,BusinessObject transaction,ArrayList<BusinessObject> paymentschedules,BusinessObject repaydocument,double actualpayamt,String sPayType)
					throws Exception{
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>();
		
		//获取业务日期，还款日
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		// Read as transCode here, and together with the document PAYTYPE it decides whether the
		// prepayment block below runs.
		String stransCode = transaction.getAttributeStringValue("transCode");
		//担保费 
		double payGuaFee = 0.0;
		//月费
		double monthFee=0.0;
		//复利         
		double payCompoundInte = 0.0;
		//罚息
		double payFineInte = 0.0;
		//利息
		double payInterest = 0.0;
		//本金
		double payCorpus = 0.0;
		
		//提前还款-月费
		double prepaymonthFee = 0.0;
		//提前还款违约金
		double prepayaheadfee = 0.0;
		//保证金 
		double prepaymange = 0.0;
		double prepayguefee = 0.0;
		double prepayinterest = 0.0;
		//提前还款-本金
		double prepaycorpusamt = 0.0;
		//超期管理费
		double prepayplantmange = 0.0;
		// Written on every detail record and on the document, and equal to the value runNoGuaranty
		// sets.
		String IsTransfer = "0";
		
		//款项顺序担保费-本金
		String[] allOrder = { "GuaFee", "PAT1","",  "", "", "", "CompoundInte", "FineInte","Interest", "Corpus"};
		
		String[] fee = { "GuaFee","PAT1" };
		String[] inte = { "GuaFee","PAT1" };
		// The outer loop runs over subjects and the inner over periods, so GuaFee is paid on every
		// due period before any PAT1. Example: two periods each owing GuaFee 10 and PAT1 5, paying
		// 22, give GuaFee 10 and 10, then PAT1 2 on the first period, and nothing is left for the
		// second pass.
		for(int i=0;i<inte.length;i++){
			for(BusinessObject paymentschedule:paymentschedules){
				//还款类型不是正常还款或提前还款 跳过
				if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")) && !"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) {
					continue;
				}
				
				//如果当前期次超过业务日期，则跳过，该款项不计入
				if(paymentschedule.getAttributeStringValue("PayDate").compareTo(businessdate)>0){
					// Only periods whose PayDate is on or before BusinessDate are paid; later
					// periods are reached only through the prepayment block.
					continue;
				}
 
				//已经结清的款项不处理
				if(!"".equals(paymentschedule.getAttributeStringValue("FinishDate"))){
					// An empty FinishDate marks an open period; any value, even one set earlier in
					// this call, excludes it.
					continue;
				}
				
				//批量代扣时校验状态是否为代扣
				if(sPayType.equals("12") && !"030".equals(paymentschedule.getAttributeStringValue("Status"))){
					// In a batch deduction, periods whose Status is not 030 are left alone.
					continue;
				}
				
				String[] amtattributename = getPaymentSchdAmtAttributeName(inte[i]);
				double payamttemp = 0;
				payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtattributename[0])-paymentschedule.getAttributeMoneyValue(amtattributename[1]), 2);
			
				// Periods with nothing outstanding for this subject add nothing to the due totals.
				if(payamttemp <= 0){
					continue;
				}
				
				//与实还金额进行比较 取最小值 
				double appliedAmt=0.0;
			
				// When the money covers the outstanding amount, it is taken in full; otherwise all
				// that remains goes to this period and the balance drops to zero.
				if(actualpayamt >= payamttemp){
					appliedAmt = NumberTools.round(payamttemp,2);
					actualpayamt = NumberTools.round(actualpayamt-payamttemp,2);
				}else if(actualpayamt<payamttemp){
					appliedAmt = NumberTools.round(actualpayamt,2);
					actualpayamt = 0.0;
				}
				
				// The due totals add the whole outstanding amount, not the share paid, so the
				// document shows what was owed even when underpaid.
				if(i==0){
					payGuaFee +=payamttemp; 
				}
				else if(i==1){
					monthFee+=payamttemp;
				}
				
				
				// A zero share creates no detail record, though the due total above already counts
				// the period.
				if(NumberTools.round(appliedAmt,2)==0){
					continue;
				}
				
					BusinessObject paymentLog = null;
				
					// A detail already linked to the period is reused, so one period has one
					// BackBillDetail per call; only new ones go into the returned list.
					List<BusinessObject> paymentDetailList = paymentschedule.getRelativeObjects("BackBillDetail");
					
					if(paymentDetailList!=null && !paymentDetailList.isEmpty()){
						if(paymentDetailList.get(0)==null){
							throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
						}	
						paymentLog = paymentDetailList.get(0);
						
					}else{
						//还款记录 
						paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
						paymentLog.setObjectstatus("insert");
						paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
						paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
						paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
						paymentLog.setAttribute("ActualPayDate",businessdate);
						paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
						paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
						paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
						paymentLog.setAttribute("PayType", "1");
						paymentLog.setAttribute("IsTransfer", IsTransfer);
						
						// The link both ways lets setRepayDocument find the period from the detail
						// and lets the second pass find this detail again.
						paymentLog.setRelativeObject(paymentschedule);
						paymentschedule.setRelativeObject(paymentLog);
						
						newPaymentDetailList.add(paymentLog);
					}
					
					
					//对投资人罚息进行赋值
					if("FineInte".equals(inte[i])){
						//将已还投资人罚息重置为0 
						paymentLog.setAttribute("InvestorActualFine", 0.0);
					}
					
					// CompenStatus 2 marks a compensated period; the share for that subject is
					// also written to the matching Compen field on the detail.
					if("2".equals(paymentschedule.getAttributeStringValue("CompenStatus"))){
						if("Corpus".equals(inte[i]))
							paymentLog.setAttribute("CompenCorpusAmt", NumberTools.round(appliedAmt,2));
						else if("PAT1".equals(inte[i]))
							paymentLog.setAttribute("CompenFeeAmt2", NumberTools.round(appliedAmt,2));
						else if("GuaFee".equals(inte[i]))
							paymentLog.setAttribute("CompenFeeAmt1", NumberTools.round(appliedAmt,2));
						else if("Interest".equals(inte[i]))
							paymentLog.setAttribute("CompenInteAmt", NumberTools.round(appliedAmt,2));
						else if("FineInte".equals(inte[i])){
							//投资人罚息
							double dInvestorFine = NumberTools.round(paymentschedule.getAttributeDoubleValue("InvestorFine")-paymentschedule.getAttributeDoubleValue("InvestorActualFine"),2);
							double dFineAmt = 0.0;
							if(appliedAmt>dInvestorFine){
								dFineAmt = dInvestorFine;
							}else{
								dFineAmt = appliedAmt;
							}
							paymentLog.setAttribute("InvestorActualFine", 0.0);
						}
					}	
					
					// In this pass the share is added to the detail's paid field, so GuaFee and
					// PAT1 shares build up on the same record.
					paymentLog.setAttribute(amtattributename[1], NumberTools.round(paymentLog.getAttributeDoubleValue(amtattributename[1])+appliedAmt,2));
					// Linking both to the transaction makes them part of what save(transaction)
					// stores.
					transaction.setRelativeObject(paymentschedule);
					transaction.setRelativeObject(paymentLog);
				
					if(actualpayamt<0){
						throw new DataException("金额拆分时出现的负值！贷款流水号="+loan.getId().getObjectNo());
					}
			}
		}
		
		// Only FineInte, Interest and Corpus are paid in this pass, in that order within each
		// period.
		String[] loanOrder = {   "","","", "", "", "", "FineInte", "Interest","Corpus" };
		//根据款项顺序匹配金额
		for (BusinessObject paymentschedule : paymentschedules) {
			//不是还款类型的款项不处理
			if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")) && !"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))) {
				continue;
			}
			
			//如果当前期次超过业务日期，则跳过，该款项不计入
			if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))<0){
				continue;
			}
			
			//已经结清的款项不处理
			if(!"".equals(paymentschedule.getAttributeStringValue("FinishDate"))){
				continue;
			}
			
			//批量代扣时校验状态是否为待扣，如果不是则不进行扣款
			if(sPayType.equals("12") && !"030".equals(paymentschedule.getAttributeStringValue("Status"))){
				continue;
			}
			
			// Each period's penalty, interest and principal are paid before the loop moves on to
			// the next period.
			for(int i=0;i<loanOrder.length;i++){
				if(loanOrder[i]==null||loanOrder[i].length()==0) continue;
				
				String[] attrNames = getPaymentSchdAmtAttributeName(loanOrder[i]);
				double amt = NumberTools.round(paymentschedule.getAttributeDoubleValue(attrNames[0])-paymentschedule.getAttributeDoubleValue(attrNames[1]),2);
	
				// Due totals count the outstanding amount before the non-positive check, so they
				// include periods this pass gives nothing.
				if("Corpus".equals(loanOrder[i])){
					payCorpus += amt;
				}else if ("CompoundInte".equals(loanOrder[i])){
					payCompoundInte += amt;
				} else if ("FineInte".equals(loanOrder[i])){
					payFineInte += amt;	
				}
                else if ("Interest".equals(loanOrder[i])){
                		payInterest += amt;				
                }
                if(amt<=0) continue;
			
				double appliedAmt=0.0;//本次匹配的金额
				// Same cover-or-exhaust rule as the fee pass: the share is the smaller of the
				// balance and the outstanding amount.
				if(actualpayamt>=amt){
					appliedAmt = NumberTools.round(amt,2);
	
					
					actualpayamt -= amt;
				}else if(actualpayamt<amt){
					appliedAmt = NumberTools.round(actualpayamt,2);
					
				
					actualpayamt=0.0;
				}
					
				// A period in Status 030 that is reached here moves to 020, or to 040 when its
				// PayDate equals BusinessDate, even if the share turns out to be zero.
				if("030".equals(paymentschedule.getAttributeStringValue("Status"))){
					paymentschedule.setAttribute("Status", "020");
					if(paymentschedule.getAttributeStringValue("PayDate").equals(businessdate)){
						paymentschedule.setAttribute("Status", "040");
					}
				}
				
				// Linked to the transaction before the zero-share check, so a status change is
				// stored even when nothing was paid.
				transaction.setRelativeObject(paymentschedule);
				
				if(NumberTools.round(appliedAmt,2)==0){
					continue;
				}
					BusinessObject paymentLog = null;
					// Reuses the detail made in the fee pass for the same period when there is
					// one.
					List<BusinessObject> paymentLogList = paymentschedule.getRelativeObjects("BackBillDetail");
					if(paymentLogList!=null && !paymentLogList.isEmpty()){
						if(paymentLogList.get(0)==null){
							throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
						}
						paymentLog = paymentLogList.get(0);
					}else{
						//生成还款记录单
						paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
						paymentLog.setObjectstatus("insert");
						paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
						paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
						paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
						paymentLog.setAttribute("ActualPayDate",businessdate);
						paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
						paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
						paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
						paymentLog.setAttribute("PayType", "1");
						paymentLog.setAttribute("IsTransfer", IsTransfer);
						
						
						paymentLog.setRelativeObject(paymentschedule);
						paymentschedule.setRelativeObject(paymentLog);
						
						newPaymentDetailList.add(paymentLog);
					}
					//判断是否是代偿款项
					if("2".equals(paymentschedule.getAttributeStringValue("CompenStatus"))){
						// For a compensated period the Compen field for the subject receives this
						// share.
						if("Corpus".equals(loanOrder[i]))
							paymentLog.setAttribute("CompenCorpusAmt", NumberTools.round(appliedAmt,2));
						else if("PAT1".equals(loanOrder[i]))
							paymentLog.setAttribute("CompenFeeAmt2", NumberTools.round(appliedAmt,2));
						else if("GuaFee".equals(loanOrder[i]))
							paymentLog.setAttribute("CompenFeeAmt1", NumberTools.round(appliedAmt,2));
						else if("Interest".equals(loanOrder[i]))
							paymentLog.setAttribute("CompenInteAmt", NumberTools.round(appliedAmt,2));
						else if("FineInte".equals(loanOrder[i])){
							//投资人罚息
							double dInvestorFine = NumberTools.round(paymentschedule.getAttributeDoubleValue("InvestorFine")-paymentschedule.getAttributeDoubleValue("InvestorActualFine"),2);
							double dFineAmt = 0.0;
							if(appliedAmt>dInvestorFine){
								dFineAmt = dInvestorFine;
							}else{
								dFineAmt = appliedAmt;
							}
							paymentLog.setAttribute("InvestorActualFine", 0.0);
						}
					}	
					// In this pass the share replaces the detail's paid field instead of being
					// added to it.
					paymentLog.setAttribute(attrNames[1], NumberTools.round(appliedAmt,2));
					transaction.setRelativeObject(paymentLog);					
			}
		}
		
		
		// Runs only for a repayment document with PAYTYPE 3 on transaction code 2041.
		if ("3".equals(repaydocument.getAttributeStringValue("PAYTYPE"))&&"2041".equals(stransCode)) {
			//获取费用收取信息
				HashMap feeMap=new HashMap();
				HashMap<String,Double> aheadfeeValues = new HashMap<String,Double>();//计算提前还罚息明细
				//10-全额提前还款，其他-部分提前还款
				String prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");
				if("".equals(prepaytype) || prepaytype==null){
					prepaytype = "10";//默认值
					repaydocument.setAttribute("AdvancePayMethod", "10");
				}
				String termID = "";
				// The term ID chosen here initialises the document's fee settings through
				// Term.initBusinessobjectWithTerm.
				if("10".equals(prepaytype)){//全额提前还款算法
					termID = "PRE0001";
				}else{//部分提前还款算法
					termID = "PRE0002";
				}
				// 初始化费用收取参数
				Term.initBusinessobjectWithTerm(termID, repaydocument);
			
				String occurdate = transaction.getAttributeStringValue("TransDate");
				// An empty ActualPayAmtType defaults to Corpus, so a partial prepayment is treated
				// as principal only.
				String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");//默认归还本金
				if("".equals(amttype) || amttype==null){
					amttype = "Corpus";
					repaydocument.setAttribute("ActualPayAmtType", "Corpus");
				}
				double normalbalance = LoanTools.getNormalBalance(loan,occurdate) ;//提前还款时标准余额

				// Stored on the loan before InterestTools.getAheadFineInterest is called with the
				// loan.
				loan.setAttribute("NormalBalance", normalbalance);
				
				aheadfeeValues = InterestTools.getAheadFineInterest(loan);
										
				//获取提前还款违约金
				prepayaheadfee = NumberTools.round(StringTools.getDouble(aheadfeeValues, "03")* 
										DateTools.getDays(occurdate, loan.getAttributeStringValue("MATURITYDATE")),2);
				
				//保证金
				prepaymange = NumberTools.round(StringTools.getDouble(aheadfeeValues, "04"),2);
				//超期管理费
				prepayplantmange = NumberTools.round(StringTools.getDouble(aheadfeeValues, "PTA2"),2);
				
									
			     // A full prepayment charges interest on the whole normal balance and takes
			     // Fee1Amt and Fee2Amt from the cycle fee map; both keys must hold Double values,
			     // since a missing key unboxes null and throws.
			     if("10".equals(prepaytype)){		     	
			     	//如果为全额提前还款,归还标准余额和提前还款利息
			     	prepayinterest = InterestTools.getInterest(loan,"NormalCorpus","Corpus", normalbalance, occurdate);
			     	//如果为全额提前还款,归还标准余额和提前还款利息/担保费
			     	
			     	feeMap = InterestTools.getCycleAdvanFee(loan,businessdate);
					prepayguefee = (Double)feeMap.get("Fee1Amt");
					prepaymonthFee = (Double)feeMap.get("Fee2Amt");
					
			     }else{
			     	//如果为部分提前还款,归还提前还款本金和提前还款利息
			     	prepayinterest = InterestTools.getInterest(loan,"NormalCorpus",amttype,actualpayamt, occurdate);
			     }
			     
				// Principal is the normal balance for a full prepayment, the remaining amount for
				// a Corpus-only partial one, and otherwise the remaining amount less interest.
				// Example: 1000 paid with 30 interest gives 970.
				if(prepaytype.equals("10")){
					prepaycorpusamt = normalbalance;
				}else{
					if(amttype.equals("Corpus")){
						prepaycorpusamt = actualpayamt;
					}else{
						prepaycorpusamt = NumberTools.round(actualpayamt-prepayinterest,2);
					}
				}
			     
				//处理超额提前还款（实际提前还款本金大于当期标准余额）
				//此条件判断既防止部分提前还本金超过标准余额，又处理了实际提前还款余额小于标准余额情况下，“本息”方式计算利息过大的问题（通过欠款利息模拟）
			     if(prepaycorpusamt>normalbalance){
			     	// Example: 970 against a normal balance of 800 is capped at 800; the
			     	// prepayment then counts as full and interest is worked out again on 800.
			     	prepaycorpusamt=normalbalance;
			     	prepaytype = "10";
			     	//再次计算当期利息
			     	prepayinterest = InterestTools.getInterest(loan,"NormalCorpus","Corpus",normalbalance, occurdate);		
			     }
			     //处理剩余金额小于利息，会导致剩余需扣除本金为负值
			     if(prepaycorpusamt<=0){
			     	// Example: interest 1200 on a remaining 1000 would leave -200 principal, so
			     	// principal becomes 0 and the whole 1000 counts as interest.
			     	prepaycorpusamt = 0;
			     	prepayinterest=actualpayamt;
			     }
			     
			     prepaycorpusamt = NumberTools.round(prepaycorpusamt,2);
			     prepayinterest = NumberTools.round(prepayinterest, 2);

			     prepayguefee = NumberTools.round(prepayguefee,2);
			     prepaymonthFee = NumberTools.round(prepaymonthFee, 2);
			     prepayplantmange = NumberTools.round(prepayplantmange,2);
			     
			     //用实还金额分别抵扣本金、利息、费用
				 actualpayamt=NumberTools.round(actualpayamt - prepaycorpusamt 
									  -prepayinterest
									  -prepayplantmange
									  -prepayguefee
									  -prepaymonthFee
									  -prepayaheadfee
									  -prepaymange,2);
				
				//累计应还金额
				payInterest = payInterest + NumberTools.round(prepayinterest,2);
				payCorpus = payCorpus + NumberTools.round(prepaycorpusamt,2);
				
				payGuaFee = payGuaFee + NumberTools.round(prepayguefee,2);	
				monthFee = monthFee + NumberTools.round(prepaymonthFee, 2);

				//登记提前还款月费的冲抵金额
				repaydocument.setAttribute("PayCountAmt", NumberTools.round(0 - prepaymonthFee,2));
				
				// The new period takes the next period number after the loan's Sterm, uses the
				// system business date as its pay and interest dates, and is created already
				// settled with FINISHDATE set.
				BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");
				int sterm = loan.getAttributeIntValue("Sterm")+1;
				paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());
				paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
				paymentschedule.setAttribute("SeqID", sterm);//期次号
				paymentschedule.setAttribute("PayType", "3");//提前还款类型
				paymentschedule.setAttribute("InteDate", SystemConfig.getBusinessDate());//计息日期
				paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate());//应还款日
				paymentschedule.setAttribute("PayCorpusAmt", prepaycorpusamt);//应还本金
				paymentschedule.setAttribute("PayInteAmt", prepayinterest);//应还利息
				paymentschedule.setAttribute("PayFeeAmt1", prepayguefee);//应还担保费
				paymentschedule.setAttribute("PayFeeAmt2", prepaymonthFee);//应还月费
				paymentschedule.setAttribute("CorpusBalance", 0);//剩余本金
				paymentschedule.setAttribute("FINISHDATE", businessdate);//结束日期
				String nextPayDate = loan.getAttributeStringValue("NextPaydate");	
				// The remark joins the transaction number and the loan's NextPaydate, separated by
				// @.
				paymentschedule.setAttribute("Remark", "提前还款@"+transaction.getId().getObjectNo()+"@"+nextPayDate);//提前还款交易流水号			
				paymentschedule.setAttribute("FINERATE", loan.getAttributeValue("FINERATE"));//罚息利率
				paymentschedule.setAttribute("LOANRATE", loan.getAttributeValue("LOANRATE"));//合同利率
				
				StringBuffer sb = new StringBuffer();
				sb.append("RepaymentType=").append(loan.getAttributeStringValue("RepaymentMethod")).append(";");
				sb.append("LoanRate=").append(loan.getAttributeRateValue("LoanRate")).append(";");
				// The per-diem rate from InterestTools is multiplied by 1000 and rounded to 7
				// places before it is logged.
				sb.append("PerDiemInterestRate=").append(NumberTools.round(InterestTools.getPerDiemInterestRate("01",loan.getAttributeRateValue("LoanRate"),loan.getAttributeIntValue("BaseDays"))*1000,7)).append(";");
				paymentschedule.setAttribute("CalLog", sb.toString());
				paymentschedule.setObjectstatus("insert");	
				loan.setRelativeObject(paymentschedule);
				
				// The prepayment detail is filled directly with every prepay amount, so the period
				// loops above never change it.
				BusinessObject paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
				paymentLog.setObjectstatus("insert");
				paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
				paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
				paymentLog.setAttribute("SEQID", sterm);
				paymentLog.setAttribute("PayDate", paymentschedule.getAttributeStringValue("PayDate"));
				paymentLog.setAttribute("ActualPayDate",occurdate);
				paymentLog.setAttribute("ACTUALPAYCORPUSAMT", prepaycorpusamt);
				paymentLog.setAttribute("ACTUALPAYINTEAMT", prepayinterest);
				paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
				paymentLog.setAttribute("ACTUALPAYFEEAMT1", prepayguefee);
				paymentLog.setAttribute("ACTUALEXPIATIONSUM", prepayaheadfee);
				paymentLog.setAttribute("ACTUALGUARANTEEDMANAGE", prepaymange);
				paymentLog.setAttribute("ACTUALPayFeeAmt2", prepaymonthFee);
				paymentLog.setAttribute("ACTUALPLANTMANAGE", prepayplantmange);//管理费
				
				paymentLog.setAttribute("PayType", "3");			
				paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));		
				paymentLog.setAttribute("IsTransfer", IsTransfer);
				
				paymentLog.setRelativeObject(paymentschedule);
				paymentschedule.setRelativeObject(paymentLog);	
				
				// Because it is in the returned list, setRepayDocument adds its amounts onto the
				// new period and onto the document.
				newPaymentDetailList.add(paymentLog);
				
				//修改贷款相关字段
				loan.setAttribute("PMTGUEFEE", 0);
				loan.setAttribute("PMTmonthFee", 0);
				loan.setAttribute("UpdatePmtSchdFlag","1");
				//用于生成提前还款款项
				loan.setAttribute("INOFFFLAG", "1");//提前还款信号
				loan.setAttribute("UpdateFeePmtSchdFlag", "1");//费用还款计划更新标志
				
				//将款项加入关联关系
				transaction.setRelativeObject(paymentschedule);
				transaction.setRelativeObject(paymentLog);
			     
		}
		
		//登记还款单应还金额
			repaydocument.setAttribute("PayFeeAmt2",NumberTools.round(monthFee,2));
			// The due totals are written after both passes and the prepayment, so they hold fee,
			// interest, principal and prepayment amounts.
			repaydocument.setAttribute("PayFeeAmt1",NumberTools.round(payGuaFee,2));
			repaydocument.setAttribute("PayCompdInteAmt",NumberTools.round(payCompoundInte,2));
			repaydocument.setAttribute("PayFineAmt",NumberTools.round(payFineInte,2));
			repaydocument.setAttribute("PayInteAmt",NumberTools.round(payInterest,2));
			repaydocument.setAttribute("PayCorpusAmt",NumberTools.round(payCorpus,2));
			repaydocument.setAttribute("PayExpiationSum", NumberTools.round(prepayaheadfee,2));
			repaydocument.setAttribute("PAYGUARANTEEDMANAGE", NumberTools.round(prepaymange,2));
			// PayAmt adds every due total and prepayment charge; compound interest is 0 unless the
			// prepayment added to it, since neither pass adds any.
			repaydocument.setAttribute("PayAmt", 
					 NumberTools.round(
							payCompoundInte+payFineInte+payInterest+payCorpus+payGuaFee
							+prepayaheadfee+prepaymange+monthFee+prepayplantmange,2));
			repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
			repaydocument.setAttribute("ACTUALEXPIATIONSUM", NumberTools.round(prepayaheadfee,2));//提前还款违约金
			repaydocument.setAttribute("ACTUALGUARANTEEDMANAGE", NumberTools.round(prepaymange,2));//保证金设置实际值
			repaydocument.setAttribute("PAYPLANTMANAGE", NumberTools.round(prepayplantmange,2));
			repaydocument.setAttribute("ACTUALPLANTMANAGE", NumberTools.round(prepayplantmange,2));
			repaydocument.setAttribute("IsTransfer", IsTransfer);
			// A negative remainder becomes 0, so BALANCE is the unspent part of the payment and
			// never negative.
			if(actualpayamt<=0){
				actualpayamt = 0;
			}
			repaydocument.setAttribute("BALANCE", actualpayamt);
		
		// Must follow the detail loops, since it copies the paid fields they filled.
		this.setRepayDocument(repaydocument, newPaymentDetailList,allOrder,businessdate);
		return newPaymentDetailList;
	}
	
	/**
	 * 将款项进行赋值给还款单，同时修改还款计划表，对已还金额赋值，登记状态
	 * @param repaydocument
	 * @param paymentLogList
	 * @param order
	 * @param businessDate
	 */
	protected void setRepayDocument(BusinessObject repaydocument, List<BusinessObject> paymentLogList,String[] order,String businessDate) throws DataException{
		for (BusinessObject paymentLog : paymentLogList) {
			
			List<BusinessObject> logList = paymentLog.getRelativeObjects("PaymentSchedule");
			BusinessObject paymentSchedule=null;
			if(logList!=null && logList.size()>0){
				paymentSchedule = logList.get(0);
				
				for(int i=0;i<order.length;i++){
					// Empty entries in the order array are skipped.
					if(order[i]==null||order[i].length()==0) continue;
					
					String[] attrNames = getPaymentSchdAmtAttributeName(order[i]);
					
					// Index 1 is the period's paid field name, which is also where
					// createPaymentLogList stored the share on the detail.
					double amount = paymentLog.getAttributeDoubleValue(attrNames[1]);
					
					//更改还款计划表
					paymentSchedule.setAttribute(attrNames[1], NumberTools.round(paymentSchedule.getAttributeDoubleValue(attrNames[1])+amount,2));
					if("FineInte".equals(order[i])){
						//将已还投资人罚息重置为0 
						paymentSchedule.setAttribute("InvestorActualFine", 0.0);
					}
					paymentSchedule.setObjectstatus("update");
					//计算还款状态：如果应还与实还的差为零，则该期结清
					if(NumberTools.round(paymentSchedule.getAttributeDoubleValue("PayCorpusAmt") - paymentSchedule.getAttributeDoubleValue("ActualPayCorpusAmt")+
							paymentSchedule.getAttributeDoubleValue("PayInteAmt") - paymentSchedule.getAttributeDoubleValue("ActualPayInteAmt")+
							paymentSchedule.getAttributeDoubleValue("PayFineAmt") - paymentSchedule.getAttributeDoubleValue("ActualFineAmt")+
							paymentSchedule.getAttributeDoubleValue("PayCompdInteAmt") - paymentSchedule.getAttributeDoubleValue("ActualCompdInteAmt")+
							paymentSchedule.getAttributeDoubleValue("PayFeeAmt1") - paymentSchedule.getAttributeDoubleValue("ActualPayFeeAmt1")+
							paymentSchedule.getAttributeDoubleValue("PayFeeamt2") - paymentSchedule.getAttributeDoubleValue("ActualPayFeeamt2"),2
							)==0 ){
						paymentSchedule.setAttribute("FinishDate", businessDate);
						// Pay types 11 and 12 set Status 010; pay type 3 sets 010, or 050 when the
						// period is itself a prepayment period.
						if(repaydocument.getAttributeStringValue("PayType").equals("12")||repaydocument.getAttributeStringValue("PayType").equals("11")){
							paymentSchedule.setAttribute("Status", "010");
						}else if(repaydocument.getAttributeStringValue("PayType").equals("3")){
							//提前还款
							paymentSchedule.setAttribute("Status", "010");
							if(paymentSchedule.getAttributeStringValue("PayType").equals("3")){
								paymentSchedule.setAttribute("Status", "050");
							}
						}
					}
					
					//更改还款单
					//order[i]  Corpus、Interest、FineInte、CompoundInte、GuaFee、PAT1
					if("Corpus".equals(order[i])){
						// The document's field names differ from the period's, so the name is
						// replaced before the document is updated.
						attrNames[1] = "ActualPayCorpusAmt";
					}else if ("Interest".equals(order[i])){
						attrNames[1] = "ActualPayInteAmt";
					} else if ("FineInte".equals(order[i])) {
						attrNames[1] = "ActualFineAmt";
							
						// InvestorActualFine on the document is cleared when the period has no
						// positive InvestorFine and is not compensated.
						if(paymentSchedule.getAttributeDoubleValue("InvestorFine")<=0 && !"2".equals(paymentSchedule.getAttributeStringValue("CompenStatus"))){
							//将已还投资人罚息重置为0 
							repaydocument.setAttribute("InvestorActualFine", 0.0);
						}
					}else if ("CompoundInte".equals(order[i])){
						attrNames[1] = "ActualCompdinteAmt";
					}else if("GuaFee".equals(order[i])){
						attrNames[1] = "ActualPayFeeAmt1";
					}
					else if("PAT1".equals(order[i])){
						attrNames[1] = "ActualPayFeeamt2";
					}
					
					//更改还款单中的代偿款项金额
					if("2".equals(paymentSchedule.getAttributeStringValue("CompenStatus"))){
						// For compensated periods the Compen totals on the document also add this
						// amount.
						if("Corpus".equals(order[i]))
							repaydocument.setAttribute("CompenCorpusAmt", NumberTools.round(repaydocument.getAttributeDoubleValue("CompenCorpusAmt")+amount,2));
						else if("Interest".equals(order[i]))
							repaydocument.setAttribute("CompenInteAmt", NumberTools.round(repaydocument.getAttributeDoubleValue("CompenInteAmt")+amount,2));
						else if("GuaFee".equals(order[i]))
							repaydocument.setAttribute("CompenFeeAmt1", NumberTools.round(repaydocument.getAttributeDoubleValue("CompenFeeAmt1")+amount,2));
						else if("PAT1".equals(order[i]))
							repaydocument.setAttribute("CompenFeeAmt2", NumberTools.round(repaydocument.getAttributeDoubleValue("CompenFeeAmt2")+amount,2));
						else if("FineInte".equals(order[i])){
							//将已还投资人罚息重置为0 
							repaydocument.setAttribute("InvestorActualFine", 0.0);
						}
					}	
					// Adds onto the document's value, so totals build up across all details and
					// subjects.
					repaydocument.setAttribute(attrNames[1],NumberTools.round(repaydocument.getAttributeDoubleValue(attrNames[1])+amount,2));
				}
				
				repaydocument.setObjectstatus("update");
			}
		}
	}
	
	/**
	 * Fills a new CalVariables object for the ledger template and links it to the transaction.
	 * Code 2030 maps ACTUALPAYFEEAMT2 and ACTUALPAYFEEAMT1 to AMT1002010 and AMT1002020; code 2041
	 * maps them to AMT1002010 and AMT1002011. Any other code throws.
	 */
	protected void calcTransEntryData(BusinessObject transaction,
			BusinessObject repaydocument) throws Exception {
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		if (loan == null) throw new DataException("未取到交易主体Loan对象!");
		BusinessObject calvars = new BusinessObject();
		
		String stransCode = transaction.getAttributeStringValue("TransCode");
		//如果为担保费入账
		if ("2030".equals(stransCode)) {
			// initSubledgerData must run before the amounts are set, since it prepares calvars for
			// this transaction code.
			initSubledgerData(calvars, stransCode);
			calvars.setAttribute("AMT1002010",repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT2"));
			calvars.setAttribute("AMT1002020",repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT1"));
			transaction.setRelativeObject("CalVariables", calvars);
		}//如果为提前还款入账
		else if("2041".equals(stransCode)){
			initSubledgerData(calvars, stransCode);
			calvars.setAttribute("AMT1002010",repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT2"));
			calvars.setAttribute("AMT1002011",repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT1"));
			transaction.setRelativeObject("CalVariables", calvars);
		}
		else{
			// Any other transaction code stops the repayment here, because runNoGuaranty calls
			// this method for every accepted pay type.
			throw new Exception("未定义的分录交易分录模板！");
		}
	}
}
