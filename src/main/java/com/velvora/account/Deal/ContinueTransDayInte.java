/*
 * Runs a batch day-interest accrual for loan balances that match rows in one of two deduct tables,
 * GJJ_ZTOB or GJJ_CTOB, for the system business date. Each matching Loan_Balance row is loaded
 * into one shared LoanBalance record. The batch then steps day by day from BusinessDate to
 * BusinessEndDate. Each day it calls calcInte to accrue interest and roll pay dates or maturity
 * into overdue state, queues the balance update and posts ledger entries through LedgerDeal. Work
 * is flushed and committed every 500 day-steps and once more at the end. For loans with main
 * return type "22", calcInte builds the next schedule through setLoanBackStatus, which reads
 * LOAN_RPT_PLAN.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Relies on SetInputPara, LedgerDeal and register inherited from TransProvider to build ledger
 * parameters and post them.
 */
public class ContinueTransDayInte extends TransProvider {
	//公积金批量日息计算
	public void BatchDayInteZTOB(String BusinessDate, String BusinessEndDate,
			Connection Con) throws Exception {
		//查询需要计息的借据
		PreparedStatement psDetail = Con.prepareStatement(
			    " Select LB.* From Loan_Balance LB,GJJ_ZTOB GZ " +
                " where (LB.LoanStatus in('0','1','4','5') Or LB.PeriodInte>0) And LB.CalcDayInteDate<? and GZ.inputDate = ? " +
                " and getLoanNo(LB.PutOutNo) = getGjjLoanNo(GZ.LoanNo,'1') and GZ.DeductType = '1' " +
                " union " +
                " Select LB.* From Loan_Balance LB,GJJ_ZTOB GZ " +
                " where (LB.LoanStatus in('0','1','4','5') Or LB.PeriodInte>0) And LB.CalcDayInteDate<? and GZ.inputDate = ? " +
                " and getLoanNo(LB.PutOutNo) = getGjjLoanNo(GZ.LoanNo,'2') and GZ.DeductType = '1' "
                );
		// The union joins the same loans through getGjjLoanNo with '1' and with '2'; UNION drops
		// duplicate LB rows, so a loan matched by both branches is processed once. Only rows with
		// CalcDayInteDate before BusinessDate are returned, so a rerun skips loans already
		// accrued. iBatchNum counts day-steps across all loans, not loans.
		int iBatchNum = 0;
		// These four record objects are reused for every row and every day; their open statements
		// collect batched inserts and updates until executeBatch is called.
		LoanBackStatus backStatusRecord = new LoanBackStatus();
		LoanBalance loanBalanceRecord = new LoanBalance();
		LedgerDetail aaDetailRecord = new LedgerDetail();
		LedgerGeneral aaGenRecord = new LedgerGeneral();
		// The statements must be opened before the loop, because calcInte, UpdateLoanBalance and
		// LedgerDeal queue work on them.
		backStatusRecord.OpenInsertLoanBackStatus(Con);
		backStatusRecord.OpenSelectLoanBackStatus(Con);
		loanBalanceRecord.OpenUpdateLoanBalance(Con);
		aaDetailRecord.OpenInsertLedgerDetail(Con);
		aaGenRecord.OpenUpAndInLedgerGeneral(Con);
		RepaymentSchedule rsInfo = null;
		// Parameters 1 and 3 bound to BusinessDate; parameters 2 and 4 bound to the system
		// business date, matched against the deduct table's inputDate.
		psDetail.setString(1, BusinessDate);
		psDetail.setString(2, SystemConfig.getBusinessDate(Con));
		psDetail.setString(3, BusinessDate);
		psDetail.setString(4, SystemConfig.getBusinessDate(Con));
		// Executed before the try block, so a failure in the query itself propagates without the
		// rollback below.
		ResultSet rsCur = psDetail.executeQuery();
		try {
			while (rsCur.next()) {
				// Every column needed by calcInte and the schedule engines is copied into the
				// shared record, replacing the previous loan's values.
				loanBalanceRecord.setPutOutNo(rsCur.getString("PutOutNo"));
				loanBalanceRecord.setCurrency(rsCur.getString("Currency"));
				loanBalanceRecord.setBusinessType(rsCur
						.getString("BusinessType"));
				loanBalanceRecord.setBusinessSubType(rsCur
						.getString("BusinessSubType"));
				loanBalanceRecord.setCustomerID(rsCur.getString("CustomerID"));
				loanBalanceRecord.setCustomerName(rsCur
						.getString("CustomerName"));
				loanBalanceRecord.setMainReturnType(rsCur
						.getString("MainReturnType"));
				loanBalanceRecord.setReturnType(rsCur.getString("ReturnType"));
				loanBalanceRecord.setReturnPeriod(rsCur
						.getString("ReturnPeriod"));
				loanBalanceRecord.setGainAmount(rsCur.getDouble("GainAmount"));
				loanBalanceRecord.setGracePeriodCode(rsCur
						.getString("GracePeriodCode"));
				loanBalanceRecord.setGracePeriod(rsCur.getInt("GracePeriod"));
				loanBalanceRecord.setLoanTerm(rsCur.getInt("LoanTerm"));
				loanBalanceRecord.setPutOutDate(rsCur.getString("PutOutDate"));
				loanBalanceRecord.setMaturityDate(rsCur
						.getString("MaturityDate"));
				loanBalanceRecord.setBeginDate(rsCur.getString("BeginDate"));
				loanBalanceRecord.setMonthEndFlag(rsCur
						.getString("MonthEndFlag"));
				loanBalanceRecord
						.setLastInteDate(rsCur.getString("LastInteDate"));
				loanBalanceRecord
						.setNextPayDate(rsCur.getString("NextPayDate"));
				loanBalanceRecord.setSTerm(rsCur.getInt("STerm"));
				loanBalanceRecord.setCTerm(rsCur.getInt("CTerm"));
				loanBalanceRecord.setSCTerm(rsCur.getInt("SCTerm"));
				loanBalanceRecord.setAheadNum(rsCur.getInt("AheadNum"));
				loanBalanceRecord.setLastTerm(rsCur.getInt("LastTerm"));
				loanBalanceRecord.setGainCyc(rsCur.getInt("GainCyc"));
				loanBalanceRecord.setMonthPay(rsCur.getDouble("MonthPay"));
				loanBalanceRecord.setRateCode(rsCur.getString("RateCode"));
				loanBalanceRecord.setRateMode(rsCur.getString("RateMode"));
				loanBalanceRecord.setRateFloatType(rsCur
						.getString("RateFloatType"));
				loanBalanceRecord.setBaseDays(rsCur.getInt("BaseDays"));
				loanBalanceRecord.setRateFloat(rsCur.getDouble("RateFloat"));
				loanBalanceRecord.setBaseRate(rsCur.getDouble("BaseRate"));
				loanBalanceRecord.setPutOutRate(rsCur.getDouble("PutOutRate"));
				loanBalanceRecord
						.setExecuteRate(rsCur.getDouble("ExecuteRate"));
				loanBalanceRecord.setFineRateMode(rsCur
						.getString("FineRateMode"));
				loanBalanceRecord.setFineRateFloat(rsCur
						.getDouble("FineRateFloat"));
				loanBalanceRecord.setFineRateCode(rsCur
						.getString("FineRateCode"));
				loanBalanceRecord.setFineRateType(rsCur
						.getString("FineRateType"));
				loanBalanceRecord.setFineRateFloat(rsCur
						.getDouble("FineRateFloat"));
				loanBalanceRecord.setFineRate(rsCur.getDouble("FineRate"));
				loanBalanceRecord.setBusinessSum(rsCur
						.getDouble("BusinessSum"));
				loanBalanceRecord.setNormalBalance(rsCur
						.getDouble("NormalBalance"));
				loanBalanceRecord.setCurrentBalance(rsCur
						.getDouble("CurrentBalance"));
				loanBalanceRecord.setDefaultBalance(rsCur
						.getDouble("DefaultBalance"));
				loanBalanceRecord.setOverDueBalance(rsCur
						.getDouble("OverDueBalance"));
				loanBalanceRecord.setPayInte(rsCur.getDouble("PayInte"));
				loanBalanceRecord
						.setPayInnerInte(rsCur.getDouble("PayInnerInte"));
				loanBalanceRecord.setPayOutInte(rsCur.getDouble("PayOutInte"));
				loanBalanceRecord.setPayInnerInteFine(rsCur
						.getDouble("PayInnerInteFine"));
				loanBalanceRecord.setPayOutInteFine(rsCur
						.getDouble("PayOutInteFine"));
				loanBalanceRecord.setCalcDayInteDate(rsCur
						.getString("CalcDayInteDate"));
				loanBalanceRecord
						.setPeriodInteBase(rsCur.getDouble("PeriodInteBase"));
				loanBalanceRecord.setPeriodInte(rsCur.getDouble("PeriodInte"));
				loanBalanceRecord.setInteFineFlag(rsCur
						.getString("InteFineFlag"));
				loanBalanceRecord
						.setCorpFineFlag(rsCur.getString("CorpFineFlag"));
				loanBalanceRecord.setFinishDate(rsCur.getString("FinishDate"));
				loanBalanceRecord.setLoanStatus(rsCur.getString("LoanStatus"));
				loanBalanceRecord.setUpDateDate(rsCur.getString("UpDateDate"));
				loanBalanceRecord
						.setDeDuctAccNo(rsCur.getString("DeDuctAccNo"));
				loanBalanceRecord
						.setDeDuctAccNo1(rsCur.getString("DeDuctAccNo1"));
				loanBalanceRecord
						.setDeDuctAccNo2(rsCur.getString("DeDuctAccNo2"));
				loanBalanceRecord.setOrgID(rsCur.getString("OrgID"));
				loanBalanceRecord.setUserID(rsCur.getString("UserID"));
				loanBalanceRecord.setRateFloatFlag(rsCur
						.getString("RateFloatFlag"));
				loanBalanceRecord
						.setHoldBalance(rsCur.getDouble("HoldBalance"));
				loanBalanceRecord.setCalcMaturityDate(rsCur
						.getString("CalcMaturityDate"));
				loanBalanceRecord
						.setRateAlterDate(rsCur.getString("RateAlterDate"));
				loanBalanceRecord.setDisDate(rsCur.getString("DisDate"));
				loanBalanceRecord.setLoanAccNo(rsCur.getString("LoanAccNo"));
				loanBalanceRecord.setAccordInteBase(rsCur
						.getDouble("AccordInteBase"));
				loanBalanceRecord.setInteBase(rsCur.getDouble("InteBase"));
				loanBalanceRecord.setCustomerType(rsCur
						.getString("CustomerType"));
				// Called only after PutOutNo and the rate fields for this row are loaded.
				loanBalanceRecord.initLoanRateAlter(Con);
				// The date range is inclusive and compared as strings, so dates must share one
				// fixed-width, sortable format. When BusinessDate equals BusinessEndDate the body
				// runs once. The loop ends early when calcInte reports a pay date or a date past
				// maturity.
				for (String currDate = BusinessDate; currDate
						.compareTo(BusinessEndDate) <= 0; currDate = DateTools
						.getRelativeDate(currDate, "D", 1)) {
					boolean bComplete = false;
					// Gives a bill number unique per loan per day: "7001", then the day in
					// getStringDate form, then PutOutNo. It also serves as the serial number.
					String strLoanBillNo = "7001"
							+ DateTools.getStringDate(currDate)
							+ loanBalanceRecord.getPutOutNo();
					String sSerialNo = strLoanBillNo;
					// A fresh map each day, so a DayInte left from the previous day cannot be
					// posted again; calcInte always puts a DayInte entry.
					HashMap<String, AttributeField> ipTmp = new HashMap<String, AttributeField>();
					bComplete = calcInte(currDate, loanBalanceRecord,
							backStatusRecord, ipTmp, Con);
					// Reserved-period interest and fine amounts are always posted as zero by this
					// batch.
					ipTmp = SetInputPara(ipTmp, "PayInnerInte", 0);// 保留期
					ipTmp = SetInputPara(ipTmp, "PayOutInte", 0);// 保留期
					ipTmp = SetInputPara(ipTmp, "PayInnerInteFine", 0);// 保留期
					ipTmp = SetInputPara(ipTmp, "PayOutInteFine", 0);// 保留期
					// Interest still accrues into PeriodInte on the record for these business-type
					// prefixes, but the posted day interest is forced to 0. Status "4" and "5"
					// already get 0 from calcInte, since it only posts for status "0".
					if (loanBalanceRecord.getBusinessType().startsWith("1190")
							|| loanBalanceRecord.getBusinessType().startsWith(
									"1200")
							|| loanBalanceRecord.getBusinessType().startsWith(
									"2170")
							|| loanBalanceRecord.getLoanStatus().equals("4")
							|| loanBalanceRecord.getLoanStatus().equals("5")) {
						ipTmp = SetInputPara(ipTmp, "DayInte", 0);// 计息金额
					}
					// Queued after calcInte, so the batched update carries the new balances, terms
					// and dates from this day.
					loanBalanceRecord.UpdateLoanBalance();
					ipTmp = SetInputPara(ipTmp, "BusinessType",
							loanBalanceRecord.getBusinessType());
					ipTmp = SetInputPara(ipTmp, "LoanTerm",
							loanBalanceRecord.getLoanTerm());
					ipTmp = SetInputPara(ipTmp, "TransNo", "7001", false);
					ipTmp = SetInputPara(ipTmp, "BillNo", strLoanBillNo, false);
					ipTmp = SetInputPara(ipTmp, "SerialNo", sSerialNo, false);
					// AccDate is taken from BusinessDate, not currDate. In a run covering three
					// days, all three days post with the day before BusinessDate.
					ipTmp = SetInputPara(ipTmp, "AccDate", DateTools
							.getRelativeDate(BusinessDate, "D", -1));
					ipTmp = SetInputPara(ipTmp, "PutOutNo", loanBalanceRecord
							.getPutOutNo(), false);
					ipTmp = SetInputPara(ipTmp, "Currency", loanBalanceRecord
							.getCurrency(), false);
					ipTmp = SetInputPara(ipTmp, "OrgID", loanBalanceRecord
							.getOrgID(), false);
					ipTmp = SetInputPara(ipTmp, "DisDate", loanBalanceRecord
							.getDisDate());
					ipTmp = SetInputPara(ipTmp, "CustomerType",
							loanBalanceRecord.getCustomerType());
					// The loan record is registered after the update, so ledger rules see the
					// post-calculation state.
					LedgerDeal(aaDetailRecord, aaGenRecord, ipTmp,
							register("LoanBalance", loanBalanceRecord));
					// For example, 1,200 day-steps commit at 500 and 1,000, and the last 200 go in
					// the final flush. A later failure rolls back only work since the last commit.
					iBatchNum++;
					if (iBatchNum == 500) {
						iBatchNum = 0;
						backStatusRecord.executeBatch();
						loanBalanceRecord.executeBatch();
						aaDetailRecord.executeBatch();
						aaGenRecord.executeBatch();
						Con.commit();
					}
					// The break comes after posting, so the pay-date or maturity day itself is
					// still recorded before the loan's remaining days are left to a later run.
					if (bComplete)
						break;
				}
			}
			// Flushes the remainder of fewer than 500 day-steps; this also runs, with empty
			// batches, when the query returned no rows.
			backStatusRecord.executeBatch();
			loanBalanceRecord.executeBatch();
			aaDetailRecord.executeBatch();
			aaGenRecord.executeBatch();
			Con.commit();
			// Reached only on the success path; the catch block rolls back and rethrows.
			backStatusRecord.close();
			loanBalanceRecord.close();
			aaDetailRecord.close();
			aaGenRecord.close();
			if (rsCur != null)
				rsCur.close();
			if (psDetail != null)
				psDetail.close();
		} catch (Exception e) {
			// Undoes only the work queued or executed since the last commit; earlier 500-step
			// chunks stay committed.
			Con.rollback();
			throw e;
		}

	}
	
	
	//有透二代批量日息计算
	public void BatchDayInteCTOB(String BusinessDate, String BusinessEndDate,
			Connection Con) throws Exception {
		//查询需要计息的借据
		PreparedStatement psDetail = Con.prepareStatement(
			     " select LB.* From Loan_Balance LB,GJJ_CTOB GC " +
                 " where (LB.LoanStatus in('0','1','4','5') Or LB.PeriodInte>0) And LB.CalcDayInteDate<? and GC.inputDate = ? " +
                 "and getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') and GC.DeductType = '1' " +
                 " union " +
                 " select LB.* From Loan_Balance LB,GJJ_CTOB GC " +
                 " where (LB.LoanStatus in('0','1','4','5') Or LB.PeriodInte>0) And LB.CalcDayInteDate<? and GC.inputDate = ? " +
                 "and getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') and GC.DeductType = '1' "
                 );
		// Same flow as BatchDayInteZTOB but joined to GJJ_CTOB. Each step mirrors the other
		// method, so a change to one usually has to be copied to the other.
		int iBatchNum = 0;
		LoanBackStatus backStatusRecord = new LoanBackStatus();
		LoanBalance loanBalanceRecord = new LoanBalance();
		LedgerDetail aaDetailRecord = new LedgerDetail();
		LedgerGeneral aaGenRecord = new LedgerGeneral();
		backStatusRecord.OpenInsertLoanBackStatus(Con);
		backStatusRecord.OpenSelectLoanBackStatus(Con);
		loanBalanceRecord.OpenUpdateLoanBalance(Con);
		aaDetailRecord.OpenInsertLedgerDetail(Con);
		aaGenRecord.OpenUpAndInLedgerGeneral(Con);
		RepaymentSchedule rsInfo = null;
		// Binding follows the same pattern: BusinessDate for the CalcDayInteDate filters, and the
		// system business date for inputDate.
		psDetail.setString(1, BusinessDate);
		psDetail.setString(2, SystemConfig.getBusinessDate(Con));
		psDetail.setString(3, BusinessDate);
		psDetail.setString(4, SystemConfig.getBusinessDate(Con));
		ResultSet rsCur = psDetail.executeQuery();
		try {
			while (rsCur.next()) {
				// Overwrites every field of the shared record from the current row before the day
				// loop starts.
				loanBalanceRecord.setPutOutNo(rsCur.getString("PutOutNo"));
				loanBalanceRecord.setCurrency(rsCur.getString("Currency"));
				loanBalanceRecord.setBusinessType(rsCur
						.getString("BusinessType"));
				loanBalanceRecord.setBusinessSubType(rsCur
						.getString("BusinessSubType"));
				loanBalanceRecord.setCustomerID(rsCur.getString("CustomerID"));
				loanBalanceRecord.setCustomerName(rsCur
						.getString("CustomerName"));
				loanBalanceRecord.setMainReturnType(rsCur
						.getString("MainReturnType"));
				loanBalanceRecord.setReturnType(rsCur.getString("ReturnType"));
				loanBalanceRecord.setReturnPeriod(rsCur
						.getString("ReturnPeriod"));
				loanBalanceRecord.setGainAmount(rsCur.getDouble("GainAmount"));
				loanBalanceRecord.setGracePeriodCode(rsCur
						.getString("GracePeriodCode"));
				loanBalanceRecord.setGracePeriod(rsCur.getInt("GracePeriod"));
				loanBalanceRecord.setLoanTerm(rsCur.getInt("LoanTerm"));
				loanBalanceRecord.setPutOutDate(rsCur.getString("PutOutDate"));
				loanBalanceRecord.setMaturityDate(rsCur
						.getString("MaturityDate"));
				loanBalanceRecord.setBeginDate(rsCur.getString("BeginDate"));
				loanBalanceRecord.setMonthEndFlag(rsCur
						.getString("MonthEndFlag"));
				loanBalanceRecord
						.setLastInteDate(rsCur.getString("LastInteDate"));
				loanBalanceRecord
						.setNextPayDate(rsCur.getString("NextPayDate"));
				loanBalanceRecord.setSTerm(rsCur.getInt("STerm"));
				loanBalanceRecord.setCTerm(rsCur.getInt("CTerm"));
				loanBalanceRecord.setSCTerm(rsCur.getInt("SCTerm"));
				loanBalanceRecord.setAheadNum(rsCur.getInt("AheadNum"));
				loanBalanceRecord.setLastTerm(rsCur.getInt("LastTerm"));
				loanBalanceRecord.setGainCyc(rsCur.getInt("GainCyc"));
				loanBalanceRecord.setMonthPay(rsCur.getDouble("MonthPay"));
				loanBalanceRecord.setRateCode(rsCur.getString("RateCode"));
				loanBalanceRecord.setRateMode(rsCur.getString("RateMode"));
				loanBalanceRecord.setRateFloatType(rsCur
						.getString("RateFloatType"));
				loanBalanceRecord.setBaseDays(rsCur.getInt("BaseDays"));
				loanBalanceRecord.setRateFloat(rsCur.getDouble("RateFloat"));
				loanBalanceRecord.setBaseRate(rsCur.getDouble("BaseRate"));
				loanBalanceRecord.setPutOutRate(rsCur.getDouble("PutOutRate"));
				loanBalanceRecord
						.setExecuteRate(rsCur.getDouble("ExecuteRate"));
				loanBalanceRecord.setFineRateMode(rsCur
						.getString("FineRateMode"));
				loanBalanceRecord.setFineRateFloat(rsCur
						.getDouble("FineRateFloat"));
				loanBalanceRecord.setFineRateCode(rsCur
						.getString("FineRateCode"));
				loanBalanceRecord.setFineRateType(rsCur
						.getString("FineRateType"));
				loanBalanceRecord.setFineRateFloat(rsCur
						.getDouble("FineRateFloat"));
				loanBalanceRecord.setFineRate(rsCur.getDouble("FineRate"));
				loanBalanceRecord.setBusinessSum(rsCur
						.getDouble("BusinessSum"));
				loanBalanceRecord.setNormalBalance(rsCur
						.getDouble("NormalBalance"));
				loanBalanceRecord.setCurrentBalance(rsCur
						.getDouble("CurrentBalance"));
				loanBalanceRecord.setDefaultBalance(rsCur
						.getDouble("DefaultBalance"));
				loanBalanceRecord.setOverDueBalance(rsCur
						.getDouble("OverDueBalance"));
				loanBalanceRecord.setPayInte(rsCur.getDouble("PayInte"));
				loanBalanceRecord
						.setPayInnerInte(rsCur.getDouble("PayInnerInte"));
				loanBalanceRecord.setPayOutInte(rsCur.getDouble("PayOutInte"));
				loanBalanceRecord.setPayInnerInteFine(rsCur
						.getDouble("PayInnerInteFine"));
				loanBalanceRecord.setPayOutInteFine(rsCur
						.getDouble("PayOutInteFine"));
				loanBalanceRecord.setCalcDayInteDate(rsCur
						.getString("CalcDayInteDate"));
				loanBalanceRecord
						.setPeriodInteBase(rsCur.getDouble("PeriodInteBase"));
				loanBalanceRecord.setPeriodInte(rsCur.getDouble("PeriodInte"));
				loanBalanceRecord.setInteFineFlag(rsCur
						.getString("InteFineFlag"));
				loanBalanceRecord
						.setCorpFineFlag(rsCur.getString("CorpFineFlag"));
				loanBalanceRecord.setFinishDate(rsCur.getString("FinishDate"));
				loanBalanceRecord.setLoanStatus(rsCur.getString("LoanStatus"));
				loanBalanceRecord.setUpDateDate(rsCur.getString("UpDateDate"));
				loanBalanceRecord
						.setDeDuctAccNo(rsCur.getString("DeDuctAccNo"));
				loanBalanceRecord
						.setDeDuctAccNo1(rsCur.getString("DeDuctAccNo1"));
				loanBalanceRecord
						.setDeDuctAccNo2(rsCur.getString("DeDuctAccNo2"));
				loanBalanceRecord.setOrgID(rsCur.getString("OrgID"));
				loanBalanceRecord.setUserID(rsCur.getString("UserID"));
				loanBalanceRecord.setRateFloatFlag(rsCur
						.getString("RateFloatFlag"));
				loanBalanceRecord
						.setHoldBalance(rsCur.getDouble("HoldBalance"));
				loanBalanceRecord.setCalcMaturityDate(rsCur
						.getString("CalcMaturityDate"));
				loanBalanceRecord
						.setRateAlterDate(rsCur.getString("RateAlterDate"));
				loanBalanceRecord.setDisDate(rsCur.getString("DisDate"));
				loanBalanceRecord.setLoanAccNo(rsCur.getString("LoanAccNo"));
				loanBalanceRecord.setAccordInteBase(rsCur
						.getDouble("AccordInteBase"));
				loanBalanceRecord.setInteBase(rsCur.getDouble("InteBase"));
				loanBalanceRecord.setCustomerType(rsCur
						.getString("CustomerType"));
				loanBalanceRecord.initLoanRateAlter(Con);
				// The inclusive string-compared date loop stops early when calcInte returns true.
				for (String currDate = BusinessDate; currDate
						.compareTo(BusinessEndDate) <= 0; currDate = DateTools
						.getRelativeDate(currDate, "D", 1)) {
					boolean bComplete = false;
					String strLoanBillNo = "7001"
							+ DateTools.getStringDate(currDate)
							+ loanBalanceRecord.getPutOutNo();
					String sSerialNo = strLoanBillNo;
					HashMap<String, AttributeField> ipTmp = new HashMap<String, AttributeField>();
					bComplete = calcInte(currDate, loanBalanceRecord,
							backStatusRecord, ipTmp, Con);
					ipTmp = SetInputPara(ipTmp, "PayInnerInte", 0);// 保留期
					ipTmp = SetInputPara(ipTmp, "PayOutInte", 0);// 保留期
					ipTmp = SetInputPara(ipTmp, "PayInnerInteFine", 0);// 保留期
					ipTmp = SetInputPara(ipTmp, "PayOutInteFine", 0);// 保留期
					// Forces posted DayInte to zero for the listed business-type prefixes and for
					// status "4" and "5".
					if (loanBalanceRecord.getBusinessType().startsWith("1190")
							|| loanBalanceRecord.getBusinessType().startsWith(
									"1200")
							|| loanBalanceRecord.getBusinessType().startsWith(
									"2170")
							|| loanBalanceRecord.getLoanStatus().equals("4")
							|| loanBalanceRecord.getLoanStatus().equals("5")) {
						ipTmp = SetInputPara(ipTmp, "DayInte", 0);// 计息金额
					}
					loanBalanceRecord.UpdateLoanBalance();
					ipTmp = SetInputPara(ipTmp, "BusinessType",
							loanBalanceRecord.getBusinessType());
					ipTmp = SetInputPara(ipTmp, "LoanTerm",
							loanBalanceRecord.getLoanTerm());
					ipTmp = SetInputPara(ipTmp, "TransNo", "7001", false);
					ipTmp = SetInputPara(ipTmp, "BillNo", strLoanBillNo, false);
					ipTmp = SetInputPara(ipTmp, "SerialNo", sSerialNo, false);
					// As in the other batch, every day posts with the accounting date one day
					// before BusinessDate.
					ipTmp = SetInputPara(ipTmp, "AccDate", DateTools
							.getRelativeDate(BusinessDate, "D", -1));
					ipTmp = SetInputPara(ipTmp, "PutOutNo", loanBalanceRecord
							.getPutOutNo(), false);
					ipTmp = SetInputPara(ipTmp, "Currency", loanBalanceRecord
							.getCurrency(), false);
					ipTmp = SetInputPara(ipTmp, "OrgID", loanBalanceRecord
							.getOrgID(), false);
					ipTmp = SetInputPara(ipTmp, "DisDate", loanBalanceRecord
							.getDisDate());
					ipTmp = SetInputPara(ipTmp, "CustomerType",
							loanBalanceRecord.getCustomerType());
					LedgerDeal(aaDetailRecord, aaGenRecord, ipTmp,
							register("LoanBalance", loanBalanceRecord));
					iBatchNum++;
					// Flushes all four batches together and commits every 500 day-steps, so the
					// balance update and ledger rows of one day are committed together.
					if (iBatchNum == 500) {
						iBatchNum = 0;
						backStatusRecord.executeBatch();
						loanBalanceRecord.executeBatch();
						aaDetailRecord.executeBatch();
						aaGenRecord.executeBatch();
						Con.commit();
					}
					// The current day is already posted before breaking out for this loan.
					if (bComplete)
						break;
				}
			}
			// Final flush and commit for the remaining fewer than 500 day-steps.
			backStatusRecord.executeBatch();
			loanBalanceRecord.executeBatch();
			aaDetailRecord.executeBatch();
			aaGenRecord.executeBatch();
			Con.commit();
			backStatusRecord.close();
			loanBalanceRecord.close();
			aaDetailRecord.close();
			aaGenRecord.close();
			if (rsCur != null)
				rsCur.close();
			if (psDetail != null)
				psDetail.close();
		} catch (Exception e) {
			// Rolls back uncommitted work only, then rethrows to the caller.
			Con.rollback();
			throw e;
		}
	}
	

