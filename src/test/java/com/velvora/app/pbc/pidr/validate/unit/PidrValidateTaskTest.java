package com.velvora.app.pbc.pidr.validate.unit;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrValidateTaskTest {
	/**
	 * Rule I3100A02 reports a statement year more than 2.5 years before the report date, rule I3100G01 a balance sheet with
	 * total assets 0; the other rows pass.
	 */
	@Test
	public void validateReportsLongDateSpans() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("delete from PIDR_VALIDATE_RULE");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPV%'");
		c.createStatement().executeUpdate("insert into PIDR_VALIDATEERRORS (ERRNO) values ('OLD" + System.nanoTime() + "')");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BALANCESSHEET where CustomerID like 'TPV%'");
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,FinStaYear,RptDate) values ('TPV1','2020','2023/12/31'), ('TPV2','2023','2024/01/31')");
		c.createStatement().executeUpdate("insert into PIDR_RATE_BALANCESSHEET (CustomerID,TotalAssets) values ('TPV1','0'), ('TPV2','100')");
		c.createStatement().executeUpdate("insert into PIDR_VALIDATE_RULE values ('I3100A02','310','select CustomerID as BUSIIDSERIALNO,"
				+ " FinStaYear||''@''||RptDate as ERRFIELDVALUE, ''I3100A02'' as RULENO from PIDR_RATE_BS where CustomerID like ''TPV%''','1'),"
				+ " ('I3100G01','310','select CustomerID as BUSIIDSERIALNO, CustomerID as ERRFIELDVALUE, ''I3100G01'' as RULENO"
				+ " from PIDR_RATE_BS where CustomerID like ''TPV%''','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_validate.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select RULENO||':'||BUSIIDSERIALNO||':'||OCCURDATE from PIDR_VALIDATEERRORS order by RULENO");
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		assertEquals("I3100A02:TPV1:2026/12/14 I3100G01:TPV1:2026/12/14 ", sb.toString());
		c.close();
	}

	/** Rule R3101201 reports an updated customer whose report date is before the latest in its history; a later one passes. */
	@Test
	public void validateReportsReportDateBeforeHistory() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		c.createStatement().executeUpdate("delete from PIDR_VALIDATE_RULE");
		c.createStatement().executeUpdate("delete from PIDR_RATE_BS where CustomerID like 'TPD%'");
		c.createStatement().executeUpdate("delete from HPIDR_RATE_BS where CustomerID like 'TPD%'");
		c.createStatement().executeUpdate("insert into PIDR_RATE_BS (CustomerID,EntCertNum,FinStaYear,MngmtOrgCode,RptDate,RecordFlag) values"
				+ " ('TPD1','91440300MA5D12340D','2025','M1','2026/06/30','U'), ('TPD2','91440300123456788M','2025','M1','2026/12/31','U')");
		c.createStatement().executeUpdate("insert into HPIDR_RATE_BS (CustomerID,RptDate) values ('TPD1','2026/03/31'), ('TPD1','2026/09/30'), ('TPD2','2026/09/30')");
		c.createStatement().executeUpdate("insert into PIDR_VALIDATE_RULE values ('R3101201','310','select CustomerID as BUSIIDSERIALNO,"
				+ " CustomerID as ERRFIELDVALUE, ''R3101201'' as RULENO from PIDR_RATE_BS where CustomerID like ''TPD%''','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_validate.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select RULENO||':'||BUSIIDSERIALNO||':'||OCCURDATE from PIDR_VALIDATEERRORS");
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		assertEquals("R3101201:TPD1:2026/12/14 ", sb.toString());
		c.close();
	}
}
