/*
 * Settles a loan repayment for a guarantor company by splitting the repayment document's actual
 * paid amount over the loan's due PaymentSchedule periods in a fixed order and recording each
 * period's payment in a linked BackBillDetail. runGuaranty checks the pay type and loan state,
 * then dispatches on the loan's RepaysplitMethod to one of two split routines. For batch type "12"
 * it may also recompute penalty interest. It then builds entry variables and subledger details and
 * saves. Both split routines keep running category totals, may add an extra pay-type-3 schedule
 * and detail for an advance repayment, and end in setRepayDocument. That method folds each
 * detail's amounts into its schedule and the document and sets finish dates and statuses.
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
 * 方法名：还款（担保公司）
 * 组件：
 * 功能：按定义的顺序，拆分其它费用及本金利息，用来收回欠款，存放在【BACKBILLDETAIL】明细和【BUSINESSDOCUMENT】汇总
 * 业务数据生成：
 * 【PAYMENTSCHEDULE】新记录(RelativeObject)
 * 【BACKBILLDETAIL】新记录(RelativeObject)
 * 主体及其它相关业务数据更新：
 * 【TRANSACTION】RELATIVESERIALNO 
 * 【PAYMENTSCHEDULE】余额(FINISHDATE和状态)
 * 【BACKBILLDETAIL】实际还款金额
 * 子类可修改的核心方法：实际还款金额拆分，createPaymentLogList()
 */

public class PaymentScriptGuaranty extends LoanTransactionScript{
	
	/**
	 * Entry point of the script; the whole guarantor flow runs through runGuaranty.
	 */
	public ArrayList<BusinessObject> run(BusinessObject transaction)throws Exception{
		return runGuaranty(transaction);
	}
	
	/**
	 * 说明：担保公司还款时的程序控制
	 */
	public ArrayList<BusinessObject> runGuaranty(BusinessObject transaction) throws Exception {
		//输出结果集
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		
		//取传入的对象
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		// Only the first related Loan is used. A null or empty list aborts before the document's
		// pay date and bill status are set.
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
		if (loanLists == null||loanLists.size() == 0)
			throw new Exception("未取到交易所需Loan对象");
		BusinessObject loan = loanLists.get(0);
		String sOccurDate = transaction.getAttributeStringValue("TransDate"); //发生日
		String sPayType = repaydocument.getAttributeStringValue("PayType"); //还款类型
		// These two attributes are set on the in-memory document before the pay-type validation
		// below, so they stay changed on the object even if validation then throws.
		repaydocument.setAttribute("ActualPayDate", sOccurDate);
		repaydocument.setAttribute("BillStatus", "1");
		// actualpayamt is the pool that the split routines use up in order. Whatever is left,
		// clamped at zero, ends up as the document's BALANCE.
		double actualpayamt = repaydocument.getAttributeMoneyValue("ActualPayAmt"); //实际缴款金额
		
		// 支持多个还款计划 取得贷款及还款计划
		ArrayList<BusinessObject> paymentschedules = loan.getRelativeObjects("PaymentSchedule");
		if (paymentschedules == null||paymentschedules.size() == 0)
			throw new Exception("未取到交易所需PaymentSchedule对象");
		
		// Pay types "11" and "3" must pass LoanTools.validityCheck first. Each listed result code
		// maps to its own error message, and any other result lets the split go ahead.
		if("11".equals(sPayType)||"3".equals(sPayType)){//包括手动还款 和 提前还款
			// The result is only compared with "1", "2", "5", "6", "8" and "9". Other returned
			// codes are not treated as errors here.
			String res=LoanTools.validityCheck(loan,sOccurDate,sPayType);
			if("1".equals(res))
				throw new Exception("贷款："+loan.getId().getObjectNo()+"贷款处理日期与发生日不一致！");
			if("2".equals(res))
				throw new Exception("贷款："+loan.getId().getObjectNo()+"状态不是正常或者逾期，不能进行还款！");
			if("5".equals(res))
				throw new Exception("贷款："+loan.getId().getObjectNo()+"已到最后一期,不能发起提前还款！");
			if("6".equals(res))
				throw new Exception("贷款："+loan.getId().getObjectNo()+"至当日"+sOccurDate+"没有欠款不能发起手动还款！");
			if("8".equals(res))
				throw new Exception("借据："+loan.getId().getObjectNo()+"未到起息日，不能进行提前还款！");
			if("9".equals(res))
				throw new Exception("借据："+loan.getId().getObjectNo()+"逾期天数大于等于代偿需要天数，不允许手动还款！");
			//根据还款类型的不同进行还款金额的拆分和还款明细的生成以及还款单据的还款反映
			createPaymentLogList(loan,transaction,paymentschedules,repaydocument,sOccurDate,actualpayamt,sPayType);
		}else{
			// Any pay type other than "11", "3" or "12" is rejected here. Type "12" is split
			// without the validity check.
			if(!sPayType.equals("12"))
				throw new Exception("此交易只处理，手动还款、提前还款及批量自动代扣！请查看还款单据的还款类型！"+sPayType);
			//根据还款类型的不同进行还款金额的拆分和还款明细的生成以及还款单据的还款反映
			createPaymentLogList(loan,transaction,paymentschedules,repaydocument,sOccurDate,actualpayamt,sPayType);
			// After a batch split the loan's BatchStatus is reset to "0" on the in-memory loan,
			// before save.
			loan.setAttribute("BatchStatus", "0");
		}
		
		if(sPayType.equals("12")){
        	// Penalty interest is recomputed only for batch type "12" when the transaction's
        	// ISFinishDeduct is "2". Any other value adds nothing to the result list.
        	if("2".equals(transaction.getAttributeStringValue("ISFinishDeduct"))){//完全代扣罚息方式:2、已还款日至当前日  1、已逾期天数至当前日
        		String caldate=  transaction.getAttributeStringValue("TransDate");
        		String sDeductBeginDate=loan.getAttributeStringValue("DeductBeginDate");
        		// With no DeductBeginDate, counting starts from the transaction date itself, so
        		// only the loan's OverDueDays drives the total.
        		if(sDeductBeginDate==null|| "".equals(sDeductBeginDate))
        			sDeductBeginDate=  transaction.getAttributeStringValue("TransDate");
        		
        		// Worked example: DeductBeginDate 10 days before TransDate and OverDueDays 5 give
        		// allOverdueDays 15. With CrederebeginDays 12, days is 3, so caldate is shifted by
        		// -3 through DateTools.getRelativeDate.
        		int allOverdueDays=DateTools.getDays(sDeductBeginDate, caldate) + loan.getAttributeIntValue("OverDueDays");
        		int beginDays=loan.getAttributeIntValue("CrederebeginDays");
        		int days=allOverdueDays-beginDays;
        		// When days is zero or negative, the penalty date stays at TransDate.
        		if(days>0)
        			caldate=DateTools.getRelativeDate(caldate, "010", -days);
				//重新计算罚息
        		result.addAll(InterestTools.getFineInterestGuaranty(transaction,paymentschedules,caldate,sPayType,"0"));
        	}
        }
		
		// 生成分录数据
		calcTransEntryData(transaction,repaydocument);
		
		// Subledger details are appended after any penalty results. The combined list is attached
		// to the transaction before save.
		result.addAll(createSubledgerdetails(transaction));
		transaction.setRelativeObjects(result);
		// The balance-update marker is set on the loan before save so that it travels with the
		// saved objects.
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		save(transaction);
		
		// The loan number is written to the transaction's RELATIVESERIALNO after save has
		// returned.
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
		return result;
	}
	
