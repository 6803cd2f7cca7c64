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
	 * New open agreements are A/10, new closed ones R/20, changed ones U/30 in the pending session, unchanged ones of a past
	 * session stay R; a changed open agreement's base segment follows (U/30).
	 */
	@Test
	public void creditLimitsAreFlaggedByStatus() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		for (String t : new String[] { "ECR_CREDIT_BS", "ECR_CREDIT_LIM", "ECR_IMPORT_CREDIT_LIM" })
			c.createStatement().executeUpdate("delete from " + t + " where ContractCode like 'TCR%'");
		c.createStatement().executeUpdate("insert into ECR_CREDIT_BS (ContractCode,RecordFlag,RptDateCode) values ('TCR3','R','10')");
		c.createStatement().executeUpdate("insert into ECR_CREDIT_LIM values ('TCR3','100','2027/12/31','1','R','10','2026/12/13','2026121321000001'),"
				+ " ('TCR4','70','2027/12/31','1','R','10','2026/12/13','2026121321000001')");
		c.createStatement().executeUpdate("insert into ECR_IMPORT_CREDIT_LIM values ('TCR1','50','2027/12/31','1'), ('TCR2','60','2027/12/31','2'),"
				+ " ('TCR3','200','2027/12/31','1'), ('TCR4','70','2027/12/31','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_import_credit.xml").start());

		assertEquals("TCR1:A:10 TCR2:R:20 TCR3:U:30 TCR4:R:10", rows(c, "ECR_CREDIT_LIM"));
		ResultSet rs = c.createStatement().executeQuery("select SessionID||'/'||OccurDate from ECR_CREDIT_LIM where ContractCode='TCR3'");
		rs.next();
		assertEquals("0000000000000000/2026/12/14", rs.getString(1));
		assertEquals("TCR3:U:30", rows(c, "ECR_CREDIT_BS"));
		c.close();
	}
}
