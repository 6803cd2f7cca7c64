/*
 * Cancels an appointment. The key SERIALNO is read from the JSON body, and its status is looked up
 * in banke_appointment_info. Only status "1" is moved to "3" and committed with SUC000. An unknown
 * serial and statuses "0", "2" and "3" each return their own failure code without writing. The
 * finally block rolls back and closes whatever connection is still open, covering early returns
 * and exceptions.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

/**
 * 接口： 取消预约 
 */

@Controller
public class BanKeCancelAppointmentController {

	@RequestMapping(value = "/bankeCancelAppointment", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> bankeAppointment(HttpServletRequest request, HttpServletResponse result) {

		Transaction sqlca = null;
		Map<String, String> map = new HashMap<String, String>();
		String bankeSerialNo = "";
		try {
			// The connection is obtained inside the try, so a failure here is reported as F00001
			// "异常" like any other exception.
			sqlca = StringTools.getSqlca();
			// 接收参数
			String jsonString = JsonUtils.readJSONString(request);
			JSONObject jsonObject = new JSONObject(jsonString);
			System.out.println(">>>>>>>>>>>>>>>>接收到半刻取消预约请求，传入参数>>>>>>>>>>>>jsonObject:" + jsonObject.toString());
			Iterator<String> iKeys = jsonObject.keys();
			
			while (iKeys.hasNext()) {
				// Only the SERIALNO key is used; every other key in the body is ignored.
				String key = iKeys.next().toString();
				Object value = jsonObject.get(key);
				if(value != null){
					if ("SERIALNO".equals(key)) {
						bankeSerialNo = DataConvert.toString(jsonObject.getString(key));
					}			
				}
			}
			// A missing or empty SERIALNO is rejected before any query runs.
			if ("".equals(bankeSerialNo)) {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>传递的参数包含有空值!!半刻申请编号bankeSerialNo:" + bankeSerialNo + ">>>>>>>>>>");
				map.put("RetCode", "F00001");
				map.put("RetMsg", "传递的参数包含有空值");
				return map;			
			}
			PreparedStatement ps = sqlca.conn.prepareStatement("select bai.status from banke_appointment_info bai where bai.dspcrelativeserialno=?");
			ps.setString(1, bankeSerialNo);
			ResultSet rs = ps.executeQuery();
			// An unmatched serial is treated as an empty status.
			String status = DataConvert.toString(rs.next() ? rs.getString(1) : null);
			rs.close();
			ps.close();
			// Each status has its own result: "" gives F00002 (no appointment), "0" gives F00003
			// (expired), "2" gives F00004 (already filed) and "3" gives F00005 (already
			// cancelled). Only "1" reaches the update.
			if("".equals(status)){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bankeSerialNo + "不存在预约信息，无法取消!半刻申请编号bankeSerialNo:" + bankeSerialNo + ">>>>>>>>>>");
				map.put("RetCode", "F00002");
				map.put("RetMsg", "客户不存在预约信息，无法取消!");
				return map;
			}else if("0".equals(status)){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bankeSerialNo + "客户预约信息已失效，无法取消!半刻申请编号bankeSerialNo:" + bankeSerialNo + ">>>>>>>>>>");
				map.put("RetCode", "F00003");
				map.put("RetMsg", "客户预约信息已失效，无法取消!");
				return map;
			}else if("2".equals(status)){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bankeSerialNo + "客户预约信息已建档，无法取消!半刻申请编号bankeSerialNo:" + bankeSerialNo + ">>>>>>>>>>");
				map.put("RetCode", "F00004");
				map.put("RetMsg", "客户预约信息已建档，无法取消!");
				return map;			
			}else if("3".equals(status)){
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + bankeSerialNo + "客户已取消预约，无法再次取消!半刻申请编号bankeSerialNo:" + bankeSerialNo + ">>>>>>>>>>");
				map.put("RetCode", "F00005");
				map.put("RetMsg", "客户已取消预约，无法再次取消!");
				return map;				
			}else if("1".equals(status)){
				System.out.println(">>>>>>>取消预约>>>>>>>>半刻申请编号bankeSerialNo:"+bankeSerialNo+">>>>>>");
				String updateSql = "update banke_appointment_info bai set bai.status='3' where bai.dspcrelativeserialno =?";
				PreparedStatement ups = sqlca.conn.prepareStatement(updateSql);
				ups.setString(1, bankeSerialNo);
				ups.executeUpdate();
				ups.close();
				map.put("RetCode", "SUC000");
				map.put("RetMsg", "成功");
			}
			// The commit and close happen only after the status checks, so the early-return
			// branches never commit.
			sqlca.conn.commit();
			sqlca.conn.close();
		} catch (Exception e) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>BanKeCancelAppointmentController:Exception！！！！！！！！！！半刻申请编号："+bankeSerialNo);
			// Exceptions share the code F00001 with the empty-serial case and differ only by
			// message.
			map.put("RetCode", "F00001");
			map.put("RetMsg", "异常");
			e.printStackTrace();
		} finally {
			if (sqlca != null && sqlca.conn != null) {
				try {
					// After a successful commit the connection is already closed, so this block is
					// skipped. On early returns and exceptions it rolls back first and then
					// closes.
					if (!sqlca.conn.isClosed()) {
						try {
							sqlca.conn.rollback();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						sqlca.conn.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return map;
	}


}
