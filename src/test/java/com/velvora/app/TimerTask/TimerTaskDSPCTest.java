/*
 * Drives the scheduler's two poller programs, TimerTaskDSPC and TimerTask, as TaskFactory builds
 * them from sys-config/TaskConfig.xml, against seeded rows in the "Loan" database. Each test
 * clears its own prefixed rows, inserts or activates the driver row to run and the business rows
 * its job reads, then runs only the instances of one poller class from the "TimerTask" list. The
 * checks read the job's output tables and the driver row's next ExcuteTime. The TL test also
 * stands up an HTTP stub on the port of batchDeductQueryURL from etc/sendMasage.properties.
 * Several tests replace PLOAN_SETUP and deactivate every other driver row, and these changes carry
 * into tests run later.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class TimerTaskDSPCTest {
	/** The scheduler's TimerTaskDSPC program runs a due SQL row and moves its next run a day on, keeping the time. */
	@Test
	public void pollerRunsDueSqlTaskAndReschedulesIt() throws Exception {
		// The due time is yesterday at 00:00:01 on the local clock, so the row is overdue on any
		// day; run on 2026/12/15, it is "2026/12/14 00:00:01".
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String due = new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01";
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from TIMERTASKDRIVERDSPC where SerialNo in ('TTD-1', 'TTD-2')");
			st.executeUpdate("delete from BATCH_ERROR_RECORD where ObjectNo = 'TTD-1'");
			// Both rows carry the same SQL insert (quotes doubled inside the literal). TTD-1 is
			// due, but TTD-2 waits until 2999, so the single BATCH_ERROR_RECORD row expected below
			// proves that TTD-2 was skipped.
			st.executeUpdate("insert into TIMERTASKDRIVERDSPC (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, Status) values "
					+ "('TTD-1', 'record', 'SQL', 'D', '1', 'insert into BATCH_ERROR_RECORD (ObjectNo) values (''TTD-1'')', '" + due + "', '1'),"
					+ "('TTD-2', 'not due', 'SQL', 'D', '1', 'insert into BATCH_ERROR_RECORD (ObjectNo) values (''TTD-1'')', '2999/01/01 00:00:00', '1')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof TimerTaskDSPC) program.run();

		// Moving the calendar forward a day gives today, the expected next run: yesterday's
		// 00:00:01 plus one day, with the time kept.
		c.add(Calendar.DATE, 1);
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*) from BATCH_ERROR_RECORD where ObjectNo = 'TTD-1'");
			rs.next();
			// Exactly one record: TTD-1 ran once and TTD-2 did not run.
			assertEquals(1, rs.getInt(1));
			rs = st.executeQuery("select ExcuteTime from TIMERTASKDRIVERDSPC where SerialNo = 'TTD-1'");
			rs.next();
			assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " 00:00:01", rs.getString(1));
		}
	}

	/** The scheduler's TimerTask runs the partner day-end row (PartnerDeductDayTimer): the day's results of both channels,
	 *  a Jiujiang deduction and a Huaxing fee deduction on two loans, land in DEDUCT_TEMP in its column order. */
	@Test
	public void pollerCopiesDayDeductResultsOfBothChannels() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			// 2026/12/14 is both the day whose results are copied and the expected DeductDate.
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			// TimerTask reads TIMERTASKDRIVER rather than the DSPC table, so the other active rows
			// are switched off here.
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'TPD-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, CongigStatus, Status) values "
					+ "('TPD-T', 'JAVA', 'D', '1', 'com.velvora.app.TimerTask.PartnerDeductDayTimer', '2026/12/14 08:00:00', '0', '1')");
			// The same prefix cleanup is applied to the four tables keyed by PutOutNo.
			for (String t : new String[] {"DEDUCT_TEMP", "JJPOS_DEDUCT", "MANAGEFEE_DEDUCT_RECORD", "LOANBACK_STATUS"}) st.executeUpdate("delete from " + t + " where PutOutNo like 'TPD-%'");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo like 'TPD-%'");
			st.executeUpdate("delete from BUSINESS_APPLY where SerialNo like 'TPD-%'");
			st.executeUpdate("delete from IND_INFO where CustomerID like 'TPD-%'");
			st.executeUpdate("delete from CL_INFO_P where LineID = 'TPD'");
			st.executeUpdate("delete from BANK_INFO where BankNo = 'TPD'");
			// The line name and the bank name are looked up to fill PartnerName and BankName in
			// DEDUCT_TEMP.
			st.executeUpdate("insert into CL_INFO_P (LineID, clTypeName) values ('TPD', 'Partner TPD')");
			st.executeUpdate("insert into BANK_INFO (BankNo, BankName) values ('TPD', 'TPD Bank')");
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo) values ('TPD-A1'), ('TPD-A2')");
			// Only TPD-C1 has an ID record; TPD-2's customer TPD-C2 has none, and the TPD-2 check
			// does not read CertID.
			st.executeUpdate("insert into IND_INFO (CustomerID, CertID) values ('TPD-C1', '110101198001010011')");
			// Both loans repay to bank TPD. Here UplSerialNo equals ApplySerialNo; the last test
			// covers loans where the two differ.
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo, UplSerialNo, CustomerID, CustomerName, AccountRepayBankID) values "
					+ "('TPD-1', 'TPD-A1', 'TPD-A1', 'TPD-C1', 'Wang', 'TPD'), ('TPD-2', 'TPD-A2', 'TPD-A2', 'TPD-C2', 'Li', 'TPD')");
			// The Jiujiang deduction for TPD-1: 300 on term 3, with ExecuteFlag and DeductFlag
			// both 1.
			st.executeUpdate("insert into JJPOS_DEDUCT (SerialNo, InputDate, PutOutNo, Amt, ExecuteFlag, DeductFlag, LineID, DeductAccNo, PayDate, STerm) values "
					+ "('TPD-J1', '2026/12/14', 'TPD-1', 300, '1', '1', 'TPD', '6222000001', '2026/12/14', 3)");
			// The fee deduction for TPD-2: 45 on term 2, with ResultStatus 1 and message "no
			// funds". It carries no pay date; the LOANBACK_STATUS row for term 2 supplies
			// 2026/12/10, which the expected row shows.
			st.executeUpdate("insert into MANAGEFEE_DEDUCT_RECORD (SerialNo, InputDate, PutOutNo, BusinessSum, ResultStatus, ResultMessage, LineID, DeductNo, STerm) values "
					+ "('TPD-M2', '2026/12/14', 'TPD-2', 45, '1', 'no funds', 'TPD', '6222000002', 2)");
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate) values ('TPD-2', 2, '2026/12/10')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof TimerTask) program.run();

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select PutOutNo, DeductResult, ResultMessage, CertID, PartnerName, BankAccount, BankName, STerm, PayDate, BusinessSum, DeductDate "
					+ "from DEDUCT_TEMP where PutOutNo like 'TPD-%' order by PutOutNo");
			rs.next();
			// TPD-1 is expected with DeductResult 1, its CertID, line and bank names, account,
			// term 3, and pay and deduct dates both 2026/12/14; its ResultMessage is not checked.
			assertEquals("TPD-1|1|110101198001010011|Partner TPD|6222000001|TPD Bank|3|2026/12/14|2026/12/14", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(4) + "|"
					+ rs.getString(5) + "|" + rs.getString(6) + "|" + rs.getString(7) + "|" + rs.getInt(8) + "|" + rs.getString(9) + "|" + rs.getString(11));
			assertEquals(300, rs.getDouble(10), 0.001);
			rs.next();
			// TPD-2 is expected with DeductResult "2" even though its fee row's ResultStatus is
			// "1". Its message, term 2 and the pay date from LOANBACK_STATUS are carried over.
			assertEquals("TPD-2|2|no funds|Partner TPD|6222000002|2|2026/12/10|2026/12/14", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|"
					+ rs.getString(5) + "|" + rs.getString(6) + "|" + rs.getInt(8) + "|" + rs.getString(9) + "|" + rs.getString(11));
			assertEquals(45, rs.getDouble(10), 0.001);
			rs = st.executeQuery("select ExcuteTime from TIMERTASKDRIVER where SerialNo = 'TPD-T'");
			rs.next();
			// The next run moves one day on with the time kept: 2026/12/14 08:00:00 becomes
			// 2026/12/15 08:00:00.
			assertEquals("2026/12/15 08:00:00", rs.getString(1));
		}
	}

	/** The scheduler's TimerTask runs the TL result row (TLPayResultQuery, TT0040): of two trades the deduct platform reports paid,
	 *  the one whose line has a deduct mode is posted, the one whose line has none is marked failed. */
	@Test
	public void pollerPostsPaidTlTradeAndMarksTradeWithoutModeFailed() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			// TT0040 is not inserted here, so the update does something only if the row already
			// exists in TIMERTASKDRIVER; it is reactivated and made due at 08:00 on the deduct
			// date.
			st.executeUpdate("update TIMERTASKDRIVER set Status = '1', ExcuteTime = '2026/12/14 08:00:00' where SerialNo = 'TT0040'");
			for (String t : new String[] {"THIRD_DEDUCT", "LOAN_BALANCE", "LOANBACK_STATUS", "BACK_BILL"}) st.executeUpdate("delete from " + t + " where PutOutNo like 'TTL-%'");
			st.executeUpdate("delete from THIRD_DEDUCT_BATCH where BatchNo = 'TTL-B'");
			st.executeUpdate("delete from FIANCLEKFTDEC_INFO where LineID = 'TTL'");
			// Batch TTL-B on channel TL, with two records sent and none returned yet.
			st.executeUpdate("insert into THIRD_DEDUCT_BATCH (BatchNo, PayChannel, Records, ReturnRecords) values ('TTL-B', 'TL', '2', '0')");
			// Two trades in state 5 with nothing credited yet: TTL-T1 is on line TTL and TTL-T2 on
			// line TTL-N, both under org TTL-ORG.
			st.executeUpdate("insert into THIRD_DEDUCT (SerialNo, PutOutNo, PartnerName, OrgID, BusinessDate, DeductFlag, Deduct_Channel, AccTotalAmt) values "
					+ "('TTL-T1', 'TTL-1', 'TTL', 'TTL-ORG', '2026/12/14', '5', 'TL', 0), ('TTL-T2', 'TTL-2', 'TTL-N', 'TTL-ORG', '2026/12/14', '5', 'TL', 0)");
			// Only line TTL has a deduct mode for TTL-ORG, so TTL-T2 is the trade expected to be
			// marked failed.
			st.executeUpdate("insert into FIANCLEKFTDEC_INFO (LineID, OrgID, DeductMode) values ('TTL', 'TTL-ORG', '6')");
			st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, LoanStatus) values ('TTL-1', '1')");
			// Term 1 of TTL-1 owes 300 overdue principal with nothing paid yet; posting TTL-T1 is
			// expected to produce one BACK_BILL row.
			st.executeUpdate("insert into LOANBACK_STATUS (PutOutNo, STerm, PayDate, PayOffFlag, PayOverdueCorp, ActualOverdueCorp) values ('TTL-1', 1, '2026/12/14', '0', 300, 0)");
		}
		// the deduct platform where the settings name it: the batch is processed, both trades paid
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("etc/sendMasage.properties")) { settings.load(in); }
		// Both the batch status query and the trade list query hit this one port; the "/" context
		// catches every path.
		HttpServer platform = HttpServer.create(new InetSocketAddress(new URL(settings.getProperty("batchDeductQueryURL")).getPort()), 0);
		platform.createContext("/", ex -> {
			// A body without TTL-B gets "error". A path ending in "strategy" gets batch status S,
			// and any other path gets the trade list: TTL-T1 paid 300 and TTL-T2 paid 200, both
			// with code 0000.
			String answer = !new String(ex.getRequestBody().readAllBytes(), "UTF-8").contains("TTL-B") ? "error"
					: ex.getRequestURI().getPath().endsWith("strategy") ? "{\"code\":\"0000\",\"data\":{\"status\":\"S\"}}"
					: "{\"code\":\"0000\",\"data\":{\"List\":[{\"tradeId\":\"TTL-T1\",\"code\":\"0000\",\"amt\":300},{\"tradeId\":\"TTL-T2\",\"code\":\"0000\",\"amt\":200}]}}";
			byte[] b = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		});
		platform.start();
		try {
			// The task setup is inside the try as well, so the stub is stopped even if loading the
			// config fails.
			TaskFactory.initTask("sys-config/TaskConfig.xml");
			for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
				if (program instanceof TimerTask) program.run();
		} finally {
			platform.stop(0);
		}

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select AccFlag, AccTotalAmt from THIRD_DEDUCT where PutOutNo like 'TTL-%' order by PutOutNo");
			rs.next();
			// TTL-T1 is posted: AccFlag 1, with the platform's 300 credited.
			assertEquals("1 300", rs.getString(1) + " " + Math.round(rs.getDouble(2)));
			rs.next();
			// TTL-T2 fails: AccFlag 2, and its amount stays 0 although the platform reported 200.
			assertEquals("2 0", rs.getString(1) + " " + Math.round(rs.getDouble(2)));
			rs = st.executeQuery("select count(*) from BACK_BILL where PutOutNo = 'TTL-1'");
			rs.next();
			// One bill for TTL-1 shows that the payment was posted to the loan.
			assertEquals(1, rs.getInt(1));
		}
	}

	/** The scheduler's TimerTaskDSPC program runs the new-user report row (NewUserWorkReport): the day before the deduct date,
	 *  one innovation user registered through a sales manager of an innovation channel, is stored in NEWUSERINFOREPORT. */
	@Test
	public void pollerStoresNewUserReport() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			// The report covers the day before the deduct date: 2031/03/02 gives 2031/03/01.
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2031/03/02', '0')");
			// The other active DSPC rows are switched off, so only TTD-N's report job runs.
			st.executeUpdate("update TIMERTASKDRIVERDSPC set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVERDSPC where SerialNo = 'TTD-N'");
			st.executeUpdate("insert into TIMERTASKDRIVERDSPC (SerialNo, TaskName, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, Status) values "
					+ "('TTD-N', 'new users', 'JAVA', 'D', '1', 'com.velvora.app.TimerTask.NewUserWorkReport', '2026/12/14 08:00:00', '1')");
			// The report rows for that date are removed, so the single-row check below is not
			// confused by earlier runs.
			st.executeUpdate("delete from NEWUSERINFOREPORT where InputDate = '2031/03/01'");
			st.executeUpdate("delete from USER_INFORMATION where ID like 'TTD-%'");
			st.executeUpdate("delete from USER_INFO where UserID = 'TTD-U'");
			st.executeUpdate("delete from SALE_MANAGER where SalerName = 'TTD-S'");
			st.executeUpdate("delete from SALE_CHANNEL where ChannelCode = 'TTD-C'");
			// The keys are seeded so that they link up: USER_INFORMATION.Referrer TTD-U,
			// USER_INFO.UserName TTD-S, SALE_MANAGER.SalerName TTD-S, BelongOrg TTD-C, and the
			// SALE_CHANNEL row with this CorpName.
			st.executeUpdate("insert into SALE_CHANNEL (ChannelCode, CorpName) values ('TTD-C', '创新营销部')");
			st.executeUpdate("insert into SALE_MANAGER (SalerName, BelongOrg) values ('TTD-S', 'TTD-C')");
			st.executeUpdate("insert into USER_INFO (UserID, UserName) values ('TTD-U', 'TTD-S')");
			// CreatedAt uses dashes, unlike the slash dates elsewhere. TTD-1 registers on the
			// report day and TTD-2 two days earlier, so only TTD-1 should be counted.
			st.executeUpdate("insert into USER_INFORMATION (ID, Referrer, ChannelCode, CreatedAt) values ('TTD-1', 'TTD-U', '0', '2031-03-01 10:00:00'), ('TTD-2', 'TTD-U', '0', '2031-02-27 10:00:00')");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof TimerTaskDSPC) program.run();

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select InnovateNewUser, MarketNewUser, SumNewUser from NEWUSERINFOREPORT where InputDate = '2031/03/01'");
			assertEquals(true, rs.next());
			// One innovation user, no market user, one in total.
			assertEquals("1|0|1", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			// Exactly one report row for the day.
			assertEquals(false, rs.next());
		}
	}

	/** A Jiujiang deduction of a loan whose partner serial (UplSerialNo) is not its application's number still lands in
	 *  DEDUCT_TEMP: the loan is joined to its application by ApplySerialNo, as in the fee branch. */
	@Test
	public void pollerCopiesJiujiangDeductOfLoanWithOwnPartnerSerial() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/12/14', '0')");
			st.executeUpdate("update TIMERTASKDRIVER set Status = '0' where Status = '1'");
			st.executeUpdate("delete from TIMERTASKDRIVER where SerialNo = 'TPU-T'");
			st.executeUpdate("insert into TIMERTASKDRIVER (SerialNo, TaskMethod, Time_IntervalType, Time_Interval, Excute, ExcuteTime, CongigStatus, Status) values "
					+ "('TPU-T', 'JAVA', 'D', '1', 'com.velvora.app.TimerTask.PartnerDeductDayTimer', '2026/12/14 08:00:00', '0', '1')");
			// Only the two tables this test writes by PutOutNo are cleared.
			for (String t : new String[] {"DEDUCT_TEMP", "JJPOS_DEDUCT"}) st.executeUpdate("delete from " + t + " where PutOutNo like 'TPU-%'");
			st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo like 'TPU-%'");
			st.executeUpdate("delete from BUSINESS_APPLY where SerialNo like 'TPU-%'");
			st.executeUpdate("delete from IND_INFO where CustomerID like 'TPU-%'");
			st.executeUpdate("insert into BUSINESS_APPLY (SerialNo) values ('TPU-A1')");
			st.executeUpdate("insert into IND_INFO (CustomerID, CertID) values ('TPU-C1', '110101198001010022')");
			// The partner serial JJ-IOU-1 differs from the application number TPU-A1, so a join on
			// UplSerialNo would find no application.
			st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, ApplySerialNo, UplSerialNo, CustomerID, CustomerName) values ('TPU-1', 'TPU-A1', 'JJ-IOU-1', 'TPU-C1', 'Sun')");
			st.executeUpdate("insert into JJPOS_DEDUCT (SerialNo, InputDate, PutOutNo, Amt, ExecuteFlag, DeductFlag, LineID, DeductAccNo, PayDate, STerm) values "
					+ "('TPU-J1', '2026/12/14', 'TPU-1', 120, '1', '1', 'TPU', '6222000003', '2026/12/14', 1)");
		}
		TaskFactory.initTask("sys-config/TaskConfig.xml");
		for (ExecAbstract program : TaskFactory.createPrograms("TimerTask"))
			if (program instanceof TimerTask) program.run();

		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select PutOutNo, ApplySerialNo, BusinessSum from DEDUCT_TEMP where PutOutNo like 'TPU-%'");
			assertEquals(true, rs.next());
			// The row lands with ApplySerialNo TPU-A1 taken from the loan, and with the deducted
			// 120 below.
			assertEquals("TPU-1|TPU-A1", rs.getString(1) + "|" + rs.getString(2));
			assertEquals(120, rs.getDouble(3), 0.001);
		}
	}
}
