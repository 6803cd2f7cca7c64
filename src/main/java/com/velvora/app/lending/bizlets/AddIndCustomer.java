/*
 * Links a customer to a credit application or contract and makes sure that customer exists. For
 * the three credit-apply object types it sets CustomerID and CustomerName on the BUSINESS_APPLY
 * row with the given SerialNo. For the two contract-apply types it does the same on
 * BUSINESS_CONTRACT, and any other type skips this step. If CUSTOMER_INFO has no row for the
 * customer, one is inserted using the ASUser's org and user. It returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class AddIndCustomer extends Bizlet{

	 public Object run(Transaction Sqlca) throws Exception {
		 //取得输入参数值
		 String sCustomerID=(String)this.getAttribute("CustomerID");//客户编号
		 String sCustomerName=(String)this.getAttribute("CustomerName");//客户名称
		 String sSerialNo=(String)this.getAttribute("SerialNo");//业务流水号
		 String sCertType=(String)this.getAttribute("CertType");//证件类型
		 String sCertID=(String)this.getAttribute("CertID");//证件编号
		 String sUserID=(String)this.getAttribute("UserID");//用户ID
		 String sObjectType=(String)this.getAttribute("ObjectType");//业务类型
		 String sMFCustomerID=(String)this.getAttribute("MFCustomerID");//核心客户编号
		 //将空值作初始化		
		 if(sCustomerID == null) sCustomerID = "";
		 if(sSerialNo == null) sSerialNo = "";
		 if(sCertType == null) sCertType = "";
		 if(sCertID == null) sCertID="";
		 if(sUserID == null) sUserID = "";
		 if(sObjectType == null) sObjectType = "";
		 if(sMFCustomerID == null) sMFCustomerID = "";
		 String sSql = "";
		    
		//产生ASUser对象以供使用
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		//客户信息
		ASResultSet rs = null;
		//根据业务类型更新业务申请表和业务合同表
		if(sObjectType.equals("CBCreditApply") || sObjectType.equals("SWCreditApply") || sObjectType.equals("PTPCreditApply")){
			// Only the row whose SerialNo equals the passed business serial number is updated.
			sSql = " update BUSINESS_APPLY set CustomerID = '"+quote(sCustomerID)+"',CustomerName = '"+quote(sCustomerName)+"' where SerialNo = '"+quote(sSerialNo)+"' ";
			Sqlca.executeSQL(sSql);
		}else if(sObjectType.equals("CBContractApply") || sObjectType.equals("SWContractApply")){
			sSql = " update BUSINESS_CONTRACT set CustomerID = '"+quote(sCustomerID)+"',CustomerName = '"+quote(sCustomerName)+"' where SerialNo = '"+quote(sSerialNo)+"' ";
			Sqlca.executeSQL(sSql);
		}
		
		
		//查询是否存在该客户，如果不存在则添加客户信息
		sSql = " select CustomerID from CUSTOMER_INFO where CustomerID = '"+quote(sCustomerID)+"' ";
		ASResultSet rs2= Sqlca.getASResultSet(sSql);	
		// An existing customer is left untouched; no update is made here.
		if (rs2.getRowCount() == 0)
		{
			// A new customer gets fixed CustomerType '03' and Channel '2'. Its InputDate is the
			// configured business date.
			sSql = " insert into CUSTOMER_INFO(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Channel,MFCustomerID) "+
			 " values('"+quote(sCustomerID)+"','"+quote(sCustomerName)+"','03','"+quote(sCertType)+"','"+quote(sCertID)+"','"+quote(CurUser.OrgID)+"', "+
			 " '"+quote(CurUser.UserID)+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+"','2','"+quote(sMFCustomerID)+"')";
			Sqlca.executeSQL(sSql);
		}
		rs2.close();
	
		return "true";
	}

	/**
	 * Doubles single quotes for SQL literals; null is returned unchanged.
	 */
	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
}
