/*
 * Stand-in for the platform's sign-on (its logon page): POST /logon with UserID and Password runs the bank's logon
 * check (com.velvora.app.securityext.SHASecurityAudit: the USER_INFO password and status, the password rules, failed
 * logons in USER_FAILEDLIST and USER_MARKINFO) and, when it passes, signs the user on into the session attribute
 * UserID, which Page reads for the session's later requests, and records the sign-on in USER_LIST for the security audit
 * (com.velvora.impl.bank.bizlets.UserLog.UserLoginLog); else answers the check's message.
 */
package com.velvora.awe.web.stub;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.velvora.app.securityext.SHASecurityAudit;
import com.velvora.are.ARE;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.security.LogonUser;
import com.velvora.awe.security.pwdrule.PasswordRuleManager;
import com.velvora.dict.als.manage.NameManager;
import com.velvora.impl.bank.bizlets.UserLog;

@RestController
public class LogonController {
	@PostMapping("/logon")
	public ServiceMessage<?> logon(HttpServletRequest request, @RequestParam("UserID") String userId, @RequestParam("Password") String password) throws Exception {
		SHASecurityAudit audit = new SHASecurityAudit(new LogonUser(userId, NameManager.getUserName(userId), password));
		Transaction Sqlca = new Transaction(ARE.getProperty("DataSource", "als"));
		try {
			boolean signedOn = audit.isLogonSuccessful(Sqlca, new PasswordRuleManager(),
					request.getRemoteAddr() + "," + request.getRemoteHost() + "," + request.getServerName() + "," + request.getServerPort());
			if (signedOn) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("ServerName", request.getServerName());
				hm.put("ServerPort", String.valueOf(request.getServerPort()));
				hm.put("RemoteAddr", request.getRemoteAddr());
				hm.put("RemoteHost", request.getRemoteHost());
				hm.put("SessionID", request.getSession(true).getId());
				hm.put("UserID", userId);
				new UserLog(Sqlca).UserLoginLog(hm);
			}
			Sqlca.commit();
			if (!signedOn) return ServiceMessage.getFailedMessage(audit.getErrorMessage());
		} finally {
			Sqlca.disConnect();
		}
		request.getSession(true).setAttribute("UserID", userId);
		return ServiceMessage.getOKMessage();
	}
}
