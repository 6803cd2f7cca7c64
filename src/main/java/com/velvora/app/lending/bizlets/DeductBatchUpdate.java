/*
 * Applies a batch's pending channel changes: each third_channels_alter row with flag 0 and the
 * given batch number is set to flag 1, and its new channel code is copied to the matching
 * business_putout row. There is one commit after the loop, and the number of rows is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class DeductBatchUpdate extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		Sqlca.conn.setAutoCommit(false);
		String batchNo = DataConvert.toString((String)this.getAttribute("BatchNo"));
	
		String putoutno = "";
		String authorizeddebitchannels ="";
		String serialno = "";
		int num = 0;
		ASResultSet rs = null;
		// Only flag 0 rows are read. DeductBatchImport inserts its rows with flag 0 and a batch
		// number, while DeductCheck inserts with flag 1 and no batch number.
		rs = Sqlca.getASResultSet("select putoutno,authorizeddebitchannels,serialno from third_channels_alter where flag='0' and batchno='"+escapeSql(batchNo)+"'");
		PreparedStatement alterStmt = Sqlca.conn.prepareStatement("update third_channels_alter set flag='1' where serialno=?");
		PreparedStatement putoutStmt = Sqlca.conn.prepareStatement("update business_putout set authorizeddebitchannels=? where serialno=?");
		try{
		while(rs.next()){
			putoutno = rs.getString("putoutno");
			serialno = rs.getString("serialno");
			authorizeddebitchannels = rs.getString("authorizeddebitchannels");
			//修改third_channels_alter表
			alterStmt.setString(1, serialno);
			alterStmt.executeUpdate();
			//修改putout表
			putoutStmt.setString(1, authorizeddebitchannels);
			putoutStmt.setString(2, putoutno);
			putoutStmt.executeUpdate();
			num++;
		}
		}finally{
			alterStmt.close();
			putoutStmt.close();
		}
		Sqlca.conn.commit();
		return "成功更新"+num+"条数据";

	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
