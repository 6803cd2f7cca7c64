/*
 * Manages the user-role grants stored through UserRoleBos: reading a user's active roles, checking
 * and adding grants, and changing the status or end time of open grants. hasRole, addRole and both
 * setRoleStatus methods, plus setRoleEndTime, catch JBOException, log it and return false, so
 * their callers see a failure only as a boolean. getUserRole builds a role tree for one user: it
 * loads all the user's grants, loads active roles filtered by the user's org level, marks leaf
 * roles and roles the user holds, and returns one extended BizObject per role.
 */
package com.velvora.app.awe.user.comp;

import com.velvora.app.awe.role.bos.RoleInfoBos;
import com.velvora.app.awe.user.bos.UserRoleBos;
import com.velvora.are.ARE;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;
import com.velvora.dict.als.manage.CodeManager;
import com.velvora.dict.als.manage.NameManager;
import com.velvora.osf.common.BizException;

import java.util.ArrayList;
import java.util.List;

public class UserRoleComp extends BizObjectComp<UserRoleBos> {
	public UserRoleComp() {
		super(new UserRoleBos());
	}

	/**
	 * 取得指定用户的所有有效角色，以“,”分割
	 * @param userID 用户ID
	 * @return
	 * @throws JBOException
	 */
	public String findRolesByUserId(JBOTransaction transaction, String userID) throws JBOException {
		String queryString = "Select RoleID from O where UserID=:UserID and Status='1'";
		// Only the RoleID of grants with Status '1' is read; the IDs are joined with commas, so
		// roles 100 and 200 give "100,200", and a user with no active role gets an empty string.
		List<BizObject> boRoles = bos().findObjects(transaction, new QueryResult.Limit(4, 0, 0, new String[0]), queryString, DataElement.valueOf("UserID", userID));
		List<String> arr = new ArrayList<String>();
		boRoles.forEach( bo -> {
			arr.add(bo.getString("RoleID"));
		});
		return String.join(",", arr);
	}

	/**
	 * 判断用户是否有指定角色
	 *
	 * @param userID 用户代号
	 * @param roleID 角色代号
	 * @param grantor 授权人
	 * @return 是否存在指定角色
	 */
	public boolean hasRole(JBOTransaction transaction, String userID, String roleID, String grantor){
		try {
			// The query text is only a where clause; a match needs the same user, role and grantor
			// with Status '1', and a lookup failure is logged and reported as false, the same as
			// having no grant.
			int iCount = bos().findObjects(transaction, QueryResult.limit(), "UserID=:UserID and RoleID=:RoleID and Grantor=:Grantor and Status='1'",
					DataElement.valueOf("UserID", userID),
					DataElement.valueOf("RoleID", roleID),
					DataElement.valueOf("Grantor", grantor)).getTotalCount();
			if (iCount <= 0) {
				return false;
			}

			return true;
		} catch (JBOException e) {
			ARE.getLog(getClass()).error("判断用户["+userID+"]是否有指定角色异常！", e);
		}

		return false;
	}

	/**
	 * 增加用户角色等级
	 * @param userID 用户ID
	 * @param roleID 角色ID
	 * @param grantor 授权人
	 * @param beginTime 生效时间
	 * @param endTime 失效时间
	 * @param status 状态(0--无效;1--有效;2--暂停)
	 * @return 操作是否成功
	 */
	public boolean addRole(JBOTransaction transaction, String userID, String roleID, String grantor, String beginTime, String endTime, String status){
		try {
			// Nothing checks for an existing grant first; a new record is built from the given
			// values and any save failure is logged and returns false.
			BizObject bo = bos().newObject();

			bo.setAttributeValue("UserID", userID)
				.setAttributeValue("RoleID", roleID)
				.setAttributeValue("Grantor", grantor)
				.setAttributeValue("BeginTime", beginTime)
				.setAttributeValue("EndTime", endTime)
				.setAttributeValue("Status", status);
			bos().saveObject(transaction, bo);
			return true;
		} catch (JBOException e) {
			ARE.getLog(getClass()).error("增加用户["+userID+"]角色["+roleID+"]异常！", e);
		}

		return false;
	}

