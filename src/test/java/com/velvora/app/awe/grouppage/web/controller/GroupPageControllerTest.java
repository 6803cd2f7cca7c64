/*
 * Starts the real servlet context from src/main/webapp once for the class and drives it through
 * MockMvc. One test renders the board list page and counts its buttons. The other saves a group
 * catalog entry and reads it back through the JBO query layer. Both tests use the shared static
 * MockMvc, so setUp has to run before either of them.
 */
package com.velvora.app.awe.grouppage.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.velvora.are.jbo.JBOFactory;

/** 009 console through the DispatcherServlet on the real dspm-servlet.xml: a .view page and a .serv save. */
public class GroupPageControllerTest {
	private static MockMvc mvc;

	@BeforeClass
	public static void setUp() {
		XmlWebApplicationContext ctx = new XmlWebApplicationContext();
		// The file-system resource loader makes /WEB-INF paths resolve on disk under
		// src/main/webapp.
		ctx.setServletContext(new MockServletContext("src/main/webapp", new org.springframework.core.io.FileSystemResourceLoader()));
		ctx.setConfigLocation("/WEB-INF/dspm-servlet.xml");
		// The context has no beans until refresh loads the XML definitions, so it must come before
		// MockMvc is built from it.
		ctx.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(ctx).build();
	}

	@Test
	public void boardListPageShowsTemplateAndVisibleButtons() throws Exception {
		List<?> buttons = (List<?>) mvc.perform(get("/AppConfig/BoardManage/BoardList.view"))
				.andExpect(view().name("/AppConfig/BoardManage/BoardList"))
				.andExpect(model().attributeExists("doTemp"))
				.andReturn().getModelAndView().getModel().get("buttonModels");
		// The page is expected to expose exactly four buttons in this context.
		assertEquals(4, buttons.size());
	}

	@Test
	public void catalogSaveInsertsThenRenamesGroup() throws Exception {
		// nanoTime makes the group id differ between runs, so the insert does not meet a row saved
		// earlier.
		String id = "GPT" + System.nanoTime();
		String answer = mvc.perform(post("/GroupPage/catalog/save.serv").contentType(MediaType.APPLICATION_JSON)
				.content("{\"body\":{\"GROUPID\":\"" + id + "\",\"OrigGroupID\":\"" + id + "\",\"GROUPNAME\":\"g\"}}"))
				.andReturn().getResponse().getContentAsString();
		// The raw answer is the failure message, so a refused save prints the server's reply.
		assertTrue(answer, answer.contains("\"responseCode\":\"0\""));
		// The name is read through the business-object query with the id bound to :G, not through
		// SQL.
		assertEquals("g", JBOFactory.createBizObjectQuery("jbo.awe.AWE_GROUP_CATALOG", "GroupID=:G").setParameter("G", id).getSingleResult(false).getString("GroupName"));
	}
}
