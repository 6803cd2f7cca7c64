/*
 * Runs the deduct-file exchange task built from etc/task/fcr-files.xml against an Apache FtpServer
 * and a JDK HttpServer. The FtpServer holds the answer file, and the HttpServer unpacks each ESB
 * request, records a key for it and answers in the packed format. Both tests go through
 * exchange(), which first seeds the Loan tables, the NAS folder and the FTP home. They differ only
 * in whether the answer-file notice is written to TRANSACTION_LOG directly or posted to the
 * inbound servlet. exchange() then checks the generated files, the updated rows and the requests
 * the host received in order. It starts the task again to see that only the refused notice is
 * resent.
 */
package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.dcfs.esb.client.converter.PackUtil;
import com.sun.net.httpserver.HttpServer;
import com.velvora.app.datax.gci.util.FileMD5Tools;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.Task;
import com.velvora.task.TaskBuilder;

public class FcrFilesTaskTest {
	/** The FCR exchange from its task file: 1001 deduct records give two files (1000 records each at most, the tab in an
	 *  account dropped) logged in FILESTATUS_INFO; the business upload reaches the FTP server; FCR's answer (status 13,
	 *  notice S) is fetched, its MD5 checked and its two lines (blanks trimmed) update ICS_PAMS; both answered files are
	 *  noticed to Bcard (the fee file under its FCR- name, no MD5); of the two transferred files the host refuses one
	 *  notice: the start fails and the next start sends only that one again. */
	@Test
	public void fcrExchangeRunsFromItsTaskFile() throws Exception {
		exchange(false);
	}

	/** FCR's notice of its answer file posted to the inbound servlet, as the web start serves it (11005000002, scene 52),
	 *  is answered S and logged where the same exchange's start finds it. */
	@Test
	public void fcrNoticePostedToTheServletIsFound() throws Exception {
		exchange(true);
	}

	private static void exchange(boolean posted) throws Exception {
		Task task = TaskBuilder.buildTaskFromXML("etc/task/fcr-files.xml");
		// The third unit of the first target is the upload step, and its properties supply the FTP
		// port, user name and password.
		ExecuteUnit upload = task.getTargets().get(0).getUnits().get(2);
		File home = new File("target/ftp-fcr");
		File nas = new File(ARE.getProperty("NASUrl"), "FCR/20261214");
		nas.mkdirs();
		new File(home, "out").mkdirs();
		// A header line and two detail lines, where the blanks around 100.50 must be trimmed for
		// the amount checked below.
		String answer = "0|2\n1|FCR-I1| 100.50 |paid\n1|FCR-I2|200.00|paid\n";
		Files.write(new File(home, "out/FCR-0258TS26121400001.txt").toPath(), answer.getBytes(StandardCharsets.UTF_8));
		// The upload source on the NAS, which the task copies to the FTP home under another name,
		// checked after the start.
		Files.write(new File(nas, "BIFMFBATUP26121401.txt").toPath(), "upload\n".getBytes(StandardCharsets.UTF_8));
		for (String f : new String[] { "FCR-T1", "FCR-T2" })
			Files.write(new File(nas, "EXT-" + f + ".txt").toPath(), f.getBytes(StandardCharsets.UTF_8));
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
			st.executeUpdate("delete from PAMS_AS400");
			// system_range yields rows 1 to 1001, one more than a file holds, so the records split
			// into files of 1000 and 1.
			st.executeUpdate("insert into PAMS_AS400 (DeductSerialNo, PutOutNo, DeductAccNo, PayAmount) select x, 'FCR-' || x, '6222' || x, 10 from system_range(1, 1001)");
			// Record 1001's account gets a tab in the middle, which the written file must drop.
			st.executeUpdate("update PAMS_AS400 set DeductAccNo = '6222' || char(9) || '1001' where DeductSerialNo = '1001'");
			st.executeUpdate("delete from FILESTATUS_INFO where FileType = 'DEDUCT'");
			// T1 and T2 are created and transferred but not yet noticed, while B1 and B2 are
			// answered files awaiting their notice, B2 under an FCR- name and with ExpHandlingFlag
			// 1.
			st.executeUpdate("insert into FILESTATUS_INFO (FileNo, ExtFileName, FileType, InputDate, CreateStatus, TransferStatus, DealFlag, FileStatus, FcrFileName, FcrMD5, FcrUrl, ExpHandlingFlag) values "
					+ "('FCR-T1', 'EXT-FCR-T1.txt', 'DEDUCT', '2026/12/14', 'S', 'S', null, null, null, null, null, null), "
					+ "('FCR-T2', 'EXT-FCR-T2.txt', 'DEDUCT', '2026/12/14', 'S', 'S', null, null, null, null, null, null), "
					+ "('FCR-B1', 'EXT-FCR-B1.txt', 'DEDUCT', '2026/12/14', 'S', null, 'S', 'S', 'ANS-B1.txt', 'MD5B1', '/out/', '0'), "
					+ "('FCR-B2', 'EXT-FCR-B2.txt', 'DEDUCT', '2026/12/14', 'S', null, 'S', 'S', 'FCR-FCR-B2.txt', 'MD5B2', '/out/', '1')");
			st.executeUpdate("delete from ICS_PAMS where BusinessSerialNo like 'FCR-I%'");
			// These rows start with Flag 0 and are updated by the answer lines.
			st.executeUpdate("insert into ICS_PAMS (BusinessSerialNo, InputDate, Flag) values ('FCR-I1', '2026/12/14', '0'), ('FCR-I2', '2026/12/14', '0')");
			// FCR's notice of its answer file, as the inbound service logs it
			st.executeUpdate("delete from TRANSACTION_LOG where ReceiveSystem = 'FROM_ESB' and Service_Code = '11005000002@52'");
			// Describe holds the answer file name and its MD5 joined by @, and Remark holds the
			// URL.
			if (!posted) st.executeUpdate("insert into TRANSACTION_LOG (ReceiveSystem, Service_Code, Ret_Status, Describe, Remark) values ('FROM_ESB', '11005000002@52', 'S', 'FCR-0258TS26121400001.txt@"
					+ FileMD5Tools.getFileMD5String(new File(home, "out/FCR-0258TS26121400001.txt")) + "', 'ftps://localhost/out/')");
		}

