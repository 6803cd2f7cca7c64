package com.velvora.app.crqs2.tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于生成报文插入SQL
 *
 */
public class SQLBuilder {
	//报文流水号
	private static String reportSN = null;
	//报文结果集ID
	private static String ReportID = null;
	//报文数据集序号
	private static String Serialno = null;
	//I类报文SQL字段对照规则[table,[field,upon]]
	private static Map<String, Map<String, String>> iUponMap = new HashMap<String, Map<String, String>>();
	//E类报文SQL字段对照规则[table,[field,upon]]
	private static Map<String, Map<String, String>> eUponMap = new HashMap<String, Map<String, String>>();
	/**
	 * 默认构造函数，从LoadParse加载对照规则
	 */
	public SQLBuilder() {
		// Replaces the class-wide rule maps, so every instance shares the same rules, and static
		// callers see them only after the first instance exists.
		iUponMap= LoadParse.getInstance().getIUpons();
		eUponMap= LoadParse.getInstance().getEUpons();
	}
	/**
	 * 生成I类报文SQL
	 * @param tablename 表名
	 * @param keys	字段名列表
	 * @param values 数据列表
	 * @return String
	 */
	public static String buildISQL(String tablename, List<String> keys,List<String> values) {
		
		boolean flag=false;
		Map<String, String> map= new HashMap<String, String>();
		//是否存在对照关系
		if(iUponMap.containsKey(tablename)){
			map=iUponMap.get(tablename);
			flag=true;
		}
		
		//执行SQL拼接
		String key = "insert into " + tablename + "(ReportSN,";
		// A null ReportSN is concatenated as the text null inside the quotes.
		String value = ")values('" + getReportSN() + "',";
		// values is read at the same index as keys, so it must hold at least keys.size() items,
		// and any extra values are ignored. For example, table T, keys [a,b], values [x, O'K],
		// rule a->A and ReportSN 7 give insert into T(ReportSN,A,b)values('7','x','O''K').
		for (int i = 0; i < keys.size(); i++) {
			if(flag){
				if(map.containsKey(keys.get(i))){
					key = key+ map.get(keys.get(i)) + ",";
				}
				else{
					key = key+ keys.get(i) + ",";
				}
			}
			else{
				key = key + keys.get(i) + ",";
			}			
			value =value + "'"	+ valueMapping(values.get(i))+ "',";
		}
		
		// Drops the trailing comma from both parts; with empty keys it removes the comma after
		// ReportSN, giving insert into T(ReportSN)values('7').
		String sql = key.substring(0, key.length() - 1) + value.substring(0, value.length() - 1)
				+ ")";	
		return sql;
	}
	/**
	 * 生成E类报文SQL
	 * @param tablename 表名
	 * @param keys	字段名列表
	 * @param values 数据列表
	 * @return String
	 */
	public static String buildESQL(String tablename, List<String> keys,List<String> values) {
		
		boolean flag=false;
		Map<String, String> map= new HashMap<String, String>();
		//是否存在对照关系
		if(eUponMap.containsKey(tablename)){
			map=eUponMap.get(tablename);
			flag=true;
		}
				
		//执行SQL拼接
		String key = "insert into " + tablename + "(ReportID,Serialno,";
		String value = ")values('" + getReportID() + "','" +getSerialno()+ "',";
		for (int i = 0; i < keys.size(); i++) {
			if(flag){
				if(map.containsKey(keys.get(i))){
					key = key+ map.get(keys.get(i)) + ",";
				}
				else{
					key = key+ keys.get(i) + ",";
				}
			}
			else{
				key = key + keys.get(i) + ",";
			}			
			value =value + "'"	+ valueMapping(values.get(i))+ "',";
		}
		
		String sql = key.substring(0, key.length() - 1) + value.substring(0, value.length() - 1)
				+ ")";		
		return sql;
	}
	/**
	 * 数据值映射：null转为空串，单引号转义
	 */
	private static String valueMapping(String value) {

		// 返回值
		String result = value;
		// Every value is wrapped in single quotes, so null becomes '' and each quote is doubled to
		// keep the literal closed.
		if (value == null) {
			result = "";
		} else {
			if (value.contains("'")) {
				result = value.replace("'", "''");
			}
		}
		return result;
	}
	
	/**
	 * @return the reportSN
	 */
	public static String getReportSN() {
		return reportSN;
	}
	/**
	 * @param reportSN the reportSN to set
	 */
	public void setReportSN(String reportSN) {
		// These setters are instance methods that write static fields, so a value set through one
		// instance is used by every instance and by all static build calls.
		SQLBuilder.reportSN = reportSN;
	}
	/**
	 * @return the reportID
	 */
	public static String getReportID() {
		return ReportID;
	}
	/**
	 * @param reportID the reportID to set
	 */
	public void setReportID(String reportID) {
		ReportID = reportID;
	}
	/**
	 * @return the serialno
	 */
	public static String getSerialno() {
		return Serialno;
	}
	/**
	 * @param serialno the serialno to set
	 */
	public void setSerialno(String serialno) {
		Serialno = serialno;
	}


	
	
}
