/*
 * Calls role service entries through osf and checks the tables. addRoleMenus must drop the earlier
 * OLD grant and store each "@"-separated menu. findRoleByUser must answer with the user's role and
 * omit role 800.
 */
package com.velvora.app.awe.role.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Roles: addRoleMenus replaces the role's menus with the "@"-separated list; a user's roles leave out role 800. */
public class RoleServiceTest {
	@Test
	public void addRoleMenus() throws Exception {
		String r = id("R");
		exec("insert into AWE_ROLE_MENU (RoleID, MenuID) values (?, 'OLD')", r);
		assertEquals("0", code(osf("awe.role.RoleService.addRoleMenus", "{\"RoleID\":\"" + r + "\",\"RelaValues\":\"M1@M2\"}")));
		assertEquals("M1,M2", value("select listagg(MenuID, ',') within group (order by MenuID) from AWE_ROLE_MENU where RoleID=?", r));
	}

	@Test
	public void findRoleByUser() throws Exception {
		String u = id("U"), r = id("R");
		exec("insert into AWE_ROLE_INFO (RoleID, RoleName) values (?, 'Checker')", r);
		// A merge keeps this step from failing when role 800 is already present.
		exec("merge into AWE_ROLE_INFO (RoleID, RoleName) key (RoleID) values ('800', 'Everyone')");
		exec("insert into USER_ROLE (UserID, RoleID, Status) values (?, ?, '1'), (?, '800', '1')", u, r, u);
		String roles = osf("awe.role.RoleService.findRoleByUser", "{\"userId\":\"" + u + "\"}").getJson("body").toString();
		// Both roles have Status '1', so only a rule about role 800 itself can keep Everyone out.
		assertTrue(roles, roles.contains(r) && roles.contains("Checker") && !roles.contains("Everyone"));
	}
}
