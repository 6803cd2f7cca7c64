/*
 * Starts one Jetty server holding the Spring DispatcherServlet and drives a single credit process
 * instance through its workflow over JSON POSTs. start() fixes the port and builds the servlet
 * context before any test runs. call() sends every request against the base URL that start()
 * records. history(), openTask() and traces() read back the engine's task history, its one running
 * task and the BPM_BIZ_TRACE rows. The test creates the instance through the BpmService bean taken
 * from the servlet's own Spring context, then commits, takes back, steps back and deletes it,
 * checking the history after each move and the trace rows at the end.
 */
package com.velvora.app.bpm.controller.impl;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.FrameworkServlet;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvora.amps.arpe.businessobject.BusinessObject;
import com.velvora.app.bpm.cs.dto.CreateProcessParams;
import com.velvora.app.bpm.cs.dto.createprocessinst.CreateProcessInstRsp;
import com.velvora.app.bpm.cs.service.BpmService;
import com.velvora.are.ARE;

/**
 * The workflow actions over HTTP: the DispatcherServlet on the real dspm-servlet.xml in an in-process Jetty on a free
 * port (jetty.http.port, which bpm-server.url follows), its Feign clients calling the engine stand-in over HTTP.
 */
public class BpmServiceControllerImplTest {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	private static Server jetty;
	private static String base;
	private static WebApplicationContext ctx;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port, and the socket is closed at once so Jetty
		// can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Set before jetty.start() because the Spring context is built during start and reads the
		// port from this property.
		System.setProperty("jetty.http.port", String.valueOf(port));
		jetty = new Server(port);
		ServletContextHandler web = new ServletContextHandler(ServletContextHandler.SESSIONS);
		web.setContextPath("/DSPM");
		// /WEB-INF/dspm-servlet.xml resolves against this resource base, which is relative to the
		// working directory.
		web.setResourceBase("src/main/webapp");
		ServletHolder dspm = new ServletHolder("dspm", DispatcherServlet.class);
		dspm.setInitParameter("contextConfigLocation", "/WEB-INF/dspm-servlet.xml");
		// A positive init order makes Jetty create the servlet and its Spring context inside
		// jetty.start(), so ctx can be read right after.
		dspm.setInitOrder(1);
		web.addServlet(dspm, "/");
		jetty.setHandler(web);
		jetty.start();
		base = "http://localhost:" + port + "/DSPM";
		// FrameworkServlet publishes its context under this prefix plus the servlet name, so the
		// suffix must match the holder name "dspm".
		ctx = (WebApplicationContext) web.getServletContext().getAttribute(FrameworkServlet.SERVLET_CONTEXT_PREFIX + "dspm");
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
		// Cleared so later tests in the same JVM don't pick up this port.
		System.clearProperty("jetty.http.port");
	}

	/**
	 * Wraps message under a top-level "message" key, posts it as JSON with an optional UserID
	 * header, asserts the status and parses the body as a JSON map, so even error answers must
	 * have a JSON body.
	 */
	private static Map<?, ?> call(String path, String user, Map<String, Object> message, int expected) throws Exception {
		Map<String, Object> req = new HashMap<>();
		req.put("message", message);
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(req)));
		if (user != null) b.header("UserID", user);
		HttpResponse<String> rsp = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
		// The body is the failure text, so a wrong status shows what the server answered.
		assertEquals(rsp.body(), expected, rsp.statusCode());
		return JSON.readValue(rsp.body(), Map.class);
	}

	private static String traces(String objectNo) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "");
				PreparedStatement ps = c.prepareStatement("select Action, NodeId from BPM_BIZ_TRACE where ObjectNo = ? order by Action")) {
			ps.setString(1, objectNo);
			StringBuilder sb = new StringBuilder();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) sb.append(rs.getString(1)).append(':').append(rs.getString(2)).append(' ');
			}
			return sb.toString().trim();
		}
	}

	/** the history's (node, end mark) in order */
	private static String history(Object procInstId) throws Exception {
		Map<String, Object> his = new HashMap<>();
		his.put("processInstanceId", procInstId);
		StringBuilder sb = new StringBuilder();
		for (Object t : (List<?>) ((Map<?, ?>) call("/bpm/api/query/histasksbyprocessinst", null, his, 200).get("message")).get("tasks")) {
			Map<?, ?> m = (Map<?, ?>) t;
			// A task with no endTime gets a trailing "*", so "apply approve apply*" means apply
			// and approve have ended and a new apply task is open.
			sb.append(m.get("taskDefinitionKey")).append(m.get("endTime") == null ? "* " : " ");
		}
		return sb.toString().trim();
	}

	private static String openTask(Object procInstId) throws Exception {
		Map<String, Object> q = new HashMap<>();
		q.put("processInstanceId", procInstId);
		q.put("begin", 0);
		q.put("pageSize", 5);
		List<?> tasks = (List<?>) ((Map<?, ?>) call("/bpm/api/query/runtimetasks", null, q, 200).get("message")).get("tasks");
		// Exactly one running task is expected, and the page of five would also show any second
		// one.
		assertEquals(1, tasks.size());
		return (String) ((Map<?, ?>) tasks.get(0)).get("taskId");
	}

	@Test(timeout = 120000)
	public void createCommitTakeBackStepBackAndDeleteRunTheHooksAndMoveTheEngine() throws Exception {
		// A nanoTime suffix keeps this run's trace rows apart from rows left by earlier runs,
		// since traces() selects by ObjectNo.
		String objectNo = "BPMT" + System.nanoTime();
		CreateProcessParams params = new CreateProcessParams();
		params.setProcessDefinitionKey("CreditFlow");
		params.setStartUser("U010");
		params.setObjectType("CreditApply");
		params.setObjectNo(objectNo);
		params.setTenantId("LOAN");
		params.setCreateBusinessObject(new BusinessObject().setAttributeValue("customerId", "C010"));
		// The instance is created through the service bean rather than over HTTP, and its task id
		// and definition id feed the commit request.
		CreateProcessInstRsp inst = ctx.getBean(BpmService.class).createProcessInst(params);
		String id = inst.getProcessInstId();

		Map<String, Object> task = new HashMap<>();
		task.put("processInstanceId", id);
		task.put("taskId", inst.getTaskId());
		task.put("processDefinitionId", inst.getProcessDefId());
		task.put("taskDefinitionKey", "apply");
		task.put("objectType", "CreditApply");
		task.put("objectNo", objectNo);
		List<?> actions = (List<?>) ((Map<?, ?>) call("/api/runtime/taskcommitactions2", null, task, 200).get("message")).get("taskActions");
		assertEquals("approve", ((Map<?, ?>) actions.get(0)).get("actionId"));
		task.put("commitAction", "approve");
		// Committing with approve moves the instance from the apply node to the approve node.
		assertEquals("success", call("/api/runtime/taskcommit2", null, task, 200).get("message"));

		Map<String, Object> takeback = new HashMap<>();
		takeback.put("processInstanceId", id);
		takeback.put("objectType", "CreditApply");
		takeback.put("objectNo", objectNo);
		call("/public/api/runtime/takeback2", null, takeback, 500); // no user on the request
		// With the start user's UserID the take back succeeds, ending the approve task and
		// reopening apply.
		assertEquals("success", call("/public/api/runtime/takeback2", "U010", takeback, 200).get("message"));
		assertEquals("apply approve apply*", history(id));

		task.put("taskId", openTask(id));
		call("/api/runtime/taskcommit2", null, task, 200);
		Map<String, Object> back = new HashMap<>();
		back.put("processInstanceId", id);
		// The step back is asked of the approve task opened by the second commit, and it returns
		// the instance to apply.
		back.put("taskId", openTask(id));
		back.put("tenantId", "LOAN");
		assertEquals("success", call("/public/api/runtime/backstep2", null, back, 200).get("message"));
		assertEquals("apply approve apply approve apply*", history(id));
		back.put("taskId", openTask(id));
		call("/public/api/runtime/backstep2", null, back, 500); // the first node has no step back
		assertEquals("apply approve apply approve apply*", history(id));

		Map<String, Object> delete = new HashMap<>();
		delete.put("processInstId", id);
		delete.put("processDefId", inst.getProcessDefId());
		delete.put("objectType", "CreditApply");
		delete.put("objectNo", objectNo);
		assertEquals("success", call("/api/runtime/deleteprocessinst2", null, delete, 200).get("message"));
		Map<String, Object> his = new HashMap<>();
		his.put("processInstanceId", id);
		// After deletion the history query answers 400 for this instance.
		call("/bpm/api/query/histasksbyprocessinst", null, his, 400);

		// There is one back, two commits, one delete and one take back, so the refused take back
		// and the refused step back left no trace rows.
		assertEquals("back:apply commit:apply commit:apply delete:null takeback:apply", traces(objectNo));
	}
}
