/*
 * Validates and applies a change of a loan's repayment method. preCheck reports missing inputs.
 * execute copies the balance, records each changed Loan_Balance column as a ChangeUnit in
 * change.outputParameters, and passes the copy through ReturnPeriodChange's check and execute.
 * updateDB then builds one UPDATE from whatever keys outputParameters holds and adds it to a
 * shared statement batch. For main repayment method "18" it also inserts the old method values
 * into Loan_Change straight away. So updateDB depends on execute having filled outputParameters,
 * and execute should follow a clean preCheck.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p><b>还款方式变更</b></p>
 * <p>需要同步变更主还款方式、还款方式和还款频率</p>
 */
public class ReturnTypeChange  implements ILoanChangeExecute {
	

	@Override
	public ArrayList<String> preCheck(LoanBalance balance, LoanChange change) throws Exception {
		// Problems are collected as messages rather than thrown, so an empty list means the inputs
		// are complete. Codes "5" and "6" also need GAINAMOUNT and GAINCYC, because execute parses
		// both of them.
		ArrayList<String> errorMessages = new ArrayList<String>();
		//单笔业务不同还款方式的输入校验,目前只校验主还款方式
		String sMainReturnType = change.inputParameters.get("MAINRETURNTYPE");
		if (change.inputParameters.get("MAINRETURNTYPE") == null) errorMessages.add("借据号为" +  balance.getPutOutNo() + "的记录主还款方式未定义");
		else if (sMainReturnType.equals("5") || sMainReturnType.equals("6")){  //等额递增递减还款方式
			if (change.inputParameters.get("GAINAMOUNT") == null) {
				errorMessages.add("借据号为" +  balance.getPutOutNo() + "的记录等额等比递变幅度未定义！");				
			}
			if (change.inputParameters.get("GAINCYC") == null) {
				errorMessages.add("借据号为" +  balance.getPutOutNo() + "的记录等比、等额递变期次未定义");
			}
		}
		return errorMessages;
	}

