package com.velvora.app.awe.user.web.controller;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.velvora.are.jbo.BizObject;

/** Users: the list page shows the organisation's sort number and the users of the organisation and those under it; the admin buttons show only to roles 099/299. */
public class UserManageControllerTest {
	private Map<String, Object> page(String role) throws Exception {
		String u = id("U"), o = id("O");
		exec("insert into ORG_INFO (OrgID, OrgName, SortNo) values (?, 'org', ?)", o, o + "S");
		exec("insert into USER_INFO (UserID, UserName, BelongOrg) values (?, 'name', ?)", u, o);
		exec("insert into USER_ROLE (UserID, RoleID) values (?, ?)", u, role);
		exec("insert into ORG_INFO (OrgID, OrgName, SortNo) values (?, 'branch', ?)", o + "B", o + "S01");
		exec("insert into USER_INFO (UserID, UserName, BelongOrg) values (?, 'branch user', ?)", u + "B", o + "B");
		return mvc().perform(get("/AppConfig/OrgUserManage/userlist.view").param("UserID", u).param("OrgID", o)).andReturn().getModelAndView().getModel();
	}

	@Test
	public void adminSeesAllButtons() throws Exception {
		Map<String, Object> model = page("099");
		assertEquals(9, ((List<?>) model.get("buttonModels")).size());
		List<?> rows = (List<?>) model.get("rows"); // the org's users and those of the orgs under it (listParams SORTNO), not only the URL's UserID
		assertEquals("[branch user, name]", rows.stream().map(r -> ((BizObject) r).getString("UserName")).sorted().collect(java.util.stream.Collectors.toList()).toString());
		assertEquals(true, model.get("listParams").toString().contains("S%"));
	}

	@Test
	public void otherUserSeesReadButtons() throws Exception {
		assertEquals(2, ((List<?>) page("800").get("buttonModels")).size());
	}
}
