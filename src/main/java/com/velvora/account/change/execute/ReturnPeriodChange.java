/*
 * Changes a loan's repayment period and recomputes the schedule values that depend on it. execute
 * works on a clone: it sets the new period and restarts the current term at 1. It then asks the
 * repayment engine for the loan's return type for the next pay date, remaining terms and per-term
 * amount, each step using values set before it. The five results go into outputParameters only
 * after all calculations succeed. updateDB writes them in one parameterised Loan_Balance update
 * queued in the shared batch, along with the change log and change status.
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
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class ReturnPeriodChange implements ILoanChangeExecute {
	
	/**
	 * 检查录入参数、已有参数，前置条件是否充足。
	 * 
	 * @param aLoanBalance 当前借据额度信息
	 * @param change 变更
	 *            要变更的数据
	 * @return errorInfors 错误信息
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<String> preCheck(LoanBalance aLoanBalance, LoanChange change) throws Exception {
		ArrayList<String> errorInfors = new ArrayList<String>();
		//获取录入参数
		String sNewReturnPeriod = change.inputParameters.get("RETURNPERIOD");
		// Errors only when neither the input nor the loan has a period, since execute falls back
		// to the current period.
		if(sNewReturnPeriod == null && aLoanBalance.getReturnPeriod() == null)
			errorInfors.add("还款周期未定义！");
		
		return errorInfors;
	}
	
	/**
	 * 创建执行的结果对象，如：贷款信息
	 * 
	 * @param aLoanBalance 当前借据额度信息
	 * @param change 变更要执行变更的内容
	 * @return changeInfo 变更要执行变更的结果
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public LoanBalance execute(LoanBalance aLoanBalance, LoanChange change) throws Exception {

		//复制一份贷款信息
		LoanBalance changeInfo = aLoanBalance.clone();
		
		//根据还款方式获取引擎
		IRepayScheduleEngine repayScheduleEngine = RepayTypeConfig.getRepaymentType(aLoanBalance.getReturnType()).getRepayScheduleEngine();
		
		//计算新的还款周期
		String sNewReturnperiod=aLoanBalance.getReturnPeriod();
		// Without input the current period is kept, and RETURNPERIOD is still recorded and written
		// with equal old and new values.
		if ( change.inputParameters.get("RETURNPERIOD") != null ) {
			sNewReturnperiod=change.inputParameters.get("RETURNPERIOD");
		}
		//登记变更结果，新的还款周期
		ChangeUnit cu0 = new ChangeUnit("RETURNPERIOD", "String", aLoanBalance.getReturnPeriod(), sNewReturnperiod, "Loan_Balance");
		changeInfo.setReturnPeriod(sNewReturnperiod);
		//登记变更结果，当前期次
		ChangeUnit cu5 = new ChangeUnit("SCTERM", "Integer", String.valueOf(aLoanBalance.getSCTerm()), "1", "Loan_Balance");
		// Set before the engine calls below, so the next pay date, remaining terms and amount are
		// all computed from term 1.
		changeInfo.setSCTerm(1);
		//登记变更结果，下次还款日
		String nextPayDate = repayScheduleEngine.calNextPayDate(changeInfo);
		//计算变更后是否还有日期
		if (nextPayDate.compareTo(change.getChangeDate()) <= 0 ) {
			//如果变更后，下次还款日小于等于变更日期，采用贷款的变更日期重新计算
			changeInfo.setLastInteDate(change.getChangeDate());
			// Retried from the change date when the first date is not after it; string comparison
			// relies on one fixed-width date format, and the last interest date is restored
			// afterwards.
			nextPayDate = repayScheduleEngine.calNextPayDate(changeInfo);
		}
		ChangeUnit cu1 = new ChangeUnit("NEXTPAYDATE", "String", aLoanBalance.getNextPayDate(), nextPayDate, "Loan_Balance");
		changeInfo.setNextPayDate(nextPayDate);
		//还原最近计息日
		changeInfo.setLastInteDate(aLoanBalance.getLastInteDate());
		
		//登记变更结果，剩余期次
		ChangeUnit cu2 = new ChangeUnit("CTERM", "Integer", String.valueOf(aLoanBalance.getCTerm()), String.valueOf(repayScheduleEngine.calCTerm(changeInfo)), "Loan_Balance");
		//更新剩余期次
		changeInfo.setCTerm(Integer.parseInt(cu2.getColNewValue()));
		//登记变更结果，每期还款金额
		double monthPay= NumberTools.round(repayScheduleEngine.calRepaymentAmount(changeInfo), 2);
		// Must follow the CTERM step because the amount uses the updated term count; rounding to 2
		// decimals and reading back from the ChangeUnit string keeps balance and record equal,
		// e.g. 1234.5678 becomes 1234.57.
		ChangeUnit cu3 = new ChangeUnit("MONTHPAY", "Double", String.valueOf(aLoanBalance.getMonthPay()), String.valueOf(monthPay), "Loan_Balance");
		//登记变更结果，每期还款金额
		changeInfo.setMonthPay(Double.parseDouble(cu3.getColNewValue()));
		
		//登记变更对照表
		change.outputParameters.put("RETURNPERIOD", cu0);
		change.outputParameters.put("NEXTPAYDATE", cu1);
		change.outputParameters.put("SCTERM", cu5);
		change.outputParameters.put("CTERM", cu2);
		change.outputParameters.put("MONTHPAY", cu3);
		return changeInfo;
	}
	
	/**
	 * 根据执行金额的内容生成ps,并赋值。不要执行ps.executeBatch()和conn.commit();
	 * 
	 * @param change 变更
	 * @param conn 数据库连接
	 * @throws LoanException 
	 * @throws SQLException 
	 */
	@Override
	public void updateDB(LoanChange change, Connection conn) throws LoanException, SQLException {
		//生成update
		String sUpdate = generateUpdateSql(change);
		PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(sUpdate);
		if (ps == null) {
			//使用批量更新
			ps = conn.prepareStatement(sUpdate);
			UpdateLoanBalance.psUpdateHashMap.put(sUpdate, ps);
		}
		//为ps赋值
		String sName = sUpdate.substring(sUpdate.indexOf(" set ") + 5, sUpdate.indexOf(" where "));
		String[] temp = sName.split(",");
		// Bind types follow each ChangeUnit's declared type: SCTERM and CTERM via setInt, MONTHPAY
		// via setDouble, the rest as strings; any other type name raises LoanException.
		for (int iNum = 0; iNum < temp.length; iNum++) {
			String colName = temp[iNum].substring(0, temp[iNum].indexOf("=")).trim();
			
			//从输出参数中获取变更数据的内容
			ChangeUnit cu = change.getOutputParameter(colName);
			String colType = cu.getColType();
			if(cu == null) 
				throw new LoanException("所需要的域为null，未定义此代码！");
			String colValue = cu.getColNewValue();
			if (colType.equals("String")) {
				ps.setString(iNum + 1, colValue);
			} 
			else if (colType.equals("Double")) {
				ps.setDouble(iNum + 1, Double.parseDouble(colValue));
			} 
			else if (colType.equals("Integer")) {
				ps.setInt(iNum + 1, Integer.parseInt(colValue));
			} 
			else {
				throw new LoanException(colName + " 该域未定义字符类型！");
			}
		}
		// putoutNo binds after the five columns, at position 6.
		ps.setString(temp.length + 1, change.getObjectNo());
		ps.addBatch();
		UpdateLoanBalance.addBatchLoanChangeLog(change);
		UpdateLoanBalance.addBatchUpdateLoanChange(change);
	}
	
	/**
	 * 根据outputParameters生成更新借据表的sql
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
		// Drops the comma written before the first column name.
		sql = sql.substring(1);
		sql = " update Loan_Balance set " + sql + " where putoutNo = ? ";
		return sql;
	}
}
