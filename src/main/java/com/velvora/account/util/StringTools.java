/*
 * Static helpers for string formatting and database access, keeping no state between calls. The
 * connection getters read the runtime environment and a data source name from OCIConfig and wrap
 * the connection in a Transaction. getSequence works on a plain JDBC Connection. ScoreStringChange
 * uses an already opened Transaction to look up a code_library row.
 */
package com.velvora.account.util;

import com.velvora.DBConnection.DBConnection;
import com.velvora.are.ARE;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class  StringTools{
	/**
	 * 根据子字符串在源字符串进行分割，将源字符串中指定的子字符串 strSub 用另外一个字符串 strDest 替换，并且返回替换之后的字符串。
	 * @param strSource:源字符串
	 * @param strSub: 子字符串，该子字符串如果比较长的话就会比较消耗资源。
	 * @param strDest:替换的新字符串
	 * @return:替换之后的新字符串。
	 */
	public static String replaceAll(String strSource, String strSub, String strDest)
	{
		// Each pass rescans from the start and replaces only the first match, so a replacement can
		// form a new match: with source "aab", sub "ab" and dest "b", the first pass gives "ab"
		// and the second gives "b". An empty strSub skips the loop and returns the source
		// unchanged.
		while(strSub.length() > 0 && strSource.indexOf(strSub) >= 0)
		{
			strSource = strSource.substring(0, strSource.indexOf(strSub)) + strDest + strSource.substring(strSource.indexOf(strSub) + strSub.length());
		}
		return strSource;
	}
	/**
	 * 返回某个序列号的下一个序列值
	 * @param conn
	 * @param seqName
	 * @return
	 * @throws Exception
	 */
	public synchronized static String getSequence(Connection conn,String seqName) throws Exception{
		String new_seqNo = "";
		// The sequence name is pasted into the query text, and NEXTVAL from dual is Oracle-style
		// SQL. The method is synchronized on the class, so concurrent callers run it one at a
		// time; if no row comes back the result stays an empty string.
		String sql = "Select "+seqName+".NEXTVAL From dual";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		if(rs.next()) new_seqNo = rs.getString(1);
		rs.close();
		stmt.close();		
		return new_seqNo;
	}
	public static Transaction getSqlca() throws Exception{
		Transaction Sqlca=null;
		try{						
			// The environment checks are separate, exact, case-sensitive comparisons. An
			// environment other than Web, Cycle or Batch leaves Sqlca null, and null is returned
			// without an exception.
			if("Web".equals(OCIConfig.getEnvironment())){
	    		Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getDataSourceName())));  
		    }
		    if("Cycle".equals(OCIConfig.getEnvironment())){
		    	DBConnection dbconn = new DBConnection();
				Sqlca = new com.velvora.are.sql.Transaction(dbconn.getConn(OCIConfig.getDataSourceName()));
		    }
		    if("Batch".equals(OCIConfig.getEnvironment())){
		    	com.velvora.are.sql.Connection conn = ARE.getDBConnection(OCIConfig.getDataSourceName());
		    	Sqlca = new com.velvora.are.sql.Transaction(conn);
		    }			    
		}catch(Exception e){
			e.printStackTrace();
			// Any failure becomes a generic exception; the original cause is only printed, not
			// attached.
			throw new Exception("连接数据库失败!"); 
		}
		return Sqlca;
	}
	/**
	 * 影像数据连接池
	 * @return
	 * @throws Exception
	 */
	public static Transaction getReportSqlca() throws Exception{
		Transaction Sqlca=null;
		try{
	    	// Unlike getSqlca, this ignores the environment and always goes through ASConfigure
	    	// with the image data source name.
	    	Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getImageDataSourceName())));
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("连接数据库失败!");
		}
		return Sqlca;
	}	
	public static Transaction getSqlcaDataSource_Ims() throws Exception{
		Transaction Sqlca=null;
		try{						
			if("Web".equals(OCIConfig.getEnvironment())){
	    		Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getImageDataSourceName())));  
		    }
		    // Only Web and Cycle are handled here, so Batch or any other environment returns null;
		    // getSqlcaDataSource_Report behaves the same with the RPT name.
		    if("Cycle".equals(OCIConfig.getEnvironment())){
		    	DBConnection dbconn = new DBConnection();
				Sqlca = new com.velvora.are.sql.Transaction(dbconn.getConn(OCIConfig.getImageDataSourceName()));
		    }		    
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("连接数据库失败！"); 
		}
		return Sqlca;
	}
	public static Transaction getSqlcaDataSource_Report() throws Exception{
		Transaction Sqlca=null;
		try{						
			if("Web".equals(OCIConfig.getEnvironment())){
	    		Sqlca =ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getRPTDataSourceName())));
		    }
		    if("Cycle".equals(OCIConfig.getEnvironment())){
		    	DBConnection dbconn = new DBConnection();
				Sqlca = new com.velvora.are.sql.Transaction(dbconn.getConn(OCIConfig.getRPTDataSourceName()));
		    }			    
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("连接dsps数据库失败！"); 
		}
		return Sqlca;
	}
	/**
	 * 业务品种转化  "SWPM":1   其他:0
	 * @param BusinessKind
	 * @return
	 */
	public static String getBusinessKindChange(String BusinessKind){
		// The match is exact and case-sensitive, so "swpm" gives "0"; a null argument throws
		// NullPointerException.
		if(BusinessKind.equals("SWPM")) return "1";
		else return "0";
	}	
	/**
	 * 判断字符串是否为空
	 * @param sArg 字符串
	 * @return 不为空:原值    空:/
	 */
	public static String toString(String sArg){
		// Only null is replaced, by " / " with spaces around it; an empty string comes back
		// unchanged.
		if(sArg==null) return " / ";
		else return sArg;
	}
	
	/**
	 * Returns number copies of the HTML entity, for example 3 gives "&nbsp;&nbsp;&nbsp;". Zero or
	 * a negative number gives "".
	 */
	public static String nbsp(int number){
		String result = "";
		for(int i=0;i<number;i++) result += "&nbsp;";					
		return result;
	}
	/**
	 * 转换评分字符串至实际意见
	 * @param ScoreType
	 * @param Flag
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	public static String ScoreStringChange(String ScoreType,String Flag,Transaction Sqlca) throws Exception{
		// 单引号转义，防止SQL注入
		String sqlFlag = Flag==null ? null : Flag.replace("'", "''");
		String RiskString = DataConvert.toString(Sqlca.getString("select itemattribute from code_library where codeno='ScoreStringChange' and itemdescribe='"+sqlFlag+"' and isinuse='1' "));
		// When the lookup gives no text, Flag itself is returned, so an unmapped flag passes
		// through unchanged.
		if("".equals(RiskString)) RiskString=Flag;
		return RiskString;				
	}	
}
