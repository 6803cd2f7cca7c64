/*
 * Stand-in for the platform's server-side template validation (com.velvora.awe.dw.ui.validator.ValidSupport): checks
 * posted rows against the template's column settings: a column with DATAOBJECT_LIBRARY.ColRequired = '1' must have a
 * value, and a DATAOBJECT_COL_VALIDATE row (DoNo, ColName, ValidClass, ErrorMsg) runs its CustomValidator class.
 */
package com.velvora.awe.dw.ui.validator;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.ui.validator.CustomValidator;
import com.velvora.osf.ExecuteResult;

public class ValidSupport {
	/** The errors of the rows (one object, or an array of them): [{row, column, message}]; null when all pass. */
	public static Json validData(String doNo, Json data, HttpServletRequest request) throws Exception {
		if (data == null) return null;
		List<BizObject> required = JBOFactory.createBizObjectQuery("jbo.ui.system.DATAOBJECT_LIBRARY", "DoNo=:DoNo and ColRequired='1'")
				.setParameter("DoNo", doNo).getResultList(false);
		List<BizObject> rules = JBOFactory.createBizObjectQuery("jbo.ui.system.DATAOBJECT_COL_VALIDATE", "DoNo=:DoNo")
				.setParameter("DoNo", doNo).getResultList(false);
		Json errors = Json.createArray();
		int rows = data.isArray() ? data.size() : 1;
		for (int i = 0; i < rows; i++) {
			Json row = data.isArray() ? data.getJson(i) : data;
			for (BizObject col : required) {
				String v = value(row, col.getString("ColName"));
				if (v == null || v.trim().isEmpty()) error(errors, i, col.getString("ColName"), col.getString("ColHeader") + " is required");
			}
			for (BizObject rule : rules) {
				CustomValidator validator = (CustomValidator) Class.forName(rule.getString("ValidClass")).getDeclaredConstructor().newInstance();
				String failed = validator.check(value(row, rule.getString("ColName")));
				if (failed != null) {
					String msg = rule.getString("ErrorMsg");
					error(errors, i, rule.getString("ColName"), msg == null || msg.isEmpty() ? failed : msg);
				}
			}
		}
		return errors.size() == 0 ? null : errors;
	}

	private static String value(Json row, String column) {
		for (String n : row.nameList()) if (n.equalsIgnoreCase(column)) return row.getString(n);
		return null;
	}

	private static void error(Json errors, int row, String column, String message) {
		errors.putElement(Json.createObject().putElement("row", row).putElement("column", column).putElement("message", message));
	}

	/** The answer refusing the posted data: a failed code, the messages, and the errors in the body. */
	@SuppressWarnings({ "rawtypes" })
	public static ServiceMessage fillValidErrors(Json errors, ServiceMessage result) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < errors.size(); i++) text.append(i == 0 ? "" : "; ").append(errors.getJson(i).getString("message"));
		result.getSysHead().setResponseCode(ExecuteResult.COMMON_ERROR_CODE);
		result.getSysHead().setResponseMessage(text.toString());
		result.getBody().putElement("validErrors", errors);
		return result;
	}
}
