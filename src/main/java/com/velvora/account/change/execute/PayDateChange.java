/*
 * Changes a loan's repayment day. preCheck validates the requested day. execute then works on a
 * clone of the balance: it sets the new day, has the repayment engine for the loan's return type
 * recompute the next pay date, and records the old and new BEGINDATE and NEXTPAYDATE as ChangeUnit
 * entries in outputParameters. updateDB turns those entries into one parameterised Loan_Balance
 * update keyed by putoutNo and queues it in batches held by UpdateLoanBalance, so execute must run
 * first on the same LoanChange.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.sysconfig.RepayTypeConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class PayDateChange implements ILoanChangeExecute {
	
	/**
	 * 检查录入参数、已有参数，前置条件是否充足。
	 * 
	 * @param aLoanBalance 当前借据额度信息
	 * @param aLoanChange 变更
	 *            要变更的数据
	 * @return errorInfors 错误信息
	 * @throws Exception
	 */
	@Override
	public ArrayList preCheck(LoanBalance aLoanBalance, LoanChange aLoanChange) throws Exception {

		ArrayList errorInfors = new ArrayList();
		String payDate = aLoanChange.inputParameters.get("BEGINDATE");
		if (payDate == null || payDate.equals("")) {
			errorInfors.add("新还款日未定义！");
		} else if(Integer.parseInt(payDate)>Integer.parseInt("28")){
			errorInfors.add("还款日不能超过28日！");
		}
		return errorInfors;
	}

	/**
	 * 创建执行的结果对象，如：贷款信息
	 * 
	 * @param aLoanBalance
	 *            当前借据额度信息
	 * @param aLoanChange
	 *            变更要执行变更的内容
	 * @return changeInfo 变更要执行变更的结果
	 * @throws Exception
	 */
	@Override
	public LoanBalance execute(LoanBalance aLoanBalance, LoanChange aLoanChange) throws Exception {
		
		
		// 获取借据信息
		LoanBalance changeInfo = aLoanBalance.clone();
		// 取得参数值，因为日期必须两位数，所以判断，只有一位数加个0
		String payDate = aLoanChange.inputParameters.get("BEGINDATE");

		// Single digits are padded, so "5" becomes "05"; two-digit input is kept.
		if (payDate.length() == 1) {
			payDate = "0" + payDate;
		}
		// 赋值到值对象中
		changeInfo.setBeginDate(payDate);
		ChangeUnit cu = new ChangeUnit("BEGINDATE", "String", aLoanBalance.getBeginDate(), payDate, "Loan_Balance");
		// 登记变更对照表
		aLoanChange.outputParameters.put("BEGINDATE", cu);
		//根据还款方式获取引擎
		IRepayScheduleEngine repayScheduleEngine = RepayTypeConfig.getRepaymentType(changeInfo.getReturnType()).getRepayScheduleEngine();
		//计算新还款日
		String nextPayDate = repayScheduleEngine.calNextPayDate(changeInfo);
		// Dates are compared as strings, which relies on both sharing one fixed-width format; when
		// the date is not after the change date, the engine is asked again from the change date.
		if (nextPayDate.compareTo(aLoanChange.getChangeDate()) <= 0 ) {
			//下次还款日不晚于变更日期时，以变更日期作为最近计息日重新计算
			changeInfo.setLastInteDate(aLoanChange.getChangeDate());
			nextPayDate = repayScheduleEngine.calNextPayDate(changeInfo);
		}
		ChangeUnit cu2 = new ChangeUnit("NEXTPAYDATE", "String", aLoanBalance.getNextPayDate(), nextPayDate, "Loan_Balance");
		changeInfo.setNextPayDate(nextPayDate);
		//还原最近计息日
		changeInfo.setLastInteDate(aLoanBalance.getLastInteDate());
		aLoanChange.outputParameters.put("NEXTPAYDATE", cu2);
		return changeInfo;
	}

	/**
	 * 根据执行金额的内容生成ps,并赋值。不要执行ps.executeBatch()和conn.commit();
	 * 
	 * @param aLoanChange
	 *            变更
	 * @param conn
	 *            数据库连接
	 * @throws LoanException
	 * @throws SQLException
	 */
	@Override
	public void updateDB(LoanChange aLoanChange, Connection conn) throws LoanException, SQLException {
		// 生成update
		String sUpdate = generateUpdateSql(aLoanChange);
		// Statements are cached in psUpdateHashMap keyed by the SQL text, so every change
		// producing the same column list adds to one shared batch.
		PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(sUpdate);
		if (ps == null) {
			// 使用批量更新
			ps = conn.prepareStatement(sUpdate);
			UpdateLoanBalance.psUpdateHashMap.put(sUpdate, ps);
		}
		// 为ps赋值
		String sName = sUpdate.substring(sUpdate.indexOf(" set ") + 5, sUpdate.indexOf(" where "));
		String[] temp = sName.split(",");
		for (int iNum = 0; iNum < temp.length; iNum++) {
			String colName = temp[iNum].substring(0, temp[iNum].indexOf("=")).trim();

			// 从输出参数中获取变更数据的内容
			ChangeUnit cu = aLoanChange.getOutputParameter(colName);
			String colType = cu.getColType();
			if (cu == null) {
				throw new LoanException("所需要的域为null，未定义此代码！");
			}
			String colValue = cu.getColNewValue();
			if (colType.equals("String")) {
				ps.setString(iNum + 1, colValue);
			} else if (colType.equals("Double")) {
				ps.setDouble(iNum + 1, Double.parseDouble(colValue));
			} else if (colType.equals("Integer")) {
				ps.setInt(iNum + 1, Integer.parseInt(colValue));
			} else {
				throw new LoanException(colName + " 该域未定义字符类型！");
			}
		}
		// The key is the last parameter, one past the column count, here 3.
		ps.setString(temp.length + 1, aLoanChange.getObjectNo());
		ps.addBatch();
		UpdateLoanBalance.addBatchLoanChangeLog(aLoanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(aLoanChange);

	}

	/**
	 * 根据outputParameters生成更新借据表的sql
	 * 
	 * @param change
	 * @return
	 * @throws LoanException
	 */
	private String generateUpdateSql(LoanChange change) throws LoanException {
		String sql = "";

		Iterator it = change.getOutputParameters().keySet().iterator();
		while (it.hasNext()) {
			sql += "," + (String) it.next() + " = ? ";
		}
		// Strips the comma written before the first key; with no output parameters, substring(1)
		// on the empty string throws StringIndexOutOfBoundsException.
		sql = sql.substring(1);
		sql = " update Loan_Balance set " + sql + " where putoutNo = ? ";
		return sql;
	}
}
