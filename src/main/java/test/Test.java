/*
 * Runs a loan repayment trial. execute fills a LoanBalance with fixed dates and rate settings.
 * init then derives the first pay date, the period count and an equal-instalment monthly payment.
 * buildPayPlan calls getRepaymentSchedule repeatedly, and each call produces one period and
 * advances the balance, counters and pay date held on that same LoanBalance. GJJTest calls execute
 * month by month to compare a commercial loan with a part moved to a fund loan, and it changes the
 * static gjjMonth as it goes. main only runs pp, a string-splitting check.
 */
package test;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.RateChange;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.repay.repayScheduleEngine.RepayScheduleEngine22;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class Test {

	/**
	 * Monthly fund amount used by GJJTest, raised by 200 at i == 11 and by 400 at i == 23; being
	 * static, it keeps the raised value for any later call.
	 */
	private static double gjjMonth = 1700;// 每个月公积金贷款金额
	/**
	 * Initial fund amount, counted twelve times (×12) in both the fund loan and the reduced
	 * commercial balance.
	 */
	private static double gjjFirst = 15000;// 初次贷款，公积金金额

	public static void main(String[] args) throws Exception {
		pp();

	}

	public static void pp() throws Exception {
		String aa = "@@";
		System.out.println("=======000===");
		// split drops trailing empty strings, so "@@" yields an empty array; the loop prints
		// nothing and the length check below keeps a[0] from throwing.
		String a[] = aa.split("@");
		List list = new ArrayList();
		for (int i = 0; i < a.length; i++) {
			System.out.println("=======aa[" + i + "]=" + a[i]);
			list.add(a[i]);
		}
		if (a.length > 0 && !"".equals(a[0])) {
			System.out.println("=======bbbb[0]=" + a[0]);
		}

	}

	public static void GJJTest() throws Exception {
		double loanAmount = 1280000;// 商业贷款金额
		String rate = "6.55"; // 商业贷款利率
		String rgJjFirstRate = "4.5";// 公积金商转公的利率
		int month = 48;// 贷款期限
		double repayAmountYear = 0;// 已经偿还的商业贷款的本金;
		double repayAmountYearInte = 0;// 已经偿还的商业贷款的利息
		// The int argument only shapes the putOutNo label, because every plan built by execute
		// spans the same fixed put-out and maturity dates; balance1 is the full schedule of the
		// original loan.
		LoanBalance balance1 = execute(loanAmount, 900, rate);

		for (int i = 0; i < month; i++) {
			if (i == 11) {
				gjjMonth = gjjMonth + 200;
			}
			if (i == 23) {
				gjjMonth = gjjMonth + 400;
			}
			// 商转公后贷款余额=商转公前当前剩余贷款-商转公前当前剩余贷款已还的本金(时间)-（公积金每月贷款金额*期限*12）
			double gjjloanAmount = loanAmount - gjjMonth * i * 12 - repayAmountYear - gjjFirst * 12; // 商转公前当前剩余贷款
			// Stops once the fund amount passes 900000. With gjjMonth at 2300 from i = 23, i = 26
			// gives 897600 and i = 27 gives 925200, so the loop ends at i = 27.
			if ((gjjMonth * i * 12 + gjjFirst * 12) > 900000) {
				System.out.println("公积金额度已使用90万，试算结束，第" + i + "个月后");
				break;
			}
			LoanBalance balance2 = execute(gjjMonth * i * 12 + gjjFirst * 12, i + 500, rgJjFirstRate);
			double repayAmount = 0;// 第i个月本金
			double repayAmountInte = 0;// 第i个月利息
			// Scans the whole original schedule, but only entry j == i is used, giving that
			// month's principal and interest; if i is past the end of the list, both stay 0.
			for (int j = 0; balance1.getRepaymentScheduleArray().size() > j; j++) {
				RepaymentSchedule rs = new RepaymentSchedule();
				rs = balance1.getRepaymentScheduleArray().get(j);

				if (j == i) {
					repayAmount = rs.getRepayCorpus();
					repayAmountInte = rs.getRepayInterest();
				}
			}
			repayAmountYear = NumberTools.round(repayAmountYear + repayAmount, 2);
			repayAmountYearInte = NumberTools.round(repayAmountYearInte + repayAmountInte, 2);
			// Schedule for the remaining commercial balance; as in execute, i only labels it, so
			// the term is the same fixed span each month.
			LoanBalance balance3 = execute(gjjloanAmount, i, rate);

			System.out.print("|" + (i) + "个月商转公后，自己已经还本|" + repayAmountYear);
			System.out.print("|已经还本息|" + NumberTools.round(repayAmountYear + repayAmountYearInte, 2));

			System.out.print("  |" + (i) + "个月后贷款余额|" + gjjloanAmount);

			System.out.print("  |" + (i) + "个月后公积金可贷金额|" + (gjjMonth * i * 12 + gjjFirst * 12));
			System.out.print("  |" + (i) + "个月后公积金yuegong|" + balance2.getMonthPay());
			System.out.println("  |第" + i + "月月供" + balance3.getMonthPay());
		}

	}

	public static LoanBalance execute(Double loanAmount, int month, String rate) throws Exception {

		// month only ends up in putOutNo; the loan term comes from putOutDate and matureDate
		// below.
		String putOutNo = "C001" + month;
		String mainReturnType = "1";
		String returnType = "1";
		String returnPeriod = "1";
		String putOutDate = "2010/01/01";
		String matureDate = "2040/01/01";
		int months = DateTools.getMonths(putOutDate, matureDate);

		LoanBalance loanBalance = null;

		loanBalance = new LoanBalance();
		loanBalance.setPutOutNo(putOutNo);
		loanBalance.setMainReturnType(mainReturnType);
		loanBalance.setReturnType(returnType);
		loanBalance.setReturnPeriod(returnPeriod);
		loanBalance.setBusinessSum(loanAmount);
		loanBalance.setNormalBalance(loanAmount);
		loanBalance.setRateCode("01");
		loanBalance.setExecuteRate(Double.parseDouble(rate));
		// With a 360-day base, getCycleInterestRate scales the per-diem rate by 360 / 12 = 30 days
		// per period.
		loanBalance.setBaseDays(Integer.parseInt("360"));
		loanBalance.setGainAmount(Double.parseDouble("0"));
		loanBalance.setPutOutDate(putOutDate);
		loanBalance.setMaturityDate(matureDate);
		loanBalance.setMonthEndFlag("0");
		// calNextPayDate uses the last two characters of this value as the day of month for every
		// pay date.
		loanBalance.setBeginDate("01");
		loanBalance.setHoldBalance(Double.parseDouble("0"));
		// 计算到期日
		loanBalance.setCalcMaturityDate(matureDate);
		loanBalance.setMainReturnType(mainReturnType);

		loanBalance.setLoanTerm(months);
		loanBalance.setRateAdjustType("1");
		loanBalance.setBaseRate(0);
		loanBalance.setRateMode("02");
		loanBalance.setRateCode("01");
		loanBalance.setRateFloatType("01");
		loanBalance.setBaseRateType("010");

		loanBalance.setFineRateMode("01");
		loanBalance.setFineRateCode("03");
		loanBalance.setFineRateType("L");
		loanBalance.setFineRateFloatType("01");
		loanBalance.setFineRateFloat(50);

		// init must come first, because buildPayPlan reads the next pay date, period count and
		// monthly payment it stores.
		init(loanBalance);

		loanBalance = buildPayPlan(loanBalance, putOutDate, matureDate);
		return loanBalance;
	}

	/**
	 * Resets the counters and dates to the put-out date, then derives values in a fixed order: the
	 * next pay date first, because calCTerm counts months from it, and the period count before the
	 * monthly payment, which uses it.
	 */
	public static LoanBalance init(LoanBalance loanBalance) throws Exception {
		// 上次结息日=发放日
		loanBalance.setLastInteDate(loanBalance.getPutOutDate());
		// 上次复利计算日=发放日
		loanBalance.setCalcDayInteDate(loanBalance.getPutOutDate());
		// 最近一次利率变更日=发放日
		loanBalance.setRateAlterDate(loanBalance.getPutOutDate());
		// 正常期次=1
		loanBalance.setSTerm(1);
		// 应该还款期数=1
		loanBalance.setSCTerm(1);
		// 最后一期期次(0表示最后一期待算)
		loanBalance.setLastTerm(0);
		// 自发放以来的累计利息
		loanBalance.setPeriodInte(0);
		// 自发放以来的累计利息基数
		loanBalance.setPeriodInteBase(0);

		// Falls back to the day part of a yyyy/MM/dd put-out date; execute always sets "01", so
		// this fires only for other callers.
		if (loanBalance.getBeginDate() == null || loanBalance.getBeginDate().equals("")) {
			loanBalance.setBeginDate(loanBalance.getPutOutDate().substring(8, 10));
		}

		// 计算下次还款日
		loanBalance.setNextPayDate(calNextPayDate(loanBalance));

		// 计算到期期次
		loanBalance.setCTerm(calCTerm(loanBalance));

		// 计算月供
		loanBalance.setMonthPay(calRepaymentAmount(loanBalance));
		return loanBalance;
	}

	// 计算月供

	public static double calRepaymentAmount(LoanBalance loanBalance) throws LoanException, Exception {
		if ("3".equals(loanBalance.getReturnPeriod()))
			return 0; // 一次性还本付息
		// Only the unfrozen part of the normal balance is amortised, floored at 0.
		double loanNor = loanBalance.getNormalBalance() - loanBalance.getHoldBalance();
		if (loanNor < 0)
			loanNor = 0;
		// Remaining periods including the current one; right after init SCTerm is 1, so this
		// equals the full CTerm.
		int cTerm = loanBalance.getCTerm() - loanBalance.getSCTerm() + 1;
		double rate = getCycleInterestRate(loanBalance.getRateCode(), loanBalance.getExecuteRate(), loanBalance.getBaseDays());

		// Equal-instalment formula P·r·(1 + 1/((1+r)^n - 1)), the same as P·r·(1+r)^n / ((1+r)^n -
		// 1); for example, P = 10000, r = 0.005 and n = 12 give about 860.66.
		return NumberTools.round((loanNor * rate * (1 + 1 / (Math.pow(1 + rate, cTerm) - 1))), 2);
	}

	// 得到周期利率

	public static double getCycleInterestRate(String rateCode, double executeRate, int baseDay) throws LoanException {
		// The per-diem rate from CalInterest is multiplied by baseDay/12 days, for example 30 for
		// a 360-day base; the trailing *1 leaves it unchanged.
		return CalInterest.getPerDiemInterestRate(rateCode, executeRate, baseDay) * (baseDay / 12.0 * 1);
	}

	/**
	 * 计算到期期次
	 * 
	 * @throws LoanException
	 * @throws Exception
	 */

	public static int calCTerm(LoanBalance loanBalance) throws LoanException, Exception {

		String nextPayDate = loanBalance.getNextPayDate();
		String maturityDate = loanBalance.getCalcMaturityDate();
		// An empty calculated maturity date falls back to the maturity date.
		if (maturityDate == null || "".equals(maturityDate)) {
			maturityDate = loanBalance.getMaturityDate();
		}

		// 计算月份差
		double payTerm = 1;
		// Both dates are cut to yyyy/MM/ and set to day 01, so only whole calendar months are
		// counted.
		int months = DateTools.getMonths(nextPayDate.substring(0, 8) + "01", maturityDate.substring(0, 8) + "01");
		// With payTerm 1 the ceil changes nothing; the +1 counts the period in the maturity month
		// itself, so 359 months between the two dates yield 360 periods.
		int cTerm = (int) Math.round(Math.ceil(months / payTerm)) + 1;
		return cTerm;
	}

	/**
	 * 计算下次还款日期
	 * 
	 * @throws LoanException
	 * @throws Exception
	 */

	public static String calNextPayDate(LoanBalance loanBalance) throws LoanException, Exception {
		// 上次结息日加1
		String nextPayDate = DateTools.getRelativeDate(loanBalance.getLastInteDate(), "M", 1);
		String beginDate = loanBalance.getBeginDate();
		// 确定到期日
		String fiDay = "";
		if (beginDate != null && !"".equals(beginDate)) {
			// Only the last two characters of beginDate are used as the day of month.
			fiDay = beginDate.substring(beginDate.length() - 2);
		} else {
			fiDay = nextPayDate.substring(nextPayDate.length() - 2);
		}
		// 获取 年-月+到期日
		nextPayDate = nextPayDate.substring(0, 8) + fiDay;
		// 如果是(2月28或者2月29)
		String endDate = DateTools.getEndDateOfMonth(nextPayDate.substring(0, 8) + "01");
		// 判断结束日期是否小于下次还款日期
		if (endDate.compareToIgnoreCase(nextPayDate) < 0) {
			// Plain string comparison works because the dates are zero-padded yyyy/MM/dd; a day
			// past the month's end, such as 31 in a 30-day month, becomes that month's last day.
			nextPayDate = endDate;
		}
		// 判断到期日是否在合同到期当月 是->取合同到期日为到期日
		if (nextPayDate.substring(0, 7).equals(loanBalance.getMaturityDate().substring(0, 7))) {
			// 取到期日
			nextPayDate = loanBalance.getMaturityDate();
		}
		// A date past maturity is pulled back to it, so no pay date runs beyond maturity.
		if (nextPayDate.compareTo(loanBalance.getMaturityDate()) > 0) {
			// 取合同到期日
			nextPayDate = loanBalance.getMaturityDate();
		}
		return nextPayDate;
	}

	/**
	 * A null end date is treated as open-ended, and the loop then runs until getRepaymentSchedule
	 * returns null on a zero balance.
	 */
	public static LoanBalance buildPayPlan(LoanBalance loanBalance, String startDate, String endDate) throws Exception {
		if (endDate == null) {
			endDate = "";
		}
		LoanBackStatus theLoanBackStatus = null;
		try {
			// One status object is refilled on every pass and not stored, so only the schedules
			// added to the balance outlast the loop.
			theLoanBackStatus = new LoanBackStatus();
			while (true) {
				// Continues while the next pay date is on or before endDate, or while endDate is
				// empty; getRepaymentSchedule advances that date on each pass, which is what ends
				// the loop.
				if (endDate == null || endDate.equals("") || endDate.compareTo(loanBalance.getNextPayDate()) >= 0) {
				} else {
					break;
				}
				// 生成还款计划
				RepaymentSchedule repaymentSchedule = getRepaymentSchedule(loanBalance);
				// 如果本金=0退出
				if (repaymentSchedule == null) {
					break;
				}
				// 填充还款信息
				theLoanBackStatus.setPutOutNo(loanBalance.getPutOutNo());
				// 正常期次
				theLoanBackStatus.setSTerm(repaymentSchedule.getSeqID());
				// 提前期次
				theLoanBackStatus.setAheadNum(0);
				// 应该还款日
				theLoanBackStatus.setPayDate(repaymentSchedule.getRepaymentDate());
				// 应该还款本金
				theLoanBackStatus.setPayOverdueCorp(repaymentSchedule.getRepayCorpus());
				// 应该还款利息
				theLoanBackStatus.setPayInte(repaymentSchedule.getRepayInterest());
				// 利息开始结算日
				theLoanBackStatus.setAccDate(repaymentSchedule.getInteDate());
				// 还款结清标志
				theLoanBackStatus.setPayOffFlag("0");
				// 更新时间
				theLoanBackStatus.setUpdateDate(repaymentSchedule.getInteDate());
				// 机构代码
				theLoanBackStatus.setOrgid(loanBalance.getOrgID());
				// 币种
				theLoanBackStatus.setCurrency(loanBalance.getCurrency());
				// 罚息
				theLoanBackStatus.setPayAmount1(repaymentSchedule.getPayamt1());

				// Each period's schedule is appended to the LoanBalance's own list, which GJJTest
				// later reads by index.
				loanBalance.getRepaymentScheduleArray().add(repaymentSchedule);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed and the same exception is rethrown, so callers still see
			// the failure.
			throw e;
		}
		return loanBalance;
	}

	/**
	 * 周期利息
	 * 
	 * @return double
	 */
	public static double getCycleInterest(LoanBalance in_lbl, double in_cycleInte, double in_holdBalance) throws Exception {
		// Returns the interest unchanged; the balance and the hold amount are not used.
		return in_cycleInte;
	}

	/**
	 * 获取还款金额类型
	 * 
	 * @return java.lang.String
	 */
	public static String getRepayAmountType() {
		// Always "1", so getRepaymentSchedule takes the monthPay-minus-interest branch.
		return "1";
	}

	/**
	 * 获取还款计划 返回null，则表示计划走完
	 */
	public static RepaymentSchedule getRepaymentSchedule(LoanBalance loanBalance) throws Exception {

		// 正常余额
		double normalBalance = loanBalance.getNormalBalance();
		// 参数合法
		if (normalBalance < 0) {
			normalBalance = 0;
		}
		// 正常余额==0则返回null
		if (normalBalance == 0) {
			// A zero balance ends the plan; buildPayPlan breaks on this null.
			return null;
		}

		// 账户冻结余额 参数合法
		double holdBalance = loanBalance.getHoldBalance();
		if (holdBalance < 0) {
			holdBalance = 0;
		}
		// Balance less the frozen amount, floored at 0, passed on to getCycleInterest.
		double interestHoldBalance = normalBalance - holdBalance;
		if (interestHoldBalance < 0) {
			interestHoldBalance = 0;
		}
		// 下次还款日
		String sNextPayDate = loanBalance.getNextPayDate();
		// Clamps the period end to maturity before interest is computed.
		if (sNextPayDate.compareTo(loanBalance.getMaturityDate()) > 0) {
			sNextPayDate = loanBalance.getMaturityDate();
		}

		int cTerm = 0;
		int sterm = 0;
		int sCterm = 0;
		double monthPay = 0;

		cTerm = loanBalance.getCTerm();
		sterm = loanBalance.getSTerm();
		sCterm = loanBalance.getSCTerm();
		monthPay = loanBalance.getMonthPay();
		double mAmt = 0;
		double rAmt = 0;
		double pAmt = 0;

		// 利息计算
		LoanBalance loan = loanBalance.clone();

		// 解决收益计划2月底的问题.如果上次结息日为1月底,并且下次到期日为2月底,结息日为30号或31号的非合同到期日
		if ((loan.getLastInteDate().endsWith("01/30") || loan.getLastInteDate().endsWith("01/31"))
				&& (loan.getNextPayDate().endsWith("02/28") || loan.getNextPayDate().endsWith("02/29"))
				&& loan.getLastInteDate().substring(8).equals(loan.getBeginDate())) {
			// Applies when the last interest date is January 30 or 31, the pay date is at
			// February's end and the day matches beginDate. Rate changes dated on the last
			// interest date are moved to January 29 of the same year (substring(0, 5) keeps
			// "yyyy/"), and any rate change inside the period blocks the shift below.
			LinkedHashMap tempHashMap = loan.getLoanRateChangeHashMap();
			boolean payday30 = true;

			for (String key : (Set<String>) tempHashMap.keySet()) {
				RateChange rate = (RateChange) tempHashMap.get(key);
				if (rate.getChangeDate().equals(loanBalance.getLastInteDate())) {
					rate.setChangeDate(loanBalance.getLastInteDate().substring(0, 5) + "01/29");
				}
				if (rate.getChangeDate().compareTo(loanBalance.getLastInteDate()) > 0
						&& rate.getChangeDate().compareTo(loanBalance.getNextPayDate()) <= 0) {
					payday30 = false;
				}
			}
			// Only when no rate change falls in the period is the clone's last interest date moved
			// to January 29, so interest is then counted from that day.
			if (payday30) {
				loan.setLastInteDate(loanBalance.getLastInteDate().substring(0, 5) + "01/29");
			}

		}

		// Interest on the full normal balance from the (possibly shifted) last interest date to
		// the period end.
		double interest = getInterest(loan, "0", normalBalance, sNextPayDate);
		// 计算继续周期利息
		double cycleInterest = getCycleInterest(loanBalance, interest, interestHoldBalance);

		// 按期供类型确定本期还款本金
		if ("0".equals(getRepayAmountType())) {
			rAmt = monthPay;
		} else if ("1".equals(getRepayAmountType())) {
			// Principal is the instalment minus interest, rounded and floored at 0; for example,
			// 860.66 - 50.00 = 810.66.
			rAmt = NumberTools.round((monthPay - cycleInterest), 2);
			if (rAmt < 0)
				rAmt = 0;
		} else {
			throw new LoanException("期供类型不正确！");
		}

		// 还款本金不超过正常余额
		if (rAmt > normalBalance) {
			rAmt = normalBalance;
		}
		// 如果是最后一期则把本金全部还掉
		if (cTerm == sCterm || sNextPayDate.compareTo(loanBalance.getMaturityDate()) >= 0) {
			// 如果是回翻本息则冻结金额不还
			if ("22".equals(loanBalance.getMainReturnType()) && loanBalance.getRealMaturityDate().compareTo(loanBalance.getMaturityDate()) > 0) {

				// For main return type "22" with a real maturity after maturity, the frozen amount
				// is left unpaid and becomes the closing corpus below.
				rAmt = normalBalance - holdBalance;
				normalBalance -= holdBalance;
			} else {
				// In the last period the whole remaining balance is repaid, whatever the
				// instalment.
				rAmt = normalBalance;

			}

		}
		RepaymentSchedule repaymentSchedule = new RepaymentSchedule();
		// Closing balance; an opening balance of 10000 with 810.66 of principal leaves 9189.34.
		double newNormalBalance = NumberTools.round(normalBalance - rAmt, 2);
		// 正常期次
		repaymentSchedule.setSeqID(sterm);
		// 还款日期
		repaymentSchedule.setRepaymentDate(sNextPayDate);
		// 计息日期
		repaymentSchedule.setInteDate(loanBalance.getLastInteDate());
		// 还款本金
		repaymentSchedule.setRepayCorpus(rAmt);
		// 还款利息
		repaymentSchedule.setRepayInterest(interest);
		// 还款期供金额
		repaymentSchedule.setRepayAmount(NumberTools.round(rAmt + interest, 2));
		double ad1 = AcctFeeInfo.getFeeAmtByFeeCode(loanBalance, "002");
		// 设置正常期罚息
		repaymentSchedule.setPayamt1(ad1);

		// 本期末剩余本金 回翻本息的最后一期为冻结金额
		if ("22".equals(loanBalance.getMainReturnType()) && loanBalance.getRealMaturityDate().compareTo(loanBalance.getMaturityDate()) > 0
				&& sNextPayDate.compareTo(loanBalance.getMaturityDate()) >= 0) {
			repaymentSchedule.setCorpusAmount(holdBalance);
		} else {
			repaymentSchedule.setCorpusAmount(newNormalBalance);
		}
		// 备注
		repaymentSchedule.setRemark("正常还款");

		// 应该还款期数+1
		loanBalance.setSCTerm(sCterm + 1);
		// 还款期数+1
		loanBalance.setSTerm(sterm + 1);
		// 上次结息日=下次还款日日
		loanBalance.setLastInteDate(sNextPayDate);

		// 计算下次还款日=上次结息日+1 回翻本息且每期只能还一部分利息
		if ("22".equals(loanBalance.getMainReturnType()) && !"ConsultNew".equals(loanBalance.getObjectType())) {
			// lastInteDate was set just above, so the next pay date is computed one period on from
			// this one; type "22", unless the object type is "ConsultNew", uses
			// RepayScheduleEngine22 instead.
			loanBalance.setNextPayDate(RepayScheduleEngine22.calNextPayDate(loanBalance, loanBalance.getEndDate(), loanBalance.getCurDate()));
		} else {
			loanBalance.setNextPayDate(calNextPayDate(loanBalance));
		}
		// 正常余额
		loanBalance.setNormalBalance(newNormalBalance);
		// 逾期余额累计
		loanBalance.setOverDueBalance(NumberTools.round(loanBalance.getOverDueBalance() + rAmt, 2));
		// 自发放以来的累计利息
		loanBalance.setPayInte(loanBalance.getPayInte() + interest);

		// getFactMAmt returns getMonthPay(), so the monthly payment and lastTerm change here only
		// if those two reads differ.
		double factMAmt = getFactMAmt(loanBalance);
		if (factMAmt != loanBalance.getMonthPay()) {
			loanBalance.setMonthPay(factMAmt);
			loanBalance.setLastTerm(loanBalance.getSTerm() - 1);
		}

		return repaymentSchedule;

	}

	/**
	 * 
	 * 获取当前还本后期供金额，（分段、等额本息计算还款计划用）
	 * 
	 * @return
	 * @throws Exception
	 */
	public static double getFactMAmt(LoanBalance loanBalance) throws Exception {
		return loanBalance.getMonthPay();

	}

	// 计息方式
	public static String getInteBearingType(LoanBalance loanBalance) throws LoanException {
		return "2";
	}

	/**
	 * Counts the days from the last interest date to the next pay date through CalInterest, with
	 * loanDate as the period end and bearing type "2". It then takes base interest on
	 * normalBalance at the execute rate, turns a negative result into 0 and rounds to cents.
	 */
	public static double getInterest(LoanBalance loanBalance, String returnType, double normalBalance, String loanDate) throws Exception {
		double inte = 0;
		String interDate = loanBalance.getLastInteDate();
		String interBearingType = getInteBearingType(loanBalance);

		// 计算今天应还利息
		String eMonthFlag = loanBalance.getMonthEndFlag();
		// 今天应还利息累计
		inte += CalInterest.getBaseInterest(returnType, normalBalance,
				CalInterest.getInterestDays(loanBalance.getLastInteDate(), loanBalance.getNextPayDate(), interDate, loanDate,
						interBearingType, eMonthFlag), loanBalance.getRateCode(), loanBalance.getExecuteRate(), loanBalance.getBaseDays());
		if (inte < 0)
			inte = 0;
		inte = NumberTools.round(inte, 2);
		return inte;
	}

}
