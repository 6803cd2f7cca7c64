/*
 * Empties table_name_interim, the table RepaymentBalanceNumB uses to remember what it has already
 * reported, so the next export writes full totals again. runOTC reads the deduction date only for
 * logging, then calls exportResultSet to run the truncate.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.are.sql.Transaction;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RepaymentBalanceNumDel extends TimerOTC {
	private String deductDate;
	@Override
	public String runOTC(String taskID, String args) throws Exception {

		//连接数据库
		DataBase db = new DataBase();
		Connection conn = db.getConnection();
		Transaction Sqlca = new Transaction(conn);
		Statement stmtStatement = Sqlca.conn.createStatement();
		String sql="select curdeductdate from ploan_setup";	
		ResultSet resultSet = stmtStatement.executeQuery(sql);
		if(resultSet.next()){
			deductDate = resultSet.getString(1).trim();
		}
		resultSet.close();
		stmtStatement.close();
		System.out.println("。。。清空临时表开始！..."+deductDate);
		exportResultSet(Sqlca);//清空临时表
		System.out.println("。。。清空临时表结束！...");
		Sqlca.conn = null;
		db.close();
		return "";
	}
	public void exportResultSet(Transaction Sqlca) throws SQLException, UnsupportedEncodingException, FileNotFoundException {
		
		String deleteSql = "truncate table table_name_interim";
		PreparedStatement dlPs = null;
		try {
			dlPs = Sqlca.conn
					.prepareStatement(deleteSql);
			dlPs.execute();
			dlPs.close();
		} catch (Exception e) {
			System.out.println("***清空临时表异常***");
		}
	}
	
}
