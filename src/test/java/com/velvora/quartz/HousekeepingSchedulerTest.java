package com.velvora.quartz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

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
}
