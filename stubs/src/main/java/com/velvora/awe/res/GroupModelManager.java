/*
 * Stand-in for the platform's group-page model (com.velvora.awe.res.GroupModelManager): a group page (AWE_GROUP_CATALOG)
 * and its items (AWE_GROUP_ITEM, in use, by SortNo) as the HTML of a tab strip of links.
 */
package com.velvora.awe.res;

import java.util.List;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.context.ASUser;

public class GroupModelManager {
	protected final String groupId;
	protected final ASUser user;

	public GroupModelManager(String groupId, ASUser user) {
		this.groupId = groupId;
		this.user = user;
	}

	protected List<BizObject> items() throws Exception {
		return JBOFactory.createBizObjectQuery("jbo.awe.AWE_GROUP_ITEM", "GroupID=:GroupID and (IsInUse is null or IsInUse<>'2') order by SortNo")
				.setParameter("GroupID", groupId).getResultList(false);
	}

	public String getHtmlText() throws Exception {
		BizObject group = JBOFactory.createBizObjectQuery("jbo.awe.AWE_GROUP_CATALOG", "GroupID=:GroupID").setParameter("GroupID", groupId).getSingleResult(false);
		if (group == null) throw new Exception("group page not found: " + groupId);
		StringBuilder html = new StringBuilder("<div class=\"group\" id=\"").append(escape(groupId)).append("\"><h3>")
				.append(escape(group.getString("GroupName"))).append("</h3><ul>");
		for (BizObject item : items())
			html.append("<li><a href=\"").append(escape(item.getString("URL"))).append("\">").append(escape(item.getString("ItemName"))).append("</a></li>");
		return html.append("</ul></div>").toString();
	}

	protected static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
