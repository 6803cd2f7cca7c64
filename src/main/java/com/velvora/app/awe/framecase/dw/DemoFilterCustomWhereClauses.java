/*
 * Builds the list filter's where fragment, which matches serialno by substring against the decoded
 * f_serialno request parameter.
 */
package com.velvora.app.awe.framecase.dw;

import com.velvora.awe.dw.ASDataObject;
import com.velvora.awe.dw.ASFilterCustomWhereClauses;

import javax.servlet.http.HttpServletRequest;

public class DemoFilterCustomWhereClauses extends ASFilterCustomWhereClauses {

	private static final long serialVersionUID = 1L;

	@Override
	public String getWhereClauses(ASDataObject dataObject,
			HttpServletRequest request) throws Exception {
		String serialNo = getDecodedParamValue("f_serialno", request);
		// quotes are doubled so the value stays inside the SQL literal
		if (serialNo != null) {
			serialNo = serialNo.replace("'", "''");
		}
		StringBuffer filterWhere = new StringBuffer();
		// For O'Brien the fragment is " serialno like '%O''Brien%'", with a leading space.
		filterWhere.append(" serialno like '%").append(serialNo).append("%'");
		return filterWhere.toString();
	}

}
