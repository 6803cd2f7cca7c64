package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import com.seldetia.filestore.server.FileStoreStandIn;
import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class ZYBankFileTest {
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	/** The file store on 8080, where the task files' EnvironUrl names it; started. */
	public static Server fileStore() throws Exception {
		Server jetty = new Server(8080);
		ServletContextHandler web = new ServletContextHandler();
		web.setContextPath("/DSPM");
		web.addServlet(FileStoreStandIn.class, "/filestore/api/*");
		jetty.setHandler(web);
		jetty.start();
		return jetty;
	}

	/**
	 * The scheduler's ZYBankFileTaskUtil finds the bank's loan, repay and plan files in BANK_FILE and runs zy-bank-file.xml,
	 * which takes them from the file store over HTTP (served where the task file's EnvironUrl names it) and loads their two loans;
	 * ZYDoLoanFile mails the loans whose normal principal differs from the local loan's to the address its unit property names;
	 * ZYRepay posts the two pay-type A repayments as bills of their terms and passes over the row of an unknown pay type.
	 */
	@Test
	public void launcherLoadsTheBankFilesFromTheFileStore() throws Exception {
		int port = 8080;
		Server jetty = fileStore();
		String store = "http://localhost:" + port + "/DSPM/filestore";
		try {
			String loan = "BATCHNO|a|b|FILETYPE\n";
			String pay = loan, plan = loan;
			for (int i = 1; i <= 2; i++) {
				loan += "ZB1|a|b|loan|2026/12/14|ZYT-" + i + "|U" + i + "|1.00|AP" + i + "|name" + i + "|ID" + i
						+ "|1|2026/01/14|2027/01/14|" + i + "2000.00|" + i + "1000.00|1050.00|1|0|0|0|0|0||||0.12|12|0|r\n";
				pay += "ZB1|a|b|repay|2026/12/14|ZYT-" + i + "|U" + i + "|1|AP" + i + "|2026/12/14|2026/12/14|" + i
						+ "00.00|" + i + "00.00|50.00|50.00|0|0|0|0|0|A|r\n";
				plan += "ZB1|a|b|plan|2026/12/14|ZYT-" + i + "|U" + i + "|2.00|AP" + i + "|2027/01/14|" + i + "00.00|40.00|r\n";
			}
			// a third repayment of a pay type ZYRepay knows nothing of (neither A nor D)
			pay += "ZB1|a|b|repay|2026/12/14|ZYT-3|U3|1|AP3|2026/12/14|2026/12/14|300.00|300.00|50.00|50.00|0|0|0|0|0|X|r\n";
			String[][] files = { { "loan", loan }, { "repay", pay }, { "plan", plan } };
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				st.executeUpdate("delete from PLOAN_SETUP");
				st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
				st.executeUpdate("delete from BANK_FILE where LineID = 'RL20170912000001'");
				for (String t : new String[] { "BANKLOAN_FILE", "BANKPAY_FILE", "BANKPLAN_FILE" })
					st.executeUpdate("delete from " + t + " where PutoutNo like 'ZYT-%'");
				// the local loans, their normal principal not the bank's, each with its first term due on the day
				for (String t : new String[] { "LOAN_BALANCE", "LOANBACK_STATUS", "BACK_BILL" })
					st.executeUpdate("delete from " + t + " where PutOutNo like 'ZYT-%'");
				for (int i = 1; i <= 3; i++) {
					st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, NormalBalance, LoanStatus, Currency, OrgID) values ('ZYT-" + i + "', 500, '0', '01', 'ZYORG')");
					st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOverdueCorp, PayInte, PayOffFlag) values ('ZYT-" + i + "', 1, '2026/12/14', " + i + "00, 50, '0')");
				}
				for (String[] f : files) {
					// the bank's side: a new file in the store, its content, its row in BANK_FILE
					String id = get(store + "/api/newFile.do?storageTime=1d&extensionName=txt");
					HTTP.send(HttpRequest.newBuilder(URI.create(store + "/api/saveFileData.do")).header("Content-Type", "application/x-www-form-urlencoded")
							.POST(HttpRequest.BodyPublishers.ofString("fileId=" + id + "&dataString="
									+ Base64.getEncoder().encodeToString(f[1].getBytes(StandardCharsets.UTF_8))))
							.build(), HttpResponse.BodyHandlers.ofString());
					st.executeUpdate("insert into BANK_FILE (FileID, FileType, DealStatus, LineID, InputDate) values ('" + id + "', '" + f[0]
							+ "', '0', 'RL20170912000001', '2026/12/14')");
				}
			}
			List<String> mails;
			try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
				TaskFactory.initTask("sys-config/TaskConfig.xml");
				for (ExecAbstract program : TaskFactory.createPrograms("BatchTask"))
					if (program instanceof ZYBankFileTaskUtil) program.run();
				mails = smtp.messages;
			}
			// ZYDoLoanFile's warning (either loan's normal principal differs from the bank's) goes to the task file's Address
			MimeMessage warning = null;
			for (String m : mails) {
				MimeMessage mail = new MimeMessage(null, new ByteArrayInputStream(m.getBytes(StandardCharsets.UTF_8)));
				if (mail.getSubject().contains("借据文件预警")) warning = mail;
			}
			assertEquals("ops@localhost", warning.getRecipients(Message.RecipientType.TO)[0].toString());
			String text = String.valueOf(((MimeMultipart) warning.getContent()).getBodyPart(0).getContent());
			assertTrue(text.contains("【ZYT-1】正常本金不相等") && text.contains("【ZYT-2】正常本金不相等"));

			assertEquals(loan, new String(Files.readAllBytes(new File("target/ZYLoan20261214.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals(plan, new String(Files.readAllBytes(new File("target/ZYPlan20261214.txt").toPath()), StandardCharsets.UTF_8));
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				assertEquals("2 34000.0 2.0", one(st, "select count(*), sum(BusinessSum), sum(Sterm) from BANKLOAN_FILE where PutoutNo like 'ZYT-%'"));
				assertEquals("3 600.0 600.0", one(st, "select count(*), sum(PayCorp), sum(ActualCorp) from BANKPAY_FILE where PutoutNo like 'ZYT-%' and DealStatus = '1'"));
				// ZYRepay: one repayment bill for each pay-type A row (principal and interest of its term), none for ZYT-3
				assertEquals("2 300.0 100.0", one(st, "select count(*), sum(ActualOverdueCorp), sum(ActualInte) from BACK_BILL where PutOutNo like 'ZYT-%' and STerm = 1 and BillType = '20'"));
				assertEquals("0", one(st, "select count(*) from BACK_BILL where PutOutNo = 'ZYT-3'"));
				assertEquals("2 300.0 4.0", one(st, "select count(*), sum(PayCorp), sum(Sterm) from BANKPLAN_FILE where PutoutNo like 'ZYT-%'"));
				assertEquals("3", one(st, "select count(*) from BANK_FILE where LineID = 'RL20170912000001' and DealStatus = '1'"));
			}
		} finally {
			jetty.stop();
		}
	}

	/** DownZYPayFile: a repay line whose loan has no term on its pay date in LOANBACK_STATUS keeps the file's term, not the line's before it. */
	@Test
	public void payLineWithoutAPlannedTermKeepsTheFilesTerm() throws Exception {
		Server jetty = fileStore();
		String store = "http://localhost:8080/DSPM/filestore";
		try {
			String head = "BATCHNO|a|b|FILETYPE\n";
			String pay = head + "ZB2|a|b|repay|2026/12/14|ZYU-1|V1|2|AQ1|2026/12/14|2026/12/14|100.00|100.00|10.00|10.00|0|0|0|0|0|X|r\n"
					+ "ZB2|a|b|repay|2026/12/14|ZYU-2|V2|1|AQ2|2026/12/20|2026/12/20|100.00|100.00|10.00|10.00|0|0|0|0|0|X|r\n";
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				st.executeUpdate("delete from PLOAN_SETUP");
				st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
				st.executeUpdate("delete from BANK_FILE where LineID = 'RL20170912000001'");
				for (String t : new String[] { "BANKLOAN_FILE", "BANKPAY_FILE", "BANKPLAN_FILE", "LOAN_BALANCE", "LOANBACK_STATUS" })
					st.executeUpdate("delete from " + t + " where PutoutNo like 'ZYU-%'");
				for (int i = 1; i <= 2; i++)
					st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, NormalBalance, LoanStatus, Currency, OrgID) values ('ZYU-" + i + "', 500, '0', '01', 'ZYORG')");
				// the first loan's second term falls on the day; the second loan has no term on its pay date
				st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOverdueCorp, PayInte, PayOffFlag) values ('ZYU-1', 2, '2026/12/14', 100, 10, '0')");
				for (String[] f : new String[][] { { "loan", head }, { "repay", pay }, { "plan", head } }) {
					String id = get(store + "/api/newFile.do?storageTime=1d&extensionName=txt");
					HTTP.send(HttpRequest.newBuilder(URI.create(store + "/api/saveFileData.do")).header("Content-Type", "application/x-www-form-urlencoded")
							.POST(HttpRequest.BodyPublishers.ofString("fileId=" + id + "&dataString="
									+ Base64.getEncoder().encodeToString(f[1].getBytes(StandardCharsets.UTF_8))))
							.build(), HttpResponse.BodyHandlers.ofString());
					st.executeUpdate("insert into BANK_FILE (FileID, FileType, DealStatus, LineID, InputDate) values ('" + id + "', '" + f[0]
							+ "', '0', 'RL20170912000001', '2026/12/14')");
				}
			}
			try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
				TaskFactory.initTask("sys-config/TaskConfig.xml");
				for (ExecAbstract program : TaskFactory.createPrograms("BatchTask"))
					if (program instanceof ZYBankFileTaskUtil) program.run();
			}
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				assertEquals("1 2.0", one(st, "select count(*), sum(Sterm) from BANKPAY_FILE where PutoutNo = 'ZYU-1'"));
				assertEquals("1 1.0", one(st, "select count(*), sum(Sterm) from BANKPAY_FILE where PutoutNo = 'ZYU-2'"));
			}
		} finally {
			jetty.stop();
		}
	}

	private static String get(String url) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	private static String one(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			String row = String.valueOf(rs.getInt(1));
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
				row += " " + rs.getDouble(i);
			return row;
		}
	}
}
