/*
 * Totals the principal, interest and fees returned for a loan (PutoutNo) in Loan_CancelReturn and
 * writes the three totals onto its Loan_Cancel row. It returns "true" once the update has run.
 * getNumber is a separate helper that cuts a number to a given count of decimals.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CalCancelBalance extends Bizlet {
	/**
	 * true : 校验通过!false : 校验失败!
	 */
	public Object run(Transaction Sqlca) throws Exception {
		// 定义返回类型
			String result="false";
		//参数获取
		String sPutOutNo = (String)this.getAttribute("PutoutNo");
		String sSerialNo = (String)this.getAttribute("SerialNo");
		if(sPutOutNo==null) sPutOutNo="";
		if(sSerialNo==null) sSerialNo="";
		
		String sSql = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		double dReturnSum = 0;
		double dReturnInte = 0;
		double dReturnFee = 0;
		
		//--更新资金抵消信息
		sSql = " select nvl(sum(ReturnSum),0) as ReturnSum, nvl(sum(ReturnInte),0) as ReturnInte, nvl(sum(ReturnFee),0) as ReturnFee"+
			   " from Loan_CancelReturn where PutoutNo=?";
		// nvl inside the aggregates makes a PutoutNo with no return rows yield 0 for all three
		// totals.
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			dReturnSum = rs.getDouble("ReturnSum");
			dReturnInte = rs.getDouble("ReturnInte");
			dReturnFee = rs.getDouble("ReturnFee");
		}
		rs.close();
		ps.close();
		// The totals are spliced into the SQL as quoted text by Double.toString, so 1234.5 is
		// written as '1234.5'. Only PutoutNo is a bound parameter.
		sSql = " update Loan_Cancel  set RepaySum = '"+dReturnSum+"',"+
			   " RepayInte = '"+dReturnInte+"',"+
			   " RepayFee = '"+dReturnFee+"'"+
			   " where PutoutNo=?";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sPutOutNo);
		ps.executeUpdate();
		ps.close();
		
		// Any SQL failure throws before this line, so the method never returns "false".
		result="true";
		return result;
	}
	
	/**
	 * 返回格式化后的扩大运算结果
	 * 
	 * @param number
	 *            需要格式化的数值
	 * @param length
	 *            格式化格式 0,不显示小数;digit 数值所有的的位数;[1-digit] 显示小数点后指定位数
	 */
	private String getNumber(double number, int length) {
		String expString = "";

		NumberFormat format = new DecimalFormat("######.0000000000000000000#");
		if (format instanceof DecimalFormat) {
			((DecimalFormat) format).setDecimalSeparatorAlwaysShown(true);
			expString = format.format(number);
		}

		// 获取整数部分
		String intString = expString.substring(0, expString.indexOf("."));

		// 获取小数部分
		String pointString = expString
				.substring(expString.indexOf(".") + 1);

		// 根据参数判断要显示的数值结果
		if (length == 0) {
			// Decimals are cut, not rounded, so 3.14159 with length 2 gives "3.14". The integer
			// pattern is all '#', so a value below 1 such as 0.5 has an empty integer part and
			// length 0 returns "".
			return intString;
		} else if (length >= pointString.length()) {
			return expString;
		} else {
			return intString + "." + pointString.substring(0, length);
		}
	}
}
