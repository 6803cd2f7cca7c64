/*
 * Notifies a remote print-platform service that a service centre has changed. Four attributes are
 * read, and null is replaced by an empty string. The centre fields are wrapped as a one-element
 * list under "list", with Operation at the top level, and posted through
 * CallMicroServiceUtils.doPost. The response JSON text is returned unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.util.CallMicroServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务中心信息变更通知接口
 */
public class SignInfoChange extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSigncenterID = (String) this.getAttribute("SigncenterID");
		String sSigncenterName = (String) this.getAttribute("SigncenterName");
		String sOrgID = (String) this.getAttribute("OrgID");
		String sOperation = (String) this.getAttribute("Operation");
		if(sSigncenterID == null){sSigncenterID = "";}
		if(sSigncenterName == null){sSigncenterName = "";}
		if(sOrgID == null){sOrgID = "";}
		if(sOperation == null){sOperation = "";}
		JSONObject jsonRes = null;
			//入参
			JSONObject jsonObj = new JSONObject();
			// The service takes a list of centres, but this call always sends exactly one.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> signCenter = new HashMap<String, Object>();
			signCenter.put("OrgID", sOrgID);
			signCenter.put("SigncenterID", sSigncenterID);
			signCenter.put("SigncenterName", sSigncenterName);
			list.add(signCenter);
			jsonObj.put("list", list);
			jsonObj.put("Operation", sOperation);
			jsonRes = CallMicroServiceUtils.doPost(jsonObj, "/PrintPlatform/api/updateCenterMode.do");//返回结果
			System.out.println("服务中心信息变更通知接口返回信息：" + jsonRes.toString());
		// The returned value is the service's raw JSON text, so callers must parse it themselves
		// to see whether the update succeeded.
		return jsonRes.toString();
	}
}
