/*
 * Counts other NewLoanPrice settings that have the same customer type, house-loan flag and area
 * and whose amount range overlaps the given MoneyLeast–MoneyMost range. The row with the given
 * SerialNo is excluded, and the count is returned as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 校验贷款信息新增客户类型下是否存在相同设置，若存在，不允许保存
 */
public class NewCustomerCheck extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sCustomerTypeNo = (String) this.getAttribute("CustomerTypeNo");//客户类型号码

		String sIsHouseLoan = (String) this.getAttribute("IsHouseLoan");//是否房贷
		
		String sMoneyLeast = (String) this.getAttribute("MoneyLeast");//最小贷款额度
		String sMoneyMost = (String) this.getAttribute("MoneyMost");//最大贷款额度
		String sSerialNo = (String) this.getAttribute("SerialNo");

		String sArea = (String) this.getAttribute("sArea");//地区
		
		if(sCustomerTypeNo == null) sCustomerTypeNo = "";
		if(sIsHouseLoan == null) sIsHouseLoan = "";
		if(sMoneyLeast == null) sMoneyLeast = "";
		if(sMoneyMost == null) sMoneyMost = "";
		
			String iCount="";
			// Placeholders 3 and 4 are the new minimum and maximum, and 5 and 6 are both the new
			// minimum. With a stored range of 100–500, a new 50–200 matches the first branch
			// (50<=100, 200>100), and a new 300–800 matches the second (300>100, 300<500).
			String sql=" select count(*) as iCount From NewLoanPrice nc "+
			"where nc.customerTypeSerialNo =? "+
			"and nc.ishouseloan=? "+
			"and ((?<=nc.moneyleast and ?>nc.moneyleast) "+
             " or (? >nc.moneyleast and ?<nc.moneymost))"+
			" and nc.area=? "+
			"and nc.serialno<>?";
			
			PreparedStatement ps=Sqlca.conn.prepareStatement(sql);
			ps.setString(1, sCustomerTypeNo);
			ps.setString(2, sIsHouseLoan);
			ps.setString(3, sMoneyLeast);
			ps.setString(4, sMoneyMost);
			ps.setString(5, sMoneyLeast);
			ps.setString(6, sMoneyLeast);
			ps.setString(7, sArea);
			ps.setString(8, sSerialNo);
			ResultSet rs=ps.executeQuery();
			// count(*) yields one row, so the loop runs once and iCount ends as that count. It
			// stays empty only if no row comes back.
			while(rs.next()){
				iCount = rs.getString("iCount");
			}
			rs.close();
			ps.close();
		
		return iCount;
	}
}
