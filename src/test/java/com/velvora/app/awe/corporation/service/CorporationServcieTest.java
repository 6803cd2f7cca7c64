/*
 * Inserts one legal entity row, deletes it through OSF, and checks that no row remains.
 */
package com.velvora.app.awe.corporation.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Legal entities: deleteCorp removes the row. */
public class CorporationServcieTest {
	@Test
	public void deleteCorp() throws Exception {
		String c = id("C");
		exec("insert into CORPORATION_INFO (CorpOrgID, CorpName) values (?, 'n')", c);
		// The body key is spelled corporgId, in that casing.
		assertEquals("0", code(osf("awe.corporation.CorporationServcie.deleteCorp", "{\"corporgId\":\"" + c + "\"}")));
		assertNull(value("select CorpOrgID from CORPORATION_INFO where CorpOrgID=?", c));
	}
}
