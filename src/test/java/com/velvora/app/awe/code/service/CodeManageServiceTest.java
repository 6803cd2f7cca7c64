package com.velvora.app.awe.code.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velvora.are.lang.json.Json;

/** Code tables: the code tree has a folder per first-level type with its second-level types under it. */
public class CodeManageServiceTest {
	@Test
	public void codeTreeFromCatalogTypes() throws Exception {
		String one = id("T1"), two = id("T2");
		exec("insert into CODE_CATALOG (CodeNo, CodeTypeOne, CodeTypeTwo) values (?, ?, ?)", id("C"), one, two);
		Json answer = osf("awe.code.CodeManageService.getcodetree", "{}");
		String tree = Json.encode(answer.getJson("freeBody").getJson("CodeTreeModel"));
		assertTrue(tree, tree.contains("\"name\":\"" + one + "\",\"value\":\"\",\"script\":\"\",\"order\""));
		assertTrue(tree, tree.contains("\"name\":\"" + two + "\",\"value\":\"" + one + "\""));
	}
}
