package com.velvora.app.bpm.controller.impl;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvora.amps.acsc.holder.GlobalShareContextHolder;
import com.velvora.are.ARE;

/** Commit and take-back through /api/runtime/... of the real dspm-servlet.xml context, the Feign clients carried to the engine stand-in by MockMvc. */
public class BpmServiceControllerImplTest {
	private static MockMvc mvc;
	private static final ObjectMapper JSON = new ObjectMapper();

	@BeforeClass
	public static void setUp() {
		XmlWebApplicationContext ctx = new XmlWebApplicationContext();
		ctx.setServletContext(new MockServletContext());
		ctx.setConfigLocation("file:src/main/webapp/WEB-INF/dspm-servlet.xml");
		// the Feign clients' transport: each call is served by the same context through MockMvc
		feign.Client viaMockMvc = (request, options) -> {
			try {
				URI uri = URI.create(request.url());
				MockHttpServletRequestBuilder b = post(uri.getPath().replaceFirst("^/DSPM", "")).contentType(MediaType.APPLICATION_JSON).content(request.body());
				MockHttpServletResponse r = mvc.perform(b).andReturn().getResponse();
				Map<String, Collection<String>> headers = new HashMap<>();
				return feign.Response.builder().status(r.getStatus()).request(request).headers(headers).body(r.getContentAsByteArray()).build();
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
		};
		ctx.addBeanFactoryPostProcessor(bf -> bf.registerSingleton("feignClient", viaMockMvc));
		ctx.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(ctx).build();
	}

	private static Map<?, ?> call(String url, Map<String, Object> message, int expected) throws Exception {
		Map<String, Object> req = new HashMap<>();
		req.put("message", message);
		String body = mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.writeValueAsString(req)))
				.andExpect(status().is(expected)).andReturn().getResponse().getContentAsString();
		return JSON.readValue(body, Map.class);
	}

	private static int traces(String objectNo, String action) throws Exception {
		try (Connection c = DriverManager.getConnection(ARE.getDataSource("DataSource").getProperty("url"), "sa", "");
				ResultSet rs = c.createStatement().executeQuery("select count(*) from BPM_BIZ_TRACE where ObjectNo = '" + objectNo + "' and Action = '" + action + "'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void commitThenTakeBackRunTheConfiguredHookAndMoveTheEngine() throws Exception {
		String objectNo = "BPMT" + System.nanoTime();
		Map<String, Object> create = new HashMap<>();
		create.put("processDefinitionKey", "CreditFlow");
		create.put("startUser", "U010");
		create.put("objectType", "CreditApply");
		create.put("objectNo", objectNo);
		Map<?, ?> inst = (Map<?, ?>) call("/bpm/api/runtime/createprocessinstance", create, 200).get("message");

		Map<String, Object> commit = new HashMap<>();
		commit.put("processInstanceId", inst.get("processInstId"));
		commit.put("taskId", inst.get("taskId"));
		commit.put("processDefinitionId", inst.get("processDefId"));
		commit.put("taskDefinitionKey", "apply");
		commit.put("commitAction", "approve");
		commit.put("objectType", "CreditApply");
		commit.put("objectNo", objectNo);
		assertEquals("success", call("/api/runtime/taskcommit2", commit, 200).get("message"));
		assertEquals(1, traces(objectNo, "commit"));

		GlobalShareContextHolder.setUserId("U010");
		Map<String, Object> takeback = new HashMap<>();
		takeback.put("processInstanceId", inst.get("processInstId"));
		takeback.put("objectType", "CreditApply");
		takeback.put("objectNo", objectNo);
		assertEquals("success", call("/public/api/runtime/takeback2", takeback, 200).get("message"));
		assertEquals(1, traces(objectNo, "takeback"));

		Map<String, Object> his = new HashMap<>();
		his.put("processInstanceId", inst.get("processInstId"));
		List<?> tasks = (List<?>) ((Map<?, ?>) call("/bpm/api/query/histasksbyprocessinst", his, 200).get("message")).get("tasks");
		assertEquals("approve", ((Map<?, ?>) tasks.get(1)).get("taskDefinitionKey"));
		assertEquals("takeback", ((Map<?, ?>) tasks.get(1)).get("delegationState"));
		assertEquals("apply", ((Map<?, ?>) tasks.get(2)).get("taskDefinitionKey"));
	}
}
