/*
 * Sends one text message, naming the customer and the application number, to both the handling
 * sales manager and the business assistant of an application, and returns "0".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 补件通知，返回"0"
 */
public class SendAddPaperMessage extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "0"; // 处理的结果
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo")); //申请号
		String sSqlObjectNo = sObjectNo.replace("'", "''"); //转义单引号后用于拼接SQL
		// All three lookups go through BUSINESS_APPLY using the escaped ObjectNo, while the
		// message text uses the unescaped value. The two phones come from SALE_MANAGER rows
		// matched on operateuserid and on BUSINESSASSISTANT.
		String sCustomerName = DataConvert.toString(Sqlca.getString("select customername from business_apply where serialno = '"+sSqlObjectNo+"'"));//获取客户名称
		//短信内容
		String smessage="客户"+sCustomerName+"(申请编号："+sObjectNo+")已下发补件，请及时处理。";
		
		//经办客户经理电话
		String managerPhonenumber=DataConvert.toString(Sqlca.getString("SELECT sm.phone  FROM  SALE_MANAGER sm ,BUSINESS_APPLY ba where ba.operateuserid = sm.SERIALNO  and  ba.serialno='"+sSqlObjectNo+"'"));
		
		//业务助理电话
		String assistantPhonenumber=DataConvert.toString(Sqlca.getString("SELECT sm.phone  FROM  SALE_MANAGER sm ,BUSINESS_APPLY ba where ba.BUSINESSASSISTANT =sm.SERIALNO  and  ba.serialno='"+sSqlObjectNo+"'"));
		System.out.println("---------------补件回退通知经办客户经理和业务助理开始----------------------");
		
		sReturn = "0";
		SenderMasage senderMasage = new SenderMasage();
		// The same text goes to both numbers in turn. The result stays "0" whatever the sends do,
		// unless one of them throws.
		senderMasage.sendMassage(managerPhonenumber, smessage,sCustomerName,Sqlca);
		senderMasage.sendMassage(assistantPhonenumber, smessage,sCustomerName,Sqlca);
		System.out.println("---------------补件回退通知经办客户经理和业务助理结束----------------------");
		
		return sReturn;
	}

}
