/* Stand-in for the platform's configuration registry (com.velvora.config.ASConfigure): keys are the ARE properties of etc/are.xml. */
package com.velvora.config;

import com.velvora.are.ARE;

public class ASConfigure {
	private static final ASConfigure instance = new ASConfigure();

	public static ASConfigure getASConfigure() {
		return instance;
	}

	public String getConfigure(String key) {
		return ARE.getProperty(key);
	}

	/*
	 * System caches (006 callers): getSysConfig(name, Sqlca) answers the named cache, loading it on first use with the
	 * loader class that /SysConfig.properties names for it (an IConfigLoader), or, for "ASCodeSet", as the platform's
	 * code sets: a pool CodeNo -> ASCodeDefinition read from CODE_LIBRARY code by code as they are asked for.
	 * reloadConfig(name, Sqlca) drops and reloads one cache.
	 */
	private static final java.util.Map<String, com.velvora.are.util.ASValuePool> sysConfigs = new java.util.concurrent.ConcurrentHashMap<String, com.velvora.are.util.ASValuePool>();

	public static com.velvora.are.util.ASValuePool getSysConfig(String name) throws Exception {
		return getSysConfig(name, null);
	}

	public static synchronized com.velvora.are.util.ASValuePool getSysConfig(String name, com.velvora.are.sql.Transaction Sqlca) throws Exception {
		com.velvora.are.util.ASValuePool pool = sysConfigs.get(name);
		if (pool == null) {
			pool = loadSysConfig(name, Sqlca);
			sysConfigs.put(name, pool);
		}
		return pool;
	}

	public static synchronized void reloadConfig(String name, com.velvora.are.sql.Transaction Sqlca) throws Exception {
		sysConfigs.remove(name);
		getSysConfig(name, Sqlca);
	}

	private static com.velvora.are.util.ASValuePool loadSysConfig(String name, com.velvora.are.sql.Transaction Sqlca) throws Exception {
		if ("ASCodeSet".equals(name)) return new CodeSetPool();
		java.util.Properties sysConfig = new java.util.Properties();
		java.io.InputStream in = ASConfigure.class.getResourceAsStream("/SysConfig.properties");
		if (in != null) {
			try { sysConfig.load(in); } finally { in.close(); }
		}
		String loader = sysConfig.getProperty(name);
		if (loader == null || loader.trim().length() == 0) throw new Exception("no loader for system cache " + name + " in /SysConfig.properties");
		boolean own = Sqlca == null;
		if (own) Sqlca = new com.velvora.are.sql.Transaction(ARE.getDBConnection(ARE.getProperty("DataSource")));
		try {
			return ((com.velvora.config.loader.IConfigLoader) Class.forName(loader.trim()).getDeclaredConstructor().newInstance()).loadConfig(Sqlca);
		} finally {
			if (own) Sqlca.disConnect();
		}
	}

	/** CODE_LIBRARY code sets, each read on first use on a connection of the DataSource data source. */
	private static class CodeSetPool extends com.velvora.are.util.ASValuePool {
		private static final long serialVersionUID = 1L;

		public synchronized Object getAttribute(Object codeNo) {
			Object def = super.getAttribute(codeNo);
			if (def == null && codeNo != null) {
				java.sql.Connection conn = null;
				try {
					conn = ARE.getDBConnection(ARE.getProperty("DataSource"));
					def = com.velvora.config.definition.ASCodeDefinition.load(conn, codeNo.toString());
					if (def != null) super.setAttribute(codeNo, def);
				} catch (Exception e) {
					throw new IllegalStateException("cannot read code " + codeNo, e);
				} finally {
					try { if (conn != null) conn.close(); } catch (Exception ignored) { }
				}
			}
			return def;
		}
	}

	public static ASConfigure getASConfigure(javax.servlet.ServletContext context) {
		return instance;
	}
}
