package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrImportFinanceTaskTest {
	private static String rows(Connection c, String table) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select listagg(CustomerID||':'||RecordFlag||':'||RptDateCode, ' ') within group (order by CustomerID)"
				+ " from " + table + " where CustomerID like 'TFI%'");
		rs.next();
		return rs.getString(1);
	}

	/**
	 * Reports and statements come from the staging tables; after a first cycle (import, report, move) a changed statement is
	 * U/20 and re-flags its report (U/20, pending for the report); one stored on an earlier day with the same figures is left,
	 * since its date and flags are not compared, and so is a changed one the bank flagged X.
	 */
	@Test
	public void changedStatementReflagsItsReport() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		for (String t : new String[] { "ECR_FINANCE_REPORT_BS", "ECR_FINANCEBS_2007", "ECR_IMPORT_FINANCE_REPORT_BS", "ECR_IMPORT_FINANCEBS_2007" })
			c.createStatement().executeUpdate("delete from " + t + " where CustomerID like 'TFI%'");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_FINANCE_REPORT_BS values ('TFI1','2025','10','1','640'), ('TFI2','2025','10','1','640'), ('TFI3','2025','10','1','640')");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_FINANCEBS_2007 values ('TFI1','2025','10','1','100'), ('TFI2','2025','10','1','50'), ('TFI3','2025','10','1','70')");
		for (String task : new String[] { "ecr_import_finance", "ecr_report", "ecr_transfer" })
			assertEquals(task, 1, TaskBuilder.buildTaskFromXML("etc/task/" + task + ".xml").start());
		assertEquals("TFI1:R:10 TFI2:R:10 TFI3:R:10", rows(c, "ECR_FINANCE_REPORT_BS"));

		c.createStatement().executeUpdate("update ECR_FINANCEBS_2007 set RecordFlag='X' where CustomerID='TFI3'");
		c.createStatement().executeUpdate("update ECR_IMPORT_FINANCEBS_2007 set TotalAssets='120' where CustomerID in ('TFI1','TFI3')");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_finance.xml").start());

		assertEquals("TFI1:U:20 TFI2:R:10 TFI3:X:10", rows(c, "ECR_FINANCEBS_2007"));
		assertEquals("TFI1:U:20 TFI2:R:10 TFI3:R:10", rows(c, "ECR_FINANCE_REPORT_BS"));
		ResultSet rs = c.createStatement().executeQuery("select SessionID from ECR_FINANCE_REPORT_BS where CustomerID='TFI1'");
		rs.next();
		assertEquals("0000000000000000", rs.getString(1));
		c.close();
	}
}
