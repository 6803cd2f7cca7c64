/*
 * Looks up a pre-credit application by the IdNo in the JSON input and returns a JSON reply with
 * RetCode, RetMsg and a BusiMsg object holding BusiStatus and Channel. Only the first
 * AheadWill_Info row whose flag is outside the listed codes is read; its flags pick the status and
 * channel, and the defaults stand when no row matches. Any exception becomes an F99999 reply
 * instead of being thrown.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 按身份证号查询预授信申请业务状态
 */
public class QueryBusinessStatus implements IJSONExecuteUnit {
	
	public JSONObject execute(JSONObject input, JSONTransaction jsonTransaction, Transaction transaction) throws Exception {
		Map<String, Object> out = new HashMap<String, Object>();
		ASResultSet rs = null;
		JSONObject jsonObject = null;
		try {
			String sIdNo = DataConvert.toString(input.getString("IdNo"));
			// A blank IdNo returns F00001 before any query runs. A missing key never gets here,
			// because org.json getString throws and the catch turns that into F99999.
			if(sIdNo==null||"".equals(sIdNo)){
				out.put("RetCode","F00001");
				out.put("RetMsg"  ,"该身份证号没有取号");
				return new JSONObject(out);
			}
			
			String transactionCode = null;
			Map<String,String> busiMsgMap = new HashMap<String,String>();
			
			// The values carry their own double quotes so that they stay strings when the map's
			// text form is parsed into a JSON object further down.
			String BusiStatus = "\"01\"";//初始状态为01
			String Channel = "\"DSPM\"";//默认渠道为DSPM
			
			//单引号转义后再拼入SQL
			String sIdNoSql = sIdNo.replace("'", "''");
			rs = transaction.getASResultSet(" select SaleReachFlag,ChargelotFlag,FacetoSignFlag,IsDSPC,DSPCRelativeSerialNo from AheadWill_Info where certid='" + sIdNoSql	+ "' and flag not  in  ('06','07','09','10','11','12','13','14','15') ");
			//只取第一条记录
			if(rs.next()){
				String SaleReachFlag = DataConvert.toString(rs.getString("SaleReachFlag"));
				String ChargelotFlag = DataConvert.toString(rs.getString("ChargelotFlag"));
				String FacetoSignFlag = DataConvert.toString(rs.getString("FacetoSignFlag"));
				String IsDSPC = DataConvert.toString(rs.getString("IsDSPC"));
				String DSPCRelativeSerialNo = DataConvert.toString(rs.getString("DSPCRelativeSerialNo"));
				// The channel changes only when IsDSPC is "1" and a related serial number is
				// present; either one alone keeps DSPM.
				if("1".equals(IsDSPC)&&!"".equals(DSPCRelativeSerialNo)){
					Channel = "\"DISP\"";
				}
				
				//面签状态优先，其次发放状态，再次达到状态
				if("01".equals(FacetoSignFlag)||"00".equals(FacetoSignFlag)){//面签状态是01或00
					BusiStatus = "\"04\"";
				}else if("01".equals(ChargelotFlag)){//发放状态是01
					BusiStatus = "\"03\"";
				}else if("01".equals(SaleReachFlag)){//达到状态是01
					BusiStatus = "\"02\"";
				}
			}
			// With no matching row the defaults "01" and DSPM are returned.
			rs.close();

			busiMsgMap.put("BusiStatus", BusiStatus);
			busiMsgMap.put("Channel", Channel);
			
			System.out.println(busiMsgMap.toString());
			// Builds BusiMsg by parsing the map's toString text with json-lib rather than building
			// the object field by field.
			net.sf.json.JSONObject busiMsgJson = net.sf.json.JSONObject.fromObject(busiMsgMap.toString());
			System.out.println(busiMsgJson.get("BusiStatus"));
			
			out.put("RetCode","SUC001");
			out.put("RetMsg" , "");
			out.put("BusiMsg", busiMsgJson);
			jsonObject = new JSONObject(out);
		} catch (Exception e) {
			e.printStackTrace();
			out.put("RetCode", "F99999");
			out.put("RetMsg"  , "系统异常:"+e.getMessage()+"，请稍后尝试！");
			jsonObject = new JSONObject(out);
		}
		
		return jsonObject;
	}
}
