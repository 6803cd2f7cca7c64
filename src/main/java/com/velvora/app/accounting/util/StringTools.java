/*
 * String and database helpers: token matching, repeated replacement, picking a Transaction by
 * runtime environment, reading Oracle-style sequence values, finding business-object types named
 * in a script, inserting separators and formatting amounts. Every method is static.
 */
package com.velvora.app.accounting.util;

import com.velvora.app.accounting.entity.BusinessObjectDef;
import com.velvora.app.accounting.jndi.pool.OCIConfig;
import com.velvora.awe.Configure;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.OCIConfigEsb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @Classname StringTools
 * @Description 字符相关工具类
 */

public class StringTools {
	/**
	 * 判断是否为子串
	 * @param String string 字符串
	 * @param String substring 子字符串
	 * @param String splitflag 分割标识
	 * @return 返回是子串(true)，否则返回false
	 */
	public static boolean issubstring(String string,String substring,String splitflag){
		// The substring must appear as a whole token between separators.
		// issubstring("A,B,C","B",",") is true, while "AB,C" does not match "B".
		if(substring.equals(string)) return true;
		if(string.endsWith(splitflag+substring)) return true;
		if(string.startsWith(substring+splitflag)) return true;
		if(string.indexOf(splitflag+substring+splitflag)>=0) return true;
		return false;
	}
	
	/**
	 * 返回对象类型+流水号
	 * @param objecttype
	 * 			对象类型
	 * @return String 流水号
	 */
	public static String getSerialNo(String objecttype){
		return "";
	}
	
	/**
	 * 新增全字符串替换
	 * @param string 需要替换的字符串
	 * @param oldstring 被替换字符串
	 * @param newstring 替换上的字符串
	 * @return 返回的String对象
	 */
	public static String replaceAll(String string, String oldstring,String newstring) {
		int iPos;
		iPos = string.indexOf(oldstring, 0);
		while (iPos != -1) {
			string = string.substring(0, iPos) + newstring
					+ string.substring(iPos + oldstring.length());
			// The search resumes after the inserted text, so a newstring that contains oldstring
			// is not replaced again.
			iPos = string.indexOf(oldstring, iPos + newstring.length());
		}
		return string;
	}
	/**
	 * 返回Transaction
	 * @return Transaction对象
	 */
	public static Transaction getSqlca() throws Exception {
		// Returns null when the environment is none of Web, Cycle or Batch.
		Transaction Sqlca_DS =null;
		try {
			if("Web".equals(OCIConfig.getEnvironment())){
				Configure CurConfig = Configure.getInstance();
				String sRCPM_DS = CurConfig.getConfigure(OCIConfig.getDataSourceName());
				Sqlca_DS = new Transaction(sRCPM_DS);
			}
			
			if("Cycle".equals(OCIConfig.getEnvironment())){
				// Cycle and Batch both use the "loan" connection from CycleConnection.
				Sqlca_DS = new Transaction(CycleConnection.getConnection("loan"));
			}
			
			if("Batch".equals(OCIConfig.getEnvironment())){
				Sqlca_DS = new Transaction(CycleConnection.getConnection("loan"));
			}

			return Sqlca_DS ;
		} catch (Exception ex) {
			// Any failure is printed and then replaced by a generic exception that carries no
			// cause.
			ex.printStackTrace();
		    throw new Exception("连接数据库失败!");
		}
	}
	
	/**
	 * 返回Transaction
	 * @return Transaction对象
	 */
	public static Transaction getSqlcaEsb() throws Exception {
		Transaction Sqlca_DS =null;
		try {
			if("Web".equals(OCIConfigEsb.getEnvironment())){
				Configure CurConfig = Configure.getInstance();
				// The environment is read from OCIConfigEsb, but the data source name still comes
				// from OCIConfig.
				String sRCPM_DS = CurConfig.getConfigure(OCIConfig.getDataSourceName());
				Sqlca_DS = new Transaction(sRCPM_DS);
			}
			
			if("Cycle".equals(OCIConfigEsb.getEnvironment())){
				Sqlca_DS = new Transaction(CycleConnection.getConnection("loan"));
			}
			
			if("Batch".equals(OCIConfigEsb.getEnvironment())){
				Sqlca_DS = new Transaction(CycleConnection.getConnection("loan"));
			}

			return Sqlca_DS ;
		} catch (Exception ex) {
			ex.printStackTrace();
		    throw new Exception("连接数据库失败!");
		}
	}
	
