/*
 * Wraps one logon user so that logins and stored passwords can be checked, outcomes recorded in
 * the user's mark info, accounts locked after repeated failures, and role grants applied and
 * audited. isLogonSuccessful hands the credential check to SHALogonValidate, then
 * afterLogonValidate updates the counters, may lock the user, writes a failure row and saves the
 * mark info. The error message and code fields are shared state: validation steps set them, and
 * the failure logging and mark info updates read them afterwards. logRoleChangeInfo and
 * insertLogInfo are static, changing USER_ROLE rows for "@"-separated user and role lists and then
 * writing LOG_AUDITINFO rows when role-change tracking is switched on.
 */
package com.velvora.app.securityext;

import com.velvora.are.ARE;
import com.velvora.awe.security.LogonUser;
import com.velvora.awe.security.SecurityAuditConstants;
import com.velvora.awe.security.SecurityOptionManager;
import com.velvora.awe.security.UserMarkInfo;
import com.velvora.awe.security.pwdrule.PasswordRuleManager;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;
import com.velvora.dict.als.manage.NameManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Each instance is bound to one LogonUser for its lifetime. A failing check overwrites the error
 * fields, but a successful check never clears them, so a reused instance can still report an
 * earlier failure.
 */
public class SHASecurityAudit {
    
    private LogonUser user;
    
    /**
     * Lazily filled by getUserMarkInfo and then reused, so the logon and validation paths edit and
     * save the same in-memory object instead of reloading it from the database.
     */
    private UserMarkInfo userMakInfo;

    /**
     * Last failure text, taken either from a password rule manager or from SecurityAuditConstants
     * by code; logFailedMessage writes it into USER_FAILEDLIST.
     */
    private String errorMessage;
    
    /**
     * Last failure code; afterLogonValidate stores it as a string in the mark info's password
     * state.
     */
    private int errorCode;
    
    /**
     * Only the first call loads from the database, using that call's transaction; later calls
     * return the cached object and ignore the sqlca argument.
     */
    public UserMarkInfo getUserMarkInfo(Transaction sqlca) {
        if (userMakInfo == null) {
            userMakInfo = new UserMarkInfo(sqlca, user.getUserId());
        }
        return userMakInfo;
    }
    
    /**
     * Marks the account locked by setting status '0'; unLockUser writes '1'. The update runs on
     * the caller's transaction and this method does not commit it.
     */
    private void lockUser(Transaction sqlca) throws Exception {
        String lockSQL = "update user_info set status = '0' where userID =:UserID";
        sqlca.executeSQL(new SqlObject(lockSQL)
                .setParameter("UserID", user.getUserId()));
    }
    
    /** 解锁用户
     * @param sqlca
     * @param userID
     */
    public static void unLockUser(Transaction sqlca, String userID) throws Exception{
        // Being static, it can unlock any user ID without a LogonUser. It does not reset the logon
        // error count in the mark info, so if the stored count is still at or above the limit, the
        // next failed logon locks the account again straight away.
        String unLockSQL = "update user_info set status = '1' where userID = :UserID";
        sqlca.executeSQL(new SqlObject(unLockSQL)
                .setParameter("UserID", userID));
    }
    
    /**
     * 修改密码,只校验，不写入数据库
     * @param password
     * @param prm
     * @return
     * @throws Exception
     */
    public boolean modifyPassword(String password, PasswordRuleManager prm) throws Exception {
        // Returns true unless the rule manager rejects the password. On rejection the manager's
        // message and code are copied into this object's error fields for the caller to read.
        boolean isChangeSucc = true;

        if (!prm.isAccept(user, password)) {
            isChangeSucc = false;
            setErrorMessage(prm.getErrorMessage());
            setErrorCode(prm.getErrorCode());
        }

        return isChangeSucc;
    }
    
    public SHASecurityAudit(LogonUser user) {
        this.user = user;
    }
    
