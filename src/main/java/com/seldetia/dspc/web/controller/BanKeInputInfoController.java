/*
 * Validates a JSON appointment request and inserts one row into BANKE_APPOINTMENT_INFO unless the
 * customer already has business in progress. The handler reads known keys into local strings and
 * maps the customer type code through getCustomerType. It then rejects empty required fields,
 * replaces a "0" channel code, and checks both the table's FLAG and
 * UserInfoService.checkCustomerTransit before inserting. Every query runs through querySingleValue
 * and executeUpdate on the one connection from StringTools.getSqlca, which is committed on success
 * and closed in the finally block.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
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

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BanKeInputInfoController {
	/**
	 * Returns a map with RetCode and RetMsg: SUC000 after the insert, F00002 when the customer is
	 * in progress, and F00001 for empty required fields or any exception.
	 */
	@RequestMapping(value = "/bankeCustomerCreated", method = RequestMethod.POST)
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
		String postTitle = "";//岗位
		try {
			sqlca = StringTools.getSqlca();
			JSONObject jsonObject = new JSONObject(JsonUtils.readJSONString(req));
			System.out.println("半刻传入参数检验>>>>>>>>>>>>informationCheck:"+jsonObject.toString());
			// Keys outside the chain below are ignored, and a missing key leaves its variable as
			// "", which the required-field check then catches.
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
					// The raw code is stored in DSPCCUSTOMERTYPE and the mapped role in
					// CUSTOMERTYPE.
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
				}else if("POSTTITLE".equals(key)){//岗位
					postTitle  = DataConvert.toString(jsonObject.getString(key));
				}
			}
			if("".equals(postTitle)) {
				postTitle="1";
			}
			// lineId and assistant may be empty, and postTitle has just been defaulted to "1".
			// This return happens before any commit, and the finally block closes the connection.
			if("".equals(serialNo) || "".equals(customerName) || "".equals(certId) || "".equals(customerType) || "".equals(cellPhone) || "".equals(salesManager) || "".equals(signCenter)
					|| "".equals(channel) || "".equals(orgId) || "".equals(channelCode)){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>传递的参数包含有空值!!"+certId);
				data.put("RetCode", "F00001");
				data.put("RetMsg", "传递的参数包含有空值");
				return data;
			}
			// An empty channelCode was already rejected above, so only "0" reaches this lookup.
			if("".equals(channelCode) || "0".equals(channelCode)) {//未传渠道代码时取所属机构下“其他”渠道的最小渠道代码
				String sql1 = "select min(s.channelcode) from sale_channel s where s.belongorg = ? and s.corpname = '其他'";
				channelCode = DataConvert.toString(querySingleValue(sqlca.conn, sql1, orgId));
			}
			// Only the first row's FLAG is read; "1" here, or "false" from checkCustomerTransit,
			// counts as business in progress.
			String sql1 = "select bai.FLAG from BANKE_APPOINTMENT_INFO bai where  bai.certid = ? and bai.status = '1'" ;
			String bankeInfoStatus = DataConvert.toString(querySingleValue(sqlca.conn, sql1, certId));
			String status = new UserInfoService().checkCustomerTransit(certId,sqlca);
			if("false".equals(status) || "1".equals(bankeInfoStatus)){//客户在途
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeInputInfoController在途校验结果:在途！！！！！！！！！！"+certId);
				data.put("RetCode", "F00002");
				data.put("RetMsg", "客户有在途业务！");
				// After this close, the finally block does nothing, because it closes only a
				// connection that is still open.
				sqlca.conn.commit();
				sqlca.conn.close();
				return data;
			}
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeInputInfoController在途校验结果:非在途！！！！！！！！！！"+certId);
			String seriNo = DBFunction.getSerialNo("BANKE_APPOINTMENT_INFO","SERIALNO",sqlca);
			// The call below binds the sixteen placeholders in order. BANKE, STATUS and FLAG are
			// fixed at '1', INPUTDATE is today's date, DSPCRELATIVESERIALNO keeps the caller's
			// SERIALNO, and SERIALNO takes the newly generated value.
			sql1 = "insert into BANKE_APPOINTMENT_INFO(SERIALNO,CUSTOMERNAME,CERTID,CUSTOMERTYPE,CELLPHONE,LINEID,"
					+ "SALESASSISTANT,SALESMANAGER,SIGNCENTER,CHANNEL,ORGID,INPUTDATE,DSPCRELATIVESERIALNO,CHANNELCODE,"
					+ "DSPCCUSTOMERTYPE,BANKE,STATUS,FLAG, POSITIONNAME) "
					+ " values(?,?,?,?,?,?,"
					+ "?,?,?,?,?,"
					+ "?,"
					+ "?,?,?,'1','1','1',?)";
					executeUpdate(sqlca.conn, sql1, seriNo, customerName, certId, customerType, cellPhone, lineId,
							assistant, salesManager, signCenter, channel, orgId,
							StringFunction.getToday(),
							serialNo, channelCode, customerTypeCode, postTitle);
			data.put("RetCode", "SUC000");
			data.put("RetMsg", "成功");
			sqlca.conn.commit();
			sqlca.conn.close();
			
			} catch (Exception e) {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeInputInfoController:Exception！！！！！！！！！！"+certId);
				data.put("RetCode", "F00001");
				data.put("RetMsg", "异常");
				e.printStackTrace();
			} finally {
				if(sqlca != null && sqlca.conn != null) {
					try {
						if(!sqlca.conn.isClosed()) {
							sqlca.conn.close();
						}
					} catch (SQLException ce) {
						ce.printStackTrace();
					}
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
}
