/*
 * Counts other NewLoanPrice rows with the same customer type, house-loan flag and area whose
 * amount range collides with the given one, leaving out the row whose serial number is SerialNo,
 * and returns that count as a string for the caller to judge.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class NewCustomerCheck extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sCustomerTypeNo=(String) this.getAttribute("CustomerTypeNo");
		String sIsHouseLoan=(String) this.getAttribute("IsHouseLoan");
		String sMoneyLeast=(String) this.getAttribute("MoneyLeast");
		String sMoneyMost=(String) this.getAttribute("MoneyMost");
		String sSerialNo=(String) this.getAttribute("SerialNo");
		String sArea = (String) this.getAttribute("sArea");
		
		if(sCustomerTypeNo==null){
			sCustomerTypeNo="";
		}
		if(sIsHouseLoan==null){
			sIsHouseLoan="";
		}
		if(sMoneyLeast==null){
			sMoneyLeast="";
		}
		if(sMoneyMost==null){
			sMoneyMost="";
		}
		//统计同一客户类型、地区下金额区间重叠的其他记录数
		String count = "";
		// A stored row matches when its lower bound falls in [MoneyLeast, MoneyMost), or when
		// MoneyLeast lies strictly between its lower and upper bounds; for example, a stored
		// 100–500 with a given 300 hits the second branch.
		String sql1=" select count(*) as iCount From NewLoanPrice nc where nc.customerTypeSerialNo =? and nc.ishouseloan=? " +
				" and ((?<=nc.moneyleast and ?>nc.moneyleast) " +
				" or (? >nc.moneyleast and ?<nc.moneymost))" +
				" and nc.area=? " +//地区
				"and nc.serialno<>?";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql1);
		try{
			ps.setString(1, sCustomerTypeNo);
			ps.setString(2, sIsHouseLoan);
			ps.setString(3, sMoneyLeast);
			ps.setString(4, sMoneyMost);
			ps.setString(5, sMoneyLeast);
			ps.setString(6, sMoneyLeast);
			ps.setString(7, sArea);
			ps.setString(8, sSerialNo);
			ResultSet rsSql = ps.executeQuery();
			while(rsSql.next()){
				// count(*) yields one row, so count holds that value; it stays "" only if no row
				// comes back.
				count=rsSql.getString("iCount");
			}
			rsSql.close();
		}finally{
			ps.close();
		}
		return count;
	}

}
