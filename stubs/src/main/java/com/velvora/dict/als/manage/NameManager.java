/* Stand-in for the platform's name lookup (com.velvora.dict.als.manage.NameManager): a user's name from USER_INFO. */
package com.velvora.dict.als.manage;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;

public class NameManager {
	/** The user's name; the id itself when the user is unknown. */
	public static String getUserName(String userId) {
		try {
			BizObject bo = JBOFactory.createBizObjectQuery("jbo.sys.USER_INFO", "UserID=:UserID").setParameter("UserID", userId).getSingleResult(false);
			return bo == null ? userId : bo.getString("UserName");
		} catch (Exception e) {
			ARE.getLog(NameManager.class).error("cannot read user " + userId, e);
			return userId;
		}
	}

	/** The role's name from the console's AWE_ROLE_INFO; the id itself when the role is unknown (007 SHASecurityAudit). */
	public static String getRoleName(String roleId) {
		try {
			BizObject bo = JBOFactory.createBizObjectQuery("jbo.awe.AWE_ROLE_INFO", "RoleID=:RoleID").setParameter("RoleID", roleId).getSingleResult(false);
			return bo == null ? roleId : bo.getString("RoleName");
		} catch (Exception e) {
			ARE.getLog(NameManager.class).error("cannot read role " + roleId, e);
			return roleId;
		}
	}
}
