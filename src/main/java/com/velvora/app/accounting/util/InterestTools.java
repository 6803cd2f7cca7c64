/*
 * Static helpers that turn loan, fee and repayment-schedule business objects into interest, fee
 * and fine amounts for loan accounting. Rates pass through getPerDiemInterestRate, which converts
 * a yearly, monthly or daily rate code into a daily fraction. Day counts come from getInterestDays
 * or DateTools. The fine routines multiply an unpaid amount by a sum of days times daily rate, add
 * it to the base already stored on the schedule, and write back the rounded amount, the
 * six-decimal base and the new calculation date. Loan-rate changes logged as TransChangeLog
 * objects split a period into segments charged at the old rate. Dates are strings compared
 * lexically, so they must share one fixed-width format.
 */
package com.velvora.app.accounting.util;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.PaymentCycle;
import com.velvora.app.accounting.trans.script.BasicTransactionScript;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no state: every method is static and works only on the objects and values passed to it.
 */
public class InterestTools {

	/**
	 * Calculates the fees charged at transaction time for the loan's current business date.
	 * @param loan the loan
	 * @return fee amounts keyed by fee code, or null when the loan has no fees
	 * @throws Exception
	 */
	public static HashMap<String, Double> getAheadFineInterest(
			BusinessObject loan) throws Exception {
		HashMap<String, Double> feeValues = new HashMap<String, Double>();
		double payMoney = 0;
		String sFeeTransactionCode = "";
		String sFeePayDateFlag = "";
		String sFeeCalType = "";
		String sFeeCode = "";
		ArrayList<BusinessObject> feeList = new ArrayList<BusinessObject>();
		BusinessObject Fee = null;
		// temp carries one fee at a time as its relative object, so the fee formula script can
		// read that fee next to the loan. It is reused across the loop and cleared after each
		// non-null fee.
		BusinessObject temp = new BusinessObject();
		// The business date fixes the current loan term that the term-segment check below is
		// tested against.
		String sBusinessDate=loan.getAttributeStringValue("BusinessDate");
		feeList = loan.getRelativeObjects("Fee");
		if(feeList != null && feeList.size() != 0)
		{
			for(int i=0; i<feeList.size(); i++)
			{
				Fee = feeList.get(i);
				// the fee is made available to the fee calculation script
				temp.setRelativeObject(Fee);
				if(Fee != null)
				{
					sFeeTransactionCode = Fee.getAttributeStringValue("FeeTransactionCode");
					sFeePayDateFlag = Fee.getAttributeStringValue("FeePayDateFlag");
					sFeeCode = Fee.getAttributeStringValue("FeeCode");
					// fee collected at transaction time
					if("01".equals(sFeePayDateFlag))
					{
						// A fee collected at transaction time needs a transaction code. An empty
						// code aborts the whole calculation with an exception, even if other fees
						// were already valued.
						if("".equals(sFeeTransactionCode) || null == sFeeTransactionCode)
						{
							throw new Exception("\u8d39\u7528\u5b9a\u4e49\u4e3a\u4ea4\u6613\u65f6\u6536\u53d6\u4f46\u662f\u6ca1\u6709\u5b9a\u4e49\u4ea4\u6613\u7801\uff01");
						}
						else if("2041".equals(sFeeTransactionCode))
						{
							int iSEGStartTerm = Fee.getAttributeIntValue("SEGStartTerm");
							int iSEGEndTerm = Fee.getAttributeIntValue("SEGEndTerm");
							// The fee applies only when the current term lies within
							// SEGStartTerm..SEGEndTerm inclusive. For example, a segment of 3 to 6
							// charges at terms 3, 4, 5 and 6 and at no other term.
							int inowTerm = LoanTools.getLoanTerm(loan, sBusinessDate);
							// only when the current term lies within the fee's term segment
							if(inowTerm>=iSEGStartTerm && inowTerm<=iSEGEndTerm)
							{
								sFeeCalType = Fee.getAttributeStringValue("FeeCalType");
								// FeeCalType holds the formula script. getScriptValue evaluates it
								// against the fee and the loan, getExpressionValue reduces the
								// result, and its string form is parsed as a double, so a
								// non-numeric result throws NumberFormatException.
								payMoney = Double.valueOf(BasicTransactionScript.getExpressionValue(BasicTransactionScript.getScriptValue(sFeeCalType, temp,loan)).toString());
								// Codes containing PTA2 are stored whole; other 2041 fees are
								// keyed by their first two characters. So two such fees sharing a
								// prefix overwrite each other in the map, and a code shorter than
								// two characters throws.
								if(sFeeCode.contains("PTA2")){
									feeValues.put(sFeeCode, payMoney);
								}else{
									feeValues.put(sFeeCode.substring(0,2), payMoney);
								}

							}
						}
						else if("2045".equals(sFeeTransactionCode))
						{
							sFeeCalType = Fee.getAttributeStringValue("FeeCalType");
							payMoney = Double.valueOf(BasicTransactionScript.getExpressionValue(BasicTransactionScript.getScriptValue(sFeeCalType, temp,loan)).toString());
							// 2045 fees skip the term-segment check and keep their full fee code
							// as the key.
							feeValues.put(sFeeCode, payMoney);
						}
					}
					temp.getRelativeObjects().clear();
				}
			}
			// A loan with fees returns this map even when no fee matched, so it can be empty. A
			// loan without fees gets null instead.
			return feeValues;
		}
		return null;
	}

	public static double[] getLastorNextUnearnedCounting(String accountno,
			BusinessObject loan, String transDate, double dpayMoney,
			double prepare, double dIbnrRate, double dIbnrSideRate,
			double dForwardRate, double dForwardSideRate)
			throws Exception {
		double[] values = new double[2];
		values[0] = 0.0;
		values[1] = 0.0;
		return values;
	}

