package com.velvora.are;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;

import org.h2.tools.DeleteDbFiles;
import org.junit.Test;

/** The database URL of etc/are.xml, as the web app and a batch start or SQL reader in another process use it at once. */
public class DatabaseUrlTest {
	/**
	 * The web app opens the database and lets its connection go; a reader in a second process opens it; the web app opens a
	 * connection and starts a transaction; the reader exits. The transaction still commits (it broke with "session closed"
	 * when the reader had become the database's server).
	 */
	@Test
	public void connectionOutlivesASecondProcess() throws Exception {
		String url = ARE.getDataSource("als").getProperty("url");
		url = url.substring(0, url.indexOf(";INIT=")).replace("/h2/dspm;", "/h2/second-process/dspm;"); // the same settings, a new file
		DeleteDbFiles.execute(new File(System.getProperty("h2.baseDir", "."), "target/h2/second-process").getPath(), "dspm", true);
		Connection first = ARE.open(url, "sa", "");
		first.createStatement().execute("create table if not exists T_SECOND (N int)");
		first.close();

		Process reader = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"-Dh2.baseDir=" + System.getProperty("h2.baseDir", "."), "org.h2.tools.Shell", "-url", url, "-user", "sa", "-password", "")
				.redirectErrorStream(true).start();
		Writer in = new OutputStreamWriter(reader.getOutputStream());
		BufferedReader out = new BufferedReader(new InputStreamReader(reader.getInputStream()));
		in.write("select count(*) from T_SECOND;\n");
		in.flush();
		for (String line = out.readLine(); line != null && !line.startsWith("("); line = out.readLine()) {
		}
		Connection web = ARE.open(url, "sa", "");
		web.setAutoCommit(false);
		web.createStatement().executeUpdate("insert into T_SECOND values (1)");
		in.write("quit\n");
		in.close();
		assertEquals(0, reader.waitFor());
		web.createStatement().executeUpdate("insert into T_SECOND values (2)");
		web.commit();
		ResultSet rs = web.createStatement().executeQuery("select count(*) from T_SECOND");
		rs.next();
		assertEquals(2, rs.getInt(1));
		web.createStatement().execute("drop table T_SECOND");
		web.close();
	}
}
