/*
 * Builds a rating model for one industry in PIDR_ECOINDUSCATE_LIBRARY, feeds one enterprise's
 * figures through the import tables and runs pidr_rating. It then checks the indicator score, the
 * ratio and the weighted score in PIDR_EVALUATE_DATA, and the grade in PIDR_EVALUATE_RECORD. Each
 * test calls model() first, because model() initialises ARE, opens the connection and clears the
 * TRA rows.
 */
package com.velvora.app.pbc.pidr.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class PidrRatingTaskTest {
	/** Industry Z's model (debt ratio: excellent 0.4, low 0.8; current ratio: excellent 2, low 1; weights 100), no TRA rows. */
	private static Connection model() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("pidr");
		// merge keeps a single library row for industry Z however often the tests run.
		StringBuilder lib = new StringBuilder("merge into PIDR_ECOINDUSCATE_LIBRARY values ('Z'");
		// Appends 17 triples of weight, excellent value and low value after the industry code.
		// Triple 2 holds the debt-ratio settings, triple 4 the current-ratio settings, and every
		// other triple is zero.
		for (int i = 1; i <= 17; i++) lib.append(i == 2 ? ",'100','0.4','0.8'" : i == 4 ? ",'100','2','1'" : ",'0','0','0'");
		c.createStatement().executeUpdate(lib.append(")").toString());
		for (String t : new String[] { "PIDR_EVALUATE_RECORD", "PIDR_IMPORT_EVALUATE_RECORD", "PIDR_EVALUATE_DATA", "PIDR_IMPORT_EVALUATE_DATA" })
			c.createStatement().executeUpdate("delete from " + t + " where CustomerID like 'TRA%'");
		return c;
	}

	/**
	 * Debt ratio 0.6 between the industry's excellent (0.4) and low (0.8) values scores 50 of 100, weighted 100 * 0.7 -> 35,
	 * which totals to grade C.
	 */
	@Test
	public void ratingScoresIndicatorsAndGradesTheEnterprise() throws Exception {
		Connection c = model();
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_EVALUATE_RECORD values ('TRA1','Delta Ltd')");
		// Liabilities of 60 over assets of 100 give item 2.1.2 the debt ratio 0.6.
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_EVALUATE_DATA (CustomerID,ITEMNO,ECOINDUSCATE,TotalLiabilities1,TotalAssets1) values ('TRA1','2.1.2','Z13','60','100')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_rating.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select ITEMVALUE, ITEMVALUE2, EVALUATESCORE from PIDR_EVALUATE_DATA where CustomerID='TRA1'");
		assertTrue(rs.next());
		// Compared as BigDecimal, so a stored 50 passes with any number of decimals.
		assertEquals(0, new java.math.BigDecimal("50").compareTo(new java.math.BigDecimal(rs.getString(1))));
		// The ratio itself is stored as text with six decimals.
		assertEquals("0.600000", rs.getString(2));
		assertEquals(0, new java.math.BigDecimal("35").compareTo(rs.getBigDecimal(3)));
		rs = c.createStatement().executeQuery("select EvaluateResult, ReportStatus from PIDR_EVALUATE_RECORD where CustomerID='TRA1'");
		assertTrue(rs.next());
		assertEquals("C 1", rs.getString(1) + " " + rs.getString(2));
		c.close();
	}

	/** Current ratio 1.5 between the industry's low (1) and excellent (2) values, higher being better, also scores 50: grade C. */
	@Test
	public void ratingScoresHigherIsBetterIndicators() throws Exception {
		Connection c = model();
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_EVALUATE_RECORD values ('TRA2','Kappa Ltd')");
		// Current assets of 150 over current liabilities of 100 give item 2.2.1 the ratio 1.5.
		c.createStatement().executeUpdate("insert into PIDR_IMPORT_EVALUATE_DATA (CustomerID,ITEMNO,ECOINDUSCATE,TotalCurrentAssets1,TotalCurrentLiabilities1) values ('TRA2','2.2.1','Z13','150','100')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/pidr_rating.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select EvaluateResult from PIDR_EVALUATE_RECORD where CustomerID='TRA2'");
		assertTrue(rs.next());
		assertEquals("C", rs.getString(1));
		c.close();
	}
}
