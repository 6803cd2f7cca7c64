/*
 * Inserts one telephone-contact record into ICR_TELLIST from the bizlet's attributes, keyed by a
 * newly generated serial number. Any attribute not supplied is stored as an empty string. Each
 * caller-supplied value has its single quotes doubled before it is concatenated into the insert.
 * The result reports whether a row was written, except for the TelCredit and TelSign object types,
 * which get the new serial number back instead of "true".
 */
package com.velvora.app.Financial;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

//把电销记录存到库里
public class InsertRecordSmooth extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception{
		
		//phone
		String sPhseriano = (String)this.getAttribute("sPhseriano");
		String 	sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
		String 	sMobileTelephone = (String)this.getAttribute("TelNo");
		String 	sBeginTime = (String)this.getAttribute("BeginTime");
		String 	sEndTime = (String)this.getAttribute("EndTime");
		String 	sInputUserID = (String)this.getAttribute("InputUserID");
		String 	sInputOrgID = (String)this.getAttribute("InputOrgID");
		String 	sInputDate = (String)this.getAttribute("InputDate");
		String 	sTelObjectType = (String)this.getAttribute("TelObjectType");
		String 	sCount = (String)this.getAttribute("sCount");
		
		
		// The key is fetched before the null checks, so a null from getSerialNo becomes an empty
		// key rather than failing the concatenation.
		String sSerialNo = DBKeyHelp.getSerialNo("ICR_TELLIST","SerialNo",Sqlca);
		
		if (sSerialNo == null) sSerialNo = "";//样本 流水号
		if (sRelativeSerialNo == null) sRelativeSerialNo = "";//业务 流水号
		if (sMobileTelephone == null) sMobileTelephone = "";//手机号
		if (sBeginTime == null) sBeginTime = "";//"开始时间
		if (sEndTime == null) sEndTime = "";//"结束时间
		if (sInputUserID == null) sInputUserID = "";
		if (sInputOrgID == null) sInputOrgID = "";
		if (sInputDate == null) sInputDate = "";
		if (sTelObjectType == null) sTelObjectType = "";
		if (sPhseriano == null) sPhseriano = "";
		if (sCount == null) sCount = "";
		
		// Stays "false" when executeSQL reports zero affected rows.
		String sReturn ="false";
		String sSql = null;
		//单引号转义为两个单引号，防止SQL注入
		sSql = 	" insert into ICR_TELLIST "+
				"(SerialNo,RelativeSerialNo,TelNo," +
				"BeginTime,EndTime,InputUserID,InputOrgID,InputDate,ObjectType,Phseriano,SCOUNT) "+
				"values "+
				"('" + sSerialNo + "','" + sRelativeSerialNo.replace("'", "''") + "','" +
				sMobileTelephone.replace("'", "''") + "','" + sBeginTime.replace("'", "''") + "','"+sEndTime.replace("'", "''") + "','"+
				sInputUserID.replace("'", "''") + "','" + sInputOrgID.replace("'", "''") + "','"+sInputDate.replace("'", "''") + "','"+
				sTelObjectType.replace("'", "''")+ "','"+sPhseriano.replace("'", "''")+"','"+sCount.replace("'", "''")+"')";
		int rs  = Sqlca.executeSQL(sSql);
		if(rs>0){
			sReturn = "true";
			// For example, ObjectType "TelSign" with one row inserted returns the generated serial
			// number, while any other type with one row inserted returns "true".
			if ("TelCredit".equals(sTelObjectType) || "TelSign".equals(sTelObjectType)) sReturn = sSerialNo;
		}
		return sReturn;
	}
}
