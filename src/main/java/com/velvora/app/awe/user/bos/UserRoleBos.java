/*
 * Data access for user-to-role assignments, with one added operation that deletes the assignments
 * for a role in the caller's transaction.
 */
package com.velvora.app.awe.user.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

/**
 * 用户角色对应关系数据操作类
 */
public class UserRoleBos extends BizObjectService{
	
	@Override
	public String getBizObjectClass() {
		return "jbo.awe.USER_ROLE";
	}
	
	/**
	 * 根据roleId,删除记录
	 * @param tx
	 * @param roleId
	 * @throws JBOException
	 */
	public void deleteByRoleId(JBOTransaction tx, String roleId) throws JBOException {
		
		// Matches on roleId alone, so every user holding that role loses it at once.
		this.deleteObjects(tx,
				"DELETE FROM O WHERE roleId=:roleId",
				DataElement.valueOf("roleId", roleId)
		);
		
	}
}
