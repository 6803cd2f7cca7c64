/*
 * execute and updateDB share state through the oldLoanBalance, newLoanBalance and CalcTerm fields,
 * so one instance must run execute before updateDB and serve a single change at a time. execute
 * moves the loan to a new put-out number with a provisional amount and resets its balances, dates
 * and rates. updateDB settles the old loan, takes the settled total as the new amount, inserts the
 * new balance, a back bill, ledger entries, a put-out row and a relative row, re-points financing
 * links, and queues the change-log records. Any failure there is wrapped in a single
 * LoanException.
 */
package com.velvora.account.change.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 气球贷变更
 * 
 * 结清原贷款，以原贷款的欠款总额作为新贷款的放款金额
 * 
 */
public class BalloonLoanChange implements ILoanChangeExecute {

	/**
	 * Set by execute to the very object the caller passed in and later got back, so changes the
	 * caller makes to it in between are seen by updateDB.
	 */
	private LoanBalance newLoanBalance = null; 
	/**
	 * Snapshot taken before any change, keeping the old put-out number and amounts that updateDB
	 * settles. CalcTerm below is filled in by initLoanBalance and read by insertBusinessPutout.
	 */
	private LoanBalance oldLoanBalance = null; 
	// 贷款期限[月]
	private int CalcTerm;

	@Override
	public ArrayList preCheck(LoanBalance balance, LoanChange loanChange)
			throws Exception {
		
		ArrayList<String> al = new ArrayList<String>();
		return al;
	}

