/*
 * Loads one GUARANTY_INFO row, chosen by the GuarantyID attribute, into a script object and
 * returns it in a value pool under Collateral. Each column becomes an attribute named by its
 * upper-cased column name and holding the column's string value.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

public class InitMemoryTest extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyID = (String)this.getAttribute("GuarantyID");
		ASValuePool memory = new ASValuePool();
		ScriptObject collateral = new ScriptObject();
		//用getASResultSet的方式直接取它的全部字段
		
		//以绑定参数方式传入GuarantyID
		String sSql = "select * from GUARANTY_INFO where GuarantyID=:GuarantyID";
		ASResultSet rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("GuarantyID", sGuarantyID));
		
	    // Only the first matching row is read; with no match, Collateral is still returned but
	    // holds no attributes.
	    if (rs.next()) 
	      for (int i = 1; i < rs.getColumnCount() + 1; i++) {
	        String sColumnName = rs.getColumnName(i);
	        String sColumnValue = rs.getString(i);
	        sColumnName = sColumnName.toUpperCase();
	        collateral.setAttribute(sColumnName, sColumnValue);
	      }
	    rs.getStatement().close();
		memory.setAttribute("Collateral", collateral);
		return memory;
	}
}
