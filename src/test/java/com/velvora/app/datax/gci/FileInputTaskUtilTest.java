/*
 * Runs the batch scheduler's FileInputTaskUtil end to end against a local SFTP server. The test
 * writes five pipe-delimited files for two loans and an empty .ok marker, then seeds the loan
 * tables. It runs only that program from the BatchTask list. It then compares the downloaded
 * copies and the resulting table rows with the expected values. The SFTP helper from
 * LoanAfterTaskUtilTest changes user.home, so the finally block puts it back before the server
 * stops. The all and one helpers flatten query results into strings, so each check is a single
 * assertEquals.
 */
package com.velvora.app.datax.gci;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.sshd.server.SshServer;
import org.junit.Test;

import com.velvora.Task.TaskFactory;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class FileInputTaskUtilTest {
	/**
	 * The order matches the files array below: index f pairs a prefix with its header and rows,
	 * and the final check reads the downloads back by the same index.
	 */
	private static final String[] PREFIXES = { "BRRec", "BRInt", "BD", "BRCap", "BRP" };

	/**
	 * The scheduler's FileInputTaskUtil finds the day's .ok file on the server filinput.properties names, downloads the
	 * five files of two loans, records them in inputsftpfile_info and runs file-input.xml, which loads them, takes the
	 * refused disbursement of the new loan, settles the repayment rows of the loan put out before (no open term) and
	 * writes both loans' terms with their amounts.
	 */
	@Test
	public void launcherLoadsTheDaysFilesFromSftp() throws Exception {
		Path root = Paths.get("target/sftp-fileinput").toAbsolutePath();
		Path dir = Files.createDirectories(root.resolve("upload/repay"));
		// Each entry starts with its header line and the loop appends the data rows, so files[f]
		// ends up as the exact content of the file written under PREFIXES[f].
		String[] files = { "TranType|ApplyDate|PutOutNo|TranStatus|SerialNo|Balance|LoanTerm|PutoutDate|MaturityDate|Cterm|Monthpay|Rate\n",
				"PutOutNo|Currency|PayInte|InterType|BusinessType|PayDate|Sterm\n",
				"head\n", "PutOutNo|Currency|PayBusinessSum|PayDate|BusinessType|SerialNo|Sterm\n",
				"PutOutNo|STerm|BeginDate|PayDate|Currency|Rate|BusinessSum|PayOverdueCorp|PayInte|Status\n" };
		for (int i = 1; i <= 2; i++) {
			// Loan i's amounts scale with i, so the two loans' rows stay distinguishable: loan 1
			// gets balance 1000 and monthly pay 100, loan 2 gets 2000 and 200.
			files[0] += "01|2026/10/10|FIAP0" + i + "|02|FI00" + i + "|" + i + "000|12|2026/10/14|2027/10/14|0|" + i + "00|0.12\n";
			files[1] += "FI00" + i + "|RMB|" + i + "0|1|B|2026/11/14|1\n";
			files[2] += "FI00" + i + "|FI00" + i + "|RMB|" + i + "000|" + i + "000|0.12|0.18|1|0|2026/10/14|2027/10/14|0|C|A|90|1|12|||0|0|0|0\n";
			files[3] += "FI00" + i + "|RMB|90|2026/11/14|P|FI00" + i + "|1\n";
			// Two term rows per loan, terms 1 and 2, the second starting on the pay date of the
			// first.
			files[4] += "FI00" + i + "|1|2026/10/14|2026/11/14|RMB|0.12|" + i + "000|90|10|0\n"
					+ "FI00" + i + "|2|2026/11/14|2026/12/14|RMB|0.12|" + i + "000|90|10|0\n";
		}
		for (int f = 0; f < 5; f++)
			Files.write(dir.resolve(PREFIXES[f] + "_RL20150629000003_20261214.txt"), files[f].getBytes(StandardCharsets.UTF_8));
		// The empty marker is named with the same date as the data files and sits in the same
		// folder.
		Files.write(dir.resolve("20261214.ok"), new byte[0]);
		String home = System.getProperty("user.home");
		// Fixed port 2222 with these credentials. The helper repoints user.home, which is why home
		// is saved just before.
		SshServer sshd = LoanAfterTaskUtilTest.sftpServer(root, 2222, "dspm", "SFTP_PASSWORD", "target/sftp-fileinput-home");
		try {
			// Rows from earlier runs are cleared so the counts asserted below see only this run.
			// PLOAN_SETUP keeps a single row whose CurDeductDate matches the date in the file
			// names.
			try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
				st.executeUpdate("delete from PLOAN_SETUP");
				st.executeUpdate("insert into PLOAN_SETUP (CurDeductDate) values ('2026/12/14')");
				st.executeUpdate("delete from PARTNER_POSTLOAN_CONFIGFILE where FileType = '3'");
				st.executeUpdate("delete from INPUTSFTPFILE_INFO");
				st.executeUpdate("delete from FILEINPUT_TMPINFO");
				st.executeUpdate("delete from LOANBACK_STATUS where PutOutNo like 'BPFI%'");
				for (int i = 1; i <= 2; i++) {
					st.executeUpdate("delete from BUSINESS_APPLY where SerialNo = 'FIAP0" + i + "'");
					st.executeUpdate("insert into BUSINESS_APPLY (SerialNo, Bar_Code_No) values ('FIAP0" + i + "', 'FIBC0" + i + "')");
					st.executeUpdate("delete from BUSINESS_PUTOUT where SerialNo = 'BPFI0" + i + "'");
					// loan 1 waits for its disbursement, loan 2 was put out before
					st.executeUpdate("insert into BUSINESS_PUTOUT (SerialNo, Bar_Code_No, PutOutStatus, PutOutDate, UplSerialNo) values ('BPFI0" + i + "', 'FIBC0" + i
							+ "', '" + (i - 1) + "', '2026/10/14', " + (i == 1 ? "null" : "'FI002'") + ")");
					st.executeUpdate("delete from LOAN_BALANCE where PutOutNo = 'BPFI0" + i + "'");
					// 30 * i gives 30 and 60. The final LOANBACK_STATUS check expects the term 2
					// amounts to equal these and the term 1 amounts to be 31.0 and 62.0.
					st.executeUpdate("insert into LOAN_BALANCE (PutOutNo, PayAmount1, OrgID, LoanStatus) values ('BPFI0" + i + "', " + 30 * i + ", 'ORG1', '0')");
				}
			}
			// Loads the scheduler configuration, builds the BatchTask programs and runs only the
			// FileInputTaskUtil instance, so the other batch programs do nothing here.
			TaskFactory.initTask("sys-config/TaskConfig.xml");
			for (ExecAbstract program : TaskFactory.createPrograms("BatchTask"))
				if (program instanceof FileInputTaskUtil) program.run();
		} finally {
			// Restored before the server stops, so later tests see the real home even when the run
			// throws.
			System.setProperty("user.home", home);
			sshd.stop();
		}
		// The downloads under target/fileinput are expected with CRLF line ends, so every \n in
		// the expected text becomes \r\n.
		for (int f = 0; f < 5; f++)
			assertEquals(files[f].replace("\n", "\r\n"), new String(Files.readAllBytes(Paths.get("target/fileinput/" + PREFIXES[f] + "_RL20150629000003_20261214.txt")), StandardCharsets.UTF_8));
		try (Connection conn = ARE.getDBConnection("Loan"); Statement st = conn.createStatement()) {
			// one() strips the row bar, so the single row of count, downloaded and executed reads
			// "5 5 5": all five files are recorded, downloaded and executed.
			assertEquals("5 5 5", one(st, "select count(*), sum(case when DownFlag = '1' then 1 end), sum(case when ExecuFlag = '1' then 1 end) from INPUTSFTPFILE_INFO where InputDate = '2026/12/14'"));
			// Distinct triples sorted by type and key. For ResponseSerial the key is SerialNo and
			// for the other types PutOutNo, and each row ends with a bar.
			assertEquals("BillFile FI001 0|BillFile FI002 0|LoanBackStatus FI001 1|LoanBackStatus FI002 1|RepayBusinesssum FI001 0|RepayBusinesssum FI002 2|"
					+ "RepayInte FI001 0|RepayInte FI002 2|ResponseSerial FI001 1|ResponseSerial FI002 2|",
					all(st, "select distinct FileType, case when FileType = 'ResponseSerial' then SerialNo else PutOutNo end p, Flag from FILEINPUT_TMPINFO order by FileType, p"));
			// Loan 1 now carries UplSerialNo FI001 and PutOutStatus 2. Loan 2 keeps FI002 and
			// moves to status 1.
			assertEquals("BPFI01 FI001 2|BPFI02 FI002 1|", all(st, "select SerialNo, UplSerialNo, PutOutStatus from BUSINESS_PUTOUT where SerialNo like 'BPFI%' order by SerialNo"));
			assertEquals("BPFI01 1 2026/11/14 31.0|BPFI01 2 2026/12/14 30.0|BPFI02 1 2026/11/14 62.0|BPFI02 2 2026/12/14 60.0|", all(st, "select PutOutNo, STerm, PayDate, PayAmount1 from LOANBACK_STATUS where PutOutNo like 'BPFI%' order by PutOutNo, STerm"));
		}
	}

	/**
	 * Same as all() with every bar removed. It suits single-row queries, because the separators
	 * between several rows would vanish too.
	 */
	private static String one(Statement st, String sql) throws Exception {
		return all(st, sql).replace("|", "");
	}

	/**
	 * Joins each row's columns with a space and ends the row with a bar. A SQL null comes through
	 * getString as the text "null", and an empty result gives the empty string.
	 */
	private static String all(Statement st, String sql) throws Exception {
		String rows = "";
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					rows += (i > 1 ? " " : "") + rs.getString(i);
				rows += "|";
			}
		}
		return rows;
	}
}
