/*
 * Activation check for one application. Maps the external applySerialNo to the internal
 * AheadWill_Info serial number, then runs CheckApplyBusiness with that number and certId on the
 * same transaction. A result whose flag is not "true" marks the row with Flag '04' and Attribute1
 * '02' and answers SUC001. A "true" flag answers F00001 with the business message. On any
 * exception the work is rolled back and F99999 is returned, and the finally block closes the
 * connection on every path.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.CheckApplyBusiness;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BanKeActivationController {
	/**
	 * 接口：
	 * 激活验证
	 * @param request
	 * @return map
	 */
	@RequestMapping(value = "/checkActivation", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> checkActivation(HttpServletRequest request, HttpServletResponse result) {
		// Declared outside the try so the catch and finally blocks can roll back and close it; it
		// stays null if getSqlca itself fails.
		Transaction sqlca = null;
		Map<String, String> map=new HashMap<String, String>();
		String certId = request.getParameter("certId");
		String applySerialNo = request.getParameter("applySerialNo");
		System.out.println(DateTools.getCurrentOSTime()+"进入checkActivation："+applySerialNo+"--"+certId);
		try {
			sqlca = StringTools.getSqlca();
			
			PreparedStatement ps = sqlca.conn.prepareStatement("select serialNo from AheadWill_Info where dspcrelativeserialno=?");
			ps.setString(1, applySerialNo);
			ResultSet rs = ps.executeQuery();
			// Null when no row is linked to applySerialNo; that null is passed on as the SerialNo
			// attribute.
			String strSerialNo = rs.next() ? rs.getString(1) : null;
			rs.close();
			ps.close();
			
			CheckApplyBusiness bussiness = new CheckApplyBusiness();
			bussiness.setAttribute("CertID", certId);
			bussiness.setAttribute("SerialNo", strSerialNo);
			String str = (String) bussiness.run(sqlca);
			
			// The business result is read as "flag@message". For example, "false@x" takes the
			// update branch, while "true@reason" returns F00001 with "reason". A result without
			// '@' on the "true" path, or a null result, throws and ends in F99999.
			String[] strArray = str.split("@");
			String sFlag = strArray[0];
			if (sFlag == null || !"true".equals(sFlag)) {
				PreparedStatement ups = sqlca.conn.prepareStatement("update AheadWill_Info set Flag='04',Attribute1='02' where dspcrelativeserialno= ?");
				ups.setString(1, applySerialNo);
				ups.executeUpdate();
				ups.close();
				map.put("RetCode", "SUC001");
				map.put("RetMsg", "成功");
			} else {
				map.put("RetCode", "F00001");
				map.put("RetMsg", strArray[1]);
			}
			// The flag update and any writes made by CheckApplyBusiness become permanent only
			// here.
			sqlca.conn.commit();
			sqlca.conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (sqlca != null) {
				try {
					sqlca.conn.rollback();
				} catch (Exception re) {
					re.printStackTrace();
				}
			}
			map.put("RetCode", "F99999");
			map.put("RetMsg", "异常");
		} finally {
			if (sqlca != null) {
				try {
					sqlca.conn.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}
		System.out.println(DateTools.getCurrentOSTime()+"结束checkActivation："+map);
		return map;
	}
}