	/**
	 * 设置指定用户的角色状态
	 * @param userID 用户ID
	 * @param roleID 角色ID
	 * @param grantor 授权人
	 * @param status 角色状态
	 * @return 操作是否成功
	 */
	public boolean setRoleStatus(JBOTransaction transaction, String userID, String roleID, String grantor, String status, Transaction Sqlca){
		try {
			// Only grants with an empty or null EndTime are changed, so grants that have ended
			// keep their status; true means the update ran, not that a row matched.
			bos().updateObjects(transaction,
						"update O set Status=:Status " +
						"where UserID=:UserID and RoleID=:RoleID and Grantor=:Grantor and (length(EndTime)=0 or EndTime is null) ",
						DataElement.valueOf("Status", status),
						DataElement.valueOf("UserID", userID),
						DataElement.valueOf("RoleID", roleID),
						DataElement.valueOf("Grantor", grantor));
			return true;
		} catch (JBOException e) {
			ARE.getLog(getClass()).error("改变用户["+userID+"]角色["+roleID+"]状态异常！", e);
			return false;
		}
	}

	/**
	 * 设置指定的用户的角色状态
	 * @param userID 用户ID
	 * @param roleID 角色ID
	 * @param status 角色状态
	 * @return 操作是否成功
	 */
	public boolean setRoleStatus(JBOTransaction transaction, String userID, String roleID, String status){
		try {
			// Like the grantor version, but it changes the open grants of this role from every
			// grantor.
			bos().updateObjects(transaction,
						"update O set Status=:Status where UserID=:UserID and RoleID=:RoleID and ("+"length(EndTime)=0 or EndTime is null"+")",
						DataElement.valueOf("Status", status),
						DataElement.valueOf("UserID", userID),
						DataElement.valueOf("RoleID", roleID));
			return true;
		} catch (JBOException e) {
			ARE.getLog(getClass()).error("设置用户["+userID+"]角色["+roleID+"]状态异常！", e);
			return false;
		}
	}

	/**
	 * 设置指定用户的角色结束时间
	 * @param userID 用户ID
	 * @param roleID 角色ID
	 * @param endTime 角色结束时间
	 * @return 操作是否成功
	 */
	public boolean setRoleEndTime(JBOTransaction transaction, String userID, String roleID, String endTime){
		try {
			// Only a grant with no end time gets one, so a later call does not overwrite an end
			// time already set, and the grant then drops out of both setRoleStatus updates, which
			// touch only open grants.
			bos().updateObjects(transaction,
						"update O set EndTime=:EndTime " +
						"where UserID=:UserID and RoleID=:RoleID and ("+"length(EndTime)=0 or EndTime is null"+") ",
						DataElement.valueOf("EndTime", endTime),
						DataElement.valueOf("UserID", userID),
						DataElement.valueOf("RoleID", roleID));
			return true;
		} catch (JBOException e) {
			ARE.getLog(getClass()).error("设置用户["+userID+"]角色["+roleID+"]结束时间异常！", e);
			return false;
		}
	}

