/*
 * Records status changes for a guaranty rather than for the loan balance. execute returns the
 * balance unchanged and only fills outputParameters, for change types "310" and "320". updateDB
 * turns each recorded ChangeUnit into its own single-column UPDATE on the table named in that
 * unit, keyed by GuarantyID. Each UPDATE goes into a cached, batched statement, and log entries
 * are then queued as in the other change types.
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

public class GuarantyChange implements ILoanChangeExecute
{
	public GuarantyChange()
	{}
	
	/**
	 * No checks apply, so the list is always empty.
	 */
	public ArrayList preCheck(LoanBalance oldLoanBalance, LoanChange loanChange)throws Exception
	{
		ArrayList message = new ArrayList();
		return message;
	}
	
	public LoanBalance execute(LoanBalance oldLoanBalance, LoanChange loanChange)throws Exception
	{
		// For type "310" each field is recorded only when its input is present. The old value is
		// "", because the guaranty's current value is never read.
		if(loanChange.getChangeType().equals("310")){
			if(loanChange.inputParameters.get("MANSTATUS")!=null)
			{
				ChangeUnit changeUnitManStatus =  new ChangeUnit("MANSTATUS","String","",loanChange.inputParameters.get("MANSTATUS"),"GUARANTY_INFO");		
				loanChange.outputParameters.put("MANSTATUS", changeUnitManStatus);
			}
			if(loanChange.inputParameters.get("STATUS")!=null)
			{
				ChangeUnit changeUnitStatus =  new ChangeUnit("STATUS","String","",loanChange.inputParameters.get("STATUS"),"GUARANTY_INFO");		
				loanChange.outputParameters.put("STATUS", changeUnitStatus);
			}
		}
		// For type "320" both fields are recorded even when their input is absent. A null new
		// value then makes updateDB throw LoanException.
		if(loanChange.getChangeType().equals("320")){
			ChangeUnit changeUnitUnLoadReason =  new ChangeUnit("UNLOADREASON","String","",loanChange.inputParameters.get("UNLOADREASON"),"GUARANTY_INFO");		
			loanChange.outputParameters.put("UNLOADREASON", changeUnitUnLoadReason);
			ChangeUnit changeUnitStatus =  new ChangeUnit("STATUS","String","",loanChange.inputParameters.get("STATUS"),"GUARANTY_INFO");		
			loanChange.outputParameters.put("STATUS", changeUnitStatus);
		}
		return oldLoanBalance;
	}

	public void updateDB(LoanChange loanChange, Connection conn) throws LoanException,SQLException
	{
		//设置值
		String colUpdateTable="";
		String colType="";
		String colName="";
		String colNewValue="";
		String objectno="";
		String sql="";
		// Each entry produces a separate statement; its SQL text includes the table and column, so
		// each column gets its own cached PreparedStatement and batch.
		for(String changeCode: loanChange.getOutputParameters().keySet())
		{	
			colUpdateTable=(loanChange.getOutputParameters().get(changeCode)).getColUpdateTable();
			colType=(loanChange.getOutputParameters().get(changeCode)).getColType();
			colName=(loanChange.getOutputParameters().get(changeCode)).getColName();
			colNewValue=(loanChange.getOutputParameters().get(changeCode)).getColNewValue();
			objectno=loanChange.getObjectNo();
			if(colNewValue == null)
				throw new LoanException(colName+"所需要的域值为null，请检查LoanChange！");	
			if(!colType.equals("String") && !colType.equals("Double") && !colType.equals("Integer"))
				throw new LoanException(colName+" 该域未定义字符类型！");
		
			// The objectNo of the LoanChange is bound as GuarantyID.
			sql = " update "+colUpdateTable+" set "+colName+" = ? where GuarantyID = ? ";
			System.out.println(sql);
			PreparedStatement pstmt = UpdateLoanBalance.psUpdateHashMap.get(sql);
			if(pstmt == null)
			{
				pstmt = conn.prepareStatement(sql);
				UpdateLoanBalance.psUpdateHashMap.put(sql,pstmt);
			}
			if(colType.equals("String"))
				pstmt.setString(1,colNewValue);
			else if(colType.equals("Double"))
				pstmt.setDouble(1,Double.parseDouble(colNewValue));
			else
				pstmt.setInt(1,Integer.parseInt(colNewValue));
			pstmt.setString(2,objectno);
			pstmt.addBatch();	
		}
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
	}
}
