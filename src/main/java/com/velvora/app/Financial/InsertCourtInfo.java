/*
 * Saves one court-enforcement record for an object, skipping it when a record with the same CaseNo
 * and ObjectNo already exists. A missing attribute is stored as an empty string. The SQL text is
 * returned: the INSERT when a row was written, the SELECT when one was skipped.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertCourtInfo extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SERIALNO");//--流水号
		String sObjectNo = (String) this.getAttribute("OBJECTNO");
		String sCustomerName = (String) this.getAttribute("CUSTOMERNAME");
		String sCardID = (String) this.getAttribute("CARDID");
		String sCarryCourt = (String) this.getAttribute("CARRYCOURT");
		String sCarryDate = (String) this.getAttribute("CARRYDATE");
		String sCaseNo = (String) this.getAttribute("CASENO");//--案件编号
		String sCarryMoney = (String) this.getAttribute("CARRYMONEY");
		String sCaseFlag = (String) this.getAttribute("CASEFLAG");//--案件标示
		String sCatchTimes = (String) this.getAttribute("CATCHTIMES");//--抓捕次数
		if(sSerialNo == null) sSerialNo = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sCustomerName == null) sCustomerName = "";
		if(sCardID == null) sCardID = "";
		if(sCarryCourt == null) sCarryCourt = "";
		if(sCarryDate == null) sCarryDate = "";
		if(sCaseNo == null) sCaseNo = "";
		if(sCarryMoney == null) sCarryMoney = "";
		if(sCaseFlag == null) sCaseFlag = "";
		if(sCatchTimes == null) sCatchTimes = "";
		String sSql = "";
		sSql = "select * from CREDIT_COURTINFO where CaseNo='"+escapeQuotes(sCaseNo)+"' and ObjectNo= '"+escapeQuotes(sObjectNo)+"' ";
        ASResultSet asResul = Sqlca.getASResultSet(sSql);
        // Only the row count is needed, so the statement is closed before any insert runs.
        int iRowCount = asResul.getRowCount();
        asResul.getStatement().close();
        // CaseNo and ObjectNo together act as the duplicate key. SerialNo comes from the caller
        // and plays no part in the check.
        if(iRowCount==0){
        	sSql= " insert into CREDIT_COURTINFO(SerialNo, ObjectNo,CustomerName,CardID,CarryCourt,CarryDate,CaseNo,CarryMoney,CaseFlag,CatchTimes)"+
            	  "values('"+escapeQuotes(sSerialNo)+"','"+escapeQuotes(sObjectNo)+"','"+escapeQuotes(sCustomerName)+"','"+escapeQuotes(sCardID)+"','"+escapeQuotes(sCarryCourt)+"'"+
            	  ",'"+escapeQuotes(sCarryDate)+"','"+escapeQuotes(sCaseNo)+"'"+",'"+escapeQuotes(sCarryMoney)+"','"+escapeQuotes(sCaseFlag)+"','"+escapeQuotes(sCatchTimes)+"')";
            Sqlca.executeSQL(sSql);      	
        }
		// A caller can tell the two outcomes apart by whether the text starts with insert or
		// select.
		return sSql;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
