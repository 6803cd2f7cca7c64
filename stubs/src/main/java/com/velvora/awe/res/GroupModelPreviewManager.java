/* Stand-in for the platform's group-page preview (com.velvora.awe.res.GroupModelPreviewManager): the group page's HTML as the user would see it. */
package com.velvora.awe.res;

import com.velvora.context.ASUser;

public class GroupModelPreviewManager extends GroupModelManager {
	public GroupModelPreviewManager(String groupId, ASUser user) {
		super(groupId, user);
	}
}
