/*
 * Sets TEMPSAVEFLAG on a loan bill. When an AssetInfo row exists in putout_account for the bill,
 * the bill's PAYBALANCE and ACTBALANCE are also both set to that row's SUM. The method returns
 * "true" on normal completion.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateSaveFlag2 extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		 String billNo = (String) this.getAttribute("BillNo");
		 if(billNo == null)
			 billNo = "";
		 Double sumPrincipalNumber = (double) 0;
		 ResultSet rs = null;
		 String result = "true";
		 String sSql = "select * from putout_account where ObjectNo=? and RelativeSerialNo='AssetInfo'";
		 PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		 ps.setString(1, billNo);
		 rs = ps.executeQuery();
		 // Only the first matching putout_account row is read. With no row, the balances are left
		 // as they are.
		 if(rs.next()){
			 sumPrincipalNumber = rs.getDouble("SUM");
			 try (PreparedStatement ups = Sqlca.conn.prepareStatement("update loan_bill set TEMPSAVEFLAG='1',PAYBALANCE=?,ACTBALANCE=? where billno = ?")) {
				 ups.setDouble(1, sumPrincipalNumber);
				 ups.setDouble(2, sumPrincipalNumber);
				 ups.setString(3, billNo);
				 ups.executeUpdate();
			 }
		 }
		 else{
			 try (PreparedStatement ups = Sqlca.conn.prepareStatement("update loan_bill set TEMPSAVEFLAG='1' where billno = ?")) {
				 ups.setString(1, billNo);
				 ups.executeUpdate();
			 }
		 }
		 // The update statements close through try-with-resources, but the query statement is
		 // closed here through its result set.
		 rs.getStatement().close();
		return result;
	}
	
}