	@Override
	public LoanBalance execute(LoanBalance balance, LoanChange change) throws Exception {

		//页面输入的变量
		String mainReturnType = change.inputParameters.get("MAINRETURNTYPE");
		String returnType = change.inputParameters.get("RETURNTYPE");
		ChangeUnit unit = null;
		ChangeUnit unit2 = null;
		// Edits go to a clone so the passed balance keeps the old values, which each ChangeUnit
		// records as its old side.
		LoanBalance newBalance = balance.clone();
		//原还款方式为9时，计息基础天数改为360
		if("9".equals(balance.getReturnType())){
			// The BASEDAYS unit is stored at once, because the variable unit is reused below for
			// MAINRETURNTYPE, and that unit is the one put into outputParameters later. execute
			// calls mainReturnType.equals below, so a missing MAINRETURNTYPE, which preCheck would
			// report, throws a NullPointerException here.
			unit =new ChangeUnit("BASEDAYS", "Integer", String.valueOf(balance.getBaseDays()), "360", "Loan_Balance");
			newBalance.setBaseDays(Integer.valueOf(unit.getColNewValue()));
			change.outputParameters.put("BASEDAYS", unit);
		}
		//1.主还款方式
		unit = new ChangeUnit("MAINRETURNTYPE", "String", balance.getMainReturnType(), mainReturnType, "Loan_Balance");
		newBalance.setMainReturnType(unit.getColNewValue());
		//2.还款方式
		ChangeUnit unit1 = new ChangeUnit("RETURNTYPE", "String", balance.getReturnType(), returnType, "Loan_Balance");
		// newBalance takes the input return type here. The "18" override that follows changes only
		// unit1, which is the value updateDB writes to the table.
		newBalance.setReturnType(unit1.getColNewValue());
		//主还款方式为18时，还款方式的新值指定为4
		if(mainReturnType.equals("18"))
			unit1.setColNewValue("4");
		//3.等额递增、递减
		if (mainReturnType.equals("5") || mainReturnType.equals("6")){  //等额递增递减还款方式
			//3.1 每期递增或递减金额
			unit2 = new ChangeUnit("GAINAMOUNT", "Double", String.valueOf(balance.getGainAmount()), change.inputParameters.get("GAINAMOUNT"), "Loan_Balance");
			// parseDouble and parseInt throw on a null input, which is why preCheck requires both
			// values for codes "5" and "6".
			newBalance.setGainAmount(Double.parseDouble(unit2.getColNewValue()));
			change.outputParameters.put("GAINAMOUNT", unit2);
			//3.2 递增或递减期次
			unit2 = new ChangeUnit("GAINCYC", "Integer", String.valueOf(balance.getGainCyc()), change.inputParameters.get("GAINCYC"), "Loan_Balance");
			newBalance.setGainCyc(Integer.parseInt(unit2.getColNewValue()));
			change.outputParameters.put("GAINCYC", unit2);
			//3.3更新上期期数
			unit2 = new ChangeUnit("LASTTERM", "Integer", String.valueOf(balance.getLastTerm()), String.valueOf(balance.getSTerm()- 1), "Loan_Balance");
			newBalance.setLastTerm(Integer.parseInt(unit2.getColNewValue()));
			change.outputParameters.put("LASTTERM", unit2);
		}
		//4、分段还款
		if(mainReturnType.equals("15")) {
			// Only code "15" takes the calculated maturity date from input. Every other code
			// resets it to the loan's maturity date, so CALCMATURITYDATE is always written.
			unit2 = new ChangeUnit("CALCMATURITYDATE", "String", balance.getCalcMaturityDate(), change.inputParameters.get("CALCMATURITYDATE"), "Loan_Balance");
			newBalance.setCalcMaturityDate(unit2.getColNewValue());
			change.outputParameters.put("CALCMATURITYDATE", unit2);
		} else {
			unit2 = new ChangeUnit("CALCMATURITYDATE", "String", balance.getCalcMaturityDate(), balance.getMaturityDate(), "Loan_Balance");
			newBalance.setCalcMaturityDate(unit2.getColNewValue());
			change.outputParameters.put("CALCMATURITYDATE", unit2);
		}
		if(mainReturnType.equals("16")) {
			// HOLDBALANCE is changed only for code "16", and its input is parsed as a double.
			unit2 = new ChangeUnit("HOLDBALANCE", "Double", String.valueOf(balance.getHoldBalance()),change.inputParameters.get("HOLDBALANCE"), "Loan_Balance");
			newBalance.setHoldBalance(Double.parseDouble(unit2.getColNewValue()));
			change.outputParameters.put("HOLDBALANCE", unit2);
		}
		// ReturnPeriodChange runs on the already updated copy. Only its first error message is
		// logged before a generic exception is thrown. Otherwise its execute returns the balance
		// that this method returns.
		ReturnPeriodChange rpc = new ReturnPeriodChange();
		ArrayList<String> errorMessages = rpc.preCheck(newBalance, change); //直接利用ReturnPeriodChange的相应处理
		if (errorMessages.size() > 0){
			Logger.log(errorMessages.get(0) + "  " );
			throw new Exception("出错!");
		}
		else  newBalance = rpc.execute(newBalance, change);	
		// Both units are put after the delegation, so these two keys are always present.
		// UpdateDBOthers reads them.
		change.outputParameters.put("MAINRETURNTYPE", unit);
		change.outputParameters.put("RETURNTYPE", unit1);
		return newBalance;
	}
	
