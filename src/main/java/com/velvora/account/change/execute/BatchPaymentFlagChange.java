/*
 * Sets the batch payment flag of a loan. `execute` only records the requested value as an output
 * `ChangeUnit` and returns the balance unchanged. `updateDB` then issues one single-column batched
 * update per output parameter, using the table and column each unit names and keyed by the putout
 * number. It finally queues the change log and the change-record update.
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
import java.util.Iterator;

public class BatchPaymentFlagChange implements ILoanChangeExecute {

	@Override
	public ArrayList preCheck(LoanBalance loanBalance, LoanChange loanChange) throws Exception {
		// There is nothing to validate, so every change passes.
		return new ArrayList();
	}
	
	@Override
	public LoanBalance execute(LoanBalance loanBalance, LoanChange loanChange)
			throws Exception {
		
		// The old value is left empty; the new value is copied as given and may be null, in which
		// case `updateDB` throws.
		ChangeUnit changeUnit = new ChangeUnit("BATCHPAYMENTFLAG", "String", "", 
				loanChange.inputParameters.get("BATCHPAYMENTFLAG"), "Loan_Balance");
		loanChange.getOutputParameters().put("BATCHPAYMENTFLAG", changeUnit );
		// The balance is neither cloned nor modified; the new flag reaches storage only through
		// `updateDB`.
		return loanBalance;
	}

	@Override
	public void updateDB(LoanChange loanChange, Connection con) throws LoanException, SQLException {
		
		String updateSql = "";
		
		String colName = "";
		String colValue = "";
		String colRealType = "";
		String colChangeFlag = "";
		String colUpdateTable = "";
		String constantValue = "";
		
		Iterator<String> iterator = loanChange.getOutputParameters().keySet().iterator();
		while (iterator.hasNext()) {
			
			colName = iterator.next();
			// Table and column come from each unit. For example, `BATCHPAYMENTFLAG` on
			// `Loan_Balance` gives " update Loan_Balance set BATCHPAYMENTFLAG = ? where putoutno =
			// ? ".
			colUpdateTable = (loanChange.getOutputParameters().get(colName)).getColUpdateTable();
			colRealType = (loanChange.getOutputParameters().get(colName)).getColType();
			colChangeFlag = (loanChange.getOutputParameters().get(colName)).getColName();
			constantValue = (loanChange.getOutputParameters().get(colName)).getColNewValue();
			colValue = loanChange.getObjectNo();
			
			if (constantValue == null){
				
				throw new LoanException(colChangeFlag + "所需要的域值为null，请检查LoanChange！");
			
			}

			updateSql = " update " + colUpdateTable + " set " + colChangeFlag + " = ? where putoutno = ? ";
			System.out.println(updateSql);
			
			// Uses the shared cache, so identical SQL shares one statement and batch.
			PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(updateSql);
			
			if(ps == null){
				ps = con.prepareStatement(updateSql);
				UpdateLoanBalance.psUpdateHashMap.put(updateSql, ps);
			}

			// The type tag chooses the setter; any tag other than String, Double or Integer aborts
			// the update.
			if (colRealType.equals("String")) {

				ps.setString(1, constantValue);

			} else if (colRealType.equals("Double")) {

				ps.setDouble(1, Double.parseDouble(constantValue));
				
			} else if (colRealType.equals("Integer")) {

				ps.setInt(1, Integer.parseInt(constantValue));
								
			} else{
				throw new LoanException(colChangeFlag + " 该域未定义字符类型！");
			}
			ps.setString(2, colValue);
						
			ps.addBatch();
	
		}
	
		
		// The log and change record are queued once, after all column updates.
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);

		
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
	}
	
}
