/*
 * Records the STATUS input as a change to the BUSINESS_APPLICANT table and leaves the loan balance
 * untouched. updateDB queues one batched update for each output parameter, keyed by the change's
 * object number, and then queues the change-log and change-table records.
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

public class ApplicantChange implements ILoanChangeExecute {

	@Override
	public ArrayList preCheck(LoanBalance balance, LoanChange loanChange) throws Exception {
		ArrayList<String> al = new ArrayList<String>();
		return al;
	}

	@Override
	public LoanBalance execute(LoanBalance balance, LoanChange loanChange) throws Exception {
		// STATUS is copied without checks; a missing value is only caught in updateDB, which
		// throws LoanException.
		ChangeUnit cuMoveDate = new ChangeUnit("STATUS", "String", "", loanChange.inputParameters.get("STATUS"),"BUSINESS_APPLICANT");
		loanChange.outputParameters.put("STATUS", cuMoveDate);
		return balance;
	}

	@Override
	public void updateDB(LoanChange loanChange, Connection con)throws LoanException, SQLException {
		String sql = "";
		String colName="";
		String colNewValue = "";
		String colUpdateTable = "";
		String objectNo = "";
			// Every output parameter is written, not only STATUS, so any unit placed in the map
			// earlier is updated too.
			Iterator<String> it =  loanChange.getOutputParameters().keySet().iterator();
			while(it.hasNext()){
				//获得变更变量
				String key = it.next();
				colUpdateTable = loanChange.getOutputParameters().get(key).getColUpdateTable();
				colName = loanChange.getOutputParameters().get(key).getColName();
				colNewValue = loanChange.getOutputParameters().get(key).getColNewValue();
				objectNo = loanChange.getObjectNo();
				//判断变量值是否为null
				if (colNewValue == null){
					throw new LoanException(colName + "所需要的域值为null，请检查LoanChange！");
				}
				// Table and column names are joined into the SQL text, and only the new value and
				// SerialNo are bound.
				sql = " update "+colUpdateTable+" set "+colName+" = ? where SerialNo = ?  ";
				System.out.println(sql);
				// Statements are cached in the shared psUpdateHashMap by their SQL text, so
				// repeated changes reuse one statement and add to its batch; this method only adds
				// rows and never executes the batch.
				PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(sql);
				if (ps == null){
					ps = con.prepareStatement(sql);
					UpdateLoanBalance.psUpdateHashMap.put(sql, ps);
				}
				// Values are bound as strings whatever the unit's declared type, unlike the
				// type-based binding in BailChange.
				ps.setString(1, colNewValue);
				ps.setString(2, objectNo);
				ps.addBatch();	
			}
			
			//更新LoanChangeLog 表
			UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
			//更新LoanChange表 
			UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);				
	}

}
