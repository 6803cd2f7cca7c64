package com.velvora.app.crqs2.thread.tool;

import com.velvora.app.crqs2.tool.LoadParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLBuilder {
	private String reportSN=null;
	private String ReportID=null;
	private String Serialno=null;

	private Map<String,Map<String,String>> iUponMap=new HashMap<String, Map<String,String>>();
	private Map<String,Map<String,String>> eUponMap=new HashMap<String, Map<String,String>>();
	public SQLBuilder(){
		iUponMap=LoadParse.getInstance().getIUpons();
		eUponMap=LoadParse.getInstance().getEUpons();
	}
	/**
	 * keys and values are paired by index, so values needs at least as many entries as keys. With
	 * reportSN R1 and no map for table T, keys [ItemNo, Sum] and values [1, O'K] give insert into
	 * T(ReportSN,ItemNo,Sum)values('R1','1','O''K').
	 */
	public String buildISQL(String tablename, List<String> keys, List<String> values) {
		boolean flag=false;
		Map<String,String> map=new HashMap<String,String>();
		if (iUponMap.containsKey(tablename)) {
			map=iUponMap.get(tablename);
			flag=true;
		}

		String key = "insert into "+ tablename + "(ReportSN,";
		String value=")values('"+valueMapping(getReportSN())+"',";
		for (int i = 0; i < keys.size(); i++) {
			if(flag){
				// A key that is missing from the table's map keeps its own name.
				if(map.containsKey(keys.get(i))){
					key = key + map.get(keys.get(i)) + ",";
				}else{
					key = key + keys.get(i) + ",";
				}
			}else{
				key = key + keys.get(i) + ",";
			}
			// A null value is written as an unquoted null rather than a quoted string.
			value = value + (values.get(i) == null ? "null," : "'" + valueMapping(values.get(i)) + "',");
		}
		// Each substring drops the trailing comma left by the last append, including when keys is
		// empty.
		String sql = key.substring(0, key.length() - 1)
				+ value.substring(0, value.length() - 1) + ")";
		return sql;
	}

	public String buildESQL(String tablename, List<String> keys, List<String> values) {
		boolean flag=false;
		Map<String,String> map=new HashMap<String,String>();
		if (eUponMap.containsKey(tablename)) {
			map=eUponMap.get(tablename);
			flag=true;
		}
		String key = "insert into " + tablename + "(ReportID,Serialno,";
		String value = ")values('"+valueMapping(getReportID())+"','"+valueMapping(getSerialno())+"',";
		for (int i = 0; i < keys.size(); i++) {
			if(flag){
				if(map.containsKey(keys.get(i))){
					key = key + map.get(keys.get(i)) + ",";
				}else{
					key = key + keys.get(i) + ",";
				}
			}else{
				key = key + keys.get(i) + ",";
			}
			value = value + "'" + valueMapping(values.get(i)) + "',";
		}
		String sql = key.substring(0, key.length() - 1)
				+ value.substring(0, value.length() - 1) + ")";
		return sql;
	}
	private String valueMapping(String value) {
		if (value == null) {
			return null;
		}																												
		if (value.contains("'")) {
			value = value.replace("'", "''");
		}
		return value;
	}
	public String getReportSN() {
		return reportSN;
	}
	public void setReportSN(String reportSN) {
		this.reportSN = reportSN;
	}
	public String getReportID() {
		return ReportID;
	}
	public void setReportID(String reportID) {
		ReportID = reportID;
	}
	public String getSerialno() {
		return Serialno;
	}
	public void setSerialno(String serialno) {
		Serialno = serialno;
	}
	
}
