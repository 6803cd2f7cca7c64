/*
 * Drives console services through the shared support helpers: each test seeds rows under a fresh
 * id, calls a service by URL or OSF id, then reads the tables back with SQL. A responseCode of "0"
 * is the success answer checked throughout.
 */
package com.velvora.app.awe;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 009 console actions on the keys and columns the code uses: template column copies (keyed DoNo, ColIndex), rows deleted
 * by one SerialNo or by a classify model's four values, and roles granted through the security audit (USER_ROLE's InputOrg ...). */
public class ConsoleKeysTest {
	@Test
	public void quickCopyAppendsCopyIndex() throws Exception {
		String d = id("DO");
		exec("insert into DATAOBJECT_LIBRARY (DoNo, ColIndex, ColName, ColHeader) values (?, '010', 'A', 'h')", d);
		String body = "{\"body\":{\"DONO\":\"" + d + "\",\"ColIndex\":\"010\"}}";
		// All three calls name ColIndex 010; a copy whose index is taken gets another _copy
		// appended. First call: 010_copy; second, through the ow path: 010_copy_copy; third:
		// 010_copy_copy_copy.
		assertEquals("0", code(post("/DWConfig/dw/lib/quickcopy.serv", body)));
		assertEquals("0", code(post("/DWConfig/ow/lib/quickcopy.serv", body)));
		assertEquals("0", code(post("/DWConfig/dw/lib/quickcopy.serv", body)));
		assertEquals("010:A,010_copy:A,010_copy_copy:A,010_copy_copy_copy:A",
				value("select listagg(ColIndex || ':' || ColName, ',') within group (order by ColIndex) from DATAOBJECT_LIBRARY where DoNo=?", d));
	}

	@Test
	public void deleteBySerialNo() throws Exception {
		// Two rows per table under the same document, so the survivor shows only the named
		// SerialNo was deleted.
		String d = id("D"), v1 = id("V"), v2 = id("V"), m1 = id("M"), m2 = id("M");
		exec("insert into DATAOBJECT_COL_VALIDATE (SerialNo, DoNo, ColName) values (?, ?, 'A'), (?, ?, 'A')", v1, d, v2, d);
		exec("insert into FORMATDOC_NAME_MAP (SerialNo, DocID, DirID, FieldName) values (?, ?, '01', 'F'), (?, ?, '01', 'F')", m1, d, m2, d);
		assertEquals("0", code(osf("awe.formatdoc.FormatDocService.delValidate", "{\"serialNo\":\"" + v1 + "\"}")));
		assertEquals("0", code(osf("awe.formatdoc.FormatDocService.delDocNameMap", "{\"serialNo\":\"" + m1 + "\"}")));
		assertEquals(v2, value("select listagg(SerialNo, ',') from DATAOBJECT_COL_VALIDATE where DoNo=?", d));
		assertEquals(m2, value("select listagg(SerialNo, ',') from FORMATDOC_NAME_MAP where DocID=?", d));
	}

	@Test
	public void deleteClassifyModelRow() throws Exception {
		String m = id("CM");
		// Both rows share ModelNo, GroupNo and Status and differ in ConditionNo, so naming C1
		// removes only item 01.
		exec("insert into CLASSIFY_MODEL (ModelNo, ItemNo, GroupNo, ConditionNo, Status) values (?, '01', 'G1', 'C1', '1'), (?, '02', 'G1', 'C2', '1')", m, m);
		assertEquals("0", code(osf("awe.evaluate.EvaluateManageService.delClassifyModel",
				"{\"modelNo\":\"" + m + "\",\"groupNo\":\"G1\",\"conditionNo\":\"C1\",\"status\":\"1\"}")));
		assertEquals("02", value("select listagg(ItemNo, ',') from CLASSIFY_MODEL where ModelNo=?", m));
	}

	@Test
	public void addRolesGrantsRoles() throws Exception {
		String admin = id("UA"), user = id("UU");
		exec("insert into USER_INFO (UserID, UserName, BelongOrg) values (?, 'admin', '0100'), (?, 'clerk', '0100')", admin, user);
		// merge keeps the role ids valid across reruns.
		exec("merge into AWE_ROLE_INFO (RoleID, RoleName) key (RoleID) values ('T71', 'r1'), ('T72', 'r2')");
		// UserID is the acting user, UsersID the user who receives roles, and RolesID lists roles
		// joined by @.
		String answer = osf("awe.user.UserService.addMuchRoles",
				"{\"UserID\":\"" + admin + "\",\"UsersID\":\"" + user + "\",\"RolesID\":\"T71@T72\",\"Action\":\"Add\"}").toString();
		// Each granted role gets InputOrg 0100, the BelongOrg both users share; the whole answer
		// is the failure message.
		assertEquals(answer, "T71:0100,T72:0100", value("select listagg(RoleID || ':' || InputOrg, ',') within group (order by RoleID) from USER_ROLE where UserID=?", user));
		assertTrue(answer, answer.contains("角色操作成功"));
	}
}
