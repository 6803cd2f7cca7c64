/*
 * Changes a loan's rate adjustment type. preCheck requires the input. execute only records the old
 * and new RATEADJUSTTYPE as a ChangeUnit and returns the balance it was given unchanged. updateDB
 * queues the single-column update and, immediately on the given connection, resets the ChangeDate
 * of the loan's pending changes of type '070' to a date derived from the new type.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RateAdjustChange implements ILoanChangeExecute {
	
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
	@SuppressWarnings("unchecked")
	public ArrayList<String> preCheck(LoanBalance aLoanBalance, LoanChange aLoanChange) throws Exception {	
		
		ArrayList<String> errorInfors = new ArrayList<String>();
		
		//获取录入参数
		String sNewRateAdjustType = aLoanChange.inputParameters.get("RATEADJUSTTYPE");
		// Only null is rejected; an empty string passes on to execute.
		if (sNewRateAdjustType == null) {
			errorInfors.add("利率调整周期未录入，请检查！");
		}
		
		return errorInfors;
	}
	
	/**
	 * 创建执行的结果对象，如：贷款信息
	 * 
	 * @param aLoanBalance 当前借据额度信息
	 * @param aLoanChange 变更要执行变更的内容
	 * @return aLoanBalance 变更要执行变更的结果
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public LoanBalance execute(LoanBalance aLoanBalance, LoanChange aLoanChange) throws Exception {
		//登记变更结果
		ChangeUnit cu = new ChangeUnit("RATEADJUSTTYPE","String",aLoanBalance.getRateAdjustType(),aLoanChange.inputParameters.get("RATEADJUSTTYPE"),"Loan_Balance");
		aLoanChange.outputParameters.put("RATEADJUSTTYPE", cu);
		
		return aLoanBalance;
	}
	
	/**
	 * 根据执行金额的内容生成ps,并赋值。不要执行ps.executeBatch()和conn.commit();
	 * 
	 * @param aLoanChange 变更
	 * @param conn 数据库连接
	 * @throws LoanException 
	 * @throws SQLException 
	 */
	@Override
	public void updateDB(LoanChange aLoanChange, Connection conn) throws LoanException, SQLException {
		//生成变更的sql语句
		ChangeUnit cu = aLoanChange.getOutputParameters().get("RATEADJUSTTYPE");
		String colTableName = cu.getColUpdateTable();
		String colName = cu.getColName();
		String colNewValue = cu.getColNewValue();
		String putoutNo = aLoanChange.getObjectNo();
		// Table and column come from the ChangeUnit, e.g. " update Loan_Balance set RATEADJUSTTYPE
		// = ? where PutOutNo = ? ", and this text is also the cache key in psUpdateHashMap.
		String sUpdate = " update " + colTableName + " set " + colName + " = ? where PutOutNo = ? ";
		PreparedStatement ps = UpdateLoanBalance.psUpdateHashMap.get(sUpdate);
		if (ps == null) {
			ps = conn.prepareStatement(sUpdate);
			UpdateLoanBalance.psUpdateHashMap.put(sUpdate, ps);
		}
		ps.setString(1, colNewValue);
		ps.setString(2, putoutNo);
		ps.addBatch();
		
		int iCount = 0;	
		//查询是否有挂起的变更
		String sCount = " select count(*) as iCount from loan_Change where ChangeType='070' and ObjectType='LoanBalance'  and ObjectNo = ? and Status='1' ";
		PreparedStatement pss = conn.prepareStatement(sCount);
		pss.setString(1, putoutNo);
		ResultSet rs = pss.executeQuery();
		if (rs.next()) {
			iCount = rs.getInt("iCount");
		}
		rs.close();
		pss.close();
		if (iCount > 0 ) {
			//修改变更日期
			String sChangeDate = "";
			try {
				LoanBalance aLoanBalance = new LoanBalance();
				// The reloaded row still holds the old type because the batched update has not run
				// yet, so the new type is passed to the date calculation explicitly.
				aLoanBalance.SetLoanBalance(putoutNo, conn);
				//计算修改后变更时间
				sChangeDate = DateTools.returnbaseRateChangeDate(aLoanBalance.getPutOutDate(),aLoanBalance.getNextPayDate(),colNewValue,aLoanBalance.getReturnPeriod(),SystemConfig.getBusinessDate(conn));
			} catch (Exception e) {
				// Any failure while loading or calculating becomes a LoanException that names the
				// loan and the new type.
				throw new LoanException("该笔借据"+putoutNo+"数据有错误,新利率调整周期为："+colNewValue);
			}
			
			//执行修改生效时间
			PreparedStatement psDate = conn.prepareStatement("update Loan_Change set ChangeDate = ? "
					+ " where ChangeType='070' and ObjectType='LoanBalance' and ObjectNo = ? and Status='1' ");
			psDate.setString(1, sChangeDate);
			psDate.setString(2, putoutNo);
			// Unlike the rate type update, this runs at once instead of waiting for the batch.
			psDate.execute();
			psDate.close();
			
			
		}
		UpdateLoanBalance.addBatchUpdateLoanChange(aLoanChange);
		UpdateLoanBalance.addBatchLoanChangeLog(aLoanChange);
		
		
		
	}

}
