/*
 * Seeds two reported customers in ECR_CUST_BS with ID rows in ECR_CUST_IDINF, runs the record-flag
 * sync and compares both tables as space-joined strings.
 */
package com.velvora.app.pbc.ecr.dataimport;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrSyncRecordflagTaskTest {
	/**
	 * Joins the first column of every row with single spaces and trims the end; no rows give an
	 * empty string, and a null column is appended as "null".
	 */
	private static String rows(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		return sb.toString().trim();
	}

	/** A reported customer with a changed segment is due again (U, 20, pending for the report); its other effective ID rows follow; others stay R. */
	@Test
	public void changedSegmentReflagsTheCustomer() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID like 'TSY%'");
		c.createStatement().executeUpdate("delete from ECR_CUST_IDINF where CustomerID like 'TSY%'");
		c.createStatement().executeUpdate("delete from ECR_CUST_FCSINF where CustomerID like 'TSY%'");
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,RecordFlag,RptDateCode) values ('TSY1','R','10'), ('TSY2','R','10')");
		// TSY1 carries an A row in ECR_CUST_IDINF beside an R row while TSY2 has only R, so the A
		// row is what marks TSY1 as changed.
		c.createStatement().executeUpdate("insert into ECR_CUST_IDINF (CustomerID,RecordFlag,EffStatus) values ('TSY1','A','1'), ('TSY1','R','1'), ('TSY2','R','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_recordflag.xml").start());

		// TSY1 comes back U with date code 20, a RptDate and the sixteen-zero session; TSY2 keeps
		// R/10, and its RptDate and SessionID stay null, shown through coalesce.
		assertEquals("TSY1:U:20:2026/12/14:0000000000000000 TSY2:R:10:null:null", rows(c, "select CustomerID||':'||RecordFlag||':'||RptDateCode||':'||coalesce(RptDate,'null')"
				+ "||':'||coalesce(SessionID,'null') from ECR_CUST_BS where CustomerID like 'TSY%' order by 1"));
		// TSY1's R ID row turns U to follow its customer, its A row stays A, and TSY2's row stays
		// R.
		assertEquals("TSY1:A TSY1:U TSY2:R", rows(c, "select CustomerID||':'||RecordFlag from ECR_CUST_IDINF where CustomerID like 'TSY%' order by 1"));
		c.close();
	}
}