	/**
	 * 方法名：还款（担保公司）
	 * 
	 * 功能 ：按定义的顺序，拆分其它费用及本金利息，用来收回欠款，存放在【BACKBILLDETAIL】明细和【BUSINESSDOCUMENT】汇总
	 * 参数：
	 *             loan：借据
	 *             transaction:发生的交易(交易的肯存放所有的交易有关信息如：发生日和交易码等)
	 *             paymentschedules：(类型：应收表)
	 *             repaydocument:还款单据
	 *             occurDate：发生日
	 *             actualpayamt：实际缴款金额
	 *             sPayType：还款类型
	 */
	protected List<BusinessObject> createPaymentLogList(BusinessObject loan,BusinessObject transaction,
			ArrayList<BusinessObject> paymentschedules,BusinessObject repaydocument,String occurDate,
			double actualpayamt,String sPayType)throws Exception
	{
		// "020" selects the principal-first split in createPaymentLogList1, and "010" the
		// fees-first split in createPaymentLogList2. Any other code throws and names the loan's
		// SerialNo.
		String splitMethod = loan.getAttributeStringValue("RepaysplitMethod"); // 还款金额的拆分方式
		if (splitMethod.equals("020"))
			return createPaymentLogList1(loan,transaction,paymentschedules,repaydocument,occurDate,
					actualpayamt,sPayType);
		else if(splitMethod.equals("010"))
			return createPaymentLogList2(loan,transaction,paymentschedules,repaydocument,occurDate,
					actualpayamt,sPayType);
		else throw new Exception("借据："+loan.getAttributeStringValue("SerialNo")+"错误的定义拆分代码!");
	}


