/*
 * Applies a guarantor's compensation payment, which the code requires to be pay type "6", to a
 * loan. run validates the document, loan, schedules and IsUpdatePayment flag, then calls
 * createPaymentLogList. That method spreads ActualPayAmt over due, unfinished schedules one
 * subject at a time and builds BackBillDetail logs. Before maturity it also adds a finished
 * prepayment schedule and log, sums the totals onto the document, and creates or updates a
 * RecoveryLoss. setRepayDocument then adds each log's amounts to its schedule and the document,
 * and calcTransEntryData posts the document's BALANCE for subledger generation before save. All
 * state passes through BusinessObject attributes and relative objects; the other protected helpers
 * check or split paid amounts against schedules or loan balances.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuaranteeCompensatePayScriptGuaranty extends LoanTransactionScript{

    /**
     * 担保代偿交易规则。
     */
    @Override
    public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
        // Collects the overdue-interest objects and subledger details; the same list is attached
        // to the transaction and returned.
        ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
        //取单据对象
        BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
        //取交易主体:LOAN
        ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
        // Only the first Loan is used; an absent or empty list aborts before any document field is
        // changed.
        if(loanLists == null ||loanLists.size() == 0){
        	throw new Exception("未取到交易所需Loan对象");
        }
        BusinessObject loan = loanLists.get(0);
        
        // ActualPayAmt is the money createPaymentLogList spreads over the schedules and the
        // prepayment.
        String sPayType = repaydocument.getAttributeStringValue("PayType");
        double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt");
    
        
        //还款方式为担保代偿的时候收款状态为处理中。
         repaydocument.setAttribute("BillStatus", "1");
        // BillStatus has already been set to "1" on the document, so a rejection here or at the
        // pay-type check leaves that change on the in-memory object; a loan whose BatchStatus is
        // "1" is refused.
        if("1".equals(loan.getAttributeStringValue("BatchStatus"))){
        	throw new Exception("贷款："+loan.getId().getObjectNo()+"代扣状态为代扣中，不能进行担保代偿！");
        }
        // Only pay type "6", which the message names as guarantee compensation, is accepted.
        if(!"6".equals(sPayType)){
        	throw new Exception("还款方式不是担保代偿！");
        }
        ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
        // IsUpdatePayment must be present: "1" updates an existing RecoveryLoss and adds overdue
        // interest, "0" creates a new RecoveryLoss, and any other value is rejected later, inside
        // createPaymentLogList.
        if("".equals(transaction.getAttributeStringValue("IsUpdatePayment"))||
        		transaction.getAttributeStringValue("IsUpdatePayment") == null){
        	throw new Exception("未设置transaction.IsUpdatePayment属性！");
        }
        if(paymentschedules == null ||paymentschedules.size() == 0){
        	throw new Exception("未取到交易所需PaymentSchedule对象");
        }
        // OccurDate is the posting date written on logs and schedules and, at the end, as the
        // loan's BusinessDate.
        String OccurDate = transaction.getAttributeStringValue("OccurDate");
        //生成担保代偿实还流水。
        createPaymentLogList(loan,transaction,paymentschedules,repaydocument,actualpayamt);
    	// In update mode an existing RecoveryLoss is required, and the penalty and compound
    	// interest computed from it are added to result.
    	if("1".equals(transaction.getAttributeStringValue("IsUpdatePayment"))){ //更新核销欠款及贷款状态
            ArrayList<BusinessObject> a = loan.getRelativeObjects("RecoveryLoss");
            if (a == null || a.size() == 0) {
            	throw new Exception("未找到贷款："+loan.getId().getObjectNo()+"相关代偿信息！");
            }
            ///担保代偿需要计算罚息和复利
            result.addAll(InterestTools.getOverDueInterest(transaction,a,OccurDate));
        }
        // Sets up the calculation variables that the subledger step on the next line reads.
        calcTransEntryData(transaction,repaydocument);  //设置交易的额外参数信息
        result.addAll(createSubledgerdetails(transaction));
        // Attaches result to the transaction before it is saved.
        transaction.setRelativeObjects(result);

        // 如果是担保代偿形成表外欠款，仍然设置贷款的相关值。
        loan.setAttribute("IFUPDATEBALANCE","YES");  //标记余额已更新
        // The loan's IFUPDATEBALANCE flag is set just above, so it is already in place when save
        // runs.
        this.save(transaction);

    	// This check reads LoanStatus after save has run; in update mode a loan not at status "91"
    	// raises the error saying the compensation did not settle the loan.
    	if("1".equals(transaction.getAttributeStringValue("IsUpdatePayment"))&&!"91".equals(loan.getAttributeStringValue("LoanStatus"))){
    		//如果是担保代偿形成表外欠款，需要检查贷款是否进入账销案存状态
    		throw new Exception("借据没有担保代偿结清！"+loan.getId().getObjectNo());
    	}
        // createPaymentLogList may have moved BusinessDate back to the penalty start, so it is
        // reset to OccurDate before overdue days are recomputed from the loan.
        loan.setAttribute("BusinessDate", OccurDate);
        loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));
        transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
        return result;
    }

    /**
     * 创建并更新实收流水电子采扣流水的信息，设置金额值，设置其相关还款计划relativeobject，并让PaymentSchedule也加上Relativeobject
     * @param loan
     * @param paymentschedules
     * @param repaydocument
     * @param actualpayamt
     * @return
     * @throws Exception
     */
    protected List<BusinessObject> createPaymentLogList(BusinessObject loan,BusinessObject transaction,ArrayList<BusinessObject> paymentschedules,
    		BusinessObject repaydocument,double actualpayamt) throws Exception{
    	// Holds each BackBillDetail created here, both per-schedule logs and the prepayment log;
    	// setRepayDocument walks this list, and it must not end up empty.
    	List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>();
    	
    	// businessdate may be shifted below; it is the cutoff that decides which schedules count
    	// as due.
    	String businessdate = loan.getAttributeStringValue("BusinessDate");
    	String occurdate = transaction.getAttributeStringValue("OccurDate");
    	//金额拆分时应本金、利息、违约金、担保费担保费、利息、罚息、本金
    	double payFineInte = 0d;
    	// Running totals per subject, later written to the document's PayFineAmt, PayInteAmt,
    	// PayCorpusAmt and PayFeeAmt1 and to a new RecoveryLoss.
    	double payInterest = 0d;
    	double payCorpus = 0d;
    	double payGuaFee = 0d;
    	//提前还款利息
    	double prepayinterest = 0d;
    	//提前还款本金
    	double prepaycorpusamt = 0d;
    	//提前还款类型
    	String prepaytype ;
    	//逾期标识
    	boolean isOver = false;
    	//计算逾期天数
    	int allOverdueDays = loan.getAttributeIntValue("OverdueDays");
    	//宽限天数
		int beginDays = loan.getAttributeIntValue("CrederebeginDays");
		//罚息起算天数(期末经营日期-逾期天数-宽限天数即为罚息起息日)
		int days = allOverdueDays - beginDays;
		// Penalty start is overdue days minus grace days; for example, OverdueDays 10 and
		// CrederebeginDays 3 give 7, so businessdate moves back seven days, isOver becomes true
		// and the loan's BusinessDate is overwritten too. Zero or negative leaves the date
		// unchanged.
		if(days > 0){
			isOver = true;
			//将经营日期设置为罚息起息日
			businessdate = DateTools.getRelativeDate(businessdate,"010",-days);
			loan.setAttribute("BusinessDate", businessdate);
		}
    	//核销的科目顺序
    	String[] allOrder = {"GuaFee","","","","","","","FineInte","Interest","Corpus"}; 
    	// Allocation goes subject by subject across every schedule, so all due corpus is covered
    	// before any interest. allOrder above, whose blank slots are skipped, is the order
    	// setRepayDocument uses later.
    	String[] fee = {"Corpus","Interest","FineInte","GuaFee"}; 
    	for(int i=0;i<fee.length;i++){
    		//遍历还款计划查找"应还日期<=businessdate,并且finishdate=''并且类型为1/3(还款)的还款计划"
    		for(BusinessObject paymentschedule:paymentschedules){
    			// A schedule qualifies when PAYTYPE is "1" or "3", PayDate is on or before
    			// businessdate by string comparison (so both dates must share one sortable
    			// format), and FinishDate is empty.
    			if(("1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))||
    					"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))&&
    					(paymentschedule.getAttributeStringValue("PayDate").compareTo(businessdate))<= 0 &&
    					"".equals(paymentschedule.getAttributeStringValue("FinishDate"))){
    				
    				 // Index 0 names the due-amount attribute and index 1 the paid-amount
    				 // attribute for this subject.
    				 String[] amtattributename=getPaymentSchdAmtAttributeName(fee[i]);
    				 double payamttemp=0d;
    				 
    				payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtattributename[0])-
            				paymentschedule.getAttributeMoneyValue(amtattributename[1]),2);
            				
    				// Nothing outstanding on this subject, so the schedule is passed over without
    				// touching the money left.
    				if(payamttemp <= 0){
                        continue;
                    }
    				double a =0d; 
    				// Worked case: 100 left against 60 corpus outstanding gives a = 60 with 40
    				// left; a next schedule with 50 outstanding gets a = 40 and leaves 0. After
    				// that a is 0, and later schedules stop at the zero check below.
    				if(actualpayamt >= payamttemp){
    					a = NumberTools.round(payamttemp,2);
    					actualpayamt = NumberTools.round(actualpayamt - payamttemp,2);
    				}else if(actualpayamt < payamttemp){
    					a = NumberTools.round(actualpayamt,2);
    					actualpayamt = 0d;
    				}
    				//暂存各种费用金额，最后交易处理完成后设置到单据对象："实归本金、实归利息、实归罚息"等属性上
    				if("Corpus".equals(fee[i])){
    					// The subject totals add the full outstanding amount payamttemp rather
    					// than a, and they are updated before the zero-amount skip.
    					payCorpus += payamttemp;
    				}else if("Interest".equals(fee[i])){
    					payInterest += payamttemp;
    				}else if("FineInte".equals(fee[i])){
    					payFineInte += payamttemp;
    				}else if("GuaFee".equals(fee[i])){
    					payGuaFee += payamttemp;
    				}
    				// A zero allocation creates no log and links nothing to the transaction.
    				if(NumberTools.round(a,2) == 0d){
    					continue;
    				}
    				
    				//查询并设置已有的实收流水信息,正常情况下还款明细单据至多有一条
    				BusinessObject paymentLog = null;
    				// Reuses the first BackBillDetail already linked to the schedule, so a
    				// schedule keeps one log across all subjects; a null first entry counts as a
    				// failed build.
    				List<BusinessObject> paymentDetailList = paymentschedule.getRelativeObjects("BackBillDetail");
    				if(paymentDetailList != null &&!paymentDetailList.isEmpty()){
    					if(paymentDetailList.get(0) == null){
    						throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
    					}
    					paymentLog = paymentDetailList.get(0);
    				}else{
    					// A new log is linked both ways with its schedule so setRepayDocument can
    					// reach the schedule from the log, and it is recorded in
    					// newPaymentDetailList.
    					paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
    					paymentLog.setObjectstatus("insert");
    					paymentLog.setAttribute("PSSerialNo",paymentschedule.getId().getObjectNo());
    					paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
    					paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
    					paymentLog.setAttribute("ActualPayDate", occurdate);
    					paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
    					paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
    					paymentLog.setAttribute("BBSerialNo",repaydocument.getId().getObjectNo());
    					paymentLog.setAttribute("PayType", "1");
    					paymentLog.setRelativeObject(paymentschedule);
    					paymentschedule.setRelativeObject(paymentLog);
    					newPaymentDetailList.add(paymentLog);
    				}
    				//把实归还有的额度放入相应科目下，只是放入，没有check该笔实还发生时计算的还款金额，应该不需要check
    				if("GuaFee".equals(fee[i])){ //担保费清零
    					// For GuaFee the log's paid attribute is set to zero instead of being
    					// increased by a; the other subjects add a to what the log already holds.
    					paymentLog.setAttribute(amtattributename[1], NumberTools.round(0d,2));
    				}else{
    					paymentLog.setAttribute(amtattributename[1], NumberTools.round(paymentLog.getAttributeDoubleValue(amtattributename[1])+a,2));
    				}
    				
    				// The schedule and log are linked to the transaction each time a nonzero
    				// amount is applied.
    				transaction.setRelativeObject(paymentschedule);
    				transaction.setRelativeObject(paymentLog);
    			    // Each step rounds and never takes more than is left, so a negative remainder
    			    // means inconsistent amounts and aborts.
    			    if(actualpayamt < 0d){
    				   throw new DataException("金额拆分时出现的负值！贷款流水号="+loan.getId().getObjectNo());
    				}
    				
    			}
    			
    		}
    		
    	}
    	//还款后每期还款计划都给予了还款明细单据，单据上的还款顺序和实还顺序是一致的，
    	//设置当期还款的金额的详细信息，并设置与期供的关联关系
		
		if(businessdate.compareTo(loan.getAttributeStringValue("MATURITYDATE")) < 0){
			
			//暂存各种费用金额，统一设置到单据对象："提前还款本金、提前还款利息"等属性上
			
			if(isOver){ //逾期情况下，提前还款金额取自变更记录
				// 获取提前还款本金、有效期数、提前还款利息
					int sterm = 0;
					// When overdue, prepaid corpus, interest and term come from TransChangeLog
					// entries whose OBJECTTYPE matches the loan's. If several entries share an
					// attribute name the last one wins, no entries leave all three at zero, and
					// non-numeric NewValue text throws NumberFormatException.
					ArrayList<BusinessObject> changeLogListTemp = loan.getRelativeObjects("TransChangeLog");
					if (changeLogListTemp != null && changeLogListTemp.size() > 0) {
						for (BusinessObject changeLog : changeLogListTemp) {
							String objectType = loan.getId().getObjectType();
							String objectType1 = changeLog.getAttributeStringValue("OBJECTTYPE");
							if (!objectType.equals(objectType1)) {
								continue;
							}
							String attributename = changeLog.getAttributeStringValue("ATTRIBUTENAME");
							if ("Ahead_Corp".equalsIgnoreCase(attributename)) {
								prepaycorpusamt = Double.valueOf(changeLog.getAttributeStringValue("NewValue"));
							} else if ("Ahead_Inte".equalsIgnoreCase(attributename)) {
								prepayinterest = Double.valueOf(changeLog.getAttributeStringValue("NewValue"));
							}else if ("Ahead_Sterm".equalsIgnoreCase(attributename)){
								sterm = Integer.valueOf(changeLog.getAttributeStringValue("NewValue"));
							}
						}
					}
				
				//还款类型
				 prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");
				// A blank AdvancePayMethod defaults to "10" and the default is written back to the
				// document.
				if("".equals(prepaytype) || prepaytype == null){
					prepaytype = "10";
					repaydocument.setAttribute("AdvancePayMethod", "10");
				}
				//实还金额类型
				String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");
				if("".equals(amttype) || amttype == null){
					repaydocument.setAttribute("ActualPayAmtType", "Corpus");
				}
				prepaycorpusamt = NumberTools.round(prepaycorpusamt,2);
				prepayinterest = NumberTools.round(prepayinterest,2);
				// Deducts the prepaid corpus and interest from the money left after the schedule
				// allocation.
				actualpayamt = NumberTools.round(actualpayamt - prepaycorpusamt-prepayinterest,2) ;
				
				// The prepaid amounts join the subject totals so the document and RecoveryLoss
				// include them.
				payInterest += NumberTools.round(prepayinterest,2);
				payCorpus += NumberTools.round(prepaycorpusamt,2);
				//设置当期还款金额和利息等
				BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");
				
				// The prepayment schedule is PayType "6", is dated by SystemConfig's business
				// date, is already finished on occurdate and has zero corpus balance; its SeqID is
				// the term taken from the change log.
				paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());
				paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
				paymentschedule.setAttribute("SeqID", sterm);
				paymentschedule.setAttribute("PayType", "6");
				paymentschedule.setAttribute("InteDate", SystemConfig.getBusinessDate());
				paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate());
				//设置还款本金为提前还款本金
				paymentschedule.setAttribute("PayCorpusAmt", prepaycorpusamt);
				paymentschedule.setAttribute("PayInteAmt", prepayinterest);
				paymentschedule.setAttribute("CorpusBalance", 0);
				paymentschedule.setAttribute("FINISHDATE", occurdate);
				String nextPayDate = loan.getAttributeStringValue("NextPaydate");
				// Remark joins the transaction number and the loan's next pay date with "@"
				// separators.
				paymentschedule.setAttribute("Remark", "担保代偿@"+transaction.getId().getObjectNo()+"@"+nextPayDate);//设置待以后使用
				paymentschedule.setAttribute("FINERATE", loan.getAttributeValue("FINERATE"));
				paymentschedule.setAttribute("LOANRATE", loan.getAttributeValue("LOANRATE")); //设置利率
				//设置计算日志
				StringBuffer sb = new StringBuffer();
				sb.append("RepaymentType="+loan.getAttributeStringValue("RepaymentMethod")+";");
				sb.append("LoanRate="+loan.getAttributeRateValue("LoanRate")+";");
				// Logs the per-diem rate times 1000, rounded to seven places, computed with basis
				// code "01" and the loan's BaseDays.
				sb.append("PerDiemInterestRate="+NumberTools.round(InterestTools.getPerDiemInterestRate("01", loan.getAttributeRateValue("LoanRate"), loan.getAttributeIntValue("BaseDays"))*1000,7)+";");
				paymentschedule.setAttribute("CalLog", sb.toString());
				paymentschedule.setObjectstatus("insert");
				// The schedule is linked to the loan with insert status; the flags set after the
				// log mark the loan's schedules and fee schedules for update.
				loan.setRelativeObject(paymentschedule);
				
				//插入贷款还款明细
				BusinessObject paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
				paymentLog.setObjectstatus("insert");
				// The log copies the prepayment schedule's corpus and interest as actual amounts
				// and is linked both ways, so setRepayDocument adds them onto that schedule.
				paymentLog.setAttribute("PSSerialNo",paymentschedule.getId().getObjectNo());
				paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
				paymentLog.setAttribute("SEQID", sterm);
				paymentLog.setAttribute("PayDate", paymentschedule.getAttributeStringValue("PayDate"));
				paymentLog.setAttribute("ActualPayDate", occurdate);
				//设置实还本金为提前还款本金
				paymentLog.setAttribute("ACTUALPAYCORPUSAMT", prepaycorpusamt);
				paymentLog.setAttribute("ACTUALPAYINTEAMT", prepayinterest);
				paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
				paymentLog.setAttribute("PayType", "6");
				paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
				
				paymentLog.setRelativeObject(paymentschedule);
				paymentschedule.setRelativeObject(paymentLog);
				
				newPaymentDetailList.add(paymentLog);
				// UpdatePmtSchdFlag, INOFFFLAG and UpdateFeePmtSchdFlag are all raised to "1" on
				// the loan.
				loan.setAttribute("UpdatePmtSchdFlag", "1"); //更新还款计划标志
				loan.setAttribute("INOFFFLAG", "1");
				loan.setAttribute("UpdateFeePmtSchdFlag", "1");//更新费用还款计划标志
				transaction.setRelativeObject(paymentschedule);
				transaction.setRelativeObject(paymentLog);
			}else{
				// 获取提前还款本金
				//还款类型
				 prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");
				if("".equals(prepaytype) || prepaytype == null){
					prepaytype = "10";
					repaydocument.setAttribute("AdvancePayMethod", "10");
				}
				//确定是提前结清还是部分本金提前还款
				String termID = "";
				// Type "10" selects term PRE0001, which the comment calls full settlement, and any
				// other type selects PRE0002, partial principal prepayment;
				// Term.initBusinessobjectWithTerm applies that term to the document.
				if("10".equals(prepaytype)){
					termID = "PRE0001";//提前结清
				}else{
					termID = "PRE0002";//部分本金提前还款
				}
				
				//调用场景
				Term.initBusinessobjectWithTerm(termID,repaydocument);
				//实还金额类型
				String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");
				// Unlike the overdue branch, the default is also kept in amttype, which decides
				// below how actualpayamt is split.
				if("".equals(amttype) || amttype == null){
					amttype = "Corpus";
					repaydocument.setAttribute("ActualPayAmtType", "Corpus");
				}
				//设置当期还款金额和利息等
				
				//正常本金计算
				double normalbalance = loan.getAttributeDoubleValue("NormalBalance");
				//提前还款利息计算:提前结清按担保代偿规则计算,部分本金提前还款按实还金额计算
				if("10".equals(prepaytype)){
					// Full settlement takes interest from the guarantee-specific rule at
					// businessdate; partial prepayment computes interest on actualpayamt read
					// according to amttype.
					prepayinterest = InterestTools.getPreGuaInteFee(loan,businessdate);
				}else{
					prepayinterest = InterestTools.getInterest(loan,"NormalCorpus",amttype,actualpayamt,businessdate);
				}
				//提前还款的本金计算:提前结清时为正常本金,输入被解释为本金的时候等于实还金额,否则为实还金额减去利息
				if(prepaytype.equals("10")){
					// Full settlement repays the whole NormalBalance, an amount typed Corpus is
					// all principal, and any other type has the interest taken out first.
					prepaycorpusamt = normalbalance;
				}else if(amttype.equals("Corpus")){
					prepaycorpusamt = actualpayamt;
				}else{
					prepaycorpusamt = NumberTools.round((actualpayamt-prepayinterest),2);
				}
				//特殊情况修正1:计算得到的提前还款本金大于正常本金，状态结清，当本金处理处理 
				if(prepaycorpusamt > normalbalance){
					prepaycorpusamt = normalbalance;	
					prepaytype = "10"; //提前还款类型置为提前结清
					prepayinterest = InterestTools.getInterest(loan,"NormalCorpus","Corpus",normalbalance,businessdate);
				}
				//特殊情况修正2:计算得到的本金除去计算得到的罚息，小于0，则将提前还款利息置为实还金额
				if(prepaycorpusamt <= 0){
					prepaycorpusamt = 0d;
					prepayinterest =  actualpayamt;
				}
				prepaycorpusamt = NumberTools.round(prepaycorpusamt,2);
				prepayinterest = NumberTools.round(prepayinterest,2);
				actualpayamt = NumberTools.round(actualpayamt - prepaycorpusamt-prepayinterest,2) ;
				
				payInterest += NumberTools.round(prepayinterest,2);
				payCorpus += NumberTools.round(prepaycorpusamt,2);
				//设置当期还款金额和利息等
				BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");
				// The term is the loan's Sterm plus one and is used on both the new schedule and
				// its log.
				int sterm = loan.getAttributeIntValue("Sterm")+1;
				
				paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());
				paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
				paymentschedule.setAttribute("SeqID", sterm);//暂定正常还款期数+1
				paymentschedule.setAttribute("PayType", "6");
				paymentschedule.setAttribute("InteDate", SystemConfig.getBusinessDate());
				paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate());
				//设置还款本金为提前还款本金
				paymentschedule.setAttribute("PayCorpusAmt", prepaycorpusamt);
				paymentschedule.setAttribute("PayInteAmt", prepayinterest);
				paymentschedule.setAttribute("CorpusBalance", 0);
				paymentschedule.setAttribute("FINISHDATE", occurdate);
				String nextPayDate = loan.getAttributeStringValue("NextPaydate");
				paymentschedule.setAttribute("Remark", "担保代偿@"+transaction.getId().getObjectNo()+"@"+nextPayDate);//设置待以后使用
				paymentschedule.setAttribute("FINERATE", loan.getAttributeValue("FINERATE"));
				paymentschedule.setAttribute("LOANRATE", loan.getAttributeValue("LOANRATE")); //设置利率
				//设置计算日志
				StringBuffer sb = new StringBuffer();
				sb.append("RepaymentType="+loan.getAttributeStringValue("RepaymentMethod")+";");
				sb.append("LoanRate="+loan.getAttributeRateValue("LoanRate")+";");
				sb.append("PerDiemInterestRate="+NumberTools.round(InterestTools.getPerDiemInterestRate("01", loan.getAttributeRateValue("LoanRate"), loan.getAttributeIntValue("BaseDays"))*1000,7)+";");
				paymentschedule.setAttribute("CalLog", sb.toString());
				paymentschedule.setObjectstatus("insert");
				// The schedule, log, links and loan flags follow the same pattern as in the
				// overdue branch.
				loan.setRelativeObject(paymentschedule);
				
				//插入贷款还款明细
				BusinessObject paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
				paymentLog.setObjectstatus("insert");
				paymentLog.setAttribute("PSSerialNo",paymentschedule.getId().getObjectNo());
				paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
				paymentLog.setAttribute("SEQID", sterm);
				paymentLog.setAttribute("PayDate", paymentschedule.getAttributeStringValue("PayDate"));
				paymentLog.setAttribute("ActualPayDate", occurdate);
				//设置实还本金为提前还款本金
				paymentLog.setAttribute("ACTUALPAYCORPUSAMT", prepaycorpusamt);
				paymentLog.setAttribute("ACTUALPAYINTEAMT", prepayinterest);
				paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
				paymentLog.setAttribute("PayType", "6");
				paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
				
				paymentLog.setRelativeObject(paymentschedule);
				paymentschedule.setRelativeObject(paymentLog);
				
				newPaymentDetailList.add(paymentLog);
				loan.setAttribute("UpdatePmtSchdFlag", "1");//更新还款计划标志
				loan.setAttribute("INOFFFLAG", "1");
				loan.setAttribute("UpdateFeePmtSchdFlag", "1");//更新费用还款计划标志
				transaction.setRelativeObject(paymentschedule);
				transaction.setRelativeObject(paymentLog);
			}
			
			
		}
		//单据对象更新
		repaydocument.setAttribute("ActualPayDate", occurdate);
		repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee,2));
		repaydocument.setAttribute("PayFineAmt", NumberTools.round(payFineInte,2));
		repaydocument.setAttribute("PayInteAmt", NumberTools.round(payInterest,2));
		repaydocument.setAttribute("PayCorpusAmt", NumberTools.round(payCorpus,2));
		//还款总金额，包含提前还款和罚息的总额
		repaydocument.setAttribute("PayAmt", NumberTools.round(payGuaFee+payFineInte+payInterest+payCorpus,2));
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		// BALANCE is penalty plus interest plus corpus without the guarantee fee: fee 5, penalty
		// 2, interest 10 and corpus 100 give a PayAmt of 117 and a BALANCE of 112.
		repaydocument.setAttribute("BALANCE", NumberTools.round(payFineInte+payInterest+payCorpus,2));
		
		//计算核销欠款
		if("0".equals(transaction.getAttributeStringValue("IsUpdatePayment"))){
			// Mode "0" records a new RecoveryLoss keyed by the loan number, with penalty starting
			// at businessdate (the shifted date when overdue), the non-fee amount in PayCredere
			// and the fee kept separately.
			BusinessObject RecoveryLoss = BusinessObject.createBusinessobject("RecoveryLoss");
	        RecoveryLoss.setObjectstatus("insert");
	        RecoveryLoss.setAttribute("SERIALNO", loan.getId().getObjectNo());
	        RecoveryLoss.setAttribute("OverDueFineBeginDate", businessdate);
	        RecoveryLoss.setAttribute("PayCredere", payFineInte+payInterest+payCorpus);
	        RecoveryLoss.setAttribute("PayFeeAmt1", payGuaFee);
	        RecoveryLoss.setAttribute("BATCHSTATUS", "0");
	        RecoveryLoss.setAttribute("OVERDUEDAYS", loan.getAttributeValue("OVERDUEDAYS"));
	        transaction.setRelativeObject(RecoveryLoss);
		}else if("1".equals(transaction.getAttributeStringValue("IsUpdatePayment"))){//更新
			// Mode "1" leaves the update of the existing record to LoanTools.setRecoveryLoss.
			LoanTools.setRecoveryLoss(loan,transaction);
		}else{
			// Any other IsUpdatePayment value fails here, after schedules, logs and the document
			// have already been changed in memory.
			throw new Exception("未定义的担保代偿更新类型！");
		}
    	// At least one new log is required; if every due schedule is already paid and businessdate
    	// is not before maturity, nothing is built and this throws.
    	if(newPaymentDetailList.size() == 0 || newPaymentDetailList.get(0) == null){
    		throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
    	}
        // Runs last, so each log's amounts are final before they are added to schedules and the
        // document.
        setRepayDocument(repaydocument, newPaymentDetailList, allOrder, businessdate);
	    return newPaymentDetailList;
    }

    /**
     * 设置还款资金单的还款和核销的金额信息
     * @param repaydocument
     * @param paymentLogList
     * @param order
     * @param businessDate
     * @throws DataException
     */
    protected void setRepayDocument(BusinessObject repaydocument,List<BusinessObject> paymentLogList,String[] order,String businessDate) throws DataException{
    	// For each log only its first linked PaymentSchedule is updated; a log without one is
    	// skipped and leaves the document status as it was.
    	for(BusinessObject paymentLog : paymentLogList){
    		List<BusinessObject> logList = paymentLog.getRelativeObjects("PaymentSchedule");
    		BusinessObject paymentSchedule = null;
    		if(logList != null && logList.size() > 0 ){
    			paymentSchedule = logList.get(0);
    			// Subjects are applied in the array's order, which for allOrder is GuaFee,
    			// FineInte, Interest, Corpus.
    			for(int i=0;i<order.length;i++){
        			//跳过空的科目
        			if(order[i] == null || order[i].length() == 0){
        				continue;
        			}
        			//order[i]内容为：GuaFee,FineInte,Interest,Corpus
        			String[] s = getPaymentSchdAmtAttributeName(order[i]);
        			//核销金额用实还
        			double amt = paymentLog.getAttributeDoubleValue(s[1]);
                    //更新当期实还
        			paymentSchedule.setAttribute(s[1], NumberTools.round(paymentSchedule.getAttributeDoubleValue(s[1])+amt,2));
					// After each subject the schedule is rechecked: if corpus, interest and fine
					// outstanding sum to zero after rounding, it is finished, and its status
					// becomes "070" when the document's PayType is "6"; the guarantee fee is not
					// part of that sum.
					paymentSchedule.setObjectstatus("update");
        			//判断期供是否终止:应还金额与已还金额之差为0时期供结清
        			if(NumberTools.round(paymentSchedule.getAttributeDoubleValue("PayCorpusAmt")-paymentSchedule.getAttributeDoubleValue("ActualPayCorpusAmt")+
	       				   paymentSchedule.getAttributeDoubleValue("PayInteAmt")-paymentSchedule.getAttributeDoubleValue("ActualPayInteAmt")+
	       				   paymentSchedule.getAttributeDoubleValue("PayFineAmt")-paymentSchedule.getAttributeDoubleValue("ActualFineAmt"),2) == 0d){
            			// FinishDate takes the businessDate passed in, which is the shifted
            			// penalty date when the loan was overdue, not OccurDate.
            			paymentSchedule.setAttribute("FinishDate", businessDate);
            			/*还款明细记录的是实际实还信息。还款计划记录的是应还信息*/
            			if(repaydocument.getAttributeStringValue("PayType").equals("6")){
            				paymentSchedule.setAttribute("Status", "070");//结清担保代付状态
            			}
            		}  
        			// Corpus, Interest and FineInte map to the document's own attribute names;
        			// GuaFee keeps the schedule attribute name from
        			// getPaymentSchdAmtAttributeName.
        			if("Corpus".equals(order[i])){
        				s[1] = "ActualPayCorpusAmt";
        			}else if("Interest".equals(order[i])){
        				s[1] = "ActualPayInteAmt";
        			}else if("FineInte".equals(order[i])){
        				s[1] = "ActualFineAmt";
        			}
        			//设置还款资金单对应的值
        			repaydocument.setAttribute(s[1], NumberTools.round(repaydocument.getAttributeDoubleValue(s[1])+amt,2));//实收
            	}
    			// The document is marked for update only when the log had a schedule.
    			repaydocument.setObjectstatus("update");
    		}
    	}
    }
    
    /**
     * 计算交易分录和借据科目更新情况
     * @param transaction
     * @param repaydocument
     * @throws Exception
     */
    protected void calcTransEntryData(BusinessObject transaction,BusinessObject repaydocument) throws Exception{
    	// The loan is fetched only to confirm it is present.
    	BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
    	if(loan == null){
    		throw new DataException("未取到交易主体Loan对象!");
    	}
    	// A new BusinessObject holds AMT2181501, set from the document's BALANCE, and is attached
    	// under the name CalVariables for the subledger step that follows in run.
    	BusinessObject calvars = new BusinessObject();
    	//代偿金额(罚息+利息+本金)
    	calvars.setAttribute("AMT2181501", repaydocument.getAttributeDoubleValue("BALANCE"));
    	
    	transaction.setRelativeObject("CalVariables", calvars);
    }
    
    /**
     * 验证前台传入的实还金额是否合法。
     * @param loan
     * @param repaydocument
     * @return
     * @throws DataException
     */
    protected double checkRepaydocumentData(BusinessObject loan,BusinessObject repaydocument) throws DataException{
    	//获取实还本金、实还利息、实还罚息、实还复利
    	double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt");
    	// The document's paid corpus, interest, fine and compound interest are each checked
    	// against the outstanding totals.
    	double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
    	double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");  
    	double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");
    	double allPayCorpus = 0d;
    	double allPayInte = 0d;
    	double allPayFine = 0d;
    	double allPayCompdInte = 0d;
    	// Sums due minus paid over schedules with PAYTYPE "1" or "3" whose PayDate is not after
    	// the loan's BusinessDate; FinishDate is not checked, so settled schedules add their
    	// remaining zero.
    	ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
    	String businessdate = loan.getAttributeStringValue("BusinessDate");
    	for(BusinessObject paymentschedule:paymentschedules){
			if(("1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))||
					"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))&&
					businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) >= 0){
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
    	// Each total is rounded once after summing.
    	allPayCorpus = NumberTools.round(allPayCorpus,2);
    	allPayInte = NumberTools.round(allPayInte,2);
    	allPayFine = NumberTools.round(allPayFine,2);
    	allPayCompdInte = NumberTools.round(allPayCompdInte,2);
    	//比较实还金额和应还金额
    	String s = "";
    	// Example: paid corpus 500.00 against 499.99 outstanding rounds to 0.01, which is above 0,
    	// so it throws, while an equal or smaller amount passes; each check throws at once, so the
    	// message names only the first subject over its limit.
    	if(NumberTools.round(actualpaycorpusamt-allPayCorpus,2)  > 0){
    		s += "实还本金金额："+actualpaycorpusamt+"大于应还本金金额:"+allPayCorpus;
    		throw new DataException(s);
    	}
    	if(NumberTools.round(actualpayinteamt-allPayInte,2)  > 0){
    		s += "实还利息金额："+actualpayinteamt+"大于应还利息金额:"+allPayInte;
    		throw new DataException(s);
    	}
    	if(NumberTools.round(actualpayfineamt-allPayFine,2)  > 0){
    		s += "实还罚息金额："+actualpayfineamt+"大于应还罚息金额:"+allPayFine;
    		throw new DataException(s);
    	}
    	if(NumberTools.round(actualpaycompinteamt-allPayCompdInte,2)  > 0){
    		s += "实还复利金额："+actualpaycompinteamt+"大于应还复利金额:"+allPayCompdInte;
    		throw new DataException(s);
    	}
    	
    	// Returns the total outstanding across the four subjects; the paid amounts only decide
    	// whether it throws.
    	return NumberTools.round(allPayCorpus + allPayInte+allPayFine+allPayCompdInte, 2); //应还总额
    }
    
    /**
     * 更新还款计划表。
     * @param loan 交易主体loan对象
     * @param repaydocument 还款资金单对象=BusinessDocument
     * @param occurDate 偿付日期===操作日期
     * @return ArrayList<BusinessObject> 修改过还款计划列表。
     * @throws DataException
     */
    protected ArrayList<BusinessObject> updatePaymentschedules(BusinessObject loan,BusinessObject repaydocument,String occurDate) throws DataException{
    	ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
    	//获取实还本金、实还利息、实还罚息、实还复利
    	double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt");
    	double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
    	double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
    	double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");    	
    	//按照还款计划期数的顺序来更新还款计划,找到有剩余可还的期供对象
    	ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
    	
    	// ACTUALPAYDATE is stamped and the document marked for update only when the four paid
    	// amounts sum above zero.
    	if( (actualpaycorpusamt + actualpayinteamt + actualpayfineamt + actualpaycompinteamt) >0 ){
    		repaydocument.setAttribute("ACTUALPAYDATE", occurDate);
    		repaydocument.setObjectstatus("update");
    	}
    	
    	String businessdate = loan.getAttributeStringValue("BusinessDate");
    	// Each due schedule, in list order, takes what it can of each subject, and the rest of
    	// each subject carries to the next schedule; every due schedule is returned even if
    	// nothing was applied to it.
    	for(BusinessObject paymentschedule:paymentschedules){
			if(("1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))||
					"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))&&
					businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate")) >= 0){
				actualpaycorpusamt = updatePaymentschedule(paymentschedule,"Corpus",actualpaycorpusamt);
				actualpayinteamt = updatePaymentschedule(paymentschedule,"Interest",actualpayinteamt);
				actualpayfineamt = updatePaymentschedule(paymentschedule,"FineInte",actualpayfineamt);
				actualpaycompinteamt = updatePaymentschedule(paymentschedule,"CompoundInte",actualpaycompinteamt);
				// calcPaymentStatus runs after all four subjects, so it sees the schedule's final
				// paid amounts.
				calcPaymentStatus(paymentschedule,occurDate); //计算还款计划状态(不包括费用)
				result.add(paymentschedule);
			}
    	}
    	return result;
    }
    
    /**
     * 将实还金额冲抵到期供的指定科目上，返回剩余金额。
     */
    protected double updatePaymentschedule(BusinessObject paymentschedule,String payamttype,double actualpayamt) throws DataException{
    	// Example with 100 due and 30 paid (70 outstanding): paying 90 sets paid to the full 100
    	// and returns 20, paying 50 sets paid to 80 and returns 0, and paying exactly 70 takes the
    	// else path with the same result as the full payment.
    	actualpayamt = NumberTools.round(actualpayamt,2);
    	//取应还、实还属性名
    	String[] s = getPaymentSchdAmtAttributeName(payamttype);
    	//0-应还,1-实还
        double payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0])-
        		paymentschedule.getAttributeMoneyValue(s[1]),2);
        //实际还款金额大于应还金额 
		if(actualpayamt > payamttemp){
			//默认全额提前还款。因为BusinessObject对象会更新到位，该对象信息不能置空。
			paymentschedule.setAttribute(s[1], paymentschedule.getAttributeMoneyValue(s[0]));
			actualpayamt = NumberTools.round(actualpayamt - payamttemp,2);
		}else{
			paymentschedule.setAttribute(s[1], NumberTools.round(paymentschedule.getAttributeMoneyValue(s[1]) + actualpayamt,2));
			actualpayamt = 0d;
			
		}
        // The schedule is marked for update whether or not any amount changed.
        paymentschedule.setObjectstatus("update");
        return NumberTools.round(actualpayamt,2);
    }
    
    
    
    /**
     * Splits an amount across the loan balances from LoanTools.getPayAmt, either principal first
     * or interest first. Subjects reached after the money runs out get no map entry, and money
     * beyond all four balances is not recorded in the map.
     */
    protected HashMap<String,Double> getActualPayAmtOrderBySubject(BusinessObject loan,double actualpayamt) throws DataException{
        HashMap<String,Double> result = new HashMap<String,Double>();

        
        String payorderflag = loan.getAttributeStringValue("DefaultPayOrder");
        // LoanStatus "1" forces principal first regardless of DefaultPayOrder; any flag other than
        // "2" means interest first.
        if("1".equals(loan.getAttributeStringValue("LoanStatus"))){//逾期时本金优先
        	payorderflag = "2";
        }
        String[] payorder = null;
        if("2".equals(payorderflag)){
	        String[] payorder1 = {"Corpus","Interest","FineInte","CompoundInte"};//本金首先
	        payorder = payorder1;
        }else{
        	String[] payorder2 = {"CompoundInte","FineInte","Interest","Corpus"};//利息首先
            payorder = payorder2;
        }
        actualpayamt = NumberTools.round(actualpayamt,2);
        //下面的代码有归还本金还能进入利息部分归还的情况，需要注意。
        for(int i=0;i<payorder.length;i++){
        	double payamt = LoanTools.getPayAmt(loan,payorder[i]);
        	// Example, principal first with balances 300, 20, 5, 1 and 310 paid: Corpus gets 300,
        	// Interest gets the 10 left and the loop stops, so FineInte and CompoundInte are
        	// absent; a balance exactly equal to the money left also takes the else path and ends
        	// the loop.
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
    
    /**
     * 按照传入的科目顺序,设置每一项的值。
     * @param loan
     * @param actualpayamt
     * @param payorder
     * @return
     * @throws DataException
     */
    protected HashMap<String,Double> getActualPayAmtCF(BusinessObject loan,double actualpayamt,String[] payorder) throws DataException{

        HashMap<String,Double> result = new HashMap<String,Double>();
        actualpayamt = NumberTools.round(actualpayamt,2);
        // Same split as the previous method but in the caller's order; an amount of 0 maps only
        // the first subject, to 0, and stops.
        for(int i=0;i<payorder.length;i++){
        	double payamt = LoanTools.getPayAmt(loan,payorder[i]);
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
