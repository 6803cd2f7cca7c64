/*
 * Reports whether the loan receipt given by the Putoutno attribute has any back_bill row with
 * status '0' and type '21'. It returns the string "true" when the count is above zero and "false"
 * otherwise, including when the query fails. The receipt number is escaped before it is placed
 * into the SQL.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckAheadRefund extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		// *--------------------------获取传入参数值----------------------------*//
		String PutOutNo = DataConvert.toString((String) this.getAttribute("Putoutno"));// 借据编号 
		if (PutOutNo == null) PutOutNo = "";
		
		// 校验的结果
		String sValue = "false";
		ASResultSet rs = null;
		int iSum =  0;
	    try 
	    {	   
	    	   rs = Sqlca.getASResultSet("select count(*) as sum from back_bill bb where bb.putoutno = '"+quoteLiteral(PutOutNo)+"' and bb.billstatus = '0' and bb.billtype = '21'");
		       if(rs.next())
		       {  	
		    	   iSum = rs.getInt("sum");
		       }
			   System.out.println( "**********"+iSum+"**********" );
		       if(iSum > 0)
		       { 
		    	   sValue = "true"; 
		       }	  
		}
	    catch(Exception e)
	    {
	    	// The error is printed and swallowed, so a failed query returns "false" instead of
	    	// raising an exception.
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	if (rs != null)  rs.getStatement().close();
	    }
		return sValue;
	}

	/**
	 * Doubles each single quote so the value stays inside a SQL string literal; for example O'Neil
	 * becomes O''Neil.
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
