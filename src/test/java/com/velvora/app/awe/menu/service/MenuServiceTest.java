/*
 * Seeds a user, a role, three menus and the role's grants to all of them. It then checks that the
 * built menu JSON nests the sub item under its parent and leaves out the menu that is not in use.
 */
package com.velvora.app.awe.menu.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menus: a user's menu holds the items in use granted to the user's roles, nested by sort number. */
public class MenuServiceTest {
	@Test
	public void userMenuModel() throws Exception {
		String u = id("U"), r = id("R"), m1 = id("M"), m2 = id("M"), m3 = id("M");
		exec("insert into USER_INFO (UserID, UserName, BelongOrg) values (?, 'u', 'ORG1')", u);
		exec("insert into USER_ROLE (UserID, RoleID) values (?, ?)", u, r);
		// m2's sort number is m1 followed by "01", which makes it m1's child. m3 has IsInUse '2',
		// so it must be dropped even though the role is granted it.
		exec("insert into AWE_MENU_INFO (MenuID, MenuName, SortNo, IsInUse) values (?, 'top', ?, '1'), (?, 'sub', ?, '1'), (?, 'off', ?, '2')",
				m1, m1, m2, m1 + "01", m3, m1 + "02");
		for (String m : new String[] { m1, m2, m3 }) exec("insert into AWE_ROLE_MENU (RoleID, MenuID) values (?, ?)", r, m);
		String menu = osf("awe.menu.MenuService.getUserMenuModel", "{\"userId\":\"" + u + "\"}").getJson("body").getString("MenuModel");
		// The substring also fixes the key order parent, menuId, name in the serialised model.
		assertTrue(menu, menu.contains("\"parent\":\"" + m1 + "\",\"menuId\":\"" + m2 + "\",\"name\":\"sub\""));
		assertFalse(menu, menu.contains(m3));
	}
}
