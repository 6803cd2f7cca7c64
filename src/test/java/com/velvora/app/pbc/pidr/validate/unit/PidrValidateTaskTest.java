/*
 * Checks the validate task built from pidr_validate.xml against rules stored in
 * PIDR_VALIDATE_RULE. Each rule row holds a rule number, report code 310, a SQL query that yields
 * candidate rows as BUSIIDSERIALNO, ERRFIELDVALUE and RULENO, and a final '1'. The task writes
 * what fails into PIDR_VALIDATEERRORS. Each test deletes every rule first, so only its own rules
 * run, and reads the errors table back as a whole.
 */
package com.velvora.app.pbc.pidr.validate.unit;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrValidateTaskTest {
	/**
	 * Rule I3100A02 reports a statement year more than 2.5 years before the report date, rule I3100G01 a balance sheet with
	 * total assets 0; the other rows pass.
	 */
	@Test
	public void validateReportsLongDateSpans() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		// Removes every rule, so only the two inserted below are run.
		c.createStatement().executeUpdate("delete from PIDR_VALIDATE_RULE");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPV%'");
		// A stale error with a unique ERRNO. The assertion at the end lists only the new errors,
		// so the task is expected to clear the table before it writes.
		c.createStatement().executeUpdate("insert into PIDR_VALIDATEERRORS (ERRNO) values ('OLD" + System.nanoTime() + "')");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BALANCESSHEET where CustomerID like 'TPV%'");
		// TPV1's statement year is more than 2.5 years before its report date; TPV2's is not.
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,FinStaYear,RptDate) values ('TPV1','2020','2023/12/31'), ('TPV2','2023','2024/01/31')");
		// TotalAssets is stored as text: 0 for TPV1 and 100 for TPV2.
		c.createStatement().executeUpdate("insert into PIDR_RATE_BALANCESSHEET (CustomerID,TotalAssets) values ('TPV1','0'), ('TPV2','100')");
		// Quotes inside the SQL literal are doubled. Both queries return TPV1 and TPV2, and the
		// G01 query never reads the balance sheet, so the expected result depends on the task
		// checking each candidate itself.
		c.createStatement().executeUpdate("insert into PIDR_VALIDATE_RULE values ('I3100A02','310','select CustomerID as BUSIIDSERIALNO,"
				+ " FinStaYear||''@''||RptDate as ERRFIELDVALUE, ''I3100A02'' as RULENO from PIDR_RATE_BS where CustomerID like ''TPV%''','1'),"
				+ " ('I3100G01','310','select CustomerID as BUSIIDSERIALNO, CustomerID as ERRFIELDVALUE, ''I3100G01'' as RULENO"
				+ " from PIDR_RATE_BS where CustomerID like ''TPV%''','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_validate.xml").start());

		// Ordered by RULENO, so A02 comes before G01.
		ResultSet rs = c.createStatement().executeQuery("select RULENO||':'||BUSIIDSERIALNO||':'||OCCURDATE from PIDR_VALIDATEERRORS order by RULENO");
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		// Only TPV1 appears for each rule. The expected OCCURDATE is a constant, so the task's
		// date source must give that value. The trailing space comes from the loop.
		assertEquals("I3100A02:TPV1:2026/12/14 I3100G01:TPV1:2026/12/14 ", sb.toString());
		c.close();
	}

	/**
	 * Rule R3101201 on enterprises imported, reported and moved to history (report date 2026/09/30), then changed: the one whose
	 * imported report date is before the latest in its history is reported, a later one passes.
	 */
	@Test
	public void validateReportsReportDateBeforeHistory() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("delete from PIDR_VALIDATE_RULE");
		// Clears the TPD rows from the import, current and history tables, so the history dates
		// come only from this run.
		for (String t : new String[] { "PIDR_IMPORT_RATE_BS", "PIDR_RATE_BS", "HPIDR_RATE_BS" })
			c.createStatement().executeUpdate("delete from " + t + " where CustomerID like 'TPD%'");
		// Both enterprises start with the same report date.
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_RATE_BS (CustomerID,EntName,EntCertType,EntCertNum,MngmtOrgCode,FinStaYear,RptDateCode,RptDate) values"
				+ " ('TPD1','Delta','10','91440300MA5D12340D','M1','2025','10','2026/09/30'), ('TPD2','Epsilon','10','91440300123456788M','M1','2025','10','2026/09/30')");
		for (String task : new String[] { "pidr_import_rate", "pidr_report", "pidr_transfer" })
			assertEquals(task, 1, TaskBuilder.buildTaskFromXML("etc/task/" + task + ".xml").start());
		// The changed EntName makes the re-import see a change. TPD1's new report date falls
		// before the one in history, and TPD2's falls after it.
		c.createStatement().executeUpdate("update PIDR_IMPORT_RATE_BS set EntName=EntName||'2', RptDate=case CustomerID when 'TPD1' then '2026/06/30' else '2026/12/31' end"
				+ " where CustomerID like 'TPD%'");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_import_rate.xml").start());
		c.createStatement().executeUpdate("insert into PIDR_VALIDATE_RULE values ('R3101201','310','select CustomerID as BUSIIDSERIALNO,"
				+ " CustomerID as ERRFIELDVALUE, ''R3101201'' as RULENO from PIDR_RATE_BS where CustomerID like ''TPD%''','1')");

		// The rule query returns both TPD rows; the task must report only TPD1.
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_validate.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select RULENO||':'||BUSIIDSERIALNO||':'||OCCURDATE from PIDR_VALIDATEERRORS");
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		// One row is expected, so the unordered query needs no order by.
		assertEquals("R3101201:TPD1:2026/12/14 ", sb.toString());
		c.close();
	}

	/** Rule I3100G01 passes a balance sheet with total assets 100.50, which its query fails to read as a whole number. */
	@Test
	public void validatePassesDecimalTotalAssets() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("delete from PIDR_VALIDATE_RULE");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BALANCESSHEET where CustomerID = 'TPG1'");
		// The value is stored as the text '100.50', not as a whole number.
		c.createStatement().executeUpdate("insert into PIDR_RATE_BALANCESSHEET (CustomerID,TotalAssets) values ('TPG1','100.50')");
		// The candidate comes from dual with constant values, so the balance-sheet check itself is
		// left to the task.
		c.createStatement().executeUpdate("insert into PIDR_VALIDATE_RULE values ('I3100G01','310','select ''TPG1'' as BUSIIDSERIALNO,"
				+ " ''TPG1'' as ERRFIELDVALUE, ''I3100G01'' as RULENO from dual','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_validate.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select count(*) from PIDR_VALIDATEERRORS");
		rs.next();
		// Counts the whole table, so this also expects the task to clear errors from earlier runs.
		assertEquals(0, rs.getInt(1));
		c.close();
	}
}
