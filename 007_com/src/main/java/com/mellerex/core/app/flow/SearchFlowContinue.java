package com.mellerex.core.app.flow;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;

/**
 * 沿流程转授权记录查找指定角色的最终处理用户
 */

public class SearchFlowContinue {

	public String run(Transaction Sqlca, String sUserID, String sRoleID)
			throws Exception {

		// 将空值转化为空字符串
		sUserID = DataConvert.toString(sUserID);
		sRoleID = DataConvert.toString(sRoleID);

		String sFinalUser = "";
		String sSql = "";

		if ("".equals(sUserID)) {
			return sFinalUser;
		}

		sSql = "Select OperateName From Flow_Continue Where ContinueName = '"
				+ sUserID + "' and Status = '1' and Attribute1 = '" + sRoleID
				+ "'";
		sFinalUser = DataConvert.toString(Sqlca.getString(sSql));
		if ("".equals(sFinalUser)) {
			return sUserID;
		}
		SearchFlowContinue sContinue = new SearchFlowContinue();
		sFinalUser = sContinue.run(Sqlca, sFinalUser, sRoleID);
		return sFinalUser;
	}
}
