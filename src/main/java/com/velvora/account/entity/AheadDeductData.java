/*
 * Queues deletes of Ahead_Deduct_Data rows by change serial number. OpenDeleteSql must run first
 * to prepare the statement; DeleteSql then adds one row per call, executeBatch runs them, and
 * close releases the statement.
 */
package com.velvora.account.entity;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class AheadDeductData {
	private String SqlDelete;
	private PreparedStatement psDelete = null;
	//删除提前代扣信息
	public void OpenDeleteSql(Connection atConn)throws Exception{
		SqlDelete = "Delete From Ahead_Deduct_Data Where ChangeSerialNo = ?";
		psDelete = atConn.prepareStatement(SqlDelete);
	}
	public void DeleteSql(String ChangeSerialNo)throws Exception{
		psDelete.setString(1,ChangeSerialNo);
		psDelete.addBatch();
	}
	public void executeBatch()throws Exception {
		if(psDelete != null) psDelete.executeBatch();
	}
	public void close()throws Exception {
		if(psDelete != null) psDelete.close();
	}
}
