/*
 * Inserts a class with one method, deletes the class through OSF, and checks that both tables are
 * left with no rows for it.
 */
package com.velvora.app.awe.classmethod.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Class registry: delete removes the class and its methods. */
public class ClassManageServiceTest {
	@Test
	public void deleteClassWithMethods() throws Exception {
		String c = id("com.x.C");
		exec("insert into CLASS_CATALOG (ClassName) values (?)", c);
		exec("insert into CLASS_METHOD (ClassName, MethodName) values (?, 'm1')", c);
		assertEquals("0", code(osf("awe.classmethod.ClassManageService.delete", "{\"ClassName\":\"" + c + "\"}")));
		// count(*) comes back through value() as text, hence "0".
		assertEquals("0", value("select count(*) from CLASS_CATALOG where ClassName=?", c));
		assertEquals("0", value("select count(*) from CLASS_METHOD where ClassName=?", c));
	}
}
