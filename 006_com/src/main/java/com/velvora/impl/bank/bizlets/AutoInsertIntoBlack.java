/*
 * Adds the customer of a business application to CUSTOMER_SPECIAL. The highest flow_task serial
 * for the object leads to the FLOW_OPINION whose reasoncode1 becomes the listing reason. One row
 * is then inserted from the application joined to its customer's certificate data.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 将申请对应的客户插入特殊客户名单，入单原因取最近一次流程任务的意见原因。
 */

public class AutoInsertIntoBlack extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sSql = "";
		if (sObjectType == null) {
			sObjectType = "";
		}
		if (sObjectNo == null) {
			sObjectNo = "";
		}
		sObjectType = sObjectType.replace("'", "''");
		sObjectNo = sObjectNo.replace("'", "''");
		String sSerialNo = "";
		String sListReason = "";
		String sNewSerialNo = "";
		String sNowDate = "";
		String sResult = "1";

		// max(SerialNo) is taken as the latest task. With no task it is null and becomes "", so
		// the opinion lookup finds nothing and the reason stays empty.
		sSerialNo = Sqlca
				.getString("select max(SerialNo) from flow_task where objectno='"
						+ sObjectNo + "' and ObjectType='" + sObjectType + "'");
		if (sSerialNo == null)
			sSerialNo = "";

		sListReason = Sqlca.getString("select reasoncode1 from FLOW_OPINION where SerialNo='" + sSerialNo +"'");
		if (sListReason == null)
			sListReason = "";

		sNewSerialNo = DBFunction.getSerialNo("CUSTOMER_SPECIAL", "SERIALNO",
				Sqlca);
		sNowDate = StringFunction.getToday();

		// The insert-select writes nothing if no BUSINESS_APPLY row with this SerialNo joins a
		// CUSTOMER_INFO row. Begin, input and update dates are all today, INLISTSTATUS is '1', and
		// the amount and input org/user come from the application.
		sSql = "insert into CUSTOMER_SPECIAL(SERIALNO,CUSTOMERNAME,ORGNATURE,INLISTREASON,INLISTSTATUS,"
				+ "BEGINDATE,ATTRIBUTE1,ATTRIBUTE2,"
				+ "INPUTORGID,INPUTUSERID,INPUTDATE,UPDATEDATE,"
				+ "REMARK,SPECIALTYPE,CERTTYPE,"
				+ "CERTID,CUSTOMERID,SECTIONTYPE,BusinessSum)"
				+ " select  "
				+ "'"
				+ sNewSerialNo
				+ "',"
				+ "BA.CUSTOMERNAME,'','"
				+ sListReason
				+ "','1','"
				+ sNowDate
				+ "',"
				+ "'010','010',"
				+ "BA.INPUTORGID,BA.INPUTUSERID,'"
				+ sNowDate
				+ "','"
				+ sNowDate
				+ "',"
				+ "'','010',"
				+ "CI.CertType,CI.CERTID,BA.CUSTOMERID,'40',BA.BusinessSum"
				+ " from BUSINESS_APPLY BA,CUSTOMER_INFO CI"
				+ " where BA.CustomerID=CI.CustomerID and SerialNo='"
				+ sObjectNo + "'";
		Sqlca.executeSQL(sSql);

		// "1" is returned whether or not a row was inserted.
		return sResult;

	}

}
