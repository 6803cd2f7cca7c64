/* Stand-in for the platform's security audit (com.velvora.awe.security.SecurityAudit): logRoleChangeInfo opens a
 * transaction on the JBO data source (ARE property DataSource, else "als") and hands on to the bank's own
 * com.velvora.app.securityext.SHASecurityAudit, which writes USER_ROLE and the role-change log; commits on success, rolls
 * back when it answers UNDEFIND (a failure). */
package com.velvora.awe.security;

import com.velvora.app.securityext.SHASecurityAudit;
import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

public class SecurityAudit {
	public static String logRoleChangeInfo(ASUser asUser, String userIDList, String rolesIDList, String action) {
		Transaction sqlca = null;
		try {
			sqlca = new Transaction(ARE.getProperty("DataSource", "als"));
			String message = SHASecurityAudit.logRoleChangeInfo(sqlca, asUser, userIDList, rolesIDList, action);
			if ("UNDEFIND".equals(message)) sqlca.rollback(); // the bank's code answers UNDEFIND on a failure: nothing it wrote stays
			else sqlca.commit();
			return message;
		} catch (Exception e) {
			ARE.getLog().error("role change log", e);
			return "UNDEFIND";
		} finally {
			try {
				if (sqlca != null) sqlca.disConnect();
			} catch (Exception e) {
				ARE.getLog().error(e);
			}
		}
	}
}
