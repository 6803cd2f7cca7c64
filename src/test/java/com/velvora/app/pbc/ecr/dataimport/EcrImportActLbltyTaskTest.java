/*
 * Runs the ecr_import_acct_actlblty task on two staged accounts and checks the repayment fields it
 * writes to ECR_ACCT_ACTLBLTY. TAA1 has plan rows in ECR_PAYPLAN and history rows in
 * ECR_LCBACKLIST, while TAA2 has neither.
 */
package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrImportActLbltyTaskTest {
	/** New repayment segments take the latest actual and agreed repayment, or the opening date and zero without them. */
	@Test
	public void repaymentSegmentsTakeTheLatestRepayments() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		for (String t : new String[] { "ECR_ACCT_ACTLBLTY", "ECR_IMPORT_ACCT_ACTLBLTY", "ECR_PAYPLAN", "ECR_LCBACKLIST" })
			c.createStatement().executeUpdate("delete from " + t + " where AcctCode like 'TAA%'");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_ACCT_ACTLBLTY values ('TAA1','2026/01/05',0,0,'0'), ('TAA2','2026/02/10',0,0,'0')");
		c.createStatement().executeUpdate("insert into ECR_PAYPLAN values ('TAA1','2026/11/05',100,10,0,0), ('TAA1','2026/12/05',100,8,0,0)");
		c.createStatement().executeUpdate("insert into ECR_LCBACKLIST values ('TAA1','2026/10/05',100,12,0,0,'20'), ('TAA1','2026/11/05',100,10,0,0,'10')");

		// The task built from the XML must return 1 from start().
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_acct_actlblty.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select listagg(AcctCode||':'||RecordFlag||':'||LatRpyDate||':'||LatRpyAmt||':'||LatRpyPrinc||':'||RpmtType"
				+ "||':'||LatAgrrRpyDate||':'||LatAgrrRpyAmt, ' ') within group (order by AcctCode) from ECR_ACCT_ACTLBLTY where AcctCode like 'TAA%'");
		rs.next();
		// TAA1 takes its latest history row, 2026/11/05, with amount 100 + 10 = 110 and principal
		// 100. It takes its latest plan row, 2026/12/05, with 100 + 8 = 108. TAA2 falls back to
		// its opening date 2026/02/10 and zero amounts.
		assertEquals("TAA1:A:2026/11/05:110:100:10:2026/12/05:108 TAA2:A:2026/02/10:0:0:10:2026/02/10:0", rs.getString(1));
		c.close();
	}
}
