/*
 * Waives fee amounts on a loan. run checks the repayment document's pay type and the loan status,
 * then spreads the document's ActualPayAmt over outstanding fees. For status 0 or 1 it uses due,
 * unfinished payment schedules and only the guarantee fee; for status 91 it uses unfinished
 * recovery-loss records, guarantee fee first and then overdue fine. Each amount taken is written
 * onto a BackBillDetail linked to its schedule. setRepayDocument1 or setRepayDocument2 then
 * subtracts those amounts from the schedule and adds them to the document's paid fields, before
 * subledger details are built and the transaction is saved. calcTransEntryData turns the
 * document's actual-paid fields into accounting variables according to loan status.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 费用免除（管理费、违约金）
 * 
 */
public class FeeReleaseScriptGuaranty extends LoanTransactionScript{

	/**
	 * Throws when no Loan is related, when the pay type is not "8", when LoanTools.getISGuaranty
	 * returns true for the business type, or when the loan status is not 0, 1 or 91. The repayment
	 * document is stamped with ActualPayDate and BillStatus "1" before those checks run, so a
	 * rejected call still leaves both attributes changed on the in-memory document.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<BusinessObject> run(BusinessObject transaction)throws Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		
		
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");	
		if(loanLists==null||loanLists.size()==0) throw new Exception("未取到交易所需Loan对象");
		// Only the first related Loan is processed; any others are ignored.
		BusinessObject loan = loanLists.get(0);
		
		
		String sLoanStatus = loan.getAttributeStringValue("LoanStatus");							/**贷款状态*/
		String sBusinessType = loan.getAttributeStringValue("BusinessType");						/**业务品种*/	
		String sOccurDate	 = transaction.getAttributeStringValue("OccurDate");					/********登记日期**********/
		String sPayType = repaydocument.getAttributeStringValue("PayType");							/**还款方式*/
		double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt");					/**还款金额*/
		repaydocument.setAttribute("ActualPayDate", sOccurDate); 
		repaydocument.setAttribute("BillStatus", "1"); 
		
		// "8" is the pay type this script accepts, and the same code is written onto every
		// BackBillDetail it creates.
		if(!"8".equals(sPayType))
			throw new Exception("还款方式不是费用免除！");
		
		if(LoanTools.getISGuaranty(sBusinessType))
			throw new Exception("不是抵押业务！");
			
		//正常贷款
		if("1".equals(sLoanStatus) || "0".equals(sLoanStatus) ){
			
			ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
			if(paymentschedules==null||paymentschedules.size()==0) throw new Exception("未取到交易所需PaymentSchedule对象");
			
			//创建还款明细
			createPaymentLogList1(loan, transaction, paymentschedules,repaydocument,actualpayamt);
			
			
		}
		else if("91".equals(sLoanStatus)){//核销贷款
			//取得追偿数据
			ArrayList<BusinessObject> recoveryLossschedules = loan.getRelativeObjects("RecoveryLoss");
			if(recoveryLossschedules==null||recoveryLossschedules.size()==0) throw new Exception("未找到追偿数据！");
			
			//创建还款明细
			createPaymentLogList2(loan, transaction, recoveryLossschedules, repaydocument, actualpayamt);
		}
		else
			throw new Exception("该交易不处理已结清的数据！请查看贷款状态:"+sLoanStatus);
			
		//生成分户账明细
		result.addAll(createSubledgerdetails(transaction));
		
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE","YES");
		
