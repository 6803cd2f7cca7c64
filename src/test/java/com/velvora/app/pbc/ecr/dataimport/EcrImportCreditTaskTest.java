package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrImportCreditTaskTest {
	private static String rows(Connection c, String table) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select listagg(ContractCode||':'||RecordFlag||':'||RptDateCode, ' ') within group (order by ContractCode)"
				+ " from " + table + " where ContractCode like 'TCR%'");
		rs.next();
		return rs.getString(1);
	}

	/**
	 * Base segments and limits come from the staging tables. A first cycle imports, reports and moves TCR3 and TCR4 (R); in the
	 * second, new open agreements are A/10, new closed ones R/20, a changed limit U/30 in the pending session and its base segment
	 * follows (U/30, pending too, so the report picks it), the unchanged one stays R.
	 */
	@Test
	public void creditLimitsAreFlaggedByStatus() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		for (String t : new String[] { "ECR_CREDIT_BS", "ECR_CREDIT_LIM", "ECR_IMPORT_CREDIT_BS", "ECR_IMPORT_CREDIT_LIM" })
			c.createStatement().executeUpdate("delete from " + t + " where ContractCode like 'TCR%'");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_CREDIT_BS values ('TCR3','2027/12/31','1'), ('TCR4','2027/12/31','1')");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_CREDIT_LIM values ('TCR3','100','2027/12/31','1'), ('TCR4','70','2027/12/31','1')");
		for (String task : new String[] { "ecr_import_credit", "ecr_report", "ecr_transfer" })
			assertEquals(task, 1, TaskBuilder.buildTaskFromXML("etc/task/" + task + ".xml").start());
		assertEquals("TCR3:R:10 TCR4:R:10", rows(c, "ECR_CREDIT_BS"));

		c.createStatement().executeUpdate("insert into ECR_IMPORT_CREDIT_BS values ('TCR1','2027/12/31','1'), ('TCR2','2027/12/31','2')");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_CREDIT_LIM values ('TCR1','50','2027/12/31','1'), ('TCR2','60','2027/12/31','2')");
		c.createStatement().executeUpdate("update ECR_IMPORT_CREDIT_LIM set CreditLim='200' where ContractCode='TCR3'");
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_credit.xml").start());

		assertEquals("TCR1:A:10 TCR2:R:20 TCR3:U:30 TCR4:R:10", rows(c, "ECR_CREDIT_LIM"));
		assertEquals("TCR1:A:10 TCR2:R:20 TCR3:U:30 TCR4:R:10", rows(c, "ECR_CREDIT_BS"));
		ResultSet rs = c.createStatement().executeQuery("select l.SessionID||'/'||l.OccurDate||' '||b.SessionID from ECR_CREDIT_LIM l, ECR_CREDIT_BS b"
				+ " where l.ContractCode='TCR3' and b.ContractCode='TCR3'");
		rs.next();
		assertEquals("0000000000000000/2026/12/14 0000000000000000", rs.getString(1));
		c.close();
	}
}
