/*
 * Seeds two accounts in ECR_ACCT_ACTLBLTY, runs the warning import and reads back the TWA rows
 * that reach ECR_IMPORT_WARNING as one joined string.
 */
package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrImportWarningTaskTest {
	/** Only accounts with an overdue amount or overdue days are recorded, with their amounts. */
	@Test
	public void overdueAccountsAreRecorded() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		c.createStatement().executeUpdate("delete from ECR_ACCT_ACTLBLTY where AcctCode like 'TWA%'");
		c.createStatement().executeUpdate("delete from ECR_IMPORT_WARNING where AcctCode like 'TWA%'");
		// TWA1 has 100 overdue, 50 overdue principal and 3 overdue days; TWA2 is zero in all three
		// and is the case that must be skipped.
		c.createStatement().executeUpdate("insert into ECR_ACCT_ACTLBLTY (AcctCode,TotOverd,OverdPrinc,OverdDy) values ('TWA1',100,50,'3'), ('TWA2',0,0,'0')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_warning.xml").start());

		// With only TWA1 copied, listagg yields the single string TWA1:100:50:3; a copied TWA2
		// would append " TWA2:0:0:0" and fail the check.
		ResultSet rs = c.createStatement().executeQuery("select listagg(AcctCode||':'||TotOverd||':'||OverdPrinc||':'||OverdDy, ' ') from ECR_IMPORT_WARNING where AcctCode like 'TWA%'");
		rs.next();
		assertEquals("TWA1:100:50:3", rs.getString(1));
		c.close();
	}
}
