/*
 * Sends an ESB SMS about a loan change application to the approve phone stored on that change
 * request, naming the customer. The template is chosen by bill kind. run returns "1" unless an
 * exception escapes before the try block.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SendPhoneMessage11 extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String CustomerID = (String)this.getAttribute("CustomerID");
		String BillKind = (String)this.getAttribute("BillKind");
		String ChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");
		
		String templateNo = "";
		// BillKind "10" picks YH_DK130716002; every other value picks YH_DK130716001. A null
		// BillKind throws here, outside the try, and leaves run.
		if(BillKind.equals("10")) templateNo = "YH_DK130716002";else templateNo = "YH_DK130716001";
		
		try{
			String sCustomerName = "";
			String sApprovePhone = "";
			// Customer name via the database function getcustomername; the phone comes from
			// loan_changeapply keyed by ChangeSerialNo.
			sCustomerName = DataConvert.toString(queryString(Sqlca, "SELECT getcustomername(customerid) FROM Customer_Info WHERE customerid = ? ", CustomerID));//客户名称
			sApprovePhone = DataConvert.toString(queryString(Sqlca, "SELECT approvephone FROM loan_changeapply where  ChangeSerialNo = ? ", ChangeSerialNo));//联系人电话。
			System.out.println("========给客户"+sCustomerName+","+sApprovePhone+"发送短信,模板号："+templateNo);
			
			ESBInstance esb = new ESBInstance();
			HashMap map = new HashMap();
			map.put("name", sCustomerName);
			// The only template parameter is "name"; the phone is the recipient.
			esb.signalMessage("1", "amdin", sApprovePhone, "", "", templateNo, map);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "1";		
	}

	/**
	 * Returns column 1 of the first row or null, closing result set and statement even when the
	 * query fails.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws SQLException {
		PreparedStatement stmt = Sqlca.conn.prepareStatement(sql);
		try {
			stmt.setString(1, param);
			ResultSet res = stmt.executeQuery();
			try {
				return res.next() ? res.getString(1) : null;
			} finally {
				res.close();
			}
		} finally {
			stmt.close();
		}
	}
}
