/*
 * Data access for role records stored under the business object class jbo.awe.AWE_ROLE_INFO. It
 * deletes a role by ID, lists active roles that a user does not yet hold, and lists the roles a
 * user already holds. Each role or user ID is bound as a named parameter. All work runs in the
 * transaction the caller passes in.
 */
package com.velvora.app.awe.role.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class RoleInfoBos extends BizObjectService{
	@Override
	public String getBizObjectClass() {
		return "jbo.awe.AWE_ROLE_INFO";
	}
	
	public void deleteByRoleId(JBOTransaction tx, String roleId) throws JBOException{
		deleteObjects(tx, "DELETE FROM O WHERE roleId=:roleId", new DataElement[]{DataElement.valueOf("roleId",roleId)});
	}
	
	/**
	 * Returns the ID and name of each role that has status '1', an ID longer than one character,
	 * and no USER_ROLE row for this user. The caller's sql fragment is appended after the NOT IN
	 * clause, so it must begin with 'and'. It must also end in a space, because 'order by' is
	 * appended with no leading space. An empty fragment adds no filter.
	 */
	public QueryResult findRoleById(JBOTransaction tx, String sql,String userId) throws JBOException{
	    String selectHql =  " select O.RoleID,O.RoleName from O"+
	                        " where length(O.RoleID)>1 and O.RoleStatus = '1' "+
	                        " and O.RoleID not in (select ur.RoleID from jbo.sys.USER_ROLE ur where ur.UserID = :UserID) ";
	    selectHql += sql;
	    selectHql += "order by RoleID";
	    return findObjects(tx, QueryResult.limit(), selectHql, new DataElement[]{DataElement.valueOf("UserID", userId)});
	}
	
	
	/**
	 * Joins USER_ROLE to the role records on RoleID to list the user's assigned roles, leaving out
	 * role '800'.
	 */
	public QueryResult findRoleByUser(JBOTransaction tx, String userId) throws JBOException{
	    String selectHql = " select O.RoleID,O.RoleName from jbo.sys.USER_ROLE ur,O "+
	                       " where ur.RoleID = O.RoleID "+
	                       "and ur.UserID = :UserID and ur.RoleID <> '800'";
	    return findObjects(tx, QueryResult.limit(), selectHql, new DataElement[]{DataElement.valueOf("UserID", userId)});
	    
	}
	
}
