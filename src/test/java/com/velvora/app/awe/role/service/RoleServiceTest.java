package com.velvora.app.awe.role.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Roles: addRoleMenus replaces the role's menus with the "@"-separated list. */
public class RoleServiceTest {
	@Test
	public void addRoleMenus() throws Exception {
		String r = id("R");
		exec("insert into AWE_ROLE_MENU (RoleID, MenuID) values (?, 'OLD')", r);
		assertEquals("0", code(osf("awe.role.RoleService.addRoleMenus", "{\"RoleID\":\"" + r + "\",\"RelaValues\":\"M1@M2\"}")));
		assertEquals("M1,M2", value("select listagg(MenuID, ',') within group (order by MenuID) from AWE_ROLE_MENU where RoleID=?", r));
	}
}
