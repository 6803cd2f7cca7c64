/*
 * Service for role-right records of the class jbo.awe.AWE_ROLE_RIGHT, which are read or removed in
 * bulk by role ID within the caller's transaction.
 */
package com.velvora.app.awe.role.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class RoleRightBos extends BizObjectService {
	@Override
	public String getBizObjectClass() {
		return "jbo.awe.AWE_ROLE_RIGHT";
	}
	
	public QueryResult findByRoleId(JBOTransaction tx, String roleId) throws JBOException{
		// The query is a bare where clause rather than a full select statement. The role ID is
		// bound as roleId.
		return findObjects(tx, QueryResult.limit(), "roleId=:roleId", new DataElement[]{DataElement.valueOf("roleId",roleId)});
	}
	
	public void deleteByRoleId(JBOTransaction tx, String roleId) throws JBOException{
		// Removes every right row of the role in one statement.
		deleteObjects(tx, "DELETE FROM O WHERE roleId=:roleId", new DataElement[]{DataElement.valueOf("roleId",roleId)});
	}

	
}
