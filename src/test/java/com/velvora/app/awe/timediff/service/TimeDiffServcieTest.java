/*
 * Inserts one TIMEDIFF_INFO row, deletes it through deleteTimeDiff, and expects code "0" and no
 * row left.
 */
package com.velvora.app.awe.timediff.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Time-difference table: deleteTimeDiff removes the row. */
public class TimeDiffServcieTest {
	@Test
	public void deleteTimeDiff() throws Exception {
		String t = id("T");
		exec("insert into TIMEDIFF_INFO (TimeDiffID, TimeDiffName) values (?, 'n')", t);
		// The request key is timeDiffId, which is spelled differently from the column TimeDiffID.
		assertEquals("0", code(osf("awe.timediff.TimeDiffServcie.deleteTimeDiff", "{\"timeDiffId\":\"" + t + "\"}")));
		assertNull(value("select TimeDiffID from TIMEDIFF_INFO where TimeDiffID=?", t));
	}
}
