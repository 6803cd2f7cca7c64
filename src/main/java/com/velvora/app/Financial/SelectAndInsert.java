/*
 * Builds phone-check prompts for an application and stores each one in ICR_PHONELIST. The customer
 * name comes from business_apply, and the organisation name comes from the database function
 * getOrgName. Active QuestionDescribe entries are then read from code_library, using ATTRIBUTE4
 * 'Phone' for a mobile number and 'Tel' for anything else. Each entry gets its placeholders filled
 * and is inserted under a fresh serial number. The method returns the last prompt written, or an
 * empty string when no entry matched.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按号码类型（手机/固话）生成电话核查提示语。
*/
public class SelectAndInsert extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sObjectNo = (String)this.getAttribute("ObjectNo");
    	String sMobileTelephone = (String)this.getAttribute("MobileTelephone");
    	String sInputUserID = (String)this.getAttribute("InputUserID");
    	String sInputOrgID = (String)this.getAttribute("InputOrgID");
    	String sInputDate = (String)this.getAttribute("InputDate");
		
		if(sObjectNo == null) sObjectNo = "";
		if(sMobileTelephone == null) sMobileTelephone = "";
		if(sInputUserID == null) sInputUserID = "";
		if(sInputOrgID == null) sInputOrgID = "";
		if(sInputDate == null) sInputDate = "";
		
		ASResultSet rs=null;
		String sSql = "";
		String sCustomerName = "";
		String sOrgName = "";
		sSql = " select CustomerName, getOrgName('"+escapeSql(sInputOrgID)+"') as OrgName "+ 
			   " from business_apply "+
			   " where SerialNo = '"+escapeSql(sObjectNo)+"'";
		rs = Sqlca.getResultSet(sSql);
		if(rs.next())
		{
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
			sOrgName = DataConvert.toString(rs.getString("OrgName"));
		}
		rs.getStatement().close();
		
		// matches() needs the whole string to fit: "13800001111" (11 digits starting with 1)
		// counts as mobile, while "021-12345678" or a 10-digit number falls to 'Tel'.
		Pattern pattern =Pattern.compile("1\\d{10}"); 
		Matcher matcher = pattern.matcher(sMobileTelephone); 
		boolean isMobile = matcher.matches();  
		
		sSql = "select ItemName from code_library where codeno='QuestionDescribe' and isinuse='1' ";
		if(isMobile)
		{
			sSql+= " and ATTRIBUTE4 = 'Phone'";
		}else
		{
			sSql+= " and ATTRIBUTE4 = 'Tel'";
		}
		rs = Sqlca.getResultSet(sSql);
		String sItemName = "";
		while(rs.next())
		{
			// A new key is drawn for each prompt, so two matching entries produce two rows with
			// the same TelNo and RelativeSerialNo.
			String ssSerialNo = DBKeyHelp.getSerialNo("ICR_PHONELIST", "SerialNo",Sqlca);
			sItemName = rs.getString("ItemName");
			// replaceAll reads its replacement as a regex replacement, so a '$' or '\' in the
			// customer or organisation name is treated as a group reference or escape.
			sItemName = sItemName.replaceAll("#CustomerName", sCustomerName);
			sItemName = sItemName.replaceAll("#OrgName", sOrgName);
			
			//提示语输出
			sSql = "insert into ICR_PHONELIST (SerialNo,RelativeSerialNo,TelNo,Describe,InputUserID,InputOrgID,InputDate)values('"+escapeSql(ssSerialNo)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sMobileTelephone)+"','"+escapeSql(sItemName)+"','"+escapeSql(sInputUserID)+"','"+escapeSql(sInputOrgID)+"','"+escapeSql(sInputDate)+"')";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
     	return sItemName;
	}

	private static String escapeSql(String s)
	{
		// Null becomes an empty string here, so columns receive '' rather than the text null.
		return s == null ? "" : s.replace("'", "''");
	}
}
