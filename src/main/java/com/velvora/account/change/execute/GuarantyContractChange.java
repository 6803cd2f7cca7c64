/*
 * Records a new CONTRACTSTATUS value for GUARANTY_CONTRACT in execute, then updateDB turns every
 * recorded output parameter into a single-column UPDATE keyed by SerialNo and adds it to a batch.
 * updateDB reads only outputParameters, so execute must have filled them first. Prepared
 * statements are shared through UpdateLoanBalance.psUpdateHashMap, keyed by SQL text, and are only
 * batched here, never executed.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 担保合同主数据变更类，主要修改GUARANTY_CONTRACT数据
 */
public class GuarantyContractChange implements ILoanChangeExecute {
	
	@Override
	public ArrayList preCheck(LoanBalance loanBalance,LoanChange loanChange) throws Exception{
		// An empty list reports no pre-check problems.
		return new ArrayList();
	}

	@Override
	public LoanBalance execute(LoanBalance loanBalance,LoanChange loanChange) throws Exception{
		// Only change type "300" produces an output; for any other type outputParameters stays as
		// it was, and updateDB still batches the log and change records.
		if(loanChange.getChangeType().equals("300")){//担保合同状态变更
			//执行
			ChangeUnit changeUnit = new ChangeUnit("CONTRACTSTATUS","String","",loanChange.inputParameters.get("CONTRACTSTATUS"),"GUARANTY_CONTRACT");
			loanChange.outputParameters.put("CONTRACTSTATUS", changeUnit);
		}
		return loanBalance;
	}
	
	@Override
	public void updateDB(LoanChange loanChange,Connection connection) throws LoanException, SQLException{	
		String str ="";
		String strColumn = "";
		String sSql = "";
		String sValue = "";
		String temp = "";
		String changeType = "";
		for(String key:loanChange.getOutputParameters().keySet()){
			String colUpdateTable = (loanChange.getOutputParameters().get(key)).getColUpdateTable();
			String colType = (loanChange.getOutputParameters().get(key)).getColType();
			String colName = (loanChange.getOutputParameters().get(key)).getColName();
			String colNewValue = (loanChange.getOutputParameters().get(key)).getColNewValue();
			String objectNo = loanChange.getObjectNo();
			
			if(colNewValue==null){
				throw new LoanException(colName+"所需要的域值为null，请检查LoanChange！");
			}
			// Only these three type names have a binding branch below, so anything else is refused
			// before a statement is built.
			if(!colType.equals("String") && !colType.equals("Double") && !colType.equals("Integer")){
				throw new LoanException(colName+" 该域未定义字符类型！");
			}
			
			// Table and column names are concatenated into the text and only the value and key are
			// bound, so each distinct table/column pair gets its own cached statement.
			sSql =	" update "+colUpdateTable+" set "+colName+" = ? "
					+ "where SerialNo = ? ";
			
			System.out.println(sSql);
			// The statement is prepared on the given connection the first time this text is seen;
			// later calls reuse the cached one whatever connection is passed.
			PreparedStatement sPrep = UpdateLoanBalance.psUpdateHashMap.get(sSql);
			if(sPrep == null){
				sPrep = connection.prepareStatement(sSql); 
				UpdateLoanBalance.psUpdateHashMap.put(sSql, sPrep);
			}
			// colType is already limited to three values, so the final branch is Integer; a value
			// such as "abc" makes the parse throw NumberFormatException.
			if(colType.equals("String")){
				sPrep.setString(1, colNewValue);
			}else if(colType.equals("Double")){
				sPrep.setDouble(1, Double.parseDouble(colNewValue));
			}else{
				sPrep.setInt(1, Integer.parseInt(colNewValue));
			}
			sPrep.setString(2, objectNo);
			sPrep.addBatch();
		}
		// Log and change records are added once per change, after all columns.
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
	}
}
