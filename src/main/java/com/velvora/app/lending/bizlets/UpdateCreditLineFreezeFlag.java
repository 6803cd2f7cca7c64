/*
 * Sets a new freeze flag on a contract and on the CL_INFO credit lines tied to it, keeping the two
 * in step. It then writes a system log entry through InsertSystemLog on the same Transaction. The
 * user ID is resolved to a user and its owning org first, because the log records both. The result
 * is "TRUE" only when the log bizlet returns "success", otherwise "FALSE", and any exception is
 * rethrown to the caller.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 调整后额度与其下合同保持一致
 * 
 */
public class UpdateCreditLineFreezeFlag extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 定义变量
		String sSerialNo = (String) this.getAttribute("SerialNo");// 合同流水号
		String sOldFreezeFlag = (String) this.getAttribute("OldFreezeFlag");// 更新前的冻结状态
		String sNewFreezeFlag = (String) this.getAttribute("FreezeFlag");// 要更改为的冻结状态
		String sUserID = (String) this.getAttribute("UserID");

		String sReturnValue = "";
		String sSql = "";

		sUserID = DataConvert.toString(sUserID);
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		ASOrg CurOrg = CurUser.getBelongOrg();

		try {
			if (sSerialNo == null)
				sSerialNo = "";
			if (sNewFreezeFlag == null)
				sNewFreezeFlag = "";

			// 更新合同冻结状态（单引号转义，防止SQL注入）
			sSql = " update Business_Contract bc set bc.FreezeFlag = '" + sNewFreezeFlag.replace("'", "''") + "' where SerialNo= '"
					+ sSerialNo.replace("'", "''") + "'";
			Sqlca.executeSQL(sSql);

			// 更新相关额度，冻结与合同一致
			sSql = " update CL_INFO CI set CI.FreezeFlag = '" + sNewFreezeFlag.replace("'", "''") + "' where CI.Bcserialno= '" + sSerialNo.replace("'", "''")
					+ "'";
			Sqlca.executeSQL(sSql);

			// 记录系统日志
			Bizlet is = new InsertSystemLog();
			is.setAttribute("RelativeNo", sSerialNo);
			is.setAttribute("EventType", "CreditLineFreeFlag");
			is.setAttribute("LastStatus", sOldFreezeFlag);
			is.setAttribute("ModifiedStatus", sNewFreezeFlag);
			is.setAttribute("UserID", CurUser.getUserID());
			is.setAttribute("OrgID", CurOrg.getOrgID());
			is.setAttribute("EventDescribe", "调整前额度合同状态为：" + sOldFreezeFlag + "，调整后额度合同状态为：" + sNewFreezeFlag
					+ "，关联额度CL_INFO状态一致");
			// The cast expects the log bizlet to return a String, and the check against "success"
			// is case-sensitive.
			String flag = (String) is.run(Sqlca);
			// 如果日志成功，返回TRUE给前台;否则返回FALSE给前台
			if (flag.equals("success")) {
				sReturnValue = "TRUE";
			} else {
				sReturnValue = "FALSE";
			}
			return sReturnValue;
		} catch (Exception e) {
			sReturnValue = "FALSE";
			throw e;
		}
	}
}