	/**
	 * 获取用户角色关系
	 * @param transaction 事务
	 * @param userId 用户id
	 * @return 角色关系列表
	 * @throws JBOException
	 * @throws BizException
	 */
	public List<BizObject> getUserRole(JBOTransaction transaction, String userId) throws JBOException, BizException {
		// All of the user's grants are read, whatever their status.
		String sSql = " select UserID,RoleID,GRANTOR,Status,BEGINTIME,ENDTIME from O where UserID = :UserID";
		List<BizObject> uBo = bos().findObjects(transaction, QueryResult.limit(), sSql, DataElement.valueOf("UserID", userId));
		// Each grant becomes six strings: user name, role ID, grantor name, status label from the
		// IsInUse code list, begin time and end time.
		String sUserRoleNodes[][] = new String[uBo.size()][6];
		int p = 0;
		for (BizObject b : uBo) {
			sUserRoleNodes[p][0] = NameManager.getUserName(b.getString("UserID"));
			sUserRoleNodes[p][1] = b.getString("ROLEID");
			sUserRoleNodes[p][2] = NameManager.getUserName(b.getString("GRANTOR"));
			sUserRoleNodes[p][3] = CodeManager.getItemNames("IsInUse", b.getString("Status"));
			sUserRoleNodes[p][4] = b.getString("BEGINTIME");
			sUserRoleNodes[p][5] = b.getString("ENDTIME");
			p++;
		}
		// Nulls become empty strings, so none of the values later copied into the role rows is
		// null.
		for (int i = 0; i < sUserRoleNodes.length; i++) {
			for (int j = 0; j < sUserRoleNodes[i].length; j++) {
				if (sUserRoleNodes[i][j] == null) {
					sUserRoleNodes[i][j] = "";
				}
			}
		}

		// The org level decides which roles are offered; a null level becomes empty, matches none
		// of the filters below, and so lists every active role.
		ASUser user = ASUser.getUser(userId);
		String orgLevel = user.getOrgLevel();

		if(orgLevel == null){
			orgLevel="";
		}

		sSql = "select RoleID,RoleName from O where 1=1 and RoleStatus = '1' ";
		// Level "0" keeps role IDs starting with 0 or 8, level "3" those starting with 2 or 8, and
		// level "6" those starting with 4 or 8; role 800, for example, passes each filter.
		if("0".equals(orgLevel)){
			sSql += " and (RoleID like '0%' or RoleID like '8%') ";
		}

		if("3".equals(orgLevel)){
			sSql += " and (RoleID like '2%' or RoleID like '8%') ";
		}

		if("6".equals(orgLevel)){
			sSql += " and (RoleID like '4%' or RoleID like '8%') ";
		}

		sSql += " order by RoleID ";
		List<BizObject> rBo = new RoleInfoBos().findObjects(transaction, QueryResult.limit(), sSql, new DataElement[0]);
		// Each role row has eight fields: ID, name, leaf flag (TRUE by default), held flag, then
		// grantor, status, start date and end date, which stay blank until a matching grant fills
		// them.
		String sRoleNodes[][] = new String[rBo.size()][8];
		int l = 0;
		for (BizObject b : rBo) {
			String roleId = b.getString("RoleID");
			sRoleNodes[l][0] = roleId;
			sRoleNodes[l][1] = b.getString("RoleName");
			sRoleNodes[l][2] = "TRUE";
			// Role 800 is marked as held even when the user has no grant for it.
			sRoleNodes[l][3] = "800".equals(roleId) ? "TRUE" : "FALSE";
			sRoleNodes[l][4] = "";
			sRoleNodes[l][5] = "";
			sRoleNodes[l][6] = "";
			sRoleNodes[l][7] = "";
			l++;
		}

		for (int i = 0; i < sRoleNodes.length; i++) {
			for (int j = 0; j < sRoleNodes.length; j++) {
				if (i == j) {
					// 自己不用比较
				} else {
					// A role counts as a branch when another role ID starts with its ID: with 02
					// and 0201 both listed, 02 gets leaf FALSE and 0201 stays TRUE.
					if (sRoleNodes[j][0].startsWith(sRoleNodes[i][0])) {
						sRoleNodes[i][2] = "FALSE";// 非叶子
					}
				}
			}
			for (int j = 0; j < sUserRoleNodes.length; j++) {
				// If the user holds this role more than once, for example from two grantors, the
				// grant read last overwrites these fields.
				if (sRoleNodes[i][0].equals(sUserRoleNodes[j][1])) {
					sRoleNodes[i][3] = "TRUE";// 属于此用户
					sRoleNodes[i][4] = sUserRoleNodes[j][2];// 此用户所拥有的角色的Grantor
					sRoleNodes[i][5] = sUserRoleNodes[j][3];// 此用户所拥有的角色的Status
					sRoleNodes[i][6] = sUserRoleNodes[j][4];// 此用户所拥有的角色的StartDate
					sRoleNodes[i][7] = sUserRoleNodes[j][5];// 此用户所拥有的角色的EndDate

				}
			}
		}

		QueryResult list = new QueryResult();
		for (int i = 0; i < sRoleNodes.length; i++) {
			BizObject bo = new RoleInfoBos().newObject();
			DataElement[] de = { DataElement.valueOf("roleID", sRoleNodes[i][0]),
								 DataElement.valueOf("roleName", sRoleNodes[i][1]),
								 DataElement.valueOf("leaf", sRoleNodes[i][2]),
								 DataElement.valueOf("isRole", sRoleNodes[i][3]),
								 DataElement.valueOf("authorizer", sRoleNodes[i][4]),
								 DataElement.valueOf("sStatus", sRoleNodes[i][5]),
								 DataElement.valueOf("sStartDate", sRoleNodes[i][6]),
								 DataElement.valueOf("sEndDate", sRoleNodes[i][7])
							   };
			BizObject extendbo = null;
			// A BizObjectClass extended with the eight values is built for each role, and a new
			// BizObject of that class goes into the result at index i, keeping RoleID order; bo
			// only supplies the base class.
			BizObjectClass boclass = bo.getBizObjectClass().extend(de);
			extendbo = new BizObject(boclass);
			list.add(i, extendbo);
		}

		return list;
	}
}
