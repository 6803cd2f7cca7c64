/*
 * Adds a MsgType code item and checks that its name appears in the message-type tree, then adds a
 * message under that type and deletes it by its two upper-case keys.
 */
package com.velvora.app.awe.dictmsg.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Error dictionary: the message-type tree comes from code MsgType; delete removes one message. */
public class DictMsgManageServiceTest {
	@Test
	public void treeAndDelete() throws Exception {
		String item = id("MT"), no = id("N");
		// IsInUse 1 and an ItemName of "name" plus the id let the tree check find this item alone.
		exec("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, SortNo, IsInUse) values ('MsgType', ?, ?, ?, '1')", item, "name" + item, item);
		// The tree model is read back as plain text from body.
		String tree = osf("awe.dictmsg.DictMsgManageService.getmsgtree", "{}").getJson("body").getString("MsgTreeModel");
		assertTrue(tree, tree.contains("name" + item));
		exec("insert into AWE_DICT_ERRMSG (MsgType, MsgNo, MsgText) values (?, ?, 't')", item, no);
		assertEquals("0", code(osf("awe.dictmsg.DictMsgManageService.delete", "{\"MSGTYPE\":\"" + item + "\",\"MSGNO\":\"" + no + "\"}")));
		assertNull(value("select MsgNo from AWE_DICT_ERRMSG where MsgNo=?", no));
	}
}
