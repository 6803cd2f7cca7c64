package com.velvora.app.awe.user.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.velvora.are.lang.json.Json;
import com.velvora.awe.util.encrypt.AWEDefaultEncryptFactory;

/** Users: a signed-on administrator edits a user through the form; the resource tree holds the menus in use of the user's active roles; a role change is logged when the console's
 *  option RoleChangeSign is in use, naming the role as the console keeps it, and a failed one leaves no rows. */
public class UserServiceTest {
	@Test
	public void resourcesTreeHoldsTheMenusOfTheActiveRoles() throws Exception {
		String u = id("U"), r = id("R"), r2 = id("S"), m = id("M"), m2 = id("N");
		exec("insert into AWE_MENU_INFO (MenuID, MenuName, SortNo, IsInUse) values (?, 'Loans', '01', '1'), (?, 'Audit', '02', '1')", m, m2);
		exec("insert into AWE_ROLE_MENU (RoleID, MenuID) values (?, ?), (?, ?)", r, m, r2, m2);
		exec("insert into USER_ROLE (UserID, RoleID, Status) values (?, ?, '1'), (?, ?, '0')", u, r, u, r2);
		String tree = osf("awe.user.UserService.getResourcesTree", "{\"userId\":\"" + u + "\"}").getJson("body").getString("ResourcesTreeModel");
		assertTrue(tree, tree.contains(m) && tree.contains("Loans") && !tree.contains(m2));
	}

	/** An administrator (role 099), made by the form (initial password 000000als), signs on; in that session the form
	 *  opened on a user (userinfo.view?UserID=) shows the save button and its save changes the user. */
	@Test
	public void signedOnAdministratorChangesUserThroughTheForm() throws Exception {
		String a = id("A"), u = id("U");
		String row = "{\"body\":{\"UserID\":\"%s\",\"UserName\":\"%s\",\"Status\":\"1\"}}";
		assertEquals("0", code(post("/ow/UserInfo/save.serv", String.format(row, a, "admin"))));
		assertEquals("0", code(post("/ow/UserInfo/save.serv", String.format(row, u, "first"))));
		assertEquals("zh", value("select Language from USER_INFO where UserID=?", u));
		exec("insert into USER_ROLE (UserID, RoleID, Status) values (?, '099', '1')", a);
		MockHttpSession s = signOn(a);
		Object buttons = mvc().perform(get("/AppConfig/OrgUserManage/userinfo.view").session(s).param("UserID", u)).andReturn().getModelAndView().getModel().get("buttonModels");
		assertTrue(String.valueOf(buttons), String.valueOf(buttons).contains("保存并返回"));
		assertEquals("0", code(save(s, "?UserID=" + u, String.format(row, u, "second"))));
		assertEquals("second", value("select UserName from USER_INFO where UserID=?", u));
	}

	/** Under a session, the new-user form opened for an organisation (userinfo.view?orgId=) whose id is a user's is refused
	 *  that user's id and leaves the row. */
	@Test
	public void newUserFormForAnOrgOfAUsersIdIsRefused() throws Exception {
		String a = id("A"), x = id("X");
		exec("insert into USER_INFO (UserID, UserName, Status, Password) values (?, 'admin', '1', ?), (?, 'kept', '1', null)", a, AWEDefaultEncryptFactory.encrypt("000000als".toCharArray()), x);
		String answer = save(signOn(a), "?orgId=" + x, "{\"body\":{\"UserID\":\"" + x + "\",\"UserName\":\"new\"}}").toString();
		assertTrue(answer, answer.contains("用户编号已存在"));
		assertEquals("kept", value("select UserName from USER_INFO where UserID=?", x));
	}

	/** Two users' sign-ons each add their USER_LIST row (org, roles, session) and raise today's logons and the online list
	 *  of the security audit; a user locked by failed logons (AllowFailedTimes 2) and one disabled through the console are
	 *  refused with the text of their own status, and no refused sign-on adds a row. */
	@Test
	public void signOnsAreRecordedForTheAuditAndLockedAndDisabledUsersRefused() throws Exception {
		String o = id("O"), r = id("R"), a = id("A"), b = id("B"), l = id("L"), d = id("D");
		exec("insert into ORG_INFO (OrgID, OrgName) values (?, 'Branch')", o);
		exec("insert into ROLE_INFO (RoleID, RoleName) values (?, 'Clerk')", r);
		for (String u : new String[] { a, b, l, d })
			exec("insert into USER_INFO (UserID, UserName, LoginID, BelongOrg, Status, Password) values (?, ?, ?, ?, '1', ?)", u, "n" + u, u, o, AWEDefaultEncryptFactory.encrypt("000000als".toCharArray()));
		exec("insert into USER_ROLE (UserID, RoleID, Status) values (?, ?, '1')", a, r);
		Json before = auditInfo();
		MockHttpSession s = signOn(a);
		signOn(b);
		assertEquals(a + " " + o + " Branch " + r + " Clerk " + s.getId(), value("select UserID || ' ' || OrgID || ' ' || OrgName || ' ' || UserRole || ' ' || SessionID from USER_LIST where UserID=?", a));
		Json after = auditInfo();
		for (int i = 0; i < 2; i++) assertEquals(before.getJson(i).getInt("count") + 2, after.getJson(i).getInt("count"));
		String online = String.valueOf(mvc().perform(get("/Common/SecurityAudit/AuditInfoTotal.view")).andReturn().getModelAndView().getModel().get("onlineUserList"));
		assertTrue(online, online.contains("n" + a) && online.contains("n" + b));
		exec("update SECURITY_AUDIT_OPTION set ItemValue = '2', IsInUse = '1' where ItemNo = 'AllowFailedTimes'");
		try {
			for (int i = 0; i < 2; i++) assertTrue(logon(l, "wrong").contains("用户名或密码错误"));
		} finally {
			exec("update SECURITY_AUDIT_OPTION set ItemValue = '5', IsInUse = '2' where ItemNo = 'AllowFailedTimes'");
		}
		assertTrue(logon(l, "000000als").contains("用户已锁定"));
		osf("awe.user.UserService.disableUser", "{\"UserID\":\"" + d + "\"}");
		assertTrue(logon(d, "000000als").contains("用户已停用"));
		assertEquals("0", value("select count(*) from USER_LIST where UserID in (?, ?)", l, d));
	}

