/*
 * Reports whether a loan bill has been reversed: "Yes" when loan_bill has a row with the given
 * BillNo and billstatus '1', otherwise "OK". The statement is closed through its result set in
 * both branches.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckInAccountAll extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{

		String sBillNo = (String)this.getAttribute("BillNo");
		
    	//判断借据是否已经被红冲调，
    	String sql2 = "SELECT * FROM loan_bill WHERE BillNo =? AND billstatus = '1'";
    	PreparedStatement ps2 = Sqlca.getConnection().prepareStatement(sql2);
    	ps2.setString(1, sBillNo);
    	ResultSet rs2 = ps2.executeQuery();
		if(rs2.next()){
			rs2.getStatement().close();
			return "Yes";//已被红冲
		}else{
			rs2.getStatement().close();
			return "OK";//没有被红冲
		}
	}

}