	/**
	 * Prorates the guarantee fee over the interest period following the transaction date.
	 */
	public static double getUnMaturityCounting(BusinessObject loan,
			String transDate) throws Exception {
		double counting = 0.0;
		String transDatemp = transDate;
		// transDate is moved by getRelativeDate with unit 010 and count 1, and that shifted date
		// drives both the interest-day lookup and the day count below.
		transDatemp = DateTools.getRelativeDate(transDatemp, "010",1);
		String[] inteDays = LoanTools.getNextorLastInteDay(loan, transDatemp);
		// Equal dates would make the period length zero and the division below divide by zero, so
		// the result is 0.
		if(inteDays[1].equals(inteDays[0]))
		{
			return counting;
		}
		// PMTGUEFEE times remaining days over period days, rounded to cents. For example, a fee of
		// 90 with 10 of 30 days remaining gives 30.00.
		counting = NumberTools.round(loan.getAttributeDoubleValue("PMTGUEFEE") * DateTools.getDays(transDatemp, inteDays[0])
											/ DateTools.getDays(inteDays[1], inteDays[0]),2);
		return counting;
	}

	public static double getPreGueFee(BusinessObject loan, String occurdate)
			throws Exception {
		double preGueFee = 0;
		String slastInteDate = loan.getAttributeStringValue("Lastintedate");
		// When Lastintedate is on or after occurdate, the day count becomes zero and the result is
		// 0, so only dates after the last interest date accrue.
		if (slastInteDate.compareTo(occurdate) >= 0)
		{
			occurdate = slastInteDate;
		}
		// monthly guarantee fee prorated on a 30-day month
		preGueFee = loan.getAttributeDoubleValue("PMTGUEFEE") * DateTools.getDays(slastInteDate, occurdate) / 30;
		return NumberTools.round(preGueFee, 2);
	}
	public static double getPreGuaInteFee(BusinessObject loan, String occurdate)
			throws Exception {
		double preGuaInteFee = 0;
		String slastInteDate = loan.getAttributeStringValue("Lastintedate");
		if (slastInteDate.compareTo(occurdate) >= 0)
		{
			occurdate = slastInteDate;
		}
		// monthly interest on the outstanding balance, prorated on a 30-day month
		double payinteamt=NumberTools.round((loan.getAttributeDoubleValue("NormalBalance")+loan.getAttributeDoubleValue("OverdueBalance")) * loan.getAttributeDoubleValue("LoanRate") * 0.01 / 12, 2);
		preGuaInteFee = payinteamt * DateTools.getDays(slastInteDate, occurdate) / 30;
		return NumberTools.round(preGuaInteFee, 2);
	}

	public static ArrayList<BusinessObject> getOverDueInterest(BusinessObject transaction, ArrayList<BusinessObject> recoveryLossschedules,String occurdate)
			throws Exception {

		// Accrues fines on every unsettled recovery-loss schedule up to occurdate, updating each
		// one in place and returning only those schedules.
		ArrayList<BusinessObject> result = new ArrayList<>();
		// The first Loan relative of the transaction supplies the grace days and the fine rate for
		// every schedule.
		BusinessObject loan= transaction.getRelativeObjects("Loan").get(0);
		int iOverDueGraceDays = loan.getAttributeIntValue("OVERDUEFINEGRACEPERIOD");
		double overduefinerate = loan.getAttributeRateValue("OverDueFineRate");

		for (BusinessObject recoveryPaymentschedule : recoveryLossschedules) {
			String finishdate=recoveryPaymentschedule.getAttributeStringValue("FinishDate");
			if(!"".equals(finishdate))// already settled
				continue;
			// Fine accrues from the last calculation date OVERDUEFINECALCDATE. On the first run
			// that date is empty, so it falls back to OverDueFineBeginDate.
			String paydate = recoveryPaymentschedule.getAttributeStringValue("OVERDUEFINECALCDATE");
			String OverDueFineBeginDate=recoveryPaymentschedule.getAttributeStringValue("OverDueFineBeginDate");
			if("".equals(paydate) || paydate==null)
				paydate=OverDueFineBeginDate;
			double tempoverduefineintebase = 0.0;
			int day=0;
			// Days since the fine began only decide the grace check. The accrual period below runs
			// from paydate instead.
			int days = DateTools.getDays(OverDueFineBeginDate, occurdate);
			// The fine base is unpaid PayCredere plus unpaid PayFeeAmt1, rounded to cents.
			double ps_overduecorpus = NumberTools.round(recoveryPaymentschedule.getAttributeMoneyValue("PayCredere") - recoveryPaymentschedule.getAttributeMoneyValue("ActualCredere")+
					recoveryPaymentschedule.getAttributeMoneyValue("PayFeeAmt1") - recoveryPaymentschedule.getAttributeMoneyValue("ActualPayFeeAmt1"),2);
			// Type 0 counts actual days from paydate to occurdate, and the rate acts as a percent
			// per day. For example, rate 0.05 on 1000 over 10 days gives 0.05 × 0.01 × 1000 × 10 =
			// 5.
			tempoverduefineintebase = overduefinerate*0.01*ps_overduecorpus*getInterestDays(paydate,occurdate,paydate,occurdate,"0","1",loan);
			// A negative base, from overpayment or an occurdate before paydate, adds nothing.
			if(tempoverduefineintebase<0){
				tempoverduefineintebase=0;
			}
			// New accrual is added to the stored base. Because the calculation date moves to
			// occurdate below, a repeated run adds only the days since the previous run.
			double payinteAmtbase = recoveryPaymentschedule.getAttributeDoubleValue("PayOverDueFineBase")+tempoverduefineintebase;
			// Inside the grace period the payable fine is 0 but the base still grows. Once grace
			// passes, the whole accrued base becomes payable at once.
			if(days >= iOverDueGraceDays)
			{
				recoveryPaymentschedule.setAttribute("PayOverDueFine", NumberTools.round(payinteAmtbase, 2));
			}
			else
			// still within the grace period
			{
				recoveryPaymentschedule.setAttribute("PayOverDueFine", 0.0);
			}
			recoveryPaymentschedule.setAttribute("PayOverDueFineBase", NumberTools.round(payinteAmtbase, 6));
			recoveryPaymentschedule.setAttribute("OVERDUEFINECALCDATE", occurdate);
			// RecoveryLossDays repeats the day count from OverDueFineBeginDate, or 0 when that
			// date is empty.
			if("".equals(OverDueFineBeginDate)||OverDueFineBeginDate==null){
				day=0;
			}
			else{
				day=DateTools.getDays(OverDueFineBeginDate, occurdate);
			}
				recoveryPaymentschedule.setAttribute("RecoveryLossDays", day);
				// BatchStatus is reset to 0 and the object is marked update so the changed
				// schedule is written back.
				recoveryPaymentschedule.setAttribute("BatchStatus", "0");
				result.add(recoveryPaymentschedule);
				recoveryPaymentschedule.setObjectstatus("update");
		}
		// The transaction's relative objects are replaced by the processed schedules only, and the
		// loan is flagged with IFUPDATEBALANCE.
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		return result;
	}

