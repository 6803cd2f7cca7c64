/*
 * Stand-in for the platform's sign-on (its logon page): POST /logon with UserID and Password runs the bank's logon
 * check (com.velvora.app.securityext.SHASecurityAudit: the USER_INFO password and status, the password rules, failed
 * logons in USER_FAILEDLIST and USER_MARKINFO) and, when it passes, signs the user on into the session attribute
 * UserID, which Page reads for the session's later requests; else answers the check's message.
 */
package com.velvora.awe.web.stub;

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

@RestController
public class LogonController {
	@PostMapping("/logon")
	public ServiceMessage<?> logon(HttpServletRequest request, @RequestParam("UserID") String userId, @RequestParam("Password") String password) throws Exception {
		SHASecurityAudit audit = new SHASecurityAudit(new LogonUser(userId, NameManager.getUserName(userId), password));
		Transaction Sqlca = new Transaction(ARE.getProperty("DataSource", "als"));
		try {
			boolean signedOn = audit.isLogonSuccessful(Sqlca, new PasswordRuleManager(),
					request.getRemoteAddr() + "," + request.getRemoteHost() + "," + request.getServerName() + "," + request.getServerPort());
			Sqlca.commit();
			if (!signedOn) return ServiceMessage.getFailedMessage(audit.getErrorMessage());
		} finally {
			Sqlca.disConnect();
		}
		request.getSession(true).setAttribute("UserID", userId);
		return ServiceMessage.getOKMessage();
	}
}
