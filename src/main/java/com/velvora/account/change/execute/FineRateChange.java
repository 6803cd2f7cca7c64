/*
 * Applies a penalty-rate change to a loan balance in three steps: check, compute, then write.
 * preCheck lists what is wrong with the stored rate setup. execute works on a clone of the
 * balance. It takes each new value from inputParameters, or from the current field when that input
 * is absent, and stores each old/new pair as a ChangeUnit in outputParameters. updateDB builds a
 * Loan_Balance UPDATE from those outputParameters keys and adds it to a shared batch, so execute
 * must run first on the same LoanChange.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.CalInterest;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class FineRateChange implements ILoanChangeExecute {

	public FineRateChange() {
	}

	/**
	 * Returns one message per problem found; an empty list means the change may go ahead, and
	 * FloatRateChange treats any entry as a reason to abort.
	 */
	public ArrayList<String> preCheck(LoanBalance oldLoanBalance, LoanChange loanChange) throws Exception {
		// 检验执行利率是否为零
		ArrayList<String> message = new ArrayList<String>();
		if (oldLoanBalance.getExecuteRate() == 0) {
			message.add("【罚息利率变更】余额表中执行利率未定义！" + oldLoanBalance.getPutOutNo());
		}
		if (oldLoanBalance.getBaseRate() == 0) {
			message.add("【罚息利率变更】余额表中基准利率未定义！" + oldLoanBalance.getPutOutNo());
		}
		// Only "02" and "01" pass; the empty if-branch means every other mode adds a message.
		if (oldLoanBalance.getFineRateMode().equals("02") || oldLoanBalance.getFineRateMode().equals("01")) {
		} else {
			message.add("【罚息利率变更】余额表中罚息利率模式定义有误！" + oldLoanBalance.getPutOutNo());
		}
		// The float type is checked only in mode "01", where it must be "01" or "02"; in mode "02"
		// any float type is accepted.
		if (oldLoanBalance.getFineRateMode().equals("01") && (!oldLoanBalance.getFineRateFloatType().equals("01") && !oldLoanBalance.getFineRateFloatType().equals("02"))) {
			message.add("【罚息利率变更】余额表中罚息利率浮动类型定义有误！" + oldLoanBalance.getPutOutNo());
		}
		return message;
	}

	/**
	 * Returns the modified clone and leaves oldLoanBalance untouched; all changed fields are
	 * reported through loanChange.outputParameters for updateDB.
	 */
	public LoanBalance execute(LoanBalance oldLoanBalance, LoanChange loanChange) throws Exception {
		LoanBalance newLoanBalance = oldLoanBalance.clone();
		double newFineRateFloat = 0.0D;
		double newFineRate = 0.0D;
		String newFineRateMode = "";
		String newFineRateFloatType = "";
		String newFineRateType = "";
		
		// FINERATE and FINERATEFLOAT go through Double.parseDouble, so a non-numeric input throws
		// NumberFormatException before anything is recorded.
		if (loanChange.inputParameters.get("FINERATE") != null) {
			newFineRate = Double.parseDouble(loanChange.inputParameters.get("FINERATE"));
		}
		else {
			newFineRate = newLoanBalance.getFineRate();
		}
		if (loanChange.inputParameters.get("FINERATEMODE") != null) {
			newFineRateMode = loanChange.inputParameters.get("FINERATEMODE");
		}
		else {
			newFineRateMode = newLoanBalance.getFineRateMode();
		}
		if (loanChange.inputParameters.get("FINERATEFLOATTYPE") != null) {
			newFineRateFloatType = loanChange.inputParameters.get("FINERATEFLOATTYPE");
		}
		else {
			newFineRateFloatType = DataConvert.toString(newLoanBalance.getFineRateFloatType());
		}
		if (loanChange.inputParameters.get("FINERATETYPE") != null) {
			newFineRateType = loanChange.inputParameters.get("FINERATETYPE");
		} 
		else {
			newFineRateType = DataConvert.toString(newLoanBalance.getFineRateType());
		}
		if (loanChange.inputParameters.get("FINERATEFLOAT") != null) {
			newFineRateFloat = Double.parseDouble(loanChange.inputParameters.get("FINERATEFLOAT"));
		}
		else {
			newFineRateFloat = newLoanBalance.getFineRateFloat();
		}
		// Each ChangeUnit is built before its setter runs, so its old value is read from the clone
		// while that still holds the pre-change value.
		ChangeUnit changeUnitFineRateMode = new ChangeUnit("FINERATEMODE", "String",
				newLoanBalance.getFineRateMode(), newFineRateMode, "Loan_Balance");
		newLoanBalance.setFineRateMode(newFineRateMode);
		
		ChangeUnit changeUnitFineFloatRateType = new ChangeUnit("FINERATETYPE", "String",
				newLoanBalance.getFineRateType(), newFineRateType, "Loan_Balance");
		newLoanBalance.setFineRateType(newFineRateType);
		
		ChangeUnit changeUnitFineRateFloatType = null;
		ChangeUnit changeUnitFineRateFloat = null;
		
		// In mode "01" the float type and float are set on the clone before
		// CalInterest.getFineRate reads it, so the computed rate reflects the new float and
		// replaces any FINERATE input.
		if (newFineRateMode.equals("01")) {
			changeUnitFineRateFloatType = new ChangeUnit("FINERATEFLOATTYPE", "String",
					newLoanBalance.getFineRateFloatType(), newFineRateFloatType, "Loan_Balance");
			newLoanBalance.setFineRateFloatType(newFineRateFloatType);
			changeUnitFineRateFloat = new ChangeUnit("FINERATEFLOAT", "Double",
					String.valueOf(newLoanBalance.getFineRateFloat()), String.valueOf(newFineRateFloat), "Loan_Balance");
			newLoanBalance.setFineRateFloat(newFineRateFloat);
			newFineRate = CalInterest.getFineRate(newLoanBalance);
		}
		else {
			// Outside mode "01" the units carry "" and "0" as new values, and updateDB writes
			// those, while the clone itself keeps the resolved float type and float.
			changeUnitFineRateFloatType = new ChangeUnit("FINERATEFLOATTYPE", "String",
					newLoanBalance.getFineRateFloatType(), "", "Loan_Balance");
			newLoanBalance.setFineRateFloatType(newFineRateFloatType);
			changeUnitFineRateFloat = new ChangeUnit("FINERATEFLOAT", "Double",
					String.valueOf(newLoanBalance.getFineRateFloat()), "0", "Loan_Balance");
			newLoanBalance.setFineRateFloat(newFineRateFloat);
		}
		
		// Built after the branch so that in mode "01" its new value is the recalculated rate.
		ChangeUnit changeUnitFineRate = new ChangeUnit("FINERATE", "Double",
				String.valueOf(newLoanBalance.getFineRate()), String.valueOf(newFineRate), "Loan_Balance");
		newLoanBalance.setFineRate(newFineRate);
		
		// Every key put here becomes a column in the generated UPDATE, so keys must be
		// Loan_Balance column names and must match the ChangeUnit names.
		loanChange.outputParameters.put("FINERATE", changeUnitFineRate);
		loanChange.outputParameters.put("FINERATETYPE", changeUnitFineFloatRateType);
		loanChange.outputParameters.put("FINERATEFLOATTYPE", changeUnitFineRateFloatType);
		loanChange.outputParameters.put("FINERATEFLOAT", changeUnitFineRateFloat);
		loanChange.outputParameters.put("FINERATEMODE", changeUnitFineRateMode);
		return newLoanBalance;
	}

	/**
	 * The SQL text is the key into UpdateLoanBalance.psUpdateHashMap, so calls with the same set
	 * of columns reuse one PreparedStatement and one batch. The row is only added to the batch
	 * here; it is not executed.
	 */
	public void updateDB(LoanChange loanChange, Connection conn) throws LoanException, SQLException {
		String sql = generateUpdateSql(loanChange);
		PreparedStatement pstmt = UpdateLoanBalance.psUpdateHashMap
				.get(sql);
		if (pstmt == null) {
			pstmt = conn.prepareStatement(sql);
			UpdateLoanBalance.psUpdateHashMap.put(sql,pstmt);
		}
		// Parameters are bound in the order parsed back from the SQL text, not from a second map
		// iteration, so indexes always match the placeholders. For example, " set FINERATE = ?
		// ,FINERATEMODE = ?  where " splits into two parts: FINERATE binds to index 1 and
		// FINERATEMODE to index 2.
		String[] divideSql = sql.substring(sql.indexOf(" set ") + 5,sql.indexOf(" where ")).split(",");
		for (int i = 0; i < divideSql.length; i++) {
			String divideSqlOne = divideSql[i];
			String colName = divideSqlOne.substring(0, divideSqlOne.indexOf("=")).trim();
			ChangeUnit changeUnit = loanChange.getOutputParameter(colName);
			String colType = changeUnit.getColType();
			if (changeUnit == null) {
				throw new LoanException("所需要的域为null，未定义此代码！");
			}
			String colValue = changeUnit.getColNewValue();
			if (colType.equals("String"))
				pstmt.setString(i + 1, colValue);
			else if (colType.equals("Double"))
				pstmt.setDouble(i + 1, Double.parseDouble(colValue));
			else if (colType.equals("Integer")) {
				pstmt.setInt(i + 1, Integer.parseInt(colValue));
			} else {
				throw new LoanException(colName + " 该域未定义字符类型！");
			}
		}
		// The last placeholder is putoutNo, one position past the set columns, which is why it
		// uses divideSql.length + 1.
		pstmt.setString(divideSql.length + 1, loanChange.getObjectNo());
		pstmt.addBatch();
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
	}

	/**
	 * Joins the outputParameters keys as "col = ?" with commas. For keys A and B it builds ",A = ?
	 * ,B = ? ", and substring(1) drops the leading comma. An empty map makes substring(1) throw
	 * StringIndexOutOfBoundsException.
	 */
	private String generateUpdateSql(LoanChange loanChange) throws LoanException {
		String sql = " update Loan_Balance" + " set ";
		String sql2 = "";
		for(Iterator it = loanChange.getOutputParameters().keySet().iterator();it.hasNext();){
			String colName = (String)it.next();
			sql2 = sql2 + "," + colName + " = ? ";
		}	
		sql2 = sql2.substring(1);
		sql = sql + sql2 + " where putoutNo = ? ";
		return sql;
	}

}
