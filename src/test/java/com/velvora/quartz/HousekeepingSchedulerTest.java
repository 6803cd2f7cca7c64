package com.velvora.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

import com.velvora.are.ARE;

/** The housekeeping jobs as the web start schedules them: etc/quartz.properties, jobs from etc/quartz_jobs.xml. */
public class HousekeepingSchedulerTest {

	@Test
	public void schedulerRunsTheDownloadFileCleanup() throws Exception {
		File dir = new File("target/DWDownload/HousekeepingSchedulerTest");
		dir.mkdirs();
		File file = new File(dir, "export.xls");
		FileWriter w = new FileWriter(file);
		w.write("x");
		w.close();

		Scheduler scheduler = new StdSchedulerFactory("etc/quartz.properties").getScheduler();
		try {
			scheduler.start();
			assertTrue(scheduler.checkExists(new JobKey("BAAccountTypeJob", "housekeeping")));
			scheduler.triggerJob(new JobKey("AmarClearDownloadFile", "housekeeping"));
			for (int i = 0; i < 100 && file.exists(); i++) Thread.sleep(100);
			assertFalse(file.exists());
			assertTrue(dir.exists());
		} finally {
			scheduler.shutdown(true);
		}
	}

	/** A batch that fails on its second application leaves the first one's account type unwritten (one unit of work). */
	@Test
	public void failedAccountTypeBatchWritesNothing() throws Exception {
		sql("delete from BUSINESS_APPLY where SerialNo in ('BT-1', 'BT-2''')",
				"insert into BUSINESS_APPLY (SerialNo, BusinessType, Prejudicationstate, CustomerID) values ('BT-1', '1000200', '1000', 'BT-CU'), ('BT-2''', '1000200', '1000', 'BT-CU2')");
		JobKey job = new JobKey("BAAccountTypeJob", "housekeeping");
		Scheduler scheduler = new StdSchedulerFactory("etc/quartz.properties").getScheduler();
		CountDownLatch done = new CountDownLatch(1);
		JobExecutionException[] failure = new JobExecutionException[1];
		try {
			scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
				public String getName() { return "failedAccountTypeBatchWritesNothing"; }
				public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
					failure[0] = e;
					done.countDown();
				}
			}, KeyMatcher.keyEquals(job));
			scheduler.start();
			scheduler.triggerJob(job);
			assertTrue(done.await(60, TimeUnit.SECONDS));
			assertNotNull("the application BT-2' breaks the job's SQL", failure[0]);
			assertEquals(null, one("select AccountType from BUSINESS_APPLY where SerialNo = 'BT-1'"));
		} finally {
			scheduler.shutdown(true);
			sql("delete from BUSINESS_APPLY where SerialNo in ('BT-1', 'BT-2''')");
		}
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
