/*
 * Accrues the daily overdue fines and the monthly fee for one loan on one accounting date, and
 * posts each to the ledger. ofterCalc runs BatchDayInteAcc first. That method reloads the loan's
 * Loan_Balance row, lets calcFine walk the unpaid LoanBack_Status installments to accrue principal
 * and interest fines, saves the balance and posts event 7001. BatchDayInteAccMony then prices the
 * fee from the outstanding overdue principal and posts event 7002. Both methods share the caller's
 * Connection and queue writes through the entity and ledger wrappers. They flush those writes
 * after each loan, and on any exception they roll the connection back and rethrow.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 账务事件——罚息计算
 */
public class OfterCalcLastDayFine extends TransProvider{

	/**
	 * Leading character of every voucher number built here, which is prefix + event code + date
	 * string + loan number. That value is used as both BillNo and SerialNo.
	 */
	private String prefix = "B";
	
	/***
	 * 罚息计算
	 * @param i_putOutNo : 借据号
	 * @param i_transDate : 交易日期
	 * @param i_accDate : 交易账务日期
 	 */
	public void ofterCalc(String i_putOutNo, String i_transDate,
			String i_accDate, Connection conn) throws Exception {

		// The fine step runs first on the same connection and executes its batches before
		// returning, so the fee step's fresh Loan_Balance read sees the updated row.
		BatchDayInteAcc(i_putOutNo, "7001", i_transDate, i_accDate, conn);
		BatchDayInteAccMony(i_putOutNo,"7002",i_accDate,conn);

	}
	
	/**
	 * 批量罚息
	 * @param i_transDate : 交易日期
	 * @param i_accDate : 交易账务日期
	 * @param conn     : 数据库链接对象
	 * @throws Exception
	 */
	public void BatchDayInteAcc(String i_putOutNo,String i_transNo,String i_transDate,String i_accDate,Connection conn) throws Exception {
		
		// Date string for the accounting date; it goes into this method's voucher numbers.
		String billNo = DateTools.getStringDate(i_accDate);  //当前日期字符串
		
		// Counts loans queued since the last flush; the threshold below is 1, so every loan is
		// flushed on its own.
		int iBatchCounts = 0;  //每次更新条数
		int iTotCounts = 0;    //总更新条数
		String sDate;  //交易日期
		
		sDate = "";
		// loanBackStatus carries the installment update used inside calcFine; loanBackStatus1 is
		// opened for insert and select and is flushed and closed alongside it.
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBackStatus loanBackStatus1=new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		// Reads the loan's unpaid installments due strictly before the accounting date. The amount
		// columns are outstanding values (payable minus actually paid), and
		// InteFineBase/OverdueCorpInteBase carry the scaled fine bases used by calcFine.
		String sqlFineStatus = "Select Sterm,AheadNum,GracePeriod,PayDate,FineBaseDate,"
			+"(PayOverdueCorp-ActualOverdueCorp) as PayCorp,"
			+"(PayInte-ActualInte) as PayInte,(PayInnerInte-ActualInnerInte) as PayInnerInte,"
			+"(PayOutInte-ActualOutInte) as PayOutInte,PayInnerInteFine,PayOutInteFine,"
			+"PayOverdueCorpInte,WaitOverdueCorpInte,InteFineBase,OverdueCorpInteBase,dcpaydate "
			+" From LoanBack_Status Where PutOutNo=? And PayOffFlag='0' and paydate<?";
		
		// The wrappers must open their statements before any set or update call on them; they are
		// opened before the try, so an opening failure skips the rollback below.
		loanBackStatus.OpenUpdateLoanBackStatus(conn);
		loanBackStatus1.OpenInsertLoanBackStatus(conn);
		loanBackStatus1.OpenSelectLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn); 
		
		HashMap hm = null;
		
		PreparedStatement psLoanBalance = null;
		PreparedStatement psWaitDC = null;
		PreparedStatement psFineCalcDate = null;
		
		ResultSet  rsLoanBalance =null ;
		
