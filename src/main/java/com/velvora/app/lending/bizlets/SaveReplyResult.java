/*
 * Records a reply on a User_Note row through a separate connection from ConnectionUtil rather than
 * the passed transaction, and returns "true" once that update commits.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 保存预申请回复结果
 *
 */
public class SaveReplyResult extends Bizlet {

    public Object run(Transaction Sqlca) throws Exception {
    	
    	String sSerialNO = (String) this.getAttribute("SerialNO");//流水号
        String sResult = (String) this.getAttribute("Result");//回复结果
        String sUserID = (String) this.getAttribute("UserID");//用户ID
        // Missing attributes become empty strings before binding.
        if(sSerialNO == null) sSerialNO = "";
        if(sResult == null) sResult = "";
        if(sUserID == null) sUserID = "";
        
        String sql = "";
    	sql = "update User_Note set Result=?,Handler=?,HandleTime=? where SerialNO=?";
    	Connection p2pConn = null;
    	PreparedStatement ps = null;
		try 
		{
			p2pConn = ConnectionUtil.getInstance().getP2PConnection();
			ps=p2pConn.prepareStatement(sql);
			ps.setString(1, sResult);//回复结果
			ps.setString(2, sUserID);//回复人员
			ps.setString(3, StringFunction.getTodayNow());//当前时间
			ps.setString(4, sSerialNO);//流水号
			ps.executeUpdate();
			
			p2pConn.commit();
		}
	
		catch(Exception e)
		{
			// On failure the update is rolled back and the exception is rethrown, so run returns
			// nothing. On both paths finally closes the statement and then the connection.
			if (p2pConn != null)
				p2pConn.rollback();
			throw e;
		}
		finally
		{
			if (ps != null)
		    	ps.close();
			if (p2pConn != null)
				p2pConn.close();
		}
	    return "true";
    }
}
