/*
 * Sets State to '0020' on the user_power_role row whose SerialNo equals the sSerialNo attribute.
 * The sUserID attribute does not enter the SQL. Returns "" whether or not a row matched.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 修改表user_power_role的状态为0020
 * 
 */
public class UpdateState extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
		//获得组件参数
		String UserID = DataConvert.toString((String)this.getAttribute("sUserID"));
		String SerialNo = DataConvert.toString((String)this.getAttribute("sSerialNo"));
		//将空值转化为空字符串
		if(UserID == null) UserID = "";
		if(SerialNo == null) SerialNo = "";
		//定义变量
		String sSql = "";
		int rs = 0;
		//更新对应记录的状态
		sSql = 	" update user_power_role set " +
				"State = '0020' " +
				"where  SerialNo = ?";
		//执行语句
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try {
			// A missing serial number binds "" after the null check above.
			pstmt.setString(1, SerialNo);
			// The finally block closes the statement even if the update throws. The caller
			// receives "" whatever the row count.
			rs = pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
		return "";
	}

}