		if (posted) {
			// The MD5 is taken from the file itself, so the task's check of the fetched file
			// agrees.
			String md5 = FileMD5Tools.getFileMD5String(new File(home, "out/FCR-0258TS26121400001.txt"));
			assertEquals("S", ESBInstance.getValue(FundFilesTest.postNotice("52", "ftps://localhost/out/", "FILE_NO", "0258TS26121400001",
					"RESPONSE_FILE_NAME", "FCR-0258TS26121400001.txt", "CONSUMER_ID", "FCR", "FILE_PATH", "/out/", "FILE_MD5", md5), "RET_STATUS"));
		}
		FtpServerFactory ftp = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// The listener takes the upload unit's port so the task reaches this server.
		listener.setPort(Integer.parseInt(upload.getProperty("ServerFtpsPort")));
		ftp.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(upload.getProperty("UserName"));
		user.setPassword(upload.getProperty("PassWord"));
		user.setHomeDirectory(home.getAbsolutePath());
		// Write permission lets the task upload into the home, which also holds out/ with the
		// answer file.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		ftp.getUserManager().save(user);
		FtpServer server = ftp.createServer();
		// the host: FCR's file status 13 (sent, notice S); the first notice of FCR-T2 refused, every other request accepted
		List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		java.util.Set<String> refusedOnce = Collections.synchronizedSet(new java.util.HashSet<String>());
		Properties env = new Properties();
		try (InputStream in = FcrFilesTaskTest.class.getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties")) {
			env.load(in);
		}
		URL bus = new URL(env.getProperty("ESBClient.URL"));
		// The host binds the host, port and path of the bus URL that the ESB client reads from the
		// same properties file.
		HttpServer host = HttpServer.create(new InetSocketAddress(bus.getHost(), bus.getPort()), 0);
		host.createContext(bus.getPath(), ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) { in.transferTo(body); }
			CompositeData request = PackUtil.unpack(body.toByteArray());
			String code = (String) ESBInstance.getValue(request, "SERVICE_CODE");
			// Requests coded 0200200000180 are keyed by response file name and MD5, and all others
			// by FILE_NO. This gives keys such as "0200200000180 ANS-B1.txt MD5B1" or
			// "0200200000110 FCR-T2".
			Object file = ESBInstance.getValue(request, "0200200000180".equals(code) ? "RESPONSE_FILE_NAME" : "FILE_NO");
			String key = code + " " + file + ("0200200000180".equals(code) ? " " + ESBInstance.getValue(request, "FILE_MD5") : "");
			// Set.add is true only the first time, so only the first 0200200000110 request for
			// FCR-T2 is refused.
			boolean refused = key.equals("0200200000110 FCR-T2") && refusedOnce.add(key);
			sent.add(key);
			// Only the 0200200000170 reply carries the FILE_ARRAY with the file status.
			byte[] out = PackUtil.pack(reply(refused ? "F" : "S", "0200200000170".equals(code)));
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		host.start();
		try {
			// The first start returns 2 because one notice was refused, and the rerun below
			// returns 1.
			assertEquals(2, task.start());
			assertEquals("upload\n", new String(Files.readAllBytes(new File(home, "BIFMFBATUP20261214.txt").toPath()), StandardCharsets.UTF_8));
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				// Attribute1 holds the file count and index, so ordering by it reads file 1 and
				// then file 2.
				ResultSet rs = st.executeQuery("select ExtFileName, Attribute1, CreateStatus from FILESTATUS_INFO where FileType = 'DEDUCT' and FileNo like '947444-261214-%' order by Attribute1");
				List<String> lines = new ArrayList<String>();
				for (String index : new String[] { "2|1", "2|2" }) {
					rs.next();
					assertEquals(index + " S", rs.getString(2) + " " + rs.getString(3));
					lines.add(String.join("\n", Files.readAllLines(new File(nas, rs.getString(1)).toPath())));
				}
				// The first file stops at 1000 lines, each in serial|putout|account|amount form.
				assertEquals(1000, lines.get(0).split("\n").length);
				assertEquals("1|FCR-1|62221|10", lines.get(0).split("\n")[0]);
				// The second file holds only record 1001, with its account free of the tab.
				assertEquals("1001|FCR-1001|62221001|10", lines.get(1));
				rs = st.executeQuery("select ActualAmount, Digest from ICS_PAMS where BusinessSerialNo = 'FCR-I1'");
				rs.next();
				assertEquals(100.5, rs.getDouble(1), 0.001);
				assertEquals("paid", rs.getString(2));
				rs = st.executeQuery("select FileNo, ToBcardStatus, TransferEsbStatus from FILESTATUS_INFO where FileNo like 'FCR-%' order by FileNo");
				// B1 and B2 were noticed and T1 was transferred, while T2 stays null after its
				// refused notice.
				for (String row : new String[] { "FCR-B1 S null", "FCR-B2 S null", "FCR-T1 null S", "FCR-T2 null null" }) {
					rs.next();
					assertEquals(row, rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
				}
			}
			// B2's key ends in a blank, so its notice carried no MD5 text, while B1's carried
			// MD5B1.
			assertEquals(List.of("0200200000170 0258TS26121400001", "0200200000140 null", "0200200000180 ANS-B1.txt MD5B1",
					"0200200000180 FCR-FCR-B2.txt ", "0200200000110 FCR-T1", "0200200000110 FCR-T2"), sent);

			sent.clear();
			assertEquals(1, task.start());
			// The noticed and transferred files are not sent again, and only FCR-T2's transfer
			// notice is repeated, this time accepted.
			assertEquals(List.of("0200200000170 0258TS26121400001", "0200200000140 null", "0200200000110 FCR-T2"), sent);
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				ResultSet rs = st.executeQuery("select TransferEsbStatus from FILESTATUS_INFO where FileNo = 'FCR-T2'");
				rs.next();
				assertEquals("S", rs.getString(1));
			}
		} finally {
			// Both servers stop in finally so the other test can bind the same ports.
			host.stop(0);
			server.stop();
		}
	}

	/** A host reply: RET_STATUS in SYS_HEAD; the file status query's FILE_ARRAY in BODY. */
	private static CompositeData reply(String status, boolean fileStatus) {
		CompositeData sys = new CompositeData();
		sys.addField("RET_STATUS", str(status));
		// RET_MSG follows the status: ok for S, refused otherwise.
		sys.addField("RET_MSG", str("S".equals(status) ? "ok" : "refused"));
		CompositeData body = new CompositeData();
		if (fileStatus) {
			CompositeData file = new CompositeData();
			file.addField("STATUS_CODE", str("13"));
			file.addField("NOTICE_TYPE", str("S"));
			Array files = new Array();
			files.addStruct(file);
			body.addArray("FILE_ARRAY", files);
		}
		CompositeData cd = new CompositeData();
		cd.addStruct("SYS_HEAD", sys);
		cd.addStruct("BODY", body);
		return cd;
	}

	private static Field str(String v) {
		// Every field is a string of length 40 with scale 0.
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}
}
