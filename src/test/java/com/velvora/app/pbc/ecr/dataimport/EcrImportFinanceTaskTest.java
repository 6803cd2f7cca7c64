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
	 * A changed statement is U/20 and re-flags its report (U/20); one stored on an earlier day with the same figures is left,
	 * since its date and flags are not compared.
	 */
	@Test
	public void changedStatementReflagsItsReport() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		for (String t : new String[] { "ECR_FINANCE_REPORT_BS", "ECR_FINANCEBS_2007", "ECR_IMPORT_FINANCEBS_2007" })
			c.createStatement().executeUpdate("delete from " + t + " where CustomerID like 'TFI%'");
		c.createStatement().executeUpdate("insert into ECR_FINANCE_REPORT_BS (CustomerID,SheetYear,SheetType,SheetTypeDivide,RecordFlag,RptDateCode)"
				+ " values ('TFI1','2025','10','1','R','10'), ('TFI2','2025','10','1','R','10')");
		c.createStatement().executeUpdate("insert into ECR_FINANCEBS_2007 (CustomerID,SheetYear,SheetType,SheetTypeDivide,TotalAssets,RecordFlag,OccurDate,RptDateCode,SessionID) values ('TFI1','2025','10','1','100','R','2026/11/30','10','0000000000000000'),"
				+ " ('TFI2','2025','10','1','50','R','2026/11/30','10','0000000000000000')");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_FINANCEBS_2007 values ('TFI1','2025','10','1','120'), ('TFI2','2025','10','1','50')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_finance.xml").start());

		assertEquals("TFI1:U:20 TFI2:R:10", rows(c, "ECR_FINANCEBS_2007"));
		assertEquals("TFI1:U:20 TFI2:R:10", rows(c, "ECR_FINANCE_REPORT_BS"));
		c.close();
	}
}
