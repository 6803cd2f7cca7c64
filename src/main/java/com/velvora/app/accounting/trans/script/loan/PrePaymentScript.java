/*
 * Settles an early repayment against a single loan. run takes the first Loan and the repayment
 * document. calPrepaymentAttribute first refuses the prepayment if any due schedule still has an
 * unpaid amount, then works out the prepaid principal and interest and writes them to the
 * document. createAheadPaymentSchedule reads those two values back and builds a new, already-paid
 * PaymentSchedule. The subledger details are then built, the document is marked for update and the
 * transaction is saved.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.util.InterestTools;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;

/**
 * 提前还款，针对单一借据
 */
public class PrePaymentScript extends LoanTransactionScript
{

	/**
	 * The order matters: calPrepaymentAttribute must write PREPAYCORPUSAMT and PREPAYINTEAMT
	 * before createAheadPaymentSchedule copies them into the new schedule.
	 */
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception
	{
		// 定义要返回的数组对象
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();

		// 获取当前交易的贷款对象
		ArrayList<BusinessObject> loanLists = transaction.getRelativeObjects("Loan");
		// Both a null list and an empty list stop the transaction before anything is calculated.
		if (loanLists == null || loanLists.size() == 0)
			throw new DataException("未取到交易对应单据对像Loan");

		BusinessObject loan = loanLists.get(0); // 只取1笔贷款

		// 获取当前交易的还款单据
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);

		// 校验数据并计算提前还款金额
		calPrepaymentAttribute(transaction, repaydocument);

		// 生成PaymentSchdule
		BusinessObject paymentSchedule = createAheadPaymentSchedule(repaydocument, loan, transaction.getId().getObjectNo(), transaction
				.getAttributeStringValue("OccurDate"));
		// The new schedule is linked to the transaction and to the loan so that
		// createSubledgerdetails can see it.
		transaction.setRelativeObject(paymentSchedule);
		loan.setRelativeObject(paymentSchedule);
		// 构建台账，并关联到交易
		result.addAll(createSubledgerdetails(transaction));

