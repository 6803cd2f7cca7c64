/*
 * Synchronizes one customer with the ECIF system over ESB and returns the ESB status code. When
 * the customer already holds an mfCustomerID, dealECIF only sends a modify request. Otherwise it
 * asks ECIF for a suspected-customer judgement and acts on CLIENT_FLAG: it creates a new ECIF
 * customer, returns "F", or adopts a record from CLIENT_ARRAY. When it adopts a record, it takes
 * that record's number, birth date, sex and name. The two update helpers write these values back
 * to customer_info and ind_info through the caller's Transaction connection and commit it, so any
 * pending work on that connection is committed with them.
 */
package com.velvora.XBLoan;

import com.velvora.account.entity.IndInfo;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.Statement;

import org.apache.commons.lang.StringEscapeUtils;

public class ECIFCustomerUnit {

	/**
	 * 与ECIF同步客户信息：已有ECIF客户号则修改客户信息，否则进行疑似客户判断后新建或修改
	 * @param customer 客户信息
	 * @param Sqlca 数据库事务
	 * @return ECIF返回状态
	 * @throws Exception
	 */
	
	public static String dealECIF(IndInfo customer,Transaction Sqlca) throws Exception{
		String retSatus = "" ; 
		String retMsg = "" ;
		System.out.println("发送交易：----------");
		try {
			ESBInstance esbInstance = new ESBInstance();
			CompositeData result = null;
			// An empty string is treated the same as null, so only a non-empty ECIF number takes
			// the modify path. The modify call sends only the customer ID, and its status is
			// returned whether or not it is "S".
			if(customer.getMfCustomerID() != null && customer.getMfCustomerID().length() > 0 ){
				System.out.println("发送交易：客户信息修改");
	            result = esbInstance.modifiedCustomerECIF("1","admin",customer.getCustomerID());
	            retSatus = (String)ESBInstance.getValue(result,"RET_STATUS");
	            if("S".equals(retSatus)){
	               System.out.println("情况一：零售存在ECIF客户号，进行修改客户信息成功！");
	            }
			}else{
				System.out.println("发送交易：疑似客户判断");
				result = esbInstance.judgeCustomerFromECIF("1","admin",customer);
	        	retSatus = (String)ESBInstance.getValue(result,"RET_STATUS");
	        	retMsg = (String)ESBInstance.getValue(result,"RET_MSG");
	        	// Any judgement status other than "S", including null, is returned before
	        	// CLIENT_FLAG is read, so nothing is written locally.
	        	if(!"S".equals(retSatus)){
	        		return retSatus;
	        	}
	        	String CLIENT_FLAG = (String)ESBInstance.getValue(result,"CLIENT_FLAG");
	        	System.out.println("--------client_flag:"+CLIENT_FLAG);
	            // Flag "1" creates an ECIF customer, and the returned CLIENT_NO is stored and
	            // persisted only when creation reports "S"; the create status is returned either
	            // way. Flag "2" returns "F" with no further call. Any other flag, including null,
	            // falls through to adopting a record from CLIENT_ARRAY.
	            if("1".equals(CLIENT_FLAG)){
	            	System.out.println("发送交易：新建ECIF客户");
	            	result = esbInstance.createCustomerECIF("1","admin",customer.getCustomerID());
	            	retSatus = (String)ESBInstance.getValue(result,"RET_STATUS");
	            	if("S".equals(retSatus)){
	            		System.out.println("情况二：零售不存在ECIF客户号，进行疑似客户号判断，返回为：新客户，进行新建客户成功");
	            		customer.setMfCustomerID((String)ESBInstance.getValue(result,"CLIENT_NO"));
	            		updateECIFCustomerID(customer,Sqlca);
	            	}
	            	return retSatus;
	            }else if("2".equals(CLIENT_FLAG)){
	            	return "F";
	            }
	               //报文中客户数组
	               Array clientArray = (Array) ESBInstance.getValue (result,"CLIENT_ARRAY");
	               //客户数组中的一个客户
	               CompositeData clientStruct = null;
	               // Each entry's client number, birth date, sex and name are copied onto customer
	               // in turn until an entry whose certificate matches the customer's, so that entry's
	               // values remain, or the last entry's if none matches. If CLIENT_ARRAY is absent or
	               // empty, customer keeps its current values and the steps below still run.
	               for (int i = 0; clientArray != null && i < clientArray.size(); i++) {
	                   clientStruct = clientArray.getStruct(i);
	             
	     
	       		  // Each GLOBAL_TYPE is translated through CommonUnit.transCodeToRCPM before it is
	       		  // compared with the customer's certificate type. customer.getCertType() and
	       		  // getCertID() must be non-null, or equals throws.
	       		  Array globalArray = (Array) ESBInstance.getValue (clientStruct,"GLOBAL_ARRAY"); 
	       		  boolean matched = false;
	       		  for(int j = 0; globalArray != null && j < globalArray.size(); j++){
	       			  String golbal_type = CommonUnit.transCodeToRCPM("ESB","CertType", (String)ESBInstance.getValue (globalArray.getStruct(j), "GLOBAL_TYPE")); 
	       			  String golbal_id = (String)ESBInstance.getValue (globalArray.getStruct(j), "GLOBAL_ID");
	       			  System.out.println("golbal_type=" + golbal_type + "@golbal_id" + golbal_id +"customer:"+ customer.getCertType()+"@"+customer.getCertID());
	                	if(customer.getCertType().equals(golbal_type) && customer.getCertID().equals(golbal_id)){
	                		matched = true;
	                		break;
	                	}
	       		  }
	             System.out.println("------CLIENT_NO:"+(String)ESBInstance.getValue (clientStruct,"CLIENT_NO"));
	             customer.setMfCustomerID((String)ESBInstance.getValue (clientStruct,"CLIENT_NO"));
	             //处理出生日期
	             String birthDay =(String)ESBInstance.getValue (clientStruct,"BIRTH_DATE");
	             // Only an eight-character value is reformatted, so "19850312" becomes
	             // "1985/03/12". Any other length, or null, is stored unchanged.
	             if(birthDay != null && birthDay.length() == 8){ 
	            	 birthDay = birthDay.substring(0,4) + "/" + birthDay.substring(4,6) + "/" + birthDay.substring(6,8);
	             }
	             customer.setBirthDay(birthDay);
	             customer.setSex((String)ESBInstance.getValue (clientStruct,"SEX"));
	             customer.setFullName((String)ESBInstance.getValue (clientStruct,"CH_CLIENT_NAME"));
	             if(matched){
	            	 break;
	             }
	             }
	             System.out.println("客户信息："+customer.getCustomerID()+"@@"+customer.getMfCustomerID());
	             // The ECIF number is persisted before the name and birth date, and each helper
	             // commits on its own, so a failure in the second call leaves the first one
	             // committed.
	             updateECIFCustomerID(customer,Sqlca);
	             updateCustomerMessage(customer,Sqlca);

	             System.out.println("发送交易：客户信息修改"+customer.getCustomerID());
	             // Once local data matches the adopted ECIF record, a modify request is sent. Its
	             // status becomes the method's result, and a failure message is only printed.
	             result = esbInstance.modifiedCustomerECIF("1","admin",customer.getCustomerID());
	             retSatus = (String)ESBInstance.getValue(result,"RET_STATUS");
	             retMsg = (String)ESBInstance.getValue(result,"RET_MSG");
	             if("S".equals(retSatus)){
	                 System.out.println("情况三：零售不存在ECIF客户号，进行疑似判断ECIF存在，则进行修改客户信息");
	             }else{
	            	 System.out.println(retMsg);
	             }
			}
         } catch (Exception e) {
        	 // Exceptions are rethrown unchanged, so callers see the ESB or SQL error directly.
        	 throw e;
         }
		
        return retSatus;
	}
	
