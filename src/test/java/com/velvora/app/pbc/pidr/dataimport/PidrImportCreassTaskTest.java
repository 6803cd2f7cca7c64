/*
 * Runs the pidr_import_creass task on three credit assets. It checks how the task flags their base
 * and balance segments, and which session and occur date each segment ends with.
 */
package com.velvora.app.pbc.pidr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrImportCreassTaskTest {
	/**
	 * Lists DueCode:flag for the TCA rows of the given table, in DueCode order, as one aggregated
	 * string.
	 */
	private static String rows(Connection c, String table) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select listagg(DueCode||':'||RecordFlag, ' ') within group (order by DueCode) from " + table + " where DueCode like 'TCA%'");
		rs.next();
		return rs.getString(1);
	}

	/**
	 * A new asset's base segment is imported A; a changed balance flags the asset's information U, pending again, and, through the sync, its reported base segment, pending for the report;
	 * the unchanged one stays R in its past session.
	 */
	@Test
	public void changedAssetInformationReflagsTheAsset() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		for (String t : new String[] { "PIDR_CREASS_BS", "PIDR_CREASS_FSINF", "PIDR_IMPORT_CREASS_FSINF", "PIDR_IMPORT_CREASS_BS" })
			c.createStatement().executeUpdate("delete from " + t + " where DueCode like 'TCA%'");
		// TCA1 and TCA2 start as reported in a past session; the import holds a new balance for
		// TCA1 (10 to 20), the same balance for TCA2 and a first balance for TCA3.
		c.createStatement().executeUpdate("insert into PIDR_CREASS_BS (DueCode,RecordFlag) values ('TCA1','R'), ('TCA2','R')");
		c.createStatement().executeUpdate("insert into PIDR_CREASS_FSINF (DueCode, Balance, RecordFlag, OccurDate, SessionID) values ('TCA1','10','R','2026/12/13','2026121341000001'), ('TCA2','5','R','2026/12/13','2026121341000001')");
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_CREASS_FSINF values ('TCA1','20'), ('TCA2','5'), ('TCA3','7')");
		// Only TCA3 has an import base row, which is what makes it a new asset flagged A.
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_CREASS_BS values ('TCA3','C3','2026/12/14')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_creass.xml").start());

		assertEquals("TCA1:U TCA2:R TCA3:A", rows(c, "PIDR_CREASS_FSINF"));
		assertEquals("TCA1:U TCA2:R TCA3:A", rows(c, "PIDR_CREASS_BS"));
		ResultSet rs = c.createStatement().executeQuery("select listagg(SessionID||'/'||OccurDate, ' ') within group (order by DueCode) from PIDR_CREASS_FSINF where DueCode like 'TCA%'");
		rs.next();
		// Changed and new rows take the pending session id and the business date as occur date,
		// while the unchanged TCA2 keeps its old session and date.
		assertEquals("0000000000000000/2026/12/14 2026121341000001/2026/12/13 0000000000000000/2026/12/14", rs.getString(1));
		rs = c.createStatement().executeQuery("select SessionID from PIDR_CREASS_BS where DueCode='TCA1'");
		rs.next();
		assertEquals("0000000000000000", rs.getString(1));
		c.close();
	}
}