	/**
	 * Derives the fine rate from the executed loan rate.
	 *
	 * @param loanAccount the loan
	 * @param executeRate the executed loan rate
	 * @return the fine rate, rounded to 7 decimals
	 * @throws Exception
	 */
	public static double getFineRate(BusinessObject loanAccount,
			double executeRate) throws Exception {
		double fineRate = 0.0;
		double fineRateFloat = loanAccount.getAttributeDoubleValue("FineRateFloat");
		String fineRateFloatType = loanAccount.getAttributeStringValue("FineRateFloatType");
		String fineRateType = loanAccount.getAttributeStringValue("FineRateType");
		String rateCode = loanAccount.getAttributeStringValue("LoanRateCode");
		// FineBaseDays code 20 selects a 365-day year; any other value uses 360.
		int fineBaseDays = 360;
		if("20".equals(loanAccount.getAttributeStringValue("FineBaseDays")))
		{
			fineBaseDays = 365;
		}
		// With FineRateMode 2 this block is skipped and fineRate stays 0, so the zero check below
		// throws.
		if (!"2".equals(loanAccount.getAttributeStringValue("FineRateMode"))) {
			if (fineRateFloatType.equals("0") && fineRateType.equals("L")) // percentage float
			{
				// Percentage float: the executed rate is first made daily, then raised by
				// FineRateFloat percent. For example, 3.6 under code 01 with 360 days gives
				// 0.0001, and a float of 50 gives 0.00015.
				executeRate = getPerDiemInterestRate(rateCode, executeRate,fineBaseDays);
				fineRate = executeRate + executeRate * fineRateFloat * 0.01;
			}
			else if (fineRateFloatType.equals("1") && fineRateType.equals("L")) // point float
			{
				// Point float adds FineRateFloat to the rate before conversion. For example, 3.6 +
				// 1.8 = 5.4 under code 01 with 360 days gives 0.00015.
				fineRate = executeRate + fineRateFloat;
				fineRate = getPerDiemInterestRate(rateCode, fineRate,fineBaseDays);
			}
			else if (fineRateType.equals("B") )
			{
				throw new Exception("\u7f5a\u606f\u5229\u7387\u8ba1\u7b97\u6240\u9700\u53c2\u6570\u5f55\u5165\u6709\u8bef\uff01fineRateType='B',\u6682\u4e0d\u652f\u6301\uff01");
			}
			else
			{
				throw new Exception("\u7f5a\u606f\u5229\u7387\u8ba1\u7b97\u6240\u9700\u53c2\u6570\u5f55\u5165\u6709\u8bef\uff01");
			}
			// The daily fraction is scaled to parts per ten thousand, the unit that rate code 03
			// divides back. So 0.00015 becomes 1.5.
			fineRate = fineRate * 10000;
		}
		if (fineRate == 0.0) {
			// A zero rate, from FineRateMode 2 or from a zero executed rate and float, is rejected
			// with an exception.
			throw new Exception("\u7f5a\u606f\u5229\u7387\u4e3a0\uff01");
		}
		return NumberTools.round(fineRate, 7);
	}

