/*
 * Counts how many records in the business system refer to one customer and returns the total as a
 * string. Five count queries cover applications, contracts, applicants, customer relations and
 * guarantor contracts; each runs through queryCount and the results are summed. For example, 2
 * applications and 1 contract give "3". An exception from any query makes the result "error".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验客户在业务系统中是否有业务关联，返回关联记录数
 */
public class CheckIsAvailability extends Bizlet
{
    public Object run(Transaction Sqlca){
    	try{
	        // 获取变量
	        String sCustomerID = (String)this.getAttribute("CustomerID");
	        // A missing ID is queried as the empty string instead of null.
	        if(sCustomerID == null) sCustomerID = "";
	        int sCount = 0;
	        
	        String sSql1 = " select count(*) as sCount from BUSINESS_APPLY where CustomerID = ? ";
	        sCount += queryCount(Sqlca, sSql1, sCustomerID);
	        
	        String sSql2 = " select count(*) as sCount from BUSINESS_CONTRACT where CustomerID = ? ";
	        sCount += queryCount(Sqlca, sSql2, sCustomerID);
	        
	        String sSql3 = " select count(*) as sCount from BUSINESS_APPLICANT where ApplicantID = ? ";
	        sCount += queryCount(Sqlca, sSql3, sCustomerID);
	        
	        String sSql4 = " select count(*) as sCount from CUSTOMER_RELATIVE where RelativeID = ? ";
	        sCount += queryCount(Sqlca, sSql4, sCustomerID);
	        
	        String sSql5 = " select count(*) as sCount from GUARANTY_CONTRACT where GuarantorID = ? ";
	        sCount += queryCount(Sqlca, sSql5, sCustomerID);
	        
	        return String.valueOf(sCount);
    	}catch(Exception e){
    		return "error";
    	}        

    }

    /**
     * Reads the column aliased sCount from the first row, or 0 if there is none, and closes the
     * statement even when the query fails.
     */
    private static int queryCount(Transaction Sqlca, String sSql, String sParam) throws SQLException
    {
    	PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
    	try {
    		ps.setString(1, sParam);
    		ResultSet rs = ps.executeQuery();
    		return rs.next() ? rs.getInt("sCount") : 0;
    	} finally {
    		ps.close();
    	}
    }
}
