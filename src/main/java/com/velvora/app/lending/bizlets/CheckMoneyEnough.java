/*
 * Checks whether a given amount covers what is owed on a loan now: the normal balance, unpaid
 * amounts on schedule rows due by the business date, current interest and the XYDFee charge. It
 * returns "Pass" when the amount is at least that total and "noPass" otherwise.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验额度是否充足
 * 
 * PutOutNo='" + PutOutNo + "'&Money='" + Money + "'"
 *
 */

public class CheckMoneyEnough extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sPutOutNo = (String) this.getAttribute("PutOutNo");// 贷款发放流水号
		// A missing or non-numeric Money attribute throws here.
		double dMoney =Double.parseDouble((String) this.getAttribute("Money"));// 校验金额  额度占用
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		if(sPutOutNo == null) sPutOutNo = "";
		//判断金额是否超过额度余额
		String sSql1 = " select sum(PayOverDueCorp-ActualOverdueCorp+PayInte-ActualInte+PayInnerInte-ActualInnerInte+PayoutInte-  "+
                        "ActualOutInte+PayInnerInteFine-ActualInnerInteFine+PayOutInteFine-ActualOutInteFine) as payAllBalance "+
                        " from LoanBack_Status where PutoutNo = ?  and PayOffFlag='0' and Paydate <= '"+SystemConfig.getBusinessDate()+"' ";
		//查询借据正常余额
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(sPutOutNo, Sqlca.conn);
		double nLoanBlance = lb.getNormalBalance();//正常余额
		double intereset = 0;
		// Loan status "0" uses the period interest; any other status computes interest on the
		// normal balance up to the business date, rounded to two decimals.
		if("0".equals(lb.getLoanStatus())){
			intereset = lb.getPeriodInte();
		}else{
			intereset = NumberTools.round(CalInterest.getInterest(lb, "0", nLoanBlance, businessDate), 2);
		}
        PreparedStatement ps = Sqlca.conn.prepareStatement(sSql1);
        ps.setString(1, sPutOutNo);
        ResultSet rs = ps.executeQuery();
        // A SUM over no rows gives NULL, which getDouble reads as 0.
        double nInter = rs.next() ? rs.getDouble(1) : 0;
        ps.close();
		// Equal amounts pass: a total of 1060 against Money 1060 gives "Pass", and against 1059.99
		// gives "noPass".
		if(nLoanBlance+nInter+intereset+lb.getXYDFee()>dMoney){
			return "noPass";
		}else{
			return "Pass";
		}

	}
	
}
