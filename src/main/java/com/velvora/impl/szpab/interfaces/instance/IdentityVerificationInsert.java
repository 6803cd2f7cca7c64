/*
 * Stores an identity-verification result for an application. The request carries a JSON string
 * whose serialNo, number and result fields are parsed. A new IdentityVerification_INFO row is
 * inserted, and the application's aheadwill_info row records the count and appends the result
 * text. An empty serial number returns code 01 before any write; otherwise both statements run,
 * are committed, and code 00 is returned.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentityVerificationInsert implements IJSONExecuteUnit{

			@Override
			public JSONObject execute(JSONObject param,JSONTransaction paramJSONTransaction,Transaction paramTransaction)throws Exception{
			String sjsonString=com.velvora.are.util.DataConvert.toString(param.getString("jsonString"));	
			// The payload arrives as JSON text inside the jsonString field, so it is parsed a
			// second time.
			JSONObject parsedParameters= new JSONObject(sjsonString);	
			System.out.println("----------sJsonString------------------="+sjsonString);	
			String	objectNo=com.velvora.are.util.DataConvert.toString(JSONVAL.getString("serialNo",parsedParameters));    //申请编号
			String 	frequency=com.velvora.are.util.DataConvert.toString(JSONVAL.getString("number",parsedParameters));   //审核次数
			String 	remark=com.velvora.are.util.DataConvert.toString(JSONVAL.getString("result",parsedParameters));     //火眼金睛核身结果信息
			if(objectNo ==null) objectNo="";
			if(frequency ==null) frequency="";
			if(remark ==null) remark="";
		Map<String,String> cm=new HashMap<String,String>();
		
		    //--------------------------------非空校验-------------------------------------------
		    if("".equals(objectNo)) {
		    	
		    	// Only the application number is required; an empty count or result is still
		    	// stored.
		    	cm.put("code","01");
		    	cm.put("msg","参数异常:申请编号为空，请联系管理员！");
		    	return new JSONObject(cm);
		    }
		    //------------------------------核身信息入库----------------------------------------
		    Insert(objectNo,frequency,remark,paramTransaction);                        ///调用插入方法
		   System.out.println("火眼金睛核身结论信息入库成功-申请编号："+objectNo);   
		   cm.put("code","00");
	       cm.put("msg","成功");
		   return new JSONObject(cm);
	   
	}
	//sql入库方法
	public void Insert(String	objectNo,String frequency, String remark,Transaction paramTransaction) throws Exception{
			// A fresh serial number from DBFunction keys the inserted row, whose timestamp is
			// today's date and the current time joined by a space.
			String sSerialNo = DBFunction.getSerialNo("IdentityVerification_INFO","SerialNo",paramTransaction);
			// The following update overwrites the count field, so number 3 gives 共验核3次. It appends
			// to the remark (第3次, the result, then two spaces), so earlier results are kept.
			paramTransaction.executeSQL("insert into IdentityVerification_INFO (SERIALNO, OBJECTNO, FREQUENCY, REMARK, DATETIME) values ('"+
					sSerialNo+"', '"+
					escapeSql(objectNo)+"', '"+
					escapeSql(frequency)+"', '"+
					escapeSql(remark)+"', '"+
					StringFunction.getToday()+" "+StringFunction.getNow()+
					"')");	
			//把核身结论追加到aheadwill_info
			paramTransaction.executeSQL("update   aheadwill_info"+"  set  IdentityVerificationFrequency='共验核"+escapeSql(frequency)+"次,'"+
			 ",IdentityVerificationRemark=IdentityVerificationRemark||'"+"第"+escapeSql(frequency)+"次"+escapeSql(remark) +"  '"
			 +"  "
			+ "where  serialno='"+escapeSql(objectNo)+"'");
			// Commits the insert and the update together; if either throws, this line is not
			// reached and the exception propagates out of execute.
			paramTransaction.conn.commit();
	  	
		}

	//SQL字符串字面量中的单引号转义
	private static String escapeSql(String s){
		// Doubles each single quote so the value stays inside its quoted SQL literal; null stays
		// null.
		return s == null ? null : s.replace("'", "''");
	}

}
