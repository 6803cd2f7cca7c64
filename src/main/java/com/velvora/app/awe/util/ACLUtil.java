/*
 * Checks whether the user of the current operation context holds a data-admin role by looking that
 * user up by id and testing the two role codes.
 */
package com.velvora.app.awe.util;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.OperationContext;
import com.velvora.context.ASUser;

/**
 * 权限判断工具类
 */
public class ACLUtil {

    /**
     * 判断是否是数据管理员
     * @return 当前用户拥有角色000或099时返回true，否则返回false
     */
    public static boolean hasDataAdmin() {
        try {
            String curUserId = OperationContext.currentContext().getUserId();
            ASUser curUser = ASUser.getUser(curUserId);
            return curUser.hasRole(new String[]{"000", "099"})? true : false;
        } catch (AREException e) {
            ARE.getLog().error("判断当前操作人权限出错"+e.getLocalizedMessage());
            // A failed lookup is logged and treated as no admin right, so errors deny access
            // rather than grant it.
            return false;
        }
    }

}