	/** The security audit's summary (today's logons, today's users, ...). */
	private static Json auditInfo() throws Exception {
		return (Json) mvc().perform(get("/Common/SecurityAudit/AuditInfoTotal.view")).andReturn().getModelAndView().getModel().get("auditInfo");
	}

	/** Signs the user on with the password through the platform's sign-on; the session. */
	private static MockHttpSession signOn(String userId) throws Exception {
		MockHttpSession s = new MockHttpSession();
		assertEquals("0", code(Json.parse(logon(s, userId, "000000als"))));
		return s;
	}

	private static String logon(String userId, String password) throws Exception {
		return logon(new MockHttpSession(), userId, password);
	}

	/** The sign-on's answer. */
	private static String logon(MockHttpSession s, String userId, String password) throws Exception {
		return mvc().perform(MockMvcRequestBuilders.post("/logon").session(s).param("UserID", userId).param("Password", password)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	/** Posts the user form's save in the session with the parameters the form was opened with. */
	private static Json save(MockHttpSession s, String query, String row) throws Exception {
		return Json.parse(mvc().perform(MockMvcRequestBuilders.post("/ow/UserInfo/save.serv" + query).session(s).contentType("application/json").content(row)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	/** The new-user form, opened by a user signed on by the UserID parameter and given that user's own id, is refused and
	 *  leaves the row; another new id is inserted. */
	@Test
	public void newUserFormWithTheSignedOnUsersIdIsRefused() throws Exception {
		String u = id("U"), n = id("N");
		exec("insert into USER_INFO (UserID, UserName, LoginID) values (?, 'kept', ?)", u, u);
		String answer = post("/ow/UserInfo/save.serv?UserID=" + u, "{\"body\":{\"UserID\":\"" + u + "\",\"UserName\":\"new\",\"LoginID\":\"x\"}}").toString();
		assertTrue(answer, answer.contains("用户编号已存在"));
		assertEquals("kept " + u, value("select UserName || ' ' || LoginID from USER_INFO where UserID=?", u));
		assertEquals("0", code(post("/ow/UserInfo/save.serv?UserID=" + u, "{\"body\":{\"UserID\":\"" + n + "\",\"UserName\":\"new\"}}")));
		assertEquals("new", value("select UserName from USER_INFO where UserID=?", n));
	}

	@Test
	public void roleChangeIsLoggedUnderTheOptionAndUndoneOnFailure() throws Exception {
		String a = id("A"), u = id("U"), r = id("R");
		exec("merge into SECURITY_AUDIT_OPTION (ItemNo, ItemName, IsInUse) key (ItemNo) values ('RoleChangeSign', 'role change log', '1')");
		exec("insert into USER_INFO (UserID, UserName) values (?, 'admin'), (?, 'clerk')", a, u);
		exec("insert into AWE_ROLE_INFO (RoleID, RoleName) values (?, 'Checker')", r);
		String add = "{\"UserID\":\"" + a + "\",\"UsersID\":\"%s\",\"RolesID\":\"" + r + "\",\"Action\":\"ADD\"}";
		osf("awe.user.UserService.addMuchRoles", String.format(add, u));
		assertEquals("1", value("select Status from USER_ROLE where UserID=? and RoleID=?", u, r));
		assertEquals("1", value("select count(*) from LOG_AUDITINFO where AuditType='UserRoleChange' and UserID=? and ChangeUserID=?", u, a));
		String remark = value("select Remark from LOG_AUDITINFO where AuditType='UserRoleChange' and UserID=?", u);
		assertTrue(remark, remark.contains("【Checker】"));
		// the second user's id is longer than USER_ROLE.UserID takes: the first user's new role does not stay
		String u2 = id("V");
		osf("awe.user.UserService.addMuchRoles", String.format(add, u2 + "@" + u2 + "0123456789012345678901234567890123456789"));
		assertEquals("0", value("select count(*) from USER_ROLE where UserID=?", u2));
	}
}
