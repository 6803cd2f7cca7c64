/*
 * Exercises the showcase controller against TEST_CUSTOMER_INFO and CODE_LIBRARY. JSON services go
 * through post(); the view page and the form post go through mvc() directly. Fresh ids keep rows
 * from different runs apart.
 */
package com.velvora.app.awe.framecase.web.controller;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;

import org.junit.Test;

import com.velvora.are.jbo.BizObject;

/** Showcase list/info pages: the list page shows the customers, saveall saves posted rows through the demo customer service, and template validators refuse bad rows. */
public class OWCaseControllerTest {
	@Test
	public void saveAllStoresRowsWithEmptyNumberAsZero() throws Exception {
		// The 2016 prefix keeps the row inside the list page's filter.
		String s = "2016" + id("S");
		assertEquals("0", code(post("/case/ow/saveall.serv", "{\"body\":[{\"serialNo\":\"" + s + "\",\"CUSTOMERNAME\":\"Ann\",\"NUMBER1\":\"\"}]}")));
		assertEquals("Ann", value("select CustomerName from TEST_CUSTOMER_INFO where SerialNo=?", s));
		// Number1 is read as text and parsed; the empty posted string was stored as 0.
		assertEquals(0, Double.parseDouble(value("select Number1 from TEST_CUSTOMER_INFO where SerialNo=?", s)), 0);
		// The view puts its rows in the model under rows; the SerialNo=X parameter does not stop
		// the 2016 filter from applying.
		List<?> rows = (List<?>) mvc().perform(get("/case/ow/demolistsimple.view").param("SerialNo", "X")).andReturn().getModelAndView().getModel().get("rows");
		assertTrue(!rows.isEmpty() && rows.stream().allMatch(r -> ((BizObject) r).getString("SerialNo").startsWith("2016"))); // the controller's listParams: serialno 2016%
	}

	@Test
	public void templateValidatorRefusesRow() throws Exception {
		String dono = id("DO"), ok = id("S"), bad = id("S");
		// A validator on column FLAG using UserTest with the message "flag must be 1"; the new
		// DoNo also serves as the SerialNo.
		exec("insert into DATAOBJECT_COL_VALIDATE (SerialNo, DoNo, ColName, ValidClass, ErrorMsg) values (?, ?, 'FLAG', 'com.velvora.app.awe.framecase.dw.UserTest', 'flag must be 1')", dono, dono);
		String answer = post("/case/ow/" + dono + "/saveAllforListDMenu.serv",
				"{\"body\":[{\"serialNo\":\"" + ok + "\",\"FLAG\":\"1\"},{\"serialNo\":\"" + bad + "\",\"FLAG\":\"2\"}]}").toString();
		// The second row, index 1, fails with the validator's ErrorMsg as responseMessage.
		assertTrue(answer, answer.contains("\"responseMessage\":\"flag must be 1\"") && answer.contains("\"row\":1"));
		// Neither row was saved: one bad row stops the whole batch, the good one included.
		assertNull(value("select SerialNo from TEST_CUSTOMER_INFO where SerialNo in (?, ?)", ok, bad));
	}

	@Test
	public void infoSaveRunsTemplateHandler() throws Exception {
		String s = id("S");
		exec("insert into TEST_CUSTOMER_INFO (SerialNo, Flag) values (?, '0')", s);
		// IsSubmit=true and serialNo as request parameters select the submit path whose handler
		// sets Flag to 1.
		mvc().perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/case/ow/saveinforDMenu.serv").param("IsSubmit", "true").param("serialNo", s)
				.contentType("application/json").content("{\"body\":{\"SERIALNO\":\"" + s + "\",\"NUMBER1\":\"\"}}"));
		assertEquals("1", value("select Flag from TEST_CUSTOMER_INFO where SerialNo=?", s));
	}

	@Test
	public void findShowsEmptyTelephoneAsBlankMark() throws Exception {
		String s = id("S");
		exec("insert into TEST_CUSTOMER_INFO (SerialNo, CustomerName) values (?, 'Eve')", s);
		String answer = post("/case/ow/find.serv", "{\"body\":{}}").toString();
		// Null telephone is shown as a fixed mark while CUSTOMERTYPE stays null.
		assertTrue(answer, answer.contains("\"SERIALNO\":\"" + s + "\",\"CUSTOMERNAME\":\"Eve\",\"CUSTOMERTYPE\":null,\"TELEPHONE\":\"空\""));
	}

	@Test
	public void areaPickersAnswerFromCodeLibrary() throws Exception {
		// p is the id's last two characters and n its last six, so p is also the end of n.
		String u = id(""), p = u.substring(u.length() - 2), n = u.substring(u.length() - 6);
		// Each entry is tree prefix, IsInUse, name: province p, city p01, in-use area p0101, and
		// p0102 out of use. The prefix goes to SortNo and ItemNo is the prefix plus n.
		String[][] items = { { p, "1", "P" + n }, { p + "01", "1", "C" + n }, { p + "0101", "1", "A" + n }, { p + "0102", "0", "X" + n } };
		for (String[] i : items) exec("insert into CODE_LIBRARY (CodeNo, ItemNo, ItemName, SortNo, IsInUse) values ('AreaCode', ?, ?, ?, ?)", i[0] + n, i[2], i[0], i[1]);
		String provinces = post("/case/ow/getprovinces.serv", "{\"body\":{}}").toString();
		assertTrue(provinces, provinces.contains("\"P" + n + "\"") && !provinces.contains("\"C" + n + "\""));
		// With p as AB, prov AB0000 picks the city whose SortNo is AB01 and no item of another
		// level.
		String cities = post("/case/ow/getcities.serv?prov=" + p + "0000", "{\"body\":{}}").toString();
		assertTrue(cities, cities.contains("\"C" + n + "\"") && !cities.contains("\"P" + n + "\"") && !cities.contains("\"A" + n + "\""));
		// city p0100 picks the areas under p01; p0102 has IsInUse 0, so it is left out.
		String areas = post("/case/ow/getareas.serv?city=" + p + "0100", "{\"body\":{}}").toString();
		assertTrue(areas, areas.contains("\"A" + n + "\"") && !areas.contains("\"X" + n + "\""));
	}
}
