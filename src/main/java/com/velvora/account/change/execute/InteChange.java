/*
 * Sets CORPFINEFLAG and INTEFINEFLAG on Loan_Balance. execute always stores a ChangeUnit for both
 * flags, falling back to the loan's current flag when the input lacks one. As a result, updateDB
 * normally batches two single-column UPDATEs keyed by PutOutNo. Statements are cached in the
 * shared UpdateLoanBalance.psUpdateHashMap by SQL text, and the change log and change record are
 * batched after the columns.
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
 * 罚息标志变更类，更新Loan_Balance表的CORPFINEFLAG和INTEFINEFLAG
 * 未传入新值时沿用借据原有的标志
 */
public class InteChange implements ILoanChangeExecute {
	
	@Override
	public ArrayList preCheck(LoanBalance loanBalance,LoanChange loanChange) throws Exception{
		// Nothing is checked; an empty list means no problems.
		return new ArrayList();
	}

	@Override
	public LoanBalance execute(LoanBalance loanBalance,LoanChange loanChange) throws Exception{	
		String ruleSheetNo = "";
		String remark = "";
		ChangeUnit changeUnit = null;
		String corpFineFlag = null;
		String inteFineFlag = null;
		
		// Example: input holds CORPFINEFLAG "1" and no INTEFINEFLAG. The corp flag becomes "1",
		// and the inte flag keeps the balance's value, so that unit's old and new values are
		// equal.
		if((loanChange.inputParameters.get("CORPFINEFLAG"))!=null)
			corpFineFlag = loanChange.inputParameters.get("CORPFINEFLAG");
		else
			corpFineFlag = loanBalance.getCorpFineFlag();
		
		if((loanChange.inputParameters.get("INTEFINEFLAG"))!=null)
			inteFineFlag = loanChange.inputParameters.get("INTEFINEFLAG");
		else
			inteFineFlag = loanBalance.getInteFineFlag();
			
		// The balance's current flag is stored as the old value beside the chosen new value.
		changeUnit = new ChangeUnit("CORPFINEFLAG","String",loanBalance.getCorpFineFlag(),corpFineFlag,"Loan_Balance");
		loanChange.outputParameters.put("CORPFINEFLAG", changeUnit);
		
		changeUnit = new ChangeUnit("INTEFINEFLAG","String",loanBalance.getInteFineFlag(),inteFineFlag,"Loan_Balance");
		loanChange.outputParameters.put("INTEFINEFLAG", changeUnit);

		// The flags are not set on loanBalance; only the ChangeUnits in outputParameters carry the
		// new values.
		return loanBalance;
	}
	
	@Override
	public void updateDB(LoanChange loanChange,Connection connection) throws LoanException, SQLException{
		String str ="";
		String strColumn = "";
		String sSql = "";
		String sValue = "";
		for(String key:loanChange.getOutputParameters().keySet()){
			String colUpdateTable = (loanChange.getOutputParameters().get(key)).getColUpdateTable();
			String colType = (loanChange.getOutputParameters().get(key)).getColType();
			String colName = (loanChange.getOutputParameters().get(key)).getColName();
			String colNewValue = (loanChange.getOutputParameters().get(key)).getColNewValue();
			String objectNo = loanChange.getObjectNo();
			
			// A null can reach here only when both the input and the balance lack the flag; the
			// message does not name the column.
			if(colNewValue==null){
				throw new LoanException("所需要的域值为null，请检查LoanChange！");
			}
			// Rows are matched on PutOutNo, whereas GuarantyContractChange matches on SerialNo.
			sSql =	" update "+colUpdateTable+" set "+colName+" = ? "
					+ "where PutOutNo = ? ";
			
			PreparedStatement sPrep = UpdateLoanBalance.psUpdateHashMap.get(sSql);
			if(sPrep == null){
				sPrep = connection.prepareStatement(sSql); 
				UpdateLoanBalance.psUpdateHashMap.put(sSql, sPrep);
			}
			// Every column is bound as a string; colType is not consulted here.
			sPrep.setString(1, colNewValue);
			sPrep.setString(2, objectNo);
			sPrep.addBatch();
		}
		// These are added once per change, after both columns are batched.
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
	}

}