	@Override
	public LoanBalance execute(LoanBalance oldLoan, LoanChange loanChange)
			throws Exception {
		// The clone must be taken before setPutOutNo below so that it still carries the old
		// put-out number used by finishOldLoan and updateFinacingRelative.
		oldLoanBalance = oldLoan.clone(); // 变更前存量
		newLoanBalance = oldLoan; // 变更后存量
		
		String repaymentType = "";// 还款方式
		// NEWPUTOUTNO is the only required input; without it execute throws instead of returning a
		// balance.
		if (loanChange.inputParameters.get("NEWPUTOUTNO") != null) { // 新展期贷款
			String newPutOutNo = loanChange.inputParameters.get("NEWPUTOUTNO");
			oldLoan.setPutOutNo(newPutOutNo); 
			
			// The schedule engine gets a clone, so any state it sets on its argument does not
			// reach oldLoan.
			LoanBalance tempLoanBalance = oldLoan.clone();
			RepaymentSchedule rs = RepayTypeConfig.getRepaymentType(tempLoanBalance.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(tempLoanBalance);
			if(rs!=null){
				// With a schedule, the new amount is the normal balance plus the scheduled
				// interest, e.g. 100,000.00 + 450.00 = 100,450.00; overdue principal and owed
				// interest are left out.
				oldLoan.setBusinessSum(rs.getRepayInterest()+oldLoan.getNormalBalance());//贷款新金额=原气球贷金额+当前计算的利息
				oldLoan.setNormalBalance(rs.getRepayInterest()+oldLoan.getNormalBalance());//贷款新金额=原气球贷金额+当前计算的利息
			}else{
				// Without a schedule, the new amount is the normal balance plus the overdue
				// balance and every owed interest and penalty field.
				oldLoan.setBusinessSum(oldLoan.getNormalBalance() + oldLoan.getOverDueBalance()+
											oldLoan.getPayInte() + oldLoan.getPayInnerInte() + oldLoan.getPayOutInte() +
											oldLoan.getPayInnerInteFine() + oldLoan.getPayOutInteFine());
				oldLoan.setNormalBalance(oldLoan.getNormalBalance() + oldLoan.getOverDueBalance() + 
						oldLoan.getPayInte() + oldLoan.getPayInnerInte() + 
						oldLoan.getPayOutInte() + oldLoan.getPayInnerInteFine() + 
						oldLoan.getPayOutInteFine());
			}

			// 重置变更后贷款信息,贷款到期日、贷款期限、基准利率、执行利率
			this.initLoanBalance(oldLoan, oldLoanBalance,loanChange.getChangeDate());
		} else {
			throw new Exception("贷款账号为" + oldLoan.getPutOutNo()
					+ "的贷款，气球贷转贷数据不全，请检查！");
		}

		// These amounts are provisional; updateDB replaces businessSum and normalBalance with the
		// total returned by finishOldLoan.
		return oldLoan;
	}

	@Override
	public void updateDB(LoanChange loanChange, Connection con)
			throws LoanException, SQLException {

		// Any exception from the steps below, SQLException included, is printed and rethrown as
		// one LoanException naming the old put-out number.
		try {
			// 1.结清老贷款 
			double boosterSum = finishOldLoan(oldLoanBalance,loanChange.getChangeDate(), con);
			// 2.新贷款放款
			newLoanBalance.setBusinessSum(boosterSum); // 展期金额
			// The settled total from finishOldLoan overrides the provisional amounts that execute
			// set.
			newLoanBalance.setNormalBalance(boosterSum); // 展期后存量
			// Runs a second time so the reset fields, rates and CalcTerm are based on the final
			// amount.
			this.initLoanBalance(newLoanBalance, oldLoanBalance,loanChange.getChangeDate()); // 重置变更后贷款信息
			// The new balance must be inserted before insertBusinessPutout, which selects this row
			// back from loan_balance.
			newLoanBalance.OpenInsertLoanBalance(con);
			newLoanBalance.InsertLoanBalance();
			newLoanBalance.executeBatch();
			newLoanBalance.close();
			// 3.展期借据的生成
			BackBill backBill = new BackBill();
			backBill.OpenInsertBackBill(con);
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			insertBackBill(newLoanBalance,backBill,loanChange.getChangeDate(),billNo);
			// 4.展期账务向量
			String fundGlAccNo = "1001";
			// The same billNo ties these ledger entries to the back bill just inserted.
			new GetPutOutData().LedgerDeal(fundGlAccNo,newLoanBalance, billNo,con);
			// 5插入放款表
			insertBusinessPutout(newLoanBalance.getPutOutNo(),con);
			// 6.更新融资关联表
			updateFinacingRelative(oldLoanBalance.getPutOutNo(),newLoanBalance.getPutOutNo(),con);
			
			// 插入贷款关联表
			PreparedStatement psbrs = con.prepareStatement(" insert into loanBalance_relative"
							+"(PutOutNo,ORIRateFloat,OverDays,addOverTerms,SeriesOverTerms,"
							+"SeriesFloatNorTerm,SeriesNorTerm,FeeType,FeeMethod,"
							+"FareMoneyType,Amount,IsBatchStatus)"
							+" values(?,?,?,?,?,?,?,?,?,?,?,?)");
				// The relative row for the new loan starts with zero counters, zero Amount and
				// empty fee fields, and carries over the balance's rate float.
				psbrs.setString(1, newLoanBalance.getPutOutNo());
				psbrs.setDouble(2, newLoanBalance.getRateFloat());
				psbrs.setInt(3, 0);
				psbrs.setInt(4, 0);
				psbrs.setInt(5, 0);
				psbrs.setInt(6, 0);
				psbrs.setInt(7, 0);
				psbrs.setString(8, "");
				psbrs.setString(9, "");
				psbrs.setString(10, "");
				psbrs.setDouble(11, 0.0);
				psbrs.setString(12, "1");
				psbrs.execute();
				psbrs.close();
			
			// 7.更新LoanChange表
			UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
			UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);			
	
		} catch (Exception e) {
			e.printStackTrace();
			throw new LoanException("贷款"+oldLoanBalance.getPutOutNo()+"气球贷转贷不成功，请检查！");
		}

	}
	
