/*
 * Validates a JSON appointment request for the extended flow and inserts one row into
 * BANKE_APPOINTMENT_INFO, adding certificate, address, business source and credit authorization
 * fields. The handler parses the known keys and requires a larger set of fields. For credit type
 * "10" it also requires lineId and a recent credit report, which checkCreditReport fetches through
 * GetCreditListFromDSPS on its own connection. The handler then refuses customers who have an
 * active appointment or a "false" transit result, and only after that generates a serial number
 * and inserts. querySingleValue and executeUpdate run on the handler's connection, which is
 * committed on success, rolled back on exception and always closed in finally.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.interfaces.instance.GetCreditListFromDSPS;
import com.seldetia.dspc.service.UserInfoService;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

//半刻改造后的预约入参接口
@Controller
public class BanKeReformInputInfoController {
	/**
	 * Only this value triggers the lineId requirement and the credit report age check; any other
	 * creditType, including empty, skips both.
	 */
	private static final String CREDIT_TYPE_QUERY = "10";//查征信
	private static final String CREDIT_TYPE_INPUT = "00";
	

	/**
	 * Returns RetCode and RetMsg: SUC000 on insert, F00002 for an active appointment or a customer
	 * in transit, and F00001 for empty required fields, a failed credit check or any exception.
	 */
	@RequestMapping(value = "/bankeReformCustomerCreated", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> bankeCustomerCreated(HttpServletRequest req, HttpServletResponse rep){
		Transaction sqlca = null;
		Map<String,String> data = new HashMap<String,String>();//返回结果map
		String serialNo = "";//所属请求流水号
		String customerName = "";//客户名称
		String certId = "";//客户证件号码
		String customerType = "";//客户角色
		String customerTypeCode = "";//客户类别
		String cellPhone = "";//手机号码
		String lineId = "";//所属调查员
		String assistant = "";//销售助理
		String salesManager = "";//销售经理
		String signCenter = "";//签约中心
		String channel = "";//销售渠道
		String channelCode = "";//渠道代码
		String orgId = "";//所属机构号
		//---------------以下参数为半刻改造新增----------
		String certType = "";//证件类型
		String unitAddr = "";//单位地址
		String residentialAddr = "";//居住地址
		String bizSource = "";//业务来源
		String creditType = "";//征信授权类型
		String empowerNo = "";//征信授权书编号
		
		try {
			sqlca = StringTools.getSqlca();
			JSONObject jsonObject = new JSONObject(JsonUtils.readJSONString(req));
			System.out.println("半刻传入参数检验>>>>>>>>>>>>informationCheck:"+jsonObject.toString());
			Iterator itera = jsonObject.keys();
			while(itera.hasNext()){
				String key = itera.next().toString();
				if(jsonObject.get(key) == null){
					continue;
				}
				if("SERIALNO".equals(key)){//所属请求流水号
					serialNo = DataConvert.toString(jsonObject.getString(key));
				}else if("CUSTOMERNAME".equals(key)){//客户名称
					customerName = DataConvert.toString(jsonObject.getString(key));
				}else if("CERTID".equals(key)){//证件号码
					certId  = DataConvert.toString(jsonObject.getString(key));
				}else if("CUSTOMERTYPE".equals(key)){//客户类型
					customerTypeCode  = DataConvert.toString(jsonObject.getString(key));
					customerType = getCustomerType(customerTypeCode);
				}else if("CELLPHONE".equals(key)){//手机号码
					cellPhone  = DataConvert.toString(jsonObject.getString(key));
				}else if("LINEID".equals(key)){//调查员/销售代表
					lineId = DataConvert.toString(jsonObject.getString(key));
				}else if("ASSISTANT".equals(key)){//销售助理
					assistant = DataConvert.toString(jsonObject.getString(key));
				}else if("SALESMANAGER".equals(key)){//销售经理
					salesManager = DataConvert.toString(jsonObject.getString(key));
				}else if("SIGNCENTER".equals(key)){//申请中心
					signCenter = DataConvert.toString(jsonObject.getString(key));
				}else if("CHANNEL".equals(key)){//销售渠道
					channel  = DataConvert.toString(jsonObject.getString(key));
				}else if("CHANNELCODE".equals(key)){//渠道代码
					channelCode  = DataConvert.toString(jsonObject.getString(key));
				}else if("ORGID".equals(key)){//所属机构号
					orgId  = DataConvert.toString(jsonObject.getString(key));
				//---------------以下参数为半刻改造新增----------
				}else if("CERTTYPE".equals(key)){//证件类型
					certType  = DataConvert.toString(jsonObject.getString(key));
				}else if("UNITADDR".equals(key)){//单位地址
					unitAddr  = DataConvert.toString(jsonObject.getString(key));
				}else if("RESIDENTIALADDR".equals(key)){//居住地址
					residentialAddr  = DataConvert.toString(jsonObject.getString(key));
				}else if("BIZSOURCE".equals(key)){//业务来源
					bizSource  = DataConvert.toString(jsonObject.getString(key));
				}else if("CREDITTYPE".equals(key)){//征信授权类型
					creditType  = DataConvert.toString(jsonObject.getString(key));
				}else if("EMPOWERNO".equals(key)){//征信授权书编号
					empowerNo  = DataConvert.toString(jsonObject.getString(key));
				}
			}
			
			// Unlike BanKeInputInfoController, this also requires certType, bizSource and
			// empowerNo. creditType, unitAddr, residentialAddr, lineId and assistant may be empty,
			// and no position field is defaulted or stored.
			if("".equals(serialNo) || "".equals(customerName) || "".equals(certId) || "".equals(customerType) || "".equals(cellPhone) || "".equals(salesManager) || "".equals(signCenter)
					|| "".equals(channel) || "".equals(orgId) || "".equals(channelCode) || "".equals(certType) || "".equals(bizSource) || "".equals(empowerNo)){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>传递的参数包含有空值!!"+certId);
				data.put("RetCode", "F00001");
				data.put("RetMsg", "传递的参数包含有空值");
				return data;
			}
			
			// This runs before the credit report call, so a "10" request without lineId never
			// reaches the credit service.
			if(CREDIT_TYPE_QUERY.equals(creditType) && "".equals(lineId)) { //查征信类型必须有所属调查员
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>半刻预约征信授权，征信类型为查征信，但合作方机构为空"+certId);
				data.put("RetCode", "F00001");
				data.put("RetMsg", "传递的参数包含有空值");
				return data;
			}
			
			// checkCreditReport opens and closes its own Transaction, separate from sqlca. If it
			// throws, the outer catch answers F00001 with 异常 instead of the message below.
			if(CREDIT_TYPE_QUERY.equals(creditType) && !checkCreditReport(certType, certId, channel,  customerName)) {//校验征信报告有效期
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>征信报告已过有效期。"+certId);
				data.put("RetCode", "F00001");
				data.put("RetMsg", "无征信报告无法预约");
				return data;
			}
			
			
			// An empty channelCode was already rejected above, so only "0" reaches this lookup.
			if("".equals(channelCode) || "0".equals(channelCode)) {//未传渠道代码时取所属机构下“其他”渠道的最小渠道代码
				String sql1 = "select min(s.channelcode) from sale_channel s where s.belongorg = ? and s.corpname = '其他'";
				channelCode = DataConvert.toString(querySingleValue(sqlca.conn, sql1, orgId));
			}
			
			// count(1) without grouping always returns one row, so the parse receives a number.
			// Any row with status '1' for this certId, for example a count of 1, rejects the
			// request. This return skips commit, and finally closes the connection.
			double bankeInfoCount = Double.parseDouble(querySingleValue(sqlca.conn, "select count(1) from BANKE_APPOINTMENT_INFO bai where  bai.certid = ? and bai.status = '1'", certId)) ;
			if(bankeInfoCount > 0){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeInputInfoController在途校验结果:该客户还在预约中不能再次预约！！！！！！！！！！"+certId);
				data.put("RetCode", "F00002");
				data.put("RetMsg", "该客户还在预约中不能再次预约！");
				return data;
			}
			// The local appointment table is checked first, then UserInfoService; a "false" status
			// means the customer has business in transit.
			String status = new UserInfoService().checkCustomerTransit(certId,sqlca);
			if("false".equals(status)){//客户在途
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeInputInfoController在途校验结果:在途！！！！！！！！！！"+certId);
				data.put("RetCode", "F00002");
				data.put("RetMsg", "客户有在途业务！");
				// The second close in finally has no effect, since closing an already closed JDBC
				// connection is a no-op.
				sqlca.conn.commit();
				sqlca.conn.close();
				return data;
			}
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeInputInfoController在途校验结果:非在途！！！！！！！！！！"+certId);
			String seriNo = DBFunction.getSerialNo("BANKE_APPOINTMENT_INFO","SERIALNO",sqlca);
			// The call below binds the twenty-one placeholders in order. BANKE, STATUS and FLAG
			// are fixed at '1', and the last six columns take certType, unitAddr, residentialAddr,
			// creditType, bizSource and empowerNo in that order.
			String sql1 = "insert into BANKE_APPOINTMENT_INFO(SERIALNO,CUSTOMERNAME,CERTID,CUSTOMERTYPE,CELLPHONE,LINEID,"
					+ "SALESASSISTANT,SALESMANAGER,SIGNCENTER,CHANNEL,ORGID,INPUTDATE,DSPCRELATIVESERIALNO,CHANNELCODE,"
					+ "DSPCCUSTOMERTYPE,BANKE,STATUS,FLAG,CERTTYPE,UNITADDR,ResidentialAddr,CREDITTYPE,BIZSOURCE,EMPOWERNO)"
					
					+ " values(?,?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,"
					+ "?,?,?,'1','1','1',?,?"
					+ ",?,?,?,?)";
					executeUpdate(sqlca.conn, sql1, seriNo, customerName, certId, customerType, cellPhone, lineId,
							assistant, salesManager, signCenter, channel, orgId,
							StringFunction.getToday(),
							serialNo, channelCode, customerTypeCode, certType, unitAddr,
							residentialAddr, creditType, bizSource, empowerNo);
			data.put("RetCode", "SUC000");
			data.put("RetMsg", "成功");
			sqlca.conn.commit();
			sqlca.conn.close();
			
			} catch (Exception e) {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeInputInfoController:Exception！！！！！！！！！！"+certId);
				data.put("RetCode", "F00001");
				data.put("RetMsg", "异常");
				e.printStackTrace();
				if(sqlca != null) {
					try { sqlca.conn.rollback(); } catch (SQLException e1) { e1.printStackTrace(); }
				}
			} finally {
				if(sqlca != null) {
					try { sqlca.conn.close(); } catch (SQLException e1) { e1.printStackTrace(); }
				}
			}
		return data;
	}
	
	//将传入的客户类别代码转换为客户角色
	private String getCustomerType(String customerType){
		String newCustomerType = "";
		if(customerType != null && !"".equals(customerType)){
			if(customerType.equals("01030")){
				newCustomerType = "010";
			}else if(customerType.equals("01010") || customerType.equals("01020")){
				newCustomerType = "020";
			}else if(customerType.startsWith("020") || "020".equals(customerType)){
				newCustomerType = "060";
			}else{
				newCustomerType = customerType;
			}
		}
		return newCustomerType;
	}

	/**
	 * 功能描述：检测征信报告是否在有效期之内
	 */
	private boolean checkCreditReport(String certType, String certId, String channel, String customerName) throws Exception {
		boolean result = false;
		HashMap<String, Object> inData = new HashMap<String, Object>();
		Transaction sqlca = null;
		try {
			sqlca = StringTools.getSqlca();
			inData.put("certType", certType);
			inData.put("certId", certId);
			inData.put("channel", channel);
			inData.put("customerName", customerName);
			
			GetCreditListFromDSPS getCreditListFromDSPS = new GetCreditListFromDSPS();
			JSONObject responseJObj = getCreditListFromDSPS.execute(inData, sqlca);
			System.out.println(certId + "===GetCreditListFromDSPS返回值：" + responseJObj);
			
			// getJSONArray throws when reportList is absent, so the caller sees an exception
			// rather than a false result.
			JSONArray returnJArr = responseJObj.getJSONArray("reportList");
			String createReportTime ="";
			String reportCreateTimeVal = StringFunction.getTodayNow();
			long diffDays = 0;
			
			for (int i = 0; i < returnJArr.length(); i++) {
				JSONObject jobejctInfo = returnJArr.getJSONObject(i);
				// The cast requires reportCreateTime to be a JSON string. The return inside the
				// loop still runs the finally block that closes sqlca.
				createReportTime =  (String) jobejctInfo.get("reportCreateTime");
				diffDays = StringFunction.getQuot(reportCreateTimeVal,createReportTime);
				if(diffDays < 25){//相差不足25天
					result = true;
					return result;
				}
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if(sqlca != null) {
				try { sqlca.conn.close(); } catch (SQLException e1) { e1.printStackTrace(); }
			}
		}
		return result;
	}

	//执行带参数的查询，返回首行首列的值
	private static String querySingleValue(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	//执行带参数的更新语句
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
		/**
		 * Manual driver. It first calls checkCreditReport with empty strings, which contacts the
		 * real credit service, and any exception there ends the run. It then repeats the
		 * report-age loop on a hand-built response with two reports and stops at the first one
		 * under 25 days old.
		 */
		public static void main(String[] args) throws Exception {	
			BanKeReformInputInfoController tt = new BanKeReformInputInfoController();
			tt.checkCreditReport("","","","");
			
			HashMap<String, String> inData = new HashMap<String, String>();
			try {
				inData.put("certType", "");
				inData.put("certId", "");
				inData.put("channel", "");
				inData.put("customerName", "");
				
				JSONObject responseJObj = new JSONObject();
				
				responseJObj.put("code", "0000");
				responseJObj.put("message", "处理成功!");
				JSONArray returnJArr = new JSONArray();
				JSONObject tmpJObjInfo = new JSONObject();

				tmpJObjInfo.put("reportCreateTime", "2017/07/20 17:57:53");
				tmpJObjInfo.put("reportNo", "XXXXXXXX");
				JSONObject tmpJObjInfo1 = new JSONObject();
				tmpJObjInfo1.put("reportCreateTime", "2017/06/20 17:57:53");
				tmpJObjInfo1.put("reportNo", "YYYYYYYYY");
				returnJArr.put(tmpJObjInfo);
				returnJArr.put(tmpJObjInfo1);
				responseJObj.put("reportList", returnJArr);
				
				//判断list中的征信报告是否在有效期内
				System.out.println(responseJObj);
				returnJArr = responseJObj.getJSONArray("reportList");
				String createReportTime ="";
				String reportCreateTimeVal = StringFunction.getTodayNow();
				System.out.println(returnJArr);
				System.out.println(returnJArr.getJSONObject(0));
				long diffDays = 0;
				
				for (int i = 0; i < returnJArr.length(); i++) {
					JSONObject jobejctInfo = returnJArr.getJSONObject(i);
					createReportTime =  (String) jobejctInfo.get("reportCreateTime");
					diffDays = StringFunction.getQuot(reportCreateTimeVal,createReportTime);
					if(diffDays < 25){
						break;
					}
				}			
				
				
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			
		}
}
