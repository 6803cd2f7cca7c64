/*
 * Inserts a FLOW_TASK row that holds only the serial number and the putup fields: reason, open
 * date and time, remark, user and date. Each attribute is read from the request, and a null
 * becomes an empty string. The method returns "Success" unless executeSQL throws.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertFlowTask extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		//加载将要插入的数据
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sPutupReason = (String) this.getAttribute("PutupReason");//--投放原因
		String sOpenDate = (String) this.getAttribute("OpenDate");//--暂停开启日期
		String sOpenTime = (String) this.getAttribute("OpenTime");//--暂停开启时间
		String sRemark = (String) this.getAttribute("Remark");//--备注
		String sPutupUser = (String) this.getAttribute("PutupUser");//--投放人
		String sPutupDate = (String) this.getAttribute("PutupDate");//--投放日期
		// This line logs the raw attributes before defaulting, so a missing value prints as null.
		System.out.println(sSerialNo+":"+sPutupReason+":"+sOpenDate+":"+sOpenTime+":"+sRemark+":"+sPutupUser+":"+sPutupDate+"====================================================");
		if(sPutupReason == null) sPutupReason = "";
		if(sOpenDate == null) sOpenDate = "";
		if(sOpenTime == null) sOpenTime = "";
		if(sRemark == null) sRemark = "";
		if(sPutupUser == null) sPutupUser = "";
		if(sPutupDate == null) sPutupDate = "";
		// SerialNo is used exactly as given. Nothing here checks whether a task with that number
		// already exists.
		if(sSerialNo == null) sSerialNo = "";
		String sSql = "";
		sSql= " insert into FLOW_TASK(SerialNo,PutupReason,OpenDate,OpenTime,Remark,PutupUser,PutupDate)" +
			  " values ('"+escapeQuotes(sSerialNo)+"','"+escapeQuotes(sPutupReason)+"','"+escapeQuotes(sOpenDate)+"','"+escapeQuotes(sOpenTime)+"','"+escapeQuotes(sRemark)+"','"+escapeQuotes(sPutupUser)+"','"+escapeQuotes(sPutupDate)+"')";
        Sqlca.executeSQL(sSql);
        return "Success";
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