    /**
     * The request argument is not parsed here; it is passed through to afterLogonValidate and, on
     * failure, to logFailedMessage, which expects four comma-separated fields. Exceptions from
     * either step are logged rather than thrown.
     */
    public boolean isLogonSuccessful(Transaction sqlca, PasswordRuleManager pwm, String request) {
        boolean isSucc = false;
        try {
            SHALogonValidate validate = new SHALogonValidate();
            if (!validate.isLogonSuccessful(user, pwm, sqlca)) {
                // The message is looked up from the validator's code, so the stored text and the
                // stored code always come from the same code.
                setErrorMessage(SecurityAuditConstants.getMessageByCode(validate.getErrorCode()));
                setErrorCode(validate.getErrorCode());
            } else {
                isSucc = true;
            }
            // 登录后相关处理
            afterLogonValidate(isSucc, sqlca, request);
        } catch (Exception e) {
            ARE.getLog().error("Logon error", e);
        }
        
        return isSucc;
    }
    
    /**
     * Checks that a password update date has been recorded and that the user's current password
     * still passes the rule manager. The first failing check decides the error code, and the mark
     * info is saved afterwards.
     */
    public boolean isValidateSuccessful(Transaction sqlca, PasswordRuleManager pwm){
        boolean isSucc = true;
        try{
            UserMarkInfo markInfo = getUserMarkInfo(sqlca);
            
            String passWordUpdateDate = markInfo.getPassWordUpdateDate();

            // A missing date, or one shorter than five characters (for example a four-character
            // value), counts as never set. It is reported with code 13 and the rule check is
            // skipped.
            if(passWordUpdateDate==null || passWordUpdateDate.length()<5){
                setErrorMessage(SecurityAuditConstants.getMessageByCode(13));
                isSucc = false;
                setErrorCode(13);
                markInfo.setPasswordState(String.valueOf(13));
                markInfo.setPasswordMessage(getErrorMessage());
                ARE.getLog().debug(getErrorMessage());
            }else{
                // The rule manager checks the password held by the LogonUser itself, not a newly
                // entered one, and its error code becomes the stored password state.
                if(!pwm.isAccept(this.user, this.user.getUserPassword())){
                    setErrorMessage(pwm.getErrorMessage());
                    isSucc = false;
                    setErrorCode(pwm.getErrorCode());
                    markInfo.setPasswordState(String.valueOf(pwm.getErrorCode()));
                    markInfo.setPasswordMessage(pwm.getErrorMessage());
                    ARE.getLog().debug(pwm.getErrorMessage());
                }
            }

            // Saved on every call. On success the password state and message are left unchanged,
            // so any earlier value stays in the database.
            markInfo.saveMarkInfo(sqlca);
        }catch(Exception e){
            ARE.getLog().error("validate password error", e);
        }
        return isSucc;
    }
    
    /**
     * The request must contain at least four comma-separated fields, in the order remote address,
     * remote host, server name, server port. For example "a,b,c,d" fills all four columns. With
     * fewer fields the array index throws, and the exception travels up to isLogonSuccessful's
     * catch.
     */
    private void logFailedMessage(Transaction sqlca, LogonUser user, String request) throws Exception {
        String[] requestMessage = request.split(",");
        String insertSQL = "insert into USER_FAILEDLIST (LOGONTIME, USERID, USERNAME, REMOTEADDR, REMOTEHOST, SERVERNAME, SERVERPORT, ERRORMESSAGE) "
                + " values(:LogonTime, :UserID, :UserName, :RemoteAddr, :RemoteHost, :ServerName, :ServerPort, :ErrorMessage)";
        SqlObject asql = new SqlObject(insertSQL);
        asql.setParameter("LogonTime", getCurrentTime());
        asql.setParameter("UserID", user.getUserId());
        asql.setParameter("UserName", user.getUserName());
        asql.setParameter("RemoteAddr", requestMessage[0]);
        asql.setParameter("RemoteHost", requestMessage[1]);
        asql.setParameter("ServerName", requestMessage[2]);
        asql.setParameter("ServerPort", requestMessage[3]);
        // Reads the error field, so the caller must set the failure message before calling.
        asql.setParameter("ErrorMessage", getErrorMessage());
        sqlca.executeSQL(asql);
    }
    
