/*
 * Moves the ElectronicCredit row for SerialNo into ElectronicCredit_log, replacing any earlier log
 * copy, and then removes the live row. It returns "Success" whether or not a row existed.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 参数:  SerialNo
 */
public class ElectronicCreditDataBackup extends Bizlet {


	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = (String) this.getAttribute("SerialNo");

	
		if (sSerialNo == null) sSerialNo = "";
		sSerialNo = sSerialNo.replace("'", "''");
		
		String sSql = "";
		// The old log row is removed only while a live row exists, so a repeat call after the move
		// keeps the earlier log copy.
		Sqlca.executeSQL("delete  from  ElectronicCredit_log where    SerialNo='"+sSerialNo+"' and exists (select 1 from ElectronicCredit where SerialNo='"+sSerialNo+"')");
		
		// Copies the live row column by column into the log table.
		sSql = "insert into ElectronicCredit_log(SERIALNO, USERID, CUSTOMERNAME, CERTID, CUSTOMERMOBILETELEPHONE, BANKCODE, BANKACCOUNT, BANKMOBILETELEPHONE, AUTHENTICATIONCODE, SMSCODE, POSCODE, CARDAMOUNT, STATUS, RECORDTIME, AUTHENTICATIONTIME, SMSENDTIME, SMSVERIFICATIONTIME, POSTIME)";
		sSql +=" select SERIALNO, USERID, CUSTOMERNAME, CERTID, CUSTOMERMOBILETELEPHONE, BANKCODE, BANKACCOUNT, BANKMOBILETELEPHONE, AUTHENTICATIONCODE, SMSCODE, POSCODE, CARDAMOUNT, STATUS, RECORDTIME, AUTHENTICATIONTIME, SMSENDTIME, SMSVERIFICATIONTIME, POSTIME  from ElectronicCredit  where  serialno='"+sSerialNo+"'";
		Sqlca.executeSQL(sSql);
		
		// The live row is deleted only after the copy, so its data is in the log first.
		Sqlca.executeSQL("delete  from  ElectronicCredit where    SerialNo='"+sSerialNo+"'");

		return "Success";
	}
}
