package com.velvora.app.pbc.ecr.transfer;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrTransferTaskTest {
	private static String rows(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		return sb.toString().trim();
	}

	/** Reported rows (A/U) move to HECR_CUST_BS and are flagged R; a row whose report failed is kept back. */
	@Test
	public void transferMovesReportedRowsExceptFiltered() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID like 'TTR%'");
		c.createStatement().executeUpdate("delete from HECR_CUST_BS where CustomerID like 'TTR%'");
		c.createStatement().executeUpdate("delete from ECR_ERROR_TABLE where Serialno like 'TTR%'");
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,Name,RecordFlag,SessionID) values ('TTR1','a','A','S1'),"
				+ " ('TTR2','b','U','S1'), ('TTR3','c','R','S0'), ('TTR4','d','A','S1')");
		c.createStatement().executeUpdate("insert into ECR_ERROR_TABLE (sessionid,infrectype,Serialno) values ('S1','110','TTR4@')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_transfer.xml").start());

		assertEquals("TTR1 TTR2", rows(c, "select CustomerID from HECR_CUST_BS where CustomerID like 'TTR%' order by 1"));
		assertEquals("TTR1:R TTR2:R TTR3:R TTR4:A", rows(c, "select CustomerID||':'||RecordFlag from ECR_CUST_BS where CustomerID like 'TTR%' order by 1"));
		c.close();
	}

	/** Segment rows move to their history tables with their base rows, so a later sync finds nothing new and leaves the bases at R. */
	@Test
	public void segmentsMoveTooAndResyncFlagsNothing() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		String[][] rows = { { "ECR_CUST_BS", "CustomerID" }, { "ECR_CUST_FCSINF", "CustomerID" }, { "ECR_CUST_IDINF", "CustomerID" },
				{ "ECR_ACCT_BS", "AcctCode" }, { "ECR_ACCT_ACTLBLTY", "AcctCode" }, { "ECR_FINANCE_REPORT_BS", "CustomerID" }, { "ECR_FINANCEBS_2007", "CustomerID" } };
		for (String[] r : rows) {
			c.createStatement().executeUpdate("delete from " + r[0] + " where " + r[1] + " like 'TTS%'");
			c.createStatement().executeUpdate("delete from H" + r[0] + " where " + r[1] + " like 'TTS%'");
			String cols = r[0].startsWith("ECR_FINANCE") ? ",SheetYear,SheetType,SheetTypeDivide" : "", vals = cols.isEmpty() ? "" : ",'2025','10','1'";
			c.createStatement().executeUpdate("insert into " + r[0] + " (" + r[1] + cols + ",RecordFlag,SessionID" + (r[0].equals("ECR_CUST_IDINF") ? ",EffStatus" : "")
					+ ") values ('TTS1'" + vals + ",'A','S1'" + (r[0].equals("ECR_CUST_IDINF") ? ",'1'" : "") + ")");
		}

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_transfer.xml").start());
		for (String[] r : rows) {
			assertEquals(r[0], "R", rows(c, "select RecordFlag from " + r[0] + " where " + r[1] + "='TTS1'"));
			assertEquals(r[0], "TTS1", rows(c, "select " + r[1] + " from H" + r[0] + " where " + r[1] + "='TTS1'"));
		}

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_recordflag.xml").start());
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_sync_acct.xml").start());
		assertEquals("R R", rows(c, "select RecordFlag from ECR_CUST_BS where CustomerID='TTS1' union all select RecordFlag from ECR_ACCT_BS where AcctCode='TTS1'"));
		c.close();
	}
}
