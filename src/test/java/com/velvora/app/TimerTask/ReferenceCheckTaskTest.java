/*
 * Runs three loan-origination timer jobs against seeded Loan rows and checks their effects. The
 * reference check is driven through TimeFactory.CreateDSPC, with a local HTTP server on DSPCPATH's
 * port that records each request and answers with a success code. The score job is picked out of
 * the TimerTask group built from TaskConfig.xml. The expiry job's runOP is called twice, each time
 * on a fresh connection, and the changes are counted once.
 */
package com.velvora.app.TimerTask;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class ReferenceCheckTaskTest {
	/** The origination timer, run as the DSPC poller runs its row, asks the front system (DSPC.properties DSPCPATH) to run its reference checks and is rescheduled. */
	@Test
	public void triggersFrontSystemReferenceCheck() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from TIMERTASKDRIVERDSPC where SerialNo = 'RCT-T'");
			st.executeUpdate("insert into TIMERTASKDRIVERDSPC (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, ExcuteTime, Status) values ('RCT-T', 'JAVA', 'D', '1', '2026/12/14 06:00:00', '1')");
		}
		// A thread-safe list, because the handler runs on the server's threads while the test
		// reads the list afterwards.
		List<String> calls = new CopyOnWriteArrayList<String>();
		// Binds only the port of DSPCPATH, on every local address; the root context handles every
		// path.
		HttpServer dspc = HttpServer.create(new InetSocketAddress(new URL(DSPCTools.getProperty("DSPCPATH")).getPort()), 0);
		dspc.createContext("/", ex -> {
			calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
			// Every request gets the same JSON reply with RetCode SUC001.
			byte[] b = "{\"RetCode\":\"SUC001\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		});
		dspc.start();
		// CreateDSPC gets its own connection, closed here. The server is stopped in finally even
		// when the job throws.
		try (Connection conn = new DBConnection().getConn("Loan")) {
			TimeFactory.CreateDSPC(ReferenceCheckTask.class.getName(), conn, "RCT-T", "D", "1", "2026/12/14 06:00:00");
		} finally {
			dspc.stop(0);
		}
		assertEquals(1, calls.size());
		// Expects ReferenceCheck appended directly to DSPCPATH's path, with no separator added.
		assertEquals("POST " + new URL(DSPCTools.getProperty("DSPCPATH")).getPath() + "ReferenceCheck", calls.get(0));
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select ExcuteTime from TIMERTASKDRIVERDSPC where SerialNo = 'RCT-T'")) {
			rs.next();
			// Daily interval 1 moves the run time exactly one day on.
			assertEquals("2026/12/15 06:00:00", rs.getString(1));
		}
	}

	/** The score timer (ScoreTimerTask), run by the scheduler's timer group, submits the scored applications of the lot:
	 *  one passed by the score and its three checks goes to the face-to-face signing (Flag 05), one failed is refused (Flag 09). */
	@Test
	public void scoreTimerSubmitsScoredApplications() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from AHEADWILL_INFO where SerialNo like 'STT-%'");
			// Both start at Flag 04 in lot 02. STT-1 passed its pre-score with check results P, R
			// and P; STT-2 failed it and has no check results.
			st.executeUpdate("insert into AHEADWILL_INFO (SerialNo, CertID, Flag, ChargeLotFlag, PreScoreIsOK, AntiFraud_005, ReceiveInput_006, RelevanceThree_007) values "
					+ "('STT-1', '110101199001011234', '04', '02', 'true', 'P', 'R', 'P'), ('STT-2', '110101199001015678', '04', '02', 'false', null, null, null)");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof ScoreTimerTask) program.run();

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select SerialNo, Flag, FaceToSignFlag, CancelTime from AHEADWILL_INFO where SerialNo like 'STT-%' order by SerialNo");
			rs.next();
			assertEquals("05", rs.getString(2));
			assertEquals("00", rs.getString(3));
			rs.next();
			assertEquals("09", rs.getString(2));
			// The refused application must have a CancelTime set.
			assertEquals(false, rs.getString(4) == null);
		}
	}

	/** The expiry timer (CycleFaceFailureTask), run twice, voids a filing-stage application (Flag 00) whose credit report
	 *  is out of date once: Flag 07 and one rule decision. */
	@Test
	public void expiryTimerVoidsFilingStageApplicationOnce() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from AHEADWILL_INFO where SerialNo = 'CFF-1'");
			st.executeUpdate("delete from RULEDECISION where ApplySerialNo = 'CFF-1'");
			// Flag 00, with a report creation time long before the current date, so the report
			// counts as out of date.
			st.executeUpdate("insert into AHEADWILL_INFO (SerialNo, Flag, AuthorReason, ReportCreateTime) values ('CFF-1', '00', '010', '2020/01/01 10:00:00')");
		}
		// The second run must neither change Flag again nor add a second RULEDECISION row, which
		// the count of 1 confirms.
		for (int run = 0; run < 2; run++)
			try (Connection conn = new DBConnection().getConn("Loan")) {
				new CycleFaceFailureTask().runOP(conn);
			}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select Flag, (select count(*) from RULEDECISION where ApplySerialNo = 'CFF-1') from AHEADWILL_INFO where SerialNo = 'CFF-1'")) {
			rs.next();
			assertEquals("07 1", rs.getString(1) + " " + rs.getInt(2));
		}
	}
}
