/*
 * Runs the host reconciliation file task for a month-end batch date. It then reads two of the
 * files written under the NASUrl directory: the all-organisation balance file and the pre-run file
 * named after the level-3 organisation's host code.
 */
package com.velvora.app.datax.gci.deductacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class CreateOFBalanceFileTest {
	/** The host reconciliation step, run from its task file, writes one detail line per subject balance of the batch date and a total line;
	 *  the pre-run file of the level-3 organisation holds its own and its branch's amounts of the day (a missing amount as 0.0). */
	@Test
	public void taskFileWritesBalanceFile() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/11/30')");
			st.executeUpdate("delete from ORG_INFO where OrgID in ('OF-ORG', 'OF-SUB')");
			// OF-SUB (level 4) hangs under OF-ORG (level 3) through RelativeOrgID. The lines carry
			// the host codes 8001 and 8002, not the OrgIDs.
			st.executeUpdate("insert into ORG_INFO (OrgID, MainFrameOrgID, OrgLevel, RelativeOrgID) values ('OF-ORG', '8001', '3', null), ('OF-SUB', '8002', '4', 'OF-ORG')");
			st.executeUpdate("delete from SUBJECT_BALANCE where OccurDate = '2026/11/30'");
			st.executeUpdate("delete from SUBJECT_OCCURAMT where OccurDate = '2026/11/30'");
			// The rows dated the day before check that only the batch date is read. The null debit
			// of 513201 must appear as 0.0, while a stored 0 prints as 0.
			st.executeUpdate("insert into SUBJECT_BALANCE (OccurDate, OrgID, Currency, SubjectNo, DebitBalance, CreditBalance) values "
					+ "('2026/11/30', 'OF-ORG', 'CNY', '130101', 1000.5, 0), ('2026/11/30', 'OF-ORG', 'CNY', '513201', null, 20), ('2026/11/29', 'OF-ORG', 'CNY', '130101', 7, 0)");
			st.executeUpdate("insert into SUBJECT_OCCURAMT (OccurDate, OrgID, Currency, SubjectNo, DebitAmt, CreditAmt) values "
					+ "('2026/11/30', 'OF-ORG', 'CNY', '130101', 300, 0), ('2026/11/30', 'OF-SUB', 'CNY', '513201', null, 20), ('2026/11/29', 'OF-ORG', 'CNY', '130101', 7, 0)");
		}
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/of-files.xml").start());
		List<String> lines = Files.readAllLines(Paths.get(ARE.getProperty("NASUrl"), "OF/202611/20261130/A3_RCN_20261130_ALL.dat"));
		assertEquals(3, lines.size());
		// The detail lines are compared without regard to their order. The total line holds the
		// count 2, the date as digits, and the debit and credit sums, 1000.5 and 20.
		assertTrue(lines.subList(0, 2).containsAll(Arrays.asList("10|CNY|8001||130101|||||1000.5|0|||||", "10|CNY|8001||513201|||||0.0|20|||||")));
		assertEquals("20|2|20261130|1000.5|20|", lines.get(2));
		lines = Files.readAllLines(Paths.get(ARE.getProperty("NASUrl"), "OF/202611/20261130/A3_ADY_20261130_8001.dat"));
		assertEquals(3, lines.size());
		// The branch's credit of 20 appears under its own code 8002 inside the parent's file.
		assertTrue(lines.subList(0, 2).containsAll(Arrays.asList("10|CNY|8001||130101|||||300|0|||||", "10|CNY|8002||513201|||||0.0|20|||||")));
		assertEquals("20|2|20261130|300|20|", lines.get(2));
	}
}
