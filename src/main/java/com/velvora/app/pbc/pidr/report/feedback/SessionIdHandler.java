/*
 * Stamps one record with a session id across all segment tables of an Inf. createStatement
 * prepares one UPDATE per segment from the shared SQLBuilder, and executeUpdate binds the same key
 * values into each and runs them in order. close releases them. createStatement must come before
 * executeUpdate, and the builder's keyClause must already be built.
 */
package com.velvora.app.pbc.pidr.report.feedback;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionIdHandler {
	private Connection conn = null;
	private SQLBuilder sqlBuilder = null;
	/**
	 * Statements accumulate across createStatement calls; close releases them but leaves them in
	 * the list.
	 */
	private List<PreparedStatement> list = new LinkedList<PreparedStatement>();

	public SessionIdHandler(Connection connnn, SQLBuilder sqlBui){
		this.conn = connnn;
		this.sqlBuilder = sqlBui;
	}
	
	public void createStatement(Inf infs, String fileName) throws SQLException{
		PreparedStatement pstmt = null;
		String sql = null;
		
		try{
			Map inf = infs.getInf();
			Iterator itSgmt = inf.keySet().iterator();
			while(itSgmt.hasNext()){
				Object sgmtName = itSgmt.next();
				Sgmt sgmt = (Sgmt) inf.get(sgmtName);
				// Each statement is added as soon as it is prepared, so close still releases those
				// made before a failure.
				sql = sqlBuilder.getUpdateSQL(sgmt.getTable(), fileName);
				//初始化
				pstmt = conn.prepareStatement(sql);
				//添加到list集合中
				list.add(pstmt);
			}
		}catch (SQLException e){
			ARE.getLog().error("初始化PreparedStatement组出现错误，请查看...", e);
			throw e;
		}
	}
	
	public void executeUpdate() throws SQLException{
		// Uses the builder's keyValues array, which the caller must fill before calling.
		executeUpdate(sqlBuilder.getKeyValues());
	}
	
	public void executeUpdate(String[] keyValues) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			Iterator itPstmt = list.iterator();
			while(itPstmt.hasNext()){
				pstmt = (PreparedStatement) itPstmt.next();
				for(int i = 0; i < keyValues.length; i++){
					// Keys bind from index 1 because getUpdateSQL inlines the session id; a
					// failing update stops the loop after earlier tables were already updated.
					pstmt.setString(i+1, keyValues[i]);
				}
				pstmt.executeUpdate();
			}
		}catch (SQLException e){
			ARE.getLog().error("PreparedStatement组更新下一个主键对应期次号出现错误，请查看...", e);
			throw e;
		}
	}
	
	public void close(){
		Iterator itPstmt = list.iterator();
		while(itPstmt.hasNext()){
			PreparedStatement pstmt = (PreparedStatement) itPstmt.next();
			DBManager.close(pstmt);
		}
	}
}
