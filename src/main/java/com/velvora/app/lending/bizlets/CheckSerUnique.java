/*
 * Reports whether a customer with the given SerNum exists in Customer_Info, returning "you" when a
 * CustomerID is found and "meiyou" otherwise. A null SerNum is queried as an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckSerUnique extends Bizlet { 


	public Object run(Transaction Sqlca) throws Exception {
		//将PARAMETER中的参数转换为变量
		
		String sSerNum = (String) getAttribute("SerNum");

		if(sSerNum==null) sSerNum="";
		

		//定义变量
		String sCustomerID="";


	    String sql = "select CustomerID from Customer_Info where SerNum=?";
	    PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
	    ps.setString(1, sSerNum);
	    ResultSet rs = ps.executeQuery(); 
	
	    // The loop keeps the last row's CustomerID, reading null as empty, so only that row
	    // decides the answer.
	    while(rs.next()){
	        sCustomerID =  (rs.getString("CustomerID") == null)?"":rs.getString("CustomerID");
	    }
	    rs.close();
	    ps.close();
	    if(sCustomerID.equals("")){
	    	return "meiyou";
	    }else{
	    	return "you";
	    }

		

	}
}
