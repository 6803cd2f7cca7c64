/*
 * Follows delegation records in Flow_Continue to find who finally handles a role for a user. Each
 * step reads OperateName for the current user and role where Status is '1', then recurses on that
 * delegate. It stops and returns the current user when there is no delegate, the user delegates to
 * itself, or the delegate was already seen.
 */
package com.mellerex.core.app.flow;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;

import java.util.HashSet;
import java.util.Set;

/**
 * 沿流程转授权记录查找指定角色的最终处理用户
 */

public class SearchFlowContinue {

	/**
	 * Holds the users already passed in the chain. Each recursive step uses a fresh instance with
	 * a copy of this set plus the current user.
	 */
	private Set<String> visited = new HashSet<String>();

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
				+ sUserID.replace("'", "''") + "' and Status = '1' and Attribute1 = '"
				+ sRoleID.replace("'", "''") + "'";
		sFinalUser = DataConvert.toString(Sqlca.getString(sSql));
		// Example: with A delegating to B and B delegating to A, the call for B has visited {A},
		// so it stops and returns B.
		if ("".equals(sFinalUser) || sFinalUser.equals(sUserID)
				|| visited.contains(sFinalUser)) {
			return sUserID;
		}
		SearchFlowContinue sContinue = new SearchFlowContinue();
		sContinue.visited.addAll(visited);
		sContinue.visited.add(sUserID);
		sFinalUser = sContinue.run(Sqlca, sFinalUser, sRoleID);
		return sFinalUser;
	}
}
