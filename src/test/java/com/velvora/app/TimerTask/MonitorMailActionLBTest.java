package com.velvora.app.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

import com.velvora.are.ARE;

public class MonitorMailActionLBTest {
	/** The monitoring mail job, run as the poller runs a JAVA row with CongigStatus 1, mails the pending fee deductions and moves its next run a day on. */
	@Test
	public void mailsPendingDeductionsAndReschedules() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from JJPOS_DEDUCT where PutOutNo like 'MMLB-%'");
			st.executeUpdate("insert into JJPOS_DEDUCT (SerialNo, InputDate, PutOutNo, CustomerName, PartnerName, Amt, ExecuteFlag) values "
					+ "('MMLB-1', '2026/12/14', 'MMLB-P1', 'Wang', 'JJ', 1500, '0'), ('MMLB-2', '2026/12/14', 'MMLB-P2', 'Li', 'JJ', 20, '1')");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'MMLB-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, ExcuteTime, CongigStatus, Status) values "
					+ "('MMLB-T', 'JAVA', 'D', '1', '2026/12/14 08:00:00', '1', '1')");
		}
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			TimeFactory.CreateOTC(MonitorMailActionLB.class.getName(), "MMLB-T", "D", "1", "2026/12/14 08:00:00", "ops@localhost", "");
			assertEquals(1, smtp.messages.size());
			MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(smtp.messages.get(0).getBytes("UTF-8")));
			String body = (String) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
			assertTrue(body.contains("MMLB-P1") && body.contains("1500.0"));
			assertTrue(!body.contains("MMLB-P2"));
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select ExcuteTime from TIMERTASKDRIVER where SerialNo = 'MMLB-T'")) {
			rs.next();
			assertEquals("2026/12/15 08:00:00", rs.getString(1));
		}
	}
}