		// Picks the loan only while it is in one of the listed statuses or still has period
		// interest or other fees, and only if its daily-interest date has not passed the
		// accounting date.
		String sqlLoanBalance = "Select * From Loan_Balance where ( LoanStatus in('0','1','4','5') Or PeriodInte>0 or PeriodAmount1>0) And CalcDayInteDate<=? and putoutno= ?";
		try{
			// Parameter 2 (the due-date cutoff) is set once here; calcFine sets parameter 1 to the
			// loan number before each execution.
			psFineCalcDate = conn.prepareStatement(sqlFineStatus);
			//账务日期参数在整个批次中保持不变，借据号由calcFine设置
			psFineCalcDate.setString(2, i_accDate);
			psLoanBalance = conn.prepareStatement(sqlLoanBalance);
			
			psLoanBalance.setString(1, i_accDate);
			psLoanBalance.setString(2, i_putOutNo);
			rsLoanBalance = psLoanBalance.executeQuery();

			// The same loanBalance object is reused for every row, so each field the later steps
			// read is reloaded here first.
			while (rsLoanBalance.next() ){

				loanBalance.setPutOutNo(rsLoanBalance.getString("PutOutNo"));    //借据编号
				loanBalance.setCurrency(rsLoanBalance.getString("Currency"));    //币种
				loanBalance.setBusinessType(rsLoanBalance.getString("BusinessType")); //业务品种
				loanBalance.setBusinessSubType(rsLoanBalance.getString("BusinessSubType")); //业务品种
				loanBalance.setCustomerID(rsLoanBalance.getString("CustomerID")); //客户编号
				loanBalance.setCustomerName(rsLoanBalance.getString("CustomerName")); //客户名称
				loanBalance.setMainReturnType(rsLoanBalance.getString("MainReturnType"));   //主还款方式
				loanBalance.setReturnType(rsLoanBalance.getString("ReturnType")); //还款方式
				loanBalance.setReturnPeriod(rsLoanBalance.getString("ReturnPeriod")); //还款间隔
				loanBalance.setGainAmount(rsLoanBalance.getDouble("GainAmount")); //期供金额
				loanBalance.setGracePeriodCode(rsLoanBalance.getString("GracePeriodCode")); //宽限期编号
				loanBalance.setGracePeriod(rsLoanBalance.getInt("GracePeriod"));  //宽限期
				loanBalance.setLoanTerm(rsLoanBalance.getInt("LoanTerm")); //期限
				loanBalance.setPutOutDate(rsLoanBalance.getString("PutOutDate")); //投放日期
				loanBalance.setMaturityDate(rsLoanBalance.getString("MaturityDate")); //到期日期

				loanBalance.setBeginDate(rsLoanBalance.getString("BeginDate")); //起息日期
				loanBalance.setMonthEndFlag(rsLoanBalance.getString("MonthEndFlag")); //月末标志
				loanBalance.setLastInteDate(rsLoanBalance.getString("LastInteDate")); //上次计息日期
				loanBalance.setNextPayDate(rsLoanBalance.getString("NextPayDate")); //下次还款日期
				loanBalance.setSTerm(rsLoanBalance.getInt("STerm")); //已归还期数
				loanBalance.setCTerm(rsLoanBalance.getInt("CTerm")); //已结清期数
				loanBalance.setSCTerm(rsLoanBalance.getInt("SCTerm"));//已逾期期数
				loanBalance.setAheadNum(rsLoanBalance.getInt("AheadNum")); //已提前还款期数

				loanBalance.setLastTerm(rsLoanBalance.getInt("LastTerm")); //已处理期供
				loanBalance.setGainCyc(rsLoanBalance.getInt("GainCyc"));
				loanBalance.setMonthPay(rsLoanBalance.getDouble("MonthPay")); //月供额
				loanBalance.setRateCode(rsLoanBalance.getString("RateCode")); //利率代码
				loanBalance.setRateMode(rsLoanBalance.getString("RateMode")); //利率方式
				loanBalance.setRateFloatType(rsLoanBalance.getString("RateFloatType")); //利率浮动类型
				loanBalance.setBaseDays(rsLoanBalance.getInt("BaseDays")); //基准天数
				loanBalance.setRateFloat(rsLoanBalance.getDouble("RateFloat")); //利率浮动
				loanBalance.setBaseRate(rsLoanBalance.getDouble("BaseRate")); //基准利率
				loanBalance.setPutOutRate(rsLoanBalance.getDouble("PutOutRate")); //放款利率
				loanBalance.setExecuteRate(rsLoanBalance.getDouble("ExecuteRate")); //执行利率
				loanBalance.setFineRateMode(rsLoanBalance.getString("FineRateMode")); //罚息利率方式
				loanBalance.setFineRateFloat(rsLoanBalance.getDouble("FineRateFloat")); //罚息浮动

				loanBalance.setFineRateCode(rsLoanBalance.getString("FineRateCode")); //罚息利率代码
				loanBalance.setFineRateType(rsLoanBalance.getString("FineRateType")); //罚息浮动类型
				loanBalance.setFineRateFloat(rsLoanBalance.getDouble("FineRateFloat")); //罚息浮动
				loanBalance.setFineRate(rsLoanBalance.getDouble("FineRate")); //罚息利率
				loanBalance.setBusinessSum(rsLoanBalance.getDouble("BusinessSum")); //金额
				loanBalance.setNormalBalance(rsLoanBalance.getDouble("NormalBalance")); //正常余额
				loanBalance.setCurrentBalance(rsLoanBalance.getDouble("CurrentBalance")); //当前余额

				loanBalance.setDefaultBalance(rsLoanBalance.getDouble("DefaultBalance")); //呆滞余额
				loanBalance.setOverDueBalance(rsLoanBalance.getDouble("OverDueBalance")); //逾期余额
				loanBalance.setPayInte(rsLoanBalance.getDouble("PayInte")); //应还正常息
				loanBalance.setPayInnerInte(rsLoanBalance.getDouble("PayInnerInte")); //应还表外应收利息
				loanBalance.setPayOutInte(rsLoanBalance.getDouble("PayOutInte")); //应还表内应收利息

				loanBalance.setPayInnerInteFine(rsLoanBalance.getDouble("PayInnerInteFine")); //应还表外应收罚息
				loanBalance.setPayOutInteFine(rsLoanBalance.getDouble("PayOutInteFine")); //应还表内应收罚息
				loanBalance.setCalcDayInteDate(rsLoanBalance.getString("CalcDayInteDate"));//日计息日期
				loanBalance.setPeriodInteBase(rsLoanBalance.getDouble("PeriodInteBase"));
				loanBalance.setPeriodInte(rsLoanBalance.getDouble("PeriodInte"));
				loanBalance.setInteFineFlag(rsLoanBalance.getString("InteFineFlag"));//利息罚息计算标志
				loanBalance.setCorpFineFlag(rsLoanBalance.getString("CorpFineFlag"));//本金罚息计算标志
				loanBalance.setFinishDate(rsLoanBalance.getString("FinishDate"));//结清日期
				loanBalance.setLoanStatus(rsLoanBalance.getString("LoanStatus"));//贷款状态

				loanBalance.setUpDateDate(rsLoanBalance.getString("UpDateDate"));// 更新日期
				loanBalance.setDeDuctAccNo(rsLoanBalance.getString("DeDuctAccNo"));// 扣款帐户1
				loanBalance.setDeDuctAccNo1(rsLoanBalance.getString("DeDuctAccNo1"));// 扣款帐户2
				loanBalance.setDeDuctAccNo2(rsLoanBalance.getString("DeDuctAccNo2"));// 扣款帐户3
				loanBalance.setOrgID(rsLoanBalance.getString("OrgID"));// 机构代码
				
				loanBalance.setUserID(rsLoanBalance.getString("UserID"));// 用户代码
				loanBalance.setRateFloatFlag(rsLoanBalance.getString("RateFloatFlag"));// 利率浮动标志
				loanBalance.setHoldBalance(rsLoanBalance.getDouble("HoldBalance"));// 冻结金额
				loanBalance.setCalcMaturityDate(rsLoanBalance.getString("CalcMaturityDate"));// 计算到期日
				loanBalance.setRateAlterDate(rsLoanBalance.getString("RateAlterDate"));// 利率调整日期
				
				loanBalance.setDisDate(rsLoanBalance.getString("DisDate"));// 转让日期
				loanBalance.setLoanAccNo(rsLoanBalance.getString("LoanAccNo"));// 贷款账号
				loanBalance.setAccordInteBase(rsLoanBalance.getDouble("AccordInteBase"));// 本金分段金额
				loanBalance.setInteBase(rsLoanBalance.getDouble("InteBase"));// 本金分段金额计息基数
				loanBalance.setCustomerType(rsLoanBalance.getString("CustomerType"));//客户类型
			
				loanBalance.setAnalyspar(DataConvert.toString(rsLoanBalance.getString("Analyspar")));
				loanBalance.setTransferContractNo(DataConvert.toString(rsLoanBalance.getString("TransferContractNo")));
				
				loanBalance.setPayAmount1(rsLoanBalance.getDouble("PayAmount1"));//本期其它费用
				loanBalance.setPeriodAmount1(rsLoanBalance.getDouble("PeriodAmount1"));//累计其它费用
				
				loanBalance.setBankCodeNo(rsLoanBalance.getString("BankCodeNo"));//放款行代码
				
				 //利率变更信息初始化
				loanBalance.initLoanRateAlter(conn); 

				// A fresh parameter map per loan keeps one loan's ledger amounts out of the next
				// one's posting.
				hm = new HashMap();
				//本金和利息均不计罚息时，罚息置为0
				if(!(loanBalance.getCorpFineFlag().equals("1") || loanBalance.getInteFineFlag().equals("1"))){
					hm = SetInputPara(hm,"PayInnerInteFine",0);
					hm = SetInputPara(hm,"PayOutInteFine",0);
				}else{
					calcFine(psFineCalcDate,i_transDate, i_accDate, loanBalance, loanBackStatus, hm, conn);
				}
				
				// Runs after calcFine so the fine totals it added to loanBalance's
				// PayInnerInteFine/PayOutInteFine are written with the rest of the row.
				loanBalance.UpdateLoanBalance();
				
			    // Fee and day interest are posted as zero, so this event carries only the fine
			    // amounts.
			    hm = SetInputPara(hm,"FeeInte",0.00);
			    hm = SetInputPara(hm,"DayInte",0.00);
			    hm = SetInputPara(hm,"BusinessType",loanBalance.getBusinessType());//业务品种
			    hm = SetInputPara(hm,"LoanTerm",loanBalance.getLoanTerm());

				// The event code is fixed at 7001 for the TransNo and voucher, whatever i_transNo
				// the caller passes.
				String sTransNo = "7001";  //事件代码
				hm = SetInputPara(hm,"TransNo",sTransNo,false);
				
		        // Example: prefix "B", event 7001, date string D and loan L give voucher "B7001" +
		        // D + L; rerunning the same date rebuilds the same number.
		        String fLedgerBillNo = prefix + sTransNo + billNo + loanBalance.getPutOutNo(); //凭证号
				hm = SetInputPara(hm,"BillNo",fLedgerBillNo,false);	
				hm = SetInputPara(hm,"SerialNo",fLedgerBillNo,false); 
				
				hm = SetInputPara(hm,"AccDate",i_accDate);                   //账务日期
				hm = SetInputPara(hm,"PutOutNo",loanBalance.getPutOutNo(),false);
				hm = SetInputPara(hm,"Currency",loanBalance.getCurrency(),false);
				hm = SetInputPara(hm,"OrgID",loanBalance.getOrgID(),false);
				hm = SetInputPara(hm,"DisDate",loanBalance.getDisDate());
				hm = SetInputPara(hm,"BankCodeNo",loanBalance.getBankCodeNo());//放款行代码
				hm = SetInputPara(hm,"CustomerType",loanBalance.getCustomerType());
				
				// The ledger step gets the loan row through the registered object and the amounts
				// and keys through hm.
				RegisterLoanObject loanData = register("LoanBalance",loanBalance);
				LedgerDeal(ledgerDetail,ledgerGeneral,hm,loanData);
				
				iBatchCounts++;
				iTotCounts++;
				// Because the threshold is 1, each loan's installment, balance and ledger writes
				// are executed right after that loan.
				if(iBatchCounts ==1 ) {  
					iBatchCounts = 0;
					loanBackStatus.executeBatch();
					loanBackStatus1.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
				}
			}
			
			// Executes anything still queued once the loop ends, including the case where no loan
			// row matched.
			loanBackStatus.executeBatch();
			loanBackStatus1.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			
		}catch (Exception ex){
			// Undoes all writes on the shared connection, including those already executed by
			// earlier flushes, then rethrows so the caller sees the failure.
			conn.rollback();		
			throw ex;
		}finally {
			
			// The finally block closes every wrapper and JDBC object on both success and failure;
			// the null checks cover an exception thrown before an object was created.
			if (psFineCalcDate != null)
				psFineCalcDate.close();
			if (loanBackStatus != null)
				loanBackStatus.close();
			if (loanBackStatus1 != null)
				loanBackStatus1.close();
			if (loanBalance != null)
				loanBalance.close();
			if (ledgerGeneral != null)
				ledgerGeneral.close();
			if (ledgerDetail != null)
				ledgerDetail.close();
			
			if (rsLoanBalance != null)
				rsLoanBalance.close();
			if (psLoanBalance != null)
				psLoanBalance.close();
			if (psWaitDC != null)
				psWaitDC.close();
				
								
		}		
	}

	/**
	 * 按月结费,批量费用收取
	 * @param i_accDate : 交易账务日期
	 * @param conn     : 数据库链接对象
	 * @throws Exception
	 */
	public void BatchDayInteAccMony(String i_putOutNo,String i_transNo,String i_accDate,Connection conn) throws Exception {
		// The voucher date string is built the same way as in the fine step, so the 7001 and 7002
		// vouchers of one loan differ only in the event code.
		String billNo = DateTools.getStringDate(i_accDate);  //当前日期字符串
		String toTransNo = "7002";
		// Loans are selected with CalcDayInteDate strictly before this derived date, not compared
		// with i_accDate directly.
		String sTransDate = DateTools.getRelativeDate(i_accDate,"D",1);
		int iBatchCounts = 0;  //每次更新条数
		int iTotCounts = 0;    //总更新条数
		
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		
		PreparedStatement psPayDate = null;
		PreparedStatement psNormalBalance = null;
		PreparedStatement psLoanBalance = null;
		
		
		// Ordered ascending, so the first row gives the earliest unpaid due date on or before the
		// accounting date.
		String sqlPayDate = " select ls.paydate as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' " +
								"and ls.paydate<=? order by ls.paydate asc ";
		// Sums the unpaid overdue principal over all unpaid installments; nvl turns "no rows" into
		// 0, so the fee input is never null.
		String sqlNormalBalance = " select nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance " +
								"from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' ";
		
		// Same status filter as the fine step, but restricted to loans with ComMonFlag '1'.
		String sqlLoanBalance = " Select * From Loan_Balance where ( LoanStatus in('0','1','4','5') Or PeriodInte>0 or PeriodAmount1>0)"+
								" And CalcDayInteDate<?  And ComMonFlag='1' and PutOutNo = ?";
		
		// These open the DC/Money variants of the update statements that are used below.
		loanBackStatus.OpenUpdateLoanBackStatusDC(conn);
		loanBalance.OpenUpdateLoanBalanceMoney(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn); 
		ResultSet  rsLoanBalance =null ;
		ResultSet  rsTemp =null ;
		HashMap hm = null;
		try {
			psPayDate = conn.prepareStatement(sqlPayDate);
			psNormalBalance = conn.prepareStatement(sqlNormalBalance);
			psLoanBalance = conn.prepareStatement(sqlLoanBalance);
			
			psLoanBalance.setString(1, sTransDate);
			psLoanBalance.setString(2, i_putOutNo);
			rsLoanBalance = psLoanBalance.executeQuery();
			// Only a few columns are loaded; the fee step reads just the loan number, currency,
			// org, bank code, PayMoney, LineID and OccupyFlag.
			while (rsLoanBalance.next() ){
				loanBalance.setPutOutNo(rsLoanBalance.getString("PutOutNo"));
				loanBalance.setCurrency(rsLoanBalance.getString("Currency"));
				loanBalance.setOrgID(rsLoanBalance.getString("OrgID"));
				loanBalance.setBankCodeNo(rsLoanBalance.getString("BankCodeNo"));
				loanBalance.setPayMoney(rsLoanBalance.getDouble("PayMoney"));
				loanBalance.setLineID(rsLoanBalance.getString("LineID"));
				loanBalance.setOccupyFlag(rsLoanBalance.getString("OccupyFlag"));
				String dcpaydate = "";
				//取借据未结清还款明细中最早的应还日期
				psPayDate.setString(1, loanBalance.getPutOutNo());
				psPayDate.setString(2, i_accDate);
				rsTemp = psPayDate.executeQuery();
				// Only the earliest due date matters, so only the first row is read; the result
				// set is closed before the same variable is reused for the balance query.
				if(rsTemp.next()){
					dcpaydate = DataConvert.toString(rsTemp.getString("PayDate"));
				}
				if(rsTemp != null)  rsTemp.close();
				
				// With no unpaid due date on or before the accounting date, the accounting date
				// itself is used, which selects the due-day branch below.
				if("".equals(dcpaydate))dcpaydate = i_accDate;
				int iDate = DateTools.getDays(dcpaydate, i_accDate);
				// The fee branch is entered only when getDays does not return a negative value
				// from the due date to the accounting date.
				if(iDate >= 0){
					double iNormalBalance = 0.0;   //正常余额
					double iNum1 = 0.0;  //金额临时变量
					double iTotMoney = 0;  //本期收取金额合计
					
					
					psNormalBalance.setString(1, loanBalance.getPutOutNo());
					rsTemp = psNormalBalance.executeQuery();
					if(rsTemp.next()){
						iNormalBalance = DataConvert.toDouble(rsTemp.getString("NormalBalance"));  //正常余额
					}
					if(rsTemp != null)  rsTemp.close();
					
					/*
					 * 金额计算需要添加还款日期为当日为0的条件
					 */
					int sDays = 1;
					// sDays is 1 for a day after the due date and 0 on the due date itself; it is
					// passed to the fee lookup together with the overdue principal.
					if(iDate == 0 ){sDays = 0;}
					double iOrgtot = loanBalance.getPayMoney(); //之前的更新的还款费用金额
					// iOrgtot is the fee already accumulated on the loan, and the new day's fee is
					// added to it below.
					double iFeeAmt = AcctFeeInfo.getFeeAmtByMoneyCode(iNormalBalance,sDays); //本期月费用
					// An occupy flag of "0" leaves the accumulated fee unchanged for this day.
					if("0".equals(loanBalance.getOccupyFlag()))//占用标志为0时不计算月费用
						iFeeAmt = 0;

			    	// Example: a stored PayMoney of 12.00 plus a day fee of 0.40 gives 12.40; on
			    	// the due date (iDate 0) the stored amount is reset to 0 instead.
			    	loanBalance.setPayMoney(iFeeAmt + iOrgtot);
			    	if(iDate == 0 ){loanBalance.setPayMoney(0);} //扣款日当日，月费用置为0
			    	loanBalance.UpdateLoanBalanceMoney();
			    	
			    	// The installment rows receive the same PayMoney just written to the balance,
			    	// so both tables hold one figure.
			    	loanBackStatus.setPutOutNo(loanBalance.getPutOutNo());
			    	loanBackStatus.setPayMoney(loanBalance.getPayMoney());
			    	loanBackStatus.UpdateLoanBackStatusDC();
			    	
			    	
			    	hm = new HashMap();
			    	
			    	// The ledger posts only this day's fee rounded to 2 decimals, not the
			    	// accumulated PayMoney.
			    	hm = SetInputPara(hm,"MonyInte",NumberTools.round(iFeeAmt,2));
					hm = SetInputPara(hm,"TransNo",toTransNo,false);
					
					// Example: "B" + "7002" + date string + loan number.
					String fLedgerBillNo = prefix + toTransNo + billNo +loanBalance.getPutOutNo() ;
					hm = SetInputPara(hm,"BillNo",fLedgerBillNo,false);	
					hm = SetInputPara(hm,"SerialNo",fLedgerBillNo,false); 
					
					hm = SetInputPara(hm,"AccDate",i_accDate);                  
					hm = SetInputPara(hm,"PutOutNo",loanBalance.getPutOutNo(),false);
					hm = SetInputPara(hm,"Currency",loanBalance.getCurrency(),false);
					hm = SetInputPara(hm,"OrgID",loanBalance.getOrgID(),false);
					hm = SetInputPara(hm,"BankCodeNo",loanBalance.getBankCodeNo());
					
					RegisterLoanObject loanData = register("LoanBalance",loanBalance);
					
					LedgerDeal(ledgerDetail,ledgerGeneral,hm,loanData);
					
					
					iBatchCounts ++ ;
			        iTotCounts ++;
			        // The flush runs after each fee-bearing loan; loans skipped by the date check
			        // queue nothing.
			        if(iBatchCounts ==1 ) {     //每条记录立即批量执行
						iBatchCounts = 0;
						loanBalance.executeBatch();
						loanBackStatus.executeBatch();
						
			            ledgerDetail.executeBatch();	            
			            ledgerGeneral.executeBatch();
					}

				}//if
			}//while
			
			loanBalance.executeBatch();
			loanBackStatus.executeBatch();
			 ledgerDetail.executeBatch();	            
	         ledgerGeneral.executeBatch();
		} catch (Exception ex) {
			// Rolls back everything on the connection, including the fine step's executed batches
			// if they have not been committed yet, then rethrows.
			conn.rollback();		
			throw ex;
		} finally {
			if(loanBalance != null) loanBalance.close();
			if(loanBackStatus != null) loanBackStatus.close();
			if(ledgerGeneral != null) ledgerGeneral.close();
			if(ledgerDetail != null)ledgerDetail.close();
			
			if (rsLoanBalance != null)rsLoanBalance.close();
			if (psLoanBalance != null)psLoanBalance.close();
			if (psNormalBalance != null)psNormalBalance.close();
			if (psPayDate != null)psPayDate.close();
		}
		
		
	}
	

	/**
	 * Accrues fines for each unpaid installment of one loan, computing a new fine only for
	 * installments whose fine base date differs from the accounting date. A scaled daily fine
	 * (amount × 0.0005 × days × 10000) is added to the row's stored base. The row's fine figure is
	 * that base divided by 10000, and only its excess over the fine already recorded is added, if
	 * past the grace period, to the installment, to loanBalance and to the loan totals put into
	 * hm. Each such row's base date is then moved to the accounting date.
	 */
	public void calcFine(PreparedStatement psFineCalcDate, String sDate, 
			String i_accDate, LoanBalance loanBalance, LoanBackStatus loanBackStatus,
			HashMap<String, AttributeField> hm, Connection conn) throws Exception{
		
		int iGracePeriod = 0;
		double iTermFine = 0; //表外利息罚息
		double iPayInnerInteFine = 0;  //表外利息罚息合计
		double iPayOutInteFine = 0;    //表内利息罚息合计
		double iPayInte = 0;	//当期还款时应还利息
		double iActualInte = 0;	//当期实际还款利息
		double iInteFine = 0;	//当期还款时应还利息的罚息
		double iPayInnerInte = 0;	//当期还款时应还表外利息
		double iActualInnerInte = 0;	//当期实际还款表外利息
		double iInnerInteFine = 0;	//当期还款时应还表外利息的罚息
		double iPayOutInte = 0;	//当期还款时应还表内利息
		double iActualOutInte = 0;	//当期实际还款表内利息
		double iOutInteFine = 0;	//当期还款时应还表内利息的罚息
		int iTerm = 0; 
		int iAdHeadNum = 0;		//该笔以前提前还款期数
		int iGraPeriod = 0;	//该笔贷款宽限期
		String sCurPayDate = ""; //投放或上期还款日期
		String sFineBaseDate = "";
		double iPayCorp = 0;
		double iActualCorp = 0; //当期实际还款本金
		double iCorpFine = 0;	//当期还款时应还本金的罚息
		double iOutPayCorpFine = 0;	//当期还款时应还本金的罚息
		double iAccrualInte = 0;	//应计未收表内利息
		double iWaitInte = 0;	//呆滞利息
		double iCalcCorpBase = 0;	//计算罚本金基数-应还逾期本金
		double iCalcInteBase = 0;	//计算应收利息的罚息的基数
		String sPayDate = "";	//最近一次应还日期
		String sDcPayDate = "";	//最近一次代扣日期
		int iRxGracePeriod = 0;	//宽限期天数：从 应还日至欠款到账日
		
		double iFineRate = 0;	//日 罚息利率
		
		// The daily fine rate is fixed at 0.0005 (5 per ten thousand per day) for all loans,
		// regardless of the FineRate loaded on loanBalance.
		iFineRate = 0.0005;

		try {
			// Parameter 2 (the due-date cutoff) was already bound by BatchDayInteAcc; only the
			// loan number changes per call.
			psFineCalcDate.setString(1, loanBalance.getPutOutNo());
			ResultSet rsFineCalc = psFineCalcDate.executeQuery();
			
			while(rsFineCalc.next()){
				// The loan-level grace period is zeroed on each installment; the grace test below
				// uses the installment's own GracePeriod column (iGP).
				loanBalance.setGracePeriod(0);

				// The per-row fines are reset so a row that skips a branch adds 0 to the totals,
				// not the previous row's value.
				iOutPayCorpFine = 0;
				iCorpFine = 0;
				iInteFine = 0;
				iInnerInteFine = 0;
				
				int iSt = rsFineCalc.getInt("Sterm");//已还期数
				int iAheadNum = rsFineCalc.getInt("AheadNum");//提前还款期数
				int iGP = rsFineCalc.getInt("GracePeriod"); //宽限期
				String sPD = rsFineCalc.getString("PayDate"); //最近一次应还日期
				// The fine start date falls back to PayDate when FineBaseDate is null or empty, so
				// a row's first accrual starts from its due date.
				sFineBaseDate = rsFineCalc.getString("FineBaseDate")!=null&&!"".equals(rsFineCalc.getString("FineBaseDate"))?rsFineCalc.getString("FineBaseDate"):rsFineCalc.getString("PayDate");//罚息起算日期
				double fFP = rsFineCalc.getDouble("PayCorp"); //期供应还 本金
				double fSP = rsFineCalc.getDouble("PayInte"); //期供应还 利息
				double iPIN = rsFineCalc.getDouble("PayInnerInte"); //期供应还 表外利息
				double iPOI = rsFineCalc.getDouble("PayOutInte"); //期供应还 表内利息
				double iPIF = rsFineCalc.getDouble("PayInnerInteFine"); //期供应还 表外利息罚息
				double iPOF = rsFineCalc.getDouble("PayOutInteFine"); //期供应还 表内利息罚息
				double iPayOverDueInte = rsFineCalc.getDouble("PayOverdueCorpInte"); //逾期本金计息利息
				double iWaitOverDueInte = rsFineCalc.getDouble("WaitOverdueCorpInte"); //呆滞本金计息利息
				double iInteFineBase = rsFineCalc.getDouble("InteFineBase");
				double iOverdueCorpInteBase = rsFineCalc.getDouble("OverdueCorpInteBase");
				sDcPayDate = rsFineCalc.getString("dcpaydate");
				if(sDcPayDate == null) sDcPayDate = "";

				//若罚息起算日期与账务日期相等，则本息罚息均不进行计算
				if(sFineBaseDate.equals(i_accDate)){
					// Every processed row gets FineBaseDate set to the accounting date, so a rerun
					// on the same date skips it and no fine accrues twice for one day.
					continue;
				}
				
			    // For transaction modes 3 and 4, a recorded withhold date replaces the start date,
			    // but only while no principal fine base has accrued yet (base 0).
			    if(("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()))){//代扣，回盘
			    	if(!"".equals(sDcPayDate)&&iOverdueCorpInteBase==0)
			    	sFineBaseDate = sDcPayDate;
			    	}
			    // Here the row's dcpaydate is null or empty, so both dates become the accounting
			    // date whenever the principal base is not negative.
			    if("".equals(sDcPayDate)&&(("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())))){
			    	
			    	if(iOverdueCorpInteBase>= 0){ 
			    		sFineBaseDate = (rsFineCalc.getString("dcpaydate")!=null&&!"".equals(rsFineCalc.getString("dcpaydate")))?rsFineCalc.getString("dcpaydate"):i_accDate;
			    		sDcPayDate  = (rsFineCalc.getString("dcpaydate")!=null&&!"".equals(rsFineCalc.getString("dcpaydate")))?rsFineCalc.getString("dcpaydate"):i_accDate;
			    	}
			    	
			    }
			    				    
				// The installment object is cleared per row so no field set for the previous
				// installment is carried into this row's update.
				loanBackStatus.clear();

				loanBackStatus.setPutOutNo(loanBalance.getPutOutNo());
				loanBackStatus.setSTerm(iSt);
				loanBackStatus.setAheadNum(iAheadNum);
				
				// The day count runs from the fine start date to the accounting date and is passed
				// the loan's month-end flag.
				int iGDay = CalInterest.getInterestDays(sFineBaseDate, i_accDate,sFineBaseDate,i_accDate,"0",loanBalance.getMonthEndFlag());
				
				if(loanBalance.getCorpFineFlag().equals("1")){
					
					// Example: outstanding principal 1000, 3 days: 1000 × 0.0005 × 3 = 1.5, scaled
					// by 10000 to 15000.
					iCorpFine = NumberTools.round(fFP*iFineRate * iGDay *10000,2);
					
					if(iCorpFine > 0){

						if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){ //代扣
							// Modes 3 and 4 measure overdue days from the withhold date, and other
							// modes measure them from the due date; a fine counts only beyond the
							// row's grace period.
							if(DateTools.getDays(sDcPayDate, i_accDate) > iGP){
								iCalcCorpBase = iOverdueCorpInteBase+iCorpFine;
								// Example: stored base 30000 plus 15000 gives 45000, which is 4.50
								// as an amount; with 3.00 already recorded the increment is 1.50.
								// A negative result is clamped to 0.
								iOutPayCorpFine = NumberTools.round((iCalcCorpBase/10000) - iPOF,2);
								if(iOutPayCorpFine < 0 ) iOutPayCorpFine = 0;
								loanBackStatus.setPayOutInteFine(iOutPayCorpFine);
								
								// The loan-level total grows by the same increment that is set on
								// the installment.
								loanBalance.setPayOutInteFine(NumberTools.round(loanBalance.getPayOutInteFine() + iOutPayCorpFine,2));
							}
						}else{ //非代扣
							// The branch for modes other than 3 and 4 uses the same formula, only
							// with PayDate as the start of the grace test.
							if(DateTools.getDays(sPD, i_accDate) > iGP){
								iCalcCorpBase = iOverdueCorpInteBase+iCorpFine;
								iOutPayCorpFine = NumberTools.round((iCalcCorpBase/10000) - iPOF,2);
								if(iOutPayCorpFine < 0 ) iOutPayCorpFine = 0;
								loanBackStatus.setPayOutInteFine(iOutPayCorpFine);
								
								loanBalance.setPayOutInteFine(NumberTools.round(loanBalance.getPayOutInteFine() + iOutPayCorpFine,2));
							}
						}
				  }
				}
				
				// The installment receives this run's scaled principal fine (0 when the flag is
				// off or no fine arose), whatever the grace test decided.
				loanBackStatus.setOverdueCorpInteBase(iCorpFine);
				if(loanBalance.getInteFineFlag().equals("1")){
					// Interest fines use the sum of the outstanding regular, off-balance and
					// on-balance interest as the base. Example: 20 + 5 + 5 = 30 over 2 days gives
					// 0.03 × 10000 = 300.
					iInteFine = NumberTools.round((fSP+iPIN+iPOI) * iFineRate * iGDay * 10000,2);
					
					if(iInteFine > 0){
						
						if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){ //代扣
							if(DateTools.getDays(sDcPayDate, i_accDate) > iGP){
								iCalcInteBase = iInteFineBase+iInteFine;
								// The interest fine figure goes into PayInnerInteFine, while the
								// principal fine above goes into PayOutInteFine.
								iInnerInteFine = NumberTools.round((iCalcInteBase/10000) - iPIF,2);
								if(iInnerInteFine < 0 ) iInnerInteFine = 0;
								loanBackStatus.setPayInnerInteFine(iInnerInteFine);
								
								loanBalance.setPayInnerInteFine(NumberTools.round(loanBalance.getPayInnerInteFine() + iInnerInteFine,2));
							}
						}else{ //非代扣
							if(DateTools.getDays(sPD, i_accDate) > iGP){
								iCalcInteBase = iInteFineBase+iInteFine;
								iInnerInteFine = NumberTools.round((iCalcInteBase/10000) - iPIF,2);
								if(iInnerInteFine < 0 ) iInnerInteFine = 0;
								loanBackStatus.setPayInnerInteFine(iInnerInteFine);
								
								loanBalance.setPayInnerInteFine(NumberTools.round(loanBalance.getPayInnerInteFine() + iInnerInteFine,2));
							}
						}
					}
				} 
				// Like the principal base, this stores this run's scaled interest fine regardless
				// of the grace test.
				loanBackStatus.setInteFineBase(iInteFine);
			
				loanBackStatus.setAccDate(i_accDate);
				// Moving the fine base date to the accounting date makes the next run start
				// counting days from here.
				loanBackStatus.setFineBaseDate(i_accDate);
				loanBackStatus.setPayOffFlag("0");
				// The installment update is flushed by the executeBatch calls in BatchDayInteAcc
				// after this loan.
				loanBackStatus.UpdateLoanBackStatus();
				

				// The totals use the same grace test as the per-row fines, so a row inside its
				// grace period adds nothing to the loan's ledger amounts.
				if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){ //代扣
					if(DateTools.getDays(sDcPayDate, i_accDate) > iGP){
						iPayInnerInteFine = NumberTools.round(iPayInnerInteFine + iInnerInteFine,2);
						iPayOutInteFine   = NumberTools.round(iPayOutInteFine + iOutPayCorpFine,2);
					}
				}else{
					if(DateTools.getDays(sPD, i_accDate) > iGP){
						iPayInnerInteFine = NumberTools.round(iPayInnerInteFine + iInnerInteFine,2);
						iPayOutInteFine   = NumberTools.round(iPayOutInteFine + iOutPayCorpFine,2);
					}
				}
			}//end while

			// The loan totals go into hm only after every installment has been processed.
			rsFineCalc.close();
			hm = SetInputPara(hm,"PayInnerInteFine",iPayInnerInteFine);
			hm = SetInputPara(hm,"PayOutInteFine",iPayOutInteFine);
			
		}catch (SQLException ex) {
			// SQL errors are rethrown unchanged; the rollback is left to BatchDayInteAcc's
			// handler.
			throw ex;
		}
	}
}
