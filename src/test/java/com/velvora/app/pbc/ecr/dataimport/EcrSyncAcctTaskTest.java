/*
 * Walks three accounts through import, report and transfer on one business day, then reruns the
 * repayment import on a later day and the account sync on the month's last day. After each step
 * rows reports flag and date code, and sessions reports pending or reported. The day is switched
 * through the shared ARE property bizDate, which the finally block puts back.
 */
package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrSyncAcctTaskTest {
	/**
	 * Lists each TAC account as code:flag:datecode ordered by code, with "-" standing in for a
	 * null RptDateCode so the string stays comparable.
	 */
	private static String rows(Connection c) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select listagg(AcctCode||':'||RecordFlag||':'||coalesce(RptDateCode,'-'), ' ') within group (order by AcctCode)"
				+ " from ECR_ACCT_BS where AcctCode like 'TAC%'");
		rs.next();
		return rs.getString(1);
	}

	/**
	 * Labels an account pending while its SessionID is the sixteen-zero literal and reported when
	 * anything else is stored there.
	 */
	private static String sessions(Connection c) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("select listagg(AcctCode||':'||case when SessionID='0000000000000000' then 'pending' else 'reported' end, ' ')"
				+ " within group (order by AcctCode) from ECR_ACCT_BS where AcctCode like 'TAC%'");
		rs.next();
		return rs.getString(1);
	}

	/**
	 * Accounts imported, reported and moved in November; in December a changed repayment segment re-flags its account at once,
	 * pending for the report; an overdue account not reported this month only at month end (49).
	 */
	@Test
	public void accountsAreReflaggedAndOverdueOnesAtMonthEnd() throws Exception {
		ARE.init();
		// Saved so the finally block can restore it, since every later test reads bizDate through
		// ARE.
		String bizDate = ARE.getProperty("bizDate");
		Connection c = ARE.getDBConnection("ecr");
		try {
			for (String t : new String[] { "ECR_ACCT_BS", "ECR_ACCT_ACTLBLTY", "ECR_ACCOUNTINFO", "ECR_IMPORT_ACCT_BS", "ECR_IMPORT_ACCT_ACTLBLTY" })
				c.createStatement().executeUpdate("delete from " + t + " where AcctCode like 'TAC%'");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_ACCT_BS values ('TAC1'), ('TAC2'), ('TAC3')");
			c.createStatement().executeUpdate("insert into ECR_IMPORT_ACCT_ACTLBLTY values ('TAC1','2026/01/01',0,0,'0'), ('TAC2','2026/01/01',0,0,'0')");
			// TAC3 gets no repayment row and only TAC2 an ECR_ACCOUNTINFO row; of TAC2 and TAC3,
			// only TAC2 is re-flagged at month end.
			c.createStatement().executeUpdate("insert into ECR_ACCOUNTINFO (AcctCode,AcctType,AcctStatus) values ('TAC2','D1','2')");
			ARE.setProperty("bizDate", "2026/11/30");
			for (String task : new String[] { "ecr_import_acct_actlblty", "ecr_report", "ecr_transfer" })
				assertEquals(task, 1, TaskBuilder.buildTaskFromXML("etc/task/" + task + ".xml").start());
			assertEquals("TAC1:R:- TAC2:R:- TAC3:R:-", rows(c));

			// Only TAC1's staged overdue amount changes, so the next day's import re-flags only
			// TAC1 and puts it back on the pending session while TAC2 and TAC3 keep theirs.
			c.createStatement().executeUpdate("update ECR_IMPORT_ACCT_ACTLBLTY set TotOverd=5 where AcctCode='TAC1'");
			ARE.setProperty("bizDate", "2026/12/30");
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_acct_actlblty.xml").start());
			assertEquals("TAC1:U:- TAC2:R:- TAC3:R:-", rows(c));
			assertEquals("TAC1:pending TAC2:reported TAC3:reported", sessions(c));

			// The month's last day: the sync turns TAC2 to U with date code 49 and pending, while
			// TAC3 stays R and reported.
			ARE.setProperty("bizDate", "2026/12/31");
			assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_acct.xml").start());
			assertEquals("TAC1:U:- TAC2:U:49 TAC3:R:-", rows(c));
			assertEquals("TAC1:pending TAC2:pending TAC3:reported", sessions(c));
		} finally {
			ARE.setProperty("bizDate", bizDate);
			c.close();
		}
	}
}
