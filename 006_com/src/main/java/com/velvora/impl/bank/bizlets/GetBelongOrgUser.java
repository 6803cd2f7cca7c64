/*
 * Returns the IDs of users who hold RoleID with Status '1' and whose own organization lists OrgID
 * among its ORG_BELONG parents, and throws when there are none.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Vector;

/**
 * 返回所属机构包含指定机构且拥有指定角色的用户列表<br>
 * 输入参数：<br>
 * <li>OrgID：机构编号
 * <li>RoleID：角色编号
 * 输出参数：<br>
 * 用户编号列表，找不到时抛出异常
 */

public class GetBelongOrgUser extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{	
		String sOrgID = (String)getAttribute("OrgID");
		String sRoleId = (String)getAttribute("RoleID");
		if (sOrgID == null) sOrgID = "";
		if (sRoleId == null) sRoleId = "";
		String sSql = "";	
		ASResultSet rs = null;
		String sMsg = "";
		Vector vMsg = new Vector();
		// The input OrgID is tested against the BelongOrgID values of each user's BelongOrg. For
		// example, OrgID 'A' matches a user in org 'B' when ORG_BELONG has OrgID 'B' with
		// BelongOrgID 'A'.
		sSql =" select UI.UserID from USER_INFO UI, USER_ROLE UR "
				+" where UI.UserID = UR.UserID "
				+" and UR.Status = '1' "
				+" and UR.RoleID = '"+sRoleId.replace("'", "''")+"'"
				+" and '"+sOrgID.replace("'", "''")+"' in (select BelongOrgID from ORG_BELONG OB where OB.OrgID = UI.BelongOrg)";
		rs = Sqlca.getASResultSet(sSql);
		while (rs.next()){
			vMsg.add(rs.getString("UserID"));
			
		}
		rs.getStatement().close();	
		// An empty result is treated as an error, so callers receive either at least one ID or an
		// exception naming the role.
		if (vMsg.size()==0){
			throw new Exception("没有找到承办人，请检查是否设置了角色号("+sRoleId+")对应的处理人!");
		}		
		return vMsg;
	}	
}
