package com.velvora.app.awe;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.velvora.are.ARE;
import com.velvora.are.lang.json.Json;

/** 008/009 tests: the DispatcherServlet on the real dspm-servlet.xml, the OSF entry, and SQL on the JBO data source. */
public class AweTestSupport {
	private static MockMvc mvc;

	public static synchronized MockMvc mvc() {
		if (mvc == null) {
			XmlWebApplicationContext ctx = new XmlWebApplicationContext();
			ctx.setServletContext(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()));
			ctx.setConfigLocation("/WEB-INF/dspm-servlet.xml");
			ctx.refresh();
			mvc = MockMvcBuilders.webAppContextSetup(ctx).build();
		}
		return mvc;
	}

	/** Posts a JSON message to a URL; the answer as JSON. */
	public static Json post(String url, String message) throws Exception {
		return Json.parse(mvc().perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(message))
				.andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Runs an OSF service with the body (JSON object text) through the OSF entry. */
	public static Json osf(String serviceId, String body) throws Exception {
		return post("/osf/" + serviceId + ".serv", "{\"body\":" + body + "}");
	}

	public static String code(Json answer) {
		return answer.getJson("sysHead").getString("responseCode");
	}

	public static int exec(String sql, Object... args) throws Exception {
		try (Connection c = ARE.getDBConnection(ARE.getProperty("DataSource", "als")); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row; null when none. */
	public static String value(String sql, Object... args) throws Exception {
		try (Connection c = ARE.getDBConnection(ARE.getProperty("DataSource", "als")); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public static String id(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
	}
}
