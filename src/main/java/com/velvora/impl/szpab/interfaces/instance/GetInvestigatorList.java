/*
 * Looks up the caller's organisation and builds a UNION ALL query of active investigators holding
 * either of two roles, scoped by that organisation. The SQL is passed as a "#sql#...#" parameter
 * under "myList_Array". Errors raised inside the try return a plain JSON object with code "01".
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取调查人员列表
 */
public class GetInvestigatorList implements IJSONExecuteUnit {
	@Override
	public JSONObject execute(JSONObject jsonrequest, JSONTransaction jt, Transaction tx) throws Exception {
		// 定义变量
		String sql = "";
		String applyNo = "";
		String userId = "";
		// These getString calls sit outside the try, so a missing key is thrown instead of being
		// returned as code "01".
		applyNo = DataConvert.toString(jsonrequest.getString("applyNo"));//申请编号
		userId = DataConvert.toString(jsonrequest.getString("userId"));//用户ID
		
		Map inputParameter_myList = new HashMap();
		try {

			// 查询该用户所属组织机构的ID（转义单引号，防止SQL注入）
			String ORGID_sql = "select u.belongorg  from user_info u where u.userid = '"+ userId.toUpperCase().replace("'", "''") + "'";
			String orgID = DataConvert.toString(tx.getString(ORGID_sql));
			// The first branch lists DSPMR0220 users in the caller's own org; the second lists
			// DSPMR0280 users in every other org. When orgID is 1, both org tests are true for
			// everyone. Users whose belongorg is 1 are excluded in every case.
			sql = " select UserID as surveyId,UserName as name,BelongOrg as institutionsId,getOrgName(BelongOrg) as institutionsName From user_info where userid in(select userid from USER_ROLE where roleid = 'DSPMR0220') and belongorg<>1  and status='1' and ((belongorg = '"+orgID+"') or '"+orgID+"' = 1) "
					+ " union all "
					+ " select UserID as surveyId,UserName as name,BelongOrg as institutionsId,getOrgName(BelongOrg) as institutionsName From user_info where userid in(select userid from USER_ROLE where roleid = 'DSPMR0280') and belongorg<>1  and status='1' and ((belongorg <> '"+orgID+"') or '"+orgID+"' = 1) ";
			inputParameter_myList.put("myList_Array", "#sql#" + sql + "#");

			// 数据返回
			jt.constantsList.put("code", "00");
			jt.constantsList.put("msg", "成功");
			return jt.getResponseCompositeData(inputParameter_myList, tx.conn);

		} catch (Exception e) {
			e.printStackTrace();
			jt.constantsList.put("code", "01");
			jt.constantsList.put("msg", "失败"+e.getMessage()+"，请稍后尝试！");
			// On failure the map is cleared and returned directly with code and msg, without going
			// through getResponseCompositeData.
			inputParameter_myList.clear();
			inputParameter_myList.put("code", "01");
			inputParameter_myList.put("msg", "失败"+e.getMessage()+"，请稍后尝试！");
			return new JSONObject(inputParameter_myList);
		}

	}
}
