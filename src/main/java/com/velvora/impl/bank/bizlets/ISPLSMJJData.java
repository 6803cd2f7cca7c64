/*
 * Returns, as a string, how many distinct OperateOrgID values occur among business_putout rows
 * whose serialno is in the list CalculationTools.getSerialNo builds from the SerialNo attribute.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.CalculationTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class ISPLSMJJData extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {

		//传入的参数：流水号
    	String sSerialNo = (String)this.getAttribute("SerialNo");
    	if(sSerialNo==null) sSerialNo = "";
    	String toapp = "";
    	
    	   String serialno =CalculationTools.getSerialNo(sSerialNo);
        // The text from getSerialNo goes inside IN (...) as is; the outer count counts groups, so
        // three putouts under two org IDs give 2.
        String sql = "select count(*)  from " +
        		" (select count(*),operateorgid from " +
        		" business_putout where " +
        		" serialno in ("+serialno+") group by operateorgid" +
        		")";
        toapp = Sqlca.getString(sql);

        return DataConvert.toString(toapp);
        
    }
}
