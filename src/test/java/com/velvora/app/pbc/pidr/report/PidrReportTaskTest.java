/*
 * Runs the PIDR report tasks on pending rating (310) and credit-asset (410) records. It checks the
 * message files, the session and log rows, and the flags and session ids left on the records. The
 * tests share live tables, so each one first moves other pending rows to session 'X' and deletes
 * the rows under its own prefix, leaving only its own rows pending. Files are read from
 * target/pidr, under a date folder and a folder per record kind, and split into lines on CRLF. The
 * first test drives the import, report and transfer chain over three reporting days, using the
 * run, sessions and sent helpers of the ECR report test.
 */
package com.velvora.app.pbc.pidr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.velvora.app.pbc.ecr.report.EcrReportTaskTest.run;
import static com.velvora.app.pbc.ecr.report.EcrReportTaskTest.sent;
import static com.velvora.app.pbc.ecr.report.EcrReportTaskTest.sessions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrReportTaskTest {
	/**
	 * Two reporting days after a first report: on the first, records changed only in a segment each go out once with all their
	 * segments flagged again (TPW1's outward investment after its basic information changed, both negative items of TPW2, the
	 * balance of asset TPWD1 whose base changed, the base of TPWD2 whose balance changed, at the business date; an empty segment
	 * with its count 0); the unchanged TPW3 stays back. On the second nothing changed, and nothing goes out (the report date the re-flag set is not a change).
	 */
	@Test
	public void twoReportingDaysSendEachChangedRecordOnceWithItsSegments() throws Exception {
		ARE.init();
		// bizDate is saved so the finally block can restore it; p is the pending session id,
		// quoted for use in SQL.
		String bizDate = ARE.getProperty("bizDate"), p = "'0000000000000000'";
		Connection c = ARE.getDBConnection("pidr");
		try {
			// Pending rows in each table are moved to session X first, so only TPW rows count as
			// pending; credit-asset tables key on DueCode, rating tables on CustomerID.
			for (String t : new String[] { "PIDR_RATE_BS", "PIDR_RATE_FSINF", "PIDR_RATE_INVABROINF", "PIDR_RATE_NEGINF", "PIDR_CREASS_BS", "PIDR_CREASS_FSINF" }) {
				String key = t.contains("CREASS") ? "DueCode" : "CustomerID";
				c.createStatement().executeUpdate("update " + t + " set SessionID='X' where SessionID=" + p);
				c.createStatement().executeUpdate("delete from " + t + " where " + key + " like 'TPW%'");
				c.createStatement().executeUpdate("delete from H" + t + " where " + key + " like 'TPW%'");
			}
			c.createStatement().executeUpdate("delete from PIDR_IMPORT_RATE_BS where CustomerID like 'TPW%'");
			c.createStatement().executeUpdate("delete from PIDR_IMPORT_CREASS_BS where DueCode like 'TPW%'");
			c.createStatement().executeUpdate("delete from PIDR_IMPORT_CREASS_FSINF where DueCode like 'TPW%'");
			c.createStatement().executeUpdate("delete from PIDR_AMOUNT_RECORD where BSCode like 'TPW%'");
			// The three enterprises share the org code, year and date code that the base segment
			// reports; their names and certificate numbers follow the TPW number.
			c.createStatement().executeUpdate("insert into PIDR_IMPORT_RATE_BS (CustomerID,EntName,EntCertType,EntCertNum,MngmtOrgCode,FinStaYear,RptDateCode,RptDate)"
					+ " values ('TPW1','TPW1','10','NW1','ORG1','2025','10','2026/09/30'), ('TPW2','TPW2','10','NW2','ORG1','2025','10','2026/09/30'),"
					+ " ('TPW3','TPW3','10','NW3','ORG1','2025','10','2026/09/30')");
			// TPW1 gets a basic-information segment and an outward-investment segment, TPW2 one
			// negative item; all are pending and effective.
			c.createStatement().executeUpdate("insert into PIDR_RATE_FSINF (CustomerID,RecordFlag,SessionID,EffStatus) values ('TPW1','A'," + p + ",'1')");
			c.createStatement().executeUpdate("insert into PIDR_RATE_INVABROINF (CustomerID,RecordFlag,SessionID,EffStatus) values ('TPW1','A'," + p + ",'1')");
			c.createStatement().executeUpdate("insert into PIDR_RATE_NEGINF (CustomerID,RecordFlag,SessionID,EffStatus) values ('TPW2','A'," + p + ",'1')");
			// Asset TPWD1 belongs to TPW1 and TPWD2 to TPW2, each with a balance.
			c.createStatement().executeUpdate("insert into PIDR_IMPORT_CREASS_BS values ('TPWD1','TPW1','2026/09/30'), ('TPWD2','TPW2','2026/09/30')");
			c.createStatement().executeUpdate("insert into PIDR_IMPORT_CREASS_FSINF values ('TPWD1','100'), ('TPWD2','200')");
			// The first reporting day runs the whole chain and ends with the transfer of what was
			// reported.
			run("pidr_import_rate", "pidr_import_creass", "pidr_import_amount", "pidr_report", "pidr_transfer");

			ARE.setProperty("bizDate", "2026/12/15");
			// On the second day only TPW1's basic-information segment changes, and it must bring
			// its outward-investment segment back with it.
			c.createStatement().executeUpdate("update PIDR_RATE_FSINF set RecordFlag='U', SessionID=" + p + " where CustomerID='TPW1'");
			c.createStatement().executeUpdate("insert into PIDR_RATE_NEGINF (CustomerID,RecordFlag,SessionID,EffStatus) values ('TPW2','A'," + p + ",'1')");
			// Moving TPWD1 to TPW3 with a new report date changes its base, so its unchanged
			// balance goes out again; TPW3 itself does not.
			c.createStatement().executeUpdate("update PIDR_IMPORT_CREASS_BS set CustomerID='TPW3', RptDate='2026/12/10' where DueCode='TPWD1'");
			// A new balance for TPWD2 brings back its base, which then carries the business date
			// as report date.
			c.createStatement().executeUpdate("update PIDR_IMPORT_CREASS_FSINF set Balance='250' where DueCode='TPWD2'");
			// The sessions that exist before the run let sent pick out only the messages of this
			// run.
			List<String> before = sessions(c, "PIDR_SESSION");
			// The transfer is left out here so the sent messages are checked first; it runs
			// afterwards.
			run("pidr_import_rate", "pidr_import_creass", "pidr_import_amount", "pidr_report");
			// %1$s puts the enterprise number into both the name and the certificate number.
			String bs = "<BsSgmt><InfRecType>310</InfRecType><EntName>TPW%1$s</EntName><EntCertType>10</EntCertType><EntCertNum>NW%1$s</EntCertNum>"
					+ "<MngmtOrgCode>ORG1</MngmtOrgCode><FinStaYear>2025</FinStaYear><RptDateCode>10</RptDateCode></BsSgmt>";
			// Expected order: the two asset records; then TPW1, with outward-investment count 1
			// and negative-item count 0; then TPW2, with both negative items and
			// outward-investment count 0.
			assertEquals(String.join("\n", "<Document><EntCreAssInf><BsSgmt><InfRecType>410</InfRecType><DueCode>TPWD1</DueCode><RptDate>2026/12/10</RptDate></BsSgmt>"
					+ "<FsInfSgmt><Balance>100</Balance></FsInfSgmt></EntCreAssInf></Document>",
					"<Document><EntCreAssInf><BsSgmt><InfRecType>410</InfRecType><DueCode>TPWD2</DueCode><RptDate>2026/12/15</RptDate></BsSgmt>"
					+ "<FsInfSgmt><Balance>250</Balance></FsInfSgmt></EntCreAssInf></Document>",
					"<Document><EntRatingInf>" + String.format(bs, 1) + "<InvAbroInfSgmt><Amount>1</Amount><InvAbroInf><EffStatus>1</EffStatus></InvAbroInf>"
					+ "</InvAbroInfSgmt><NegInfSgmt><Amount>0</Amount></NegInfSgmt></EntRatingInf></Document>",
					"<Document><EntRatingInf>" + String.format(bs, 2) + "<InvAbroInfSgmt><Amount>0</Amount></InvAbroInfSgmt><NegInfSgmt><Amount>2</Amount><NegInf><EffStatus>1</EffStatus></NegInf>"
					+ "<NegInf><EffStatus>1</EffStatus></NegInf></NegInfSgmt></EntRatingInf></Document>"), String.join("\n", sent(c, "PIDR_SESSION", "TPW", before)));
			run("pidr_transfer");

			ARE.setProperty("bizDate", "2026/12/16");
			before = sessions(c, "PIDR_SESSION");
			run("pidr_import_rate", "pidr_import_creass", "pidr_import_amount", "pidr_report");
			// An empty list prints as [], meaning no TPW message went out on the third day.
			assertEquals("[]", sent(c, "PIDR_SESSION", "TPW", before).toString());
		} finally {
			// bizDate is restored even when an assertion fails, since later tests read it.
			ARE.setProperty("bizDate", bizDate);
			c.close();
		}
	}

	/**
	 * Ineffective pending rows are deleted first; pending rating records of code 310 go to one message file named after the
	 * session and take its id, with the empty segment whose row count pidr_import_amount holds as 0 (U); reported amount records
	 * (U) end R.
	 */
	@Test
	public void reportWritesPendingRatingRecords() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		// Session ids begin with the current date, not the business date.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		c.createStatement().executeUpdate("update PIDR_RATE_BS set SessionID='X' where SessionID='0000000000000000'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPR%'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_NEGINF where CustomerID like 'TPR%'");
		// TPR1's negative item is ineffective (EffStatus 0) and the report deletes it; TPR2's
		// effective item stays.
		c.createStatement().executeUpdate("insert into PIDR_RATE_NEGINF (CustomerID,SessionID,EffStatus) values ('TPR1','00000000000000','0'), ('TPR2','00000000000000','1')");
		c.createStatement().executeUpdate("delete from PIDR_AMOUNT_RECORD where BSCode like 'TPR%'");
		// Maps code 310 to the EntRatingInf folder that the file is read from below.
		c.createStatement().executeUpdate("merge into PIDR_REPORT_CODE key (ReportCode) values ('310','EntRatingInf','1')");
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntName,EntCertType,EntCertNum,MngmtOrgCode,FinStaYear,RptDateCode,SessionID)"
				+ " values ('TPR1','Gamma Ltd','10','N31','ORG1','2025','10','0000000000000000')");
		// The amount import runs first so that TPR1 has segment counts: outward investment 0 (U)
		// and negative items 1 (R), from the row still present at that point.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_amount.xml").start());

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_report.xml").start());

		// Looks up the session that TPR1 received, together with its log row.
		ResultSet rs = c.createStatement().executeQuery("select s.SESSIONID, s.REPORTFILENAME, s.STATUS, l.REPORTTOTAL from PIDR_SESSION s, PIDR_REPORTLOGS l"
				+ " where l.SESSIONID=s.SESSIONID and s.SESSIONID=(select SessionID from PIDR_RATE_BS where CustomerID='TPR1')");
		assertTrue(rs.next());
		String session = rs.getString(1);
		// A session id has 16 digits: 8 for the date, then the code 310, then a 5-digit serial.
		assertTrue(session.matches(today + "310\\d{5}"));
		// substring(13) takes the last three serial digits, which the file name places after the
		// code 310 and a 0, and before a final 0.
		assertEquals("B0000000000002" + today + "3100" + session.substring(13) + "0.txt", rs.getString(2));
		// Status 100 and a report total of 1 record.
		assertEquals(100, rs.getInt(3));
		assertEquals(1, rs.getInt(4));
		String[] lines = new String(Files.readAllBytes(new File("target/pidr/20261214/EntRatingInf", rs.getString(2)).toPath()), StandardCharsets.UTF_8).split("\r\n");
		// The header holds version 1.0, the sender code, a 14-digit timestamp, code 310 padded
		// with two spaces and the record count in 7 digits.
		assertTrue(lines[0].matches("1\\.0B0000000000002\\d{14}310  0000001"));
		// Only the outward-investment segment is written, with count 0, as the empty segment its
		// amount record calls for.
		assertEquals("<Document><EntRatingInf><BsSgmt><InfRecType>310</InfRecType><EntName>Gamma Ltd</EntName><EntCertType>10</EntCertType>"
				+ "<EntCertNum>N31</EntCertNum><MngmtOrgCode>ORG1</MngmtOrgCode><FinStaYear>2025</FinStaYear><RptDateCode>10</RptDateCode>"
				+ "</BsSgmt><InvAbroInfSgmt><Amount>0</Amount></InvAbroInfSgmt></EntRatingInf></Document>", lines[1]);
		rs = c.createStatement().executeQuery("select (select listagg(CustomerID) from PIDR_RATE_NEGINF where CustomerID like 'TPR%'),"
				+ " (select listagg(SgmtName||':'||Amount||':'||RecordFlag, ' ') within group (order by SgmtName) from PIDR_AMOUNT_RECORD where BSCode='TPR1')");
		rs.next();
		// TPR1's ineffective row is gone, and the report has set the U amount record to R.
		assertEquals("TPR2 InvAbroInfSgmt:0:R NegInfSgmt:1:R", rs.getString(1) + " " + rs.getString(2));
		c.close();
	}

	/** Pending credit-asset records (code 410) go to their own file, base and basic-information segment per asset, and both segments take the session id. */
	@Test
	public void reportWritesPendingCreditAssetRecords() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		for (String t : new String[] { "PIDR_CREASS_BS", "PIDR_CREASS_FSINF" }) {
			c.createStatement().executeUpdate("update " + t + " set SessionID='X' where SessionID='0000000000000000'");
			c.createStatement().executeUpdate("delete from " + t + " where DueCode like 'TRC%'");
		}
		// TRC1 is new (A) and TRC2 updated (U); both are pending.
		c.createStatement().executeUpdate("insert into PIDR_CREASS_BS (DueCode,RecordFlag,RptDate,SessionID) values"
				+ " ('TRC1','A','2026/12/14','0000000000000000'), ('TRC2','U','2026/12/13','0000000000000000')");
		// The balance 1200.4 shows how a fractional value is written.
		c.createStatement().executeUpdate("insert into PIDR_CREASS_FSINF (DueCode,Balance,RecordFlag,SessionID) values"
				+ " ('TRC1','1200.4','A','0000000000000000'), ('TRC2','75','U','0000000000000000')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_report.xml").start());

		// Joins TRC2's base, balance, session and log rows on the session id.
		ResultSet rs = c.createStatement().executeQuery("select s.REPORTFILENAME, l.REPORTTOTAL, b.SessionID, f.SessionID from PIDR_CREASS_BS b, PIDR_CREASS_FSINF f,"
				+ " PIDR_SESSION s, PIDR_REPORTLOGS l where b.DueCode='TRC2' and f.DueCode='TRC2' and s.SESSIONID=b.SessionID and l.SESSIONID=s.SESSIONID");
		assertTrue(rs.next());
		assertTrue(rs.getString(3).matches("\\d{8}410\\d{5}"));
		// Both segments of an asset take the same session id.
		assertEquals(rs.getString(3), rs.getString(4));
		assertEquals(2, rs.getInt(2));
		String[] lines = new String(Files.readAllBytes(new File("target/pidr/20261214/EntCreAssInf", rs.getString(1)).toPath()), StandardCharsets.UTF_8).split("\r\n");
		// The 7-digit header count is 2: one per asset, not one per segment.
		assertTrue(lines[0].matches("1\\.0B0000000000002\\d{14}410  0000002"));
		assertEquals("<Document><EntCreAssInf><BsSgmt><InfRecType>410</InfRecType><DueCode>TRC1</DueCode><RptDate>2026/12/14</RptDate></BsSgmt>"
				+ "<FsInfSgmt><Balance>1200</Balance></FsInfSgmt></EntCreAssInf></Document>", lines[1]);
		assertEquals("<Document><EntCreAssInf><BsSgmt><InfRecType>410</InfRecType><DueCode>TRC2</DueCode><RptDate>2026/12/13</RptDate></BsSgmt>"
				+ "<FsInfSgmt><Balance>75</Balance></FsInfSgmt></EntCreAssInf></Document>", lines[2]);
		c.close();
	}

	/** A credit asset whose balance is no number is logged as an error and stays pending; the asset after it still goes out. */
	@Test
	public void reportLogsAFailedRecordAndSendsTheRest() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		for (String t : new String[] { "PIDR_CREASS_BS", "PIDR_CREASS_FSINF" }) {
			c.createStatement().executeUpdate("update " + t + " set SessionID='X' where SessionID='0000000000000000'");
			c.createStatement().executeUpdate("delete from " + t + " where DueCode like 'TRF%'");
		}
		c.createStatement().executeUpdate("insert into PIDR_CREASS_BS (DueCode,RecordFlag,RptDate,SessionID) values"
				+ " ('TRF1','A','2026/12/14','0000000000000000'), ('TRF2','A','2026/12/14','0000000000000000')");
		// A balance with a thousands comma is no number, so TRF1 fails while TRF2 is valid.
		c.createStatement().executeUpdate("insert into PIDR_CREASS_FSINF (DueCode,Balance,RecordFlag,SessionID) values"
				+ " ('TRF1','1,500','A','0000000000000000'), ('TRF2','80','A','0000000000000000')");
		// The run still returns 1 even though one record failed.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_report.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select SessionID from PIDR_CREASS_BS where DueCode='TRF2'");
		rs.next();
		String session = rs.getString(1);
		assertTrue(session.matches("\\d{8}410\\d{5}"));
		// For each asset, counts the error rows in the new session whose Serialno is its DueCode
		// followed by '@'.
		rs = c.createStatement().executeQuery("select listagg(DueCode||':'||SessionID||':'||(select count(*) from PIDR_ERROR_TABLE where Serialno=DueCode||'@'"
				+ " and sessionid='" + session + "'), ' ') within group (order by DueCode) from PIDR_CREASS_BS where DueCode like 'TRF%'");
		rs.next();
		// TRF1 keeps the pending session and has one error row; TRF2 carries the new session and
		// has none.
		assertEquals("TRF1:0000000000000000:1 TRF2:" + session + ":0", rs.getString(1));
		c.close();
	}

	/**
	 * The session route and then the report route on one day: each writes its file under its own session, the report route's
	 * number past the session route's (one numbering, the serial counter starting anew as on a new day).
	 */
	@Test
	public void reportAfterReportSessionOnOneDay() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("update PIDR_RATE_BS set SessionID='X' where SessionID='0000000000000000'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPS%'");
		// Deleting the serial counter row for PIDR_SESSION makes the numbering start again.
		c.createStatement().executeUpdate("delete from OBJECT_MAXSN where TableName='PIDR_SESSION'");
		c.createStatement().executeUpdate("merge into PIDR_REPORT_CODE key (ReportCode) values ('310','EntRatingInf','1')");
		// The two placeholders take the customer id and the certificate number.
		String insert = "insert into PIDR_RATE_BS (CustomerID,EntName,EntCertType,EntCertNum,MngmtOrgCode,FinStaYear,RptDateCode,SessionID)"
				+ " values ('%s','Delta','10','%s','ORG1','2025','10','0000000000000000')";
		c.createStatement().executeUpdate(String.format(insert, "TPS1", "N41"));
		// The session route runs while only TPS1 is pending; TPS2 is added afterwards, so each
		// route has a record of its own.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_report_session.xml").start());
		c.createStatement().executeUpdate(String.format(insert, "TPS2", "N42"));
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_report.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select s.SESSIONID, s.FILEPATH, s.REPORTFILENAME from PIDR_RATE_BS b, PIDR_SESSION s"
				+ " where s.SESSIONID=b.SessionID and b.CustomerID like 'TPS%' order by b.CustomerID");
		String[] sessions = new String[2];
		for (int i = 0; i < 2; i++) {
			assertTrue(rs.next());
			sessions[i] = rs.getString(1);
			// Each session's file must exist under its FILEPATH with its REPORTFILENAME.
			assertTrue(new File(rs.getString(2), rs.getString(3)).exists());
		}
		// The report route's session id must sort after the session route's.
		assertTrue(sessions[1].compareTo(sessions[0]) > 0);
		c.close();
	}
}
