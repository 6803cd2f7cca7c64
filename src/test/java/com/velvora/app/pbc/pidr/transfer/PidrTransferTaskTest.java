/*
 * Checks the transfer task, which copies reported rows from the PIDR_ tables into their H-prefixed
 * history tables and sets their RecordFlag to R. Each test inserts rows with chosen flags and
 * sessions, starts the task built from pidr_transfer.xml, and reads the result back through
 * rows(). The second test then runs the import tasks again on unchanged data, to show that the
 * history copies leave every row at R.
 */
package com.velvora.app.pbc.pidr.transfer;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrTransferTaskTest {
	/**
	 * Returns the first column of every row joined by single spaces, with the trailing space
	 * trimmed, so no rows gives "". The order is whatever the SQL gives, which is why most callers
	 * add order by.
	 */
	private static String rows(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		return sb.toString().trim();
	}

	/** Reported rows (A/U) are copied to HPIDR_RATE_BS and flagged R through the record-set units; a row whose report failed is kept back. */
	@Test
	public void transferMovesReportedRowsExceptFiltered() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPT%'");
		c.createStatement().executeUpdate("delete from HPIDR_RATE_BS where CustomerID like 'TPT%'");
		c.createStatement().executeUpdate("delete from PIDR_ERROR_TABLE where Serialno like 'TPT%'");
		// TPT1 (A) and TPT2 (U) are reported in session S1, TPT3 is already R from session S0, and
		// TPT4 is A in S1 but gets an error row below.
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntName,RecordFlag,SessionID) values ('TPT1','a','A','S1'),"
				+ " ('TPT2','b','U','S1'), ('TPT3','c','R','S0'), ('TPT4','d','A','S1')");
		// The error row's Serialno starts with TPT4 and lies in session S1. This is what keeps
		// TPT4 from being moved.
		c.createStatement().executeUpdate("insert into PIDR_ERROR_TABLE (sessionid,infrectype,Serialno) values ('S1','110','TPT4@')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_transfer.xml").start());

		// Only TPT1 and TPT2 reach history: TPT3 was already R, and TPT4 is held back by its
		// error.
		assertEquals("TPT1 TPT2", rows(c, "select CustomerID from HPIDR_RATE_BS where CustomerID like 'TPT%' order by 1"));
		// TPT4 stays A, so it is still pending for a later transfer.
		assertEquals("TPT1:R TPT2:R TPT3:R TPT4:A", rows(c, "select CustomerID||':'||RecordFlag from PIDR_RATE_BS where CustomerID like 'TPT%' order by 1"));
		c.close();
	}

	/**
	 * Reported segment rows move with their base rows (rating and credit-asset records), so re-importing the same data
	 * (rows now of a past session) and the flag sync that follows leave every reported row R.
	 */
	@Test
	public void transferMovesSegmentsSoTheNextSyncFlagsNothing() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		// Rating tables are keyed by CustomerID, while the credit-asset tables below are keyed by
		// DueCode, so each group is cleared with its own column.
		for (String t : new String[] { "PIDR_RATE_BS", "PIDR_RATE_FSINF", "PIDR_RATE_REGCAP" }) {
			c.createStatement().executeUpdate("delete from " + t + " where CustomerID like 'TTS%'");
			c.createStatement().executeUpdate("delete from H" + t + " where CustomerID like 'TTS%'");
		}
		for (String t : new String[] { "PIDR_CREASS_BS", "PIDR_CREASS_FSINF" }) {
			c.createStatement().executeUpdate("delete from " + t + " where DueCode like 'TTS%'");
			c.createStatement().executeUpdate("delete from H" + t + " where DueCode like 'TTS%'");
		}
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntName,RecordFlag,SessionID) values ('TTS1','a','A','S2'), ('TTS2','b','U','S2')");
		c.createStatement().executeUpdate("insert into PIDR_RATE_FSINF (CustomerID,RecordFlag,SessionID) values ('TTS1','A','S2'), ('TTS2','U','S2')");
		// Only TTS2 has a REGCAP segment, so history should hold TTS2 twice across FSINF and
		// REGCAP.
		c.createStatement().executeUpdate("insert into PIDR_RATE_REGCAP (CustomerID,RecordFlag,SessionID) values ('TTS2','A','S2')");
		c.createStatement().executeUpdate("insert into PIDR_CREASS_BS (DueCode,RecordFlag,SessionID) values ('TTS3','A','S3'), ('TTS4','U','S3')");
		c.createStatement().executeUpdate("insert into PIDR_CREASS_FSINF (DueCode,Balance,RecordFlag,SessionID) values ('TTS3','10','A','S3'), ('TTS4','20','U','S3')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_transfer.xml").start());

		// FSINF gives TTS1 and TTS2, REGCAP gives TTS2, and the outer order by sorts the union, so
		// the result is "TTS1 TTS2 TTS2".
		assertEquals("TTS1 TTS2 TTS2", rows(c, "select CustomerID from HPIDR_RATE_FSINF where CustomerID like 'TTS%'"
				+ " union all select CustomerID from HPIDR_RATE_REGCAP where CustomerID like 'TTS%' order by 1"));
		// The Balance values must arrive unchanged, not just the keys.
		assertEquals("TTS3:10 TTS4:20", rows(c, "select DueCode||':'||Balance from HPIDR_CREASS_FSINF where DueCode like 'TTS%' order by 1"));
		assertEquals("TTS3 TTS4", rows(c, "select DueCode from HPIDR_CREASS_BS where DueCode like 'TTS%' order by 1"));
		c.createStatement().executeUpdate("delete from PIDR_IMPORT_RATE_BS where CustomerID like 'TTS%'");
		c.createStatement().executeUpdate("delete from PIDR_IMPORT_CREASS_FSINF where DueCode like 'TTS%'");
		// Re-imports exactly the values already in history, so the sync has nothing that differs.
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_RATE_BS (CustomerID,EntName) values ('TTS1','a'), ('TTS2','b')");
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_CREASS_FSINF (DueCode,Balance) values ('TTS3','10'), ('TTS4','20')");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_rate.xml").start());
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_creass.xml").start());
		// Nine rows in all (2 BS, 2 FSINF and 1 REGCAP for rating, 2 BS and 2 FSINF for credit
		// assets). Every value is expected to be R, so no order by is needed.
		assertEquals("R R R R R R R R R", rows(c, "select RecordFlag from PIDR_RATE_BS where CustomerID like 'TTS%'"
				+ " union all select RecordFlag from PIDR_RATE_FSINF where CustomerID like 'TTS%' union all select RecordFlag from PIDR_RATE_REGCAP where CustomerID like 'TTS%'"
				+ " union all select RecordFlag from PIDR_CREASS_BS where DueCode like 'TTS%' union all select RecordFlag from PIDR_CREASS_FSINF where DueCode like 'TTS%'"));
		c.close();
	}
}
