/*
 * Provides user-account operations over UserInfoBos: listing users, loading or saving one by ID,
 * switching status, moving a user to another org, resetting the password, reading the user's menus
 * and checking an admin role. Each data method delegates to bos() from BizObjectComp and passes
 * the caller's JBOTransaction straight through, and none of them commits or rolls back itself.
 * isDataAdmin is the one method that works through ASUser instead of a transaction.
 */
package com.velvora.app.awe.user.comp;

import com.velvora.app.awe.menu.bos.MenuInfoBos;
import com.velvora.app.awe.user.bos.UserInfoBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.util.encrypt.AWEDefaultEncryptFactory;
import com.velvora.context.ASUser;

/**
 * 用户信息组件类
 *
 */
public class UserInfoComp extends BizObjectComp<UserInfoBos> {
	public UserInfoComp() {
		super(new UserInfoBos());
	}
	/**
	 * 获取平台全部用户
	 * @throws JBOException
	 */
	public QueryResult findAllUser(JBOTransaction transaction) throws JBOException {
		// Only these columns are read, so the Password column written by resetPassword is not in
		// the result; rows come back in UserID order.
		return bos().findObjects(transaction, new QueryResult.Limit(4, 0, 0, new String[0]),
				"select USERID,LOGINID,USERNAME,BELONGORG,ATTRIBUTE1,STATUS,CERTTYPE,CERTID,COMPANYTEL,MOBILETEL,EMAIL,BIRTHDAY,GENDER,FAMILYADD,EDUCATIONALBG,REMARK from O order by UserID");
	}

	/**
	 * 取得所有状态正常的用户
	 * 
	 * @throws JBOException
	 */
	public QueryResult findActiveAll(JBOTransaction tran) throws JBOException {
		// Only rows with status '1' are returned, the value enableUser and addUser write, so users
		// set to '2' by disableUser are left out.
		return bos().findObjects(tran, QueryResult.limit(),
				"select * from O where status ='1' order by UserID");
	}

	/**
	 * 根据用户ID获取用户信息
	 * 
	 * @param transaction
	 * @param userId
	 * @return
	 * @throws JBOException
	 */
	public BizObject getUserById(JBOTransaction transaction, String userId)
			throws JBOException {
		return bos().getObject(transaction, userId);
	}

	/**
	 * 保存用户信息
	 * @param transaction
	 * @param userInfo
	 * @throws JBOException
	 */
	public BizObject saveUser(JBOTransaction transaction, Json userInfo)
			throws JBOException {
		// getOrNewObject loads the row for an existing USERID or starts a new object for an
		// unknown one, so the same call both updates and inserts; values from userInfo are then
		// copied onto it before saveObject writes it.
		BizObject user = bos().getOrNewObject(transaction,
				userInfo.getString("USERID"));
		user.setAttributesValue(userInfo);
		bos().saveObject(transaction, user);
		return user;
	}

	/**
	 * 停用用户
	 * 
	 * @param transaction
	 * @param userId
	 * @return
	 * @throws JBOException
	 */
	public int disableUser(JBOTransaction transaction, String userId)
			throws JBOException {
		// Writes status '2', after which findActiveAll no longer lists this user; the count
		// returned is whatever updateUserStatus reports.
		return bos().updateUserStatus(transaction, userId, "2");
	}

	/**
	 * 启用用户
	 * 
	 * @param tx
	 * @param userID
	 * @throws JBOException
	 */
	public int enableUser(JBOTransaction tx, String userID) throws JBOException {
		return bos().updateUserStatus(tx, userID, "1");
	}

	/**
	 * 添加已存在的用户到其他机构
	 * 
	 * @param tx
	 * @param belongOrgID
	 * @param userID
	 * @return
	 * @throws JBOException
	 */
	public int addUser(JBOTransaction tx, String belongOrgID, String userID)
			throws JBOException {
		// Org and status change in one update, so moving a disabled user to another org also sets
		// it back to status '1'.
		return bos().updateObjects(
				tx,
				"UPDATE O set BelongOrg=:BelongOrg ,Status ='1' WHERE UserID=:UserID",
				DataElement.valueOf("BelongOrg", belongOrgID),
				DataElement.valueOf("UserID", userID));
	}
	/**
	 * @return String 加密后的密码
	 * @throws Exception
	 *             应该加密密码的异常，都抛出
	 */
	public static String getInitEncPwd() throws Exception {
		// The fixed initial password goes to the encryption factory as a char array; resetPassword
		// stores the encrypted result.
		char ip[] = "000000als".toCharArray();
		return AWEDefaultEncryptFactory.encrypt(ip);
	}

	/**
	 * 重置用户密码
	 * @throws Exception 
	 */
	public int resetPassword(JBOTransaction transaction, String userId) throws Exception {
		// getInitEncPwd runs while the arguments are built, before updateObjects, so an encryption
		// exception stops the reset before any row is touched; every reset writes the same
		// encrypted value.
		int i = bos().updateObjects(
				transaction,
				"update O set Password = :Password where UserId = :UserId",
				DataElement.valueOf("UserId", userId),
				DataElement.valueOf("Password", getInitEncPwd()));
		return i;
	}
	
	// 用户获取权限树
	public QueryResult findAuthMenuByUserId(JBOTransaction transaction,
			String userID) throws JBOException {
		// 查询菜单
		String querySql = "select distinct SortNo, MenuName, MenuID from O, jbo.awe.AWE_ROLE_MENU RM  where O.MenuID=RM.MenuID and O.IsInUse='1'  and"
				+ " RM.RoleID in (select UR.RoleID from jbo.awe.USER_ROLE UR where UR.UserID=:UserID and UR.Status='1') Order By O.SortNo";

		// The query runs on MenuInfoBos, so O is the menu object here; it keeps menus in use that
		// are linked to roles the user holds with status '1', and distinct drops a menu granted
		// through several roles.
		return new MenuInfoBos().findObjects(transaction, QueryResult.limit(),
				querySql, DataElement.valueOf("UserId", userID));
	}

	//判断当前用户是否为信息管理员
	public boolean isDataAdmin(String userID) {
		// The user is looked up through ASUser, outside any transaction, and the result depends
		// only on the role pair passed to hasRole.
		ASUser curUser = ASUser.getUser(userID);
		return curUser.hasRole("000", "099");
	}
}
