/*
 * Business component over RoleInfoBos that reads, saves and deletes roles, builds the filter for
 * roles a user may still be given, and rewrites a role's menu grants. Deleting a role and
 * replacing its menus also go through UserRoleBos and RoleMenuBos, all in the one transaction
 * passed in; nothing here commits it.
 */
package com.velvora.app.awe.role.comp;

import com.velvora.app.awe.menu.bos.RoleMenuBos;
import com.velvora.app.awe.role.bos.RoleInfoBos;
import com.velvora.app.awe.user.bos.UserRoleBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

public class RoleInfoComp extends BizObjectComp<RoleInfoBos>{

	public RoleInfoComp() {
		super(new RoleInfoBos());
	}

	public QueryResult findAllRoles(JBOTransaction tx) throws JBOException{
		// No parameters are bound, hence the empty DataElement array.
		return bos().findObjects(tx, QueryResult.limit(), "select ROLEID,ROLENAME,SORTNO,ROLEATTRIBUTE,ROLEDESCRIBE,ROLESTATUS from O order by sortNo", new DataElement[0]);
	}
	
	public BizObject getByRoleId(JBOTransaction tx, String roleId) throws JBOException{
		return bos().findObject(tx, "select * from o where ROLEID=:ROLEID", new DataElement[]{
			DataElement.valueOf("ROLEID", roleId)
		});
	}
	
	/**
	 * Child rows (user links and menu grants) go first, then the role row, so no user-role or
	 * role-menu record is left naming a deleted role.
	 */
	public void deleteRole(JBOTransaction tx, String roleId) throws JBOException{
		//删除该角色下的用户角色关系
		new UserRoleBos().deleteByRoleId(tx, roleId);
		//删除角色的菜单权限数据
		new RoleMenuBos().deleteByRoleId(tx, roleId);
		//删除角色信息
		bos().deleteByRoleId(tx, roleId);
	}
	
	/**
	 * Returns null without writing when roleId is empty. Otherwise it loads the role with that
	 * key, or creates one, copies the JSON attributes onto it and saves it.
	 */
	public BizObject saveRole(JBOTransaction tx, Json roleInfo) throws JBOException{
		String roleId = roleInfo.getString("roleId");
		if(StringX.isEmpty(roleId)) return null;
		BizObject bo = bos().getOrNewObject(tx, roleId);
		bo.setAttributesValue(roleInfo);
		bos().saveObject(tx, bo);
		return bo;
	}
	
	/**
	 * Builds a RoleID prefix filter from the user's organization level and the role mode, then
	 * lists active roles the user lacks. Example: role '2' with level '3' adds prefixes '2' and
	 * '8'. Role '2' with level '0', or any unmatched level or mode, leaves sql empty, so no prefix
	 * filter applies.
	 */
	public QueryResult findRoleById(JBOTransaction tx,String userId,String role) throws JBOException{
		//增加过滤orglevel
		Transaction ta = null;
	    ASUser user = ASUser.getUser(userId);
	    String orglevel = user.getBelongOrg().getOrgLevel();
	    String sql = "";
		if("1".equals(role)){//当前归属机构的角色
			if(orglevel.equals("0")){
				sql += " and (RoleID like '0%' or RoleID like '8%') ";
			}
			if(orglevel.equals("3")){
				sql += " and (RoleID like '2%' or RoleID like '8%') ";
			}
			if(orglevel.equals("6")){
				sql += " and (RoleID like '4%' or RoleID like '8%') ";
			}
		}else if("2".equals(role)){//上级机构的角色添加时
			if(orglevel.equals("3")){
				sql += " and (RoleID like '2%' or RoleID like '8%') ";
			}
			if(orglevel.equals("6")){
				sql += " and (RoleID like '4%' or RoleID like '8%') ";
			}
		}else if("3".equals(role)){//下级机构时
			if(orglevel.equals("6")){
				sql += " and (RoleID like '4%' or RoleID like '8%') ";
			}
		}
		RoleInfoBos dbo = new RoleInfoBos();
		QueryResult boList = dbo.findRoleById(tx, sql, userId);
		(OperationContext.getContext().get()).getUserLocale();
		return boList;
	}
	
	public QueryResult findRoleByUser(JBOTransaction tx,String userId) throws JBOException{
		RoleInfoBos dbo = new RoleInfoBos();
		return dbo.findRoleByUser(tx, userId);
	}
	
	/**
	 * Replaces the role's menu grants. All existing rows are deleted first, then one row is saved
	 * per '@'-separated entry, skipping those StringX.isSpace accepts. Example: 'M1@M2' saves rows
	 * M1 and M2. A null list leaves the role with no menus.
	 */
	public void addRoleMenus(JBOTransaction tx,String roleId, String relaValues) throws JBOException{
		RoleMenuBos roleMenuBos = new RoleMenuBos();
		
		roleMenuBos.deleteByRoleId(tx, roleId);
		if (relaValues != null) {
			String[] menus = relaValues.split("@");
			for (int i = 0; i < menus.length; i++) {
				if (!StringX.isSpace(menus[i])) {
					BizObject tempBo = roleMenuBos.newObject();
					tempBo.setAttributeValue("MenuID", menus[i])
						  .setAttributeValue("RoleID", roleId);
					roleMenuBos.saveObject(tx, tempBo);
				}
			}
		}
	}
}
