/*
 * Loads the GUARANTY_INFO row for the GuarantyID attribute into a ScriptObject keyed by
 * upper-cased column names and returns it under "Collateral" in a value pool; if no row matches,
 * an empty Collateral object is still stored.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

/**
 * 测试内存重写初始化功能
 **/
public class InitMemoryTest extends Bizlet{ 
    public Object run(Transaction Sqlca) throws Exception 
	{
    	String guarantyID = (String)this.getAttribute("GuarantyID");
    	ASValuePool asvp = new ASValuePool();
    	
    	ScriptObject collateral = new ScriptObject();
		
		//---------------------获取担保物信息（GUARANTY_INFO）---------------------------
		ASResultSet rs = Sqlca.getASResultSet("select * from GUARANTY_INFO where GuarantyID='"+(guarantyID == null ? null : guarantyID.replace("'", "''"))+"'");
		if (rs.next()){
			// Result set columns are 1-based, so the loop runs from 1 through getColumnCount
			// inclusive; only the first matching row is copied.
			for (int i=1; i< rs.getColumnCount()+1; i++ ){
				String fieldName = rs.getColumnName(i);
				String fieldValue = rs.getString(i);
				collateral.setAttribute(fieldName.toUpperCase(), fieldValue);
			}
		}
		// Closing the statement releases the result set before the pool is built.
		rs.getStatement().close();
		asvp.setAttribute("Collateral", collateral);
	   	
    	return asvp;
    }
}
