/*
 * Looks up a customer in Black_Info by name, certificate type and certificate ID, all three of
 * which must match. It returns "you" when a CustomerID is found and "meiyou" otherwise, with null
 * inputs queried as empty strings.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckUniqueInfo extends Bizlet { 
	public Object run(Transaction Sqlca) throws Exception {
		//将PARAMETER中的参数转换为变量
		
		String sCustomerName = (String) getAttribute("CustomerName");
		String sCertType = (String) getAttribute("CertType");
		String sCertID = (String) getAttribute("CertID");

		if(sCustomerName==null) sCustomerName="";
		if(sCertType==null) sCertType="";
		if(sCertID==null) sCertID="";
		

		//定义变量
		PreparedStatement ps = null ; 
		ResultSet rs = null; 
		Connection conn = null;
		String sCustomerID="";


	    String sql = "select CustomerID from Black_Info where CustomerName=? and CertType=? and CertID=?";

	    try{	    
	    	conn = Sqlca.getConnection();
	    	ps = conn.prepareStatement(sql);
		    ps.setString(1, sCustomerName);
		    ps.setString(2, sCertType);
		    ps.setString(3, sCertID);
		    rs = ps.executeQuery(); 
		    // Each row overwrites sCustomerID, so the last one decides; a null CustomerID is
		    // treated as not found below.
		    while(rs.next()){
		        sCustomerID =  rs.getString("CustomerID");
		    }
	    } catch (Exception e) {  
			e.printStackTrace();
			throw e;
	     }
		finally{
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
	    
	    if(sCustomerID ==null || sCustomerID.equals("")){
	    	return "meiyou";
	    }else{
	    	return "you";
	    }

		

	}
}
