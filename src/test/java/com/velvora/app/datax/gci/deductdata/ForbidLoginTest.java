/*
 * Runs the nightly batch's first unit from its task file and checks the two flags it sets in the
 * single PLOAN_SETUP row.
 */
package com.velvora.app.datax.gci.deductdata;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class ForbidLoginTest {
	/** The nightly batch's first unit, run from its task file, closes logins. */
	@Test
	public void taskFileClosesLogins() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			st.executeUpdate("delete from PLOAN_SETUP");
			// Login starts at '0' and EtlDealFlag at '1'. Afterwards they must read '1' and '0'.
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate, Login, EtlDealFlag) values ('2026/12/14', '0', '1')");
		}
		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/forbid-login.xml").start());
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select Login, EtlDealFlag from PLOAN_SETUP")) {
			rs.next();
			assertEquals("1", rs.getString(1));
			assertEquals("0", rs.getString(2));
		}
	}
}