	/**
	 * Accumulates the fine interest base from fineinte_date to occurdate,
	 * splitting the period at each loan rate change.
	 */
	public static double getFineInterestAmt(
			ArrayList<BusinessObject> changeLogListTemp,
			String occurdate,
			String fineinte_date,
			String fineratecode,
			double finerate,
			int finebasedays,
			double fineRateFloat,
			BusinessObject loan) throws Exception {
		// The result is a sum of days × daily rate, not money; callers multiply it by the unpaid
		// amount.
		double interestBase = 0.0;
		ArrayList<BusinessObject> changeLogList = new ArrayList<>();
		// keep only loan rate changes of the loan
		if(changeLogListTemp!=null && changeLogListTemp.size()>0){
			for(BusinessObject changeLog:changeLogListTemp){
				String objectType = "Loan";
				// Only logs whose OBJECTTYPE is exactly Loan and whose ATTRIBUTENAME matches
				// LOANRATE in any case are kept.
				String objectType1 = changeLog.getAttributeStringValue("OBJECTTYPE");
				if (!objectType.equals(objectType1)) {
					continue;
				}
				String attributename = changeLog.getAttributeStringValue("ATTRIBUTENAME");
				if(!"LOANRATE".equalsIgnoreCase(attributename))
				{
					continue;
				}
				changeLogList.add(changeLog);
			}
		}
		String tempBeginDate=fineinte_date;
		// Logs are taken in list order. A change dated after the current segment start and no
		// later than occurdate closes a segment at the old rate. A log earlier than an
		// already-passed change is skipped.
		for (int i = 0; changeLogList != null  && i < changeLogList.size(); i++) {
			BusinessObject changelog = changeLogList.get(i);
			String changeDate = changelog.getAttributeStringValue("Changedate");
			if (changeDate.compareTo(tempBeginDate)>0 && changeDate.compareTo(occurdate)<=0) 
			{
				double oldrate=Double.valueOf(changelog.getAttributeStringValue("OldValue"));
				// The old loan rate is turned into a fine rate by getFineRate, which returns parts
				// per ten thousand per day, so code 03 then yields the daily fraction.
				double oldfinerate=getFineRate(loan,oldrate);
				double dayrate = getPerDiemInterestRate("03", oldfinerate, finebasedays);
				interestBase += DateTools.getDays(tempBeginDate, changeDate) * dayrate;
				tempBeginDate=changeDate;
			}
		}
		// remaining period at the current rate
		double dayrate = getPerDiemInterestRate(fineratecode, finerate, finebasedays);
		// For example, a change 10 days after the start at an old daily rate of 0.0002, then 20
		// more days at 0.0003, gives 10 × 0.0002 + 20 × 0.0003 = 0.008.
		int days = DateTools.getDays(tempBeginDate, occurdate);
		interestBase += days * dayrate;
		return interestBase;
	}
	
	
	public static double getGuaFeeAmt(ArrayList<BusinessObject> changeLogListTemp,
			String occurdate, String fineinte_date,
			String fineratecode, double finerate, int finebasedays,
			double fineRateFloat, BusinessObject loan) throws Exception {
		// Days from fineinte_date to occurdate times one daily rate from fineratecode and
		// finerate, without splitting at rate changes.
		double interestBase = 0.0;
		String tempBeginDate = fineinte_date;
		double dayrate = getPerDiemInterestRate(fineratecode, finerate, finebasedays);
		int days = DateTools.getDays(tempBeginDate, occurdate);
		interestBase += days * dayrate;
		return interestBase;
	}


	/**
	 * Calculates overdue charges on unpaid fee schedules past their grace days.
	 */
	public static ArrayList<BusinessObject> getFeeFineAmtGuaranty(
			BusinessObject transaction,
			ArrayList<BusinessObject> feeScheduleList,
			String occurdate, String sPayType, String isCalFine)
			throws Exception {
		if (isCalFine == null || isCalFine.equals("")) {
			isCalFine = "0";
		}
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		// Processes each fee schedule on its own, using rate and grace days stored on the schedule
		// rather than on the loan.
		for (BusinessObject feeschedule : feeScheduleList) {
			String paydate = feeschedule.getAttributeStringValue("FeePayDate");
			String finishdate = feeschedule.getAttributeStringValue("FeeFinishDate");
			// unsettled schedules that are already due
			if(("".equals(finishdate)||finishdate == null))
			if( occurdate.compareTo(paydate) >= 0)
			{
				double tempfineintebase = 0.0;
				int gracedays = feeschedule.getAttributeIntValue("GRACEDAYS");
				// Days since FeePayDate; the schedule is only considered once occurdate has
				// reached the pay date.
				int days = DateTools.getDays(paydate, occurdate);
				// The count must exceed the grace days. With 5 grace days, 5 days late accrues
				// nothing and 6 days late accrues, and the first accrual counts from FeePayDate,
				// grace days included.
				if (days > gracedays)
				{
					String fineinte_date = feeschedule.getAttributeStringValue("FeeOverdueinteDate");
					if (fineinte_date == null || fineinte_date.equals("")) {
						fineinte_date = paydate;
					}
					double ps_overduecorpus=NumberTools.round(feeschedule.getAttributeMoneyValue("FeeBalance")-
														      feeschedule.getAttributeMoneyValue("ActualFeeBalance"),2);
					// FeeOverdueRate acts as a percent per day on the unpaid fee. For example, 200
					// unpaid at 0.1 over 10 days gives 200 × 0.001 × 10 = 2.
					tempfineintebase = ps_overduecorpus*
							(feeschedule.getAttributeDoubleValue("FeeOverdueRate")/100) * DateTools.getDays(fineinte_date, occurdate);

					if(tempfineintebase<0){
						tempfineintebase=0;
					}
					double payinteAmtbase = feeschedule.getAttributeDoubleValue("FeeOverdueBase")+tempfineintebase;
					feeschedule.setAttribute("FeeOverDue", NumberTools.round(payinteAmtbase, 2));
					feeschedule.setAttribute("FeeOverdueBase", NumberTools.round(payinteAmtbase, 6));
					feeschedule.setAttribute("FeeOverdueinteDate", occurdate);
				}
				// Every due, unsettled schedule is returned and marked update, even within grace
				// where no fine changed.
				result.add(feeschedule);
				feeschedule.setObjectstatus("update");
			}

		}
		// Only the transaction's relative objects are replaced here; the loan gets no
		// IFUPDATEBALANCE flag.
		transaction.setRelativeObjects(result);
		return result;
	}


