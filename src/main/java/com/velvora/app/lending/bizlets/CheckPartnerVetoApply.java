/*
 * Decides, for an authorisation reason code, whether the customer with CertID has a qualifying
 * recent record, returning "true" if so and "F" otherwise. Codes 020, 030, 040 and 050 each run
 * their own union or join against aheadwill_info and related tables. Each query keeps only records
 * whose date, measured against sysdate, is no more than 10 days old. Any other reason code returns
 * "F" without querying.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckPartnerVetoApply extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sAuthorReason = (String)this.getAttribute("AuthorReason");
		String sCertID = (String)this.getAttribute("CertID");
		String sLineID = (String)this.getAttribute("LineID");
		// Null attributes become empty strings before any equals test or SQL concatenation.
		if(sAuthorReason == null) sAuthorReason = "";
		if(sCertID == null) sCertID = "";
		if(sLineID == null) sLineID = "";
		String sSql = "";
		ASResultSet rs = null;
		String sSerialNo = "";
		String sPartnerID = "";
		String sResult = "F";
		try
		{
			if("020".equals(sAuthorReason))//停贷
			{
				// Each date test parses the leading part of the stored text as yyyy/MM/dd and
				// keeps rows where sysdate minus that day is at most 10.
				sSql = " select ai.SerialNo,  ai.CustomerName  from business_putout bp, aheadwill_info ai where bp.ReasonCode in ('FK002', 'FK003', 'FK005', 'FK006') and bp.PutOutStatus = '2'  and ai.serialno = bp.applyserialno"
					+" and ai.certid = '"+escapeSql(sCertID)+"' and  ( sysdate-to_date(substr(bp.ReceiptEntryDate, 0, 11),'yyyy/MM/dd') <= 10 ) "
					+" union "
					+" select   ai.SerialNo,  ai.CustomerName  from  flow_task ft,aheadwill_info ai,flow_opinion fo  where   ft.objectno=ai.serialno and fo.reasoncode2 like '%@9810@%' "
					+" and  fo.objectno=ai.serialno and  fo.phasechoice='020' and fo.objecttype='CBCreditApply' and fo.serialno=ft.relativeserialno and  ft.flowno='CB0050' and ft.phaseno='2000' "
					+" and  （sysdate-to_date(substr(ft.begintime,0,11),'yyyy/MM/dd') <=10 ）and ai.certid = '"+escapeSql(sCertID)+"' ";
				rs = Sqlca.getASResultSet(sSql);
				// Any row with a non-empty SerialNo sets the result, and later rows in the loop
				// cannot reset it.
				while(rs.next())
				{
					sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					if(sSerialNo != null && !"".equals(sSerialNo))
						sResult = "true";
				}
				if(rs != null)
					rs.close();		
			}else if("030".equals(sAuthorReason))//复议
			{
				// One branch needs a rejected application on the same line sLineID; the union adds
				// pre-filing records with the listed flags on any line.
				sSql = "select ai.SerialNo,ai.CustomerName from Business_Apply ba, aheadwill_info ai where ba.serialno = ai.serialno and （sysdate-to_date(ba.approvedate, 'yyyy/MM/dd') <= 10 ）  and  ba.approveresult='R' and  ai.lineid ='"+escapeSql(sLineID)+"' "
						+" and ai.certid = '"+escapeSql(sCertID)+"'"
						+" union select ai.SerialNo, ai.CustomerName from aheadwill_info ai where ai.flag in ('06','07','09','10','11','14') "
						+" and （sysdate-to_date(substr(ai.inputdate, 0, 11), 'yyyy/MM/dd') < =10 ） and ai.certid = '"+escapeSql(sCertID)+"' ";
				rs = Sqlca.getASResultSet(sSql);
				while(rs.next())
				{
					sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					if(sSerialNo != null && !"".equals(sSerialNo))
						sResult = "true";
				}
				if(rs != null)
					rs.close();		
			}else if("040".equals(sAuthorReason))//重新授权
			{
				// Only the customer's newest Credit_Upload_Info row, chosen by max serialno, is
				// tested, and only records on lines other than sLineID count.
				sSql = " select  ai.SerialNo,ai.CustomerName  from   aheadwill_info ai,Credit_Upload_Info cu  where ai.lineid <>'"+escapeSql(sLineID)+"' "
					+" and （ sysdate-to_date(substr(cu.reportcreatetime, 0, 11), 'yyyy/MM/dd') <=10 ）"
					+" and ai.certid = '"+escapeSql(sCertID)+"' and cu.certid=ai.certid  and  cu.serialno "
					+" =(select  max(serialno)  from Credit_Upload_Info where   certid=ai.certid) ";
				rs = Sqlca.getASResultSet(sSql);
				while(rs.next())
				{
					sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					if(sSerialNo != null && !"".equals(sSerialNo))
						sResult = "true";
				}
				if(rs != null)
					rs.close();		
			}else if("050".equals(sAuthorReason))
			{
                sSql ="select ai.SerialNo,ai.CustomerName from Business_putout bp, aheadwill_info ai "
						+" where bp.applyserialno = ai.serialno and (sysdate - to_date(substr(bp.senddate, 0, 11), 'yyyy/MM/dd') <=10) "
						+" and ai.certid = '"+escapeSql(sCertID)+"' and ai.flag ='13' ";
				rs = Sqlca.getASResultSet(sSql);
				while(rs.next())
				{
					sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					if(sSerialNo != null && !"".equals(sSerialNo))
						sResult = "true";
				}
				if(rs != null)
					rs.close();		
			}
		}catch (Exception e) {
			// Exceptions are printed and swallowed, so a failing query returns the current sResult
			// instead of throwing.
			e.printStackTrace();
		}
		System.out.println("-----------------sResult---------------------"+sResult);
		return sResult;
		
	}

	//单引号转义，以便把值拼入SQL字符串常量
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
