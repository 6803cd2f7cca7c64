/*
 * Looks up the base-segment key for a deletion record. createStatement must run first: it loads
 * the base template for the record's info type and prepares a SELECT of the base key columns. Its
 * WHERE clause matches every field of the given segment that names a bsdbname. executeUpdate then
 * binds those fields' current values in the same order and runs the query, logging a warning when
 * no base row matches. close releases the prepared statements.
 */
package com.velvora.app.pbc.pidr.report.message.db;

import com.velvora.app.pbc.pidr.report.message.InfFactory;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.field.DBField;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//删除标志处理器
//根据数据项的基础段字段,预处理基础段关键字段查询语句
//运行时设置数据项变量值,查询对应基础段关键字段
public class DelFlagHandler {

	private Connection conn = null;
	private SQLBuilder sqlBuilder = null;
	
	public DelFlagHandler(Connection conn, SQLBuilder sqlBuilder){
		this.conn = conn;
		this.sqlBuilder = sqlBuilder;
	}
	
	private String type = null;
	private String keyList = null;
	private PreparedStatement keyPs = null;
	
	private Sgmt delSgmt = null;
	private Map<Sgmt,PreparedStatement> map = null;
	private List<DBField> fieldList = null;
	
	public void createStatement(String infType, String type, Sgmt sgmt) throws Exception{
		this.type = type;
		this.delSgmt = sgmt;
		
		Inf inf = null;
		DBField field = null;
		String bsdbname = null;
		boolean isFirst = true;
		
		try{
			// The template code is the first two characters of infType plus 0, so an infType of
			// AB1 loads template AB0. infType must therefore have at least two characters.
			inf = InfFactory.newInf(infType.substring(0,2)+"0");
			this.keyList = inf.getBsSgmt().getKey();
			map = new LinkedHashMap<Sgmt, PreparedStatement>();
			fieldList = new LinkedList<DBField>();
			
			StringBuffer keySQL = new StringBuffer();
			keySQL.append("SELECT ").append(keyList).append(" FROM ").append(inf.getBsSgmt().getTable()).append(" WHERE ");
			// Only fields with a bsdbname become conditions. fieldList keeps them in the same
			// order as the placeholders, and executeUpdate relies on that order when binding.
			for(String name:sgmt.getSgmt().keySet()){
				field = (DBField)sgmt.getField(name);
				bsdbname = field.getBsdbname();
				if(bsdbname!=null){
					if(isFirst){
						isFirst = false;
					}else{
						keySQL.append(" AND ");
					}
					keySQL.append(bsdbname).append("=?");
					fieldList.add(field);
				}
			}
			keyPs = conn.prepareStatement(keySQL.toString());
		}catch(Exception e){
			ARE.getLog().error("初始化删除标志更新出现错误，请查看...", e);
			throw e;
		}
	}
	
	public void executeUpdate() throws SQLException{
		DBField field = null;
		List<String> key = new LinkedList<String>();
		ResultSet rs = null;
		// Parameter indexes are 1-based, so the i-th listed field binds to placeholder i+1.
		for(int i=0;i<fieldList.size();i++){
			field = fieldList.get(i);
			keyPs.setString(i+1, field.getValue());
		}
		rs = keyPs.executeQuery();

		// Only the first matching row is read, and its key values are collected in keyList order.
		if(rs.next()){
			for(String keyName:keyList.split(",")){
				key.add(rs.getString(keyName));
			}
		}else{
			StringBuffer buff = new StringBuffer();
			buff.append("删除报文，数据项");
			for(DBField item:fieldList){
				buff.append("[").append(item.getName()).append("=").append(item.getValue()).append("]");
			}
			buff.append("对应基础段数据未查找到，请查看...");
			ARE.getLog().warn(buff.toString());
		}

	}
	
	
	public void close(){			
		//关闭数据库连接Statement
		PreparedStatement ps = null;
		for(Sgmt item:map.keySet()){
			ps = map.get(item);
			DBManager.close(ps);
		}
		
		ps = keyPs;
		DBManager.close(ps);
	}	
	
}
