/*
 * Checks whether a proposed early-repayment date fits the loan schedule stored in loan_balance. It
 * returns "1" when the date fits and "0" when it does not or no loan row exists.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验贷款台账的提前还款日期必须是原还款日
 *
 */
public class CheckTQHKDate extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//自动获取属性，传入出账流水号和提前还款日
		//********************************************************
		String sPutOutNo = (String)this.getAttribute("PutOutNo");
		String sChangeDate = (String)this.getAttribute("ChangeDate");
		String sReturn="0";
		PreparedStatement ps = Sqlca.conn.prepareStatement("select lastintedate,nextpaydate,returnperiod,begindate  From loan_balance where putoutno=? ");
		ps.setString(1, sPutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			String sLastIntDate=rs.getString("lastintedate");
			String sNextPayDate=rs.getString("nextpaydate");
			String sReturnPeriod=rs.getString("returnperiod");
			String sBeginDate=rs.getString("begindate");
			// The rules run in sequence and a later one overrides an earlier one, so a quarterly
			// loan ends at "0" even when the date equals the next pay date. For the two-week
			// period, a date 28 days after the last interest date gives 28 % 14 == 0 and "1".
			if(sChangeDate.equals(sNextPayDate)){//还款日必须等于原还款日
				sReturn= "1";
			}
			if("3".equals(sReturnPeriod))//按季：默认等于原还款日
				sReturn= "0";
			//月，或半年需校验日
			if(("1".equals(sReturnPeriod)||"2".equals(sReturnPeriod))&&sChangeDate.substring(8,10).equals(sBeginDate))
				sReturn= "1";
			//每两周：上次结息日加上两周的倍数，忽略相差的大小月及闰年
			if(("7".equals(sReturnPeriod))&&DateTools.getDays(sLastIntDate, sChangeDate)%14==0)
				sReturn= "1";
		}
		rs.close();
		ps.close();
		return sReturn;
	}
	}
