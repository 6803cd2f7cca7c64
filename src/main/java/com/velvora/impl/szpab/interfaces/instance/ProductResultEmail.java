/*
 * Builds and emails a product-selection result notice for one AheadWill_Info record. SendMail
 * first reads the customer's name and certificate number, then the linked sales manager's name and
 * company email. It then counts qualifying decision results and picks passed or not-passed text
 * from that count. Subject, body, recipient and sender credentials go to MailSender. Mail is sent
 * only when a manager email was found; the method returns MailSender's result, or an empty string
 * when nothing was sent.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.util.HashMap;

public class ProductResultEmail {
	
	public String SendMail(Transaction conn,String sSerialNo) throws Exception{
		
		String sSMSMessage = "",sSMSTelNo="";
		String sCertID="",sCustomerName="";
		String sEmailTelNo="";
		int iCount = 0;
		ASResultSet rs = null;
		rs=conn.getASResultSet("Select CertID,CustomerName from AheadWill_Info where SerialNo ='"+sSerialNo+"'");
		if(rs.next()){
			sCertID = DataConvert.toString(rs.getString("CertID"));//证件号码
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));//客户名称
			if(sCertID==null) sCertID="";
			if(sCustomerName==null) sCustomerName="";
		}
		rs.close();
		System.out.println("-----sCertID=="+"-----"+sCertID+"------sCustomerName-------"+sCustomerName);
		
		// Only the first manager row linked through the record's operateuserid is read; without
		// one the recipient stays empty and no mail is sent.
		rs=conn.getASResultSet("select salerName,companyemil from SALE_MANAGER where serialNo in (select operateuserid from Aheadwill_Info where SerialNo='"+sSerialNo+"')");
		if(rs.next()){
			sSMSTelNo = DataConvert.toString(rs.getString("salerName"));//客户经理姓名
			sEmailTelNo = DataConvert.toString(rs.getString("companyemil"));//客户经理邮箱
		}
		rs.close();
		//统计最新决策结果为P或R且风险等级不为L的优选产品数量
		rs=conn.getASResultSet("Select count(1) as count from decisionresponse d, productselected p "
				+ "where d.serialno = p.decisionresponseserialno "
				+ "and d.finalresult in ('P','R') "
				+ "and d.isrecent = '1' "
				+ "and d.enginenode in ('002','003') "
				+ "and p.riskscorelevel != 'L' "
				+ "and d.applyserialno ='"+sSerialNo+"'"); 
		if(rs.next()){
			// The count is read through its alias and converted with DataConvert.toInt.
			iCount = DataConvert.toInt(rs.getString("count"));
			System.out.println("===="+"count="+iCount);
		}
		rs.close();
				
		String mailSub = "";
		// The subject names only the customer; the certificate number appears only in the body.
		mailSub =  "客户："+sCustomerName+"产品优选结果通知";
		StringBuffer strSMSMessage = new StringBuffer();
		// A count of one or more gives the passed text. A count of 0 gives the not-passed
		// text.
		if(iCount>0){
			strSMSMessage.append("客户："+sCustomerName+"，证件号码："+sCertID+"，产品优选通过，详情请前往系统查看。");
		}else{
		    strSMSMessage.append("客户："+sCustomerName+"，证件号码："+sCertID+"，产品优选未通过，详情请前往系统查看。");
	    }
		
		HashMap<String, String> hParam = new HashMap<String, String>();
		System.out.println("---开始发送产品优选邮件---");
		hParam.put("Subject", mailSub);
		hParam.put("Description", strSMSMessage.toString());
		hParam.put("ToAddress",sEmailTelNo);
		
		// Sender address and password come from environment properties and are trimmed before use.
		hParam.put("FromAddress", EnvTools.getProperty("MAIL_SYSTEMSERVER").trim());
		hParam.put("PassWord", EnvTools.getProperty("MAIL_SYSTEMPASSWORD").trim());

		String sReturn="";
		// A blank recipient skips MailSender entirely, so the method returns "".
		if(!"".equals(DataConvert.toString(hParam.get("ToAddress")))){
		MailSender bbeLet = new MailSender(hParam);
		sReturn = bbeLet.mailSend(); 
		System.out.println("---产品优选邮件发送通知结束---"+"sReurn=="+"--------"+sReturn);
		}
		return sReturn;
		
	}
}
