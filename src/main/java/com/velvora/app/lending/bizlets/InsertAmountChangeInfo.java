/*
 * Records an amount-adjustment request in Apply_Info, keyed by the SerialNo attribute. It reads
 * the adjustment values from attributes and escapes each one. It then looks up Apply_Info by that
 * SerialNo: if a row exists, it updates the stage, the object number and attribute1 to attribute3;
 * otherwise it inserts a full row that also holds the pre-adjustment totals. It returns the
 * affected row count as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  本币余额修改
 *  attribute1 调整证据或额度  attribute2调整比例   attribute3 可用余额   attribute4调整前总可用额度   attribute5正常余额  
 */
public class InsertAmountChangeInfo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// Each value goes through escapeSql because it is placed inside a quoted SQL literal
		// below.
		String sObjectType = escapeSql(DataConvert.toString((String)getAttribute("ObjectType")));//调整阶段
		String sSerialNo = escapeSql(DataConvert.toString((String)getAttribute("SerialNo")));//调整关联流水号
		String sObjectNo = escapeSql(DataConvert.toString((String)getAttribute("ObjectNo")));//调整申请流水号
		String sChangeSum = escapeSql(DataConvert.toString((String)getAttribute("ChangeSum")));//调整额度证据
		String sChangeRatio = escapeSql(DataConvert.toString((String)getAttribute("ChangeRatio")));//调整比例
		String sUsableBalance = escapeSql(DataConvert.toString((String)getAttribute("UsalbeBalance")));//调整后可用额度
		
		String sBusinessSum = escapeSql(DataConvert.toString((String)getAttribute("BusinessSum")));//调整前总可用额度
		String sInitUsableBalance = escapeSql(DataConvert.toString((String)getAttribute("NormalBalance")));//调整前可用额度
		String sSql = "";
		int number = 0;
		// The existence check on SerialNo chooses between the update and the insert.
		ASResultSet rs = Sqlca.getASResultSet("select * from Apply_Info where SerialNo='"+sSerialNo+"'");
		if(rs.next()){
			// The update leaves attribute4 and attribute5 untouched, so the pre-adjustment totals
			// written by the first insert are kept.
			sSql = "update Apply_Info set "
					+ "ObjectType='"+sObjectType+"',"
					+ "ObjectNo='"+sObjectNo+"',"
					+ "attribute1='"+sChangeSum+"',"
					+ "attribute2='"+sChangeRatio+"',"
					+ "attribute3='"+sUsableBalance+"'"
					+ " where SerialNo='"+sSerialNo+"'";
	    }else{
			// The insert writes attribute4 from BusinessSum and attribute5 from NormalBalance.
			sSql = "insert into Apply_Info(ObjectType,SerialNo,ObjectNo,attribute1,attribute2,attribute3,attribute4,attribute5) values"
					+ "('"+sObjectType+"','"+sSerialNo+"','"+sObjectNo+"','"+sChangeSum+"','"+sChangeRatio+"','"+sUsableBalance+"','"+sBusinessSum+"','"+sInitUsableBalance+"')";
		}
		// Closes the lookup result set before the write runs.
		rs.close();
		number = Sqlca.executeSQL(sSql);
		
		// For example, an update that matches one row returns "1".
		return String.valueOf(number);
		
	}

	//SQL字符串常量中的单引号转义
	private static String escapeSql(String sValue) {
		// Doubles each single quote, so "O'Neil" becomes "O''Neil"; null comes back unchanged as
		// null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
