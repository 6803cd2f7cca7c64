/*
 * Inserts or updates an entry of code list OtherCustomerColumnType in sort group 990 of
 * Code_Library. Stored item numbers carry a leading zero, so OldItemNo is looked up as 0 followed
 * by its value. When no such row exists, a new item number is allocated and a row is inserted.
 * Otherwise the row's name, in-use flag, description and update stamp are rewritten. The affected
 * row count is returned as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AddOtherCustomerColumnType extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sSql = "";
    	String OldItemNo = (String)this.getAttribute("OldItemNo");
    	String attribute1 = (String)this.getAttribute("attribute1");
    	String IsInUse = (String)this.getAttribute("IsInUse");
    	String ItemDescribe = (String)this.getAttribute("ItemDescribe");
    	String InputOrg = (String)this.getAttribute("InputOrg");
    	String InputUser = (String)this.getAttribute("InputUser");
    	String InputTime = (String)this.getAttribute("InputTime");
    	String UpdateUser = (String)this.getAttribute("UpdateUser");
    	String UpdateTime = (String)this.getAttribute("UpdateTime");
    	
    	
		// Only a count of exactly "0" leads to the insert branch; any other result updates the
		// existing entry.
		String count = Sqlca.getString("select count(1) from code_library where codeno='OtherCustomerColumnType' and sortno='990' and itemno='0"+escapeLiteral(OldItemNo)+"'");
		if ("0".equals(count)) {
			// The next number is the highest numeric itemno plus one, prefixed with 0. For
			// example, with 12 as the maximum the query yields 13 and the new itemno is 013, which
			// to_number still reads as 13 on the next allocation.
			sSql ="select max(to_number(itemno))+1 from code_library where codeno='OtherCustomerColumnType'";
			String itemno = escapeLiteral("0"+Sqlca.getString(sSql));
			// Both timestamps come from sysdate in the fixed YYYY/MM/DD HH24:MI:SS text format.
			sSql = "insert into Code_Library(codeno,itemno,itemname,sortno,isinuse,ItemDescribe,InputOrg,InputUser,InputTime,"
					+ "UpdateUser,UpdateTime) "
					+ "values('OtherCustomerColumnType','"+itemno+"','"+escapeLiteral(attribute1)+"','990','"+escapeLiteral(IsInUse)+"','"+escapeLiteral(ItemDescribe)+"','"+escapeLiteral(InputOrg)+"',"
					+ "'"+escapeLiteral(InputUser)+"',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),'"+escapeLiteral(UpdateUser)+"',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'))";
		}else{
			sSql ="update code_library set itemname='"+escapeLiteral(attribute1)+"',IsInUse='"+escapeLiteral(IsInUse)+"',ItemDescribe='"+escapeLiteral(ItemDescribe)+"',"
					+ "UpdateUser='"+escapeLiteral(UpdateUser)+"',UpdateTime=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') where codeno='OtherCustomerColumnType' and sortno='990' and"
					+ " itemno='0"+escapeLiteral(OldItemNo)+"'";
		}
		int s = Sqlca.executeSQL(sSql);
    	return String.valueOf(s);
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
