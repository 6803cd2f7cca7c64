/*
 * Confirms that every unposted bill (billstatus '0') of a loan has a BillNo equal to its ObjectNo.
 * It returns "OK" when all do, including when there are none, and "No" at the first bill that does
 * not.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验未入账的账单是否都属于当前借据本身（BillNo与ObjectNo一致）
 */
public class CheckNotInAccountAll extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sBillNo = "" ,sObjNo = "" ;
		String result ="OK";
		PreparedStatement ps = Sqlca.conn.prepareStatement("SELECT * FROM loan_bill WHERE ObjectNo =? AND billstatus = '0'");
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){

			sBillNo = rs.getString("BillNo");
			sObjNo =  rs.getString("ObjectNo");
            System.out.println(sObjNo+"============="+sBillNo);
			if(!sBillNo.equals(sObjNo)){
				result ="No";
				break;
			}
	    }
		rs.close();
		ps.close();
		return result;
	}

}
