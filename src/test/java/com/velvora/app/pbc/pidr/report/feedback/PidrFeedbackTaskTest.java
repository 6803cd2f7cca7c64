/*
 * Runs the feedback batch task end to end against the pidr database. Earlier tasks or direct
 * inserts set up reported rows and a session, feedbackFile drops a zipped feedback package into
 * the receive directory, and the task from pidr_feedback.xml is started. Each result is checked
 * through start()'s return (1 when the run passes, 2 when it fails), then through the error, log
 * and rate tables and the unpacked file's name. The tests share one database and directory tree,
 * so each first clears the rows and files it uses.
 */
package com.velvora.app.pbc.pidr.report.feedback;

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

public class PidrFeedbackTaskTest {
	/** A record-level (flag 3) feedback package for the report file stem, naming the record in row errRecId. */
	private static void feedbackFile(String stem, int errRecId, String certNum) throws Exception {
		// The header wraps the report file stem in fixed fields, with the flag character right
		// after the stem.
		String head = "A07200000" + stem + "3" + "00000000000000000000000000" + "0000001";
		// The body points at row errRecId and carries one error (E001, "bad") plus the record's
		// logical key: InfRecType 310, cert type and number, and MngmtOrgCode ORG1, the same org
		// code the first test imports.
		String body = "<Document><FbInf><ErrRecId>" + errRecId + "</ErrRecId><FbErrNum>1</FbErrNum><ErrInf><FbCode>E001</FbCode><FbMsg>bad</FbMsg></ErrInf>"
				+ "<EntRatingInf><InfRecType>310</InfRecType><EntCertType>10</EntCertType><EntCertNum>" + certNum + "</EntCertNum><MngmtOrgCode>ORG1</MngmtOrgCode></EntRatingInf></FbInf></Document>";
		// Drops a .bak left by an earlier run, so a later check for the renamed file proves that
		// this run did the renaming.
		new File("etc/client_home/feedback/" + stem + "1.txt.bak").delete();
		// The package is named stem + "1.zip". The receive step unpacks its entry into
		// etc/client_home/feedback as stem + "1.txt", the path the second test watches.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("etc/client_home/recv/" + stem + "1.zip"))) {
			zip.putNextEntry(new ZipEntry(stem + "1.txt"));
			// CRLF line ends, header line first and then the body line, as UTF-8 bytes.
			zip.write((head + "\r\n" + body + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Two enterprises imported and reported; a record-level feedback file (flag 3) on the second one's row is unpacked and taken
	 * in: error row with the key found through its logical key (MngmtOrgCode carried by the import), log row, only that
	 * record marked, file renamed.
	 */
	@Test
	public void feedbackMarksTheRecordFoundByItsKey() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		// Empties the whole import table so that the import task takes in only the two TPF rows
		// inserted below.
		c.createStatement().executeUpdate("delete from PIDR_IMPORT_RATE_BS");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPF%'");
		c.createStatement().executeUpdate("update PIDR_RATE_BS set SessionID='X' where SessionID='0000000000000000'");
		// Maps report code 310 to the EntRatingInf segment, which matches the body's InfRecType
		// and element name. The merge keeps this step repeatable.
		c.createStatement().executeUpdate("merge into PIDR_REPORT_CODE key (ReportCode) values ('310','EntRatingInf','1')");
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_RATE_BS (CustomerID,EntName,EntCertType,EntCertNum,MngmtOrgCode,FinStaYear,RptDateCode)"
				+ " values ('TPF1','Alpha','10','TPFN1','ORG1','2025','10'), ('TPF2','Beta','10','TPFN2','ORG1','2025','10')");
		// Import and then report: together they give TPF2 a SessionID, a rowNo and a session row
		// holding the report file name read next.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_rate.xml").start());
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_report.xml").start());
		ResultSet rs = c.createStatement().executeQuery("select b.SessionID, b.rowNo, s.REPORTFILENAME from PIDR_RATE_BS b, PIDR_SESSION s"
				+ " where s.SESSIONID=b.SessionID and b.CustomerID='TPF2'");
		assertTrue(rs.next());
		String session = rs.getString(1), name = rs.getString(3);
		// The stem is the report name without its trailing "0.txt", so a name "X0.txt" gives the
		// stem "X" and the package "X1.zip".
		feedbackFile(name.substring(0, name.length() - "0.txt".length()), rs.getInt(2), "TPFN2");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_feedback.xml").start());

		rs = c.createStatement().executeQuery("select BSBusiIDSerialNo, ERRCODE, ERRMSG, ERRLEVEL from PIDR_FEEDBACK where SESSIONID='" + session + "'");
		assertTrue(rs.next());
		// Joining the four columns into one string puts every mismatched field into a single
		// failure message. ERRLEVEL is expected to be 2.
		assertEquals("TPF2 E001 bad 2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
		rs = c.createStatement().executeQuery("select FEEDBACKTOTAL from PIDR_FEEDBACKLOGS where SESSIONID='" + session + "'");
		assertTrue(rs.next());
		// One FbInf block in the file gives a FEEDBACKTOTAL of 1.
		assertEquals(1, rs.getInt(1));
		rs = c.createStatement().executeQuery("select listagg(CustomerID||':'||SessionID, ' ') within group (order by CustomerID) from PIDR_RATE_BS where CustomerID like 'TPF%'");
		rs.next();
		// The listagg is ordered by CustomerID, so the string is deterministic. TPF1 still holds
		// the report session, which shows that the mark reached only the row the key matched and
		// not the whole session.
		assertEquals("TPF1:" + session + " TPF2:9999999999999999", rs.getString(1));
		// The taken-in file is expected under the report name with "0.txt" swapped for
		// "1.txt.bak".
		assertTrue(new File("etc/client_home/feedback/" + name.replace("0.txt", "1.txt.bak")).exists());
		c.close();
	}

	/** A feedback file whose record is not found by its logical key fails the task (status 2) and keeps its name. */
	@Test
	public void feedbackWhoseKeyFindsNothingFails() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		String session = "2026121431099902", stem = "B0000000000002202612143100998";
		c.createStatement().executeUpdate("delete from PIDR_SESSION where SESSIONID='" + session + "'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID='TPF9'");
		// Registers a session by hand whose report name is stem + "0.txt", so the feedback stem
		// maps to this session without running import or report.
		c.createStatement().executeUpdate("insert into PIDR_SESSION (SESSIONID,MESSAGEFILECLASS,REPORTFILENAME) values ('" + session + "','310','" + stem + "0.txt')");
		// The row matches rowNo 2 and cert number TPFN9 but has no MngmtOrgCode, while
		// feedbackFile writes ORG1, so the logical-key lookup finds no record.
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntName,EntCertType,EntCertNum,rowNo,SessionID) values ('TPF9','F','10','TPFN9',2,'" + session + "')");
		feedbackFile(stem, 2, "TPFN9");
		File file = new File("etc/client_home/feedback/" + stem + "1.txt");
		try {
			assertEquals(2, TaskBuilder.buildTaskFromXML("etc/task/pidr_feedback.xml").start());
			// The unpacked file is still there under its plain name, not renamed to .bak.
			assertTrue(file.exists());
			ResultSet rs = c.createStatement().executeQuery("select SessionID from PIDR_RATE_BS where CustomerID='TPF9'");
			rs.next();
			// SessionID is unchanged, so the row was not marked.
			assertEquals(session, rs.getString(1));
		} finally {
			// The file is removed even when an assertion fails, so no stale unpacked file is left
			// for a later run.
			file.delete();
			c.close();
		}
	}

	/** A received package the client script cannot unpack makes the script exit nonzero: the receive step fails the task (2). */
	@Test
	public void packageTheScriptCannotUnpackFails() throws Exception {
		ARE.init();
		// The package name has the same form as the ones feedbackFile writes, so the receive step
		// picks it up.
		File zip = new File("etc/client_home/recv/B00000000000022026121431009971.zip");
		try (FileOutputStream out = new FileOutputStream(zip)) {
			// Plain text rather than zip bytes, so unpacking fails.
			out.write("not a zip".getBytes(StandardCharsets.UTF_8));
		}
		try {
			assertEquals(2, TaskBuilder.buildTaskFromXML("etc/task/pidr_feedback.xml").start());
		} finally {
			// Removed in finally so the bad package does not stay in the receive directory and
			// fail later runs.
			zip.delete();
		}
	}
}
