/*
 * Checks, on the "als" database, how cached configuration is reloaded after a restart. The test
 * seeds two reloadCache marks for this host's address, one keyed by SerialNo and one by
 * RelativeNo, along with a Quartz fired-trigger row in state EXECUTING and a currency code. It
 * then calls PAruleReloadCacheConfig through RunBizletServlet twice: while the trigger row exists
 * it answers "false" and the marks stay, and once the row is gone it answers "true" and both marks
 * are deleted. ReloadCache must then load the new currency and leave one mark for this host.
 */
package com.velvora.app.accounting.sysconfig;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/**
 * After a restart this host's reload marks (SYSTEM_LOG 'reloadCache') are still there, so neither listener's timer
 * reloads: PAruleReloadCacheConfig clears them while no Quartz trigger fires, then SystemListener's timer task reloads.
 */
public class CacheReloadAfterRestartTest {
	/**
	 * Runs the statements in order on one connection, which is closed afterward.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no row.
	 */
	private static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Calls the bizlet by class name, as a page would, and returns the response body.
	 */
	private static String clearMarks() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.app.Financial.PAruleReloadCacheConfig");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RunBizletServlet().service(request, response);
		return response.getContentAsString();
	}

	@Test
	public void marksClearedWhileNoTriggerFiresThenTheTimerReloads() throws Exception {
		// This host's address, the key its reload marks are stored under.
		String host = InetAddress.getLocalHost().getHostAddress();
		sql("delete from SYSTEM_LOG where EventType = 'reloadCache'",
				"insert into SYSTEM_LOG (SerialNo, EventType, OccurTime) values ('" + host + "', 'reloadCache', 'before restart')",
				"insert into SYSTEM_LOG (SerialNo, EventType, OccurTime, RelativeNo) values ('RC-T1', 'reloadCache', 'before restart', '" + host + "')",
				"delete from CORE_QRTZ_FIRED_TRIGGERS where ENTRY_ID = 'RC-T1'",
				"insert into CORE_QRTZ_FIRED_TRIGGERS (SCHED_NAME, ENTRY_ID, TRIGGER_NAME, TRIGGER_GROUP, INSTANCE_NAME, FIRED_TIME, PRIORITY, STATE)"
						+ " values ('DSPMScheduler', 'RC-T1', 'T', 'G', 'I', 0, 5, 'EXECUTING')",
				"merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, BankNo, IsInUse) key (CodeNo, ItemNo) values ('Currency', 'RCT', 'test currency', 'R01', '1')");

		assertEquals("false", clearMarks()); // a trigger is firing: the marks stay
		assertEquals("2", one("select count(*) from SYSTEM_LOG where EventType = 'reloadCache'"));

		sql("delete from CORE_QRTZ_FIRED_TRIGGERS where ENTRY_ID = 'RC-T1'");
		assertEquals("true", clearMarks());
		// Both marks are gone, the one keyed by RelativeNo as well.
		assertEquals("0", one("select count(*) from SYSTEM_LOG where EventType = 'reloadCache'"));

		new ReloadCache().run();
		assertEquals("R01", CurrencyConfig.getBankCurrency("RCT"));
		// The reload leaves exactly one new mark under this host.
		assertEquals(1, Integer.parseInt(one("select count(*) from SYSTEM_LOG where EventType = 'reloadCache' and SerialNo = '" + host + "'")));
	}
}
