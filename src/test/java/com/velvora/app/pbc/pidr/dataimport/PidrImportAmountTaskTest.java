/*
 * Runs the pidr_import_amount task twice on one enterprise, TPA1, and checks the per-segment row
 * counts and flags it writes to PIDR_AMOUNT_RECORD.
 */
package com.velvora.app.pbc.pidr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrImportAmountTaskTest {
	/**
	 * Aggregates every amount record of TPA1 into one space-separated string of
	 * segment:count:flag, ordered by segment name; the aggregate always yields one row, so
	 * rs.next() is not checked.
	 */
	private static String amounts(Connection c) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select listagg(SgmtName||':'||Amount||':'||RecordFlag, ' ') within group (order by SgmtName)"
				+ " from PIDR_AMOUNT_RECORD where BSCode='TPA1'");
		rs.next();
		return rs.getString(1);
	}

	/**
	 * Each enterprise's segment row counts: a new count 0 is U, another new count R; a count falling to 0 is U, one rising from
	 * 0 is R.
	 */
	@Test
	public void importCountsSegmentRows() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		// Clearing TPA1 from the amount table, the base table and both segment tables makes the
		// first run see every count as new.
		c.createStatement().executeUpdate("delete from PIDR_AMOUNT_RECORD where BSCode='TPA1'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID='TPA1'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_NEGINF where CustomerID='TPA1'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_INVABROINF where CustomerID='TPA1'");
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntName,RecordFlag) values ('TPA1','Kappa','R')");
		c.createStatement().executeUpdate("insert into PIDR_RATE_NEGINF (CustomerID,RecordFlag) values ('TPA1','A')");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_amount.xml").start());
		assertEquals("InvAbroInfSgmt:0:U NegInfSgmt:1:R", amounts(c));

		// Marking the counts as reported lets the second run show how a changed count is flagged,
		// as opposed to a new one.
		c.createStatement().executeUpdate("update PIDR_AMOUNT_RECORD set RecordFlag='R' where BSCode='TPA1'");
		c.createStatement().executeUpdate("delete from PIDR_RATE_NEGINF where CustomerID='TPA1'");
		// Two rows take the outward-investment count from 0 to 2, while the negative-item count
		// falls from 1 to 0.
		c.createStatement().executeUpdate("insert into PIDR_RATE_INVABROINF (CustomerID,RecordFlag) values ('TPA1','A'), ('TPA1','A')");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_amount.xml").start());
		assertEquals("InvAbroInfSgmt:2:R NegInfSgmt:0:U", amounts(c));
		c.close();
	}
}
