package com.velvora.app.pbc.pidr.transfer;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrTransferTaskTest {
	private static String rows(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		return sb.toString().trim();
	}

	/** Reported rows (A/U) are copied to HPIDR_RATE_BS and flagged R through the record-set units; a row whose report failed is kept back. */
	@Test
	public void transferMovesReportedRowsExceptFiltered() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPT%'");
		c.createStatement().executeUpdate("delete from HPIDR_RATE_BS where CustomerID like 'TPT%'");
		c.createStatement().executeUpdate("delete from PIDR_ERROR_TABLE where Serialno like 'TPT%'");
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntName,RecordFlag,SessionID) values ('TPT1','a','A','S1'),"
				+ " ('TPT2','b','U','S1'), ('TPT3','c','R','S0'), ('TPT4','d','A','S1')");
		c.createStatement().executeUpdate("insert into PIDR_ERROR_TABLE (sessionid,infrectype,Serialno) values ('S1','110','TPT4@')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_transfer.xml").start());

		assertEquals("TPT1 TPT2", rows(c, "select CustomerID from HPIDR_RATE_BS where CustomerID like 'TPT%' order by 1"));
		assertEquals("TPT1:R TPT2:R TPT3:R TPT4:A", rows(c, "select CustomerID||':'||RecordFlag from PIDR_RATE_BS where CustomerID like 'TPT%' order by 1"));
		c.close();
	}
}
