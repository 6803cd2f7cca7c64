/*
 * Runs the pidr_import_rate task twice. It checks the flag, session, occur date and name the task
 * gives PIDR_RATE_BS rows, and how the second run re-flags changed enterprises and their segments.
 */
package com.velvora.app.pbc.pidr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrImportRateTaskTest {
	/**
	 * Returns one enterprise's flag/session/occur date/name, or null when it has no base row.
	 */
	private static String row(Connection c, String id) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select RecordFlag||'/'||SessionID||'/'||OccurDate||'/'||EntName from PIDR_RATE_BS where CustomerID='" + id + "'");
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * New rating segments are pending A, changed ones pending U (and their reported segments U again); an enterprise with a
	 * new segment is U, pending for the report; X rows are left alone. The 310 keys (MngmtOrgCode) and report fields travel with the rows.
	 */
	@Test
	public void importFlagsNewAndChangedRatingSegments() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("delete from PIDR_IMPORT_RATE_BS where CustomerID like 'TPI%'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPI%'");
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_RATE_BS (CustomerID,EntName,EntCertType,EntCertNum,MngmtOrgCode,FinStaYear,RptDateCode)"
				+ " values ('TPI1','Eta','10','P1','ORG1','2025','10'), ('TPI2','Theta','10','P2','ORG1','2025','10')");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_rate.xml").start());
		// A new enterprise takes flag A, the pending session id and the business date.
		assertEquals("A/0000000000000000/2026/12/14/Eta", row(c, "TPI1"));
		ResultSet keys = c.createStatement().executeQuery("select MngmtOrgCode||'/'||FinStaYear||'/'||RptDateCode from PIDR_RATE_BS where CustomerID='TPI2'");
		keys.next();
		assertEquals("ORG1/2025/10", keys.getString(1));

		// TPI1 now looks reported with an older occur date, so the second run has to treat its
		// import row as a change.
		c.createStatement().executeUpdate("update PIDR_RATE_BS set RecordFlag='R', OccurDate='2026/12/01' where CustomerID='TPI1'");
		// TPI2 is set to X to show that such a row keeps its flag and name whatever the import
		// holds.
		c.createStatement().executeUpdate("update PIDR_RATE_BS set RecordFlag='X' where CustomerID='TPI2'");
		// Appending '2' to every import name changes both enterprises: TPI1 becomes Eta2 with flag
		// U, while TPI2 stays Theta.
		c.createStatement().executeUpdate("update PIDR_IMPORT_RATE_BS set EntName=EntName||'2'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_FSINF where CustomerID like 'TPI%'");
		// TPI1's reported segment should follow its changed base to U; TPI2's stays R because its
		// base is X; TPI3's is new.
		c.createStatement().executeUpdate("insert into PIDR_RATE_FSINF (CustomerID,RecordFlag) values ('TPI1','R'), ('TPI2','R'), ('TPI3','A')");
		// TPI3 has no import row, so only its new segment can make the run flag its base U.
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntName,RecordFlag) values ('TPI3','Iota','R')");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_rate.xml").start());
		assertEquals("U/0000000000000000/2026/12/14/Eta2", row(c, "TPI1"));
		assertEquals("X/0000000000000000/2026/12/14/Theta", row(c, "TPI2"));
		ResultSet rs = c.createStatement().executeQuery("select listagg(CustomerID||':'||RecordFlag, ' ') within group (order by CustomerID) from PIDR_RATE_FSINF where CustomerID like 'TPI%'");
		rs.next();
		assertEquals("TPI1:U TPI2:R TPI3:A", rs.getString(1));
		assertEquals("U/0000000000000000/2026/12/14/Iota", row(c, "TPI3"));
		c.close();
	}
}
