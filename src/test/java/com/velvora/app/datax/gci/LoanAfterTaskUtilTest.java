/*
 * Holds the SFTP server helper that the other tests in this package reuse, and a test of
 * LoanAfterTaskUtil. sftpServer starts an SSHD server with password login over a folder, writes a
 * known_hosts entry for it and then repoints user.home. Its callers therefore save user.home first
 * and restore it in finally. The test puts an OK file and an IOU file on that server, configures
 * the partner rows and runs only LoanAfterTaskUtil from the scheduler's BatchTask programs. It
 * then checks the loaded temp row, the loan's overdue fields, the OK-file record, the reset mark
 * and the two mails.
 */
package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Test;

import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.app.TimerTask.SmtpSink;
import com.velvora.are.ARE;

public class LoanAfterTaskUtilTest {
	/**
	 * An SFTP server on localhost serving the folder root to one user; the code checks the host key strictly against
	 * ~/.ssh/known_hosts, so user.home becomes a home of the test's own (under target) that holds this server's key.
	 */
	static SshServer sftpServer(Path root, int port, String userName, String password, String testHome) throws Exception {
		// The host key is stored in target/sftp-hostkey.ser, so servers started by this helper
		// present the same EC key across runs.
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(Paths.get("target/sftp-hostkey.ser"));
		keys.setAlgorithm(KeyUtils.EC_ALGORITHM);
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("localhost");
		// Port 0 asks the system for a free port, and getPort returns the bound one after start.
		sshd.setPort(port);
		sshd.setKeyPairProvider(keys);
		// Only the given user name and password pair is accepted.
		sshd.setPasswordAuthenticator((user, pwd, session) -> userName.equals(user) && password.equals(pwd));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Each session sees root as /, so remote paths such as /P01 resolve under it.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sshd.start();
		// Built after start, so the entry can carry the bound port in [localhost]:port form.
		Path knownHosts = Paths.get(testHome, ".ssh", "known_hosts").toAbsolutePath();
		Files.createDirectories(knownHosts.getParent());
		// loadKeys returns the key pair the provider created or read back, and the first one is
		// the EC key set above.
		KeyPair key = keys.loadKeys(null).iterator().next();
		Files.write(knownHosts, ("[localhost]:" + sshd.getPort() + " " + PublicKeyEntry.toString(key.getPublic()) + "\n").getBytes(StandardCharsets.UTF_8));
		// user.home becomes testHome, the parent of .ssh. This is JVM-wide state, hence the save
		// and restore in each caller.
		System.setProperty("user.home", knownHosts.getParent().getParent().toString());
		return sshd;
	}

	/** The scheduler's LoanAfterTaskUtil finds the partner's OK file on its SFTP server, mails, and runs loan-after.xml, which downloads the IOU file, loads it and updates the loan's overdue balance. */
	@Test
	public void launcherLoadsPartnerFilesFromSftp() throws Exception {
		Path root = Paths.get("target/sftp-root").toAbsolutePath();
		Files.createDirectories(root.resolve("P01"));
		// Both names follow the configured patterns, with line ID P01 and a date one day before
		// CurDeductDate.
		Files.write(root.resolve("P01/OK_P01_20261213.ok"), new byte[0]);
		// A header line and one IOU row. The asserted values come from its fields: 8000 normal
		// balance, 500 overdue principal, 40 overdue interest, 3.5 fine and 13 days.
		Files.write(root.resolve("P01/IOUS_P01_20261213.txt"), ("head\n"
				+ "AP001|PP001|ORG1|ID1|Li Lei|BT|10000|1|12|2026/01/01|2027/01/01|8000|0.12345678|2026/12/01|13|500|40|0|3.5|1.5||N\n")
				.getBytes(StandardCharsets.UTF_8));
		String home = System.getProperty("user.home");
		SshServer sshd = sftpServer(root, 0, "partner", "secret", "target/sftp-home");
		try (SmtpSink smtp = new SmtpSink(Integer.parseInt(ARE.getProperty("MAIL_SERVERPORT")))) {
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				st.executeUpdate("delete from PLOAN_SETUP");
				// PartnerLoanAfterFileMark starts at 1, and the check at the end expects 0.
				st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login, PartnerLoanAfterFileMark) values ('2026/12/14', '0', '1')");
				st.executeUpdate("delete from CODE_LIBRARY where CodeNo = 'FCREsbContral'");
				st.executeUpdate("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute) values ('FCREsbContral', '0010', '0'), ('FCREsbContral', '0020', 'LAUSER'), ('FCREsbContral', '0030', 'LAORG')");
				st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE");
				st.executeUpdate("delete from PARTNER_OKFILE_RECORD");
				st.executeUpdate("delete from PARTNER_IOUS_TEMP");
				// Shared tail of both config rows: user, password, remote folder, host, the bound
				// port and the local download folder.
				String sftp = "'partner', 'secret', '/P01', 'localhost', '" + sshd.getPort() + "', '" + Paths.get("target/loanafter").toAbsolutePath() + "/')";
				// Type 0 names the OK file and type 4 the IOU file, through the ${LINEID} and
				// ${BUSINESSDATE} placeholders.
				st.executeUpdate("insert into PARTNER_POSTLOAN_CONFIGFILE values ('P01', 'Partner One', '0', 'OK_${LINEID}_${BUSINESSDATE}.ok', " + sftp);
				st.executeUpdate("insert into PARTNER_POSTLOAN_CONFIGFILE values ('P01', 'Partner One', '4', 'IOUS_${LINEID}_${BUSINESSDATE}.txt', " + sftp);
				st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo = 'BPLA01'");
				st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, UplSerialNo, Approve_Status) values ('BPLA01', 'AP001', '1')");
				st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'BPLA01'");
				st.executeUpdate("insert into LOAN_BALANCE (PutOutNo) values ('BPLA01')");
			}
			TaskFactory.initTask("sys-config/TaskConfig.xml");
			for (ExecAbstract program : TaskFactory.createPrograms("BatchTask"))
				if (program instanceof LoanAfterTaskUtil) program.run();
			// Exactly two mails are expected from this run.
			assertEquals(2, smtp.messages.size());
		} finally {
			System.setProperty("user.home", home);
			sshd.stop();
		}
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("select LineID, InputDate, NormalBalance, OverdueInnerInteFine from PARTNER_IOUS_TEMP");
			rs.next();
			assertEquals("P01", rs.getString(1));
			// InputDate is expected to be CurDeductDate from PLOAN_SETUP, not the earlier date in
			// the file name.
			assertEquals("2026/12/14", rs.getString(2));
			assertEquals(8000.0, rs.getDouble(3), 0.001);
			rs = st.executeQuery("select OverDueDate, OverDueCarp, OverDueInter, OverDueInnerInteFine, OverdueDays from LOAN_BALANCE where PutOutNo = 'BPLA01'");
			rs.next();
			assertEquals("2026/12/01", rs.getString(1));
			assertEquals(500.0, rs.getDouble(2), 0.001);
			assertEquals(40.0, rs.getDouble(3), 0.001);
			assertEquals(3.5, rs.getDouble(4), 0.001);
			assertEquals(13.0, rs.getDouble(5), 0.001);
			rs = st.executeQuery("select count(*) from PARTNER_OKFILE_RECORD where LineID = 'P01' and InputDate = '2026/12/14'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			rs = st.executeQuery("select PartnerLoanAfterFileMark from PLOAN_SETUP");
			rs.next();
			assertEquals("0", rs.getString(1));
		}
	}
}
