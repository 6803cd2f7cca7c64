/*
 * Reports whether a putout_account record exists for a given pair of keys, returning "yes" or
 * "no".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 该类用于判断放款记录是否存在
 * */
public class IsPutoutInfoInsert extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception {
    	//定义变量
    	String sql = "";
		/**
		 * 获取参数
		 * */
		String objectType = (String)this.getAttribute("ObjectNo");
		String objectNo = (String)this.getAttribute("RelativeSerialNo");
		if(objectType == null) objectType="";
		if(objectNo == null) objectNo="";
		
		//默认为no  放款记录不存在
		String sResult = "no";
		// The ObjectNo attribute is bound to the ObjectNo column and RelativeSerialNo to
		// RelativeSerialNo; missing attributes match as empty strings, and one matching row is
		// enough for "yes".
		sql="select * from putout_account where ObjectNo=? and RelativeSerialNo=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, objectType);
		ps.setString(2, objectNo);
		ResultSet rs = ps.executeQuery();
        if(rs.next())
        {
            sResult = "yes";
        }
        rs.close();
        ps.close();
        return sResult;
    }
    
}
