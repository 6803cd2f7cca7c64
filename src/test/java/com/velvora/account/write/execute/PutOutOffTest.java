/*
 * Exercises the put-out class registered as TransID POF-FK along two paths. ReadyEntryData writes
 * fee entries into ENTRY_ARRAY_400 under the put-out's transaction serial. HandTransScheduler
 * writes LEDGER_GENERAL rows through a connection the caller supplies. Each test seeds its rows
 * and closes that connection, then runs InitSystemConfig so the posting classes are loaded before
 * TransactionScheduale looks the class up.
 */
package com.velvora.account.write.execute;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.ARE;
import com.velvora.biz.rs.InitSystemConfig;
import com.velvora.impl.szpab.esb.OCIConfig;

/** The fee entries of a put-out (PutOutOff): one debit and one credit for each fee charged. */
public class PutOutOffTest {

	@Test
	public void everyFeePairGetsItsOwnEntrySerials() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into ORG_INFO (OrgID, OrgName, MainFrameOrgId) key (OrgID) values ('POF-ORG', 'Put-out branch', '9105')");
			// ORG_ACCOUNT is cleared and reseeded, so POF-ORG has exactly one account row of type
			// 10 in currency 01.
			st.executeUpdate("delete from ORG_ACCOUNT where OrgID = 'POF-ORG'");
			st.executeUpdate("insert into ORG_ACCOUNT (OrgID, AccountNo, AccountType, Currency) values ('POF-ORG', 'POF-LOAN', '10', '01')");
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('TransID', 'POF-FK', 'com.velvora.account.write.execute.PutOutOff', '1')");
			st.executeUpdate("delete from ACCT_FEE_INFO where ObjectNo = 'POF-PO'");
			// Two fees, of 10 and 20, on put-out POF-PO. With one debit and one credit each, four
			// entries are expected.
			st.executeUpdate("insert into ACCT_FEE_INFO (SerialNo, ObjectNo, ObjectType, FeeType, FeePaymentType, FeeCalType, FeeAccountNo, FeeBalance)"
					+ " values ('POF-F1', 'POF-PO', 'SWPutOutApply', '01', '01', '01', 'FEE-1', 10),"
					+ " ('POF-F2', 'POF-PO', 'SWPutOutApply', '02', '01', '01', 'FEE-2', 20)");
			// Clears earlier entries under this serial so the counts below see only this run's
			// rows.
			st.executeUpdate("delete from ENTRY_ARRAY_400 where Seq_No = 'POF-SEQ'");
			OrgInfoConfig.loadConfig(true, c);
		}
		new InitSystemConfig().init(new MockServletConfig()); // the web start loads the posting classes
		OCIConfig.loadOCIConfig();

		BusinessPutOut putOut = new BusinessPutOut();
		putOut.setSerialNo("POF-PO");
		// The entries are written under TransSerialNo as Seq_No, which the query below reads.
		putOut.setTransSerialNo("POF-SEQ");
		putOut.setOperateOrgID("POF-ORG");
		putOut.setCurrency("01");
		putOut.setPutOutDate("2026/12/14");
		putOut.setBusinessSum(10000);
		TransactionScheduale.getIWriteAccount("POF-FK").ReadyEntryData(putOut);

		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select count(*), count(distinct ENTRY_SERIAL_NO) from ENTRY_ARRAY_400 where Seq_No = 'POF-SEQ'")) {
			rs.next();
			assertEquals(4, rs.getInt(1));
			assertEquals(4, rs.getInt(2));
		}
	}

	/** A put-out's off-balance posting (HandTransScheduler) opens a general ledger row for every off-balance subject, not only the last one. */
	@Test
	public void everyOffBalanceSubjectGetsItsGeneralRow() throws Exception {
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			st.executeUpdate("merge into CODE_LIBRARY (CodeNo, ItemNo, ItemAttribute, IsInUse) key (CodeNo, ItemNo)"
					+ " values ('TransID', 'POF-FK', 'com.velvora.account.write.execute.PutOutOff', '1')");
			st.executeUpdate("delete from LEDGER_GENERAL where PutOutNo = 'POF-PO2'");
			st.executeUpdate("delete from LOAN_SUBJECT where SubjectNo like 'POF-%'");
			// Two active subjects, both with TeamFlag 650, direction D and an empty
			// ValidExpression. Each is expected to get its own ledger row.
			st.executeUpdate("insert into LOAN_SUBJECT (SortID, TeamFlag, Direction, Digest, SubjectNo, ValidExpression, Status)"
					+ " values ('1', '650', 'D', 'pledge', 'POF-OFF1', '', '1'), ('2', '650', 'D', 'guarantee', 'POF-OFF2', '', '1')");
			st.executeUpdate("merge into TRANS_ACTION (TransID, Name, ClassName, Status) key (TransID) values ('101101', 'PutOutOff', '', '1')");
			st.executeUpdate("delete from TRANS_CONFIG where ID = 'POF'");
			st.executeUpdate("insert into TRANS_CONFIG (ID, TransID, BankCodeNo, OrgID, BusinessType, TopBusinessType, Status) values ('POF', '101101', '', '', 'ALL', 'ALL', '1')");
		}
		new InitSystemConfig().init(new MockServletConfig());

		BusinessPutOut putOut = new BusinessPutOut();
		putOut.setSerialNo("POF-PO2");
		putOut.setOperateOrgID("POF-ORG");
		putOut.setCurrency("01");
		putOut.setPutOutDate("2026/12/14");
		putOut.setPutOutType("010");
		putOut.setBusinessSum(10000);
		try (Connection c = ARE.getDBConnection("als"); Statement st = c.createStatement()) {
			// The count below uses a statement of the same connection that HandTransScheduler
			// wrote through.
			TransactionScheduale.getIWriteAccount("POF-FK").HandTransScheduler(putOut, c);
			// Only rows of the two seeded POF-OFF subjects are counted, so the put-out's other
			// ledger rows don't affect the expected 2.
			ResultSet rs = st.executeQuery("select count(*) from LEDGER_GENERAL where PutOutNo = 'POF-PO2' and SubjectNo like 'POF-OFF%'");
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}
}