	private void afterLogonValidate(boolean isSucc, Transaction sqlca, String request) throws Exception {
		// Both branches change this one cached object and save it once at the end.
		UserMarkInfo markInfo = getUserMarkInfo(sqlca);

		if (!isSucc) {
			int logonErrorTimes = markInfo.getLogonErrorTimes();
			// A limit of 0 turns locking off entirely.
			int maxErrorTimes = SecurityOptionManager.getAllowFailedTimes(sqlca);
			
			// The count includes this failure. Example: limit 3 and stored count 2 gives 2+1 >= 3,
			// so the user is locked; a stored count of 1 gives 2, so no lock yet.
			if (maxErrorTimes != 0 && (logonErrorTimes + 1) >= maxErrorTimes) {
				ARE.getLog().warn("尝试登录次数过多，将锁定用户");
				lockUser(sqlca);
			}
			
			// The failure row is written whether or not the account was just locked.
			logFailedMessage(sqlca, user, request);
			
			markInfo.setPasswordState(String.valueOf(getErrorCode()));
			markInfo.setPasswordMessage(getErrorMessage());
			// Incremented on every failure, including the one that triggers the lock, so the
			// stored count can pass the limit.
			markInfo.setLogonErrorTimes(logonErrorTimes + 1);
		} else {
            int logonTimes = markInfo.getVisitTimes();
            // The old current sign-in time is read before it is overwritten, so that it can become
            // the last sign-in time; reversing these steps would store the new time in both
            // fields.
            String curSignInTime = markInfo.getCurSignInTime();
            markInfo.setVisitTimes(logonTimes + 1);
            markInfo.setLastSignInTime(curSignInTime);
            markInfo.setPasswordState(String.valueOf(0));
            markInfo.setPasswordMessage(SecurityAuditConstants.getMessageByCode(0));
            markInfo.setCurSignInTime(getCurrentTime());
            // A successful logon resets the failure streak, so only consecutive failures count
            // towards the lock.
            markInfo.setLogonErrorTimes(0);
        }
        markInfo.saveMarkInfo(sqlca);
    }
    
