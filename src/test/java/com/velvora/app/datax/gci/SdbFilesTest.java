/*
 * Stages a day's SDB exchange: three AS400_PAMS rows, a request file and its check file under the
 * NAS path for the deduct date, and an answer file under a local FTP root. It runs sdb-files.xml
 * against that FTP server, then checks that the check file arrived unchanged and that each answer
 * line's amount and text landed on its row. It also checks that the SDBDateFile flag went from N
 * to Y.
 */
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
import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class SdbFilesTest {
	/** sdb-files.xml: the day's request and check files sent, the answer's two deducts and one refusal written into AS400_PAMS. */
	@Test
	public void taskFileSendsRequestAndLoadsAnswer() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login) values ('2026/11/21', '0')");
			// The flag starts at N so that the Y read at the end can only come from this run.
			st.executeUpdate("update CODE_LIBRARY set Attribute1 = 'N' where CodeNo = 'SDBDateFile' and ItemNo = '10'");
			st.executeUpdate("delete from AS400_PAMS where BankFlag = 'SDB'");
			// Each answer line below starts with the last 14 digits of one of these
			// BusinessSerialNo values, e.g. 11210000000001 for SDB01.
			st.executeUpdate("insert into AS400_PAMS (PutOutNo, BusinessSerialNo, BankFlag, ActualAmount) values ('SDB01', '9474442611210000000001', 'SDB', 0), ('SDB02', '9474442611210000000002', 'SDB', 0), ('SDB03', '9474442611210000000003', 'SDB', 0)");
		}
		// The directory name 20261121 matches the CurDeductDate 2026/11/21 set above.
		Path nas = Paths.get(ARE.getProperty("NASUrl"), "SDB/20261121");
		Files.createDirectories(nas);
		Files.write(nas.resolve("REQ-PAMS.txt"), "9474442611210000000001|...\n".getBytes(StandardCharsets.UTF_8));
		// The check file's content is only compared byte for byte with the uploaded copy after the
		// run.
		Files.write(nas.resolve("REQ-PAMS.txt.chk"), "00000003|00000000000030000|\n".getBytes(StandardCharsets.UTF_8));
		Path root = Paths.get("target/ftp-root").toAbsolutePath();
		Files.createDirectories(root.resolve("SDB/20261121"));
		// After the 14 digits come a flag (N or E), a 15-digit amount in cents and the text:
		// 000000000010000 gives 100.0, 000000000002550 gives 25.5, and the E line gives 0.0 with
		// "no balance".
		Files.write(root.resolve("SDB/20261121/RSP-PAMS.txt"), IcsFilesTest.answer("11210000000001N000000000010000deducted",
				"11210000000002N000000000002550deducted", "11210000000003E000000000000000no balance").getBytes(StandardCharsets.UTF_8));
		FtpServer ftp = IcsFilesTest.ftpServer(root);
		try {
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/sdb-files.xml").start());
		} finally {
			// The FTP server is stopped even when the task fails or the assertion throws.
			ftp.stop();
		}
		assertEquals(Files.readAllLines(nas.resolve("REQ-PAMS.txt.chk")), Files.readAllLines(root.resolve("SDB/20261121/REQ-PAMS.txt.chk")));
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// The digest is trimmed so that trailing spaces in the stored column do not break the
			// string comparison.
			ResultSet rs = st.executeQuery("select PutOutNo, ActualAmount, trim(Digest) from AS400_PAMS where BankFlag = 'SDB' order by PutOutNo");
			for (String row : new String[] { "SDB01 100.0 deducted", "SDB02 25.5 deducted", "SDB03 0.0 no balance" }) {
				rs.next();
				assertEquals(row, rs.getString(1) + " " + rs.getDouble(2) + " " + rs.getString(3));
			}
			rs = st.executeQuery("select Attribute1 from CODE_LIBRARY where CodeNo = 'SDBDateFile' and ItemNo = '10'");
			rs.next();
			assertEquals("Y", rs.getString(1));
		}
	}
}
