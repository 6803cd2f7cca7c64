/*
 * Handles two actions of a business-change flow, selected by the Flag attribute, and returns a
 * status message. "DeleteInfo" removes the flow tasks of the change document and commits.
 * "DealRPTPlan" loads the loan balance, reruns the repayment schedule in change mode, and rewrites
 * the loan's cterm when the result differs. Any exception rolls the connection back and yields the
 * failure message.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.repay.repayScheduleEngine.RepayScheduleEngine22;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 类名：DealRPTChange.java
 * 功能：业务变更-处理计划
 */
public class DealRPTChange extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sDocumentSerialNo = DataConvert.toString((String) this
				.getAttribute("DocumentSerialNo")); // 单证号
		String sLoanSerialNo = DataConvert.toString((String) this
				.getAttribute("LoanSerialNo")); // 借据
		String sFlag = DataConvert.toString((String) this
				.getAttribute("Flag")); // 传入类型
		String sLInfo = "记账失败";
		
		try {
			if ("DeleteInfo".equals(sFlag))// 处理单证变更业务通知书在业务变更过程中的删除操作
			{
				String sSql = "delete from flow_task where objectno=?"
					+ " and objecttype='RPTChangeApply'";
				PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
				try {
					ps.setString(1, sDocumentSerialNo);
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				sLInfo = "处理成功！";
				Sqlca.conn.commit();			
			}else if ("DealRPTPlan".equals(sFlag)) {// 处理计划
	
				LoanBalance oBalance = new LoanBalance();
				// Loads the loan record for the loan serial number through the shared connection.
				oBalance.SetLoanBalance(sLoanSerialNo, Sqlca.conn);//获取借据信息		
				
				int iNowCterm = oBalance.getSCTerm();
				int iBCTerm = oBalance.getSCTerm();
				// The engine's returned balance replaces oBalance, so getCTerm below reads the
				// recalculated value.
				oBalance = RepayScheduleEngine22.run(oBalance, "RPTChange");
				if (oBalance.getCTerm() !=  iBCTerm) {//已执行计划改变
					
					String sRPTSql ="";
					// The stored term is the original SCTerm plus the new CTerm; for example
					// SCTerm 5 and a new CTerm of 3 store 8. The value is bound as a string.
					iBCTerm = iNowCterm + oBalance.getCTerm();
					sRPTSql = "update loan_balance set cterm = ? where putoutno=?";
					PreparedStatement ps = Sqlca.conn.prepareStatement(sRPTSql);
					try {
						ps.setString(1, String.valueOf(iBCTerm));
						ps.setString(2, sLoanSerialNo);
						ps.executeUpdate();
					} finally {
						ps.close();
					}
					Sqlca.conn.commit();
				}
				sLInfo = "处理成功！";
			}	
			else {
				// Any other flag value changes nothing and only returns this message.
				sLInfo = "传入类型出错！";
			}

		}catch(Exception ez){
			sLInfo = "处理失败！";
			ez.printStackTrace();
			Sqlca.conn.rollback();
		}
		return sLInfo;
	}
}
