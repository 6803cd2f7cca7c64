/*
 * Sends a supplementary-documents SMS to the account manager of a loan application. One query
 * joins business_apply, ind_info and sale_manager on the application serial number to get the
 * applicant's name, the manager's phone, the amount and the term. Each returned row yields one
 * message built from those values, which is sent through SenderMasage with the same transaction
 * and then logged by phone number. No row means no message, and run always returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.massige.SenderMasage;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 短信通知客户经理补件
 */
public class ReissueFileInform extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//流水号
		String businessSerialNo=(String)this.getAttribute("ObjectNo");
		
		String customerName = "";
		String mobileTelephone = "";
		String businessSum = "";
		String loanTerm = "";
		
		String sMessage = "";
		
		//根据业务流水号获取申请客户客户姓名以及客户经理电话
		ASResultSet rsCustomer = Sqlca.getASResultSet("select ii.fullname as customername,sm.phone as mobiletelephone,ba.businesssum,ba.loanterm from business_apply ba,ind_info ii,sale_manager sm where ba.customerid=ii.customerid and ba.operateuserid=sm.serialno and ba.serialno='"
				+escapeSql(businessSerialNo)+"'");
		// Each row the join returns produces its own message, so several matching rows mean
		// several sends.
		while(rsCustomer.next()){
			customerName = DataConvert.toString(rsCustomer.getString("customername"));
			mobileTelephone = DataConvert.toString(rsCustomer.getString("mobiletelephone"));
			businessSum = DataConvert.toString(rsCustomer.getString("businesssum"));
			loanTerm = DataConvert.toString(rsCustomer.getString("loanterm"));
			
			sMessage = "(\u8865\u4ef6\u901a\u77e5)\u5ba2\u6237"+customerName+"\u7533\u8bf7\u7684\u8d37\u6b3e\uff0c\u7533\u8bf7\u91d1\u989d"+businessSum+"\u5143\uff0c\u8d37\u6b3e\u671f\u9650"+loanTerm+"\u671f\uff0c\u9700\u8865\u4ef6\uff0c\u8bf7\u5c3d\u5feb\u8054\u7cfb\u5ba2\u6237\u8865\u4ef6\u3002";
			
			new SenderMasage().sendMassage(mobileTelephone, sMessage, customerName, Sqlca);
			
			ARE.getLog().info("\u63a5\u6536\u624b\u673a\u53f7\uff1a"+mobileTelephone);
		}
		rsCustomer.getStatement().close();
		return null;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
