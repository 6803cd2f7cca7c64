package com.velvora.app.accounting.jndi.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** The connection cache of the accounting jobs' JDBC data sources, read from a dbconfig file. */
public class SingleConnectionFactoryTest {
	private static String config(String dbName) throws Exception {
		File file = new File("target/SingleConnectionFactoryTest-" + dbName + ".xml");
		Files.write(file.toPath(), ("<config><resources><resource name=\"" + dbName + "\" type=\"jdbc\">"
				+ "<driver>org.h2.Driver</driver><url>jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1</url>"
				+ "<user>sa</user><password>pw</password></resource></resources></config>").getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/** A second call for the same data source hands back the cached connection, still open for the first caller. */
	@Test
	public void aSecondCallReusesTheCachedConnection() throws Exception {
		String configName = config("scf65");
		Connection first = SingleConnectionFactory.getInstance().getConnection(configName, "scf65");
		Connection second = SingleConnectionFactory.getInstance().getConnection(configName, "scf65");
		assertFalse(first.isClosed());
		assertSame(first, second);
	}

	/** A first call opens one connection to the data source, not a second one left open behind the cache. */
	@Test
	public void aFirstCallOpensOneConnection() throws Exception {
		String configName = config("scf65b");
		Connection cached = SingleConnectionFactory.getInstance().getConnection(configName, "scf65b");
		try (Statement st = cached.createStatement(); ResultSet rs = st.executeQuery("select count(*) from INFORMATION_SCHEMA.SESSIONS")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
