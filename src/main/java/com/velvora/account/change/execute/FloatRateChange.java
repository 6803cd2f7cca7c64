/*
 * Applies an interest-rate change to a loan balance and recalculates the instalment. It then runs
 * FineRateChange on the result so the penalty rate follows the new rates. Both changes write their
 * ChangeUnits into the same outputParameters map. As a result, updateDB writes the rate, term,
 * payment and penalty-rate columns in one Loan_Balance UPDATE. It also touches
 * LoanBalance_Relative and can queue a rate-adjustment record.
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
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class FloatRateChange implements ILoanChangeExecute
{

	public FloatRateChange()
	{}

	/**
	 * The only check is that RATEMODE is supplied as "01" or "02"; a missing RATEMODE input adds
	 * the message, because null matches neither value.
	 */
	public ArrayList preCheck(LoanBalance oldLoanBalance, LoanChange loanChange)
	throws Exception
	{
		ArrayList message = new ArrayList();
		String newRateMode1 = loanChange.inputParameters.get("RATEMODE");
			if(!"02".equals(newRateMode1) && !"01".equals(newRateMode1))
			message.add("利率模式未传入");
		return message;
	}

	/**
	 * Returns the balance produced by FineRateChange.execute, not this method's own clone, so the
	 * caller receives rate and penalty-rate changes together.
	 */
	public LoanBalance execute(LoanBalance oldLoanBalance,LoanChange loanChange)throws Exception
	{
		LoanBalance newLoanBalance = oldLoanBalance.clone();
			double newRateFloat = 0.0D;
			double newExecuteRate = 0.0D;
			double newBaseRate = 0.0D;
			String newRateType = "";
			String newRateFloatType = "";
			
			// Each input overrides the current field when present. RATEFLOAT and EXECUTERATE are
			// parsed with Double.parseDouble and throw NumberFormatException on non-numeric text.
			if(loanChange.inputParameters.get("RATEMODE") != null)
				newRateType = loanChange.inputParameters.get("RATEMODE");
			else
				newRateType = newLoanBalance.getRateMode();
			if(loanChange.inputParameters.get("RATEFLOATTYPE") != null)
				newRateFloatType = loanChange.inputParameters.get("RATEFLOATTYPE");
			else
				newRateFloatType = newLoanBalance.getRateFloatType();
			if(loanChange.inputParameters.get("RATEFLOAT") != null)
				newRateFloat = Double.parseDouble(loanChange.inputParameters.get("RATEFLOAT"));
			else
				newRateFloat = newLoanBalance.getRateFloat();
			if(loanChange.inputParameters.get("EXECUTERATE") != null)
				newExecuteRate = Double.parseDouble(loanChange.inputParameters.get("EXECUTERATE"));
			else
				newExecuteRate = newLoanBalance.getExecuteRate();
			// Old values are read from oldLoanBalance; the clone holds the same values until its
			// setters run.
			ChangeUnit changeUnitRateMode = new ChangeUnit("RATEMODE","String",oldLoanBalance.getRateMode(),newRateType,"Loan_Balance");
			newLoanBalance.setRateMode(newRateType);
			ChangeUnit changeUnitRateFloatType = null;
			ChangeUnit changeUnitRateFloat = null;
			ChangeUnit changeUnitExecuteRate = null;
			if(newRateType.equals("01"))
			{
				changeUnitRateFloatType = new ChangeUnit("RATEFLOATTYPE","String",oldLoanBalance.getRateFloatType(),newRateFloatType,"LoanBalance");
				newLoanBalance.setRateFloatType(newRateFloatType);
				changeUnitRateFloat = new ChangeUnit("RATEFLOAT","Double",String.valueOf(oldLoanBalance.getRateFloat()),String.valueOf(newRateFloat),"LoanBalance");
				newLoanBalance.setRateFloat(newRateFloat);
				// The resolved execute rate is placed on the clone before
				// CalInterest.getExecuteRate reads it. The result then replaces newExecuteRate, so
				// in mode "01" the EXECUTERATE input is not the final value.
				newLoanBalance.setExecuteRate(newExecuteRate);
				newExecuteRate = CalInterest.getExecuteRate(newLoanBalance);
			} else{
				// Outside mode "01" the units record "" and "0" as new values for float type and
				// float, and updateDB writes those.
				changeUnitRateFloatType = new ChangeUnit("RATEFLOATTYPE","String", oldLoanBalance.getRateFloatType(),"","LoanBalance");
				newLoanBalance.setRateFloatType(newRateFloatType);
				changeUnitRateFloat = new ChangeUnit("RATEFLOAT","Double",String.valueOf(oldLoanBalance.getRateFloat()),"0","LoanBalance");
				newLoanBalance.setRateFloat(newRateFloat);
			}
			changeUnitExecuteRate = new ChangeUnit("EXECUTERATE","Double",String.valueOf(oldLoanBalance.getExecuteRate()),String.valueOf(newExecuteRate),"LoanBalance");
			newLoanBalance.setExecuteRate(newExecuteRate);
			// The rate-alter date is recorded only when it differs from the change date and the
			// rate's string form changed. For example, old 5.0 and new 5.0 both give "5.0", so no
			// RATEALTERDATE unit is added.
			if(!newLoanBalance.getRateAlterDate().equals(loanChange.getChangeDate()) && !(changeUnitExecuteRate.getColOldValue().equals(changeUnitExecuteRate.getColNewValue())))
			{
				ChangeUnit changeUnitRateAlterDate = new ChangeUnit("RATEALTERDATE","String",oldLoanBalance.getRateAlterDate(),loanChange.getChangeDate(),"Loan_Balance");
				newLoanBalance.setRateAlterDate(loanChange.getChangeDate());
				loanChange.outputParameters.put("RATEALTERDATE",changeUnitRateAlterDate);
			}
			// The engine is chosen by the balance's return type, but it is used only in the branch
			// other than "22".
			IRepayScheduleEngine repayTool = RepayTypeConfig.getRepaymentType(newLoanBalance.getReturnType()).getRepayScheduleEngine();
			double newMonthPay = 0.0D;
			// For main return type "22", the payment is computed on a further clone whose normal
			// balance comes from RepayScheduleEngine22.CalSum. newLoanBalance therefore keeps its
			// normal balance, and no SCTERM or CTERM unit is recorded.
			if("22".equals(newLoanBalance.getMainReturnType())){
				LoanBalance loanBalance = newLoanBalance.clone();
				loanBalance.setNormalBalance(RepayScheduleEngine22.CalSum(loanBalance.getPutOutNo(), newLoanBalance.getConnection()));
				newMonthPay = RepayScheduleEngine22.run(loanBalance, "RPTChange").getMonthPay();
			}else{
				// SCTerm is reset to 1 before calCTerm and calRepaymentAmount, so both
				// calculations run against that value.
				ChangeUnit changeUnitSCTerm = new ChangeUnit("SCTERM","String",String.valueOf(oldLoanBalance.getSCTerm()),"1","Loan_Balance");
				newLoanBalance.setSCTerm(1);
				int newCTerm = repayTool.calCTerm(newLoanBalance);
				ChangeUnit changeUnitCTerm = new ChangeUnit("CTERM","String",String.valueOf(oldLoanBalance.getCTerm()),String.valueOf(newCTerm),"Loan_Balance");
				newLoanBalance.setCTerm(newCTerm);
				loanChange.outputParameters.put("SCTERM",changeUnitSCTerm);
				loanChange.outputParameters.put("CTERM",changeUnitCTerm);
				newMonthPay = repayTool.calRepaymentAmount(newLoanBalance);
			}
			ChangeUnit changeUnitMonthPay = new ChangeUnit("MONTHPAY","String",String.valueOf(oldLoanBalance.getMonthPay()),String.valueOf(newMonthPay),"Loan_Balance");
			newLoanBalance.setMonthPay(newMonthPay);
			loanChange.outputParameters.put("RATEMODE",changeUnitRateMode);
			loanChange.outputParameters.put("RATEFLOATTYPE",changeUnitRateFloatType);
			loanChange.outputParameters.put("RATEFLOAT",changeUnitRateFloat);
			loanChange.outputParameters.put("EXECUTERATE",changeUnitExecuteRate);
			loanChange.outputParameters.put("MONTHPAY",changeUnitMonthPay);
			// The fine-rate check runs on the updated clone, so it sees the new execute rate.
			FineRateChange fineRateChange = new FineRateChange();
			ArrayList message = fineRateChange.preCheck(newLoanBalance,loanChange);
			
			int _i = 0;
			// The index is always 0 here, so only the first message is logged before the exception
			// aborts the change.
			if(_i < message.size()) {
				Logger.log((new StringBuilder(String.valueOf((String)message.get(_i)))).append(" ").toString());
				throw new Exception("FloatRateChange --- > FineRateChange错误");
			}
			return  fineRateChange.execute(newLoanBalance,loanChange);
	}

	/**
	 * Works like FineRateChange.updateDB for Loan_Balance, with two extra writes driven by the
	 * change serial number and by RATEALTERDATE.
	 */
	public void updateDB(LoanChange loanChange,Connection conn)
	throws LoanException, SQLException
	{
		String sql = generateUpdateSql(loanChange);
		PreparedStatement pstmt = UpdateLoanBalance.psUpdateHashMap
				.get(sql);
		if(pstmt == null)
		{
			pstmt = conn.prepareStatement(sql);
			UpdateLoanBalance.psUpdateHashMap.put(sql,pstmt);
		}
		// Placeholder order is taken from the SQL text, so bindings line up with columns whatever
		// order the map iterates in.
		String _sql[] = sql.substring(sql.indexOf(" set ")+ 5,sql.indexOf(" where ")).split(",");
		for(int i = 0; i < _sql.length; i++)
		{
			String _sqlOne = _sql[i];
			String colName = _sqlOne.substring(0,_sqlOne.indexOf("=")).trim();
			ChangeUnit changeUnit = loanChange.getOutputParameter(colName);
			String colType = changeUnit.getColType();
			if(changeUnit == null)
				throw new LoanException("所需要的域为null，未定义此代码！");
			String colValue = changeUnit.getColNewValue();
			if(colType.equals("String"))
				pstmt.setString(i + 1,colValue);
			else
			if(colType.equals("Double"))
				pstmt.setDouble(i + 1,Double.parseDouble(colValue));
			else
			if(colType.equals("Integer"))
				pstmt.setInt(i + 1,Integer.parseInt(colValue));
			else
				throw new LoanException((new StringBuilder(String.valueOf(colName))).append(" 该域未定义字符类型！").toString());
		}
		pstmt.setString(_sql.length + 1,loanChange.getObjectNo());
		pstmt.addBatch();
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
		// Serial numbers not starting with "B" also update ORIRateFloat in LoanBalance_Relative.
		// That statement is prepared, executed and closed immediately on conn rather than joining
		// the batch, and it binds the new float as a string.
		if(!loanChange.getChangeSerialNo().startsWith("B"))
		{
			PreparedStatement pstmt_upRelative = conn.prepareStatement(" update LoanBalance_Relative set ORIRateFloat = ?  where PutOutNo = ? ");
			pstmt_upRelative.setString(1,(loanChange.getOutputParameters().get("RATEFLOAT")).getColNewValue());
			pstmt_upRelative.setString(2,loanChange.getObjectNo());
			pstmt_upRelative.execute();
			pstmt_upRelative.close();
		}
		// A rate-adjustment record is queued only when execute recorded a RATEALTERDATE change.
		if(loanChange.getOutputParameters().get("RATEALTERDATE") != null)
			UpdateLoanBalance.addBatchInsertRateAdjust(loanChange);
	}

	/**
	 * Builds " update Loan_Balance set A = ? ,B = ?  where putoutNo = ? " from the
	 * outputParameters keys; substring(1) strips the leading comma, and an empty map throws
	 * StringIndexOutOfBoundsException.
	 */
	private String generateUpdateSql(LoanChange loanChange)
	throws LoanException
	{
		String sql = " update Loan_Balance set ";
		String sql2 = "";
		for(Iterator iterator = loanChange.getOutputParameters().keySet().iterator(); iterator.hasNext();) {
			String colName = (String)iterator.next();
			sql2 = (new StringBuilder(String.valueOf(sql2))).append(",").append(colName).append(" = ? ").toString();
		}
		sql2 = sql2.substring(1);
		sql = (new StringBuilder(String.valueOf(sql))).append(sql2).append(" where putoutNo = ? ").toString();
		return sql;
	}

}
