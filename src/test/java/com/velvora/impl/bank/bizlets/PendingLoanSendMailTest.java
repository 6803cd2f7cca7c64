/*
 * Runs the pending-loan mail bizlet for one partner line against a local SFTP server and reads
 * back the letter PDF it leaves under target/ImageDocumentZip. The test seeds the line and its
 * mail settings with the seal flag set. It also seeds one loan linked from putout to contract,
 * application and customer. It then starts the server and points user.home at a folder holding a
 * matching known_hosts entry. After calling the bizlet it restores user.home and stops the server,
 * then checks the PDF's first page.
 */
package com.velvora.impl.bank.bizlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Stream;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.velvora.are.ARE;
import com.velvora.awe.control.RunBizletServlet;

/** Sending a partner line's pending loans: the recommendation letter it writes when the line is sealed. */
public class PendingLoanSendMailTest {

	/**
	 * The line number joins the partner row, the mail settings and the putout.
	 */
	private static final String LINE = "RL20261215000001";

	@Test
	public void aSealedLineGetsItsRecommendationLetter() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into CL_INFO_P (LineID, PartnerName) key (LineID) values ('" + LINE + "', '测试银行')");
			st.executeUpdate("merge into PENDINGLOANMAIL_CONFIG (SerialNo, BelongOrg, LineID, Recipient, Sender, RecommendSealFlag) key (SerialNo) values ('PLS-M1', 'PLS-O1', '" + LINE + "', 'bank@localhost', 'dspm@localhost', 'Y')");
			st.executeUpdate("merge into IND_INFO (CustomerID, CertID) key (CustomerID) values ('PLS-C1', '110101199001011234')");
			st.executeUpdate("merge into BUSINESS_APPLY (SerialNo, CustomerID) key (SerialNo) values ('PLS-A1', 'PLS-C1')");
			st.executeUpdate("merge into BUSINESS_CONTRACT (SerialNo, RelativeSerialNo) key (SerialNo) values ('PLS-BC1', 'PLS-A1')");
			st.executeUpdate("merge into BUSINESS_PUTOUT (SerialNo, ContractSerialNo, CustomerID, CustomerName, BusinessSum, LoanTerm, LineID, PutOutStatus, BusinessRate, InputOrgID) key (SerialNo) values ('PLS-P1', 'PLS-BC1', 'PLS-C1', '张三', 50000, '12', '" + LINE + "', '0', '9.6', 'PLS-O1')");
		}
		// the image server (settings PENDINGLOAN_*: localhost:2222, root target/PENDINGLOAN_ROOT), known to the user's known_hosts
		new File("target/PENDINGLOAN_ROOT").mkdirs();
		// Clearing earlier output means the search below can only find a PDF written by this run.
		org.springframework.util.FileSystemUtils.deleteRecursively(new File("target/ImageDocumentZip"));
		// The server accepts any password and serves the working directory, and its EC host key is
		// generated into target/pls-home.
		SshServer sftp = SshServer.setUpDefaultServer();
		sftp.setPort(2222);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(new File("target/pls-home/hostkey.ser").toPath());
		keys.setAlgorithm("EC");
		sftp.setKeyPairProvider(keys);
		sftp.setPasswordAuthenticator((user, password, session) -> true);
		sftp.setSubsystemFactories(java.util.Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(new File(".").getCanonicalFile().toPath()));
		sftp.start();
		File knownHosts = new File("target/pls-home/.ssh/known_hosts");
		knownHosts.getParentFile().mkdirs();
		// The entry uses the bracketed host:port form that known_hosts files need for a
		// non-default port, followed by this server's public key.
		Files.write(knownHosts.toPath(), ("[localhost]:2222 " + PublicKeyEntry.toString(keys.loadKeys(null).iterator().next().getPublic()) + "\n").getBytes("UTF-8"));
		String home = System.getProperty("user.home");
		// Swapping user.home lets a client that reads ~/.ssh/known_hosts find the file written
		// above. The finally block restores the old value and stops the server even if the bizlet
		// throws.
		System.setProperty("user.home", new File("target/pls-home").getAbsolutePath());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/RunBizlet");
		request.addParameter("ClassName", "com.velvora.impl.bank.bizlets.PendingLoanSendMail");
		request.addParameter("SerialNo", "PLS-P1");
		request.addParameter("OrgID", "PLS-O1");
		request.addParameter("LineID", LINE);
		request.addParameter("UserID", "PLS-U1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			new RunBizletServlet().service(request, response);
		} finally {
			System.setProperty("user.home", home);
			sftp.stop();
		}
		// the letter is written, then sealed by the signature service (SignaTureURL), which is not up here
		assertEquals("CommonFilefailed", response.getContentAsString());

		// The letter is named by today's date as yyyyMMdd, then the partner name from CL_INFO_P,
		// then a fixed suffix.
		String name = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "测试银行推荐函.pdf";
		File pdf;
		try (Stream<java.nio.file.Path> files = Files.walk(new File("target/ImageDocumentZip").toPath())) {
			// If no file has that name, get on the empty Optional throws and the test fails.
			pdf = files.filter(p -> p.getFileName().toString().equals(name)).findFirst().get().toFile();
		}
		String page1 = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		assertTrue(page1, page1.contains("张三"));
		assertTrue(page1, page1.contains("推荐确认函"));
		// The business sum 50000 appears with a thousands separator as 50,000.
		assertTrue(page1, page1.contains("50,000"));
	}
}
