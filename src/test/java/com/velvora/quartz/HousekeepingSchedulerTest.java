/*
 * Starts the Quartz scheduler from etc/quartz.properties with the housekeeping jobs and runs each
 * job on demand against seeded rows in the als database. A job listener registered before start
 * pushes each job's outcome into a per-job queue, so run can trigger a job and block until that
 * job reports back. Each test seeds rows with sql, fires one job and reads single values back with
 * one. The scheduler is shared by all tests and shut down once after the class.
 */
package com.velvora.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.EverythingMatcher;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** The housekeeping jobs as the web start schedules them: etc/quartz.properties, jobs from etc/quartz_jobs.xml. */
public class HousekeepingSchedulerTest {
	/**
	 * Shared by every test: started in the class setup and shut down in the class teardown.
	 */
	private static Scheduler scheduler;
	/**
	 * Outcome queues keyed by job name, holding the string done for a clean end or else the
	 * JobExecutionException. A concurrent map, because the listener runs on scheduler worker
	 * threads while tests read from the test thread.
	 */
	private static final Map<String, BlockingQueue<Object>> DONE = new ConcurrentHashMap<>();

	@BeforeClass
	public static void start() throws Exception {
		scheduler = new StdSchedulerFactory("etc/quartz.properties").getScheduler();
		// The listener is added before start so no run is missed, and EverythingMatcher.allJobs
		// lets it see every job, not only the housekeeping group.
		scheduler.getListenerManager().addJobListener(new JobListener() {
			public String getName() {
				return "HousekeepingSchedulerTest";
			}

			public void jobToBeExecuted(JobExecutionContext context) {
			}

			public void jobExecutionVetoed(JobExecutionContext context) {
			}

			// Quartz passes a null exception when the job ends normally, which is turned into the
			// string done.
			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				done(context.getJobDetail().getKey().getName()).add(e == null ? "done" : e);
			}
		}, EverythingMatcher.allJobs());
		scheduler.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// true makes shutdown wait for running jobs to finish.
		scheduler.shutdown(true);
	}

	private static BlockingQueue<Object> done(String job) {
		// computeIfAbsent hands listener and test the same queue, whichever of them touches the
		// job first.
		return DONE.computeIfAbsent(job, k -> new LinkedBlockingQueue<Object>());
	}

	/** fires the job now and waits for its end: "done", or what it threw */
	private static Object run(String job) throws Exception {
		// Clearing first drops outcomes of earlier runs, so the poll waits for the result of this
		// trigger.
		done(job).clear();
		scheduler.triggerJob(new JobKey(job, "housekeeping"));
		// Null after 60 seconds without an outcome; fire then reports it as not equal to done.
		return done(job).poll(60, TimeUnit.SECONDS);
	}

	private static void fire(String job) throws Exception {
		assertEquals("done", run(job));
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The statements run in the given order on one statement, so a delete can precede the
			// insert that depends on it.
			for (String s : statements) st.executeUpdate(s);
		}
	}

	static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			// Counts also come back as strings, such as 0 or 1.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void schedulerRunsTheDownloadFileCleanup() throws Exception {
		// The file is placed under target/DWDownload, the tree the cleanup job is expected to
		// empty.
		File dir = new File("target/DWDownload/HousekeepingSchedulerTest");
		dir.mkdirs();
		File file = new File(dir, "export.xls");
		FileWriter w = new FileWriter(file);
		w.write("x");
		w.close();

		// A different job's key is checked to show that the definitions from quartz_jobs.xml were
		// loaded.
		assertTrue(scheduler.checkExists(new JobKey("BAAccountTypeJob", "housekeeping")));
		fire("AmarClearDownloadFile");
		assertFalse(file.exists());
		// Only the file goes; the directory itself is kept.
		assertTrue(dir.exists());
	}

	/** a suspended task whose appointment time has passed is reactivated; one still to come stays suspended */
	@Test
	public void absolvePadlockReactivatesDueTasks() throws Exception {
		// Both applications start at status 3700 with open phase-0080 tasks whose UntreadFlag is
		// 0; the two putups differ only in OpenDate.
		sql("merge into BUSINESS_APPLY (SerialNo, Status) key (SerialNo) values ('AP-BA1', '3700'), ('AP-BA2', '3700')",
				"merge into FLOW_TASK (SerialNo, ObjectNo, PhaseNo, UntreadFlag, EndTime) key (SerialNo) values ('AP-FT1', 'AP-BA1', '0080', '0', null), ('AP-FT2', 'AP-BA2', '0080', '0', null)",
				"delete from PUTUP_RECORD where SerialNo in ('AP-PR1', 'AP-PR2')");
		// the putups as their one writer makes them (no EffStatus: the schema's default)
		for (String[] r : new String[][] { { "AP-PR1", "AP-FT1", "2026/01/01" }, { "AP-PR2", "AP-FT2", "2999/01/01" } }) {
			// The past OpenDate makes AP-PR1 due, while the far-future one keeps AP-PR2 waiting.
			MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
			String[] nv = { "ClassName", "com.velvora.app.Financial.InsertPutupRecord", "SerialNo", r[0], "FKSerialNo", r[1], "OpenDate", r[2], "OpenTime", "09", "OpenMinute", "30" };
			// The array holds parameter name and value pairs, read two at a time.
			for (int i = 0; i < nv.length; i += 2) request.addParameter(nv[i], nv[i + 1]);
			MockHttpServletResponse response = new MockHttpServletResponse();
			new RunBizletServlet().service(request, response);
			// The bizlet answers true when the record is stored.
			assertEquals("true", response.getContentAsString());
		}
		fire("AbsolvePadlockUnit");
		// For the due putup, the application goes to 3800, the task's UntreadFlag to 1, and the
		// putup's EffStatus to 2 with System as updater. The waiting one keeps 3700, 0 and
		// EffStatus 1.
		assertEquals("3800", one("select Status from BUSINESS_APPLY where SerialNo = 'AP-BA1'"));
		assertEquals("1", one("select UntreadFlag from FLOW_TASK where SerialNo = 'AP-FT1'"));
		assertEquals("2", one("select EffStatus from PUTUP_RECORD where SerialNo = 'AP-PR1'"));
		assertEquals("System", one("select UpdateUserID from PUTUP_RECORD where SerialNo = 'AP-PR1'"));
		assertEquals("3700", one("select Status from BUSINESS_APPLY where SerialNo = 'AP-BA2'"));
		assertEquals("0", one("select UntreadFlag from FLOW_TASK where SerialNo = 'AP-FT2'"));
		assertEquals("1", one("select EffStatus from PUTUP_RECORD where SerialNo = 'AP-PR2'"));
	}

	/** a queued mail goes out and its row is marked sent */
	@Test
	public void emailSendJobSendsTheQueuedMails() throws Exception {
		sql("merge into EMAIL_SEND_INFO (SerialNo, Receiver, CC, Theme, Content, Status, DealTime) key (SerialNo)"
				+ " values ('ES-1', 'es-user@corp.example', '', 'ES theme', 'ES content', '0', null)");
		// The sink listens on the configured mail port for the length of the try block and keeps
		// each message it receives in messages.
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			// fire returns only after the job reports done, so the sink has received whatever the
			// run sent.
			fire("EmailSendJob");
			assertTrue(smtp.messages.stream().anyMatch(m -> m.contains("es-user@corp.example")));
		}
		// Status goes from 0 to 1 and DealTime is filled once the mail is sent.
		assertEquals("1", one("select Status from EMAIL_SEND_INFO where SerialNo = 'ES-1'"));
		assertTrue(one("select DealTime from EMAIL_SEND_INFO where SerialNo = 'ES-1'") != null);
	}

	/**
	 * 1000200: new customer ('010') unless another customer record with the same ID number has an application with a
	 * loan ('020'); 1000100: an application made again is an old customer; one not made again ('N') is matched by pledged
	 * house and ID number against applications with a put-out loan; one of unknown kind is left for a later run.
	 */
	@Test
	public void accountTypeJobMarksNewAndReturningCustomers() throws Exception {
		// AT-C2 and AT-C2B share ID AT-ID2, while AT-C1 alone has AT-ID1. AT-BA2B has a put-out
		// record with State 1, an ACCT_LOAN row and pledged house AT-H1, the house AT-BA5 also
		// pledges.
		sql("merge into IND_INFO (CustomerID, CertID) key (CustomerID) values ('AT-C1', 'AT-ID1'), ('AT-C2', 'AT-ID2'), ('AT-C2B', 'AT-ID2')",
				"merge into BUSINESS_APPLY (SerialNo, CustomerID, BusinessType, Is_Apply_Again, Prejudicationstate, AccountType) key (SerialNo) values"
						+ " ('AT-BA1', 'AT-C1', '1000200010', null, '1000', null), ('AT-BA2', 'AT-C2', '1000200010', null, '1000', null),"
						+ " ('AT-BA2B', 'AT-C2B', '1000200010', null, '0000', 'x'), ('AT-BA3', 'AT-C1', '1000100010', 'Y', '1000', null),"
						+ " ('AT-BA4', 'AT-C1', '1000100010', null, '1000', null), ('AT-BA5', 'AT-C2', '1000100010', 'N', '1000', null),"
						+ " ('AT-BA6', 'AT-C1', '1000100010', 'N', '1000', null)",
				"merge into GUARANTY_INFO (GuarantyID, ObjectNo, GuarantyHouseNo) key (GuarantyID) values ('AT-G5', 'AT-BA5', 'AT-H1'), ('AT-G2B', 'AT-BA2B', 'AT-H1')",
				"delete from REC_PUTOUTRES_SYN where Anshuo_Loan_Accept_Id = 'AT-BA2B'",
				"insert into REC_PUTOUTRES_SYN (Anshuo_Loan_Accept_Id, State) values ('AT-BA2B', '1')",
				"merge into ACCT_LOAN (SerialNo, BASerialNo) key (SerialNo) values ('AT-L1', 'AT-BA2B')");
		fire("BAAccountTypeJob");
		// AT-BA1: no other customer has AT-ID1, so it gets 010.
		assertEquals("010", one("select AccountType from BUSINESS_APPLY where SerialNo = 'AT-BA1'"));
		// AT-BA2: AT-C2B shares AT-ID2 and its AT-BA2B has a loan, so it gets 020.
		assertEquals("020", one("select AccountType from BUSINESS_APPLY where SerialNo = 'AT-BA2'"));
		// AT-BA3: applied again (Y), so it gets 020.
		assertEquals("020", one("select AccountType from BUSINESS_APPLY where SerialNo = 'AT-BA3'"));
		// AT-BA4: Is_Apply_Again is null, the unknown kind, so it stays null.
		assertNull(one("select AccountType from BUSINESS_APPLY where SerialNo = 'AT-BA4'"));
		// AT-BA5: not applied again, but its house AT-H1 and ID AT-ID2 match the put-out AT-BA2B,
		// so it gets 020.
		assertEquals("020", one("select AccountType from BUSINESS_APPLY where SerialNo = 'AT-BA5'"));
		// AT-BA6: not applied again and no pledged house, so it gets 010.
		assertEquals("010", one("select AccountType from BUSINESS_APPLY where SerialNo = 'AT-BA6'"));
	}

	/** counter tasks left open at input (phase 0010 of the PA flows) lose their operator, application and task alike */
	@Test
	public void clearCounterTasksUnassignsOpenInputTasks() throws Exception {
		// Both tasks are open at phase 0010 of PA0010 under U1. Only the application status
		// differs, 1500 against 1600, and only the 1500 pair is expected to be cleared.
		sql("merge into BUSINESS_APPLY (SerialNo, Status, Current_Opr) key (SerialNo) values ('CC-BA1', '1500', 'U1'), ('CC-BA2', '1600', 'U1')",
				"merge into FLOW_TASK (SerialNo, ObjectNo, ObjectType, PhaseNo, FlowNo, EndTime, UserID, UserName, OrgID, OrgName) key (SerialNo) values"
						+ " ('CC-FT1', 'CC-BA1', 'PACreditApply', '0010', 'PA0010', null, 'U1', 'User', 'O1', 'Org'),"
						+ " ('CC-FT2', 'CC-BA2', 'PACreditApply', '0010', 'PA0010', null, 'U1', 'User', 'O1', 'Org')");
		fire("ClearCounterTasksUnit");
		// Operator, user and org are nulled for the 1500 pair, while the 1600 pair keeps U1.
		assertNull(one("select Current_Opr from BUSINESS_APPLY where SerialNo = 'CC-BA1'"));
		assertNull(one("select UserID from FLOW_TASK where SerialNo = 'CC-FT1'"));
		assertNull(one("select OrgID from FLOW_TASK where SerialNo = 'CC-FT1'"));
		assertEquals("U1", one("select Current_Opr from BUSINESS_APPLY where SerialNo = 'CC-BA2'"));
		assertEquals("U1", one("select UserID from FLOW_TASK where SerialNo = 'CC-FT2'"));
	}

	/** the credit reports of customers whose application is decided are purged; others stay */
	@Test
	public void clearReportJobPurgesDecidedCustomersReports() throws Exception {
		// Reports link to customers through QueryedIDNo equal to the customer's CertID.
		// ApproveStatus 2000 is the decided case and 0100 is not.
		sql("merge into IND_INFO (CustomerID, CertID, FullName) key (CustomerID) values ('CR-C1', 'CR-ID1', 'CR one'), ('CR-C2', 'CR-ID2', 'CR two')",
				"merge into BUSINESS_APPLY (SerialNo, CustomerID, ApproveStatus) key (SerialNo) values ('CR-BA1', 'CR-C1', '2000'), ('CR-BA2', 'CR-C2', '0100')",
				"delete from CCF_CCFREPORT where RefID in ('CR-R1', 'CR-R2')",
				"delete from CCF_QUERYRECORD where RefID in ('CR-R1', 'CR-R2')",
				"insert into CCF_CCFREPORT (RefID, QueryedIDNo, QueryedName) values ('CR-R1', 'CR-ID1', 'CR one'), ('CR-R2', 'CR-ID2', 'CR two')",
				"insert into CCF_QUERYRECORD (RefID, QueryPerson) values ('CR-R1', 'x'), ('CR-R2', 'x')");
		// Both the report and its query record go for CR-R1, and both stay for CR-R2.
		fire("ClearReportJob");
		assertEquals("0", one("select count(*) from CCF_CCFREPORT where RefID = 'CR-R1'"));
		assertEquals("0", one("select count(*) from CCF_QUERYRECORD where RefID = 'CR-R1'"));
		assertEquals("1", one("select count(*) from CCF_CCFREPORT where RefID = 'CR-R2'"));
		assertEquals("1", one("select count(*) from CCF_QUERYRECORD where RefID = 'CR-R2'"));
	}

	/** A batch that fails on its second application leaves the first one's account type unwritten (one unit of work). */
	@Test
	public void failedAccountTypeBatchWritesNothing() throws Exception {
		// The doubled quote stores BT-2 followed by one quote character; both rows are inserted
		// together so the job meets them in the same run.
		sql("delete from BUSINESS_APPLY where SerialNo in ('BT-1', 'BT-2''')",
				"insert into BUSINESS_APPLY (SerialNo, BusinessType, Prejudicationstate, CustomerID) values ('BT-1', '1000200', '1000', 'BT-CU'), ('BT-2''', '1000200', '1000', 'BT-CU2')");
		try {
			// run is used rather than fire because the expected outcome is the exception the
			// listener queued.
			Object failure = run("BAAccountTypeJob");
			assertTrue("the application BT-2' breaks the job's SQL", failure instanceof JobExecutionException);
			// BT-1 still has no account type, so nothing of the failed run was kept.
			assertEquals(null, one("select AccountType from BUSINESS_APPLY where SerialNo = 'BT-1'"));
		} finally {
			// The rows are removed even when an assertion fails, so later runs of this job never
			// meet them.
			sql("delete from BUSINESS_APPLY where SerialNo in ('BT-1', 'BT-2''')");
		}
	}

	/** a telephone-sign application whose waiting step ended more than WaitDays ago is closed as given up; a recent one stays */
	@Test
	public void telSignOverdueClosesApplicationsPastTheirWait() throws Exception {
		// Both applications wait at status 4000 with an open phase-0080 task that follows a
		// finished phase-0070 task; only the 0070 EndTime differs, one long past and one far
		// ahead. Deleting their tasks first removes follow-up tasks left by earlier runs.
		sql("merge into BUSINESS_APPLY (SerialNo, Status, CustomerID) key (SerialNo) values ('TS-BA1', '4000', 'TS-C1'), ('TS-BA2', '4000', 'TS-C1')",
				"delete from FLOW_TASK where ObjectNo in ('TS-BA1', 'TS-BA2')",
				"insert into FLOW_TASK (SerialNo, RelativeSerialNo, ObjectNo, ObjectType, FlowNo, PhaseNo, DealFlag, EndTime) values"
						+ " ('TS-FT0', null, 'TS-BA1', 'PACreditApply', 'PA0010', '0070', null, '2026/01/01 00:00:00'),"
						+ " ('TS-FT1', 'TS-FT0', 'TS-BA1', 'PACreditApply', 'PA0010', '0080', '1', null),"
						+ " ('TS-FT2', null, 'TS-BA2', 'PACreditApply', 'PA0010', '0070', null, '2999/01/01 00:00:00'),"
						+ " ('TS-FT3', 'TS-FT2', 'TS-BA2', 'PACreditApply', 'PA0010', '0080', '1', null)");
		fire("TelSignOverdueUnit");
		// For the overdue case, the status becomes 430000, the open task gets the phase action
		// asserted next, and a new task follows it at phase 2000.
		assertEquals("430000", one("select Status from BUSINESS_APPLY where SerialNo = 'TS-BA1'"));
		assertEquals("客户放弃", one("select PhaseAction from FLOW_TASK where SerialNo = 'TS-FT1'"));
		assertEquals("2000", one("select PhaseNo from FLOW_TASK where RelativeSerialNo = 'TS-FT1'"));
		assertEquals("4000", one("select Status from BUSINESS_APPLY where SerialNo = 'TS-BA2'"));
		assertNull(one("select EndTime from FLOW_TASK where SerialNo = 'TS-FT3'"));
		// A mail row for the closed application is expected to be queued, still at Status 0.
		assertEquals("0", one("select max(Status) from EMAIL_SEND_INFO where ObjectNo = 'TS-BA1'"));
	}

	/** a counter task held by OPS (the pool tasks are fetched from) keeps its user, and its application its operator */
	@Test
	public void clearCounterTasksLeavesOpsTasks() throws Exception {
		// The rows have the same shape as the cleared case (status 1500, open phase 0010), but OPS
		// holds both, so the holder alone decides that they stay.
		sql("merge into BUSINESS_APPLY (SerialNo, Status, Current_Opr) key (SerialNo) values ('CC-BA3', '1500', 'OPS')",
				"merge into FLOW_TASK (SerialNo, ObjectNo, ObjectType, PhaseNo, FlowNo, EndTime, UserID, UserName, OrgID, OrgName) key (SerialNo) values"
						+ " ('CC-FT3', 'CC-BA3', 'PACreditApply', '0010', 'PA0010', null, 'OPS', 'OPS', 'O1', 'Org')");
		fire("ClearCounterTasksUnit");
		assertEquals("OPS", one("select UserID from FLOW_TASK where SerialNo = 'CC-FT3'"));
		assertEquals("OPS", one("select Current_Opr from BUSINESS_APPLY where SerialNo = 'CC-BA3'"));
	}
}