	// 1.重置变更后贷款信息,贷款到期日、贷款期限、基准利率、执行利率
	public void initLoanBalance(LoanBalance newLoanBalance, LoanBalance oldLoanBalance,String changeDate) throws Exception {
		
		// All current, overdue and interest balances are zeroed, so the loan restarts as normal,
		// holding only the amount the caller set.
		newLoanBalance.setCurrentBalance(0.0);  // 当前余额[期内]
		newLoanBalance.setDefaultBalance(0.0);  // 逾期本金
		newLoanBalance.setOverDueBalance(0.0); // 本金逾期余额
		newLoanBalance.setPayInte(0.0);  // 表内欠息余额
		newLoanBalance.setPeriodInte(0.0); // 期内每日累计利息
		newLoanBalance.setLastInteDate(changeDate);
		newLoanBalance.setLoanStatus("0"); // 正常状态
		newLoanBalance.setCalcDayInteDate(changeDate);
		newLoanBalance.setFinishDate(""); // 没有结清
		newLoanBalance.setAheadNum(0); // 还款次数
		newLoanBalance.setPayInnerInte(0.0);  // 表内逾期利息
		newLoanBalance.setPayOutInte(0.0)	; // 表外欠息余额
		newLoanBalance.setPayInnerInteFine(0.0); // 表内复息
		newLoanBalance.setPayOutInteFine(0.0); // 表外复息
		newLoanBalance.setPeriodInteBase(0.0); // 期内累计利息[期初基数]
		newLoanBalance.setPutOutDate(changeDate);
		
		
		newLoanBalance.setBeginDate(changeDate.substring(8));  // 贷款起始日
		// The new maturity is the change date plus the old loan term in months; for a 12-month
		// term it falls 12 months after the change date.
		newLoanBalance.setMaturityDate(DateTools.getMaturityDate(changeDate,"M", oldLoanBalance.getLoanTerm())); // 贷款到期日
		// Months from the change date to the old loan's calc maturity date, kept in the field for
		// insertBusinessPutout.
		CalcTerm = DateTools.getMonths(changeDate,oldLoanBalance.getCalcMaturityDate());	// 计算贷款期限	
		
		// 基准利率
		if (newLoanBalance.getRateMode().equals("01")) {
			double dBaseRate = InterestRateConfig.getBaseRateVaue(newLoanBalance.getBaseRateType(),newLoanBalance.getLoanTerm());
			if (dBaseRate == 0)
				throw new Exception("基准利率未取到，请检查基准利率管理！" + newLoanBalance.getPutOutNo());
			newLoanBalance.setBaseRate(dBaseRate);
		}
		// 执行利率
		newLoanBalance.setExecuteRate(CalInterest.getExecuteRate(newLoanBalance));
		// 罚息利率
		newLoanBalance.setFineRate(CalInterest.getFineRate(newLoanBalance));
		newLoanBalance.init(newLoanBalance);

	}

	// 2.插入 backBill
	public void insertBackBill(LoanBalance newLoanBalance,BackBill backBill, String changeDate, String billNo)throws Exception {
		
		// The back bill carries the whole business sum as payable overdue principal, with every
		// actual, interest and fee amount at zero and the pay date set to the new maturity.
		backBill.setPutOutNo(newLoanBalance.getPutOutNo());
		backBill.setBillNo(billNo);
		backBill.setCurrency(newLoanBalance.getCurrency());
		backBill.setBillType("10");
		backBill.setSTerm(0);
		backBill.setAheadNum(0);
		backBill.setTerm(0);
		backBill.setPayDate(newLoanBalance.getMaturityDate());
		backBill.setAccDate(changeDate);
		backBill.setPayOverdueCorp(newLoanBalance.getBusinessSum()); // 应还超期本金
		backBill.setActualCurrentCorp(0.0);   // 实还期内本金
		backBill.setPayInte(0.0);             // 表内欠息
		backBill.setActualInte(0.0);          // 实还表内欠息
		backBill.setPayInnerInte(0.0);        // 表内积欠利息
		backBill.setActualInnerInte(0.0);     // 实还表内积欠利息
		backBill.setPayOutInte(0.0);          // 表外积欠利息
		backBill.setActualOverdueCorp(0.0);   // 实还超期本金
		backBill.setActualOutInte(0.0);       // 实还表外积欠利息
		backBill.setPayInnerInteFine(0.0);       //表内复息利息金额
		backBill.setPayOutInteFine(0.0);         //表外复息利息金额
		backBill.setActualInnerInteFine(0.0);    //实还表内复息
		backBill.setActualOutInteFine(0.0);      //实还表外复息
		backBill.setDeductAccNo(newLoanBalance.getDeDuctAccNo());
		backBill.setDeductAccNo1(newLoanBalance.getDeDuctAccNo1());
		backBill.setDeductAccNo2(newLoanBalance.getDeDuctAccNo2());
		backBill.setBillStatus("1");
		backBill.setReturnChannel("10");
		backBill.setAccountFee(0.0);
		backBill.setOperateUserID(newLoanBalance.getUserID());
		backBill.setOrgID(newLoanBalance.getOrgID());
		backBill.setOverDueInte(0.0);
		backBill.setLoanBalance(newLoanBalance.getBusinessSum());
		backBill.setSerialNo(newLoanBalance.getTransSerialNo());
		backBill.setAccountOpenFee(0.0);
		backBill.setLoanTrustFee(0.0);
		// The bill is inserted, its batch executed and its statement closed in that order.
		backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}

