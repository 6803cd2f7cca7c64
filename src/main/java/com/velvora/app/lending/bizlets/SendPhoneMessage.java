/*
 * For credit applications of type CBCreditApply or SWCreditApply, reads the customer name and the
 * seller's phone from BUSINESS_APPLY and signals ESB template YX_LS09072908 with the name as
 * parameter. Other object types do nothing.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.util.HashMap;
import java.util.Map;

public class SendPhoneMessage extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String ObjectNo = (String)this.getAttribute("ObjectNo");
		String ObjectType = (String)this.getAttribute("ObjectType");
		
		try
		{
		
			// A null ObjectType throws here, inside the try, so it is printed and "1" is still
			// returned.
			if (ObjectType.equals("CBCreditApply") || ObjectType.equals("SWCreditApply"))
			{
				String sSeller = "";
				String sCustomName = "";
				String sSQL = " select CustomerID,CustomerName,getsellerphone(OperateUserID) as Phone from BUSINESS_APPLY where SerialNo = ? ";
				PreparedStatement ps = Sqlca.conn.prepareStatement(sSQL);
				ps.setString(1, ObjectNo);
				ResultSet rs = ps.executeQuery();
				
				if (rs.next())
				{
					sSeller = DataConvert.toString(rs.getString(1));
					sCustomName = DataConvert.toString(rs.getString(2));
					// sSeller ends up holding column 3: the phone that the database function
					// getsellerphone derives from OperateUserID.
					sSeller = DataConvert.toString(rs.getString(3));
				}
				rs.close();
				ps.close();
				
				ESBInstance esb = new ESBInstance();
				HashMap map = new HashMap();
				map.put("name", sCustomName);
				// Sent even when no row was found, in which case phone and name are still "".
				esb.signalMessage("1", "amdin", sSeller, "", "", "YX_LS09072908", map);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns "1" whether the send happened, was skipped, or failed inside the try.
		return "1";		
	}
}