    /** 说明：插入角色关系变化信息记录表
     * @param sqlca
     * @param asUser
     * @param userIDList
     * @param rolesIDList
     * @param action
     * @return String
     */
    public static String logRoleChangeInfo(Transaction sqlca, ASUser asUser, String userIDList, String rolesIDList, String action) {
        // Stays "UNDEFIND" when the action is not recognized or when an exception is caught; the
        // success text is set only after all changes and audit rows have run.
        String optionMessage = "UNDEFIND";
        ASResultSet rs = null;
        SqlObject asql = null;
        // Null lists become "", which then yields a single empty ID. Empty role IDs are skipped
        // when inserting and logging.
        if (userIDList == null)    userIDList = "";
        if (rolesIDList == null)   rolesIDList = "";
        // Action names match ignoring case; any other action changes nothing.
        if ("Add".equalsIgnoreCase(action) || "Del".equalsIgnoreCase(action) || "UPDATE".equalsIgnoreCase(action)) {
            String[] userIDs = null;
            String[] roleIDs = null;
            // Example: "u1@u2" gives ["u1","u2"]. String.split drops trailing empty entries, so
            // "r1@r2@" gives ["r1","r2"], while a leading "@" gives a first entry of "".
            if (userIDList.indexOf("@") != -1) {
                userIDs = userIDList.split("@");
            } else {
                userIDs = new String[] {userIDList};
            }
            if (rolesIDList.indexOf("@") != -1) {
                roleIDs = rolesIDList.split("@");
            } else {
                roleIDs = new String[] {rolesIDList};
            }
            String addUserRoleSQL = "insert into USER_ROLE"
                    + "(UserID,RoleID,Grantor,BeginTime,Status,InputUser,InputOrg,InputTime) "
                    + " values(:UserID,:RoleID,:Grantor,:BeginTime,:Status,:InputUser,:InputOrg,:InputTime)";
            String updateUserRoleSQL = "update USER_ROLE set status='1', updateUser=:UpdateUser, updateTime=:UpdateTime where userID=:UserID and roleID=:RoleID";
            String selectUserRoleSQL = "select 1 from USER_ROLE where UserID=:UserID and RoleID=:RoleID";
            String deleteRoleSQL = "delete from USER_ROLE where userID=:UserID and RoleID=:RoleID";
            // Indexed [role][user]. "update" marks a row that already existed and was reactivated,
            // "Empty" marks a delete target that did not exist, and null means an insert.
            // insertLogInfo reads these flags to choose the text of each audit row.
            String[][] updateFlag = new String[roleIDs.length][userIDs.length];
            HashSet oldRoleIDs = new HashSet();//userID的已授角色roleIDs
            HashSet deleteRoleIDs = new HashSet();//需要删除的角色roleIDs
            String[] deleteRoles = null;
            // Any exception ends the processing and is only logged. Changes already made stay on
            // the caller's transaction, because no rollback happens here.
            try {
                // UPDATE时只处理userIDs中的第一个用户
                if ("UPDATE".equalsIgnoreCase(action)) {
                    // Loads every role the first user currently holds, which is the baseline for
                    // working out deletions, updates and inserts.
                    asql = new SqlObject("select roleID from USER_ROLE where userID=:UserID").setParameter("UserID", userIDs[0]);
                    rs = sqlca.getASResultSet(asql);
                    while (rs.next()) {
                        oldRoleIDs.add(rs.getString(1));//修改前已授权的角色IDs
                    }
                    rs.getStatement().close();
                    //找出（相对修改前）需要删除的角色roleIDs
                    deleteRoleIDs = (HashSet) oldRoleIDs.clone();
                    for (int i = 0; i < roleIDs.length; i++) {
                        if (deleteRoleIDs.contains(roleIDs[i])) {
                            deleteRoleIDs.remove(roleIDs[i]);
                        }
                    }
                    // 角色800不删除
                    if (deleteRoleIDs.contains("800"))  deleteRoleIDs.remove("800");
                    
                    // The set is copied into an array so that insertLogInfo can index it. HashSet
                    // order is unspecified, so deletions and their log rows may come in any order.
                    deleteRoles = new String[deleteRoleIDs.size()];
                    Iterator iter = deleteRoleIDs.iterator();
                    for (int mm = 0; iter.hasNext();) {
                        deleteRoles[mm] = (String) iter.next();
                        mm++;
                    }
                    //删除需要删除的角色
                    for (int i = 0; i < deleteRoles.length; i++) {
                        sqlca.executeSQL(new SqlObject(deleteRoleSQL)
                                .setParameter("UserID", userIDs[0])
                                .setParameter("RoleID", deleteRoles[i]));
                    }
                    //将页面的角色与原来已赋予的角色比较，已有的更新，新的插入
                    for (int i = 0; i < roleIDs.length; i++) {
                        // Roles the user already held are set back to status '1' with the updater
                        // recorded. Only column 0 of updateFlag is used, because UPDATE handles
                        // just one user.
                        if (oldRoleIDs.contains(roleIDs[i])) {
                            asql = new SqlObject(updateUserRoleSQL);
                            asql.setParameter("UpdateUser", asUser.getUserID());
                            asql.setParameter("UpdateTime", getCurrentTime());
                            asql.setParameter("UserID", userIDs[0]);
                            asql.setParameter("RoleID", roleIDs[i]);
                            sqlca.executeSQL(asql);
                            updateFlag[i][0] = "update";
                        } else if (roleIDs[i].length() > 0) {
                            asql = new SqlObject(addUserRoleSQL);
                            asql.setParameter("UserID", userIDs[0]);
                            asql.setParameter("RoleID", roleIDs[i]);
                            asql.setParameter("Grantor", asUser.getUserID());
                            asql.setParameter("BeginTime", getCurrentTime());
                            asql.setParameter("Status", "1");
                            asql.setParameter("InputUser", asUser.getUserID());
                            asql.setParameter("InputOrg", asUser.getOrgID());
                            asql.setParameter("InputTime", getCurrentTime());
                            sqlca.executeSQL(asql);
                        }
                    }
                }
                
                
                // Every role and user pair is checked first, and only existing rows are deleted.
                // Missing pairs are flagged "Empty" so that no audit row claims a deletion.
                if ("DEL".equalsIgnoreCase(action)) {
                    for (int i = 0; i < roleIDs.length; i++) {
                        for (int j = 0; j < userIDs.length; j++) {//查询目前是否已存在该角色
                            asql = new SqlObject(selectUserRoleSQL)
                                    .setParameter("UserID", userIDs[j])
                                    .setParameter("RoleID", roleIDs[i]);
                            rs = sqlca.getASResultSet(asql);
                            if(rs.next())
                               //存在时
                               sqlca.executeSQL(new SqlObject(deleteRoleSQL)
                                       .setParameter("UserID", userIDs[j])
                                       .setParameter("RoleID", roleIDs[i]));
                            else
                                updateFlag[i][j] = "Empty";
                            
                            rs.getStatement().close();
                        }
                    }
                }
                
                // Existing pairs are reactivated and flagged "update"; missing pairs with a
                // non-empty role ID are inserted with the caller as grantor and input user.
                if ("ADD".equalsIgnoreCase(action)) {
                    for (int i = 0; i < roleIDs.length; i++) {
                        for (int j = 0; j < userIDs.length; j++) {//查询目前是否已存在该角色
                            asql = new SqlObject(selectUserRoleSQL)
                                    .setParameter("UserID", userIDs[j])
                                    .setParameter("RoleID", roleIDs[i]);
                            rs = sqlca.getASResultSet(asql);
                            if(rs.next()){
                               asql = new SqlObject(updateUserRoleSQL);
                               asql.setParameter("UpdateUser", asUser.getUserID());
                               asql.setParameter("UpdateTime", getCurrentTime());
                               asql.setParameter("UserID", userIDs[j]);
                               asql.setParameter("RoleID", roleIDs[i]);
                               sqlca.executeSQL(asql);
                               updateFlag[i][j] = "update";
                            }else if (roleIDs[i].length() > 0) {
                                asql = new SqlObject(addUserRoleSQL);
                                asql.setParameter("UserID", userIDs[j]);
                                asql.setParameter("RoleID", roleIDs[i]);
                                asql.setParameter("Grantor", asUser.getUserID());
                                asql.setParameter("BeginTime", getCurrentTime());
                                asql.setParameter("Status", "1");
                                asql.setParameter("InputUser", asUser.getUserID());
                                asql.setParameter("InputOrg", asUser.getOrgID());
                                asql.setParameter("InputTime", getCurrentTime());
                                sqlca.executeSQL(asql);
                            }
                            // Each lookup's statement is closed inside the loop, so open
                            // statements do not build up across the role and user pairs.
                            rs.getStatement().close();
                        }
                    }
                }
                
                //写入操作日志
                insertLogInfo(sqlca, asUser, userIDs, roleIDs, deleteRoles, updateFlag, action);
                optionMessage = "角色操作成功";
            } catch (SQLException e) {
                ARE.getLog().error("数据库异常", e);
            } catch (Exception e) {
                ARE.getLog().error("数据库异常", e);
            }
            
        }
        
        return optionMessage;
    }
        
