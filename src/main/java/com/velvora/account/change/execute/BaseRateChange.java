/*
 * Applies a new base rate to one loan: `preCheck` validates the rate fields, and `execute` works
 * on a clone of the balance. `execute` looks up the base rate for the loan's term and recomputes
 * the execute rate and the monthly payment, recording each changed column as a `ChangeUnit` in the
 * change's output parameters. It then hands the clone to `FineRateChange`. `updateDB` turns every
 * collected output parameter into one batched `Loan_Balance` update keyed by the putout number,
 * then queues the change log, the change-record update and, when the rate date moved, a
 * rate-adjust insert.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.repayScheduleEngine.RepayScheduleEngine22;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class BaseRateChange implements ILoanChangeExecute {

	@Override
	public ArrayList<String> preCheck(LoanBalance loanBalance, LoanChange loanChange) throws Exception{
		
		// Problems are collected rather than thrown; an empty list means the balance passed.
		ArrayList<String> errorList = new ArrayList<String>();  
		
		if(loanBalance.getExecuteRate() == 0){
			errorList.add("【基准利率变更】余额表中执行利率未定义！" + loanBalance.getPutOutNo() );
		}
		
		if(!loanBalance.getRateMode().equals("02") && !loanBalance.getRateMode().equals("01")){
			errorList.add("【基准利率变更】余额表中利率模式定义有误！" + loanBalance.getPutOutNo() );
		}
		
		// The float type is checked only when the rate mode is "01".
		if(loanBalance.getRateMode().equals("01") && !loanBalance.getRateFloatType().equals("01") && !loanBalance.getRateFloatType().equals("02")){
			errorList.add("【基准利率变更】余额表中利率浮动类型定义有误！" + loanBalance.getPutOutNo() );
		}
		
		return errorList;

	}

	@Override
	public LoanBalance execute(LoanBalance loanBalance, LoanChange loanChange) throws Exception {

		// The original balance is left untouched so its values can serve as the old side of each
		// `ChangeUnit`.
		LoanBalance cloneModel = loanBalance.clone();
		
		String baseRateChangeDate = "";
		
		
		
		// The loan term in months between putout and maturity dates, paired with the base rate
		// type to look up the new base rate.
		int period = DateTools.getMonths(cloneModel.getPutOutDate(), cloneModel.getMaturityDate());
		String baseRateValue = String.valueOf(InterestRateConfig.getBaseRateVaue(cloneModel.getBaseRateType(), period));
		
		if(baseRateValue == null || baseRateValue.equals("")){
			throw new Exception("未取到新基准利率，请检查基准利率定义！&&基准利率类型：" + cloneModel.getBaseRateType() + "  贷款期限：" + period);
		}
		
		// Each `ChangeUnit` carries column name, type tag, old and new value as strings, and
		// target table; `updateDB` later uses the type tag to choose the JDBC setter.
		ChangeUnit baseRate = new ChangeUnit("BASERATE", "Double", 
				String.valueOf(loanBalance.getBaseRate()), baseRateValue, "Loan_Balance");
		cloneModel.setBaseRate(Double.parseDouble(baseRate.getColNewValue()));
		
		// Computed from the clone after its base rate was replaced, so the new base rate feeds the
		// execute rate.
		String newExecuteRate = String.valueOf(CalInterest.getExecuteRate(cloneModel));
		ChangeUnit executeRate = new ChangeUnit("EXECUTERATE", "Double", 
				String.valueOf(loanBalance.getExecuteRate()), newExecuteRate, "Loan_Balance");
		cloneModel.setExecuteRate(Double.parseDouble(executeRate.getColNewValue()));
		
		loanChange.getOutputParameters().put("EXECUTERATE", executeRate);
		// A rate alter date is recorded only when the change date differs from the current one and
		// the execute rate string changed; the presence of `RATEALTERDATE` later triggers the
		// rate-adjust insert.
		if(!cloneModel.getRateAlterDate().equals(loanChange.getChangeDate())&&!executeRate.getColOldValue().equals(executeRate.getColNewValue())){
			ChangeUnit rateAlterDate = new ChangeUnit("RATEALTERDATE", "String", 
					loanBalance.getRateAlterDate(), loanChange.getChangeDate(), "Loan_Balance");
			cloneModel.setRateAlterDate(loanChange .getChangeDate());
			loanChange.getOutputParameters().put("RATEALTERDATE", rateAlterDate);
		}
		
		IRepayScheduleEngine engine = RepayTypeConfig.getRepaymentType(cloneModel.getReturnType()).getRepayScheduleEngine();
		double monthPay = 0.00;
		if("22".equals(cloneModel.getMainReturnType())){
			// A second clone keeps the overridden normal balance from leaking into `cloneModel`,
			// which is what gets returned.
			LoanBalance cloneModelTemp = cloneModel.clone();
			double sctermSum = RepayScheduleEngine22.CalSum(cloneModelTemp.getPutOutNo(),cloneModel.getConnection());
			cloneModelTemp.setNormalBalance(sctermSum);
			monthPay = RepayScheduleEngine22.run(cloneModelTemp, "RPTChange").getMonthPay();
		}else{
			// For other return types the schedule restarts at `SCTerm` 1, and the engine
			// recomputes `CTerm` before the repayment amount is calculated from the updated clone.
			ChangeUnit scterm = new ChangeUnit("SCTERM", "String", String.valueOf(loanBalance.getSCTerm()), "1", "Loan_Balance");
			cloneModel.setSCTerm(1);
			int cTerm = engine.calCTerm(cloneModel);
			ChangeUnit cTermChange = new ChangeUnit("CTERM", "String", String.valueOf(loanBalance.getCTerm()), String.valueOf(cTerm), "Loan_Balance");
			cloneModel.setCTerm(cTerm);
			
			loanChange.getOutputParameters().put("SCTERM", scterm);
			loanChange.getOutputParameters().put("CTERM", cTermChange);
			monthPay = engine.calRepaymentAmount(cloneModel);
		}
		
		ChangeUnit monthPayChange = new ChangeUnit("MONTHPAY", "String", String.valueOf(loanBalance.getMonthPay()), String.valueOf(monthPay), "Loan_Balance");
		cloneModel.setMonthPay(monthPay);
		
		loanChange.getOutputParameters().put("MONTHPAY", monthPayChange);
		loanChange.getOutputParameters().put("BASERATE", baseRate);
		// `FineRateChange` is checked against the already updated clone; the first message is
		// logged and the whole change aborts with an exception.
		FineRateChange fineRateChange = new FineRateChange();
		ArrayList<String> errorList = fineRateChange.preCheck(cloneModel, loanChange);
		for(int i=0;i<errorList.size();i++) {	
			Logger.log(errorList.get(i)+" ");
			throw new Exception("BaseRateChange --- > FineRateChange错误");
		}
	
		// `FineRateChange` shares the same `loanChange`, so its output units join this map and are
		// written by `updateDB` here.
		return fineRateChange.execute(cloneModel, loanChange);
	}

	@Override
	public void updateDB(LoanChange loanChange, Connection con) throws LoanException, SQLException {
		
		if(loanChange.outputParameters.get("EXECUTERATE").getColOldValue() != 
			loanChange.outputParameters.get("EXECUTERATE").getColNewValue()){
			
			// Every output parameter key becomes a column, including any added by
			// `FineRateChange`.
			String updateSql = generateUpdateSql(loanChange);
			// Prepared statements are cached in a shared map keyed by SQL text, so changes with
			// the same column set reuse one statement and one batch.
			PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(updateSql);
			
			if(ps == null){
				ps = con.prepareStatement(updateSql);
				UpdateLoanBalance.psUpdateHashMap.put(updateSql, ps);
			}
			
			// The column names are recovered from the generated SQL in generation order, so index
			// i+1 matches the i-th placeholder. For example, " update Loan_Balance set EXECUTERATE
			// = ? ,BASERATE = ?  where putoutNo = ? " yields EXECUTERATE then BASERATE.
			String str = updateSql.substring(updateSql.indexOf(" set ")+5, updateSql.indexOf(" where "));
			
			String[] entries = str.split(",");
			
						
			for (int i = 0; i < entries.length; i++) {
				
				String colName = entries[i].substring(0, entries[i].indexOf("=")).trim();
				ChangeUnit changeUnit = loanChange.getOutputParameter(colName);
				String colType = changeUnit.getColType();
				if (changeUnit == null){
					throw new LoanException("所需要的域为null，未定义此代码！");
					}
				String colValue = changeUnit.getColNewValue();
	
				if (colType.equals("String")) {
	
					ps.setString(i+1, colValue);
	
				} else if (colType.equals("Double")) {
	
					ps.setDouble(i+1, Double.parseDouble(colValue));
					
				} else if (colType.equals("Integer")) {
	
					ps.setInt(i+1, Integer.parseInt(colValue));
	
				} else{
					throw new LoanException(colName + " 该域未定义字符类型！");
				}
	
			}
			
			// The putout number binds to the last placeholder, after all column values.
			ps.setString(entries.length + 1, loanChange.getObjectNo());
			
			
			// Only queued here; nothing in this method executes the batch.
			ps.addBatch();
	
		
			UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		}
		
		// The change-record update is queued whether or not the balance update was.
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
		if(loanChange.getOutputParameters().get("RATEALTERDATE")!=null){
			UpdateLoanBalance.addBatchInsertRateAdjust(loanChange);	
		}
	}
	
	
	/**
	 * Builds one "col = ?" pair per output key in the map's iteration order, which `updateDB`
	 * relies on by parsing the string back. `substring(1)` drops the leading comma, so an empty
	 * map makes it throw.
	 */
	private String generateUpdateSql(LoanChange loanChange) throws LoanException {

		String updateString = "";
		Iterator<String> iterator = loanChange.getOutputParameters().keySet().iterator();
		while (iterator.hasNext()) {
			updateString += "," + iterator.next() + " = ? ";
		}
		updateString = updateString.substring(1);

		return " update Loan_Balance set " + updateString + " where putoutNo = ? ";

	}
}