		// 转储单据，并关联到交易
		repaydocument.setObjectstatus("update");
		result.add(repaydocument);
		// Replaces the transaction's related objects with the subledger details plus the updated
		// document before saving.
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		save(transaction);
		return result;
	}

	
	/**
	 * 该方法进行提前还款合法性校验，如果不符合提前还款条件
	 * 需抛出异常
	 * @param loan
	 * @throws DataException 
	 */
	protected void validityCheck(BusinessObject loan) throws DataException {
		ArrayList<BusinessObject> paymentSchedules = loan.getRelativeObjects("PaymentSchedule");
		String businessdate = loan.getAttributeStringValue("BusinessDate");
		// Schedules whose PayDate is on or before BusinessDate are checked. Any positive shortfall
		// in principal, interest, penalty, compound interest or fee aborts with a DataException.
		for(BusinessObject paymentschedule : paymentSchedules)
		{
			//到期日晚于业务日期的期次不校验
			if(paymentschedule.getAttributeStringValue("PayDate").compareTo(businessdate) > 0) continue;
			// For example, PAYCORPUSAMT 500 with ACTUALPAYCORPUSAMT 300 leaves 200, which throws.
			double corpus = paymentschedule.getAttributeDoubleValue("PAYCORPUSAMT") -paymentschedule.getAttributeDoubleValue("ACTUALPAYCORPUSAMT");
			if(corpus > 0 ) throw new DataException("存在到期未还本金金额："+corpus+"不允许提前还款");
			double inte = paymentschedule.getAttributeDoubleValue("PAYINTEAMT") -paymentschedule.getAttributeDoubleValue("ACTUALPAYINTEAMT");
			if(inte > 0 ) throw new DataException("存在到期未还利息金额："+inte+"不允许提前还款");
			double fine = paymentschedule.getAttributeDoubleValue("PAYFINEAMT") -paymentschedule.getAttributeDoubleValue("ACTUALFINEAMT");
			if(fine > 0 ) throw new DataException("存在到期未还罚息金额："+fine+"不允许提前还款");
			double compdInte = paymentschedule.getAttributeDoubleValue("PAYCOMPDINTEAMT") -paymentschedule.getAttributeDoubleValue("ACTUALCOMPDINTEAMT");
			if(compdInte > 0 ) throw new DataException("存在到期未还利息金额："+compdInte+"不允许提前还款");
			double fee = paymentschedule.getAttributeDoubleValue("PAYFEEAMT") -paymentschedule.getAttributeDoubleValue("ACTUALPAYFEEAMT");
			if(fee > 0 ) throw new DataException("存在到期未还费用金额："+fee+"不允许提前还款");
		}
	}

	/**
	 * 计算提前还款的本金和利息
	 * 需要重新计算还款单据中的本金 利息
	 */
	private void calPrepaymentAttribute(BusinessObject transaction, BusinessObject repaydocument) throws Exception
	{
		
		//获取贷款对象
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);

		//合法性校验
		validityCheck(loan);
		
		// 提前还款方式10：剩余本金还款 20：归还金额
		String prepaytype = repaydocument.getAttributeStringValue("AdvancePayMethod");

		// 使用PRE0001作为剩余本金还款模板；使用PRE0002作为 归还金额 模板
		String termID = "";
		// Any method other than "10", including a missing one, falls back to the PRE0002 template.
		if ("10".equals(prepaytype))
			termID = "PRE0001";
		else
			termID = "PRE0002";
		// 初始化单据 使用模板
		Term.initBusinessobjectWithTerm(termID, repaydocument);

		// 获取提前还款金额
		String occurdate = transaction.getAttributeStringValue("OccurDate");
		// Used as principal or as the total payment, depending on ActualPayAmtType below.
		double actualpayamt = repaydocument.getAttributeMoneyValue("CorpusSum");
		String amttype = repaydocument.getAttributeStringValue("ActualPayAmtType");

		double prepayinterest = 0.0;
		double prepaycorpusamt = 0.0;
		
		// Type "10" repays this whole NormalCorpus balance and also caps the principal below.
		double normalbalance = AccountCode_DEF.getBusinessObjectBalance(loan, "NormalCorpus");
		// 计算提前还款所需总金额
		if (prepaytype.equals("10"))
			prepayinterest = InterestTools.getInterest(loan, "NormalCorpus", "Corpus", normalbalance, occurdate);
		else
			prepayinterest = InterestTools.getInterest(loan, "NormalCorpus", amttype, actualpayamt, occurdate);

		// Type "10" takes the whole balance, and an amount typed Corpus is used as is. Otherwise
		// interest is subtracted from the amount, so 1000.00 with 30.00 interest gives 970.00 of
		// principal.
		if (prepaytype.equals("10"))
			prepaycorpusamt = normalbalance;
		else if (amttype.equals("Corpus"))
			prepaycorpusamt = actualpayamt;
		else
			prepaycorpusamt = NumberTools.round(actualpayamt - prepayinterest, 2);

		// 如果还款本金 > 正常本金余额，按归还剩余本金处理
		if (prepaycorpusamt > normalbalance)
		{
			// Principal above the balance is cut down and treated as a full payoff. For example,
			// 1200.00 against a balance of 1000.00 becomes 1000.00, with interest recomputed on
			// that full balance.
			prepaycorpusamt = normalbalance;
			prepaytype = "10";
			prepayinterest = InterestTools.getInterest(loan, "NormalCorpus", "Corpus", normalbalance, occurdate);
		}
		// 如果本金金额 <=0 则按照利息处理
		if (prepaycorpusamt <= 0.0)
		{
			// When the interest uses up the whole payment, all of it is booked as interest. For
			// example, 20.00 paid against 30.00 interest gives principal 0 and interest 20.00.
			prepaycorpusamt = 0;
			prepayinterest = actualpayamt;
		}
		
		// Rounded only after the cap and zero rules, so the stored values are two-decimal amounts.
		prepaycorpusamt = NumberTools.round(prepaycorpusamt,2);
		prepayinterest = NumberTools.round(prepayinterest,2);
		// 更新还款单据
		repaydocument.setAttribute("PREPAYCORPUSAMT", prepaycorpusamt);
		repaydocument.setAttribute("PREPAYINTEAMT", prepayinterest);
		repaydocument.setObjectstatus("update");

		// 构建台账
		ArrayList<BusinessObject> oldList = new ArrayList<BusinessObject>();
		// 查询台账
		ArrayList<BusinessObject> newList = AccountCode_DEF.getSubsidiaryledger("NormalCorpus", loan);

		for (BusinessObject c : oldList)
		{
			for (BusinessObject d : newList)
				transaction.setRelativeObjects(createChangeLog(c, d, transaction));
		}
		// 结清 台账标志
		loan.setAttribute("UpdatePmtSchdFlag", "1");
		// 计提标志，不在执行计提
		loan.setAttribute("INOFFFLAG", "1");
		// These loan flags are set together with INOFFFLAG for the prepayment, and the loan is
		// saved when run calls save.
		loan.setAttribute("UpdateFeePmtSchdFlag", "1");
		// Ties the transaction to the loan number.
		transaction.setAttribute("RELATIVESERIALNO", loan.getId().getObjectNo());
	}

	/**
	 * 创建提前还款PaymentSchedule
	 */
	private BusinessObject createAheadPaymentSchedule(BusinessObject repaydocument, BusinessObject loan, String transserialno, String occurDate) throws Exception
	{
		// 构建ps
		BusinessObject paymentschedule = BusinessObject.createBusinessobject("PaymentSchedule");

		// Read again here to work out the balance left after the prepayment.
		double normalbalance = AccountCode_DEF.getBusinessObjectBalance(loan, "NormalCorpus");
		// The early-repayment schedule always gets sequence number 999, so it stays separate from
		// the regular installments.
		int sterm = 999;// 提前还款期数視爲999

		// 构建期次
		paymentschedule.setAttribute("ObjectType", loan.getId().getObjectType());
		paymentschedule.setAttribute("ObjectNo", loan.getId().getObjectNo());
		paymentschedule.setAttribute("SeqID", sterm);

		paymentschedule.setAttribute("PayType", "3");
		// InteDate and PayDate take the system business date, while the penalty and finish dates
		// below use the transaction's OccurDate.
		paymentschedule.setAttribute("InteDate", SystemConfig.getBusinessDate());
		paymentschedule.setAttribute("PayDate", SystemConfig.getBusinessDate());

		// The due and paid amounts are set to the same values, so this schedule shows as fully
		// settled.
		paymentschedule.setAttribute("PayCorpusAmt", repaydocument.getAttributeValue("PREPAYCORPUSAMT"));

		paymentschedule.setAttribute("ACTUALPAYCORPUSAMT", repaydocument.getAttributeValue("PREPAYCORPUSAMT"));

		paymentschedule.setAttribute("PayInteAmt", repaydocument.getAttributeValue("PREPAYINTEAMT"));
		paymentschedule.setAttribute("ACTUALPAYINTEAMT", repaydocument.getAttributeValue("PREPAYINTEAMT"));

		// For example, a balance of 1000.00 with 970.00 prepaid leaves 30.00.
		paymentschedule.setAttribute("CorpusBalance", NumberTools.round(normalbalance - repaydocument.getAttributeDoubleValue("PREPAYCORPUSAMT"), 2));
		paymentschedule.setAttribute("DefaultPayAcctNo", loan.getAttributeValue("DefaultPayAcctNo"));

		paymentschedule.setAttribute("FINEINTEDATE", occurDate);
		paymentschedule.setAttribute("FINISHDATE", occurDate);

		// 将正常还款日作为备注值
		String nextPayDate = loan.getAttributeStringValue("NextPaydate");
		// Stored as "提前还款@", then the transaction number, "@", and the loan's next pay date.
		paymentschedule.setAttribute("Remark", "提前还款@" + transserialno + "@" + nextPayDate);

		StringBuffer sb = new StringBuffer();
		// 还款方式
		sb.append("RepaymentType=" + loan.getAttributeStringValue("RepaymentMethod") + ";");
		sb.append("LoanRate=" + loan.getAttributeRateValue("LoanRate") + ";");
		// The per-diem rate is multiplied by 1000 and rounded to seven decimals before it is
		// logged.
		sb.append("PerDiemInterestRate=" + NumberTools.round(InterestTools.getPerDiemInterestRate("01", loan.getAttributeRateValue("LoanRate"), loan.getAttributeIntValue("BaseDays")) * 1000, 7) + ";");
		paymentschedule.setAttribute("CalLog", sb.toString());
		// The insert status makes this a new row when saved.
		paymentschedule.setObjectstatus("insert");

		// The schedule is also linked to the loan here, and run links it to the loan again.
		loan.setRelativeObject(paymentschedule);
		return paymentschedule;
	}

}
