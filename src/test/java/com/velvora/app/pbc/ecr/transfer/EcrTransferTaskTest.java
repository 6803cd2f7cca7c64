/*
 * Runs the ECR transfer task from its XML definition against the ecr database. It checks which
 * rows the task copies into the H-prefixed history tables and which it flags R. Each test first
 * deletes the rows under its own key prefix (TTR, TTS) from the live tables, the history tables
 * and the error table, so a rerun starts from the same state. The second test runs the transfer,
 * then the sync tasks, then three import tasks, and its assertions depend on that order. start()
 * returns 1 for a run that succeeds and 2 for one that fails, as the tests assert.
 */
package com.velvora.app.pbc.ecr.transfer;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.Task;
import com.velvora.task.TaskBuilder;

public class EcrTransferTaskTest {
	/**
	 * Joins the first column of every result row with single spaces and trims the end, so an empty
	 * result gives an empty string; callers order by 1 to keep the text stable.
	 */
	private static String rows(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		return sb.toString().trim();
	}

	/** Reported rows (A/U) move to HECR_CUST_BS and are flagged R; a row whose report failed, or a statement without its report, is kept back. */
	@Test
	public void transferMovesReportedRowsExceptFiltered() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID like 'TTR%'");
		c.createStatement().executeUpdate("delete from HECR_CUST_BS where CustomerID like 'TTR%'");
		c.createStatement().executeUpdate("delete from ECR_ERROR_TABLE where Serialno like 'TTR%'");
		c.createStatement().executeUpdate("delete from ECR_FINANCEBS_2007 where CustomerID like 'TTR%'");
		// TTR5 is a finance statement with no matching ECR_FINANCE_REPORT_BS row, the case that
		// must stay at A.
		c.createStatement().executeUpdate("insert into ECR_FINANCEBS_2007 (CustomerID,SheetYear,SheetType,SheetTypeDivide,RecordFlag,SessionID) values ('TTR5','2025','10','1','A','S1')");
		// TTR3 is already R from an older session and must neither move nor change; TTR4 is
		// pending like TTR1 but gets an error row below.
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,Name,RecordFlag,SessionID) values ('TTR1','a','A','S1'),"
				+ " ('TTR2','b','U','S1'), ('TTR3','c','R','S0'), ('TTR4','d','A','S1')");
		// This error row is what keeps TTR4 at A and out of the history table: its Serialno is the
		// CustomerID followed by '@', in session S1 with record type 110.
		c.createStatement().executeUpdate("insert into ECR_ERROR_TABLE (sessionid,infrectype,Serialno) values ('S1','110','TTR4@')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_transfer.xml").start());

		assertEquals("TTR1 TTR2", rows(c, "select CustomerID from HECR_CUST_BS where CustomerID like 'TTR%' order by 1"));
		assertEquals("TTR1:R TTR2:R TTR3:R TTR4:A", rows(c, "select CustomerID||':'||RecordFlag from ECR_CUST_BS where CustomerID like 'TTR%' order by 1"));
		assertEquals("A", rows(c, "select RecordFlag from ECR_FINANCEBS_2007 where CustomerID='TTR5'"));
		c.close();
	}

	/**
	 * Segment rows move to their history tables with their base rows, so a later sync finds nothing new and leaves the bases at R;
	 * re-importing the same data (rows of a past session) flags nothing, a changed row is U in the pending session.
	 */
	@Test
	public void segmentsMoveTooAndResyncFlagsNothing() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		// Each pair names a live table and its key column; the history table has the same name
		// with an H prefix.
		String[][] rows = { { "ECR_CUST_BS", "CustomerID" }, { "ECR_CUST_FCSINF", "CustomerID" }, { "ECR_CUST_IDINF", "CustomerID" },
				{ "ECR_ACCT_BS", "AcctCode" }, { "ECR_ACCT_ACTLBLTY", "AcctCode" }, { "ECR_FINANCE_REPORT_BS", "CustomerID" }, { "ECR_FINANCEBS_2007", "CustomerID" } };
		for (String[] r : rows) {
			c.createStatement().executeUpdate("delete from " + r[0] + " where " + r[1] + " like 'TTS%'");
			c.createStatement().executeUpdate("delete from H" + r[0] + " where " + r[1] + " like 'TTS%'");
			// Finance tables carry sheet year, type and divide in their key, so both the column
			// list and the value list gain three entries for them.
			String cols = r[0].startsWith("ECR_FINANCE") ? ",SheetYear,SheetType,SheetTypeDivide" : "", vals = cols.isEmpty() ? "" : ",'2025','10','1'";
			c.createStatement().executeUpdate("insert into " + r[0] + " (" + r[1] + cols + ",RecordFlag,SessionID" + (r[0].equals("ECR_CUST_IDINF") ? ",EffStatus" : "")
					+ ") values ('TTS1'" + vals + ",'A','S1'" + (r[0].equals("ECR_CUST_IDINF") ? ",'1'" : "") + ")");
		}
		c.createStatement().executeUpdate("update ECR_CUST_BS set InfSurcCode='ECRSRC01' where CustomerID='TTS1'");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_transfer.xml").start());
		for (String[] r : rows) {
			assertEquals(r[0], "R", rows(c, "select RecordFlag from " + r[0] + " where " + r[1] + "='TTS1'"));
			assertEquals(r[0], "TTS1", rows(c, "select " + r[1] + " from H" + r[0] + " where " + r[1] + "='TTS1'"));
		}

		// The two sync tasks must find nothing new once the rows are in history, so the customer
		// and account bases stay R.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_recordflag.xml").start());
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_acct.xml").start());
		assertEquals("R R", rows(c, "select RecordFlag from ECR_CUST_BS where CustomerID='TTS1' union all select RecordFlag from ECR_ACCT_BS where AcctCode='TTS1'"));

		// Each entry gives an import table, the key columns to fill and the suffix of its
		// ecr_import_ task file.
		String[][] imports = { { "ECR_IMPORT_CUST_BS", "CustomerID", "cust" }, { "ECR_IMPORT_ACCT_ACTLBLTY", "AcctCode", "acct_actlblty" },
				{ "ECR_IMPORT_FINANCEBS_2007", "CustomerID,SheetYear,SheetType,SheetTypeDivide", "finance" } };
		for (String[] i : imports) {
			// The delete uses only the first key column, which is enough because every key begins
			// with the TTS-prefixed identifier.
			c.createStatement().executeUpdate("delete from " + i[0] + " where " + i[1].split(",")[0] + " like 'TTS%'");
			// These are the same key values as the transferred rows, so the import sees data that
			// has already been reported.
			c.createStatement().executeUpdate("insert into " + i[0] + " (" + i[1] + ") values ('TTS1'" + (i[2].equals("finance") ? ",'2025','10','1'" : "") + ")");
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_" + i[2] + ".xml").start());
		}
		for (String[] r : rows)
			assertEquals(r[0], "R/S1", rows(c, "select RecordFlag||'/'||SessionID from " + r[0] + " where " + r[1] + "='TTS1'"));
		// Changing Name makes the customer differ from what was reported, so the next import flags
		// it U in the pending session.
		c.createStatement().executeUpdate("update ECR_IMPORT_CUST_BS set Name='a' where CustomerID='TTS1'");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_cust.xml").start());
		assertEquals("U/0000000000000000/2026/12/14", rows(c, "select RecordFlag||'/'||SessionID||'/'||OccurDate from ECR_CUST_BS where CustomerID='TTS1'"));
		c.close();
	}

	/** A handler setting given on the unit reaches the handler: a data source that are.xml does not define fails the run. */
	@Test
	public void unitSettingsReachTheHandler() throws Exception {
		ARE.init();
		Task task = TaskBuilder.buildTaskFromXML("etc/task/ecr_transfer.xml");
		// Units are picked by position (the second unit of the first target), and the property key
		// is the handler class name plus .database.
		task.getTargets().get(0).getUnits().get(1).setProperty("com.velvora.app.pbc.ecr.transfer.TransferProcessUnit.database", "ecrnone");
		assertEquals(2, task.start());
	}
}
