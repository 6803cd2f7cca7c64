/*
 * Sets the rate of one xyd_rate_config band and recomputes its execution rate as (rate + remark of
 * the linked customer_column_rate row) * 12. It then reads the stored execution rate back and
 * returns it as a string, or null when no row has that serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 更新客户定级利率,计算并返回执行利率
 *
 */
public class CalculateCustomerRate extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sRelativeSerialNo = (String)getAttribute("RelativeSerialNo");
		String sSerialno = (String)getAttribute("Serialno");
		double sRate = DataConvert.toDouble((String)getAttribute("Rate"));
		String sSql = "";
		
		sSql = "update xyd_rate_config xrc set xrc.excuterate = (? + (select ccr.remark from customer_column_rate ccr " +
				" where ccr.serialno = ?)) * 12,xrc.rate=?" +
				" where xrc.serialno = ?";
		// Example: rate 0.4 and remark 0.5 store (0.4+0.5)*12 = 10.8. If the remark subquery finds
		// no row, the sum is SQL null.
		PreparedStatement psUpdate = Sqlca.getConnection().prepareStatement(sSql);
		psUpdate.setDouble(1, sRate);
		psUpdate.setString(2, sRelativeSerialNo);
		// The rate column is bound as text here, while the formula uses the double value.
		psUpdate.setString(3, String.valueOf(sRate));
		psUpdate.setString(4, sSerialno);
		psUpdate.executeUpdate();
		psUpdate.close();
		
		// Reading the value back returns the execution rate exactly as the database computed and
		// stored it.
		sSql = "select excuterate from xyd_rate_config xrc where xrc.serialno = ?";
		PreparedStatement psSelect = Sqlca.getConnection().prepareStatement(sSql);
		psSelect.setString(1, sSerialno);
		ResultSet rs = psSelect.executeQuery();
		String sExcuteRate = null;
		if(rs.next()) sExcuteRate = rs.getString(1);
		rs.close();
		psSelect.close();
		return sExcuteRate;
	}
}
