/*
 * Looks up individual customers by mobile phone number. getDataClause requires a phone number and
 * runs a probe query. If any customer matches, it reruns a wider query and turns each row into an
 * ASMAIN1510_ARRAY entry, flagged by whether that customer has a contract of business type
 * 1140130. When the phone is missing or nothing matches, status F with code 1111 is recorded and
 * the returned map holds no array.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class QueryIndInfoByPhone implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData requestCD,ESBTransaction transaction, Transaction sqlca) throws Exception {
		return transaction.getResponseCompositeData(getDataClause(requestCD, transaction, sqlca),sqlca.conn);
	}

	public void esbTransactionPut(ESBTransaction transaction, String message, String status,String retCode) {
		/*
		 * 函数目的：放数据进入esbTransaction，返回必要信息
		 */
		transaction.constantsList.put("RET_MSG", message);
		transaction.constantsList.put("RET_STATUS", status);
		transaction.constantsList.put("RET_CODE", retCode);
	}
	
	public HashMap<String, ArrayList<HashMap<String, Object>>>  getDataClause(CompositeData requestCD , ESBTransaction transaction, Transaction sqlca) throws Exception{   

		HashMap<String, ArrayList<HashMap<String,Object>>> res = new HashMap<String, ArrayList<HashMap<String,Object>>>();
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		String sPhone = DataConvert.toString((String) ESBInstance.getValue(requestCD, "PHONE_NO"));
	
		// The first query only tests whether any match exists. The second also selects birthday
		// and the internal customerid used for the contract lookup.
		String sTempSql1 = " SELECT ii.fullname,ii.sex,ii.certid,ci.mfcustomerid FROM ind_info ii,customer_info ci "+
						   " WHERE ii.customerid=ci.customerid AND  ii.mobiletelephone ='"+StringEscapeUtils.escapeSql(sPhone)+"'  ";
		
		String sTempSql2 = " SELECT ii.fullname,ii.sex,ii.customerid,ii.birthday,ii.certid,ci.mfcustomerid FROM ind_info ii,customer_info ci "+
		   				   " WHERE ii.customerid=ci.customerid AND  ii.mobiletelephone ='"+StringEscapeUtils.escapeSql(sPhone)+"'  ";
		
		String code = "";
	
		// An empty phone skips every query.
		if(!"".equals(sPhone)){
			ASResultSet rs1 = sqlca.getASResultSet(sTempSql1);
			if(rs1.next()){
				ASResultSet rs2 = sqlca.getASResultSet(sTempSql2);
				while(rs2.next()){
					HashMap<String,Object> data = new HashMap<String, Object>();
					data.put("CLIENT_NAME", DataConvert.toString(rs2.getString("fullname")));//姓名
					data.put("SEX", DataConvert.toString(rs2.getString("sex")));//性别
					data.put("GLOBAL_ID", DataConvert.toString(rs2.getString("certid")));//证件
					data.put("BIRTH_DATE", DataConvert.toString(rs2.getString("birthday")));//出生日期
					data.put("CLIENT_NO", DataConvert.toString(rs2.getString("mfcustomerid")));//客户号
		
					//根据客户编号判断是否存在业务品种为1140130的合同，存在为0，否则为1
					ASResultSet sr3 = sqlca.getASResultSet("SELECT bc.customerid FROM business_contract bc WHERE bc.businesstype='1140130' AND bc.customerid='"+StringEscapeUtils.escapeSql(DataConvert.toString(rs2.getString("customerid")))+"' ");
					// A separate query runs for each customer row; IDENTIFY_SERIAL_NO is "0" when
					// at least one such contract exists and "1" otherwise.
					String sIdentify = "";
					if(sr3.next()){
						sIdentify = "0";
					}	else {
						sIdentify = "1";
					}
	
					sr3.close();
					data.put("IDENTIFY_SERIAL_NO",sIdentify);
					
					list.add(data);//需要返回的数据	
				}
				rs2.close();
				// The array is added only on this success path, so failure responses carry no
				// ASMAIN1510_ARRAY key.
				res.put("ASMAIN1510_ARRAY", list);
				esbTransactionPut(transaction,"交易成功", "S","0000");
			}else{
				code = "1111";
				esbTransactionPut(transaction,"交易失败，未查询到客户任何信息", "F", code);
			}
			rs1.close();	
		}else{
			code = "1111";
			esbTransactionPut(transaction,"交易失败，手机号码是必须录入字段", "F", code);
		}

		return res;
	}
}
