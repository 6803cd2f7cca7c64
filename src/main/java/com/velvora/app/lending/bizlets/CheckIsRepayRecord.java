/*
 * Goes through each loan bill linked to the asset in Asset_loan_bill and skips those whose repaid
 * principal, interest and penalty total zero. For each remaining bill it looks for a back_bill row
 * of its loan with status '1', a bill type other than 70, and an account date between ApplyDate
 * and AccountDate. The first such row returns "No"; if no bill has one, the result is "success".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 由资产流水号(ObjectNo)、转让日期(ApplyDate)、申请日期(AccountDate)，
 * 查询是否在此时间内发生还款，如果有发生返回：No，没有返回：success。
 */
public class CheckIsRepayRecord extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception{
    	String sObjectNo = (String)this.getAttribute("ObjectNo");
    	String sApplyDate = (String)this.getAttribute("ApplyDate");
    	String sAccountDate = (String)this.getAttribute("AccountDate");
    	
    	String putoutNo = "";
    	double sREPAYCORP = 0.0, sREPAYINTE = 0.0, sREPAYFINE = 0.0;
    	
		String sql = "";
		String sql2 = "";
		sql = "select * from Asset_loan_bill where  RELATIVEASSETNO=?";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		ps.setString(1, sObjectNo);
		ResultSet  rs = ps.executeQuery();
		while(rs.next()){
			putoutNo = rs.getString("RELATIVELOANNO");
			sREPAYCORP = rs.getDouble("REPAYCORP");//本金
			sREPAYINTE = rs.getDouble("REPAYINTE");//利息
			sREPAYFINE = rs.getDouble("REPAYFINE");//罚息
			
			double sum = sREPAYCORP + sREPAYINTE + sREPAYFINE;
			// Bills with all three amounts at zero, 0 + 0 + 0, are skipped without a repayment
			// query.
			if(sum != 0){
				sql2 = "SELECT * FROM loan_balance lb,back_bill bb WHERE bb.putoutno = lb.putoutno AND lb.putoutno = ?"
		    			+" AND bb.accdate >=?"+" AND bb.accdate <=?"+" AND bb.billtype NOT IN('70')"
		    			+" AND bb.billstatus = '1'";
		    	PreparedStatement ps2 = Sqlca.getConnection().prepareStatement(sql2);
		    	ps2.setString(1, putoutNo);
		    	// Both date bounds are inclusive.
		    	ps2.setString(2, sApplyDate);
		    	ps2.setString(3, sAccountDate);
		    	ResultSet rs2 = ps2.executeQuery();
				// Closes the inner statement and the outer result set and statement before
				// returning early.
				if(rs2.next()){
					rs2.getStatement().close();
					rs.close();
					ps.close();
					return "No";//当前期间发生了还款
				}else{
					rs2.getStatement().close();
				}
				
			}
		}
		rs.close();
		ps.close();
		return "success";
    }
}
