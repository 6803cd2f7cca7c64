/*
 * Runs the customer import task twice against the staging table ECR_IMPORT_CUST_BS and checks how
 * RecordFlag, RptDateCode and Name land in ECR_CUST_BS. Between the runs the test sets both rows
 * to R, as a report would leave them, and renames one customer in staging.
 */
package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrImportTaskTest {
	/**
	 * Returns "flag/datecode/name" for the customer, or null when ECR_CUST_BS has no row for it;
	 * the id is pasted straight into the SQL text.
	 */
	private static String flag(Connection c, String id) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select RecordFlag || '/' || RptDateCode || '/' || Name from ECR_CUST_BS where CustomerID='" + id + "'");
		return rs.next() ? rs.getString(1) : null;
	}

	/** New customers are flagged A (date code 10), changed ones U (20), unchanged ones left alone. */
	@Test
	public void importFlagsNewAndChangedSegments() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		c.createStatement().executeUpdate("delete from ECR_IMPORT_CUST_BS where CustomerID like 'TEC%'");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID like 'TEC%'");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_CUST_BS values ('TEC1','Alpha','10','N1'), ('TEC2','Beta','10','N2')");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_cust.xml").start());
		assertEquals("A/10/Alpha", flag(c, "TEC1"));

		// With both rows looking reported, the second import has to tell TEC1's changed Name apart
		// from TEC2's untouched row, which keeps R and its old date code 10.
		c.createStatement().executeUpdate("update ECR_CUST_BS set RecordFlag='R' where CustomerID like 'TEC%'");
		c.createStatement().executeUpdate("update ECR_IMPORT_CUST_BS set Name='Alpha2' where CustomerID='TEC1'");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_cust.xml").start());
		assertEquals("U/20/Alpha2", flag(c, "TEC1"));
		assertEquals("R/10/Beta", flag(c, "TEC2"));
		c.close();
	}
}
