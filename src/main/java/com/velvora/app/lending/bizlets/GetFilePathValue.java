/*
 * Runs a single-value select built from the ColName, TableName and WhereClause attributes exactly
 * as given and returns the result through DataConvert.toString.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *获取业务表对应字段的值
 *
 */
public class GetFilePathValue extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String colName = (String) this.getAttribute("ColName");// 字段名称
		if (colName == null)
			colName = "";
		String tableName = (String) this.getAttribute("TableName");// 表名
		if (tableName == null)
			tableName = "";
		String whereClause = (String) this.getAttribute("WhereClause");// where条件
		if (whereClause == null)
			whereClause = "";
		String strReturn = "";
		strReturn = " select "+colName+" from "+tableName+" where "+whereClause+" ";
		strReturn = Sqlca.getString(strReturn);
		strReturn = DataConvert.toString(strReturn);
		return strReturn;
	}

	//将字符串中的大写字母转为小写
	@SuppressWarnings("unused")
	private static String upCase(String in) {
		String upStr = new String("");
		int key = 32;
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			// Characters strictly between '@' and '[' are the letters A to Z; they gain 32 and
			// become lowercase, so 'Q' (81) becomes 'q' (113). Other characters are kept.
			if ('@' < in.charAt(i) && in.charAt(i) < '[') {
				c += key;
			}
			upStr += c;
		}
		return upStr;
	}
}