		save(transaction);
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		return result;
	}
	
	/**
	 * 正常贷款费用免除，生成还款明细列表
	 * @param business
	 * @param transaction
	 * @param paymentschedules
	 * @param repaydocument
	 * @param actualpayamt
	 * @return
	 * @throws Exception
	 */
	protected List<BusinessObject> createPaymentLogList1(
			BusinessObject business, BusinessObject transaction,
			ArrayList<BusinessObject> paymentschedules,
			BusinessObject repaydocument,double actualpayamt) throws Exception {

		// Walks the schedules in list order, and works only on those whose PayDate is on or before
		// OccurDate and whose FinishDate is empty. Dates are compared as strings, so both must use
		// one sortable format for the due test to work.
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>();
		String occurdate= transaction.getAttributeStringValue("OccurDate");
		double payGuaFee = 0;
		// Fee types in the order they are collected. getPaymentSchdAmtAttributeName maps each type
		// to two attribute names: index 0 holds the amount due and index 1 the amount already
		// paid.
		String fee[] = {"GuaFee"};	/**==========按顺序收回的费用===========**/
		
		for (BusinessObject paymentschedule : paymentschedules) {
			
			//已经到期且没有还清的
			if(paymentschedule.getAttributeStringValue("PayDate").compareTo(occurdate) <= 0 && "".equals(paymentschedule.getAttributeStringValue("FinishDate"))){ 
				
				for(int i=0;i<fee.length;i++){//按照顺序，收回费用
		
					String[] amtattributename = this.getPaymentSchdAmtAttributeName(fee[i]);
					double payamttemp = 0; 
					// Outstanding amount for this period is due minus paid, rounded to cents; for
					// example, due 50.00 and paid 20.00 give 30.00.
					payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtattributename[0])- paymentschedule.getAttributeMoneyValue(amtattributename[1]) ,2);			/******本期待回的费用*******/	
					
					//如果待回费用>0,按实收金额收回
					if (payamttemp > 0) {
						double payAmount = 0;
						
						//如果实收金额>待回费用,则全部实收,实收金额=实收金额-本期待收费用
						if (actualpayamt >= payamttemp) {
							payAmount = NumberTools.round(payamttemp,2);	//实收金额
							actualpayamt = NumberTools.round(actualpayamt - payamttemp, 2);
						}
						//如果实收金额<本期待收费用，则全部实收,实收金额=0
						else if (actualpayamt < payamttemp) {
							payAmount = NumberTools.round(actualpayamt,2);
							actualpayamt = 0.0;
						}
						
						double round = NumberTools.round(payAmount,2);
						payGuaFee += payamttemp;
						
						// Once the money has run out, payAmount is 0 and no detail is written, but
						// the remaining due schedules are still visited.
						if(round == 0) continue; /**实收金额为0，不生成还款明细*/
						/*|-------------------------------------------------------------------------------------|
						  |                            begin for 新增创建还款明细对象                            |
					      |-------------------------------------------------------------------------------------|*/
						//修改原明细对象
						BusinessObject paymentLog = null;
						// A BackBillDetail already linked to the schedule is reused rather than
						// duplicated, and it is not added to newPaymentDetailList.
						List<BusinessObject> paymentDetailList = paymentschedule.getRelativeObjects("BackBillDetail");
						if (paymentDetailList == null || paymentDetailList.isEmpty()) {
							//新增还款明细
							paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
							paymentLog.setObjectstatus("insert");
							paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
							paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
							paymentLog.setAttribute("ActualPayDate", occurdate);  /**实际还款日期*/
							paymentLog.setAttribute("LoanSerialNo", business.getId().getObjectNo()); 
							paymentLog.setAttribute("CURRENCY", business.getAttributeValue("CURRENCY")); 
							paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
							paymentLog.setAttribute("PayType", "8");                    /**费用免除*/
							// The two-way link lets setRepayDocument1 reach the schedule from the
							// detail through its PaymentSchedule relation.
							paymentLog.setRelativeObject(paymentschedule);				//设置关联对象还款计划
							paymentschedule.setRelativeObject(paymentLog);				//设置关联对象还款明细
							
							newPaymentDetailList.add(paymentLog);
						}
						else {//update
							paymentLog = paymentDetailList.get(0);
							if (paymentLog == null) {
								throw new Exception("贷款：" + business.getId().getObjectNo()+ "生成还款明细单据对象BackBillDetail失败！");
							}
						}

						// Adds this payment onto the detail's paid-amount attribute (index 1 of
						// the name pair), rounded to cents.
						paymentLog.setAttribute(amtattributename[1],NumberTools.round(paymentLog.getAttributeDoubleValue(amtattributename[1])+ payAmount,2));
						
						transaction.setRelativeObject(paymentschedule);
						transaction.setRelativeObject(paymentLog);

						// actualpayamt is only ever reduced by at most its own value or set to 0,
						// so a negative value here signals an inconsistent split.
						if(actualpayamt < 0)
							throw new DataException("金额拆分时出现的负值！贷款流水号="+business.getId().getObjectNo());
					}
				}
			}
		}
		
		//设置还款凭证（还款申请）金额
		repaydocument.setAttribute("PayCompdInteAmt", 0);
		// Every non-fee pay amount on the document is zeroed, so PayFeeAmt1 and PayAmt carry the
		// fee total.
		repaydocument.setAttribute("PayFineAmt", 0);
		repaydocument.setAttribute("PayInteAmt",0);
		repaydocument.setAttribute("PayCorpusAmt",0 );
		repaydocument.setAttribute("PayExpiationSum", 0);
		repaydocument.setAttribute("PAYGUARANTEEDMANAGE", 0);
		repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee, 2));	//管理费
		repaydocument.setAttribute("PayAmt", NumberTools.round(payGuaFee, 2));
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		repaydocument.setAttribute("ACTUALEXPIATIONSUM", 0);
		repaydocument.setAttribute("ACTUALGUARANTEEDMANAGE", 0);
		// Money left over after all fees stays on the document as BALANCE, floored at zero.
		if(actualpayamt<=0) actualpayamt = 0; 
		repaydocument.setAttribute("BALANCE",actualpayamt);
		
		// Runs after the document totals are set, and applies only the details created in this
		// call.
		setRepayDocument1(repaydocument, newPaymentDetailList, fee);//把还款明细里面的还款信息登记到还款凭证，并更新还款计划
		
		return newPaymentDetailList;

	}
	
	/**
	 * 核销贷款登记，处理还款明细列表
	 * @param business
	 * @param transaction
	 * @param recoveryLossschedules
	 * @param repaydocument
	 * @param actualpayamt
	 * @return
	 * @throws Exception
	 */
	protected List<BusinessObject> createPaymentLogList2(
			BusinessObject business, BusinessObject transaction, ArrayList<BusinessObject> recoveryLossschedules,
			BusinessObject repaydocument,double actualpayamt) throws Exception {
		
		// Uses the same split as createPaymentLogList1, but over recovery-loss records, collecting
		// GuaFee and then OverDueFine within each record. Here the remaining amount is carried
		// between steps without rounding and is rounded only when BALANCE is written.
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>();
		String occurdate= transaction.getAttributeStringValue("OccurDate");
		double payGuaFee = 0;
		double PayOverDueFine = 0;
		String loanOrder[] = {"GuaFee","OverDueFine"};	/**==========按顺序收回的费用===========**/
		for (BusinessObject lossschedule:recoveryLossschedules) {

			// A null FinishDate fails the non-empty test only through the null check, so records
			// with a null FinishDate and records with an empty one are both processed.
			if (!"".equals(lossschedule.getAttributeStringValue("FinishDate"))&& lossschedule.getAttributeStringValue("FinishDate")!= null)
				continue;// 剔除如下逻辑中已完结的数据

			for (int i = 0; i < loanOrder.length; i++) {
				if (loanOrder[i] != null&& loanOrder[i].length() != 0) {

					String[] amtAttributeName = this.getPaymentSchdAmtAttributeName(loanOrder[i]);			/**收回金额对应的属性：XXX,PayXXX*/
					double amt = NumberTools.round(lossschedule.getAttributeDoubleValue(amtAttributeName[0])- lossschedule.getAttributeDoubleValue(amtAttributeName[1]),2);
					
					// The per-type totals that later go onto the document are summed here, before
					// the amt <= 0 filter.
					if("GuaFee".equals(loanOrder[i])){payGuaFee += amt;}
					else if("OverDueFine".equals(loanOrder[i])){PayOverDueFine += amt;}
					
					if (amt <= 0) continue;
					
					double payAmount = 0.0;
					//如果实收金额>待回费用,则全部实收,实收金额=实收金额-本期待收费用
					if (actualpayamt >= amt) {
						payAmount = amt;//实收金额
						actualpayamt -= amt;
					}
					//如果实收金额<本期待收费用，则全部实收,实收金额=0
					else if (actualpayamt < amt) {
						payAmount = actualpayamt;
						actualpayamt = 0;
					}
					
					amt = payAmount;				

					if(NumberTools.round(amt, 2) == 0.0) continue;/**实收金额为0，不生成还款明细*/
					/*|-------------------------------------------------------------------------------------|
					  							创建还款明细对象
					  |-------------------------------------------------------------------------------------|*/
					//修改原明细对象
					BusinessObject paymentLog = null;
					// The first fee type creates the detail and links it to the record. The second
					// fee type finds that same detail through the record's relation and writes its
					// own paid attribute on it, so each record has a single detail.
					List<BusinessObject> paymentLogList = lossschedule.getRelativeObjects("BackBillDetail");
					if (paymentLogList == null || paymentLogList.isEmpty()) {
						//新增还款明细
						paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
						paymentLog.setObjectstatus("insert");
						// PSSerialNo carries the loan's serial number, and SEQID is fixed at "1"
						// for recovery records.
						paymentLog.setAttribute("PSSerialNo", business.getId().getObjectNo());
						paymentLog.setAttribute("SEQID", "1");
						paymentLog.setAttribute("ActualPayDate", occurdate);  /**实际还款日期*/
						paymentLog.setAttribute("LoanSerialNo", business.getId().getObjectNo()); 
						paymentLog.setAttribute("CURRENCY", business.getAttributeValue("CURRENCY")); 
						paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
						paymentLog.setAttribute("PayType", "8");                    /**费用免除*/
						paymentLog.setRelativeObject(lossschedule);				//设置关联对象追偿计划
						lossschedule.setRelativeObject(paymentLog);				//设置关联对象还款明细
						
						newPaymentDetailList.add(paymentLog);
					}
					else {//update
						paymentLog = paymentLogList.get(0);
						if (paymentLog == null) {
							throw new Exception("贷款：" + business.getId().getObjectNo()+ "生成还款明细单据对象BackBillDetail失败！");
						}
					}

					// Sets the paid attribute to this call's amount instead of adding to it, so
					// any earlier value on a reused detail is replaced.
					paymentLog.setAttribute(amtAttributeName[1], amt);
					
					transaction.setRelativeObject(paymentLog);
				}
			}
		}

		//设置还款凭证（还款申请）金额
		repaydocument.setAttribute("ActualPayDate", occurdate);
		repaydocument.setAttribute("PayCompdInteAmt", 0);
		repaydocument.setAttribute("PayFineAmt", 0);
		repaydocument.setAttribute("PayInteAmt",0);
		repaydocument.setAttribute("PayCorpusAmt",0 );
		repaydocument.setAttribute("PayExpiationSum", 0);
		repaydocument.setAttribute("PAYGUARANTEEDMANAGE", 0);
		repaydocument.setAttribute("PAYCREDERE", 0);
		repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee, 2));				//管理费
		repaydocument.setAttribute("PAYOVERDUEFINE", NumberTools.round(PayOverDueFine, 2));		//违约金
		repaydocument.setAttribute("PayAmt", NumberTools.round(payGuaFee+PayOverDueFine, 2));
		repaydocument.setAttribute("BALANCE",NumberTools.round(actualpayamt, 2));
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		
		/**核销贷款*/
		setRepayDocument2(repaydocument, newPaymentDetailList, loanOrder,transaction);//把还款明细里面的还款信息登记到还款凭证，并更新追偿计划
		
		return newPaymentDetailList;
	}
	
 
	/**
	 * 正常贷款更新还款凭证及关联的还款计划数据
	 * @param repaydocument
	 * @param paymentLogList
	 * @param order
	 * @throws DataException 
	 */
	@SuppressWarnings("unused")
	protected void setRepayDocument1(BusinessObject repaydocument,List<BusinessObject> paymentLogList,String[] order) throws DataException {

		// For each new detail, moves each fee's paid amount from the linked schedule's due
		// attribute into the document's paid attribute. For example, a detail paying 30.00 against
		// a schedule due 50.00 leaves the schedule at 20.00 and raises the document by 30.00.
		// Details without a PaymentSchedule relation are skipped.
		for (BusinessObject paymentLog : paymentLogList) {//遍历还款明细列表
			
			List<BusinessObject> logList = paymentLog.getRelativeObjects("PaymentSchedule");
			BusinessObject paymentSchedule = null;
			if(logList!=null && logList.size()>0){
				
				paymentSchedule = logList.get(0);
				
				for (int i = 0; i < order.length; i++) {
					
					
					if(order[i]!=null && order[i].length()!=0){//跳过空的费用类型
						String[] s = this.getPaymentSchdAmtAttributeName(order[i]);
						double amount = paymentLog.getAttributeDoubleValue(s[1]);//还款明细里面的金额
						//根据临时的还款金额更新还款计划
						paymentSchedule.setAttribute(s[0], NumberTools.round(paymentSchedule.getAttributeDoubleValue(s[0])-amount,2));
						// GuaFeeBase is lowered by the same amount, without rounding.
						paymentSchedule.setAttribute("GuaFeeBase", paymentSchedule.getAttributeDoubleValue("GuaFeeBase")-amount); //维护管理费基数
						
						//根据临时的还款金额更新还款申请（凭证）里面的实付金额字段
						repaydocument.setAttribute(s[1], NumberTools.round(repaydocument.getAttributeDoubleValue(s[1])+amount,2));
					}
				}
				// Both objects are marked for update only when a linked schedule was found.
				paymentSchedule.setObjectstatus("update");
				repaydocument.setObjectstatus("update");

			}
		}
	}
	
 
 

	/**
	 * 核销还款设置还款申请，更新追偿计划属性值
	 * @param repaydocument
	 * @param paymentLogList
	 * @param order
	 * @param transaction
	 * @throws DataException 
	 */
	@SuppressWarnings("unused")
	protected void setRepayDocument2(BusinessObject repaydocument,List<BusinessObject> paymentLogList,String[] order, BusinessObject transaction) throws DataException {

		// Mirrors setRepayDocument1 for recovery records. There is no empty-name check here; every
		// entry in the loanOrder passed in is non-empty.
		for (BusinessObject paymentLog : paymentLogList) {//遍历还款明细列表
			List<BusinessObject> recovyPaymentScheduleList = paymentLog.getRelativeObjects("RecoveryLoss");
			BusinessObject recovyPaymentSchedule = null;
			if(recovyPaymentScheduleList!=null && recovyPaymentScheduleList.size()>0){
				
				recovyPaymentSchedule = recovyPaymentScheduleList.get(0);
				
				for (int i = 0; i < order.length; i++) {
					
					String[] s = this.getPaymentSchdAmtAttributeName(order[i]);
					double amount = paymentLog.getAttributeDoubleValue(s[1]);//还款明细里面的金额
					//根据临时的还款金额更新追偿计划
					recovyPaymentSchedule.setAttribute(s[0], NumberTools.round(recovyPaymentSchedule.getAttributeDoubleValue(s[0])-amount,2));
					// PayOverDueFineBase is lowered by the same unrounded amount.
					recovyPaymentSchedule.setAttribute("PayOverDueFineBase", recovyPaymentSchedule.getAttributeDoubleValue("PayOverDueFineBase")-amount); //维护违约金基数 
					//根据临时的还款金额更新还款申请（凭证）里面的实付金额字段
					repaydocument.setAttribute(s[1], NumberTools.round(repaydocument.getAttributeDoubleValue(s[1])+amount,2));
				}
				repaydocument.setObjectstatus("update");
				recovyPaymentSchedule.setObjectstatus("update");
				// The recovery record is attached to the transaction at this point, while the
				// normal-loan path attaches its schedules during the split.
				transaction.setRelativeObject(recovyPaymentSchedule);
			}
		}
	}
	
	/**
	 * 按贷款状态计算会计分录数据
	 */
	protected void calcTransEntryData(BusinessObject transaction, BusinessObject repaydocument) throws Exception{


		// get(0) throws if the Loan list is empty, so the null check only catches a null first
		// element.
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);

		if (loan == null) {

			throw new DataException("未取到交易主体Loan对象!");
		}

		/********* 贷款状态 ******/
		String sLoanStatus = loan.getAttributeStringValue("LoanStatus");
		String stransCode = transaction.getAttributeStringValue("TransCode"); /**取得交易号*/

		/********* 初始化会计分录数据 ***********/
		BusinessObject calvars = new BusinessObject();
		// After initialisation these four variables are set to 0, so they exist even when the loan
		// status is neither 91 nor 0 or 1.
		initSubledgerData(calvars, stransCode);

		calvars.setAttribute("AMT1131901", 0);	 	 //委托贷款-送核销本金
		calvars.setAttribute("AMT5100109", 0);	 	 //保证金收入-风险保证金收回计提/使用
		calvars.setAttribute("AMT5100114", 0);	 	 //保证金收入-风险准备金减少
		calvars.setAttribute("AMT1132001", 0);	 	 //暂收款-核销贷款还款

		
		/*核销贷款还款*/
		if("91".equals(sLoanStatus)){		
			// Both variables receive ActualOverDueFine + ActualPayFeeAmt1 + ActualCredere; for
			// example, 30 + 50 + 0 puts 80 into each.
			calvars.setAttribute("AMT5100114", repaydocument.getAttributeDoubleValue("ActualOverDueFine")+repaydocument.getAttributeDoubleValue("ActualPayFeeAmt1")+repaydocument.getAttributeDoubleValue("ActualCredere"));	//金额
			calvars.setAttribute("AMT1132001", repaydocument.getAttributeDoubleValue("ActualOverDueFine")+repaydocument.getAttributeDoubleValue("ActualPayFeeAmt1")+repaydocument.getAttributeDoubleValue("ActualCredere"));	 	 //暂收款-核销贷款还款
		}
		/*正常贷款还款*/
		else if("1".equals(sLoanStatus)||"0".equals(sLoanStatus)){
			// For normal loans, both variables carry only the actual guarantee-fee amount.
			calvars.setAttribute("AMT1131901", repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT1"));	 	 //委托贷款-送核销本金
			calvars.setAttribute("AMT5100109", repaydocument.getAttributeDoubleValue("ACTUALPAYFEEAMT1"));	 	 //保证金收入-风险保证金收回计提/使用
		}
		
		transaction.setRelativeObject("CalVariables",calvars);

	
	}
}