	/**
	 * 方法名：按本金、利息、罚息、担保费顺序依次还款。(手动还款、提前还款、批量自动代扣)
	 */
	protected List<BusinessObject> createPaymentLogList1(BusinessObject loan,BusinessObject transaction,
			ArrayList<BusinessObject> paymentschedules,BusinessObject repaydocument,String occurDate,
			double actualpayamt,String sPayType)throws Exception
	{
		// Holds only BackBillDetail objects created in this call. A detail reused from a schedule
		// is updated but not added here, so setRepayDocument never sees it.
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>(); // 新生成的还款明细记录
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		String stransCode = transaction.getAttributeStringValue("transCode");
		// 分别记录每笔费用的支付情况
		double payGuaFee = 0.0;// 担保公司担保费已还费用--汇总
		double payFineInte = 0.0;// 罚息已还费用--汇总
		double payInterest = 0.0;// 利息已还费用
		double payCorpus = 0.0;// 本金已还本金--汇总

		//2045
		double prepayaheadfee = 0;	//提前还款违约金
		double prepayinterest = 0; //提前还款利息
		double prepaycorpusamt = 0;//提前还款本金
		
		// 申贷档产品还款拆分顺序
		String[] allOrder = { "GuaFee","","","","","","","FineInte","Interest","Corpus",};
		//拆分顺序：本金、利息、罚息、担保费
		String[] fee={ "Corpus","Interest","FineInte","GuaFee"};
		// Categories form the outer loop and periods the inner one, so every period's principal is
		// paid before any interest. Two periods each owing 100 principal and 10 interest, paid
		// with 150, give 100 and 50 principal and no interest.
		for(int i = 0; i < fee.length; i++){
			for (BusinessObject paymentschedule : paymentschedules) { // 每期计划
				// Only schedules whose PAYTYPE is "1" or "3" take part.
				if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")) && 
						!"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
					continue; // 不是还款的计划不做冲还款处理
				// Due dates are compared as strings against the loan's BusinessDate, not against
				// the transaction date. This is only correct while both use the same fixed-width
				// format.
				if (paymentschedule.getAttributeStringValue("PayDate").compareTo(businessdate) > 0)
					continue;// 未到还款日的不做还款处理
				// Any non-empty FinishDate excludes the schedule.
				if (!"".equals(paymentschedule.getAttributeStringValue("FinishDate")))
					continue; // 完全结清的还款计划不拆
				// Batch type "12" only touches schedules in status "030". Manual and advance types
				// take any status.
				if((sPayType.equals("12")&& !"030".equals(paymentschedule.getAttributeStringValue("Status"))))
					continue;// 批量代扣只处理状态为030的应收


				// The returned pair is used as [0] the due-amount attribute and [1] the
				// paid-amount attribute of the category.
				String[] amtattributename = getPaymentSchdAmtAttributeName(fee[i]);
				double payamttemp = 0.0;
				// Outstanding = due minus already paid, rounded to cents. Zero or overpaid periods
				// are skipped.
				payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtattributename[0])
						- paymentschedule.getAttributeMoneyValue(amtattributename[1]),2);
				if (payamttemp <= 0 )
					continue;
				double paidAmt = 0.0;
				// Worked example: pool 150, outstanding 100 gives paidAmt 100 and a pool of 50. A
				// next outstanding of 80 then gives paidAmt 50 and an empty pool.
				if (actualpayamt >= payamttemp) {
					paidAmt = NumberTools.round(payamttemp,2);
					actualpayamt = NumberTools.round(actualpayamt - payamttemp,2);
				} else if (actualpayamt < payamttemp) { // 还款额不足
					paidAmt = NumberTools.round(actualpayamt,2);
					actualpayamt = 0;
				}

				if("Corpus".equals(fee[i]))
						payCorpus += payamttemp;
				else if("Interest".equals(fee[i]))
						payInterest += payamttemp;
				else if("FineInte".equals(fee[i]))
						payFineInte += payamttemp;
				else if("GuaFee".equals(fee[i]))
						payGuaFee += payamttemp;
					
				// Once the pool is empty, each later period pays 0 and is skipped here. The totals
				// above have still grown by its outstanding amount.
				if (NumberTools.round(paidAmt,2)  == 0)
					continue;// 本期实际还款为0不处理
				BusinessObject paymentLog = null;
				// A schedule that already carries a BackBillDetail reuses the first one. Otherwise
				// a new detail is created, so one detail collects all categories for a period.
				List<BusinessObject> paymentDetailList = (List<BusinessObject>) paymentschedule
						.getRelativeObjects("BackBillDetail");
				if (paymentDetailList != null&& !paymentDetailList.isEmpty()) {
					if (newPaymentDetailList.get(0) != null)
						paymentLog = paymentDetailList.get(0);
					else
						throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
				} else {
					// A new detail is tagged with the schedule serial, period, due date, loan,
					// currency and document serial, and with PayType "1".
					paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
					paymentLog.setObjectstatus("insert");
					paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
					paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
					paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
					paymentLog.setAttribute("ActualPayDate", businessdate);
					paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
					paymentLog.setAttribute("CURRENCY",loan.getAttributeValue("CURRENCY"));
					paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
					paymentLog.setAttribute("PayType","1");

					// The two-way link lets setRepayDocument find the schedule through the
					// detail's "PaymentSchedule" relatives.
					paymentLog.setRelativeObject(paymentschedule);
					paymentschedule.setRelativeObject(paymentLog);
					newPaymentDetailList.add(paymentLog);
				}
				// The paid amount is added to the detail's paid attribute, not to the schedule's.
				// setRepayDocument adds detail amounts onto the schedule later.
				paymentLog.setAttribute(amtattributename[1], NumberTools.round(paymentLog.getAttributeDoubleValue(amtattributename[1])+ paidAmt,2));// 加到已还款上

				// 更新的应收计划和还款明细对象放入每条交易的对象列表中
				transaction.setRelativeObject(paymentschedule);
				// The transaction's relatives carry every touched schedule and detail to the later
				// save.
				transaction.setRelativeObject(paymentLog);
				if (actualpayamt < 0)
					throw new DataException("金额拆分时出现的负值！贷款流水号="+ loan.getId().getObjectNo());

			}
		}
		
		/*将应收表状态 030===>020 */
		for (BusinessObject paymentschedule : paymentschedules) { // 每期计划
			// After the split, every schedule still in status "030" moves to "020", whether it was
			// paid or not. This happens before setRepayDocument can set a final status.
			if("030".equals(paymentschedule.getAttributeStringValue("Status")))
				paymentschedule.setAttribute("Status", "020");
		}
		
		//产生提前还款的应收记录
		if("3".equals(repaydocument.getAttributeStringValue("PAYTYPE"))&&"2045".equals(stransCode)&&
				occurDate.compareTo(loan.getAttributeStringValue("MATURITYDATE"))<0){
		// 得到违约金，得到本金利息(提前还款时)
		String prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");//提前还款类型
		// This block runs only for document PAYTYPE "3", transCode "2045" and an occur date before
		// MATURITYDATE. An empty AdvancePayMethod defaults to "10" locally and on the document.
		if("".equals(prepaytype)||prepaytype==null){
			prepaytype="10";
			repaydocument.setAttribute("AdvancePayMethod", "10");//未设置默认为全额结清
		}
		//取还款单据中提前还款类型得知此单据为自动初始化哪个Term
		String termID="";
		// "10" selects term PRE0001 and every other method PRE0002.
		// Term.initBusinessobjectWithTerm then fills the document from that term.
		if ("10".equals(prepaytype))
			termID = "PRE0001"; // 全额提前还款
		else
			termID = "PRE0002"; // 部分提前之类型
		Term.initBusinessobjectWithTerm(termID,repaydocument);
		//往账款回收BusinessDocument对象中准备相应的字段信息
		String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");//金额类型
		// The default amount type is written only to the document; this method does not read it
		// again.
		if("".equals(amttype)||amttype==null)
			repaydocument.setAttribute("ActualPayAmtType", "Corpus");
		// The balance comes from LoanTools.getGuaNormalBalance. It is stored on the loan before
		// the InterestTools calls that receive the loan.
		double normalbalance=LoanTools.getGuaNormalBalance(loan, occurDate);//正常本金余额
		loan.setAttribute("NormalBalance", normalbalance);
		
		// Only the full-settlement type "10" sets advance principal here. Any other type leaves it
		// at 0 in this routine.
		if(prepaytype.equals("10"))
			prepaycorpusamt=normalbalance;
		
		//违约金
		HashMap<String,Double> aheadfeeValues = new HashMap<String,Double>();
		aheadfeeValues=InterestTools.getAheadFineInterest(loan);
		// The early-repayment fee is read from key "Mtg1040" of the returned map and rounded to
		// cents.
		prepayaheadfee=NumberTools.round(StringTools.getDouble(aheadfeeValues,"Mtg1040"),2);//提前还款违约金
		
		//利息
		prepayinterest=InterestTools.getPreGuaInteFee(loan, occurDate);
		
		// When the next pay date is the maturity date, the fee is dropped and interest becomes one
		// month of the loan's yearly percentage rate. BusinessSum 120000 at LoanRate 6 gives
		// 120000*6*0.01/12 = 600.00.
		if (loan.getAttributeStringValue("NEXTPAYDATE").equals(
				loan.getAttributeStringValue("MATURITYDATE"))) {
			// 下一还款日即到期日时不收违约金，利息按一个月计
			prepayaheadfee = 0;
		
			prepayinterest = NumberTools.round(
					loan.getAttributeDoubleValue("BusinessSum")
							* loan.getAttributeDoubleValue("LoanRate") * 0.01
							/ 12, 2);
		}
				

		prepaycorpusamt = NumberTools.round(prepaycorpusamt, 2);
		prepayinterest = NumberTools.round(prepayinterest, 2);

		// The pool is reduced by fee, principal and interest without a negative check. Pool 1000
		// minus 20 fee, 900 principal and 50 interest leaves 30, and a negative result is clamped
		// only when BALANCE is written.
		actualpayamt = NumberTools.round(actualpayamt - prepayaheadfee
				- prepaycorpusamt - prepayinterest
				, 2); 

		// The fee is not added to these category totals. It reaches the document through
		// PayExpiationSum and PayAmt.
		payInterest += NumberTools.round(prepayinterest, 2);
		payCorpus += NumberTools.round(prepaycorpusamt, 2); 

		// 创建新的应收（提前还款）
		BusinessObject paymentschedule = BusinessObject
				.createBusinessobject("PaymentSchedule");
		// The advance schedule takes the period after the loan's Sterm.
		int sterm = loan.getAttributeIntValue("Sterm") + 1;
		paymentschedule.setAttribute("ObjectType", loan.getId()
				.getObjectType());
		paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
		paymentschedule.setAttribute("SeqID", sterm); // 期次
		paymentschedule.setAttribute("PayType", "3"); // 应收类型
		// InteDate and PayDate come from SystemConfig.getBusinessDate. FINISHDATE below uses the
		// loan's BusinessDate instead.
		paymentschedule.setAttribute("InteDate", SystemConfig.getBusinessDate()); // 计息日
		paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate()); // 应收日
		paymentschedule.setAttribute("PayCorpusAmt", prepaycorpusamt);
		paymentschedule.setAttribute("PayInteAmt", prepayinterest);
		paymentschedule.setAttribute("CorpusBalance", 0);
		// The schedule is created already finished, and its CorpusBalance is 0.
		paymentschedule.setAttribute("FINISHDATE", businessdate);

		String nextPayDate = loan.getAttributeStringValue("NextPaydate");
		// Remark layout: a fixed prefix, the transaction number and the loan's next pay date,
		// separated by "@".
		paymentschedule.setAttribute("Remark", "提前还款@"+ transaction.getId().getObjectNo() + "@" + nextPayDate);

		// 设置计算日志
		StringBuffer sb = new StringBuffer();
		sb.append("RepaymentType="+ loan.getAttributeStringValue("RepaymentMethod")+ ";");
		sb.append("LoanRate=" + loan.getAttributeRateValue("LoanRate") + ";");
		// The per-day rate is scaled by 1000 and rounded to 7 places. It is kept only as text in
		// CalLog.
		sb.append("PerDiemInterestRate="+ NumberTools.round(InterestTools.getPerDiemInterestRate("01",
				loan.getAttributeRateValue("LoanRate"), loan.getAttributeIntValue("BaseDays")) * 1000, 7)
						+ ";");

		paymentschedule.setAttribute("CalLog", sb.toString());

		paymentschedule.setObjectstatus("insert");

		// The new schedule is attached to the loan here and to the transaction further below.
		loan.setRelativeObject(paymentschedule);

		// 创建新的还款明细 (提前还款)
		BusinessObject paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
		paymentLog.setObjectstatus("insert");
		paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo()); // /应收流水号--pk
		paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo()); // 账款回收流水号--pk
		paymentLog.setAttribute("SEQID", sterm);
		paymentLog.setAttribute("PayDate", paymentschedule.getAttributeStringValue("PayDate"));//应收日-pk
		// Unlike regular details, this one takes the occur date as ActualPayDate.
		paymentLog.setAttribute("ActualPayDate", occurDate);
		paymentLog.setAttribute("ACTUALPAYCORPUSAMT", prepaycorpusamt);
		paymentLog.setAttribute("ACTUALPAYINTEAMT", prepayinterest);
		paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
		// ACTUALEXPIATIONSUM is not one of allOrder's categories, so setRepayDocument leaves it
		// off the schedule. The document gets it directly further below.
		paymentLog.setAttribute("ACTUALEXPIATIONSUM", prepayaheadfee);
		paymentLog.setAttribute("PayType", "3");
		paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
		paymentLog.setRelativeObject(paymentschedule);
		paymentschedule.setRelativeObject(paymentLog);

		newPaymentDetailList.add(paymentLog);
		// Three flags on the loan are set to "1" when an advance repayment is recorded.
		loan.setAttribute("UpdatePmtSchdFlag", "1");
		loan.setAttribute("INOFFFLAG", "1");
		loan.setAttribute("UpdateFeePmtSchdFlag", "1");
		transaction.setRelativeObject(paymentschedule);
		transaction.setRelativeObject(paymentLog);
		}
		
		// Document totals come from the category totals. PayAmt is their sum plus the
		// early-repayment fee: 900 principal, 50 interest and 20 fee give PayAmt 970.
		repaydocument.setAttribute("PayCorpusAmt", NumberTools.round(payCorpus,2)); // 累计本金
		repaydocument.setAttribute("PayInteAmt", NumberTools.round(payInterest,2)); // 累计利息
		repaydocument.setAttribute("PayFineAmt", NumberTools.round(payFineInte,2)); // 累计罚息
		repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee,2)); // 累计担保公司担保费已还费用
		repaydocument.setAttribute("PayExpiationSum", NumberTools.round(prepayaheadfee,2)); // 累计提前还款违约金
		repaydocument.setAttribute("PayAmt", NumberTools.round(payCorpus + payInterest + payFineInte+ payGuaFee+ prepayaheadfee,2)); // 累计支付款项
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		repaydocument.setAttribute("ACTUALEXPIATIONSUM", NumberTools.round(prepayaheadfee,2));
		// A negative remaining pool is stored as BALANCE 0.
		if (actualpayamt <= 0)
			actualpayamt = 0;
		repaydocument.setAttribute("BALANCE", actualpayamt);
		
		// setRepayDocument runs last. The document's ActualPay fields therefore come from the
		// details created in this call, while the Pay totals above come from outstanding amounts.
		setRepayDocument(repaydocument, newPaymentDetailList, allOrder,
				businessdate);
		return newPaymentDetailList;
	
		
	}
	
	/**
	 * 将还款明细中的实还金额累加到对应的应收计划和还款单据上，并更新应收计划的结清日期和状态
	 */
	protected void setRepayDocument(BusinessObject repaydocument, List<BusinessObject> paymentLogList, String[] order,
			String businessDate) throws DataException
	{
		// Each detail is processed independently, and a schedule linked to several details is
		// updated once per detail.
		for (BusinessObject paymentLog : paymentLogList) {
			List<BusinessObject> logList = paymentLog.getRelativeObjects("PaymentSchedule");
			BusinessObject paymentSchedule = null;
			// Details without a linked schedule are skipped entirely, including their document
			// amounts.
			if (logList == null || logList.size() <= 0)
				continue;
			paymentSchedule = logList.get(0);
			// For each non-empty category, the detail's paid amount is added to the schedule's
			// same attribute. A schedule already paid 20 plus a detail of 30 becomes 50.
			for (int i = 0; i < order.length; i++) {
				if (order[i] == null || order[i].length() == 0)
					continue;
				String[] s = getPaymentSchdAmtAttributeName(order[i]);
				double amount = paymentLog.getAttributeDoubleValue(s[1]);
				paymentSchedule.setAttribute(s[1], NumberTools.round(paymentSchedule.getAttributeDoubleValue(s[1]) + amount, 2));
				// 还款单据上对应的实还字段
				if ("Corpus".equals(order[i]))
					s[1] = "ActualPayCorpusAmt";
				else if ("Interest".equals(order[i]))
					s[1] = "ActualPayInteAmt";
				else if ("FineInte".equals(order[i]))
					s[1] = "ActualFineAmt";
				else if ("GuaFee".equals(order[i]))
					s[1] = "ActualPayFeeAmt1";
				repaydocument.setAttribute(s[1], NumberTools.round(repaydocument.getAttributeDoubleValue(s[1]) + amount, 2));
			}
			// 本息罚费全部还清
			if (NumberTools.round(paymentSchedule.getAttributeDoubleValue("PayCorpusAmt")
					- paymentSchedule.getAttributeDoubleValue("ActualPayCorpusAmt")
					+ paymentSchedule.getAttributeDoubleValue("PayInteAmt")
					- paymentSchedule.getAttributeDoubleValue("ActualPayInteAmt")
					+ paymentSchedule.getAttributeDoubleValue("PayFineAmt")
					- paymentSchedule.getAttributeDoubleValue("ActualFineAmt")
					+ paymentSchedule.getAttributeDoubleValue("PayFeeAmt1")
					- paymentSchedule.getAttributeDoubleValue("ActualPayFeeAmt1"), 2) == 0) {
				// Reached when outstanding principal, interest, fine and fee1 together round to
				// zero; MonthFee and compound interest are not in this test. Types "12" and "11"
				// give status "010". Type "3" gives "010", or "050" for an advance schedule. Other
				// document types keep the status.
				paymentSchedule.setAttribute("FinishDate", businessDate);
				if (repaydocument.getAttributeStringValue("PayType").equals("12")
						|| repaydocument.getAttributeStringValue("PayType").equals("11")) {
					paymentSchedule.setAttribute("Status", "010");
				} else if (repaydocument.getAttributeStringValue("PayType").equals("3")) {
					paymentSchedule.setAttribute("Status", "010");
					if (paymentSchedule.getAttributeStringValue("PayType").equals("3"))
						paymentSchedule.setAttribute("Status", "050");
				}
			}
			// 本息已还清，罚息或担保费未还清
			if (NumberTools.round(paymentSchedule.getAttributeDoubleValue("PayCorpusAmt")
					- paymentSchedule.getAttributeDoubleValue("ActualPayCorpusAmt")
					+ paymentSchedule.getAttributeDoubleValue("PayInteAmt")
					- paymentSchedule.getAttributeDoubleValue("ActualPayInteAmt"), 2) == 0
					&& NumberTools.round(paymentSchedule.getAttributeDoubleValue("PayFineAmt")
					- paymentSchedule.getAttributeDoubleValue("ActualFineAmt")
					+ paymentSchedule.getAttributeDoubleValue("PayFeeAmt1")
					- paymentSchedule.getAttributeDoubleValue("ActualPayFeeAmt1"), 2) > 0) {
				// Principal and interest are cleared but fine or fee1 is still owed, so the status
				// becomes "025" and FinishDate stays empty.
				paymentSchedule.setAttribute("Status", "025");
			}
			// Each linked schedule, and the document, is marked for update on every pass.
			paymentSchedule.setObjectstatus("update");
			repaydocument.setObjectstatus("update");
		}
	}
	
	/**
	 * 准备分录所需的计算变量
	 */
	protected void calcTransEntryData(BusinessObject transaction, BusinessObject repaydocument) throws Exception
	{
		// Only the first related Loan is read.
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		if (loan == null)
			throw new DataException("未取到交易主体Loan对象!");
		BusinessObject calvars = new BusinessObject();
		String stransCode = transaction.getAttributeStringValue("TransCode");
		// Trans code "2036" needs no entry variables and returns with nothing attached.
		if ("2036".equals(stransCode))
			return;
		if ("2045".equals(stransCode)) {
			// For "2045", initSubledgerData prepares calvars for the code. The early-repayment fee
			// is then placed in AMT1131905 and attached as "CalVariables".
			initSubledgerData(calvars, stransCode);
			calvars.setAttribute("AMT1131905", repaydocument.getAttributeDoubleValue("ACTUALEXPIATIONSUM"));
			transaction.setRelativeObject("CalVariables", calvars);
			return;
		}
		// Any trans code other than "2036" and "2045" stops the posting here.
		throw new Exception("未定义的分录交易分录模板！");
	}
	
	/**
	 * 方法名：还款（实还金额、实还罚息、实还提前还款违约金全部封装到明细单据对象中）
	 * 
	 * 功能 ：先按担保费、月服务费顺序还款，再按复利、罚息、利息、本金顺序拆分
	 * 参数：
	 *             loan：借据
	 *             transaction:发生的交易(交易的肯存放所有的交易有关信息如：发生日和交易码等)
	 *             paymentschedules：(类型：应收表)
	 *             repaydocument:还款单据
	 *             occurDate：发生日
	 *             actualpayamt：实际缴款金额
	 *             sPayType：还款类型
	 */
	private List<BusinessObject> createPaymentLogList2(BusinessObject loan,BusinessObject transaction,
			ArrayList<BusinessObject> paymentschedules,BusinessObject repaydocument,String occurDate,
			double actualpayamt,String sPayType)throws Exception
	{
		List<BusinessObject> newPaymentDetailList = new ArrayList<BusinessObject>(); // 新生成的还款明细记录
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		String stransCode = transaction.getAttributeStringValue("transCode");
		// The guarantee fee already paid on the loan is only used below to compute the document's
		// PayCountAmt.
		double payCount = loan.getAttributeDoubleValue("PMTGUEFEE"); //已付担保费
		
		
		// 分别记录每笔费用的支付情况
		double payGuaFee = 0.0;// 担保公司担保费已还费用--汇总
		double monthFee = 0.0; //月还服务费
		
		double payCompoundInte = 0.0;// 复利已还利息
		double payFineInte = 0.0;// 罚息已还费用--汇总
		double payInterest = 0.0;// 利息已还费用
		double payCorpus = 0.0;// 本金已还本金--汇总

		//2041
		double prepayaheadfee = 0;	//提前还款处罚金额
		double prepaymange = 0; //提前还款管理费
		double prepayguefee = 0; //提前还款担保费
		double prepayinterest = 0; //提前还款利息
		double prepaycorpusamt = 0;//提前还款本金
		
		// 申贷档产品还款拆分顺序
		String[] allOrder = { "GuaFee","MonthFee","","","","","CompoundInte","FineInte","Interest","Corpus",};
		//1.担保费，2.月付服务费顺序还款
		String[] fee={"GuaFee","MonthFee"};
		// Fees are paid first, across all eligible periods: all GuaFee, then all MonthFee. The
		// eligibility rules are the same as in the principal-first routine.
		for(int i = 0; i < fee.length; i++){
			for (BusinessObject paymentschedule : paymentschedules) { // 每期计划
				if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")) && 
						!"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
					continue; // 不是还款的计划不做冲还款处理
				if (paymentschedule.getAttributeStringValue("PayDate").compareTo(businessdate) > 0)
					continue;// 未到还款日的不做还款处理
				if (!"".equals(paymentschedule.getAttributeStringValue("FinishDate")))
					continue; // 完全结清的还款计划不拆
				if((sPayType.equals("12")&& !"030".equals(paymentschedule.getAttributeStringValue("Status"))))
					continue;// 批量代扣只处理状态为030的应收


				String[] amtattributename = getPaymentSchdAmtAttributeName(fee[i]);
				double payamttemp = 0.0;
				payamttemp = NumberTools.round(paymentschedule.getAttributeMoneyValue(amtattributename[0])
						- paymentschedule.getAttributeMoneyValue(amtattributename[1]),2);
				if (payamttemp <= 0 )
					continue;
				double paidAmt = 0.0;
				if (actualpayamt >= payamttemp) {
					paidAmt = NumberTools.round(payamttemp,2);
					actualpayamt = NumberTools.round(actualpayamt - payamttemp,2);
				} else if (actualpayamt < payamttemp) { // 还款额不足
					paidAmt = NumberTools.round(actualpayamt,2);
					actualpayamt = 0;
				}

				// Totals are chosen by loop index, 0 for GuaFee and 1 for MonthFee. Like the first
				// routine, they add the outstanding amount rather than the paid amount.
				if(i==0)
						payGuaFee += payamttemp;
				else if(i==1)
						monthFee += payamttemp;
					
				if (NumberTools.round(paidAmt,2)  == 0)
					continue;// 本期实际还款为0不处理
				BusinessObject paymentLog = null;
				List<BusinessObject> paymentDetailList = (List<BusinessObject>) paymentschedule
						.getRelativeObjects("BackBillDetail");
				if (paymentDetailList != null&& !paymentDetailList.isEmpty()) {
					if (newPaymentDetailList.get(0) != null)
						paymentLog = paymentDetailList.get(0);
					else
						throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
				} else {
					paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
					paymentLog.setObjectstatus("insert");
					paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
					paymentLog.setAttribute("SEQID", paymentschedule.getAttributeValue("SEQID"));
					paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
					paymentLog.setAttribute("ActualPayDate", businessdate);
					paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
					paymentLog.setAttribute("CURRENCY",loan.getAttributeValue("CURRENCY"));
					paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
					paymentLog.setAttribute("PayType","1");
					paymentLog.setRelativeObject(paymentschedule);
					paymentschedule.setRelativeObject(paymentLog);
					newPaymentDetailList.add(paymentLog);
				}
				paymentLog.setAttribute(amtattributename[1], NumberTools.round(paymentLog.getAttributeDoubleValue(amtattributename[1])+ paidAmt,2));// 加到已还款上

				// 更新的应收计划和还款明细对象放入每条交易的对象列表中
				transaction.setRelativeObject(paymentschedule);
				transaction.setRelativeObject(paymentLog);
				if (actualpayamt < 0)
					throw new DataException("金额拆分时出现的负值！贷款流水号="+ loan.getId().getObjectNo());

			}
		}
		
		/*贷款本息拆分*/
		String[] loanOrder={"","","","","","CompoundInte","FineInte","Interest","Corpus",};
		// Loan amounts are split period by period. Each schedule is paid compound interest, fine,
		// interest and principal before the next period is touched. Two periods each owing 10
		// interest and 100 principal, paid with 150, settle the first fully and give the second 10
		// interest and 30 principal.
		for (BusinessObject paymentschedule : paymentschedules) { // 每期计划
			if (!"1".equals(paymentschedule.getAttributeStringValue("PAYTYPE")) && 
					!"3".equals(paymentschedule.getAttributeStringValue("PAYTYPE")))
				continue; // 不是还款的计划不做冲还款处理
			
			// This is the same due-date filter as the fee loop, written with reversed operands.
			if(businessdate.compareTo(paymentschedule.getAttributeStringValue("PayDate"))<0)
				continue;//未到还款日的不做还款处理
			if (!"".equals(paymentschedule.getAttributeStringValue("FinishDate")))
				continue; // 完全结清的还款计划不拆
			if((sPayType.equals("12")&& !"030".equals(paymentschedule.getAttributeStringValue("Status"))))
				continue;// 批量代扣只处理状态为030的应收

			for(int i=0;i<loanOrder.length;i++){
				if(loanOrder[i]==null||loanOrder[i].length()==0)
					continue;
				String[]  s=getPaymentSchdAmtAttributeName(loanOrder[i]);
				// Totals are added before the zero check. A slightly overpaid category with amt
				// -0.50 lowers the total by 0.50.
				double amt=NumberTools.round(paymentschedule.getAttributeDoubleValue(s[0])-paymentschedule.getAttributeDoubleValue(s[1]),2);

				if("CompoundInte".equals(loanOrder[i]))
					payCompoundInte+=amt;
				else if("FineInte".equals(loanOrder[i]))
					payFineInte+=amt;
				else if("Interest".equals(loanOrder[i]))
					payInterest+=amt;
				else if("Corpus".equals(loanOrder[i]))
					payCorpus+=amt;

				if(amt<=0)
					continue;

				double paidAmt=0.0;

				// Unlike the fee loop, the remaining pool is not rounded after each subtraction.
				if(actualpayamt>=amt){
					paidAmt=NumberTools.round(amt,2);
					actualpayamt=actualpayamt-amt;
				}
				else if(actualpayamt<amt){//还款额不足
					paidAmt=NumberTools.round(actualpayamt,2);
					actualpayamt=0.0;
				}

				// 应收状态部分结清
				if("030".equals(paymentschedule.getAttributeStringValue("Status")))
					paymentschedule.setAttribute("Status", "020");

				// The schedule is attached to the transaction even when nothing is paid to it.
				transaction.setRelativeObject(paymentschedule);

				if(NumberTools.round(paidAmt,2) == 0.0)//本期实际还款为0不处理
					continue;
				BusinessObject paymentLog=null;
				// A schedule's first existing detail is reused, which includes one created in the
				// fee loop above for the same period.
				List<BusinessObject> paymentLogList=(List<BusinessObject>)paymentschedule.getRelativeObjects("BackBillDetail");
				if(paymentLogList!=null&&!paymentLogList.isEmpty())
				{
					if(newPaymentDetailList.get(0) != null)
						paymentLog=paymentLogList.get(0);
					else
						throw new Exception("贷款："+loan.getId().getObjectNo()+"生成还款明细单据对象BackBillDetail失败！");
				
					
				}
				else
				{
					paymentLog= BusinessObject.createBusinessobject("BackBillDetail");
					paymentLog.setObjectstatus("insert");
					paymentLog.setAttribute("PSSerialNo", paymentschedule.getId().getObjectNo());
					paymentLog.setAttribute("SEQID",paymentschedule.getAttributeValue("SEQID"));
					paymentLog.setAttribute("PayDate", paymentschedule.getAttributeValue("PayDate"));
					paymentLog.setAttribute("ActualPayDate", businessdate);
					paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
					paymentLog.setAttribute("CURRENCY",loan.getAttributeValue("CURRENCY"));
					paymentLog.setAttribute("BBSerialNo", repaydocument.getId().getObjectNo());
					paymentLog.setAttribute("PayType","1");
					paymentLog.setRelativeObject(paymentschedule);
					paymentschedule.setRelativeObject(paymentLog);
					newPaymentDetailList.add(paymentLog);
				}

				//更新还款明细对象
				paymentLog.setAttribute(s[1], NumberTools.round(paidAmt,2));
				//更新交易主体对象
				transaction.setRelativeObject(paymentLog);

			}
		}
		// 提前还款时产生提前还款的应收记录
		if ("3".equals(repaydocument.getAttributeStringValue("PAYTYPE")) && "2041".equals(stransCode)) {
			// Fine interest already accrued on the loan is carried over when CFSFLAG is not "N".
			// DATAMOVEDATE must lie after LASTINTEDATE and no later than NEXTPAYDATE. The amount
			// is counted in the fine total and written to the new schedule and detail.
			double transferFineAmt=0;
			if(!"N".equals(loan.getAttributeStringValue("CFSFLAG"))){
				String dateMoveDate=loan.getAttributeStringValue("DATAMOVEDATE");//取中间日
				String sNextPayDate=loan.getAttributeStringValue("NEXTPAYDATE");
				String sLastInteDate=loan.getAttributeStringValue("LASTINTEDATE");
				
				if(dateMoveDate.compareTo(sNextPayDate)<=0&&dateMoveDate.compareTo(sLastInteDate)>0){
					transferFineAmt=loan.getAttributeDoubleValue("FINEAMTTEMP");//已计提罚息
					payFineInte+=transferFineAmt;
				}
				
			}
			
			// 得到违约金，得到本金利息，得到费用(提前还款时)
			HashMap<String,Double> aheadfeeValues = new HashMap<String,Double>();
			// This block runs for document PAYTYPE "3" with transCode "2041". An empty
			// AdvancePayMethod defaults to full settlement "10".
			String prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");// 提前还款类型
			if("".equals(prepaytype)||prepaytype==null){
				prepaytype="10";
				repaydocument.setAttribute("AdvancePayMethod", "10");//未设置默认为全额结清
			}
			// 取还款单据中提前还款类型得知此单据为自动初始化哪个Term
			String termID="";
			if ("10".equals(prepaytype))
				termID = "PRE0001"; // 全额提前还款
			else
				termID = "PRE0002"; // 部分提前之类型
			Term.initBusinessobjectWithTerm(termID, repaydocument);
			// 往账款回收BusinessDocument对象中准备相应的字段信息
			String occurdate = transaction.getAttributeStringValue("OccurDate");
			String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");// 金额类型
			if("".equals(amttype)||amttype==null){
				amttype="Corpus";
				repaydocument.setAttribute("ActualPayAmtType", "Corpus");
			}

			// This routine uses LoanTools.getNormalBalance, not the guarantor variant used by the
			// first routine.
			double normalbalance = LoanTools.getNormalBalance(loan, occurdate);// 正常本金余额
			loan.setAttribute("NormalBalance", normalbalance);

			// 违约金及管理费
			aheadfeeValues = InterestTools.getAheadFineInterest(loan);
			// The fee and the management charge come from keys "03" and "04" of the returned map.
			prepayaheadfee = NumberTools.round(StringTools.getDouble(aheadfeeValues,  "03"), 2);//提前还款违约金
			prepaymange = NumberTools
						.round(StringTools.getDouble(aheadfeeValues, "04"), 2);
			
			// 利息
			if ("10".equals(prepaytype))
			{
				// Full settlement charges interest on the whole normal balance and adds the
				// guarantee fee from InterestTools.getPreGueFee. Partial repayment computes
				// interest on the remaining pool under the chosen amount type and charges no
				// guarantee fee.
				prepayinterest = InterestTools.getInterest(loan,
						"NormalCorpus", "Corpus", normalbalance, occurdate);
				//担保费
				prepayguefee = InterestTools.getPreGueFee(loan, occurdate);
				
			} else {
				prepayinterest = InterestTools.getInterest(loan,
						"NormalCorpus", amttype, actualpayamt, occurdate);
			}
			
			// 本金
			if (prepaytype.equals("10"))
				prepaycorpusamt = normalbalance;
			else {
				// For partial repayment, amount type Corpus uses the whole remaining pool as
				// principal. Any other type takes interest out first: pool 5000 and interest 100
				// give principal 4900.
				if(amttype.equals("Corpus"))
					prepaycorpusamt = actualpayamt;
				else
				prepaycorpusamt = NumberTools.round(actualpayamt - prepayinterest, 2);
			}

			// Principal above the normal balance becomes a full settlement. With balance 3000 and
			// computed principal 4900, principal becomes 3000 and interest is recomputed on 3000.
			if (prepaycorpusamt > normalbalance) { // 本金超过了正常本金余额
				// 没法还，按照全额提前还款
				prepaycorpusamt = normalbalance;
				prepaytype = "10";
				prepayinterest = InterestTools.getInterest(loan,"NormalCorpus", "Corpus", normalbalance, occurdate);
			}
			// If interest uses up the pool, principal becomes 0 and the whole pool is booked as
			// interest.
			if (prepaycorpusamt <= 0) {
				// 本金全够利息就够不了，按照实际欠息结清
				prepaycorpusamt = 0;
				prepayinterest = actualpayamt;
			}
			prepaycorpusamt = NumberTools.round(prepaycorpusamt, 2);
			prepayinterest = NumberTools.round(prepayinterest, 2);
			prepayguefee = NumberTools.round(prepayguefee, 2);

			// The pool is reduced by principal, interest, guarantee fee, early-repayment fee and
			// management charge. A negative result is clamped only when BALANCE is written.
			actualpayamt = NumberTools.round(actualpayamt - prepaycorpusamt
					- prepayinterest - prepayguefee  
					- prepayaheadfee-prepaymange, 2); 

			// The advance guarantee fee joins payGuaFee. The fee and management charge get their
			// own document fields.
			payInterest += NumberTools.round(prepayinterest, 2);
			payCorpus += NumberTools.round(prepaycorpusamt, 2); 
			payGuaFee += NumberTools.round(prepayguefee, 2);
			// PayCountAmt is the advance guarantee fee minus the fee already paid, unrounded: 300
			// minus 120 gives 180.
			repaydocument.setAttribute("PayCountAmt", prepayguefee - payCount);
			// 创建新的应收（提前还款）
			BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");
			// The advance schedule takes the period after Sterm and is created already finished,
			// as in the first routine.
			int sterm = loan.getAttributeIntValue("Sterm") + 1;
			paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());
			paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
			paymentschedule.setAttribute("SeqID", sterm); // 期次
			paymentschedule.setAttribute("PayType", "3"); // 应收类型
			paymentschedule.setAttribute("InteDate",SystemConfig.getBusinessDate()); // 计息日
			paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate()); // 应收日
			paymentschedule.setAttribute("PayCorpusAmt", prepaycorpusamt);
			paymentschedule.setAttribute("payfineamt", transferFineAmt);
			paymentschedule.setAttribute("PayInteAmt", prepayinterest);
			paymentschedule.setAttribute("PayFeeAmt1", prepayguefee);

			paymentschedule.setAttribute("CorpusBalance", 0);
			paymentschedule.setAttribute("FINISHDATE",businessdate);

			String nextPayDate = loan.getAttributeStringValue("NextPaydate");
			paymentschedule.setAttribute("Remark","提前还款@" + transaction.getId().getObjectNo() + "@"+ nextPayDate);
			// The loan's fine and loan rates are copied onto the advance schedule, which the first
			// routine does not do.
			paymentschedule.setAttribute("FINERATE",loan.getAttributeValue("FINERATE"));
			paymentschedule.setAttribute("LOANRATE",loan.getAttributeValue("LOANRATE"));

			// 设置计算日志
			StringBuffer sb = new StringBuffer();
			sb.append("RepaymentType="+ loan.getAttributeStringValue("RepaymentMethod")+ ";");
			sb.append("LoanRate=" + loan.getAttributeRateValue("LoanRate")+ ";");
			sb.append("PerDiemInterestRate="+ NumberTools.round(InterestTools.getPerDiemInterestRate("01",
								loan.getAttributeRateValue("LoanRate"),loan.getAttributeIntValue("BaseDays")) * 1000,7)+ ";");

			paymentschedule.setAttribute("CalLog", sb.toString());
			paymentschedule.setObjectstatus("insert");

			loan.setRelativeObject(paymentschedule);

			// 创建新的还款明细 (提前还款)
			BusinessObject paymentLog = BusinessObject.createBusinessobject("BackBillDetail");
			paymentLog.setObjectstatus("insert");
			paymentLog.setAttribute("PSSerialNo",paymentschedule.getId().getObjectNo()); // /应收流水号--pk
			paymentLog.setAttribute("BBSerialNo",repaydocument.getId().getObjectNo()); // 账款回收流水号--pk
			paymentLog.setAttribute("SEQID", sterm);
			paymentLog.setAttribute("PayDate",paymentschedule.getAttributeStringValue("PayDate"));// 应收日-pk
			// ActualPayDate is the transaction's OccurDate.
			paymentLog.setAttribute("ActualPayDate", occurdate);
			paymentLog.setAttribute("ACTUALPAYCORPUSAMT", prepaycorpusamt);
			paymentLog.setAttribute("ACTUALPAYINTEAMT", prepayinterest);
			paymentLog.setAttribute("LoanSerialNo", loan.getId().getObjectNo());
			paymentLog.setAttribute("ACTUALPAYFEEAMT1", prepayguefee);
			paymentLog.setAttribute("ACTUALEXPIATIONSUM", prepayaheadfee);
			// The management charge and carried-over fine are recorded on this detail only.
			// ACTUALGUARANTEEDMANAGE is not in allOrder, so setRepayDocument does not fold it into
			// the schedule.
			paymentLog.setAttribute("ACTUALGUARANTEEDMANAGE", prepaymange);
			paymentLog.setAttribute("actualfineamt", transferFineAmt);
			paymentLog.setAttribute("PayType", "3");
			paymentLog.setAttribute("CURRENCY", loan.getAttributeValue("CURRENCY"));
			paymentLog.setRelativeObject(paymentschedule);
			paymentschedule.setRelativeObject(paymentLog);

			newPaymentDetailList.add(paymentLog);
			// The same three loan flags as in the first routine are set to "1".
			loan.setAttribute("UpdatePmtSchdFlag", "1");
			
			loan.setAttribute("INOFFFLAG", "1");
			loan.setAttribute("UpdateFeePmtSchdFlag", "1");
			transaction.setRelativeObject(paymentschedule);
			transaction.setRelativeObject(paymentLog);
		}
		// monthFee is reported only in PayFeeAmt2 and is not part of PayAmt. PayAmt sums compound
		// interest, fine, interest, principal, guarantee fee, early-repayment fee and management
		// charge.
		repaydocument.setAttribute("PayFeeAmt2",NumberTools.round(monthFee,2));
		repaydocument.setAttribute("PayFeeAmt1", NumberTools.round(payGuaFee,2)); // 累计担保公司担保费已还费用
		repaydocument.setAttribute("PayCompdInteAmt", NumberTools.round(payCompoundInte,2)); // 累计复利
		repaydocument.setAttribute("PayFineAmt", NumberTools.round(payFineInte,2)); // 累计罚息
		repaydocument.setAttribute("PayInteAmt", NumberTools.round(payInterest,2)); // 累计利息
		repaydocument.setAttribute("PayCorpusAmt", NumberTools.round(payCorpus,2)); // 累计本金
		
		repaydocument.setAttribute("PayExpiationSum", NumberTools.round(prepayaheadfee,2)); // 累计提前还款违约金
		repaydocument.setAttribute("PAYGUARANTEEDMANAGE", NumberTools.round(prepaymange,2)); // 累计提前还款管理费
		repaydocument.setAttribute("PayAmt",NumberTools.round(payCompoundInte + payFineInte + payInterest + payCorpus+ payGuaFee+ prepayaheadfee+ prepaymange,2)); // 累计支付款项
		repaydocument.setAttribute("DOCUMENTTYPE", repaydocument.getId().getObjectType());
		repaydocument.setAttribute("ACTUALEXPIATIONSUM", NumberTools.round(prepayaheadfee,2));
		repaydocument.setAttribute("ACTUALGUARANTEEDMANAGE", NumberTools.round(prepaymange,2));
		// A negative remaining pool is stored as BALANCE 0.
		if (actualpayamt <= 0)
			actualpayamt = 0;
		repaydocument.setAttribute("BALANCE", actualpayamt);
		// Folding uses this routine's allOrder, so MonthFee and CompoundInte detail amounts also
		// reach the schedules and the document.
		setRepayDocument(repaydocument, newPaymentDetailList, allOrder,
				businessdate);
		return newPaymentDetailList;
	}
}
