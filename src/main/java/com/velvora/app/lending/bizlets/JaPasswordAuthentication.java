/*
 * Rechecks a user's password and a required role, returning "M" when constructing ASUser with the
 * ID and password throws, "Q" when the user lacks the role DSPMR7777, and "Y" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.io.PrintWriter;

/**
 * 二次密码验证
 */
public class JaPasswordAuthentication extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception {
            System.out.println("********** 检查密码及权限 **********");
            String moraUserID  = DataConvert.toString((String) this.getAttribute("UserID")); //用户ID
            String moraUserPsd = DataConvert.toString((String) this.getAttribute("Password")); // 用户密码 
            ASUser CurUser = null;
            try {
            	CurUser = new ASUser(moraUserID,moraUserPsd, Sqlca);
            } catch (Exception e) {
            	e.printStackTrace();
				e.fillInStackTrace();
				e.printStackTrace(new PrintWriter(System.out));
				// Any exception from the ASUser constructor, not only a rejected password, is
				// reported as "M".
				return "M";
            }
            
			if (!CurUser.hasRole("DSPMR7777")) {
				return "Q";
			}

            return "Y";
    }

}
