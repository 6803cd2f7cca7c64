package com.velvora.app.TimerTask;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class TimerTaskDSPCTest {
	/** The scheduler's TimerTaskDSPC program runs a due SQL row and moves its next run a day on, keeping the time. */
	@Test
	public void pollerRunsDueSqlTaskAndReschedulesIt() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String due = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from TIMERTASKDRIVERDSPC where SerialNo in ('TTD-1', 'TTD-2')");
			st.executeUpdate("delete from BATCH_ERROR_RECORD where ObjectNo = 'TTD-1'");
			st.executeUpdate("insert into TIMERTASKDRIVERDSPC (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, Status) values "
					+ "('TTD-1', 'record', 'SQL', 'D', '1', 'insert into BATCH_ERROR_RECORD (ObjectNo) values (''TTD-1'')', '" + due + "', '1'),"
					+ "('TTD-2', 'not due', 'SQL', 'D', '1', 'insert into BATCH_ERROR_RECORD (ObjectNo) values (''TTD-1'')', '2999/01/01 00:00:00', '1')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof TimerTaskDSPC) program.run();

		c.add(Calendar.DATE, 1);
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*) from BATCH_ERROR_RECORD where ObjectNo = 'TTD-1'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			rs = st.executeQuery("select ExcuteTime from TIMERTASKDRIVERDSPC where SerialNo = 'TTD-1'");
			rs.next();
			assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01", rs.getString(1));
		}
	}
}