    /**
     * Writes nothing unless the role-change tracking option is on. User and role names are
     * resolved through NameManager, one per ID. A single SqlObject is reused, with its parameters
     * overwritten for each audit row.
     */
    private static void insertLogInfo(Transaction sqlca, ASUser asUser, String[] userIDs, String[] roleIDs, String[] deleteRoles, String[][] updateFlag, String action) throws Exception {
        
        String[] userNames = new String[userIDs.length];
        String[] roleNames = new String[roleIDs.length];
        String[] deleteRolesName = null;
        if (SecurityOptionManager.isRoleChangeSign(sqlca)) {//表示开启了日志跟踪
            for (int i = 0; i < userIDs.length; i++) {
                userNames[i] =NameManager.getUserName(userIDs[i]);
            }
            for (int i = 0; i < roleIDs.length; i++) {
                roleNames[i] = NameManager.getRoleName(roleIDs[i]);
            }
            // deleteRoles is filled only by the UPDATE path; for ADD and DEL it is null and no
            // deleted names are looked up.
            if (deleteRoles != null && deleteRoles.length > 0) {
                deleteRolesName = new String[deleteRoles.length];
                for (int i = 0; i < deleteRoles.length; i++) {
                    deleteRolesName[i] = NameManager.getRoleName(deleteRoles[i]);
                }
            }
            
            
            String insertLogInfoSQL = "insert into LOG_AUDITINFO"
                    + "(AuditType,UserID,UserName,ChangeUserID,ChangeUserName,BeginTime,Remark,RunSql) "
                    +" values('UserRoleChange',:UserID,:UserName,:ChangeUserID,:ChangeUserName,:BeginTime,:Remark,:RunSql)";
            SqlObject asql = new SqlObject(insertLogInfoSQL);
            // The acting user's ID and name are set once and shared by every row written below.
            asql.setParameter("ChangeUserID", asUser.getUserID());
            asql.setParameter("ChangeUserName", asUser.getUserName());
            
            // First one row per deleted role, then one per non-empty submitted role, worded as an
            // update or a grant according to updateFlag. RunSql stores SQL text built from the
            // values; it is not executed here.
            if ("UPDATE".equalsIgnoreCase(action)) {//表单赋角色
                for(int i = 0; i < deleteRoles.length; i++){
                    asql.setParameter("UserID", userIDs[0]);
                    asql.setParameter("UserName", userNames[0]);
                    asql.setParameter("BeginTime", getCurrentTime());
                    asql.setParameter("Remark", "删除用户【"+(userNames[0]==null?"":userNames[0])+"】的角色【"+deleteRolesName[i]+"】");
                    asql.setParameter("RunSql", "delete from USER_ROLE where userID=''"+userIDs[0]+"'' and roleID=''"+deleteRoles[i]+"''");
                    sqlca.executeSQL(asql);
                }
                
                for (int i = 0; i < roleIDs.length; i++) {
                    if (roleIDs[i].length() > 0) {
                        if ("update".equals(updateFlag[i][0])) {
                            asql.setParameter("UserID", userIDs[0]);
                            asql.setParameter("UserName", userNames[0]);
                            asql.setParameter("BeginTime", getCurrentTime());
                            asql.setParameter("Remark", "更新用户【"+(userNames[0]==null?"":userNames[0])+"】的角色【"+roleNames[i]+"】");
                            asql.setParameter("RunSql", "update USER_ROLE set status='1', updateUser='" + asUser.getUserID() + "', updateTime='"
                                    + getCurrentTime() + "'" + " where userID='" + userIDs[0] + "' and roleID='" + roleIDs[i] + "'");
                            sqlca.executeSQL(asql);
                        } else {
                            asql.setParameter("UserID", userIDs[0]);
                            asql.setParameter("UserName", userNames[0]);
                            asql.setParameter("BeginTime", getCurrentTime());
                            asql.setParameter("Remark", "给用户【"+(userNames[0]==null?"":userNames[0])+"】赋予角色【"+roleNames[i]+"】");
                            asql.setParameter("RunSql", "insert into USER_ROLE(UserID,RoleID,Grantor,BeginTime,Status,InputUser,InputOrg,InputTime) values('" + userIDs[0]
                                            + "','" + roleIDs[i] + "','" + asUser.getUserID() + "','" + getCurrentTime() + "'"+ ",'1','" + asUser.getUserID() + "','" + asUser.getOrgID() + "','" + getCurrentTime() + "')");
                            sqlca.executeSQL(asql);
                        }
                    }
                }
            }
            
            // Writes a deletion row only for pairs that were not flagged "Empty", so pairs that
            // had no row produce no audit entry.
            if ("DEL".equalsIgnoreCase(action)) {//去掉所勾选内容
                for (int i = 0; i < roleIDs.length; i++) {
                    if (roleIDs[i].length() > 0) {
                        for (int j = 0; j < userIDs.length; j++) {
                            if (!"Empty".equals(updateFlag[i][j])) {
                                asql.setParameter("UserID", userIDs[j]);
                                asql.setParameter("UserName", userNames[j]);
                                asql.setParameter("BeginTime", getCurrentTime());
                                asql.setParameter("Remark", "删除用户【"+userNames[j]+"】的角色【"+roleNames[i]+"】" );
                                asql.setParameter("RunSql", "delete from USER_ROLE where userID='" + userIDs[j] + "' and roleID='" + roleIDs[i] + "'");
                                sqlca.executeSQL(asql);
                            }
                        }
                    }
                }
            }

            // Pairs flagged "update" are logged as reactivations and all other non-empty pairs as
            // new grants, matching the choices made in logRoleChangeInfo.
            if ("ADD".equalsIgnoreCase(action)) {
                for(int i = 0; i < roleIDs.length; i++){
                    if (roleIDs[i].length() > 0) {
                        for(int j = 0; j < userIDs.length; j++){
                            if("update".equals(updateFlag[i][j])){
                                asql.setParameter("UserID", userIDs[j]);
                                asql.setParameter("UserName", userNames[j]);
                                asql.setParameter("BeginTime", getCurrentTime());
                                asql.setParameter("Remark", "更新用户【"+userNames[j]+"】的角色【"+roleNames[i]+"】");
                                asql.setParameter("RunSql", "update USER_ROLE set status='1', updateUser='" + asUser.getUserID() + "', updateTime='" + getCurrentTime() + "'" + " where userID='" + userIDs[j] + "' and roleID='" + roleIDs[i] + "'");
                                sqlca.executeSQL(asql);
                            }else{
                                asql.setParameter("UserID", userIDs[j]);
                                asql.setParameter("UserName", userNames[j]);
                                asql.setParameter("BeginTime", getCurrentTime());
                                asql.setParameter("Remark", "给用户【"+userNames[j]+"】赋予角色【"+roleNames[i]+"】");
                                asql.setParameter("RunSql", "insert into USER_ROLE(UserID,RoleID,Grantor,BeginTime,Status,InputUser,InputOrg,InputTime) values('" + userIDs[j]
                                                + "','" + roleIDs[i] + "','" + asUser.getUserID() + "','" + getCurrentTime() + "'"
                                                + ",'1','" + asUser.getUserID() + "','" + asUser.getOrgID() + "','" + getCurrentTime() + "')");
                                sqlca.executeSQL(asql);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /** 说明：返回当前时间
     * @return String
     */
    protected static String getCurrentTime(){
        // Formats the current time in the JVM's default time zone as year/month/day plus 24-hour
        // time. A new formatter is created on each call, so no formatter state is shared between
        // calls.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    /**
     * Same format as getCurrentTime but with the date only.
     */
    protected static String getCurrentDay(){
        return new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }

    
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    
    public int getErrorCode() {
        return errorCode;
    }

    
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
