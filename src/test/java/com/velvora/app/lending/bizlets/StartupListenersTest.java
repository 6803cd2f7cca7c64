package com.velvora.app.lending.bizlets;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.Calendar;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;

/** Group 20 (start-up listeners): started as the container starts them, each timer does its first run 10 s later. */
public class StartupListenersTest {

	/** The cache reload marks this host in SYSTEM_LOG and reloads 006's configuration (a base rate added after start is
	 * seen by GetBaseRate); at the configured minute (the seeded row, set to now) the review mail goes to the SE001 users,
	 * with the seeded days the results hold. */
	@Test
	public void cacheReloadMarksHostAndReviewMailSent() throws Exception {
		com.velvora.impl.szpab.esb.OCIConfig.setDataSourceName("DataSource"); // the web default; batch tests before set "Loan"
		AppBizletJobsTest.sql("delete from RATE_INFO where SerialNo = 'SE-R1'");
		try (java.sql.Connection c = ARE.getDBConnection("als")) {
			com.velvora.account.sysconfig.SystemConfig.loadSystemConfig(true, c); // as the web start (InitSystemConfig) loads it
		}
		AppBizletJobsTest.sql("insert into RATE_INFO (SerialNo, RateType, MinTerm, MaxTerm, RateValue, EffectDate, Status) values ('SE-R1', '010', '700', '720', 4.9, '2026/01/01', '1')");
		while (Calendar.getInstance().get(Calendar.SECOND) > 40) Thread.sleep(1000);
		Calendar now = Calendar.getInstance();
		String minute = String.valueOf(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
		String host = InetAddress.getLocalHost().getHostAddress();
		AppBizletJobsTest.sql("delete from SYSTEM_LOG where EventType = 'reloadCache'",
				"update CODE_LIBRARY set ItemNo = '" + minute + "' where CodeNo = 'sendEMail'",
				"merge into USER_INFO (UserID, UserName) key (UserID) values ('SE-U1', 'SE user')",
				"merge into USER_ROLE (UserID, RoleID) key (UserID, RoleID) values ('SE-U1', 'SE001')",
				"merge into BUSINESS_CONTRACT (SerialNo, CustomerID, CustomerName, RelativeSerialNo, ApproveResult, BusinessType, DealerID, BusinessSum, LoanTerm, PoundageRate) key (SerialNo) values ('SE-BC1', 'SE-C1', 'SE customer', 'SE-BA1', '010', '1120030', 'SE-D1', 50000, 12, 3.5)",
				"merge into IND_INFO (CustomerID, MobileTelephone) key (CustomerID) values ('SE-C1', '13800000000')",
				"merge into FLOW_TASK (SerialNo, ObjectNo) key (SerialNo) values ('SE-FT1', 'SE-BA1')",
				"delete from GUARANTY_RELATIVE where ObjectNo = 'SE-BA1'",
				"insert into GUARANTY_RELATIVE (ObjectType, ObjectNo, GuarantyID) values ('CBCreditApply', 'SE-BA1', 'SE-G1')",
				"merge into GUARANTY_INFO (GuarantyID, GuarantyFlag) key (GuarantyID) values ('SE-G1', '1')",
				"merge into DEALER_INFO (DealerID, DealerName) key (DealerID) values ('SE-D1', 'SE dealer')",
				"merge into BUSINESS_CONTRACT (SerialNo, RateMode, LoanTerm, RateFloat) key (SerialNo) values ('SE-BC2', '01', 701, 10)");
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			new CacheListener().contextInitialized(null);
			new messageListener().contextInitialized(null);
			for (int i = 0; i < 40 && (smtp.messages.isEmpty() || "0".equals(marks(host))); i++) Thread.sleep(500);
			assertEquals("1", marks(host));
			assertEquals("4.9", AppBizletJobsTest.runBizlet("GetBaseRate", "SerialNo", "SE-BC2", "Flag", "BaseRate").getContentAsString());
			assertEquals(1, smtp.messages.size());
			MimeMessage mail = new MimeMessage(null, new java.io.ByteArrayInputStream(smtp.messages.get(0).getBytes("UTF-8")));
			assertEquals("SE-U1@corp.example", mail.getAllRecipients()[0].toString());
			String body = (String) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
			assertEquals(true, body.contains("SE dealer") && body.contains("SE customer") && body.contains("有效期为自通知起7日"));
		}
	}

	private static String marks(String host) throws Exception {
		return AppBizletJobsTest.one("select count(*) from SYSTEM_LOG where EventType = 'reloadCache' and RelativeNo = '" + host + "'");
	}
}
