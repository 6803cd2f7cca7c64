/*
 * Sends the customer an SMS with the name and phone of the account manager on their application,
 * only for the CBCreditApply and SWCreditApply object types. The run method joins the application
 * to the sales manager record and the customer's personal info. It then passes a map of the
 * manager's name and phone to the ESB template. The response is discarded without logging, and
 * every path returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.util.HashMap;

/**
 * 向客户发送客户经理姓名及电话短信通知
 */
public class SendPhoneMessage8 extends Bizlet 
{

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectNo = (String)this.getAttribute("ObjectNo");			//申请流水号
		String sObjectType = (String)this.getAttribute("ObjectType"); 		//对象类型
		// 转义单引号，防止SQL注入
		if(sObjectNo != null) sObjectNo = sObjectNo.replace("'", "''");
		
		try{	
			// A null ObjectType raises NullPointerException, which the catch turns into the usual
			// "1"; other types do nothing.
			if(sObjectType.equals("CBCreditApply") || sObjectType.equals("SWCreditApply"))
			{
				// 定义变量
				String sCustomerManager = "";// 客户经理姓名
				String sCustomerPhone = "";// 客户经理手机号码
				String sSalesManagerID = "";// 客户经理编号
				String sPhone  = "";//客户手机号码
				
				// 查询客户经理姓名、手机号码及客户手机号码
				ASResultSet rs = Sqlca.getASResultSet("select ba.OperateUserID,getSellerName(ba.OperateUserID) as UserName,sm.phone,ii.mobiletelephone from business_apply ba,sale_manager sm,ind_info ii where ba.customerid=ii.customerid and sm.serialno=ba.operateuserid and ba.serialno='"+sObjectNo+"' ");
				// All three tables are inner-joined, so a missing manager or customer record gives
				// no row, and the send then goes to an empty number with empty fields.
				if(rs.next()){
					sSalesManagerID = DataConvert.toString(rs.getString(1));
					sCustomerManager = DataConvert.toString(rs.getString(2));
					sCustomerPhone  = DataConvert.toString(rs.getString(3));
					sPhone = DataConvert.toString(rs.getString(4));
				}
				rs.close();
				
				ESBInstance esbi = new ESBInstance();	
				
				HashMap record = new HashMap();
				// The manager and phone keys carry the manager's details, while sPhone, the
				// customer's own mobile, is the recipient.
				record.put("manager",sCustomerManager);
				record.put("phone",sCustomerPhone);
				
				esbi.signalMessage("1", "amdin", sPhone, "","","YH_LS130321003",record);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return "1";
		}

		return "1";
	}

}
