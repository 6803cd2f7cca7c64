/*
 * Reads business parameter items from the code set "业务参数配置", either as its RelativeCode or as a
 * named column. getValue(String) and getColValue(String, String) go through the system
 * configuration cache on a Transaction they open themselves and close in finally. The overloads
 * that take a Connection query code_library with SQL and leave the connection to the caller,
 * closing only their statement and result set. Both column variants reject an empty result.
 */
package com.velvora.account.util;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCodeDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 程序参数获取工具类
 * 
 *
 */
public class GetArgsTools {

	/**
	 * 获取指定业务参数的值(code_library[CodeNo=‘业务参数配置’]下RelativeCode字段)
	 * @param ItemNo 指定参数编号
	 * @return
	 * @throws Exception
	 */
	public static String getValue(String ItemNo) throws Exception {
		String value = "";
		String name = "";
		// This method obtains this transaction itself, so it closes the connection itself in
		// finally, even when the lookup throws.
		Transaction Sqlca = StringTools.getSqlca();
		try {
		ASCodeDefinition codeDef = (ASCodeDefinition) ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute("业务参数配置");
		ASValuePool vp = codeDef.getItem(ItemNo);
		name = DataConvert.toString((String)vp.getAttribute("ItemName"));
		value = DataConvert.toString((String)vp.getAttribute("RelativeCode"));
		System.out.println("【"+name+"】的值为【"+value+"】");
		return value;
		} finally {
			Sqlca.conn.close();
		}
	}
	
	/**
	 * 获取指定业务参数，指定列的值
	 * @param ItemNo 指定参数编号 	ColName 需要获取的列名称
	 * @return
	 * @throws Exception
	 */
	public static String getColValue(String ItemNo,String ColName) throws Exception {
		String value = "";
		String name = "";
		Transaction Sqlca = StringTools.getSqlca();
		try {
		ASCodeDefinition codeDef = (ASCodeDefinition) ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute("业务参数配置");
		ASValuePool vp = codeDef.getItem(ItemNo);
		name = DataConvert.toString((String)vp.getAttribute("ItemName"));
		value = DataConvert.toString((String)vp.getAttribute(ColName));
		// An empty value is reported as a wrong column name, including when the column exists but
		// holds nothing.
		if("".equals(value)){
			throw new Exception("传入的列名必须为标准大小写，如CodeNo，RelativeCode等！");
		}
		System.out.println("【"+name+"】指定列"+ColName+"的值为【"+value+"】");
		return value;
		} finally {
			Sqlca.conn.close();
		}
	}
	
	/**
	 * 获取指定业务参数的值(code_library[CodeNo=‘业务参数配置’]下RelativeCode字段)
	 * @param ItemNo 参数编号
	 * @param conn 数据库连接
	 * @return
	 * @throws Exception
	 */
	public static String getValue(String ItemNo, Connection conn) throws Exception {
		String sql = "";
		String value = "";
		String name = "";
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try{
			sql = "select ItemName,RelativeCode from code_library where codeno='业务参数配置' and ItemNo=?";
			psmt = conn.prepareStatement(sql);
			psmt.setString(1, ItemNo);
			rs = psmt.executeQuery();
			// With no matching item, name and value stay empty and "" is returned instead of an
			// error.
			if(rs.next()){
				name = DataConvert.toString(rs.getString(1));
				value = DataConvert.toString(rs.getString(2));
			}
			System.out.println("【"+name+"】的值为【"+value+"】");
		}catch(Exception e){
			throw e;
		}finally{
			if(rs != null) rs.close();
			// Only the statement and result set are closed; the caller's connection stays open.
			if(psmt != null) psmt.close();
		}
		return value;
	}
	
	/**
	 * 获取指定业务参数，指定列的值
	 * @param ItemNo 参数编号
	 * @param ColName 列名
	 * @param conn 数据库连接
	 * @return
	 * @throws Exception
	 */
	public static String getColValue(String ItemNo,String ColName, Connection conn) throws Exception {
		String sql = "";
		String value = "";
		String name = "";
		PreparedStatement psmt = null;
		ResultSet rs = null;
		// 列名直接拼入SQL，只允许合法的标识符
		if(ColName == null || !ColName.matches("\\w+")){
			throw new Exception("传入的列名必须为标准大小写，如CodeNo，RelativeCode等！");
		}
		try{
			// Only the column name is concatenated; the item number is still bound as a parameter.
			sql = "select ItemName,"+ColName+" from code_library where codeno='业务参数配置' and ItemNo=?";
			psmt = conn.prepareStatement(sql);
			psmt.setString(1, ItemNo);
			rs = psmt.executeQuery();
			if(rs.next()){
				name = DataConvert.toString(rs.getString(1));
				value = DataConvert.toString(rs.getString(2));
			}
			// A missing item also ends up here, because value is then still empty.
			if("".equals(value)){
				throw new Exception("传入的列名必须为标准大小写，如CodeNo，RelativeCode等！");
			}
			System.out.println("【"+name+"】指定列"+ColName+"的值为【"+value+"】");
		}catch(Exception e){
			throw e;
		}finally{
			if(rs != null) rs.close();
			if(psmt != null) psmt.close();
		}
		return value;
	}
}
