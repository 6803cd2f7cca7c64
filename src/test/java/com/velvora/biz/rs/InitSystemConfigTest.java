/*
 * Seeds one organisation row and, only if PLOAN_SETUP is empty, a setup row. It then calls the
 * start-up servlet's init with a mock config and checks that the organisation-name cache and the
 * ledger transaction-code map were filled from the database.
 */
package com.velvora.biz.rs;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

import com.velvora.account.ledger.TransactionCode;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.ARE;

public class InitSystemConfigTest {
	/** The start-up servlet loads the accounting caches from the tables: an org added before start is known after it, each transaction code has its class. */
	@Test
	public void startUpLoadsAccountingConfiguration() throws Exception {
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// Removing a row left by an earlier run lets the insert below add it again without a
			// duplicate.
			st.executeUpdate("delete from ORG_INFO where OrgID = 'ISC-1'");
			st.executeUpdate("insert into ORG_INFO (OrgID, OrgName, OrgLevel, Status) values ('ISC-1', 'start-up org', '3', '1')");
			st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) select '2026/02/15' from dual where not exists (select 1 from PLOAN_SETUP)");
		}
		new InitSystemConfig().init(new MockServletConfig());

		assertEquals("start-up org", OrgInfoConfig.getOrgName("ISC-1"));
		TransactionCode code = LedgerSubjectConfig.getLedgerInfoHashMap().get("200101");
		assertEquals("com.velvora.account.impl.dao.TransPayHandPayAcc_200101", code.getTransactionImpl().getClass().getName());
	}
}
