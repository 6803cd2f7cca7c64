/*
 * Seeds two contracts for a customer ID holding an apostrophe and checks that
 * CreditCustomerRiskObject.load keeps only the one matching the given business types and vouch
 * type.
 */
package com.velvora.app.creditline;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

import com.velvora.are.ARE;

/** A customer's contracts of the given business types and vouch type, loaded for the customer's risk totals. */
public class CreditCustomerRiskObjectTest {
	@Test
	public void contractsOfCustomerIdWithApostropheLoaded() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("delete from BUSINESS_CONTRACT where SerialNo in ('CCR-C1', 'CCR-C2')");
			// The doubled quote is SQL escaping, so both rows store CustomerID with a single
			// apostrophe, and they differ only in VouchType.
			st.executeUpdate("insert into BUSINESS_CONTRACT (SerialNo, CustomerID, BusinessType, VouchType) values"
					+ " ('CCR-C1', 'CCR''01', '1010', '005'), ('CCR-C2', 'CCR''01', '1010', '010')");
			CreditCustomerRiskObject risk = new CreditCustomerRiskObject();
			// Business and vouch types are passed as ready-quoted SQL lists, and only CCR-C1 has
			// vouch type 005.
			risk.load(c, "CCR'01", "'1010','1020'", "'005'");
			assertEquals(1, risk.CreditObjects.size());
			assertEquals("CCR-C1", risk.CreditObjects.get(0).getString("SerialNo"));
		}
	}
}
