/*
 * For change types 410 and 420, records the ISRELEASE input as a change to the Bail_INFO table and
 * returns the balance untouched. updateDB converts each output value according to its declared
 * column type, queues a batched update on serialno through cached statements, and then queues the
 * change-log and change-table records.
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

public class BailChange implements ILoanChangeExecute {

	@Override
	public ArrayList preCheck(LoanBalance balance, LoanChange loanChange) throws Exception {
		ArrayList<String> al = new ArrayList<String>();
		return al;
	}

	@Override
	public LoanBalance execute(LoanBalance balance, LoanChange loanChange) throws Exception {
		// Both change types produce the same output; any other type adds nothing, so updateDB
		// writes only units that were already in outputParameters.
		if(loanChange.getChangeType().equals("410")){
			// A missing ISRELEASE is not rejected here; updateDB throws LoanException when it
			// reaches the null value.
			ChangeUnit cuAheadTerm = new ChangeUnit("ISRELEASE", "String", "",loanChange.inputParameters.get("ISRELEASE"),"Bail_INFO");
			loanChange.outputParameters.put("ISRELEASE", cuAheadTerm);
		}
		if(loanChange.getChangeType().equals("420")){
			ChangeUnit cuAheadTerm = new ChangeUnit("ISRELEASE", "String", "",loanChange.inputParameters.get("ISRELEASE"),"Bail_INFO");
			loanChange.outputParameters.put("ISRELEASE", cuAheadTerm);
		}
		
		return balance;
	}

	@Override
	public void updateDB(LoanChange loanChange, Connection con)throws LoanException, SQLException {
		String sql = "";
		String colType = "";
		String colName="";
		String colNewValue = "";
		String colUpdateTable = "";
		String objectNo = "";
		Object value = null;
			Iterator<String> it =  loanChange.getOutputParameters().keySet().iterator();
			while(it.hasNext()){
				//获得变更变量
				String key = it.next();
				colUpdateTable = loanChange.getOutputParameters().get(key).getColUpdateTable();
				// The declared type decides how the value is bound, as traced below.
				colType = loanChange.getOutputParameters().get(key).getColType();
				colName = loanChange.getOutputParameters().get(key).getColName();
				colNewValue = loanChange.getOutputParameters().get(key).getColNewValue();
				objectNo = loanChange.getObjectNo();
				//判断变量值是否为null
				if (colNewValue == null){
					throw new LoanException(colName + "所需要的域值为null，请检查LoanChange！");
				}
				// 按域类型绑定参数值
				if(colType.equals("String")){
					value = colNewValue;
				}else if(colType.equals("Double")){
					// Double and Integer values are parsed first, so "12.5" declared as Double
					// binds 12.5. A non-numeric string throws NumberFormatException, which is
					// unchecked and not wrapped in LoanException.
					value = Double.valueOf(colNewValue);
				}else if(colType.equals("Integer")){
					value = Integer.valueOf(colNewValue);
				}else{
					// Any type other than String, Double or Integer stops the whole update with
					// LoanException before anything is batched for that unit.
					throw new LoanException(colName + " 该域未定义字符类型！");
				}
				// The SQL text is spelled with a lowercase serialno, so it is cached under a
				// different key from the same update in ApplicantChange.
				sql = " update "+colUpdateTable+" set "+colName+" = ? where serialno = ? ";
				System.out.println(sql);
				// A cached statement is reused across calls, and this method only adds rows to its
				// batch.
				PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(sql);
				if (ps == null){
					ps = con.prepareStatement(sql);
					UpdateLoanBalance.psUpdateHashMap.put(sql, ps);
				}
				// setObject lets the driver choose the SQL type from the Java object built above.
				ps.setObject(1, value);
				ps.setString(2, objectNo);
				ps.addBatch();	
			}
			//更新LoanChangeLog 表
			UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
			//更新LoanChange表 
			UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);				
	}

}
