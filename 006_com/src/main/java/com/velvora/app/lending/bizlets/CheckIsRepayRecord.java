/*
 * Decides whether an asset has repayments booked within a date window. It walks the loan bill rows
 * linked to the asset. For each row whose repaid principal, interest and penalty are not all zero,
 * it looks for a back bill for the related loan with status '1', a type other than '70', and an
 * accounting date between ApplyDate and AccountDate. The first such bill returns "No"; otherwise
 * the result is "success".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检测该资产是否有还款还息记录
 */
public class CheckIsRepayRecord extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sAssetSerialNo = (String) this.getAttribute("ObjectNo");
		String sApplyDate = (String) this.getAttribute("ApplyDate");
		String sAccountDate = (String) this.getAttribute("AccountDate");
		String sAssetStatus = "";//资产状态
		double dRepayCorp = 0.00d;//还本
		double dRepayInte = 0.00d;//还息
		double dRepayFine = 0.00d;//还罚息
		String lastRepayDate = "";
		//查询是否有合同还息或还罚息的记录
		String sRelativeLoanSQL = "select * from Asset_loan_bill where  RELATIVEASSETNO=?";
		PreparedStatement loanPs = Sqlca.conn.prepareStatement(sRelativeLoanSQL);
		loanPs.setString(1, sAssetSerialNo);
		ResultSet ars = loanPs.executeQuery();
		while(ars.next()){
			String relativeLoanNo = ars.getString("RELATIVELOANNO");
			dRepayCorp = ars.getDouble("REPAYCORP");
			dRepayInte = ars.getDouble("REPAYINTE");
			dRepayFine = ars.getDouble("REPAYFINE");
			//判断各个相对的还款数据是否为0
			if((dRepayCorp+dRepayInte+dRepayFine)!=0){
				String lastRepaySQL="SELECT * FROM loan_balance lb,back_bill bb"
									+ " WHERE bb.putoutno = lb.putoutno"
									+ " AND lb.putoutno = ?"
									+ " AND bb.accdate >=?"
									+ " AND bb.accdate <=?"
									+ " AND bb.billtype NOT IN('70')"
									+ " AND bb.billstatus = '1'";
				PreparedStatement repayPs = Sqlca.conn.prepareStatement(lastRepaySQL);
				repayPs.setString(1, relativeLoanNo);
				repayPs.setString(2, sApplyDate);
				repayPs.setString(3, sAccountDate);
				ResultSet repayRs = repayPs.executeQuery();
				// One matching bill is enough, so the remaining loan rows are not examined; all
				// three open resources are closed before the early return.
				if(repayRs.next()){
					sAssetStatus = "No";
					repayRs.getStatement().close();
					ars.close();
					loanPs.close();
					return sAssetStatus;
				}
				repayRs.getStatement().close();
			}
		}
		ars.close();
		loanPs.close();
		// Reached when the asset has no linked rows, every row sums to zero, or no row has a
		// qualifying bill in the window.
		sAssetStatus = "success";
		return sAssetStatus;
	}
}
