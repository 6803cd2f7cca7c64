/*
 * Stand-in for the platform's main menu (com.velvora.awe.ui.widget.ASMenu): the menu items (AWE_MENU_INFO, in use)
 * granted to any role of the user (AWE_ROLE_MENU, USER_ROLE), by SortNo; an item hangs under the item whose sort number
 * is the longest prefix of its own.
 */
package com.velvora.awe.ui.widget;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.json.Json;
import com.velvora.context.ASUser;

public class ASMenu {
	public static Json getJSONMenu(ASUser user) throws JBOException {
		Json menu = Json.createArray();
		java.util.List<String> sortNos = new java.util.ArrayList<String>();
		for (BizObject bo : JBOFactory.createBizObjectQuery("jbo.awe.AWE_MENU_INFO",
				"IsInUse='1' and MenuID in (select RM.MenuID from jbo.awe.AWE_ROLE_MENU RM, jbo.awe.USER_ROLE UR where RM.RoleID=UR.RoleID and UR.UserID=:UserID) order by SortNo")
				.setParameter("UserID", user.getUserID()).getResultList(false)) {
			String sortNo = bo.getString("SortNo"), parent = "root";
			for (String s : sortNos) if (sortNo.startsWith(s) && !sortNo.equals(s) && (parent.equals("root") || s.length() > parent.length())) parent = s;
			sortNos.add(sortNo);
			menu.putElement(Json.createObject().putElement("id", sortNo).putElement("parent", parent).putElement("menuId", bo.getString("MenuID"))
					.putElement("name", bo.getString("MenuName")).putElement("url", bo.getString("URL")));
		}
		return menu;
	}
}
