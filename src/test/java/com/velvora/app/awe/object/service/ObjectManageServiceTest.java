/*
 * Seeds a type with one relation row and one attribute row, deletes the type through the service,
 * and checks that none of the three tables still holds it.
 */
package com.velvora.app.awe.object.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Object types: delete removes the type with its relations and attributes. */
public class ObjectManageServiceTest {
	@Test
	public void deleteObjectType() throws Exception {
		String t = id("T");
		exec("insert into OBJECTTYPE_CATALOG (ObjectType, ObjectName) values (?, 'n')", t);
		exec("insert into OBJECTTYPE_RELA (ObjectType, RelationShip) values (?, 'R')", t);
		exec("insert into OBJECT_ATTRIBUTE (ObjectType, AttributeID) values (?, 'A')", t);
		assertEquals("0", code(osf("awe.object.ObjectManageService.delete", "{\"ObjectType\":\"" + t + "\"}")));
		// The three counts are summed in one query, so a single "0" shows that every table is
		// empty for the type.
		assertEquals("0", value("select (select count(*) from OBJECTTYPE_CATALOG where ObjectType=?) + (select count(*) from OBJECTTYPE_RELA where ObjectType=?)"
				+ " + (select count(*) from OBJECT_ATTRIBUTE where ObjectType=?)", t, t, t));
	}
}
