/*
 * Holds one report's generated SQL in three lists (main, error and status), with a key used to
 * spot duplicate reports and an error flag. BuildSQLHandler reads the flag and key to decide which
 * lists each addTo method copies into the shared statement list.
 */
package com.velvora.app.crqs2.thread;

import com.velvora.are.ARE;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuildSQLParameter {
	
	protected String key = null; //用于判断对象是否重复的主键
	
	protected String temp = "";
	
	protected boolean isErr = false;
	
	protected String reportID = null;
	
	protected List<String> sqlList = new LinkedList<String>();
	
	protected List<String> errSql = new LinkedList<String>();
	
	protected List<String> staSql = new LinkedList<String>();
	
	protected SimpleDateFormat sDFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public BuildSQLParameter(){}
	
	public void addSQL(String sql){
		this.sqlList.add(sql);
	}
	
	/**
	 * Appends each main statement unless an equal string is already in list, logging a warning for
	 * each duplicate. The two methods below follow the same rule.
	 */
	public void addToAllSQL(List<String> list){
		Iterator<String> i = this.sqlList.iterator();
		while(i.hasNext()){
			String sql = i.next();
			if(!list.contains(sql)){
				list.add(sql);
			}else{
				ARE.getLog().warn("SQL语句："+sql+"重复生成！");
			}
		}
	}
	
	public void addToErrSQL(List<String> list){
		Iterator<String> i = this.errSql.iterator();
		while(i.hasNext()){
			String sql = i.next();
			if(!list.contains(sql)){
				list.add(sql);
			}else{
				ARE.getLog().warn("SQL语句："+sql+"重复生成！");
			}
		}
	}
	
	public void addToStaSQL(List<String> list){
		Iterator<String> i = this.staSql.iterator();
		while(i.hasNext()){
			String sql = i.next();
			if(!list.contains(sql)){
				list.add(sql);
			}else{
				ARE.getLog().warn("SQL语句："+sql+"重复生成！");
			}
		}
	}
	
	/**
	 * Counts only the main list, not the error or status SQL.
	 */
	public int getSize(){
		return this.sqlList.size();
	}

	public boolean isErr() {
		return isErr;
	}

	public void setErr(boolean isErr) {
		this.isErr = isErr;
	}

	public String getReportID() {
		return reportID;
	}

	public void setReportID(String reportID) {
		this.reportID = reportID;
	}

	public List<String> getSqlList() {
		return sqlList;
	}

	public void setSqlList(List<String> sqlList) {
		this.sqlList = sqlList;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}
}
