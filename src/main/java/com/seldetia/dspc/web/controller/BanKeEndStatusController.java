/*
 * Sets the Flag column of the AheadWill_Info row linked to a DSPC serial number to the status sent
 * in the JSON body. It returns SUC000 when a row changed and F00001 when none matched. On any
 * exception it closes the connection and returns F99999.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BanKeEndStatusController {
	/**
	 * 修改半刻申请当前状态
	 * @param request
	 * @return map
	 * @throws Exception 
	 */
	@RequestMapping(value = "/endStatus", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> endStatus(HttpServletRequest request) throws Exception {
		// The connection is taken before the try, so a failure here throws out of the endpoint
		// instead of producing F99999.
		Transaction sqlca = StringTools.getSqlca();
		Map<String, String> map=new HashMap<String, String>();
		try {
			String jsonString = JsonUtils.readJSONString(request);
			JSONObject applyObj = new JSONObject(jsonString);
			System.out.println(DateTools.getCurrentOSTime()+"进入endStatus:"+applyObj);

			// A missing "serialNo" or "status" key makes getString throw, which ends in F99999.
			String serialno = DataConvert.toString(applyObj.getString("serialNo"));
			String status = DataConvert.toString(applyObj.getString("status"));
			//调用更新
			String sql1 = "update AheadWill_Info set Flag=? where dspcrelativeserialno=? and isdspc='1'";

			PreparedStatement ps = sqlca.conn.prepareStatement(sql1);
			ps.setString(1, status);
			ps.setString(2, serialno);
			int flag = ps.executeUpdate();
			ps.close();
			// The update only matches rows with isdspc='1'. A serial with no such row updates zero
			// rows and gives F00001, and the commit still runs.
			if(flag>0){
				map.put("RetCode", "SUC000");
				map.put("RetMsg", "成功！");
			}else{
				map.put("RetCode", "F00001");
				map.put("RetMsg", "提交到DSPM系统失败！");
			}
			sqlca.conn.commit();
			sqlca.conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// On failure the connection is closed without an explicit rollback.
				sqlca.conn.close();
			} catch (Exception ce) {
				ce.printStackTrace();
			}
			map.put("RetCode", "F99999");
			map.put("RetMsg", "DSPM更新数据失败，请联系系统管理员！");
		}
		System.out.println(DateTools.getCurrentOSTime()+"结束endStatus:"+map);
		return map;
	}
}
