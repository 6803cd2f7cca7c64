/*
 * Seeds the provide-data settings so the job is due now, builds the scheduler's BatchTask programs
 * from the task configuration and runs only the ProvideDataTask among them. It then reads back
 * PLOAN_SETUP and the job's BATCHTASK_STATUS row to see the flag lowered, the date moved on and
 * the day closed.
 */
package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class ProvideDataTaskTest {
	/** The scheduler's ProvideDataTask, once the day's start time has passed, raises the provide flag and runs its task file, whose last unit clears it, sets the next date and closes the day's status row. */
	@Test
	public void launcherRunsProvideDataFlowWhenDue() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			// A begin time of 00:00:00 is already past at any hour, and NextProvideDatadate is
			// today's real date rather than the 2026 deduct date, so the task is due whenever the
			// test runs.
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, BatchDealFlag, ProvideDataflag, ProvideDatabegintime, NextProvideDatadate) values ('2026/12/14', '0', '0', '00:00:00', '"
					+ new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "')");
			st.executeUpdate("delete from BATCHTASK_STATUS where TargetName = 'ProvideDataTask'");
			st.executeUpdate("insert into BATCHTASK_STATUS (InputDate, TargetName, DateFlag) values ('2026/12/14', 'ProvideDataTask', '0')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		// Other programs in the group are built but never run.
		for (ExecAbstract program : TaskFactory.createPrograms("BatchTask"))
			if (program instanceof ProvideDataTask) program.run();
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select ProvideDataflag, NextProvideDatadate from PLOAN_SETUP")) {
			rs.next();
			assertEquals("0", rs.getString(1));
			// The expected next date is one day after CurDeductDate (2026/12/14), not after
			// today's date written above.
			assertEquals("2026/12/15", rs.getString(2));
			ResultSet status = st.executeQuery("select DateFlag from BATCHTASK_STATUS where TargetName = 'ProvideDataTask'");
			status.next();
			assertEquals("1", status.getString(1));
		}
	}
}
