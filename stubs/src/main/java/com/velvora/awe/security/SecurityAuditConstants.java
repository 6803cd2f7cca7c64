/* Stand-in for the platform's logon audit messages (com.velvora.awe.security.SecurityAuditConstants): the text of each
 * result code the logon checks set. */
package com.velvora.awe.security;

import java.util.HashMap;
import java.util.Map;

public class SecurityAuditConstants {
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
	static {
		MESSAGES.put(0, "登录成功");
		MESSAGES.put(10, "用户名或密码错误");
		MESSAGES.put(11, "用户已锁定");
		MESSAGES.put(12, "用户已停用");
		MESSAGES.put(13, "密码未设置或已过期，请修改密码");
		MESSAGES.put(20, "密码不符合密码规则");
	}

	public static String getMessageByCode(int code) {
		String m = MESSAGES.get(code);
		return m == null ? "错误代码" + code : m;
	}
}
