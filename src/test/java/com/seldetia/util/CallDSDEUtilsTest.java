/*
 * Tests the decision-engine client's doPost in two modes. The synchronous test runs a local HTTP
 * server on the port from DSDE_URL, records each request's path, DSF-userId header and APPLY_ID,
 * and answers with a fixed success. The message test seeds a reason-020 form and checks for a
 * queue row instead of an engine call.
 */
package com.seldetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import com.seldetia.api.dto.DecisionResult;
import com.sun.net.httpserver.HttpServer;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.ei.EnvTools;

/** The decision-engine client: the engine is reached at DSDE_URL (this machine); reason-020 forms are queued instead. */
public class CallDSDEUtilsTest {

	static String one(String query) throws Exception {
		// Opens its own connection with the DataSource url and returns the first column of the
		// first row, or null when the query finds nothing.
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "");
				ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static JSONObject request(String applyId, String type) {
		return new JSONObject().put("APPLY_ID", applyId).put("ENGINE_NODE", "N01").put("INVOKE_TYPE", type).put("SYSTEM_ID", "DSPM");
	}

	@Test
	public void synchronousCallIsAnsweredByTheEngine() throws Exception {
		URL dsde = new URL(EnvTools.getProperty("DSDE_URL"));
		List<String> seen = new ArrayList<>();
		HttpServer engine = HttpServer.create(new InetSocketAddress("localhost", dsde.getPort()), 0);
		engine.createContext("/", x -> {
			JSONObject in = new JSONObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			seen.add(x.getRequestURI().getPath() + " " + x.getRequestHeaders().getFirst("DSF-userId") + " " + in.getString("APPLY_ID"));
			// DECISION_ID is "D-" plus the request's TRADE_ID, so it is longer than 2 only when
			// the client sends a non-empty TRADE_ID.
			byte[] out = new JSONObject().put("RETCODE", "SUC000").put("DECISION_ID", "D-" + in.getString("TRADE_ID")).toString().getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		engine.start();
		try {
			DecisionResult r = CallDSDEUtils.doPost(request("APSYN1", "SYN"));
			assertEquals("SUC000", r.getRETCODE());
			// The engine reply holds no APPLY_ID, so this value comes from the request.
			assertEquals("APSYN1", r.getAPPLY_ID());
			assertTrue(r.getDECISION_ID().length() > 2);
			// The client posts to DSDE_URL's path plus api/applyRunEngine.do, so that path must
			// end in a slash; the client must also send SYSTEM_ID DSPM in the DSF-userId header.
			assertEquals(dsde.getPath() + "api/applyRunEngine.do DSPM APSYN1", seen.get(0));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			engine.stop(0);
		}
	}

	@Test
	public void messageCallForAReason020FormIsQueuedNotSent() throws Exception {
		String form = "AW" + System.nanoTime();
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "")) {
			c.createStatement().execute("insert into AHEADWILL_INFO (SerialNo, AuthorReason, RelativeLoanSerialNo) values ('" + form + "', '020', 'R" + form + "')");
		}
		// No server runs in this test, so SUC000 comes back without an engine call, and the queue
		// row links the form to its RelativeLoanSerialNo.
		assertEquals("SUC000", CallDSDEUtils.doPost(request(form, "MSG")).getRETCODE());
		assertEquals("R" + form, one("select RelativeSerialNo from FICOFIAL_MSG_INFO where ApplySerialNo = '" + form + "'"));
	}
}
