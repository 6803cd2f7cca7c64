/*
 * Deletes a catalog that has one model item and checks that both are gone. Then saves a new
 * catalog through its form page and checks its code-table entry.
 */
package com.velvora.app.awe.evaluate.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Evaluation models: deleting a catalog removes its model items too; saving a new catalog on its form enters it in the code table CreditTempletType. */
public class EvaluateManageServiceTest {
	@Test
	public void deleteCatalogWithItems() throws Exception {
		String m = id("M");
		exec("insert into EVALUATE_CATALOG (ModelNo, ModelName) values (?, 'n')", m);
		exec("insert into EVALUATE_MODEL (ModelNo, ItemNo) values (?, '01')", m);
		// ModelNo is capitalised in this body.
		assertEquals("0", code(osf("awe.evaluate.EvaluateManageService.deleteEvaluateCatalog", "{\"ModelNo\":\"" + m + "\"}")));
		assertEquals("0", value("select count(*) from EVALUATE_MODEL where ModelNo=?", m));
		assertEquals("0", value("select count(*) from EVALUATE_CATALOG where ModelNo=?", m));
	}

	@Test
	public void newCatalogEntersCodeTable() throws Exception {
		String m = id("M");
		// Posted to the OW form's save endpoint, not to an OSF service.
		assertEquals("0", code(post("/ow/EvaluateCatalogInfo/save.serv", "{\"body\":{\"ModelNo\":\"" + m + "\",\"ModelName\":\"scorecard\",\"ModelDescribe\":\"d\"}}")));
		// The code item takes the catalog's ModelNo as ItemNo and its ModelName as ItemName.
		assertEquals("scorecard", value("select ItemName from CODE_LIBRARY where CodeNo='CreditTempletType' and ItemNo=?", m));
		// SortNo is set to the ModelNo as well.
		assertEquals(m, value("select SortNo from CODE_LIBRARY where CodeNo='CreditTempletType' and ItemNo=?", m));
	}
}