	/**
	 * Calculates fine interest on overdue principal of the payment schedules.
	 */
	public static ArrayList<BusinessObject> getFineInterest(
			BusinessObject transaction,
			ArrayList<BusinessObject> paymentschedules,
			String occurdate, String sPayType, String isCalFine)
			throws Exception {
		// isCalFine 1 forces fine accrual on schedules not yet in status 020.
		if (isCalFine == null || isCalFine.equals("")) {
			isCalFine = "0";
		}
		ArrayList<BusinessObject> result = new ArrayList<>();
		BusinessObject loan= transaction.getRelativeObjects("Loan").get(0);
		ArrayList<BusinessObject> changeLogListTemp = loan
				.getRelativeObjects("TransChangeLog");
		String fineratecode = loan.getAttributeStringValue("FineRateCode");
		double finerate = loan.getAttributeRateValue("FineRate");
		// Fine rate code, rate, year length and float are read once from the loan and shared by
		// all schedules.
		int finebasedays = "20".equals(loan.getAttributeStringValue("FineBaseDays")) ? 365 : 360;
		double fineRateFloat =loan.getAttributeDoubleValue("FineRateFloat");

		for (BusinessObject paymentschedule : paymentschedules) {
			String paydate = paymentschedule
					.getAttributeStringValue("PayDate");
			String payType = paymentschedule.getAttributeStringValue("PAYTYPE");
			String finishdate = paymentschedule
					.getAttributeStringValue("FinishDate");
			// Only schedules with PAYTYPE 1 and FinishDate exactly empty are processed.
			if ("".equals(finishdate) && "1".equals(payType)) {
				if( occurdate.compareTo(paydate) >= 0)
				{
					double tempfineintebase = 0.0;
					int gracedays = loan.getAttributeIntValue("GRACEDAYS");
					int days = DateTools.getDays(paydate, occurdate);
					if (days > gracedays) {
						String overdueFlag = paymentschedule.getAttributeStringValue("Status");
						// When the loan's BatchStatus is 0, a schedule past grace is moved to
						// status 020, and the loan's ISTRANSFER is set to 0.
						if("0".equals(loan.getAttributeStringValue("BatchStatus")) && !overdueFlag.equals("020")){
							overdueFlag = "020";
							paymentschedule.setAttribute("Status", overdueFlag);
							loan.setAttribute("ISTRANSFER", "0");
						}
						if (overdueFlag.equals("020") || "1".equals(isCalFine)) {
							String fineinte_date = paymentschedule
									.getAttributeStringValue("FineInteDate");
							// no fine calculated yet: start from the pay date
							if (fineinte_date == null
									|| fineinte_date.equals("")) {
								fineinte_date = paymentschedule
										.getAttributeStringValue("PayDate");
							}
							double ps_overduecorpus=NumberTools.round(paymentschedule.getAttributeMoneyValue("PayCorpusAmt")-
								       paymentschedule.getAttributeMoneyValue("ActualPayCorpusAmt"),2);
							// Unpaid principal times the day-rate sum from the last fine date to
							// occurdate, with old-rate segments from the loan's change log.
							tempfineintebase = ps_overduecorpus * getFineInterestAmt(
									changeLogListTemp, occurdate, fineinte_date,
									fineratecode, finerate, finebasedays,
									fineRateFloat, loan);

							if(tempfineintebase<0){
								tempfineintebase=0;
							}
							double payinteAmtbase = paymentschedule.getAttributeDoubleValue("FineInteBase")+tempfineintebase;


							// PAYFINEAMT holds the cumulative fine at cents. FineInteBase keeps
							// six decimals, so later runs add to a more precise figure than the
							// payable amount.
							paymentschedule.setAttribute("PAYFINEAMT", NumberTools.round(payinteAmtbase,2));
							paymentschedule.setAttribute("FineInteBase", NumberTools.round(payinteAmtbase,6));
							// Moving the fine date to occurdate means the next run charges only
							// days after this one.
							paymentschedule.setAttribute("FINEINTEDATE", occurdate); 
							}
					}
					// Due schedules are returned and marked update even while still within grace.
					result.add(paymentschedule);
					paymentschedule.setObjectstatus("update");
				}

			}
		}
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		return result;
	}

	/**
	 * Dispatches the fine calculation by the loan's FineinteMethod.
	 */
	public static ArrayList<BusinessObject> getFineInterestGuaranty(
			BusinessObject transaction,
			ArrayList<BusinessObject> paymentschedules,
			String occurdate, String sPayType, String isCalFine)
			throws Exception {

		BusinessObject loan= transaction.getRelativeObjects("Loan").get(0);

		String sFineinteMethod = loan.getAttributeStringValue("FineinteMethod");

		// Method 010 uses the compound-interest and balance-fine calculation, 020 the
		// principal-only fine. Any other value, including empty, throws.
		if (sFineinteMethod.equals("010"))
		{
			return getFineInterestGuaranty1(transaction, paymentschedules, occurdate, sPayType, isCalFine);
		}
		else if (sFineinteMethod.equals("020"))
		{
			return getFineInterest(transaction, paymentschedules, occurdate, sPayType, isCalFine);
		}
		else {
			throw new Exception("\u501f\u636e\uff1a"+ loan.getAttributeStringValue("SerialNo")+ "\u9519\u8bef\u7684\u5b9a\u4e49\u8ba1\u7b97\u7f5a\u606f\u7684\u4ee3\u7801!");
		}
	}

