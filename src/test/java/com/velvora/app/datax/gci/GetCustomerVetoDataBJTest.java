/*
 * Checks that GetCustomerVetoDataBJ.runOP writes last month's vetoed application into a GBK file
 * named for the current month. It also checks that the file lands on a local SFTP server described
 * by a PARTNER_POSTLOAN_CONFIGFILE row.
 */
package com.velvora.app.datax.gci;

import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.sshd.server.SshServer;
import org.junit.Test;

import com.velvora.app.linkBank.GetCustomerVetoDataBJ;
import com.velvora.are.ARE;

public class GetCustomerVetoDataBJTest {
	/** The monthly veto list of line RL20150629000003: last month's vetoed application goes into the file put on the partner's SFTP server. */
	@Test
	public void vetoListOfLastMonthIsUploaded() throws Exception {
		// The veto folder is created first and its parent becomes the server root, so the
		// configured remote path /veto/ resolves to target/sftp-veto/veto.
		Path root = Files.createDirectories(Paths.get("target/sftp-veto/veto").toAbsolutePath()).getParent();
		Calendar c = Calendar.getInstance();
		// The name uses the current month with day 01, computed before c moves back a month.
		String file = "SAMPLECO_CREDITREPORT_RL20150629000003_" + new SimpleDateFormat("yyyyMM").format(c.getTime()) + "01.txt";
		Files.deleteIfExists(root.resolve("veto/" + file));
		// From here c stands for last month, which supplies the month of the seeded ChargeLotDate.
		c.add(Calendar.MONTH, -1);
		String home = System.getProperty("user.home");
		// Port 0 lets the server pick a free port. The bound port is read back through getPort for
		// the config row.
		SshServer sshd = LoanAfterTaskUtilTest.sftpServer(root, 0, "veto", "secret", "target/sftp-veto-home");
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where LineID = 'RL20150629000003'");
			st.executeUpdate("insert into PARTNER_POSTLOAN_CONFIGFILE (LineID, Attribute2, Attribute3, Attribute4, Attribute5, Attribute6) values ('RL20150629000003', 'veto', 'secret', '/veto/', 'localhost', '" + sshd.getPort() + "')");
			st.executeUpdate("delete from AHEADWILL_INFO where SerialNo = 'GCV-1'");
			st.executeUpdate("insert into AHEADWILL_INFO (SerialNo, CustomerName, CertID, ReportStatus, ChargeLotDate, LineID, Flag) values ('GCV-1', 'Zhou', '110101199001011234', '1', '"
					+ new SimpleDateFormat("yyyy/MM").format(c.getTime()) + "/05', 'RL20150629000003', '09')");
			new GetCustomerVetoDataBJ().runOP(conn);
			st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where LineID = 'RL20150629000003'");
			st.executeUpdate("delete from AHEADWILL_INFO where SerialNo = 'GCV-1'");
		} finally {
			System.setProperty("user.home", home);
			sshd.stop();
		}
		// The uploaded file is read as GBK, and only its leading serial, name and ID fields are
		// compared.
		assertTrue(new String(Files.readAllBytes(root.resolve("veto/" + file)), Charset.forName("GBK")).startsWith("GCV-1|Zhou|110101199001011234|"));
	}
}