	/**
	 * 结清老贷款
	 * 
	 * @param oldLoanBalance
	 * @throws Exception
	 */
	private double finishOldLoan(LoanBalance oldLoanBalance,String changeDate, Connection con)throws Exception {
		double boosterSum = 0;	// 展期总价

		// Arrears only, without the normal balance, e.g. 2,000.00 overdue + 300.00 interest +
		// 50.00 penalty = 2,350.00.
		double payTotalPrinciple = oldLoanBalance.getOverDueBalance() // 表内逾期本金
				+ oldLoanBalance.getPayInte()                  // 表内欠息
				+ oldLoanBalance.getPayInnerInte()             // 表内积欠利息
				+ oldLoanBalance.getPayOutInte()               // 表外积欠息
				+ oldLoanBalance.getPayInnerInteFine()         // 表内欠息罚息
				+ oldLoanBalance.getPayOutInteFine();          // 表外欠息罚息
		oldLoanBalance.setAccountFlag("0");
		// The arrears are settled first, and the normal balance is read only afterwards, so it
		// reflects whatever principal the repayment left.
		new TransRepayLoan().RepayLoanAcc(oldLoanBalance,payTotalPrinciple, con); // 2.1 结清现有存量
		boosterSum = oldLoanBalance.getNormalBalance();
		/**
		 * 结清气球贷最后一期利息
		 */
		double tempboosterSum = NumberTools.round(CalInterest.getInterest(oldLoanBalance, "0",boosterSum,changeDate),2);
		
		// Amount is set to zero for the old put-out number both before and after the early
		// repayment, reusing the same statement.
		PreparedStatement psbs = con.prepareStatement("update LOANBALANCE_RELATIVE set Amount = ? "+
				" where PutOutNo = ? ");
		psbs.setDouble(1, 0.0);
		psbs.setString(2, oldLoanBalance.getPutOutNo());
		psbs.execute();
		
		// The early repayment is posted only when principal or interest remains, under a fresh
		// bill number with zero fees.
		if (tempboosterSum+boosterSum>0) {
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			TransAheadPay tap = new TransAheadPay();
			HashMap<String, String> inputParameters = new HashMap<String, String>();
			inputParameters.put("CORP", String.valueOf(boosterSum));
			inputParameters.put("INTE", String.valueOf(tempboosterSum));
			inputParameters.put("POUNDAGE", "0");
			inputParameters.put("AHEADFEE", "0");
			inputParameters.put("ACCDATE", changeDate);
			tap.HandAheadPayAcc("2002", oldLoanBalance.getPutOutNo(), inputParameters, billNo, con);
		}
		
		psbs.setDouble(1, 0.0);
		psbs.setString(2, oldLoanBalance.getPutOutNo());
		psbs.execute();
		// New loan amount = arrears + remaining principal + final interest, e.g. 2,350.00 +
		// 100,000.00 + 450.00 = 102,800.00.
		boosterSum = payTotalPrinciple + boosterSum + tempboosterSum;
		return boosterSum;
	}