	/** 数据库更新
	 * @param change
	 * @param conn
	 * @throws LoanException
	 * @throws SQLException
	 */
	@Override
	public void updateDB(LoanChange change, Connection conn) throws LoanException,SQLException {
		// The statement is cached in UpdateLoanBalance.psUpdateHashMap under its SQL text, so
		// changes with the same set of columns share one statement. The row is only added to a
		// batch here and is not executed.
		String updateString = generateUpdateSql(change);
		PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(updateString);
		if (ps == null) {
			ps = conn.prepareStatement(updateString);
			UpdateLoanBalance.psUpdateHashMap.put(updateString, ps);
		}
		// The column names are read back from the SQL text so that placeholder positions match.
		// For " update Loan_Balance set A = ? ,B = ?  where putoutNo = ? " the set part splits
		// into "A = ? " and "B = ? ", which bind to index 1 and index 2.
		String[] sUpdates = updateString.substring(updateString.indexOf(" set ") + 5, updateString.indexOf(" where ")).split(",");
		int inputLength = sUpdates.length;
		for (int index = 0; index < inputLength; index++) {
			String colSql = sUpdates[index];
			String colName = colSql.substring(0, colSql.indexOf("=")) .trim();
			ChangeUnit unit = change.getOutputParameter(colName);
			String colType = unit.getColType();
			if (unit == null)
				throw new LoanException("所需要的域为null，未定义此代码！");
			String columnValue = unit.getColNewValue();
			if (colType.equals("String"))
				ps.setString(index + 1, columnValue);
			else if (colType.equals("Double"))  
				ps.setDouble(index + 1, Double.parseDouble(columnValue)); 
			else if (colType.equals("Integer"))
				ps.setInt(index + 1, Integer.parseInt(columnValue));  
			else  throw new LoanException (colName + " 该域未定义字符类型！");
		}
		// The last placeholder is putoutNo, bound to the change's object number.
		ps.setString(inputLength + 1, change.getObjectNo());
		ps.addBatch();
		// The change-log entries are queued on the same shared batching helper.
		UpdateLoanBalance.addBatchLoanChangeLog(change);
		UpdateLoanBalance.addBatchUpdateLoanChange(change);
		
		try {
			// Exceptions from the Loan_Change inserts are printed and not rethrown, so the balance
			// update stays batched even if they fail.
			this.UpdateDBOthers(change, conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String generateUpdateSql(LoanChange change) throws LoanException{
		String column = "";
		// The placeholders follow the iteration order of outputParameters, and updateDB re-parses
		// this same text. With no keys, column stays empty and substring(1) throws
		// StringIndexOutOfBoundsException.
		Iterator it = change.getOutputParameters().keySet().iterator();
		while (it.hasNext()) {
			column +="," + (String) it.next()+" = ? ";
		}
		column = column.substring(1);
		String sqlHead =  " update Loan_Balance set " + column + " where putoutNo = ? ";
		return sqlHead; 		
	}
	
	private void UpdateDBOthers(LoanChange change, Connection conn) throws Exception{
		//主还款方式为18时，将原主还款方式、还款方式和还款频率登记到Loan_Change，变更日期为变更日加宽限期月数
		if (((change.getOutputParameters().get("MAINRETURNTYPE"))).getColNewValue().equals("18")){
			String mainReturnTypeOld = ((change.getOutputParameters().get("MAINRETURNTYPE"))).getColOldValue();
			String returnTypeOld = ((change.getOutputParameters().get("RETURNTYPE"))).getColOldValue();
			String returnperiodOld = ((change.getOutputParameters().get("RETURNPERIOD"))).getColOldValue();
			//宽限期月数
			String graceperiod  =  (change.getInputParameters().get("CHANGEGRACEPERIOD"));
			//获取贷款编号
			String objectno = change.getObjectNo();
			//获取发生日期
			String occurdate = DateTools.getRelativeDate(change.getChangeDate(), "M", Integer.parseInt(graceperiod));
			//获取流水编号
			String changeSerialNo = "KXQ" + change.getChangeSerialNo();
			// Unlike the cached update, this statement is prepared, executed and closed within the
			// call. The rows are dated at the change date moved forward by CHANGEGRACEPERIOD
			// months, and every row's serial number is "KXQ" plus the change serial.
			PreparedStatement psChange = conn.prepareStatement(" insert into Loan_Change" +
			"(ObjectType,ObjectNo,ChangeDate,Status,ChangeType,OldValue,NewValue,ColName,ChangeSerialNo)"+
			"  values(?,?,?,?,?,?,?,?,?) ");
			//将主还款方式的旧值入库
			psChange.setString(1, "LoanBalance");
			// The three rows differ only in ColName and value. The old value goes into the
			// NewValue column while OldValue is left empty.
			psChange.setString(2, objectno);
			psChange.setString(3, occurdate);
			psChange.setString(4, "1");
			psChange.setString(5, "010");
			psChange.setString(6, "");
			psChange.setString(7, mainReturnTypeOld);
			psChange.setString(8, "MainReturnType");
			psChange.setString(9, changeSerialNo);
			psChange.addBatch();
			//将还款方式的旧值入库			
			psChange.setString(1, "LoanBalance");
			psChange.setString(2, objectno);
			psChange.setString(3, occurdate);
			psChange.setString(4, "1");
			psChange.setString(5, "010");
			psChange.setString(6, "");
			psChange.setString(7, returnTypeOld);
			psChange.setString(8, "ReturnType");
			psChange.setString(9, changeSerialNo);
			psChange.addBatch();		
			//将还款频率的旧值入库
			psChange.setString(1, "LoanBalance");
			psChange.setString(2, objectno);
			psChange.setString(3, occurdate);
			psChange.setString(4, "1");
			psChange.setString(5, "010");
			psChange.setString(6, "");
			psChange.setString(7, returnperiodOld);
			psChange.setString(8, "ReturnPeriod");
			psChange.setString(9, changeSerialNo);
			psChange.addBatch();
			psChange.executeBatch();
			psChange.close();
		}
	}
}
