package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrSyncAcctTaskTest {
	private static String rows(Connection c) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select listagg(AcctCode||':'||RecordFlag||':'||coalesce(RptDateCode,'-'), ' ') within group (order by AcctCode)"
				+ " from ECR_ACCT_BS where AcctCode like 'TAC%'");
		rs.next();
		return rs.getString(1);
	}

	/** A changed repayment segment re-flags its account at once; an overdue account not reported this month only at month end (49). */
	@Test
	public void accountsAreReflaggedAndOverdueOnesAtMonthEnd() throws Exception {
		ARE.init();
		String bizDate = ARE.getProperty("bizDate");
		Connection c = ARE.getDBConnection("ecr");
		try {
			for (String t : new String[] { "ECR_ACCT_BS", "ECR_ACCT_ACTLBLTY", "ECR_ACCOUNTINFO" })
				c.createStatement().executeUpdate("delete from " + t + " where AcctCode like 'TAC%'");
			c.createStatement().executeUpdate("insert into ECR_ACCT_BS (AcctCode,RecordFlag) values ('TAC1','R'), ('TAC2','R'), ('TAC3','R')");
			c.createStatement().executeUpdate("insert into ECR_ACCT_ACTLBLTY (AcctCode,RecordFlag,OccurDate) values ('TAC1','U','2026/12/30'), ('TAC2','R','2026/11/30')");
			c.createStatement().executeUpdate("insert into ECR_ACCOUNTINFO (AcctCode,AcctType,AcctStatus) values ('TAC2','D1','2')");

			ARE.setProperty("bizDate", "2026/12/30");
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_acct.xml").start());
			assertEquals("TAC1:U:- TAC2:R:- TAC3:R:-", rows(c));

			ARE.setProperty("bizDate", "2026/12/31");
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_acct.xml").start());
			assertEquals("TAC1:U:- TAC2:U:49 TAC3:R:-", rows(c));
		} finally {
			ARE.setProperty("bizDate", bizDate);
			c.close();
		}
	}
}
