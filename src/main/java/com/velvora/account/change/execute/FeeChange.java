/*
 * Applies fee-record status changes. For change types 510 and 520, execute maps the STATUS input
 * onto a unit for column STATUS of ACCT_FEE_INFO. updateDB turns each unit into a batched UPDATE
 * matched on serialno = objectNo, reusing statements cached by SQL text in
 * UpdateLoanBalance.psUpdateHashMap. Any other change type yields no units, so only the change-log
 * and change-status batches are queued.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 费用变更
 */
public class FeeChange implements ILoanChangeExecute {

	@Override
	public ArrayList preCheck(LoanBalance acctBalanceOld, LoanChange change) throws Exception {
		// No validation is done; an empty list lets the change proceed.
		ArrayList a = new ArrayList();
		
		return a;
	}

	@Override
	public LoanBalance execute(LoanBalance acctBalanceOld, LoanChange change) throws Exception {
		ChangeUnit cu;
		//手续费状态变更
		if(change.getChangeType().equals("510")){
			// A missing STATUS input still creates the unit, with a null value, which makes
			// updateDB throw LoanException.
			cu = new ChangeUnit("STATUS","String","",change.inputParameters.get("STATUS"),"ACCT_FEE_INFO");
			change.outputParameters.put("STATUS", cu);
		}
		
		
		//逾期手续费减免
		if(change.getChangeType().equals("520")){
			// This is the same unit as for type 510; both codes come down to writing the new
			// status.
			cu = new ChangeUnit("STATUS","String","",change.inputParameters.get("STATUS"),"ACCT_FEE_INFO");
			change.outputParameters.put("STATUS", cu);
		}
		
		
		return acctBalanceOld;
	}

	
	@Override
	public void updateDB(LoanChange change, Connection conn) throws LoanException, SQLException {
		String sql = "";
		String colType = "";
		String colValue = "";
		PreparedStatement ps = null;
		
		String colNewValue = "";
		String colName = "";
		String colUpdateTable = "";
		String objectNo = "";
		for(String key:change.getOutputParameters().keySet()){
			colUpdateTable = change.getOutputParameters().get(key).getColUpdateTable();
			colType = change.getOutputParameters().get(key).getColType();
			colName = change.getOutputParameters().get(key).getColName();
			colNewValue = change.getOutputParameters().get(key).getColNewValue();
			objectNo = change.getObjectNo();
			
			if(colNewValue == null){
				throw new LoanException(colName+"所需要的域值为null，请检查LoanChange！");
			}else{
				//值的取值策略，需哟与完善
				if(colType.equals("String")){
					colValue = colNewValue;
					
				}else if(colType.equals("Double")){					
					colValue = colNewValue;
				}else if(colType.equals("Integer")){
					colValue = colNewValue;
				}else
					throw new LoanException(colName+" 该域未定义字符类型！");

				
				//生成SQL语句；需考虑和其他地址变更的列跟新到一条记录
				sql = " update "+colUpdateTable+" set "+colName+" = ? where serialno = ? ";
				System.out.println(sql);
				//执行SQL语句
				ps = UpdateLoanBalance.psUpdateHashMap.get(sql);//需要每次去新的改列存在的HashMap中取值
				// The statement is reused for each SQL text; with one table and column, every fee
				// change in a run shares it.
				if(ps == null){
					ps = conn.prepareStatement(sql);
					UpdateLoanBalance.psUpdateHashMap.put(sql, ps);
				}
				
				// Numeric types are trimmed and parsed as BigDecimal; non-numeric text throws
				// NumberFormatException.
				if(colType.equals("String")){
					ps.setString(1, colValue);
				}else{
					ps.setBigDecimal(1, new BigDecimal(colValue.trim()));
				}
				ps.setString(2, objectNo);
				
				//批处理提交放在，更新所有余额前提交
				ps.addBatch();

			}
			
		}
		
		//LoanChangeLog插入
		UpdateLoanBalance.addBatchLoanChangeLog(change);
		//更新LoanChange状态位
		UpdateLoanBalance.addBatchUpdateLoanChange(change);

	}
}
