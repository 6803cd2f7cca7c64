/*
 * Sends an ESB SMS with template YH_LS130321004 to the sale manager of a CBCreditApply or
 * SWCreditApply application, naming the customer. The phone comes from sale_manager joined on the
 * application's operateuserid, and the name from the database function getCustomername.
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

public class SendPhoneMessage10 extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String ObjectNo = (String)this.getAttribute("ObjectNo");
		String ObjectType = (String)this.getAttribute("ObjectType");
		
		try
		{
		
			// Any other type, or a null type (its exception is caught below), sends nothing.
			if (ObjectType.equals("CBCreditApply") || ObjectType.equals("SWCreditApply"))
			{
				String sSeller = "";
				String sCustomName = "";
				// Inner joins: an application without a matching sale_manager or ind_info row
				// returns nothing.
				String sSQL = "select sm.phone,getCustomername(ii.customerid) as Customername from business_apply ba, sale_manager sm, ind_info ii where ba.customerid = ii.customerid and sm.serialno = ba.operateuserid and ba.serialno = ?";
				PreparedStatement ps = Sqlca.conn.prepareStatement(sSQL);
				ps.setString(1, ObjectNo);
				ResultSet rs = ps.executeQuery();
				
				if (rs.next())
				{
					sSeller = DataConvert.toString(rs.getString(1));
					sCustomName = DataConvert.toString(rs.getString(2));
				}
				rs.close();
				ps.close();
				
				
				
				ESBInstance esb = new ESBInstance();
				HashMap map = new HashMap();
				map.put("name", sCustomName);
				// With no row, the signal still goes out with an empty phone and name.
				esb.signalMessage("1", "amdin", sSeller, "", "", "YH_LS130321004", map);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// "1" is returned regardless of what happened inside the try.
		return "1";		
	}
}
