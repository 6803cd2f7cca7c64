/*
 * Joins the itemattribute of every PolicyConfig code row in itemno order, putting "@" before each
 * one. Example: values A and B give "@A@B", no rows give "", and a null attribute appears as
 * "null".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述：获取PolicyConfig配置项，以@拼接返回
 */
public class GetPolicyConfig extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String returnValue="";
		
		ASResultSet rs = null; 
        //从代码表中获取
        String sql="select itemattribute  from code_library   where  codeno='PolicyConfig'  order by itemno";
        rs = Sqlca.getResultSet(sql); 
        while(rs.next()) {
        	String type = rs.getString("itemattribute");        	
        	returnValue +="@"+type;
        }
        rs.close();
        System.out.println("==============="+returnValue);
		return returnValue;
	}
}
