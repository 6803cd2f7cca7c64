/*
 * Settles a guarantee-compensation repayment (PayType "6") against a loan and records the results
 * as business objects attached to the transaction. run validates the inputs and calls
 * createPaymentLogList. That method spreads ActualPayAmt over the due repayment periods, adds a
 * prepayment period when the business date is before maturity, and then calls setRepayDocument to
 * add the allocated amounts onto the schedules and the repay document. run then adds overdue
 * interest in update mode, fee variables from calcTransEntryData and subledger details, and saves.
 * calcTransEntryData reads fee totals that setRepayDocument writes, so the allocation must run
 * first. The remaining helpers split amounts over schedules or subjects in a fixed order.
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
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 担保代偿还款交易处理类
 * </p>
 */
@SuppressWarnings("unchecked")
public class GuaranteeCompensatePayScript extends LoanTransactionScript
{
	/**
	 * Entry point of the transaction: validates it, allocates the payment and builds the
	 * accounting output. It returns the overdue-interest and subledger objects that are also set
	 * as the transaction's relative objects before saving.
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception
	{
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>(); // 存储交易结果
		// The repay document holds PayType and ActualPayAmt, and it receives every per-subject
		// total that createPaymentLogList and setRepayDocument write.
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");// 获取借款合同对象
		if(loanLists == null || loanLists.size() == 0)
			throw new Exception("未取到交易所需Loan对象");
		// Only the first related Loan is used; any further Loan objects are ignored.
		BusinessObject loan = loanLists.get(0);
		
		String sPayType = repaydocument.getAttributeStringValue("PayType"); // 还款类型
		double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt"); // 实还总金额
		
		// The document is marked confirmed before the validation below, so a later exception
		// leaves this attribute already changed on the in-memory object.
		repaydocument.setAttribute("BillStatus", "1"); // 确认状态为已确认
		
		// A loan whose BatchStatus is "1" cannot be compensated, so the transaction stops before
		// any schedule is touched.
		if("1".equals(loan.getAttributeStringValue("BatchStatus")))
			throw new Exception("贷款：" +loan.getId().getObjectNo()+"代扣状态为代扣中，不能进行担保代偿！");
		
		// Only PayType "6" is accepted; every detail and prepayment schedule created later is also
		// tagged "6".
		if(!"6".equals(sPayType))
	    	throw new Exception("还款方式不是担保代偿！");//不是担保代偿的还款处理
		
        //取还款计划信息
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		
		// IsUpdatePayment selects the mode: "0" inserts a new RecoveryLoss record and "1" updates
		// the existing one. Any other non-empty value is rejected later inside
		// createPaymentLogList.
		if("".equals(transaction.getAttributeStringValue("IsUpdatePayment"))||transaction.getAttributeStringValue("IsUpdatePayment")==null){
			throw new Exception("未设置transaction.IsUpdatePayment属性！");
		}
		
		if (paymentschedules == null || paymentschedules.size() == 0)
			throw new Exception("未取到交易所需PaymentSchedule对象");
			
		// OccurDate becomes the ActualPayDate of each detail, the overdue-interest cut-off date,
		// and finally the loan's BusinessDate.
		String OccurDate=transaction.getAttributeStringValue("OccurDate"); //业务实际发生日期：工作日期
		
		// 计算出冲还款计划所需信息
		createPaymentLogList(loan, transaction, paymentschedules , repaydocument , actualpayamt);
		//在冲销还款计划的同时，处理罚息、复利
		if("1".equals(transaction.getAttributeStringValue("IsUpdatePayment"))){
			//修改代偿金额
			ArrayList<BusinessObject> RecoveryLosses = loan.getRelativeObjects("RecoveryLoss");
		
			// In update mode at least one RecoveryLoss must already exist. Overdue interest is
			// computed from those records up to OccurDate and added to the result before the
			// subledger details.
			if(RecoveryLosses == null || RecoveryLosses.size() == 0)
				throw new Exception("未找到贷款："+loan.getId().getObjectNo()+"相关代偿信息！");
			result.addAll(InterestTools.getOverDueInterest(transaction , RecoveryLosses , OccurDate));//OccurDate-宽限期内的交易均应算作逾期金额
		}
		//科目信息
		calcTransEntryData(transaction , repaydocument);
		// Subledger details are built after calcTransEntryData has attached the CalVariables
		// object, so the two calls must stay in this order.
		result.addAll(createSubledgerdetails(transaction));
		// The result list is attached to the transaction so that the following save includes it.
		transaction.setRelativeObjects(result);
		// Flags the loan so its balances are refreshed as part of the save.
		loan.setAttribute("IFUPDATEBALANCE" , "YES");
		// Saves everything attached to the transaction: schedules, details, the repay document,
		// RecoveryLoss and the result objects.
		save(transaction);
		//罚息结算按天计算完毕后，根据是否全部担保代偿结清判断再更新状态
		if("1".equals(transaction.getAttributeStringValue("IsUpdatePayment"))){
			// After saving in update mode the loan must be in status "91"; any other status aborts
			// the transaction with the loan number in the message.
			if(!"91".equals(loan.getAttributeStringValue("LoanStatus")))
				throw new Exception("借据没有担保代偿结清！"+loan.getId().getObjectNo());
		}
		// Records the loan serial number on the transaction.
		transaction.setAttribute("RELATIVESERIALNO",loan.getId().getObjectNo()); //记录交易流水号
		// Restores BusinessDate to OccurDate, because createPaymentLogList may have moved it back
		// by the days beyond the grace period.
		loan.setAttribute("BusinessDate", OccurDate);
		// Overdue days are recomputed only after BusinessDate has been restored, so they are based
		// on the actual occurrence date.
		loan.setAttribute("OverDueDays", LoanTools.getOverDays(loan));//重新计算逾期天数
		return result;
	}

	
	/**
	 * 创建还款明细并分配代偿金额
	 * 
	 * @param loan
	 * @param transaction
	 * @param paymentschedules
	 * @param repaydocument
	 * @param actualpayamt
	 * @return 还款明细列表
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	protected List<BusinessObject> createPaymentLogList(BusinessObject loan, BusinessObject transaction, ArrayList<BusinessObject> paymentschedules , BusinessObject repaydocument , double actualpayamt) throws Exception
	{
		// Holds only the details created in this call. It is the list returned and the list passed
		// to setRepayDocument, so details that already existed on a schedule never reach the
		// write-back step.
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>();//实还明细
		
		// Cut-off date for which periods count as due; it is shifted back below when the loan is
		// past its grace period.
		String businessdate = loan.getAttributeStringValue("BusinessDate");//业务逾期日期
		String occurdate = transaction.getAttributeStringValue("OccurDate");//发生日期
		
		// These running totals are written onto the repay document and, in insert mode, onto the
		// new RecoveryLoss record.
		double payGuaFee=0;//实还担保费        
		double monthFee =0;//实还管理费        
		double payCompoundInte=0;//实还复利       
		double payFineInte=0;//实还罚息        
		double payInterest=0;//实还利息        
		double payCorpus=0;//实还本金        
		
		// Amounts of the extra prepayment period, filled only when the business date is before
		// maturity.
		double prepaymonthFee=0;//提前还款管理费 
		double prepayguefee=0;//提前还款担保费
		double prepayinterest=0;//提前还款利息      
		double prepaycorpusamt=0;//提前还款本金
		
		boolean isOver=false;
		//宽限期内为逾期前的正常处理，处理的日期为宽限期段产生的逾期天数，allOverdueDays-宽限期天数beginDays
		int allOverdueDays = loan.getAttributeIntValue("OverdueDays");
		int beginDays = loan.getAttributeIntValue("CrederebeginDays");
		int days = allOverdueDays-beginDays;
		// When days is positive, the business date moves back by that many days and is written
		// onto the loan. Later reads of BusinessDate see the shifted date until run restores it.
		// With days of zero or less, isOver stays false and the date is unchanged.
		if(days>0){//宽限期后的处理，业务日期向前调整超出宽限期的天数
			isOver = true;
			businessdate=DateTools.getRelativeDate(businessdate, "010", -days);
			loan.setAttribute("BusinessDate", businessdate);
		}
		
		//处理优先级:担保费、管理费、复利、罚息、拖欠利息、本金
		String [] allOrder = new String[10];//各项拖欠信息的优先级,包括担保费和管理费
		allOrder[0]="GuaFee"; //担保费
		allOrder[1]="PAT1"; //管理费
		allOrder[2]=""; //将来扩充备用栏位
		allOrder[3]=""; //将来扩充备用栏位
		allOrder[4]=""; //将来扩充备用栏位
		allOrder[5]=""; //将来扩充备用栏位
		allOrder[6]="CompoundInte";
		allOrder[7]="FineInte";
		allOrder[8]="Interest";
		allOrder[9]="Corpus";
		// The fee pass loops over fee kinds first and periods second. The guarantee fee of every
		// due period is therefore paid before any PAT1 fee is paid.
		String [] fee = new String[2];
		fee[0]="GuaFee";
		fee[1]="PAT1";
		for(int i=0;i<fee.length;i++){
            //从第一期开始处理直到当前期（业务期次之前）的费用，每期之间不平均分配
            for(BusinessObject paymentschedule: paymentschedules)
            {
	            //只处理还款类型为1或3的期次
	            if(!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))&&!"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
	                continue;
	            // Periods due after the cut-off date are marked for deletion and attached to the
	            // transaction. The comparison is a plain string compare, so PayDate and the
	            // business date must share one sortable format. This pass runs once per fee kind.
	            if(paymentschedule.getAttributeStringValue("PayDate").compareTo(businessdate)>0)//只处理宽限期内实现的费用，后面的的不处理
	            {
	                paymentschedule.setObjectstatus("delete");//还款日晚于业务日期的期次删除掉
	                transaction.setRelativeObject(paymentschedule);
	                continue;
	            }
	        
	            //费用计费
	            String [] amtattributename = getPaymentSchdAmtAttributeName(fee[i]);
	            double payamttemp = 0;
	            // Outstanding amount is due minus paid, rounded to cents; items with nothing
	            // outstanding are skipped.
	            payamttemp =  NumberTools.round(paymentschedule.getAttributeMoneyValue(amtattributename[0])
	            		- paymentschedule.getAttributeMoneyValue(amtattributename[1]), 2); //需还款金额
	            // 如果小于等于0，则不处理此项费用，继续下一个
	            if (payamttemp <= 0) continue;
	            
	            double payAmt = 0;
	            // 如果当前实还金额大于费用，因此该费用全额结清，剩余金额转入下一项费用
	            if (actualpayamt >= payamttemp)
	            {
	                payAmt = payamttemp;
	                actualpayamt -= payamttemp;
	               
	            }
	            // 如果当前实还金额小于费用，该费用不能全部结清，剩余可用资金置为0
	            else if (actualpayamt < payamttemp)
	            {
	                payAmt = actualpayamt;
	                actualpayamt = 0;
	             
	            }
	            
	            //将费用金额记录下
        		if(i==0)payGuaFee+=payamttemp;
        		else if(i==1)monthFee += payamttemp;
	            
	            // Once the funds are used up, later items allocate 0 and create no detail. The fee
	            // totals above are added from the outstanding amount before this check.
	            if(NumberTools.round(payAmt, 2)==0){
	            	continue;
	                }
	            BusinessObject paymentLog=null;
	            // A schedule carries at most one detail, which is reused for every subject of that
	            // period.
	            List<BusinessObject> paymentDetailList=paymentschedule.getRelativeObjects("BackBillDetail");
	            // 如果已存在businessobject对象则不需再生成
	            if(paymentDetailList != null && !paymentDetailList.isEmpty())
	            {
	                // A detail that already exists is reused only if this call has already created
	                // at least one new detail. Otherwise the method throws.
	                if(newPaymentDetailList.size()==0 || newPaymentDetailList.get(0)==null)
	                    throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
	                paymentLog = paymentDetailList.get(0);
	            }
	            else
	            {
	                // A new detail is linked both ways to its schedule, and BBSerialNo ties it to
	                // the repay document. It joins the list that setRepayDocument later processes.
	                paymentLog=BusinessObject.createBusinessobject("BackBillDetail");
	                paymentLog.setObjectstatus("insert");
	                paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
	                paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
	                paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
	                paymentLog.setAttribute("ActualPayDate", occurdate);
	                paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
	                paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
	                paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
	                paymentLog.setAttribute("PayType", "6");
	                paymentLog.setRelativeObject(paymentschedule);
	                paymentschedule.setRelativeObject(paymentLog);
	                newPaymentDetailList.add(paymentLog);
	            }
	            //代偿状态的处理
	            if("2".equals(paymentschedule.getAttributeStringValue("CompenStatus"))){
	            	// On periods with CompenStatus "2", the fee paid is also stored on the detail
	            	// as a compensated fee amount.
	            	if("PAT1".equals(fee[i]))
				        paymentLog.setAttribute("CompenFeeAmt2",NumberTools.round(payAmt,2));
				    else if("GuaFee".equals(fee[i]))
				        paymentLog.setAttribute("CompenFeeAmt1",NumberTools.round(payAmt,2));
	            }
	            // Each subject writes its own paid attribute, so a single detail per period
	            // carries the amounts for all subjects.
	            paymentLog.setAttribute(amtattributename[1], payAmt);
	            // Detail and schedule are attached to the transaction so that the save persists
	            // them.
	            transaction.setRelativeObject(paymentLog);
	            transaction.setRelativeObject(paymentschedule);
	            // A negative remaining balance means the split went wrong, and it aborts with a
	            // DataException.
	            if(actualpayamt<0) throw new DataException("金额拆分时出现的负值！贷款流水号="+loan.getId().getObjectNo());
	        }
		}
		
		// Order used for the loan subjects in the second pass; fees are excluded because the pass
		// above has already handled them.
		String [] loanOrder = new String[4];//各项拖欠信息的优先级,不包括担保费和管理费
		loanOrder[0]="CompoundInte";
		loanOrder[1]="FineInte";
		loanOrder[2]="Interest";
		loanOrder[3]="Corpus";
		// Unlike the fee pass, this loop works one period at a time. Within each period, compound
		// interest, fine, interest and corpus are all settled before the next period is reached.
		for(BusinessObject paymentschedule: paymentschedules)
        {
            //只处理还款类型为1或3的期次
            if(!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))&&!"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
                continue;
         
            //只处理宽限期内实现的费用，后面的的不处理
            if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))<0)
                continue;
            
            for(int i=0;i<loanOrder.length;i++){
            	 // Blank entries in the order array are skipped, in the same way as in
            	 // setRepayDocument.
            	 if(loanOrder[i]==null||loanOrder[i].length()==0){
            		 continue;
            	 }
	            String [] s = getPaymentSchdAmtAttributeName(loanOrder[i]);
	            // Uses double values instead of the money values read in the fee pass; the
	            // outstanding amount is still rounded to cents.
	            double amt = NumberTools.round(paymentschedule.getAttributeDoubleValue(s[0])
	            		- paymentschedule.getAttributeDoubleValue(s[1]), 2); //需还款金额
	            
	            //将费用金额记录下
        		if("CompoundInte".equals(loanOrder[i]))
        			payCompoundInte+=amt;
        		else if("FineInte".equals(loanOrder[i]))
        			payFineInte +=amt;
        		else if("Interest".equals(loanOrder[i]))
        			payInterest+=amt;
        		else if("Corpus".equals(loanOrder[i]))
    				payCorpus+=amt;
            	 //如果小于等于0，则不处理此项费用，继续下一个
	            if(amt<=0) continue;
	            // The subject totals above are added before the non-positive check. A negative
	            // outstanding amount therefore lowers the total.
	            double payAmt = 0;
	            // 如果当前实还金额大于费用，因此该费用全额结清，剩余金额转入下一项费用
	            if (actualpayamt >= amt)
	            {
	                payAmt = amt;
	                actualpayamt -= amt;
	            }
	            // 如果当前实还金额小于费用，该费用不能全部结清，剩余可用资金置为0
	            else if (actualpayamt < amt)
	            {
	                payAmt = actualpayamt;
	                actualpayamt = 0;
	            }
	            // A zero allocation creates no detail. This happens once the available amount is
	            // exhausted.
	            if(NumberTools.round(payAmt, 2)==0)
	            	continue;
	            BusinessObject paymentLog=null;
		            List<BusinessObject> paymentLogList=paymentschedule.getRelativeObjects("BackBillDetail");
		            // 如果已存在businessobject对象则不需再生成
		            if(paymentLogList != null && !paymentLogList.isEmpty())
		            {
		                // The reuse rule is the same as in the fee pass: an existing detail is
		                // accepted only after this call has created one.
		                if(newPaymentDetailList.size()==0 || newPaymentDetailList.get(0)==null)
		                    throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
		                paymentLog = paymentLogList.get(0);
		            }
		            else
		            {
		                paymentLog=BusinessObject.createBusinessobject("BackBillDetail");
		                paymentLog.setObjectstatus("insert");
		                paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
		                paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
		                paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
		                paymentLog.setAttribute("ActualPayDate", occurdate);
		                paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
		                paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
		                paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
		                paymentLog.setAttribute("PayType", "6");
		                paymentLog.setRelativeObject(paymentschedule);
		                paymentschedule.setRelativeObject(paymentLog);
		                newPaymentDetailList.add(paymentLog);
		            }
		            // For fine, the detail's InvestorActualFine is reset to 0.0 whenever fine is
		            // allocated.
		            if("FineInte".equals(loanOrder[i])){//被调整过的项目必须被置为默认值
		            	paymentLog.setAttribute("InvestorActualFine", 0.0);
		            }
	            
	            //代偿状态的处理
	            if("2".equals(paymentschedule.getAttributeStringValue("CompenStatus"))){
	            	// On compensated periods (CompenStatus "2"), the corpus and interest
	            	// allocations are also stored as compensated amounts on the detail. For fine,
	            	// InvestorActualFine is reset.
	            	if("Corpus".equals(loanOrder[i]))
				        paymentLog.setAttribute("CompenCorpusAmt",NumberTools.round(payAmt,2));
				    else if("Interest".equals(loanOrder[i]))
				        paymentLog.setAttribute("CompenInteAmt",NumberTools.round(payAmt,2));
				    else if("FineInte".equals(loanOrder[i])){
				    	double dInvestorFine = NumberTools.round(paymentschedule.getAttributeDoubleValue("InvestorFine")
				        		- paymentschedule.getAttributeDoubleValue("InvestorActualFine"), 2);//入账罚息|投资者罚息-投资者实收罚息
					    double dFineAmt = 0;
					    if(payAmt>dInvestorFine){
						    dFineAmt = dInvestorFine;//如果贷款收罚息金额>入账罚息，则对投资方的罚息则以入账罚息为准
					    }else{
						    dFineAmt = payAmt;
					    }
						    paymentLog.setAttribute("InvestorActualFine",0.0);
				    }
		        }
	            // Stores the allocation under the subject's paid attribute on the detail, and then
	            // attaches both objects for saving.
	            paymentLog.setAttribute(s[1], payAmt);
	            transaction.setRelativeObject(paymentLog);
	            transaction.setRelativeObject(paymentschedule);
            }
        }
		
		/**
		 * 业务日期早于到期日时，生成一笔提前还款数据
		 */
		if (businessdate.compareTo(loan.getAttributeStringValue("MATURITYDATE"))<0)
		{
			// Past the grace period, the prepayment amounts are not calculated. They are taken
			// from the loan's TransChangeLog entries instead.
			if(isOver)//处于逾期宽限期外的提前处理
			{
				ArrayList<BusinessObject> changeLogListTemp = loan.getRelativeObjects("TransChangeLog");
				// The period number stays 0 unless an Ahead_Sterm entry supplies one.
				int sterm=0;
				if(changeLogListTemp!=null && changeLogListTemp.size()>0){
					Iterator<BusinessObject> it = changeLogListTemp.iterator();
					while(it.hasNext()){
						BusinessObject changeLog=it.next();
						String objectType = loan.getId().getObjectType();
						String objectType1=changeLog.getAttributeStringValue("OBJECTTYPE");
						// Only change-log entries whose OBJECTTYPE equals the loan's object type
						// are used.
						if(!objectType.equals(objectType1)) 	continue;
						String attributename = changeLog.getAttributeStringValue("ATTRIBUTENAME");
						// Names are matched without regard to case, and a later entry with the
						// same name overwrites an earlier one. A NewValue that cannot be parsed
						// throws a NumberFormatException.
						if("Ahead_Corp".equalsIgnoreCase(attributename)){
								prepaycorpusamt=Double.valueOf(changeLog.getAttributeStringValue("NewValue")).doubleValue();//提前还款账本本金
						}else if("Ahead_Inte".equalsIgnoreCase(attributename)){
								prepayinterest=Double.valueOf(changeLog.getAttributeStringValue("NewValue")).doubleValue();//提前还款账本利息
						}else if("Ahead_Fee".equalsIgnoreCase(attributename)){
								prepayguefee=Double.valueOf(changeLog.getAttributeStringValue("NewValue")).doubleValue();//提前还款账本担保费
						}else if("Ahead_PAT1".equalsIgnoreCase(attributename)){
								prepaymonthFee=Double.valueOf(changeLog.getAttributeStringValue("NewValue")).doubleValue();//提前还款账本管理费
						}else if("Ahead_Sterm".equalsIgnoreCase(attributename)){
								sterm=Integer.valueOf(changeLog.getAttributeStringValue("NewValue")).intValue();//提前还款期次
						}
					}
				}
			
				//判断提前还款类型
				String prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");
				// An empty AdvancePayMethod is treated as full settlement "10" and written back to
				// the document.
				if("".equals(prepaytype) || prepaytype==null){//如果提前还款类型为空 则默认为结清
					prepaytype = "10";//等同于结清
					repaydocument.setAttribute("AdvancePayMethod", "10");//设置为
				}
				//判断提前还款金额类型
				String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");
				// An empty ActualPayAmtType defaults to "Corpus" on the document.
				if("".equals(amttype) || amttype==null){
					repaydocument.setAttribute("ActualPayAmtType", "Corpus");//设置为本金
				}
				//提前还款到账(设置资金燃烧金额)
				prepaycorpusamt = NumberTools.round(prepaycorpusamt,2);
      		  	prepayinterest = NumberTools.round(prepayinterest,2);
	            prepayguefee=NumberTools.round(prepayguefee, 2);
	            prepaymonthFee=NumberTools.round(prepaymonthFee, 2);
	            
      		  	// Remaining funds equal the available amount minus all four prepayment parts, and
      		  	// the result is not clamped at zero. The prepayment amounts are then added to the
      		  	// interest, fee and corpus totals.
      		  	actualpayamt = NumberTools.round(actualpayamt-prepaycorpusamt-prepayinterest-prepayguefee-prepaymonthFee,2);// 剩余可燃烧资金

      		  	//提前还款计入
      		  	payInterest+=NumberTools.round(prepayinterest,2);//实还利息
	    		monthFee +=NumberTools.round(prepaymonthFee,2);//实还管理费
	    		payCorpus +=NumberTools.round(prepaycorpusamt,2);//实还本金
	    		payGuaFee +=NumberTools.round(prepayguefee,2);//实还担保费
	    		
				//生成一笔提前还款的数据（增加PaymentSchedule和BackBillDetail）
				BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");
				// The extra period has PayType "6" and a CorpusBalance of 0. Its amounts are the
				// prepayment parts, so it shows as a settlement row.
				paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());//信贷对象类型
				paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());//信贷对象编号
				paymentschedule.setAttribute("SeqID", sterm);//期数
				paymentschedule.setAttribute("PayType", "6");//还款类型
				// InteDate and PayDate use the system business date, while FINISHDATE uses the
				// transaction's OccurDate.
				paymentschedule.setAttribute("InteDate", SystemConfig.getBusinessDate());//起息日期
				paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate());//还款日期
				paymentschedule.setAttribute("PayCorpusAmt", prepaycorpusamt);//还款本金
				paymentschedule.setAttribute("PayInteAmt", prepayinterest);
				paymentschedule.setAttribute("PayFeeAmt1", prepayguefee);//担保费
				paymentschedule.setAttribute("PayFeeAmt2", prepaymonthFee);//管理费
				paymentschedule.setAttribute("CorpusBalance", 0);
				paymentschedule.setAttribute("FINISHDATE",occurdate);//实还的本息|费用发生日期
				String nextPayDate = loan.getAttributeStringValue("NextPaydate");
				// The remark joins a fixed label, the transaction number and the loan's
				// NextPaydate, with "@" between them.
				paymentschedule.setAttribute("Remark","担保代偿@"+transaction.getId().getObjectNo()+"@"+nextPayDate);//备注
				
				paymentschedule.setAttribute("FINERATE", loan.getAttributeValue("FINERATE"));//增加罚息利率
				paymentschedule.setAttribute("LOANRATE", loan.getAttributeValue("LOANRATE"));//增加借据执行利率
				// CalLog records the repayment method, the loan rate and the per-diem rate
				// multiplied by 1000 and rounded to 7 decimals.
				StringBuffer sb = new StringBuffer();//计算日志信息
				sb.append("RepaymentType=").append(loan.getAttributeStringValue("RepaymentMethod")).append(";");
				sb.append("LoanRate=").append(loan.getAttributeRateValue("LoanRate")).append(";");
				sb.append("PerDiemInterestRate=")
				.append(NumberTools.round(InterestTools.getPerDiemInterestRate("01",loan.getAttributeRateValue("LoanRate"),loan.getAttributeIntValue("BaseDays"))*1000,7)).append(";");
				paymentschedule.setAttribute("CalLog", sb.toString());//结算日志信息
				
				// The new schedule is marked for insert and linked to the loan.
				paymentschedule.setObjectstatus("insert");
				loan.setRelativeObject(paymentschedule);
                
				// The detail records the prepayment parts as already paid on the new period and is
				// added to the list for setRepayDocument.
				BusinessObject paymentLog=BusinessObject.createBusinessobject("BackBillDetail");
				paymentLog.setObjectstatus("insert");
				paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
				paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
				paymentLog.setAttribute("SEQID", sterm);
				paymentLog.setAttribute("PayDate", paymentschedule.getAttributeStringValue("PayDate"));//还款日
				paymentLog.setAttribute("ActualPayDate", occurdate);//实还日期
				paymentLog.setAttribute("ACTUALPAYCORPUSAMT", prepaycorpusamt );//实还本金
				paymentLog.setAttribute("ACTUALPAYINTEAMT", prepayinterest);//实还利息
				paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());//借据流水号
				paymentLog.setAttribute("ACTUALPAYFEEAMT1", prepayguefee);//实还担保费
				paymentLog.setAttribute("ACTUALPAYFEEAMT2", prepaymonthFee);//实还管理费
				paymentLog.setAttribute("PayType", "6");
				paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
				paymentLog.setRelativeObject(paymentschedule);
				paymentschedule.setRelativeObject(paymentLog);
				newPaymentDetailList.add(paymentLog);
				
				// These flags mark the loan's repayment and fee schedules as needing changes after
				// the prepayment.
				loan.setAttribute("UpdatePmtSchdFlag", "1");//提前还款|还款计划需要修改
				loan.setAttribute("INOFFFLAG", "1");
				loan.setAttribute("UpdateFeePmtSchdFlag", "1");//管理费计划需要修改
				
				// Both new objects are attached to the transaction so the save inserts them.
				transaction.setRelativeObject(paymentschedule);
				transaction.setRelativeObject(paymentLog);
			}
			else
			{
				// Within the grace period, the prepayment is calculated from the loan and the
				// document rather than read from the change log.
				String prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");
				if("".equals(prepaytype) || prepaytype==null){//如果提前还款类型为空 则默认为结清
					prepaytype = "10";//等同于结清
					repaydocument.setAttribute("AdvancePayMethod", "10");//设置为
				}
				//按提前还款类型加载条款属性
				String termID = "";
				// Type "10" loads term PRE0001 onto the document; any other type loads PRE0002.
				if("10".equals(prepaytype)) 
					termID = "PRE0001";//结清
				else  
					termID = "PRE0002";//部份提前还款
				
				// Term attributes are loaded onto the repay document before ActualPayAmtType is
				// read, so a term can supply that value.
				Term.initBusinessobjectWithTerm(termID, repaydocument);
				
				//判断提前还款金额类型
				String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");
				if("".equals(amttype) || amttype==null){
					amttype = "Corpus";
					repaydocument.setAttribute("ActualPayAmtType", "Corpus");//设置为本金
				}
				
				//取得正常本金余额
				double normalbalance = loan.getAttributeDoubleValue("NormalBalance");
				//计算提前还款利息
				String sNextPayDate=loan.getAttributeStringValue("NextPayDate");
				// Full settlement charges interest on the whole normal balance up to NextPayDate,
				// together with the loan's PMTGUEFEE and PMTmonthFee. A partial prepayment charges
				// interest only on the remaining amount and carries no fees.
				if("10".equals(prepaytype)){//结清
					prepayinterest = InterestTools.getInterest(loan, "NormalCorpus", "Corpus", normalbalance, sNextPayDate);//计算提前还款利息
					prepayguefee = NumberTools.round(loan.getAttributeDoubleValue("PMTGUEFEE"), 2);//提前还款担保费
					prepaymonthFee = NumberTools.round(loan.getAttributeDoubleValue("PMTmonthFee"), 2);//提前还款管理费
				}else{
					prepayinterest = InterestTools.getInterest(loan, "NormalCorpus", amttype, actualpayamt, sNextPayDate);//提前还款利息
				}
				// Example with 1000 remaining and 20 interest: type "Corpus" pays 1000 corpus,
				// while the interest-inclusive type pays 980. Full settlement always pays the
				// normal balance.
				if(prepaytype.equals("10")){//结清，就全部还
					prepaycorpusamt = normalbalance;
				}else{
					if(amttype.equals("Corpus")){//本金
						prepaycorpusamt = actualpayamt;
					}else{//利息
						prepaycorpusamt = NumberTools.round(actualpayamt-prepayinterest, 2);
					}
				}
				
				//提前还款金额（本金）大于最大可提前还款金额
				if(prepaycorpusamt > normalbalance){
					// A corpus above the normal balance is capped. For example, 6000 against a
					// balance of 5000 becomes 5000, the local type switches to settlement and
					// interest is recomputed. The document's AdvancePayMethod is not changed here.
					prepaycorpusamt = normalbalance;
					prepaytype = "10";
					//按正常本金余额重新计算利息
					prepayinterest = InterestTools.getInterest(loan, "NormalCorpus", "Corpus", normalbalance, sNextPayDate);
				}
				
				//判断是否实质发生提前还款
				if(prepaycorpusamt<=0){//没有实际提前还款
					// With no positive corpus left, the whole remaining amount is booked as
					// prepayment interest.
					prepaycorpusamt = 0;
					prepayinterest = actualpayamt;
				}
				
				// The parts are rounded, subtracted from the available funds and added to the
				// totals, in the same way as in the grace-expired branch.
				prepaycorpusamt = NumberTools.round(prepaycorpusamt,2);
      		  	prepayinterest = NumberTools.round(prepayinterest,2);
	            prepayguefee=NumberTools.round(prepayguefee, 2);
	            prepaymonthFee=NumberTools.round(prepaymonthFee, 2);
	            
      		  	actualpayamt = NumberTools.round(actualpayamt-prepaycorpusamt-prepayinterest-prepayguefee-prepaymonthFee,2);// 剩余可燃烧资金

	    		monthFee +=NumberTools.round(prepaymonthFee,2);//实还管理费
	    		payInterest +=NumberTools.round(prepayinterest,2);//实还利息
	    		payCorpus +=NumberTools.round(prepaycorpusamt,2);//实还本金
	    		payGuaFee +=NumberTools.round(prepayguefee,2);//实还担保费
	    		
				//生成一笔提前还款的数据（增加PaymentSchedule和BackBillDetail）
				BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");
				// This period number is the loan's Sterm plus one, whereas the other branch uses
				// the Ahead_Sterm change-log value.
				int sterm=loan.getAttributeIntValue("Sterm")+1;
				// The new period is built in the same way as in the other branch: PayType "6", the
				// system business date, a zero corpus balance, and the same remark and CalLog
				// format.
				paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());//信贷对象类型
				paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());//信贷对象编号
				paymentschedule.setAttribute("SeqID", sterm);//期数
				paymentschedule.setAttribute("PayType", "6");//还款类型
				paymentschedule.setAttribute("InteDate", SystemConfig.getBusinessDate());//起息日期
				paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate());//还款日期
				paymentschedule.setAttribute("PayCorpusAmt", prepaycorpusamt);//还款本金
				paymentschedule.setAttribute("PayInteAmt", prepayinterest);
				paymentschedule.setAttribute("PayFeeAmt1", prepayguefee);//担保费
				paymentschedule.setAttribute("PayFeeAmt2", prepaymonthFee);//管理费
				paymentschedule.setAttribute("CorpusBalance", 0);
				paymentschedule.setAttribute("FINISHDATE",occurdate);//实还的本息|费用发生日期
				String nextPayDate = loan.getAttributeStringValue("NextPaydate");
				paymentschedule.setAttribute("Remark","担保代偿@"+transaction.getId().getObjectNo()+"@"+nextPayDate);//备注
				
				paymentschedule.setAttribute("FINERATE", loan.getAttributeValue("FINERATE"));//增加罚息利率
				paymentschedule.setAttribute("LOANRATE", loan.getAttributeValue("LOANRATE"));//增加借据执行利率
				StringBuffer sb = new StringBuffer();//计算日志信息
				sb.append("RepaymentType=").append(loan.getAttributeStringValue("RepaymentMethod")).append(";");
				sb.append("LoanRate=").append(loan.getAttributeRateValue("LoanRate")).append(";");
				sb.append("PerDiemInterestRate=")
				.append(NumberTools.round(InterestTools.getPerDiemInterestRate("01",loan.getAttributeRateValue("LoanRate"),loan.getAttributeIntValue("BaseDays"))*1000,7)).append(";");
				paymentschedule.setAttribute("CalLog", sb.toString());//结算日志信息
				
				paymentschedule.setObjectstatus("insert");
				loan.setRelativeObject(paymentschedule);
                
				// The matching detail records the prepayment parts as paid, is linked both ways
				// and is added to the write-back list.
				BusinessObject paymentLog=BusinessObject.createBusinessobject("BackBillDetail");
				paymentLog.setObjectstatus("insert");
				paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
				paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
				paymentLog.setAttribute("SEQID", sterm);
				paymentLog.setAttribute("PayDate", paymentschedule.getAttributeStringValue("PayDate"));//还款日
				paymentLog.setAttribute("ActualPayDate", occurdate);//实还日期
				paymentLog.setAttribute("ACTUALPAYCORPUSAMT", prepaycorpusamt );//实还本金
				paymentLog.setAttribute("ACTUALPAYINTEAMT", prepayinterest);//实还利息
				paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());//借据流水号
				paymentLog.setAttribute("ACTUALPAYFEEAMT1", prepayguefee);//实还担保费
				paymentLog.setAttribute("ACTUALPayFeeAmt2", prepaymonthFee);//实还管理费
				paymentLog.setAttribute("PayType", "6");
				paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
				paymentLog.setRelativeObject(paymentschedule);
				paymentschedule.setRelativeObject(paymentLog);
				newPaymentDetailList.add(paymentLog);
				
				// The schedule-change flags and the attachment to the transaction follow the same
				// steps as in the other branch.
				loan.setAttribute("UpdatePmtSchdFlag", "1");//提前还款|还款计划需要修改
				loan.setAttribute("INOFFFLAG", "1");
				loan.setAttribute("UpdateFeePmtSchdFlag", "1");//管理费计划需要修改
				
				transaction.setRelativeObject(paymentschedule);
				transaction.setRelativeObject(paymentLog);
			}
		}
		
		// The accumulated totals go onto the repay document. PayAmt and BALANCE both receive the
		// same six-part sum.
		repaydocument.setAttribute("PayFeeAmt2", NumberTools.round(monthFee,2));//实还管理费
	    repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee,2));//实还担保费
	    repaydocument.setAttribute("PayCompdInteAmt", NumberTools.round(payCompoundInte,2));//实还复利
	    repaydocument.setAttribute("PayFineAmt",NumberTools.round(payFineInte,2));//实还罚息
	    repaydocument.setAttribute("PayInteAmt", NumberTools.round(payInterest,2));//实还利息
	    repaydocument.setAttribute("PayCorpusAmt", NumberTools.round(payCorpus,2));//实还本金
		repaydocument.setAttribute("ActualPayDate", occurdate);//实还日期
		repaydocument.setAttribute("PayAmt",NumberTools.round(payCompoundInte+payFineInte+payInterest+payCorpus+payGuaFee+monthFee,2));//金额总和
		// DOCUMENTTYPE copies the document's own object type.
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		repaydocument.setAttribute("BALANCE", NumberTools.round(payCompoundInte+payFineInte+payInterest+payCorpus+monthFee+payGuaFee,2));
		
		// 按更新类型新增或更新代偿信息
		if("0".equals(transaction.getAttributeStringValue("IsUpdatePayment"))){
			// In insert mode, a new RecoveryLoss keyed by the loan serial records the compensated
			// totals. Its fine start date is the possibly shifted business date.
			BusinessObject recoveryLoss=BusinessObject.createBusinessobject("RecoveryLoss");
			recoveryLoss.setObjectstatus("insert");//新增代偿记录
			recoveryLoss.setAttribute("SERIALNO", loan.getId().getObjectNo());//借据流水号
			recoveryLoss.setAttribute("OverDueFineBeginDate", businessdate);//逾期罚息计算的起始时间
			recoveryLoss.setAttribute("PayCredere", NumberTools.round(payCompoundInte+payFineInte+payInterest+payCorpus+monthFee+payGuaFee,2));//代偿总金额
			recoveryLoss.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee,2));//实还担保费
			recoveryLoss.setAttribute("BATCHSTATUS", "0");//代扣状态，默认为0
			recoveryLoss.setAttribute("PayFeeAmt2",NumberTools.round(monthFee,2));//实还管理费
			recoveryLoss.setAttribute("PayCompdInteAmt", NumberTools.round(payCompoundInte,2));//实还复利
			recoveryLoss.setAttribute("PayFineAmt", NumberTools.round(payFineInte,2));//实还罚息
			recoveryLoss.setAttribute("PayInteAmt", NumberTools.round(payInterest,2));//实还利息
			recoveryLoss.setAttribute("PayCorpusAmt", NumberTools.round(payCorpus,2));//实还本金 
			recoveryLoss.setAttribute("OVERDUEDAYS",loan.getAttributeValue("OVERDUEDAYS"));//逾期天数
			transaction.setRelativeObject(recoveryLoss);
		}else{
			// Any IsUpdatePayment value other than "0" or "1" is rejected; "1" updates the
			// existing compensation record through LoanTools.
			if(!"1".equals(transaction.getAttributeStringValue("IsUpdatePayment")))
				throw new Exception("未定义的担保代偿更新类型！");
			//更新当前的调整信息
			LoanTools.setRecoveryLoss(loan, transaction);
		}
		
		// At least one new detail is required. If nothing is outstanding and no prepayment period
		// is built, the transaction fails here.
		if(newPaymentDetailList.size()==0 || newPaymentDetailList.get(0)==null)
	        throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
		// Adds the new details onto their schedules and the repay document, and uses the possibly
		// shifted business date as the finish date.
		setRepayDocument(repaydocument, newPaymentDetailList , allOrder , businessdate);
		
		return newPaymentDetailList;
	}
	
	/**
     * 回写还款凭证
     * @param repaydocument
     * @param paymentLogList
     * @param order
     * @param businessDate
     * @throws DataException
     */
    protected void setRepayDocument(BusinessObject repaydocument,List<BusinessObject> paymentLogList,String [] order,String businessDate) 
    	throws DataException{
        //业务对象回写
        for(BusinessObject paymentLog:paymentLogList)
        {
            // Each detail uses its first linked schedule; a detail with no linked schedule is
            // skipped.
            List<BusinessObject> logList = paymentLog.getRelativeObjects("PaymentSchedule");
            BusinessObject paymentSchedule = null;
            if(logList!=null && logList.size()>0){
            	paymentSchedule = logList.get(0);
            	
            	// Each subject in the order array adds the detail's paid amount to the schedule's
            	// matching paid attribute.
            	for(int i=0;i<order.length;i++){
            		if(order[i]==null||order[i].length()==0){
            			continue;
            		}
            		String [] s = getPaymentSchdAmtAttributeName(order[i]);
            		
		            double amount = paymentLog.getAttributeDoubleValue(s[1]);//金额
		            // Example: a schedule already showing 40 paid, with a detail holding 60, is
		            // updated to 100.
		            paymentSchedule.setAttribute(s[1], NumberTools.round(paymentSchedule.getAttributeDoubleValue(s[1])+amount, 2)); 
					if("FineInte".equals(order[i])){//被调整过的项目必须被置为默认值
						paymentSchedule.setAttribute("InvestorActualFine", 0.0);
					}
		            // The schedule is marked for update even when the amount added is 0.
		            paymentSchedule.setObjectstatus("update");
		            //完全还完后时，必须赋完成日期
		            if(NumberTools.round(paymentSchedule.getAttributeDoubleValue("PayCorpusAmt")-paymentSchedule.getAttributeDoubleValue("ActualPayCorpusAmt")
		            	+paymentSchedule.getAttributeDoubleValue("PayInteAmt")-paymentSchedule.getAttributeDoubleValue("ActualPayInteAmt")
		                +paymentSchedule.getAttributeDoubleValue("PayFineAmt")-paymentSchedule.getAttributeDoubleValue("ActualFineAmt")
		                +paymentSchedule.getAttributeDoubleValue("PayCompdInteAmt")-paymentSchedule.getAttributeDoubleValue("ActualCompdInteAmt")
		                +paymentSchedule.getAttributeDoubleValue("PayFeeAmt1")-paymentSchedule.getAttributeDoubleValue("ActualPayFeeAmt1")
		                +paymentSchedule.getAttributeDoubleValue("PayFeeamt2")-paymentSchedule.getAttributeDoubleValue("ActualPayFeeamt2"),2)==0){
		                // Once the due-minus-paid differences of all six subject pairs round to 0,
		                // FinishDate is set. Status becomes "070" when the document's PayType is
		                // "6". This is checked after each subject, so it triggers as soon as the
		                // last outstanding one is settled.
		                paymentSchedule.setAttribute("FinishDate",businessDate);
		                if(repaydocument.getAttributeStringValue("PayType").equals("6")) paymentSchedule.setAttribute("Status","070");
		            }
		            
		            // Switches the target to the repay document's attribute name for this subject,
		            // so the per-subject document totals below land on the matching attribute.
		            if("Corpus".equals(order[i]))
		            	s[1] = "ActualPayCorpusAmt";
		            else if("Interest".equals(order[i]))
		            	s[1] = "ActualPayInteAmt";
		            else if("FineInte".equals(order[i])){
		            	s[1] = "ActualFineAmt";
		            	// The document's InvestorActualFine is reset only when the schedule has no
		            	// positive InvestorFine and is not compensated.
		            	if(paymentSchedule.getAttributeDoubleValue("InvestorFine")<=0&&!"2".equals(paymentSchedule.getAttributeStringValue("CompenStatus")))//如果是代偿，必须从paymentLog中取
		            		repaydocument.setAttribute("InvestorActualFine",0.0);
		            }else if("CompoundInte".equals(order[i]))s[1] = "ActualCompdinteAmt";
		            else if("GuaFee".equals(order[i]))s[1] = "ActualPayFeeAmt1";
		            else if("PAT1".equals(order[i]))s[1] = "ActualPayFeeamt2";
		            // For compensated periods, corpus, interest and both fees are also added to
		            // the document's compensated totals.
		            if("2".equals(paymentSchedule.getAttributeStringValue("CompenStatus"))){//代偿（包含全额代偿和部分代偿）
		            	if("Corpus".equals(order[i])){
		            		repaydocument.setAttribute("CompenCorpusAmt",NumberTools.round(repaydocument.getAttributeDoubleValue("CompenCorpusAmt")+amount,2));
		            	}else if("Interest".equals(order[i])){
		            		repaydocument.setAttribute("CompenInteAmt",NumberTools.round(repaydocument.getAttributeDoubleValue("CompenInteAmt")+amount,2));
		            	}else if("GuaFee".equals(order[i])){
		            		repaydocument.setAttribute("CompenFeeAmt1",NumberTools.round(repaydocument.getAttributeDoubleValue("CompenFeeAmt1")+amount,2));
		            	}else if("PAT1".equals(order[i])){
		            		repaydocument.setAttribute("CompenFeeAmt2",NumberTools.round(repaydocument.getAttributeDoubleValue("CompenFeeAmt2")+amount,2));
		            	}else if("FineInte".equals(order[i])){
		            		repaydocument.setAttribute("InvestorActualFine",0.0);
		            	}
		            }
		            // The document keeps a running total per subject across all details. For
		            // example, two details with 30 and 45 of interest give 75.
		            repaydocument.setAttribute(s[1], NumberTools.round(repaydocument.getAttributeDoubleValue(s[1])+amount, 2));
            	}
            	// The document is marked for update once per detail that has a schedule.
            	repaydocument.setObjectstatus("update");
            }
        }
    }
    

    /**
     * 计算借款合同的账务调账数据
     * 
     * @param transaction 交易对象
     * @param repaydocument 还款单据对象
     * @throws Exception
     * @see LoanTransactionScript.java
     */
    protected void calcTransEntryData(BusinessObject transaction, BusinessObject repaydocument)throws Exception
    {
        // Takes the first Loan related to the transaction.
        BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
        if(loan==null)
            throw new DataException("未取到交易主体Loan对象!");
        
        // Both values come from the fee totals that setRepayDocument accumulated on the document.
        // They are attached under CalVariables for the later subledger step.
        BusinessObject calvars = new BusinessObject();
        calvars.setAttribute("AMT1002010", repaydocument.getAttributeDoubleValue("ActualPayFeeamt2"));//管理费
        calvars.setAttribute("AMT1002020", repaydocument.getAttributeDoubleValue("ActualPayFeeAmt1"));//担保费
        transaction.setRelativeObject("CalVariables", calvars);
    }
    
    /**
     * 校验还款凭证数据
     * 
     * @param loan
     * @param repaydocument
     * @throws DataException
     * @return 可用于交易记账的实还金额
     */
    protected double checkRepaydocumentData(BusinessObject loan,BusinessObject repaydocument)
    throws DataException
    {
        // Reads the actual amount per subject claimed on the repay document.
        double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt");
        double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
        double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
        double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");
        
        double allPayCorpus = 0;//应还本金金额
        double allPayInte = 0; //应还利息金额
        double allPayFine = 0; //应还罚息金额
        double allPayCompdInte= 0; //应还复利金额
        
        // Sums the outstanding amounts of periods with PAYTYPE "1" or "3" whose PayDate is on or
        // before the loan's BusinessDate.
        ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
        String businessdate = loan.getAttributeStringValue("BusinessDate");
        //从第一期开始处理直到当前期（业务期次之前）的利息、罚息，每期之间不平均分配
        for(BusinessObject paymentschedule: paymentschedules)
        {
            //期收款计划只用本期以前日期来决定
            if(!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))&&!"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
                continue;
            if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))<0)
                continue;
            
            String [] s = getPaymentSchdAmtAttributeName("Corpus");
            allPayCorpus += paymentschedule.getAttributeMoneyValue(s[0])
            	-paymentschedule.getAttributeMoneyValue(s[1]); //需还本金
                
            s = getPaymentSchdAmtAttributeName("Interest");
            allPayInte += paymentschedule.getAttributeMoneyValue(s[0])
            	-paymentschedule.getAttributeMoneyValue(s[1]); //需还利息
            
            s = getPaymentSchdAmtAttributeName("FineInte");
            allPayFine += paymentschedule.getAttributeMoneyValue(s[0])
            	-paymentschedule.getAttributeMoneyValue(s[1]); //需还罚息
            
            s = getPaymentSchdAmtAttributeName("CompoundInte");
            allPayCompdInte += paymentschedule.getAttributeMoneyValue(s[0])
            	-paymentschedule.getAttributeMoneyValue(s[1]); //需还复利
        }
        allPayCorpus = NumberTools.round(allPayCorpus,2);
        allPayInte = NumberTools.round(allPayInte,2);
        allPayFine = NumberTools.round(allPayFine,2);
        allPayCompdInte = NumberTools.round(allPayCompdInte,2);
            
        // Each claimed amount may not exceed what is due. For example, 500 corpus claimed against
        // 450 due leaves 50, which throws.
        if(NumberTools.round(actualpaycorpusamt - allPayCorpus,2)>0)
            throw new DataException("实还本金金额："+actualpaycorpusamt+"大于应还本金金额:"+allPayCorpus);
        if(NumberTools.round(actualpayinteamt - allPayInte,2)>0)
            throw new DataException("实还利息金额："+actualpayinteamt+"大于应还利息金额:"+allPayInte);
        if(NumberTools.round(actualpayfineamt - allPayFine,2)>0)
            throw new DataException("实还罚息金额："+actualpayfineamt+"大于应还罚息金额:"+allPayFine);
        if(NumberTools.round(actualpaycompinteamt - allPayCompdInte,2)>0)
            throw new DataException("实还复利金额："+actualpaycompinteamt+"大于应还复利金额:"+allPayCompdInte);
        // Returns the total due across all four subjects, not the claimed total. For example, 450
        // + 30 + 5 + 1 gives 486.
        return NumberTools.round(allPayCorpus+allPayInte+allPayFine+allPayCompdInte,2);
    }
    
    /**
     * 按还款单据的实还金额依次更新还款计划
     * 
     * @param loan
     * @param repaydocument
     * @param occurDate
     * @return 已更新的还款计划列表
     * @throws DataException
     */
    protected ArrayList<BusinessObject> updatePaymentschedules(BusinessObject loan,BusinessObject repaydocument,String occurDate) 
    throws DataException
    {
        // Collects every due period that was updated.
        ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
        //实还金额初始化
        double actualpaycorpusamt = repaydocument.getAttributeMoneyValue("actualpaycorpusamt");
        double actualpayinteamt = repaydocument.getAttributeMoneyValue("actualpayinteamt");
        double actualpayfineamt = repaydocument.getAttributeMoneyValue("actualfineamt");
        double actualpaycompinteamt = repaydocument.getAttributeMoneyValue("actualcompdinteamt");
        
        ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
        //分配还款金额
        if(actualpaycorpusamt+actualpayinteamt+actualpayfineamt+actualpaycompinteamt>0)
        {
            // The actual pay date and the update status are set only when some positive amount was
            // paid.
            repaydocument.setAttribute("ACTUALPAYDATE", occurDate);
            repaydocument.setObjectstatus("update");
        }
        
        // Periods are eligible when their PAYTYPE is "1" or "3" and their PayDate is not after
        // this date.
        String businessdate = loan.getAttributeStringValue("BusinessDate");
        //从第一期开始处理直到当前期（业务期次之前）的利息、罚息，每期之间不平均分配
        for(BusinessObject paymentschedule: paymentschedules)
        {
            //期收款计划只用本期以前日期来决定
            if(!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE"))&&!"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
                continue;
            if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))<0){
                continue;
            }
            
            // Each subject has its own pool, which carries into later periods. Corpus money never
            // pays interest, for example, and any leftover moves to the next period.
            actualpaycorpusamt = updatePaymentschedule(paymentschedule,"Corpus",actualpaycorpusamt);
            actualpayinteamt = updatePaymentschedule(paymentschedule,"Interest",actualpayinteamt);
            actualpayfineamt = updatePaymentschedule(paymentschedule,"FineInte",actualpayfineamt);
            actualpaycompinteamt = updatePaymentschedule(paymentschedule,"CompoundInte",actualpaycompinteamt);
            //更新期次状态
            calcPaymentStatus(paymentschedule,occurDate);
            // The period status is recalculated from OccurDate before the period is added to the
            // result.
            result.add(paymentschedule);
            
        }
        return result;
    }
    
    /**
     * 依次更新期次\费用实还金额
     * 
     * @param paymentschedule
     * @param payamttype
     * @param actualpayamt
     * @return 剩余实还金额
     * @throws DataException
     */
    protected double updatePaymentschedule(BusinessObject paymentschedule,String payamttype,
    		   							   double actualpayamt) throws DataException
    {
        // Example with 100 due and 30 paid, so 70 outstanding: an amount of 100 sets paid to 100
        // and returns 30, while 50 sets paid to 80 and returns 0.
        actualpayamt = NumberTools.round(actualpayamt,2);
        String [] s = getPaymentSchdAmtAttributeName(payamttype);
        double payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(s[0])
        		-paymentschedule.getAttributeMoneyValue(s[1]),2);
        if(actualpayamt>payamttemp)
        {
            // Overpayment caps the paid attribute at the due amount rather than adding to it.
            paymentschedule.setAttribute(s[1], paymentschedule.getAttributeMoneyValue(s[0]));
            actualpayamt = NumberTools.round(actualpayamt-payamttemp,2);
        }
        else
        {
            paymentschedule.setAttribute(s[1], NumberTools.round(paymentschedule.getAttributeMoneyValue(s[1])+actualpayamt,2));
            actualpayamt = 0;
        }
        // The period is marked for update even when the amount is zero.
        paymentschedule.setObjectstatus("update");
        return NumberTools.round(actualpayamt,2);
    }

    /**
     * 取得按默认顺序扣款的计息金额
     * 
     * @param loan
     * @param actualpayamt
     * @return 按扣款顺序排列的还款金额HashMap,不足额匹配时，未还部分无关联对象
     * @throws DataException
     */
    protected HashMap<String , Double> getActualPayAmtOrderBySubject(BusinessObject loan,double actualpayamt) 
    throws DataException
    {
        // Result keyed by subject; subjects after the point where the money runs out are absent.
        HashMap<String , Double> result = new HashMap<String , Double>();
        //按扣款顺序确定
        String payorderflag = loan.getAttributeStringValue("DefaultPayOrder");
        // DefaultPayOrder "2", or LoanStatus "1", selects corpus-first order; every other case
        // settles compound interest first.
        if("1".equals(loan.getAttributeStringValue("LoanStatus")))
            payorderflag="2";
        //本金、利息、罚息、复利
        String [] payorder = null;
        if("2".equals(payorderflag))
        {
            String [] payorder1 = {"Corpus","Interest","FineInte","CompoundInte"};
            payorder=payorder1;
        }
        else
        {
            //复利、罚息、利息、本金
            String [] payorder2 = {"CompoundInte","FineInte","Interest","Corpus"};
            payorder=payorder2;
        }
        actualpayamt = NumberTools.round(actualpayamt,2);
        //按扣款顺序取每个科目应还金额,仅作为计息依据
        for(int i=0;i<payorder.length;i++)
        {
            // Example with 100 in compound-first order and 10, 20 and 50 due: those amounts are
            // taken, corpus gets the remaining 20 and the loop stops.
            double payamt = LoanTools.getPayAmt(loan,payorder[i]);
            if(actualpayamt>payamt)
            {
                result.put(payorder[i], payamt);
                actualpayamt = NumberTools.round(actualpayamt-payamt,2);
            }
            else
            {
                // When the amount exactly matches or falls short, the remainder is recorded and
                // the loop stops. Later subjects are left out, and an amount of 0 still maps the
                // first subject to 0.
                result.put(payorder[i], actualpayamt);
                break;
            }
        }
        return result;
    }
    
    /**
     * 取得按指定顺序扣款的计息金额
     * 
     * @param loan
     * @param actualpayamt
     * @param payorder
     * @return 按扣款顺序排列的还款金额HashMap,不足额匹配时，未还部分无关联对象
     * @throws DataException
     */
    protected HashMap<String , Double> getActualPayAmtCF(BusinessObject loan,double actualpayamt,String [] payorder) 
    throws DataException
    {
        // Same split as the default-order method, but with the caller's order; an empty order
        // returns an empty map.
        HashMap<String , Double> result = new HashMap<String , Double>();
        actualpayamt = NumberTools.round(actualpayamt,2);
        //按扣款顺序取每个科目应还金额,仅作为计息依据
        for(int i=0;i<payorder.length;i++)
        {
            // Example with 40 over order {Interest, Corpus} and 25 interest due: interest 25 and
            // corpus 15.
            double payamt = LoanTools.getPayAmt(loan,payorder[i]);
            if(actualpayamt>payamt)
            {
                result.put(payorder[i], payamt);
                actualpayamt = NumberTools.round(actualpayamt-payamt,2);
            }
            else
            {
                result.put(payorder[i], actualpayamt);
                break;
            }
        }
        return result;
    }
}
