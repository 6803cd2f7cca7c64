/*
 * Changes a loan's business type and resets its base rate type to "010". It then runs
 * `BaseRateChange` on a clone carrying both new values, so rate and repayment results land in the
 * same output parameters. `updateDB` writes every output unit as its own single-column update. It
 * then copies the new business type to the contract row found through the balance's contract
 * serial number, and queues the log, the change record and, if present, a rate-adjust insert.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class BusinessTypeChange implements ILoanChangeExecute {

	@Override
	public ArrayList<String> preCheck(LoanBalance loanBalance, LoanChange loanChange) throws Exception {
		ArrayList<String> errorList = new ArrayList<String>();
		// The only requirement is that a `BUSINESSTYPE` input key is present.
		if(loanChange.inputParameters.get("BUSINESSTYPE")==null){
			errorList.add("业务品种未找到");
		}
		return errorList;
	}

	@Override
	public LoanBalance execute(LoanBalance loanBalance, LoanChange loanChange)
			throws Exception {
		
		LoanBalance cloneModel = loanBalance.clone();
		
		ChangeUnit BusinessType = new ChangeUnit("BUSINESSTYPE", "String", cloneModel.getBusinessType(), 
				loanChange.inputParameters.get("BUSINESSTYPE"), "Loan_Balance");
		cloneModel.setBusinessType(BusinessType.getColNewValue());
		
		// The base rate type is fixed to "010" regardless of input.
		ChangeUnit BaseRateType = new ChangeUnit("BASERATETYPE", "String", loanBalance.getBaseRateType(), 
				"010", "Loan_Balance");
		cloneModel.setBaseRateType(BaseRateType.getColNewValue());
		
		// `BaseRateChange` sees the new business type and base rate type on the clone and adds its
		// `ChangeUnit`s to the shared `loanChange`, which `updateDB` later writes.
		BaseRateChange brc = new BaseRateChange();
		brc.preCheck(cloneModel, loanChange);
		brc.execute(cloneModel,loanChange);

		loanChange.getOutputParameters().put("BUSINESSTYPE", BusinessType);
		loanChange.getOutputParameters().put("BASERATETYPE", BaseRateType);
		// The original, unmodified balance is returned; the new values exist only as output units.
		return loanBalance;
	}
	
	@Override
	public void updateDB(LoanChange loanChange, Connection con) throws LoanException, SQLException {
		
		String updateSql = "";
		String colName = "";
		String colValue = "";
		String colRealType = "";
		String colUpdateTable = "";
		String updateValue = "";
		
		Iterator<String> iterator = loanChange.getOutputParameters().keySet().iterator();
		while (iterator.hasNext()) {
			
			String key = iterator.next();
			// Here `colName` receives the table and `colUpdateTable` the column, so the SQL below
			// reads "update <table> set <column>".
			colName = (loanChange.getOutputParameters().get(key)).getColUpdateTable();
			colRealType = (loanChange.getOutputParameters().get(key)).getColType();
			colUpdateTable = (loanChange.getOutputParameters().get(key)).getColName();
			updateValue = (loanChange.getOutputParameters().get(key)).getColNewValue();
			colValue = loanChange.getObjectNo();
			
			// A null new value aborts the whole update before any statement is prepared for that
			// unit.
			if (updateValue == null){
				
				throw new LoanException("所需要的域值为null，请检查LoanChange！");
			
			}
						
			updateSql = " update " + colName + " set " + colUpdateTable + " = ? where PutOutNo = ? ";
			
			PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(updateSql);
			
			if(ps == null){
				ps = con.prepareStatement(updateSql);
				UpdateLoanBalance.psUpdateHashMap.put(updateSql, ps);
			}
			
			if (colRealType.equals("String")) {

				ps.setString(1, updateValue);

			} else if (colRealType.equals("Double")) {

				ps.setDouble(1, Double.parseDouble(updateValue));
				
			} else if (colRealType.equals("Integer")) {

				ps.setInt(1, Integer.parseInt(updateValue));
								
			} else{
				
				throw new LoanException(colUpdateTable + " 该域未定义字符类型！");
			}
			ps.setString(2, colValue);
			ps.addBatch();
		}
		String contractno = "";
		// Requires `BUSINESSTYPE` in the output map, which `execute` always adds.
		String businessType = (loanChange.getOutputParameters().get("BUSINESSTYPE")).getColNewValue();
		// Queried directly rather than batched, since the contract serial number is needed before
		// the contract update can be bound.
		PreparedStatement ps = con.prepareStatement("select ContractSerialNo from Loan_Balance where PutOutNo=? ");
		ps.setString(1, loanChange.getObjectNo());
		ResultSet rs = ps.executeQuery();
		// With no matching row, `contractno` stays empty and the contract update targets
		// `SerialNo` "".
		if(rs.next()){
			contractno = DataConvert.toString(rs.getString("ContractSerialNo"));
		}
		rs.close();
		ps.close();
		updateSql = " update Business_Contract set BusinessType = ? where SerialNo = ? ";
		
		PreparedStatement ps1 = UpdateLoanBalance.psUpdateHashMap.get(updateSql);
		if(ps1==null){
			ps1 = con.prepareStatement(updateSql);
			UpdateLoanBalance.psUpdateHashMap.put(updateSql, ps1);
		}
		ps1.setString(1, businessType);
		ps1.setString(2, contractno);
		ps1.addBatch();
				
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
		// A rate-adjust insert is queued only when `BaseRateChange` recorded a new
		// `RATEALTERDATE`.
		if(loanChange.getOutputParameters().get("RATEALTERDATE")!=null){
			UpdateLoanBalance.addBatchInsertRateAdjust(loanChange);	
		}
		
	}
}
