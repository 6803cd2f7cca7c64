/*
 * Sends a repayment-account change (type 210) for a gold-loan putout through the inbound interface
 * helper and checks that the contract's payment card follows. The class setup prepares the shared
 * setup row and maps change type 210 to its change class in CODE_LIBRARY. It then loads the system
 * and loan-change configuration so that mapping can be read.
 */
package com.velvora.impl.szpab.interfaces;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.velvora.account.sysconfig.LoanChangeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.ARE;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;

/** 0200300090024 (DelCreditChange) through InterfaceHttpServlet. */
public class DelCreditChangeTest {
	@BeforeClass
	public static void load() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The setup row is added only when the table is empty; Login is then set to 0 on
			// whatever rows exist.
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/12/14' from dual where not exists (select 1 from PLOAN_SETUP)");
			st.executeUpdate("update PLOAN_SETUP set Login = '0'");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemName, IsInUse, RelativeCode) key (CodeNo, ItemNo)"
					+ " values ('CreditChangeType', '210', 'Repayment account', '1', 'com.velvora.account.change.execute.CustomerInfoChange')");
			// Both configurations load after the merge, on the same connection, so they can read
			// the 210 entry just written.
			SystemConfig.loadSystemConfig(true, c);
			LoanChangeConfig.initLoanChangeConfig(c);
		}
		OCIConfig.loadOCIConfig();
	}

	private static String one(String query) throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static Field str(String v) {
		Field f = new Field(new FieldAttr(FieldType.getEnum("string"), 40, 0));
		f.setValue(v);
		return f;
	}

	/** A repayment account change (210) of a gold-loan (1140140) loan puts the new card on its contract too. */
	@Test
	public void goldLoanAccountChangeMovesTheContractsCard() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// Earlier change records for the contract are removed so each run starts without them.
			st.executeUpdate("delete from LOAN_CHANGE where ObjectNo = 'D58-BC1'");
			// The putout links to contract D58-BC1 and has no deduct account yet.
			st.executeUpdate("merge into LOAN_BALANCE (PutOutNo, ContractSerialNo, CustomerID, LoanStatus, DeductAccNo) key (PutOutNo) values ('D58-P1', 'D58-BC1', 'D58-C1', '0', null)");
			st.executeUpdate("merge into BUSINESS_CONTRACT (SerialNo, CustomerID, BusinessType, PaymentCardID) key (SerialNo) values ('D58-BC1', 'D58-C1', '1140140', 'D58-OLD')");
		}
		CompositeData change = new CompositeData();
		change.addField("CHANGE_TYPE", str("210"));
		change.addField("NEW_PARA_VALUE", str("D58-NEW"));
		change.addField("EFFECT_DATE", str("20261214"));
		Array changes = new Array();
		changes.addStruct(change);
		// The change array holds one 210 entry with the new card D58-NEW and an effect date, and
		// the putout number goes as LOAN_ACCT_NO.
		CompositeData res = InterfaceInboundTest.post("0200300090024", "01", null, "LOAN_ACCT_NO", "D58-P1", "CHANGE_ARRAY", changes);
		assertEquals("S", ESBInstance.getValue(res, "RET_STATUS"));
		// The contract's PaymentCardID moves from D58-OLD to D58-NEW.
		assertEquals("D58-NEW", one("select PaymentCardID from BUSINESS_CONTRACT where SerialNo = 'D58-BC1'"));
	}
}
