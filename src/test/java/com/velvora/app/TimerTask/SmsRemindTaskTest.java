/*
 * Exercises three scheduled jobs against the "Loan" database: each test seeds rows through an ARE
 * connection, runs the job, then reads the resulting rows back on a new connection. The first test
 * drives SmsRemindTask through TimeFactory.CreateDSPC with its own driver row. The second runs
 * only the TimerTaskDSPC programs that TaskFactory builds from sys-config/TaskConfig.xml. The
 * third calls BanKeLoanStatuNotice twice against a local HTTP stub bound to the BK_URL port.
 * PLOAN_SETUP is emptied and refilled by the first test, and the second deactivates every active
 * DSPC driver row, so what these tests leave behind carries into later tests.
 */
package com.velvora.app.TimerTask;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class SmsRemindTaskTest {
	/** The SMS reminder job, run as the DSPC poller runs a JAVA row, queues the silent-user message for users registered 15 days before the batch date who never applied. */
	@Test
	public void queuesSilentUserReminders() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// PLOAN_SETUP is emptied so that the one row inserted next supplies the batch date
			// 2026/12/16; 15 days before it is 2026/12/01, the day SMS-1 and SMS-2 register.
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/16')");
			// Types 040 and 050 are both cleared and only 050 is recreated, with mode
			// SMS-SILENT-15; that text is what the queued rows are looked up by below.
			st.executeUpdate("delete from MESSAGE_CONFIG where MessageType in ('040', '050')");
			st.executeUpdate("insert into MESSAGE_CONFIG (MessageType, MessageModeNo) values ('050', 'SMS-SILENT-15')");
			st.executeUpdate("delete from USER_INFORMATION where ID like 'SMS-%'");
			st.executeUpdate("delete from APPLY_LOAN_INFO where UserID like 'SMS-%'");
			// Reminders queued by earlier runs are removed, or the single-row check at the end
			// would see them.
			st.executeUpdate("delete from MESSAGE_INFO_DSPC where SendMassases = 'SMS-SILENT-15'");
			// SMS-1 registers on the target day and never applies, so it is the one expected
			// reminder; SMS-2 registers the same day but gets an application below; SMS-3
			// registers a day later, 2026/12/02.
			st.executeUpdate("insert into USER_INFORMATION (ID, UserName, CellPhone, CreatedAt, ChannelCode) values "
					+ "('SMS-1', 'silent', '13800000001', '2026-12-01 09:30:00', '0'), ('SMS-2', 'applied', '13800000002', '2026-12-01 10:00:00', '0'), "
					+ "('SMS-3', 'recent', '13800000003', '2026-12-02 10:00:00', '0')");
			// This application row makes SMS-2 an applicant, so it must not be reminded.
			st.executeUpdate("insert into APPLY_LOAN_INFO (SerialNo, UserID) values ('SMS-A', 'SMS-2')");
			st.executeUpdate("delete from TIMERTASKDRIVERDSPC where SerialNo = 'SMS-T'");
			// The driver row SMS-T has a daily interval and status 1; its serial, interval and
			// time are passed to CreateDSPC unchanged.
			st.executeUpdate("insert into TIMERTASKDRIVERDSPC (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, ExcuteTime, Status) values ('SMS-T', 'JAVA', 'D', '1', '2026/12/16 10:00:00', '1')");
		}
		try (Connection conn = new DBConnection().getConn("Loan")) {
			// Arguments: job class name, connection, driver serial, interval type, interval and
			// execute time, matching the row seeded above.
			TimeFactory.CreateDSPC(SmsRemindTask.class.getName(), conn, "SMS-T", "D", "1", "2026/12/16 10:00:00");
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select CustomerName, MobileTelePhone, SucFlag, Attribute4 from MESSAGE_INFO_DSPC where SendMassases = 'SMS-SILENT-15'")) {
			// The result of next() is not checked; if nothing was queued, getString throws and the
			// test errors instead of failing an assertion.
			rs.next();
			assertEquals("silent", rs.getString(1));
			assertEquals("13800000001", rs.getString(2));
			// SucFlag "0" is the unsent state the SMS sender picks up in the next test.
			assertEquals("0", rs.getString(3));
			assertEquals("DSPC", rs.getString(4));
			// Exactly one row: SMS-2 and SMS-3 must not produce reminders.
			assertEquals(false, rs.next());
		}
	}

	/** The scheduler's DSPC poller runs the SMS sender (SendDSPCSMS) over the queue: with the gateway unreachable each due
	 *  message (unsent, or failed before and its retry time past) is marked failed and its attempts counted; one held
	 *  back to a later time is left alone. */
	@Test
	public void countsFailedAttemptsOfDueMessages() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Every active DSPC driver row is switched off so that SDS-T is the only row the
			// poller can run; this change is not undone afterwards.
			st.executeUpdate("update TIMERTASKDRIVERDSPC set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVERDSPC where SerialNo = 'SDS-T'");
			// The Excute column names the class SendDSPCSMS, which the poller is expected to run
			// for this JAVA row.
			st.executeUpdate("insert into TIMERTASKDRIVERDSPC (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, Status) values "
					+ "('SDS-T', 'JAVA', 'D', '1', 'com.velvora.app.TimerTask.SendDSPCSMS', '2026/12/14 10:00:00', '1')");
			st.executeUpdate("delete from MESSAGE_INFO_DSPC where SerialNo like 'SDS-%'");
			// SDS-1 is unsent with no retry time; SDS-2 has failed once (SucFlag 2, Attribute5 1)
			// and its retry time 2026/01/01 has passed; SDS-3 is unsent but held until 2999.
			st.executeUpdate("insert into MESSAGE_INFO_DSPC (SerialNo, MobileTelePhone, SendMassases, SucFlag, Attribute5, ExTime) values "
					+ "('SDS-1', '13800000011', 'repay due', '0', '0', null), ('SDS-2', '13800000012', 'repay due', '2', '1', '2026/01/01 00:00:00'), "
					+ "('SDS-3', '13800000013', 'repay due', '0', '0', '2999/01/01 00:00:00')");
		}
		// Only the TimerTaskDSPC programs are run from the list, so no other configured poller
		// acts on the database during the test.
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof TimerTaskDSPC) program.run();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select SerialNo, SucFlag, Attribute5, SendTime from MESSAGE_INFO_DSPC where SerialNo like 'SDS-%' order by SerialNo")) {
			rs.next();
			// SDS-1 goes from SucFlag 0 to 2 and from 0 attempts to 1, and it gets a SendTime.
			assertEquals("SDS-1 2 1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			assertEquals(true, rs.getString(4) != null);
			rs.next();
			// SDS-2 stays failed and its attempt count goes from 1 to 2.
			assertEquals("SDS-2 2 2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			rs.next();
			// SDS-3 is untouched: flags 0 and 0 and no SendTime.
			assertEquals("SDS-3 0 0", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			assertEquals(null, rs.getString(4));
		}
	}

	/** The status notice job (BanKeLoanStatuNotice) pushes an expired booking's notice 25 to the BK_URL service: a push the
	 *  service answers with no JSON leaves no notice row, so the next run pushes it again and, answered, keeps the row. */
	@Test
	public void failedStatusNoticeIsPushedAgainNextRun() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Both day limits are set to 30 and marked in use.
			st.executeUpdate("delete from CODE_LIBRARY where CodeNo in ('DateLimitBanKeUnUse', 'DateLimitBankeVote')");
			st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, IsInUse) values ('DateLimitBanKeUnUse', '30', '1'), ('DateLimitBankeVote', '30', '1')");
			st.executeUpdate("delete from BANKE_APPOINTMENT_INFO where DspcRelativeSerialNo = 'ABKN-1'");
			st.executeUpdate("delete from LOANSTATUS_CHANGENOTICE where DspcApplyNo = 'ABKN-1'");
			// The booking's InputDate is today's date taken from the database clock, so the
			// booking is dated on whatever day the test runs.
			st.executeUpdate("insert into BANKE_APPOINTMENT_INFO (DspcRelativeSerialNo, Status, InputDate) values ('ABKN-1', '0', to_char(sysdate, 'yyyy/MM/dd'))");
		}
		Properties settings = new Properties();
		// The path is relative, so the test has to run from the project root, where etc/ lives.
		try (InputStream in = new FileInputStream("etc/sendMasage.properties")) { settings.load(in); }
		List<String> pushes = new CopyOnWriteArrayList<String>();
		// Only the port of BK_URL is used; the "/" context below catches every path. A URL without
		// an explicit port gives -1, and InetSocketAddress then throws.
		HttpServer bk = HttpServer.create(new InetSocketAddress(new URL(settings.getProperty("BK_URL")).getPort()), 0);
		bk.createContext("/", ex -> {
			// Only requests whose body names ABKN-1 are counted, so pushes for other bookings in
			// the table do not change the count.
			if (new String(ex.getRequestBody().readAllBytes(), "UTF-8").contains("ABKN-1")) pushes.add("ABKN-1");
			// The size is read after the add: the first ABKN-1 push makes it 1 and gets "busy",
			// which is not JSON; the second makes it 2 and gets "{}".
			byte[] b = (pushes.size() == 1 ? "busy" : "{}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		});
		bk.start();
		try {
			// Two runs, each on its own connection that is closed afterwards; the second run is
			// what should retry the failed push.
			for (int run = 0; run < 2; run++)
				try (Connection conn = new DBConnection().getConn("Loan")) {
					new BanKeLoanStatuNotice().runOP(conn);
				}
		} finally {
			// Stopping in finally frees the port even when the job throws.
			bk.stop(0);
		}
		// Two pushes means the answer without JSON left nothing that stopped the second run from
		// pushing again.
		assertEquals(2, pushes.size());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from LOANSTATUS_CHANGENOTICE where DspcApplyNo = 'ABKN-1' and NoticeType = '25' and SendStatus = 'SUC001'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
