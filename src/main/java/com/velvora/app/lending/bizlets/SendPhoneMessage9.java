/*
 * Tells the account manager of an application the customer's name by SMS, only for the
 * CBCreditApply and SWCreditApply object types. The run method looks up the manager's phone in
 * SALE_MANAGER and the customer name through the getCustomername database function. It then makes
 * one send call whose response is ignored, and every path returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.util.HashMap;

/**
 * 向客户经理发送客户名称短信通知
 */
public class SendPhoneMessage9 extends Bizlet 
{

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectNo = (String)this.getAttribute("ObjectNo");			//申请流水号
		String sObjectType = (String)this.getAttribute("ObjectType"); 		//对象类型
		// 转义单引号，防止SQL注入
		if(sObjectNo != null) sObjectNo = sObjectNo.replace("'", "''");
		
		try{	
			// A null ObjectType ends in the catch through NullPointerException and returns "1".
			if(sObjectType.equals("CBCreditApply") || sObjectType.equals("SWCreditApply"))
			{
				// 定义变量
				String sCustomerName = "";// 客户名称
				String sPhone = "";// 客户经理手机号码
		
				// 查询客户经理手机号码
				ASResultSet rs = Sqlca.getASResultSet("select sm.phone,getCustomername(ii.customerid) as Customername from business_apply ba, sale_manager sm, ind_info ii where ba.customerid = ii.customerid and sm.serialno = ba.operateuserid and ba.serialno = '"+sObjectNo+"'");
				// First row only; without a match, the phone and name stay empty and the send call
				// still runs.
				if(rs.next()){
					sPhone = DataConvert.toString(rs.getString(1));
					sCustomerName = DataConvert.toString(rs.getString(2));
				}
				rs.close();
				
				ESBInstance esbi = new ESBInstance();	
				
				HashMap record = new HashMap();
				record.put("name",sCustomerName);
				
				esbi.signalMessage("1", "amdin", sPhone, "","","YH_LS130321005",record);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return "1";
		}

		return "1";
	}

}