	// 插入放款表
	public void insertBusinessPutout(String putOutNo,Connection con)throws Exception{
		
		// Copies the new balance row joined to its contract into Business_Putout with fixed
		// channel, status and type values. CalcTerm is joined into the text as a literal, so
		// initLoanBalance must already have run on this instance.
		String sql="Insert Into Business_Putout (Serialno,"+
		"Contractserialno,"+
		"Customerid,"+
		"Customername,"+
		"Businesstype,"+
		"Businesssubtype,"+
		"Currency,"+
		"Operateorgid,"+
		"Mainreturntype,"+
		"Returntype,"+
		"Returnperiod,"+
		"Deductaccno,"+
		"Deductaccno1,"+
		"Deductaccno2,"+
		"Gracetermflag,"+
		"Graceterm,"+
		"Putoutdate,"+
		"Maturitydate,"+
		"Begindate,"+
		"Loanterm,"+
		"Gainamount,"+
		"Gaincyc,"+
		"Baserate,"+
		"Ratecode,"+
		"Ratemode,"+
		"Ratefloattype,"+
		"Ratefloat,"+
		"Businessrate,"+
		"Baseratetype,"+
		"Businesssum,"+
		"Updatedate,"+
		"Inputuserid,"+
		"Ratefloatflag,"+
		"Holdbalance,"+
		"Rateadjusttype,"+
		"Disdate,"+
		"Loanaccno,"+
		"Dsinteproportion,"+
		"Dundepositno,"+
		"Bankflag,"+
		"Businesskind,"+
		"Customertype,"+
		"Putoutchannel,"+
		"Putoutstatus,"+
		"Putouttype,"+
		"CalcTerm,"+
		"InputOrgID,"+
		"VouchType,"+
		"Purpose"+")"+
		" (select "+
		"lb.PUTOUTNO,"+
		"lb.CONTRACTSERIALNO,"+
		"lb.CUSTOMERID,"+
		"lb.CUSTOMERNAME,"+
		"lb.BUSINESSTYPE,"+
		"lb.BUSINESSSUBTYPE,"+
		"lb.CURRENCY,"+
		"lb.ORGID,"+
		"lb.MAINRETURNTYPE,"+
		"lb.RETURNTYPE,"+
		"lb.RETURNPERIOD,"+
		"lb.DEDUCTACCNO,"+
		"lb.DEDUCTACCNO1,"+
		"lb.DEDUCTACCNO2,"+
		"lb.GRACEPERIODCODE,"+
		"lb.GRACEPERIOD,"+
		"lb.PUTOUTDATE,"+
		"lb.MATURITYDATE,"+
		"lb.BEGINDATE,"+
		"lb.LOANTERM,"+
		"lb.GAINAMOUNT,"+
		"lb.GAINCYC,"+
		"lb.BASERATE,"+
		"lb.RATECODE,"+
		"lb.RATEMODE,"+
		"lb.RATEFLOATTYPE,"+
		"lb.RATEFLOAT,"+
		"lb.PUTOUTRATE,"+
		"lb.EXECUTERATE,"+
		"lb.BUSINESSSUM,"+
		"lb.UPDATEDATE,"+
		"lb.USERID,"+
		"lb.RATEFLOATFLAG,"+
		"lb.HOLDBALANCE,"+
		"lb.RATEADJUSTTYPE,"+
		"lb.DISDATE,"+
		"lb.LOANACCNO,"+
		"lb.DSINTEPROPORTION,"+
		"lb.TRUSTACCNO,"+
		"lb.BANKFLAG,"+
		"lb.BUSINESSKIND,"+
		"lb.CUSTOMERTYPE,"+
		"'01' as PUTOUTCHANNEL,"+
		"'1' as PUTOUTSTATUS,"+
		"'050' as putouttype,"+
		CalcTerm+","+
		"lb.ORGID,"+
		"bc.VouchType,"+
		"bc.Purpose "+
		" from loan_balance lb,business_contract bc Where lb.ContractSerialNo=bc.SerialNo and lb.putoutno=?)";	
		
		PreparedStatement psbpt = con.prepareStatement(sql);
		psbpt.setString(1, putOutNo);
		psbpt.execute();
		psbpt.close();
	}
	
	
	//更新融资关联表
	 public void updateFinacingRelative(String oldPutoutNo,String newPutOutNo,Connection con) throws Exception {
	 
 		// Only links of account type '02' with status '1' that point at the old put-out number are
 		// moved to the new one.
 		PreparedStatement psfr = con.prepareStatement("update finacing_relative f set f.savingaccno=? where f.accounttype ='02' and "+
 												" f.savingaccno=? and status='1' ");
 		psfr.setString(1, newPutOutNo);
 		psfr.setString(2, oldPutoutNo);
 		psfr.execute();
 		psfr.close();

	 }	
	
}
