/*
 * Saves an amount change for one Apply_Info row keyed by SerialNo, updating the row if it exists
 * and inserting it otherwise. The return value is the executeSQL count as a string, e.g. "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 描述：<br>
 * 	将前台传入的变动金额等变动信息存入Apply_Info表里
 * 
 *
 */
public class InsertAmountChangeInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sChangeSum = DataConvert.toString((String)this.getAttribute("ChangeSum"));
		String sChangeRatio = DataConvert.toString((String)this.getAttribute("ChangeRatio"));
		String sUsalbeBalance = DataConvert.toString((String)this.getAttribute("UsalbeBalance"));
		String sBusinessSum = DataConvert.toString((String)this.getAttribute("BusinessSum"));
		String sNormalBalance = DataConvert.toString((String)this.getAttribute("NormalBalance"));
		String sSql = "";
		int res = 0;
		sSql = "select * from Apply_Info where SerialNo='"+escapeQuotes(sSerialNo)+"'";
		ASResultSet resultSet = Sqlca.getASResultSet(sSql);
		boolean bExists;
		// Only whether a row exists is read, and the statement is closed in finally so it is
		// released even if next() throws.
		try {
			bExists = resultSet.next();
		} finally {
			resultSet.getStatement().close();
		}
		if(bExists){
			// The update writes only ObjectType, ObjectNo and attribute1 to attribute3;
			// BusinessSum and NormalBalance reach attribute4 and attribute5 only when a new row is
			// inserted.
			sSql = "update Apply_Info set ObjectType='"+escapeQuotes(sObjectType)+"',ObjectNo='"+escapeQuotes(sObjectNo)+"',"+
						  "attribute1='"+escapeQuotes(sChangeSum)+"',attribute2='"+escapeQuotes(sChangeRatio)+"',"+	
						  "attribute3='"+escapeQuotes(sUsalbeBalance)+"' where SerialNo='"+escapeQuotes(sSerialNo)+"'";
			res = Sqlca.executeSQL(sSql);
			return String.valueOf(res);
		} else {
			sSql = "insert into Apply_Info(ObjectType,SerialNo,ObjectNo,attribute1,attribute2,"+
		    	   "attribute3,attribute4,attribute5) values('"+escapeQuotes(sObjectType)+"','"+escapeQuotes(sSerialNo)+"','"+escapeQuotes(sObjectNo)+"',"+
		    	   "'"+escapeQuotes(sChangeSum)+"','"+escapeQuotes(sChangeRatio)+"','"+escapeQuotes(sUsalbeBalance)+"','"+escapeQuotes(sBusinessSum)+"',"+
		    	   "'"+escapeQuotes(sNormalBalance)+"')";
			res = Sqlca.executeSQL(sSql);
			return String.valueOf(res);
		}
	}

	/**
	 * Doubles each single quote so a value such as O'Neil stays inside its SQL literal; a null
	 * stays null and Java string concatenation then puts the text null between the quotes.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