	/**
	 * Synchronized on the class, so concurrent callers run one at a time.
	 */
	public static synchronized String getSequence(Connection connection, String SequenceName, String type) throws Exception {
		String sReturn = "";
		// The sequence name is joined into the SQL text, and the query selects from dual.
		String sSql = "Select " + SequenceName + ".NEXTVAL From dual";

		Statement stmt = connection.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			sReturn = rs.getString(1);
		}

		rs.close();
		stmt.close();

		// Keeps the last five digits, so 1234567 with type "X" gives "34567X". If no row comes
		// back, only type is returned.
		if (sReturn.length() > 5) {
			sReturn = sReturn.substring(sReturn.length() - 5);
		}
		sReturn += type;
		return sReturn;
	}
	
	/**
	 * 返回脚本中所包含的业务对象的类型
	 * @param script
	 * 			脚本
	 * @return ArrayList<String> 的对象类型
	 * @throws Exception
	 */
	public static ArrayList<String> containObjectType(String script) throws Exception{
		ArrayList<String> matched = new ArrayList<String>();//包含的业务对象类型

		String key= "";
		Iterator<String> iter = BusinessObjectDef.businessobjects_def.keySet().iterator();
		while(iter.hasNext()){
			key = iter.next();
			// A key matches, ignoring case, when it is followed by a dot and stands at the start
			// of the script or after a space.
			if((script.toUpperCase().indexOf(" "+key.toUpperCase()+".") >=0)|| script.toUpperCase().startsWith(key.toUpperCase()+".")){
				if(!matched.contains(key))
					matched.add(key);
			}
		}
		// CalVariables is always appended, whatever matched.
		matched.add("CalVariables");//计算变量对象
		return matched;
	}
	
	 /** 
	 * 每隔指定长度在字符串中插入分隔符
	 * 
	 * @param sMess       需要切割的字符串
	 * @param length      每段的长度
	 * @param CutType     插入的字符串
	 */
	public static String AddEnter(String sMess, int length, String CutType) {
		if (sMess == null) sMess = "";
		if (CutType == null) CutType = "";
		
		int iStrLength = sMess.length();		
		if(length <=0) return sMess;
		
		int iLines = iStrLength/length;
		
		// A partial final segment counts as a line: 25 characters with length 10 give 3 segments,
		// 10, 10 and 5, with two separators.
		if (iStrLength % length != 0 ) iLines += 1;
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<iLines-1; i++){
			sb.append(sMess.substring(i*length, (i+1)*length));
			sb.append(CutType);
		}
		
		// An empty input gives zero lines and returns "".
		if(iLines>0) sb.append(sMess.substring((iLines-1)*length));
		
		return sb.toString();
	}
	
	public static String getMoney(double d) {
        String s = NumberFormat.getInstance().format(d);
        // If the value times ten shows no decimal point, d has at most one decimal digit, so a
        // trailing zero is added: 1234.5 formats as "1,234.5" and becomes "1234.50".
        String s1 = NumberFormat.getInstance().format(d * 10D);
        
        // Zero yields an empty string. Values with three decimals, the default limit of
        // NumberFormat, keep all three.
        if(d==0)
        	s = "";
        else if(s.indexOf(".")<0)
        	s = s+".00";
        else if(s1.indexOf(".")<0)
        	s = s+"0";
        
        s = s.replace(",", "");
        return s;
    }
	
	public static double getDouble(HashMap<String,Double> d,String s){
		double returnValue = 0.0;
		try {
			// A missing key gives null, and the resulting NullPointerException is caught, so 0.0
			// is returned.
			returnValue = d.get(s).doubleValue();
		} catch (Exception e) {
			return 0.0;
		}
		return returnValue;
	}
}