	/**
	 * Accrues one day of interest on cLoan for InteCalcDate, changing cLoan in place and filling
	 * cLoanBackStatus. It puts the day's posting amount into ipInte under "DayInte" as the new
	 * accrued total minus the total before today. It returns true when InteCalcDate is the next
	 * pay date, or is past maturity with a normal balance left, so the caller stops stepping days
	 * for this loan.
	 */
	public boolean calcInte(String InteCalcDate, LoanBalance cLoan,
			LoanBackStatus cLoanBackStatus, HashMap<String, AttributeField> ipInte,
			Connection Con) throws Exception {
		boolean bFlag = false;
		double dlCurrentInte = 0.00;
		double dlLongPeriodInte = 0.00;
		double dlPeriodInte = 0.00;
		// InteBase is interest carried into the current period; it is added to today's accrual and
		// reset to 0 on a pay date.
		double dlPeriodInteBase = cLoan.getInteBase();
		// On the first day after LastInteDate, the accrued total before today is just the carried
		// base. On other days it is the stored PeriodInte, so DayInte becomes the day's increase.
		if (DateTools.getRelativeDate(InteCalcDate, "D", -1).equals(
				cLoan.getLastInteDate())) {
			dlPeriodInte = dlPeriodInteBase;
		} else
			dlPeriodInte = cLoan.getPeriodInte();
		cLoan.setCalcDayInteDate(InteCalcDate);
		// Interest accrues only while a normal balance remains and the date is not past maturity;
		// otherwise dlCurrentInte stays 0.
		if (cLoan.getNormalBalance() > 0.00
				&& InteCalcDate.compareTo(cLoan.getMaturityDate()) <= 0) {
			// For return type "11", each day's base interest is scaled by 10000 and accumulated in
			// AccordInteBase to keep more precision. Example: a daily 0.123456 becomes 1234.56.
			// After three days AccordInteBase is 3703.68, and dlCurrentInte is round(0.370368, 2),
			// which is 0.37.
			if (cLoan.getReturnType().equals("11")) {
				double dlInte = NumberTools.round(CalInterest
						.getBaseInterest("0", cLoan.getNormalBalance(), 1, cLoan
								.getRateCode(), cLoan.getExecuteRate(), cLoan
								.getBaseDays()) * 10000, 2);
				dlCurrentInte = NumberTools.round((cLoan.getAccordInteBase() + dlInte) / 10000, 2);
				cLoan.setAccordInteBase(NumberTools.round(cLoan.getAccordInteBase() + dlInte,2));
			} else if (cLoan.getReturnType().equals("20"))   //按月付息应该用合同金额来算每日利息
				dlCurrentInte = NumberTools.round(CalInterest.getInterest(cLoan,
						"0", cLoan.getBusinessSum(), InteCalcDate), 2);	
			else
				dlCurrentInte = NumberTools.round(CalInterest.getInterest(cLoan,
						"0", cLoan.getNormalBalance(), InteCalcDate), 2);
		}
		// Only status "0" keeps an accrued total; every other status resets PeriodInte to 0.
		if (cLoan.getLoanStatus().equals("0")) {
			cLoan.setPeriodInte(dlCurrentInte + dlPeriodInteBase);
		} else
			cLoan.setPeriodInte(0.00);
		// Defaults to the new accrued total. The existing-schedule branch below replaces it with
		// the interest still unpaid on that schedule row.
		dlLongPeriodInte = cLoan.getPeriodInte();
		// Cleared before the key fields are set, so values from the previous loan or day cannot
		// leak into the lookup or insert.
		cLoanBackStatus.clear();
		// Pay-date branch: the schedule row is keyed by PutOutNo, STerm, AheadNum 0 and PayDate.
		// SelectLoanBackStatus returns false when no such row exists.
		if (cLoan.getNormalBalance() > 0.00
				&& InteCalcDate.equals(cLoan.getNextPayDate())) {
			bFlag = true;
			cLoanBackStatus.setPutOutNo(cLoan.getPutOutNo());
			cLoanBackStatus.setSTerm(cLoan.getSTerm());
			cLoanBackStatus.setAheadNum(0);
			cLoanBackStatus.setPayDate(InteCalcDate);
			// No row yet: a new due record is inserted with corpus and interest from the schedule.
			// Its interest includes the carried InteBase.
			if (!cLoanBackStatus.SelectLoanBackStatus()) {
				cLoanBackStatus.setCurrency(cLoan.getCurrency());
				cLoanBackStatus.setAccDate(InteCalcDate);
				cLoanBackStatus.setPayOffFlag("0");
				cLoanBackStatus.setGracePeriod(cLoan.getGracePeriod());
				cLoanBackStatus.setOrgid(cLoan.getOrgID());
				cLoanBackStatus.setFineBaseDate(InteCalcDate);
				RepaymentSchedule rsInfo = new RepaymentSchedule();
				// Return type "22" takes its schedule from the plan table; other types use the
				// engine configured for ReturnType.
				if("22".equals(cLoan.getMainReturnType())){//如果是贷款借据为详细还款计划（借新还旧）,则按还款计划生成插值
					rsInfo = setLoanBackStatus(cLoan,InteCalcDate,Con);
				}else{
					rsInfo = RepayTypeConfig.getRepaymentType(cLoan.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(cLoan);
				}
				cLoanBackStatus.setPayOverdueCorp(rsInfo.getRepayCorpus());
				cLoanBackStatus.setPayInte(rsInfo.getRepayInterest() + dlPeriodInteBase);
				cLoanBackStatus.InsertLoanBackStatus();
			} else {
				cLoan.setNormalBalance(cLoan.getNormalBalance()
						- cLoanBackStatus.getPayOverdueCorp()
						+ cLoanBackStatus.getActualOverdueCorp());
				cLoan.setOverDueBalance(cLoanBackStatus.getPayOverdueCorp()
						- cLoanBackStatus.getActualOverdueCorp()
						+ cLoan.getOverDueBalance());
				// Interest still unpaid on this row, across ordinary, inner and outer interest. It
				// becomes the period total used for PayInte and DayInte.
				dlLongPeriodInte = cLoanBackStatus.getPayInte()
						+ cLoanBackStatus.getPayInnerInte()
						+ cLoanBackStatus.getPayOutInte()
						- cLoanBackStatus.getActualInte()
						- cLoanBackStatus.getActualInnerInte()
						- cLoanBackStatus.getActualOutInte();
				// Total due on this term, compared below with the next term's total to detect a
				// change in instalment.
				double dlPayCheckSum = cLoanBackStatus.getPayCurrentCorp()
						+ cLoanBackStatus.getPayDefaultCorp()
						+ cLoanBackStatus.getPayOverdueCorp()
						+ cLoanBackStatus.getPayInte()
						+ cLoanBackStatus.getPayInnerInte()
						+ cLoanBackStatus.getPayOutInte();
				// Moving LastInteDate to the pay date makes the next day's call take the first-day
				// branch at the top.
				cLoan.setLastInteDate(cLoanBackStatus.getPayDate());
				cLoanBackStatus.clear();
				// 处理下一个还款日
				cLoanBackStatus.setPutOutNo(cLoan.getPutOutNo());
				cLoanBackStatus.setSTerm(cLoan.getSTerm() + 1);
				cLoanBackStatus.setAheadNum(0);
				cLoanBackStatus.setPayDate(InteCalcDate);
				if (!cLoanBackStatus.SelectLoanBackStatus()) {// 没有找到则计算
					// The engine runs on the object returned by clone(). Only NextPayDate,
					// LastTerm and MonthPay are copied back; term counters are advanced here by
					// one.
					LoanBalance clonedLoan = cLoan.clone();
					RepaymentSchedule rsInfo = new RepaymentSchedule();
					if("22".equals(clonedLoan.getMainReturnType())){//如果是贷款借据为详细还款计划（借新还旧）,则按还款计划生成插值
						rsInfo = setLoanBackStatus(clonedLoan,InteCalcDate,Con);
					}else{
						rsInfo = RepayTypeConfig.getRepaymentType(clonedLoan.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(clonedLoan);
					}
					cLoan.setNextPayDate(clonedLoan.getNextPayDate());
					cLoan.setSCTerm(cLoan.getSCTerm() + 1);
					cLoan.setSTerm(cLoan.getSTerm() + 1);
					cLoan.setLastTerm(clonedLoan.getLastTerm());
					cLoan.setMonthPay(clonedLoan.getMonthPay());
				} else {
					// Next term already exists: its PayDate becomes the next pay date.
					cLoan.setNextPayDate(cLoanBackStatus.getPayDate());
					cLoan.setSCTerm(cLoan.getSCTerm() + 1);
					cLoan.setSTerm(cLoan.getSTerm() + 1);
					// 下一期应还总额与本期不同时，记录最后一期
					if (Math
							.abs(dlPayCheckSum
									- (cLoanBackStatus.getPayCurrentCorp()
											+ cLoanBackStatus
													.getPayDefaultCorp()
											+ cLoanBackStatus
													.getPayOverdueCorp()
											+ cLoanBackStatus.getPayInte()
											+ cLoanBackStatus
													.getPayInnerInte() + cLoanBackStatus
											.getPayOutInte())) > 0.000001) {
						cLoan.setLastTerm(cLoan.getSTerm() - 1);
					}
				}
				// Together with the next step, this adds the unpaid interest, dlLongPeriodInte, to
				// PayInte in this branch; the new-row branch adds only the carried base.
				cLoan.setPayInte(cLoan.getPayInte() + dlLongPeriodInte
						- dlPeriodInteBase);
			}
			cLoan.setPayInte(cLoan.getPayInte() + dlPeriodInteBase);
			// Both reset so the next period's accrual starts from zero.
			cLoan.setInteBase(0D);
			cLoan.setPeriodInte(0.00);
		}
		//大于到期日处理逾期处理
		else if (cLoan.getNormalBalance() > 0.00 &&  InteCalcDate.compareTo(cLoan.getMaturityDate()) > 0) {
			bFlag = true;
			cLoanBackStatus.setPutOutNo(cLoan.getPutOutNo());
			cLoanBackStatus.setSTerm(cLoan.getSTerm());
			cLoanBackStatus.setAheadNum(0);
			cLoanBackStatus.setPayDate(InteCalcDate);
			if (!cLoanBackStatus.SelectLoanBackStatus()) {
				cLoanBackStatus.setCurrency(cLoan.getCurrency());
				cLoanBackStatus.setAccDate(InteCalcDate);
				cLoanBackStatus.setPayOffFlag("0");
				cLoanBackStatus.setGracePeriod(cLoan.getGracePeriod());
				cLoanBackStatus.setOrgid(cLoan.getOrgID());
				cLoanBackStatus.setFineBaseDate(InteCalcDate);
				cLoanBackStatus.setPayOverdueCorp(cLoan.getNormalBalance());
				cLoanBackStatus.setPayInte(0.00);
				cLoanBackStatus.InsertLoanBackStatus();
			}
			// With NormalBalance now 0, later days for this loan take neither branch and accrue
			// nothing.
			cLoan.setLastInteDate(InteCalcDate);
			cLoan.setSTerm(cLoan.getSTerm() + 1);
			cLoan.setOverDueBalance(NumberTools.round(cLoan.getOverDueBalance()
					+ cLoan.getNormalBalance(),2));
			cLoan.setNormalBalance(0.00);
		}
		// Example for status "0": if the total before today is 12.30 and the new total is 12.71,
		// DayInte is 0.41. In the existing-row branch the difference is taken from the unpaid
		// interest instead.
		if (cLoan.getLoanStatus().equals("0"))
			SetInputPara(ipInte, "DayInte", 
					NumberTools.round(dlLongPeriodInte- dlPeriodInte,2));
		else
			// 非正常状态的借据不计日息
			SetInputPara(ipInte, "DayInte", 0.00);
		return bFlag;
	}
	
	
	/**
	 * Builds the schedule for a plan-driven loan from the earliest LOAN_RPT_PLAN row with status
	 * '20' whose EndDate is on or after InteCalcDate. The loan's return method, period, instalment
	 * and end dates are aligned with that row before the matching engine runs. When no such row
	 * exists, a new, unfilled RepaymentSchedule is returned and aLoan is left unchanged.
	 */
	public RepaymentSchedule setLoanBackStatus(LoanBalance aLoan, String InteCalcDate,Connection Con)throws Exception{
	    ResultSet rs;
	    String sReturnMethod = "";
	    String sEndDate = "";
	    String sReturnPeriod = "";
	    double dBusinessSum = 0.0D;
	    double MonthPay = 0.0D;
	    double dHoldBalance= 0.0D;
	    // Captured before any changes and passed on as RealMaturityDate.
	    String dwfMaturityDate = aLoan.getMaturityDate();
	    RepaymentSchedule rsInfo =  new RepaymentSchedule(); 
	    aLoan.setConnection(Con);
	    // Ordering by EndDate makes the first row the plan period covering InteCalcDate.
	    PreparedStatement ps2 = Con.prepareStatement("select returnmethod,EndDate,ReturnPeriod,BusinessSum,MonthPay from LOAN_RPT_PLAN where ObjectNo=? " + " and EndDate>=? and status='20' order by EndDate");
	    ps2.setString(1, aLoan.getPutOutNo());
	    ps2.setString(2, InteCalcDate);
	    rs = ps2.executeQuery();
	    // Keeps the query statement for the final close, because ps2 is reassigned to the update
	    // statements below.
	    PreparedStatement psPlan = ps2;
	    if (rs.next()){
	      sReturnMethod = DataConvert.toString(rs.getString("returnmethod"));
	      sEndDate = DataConvert.toString(rs.getString("EndDate"));
	      sReturnPeriod = DataConvert.toString(rs.getString("ReturnPeriod"));
	      dBusinessSum = rs.getDouble("BusinessSum");
	      MonthPay = rs.getDouble("MonthPay");
	   
	      // When the plan's method differs, Loan_Balance is updated at once on the caller's
	      // connection, not in the batches the caller flushes. The in-memory record is updated
	      // just below.
	      if (!aLoan.getReturnType().equals(sReturnMethod)){
		        ps2 = Con.prepareStatement("update loan_balance set ReturnType = ? where PutOutNo = ?");
		        ps2.setString(1, sReturnMethod);
		        ps2.setString(2, aLoan.getPutOutNo());
		        ps2.addBatch();
		        ps2.executeBatch();
		        ps2.close();  
	      }
	      // Same immediate update for the repayment period.
	      if (!aLoan.getReturnPeriod().equals(sReturnPeriod)){
		        ps2 = Con.prepareStatement("update loan_balance set ReturnPeriod = ? where PutOutNo = ?");
		        ps2.setString(1, sReturnPeriod);
		        ps2.setString(2, aLoan.getPutOutNo());
		        ps2.addBatch();
		        ps2.executeBatch();
		        ps2.close();
	      }
	      aLoan.setReturnType(sReturnMethod);
	      aLoan.setReturnPeriod(sReturnPeriod);
	      aLoan.setRealMaturityDate(dwfMaturityDate);

	      // Chosen after ReturnType is replaced, so the plan row's method picks the engine.
	      IRepayScheduleEngine irseEngine = RepayTypeConfig.getRepaymentType(aLoan.getReturnType()).getRepayScheduleEngine();
	      aLoan.setMonthPay(MonthPay);
	      aLoan.setEndDate(sEndDate);
	      aLoan.setCurDate(InteCalcDate);
	        // On the plan period's own end date, HoldBalance becomes the sum of BusinessSum over
	        // all later plan rows. For example, later rows of 3000 and 2000 give 5000; with no
	        // later rows it is 0.
	        if (InteCalcDate.equals(sEndDate)){
	          PreparedStatement ps3 = Con.prepareStatement("select BusinessSum from LOAN_RPT_PLAN where ObjectNo=?" + " and EndDate>? and status='20' order by EndDate");
	          ps3.setString(1, aLoan.getPutOutNo());
	          ps3.setString(2, sEndDate);
	          ResultSet rs4 = ps3.executeQuery();
	          while (rs4.next()) {
	            dHoldBalance += rs4.getDouble("BusinessSum");
	          }
	          aLoan.setHoldBalance(dHoldBalance);
	          rs4.close();
	          ps3.close();
	      }
	      // Runs with MonthPay, EndDate and CurDate taken from the plan row.
	      rsInfo = irseEngine.getRepaymentSchedule(aLoan);
	    }
	    rs.close();
	    psPlan.close();
	    return rsInfo; 
	}
	
}
