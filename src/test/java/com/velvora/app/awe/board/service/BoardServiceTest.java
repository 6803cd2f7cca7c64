/*
 * board() creates a user with exactly one role and a board row; delete() posts deleteBoard with
 * that user as sysHead userId. Role 099 succeeds, while role 800 gets 403 and the row stays. The
 * third test saves through the BoardInfo form, first inserting, then updating.
 */
package com.velvora.app.awe.board.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Notice board: deleteBoard through the OSF entry; only a data administrator (role 000/099) may delete. */
public class BoardServiceTest {
	/**
	 * Gives the user a single role, so the role alone decides whether delete is allowed.
	 */
	private String board(String userId, String role) throws Exception {
		exec("insert into USER_INFO (UserID, UserName, BelongOrg) values (?, 'u', 'ORG1')", userId);
		exec("insert into USER_ROLE (UserID, RoleID) values (?, ?)", userId, role);
		String b = id("B");
		exec("insert into BOARD_LIST (BoardNo, BoardTitle) values (?, 'notice')", b);
		return b;
	}

	private String delete(String userId, String b) throws Exception {
		// The acting user travels in sysHead and the board key in body.
		return code(post("/osf/awe.board.BoardService.deleteBoard.serv", "{\"sysHead\":{\"userId\":\"" + userId + "\"},\"body\":{\"BoardNo\":\"" + b + "\"}}"));
	}

	@Test
	public void adminDeletesBoard() throws Exception {
		String u = id("U"), b = board(u, "099");
		assertEquals("0", delete(u, b));
		assertNull(value("select BoardNo from BOARD_LIST where BoardNo=?", b));
	}

	@Test
	public void otherUserIsRefused() throws Exception {
		String u = id("U"), b = board(u, "800");
		// Refusal answers 403 and leaves the row in place.
		assertEquals("403", delete(u, b));
		assertEquals(b, value("select BoardNo from BOARD_LIST where BoardNo=?", b));
	}

	@Test
	public void boardFormCreatesThenChangesBoard() throws Exception {
		String b = id("B");
		// No BoardNo query parameter: the save inserts a new row and fills DocNo, which was not
		// posted.
		assertEquals("0", code(post("/ow/BoardInfo/save.serv", "{\"body\":{\"BoardNo\":\"" + b + "\",\"BoardTitle\":\"first\"}}")));
		org.junit.Assert.assertNotNull(value("select DocNo from BOARD_LIST where BoardNo=?", b));
		// With BoardNo in the query string the save changes the existing row, so its title becomes
		// second.
		assertEquals("0", code(post("/ow/BoardInfo/save.serv?BoardNo=" + b, "{\"body\":{\"BoardNo\":\"" + b + "\",\"BoardTitle\":\"second\"}}")));
		assertEquals("second", value("select BoardTitle from BOARD_LIST where BoardNo=?", b));
	}
}