	/**
	 * Writes customer.getMfCustomerID() into customer_info.mfcustomerid for the row keyed by
	 * customer ID, escaping both values with StringEscapeUtils.escapeSql, then commits the
	 * Transaction's connection.
	 */
	public static void updateECIFCustomerID(IndInfo customer,Transaction Sqlca) throws Exception{
		String sSql = "update customer_info set mfcustomerid = '"+StringEscapeUtils.escapeSql(customer.getMfCustomerID())+"'"+
		 " where customerid = '"+StringEscapeUtils.escapeSql(customer.getCustomerID())+"'";
		Statement stmt = Sqlca.conn.createStatement();
		stmt.executeUpdate(sSql);
		Sqlca.conn.commit();
		if(stmt != null) stmt.close();
	}
	
	/**
	 * Sets customer_info.customername, and ind_info fullname and birthday, for the same customer
	 * ID through one Statement, then commits both updates together. The birthday is written in
	 * whatever form dealECIF left it.
	 */
	public static void updateCustomerMessage(IndInfo customer,Transaction Sqlca) throws Exception{
		String sSql = "update customer_info set customername = '"+StringEscapeUtils.escapeSql(customer.getFullName())+"'"+
		 " where customerid = '"+StringEscapeUtils.escapeSql(customer.getCustomerID())+"'";
		Statement stmt = Sqlca.conn.createStatement();
		stmt.executeUpdate(sSql);
		 sSql = "update ind_info set fullname = '"+StringEscapeUtils.escapeSql(customer.getFullName())+"'"+
		 ",birthday = '"+StringEscapeUtils.escapeSql(customer.getBirthDay())+"'"+
		 " where customerid = '"+StringEscapeUtils.escapeSql(customer.getCustomerID())+"'";
		stmt.executeUpdate(sSql);
		Sqlca.conn.commit();
		if(stmt != null) stmt.close();
	}
}
