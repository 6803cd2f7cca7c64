/*
 * Returns the booking details of one field survey identified by applyNo. execute reads the
 * fieldsurvey_info row for that serial number and copies its booking status, booking count, three
 * booking dates, three failure reasons and planned survey time into trans.constantsList with code
 * 00. trans.getResponseCompositeData then builds the reply from those constants, with no query
 * map. An empty applyNo skips the lookup and sets code 01 instead.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import org.json.JSONObject;

/*
* 查询调查预约信息
*/
public class GetAppointList implements IJSONExecuteUnit
{

	@Override
	public JSONObject execute(JSONObject  JSONReq, JSONTransaction trans,
			Transaction conn) throws Exception
	{
		// JSONObject.get throws when a key is absent, so a request must carry both userId and
		// applyNo even though userId is not used; a non-string value fails the cast.
		DataConvert.toString((String) JSONReq.get("userId"));//暂不使用
		
		String applyNo = DataConvert.toString((String) JSONReq.get("applyNo")); 
		//校验调查流水号
		if(!"".equals(applyNo)){

			JSONObject item = null;
			ASResultSet rs = null;
			String apply_date = "";
			String apply_time = "";
			String appoint_type = "";
			String time1 = "";
			String time2 = "";
			String time3 ="";
			String message1 = "";
			String message2 = "";
			String message3 = "";
			String planTime = "";
			
			//根据调查流水号获取调查信息
			rs = conn.getASResultSet("select BookingStatus,AppointmentSum,AppointmentDate1,AppointmentDate2,AppointmentDate3, "+
					"ExceptionDescribe1,ExceptionDescribe2,ExceptionDescribe3,PlaninvesTime from fieldsurvey_info  where serialno = '"+
			                                     escapeSql(applyNo)+"'");
			// Each row overwrites the locals, so with several rows the last one wins; with no
			// rows, every field is sent as "".
			while(rs.next()){
				appoint_type = DataConvert.toString(rs.getString("BookingStatus")); //预约状态
				apply_date = DataConvert.toString(rs.getString("AppointmentSum"));//预约总次数
				time1 = DataConvert.toString(rs.getString("AppointmentDate1"));//预约时间1
				time2 = DataConvert.toString(rs.getString("AppointmentDate2"));//预约时间2
				time3 = DataConvert.toString(rs.getString("AppointmentDate3"));//预约时间3
				message1 = DataConvert.toString(rs.getString("ExceptionDescribe1"));//预约失败原因1
				message2 = DataConvert.toString(rs.getString("ExceptionDescribe2"));//预约失败原因2
				message3 = DataConvert.toString(rs.getString("ExceptionDescribe3"));//预约失败原因3
				planTime = DataConvert.toString(rs.getString("PlaninvesTime"));//预计调查时间
			}
			if(rs!=null) rs.close();
			trans.constantsList.put("type",appoint_type);	
			// The count read from AppointmentSum, held in apply_date, is returned under the key
			// times.
			trans.constantsList.put("times",apply_date);
			trans.constantsList.put("time1",time1);	
			trans.constantsList.put("time2",time2);
			trans.constantsList.put("time3",time3);	
			trans.constantsList.put("message1",message1);
			trans.constantsList.put("message2",message2);
			trans.constantsList.put("message3",message3);	
			trans.constantsList.put("visitTime",planTime);
			trans.constantsList.put("code","00");
			trans.constantsList.put("msg","成功");
			
		}else{
			// This branch runs for a present but empty applyNo; no query is made and only code and
			// msg are set.
			trans.constantsList.put("code","01");
			trans.constantsList.put("msg","调查流水号不能为空!");
		}	
		return  trans.getResponseCompositeData(null, conn.conn);
		
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String value)
	{
		// Doubles single quotes so the serial number stays inside its quoted literal, e.g. a'b
		// becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
	
}
