package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.Test;

import com.dc.eai.data.CompositeData;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.InterfaceInboundTest;
import com.velvora.task.TaskBuilder;

import jxl.Sheet;
import jxl.Workbook;

public class FundFilesTest {
	/** fund-files.xml: the centre's transfer file (named by its ESB notice) and the day's deduct list (yesterday's left on the server) loaded, the transfers sent back as a sheet. */
	@Test
	public void taskFileLoadsCentreFilesAndSendsSheet() throws Exception {
		loadCentreFiles(false);
	}

	/** The file platform's notice posted to the inbound servlet, as the web start serves it (11005000002, scene 01), is
	 *  answered S and logged where the next fund-files.xml start finds the centre's file; a notice without its MD5 is refused. */
	@Test
	public void centreNoticePostedToTheServletIsFound() throws Exception {
		loadCentreFiles(true);
	}

	/** DealImpFundFile in insert mode: a DelWhere on {$LastDate} clears the rows of the day before the batch date, not the batch date's. */
	@Test
	public void deductListDelWhereOnTheLastDateClearsTheDayBefore() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/11/22', '0')");
			st.executeUpdate("delete from GJJ_ZTOB");
			st.executeUpdate("insert into GJJ_ZTOB (LoanNo, InputDate, DeductType) values ('L021', '20261121', '1'), ('L022', '20261122', '1')");
		}
		Path dir = Files.createTempDirectory("ztob");
		Files.write(dir.resolve("GJJ_ZTOB.txt"), "|0|\n".getBytes(StandardCharsets.UTF_8)); // the check line alone: nothing to load
		com.velvora.task.ExecuteUnit unit = TaskBuilder.buildTaskFromXML("etc/task/fund-files.xml").getTargets().get(0).getUnits().stream()
				.filter(u -> u.getName().equals("DealImpFundFile")).findFirst().get();
		unit.setProperty("InputFileUrl", dir + "/");
		unit.setProperty("DelWhere", "INPUTDATE = '{$LastDate}'");
		assertEquals(1, unit.execute());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select LoanNo from GJJ_ZTOB");
			rs.next();
			assertEquals("L022", rs.getString(1));
			assertEquals(false, rs.next());
		}
	}

	private static void loadCentreFiles(boolean posted) throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/11/22', '0')");
			st.executeUpdate("delete from TRANSACTION_LOG where Service_Code = '11005000002@01'");
			if (!posted)
				st.executeUpdate("insert into TRANSACTION_LOG (ReceiveSystem, Service_Code, Remark) values ('FROM_ESB', '11005000002@01', 'GJJ_CTOB_20261122_0930.txt')");
			st.executeUpdate("delete from GJJ_ZTOB");
			st.executeUpdate("insert into GJJ_ZTOB (LoanNo, InputDate, DeductType) values ('L000', '2026/11/21', '1')");
		}
		if (posted) {
			String[] notice = { "RESPONSE_FILE_NAME", "GJJ_CTOB_20261122_0930.txt", "UPLOAD_FILE_NAME", "GJJ_CTOB_20261122_0930.txt",
					"SUB_SYSTEM_NO", "GJJ", "FILE_PATH", "/GJJ/20261122/", "FILE_MD5", "" };
			CompositeData refused = postNotice("01", "GJJ_CTOB_20261122_0930.txt", notice);
			assertEquals("F 000", ESBInstance.getValue(refused, "RET_STATUS") + " " + ESBInstance.getValue(refused, "RET_CODE"));
			notice[9] = "MD5-GJJ";
			assertEquals("S", ESBInstance.getValue(postNotice("01", "GJJ_CTOB_20261122_0930.txt", notice), "RET_STATUS"));
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				// the refused notice is logged too (Ret_Status F, the same file name): it goes, so the start reads the answered one
				assertEquals(1, st.executeUpdate("delete from TRANSACTION_LOG where Service_Code = '11005000002@01' and Ret_Status = 'F'"));
			}
		}
		Path ftpRoot = Paths.get("target/ftp-root").toAbsolutePath();
		Files.createDirectories(ftpRoot.resolve("GJJ/20261122"));
		Files.write(ftpRoot.resolve("GJJ/20261122/GJJ_CTOB_20261122_0930.txt"),
				"L001|01|1000.00|0|20261122\nL002|03|500.00|100.00|20261122\n2|1500.00\n".getBytes(StandardCharsets.UTF_8));
		Path sftpRoot = Paths.get("target/sftp-root").toAbsolutePath();
		Files.createDirectories(sftpRoot.resolve("upload/gjj"));
		Files.write(sftpRoot.resolve("upload/gjj/GJJ_ZTOB_LIST_20261122.txt"), "|L001|1|20261122|\n|L002|2|20261122|\n|2|\n".getBytes(StandardCharsets.UTF_8));
		Files.write(sftpRoot.resolve("upload/gjj/GJJ_ZTOB_LIST_20261121.txt"), "|L009|1|20261121|\n|L008|1|20261121|\n|2|\n".getBytes(StandardCharsets.UTF_8));
		String home = System.getProperty("user.home");
		FtpServer ftp = IcsFilesTest.ftpServer(ftpRoot);
		SshServer sftp = LoanAfterTaskUtilTest.sftpServer(sftpRoot, 2222, "dspm", "SFTP_PASSWORD", "target/sftp-home");
		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/fund-files.xml").start());
		} finally {
			System.setProperty("user.home", home);
			sftp.stop();
			ftp.stop();
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select LoanNo, LoanType, PayAmt, UseAmt from GJJ_CTOB where InputDate = '2026/11/22' order by LoanNo");
			for (String row : new String[] { "L001 01 1000.0 0.0", "L002 03 500.0 100.0" }) {
				rs.next();
				assertEquals(row, rs.getString(1) + " " + rs.getString(2) + " " + rs.getDouble(3) + " " + rs.getDouble(4));
			}
			rs = st.executeQuery("select Remark from TRANSACTION_LOG where Service_Code = '11005000002@01'");
			rs.next();
			assertEquals("oldGJJ_CTOB_20261122_0930.txt", rs.getString(1));
			rs = st.executeQuery("select LoanNo || ' ' || DeductType || ' ' || InputDate from GJJ_ZTOB order by LoanNo");
			for (String row : new String[] { "L001 1 2026/11/22", "L002 2 2026/11/22" }) {
				rs.next();
				assertEquals(row, rs.getString(1));
			}
			assertEquals(false, rs.next());
		}
		Sheet sheet = Workbook.getWorkbook(ftpRoot.resolve("GJJ_CTOB_RECEIVED.xls").toFile()).getSheet(0);
		assertEquals(3, sheet.getRows());
		assertEquals("L002", sheet.getCell(0, 2).getContents());
	}

	/** A file notice (service code 11005000002, the scene, the file path in SYS_HEAD, the named values in BODY) posted to
	 *  the inbound servlet with the configuration the web start loads; the servlet's reply. */
	static CompositeData postNotice(String scene, String filePath, String... body) throws Exception {
		try (Connection c = ARE.getDBConnection("als")) {
			SystemConfig.loadSystemConfig(true, c);
		}
		OCIConfig.loadOCIConfig();
		return InterfaceInboundTest.post("11005000002", scene, filePath, body);
	}
}