	/**
	 * Calculates compound interest on overdue principal and fine interest on the
	 * outstanding balance for the payment schedules.
	 */
	public static ArrayList<BusinessObject> getFineInterestGuaranty1(
			BusinessObject transaction,
			ArrayList<BusinessObject> paymentschedules, String occurdate, String sPayType, String isCalFine)
			throws Exception {
		if (isCalFine == null || isCalFine.equals("")) {
			isCalFine = "0";
		}
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		BusinessObject loan= transaction.getRelativeObjects("Loan").get(0);
		ArrayList<BusinessObject> changeLogListTemp = loan
				.getRelativeObjects("TransChangeLog");
		String fineratecode = loan.getAttributeStringValue("FineRateCode");
		String loanRateCode = loan.getAttributeStringValue("LoanrateCode");
		double loanRate = loan.getAttributeRateValue("LoanRate");
		double loanrateFloat =loan.getAttributeRateValue("LoanrateFloat");

		double finerate = loan.getAttributeRateValue("FineRate");
		int baseDays = loan.getAttributeIntValue("BASEDAYS");
		loan.getAttributeRateValue("Fee1Rate");
		int finebasedays = "20".equals(loan.getAttributeStringValue("FineBaseDays")) ? 365 : 360;
		double fineRateFloat =loan.getAttributeDoubleValue("FineRateFloat");
		// The loan-level normal plus overdue balance is the fine base for every schedule, not the
		// schedule's own amount.
		double balance = loan.getAttributeMoneyValue("NormalBalance")+loan.getAttributeMoneyValue("OverdueBalance");
		boolean isOverdue=false;
		// isOverdue and isContinue carry over from one schedule to the next, so results depend on
		// the list order.
		boolean isContinue=true;
		for (BusinessObject paymentschedule : paymentschedules) {
			String paydate = paymentschedule
					.getAttributeStringValue("PayDate");
			String payType = paymentschedule.getAttributeStringValue("PAYTYPE");
			String finishdate = paymentschedule
					.getAttributeStringValue("FinishDate");
			if (("".equals(finishdate) || finishdate == null)
					&& "1".equals(payType))
			{
				if( occurdate.compareTo(paydate) >= 0)
				{
					double tempfineintebase = 0.0;
					double interestBase = 0.0;
					int gracedays = loan.getAttributeIntValue("GRACEDAYS");
					int days = DateTools.getDays(paydate, occurdate);
					// once one schedule is overdue, all later ones are treated as overdue
					if (days > gracedays || isOverdue) {
						String overdueFlag = paymentschedule.getAttributeStringValue("Status");
						if("0".equals(loan.getAttributeStringValue("BatchStatus")) && !overdueFlag.equals("020")){
							overdueFlag = "020";
							paymentschedule.setAttribute("Status", overdueFlag);
						}
						// Once one schedule is in status 020, isOverdue stays true for the rest of
						// the list.
						if (overdueFlag.equals("020"))
						{
							isOverdue=true;
						}
						if (isOverdue || "1".equals(isCalFine)) {
							double ps_overduecorpus=NumberTools.round(paymentschedule.getAttributeMoneyValue("PayCorpusAmt")-
								       paymentschedule.getAttributeMoneyValue("ActualPayCorpusAmt"),2);
							// Compound interest runs from CompdinteDate, or PayDate on the first
							// run, at the loan rate, code and BASEDAYS. Old-rate segments inside
							// getFineInterestAmt still go through getFineRate.
							String fineinte_date = paymentschedule.getAttributeStringValue("CompdinteDate");
							if (fineinte_date == null|| fineinte_date.equals(""))
								fineinte_date = paymentschedule.getAttributeStringValue("PayDate");
							// Fully repaid principal gives no compound interest.
							if(ps_overduecorpus<=0){
								interestBase=0;
							}else{
								interestBase = ps_overduecorpus * getFineInterestAmt(changeLogListTemp, occurdate,
										fineinte_date, loanRateCode, loanRate, baseDays,
										loanrateFloat, loan);
							}
							if(interestBase<0)
								interestBase=0;
							// Compound interest is added straight into PayinteAmt, so the payable
							// interest grows. CompdinteBase keeps the running total at six
							// decimals.
							paymentschedule.setAttribute("PayinteAmt", NumberTools.round(paymentschedule.getAttributeDoubleValue("PayinteAmt")+interestBase,2));
							paymentschedule.setAttribute("CompdinteBase", NumberTools.round(paymentschedule.getAttributeDoubleValue("CompdinteBase")+interestBase,6));
							paymentschedule.setAttribute("CompdinteDate", occurdate);

						}
						// Balance fine is charged schedule by schedule until one schedule's fine
						// period reaches occurdate. After that, later overdue schedules only move
						// FINEINTEDATE to occurdate.
						if (isContinue) {
							String calDate = occurdate;
							if (isOverdue || "1".equals(isCalFine)) {
								String fineinte_date = paymentschedule
										.getAttributeStringValue("FineInteDate");
								if (fineinte_date.equals(""))
									fineinte_date = paymentschedule
											.getAttributeStringValue("PayDate");

								String nextPaydate = paymentschedule.getAttributeStringValue("NextPayDate");
								// fine on the balance is calculated only up to the next pay date
								if (nextPaydate.compareTo(occurdate) <= 0 && !nextPaydate.equals(paydate))
								{
									calDate = nextPaydate;
								}
								// Nothing is charged when the fine was already taken up to
								// NextPayDate, unless NextPayDate equals PayDate.
								if (!fineinte_date.equals(nextPaydate) || nextPaydate.equals(paydate))
								{
									// No balance fine is charged while this schedule's interest is
									// fully paid, that is when PayinteAmt minus ActualPayinteAmt
									// rounds to 0.
									if(NumberTools.round(paymentschedule.getAttributeMoneyValue("PayinteAmt")-paymentschedule.getAttributeMoneyValue("ActualPayinteAmt"),2)==0)
										tempfineintebase=0;
									else {
										tempfineintebase = balance* getFineInterestAmt(
												changeLogListTemp, calDate, fineinte_date,
												fineratecode, finerate, finebasedays,
												fineRateFloat, loan);
									}

									if(tempfineintebase<0){
										tempfineintebase=0;
									}
									double payinteAmtbase = paymentschedule.getAttributeDoubleValue("FineInteBase")+tempfineintebase;


									paymentschedule.setAttribute("PAYFINEAMT", NumberTools.round(payinteAmtbase,2));
									paymentschedule.setAttribute("FineInteBase", NumberTools.round(payinteAmtbase,6));
									paymentschedule.setAttribute("FINEINTEDATE", calDate);

									// Reaching occurdate ends balance-fine charging for the rest
									// of the list.
									if (calDate.equals(occurdate))
									{
										isContinue=false;
									}
								}
							}
						}
						else if(!isContinue && isOverdue)
						{
							paymentschedule.setAttribute("FINEINTEDATE", occurdate);
						}

					}
					result.add(paymentschedule);
					paymentschedule.setObjectstatus("update");

					}
			}
		}
		// The transaction's relative objects are replaced by the processed schedules, and the loan
		// is flagged with IFUPDATEBALANCE.
		transaction.setRelativeObjects(result);
		loan.setAttribute("IFUPDATEBALANCE", "YES");
		return result;
	}


