/*
 * Covers the organisation tree model, the organisation form's save (an insert and then an update),
 * its refusal of duplicate keys, and the organisation list page. Every test builds its own ids, so
 * rows left by other runs do not match them.
 */
package com.velvora.app.awe.org.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;

import org.junit.Test;

import com.velvora.are.jbo.BizObject;

/** Organisations: the tree hangs each organisation under the one whose sort number prefixes its own; the list page shows
 *  the organisation and those under it. */
public class OrgServiceTest {
	@Test
	public void orgTree() throws Exception {
		String o = id("O"), s = id("9");
		// The branch's sort number is s followed by "01", so it should hang under the head. OrgID
		// and SortNo are different values, which shows which of them each tree field carries.
		exec("insert into ORG_INFO (OrgID, OrgName, SortNo) values (?, 'head', ?), (?, 'branch', ?)", o, s, o + "B", s + "01");
		String tree = osf("awe.org.OrgService.getOrgTreeModel", "{}").getJson("freeBody").getString("OrgTreeModel");
		// In the tree, id and parent are sort numbers, while value holds the OrgID.
		assertTrue(tree, tree.contains("{\"id\":\"" + s + "01\",\"parent\":\"" + s + "\",\"name\":\"branch\",\"value\":\"" + o + "B\""));
	}

	@Test
	public void orgFormCreatesThenChangesOrg() throws Exception {
		String o = id("O");
		String row = "{\"body\":{\"OrgID\":\"" + o + "\",\"SortNo\":\"" + o + "\",\"OrgLevel\":\"0\",\"OrgName\":\"%s\"}}";
		assertEquals("0", code(post("/ow/OrgInfo/save.serv", String.format(row, "first"))));
		// With CurOrgID set, the same save updates the row inserted just above instead of
		// inserting a second one.
		assertEquals("0", code(post("/ow/OrgInfo/save.serv?CurOrgID=" + o, String.format(row, "second")))); // the form opened on it (OrgInfo.view)
		assertEquals("second", value("select OrgName from ORG_INFO where OrgID=?", o));
		// A new OrgID that reuses o's SortNo must not be accepted; only a code other than "0" is
		// checked.
		String other = "{\"body\":{\"OrgID\":\"" + id("O") + "\",\"SortNo\":\"" + o + "\",\"OrgLevel\":\"0\"}}";
		org.junit.Assert.assertNotEquals("0", code(post("/ow/OrgInfo/save.serv", other)));
	}

	/** A form opened as new (OrgInfo.view without CurOrgID) saves an insert: an OrgID that exists is refused, its row kept. */
	@Test
	public void newOrgFormWithAnExistingOrgIdIsRefused() throws Exception {
		String o = id("O");
		exec("insert into ORG_INFO (OrgID, OrgName, SortNo, OrgLevel) values (?, 'kept', ?, '0')", o, o);
		// The SortNo is fresh here, so the refusal can come only from the existing OrgID.
		String answer = post("/ow/OrgInfo/save.serv", "{\"body\":{\"OrgID\":\"" + o + "\",\"SortNo\":\"" + id("9") + "\",\"OrgLevel\":\"0\",\"OrgName\":\"new\"}}").toString();
		assertTrue(answer, answer.contains("该机构号已存在"));
		assertEquals("kept", value("select OrgName from ORG_INFO where OrgID=?", o));
	}

	@Test
	public void orgListShowsTheOrgAndThoseUnderIt() throws Exception {
		String o = id("O"), s = id("9");
		// The third organisation's sort number is s without its first character, so it is shorter
		// than s and cannot start with it. That row must be left out of the list.
		exec("insert into ORG_INFO (OrgID, OrgName, SortNo) values (?, 'head', ?), (?, 'branch', ?), (?, 'other', ?)", o, s, o + "B", s + "01", o + "C", s.substring(1));
		List<?> rows = (List<?>) mvc().perform(get("/AppConfig/OrgUserManage/OrgList.view").param("OrgID", o)).andReturn().getModelAndView().getModel().get("rows");
		// The ids are sorted before comparing, so the page's row order does not matter.
		assertEquals("[" + o + ", " + o + "B]", rows.stream().map(r -> ((BizObject) r).getString("OrgID")).sorted().collect(java.util.stream.Collectors.toList()).toString());
	}
}
