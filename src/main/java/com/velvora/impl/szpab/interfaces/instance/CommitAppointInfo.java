/*
 * Records one appointment attempt for a field survey identified by applyNo in FIELDSURVEY_INFO and
 * answers with JSON carrying code and msg. Up to three attempts are kept, each in its own date and
 * description columns. An attempt is accepted only when the stored AppointmentSum is exactly one
 * below the incoming times value. execute passes the request straight to handel.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 接收预约信息
 */
public class CommitAppointInfo implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject jsonRequest,
			JSONTransaction jsonTransaction, Transaction Sqlca)
			throws Exception {
		
		return handel(jsonRequest,Sqlca);
	}
	public JSONObject handel(JSONObject jsonRequest, Transaction Sqlca) throws Exception{
		
		JSONObject backJson = new JSONObject();
		// 入参数据初始化
		String sUserId = "";
		String sApplyNo = "";
		String sTime = "";
		String sMessage = "";
		String sVisitTime = "";
		String sType = "";
		String sTimes = "";
		
		
		// For each key the loop re-reads all seven named fields, so the values are the same after
		// one pass or many. An empty request never enters the body and leaves them all empty.
		Iterator it = jsonRequest.keys();
		while (it.hasNext()) {
			Object obj = jsonRequest.get(it.next().toString());
			if(obj == null)	continue;
			
			sUserId = DataConvert.toString(jsonRequest.getString("userId"));
			sApplyNo = DataConvert.toString(jsonRequest.getString("applyNo"));
			sTime = DataConvert.toString(jsonRequest.getString("time"));
			sMessage = DataConvert.toString(jsonRequest.getString("message"));
			sVisitTime = DataConvert.toString(jsonRequest.getString("visitTime"));
			sType = DataConvert.toString(jsonRequest.getString("type"));
			sTimes = DataConvert.toString(jsonRequest.getString("times"));
		}
		//获取预约信息
        System.out.println("预约查询接口：sApplyNo="+sApplyNo+"--sUserId="+sUserId+"---sTime="+sTime+"---sMessage="
        +sMessage+"---sVisitTime"+sVisitTime+"---sType="+sType+"---sTimes="+sTimes);
        //预约信息存储
        try{
        	String sSql ="";
        	if(!"".equals(sApplyNo))
        	{
        		// AppointmentSum tells how many attempts are already stored; the empty string
        		// stands for none.
        		sSql ="select AppointmentSum from fieldsurvey_info where SerialNo ='"+escapeSql(sApplyNo)+"'";
        		String sAppointmentSum = DataConvert.toString(Sqlca.getString(sSql));
        		
        		// Allowed steps are empty to 1, "1" to 2 and "2" to 3. For example, a stored "2"
        		// with times "2" falls to the else branch and returns code 01.
        		if("2".equals(sAppointmentSum) && "3".equals(sTimes) )
        		{
        			String upSql="update FIELDSURVEY_INFO set BookingStatus='"+escapeSql(sType)+"',AppointmentSum='3',AppointmentDate3='"+escapeSql(sTime)+"',ExceptionDescribe3='"+escapeSql(sMessage)+"',PlaninvesTime='"+escapeSql(sVisitTime)+"' where SerialNo='"+escapeSql(sApplyNo)+"'";
        			Sqlca.executeSQL(upSql);
        		}else if("1".equals(sAppointmentSum) && "2".equals(sTimes) ){
        			 String upSql="update FIELDSURVEY_INFO set BookingStatus='"+escapeSql(sType)+"',AppointmentSum='2',AppointmentDate2='"+escapeSql(sTime)+"',ExceptionDescribe2='"+escapeSql(sMessage)+"',PlaninvesTime='"+escapeSql(sVisitTime)+"' where SerialNo='"+escapeSql(sApplyNo)+"'";
        			 Sqlca.executeSQL(upSql);
        		}else if("".equals(sAppointmentSum) && "1".equals(sTimes)){
        			String upSql="update FIELDSURVEY_INFO set BookingStatus='"+escapeSql(sType)+"',AppointmentSum='1',AppointmentDate1='"+escapeSql(sTime)+"',ExceptionDescribe1='"+escapeSql(sMessage)+"',PlaninvesTime='"+escapeSql(sVisitTime)+"' where SerialNo='"+escapeSql(sApplyNo)+"'";
        			Sqlca.executeSQL(upSql);
        		}else{
        			backJson.put("code", "01");
        	        backJson.put("msg", "预约次数异常!");
        		}
        	 	// The commit runs on every path inside this block, including the rejected one that
        	 	// wrote nothing.
        	 	Sqlca.conn.commit();
        	 	// Success is filled in only when no error code was set above.
        	 	if(!backJson.has("code")){
        	 		backJson.put("code", "00");
        	 		backJson.put("msg", "成功");
        	 	}
        	}else{
        		backJson.put("code", "01");
        	    backJson.put("msg", "调查编号为空!");
        	}
        }catch(RuntimeException e){
        	backJson.put("code", "01");
        	backJson.put("msg", "系统出现异常,请联系管理人员!");
        	e.printStackTrace();
        }
		return backJson;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Returns null for null; otherwise each single quote is doubled, e.g. it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

}