	public static ArrayList<BusinessObject> getfine() throws Exception {
		return null;
	}
	/**
	 * Calculates the interest on an amount from the last interest date to enddate,
	 * splitting the period at each loan rate change.
	 * @param businessobject the loan
	 * @param balancetype balance type
	 * @param amounttype "Corpus" for principal, "CorpInte" for principal including interest
	 * @param amount the amount
	 * @param enddate end date of the calculation
	 * @return the interest
	 * @throws Exception
	 */
	public static double getInterest(BusinessObject businessobject,
			String balancetype, String amounttype, double amount,
			String enddate) throws Exception {
		double interest = 0.0;
		ArrayList<BusinessObject> changeLogListTemp = businessobject
				.getRelativeObjects("TransChangeLog");
		ArrayList<BusinessObject> changeLogList = new ArrayList<BusinessObject>();
		// keep only loan rate changes of this object type
		if(changeLogListTemp!=null && changeLogListTemp.size()>0){
			for(BusinessObject changeLog:changeLogListTemp){
				// Only change logs whose OBJECTTYPE equals this object's own type, and whose
				// attribute is LOANRATE in any case, split the period.
				String objectType=businessobject.getId().getObjectType();
				String objectType1=changeLog.getAttributeStringValue("OBJECTTYPE");
				if(!objectType.equals(objectType1))
					continue;
				String attributename = changeLog.getAttributeStringValue("ATTRIBUTENAME");
				if(!"LOANRATE".equalsIgnoreCase(attributename))
				{
					continue;
				}
				changeLogList.add(changeLog);
			}
		}
		double rate = businessobject.getAttributeDoubleValue("LOANRATE");
		String ratecode = businessobject.getAttributeStringValue("LOANRATECODE");
		String intebearingtype = businessobject.getAttributeStringValue("INTEBEARINGTYPE");
		int basedays = businessobject.getAttributeIntValue("BASEDAYS");
		double interestBase = 0.0;
		// Interest runs from Lastintedate. Each old-rate segment's days are counted by
		// getInterestDays under INTEBEARINGTYPE and multiplied by that segment's daily rate.
		String lastInteDate = businessobject.getAttributeStringValue("Lastintedate");
		String tempBeginDate=lastInteDate;
		for (int i = 0; changeLogList != null
				&& i < changeLogList.size(); i++) {
			BusinessObject changelog = changeLogList.get(i);
			String changeDate = changelog.getAttributeStringValue("Changedate");
			if (changeDate.compareTo(tempBeginDate)>0 && changeDate.compareTo(enddate)<=0) 
			{
				double oldrate=Double.valueOf(changelog.getAttributeStringValue("OldValue"));
				double dayrate=getPerDiemInterestRate(ratecode,oldrate,basedays);
				interestBase = interestBase+ getInterestDays(tempBeginDate, enddate,
						tempBeginDate, changeDate, intebearingtype, "1", businessobject) *dayrate;
                tempBeginDate=changeDate;
			}
		}
		// remaining period at the current rate
		double dayrate = getPerDiemInterestRate(ratecode, rate, basedays);
		int days=getInterestDays(lastInteDate, enddate, tempBeginDate, enddate, intebearingtype,"1",businessobject);
		interestBase +=days * dayrate;
		// A negative sum, as when enddate is before Lastintedate, yields no interest.
		if(interestBase<0){
			interestBase=0.0;
		}
		if ("Corpus".equals(amounttype)) {
			// Principal only: the amount times the day-rate sum. For example, 10000 × 0.005 = 50.
			interest += amount * interestBase;
		}
		// the amount already contains the interest
		else if ("CorpInte".equals(amounttype)) {
			// The amount already includes interest, so only the interest share is taken. For
			// example, 10050 × 0.005 / 1.005 = 50.
			interest += amount * interestBase/(1+interestBase);
		}
		else {
			// Any other amount type throws LoanException.
			throw new LoanException("\u8fd8\u6b3e\u91d1\u989d\u7c7b\u578b\u4e0d\u6b63\u786e");
		}
		return interest;
	}
	/**
	 * Converts a rate into a daily rate.
	 * @param rateCode rate unit: 01 yearly percent, 02 monthly per mille, 03 daily per ten thousand
	 * @param interestRate the rate
	 * @return the daily rate
	 * @throws LoanException
	 */
	public static double getPerDiemInterestRate(String rateCode,double interestRate,int basedays) throws LoanException{
		if("01".equals(rateCode))
		{
			// Every result is rounded to 13 decimals. A yearly percent is divided by basedays and
			// 100, for example 3.6 / 360 / 100 = 0.0001.
			return NumberTools.round(interestRate/basedays/100, 13);
		}
		else if("02".equals(rateCode))
		{
			// A monthly per-mille rate is made yearly by ×12, then divided by basedays and 1000.
			// For example, 3 × 12 / 360 / 1000 = 0.0001.
			return NumberTools.round(interestRate*12/basedays/1000,13);
		}
		else if("03".equals(rateCode))
		{
			// A daily per-ten-thousand rate ignores basedays; for example, 1 gives 0.0001.
			return NumberTools.round(interestRate/10000,13);
		}
		else{
			// Any other unit code throws LoanException.
			throw new LoanException("\u5229\u7387\u5355\u4f4d\u4e3a\uff1a"+ rateCode + ",\u672a\u5b9a\u4e49\u6b64\u4ee3\u7801\uff01");
		}
	}
	/**
	 * Calculates the number of interest days between beginDate and endDate.
	 * @param inteBearingType "2" counts whole months as 30 days, "0" counts actual days
	 * @return
	 * @throws Exception
	 */
	public static int getInterestDays(String CalcBeginDate,String CalcEndDate,String beginDate,String endDate,
			String inteBearingType,String monthEndFlag,BusinessObject loan) throws Exception
	{
		int interestDays=0;
		if(inteBearingType.equals("2"))// 30 days per month
        {
        	// Whole months between the first days of the two months are counted at 30 days each.
        	// The end date is rolled back by that count, and the days from beginDate to the rolled
        	// date are added.
        	int months = 0;
        	String sBeginDate = beginDate.substring(0, 7)+"/01";
        	String sEndDate = endDate.substring(0,7)+"/01";
        	months = DateTools.getMonths(sBeginDate, sEndDate);
        	String TempEndDate=DateTools.getRelativeDate(endDate, "020", months*-1);
            String updatepmtschdflag = loan.getAttributeStringValue("UpdatePmtSchdFlag");
            // When UpdatePmtSchdFlag is 1, the rolled-back end date is replaced by the loan's next
            // pay date after it.
            if (updatepmtschdflag != null && "1".equals(updatepmtschdflag)) {
                TempEndDate = LoanTools.getNextPaydate(TempEndDate,loan);
            }
        	// If the rolled date falls before beginDate, one fewer whole month is counted and the
        	// date is rolled again from endDate, without the pay-date adjustment.
        	if(TempEndDate.compareTo(beginDate)<0)
        	{
        		months--;
        		TempEndDate=DateTools.getRelativeDate(endDate, "020", months*-1);
        	}

        	interestDays = months * 30+DateTools.getDays(beginDate, TempEndDate);
        }
        else
        if(inteBearingType.equals("0"))// actual days
        {
			interestDays = DateTools.getDays(beginDate, endDate);
        }
        else
        {
        	// Only types 2 and 0 are supported; any other type throws LoanException.
        	throw new LoanException("\u627e\u4e0d\u5230\u5bf9\u5e94\u7684\u8ba1\u606f\u65b9\u5f0f\uff01");
        }

        return interestDays;
	}
	/**
	 * Converts a rate into the rate of one payment cycle.
	 * @param rateunit rate unit
	 * @param rate the rate
	 * @param basedays days per year
	 * @param paymentcycleid payment cycle id
	 * @return
	 * @throws LoanException
	 * @throws DataException
	 */
	public static double getCycleInterestRate(String rateunit,double rate,int basedays,String paymentcycleid) throws LoanException, DataException {
		// The daily rate is multiplied by the days in one cycle. For example, 3.6 percent yearly
		// over 360 days with a one-month cycle gives 0.0001 × 30 = 0.003.
		double interestdayrate = getPerDiemInterestRate(rateunit, rate,basedays);
		PaymentCycle paymentcycle=PaymentCycle.getPaymentCycle(paymentcycleid);
		// TermUnit 030 counts a year as basedays, 020 a month as basedays / 12, and 010 counts
		// plain days. Any other unit throws.
		if(paymentcycle.getAttributeStringValue("TermUnit").equals("030")){// years
			return interestdayrate*(basedays*paymentcycle.getAttributeIntValue("Term"));
		}else if(paymentcycle.getAttributeStringValue("TermUnit").equals("020")){// months
			return interestdayrate*((double)basedays/12*paymentcycle.getAttributeIntValue("Term"));
		}else if(paymentcycle.getAttributeStringValue("TermUnit").equals("010")){// days
			return interestdayrate*paymentcycle.getAttributeIntValue("Term");
		}else{
			throw new LoanException("\u8fd8\u6b3e\u5468\u671f"+ paymentcycle.getAttributeStringValue("Name")+ "\u5b9a\u4e49\u7684\u671f\u9650\u5355\u4f4d\u4e0d\u6b63\u786e\uff01");
		}
	}
	
	
	/**
	 * Calculates the fee amounts of fee codes 01 and PTA1 on the normal balance.
	 * @param loan the loan
	 * @param businessdate business date
	 * @return
	 * @throws Exception 
	 */
	public static HashMap<String,Double> getCycleAdvanFee(BusinessObject loan,String businessdate) throws Exception{
		double fee1Amt = 0;
		double fee2Amt = 0;
		HashMap<String,Double> map=new HashMap<String,Double>();
		
		// The fees are charged on the normal balance only, not on the overdue balance.
		double sAmt = loan.getAttributeDoubleValue("NORMALBALANCE");

		ArrayList<BusinessObject> feeList = loan.getRelativeObjects("Fee");

		// No fees, or any null entry in the list, returns null and drops amounts already found.
		if(feeList == null || feeList.size() == 0){
			return null;
		}
		for(int i=0; i<feeList.size(); i++){
			BusinessObject fee = feeList.get(i);
			if(fee == null){
				return null;
			}

			String sFeeCode = fee.getAttributeStringValue("FeeCode");
			double dFeeRate = fee.getAttributeDoubleValue("FEERATE");
			
			// Fee codes 01 and PTA1 charge FEERATE percent of the balance. For example, 10000 at
			// 0.5 gives 50.00. Other codes are ignored, and if a code repeats, the last one wins.
			if("01".equals(sFeeCode)){
				fee1Amt = NumberTools.round(sAmt*dFeeRate/100, 2);
			}
			else if("PTA1".equals(sFeeCode)){
				fee2Amt = NumberTools.round(sAmt*dFeeRate/100,2);
			}
		}
		System.out.println("--------------------------fee1="+fee1Amt+
				"--------------------------fee2="+fee2Amt);
		// When the map is returned, both keys are present, with 0 for a fee the loan does not
		// have.
		map.put("Fee1Amt", fee1Amt);
		map.put("Fee2Amt", fee2Amt);
		return map;
	}
	
	
}
