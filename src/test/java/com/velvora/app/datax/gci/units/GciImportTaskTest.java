package com.velvora.app.datax.gci.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.are.ARE;
import com.velvora.are.task.Task;
import com.velvora.are.task.TaskBuilder;

public class GciImportTaskTest {
	private static final Charset GBK = Charset.forName("GBK");

	private static File folder(String bizDate) throws Exception {
		File dir = Files.createTempDirectory("gci").toFile();
		Files.write(new File(dir, "amargci.ctl").toPath(), ("bizdate=" + bizDate + "\n").getBytes(GBK));
		Files.write(new File(dir, "BizInfo.dat").toPath(), ("SerialNo|RelativeSerialNo1|RelativeSerialNo2|InputDate|MainCustomerID|CustomerName|SubjectNo|BusinessSum|BusinessCurrency|BusinessRate|Balance|NormalBalance|OverdueBalance|DullBalance|BadBalance|InterestBalance1|InterestBalance2|FineBalance1|FineBalance2|TABalance|TAInterestBalance|TATimes|LCATimes|ExtendTimes|AdvanceFlag|PaybackAccount|PayInterestAccount|BailAccount|PutOutAccount|MainOrgID|PutoutDate|Maturity|ActualMaturity|FinishDate|ActualPutoutDate\n"
				+ "TGD1|TPO1|THT1|2030-01-05|TC1|Test Co|T130|1000|01|5|700|700|0|0|0|0|0|0|0|0|0|0|0|0|0|A1|A1||A1|T01|2030-01-01|2031-01-01|2031-01-01||2030-01-01\n").getBytes(GBK));
		Files.write(new File(dir, "SubjectHistory.dat").toPath(), ("SubjectNo|Currency|InputDate|DebitCount|CreditCount|DebitSum|CreditSum|Balance|BalanceDirection|OrgID\n"
				+ "T130|01|2030-01-05|0|1|0|300|900|D|T01\n").getBytes(GBK));
		Files.write(new File(dir, "BizWastebook.dat").toPath(), ("SerialNo|OccurDate|TransactionFlag|OccurDirection|OccurType|OccurSubject|BusinessDesc|ActualSum|SubjectNo|OrgID\n"
				+ "TGD1|2030-01-05|0|1|0|0|repay|300|T130|T01\n").getBytes(GBK));
		return dir;
	}

	/** The task file's import and check targets load the files and write the mismatches to CHECK_LOG. */
	@Test
	public void importTaskLoadsFilesAndChecksWriteCheckLog() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("loan");
		c.createStatement().executeUpdate("merge into SUBJECT_INFO (SubjectNo, SubjectName, ATTRIBUTE1) key (SubjectNo) values ('T130', 'test', '00')");
		Task task = TaskBuilder.buildTaskFromXML("etc/task/gci_import.xml");
		task.setProperty("dataFolder", folder("20300105").getPath());
		task.setProperty("backupFolder", Files.createTempDirectory("gcib").toString());
		assertEquals(1, task.start());

		ResultSet rs = c.createStatement().executeQuery("select Balance, MfOrgID from BUSINESS_DUEBILL where SerialNo='TGD1'");
		assertTrue(rs.next());
		assertEquals(700, rs.getDouble(1), 0);
		rs = c.createStatement().executeQuery("select ErrorCode, LoanAccount, Subject from CHECK_LOG where OccurDate='2030/01/05' order by SerialNo");
		assertTrue(rs.next());
		assertEquals("310", rs.getString(1)); // subject total 900 vs duebill sum 700
		assertEquals("T130", rs.getString(3));
		assertTrue(rs.next());
		assertEquals("210", rs.getString(1)); // balance change 700 vs flows -300
		assertEquals("TGD1", rs.getString(2));
		c.close();
	}

	/** A unit whose data file is missing fails with 2. */
	@Test
	public void missingDataFileFails() throws Exception {
		ARE.init();
		Task task = TaskBuilder.buildTaskFromXML("etc/task/gci_import.xml");
		task.setProperty("dataFolder", Files.createTempDirectory("gcie").toString());
		assertEquals(2, task.executeUnit("import", "SubjectHistory"));
	}
}
