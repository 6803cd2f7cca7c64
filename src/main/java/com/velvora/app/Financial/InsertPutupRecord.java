/*
 * Inserts one PUTUP_RECORD row built from the request attributes. FKSerialNo is stored in
 * RelativeSerialNO, which links the record to its flow task. The result is the text "true" when
 * the database reports at least one inserted row, and "false" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertPutupRecord extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		//加载将要插入的数据
		String sPutupReason = (String) this.getAttribute("PutupReason");//--投放原因
		String sOpenDate = (String) this.getAttribute("OpenDate");//--暂停开启日期
		String sOpenTime = (String) this.getAttribute("OpenTime");//--暂停开启时间
		// OpenMinute goes to its own column next to OpenTime.
		String sOpenMinute = (String) this.getAttribute("OpenMinute");
		String sRemark = (String) this.getAttribute("Remark");//--备注
		String sPutupUser = (String) this.getAttribute("PutupUser");//--投放人
		String sPutupDate = (String) this.getAttribute("PutupDate");//--投放日期
		String sSerialNo = (String) this.getAttribute("SerialNo");//--SERIALNO
		String sFKSerialNo = (String) this.getAttribute("FKSerialNo");//--关联流程表的SERIALNO
		if(sPutupReason == null) sPutupReason = "";
		if(sOpenDate == null) sOpenDate = "";
		if(sOpenTime == null) sOpenTime = "";
		if(sOpenMinute == null) sOpenMinute = "";
		if(sRemark == null) sRemark = "";
		if(sPutupUser == null) sPutupUser = "";
		if(sPutupDate == null) sPutupDate = "";
		if(sSerialNo == null) sSerialNo = "";
		String sReturn = "false";
		String sSql = "";
		sSql= " insert into PUTUP_RECORD(SerialNO,PutUpReasON,OpenDate,OpenTime,OpenMinute,Remark,PutupUser,PutupDate,RelativeSerialNO)" +
			  " values ('"+escapeQuotes(sSerialNo)+"','"+escapeQuotes(sPutupReason)+"','"+escapeQuotes(sOpenDate)+"','"+escapeQuotes(sOpenTime)+"','"+escapeQuotes(sOpenMinute)+"','"+escapeQuotes(sRemark)+"','"+escapeQuotes(sPutupUser)+"','"+escapeQuotes(sPutupDate)+"','"+escapeQuotes(sFKSerialNo)+"')";
        // executeSQL's return value is read as the affected-row count, and it alone decides the
        // result.
        int rs = Sqlca.executeSQL(sSql);
		// A failing insert throws out of the method rather than returning "false".
		if(rs>0){
			sReturn = "true";
		}
        return sReturn;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
