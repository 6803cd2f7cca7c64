/*
 * Marks the loan_bill row named by the BillNo attribute as temporarily saved. If putout_account
 * has a row with that ObjectNo and RelativeSerialNo 'AssetInfo', its SUM also becomes both
 * PAYBALANCE and ACTBALANCE. Otherwise only TEMPSAVEFLAG is set to '1'. Returns "true" unless an
 * exception is thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 更新暂存标志
 */
public class UpdateSaveFlag2 extends Bizlet
{

	public Object run(Transaction Sqlca)  throws Exception
	{
		String sObjectNo = (String)this.getAttribute("BillNo");
		if(sObjectNo==null) sObjectNo = "";
		
		Double sum = 0.0;
		//判断出帐帐户对象是否存在记录
		PreparedStatement ps = Sqlca.getConnection().prepareStatement("select * from putout_account where ObjectNo=? and RelativeSerialNo='AssetInfo'");
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			// Only the first matching account row is read. getDouble yields 0 for a SQL NULL, so a
			// null SUM writes 0 to both balances.
			sum = rs.getDouble("SUM");
			PreparedStatement pu = Sqlca.getConnection().prepareStatement("update loan_bill set TEMPSAVEFLAG='1',PAYBALANCE=?,ACTBALANCE=? where billno = ?");
			try {
				pu.setDouble(1, sum);
				pu.setDouble(2, sum);
				pu.setString(3, sObjectNo);
				pu.executeUpdate();
			} finally {
				pu.close();
			}
		}
		else
		{
			PreparedStatement pu = Sqlca.getConnection().prepareStatement("update loan_bill set TEMPSAVEFLAG='1' where billno = ?");
			try {
				pu.setString(1, sObjectNo);
				pu.executeUpdate();
			} finally {
				pu.close();
			}
		}
		// The query's result set and statement stay open while the update on the same connection
		// runs, and are closed only afterwards.
		rs.close();
		ps.close();
		//1.不存在，直接更新暂存标志为‘1’
		//2.存在，更新暂存标志为‘1’，并且更新实付金额和实际金额
		
		return "true";
	}

}
