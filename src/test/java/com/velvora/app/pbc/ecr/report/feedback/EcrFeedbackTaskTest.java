/*
 * Builds record-level feedback packages in the client's recv folder, runs ecr_feedback and checks
 * what it writes and how it leaves the files. A known customer gives an error row, a log row, a
 * marked record and a .bak file; an unknown key or an unreadable package ends the task with 2. The
 * helper also stores the ECR_SESSION row whose REPORTFILENAME ties the package stem back to its
 * session.
 */
package com.velvora.app.pbc.ecr.report.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrFeedbackTaskTest {
	/** A session of code 110 and its record-level feedback file (flag 3) in recv: one error on the customer of the ID number. */
	private static void feedbackFile(Connection c, String session, String stem, String idNum) throws Exception {
		// The session row is replaced so reruns do not collide with the one left last time; its
		// REPORTFILENAME is the stem plus 0.txt, while the package is the stem plus 1.zip.
		c.createStatement().executeUpdate("delete from ECR_SESSION where SESSIONID='" + session + "'");
		c.createStatement().executeUpdate("insert into ECR_SESSION (SESSIONID,MESSAGEFILECLASS,REPORTFILENAME) values ('" + session + "','110','" + stem + "0.txt')");
		// The header carries the stem and then the flag 3 the description names, and is followed
		// by a single document, each line ended by CR LF.
		String head = "A07200000" + stem + "3" + "00000000000000000000000000" + "0000001";
		// The body reports error E001 with message bad on record 1 and names the customer only by
		// IDType and IDNum, so the task must find the record by ID number.
		String body = "<Document><FbInf><ErrRecId>1</ErrRecId><FbErrNum>1</FbErrNum><ErrInf><FbCode>E001</FbCode><FbMsg>bad</FbMsg></ErrInf>"
				+ "<EnBasInf><BsSgmt><IDType>10</IDType><IDNum>" + idNum + "</IDNum></BsSgmt></EnBasInf></FbInf></Document>";
		// try-with-resources closes the zip, so the entry is complete on disk before the task
		// opens it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("etc/client_home/recv/" + stem + "1.zip"))) {
			zip.putNextEntry(new ZipEntry(stem + "1.txt"));
			zip.write((head + "\r\n" + body + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A record-level feedback file (flag 3) is unpacked and taken in: error row, log row, record marked, file renamed. */
	@Test
	public void feedbackRecordsErrorsAndMarksTheRecord() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		// The session and stem differ from the second test's, so the two tests share no rows or
		// files.
		String session = "2026121511099901", stem = "B0000000000001202612151100999";
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID='TFB1'");
		c.createStatement().executeUpdate("delete from ECR_FEEDBACK where SESSIONID='" + session + "'");
		// TFB1 is stored under the session the feedback names, with the ID number the body
		// carries.
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,Name,IDType,IDNum,SessionID) values ('TFB1','F','10','TFBN1','" + session + "')");
		// A .bak left by an earlier run is removed, so the existence check at the end proves this
		// run renamed the file.
		new File("etc/client_home/feedback/" + stem + "1.txt.bak").delete();
		feedbackFile(c, session, stem, "TFBN1");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_feedback.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select BSBusiIDSerialNo, ERRCODE, ERRMSG, ERRPOSTION, ERRLEVEL from ECR_FEEDBACK where SESSIONID='" + session + "'");
		assertTrue(rs.next());
		// BSBusiIDSerialNo holds the customer found by ID number, ERRPOSTION matches ErrRecId 1,
		// and ERRLEVEL is 2.
		assertEquals("TFB1 E001 bad 1 2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
		rs = c.createStatement().executeQuery("select FEEDBACKTOTAL from ECR_FEEDBACKLOGS where SESSIONID='" + session + "'");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		rs = c.createStatement().executeQuery("select SessionID from ECR_CUST_BS where CustomerID='TFB1'");
		assertTrue(rs.next());
		// The matched record's SessionID is overwritten with sixteen nines, the marking the
		// description speaks of.
		assertEquals("9999999999999999", rs.getString(1));
		assertTrue(new File("etc/client_home/feedback/" + stem + "1.txt.bak").exists());
		c.close();
	}

	/** A feedback record whose key finds no stored record fails the file: the task ends 2 and the file keeps its name. */
	@Test
	public void feedbackWhoseKeyFindsNothingFails() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		String session = "2026121511099902", stem = "B0000000000001202612151100998";
		// A .txt left from an earlier run is removed, so the check after the run sees only this
		// run's file.
		new File("etc/client_home/feedback/" + stem + "1.txt").delete();
		feedbackFile(c, session, stem, "TFBNONE");

		// TFBNONE matches no stored customer, so the task returns 2.
		assertEquals(2, TaskBuilder.buildTaskFromXML("etc/task/ecr_feedback.xml").start());

		// On failure the unpacked file keeps its .txt name rather than becoming .bak; it is then
		// deleted so the next run starts clean.
		assertTrue(new File("etc/client_home/feedback/" + stem + "1.txt").exists());
		new File("etc/client_home/feedback/" + stem + "1.txt").delete();
		c.close();
	}

	/** A received package the client script cannot unpack makes the script exit nonzero: the receive step fails the task (2). */
	@Test
	public void packageTheScriptCannotUnpackFails() throws Exception {
		ARE.init();
		// The file has a .zip name in recv, but its bytes are not a zip archive.
		File zip = new File("etc/client_home/recv/B00000000000012026121511009971.zip");
		try (FileOutputStream out = new FileOutputStream(zip)) {
			out.write("not a zip".getBytes(StandardCharsets.UTF_8));
		}
		try {
			assertEquals(2, TaskBuilder.buildTaskFromXML("etc/task/ecr_feedback.xml").start());
		} finally {
			// Deleted in finally so later feedback runs do not meet the broken package.
			zip.delete();
		}
	}
}
