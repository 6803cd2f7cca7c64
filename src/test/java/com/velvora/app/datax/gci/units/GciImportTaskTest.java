/*
 * Runs the GCI import task files end to end against the "loan" database and checks what they load
 * and log. Each test seeds or clears the rows it needs and writes GBK-encoded, pipe-delimited data
 * files plus an amargci.ctl control file into a fresh temporary folder. It then builds a Task from
 * an XML task file, sets its dataFolder (and, for full runs, backupFolder) property, and runs
 * either start() or a single unit through executeUnit(). Assertions check the return code (1 for
 * success, 2 for a missing data file) and the rows left in BUSINESS_DUEBILL, CHECK_LOG and the
 * related tables.
 */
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
	/**
	 * Every file the helpers write is encoded with this one charset. Charset.forName throws at
	 * class load if the JVM does not support it, and then no test in the class runs.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	/**
	 * Builds a minimal day for gci_import.xml: the control file, one loan on subject T130, two
	 * subject balances and one flow. The caller passes the business day in compact form without
	 * dashes, while the data rows carry dashed dates.
	 */
	private static File folder(String bizDate) throws Exception {
		File dir = Files.createTempDirectory("gci").toFile();
		// The control file holds a single "bizdate=" line, and the task is given only the folder,
		// not the day.
		Files.write(new File(dir, "amargci.ctl").toPath(), ("bizdate=" + bizDate + "\n").getBytes(GBK));
		// The header line names the columns and the row fills them in the same order. Two bars
		// with nothing between them leave a field empty, here BailAccount and FinishDate. Loan
		// TGD1 carries Balance 700, and that figure is what both checks compare against.
		Files.write(new File(dir, "BizInfo.dat").toPath(), ("SerialNo|RelativeSerialNo1|RelativeSerialNo2|InputDate|MainCustomerID|CustomerName|SubjectNo|BusinessSum|BusinessCurrency|BusinessRate|Balance|NormalBalance|OverdueBalance|DullBalance|BadBalance|InterestBalance1|InterestBalance2|FineBalance1|FineBalance2|TABalance|TAInterestBalance|TATimes|LCATimes|ExtendTimes|AdvanceFlag|PaybackAccount|PayInterestAccount|BailAccount|PutOutAccount|MainOrgID|PutoutDate|Maturity|ActualMaturity|FinishDate|ActualPutoutDate\n"
				+ "TGD1|TPO1|THT1|2030-01-05|TC1|Test Co|T130|1000|01|5|700|700|0|0|0|0|0|0|0|0|0|0|0|0|0|A1|A1||A1|T01|2030-01-01|2031-01-01|2031-01-01||2030-01-01\n").getBytes(GBK));
		// Two subject rows. T130 has a balance of 900 against TGD1's 700, which produces the
		// subject mismatch. T705 has a balance of 5, which matches TGD2's seeded interest, so it
		// produces no row.
		Files.write(new File(dir, "SubjectHistory.dat").toPath(), ("SubjectNo|Currency|InputDate|DebitCount|CreditCount|DebitSum|CreditSum|Balance|BalanceDirection|OrgID\n"
				+ "T130|01|2030-01-05|0|1|0|300|900|D|T01\nT705|01|2030-01-05|0|0|0|0|5|D|T01\n").getBytes(GBK));
		// The single flow row: 300 on TGD1 under subject T130. Comparing it with the loan's
		// balance change gives the loan-level mismatch asserted later.
		Files.write(new File(dir, "BizWastebook.dat").toPath(), ("SerialNo|OccurDate|TransactionFlag|OccurDirection|OccurType|OccurSubject|BusinessDesc|ActualSum|SubjectNo|OrgID\n"
				+ "TGD1|2030-01-05|0|1|0|0|repay|300|T130|T01\n").getBytes(GBK));
		return dir;
	}

	/** The task file's import and check targets load the files and write the mismatches to CHECK_LOG; a loan's null fine counts as 0. */
	@Test
	public void importTaskLoadsFilesAndChecksWriteCheckLog() throws Exception {
		// ARE.init() must run before any connection is taken or any task is built. Each test calls
		// it itself instead of relying on test order.
		ARE.init();
		Connection c = ARE.getDBConnection("loan");
		// Runs first so that later subject rows left by other runs cannot become the latest date
		// the checks read.
		c.createStatement().executeUpdate("delete from SUBJECT_HISTORY where InputDate > '2030/01/05'"); // the checks take the latest subject date
		// The merge is an upsert, so the statement works whether or not the subjects already
		// exist. T705 is given a different ATTRIBUTE1 from T130, and the interest comparison on
		// subject 705 depends on that.
		c.createStatement().executeUpdate("merge into SUBJECT_INFO (SubjectNo, SubjectName, ATTRIBUTE1) key (SubjectNo) values ('T130', 'test', '00'), ('T705', 'interest', '50')");
		// TGD2 exists only in the database, not in BizInfo.dat. It supplies the InterestBalance2
		// of 5 that T705's balance of 5 is compared with. FineBalance1 is null on purpose, so the
		// sum must treat null as 0 for no CHECK_LOG row to appear.
		c.createStatement().executeUpdate("merge into BUSINESS_DUEBILL (SerialNo, BusinessCurrency, MfOrgID, InterestBalance2, FineBalance1, FineBalance2) key (SerialNo) values ('TGD2', '01', 'T01', 5, null, 0)");
		// The path is relative to the working directory, so the test must run from the project
		// root.
		Task task = TaskBuilder.buildTaskFromXML("etc/task/gci_import.xml");
		task.setProperty("dataFolder", folder("20300105").getPath());
		task.setProperty("backupFolder", Files.createTempDirectory("gcib").toString());
		// start() runs every target of the task file, and 1 means all of them succeeded.
		assertEquals(1, task.start());

		// TGD1 comes only from the file, so finding it proves BizInfo.dat was loaded.
		ResultSet rs = c.createStatement().executeQuery("select Balance, MfOrgID from BUSINESS_DUEBILL where SerialNo='TGD1'");
		assertTrue(rs.next());
		// A delta of 0 demands the exact stored value of 700.
		assertEquals(700, rs.getDouble(1), 0);
		assertEquals("0", one(c, "select count(*) from CHECK_LOG where OccurDate='2030/01/05' and Subject='705'")); // interest subject 5 vs TGD2's 5 + null fine
		// Ordering by SerialNo makes the row sequence deterministic. The next assertions expect
		// the subject-level row first and the loan-level row second.
		rs = c.createStatement().executeQuery("select ErrorCode, LoanAccount, Subject, OrgID from CHECK_LOG where OccurDate='2030/01/05' order by SerialNo");
		assertTrue(rs.next());
		assertEquals("310", rs.getString(1)); // subject total 900 vs duebill sum 700
		assertEquals("T130", rs.getString(3));
		assertTrue(rs.next());
		// This row fails only if flow direction is applied: a repayment of 300 counts as -300
		// against a balance change of 700.
		assertEquals("210", rs.getString(1)); // balance change 700 vs flows -300
		assertEquals("TGD1", rs.getString(2));
		assertEquals("T01", rs.getString(4)); // the duebill's organisation
		c.close();
	}

	/** A unit whose data file is missing fails with 2. */
	@Test
	public void missingDataFileFails() throws Exception {
		// The same init is repeated because JUnit may run this test alone.
		ARE.init();
		Task task = TaskBuilder.buildTaskFromXML("etc/task/gci_import.xml");
		// An empty folder: there is no control file and no SubjectHistory.dat. No backupFolder is
		// set, because only one unit runs.
		task.setProperty("dataFolder", Files.createTempDirectory("gcie").toString());
		// executeUnit runs the SubjectHistory unit of the "import" target alone, without the other
		// units or the checks.
		assertEquals(2, task.executeUnit("import", "SubjectHistory"));
	}

	/**
	 * Returns the first column of the first row as text, or null when the query yields no row.
	 * Count queries always yield one row, so they come back as "0" rather than null.
	 */
	private static String one(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	private static void write(File dir, String name, String header, String row) throws Exception {
		// The row is written verbatim, so a row string containing "\n" adds several data lines
		// under one header, as the contract test does.
		Files.write(new File(dir, name).toPath(), (header + "\n" + row + "\n").getBytes(GBK));
	}

	/** One day's files for both task files: loan XD1 (put-out XP1, contract XHT1, org 70001) at 800, no flows. */
	private static File fullerFolder(String day, String subjectBalance) throws Exception {
		// Each call gets its own temporary folder, so re-running a day never mixes files from an
		// earlier call.
		File dir = Files.createTempDirectory("gcix").toFile();
		// Strips the dashes from the day, giving the compact bizdate form that folder() receives
		// ready-made.
		Files.write(new File(dir, "amargci.ctl").toPath(), ("bizdate=" + day.replace("-", "") + "\n").getBytes(GBK));
		// Put-out XP1 of loan XD1 under contract XHT1, with org 70001. UpdateDate is the day, so
		// each run appears as a change made on that day.
		write(dir, "BizPutout.dat", "SerialNo|RelativeSerialNo1|RelativeSerialNo2|CustomerID|CustomerName|BusinessSum|BusinessCurrency|OperateOrgID|InPutOrgID|InputDate|UpdateDate|PutoutDate|Maturity|BusinessRate",
				"XD1|XP1|XHT1|XC1|Test Co|1000|01|70001|70001|2030-01-01|" + day + "|2030-01-01|2031-01-01|5");
		// The extended loan file, with Balance 800 on subject 129001, the same subject as the
		// SubjectHistory row below.
		write(dir, "BizInfoEx.dat", "SerialNo|relativeSerialNo1|relativeSerialNo2|InputDate|MainCustomerID|CustomerName|SubjectNo|BusinessSum|BusinessCurrency|BusinessRate|Balance|NormalBalance|OverdueBalance|DullBalance|BadBalance|InterestBalance1|InterestBalance2|FineBalance1|FineBalance2|ActualPutoutDate|ActualMaturity|FinishDate|TABalance|TAInterestBalance|TATimes|LCATimes|ExtendTimes|AdvanceFlag|PaybackAccount|PayInterestAccount|BailAccount|PutOutAccount|MainOrgID|Classify4|ReturnType|BailPercent|PaymentType|TermsFreq|BusinessStatus",
				"XD1|XP1|XHT1|" + day + "|XC1|Test Co|129001|1000|01|5|800|800|0|0|0|0|0|0|0|2030-01-01|2031-01-01||0|0|0|0|0|0|A1|A1||A1|70001|1|1|0|1|1|1");
		// The contract row is keyed by loan XD1 and names contract XHT1 in RelativeSerialNo2. The
		// test expects BUSINESS_CONTRACT XHT1 to end with Balance 800.
		write(dir, "BizContract.dat", "SerialNo|RelativeSerialNo2|Balance|NormalBalance|OverdueBalance|DullBalance|BadBalance|InterestBalance1|InterestBalance2|FineBalance1|FineBalance2|ActualPutoutSum|UpdateDate|PutoutDate|Maturity|ActualBusinessRate",
				"XD1|XHT1|800|800|0|0|0|0|0|0|0|1000|" + day + "|2030-01-01|2031-01-01|5");
		// An extension row for XD1 with ExtendRate 6. The test expects the stored LastRate to be
		// the loan's rate of 5.
		write(dir, "BizExtension.dat", "RelativeSerialNo|OccurDate|ExtensionSum|ExtendRate|ExtendMaturity|OrgID", "XD1|" + day + "|800|6|2031-06-01|70001");
		write(dir, "BizHistory.dat", "SerialNo|RelativeSerialNo1|RelativeSerialNo2|Balance|NormalBalance|OverdueBalance|DullBalance|BadBalance|InterestBalance1|InterestBalance2|FineBalance1|FineBalance2|TaBalance|TaInterestBalance|TaTimes|LcaTimes|ExtendTimes|MfOrgid|OperateOrgID",
				"XD1|XP1|XHT1|800|800|0|0|0|0|0|0|0|0|0|0|0|0|70001|70001");
		// subjectBalance decides the subject check: 900 against the loan's 800 produces the 310
		// row, while 800 produces none.
		write(dir, "SubjectHistory.dat", "SubjectNo|Currency|InputDate|DebitCount|CreditCount|DebitSum|CreditSum|Balance|BalanceDirection|OrgID", "129001|01|" + day + "|0|1|0|200|" + subjectBalance + "|D|70001");
		// A repayment-plan row for put-out XP1. The test expects exactly one acms_lcstatus row for
		// XP1 after the run.
		write(dir, "LocalUnit_ZheShang.dat", "PutoutNo|Sterm|Paydate|ActualPaydate|Paycorp|Payinte|Actualcorp|Actualinte|Actualcorpfine|Actualintefine|Payoffflag|Overdueflag|Operator|Operorgid",
				"XP1|1|2030-02-01|2030-02-06|200|5|200|5|0|0|0|1|U1|70001");
		write(dir, "SimpleIntegrityCheck.dat", "SubjectNo|SubjectName", "129001|loans");
		// The plain BizInfo.dat that gci_import.xml reads, carrying the same loan at 800, so both
		// task files see consistent data for the day.
		write(dir, "BizInfo.dat", "SerialNo|RelativeSerialNo1|RelativeSerialNo2|InputDate|MainCustomerID|CustomerName|SubjectNo|BusinessSum|BusinessCurrency|BusinessRate|Balance|NormalBalance|OverdueBalance|DullBalance|BadBalance|InterestBalance1|InterestBalance2|FineBalance1|FineBalance2|TABalance|TAInterestBalance|TATimes|LCATimes|ExtendTimes|AdvanceFlag|PaybackAccount|PayInterestAccount|BailAccount|PutOutAccount|MainOrgID|PutoutDate|Maturity|ActualMaturity|FinishDate|ActualPutoutDate",
				"XD1|XP1|XHT1|" + day + "|XC1|Test Co|129001|1000|01|5|800|800|0|0|0|0|0|0|0|0|0|0|0|0|0|A1|A1||A1|70001|2030-01-01|2031-01-01|2031-01-01||2030-01-01");
		// Written with Files.write because write() always appends a row line. A header on its own
		// keeps the file present; missingDataFileFails shows that an absent data file makes its
		// unit return 2.
		Files.write(new File(dir, "BizWastebook.dat").toPath(), "SerialNo|OccurDate|TransactionFlag|OccurDirection|OccurType|OccurSubject|BusinessDesc|ActualSum|SubjectNo|OrgID\n".getBytes(GBK)); // no flows
		return dir;
	}

	/**
	 * Builds a new task for every call and gives it a new backup folder, so consecutive runs share
	 * only the database.
	 */
	private static int run(String taskFile, File dir) throws Exception {
		Task task = TaskBuilder.buildTaskFromXML(taskFile);
		task.setProperty("dataFolder", dir.getPath());
		task.setProperty("backupFolder", Files.createTempDirectory("gcib").toString());
		return task.start();
	}

	/** gci_import_ex.xml: each file loaded, local org codes mapped, checks run, the day run again; on an unchanged second day, then gci_import.xml, no CHECK_LOG rows. */
	@Test
	public void fullerImportTaskLoadsEachFileAndRunsTheChecks() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("loan");
		// Removes subject rows dated after the test days, so each run's day is the latest subject
		// date the checks see.
		c.createStatement().executeUpdate("delete from SUBJECT_HISTORY where InputDate > '2030/02/06'");
		// Clears both days' log rows so the counts start from zero. one() reads only the first
		// row, so stale rows could otherwise decide the 310 lookup.
		c.createStatement().executeUpdate("delete from CHECK_LOG where OccurDate in ('2030/02/06', '2030/02/07')");
		// A subject balance of 900 against the loan's 800 makes the first day log one subject
		// mismatch.
		File dir = fullerFolder("2030-02-06", "900");
		// gci_import_ex.xml loads the extended file set, maps org codes and runs the checks in a
		// single start().
		assertEquals(1, run("etc/task/gci_import_ex.xml", dir));

		assertEquals("XP1 XHT1 10803", one(c, "select RelativeSerialNo1 || ' ' || RelativeSerialNo2 || ' ' || OperateOrgID from BUSINESS_DUEBILL where SerialNo = 'XD1'")); // org code mapped by LocalUnit_WenZhou
		assertEquals("XD1 XHT1 10803", one(c, "select DuebillSerialNo || ' ' || ContractSerialNo || ' ' || OperateOrgID from BUSINESS_PUTOUT where SerialNo = 'XP1'"));
		assertEquals("800.0 10803 XP1", one(c, "select Balance || ' ' || ManageOrgID || ' ' || ArtificialNo from BUSINESS_CONTRACT where SerialNo = 'XHT1'"));
		assertEquals("5.0 6.0", one(c, "select LastRate || ' ' || ExtendRate from BUSINESS_EXTENSION where RelativeSerialNo = 'XD1'"));
		assertEquals("800.0", one(c, "select Balance from BUSINESS_HISTORY where SerialNo = 'XD1' and InputDate = '2030/02/06'"));
		assertEquals("1", one(c, "select count(*) from acms_lcstatus where PutoutNo = 'XP1'"));
		assertEquals("310", one(c, "select ErrorCode from CHECK_LOG where OccurDate = '2030/02/06' and Subject = '129001'")); // subject 900 vs duebills 800
		// the day run again: the continuity check numbers on from the day's highest serial, the simple check's (by the clock)
		assertEquals(1, run("etc/task/gci_import_ex.xml", fullerFolder("2030-02-06", "900")));

		// second day: balances as the day before, no flows
		dir = fullerFolder("2030-02-07", "800");
		// Both task files run on the same second-day folder: the extended one first, then the
		// plain one. Both must succeed.
		assertEquals(1, run("etc/task/gci_import_ex.xml", dir));
		assertEquals(1, run("etc/task/gci_import.xml", dir));
		assertEquals("800.0", one(c, "select Balance from BUSINESS_HISTORY where SerialNo = 'XD1' and InputDate = '2030/02/07'"));
		// Zero rows is expected because, on the second day, the subject balance equals the loan
		// balance of 800 and there are no flows to reconcile.
		assertEquals("0", one(c, "select count(*) from CHECK_LOG where OccurDate = '2030/02/07'"));
		c.close();
	}

	/**
	 * Runs one unit of the "import" target from gci_import_ex.xml. No backupFolder is set, and no
	 * checks run.
	 */
	private static int unit(String name, File dir) throws Exception {
		Task task = TaskBuilder.buildTaskFromXML("etc/task/gci_import_ex.xml");
		task.setProperty("dataFolder", dir.getPath());
		return task.executeUnit("import", name);
	}

	/** Two duebills of one new contract in a day's file: the contract is inserted once, then updated. */
	@Test
	public void contractOfTwoNewDuebillsIsInsertedOnce() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("loan");
		// The contract is deleted so that the first file row must insert it rather than find it
		// already present.
		c.createStatement().executeUpdate("delete from BUSINESS_CONTRACT where SerialNo = 'YHT1'");
		// Both duebills name contract YHT1, so both file rows resolve to the same new contract.
		c.createStatement().executeUpdate("merge into BUSINESS_DUEBILL (SerialNo, RelativeSerialNo2, CustomerID, BusinessSum) key (SerialNo) values ('YD1', 'YHT1', 'YC1', 1000), ('YD2', 'YHT1', 'YC1', 500)");
		File dir = Files.createTempDirectory("gcic").toFile();
		String header = "SerialNo|RelativeSerialNo2|Balance|NormalBalance|OverdueBalance|DullBalance|BadBalance|InterestBalance1|InterestBalance2|FineBalance1|FineBalance2|ActualPutoutSum|UpdateDate|PutoutDate|Maturity|ActualBusinessRate";
		// Two lines under one header: YD1 with balance 800, then YD2 with balance 400.
		write(dir, "BizContract.dat", header, "YD1|YHT1|800|800|0|0|0|0|0|0|0|1000|2030-03-01|2030-01-01|2031-01-01|5\nYD2|YHT1|400|400|0|0|0|0|0|0|0|500|2030-03-01|2030-01-01|2031-01-01|5");
		assertEquals(1, unit("BizContract", dir));
		// One row with balance 400: YD1's row inserted the contract at 800, and YD2's row then
		// updated the same row to 400 instead of inserting a second one.
		assertEquals("1 400.0", one(c, "select count(*) || ' ' || max(Balance) from BUSINESS_CONTRACT where SerialNo = 'YHT1'"));
		c.close();
	}

	/** A put-out stored without its duebill number takes the file's duebill number (the file row's SerialNo). */
	@Test
	public void putoutWithoutDuebillTakesTheFilesDuebill() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("loan");
		// Put-out YP1 is seeded with a null DuebillSerialNo and contract YHT1.
		c.createStatement().executeUpdate("merge into BUSINESS_PUTOUT (SerialNo, DuebillSerialNo, ContractSerialNo) key (SerialNo) values ('YP1', null, 'YHT1')");
		File dir = Files.createTempDirectory("gcip").toFile();
		// In this file the first column, YD1, is the duebill and RelativeSerialNo1, YP1, is the
		// put-out the row updates.
		write(dir, "BizPutout.dat", "SerialNo|RelativeSerialNo1|RelativeSerialNo2|CustomerID|CustomerName|BusinessSum|BusinessCurrency|OperateOrgID|InPutOrgID|InputDate|UpdateDate|PutoutDate|Maturity|BusinessRate",
				"YD1|YP1|YHT1|YC1|Test Co|1000|01|T01|T01|2030-01-01|2030-03-01|2030-01-01|2031-01-01|5");
		assertEquals(1, unit("BizPutout", dir));
		assertEquals("YD1 YHT1", one(c, "select DuebillSerialNo || ' ' || ContractSerialNo from BUSINESS_PUTOUT where SerialNo = 'YP1'"));
		c.close();
	}
}
