/*
 * Inserts an audit option and checks that the option list page shows it. It then disables the
 * option through the /osf endpoint and checks the stored flag, the audit log remark and the log
 * list page. The second test checks that the logon list is narrowed by its UserID parameter.
 */
package com.velvora.app.awe.securityaudit.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;

import org.junit.Test;

import com.velvora.are.jbo.BizObject;

/** Security audit: the option page lists the options; disabling one through the OSF entry is stored and logged; the logon
 *  list shows the user's logons. */
public class SecurityAuditServiceTest {
	@Test
	public void optionIsListedThenDisabledAndLogged() throws Exception {
		String item = id("OPT"), u = id("U");
		exec("insert into SECURITY_AUDIT_OPTION (ItemNo, ItemName, ItemValue, IsInUse) values (?, 'option', '5', '1')", item);
		String options = String.valueOf(mvc().perform(get("/Common/SecurityAudit/AuditOptionList.view")).andReturn().getModelAndView().getModel().get("auditOptions"));
		assertTrue(options, options.contains(item) && options.contains("是"));
		assertEquals("0", code(post("/osf/awe.securityaudit.SecurityAuditService.disbleAuditOption.serv",
				"{\"sysHead\":{\"userId\":\"" + u + "\"},\"body\":{\"ItemNo\":\"" + item + "\"}}")));
		assertEquals("2", value("select IsInUse from SECURITY_AUDIT_OPTION where ItemNo=?", item));
		// The remark gives the item followed by ItemValue/IsInUse before and after the change, so
		// 5/1 becomes 5/2.
		assertEquals(item + ": 5/1 -> 5/2", value("select Remark from LOG_AUDITINFO where ChangeUserID=? and AuditType='SecurityOptionChange'", u));
		List<?> rows = (List<?>) mvc().perform(get("/Common/SecurityAudit/AuditOptionLogList.view")).andReturn().getModelAndView().getModel().get("rows");
		boolean listed = false;
		// The |= sets the flag if any row is this user's, since the log may hold other users'
		// rows.
		for (Object r : rows) listed |= u.equals(((BizObject) r).getString("ChangeUserID"));
		assertTrue(listed);
	}

	@Test
	public void logonListShowsTheUsersLogons() throws Exception {
		String u = id("U"), v = id("V");
		// Each user gets one logon, so the UserID parameter must narrow the list to u's single
		// row.
		exec("insert into USER_LIST (SerialNo, UserID, BeginTime) values (?, ?, '2026/12/14 09:00:00'), (?, ?, '2026/12/14 10:00:00')", u, u, v, v);
		List<?> rows = (List<?>) mvc().perform(get("/Common/SecurityAudit/AuditUserLogonList.view").param("UserID", u)).andReturn().getModelAndView().getModel().get("rows");
		assertEquals(1, rows.size());
		assertEquals(u, ((BizObject) rows.get(0)).getString("UserID"));
	}
}
