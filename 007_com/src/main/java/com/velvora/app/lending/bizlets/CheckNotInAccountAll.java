/*
 * Checks an object's bills with billstatus '0'. It returns "OK" when there are none or when each
 * bill's BillNo equals its ObjectNo, and returns "No" as soon as a bill with a different BillNo is
 * found.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckNotInAccountAll extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sBillNo="";
		String sAssetNo="";
		
		ResultSet rs = null;
		String sql = "SELECT * FROM loan_bill WHERE ObjectNo =? AND billstatus = '0'";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		ps.setString(1, sObjectNo);
		rs = ps.executeQuery();
		while(rs.next())
		{
				sBillNo=rs.getString("BillNo");
				sAssetNo=rs.getString("ObjectNo");
				
				System.out.println(sAssetNo+"============="+sBillNo);
				
				// A bill whose number matches the object number is skipped; any other open bill
				// ends the scan after the cursor is closed.
				if(sBillNo.equals(sAssetNo))
				{				
					continue;
				}
				else
				{
					rs.close();
					ps.close();
					return "No";
				}
		}
		rs.close();
		ps.close();
		return "OK";
	}

}
